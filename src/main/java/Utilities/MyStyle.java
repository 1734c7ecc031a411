/*
 * Builds a style-picking dialog whose controls are chosen by OR-ing the flag constants into type:
 * a font-size box, a thickness box, a line-style box, a digits box, and up to two color choosers
 * that each keep a single panel. Every control repaints the dialog when it changes, so the line
 * icons in the boxes redraw with the current colors and thickness. When an ActionInterface is
 * given, each control also gets an Actions listener built with its flag. The caller shows the
 * dialog, then reads isOK and the getters; OK and Cancel only hide it.
 */
package Utilities;

import base.GuiUtil;
import base.TriangleApplet;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MyStyle extends JDialog
{
  /**
   * Single-bit flags, so any mix can be passed as type, for example COLOR | LINESIZE = 0x0009.
   */
  public static final int COLOR		= 0x0001;
  public static final int FILLCOLOR	= 0x0002;
  public static final int FONTSIZE	= 0x0004;
  public static final int LINESIZE	= 0x0008;
  public static final int LINESTYLE	= 0x0010;
  public static final int DIGITS	= 0x0020;
  public static final int ALL       = COLOR | FILLCOLOR | FONTSIZE | LINESIZE | LINESTYLE | DIGITS;

  /**
   * Drawing kinds for LineIcon, and the values getLineStyle returns.
   */
  public static final int POINT	    = 0; 
  public static final int LINE	    = 1; 

  /**
   * Selectable font sizes; the font box's index maps straight into this array.
   */
  private static final int[] fontSizeOptions = { 8, 9, 10, 12, 14, 18, 24, 32 };
  private static final String[] lineStyleOptions = { "Dots", "Solid" };

  private ActionInterface ai;
  private int type;
  private JComboBox size;
  private JComboBox lineSize;
  private JComboBox lineStyle;
  private JComboBox digits;
  private JColorChooser jcc1;
  private JColorChooser jcc2;
  /**
   * Set to false only by Cancel, and reset to true on OK and on each show, so isOK reports how the
   * dialog was last closed.
   */
  private boolean valid = true;

  public MyStyle(int type, String title, JPanel options, ActionInterface ai, boolean modal)
  {
    super((JFrame)null, title, modal);
    this.type = type;
    this.ai = ai;
    final Font font = new Font("Ariel", Font.BOLD, 12);
    Container c = getContentPane();
    setResizable(true);
    // The dialog starts at 100 by 150 pixels and grows per section, for example COLOR | FILLCOLOR
    // | DIGITS gives 475 by 450.
    int h = 150;
    int w = 100;
    setBackground(TriangleApplet.DATA_AREA_BGRND);
    c.setLayout(new BoxLayout(c, BoxLayout.Y_AXIS));
	
    // Both listeners only repaint, so the icons in the combo boxes pick up new colors and
    // thickness.
    ChangeListener cel = new ChangeListener()
    {
      public void stateChanged(ChangeEvent e)
      {
	repaint();
      }
    };
    ActionListener ael = new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
	repaint();
      }
    };

    //if passed in options
    if(options != null)
      c.add(options);
    
    //Font size, line type and thickness, digits
    JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
    if((type & FONTSIZE) != 0)
    {
	  JPanel fontPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
	  fontPanel.add(new JLabel("Font Size:"));
	  size = new JComboBox();
	  for(int i = 0; i < fontSizeOptions.length; ++i)
		size.addItem(Integer.toString(fontSizeOptions[i]));
	  fontPanel.add(size);
	  size.addActionListener(ael);
	  if(ai != null)
		size.addActionListener(new Actions(ai, FONTSIZE, null));
	  top.add(fontPanel);
    }
    if((type & LINESIZE) != 0)
    {
	  JPanel lineSizePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
	  lineSizePanel.add(new JLabel("Thickness:"));
	  lineSize = new JComboBox();
	  // Thickness entries 1 to 4 sit at indexes 0 to 3, which getLineSize and setLineSize rely on.
	  for(int i = 1; i < 5; ++i)
        lineSize.addItem(new LineIcon(i, LINE));
	  lineSizePanel.add(lineSize);
	  lineSize.addActionListener(ael);
	  if(ai != null)
		lineSize.addActionListener(new Actions(ai, LINESIZE, null));
	  top.add(lineSizePanel);
    }
    if((type & LINESTYLE) != 0)
    {
	  JPanel lineStylePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
	  lineStylePanel.add(new JLabel("Style:"));
	  lineStyle = new JComboBox();
	  // Index 0 is the solid line and index 1 the dotted one; -1 makes each icon draw with the
	  // thickness chosen in the thickness box.
	  lineStyle.addItem(new LineIcon(-1, LINE));
	  lineStyle.addItem(new LineIcon(-1, POINT));
	  lineStylePanel.add(lineStyle);
	  lineStyle.addActionListener(ael);
	  if(ai != null)
		lineStyle.addActionListener(new Actions(ai, LINESTYLE, null));
	  top.add(lineStylePanel);
    }
    if((type & DIGITS) != 0)
    {
	  w = Math.max(w, 475);
	  JPanel digitsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
	  digitsPanel.add(new JLabel("Digits:"));
	  digits = new JComboBox();
	  for(int i = 0; i <= 6; ++i)
        digits.addItem(Integer.toString(i));
	  digitsPanel.add(digits);
	  digits.addActionListener(ael);
	  if(ai != null)
		digits.addActionListener(new Actions(ai, DIGITS, null));
	  top.add(digitsPanel);
    }
    else
	  digits = null;
    // The row is added only if at least one of its four controls was built.
    if((type & (FONTSIZE | LINESIZE | LINESTYLE | DIGITS)) != 0)
	  c.add(top);

    // Both choosers are created even when hidden, because the getters and LineIcon read their
    // colors; jcc1 starts black, and jcc2 starts at the JColorChooser default of white.
    jcc1 = new JColorChooser(Color.black);
    if((type & COLOR) != 0)
    {
      w = Math.max(w, 450);
      h += 150;
      // Only the first chooser panel is kept, and the listeners go on the selection model reached
      // through it, so a color pick repaints the dialog and notifies ai.
      AbstractColorChooserPanel[] cpa = jcc1.getChooserPanels();
      for(int i = 1; i < cpa.length; ++i)
        jcc1.removeChooserPanel(cpa[i]);
      cpa[0].getColorSelectionModel().addChangeListener(cel);
      if(ai != null)
	cpa[0].getColorSelectionModel().addChangeListener(new Actions(ai, COLOR, null));

      // An empty preview panel hides the chooser's default preview area.
      jcc1.setPreviewPanel(new JPanel());
      JPanel colorPanel = new JPanel(new BorderLayout());
      colorPanel.setBorder(GuiUtil.createBlueTitledBorder("Select Color", font));
      colorPanel.add(jcc1, BorderLayout.CENTER);
      c.add(colorPanel);
    }

    jcc2 = new JColorChooser();
    if((type & FILLCOLOR) != 0)
    {
      w = Math.max(w, 450);
      h += 150;
      AbstractColorChooserPanel[] cpa = jcc2.getChooserPanels();
      for(int i = 1; i < cpa.length; ++i)
        jcc2.removeChooserPanel(cpa[i]);
      cpa[0].getColorSelectionModel().addChangeListener(cel);
      if(ai != null)
	cpa[0].getColorSelectionModel().addChangeListener(new Actions(ai, FILLCOLOR, null));

      jcc2.setPreviewPanel(new JPanel());
      JPanel fillPanel = new JPanel(new BorderLayout());
      fillPanel.setBorder(GuiUtil.createBlueTitledBorder("Select Fill Color", font));
      fillPanel.add(jcc2, BorderLayout.CENTER);
      c.add(fillPanel);
    }

    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    JButton ok = new JButton("OK");
    JButton cancel = new JButton("Cancel");
    buttons.add(ok);
    buttons.add(cancel);
    ok.addActionListener( new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        valid = true;
        hide();
      }
    });

    cancel.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        valid = false;
        hide();
      }
    });

    c.add(buttons);
    setSize(w, h);
  }

  /**
   * Combo-box entry that draws a 40 by 10 sample, using the fill color as background and the line
   * color for the stroke.
   */
  class LineIcon implements Icon
  {
    int thick;
    int type;

    public LineIcon(int thick, int type)
    { 
      this.thick = thick;
      this.type = type; 
    }

    public void paintIcon(Component c, Graphics g, int x, int y)
    { 
      g.setColor(jcc2.getColor());
      g.fillRect(x, y, getIconWidth(), getIconHeight());
      g.setColor(jcc1.getColor());
      // Uses the fixed thickness, or for the style entries (-1) the thickness box's selection, so
      // that box must exist when styles are shown.
      int t = thick;
      // -1 means: use the thickness currently chosen in the thickness box
      if(t == -1)
        t = lineSize.getSelectedIndex() + 1;
      if(type == POINT)
      {
        // Dots are t by t squares spaced t + 5 apart, for example t = 2 places squares at offsets
        // 0, 7, 14, 21, 28 and 35.
        for(int i = 0; i <= getIconWidth(); i += t + 5)
	  g.fillRect(x + i - t / 2, y + getIconHeight() / 2 - t / 2, t, t);
      }
      else
        g.fillRect(x, y + getIconHeight() / 2 - t / 2, getIconWidth(), t);
    }
	  
    public int getIconWidth() 
    { return 40; }

    public int getIconHeight()
    { return 10; }
  }

  /**
   * Resets valid, so a dialog cancelled earlier reports OK again unless it is cancelled again.
   */
  public void show()
  {
    valid = true;
    super.show();
  }

  public boolean isOK()
  {
    return valid;
  }

  public Color getColor()
  {
    return jcc1.getColor();
  }

  public void setColor(Color c)
  {
    jcc1.setColor(c);
  }

  public Color getFillColor()
  {
    return jcc2.getColor();
  }

  public void setFillColor(Color c)
  {
    jcc2.setColor(c);
  }

  // the style box lists LINE first and POINT second
  public int getLineStyle()
  {
    // Index 0 (solid) maps to 1 = LINE, and index 1 (dots) maps to 0 = POINT.
    return 1 - lineStyle.getSelectedIndex();
  }

  public void setLineStyle(int s)
  {
    lineStyle.setSelectedIndex(1 - s);
  }

  public int getLineSize()
  {
    return lineSize.getSelectedIndex() + 1;
  }

  public void setLineSize(int t)
  {
    // Thickness t is stored at index t - 1, so only values 1 to 4 are valid.
    lineSize.setSelectedIndex(t - 1);
  }

  public int getFontSize()
  {
    return fontSizeOptions[size.getSelectedIndex()];
  }

  public void setFontSize(int s)
  {
    // Selects the largest option not above s, for example s = 13 ends at 12; when s is below 8 the
    // selection is left unchanged.
    for(int i = 0; i < fontSizeOptions.length && s >= fontSizeOptions[i]; ++i)
      size.setSelectedIndex(i);
  }

  public int getDigits()
  {
    // Returns 2 when the dialog has no digits box.
    if(digits != null)
	  return digits.getSelectedIndex();
    else
	  return 2;
  }

  public void setDigits(int d)
  {
    // Clamps to the listed range 0 to 6, for example 9 becomes 6 and -1 becomes 0.
    if(digits != null)
	  digits.setSelectedIndex(Math.max(Math.min(d, 6), 0));
  }
}
