package Stat;

import cern.jet.stat.Gamma;

/**
 * Distribution functions. The cumulative ones with Colt's names and argument orders hand on to
 * cern.jet.stat.Probability; the densities, the F distribution, the chi-square critical value and
 * the left-tail t quantile are computed here.
 */
public class Probability {

	protected Probability() {
	}

	/** Standard normal cumulative distribution. */
	public static double normal(double x) {
		return cern.jet.stat.Probability.normal(x);
	}

	/** Normal cumulative distribution with the given mean and variance. */
	public static double normal(double mean, double variance, double x) {
		return cern.jet.stat.Probability.normal(mean, variance, x);
	}

	/** The x with normal(x) = p. */
	public static double normalInverse(double p) {
		return cern.jet.stat.Probability.normalInverse(p);
	}

	public static double normalPDF(double mean, double sd, double x) {
		double z = (x - mean) / sd;
		return Math.exp(-z * z / 2) / (sd * Math.sqrt(2 * Math.PI));
	}

	/** Sum of the binomial probabilities of 0..k successes in n trials; 0 for k below 0. */
	public static double binomial(int k, int n, double p) {
		if (k < 0) return 0.0;
		return cern.jet.stat.Probability.binomial(k, n, p);
	}

	/** Sum of the Poisson probabilities of 0..k events; 0 for k below 0. */
	public static double poisson(int k, double mean) {
		if (k < 0) return 0.0;
		return cern.jet.stat.Probability.poisson(k, mean);
	}

	/** Area under the chi-square density from 0 to x. */
	public static double chiSquare(double df, double x) {
		if (x <= 0) return 0.0;
		return cern.jet.stat.Probability.chiSquare(df, x);
	}

	public static double chiSquarePDF(double x, double df) {
		if (x < 0) return 0.0;
		// At x = 0, df 2 gives exp(0)/2 = 0.5; below 2 the density diverges, and above 2 it is 0.
		if (x == 0) return df == 2 ? 0.5 : (df < 2 ? Double.POSITIVE_INFINITY : 0.0);
		double k = df / 2;
		return Math.exp((k - 1) * Math.log(x) - x / 2 - k * Math.log(2) - Gamma.logGamma(k));
	}

	/** The x whose upper-tail chi-square area with df degrees of freedom is alpha. */
	public static double chiSquareCriticalValue(int df, double alpha) {
		// Doubles hi until the upper tail at hi is at most alpha, then bisects until the interval
		// is within 1e-12 of hi or 200 steps have run.
		double lo = 0, hi = Math.max(1, df);
		while (1 - chiSquare(df, hi) > alpha) hi *= 2;
		for (int i = 0; i < 200 && hi - lo > 1e-12 * hi; i++) {
			double mid = (lo + hi) / 2;
			if (1 - chiSquare(df, mid) > alpha) lo = mid; else hi = mid;
		}
		return (lo + hi) / 2;
	}

	/** Area under the Student t density with df degrees of freedom from minus infinity to t. */
	public static double studentT(double df, double t) {
		return cern.jet.stat.Probability.studentT(df, t);
	}

	/** The t whose left-tail area (studentT) with df degrees of freedom is area. */
	public static double studentTInverse(double area, int df) {
		// The median is returned directly.
		if (area == 0.5) return 0.0;
		// Colt's inverse takes the two-tailed area outside +-t.
		double t = cern.jet.stat.Probability.studentTInverse(2 * Math.min(area, 1 - area), df);
		// An area of 0.025 asks Colt for two-tailed 0.05 and returns the negative t.
		return area < 0.5 ? -t : t;
	}

	public static double tPDF(double x, double df) {
		return Math.exp(Gamma.logGamma((df + 1) / 2) - Gamma.logGamma(df / 2)
			- (df + 1) / 2 * Math.log(1 + x * x / df)) / Math.sqrt(df * Math.PI);
	}

	public static double fPDF(double x, double d1, double d2) {
		if (x < 0) return 0.0;
		// At x = 0, d1 2 gives a density of 1; below 2 it diverges, and above 2 it is 0.
		if (x == 0) return d1 == 2 ? 1.0 : (d1 < 2 ? Double.POSITIVE_INFINITY : 0.0);
		return Math.exp(d1 / 2 * Math.log(d1) + d2 / 2 * Math.log(d2) + (d1 / 2 - 1) * Math.log(x)
			- (d1 + d2) / 2 * Math.log(d2 + d1 * x)
			- (Gamma.logGamma(d1 / 2) + Gamma.logGamma(d2 / 2) - Gamma.logGamma((d1 + d2) / 2)));
	}

	/** Area under the F density with d1, d2 degrees of freedom from 0 to x. */
	public static double fCDF(double x, double d1, double d2) {
		if (x <= 0) return 0.0;
		// Without this check, infinite x would make infinity over infinity in the beta argument,
		// which is NaN.
		if (Double.isInfinite(x)) return 1.0;
		// The F CDF is the regularized incomplete beta at d1x/(d1x+d2).
		return Gamma.incompleteBeta(d1 / 2, d2 / 2, d1 * x / (d1 * x + d2));
	}
}
