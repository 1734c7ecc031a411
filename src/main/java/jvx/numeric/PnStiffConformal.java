package jvx.numeric;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

/**
 * Stiffness matrix built from the cotangent weights of the domain minus
 * the cotangent weights of the surface. Both meshes must have the same
 * number of vertices and elements.
 */
public class    PnStiffConformal
    extends     PnStiffMatrix

{   
public PnStiffConformal(PgElementSet domain, PgElementSet surface)
{
    super(domain);

	// allocate array for stiffness matrix
    int numVertices = domain.getNumVertices();
    PiVector[] elem   = domain.getElements();
    PiVector[] neigh = domain.getNeighbours();
    
	// Rows are sized from the domain; the surface is assumed to share its connectivity.
	setSize(numVertices);
	m_noe = domain.getNumElements();
	
	// determine number of off diagonal elements (noe) in row i:
	// noe := #neighbors+1.
	m_snoe.setConstant(0);
    for(int i=0; i<m_noe; i++){
        int noe = elem[i].getSize();
        for(int k=0; k<noe; k++){
            // Each edge is counted once, from the element with the smaller index or as a boundary
            // edge.
            if(neigh[i].m_data[k]<0 || neigh[i].m_data[k]>i){
                m_snoe.m_data[elem[i].m_data[(k+1)%noe]]++;
                m_snoe.m_data[elem[i].m_data[(k+2)%noe]]++;
            }
        }
    }
	// One extra slot per used row is reserved for the diagonal.
	for (int i=0; i<m_iSize; ++i)
		if(m_snoe.m_data[i]>0)
			m_snoe.m_data[i]++;            
	
	// Rows of isolated vertices stay unallocated, so later loops must check m_snoe before use.
	for (int i=0; i<m_iSize; ++i)
		if(m_snoe.m_data[i]>0){
			if(m_sindx[i]==null)
				m_sindx[i] = new PiVector(m_snoe.m_data[i]);
			else
				m_sindx[i].setSize(m_snoe.m_data[i]);
			if(m_stiff[i]==null)
				m_stiff[i] = new PdVector(m_snoe.m_data[i]);
			else
				m_stiff[i].setSize(m_snoe.m_data[i]);
    	}

    Class stiffConformalClass = getClass();
    // init(domain, surface) runs only for exactly this class, after the arrays are sized.
    if(stiffConformalClass == loadClass("jvx.numeric.PnStiffConformal"))
    	init(domain, surface);
}

    private static Class loadClass(String className) {
    	try {
    		return Class.forName(className);
    	} catch (ClassNotFoundException e) {
    		throw new NoClassDefFoundError(e.getMessage());
    	}
    }
    
    /**
     * Only calls the superclass initialization; the matrix is assembled
     * by init(domain, surface).
	 */
    public void init(PgElementSet domain)
    {
    	super.init();
    }
    
    /**
     * Initialize the stiffness matrix for the given domain and surface.
	 */
    public void init(PgElementSet domain, PgElementSet surface)
    {
    	super.init();
    	
        // Both meshes must match the allocated size; otherwise the matrix stays as it was.
        if (domain.getNumVertices() != m_iSize || domain.getNumElements()!=m_noe) {
            PsDebug.warning("meshes of domain and surface differ.");
            return;
        }
        if (surface.getNumVertices() != m_iSize || surface.getNumElements()!=m_noe) {
            PsDebug.warning("meshes of domain and surface differ.");
            return;
        }
        
        // the given element set:
        PdVector[] vert = domain.getVertices();
        // Connectivity is taken from the domain and reused for the surface vertices below.
        PiVector[] elem = domain.getElements();

    	PdVector ctg = new PdVector(3);
        double[] ctgd = ctg.m_data;
        
        boolean kk = false;
        int ik1, ik2;
        
        // Clears only allocated rows; -1 marks a free index slot for getIndex.
        for (int i=0; i<m_iSize; ++i)
            if(m_snoe.m_data[i]>0){
                m_sindx[i].setConstant(-1);
                m_stiff[i].setConstant(0.);
            }

        // from given element set:
	    for (int l=0; l<m_noe; ++l) {
			int[] ind = elem[l].m_data;
    	    PuVectorGeom.ctg(ctgd, vert[ind[0]], vert[ind[1]], vert[ind[2]]);
            if(!kk && ctg.maxAbs()>10000.){
                kk = true;
                PsDebug.warning("ctg out of range, first in elem = "+l);
            }

            // symmetric matrix:
            for (int k=0; k<3; ++k) {
				ik1 = ind[k];

				ik2 = ind[(k+2)%3];
            	// Cotangent Laplacian quarter weights: the edge (k, k+2) is opposite corner k+1.
            	m_stiff[ik1].m_data[getIndex(ik1, ik1)] += (ctgd[(k-1+3)%3]+ctgd[(k+1)%3])/4.;
    	        m_stiff[ik1].m_data[getIndex(ik1, ik2)] -= ctgd[(k+1)%3]/4.;
    	        m_stiff[ik2].m_data[getIndex(ik2, ik1)] -= ctgd[(k+1)%3]/4.;
			}
		}

        // subtract the contributions of the surface:
        vert = surface.getVertices();
        // Same loop with opposite signs, so the result is domain weights minus surface weights.
        for (int l=0; l<m_noe; ++l) {
			int[] ind = elem[l].m_data;
    	    PuVectorGeom.ctg(ctgd, vert[ind[0]], vert[ind[1]], vert[ind[2]]);
            if(!kk && ctg.maxAbs()>10000.){
                kk = true;
                PsDebug.warning("ctg out of range, first in elem = "+l);
            }

            // symmetric matrix:
            for (int k=0; k<3; ++k) {
				ik1 = ind[k];

				ik2 = ind[(k+2)%3];
            	m_stiff[ik1].m_data[getIndex(ik1, ik1)] -= (ctgd[(k-1+3)%3]+ctgd[(k+1)%3])/4.;
    	        m_stiff[ik1].m_data[getIndex(ik1, ik2)] += ctgd[(k+1)%3]/4.;
    	        m_stiff[ik2].m_data[getIndex(ik2, ik1)] += ctgd[(k+1)%3]/4.;
			}
		}
    }
}
