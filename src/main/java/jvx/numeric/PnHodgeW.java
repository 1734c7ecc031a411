/*
 * Adds to the Dirichlet energy a linear term coupling a vertex function to a per-element vector
 * field: each triangle subtracts its area times the field's dot product with the function's
 * rotated gradient. setSurface must run first; it caches per-corner rotated basis gradients,
 * domain element areas and the boundary vertex list, which eval and evalGradient read.
 */
package jvx.numeric;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

public class PnHodgeW extends PnDiriEnergy {

	protected PgVectorField	m_vf;
	protected PdVector[][] m_JgradFi;
	protected PiVector m_bndInd;
	protected PdVector m_areas = new PdVector(0);
	
	public boolean setSurface(PgElementSet surface, PgElementSet domain) {
		super.setSurface(surface, domain);
		
		int noe = surface.getNumElements();
		int dim = surface.getDimOfVertices();
		// Reallocated only when the element count changes. Sized from the surface but filled per
		// domain element, so both need equal element counts.
		if(m_JgradFi==null||m_JgradFi.length != noe) {
			m_JgradFi = new PdVector[noe][];		
			for(int i=0; i<noe; i++) {
				m_JgradFi[i] = PdVector.realloc(null, 3, dim);			
			}
		}
		//compute jgradfi
		computeJGradients();
		// Vertices with inverse index -1 are boundary vertices, m_nop minus m_noiv of them.
		m_bndInd = new PiVector(m_nop-m_noiv);
		int count = 0;
		for(int i=0; i<m_nop; i++) {
			if(m_invIndex[i] == -1) {
				m_bndInd.setEntry(count++, i);
			}
		}
		return true;
	}
	
	/**
	 * Constructor for PnHodgeW.
	 */
	public PnHodgeW() {
		super();
		if (getClass() == PnHodgeW.class) {
			init();
		}
	}
	
	public void setVectorField(PgVectorField vf) {
		m_vf = vf;
	}
		
	protected void computeJGradients() {
		if(m_domain == null) {
			PsDebug.warning("Missing domain.");
			return;
		}		
		int noe  = m_domain.getNumElements();
		PiVector[] elements = m_domain.getElements(); 
		PdVector[] vc = m_domain.getVertices();
		m_areas.setSize(noe);
		double area;
		
		for(int i=0; i<noe; i++) {
			int[] ei = elements[i].m_data;			
			area = m_domain.getAreaOfElement(i);
			m_areas.setEntry(i, area);
			int j=0;
			do {
				//rotated gradient of basis function j, built from the opposite edge
				m_JgradFi[i][j].sub(
							vc[ei[(j + 2)%3]],
							vc[ei[(j + 1)%3]] );												
				// Corner j gets the edge opposite it scaled by -1/(2·area): for corner 0, vertex 2
				// minus vertex 1; an edge of length 2 in a triangle of area 1 gives length 1.
				m_JgradFi[i][j].multScalar(-1.0/(2.0*area)); // grad = -D1-D0 / (2*area)
			} while(++j<3);			
		}		
	}
	
	/* definiere Energie f 'w' : w dA /\ *w
	 j(-D_{0}-D_{1}) dA /\ *j(-D_{0}-D_{1})=
	 j(-D_{0}-D_{1})\cdot j(-D_{0}-D_{1}) dA /\ *1	  
	 Diese Energie ist aber gleich der "normalen" Dirichlet Energie.*/
		
	public PdVector evalGradient(PdVector vector, PdVector gradient){
		gradient = super.evalGradient(vector, gradient);
		if(null == m_vf)
			return gradient;
		PdVector[] vectors = m_vf.getVectors();
		int noe  = m_domain.getNumElements();
		if(null != vectors && vectors.length == noe) {
			PiVector[] elements = m_domain.getElements(); 
			
			for(int i = 0; i<noe ; i++) {
				int[] ei = elements[i].m_data;
				double area = m_areas.getEntry(i);
								
				int j=0;
				do {
					// Derivative of the linear term in eval: each corner's vertex entry loses area
					// times the dot product of its rotated gradient with the element's field
					// vector.
					gradient.m_data[ei[j]] -= PdVector.dot(m_JgradFi[i][j],vectors[i])*area; 
				} while(++j<3);			
			}//for i
		}
		// Clears all m_dim components of every boundary vertex so those values stay fixed.
		if(m_zeroGradient) {
			int n= m_bndInd.getSize();			
			for(int i=0; i<n; i++) {
				int ofs = m_dim*m_bndInd.getEntry(i);
				for(int j=0; j< m_dim; j++) {
					gradient.m_data[ofs+j]=0;
				}
			}

		} 
		return gradient;
	}

	/**
	 * Method init.
	 */
	public void init() {
		super.init();
	}
	public PdVector[][] getJGradFi() { return m_JgradFi;}
	
	public double eval(PdVector vector) {
		// Without a vector field the whole energy is zero, not just the Dirichlet part.
		if(m_vf == null) return 0;
		double ret =  super.eval(vector);
		int noe =  m_domain.getNumElements();
		PiVector[] elements= m_domain.getElements();
		PdVector[] vectors = m_vf.getVectors();
		
		int dim = m_domain.getDimOfVertices();
		PdVector v = new PdVector(dim);		
		
		if(vectors != null && vectors.length == noe) {
			for(int i = 0; i<noe ; i++) {
				v.setConstant(0.0);
				for(int j=0; j<3; j++) {
					int vnr = elements[i].m_data[j];
					for(int k=0; k<dim; k++) {
						// Reads only the first component at offset m_dim·vnr, building that
						// scalar's rotated gradient on element i.
						v.m_data[k] += vector.m_data[m_dim*vnr]*m_JgradFi[i][j].m_data[k];
					}
				}	
				double area = m_areas.getEntry(i);
				ret-= PdVector.dot(v,vectors[i])*area;
			}//for 
		}
		return ret;
	}
	
	public void initSurface(PgElementSet surface, PgElementSet domain) {

		// Without a stiffness matrix nothing is set up; only a warning is logged.
		if(m_stiffMatrix == null) {
			PsDebug.warning("Missing m_stiffMatrix, call setSurface before.");
			return;
		}
		super.initSurface(surface, domain);
	}
}
