/*
 * Draws a normal probability plot. Each sorted, standardized data value is plotted horizontally
 * against the normal quantile of its plotting position vertically, and both axes span -3 to 3. The
 * class implements GraphInfo so that GraphMethods.paintScale can query its grids, offsets, sizes
 * and labels. update computes the statistics and requests a repaint. paint then derives the pixel
 * sizes and the data-to-pixel mapping that the scales, grid and curve all depend on, so these must
 * be computed before anything is drawn.
 */
package Spreadsheet.Graph;

import Stat.Descriptive;
import Stat.DoubleArrayList;
import Stat.Probability;

import telraZo.CPMP;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

import javax.swing.JPanel;

public class NormalPlotPanel
    extends JPanel
    implements GraphInfo {
  /**
   * Holds plot of normal data
   */
  private double[] data;
  private String label;
  private DoubleArrayList dal;
  double mean;
  double sampleVariance;
  double stdDeviation;
  private int leftOffset = 30;
  private int rightOffset = 10;
  private int topOffset = 10;
  private int bottomOffset = 20;
  private int panelWidth;
  private int panelHeight;
  private int graphWidth;
  private int graphHeight;
  private int dLength;

  private Color curveColor = Color.red;

  private double xScale;
  private double yScale;
  private double xOffset;
  private double yOffset;

  private Color gridColor = new java.awt.Color(200, 200, 255);

  private double[] hGrid = new double[] {};
  /**
   * Positions of the horizontal grid lines in z units; transformGrid passes each one through
   * Probability.normal, so the left scale labels show cumulative probabilities rather than z.
   */
  private double[] vGrid = new double[] {

      -2.0537, -1.6449, -1.2812, -0.8416, 0.0, 0.8416, 1.2812, 1.6449,
      2.0537};

  protected Font titleFont = new Font("Serif", Font.PLAIN, 18);

  public NormalPlotPanel(double[] values, String s) {

    label = s;
    update(values);
  }

  /**
   * With fewer than two values only data and dLength change, leaving dal and the statistics from
   * the previous call untouched; paintCurve then draws nothing. Sorting is required so that the
   * i-th smallest value pairs with the i-th plotting position.
   */
  public void update(double[] values) {
    data = values;
    dLength = values.length;
    if (dLength < 2) {
      System.out.println("makes no sense");
      repaint();
      return;
    }
    dal = new DoubleArrayList(data);
    dal.sort();
    mean = Descriptive.mean(dal);
    sampleVariance = Descriptive.sampleVariance(dal, mean);
    stdDeviation = Descriptive.sampleStandardDeviation(dLength, sampleVariance);
   repaint();
  }

  // implementation of GraphInfo interface
  public double getMin(int axis) {
   // Both axes are fixed at -3..3, matching the division by 6.0 in paint.
   return (axis== 0)? -3:-3;
  }

  public double getMax(int axis) {
   return (axis== 0)? 3:3;
  }

  public Font getScaleFont(int axis) {
    return new Font("SansSerif", Font.PLAIN, 12);
  }

  public Color getScaleColor(int axis) {
    return Color.blue;
  }

  public String getScaleLabel(int axis) {
    if (axis == GraphMethods.HORIZONTAL) {
      return new StringBuffer().append("scaled order statistics for ").append(
          label).toString();
    }
    return "";
  }

  public Color getScaleFontColor(int axis) {
    return Color.black;
  }

  /**
   * The horizontal scale sits at y = graphHeight, and the vertical scale sits 30 pixels from the
   * left, the same as the default leftOffset.
   */
  public int getScalePosition(int axis) {
    if (axis == GraphMethods.HORIZONTAL) {
      return graphHeight;
    }
    return 30;
  }

  public double[] getGrid(int axis) {
    if (axis == GraphMethods.HORIZONTAL) {
      return hGrid;
    }
    else {
      return vGrid;
    }
  }

  public int getGraphSize(int axis) {
    if (axis == GraphMethods.HORIZONTAL) {
      return graphWidth;
    }
    else {
      return graphHeight;
    }
  }
  public double transformGrid(int axis, double value) {

    if (axis == GraphMethods.HORIZONTAL) {
      return value;
    }
    else {
      return Probability.normal(value);
    }
  }
  public int getOffset(int axis) {
    if (axis == GraphMethods.HORIZONTAL) {
      return leftOffset;
    }
    else {
      return topOffset;
    }
  }

  public Component getComponent() {
    return this;
  }

  public void paint(Graphics g) {
    this.setBackground(Color.white);
    super.paint(g);

    panelWidth = getWidth();
    panelHeight = getHeight();

    graphWidth = panelWidth - (leftOffset + rightOffset);
    graphHeight = panelHeight - (topOffset + bottomOffset);

    // steps and offsets to convert data values to pixel values
    xScale = (graphWidth / 6.0);
    yScale = -1.0 * (graphHeight / 6.0);
    // xOffset = leftOffset + 3 * xScale, so -3 maps to leftOffset and +3 maps to the right edge.
    // For example, with graphWidth 600, xScale is 100 and x = 0 lands at pixel 330. Because yScale
    // is negative, larger z values are drawn higher and -3 maps to the bottom edge.
    xOffset = leftOffset - (xScale * -3);
    yOffset = topOffset + graphHeight - (yScale * -3);

    // paint the title
    drawTitle(g);

    // paint scale to left
    GraphMethods.paintScale(g, this, GraphMethods.VERTICAL, false);

    // find and paint scale on bottom
    hGrid = GraphMethods.findGrid(-3.0, 3.0, graphWidth);
    // hGrid must be recomputed before this call and before the horizontal scale, because both read
    // it and it depends on the current graphWidth.
    paintGrid(g, hGrid, vGrid);
    GraphMethods.paintScale(g, this, GraphMethods.HORIZONTAL, true);
    paintCurve(g);
  }

  /**
   * Applies the same linear mapping as the AffineTransform in paintCurve, one axis at a time.
   */
  public double scale(double value, int axis) {
    if (axis == GraphMethods.HORIZONTAL) {
      return xScale * value + xOffset;
    }
    else {
      return yScale * value + yOffset;
    }
  }

  private void paintCurve(Graphics g) {

    Graphics2D g2 = (Graphics2D) g;
    GeneralPath filledPolygon = new GeneralPath();

    // set up area for converting data values to pixel values
    AffineTransform af1 = new AffineTransform(xScale, 0, 0, yScale, xOffset,
                                              yOffset);
    // Returns here because with fewer than two values dal may hold stale or no data.
    if (dLength < 2) {
      return;
    }

    // line segments are in data units
    Point2D.Float[] linePoints = new Point2D.Float[dLength];

    for (int i = 0; i < dLength; i++) {
      // The plotting position is (i + 0.5) / n; for n = 4 this gives 0.125, 0.375, 0.625 and
      // 0.875, and normalInverse turns each into its normal quantile.
      double p = ( (double) i + 0.5) / (double) dLength;
      double score = Probability.normalInverse(p);
      double x = (dal.get(i) - mean) / stdDeviation;
      linePoints[i] = new Point2D.Float( (float) x, (float) score);
    }

    // convert to pixel units
    Point2D.Float[] dstPoints = new Point2D.Float[dLength];
    // Reached only when update completed, so dLength matches dal.
    af1.transform(linePoints, 0, dstPoints, 0, dLength);

    // put on Polygon
    Point2D.Float p = dstPoints[0];
    // The points are joined in sorted order and the path is only stroked, never filled.
    filledPolygon.moveTo( (float) p.getX(), (float) p.getY());
    for (int i = 1; i < dLength; i++) {
      p = dstPoints[i];
      filledPolygon.lineTo( (float) p.getX(), (float) p.getY());
    }

    g2.setPaint(curveColor);
    g2.draw(filledPolygon);
  }

  protected void drawTitle(Graphics g) {
    g.setFont(titleFont);
    g.setColor(CPMP.cpmpGreen);
    String s = new String(new StringBuffer().append("Normal Plot of ").append(
        label).toString());
    g.drawString(s, 40, 20);
  }

  /**
   * Vertical lines span the full graph height at each hGrid x, and horizontal lines span the full
   * width at each vGrid z, all in gridColor.
   */
  protected void paintGrid(Graphics g, double[] hGrid, double[] vGrid) {
    g.setColor(gridColor);
    int h = hGrid.length;
    int v = vGrid.length;
    int[] ax = new int[h];
    int[] ay = new int[v];

    for (int i = 0; i < h; i++) {
      ax[i] = (int) scale(hGrid[i], GraphMethods.HORIZONTAL);
    }

    for (int i = 0; i < v; i++) {
      ay[i] = (int) scale(vGrid[i], GraphMethods.VERTICAL);
    }

    for (int i = 0; i < h; i++) {
      g.drawLine(ax[i], topOffset, ax[i], topOffset + graphHeight);
    }

    for (int i = 0; i < v; i++) {
      g.drawLine(leftOffset, ay[i], leftOffset + graphWidth, ay[i]);
    }
  }

  /**
   * Does nothing, so the plot range stays fixed at -3..3.
   */
  public void setMin(double value, int axis) {
  }

  public void setMax(double value, int axis) {
  }

}
