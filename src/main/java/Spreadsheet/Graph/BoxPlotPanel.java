/*
 * Draws box-and-whisker plots for several data columns side by side in one Swing panel, vertically
 * by default or horizontally when menu state 43 is on. The constructor copies each column into a
 * sorted list, and calc fills per-column minimum, quartile, median and maximum arrays plus the
 * overall range. Each paint recomputes margins, box size and the value grid, narrows the range to
 * the grid ends, then draws boxes, a shared scale and labels. The GraphInfo methods hand that same
 * range, grid and layout to GraphMethods.paintScale. paint reads menuTool without a null check, so
 * it must be assigned before the panel is first painted.
 */
package Spreadsheet.Graph;

import Stat.Descriptive;
import Stat.DescriptiveStatistics;
import Stat.DoubleArrayList;

import Utilities.ActionInterface;
import Utilities.MenuTool;
import Utilities.Transparent;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.text.NumberFormat;

import javax.swing.JPanel;

/**
 * Draw boxplots
 */
public class BoxPlotPanel extends JPanel implements GraphInfo, ActionInterface {

   // Menu controls
   public MenuTool menuTool = null;

   // Array of data
   private DoubleArrayList dal[];

   // Number of data variables
   private int numberDataSets;

   // Statistics for separate boxplots
   private double min[], q1[], med[], q3[], max[];

   // Plot formatting
   private int boxPixelWidth = 30;
   /**
    * Starting value only; paint resets it to twice boxPixelWidth.
    */
   private int boxPixelSeparation = 70;
   /**
    * calc sets these to the data extremes, paint replaces them with the grid ends, and
    * setMin/setMax can override them.
    */
   private double absMin, absMax;       // Min and Max across all data
   private Color backgroundColor = Color.white;
   private Color scaleColor = Color.black;
   private Color fontColor = Color.black;
   /**
    * The four margins are rewritten on every paint to suit the current orientation.
    */
   private int offsetTop = 20;
   private int offsetBottom = 40;
   private int offsetLeft = 30;
   private int offsetRight = 10;
   private int panelWidth;
   private int panelHeight;
   /**
    * Plotting area is the panel size minus the margins; scale maps values into this span.
    */
   private int graphHeight;
   private int graphWidth;
   private NumberFormat nf;

   // Dummies for boxplot paint offsets
   private double leftSideBox, rightSideBox;
   /**
    * Reused for every box; in horizontal mode leftSideBox/rightSideBox are y positions and
    * topBox/bottomBox are x positions.
    */
   private double topBox, bottomBox;
   private double centerBox, minBar, maxBar, medBar;

   // Names of data variables
   private String[] dataNames;

   // Title
   private String title;

   // Grid on plot axis
   private double[] vGrid;

   // for whisker lines
   private static final Color green = Color.green.darker();
   private Font titleFont = new Font("Helvetica",Font.PLAIN,20);

   // Constructor
   public BoxPlotPanel(String title, double[][] data, String[] names) {
      this.title = title;
      dataNames = names;
      // Each row of data is one box; names must have an entry per row because getInfo and
      // drawLabels index it.
      numberDataSets = data.length;
      dal = new DoubleArrayList[ numberDataSets ];
      min = new double[ numberDataSets ];
      q1 = new double[ numberDataSets ];
      med = new double[ numberDataSets ];
      q3 = new double[ numberDataSets ];
      max = new double[ numberDataSets ];

      for (int i = 0; i < numberDataSets; i++) {
         dal[i] = new DoubleArrayList(data[i]);
	 // Sorting is required: calc's whisker search and the outlier loops in drawBoxes scan inward
	 // from both ends and assume ascending order.
	 dal[i].sort();
      }      

      // At construction menuTool is still null, so this first pass uses plain min and max
      // whiskers; go case 44 reruns calc.
      calc();

      nf = NumberFormat.getNumberInstance();
   } // end constructor

   // Calculates plot statistics
   public void calc() {
      // Start at the opposite infinities so the first column's extremes always replace them.
      absMax = Double.NEGATIVE_INFINITY;
      absMin = Double.POSITIVE_INFINITY;

      for (int i = 0; i < numberDataSets; i++) {
	 min[i] = Descriptive.min(dal[i]);
	 absMin = Math.min(absMin, min[i]);
	 q1[i] = Descriptive.quantile(dal[i], 0.25);
	 med[i] = Descriptive.median(dal[i]);
	 q3[i] = Descriptive.quantile(dal[i], 0.75);
	 max[i] = Descriptive.max(dal[i]);
	 absMax = Math.max(absMax, max[i] );

	 // 44: plot outliers
	 if ( menuTool != null && menuTool.getState( 44 )) {

	    // Reassign maxima and minima
	    min[i] = 2.5 * q1[i] - 1.5 * q3[i];
	    max[i] = 2.5 * q3[i] - 1.5 * q1[i];

	    // Whisker ends become the most extreme data values still inside the fences, not the fences
	    // themselves.
	    double dMin = dal[i].get(0);
	    double dMax = dal[i].get( dal[i].size()-1 );

	    // Find lowest value inside the lower fence
	    int j = 1;
	    // j starts at 1 because index 0 is already loaded; for sorted -20, 10, 12, 20, 60 with
	    // fences -5 and 35, dMin moves from -20 to 10 and stops.
	    while (j < dal[i].size() && dMin < min[i] ) {
	       dMin = dal[i].get( j++ );
	    }
            min[i] = dMin;

	    // Find highest value inside the upper fence
	    j = dal[i].size() - 2;
	    // Same scan from the top: dMax starts at 60, is above 35, and moves to 20.
	    while (j >= 0 && dMax > max[i] ) {
	       dMax = dal[i].get( j-- );
	    }
            max[i] = dMax;
	 }  
      }
   } // end calc

   // Gets textual summary for all data
   public void getInfo() {
      // The first column opens the summary, and each further column is appended under a heading
      // with its name.
      DescriptiveStatistics basic = new DescriptiveStatistics(dataNames[0], dal[0]);
      for (int i = 1; i < numberDataSets; i++) {
         basic.showHead(dataNames[i] + "\n");
	 basic.showAnalysis(dal[i]);
      }
      basic.gotoTop();
   }

   // update method specified for graphs
   public void update(Graphics g) {
      // Calls paint directly; the background is cleared inside paint by paintBackground.
      paint(g);
   }

   // paint method specified for graphs
   public void paint(Graphics g) {

      // determine panel size
      panelWidth = getWidth();
      panelHeight = getHeight();

      // 43: horizontal boxes laid out along the panel height
      if ( menuTool.getState( 43 ) ) {
	 // Horizontal boxes need no room for a left scale, so the left margin shrinks from 40 to 10.
	 offsetTop = 10;
	 offsetBottom = 40;
	 offsetLeft = 10;
	 offsetRight = 10;
      } 
      else {
	 offsetTop = 20;
	 offsetBottom = 40;
	 offsetLeft = 40;
	 offsetRight = 10;
      }

      // A vertical 500x460 panel gives graphHeight 460 - 60 = 400 and graphWidth 500 - 50 = 450.
      graphHeight = panelHeight - (offsetTop + offsetBottom);
      graphWidth = panelWidth - (offsetLeft + offsetRight);

      // Paint background
      paintBackground(g);

      if( menuTool.getState( 43 )) {
         // Each set gets three box widths (box plus double gap), capped at 50 px; 450 / (3 * 3) =
         // 50 for three sets. Integer division gives 0 when sets outnumber a third of the pixels.
         boxPixelWidth = Math.min(graphHeight /(3*numberDataSets), 50);
         boxPixelSeparation = 2 * boxPixelWidth;
         // The grid runs along the value axis, which is horizontal here, hence graphWidth.
         vGrid = GraphMethods.findGrid(absMin, absMax, graphWidth);  
      }
      else {
         boxPixelWidth = Math.min(graphWidth /(3 * numberDataSets), 50);
         boxPixelSeparation = 2 * boxPixelWidth;
         vGrid = GraphMethods.findGrid(absMin, absMax, graphHeight);  
      }
      // Scaling now maps the first and last grid lines to the axis ends; later paints feed these
      // grid ends, not the data extremes, into findGrid until calc runs again.
      absMin = vGrid[0];
      absMax = vGrid[ vGrid.length - 1];

      // Draw boxplots
      drawBoxes(g);
      // Draw scale
      if (menuTool.getState(43)) {
	 // Axis 0 is the horizontal scale, 1 the vertical one.
	 GraphMethods.paintScale(g, this, 0, false); 
      }
      else {
         GraphMethods.paintScale(g, this, 1, false); 
      }
      // Draw labels
      drawLabels(g, dataNames);

   } // end paint

   protected void drawLabels(Graphics g, String[] names) {

      if ( title != null ) {
	 g.setColor( Color.blue );
	 Font f = g.getFont();
         g.setFont( titleFont );
	 FontMetrics fm = g.getFontMetrics();
	 // Title is centred, with its baseline one line height below the panel top.
	 g.drawString( title, (panelWidth - fm.stringWidth(title))/2, fm.getHeight() );
	 // Restores the original font so the name labels below are measured and drawn in it.
	 g.setFont( f );
      }      

      FontMetrics fm = g.getFontMetrics();
      for (int j = 0; j < names.length; j++) {
         if (menuTool.getState(43)) {
            g.setColor(Color.blue);
            // Equals that box's leftSideBox minus half a separation, plus half a text height, so
            // each name sits centred one box width above its box.
            int i = panelHeight - (names.length - 1 -j) * 
               (boxPixelWidth + boxPixelSeparation) - 
               boxPixelSeparation - boxPixelSeparation / 2 + 
               fm.getHeight() / 2 - offsetBottom;
            g.drawString(names[j], panelWidth / 2 -
		    fm.stringWidth(names[j]) / 2, i);
         }
         else {
            // x is the box centre from drawBoxes; names are centred there, 10 px above the panel
            // bottom.
            int i = j * 
               (boxPixelWidth + boxPixelSeparation) +
               offsetLeft + boxPixelWidth/2; 
            g.setColor(Color.blue);
            g.drawString(names[j], i  - 
                fm.stringWidth(names[j]) / 2, panelHeight - 10);
         }
      }
   }

   // Paint Background
   protected void paintBackground(Graphics g) {
      // super.paint fills the panel with this background colour, clearing the previous frame.
      setBackground(backgroundColor);
      super.paint(g);
   }

   // Scales data into pixel coordinates
   protected double scale(double d) {
      if (menuTool.getState(43)) {
	 // With range 0..100, graphWidth 450 and offsetLeft 10, the value 50 maps to x = 235.
	 double scaled = (d - absMin) * graphWidth / (absMax - absMin) + offsetLeft;
	 return( scaled );
      }
      else {
	 double scaled = (d - absMin) * graphHeight / (absMax - absMin);
	 // Screen y grows downward, so the value is flipped: 25 on 0..100 with graphHeight 400 and
	 // offsetTop 20 gives 400 - 100 + 20 = 320.
	 scaled = graphHeight - scaled + offsetTop;
	 return( scaled );
      }
   } // end scale

   // Paint boxplots
   private void drawBoxes(Graphics g) {
      // A single segment object is re-aimed for each line drawn.
      Line2D.Double segment = new Line2D.Double();
      Graphics2D g2 = (Graphics2D)g;

      for (int i = 0; i < numberDataSets; i++) {
	 if (menuTool.getState(43)) { 
            // Boxes stack upward from the bottom margin, the last set lowest: with panelHeight
            // 460, offsetBottom 40, width 50 and gap 100, the last box starts at y = 320 and the
            // one before at 170.
            leftSideBox = panelHeight - 
                      (numberDataSets - 1 - i) * 
                      (boxPixelWidth + boxPixelSeparation) -
                      boxPixelSeparation - offsetBottom;
            rightSideBox = leftSideBox + boxPixelWidth;
	    topBox = scale(q3[i]);
	    bottomBox = scale(q1[i]);
	    // Runs from q1 to q3 along x, one box width tall.
	    Rectangle2D.Double boxRect = new Rectangle2D.Double(bottomBox, leftSideBox, topBox - bottomBox, boxPixelWidth);

	    // Translucent fill first, then an opaque outline over it.
	    g2.setPaint(Transparent.On(Color.blue));
	    g2.fill(boxRect);
	    g2.setColor(Color.blue);
	    g2.draw(boxRect);
	    // Whisker caps and median are bars drawn across the full box width.
	    minBar = scale(min[i]);
	    segment.setLine(minBar, leftSideBox, minBar, rightSideBox);
	    g2.setColor(Color.black);
	    g2.draw(segment);
	    maxBar = scale(max[i]);
	    segment.setLine(maxBar, leftSideBox, maxBar, rightSideBox);
	    g2.draw(segment);
	    medBar = scale(med[i]);
	    segment.setLine(medBar, leftSideBox, medBar, rightSideBox);
	    g2.draw(segment);
	    g2.setColor(green);
	    centerBox = leftSideBox + 0.5 * boxPixelWidth;
	    // Green whiskers join the box edges to the caps along the box centre line.
	    segment.setLine(topBox, centerBox, maxBar, centerBox);
	    g2.draw(segment);
	    segment.setLine(bottomBox, centerBox, minBar, centerBox);
	    g2.draw(segment);
	    g2.setColor(Color.white);
	    segment.setLine(medBar, leftSideBox, medBar, rightSideBox);

	    if ( menuTool.getState( 44 )) {
	       g2.setColor( Color.black );
	       // Dot radius follows box width: 50 px gives radius 4; boxes narrower than 12 px give
	       // radius 0.
	       int radius = boxPixelWidth/12;

	       // Draw low points
	       int j = 0;	       
	       // Because the data is sorted, every value below the lower whisker end sits at the
	       // start, so the loop stops at the first value inside.
	       while ( j < dal[i].size() && dal[i].get(j) < min[i] ) {
		  g2.fillOval( (int)scale( dal[i].get(j) ) - radius,
		     (int)centerBox - radius,  
	 	     2*radius, 2* radius );
	          j++;
	       }

	       // Draw high points
	       j = dal[i].size()-1;	       
	       while ( j >= 0 && dal[i].get(j) > max[i] ) {
		  g2.fillOval( (int)scale( dal[i].get(j) ) - radius, 
		     (int)centerBox - radius,  
		     2*radius, 2* radius );
	          j--;
	       }
	    
	       g2.setColor( Color.white );
	    }

	 }
	 else {
            // Boxes run left to right: with offsetLeft 40, width 50 and gap 100 they start at x =
            // 40, 190, 340.
            leftSideBox = i * boxPixelWidth + i * boxPixelSeparation
                      + offsetLeft;
            rightSideBox = leftSideBox + boxPixelWidth;
	    topBox = scale(q3[i]);
	    bottomBox = scale(q1[i]);
	    // Height bottomBox - topBox is positive because scale flips y, putting q3 above q1.
	    Rectangle2D.Double boxRect = new Rectangle2D.Double(leftSideBox, topBox, boxPixelWidth, bottomBox - topBox);

	    g2.setColor(Color.blue);
	    g2.setPaint(Transparent.On(Color.blue));
	    g2.draw(boxRect);
	    g2.fill(boxRect);
	    minBar = scale(min[i]);
	    segment.setLine(leftSideBox, minBar, rightSideBox, minBar);
	    g2.setColor(Color.black);
	    g2.draw(segment);
	    maxBar = scale(max[i]);
	    segment.setLine(leftSideBox, maxBar, rightSideBox, maxBar);
	    g2.draw(segment);
	    medBar = scale(med[i]);
	    segment.setLine(leftSideBox, medBar, rightSideBox, medBar);
	    g2.draw(segment);
	    g2.setColor(green);
	    centerBox = leftSideBox + 0.5 * boxPixelWidth;
	    segment.setLine(centerBox, topBox, centerBox, maxBar);
	    g2.draw(segment);
	    segment.setLine(centerBox, bottomBox, centerBox, minBar);
	    g2.draw(segment);
	    g2.setColor(Color.white);
	    segment.setLine(leftSideBox, medBar, rightSideBox, medBar);

	    if ( menuTool.getState( 44 )) {

	       g2.setColor( Color.black );
	       int radius = boxPixelWidth/12;

	       // Draw low points
	       int j = 0;	       
	       // Outlier dots sit on the box centre line at each value's scaled height.
	       while ( j < dal[i].size() && dal[i].get(j) < min[i] ) {
		  g2.fillOval( (int)centerBox - radius, 
	             (int)scale( dal[i].get(j) ) - radius,  
	 	     2*radius, 2* radius );
	          j++;
	       }

	       // Draw high points
	       j = dal[i].size()-1;	       
	       while ( j >= 0 && dal[i].get(j) > max[i] ) {
		  g2.fillOval( (int)centerBox - radius, 
	             (int)scale( dal[i].get(j) ) - radius,  
		     2 * radius, 2 * radius );
	          j--;
	       }
	    
	       g2.setColor( Color.white );
	    }
	 }
      }
   } // end drawBoxes

   /**
    * Both axes share one value range, so the axis argument is ignored.
    */
   public double getMin(int dummy ) {
      return absMin;
   }
   
   public double getMax(int dummy ) {
      return absMax;
   }

   public double scale( double d, int i ) {
      return( scale(d) );
   }

   /**
    * Fonts for paint scale plot
    */
   public Font getScaleFont( int axis ) {
      return new Font("SansSerif", Font.PLAIN,12 );
   }   
   public Color getScaleColor( int axis ) {
      return Color.black;
   }
   public String getScaleLabel( int axis ) {
      return "";
   }   
   public Color getScaleFontColor( int axis ) {
      return Color.black;
   }
   /**
    * Horizontal mode puts the scale at the bottom edge of the plotting area; vertical mode returns
    * a fixed 30.
    */
   public int getScalePosition( int axis ) {
      if (menuTool.getState(43)) {
         return panelHeight - offsetBottom;
      }
      else {
         return 30;
      }
   }
   public double[] getGrid( int axis ) {
      return vGrid;
   }
   /**
    * Length of the value axis in pixels for the current orientation.
    */
   public int getGraphSize( int axis ) {
      if (menuTool.getState(43)) {
	 return graphWidth;
	 }
      else {
	 return graphHeight;
      } 
   }
   /**
    * In horizontal mode axis 0 gets the left margin and any other axis the bottom edge; vertical
    * mode always gets the top margin.
    */
   public int getOffset( int axis ) {
      if (menuTool.getState(43)) {
	if ( axis == 0 ) {
	 return offsetLeft;
	}
	else {
	 return panelHeight-offsetBottom;
	}
      }
      else {
	 return offsetTop;
      }
   }

   public Component getComponent() {
      return this;
   }
   
   /**
    * Grid values are used unchanged.
    */
   public double transformGrid(int dummy1, double dummy2) {
      return dummy2;
   }

   /**
    * The next paint replaces this with the first grid value.
    */
   public void setMin( double v, int i ) {
      absMin = v;
   }
   public void setMax(double v, int i ) {
      absMax = v;
   }
   
   /**
    * Orientation needs only a repaint because paint reads state 43 each time; outlier mode changes
    * the whisker ends, so calc must rerun first.
    */
   public void go(int act, String name) {
      switch ( act ) {
	 // Orientation changed
	 case 43: {
	    repaint();
	    break;
	 }
	 // Outlier display changed
	 case 44: {
	    calc();
	    repaint();
	    break;
	 }
      }
   }
}
