package jvx.numeric;

import jv.geom.PgElementSet;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

/**
 *  Class computes the combined Dirichlet energy of a deformation
 *  that minimizes the functional 
 *  <br>E(p) = Sum[i,j=(v0,v1,v2)] 1/2 (kij s(i,j) + h 2 Area)<br>
 *  with:
 *  <br>s(i,j) = |vi - vj|^2 = (vi.x - vj.x)^2 + (vi.y - vj.y)^2 + (vi.z - vj.z)^2
 *  <br>   vi = v0, v1
 *  <br>   vj = v0, v1
 *  <br> kij  is the cotangent of the triangle opposite angle
 *  <br> h is the mean curvature
 *   
 */
public class PnAreaVolEnergy extends PnDiriEnergy {
	
	/**
	 * Number of elements of surface.
	 */
	protected int m_noe;
	
	/**
	 * Origin of surface.
	 */
	protected PdVector m_origin;

	/**
	 * Normal used for area evaluation.
	 */
	protected PdVector m_normal;

	/**
	 * Vectors needed to evaluate triangle areas and gradients.
	 */
	protected PdVector[] m_v;

	/**
	 * Mean curvature used for area/vol evaluation.
	 */
	protected PuDouble m_meanCurvature
		= new PuDouble(PsConfig.getMessage(54013), this);

/**
 * Subclasses run init() from their own constructor, so init() runs once, for the most derived
 * class only.
 */
public PnAreaVolEnergy() {
    if (getClass() == jvx.numeric.PnAreaVolEnergy.class)
        init();
}
/**
 * Initialize energy and mean curvature slider.
 */
public void init() {
	super.init();
	// The mean curvature slider is bounded to [-10, 10] and starts at 0, which leaves only the
	// Dirichlet part.
	m_meanCurvature.setDefBounds(-10., 10.,0.01,0.1);
	m_meanCurvature.setDefValue(0);
	m_meanCurvature.init();
	// The triangle buffers stay null until setSurface allocates them for the current dimension.
	m_v = null;
}
/**
 * Evaluate Hessian of energy.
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
	  	// Only the sparse row of vertex kVInd is visited, and m_snoe gives the number of its
	  	// stored entries.
	  	for (int k2=0; k2<m_stiffMatrix.m_snoe.m_data[kVInd]; k2++) {
	  		pVInd = m_stiffMatrix.m_sindx[kVInd].m_data[k2];
	  		hInd = m_invIndex[pVInd];
			// A neighbour with inverse index -1 is not among the free vertices and has no row or
			// column in H.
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
 * Update when notified as parent.
 */
public boolean update(Object event) {
	// A mean curvature change rebuilds the surface, so the view shows the new flow.
	if (m_meanCurvature == event) {
		if (m_surface != null) m_surface.update(null);
		return true;
		}
	else return super.update(event);
}
/**
 * Compute gradient of energy.
 */
public PdVector evalGradient(PdVector p, PdVector grad) {
	if (p == null) {
		PsDebug.warning("Missing coordinate array.");
	  	return null;
	  	}
	// The Dirichlet gradient comes first, and the area/volume terms are added onto it.
	grad = super.evalGradient(p,grad);
	if (grad == null) // error in evalGradient
		return null;
	PiVector els[] = m_surface.getElements();
	PiVector el;

	int i,k, sInd, lInd;
	double aux, grd[] = grad.m_data;
	 
	// For example, h = 1.5 gives a weight of 1.0 per unit triangle area along the normal.
	double h2a3 = 2.*m_meanCurvature.getValue()/3.;

	// eval area/vol part of the gradient 
	for (i=0; i<m_noe; i++) {
		el = els[i];
		
		// get vertex coordinates of triangle
		for (k=0; k<3; k++) {
			sInd = m_dim*el.getEntry(k);
			for (lInd = 0; lInd<m_dim; lInd++)
					m_v[k].m_data[lInd] = p.m_data[sInd++];
			}
			

		// compute triangle normal
		m_normal.normalOfPlane(m_v[0], m_v[1],m_v[2]);
		aux = h2a3*PdVector.area(m_v);

		for (k=0; k<3; k++) {
			sInd = m_dim*el.getEntry(k);
			for (lInd = 0; lInd<m_dim; lInd++)
					grd[sInd++] += aux*m_normal.m_data[lInd];
				}
		}

	// Constraints act on the sum, so they apply after all the area/volume terms are in.
	grad = constrainGradient(p,grad);
	return grad;
}
/**
 * Evaluate energy.
 */
public double eval(PdVector p) {
	// m_noe, m_v and m_normal are also set in setSurface, so eval needs it to have run first.
	if (m_stiffMatrix == null) {
		PsDebug.warning("missing m_stiffMatrix, call setSurface before.");
		return 0.;
	  	}
	double energy = super.eval(p);
	  
	int k, sInd, lInd;
	PiVector els[] = m_surface.getElements();
	PiVector el;
	double vol =0, dist;
	for (int i=0; i<m_noe; i++) {
		el = els[i];
		// get vertex coordinates of triangle
		for (k=0; k<3; k++) {
			sInd = m_dim*el.getEntry(k);
			for (lInd = 0; lInd<m_dim; lInd++)
					m_v[k].m_data[lInd] = p.m_data[sInd++];
			}
			
		// compute triangle normal
 		m_normal.normalOfPlane(m_v[0], m_v[1],m_v[2]);
 		// The negated distance from the origin to the triangle plane is the signed height of the
 		// cone.
 		dist = -PuVectorGeom.distOfPointToPlane(m_origin,m_v[0],m_normal);
 		
		// add signed volume of the cone from the origin over the triangle
		vol += dist*PdVector.area(m_v)/3.;
		}

	// The volume sum is scaled by 2h, so with h = 0 the energy is the plain Dirichlet energy.
	vol *= 2.*m_meanCurvature.getValue(); 
	return energy+vol;
}
/**
 * Set surface of class.
 */
public boolean setSurface(PgElementSet domain, PgElementSet surface) {
	if (surface == null) {
		PsDebug.warning("missing surface geometry.");
		return false;
		}
	if (!super.setSurface(domain, surface))
		return false;
	// The area and volume loops read exactly three vertices per element, so the surface must be
	// triangles.
	if (m_surface.getDimOfElements() != 3) {
		PsDebug.warning("surface="+m_surface.getName()+" not triangulated");
		PgElementSet.triangulate(m_surface);
		}	  
	m_v  = PdVector.realloc(m_v,3,m_dim);
	// The element count is read after triangulation, because triangulating changes it.
	m_noe = m_surface.getNumElements();
	m_normal = new PdVector(m_dim);
	  	
	m_origin = new PdVector(m_dim);
	// Cone volumes are measured from the origin (0,...,0).
	m_origin.setConstant(0.);
	return true;
}


}
