package jvx.vector;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.geom.PgElementSet;
import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/**
 * Inspector panel for integral line set workshop.
 * Display buttons to compute and reset the workshop, checkboxes for options
 * and the inspectors of the numerical parameters.
 */
public class PwIntegralLineSet_IP
	   extends   PjWorkshop_IP
	   implements ActionListener, ItemListener {

	protected PwIntegralLineSet m_project;
	protected PsPanel m_pParams;
	protected Button     m_bCompute;
	protected Button     m_bReset;
	protected Checkbox   m_cFast;
	protected Checkbox   m_cForwardBackward;
	protected Checkbox   m_cLimitNumLinesPerElement;
	protected Checkbox   m_cIgnoreDir;
	

/**
 * Constructor.
 */
public PwIntegralLineSet_IP(){
	setTitle(PsConfig.getMessage(48007));
	m_pParams  = new PsPanel();
	add(m_pParams);

	m_bCompute = new Button(PsConfig.getMessage(54100));                // Compute
	m_bCompute.addActionListener(this);
	m_bReset   = new Button(PsConfig.getMessage(54015));                // Reset
	m_bReset.addActionListener(this);
	m_cFast    = new Checkbox(PsConfig.getMessage(54115),false);
	m_cFast.addItemListener(this);
	m_cForwardBackward= new Checkbox(PsConfig.getMessage(54301),false); 
	m_cForwardBackward.addItemListener(this);
	m_cLimitNumLinesPerElement = new Checkbox(PsConfig.getMessage(54302),false); 	
	m_cLimitNumLinesPerElement.addItemListener(this);
	m_cIgnoreDir = new Checkbox(PsConfig.getMessage(54303),false); 	
	m_cIgnoreDir.addItemListener(this);
	
	// layout GUI elements
	Container panel = new Panel();
	panel.add(m_bCompute);
	panel.add(m_bReset);
	add(panel);
	validate();
	if(getClass() == PwIntegralLineSet_IP.class) init();

}

/**
 * Handle the state of the checkbox and set parameters accordingly.
 */
 public void itemStateChanged(ItemEvent e) {
 	// Checkbox events before setParent are ignored because no workshop is attached yet.
 	if(m_project == null)return;
	 
 	if(e.getSource() == m_cFast) {
		m_project.setFast(m_cFast.getState());
	}
 	else
 	if(e.getSource() == m_cForwardBackward) {
		m_project.setBackwardIntegration(m_cForwardBackward.getState());
	}
	else 
	if(e.getSource() == m_cLimitNumLinesPerElement) {
		m_project.setLimitNumLinesPerElement(m_cLimitNumLinesPerElement.getState());
	}
	else 
	if(e.getSource() == m_cIgnoreDir) {
		m_project.setIgnoreDirection(m_cIgnoreDir.getState());
	}
}

/**
 * Set the parent of this inspector, its data object.
 */
public void setParent(PsUpdateIf parent){
	super.setParent(parent);
	m_project = (PwIntegralLineSet)parent;
	// display the managed objects
	m_pParams.removeAll();
	// make space for more than one Checkboxes commands
	Container cStrip = new Panel(new GridLayout(2,2));
	cStrip.add(m_cForwardBackward);
	cStrip.add(m_cLimitNumLinesPerElement);
	cStrip.add(m_cIgnoreDir);
	cStrip.add(m_cFast);
	m_pParams.add(cStrip);
	
	// Each parameter inspector is added only if the workshop has created it, so subclasses may
	// leave one null.
	if(m_project.m_vfIndex != null) m_pParams.add(m_project.m_vfIndex.assureInspector("Info","_IP"));
	if(m_project.m_stepsize != null) m_pParams.add(m_project.m_stepsize.assureInspector("Info","_IP"));
	if(m_project.m_numSteps != null)     m_pParams.add(m_project.m_numSteps.assureInspector("Info","_IP"));
	if(m_project.m_whichElements != null)     m_pParams.add(m_project.m_whichElements.assureInspector("Info","_IP"));
	if(m_project.m_maxNumLinesPerElement != null)     m_pParams.add(m_project.m_maxNumLinesPerElement.assureInspector("Info","_IP"));
}

public String getNotice(){
	return PsConfig.getMessage(54101);
}

/**
 * Update this inspector after changes of the data object.
 */
public boolean update(Object event){
	if(m_project == null)return super.update(event);
	if(event == m_project) {
		// update control elements
		m_cFast.setState(m_project.getFast());
		m_cForwardBackward.setState(m_project.getBackwardIntegration());
		m_cLimitNumLinesPerElement.setState(m_project.getLimitNumLinesPerElement());

		// The limit field is editable only while the limit checkbox is on.
		if(m_project.m_maxNumLinesPerElement!= null)
			m_project.m_maxNumLinesPerElement.setEnabled(m_project.getLimitNumLinesPerElement());
		m_cIgnoreDir.setState(m_project.getIgnoreDirection());
		// ignoring the direction is only possible for vertex based vector fields
		if(m_project.getGeometry() != null && m_project.getVectorFieldIndex()>=0 &&
				((PgElementSet)m_project.getGeometry()).getVectorField(m_project.getVectorFieldIndex()).getBasedOn()==0) {
			m_cIgnoreDir.setEnabled(true);
		} else {
			m_cIgnoreDir.setEnabled(false);
		}
		// The event is already handled here, so the parent gets null instead of processing it a
		// second time.
		event = null;
	}
	return super.update(event);
}

/**
 * Handle action events in GUI.
 */
public void actionPerformed(ActionEvent e){
	Object source = e.getSource();
	if(m_project == null)return;
	if(source == m_bCompute){
		// compute the integral lines.
		// Disable the button during computation,
		// otherwise compute may be called more than once!
		m_bCompute.setEnabled(false);
		Color background  = m_bCompute.getBackground();
		m_bCompute.setBackground(Color.red);
		
		m_project.makeIntegralLines();
		
		m_bCompute.setEnabled(true);
		m_bCompute.setBackground(background);
		// Listeners are told even when makeIntegralLines returned early on a warning.
		m_project.fireAction(new ActionEvent(m_project, ActionEvent.ACTION_PERFORMED, "compute"));
	} else
	if(source == m_bReset){
		// reset variable parameters to default
		m_project.init();
	} else
		super.actionPerformed(e);
}

} // End of class PwIntegralLineSet_IP
