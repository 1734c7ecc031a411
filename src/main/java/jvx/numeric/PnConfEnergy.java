package jvx.numeric;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;

/**
 * Class computes the conformal energy of a deformation.
 * <br> Domain and surface are triangulated if necessary, and the stiffness
 *	matrix is constructed by means of PnStiffConformal. 
 * 
 * 
 * @see PnStiffConformal
 * 
 */
public class PnConfEnergy extends PnEnergy {

public PnConfEnergy() {
	if (getClass() == jvx.numeric.PnConfEnergy.class)
		init();
}
/**
 * Set domain and surface and create the stiffness matrix.
 */
public boolean setSurface(PgElementSet domain, PgElementSet surface) {
	if (!super.setSurface(domain, surface))
		return false;
	// A conforming and a nonconforming mesh cannot share one stiffness matrix.
	if (domain.isConforming() != surface.isConforming()) {
		PsDebug.error("domain and surface have different"
						 + " conformality", this);
		return false;
	}	
	if (domain.getDimOfElements() != 3) {
		PsDebug.warning("domain="+domain.getName()+" not triangulated");
		PgElementSet.triangulate(domain);
		}  
	if (surface.getDimOfElements() != 3) {
		PsDebug.warning("surface="+surface.getName()+" not triangulated");
		PgElementSet.triangulate(surface);
		}  
	// Both branches build the same conformal stiffness matrix.
	if (m_domain.isConforming()) {
		m_stiffMatrix = new PnStiffConformal(domain, surface);	
		}
	else {
		m_stiffMatrix = new PnStiffConformal(domain, surface);	
		}
	return true;
}
/**
 * Compute Hessian of energy at current position.
 */
public PdMatrix evalHessian(PdMatrix H) {
	 // Returns H unchanged, which is null if null was passed in.
	 PsDebug.warning("method not implemented yet");
	 return H;
}
/**
 * Compute gradient of energy.
 */
public PdVector evalGradient(PdVector p, PdVector grad) {
	initStiff(p);
	// With m_bNormal false, the coordinates are treated as unit directions and also written into
	// the vertex normals.
	if (!m_bNormal && m_surface.hasVertexNormals()) {
		// copy coordinates into vertex normals and normalize them
		PdVector[] m_normals = m_surface.getVertexNormals();
		int nInd = 0;
		for (int i=0; i<m_nop; i++) {
			for (int l=0; l<m_dim; l++)
				m_normals[i].m_data[l] = p.m_data[nInd+l]; 
			m_normals[i].normalize();
			nInd += m_dim;
			} 
		}
	grad = super.evalGradient(p,grad);
	return grad;
}
/**
 * Copy coordinates into surface vertices and reinitialize stiffness matrix.
 */
private void initStiff(PdVector p) {
	if (m_surface == null) return;
	PdVector[] vertices = m_surface.getVertices();
	int pInd = 0;
	for (int i=0; i<m_nop; i++) {
		for (int l=0; l<m_dim; l++)
				vertices[i].m_data[l] = p.m_data[pInd++]; 
		}
	// The stiffness depends on the current vertex positions, so it is rebuilt from p on every eval
	// and gradient call.
	m_stiffMatrix.init(m_domain,m_surface);
}
/**
 * Initialize energy.
 */
public void init() {
	super.init();
}
/**
 * Compute energy transform.
 */
public double eval(PdVector p) {
	initStiff(p);
	// This modifies p itself, projecting each vertex onto the unit sphere before the energy is
	// evaluated.
	if (!m_bNormal) {
		// fit coordinates to unit sphere
		PdVector vector = new PdVector(m_dim);
		int pInd = 0;
		for (int i=0; i<m_nop; i++) {
			for (int l=0; l<m_dim; l++)
					vector.m_data[l] = p.m_data[pInd+l];
			vector.normalize();
			for (int l=0; l<m_dim; l++)
					p.m_data[pInd+l] = vector.m_data[l]; 
			pInd += m_dim;
			}
		}	
	return super.eval(p);
}
/**
 * Set surface of class.
 */
public void initSurface(PgElementSet domain, PgElementSet surface) {
	// setSurface must run first, since it creates m_stiffMatrix.
	if (m_stiffMatrix == null) {
		PsDebug.warning("missing m_stiffMatrix, call setSurface before.");
		return;
	  	}
	super.initSurface(domain, surface);
	m_stiffMatrix.init(domain, surface);
}


}
