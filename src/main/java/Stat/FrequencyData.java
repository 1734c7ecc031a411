/*
 * Adapts categories with counts to the histogram data interface, with one bin per category.
 * getData expands the counts back into raw values, so cat {1,2} with freq {2,1} gives {1,1,2}.
 */
package Stat;

public class FrequencyData extends HistogramData {

	double cat[];
	int freq[];

	public FrequencyData(double nCat[], int nFreq[] ){	
		super();
		setData(nCat, nCat.length);
		numberBins = nCat.length;
		// The bin width is the spacing of the first two categories, or 1 when there is only one
		// category.
		dx = (nCat.length>1) ? nCat[1] - nCat[0] : 1;
		cat = nCat;
		freq = nFreq;
	}
	public int maxBinValue(){
		int max=0;
		for (int i=0; i<freq.length; i++) {
			max = Math.max(max,freq[i]);
		}
		return max;
	}
	private void calculateBins(){
		
		size = 0;
		for (int i=0; i<freq.length; i++) {
			size += freq[i];
		}
	}  
	public int[] getBinCount(){
		return freq; 
	}	
	public boolean useClassMarkLabels() {  	return false;	}
	public double[] getClassMarks() {
		return cat;
	}
	public double[] getData(){
		calculateBins();
		double[] data = new double[size];
		int dataIdx=0;
		for (int i=0; i<cat.length; i++) {
			for (int j=0; j<freq[i]; j++) {
				data[dataIdx++] = cat[i];
			}
		}
		return data;
	}
	public DoubleArrayList getDAL() {
		if (dal==null)
			dal = new DoubleArrayList( getData() );
		return dal;
	}
	public String[] getClassMarkLabels(){
		String[] labels = new String[numberBins];
		int digits = (int) Math.max(2, 2 + psd.spreadPower);
		nf.setMinimumFractionDigits( 1 );
		nf.setMaximumFractionDigits( digits );
		for (int i=0; i<numberBins; i++)
			labels[i] = nf.format( classMark[i] );

		return labels;

	}
	/**
	 * Empty, so the bins stay fixed to the categories.
	 */
	public void setNumberBins( int bins ){ 
	}

	public void setBinWidth( int w ){
	}



}
