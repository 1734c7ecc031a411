/*
 * Builds the control panel for the seeds workshop: a checkbox that switches the particle
 * integration to first order, and four buttons that re-seed, advance one step, start and stop the
 * animation. The constructor creates the widgets, but the main panel is filled only in setParent,
 * which casts the parent to PwSeeds and adds its vector-field index, seed-count and step-size
 * inspectors, then the checkbox and the button grid. Both listeners return at once until setParent
 * has stored the workshop.
 */
package jvx.vector;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

public class PwSeeds_IP extends PjWorkshop_IP implements ActionListener, ItemListener {

//////////////////////////////////////////////////////////////////
//							DATA								//
//////////////////////////////////////////////////////////////////
	
	protected PwSeeds m_pwWorkshop;

	/**
	 * Main control panel. It contains panels for control, accessors, etc.
	 */
	protected PsPanel 		m_pMain;
	
	/**
	 *  Panel which contains buttons controlling an individual work shop.
	 */
	protected Panel 		m_pControl;
	
	/**
	 * Its state is passed to setFirstOrder; it starts unchecked, matching the workshop's default
	 * of false.
	 */
	protected Checkbox		m_cUseEuler;
	/**
	 *  Button to perform one step of the animation.
	 */
	protected Button  		m_bNextStepButton;

	/**
	 *  Button to place the seeds at random positions.
	 */
	protected Button  		m_bInitButton;

	/**
	 *  Button to start the animation.
	 */
	protected Button  		m_bStartButton;

	/**
	 *  Button to stop the animation.
	 */
	protected Button  		m_bStopButton;

	
	/**
	 *  Static id string for component. 
	 */
	private static String 	TITLE 		  = "Seeds";
	private static String	INIT  		  = "Init";	
	private static String	NEXTSTEP 	  = "Next Step";	
	private static String 	START 		  = "Start";
	private static String 	STOP  		  = "Stop";
	private static String 	EULER  		  = "Use Euler";

//////////////////////////////////////////////////////////////////
/////////////////////////   CONSTRUCTORS   /////////////////////////
//////////////////////////////////////////////////////////////////

	public PwSeeds_IP() {
		
		setTitle(TITLE);
		
		m_pMain      = new PsPanel();
		m_cUseEuler  = new Checkbox( EULER, false);
		m_cUseEuler.addItemListener(this);

		m_pControl	   = new Panel();
		// Buttons fill the 2x2 grid in add order: Init and Next Step on the first row, Start and
		// Stop on the second.
		m_pControl.setLayout(new GridLayout(2, 2));
		m_bInitButton = new Button(INIT);
		m_bInitButton.addActionListener(this);
		m_bNextStepButton = new Button(NEXTSTEP);
		m_bNextStepButton.addActionListener(this);
		m_bStartButton = new Button(START);
		m_bStartButton.addActionListener(this);
		m_bStopButton  = new Button(STOP);
		m_bStopButton.addActionListener(this);

		m_pControl.add(m_bInitButton);
		m_pControl.add(m_bNextStepButton);
		m_pControl.add(m_bStartButton);
		m_pControl.add(m_bStopButton);

		// The main panel stays empty here because its inspectors belong to the workshop, which is
		// known only in setParent.
		add(m_pMain);
	}

//////////////////////////////////////////////////////////////////
//								LISTENER						//
//////////////////////////////////////////////////////////////////

	public void itemStateChanged(ItemEvent event) {
		Object source = event.getSource();
		if(m_pwWorkshop == null) {
		    return;
		}
		if(source == m_cUseEuler) {
		    m_pwWorkshop.setFirstOrder( m_cUseEuler.getState());
		}
	}

/**
 *  Initialize component with work shop to control.
 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// Initialize work shop.
		m_pwWorkshop = (PwSeeds) parent;
		
		m_pMain.init();
		
		// Each inspector is added only if the workshop has created that property, so a null field
		// is skipped rather than failing.
		if( m_pwWorkshop.m_vectorFieldIndex != null)
			m_pMain.add(m_pwWorkshop.m_vectorFieldIndex.assureInspector("Info", "_IP"));
		if( m_pwWorkshop.m_numSeeds != null)
			m_pMain.add(m_pwWorkshop.m_numSeeds.assureInspector("Info", "_IP"));
		if( m_pwWorkshop.m_stepSize != null) {
			m_pMain.add(m_pwWorkshop.m_stepSize.assureInspector("Info", "_IP"));
		}
		m_pMain.add( m_cUseEuler);
		
		m_pMain.add( m_pControl);

		m_pMain.validate();
	}


	public String getNotice() {
		return "Seeds:\nVisualization of a vector field by animated particles.";
	}


	public Dimension getDialogSize() {
		return new Dimension(400,450);
	}


	public boolean update(Object event) {
		// Updates sent by the workshop itself are accepted here and not passed to the superclass.
		if(event == m_pwWorkshop) {
			return true;
		}
		else
			return super.update(event);
	}
  

	public void actionPerformed(ActionEvent event) {
		if(m_pwWorkshop == null)
			return;

		Object source = event.getSource();
		// setTime ignores its event argument, so null is acceptable; it does nothing before a
		// geometry is set. The manual step is skipped while the animation runs.
		if(source == m_bNextStepButton) {
			// If animation is not running, execute one next step.
			if (!m_pwWorkshop.getAnimation().isRunning())
				m_pwWorkshop.setTime(null);
			return;
		}
		else
		if(source == m_bInitButton) {
			// Re-places all seeds at random, weighted by element area, and resets the step-size
			// bounds and default.
			m_pwWorkshop.init();
			return;
		}
		else
		if(source == m_bStartButton) { 
			m_pwWorkshop.getAnimation().start();
			return;
		}
		else
		if(source == m_bStopButton) { 
			m_pwWorkshop.getAnimation().stop();
			return;
		}

		// Actions from any other source go to the superclass handler.
		super.actionPerformed(event);
	}
}
