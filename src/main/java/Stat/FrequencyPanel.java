/*
 * Draws a bar chart of a table held in freq as rows by columns, with one bar per column, through
 * the histogram panel it extends. setPlotInfo turns the table into whole-number bar heights,
 * column-name labels and an axis scale from prettyScale. Several of the other histogram methods
 * only print or return placeholder values. setTable has an empty body here, so nr, nc, freq and
 * colNames must hold values before setPlotInfo runs.
 */
package Stat;

import Spreadsheet.DataSheetModel;

import java.awt.Graphics;
import java.text.NumberFormat;
import java.util.Vector;

public class FrequencyPanel extends HistogramPanel {
	static public final int DISCRETE = 1;
	static public final int CONTINUOUS = 2;
	static public final int STACKED = 1;

	protected int[] binCount = { 0 };
	protected double[] classMarks = null;
	protected String[] classMarkLabels = null;
	protected double minValue;
	protected double maxValue;
	protected int maxBin;
	public PrettyScaleData psd;
	public NumberFormat nf ;
	protected int binWidth;
	protected double dummy[] = { 0d };
	protected Vector data;
	protected double dx;
	protected int numberBins;

	protected int graphType = DISCRETE;
	/**
	 * When true, a column's bar is the sum of its cells; otherwise it is the largest cell.
	 */
	protected boolean stack = false;
	/**
	 * Private and only ever set to null here, so getMax returns getNumberBins() and recomputeBins
	 * takes its scaling branch.
	 */
	private HistogramBox box ;

	protected DataSheetModel dsm;
	protected int[] cols;
	protected String[] rowNames;
	protected String[] colNames;
	protected double[][] freq;
	protected int nr,nc;
			
	public FrequencyPanel( DataSheetModel nSM, int[] nCols ){
		
		dsm = nSM;
		cols = nCols;
		
		box = null;
		binWidth = 30;
		maxBin =  0;
		numberBins = 10;
		topOffset = 0;
		bottomOffset = 30;
		grid = true;
		nf = NumberFormat.getNumberInstance();
		maxValue = -Double.MAX_VALUE;
		minValue = Double.MAX_VALUE;
		setTable();
	}
	public void setTable(){
	
		
	}
	/**
	 * One bin per column, plus a trailing blank label at index numberBins. Each column's bar is its
	 * stacked total or its largest cell, rounded up. binCount is indexed by column.
	 */
	public void setPlotInfo() {
		maxBin=0;
		numberBins = nc;
		binCount = new int[numberBins];
		classMark = new double[numberBins + 1];
		classMarkLabels = new String[numberBins + 1];

		for (int i=0; i<numberBins; i++) {
			binCount[i] = 0;
			classMark[i] = i;
			classMarkLabels[i] = colNames[i];
		}
		classMarkLabels[numberBins] = " ";
		classMark[numberBins] = numberBins;

		for(int j=0; j<nc; j++) {
			binCount[j] = 0;
			double total = 0;
			for(int i=0; i<nr; i++) {
				if( stack )
					total += freq[i][j];
				else if(freq[i][j] > total) {
					total = freq[i][j];
				}
			}
			// Heights round up, so cells {2.3, 5.1} give 6 unstacked and 8 stacked (from 7.4).
			binCount[j] = (int)Math.ceil((total));
			if (total > maxBin)
				maxBin = (int)Math.ceil( total ); 
		}
		minValue = 0;
		maxValue = numberBins;
		// preScaled keeps 0 and numberBins as the exact axis bounds.
		prettyScale(minValue,maxValue, true);
	}
	public void setTitle( String t ){
		super.setTitle(null,t);
	}
	public void paint( Graphics g) {
		super.paint(g);
	}
	public void recompute(){
		System.out.println("FreqPanel recompute");
		recomputeBins();
		
	}
	public void recomputeBins(){
		System.out.println("FreqPanel recompute");
		if( box != null ) {
			calculateBins();
		}
		else {
			// Equal bounds would make prettyScale take the log of a zero range.
			if( minValue == maxValue ) {
				maxValue = maxValue + 1;
			}
			prettyScale(minValue,maxValue, false);
			int digits = (int) Math.max(2, 2 + psd.spreadPower);
			nf.setMinimumFractionDigits( 0 );
			nf.setMaximumFractionDigits( digits );
		}
	}
	private void calculateBins() {
		System.out.println("FreqPanel calculateBins");
	}
	public NumberFormat getNumberFormat() {
		return nf;
	}
	public PrettyScaleData getPsd() { return psd; }
	/**
	 * power is the floor of the log of twice the range, taken with HistogramData.log10. Without
	 * preScaled, the doubled bounds are divided by exp(HistogramData.log10*power), floored or
	 * ceiled to whole numbers, scaled back and halved. This moves each bound outward to a multiple
	 * of half that step.
	 */
	public void prettyScale( double nMin, double nMax, boolean preScaled ){
		double min = 2 * nMin;
		double max = 2 * nMax;
		double range = (max - min);
		double logRange = Math.log(range)/HistogramData.log10;
		long power = Math.round( Math.floor( logRange) );
		if( preScaled )
			psd = new PrettyScaleData( nMin, nMax, power );
		else {
			double tmin = (   min / Math.exp( HistogramData.log10 * power  )  );
			double tmax = (   max / Math.exp( HistogramData.log10 * power  )  );
			double min2 = (   Math.exp( HistogramData.log10 * power  ) * ( Math.round(  Math.floor( tmin ) )     ) ) / 2;
			double max2 = (   Math.exp( HistogramData.log10 * power  ) * ( Math.round(  Math.ceil( tmax ) )     ) ) / 2;
			psd = new PrettyScaleData( min2, max2, power );
		}
	}
	public int getNumberBins(){ return numberBins; }
	public int[] getBinCount(){ return binCount; }
	public double getMin(){
		return  minValue;
	}    
	public double getMax(){
		return (box==null) ? getNumberBins() : maxValue;
	}
	public boolean useClassMarkLabels() {  
		return true;
	}
	public double[] getClassMarks() {
		return classMark;
	}
	public String[] getClassMarkLabels(){
		return classMarkLabels;
	}
	public double getBinWidth(){
		// After setPlotInfo the class marks are 0, 1, 2, ..., so this returns 1.
		return (classMark[1] - classMark[0]);
	}
	public int maxBinValue(){
		return maxBin;
	}
	public void setNumberBins(  int nBins  ){ 

		// psd must already exist; minScale 0, maxScale 10 and 5 bins give dx = 2.
		dx = ( psd.maxScale -  psd.minScale ) / nBins;
		setBinWidth( dx );
	}
	public void setBinWidth( double nDx ){
		System.out.println("FreqPanel setBinWidth");
	}
	public void setMin( double nMin, int trunc) {
	}
	public void setMax( double nMax, int trunc) {
	}
	public double[] getData() {
		System.out.println("FreqPanel getData");
		// Returns the placeholder array {0} rather than table values.
		return dummy;
	}
	public int getDataCount(){
		System.out.println("FreqPanel getDataCount");
		return nc;
	}
	public DoubleArrayList getDAL() {
		System.out.println("FreqPanel getDAL");
		return dal;
	}

}
