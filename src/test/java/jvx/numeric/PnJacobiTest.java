package jvx.numeric;

import static org.junit.Assert.*;

import java.util.Arrays;

import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;

import org.junit.After;
import org.junit.Test;

public class PnJacobiTest {

	@After
	public void clear() {
		PnJacobi.setInterrupted(false);
	}

	private static PdMatrix matrix() {
		return new PdMatrix(new double[][] {{4, 1, 2}, {1, 3, 0}, {2, 0, 5}});
	}

	@Test
	public void eigenpairsOfSymmetricMatrix() {
		PdMatrix a = matrix();
		PdVector val = new PdVector(3);
		PdVector[] vec = PdVector.realloc(null, 3, 3);
		assertTrue(PnJacobi.computeEigenvectors(a, 3, val, vec) > 0);
		double[] sorted = val.m_data.clone();
		Arrays.sort(sorted);
		// characteristic polynomial l^3-12l^2+42l-43: the roots have sum 12 and product 43
		assertEquals(12., sorted[0]+sorted[1]+sorted[2], 1e-10);
		assertEquals(43., sorted[0]*sorted[1]*sorted[2], 1e-9);
		for (int i = 0; i < 3; i++) {
			PdVector av = new PdVector(3);
			a.leftMultMatrix(av, vec[i]);
			for (int k = 0; k < 3; k++)
				assertEquals(val.m_data[i]*vec[i].m_data[k], av.m_data[k], 1e-10);
			assertEquals(1., vec[i].length(), 1e-10);
			for (int j = i+1; j < 3; j++)
				assertEquals(0., PdVector.dot(vec[i], vec[j]), 1e-10);
		}
		// the input matrix is left unchanged
		assertEquals(1., a.m_data[0][1], 0.);
		// float precision gives the same values to float accuracy
		PdVector fval = new PdVector(3);
		PnJacobi.fcomputeEigenvectors(a, 3, fval, PdVector.realloc(null, 3, 3));
		for (int i = 0; i < 3; i++)
			assertEquals(val.m_data[i], fval.m_data[i], 1e-4);
	}

	@Test
	public void interruptedComputationStops() {
		PnJacobi.setInterrupted(true);
		assertEquals(-1, PnJacobi.computeEigenvectors(matrix(), 3, new PdVector(3), PdVector.realloc(null, 3, 3)));
	}

	@Test
	public void invertAndRoot() {
		double[][] m = {{4, 1}, {2, 3}};
		double[][] inv = new double[2][2];
		assertTrue(PnMatrix.invert(inv, m, 2));
		assertEquals(0.3, inv[0][0], 1e-12);
		assertEquals(-0.1, inv[0][1], 1e-12);
		// in place, as PwUnfold calls it
		PnMatrix.invert(m, m, 2);
		assertEquals(-0.2, m[1][0], 1e-12);
		assertFalse(PnMatrix.invert(new double[2][2], new double[][] {{1, 2}, {2, 4}}, 2));
	}
}
