package jvx.vector;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Dimension;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/**
 * GUI for workshop computing isolines of scalar functions.
 */

public class PwIsoline_IP extends PjWorkshop_IP implements ItemListener {
	/**
	 * The workshop this GUI is associated with.
	 */
	protected PwIsoline 	m_pwIsoline;

    /**
     * A sliders Panel to hold slider properties.
	 */
	protected PsPanel	    m_pSlider;
	/**
	 * User interface for selecting range of isolines.
	 */
    protected Panel m_pCheckb;
	/**
	 * User interface.
	 */
	protected CheckboxGroup m_cbg;
	/**
	 * User interface.
	 */
	protected Checkbox 		m_cSmaller;
	/**
	 * User interface.
	 */
	protected Checkbox 		m_cEqual;
	/**
	 * User interface.
	 */
	protected Checkbox 		m_cBigger;
	/**
	 * User interface.
	 */
	protected Checkbox 		m_cAll;


	/**
     * Returns which buttons are to be added to the dialog.
	 * @return	buttons flag.
     */
	protected int getDialogButtons() {
		// Bit 8 is ORed into the superclass's dialog buttons.
		return super.getDialogButtons() | 8;
	}

	/**
	 * Empty constructor.
	 */
	public   PwIsoline_IP() {
		// init() runs only when this exact class is constructed. Until it runs, m_pSlider and the
		// checkboxes are null.
		if (this.getClass() == PwIsoline_IP.class) init();
  	}

	/**
	 * Handle item state events. Sets the selected range type in the workshop
	 * and recomputes the isolines.
	 * @param e event caused by and item selection.
	 */
	public void itemStateChanged(ItemEvent e) {
		Object source = e.getSource();
		// A CheckboxGroup sends events for the box being selected and for the one being cleared.
		// Only the selected box counts, and all other events return early.
		if(source == m_cEqual && m_cEqual.getState()) {
			m_pwIsoline.setRangeType(PwIsoline.RANGE_MAJOR);
		} else if(source == m_cSmaller && m_cSmaller.getState()) {
			m_pwIsoline.setRangeType(PwIsoline.RANGE_LOWER);
		} else if(source == m_cBigger && m_cBigger.getState()) {
			m_pwIsoline.setRangeType(PwIsoline.RANGE_HIGHER);
		} else if(source == m_cAll && m_cAll.getState()) {
			m_pwIsoline.setRangeType(PwIsoline.RANGE_FULL);
		}
		else return;
		// Passing m_mainLevel as the event makes the workshop recompute the levels and the
		// isolines for the new range type.
		m_pwIsoline.update(m_pwIsoline.m_mainLevel);
	}

	/**
	 * Assign the workshop the user interface is working on
	 * and get information from it.
	 * @param pui Workshop to be observed in inspector mode.
	 */
	public void setParent(PsUpdateIf pui) {
		super.setParent(pui);
		// The later inspector calls assume the parent is a PwIsoline.
		m_pwIsoline = (PwIsoline) pui;

		// Clearing the panel keeps repeated setParent calls from stacking up sliders.
		m_pSlider.removeAll(); // remove all components.
		// Get sliders for numeric editing
		m_pSlider.add(m_pwIsoline.m_mainLevel.newInspector("_IP"));

        m_pSlider.add(m_pwIsoline.m_minLevel.newInspector("_IP"));
        m_pSlider.add(m_pwIsoline.m_maxLevel.newInspector("_IP"));
        m_pSlider.add(m_pwIsoline.m_discr.newInspector("_IP"));

		validate();
	}

	/**
	 * Update of user interface, and update of user interface values from workshop.
	 * @param event Object causing the update.
	 * @return      True if event is taken.
	 */
	public boolean update (Object event) {
		// A null event returns false here without reaching the superclass.
		if (event == null) return false;

		if(event == m_pwIsoline) {
			int type = m_pwIsoline.getRangeType();
			// The radio group is synced to the workshop's range type. Any other value leaves the
			// selection as it is.
			if(type == PwIsoline.RANGE_MAJOR)
				m_cbg.setSelectedCheckbox(m_cEqual);
			else if (type == PwIsoline.RANGE_LOWER)
				m_cbg.setSelectedCheckbox(m_cSmaller);
			else if (type == PwIsoline.RANGE_HIGHER)
				m_cbg.setSelectedCheckbox(m_cBigger);
			else if (type == PwIsoline.RANGE_FULL)
				m_cbg.setSelectedCheckbox(m_cAll);

			// A workshop event is consumed here and does not reach the superclass.
			return true;
		}

		return super.update(event);
	}

	/**
	 * Get a notice to be shown in the message line of the navigator window.
	 */
	public String getNotice() {
		return PsConfig.getMessage(54518);
	}

	/**
	 * Get the preferred size of the dialog.
	 * @return dialog size.
	 */
	public Dimension getDialogSize() {
        return new Dimension(400, 650);
	}

	/**
	 * Initialize parameters and setup panel.
	 */
	public void init() {
		super.init();
		
		setTitle(PsConfig.getMessage(54514));

		// make a panel with a group of checkbox to let user select range of isolines

		m_pCheckb  = new Panel();
		m_cbg = new CheckboxGroup();

		m_cSmaller = new Checkbox("<=", m_cbg, false);
		m_cSmaller.addItemListener(this);
		m_pCheckb.add(m_cSmaller);

		// "=" is selected at the start, matching RANGE_MAJOR, which init() in PwIsoline sets as
		// the default.
		m_cEqual = new Checkbox("=", m_cbg, true);
		m_cEqual.addItemListener(this);
		m_pCheckb.add(m_cEqual);

		m_cBigger = new Checkbox(">=", m_cbg, false);
		m_cBigger.addItemListener(this);
		m_pCheckb.add(m_cBigger);

		m_cAll = new Checkbox(PsConfig.getMessage(54142), m_cbg, false);
		m_cAll.addItemListener(this);
		m_pCheckb.add(m_cAll);

		add(m_pCheckb);

		m_pSlider  = new PsPanel();
        add(m_pSlider);
  	}
}
