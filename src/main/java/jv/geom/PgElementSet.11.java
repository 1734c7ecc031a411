package jv.geom;
import jv.number.PuDouble;
import jv.object.PsDebug;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuData;

/**
 * This class is designed to store, display and manipulate an element-set, i.e. a point-set together with element connectivity. 
 * The elements of the element-set are stored by the array m_element, stored as PiVector. Each element is a sub-array of vertex-indices. The number of vertices in an element can be obtained by element.getSize().
 * <p>
 * This class also supports the display and storage of element textures. The texture array is stored by m_elementTexture[0..n],[0..d] where n defines the number of elements and d defines the dimension of each element. 
 */
public class PgElementSet extends PgPointSet {

	
	// Dimension of elements, e.g. 3 for triangles: 0..2, 4 for quadrilaterals etc.
	protected int m_dimOfElements;

	// The number of elements.
	protected int m_numElements;

	// The array of indices determining the elements.
	protected PiVector m_element[];
	
	// The element normals.
	protected PdVector m_elementNormal[];
	
	// The list of boundaries.
	protected PgBndPolygon m_bndList[];
	
	// The array of element textures, m_elementTexture[n][d].
	protected PdVector m_elementTexture[][];
	
	// The length of the array of edge sizes.
	protected int m_numEdgeStars;
	
	// The array of edge sizes.
	protected PdVector m_edgeSize;
	
	// The constant edge size used to initialize the sizes array.
	protected PuDouble m_globalEdgeSize;
	
	// Display edge sizes.
	protected boolean m_bShowEdgeSizes;
	
  
	public void makeQuadrElementTexture(int nu, int nv)  {
		assureElementTextures();
		// Fewer than two samples in a direction give no cells. The textures are still allocated
		// before returning.
		if(nu < 2 || nv < 2)
			return;
		// Parameters span [0,1] in nu-1 steps. For example, nu = 5 gives uinc = 0.25.
		double uinc = 1.0/(nu-1.0);
		double vinc = 1.0/(nv-1.0);
		
		// Fill elements.
		// Create triangles ?
		if(m_dimOfElements == 3) {
			int count = 0;
			
			// Fill ordinary elements.
			for(int i=0; i<nu-1; i++) {
				for(int j=0; j<nv-1; j++) {
					// Each grid cell is split along its diagonal from (i+1,j) to (i,j+1) into two
					// triangles, and count advances by 2 per cell. The texture array must
					// therefore already hold at least 2*(nu-1)*(nv-1) elements.
					m_elementTexture[count][0].m_data[0] = i*uinc;
					m_elementTexture[count][0].m_data[1] = j*vinc;
					m_elementTexture[count][1].m_data[0] = (i+1)*uinc;
					m_elementTexture[count][1].m_data[1] = j*vinc;
					m_elementTexture[count][2].m_data[0] = i*uinc;
					m_elementTexture[count++][2].m_data[1] = (j+1)*vinc;

					m_elementTexture[count][0].m_data[0] = i*uinc;
					m_elementTexture[count][0].m_data[1] = (j+1)*vinc;
					m_elementTexture[count][1].m_data[0] = (i+1)*uinc;
					m_elementTexture[count][1].m_data[1] = j*vinc;
					m_elementTexture[count][2].m_data[0] = (i+1)*uinc;
					m_elementTexture[count++][2].m_data[1] = (j+1)*vinc; 				
				}	
			}
		} else {
			// For quadrilaterals the element count is set here to one element per cell,
			// (nu-1)*(nv-1).
			setDimOfElements( 4);
			setNumElements((nu-1)*(nv-1));
			int count = 0;
			for(int i=0; i<nu-1; i++) {
				for(int j=0; j<nv-1; j++) {
					m_elementTexture[count][0].m_data[0] = i*uinc;
					m_elementTexture[count][0].m_data[1] = j*vinc;
					m_elementTexture[count][1].m_data[0] = (i+1)*uinc;
					m_elementTexture[count][1].m_data[1] = j*vinc;
					m_elementTexture[count][2].m_data[0] = (i+1)*uinc;
					m_elementTexture[count][2].m_data[1] = (j+1)*vinc;
					m_elementTexture[count][3].m_data[0] = i*uinc;
					m_elementTexture[count++][3].m_data[1] = (j+1)*vinc;		
				}	
			}
		}
	}
	
	/**
	 * Builds Quadrilateral Mesh from 4 polygonal curves.
	 * @param curve		four boundary curves, each point defining the position of a node.
	 * @param bndConstraint	four boundary constraints, assigned to the boundaries of the mesh.
	 */
	public void buildQuadrFromCurve(PgPolygon curve[], PgBndConstraint bndConstraint[]) {
		if(curve == null || bndConstraint == null) {
			PsDebug.warning("missing argument");
			return;
		}
		if(curve.length == 4 && bndConstraint.length == 4) {
			int nu1 = curve[0].getNumVertices();
			int nv2 = curve[1].getNumVertices();
			// Number of additional subdivisions of each edge.
			int m = 0;
			// With m = 0 this reduces to nu = nu1 and nv = nv2.
			int nu = 1+(nu1-1)*(1+m);
			int nv = 1+(nv2-1)*(1+m);
			setNumVertices(nu*nv);
			// With m = 0 the factor is 4+0+0-2 = 2, i.e. two elements per grid cell. For example,
			// nu1 = 3 and nv2 = 4 give 2*3*2 = 12 elements.
			setNumElements((nu1-1)*(nv2-1)*(4+2*m+2*m-2));
			int count = 0;
			
			for(int j=0; j<nu1; j++) {
				double u = j/(nu1-1.0);
				PdVector p1 = curve[0].m_vertex[j];
				// curve[2] and curve[3] are read backwards, so that point j of curve[0] faces the
				// opposite point on curve[2].
				PdVector p3 = curve[2].m_vertex[nu1-1-j];
				for(int i=0; i<nv2; i++) {
					double v = i/(nv2-1.0);
					PdVector p2 = curve[1].m_vertex[i];
					PdVector p4 = curve[3].m_vertex[nv2-1-i];
					for(int k=0; k<m_dim; k++) {
						// interpolate between opposite curves.
						double v1 = p1.m_data[k]+v*(p3.m_data[k]-p1.m_data[k]);
						double v2 = p4.m_data[k]+u*(p2.m_data[k]-p4.m_data[k]);
						// set node positions, interior nodes get the average.
						if(j == 0 || j == nu1-1) {
							m_vertex[count].m_data[k] = v2;
						} else {
							if(i == 0 || i == nv2-1) {
								m_vertex[count].m_data[k] = v1;
							} else {
								m_vertex[count].m_data[k] = (v1+v2)/2.0;
							}
						}
					}
					count++;
				}
			}
			makeQuadrConn(nu, nv);
			makeQuadrBnd(nu, nv);
			for(int i=0; i<bndConstraint.length; i++) {
				m_bndList[i].m_bndConstraint = bndConstraint[i];
			}
		} else 
			PsDebug.warning("wrong argument array list");
	}

	/**
	 * Return the angle at a the corner of an element.
	 * @param  elem        the number of the element.
	 * @param  corner      the number of the node in the element.
	 */
	public double getVertexAngle(int elem, int corner) {
		int numCorners = m_element[elem].getSize();
		// Neighbouring corners are taken cyclically. Adding numCorners keeps the index
		// non-negative for corner 0.
		return PdVector.angle(	m_vertex[m_element[elem].m_data[corner]],
								m_vertex[m_element[elem].m_data[(corner+1)%numCorners]],
								m_vertex[m_element[elem].m_data[(corner-1+numCorners)%numCorners]]);
	}
	
	/**
	* Apply affine transformation matrix to geometry data.
	* It transforms the vertex, element normal and boundary data.
	*/
	public boolean applyModelingMatrix()	{
		if(!super.applyModelingMatrix())
			return false;
		// Transform element normals.
		if(m_numElements > 0) { 
			if(hasElementNormals()) {
				PdVector from = new PdVector(3);
				PdVector to = new PdVector(3);
				for(int i=0; i<m_numElements; i++) {
					from.copyArray(m_elementNormal[i]);
					to.leftMultAffin(m_modelMatrix, from, false);
					m_elementNormal[i].copyArray(to);
				}
			}
			// Trans boundary ?
			if(hasBoundary()) {
				int numBnds = getNumBoundaries();
				for(int i=0; i<numBnds; i++) {
					m_bndList[i].setModelMatrix(m_modelMatrix);
					m_bndList[i].applyModelingMatrix();
				}
			}
		}
		return super.applyModelingMatrix();
	}
	
	/** 
	* Compute L2-matrix.
	* Given a piecewise linear approximation <em>g</em> of a function <em>f</em>
	* in a triangle mesh by <br>
	* 	g(x) = <em>Sigma [alpha<sub>i</sub> N<sub>i</sub>(x)]</em>,
	* the L2 norm of the error <em>f-g</em> is given by: 
	* 		|f - g|^2 = <alpha, A<em>*</em>alpha> - 2<alpha, b> + <f, M<em>*</em>f>
	* 
	* where the components of the matrix A and the vector b are given by the integrals
	* 		A<sub>ij</sub> = <em>Int</em>[N<sub>i</sub>*N<sub>j</sub>], 
	* 		b<sub>i</sub>  = <em>Int</em>[f*N<sub>i</sub>].
	* 
	* This means that for minimizing the error, i.e. the error is orthogonal to 
	* all finite-element basis functions, we must solve the system:
	* 		A<em>*</em>alpha = b.
	* 
	* @param A		The resulting square matrix A
	*/
	public PdMatrix getL2Matrix(PdMatrix A) {
		if(m_dimOfElements != 3) {
			PsDebug.warning("elements must be triangular.");
			return null;
		}
		// A caller-supplied matrix is reused and only resized. Entries are added with +=, so a
		// reused matrix should start at zero.
		if(A == null) {
			A = new PdMatrix(m_numVertices);
		} else {
			if(A.getSize() != m_numVertices)
				A.setSize(m_numVertices);
		}
		double area;
		int  el[], i, j, k;
		// Fill matrix.
		for(k=0; k<m_numElements; k++) {
			// Division by 12 is the common factor of the linear-element integrals Int[Ni*Nj] over
			// a triangle.
			area = getAreaOfElement(k)/12.0;
			el = m_element[k].m_data;
			for(j=0; j<3; j++) {
				// Each triangle adds its linear mass matrix scaled by area/12: diagonal entries
				// get 2*area/12 = area/6, and each pair of distinct corners gets area/12 in both
				// directions. For example, a triangle of area 6 adds 1 to each diagonal entry and
				// 0.5 to each off-diagonal entry. Contributions accumulate, so the same entry may
				// be touched by several triangles.
				A.m_data[el[j]][el[j]] += area + area;
				A.m_data[el[j]][el[(j+1)%3]] += area;
				A.m_data[el[(j+1)%3]][el[j]] += area; 
			}
		}
		// Check L2-Norm.
		double norm = 0.0;
		double sum[] = new double[m_dim];
		for(i=0; i<m_numVertices; i++) {
			for(k=0; k<m_dim; k++)	
				sum[k] = 0.0;
			for(j=0; j<m_numVertices; j++) {
				for(k=0; k<m_dim; k++) 
					sum[k] += A.m_data[i][j]	* m_vertex[j].m_data[k]; 
			}
			for(k=0; k<m_dim; k++)	
				norm += m_vertex[i].m_data[k] * sum[k];
		}
		// Self-check: x^T*A*x summed over all coordinate components must match getL2Norm() to
		// within 1e-10. Otherwise only a warning is printed, and A is still returned.
		if(Math.abs(norm - getL2Norm()) > 1.0E-10)
			PsDebug.warning(
			"different L2-norms:\n\t getL2Norm()   = "+getL2Norm()
			+"\n\t getL2Matrix() = "+norm);
		return A;
	}
  
  	/**
	 * Get the value of m_bShowEdgeSizes, i.e. whether edge sizes are to be displayed.
	 */
	public boolean isShowingEdgeSizes() {
		return m_bShowEdgeSizes;
	}
  
  	/**
	 * Set the value of m_bShowEdgeSizes, i.e. whether edge sizes are to be displayed.
	 */
	public void showEdgeSizes(boolean bShowEdgeSizes) {
		m_bShowEdgeSizes = bShowEdgeSizes;
	}
  
  	/**
	 * Get the array of edge sizes.
	 */
	public PdVector getEdgeSizes() {
		return m_edgeSize;
	}

 	/**
	 * Make sure, that array of edge-sizes is allocated of right length. A newly
	 * allocated array is initialized with the global edge size value.
	 */
	public void assureEdgeSizes() {
		if(m_edgeSize == null) {
			// Only a newly allocated array is filled with the global edge size. An existing array
			// is merely brought to length m_numEdgeStars.
			m_edgeSize = new PdVector(m_numEdgeStars);

 			// Initialize edge sizes.
			m_edgeSize.setConstant(m_globalEdgeSize.getValue());
			return;
		} else {
			if(m_edgeSize.getSize() != m_numEdgeStars)
				m_edgeSize.setSize(m_numEdgeStars);
		}
	}
  
  	/**
	 * Assign a new array of edge sizes, if instance sharing is set, else make a copy of given array of sizes.
	 * This method does not test whether given sizes makes sense geometrically.
	 */ 
	public void setEdgeSizes(PdVector size) {
		// With instance sharing the argument is stored as given, even null, and its length is not
		// checked.
		if(m_bInstanceSharing) {
			m_edgeSize = size;
			return;
		}
		if(size == null) {
			m_edgeSize = null;
			return;
		}
		// Shorter arrays are rejected. Longer ones are copied only up to m_numEdgeStars entries.
		if(size.getSize() < m_numEdgeStars) {
			PsDebug.warning("void length of argument array");
			return;
		}
		assureEdgeSizes();
		m_edgeSize.copy(0, size, 0, m_numEdgeStars);
	}
	
	public int[] getFVector()  {
		int[] fVec = super.getFVector();	
		// The inherited f-vector is extended by two entries: the number of edges, then the number
		// of elements.
		int[] newVec = PuData.realloc( fVec, fVec.length+2);
		newVec[fVec.length] = getNumEdges();
		newVec[fVec.length+1] = getNumElements();
		return newVec;
	}	
 
}
