package Spreadsheet.Graph;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.text.NumberFormat;

/**
 * <p> Utility for painting and scaling in graphs</p>
 *
 */
public class GraphMethods {

 static final double log10 = Math.log(10.0);

 static public final int HORIZONTAL = 0;
 static public final int VERTICAL = 1;
 static public final int LOW = 0;
 static public final int HIGH = 1;

 public static final double digits = 100.0;

 /**
  * Values within 1e-6 of zero print as "0.0", and exactly 1e100 prints as "undefined"; anything
  * else is formatted by magnitude below.
  */
 public static final String formatDouble(double x) {
  if (Math.abs(x) < 1.0e-6) {
   return "0.0";
  }
  else if (x == 1.0e100) {
   return "undefined";
  }
  String s = new Double(x).toString();
  // Above 1 in magnitude, rounds to two decimals, e.g. 3.14159 -> 3.14.
  if (Math.abs(x) > 1) {
   return new Double(Math.round(x*digits)/digits).toString();
  }
  else {
   // Below 1 in magnitude, keeps about |ln x| + 4 leading characters of the plain string, e.g.
   // 0.05 -> ln gives about 3, so 7 characters, "0.05" whole.
   return s.substring(0, Math.min((int) (Math.abs(Math.log(Math.abs(x))) + 4), s.length()));
  }
 }

 /**
  *  <p> Set number of digits after decimal place when labeling axes. </p>
  *  <p> Simple heuristic for now: use one extra digit past the exponent difference. </p>
  *  <p> For example, if range is from 90 to 97, formatter will use 2 digits after
  *      decimal point.  If range is from 90.2 to 90.4, formatter will use 3 digits. </p>
  */
 public static int setMaxFractionDigits(double max, double min) {
  // A zero range makes the log negative infinity and a negative range makes it NaN, so callers
  // must pass max > min.
  double range = max - min;
  double logRange = Math.log(range) / log10;
  long exponent = (long) Math.floor(logRange);
  // Two digits beyond the range's power of ten, e.g. range 7 -> exponent 0 -> 2 digits; range 0.2
  // -> exponent -1 -> 3 digits.
  int fractionDigits = (int) (2 - 1 * exponent);
  return fractionDigits;
 }

 public static double[] findGrid(double min, double max, int size) {
  int step;
  int multiplier = 1;
  // Panels under 180 pixels double the step so fewer grid lines crowd the axis.
  if (size < 180) multiplier++;

  // compute a power of 10 that scales the span to roughly 10..100 integer units,
  // then pick a grid step of 1, 2, 5 or 10 units (doubled for small sizes)
  // depending on the scaled span.
  int step10 = (int) Math.floor(2 - Math.log(max - min) / log10);
  // factor is 10^step10; for min 0 and max 7, step10 = floor(2 - 0.845) = 1, so the span becomes
  // 0..70 integer units.
  double factor = Math.exp(log10 * step10);
  long min1 = (long) (min * factor);
  long max1 = (long) (max * factor);
  long int_range = max1 - min1;
  if (int_range >= 80) {
   step = 10 * multiplier;
  }
  else if (int_range >= 40) {
   step = 5 * multiplier;
  }
  else if (int_range >= 16) {
   step = 2 * multiplier;
  }
  else {
   step = 1 * multiplier;
  }

  // find min, max values for grid that spans min to max.
  // Extend range in both directions, as needed
  // to fit within the range (min,max)

  long a0;
  long remainder;
  // Java's % keeps the sign of the dividend, so a negative min1 needs step added to give a
  // remainder in 0..step-1.
  if (min1 >= 0)
   remainder = (min1 % step);
  else
   remainder = (min1 % step) + step;
  if (remainder != 0)
   a0 = min1 - remainder + step;
  else
   a0 = min1;

  long a1;
  // This gives the offset to the multiple of step at or below max1; for a positive max1 that is
  // already a multiple of step, one extra step is subtracted.
  if (max1 >= 0)
   remainder = (max1 % step) - step;
  else
   remainder = (max1 % step);
  a1 = max1 + remainder;
  int npoints = (int) ((a1 - a0) / step) + 1;

  // expand grid on the ends if needed
  long base = a0;
  // The integer rounding can leave the grid inside (min, max); these loops widen it one step at a
  // time until both ends are covered.
  while (base / factor > min) {
   base -= step;
   npoints++;
  }
  while ((base + step * (npoints - 1)) / factor < max) {
   npoints++;
  }
  double[] grid = new double[npoints];
  for (int i = 0; i < npoints; i++) {
   grid[i] = base / factor;
   base += step;
  }

  return grid;
 }

 public static int paintScale(Graphics g,
                            GraphInfo info, int axis, boolean showdimension) {
  double[] grid = info.getGrid(axis);
  int scalePos = info.getScalePosition(axis);
  double min = info.getMin(axis);
  double max = info.getMax(axis);
  int offset = info.getOffset(axis);
  int size = info.getGraphSize(axis);
  Color scaleColor = info.getScaleColor(axis);
  Color fontColor = info.getScaleFontColor(axis);
  Font font = info.getScaleFont(axis);
  String label = info.getScaleLabel(axis);
  int[] positions = new int[grid.length];
  String[] labels = new String[grid.length];
  int[] widths = new int[grid.length];
  NumberFormat numberFormat = NumberFormat.getNumberInstance();
  int maxFractionDigits = setMaxFractionDigits(max, min);
  numberFormat.setMaximumFractionDigits(maxFractionDigits);
  // avoid overlapping labels
  int space = 0;
  g.setFont(font);
  FontMetrics fontMetrics = g.getFontMetrics();
  int maxw=0;
  // maxw grows whenever a label would collide with the last label that will be drawn, giving the
  // stride that keeps drawn labels apart.
  for (int j = 0; j < grid.length; j++) {
   positions[j] = scale(grid[j], min, max, axis, offset, size);
    double value = info.transformGrid(axis, grid[j]);
    labels[j] = numberFormat.format(value);
   widths[j] = fontMetrics.stringWidth(labels[j]);
   // Horizontal labels collide by pixel width; vertical labels collide by font height, and y
   // positions fall as values rise.
   if(axis==0 && j > maxw && positions[j]-positions[j-maxw-1]<widths[j] ){
    maxw++;
   }else if(axis==1 && j > maxw && positions[j-maxw-1]-positions[j]<fontMetrics.getHeight()){
    maxw++;
   }

  }
  //if every maxw labels there will be no overlapping
  maxw++;
  g.setColor(scaleColor);
  if (axis == HORIZONTAL) {
   g.drawLine(offset, scalePos, offset + size, scalePos);
   // draw tick marks
   g.setColor(fontColor);
   for (int j = 0; j < positions.length; j++) {
    g.drawLine(positions[j], scalePos - 5, positions[j], scalePos + 5);
    // only label every maxw-th tick
    if (maxw == 1 || j%maxw == 0)
    g.drawString(labels[j], positions[j] - widths[j] / 2,
                 scalePos + fontMetrics.getHeight() + 7);
   }
   //draw horizontal dimension label
   if (showdimension) {
    g.setColor(fontColor);
    int labelWidth = fontMetrics.stringWidth(label);
    g.drawString(label, offset + size - (labelWidth + 10), scalePos - 20);
   }
  }
  else {
   // vertical scale
   // draw centerline
   g.drawLine(scalePos, offset, scalePos, offset + size);

   // draw tick marks
   for (int j = 0; j < positions.length; j++) {
    g.drawLine(scalePos - 5, positions[j], scalePos + 5, positions[j]);
    double f1 = info.transformGrid(axis, grid[j]);
    String s2 = numberFormat.format(f1);
    g.setColor(fontColor);
    // only label every maxw-th tick
    if (maxw == 1 || j%maxw == 0){
    g.drawString(s2, scalePos - widths[j] - 6,
                 positions[j] + fontMetrics.getHeight() / 2);
    //when the label exceeds the canvas enlarge returned value so offset will be updated
        if (scalePos - widths[j] - 6<0) space = widths[j]+8;
    }
   }

   //draw vertical dimension label
   if (showdimension) {
    g.setColor(fontColor);
    g.drawString(label, scalePos + 5, offset + 10);
   }
  }
    return space;
 }

 protected static void paintGrid(Graphics g, GraphInfo gi) {
  double[] hGrid = gi.getGrid(HORIZONTAL);
  double[] vGrid = gi.getGrid(VERTICAL);
  int width = gi.getGraphSize(HORIZONTAL);
  int height = gi.getGraphSize(VERTICAL);
  int hOff = gi.getOffset(HORIZONTAL);
  int vOff = gi.getOffset(VERTICAL);
  int h = hGrid.length;
  int v = vGrid.length;
  int[] ax = new int[h];
  int[] ay = new int[v];
  Color c = g.getColor();

  for (int i = 0; i < h; i++) {
   // Positions scale against the grid's own first and last values, not the axis min and max used
   // by paintScale.
   ax[i] = scale(hGrid[i], hGrid[0], hGrid[h - 1], HORIZONTAL, hOff, width);
  }

  for (int i = 0; i < v; i++) {
   ay[i] = scale(vGrid[i], vGrid[0], vGrid[v - 1], VERTICAL, vOff, height);
  }

  for (int i = 0; i < h; i++) {
   // The zero line is drawn gray, and the caller's colour is restored afterwards.
   if (hGrid[i] == 0) g.setColor(Color.gray);
   g.drawLine(ax[i], ay[0], ax[i], ay[(v - 1)]);
   if (hGrid[i] == 0) g.setColor(c);
  }

  for (int i = 0; i < v; i++) {
   if (vGrid[i] == 0) g.setColor(Color.gray);
   g.drawLine(ax[0], ay[i], ax[(h - 1)], ay[i]);
   if (vGrid[i] == 0) g.setColor(c);
  }

 }

 // scale doubles
 protected static int scale(double value, double min, double max, int axis, int offset, int size) {
  // Integer truncation; max must differ from min. The vertical axis is flipped because screen y
  // grows downward.
  int pos = (int) ((value - min) * size / (max - min));
  if (axis == VERTICAL)
   pos = size - pos + offset;
  else
   pos = pos + offset;
  return pos;
 }

}
