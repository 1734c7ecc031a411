package Grapher.geom;

import Grapher.Viewer.PjViewer;
import Grapher.util.PuDomain;

import java.awt.Color;

import jv.geom.PgElementSet;
import jv.number.PuDouble;
import jv.object.PsUpdateIf;
import jv.project.PjProject;
import jv.project.PvDisplayIf;
import jv.vecmath.PdVector;

/**
 * Slicing plane perpendicular to a coordinate axis, to be used within
 * the jv applet library.
 *
 */
public class		PgPlane extends PgElementSet {
	/**
	 * Callback Viewer.
	 */
	protected	PjViewer			m_PjViewer;
	protected	PjProject		m_PjProject;

	/**
	 * Domain manager for PgPlane.
	 */
	protected	PuDomain			m_domain;

	/**
	 * Used to track 'x', 'y', or 'z' plane type selected
	 */
	protected int			plane;

	/**
	 * Used to holds levels of slices for 'x', 'y', or 'z' plane type selected
	 */
	public PuDouble			m_level;

	/**
	 * Actual level of the slice for 'x', 'y', or 'z' plane type selected
	 */
	protected double			level;

	static Class classPgPlane;

	/**
	 * Constructs a plane perpendicular to the given axis index.
	 */
	public			PgPlane(int axis) {
		// Init runs only for an exact PgPlane. The class lookup is cached.
		if (getClass() == (classPgPlane!=null ? classPgPlane : (classPgPlane=classForName("Grapher.geom.PgPlane")))) init(axis);
	}

	/**
	 * Initializes the plane perpendicular to the given axis index: sets up
	 * the level slider, the single element and display options.
	 */
	public void 	init(int axis) {
		super.init();
		level = 0;
		plane = axis;
		// The axis letter comes from the index: 0, 1 and 2 give 'x', 'y' and 'z'.
		m_level = new PuDouble("Slicing Plane: "+((char)('x'+plane))+" =",this);
		// These bounds are replaced by the clip bounds the first time computeSurf runs.
		m_level.setBounds(-10,10);	// recompute from compute surf bounds
		m_level.setLineIncr(1);
		m_level.setPageIncr(5);
		m_level.setDefValue(0);
		m_level.setValue(0);
		setName(""+((char)('x'+plane)));

		setNumElements(1);
		setNumVertices(4);
		showElementColors(true);
		showElements(true);
		showEdges(true);
		setGlobalElementColor(Color.blue);
		setTransparency(.7);
		showTransparency(true);
	}

	/**
	 * Complete dialog initialization and establish connenction to Project
	 */
	public void		setParent (PsUpdateIf parent) {

		// The parent must be a PjProject. Only a PjViewer also supplies clip bounds, and this
		// plane then listens for changes to them.
		m_PjProject = (PjProject)parent;
		if (parent instanceof PjViewer) {	// in a viewer
			m_PjViewer = (PjViewer)parent;
			m_PjViewer.m_clipbounds.addUpdateListener(this);	// update when new viewer's cliping bounds is set
		}
		computeSurf();
	}

	/**
	 * Return var = 0,1, or 2 for X, Y, or Z axis plane perpendicular, respectively
	 */
	public int getVar() {	return plane;}

	/**
	 * Return plane level
	 */
	public double getLevel() {	return level;}
	/**
	 * Return if plane is a major axis plane
	 */
	public boolean isBasisPlane() {	return (plane >= 0 & plane < 3);}

	/**
	 * Update method. Distributes display update events to proper sub-update
	 * routines.
	 * @param <CODE>Object</CODE> event to process
	 */
	public boolean	update(Object event) {
		// A change in the viewer's clip bounds resizes the plane to the new box.
		if (m_PjViewer!= null && event == m_PjViewer.m_clipbounds) {		// state of clipping bounds has changed
			// get clipbounds limits and update this Plane
			computeSurf();
			return super.update(this);
		} else if (event == m_level) {	// composite
			computeSurf();
			return super.update(this);
		} else {
			return true;
		}
	}

	/**
	 * Main method: update geometry of current surface.
	 */
	synchronized public void computeSurf() {
		level = m_level.getValue();	// update local copy

		double[][] bnds = new double[3][2];		// min, max for x,y,z

		if (m_PjViewer != null) {										// clip bounds are set in viewer
			PdVector[] abnds = m_PjViewer.getActualBounds();
			for (int i=0; i < 3; i++) {					// extract clip bounds
				bnds[i][0] = abnds[0].getEntry(i);
				bnds[i][1] = abnds[1].getEntry(i);
			}
		} else {															// no viewer: use display clip bounds or defaults
			// Without a viewer the display's clip bounds are used, or ±5 on every axis when there
			// is no display. This path needs m_PjProject to be set.
			PvDisplayIf disp = m_PjProject.getDisplay();
			if (disp == null) {
				for (int i=0; i < 3; i++) {					// set default clip bounds
					bnds[i][0] = -5;
					bnds[i][1] = 5;
				}
			} else {
			for (int i=0; i < 3; i++) 						// extract clip bounds
				bnds[i] = disp.getClipBounds(i);
			}
		}

		// Keeps the slider within the bounds of the current axis. This indexes bnds by plane, so
		// plane must be 0..2.
		m_level.setBounds(bnds[plane][0],bnds[plane][1]);	// set slider range for current plane limits

		// set plane optimal plane size to clipbounds size
		switch(plane) {
		case 0:
			// The corners span the other two axes' full bounds at the fixed level, in order around
			// the quad for setElement.
			setVertex(0,level,bnds[1][1], bnds[2][1]);
			setVertex(1,level,bnds[1][0], bnds[2][1]);
			setVertex(2,level,bnds[1][0], bnds[2][0]);
			setVertex(3,level,bnds[1][1], bnds[2][0]);
			break;
		case 1:
			setVertex(0,bnds[0][1],level, bnds[2][1]);
			setVertex(1,bnds[0][0],level, bnds[2][1]);
			setVertex(2,bnds[0][0],level, bnds[2][0]);
			setVertex(3,bnds[0][1],level, bnds[2][0]);
			break;
		case 2:
			setVertex(0,bnds[0][1], bnds[1][1],level);
			setVertex(1,bnds[0][0], bnds[1][1],level);
			setVertex(2,bnds[0][0], bnds[1][0],level);
			setVertex(3,bnds[0][1], bnds[1][0],level);
			break;
		default:
			setVertex(0,bnds[0][1], bnds[1][1],level);
			setVertex(1,bnds[0][0], bnds[1][1],level);
			setVertex(2,bnds[0][0], bnds[1][0],level);
			setVertex(3,bnds[0][1], bnds[1][0],level);
			break;
		}

		setElement(0,0,1,2,3);
	}

	static Class classForName(String paramString) {
		try {
			return Class.forName(paramString);
		} catch (ClassNotFoundException localClassNotFoundException) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(localClassNotFoundException);
		}
	}
}
