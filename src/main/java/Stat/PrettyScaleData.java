/*
 * Holds two scale bounds and a spread value in public fields, set by its constructor.
 */
package Stat;

public class PrettyScaleData {
	
	public double minScale, maxScale;
	public long spreadPower;
	
	public PrettyScaleData(double min, double max, long spread) {
		this.minScale=min; this.maxScale=max; this.spreadPower=spread;
	}

}
