/*
 * Inspector panel of PwClip. It holds the function's info panel, the level slider, a checkbox
 * choosing which side to keep, and a button that makes the clipped result the new source. init
 * builds the controls and an empty function container. setParent, which needs a PwClip, fills that
 * container and registers the panel as a listener of the function.
 */
package jvx.geom;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.project.PgGeometry;

import jvx.project.PjWorkshop_IP;

/**
 * PwClip_IP is the inspector panel of PwClip.
 */

public class PwClip_IP extends  PjWorkshop_IP 
							 implements ActionListener, ItemListener{
	protected 	PsPanel				m_pFun;
	protected	PwClip				m_pjClip;
	protected	Checkbox    		m_cPositive;
	protected	Button				m_bSave;

protected int getDialogButtons()	{
	return super.getDialogButtons() | 8;
}												   
public PwClip_IP(){
	// Set the window title.
	setTitle(PsConfig.getMessage(54060));
	
	if (getClass() == (cachedClass != null ? cachedClass : (cachedClass = classForName("jvx.geom.PwClip_IP"))))
		init();
}
public void init(){
	super.init();
	// Remains empty until setParent adds the function panel and the level inspector.
	m_pFun = new PsPanel(new GridLayout(2,1));
	add(m_pFun);
	Container cont;
	cont	= new Panel(new FlowLayout(FlowLayout.CENTER));
	m_cPositive = new Checkbox(PsConfig.getMessage(54062), false);
	m_cPositive.addItemListener(this);
	cont.add(m_cPositive);
	add(cont);	

	cont	= new Panel(new FlowLayout(FlowLayout.CENTER));
	m_bSave = new Button(PsConfig.getMessage(54066));
	m_bSave.addActionListener(this);
	cont.add(m_bSave);
	add(cont);
}
public void itemStateChanged(ItemEvent e) {
	Object source = e.getSource ();
	if (source == m_cPositive) {
		// The side is changed, the clip re-run and the geometry notified directly, so the display
		// refreshes at once.
		m_pjClip.setEnabledPositive(m_cPositive.getState());
		m_pjClip.clipAtFunction();
		PgGeometry geom = m_pjClip.getGeometry();
		geom.update(geom);
	}
}
/** 
 * Set graphical user interface to the object and generate content.
 */
public void setParent(PsUpdateIf parent){
	super.setParent(parent);	
	// The cast requires a PwClip parent; any other type throws ClassCastException.
	m_pjClip = (PwClip)parent;
	// Registering here lets changes to the function reach this panel's update.
	m_pjClip.m_function.addUpdateListener(this);
	PsPanel pFun = m_pjClip.m_function.getInfoPanel();
	pFun.removeTitle();
	m_pFun.add(pFun);
	m_pFun.add(m_pjClip.m_level.newInspector("_IP"));
}
public Dimension getDialogSize(){
	return new Dimension(350, 280);
}

public String getNotice(){
	return PsConfig.getMessage(true,58000,"Clip a surface at a level function.");
}

public boolean update (Object obj){
	// Syncs the function panel and the checkbox with the workshop, and consumes the event instead
	// of passing it to super.
	if (obj == m_pjClip){
		m_pjClip.m_function.getInfoPanel().update(m_pjClip.m_function);
		PsPanel.setState(m_cPositive, m_pjClip.isEnabledPositive());
		return true;
	}
	else return super.update(obj);
}

public void actionPerformed(ActionEvent ae){
	Object ob = ae.getSource();
	if (ob == m_bSave) {
		PgGeometry geom = m_pjClip.getGeometry();
		PgGeometry geomSaved =  m_pjClip.getSavedGeometry();
		// Copying the clipped result into the saved geometry makes later clips cut the already
		// clipped surface. The update then re-runs the clip from that new source.
		geomSaved.copy(geom);
		m_pjClip.update(m_pjClip);
	}
	else
		super.actionPerformed(ae);	
}
/**
 * Filled on the first constructor call, so later constructions avoid another Class.forName lookup.
 */
private static Class cachedClass;
private static Class classForName(String className) {
	try {
		return (Class.forName(className));
	} catch (ClassNotFoundException e) {
		throw new NoClassDefFoundError(e.getMessage());
	}
}
}
