/*
 * Checks RegressionCalculator fits on data whose answers are known by hand or built exactly from a
 * function with f. It also checks that the regression and residual panels draw the expected x-axis
 * labels. Constructors with a leading int are checked only through the equation text, degree, SSE
 * and yHat.
 */
package Stat;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;

import javax.swing.DebugGraphics;

import org.junit.Test;

public class RegressionCalculatorTest {

	/**
	 * Worked values for linear: mean x 3, mean y 4, Sxx 10 and Sxy 6, so the slope is 0.6 and the
	 * intercept is 4 − 0.6·3 = 2.2.
	 */
	static final double[] X = { 1, 2, 3, 4, 5 }, Y = { 2, 4, 5, 4, 5 };

	private static double[] f(double[] x, java.util.function.DoubleUnaryOperator g) {
		double[] y = new double[x.length];
		for (int i = 0; i < x.length; i++) y[i] = g.applyAsDouble(x[i]);
		return y;
	}

	@Test
	public void linear() {
		RegressionCalculator rc = new RegressionCalculator(X, Y);
		assertEquals(0.6, rc.getSlope(), 1e-12);
		assertEquals(2.2, rc.getIntercept(), 1e-12);
		// The residuals −0.8, 0.6, 1, −0.6, −0.2 square-sum to 0.64+0.36+1+0.36+0.04 = 2.4. The
		// MSE divides by n − 2 = 3 to give 0.8, and r² = 1 − 2.4/6 = 0.6, since Syy is 6.
		assertEquals(2.4, rc.getSSE(), 1e-12);
		assertEquals(0.8, rc.getMSE(), 1e-12);
		assertEquals(Math.sqrt(0.6), rc.getPearsonR(), 1e-12);
		assertEquals(10.0, rc.getSxx(), 1e-12);
		assertEquals(2.8, rc.yHat(1.0), 1e-12);
		assertEquals("y=0.6*x+2.2", rc.getModelEq(null, false));
		assertEquals("y=0.6x+2.2", rc.getModelEq(null, true));
		assertArrayEquals(new double[] { -0.8, 0.6, 1, -0.6, -0.2 }, rc.getResiduals()[1], 1e-12);
		// the Graph tab and the residual plot label x = 0.6 .. 5.4 by halves
		for (AxesPanel p : new AxesPanel[] { new RegressionPanel(rc, "x", "y"), new ResidualPanel(rc) }) {
			// Every drawString text is recorded followed by a space. The leading space makes the
			// checked run start on a whole label.
			final StringBuilder s = new StringBuilder(" ");
			p.setSize(600, 560);
			p.paint(new DebugGraphics(new BufferedImage(600, 560, BufferedImage.TYPE_INT_RGB).getGraphics()) {
				public void drawString(String t, int x, int y) { s.append(t).append(' '); }
			});
			assertTrue(s.toString(), s.toString().contains(" 1 1.5 2 2.5 3 3.5 4 4.5 5 "));
		}
	}

	@Test
	public void polynomials() {
		double[] x = { -2, -1, 0, 1, 2, 3 };
		RegressionCalculator q = new RegressionCalculator(49, x, f(x, v -> v * v - 2 * v + 3));
		assertEquals("y=1*x^2-2*x+3", q.getModelEq(null, false));
		assertEquals(2, q.getDegree());
		RegressionCalculator c = new RegressionCalculator(50, x, f(x, v -> 2 * v * v * v + v - 4));
		// 2·27 + 3 − 4 = 53 is the cubic's exact value at 3.
		assertEquals(2 * 27 + 3 - 4, c.yHat(3), 1e-9);
		// With trailing argument 0 the exact cubic comes back as degree 3 with zero SSE. With 2,
		// the square comes back as degree 2.
		RegressionCalculator g = new RegressionCalculator(57, x, f(x, v -> v * v * v - v + 1), 0);
		assertEquals(3, g.getDegree());
		assertEquals(0, g.getSSE(), 1e-9);
		assertEquals(2, new RegressionCalculator(57, x, f(x, v -> v * v), 2).getDegree());
	}

	@Test
	public void transformedModels() {
		double[] x = { 0, 1, 2, 3, 4 };
		RegressionCalculator e = new RegressionCalculator(46, x, f(x, v -> 3 * Math.pow(2, v)));
		assertEquals("y=3*2^x", e.getModelEq(null, false));
		double[] p = { 1, 2, 3, 4 };
		assertEquals("y=2*x^1.5", new RegressionCalculator(48, p, f(p, v -> 2 * Math.pow(v, 1.5))).getModelEq(null, false));
		assertEquals("y=1+2*ln(x)", new RegressionCalculator(47, p, f(p, v -> 1 + 2 * Math.log(v))).getModelEq(null, false));
	}

	@Test
	public void pointsOutsideTheModelsDomainAreLeftOut() {
		// The first y is negative. With the model argument 46, only three points are kept while
		// getDataX still returns all four, and the fit through (2,4), (3,8) and (4,16) is exact.
		double[] x = { 1, 2, 3, 4 }, y = { -1, 4, 8, 16 };
		RegressionCalculator e = new RegressionCalculator(46, x, y);
		assertEquals(3, e.getX().length);
		assertEquals(4, e.getDataX().length);
		assertEquals(4, e.yHat(2), 1e-9);
		assertEquals(16, e.yHat(4), 1e-9);
	}

	@Test
	public void sine() {
		double[] x = new double[30];
		// Thirty points 0.5 apart, from 0 to 14.5. The fit is then checked between samples at 0,
		// 1.7, 3.4 and so on up to 13.6.
		for (int i = 0; i < x.length; i++) x[i] = 0.5 * i;
		RegressionCalculator s = new RegressionCalculator(73, x, f(x, v -> 2 * Math.sin(0.5 * v + 1) + 3));
		assertEquals(0, s.getSSE(), 1e-9);
		for (double v = 0; v < 15; v += 1.7) assertEquals(2 * Math.sin(0.5 * v + 1) + 3, s.yHat(v), 1e-6);
	}
}
