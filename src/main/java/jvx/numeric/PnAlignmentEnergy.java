package jvx.numeric;

import jv.geom.PgBndConstraint;
import jv.geom.PgBndPolygon;
import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuReflect;
import jv.vecmath.PuVectorGeom;

/** 
 * The alignment energy computes a zero energy
 * if a vector field without source or sinks 
 * can exactly be aligned with the edges of a triangulation of a surface.
 */
public class PnAlignmentEnergy extends PnEnergy {

	/** Size of this object is number of elements x 3.
	 *  For each element t of m_surface and each of its vertices i
	 *  contains the vector Jc computed in initJc.
	 *  Indices t refer to index in m_surface and not to the index array m_index.
	 */
	protected PdVector[][]  m_Jc;

	/** 
	 * In case of a non-conforming surface mesh the indices of vertices are duplicated
	 * and have to rotated around an axis.
	 * For i'th boundary component m_rotMat[i] contains the rotation matrix.
	 * The boundary components are in the same order as in m_bndList.
	 */
	protected PdMatrix[] 	m_rotMat;

	/**
	 *  For i'th vertex in m_surface m_bndCompOfVertex[i] contains the index of the 
	 *  boundary component the vertex is on in m_bndList.
	 *  The indices refer to index in m_surface and not to the index array m_index.
	 *  Vertices not on the boundary are marked with -2.
	 */
	protected PiVector 		m_bndCompOfVertex;

	/** We keep an own class instance holding
	 * the class type of this class for faster creation
	 * of new instances with the reflection mechanism.
	 */
	private static Class alignmentEnergyClass;

    public PnAlignmentEnergy() {
    	super();
    	m_bndCompOfVertex = new PiVector();
        // In case that this is an instance of a subclass then do not call init().
        if ( getClass() == ((PnAlignmentEnergy.alignmentEnergyClass != null) ?
                                PnAlignmentEnergy.alignmentEnergyClass :
                                (PnAlignmentEnergy.alignmentEnergyClass = PnAlignmentEnergy.classForName("jvx.numeric.PnAlignmentEnergy")))) {
            init();
        }
    }
    
    /**
     * Sums, over each interior edge, the squared length of Jc of one triangle at the edge plus Jc
     * of its neighbour at the matching local index; the energy is zero when all these pairs
     * cancel.
     */
    protected double evalInteriorEnergy(PdVector p) {
    	int numElements = m_surface.getNumElements();
    	PdVector tmp = new PdVector(m_dim);
    	PiVector elNeigh[] = m_surface.getNeighbours();
    	int i, j;
    	double energy = 0;
    	for (i=0; i<numElements; i++) {
    		for (j=0; j<3; j++) {
    			int k = elNeigh[i].getEntry(j);
    			// A boundary edge stores -1 as neighbour and always fails this test, so each
    			// interior edge is counted once, from the triangle with the smaller index.
    			if (k >= i ) {
    				// k=-1 : hit the bndry, skip because evalBoundaryEnergy is for that
    				// k<i: This edge has already been checked, avoid double counting
    				int indAdj = elNeigh[k].getIndexOf(i);
    				tmp.add(m_Jc[i][j], m_Jc[k][indAdj]);
    				energy += tmp.sqrLength();
    			}
    		}
    	}
    	return energy;
    }
    
    /** Evaluate the energy contribution of the boundary components
     * with a line constraint.*/
    protected double evalBoundaryEnergy(PdVector p) {
    	// only for the rotated indices
    	if (m_bndList == null || m_bndList.length ==0)
    		return 0;
    	double energy = 0;
    	for (int i=0; i<m_bndList.length; i++) {
    		// Components tagged 2 are skipped here, in setSurface and in computeBndReflections, so
    		// their m_rotMat entries stay unset.
    		if (m_bndList[i].hasTag(2))
    			// paths have no energy
    			continue;
    		PgBndConstraint theC = m_bndList[i].getBndConstraint();
    		if (theC==null)
    			continue;
    		// get data for each vertex on bndry
    		int numB =  m_bndList[i].getNumElements();
    		int indOfBndryEl[] = m_bndList[i].getElementInd().m_data;
    		int indOfBndryVx[] = m_bndList[i].getVertexInd().m_data;
    		PiVector triangleInd[] = m_surface.getElements();
    		PdVector tmp = new PdVector(3);
    		if ( theC.hasShape(PgBndConstraint.LINE) ) {
    			// we are sitting on a line constraint.
    			for (int k=0; k<numB; k++) {
    				// find index of Jc which is to take
    				int indTr = indOfBndryEl[k];
    				// Converts the global boundary vertex index to its local position in the
    				// boundary triangle, as m_Jc is indexed per triangle corner.
    				int indV = triangleInd[indTr].getIndexOf(indOfBndryVx[k]);
    				PdVector qc = m_Jc[indTr][indV];
    				tmp.leftMultMatrix(m_rotMat[i], qc);
    				tmp.add(qc);
    				// Halved because each boundary vertex enters once here, against the interior
    				// sum where each edge pair enters once.
    				energy += tmp.sqrLength()/2;
    			} // endfor k<numB
    		} // endif line constraint
    	} // endfor i < m_bndList.length
		return energy;
    }

    
    /**
     * Left empty on purpose: all per-surface setup of this energy happens in setSurface.
     */
    public void initSurface(PgElementSet domain, PgElementSet surface)  {
    }
    
    /**
     * Returns false on null geometry, on failure of the base class, or when domain and surface
     * differ in conformality; non-triangle meshes are triangulated in place.
     */
    public boolean setSurface(PgElementSet domain, PgElementSet surface) {
    	if (domain == null) {
    		PsDebug.warning("missing domain geometry.");
    		return false;
    	}
    	if (surface == null) {
    		PsDebug.warning("missing surface geometry.");
    		return false;
    	}
    	if (!super.setSurface(domain, surface)) {
    		return false;
    	}
    	
    	if(domain.isConforming() != surface.isConforming()) {
    		PsDebug.error("domain and surface have different conformality", this);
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

    	// Reads m_surface, as set by super.setSurface, so that call must stay before this block.
    	PiVector triInd[] = m_surface.getElements();
    	int sizeTri = m_surface.getNumElements();
    	int dimVx = m_surface.getDimOfVertices();
    	// Allocate memory for m_Jc
    	if (m_Jc == null || m_Jc.length != sizeTri ) {
    		m_Jc = new PdVector[sizeTri][];
    	}
    	for (int i=0; i<sizeTri;i++) {
    		int sizeVx = triInd[i].getSize();
    		m_Jc[i] = PdVector.realloc(m_Jc[i], sizeVx,  dimVx);
    	}
    	// Allocate memory for rotation matrices
    	m_rotMat = computeBndReflections(m_rotMat, m_bndList);

    	// for each vertex we store the index of its
    	// boundary component. -2 for all.
    	m_bndCompOfVertex.setSize(m_surface.getNumVertices());
    	// Every vertex starts as -2 meaning not on a boundary; the branches below overwrite
    	// boundary vertices.
    	m_bndCompOfVertex.setConstant(-2);
    	
    	// Without boundary components, vertices opposite a boundary edge are marked -1 so they
    	// remain distinguishable from interior vertices.
    	if (m_bndList == null) {
    		// Mark all vertices opposite to boundary edges with -1.
    		PiVector neigh[] = m_surface.getNeighbours();
    		int numTriangl = m_surface.getNumElements();
    		for (int i=0;i<numTriangl; i++) {
    			for (int j=0; j<3; j++) {
    				if (neigh[i].getEntry(j) == -1) {
    					// boundary edge found.
    					int ind = triInd[i].getEntry(j);
    					m_bndCompOfVertex.setEntry(ind,-1);
    				}
    			} // endfor j<3
    		} // endfor i < numTriangl
    	} // endif m_bndList == null
    	else {
    		// there are boundary components:
    		// store for each vertex of a boundary component
    		// the index of the component
    		for (int i=0; i<m_bndList.length; i++) {
    			// Paths keep -2, so evalGradient must not look up m_rotMat for their vertices.
    			if (m_bndList[i].hasTag(2)) 
    				// rotating constraints not kept for paths
    				continue;
    			int numBnd = m_bndList[i].getNumVertices();
    			int indEl[] = m_bndList[i].getVertexInd().m_data;
    			for (int j=0; j<numBnd; j++) {
    				int ind = indEl[j];
    				m_bndCompOfVertex.setEntry(ind,i);
    			}
    		} // endfor i < m_bndList.length
    	} // else
    	return true;
    }
    
    public  void init() {
    	super.init();
    }
    
    /** Initializes the Jc vectors of all elements. */
    public void initJc(PdVector p) {
    	// make array for alpha, beta, gamma
    	PdVector v = new PdVector(3);
    	double[] ctg = v.m_data;
    	PdVector t[] = PdVector.realloc(null, 3, 3);
    	PdVector vec[] = PdVector.realloc(null, 3, 3);
    	PiVector elVx[] = m_surface.getElements();
    	int  numEl = m_surface.getNumElements();
    	int i, j;
    	boolean bWarned = false;
    	for (i=0; i< numEl; i++) {
    		int indv[] = elVx[i].m_data;
    		for (j=0; j<3; j++) {
    			int indx = 3*indv[j];
    			t[j].set(p.m_data[indx++], p.m_data[indx++], p.m_data[indx]);
    		}
    		//  t2   
    		//  |\   
    		//  | \  
    		// t0--t1
    		PuVectorGeom.ctg( ctg, t[0], t[1], t[2]);
    		// A cotangent above 10000 marks a nearly degenerate triangle; the warning is given
    		// once per call, naming the first such element.
    		if (!bWarned && v.maxAbs() > 10000.) {
    			bWarned = true;
    			PsDebug.warning("ctg out of range, first in elem = "+i);
    		}
    		// compute edges e1, e0, e2
    		for (j=0; j<3; j++)
    			vec[j].sub(t[(j+2)%3], t[(j+1)%3]);
    		// now for each vertex we compute the Jc
    		// as a linear combination of the two adjacent edges
    		//  e2|\e1
    		//    |k\
    		//   t0--t1   e0
    		for (j=0; j<3; j++) {
    			// For j=0 this gives ctg[1]*vec[1] - ctg[2]*vec[2], the two edges meeting at t0.
    			m_Jc[i][j].blend(ctg[(j+1)%3], vec[(j+1)%3], -ctg[(j+2)%3], vec[(j+2)%3]);
    		} // endfor j<3
    	
    	} // endfor i < numEl    	
    	
    }
    
    /** Compute for each boundary component the rotation matrix by PI
        around the direction of its line constraint.
        * @param rotMat matrices which are reused if possible.
        * @param bnds boundary components. If null or empty returns null.
    */
    private static PdMatrix[] computeBndReflections(PdMatrix rotMat[], PgBndPolygon bnds[]) {
    	// Returns a matrix per boundary component in m_bndList order; line constraints get a
    	// rotation by PI about m_dir, other constrained components the zero matrix, paths are left
    	// as reused or allocated.
    	if (bnds == null || bnds.length == 0)
    		return null;
    	int  numBnds = bnds.length;
    	PdMatrix M[] = PdMatrix.realloc(rotMat, numBnds, 3,3);
    	for (int i=0; i<numBnds; i++) {
    		if (bnds[i].hasTag(2))
    			continue;  // ignore paths.
    		PgBndConstraint theC = bnds[i].getBndConstraint();
    		if (theC==null) {
    			M[i].setConstant(0);
    			continue;
    		}
    		else if ( theC.hasShape(PgBndConstraint.LINE) ) {
    			PdVector dir = theC.m_dir;
    			PuReflect.makeRotation(M[i], dir, Math.PI);
    		}
    		else
    			// this is only a working alpha_k for pts without free coord
    			M[i].setConstant(0);
    	} // endfor i < numBnds
    	return M;
    }
        
    /**
     * Evaluate the gradient of the functional of a geometry
     * given by a shape vector.
     * @param p shape vector of the point of evaluation.
     * @param dst allocated vector to store the gradient in. If null the internal store vector is used.
     * @return gradient vector which is dst if dst was not null.
     */
    public PdVector evalGradient(PdVector p, PdVector dst) {
    	
    	if (dst == null) {
			// An empty store with a nonempty shape vector means setSurface has not sized the
			// internal buffer.
			if (m_store==null || (m_store.getSize()==0 && p.getSize() != 0)) { // error
				PsDebug.warning("PnEnergy not initialized, cannot evaluate gradient");
				return null;
			}
    		dst = m_store;
    	}
    	dst.setConstant(0);
    	// If the vertex count no longer matches m_nop the mesh changed after setup; a zero
    	// gradient is returned rather than indexing stale arrays.
    	if (m_surface.getNumVertices() != m_nop) {
    		return dst;
    	}
    	
    	// m_Jc must match p before neighbour values are read in the loop below.
    	initJc(p);

        PiVector[] elements = m_surface.getElements();
    	PiVector[] neighbours = m_surface.getNeighbours();

    	PdVector ctgVec = new PdVector(3);
    	double[] ctg = ctgVec.m_data;

		boolean bWarned = false;
		
		PdMatrix A = new PdMatrix(3);
		PdMatrix Adiff = new PdMatrix(3);
		PdMatrix N = new PdMatrix(3);

		PdVector tmpJc_s = new PdVector(3);  // gradient contribution of a vertex
		PdVector f = new PdVector(3);
		PdVector n = new PdVector(3);
		
		PdVector s = new PdVector(3);
		
		PdVector A_M_Jc_j = new PdVector(3);
		PdVector N_M_Jc_j = new PdVector(3);
		PdVector A_M_Jc_m = new PdVector(3);
		PdVector N_M_Jc_m = new PdVector(3);

		// make array for Jc of a triangle and its neighbours
		PdVector Jc[] = PdVector.realloc(null, 3, 3);
		PdVector P[] = PdVector.realloc(null, 3, 3);
		PdVector v[] = PdVector.realloc(null, 3, 3);
		
		int j,k,i;
		int n_el = m_surface.getNumElements();
		for (i=0; i<n_el; i++) {
    		// get points of triangle in shape-vector.
			for(j=0; j<3; j++) {
				int ind = 3*elements[i].getEntry(j);
				P[j].set(p.m_data[ind++], p.m_data[ind++], p.m_data[ind]);
			}
			PuVectorGeom.ctg(ctg,P[0], P[1], P[2]);

			if (!bWarned && ctgVec.maxAbs() > 10000.) {
				bWarned = true;
    			PsDebug.warning("ctg out of range, first in elem = "+i);
			}
    		
			// compute edges e1, e0, e2
			for (j=0; j<3; j++)
				v[j].sub(P[(j+2)%3], P[(j+1)%3]);
    		//  t2   
    		//  |\   
    		//  | \  
    		// t0--t1

    		// get the Jc of the neighbour triangles across each edge
    		for (k=0; k<3; k++) {
    			int neigh = neighbours[i].getEntry(k);
    			if (neigh != -1) {
    				// Local index in the neighbour of the vertex opposite the shared edge, giving
    				// the neighbour's Jc paired across edge k.
    				int oppNeigh = m_surface.getOppVertexLocInd(i,k);
    				Jc[k].copyArray(m_Jc[neigh][oppNeigh]);
    			}
    			else {
    				// we are on a bndry triangle, use the
    				// reflection matrix of the boundary component
    				if (m_bndList != null && m_bndList.length > 0 && !m_surface.isConforming()) {
    					int iv = elements[i].getEntry(k);
    					int indMat = m_bndCompOfVertex.getEntry(iv);
    					if (indMat >= 0)
    						Jc[k].leftMultMatrix(m_rotMat[indMat], m_Jc[i][k]);
    					else
    						Jc[k].setConstant(0.);
    				}
    				else 
    					Jc[k].setConstant(0.);
    			} // endif we are in interior or on bndry triangle.
    		} // endfor k<3
    	

    		n.cross(v[2], v[1]);
    		n.normalize();
    		N.adjoint(n);
    		Adiff.adjoint(v[1], v[2]);
    		A.adjoint(v[2], v[1]);
    		A.sub(A, Adiff);
    		// A is scaled by (ctg1 + ctg2) divided by the squared length of edge v[0].
    		A.multScalar((ctg[1]+ctg[2])/v[0].sqrLength());
    		
    		for (k=0; k<3; k++) {
    			if (neighbours[i].getEntry(k) != -1) {
    				f.leftMultMatrix(N, Jc[k]);
    				f.multScalar(ctg[(k+1)%3] + ctg[(k+2)%3]);
    			}
    			else
    				f.setConstant(0.);
    			tmpJc_s.copyArray(f);

    			// part of the following edge
    			s.copyArray(v[(k+1)%3]);
    			A_M_Jc_j.leftMultMatrix(A, Jc[(k+1)%3]);
    			s.sub(A_M_Jc_j);
    			N_M_Jc_j.leftMultMatrix(N, Jc[(k+1)%3]);
    			N_M_Jc_j.multScalar(ctg[(k+2)%3]);
    			s.sub(N_M_Jc_j);
    			tmpJc_s.add(s);

    			// part of the preceding edge
    			s.setConstant(0.);
    			s.sub(v[(k+2)%3]);
    			A_M_Jc_m.leftMultMatrix(A, Jc[(k+2)%3]);
    			s.add(A_M_Jc_m);
    			N_M_Jc_m.leftMultMatrix(N, Jc[(k+2)%3]);
    			N_M_Jc_m.multScalar(ctg[(k+1)%3]);
    			s.sub(N_M_Jc_m);
    			tmpJc_s.add(s);
    			
     			// now copy the contribution in proper positions
    			int indVx0 = 3*elements[i].getEntry(k);
    			int j0;
    			for(j0=0; j0<3;j0++)
    				dst.m_data[indVx0+j0]+=2*tmpJc_s.m_data[j0];
    		} // for k<3
    		
    		
    	} // endfor i < n_el
	
		// Applies the constraints of the base class to the summed gradient before returning it.
		return constrainGradient(p, dst);		
    }

    private static Class classForName(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e) {
            // Turns the checked exception into an error, since this class name must always
            // resolve.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Evaluate the functional for a shape vector.
     * @param p PdVector shape vector for which to evaluate the functional.
     * @return value of the functional as a double.
     */
    public double eval(PdVector p) {
    	// Jc depends on p, so it is recomputed before both energy parts read it.
    	initJc(p);
    	double energy = 0;
    	energy += evalInteriorEnergy(p);
    	energy += evalBoundaryEnergy(p);
    	return energy;

    }
}
