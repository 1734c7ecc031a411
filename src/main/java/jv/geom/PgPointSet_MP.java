/*
 * Builds a panel that toggles the display switches of a point set and hosts inspectors for its
 * global sizes and colors. init creates the checkboxes and empty containers. setParent binds the
 * point set and adds inspector panels, made by the point set's global properties, into those
 * containers. update(m_pointSet) copies the display flags into the checkboxes, and
 * itemStateChanged writes a toggled flag back and notifies the point set. setParent depends on
 * init having built m_pGlobalSizes and m_pGlobalColor.
 */
package jv.geom;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * Panel for setting various PgPointSet attributes.
 */
public class PgPointSet_MP extends PsPanel implements ItemListener {

	protected PgPointSet m_pointSet;

	protected Panel		m_pSwitches;
	protected PsPanel	m_pGlobalColor;
	protected PsPanel	m_pGlobalSizes;

	protected Checkbox	m_cLabels;
	protected Checkbox	m_cTransparency;
	protected Checkbox	m_cVertex;
	protected Checkbox	m_cVertexNormal;
	protected Checkbox	m_cVectorField;
	protected Checkbox	m_cBndBox;
	protected Checkbox	m_cRGB;
	protected Checkbox	m_cHSB;

	/**
	 * Vertex color inspector, kept so update can disable it while vertex colors are shown.
	 */
	protected PsPanel	m_pVertexColor;

public PgPointSet_MP() {
	super();
	// Widgets are built here only for a direct instance; for a subclass the class test fails and
	// init is not run by this constructor.
	if (getClass() == pointSet_mp_Class) {
	    init();
	}
}
/**
 * ItemListener interface: invoked when an item has been selected or deselected.
 */
public void itemStateChanged(ItemEvent e) {
	Object source = e.getSource();
	// Each switch maps to one show method, which gets the checkbox's new state.
	if (source == m_cVertex) {
		m_pointSet.showVertices(m_cVertex.getState());
	} else 
	if (source == m_cVertexNormal) {
		m_pointSet.showVertexNormals(m_cVertexNormal.getState());
	} else 
	if (source == m_cBndBox) {
		m_pointSet.showBndBox(m_cBndBox.getState());
	} else 
	if (source == m_cLabels) {
		m_pointSet.showIndices(m_cLabels.getState());
	} else 
	if (source == m_cVectorField) {
		m_pointSet.showVectorFields(m_cVectorField.getState());
	} else 
	if (source == m_cTransparency) {
		m_pointSet.showTransparency(m_cTransparency.getState());
	} else
		return;
        m_pointSet.update(this);
}
/**
 * Sets the parent of this Object.
 * Parents might serve for communications or inheritance.
 */
public void setParent(PsUpdateIf parent) {
	super.setParent( parent);
	m_pointSet = (PgPointSet)parent;
	// Each global property supplies its own inspector through newInspector("_IP"). When getType()
	// is 34, the normal length, normal size and normal color inspectors are left out.
	m_pGlobalSizes.add(m_pointSet.m_globalVertexSize.newInspector("_IP"));
	if(m_pointSet.getType()!=34)
		m_pGlobalSizes.add(m_pointSet.m_globalVertexNormalLength.newInspector("_IP"));
	if(m_pointSet.getType()!=34)
		m_pGlobalSizes.add(m_pointSet.m_globalVertexNormalSize.newInspector("_IP"));
	m_pGlobalSizes.add(m_pointSet.m_globalVectorLength.newInspector("_IP"));
	m_pGlobalSizes.add(m_pointSet.m_globalVectorSize.newInspector("_IP"));
	m_pGlobalSizes.add(m_pointSet.m_transparency.newInspector("_IP"));
	// Validation is needed because the panels are added after the container was laid out in init.
	m_pGlobalSizes.validate();
	m_pVertexColor = m_pointSet.m_globalVertexColor.newInspector("_IP");
	m_pGlobalColor.add(m_pVertexColor);
	if(m_pointSet.getType()!=34)
		m_pGlobalColor.add(m_pointSet.m_globalVertexNormalColor.newInspector("_IP"));
	m_pGlobalColor.add(m_pointSet.m_globalVectorColor.newInspector("_IP"));
	m_pGlobalColor.validate();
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
	if(m_pointSet==null) {
		PsDebug.warning("missing pointSet");
		return true;
	}
	if(event == m_pointSet) {
		setTitle( PsConfig.getMessage(24062)+": "+m_pointSet.getName());
		// Enabled states follow the data: the vector field box needs at least one vector field,
		// the normals box needs vertex normals, and the color inspector is disabled while vertex
		// colors are shown.
		PsPanel.setEnabled(	m_cVectorField,			m_pointSet.getNumVectorFields()>0);
		PsPanel.setEnabled(	m_cVertexNormal,		m_pointSet.hasVertexNormals());
		PsPanel.setEnabled(	m_pVertexColor,			!m_pointSet.isShowingVertexColors());
		PsPanel.setState  (	m_cVertex,				m_pointSet.isShowingVertices());
		PsPanel.setState  (	m_cVertexNormal,		m_pointSet.isShowingVertexNormals());
		// A disabled vector field box is shown unchecked whatever the stored flag says.
		if(m_cVectorField.isEnabled())
			PsPanel.setState  (	m_cVectorField,			m_pointSet.isShowingVectorFields());
		else
			PsPanel.setState  (	m_cVectorField,			false);
		PsPanel.setState  (	m_cBndBox,				m_pointSet.isShowingBndBox());
		PsPanel.setState  (	m_cLabels,				m_pointSet.isShowingIndices());
		PsPanel.setState  (	m_cTransparency,		m_pointSet.m_bShowTransparency);
		return true;
	}
	// Events other than the point set go to the base panel's update.
	return super.update( event);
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
private static Class pointSet_mp_Class = loadClass("jv.geom.PgPointSet_MP"); 


public void init() {
	super.init();
	setInsetSize( 4);
	setBorderType( PsPanel.BORDER_LINE);
	addTitle("");
	Container gPanelEntries = new Panel(new BorderLayout());
	add(gPanelEntries);
		PsPanel pGlobalTitle = new PsPanel(new BorderLayout());
		pGlobalTitle.add(pGlobalTitle.getTitle(PsConfig.getMessage(24037),PsConfig.getFont(PsConfig.FONT_HEADER2)),BorderLayout.NORTH);
		gPanelEntries.add(pGlobalTitle,BorderLayout.WEST);
		// A 3 by 2 grid holds the six switches, filled row by row in the order they are added.
		m_pSwitches = new Panel(new GridLayout(3, 2));
			m_cLabels = new Checkbox(PsConfig.getMessage(24055));
			m_cLabels.addItemListener(this);
			m_pSwitches.add(m_cLabels);
			m_cTransparency = new Checkbox(PsConfig.getMessage(24034));
			m_cTransparency.addItemListener(this);
			m_pSwitches.add(m_cTransparency);
			m_cVectorField = new Checkbox(PsConfig.getMessage(24056));
			m_cVectorField.addItemListener(this);
			// The vector field box starts disabled until update finds at least one vector field.
			m_cVectorField.setEnabled(false);
			m_pSwitches.add(m_cVectorField);
			m_cBndBox = new Checkbox(PsConfig.getMessage(24054));
			m_cBndBox.addItemListener(this);
			m_cBndBox.setEnabled(false);
			m_pSwitches.add(m_cBndBox);
			m_cVertexNormal = new Checkbox(PsConfig.getMessage(24057));
			m_cVertexNormal.addItemListener(this);
			m_pSwitches.add(m_cVertexNormal);
			m_cVertex = new Checkbox(PsConfig.getMessage(24036));
			m_cVertex.addItemListener(this);
			m_pSwitches.add(m_cVertex);
		gPanelEntries.add(m_pSwitches,BorderLayout.CENTER);
	addLine(1);
	m_pGlobalColor = new PsPanel();
	add(m_pGlobalColor);
		PsPanel pColor = new PsPanel(new GridLayout(1, 2));
		pColor.addSubTitle(PsConfig.getMessage(24058));
		Container pPanel = new Panel(new GridLayout(1, 2));
		// RGB and HSB share one CheckboxGroup, so only one can be selected. RGB starts selected
		// and HSB disabled, and itemStateChanged ignores both.
		CheckboxGroup cbg = new CheckboxGroup();
			m_cRGB = new Checkbox(PsConfig.getMessage(24059), cbg, true);
			m_cRGB.addItemListener(this);
			pPanel.add(m_cRGB);
			m_cHSB = new Checkbox(PsConfig.getMessage(24060), cbg, false);
			m_cHSB.addItemListener(this);
			m_cHSB.setEnabled(false);
			pPanel.add(m_cHSB);
		pColor.add(pPanel);
		m_pGlobalColor.add( pColor);
	addLine(1);
	// Filled with size inspectors by setParent.
	m_pGlobalSizes = new PsPanel();
	m_pGlobalSizes.addSubTitle(PsConfig.getMessage(24061));
	add(m_pGlobalSizes);
}
}
