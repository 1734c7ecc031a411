package jvx.geom;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Container;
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

import jvx.project.PjWorkshop_IP;

/**
* Inspector for PwEvolve workshop.
*/
public class PwEvolve_IP extends PjWorkshop_IP implements ActionListener, ItemListener {
	/**
	* Evolution workshop to be inspected.
	*/
	protected PwEvolve m_pjEvolve;

	/**
	* Button to start animation.
	*/
	protected Button m_bAnimate;

	/**
	* Button to reset.
	*/
	protected Button m_bReset;

	/**
	* Button to choose normal direction propagation.
	*/
	protected Checkbox m_cNormal;

	/**
	* Button to choose vector field direction.
	*/
	protected Checkbox m_cVector;

	/**
	* Button to choose mean curvature  direction of propagation.
	*/
	protected Checkbox m_cMean;

	/**
	* Button to choose Gaussian curvature  direction of propagation.
	*/
	protected Checkbox m_cGauss; 

	/**
	* Button to flip direction.
	*/
	protected Checkbox m_cFlip;

	/**
	* Recompute (updating) normals.
	*/
	protected Checkbox m_cUpdateNormals; 
	
	/**
	* Panel containing the offset-factor.
	*/
	protected PsPanel m_pFactor;

/**
* Constructs the surface evolution inspector.
*/
public PwEvolve_IP()
{
	setTitle(PsConfig.getMessage(51056));
	Container pCheckboxes;

	PsPanel p1  = new PsPanel();
	p1.addTitle(PsConfig.getMessage(54010));
	// A 2 by 3 grid holds the four direction boxes.
	pCheckboxes = new PsPanel(new GridLayout(2, 3));
	CheckboxGroup cgEvolve = new CheckboxGroup();
	m_cNormal = new Checkbox(PsConfig.getMessage(54011),cgEvolve, true);
	// The direction boxes start disabled; update() enables those whose bit is set in m_types.
	m_cNormal.setEnabled(false);
	m_cNormal.addItemListener(this);
	pCheckboxes.add(m_cNormal);
	m_cVector = new Checkbox(PsConfig.getMessage(54012),cgEvolve, false);
	m_cVector.setEnabled(false);
	m_cVector.addItemListener(this);
	pCheckboxes.add(m_cVector);
	m_cMean   = new Checkbox(PsConfig.getMessage(54013),cgEvolve, false);
	m_cMean.setEnabled(false);
	m_cMean.addItemListener(this);
	pCheckboxes.add(m_cMean);
	// A group keeps only one box selected, so this one, created last with true, is the selected
	// box until update() selects the workshop's direction.
	m_cGauss  = new Checkbox(PsConfig.getMessage(54014),cgEvolve, true);
	m_cGauss.setEnabled(false);
	m_cGauss.addItemListener(this);
  pCheckboxes.add(m_cGauss);
	p1.add(pCheckboxes);
	add(p1);
	addLine(1);
	p1 = new PsPanel(new GridLayout(1, 2));
	p1.setInsetSize(5);
	m_cFlip = new Checkbox(PsConfig.getMessage(54298));
	m_cFlip.setEnabled(true);
	m_cFlip.addItemListener(this);
	p1.add(m_cFlip);
	m_cUpdateNormals = new Checkbox(PsConfig.getMessage(54299));
	m_cUpdateNormals.setEnabled(true);
	m_cUpdateNormals.addItemListener(this);
	p1.add(m_cUpdateNormals);
	add(p1);

  m_pFactor = new PsPanel();
	add(m_pFactor);

	pCheckboxes = new Panel(new FlowLayout(FlowLayout.CENTER));
	m_bReset  = new Button(PsConfig.getMessage(54015));
	m_bReset.addActionListener(this);
	pCheckboxes.add(m_bReset);
	m_bAnimate = new Button(PsConfig.getMessage(54016));
  m_bAnimate.addActionListener(this);
	pCheckboxes.add(m_bAnimate);
	add(pCheckboxes);
	if(getClass() == PwEvolve_IP.class)
		init();
}
/**
 * ItemListener method.
 */
public void itemStateChanged(ItemEvent event)
{
	Object source = event.getSource();
	if ( source == m_cNormal ) {
		// These numbers must match the cases in PwEvolve.compute and the switch in update().
		m_pjEvolve.setDirection(2);
	} else if (source == m_cVector){
		m_pjEvolve.setDirection(4);
	} else if (source == m_cMean){
		m_pjEvolve.setDirection(8);
	} else if (source == m_cGauss){
		m_pjEvolve.setDirection(16);
	} else if (source == m_cFlip){
		m_pjEvolve.setEnabledFlip(m_cFlip.getState());
	} else if (source == m_cUpdateNormals){
		m_pjEvolve.setEnabledUpdateNormals(m_cUpdateNormals.getState());
	}
}
/**
* Associate PwEvolve with inspector.
* @param parent PsUpdateIf to associate inspector with.
*/
public void setParent(PsUpdateIf parent) {
	super.setParent(parent);
	m_pjEvolve = (PwEvolve)parent;
	m_pFactor.removeAll();
  // m_pFactor exists from the constructor. Clearing it keeps a repeated setParent from adding a
  // second factor inspector.
  m_pFactor.add(m_pjEvolve.m_offsetFactor.newInspector("_IP"));
  validate();
}
/**
* Return comment to be shown at bottom of inspector.
* @return String comment.
*/
public String getNotice()
{
	return PsConfig.getMessage(54017);
}
/**
* Update of any dialogs concerned in this workshop.
* <p>
* @param event PvEvent
*/
public boolean update(Object event) {
	if (event == null) {
		return false;
	}
	if (m_pjEvolve == event) {
		int types = m_pjEvolve.m_types;		
		// Enable only the checkboxes of available evolution types.
		if (m_cNormal.isEnabled() != ((types & 2) !=0)) {
			m_cNormal.setEnabled(!m_cNormal.isEnabled());
		}
		if (m_cVector.isEnabled() != ((types & 4) !=0)) {
			m_cVector.setEnabled(!m_cVector.isEnabled());
		}
		if (m_cMean.isEnabled() != ((types & 8) !=0)) {
			m_cMean.setEnabled(!m_cMean.isEnabled());
		}
		if (m_cGauss.isEnabled() != ((types & 0x10) !=0)) {
			m_cGauss.setEnabled(!m_cGauss.isEnabled());
		}				
		PsPanel.setState(m_cFlip, m_pjEvolve.isEnabledFlip());
		PsPanel.setState(m_cUpdateNormals, m_pjEvolve.isEnabledUpdateNormals());
		
		// An unknown direction falls back to the normal box.
		Checkbox direction = m_cNormal;
		switch (m_pjEvolve.getDirection()) {
			case 2:
				direction = m_cNormal;		
			break;
			case 4:
				direction = m_cVector;
			break;
			case 8:
				direction = m_cMean;
			break;
			case 16:
				direction = m_cGauss;
			break;
			default:
		}

		// Selecting a grouped box deselects the others in the group.
		if (!direction.getState()) {
			direction.setState(true);
		}
		return true;
	}
	else {
		return super.update(event);
	}
}
/**
 * ActionListener method.
 */
public void actionPerformed(ActionEvent ae)
{
	Object source = ae.getSource();
	if ( source == m_bReset ) {
		// The animation is stopped before the restore, so no time event moves the vertices again
		// afterwards. The label is reset because it serves as the running flag.
		m_pjEvolve.stop();
		m_bAnimate.setLabel(PsConfig.getMessage(54016));
		m_pjEvolve.reset();
		m_pjEvolve.update(m_pjEvolve);
	} else if (source == m_bAnimate) {
		// The button label records whether the animation runs: message 54018 means running, so
		// this press stops it.
		if (m_bAnimate.getLabel().equals(PsConfig.getMessage(54018))) {
			m_bAnimate.setLabel(PsConfig.getMessage(54016));
			m_pjEvolve.stop();
		} else {
			m_bAnimate.setLabel(PsConfig.getMessage(54018));
			m_pjEvolve.start();
		}
	} else {
		super.actionPerformed(ae);
	}

}
/**
* Initialization of new created dialog.
*/
public void init() {
	super.init();	// <---- don't delete
}
}
