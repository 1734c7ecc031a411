package jvx.numeric;

import jv.geom.PgBndConstraint;
import jv.geom.PgBndPolygon;
import jv.geom.PgElementSet;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;

/**
 * Base class of all energies working on polyhedral domains like triangulations
 * or quadrilateral nets in 2D or 3D. This class contains a lot of functionality
 * to take care of boundary constraints. Alternative boundary treatments are
 * possible when the constrain matrix is used.
 */
public abstract class PnEnergy extends PnFunction {

	//////////////////////////////////////////////////////////////////////
	// Protected Attributes

	/** Domain geometry. */
	protected PgElementSet m_domain;

	/** Surface geometry to be deformed. */
	protected PgElementSet m_surface;

	/** Total number of vertices of the mesh m_surface */
	protected int m_nop;

	/** Number of independent vertices, i.e. vertices not constrained as
	  * boundary vertices. The number of variables is m_noiv multiplied by m_dim.
	  */
	protected int m_noiv;

	/** Dimension of space where vertices of m_surface live. */
	protected int m_dim;

	/** StiffMatrix (Hessian matrix) of the surface functional.
	  * This is the sum over all vertices of the local stiffness matrices.
	  */
	protected PnStiffMatrix m_stiffMatrix;

	/** List of boundaries for geometry m_surface. */
	protected PgBndPolygon[] m_bndList;

	/** m_index contains the indices of the free vertices, its length is m_noiv.
	 * m_invIndex has length equal to the number of vertices of m_surface, it
	 * holds the position of each free vertex in m_index while constrained
	 * boundary vertices are marked with index = -1.
	 * In case the constrain matrix is used all vertices are free.
	 */
	protected int[] m_index;
	protected int[] m_invIndex;

	/** Vector of intermediate results. */
	protected PdVector m_store;

	/** Temporary vector of size m_dim, allocated when the constrain matrix is used. */
	private PdVector m_vertexGrad;

	/** Sub constrain matrix of a single vertex.
	 */
	private PdMatrix m_subConstrain;

	/** Constrain Matrix. 
	  * This constrain matrix is set internally when the boundary
	  * constraints are determined. The constrain Matrix can be set also
	  * from outside.
	  */
	protected PdMatrix m_constrain;
	/** Hint whether to keep the tangential component (if surface has normals). */
	protected boolean m_bTangential;
	/** Hint whether to keep the normal component (if surface has normals). */
	protected boolean m_bNormal;

	/** Boolean to control whether zero gradients should be set at the
	  * boundary vertices in case where no boundary information is available. 
	  */
	protected boolean m_zeroGradient = true;
	/** Boolean to control whether constrain matrix is used.
	 */
	protected boolean m_bUseConstrainMatrix = false; 
	/** Boolean to control whether the gradient at marked vertices is set to zero.
	 */
	protected boolean m_bFixMarkedVertices = false;

	//////////////////////////////////////////////////////////////////////
	// Private Methods

	/**
	 * Set the m_dim sub-values located at 'offset'
	 * to zero in given vector 'values'.
	 * @param values the values of which m_dim subvalues are to be projected
	 * onto 0.
	 * @param offset the index offset specifying which values to project.
	 */
	private void projectOntoNull(double values[], int offset) {
		for (int idim = 0; idim < m_dim; idim++)
			values[offset + idim] = 0.0;
	}

	/**
	 * Set the diagonal entries of the dim x dim block of vertex 'offset'
	 * to zero in given matrix 'values'.
	 * @param values the matrix to be modified.
	 * @param dim the dimension of the vertex block.
	 * @param offset the vertex index specifying which block to project.
	 */
	private void projectOntoNull(PdMatrix values, int dim, int offset) {
		// Only the diagonal is cleared; off-diagonal entries in the block are left as they are,
		// which suffices while the block is still the identity.
		int id = dim * offset;
		for (int idim = 0; idim < dim; idim++)
			values.m_data[id + idim][id + idim] = 0.0;
	}

	//////////////////////////////////////////////////////////////////////
	// Public Methods

	public void testEigenvalues() {
		PdMatrix Q = evalHessian(null);
		PsDebug.message(PsConfig.getMessage(63006) + " Q \n" + Q.toString());

		PdMatrix S = m_surface.getL2Matrix(null);
		PsDebug.message(PsConfig.getMessage(63007));
		PsDebug.message(S.toString());

		PdMatrix Mat = new PdMatrix(m_noiv);
		for (int i = 0; i < m_noiv; i++)
			for (int j = 0; j < m_noiv; j++)
				Mat.m_data[i][j] = S.m_data[m_index[i]][m_index[j]];
		PsDebug.message("S\n" + Mat.toString());

		PdMatrix SInv = new PdMatrix(m_noiv);
		PnMatrix.invert((SInv).m_data, (Mat).m_data, m_noiv);

		PdMatrix MatM = new PdMatrix(m_noiv);
		MatM.copy(SInv);
		MatM.rightMult(Mat);
		PsDebug.message("SInv*S\n" + MatM.toString());

		PdVector spectrum = new PdVector(m_noiv);
		PdVector[] col = PdVector.realloc(null, m_noiv, m_noiv);
		PnJacobi.computeEigenvectors(Mat, m_noiv, spectrum, col);
		for (int i = 0; i < m_noiv; i++)
			col[i].multScalar(1.0 / Math.sqrt(spectrum.m_data[i]));

		PdMatrix CutSq2 = new PdMatrix(m_noiv);
		CutSq2.setColumns(col);
		PsDebug.message("m\n" + CutSq2.toString());
		PdMatrix CutSqInv = new PdMatrix(m_noiv);
		PnMatrix.invert(CutSqInv.m_data, CutSq2.m_data, m_noiv);
		PdMatrix MatM2 = new PdMatrix(m_noiv);
		MatM2.mult(CutSqInv, SInv);
		PdMatrix MatF = PdMatrix.expandComponents(MatM2, m_dim);
		PdMatrix MatQ = PdMatrix.expandComponents(CutSq2, m_dim);
		PdMatrix MatT1 = new PdMatrix(m_dim * m_noiv);
		MatT1.mult(MatF, Q);
		PdMatrix MatT2 = new PdMatrix(m_dim * m_noiv);
		MatT2.mult(MatT1, MatQ);
		PsDebug.message("mInv*SInv*Q*mBig\n" + MatT2.toString());
		PdVector spectrum2 = new PdVector(m_dim * m_noiv);
		PdVector[] col2 = PdVector.realloc(null, m_dim * m_noiv, m_dim * m_noiv);
		PnJacobi.computeEigenvectors(MatT2, m_dim * m_noiv, spectrum2, col2);
		for (int i = 0; i < m_dim * m_noiv; i++) {
			col2[i].leftMultMatrix(MatQ);
			col2[i].normalize();
		}
		PsDebug.message(PsConfig.getMessage(63008));
		PnJacobi.printEigenvectors(m_dim * m_noiv, spectrum2, col2);
	}

	/** Set surface to be represented by subclass. Also determines boundary
	 * information of the surface, the free and constrained vertices,
	 * and prepares energy evaluation.
	 */
	public boolean setSurface(PgElementSet domain, PgElementSet surface) {
		if (surface == null) {
			PsDebug.warning("missing surface geometry");
			return false;
		}
		m_domain = domain;
		m_surface = surface;

		m_dim = surface.getDimOfVertices();
		m_nop = surface.getNumVertices();
		m_bndList = surface.getBoundaries();
		PdVector[] lverts = surface.getVertices();
		// m_store must hold m_dim values per vertex, for example 3 * 100 = 300, before eval or
		// evalGradient runs.
		m_store.setSize(m_dim * m_nop);

		// initialize arrays.
		if (m_bUseConstrainMatrix)
			m_vertexGrad.setSize(m_dim);

		// determine constrained and free vertices on the surface.
		// Set NOIV.
		surface.markBoundary();
		// With the constrain matrix every vertex stays a variable, so nbv is forced to 0 and
		// m_noiv equals m_nop.
		int nbv = surface.getNumBoundaryVertices();
		if (m_bUseConstrainMatrix)
			nbv = 0;
		// m_index and m_invIndex are rebuilt on every call; if the count of tagged vertices
		// differs from nbv the two sizes disagree and the method fails below.
		m_noiv = m_nop - nbv;
		m_index = new int[m_noiv];
		m_invIndex = new int[m_nop];
		int ipos = 0;
		for (int i = 0; i < m_nop; i++) {
			// Tag 14 marks boundary vertices.
			if (m_bUseConstrainMatrix == false && lverts[i].hasTag(14)) {
				m_invIndex[i] = -1;
			} else {
				m_invIndex[i] = ipos;
				m_index[ipos] = i;
				ipos++;
			}
		}

		// verify that ipos == m_noiv
		if (m_noiv != ipos) {
			PsDebug.warning("error: m_noiv = " + m_noiv + " != " + ipos + " = ipos");
			return false;
		}

		if (m_bUseConstrainMatrix) {
			m_subConstrain.setSize(m_dim);
			m_constrain.setSize(m_dim * m_nop);
			getConstrainMatrix(m_constrain);
		}
		return true;
	}

	/** Set Flag that defines whether gradient zeros should be defined
	  * at the borders of the geometry. Default value is true.
	  */
	public void setZeroGradientAtBounds(boolean flag) {
		m_zeroGradient = flag;
	}

	/** Get Flag that describes whether gradient zeros should be defined
	  * at the borders of the geometry.
	  */
	public boolean getZeroGradientAtBounds() {
		return m_zeroGradient;
	}

	//////////////////////////////////////////////////////////////////////
	// Protected Methods

	/**
	 * Project the vector 'values' located at sub-position 'offset'
	 * onto the plane orthogonal to 'normal'.
	 * The normal should be normalized before.
	 * @param values the vector which is to be projected.
	 * @param offset the index offset specifying which values to project.
	 * @param normal the plane normal direction.
	 */
	private void projectOntoPlane(double values[], int offset, PdVector normal) {
		double dot = 0.0;
		for (int idim = 0; idim < m_dim; idim++)
			dot += values[offset + idim] * normal.m_data[idim];
		// Removes the component along normal; a non-unit normal removes a scaled amount.
		for (int idim = 0; idim < m_dim; idim++)
			values[offset + idim] -= dot * normal.m_data[idim];
	}

	/**
	 * Subtract the projection onto 'normal' from the dim x dim block of
	 * vertex 'offset' in matrix 'values'.
	 * The normal should be normalized before.
	 * @param values the matrix to be modified.
	 * @param dim the dimension of the vertex block.
	 * @param offset the vertex index specifying which block to project.
	 * @param normal the plane normal direction.
	 */
	private void projectOntoPlane(PdMatrix values, int dim, int offset, PdVector normal) {
		// Set sub constrain matrix.
		m_subConstrain.adjoint(normal);

		// Set sub part of constrain matrix.
		int id = dim * offset;
		// The block becomes I - n n^T when it started as the identity, leaving the plane
		// orthogonal to n; this holds only if normal has unit length.
		for (int i = 0; i < dim; i++)
			for (int j = 0; j < dim; j++)
				values.m_data[id + i][id + j] -= m_subConstrain.m_data[i][j];
	}

	/**
	 * Get the constrain matrix.
	 * @return reference to constrain matrix.
	 */
	public PdMatrix getConstrain() {
		return m_constrain;
	}

	/**
	 * Set the constrain matrix.
	 * @param constrain the constrain matrix to be set.
	 */
	public void setConstrain(PdMatrix constrain) {
		// The given matrix is kept by reference and is replaced on the next setSurface when the
		// constrain matrix is enabled.
		m_constrain = constrain;
	}

	//////////////////////////////////////////////////////////////////////
	// Constructors

	/**
	 * PnEnergy Constructor.
	 */
	public PnEnergy() {
		m_store = new PdVector();
		Class thisClass = getClass();
		// Only a direct PnEnergy instance runs init() here; a subclass is left to call init()
		// itself once its own fields exist, so that an overridden init() never runs against
		// half-built subclass state.
		Class superDeclaringClass = cachedPnEnergyClass == null
				? (cachedPnEnergyClass = classForName("jvx.numeric.PnEnergy")) : cachedPnEnergyClass;
		if (thisClass == superDeclaringClass)
			init();
	}

	protected PdVector constrainGradient(PdVector values, PdVector vec) {
		if (values == null) {
			PsDebug.warning("Missing coordinate array.");
			return null;
		}
		// Remove normal or tangential component of the gradient if requested.
		if (!m_bTangential || !m_bNormal) {
			if (m_surface.hasVertexNormals()) {
				// Each normal is used as a unit vector; sp * normal is the true normal component
				// only if it has length 1.
				PdVector normals[] = m_surface.getVertexNormals();
				PdVector grad = new PdVector(m_dim);
				int inx = 0;
				for (int i = 0; i < m_nop; i++) {
					grad.set(vec, inx, m_dim);
					double sp = PdVector.dot(grad, normals[i]);
					// Project out tangential or normal component.
					if (!m_bTangential) {
						for (int j = 0; j < m_dim; j++)
							vec.m_data[inx + j] = sp * normals[i].m_data[j];
					}
					// Subtracting the normal part leaves the tangential part; with both flags
					// false the normal part is removed from itself and the gradient becomes zero.
					if (!m_bNormal) {
						for (int j = 0; j < m_dim; j++)
							vec.m_data[inx + j] -= sp * normals[i].m_data[j];
					}
					inx += m_dim;
				}
			}
		}

		// Fix marked vertices.
		if (m_bFixMarkedVertices) {
			// Tag 1 on a vertex pins all of its m_dim gradient components to zero, independent of
			// any boundary constraint.
			PdVector evert[] = m_surface.getVertices();
			for (int i = 0; i < m_nop; i++)
				if (evert[i].hasTag(1)) {
					projectOntoNull(vec.m_data, m_dim * i);
				}
		}

		// Fix boundaries.
		if (m_bndList != null && m_bndList.length != 0 || !m_zeroGradient) {
			for (int nBnd = 0; nBnd < m_bndList.length; nBnd++) {
				// Skip inactive boundaries.
				if (m_bndList[nBnd].hasTag(2))
					continue;
				PgBndConstraint bnd = m_bndList[nBnd].getBndConstraint();
				if (bnd == null) {
					// A boundary without a constraint is skipped and the remaining boundaries
					// are still processed.
					continue;
				}
				int noe = m_bndList[nBnd].getNumVertices();
				int nodes[] = m_bndList[nBnd].getVertexInd().m_data;

				// Fix all nodes.
				if (bnd.hasShape(PgBndConstraint.FIXED)) {
					for (int i = 0; i < noe; i++)
						projectOntoNull(vec.m_data, m_dim * nodes[i]);
				}
				// fix entire boundary line.
				else if (bnd.hasShape(PgBndConstraint.LINE)) {
					PdVector norm = bnd.m_dir;
					// These two cases move every node along the line, including both ends;
					// otherwise the two end nodes are pinned and only the inner nodes slide along
					// bnd.m_dir.
					if (this instanceof PnAlignmentEnergy || m_stiffMatrix instanceof PnStiffDiriNonConforming) {
						for (int i = 0; i < noe; i++)
							projectOntoLine(vec.m_data, m_dim * nodes[i], norm);
					} else {
						projectOntoNull(vec.m_data, m_dim * nodes[0]);
						// A closed boundary repeats its first node at the end, so the end node is
						// projected only when it differs from the start.
						if (nodes[0] != nodes[noe - 1])
							projectOntoNull(vec.m_data, m_dim * nodes[noe - 1]);
						for (int i = 1; i < noe - 1; i++)
							projectOntoLine(vec.m_data, m_dim * nodes[i], norm);
					}
				}
				// fix this and/or previous boundary line.
				else if (bnd.hasShape(PgBndConstraint.PLANE) || bnd.hasShape(11)) {
					PdVector norm = bnd.m_dir;
					PdVector nrm1 = bnd.m_startDir;
					PdVector nrm2 = bnd.m_endDir;
					// initial point
					if (nrm1 == null) {
						projectOntoPlane(vec.m_data, m_dim * nodes[0], norm);
					} else if (nrm1.sqrLength() > 1.0e-10) {
						projectOntoLine(vec.m_data, m_dim * nodes[0], nrm1);
					} else {
						projectOntoNull(vec.m_data, m_dim * nodes[0]);
					}
					// end point
					if (nodes[0] != nodes[noe - 1]) {
						if (nrm2 == null) {
							projectOntoPlane(vec.m_data, m_dim * nodes[noe - 1], norm);
						} else if (nrm2.sqrLength() > 1.0e-10) {
							projectOntoLine(vec.m_data, m_dim * nodes[noe - 1], nrm2);
						} else {
							projectOntoNull(vec.m_data, m_dim * nodes[noe - 1]);
						}
					}
					// middle points
					for (int i = 1; i < noe - 1; i++)
						projectOntoPlane(vec.m_data, m_dim * nodes[i], norm);
				}
				// fix initial and final threads.
				else if (bnd.hasShape(6)) {
					projectOntoNull(vec.m_data, m_dim * nodes[0]);
					if (nodes[0] != nodes[noe - 1])
						projectOntoNull(vec.m_data, m_dim * nodes[noe - 1]);
					PsDebug.warning("fixThread not implemented yet");
				} else if (bnd.hasShape(13)) {
					for (int ino = 0; ino < noe; ino++)
						projectOntoNull(vec.m_data, m_dim * nodes[ino]);
				} else {
					PsDebug.warning("no boundary condition found");
				}
			} // end of loop over boundaries
		} // end of if boundaries do lead to fix boundaries
		else {
			// Vertices marked -1 in setSurface are the boundary vertices; when the constrain
			// matrix is used none are marked, so nothing is zeroed here.
			for (int i = 0; i < m_nop; i++) {
				if (m_invIndex[i] == -1) {
					projectOntoNull(vec.m_data, m_dim * i);
				}
			}
		}
		return vec;
	}

	/**
	 * Evaluate the Hessian (Stiffness matrix) of input surface.
	 * Need to be overridden by subclass.
	 */
	public PdMatrix evalHessian(PdMatrix hessian) {
		PsDebug.warning("method not implemented by subclass");
		return null;
	}

	/** Flag to enable or disable use of constrain matrix for marked and boundary vertices.
	*/
	public void setEnabledConstrainMatrix(boolean bConstr) {
		// Switching on allocates new empty buffers; setSurface must run afterwards to size them
		// and fill m_constrain.
		m_bUseConstrainMatrix = bConstr;
		if (m_bUseConstrainMatrix) {
			m_vertexGrad = new PdVector();
			m_subConstrain = new PdMatrix();
			m_constrain = new PdMatrix();
		} else {
			m_vertexGrad = null;
			m_subConstrain = null;
			m_constrain = null;
		}
	}

	/**
	 * Get the normalized Hessian.
	 * @param hessian receives the normalized hessian matrix.
	 * @param cutSq2 receives the expanded normalization matrix.
	 * @return false if the computation was aborted.
	 */
	public boolean computeNormalizedHessian(PdMatrix hessian, PdMatrix cutSq2) {
		PdMatrix Q = evalHessian(null);
		PdMatrix S = m_surface.getL2Matrix(null);
		PdMatrix Mat = new PdMatrix(m_noiv);

		// Reduce S to free vertices.
		for (int i = 0; i < m_noiv; i++)
			for (int j = 0; j < m_noiv; j++)
				Mat.m_data[i][j] = S.m_data[m_index[i]][m_index[j]];

		PdMatrix SInv = new PdMatrix(m_noiv);
		PnMatrix.invert((SInv).m_data, (Mat).m_data, m_noiv);
		PdVector spectrum = new PdVector(m_noiv);
		PdVector[] col = PdVector.realloc(null, m_noiv, m_noiv);

		PnJacobi.computeEigenvectors(Mat, m_noiv, spectrum, col);
		// An interrupted Jacobi run leaves the spectrum incomplete, so the method returns false
		// and hessian and cutSq2 are left untouched.
		if (PnJacobi.isInterrupted()) {
			PsDebug.warning("Computation of spectrum aborted by user.");
			return false;
		}

		// Normalize spectrum.
		for (int i = 0; i < m_noiv; i++)
			col[i].multScalar(1.0 / Math.sqrt(spectrum.m_data[i]));

		// CutSq aliases Mat, so after setColumns the reduced L2 matrix is gone; SInv and the
		// eigenvectors were taken from it before this point.
		PdMatrix CutSq = Mat;
		CutSq.setColumns(col);

		// Consider constrain matrix.
		if (m_bUseConstrainMatrix)
			CutSq.leftMult(m_constrain, m_noiv);

		PdMatrix CutSqInv = new PdMatrix(m_noiv);
		PnMatrix.invert((CutSqInv).m_data, (CutSq).m_data, m_noiv);
		PdMatrix MatF = PdMatrix.expandComponents(CutSq, m_dim);
		// Mat is reused again for CutSqInv * SInv; MatF was already copied out by
		// expandComponents.
		CutSq = Mat;
		CutSq.mult(CutSqInv, SInv);
		PdMatrix MatTest3 = PdMatrix.expandComponents(CutSq, m_dim);
		PdMatrix MatT1 = new PdMatrix(m_dim * m_noiv);
		MatT1.mult(MatTest3, Q);
		Mat = MatTest3;
		// Result is C^-1 S^-1 Q C with C built from eigenvectors scaled by 1/sqrt(lambda), each
		// block expanded to m_dim components.
		Mat.mult(MatT1, MatF);

		hessian.set((Mat).m_data);
		cutSq2.set((MatF).m_data);
		return true;
	}

	/**
	 * Determine the constraint matrix for boundary vertices
	 */
	protected PdMatrix getConstrainMatrix(PdMatrix matrix) {
		// Fill constrain matrix.
		if (matrix == null)
			matrix = new PdMatrix(m_dim * m_nop);
		else
			matrix.setSize(m_dim * m_nop);
		// Starting from the identity, unconstrained vertices keep full freedom; each boundary case
		// below then rewrites only its own dim x dim diagonal block.
		matrix.setIdentity();

		// Set zeros onto border.
		if (m_bndList != null && m_bndList.length != 0 || !m_zeroGradient) {
			for (int nBnd = 0; nBnd < m_bndList.length; nBnd++) {
				// Skip inactive boundaries.
				if (m_bndList[nBnd].hasTag(2))
					continue;
				PgBndConstraint bnd = m_bndList[nBnd].getBndConstraint();
				if (bnd == null) {
					// As in constrainGradient, a boundary without a constraint is skipped here
					// and the remaining boundaries are still processed.
					continue;
				}
				int noe = m_bndList[nBnd].getNumVertices();
				int nodes[] = m_bndList[nBnd].getVertexInd().m_data;

				// Fix all nodes.
				if (bnd.hasShape(PgBndConstraint.FIXED)) {
					for (int i = 0; i < noe; i++)
						projectOntoNull(matrix, m_dim, nodes[i]);
				}
				// fix entire boundary line.
				else if (bnd.hasShape(PgBndConstraint.LINE)) {
					// Here the two end nodes are always pinned, with no exception for any energy
					// or stiffness type.
					PdVector norm = bnd.m_dir;
					projectOntoNull(matrix, m_dim, nodes[0]);
					if (nodes[0] != nodes[noe - 1])
						projectOntoNull(matrix, m_dim, nodes[noe - 1]);
					for (int i = 1; i < noe - 1; i++)
						projectOntoLine(matrix, m_dim, nodes[i], norm);
				}
				// fix this and/or previous boundary line.
				else if (bnd.hasShape(PgBndConstraint.PLANE) || bnd.hasShape(11)) {
					PdVector norm = bnd.m_dir;
					PdVector nrm1 = bnd.m_startDir;
					PdVector nrm2 = bnd.m_endDir;
					// initial point
					if (nrm1 == null) {
						projectOntoPlane(matrix, m_dim, nodes[0], norm);
					} else if (nrm1.sqrLength() > 1.0e-10) {
						projectOntoLine(matrix, m_dim, nodes[0], nrm1);
					} else {
						projectOntoNull(matrix, m_dim, nodes[0]);
					}
					// end point
					if (nodes[0] != nodes[noe - 1]) {
						if (nrm2 == null) {
							projectOntoPlane(matrix, m_dim, nodes[noe - 1], norm);
						} else if (nrm2.sqrLength() > 1.0e-10) {
							projectOntoLine(matrix, m_dim, nodes[noe - 1], nrm2);
						} else {
							projectOntoNull(matrix, m_dim, nodes[noe - 1]);
						}
					}
					// middle points  
					for (int i = 1; i < noe - 1; i++)
						projectOntoPlane(matrix, m_dim, nodes[i], norm);
				}
				// fix initial and final threads.
				else if (bnd.hasShape(6)) {
					projectOntoNull(matrix, m_dim, nodes[0]);
					if (nodes[0] != nodes[noe - 1])
						projectOntoNull(matrix, m_dim, nodes[noe - 1]);
					PsDebug.warning("fixThread not implemented yet");
				} else if (bnd.hasShape(13)) {
					for (int ino = 0; ino < noe; ino++)
						projectOntoNull(matrix, m_dim, nodes[ino]);
				} else {
					PsDebug.warning("no boundary condition found");
				}
			}
		} // end of if boundaries do lead to fix boundaries
		else {
			for (int i = 0; i < m_nop; i++) {
				if (m_invIndex[i] == -1) {
					projectOntoNull(matrix, m_dim, i);
				}
			}
		}

		return matrix;
	}

	//////////////////////////////////////////////////////////////////////
	// Public Methods

	/**
	 * Set the use constrain matrix boolean flag.
	 * @param flag Boolean, if true the constrain matrix is used.
	 */
	public void setUseConstrainMatrix(boolean flag) {
		m_bUseConstrainMatrix = flag;
	}

	/**
	 * Evaluate gradient on values and apply the boundary constraints.
	 */
	public PdVector evalGradient(PdVector values, PdVector vec) {
		if (values == null) {
			PsDebug.warning("Missing coordinate array.");
			return null;
		}
		if (vec == null) {
			// && binds tighter than ||: it warns when m_store is missing, or when it is empty
			// while values is not.
			if (m_store == null || m_store.getSize() == 0 && values.getSize() != 0) {
				PsDebug.warning("PnEnergy not initialized, cannot evaluate gradient");
				return null;
			}
			vec = m_store;
		}
		vec.setConstant(0.);
		// A vertex count different from the one taken in setSurface means the stored index arrays
		// no longer fit, so the zeroed gradient is returned unchanged.
		if (m_surface.getNumVertices() != m_nop) { // geometry has been killed, return null gradient
			return vec;
		}

		// Gradient of the quadratic form given by the stiff matrix.
		if (m_stiffMatrix != null) {
			for (int i = 0; i < m_nop; i++) {
				// m_snoe[i] is the number of stored neighbours of vertex i in the sparse stiffness
				// row; a negative index in m_sindx gives jd < 0 and that entry is skipped.
				for (int j = 0; j < m_stiffMatrix.m_snoe.m_data[i]; j++) {
					int jd = m_dim * m_stiffMatrix.m_sindx[i].m_data[j];
					if (jd >= 0) {
						for (int k = 0; k < m_dim; k++)
							vec.m_data[m_dim * i + k] += 2.0 * m_stiffMatrix.m_stiff[i].m_data[j] * values.m_data[jd + k];
					}
				}
			}
		}

		vec = constrainGradient(values, vec);
		return vec;
	}

	/**
	 * Get the spectrum of the hessian matrix.
	 * @param spectrum Eigenvalues of stiffness matrix, the number of eigenvalues
	 * is dim*m_noiv. 
	 * @param eigenVectors eigenvectors (columns) of stiffness matrix, the number of 
	 * vectors is dim*m_noiv. 
	 */
	public PdVector[] getSpectrum(PdVector spectrum, PdVector[] eigenVectors) {
		spectrum.setSize(m_dim * m_noiv);
		eigenVectors = PdVector.realloc(eigenVectors, m_dim * m_noiv, m_dim * m_noiv);
		PdMatrix hessian = new PdMatrix();
		PdMatrix cutSq2 = new PdMatrix();
		if (!computeNormalizedHessian(hessian, cutSq2))
			return null;
		PnJacobi.computeEigenvectors(hessian, m_dim * m_noiv, spectrum, eigenVectors);
		if (PnJacobi.isInterrupted()) {
			PsDebug.warning("Computation of spectrum aborted by user.");
			return null;
		}
		for (int i = 0; i < m_dim * m_noiv; i++) {
			// Eigenvectors of the normalized Hessian are mapped back by cutSq2 to the original
			// coordinates and then rescaled to unit length.
			eigenVectors[i].leftMultMatrix(cutSq2);
			eigenVectors[i].normalize();
		}
		return eigenVectors;
	}

	/**
	 * Check whether constrain matrix is used.
	 * @return boolean if constrain matrix is used.
	 */
	public boolean isEnabledConstrainMatrix() {
		return m_bUseConstrainMatrix;
	}

	/**
	 * Old method.
	 * Check whether constrain matrix is used.
	 * @return boolean if constrain matrix is used.
	 */
	public boolean isUseConstrainMatrix() {
		return m_bUseConstrainMatrix;
	}

	//////////////////////////////////////////////////////////////////////
	// Private Methods

	private static Class cachedPnEnergyClass;

	/**
	 * Turns the checked lookup failure into an Error, so the constructor needs no throws clause.
	 */
	private static Class classForName(String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException cnfe) {
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
	}

	/**
	 * Get number of free variables for minimization in eval method.
	 */
	public int getNumOfVariables() {
		// For example m_dim 3 and 40 free vertices give 120 variables.
		return m_dim * m_noiv;
	}

	/** Initialize PnEnergy. 
	  * Both tangential and normal movement are allowed.
	  */
	public void init() {
		super.init();
		m_bTangential = true;
		m_bNormal = true;
	}

	/**
	 * Project the vector 'values' located at sub-position 'offset'
	 * to the normal line 'normal' and multiply with the length of 'normal'.
	 * Then the normal line should be normalized before.
	 * @param values the vector which is to be projected.
	 * @param offset the index offset specifying which values to project.
	 * @param normal the line normal direction onto which to project.
	 */
	private void projectOntoLine(double values[], int offset, PdVector normal) {
		double dot = 0.0;
		for (int idim = 0; idim < m_dim; idim++)
			dot += values[offset + idim] * normal.m_data[idim];
		for (int idim = 0; idim < m_dim; idim++)
			values[offset + idim] = dot * normal.m_data[idim];
	}

	/**
	 * Evaluate energy on values.
	 */
	public double eval(PdVector values) {
		if (m_stiffMatrix == null) {
			PsDebug.warning("missing m_stiffMatrix, call setSurface before.");
			return 0.;
		}

		// m_store holds K*x per vertex block; eval and evalGradient (with vec null) share this
		// buffer, so each overwrites the other's result.
		m_store.setConstant(0.);

		for (int i = 0; i < m_nop; i++) {
			for (int j = 0; j < m_stiffMatrix.m_snoe.m_data[i]; j++) {
				int jd = m_dim * m_stiffMatrix.m_sindx[i].m_data[j];
				if (jd >= 0) {
					for (int k = 0; k < m_dim; k++)
						m_store.m_data[m_dim * i + k] += m_stiffMatrix.m_stiff[i].m_data[j] * values.m_data[jd + k];
				}
			}
		}

		// Compute energy.
		double energy = 0.0;
		// Energy is x^T K x summed only over vertices that have stiffness entries, for example
		// m_dim 3 with 10 vertices reads 30 values.
		for (int i = 0; i < m_nop; i++) {
			if (m_stiffMatrix.m_snoe.m_data[i] > 0) {
				int ix = m_dim * i;
				if (ix >= 0) {
					for (int j = 0; j < m_dim; j++)
						energy += m_store.m_data[ix + j] * values.m_data[ix + j];
				}
			}
		}

		return energy;
	}

	/**
	 * Replace the dim x dim block of vertex 'offset' in matrix 'values'
	 * by the projection onto the line 'normal'.
	 * The normal line should be normalized before.
	 * @param values the matrix to be modified.
	 * @param dim the dimension of the vertex block.
	 * @param offset the vertex index specifying which block to project.
	 * @param normal the line normal direction onto which to project.
	 */
	private void projectOntoLine(PdMatrix values, int dim, int offset, PdVector normal) {
		// Set sub constrain matrix.
		m_subConstrain.adjoint(normal);

		// Set sub part of constrain matrix.
		int id = dim * offset;
		// The block is replaced, not updated, by n n^T, so any earlier entries of this vertex
		// block are lost.
		for (int i = 0; i < dim; i++)
			for (int j = 0; j < dim; j++)
				values.m_data[id + i][id + j] = m_subConstrain.m_data[i][j];
	}

	/**
	 * Initialize energy data for the given surface. Warns if no stiff
	 * matrix is available.
	 */
	public void initSurface(PgElementSet domain, PgElementSet surface) {
		if (m_stiffMatrix == null) {
			PsDebug.warning("missing m_stiffMatrix, call setSurface before.");
			return;
		}
	}

}
