/*
 * Builds the control panel of a PgFunction once the function object is attached as its parent.
 * setParent casts the parent, titles the panel with the object's name, and stacks inspectors for
 * the lower and upper parameter bounds and the sample count above the inspector of the function
 * expression. Afterwards update only retitles the panel when the PgFunction itself reports a
 * change; every other event goes on to PsPanel.
 */
package jvx.curve;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * Control panel of a PgFunction, showing the parameter domain and the function inspector.
 */
public class PgFunction_CP extends PsPanel  {

     protected PgFunction m_fun;

     /**
      * Constructor.
      */
     public PgFunction_CP() {
         // init runs here only for this exact class, so a subclass can finish its own setup before
         // calling it.
         if (getClass() == PgFunction_CP.class)
             init();
     }
     /**
      * Specify parent.
      */
     public void setParent(PsUpdateIf parent) {
         super.setParent(parent);
         // The cast assumes the parent is a PgFunction; any other PsUpdateIf throws a
         // ClassCastException here.
         m_fun = (PgFunction)parent;
         PsObject part = m_fun.m_function;
         // Without a function nothing is inspected, and the panel keeps only the layout set up in
         // init.
         if (part == null) {
             PsDebug.warning("missing instance variable in parmSurface.");
             return;
         }
         // Set new panel title.
         setTitle(PsConfig.getMessage(51054)+" "+m_fun.getName());
         PsPanel content  = new PsPanel();
         PsPanel parmDomI = new PsPanel();
         parmDomI.addTitle(PsConfig.getMessage(51055));
         parmDomI.add(m_fun.m_uMin.newInspector("_IP"));
         parmDomI.add(m_fun.m_uMax.newInspector("_IP"));
         parmDomI.add(m_fun.m_numPoints.newInspector("_IP"));
         content.add(parmDomI);
         content.addLine(1);
         content.add(part.newInspector("_IP"));
         add(content);
         validate();
     }
     /**
     * Receive update from other objects.
     */
     public boolean update(Object ev) {
         if (m_fun == null) {
             PsDebug.warning("missing parmSurface");
             return true;
         }
         // Returning true ends handling here instead of passing the event on to PsPanel.
         if (ev == m_fun) {
             // Set new panel title.
             setTitle(PsConfig.getMessage(51054)+" "+m_fun.getName());
             return true;
         }
         return super.update(ev);
     }
     /**
      * Initialize panel layout.
      */
     public void init() {
         super.init();
         setInsetSize(4);
         setBorderType(BORDER_LINE);
         addTitle("");
     }
}
