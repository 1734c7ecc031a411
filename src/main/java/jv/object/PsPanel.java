package jv.object;

import java.awt.Button;
import java.awt.Canvas;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.LayoutManager;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TextComponent;
import java.awt.TextField;
import java.io.Serializable;

/**
 * This class defines the panel style used for all generic widgets in the java view tool.
 */

public class PsPanel extends Panel  implements PsUpdateIf, Serializable
{
	/** Prefix/suffix attached to the name of a created panel. */
	public static final String BOUNDARY_EXT= "_BP";
	public static final String BOUNDARY= "Boundary";
	public static final String CONFIG_EXT= "_CP";
	public static final String CONFIG= "Config";
	public static final String INFO_EXT= "_IP";
	public static final String INFO= "Info";
	public static final String LABEL_EXT= "_LP";
	public static final String LABEL= "Label";
	public static final String MATERIAL_EXT= "_MP";
	public static final String MATERIAL= "Material";
	public static final String TEXTURE_EXT= "_TP";
	public static final String TEXTURE= "Texture";
	public static final String VECTOR_EXT= "_VP";
	public static final String VECTOR= "Vector";

	/** Definition of border type, currently supported are BORDER_NONE if no border shall be drawn,
	  * BORDER_LINE for a gray rectangle frame along the boundary with one pixel width, 
	  * BORDER_SUNK for a sunk border stripe along the boundary with three pixels width.	  */
	public static final int BORDER_NONE= 0;
	public static final int BORDER_LINE= 1;
	public static final int BORDER_SUNK= 2;
	public static final int BORDER_GROOVE= 3;
	public static final int BORDER_LINETOP= 4;
	protected int m_borderType= BORDER_NONE;

	/** Definition of orientation type, currently supported are 
	  * ORIENT_HORIZONTAL if division line must be horizontal,
	  * ORIENT_VERTICAL if division line must be vertical.
	  * ORIENT_GUIDE if line is as high or wide as the embedding panel.  */
	public static final int ORIENT_HORIZONTAL= 0;
	public static final int ORIENT_VERTICAL= 1;
	public static final int ORIENT_GUIDE= 2;
	
	/** Horizontal inset size for border drawing and component positioning. */
	protected int m_insetSizeHor= 0;
	
	/** Vertical inset size for border drawing and component positioning. */
	protected int m_insetSizeVer= 0;
	
	/** Additional vertical inset for optional component as title. */
	protected int m_insetSizeVerExtra= 0;

	/** Number of panels which are created. 
	  * This value is used to generate unique names for inspectors. */
	private static int m_numPanels= 0;

	/** Title label of the panel.  */
	protected Label m_lTitle;

	/** Currently used language, used to detect changes in language and to update the panel then. */
	protected String m_language;

	/** Flag whether the panel is out of date and needs to be updated before being displayed. */
	protected boolean m_bOutOfDate;

	/** Owner of this panel, if null then this is top level frame.   */
	protected PsUpdateIf  m_parent;
	
	/** Optional image to be drawn the control panel. 
	  * If this option is activated, the layout manager must be set to null
	  * to explicitely position all other contents on the panel. */
	protected Image m_image;
	
	/** Optional predefined size for panel configured from outside, overwrites size
	  * information from Panel super class. */
	protected Dimension m_preferredSize;
	
	protected Color m_backColor;

	/** Cached class object of PsPanel. */
	private static Class psPanelClass;

/**
 * Set text to appear behind a label. If there is no text to be set the field will be
 * cleared from all text. 
 */
public static boolean setText(Label lab, String text) 
{
	if(lab == null)
	{	PsDebug.warning("missing widget");
		return false;
	}
	// Set empty string if no text available.
	if(text == null)
		text= "";
	// Check whether a text change is really required.
	if(lab.getText().equals(text) == true)
		return false;
	// Set text.
	lab.setText(text);
	return true;
}

/**
 * Draw line rectangle.
 */
private static void drawLineRect(Graphics g, Rectangle rect, Color color) {
		g.setColor(color);

		// Draw line rect.
		g.drawLine(rect.x, rect.y, rect.x+rect.width-1, rect.y);
		g.drawLine(rect.x+rect.width-1, rect.y, rect.x+rect.width-1, rect.y+rect.height-1);
		g.drawLine(rect.x+rect.width-1, rect.y+rect.height-1, rect.x, rect.y+rect.height-1);
		g.drawLine(rect.x, rect.y+rect.height-1, rect.x, rect.y);
}

/**
 * Draw a text in a graphics context. The text is drawn with the fore groundcolor of the panel.
 */
public void drawText(Graphics g, Point pos, String str) 
{
	g.setFont(getFont());
	g.setColor(getForeground());
	g.drawString(str, pos.x, pos.y);
}

/**
 * Get insets of the component.
 * This function must always return a copy of an internal value
 * to allow proper manipulation of the values.
 */
public Insets getInsets ()
{
	// The top inset adds the extra vertical space for a title, so the bottom inset never includes
	// it.
	return new Insets(m_insetSizeVer+m_insetSizeVerExtra, m_insetSizeHor, m_insetSizeVer, m_insetSizeHor);
}

/**
 * Set type of border which shall be drawn around the panel.
 */
public void setBorderType(int borderType)
{
	m_borderType= borderType;
}

/**
 * Set state of a checkbox, the state can be true or false.
 * Before setting the new value the function determines whether there is a new state indeed
 * to avoid repaints. For that case it does always return with no action.
 * The function returns true if a new state was set, false if there was no change. 
 */
public static boolean setState(Checkbox box, boolean state)
{
	if(box == null)
	{	PsDebug.warning("missing widget");
		return false;
	}
	// If already on this state return.
	if(box.getState() == state)
		return false;
	// Set new state.
	box.setState(state);
	return true;
}

public PsUpdateIf getFather()
{
	return m_parent;
}

/**
 * Draw border which is a rectangle along the edge of the panel.
 */
public static void drawBorder(Graphics g, int borderType, Rectangle rect) {
	// An unknown border type, including BORDER_NONE, draws nothing.
	switch(borderType) 
	{
		case BORDER_LINE:
			drawLineRect(g, rect, Color.gray);
		break;
		case BORDER_SUNK:
			drawSunkRect(g, rect, Color.black);
		break;
		case BORDER_GROOVE:
			drawGrooveRect(g, rect, Color.darkGray);
		break;
		case BORDER_LINETOP:
			drawLineTop(g, rect, Color.gray);
		break;
	}
}

/**
 * Draw border which is a rectangle along the edge of the panel.
 */
public static void drawBorder(Graphics g, int borderType, Rectangle rect, Color color) {
	switch(borderType) 
	{
		case BORDER_LINE:
			drawLineRect(g, rect, color);
		break;
		case BORDER_SUNK:
			drawSunkRect(g, rect, color);
		break;
		case BORDER_GROOVE:
			drawGrooveRect(g, rect, color);
		break;
		case BORDER_LINETOP:
			drawLineTop(g, rect, color);
		break;
	}
}

/**
 * Select on choice menu the entry identified by the given index.
 * The argument index is a value from 0 to n-1 for n available entries in the menu.
 * Before selecting the new entry the function determines whether there is a new index 
 * to select to avoid repaints. For that case it does always return with no action.
 * The function returns true if a new entry was selected, false if there was no change. 
 */
public static boolean select(Choice choi, int index)
{
	if(choi == null)
	{	PsDebug.warning("missing widget");
		return false;
	}
	// If already on this state return.
	if(choi.getSelectedIndex() == index)
		return false;
	// Set new state.
	choi.select(index);
	return true;
}

/**
 * Draw border which is a rectangle along the edge of the panel.
 */
public void drawBorder(Graphics g, int borderType) {
	drawBorder(g, borderType, new Rectangle(this.getSize()));
}

/**
 * Draw border which is a rectangle along the edge of the component.
 */
public static void drawBorder(Component comp, Graphics g, int borderType) {
	drawBorder(g, borderType, new Rectangle(comp.getSize()));
}

/**
 * Update component if necessary and pass on notification to parent object.
 * @return true, if update was executed, false otherwise.
 */
public boolean update(Object comp)
{	// Only try to update if you have the parent component as source that updates you. 
	// An update sent by the parent is taken as already handled and is not passed back to it, which
	// would loop between the two.
	if(comp == m_parent)	
		return true;
	// Only do actual update in case the panel is target of update
	if(comp != this && comp != null)
		return false;
	// Pass on notification  to parent object.
	if(m_parent != null)
		return m_parent.update(this);
	else
		return true;
}

/**
 * Add horizontal line grouping components.
 */
public void addLine(int height)
{	addLine(height, ORIENT_HORIZONTAL);
}

/**
 * Set background color. 
 */
public void setBackColor(Color col)
{	m_backColor= col;
	setBackground(m_backColor);
}

/**
 * Add line with given height and orientation.
 */
public void addLine(int height, int orient)
{	// Create line canvas.
	PsLine line= new PsLine(this, height);
	line.setOrientation(orient);
	this.add(line);
}

/**
 * Add label component, label and component are placed into a panel
 * and that panel is added to this panel.
 */
public Panel addLabelComponent(String label, Component comp)
{	// Add label in first column.
	Panel panel= new Panel(new GridLayout(1,2));
	panel.add(new Label(label));

	// Add component in second column.
	panel.add(comp);

	// Finally add the panel to the main panel.
	this.add(panel);
	return panel;
}

/** 
 * Update full panel area, function is non-public part of update() mechanism of Components.
 */
public void update(Graphics g)
{
	// With an image, the background clearing done by the default update is skipped; paint fills
	// the background itself, which avoids flicker.
	if(m_image != null)
	{	paint(g);
		return;
	} else
		super.update(g);
}

/**
 * Get title label of panel.
 */
public Label getTitle()
{
	return m_lTitle;
}


//////////////////////////////////////////////////////////////
// Management of text labels ...


/**
 * Create label containing the given text, left aligned.
 */
public Label getTitle(String text)
{
	// Create title.
	m_lTitle= new Label(text, Label.LEFT);
	return m_lTitle;
}

/**
 * Create label containing the given text, with specified font, left aligned.
 */
public Label getTitle(String text, Font font)
{
	// Create title.
	m_lTitle= new Label(text, Label.LEFT);
	m_lTitle.setFont(font);
	return m_lTitle;
}

/**
 * Set the title in the title label or create title if not present.
 * The title is is left aligned.
 * Normally this function is only called when the dialog is created. To still change some text
 * during the dialog creation this function is provided.
 * @return the title label.
 */
public Label setTitle(String text)
{
	if(m_lTitle == null)
	{	m_lTitle= new Label(text, Label.LEFT);
	} else
	{	if(setText(m_lTitle, text) == true)
			m_lTitle.validate();
	}
	return m_lTitle;
}

/**
 * Set image as background image of the panel. If the image is not null, then the 
 * the layout manager of the panel will be set to null, so all components must be explicitely
 * positioned on the panel.
 */
public void setImage(Image image)
{
	if(image != null)
		setLayout(null);
	m_image= image;
}

/**
 * Set inset size in y direction (top/bottom).
 */
public void setInsetSizeVertical(int inset)
{
	m_insetSizeVer= inset;
}

/**
 * Query number of created panels. This value is used to generate a unique string
 * for the name assigned to an open inspector.
 */
protected static int getNumPanels()
{
	return m_numPanels;
}

/**
 * Check whether title is present.
 */
public boolean hasTitle()
{
	if(m_lTitle == null)
		return false;
	else
		return true;
}

/**
 * Remove title component.
 */
public void removeTitle()
{
	if(hasTitle() == false)
		return;
	// Remove title component.
	this.remove(m_lTitle);
	m_lTitle= null;
}

/**
 * Draw a sunken rectangle.
 */
private static void drawSunkRect(Graphics g, Rectangle r, Color c) {
		// The top and left edges use the brighter colour and the bottom and right edges are
		// lighter, two pixels deep. The rect needs to be at least 3 pixels wide and high.
		g.setColor(c.brighter());
		g.drawLine(r.x, r.y, r.x+r.width-2, r.y);
		g.drawLine(r.x, r.y, r.x, r.y+r.height-2);
		g.setColor(c);
		g.drawLine(r.x+2, r.y+1, r.x+r.width-3, r.y+1);
		g.drawLine(r.x+1, r.y+1, r.x+1, r.y+r.height-3);
		g.setColor(Color.lightGray);
		g.drawLine(r.x+1, r.y+r.height-2, r.x+r.width-2, r.y+r.height-2);
		g.drawLine(r.x+r.width-2, r.y+1, r.x+r.width-2, r.y+r.height-2);
		g.setColor(Color.white);
		g.drawLine(r.x, r.y+r.height-1, r.x+r.width-1, r.y+r.height-1);
		g.drawLine(r.x+r.width-1, r.y, r.x+r.width-1, r.y+r.height-1);
}

/**
 * Set parent object.
 * @param comp reference to parent global view.
 */
public void setParent(PsUpdateIf comp)
{	m_parent= comp;
}

/**
 * Create panel.
 */
public PsPanel()
{
	this(new PsStackLayout(1));
}

/**
 * Create a panel with given layout.
 */
public PsPanel(LayoutManager layout)
{
	// Set given manager.
	this.setLayout(layout);

	// Count amount of created ps panels.
	m_numPanels++;
	
	// Get current language.
	m_language= PsConfig.getLanguage();

	// Create panel layout. 
	if(getClass() == (psPanelClass != null ? psPanelClass : (psPanelClass= PsPanel.classForName("jv.object.PsPanel"))))
		init();
}

/** 
 * Paint panel. Function is non-public part of update() mechanism of Components.
 */
public void paint(Graphics g)
{	// Test actuality.
	// A panel flagged out of date pulls fresh data from its parent before painting and then clears
	// the flag.
	if(m_bOutOfDate == true && m_parent != null)
	{	update(m_parent);
		m_bOutOfDate= false;
	}
	if(m_image == null)
	{	super.paint(g);
	} else if(m_image != null)
	{	// Fill background color.
		Dimension size= super.getSize();
		g.setColor(getBackground());
		g.fillRect(0, 0, size.width, size.height);
		// Draw backgound in the center of panel.
		int x, y, w, h;
		w= m_image.getWidth(null);
		h= m_image.getHeight(null);
		// The image is centred, with the offset clamped at 0, so an image larger than the panel is
		// anchored at the top-left. For example, a panel 200 wide and an image 120 wide gives x =
		// 40.
		x= Math.max(0, (size.width-w)>>1);
		y= Math.max(0, (size.height-h)>>1);
		g.drawImage(m_image, x, y, w, h, this);
		// Paint buttons. 
		super.paint(g);
	}
	// Draw border.
	if(m_borderType != PsPanel.BORDER_NONE)
		drawBorder(g, m_borderType);
}

/** 
 * Make panel and all its components visible. Function is non-public part of update() mechanism of Components.
 */
public void setVisible(boolean state)
{
	// Showing the panel first refreshes it from the parent, so it never appears with stale
	// content.
	if(state == true && m_parent != null)
		update(m_parent);
	super.setVisible(state);
}

/**
 * Add subtitle as a label at the top of the panel. The sub title as added after the title
 * label. 
 * The function expects the layout of the panel as PsStackLayout with VERTICAL orientation.
 * @param text the new title.
 */
public Label addSubTitle(String text)
{
	Label label= new Label(text, Label.LEFT);
	label.setFont(PsConfig.getFont(PsConfig.FONT_HEADER2));
	this.add(label);
	return label;
}

/**
 * Add text field with label text and column number. The function expects the layout 
 * of the panel as PsStackLayout with VERTICAL orientation.
 * @param label to be launched in front of text field.
 * @param column width of text fields to be created.
 * @return pointer to text field created by the function.
 */
public TextField addTextField(String label, int column)
{	// Add label in first column, field in second.
	Panel panel= new Panel(new GridLayout(1,2));
	panel.add(new Label(label));

	// Add field in second column.
	TextField field= new TextField(column);
	panel.add(field);
	this.add(panel);
	return field;
}

/**
 * Draw line at the top of the rectangle.
 */
private static void drawLineTop(Graphics g, Rectangle rect, Color color) 
{
	g.setColor(color);

	// Draw top line.
	g.drawLine(rect.x, rect.y, rect.x+rect.width-1, rect.y);
}

/**
 * Get the language set in this panel.
 * It is determined when the panel in created and is used to inhibit update, 
 * in case the current language in the applicaton has not changed.
 */
public String getLanguage()
{	return m_language;
}

/**
 * A missing class is turned into an Error, so the failure cannot be caught as a checked exception.
 */
private static Class classForName(String className){
  try{
          return(Class.forName(className));
  } catch(ClassNotFoundException e){
          throw(new NoClassDefFoundError(e.getMessage()));
  }
}

/**
 * Override getPreferredSize of super class to allow overwriting with preferred size defined
 * from outside by control code.
 */
public Dimension getPreferredSize()
{	if(m_preferredSize == null)
		return super.getPreferredSize();
	else
		return m_preferredSize;
}

/**
 * Set perfered size.
 */
public void setPreferredSize(int width, int height)
{	m_preferredSize= new Dimension(width, height);
}

/**
 * Set horizontal and vertical inset size.
 */
public void setInsetSize(int inset)
{
	m_insetSizeHor= inset;
	m_insetSizeVer= inset;
}

/**
 * Check whether this object is an instance of given class name equal in all 
 * but the last part of the class name not concidering the package prefix.
 */
public final boolean instanceOf(String className)
{
	String myClassName= this.getClass().getName();
	// This is a suffix match on the full class name, so a short name can also match a different
	// class whose name ends the same way.
	return myClassName.endsWith(className);
}

/**
 * Draw groove rectangle.
 */
private static void drawGrooveRect(Graphics g, Rectangle rect, Color color) 
{
	g.setColor(color);

	// Draw groove rect.
	g.drawLine(rect.x, rect.y, rect.x+rect.width-1, rect.y);
	g.drawLine(rect.x, rect.y, rect.x, rect.y+rect.height-1);
	g.drawLine(rect.x+2, rect.y+rect.height-2, rect.x+rect.width-2, rect.y+rect.height-2);
	g.drawLine(rect.x+rect.width-2, rect.y+2, rect.x+rect.width-2, rect.y+rect.height-2);
	g.setColor(Color.white);
	g.drawLine(rect.x+1, rect.y+1, rect.x+rect.width-1, rect.y+1);
	g.drawLine(rect.x+1, rect.y+1, rect.x+1, rect.y+rect.height-1);
	g.drawLine(rect.x+2, rect.y+rect.height-1, rect.x+rect.width-1, rect.y+rect.height-1);
	g.drawLine(rect.x+rect.width-1, rect.y+2, rect.x+rect.width-1, rect.y+rect.height-1);
}

/**
 * Initialize panel after creation, the function replaces the body
 * of the constructor so the actual implementation can overwrite this 
 * function instead of deriving the constructor.
 */
public void init()
{
}

/**
 * Set state of a widget, the state can be true or false.
 * Before setting the new value the function determines whether there is a new state indeed
 * to avoid repaints. For that case it does always return with no action.
 * The function returns true if a new state was set, false if there was no change. 
 */
public static boolean setEnabled(Component comp, boolean state)
{
	if(comp == null)
	{	PsDebug.warning("missing widget");
		return false;
	}
	// If already on this state return.
	if(comp.isEnabled() == state)
		return false;
	// Set new state.
	comp.setEnabled(state);
	return true;
}

/**
 * Select check box entry of given checkbox group. 
 * Select the argument box (only one check box in a group can be chosen).
 * @param group checkbox group to set the selected item.
 * @param newBox selected checkbox to be selected in the group.
 */
public static boolean setSelectedCheckbox(CheckboxGroup group, Checkbox newBox)
{
	if(group == null)
	{	PsDebug.warning("missing widget");
		return false;
	}
	// If already on this state return.
	if(group.getSelectedCheckbox() == newBox)
		return false;
	// Set new state.
	group.setSelectedCheckbox(newBox);
	return true;
}

/**
 * Set the possible invalidity of component to out of date.
 */
public void setOutOfDate(boolean state)
{	m_bOutOfDate = state;
}

/**
 * Set horizontal inset size in x-direction.
 */
public void setInsetSizeHorizontal(int inset)
{
	m_insetSizeHor= inset;
}

/**
 * Set new label on a button, the label can be a null pointer.
 * Before setting the new label the function determines whether there is a new label indeed
 * to avoid repaints. For that reason it does always return with no action.
 * The function returns true if a new state was set, false if there was no change. 
 */
public static boolean setLabel(Button but, String text)
{
	if(but == null)
	{	PsDebug.warning("missing widget");
		return false;
	}
	// Set empty string if no text available.
	if(text == null)
		text= "";
	if(but.getLabel().equals(text) == true)
		return false;
	// Set text.
	but.setLabel(text);
	return true;
}

/**
 * Set label on a check box, the label can be a null pointer.
 * Before setting the new label the function determines whether there is a new label indeed
 * to avoid repaints. For that reason it does always return with no action.
 * The function returns true if a new label was set, false if there was no change. 
 */
public static boolean setLabel(Checkbox box, String label)
{
	if(box == null)
	{	PsDebug.warning("missing widget");
		return false;
	}
	// Set empty string if no text available.
	if(label == null)
		label= "";
	if(box.getLabel().equals(label) == true)
		return false;
	// Set text.
	box.setLabel(label);
	return true;
}

/**
 * Set text of a field, in case this field is a text field the cursor position remains at the start
 * of the text. If there is no text to be set the field will be cleared from all text. 
 * Before setting the new value the function determines whether there is a new text indeed
 * to avoid repaints. For that case it does always return with no action.
 * The function returns true if a new text was set, false if there was no change. 
 */
public static boolean setText(TextComponent field, String text) 
{
	if(field == null)
	{	PsDebug.warning("missing widget");
		return false;
	}
	// Check whether an update is necessary or whether the text has already the desired value.
	if(text == null)
		text= "";
	String oldText= field.getText();
	// A null text counts as empty, so clearing a field that is already empty causes no repaint.
	if(oldText != null && text.equals(oldText))
	{	// Ensures that the caret position is reset to 0 to view the beginning of the text 
		// instead of the end.
		if(field.isDisplayable())
			field.setCaretPosition(0);
		return false;
	}
	// Set text.
	field.setText(text);
	return true;
}

/**
 * Add title as a label at the top of the panel. 
 * The function expects the layout of the panel as PsStackLayout with VERTICAL orientation.
 * @param name of the new title.
 */
public Label addTitle(String name)
{
	m_lTitle= new Label(name, Label.LEFT);
	m_lTitle.setFont(PsConfig.getFont(PsConfig.FONT_HEADER2));
	this.add(m_lTitle);
	return m_lTitle;
}

//////////////////////////////////////////////////////////////////////////////////
// Class to draw a line in the panel separating it into two sectors.

static class PsLine extends Canvas
{
	private int m_orient= ORIENT_HORIZONTAL;
	private int m_size= 1;
	private Dimension m_preferredLineSize;
	final PsPanel owner; // panel which owns this line

	public PsLine(PsPanel panel, int size)
	{	super();
		owner= panel;
		m_size= size;
		// The default preferred size is 10 by 10, which getMinimumSize also reports.
		m_preferredLineSize= new Dimension(10, 10);
		this.setSize(m_preferredLineSize);
	}

	public void paint(Graphics g)
	{	super.paint(g);
		Color colBack= getBackground();
		Color colFore= getForeground();
		Dimension size= getSize();
		Color col;
		int x1, x2, y1, y2, y;

		// Bounds of the line area.
		x1= 0;
		y1= 0;
		x2= x1+size.width;
		y2= y1+size.height;
		if(m_orient == ORIENT_HORIZONTAL)
		{
			// The line is centred: y = (top + bottom - size) / 2. For example, a height of 10 and
			// a size of 2 gives y = 4. The dark edge sits at y and the light edge at y + size.
			y= (y1+y2-m_size) >> 1;
			// The shadow colour is the background darkened by 64 per channel, clamped at 0. The
			// highlight is brightened by 32, clamped at 255.
			col= new Color(Math.max(colBack.getRed()-64, 0), Math.max(colBack.getGreen()-64, 0),
				Math.max(colBack.getBlue()-64, 0));
			g.setColor(col);
			g.drawLine(x1+1, y, x2-1, y);
			// With a size of 0, only the dark line is drawn.
			if(m_size > 0)
			{
				g.setColor(colBack);
				for(int i= 1; i < m_size; i++)
					g.drawLine(x1+1, y+i, x2-1, y+i);
				col= new Color(Math.min(colBack.getRed()+32, 255), Math.min(colBack.getGreen()+32, 255),
					Math.min(colBack.getBlue()+32, 255));
				g.setColor(col);
				g.drawLine(x1+1, y+m_size, x2-1, y+m_size);
				g.setColor(colFore);
			}
		} else if(m_orient == ORIENT_VERTICAL)
		{
			int x= (x1+x2-m_size) >> 1;
			col= new Color(Math.max(colBack.getRed()-64, 0), Math.max(colBack.getGreen()-64, 0),
				Math.max(colBack.getBlue()-64, 0));
			g.setColor(col);
			g.drawLine(x, y1+1, x, y2-1);
			if(m_size > 0)
			{
				g.setColor(colBack);
				for(int i= 1; i < m_size; i++)
					g.drawLine(x+i, y1+1, x+i, y2-1);
				Color colLight= new Color(Math.min(colBack.getRed()+32, 255), Math.min(colBack.getGreen()+32, 255),
					Math.min(colBack.getBlue()+32, 255));
				g.setColor(colLight);
				g.drawLine(x+m_size, y1+1, x+m_size, y2-1);
				g.setColor(colFore);
			}
		} else
		{
			// Draw guide line.
			int x= (x1+x2-m_size) >> 1;
			Color colLight= new Color(Math.min(colBack.getRed()+32, 255), Math.min(colBack.getGreen()+32, 255),
				Math.min(colBack.getBlue()+32, 255));
			Color colDark= new Color(Math.max(colBack.getRed()-64, 0), Math.max(colBack.getGreen()-64, 0),
				Math.max(colBack.getBlue()-64, 0));
			// Set upper and lower part.
			g.setColor(colLight);
			g.drawLine(x, y1+1, x+3, y1+1);
			g.setColor(colDark);
			g.drawLine(x, y2-1, x+3, y2-1);
			// Set vertical line.
			g.setColor(colLight);
			g.drawLine(x, y1+1, x, y2-1);
			g.drawLine(x+2, y1+1, x+2, y2-1);
			g.setColor(colDark);
			g.drawLine(x+1, y1+1, x+1, y2-1);
			g.drawLine(x+3, y1+1, x+3, y2-1);
		}
	}

	public Dimension getPreferredSize()
	{	
		return m_preferredLineSize;
	}

	public Dimension getMinimumSize()
	{	
		return getPreferredSize();
	}
	public void setOrientation(int orient)
	{	m_orient= orient;
		// Vertical and guide lines get a narrow, tall preferred size of 7 by 20. Setting
		// horizontal afterwards keeps the earlier size.
		if(m_orient == ORIENT_VERTICAL || m_orient == ORIENT_GUIDE)
			m_preferredLineSize= new Dimension(7, 20);
	}
}
} // class PsPanel
