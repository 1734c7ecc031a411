package jv.viewer;

import java.awt.Color;

import jv.object.PsDebug;
import jv.project.PgJvxSrc;
import jv.vecmath.PdVector;

/**
 * Geometry of a plane grid in 3D.
 */
final class PvGrid extends PgJvxSrc {


	/**
	 * Grid extent in the u and v directions; only u and v are used by compute, and the w range is
	 * kept but not read there.
	 */
	protected double		m_uMin;
	protected double		m_uMax;
	protected double		m_vMin;
	protected double		m_vMax;
	protected double		m_wMin;
	protected double		m_wMax;


/** Gets the grid u,v increments */
public PdVector getGridIncrements() {
	return m_increments;
}

/** Sets the grid u,v increments */
public void setGridIncrements(PdVector increments) {
	// Copies the values in, so the caller keeps no link to the grid's vector.
	m_increments.copy(increments);
}

/** Gets the grid orientation:
 * 0 for xy-plane, 1 for yz-plane, 2 for xz-plane.
 */
public int getGridOrientation() {
		return m_gridOrient;
}

/** Sets the grid orientation:
 * 0 for xy-plane, 1 for yz-plane, 2 for xz-plane.
 */
public void setGridOrientation(int orient) {
	// Orientation 2 uses normal -y so that u cross v, that is x cross z, matches the normal.
	switch (orient) {
		case 0 : // normal in z
			m_uDir.set(1., 0., 0.);
			m_vDir.set(0., 1., 0.);
			m_normal.set(0., 0., 1.);
			break;
		case 2 : // normal in -y
			m_uDir.set(1., 0., 0.);
			m_vDir.set(0., 0., 1.);
			m_normal.set(0., -1., 0.);
			break;
		case 1 : // normal in x
			m_uDir.set(0., 1., 0.);
			m_vDir.set(0., 0., 1.);
			m_normal.set(1., 0., 0.);
			break;
		default:
			PsDebug.warning(
					"grid orientation out of bounds, orient = "+ orient);
			return;
	}
	// An orientation out of range leaves both the directions and m_gridOrient unchanged.
	m_gridOrient = orient;
}

// Members
	protected int				m_gridOrient;		 // grid plane orientation
	protected PdVector			m_increments;	     // grid point increments
	private PdVector			m_uDir = new PdVector(3);
	private PdVector			m_vDir = new PdVector(3);
	private PdVector			m_normal = new PdVector(3);

/**
 * Standard constructor.
 */
public PvGrid(int geomType) {
	super(geomType);
	m_increments = new PdVector(2., 2.);
	m_uMin = -20.;
	m_vMin = -20.;
	m_wMin = -20.;
	m_uMax = 20.;
	m_vMax = 20.;
	m_wMax = 20.;
	init();
}

/** Initialization.
 */
public void init() {
	super.init();
	// Set grid orientation and normal.
	setGridOrientation(0);
	setState(151, true);
	setGlobalVertexColor(Color.blue);
	setGlobalEdgeColor(new Color(161,161,161));
	setGlobalElementColor(Color.white);
	showElements(false);
}

/** Rebuild geometry of grid.
 */
public void compute () {
  int    dim;
  int    i, j;
  int    uId, vId, index;
  double uMin, uMax, vMin, vMax;
  double uInc, vInc;
  double u, v;

  uInc  = m_increments.getEntry(0);
  vInc  = m_increments.getEntry(1);

  // Extract minimum and maximum coordinates.
  uMin = m_uMin;
  vMin = m_vMin;
  uMax = m_uMax;
  vMax = m_vMax;
  
  // get the number of grid points
  uId = 1+ (int)Math.ceil((uMax-uMin)/uInc);
  vId = 1+ (int)Math.ceil((vMax-vMin)/vInc);
  setNumVertices (uId * vId);
  dim = this.m_dim;

  // Add grid vertices to geometry.
  index = 0;
  u = uMin;
  for (i=0; i<uId; i++) {
    v = vMin;
    for (j=0; j<vId; j++) {
    	for (int k = 0; k < dim; k++) {
    	    m_vertex[index].m_data[k] = 
                u* m_uDir.m_data[k] + v* m_vDir.m_data[k];
    	}
      ++index;
      v += vInc;
      // The last coordinate is clamped to the maximum, so when the step does not divide the range
      // the final row lies on the border; with step 3 the value 22 becomes 20.
      if (j==vId-2)
    	  v=Math.min(v, vMax);
    }
    u += uInc;
    if (i==uId-2)
    	u=Math.min(u, uMax);
  }
  
  // Build quadrilateral connectivity of grid.
  makeQuadrConn (uId, vId, false, false);

  // compute vertex normal for grid surface
  assureVertexNormals();
  // All vertices of the plane share the orientation's constant normal.
  PdVector.setConstant(m_vertexNormal, m_normal);

}
}
