/*
 * Builds an AWT panel that edits how the labels of a point set are drawn, one label type at a
 * time, and writes each edit straight into that point set. setParent binds the panel to a
 * PgPointSet and fills the type choice from its geometry items. The selected type becomes the
 * index m_geomInd, which every label font, style, size, color, offset and alignment call uses.
 * update(m_pointSet) copies stored values into the controls, while control changes arrive through
 * itemStateChanged or update and flow the other way. Each change ends by refreshing the preview
 * and notifying the point set; init must run before setParent, which fills m_cType.
 */
package jv.geom;

import java.awt.Choice;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.number.PdColor;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.objectGui.PsMultiLineLabel;
import jv.vecmath.PiVector;

public class PgPointSet_LP extends PsPanel implements ItemListener {

	protected PgPointSet m_pointSet;

        /**
         * Label type names, in the same order as m_typeID. getGeometryItemFromType matches the
         * choice text against these, so a geometry item string not listed here maps to -1.
         */
        protected static String m_type[]			= {"Vertex",
                                                                   "Edge",
                                                                   "Polygon",
                                                                   "Element",
                                                                   "Tetra",
                                                                   "Name",
                                                                   "Title"
                                                                  };
        /**
         * Entry i is the index for m_type[i] and here equals i, so "Polygon" maps to 2.
         */
        protected static int m_typeID[]                    = new int[7];
        static {
          m_typeID[0] = 0;
          m_typeID[1] = 1;
          m_typeID[2] = 2;
          m_typeID[3] = 3;
          m_typeID[4] = 4;
          m_typeID[5] = 5;
          m_typeID[6] = 6;
        }
        /**
         * Font family names from the AWT toolkit, filled in init and used as the source of m_cFont
         * items.
         */
        protected String                        m_fontName[];
        /**
         * Parallel to m_styleName and to the item order of m_cStyle, so a selected index turns
         * into an AWT style constant. Bold+Italic is the sum of the two flags, 1+2=3.
         */
        protected static int m_style[]                     = new int[4];
        static {
                m_style[0] = Font.PLAIN;
                m_style[1] = Font.BOLD;
                m_style[2] = Font.ITALIC;
                m_style[3] = Font.BOLD+Font.ITALIC;
        }

        protected static String m_styleName[] = {"Plain",
                                                 "Bold",
                                                 "Italic",
                                                 "Bold+Italic"
                                                };
	/**
	 * Items of m_cAlignX in order; the selected index, 0 to 2, is stored as entry 2 of the label
	 * attribute vector.
	 */
	protected static String m_alignX[] = { "Head",
					"Center",
					"Tail"
	};
	/**
	 * Items of m_cAlignY in order; the selected index, 0 to 2, is stored as entry 3 of the label
	 * attribute vector.
	 */
	protected static String m_alignY[] = { "Base",
					"Middle",
					"Top"
	};

	protected Choice	m_cType;
	/**
	 * Index of the label type being edited, derived from the m_cType selection and passed to every
	 * label getter and setter of m_pointSet.
	 */
	protected int		m_geomInd;

	protected Choice	m_cFont, m_cStyle;
	protected PdColor	m_fontColor;
	protected PuDouble	m_fontSize;
	protected Choice	m_cAlignX, m_cAlignY;
	protected PuInteger	m_offsetX, m_offsetY;
	protected PsMultiLineLabel  m_cPreview;

/**
 * PgPointSet_LabelPanel default constructor
 */
public PgPointSet_LP() {
	super();
	// Widgets are built here only for a direct instance; for a subclass the class test fails and
	// init is not run by this constructor.
	if (getClass() == pointSet_lp_Class) {
		init();
	}
}
/**
 * ItemListener interface: invoked when an item has been selected or deselected.
 */
public void itemStateChanged(ItemEvent e) {
	Object source = e.getSource();
	// Switching the type reloads all controls from the stored values for the new index and returns
	// early, so nothing is written back to the point set.
	if (source == m_cType) {
		m_geomInd = getGeometryItemFromType(m_cType.getSelectedItem());
		update(m_pointSet);
		updatePreview();
                return;
        } else
        if (source == m_cFont) {
		m_pointSet.setLabelFont( m_geomInd, m_cFont.getSelectedItem());
        } else
        if (source == m_cStyle) {
		m_pointSet.setLabelStyle( m_geomInd, m_style[ m_cStyle.getSelectedIndex()]);
        } else
	if(source == m_cAlignX) {
		// Entry 2 of the label attribute holds the horizontal alignment as an item index of
		// m_alignX.
		m_pointSet.getLabelAttribute(m_geomInd).setEntry(2, 
							m_cAlignX.getSelectedIndex());
	} else
	if(source == m_cAlignY) {
		m_pointSet.getLabelAttribute(m_geomInd).setEntry(3, 
							m_cAlignY.getSelectedIndex());
	}
	// Every edit also stores the currently selected font name again, so the type's font follows
	// the choice even when another control changed.
	m_pointSet.setLabelFont( m_geomInd, m_cFont.getSelectedItem());
	updatePreview();
        m_pointSet.update(this);
}
/**
 * Sets the parent of this Object.
 * Parents might serve for communications or inheritance.
 */
public void setParent(PsUpdateIf parent) {
    super.setParent(parent);
    m_pointSet = (PgPointSet)parent;
    // Type items come from the point set's m_geomItem vector in its order.
    int nGeomTypes = m_pointSet.m_geomItem.size();
    m_cType.removeAll();
    if(nGeomTypes>0) {
	    for(int i=0; i<nGeomTypes; i++) {
	            m_cType.addItem((String)m_pointSet.m_geomItem.elementAt(i));
	    }
	    m_cType.select(m_type[0]);
    } else {
	    // With no geometry items, a single message item is added so the choice is not left empty.
	    m_cType.addItem(PsConfig.getMessage(24379));
    }
    m_geomInd = getGeometryItemFromType(m_cType.getSelectedItem());
}
/**
 * Updates this Panel.
 * This Panel calls update() method of its parent and its children by passing "this" as an argument.
 * If this Panel itself is changed, then the parent's update method must be called.
 * If a child of this Panel has sender "this", then this Panel's update(Object) method is
 * invoked with the source of the child passed as an argument.
 * @param event Object that has changed, explicitly this class or one of its components.
 */
public boolean update(Object event) {
        // Before setParent there is no point set; the call only warns and reports true.
        if(m_pointSet==null) {
                PsDebug.warning("missing pointSet");
                return true;
        }
        // Push direction: the point set changed, so every control is refilled from the values
        // stored for m_geomInd.
        if(event == m_pointSet) {
		setTitle(PsConfig.getMessage(24380)+": "+m_pointSet.getName());
		PiVector label_att = m_pointSet.getLabelAttribute(m_geomInd);
		String font_name = m_pointSet.getLabelFont( m_geomInd);
		// When no font name is stored for this type, entry 4 of the label attribute is used as a
		// font id for PsConfig.getFont and that font's name is shown.
		if(font_name == null)
			font_name = PsConfig.getFont( label_att.getEntry(4)).getName();
                m_cFont.select( font_name);
                // Selecting by index works for AWT style constants, because m_style lists PLAIN,
                // BOLD, ITALIC and BOLD+ITALIC at indices equal to their values 0 to 3.
                m_cStyle.select( m_pointSet.getLabelStyle( m_geomInd));
		m_fontSize.setValue( m_pointSet.getLabelSize( m_geomInd));
		m_fontColor.setColor( m_pointSet.getLabelColor( m_geomInd));
                m_offsetX.setValue(        label_att.getEntry(0));
                m_offsetY.setValue(        label_att.getEntry(1));
                m_cAlignX.select(label_att.getEntry(2));
                m_cAlignY.select(label_att.getEntry(3));
                updatePreview();
                return true;
        } else
	if (event == m_fontSize) {
		m_pointSet.setLabelSize( m_geomInd, m_fontSize.getValue());
	} else
	if (event == m_fontColor) {
		m_pointSet.setLabelColor( m_geomInd, m_fontColor.getColor());
	} else
	if (event == m_offsetX) {
                // Entries 0 and 1 of the label attribute hold the x and y offsets.
                m_pointSet.getLabelAttribute(m_geomInd).setEntry( 0, m_offsetX.getValue());
	} else
	if (event == m_offsetY) {
                m_pointSet.getLabelAttribute(m_geomInd).setEntry(1, m_offsetY.getValue());
	} 
	m_pointSet.setLabelFont( m_geomInd, m_cFont.getSelectedItem());
	updatePreview();
        // The point set is notified with itself as the event, and its result is returned.
        return m_pointSet.update( m_pointSet);
}

/**
 * Updates the fonts in the preview field.
 */
private void updatePreview() {
	Color fontColor	= m_fontColor.getColor();
	// The size is truncated for the AWT font, so 12.7 becomes 12.
	int size	 	= (int) m_fontSize.getValue();
	int style	 	= m_style[m_cStyle.getSelectedIndex()];
	Font font	 	= new Font( m_cFont.getSelectedItem(), style, size);
	m_cPreview.setTextColor( fontColor);
	m_cPreview.setFont( font);
	String text = 
		"Current Label: "+m_cType.getSelectedItem()+"\n"+
		"Font: "+font.getName()+"\n"+
		"Size: "+font.getSize()+", Style: "+m_cStyle.getSelectedItem();
	// The label text is replaced only when it differs, while font and color are always reapplied.
	if(!text.equals(m_cPreview.getText())) {
		m_cPreview.setText( text);
	}
	m_cPreview.validate();
}

/**
 * Turns a missing class into an error, so the class object used by the constructor test is found
 * when the class loads.
 */
private static Class loadClass(String className) {
	try {
		return Class.forName(className);
	} catch (ClassNotFoundException e) {
		throw new NoClassDefFoundError(e.getMessage());
	}
}
private static Class pointSet_lp_Class = loadClass("jv.geom.PgPointSet_LP"); 


public void init() {
	super.init();
	setInsetSize( 4);
	setBorderType( PsPanel.BORDER_LINE);
	String labelInfo = PsConfig.getMessage(24370);
	add(new PsMultiLineLabel(labelInfo));
	// The title is left empty here and set in update once a point set is known.
	addTitle("");
	Container pChoice = new PsPanel(new GridLayout(1, 2));
	add(pChoice);
		pChoice.add( new Label(PsConfig.getMessage(24371)));
		m_cType = new Choice();
		m_cType.addItemListener( this);
		pChoice.add( m_cType);
	addLine( 1);
	addSubTitle(PsConfig.getMessage(24372));
	Container pAlign = new PsPanel( new GridLayout( 2, 2));
	add( pAlign);
		pAlign.add( new Label(PsConfig.getMessage(24373)));
		m_cAlignX = new Choice();
		m_cAlignX.addItemListener(this);
		for(int i=0; i<m_alignX.length; i++) 
			m_cAlignX.addItem(m_alignX[i]);
		pAlign.add( m_cAlignX);
		pAlign.add( new Label(PsConfig.getMessage(24374)));
		m_cAlignY = new Choice();
		m_cAlignY.addItemListener(this); 
		for(int i=0; i<m_alignY.length; i++) 
			m_cAlignY.addItem(m_alignY[i]);
		pAlign.add( m_cAlignY);

	// Both offsets default to the fixed font's size and are bounded to -50 through +50.
	m_offsetX = new PuInteger(PsConfig.getMessage(24375), this);
	m_offsetX.setDefValue( PsConfig.getFont(PsConfig.FONT_FIXED).getSize());
	m_offsetX.setDefBounds( -50, +50, 1, 5);
	m_offsetX.init();
	add( m_offsetX.getInfoPanel());
	m_offsetY = new PuInteger(PsConfig.getMessage(24376), this);
	m_offsetY.setDefValue( PsConfig.getFont(PsConfig.FONT_FIXED).getSize());
	m_offsetY.setDefBounds( -50, +50, 1, 5);
	m_offsetY.init();
	add( m_offsetY.getInfoPanel());
	addLine( 1);
	addSubTitle(PsConfig.getMessage(24377));
	Container pFonts = new PsPanel(new GridLayout(2, 2));
	add(pFonts);
		pFonts.add(new Label(PsConfig.getMessage(24052)));
		m_cFont = new Choice();
		m_cFont.addItemListener(this);
		m_fontName = Toolkit.getDefaultToolkit().getFontList();
		if(m_fontName!=null) {
			for(int i=0; i<m_fontName.length; i++) {
				// Families starting with these prefixes are skipped. For example, "Dialog" is kept
				// because it does not start with "DialogInput", while "DialogInput" itself is
				// skipped.
				if( m_fontName[i].startsWith("Helvetica")
				 || m_fontName[i].startsWith("Times")
				 || m_fontName[i].startsWith("Courier")
				 || m_fontName[i].startsWith( "DialogInput")
				 || m_fontName[i].startsWith( "Zapf")
				)
					continue;	// Use only special fonts
				m_cFont.addItem(m_fontName[i]);
			}
		} else {
		    // When the toolkit returns no list, one placeholder item keeps the font choice usable.
		    m_cFont.addItem("missing fonts");
		}
		pFonts.add(m_cFont);
		pFonts.add(new Label(PsConfig.getMessage(24378)));
		m_cStyle = new Choice();
		m_cStyle.addItemListener(this);
		for(int i=0; i<m_styleName.length; i++) {
			m_cStyle.addItem(m_styleName[i]);
		}
		pFonts.add(m_cStyle);
	m_fontColor = new PdColor(PsConfig.getMessage( 24290), this);
	add( m_fontColor.getInfoPanel());
	m_fontSize = new PuDouble(PsConfig.getMessage(24103), this);
	m_fontSize.setDefValue(PsConfig.getFont(PsConfig.FONT_FIXED).getSize());
	// Font size is bounded to 5 through 50 and defaults to the fixed font's size.
	m_fontSize.setDefBounds(5., 50., .1, 1.);
	m_fontSize.init();
	add(m_fontSize.getInfoPanel());
	addLine( 1);
	addSubTitle("Preview of Font");
	PsPanel pPreview = new PsPanel();
	pPreview.setInsetSize(2);
	add(pPreview);
		PsPanel pField = new PsPanel();
		pField.setInsetSize( 5);
		pField.setBorderType( PsPanel.BORDER_SUNK);
		pPreview.add(pField);
			// Three newlines reserve room for the three lines that updatePreview writes.
			m_cPreview = new PsMultiLineLabel("\n\n\n");
			m_cPreview.setSize( 100, 50);
			pField.add( m_cPreview);
}
/**
 * Get the geometry item index of a label type name.
 * @param str name of the label type.
 * @return ID of the label type or -1 if type string does not exist.
 */
private int getGeometryItemFromType(String str) {
	// Linear search that returns the id of the first name equal to str.
	for(int i=0; i<m_type.length; i++)
		if(str.equals(m_type[i]))
			return m_typeID[i];
	return -1;
}
}
