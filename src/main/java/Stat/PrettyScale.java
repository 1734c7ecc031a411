/*
 * Turns a data range into rounded scale endpoints and their formatted labels. The constructor does
 * all the work and stores the results, so the getters only read them. It doubles the bounds,
 * rounds them outward at the power of ten of the spread, then halves them. getScaleValues and
 * getScaleLabels then derive five evenly spaced values from the endpoints.
 */
package Stat;

import java.text.NumberFormat;

public class PrettyScale {
	
	static final double log10 = Math.log(10);
	
	protected double minData;

	protected double maxData;

	private double spreadData, logSpreadData, minDataScaled, maxDataScaled, minScaleValue, maxScaleValue;
	
	private long spreadPower;
	
	public PrettyScale(double minData, double maxData) {
		this.minData = 2*minData;		// HACK: to give labels some neighborhood at ends
		this.maxData = 2*maxData;
		spreadData = this.maxData-this.minData;
		if (spreadData == 0) spreadData = (this.maxData != 0) ? Math.abs(this.maxData) : 1;	//constant data: use its magnitude
		//power of 10 corresponding to spreadData
		logSpreadData = Math.log(spreadData)/log10;
		spreadPower = Math.round(Math.floor(logSpreadData));
		minDataScaled = this.minData/Math.exp(log10*spreadPower);
		maxDataScaled = this.maxData/Math.exp(log10*spreadPower);
		// Example with 0.4 and 4.3: doubled to 0.8 and 8.6, spread 7.8, spreadPower 0, floor 0 and
		// ceil 9, halved to 0 and 4.5.
		minScaleValue = Math.exp(log10*spreadPower)*Math.round(Math.floor(minDataScaled))/2;	//round so like 0-5 instead of 0.4-4.3
		maxScaleValue = Math.exp(log10*spreadPower)*Math.round(Math.ceil(maxDataScaled))/2;
		// A spreadPower of -2 gives 3 digits; a spreadPower of 0 or above gives 1.
		maxFractionDigits = (int) Math.max(1,1-1*spreadPower);
		nf.setMinimumFractionDigits(1);
		nf.setMaximumFractionDigits(maxFractionDigits);
		minScaleLabel = nf.format(minScaleValue);	//format gets rid of extra decimal places
		maxScaleLabel = nf.format(maxScaleValue);
	}
	

	public double getMinScaleValue() {
		return minScaleValue;
	}
	
	public double getMaxScaleValue() {
		return maxScaleValue;
	}

	public String getMinScaleLabel() {
		return minScaleLabel;
	}

	public String getMaxScaleLabel() {
		return maxScaleLabel;
	}
	public String[] getScaleLabels() {
		double[] values = getScaleValues();
		String[] result = new String[values.length];
		for (int i=0;i<values.length;i++) {
			result[i] = nf.format(values[i]);
		}
		return result;
	}
	
	public double[] getScaleValues() {
		double result[] = new double[5];
		// The steps are one fifth of the range starting at minScaleValue, so maxScaleValue itself
		// is left out; getScaleValue(5) returns it.
		for(int i=0;i<5;i++) {
			result[i] = ((1-i/5.)*minScaleValue+(i/5.)*maxScaleValue);
		}
		return result;
	}
	
	public double getScaleValue(int i) {
		return ((1-i/5.)*minScaleValue+(i/5.)*maxScaleValue);
	}
	
	private String minScaleLabel, maxScaleLabel; 

	/**
	 * Field initializers run before the constructor body, so the constructor can configure this
	 * format before it is used.
	 */
	NumberFormat nf = NumberFormat.getNumberInstance();
	private int maxFractionDigits = 2;
	
}
