package jvx.number;

import java.awt.Color;
import java.awt.Font;

import jv.number.PuInteger;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.object.PsUpdateIf;
import jv.vecmath.PdVector;

/** 
 * This class implements a histogram.
 */
public final class PuHistogram extends PsObject {
	public static final int NUMBINS_USER = 0; // User specifies number of bins.
	public static final int NUMBINS_STURGES = 1;
	public static final int NUMBINS_SCOTT = 2;
	public static final int NUMBINS_FD = 3; // Freedman-Diaconis
	public static final int COUNT_ABSOLUTE = 0;
	public static final int COUNT_RELATIVE = 1;

	protected Color m_backgroundColor;
	protected Color m_backgroundColorDef;
	protected boolean m_enabled = true;

	// display properties
	public static final Color DEFAULT_FILL_COLOR = new Color(50, 50, 200);
	public static final Font DEFAULT_FONT_LABELS = new Font("TimesRoman", Font.PLAIN, 10);
	protected static final Font DEFAULT_FONT_TITLE = new Font("TimesRoman", Font.BOLD, 12);

	// data set description
	protected PdVector m_samples;

	// sample bounds
	protected double m_sampleMin;
	protected double m_sampleMax;
	protected boolean m_bUseSampleBnd;
	protected PdVector m_sampleBnd;

	// count bounds
	protected double m_countMin;
	protected double m_countMax;
	protected boolean m_bUseCountBnd;
	protected PdVector m_countBnd;
	protected PuInteger m_numBins;

	// computed histogram
	protected double m_binBounds [];
	protected double m_binCount [];
	protected double m_binCumulative [];

	// histogram shape and content parameters

	protected boolean m_bShowBorder;
	protected boolean m_bShowCounts;
	protected boolean m_bShowZeroCounts;
	protected boolean m_bShowAxisLabels;
	protected boolean m_bShowAxisTicks;
	protected boolean m_bShowTitle;

	protected String m_title;
	protected String m_xLabel;
	protected String m_yLabel;
	protected int m_classType;
	protected int m_countType;
	protected int m_margins [];

	// bin properties
	protected Color m_fillColor;


////////////////////////////////////////////////////////////////////////////////////////////////////
// Accessors
////////////////////////////////////////////////////////////////////////////////////////////////////


	/**
	* Returns the enable/disable state of sample bounds.
	* @return sample bounds enabled state.
	*/
	public boolean isEnabledSampleBnd() {
		return m_bUseSampleBnd;
	}

	public PdVector getSampleBnd() {
		return m_sampleBnd;
	}
	public void setSampleBnd(double min, double max) {
		m_sampleBnd.set(min, max);
	}
	public void setEnabledSampleBnd(boolean enable) {
		m_bUseSampleBnd = enable;
	}

	/**
	 * Set class type
	 * @param classType The class type of the histogram
	 * @see #NUMBINS_USER
	 * @see #NUMBINS_STURGES
	 * @see #NUMBINS_SCOTT
	 * @see #NUMBINS_FD
	 */
	public void setClassType(int classType) {
		m_classType = classType;
		// The bin count spinner is editable only for user-chosen bins; the other types recompute
		// it in computeHistogram.
		m_numBins.setEnabled(m_classType == NUMBINS_USER);
	}

	/**
	 * Returns the class type of this histogram.
	 * @return The class type of the histogram
	 * @see #NUMBINS_USER
	 * @see #NUMBINS_STURGES
	 * @see #NUMBINS_SCOTT
	 * @see #NUMBINS_FD
	 */
	public int getClassType() {
		return m_classType;
	}


	/**
	* Enable/disable showing the title, adjusting the margins accordingly.
	* @param enable show title state.
	*/
	public void setEnabledShowTitle(boolean enable) {
		// Adjusts the top margin by 20 only on a real state change, so repeated calls with the
		// same value do not shift the margins.
		if (!enable) {
			if (m_bShowTitle)
				m_margins[2] -= 20;
		} else if (!m_bShowTitle)
			m_margins[2] += 20;
		m_bShowTitle = enable;
	}

////////////////////////////////////////////////////////////////////////////////////////////////////
// Basic methods
////////////////////////////////////////////////////////////////////////////////////////////////////


	/** 
	* Reset panel to its default values.
	*/
	public void reset() {
		init();
		updatePanels(this);
	}


	/**
	* Returns the enable/disable state of the panel.
	* @return enable state.
	*/
	public boolean isEnabled() {
		return m_enabled;
	}

	/**
	* Get background color.
	* @return background color.
	*/
	public Color getBackground() {
		return m_backgroundColor;
	}

	/**
	* Set background color.
	* @param color background color.
	*/
	public void setBackground(Color color) {
		m_backgroundColorDef = color;
		m_backgroundColor = color;
	}

	/**
	* Set the label of the x-Axis.
	* @param title the label of the x-axis.
	*/
	public void setXAxisLabel(String title) {
		m_xLabel = title;
	}

	/**
	* Constructor requires name.
	*/
	public PuHistogram(String name, PsUpdateIf parent) {
		setTag(4);
		setParent(parent);
		setName(name);

		// Margins are indexed 0..3 and are changed by fixed amounts in the show-title, axis-label
		// and axis-tick setters; the base values here are what remain when all are off.
		m_margins = new int[] {10, 10, 20, 10};

		m_bShowTitle = false;
		m_bShowAxisLabels = false;
		m_bShowAxisTicks = false;
		m_bShowCounts = false;

		m_samples = new PdVector();
		m_numBins = new PuInteger("Number of Bins", this);
		init();
	}

	public void setEnabledShowAxisLabels(boolean enable) {
		// Labels add 12 to margins 0 and 1, only when the state actually flips, keeping the
		// margins paired with the flag.
		if (!enable) {
			if (m_bShowAxisLabels) {
				m_margins[0] -= 12;
				m_margins[1] -= 12;
			}
		} else if (!m_bShowAxisLabels) {
			m_margins[0] += 12;
			m_margins[1] += 12;
		}
		m_bShowAxisLabels = enable;
	}

	/**
	* Compute the histogram. Stores all data into member variables.
	*/
	private void computeHistogram() {
		// Get real bounds of sample data.

		if (m_bUseSampleBnd) {
			// With bounds enabled, the range comes from m_sampleBnd and samples outside it are
			// ignored in all counts.
			m_sampleMin = m_sampleBnd.getEntry(0);
			m_sampleMax = m_sampleBnd.getEntry(1);
		} else {
			m_sampleMin = m_samples.min();
			m_sampleMax = m_samples.max();
		}

		// Make sure some of the samples are in the range.
		int numSamples = m_samples.getSize();
		double sample;
		int sampleCount = 0;
		for (int i = 0; i < numSamples; i++) {
			sample = m_samples.getEntry(i);
			if (m_sampleMin <= sample && sample <= m_sampleMax)
				sampleCount++;
		}
		// If no sample lies in the range, the previous bin arrays and count bounds are left
		// unchanged.
		if (sampleCount < 1) {
			return;
		}

		// Compute number of bins.

		int numBins = m_numBins.getValue();
		switch (m_classType) {
			case NUMBINS_USER:
				break;
			case NUMBINS_STURGES:
				// Every automatic type currently uses the same rule ceil(1 + log2(n)) over all
				// samples, not just those in range; for n = 100 this gives ceil(7.64) = 8 bins.
				numBins = (int) Math.ceil(1 + (Math.log(numSamples) / Math.log(2)));
				break;
			case NUMBINS_SCOTT:
				numBins = (int) Math.ceil(1 + (Math.log(numSamples) / Math.log(2)));
				break;
			case NUMBINS_FD:
			default:
				numBins = (int) Math.ceil(1 + (Math.log(numSamples) / Math.log(2)));
		}

		// Writing back only on change keeps the spinner in sync with the computed count.
		if (m_classType != NUMBINS_USER && m_numBins.getValue() != numBins) {
			m_numBins.setValue(numBins);
		}

		m_binBounds = new double[numBins + 1];
		m_binCumulative = new double[numBins + 1];
		m_binCount = new double[numBins];

		// Bins have equal width; with min 0, max 1 and 5 bins, the bounds are 0, 0.2, 0.4, 0.6,
		// 0.8, 1.
		double binSize = (m_sampleMax - m_sampleMin) / (double) numBins;
		for (int i = 0; i <= numBins; i++) {
			m_binBounds[i] = m_sampleMin + (i * binSize);
		}

		// count how many values go in each bin
		m_binCumulative[0] = 0;
		// m_binCumulative[i] counts in-range samples at or below bound i, so a sample equal to an
		// inner bound falls in the lower bin and the minimum lands in the first bin.
		for (int i = 1; i <= numBins; i++) {
			m_binCumulative[i] = 0;
			for (int j = 0; j < numSamples; j++) {
				sample = m_samples.getEntry(j);
				if (sample < m_sampleMin)
					continue;
				if (m_sampleMax < sample)
					continue;
				if (sample <= m_binBounds[i]) {
					m_binCumulative[i]++;
				}
			}
		}

		for (int i = 0; i < numBins; i++) {
			if (m_countType == COUNT_RELATIVE) {
				// Relative counts divide by the in-range sample count, so they sum to 1 over the
				// bins.
				m_binCount[i] = (m_binCumulative[i + 1] - m_binCumulative[i]) / (double)(sampleCount);
			} else {
				m_binCount[i] = m_binCumulative[i + 1] - m_binCumulative[i];
			}

			// Because of the else-if, an element below the running minimum is never also tested
			// for a new maximum; this holds since the minimum and maximum start at the same first
			// count.
			if (i == 0) {
				m_countMin = m_binCount[0];
				m_countMax = m_binCount[0];
			} else if (m_binCount[i] < m_countMin) {
				m_countMin = m_binCount[i];
			} else if (m_binCount[i] > m_countMax) {
				m_countMax = m_binCount[i];
			}
		}
	}

	/**
	 * Returns the state of the show title check box.
	 * @return show title state.
	 */
	public boolean isEnabledShowTitle() {
		return m_bShowTitle;
	}


	/**
	 * Returns the current number of bins.
	 * @return The current number of bins for this histogram.
	 */
	public int getNumBins() {
		return m_numBins.getValue();
	}

	/**
	 * Absolute or relative count.
	 * @return the count type, COUNT_ABSOLUTE or COUNT_RELATIVE
	 */
	public int getCountType() {
		return m_countType;
	}

	/**
	 * Indicates whether the count should be absolute or relative.
	 * @param countType COUNT_RELATIVE if counts should be a fraction
	 * 		of the number of samples in range, otherwise COUNT_ABSOLUTE
	 */
	public void setCountType(int countType) {
		m_countType = countType;
		if (m_countType == COUNT_RELATIVE) {
			setYAxisLabel("Rel Freq");
		} else {
			setYAxisLabel("Abs Freq");
		}
	}

	/**
	* Set the number of bins.
	* @param numBins number of bins.
	*/
	public void setNumBins(int numBins) {
		m_numBins.setValue(numBins);
	}

	/**
	* Update Method
	* @param event update source.
	*/
	public boolean update(Object event) {
		// Recomputes only for self updates and bin count changes; other sources are passed on
		// without recomputing.
		if (event == this) {
			computeHistogram();
			return super.update(this);
		} else if (event == m_numBins) {
			return update(this);
		} else {
			return super.update(event);
		}
	}


	/**
	* Set the label of the y-Axis.
	* @param title the label of the y-axis.
	*/
	public void setYAxisLabel(String title) {
		m_yLabel = title;
	}

	/**
	* Returns the state of the show axis label check box.
	* @return show axis label state.
	*/
	public boolean isEnabledShowAxisLabels() {
		return m_bShowAxisLabels;
	}

	/**
	 * Ticks widen margins 0, 1 and 3 by 15, 25 and 10, only when the flag flips.
	 */
	public void setEnabledShowAxisTicks(boolean enable) {
		if (!enable) {
			if (m_bShowAxisTicks) {
				m_margins[0] -= 15;
				m_margins[1] -= 25;
				m_margins[3] -= 10;
			}
		} else if (!m_bShowAxisTicks) {
			m_margins[0] += 15;
			m_margins[1] += 25;
			m_margins[3] += 10;
		}
		m_bShowAxisTicks = enable;
	}

	/**
	* Set the title of the histogram.
	* @param title histogram title.
	*/
	public void setTitle(String title) {
		m_title = title;
	}


	/**
	* Enable/disable the showing the count for each class.
	* @param enable true to show class count.
	*/
	public void setEnabledShowCounts(boolean enable) {
		m_bShowCounts = enable;
	}

	/**
	* Returns the state of the show axis ticks check box.
	* @return show axis ticks state.
	*/
	public boolean isEnabledShowAxisTicks() {
		return m_bShowAxisTicks;
	}


	/**
	* Set the sample data for the histogram.
	* @param samples sample data.
	*/
	public void setSamples(PdVector samples) {
		// Null input empties the samples after a warning instead of keeping old data.
		if (samples == null) {
			PsDebug.warning("missing input data");
			m_samples.setSize(0);
			return;
		}
		int size = samples.getSize();
		m_samples.setSize(size);
		m_samples.copy(samples);
	}

	/**
	* Return that the class count value is plotted.
	* @return true to show class count.
	*/
	public boolean isEnabledShowCounts() {
		return m_bShowCounts;
	}

	/** 
	* Initialize panel to its default values.
	*/
	public void init() {
		super.init();

		m_sampleMin = 0.0;
		m_sampleMax = 1.0;
		// The flag is set before m_sampleBnd is created; setEnabledSampleBnd only stores the flag,
		// so the order is harmless here.
		setEnabledSampleBnd(false);
		m_sampleBnd = new PdVector(0.0, 1.0);
		m_bUseCountBnd = false;
		m_countBnd = new PdVector(0.0, 1.0);

		setBackground(Color.white);
		m_fillColor = DEFAULT_FILL_COLOR;

		setClassType(NUMBINS_USER);
		setCountType(COUNT_ABSOLUTE);
		setYAxisLabel("Abs Freq");
		m_bShowBorder = true;
		setEnabledShowCounts(true);
		m_bShowZeroCounts = false;

		// Bin count is bounded 1 to 100 with default 5, so a user value never yields zero bins.
		m_numBins.setDefBounds(1, 100, 1, 5);
		m_numBins.setDefValue(5);
		m_numBins.init();
	}


	/**
	* Enable or disable the panel.
	* @param enable enable state.
	*/
	public void setEnabled(boolean enable) {
		// A repeated call with the current state does not trigger a panel update.
		if (m_enabled == enable)
			return;
		m_enabled = enable;
		updatePanels(this);
	}
}
