/*
 * Builds the control panel for a PnCellOperator. It offers text fields for the loop count and
 * sleep time, two exclusive radio groups for rule and influence, a glider-marking checkbox and
 * four buttons. setParent binds the panel to its operator and fills the fields from the operator's
 * current values. Every listener method then writes straight into that operator, so setParent must
 * run before any event arrives. The run and suspend buttons keep their state in their own labels:
 * actionPerformed compares the current label with a message text to choose the action, and update
 * re-syncs the run label with the operator's thread.
 */
package jvx.cellular;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/*******************************************************************************************
 * The interactive panel to operate cellular automata on elements as
 * written in PnCellOperator.
 * 
 * @see PnCellOperator
 */

public class   PnCellOperator_IP    extends PjWorkshop_IP
                                    implements ActionListener,ItemListener,
                                               TextListener {
                                    
	// Instance Variables

	protected	Button				m_bStep;
	/**
	 * m_bOperator and m_bSuspend double as state flags: which of their two message texts each one
	 * shows decides what its next click does.
	 */
	protected	Button				m_bOperator;
	protected	Button				m_bSuspend;
	protected	Button				m_bClear;
	/**
	 * m_tNumLoops and m_tSleep are parsed on every edit; m_tCurrLoop is read-only and written only
	 * by update.
	 */
	protected	TextField			m_tNumLoops;
	protected	TextField			m_tCurrLoop;
	protected	TextField			m_tSleep;
	/**
	 * Set in setParent and null before that, yet every listener method dereferences it.
	 */
	protected   PnCellOperator      m_cellOperator;
	/**
	 * m_gRule picks the update rule and m_gInfluence picks which cells count as influence; each
	 * group lets only one of its two checkboxes be selected.
	 */
	protected	CheckboxGroup		m_gRule;
	protected	Checkbox			m_cLife;
	protected	Checkbox			m_cMajority;
	protected	CheckboxGroup		m_gInfluence;
	protected	Checkbox			m_cNeighbour;
	protected	Checkbox			m_cCorona;
	protected	Checkbox			m_cMarkGlider;

											
	/**************************************************************************
	 * Constructor:
	 */
    public PnCellOperator_IP() {
		super();
		setTitle(PsConfig.getMessage(54021));
		// First block: a 3x2 grid of label and field pairs, one row each for loop count, current
		// loop and sleep time.
		Container panel1 = new Panel(new GridLayout(3,2));
			add(panel1);
			   panel1.add(new Label(PsConfig.getMessage(54022)));
			m_tNumLoops = new TextField(8);
 			       m_tNumLoops.addTextListener(this);
			   panel1.add(m_tNumLoops);

			   panel1.add(new Label(PsConfig.getMessage(54023)));
			m_tCurrLoop = new TextField(8);
			   panel1.add(m_tCurrLoop);
			       // Output only, so it gets no text listener.
			       m_tCurrLoop.setEditable(false);

			   panel1.add(new Label(PsConfig.getMessage(54024)));
			m_tSleep    = new TextField(8);
			       m_tSleep.addTextListener(this);
			   panel1.add(m_tSleep);
		// Second block: a 2x3 grid in which each row is a label followed by its group's two
		// choices.
		Container panel2 = new PsPanel(new GridLayout(2,3));
		
			// rules for cell automatons
			m_gRule = new CheckboxGroup();
			   panel2.add(new Label(PsConfig.getMessage(54025)));
			m_cLife = new Checkbox(PsConfig.getMessage(54026),m_gRule,true);
			       m_cLife.addItemListener(this);
			   panel2.add(m_cLife);
			m_cMajority = new Checkbox(PsConfig.getMessage(54027),m_gRule,false);
			       m_cMajority.addItemListener(this);
			   panel2.add(m_cMajority);
			   
			// influence for cell automatons
			m_gInfluence = new CheckboxGroup();
			   panel2.add(new Label(PsConfig.getMessage(54028)));
			m_cNeighbour = new Checkbox(PsConfig.getMessage(54029),
										m_gInfluence,false);
			       m_cNeighbour.addItemListener(this);
			   panel2.add(m_cNeighbour);
			m_cCorona = new Checkbox(PsConfig.getMessage(54030),
										m_gInfluence,true);
			       m_cCorona.addItemListener(this);
			   panel2.add(m_cCorona);
		add(panel2);
		Container panel3 = new Panel(new FlowLayout(FlowLayout.CENTER));
			// Not in a group, so it toggles on its own.
			m_cMarkGlider = new Checkbox(PsConfig.getMessage(54031));
			       m_cMarkGlider.addItemListener(this);
			   panel3.add(m_cMarkGlider);
		add(panel3);
		Container p = new Panel(new FlowLayout(FlowLayout.CENTER));
			    m_bClear = new Button(PsConfig.getMessage(54032));
					   m_bClear.addActionListener(this);
				 p.add(m_bClear);
				m_bStep  = new Button(PsConfig.getMessage(54033));
					   m_bStep.addActionListener(this);
				 p.add(m_bStep);
				m_bOperator = new Button(PsConfig.getMessage(54034));
					   m_bOperator.addActionListener(this);
				 p.add(m_bOperator);
				m_bSuspend  = new Button(PsConfig.getMessage(54035));
					   // Suspend starts disabled; actionPerformed enables it only when a run is
					   // started.
					   m_bSuspend.setEnabled(false);
					   m_bSuspend.addActionListener(this);
				p.add(m_bSuspend);
			add(p);
		// Only the exact class calls init here, so a subclass can finish building its own widgets
		// before it calls init.
		if(this.getClass() == PnCellOperator_IP.class)
			this.init();
	}
	
	/**************************************************************************
	 * Init for interactive construction.
	 */
	public void init() {
		super.init();
	}
	
	/**************************************************************************
	 * ItemListener method:
	 */
	public void		itemStateChanged(ItemEvent e) {
	  
	
	  // Dispatches on the source widget. Rule choices only set the rule, while influence choices
	  // also call makeInfluence after setting the new influence.
	  Object o=e.getSource();
      if (o==m_cLife) {
      	m_cellOperator.setRule(PnCellOperator.RULE_LIFE);
      	
      	
	  }  
	  
      else if(o==m_cMajority) {
      	m_cellOperator.setRule(PnCellOperator.RULE_MAJORITY);
  	    }
  	else if(o==m_cNeighbour) {
  		m_cellOperator.setInfluence(PnCellOperator.INFLUENCE_NEIGHBOUR);
      	m_cellOperator.makeInfluence();
  	    }
  	else if(o==m_cCorona) {
  		m_cellOperator.setInfluence(PnCellOperator.INFLUENCE_CORONA);
      	m_cellOperator.makeInfluence();
    	}
    else if(o==m_cMarkGlider) {
    	// The glider flag is copied straight into the operator's field, not through a setter.
    	m_cellOperator.m_bMarkGlider=m_cMarkGlider.getState();
    }
   
	    
	}
	
	
	/**************************************************************************
	 * Set the steering object for this panel.
	 */
    public void     setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_cellOperator= (PnCellOperator)parent;
    	// Both fields are filled from the operator so the panel starts with the operator's values.
    	m_tSleep.setText(String.valueOf(m_cellOperator.m_sleepTime));
    	m_tNumLoops.setText(String.valueOf(m_cellOperator.m_numLoops));
    }

	/**************************************************************************
	 * Get HELP document:
	 */
    public String getNotice() {
		return PsConfig.getMessage(58018);
	}

	/**************************************************************************
	 * Called by an updated device after it has changed and/or updated an
	 * other's state. This is the main method to react to changes of other
     * objects.
	 */
	public boolean update(Object event) {
		// Handles only events from its own operator: it shows the current loop and sets the run
		// label from m_thread, the running text when a thread exists and the start text when it is
		// null. Every event, handled or not, is then passed to the superclass.
		if(m_cellOperator == event) {
			m_tCurrLoop.setText(String.valueOf(m_cellOperator.m_currLoop));
			if(m_cellOperator.m_thread != null){ 
				if(m_bOperator.getLabel().equals(PsConfig.getMessage(54034))){
					m_bOperator.setLabel(PsConfig.getMessage(54018));
				}
			}else{
				if(m_bOperator.getLabel().equals(PsConfig.getMessage(54018))){
					m_bOperator.setLabel(PsConfig.getMessage(54034));
				}
			}
		}
		return super.update(event);
	}

	/**************************************************************************
	 * ActionListener method:
	 */
	public void		actionPerformed(ActionEvent e) {
		Object o=e.getSource();
			// The run button's current label chooses between starting and stopping.
			if (o == m_bOperator) {
				if(m_bOperator.getLabel().equals(PsConfig.getMessage(54034))){
					m_bOperator.setLabel(PsConfig.getMessage(54018));
					m_bSuspend.setEnabled(true);
					// A fresh run restarts the counter at 0 and reads the loop count. On a bad
					// entry such as "10x" it logs a warning, resets the field to the operator's
					// current count and still starts the run with that count.
					m_cellOperator.setCurrLoop(0);
					try {
						m_cellOperator.setNumLoops(Integer.parseInt(m_tNumLoops.getText()));
					}
		  			catch(NumberFormatException exc) {
						PsDebug.warning("wrong format = "+m_tNumLoops.getText(),this);
						m_tNumLoops.setText(String.valueOf(m_cellOperator.getNumLoops()));
					}
					m_cellOperator.start();
				}else{
					// Stopping also returns suspend to its first label and disables it, so the
					// next start sees the same label pair as the first one.
					if(m_bSuspend.getLabel().equals(PsConfig.getMessage(54036))){
						m_bSuspend.setLabel(PsConfig.getMessage(54035));
					}
					m_bOperator.setLabel(PsConfig.getMessage(54034));
					m_bSuspend.setEnabled(false);
					m_cellOperator.stop();
				}
			}else if(o == m_bSuspend){
				// Suspend toggles between stop and start but, unlike the run button, does not
				// reset the loop counter with setCurrLoop.
				if(m_bSuspend.getLabel().equals(PsConfig.getMessage(54035))){
					m_bSuspend.setLabel(PsConfig.getMessage(54036));
					m_cellOperator.stop();
				}else{
					m_bSuspend.setLabel(PsConfig.getMessage(54035));
					m_cellOperator.start();		
				}
			}else if( o == m_bClear ){
				// Clear and step act once, then pass the operator to its own update so the change
				// is shown.
				m_cellOperator.clear();
				m_cellOperator.update(m_cellOperator);
			}else if(o == m_bStep) {
				m_cellOperator.compute();
				m_cellOperator.update(m_cellOperator);
			}else {
				super.actionPerformed(e);
			}
	}

	/**************************************************************************
     * Textfield Action Listener.
	 */
	 public void  	textValueChanged(TextEvent e)  {
		// Runs on every edit, so input is checked keystroke by keystroke. For example, changing
		// the sleep field from "50" to "50a" fails to parse, logs a warning and puts "50" back.
		// Sleep time goes straight into the field, while the loop count goes through setNumLoops.
		Object o = e.getSource();
		if(o == m_tSleep) {
	    	try {
	    		m_cellOperator.m_sleepTime =  Integer.parseInt(m_tSleep.getText());
		    }
		    catch (NumberFormatException ex) {
				PsDebug.warning("wrong format = "+m_tSleep.getText(),this);
		    	m_tSleep.setText(String.valueOf(m_cellOperator.m_sleepTime));
	    	}
		}else if(o == m_tNumLoops) {
		    try {
	    		m_cellOperator.setNumLoops(Integer.parseInt(m_tNumLoops.getText()));
			}
			catch(NumberFormatException exc){
				PsDebug.warning("wrong format = "+m_tNumLoops.getText(),this);
				m_tNumLoops.setText(String.valueOf(m_cellOperator.getNumLoops()));
			}
		}
	}
}
