package Stat;

import static org.junit.Assert.*;

import org.junit.Test;

public class ProbabilityTest {

	@Test
	public void normal() {
		assertEquals(0.975, Probability.normal(1.959964), 1e-6);
		assertEquals(0.8413447, Probability.normal(10, 4, 12), 1e-6);
		assertEquals(1.959964, Probability.normalInverse(0.975), 1e-5);
		assertEquals(0.1994711, Probability.normalPDF(0, 2, 0), 1e-6);
	}

	@Test
	public void discreteAreCumulativeAndZeroBelowZero() {
		assertEquals(0.6875, Probability.binomial(2, 4, 0.5), 1e-12);
		assertEquals(0.0, Probability.binomial(-1, 4, 0.5), 0);
		assertEquals(5 * Math.exp(-2), Probability.poisson(2, 2), 1e-12);
		assertEquals(0.0, Probability.poisson(-1, 2), 0);
	}

	@Test
	public void chiSquare() {
		assertEquals(0.95, Probability.chiSquare(1, 3.841459), 1e-6);
		assertEquals(0.0, Probability.chiSquare(3, 0), 0);
		assertEquals(3.841459, Probability.chiSquareCriticalValue(1, 0.05), 1e-5);
		assertEquals(11.0705, Probability.chiSquareCriticalValue(5, 0.05), 1e-4);
		assertEquals(0.5 * Math.exp(-1), Probability.chiSquarePDF(2, 2), 1e-12);
		assertEquals(0.0, Probability.chiSquarePDF(-1, 3), 0);
	}

	@Test
	public void studentT() {
		assertEquals(0.975, Probability.studentT(10, 2.228139), 1e-6);
		assertEquals(2.228139, Probability.studentTInverse(0.975, 10), 1e-5);
		assertEquals(-2.228139, Probability.studentTInverse(0.025, 10), 1e-5);
		assertEquals(0.0, Probability.studentTInverse(0.5, 7), 0);
		assertEquals(1 / Math.PI, Probability.tPDF(0, 1), 1e-12);
	}

	@Test
	public void fDistribution() {
		assertEquals(0.95, Probability.fCDF(3.325835, 5, 10), 1e-6);
		assertEquals(0.0, Probability.fCDF(0, 5, 10), 0);
		assertEquals(0.25, Probability.fPDF(1, 2, 2), 1e-12);
		assertEquals(1.0, Probability.fPDF(0, 2, 7), 1e-12);
	}
}
