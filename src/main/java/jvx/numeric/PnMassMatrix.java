package jvx.numeric;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * A class to represent a sparse Mass matrix.
 * It is derived from PnStiffMatrix. This implementation
 * uses no approximation of the geometry but describes the
 * real mass distribution based on the triangular elements. 
 *  
 * @see PnStiffMatrix
 * @see PnBiconjugateGradient
 */
public class PnMassMatrix extends PnStiffMatrix {

	/**
	 * Using triangular piecewise linear elements the 
	 * 3x3 local integration matrix (due to element
	 * corner numbering)
	 *     [ c  .5c  .5c  ]
	 * M = [.5c   c  .5c  ]    
	 *     [.5c  .5c   c  ]
	 *  with c=\frac{A}{6} 
	 * A describes the area of the related element. 
	 */ 

	protected boolean m_bLumped;

	/** the geometry these stiffness matrix A is
	 * corresponding to.
	 * 
	 */
	protected PgElementSet m_geom;	
	protected  PnBiconjugateGradient m_solver;
	
	/**
	 * Constructor for PnMassMatrix.
	 */
	public PnMassMatrix(PgElementSet geom){
		this(geom,false);
	}
	
	public PnMassMatrix(PgElementSet geom, boolean lumped) {
		super(geom);
		m_geom = geom;
		m_bLumped = lumped;
		this.setSize(m_geom.getNumVertices());
		m_noe = m_geom.getNumElements();
		allocateArrays(m_geom,m_bLumped);
		if (getClass() == PnMassMatrix.class) {
			init();
		}
	}
	public void useLumpedMass(boolean lump) {
		if(m_bLumped == lump) return;
		m_bLumped = lump;
		allocateArrays(m_geom, m_bLumped);
		init();	
	}
	
	public PnBiconjugateGradient getSolver() {
		return m_solver;
	}
	
	/**
	 * Method multInvMassMatrix.
	 * Computes the multiplication with the inverse 
	 * of the mass matrix of the related (given) 
	 * geometry. The result is written into the given vectors.
	 * @param v PdVector[]
	 * @return PdVector[] result
	 */
	
	private PdVector[] m_store;
	
	public PdVector[] multInvMassMatrix(PdVector[] v) {
		if (v == null || v.length != m_iSize) {
			PsDebug.warning("Cannot multiply with inverse mass matrix. Invalid size of given vector.");
			return v;
		}
		
		if( m_bLumped) {
			for(int i=0; i<m_iSize; i++) {
				// Vertices that belong to no element have no storage, so they are skipped.
				if(m_snoe.m_data[i]==0) continue; //fl0 vector
				double s = m_stiff[i].m_data[getIndex(i,i)];
				// Diagonal entries below 1e-10 are left unscaled, with a warning, so the division
				// cannot blow up.
				if(s<1e-10) {
					PsDebug.warning(
						"Problems computing multiplication with inverse lumped mass matrix."
						+" Area of star of vertex " + i + " "
						+"is smaller then "+s+"."
					);
				} else {
					v[i].multScalar(1.0/s);
				}				
			}
			return v;
		} 
		
		
		// Each of the l components is solved separately as one scalar system over all vertices.
		int l = v[0].getSize();
		if(null == m_store) {
			m_store = new PdVector[2];
		}
		// Both work vectors are reused across calls and only resized when the vertex count or
		// dimension changes.
		if(null ==m_store[0]) {
			m_store[0] = new PdVector(m_iSize);
		} else if (m_store[0].getSize() != m_iSize){
			m_store[0].setSize(m_iSize);
		}
		if(null ==m_store[1]) {
			m_store[1] = new PdVector(m_iSize);
		} else if (m_store[1].getSize() != m_iSize){
			m_store[1].setSize(m_iSize);
		}
		
		double err;
		if(null==m_solver) m_solver = new PnBiconjugateGradient();
		m_solver.setDimension(1);
		
		for(int i=0; i<l;i++) {
			for(int j= 0; j < m_iSize; j++) {
				m_store[1].m_data[j] = v[j].m_data[i];
			}
			err = m_solver.solve(this, m_store[0], m_store[1]);			
			if(err>1e-10 || err < 0) {
				PsDebug.warning(
				"Solving linear system to compute multiplication with inverse mass matrix produced an esimated error of "
				+err+". Mass matrix seems to have bad condition."	
				);
			}
			for(int j= 0; j < m_iSize; j++) {
				v[j].m_data[i] = m_store[0].m_data[j];
			}
		}		
		return v;
	}
	/**
	 * Method multInvMassMatrix. The result is written
	 * into the m_data array of the given vector.
	 * @param vec PdVector
	 * @return PdVector 
	 * @see #multInvMassMatrix(PdVector,int)
	 */
	public PdVector multInvMassMatrix(PdVector vec) {
		return multInvMassMatrix(vec,1);
	}
	public PdVector multInvMassMatrix(PdVector v, int dim) {
		if(v == null || v.m_data.length != m_iSize*dim) {
			PsDebug.warning("Cannot multiply with inverse mass matrix. Invalid size of given vector.");
			return v;
		}
		if( m_bLumped) {
			for(int i=0; i<m_iSize; i++) {
				if(m_snoe.m_data[i]==0) continue; //fl0 vector
				double s = m_stiff[i].m_data[getIndex(i,i)];
				if(s<1e-10) {
					PsDebug.warning(
						"Problems computing multiplication with inverse lumped mass matrix."
						+" Area of star of vertex " + i + " "
						+"is smaller then "+s+"."
					);					
				} else {
					s = 1.0/s; //compute inverse
					for(int k=0; k<dim; k++) {
						v.m_data[dim*i+k] *= s; //just multiply
					}
				}
			}			
			return v;
		}
		//NOT LUMPED
		if(null == m_store) {
			m_store = new PdVector[2];
		}
		if(null ==m_store[0]) {
			m_store[0] = new PdVector(m_iSize*dim);
		} else if (m_store[0].getSize() != m_iSize*dim){
			m_store[0].setSize(m_iSize*dim);
		}
		if(null ==m_store[1]) {
			m_store[1] = new PdVector(m_iSize*dim);
		} else if (m_store[1].getSize() != m_iSize*dim){
			m_store[1].setSize(m_iSize*dim);
		}

		double err;
		if(null==m_solver) m_solver = new PnBiconjugateGradient();
		m_solver.setDimension(dim);
		
		int size = m_iSize*dim;
		for(int i= 0; i < size; i++) {
			// The right-hand side also serves as the start value for the solver.
			m_store[0].m_data[i] = v.m_data[i];
			m_store[1].m_data[i] = v.m_data[i];
		}
		err = m_solver.solve(this, m_store[0], m_store[1]);			
		// A negative estimate is also reported as a failure.
		if(err>1e-10 || err < 0) {
			PsDebug.warning(
			"Solving linear system to compute multiplication with inverse mass matrix produced an esimated error of "
			+err+". Mass matrix seems to have bad condition."	
			);
		}
		for(int i= 0; i < size; i++) {
			v.m_data[i] = m_store[0].m_data[i];
		}
		return v;
	}
	
		
	/**
	 * Always uses the lumped mass, 3/(area of the vertex star), whatever the value of lumped. With
	 * star area 6 the factor is 0.5. An isolated vertex divides by zero.
	 */
	public static PdVector  multInvMassMatrix(PgElementSet geom, PdVector v, boolean lumped ) {
		
		int noiv = geom.getNumVertices();
			
		if(v.m_data.length != noiv) {
			PsDebug.warning("length of given vector does not "+
			 "match with the number of vertices of the given geometry.");
			return v;
		}

		int noe = geom.getNumElements();
		double[] volume = new double[noiv];
		PiVector[] elements = geom.getElements();
		for(int i=0; i< noe; i++) {
			double area=geom.getAreaOfElement(i);
			for(int j=0; j<elements[i].m_data.length; j++) {
				volume[elements[i].m_data[j]]+=area;     
			}						
		}		
		for(int i=0; i< noiv; i++) {			
			v.m_data[i]*=3.0/volume[i];
		}
		return v;
	}

	public static PdVector[] multInvMassMatrix(PgElementSet geom, PdVector[] v, boolean lumped ) {
		
		int noiv = geom.getNumVertices();
			
		if(v.length != noiv) {
			PsDebug.warning("given array of vectors does not "+
			 "match with the number of vertices of the given geometry");
			return v;
		}
		if( lumped) {
			int noe = geom.getNumElements();
			double[] volume = new double[noiv];
			PiVector[] elements = geom.getElements();
			for(int i=0; i< noe; i++) {
				double area=geom.getAreaOfElement(i);
				for(int j=0; j<elements[i].m_data.length; j++) {
					volume[elements[i].m_data[j]]+=area;     
				}						
			}		
			double val;
			double nom = 0;
			for(int i=0; i< noiv; i++) {			
				val = 3.0/volume[i];
				for(int j=0; j<v[i].m_data.length; j++) {
					v[i].m_data[j]*=val;
				}
			}
			return v;
		}
		
		// The full inverse builds a new matrix on every call and solves one system per component.
		PnMassMatrix mass = new PnMassMatrix(geom);		
		v = mass.multInvMassMatrix(v);		
		return v;
	}
	
	/* Multiplies each matrix with the inverse lumped mass
	 * of its vertex, i.e. 3 divided by the area of the vertex star.
	 */
	public static PdMatrix[] multInvMassMatrix(PgElementSet geom, PdMatrix[] m, boolean lumped) {
		int noiv = geom.getNumVertices();
		
		if(m.length != noiv) {
			PsDebug.warning("given array of matrices does not "+
			 "match with the number of vertices of the given geometry");
			return m;
		}
		int noe = geom.getNumElements();
		double[] volume = new double[noiv];
		PiVector[] elements = geom.getElements();
		for(int i=0; i< noe; i++) {
			double area=geom.getAreaOfElement(i);
			for(int j=0; j<elements[i].m_data.length; j++) {
				volume[elements[i].m_data[j]]+=area;     
			}						
		}		
		for(int i=0; i< noiv; i++) {
			m[i].multScalar(3.0/volume[i]);
		}
		return m;
	}
	
			
	/**
	 * Returns the lumped mass matrix of the given geometry.
	 * If the given PdVector is not null it will be used
	 * (and resized if needed) to store the result.
	 * @param geom PgElementSet
	 * @param lumpedMass PdVector (maybe null)
	 * @return PdVector containing diagonal elements of 
	 * mass matrix.
	 */
	public static PdVector getLumpedMassMatrix(
				PgElementSet geom, PdVector lumpedMass) {
		int noe = geom.getNumElements();
		final int noiv = geom.getNumVertices();
		if(lumpedMass == null) {
			lumpedMass = new PdVector(noiv);
		} else {
			if(lumpedMass.getSize()!=noiv) lumpedMass.setSize(noiv);
		}
		lumpedMass.setConstant(0.0);
		double[] m = lumpedMass.m_data;
		double area;
		PiVector[] elements = geom.getElements(); 
		for(int i=0; i< noe; i++) {
			area=geom.getAreaOfElement(i);
			for(int j=0; j<elements[i].m_data.length; j++) {
				m[elements[i].m_data[j]]+=area;
			}						
		}
		// Lumped mass is a third of the star area; for star area 6 it is 2.
		area = 1.0/3.0;
		for(int i=0; i< noiv; i++) m[i]*=area; //lumped matrix 
		return lumpedMass;
	}
	
	protected  void allocateArrays(PgElementSet geom, boolean lumped) {
		PiVector[] elements = geom.getElements();
		final PiVector[] neighbours = geom.getNeighbours();


		m_snoe.setConstant(0);
		// Reads the field, not the parameter lumped, so the field must be set first. Each inner
		// edge is counted once, from its element with the smaller index; an index of -1 marks a
		// boundary edge. Both endpoints gain one off-diagonal slot per edge.
		if(!m_bLumped) {
			for(int i=0; i<m_noe; i++) {
				int size = elements[i].getSize();
				for(int j=0; j<size; j++) {
					// if neighboring element is smalller continue, otherwise
					// colllect entries
					if(neighbours[i].m_data[j] < 0 || neighbours[i].m_data[j] > i) {
						m_snoe.m_data[elements[i].m_data[(j+1)%size]]++; //element
						m_snoe.m_data[elements[i].m_data[(j+2)%size]]++; 
					}
				}
			}
			for(int i=0; i<m_iSize; i++) {
				// One more slot for the diagonal, but only for vertices that are used.
				if(m_snoe.m_data[i]>0) m_snoe.m_data[i]++; //+ diagonal
			}
		} else {
			// Lumped storage holds just the diagonal, one entry per vertex.
			for(int i=0; i<m_iSize; i++) m_snoe.m_data[i]++;			
		}
		for(int i=0; i<m_iSize; i++) {
		 	if(m_snoe.m_data[i]>0) {
		 		if(m_sindx[i] == null) {
					m_sindx[i] = new PiVector(m_snoe.m_data[i]);
				} else {
					m_sindx[i].setSize(m_snoe.m_data[i]);
				}
				if(m_stiff[i] == null) {
					m_stiff[i] = new PdVector(m_snoe.m_data[i]);
				} else {
					m_stiff[i].setSize(m_snoe.m_data[i]);
				}				     
		 	}
		}
	}
	
	/**
	 * Use without arguments!
	 * @param geom PgElementSet
	 */
	public void init(PgElementSet geom) {
		if(geom != m_geom) {
			PsDebug.warning("given surface is not the surface of this matrix.");
			// A different geometry is accepted when its counts match, but the matrix is still
			// rebuilt from m_geom.
			if(geom.getNumVertices() != m_iSize||
				geom.getNumElements() != m_noe) return;				
		}
		init();
	}
	/**
	 * Method init.
	 */
	public void init() {
		PgElementSet geom = m_geom;
		
		for(int i=0; i<m_iSize; i++) {
			// A vertex with no element has no allocated row, so it is skipped.
			if(m_snoe.m_data[i]==0) continue;
			m_sindx[i].setConstant(-1);
			m_stiff[i].setConstant(0.0);
		}			
		
		final int noe = geom.getNumElements();
		final PiVector[] elements=geom.getElements();
		final PdVector[] vc = geom.getVertices();
		
		double area=0;

		if( !m_bLumped) {
			//compute matrix elements		
			for(int i=0; i< noe; i++) {
				int[] ei = elements[i].m_data;
				area=PdVector.area(vc[ei[0]],vc[ei[1]],vc[ei[2]]);
				// diagonal 
				m_stiff[ei[0]].m_data[getIndex(ei[0],ei[0])] += area/6.0;
				m_stiff[ei[1]].m_data[getIndex(ei[1],ei[1])] += area/6.0;
				m_stiff[ei[2]].m_data[getIndex(ei[2],ei[2])] += area/6.0;
				//insert symmetric
				m_stiff[ei[0]].m_data[getIndex(ei[0],ei[1])] += area/12.0;
				m_stiff[ei[0]].m_data[getIndex(ei[0],ei[2])] += area/12.0;
				m_stiff[ei[1]].m_data[getIndex(ei[1],ei[0])] += area/12.0;
				m_stiff[ei[1]].m_data[getIndex(ei[1],ei[2])] += area/12.0;
				m_stiff[ei[2]].m_data[getIndex(ei[2],ei[0])] += area/12.0;
				m_stiff[ei[2]].m_data[getIndex(ei[2],ei[1])] += area/12.0;
			}
		} else {
			for(int i=0; i< noe; i++) {
				int[] ei = elements[i].m_data;
				area=PdVector.area(vc[ei[0]],vc[ei[1]],vc[ei[2]]);
				// diagonal 
				m_stiff[ei[0]].m_data[getIndex(ei[0],ei[0])] += area;
				m_stiff[ei[1]].m_data[getIndex(ei[1],ei[1])] += area;
				m_stiff[ei[2]].m_data[getIndex(ei[2],ei[2])] += area;
			}
			for (int i=0; i<m_iSize; i++) {
				// Takes slot 0 as the diagonal, which holds because lumped rows have one entry.
				m_stiff[i].m_data[0] /= 3.0;
			}
		}
	 }
	 
	 /**
	 * Returns the inverse lumped mass matrix of the given geometry.
	 * If the given PdVector is not null it will be used
	 * (and resized if needed) to store the result.
	 * @param geom PgElementSet
	 * @param lumpedMass PdVector (maybe null)
	 * @return PdVector containing the inverted diagonal elements of 
	 * mass matrix.
	 */
	public static PdVector getInvLumpedMassMatrix(
				PgElementSet geom, PdVector lumpedMass) {
		int noe = geom.getNumElements();
		final int noiv = geom.getNumVertices();
		if(lumpedMass == null) {
			lumpedMass = new PdVector(noiv);
		} else {
			if(lumpedMass.getSize()!=noiv) lumpedMass.setSize(noiv);
		}
		lumpedMass.setConstant(0.0);
		double[] m = lumpedMass.m_data;
		double area;
		PiVector[] elements = geom.getElements(); 
		for(int i=0; i< noe; i++) {
			area=geom.getAreaOfElement(i);
			for(int j=0; j<elements[i].m_data.length; j++) {
				m[elements[i].m_data[j]]+=area;
			}						
		}
		// A vertex with no element gives 3/0, which is infinite.
		for(int i=0; i< noiv; i++) m[i]=3.0/m[i]; //lumped matrix 
		return lumpedMass;
	}
	public boolean isUsingLumpedMass() {
		return m_bLumped;
	}
}
