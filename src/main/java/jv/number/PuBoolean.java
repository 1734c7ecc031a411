package jv.number;

import java.awt.Color;

import jv.object.PsObject;
import jv.object.PsUpdateIf;

/**
 * A PuBoolean object holds a state and offers background color
 * and enabled state to display 
 * switches and multiple choices in user interfaces.
 */
public final class PuBoolean extends PsObject {
	/**
	 * Background color displayed with the boolean in user interface.
	 */
	protected Color	m_backgroundColor;

	/**
	 * Default background color displayed by this object in user interface.
	 */
	protected Color	m_backgroundColorDef;

	/**
	 * State of the object to be displayed.
	 */
	protected boolean		m_state;

	/**
	 * Default state of the object to be displayed.
	 */
	protected boolean		m_defState;

	/**
	 * Flag whether the object in user interface is enabled.
	 */
	protected boolean		m_enabled;

	/**
	 * Constructor with arguments.
	 * @param name of the object.
	 */
	public PuBoolean(String name) {
		// A new boolean defaults to false with no parent.
		this(name, null, false);
	}

	/**
	 * Constructor with arguments.
	 * @param name of the object.
	 * @param parent to which changes are accounted.
	 */
	public PuBoolean(String name, PsUpdateIf parent) {
		this(name, parent, false);
	}

	/**
	 * Constructor with arguments.
	 * @param name of the object.
	 * @param parent to which changes are accounted.
	 * @param state of the boolean/(de)activation of interface field.
	 */
	public PuBoolean(String name, PsUpdateIf parent, boolean state) {
		super();
		m_enabled	= true;
		// The tag value is passed through unchanged and is not interpreted here.
		setTag(4);
		setParent(parent);
		setName(name);
		// Only the default is recorded here; init() copies it into the current state.
		setDefState(state);
		init();
	}

	/**
	 * Return the activation state of the field.
	 * @return boolean state of (de)activation of field
	 */
	public boolean isEnabled() {
		return m_enabled;
	}

	/**
	 * Return the background color of this field.
	 * @return background color of this field.
	 */
	public Color getBackground() {
		return m_backgroundColor;
	}

	/**
	 * Set the background color of this field.
	 * @param color background color of this field.
	 */
	public void setBackground(Color color) {
		// Setting the colour also replaces the default colour, so both always hold the same value
		// after this call.
		m_backgroundColor	= color;
		m_backgroundColorDef= color;
	}

	/**
	 * Return the state of the boolean.
	 * @return boolean state of the boolean.
	 */
	public boolean getState() {
		return m_state;
	}

	/**
	 * Return the default state of the boolean.
	 * @return boolean default state of the boolean.
	 */
	public boolean getDefState() {
		return m_defState;
	}

	/**
	 * Set the default state of the boolean.
	 * @param state default state of the object.
	 */
	public void setDefState(boolean state) {
		m_defState = state;
	}

	/**
	 * Initialize the boolean with its default state.
	 */
	public void init() {
		super.init();
		// Note, default state of background color is null.
		m_state				= false;
		setState(m_defState);
		// Panels are always notified, even when setState() returned early.
		updatePanels(this);
	}

	/**
	 * Set the state of field to activate/deactivate field in user interface.
	 * @param state activation state of the field.
	 */
	public void setEnabled(boolean state) {
		// Do only proceed if field state changed.
		if(m_enabled == state) return;
		// The enabled flag changes only the interface panels; getState() and setState() ignore it.
		m_enabled= state;
		updatePanels(this);
	}

	/**
	 * Set the state of the boolean.
	 * @param state new boolean value.
	 */
	public void setState(boolean state) {
		// Do only proceed if a new value is set.
		if(state == m_state) return;
		m_state = state;
		updatePanels(this);
	}

}
