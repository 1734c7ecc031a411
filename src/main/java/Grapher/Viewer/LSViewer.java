/*
 * Embeds a 3D viewer panel with a single project that holds implicit-plane graphs and an optional
 * solution point. init builds the viewer and display, and setDefaultSettings lazily creates a
 * shared domain whose x, y, z ranges drive both the clip bounds and the recomputation of visible
 * implicit planes. zoom, resetView and the domain's own update all funnel through that domain, so
 * setDefaultSettings must run before resetView, updateDisplay or getSettings, which use the domain
 * without a null check. The solution point is built once and reused across setSolution and
 * clearSolution calls.
 */
package Grapher.Viewer;

import Grapher.geom.PgImpPlane;
import Grapher.util.PuDomain;
import Grapher.util.PuDomain_IP;

import telraZo.CPMP;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Panel;

import javax.swing.JFrame;

import jv.geom.PgElementSet;
import jv.project.PgGeometryIf;
import jv.project.PvCameraIf;
import jv.project.PvDisplayIf;
import jv.thirdParty.ruler.PgAxes;
import jv.vecmath.PdVector;
import jv.viewer.PvDisplay;
import jv.viewer.PvViewer;

public class LSViewer extends Panel
{
    protected PvViewer m_viewer;
    protected PjViewer     project;

    protected PvDisplayIf  disp = null;
    protected PgElementSet solPoint = null;

    /**
     * View direction shared by init and resetView, so a reset restores the starting camera.
     */
    private static final PdVector default_View = new PdVector(
       -0.813798,-0.469846,-0.342020);

    public LSViewer(JFrame frame)
    {
       super();
       init(frame);
    }

    public void init(JFrame frame)
    {
       this.setLayout(new BorderLayout());

       m_viewer = new PvViewer(CPMP.tools, null);
       m_viewer.setEmbedded(true);
       m_viewer.hideDialog(35);
       // The project is added and selected so that geometries later added through it appear in
       // this viewer's display.
       project=new PjViewer(false);
       m_viewer.addProject(project);
       m_viewer.selectProject(project);

       disp =  m_viewer.getDisplay();
       disp.setBackgroundColor(Color.white);
       disp.setEnabledBoxRatio(false);
       disp.showDepthcue(false);
       disp.setLightingModel(0);
       disp.setEnabledAntiAlias(true);
       disp.setPaintTag(4L,false);

       // Sets the clipping bounds on each axis
       for(int i=0;i<3;i++)
          disp.setClipBounds(i,new double[]{-5.,5.});
       // These -5..5 bounds hold only until updateDisplay replaces them with the domain's ranges.
       disp.setAutoCenter(true);
       disp.setEnabledClipBounds(true);
       disp.setEnabledFillDisplay(false);

       this.add((Component)disp, BorderLayout.CENTER);
       PvCameraIf cam = disp.getCamera();
       cam.setViewDir(default_View);
       cam.setFieldOfView(0.);
    }

    // Get configuration component of viewer
    public Component getControl () { 
       return m_viewer.getPanel(10); }

    // Get component to print of viewer, which is the display
    public Component getPrintComponent() {
       return (PvDisplay)m_viewer.getDisplay(); 
    }

    // Do the saving into a gif file.
	public void doSave(String fname) {		
		m_viewer.selectDisplay(disp);	
		m_viewer.export(59, 
                        fname+"3D.gif");
    }

    public PgImpPlane addGraphImpPlane(String name, Color color)
    {
       // The plane is added to the project before it is computed, and the caller gets it back to
       // pass to setDefaultSettings later.
       PgImpPlane tgraph= new PgImpPlane(name,color);
       project.addGeometry(tgraph);
       tgraph.computeImpPlane();
       return tgraph;
    }

    // Show edges of all geometries of a given viewer.
    public void setEdges(boolean show) {
       PgGeometryIf[] geom = m_viewer.getDisplay().getGeometries();
       // Only element sets are affected; update tells the display that each one changed.
       for(int i=0;i<geom.length;i++)
           if (geom[i] instanceof PgElementSet) {
              PgElementSet pes=(PgElementSet)geom[i];
              pes.showEdges(show);           // Show or hide edges.
              pes.update(pes);               // Notify display that object changed.
           }
    }

    // Shows or hides axes of the viewer.
    public void setAxes(boolean show) {
        m_viewer.getDisplay().showAxes(show);
    }

    public void setDefaultSettings(int nm,PgImpPlane[] planes)
    {
        disp.showAxes(true);
        // nm equal to 2 selects filled display, edges and camera view 1; any other value selects
        // view 0 without edges.
        disp.setEnabledFillDisplay(nm==2);
        disp.setAutoCenter(true);
        disp.showBndBox(false);
        PgAxes axes=((PvDisplay)disp).getAxes();
        axes.setEnabledAutoConfigure(true);
        axes.setMode(nm==2?6:0);
        setCameraView(nm==2?1:0);
        // Creates the domain only on the first call; every given plane then shares it, so domain
        // changes reach all of them.
        initDomain();
        viewDomain.setColorBy(-1);
        viewDomain.setShowEdges(nm==2);
        if(planes != null)
        {
           for(int i=0;i<planes.length;i++) {
              planes[i].setShowEdges(nm==2);
              planes[i].setDomain(viewDomain);
           }
        }
    }

    public Component getSettings(int nm)
    {
        // viewDomain is null until setDefaultSettings has run.
        return viewDomain.assureInspector("Info","_IP");
    }

    public void updateDisplay(PgImpPlane[] planes)
    {
       for(int i=0;i<3;i++) // Sets clip bounds to the viewer domain
          disp.setClipBounds(i,new double[]{viewDomain.getMin(i),viewDomain.getMax(i)});
       // Toggling the axes off and on rebuilds them for the new bounds.
       disp.showAxes(false);    // Turns off axes and then on again
       disp.showAxes(true);     //  to update them for new viewer domain settings
       disp.center();
       disp.fit();
       disp.update(disp);
    }

    public void zoom(double factor)
    { if(viewDomain==null) return;
      for(int i=0;i<3;i++)
      {
         double min=viewDomain.getMin(i);
         double max=viewDomain.getMax(i);
         // Scales each half-range about its centre: min -10, max 10, factor 0.5 gives c=0, r=5, so
         // the range becomes -5..5; a factor above 1 widens it.
         double c=(max+min)/2.; double r=(max-min)/2.0*factor;
         viewDomain.setMin(i,c-r);
         viewDomain.setMax(i,c+r);
      }
      // Triggers the overridden update, which recomputes the planes and refreshes the display.
      viewDomain.update(viewDomain);
    }

    // Sets wire frame or surface + edges camera view.
    public void setCameraView(int view) {
        project.setCamView(view);
        setEdges(view==1);
        disp.setEnabledFillDisplay(view==1);
    }

    private PuDomain viewDomain=null;
    private PuDomain_IP viewDomain_IP=null;

    private void initDomain()
    { if (viewDomain!=null) return;
      viewDomain=new PuDomain()
      {       // Needed overridden PuDomain to get it to update grapher.
              public boolean update(Object event) {
                  // The first super call applies the domain change before the planes are
                  // recomputed; the value returned comes from the second call.
                  super.update(event);
                 /*  Recompute the visible implicit planes for the new domain. */
                 Object[] geoms = disp.getVisibleGeometries();
                 for(int i=0; i<geoms.length; i++) {
                   if( geoms[i] instanceof PgImpPlane ) {
                     ((PgImpPlane)geoms[i]).computeImpPlane();
                     disp.update(geoms[i]);
                   }
                 }
                 // Passing null is enough here, since the clip bounds come from the domain itself.
                 updateDisplay(null);
                 return super.update(event);
              }
      };
      viewDomain.setVars(new String[]{"x","y","z"});
      // Default range -10..10 matches the values resetView restores.
      viewDomain.setDefVals(new double[]{-10,10});      
      viewDomain.setDefBnds(new double[]{-1000,1000,1,10});
      viewDomain.setNumDiscr(0);
      viewDomain.init();
    }

    public PuDomain getDomain()
    { return viewDomain;
    }

    public void destroy()
    { project.init(); disp.init();
      disp.update(disp); m_viewer.destroy(); System.gc();
    }

    public void resetView(boolean mode3D)
    { for(int i=0;i<3;i++)
      { viewDomain.setMin(i,-10);
        viewDomain.setMax(i,10);
      }
      viewDomain.update(viewDomain);
      if (mode3D) {
         PvCameraIf cam = disp.getCamera();
         cam.setViewDir(default_View);
         cam.setFieldOfView(0.);
         cam.setRoll(0);
         disp.update(cam);
      }
      disp.update(disp);
    }

    public void setSolution(double[] sol, String name, boolean show)
    {
        // The point set is created on first use and reused afterwards.
        if (solPoint == null) {
           solPoint = new PgElementSet(3);
           solPoint.setName("Solution");
           solPoint.setNumVertices(1);
        }     
        // A two-element array is placed in the z=0 plane, so {1, 2} becomes (1, 2, 0).
        solPoint.setVertex(0,sol[0],sol[1],sol.length==3?sol[2]:0.);
        solPoint.setGlobalVertexColor(Color.red);
        solPoint.setGlobalVertexSize(4);
        solPoint.showVertices(show);
        solPoint.showVertexLabels(true);
        solPoint.setVisible(true);
        // set vertex name to be name of root
        if (name != null)
            solPoint.getVertex(0).setName(name);
        else
            solPoint.getVertex(0).setName("?");
        solPoint.update(solPoint);
        // Added to the project on each call, after update has refreshed its vertex and label.
        project.addGeometry(solPoint);
        disp.update(disp);
    }

    public void clearSolution() {
        if (solPoint == null)
            return;
        // The point set is hidden and removed but kept, so the next setSolution reuses it.
        solPoint.setVisible(false);
        project.removeGeometry(solPoint);
        disp.update(disp);
    }

}
