package jvx.numeric;

import jv.function.PuFunction;

/**
 * Finds the point on a segment where a function of the space coordinates takes a given value.
 */
public final class PnRootFinder {

	/** Maximal number of iterations. */
	private static final int MAX_ITER = 100;
	/** Relative accuracy along the segment. */
	private static final double EPS = 1.e-12;

	private PnRootFinder() {}

	/**
	 * Find the point x = a+t*(b-a), 0&lt;=t&lt;=1, where the first function of func has value level.
	 * Uses the Illinois variant of regula falsi, which keeps the root bracketed. If the values at
	 * a and b do not enclose level, the end point with the nearer value is returned.
	 * @return new array with the coordinates of the point.
	 */
	public static double[] findValue(PuFunction func, double[] a, double[] b, double level) {
		int dim = a.length;
		double[] x = new double[dim];
		double fa = func.eval(0, a) - level;
		double fb = func.eval(0, b) - level;
		if (fa == 0.) {
			System.arraycopy(a, 0, x, 0, dim);
			return x;
		}
		// If fb is 0, b is returned because |fa| > 0. If both values have the same sign there is
		// no bracket.
		if (fb == 0. || fa*fb > 0.) {
			System.arraycopy(Math.abs(fa) < Math.abs(fb) ? a : b, 0, x, 0, dim);
			return x;
		}
		double ta = 0., tb = 1., t = 0.;
		int side = 0;
		for (int iter = 0; iter < MAX_ITER; iter++) {
			// This is the zero of the line through (ta,fa) and (tb,fb). fa and fb always have
			// opposite signs here, so the divisor is nonzero.
			t = (ta*fb - tb*fa)/(fb - fa);
			// point writes into x, so the returned array is x itself.
			double ft = func.eval(0, point(x, a, b, t)) - level;
			if (ft == 0. || tb - ta < EPS)
				break;
			if (ft*fb > 0.) {
				tb = t; fb = ft;
				// If the same end is replaced twice in a row, the value at the other end is
				// halved, which pulls the next point toward it and stops that end from sticking.
				if (side == -1) fa *= 0.5;
				side = -1;
			} else {
				ta = t; fa = ft;
				if (side == 1) fb *= 0.5;
				side = 1;
			}
		}
		return point(x, a, b, t);
	}

	private static double[] point(double[] x, double[] a, double[] b, double t) {
		for (int i = 0; i < x.length; i++)
			x[i] = a[i] + t*(b[i] - a[i]);
		return x;
	}
}
