package jv.number;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Panel;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.MemoryImageSource;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsStackLayout;
import jv.vecmath.PiVector;

/**
 * This class implements a color picker to select or modify color
 * from a color wheel or as RGB value.
 */
public class PuColorPicker extends PsPanel implements MouseListener, 
														MouseMotionListener {
/// Preferred dimensions of the panel.
 /**
  * Preferred width of the panel.
  */
 private static final int m_preferredWidth= 600;

 /**
  * Preferred height of the panel.
  */
 private static final int m_preferredHeight= 220;

/// Red value of the color.
 /**
  * To display and modify the red value of the color numerical input field
  * is used.
  */
 protected PuInteger m_red;

/// Green value of the color.
 /**
  * To display and modify the green value of the color numerical input field
  * is used.
  */
 protected PuInteger m_green;

/// Blue value of the color.
 /**
  * To display and modify the blue value of the color numerical input field
  * is used.
  */
 protected PuInteger m_blue;

/// Brightness value of the color.
 /**
  * Brightness of the color is displayed and changed as the maximum of
  * its red, green and blue values.
  */
 protected PuInteger m_bright;

/// Previosly set value of brightness.
 /**
  * To compare and if necessary adjust displayed color, the previously set
  * brightness is recorded. If the current brithness is different from the
  * previously set one the picture must be recalculated.
  */
 protected int m_prevBright= -1;

/// Width of color wheel.
 /**
  * This is the height and width of the pixmap m_pix used to store the color-wheel.
  */
 protected final int m_wheelWidth= 176;

/// Height of color wheel.
 /**
  * This is the height and width of the pixmap m_pix used to store the color-wheel.
  */
 protected final int m_wheelHeight= 176;

/// Pixel map of the color-wheel.
 /**
  * This array stores all pixels shown on wheel. Pixels are compressed
  * in an integer of 32 bits. The first 8 bits denote the alpha channel,
  * the second 8 bits the red part, the third 8 bits the green part and 
  * the 4th 8 bits the blue part.
  */
 protected PiVector m_pix;

/// Pixel source of the color-wheel displayed.
 /**
  * This pixel source links the pixel map with the image displayed in wheel.
  */
 protected MemoryImageSource m_mis;

// Panel containing the color-wheel.
 /**
  * The wheel of colors is displayed in this panel on a pixel map.
  * A listener is added to the panel to react on user interactions.
  */
 protected PsPanel	m_pWheel;

// Panel containing new chosen color.
 /**
  * The new chosen color is displayed in this panel.
  */
 protected PsPanel	m_pNewColor;

// Panel containing default color.
 /**
  * The default color is displayed in this panel.
  * A listener is added to the panel to react on user interactions.
  */
 protected PsPanel	m_pDefColor;

/// Default color to display.
 /**
  * This is the default color.
  */
 protected Color m_defColor;

/**
 * Constructor.
 * @param color default color, white if null.
 */
 public PuColorPicker(Color color) {
  super();
  setLayout(new BorderLayout());
  setInsetSize(8);

  if(color == null) color = Color.white;
  m_defColor = color;

  // Create the wheel pixel map.
  m_pix = new PiVector(m_wheelWidth * m_wheelHeight);
  // The image source reads m_pix.m_data directly, so refilling that array and calling newPixels()
  // redraws the wheel without creating a new image.
  m_mis = new MemoryImageSource(m_wheelWidth, m_wheelHeight,
							   m_pix.m_data, 0, m_wheelWidth);
  // Animated mode is needed for newPixels() to push changed pixels to the displayed image.
  m_mis.setAnimated(true);

  Container pWheel = new Panel( new FlowLayout());

  // Create and add the wheel panel.
  m_pWheel = new PsPanel();
  m_pWheel.setInsetSize(2);
  m_pWheel.setPreferredSize(m_wheelWidth, m_wheelHeight);
  m_pWheel.setBorderType(PsPanel.BORDER_SUNK);
  Image wheel = PsConfig.getFrame().createImage(m_mis);
  m_pWheel.setImage(wheel);
  m_pWheel.addMouseListener(this);
  m_pWheel.addMouseMotionListener(this);
  m_pWheel.validate();
  pWheel.add(m_pWheel);
  this.add(pWheel, "West");

  // Create new panel for color options.
  PsPanel pInput = new PsPanel(new PsStackLayout(5));
  pInput.setInsetSize(5);
  pInput.addTitle( PsConfig.getMessage(24121));

  // Create subpanel for new and default color display.
  Container pColor = new PsPanel(new BorderLayout());
  PsPanel pColors = new PsPanel( new PsStackLayout(10));
  pColors.setInsetSize(2);
  m_pDefColor = new PsPanel(null);
  m_pDefColor.addMouseListener(this);
  m_pDefColor.setBorderType(PsPanel.BORDER_GROOVE);
  m_pDefColor.setPreferredSize(40, 60);
  m_pDefColor.setBackColor(m_defColor);
  pColors.add(m_pDefColor);
  m_pNewColor = new PsPanel(null);
  m_pNewColor.setBorderType(PsPanel.BORDER_GROOVE);
  m_pNewColor.setPreferredSize(40, 60);
  m_pNewColor.setBackColor(m_defColor);
  pColors.add(m_pNewColor);
  pColor.add(pColors, "West");

  // Create and visualize fields to select color values.
  PsPanel pRGB = new PsPanel(new PsStackLayout(3));
  pRGB.setInsetSize(2);
  m_red = new PuInteger(PsConfig.getMessage(24122), this);
  pRGB.add(m_red.getInfoPanel());
  m_green = new PuInteger(PsConfig.getMessage(24123), this);
  pRGB.add(m_green.getInfoPanel());
  m_blue = new PuInteger(PsConfig.getMessage(24124), this);
  pRGB.add(m_blue.getInfoPanel());
  pRGB.addLine(1);
  m_bright = new PuInteger(PsConfig.getMessage(24125), this);
  pRGB.add(m_bright.getInfoPanel());
  pRGB.addLine(1);
  pColor.add(pRGB, "Center");
  pInput.add(pColor);

  // Add subpanel for input stuff to parent panel.
  this.add(pInput, "Center");
  validate();
  // init() runs only for this exact class; it needs the PuInteger fields that were created above.
  if((PuColorPicker.class) == getClass()) init();
 }

/**
 * Set value of current brightness.
 * @param bright brightness of current color.
 */
 protected void setBrightness(int bright) {
	  // Restrict maximum of current red, green and blue values to the
      // new brightness to be set.
	 int max = Math.max(m_red.getValue(), Math.max(m_green.getValue(), m_blue.getValue()));
     // When the brightness is already the maximum, the colour is left exactly as it is, so no
     // rounding drift occurs.
     if(max == bright) return;
     double factor;
     // A black colour cannot be scaled, so it becomes a grey with all three channels equal to
     // bright, for example 128 gives (128,128,128).
     if(max == 0) {
      factor = (double)bright;
      Color color = new Color((int)factor,(int) factor,(int) factor);
	  setColor(color);
      return;
     } 
     // Each channel is scaled so that the largest equals bright, for example (200,100,50) to 100
     // with factor 0.5 gives (100,50,25).
     factor = ((double)bright)/((double)max);
     int red = (int)(factor * m_red.getValue() + 0.5);
     int green = (int)(factor * m_green.getValue() + 0.5);
     int blue = (int)(factor * m_blue.getValue() + 0.5);
     Color color = new Color(red, green, blue);
	 setColor(color); 
 }

/**
 * The mouse pressed action is implemented in this method to react
 * on events invoked by left and right mouse clicks.
 * @param event mouse image source invoking the mouse event.
 */
 public void mousePressed(MouseEvent event) {
  Object source = event.getSource();
  Color color;
  if(source == m_pWheel) {
   // colorAt() clamps the coordinates, so drags past the wheel's edge pick edge pixels.
   color = colorAt(event.getX(),event.getY() );
   setColor(color);
  } else if(source == m_pDefColor) {
   setColor(m_defColor);
  }
  // Each press or drag refreshes the picker and rebuilds the wheel if the brightness changed.
  update(this);
 }

/**
 * The mouse pressed action is implemented in this method to react
 * on events invoked by left and right mouse drags.
 * @param event mouse image source invoking the mouse event.
 */
 public void mouseDragged(MouseEvent event) {
  mousePressed(event);
 }

/**
 * The mouse clicked action is implemented in this method to react
 * on events invoked by single left and right mouse clicks.
 * @param event mouse image source invoking the mouse event.
 */
 public void mouseClicked(MouseEvent event) {
 }

/**
 * The mouse released action is implemented in this method to react
 * on events invoked by releasing a mouse button.
 * @param event mouse image source invoking the mouse event.
 */
 public void mouseReleased(MouseEvent event) {
 }

/**
 * The mouse moved action is implemented in this method to react
 * on events invoked by moving the mouse inside the panel.
 * @param event mouse image source invoking the mouse event.
 */
 public void mouseMoved(MouseEvent event) {
 }

/**
 * The mouse entered action is implemented in this method to react
 * on events invoked by the mouse entering the panel area.
 * @param event mouse image source invoking the mouse event.
 */
 public void mouseEntered(MouseEvent event) {
 }

/**
 * The mouse exited action is implemented in this method to react
 * on events invoked by the mouse exiting the panel area.
 * @param event mouse image source invoking the mouse event.
 */
 public void mouseExited(MouseEvent event) {
 }

/**
 * Get the color of the wheel at a pixel.
 * @param x x-coordinate of image pixel
 * @param y y-coordinate of image pixel
 * @return color of pixel
 */
 private Color colorAt(int x, int y) {
  int i;
  if(m_pix == null || m_pix.getSize() == 0) {
   PsDebug.warning("missing or empty pixel array m_pix");
   return null;
  }
  // Clamping keeps the index i inside the 176×176 pixel array.
  if(x < 0) x = 0;
  if(x >= m_wheelWidth) x = m_wheelWidth-1;
  if(y < 0) y = 0;
  if(y >= m_wheelHeight) y = m_wheelHeight-1;

  i = y*m_wheelWidth+x;
  int c = m_pix.getEntry(i);
  // The packed value is read as 0xRRGGBB; the alpha byte is ignored.
  Color color = new Color(c);
  return color;
 }

/**
 * Get current selected color.
 * @return current selected color.
 */
 public Color getColor() {
   return m_pNewColor.getBackground();
 }

/**
 * Set new current color.
 * @param color new color.
 */
 public void setColor(Color color) {
  // The PuInteger bounds of 0 to 255 match the Color ranges.
  m_red.setValue(color.getRed());
  m_green.setValue(color.getGreen());
  m_blue.setValue(color.getBlue());
  int max = Math.max(m_red.getValue(), Math.max(m_green.getValue(), m_blue.getValue()));
  // Brightness always equals the largest RGB channel after a colour is set.
  if(max != m_bright.getValue()) m_bright.setValue(max);
  m_pNewColor.setBackColor(color);
 }

/**
 * In the update method all internally displayed quantities are changed.
 * The update method is called when a notification is received that
 * some quantity changed. The event indicates which quantity has changed.
 * According to this the corresponding fields are updated.
 * @param event reference to the object that changed.
 */
 public boolean update(Object event) {
  if(event == this) {
   // The wheel is rebuilt only when the brightness changes, because the picked colour alone does
   // not alter it.
   if(m_prevBright != m_bright.getValue()) {
    // Create the wheel and display.
    getWheel(m_wheelWidth, m_wheelHeight, 
			 m_bright.getValue(), m_pix.m_data);
    m_mis.newPixels();
    m_prevBright = m_bright.getValue();
    m_pWheel.repaint();
    this.repaint();
   } else
    m_pNewColor.repaint();
   return super.update(this);
  }
  if(event == m_red || event == m_green || event == m_blue) {
   Color color = new Color(m_red.getValue(), m_green.getValue(), m_blue.getValue());
   setColor(color);
   // A channel edit can change the brightness, so update(this) may also rebuild the wheel.
   return update(this);
  }
  if(event == m_bright) {
   setBrightness(m_bright.getValue() );
   return update(this);
  }
  return super.update(event);
 }

/**
 * Create an image displaying a color wheel.
 * @param width width of displayed wheel in number of pixels.
 * @param height height of displayed wheel in number of pixels.
 * @param bright brightness value of the wheel.
 * @param data integer vector to fill with pixel color entries.
 * @return image of a color-wheel with given width and
 *  height and brightness.
 */
 public static Image getWheel(int width, int height, int bright, int data[]) {
  // When data is non-null the array is filled in place and also wrapped by the new image.
  int data1[] = getWheelAsInt(width, height, bright, data);		
  return PsConfig.getFrame().createImage(
			 new MemoryImageSource(width, height, data1, 0, width) );
 }


/**
 * Create and fill an integer array to display color wheel in image.
 * @param width width of displayed wheel in number of pixels.
 * @param height height of displayed wheel in number of pixels.
 * @param bright brightness value of the wheel.
 * @param data integer vector to fill with pixel color entries.
 * @return the filled array of pixel colors.
 */
 public static int[] getWheelAsInt(int width, int height, int bright, int data[]) {
  // Create new vector of pixels.
  if(data == null) data= new int[width*height];

  // Center of the wheel, its radius is given by the width.
  int xc = (width>>1) - 1;
  int yc = (height>>1) - 1;
  int radius0 = xc;

  // Set colours of the 4 corners outside the wheel.
  int alpha = 0xFF000000;
  int col   = alpha | 0xFF0000 | 0xFF00 | 0xFF;
  int col_r = alpha | 0xC00000 | 0xC000 | 0xC0;
  int col_b = alpha | 0x550000 | 0x5500 | 0x55;
  int col0  = alpha;

  int sat, hue;
  int yp = yc;
  int i= 0;
  
  // yp goes down while rows go down, so positive yp is above the centre, as the corner tests below
  // assume.
  for(int j = 0; j < height; j++, yp--) {
   int xp = -xc;
   for(int k = 0; k < width; k++, xp++) {
	// A width below 4 gives radius 0, and the whole image is filled with white to avoid dividing
	// by zero.
	if(radius0 == 0) data[i] = col;
	else {
     // Saturation grows with the distance from the centre: 0 at the centre and 255 on the rim.
     sat = (int)(255.*Math.sqrt(xp*xp + yp*yp)/radius0 + 0.5);
     // The hue comes from the angle around the centre and is mapped from 0..2π to 0..255.
     hue = (int)(255.*(Math.atan2(-yp, -xp) + Math.PI)/(2.*Math.PI) + 0.5);
     // Pixels outside the rim get fixed corner colours instead of wheel colours.
     if(sat > 255) {
      if(xp < 0 && yp > 0) // Upper left corner.
       data[i] = col;
      else if(xp > 0 && yp > 0) // Upper right corner.
       data[i] = col_r;
      else if(xp < 0 && yp < 0) // Lower left corner.
       data[i] = col_b;
      else // Lower right corner.
       data[i] = col0;
     } else
      data[i] = PdColor.hsv2rgbAsInt(hue, sat, bright);
	}
    i++;
   }
  }
  return data;
 }

/**
 * Return the default color.
 * @return the default color.
 */
 public Color getDefColor() {
   return m_defColor;
 }

/**
 * Set the value of the default color.
 * @param color new default color.
 */
 public void setDefColor(Color color) {
   m_defColor = color;
 }

/**
 * Return preferred size of the surface.
 * @return preferred size as Dimension.
 */
 public Dimension getPreferredSize() {
  return new Dimension(m_preferredWidth, m_preferredHeight);
 }

/**
 * The init method is invoked to initialize the content panel.
 */
 public void init() {
  super.init();
  m_red.setDefBounds(0, 255, 1, 10);
  m_red.setDefValue(m_defColor.getRed());
  m_red.init();
  m_green.setDefBounds(0, 255, 1, 10);
  m_green.setDefValue(m_defColor.getGreen());
  m_green.init();
  m_blue.setDefBounds(0, 255, 1, 10);
  m_blue.setDefValue(m_defColor.getBlue());
  m_blue.init();
  m_bright.setDefBounds(0, 255, 1, 10);
  // Brightness defaults to 0, but setColor() below replaces it with the maximum channel of the
  // default colour.
  m_bright.setDefValue(0);
  m_bright.init();
  setColor(m_defColor);
  // m_prevBright starts at -1, so this first update always builds the wheel.
  update(this);
 }

}
