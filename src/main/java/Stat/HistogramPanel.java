package Stat;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.text.NumberFormat;

import javax.swing.JPanel;

/**
* <code>HistogramPanel</code> is a <code>JPanel</code> which can depict a customizable histogram
* given a <code>HistogramIF</code> model.
*/

public class HistogramPanel extends JPanel {
	protected int[] count;
	protected int numberBins;
	protected double[] theoreticalCount;
	protected boolean theoretical, continuous, drawHorizontalScale, drawVerticalScale, doClassMarkLabels;
	protected double[] classMark;
	protected String[] classMarkLabel;
	protected Color scaleColor, altColor,gridColor = new Color(200,200,255), backgroundColor;
	protected HistogramIF model;
	protected double binStep;
	protected String title, varName;
    private Color titleColor;
    private Font titleFont;
	protected int topOffset, bottomOffset, leftOffset, rightOffset, height, width, panelHeight, panelWidth, binWidth;
	
    protected Font f;
	private int maxBinValue;
	protected FontMetrics fm;

	private boolean markDev=false, binomial=false;
	private boolean highlight=false;
	private String highlightText=null;
	private double highlightValue;
	public boolean grid=true, relative = false, probability = false, labelBars = false, drawTitle=true, centerLabels=false;
	
	protected Descriptive calc = null;
	protected DoubleArrayList dal = null;
	protected double mean=0, stddev=0, variance=0;
/**
* Initialize a <code>HistogramPanel</code>, setting up the defaults.
*/
	public HistogramPanel() {
		this.theoretical = false;
		this.continuous = true;
		this.drawHorizontalScale = true;
		this.drawVerticalScale = true;
		this.doClassMarkLabels = true;
		this.scaleColor = Color.black;
		this.altColor = Color.gray;
		this.backgroundColor = Color.white;
		this.binStep = 8;
		this.title = null;
		this.varName = null;
        titleColor = Color.blue;
        titleFont = new Font("Helvetica",Font.PLAIN,20);
        topOffset = 22;
        bottomOffset = 45;
        rightOffset = 0;
        f = new Font("Helvetica",Font.PLAIN,12);
        setBackground(backgroundColor);
        setOpaque(true);

	}
	
/**
* Instantiate a <code>HistogramPanel</code> and initialize it to the values specified by the
* given {@link HistogramIF} object.
* @param model a <code>HistogramIF</code> specifying the data for the histogram
*/
	public HistogramPanel(HistogramIF model) {
		this();
		update(model);
	}
	
	public boolean getState(int opt) {
		switch (opt) {
		case 'B': return theoretical;
		case 'A': return markDev;
		case 'C': return binomial;
		case 'E': return grid;
		case '(': return relative;
		case '4': return labelBars;
		default: return false;
		}
	}
/**
* Set the state of a histogram option, either a particular character or
* <pre>
*'B': draw a normal density curve based on the data
*'A': mark standard deviations on X scale
*'C': draw binomial curve based on data
*'E': draw grid lines
*'(': display bar values relative to all data
*'4': label bars with values
* </pre>
* @param opt the character corresponding to the option desired
* @param set <code>true</code> or <code>false</code>
*/
	public void setState(int opt, boolean set) {
		switch (opt) {
		case 'B': theoretical = set;
			if (theoretical) update(model); break;
		case 'A': markDev = set; 
			if (markDev) update(model); break;
		case 'C': binomial = set; 
			if (binomial) update(model); break;
		case 'E': grid = set; break;
		case '(': relative = set; break;
		case '4': labelBars = set; break;
		}
	}
/**
* Label the histogram
* @param title The <code>String</code> used to title the histogram
* @param varName The variable name used for the X axis
*/	public void setTitle(String title, String varName) {
		this.title = title;
		this.varName = varName;
	}
/**
* Set the number of points on the Y axis representing each bin,
* i.e. the number of points the Y position increases if one bin is added to the histogram
* @param binStep the number of points on the Y axis corresponding to each bar of the histogram
*/	
	public void setBinStep(double binStep) {
		this.binStep = binStep;
	}
/**
* Returns the title of the histogram
*/	
	public String getTitle() {
		return title;
	}
/**
* Marks the histogram with a vertical red line and label
* @param label the label for the line
* @param val the value at which to place the line
*/	
	public void setHighlight(String label, double val) {
		highlight = true;
		highlightText = label;
		highlightValue = val;
	}
/**
* Returns the <code>HistogramIF</code> object used to generate the histogram
* @return the data <code>HistogramIF</code>
*/	
	public HistogramIF getModel() {
		return this.model;
	}
	
/**
* Renders the panel, it is not necessary to call this method, it is called by the panel.  To make the panel draw itself after
* it has been created or changed, call <code>repaint()</code>.
*/	
	public void paint(Graphics g) {
		super.paint(g);
		Dimension size = getSize();
		Font oldFont = g.getFont();
        fm = g.getFontMetrics();
        panelHeight = size.height;
        panelWidth=size.width;
        // The label column is sized for the widest Y label: four characters when values are
        // relative, otherwise the digits of the largest bin count, plus 17 pixels of padding.
        leftOffset = 12+fm.stringWidth(relative?"XXXX":""+model.maxBinValue())+5; //x wide is maximum space available for axis labels
		// Bin width is at least 2 pixels; one extra bin width is reserved so the last tick label
		// and the highlight text fit.
		binWidth = Math.max((size.width-leftOffset-rightOffset)/(numberBins+1),2);
		height = panelHeight-topOffset-bottomOffset;
		width = panelWidth -leftOffset-rightOffset;
		// Vertical scale leaves 20% headroom above the tallest bar, and never spans fewer than 5
		// (probability) or 6 counts. Example: height 300, max bin 10 gives 300/12 = 25 pixels per
		// count.
		binStep = (double)height/Math.max(model.maxBinValue()*6/5,probability?5:6);
		if (drawHorizontalScale) {
			paintHorizontalScale(g);
		}
		if (drawVerticalScale) {
			paintVerticalScale(g);
        }
		paintBins(g);
		if (markDev) {
			paintDevMarks(g);
		}
		if ((theoretical||binomial) && dal!=null) {
				paintTheoretical(g, dal.size());
			}
			
		if (drawTitle) {
			paintTitle(g);
		}
		// Highlight is drawn only when its value lies within the class mark range; classMark must
		// hold numberBins+1 edges.
		if (highlight && classMark[0]<=highlightValue && highlightValue<=classMark[numberBins]) {
			// Linear map from value to pixel. Example: edges 0..10 over 5 bins of 20 pixels, value
			// 4 gives leftOffset+40.
			int x = leftOffset+(int)((highlightValue-classMark[0])*binWidth*numberBins/(classMark[numberBins]-classMark[0]));
			g.setFont(oldFont);
			fm = g.getFontMetrics();
			g.setColor(Color.red);
			g.drawLine(x, topOffset, x, height+topOffset);
			int w = fm.stringWidth(highlightText);
			// Clamps the label so it starts no further left than 0 and ends no further right than
			// the reserved plot width.
			x=Math.min(Math.max(0,x-w/2),binWidth*(numberBins+1)-w);	// keep string on panel
			g.drawString(highlightText, x, 3*fm.getHeight()/2);
		}
	}


	
	public void paintVerticalScale(Graphics g) {
		int x = leftOffset-(grid?3:5);
		
		Font o = g.getFont();
		g.setFont(f);
		fm = g.getFontMetrics();
		g.setColor(scaleColor);
		
		if (!grid) {
			g.drawLine(x, topOffset, x, panelHeight-bottomOffset);
		}
		if (relative) {
			double totalCount = model.getDataCount();
			// Step in fraction of all data: max bin over total, in tenths, divided by 50, but
			// never less than one datum. Example: max 30 of 100 gives ceil(3)/50 = 0.06.
			double step = Math.max(Math.ceil(model.maxBinValue()*10/totalCount)/50, 1.0/totalCount);
			// Stops at the top of the plot or at 100%, whichever comes first.
			for (double i=0; i*totalCount*binStep < panelHeight-bottomOffset && i<=1; i+=step) {
				String value = getNumberFormat().format(probability?i:100*i);
				int y = panelHeight-bottomOffset-(int)(binStep*i*totalCount);
				if (grid) {
					g.setColor(gridColor);
					g.drawLine(leftOffset, y, leftOffset+binWidth*numberBins, y);
					g.setColor(scaleColor);
				}
				g.drawLine(x-4, y, x+4, y);
				g.drawString(value, x-5-fm.stringWidth(value), y+fm.getHeight()/2);
			}
		}
		else {
			// About five ticks across the 120% headroom scale; at least 1 so the loop always
			// advances.
			int step = Math.max(model.maxBinValue()*6/5/5,1);
			for (int i=0; i*binStep < panelHeight-bottomOffset; i+=step) {
				String value = Integer.toString(i);
				int y = panelHeight-bottomOffset-(int)(binStep*i);
				if (grid) {
					g.setColor(gridColor);
					g.drawLine(leftOffset, y, leftOffset+binWidth*numberBins, y);
					g.setColor(scaleColor);
				}
				g.drawLine(x-4, y, x+4, y);
				g.drawString(value, x-5-fm.stringWidth(value), y+fm.getHeight()/2);
			}
		}	
		g.setFont(o);
		fm = g.getFontMetrics();
	}
	
/**
* Causes the panel to be redrawn, using the given {@link HistogramIF} object to source the data, labels, etc.
* @param model a <code>HistogramIF</code> specifying the data for the histogram
*/	
	public void update(HistogramIF model) {
		this.model = model;
		numberBins = model.getNumberBins();
		count = model.getBinCount();
		// Statistics are computed only when a curve or deviation marks need them; otherwise dal
		// stays as it was.
		if (theoretical || markDev || binomial) {
			if (calc==null) {
				calc = new Descriptive();
			}
			dal = model.getDAL();
			int n = dal.size();
			mean = calc.mean(dal);
			// Sample variance from n, the sum and the sum of squares.
			variance = calc.sampleVariance(n,calc.sum(dal),calc.sumOfSquares(dal));
			stddev = Math.sqrt(variance);
		}
		doClassMarkLabels = model.useClassMarkLabels();
		classMarkLabel = model.getClassMarkLabels();
		classMark = model.getClassMarks();
		maxBinValue = model.maxBinValue();
		repaint();
	}
	
	public NumberFormat getNumberFormat() {
		// Requires the model to be a HistogramData; any other HistogramIF throws
		// ClassCastException here and in the two methods below.
		return ((HistogramData)model).nf;
	}
	
	public void prettyScale(double min, double max, boolean useData) {
		((HistogramData)model).prettyScale(min,max,useData);
	}
	
	public PrettyScaleData getPsd() {
		return ((HistogramData)model).psd;
	}
	
    public void paintTitle(Graphics g) {
        Font oldFont = g.getFont();
        if (title!=null) {
            g.setFont(titleFont);
            fm = g.getFontMetrics();
            g.setColor(titleColor);
            g.drawString(title,panelWidth/2-fm.stringWidth(title)/2,topOffset-1);
        }
        if (varName!=null) {
            g.setFont(f);
            fm = g.getFontMetrics();
            g.setColor(scaleColor);
            g.drawString(varName,(width+leftOffset)/2-fm.stringWidth(varName)/2,panelHeight-1);
        }
        g.setFont(oldFont);
        fm = g.getFontMetrics();
    }

    public void paintBins(Graphics g) {
        paintAllBins(g);
    }
    
	protected void paintAllBins(Graphics g) {
        for (int i=0; i<numberBins; i++) {
            g.setColor(getBinColor(i));
            // Empty bins draw nothing; non-empty bins are at least 1 pixel tall.
            if (count[i]!=0) { // in allbins
                g.fillRect(leftOffset+i*binWidth, panelHeight-bottomOffset-(int)(count[i]*binStep), binWidth-1, (int)Math.max(count[i]*binStep,1));
                if (labelBars) {
                    String value = Integer.toString(count[i]);
                    if (relative) {
                        value = getNumberFormat().format(
                        Math.round(count[i]*1000.0/model.getDataCount())/(double)(probability?1000:10));
                    }
                    g.setColor(Color.black);
                    g.drawString(value,leftOffset+i*binWidth+binWidth/2-fm.stringWidth(value)/2,
                    panelHeight-bottomOffset-fm.getHeight()/2-(int)(count[i]*binStep));
                }
            }
        }
    }
    
	public Color getBinColor(int i) {
		return Color.gray;
	}

	protected void paintTheoretical(Graphics g, int n) {
		// Expected count per bin is the normal density times bar width times n, drawn as 100
		// segments across the class mark range.
		double p=Probability.normal(mean,variance,classMark[0]);
		p= p*n;
		g.setColor(Color.blue);
		double step = (classMark[numberBins] - classMark[0])/100;
		double barWidth = classMark[1]-classMark[0];
		int prevX, prevY;
		// With centered labels the curve shifts left half a bar to match bars drawn between marks.
		prevY = (int) (panelHeight-bottomOffset - Probability.normalPDF(mean, stddev, classMark[0]-(centerLabels?barWidth/2:0))*binStep*n*barWidth);
		for (int i = 1; i <= 100; i++) {
			// prevX holds the previous Y value, not an X coordinate.
			prevX = prevY;
			p= Probability.normalPDF(mean, stddev, classMark[0]+i*step-(centerLabels?barWidth/2:0))*barWidth*n;
			prevY =(int) (panelHeight-bottomOffset - p*binStep);
			int startX = leftOffset+(int)((i-1)*numberBins/100.0*binWidth);
			int endX = leftOffset+(int)((double)i*numberBins/100*binWidth);
			g.drawLine(startX, prevX, endX, prevY);
		}
		fm = g.getFontMetrics();
	}
	
	private void paintDevMarks(Graphics g) {
		fm = g.getFontMetrics();
		if(dal==null || calc == null) return;
		Color c = new Color(64,0,0);
		if (continuous) {
			int n = dal.size();
			double range = classMark[numberBins]-classMark[0];
			// Walks outward one standard deviation at a time while either side still lies inside
			// the range; each ring is drawn lighter.
			for (int i = 0; (stddev>0 || i==0) && ((mean+i*stddev    <= classMark[numberBins]) ||
							(mean-i*stddev	  >= classMark[0])); i++) {
				g.setColor(c);
				for (int sign=-1;sign<2;sign+=2) {
					double wanted = mean+(double)sign*i*stddev;
					if (classMark[0]<=wanted && wanted<=classMark[numberBins]) {
						int dev = leftOffset+(int)(((wanted-classMark[0])/range)*numberBins*binWidth);
						g.drawLine(dev, topOffset, dev, panelHeight-bottomOffset+2);
						if (i!=0) {
							// Labels such as "-2s" and "1s"; the mean itself (i = 0) gets a line
							// but no label.
							g.drawString(""+i*sign+"s",dev+2,topOffset+12);
						}
					}
				}
				c = c.brighter();
			}
		}
	}
	
		public void paintHorizontalScale(Graphics g) {
		Font o = g.getFont();
		g.setFont(f);
		fm = g.getFontMetrics();
		int barWidth = binWidth*numberBins;
		int x = leftOffset;
		int y = panelHeight-(bottomOffset-(grid?3:5));
		g.setColor(scaleColor);
		if (!grid) {
			g.drawLine(x, y, x+barWidth, y);
		}
		int maxTickHeight = fm.stringWidth("W");
		if (doClassMarkLabels) {
			// dist equals binWidth, since barWidth is binWidth*numberBins.
			int dist = barWidth/numberBins;
			int tickInterval = 1;
			// classMarkLabel must have at least numberBins+1 entries.
			int[] widths = new int[classMarkLabel.length];
			for (int i=0; i<=numberBins; i++) {
				widths[i] = fm.stringWidth(classMarkLabel[i]);
				if (widths[i]>tickInterval*binWidth-4) { // longer than bar
					// Only every tickInterval-th label is written so labels, plus 4 pixels of gap,
					// never overlap; other ticks are drawn in altColor without text.
					tickInterval = (int)Math.ceil((double)(widths[i]+4)/(double)binWidth);	//4 between labels
				}
			}
			for (int i=0; i<=numberBins; i++) {
				int tickX = x + i*dist;
				if (i%tickInterval==0) {
					if (grid) {
						g.setColor(gridColor);
						g.drawLine(tickX, topOffset, tickX, panelHeight-bottomOffset);
						g.setColor(scaleColor);
					}
					g.drawLine(tickX, y+2, tickX, y-2);
					g.drawString(classMarkLabel[i],tickX-widths[i]/2+(centerLabels?dist/2:0),y+2+fm.getHeight());
				}
				else {
					g.setColor(altColor);
					g.drawLine(tickX, y+2, tickX, y-2);
					g.setColor(scaleColor);
				}
			}
		}
		else {
			int totalWidth = fm.stringWidth(Integer.toString(numberBins));
			// Without class mark labels, bins are labelled by index, spaced by the width of the
			// largest index.
			int tickInterval = (int)Math.max(Math.ceil((double)(totalWidth+4)/(double)binWidth),1);
			for (int i=0; i<numberBins; i++) {
				String value = Integer.toString(i);
				int valWidth = fm.stringWidth(value);
				int tickX = (int)((1.5+i)*binWidth);
				if (i%tickInterval==0) {
					g.drawLine(tickX, y-2, tickX, y+2);
					if (grid) {
						g.drawLine(tickX, topOffset, tickX, panelHeight-bottomOffset);
					}
					g.drawString(value, tickX-valWidth/2, y+2+fm.getHeight());
				}
				else {
					g.setColor(altColor);
					g.drawLine(tickX, y-2, tickX, y+2);
					g.setColor(scaleColor);
				}
			}
		}
	}

}
