/*
 * Draws one chart per simulator event that has a graph type: a histogram for counted outcomes or a
 * time-series plot for TIME events. treeChanged rebuilds every chart from the simulator's events
 * and hands each chart to its event through setGrapher. addTrial then folds the latest outcome
 * into a chart, and fireTrialDone only repaints. Histograms keep per-bin counts over a row of
 * class-mark boundaries and rebuild them from the event's full past when a value falls outside the
 * current range.
 */
package Sim;

import Spreadsheet.Graph.GraphMethods;
import Spreadsheet.Graph.TimeSeriesPlotPanel;

import Stat.DoubleArrayList;
import Stat.HistogramBox;
import Stat.HistogramData;
import Stat.HistogramIF;
import Stat.HistogramPanel;
import Stat.PrettyScaleData;
import Stat.Probability;

import Utilities.Transparent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.text.NumberFormat;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;

public class SimGraph extends JPanel {
	private Simulator sim;
	/**
	 * One grapher per event whose graphType is not NONE, in event order; the whole array is
	 * replaced on each treeChanged.
	 */
	SimGrapher[] graphs;
	/**
	 * Side-by-side layout is only honoured while there are fewer than three graphs; treeChanged
	 * and setGraphLayout both enforce this.
	 */
	private boolean isHorizontal = false;
	/**
	 * These options are copied into each SimHistogram when it is built, so a change shows only
	 * after the graphs are rebuilt.
	 */
	public boolean relative = false, labelBars = false;
	public boolean theoretical_binomial = false, theoretical_normal = false;
	public boolean grid = true;
	/**
	 * Fill colour for the theoretical binomial bars drawn over a histogram.
	 */
	private static final Color box_red = Transparent.On(Color.red);

	/**
	 * Each event receives its grapher through setGrapher; addTrial folds the event's latest
	 * outcome into the graph.
	 */
	public interface SimGrapher {
		public void addTrial();
		public void setTitle(String title);
	}
	
	/**
	 * Starts as an empty one-cell grid; graphs appear only once the simulator tree is expanded or
	 * collapsed, since both route to treeChanged.
	 */
	public SimGraph(Simulator sim) {
		super(new GridLayout(1,1));
		this.sim = sim;
		JTree tree = sim.getTree();
		tree.addTreeExpansionListener(new TreeExpansionListener() {
			public void treeExpanded(TreeExpansionEvent event) {treeChanged();}
			public void treeCollapsed(TreeExpansionEvent event) {treeChanged();}
		});
		
	}
	
	/**
	 * Makes two passes over the events: the first counts those with a graph so the array and grid
	 * can be sized, and the second builds the graphs and attaches or clears each event's grapher.
	 */
	public void treeChanged() {
		int ec = sim.getEventCount();
		SimEvent[] events = new SimEvent[ec];
		SimEvent e;
		int n = 0;
		for (int i = 0; i < ec; i++) {
			events[i] = sim.getEvent(i);
			if (events[i].graphType() != SimEvent.NONE) n++;
		}
		// On the first build oldN equals n, so the first build never counts as crossing the
		// three-graph limit below.
		int oldN = (graphs != null) ? graphs.length : n;
		graphs = new SimGrapher[n];
		removeAll();
		// Three or more graphs force the vertical stack.
		if (n > 2) isHorizontal = false;
		if (sim.do_binomial) {
			// Binomial mode uses a near-square grid, e.g. n=5 gives ceil(sqrt 5)=3 rows and
			// floor(sqrt 5)=2 columns; max(1,n) keeps zero graphs at a 1x1 grid, since GridLayout
			// rejects zero rows and columns together.
			setLayout(new GridLayout((int)Math.ceil(Math.sqrt(Math.max(1,n))), (int)Math.floor(Math.sqrt(Math.max(1,n)))));
		} else if (isHorizontal) {
			setLayout(new GridLayout(1, n));
		} else {
			setLayout(new GridLayout(n, 1));
		}
		int j = 0;
		for (int i = 0; i < ec; i++) {
			if (events[i].graphType() != SimEvent.NONE) {//see if event has a graph
				e = events[i];
				// Every graph type other than TIME gets a histogram, not only DISCRETE and
				// CONTINUOUS.
				if (e.graphType() != SimEvent.TIME) { //histogram...
					graphs[j] = new SimHistogram(e);
					((SimHistogram)graphs[j]).relative = relative;
					((SimHistogram)graphs[j]).probability = sim.do_binomial;
					((SimHistogram)graphs[j]).labelBars = labelBars;
					((SimHistogram)graphs[j]).grid = grid;
				} else { //timeseries plot...
					graphs[j] = new SimTimeSeries(e);
				}
				// DISCRETE is not TIME, so graphs[j] is a SimHistogram here and the cast holds.
				if (e.graphType() == SimEvent.DISCRETE) {
					((SimHistogram)graphs[j]).centerLabels = true;
				}
				JPanel temp = new JPanel(new BorderLayout());
				// In binomial mode the header is the event's own component, which requires the
				// event to be a SimpleEvent.
				if (sim.do_binomial) {
					temp.add(((SimpleEvent)e).getComponent(), BorderLayout.NORTH);
				} else {
					temp.add(new JLabel(e.getName()), BorderLayout.NORTH);
				}
				temp.add((JPanel)graphs[j], BorderLayout.CENTER);
				add(temp);
				events[i].setGrapher(graphs[j]);
				j++;
			} else {//events no longer in graph set
				// Events without a graph type have their grapher cleared to null.
				events[i].setGrapher(null);
			}
		}
		
		//the graph count crossed the horizontal layout limit, so let the simulator redo the layout
		if (!sim.do_binomial && ((oldN < 3 && n > 2) || (oldN > 2 && n < 3))) {
			sim.go(24, null);
		} else {
			// Otherwise the new children are laid out in place.
			validate();
			repaint();
		}
	}
	
	/**
	 * Returns 1 before any graph exists, otherwise the graph count; it only swaps the layout
	 * manager, so the caller must validate.
	 */
	public int setGraphLayout(boolean horizontal) {
		if (graphs == null) return 1;
		int n = graphs.length;
		isHorizontal = (horizontal && (n < 3));
		if (sim.do_binomial) {
			setLayout(new GridLayout((int)Math.ceil(Math.sqrt(Math.max(1,n))), (int)Math.floor(Math.sqrt(Math.max(1,n)))));
		} else if (isHorizontal) {
			setLayout(new GridLayout(1, n));
		} else {
			setLayout(new GridLayout(n, 1));
		}
		return n;
	}

	/**
	 * Only repaints; new outcomes must already have reached each graph through addTrial.
	 */
	public void fireTrialDone() {
		repaint();
	}

	/**
	 * Bin i counts values in [classMark[i], classMark[i+1]), so classMark and classMarkLabels hold
	 * numberBins+1 entries; maxBin is the tallest count.
	 */
	public class SimHistogram extends HistogramPanel implements SimGrapher, HistogramIF {
		public SimEvent event;
		protected int[] binCount = {0}; //the bin counts
		protected double[] classMarks = null; //classmarks used as labels
		protected String[] classMarkLabels = null;//classMarkLabels used for display
		protected double minValue;//the smallest data value
		protected double maxValue;//the largest data value
		protected int maxBin;//frequency of the  largest bin
		public PrettyScaleData psd;
		public NumberFormat nf;
		protected int binWidth;//width of bins, in pixels
		protected double[] dummy = {0.0};
		protected Vector data;
		protected double dx;
		protected int numberBins;
		private HistogramBox box = null;

		/**
		 * Discrete events get one bin per outcome, labelled by the outcome's toString. Other
		 * events start with ten bins over 0..10 and are rebinned from any past values. Only
		 * continuous histograms open the bin controls on a double click.
		 */
		public SimHistogram(SimEvent e) {
			event = e;
			binWidth = 30;
			maxBin = 0;
			numberBins = 10;
			topOffset=0;
			bottomOffset=30;
			grid = true;
			nf = NumberFormat.getNumberInstance();
			//initialize variables
			Vector outcomes = event.getOutcomes();//if event has discrete outcomes
			// Min and max start at opposite extremes so the first value replaces both.
			maxValue = -(Double.MAX_VALUE);
			minValue = Double.MAX_VALUE;

			//initialize variables according to the event class
			if (e.graphType() ==SimEvent.DISCRETE && outcomes != null) {//event has discrete output
				numberBins = outcomes.size();
				binCount = new int[outcomes.size()];
				classMark = new double[numberBins+1];
				classMarkLabels = new String[numberBins+1];
				for (int i=0; i<numberBins; i++) {
					binCount[i]=0;
					classMark[i]=i;
					classMarkLabels[i] = outcomes.elementAt(i).toString();
				}
				// The closing boundary after the last bin gets a blank label.
				classMarkLabels[numberBins]=" ";
				classMark[numberBins]=numberBins;

				Vector past = event.getPast();
				if (past.size() > 0) {
					// count corresponding freqs in bins
					for (int i=past.size()-1; i>=0; i--) {
						// A past value that is not among the outcomes gives -1 and is skipped.
						int index=outcomes.indexOf(past.elementAt(i));
						if (index >= 0 && index < numberBins) {
							binCount[index]++;
							if (binCount[index] > maxBin) maxBin=binCount[index];
						}
					}
				}

				minValue = 0.0;
				maxValue = numberBins;
				prettyScale(minValue, maxValue, true);

			} else { //we have to calculate everything!
				numberBins = 10;//initialize scaled data
				binCount = new int[numberBins];
				classMark = new double[numberBins+1];
				classMarkLabels = new String[numberBins+1];
				for (int i=0; i<classMark.length; i++){
					if (i<numberBins) binCount[i] = 0;
					classMark[i] = i;
					classMarkLabels[i] = Integer.toString(i);
				}
				prettyScale(0.0, 10.0, true);
				// recompute casts every past element to Number, so this path needs numeric
				// outcomes.
				if (event.pastCount() > 0) recompute();
			}
			super.update(this);
			if (event.graphType() == SimEvent.CONTINUOUS) {
				addMouseListener(new MouseAdapter() {
					@Override
					public void mousePressed(MouseEvent e) {
						if (e.getClickCount() == 2) showBox();
					}
				});
			}
		}

		/**
		 * For discrete events the bin is the outcome's index in getOutcomes. For continuous values
		 * the bin is found by a linear search over the class marks.
		 */
		public void addTrial(){
			switch(event.graphType()){
			case SimEvent.DISCRETE: //discrete outcomes
				Vector outcomes = event.getOutcomes();
				int index = outcomes.indexOf(event.getOutcome());
				if (index >= 0 && index < numberBins) {
					binCount[index]++;
					if (binCount[index] > maxBin) maxBin=binCount[index];
				}
				break;
			case SimEvent.CONTINUOUS: //numeric outcomes
				//minimum and maximum
				double value = ((Number)event.getOutcome()).doubleValue();
				if (value < minValue) minValue = value;
				if (value > maxValue) maxValue = value;
				// A value below the first mark, or at or above the last, triggers a rebuild; the
				// value is not counted here, because the rebuild recounts from getPast.
				if (minValue < classMark[0] || maxValue >= classMark[numberBins]) {
					if (box != null) box.updateTextFields(); else recomputeBins();
					break;
				}
				 int i = 0;//find the appropriate bin for value
				 while (i < numberBins-1 && value >= classMark[i+1]) i++;
				 binCount[i]++;
				 if (binCount[i] > maxBin) maxBin=binCount[i];
				 break;
			default:
				break;
			}
		}

		public void setTitle(String t) {
			super.setTitle(null, t);
		}
		
		/**
		 * Overlays theoretical curves for SimpleEvents with type 113 (binomial bars and optional
		 * normal curve) or 114 (normal curve only), scaled by the trial count k.
		 */
		public void paint(Graphics g) {
			super.paint(g);
			if ((theoretical_binomial || theoretical_normal) && (event instanceof SimpleEvent) && event.getType_2() == 113) {
				int k = event.getPast().size();
				
				int gh = panelHeight - bottomOffset;
				int n = ((SimpleEvent)event).start;
				double p = ((SimpleEvent)event).prob;
				// With no trials and a relative scale there are no counts to scale by, so k is
				// picked from the mass v at the mode m=round(np). E.g. n=10, p=0.5 gives m=5 and
				// v≈0.246, so k=10 and the ticks read 0.1 to 0.5; a v above 0.5 gives k=5 and
				// ticks 0.2 to 1.0.
				if (k == 0 && relative) {
					int m = (int)Math.round(n * p);		
					// The difference of consecutive Probability.binomial values is used as the
					// mass at m; the m>0 test avoids evaluating at -1.
					double v = Probability.binomial(m, n, p) - ((m > 0)?Probability.binomial(m-1,n,p):0.0);
					k = (v <= 0.5) ? 10 : 5;
					int tickX; int tickY;
					for (int i = 1; i <= 5; i++) {
						tickX = leftOffset - (grid?3:5); tickY = gh - (int)(i*binStep);
						if (grid) {
							g.setColor(gridColor);
							g.drawLine(tickX, tickY, leftOffset + (n+1)*super.binWidth, tickY);
							g.setColor(scaleColor);
						}
						g.drawLine(tickX - 4, tickY, tickX + 4, tickY);
						String s = nf.format((double)i/k);
						g.drawString(s, tickX - 5 - fm.stringWidth(s), tickY + 6);
					}
				}
				g.setColor(box_red);
				if (theoretical_binomial) {
					for (int i = 0; i <= n; i++) {
						double v = Probability.binomial(i, n, p) - ((i > 0)?Probability.binomial(i-1,n,p):0.0);
						// Height is mass times trials in binStep units, e.g. v=0.25 with k=40
						// gives 10 steps. Math.max keeps at least a one-pixel bar, and zero-mass
						// bars are drawn only when p lies strictly between 0 and 1.
						int h = (int)((v) * binStep * k);
						if (v != 0.0 || (p != 0.0 && p != 1.0)) g.fillRect(leftOffset + i*super.binWidth, gh - h, super.binWidth - 1, Math.max(h,1));
					}
				}
			}
			if (theoretical_normal && (event instanceof SimpleEvent) && (event.getType_2() == 113 || event.getType_2() == 114)) {
				int k = event.getPast().size();
				// With no trials the curve is scaled as if there were ten.
				k = (k == 0) ? 10 : k;
				
				if (event.getType_2() == 113) {
					int n = ((SimpleEvent)event).start;
					double p = ((SimpleEvent)event).prob;
					// For type 113 the normal approximation uses mean np and variance np(1-p);
					// otherwise prob and dev are taken directly as mean and standard deviation.
					mean = n * p;
					variance = n * p * (1.0 - p);
					stddev = Math.sqrt(variance);
				} else {
					mean = ((SimpleEvent)event).prob;
					stddev = ((SimpleEvent)event).dev;
					variance = Math.pow(stddev,2.0);
				}
				super.paintTheoretical(g, k);
			}
		}

		//also called on initialization
		public void recompute() {
			// minValue and maxValue are only widened, never reset, so the range never shrinks.
			Vector past = event.getPast();
			for (int i = past.size()-1; i >= 0; i--) {//find min and max values 
				double value = ((Number)past.elementAt(i)).doubleValue();
				if (value < minValue) minValue = value;
				if (value > maxValue) maxValue = value;
			}
			//determine pretty scale to use
			prettyScale(minValue, maxValue, true);
			recomputeBins();
		}

		/**
		 * While the bin control box exists, rebinning keeps the user's bin width through
		 * calculateBins. Otherwise the range is rounded to a pretty scale and split into
		 * numberBins equal bins.
		 */
		public void recomputeBins() {
			if (box != null) { calculateBins(); return; }
			// A zero range would make prettyScale take the log of zero, so it is widened by one.
			if (minValue == maxValue) maxValue += 1;
			prettyScale(minValue, maxValue, false);
			// Fraction digits grow with the scale's spread power, with a minimum of two.
			int i = (int)Math.max(2, 2 + psd.spreadPower);
			nf.setMinimumFractionDigits(0); nf.setMaximumFractionDigits(i);
			dx = psd.maxScale - psd.minScale;
			for (i =0; i<classMark.length; i++){
				if (i<numberBins) binCount[i] = 0;
				classMark[i] = psd.minScale + ((double) i * dx/((double)numberBins));
				classMarkLabels[i] = nf.format(classMark[i]);
			}

			Vector past = event.getPast();
			maxBin = 0;
			for (i = past.size()-1; i >= 0; i--) {
				double value = ((Number)past.elementAt(i)).doubleValue();
				// E.g. minScale 0, span dx 50 and 10 bins: value 23 gives floor(4.6)=4, and value
				// 50 gives 10, which is clipped into the last bin 9.
				int bin = Math.min((int)Math.floor((value-psd.minScale)*numberBins/dx), numberBins-1);
				binCount[bin]++;
				if (binCount[bin] > maxBin) maxBin=binCount[bin];
			}
			// dx turns from the total span into the width of one bin, the meaning that setBinWidth
			// and calculateBins use.
			dx /= (double)numberBins;
		}
	
		/**
		 * Rebuilds marks, labels and counts for the current numberBins and dx, starting at
		 * psd.minScale, and recounts the whole past with the same linear search as addTrial.
		 */
		private void calculateBins() {
			if (numberBins < 1) return;
			classMark = new double[numberBins+1];
			classMarkLabels = new String[numberBins+1];
			for (int i = 0; i <= numberBins; i++) {
				classMark[i] = psd.minScale + i * dx;
				classMarkLabels[i] = nf.format(classMark[i]);
			}
			binCount = new int[numberBins];
			for (int j = 0; j < numberBins; j++) {
				binCount[j] = 0;
			}
			maxBin = 0;

			Vector past = event.getPast();
			for (int pastIndex = past.size() - 1; pastIndex >= 0; pastIndex--) {
				double value = ((Number)past.elementAt(pastIndex)).doubleValue();
				int k = 0;
				while (k < numberBins-1 && value >= classMark[k+1]) k++;
				binCount[k]++;
				if (binCount[k] > maxBin) maxBin=binCount[k];
			}
		}

		//the following methods are required by the HistogramIF interface
		public NumberFormat getNumberFormat() {return nf;}
		public PrettyScaleData getPsd() {return psd;}
		/**
		 * The exponent is the floor of log10 of twice the range. With use false, the doubled
		 * bounds are floored and ceiled to multiples of that power and then halved. E.g. 3..47
		 * gives 6..94, exponent 1, scaled 0.6..9.4, and so bounds 0..50.
		 */
		public void prettyScale(double lower, double upper, boolean use) {
			double twiceLower = 2.0 * lower; double twiceUpper = 2.0 * upper;
			double range = twiceUpper - twiceLower;
			double logRange = Math.log(range) / HistogramData.log10;
			long exponent = Math.round(Math.floor(logRange));
			if (use) psd = new PrettyScaleData(lower, upper, exponent);
			else {
				double scaledLower = twiceLower / Math.exp(HistogramData.log10 * exponent);
				double scaledUpper = twiceUpper / Math.exp(HistogramData.log10 * exponent);
				double roundedLower = Math.exp(HistogramData.log10 * exponent) * Math.round(Math.floor(scaledLower)) / 2.0;
				double roundedUpper = Math.exp(HistogramData.log10 * exponent) * Math.round(Math.ceil(scaledUpper)) / 2.0;
				psd = new PrettyScaleData(roundedLower, roundedUpper, exponent);
			}
		}
		public int getNumberBins() {return numberBins;}
		public int[] getBinCount() {return binCount;}
		public double getMin() {return minValue;}
		/**
		 * Before the bin control box exists this reports numberBins instead of maxValue.
		 */
		public double getMax() {if (box == null) return getNumberBins(); return maxValue;}
		public boolean useClassMarkLabels() {return true;}
		public double[] getClassMarks() {return classMark;}
		public String[] getClassMarkLabels() {return classMarkLabels;}
		/**
		 * Assumes at least two class marks, i.e. one bin.
		 */
		public double getBinWidth() {return classMark[1] - classMark[0];}
		public int maxBinValue() {return maxBin;}

		//the following methods are from HistogramIF, and used when adjusting controls
		public void setNumberBins(int i) {
			dx = (psd.maxScale - psd.minScale) / i;
			setBinWidth(dx);
		}
		/**
		 * Widths of zero or less are ignored. One bin is added when the top boundary does not
		 * exceed maxValue, e.g. 0..50 with dx 10 gives 5 bins, or 6 if maxValue is 50.
		 */
		public void setBinWidth(double d) {
			if (d <= 0.0) return;
			dx = d;
			numberBins = (int)Math.ceil((psd.maxScale - psd.minScale) / dx);
			if (psd.minScale + dx * numberBins <= maxValue) numberBins++;
			calculateBins();
		}
		public void setMin(double d, int i) {
		}
		public void setMax(double d, int i) {
		}
		/**
		 * Each past outcome becomes its index in the outcomes list, -1 if absent; the array is
		 * also cached in dal for getDAL.
		 */
		public double[] getData() {
			Vector past = event.getPast();
			Vector outcomes = event.getOutcomes();
			double[] data = new double[past.size()];
			for (int i = 0; i < data.length; i++) {
				data[i] = outcomes.indexOf(past.elementAt(i));
			}
			dal = new DoubleArrayList(data);
			return data;
		}
		public int getDataCount() {
			return event.getPast().size();
		}
		public DoubleArrayList getDAL() {
			return dal;
		}

		JFrame frame=null;

		public void showBox() {
			// Bin settings are captured before the box is built so they can be put back
			// afterwards.
			int n = numberBins;
			double cdx = dx;
			double cmin = psd.minScale, cmax = psd.maxScale;
			// A later double click reuses the existing frame instead of building a second box.
			if(frame != null){
				frame.show();
				frame.toFront();
				return;
			}
			frame = new JFrame("Bin Controls: " + event.getName());
			//Set up the content pane, where the "main GUI" lives.
			frame.getContentPane().setLayout(new GridLayout(1,1));
			SimHistogram[] hp = new SimHistogram[1]; hp[0] = this;
			box = new HistogramBox(hp,false);
			//Reset values lost in histogram box creation
			dx = cdx;
			psd.minScale = cmin; psd.maxScale = cmax;
			numberBins = n;
			box.updateTextFields(); //in case recompute() has already been called
			frame.getContentPane().add(box);
			frame.setSize(100,500);
			frame.setResizable(true);
			frame.pack();
			frame.validate();
			frame.show();
			// The frame hides when it loses focus, but box stays set, so later rebinning still
			// goes through calculateBins.
			frame.addWindowListener(new WindowAdapter() {
				public void windowDeactivated(WindowEvent e) {
					frame.hide();
				}
			});

		}
	}

	/**
	 * Plots numeric past outcomes against trial index. The y range starts at -1..1, or 0..1 for a
	 * MetaEvent of type 304, and is widened by later values.
	 */
	public class SimTimeSeries extends TimeSeriesPlotPanel implements SimGrapher {
		SimEvent event;

		public SimTimeSeries(SimEvent e) {
			super(true, false);
			event = e;
			min = -1;
			// For a MetaEvent of type 304 the range stays fixed, because addTrial and findMinMax
			// both return before touching min and max.
			if (e instanceof MetaEvent && e.getType_2() == 304) min = 0;
			max = 1;
			minTime = 0;
			maxTime = e.pastCount();
			if (maxTime != 0) findMinMax();
		}

		public void addTrial() {
			// Non-numeric outcomes do not even advance the time axis.
			if (!(event.getOutcome() instanceof Number)) return;
			maxTime++;
			//minimum and maximum
			double value = ((Number)event.getOutcome()).doubleValue();
			if (event instanceof MetaEvent && event.getType_2() == 304) return;
			if (value < min) min = value;
			if (value > max) max = value;
		}

		public void setTitle(String name) {
			labels = new String[1]; labels[0] = name;
		}

		/**
		 * Resets the range and scans the first maxTime past values, so the past must hold at least
		 * maxTime numeric entries.
		 */
		public void findMinMax() {
			if (event instanceof MetaEvent && event.getType_2() == 304) return;
	    	Vector past = event.getPast();
    		if (!(event.getOutcome() instanceof Number)) return;
			max = -(Double.MAX_VALUE); min = Double.MAX_VALUE;
	    	for (int i = 0; i < maxTime; i++) {
				double value = ((Number)past.elementAt(i)).doubleValue();
				if (value < min) min = value;
				if (value > max) max = value;
			}
		}

		/**
		 * If the scale labels need a different left margin, leftOffset is updated and a repaint is
		 * queued so the plot shifts to fit them.
		 */
		public void paint(Graphics g) {
	        panelWidth = getWidth();
	        panelHeight = getHeight();
	        g.setColor(Color.white);
	        g.fillRect(0, 0, panelWidth, panelHeight);
	        graphWidth = panelWidth-(leftOffset+rightOffset);
	        graphHeight = panelHeight-(topOffset+bottomOffset);
	        vGrid = GraphMethods.findGrid(min,max,graphHeight);
	        int space = GraphMethods.paintScale(g, this, 1, false);
	        if (space != 0 && leftOffset != space + 5) {
	        	leftOffset = space + 5;
	        	repaint();
	        }
			// The zero line sits graphHeight*max/(max-min) below the top, e.g. max 2, min -2 and
			// height 100 give 50 pixels.
			if (min < 0 && max > 0 && lineGraph) {
				g.setColor(getScaleColor(0));
				int k = topOffset + (int)Math.round(graphHeight * max / (max - min));
				g.drawLine(leftOffset, k, leftOffset+graphWidth, k);
			}
	        paintCurves(g);
	    }

		/**
		 * Maps each (index, value) point through an affine transform with x = xScale*index +
		 * xOffset and y = yScale*value + yOffset; yScale is negative so larger values plot higher.
		 */
		private void paintCurves(Graphics g) {
			Vector past = event.getPast();
			if (past.size() == 0) return;
			Graphics2D graphics2d = (Graphics2D) g;
			GeneralPath path = new GeneralPath();
			xScale = graphWidth / (maxTime - minTime); yScale = - 1 * graphHeight / (max - min);
			xOffset = leftOffset - xScale * minTime; yOffset = topOffset + graphHeight - yScale * min;
			AffineTransform transform = new AffineTransform(xScale, 0.0, 0.0, yScale, xOffset, yOffset);
			graphics2d.setPaint(getScaleColor(0));
			Point2D.Float[] plotPoints = new Point2D.Float[past.size()];
	    	for (int index = 0; index < plotPoints.length; index++) {
				double value = ((Number)past.elementAt(index)).doubleValue();
				plotPoints[index] = new Point2D.Float(index, (float)value);
			}
	    	Point2D.Float[] transformed = new Point2D.Float[past.size()];
	    	if (lineGraph) {
	    		transform.transform(plotPoints, 0, transformed, 0, plotPoints.length);
	    		Point2D.Float point = transformed[0];
	    		path.moveTo((float)point.getX(), (float)point.getY());
	    		for (int i = 1; i < plotPoints.length; i++) {
	    			point = transformed[i];
	    			path.lineTo((float)point.getX(), (float)point.getY());
	    		}
	    		graphics2d.setPaint(curveColor[0]);
	    		graphics2d.draw(path);
	    	} else {
	    		graphics2d.setPaint(curveColor[0]);
	    		transform.transform(plotPoints, 0, transformed, 0, plotPoints.length);
	    		for (int index = 1; index < plotPoints.length; index++) {
	    			Point2D.Float point = transformed[index];
					int x = (int) point.getX();
					int y = (int) point.getY();
					g.fillOval(x-3, y-3, 6, 6);
					// Each point gets a dot and a stem down to the baseline at scale(0,1).
					g.drawLine(x, (int)scale(0,1), x, y);
				}
				g.drawLine(leftOffset, (int)scale(0,1), graphWidth+leftOffset, (int)scale(0,1));
	    	}
	    }
	}
}
