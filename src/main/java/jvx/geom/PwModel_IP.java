/*
 * Inspector panel for a PwModel workshop. An apply checkbox switches modeling on or off, and a
 * radio group of eight buttons picks the modeling type. A slot shows the inspector of the
 * workshop's parameter, and a button stores the current geometry as the saved one. Each item event
 * forwards the choice to the workshop and then calls compute() and update(null), so the result is
 * recomputed at once. In the other direction, update() selects the radio button that matches the
 * workshop's modeling type, and setParent copies the workshop's enabled state into the controls,
 * so it must run before events arrive.
 */
package jvx.geom;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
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

import jvx.project.PjWorkshop_IP;

/**
 * Control of interactive modeling operations.
 * @see   jvx.geom.PwModel
 */
public class PwModel_IP extends PjWorkshop_IP 
	implements ActionListener, ItemListener {


    /**
     * Reference to the workshop.
     */
	protected PwModel m_pwModel;

	/**
	 * Various interface objects.
	 */
	// CheckBoxes
	protected CheckboxGroup	m_gModel;
	protected Checkbox	m_cTruncateFill;
	protected Checkbox	m_cTruncate;
	protected Checkbox	m_cShrink;
	protected Checkbox	m_cStellate;
	protected Checkbox	m_cPunch;
	protected Checkbox	m_cExtrude;
	protected Checkbox	m_cExtrudeSymm;
	protected Checkbox	m_cRhombificate;
	/**
	 * Mirrors the workshop's modeling switch; unchecking it disables the type buttons and the
	 * parameter.
	 */
	protected Checkbox	m_cApply;

	// Panel for algorithm parameter
	protected PsPanel m_pParameter;

	// Button
	protected Button m_bSave;

	/** 
	 * Constructor, create the interface objects into the panel.
	 */
	public PwModel_IP() {
		setTitle(PsConfig.getMessage(54121));
		m_cApply = new Checkbox(PsConfig.getMessage(54450), true);
		m_cApply.addItemListener(this);
		add(m_cApply);

		// Four rows of two hold the eight type buttons, with Shrink selected at start.
		PsPanel p = new PsPanel(new GridLayout(4,2));
		m_gModel = new CheckboxGroup();
		m_cTruncate = new Checkbox(PsConfig.getMessage(54122), m_gModel, false);
		m_cTruncate.addItemListener(this);
		p.add(m_cTruncate);	
		m_cTruncateFill = new Checkbox(PsConfig.getMessage(54123), m_gModel, false);
		m_cTruncateFill.addItemListener(this);
		p.add(m_cTruncateFill);	
		m_cShrink = new Checkbox(PsConfig.getMessage(54124), m_gModel, true);
		m_cShrink.addItemListener(this);
		p.add(m_cShrink);	
		m_cStellate = new Checkbox(PsConfig.getMessage(54125), m_gModel, false);
		m_cStellate.addItemListener(this);
		p.add(m_cStellate);	
		m_cPunch = new Checkbox(PsConfig.getMessage(54126), m_gModel, false);
		m_cPunch.addItemListener(this);
		p.add(m_cPunch);	
		m_cRhombificate = new Checkbox(PsConfig.getMessage(true, 54000, "Rhombificate"), 
									   m_gModel, false);
		m_cRhombificate.addItemListener(this);
		p.add(m_cRhombificate);
		m_cExtrude = new Checkbox(PsConfig.getMessage(54127), m_gModel, false);
		m_cExtrude.addItemListener(this);
		p.add(m_cExtrude);	
		m_cExtrudeSymm = new Checkbox(PsConfig.getMessage(true, 54000, "Extrude Symmetric"), 
									  m_gModel, false);
		m_cExtrudeSymm.addItemListener(this);
		p.add(m_cExtrudeSymm);	

		add(p);

		// Panel with algorithm parameter.
		m_pParameter = new PsPanel();
		// Placeholder that setParent fills with the parameter inspector.
		add(m_pParameter);

		// Button to save the current geometry.
		Container pButtons = new Panel(new FlowLayout(FlowLayout.CENTER));
		m_bSave = new Button(PsConfig.getMessage(54066));
		m_bSave.addActionListener(this);
		pButtons.add(m_bSave);
		add(pButtons);

		// The components above are built in the constructor, ahead of this check. init() itself
		// runs only when the runtime class is exactly PwModel_IP, and the Class object is looked
		// up by name once and then cached in pwModelIPClass.
		if(getClass()==pwModelIPClass || 
			pwModelIPClass==null && 
			getClass() == (pwModelIPClass=loadClass("jvx.geom.PwModel_IP"))) {
			init();
		}
	}
	
	/**
	 * Handle item events.
	 * @param  e	Event to occur.
	 */
	public void itemStateChanged(ItemEvent e) {
		Object source = e.getSource();
		// The state is not checked, so whichever type button fired sets the modeling type.
		if(source == m_cTruncateFill) {
			m_pwModel.setModelingType(PwModel.TRUNCATE_FILL); // truncate and fill
		} else if(source == m_cTruncate) {
			m_pwModel.setModelingType(PwModel.TRUNCATE); // truncate
		} else if(source == m_cShrink) {
			m_pwModel.setModelingType(PwModel.SHRINK); // shrink
		} else if(source == m_cStellate) {
			m_pwModel.setModelingType(PwModel.STELLATE); // stellate
		} else if(source == m_cPunch) {
			m_pwModel.setModelingType(PwModel.PUNCH); // punch out
		} else if(source == m_cExtrude) {
			m_pwModel.setModelingType(PwModel.EXTRUDE); // extrude
		} else if(source == m_cExtrudeSymm) {
			m_pwModel.setModelingType(PwModel.EXTRUDE_SYMMETRIC); // extrude symmetric
		} else if(source == m_cRhombificate) {
			m_pwModel.setModelingType(PwModel.RHOMBIFICATE); // rhombificate
		} else if(source == m_cApply) {
			// The workshop switch is set first, then the parameter and all eight type buttons
			// follow the checkbox state.
			m_pwModel.setEnabledModeling(m_cApply.getState());
			if(m_cApply.getState()) {
				m_pwModel.m_parameter.setEnabled(true);
				m_cTruncateFill.setEnabled(true);
				m_cTruncate.setEnabled(true);
				m_cShrink.setEnabled(true);
				m_cStellate.setEnabled(true);
				m_cPunch.setEnabled(true);
				m_cExtrude.setEnabled(true);
				m_cExtrudeSymm.setEnabled(true);
				m_cRhombificate.setEnabled(true);
			} else {
				m_pwModel.m_parameter.setEnabled(false);
				m_cTruncateFill.setEnabled(false);
				m_cTruncate.setEnabled(false);
				m_cShrink.setEnabled(false);
				m_cStellate.setEnabled(false);
				m_cPunch.setEnabled(false);
				m_cExtrude.setEnabled(false);
				m_cExtrudeSymm.setEnabled(false);
				m_cRhombificate.setEnabled(false);
			}
		}
		// Every item event, including the apply toggle, leads to a recompute and an update of the
		// workshop.
		m_pwModel.compute();
		m_pwModel.update(null);
	}

	/**
	 * Set new parent object.
	 * @param  parent	New parent to observe.
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_pwModel = (PwModel)parent;
		// The controls take on the workshop's enabled state, so panel and workshop agree as soon
		// as the panel is attached.
		boolean enabled = m_pwModel.isEnabledModeling();
		m_cApply.setState(enabled);
		m_pwModel.m_parameter.setEnabled(enabled);
		m_cTruncateFill.setEnabled(enabled);
		m_cTruncate.setEnabled(enabled);
		m_cShrink.setEnabled(enabled);
		m_cStellate.setEnabled(enabled);
		m_cPunch.setEnabled(enabled);
		m_cExtrude.setEnabled(enabled);
		m_cExtrudeSymm.setEnabled(enabled);
		m_cRhombificate.setEnabled(enabled);
		// Request parameter inspector from the workshop.
		m_pParameter.removeAll();
		// Java evaluates the receiver before the argument, so the new inspector is added to the
		// panel that was just emptied. Afterwards, the field m_pParameter refers to the inspector
		// rather than to that panel.
		m_pParameter.add(m_pParameter = m_pwModel.m_parameter.newInspector("_IP"));
		// Lays out again because the panel's children changed.
		validate();
	}

	/**
	 * Get String for notice field.
	 * @return	Returns default notice.
	 */
	public String getNotice() {
		return PsConfig.getMessage(58030);
	}

	/**
	 * Get Inspector's size.
	 * @return	Size of Inspector panel.
	 */
	public Dimension getDialogSize() {
		return new Dimension(400,350);
	}

	/**
	 * Update ensures that selected button reflects type set in workshop.
	 */
	public boolean update(Object event) {
		// Only updates sent by the workshop itself sync the radio buttons. setState is called only
		// when the matching button is not already selected, and a type without a case leaves the
		// selection as it is.
		if(event == m_pwModel) {
			switch(m_pwModel.getModelingType()) {
			case PwModel.TRUNCATE: // truncate
				if(m_cTruncate.getState() == false) m_cTruncate.setState(true);
				break;

			case PwModel.TRUNCATE_FILL: // truncate and fill
				if(m_cTruncateFill.getState() == false) m_cTruncateFill.setState(true);
				break;

			case PwModel.SHRINK: // shrink
				if(m_cShrink.getState() == false) m_cShrink.setState(true);
				break;

			case PwModel.STELLATE: // stellate
				if(m_cStellate.getState() == false) m_cStellate.setState(true);
				break;

			case PwModel.PUNCH: // punch out
				if(m_cPunch.getState() == false) m_cPunch.setState(true);
				break;

			case PwModel.EXTRUDE: // extrude
				if(m_cExtrude.getState() == false) {
					m_cExtrude.setState(true);
				}
				break;

			case PwModel.EXTRUDE_SYMMETRIC: // extrude symmetric
				if(m_cExtrudeSymm.getState() == false) {
					m_cExtrudeSymm.setState(true);
				}
				break;

			case PwModel.RHOMBIFICATE: // rhombificate
				if(m_cRhombificate.getState() == false) m_cRhombificate.setState(true);
				break;
			}
		}
		return super.update(event);
	}

	/**
	 * Handle action events.
	 * @param  e	Event to occur.
	 */
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == m_bSave) {
			// Save current geometry and update the view.
			m_pwModel.getSavedGeometry().copy(m_pwModel.m_geom);
			m_pwModel.compute();
			m_pwModel.update(null);
		} 
		else super.actionPerformed(e);
	}

	private static Class pwModelIPClass;
	private static Class loadClass(String s) {
		try {
			return Class.forName(s);
		} catch(ClassNotFoundException e) {
			// The checked exception is rethrown as an Error, so the constructor needs no throws
			// clause.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Initialization.
	 */
	public void init() {
		super.init();
	}


}
