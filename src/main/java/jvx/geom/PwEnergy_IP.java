package jvx.geom;

import java.awt.Container;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/**
* Inspector for PwEnergy tool.
*/
public class PwEnergy_IP extends PjWorkshop_IP 
                         implements ContainerListener {
	
	/**
	* Associated workshop.
	*/
	protected PwEnergy m_pjEnergy;
	
	/**
	* Panel containing the minimizer panel.
	*/
	protected PsPanel m_pMinimizer;
  
  /**
  * Get the buttons of the dialog, adding button flag 8 to the default ones.
  * @return int button flags.
  */
  protected int getDialogButtons() {
     // Bitwise OR keeps every default flag and adds 8; if 8 is already set the result is
     // unchanged.
     return super.getDialogButtons() | 8;
  }
	
/**
* Constructs a new inspector
*/
public PwEnergy_IP()
{
	// Only the exact class calls init() here; subclasses call it themselves once their fields are
	// set.
	if(getClass() == PwEnergy_IP.class)
		init();
}
/**
* Recompute layout when a Component is removed from the container.
* It is component added and removed in the minimizer panel and does
* not change visibility.
* @param containerevent java.awt.event.ContainerEvent
*/
public void componentRemoved(ContainerEvent containerevent) {
  validate();
}
/**
* Associate PwEnergy with inspector.
* @param parent PsUpdateIf to associate inspector with.
*/
public void setParent(PsUpdateIf parent) {
  super.setParent(parent);
  // The parent must be a PwEnergy, otherwise the cast throws ClassCastException.
  m_pjEnergy = (PwEnergy)parent;

	// Insert panel of minimizer to inspector.
	PsPanel minimizerPanel = m_pMinimizer;
	// m_pMinimizer is created in init(), so this needs init() to have run. Clearing first keeps a
	// second setParent from stacking a second panel.
	minimizerPanel.removeAll();
	Container panel = m_pjEnergy.m_minimizer.getInfoPanel();
	minimizerPanel.add(panel);
	// The minimizer panel changes its children at runtime, and the listener methods then lay the
	// inspector out again.
	panel.addContainerListener(this);
}
/**
* Recompute layout when a Component is added to the container.
* It is component added and removed in the minimizer panel and does
* not change visibility.
* @param containerevent java.awt.event.ContainerEvent
*/
public void componentAdded(ContainerEvent containerevent) {
  validate();
}
/**
* Return comment to be shown at bottom of inspector.
* @return String comment.
*/
public String getNotice()
{
	return PsConfig.getMessage(54008);
}
/**
* Get a size such that the dialog appears with default size on the screen.
* @return default dialog size.
*/
public java.awt.Dimension getDialogSize() {
	// 400 pixels wide and 650 high.
	return new java.awt.Dimension(400,650);
}
/**
* Update of all dialogs concerned in this workshop.
* <p>
* @param event PvEvent
*/
public boolean update(Object event) {
	// Before setParent there is no workshop, so updates are dropped and reported as handled.
	if (m_pjEnergy == null) {
		return true;
	}
	return super.update(event);
}
/**
* Initialization of new created dialog.
*/
public void init() {
	super.init();	// <---- don't delete
	setTitle(PsConfig.getMessage(54007));
  m_pMinimizer = new PsPanel();
  add(m_pMinimizer);
}
}
