package Stat;

/**
 * Descriptive statistics on a {@link DoubleArrayList}; the computations are Colt's
 * (cern.jet.stat.Descriptive), which works on its own list type.
 */
public class Descriptive {

	public Descriptive() {
	}

	/**
	 * Puts the elements into Colt's own list type, since Colt's methods take only that type.
	 */
	private static cern.colt.list.DoubleArrayList colt(DoubleArrayList dal) {
		return new cern.colt.list.DoubleArrayList(dal.elements());
	}

	public static double min(DoubleArrayList dal) {
		return cern.jet.stat.Descriptive.min(colt(dal));
	}

	public static double max(DoubleArrayList dal) {
		return cern.jet.stat.Descriptive.max(colt(dal));
	}

	public static double mean(DoubleArrayList dal) {
		return cern.jet.stat.Descriptive.mean(colt(dal));
	}

	public static double sum(DoubleArrayList dal) {
		return cern.jet.stat.Descriptive.sum(colt(dal));
	}

	public static double sumOfSquares(DoubleArrayList dal) {
		return cern.jet.stat.Descriptive.sumOfSquares(colt(dal));
	}

	/** The list must be sorted. */
	public static double median(DoubleArrayList sortedDal) {
		return cern.jet.stat.Descriptive.median(colt(sortedDal));
	}

	/** The list must be sorted; phi in [0,1], interpolated between neighbouring values. */
	public static double quantile(DoubleArrayList sortedDal, double phi) {
		return cern.jet.stat.Descriptive.quantile(colt(sortedDal), phi);
	}

	/**
	 * Divides by size - 1, so a single value gives no finite result. For example, values 1, 2, 3
	 * give size 3, sum 6 and sumOfSquares 14, so the variance is (14 - 12) / 2 = 1.
	 */
	public static double sampleVariance(int size, double sum, double sumOfSquares) {
		return cern.jet.stat.Descriptive.sampleVariance(size, sum, sumOfSquares);
	}

	public static double sampleVariance(DoubleArrayList dal, double mean) {
		return cern.jet.stat.Descriptive.sampleVariance(colt(dal), mean);
	}

	/**
	 * The square root of the sample variance (Colt's version multiplies in a small-sample bias
	 * correction, which the tools do not report).
	 */
	public static double sampleStandardDeviation(int size, double sampleVariance) {
		return Math.sqrt(sampleVariance);
	}

	/** Mean of the absolute deviations from mean. */
	public static double meanDeviation(DoubleArrayList dal, double mean) {
		// For example, values 1, 2, 3 with mean 2 give (1 + 0 + 1) / 3, about 0.67.
		return cern.jet.stat.Descriptive.meanDeviation(colt(dal), mean);
	}
}
