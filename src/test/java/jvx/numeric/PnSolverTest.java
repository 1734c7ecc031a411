package jvx.numeric;

import static org.junit.Assert.*;

import jv.function.PuFunction;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import org.junit.Test;

public class PnSolverTest {

	/** Tridiagonal matrix 4 on the diagonal, -1 beside it, stored as PnStiff* classes do. */
	private static PnSparseMatrix laplace(int n) {
		PnSparseMatrix a = new PnSparseMatrix();
		a.setSize(n);
		for (int i = 0; i < n; i++) {
			int num = (i == 0 || i == n-1) ? 2 : 3;
			a.m_snoe.m_data[i] = num;
			a.m_sindx[i] = new PiVector(num);
			a.m_sindx[i].setConstant(-1);
			a.m_stiff[i] = new PdVector(num);
		}
		for (int i = 0; i < n; i++) {
			a.m_stiff[i].m_data[a.getIndex(i, i)] += 4.;
			if (i > 0) a.m_stiff[i].m_data[a.getIndex(i, i-1)] -= 1.;
			if (i < n-1) a.m_stiff[i].m_data[a.getIndex(i, i+1)] -= 1.;
		}
		return a;
	}

	@Test
	public void biconjugateGradientSolvesSpdSystem() {
		int n = 6, dim = 2;
		PnSparseMatrix a = laplace(n);
		assertEquals(1, a.getIndex(0, 1));		// found again, not a new slot
		PdVector b = new PdVector(n*dim);
		for (int i = 0; i < n*dim; i++)
			b.m_data[i] = i+1;
		PnBiconjugateGradient solver = new PnBiconjugateGradient();
		solver.setDimension(dim);
		solver.setPreconditioner(new PnPreconditionerJacobi(a));
		PdVector x = new PdVector(n*dim);
		double err = solver.solve(a, x, b);
		assertTrue(err >= 0. && err < 1e-10);
		assertTrue(solver.getActualNumOfTakenIterations() <= n);
		// compare each component with the dense inverse
		double[][] dense = new double[n][n];
		for (int i = 0; i < n; i++)
			for (int k = 0; k < a.getNumEntries(i); k++)
				dense[i][a.getColIndex(i, k)] = a.getEntries(i).m_data[k];
		double[][] inv = new double[n][n];
		assertTrue(PnMatrix.invert(inv, dense, n));
		for (int c = 0; c < dim; c++)
			for (int i = 0; i < n; i++) {
				double s = 0.;
				for (int j = 0; j < n; j++)
					s += inv[i][j]*b.m_data[dim*j+c];
				assertEquals(s, x.m_data[dim*i+c], 1e-9);
			}
		PdVector ax = PnSparseMatrix.rightMultVector(a, x, null, dim);
		for (int i = 0; i < n*dim; i++)
			assertEquals(b.m_data[i], ax.m_data[i], 1e-9);
		// wrong vector size is refused
		assertEquals(-1., solver.solve(a, new PdVector(3), b), 0.);
	}

	/** Quadratic energy 1/2 x^T A x - b^T x with A = [[3,1],[1,2]], minimum at A^-1 b. */
	static class Quadratic extends PnEnergy {
		public double eval(PdVector x) {
			double[] v = x.m_data;
			return 0.5*(3*v[0]*v[0]+2*v[0]*v[1]+2*v[1]*v[1])-(v[0]+v[1]);
		}
		public PdVector evalGradient(PdVector x, PdVector g) {
			g.m_data[0] = 3*x.m_data[0]+x.m_data[1]-1;
			g.m_data[1] = x.m_data[0]+2*x.m_data[1]-1;
			return g;
		}
	}

	@Test
	public void conjugateGradientMinimizesEnergy() {
		PnConjugateGradient cg = new PnConjugateGradient();
		PdVector x = new PdVector(5., -3.);
		double f = cg.dfrprmn(x, 1e-12, new Quadratic());
		assertEquals(0.2, x.m_data[0], 1e-6);
		assertEquals(0.4, x.m_data[1], 1e-6);
		assertEquals(-0.3, f, 1e-10);
		assertTrue(cg.getNumIterations() >= 1 && cg.getNumIterations() <= 5);
	}

	@Test
	public void rootFinderHitsLevelOnSegment() {
		PuFunction f = new PuFunction(3, 1);
		f.setExpression(0, "u*u+v*v+w*w");
		double[] p = PnRootFinder.findValue(f, new double[] {0, 0, 0}, new double[] {2, 0, 0}, 1.);
		assertEquals(1., p[0], 1e-9);
		assertEquals(0., p[1], 0.);
	}
}
