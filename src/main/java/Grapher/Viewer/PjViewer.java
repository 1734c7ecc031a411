package Grapher.Viewer;

import Grapher.geom.PgGraph;
import Grapher.geom.PgImpSurf;
import Grapher.geom.PgPCurve;
import Grapher.geom.PgPSurf;
import Grapher.geom.PgVecFld;
import Grapher.geom.PgVecFldOn;
import Grapher.util.PuDomain;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Hashtable;

import jv.anim.PsAnimation;
import jv.anim.PsTimeEvent;
import jv.geom.PgPointSet;
import jv.project.PgGeometry;
import jv.project.PjProject;
import jv.project.PvDisplayIf;
import jv.vecmath.PdVector;
import jv.viewer.PvDisplay;

/**
 * This class attaches all the graphs and their variants to the PvViewer object
 */

public class PjViewer extends PjProject {

	// Geometry Types
	public static final int TYPE_FUNC = 1;
	/**
	 * These type codes are the values accepted by addGraph. TYPE_IMPPLANE has no case there, so
	 * addGraph returns false for it.
	 */
	public static final int TYPE_PSURF = 2;
	public static final int TYPE_PCURVE = 3;
	public static final int TYPE_IMPSURF = 4;
	public static final int TYPE_VF = 5;
	public static final int TYPE_VFOS = 6;
	public static final int TYPE_IMPCYL = 7;
	public static final int TYPE_IMPSPH = 8;
	public static final int TYPE_IMPPLANE = 9;

	// Table that points to the different graphs in the display
	protected Hashtable m_graphs;

	// Bounds for clipping the view
	public PuDomain m_clipbounds;

	// Graph definition counter
	protected int m_gDef = 1;
	// Current set time
	protected double time = 2;
	// Animation that drives the time-dependent vector fields
	protected PsAnimation anim;

	public PjViewer() { this(false); }
	public PjViewer(boolean doStreams) {
		super("Parametrized Surface");
		// m_graphs maps a graph name to its geometry. A vector field attached to a surface is
		// stored under "VF on " plus the surface name.
		m_graphs = new Hashtable();
		if (doStreams) {
			// The animation only exists when doStreams is true. TYPE_VFOS registers its field with
			// anim only when it exists.
			anim = new PsAnimation();
			anim.setName("Associate Family");
			anim.addTimeListener(this);
		}

		// init() runs only for this exact class, which lets subclasses run init after their own
		// fields are set.
		if (getClass()==PjViewer.class) {
			init();
		}
	}

	public void init() {
		super.init();
		m_clipbounds = new PuDomain();
		m_clipbounds.setVars(new String[] { "x", "y", "z" });
		// Clip defaults are -5 to 5 on each of x, y and z. Zero discretisation is used because
		// only the bounds are needed.
		m_clipbounds.setDefBnds(new double[] { -1000.0D, 1000.0D, 1.0D, 5.0D });
		m_clipbounds.setDefVals(new double[] { -5.0D, 5.0D });
		m_clipbounds.setNumDiscr(0);
		m_clipbounds.init();
		m_clipbounds.setParent(this);
	}

	/**
	 * Deletes all geometries
	 */
	public void doClearAll() {
		Enumeration e = m_graphs.elements();
		while (e.hasMoreElements()) {
			removeGeometry((PgGeometry)e.nextElement());
		}
		m_graphs.clear();
    }

	/**
	 * Overrides the standard start with one that does nothing
	 */
	public void start() {
	}

	/**
	 * Sets the background color and the clip bounds of the display
	 */

	public void old_start() {
		PvDisplayIf disp = getDisplay();
		disp.setBackgroundColor(Color.white);
		for(int i = 0; i < 3; i++) {
			disp.setClipBounds(i, new double[] {
				m_clipbounds.getMin(i), m_clipbounds.getMax(i)
			});
		}
	}

	/**
	 * Updates the clipping when the clip bounds change, otherwise defers to the project
	 */
	public boolean update(Object event) {
		// An event from the project itself must go to super, or update(this) would loop.
		if(event == this)
			return super.update(this);
		if(event == m_clipbounds) {
			updateClip();
			return true;
		} else {
			return super.update(event);
		}
	}

	/** Adds a graph (based on graph name and type, from the respective panels panel)to the project */
	public boolean addGraph(String graphname, int type) {
		switch(type) {
			case TYPE_FUNC:
				PgGraph newfunc = new PgGraph(graphname);
				newfunc.setParent(this);
				// Reusing a name replaces the map entry, but the old geometry stays in the
				// project.
				m_graphs.put(graphname,newfunc);
				addGeometry(newfunc);

				// Renders the graph
				selectGeometry(newfunc);
				// m_gDef counts the graphs added. A vector field on a surface does not count.
				m_gDef++;
				return true;
			case TYPE_PSURF:
				PgPSurf newpsurf = new PgPSurf(graphname);
				newpsurf.setParent(this);
				m_graphs.put(graphname, newpsurf);
				addGeometry(newpsurf);

				   // Renders the graph
				selectGeometry(newpsurf);
				m_gDef++;
				return true;
			case TYPE_PCURVE:
				PgPCurve newpcurve = new PgPCurve(graphname);
				newpcurve.setParent(this);
				m_graphs.put(graphname, newpcurve);
				addGeometry(newpcurve);

				// Renders the parametrized curve
				selectGeometry(newpcurve);
				m_gDef++;
				return true;
			case TYPE_IMPSURF:
				// The second argument chooses the implicit surface kind: 4 is general, 7 is a
				// cylinder and 8 is a sphere.
				PgImpSurf newimpsurf = new PgImpSurf(graphname, PgImpSurf.TYPE_IMPSURF);
				newimpsurf.setParent(this);
				m_graphs.put(graphname,newimpsurf);
				addGeometry(newimpsurf);

				selectGeometry(newimpsurf);
				m_gDef++;
				return true;
			case TYPE_VF:
				PgVecFld newvf = new PgVecFld(graphname);
				newvf.setParent(this);
				m_graphs.put(graphname,newvf);
				addGeometry(newvf);

				selectGeometry(newvf);
				m_gDef++;
				return true;
			case TYPE_VFOS:
				PgVecFldOn newvfon = new PgVecFldOn("VF on " +
					graphname);
				newvfon.setParent(this);
				// The base graph must already be registered under graphname. This field is
				// attached to it rather than added as a separate geometry.
				PgPointSet base = (PgPointSet)m_graphs.get(graphname);
            	newvfon.setGeometry(base);
            	base.addVectorField(newvfon);
            	if (anim != null) anim.addTimeListener(newvfon);
            	newvfon.computeVfos();
				m_graphs.put(("VF on " + graphname),newvfon);
				return true;
			case TYPE_IMPCYL:
				PgImpSurf newimpcyl = new PgImpSurf(graphname,PgImpSurf.TYPE_IMPCYL);
				newimpcyl.setParent(this);
				m_graphs.put(graphname,newimpcyl);
				addGeometry(newimpcyl);

				selectGeometry(newimpcyl);
				m_gDef++;
				return true;
			case TYPE_IMPSPH:
				PgImpSurf newimpsph = new PgImpSurf(graphname,PgImpSurf.TYPE_IMPSPH);
				newimpsph.setParent(this);
				m_graphs.put(graphname,newimpsph);
				addGeometry(newimpsph);

				selectGeometry(newimpsph);
				m_gDef++;
				return true;
		}
		return false;
	}

	/** Removes all graphs with the input graphname */
	public boolean removeGraph(String gname) {
		boolean hasvf=false;
		// The prefix "VF on " is 6 characters long. Removing it detaches all fields from the base
		// graph but keeps the base.
		if (gname.startsWith("VF on ")) {
			String basename = gname.substring(6);
			PgPointSet newgraph = (PgPointSet)m_graphs.get(basename);
			newgraph.removeAllVectorFields();
			newgraph.update(newgraph);
		} else {
			PgPointSet newgraph = (PgPointSet)m_graphs.get(gname);
			removeGeometry(newgraph);
		}
			// Removing a base graph also drops its "VF on" entry, and the return value reports
			// whether one existed.
			if (m_graphs.containsKey(("VF on " + gname))) {
				m_graphs.remove(("VF on " + gname));
				hasvf=true;
			}
			m_graphs.remove(gname);
			return hasvf;
	}

	/** Computes the bounds over all graphs, or the clip bounds if there are none */
	public PdVector[] getActualBounds() {
		// Takes the union box of all graph bounds. With no graphs it falls back to the clip
		// bounds.
		PdVector bnds[] = null;
		Enumeration e = m_graphs.keys();
		while(e.hasMoreElements()) {
			PgGeometry g = (PgGeometry)m_graphs.get(e.nextElement());
			if(bnds == null)
				bnds = PdVector.copyNew(g.getBounds());
			else {
				PdVector bnds2[] = g.getBounds();
				bnds[1].max(bnds2[1]);
				bnds[0].min(bnds2[0]);
			}
		}

		if(bnds == null) {
			bnds = new PdVector[2];
			for(int i = 0; i < 2; i++) {
				bnds[i] = new PdVector(3);
				for(int j = 0; j < 3; j++)
					bnds[i].setEntry(j, i != 0 ? m_clipbounds.getMax(j) : m_clipbounds.getMin(j));

			}

		}
		return bnds;
	}

	/** Sets the box ratio based on actual bounds */
	public void setScl() {
		PvDisplayIf disp = getDisplay();
		disp.setEnabledBoxRatio(true);
		PdVector bnds[] = getActualBounds();
		// The box ratio uses the inverse extent on each axis, normalised. For extents (2, 4, 1)
		// the inverses are (0.5, 0.25, 1), so longer axes shrink. A zero extent uses the clip
		// extent on that axis.
		PdVector dist = PdVector.subNew(bnds[1],bnds[0]);
		for(int i = 0; i < 3; i++) {
			double d = dist.getEntry(i);
			if (d == 0)
				d = m_clipbounds.getMax(i) - m_clipbounds.getMin(i);
			dist.setEntry(i, 1 / d);
		}

		dist.normalize();
		disp.setBoxRatio(dist);
		update(this);
		fitDisplays();
		if(disp.isShowingAxes()) {
			// Toggling the axes off and on rebuilds them for the new ratio.
			disp.showAxes(false);
			disp.showAxes(true);
		}
		disp.update(disp);
	}

	/** Turns the box ratio off and resets it */
	public void unsetScl() {
		PvDisplayIf disp = getDisplay();
		disp.setEnabledBoxRatio(false);
		disp.setBoxRatio(new PdVector(1.000000000000000D, 1.000000000000000D, 1.000000000000000D));
		fitDisplays();
		if(disp.isShowingAxes()) {
			disp.showAxes(false);
			disp.showAxes(true);
		}
		disp.update(disp);
	}

	/** Sets the current view in the disaplay */
	public void setCamView(int view) {
		PvDisplayIf disp = getDisplay();
		disp.selectCamera(view);
		if(disp.isShowingAxes())
			((PvDisplay)disp).getAxes().update(((PvDisplay)disp).getAxes());
		fitDisplays();
		disp.update(disp);
	}

	/** Updates the clipping bounds of the display */
	public void updateClip() {
		PvDisplayIf disp = getDisplay();
		for(int i = 0; i < 3; i++) {
			disp.setClipBounds(i, new double[] {
				m_clipbounds.getMin(i), m_clipbounds.getMax(i)
			});
		}

		// Refreshes the box ratio only when it is on, so new clip bounds never switch it on.
		if(disp.isEnabledBoxRatio())
			setScl();
		fitDisplays();
		disp.update(disp);
	}

	/** Clips or unclips the surface */
	public void setClip(boolean turnon) {
		if(turnon) {
			PvDisplayIf disp = getDisplay();
			if(disp != null) disp.setEnabledClipBounds(true);
			fitDisplays();
			if(disp != null) disp.update(disp);
		} else {
			PvDisplayIf disp = getDisplay();
			if(disp != null) disp.setEnabledClipBounds(false);
			fitDisplays();
			if(disp != null) disp.update(disp);
		}
	}

	/** Responds to passes of time, moves all arrows */
	public boolean setTime(PsTimeEvent timeEvent) {
		// Stores the new time first, then updates every graph, so each redraw reads the new
		// getTime().
		time = timeEvent.getTime();
		Enumeration e = m_graphs.keys();
		while(e.hasMoreElements()) {
			PgGeometry newgraph = (PgGeometry)m_graphs.get(e.nextElement());
			newgraph.update(newgraph);
		}
		return super.update(this);
	}

	/** Gets the proper "time" for animating */
	public double getTime() {
		return time;
	}
}
