/*
 * Describes the model a histogram view reads: bin counts, class marks and labels, range and raw
 * data. HistogramPanel reads class marks at indexes 0 through getNumberBins, so it expects one
 * more mark than bins.
 */
package Stat;

public interface HistogramIF {
    public int getNumberBins();
    public int[] getBinCount();
    public double getMin();
    public double getMax();
    public boolean useClassMarkLabels();
    public double[] getClassMarks();
    public String[] getClassMarkLabels();
    public void setNumberBins(int numberBins);
    public void setBinWidth(double binWidth);
    public double getBinWidth();
    public int maxBinValue();
    public void setMin(double min,int n);
    public void setMax(double max,int n);
    public double[] getData();
    public DoubleArrayList getDAL();
    public int getDataCount();

}
