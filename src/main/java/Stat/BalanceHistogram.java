/*
 * Turns a histogram into a balancing exercise. The user places a hand under the bars, and the
 * histogram tilts about the hand until the hand is within a few pixels of the mean. When both is
 * set, a second hand then marks a yellow band around the mean, and the share of the data inside
 * the band is reported. stage goes from PLACE to MEAN on a press, then to STDDEV or DONE once the
 * hand reaches the mean, and from STDDEV to DONE on a click. All drawing goes to an off-screen
 * image that is taller than the panel.
 */
package Stat;

import Utilities.ActionInterface;
import Utilities.Transparent;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

/**
* To estimate the mean and standard deviation.
*/
public class BalanceHistogram extends HistogramPanel implements MouseListener, MouseMotionListener {
private BufferedImage image1;
private Graphics2D g1;
private FontMetrics fm;
private Font font;
private Image hand;
private int handH, handW, hx, meanX;
private double angle = 0.0;
private double[] data;
private double mean = 0.0;
private boolean both;
private int stage = 0;
private final static int PLACE = 0, MEAN = 1, STDDEV = 2, DONE = 3;

public BalanceHistogram(ActionInterface ai, boolean both, HistogramIF hist) {
  super(hist);
  this.bottomOffset = 30;
  this.drawTitle = false;
  this.both = both;
  addMouseMotionListener(this);
  addMouseListener(this);
  image1 = null;
  hand = Stat_2.toolBar.getImage(ai, "Hand");
  if (hand != null) {
    handW = hand.getWidth(this);
    handH = hand.getHeight(this);
  }
  else {
    // Without a hand image a red line is drawn instead, and these sizes still drive the image
    // height and the text placement.
    handH = 40;
    handW = 5;
  }
  hx = getSize().width;
  stage = PLACE;
  font = null;
  calc = new Descriptive();
}
    
  public void update(HistogramIF model) {
    super.update(model);
    calcMean();
    hx = getSize().width / 2;
    stage = PLACE;
  }

private void calcMean() {
  data = model.getData();
  mean = Descriptive.mean(model.getDAL());
  // If binWidth is still 0, the panel width split over numberBins + 2 is used instead.
  if (binWidth == 0) binWidth = getSize().width/(numberBins+2);
  // Maps the mean linearly onto the bars: with classMark[0] 0, classMark[numberBins] 10, 10 bins
  // of 20 px and a mean of 4, meanX is 80 + leftOffset.
  meanX = (int)(binWidth * numberBins * (mean - classMark[0])
                                                  / (classMark[numberBins] - classMark[0])) + leftOffset;
}

public void calcAngle() {
  // Use a right triangle 
  int h = (hx < meanX) ? Math.min(meanX - hx, bottomOffset) : Math.min(hx - meanX, bottomOffset);
  int l = (hx < meanX) ? Math.max(binWidth, binWidth * numberBins + leftOffset - hx) : Math.max(binWidth, hx  - leftOffset); 
  angle = Math.atan((-1.0 * h) / l);
  if (hx < meanX) angle = -1.0 * angle;
}
  
public void paint(Graphics g) {
  int height = getSize().height;
  int width = getSize().width;
  // The image is rebuilt when the panel size changes, and rebuilding puts the hand back at the
  // centre.
  if (image1 == null || g1 == null || image1.getWidth(this) != width || 
    image1.getHeight(this) != (height + Math.max(handH - (bottomOffset - 5), 0))) {
    image1 = new BufferedImage(width, (height + Math.max(handH - (bottomOffset - 5), 0)), BufferedImage.TYPE_INT_ARGB);
    if (image1 == null) return;
    g1 = image1.createGraphics();
    if (g1 == null) return;
    hx = width / 2;
  }
  if (binWidth != 0) meanX = (int)(binWidth * numberBins * (mean - classMark[0])
                                                  / (classMark[numberBins] - classMark[0])) + leftOffset;
  // Erase background:
  g1.setColor(Color.white);
  int imageH = image1.getHeight(this);
  g1.fillRect(0, 0, image1.getWidth(this), imageH);
  imageH += bottomOffset - 5;
  if (meanX == 0) calcMean();
  AffineTransform save = g1.getTransform();
  // Only the MEAN stage tilts the bars, turning them about the hand's tip at height -
  // (bottomOffset - 5).
  if (stage == MEAN && angle != 0) g1.rotate(angle, hx, height - (bottomOffset - 5));
  super.paint(g1);
  // Cheat at drawing lines between rectangles:
  g1.setColor(Color.white);
  // The white lines at bin edges are drawn before the transform is restored, so they tilt with the
  // bars.
  for (int i = 0 ; i < numberBins ; i++) {
    g1.drawLine(leftOffset + binWidth * i - 1, height - bottomOffset, leftOffset + binWidth * i - 1, 0);
  }
  g1.setTransform(save);
  if (font == null) {
    font = g1.getFont();
    font = new Font(font.getName(), font.getStyle() | Font.BOLD, font.getSize());
    g1.setFont(font);
    fm = g1.getFontMetrics();
  }
  else g1.setFont(font);
  if (hand != null) g1.drawImage(hand, hx, height - (bottomOffset - 5), this);
  else {
    g1.setColor(Color.red);
    g1.drawLine(hx, height, hx, height - (bottomOffset - 5));
  }
  g1.setColor (Color.blue);
  String str;
  if (stage == PLACE) {
    str = "Locate the mean, then click.";
  }
  else if (stage == MEAN) {
    str = "Click and drag till balanced.";
  }
  else {
    str = "Mean is at " + ((HistogramData) model).nf.format(mean);
  }
  int px = hx + handW;
  // Text that would run past the right edge starts at x = 5 instead.
  if (px + fm.stringWidth(str) > width) px = 5;
  if (stage == PLACE || stage == MEAN) 
    g1.drawString(str, px, imageH - 5 - 2 * fm.getHeight());
  else g1.drawString(str, width - fm.stringWidth(str) - 5, 5 + handH);
  if ((stage == STDDEV || stage == DONE) && both) {
    if (hand != null) {
      g1.drawImage(hand, meanX, height -(bottomOffset - 5), this);
      g1.drawImage(hand, hx, height -(bottomOffset - 5), this);
    }
    else {
      g1.setColor(Color.red);
      g1.drawLine(hx, height, hx, height - (bottomOffset - 5));
      g1.setColor(Color.black);
      g1.drawLine(meanX, height, meanX, height - (bottomOffset - 5));
    }
    g1.setColor(Transparent.On(Color.yellow));
    // The band reaches the hand's distance on both sides of the mean, so mx and Mx mirror each
    // other about meanX.
    int mx = meanX - Math.abs(meanX - hx);
    int Mx = 2 * meanX - mx;
    g1.fillRect(mx, 0, Mx - mx, height - bottomOffset);
    g1.setColor(Color.blue);
    if (stage == STDDEV) 
      str = "Estimate two-thirds of the data, then click.";
    else {
      int c = 0;
      // Each value is mapped to pixels the same way as the mean and counted if it falls inside the
      // band; 13 of 20 values give 65 percent by integer division.
      for (int i = 0; i < data.length; i++) {
        int dx = (int)(binWidth * numberBins * (data[i] - classMark[0])
                                                  / (classMark[numberBins] - classMark[0])) + leftOffset;
        if (mx <= dx && dx <= Mx) c++;
      }
      str = "Yellow Area Contains " + (c * 100 / data.length) + "% of the Data.";
    }
    px = Math.max(meanX + handW, hx + handW); 
    if (px + fm.stringWidth(str) > width) px = 5;
    g1.drawString(str, px, imageH - 5 - 2 * fm.getHeight());
    // The hand's pixel position is turned back into data units before its distance from the mean
    // is shown.
    str = "Distance between Hands = " + ((HistogramData) model).nf.format(Math.abs(mean - 
        (hx - leftOffset) * (classMark[numberBins] - classMark[0])/(binWidth * numberBins) - classMark[0]));
    g1.drawString(str, width - fm.stringWidth(str) - 5, 5 + fm.getHeight() + 2 + handH);
  }
  // Drawing at bottomOffset - 5 - handH shifts the image up so that a tall hand's bottom meets the
  // panel's bottom edge; with bottomOffset 30 and handH 40 the image is drawn at y = -15.
  g.drawImage(image1, 0, bottomOffset - 5 - handH, this);
}

  public void mouseMoved(MouseEvent e) {
    // Movement above the bottom strip of height handH is ignored.
    if (e.getY() < getSize().height - handH) return;
    if (stage == PLACE || stage == STDDEV) {
      hx = Math.max(Math.min(e.getX(), binWidth * numberBins + leftOffset), binWidth);
    }
    else if (stage == MEAN && Math.abs(meanX - hx) < 4) {
      if (both) stage = STDDEV;
      else stage = DONE;
      angle = 0.0;
    }
    repaint();
  }

  public void mouseEntered(MouseEvent e) {
    ;
  }

  public void mouseExited(MouseEvent e) {
    ;
  }

  public void mousePressed(MouseEvent e) {
    // Press and click both go through mouseDragged, so one click can place the hand and start the
    // tilt; release goes through mouseMoved, so the balance test runs then too.
    mouseDragged(e);
  }

  public void mouseReleased(MouseEvent e) {
    mouseMoved(e);
  }

  public void mouseClicked(MouseEvent e) {
    mouseDragged(e);
  }

  public void mouseDragged(MouseEvent e) {
    // Dragging after a finished mean-only exercise starts it over; hx is clamped between binWidth
    // and the right end of the bars.
    if (stage == DONE && !both) stage = PLACE;
    if (stage != DONE || both) hx = Math.min(Math.max(e.getX(), binWidth), binWidth * numberBins + leftOffset);
    if (stage == PLACE) stage = MEAN;
    if (stage == MEAN && Math.abs(meanX - hx) < 3) angle = 0.0;
    else if (stage == MEAN) calcAngle();
    else if (stage == STDDEV) stage = DONE;
    repaint();
  }
}
