/*
 * Builds the dialog for an adaptive element-set subdivision workshop. It has two radio groups, one
 * for how elements are marked (hand, curvature, area) and one for the scheme that computes new
 * geometry (Butterfly, Loop, Planar), plus a slider panel and a Refine button. init creates the
 * widgets, and setParent must follow, because it links the workshop both ways and puts the
 * workshop's tolerance, step and percentage inspectors into the slider panel that init made. Radio
 * events switch on the sliders for the chosen marking mode and write the mode or scheme back to
 * the workshop, while Refine locks the scheme boxes and runs the refinement for the current mode.
 */
package jvx.geom;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

public class PwLocalButterfly_IP extends PjWorkshop_IP 
	implements ActionListener, ItemListener {

	/**
	 * Link to workshop.
	 */
	protected PwLocalButterfly	m_pwButterfly;

	/**
	 * Button to refine the selected elements.
	 */
	protected Button m_bRefine;

	/** Curvature radio button */
	protected Checkbox  m_cCurvature;
		  			
	/** Area radio button */				
	protected Checkbox	m_cArea;
	
	/** Hand radio button */ 			
	protected Checkbox	m_cHand;

	/** Planar radio button */
	protected Checkbox m_cPlanar;
 			
	/** Butterfly radio button */				
	protected Checkbox	m_cButterfly;

	/** Loop radio button */					
	protected Checkbox	m_cLoop;

	/**
	 * Created in init and filled in setParent, so calling setParent before init fails here with a
	 * null panel.
	 */
	private PsPanel m_pSlider;

	private PsPanel m_toleranceIP;

	private PsPanel m_percentageIP;

	private PsPanel m_maxNumStepsIP;

	protected int getDialogButtons() {
	
		// Keeps the inherited dialog buttons and ORs one more button flag into the mask.
		return super.getDialogButtons() | 8;
	}

	/**
	 * Undoes the lock that actionPerformed puts on the three scheme boxes when Refine is pressed.
	 */
	protected void enableCheckboxes() {
		
		
			m_cLoop.setEnabled(true);
			m_cPlanar.setEnabled(true);
			m_cButterfly.setEnabled(true);
	
	}
	
	
	/**
	 * Constructs a local butterfly subdivider interface
	 *
	 */
	public PwLocalButterfly_IP() {

		
		// Only an exact instance builds its widgets here, so a subclass can call init itself once
		// its own fields are ready, and no widgets are built twice.
		if(getClass()==PwLocalButterfly_IP.class) {
			
			init();
		}
	}

	/** Mark and execute. */
	public void itemStateChanged(ItemEvent e) {

		Object source = e.getSource();
		
		// Hand mode uses none of the sliders, and it clears the old selection and repaints the
		// element set so that only marks made by hand remain.
		if (source == m_cHand) {

			m_toleranceIP.setEnabled(false);
			m_maxNumStepsIP.setEnabled(false);
			m_percentageIP.setEnabled(false);
			m_pwButterfly.unselectAllElements();
			m_pwButterfly.m_elementSet.update(m_pwButterfly.m_elementSet);
			// marking by hand
			m_pwButterfly.m_markBy = PwLocalButterfly.HAND;
			
		}
		else if (source == m_cCurvature) {

			// Curvature marking uses the tolerance and the step limit; sending the tolerance
			// update lets the workshop re-mark with the current value.
			m_toleranceIP.setEnabled(true);
			m_maxNumStepsIP.setEnabled(true);
			m_percentageIP.setEnabled(false);

			m_pwButterfly.update(m_pwButterfly.m_tolerance);
			// marking by curvature
			m_pwButterfly.m_markBy = PwLocalButterfly.CURVATURE;
			
		}
		else if (source == m_cArea) {

			m_toleranceIP.setEnabled(false);
			m_maxNumStepsIP.setEnabled(false);
			m_percentageIP.setEnabled(true);
			// Sending the percentage update again re-marks the elements for the current
			// percentage.
			m_pwButterfly.m_percentage.update(m_pwButterfly.m_percentage);
			// marking by area percentage
			m_pwButterfly.m_markBy = PwLocalButterfly.AREA;

		}
		else if (source == m_cPlanar) 
			m_pwButterfly.setScheme(PwLocalButterfly.PLANAR);
		
		else if (source == m_cButterfly) 
			m_pwButterfly.setScheme(PwLocalButterfly.BUTTERFLY);

		else if (source == m_cLoop) 
			m_pwButterfly.setScheme(PwLocalButterfly.LOOP);
	 
	}



	public void setParent(PsUpdateIf pui) {

	super.setParent(pui);
		// A parent that is not a PwLocalButterfly throws ClassCastException here; the back-link
		// lets the workshop reach this panel.
		m_pwButterfly = (PwLocalButterfly)pui;
		m_pwButterfly.m_ip = this;

// adding sliders
		m_toleranceIP = m_pwButterfly.m_tolerance.newInspector("_IP");
		m_pSlider.add(m_toleranceIP);
		// All three sliders start disabled to match Hand, which init checks by default.
		m_toleranceIP.setEnabled(false);
		
		m_maxNumStepsIP = m_pwButterfly.m_maxNumSteps.newInspector("_IP");
		m_pSlider.add(m_maxNumStepsIP);
		m_maxNumStepsIP.setEnabled(false);

		m_percentageIP = m_pwButterfly.m_percentage.newInspector("_IP");
		m_pSlider.add(m_percentageIP);
		m_percentageIP.setEnabled(false);

		
		// The inspectors are added after the dialog is laid out, so they only appear once it is
		// validated again.
		validate();
		
		
	}

	/** Get description. */
	public String getNotice() {
		return PsConfig.getMessage(true, 58000, "All selected triangles will be bisected. The connectivity is handled by newest-vertex bisection, the geometrical information is computed by Loop or Butterfly subdivision. " + "To select or unselect triangles by hand, hold the 'n' key pressed.");
	}
	
		/** Get size. */
	public Dimension getDialogSize() {

	return new Dimension(400,400);
	}

	/*  Actions possible through buttons. */
	public void actionPerformed(ActionEvent e) {
		
		
		if (e.getSource() == m_bRefine) {

			// Once Refine has been pressed the scheme can't change; only enableCheckboxes turns
			// these boxes back on.
			m_cLoop.setEnabled(false);
			m_cPlanar.setEnabled(false);
			m_cButterfly.setEnabled(false);
		
			Color c = m_bRefine.getBackground();
			// The button stays red while the refinement runs on this thread and gets its old color
			// back afterwards.
			m_bRefine.setBackground(Color.red);

			// Curvature mode runs its own refinement; Hand and Area both refine the elements that
			// are currently marked.
			if (m_cCurvature.getState()) {

				m_pwButterfly.refineByCurvature();
				m_pwButterfly.m_elementSet.update(m_pwButterfly.m_elementSet);
				
			} else {

			
				m_pwButterfly.refine();

				// The mesh has changed, so Area marks are computed again for the new elements.
				if (m_cArea.getState()) {
				
					// re-setting the percentage marker.
			
					m_pwButterfly.m_percentage.update(m_pwButterfly.m_percentage);

				}
												
			}

			m_bRefine.setBackground(c);
			

		} else {

			// Events from buttons other than Refine go to the inherited handler.
			super.actionPerformed(e);

		}
	
	}

	/** Initialization. */
	public void init() {

		super.init();
		setTitle(PsConfig.getMessage(true, 54000, "Adaptive ElementSet Subdivision"));

		// creating the radio buttons for the marking method(hand, curvature, area)
			
		Container cButtonsM = new PsPanel();
		cButtonsM.setLayout(new GridLayout(3,1));
		// Putting the boxes in one group makes them exclusive; Hand starts checked.
		CheckboxGroup cb = new CheckboxGroup();
				
		m_cHand = new Checkbox(PsConfig.getMessage(54438), true, cb);
		m_cHand.addItemListener(this);
		cButtonsM.add(m_cHand);

		m_cCurvature = new Checkbox(PsConfig.getMessage(54439), false, cb);
		m_cCurvature.addItemListener(this);
		cButtonsM.add(m_cCurvature);
			  			
		m_cArea = new Checkbox(PsConfig.getMessage(54440), false, cb);
		m_cArea.addItemListener(this);
		cButtonsM.add(m_cArea);
							  				
		add(cButtonsM);

		// creating the radio buttons for the subdivision scheme (butterfly, Loop or planar)

		Container cButtonsS = new PsPanel();
     		
		cButtonsS.setLayout(new GridLayout(3,1));
		// A new group keeps the scheme choice apart from the marking choice.
		cb = new CheckboxGroup();
    		    		
		m_cButterfly = new Checkbox(PsConfig.getMessage(true, 54000, "Butterfly"), true, cb);
		m_cButterfly.addItemListener(this);
		cButtonsS.add(m_cButterfly);
			  			
		m_cLoop = new Checkbox(PsConfig.getMessage(true, 54000, "Loop"), false, cb);
		m_cLoop.addItemListener(this);
		cButtonsS.add(m_cLoop);
    	    			  			
		m_cPlanar = new Checkbox(PsConfig.getMessage(true, 54000, "Planar"), false, cb);
		m_cPlanar.addItemListener(this);
		cButtonsS.add(m_cPlanar);
		
    			  					
		add(cButtonsS);

		// Three rows hold the three inspectors that setParent adds.
		m_pSlider = new PsPanel();
		m_pSlider.setLayout(new GridLayout(3,1));
		add(m_pSlider);


    			  				 			
		// declaring the container for the button column

		Container cButtons = new PsPanel();
	  			
		// layout of buttons
		cButtons.setLayout(new FlowLayout());
		    					
		// refine button
		m_bRefine = new Button(PsConfig.getMessage(54160));
		m_bRefine.addActionListener(this);
		cButtons.add(m_bRefine);
				    											
		add(cButtons);

			
	}

	
	
}
