package jvx.numeric;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

/**
 *  Area energy of a triangulated surface, evaluated with a Dirichlet stiffness matrix.
 */

public class PnAreaEnergy extends PnEnergy {

    private static Class areaEnergyClass;

    /** Constructor.  */
    public PnAreaEnergy() {
    	super();
        // In case that this is an instance of a subclass then do not call init().
        if ( getClass() == ((PnAreaEnergy.areaEnergyClass != null) ?
                               PnAreaEnergy.areaEnergyClass :
                               (PnAreaEnergy.areaEnergyClass = PnAreaEnergy.classForName("jvx.numeric.PnAreaEnergy")))) {
            init();
        }
    }
    
	/** Set the boundaries and the target of the energy functional. 
  	 * @param domain on which the surface lives
	 * @param surface which gives the target for the functional. */
	public boolean setSurface(PgElementSet domain, PgElementSet surface) {
		if (surface == null) {
			PsDebug.warning("missing surface geometry.");
			return false;
		}
		if (!super.setSurface(domain, surface)) {
			return false;
		}
		
		if (m_domain != null && 
				m_domain.isConforming() != m_surface.isConforming()) {
			PsDebug.error("domain and surface have different conformality", this);
			return false;
		}
		
		if (m_domain != null && m_domain.getDimOfElements() != 3) {
			PsDebug.warning("domain="+m_domain.getName()+" not triangulated");
			PgElementSet.triangulate(m_domain);
		}
		
		if (m_surface.getDimOfElements() != 3) {
			PsDebug.warning("surface="+m_surface.getName()+" not triangulated");
			PgElementSet.triangulate(m_surface);
		}


		// The stiffness matrix type is chosen once from conformality; the mesh must already be
		// triangulated at this point.
		if (m_surface.isConforming())
		     m_stiffMatrix = new PnStiffDiriConforming(m_surface);
		else 
			 m_stiffMatrix = new PnStiffDiriNonConforming(m_surface);
			
		return true;
	}
    
    /**
     * Evaluate the hessian of the energy at the current surface.
     * @param M1 matrix to store the hessian in. If null a new matrix is allocated.
     * @return the hessian matrix
     */

	public PdMatrix evalHessian(PdMatrix M1) {
		// Fills a dense matrix of size m_dim times the number of free vertices, addressed through
		// m_invIndex.
		if (M1 == null)
			M1 = new PdMatrix();
		
		int noi = m_index.length;
		// make sure that the destination matrix M1 is of correct size.

		M1.setSize(m_dim*noi);
		M1.setConstant(0);
		PdVector[] vertices = m_surface.getVertices();
		PiVector[] elements = m_surface.getElements();
		// Element normals must be current because N_MonJ is built from them for every triangle.
		m_surface.makeElementNormals();
		PdVector normal[] = m_surface.getElementNormals();
		
		int i, j, k;
		int N = m_surface.getNumElements();
		double ctg[] = new double[3]; 
		PdVector vec[] = PdVector.realloc(null, 3, m_dim);
		PdVector edge[] = PdVector.realloc(null, 3, m_dim);
		PdMatrix N_MonJ = new PdMatrix(m_dim);
		PdMatrix M = new PdMatrix(m_dim);
		PdMatrix Mdiff = new PdMatrix(m_dim);
		
		PiVector tmpInd;
		// loop over all vertices of all the triangles
		for (i=0; i<N; i++) {
			tmpInd = elements[i];
			PuVectorGeom.ctg(ctg, vertices[tmpInd.m_data[0]] ,
								vertices[tmpInd.m_data[1]] ,
								vertices[tmpInd.m_data[2]] );
			N_MonJ.adjoint(normal[i]);

			// edges opposite to each vertex
			for (k=0; k<3; k++) {
				 edge[k].sub(vertices[tmpInd.m_data[(k+2)%3]], 
							   vertices[tmpInd.m_data[(k+1)%3]]);
			}
			// fill in vec_k as combination of the adjacent edges
			for (k=0; k<3; k++) {
				// Same per-corner combination as Jc in the alignment energy: ctg of next edge
				// times next edge minus ctg of following edge times following edge.
				vec[k].blend(ctg[(k+1)%3],edge[(k+1)%3],-ctg[(k+2)%3],edge[(k+2)%3]);
			}
			for (k=0; k<3; k++) {
				edge[k].normalize();
				vec[k].normalize();
			}
			for (k=0; k<3; k++) {
				// Vertices tagged 14 are left out unless the constrain matrix is in use.
				if (m_bUseConstrainMatrix || !vertices[tmpInd.m_data[k]].hasTag(14)) {
					// positiv entries in main diagonal.
					j = m_dim*m_invIndex[tmpInd.m_data[k]];
					// A negative index means the vertex has no entry in m_index; the hessian built
					// so far is returned.
					if (j<0 || j>3*noi+2) {
						PsDebug.warning("index out of range: i="+j);
						return M1;
					}
					for (int l=0; l<m_dim; l++)
						for (int vi=0; vi<m_dim; vi++) 
								M1.m_data[j+l][j+vi]+=(ctg[(k+1)%3]+ctg[(k+2)%3])*N_MonJ.m_data[l][vi]/2;
				}
				if ( m_bUseConstrainMatrix || 
							!( vertices[tmpInd.m_data[(k+2)%3]].hasTag(14) ||
								vertices[tmpInd.m_data[(k+1)%3]].hasTag(14) )) {
					M.adjoint(edge[k], vec[k]);
					Mdiff.adjoint(vec[k], edge[k]);
					// two off-diagonal entries symmetric in i+2,i+1 :
					j = m_dim*m_invIndex[tmpInd.m_data[(k+2)%3]];
					int i2 = m_dim*m_invIndex[tmpInd.m_data[(k+1)%3]];
					if ( j<0 || j > m_dim*noi+m_dim-1 || i2<0 || i2 > m_dim*noi+m_dim-1) {
						return M1;
					}
					for(int l=0; l<m_dim; l++)
						for (int vi=0; vi<m_dim; vi++) {
	
							// The two off-diagonal blocks are transposes in their M and Mdiff
							// parts, while the normal term is shared.
							M1.m_data[j+l][i2+vi] +=(-M.m_data[l][vi]+Mdiff.m_data[l][vi] - ctg[k]*N_MonJ.m_data[l][vi])/2;
							M1.m_data[i2+l][j+vi] +=(+M.m_data[l][vi]-Mdiff.m_data[l][vi] - ctg[k]*N_MonJ.m_data[l][vi])/2;
						}
				}
			} // endfor k
		}

		return M1;
	}
  
	/**
	 * Evaluate the gradient of the functional of a geometry
	 * given by a shape vector.
	 * @param p shape vector of the point of evaluation.
	 * @return gradient vector
	 */
    public PdVector evalGradient(PdVector p, PdVector grad) {
    	// The gradient of the base class reads the stiffness matrix, so it must be rebuilt for p
    	// first.
    	initStiff(p);
    	return super.evalGradient(p, grad);
    }

    private static Class classForName(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    
    /**
     * Writes p into the surface vertices, m_dim values per vertex for the first m_nop vertices,
     * then rebuilds the stiffness matrix; does nothing without a surface.
     */
    private  void initStiff(PdVector p) {

		if (m_surface == null)
			return;
    	int i, j, k = 0;
    	PdVector vecNew[] = m_surface.getVertices();
    	// Initialize vecNew to p
    	for (i =0; i < m_nop; i++)
    		for (j = 0; j<m_dim; j++) { 
    				vecNew[i].m_data[j] = p.m_data[k];
    				k++;
    		}
    	m_stiffMatrix.init(m_surface);
    }
     
    public  void init() {
    	super.init();
    }

    // Evaluate the energy at a given point.
    public double eval(PdVector p) {
    	initStiff(p);
    	return super.eval(p);
    }
    
    public void initSurface(PgElementSet domain, PgElementSet surface)  {
		// setSurface creates m_stiffMatrix, so it must be called before this method.
		if (m_stiffMatrix == null) {
			PsDebug.warning("missing m_stiffMatrix, call setSurface before.");
    		return;
    	}
		super.initSurface(domain, surface);
    	// intialize the stiff matrix.
    	m_stiffMatrix.init(surface);
    }
}
