package jvx.numeric;

import jv.object.PsDebug;
import jv.vecmath.PdVector;

/**
 * Preconditioned biconjugate gradient method for sparse linear systems A*x = b, where x and b
 * hold dim components per matrix row (each component is one system with the same matrix).
 * For a symmetric positive definite matrix the method is the conjugate gradient method.
 */
public class PnBiconjugateGradient {

	/** Number of components per row. */
	protected int m_dim = 1;
	/** Optional preconditioner; without it the identity is used. */
	protected PnPreconditionerJacobi m_preconditioner;
	/** Stop when |b-A*x|/|b| is below this value. */
	protected double m_tolerance = 1.e-12;
	/** Maximal number of iterations, 0 means twice the number of unknowns. */
	protected int m_maxIterations = 0;
	/** Estimated relative error of the last solve. */
	protected double m_actualError = -1.;
	/** Iterations taken by the last solve. */
	protected int m_actualIterations = 0;

	public PnBiconjugateGradient() {
	}

	public void setDimension(int dim) {
		m_dim = dim;
	}

	public void setPreconditioner(PnPreconditionerJacobi preconditioner) {
		m_preconditioner = preconditioner;
	}

	public void setTolerance(double tol) {
		m_tolerance = tol;
	}

	/** Relative residual |b-A*x|/|b| at the end of the last solve. */
	public double getActualEstimatedError() {
		return m_actualError;
	}

	/** Number of iterations of the last solve. */
	public int getActualNumOfTakenIterations() {
		return m_actualIterations;
	}

	/**
	 * Solve A*x = b. On entry x holds the start guess, on return the solution.
	 * @return estimated relative error |b-A*x|/|b|, or -1 on wrong arguments.
	 */
	public double solve(PnSparseMatrix A, PdVector x, PdVector b) {
		m_actualIterations = 0;
		// The vectors need rows*dim entries. For example, 100 rows with dim 3 need 300.
		int n = A.getNumRows()*m_dim;
		if (x == null || b == null || x.getSize() != n || b.getSize() != n) {
			PsDebug.warning("vector sizes do not match matrix size = "+n);
			m_actualError = -1.;
			return m_actualError;
		}
		// The default limit is max(2n, 10), so n=300 allows 600 iterations.
		int maxIter = (m_maxIterations > 0) ? m_maxIterations : Math.max(2*n, 10);
		double bnrm = b.length();
		// A zero right-hand side has the solution zero. Returning here avoids dividing by bnrm.
		if (bnrm == 0.) {
			x.setConstant(0.);
			m_actualError = 0.;
			return m_actualError;
		}
		PdVector r = PnSparseMatrix.rightMultVector(A, x, null, m_dim);
		for (int i = 0; i < n; i++)
			r.m_data[i] = b.m_data[i]-r.m_data[i];
		// The shadow residual starts equal to the residual.
		PdVector rr = (PdVector)r.clone();
		PdVector z = new PdVector(n), zz = new PdVector(n);
		PdVector p = new PdVector(n), pp = new PdVector(n);
		PdVector q = new PdVector(n), qq = new PdVector(n);
		double err = r.length()/bnrm;
		double bkden = 1.;
		int iter = 0;
		while (err > m_tolerance && iter < maxIter) {
			iter++;
			precondition(r, z);
			precondition(rr, zz);
			double bknum = PdVector.dot(z, rr);
			// A zero inner product stops the iteration, and the error stays at its last value.
			if (bknum == 0.)
				break;
			if (iter == 1) {
				p.copyArray(z);
				pp.copyArray(zz);
			} else {
				double bk = bknum/bkden;
				for (int i = 0; i < n; i++) {
					p.m_data[i] = bk*p.m_data[i]+z.m_data[i];
					pp.m_data[i] = bk*pp.m_data[i]+zz.m_data[i];
				}
			}
			// The previous inner product is kept as the denominator of the next direction update.
			bkden = bknum;
			PnSparseMatrix.rightMultVector(A, p, q, m_dim);
			// The shadow direction is multiplied from the left, which is a product with the
			// transpose.
			PnSparseMatrix.leftMultVector(A, pp, qq, m_dim);
			double akden = PdVector.dot(q, pp);
			// A zero denominator would divide by zero, so the iteration stops.
			if (akden == 0.)
				break;
			double ak = bknum/akden;
			for (int i = 0; i < n; i++) {
				x.m_data[i] += ak*p.m_data[i];
				r.m_data[i] -= ak*q.m_data[i];
				rr.m_data[i] -= ak*qq.m_data[i];
			}
			err = r.length()/bnrm;
		}
		m_actualIterations = iter;
		// When the iterations run out, the returned error can be above the tolerance.
		m_actualError = err;
		return err;
	}

	private void precondition(PdVector r, PdVector z) {
		// Without a preconditioner or its matrix, the identity is used.
		if (m_preconditioner == null || m_preconditioner.getSparseMatrix() == null)
			z.copyArray(r);
		else
			m_preconditioner.solve(r, z, m_dim);
	}
}
