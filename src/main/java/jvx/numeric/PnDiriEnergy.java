package jvx.numeric;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.vecmath.PdMatrix;

/**
 * Class computes the Dirichlet energy of a deformation.
 * <br> Domain and surface are triangulated if necessary. For a conforming
 *	domain the stiffness matrix is constructed by means of
 *	PnStiffDiriConforming, otherwise by PnStiffDiriNonConforming.
 * <p> The Hessian carries the stiffness matrix entries in each coordinate
 * direction, a matrix of size n*m_dim.
 * 
 */
public class PnDiriEnergy extends PnEnergy {

public PnDiriEnergy() {
	if (getClass() == jvx.numeric.PnDiriEnergy.class)
		init();
}
/**
 * Set domain and surface and create the stiffness matrix.
 */
public boolean setSurface(PgElementSet domain, PgElementSet surface) {
	// Both nulls are rejected before super.setSurface, so nothing there runs on missing input.
	if (domain == null) {
		PsDebug.warning("missing domain geometry.");
		return false;
		}	
	if (surface == null) {
		PsDebug.warning("missing surface geometry.");
		return false;
		}	
	if (!super.setSurface(domain, surface))
		return false;
	// The conformality check comes before triangulation so that mismatched meshes are left
	// unmodified.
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
	// The stiffness matrix is built from the domain only, so this energy depends on domain
	// geometry alone.
	if (m_domain.isConforming()) {
		m_stiffMatrix = new PnStiffDiriConforming(domain);
		}
	else {
		m_stiffMatrix = new PnStiffDiriNonConforming(domain);
		}
	return true;
}
/**
 * Evaluate Hessian of energy.
 * The full hessian.
 */
public PdMatrix evalHessian(PdMatrix H) {
	if (H == null) H = new PdMatrix();
	int np = m_index.length;
	int nd = np*m_dim;
	H.setSize(nd);
	H.setConstant(0.);
	int pVInd, kVInd, hInd;
	for (int k1=0; k1<np; k1++) {
	  	kVInd = m_index[k1];
	  	for (int k2=0; k2<m_stiffMatrix.m_snoe.m_data[kVInd]; k2++) {
	  		pVInd = m_stiffMatrix.m_sindx[kVInd].m_data[k2];
	  		hInd = m_invIndex[pVInd];
			// Entries coupling to fixed vertices are left out, and each coordinate direction gets
			// its own copy of the stiffness entry, which makes H block diagonal.
			if (hInd != -1) {
				for (int i=0; i<m_dim; i++)
					H.m_data[k1*m_dim+i][hInd*m_dim+i] =
						m_stiffMatrix.m_stiff[kVInd].m_data[k2]; 	
				}
			}
		}
	return H;
}
/**
 * Initialize energy.
 */
public void init() {
	super.init();
}
/**
 * Set surface of class.
 */
public void initSurface(PgElementSet domain, PgElementSet surface) {
	if (domain == null) {
		PsDebug.warning("missing domain geometry.");
		return;
		}	
	if (surface == null) {
		PsDebug.warning("missing surface geometry.");
		return;
	  	}
	if (m_stiffMatrix == null) {
		PsDebug.warning("missing m_stiffMatrix, call setSurface before.");
		return;
	  	}
	super.initSurface(domain, surface);
	// The stiffness matrix is rebuilt from the new domain; the surface affects only the base-class
	// state.
	m_stiffMatrix.init(domain);
}


}
