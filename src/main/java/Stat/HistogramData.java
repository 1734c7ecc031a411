package Stat;

import java.text.NumberFormat;

/**
 * Histogram model backed by a list of values: the values are counted in numberBins bins of width
 * dx between the class marks of a pretty scale.
 */
public class HistogramData implements HistogramIF {

	public static final double log10 = Math.log(10);

	public NumberFormat nf = NumberFormat.getNumberInstance();
	public PrettyScaleData psd;

	protected int numberBins = 10;
	protected int size;
	protected double dx;
	protected DoubleArrayList dal;
	protected double[] classMark;

	protected double[] data = new double[0];
	protected int[] binCount;
	protected String[] classMarkLabel;
	protected double minData, maxData;

	public HistogramData() {
		setData(new double[0], 0);
	}

	public HistogramData(double[] data) {
		setData(data, data.length);
	}

	/**
	 * Takes the first n values. The scale is kept while all values fit on it; otherwise it is
	 * rebuilt around the data.
	 */
	public void setData(double[] data, int n) {
		this.data = data;
		size = n;
		dal = new DoubleArrayList(data, n);
		// The extremes start inverted so the first value replaces both; with no values they stay
		// inverted.
		minData = Double.MAX_VALUE;
		maxData = -Double.MAX_VALUE;
		for (int i = 0; i < n; i++) {
			minData = Math.min(minData, data[i]);
			maxData = Math.max(maxData, data[i]);
		}
		// Empty data never forces a rescale.
		if (psd == null || classMark == null || (n > 0 && (minData < psd.minScale || maxData > psd.maxScale)))
			autoScale();
		else
			calculateBins();
	}

	/** A pretty scale over the data, with a bin width of 1, 2 or 5 times a power of ten. */
	protected void autoScale() {
		double min = size > 0 ? minData : 0, max = size > 0 ? maxData : 1;
		// A single repeated value gets a range one unit wide, because a zero spread has no
		// logarithm.
		if (min == max) { min -= 0.5; max += 0.5; }
		prettyScale(min, max, false);
		double range = psd.maxScale - psd.minScale;
		// The step is a tenth of the power of ten below the range. For range 37 the step is 1, and
		// the multipliers are tried until there are at most 15 bins: 37, then 18.5, then 14.8, so
		// dx is 2.5.
		double step = Math.pow(10, Math.floor(Math.log(range) / log10) - 1);
		double[] mult = { 1, 2, 2.5, 5, 10 };
		dx = step * 10;
		for (int i = 0; i < mult.length; i++) {
			if (range / (step * mult[i]) <= 15) { dx = step * mult[i]; break; }
		}
		// The 1e-9 keeps a quotient like 2.9999999 from flooring to 2.
		psd.minScale = Math.floor(psd.minScale / dx + 1e-9) * dx;
		numberBins = Math.max(1, (int) Math.ceil((psd.maxScale - psd.minScale) / dx - 1e-9));
		// The maximum is moved up so the bins span the scale exactly: 0..37 with dx 2.5 gives 15
		// bins and a maximum of 37.5.
		psd.maxScale = psd.minScale + numberBins * dx;
		calculateBins();
	}

	/**
	 * Sets psd to a scale over min..max: with useData the bounds as given, otherwise widened to
	 * half steps of the power of ten of the doubled spread.
	 */
	public void prettyScale(double min, double max, boolean useData) {
		double doubleMin = 2 * min;
		double doubleMax = 2 * max;
		// For 3..8 the doubled bounds are 6..16, the spread is 10, the exponent is 1 and p is 10.
		// The bounds become 0/2 and 20/2, so the scale is 0..10.
		long exponent = Math.round(Math.floor(Math.log(doubleMax - doubleMin) / log10));
		if (useData) {
			psd = new PrettyScaleData(min, max, exponent);
		} else {
			double p = Math.exp(log10 * exponent);
			psd = new PrettyScaleData(p * Math.round(Math.floor(doubleMin / p)) / 2,
				p * Math.round(Math.ceil(doubleMax / p)) / 2, exponent);
		}
		nf.setMinimumFractionDigits(0);
		// Labels have at least two fraction digits, and more when spreadPower is below zero.
		nf.setMaximumFractionDigits((int) Math.max(2, 2 - psd.spreadPower));
	}

	/** Class marks from psd.minScale in steps of dx, and the count of values in each bin. */
	private void calculateBins() {
		if (numberBins < 1) numberBins = 1;
		classMark = new double[numberBins + 1];
		classMarkLabel = new String[numberBins + 1];
		for (int i = 0; i <= numberBins; i++) {
			classMark[i] = psd.minScale + i * dx;
			classMarkLabel[i] = nf.format(classMark[i]);
		}
		binCount = new int[numberBins];
		for (int i = 0; i < size; i++) {
			double v = data[i];
			// Values outside the marks are not counted; the top mark itself is counted.
			if (v < classMark[0] || v > classMark[numberBins]) continue;
			// the top mark is counted in the last bin
			int k = Math.min((int) Math.floor((v - classMark[0]) / dx + 1e-9), numberBins - 1);
			binCount[k]++;
		}
	}

	public int getNumberBins() { return numberBins; }

	public int[] getBinCount() { return binCount; }

	public double getMin() { return psd.minScale; }

	public double getMax() { return psd.maxScale; }

	public boolean useClassMarkLabels() { return true; }

	public double[] getClassMarks() { return classMark; }

	public String[] getClassMarkLabels() { return classMarkLabel; }

	/**
	 * Keeps both ends of the scale and derives the width from them.
	 */
	public void setNumberBins(int numberBins) {
		if (numberBins < 1) return;
		this.numberBins = numberBins;
		dx = (psd.maxScale - psd.minScale) / numberBins;
		calculateBins();
	}

	/** Bins of the given width from the scale minimum, enough to reach the scale maximum. */
	public void setBinWidth(double binWidth) {
		if (binWidth <= 0) return;
		dx = binWidth;
		// Keeps the width and rounds the maximum up to a whole number of bins.
		numberBins = Math.max(1, (int) Math.ceil((psd.maxScale - psd.minScale) / dx - 1e-9));
		psd.maxScale = psd.minScale + numberBins * dx;
		calculateBins();
	}

	public double getBinWidth() { return dx; }

	public int maxBinValue() {
		int max = 0;
		for (int i = 0; i < binCount.length; i++) max = Math.max(max, binCount[i]);
		return max;
	}

	/** Moves the scale minimum, keeping the number of bins. */
	public void setMin(double min, int n) {
		// A minimum at or above the maximum is ignored; the bin width is then recomputed from the
		// new span.
		if (min >= psd.maxScale) return;
		psd.minScale = min;
		setNumberBins(numberBins);
	}

	/** Moves the scale maximum, keeping the number of bins. */
	public void setMax(double max, int n) {
		if (max <= psd.minScale) return;
		psd.maxScale = max;
		setNumberBins(numberBins);
	}

	public double[] getData() {
		// Returns only the first size values, since the array given to setData may be longer.
		double[] d = new double[size];
		System.arraycopy(data, 0, d, 0, size);
		return d;
	}

	public DoubleArrayList getDAL() { return dal; }

	public int getDataCount() { return size; }
}
