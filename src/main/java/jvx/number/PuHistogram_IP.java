package jvx.number;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.number.PdVector_IP;
import jv.number.PuString;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.vecmath.PdVector;

/**
* Panel for insertion of the histogram data into the property sheet.
*/
public final class PuHistogram_IP
	extends PsPanel
	implements ItemListener
{
	/**
	* Internal histogram reference.
	*/
	protected PuHistogram m_histogram;

	/**
	* Canvas which does the actual paint.
	*/
	protected PuHistogramCanvas m_pHistogram;

	/**
	* Choice of classification type
	*/
	protected Choice	 m_cClassType;

	/**
	* Choice of count type
	*/
	protected Choice	 m_cCountType;

	/**
	* Checkbox for indicating that sample bounds are used.
	*/
	protected Checkbox	 m_cSampleBnd;

	/**
	* Checkbox for title.
	*/
	protected Checkbox	 m_cShowTitle;

	/**
	* Checkbox for axis labels.
	*/
	protected Checkbox	 m_cShowLabels;

	/**
	* Checkbox for axis ticks.
	*/
	protected Checkbox	 m_cShowTicks;

	/**
	* Checkbox for bin counts.
	*/
	protected Checkbox	 m_cShowCounts;

	/**
	* Private slider panel.
	*/
	private Panel	m_pSlider;

	/**
	* Private sample bounds panel.
	*/
	private PdVector_IP	m_pXMinMax;

	/**
	* Internal sample bounds vector.
	*/
	private PdVector	m_xMinMax;

	/**
	* Private count bounds panel.
	*/
	private PdVector_IP	m_pYMinMax;

	/**
	* Internal count bounds vector.
	*/
	private PdVector	m_yMinMax;

/*------------------------------------------------------
 *	constructor
 -----------------------------------------------------*/
	/**
	* Construction for derived classes.
	*/
	public PuHistogram_IP() {
		// Runs init() only for this exact class, so that a subclass can call init() itself after
		// its own construction is done, and init() is never run twice.
		if (this.getClass() == PuHistogram_IP.class)
			this.init();
	}

/*------------------------------------------------------
 *	change notification
 -----------------------------------------------------*/
	/**
	* Notifier for property changes.
	* @param e ItemEvent, notification about property change by user.
	*/
	public void itemStateChanged(ItemEvent e) {
		Object source = e.getSource();

		if (source == m_cClassType) {
			m_histogram.setClassType(m_cClassType.getSelectedIndex());
		} else if (source == m_cCountType) {
			m_histogram.setCountType(m_cCountType.getSelectedIndex());
		} else if (source == m_cSampleBnd) {
			m_histogram.setEnabledSampleBnd(m_cSampleBnd.getState());
		} else if (source == m_cShowTitle) {
			m_histogram.setEnabledShowTitle(m_cShowTitle.getState());
		} else if (source == m_cShowLabels) {
			m_histogram.setEnabledShowAxisLabels(m_cShowLabels.getState());
		} else if (source == m_cShowTicks) {
			m_histogram.setEnabledShowAxisTicks(m_cShowTicks.getState());
		} else if (source == m_cShowCounts) {
			m_histogram.setEnabledShowCounts(m_cShowCounts.getState());
		} else {
			// Events from any other component are ignored and do not notify the histogram.
			return;
		}
		// Every recognised control change ends by notifying the histogram, with the histogram
		// itself passed as the sender.
		m_histogram.update(m_histogram);
	}

	/**
	* Add this panel as a parent to the specified update object.
	* @param pui PsUpdateIf, user interface to be notified if panel is updated.
	*  Here this should be of type PuHistogram.
	*/
	public void setParent(PsUpdateIf pui) {
		super.setParent(pui);
		// The parent must be a PuHistogram; any other type fails this cast.
		m_histogram = (PuHistogram)pui;

		// Update frame title.
		String title  = m_histogram.getName();
		String symbol = m_histogram.getSymbol();
		if (symbol != null)
			title = title + " (" + symbol + ")";
		setTitle(title);

		// Add info panel on info class.
		m_pSlider.add(m_histogram.m_numBins.getInfoPanel());
		// The bin-count info panel is added only once the histogram is known, so the slider panel
		// is revalidated to lay it out.
		m_pSlider.validate();

	}

	/**
	* Receiver for update messages.
	* @param e Object, reference sender of update notification.
	* @return boolean, feedback success flag.
	*/
	public boolean update(Object e) {
		// Update requests that arrive before setParent are acknowledged without effect.
		if (m_histogram == null) {
			PsDebug.warning("missing double");
			return true;
		}

		// Update of histogram, values have been changed from outside.
		if (e == m_histogram) {

			// Update current values.
			boolean bUseSampleBnd = m_histogram.isEnabledSampleBnd();
			PsPanel.setState(m_cSampleBnd, bUseSampleBnd);
			// The sample-bounds editor is enabled only while sample bounds are in use.
			PsPanel.setEnabled(m_pXMinMax, bUseSampleBnd);
			PsPanel.setState(m_cShowTitle , m_histogram.isEnabledShowTitle());
			PsPanel.setState(m_cShowLabels, m_histogram.isEnabledShowAxisLabels());
			PsPanel.setState(m_cShowTicks , m_histogram.isEnabledShowAxisTicks());
			PsPanel.setState(m_cShowCounts, m_histogram.isEnabledShowCounts());

			// update sample bounds panels
			if (m_histogram.m_bUseSampleBnd)
				m_xMinMax.copy(m_histogram.m_sampleBnd);
			else
				m_xMinMax.set(m_histogram.m_sampleMin, m_histogram.m_sampleMax);
			// The editor shows the user bounds when they are enabled, and otherwise the range of
			// the data.
			m_pXMinMax.update(m_xMinMax);
			if (m_histogram.m_bUseCountBnd)
				m_yMinMax.copy(m_histogram.m_countBnd);
			else
				m_yMinMax.set(m_histogram.m_countMin, m_histogram.m_countMax);
			// Count bounds follow the same rule, using m_countBnd only when m_bUseCountBnd is set.
			m_pYMinMax.update(m_yMinMax);

			// Enabled state is changed only when it differs from the histogram's.
			if (isEnabled() != m_histogram.m_enabled)
				setEnabled(m_histogram.m_enabled);

			// Update display.
			m_pHistogram.repaint();
			return true;
		}
		// Event from X-MinMax slider.
		else if (e == m_pXMinMax)  {
			// Take values from sliders and transmit to histogram.
			m_histogram.setSampleBnd(m_xMinMax.getEntry(0), m_xMinMax.getEntry(1));
			// Entry 0 is the minimum and entry 1 the maximum. The histogram is then notified so
			// that it can recompute.
			return m_histogram.update(m_histogram);
		}
		// Event from Y-MinMax slider.
		else if (e == m_pYMinMax)  {
			// Take values from sliders and transmit to histogram.
			m_histogram.m_countMin = m_yMinMax.getEntry(0);
			// Count bounds are written straight into the histogram fields rather than through a
			// setter.
			m_histogram.m_countMax = m_yMinMax.getEntry(1);
			return m_histogram.update(m_histogram);
		}
		// Updates from other senders are passed to the superclass.
		return super.update(e);
	}

/*------------------------------------------------------
 *	Initialization
 -----------------------------------------------------*/
	/**
	* Initialization of layout and components.
	*/
	public void init() {
		super.init();
//-- Graphic panel.
		this.setLayout(new BorderLayout());
		m_pHistogram = new PuHistogramCanvas(this);
		this.add(m_pHistogram, BorderLayout.CENTER);
//-- Information panel.
		m_pSlider = new Panel(new GridLayout(4,1));

		// Display options.
		Panel	subPanel = new Panel(new GridLayout(1,5));
		m_cSampleBnd = new Checkbox("Use Bounds");
		m_cSampleBnd.addItemListener(this);
		subPanel.add(m_cSampleBnd);

		m_cShowTitle  = new Checkbox("Show Title");
		m_cShowTitle.addItemListener(this);
		subPanel.add(m_cShowTitle);

		m_cShowLabels = new Checkbox("Axis Labels");
		m_cShowLabels.addItemListener(this);
		subPanel.add(m_cShowLabels);

		m_cShowTicks  = new Checkbox("Axis Ticks");
		m_cShowTicks.addItemListener(this);
		subPanel.add(m_cShowTicks);

		m_cShowCounts = new Checkbox("Bin Counts");
		m_cShowCounts.addItemListener(this);
		subPanel.add(m_cShowCounts);

		m_pSlider.add(subPanel);

		// Histogram bounds.
		m_pXMinMax = new PdVector_IP();
		m_pXMinMax.setTitle("Bounds of Samples");
		m_pXMinMax.setParent(this);
		// Two-entry vector holding (min, max). The editor panel edits this vector directly.
		m_xMinMax = new PdVector(2);
		m_pXMinMax.setVector(m_xMinMax);
		m_pSlider.add(m_pXMinMax);

		m_pYMinMax = new PdVector_IP();
		m_pYMinMax.setTitle("Bounds of Counts");
		m_pYMinMax.setParent(this);
		m_yMinMax = new PdVector(2);
		m_pYMinMax.setVector(m_yMinMax);

		// Choice of classification.
		subPanel = new Panel(new GridLayout(1,4));
		subPanel.add(new Label("Number of Bins"));
		m_cClassType = new Choice();
		m_cClassType.addItemListener(this);
		// The order of choice entries matters, because the selected index is passed to
		// setClassType and setCountType. The tick code treats count type 0 as absolute counting.
		m_cClassType.add("Manual");
		m_cClassType.add("Sturges' rule");
		subPanel.add(m_cClassType);

		subPanel.add(new Label("Counting"));
		m_cCountType = new Choice();
		m_cCountType.addItemListener(this);
		m_cCountType.add("Absolute");
		m_cCountType.add("Relative");
		subPanel.add(m_cCountType);

		m_pSlider.add(subPanel);
//-- Add components to relative panel.
		this.add(m_pSlider, BorderLayout.SOUTH);
	}


/*=====================================================*
 *	Inner class:  PuHistogramCanvas - Canvas which does
 *	the actual drawing.
 *-----------------------------------------------------*/
	protected static class PuHistogramCanvas extends Canvas {
		/**
		* Typical frame sizes.
		*/
		protected final int PREF_WIDTH = 400;
		protected final int PREF_HEIGHT = 300;

		/**
		* Links to surrounding frame.
		*/
		final PuHistogram_IP owner;

		/**
		* Constructor for user interface panel.
		* @param pui PuHistogram_IP, parent panel i.e. containing frame.
		*/
		public PuHistogramCanvas(PuHistogram_IP pui) {
			owner = pui;
		}

		/**
		* Method to paint with the specified graphics object.
		* @param g Graphics, context to paint with.
		*/
		public void paint(Graphics g) {
			super.paint(g);

			Dimension dim = super.getSize();
			int width = dim.width;
			int height = dim.height;
			g.setColor(Color.white);
			g.fillRect(0, 0, width, height);
			g.setColor(Color.black);
			// Before a parent is set, the canvas shows only a blank background.
			if (owner.m_histogram == null)
				return;
			if (owner.m_histogram.m_bShowBorder)
				g.drawRect (0,0,width-1,height-1);
			int[]		m_margins  = owner.m_histogram.m_margins;
			double[]	m_binCount = owner.m_histogram.m_binCount;
			double		m_sampleMin = owner.m_histogram.m_sampleMin;
			double		m_sampleMax = owner.m_histogram.m_sampleMax;
			double		m_countMax = owner.m_histogram.m_countMax;

			int dx0			= 0;
			int dy0			= height;
			// Margins are stored in the order down, left, up, right.
			int m_margDown	= m_margins[0];
			int m_margLeft	= m_margins[1];
			int m_margUp	= m_margins[2];
			int m_margRight	= m_margins[3];
			FontMetrics fm;

			// Set font and metrics.
			g.setFont(PuHistogram.DEFAULT_FONT_LABELS);
			fm = g.getFontMetrics();

//--- Draw bars.
			// Check if there are any data.
			if (owner.m_histogram.m_samples.getSize() == 0) {
				String msg = "missing samples";
				// Center text.
				g.setFont(PuHistogram.DEFAULT_FONT_TITLE);
				int offset = fm.stringWidth(msg) / 2;
				g.drawString(msg, (width/2 - offset), height/2);
				return;
			}

			int numBins = owner.m_histogram.getNumBins();
			// With no bins, only the cleared background and optional border are drawn.
			if (numBins == 0)
				return;
			// Pixel width of one bin. For a canvas 400 px wide with left/right margins of 40 and
			// 10, 7 bins give 50 px each.
			double hBin = (double)(width - m_margLeft - m_margRight) / (double)(numBins);
			// Pixels per count unit, scaled so that m_countMax fills the plot height between the
			// margins.
			double hy   = (double)(height - m_margUp - m_margDown) / m_countMax;

			// Draw axis of histogram
			g.drawLine(dx0+m_margLeft, dy0-m_margDown, width-m_margRight, dy0-m_margDown);
			g.drawLine(dx0+m_margLeft, dy0-m_margDown, dx0+m_margLeft, m_margUp);
			// draw ticks on histogram axis
			if (owner.m_histogram.isEnabledShowAxisTicks()) {
				int num = 5;
				double binCount = m_countMax / (num-1);
				// Absolute counting uses integer tick values.
				if (owner.m_histogram.getCountType()==PuHistogram.COUNT_ABSOLUTE)
					binCount =  (int)Math.floor((m_countMax+num-2.)/(num-1));
				for (int i=0; i<num; i++) {
					// The five ticks split the plot height (and, below, the plot width) into
					// quarters.
					int dy = (int)(i*(height-m_margDown-m_margUp)/(num-1.));
					g.drawLine(dx0+m_margLeft-2, dy0-m_margDown-dy, dx0+m_margLeft, dy0-m_margDown-dy);
					String s = PuString.toString(i*binCount, 2);
					g.drawString(s, dx0+m_margLeft-fm.stringWidth(s)-4, dy0-m_margDown-dy+3);
					int	dx = (int)(i*(width-m_margLeft-m_margRight)/(num-1.));
					g.drawLine(dx0+m_margLeft+dx, dy0-m_margDown, dx0+m_margLeft+dx, dy0-m_margDown+5);
					// Sample tick labels run evenly from m_sampleMin to m_sampleMax.
					s = PuString.toString(m_sampleMin+i*(m_sampleMax-m_sampleMin)/(num-1), 2);
					g.drawString(s, dx0+m_margLeft+dx-fm.stringWidth(s)/2, dy0-m_margDown+15);
				}
			}
			// Plot bars.
			int left = dx0 + m_margLeft;
			for (int i=0; i<numBins; i++) {
				// The right edge comes from the cumulative (i+1)*hBin rather than left+hBin, so
				// rounding does not pile up across bins. With a 350 px plot and 7 bins, bin 3 ends
				// at margin+200.
				int right = (int)(dx0+m_margLeft+(i+1)*hBin);
				// The top is measured down from the upper margin. A bin whose count equals
				// m_countMax reaches m_margUp, and a zero count sits on the x-axis.
				int top = m_margUp+(int)((m_countMax-m_binCount[i])*hy);
				int bottom = dy0-m_margDown;
				// Bars no more than one pixel tall are not drawn, so empty bins leave the axis
				// bare.
				if (bottom-top>1) {
					g.setColor(owner.m_histogram.m_fillColor);
					g.fillRect(left, top, right-left, bottom-top);
					g.setColor(Color.black);
					g.drawRect(left, top, right-left, bottom-top);
				}
				// Count labels for zero bins appear only when m_bShowZeroCounts is set.
				if (owner.m_histogram.isEnabledShowCounts() &&
					(m_binCount[i] > 0. || owner.m_histogram.m_bShowZeroCounts) ) {
					String s = PuString.toString(m_binCount[i], 2);
					g.drawString(s, left + (int)((hBin - fm.stringWidth(s))/2.), top-1);
				}
				// The next bar starts at this bar's right edge, so neighbouring bars share a
				// border with no gaps.
				left = right;
			}

//--- Draw labels
			g.setFont(PuHistogram.DEFAULT_FONT_LABELS);
			int offset;
			fm = g.getFontMetrics();
			// X-label
			if (owner.m_histogram.isEnabledShowAxisLabels()) {
				String label = owner.m_histogram.m_xLabel;
				if (label == null)
					label = "missing x-label";
				offset = fm.stringWidth(label) /2;
				g.drawString(label, m_margLeft+(width-m_margLeft-m_margRight)/2-offset, dy0-8);
			}
			// Y-label
			if (owner.m_histogram.isEnabledShowAxisLabels()) {
				String label = owner.m_histogram.m_yLabel;
				if (label == null)
					label = "missing y-label";
				// The y-label is drawn vertically, one character per row, with rows spaced at
				// three quarters of the font height and the block centred on the plot.
				int hL = 3*fm.getHeight()/4;
				int nL = label.length();
				offset = nL*hL/2;
				// From here on m_margDown holds the y coordinate of the x-axis, so the y-label is
				// centred between the axis and the top margin.
				m_margDown = dy0 - m_margDown;
				int m_margYLabel = (m_margDown + m_margUp)/2;
				char[] c = new char[1];
				for (int i=0; i<nL; i++) {
					c[0] = label.charAt(i);
					String s = new String(c);
					g.drawString(s, 12-fm.stringWidth(s)/2, m_margYLabel-offset+i*hL);
				}
			}

//--- Draw title
			if (owner.m_histogram.isEnabledShowTitle()) {
				String title = owner.m_histogram.m_title;
				if (title == null)
					title = "missing title";
				g.setFont(PuHistogram.DEFAULT_FONT_TITLE);
				offset = fm.stringWidth(title) / 2;
				g.drawString(title, m_margLeft+(width-m_margLeft-m_margRight)/2-offset, m_margUp-15);
			}
		}

		/**
		* Provide preferred size.
		* @return Dimension, preferred sizes of widget.
		*/
		public Dimension getPreferredSize() {
			return new Dimension(PREF_WIDTH, PREF_HEIGHT);
		}
	} // PuHistogramCanvas

} // PuHistogram_IP
