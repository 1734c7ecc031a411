package jvx.numeric;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

import jvx.geom.PwCurvature;

/**
 * Energy functional of a given geometry. 
 * Computes curvature energy of a mesh with respect to the vertex positions.
 * Uses the Gauss Curvature Approximation.
 * <p>
 * Energy is sum_v [K_v]^2
 * <p>
 * It will work only on triangular meshes.
 */
 public class PnGaussEnergy extends PnEnergy {

	protected int			m_noe;
	protected PdVector[]	m_v;
	/** Vectors of connecting edges, opposite to respective vertex. */
	protected PdVector[]	m_cVec;
	/** Norms of connecting edges, opposite to respective vertex. */
	protected PdVector	m_cLen;
	/** Sine of the angle of a vertex. */
	protected PdVector	m_cSin;
	/** Jcrossed edges. */
	protected PdVector[]	m_JcVec;
	/** Gradient contribution at a single vertex. */
	protected PdVector	    m_grad;
	protected PdVector     m_gauss;

	/** Geometry clone for surface cloning. */
	protected PgElementSet m_geomClone;
    
//============================================================================
	// Constructor.
	public PnGaussEnergy(){
		// The class check keeps a subclass constructor from running init twice; subclasses call it
		// themselves.
		if (getClass() == PnGaussEnergy.class) init();
	}

	public void init() {
		super.init();
		m_v       = null;	
		m_cVec    = null;	
		m_cLen    = null;	
		m_cSin    = null;	
		m_JcVec   = null;	
		m_grad    = null;	
		m_gauss   = null;	
	}

	//************************ Public Methods **************************

	/**
	 * Reset the given surface object.
	 * @return <code>false</code> if the surface is missing or could not be set.
	 */
	public
	boolean setSurface(PgElementSet domain, PgElementSet surface) {
		if (surface == null) {
			PsDebug.warning("missing surface geometry.");
			return false;
		}
		if (!super.setSurface(domain, surface))
			return false;

		// Test for triangular surface, generate a triangulation if necessary.
		if (m_surface.getDimOfElements() != 3) {
			PsDebug.warning("surface=" + m_surface.getName() + " not triangulated");
			// Later code reads exactly three vertices per element, so non-triangular input is
			// triangulated in place first.
			PgElementSet.triangulate(m_surface);
		}
		// Make a hard clone of the surface as geometry for evaluation.
		if (m_geomClone == null) {
			// The clone receives trial coordinates during evaluation, so the caller's surface is
			// never overwritten.
			m_geomClone = (PgElementSet)m_surface.clone();
		}
		else {
			m_geomClone.copy(m_surface);
		}
		
		// Work vectors are reallocated only when the vertex dimension changes, so repeated calls
		// on same-dimension surfaces reuse them.
		if (m_v == null || m_v[0].getSize() != m_dim) {
			m_v     = PdVector.realloc(m_v    , 3, m_dim);
			m_cVec  = PdVector.realloc(m_cVec , 3, m_dim);
			m_cLen  = new PdVector(3);
			m_cSin  = new PdVector(3);
			m_JcVec = PdVector.realloc(m_JcVec, 3, m_dim);
			m_grad  = new PdVector(m_dim);
			m_gauss  = new PdVector();
		}
		// Curvature is stored per vertex, so this must follow any change in vertex count, even
		// when the work vectors are reused.
		m_gauss.setSize(surface.getNumVertices());

		// Counted after triangulation, since triangulating changes the number of elements.
		m_noe = m_surface.getNumElements();
		return true;
	}	

	/**
	 * Evaluate the Gradient of this functional at given position.
	 * @param coords specifies the position where to evaluate the energy.
	 * @param gradient resulting PdVector with gradient at given position.
	 * @return PdVector corresponding to gradient.
	 */
    public PdVector evalGradient(PdVector coords, PdVector gradient) {
        if (gradient == null) {
            // Without a caller vector the stored one is used; an empty store with non-empty
            // coordinates means setSurface has not sized it.
            if (m_store == null || ((m_store.getSize()==0) && coords.getSize()!=0)) {
                PsDebug.warning("PnEnergy not initialized, cannot evaluate gradient");
                return null;
            }
            gradient = m_store;
        }
        gradient.setConstant(0.);

        PdVector v[] = m_geomClone.getVertices();
        int nv = m_geomClone.getNumVertices();
        // Coordinates are packed m_dim per vertex, e.g. with m_dim=3 vertex 2 starts at index 6.
        for (int i=0, jx=0; i<nv; i++) {
            for (int d=0; d<m_dim; d++) 
                v[i].m_data[d] = coords.m_data[jx++];
        }
        
        // Curvature must be evaluated on the updated clone before the loop, because every gradient
        // term is scaled by K at a vertex.
        PwCurvature.getGaussCurvature(m_geomClone, m_gauss);
        PiVector elem[] = m_geomClone.getElements();
        PdVector angleVec = new PdVector(3);
        double angles[] = angleVec.m_data;
        
        boolean isAngleWarning = false;
        for (int el=0; el<m_noe; el++) {
            // Copy coordinates for this element, triangle only.
            int ev, iv, d;
            for (ev=0; ev<3; ev++) {
            	int ind = m_dim* elem[el].getEntry(ev);
            	for (d=0; d<m_dim; d++) {
            		m_v[ev].m_data[d] = coords.m_data[ind++];
            	}
            }

            // Evaluate cotangents of angles opposite at given vertices, cotangent formula.
			PuVectorGeom.ctg(angles, m_v[0], m_v[1], m_v[2]);
			// Cotangents near 10000 mean a nearly degenerate triangle; only the first such element
			// is reported to avoid flooding the log.
			if (!isAngleWarning && angleVec.maxAbs() > 10000) {
				isAngleWarning = true;
				PsDebug.warning("ctg out of range, first in elem = "+el);				
			}
            for (ev=0; ev<3; ev++) {
            	// Compute the connection vectors of the triangle.
            	m_cVec[ev].sub(m_v[(ev+2)%3], m_v[(ev+1)%3]);

                // Compute norm of connection vectors of the triangle, only once.
                m_cLen.setEntry(ev, m_cVec[ev].length());
            }
            // Twice the area equals |a||b| sin of the angle between edges a and b, so the division
            // below gives that sine.
            double sdouble = 2*m_geomClone.getAreaOfElement(el);
            for (ev=0; ev<3; ev++) {
            	// For vertex ev the two adjacent edges are those opposite the other two vertices.
            	m_cSin.setEntry(ev, sdouble/(m_cLen.getEntry((ev+2)%3)* m_cLen.getEntry((ev+1)%3)));
            }

            for (ev=0; ev<3; ev++) {
            	// These vectors combine opposite edges with cotangent weights, the same form as
            	// the hat-function gradient in PnHodgeU.
            	m_JcVec[ev].blend(angles[(ev+1)%3], m_cVec[(ev+1)%3],
                               -angles[(ev+2)%3], m_cVec[(ev+2)%3]);
            }
            // Each element adds terms to all three of its vertices; shared vertices accumulate
            // contributions from every adjacent triangle.
            for (ev=0; ev<3; ev++) {
				// Evaluate gradient components. Add up components
			    // belonging to same vertex.
			    iv = elem[el].getEntry(ev);
				int ix = m_dim* iv;
			    m_grad.sub(m_cVec[(ev+2)%3], m_cVec[(ev+1)%3]);
				m_grad.blendBase(m_grad, angles[ev], m_JcVec[ev]);
				m_grad.multScalar(-2*m_cSin.getEntry(ev)* m_gauss.getEntry(iv)/ 
				                  (m_cLen.getEntry((ev+2)%3)* m_cLen.getEntry((ev+1)%3)));
				for (d=0; d<m_dim; d++) gradient.m_data[ix++] += m_grad.m_data[d];

				iv = elem[el].getEntry((ev+1)%3);
				ix = m_dim* iv;
			    m_grad.copy(m_JcVec[(ev+2)%3]);
                m_grad.multScalar(-2*m_gauss.getEntry(iv)/
                                  (m_cLen.getEntry((ev+2)%3)* m_cLen.getEntry((ev+2)%3)));
				for (d=0; d<m_dim; d++) gradient.m_data[ix++] += m_grad.m_data[d];

				iv = elem[el].getEntry((ev+2)%3);
				ix = m_dim* iv;
				m_grad.copy(m_JcVec[(ev+1)%3]);
		        m_grad.multScalar(-2*m_gauss.getEntry(iv)/
                                  (m_cLen.getEntry((ev+1)%3)* m_cLen.getEntry((ev+1)%3)));
				for (d=0; d<m_dim; d++) gradient.m_data[ix++] += m_grad.m_data[d];
			}
		}
		// Constraints are applied last so they act on the fully summed gradient.
		return constrainGradient(coords, gradient);
	}

    /**
     * Overwritten, Gauss curvature needs no domain information.
     * 
     * @param domain PgElementSet
     * @param surface PgElementSet
     */
    public void initSurface(PgElementSet domain, PgElementSet surface) {}

	/**
	 * Evaluate scalar functional.
	 * Compute energy of a mesh with respect to the vertex positions.
	 * @param coords coordinates of the mesh with at least m_dim components per vertex.
	 */
	public double eval(PdVector coords){
        // Update surface geometry with coordinates.
        PdVector v[] = m_geomClone.getVertices();
        int nv = m_geomClone.getNumVertices();
        for (int i=0, ix=0; i<nv; i++) {
            for (int d=0; d<m_dim; d++) 
                v[i].m_data[d] = coords.m_data[ix++];
        }

        PwCurvature.getGaussCurvature(m_geomClone, m_gauss);
        double dSum = 0.;
        // Energy is the sum of squared per-vertex Gauss curvature, so it is never negative.
        for (int iv=0; iv<nv; iv++) {
            double dKv = m_gauss.getEntry(iv);
            dSum += dKv*dKv;
        }
        return dSum;
    }
}
