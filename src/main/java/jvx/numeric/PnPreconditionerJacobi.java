package jvx.numeric;

import jv.vecmath.PdVector;

/**
 * Jacobi (diagonal) preconditioner of a sparse matrix: solving with it divides each row by the
 * diagonal entry of the matrix. Rows without a nonzero diagonal are left unchanged.
 */
public class PnPreconditionerJacobi {

	/** Matrix to precondition. */
	protected PnSparseMatrix m_matrix;

	public PnPreconditionerJacobi(PnSparseMatrix matrix) {
		m_matrix = matrix;
	}

	/** Set the matrix whose diagonal is used. */
	public void setSparseMatrix(PnSparseMatrix matrix) {
		m_matrix = matrix;
	}

	public PnSparseMatrix getSparseMatrix() {
		return m_matrix;
	}

	/**
	 * Solve P*res = x with P the diagonal of the matrix; x and res hold dim components per row
	 * and may be the same vector.
	 */
	public void solve(PdVector x, PdVector res, int dim) {
		PnSparseMatrix a = m_matrix;
		for (int i = 0; i < a.m_iSize; i++) {
			double diag = 0.;
			int num = a.m_snoe.m_data[i];
			// Several entries for column i in row i are summed.
			for (int e = 0; e < num; e++) {
				if (a.m_sindx[i].m_data[e] == i) {
					diag += a.m_stiff[i].m_data[e];
				}
			}
			// A zero diagonal gives the factor 1, so the row is copied unchanged.
			double f = (diag != 0.) ? 1./diag : 1.;
			for (int k = 0; k < dim; k++)
				res.m_data[dim*i+k] = f*x.m_data[dim*i+k];
		}
	}
}
