package jvx.numeric;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

/**
 * Stiffness matrix implementing a cotangent scheme for anisotropic
 * spring function based on the cotangents of the angles. In the
 * anisotropic case local size of the stiffness matrix may vary!<br>
 * Where the local feature measure of an edge exceeds the parameter
 * featureDetect the stiffness of this edge gets reduced.
 */
public class     PnStiffAniso
    extends      PnStiffMatrix
{

	// Threshold of the feature measure above which the stiffness is reduced.
	protected double m_featureDetect = Double.MAX_VALUE;
	
	/**
	 * When true, edges whose feature measure exceeds the threshold get no stiffness at all.
	 */
	protected boolean m_bUseStepFunc = false;
	
/**
 * Construct stiffness matrix for given domain without feature detection.
 */
public PnStiffAniso(PgElementSet domain)
{
	// The maximum double threshold means no edge is ever reduced.
	this(domain, Double.MAX_VALUE);
}

/**
 * Construct stiffness matrix for given domain for which the stiffness
 * weight is reduced wherever the local feature measure exceeds featureDetect.
 */
public PnStiffAniso(PgElementSet domain, double featureDetect)
{
    super(domain);

	m_featureDetect = featureDetect;

    // allocate array for stiffness matrix
    int numVertices = domain.getNumVertices();
    PiVector[] elem   = domain.getElements();
    PiVector[] neigh = domain.getNeighbours();
    
	setSize(numVertices);
	m_noe = domain.getNumElements();
	
	// determine number of off diagonal elements (noe) in row i:
	// noe := #neighbors+1.
	m_snoe.setConstant(0);
    for(int i=0; i<m_noe; i++){
        int noe = elem[i].getSize();
        for(int k=0; k<noe; k++){
            // Each edge is counted once, from the element with the smaller index or as a boundary
            // edge; both end vertices get one more entry.
            if(neigh[i].m_data[k]<0 || neigh[i].m_data[k]>i){
                m_snoe.m_data[elem[i].m_data[(k+1)%noe]]++;
                m_snoe.m_data[elem[i].m_data[(k+2)%noe]]++;
            }
        }
    }
	// One extra slot per used row holds the diagonal entry.
	for (int i=0; i<m_iSize; ++i)
		if(m_snoe.m_data[i]>0)
			m_snoe.m_data[i]++;            

	// Rows of isolated vertices get size zero arrays rather than null, unlike PnStiffConformal.
	for (int i=0; i<m_iSize; ++i){
	    if(m_sindx[i]==null)
	        m_sindx[i] = new PiVector(m_snoe.m_data[i]);
	    else
	        m_sindx[i].setSize(m_snoe.m_data[i]);
	    if(m_stiff[i]==null)
	        m_stiff[i] = new PdVector(m_snoe.m_data[i]);
	    else
	        m_stiff[i].setSize(m_snoe.m_data[i]);
	}

    Class stiffAnisoClass = getClass();
    // init() runs only for exactly this class, after all arrays are sized.
    if(stiffAnisoClass == loadClass("jvx.numeric.PnStiffAniso"))
    	init(domain);
}

    private static Class loadClass(String className) {
    	try {
    		return Class.forName(className);
    	} catch (ClassNotFoundException e) {
    		throw new NoClassDefFoundError(e.getMessage());
    	}
    }

	/**
	 * Set value for feature detection.
	 */
	public void setFeatureDetect(double featureDetect){
		// Zero goes to the else branch and becomes a threshold of 0, still with the negative value
		// warning.
		if (featureDetect>0.)
			m_featureDetect = featureDetect;
		else{
			m_featureDetect = Math.abs(featureDetect);
			PsDebug.warning("Given feature detection parameter is negative, absolute of the given value is used.");
		}
	}
	
	/**
	 * Get value for feature detection.
	 */
	public double getFeatureDetect(){
		return m_featureDetect;
	}
	
    /**
     * Initialize stiffness matrix for given domain. Does nothing if the
     * size of the domain differs from the allocated size.
     */
    public void init(PgElementSet domain){
        // Silently skips assembly if the mesh changed size, leaving the old matrix in place.
        if(domain.getNumVertices() != m_iSize || domain.getNumElements()!=m_noe){
            return;
        }
        PdVector[] vert = domain.getVertices();
        PiVector[] elem = domain.getElements();
        PiVector[] neigh= domain.getNeighbours();
        
        for (int i=0; i<m_iSize; ++i) {
        	// The row count is reset to the full capacity so getIndex can use all slots again; it
        	// is trimmed at the end.
        	m_snoe.m_data[i] = m_sindx[i].m_data.length;
    		if(m_snoe.m_data[i]>0){
    			m_sindx[i].setConstant(-1);
    			m_stiff[i].setConstant(0.);
    		}
        }

    	PdVector ctg = new PdVector(3);
        double[] ctgd = ctg.m_data;
        PdVector ctgNeigh = new PdVector(3);
        double[] ctgdNeigh = ctgNeigh.m_data;
        boolean kk = false;

	    for (int e=0; e<m_noe; ++e) {
			int[] ind = elem[e].m_data;
    	    PuVectorGeom.ctg(ctgd, vert[ind[0]], vert[ind[1]], vert[ind[2]]);
            // Large cotangents mean nearly degenerate triangles; only the first such element is
            // reported.
            if(!kk && ctg.maxAbs()>10000.){
                kk = true;
                PsDebug.warning("ctg out of range, first in elem = "+e+
                				"\n\tctg = ["+ctgd[0]+", "+ctgd[1]+", "+ctgd[2]+"]");
            }
            // Halves the cotangents, giving the usual cotangent weight (cot a + cot b)/2 per edge.
            ctg.multScalar(0.5);
		
		    for (int k=0; k<3; ++k) {
		    	// each interior edge is handled only once, from the element with the smaller index:
				if (neigh[e].m_data[k]<e)
					continue;
				
			    // neigh[e].m_data[k] is larger than e here, so each shared edge is assembled once
			    // from both triangles.
			    int l[] = elem[neigh[e].m_data[k]].m_data;
               	// second triangle:
    	        PuVectorGeom.ctg(ctgdNeigh, vert[l[0]], vert[l[1]], vert[l[2]]);
                ctgNeigh.multScalar(0.5);
				
        		// the crossed edge in triangle 1:
	        	int s1F = (k+1)%3;
	            int s1T = (k+2)%3;
        		// the crossed edge in triangle 2:
	            int kn = domain.getOppVertexLocInd(e,k);
    	    	int s2F = (kn+1)%3;
	            int s2T = (kn+2)%3;
				
				///////////////////////////////////////////////////////////////
    	        // check if the current element lies on a feature line of the surface
 				double featureVal = 0.;
        		///////////////////////////////////////////////////////////////
                for (int i=0; i<3; ++i){
                	// squared norm of the feature vector
		            double comp = ctgd[s1F]*(vert[ind[s1T]].m_data[i] - vert[ind[k]].m_data[i]) +
		            				ctgd[s1T]*(vert[ind[s1F]].m_data[i] - vert[ind[k]].m_data[i]) +
		                			ctgdNeigh[s2F]*(vert[l[s2T]].m_data[i] - vert[l[kn]].m_data[i]) +
		                			ctgdNeigh[s2T]*(vert[l[s2F]].m_data[i] - vert[l[kn]].m_data[i]);
		            featureVal	+= comp*comp;
    	        }

				double fac;
				// Compared with the squared threshold, so no square root is taken for ordinary
				// edges.
				if(featureVal>m_featureDetect*m_featureDetect){
					// with the step function edges on feature lines are dropped:
					if(m_bUseStepFunc)
						continue;
					// Here the energy is a squared step function centred at m_featureDetect:
					// The multiplicator "t" determines the slopes.
					double norm = Math.sqrt(featureVal);
					// With t = 10 a measure of twice the threshold d gives fac = d²/(d² + 10d²) =
					// 1/11.
					double t = 10.;
					fac = m_featureDetect*m_featureDetect/(
									m_featureDetect*m_featureDetect + 
									t*(norm-m_featureDetect)*(norm-m_featureDetect)
								);
				} else {
					// regular energy:
					fac = 1.;
				}
				
				// assemble stiffness matrix:
            	m_stiff[ind[s1F]].m_data[getIndex(ind[s1F], ind[s1T])] += fac*(ctgd[s1F]+ctgdNeigh[s2T]);
    	        // Each row gets entries for both edge ends and both opposite vertices, scaled by
    	        // the same fac.
    	        m_stiff[ind[s1F]].m_data[getIndex(ind[s1F], ind[s1F])] += fac*(ctgd[s1T]+ctgdNeigh[s2F]);
            	m_stiff[ind[s1F]].m_data[getIndex(ind[s1F], l[kn])]    -= fac*(ctgdNeigh[s2F]+ctgdNeigh[s2T]);
    	        m_stiff[ind[s1F]].m_data[getIndex(ind[s1F], ind[k])]   -= fac*(ctgd[s1F]+ctgd[s1T]);
            	m_stiff[ind[s1T]].m_data[getIndex(ind[s1T], ind[s1T])] += fac*(ctgd[s1F]+ctgdNeigh[s2T]);
    	        m_stiff[ind[s1T]].m_data[getIndex(ind[s1T], ind[s1F])] += fac*(ctgd[s1T]+ctgdNeigh[s2F]);
            	m_stiff[ind[s1T]].m_data[getIndex(ind[s1T], l[kn])]    -= fac*(ctgdNeigh[s2F]+ctgdNeigh[s2T]);
    	        m_stiff[ind[s1T]].m_data[getIndex(ind[s1T], ind[k])]   -= fac*(ctgd[s1F]+ctgd[s1T]);
			}
		}

        // pad m_snoe: 
        for (int ii=0; ii<m_iSize; ii++){
        	// Trims each row count to the last used slot, since slots are filled in order and
        	// unused ones stay -1.
        	int j = m_snoe.m_data[ii];
        	for(j--; j>=0; j--)
        		if(m_sindx[ii].m_data[j]>=0){
        			m_snoe.m_data[ii] = j+1;
        			break;
        		}
        	// Rows with no used slot get a count of zero.
        	if (j==-1)
        		m_snoe.m_data[ii] = 0;
        }
    }
    
    /**
     * Set whether edges on feature lines are dropped entirely instead of
     * being weighted by a smooth decaying function.
     */
    public void useStepFunction(boolean flag){
    	m_bUseStepFunc = flag;
    }
    
}
