/*
 * Builds the control panel of a PgParmCurve once the curve is attached as its parent. setParent
 * casts the parent, titles the panel with the curve's name, and places inspectors for the lower
 * and upper parameter bounds and the number of sample points above the inspector of the coordinate
 * functions. update retitles the panel only when the curve itself is the event; other events go on
 * to PsPanel. init sets insets, a line border and an empty title.
 */
package jvx.curve;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * Control panel of a PgParmCurve, showing the parameter domain and the function inspector.
 */
public class PgParmCurve_CP extends PsPanel  {

     protected PgParmCurve m_parmCurve;

     /**
      * Constructor.
      */
     public PgParmCurve_CP() {
         // init runs only for this exact class, so subclasses can complete their own fields before
         // calling it.
         if (getClass() == PgParmCurve_CP.class)
             init();
     }
     /**
      * Specify parent.
      */
     public void setParent(PsUpdateIf parent) {
         super.setParent(parent);
         // The cast assumes the parent is a PgParmCurve; any other PsUpdateIf throws a
         // ClassCastException here.
         m_parmCurve = (PgParmCurve)parent;
         PsObject part = m_parmCurve.m_function;
         // part holds the same reference, so a missing function stops setup before any inspector
         // is built.
         if (m_parmCurve.m_function == null) {
             PsDebug.warning("missing instance variable in parmSurface.");
             return;
         }
         // Set new panel title.
         setTitle(PsConfig.getMessage(51054)+" "+m_parmCurve.getName());
         PsPanel content  = new PsPanel();
         PsPanel parmDomI = new PsPanel();
         parmDomI.addTitle(PsConfig.getMessage(51055));
         parmDomI.add(m_parmCurve.m_uMin.newInspector("_IP"));
         parmDomI.add(m_parmCurve.m_uMax.newInspector("_IP"));
         parmDomI.add(m_parmCurve.m_numPoints.newInspector("_IP"));
         content.add(parmDomI);
         content.addLine(1);
         // The inspector of the coordinate functions sits below the separating line, under the
         // domain controls.
         content.add(part.newInspector("_IP"));
         add(content);
         validate();
     }
     /**
     * Receive update from other objects.
     */
     public boolean update(Object ev) {
         if (m_parmCurve == null) {
             PsDebug.warning("missing parmSurface");
             return true;
         }
         if (ev == m_parmCurve) {
             // Set new panel title.
             setTitle(PsConfig.getMessage(51054)+" "+m_parmCurve.getName());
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
