package Stat;

import static org.junit.Assert.*;

import org.junit.Test;

public class DescriptiveTest {

	@Test
	public void knownValues() {
		DoubleArrayList d = new DoubleArrayList(new double[] { 2, 4, 4, 4, 5, 5, 7, 9 });
		assertEquals(5.0, Descriptive.mean(d), 1e-12);
		assertEquals(4.5, Descriptive.median(d), 1e-12);
		assertEquals(4.0, Descriptive.quantile(d, 0.25), 1e-12);
		assertEquals(5.5, Descriptive.quantile(d, 0.75), 1e-12);
		assertEquals(2.0, Descriptive.min(d), 0);
		assertEquals(9.0, Descriptive.max(d), 0);
		double var = Descriptive.sampleVariance(8, Descriptive.sum(d), Descriptive.sumOfSquares(d));
		assertEquals(32.0 / 7, var, 1e-12);
		assertEquals(32.0 / 7, Descriptive.sampleVariance(d, 5.0), 1e-12);
		// the plain square root, without a small-sample bias factor
		assertEquals(Math.sqrt(32.0 / 7), Descriptive.sampleStandardDeviation(8, var), 1e-12);
		assertEquals(1.5, Descriptive.meanDeviation(d, 5.0), 1e-12);
	}

	@Test
	public void listSizeBoundsTheValuesUsed() {
		DoubleArrayList d = new DoubleArrayList(new double[] { 1, 2, 3, 100 }, 3);
		assertEquals(2.0, Descriptive.mean(d), 1e-12);
		assertEquals(3.0, Descriptive.max(d), 0);
	}
}
