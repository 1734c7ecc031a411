/*
 * Keeps a panel in step with a surface of rotation. init builds four checkboxes and an empty
 * slider panel. setParent then fills that panel with inspectors for the surface's angle, angle
 * offset and discretization count. itemStateChanged writes each checkbox change into the surface
 * and asks it to update. update, when the event is the surface itself, copies the surface's flags
 * back into the checkboxes.
 */
package jvx.surface;

import java.awt.Checkbox;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;

import jv.geom.PgPolygon;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.objectGui.PsMultiLineLabel;
import jv.project.PvDisplayIf;

/**	A control panel to control the parameters of the surface
*   of revolution geometry. User interaction is provided for the angle of rotation,
*   the angle offset and the number of discretization layers.
*	<p>
*	It is a control panel created from PsPanel.
*	<p>
 *	@see jv.object.PsPanel
 */
public class PgSurfaceOfRotation_CP extends PsPanel implements ItemListener {	
	/**
	 *	Declare parameter fields
	 */
	protected 	PgSurfaceOfRotation	m_surface;
	protected 	Checkbox			m_cShowMeridian;
	protected 	Checkbox			m_cConstrainXZ;
	protected 	Checkbox			m_cCloseTop;
	protected 	Checkbox			m_cCloseBottom;
	protected	PsPanel				m_pSlider;
public PgSurfaceOfRotation_CP() {
	// init runs here only for this exact class, so a subclass must call it itself before
	// setParent, which needs m_pSlider.
	if( getClass() == PgSurfaceOfRotation_CP.class) {
		init();
	}
}
/**
 * Callback for changed checkbox items.
 */
public void itemStateChanged(ItemEvent e) {
	
	// Checkbox events that arrive before setParent has linked a surface are ignored.
	if (m_surface == null) return;
	Object source = e.getSource();
	if (source == m_cCloseTop) {
		m_surface.setEnabledCloseTop(m_cCloseTop.getState());
		m_surface.update(m_surface);
		return;
	}
	if (source == m_cCloseBottom) {
		m_surface.setEnabledCloseBottom(m_cCloseBottom.getState());
		m_surface.update(m_surface);
		return;
	}
	if (source == m_cConstrainXZ) {
		// The surface answers its own event by updating its meridian, and it zeroes the meridian's
		// y-entries only when the meridian is the event.
		m_surface.m_bConstrainMeridianXZ = m_cConstrainXZ.getState();
		m_surface.update(m_surface);
		return;
	}
	if (source == m_cShowMeridian) {
		PgPolygon mer = m_surface.getMeridian();
		boolean flag = m_cShowMeridian.getState();
		m_surface.setShowingMeridian(flag);
		// mer and m_meridian are the same object here, so the flag and the visibility change
		// together.
		m_surface.m_meridian.setVisible(flag);		
		Enumeration en = m_surface.getDisplays();
		// Each display of the surface gains the meridian, which is also selected, when the flag is
		// on, and loses it when the flag is off.
		while (en!=null && en.hasMoreElements()) {
			PvDisplayIf d 	= (PvDisplayIf)en.nextElement();
			if (flag) {
				d.addGeometry(mer);
				if (m_cShowMeridian.getState()) {
					d.selectGeometry(mer);
				}
			}
			else d.removeGeometry(mer);
		}
		mer.update(mer);
	}
}
/** Connects parameter fields to corresponding PgSurfaceOfRotation object.
 *  Associates slider objects with corresponding numerical inspectors
 */
public void setParent(PsUpdateIf parent){
	super.setParent(parent);
	m_surface = (PgSurfaceOfRotation)parent;
	// Clearing the panel first keeps repeated setParent calls from stacking inspectors; the three
	// inspectors fill the 3x1 grid.
	m_pSlider.removeAll();
	m_pSlider.add(m_surface.m_angle.newInspector("_IP"));
	m_pSlider.add(m_surface.m_angleOffset.newInspector("_IP"));
	m_pSlider.add(m_surface.m_discr.newInspector("_IP"));
	
}

public boolean update(Object event){
	if (m_surface == null) {
		PsDebug.warning("missing parmSurface");
		return true;
	}
	// Only the surface's own event refreshes the title and the four checkboxes; other events go to
	// PsPanel.
	if (event == m_surface){
		setTitle(PsConfig.getMessage(51054)+" "+m_surface.getName());
		setState(m_cShowMeridian, m_surface.isShowingMeridian());
		setState(m_cConstrainXZ, m_surface.m_bConstrainMeridianXZ);
		setState(m_cCloseTop, m_surface.isEnabledCloseTop());
		setState(m_cCloseBottom, m_surface.isEnabledCloseBottom());
 		return true;
	}
	return super.update(event);
}
/**
 * PgSurfaceOfRotation_CP initialization.
 */
public void init() {
	super.init();
	setInsetSize(4);
	setBorderType(BORDER_LINE);
	addSubTitle("Surface of Rotation");
	PsPanel help = new PsPanel();
	help.setInsetSize(5);
	String text = PsConfig.getMessage(54508);
	help.add(new PsMultiLineLabel(text));
	add(help);
	addSubTitle(PsConfig.getMessage(54509));
	// The 2x2 grid takes the four checkboxes row by row in the order they are added.
	PsPanel p1 = new PsPanel(new GridLayout(2,2));
	p1.setInsetSize(5);
	add(p1);
	// Display Meridian.
	m_cShowMeridian = new Checkbox(PsConfig.getMessage(54510));
	m_cShowMeridian.addItemListener(this);
	p1.add(m_cShowMeridian);
	m_cConstrainXZ = new Checkbox(PsConfig.getMessage(54511));
	m_cConstrainXZ.addItemListener(this);
	p1.add(m_cConstrainXZ);
	// Close top, bottom.
	m_cCloseTop = new Checkbox(PsConfig.getMessage(54512));
	m_cCloseTop.addItemListener(this);
	// These two checkboxes start disabled, so users cannot toggle them, although their handlers
	// are in place.
	m_cCloseTop.setEnabled(false);
	p1.add(m_cCloseTop);
	m_cCloseBottom = new Checkbox(PsConfig.getMessage(54513));
	m_cCloseBottom.addItemListener(this);
	m_cCloseBottom.setEnabled(false);
	p1.add(m_cCloseBottom);

	// User interaction.
	m_pSlider = new PsPanel(new GridLayout(3,1));
	add(m_pSlider);
					
}
}
