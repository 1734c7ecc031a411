/*
 * Plots one or more numeric series against a shared array of x values in a Swing panel, either as
 * connected lines or as dots with vertical drops to the zero level. In control-chart mode it also
 * takes a mean and standard deviation from two text fields and shades runs of points that break a
 * selected run rule. The constructors and update compute the data ranges, and paint lays out the
 * graph area, draws the title and scale, and only then draws the curves. The curves set the pixel
 * transform that scale, drawDev and drawControl rely on. The panel implements GraphInfo so
 * GraphMethods can query its ranges, offsets and grid, and go dispatches menu commands by number.
 */
package Spreadsheet.Graph;

import Stat.Descriptive;
import Stat.DescriptiveStatistics;
import Stat.DoubleArrayList;

import Utilities.ActionInterface;
import Utilities.MyNumber;
import Utilities.Transparent;

import telraZo.CPMP;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.text.AttributedString;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
* This class draws scatter plots and time series plots
* of one or more series of data.
*/

public class TimeSeriesPlotPanel extends JPanel implements GraphInfo, ActionInterface { 
	/**
	 * Each row is one series; column j of every row pairs with times[j], so no row may be longer
	 * than times.
	 */
	protected double[][]   data;     // data for controlling scaling and for drawing curves
	protected DoubleArrayList[] dal;
	protected double[]     times; 	// x-coordinates
	protected String[]     labels;
	
  /** space around the graph. */
	protected int leftOffset   = 30;
	/**
	 * leftOffset is not fixed: paint resets it to the scale width returned by paintScale plus 5.
	 */
	protected int rightOffset  = 10;
	protected int topOffset    = 20;
	protected int bottomOffset = 20;
	
	/**
	 * One entry per series, filled by setDAL; in control mode entry 0 can be replaced by the
	 * values typed into mt and st.
	 */
	protected double[] mean, stddev;
	/**
	 * In control mode these are widened to mean ± 3.1 standard deviations so the control limits
	 * and their labels stay on the graph.
	 */
	protected double min, max;           // min/max vertical values
	protected double minTime, maxTime;   // min/max times
	protected int panelWidth, panelHeight; 
	protected int graphWidth, graphHeight;
	
	protected Point2D.Float[][] plotPoints; // the actual data points in the graph
	
	// colors in which to draw the various curves
	protected Color[] curveColor = new Color[]{
		Color.red, Color.blue, 
		Color.black, Color.orange, Color.magenta, 
		Color.darkGray, Color.cyan, CPMP.cpmpGreen}; 
	/**
	 * Set by paintCurves on every paint; scale() uses them, so it only gives correct pixels after
	 * a paintCurves call with the current size.
	 */
	protected double xScale, yScale, xOffset, yOffset; // used to do hand scaling
	protected double[] hGrid     = { }; // default horizontal grid spacing
	/**
	 * hGrid stays empty, while paint recomputes vGrid from min, max and graphHeight each time.
	 */
	protected double[] vGrid     = { }; // default vertical grid spacing
	protected Font  titleFont  = new Font("Serif", Font.PLAIN, 24);
	
  /** true for a line graph, false for simple scatter or time series graph. */
	protected boolean lineGraph;
	protected boolean drawPts, markDev, control;
	/**
	 * 0 means no run test; go sets 1 to 8 from commands 601 to 608.
	 */
	protected int test;
	protected JTextField mt, st;
	protected JPanel ms;
	/**
	 * Stays false until a valid mean and deviation are entered or command 620 runs; until then a
	 * control chart draws neither deviation lines nor test marks.
	 */
	private boolean msSet;
	
	/**
	* Create with no curves.
	*/
	public TimeSeriesPlotPanel (boolean lines, boolean controlChart) {
		lineGraph = lines;
		drawPts = false;
		markDev = false;
		dal = null;
		mean = null;
		stddev = null;
		control = controlChart;
		// A control chart draws points and deviation lines from the start and uses a wider right
		// margin for the labels drawDev writes near the right edge.
		if (controlChart) {
			rightOffset = 50;
			drawPts = true;
			markDev = true;
			ms = new JPanel(new FlowLayout());
			ms.add(new JLabel("Mean: "));
			mt = new JTextField("Enter", 6);
			ms.add(mt);
			ms.add(new JLabel("Std. Dev: "));
			st = new JTextField("Enter", 6);
			ms.add(st);
			add(ms);
			ms.setLocation(0, 0); ms.setSize(getWidth(), 25);
			// Pressing Enter in either field and leaving either field both apply the pair;
			// updateMS ignores text that does not parse, such as the initial "Enter".
			ActionListener al = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					updateMS();
				}
			};
			mt.addActionListener(al);
			st.addActionListener(al);
			FocusAdapter fl = new FocusAdapter() {
				public void focusLost(FocusEvent e) {
					updateMS();
				}
			};
			mt.addFocusListener(fl);
			st.addFocusListener(fl);
		}
		test = 0;
		msSet = false;
	}
	
	/**
	* Create a plot of one or more series.
	*/
	public TimeSeriesPlotPanel (double[][] values, double times[], String[] names, boolean lines, boolean controlChart) {
		this(lines, controlChart);
		data = values;
		// data must be assigned before setDAL, which reads it; markDev equals controlChart here,
		// so a control chart always has mean and stddev by the time they are used below.
		if (markDev) setDAL();
		this.times  = times;
		labels = names;
		max     = findMaxDoubleData (values);
		min     = findMinDoubleData (values);
		minTime = findMinData       (times);
		maxTime = findMaxData       (times);
		if (control) {
			// Example: mean 10 and deviation 2 give a band from 3.8 to 16.2, so max becomes at
			// least 16.2 and min at most 3.8.
			max = Math.max(max, mean[0]+3.1*stddev[0]);
			min = Math.min(min, mean[0]-3.1*stddev[0]);
		}
		
		repaint();
	}

	/**
	 * Multi-series line graph with no control chart.
	 */
	public TimeSeriesPlotPanel (double[][] data, double times[], String[] names) {
		this(data, times, names, true, false);
	}

	/**
	 * Wraps a single series into a one-row matrix and a one-element label array.
	 */
	public TimeSeriesPlotPanel (double[] data, double times[], String name, boolean lines, boolean controlChart) {
		this(todoubleArray(data), times, toArray(name), lines, controlChart);
	}

	private void updateMS() {
		try { // so in case of illegals, does nothing
			double m = Double.parseDouble(mt.getText());
			double s = Double.parseDouble(st.getText());
			// A positive deviation is accepted only if the current range spans fewer than 100 of
			// them, which caps the number of deviation lines drawDev draws; with a range of 50, s
			// = 0.4 gives 125 and is ignored.
			if(s>0 && (max-min)/s<100.0) {
				mean[0] = m;
				stddev[0] = s;
				// The range is rebuilt from the raw data and the new band, so a wider band from
				// earlier entries does not linger.
				max = Math.max(findMaxDoubleData(data), m+3.1*s);
				min = Math.min(findMinDoubleData(data), m-3.1*s);
				msSet = true;
				repaint();
			}
		} catch (Exception ex) {
		}				
	}
	
	private void setDAL() {
		dal = new DoubleArrayList[data.length];
		mean = new double[data.length];
		stddev = new double[data.length];
		for(int i=0; i<data.length; i++) {
			dal[i] = new DoubleArrayList(data[i]);
			mean[i] = Descriptive.mean(dal[i]);
			// Sample standard deviation built from the count, sum and sum of squares; this
			// overwrites any mean or deviation stored by updateMS.
			stddev[i] = Descriptive.sampleStandardDeviation(data[i].length,
												Descriptive.sampleVariance(data[i].length,
															Descriptive.sum(dal[i]),
                              Descriptive.sumOfSquares(dal[i])));
		}
	}
	
	/**
	* Update with new data after edit.
	*@param values  the data for the vertical axis.
	*@param times   the data for the horizontal axis.
	*/
	public void update (double[] values, double times[]) {
		// Replaces all series with this single series; labels are kept as they were.
		data = todoubleArray(values);
		this.times  = times;
		if (markDev) setDAL();
		max     = findMaxDoubleData (data);
		min     = findMinDoubleData (data);
		minTime = findMinData       (times);
		maxTime = findMaxData       (times);
		if (control) {
			max = Math.max(max, mean[0]+3.1*stddev[0]);
			min = Math.min(min, mean[0]-3.1*stddev[0]);
		}
		repaint();
	}
	
	/**
	* The main drawing method.  Redraw the plot with the current series data.
	*/
	public void paint (Graphics g) {
		// The background is set before super.paint so that call fills the panel white.
		setBackground(Color.white);
		super.paint(g);
		panelWidth   = getWidth();
		panelHeight  = getHeight();
		graphWidth   = panelWidth  - (leftOffset + rightOffset);
		graphHeight  = panelHeight - (topOffset  + bottomOffset);
		drawTitle (g);
		vGrid = GraphMethods.findGrid(min, max, graphHeight);
		int space=GraphMethods.paintScale(g, this, 1, false);
		// Once the scale reports its label width, the left margin is changed and a repaint is
		// requested; the loop settles when leftOffset already equals space + 5, e.g. 45 for a
		// width of 40.
		if(space!=0 && leftOffset!=space+5) {
			leftOffset = space+5;
			repaint();
		}
		// Curves are drawn before deviation lines and control marks because paintCurves sets the
		// transform that scale() uses for both.
		paintCurves (g);
		if(markDev && (!control || msSet)) {
			drawDev(g);
		}
		if(control && test!=0 && msSet) {
			drawControl(g);
		}
	}
	
	/**
	* Draw curves, as lines for a line graph, otherwise as a simple scatter or time series graph.
	*/
	private void paintCurves (Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		GeneralPath[] paths = new GeneralPath[data.length];
		// y scale is negative because screen y grows downward: with graphHeight 200, min 0 and max
		// 10, yScale is -20 and yOffset is 220, so value 10 maps to 20, the top offset, and value
		// 0 maps to 220.
		xScale  = graphWidth  / (maxTime - minTime);
		yScale  = -1 * graphHeight / (max - min);
		xOffset = leftOffset  - xScale  * minTime;
		yOffset = topOffset + graphHeight - yScale * min;
		
		// scale/offset the transformation so all points are in the visible region of the graph
		AffineTransform transform = new AffineTransform (xScale, 0, 0, yScale, xOffset, yOffset);
		
		// create the data points to draw
		plotPoints = new Point2D.Float[data.length][times.length];
		for (int k=0; k < data.length; k++) {
			for (int l=0; l < data[k].length; l++) {
				plotPoints[k][l] = new Point2D.Float((float) times[l], (float) data[k][l]);
			}
		}
		
		Point2D.Float[][] transformed = new Point2D.Float[data.length][times.length];
		
		// Line mode joins the points of each series in order through a GeneralPath, starting with
		// moveTo at the first point; dots are added only when drawPts is set.
		if (lineGraph) {
			for (int series=0; series < data.length; series++) {  // draw a curve
				paths[series] = new GeneralPath();  // start the line 
				transform.transform(plotPoints[series], 0, transformed[series], 0, times.length);
				Point2D.Float first = transformed[series][0]; // set to 1st transformed point
				paths[series].moveTo((float) first.getX(), (float) first.getY());
				g2.setPaint(curveColor[series % 8]); // set the line color
				if (drawPts) g2.fillOval((int) first.getX() - 3, (int) first.getY() - 3, 6, 6);
				for (int k=1; k < times.length; k++) {
					Point2D.Float point = transformed[series][k];
					// Pixel coordinates are truncated to int before being added to the path and
					// dotted.
					int i=(int) point.getX();
					int j=(int) point.getY();
					if(drawPts)  g.fillOval(i-3, j-3, 6, 6);
					paths[series].lineTo(i, j);
				}
				g2.draw(paths[series]); // draw the line
			} // end for series
		} else { // DRAW SIMPLE SCATTER OR TIME SERIES CURVE
			// Without lines, each point gets a dot and a vertical line to the pixel row of value
			// 0, and the zero axis is redrawn for every point.
			for (int series=0; series < data.length; series++) {
				g2.setPaint(curveColor[series % 8]); // set the line color
				transform.transform(plotPoints[series], 0, transformed[series], 0, times.length);
				
				for (int l=0; l < times.length; l++) {
					Point2D.Float point = transformed[series][l];
					int i=(int) point.getX();
					int j=(int) point.getY();
					// for time series, a vertical line is drawn from each point
					// to the horizontal axis.
					g.fillOval(i-3, j-3, 6, 6);
					
					// the line at level 0 to the horizontal axis
					g.drawLine(i, (int)scale(0.0,1), i, j);
					
					// draw the horizontal axis
					g.drawLine(leftOffset, (int) scale(0.0,1), graphWidth+leftOffset,
					(int) scale(0.0,1));
				} // for l - each data point
			} // for series - each data set
		} // for else scatter plot or time series
	} // paintCurves
	
	/**
	 * Walks each series, turning each value into its distance from the mean in deviations (area),
	 * its size (dare) and its side (cmp). first marks the start of the current run, last a
	 * recorded miss or the end of a run, and dir a side or trend direction. Whenever the chosen
	 * test sets bad, the points first..last are dotted black, a padded box spanning their x and y
	 * range is filled, and the run state is cleared.
	 */
	private void drawControl(Graphics g) {
		Color fillColor = Transparent.On(Color.cyan);
		Color markColor = Color.black;
		boolean bad = false;
		int first = -1;
		int last = -2;
		int dir = 0;
		int cmp = 0;
		double area = 0;
		double dare = 0;
		int cnt = 0;
		for(int i=0; i<data.length; i++) {
			for(int j=0; j < times.length; j++) {
				area = (data[i][j]-mean[i])/stddev[i];
				dare = Math.abs(area);
				cmp = area>0 ? 1 : (area<0 ? -1 : 0);
				switch(test) {
					case 1:
						// Test 1 flags a single point more than 3 deviations from the mean.
						if(dare>3) {
							bad = true;
							first = j;
							last = j;
						}
						break;
					case 2:
						// Test 2 starts a run at each change of side and flags it at j - first =
						// 8, the ninth point in a row on one side; a point exactly on the mean
						// ends the run.
						if(dir!=cmp || dir==0) {
							dir = cmp;
							if(dir!=0) {
								first = j;
							} else {
								first = -1;
							}
						} else if(j-first>7) {
							bad = true;
						}
						break;
					case 3:
						// Test 3 follows a trend, counting equal values as continuing it; for
						// values 1,2,3,4,5,6, dir becomes 1 at j = 1, first is set to 0 at j = 2,
						// and j = 5 gives 5 - 0 > 4, marking points 0 to 5.
						if (j>0 && ((data[i][j]>=data[i][j-1] && dir>0) || (data[i][j]<=data[i][j-1] && dir<0))) {
							if (first==-1) {
								first = j-2;
							}
							else if(j-first>4) {
								bad = true;
							}
						}
						else if(j>0) {
							dir = data[i][j]>data[i][j-1] ? 1 : (data[i][j]<data[i][j-1] ? -1 : dir);
							first = -1;
						}
						break;
					case 4:
						// Test 4 counts changes that reverse direction, flipping dir each time;
						// with first = j - 2 at the first reversal, it flags at j - first = 13,
						// fourteen alternating points.
						if(j>0 && ((data[i][j]>data[i][j-1] && dir<0) || (data[i][j]<data[i][j-1] && dir>0))) {
							if(first==-1) {
								first = j-2;
							}
							else if(j-first>12) {
								bad = true;
							}
							dir = -dir;
						}
						else if(j>0) {
							dir = data[i][j]>data[i][j-1] ? 1 : (data[i][j]<data[i][j-1] ? -1 : 0);
							first = -1;
						}
						break;
					case 5:
						// Test 5 looks for points beyond 2 deviations on the same side: the first
						// one opens a window and a second one flags it. A single miss in between
						// is recorded in last, and a second miss rewinds j so the scan resumes at
						// the first miss. Example: z = 2.5, 1.0, 2.3 opens at 0, records the miss
						// at 1, and flags at 2, marking points 0 to 2.
						if(dare>2 && (first==-1 || dir==cmp)) {
							if(first==-1) {
								dir = cmp;
								first = j;
								last = -2;
							} else if(j-first>0) {
								bad = true;
								last = -2;
							}
						} else {
							if(last!=-2) {
								j = last-1;
								dir = 0;
								first = -1;
								last = -2;
							} else if(first!=-1) {
								last = j;
							}
						}
						break;
					case 6:
						if(dare>1 && (first==-1 || dir==cmp)) {
							if(first==-1) {
								dir = cmp;
								first = j;
								last = -2;
							} else if((j-first>3 && last!=-2) || (j-first>2 && last==-2)) {
								bad = true;
								last = -2;
							}
						} else {
							if(last!=-2) {
								j = last-1;
								dir = 0;
								first = -1;
								last = -2;
							} else if(first!=-1) {
								last = j;
							}
						}
						break;
					case 7:
						// Test 7 flags eight consecutive points more than 1 deviation from the
						// mean on either side (j - first = 7).
						if(dare>1) {
							if(first==-1) {
								first = j;
							} else if(j-first>6) {
								bad = true;
							}
						} else {
							first = -1;
						}
						break;
					case 8:
						// Test 8 flags fifteen consecutive points within 1 deviation of the mean
						// (j - first = 14).
						if(dare<=1) {
							if(first==-1) {
								first = j;
							} else if(j-first>13) {
								bad = true;
							}
						} else {
							first = -1;
						}
						break;
				}
				if(bad) {
					if(first<0) first = 0;
					// Tests that do not set last mark from first up to the current point.
					if(last<first) last = j;
					g.setColor(markColor);
					for(int k=first; k<=last; k++) {
						g.fillOval((int) scale(times[k],0)-3, (int) scale(data[i][k],1)-3, 6, 6);
					}
					if(first<=last) {
						int startX=(int)scale(times[first],0);
						int endX=(int)scale(times[last], 0);
						if(first==last) endX=startX;
						double minv = data[i][first];
						double maxv = minv;
						for(int k=first+1; k<=last; k++) {
							if(data[i][k]<minv) {
								minv = data[i][k];
							} else if(data[i][k]>maxv) {
								maxv = data[i][k];
							}
						}
						int startY=(int)scale(minv, 1);
						int endY=(int)scale(maxv, 1);
						g.setColor(fillColor);
						// A single point gets a 6-pixel pad so its box is visible around the dot;
						// a run gets 3 pixels.
						int sz = first==last ? 6 : 3;
						g.fillRect(startX-sz, Math.min(startY, endY)-sz, endX-startX+2*sz, Math.abs(endY-startY)+2*sz);
					}
					bad = false;
					first = -1;
					last = -2;
					dir = 0;
				}
			}
		}
	}
	
	protected void drawDev(Graphics g) {
		FontMetrics fm = g.getFontMetrics();
		int w = panelWidth-5;
		for(int i=0; i<data.length; i++) {
			// a zero deviation would never leave the loop below
			if(stddev[i]==0) continue;
			// Two passes step away from the mean by one deviation, downward for k = -1 and upward
			// for k = 1, while the level stays inside min..max. The mean line is drawn on both
			// passes. Example: mean 10, deviation 2 and range 3.8 to 16.2 give lines at 10, 12,
			// 14, 16 and 8, 6, 4.
			for(int k=-1; k<2; k+=2) {
			Color c = curveColor[i % 8].darker().darker().darker();
				for(double v=mean[i]; v<=max && v>=min; v+=k*stddev[i]) {
					g.setColor(c);
					g.drawLine(leftOffset, (int) scale(v,1), graphWidth+leftOffset, (int) scale(v,1));
					// Each further line is drawn one step brighter than the darkened curve color.
					c = c.brighter();
					// l is the signed number of deviations, giving labels such as "mean", "+2s"
					// and "-1s".
					int l = (int)Math.round((v-mean[i])/stddev[i]);
					g.setColor(Color.black);
					String ms = l==0 ? "mean" : (l>0?"+":"")+l+"s";
					g.drawString(ms, w-fm.stringWidth(ms), (int)scale(v, 1)+fm.getHeight()/(control?2:1));
					if(control && Math.abs(l)>0 && Math.abs(l)<4) {
						// Zones C, B and A are labelled for 1, 2 and 3 deviations, placed halfway
						// between that line and the next one toward the mean.
						ms="Zone "+(char)('D'-Math.abs(l));
						g.drawString(ms, w-fm.stringWidth(ms), (int)scale(v-k*stddev[i]/2, 1)+fm.getHeight()/2);
						if(Math.abs(l)==3) {
							ms = l>0 ? "UCL" : "LCL";
							// The 3-deviation lines also get UCL above the upper line or LCL below
							// the lower one, set left of the zone labels by rightOffset.
							g.drawString(ms, w-rightOffset-fm.stringWidth(ms),
							(int)scale(v, 1)-(l>0?1:k*fm.getHeight()));
						}
					}
				}
			}
		}
	}
	
	
	/**
	* Draw the title in multiple colors.
	*/
	protected void drawTitle (Graphics g) {
		
		// make the title more prominent
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setPaint (Color.black);
		// The prefix is 17 characters for a control chart and 19 otherwise, and concatenate puts a
		// space before each label; for {"Sales"} the title is "Time Series plot of Sales ".
		String s = new String (
		(control ? ("Control Chart for"):("Time Series plot of")) +
		concatenate(labels) + " ");
		AttributedString attributedstring = new AttributedString(s);
		attributedstring.addAttribute(TextAttribute.FONT, titleFont);
		// Characters 0 to 19 are green; each label's range is then recoloured, so in control mode
		// the label colors override the two green characters after the 17-character prefix.
		attributedstring.addAttribute(TextAttribute.FOREGROUND,
		CPMP.cpmpGreen, 0, 19);
		int i=(control ? 17:19);
		for(int k=0; k<labels.length; k++) {
			// Each label's span covers its leading space plus the label, e.g. 19 to 25 for "
			// Sales", in the color of its series.
			int j = i+labels[k].length()+1;
			attributedstring.addAttribute(TextAttribute.FOREGROUND,
											curveColor[k % 8], i, j);
			i=j;
		}
		// The title is centred over the graph area using the width of the whole string, on a
		// baseline 20 pixels from the top.
		g2.drawString(attributedstring.getIterator(), graphWidth/2 + leftOffset/2
		- g.getFontMetrics().stringWidth(s)/2, 20);
	} // end drawTitle
	
	double findMaxDoubleData(double[][] values) {
		// An empty input leaves negative infinity as the maximum; the minimum finders likewise
		// return positive infinity.
		double result = Double.NEGATIVE_INFINITY;
		for (int i=0; i < values.length; i++) {
			for (int j=0; j < values[i].length; j++)
			result = (values[i][j] <= result) ? result : values[i][j];
		}
		return result;
	} //findMaxDoubleData
	
	double findMinDoubleData(double[][] values) {
		double result = Double.POSITIVE_INFINITY;
		for (int i=0; i < values.length; i++) {
			for (int j=0; j < values[i].length; j++)
			result = (values[i][j] >= result) ? result : values[i][j];
		}
		return result;
	} //findMinDoubleData
	
	double findMaxData(double[] values) {
		double result = Double.NEGATIVE_INFINITY;
		for (int i=0; i < values.length; i++) {
			result = (values[i] <= result) ? result : values[i];
		}
		return result;
	} // findMaxData
	
	double findMinData(double[] values) {
		double result = Double.POSITIVE_INFINITY;
		for (int i=0; i < values.length; i++) {
			result = (values[i] >= result) ? result : values[i];
		}
		return result;
	} // findMinData
	
	public double getMin(int axis) {
		// Axis 0 is the horizontal (time) axis; any other value selects the vertical data axis.
		if (axis == 0) return minTime;
		else return min;
	}
	
	public double getMax(int axis) {
		if (axis == 0) return maxTime;
		else return max;
	}
	
	public double scale(double value, int axis) {
		// Maps a data value to a pixel along the given axis with the coefficients from the last
		// paintCurves.
		if (axis == 0) return  xScale * value + xOffset;
		else return  yScale * value + yOffset;
	}
	
	public Font getScaleFont(int axis) { return new Font("SansSerif", Font.PLAIN, 12);}
	
	public Color getScaleColor(int axis) {
    return Color.blue;
	}
	
	public String getScaleLabel(int axis) { return ""; }
	
	public Color getScaleFontColor(int axis) { return Color.black; }
	
	/**
	 * The same left offset is reported for both axes.
	 */
	public int getScalePosition(int axis) { return leftOffset; }
	
	public double[] getGrid(int axis) { if (axis == 0) return hGrid; else return vGrid; }
	
	public int getGraphSize(int axis) { if (axis == 0) return graphWidth;
	else return graphHeight;}    
	
	public int getOffset(int axis) { if (axis == 0) return leftOffset;
	else return topOffset;}
	
	public Component getComponent() { return this; }
	
	/**
	 * Grid values are used unchanged, with no axis transform.
	 */
	public double transformGrid(int axis, double value) { return value; }
	
	public boolean isLineGraph() { return lineGraph; }
	
	static double[][] todoubleArray(double[] data) {
		// Copies the values into a new one-row matrix.
		double[][] result = new double[1][data.length];
		for(int i=0; i<data.length; i++) {
			result[0][i]=data[i];
		}
		return result;
	}
	
	static String[] toArray(String name) {
		String[] result = new String[1];
		result[0]=name;
		return result;
	}
	
	static String concatenate(String[] names) {
		String s = "";
		for(int i=0; i<names.length; i++) {
			// Each name is preceded by a space; an empty array gives an empty string.
			s=new String (s+" "+names[i]);
		}
		return s;
	}
	
	public void setMin(double x, int axis) {
		// These ranges persist only until the next update, updateMS or a new constructor
		// recomputes them.
		if (axis == 0) minTime=x; else min=x;
	}
	
  public void setMax(double x, int axis) {
		if (axis == 0) maxTime=x; else max=x;
	}
	
	public void go(int cmd, String msg) {
		switch (cmd) {
			case 15:
			// Commands 15 and 27 both show descriptive statistics: the first series with the first
			// label, then a heading and analysis for each further series. Copies of the rows are
			// passed rather than the plotted arrays.
			case 27: double[][] copy = new double[data.length][];
				for(int i=0; i<data.length; i++) {
					copy[i] = new double[data[i].length];
					System.arraycopy(data[i], 0, copy[i], 0, data[i].length);
				}
				DescriptiveStatistics basic = new DescriptiveStatistics(
																			labels[0], new DoubleArrayList(copy[0]));
				for(int i=1; i<labels.length; i++) {
					basic.showHead(labels[i] + "\n");
					basic.showAnalysis(new DoubleArrayList(copy[i]));
				}
				basic.gotoTop();
				break;
			case 65:
				// Turning deviation lines on recomputes the per-series means and deviations from
				// the data.
				markDev=!markDev;
				if(markDev) setDAL();
				repaint();
				break;
			case 601:
			case 602:
			case 603:
			case 604:
			case 605:
			case 606:
			case 607:
			case 608:
				// Commands 601 to 608 select run tests 1 to 8, e.g. 605 gives test 5.
				test = cmd-600;
				repaint();
				break;
			case 620:
				// Resets mean and deviation to the values computed from the data and writes them
				// into the fields; this needs control mode, since only then do mt and st exist.
				setDAL();
				mt.setText(MyNumber.format(2,mean[0]));
				st.setText(MyNumber.format(3,stddev[0]));
				msSet = true;
				repaint();
		}
	}
} // end class TimeSeriesPlotPanel
