/*
 * Draws a scatter plot of Point2D data and lets the user interact with it: select, exclude and
 * drag points, drag a movable model curve, and overlay regression models, means, residuals,
 * residual squares and bands. setData stores the points and a raw data range. Each paint calls
 * setViewport, which snaps that range to grid values from GraphMethods, and then draws the layers
 * in a fixed order. The range, offset array and graph size are shared by scaleX/scaleY and
 * plotX/plotY/getCoord, which map between data and pixel coordinates. Fits are rebuilt through
 * doRegression from getPoints, which skips excluded points, and updateOthers then calls
 * updateOutput on the options object and residuPlotCheck on sppf.
 */
package Spreadsheet.Graph;

import Stat.RegressionCalculator;
import Stat.Stat_2;

import Utilities.ActionInterface;
import Utilities.MenuTool;
import Utilities.Transparent;

import telraZo.CPMP;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.text.NumberFormat;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;

import parser.CompiledFunction;
import parser.FunctionParser;

/**
 * Implements GraphInfo so that GraphMethods.paintScale can ask this panel for scale positions,
 * fonts, grids, offsets and graph size through the getters further down.
 */
public class ScatterPlotPanel extends JTextArea
   implements MouseListener, MouseMotionListener, KeyListener, GraphInfo { 

   // for type
   private static final int NORMAL = 0;       
   /**
    * SELECTED and EXCLUDED are bit flags tested with &, so a point can carry both (value 3);
    * mousePressed toggles SELECTED by adding or subtracting 1, which leaves the EXCLUDED bit
    * alone.
    */
   private static final int SELECTED = 1;    
   private static final int EXCLUDED = 2;

   /**
    * Entries may be null; drawPoints treats a null as a break in a connected line, while the
    * regression and hit-test loops read every entry directly.
    */
   protected Point2D[] plotPoints;
   /**
    * Holds one flag word per entry of plotPoints, at the same index; setData and appendData
    * rebuild it with every point NORMAL.
    */
   protected int[] type;
   /**
    * Per-point code: the value modulo 1000 picks the colour index, values of 1000 or more add an
    * area fill, 3000 or more fill downward, and 2000 to 3999 suppress the connecting line.
    */
   protected int[] indicator = null; //null for no colors
   protected Object[] names = null; //marker or graph names
   protected int[] styles; //line styles

   /**
    * range[axis][0] is the minimum and range[axis][1] the maximum, with axis 0 for x and axis 1
    * for y; setData replaces it with findRange and setViewport may widen it to grid values.
    */
   public double[][] range = new double[][]{{-20.0, 20.0}, {-20.0, 20.0} };

   public Color[] graphColor = {Color.blue, Color.red, CPMP.cpmpGreen, 
      Color.cyan, Color.magenta, Color.orange, Color.pink, Color.yellow, Color.gray};
   /**
    * Same hues as the default graphColor entries at alpha 64, indexed like graphColor by indicator
    * modulo 1000, so an area fill matches the colour of its line.
    */
   public final static Color[] fillColor = {Transparent.setAlpha(Color.blue, 64), 
      Transparent.setAlpha(Color.red, 64), Transparent.setAlpha(CPMP.cpmpGreen, 64), 
      Transparent.setAlpha(Color.cyan, 64), Transparent.setAlpha(Color.magenta, 64), 
      Transparent.setAlpha(Color.orange, 64), Transparent.setAlpha(Color.pink, 64), 
      Transparent.setAlpha(Color.yellow, 64), Transparent.setAlpha(Color.gray, 64)};

   public static int DefaultPlotPointSize = 3;

   /**
    * -1 means points are filled circles of radius DefaultPlotPointSize pixels; any other value
    * draws squares whose side is pointSize in data units, at least one pixel.
    */
   public double pointSize = -1; 
   protected Color pointColor = Color.black, scaleColor, fontColor, backgroundColor, gridColor,
      lineColor = CPMP.cpmpGreen, polarColor = new Color(153, 204, 255);
   protected int panelWidth, panelHeight;
   /**
    * Margins in pixels around the plot area; offset is a per-panel copy because paint may enlarge
    * offset[0] when the vertical scale needs room and setTitle sets offset[2].
    */
   private static final int[] defaultOffsets = {30, 20, 20, 30}; //left, right, top, bottom
   protected int[] offset = new int[4];
   protected int graphWidth, graphHeight;
   public boolean drawAxes;
   protected boolean drawAtEdges, labelAxes;
   protected String hAxisLabel, vAxisLabel, title;
   protected double[] vGrid, hGrid;
   static final double log10 = Math.log(10.0);
   protected Font f, titleFont, eqFont;
   protected NumberFormat nf;
   public boolean drawTitle = true, drawGrid = true, interactive = false, 
      drawConnected = false, drawPoints = true, doTrace = false, drawLine;
   /**
    * Handle points of the movable model; only the first lineLength entries are used, and a null
    * line[0] means no movable line is shown.
    */
   public Point2D[] line;
   private int lineLength;
   public SPPFrame sppf = null;

   /**
    * models holds the selected model codes as Integer; currentModel is fitted into regCalc, every
    * other selected code goes into otherReg, and linRegCalc is the linear fit behind means and
    * bands.
    */
   protected Vector models, otherReg;
   protected int currentModel;
   protected boolean dragLine;
   /**
    * Index into line of the handle grabbed in mousePressed; mouseDragged uses it to decide between
    * moving one handle and moving the whole line.
    */
   private int dragPt; //which end or middle of line
   public boolean drawMeans, drawRegModels;
   protected RegressionCalculator regCalc, linRegCalc;
   public RegressionCalculator movableModel;
   private double lineSSE;
   private boolean drawSquares, drawResiduals, dragDataPoint;
   /**
    * farFarAway latches once a drag leaves the 10-pixel dead zone around the grabbed point and is
    * cleared on each mouse press.
    */
   private boolean showBands = false, farFarAway = false;
   public boolean findViewport = true, model = false, polarGrid = false, trigScale = false;
   private int dragPlotPoint;
   public Point2D paintCoord;
   private ScatterPlotOptions options = null;
   private int degree;
   private CompiledFunction cf = null;
   private FunctionParser functionParser = null;

   /**
    * Builds a non-interactive panel with no listeners and no data; plotPoints and type stay null
    * until setData is called.
    */
   public ScatterPlotPanel() {
      super();
      scaleColor = Color.blue;
      fontColor = Color.black;
      backgroundColor = Color.white;
      gridColor = new Color(200, 200, 255);
      drawAxes = true;
      drawAtEdges = true;
      labelAxes = true;
      title = "";

      f = new Font("Serif", Font.PLAIN, 12);
      eqFont = new Font("Serif", Font.PLAIN, 18);
      titleFont = new Font("Serif", Font.PLAIN, 24);
      nf = NumberFormat.getNumberInstance();
      nf.setMaximumFractionDigits(2);

      drawTitle = true;
      drawLine = false;
      line = new Point2D[5];
      lineLength = 0;
      for (int i = 0; i < 5; i++) {
         line[i] = null;
      }
      degree = 0;
      dragLine = false;
      regCalc = null;
      linRegCalc = null;
      drawMeans = false;
      drawRegModels = false;
      drawResiduals = false;
      paintCoord = null;
      currentModel = 45; // linear model
      //other regressions
      otherReg = new Vector();
      models = new Vector();
      // The list starts with the linear model, so modelCheck(45) is true from the start and the
      // first fit is linear.
      models.add(new Integer(currentModel));
      setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      interactive = false;

      // Copies the defaults rather than sharing the static array, so margin changes on one panel
      // leave other panels and later resets unaffected.
      System.arraycopy(defaultOffsets, 0, offset, 0, 4);
   }

   public ScatterPlotPanel(Point2D[] p, String h, String v, String title) {
      this();
      setData(p, h, v, title);
      // The panel listens to its own mouse and key events, and only this constructor sets
      // interactive, which mousePressed and mouseMoved check.
      addMouseListener(this);
      addMouseMotionListener(this);
      addKeyListener(this);
      interactive = true;
   }

   public ScatterPlotPanel(Point2D[] p) {
      this(p, "x", "y", "");
   }

   public void setData(Point2D[] p, int[] them, Object[] names, int[] styles) {
      // Delegates with an empty vertical label and title, then stores the colour codes, legend
      // entries and line styles that drawPoints and drawTitle read, with a smaller title font for
      // the legend text.
      setData(p, "x", "", "");
      indicator = them;
      this.names = names;
      this.styles = styles;
      titleFont = new Font("Serif", Font.PLAIN, 20);
   }

   public void setData(Point2D[] p, String hAxis, String vAxis, String title) {
      // Restores the default margins, marks every point NORMAL and recomputes the raw range;
      // regCalc and linRegCalc are left as they were.
      System.arraycopy(defaultOffsets, 0, offset, 0, 4);
      hAxisLabel = hAxis;
      vAxisLabel = vAxis;
      plotPoints = p;
      type = new int[plotPoints.length];
      for (int i = 0; i < type.length; i++) {
         type[i] = NORMAL;
      }
      this.title = title;
      range = findRange(p);

   }

   public void appendData(Point2D[] p, int[] them) {
      // Concatenates the new points and colour codes after the existing ones; indicator must
      // already be non-null, every point is reset to NORMAL, so earlier selections and exclusions
      // are lost, and range is not recomputed.
      Point2D[] tmp = new Point2D.Double[plotPoints.length + p.length];
      System.arraycopy(plotPoints, 0, tmp, 0, plotPoints.length);
      System.arraycopy(p, 0, tmp, plotPoints.length, p.length);
      plotPoints = tmp;
      int[] tmpi = new int[indicator.length + them.length];
      System.arraycopy(indicator, 0, tmpi, 0, indicator.length);
      System.arraycopy(them, 0, tmpi, indicator.length, them.length);
      indicator = tmpi;
      type = new int[tmp.length];
      for (int i = 0; i < type.length; i++) {
         type[i] = NORMAL;
      }
   }

   //these are raw and not "pretty"
   private double[][] findRange(Point2D[] plotPoints) {
      // Skips null points, and y values that are NaN or infinite do not widen the y range; a
      // degenerate axis is widened by 1 each way, so the single point (3, 5) gives x from 2 to 4
      // and y from 4 to 6.
      double minY = Double.POSITIVE_INFINITY, minX = minY, maxY = Double.NEGATIVE_INFINITY, maxX = maxY;
      for (int i = 0; i < plotPoints.length; i++) {
         if (plotPoints[i] != null) {
            double x = plotPoints[i].getX();
            double y = plotPoints[i].getY();
            minX = Math.min(minX, x);
            maxX = Math.max(maxX, x);
            if (!java.lang.Double.isNaN(y) && !java.lang.Double.isInfinite(y)) {
               minY = Math.min(minY, y);
               maxY = Math.max(maxY, y);
            }
         }
      }
      if (minX == maxX) {
         minX -= 1.0;
         maxX += 1.0;
      }
      if (minY == maxY) {
         minY -= 1.0;
         maxY += 1.0;
      }
      double[][] range = {{minX, maxX}, {minY, maxY}};
      return range;
   }

   public int numberOfPoints() {
      // Counts down from the full length, subtracting one for each point whose EXCLUDED bit is
      // set.
      int n = type.length;
      for (int i = n - 1; i >= 0; i--) {
         if ((type[i] & EXCLUDED) != 0) {
            n--;
         }
      }
      return n;
   }

   public void update(Graphics g) {
      paint(g);
   }
  
   public void paint(Graphics g) {
      // Recomputes the plot area from the current component size and margins on every paint, since
      // scaleX and scaleY read graphWidth and graphHeight.
      panelWidth = getWidth();
      panelHeight = getHeight();
      graphWidth = panelWidth - (offset[0] + offset[1]);
      graphHeight = panelHeight - (offset[3] + offset[3]);
      setBackground(backgroundColor);
      g.setColor(backgroundColor);
      g.fillRect(0, 0, panelWidth, panelHeight);
      // Runs before any drawing so that the grids and, when findViewport is set, the snapped range
      // are in place for every layer painted below.
      setViewport();
      
      // Bands need at least three included points, because drawBand takes a t value at n - 2
      // degrees of freedom.
      if (showBands && numberOfPoints() > 2) {
         drawBand(g, 0);
         drawBand(g, 1);
      }
      if (drawGrid || polarGrid) {
         g.setColor(gridColor);
         paintGrid(g);
      }
      if (drawLine) {
         paintLine(g);
      }
      if (otherReg.size() != 0 && (drawRegModels || drawLine)) {
         paintOtherReg(g);
      }
      if (drawRegModels) {
         paintRegLine(g);
      }
      if (drawAxes) {
         GraphMethods.paintScale(g, this, 0, !polarGrid);
         // A non-zero return is the width the vertical scale needs; it becomes the left margin and
         // a repaint is queued so the next pass lays out with it.
         int space = GraphMethods.paintScale(g, this, 1, true);
         if (space != 0) {
            offset[0] = space;
            repaint();
         }
      }
      if (drawTitle) {
         drawTitle(g);
      }
      drawPoints(g);
      if (drawMeans) {
         paintMeans(g);
      }
      if (paintCoord != null) {
         drawCoord(g);
      }
      // Runs last so the table is checked after the points and range have been drawn for this
      // pass.
      if (spt != null && spt.isVisible()) {
         spt.check();
      }
   }

   private void paintGrid(Graphics g) {
      // The polar grid is drawn in addition to, or instead of, the rectangular grid, centred on
      // the pixel position of the data origin.
      if (polarGrid) {
         g.setColor(polarColor);
         //find smallest and biggest circle
         int ox = scaleX(0);
         int oy = scaleY(0);
         double minR = java.lang.Double.MAX_VALUE, maxR = 0.0;
         for (int i = 0; i < hGrid.length; i++) {
            for (int j = 0; j < vGrid.length; j++) {
               double r = Math.sqrt(hGrid[i] * hGrid[i] + vGrid[j] * vGrid[j]);
               minR = Math.min(minR, r);
               maxR = Math.max(maxR, r);
            }
         }
         // ringStep is the power of ten at or below the diagonal grid spacing; with spacing 2 on
         // both axes the diagonal is 2.83, its log10 floor is 0, and ringStep is 1.
         double ringStep = Math.pow(10.0, Math.floor(0.5 * 
            Math.log(Math.pow(hGrid[1] - hGrid[0], 2.0) + 
               Math.pow(vGrid[1] - vGrid[0], 2.0)) / log10));
         minR = Math.floor(minR / ringStep) * ringStep;
         maxR = Math.ceil(maxR / ringStep) * ringStep;
         double ringCount = (maxR - minR) / ringStep;
         // Keeps the ring count readable: for example, with rings from 0 to 28 at step 1 the count
         // is 28, so the step becomes 5; with a count under 5 the step is halved.
         if (ringCount > 20) {
            ringStep = ringStep * 5;
         } else if (ringCount < 5) {
            ringStep = ringStep / 2.0;
         }
         double r;
         for (r = minR; r < maxR; r += ringStep) {
            int rx = Math.abs(scaleX(r) - ox);
            int ry = Math.abs(scaleY(r) - oy);
            g.drawOval(ox - rx, oy - ry, 2 * rx - 1, 2 * ry - 1);
         }
         // Each pass draws two lines through the origin at plus and minus i times pi/12, so the
         // seven passes give spokes at every multiple of 15 degrees.
         for (int i = 0; i <= 6; i++) {
            int rx = Math.abs(scaleX(maxR * Math.cos(java.lang.Math.PI * i / 12.0)) - ox);
            int ry = Math.abs(scaleY(maxR * Math.sin(java.lang.Math.PI * i / 12.0)) - oy);
            g.drawLine(ox - rx, oy - ry, ox + rx, oy + ry);
            g.drawLine(ox - rx, oy + ry, ox + rx, oy - ry);
         }

         // Angle labels sit on a ring about five eighths of the way from minR to maxR, rounded to
         // a whole number of ringStep, and are drawn only where they fall inside the panel.
         r = Math.round((maxR - minR) * 5.0 / ringStep / 8.0) * ringStep + minR;
         for (int i = 0; i < 24; i++) {
            int rx = scaleX(r * Math.cos(java.lang.Math.PI * i / 12.0));
            int ry = scaleY(r * Math.sin(java.lang.Math.PI * i / 12.0));
            if (rx > 0 && ry > 0 && rx < panelWidth && ry < panelHeight) {
               g.fillOval(rx - 3, ry - 3, 5, 5);
               CPMP.display.drawEq(g, this, refAngle(i), rx + 3, ry + 12, 12);
            }
         }
         g.drawString("Radial unit: " + ringStep, scaleX(range[0][0]), scaleY(range[1][1]) - 3);
         g.setColor(gridColor);
      }
      if (!drawGrid) {
         return;
      }

      if (trigScale) {
         g.setColor(polarColor);
         // Vertical lines fall on multiples of pi/12 inside the x range; for -2pi to 2pi the ticks
         // run from -24 to 24 and tickStep is 4, giving a line every pi/3.
         int beginTick = (int) Math.ceil(range[0][0] * 12.0 / java.lang.Math.PI),
            endTick = (int) Math.floor(range[0][1] * 12.0 / java.lang.Math.PI),
            tickStep = Math.max((endTick - beginTick) / 12, 1);
         int bottom = scaleY(range[1][0]), top = scaleY(range[1][1]);
         int oy = scaleY(0.0);
         for (int i = beginTick; i <= endTick; i += tickStep) {
            int k = scaleX(java.lang.Math.PI * i / 12.0);
            g.drawLine(k, bottom, k, top);
            g.setColor(Color.gray);
            g.drawLine(k, oy - 4, k, oy + 4);
            CPMP.display.drawEq(g, this, refAngle(i), k, oy + 25, 12, 0);
            g.setColor(polarColor);
         }

      }

      int bottom = scaleY(range[1][0]), top = scaleY(range[1][1]);
      // With trigScale the vertical lines come from the block above, so the regular hGrid lines
      // are drawn only without it; the line at 0 is drawn gray to mark the axis.
      if (!trigScale) {
         for (int i = 0; i < hGrid.length; i++) {
            if (hGrid[i] == 0.0) {
               g.setColor(Color.gray);
            }
            int k = scaleX(hGrid[i]);
            g.drawLine(k, bottom, k, top);
            if (hGrid[i] == 0.0) {
               g.setColor(gridColor);
            }
         }
      }
      int left = scaleX(range[0][0]), right = scaleX(range[0][1]);
      for (int i = 0; i < vGrid.length; i++) {
         if (vGrid[i] == 0.0) {
            g.setColor(Color.gray);
         }
         int k = scaleY(vGrid[i]);
         g.drawLine(left, k, right, k);
         if (vGrid[i] == 0.0) {
            g.setColor(gridColor);
         }
      }
      
   }

   private String refAngle(int i) {
      // Turns tick i, an angle of i times pi/12, into a reduced fraction for drawEq: i = 8 gives j
      // = 2, d = 3 and the string frac{2pi}{3}, i = 12 reduces to pi, i = 0 gives 0, and i = -3
      // gives frac{-pi}{4}.
      int j = i % 12, d = 12;
      if (j % 6 == 0) {
         j = i / 6;
         d = 2;
      } else if (j % 4 == 0) {
         j = i / 4;
         d = 3;
      } else if (j % 3 == 0) {
         j = i / 3;
         d = 4;
      } else if (j % 2 == 0) {
         j = i / 2;
         d = 6;
      } else {
         j = i;
      }
      // Clears a whole-number result: for i = 24, j becomes 4 over 2 and then 2 over 1, giving 2pi
      // without a fraction.
      if (j % d == 0) {
         j = j / d;
         d = 1;
      }
      String eq = ((j == 1) ? "" : (j == -1) ? "-" : java.lang.Integer.toString(j)) +
         ((j == 0) ? "" : "\\pi");
      if (d > 1) {
         eq = "\\frac{" + eq + "}{" + d + "}";
      }
      return eq;
   }

   private void drawBand(Graphics g, int band) {
      // Draws the band around the linear fit: band 0 uses halfWidth = s * sqrt(1/n + (x - xBar)^2
      // / Sxx), and band 1 adds 1 inside the root, which makes it wider.
      double count = numberOfPoints();
      if (linRegCalc == null) {
         doLinearRegression();
      }
      double stdErr = Math.sqrt(linRegCalc.getMSE());
      Graphics2D graphics2d = (Graphics2D) g;
      double Sxx = linRegCalc.getSxx(), xBar = linRegCalc.getXBar(), intercept = linRegCalc.getIntercept(),
         slope = linRegCalc.getSlope(), xRangeLow = range[0][0], xRangeHigh = range[0][1];
      double x, y;
      GeneralPath generalpath = new GeneralPath();
      double tCrit;
      // The t value comes from the table at n - 2 degrees of freedom, so five included points read
      // t025[3], which is 3.182; larger data sets use the last entry.
      if (plotPoints.length < 32) {
         tCrit = t025[numberOfPoints() - 2];
      } else {
         tCrit = t025[30];
      }
      double extra;
      Color color;
      if (band == 0) {
         extra = 0.0;
         color = new Color(100, 0, 0);
      } else {
         extra = 1.0;
         color = Color.lightGray;
      }
      // Traces the upper edge at 11 evenly spaced x values from the left to the right of the
      // range, then returns along the lower edge, so the closed path outlines the whole band.
      x = xRangeLow;
      y = intercept + slope * x;
      double halfWidth = stdErr * Math.sqrt(extra + 1.0 / count + (x - xBar) * (x - xBar) / Sxx);
      generalpath.moveTo(scaleX(x), scaleY(y + tCrit * halfWidth));
      double dx = (xRangeHigh - xRangeLow) / 10;
      for (int j = 1; j <= 10; j++) {
         x += dx;
         y = intercept + slope * x;
         halfWidth = stdErr * Math.sqrt(extra + 1.0 / count + (x - xBar) * (x - xBar) / Sxx);
         generalpath.lineTo(scaleX(x), scaleY(y + tCrit * halfWidth));
      }
      generalpath.lineTo(scaleX(x), scaleY(y - tCrit * halfWidth));
      for (int k = 9; k >= 0; k--) {
         x -= dx;
         double yHat = intercept + slope * x;
         double width = stdErr * Math.sqrt(extra + 1.0 / count + (x - xBar) * (x - xBar) / Sxx);
         generalpath.lineTo(scaleX(x), scaleY(yHat - tCrit * width));
      }
      generalpath.closePath();
      graphics2d.setPaint(Color.gray);
      graphics2d.draw(generalpath);
      graphics2d.setPaint(Transparent.On(color));
      graphics2d.fill(generalpath);
      
   }

   protected void drawPoints(Graphics g) {
      // lastk marks the first index of the current connected run; a point is joined to the
      // previous one only when k is past lastk.
      int lastx = 0, lasty = 0, lastk = 0;
      for (int k = 0; k < plotPoints.length; k++) {
         if (plotPoints[k] == null) {
            lastk = k + 1;
            continue;
         }
         double x = plotPoints[k].getX();
         double y = plotPoints[k].getY();
         int px = scaleX(x);
         int py = scaleY(y);
         // Skips non-finite y values and, when drawing connected, any jump of a full graph height
         // or more; either case starts a new run so the line does not cross the gap.
         if ((java.lang.Double.isNaN(y) || java.lang.Double.isInfinite(y)
            || (Math.abs(py - lasty) >= graphHeight && k > lastk && drawConnected))) {
            lastk = k + 1;
            continue;
         }
         int r = DefaultPlotPointSize, ik = 0;
         // Colour priority is selected (cyan, double radius), then excluded (red), then the
         // indicator colour, then pointColor.
         if ((type[k] & SELECTED) != 0) {
            g.setColor(Color.cyan);
            r = 2 * DefaultPlotPointSize;
         } else if ((type[k] & EXCLUDED) != 0) {
            g.setColor(Color.red);
         } else if (indicator != null) {
            ik = indicator[k] % 1000;
            g.setColor(graphColor[ik]);
         } else {
            g.setColor(pointColor);
         }
         if ((drawPoints || (styles != null && styles[ik] != 1)) && pointSize == -1) {
            g.fillOval(px - r, py - r, 2 * r + 1, 2 * r + 1);
         } else if (drawPoints || (styles != null && styles[ik] != 1)) {
            int dx = Math.max(px - scaleX(x - pointSize), 1),
               dy = Math.max(Math.abs(py - scaleY(y - pointSize)), 1);
            g.fillRect(px - dx / 2, py - dy / 2, dx, dy);

         }
         // The fill is a quadrilateral from the previous point to this one, extended to the panel
         // bottom for codes of 3000 or more and to the top edge otherwise.
         if ((k - lastk) > 0 && indicator != null && indicator[k] >= 1000) { //area fill
            g.setColor(fillColor[ik]);
            int dir = (indicator[k] >= 3000 ? panelHeight : -1);

            int[] xc = {lastx, px, px, lastx};
            int[] yc = {lasty, py, dir, dir};
            g.fillPolygon(xc, yc, 4);
            g.setColor(graphColor[ik]);
         }
         if (drawConnected && (indicator == null || (indicator != null && styles != null &&
            styles[ik] > 0 && !(indicator[k] >= 2000 && indicator[k] < 4000))) && (k - lastk) > 0) {
            g.drawLine(lastx, lasty, px, py);
         }
         lastx = px;
         lasty = py;
         // A change of indicator between neighbours starts a new run, so separate series in one
         // array are never joined.
         if (indicator != null && k < plotPoints.length - 1 && indicator[k] != indicator[k + 1]) {
            lastk = k + 1;
         }
      }
   }

   protected void drawCoord(Graphics g) {
      g.setColor(Color.black);
      // In trace mode x and y are formatted with nf at two decimals; otherwise
      // GraphMethods.formatDouble is used.
      double x = paintCoord.getX(), y = paintCoord.getY();
      int px = scaleX(x), py = scaleY(y);
      String label = "(" + (doTrace ? nf.format(x) : GraphMethods.formatDouble(x)) + ", " +
         (doTrace ? nf.format(y) : GraphMethods.formatDouble(y)) + ")";
      FontMetrics fm = g.getFontMetrics();
      // The label goes 6 pixels above the point unless it would leave the top of the panel, in
      // which case it is placed below.
      g.drawString(label, px - fm.stringWidth(label) / 2,
         py - 6 < 0 ? py + fm.getHeight() + 6 : py - 6);
      // A crosshair is drawn while the table window exists and nothing is being dragged, and in
      // trace mode, where a box is added around it.
      if ((spt != null && !dragLine && !dragDataPoint) || doTrace) {
         g.drawLine(px - 6, py, px + 6, py);
         g.drawLine(px, py - 6, px, py + 6);
      }
      if (doTrace) {
         g.drawRect(px - 6, py - 6, 12, 12);
      }
   }

   protected void paintMeans(Graphics g) {
      // The means lines are built lazily from the linear fit, which doRegression may have cleared.
      if (linRegCalc == null) {
         doLinearRegression();
      }
      g.setColor(Color.red);
      int xBar = scaleX(linRegCalc.getXBar());
      int yBar = scaleY(linRegCalc.getYBar());
      int left = scaleX(range[0][0]), right = scaleX(range[0][1]);
      g.drawLine(left, yBar, right, yBar);
      int bottom = scaleY(range[1][0]), top = scaleY(range[1][1]);
      g.drawLine(xBar, bottom, xBar, top);
   }

   protected void paintLine(Graphics g) {
      g.setColor(lineColor);
      if (lineLength > 0) {
         int[] pixX = new int[lineLength];
         int[] pixY = new int[lineLength];
         for (int k = 0; k < lineLength; k++) {
            double x = line[k].getX();
            double y = line[k].getY();
            pixX[k] = scaleX(x);
            pixY[k] = scaleY(y);
            // For the linear model handle 1 is the midpoint that mouseDragged uses to move the
            // whole line, so it is drawn hollow; all other handles are filled.
            if ((movableModel.model != 45) || (k != 1)) {
               g.fillRect(pixX[k] - 4, pixY[k] - 4, 8, 8);
            } else {
               g.drawRect(pixX[k] - 4, pixY[k] - 4, 8, 8);
            }
         }
      }
      g.setColor(lineColor);

      double slope = movableModel.getSlope();
      paintModel(g, movableModel, 0, false);
      // lineSSE is recomputed on every paint, over included points only, so it follows the current
      // handle positions.
      lineSSE = 0.0;
      Color fc = Transparent.On(Color.yellow);
      for (int k = 0; k < plotPoints.length; k++) {
         if ((type[k] & EXCLUDED) != 0) {
            continue;
         }
         double x = plotPoints[k].getX();
         double y = plotPoints[k].getY();
         double yHat = movableModel.yHat(x);
         lineSSE += Math.pow(y - yHat, 2.0);
         int px = scaleX(x);
         int py = scaleY(y);
         int pyHat = scaleY(yHat);
         if (drawResiduals) {
            g.setColor(lineColor);
            // These residuals sit 1 and 2 pixels to the right of the point so they do not hide the
            // fitted model's residuals drawn at px and px - 1.
            g.drawLine(px + 1, py, px + 1, pyHat);
            g.drawLine(px + 2, py, px + 2, pyHat);
         }
         if (drawSquares) {
            g.setColor(fc);
            // The square's side is the residual length in pixels; it is drawn left of the point
            // when the pixel residual and the slope have the same sign or either is zero, and to
            // the right otherwise.
            int w = Math.abs(pyHat - py);
            int h = Math.min(py, pyHat);
            boolean left = (pyHat - py) * slope >= 0;
            if (left) {
               g.fillRect(px - w, h, w, w);
            } else {
               g.fillRect(px, h, w, w);
            }
            g.setColor(Color.yellow.darker());
            if (left) {
               g.drawRect(px - w, h, w, w);
            } else {
               g.drawRect(px, h, w, w);
            }
         }
      }
   }

   protected void paintGeneralLine(Graphics g, double slope, double intercept, int index) {

      int x1 = scaleX(range[0][0]),
         y1 = scaleY(slope * range[0][0] + intercept),
         x2 = scaleX(range[0][1]),
         y2 = scaleY(slope * range[0][1] + intercept);
      g.drawLine(x1, y1, x2, y2);
      if (model) {
         String eq = "y = " + nf.format(slope) + "x + " + nf.format(intercept);
         Font oldfont = g.getFont();
         g.setFont(eqFont);
         FontMetrics fm = g.getFontMetrics();
         g.drawString(eq, panelWidth - fm.stringWidth(eq), 40 + 30 * index);
         g.setFont(oldfont);
      }
   }

   protected void paintOtherReg(Graphics g) {
      g.setColor(Color.red);
      for (int i = otherReg.size() - 1; i >= 0; i--) {
         RegressionCalculator rc = (RegressionCalculator) otherReg.elementAt(i);
         paintModel(g, rc, i + 2, true);
      }
   }

   protected void paintModel(Graphics g, RegressionCalculator rc, int index,
      boolean old) {
      // Samples the model at 101 evenly spaced x values across the range and joins them; index
      // sets the equation row, 0 for the movable model, 1 for regCalc and 2 onward for otherReg.
      double x0 = range[0][0];
      double dx = (range[0][1] - x0) / 100;
      int prevX = 0, prevY = 0, curX = 0, curY = 0;
      if (old) {
         g.setColor(Color.red);
      }
      for (int i = 0; i <= 100; i++) {
         prevX = curX;
         prevY = curY;
         double x = x0 + (double) i * dx;
         double y = rc.yHat(x);
         curX = scaleX(x);
         curY = scaleY(y);
         if (i > 0) {
            g.drawLine(prevX, prevY, curX, curY);
         }
         // A linear model needs only its two end points, so after i = 0 the loop jumps to i = 100
         // and draws a single segment.
         if (i == 0 && rc.model == 45) {
            i = 99; // only 2 needed
         }
      }
      if (model) {
         // Equations are written with three decimals, after which the format is set back to two.
         nf.setMaximumFractionDigits(3);
         String eq = rc.getModelEq(nf, true);
         nf.setMaximumFractionDigits(2);
         Font oldfont = g.getFont();
         g.setFont(eqFont);
         FontMetrics fm = g.getFontMetrics();
         CPMP.display.drawEq(g, this, eq, panelWidth - offset[1],
            40 + 30 * index, fm.getHeight() - fm.stringWidth(eq) / 100,
            1);
         g.setFont(oldfont);
      }
   }

   protected void paintRegLine(Graphics g) {
      // regCalc is cleared by toggleRegModel and changeModels, so it is rebuilt here when needed
      // before drawing.
      if (regCalc == null) {
         doRegression();
      }
      g.setColor(Color.blue);
      if (drawRegModels) {
         paintModel(g, regCalc, 1, false);
      }

      Color fc = Transparent.On(Color.blue);
      if (drawResiduals || drawSquares) {
         for (int k = 0; k < plotPoints.length; k++) {
            if ((type[k] & (EXCLUDED )) != 0) {
               continue;
            }
            double x = plotPoints[k].getX();
            double y = plotPoints[k].getY();
            double yHat = regCalc.yHat(x);
            int px = scaleX(x);
            int py = scaleY(y);
            int pyHat = scaleY(yHat);
            if (drawResiduals) {
               g.setColor(Color.blue);
               // Fitted-model residuals are drawn at px and px - 1, beside the movable model's
               // residuals at px + 1 and px + 2.
               g.drawLine(px, py, px, pyHat);
               g.drawLine(px - 1, py, px - 1, pyHat);
            }
            if (drawSquares) {
               g.setColor(fc);
               int w = Math.abs(pyHat - py);
               int j = Math.min(py, pyHat);
               boolean left = (pyHat - py) * regCalc.getSlope() >= 0;
               if (left) {
                  g.fillRect(px - w, j, w, w);
               } else {
                  g.fillRect(px, j, w, w);
               }
               g.setColor(Color.blue);
               if (left) {
                  g.drawRect(px - w, j, w, w);
               } else {
                  g.drawRect(px, j, w, w);
               }
            }
         }
      }
   }

   protected void drawTitle(Graphics g) {
      g.setColor(graphColor[0]);
      g.setFont(titleFont);
      FontMetrics fm = g.getFontMetrics();
      // Without legend entries only the centred title is drawn; otherwise each entry is
      // right-aligned to the plot area's right edge in its series colour.
      if (names == null) {
         g.drawString(title, panelWidth / 2 - fm.stringWidth(title) / 2, 20);
      } else {
         int y = 20;
         for (int i = 0; i < names.length; i++) {
            g.setColor(graphColor[i]);
            if (names[i] instanceof Image) {
               Image im = (Image) names[i];
               int h = im.getHeight(this);
               // Images are scaled to at most 72 pixels high while keeping their aspect ratio: a
               // 144 by 100 image becomes 103 by 72.
               int w = im.getWidth(this) * Math.min(h, 72) / h;
               h = Math.min(h, 72);
               g.drawImage(im, graphWidth + offset[0] - w, y, w, h, this);
               y += h;
            } else if (names[i] instanceof String) {
               g.drawString((String) names[i],
                  graphWidth + offset[0] - fm.stringWidth((String) names[i]), y);
               y += 24;
            }
         }
      }
   }

   protected double plotX(int x) {
      // Inverse of scaleX: with offset 30, width 400 and range -20 to 20, pixel 230 maps back to
      // 0.
      return (x - offset[0]) * (range[0][1] - range[0][0]) / graphWidth + range[0][0];
   }

   protected int scaleX(double x) {
      // The fraction of the range is scaled to graphWidth, truncated to an int and shifted by the
      // left margin; with range -20 to 20, width 400 and offset 30, x = 0 gives pixel 230.
      int px = (int) ((x - range[0][0]) * graphWidth / (range[0][1] - range[0][0]));
      px += offset[0];
      return px;
   }

   protected double plotY(int y) {
      // Inverse of scaleY, undoing the flip and the top margin.
      return (graphHeight - (y - offset[2])) * (range[1][1] - range[1][0]) /
         graphHeight + range[1][0];
   }

   protected int scaleY(double y) {
      // Pixel rows grow downward, so the value is flipped inside graphHeight and moved down by the
      // top margin; with range -20 to 20, height 300 and margin 20, y = 20 gives pixel 20 and y =
      // -20 gives 320.
      int py = (int) ((y - range[1][0]) * graphHeight / (range[1][1] - range[1][0]));
      py = graphHeight - py + offset[2];
      return py;
   }


   public double scale(double value, int axis) {
      // Same mapping as scaleX and scaleY, chosen by axis, but without truncation to int, for
      // callers of GraphInfo.
      double v = (value - range[axis][0]) *
         ((axis == 0) ? graphWidth : graphHeight) / 
         (range[axis][1] - range[axis][0]);
      if (axis == 1) {
         v = graphHeight - v + offset[2];
      } else {
         v += offset[0];
      }
      return v;
   }

   public Point2D[] getResiduals() {
      // Measures residuals against regCalc, so a fit must already exist; the result returns null
      // rather than an empty array when every point is excluded.
      Vector rs = new Vector();
      for (int k = 0; k < plotPoints.length; k++) {
         if ((type[k] & EXCLUDED) != 0) {
            continue;
         }
         double x = plotPoints[k].getX();
         double y = plotPoints[k].getY();
         double py = regCalc.yHat(x);
         rs.add(new Point2D.Double(x, y - py));
      }
      Point2D[] r = new Point2D[rs.size()];
      if (rs.size() > 0) {
         return (Point2D[])rs.toArray(r);
      } else {
         return null;
      }
   }

   public double getMin(int dir) {
      return range[dir][0];
   }

   public double getMax(int dir) {
      return range[dir][1];
   }

   public void setMin(double value, int axis) {
      // When findViewport is set, the next paint's setViewport can widen a value set here to the
      // nearest grid value.
      range[axis][0] = value;
      repaint();
   }

   public void setMax(double value, int axis) {
      range[axis][1] = value;
      repaint();
   }

   public Color getScaleColor(int axis) {
      return Color.black;
   }

   public double[] getGrid(int axis) {
      if (axis == 0) {
         return hGrid;
      } else {
         return vGrid;
      }
   }

   public double transformGrid(int axis, double v) {
      return v;
   }

   public int getGraphSize(int axis) {
      return ((axis == 0) ? graphWidth : graphHeight);
   }

   public Color getScaleFontColor(int axis) {
      return Color.black;
   }

   public Font getScaleFont(int axis) {
      return f;
   }

   public int getScalePosition(int axis) {
      if (axis == 0) {
         return panelHeight - offset[3];
      } else {
         return offset[0];
      }
   }

   public Component getComponent() {
      return this;
   }

   public int getOffset(int axis) {
      return offset[axis];
   }

   public String getScaleLabel(int axis) {
      return (axis == 0) ? hAxisLabel : vAxisLabel;
   }

   public void setPointColor(Color c) {
      pointColor = c;
   }

   public Color getColor(int ix) {
      if (ix >= 0 && ix < graphColor.length) {
         return graphColor[ix];
      } else {
         return pointColor;
      }
   }

   public void setViewport() {
      // findGrid supplies tick values for each axis; with findViewport the range is snapped
      // outward to the first and last tick, and otherwise the tick arrays are trimmed to the
      // values inside the current range.
      vGrid = GraphMethods.findGrid(range[1][0], range[1][1], graphHeight);
      hGrid = GraphMethods.findGrid(range[0][0], range[0][1], graphWidth);
      if (findViewport) {
         range[0][0] = hGrid[0];
         range[0][1] = hGrid[hGrid.length - 1];
         range[1][0] = vGrid[0];
         range[1][1] = vGrid[vGrid.length - 1];         
      } else {
         int i;
         for (i = 0; vGrid[i] < range[1][0] && i < vGrid.length; i++) {
            ;
         }
         int j;
         for (j = vGrid.length - 1; vGrid[j] > range[1][1] && j > i; j--) {
            ;
         }
         double[] d = new double[j - i + 1];
         System.arraycopy(vGrid, i, d, 0, d.length);
         vGrid = d;
         for (i = 0; hGrid[i] < range[0][0] && i < hGrid.length; i++) {
            ;
         }
         for (j = hGrid.length - 1; hGrid[j] > range[0][1] && j > i; j--) {
            ;
         }
         d = new double[j - i + 1];
         System.arraycopy(hGrid, i, d, 0, d.length);
         hGrid = d;
      }
   }

   public void setGraphColor(Color c) {
      graphColor[0] = c;
   }

   public void setGraphColors(Color[] c) {
      graphColor = c;
   }

   public void setScaleColor(Color c) {
      scaleColor = c;
   }

   public void setGridColor(Color c) {
      gridColor = c;
   }

   public void setFontColor(Color c) {
      fontColor = c;
   }

   public void setBackgroundColor(Color c) {
      backgroundColor = c;
   }

   public void makeMovable() {
      // A function model (58) has no handles, so its state is kept as is.
      if (movableModel != null && movableModel.model == 58) {
         return;
      }
      // Linear handles sit 20% and 80% of the way along the range diagonal, with the midpoint
      // between them: for 0 to 10 on both axes they are (2,2), (8,8) and (5,5).
      line[0] = new Point2D.Double(0.2 * range[0][1] + 0.8 * range[0][0],
         0.2 * range[1][1] + 0.8 * range[1][0]);
      if (currentModel == 45) {
         line[2] = new Point2D.Double(0.2 * range[0][0] + 0.8 * range[0][1],
            0.2 * range[1][0] + 0.8 * range[1][1]);
         line[1] = new Point2D.Double((line[0].getX() + line[2].getX()) / 2,
            (line[0].getY() + line[2].getY()) / 2);
         lineLength = 3;
      } else {
         // Codes from 49 up, except 73 and 57, get code - 46 handles (49 gives 3); 57 gets its
         // degree plus one, growing the array past 5 when needed; the remaining codes get 2.
         if (currentModel >= 49 && currentModel != 73) {
            if (currentModel != 57) {
               lineLength = currentModel - 49 + 3;
            } else if (currentModel == 57) {
               if (regCalc != null) {
                  lineLength = regCalc.getDegree() + 1;
               } else {
                  lineLength = degree + 1;
               }
               if (lineLength > line.length) {
                  line = new Point2D[lineLength]; //reset line
               }
            }
         } else {
            lineLength = 2;
         }
         // The weights (lineLength + 1 - i) and (i + 1) add up to lineLength + 2, so handles fall
         // at fractions (i + 1)/(n + 2) along the diagonal; with n = 2 they sit at 1/4 and 1/2 of
         // the way.
         double w = 1.0 / (lineLength + 2);
         for (int i = 0; i < lineLength; i++) {
            line[i] = new Point2D.Double(w * (lineLength + 1 - i) * range[0][0] +
               w * (i + 1) * range[0][1], w * (lineLength + 1 - i) * range[1][0] +
               w * (i + 1) * range[1][1]);
         }
      }
      doMovable();
   }

   public boolean toggleDrawLine() {
      drawLine = !drawLine;
      // The first time the line is turned on, its handles, model and SSE are created; turning it
      // off clears the handles and drops the squares unless the fitted models still need them.
      if (line[0] == null && drawLine) {
         movableModel = null;
         makeMovable();
         lineSSE = 0.0;
         for (int k = 0; k < plotPoints.length; k++) {
            if ((type[k] & EXCLUDED) != 0) {
               continue;
            }
            lineSSE += Math.pow(plotPoints[k].getY() - movableModel.yHat(plotPoints[k].getX()),
               2.0);
         }
      } else if (!drawLine) {
         for (int i = 0; i < line.length; i++) {
            line[i] = null;
         }
         if (!drawRegModels) {
            drawSquares = false;
         }
      }
      repaint();
      return drawLine;
   }

   public boolean toggleDrawSquares() {
      drawSquares = !drawSquares;
      // Squares are measured against a line, so the movable line is turned on when neither it nor
      // the fitted models are shown.
      if (drawSquares && !drawLine && !drawRegModels) {
         toggleDrawLine();
      }
      repaint();
      return drawSquares;
   }

   public boolean toggleDrawResiduals() {
      drawResiduals = !drawResiduals;
      repaint();
      return drawResiduals;
   }

   public boolean toggleDrawRegression() {
      drawRegModels = !drawRegModels;
      if (drawRegModels && regCalc == null) {
         doRegression();
      }
      // Hiding the fitted models also drops the extra fits in otherReg, which are rebuilt by
      // doRegression when needed.
      if (!drawRegModels && otherReg.size() != 0) {
         otherReg.removeAllElements();
      }
      repaint();
      return drawRegModels;
   }

   public boolean toggleDrawMeans() {
      drawMeans = !drawMeans;
      if (drawMeans && linRegCalc == null) {
         doLinearRegression();
      }
      repaint();
      return drawMeans;
   }

   public boolean toggleRegModel(int i, boolean draw) {
      // Toggles model code i: an active code is removed from models, its menu item and otherReg
      // entry, and if it was current, the first remaining code or the linear model takes its
      // place; an inactive code becomes current and returns true.
      regCalc = null;
      boolean on = modelCheck(i); //is this currently on
      if (on) { //is on so turn off
         for (int ix = models.size() - 1; ix >= 0; ix--) {
            if (((Integer) models.elementAt(ix)).intValue() == i) {
               models.removeElementAt(ix);
               if (sppf != null) {
                  sppf.menuTool.setState(i, false);
               }
               // Setting ix to 0 ends the loop after the first match is removed.
               ix = 0;
            }
         }
         if (otherReg.size() > 0) {
            for (int ix = otherReg.size() - 1; ix >= 0; ix--)
               if (((RegressionCalculator) otherReg.elementAt(ix)).model == i) {
                  otherReg.removeElementAt(ix);
               }
         }
         if (currentModel == i) {
            if (models.size() > 0) {
               currentModel = ((Integer) models.elementAt(0)).intValue();
            } else {
               currentModel = 45;
            }
            if (drawLine) {
               makeMovable();
            }
         }
      } else if (!on) {
         // While fitted models are hidden, choosing a model replaces the whole selection instead
         // of adding to it, and every old menu item is unchecked.
         if (!drawRegModels) { //unselect all models
            if (sppf != null) {
               for (int ix = 0; ix < models.size(); ix++) {
                  sppf.menuTool.setState(((Integer) models.elementAt(ix)).intValue(), false);
               }
            }
            models.removeAllElements();
            otherReg.removeAllElements();
         }
         models.add(new Integer(i));
         if (sppf != null ) {
            sppf.menuTool.setState(i, true);
         }
         currentModel = i;
         // Choosing 57 resets degree to 0 before the fit, and doRegression then copies back the
         // degree the calculator reports.
         if (i == 57) {
            degree = 0;
         }
      }
      // With the last model removed the fitted display is turned off; otherwise all fits are
      // rebuilt for the new selection.
      if (models.size() == 0 && drawRegModels) {
         drawRegModels = false;
      } else {
         doRegression();
      }
      if (!on && drawLine) {
         makeMovable();
      }
      repaint();
      return !on;
   }

   public void doFunctionModel() {
      if (functionParser == null) {
         functionParser = new FunctionParser();
      }
      String expression;
      if (cf != null) {
         // Cuts the six-character "y(x):=" prefix added at compile time, so the dialog is
         // prefilled with only the expression.
         expression = (cf.getDefinition().substring(6));
      } else {
         expression = "";
      }

      boolean keepGoing = true;
      // The dialog repeats until it is cancelled, left empty or the expression compiles; any
      // exception leaves keepGoing true, so the dialog returns with the last text.
      while (keepGoing) {
         try {
            expression = (String) JOptionPane.showInputDialog(null,
               "Enter an expression in terms of x: y=", "Enter / Edit a Model",
               JOptionPane.QUESTION_MESSAGE, null, null, expression);
            if (expression == null || expression.length() == 0) {
               keepGoing = false;
               continue;
            }
            cf = functionParser.compileFunction("y(x):=" + expression);
            if (cf != null) {
               double[][] p = getPoints();
               // A previous function model is kept in otherReg so it stays drawn beside the new
               // one.
               if (movableModel != null && movableModel.model == 58) {
                  otherReg.add(movableModel); //keep it.
               }
               movableModel = new RegressionCalculator(58,
                  p[0], p[1], 0, cf);
               drawLine = true;
               // The function model has no handles, so lineLength is 0 and the line array is
               // cleared, leaving nothing to drag.
               lineLength = 0;
               for (int i = 0; i < 5; i++) {
                  line[i] = null;
               }
               repaint();
               keepGoing = false;
            }
         } catch (java.lang.Exception e) {
         }
      }
   }

   public boolean toggleShowEqns() {
      model = !model;
      repaint();
      return model;
   }

   private void updateOthers() {
      if (options != null) {
         options.updateOutput();
      }
      if (sppf != null && sppf.rgpf != null) {
         sppf.residuPlotCheck();
      }
   }

   public double getLineSSE() {
      // lineSSE is only current after the line is on; this may create the handles and fit, and
      // otherwise returns the value from the last paintLine.
      if (!drawLine) {
         toggleDrawLine();
      }
      return lineSSE;
   }

   public void drawScaleAtEdges(boolean edge) {
      drawAtEdges = edge;
   }

   public void setOptions(ScatterPlotOptions pltOptions) {
      options = pltOptions;
   }

   public void setShowBands(boolean b) {
      showBands = b;
      repaint();
   }

   public void setTitle(String title) {
      this.title = title;
      drawTitle = true;
      // Reserves a 20-pixel top margin for the title line.
      offset[2] = 20;
   }

   public String getTitle() {
      return title;
   }

   public void setHAxisLabel(String s) {
      hAxisLabel = s;
      labelAxes = true;
   }

   public String getHAxisLabel() {
      return hAxisLabel;
   }

   public void setVAxisLabel(String s) {
      vAxisLabel = s;
      labelAxes = true;
   }

   public String getVAxisLabel() {
      return vAxisLabel;
   }

   public double[][] getPoints() {
      // Sized by numberOfPoints, so the arrays hold only included points, in plotPoints order,
      // which is the order residual loops elsewhere follow.
      int n = numberOfPoints();
      double[][] p = new double[2][n];
      int j = 0;
      for (int i = 0; i < plotPoints.length; i++) {
         if ((type[i] & EXCLUDED) != 0) {
            continue;
         }
         p[0][j] = plotPoints[i].getX();
         p[1][j] = plotPoints[i].getY();
         j++;
      }
      return p;
   }

   public double[][] getResiduInfo() {
      // Returns triples of rows (x, y, residual), one for each shown model: the movable model
      // first, then regCalc, then each otherReg entry.
      int count = otherReg.size();
      if (drawLine) {
         count++;
      }
      if (drawRegModels) {
         count++;
      }
      if (count == 0) {
         return null;
      }
      double[][] p = new double[3 * count][];
      int k = 0;
      if (drawLine) {
         // This triple takes x and y from regCalc when it exists, but its residuals always come
         // from movableModel over the included points.
         RegressionCalculator rg = regCalc;
         if (regCalc == null) {
            rg = movableModel;
         }
         p[k++] = rg.getX();
         p[k++] = rg.getY();
         p[k] = new double[p[0].length];
         int ix = 0;
         for (int l = 0; l < plotPoints.length; l++) {
            if ((type[l] & EXCLUDED) != 0) {
               continue;
            }
            p[k][ix++] = plotPoints[l].getY() - movableModel.yHat(plotPoints[l].getX());
         }
         k++;
      }
      if (drawRegModels) {
         p[k++] = regCalc.getX();
         p[k++] = regCalc.getY();
         p[k++] = regCalc.getResiduals()[1];
         for (int i = 0; i < otherReg.size(); i++) {
            RegressionCalculator rg = (RegressionCalculator) otherReg.elementAt(i);
            p[k++] = rg.getX();
            p[k++] = rg.getY();
            p[k++] = rg.getResiduals()[1];
         }
      }      
      double[][] r;
      // count includes every otherReg entry, but their triples are filled only when the fitted
      // models are shown; when fewer rows are filled the result is cut to k rows and a message is
      // printed.
      if (k != 3 * count) {
         System.out.println("ScatterPlotPanel.getResiduInfo mismatchlength " + 
            count + " " + k + " " + p[0].length);
         r = new double[k][];
         for (int l = 0; l < k; l++) {
            r[l] = p[l];
         }
      } else {
         r = p;
      }
      return r;
   }

   public RegressionCalculator getRegCalc(int index) {
      // Uses the same order as getResiduInfo: index 0 is the movable model when the line is on,
      // the next index is regCalc when fits are shown, and later indexes go to otherReg.
      int k = index;
      if (k == 0 && drawLine) {
         return movableModel;
      }
      if (drawLine) {
         k--;
      }
      if (k == 0 && drawRegModels) {
         return regCalc;
      }
      k--;
      if (k >= 0 && k < otherReg.size()) {
         return (RegressionCalculator) otherReg.elementAt(k);
      }
      return null;
   }

   public void doLinearRegression() {
      // When the linear model is selected and linRegCalc exists, doRegression has already set it,
      // so it is kept; otherwise a fresh linear fit of the included points is built.
      if (!modelCheck(45) ||
         linRegCalc == null) {
         double[][] p = getPoints();
         linRegCalc = new RegressionCalculator(45,
            p[0], p[1]);
      }
   }

   public void doRegression() {
      // A currentModel of 0 falls back to the linear model.
      if (currentModel == 0) {
         currentModel = 45;
      }
      double[][] p = getPoints();
      regCalc = new RegressionCalculator(currentModel, p[0], p[1], degree);
      // Stat_2.lastRegCalc is set to the newest fit on every call.
      Stat_2.lastRegCalc = regCalc;
      if (currentModel == 57) {
         degree = regCalc.getDegree();
      }
      linRegCalc = null;
      // When the current model is linear, regCalc and linRegCalc are the same object; otherwise a
      // separate linear fit is built when the linear model is also selected.
      if (currentModel == 45) {
         linRegCalc = regCalc;
      } else if (modelCheck(45) || linRegCalc != null) {
         if (currentModel != 45) {
            linRegCalc = new RegressionCalculator(45, p[0], p[1]);
         }
      }

      
      // With more than one model, otherReg is rebuilt in reverse selection order with a fit for
      // each non-current code, reusing linRegCalc for the linear one.
      if (models.size() > 1) {
         otherReg.removeAllElements();
         for (int i = models.size() - 1; i >= 0; i--) {
            int k = ((Integer) models.elementAt(i)).intValue();
            if (k != currentModel && k != 45) {
               otherReg.add(new RegressionCalculator(k, p[0], p[1], degree));
            } else if (k != currentModel && k == 45) {
               otherReg.add(linRegCalc);
            }
         }
      }
      updateOthers();
   }

   public boolean modelCheck(int i) {
      if (models.size() == 0) {
         return false;
      }
      for (int ix = 0; ix < models.size(); ix++)
         if (((Integer) models.elementAt(ix)).intValue() == i) {
            return true;
         }
      return false;
   }

   public RegressionCalculator getRegCalc() {
      if (regCalc == null) {
         doRegression();
      }
      return regCalc;
   }

   public void doMovable() {
      // Fits currentModel through the first lineLength handle points, so every handle move
      // rebuilds movableModel.
      double[][] p = new double[2][lineLength];
      for (int i = 0; i < lineLength; i++) {
         p[0][i] = line[i].getX();
         p[1][i] = line[i].getY();
      }
      movableModel = new RegressionCalculator(currentModel, p[0], p[1], degree);
   }

   public Point2D getCoord(int px, int py) {
      // Same mapping as plotX and plotY, returned as one point for use as a new handle or data
      // position.
      return new Point2D.Double((range[0][1] - range[0][0]) * (px - offset[0]) / graphWidth +
         range[0][0], (range[1][1] - range[1][0]) * (graphHeight - py + offset[2]) / graphHeight +
         range[1][0]);
   }

   public int isPtOnLine(int x, int y) {
      // A handle is hit within 8 pixels of straight-line distance; the lowest index wins when
      // handles overlap.
      if (line[0] != null) {
         for (int i = 0; i < lineLength; i++) {
            if (Math.sqrt(Math.pow(scaleX(line[i].getX()) - x, 2.0) + Math.pow(scaleY(line[i].getY()) -
               y, 2.0)) < 8) {
               return i;
            }
         }
      }
      return -1;
   }

   public int isPlotPoint(int x, int y) {
      // Horizontal tolerance is 4 pixels with points drawn but 1 when only lines show, so curve
      // samples are hard to grab; vertical tolerance is always 4 and the first match wins.
      int tolerance = drawPoints ? 4 : 1;
      for (int i = 0; i < plotPoints.length; i++) {
         if ((Math.abs(scaleX(plotPoints[i].getX()) - x) < tolerance) &&
            (Math.abs(scaleY(plotPoints[i].getY()) - y) < 4)) {
            return i;
         }
      }
      return -1;
   }
   //MouseListener methods

   public void mouseClicked(MouseEvent e) {
   }

   public void mouseExited(MouseEvent e) {
   }

   public void mouseEntered(MouseEvent e) {
   }

   public void mousePressed(MouseEvent e) {
      paintCoord = null;
      if (!interactive) {
         return;
      }
      farFarAway = false;

      // Handles are tested before data points, so a handle over a point is the one dragged.
      int x = e.getX(), y = e.getY();
      if (line[0] != null) {
         int lineIndex = isPtOnLine(x, y);
         if (lineIndex != -1) {
            dragLine = true;
            dragPt = lineIndex;
            paintCoord = line[lineIndex];
            return;
         }
      }
      int pointIndex = isPlotPoint(x, y);
      if (pointIndex != -1) {
         dragDataPoint = true;
         dragPlotPoint = pointIndex;
         paintCoord = plotPoints[pointIndex];
         // Adding or subtracting 1 flips only the SELECTED bit: an excluded point goes from 2 to 3
         // and back.
         if ((type[pointIndex] & SELECTED) != 0) {
            type[pointIndex]--;
         } else {
            type[pointIndex]++;
         }
         repaint();
         return;
      }
      paintCoord = null;
   }

   public void mouseReleased(MouseEvent e) {
      // Applies the release position as a last drag step before the drag ends.
      if (dragLine) {
         mouseDragged(e);
         dragLine = false;
      } else if (dragDataPoint) {
         mouseDragged(e);
         dragDataPoint = false;
      }
   }

   public void mouseMoved(MouseEvent e) {
      // Hover snapping tries handles first, then data points even on a non-interactive panel, then
      // the means crossing, and finally the table's own lookup.
      int x = e.getX(), y = e.getY();
      if (interactive && line[0] != null) {
         int lineIndex = isPtOnLine(x, y);
         if (lineIndex != -1) { //snap to point on line
            paintCoord = line[lineIndex];
            getParent().repaint();
            return;
         }
      }
      int pointIndex = isPlotPoint(x, y);
      if (pointIndex != -1) { //snap to point
         paintCoord = plotPoints[pointIndex];
         getParent().repaint();
         return;
      }
      if (interactive && drawMeans) {
         if (linRegCalc == null) {
            doLinearRegression();
         }
         double mx = linRegCalc.getXBar(),
            my = linRegCalc.getYBar();
         int xBar = scaleX(mx), yBar = scaleY(my);
         if (Math.sqrt(Math.pow(x - xBar, 2.0) + Math.pow(y - yBar, 2.0)) < 8) {
            paintCoord = new Point2D.Double(mx, my);
            getParent().repaint();
            return;
         }
      }

      if (spt != null) {
         boolean wasPainting = paintCoord != null;
         paintCoord = spt.checkPoint(x, y);
         if (wasPainting || paintCoord != null) {
            getParent().repaint();
         }
         return;
      }
      if (paintCoord != null) {
         paintCoord = null;
         getParent().repaint();
      }
   }

   public void mouseDragged(MouseEvent e) {
      if (paintCoord == null) {
         return;
      }
      // A dead zone of 10 pixels (horizontal plus vertical distance) keeps a click from moving
      // anything; once left, farFarAway holds until the next press.
      if (!farFarAway && Math.abs(e.getX() - scaleX(paintCoord.getX())) +
         Math.abs(e.getY() - scaleY(paintCoord.getY())) < 10) {
         return;
      }
      farFarAway = true;
      if (dragLine && line != null) {
         // For the linear model, dragging an end moves it and mirrors the other end through the
         // midpoint, so the line pivots: with the midpoint at (5,5) and line[0] dragged to (1,3),
         // line[2] becomes (9,7).
         if (dragPt == 0 || dragPt == 2 || currentModel != 45) {
            line[dragPt] = getCoord(e.getX(), e.getY());
            paintCoord = line[dragPt];
            if (currentModel == 45) {
               line[2 - dragPt] = new Point2D.Double(line[1].getX() * 2 -
                  line[dragPt].getX(), line[1].getY() * 2 - line[dragPt].getY());
            }
         } else {
            // Dragging the linear midpoint shifts every handle by the same offset, translating the
            // line without turning it.
            Point2D p = getCoord(e.getX(), e.getY());
            paintCoord = p;
            double offx = p.getX() - line[1].getX(),
               offy = p.getY() - line[1].getY();
            for (int i = 0; i < lineLength; i++) {
               line[i].setLocation(line[i].getX() + offx, line[i].getY() + offy);
            }
         }
         doMovable();
         updateOthers();
         getParent().repaint();
      } else if (dragDataPoint) {
         // The dragged data point is replaced with a new Point2D and all fits are rebuilt on each
         // step.
         plotPoints[dragPlotPoint] = getCoord(e.getX(), e.getY());
         paintCoord = plotPoints[dragPlotPoint];
         doRegression();
         getParent().repaint();
      }
   }

   public void toggleExclude() {
      // Each selected point flips between NORMAL and EXCLUDED, which also clears its selection;
      // the models are refitted only if something changed.
      boolean change = false;
      for (int i = 0; i < type.length; i++) {
         if ((type[i] & SELECTED) != 0) {
            if ((type[i] & EXCLUDED) != 0) {
               type[i] = NORMAL;
            } else {
               type[i] = EXCLUDED;
            }
            change = true;
         }
      }
      if (change) {
         changeModels();
      }
      paintCoord = null;
      getParent().repaint();
   }

   public void changeModels() {
      // With a single model and fits shown, the old fit is kept in otherReg so it stays drawn
      // beside the refit; with several models otherReg is cleared first and doRegression rebuilds
      // it.
      if (models.size() == 1) {
         if (regCalc != null && drawRegModels) {
            otherReg.addElement(regCalc);
         }
      } else {
         otherReg.removeAllElements();
      }
      linRegCalc = null;
      regCalc = null;
      doRegression();
   }
   
   private SPTable spt = null;
   public void showTable(ActionInterface ai, MenuTool menuTool) {
      // The menu state decides the action: create the table window on first use, show an existing
      // one, or hide and drop it when the item is off.
      boolean on = menuTool.getState(63);
      if (spt == null && on) {
         spt = new SPTable(this);
         GeneralPlotFrame frame = new GeneralPlotFrame("Predicted Value(s)", ai, spt, "Table");
         // The window size follows the table shape, clamped to 350 to 600 pixels: 4 columns give
         // 200, which is raised to 350.
         frame.setSize(Math.min(600, Math.max(350, 50 * spt.myTable.getColumnCount())), 
            Math.min(600, Math.max(350, 75 + 12 * spt.myTable.getRowCount())));
         frame.addWindowListener(new WindowAdapter() {
               public void windowClosing(WindowEvent e) {
                  // Closing the window drops the table and unchecks its menu item, so the next
                  // request builds a new one.
                  spt = null;
                  menuTool.setState(63, false);
               }
            });
         spt.setFrame(frame);
      } else if (on) {
         spt.show();
      } else if (spt != null && !on) {
         spt.hide();
         spt = null;
      }
   }

   // Key Listener Methods//////////////////////////////////////////////
   public void keyPressed(KeyEvent event) {
      // Keys act only on the data point under paintCoord: e, d, r or the character 127 exclude it,
      // and a, i or u include it; either sets the whole flag word, clearing SELECTED, and the
      // models are refitted only on a change.
      if (paintCoord == null) {
         return;
      }
      int i = isPlotPoint(scaleX(paintCoord.getX()), scaleY(paintCoord.getY()));
      if (i == -1) {
         return;
      }
      boolean change = false;
      switch (event.getKeyChar()) {
         case 'E':
         case 'e':
         case 'd':
         case 'D':
         case 'r':
         case 'R':
         case (char) 127:
            change = ((type[i] & EXCLUDED) != EXCLUDED);
            type[i] = EXCLUDED;
            break;
         case 'a':
         case 'A':
         case 'i':
         case 'I':
         case 'u':
         case 'U':
            change = ((type[i] & EXCLUDED) == EXCLUDED);
            type[i] = NORMAL;
            break;
      }
      if (change) {
         changeModels();
      }
      repaint();
   }

   public void keyReleased(KeyEvent e) {
   }

   public void keyTyped(KeyEvent e) {
   }

   public void setNumberFormat(NumberFormat n) {
      nf = n;
   }
   // two-sided t critical values at the 0.025 level, indexed by degrees of freedom
   static private final double[] t025 = {Double.NaN, 12.706, 4.303, 3.182,
      2.776, 2.571, 2.447, 2.365, 2.306, 2.262, 2.228, 2.201, 2.179, 2.160,
      2.145, 2.131, 2.120, 2.110, 2.101, 2.093, 2.086, 2.080, 2.075, 2.069,
      2.064, 2.060, 2.056, 2.052, 2.048, 2.045, 1.96};
}
