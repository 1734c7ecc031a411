/*
 * Builds the AWT inspector panel for a geodesic workshop. It has radio groups for the shortest or
 * straightest method and for which end point to pick, a choice of shortest-mode variant, and a
 * sub-panel with the parent's info inspectors and a length label. User changes in itemStateChanged
 * go to the PwGeodesic parent, which recomputes the path and is asked to update. When update
 * receives the parent as its event, updateFromParent copies enabling, selection and length text
 * back into the widgets. setParent must run first, because every handler returns early while
 * m_pwGeodesic is null.
 */
package jvx.geom;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.NumberFormat;
import java.util.Locale;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/**
 * Interactive panel for geodesic workshop.
 *
 */

public class PwGeodesic_IP extends PjWorkshop_IP implements ItemListener {
	// Parent
	protected PwGeodesic			m_pwGeodesic;

	// components
	protected PsPanel				m_pConn;
	/**
	 * Holds inspectors that are cleared and rebuilt on each setParent call.
	 */
	protected PsPanel				m_pParent;
	protected Checkbox				m_cFirst;
	protected Checkbox				m_cLast;
	protected CheckboxGroup			m_gGroup;
	protected Checkbox				m_cShortest;
	protected Checkbox				m_cStraightest;
	protected CheckboxGroup			m_gGroup2;
	protected Label					m_lShortestMode;
	protected Choice				m_shortestMode;
	protected Label					m_lLen;

/**
 * PwGeodesic_IP constructor.
 */
public PwGeodesic_IP() {
	// variables
	Panel p;
	setTitle(PsConfig.getMessage(0xC74C));

    m_pConn=new PsPanel();
    add(m_pConn);
    
	// method: shortest or straightest
	m_gGroup2 = new CheckboxGroup();
	m_cShortest = new Checkbox(PsConfig.getMessage(0xD337), m_gGroup2, true);
	m_cShortest.addItemListener(this);
	m_cStraightest = new Checkbox(PsConfig.getMessage(0xD338), m_gGroup2, false);
	m_cStraightest.addItemListener(this);
    p=new Panel();
    p.setLayout(new GridLayout(2,2));
    p.add(new Label(PsConfig.getMessage(0xD339)));
    p.add(m_cShortest);
    p.add(new Label());
    p.add(m_cStraightest);
    m_pConn.add(p);

	// shortest mode
	p=new Panel(new GridLayout(1,2));
	m_shortestMode = new Choice();
	m_shortestMode.add(PsConfig.getMessage(0xD48E));
	m_shortestMode.add(PsConfig.getMessage(0xD48F));
	m_shortestMode.add(PsConfig.getMessage(0xD490));
	m_shortestMode.add(PsConfig.getMessage(0xD491));
	// The choice and its label start disabled and are only enabled by updateFromParent when the
	// parent reports the SHORTEST method.
	m_shortestMode.setEnabled(false);
	m_shortestMode.addItemListener(this);
	m_lShortestMode = new Label(PsConfig.getMessage(0xD492));
	m_lShortestMode.setEnabled(false);	
	p.add(m_lShortestMode);
	p.add(m_shortestMode);
	m_pConn.add(p);
	
	// pick end point
	m_pConn.addLine(1);
	m_gGroup = new CheckboxGroup();
	m_cFirst = new Checkbox(PsConfig.getMessage(0xD33A), m_gGroup, true);
	m_cFirst.addItemListener(this);
	m_cLast = new Checkbox(PsConfig.getMessage(0xD33B), m_gGroup, false);
	m_cLast.addItemListener(this);
    p=new Panel();
    p.setLayout(new GridLayout(1,2));
    p.add(m_cFirst);
    p.add(m_cLast);
    m_pConn.add(p);
    
    // other (delayed)
	m_pParent = new PsPanel();
	m_pConn.add(m_pParent);
	// The label is created here but added in setParent, after the element inspectors, so it always
	// ends up as the last row.
	m_lLen = new Label();

	// The exact-class test runs init only for a plain PwGeodesic_IP instance, not for an instance
	// of a subclass.
	if (getClass()==PwGeodesic_IP.class) {
		init();
	}
}

/**
 * Handle changes of checkboxes and shortest mode choice.
 */
public void itemStateChanged(ItemEvent e) {
	if (m_pwGeodesic==null) return;
	Object source=e.getSource();
	// Each source test is nested with a state test, so deselection events of a radio group fall
	// through the later tests and the method ends without action.
	if (source==m_cFirst) 
	if (m_cFirst.getState()) {
		m_pwGeodesic.setPickFirst();
		return;
	}
	if (source==m_cLast) 
	if (m_cLast.getState()) {
		m_pwGeodesic.setPickLast();
		return;
	}
	if (source==m_cShortest) 
	if (m_cShortest.getState()) {
		// The method is stored, the path recomputed, and then the parent is asked to update with
		// itself as the event.
		m_pwGeodesic.setMethod(PwGeodesic.SHORTEST);
		m_pwGeodesic.computeWay();
		m_pwGeodesic.update(m_pwGeodesic);
		return;
	}
	if (source==m_cStraightest) 
	if (m_cStraightest.getState()) {
		m_pwGeodesic.setMethod(PwGeodesic.STRAIGHTEST);
		m_pwGeodesic.computeWay();
		m_pwGeodesic.update(m_pwGeodesic);
		return;
	}
	if (source==m_shortestMode) {
		// The selected index is passed unchanged, so mode numbers follow the order of the four
		// items added in the constructor.
		m_pwGeodesic.setShortestMode(m_shortestMode.getSelectedIndex());
		m_pwGeodesic.computeWay();
		m_pwGeodesic.update(m_pwGeodesic);
		return;
	}
}
/**
 * Set parent geometry.
 * @param pui parent.
 */
public void setParent(PsUpdateIf pui) {
	super.setParent(pui);
	// Throws ClassCastException if the given parent is not a PwGeodesic.
	m_pwGeodesic = (PwGeodesic)pui;
	String sClass 	= "_IP";
	// Clearing first keeps repeated setParent calls from stacking duplicate inspectors; null
	// elements are skipped.
	m_pParent.removeAll();
	if (m_pwGeodesic.m_startElem!=null)
		m_pParent.add(m_pwGeodesic.m_startElem.assureInspector("Info",sClass));
	if (m_pwGeodesic.m_endElem!=null)
		m_pParent.add(m_pwGeodesic.m_endElem.assureInspector("Info",sClass));
	if (m_pwGeodesic.m_maxLen!=null)
		m_pParent.add(m_pwGeodesic.m_maxLen.assureInspector("Info",sClass));
	if (m_pwGeodesic.m_angle!=null)
		m_pParent.add(m_pwGeodesic.m_angle.assureInspector("Info",sClass));
	m_pParent.add(m_lLen);
	// Lays out the newly added children.
	m_pParent.validate();
}
/**
 * Get notice.
 * @return notice string.
 */
public String getNotice() {
	return PsConfig.getMessage(0xD33C);
}
/**
 * Get dialog size.
 * @return dialog size.
 */
public Dimension getDialogSize() {
	return new Dimension(400, 400);
}
/**
 * Update to changes.
 * @param event object that changed.
 */
public boolean update(Object event) {
	if (event==null) {
		return super.update(event);
	} else
	if (event==m_pwGeodesic) {
		updateFromParent();
		return true;
	} else {
		return super.update(event);
	}
}
/**
 * Update from parent settings.
 */
private void updateFromParent() {
	if (m_pwGeodesic==null) return;
	if (m_pwGeodesic.getMethod()==PwGeodesic.SHORTEST) {
		m_cLast.setEnabled(true);
		m_shortestMode.setEnabled(true);
		m_lShortestMode.setEnabled(true);
	} else {
		// Picking the last end point is only offered for the shortest method.
		m_cLast.setEnabled(false);
		m_shortestMode.setEnabled(false);
		m_lShortestMode.setEnabled(false);
	}
	// Setting one box in the group deselects the other.
	if (m_pwGeodesic.getPickFirst()) m_cFirst.setState(true); else m_cLast.setState(true);
	// A length of -1 shows a dash; otherwise it is formatted for the configured language with 2 to
	// 5 fraction digits, so 3.14159265 gives 3.14159 and 2 gives 2.00.
	if (m_pwGeodesic.getActualLength()==-1) m_lLen.setText(PsConfig.getMessage(0xD33D)+": -");
	else {
		NumberFormat nf = NumberFormat.getNumberInstance(new Locale(PsConfig.getLanguage(),""));
		nf.setMinimumFractionDigits(2);
		nf.setMaximumFractionDigits(5);
		m_lLen.setText(PsConfig.getMessage(0xD33D)+": "+nf.format(m_pwGeodesic.getActualLength()));
	}
	// Selects only when the index differs from the parent's mode.
	if (m_pwGeodesic.getShortestMode()!=m_shortestMode.getSelectedIndex())
		m_shortestMode.select(m_pwGeodesic.getShortestMode());
}
}
