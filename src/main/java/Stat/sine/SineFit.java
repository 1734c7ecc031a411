package Stat.sine;

/**
 * Least-squares fit of y = a*sin(b*x+c)+d. A scan over frequencies, each with a linear fit of
 * sin(bx), cos(bx) and 1, gives the start; Levenberg-Marquardt on an {@link LMfunc} refines it.
 */
public class SineFit implements LMfunc {

	private double[] xs, ys;

	public SineFit(double[] x, double[] y) {
		xs = x;
		ys = y;
	}

	/** a[0] sin(a[1] x + a[2]) + a[3] */
	public double val(double a[], double x[]) {
		return a[0] * Math.sin(a[1] * x[0] + a[2]) + a[3];
	}

	public double grad(double a[], double x[], int i) {
		switch (i) {
		case 0: return Math.sin(a[1] * x[0] + a[2]);
		case 1: return a[0] * x[0] * Math.cos(a[1] * x[0] + a[2]);
		case 2: return a[0] * Math.cos(a[1] * x[0] + a[2]);
		default: return 1;
		}
	}

	/** The best start from the frequency scan. */
	public double[] initial() {
		int n = xs.length;
		double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
		for (int i = 0; i < n; i++) { min = Math.min(min, xs[i]); max = Math.max(max, xs[i]); }
		double range = max - min;
		double[] best = { 0, 1, 0, 0 };
		// When all x are equal, the fit is {0, 1, 0, 0}.
		if (range <= 0) return best;
		// Frequencies run from half a period over the x range up to n/2 periods: x over 0..10 with
		// 20 points gives b from 0.314 to 6.28.
		double bLow = Math.PI / range, bHigh = Math.PI * n / range;
		double bestSSE = Double.MAX_VALUE;
		int steps = 400;
		for (int k = 0; k <= steps; k++) {
			// 401 geometrically spaced trial frequencies.
			double b = bLow * Math.pow(bHigh / bLow, (double) k / steps);
			double[] p = linearFit(b);
			if (p == null) continue;
			double sse = sse(p);
			if (sse < bestSSE) { bestSSE = sse; best = p; }
		}
		return best;
	}

	public Object[] testdata() {
		double[][] x = new double[xs.length][1];
		for (int i = 0; i < xs.length; i++) x[i][0] = xs[i];
		return new Object[] { x, ys };
	}

	/** Fits A sin(bx) + B cos(bx) + d for fixed b, returned as {a, b, c, d}. */
	private double[] linearFit(double b) {
		double[][] m = new double[3][4];
		for (int i = 0; i < xs.length; i++) {
			double[] f = { Math.sin(b * xs[i]), Math.cos(b * xs[i]), 1 };
			for (int r = 0; r < 3; r++) {
				for (int c = 0; c < 3; c++) m[r][c] += f[r] * f[c];
				m[r][3] += f[r] * ys[i];
			}
		}
		double[] s = solve(m, 3);
		if (s == null) return null;
		// Since A sin bx + B cos bx = amp sin(bx + c) with A = amp cos c and B = amp sin c, the
		// phase c is atan2(B, A).
		double amp = Math.sqrt(s[0] * s[0] + s[1] * s[1]);
		return new double[] { amp, b, Math.atan2(s[1], s[0]), s[2] };
	}

	private double sse(double[] a) {
		double s = 0;
		double[] x = new double[1];
		for (int i = 0; i < xs.length; i++) {
			x[0] = xs[i];
			double r = ys[i] - val(a, x);
			s += r * r;
		}
		return s;
	}

	/** Gaussian elimination with partial pivoting on an n x (n+1) augmented matrix. */
	static double[] solve(double[][] m, int n) {
		for (int c = 0; c < n; c++) {
			int p = c;
			for (int r = c + 1; r < n; r++) if (Math.abs(m[r][c]) > Math.abs(m[p][c])) p = r;
			// A pivot near zero returns null; the scan skips that frequency, and the refinement
			// raises lambda.
			if (Math.abs(m[p][c]) < 1e-300) return null;
			double[] t = m[c]; m[c] = m[p]; m[p] = t;
			for (int r = c + 1; r < n; r++) {
				double f = m[r][c] / m[c][c];
				for (int k = c; k <= n; k++) m[r][k] -= f * m[c][k];
			}
		}
		double[] s = new double[n];
		for (int r = n - 1; r >= 0; r--) {
			double v = m[r][n];
			for (int k = r + 1; k < n; k++) v -= m[r][k] * s[k];
			s[r] = v / m[r][r];
		}
		return s;
	}

	/** The fitted parameters {a, b, c, d}, with a >= 0 and c in [-pi, pi). */
	public double[] fit() {
		double[] a = initial();
		// Refinement needs at least as many points as the four parameters; otherwise the scan
		// result is kept.
		if (xs.length >= 4) a = levenbergMarquardt(this, xs, ys, a, 200);
		// A negative amplitude is flipped by shifting the phase by pi, which gives the same curve.
		if (a[0] < 0) { a[0] = -a[0]; a[2] += Math.PI; }
		// Wraps c into [-pi, pi).
		a[2] = a[2] - 2 * Math.PI * Math.floor((a[2] + Math.PI) / (2 * Math.PI));
		return a;
	}

	/** Minimizes the sum of squared residuals of f over the points (x[i], y[i]) from start a. */
	public static double[] levenbergMarquardt(LMfunc f, double[] x, double[] y, double[] a, int maxIter) {
		int np = a.length;
		double lambda = 1e-3;
		double[] xi = new double[1];
		double chi = chiSq(f, x, y, a);
		for (int iter = 0; iter < maxIter; iter++) {
			double[][] h = new double[np][np];
			double[] g = new double[np];
			for (int i = 0; i < x.length; i++) {
				xi[0] = x[i];
				double r = y[i] - f.val(a, xi);
				double[] d = new double[np];
				for (int k = 0; k < np; k++) d[k] = f.grad(a, xi, k);
				for (int k = 0; k < np; k++) {
					g[k] += r * d[k];
					for (int l = 0; l < np; l++) h[k][l] += d[k] * d[l];
				}
			}
			boolean improved = false;
			while (lambda < 1e10) {
				double[][] m = new double[np][np + 1];
				for (int k = 0; k < np; k++) {
					for (int l = 0; l < np; l++) m[k][l] = h[k][l];
					// Damping scales the diagonal, so a large lambda gives short steps along each
					// parameter's own scale.
					m[k][k] *= 1 + lambda;
					m[k][np] = g[k];
				}
				double[] step = solve(m, np);
				if (step != null) {
					double[] na = new double[np];
					for (int k = 0; k < np; k++) na[k] = a[k] + step[k];
					double nchi = chiSq(f, x, y, na);
					// A step is accepted only if it lowers chi, after which lambda drops tenfold;
					// otherwise lambda grows tenfold up to 1e10.
					if (nchi < chi) {
						// A relative gain below 1e-12 ends the search.
						boolean done = chi - nchi < 1e-12 * (1 + chi);
						a = na; chi = nchi; lambda /= 10; improved = true;
						if (done) return a;
						break;
					}
				}
				lambda *= 10;
			}
			// Stops when no lambda produced a better fit.
			if (!improved) break;
		}
		return a;
	}

	private static double chiSq(LMfunc f, double[] x, double[] y, double[] a) {
		double s = 0;
		double[] xi = new double[1];
		for (int i = 0; i < x.length; i++) {
			xi[0] = x[i];
			double r = y[i] - f.val(a, xi);
			s += r * r;
		}
		return s;
	}
}
