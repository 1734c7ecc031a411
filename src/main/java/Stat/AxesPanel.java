/*
 * Draws a pair of labelled axes on a white panel and converts between data values and pixels for
 * subclasses that plot inside it. paint first recomputes the plot area as the panel size minus
 * fixed margins, then draws each axis either at the edge or through zero. The scale methods read
 * that area, so their results only match the screen after a paint. findGrid picks round tick
 * values, and one shared formatter is set to each axis's decimal places before that axis's labels
 * are formatted.
 */
package Stat;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.text.NumberFormat;

import javax.swing.JPanel;

/**
 Displays axes in its background. */

public class AxesPanel extends JPanel {

  public AxesPanel(double xLow, double xHigh, double yLow, double yHigh) {
    super();
    xRangeLow = xLow; xRangeHigh = xHigh; yRangeLow = yLow; yRangeHigh = yHigh;
    setBackground(Color.white);
    xMaxFractionDigits = setMaxFractionDigits(xHigh, xLow);
    yMaxFractionDigits = setMaxFractionDigits(yHigh, yLow);
  }

  public AxesPanel() {
    this(0, 10, 0, 10);
  }

  /**
   * Takes the decimal places for labels from the power of ten of the range: a range of 0.5 has
   * log10 -0.3 and floor -1, giving 1 digit, while a range of 100 has floor 2, giving 0 digits.
   */
  private int setMaxFractionDigits(double high, double low) {
    double range = high - low;
    double logRange = Math.log(range)/log10;
    long rounded = Math.round(Math.floor(logRange));
    int digits = (int) Math.max(0, 0 - 1*rounded);
    return digits;
  }
  
//--------------------------------------------------
   public void paint(Graphics g) {
     super.paint(g);  // draws background color
     panelWidth = getWidth();
     panelHeight = getHeight();
     // The plot area excludes the margins; scaleX, scaleY and findGrid all read these sizes, so
     // they must be set before any axis is drawn.
     graphWidth = panelWidth - (leftOffset + rightOffset);
     graphHeight = panelHeight - (topOffset + bottomOffset);
   
     g.setColor(scaleColor);
     if (drawHorizontalAtEdges) {
       paintHorizontalScale(g, yRangeLow);     // draw at bottom
     }
     else {
       // Zero must lie strictly inside the y range for the x axis to pass through the origin;
       // otherwise the axis sits at the bottom.
       if (yRangeLow < 0 && yRangeHigh > 0) {
         paintHorizontalScale(g, 0);     // draw through origin
       }
       else {
         paintHorizontalScale(g, yRangeLow);     // draw at bottom
       }
     }

     if (drawVerticalAtEdges) {
   	   paintVerticalScale(g, xRangeLow);   // draw at left
     }
     else {
       if (xRangeLow < 0 && xRangeHigh > 0) {
         paintVerticalScale(g, 0);     // draw through origin
       }
       else {
         paintVerticalScale(g, xRangeLow);     // draw at left
       }
     }
   }

 private void paintHorizontalScale(Graphics g, double y) {
   double[] grid = findGrid(xRangeLow, xRangeHigh, graphWidth);

   int atY = scaleY(y);
   double tickSpacing = (xRangeHigh - xRangeLow)/tickDivisions;
   g.setFont(f);
   nf.setMaximumFractionDigits(xMaxFractionDigits);
   // draw horizontal line along x axis;
   g.setColor(scaleColor);
   g.drawLine(leftOffset, atY, leftOffset+graphWidth, atY);

   // Every one of the 12 values from findGrid gets a tick and a label, including values past
   // xRangeHigh.
   for (int i = 0; i < grid.length; i++) {
     g.setColor(scaleColor);
     // Draw little vertical lines crossing the x axis
     int ticLoc = scaleX(grid[i]);
     g.drawLine(ticLoc, atY-5, ticLoc, atY+5);
     g.setColor(fontColor);
     // Label them with numbers
     String num = nf.format(grid[i]);
     g.setColor(fontColor);
     g.drawString(num, ticLoc-3, atY+12);
   }
 }


   private void paintVerticalScale(Graphics g, double x) {
     g.setFont(f);
     double[] grid = findGrid(yRangeLow, yRangeHigh, graphHeight);

     int atX = scaleX(x);
     nf.setMaximumFractionDigits(yMaxFractionDigits);
     // draw vertical line along y axis;
     g.setColor(scaleColor);
     g.drawLine(atX, topOffset, atX, panelHeight - bottomOffset);

     for (int i = 0; i < grid.length; i++) {
       g.setColor(scaleColor);
       // Draw little horizontal lines crossing the y axis
       int ticLoc = scaleY(grid[i]);
       g.drawLine(atX-5, ticLoc, atX+5, ticLoc);
       // Label them with numbers
       String num = nf.format(grid[i]);
       g.setColor(fontColor);
       g.drawString(num, atX-16, ticLoc-4);
     }
   }


private double[] findGrid(double min, double max, int graphWidth) {
  // Based on the range of the data findGrid will produce
  // a suitably small grid.
  byte factor = 1;
  // Narrower plots get wider label spacing: under 180 px the interval doubles, and under 80 px it
  // is five times larger, the second test overriding the first.
  if (graphWidth < 180) factor = 2;
  if (graphWidth < 80) factor = 5;
  double targetDelta = (max - min);
  // The scaler is the power of ten that puts the scaled range between 8 and 80: for min 0 and max
  // 10, log10(80) - 1 is about 0.9 with floor 0, so the scaler is 1, intMin 0, intMax 10, range 10
  // and interval 2.
  int logInterval = (int) Math.floor(log80 - Math.log(targetDelta)/log10);
  double scaler = Math.exp(log10 * (logInterval));
  int intMin = (int) (min * scaler);
  int intMax = (int) (max * scaler);
  int range = intMax - intMin;
  int interval;
  if (range >= 50) interval = 10 * factor;
  else if (range >= 20) interval = 5 * factor;
  else if (range >= 10) interval = 2 * factor;
  else interval = 1 * factor;
  // For a negative intMin the Java remainder is zero or negative, so adding interval lowers intMin
  // to a multiple: -7 with interval 2 gives lmt 1 and intMin -8, while an exact multiple such as
  // -8 drops a whole step to -10, which the 2 percent check can undo.
  int lmt = (intMin >= 0)? intMin % interval : (intMin % interval) + interval;
  intMin = intMin - lmt;        // move down onto the grid
  lmt = (intMax >= 0) ? intMax % interval - interval : intMax % interval;
  intMax = intMax + lmt;        // move down onto the grid
  // Step back one interval when a bound overshoots by more than 2 percent of the range.
  if ((max - intMin) > 1.02 * (max - min)) intMin += interval;
  if ((intMax - min) > 1.02 * (max - min)) intMax -= interval;

  // Only intMin and interval define the grid, which always has 12 entries: with intMin 0, interval
  // 2 and scaler 1 the labels run 0, 2, ..., 22, and dividing by scaler returns them to data
  // units.
  int numberOfLabels = 12;
  int sP = intMin;
  double[] grid = new double[numberOfLabels];
  for (int i = 0 ; i < numberOfLabels ; i++) {
    grid[i] = sP/scaler;
    sP += interval;
  }
  return grid;
}

    // Scale from user space to screen space.
    // Adjust X and Y values to put origin at leftOffset, topOffset.

  protected int scaleX(double x) {
    // Maps xRangeLow to leftOffset and xRangeHigh to leftOffset + graphWidth; with a range of -10
    // to 10 and graphWidth 300, x = 0 lands at 178.
    int newX = (int) (graphWidth * (x - xRangeLow)
                        / (xRangeHigh - xRangeLow) + leftOffset);
    return newX;
  }

  protected double inverseScaleX(double x) {
    double newX = xRangeLow + (xRangeHigh - xRangeLow)
                       * (x - leftOffset) / graphWidth;
    return newX;
  }

  protected int scaleY(double y) {
    // Screen y grows downward, so yRangeLow maps to topOffset + graphHeight and yRangeHigh maps to
    // topOffset.
    int newY = (int) (graphHeight
                      - graphHeight * (y - yRangeLow)
                                  / (yRangeHigh - yRangeLow) + topOffset);
    return newY;
  }

  protected double inverseScaleY(double y) {
    double dGraphHeight = (double) graphHeight;  // need floating division!
    double newY = yRangeLow
                      + (yRangeHigh - yRangeLow) * ((double) graphHeight - y + topOffset) / dGraphHeight;
    return newY;
  }

  public void setViewport(double xLow, double xHigh, double yLow, double yHigh) {
    xRangeLow = xLow; xRangeHigh = xHigh; yRangeLow = yLow; yRangeHigh = yHigh;
    // Unlike setXRange and setYRange, this also recomputes the label decimal places for the new
    // ranges.
    xMaxFractionDigits = setMaxFractionDigits(xHigh, xLow);
    yMaxFractionDigits = setMaxFractionDigits(yHigh, yLow);
  }

  public void setScaleColor(Color c) {
    scaleColor = c;
  }

  public void setFontColor(Color c) {
    fontColor = c;
  }

  public void setTickDivisions(int tickDivisions) {
    this.tickDivisions = tickDivisions;
  }

  public void setDrawVerticalScaleAtEdges(boolean drawV) {
    drawVerticalAtEdges = drawV;
  }

  public void setDrawHorizontalScaleAtEdges(boolean drawH) {
    drawHorizontalAtEdges = drawH;
  }

  public void setXRange(double min, double max) {
    xRangeLow = min; xRangeHigh = max;
  }

  public void setYRange(double min, double max) {
    yRangeLow = min; yRangeHigh = max;
  }

  protected double xRangeLow = -10;
  protected double xRangeHigh = 10;
  protected double yRangeLow = -10;
  protected double yRangeHigh = 10;
  private double minDataScaled, maxDataScaled, minScaleValue, maxScaleValue;

  Font f = new Font("Serif", Font.PLAIN, 12);
  NumberFormat nf = NumberFormat.getNumberInstance();
  protected Color scaleColor = Color.blue;
  protected Color fontColor = Color.black;
  protected int panelWidth, panelHeight;

  /**
   * Margins in pixels between the panel edge and the plot area; subclasses change them, as
   * BalanceHistogram does with bottomOffset.
   */
  protected int leftOffset = 28;
  protected int rightOffset = 18;
  protected int topOffset = 18;
  protected int bottomOffset = 28;
  protected int tickDivisions = 5;    // Number of matching vertical
                                      //  and horizontal ticks
  int graphWidth, graphHeight;
  boolean drawVerticalAtEdges = true;
  protected boolean drawHorizontalAtEdges = true;

  int xMaxFractionDigits = 2;
  int yMaxFractionDigits = 2;

  /**
   * log10 is the natural log of 10 and turns natural logs into base-10 logs; log80 is already the
   * base-10 log of 80, about 1.9.
   */
  static final double log10 = Math.log(10);
  static final double log80 = Math.log(80)/log10;
}
