package jvx.vector;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Container;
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
 * A GUI for a workshop PwIntegralLine interface.
 */

public class PwIntegralLine_IP extends PjWorkshop_IP implements ItemListener, ActionListener{
	/**
         * The project a GUI object is referring to.
         */
	protected PwIntegralLine	m_project;

	/**
	 * A Panel to hold parameter properties.
	 */
	protected	PsPanel		m_pParams;
	/**
	 * Checkbox to switch to fast drawing mode.
	 */
	protected Checkbox      m_cFast;

	/**
	 * Button to call a dialog to predefined parameters.
	 */
	protected Button       m_initialPick;
	/**
	 * Checkbox to avoid computing orientation of integral line
	 */
	protected Checkbox      m_cNoDirection;


	/**
	 * Empty constructor.
	 */
	public  PwIntegralLine_IP() {
		setTitle(PsConfig.getMessage(54198));
		m_pParams  = new PsPanel();
		add(m_pParams);

		m_cFast = new Checkbox(PsConfig.getMessage(54115));
		m_cFast.addItemListener(this);

		m_initialPick = new Button(PsConfig.getMessage(54330));
		m_initialPick.addActionListener(this);

		m_cNoDirection = new Checkbox(PsConfig.getMessage(54303));
		m_cNoDirection.addItemListener(this);

		validate();
		// The class check runs init() only when this exact class is constructed, so a subclass can
		// finish its own constructor before init() runs.
		if (getClass() == PwIntegralLine_IP.class) init();
	}

	/**
	 * Handle item state changed events.
	 */
	public void itemStateChanged(ItemEvent e) {
		if(m_project == null)
			return;
		if(e.getSource() == m_cFast) {
			m_project.setFast(m_cFast.getState());
		} else if(e.getSource() == m_cNoDirection) {
			m_project.setIgnoreDirection(m_cNoDirection.getState());
		}
	}
	/**
	 * Assign the workshop the user interface is working on
	 * and get information from it.
	 * @param pui Workshop to be observed in inspector mode.
	 */
	public void setParent(PsUpdateIf pui) {
		super.setParent(pui);

		// Every later call assumes the parent is a PwIntegralLine; any other workshop type throws
		// a ClassCastException here.
		m_project = (PwIntegralLine) pui;

		m_cFast.setState(m_project.getFast());

		// Clearing first stops the panel collecting duplicate controls when setParent is called
		// more than once.
		m_pParams.removeAll(); // remove all components.

		m_pParams.add(m_cNoDirection);
		m_pParams.add(m_cFast);
		// Each parameter inspector is added only when its field exists, so the panel may show
		// fewer than three sliders.
		if(m_project.m_vfIndex != null) {
			m_pParams.add(m_project.m_vfIndex.assureInspector("Info", "_IP"));
		}
		if(m_project.m_stepsize != null) {
			m_pParams.add(m_project.m_stepsize.assureInspector("Info", "_IP"));
		}
		if(m_project.m_numSteps != null) {
			m_pParams.add(m_project.m_numSteps.assureInspector("Info", "_IP"));
		}
		Container cont = new Panel();
		cont.add(m_initialPick);
		m_pParams.add(cont);
	}

	/**
	 * Get a notice to be shown in the message line of the navigator window.
	 */
	public String getNotice() {
		return PsConfig.getMessage(54199);
	}

	/**
	 * Update of user interface values from workshop.
	 * @param event Object causing the update.
	 * @return      True if event is taken.
	 */
	public boolean update(Object event) {
		if (event == null)	return super.update(event);

		if (event == m_project) {
			// The checkbox is enabled only when getBasedOn() returns 0, and its state is then
			// synced to the workshop's flag.
			int basedOn = ((PgElementSet)m_project.getGeometry()).getVectorField(m_project.getVectorFieldIndex()).getBasedOn();
			// direction may only be ignored for vertex based fields
			if(basedOn == 0)		m_cNoDirection.setEnabled(true);
			else 										m_cNoDirection.setEnabled(false);
			if(m_cNoDirection.getState() != m_project.getIgnoreDirection())
				m_cNoDirection.setState(m_project.getIgnoreDirection());

			// Clearing the event sends the superclass its general refresh path instead of treating
			// the project event a second time.
			event = null;
		}

		return super.update(event);
	}

	/**
	 * Do something according to the action performend.
	 * @param e the action event.
	 */
	public void	actionPerformed(ActionEvent e) {
		// Clicks are ignored until setParent has assigned a project.
		if (m_project == null) return;
		if (e.getSource() == m_initialPick) {
			if(m_project.getDisplay() != null)
				m_project.getDisplay().setMajorMode(6);
		} else
			super.actionPerformed(e);
	}

}
