package Stat;

import Stat.sine.SineFit;

import java.text.NumberFormat;

import parser.CompiledFunction;
import parser.DoubleInterpreter;

/**
 * Fits one regression model to paired data. Model codes: 45 linear y=a+bx, 46 exponential
 * y=a*b^x, 47 logarithmic y=a+b*ln(x), 48 power y=a*x^b, 49/50/51 quadratic/cubic/quartic,
 * 57 polynomial of the given degree (0 chooses one), 58 a user function y=f(x) (no fit),
 * 73 sine y=a*sin(bx+c)+d.
 */
public class RegressionCalculator {

	/**
	 * Unknown codes are replaced by 45 in the constructor.
	 */
	public int model;

	private double[] dataX, dataY;	// all points given
	private double[] x, y;		// the points the model could be fitted to
	private double[] coef;		// polynomial: coef[k] for x^k; others: the letters a, b, c, d
	private int degree;
	private CompiledFunction cf;
	private DoubleInterpreter interpreter;
	private int nParms;

	private double xBar, yBar, sxx, syy, sxy, slope, intercept, sse;
	private double minX, maxX, minY, maxY;

	public RegressionCalculator(double[] x, double[] y) {
		this(45, x, y, 0, null);
	}

	public RegressionCalculator(int model, double[] x, double[] y) {
		this(model, x, y, 0, null);
	}

	public RegressionCalculator(int model, double[] x, double[] y, int degree) {
		this(model, x, y, degree, null);
	}

	public RegressionCalculator(int model, double[] x, double[] y, int degree, CompiledFunction cf) {
		this.model = model;
		this.dataX = x;
		this.dataY = y;
		this.cf = cf;
		// Means, the line and the extremes come from all points, before the domain filtering.
		linearStatistics();
		// Must run before any fit, since the fits read x and y.
		selectPoints();
		switch (model) {
		case 49: case 50: case 51:
			// 49, 50 and 51 give degrees 2, 3 and 4.
			this.degree = model - 47;
			polynomial(this.degree);
			break;
		case 57:
			this.degree = degree > 0 ? degree : chooseDegree();
			polynomial(this.degree);
			break;
		case 58:
			interpreter = new DoubleInterpreter();
			// Nothing is fitted, so the MSE divides the SSE by the full point count.
			nParms = 0;
			break;
		case 73:
			// With no usable points the curve is the placeholder 1*sin(x+0)+0.
			coef = this.x.length > 0 ? new SineFit(this.x, this.y).fit() : new double[] { 0, 1, 0, 0 };
			nParms = 4;
			break;
		case 46: case 47: case 48:
			transformed();
			break;
		default:
			this.model = 45;
			this.degree = 1;
			coef = new double[] { intercept, slope };
			nParms = 2;
		}
		// The SSE covers only the points the model was fitted to.
		sse = 0;
		for (int i = 0; i < this.x.length; i++) {
			double r = this.y[i] - yHat(this.x[i]);
			sse += r * r;
		}
	}

	/** Means, sums of squares, extremes and the least-squares line of all points. */
	private void linearStatistics() {
		int n = dataX.length;
		minX = minY = Double.MAX_VALUE;
		maxX = maxY = -Double.MAX_VALUE;
		for (int i = 0; i < n; i++) {
			xBar += dataX[i];
			yBar += dataY[i];
			minX = Math.min(minX, dataX[i]); maxX = Math.max(maxX, dataX[i]);
			minY = Math.min(minY, dataY[i]); maxY = Math.max(maxY, dataY[i]);
		}
		xBar /= n;
		yBar /= n;
		for (int i = 0; i < n; i++) {
			sxx += (dataX[i] - xBar) * (dataX[i] - xBar);
			syy += (dataY[i] - yBar) * (dataY[i] - yBar);
			sxy += (dataX[i] - xBar) * (dataY[i] - yBar);
		}
		slope = sxy / sxx;
		intercept = yBar - slope * xBar;
	}

	/** Leaves out the points outside the model's domain (logarithms of x or y). */
	private void selectPoints() {
		int n = 0;
		boolean[] ok = new boolean[dataX.length];
		for (int i = 0; i < dataX.length; i++) {
			// 46 needs y > 0, 47 needs x > 0, and 48 needs both.
			ok[i] = !((model == 46 || model == 48) && dataY[i] <= 0) && !((model == 47 || model == 48) && dataX[i] <= 0);
			if (ok[i]) n++;
		}
		x = new double[n];
		y = new double[n];
		for (int i = 0, k = 0; i < dataX.length; i++) {
			if (ok[i]) { x[k] = dataX[i]; y[k++] = dataY[i]; }
		}
	}

	/** Exponential, logarithmic and power models as a line through transformed points. */
	private void transformed() {
		int n = x.length;
		double[] u = new double[n], v = new double[n];
		for (int i = 0; i < n; i++) {
			// 46 fits ln y = ln a + x ln b, 47 fits y = a + b ln x, and 48 fits ln y = ln a + b ln
			// x; the switch below undoes the logarithms.
			u[i] = model == 46 ? x[i] : Math.log(x[i]);
			v[i] = model == 47 ? y[i] : Math.log(y[i]);
		}
		double[] line = line(u, v);
		nParms = 2;
		switch (model) {
		case 46: coef = new double[] { Math.exp(line[0]), Math.exp(line[1]) }; break;
		case 47: coef = new double[] { line[0], line[1] }; break;
		default: coef = new double[] { Math.exp(line[0]), line[1] };
		}
	}

	/** {intercept, slope} of the least-squares line of v on u. */
	private static double[] line(double[] u, double[] v) {
		int n = u.length;
		double ub = 0, vb = 0, suu = 0, suv = 0;
		for (int i = 0; i < n; i++) { ub += u[i]; vb += v[i]; }
		ub /= n; vb /= n;
		for (int i = 0; i < n; i++) {
			suu += (u[i] - ub) * (u[i] - ub);
			suv += (u[i] - ub) * (v[i] - vb);
		}
		// If all u are equal, suu is 0 and the slope is not finite.
		double b = suv / suu;
		return new double[] { vb - b * ub, b };
	}

	private void polynomial(int d) {
		coef = polyFit(d);
		nParms = d + 1;
	}

	private double[] polyFit(int d) {
		// Degree 1 uses the plain least-squares line rather than Fit.
		if (d == 1) return line(x, y);
		Fit fit = new Fit(x, y, d);
		double[] z = fit.getParameters();
		// A singular system gives all-zero coefficients, so yHat is 0 everywhere.
		if (fit.GAUSS_SINGULAR || z == null) return new double[d + 1];
		return z.clone();
	}

	/**
	 * The degree (1 to 6, below the number of points) with the smallest residual mean square; a
	 * higher degree is taken only when it lowers it by more than a hundredth.
	 */
	private int chooseDegree() {
		int n = x.length, best = 1;
		double bestMS = Double.MAX_VALUE;
		// The limit n - 2 leaves at least one degree of freedom for ms; with fewer than 3 points
		// the loop never runs and the degree stays 1.
		for (int d = 1; d <= Math.min(6, n - 2); d++) {
			double[] c = polyFit(d);
			double s = 0;
			for (int i = 0; i < n; i++) {
				double r = y[i] - poly(c, x[i]);
				s += r * r;
			}
			double ms = s / (n - d - 1);
			// Degree 1 is always taken as the baseline. A higher degree must bring ms below 99% of
			// the best, and once the best is below 1e-20 no higher degree is tried.
			if (ms < bestMS * 0.99 || d == 1) {
				if (bestMS < 1e-20 && d > 1) break;
				best = d;
				bestMS = ms;
			}
		}
		return best;
	}

	private static double poly(double[] c, double x) {
		double v = 0;
		// Horner evaluation, with c[k] multiplying x^k.
		for (int k = c.length - 1; k >= 0; k--) v = v * x + c[k];
		return v;
	}

	public double yHat(double x) {
		switch (model) {
		case 46: return coef[0] * Math.pow(coef[1], x);
		case 47: return coef[0] + coef[1] * Math.log(x);
		case 48: return coef[0] * Math.pow(x, coef[1]);
		case 58:
			try {
				// A failed evaluation or a result that is not a number gives NaN, which the graph
				// leaves undrawn.
				Object o = cf.computeFunction(interpreter, new Object[] { new Double(x) });
				return o instanceof Number ? ((Number) o).doubleValue() : Double.NaN;
			} catch (RuntimeException e) {
				return Double.NaN;
			}
		case 73: return coef[0] * Math.sin(coef[1] * x + coef[2]) + coef[3];
		default: return poly(coef, x);
		}
	}

	public String getModelEq(NumberFormat nf) {
		return getModelEq(nf, false);
	}

	/**
	 * The model equation, "y=..." in the parser's notation, or in TeX for drawing when markup is
	 * true. A null format writes the numbers in full.
	 */
	public String getModelEq(NumberFormat nf, boolean markup) {
		if (nf == null) {
			// The US locale and no grouping write numbers as plain "1234.5".
			nf = NumberFormat.getNumberInstance(java.util.Locale.US);
			nf.setGroupingUsed(false);
			nf.setMaximumFractionDigits(12);
		}
		String times = markup ? "" : "*";
		switch (model) {
		case 46:
			// a = 2 and b = 3 give "y=2*3^x".
			return "y=" + num(nf, coef[0]) + (markup ? "\\cdot " : "*") + num(nf, coef[1]) + (markup ? "^{x}" : "^x");
		case 47:
			return "y=" + num(nf, coef[0]) + sign(nf, coef[1]) + times + (markup ? "\\ln x" : "ln(x)");
		case 48:
			// A negative exponent is put in parentheses: "x^(-0.5)".
			return "y=" + num(nf, coef[0]) + times + (markup ? "x^{" + num(nf, coef[1]) + "}" : "x^" + paren(nf, coef[1]));
		case 58: {
			String def = cf.getDefinition();
			int i = def.indexOf(":=");
			// Only the text after ":=" in the definition is kept.
			return "y=" + (i >= 0 ? def.substring(i + 2) : def);
		}
		case 73:
			return "y=" + num(nf, coef[0]) + times + (markup ? "\\sin(" : "sin(") + num(nf, coef[1]) + times + "x"
				+ sign(nf, coef[2]) + ")" + sign(nf, coef[3]);
		default: {
			StringBuffer s = new StringBuffer("y=");
			boolean first = true;
			// Highest power first: coef {1, -2, 3} gives "y=3*x^2-2*x+1".
			for (int k = coef.length - 1; k >= 0; k--) {
				s.append(first ? num(nf, coef[k]) : sign(nf, coef[k]));
				first = false;
				if (k > 0) s.append(times).append("x");
				if (k > 1) s.append(markup ? "^{" + k + "}" : "^" + k);
			}
			return s.toString();
		}
		}
	}

	private static String num(NumberFormat nf, double v) {
		return nf.format(v);
	}

	private static String paren(NumberFormat nf, double v) {
		return v < 0 ? "(" + nf.format(v) + ")" : nf.format(v);
	}

	/** v with its sign as an operator: "+2" or "-2". */
	private static String sign(NumberFormat nf, double v) {
		// A negative value that formats as zero is written "+0" rather than "-0".
		return v < 0 && !nf.format(-v).equals(nf.format(0)) ? "-" + nf.format(-v) : "+" + nf.format(Math.abs(v));
	}

	public double[] getX() { return x; }
	public double[] getY() { return y; }
	public double[] getDataX() { return dataX; }
	public double[] getDataY() { return dataY; }

	/** Row 0 the x values, row 1 the residuals y - yHat(x), row 2 the predicted values, in data order. */
	public double[][] getResiduals() {
		// One column per fitted point, so points left out by selectPoints do not appear.
		double[][] r = new double[3][x.length];
		for (int i = 0; i < x.length; i++) {
			r[0][i] = x[i];
			r[2][i] = yHat(x[i]);
			r[1][i] = y[i] - r[2][i];
		}
		return r;
	}

	public double getXBar() { return xBar; }
	public double getYBar() { return yBar; }
	/** Slope of the least-squares line. */
	public double getSlope() { return slope; }
	/** Intercept of the least-squares line. */
	public double getIntercept() { return intercept; }
	/** Sum of squared residuals of the model. */
	public double getSSE() { return sse; }
	/** SSE over the degrees of freedom left after the fitted parameters. */
	public double getMSE() { return sse / Math.max(1, x.length - nParms); }
	public double getSxx() { return sxx; }
	public double getSyy() { return syy; }
	/**
	 * Pearson r is taken over all points.
	 */
	public double getPearsonR() { return sxy / Math.sqrt(sxx * syy); }
	public double getMinX() { return minX; }
	public double getMaxX() { return maxX; }
	public double getMinY() { return minY; }
	public double getMaxY() { return maxY; }
	public int getDegree() { return degree; }
}
