/*
 * Manages a 2D plotting project in which a hashtable keyed by graph name holds the added
 * geometries, and a domain object with x and y bounds drives clipping, axes, a grid plane and the
 * domains of the child geometries. When that bounds object reports a change through update,
 * updateClip rebuilds the clip box, axis hashing and grid, and setChildDomains then pushes the new
 * bounds to each graph. addGraph and removeGraph keep the hashtable and the project's geometry
 * list in step. Vector fields attached to a graph are stored under "VF on " plus the base name.
 * start checks for a display, but the viewing methods call getDisplay without a null check.
 */
package CyviZo.Viewer;

import CyviZo.geom.PgGraph;
import CyviZo.geom.PgImpSurf;
import CyviZo.geom.PgPCurve;
import CyviZo.geom.PgPiecewise;
import CyviZo.geom.PgVecFld;
import CyviZo.geom.PgVecFldOn;
import CyviZo.util.PuDomain;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Hashtable;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.number.PuDouble;
import jv.project.PjProject;
import jv.project.PvCameraIf;
import jv.project.PvDisplayIf;
import jv.thirdParty.ruler.PgAxes;
import jv.vecmath.PdVector;
import jv.viewer.PvDisplay;

public class PjViewer extends PjProject
{
    /**
     * Type codes accepted by addGraph; PjViewer_IP maps its menu positions onto these constants,
     * and both implicit kinds build a PgImpSurf that receives the code.
     */
    public static final int TYPE_FUNC = 1;
    public static final int TYPE_PIECE = 2;
    public static final int TYPE_PCURVE = 3;
    public static final int TYPE_IMPSURF = 4; //really imp curve
    public static final int TYPE_VF = 5;
    public static final int TYPE_VFOS = 6;
    public static final int TYPE_IMPPOLAR=7;
    /**
     * Counter appended to generated graph names by PjViewer_IP, so the first new graph gets suffix
     * 1; each addGraph case except TYPE_VFOS increments it.
     */
    protected int m_gDef=1;
    /**
     * Graph name to geometry; the keys are exactly the strings shown in the panel's selector,
     * which is how the panel finds a geometry again.
     */
    protected Hashtable m_graphs;
    /**
     * Its min and max per axis feed clipping, axes, the grid, the camera and child domains; init
     * makes this project its parent, so its changes arrive in update.
     */
    protected PuDomain m_clipbounds;
    protected PuDouble m_bClip;
    /**
     * Grid plane drawn behind the graphs, rebuilt by updateClip to match the snapped bounds.
     */
    protected PgElementSet m_blackboard;
    /**
     * Reused from the display when one already exists, so repeated updateClip calls only re-bound
     * and re-hash it.
     */
    protected PgAxes axes;

    public PjViewer()
    {
        super("2D Graph");
        m_graphs = new Hashtable();
        m_blackboard=new PgElementSet(2);
        // Only the exact class initializes here, leaving subclasses to call init once their own
        // construction is done.
        if (getClass() == PjViewer.class) {
            init();
        }
    }

    public void init()
    {
        m_blackboard.setName("X-Y Plane");
        m_blackboard.showElements(false);
        m_blackboard.setGlobalEdgeColor(new Color(161, 161, 161));
        m_blackboard.setGlobalElementColor(Color.white);
        m_clipbounds=new PuDomain();
        m_clipbounds.setVars(new String[] { "x", "y" });
        m_clipbounds.setDefBnds(new double[] { -1e3, 1e3, 1.0, 5.0 });
        m_clipbounds.setDefVals(new double[] { -5, 5 });
        m_clipbounds.setNumDiscr(0);
        m_clipbounds.init();
        // Registers this project as parent so bounds edits reach update with the bounds object as
        // the event.
        m_clipbounds.setParent(this);
        super.init();
    }

    public void start()
    {
        // Without a display, clipping and fitting are skipped, but the grid is still added as a
        // geometry.
        PvDisplayIf disp=getDisplay();
        if (disp != null) {
            disp.selectCamera(1);
            disp.setBackgroundColor(Color.white);
            updateClip();
            setClip(true);
            disp.fit();
        }
        addGeometry(m_blackboard);
        super.start();
    }

    public boolean update(Object event)
    {
        // Bounds changes rebuild the clip box and then the child domains and report true; every
        // other event, including this project itself, goes to the superclass.
        if (event == this) {
            return super.update(this);
        } else if (event == m_clipbounds) {
            updateClip();
            setChildDomains();
            return true;
        } else {
            return super.update(event);
        }
    }

//  ***************   ADDING/REMOVING GRAPHS ****************
    public boolean addGraph(String graphname, int type)
    {
        // Each case creates the geometry, stores it under graphname, adds and selects it in the
        // project, increments m_gDef and returns true; unknown codes return false.
        switch (type) {
        case TYPE_FUNC: {
                PgGraph newfunc=new PgGraph(graphname);
                m_graphs.put(graphname, newfunc);
                addGeometry(newfunc);
                selectGeometry(newfunc);
                m_gDef++;
                return true;
            }
        case TYPE_PIECE: {
                PgPiecewise newpw=new PgPiecewise(graphname);
                m_graphs.put(graphname, newpw);
                addGeometry(newpw);
                selectGeometry(newpw);
                m_gDef++;
                return true;
            }
        case TYPE_PCURVE: {
                PgPCurve newpcurve=new PgPCurve(graphname);
                m_graphs.put(graphname, newpcurve);
                addGeometry(newpcurve);
                selectGeometry(newpcurve);
                m_gDef++;
                return true;
            }
        case TYPE_IMPSURF: {
                PgImpSurf newimpsurf=new PgImpSurf(graphname, TYPE_IMPSURF);
                m_graphs.put(graphname, newimpsurf);
                addGeometry(newimpsurf);
                selectGeometry(newimpsurf);
                m_gDef++;
                return true;
            }
        case TYPE_IMPPOLAR: {
                PgImpSurf newimppolar=new PgImpSurf(graphname, TYPE_IMPPOLAR);
                m_graphs.put(graphname, newimppolar);
                addGeometry(newimppolar);
                selectGeometry(newimppolar);
                m_gDef++;
                return true;
            }
        case TYPE_VF: {
                PgVecFld newvf=new PgVecFld(graphname);
                m_graphs.put(graphname, newvf);
                addGeometry(newvf);
                selectGeometry(newvf);
                m_gDef++;
                return true;
            }
        case TYPE_VFOS: {
                // graphname must already be a key whose value is a PgPointSet; the field is
                // attached to that base graph rather than added as its own geometry, and m_gDef is
                // left unchanged.
                PgVecFldOn newvfon=new PgVecFldOn("VF on "+graphname);
                PgPointSet base=(PgPointSet) m_graphs.get(graphname);
                newvfon.setGeometry(base);
                base.addVectorField(newvfon);
                newvfon.update(newvfon);
                m_graphs.put("VF on "+graphname, newvfon);
                return true;
            }
        default:
            return false;
        }
    }

    /**
     * Returns true only when a "VF on " entry for gname existed, so the caller can also remove
     * that name from its list; removing "Func1" while "VF on Func1" exists returns true and drops
     * both keys.
     */
    public boolean removeGraph(String gname)
    {
        PgPointSet newgraph;
        boolean hasvf=false;
        if (gname.startsWith("VF on ")) {
            // Strips the six-character "VF on " prefix to reach the base graph, whose fields are
            // all detached, rather than removing any geometry from the project.
            String basename=gname.substring(6);
            newgraph=(PgPointSet) m_graphs.get(basename);
            newgraph.removeAllVectorFields();
            newgraph.update(newgraph);
        } else {
            newgraph=(PgPointSet) m_graphs.get(gname);
            removeGeometry(newgraph);
        }
        if (m_graphs.containsKey("VF on "+gname)) {
            m_graphs.remove("VF on "+gname);
            hasvf=true;
        }
        m_graphs.remove(gname);
        return hasvf;
    }
//  ******************* VIEWING ****************************
    public void setScl()
    {
        PvDisplayIf disp=getDisplay();
        disp.setEnabledBoxRatio(true);
        double xsize=m_clipbounds.getMax(0)-m_clipbounds.getMin(0);
        double ysize=m_clipbounds.getMax(1)-m_clipbounds.getMin(1);
        double scl=Math.min(xsize, ysize);
        PdVector br=new PdVector(scl/xsize, scl/ysize, 1.0);
        disp.setBoxRatio(br);
        update(this);
        disp.update(disp);
        setCamCenter();
    }

    public void unsetScl()
    {
        PvDisplayIf disp=getDisplay();
        disp.setEnabledBoxRatio(false);
        disp.update(disp);
    }

    /**
     * With box ratio on, the camera aims at the bounds' centre from 1.2 times the shorter span,
     * e.g. distance 12 for a 10 by 20 window; otherwise the display fits itself.
     */
    public void setCamCenter()
    {
        PvDisplayIf disp=getDisplay();
        if (disp.isEnabledBoxRatio()) {
            PvCameraIf cam=disp.getCamera();
            double xsize=m_clipbounds.getMax(0)-m_clipbounds.getMin(0);
            double ysize=m_clipbounds.getMax(1)-m_clipbounds.getMin(1);
            PdVector interest=new PdVector(m_clipbounds.getMin(0)+.5*xsize, m_clipbounds.getMin(1)+.5*ysize, 0);
            cam.setInterest(interest);
            double scl=Math.min(xsize, ysize);
            cam.setDist(1.2*scl);
            disp.update(cam);
        } else {
            disp.fit();
        }
    }

// ***************** CLIPPING BNDS AND BLACKBOARD ***************************
    public void updateClip()
    {
        // eps is a margin of one twentieth of each axis span, and it also chooses the major hash
        // spacing in the loop below.
        double[] eps=new double[2];
        eps[0]=(m_clipbounds.getMax(0)-m_clipbounds.getMin(0))/20.0;
        eps[1]=(m_clipbounds.getMax(1)-m_clipbounds.getMin(1))/20.0;
        int[] hashings=new int[2];
        double[] majorhash=new double[2];
        for (int i=0; i<2; i++) {
            // Spacing rule: eps under 0.2 gives a tenth of the span, under 1 gives 1, under 2
            // gives 2, otherwise a multiple of 5; span 10 gives eps 0.5 and spacing 1, span 100
            // gives eps 5 and spacing 5*ceil(2)=10.
            if (eps[i]<0.2) majorhash[i]=2*eps[i];
            else if (eps[i]<1.0) majorhash[i]=1;
            else if (eps[i]<2.0) majorhash[i]=2;
            else majorhash[i]=5*Math.ceil(eps[i]/2.5);
        }
        // Snaps the bounds outward to multiples of the spacing; [-4.3,4.3] with spacing 1 becomes
        // [-5,5], giving (5-(-5))/1+1 = 11 grid lines on that axis.
        double[] planebox=new double[4];
        planebox[0]=majorhash[0]*Math.floor(m_clipbounds.getMin(0)/majorhash[0]);
        planebox[1]=majorhash[1]*Math.floor(m_clipbounds.getMin(1)/majorhash[1]);
        planebox[2]=majorhash[0]*Math.ceil(m_clipbounds.getMax(0)/majorhash[0]);
        planebox[3]=majorhash[1]*Math.ceil(m_clipbounds.getMax(1)/majorhash[1]);
        hashings[0]=(int) Math.floor((planebox[2]-planebox[0])/majorhash[0])+1;
        hashings[1]=(int) Math.floor((planebox[3]-planebox[1])/majorhash[1])+1;
        PvDisplayIf disp=getDisplay();
        for (int i=0; i<2; i++) {
            // Clip bounds are the snapped box padded by eps on each side, matching the axes box
            // built below.
            disp.setClipBounds(i, new double[] { planebox[i]-eps[i], planebox[i+2]+eps[i] });
        }
        axes=((PvDisplay) disp).getAxes();
        if (axes==null) {
            axes=new PgAxes(2);
            axes.setDisplay(disp);
            axes.setMode(3);
            PdVector[] bndbox=PdVector.realloc(null, 2, 3);
            bndbox[0].set(planebox[0]-eps[0], planebox[1]-eps[1], 0);
            bndbox[1].set(planebox[2]+eps[0], planebox[3]+eps[1], 0);
            axes.setBounds(bndbox);
            axes.setEnabledAutoBounds(false);
            axes.setEnabledAutoHashing(false);
            axes.setHashMode(0);
            axes.setDisplay(disp);
            ((PvDisplay) disp).setAxes(axes);
            disp.showAxes(true);
        } else {
            axes.setEnabledAutoBounds(true);
            PdVector[] bndbox=PdVector.realloc(null, 2, 3);
            bndbox[0].set(planebox[0]-eps[0], planebox[1]-eps[1], 0);
            bndbox[1].set(planebox[2]+eps[0], planebox[3]+eps[1], 0);
            axes.setBounds(bndbox);
            axes.setEnabledAutoBounds(false);
        }
        // Minor hash marks split majors above 2 into five parts and others into halves; spacing 10
        // gives minor 2, spacing 1 gives 0.5.
        axes.getAxes()[0].setFixedHashing(majorhash[0], (majorhash[0]>2 ? majorhash[0]/5.0 : majorhash[0]/2.0));
        axes.getAxes()[1].setFixedHashing(majorhash[1], (majorhash[1]>2 ? majorhash[1]/5.0 : majorhash[1]/2.0));
        axes.update(axes);
        // Rebuilds the grid with one line per major hash across the snapped box, so grid lines and
        // axis ticks coincide.
        m_blackboard.computePlane(hashings[0], hashings[1], planebox[0], planebox[1], planebox[2], planebox[3]);
        m_blackboard.update(m_blackboard);
        disp.fit();
        // A bounds change alters the spans, so an active box ratio is recomputed through setScl,
        // which also re-centres the camera.
        if (disp.isEnabledBoxRatio()) setScl();
        disp.update(disp);
    }

    public void setClip(boolean turnon)
    {
        if (turnon) {
            PvDisplayIf disp=getDisplay();
            disp.setEnabledClipBounds(true);
            disp.update(disp);
        } else {
            PvDisplayIf disp=getDisplay();
            disp.setEnabledClipBounds(false);
            disp.update(disp);
        }
    }

    /**
     * Graphs of class PgGraph get the x interval, PgImpSurf and PgVecFld get x then y intervals;
     * entries of any other class keep their own domains.
     */
    public void setChildDomains()
    {
        Enumeration e=m_graphs.keys();
        while (e.hasMoreElements()) {
            String key=(String) e.nextElement();
            Object geom=m_graphs.get(key);
            if (geom instanceof PgGraph) {
                PgGraph temp=(PgGraph) geom;
                temp.setDomain(new double[] { m_clipbounds.getMin(0), m_clipbounds.getMax(0) });
            } else if (geom instanceof PgImpSurf) {
                PgImpSurf temp=(PgImpSurf) geom;
                temp.setDomain(new double[] { m_clipbounds.getMin(0), m_clipbounds.getMax(0),
                                              m_clipbounds.getMin(1), m_clipbounds.getMax(1) });
            } else if (geom instanceof PgVecFld) {
                PgVecFld temp=(PgVecFld) geom;
                temp.setDomain(new double[] { m_clipbounds.getMin(0), m_clipbounds.getMax(0),
                                              m_clipbounds.getMin(1), m_clipbounds.getMax(1) });
            }
        }
    }
}
