package jvx.surface;

import java.awt.Color;

import jv.geom.PgElementSet;
import jv.geom.PgPolygon;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsObject;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PuReflect;

/** Create a surface of rotation for a given generator. In addition to the surface,
* the generator curve can be displayed. *
* The class hierarchy is the following:
* <pre>
* PsObject
*	PgGeometry or derivative
*		PgElementSet
*			PgSurfaceOfRotation
* </pre>

* <p> Check also the Class: <a href=PgSurfaceOfRotation_CP.html>PgSurfaceOfRotation_CP</a>
* which shows inspectors for user interaction.*/

public class PgSurfaceOfRotation extends PgElementSet {
	/*
	*	parameters
	*/
		/** Base point for the rotation axis.*/
	protected	PdVector		m_base;
		/** Axis for rotation.*/
	protected	PdVector		m_axis;
		/** Meridian polygon to be rotated.*/
	protected	PgPolygon		m_meridian;
		/** Selected angle of rotation.*/
	protected	PuDouble		m_angle;
		/** Angle offset of initial rotation.*/
	protected	PuDouble		m_angleOffset;
	/*
	*	internal parameters
	*/
		/** Flag for visibility of the meridian.*/
	protected	boolean			m_bShowMeridian;
		/** Flag whether the meridian is constrained to the xz-plane.*/
	protected	boolean			m_bConstrainMeridianXZ;
		/** Flag whether the top plane of the surface is closed.*/
	protected	boolean			m_bCloseTop;
		/** Flag whether the bottom plane of the surface is closed.*/
	protected	boolean			m_bCloseBottom;
		/** Number of discrete angle values for rotation.*/
	protected	PuInteger		m_discr;


/* 	
 * Constructor
 */
public PgSurfaceOfRotation() {
	// Geometry is computed only here, after init set the default meridian and parameters.
	this(3);
	compute();
}
/**
 * Constructor with specified dimension.
 * @param dim		<I>int</I> dimension of points
 */
public PgSurfaceOfRotation(int dim) {
	super(dim);
	setTag(10);// overwrite former tag
	
	m_base		= new PdVector(dim);
	m_axis		= new PdVector(dim);
	if (dim == 3) {
		m_axis.set(0., 0., 1.);
	}
	else if (dim>3) {	
		m_axis.setConstant(1.);
		m_axis.setEntry(0,0.);
		m_axis.setEntry(1,0.);
	}
	m_angle			= new PuDouble (PsConfig.getMessage(54505),  this);
	m_angleOffset	= new PuDouble (PsConfig.getMessage(54506),  this);
	m_discr			= new PuInteger(PsConfig.getMessage(54507), this);
	PgPolygon pol	= new PgPolygon(dim);
	pol.setName("Meridian");
	setMeridian(pol);

	m_bShowMeridian			= false;
	m_bConstrainMeridianXZ	= true;
	m_bCloseTop	= false;
	m_bCloseBottom	= false;

	// Subclasses run their own init, so the base init is called only for this exact class.
	if( getClass() == PgSurfaceOfRotation.class) {
		init();
	}
}
public void setShowingMeridian(boolean bShowMeridian) {
	m_bShowMeridian = bShowMeridian;
}
/** Specifies whether to close the surface also at the top circle. */
public void setEnabledCloseTop(boolean state) {
	m_bCloseTop = state;
}
public boolean isEnabledCloseTop() {
	return m_bCloseTop;
}

	/** Update geometry if changed.*/
public boolean update(Object event) {
	// An update addressed to the surface itself is routed through the meridian, which then
	// triggers the recompute branch below.
	if(event==this)  {
		return m_meridian.update(m_meridian);
	}
	// Handle changes of meridian curve.
	if(event == m_meridian) {
		
		// Forcing y to zero keeps the meridian in the xz-plane before rotating; this edits the
		// meridian vertices in place.
		if (m_bConstrainMeridianXZ) {
			int nv = m_meridian.getNumVertices();
			for (int i=0; i<nv; i++) {
				m_meridian.getVertex(i).setEntry(1, 0.);
			}
		}
		compute();
		return super.update(this);
	}
	// Handle angle values
	else if (event == m_angle || event == m_angleOffset || event == m_discr) {
		compute();
		return super.update(this);
	}
	
	return super.update(event);
}

public boolean isShowingMeridian() {
	return m_bShowMeridian;
}
public PgPolygon getMeridian() {
	return m_meridian;
}
public boolean setMeridian(PgPolygon pol) {
	// Listener bookkeeping: the old meridian stops notifying this surface before the new one is
	// registered, so only one meridian drives recomputes.
	if (m_meridian == pol) return true;
	if (m_meridian != null) m_meridian.removeUpdateListener(this);
	m_meridian = pol;
	if (pol	== null) return true;
	m_meridian.addUpdateListener(this);
	return true;
}
/** Copy selected attributes of copy to this object.
 */
public void	copy(PsObject copy) {
	super.copy(copy);
	if (!(copy instanceof PgSurfaceOfRotation)) return;
	PgSurfaceOfRotation old = (PgSurfaceOfRotation)copy;
	PgPolygon pol = old.getMeridian();
	// Copies into the existing meridian so its listener link to this surface stays intact; with a
	// null meridian here this call would fail.
	if (pol != null) {
		m_meridian.copy(pol);
	} else if (m_meridian != null) {
		m_meridian.removeUpdateListener(this);
		m_meridian = null;
	}
	m_base.copy		(old.m_base);
	m_axis.copy		(old.m_axis);
	m_angle.copy	(old.m_angle);
	m_angleOffset.copy	(old.m_angleOffset);
	m_discr.copy	(old.m_discr);	
}
	/** Specifies whether to close the surface also at the bottom circle.*/
public void setEnabledCloseBottom(boolean state) {
	m_bCloseBottom = state;
}
public boolean isEnabledCloseBottom() {
	return m_bCloseBottom;
}
	/** Prints information about surface of rotation.*/
public String toString() {
	StringBuffer buf = new StringBuffer("");
	buf.append(super.toString());
	buf.append("\t ******* PgSurfaceOfRotation *********\n");
	if(m_meridian == null)
		buf.append("\t m_meridian    = null\n");
	else		
		buf.append(m_meridian.toString());
	if(m_base == null)
		buf.append("\t m_base    = null\n");
	else		
		buf.append(m_base.toString());
	if(m_axis == null)
		buf.append("\t m_axis    = null\n");
	else		
		buf.append(m_axis.toString());
	
	return buf.toString();
}
public boolean makeVertexTextureFromUV() {
    if (m_numVertices == 0) return true;
	if (m_meridian == null) return true;
	// The texture grid matches the vertex grid of compute: meridian vertices by step count plus
	// one.
	return makeVertexTextureFromUV(m_meridian.getNumVertices(), 
		m_discr.getValue()+1, 1);
}
	/**
 	* Initialize the geometry with default parameter values and an initial meridian.
 	*/
public void init() {
	super.init();
	setGlobalElementColor(Color.white);
    m_base.setConstant(0.);
    // axis and dim already set
 
	m_angle.setDefBounds( 0.,2*Math.PI, 0.01, 0.1);	// set min and max bound, stepsize and subdivision
	m_angle.setDefValue(2*Math.PI-.2);							// sets initial value for this parameter
	m_angle.init();												// take above default values

	m_angleOffset.setDefBounds( -Math.PI, Math.PI, 0.01, 0.1);	// set min and max bound, stepsize and subdivision
	m_angleOffset.setDefValue(0.1);							// sets initial value for this parameter
	m_angleOffset.init();												// take above default values

	// At least 3 steps keep the step angle denominator nonzero and give a closed ring at full
	// angle.
	m_discr.setDefBounds( 3, 20, 1, 2);	// set min and max bound, stepsize and subdivision
	m_discr.setDefValue( 8);							// sets initial value for this parameter
	m_discr.init();											// take above default values
	if(m_meridian != null) {	// Add initial meridian for more interesting shape.
		
		m_meridian.setGlobalEdgeColor(new Color(10, 20, 255));
		m_meridian.setGlobalEdgeSize(3.);
		m_meridian.setGlobalVertexColor(new Color(0, 255, 230));
		m_meridian.setGlobalVertexSize(4.);
		int nv = 10;
		m_meridian.setNumVertices(nv);
		for(int i=0;i<nv; i++) {
			// Ten vertices spread seg over 0 to 2*PI; x = 1.5+cos(seg) stays between 0.5 and 2.5,
			// so the curve never touches the z axis.
			double seg = Math.PI*2.*i/(nv-1);
			m_meridian.setVertex(i,1.5+Math.cos(seg),0,seg);
		}
		
	}
}

public Object clone() {    
    PgSurfaceOfRotation geom = (PgSurfaceOfRotation)super.clone();
	
	if(geom == null) {
		return null;
	}
    if (m_meridian != null) {
		geom.m_meridian = (PgPolygon)m_meridian.clone();
		// The clone's meridian must notify the clone rather than this object, and the parameters
		// are reparented for the same reason.
		geom.m_meridian.addUpdateListener(geom);
	}
	geom.m_base		= (PdVector)m_base.clone();
	geom.m_axis		= (PdVector)m_axis.clone();
	geom.m_angle	= (PuDouble)m_angle.clone();
	geom.m_angle.setParent(geom);
	geom.m_angleOffset	= (PuDouble)m_angleOffset.clone();
	geom.m_angleOffset.setParent(geom);
    geom.m_discr	= (PuInteger)m_discr.clone();
    geom.m_discr.setParent(geom);
	return geom;
}
/**
 * Creates surface of rotation geometry. The result is a quadrilateral element set.
 * @return	<I>boolean</I> always true.
 */
public boolean compute() {
	
    // The grid has nv rings of discr vertices each, discr being the slider value plus one so the
    // last column closes the angle range; with the default 8 steps and 10 meridian vertices this
    // gives 10*9 = 90 vertices.
    int nv = m_meridian.getNumVertices();
	int discr = m_discr.getValue()+1;
	setNumVertices(nv*discr);
	PdMatrix trf = new PdMatrix(4);
	PuReflect.rotateLine(trf, m_base, m_axis, m_angleOffset.getValue());
	// Step angle between neighbouring columns, e.g. an angle of 2*PI-0.2 over 8 steps gives about
	// 0.76 per step; discr is at least 4 after init, so the divisor is never zero there.
	double a = m_angle.getValue()/(discr-1.);
	PdMatrix add = new PdMatrix(4);
	PuReflect.rotateLine(add, m_base, m_axis, a);
	int l = 0;
	// Rotate each meridian vertex stepwise around the axis.
	for (int i=0; i<nv; i++) {
		PdVector p = m_meridian.getVertex(i);
		// The first column is the meridian turned by the offset; every later column is the
		// previous one turned by one more step, so the order of the inner loop matters.
		m_vertex[l].leftMultAffin(trf, p, true);
		for (int j=1; j<discr; j++) {
			m_vertex[l+1].leftMultAffin(add, m_vertex[l], true);
			l++;
		}
		// Skips past the last column of this meridian vertex so that the next one starts its own
		// block of discr vertices.
		l++;
	}
	setDimOfElements(4);
	// Connectivity and boundary use the same nv by discr layout that the vertex loop above filled.
	makeQuadrConn(nv, discr);
	makeQuadrBnd(nv, discr);
    makeElementNormals();
	makeVertexNormals();
	// Textures are only rebuilt when present, since the grid size may have changed with the
	// meridian or the step count.
	if (hasVertexTextures()) {
		makeVertexTextureFromUV();
	}
	
	return true;
}
}
