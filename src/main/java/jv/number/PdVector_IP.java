package jv.number;

import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.vecmath.PdVector;

/**
* Class PdVector_IP manages a info panel display for the Vector class.
*/
public class PdVector_IP	extends PsPanel
							implements ActionListener {

// Instance variables

	/**
	* Reference to the vector maintaining display.
	*/
	protected PdVector	m_vector;

	/**
	* Length of the vector.
	*/
	protected int			m_length;

// Internal UI components
	/**
	* Sub panel to dispay and modify the vectors values.
	*/
	protected Panel		m_pVector;

	/** 
	* Text field for defining coordinates.
	*/
	protected TextField[] m_text;

	/**
	* The accuracy used to display values.
	*/
	protected double	m_shownAccuracy=	1000000;

//______________________________________________________________________________
	// Constructors
	/**
	* Create an info panel to be assigned to a vector.
	*/
	public PdVector_IP() {
		// A subclass must call init itself, because the fields it creates are needed before
		// setVector.
		super();

		// Call init only for highest method.
		// Used to avoid repeating init calls when 
		// this method is called for inheriting classes.
		if(getClass() == PdVector_IP.class)
			init();
	}

//______________________________________________________________________________
	/**
	* Set the vector to be displayed.
	*/
	public boolean setVector(PdVector vector) {
		if(vector == null) {
			PsDebug.warning("missing argument");
			return false;
		}
		// Assign length of vector and layout of vector panel.
		boolean ok= setLength(vector.getSize());
		if(!ok) {
			PsDebug.warning("invalid length");
			return false;
		}
		// Assign Vector and update contents of panel
		m_vector= vector;
		update(m_vector);
		return true;
	}

	/**
	* Get the vector displayed and modified by this panel.
	*/
	public PdVector getVector() {
		return m_vector;
	}

//______________________________________________________________________________
	// Interactive methods.
	/**
	* Update the geometry specified by event.
	* @param event Object Geometry or observed source of the event.
	*/
	public boolean update(Object event) {
		// Check if panel is assigned to a vector
		if(event == null) {
			PsDebug.warning("missing event");
			return false;
		}
		if(m_vector == null) {
			PsDebug.warning("missing vector");
			return false;
		}
		// Check the source of event triggering this update.
		if(event == m_vector) {
			int i;
			double value;
			for(i= 0; i<m_length; i++){
				// Rounds to six decimals for display, for example 0.1234567 is shown as 0.123457.
				value= Math.rint(m_shownAccuracy*m_vector.getEntry(i)) / m_shownAccuracy;				
				PsPanel.setText(m_text[i], PuString.toString(value));
			}
			return true;
		} else
			return super.update(event);
	}

//______________________________________________________________________________
	/**
	* Update vector when coordinates in text field have been modified.
	* @param event ActionEvent Event causing actionPerformed if action of
	* a component has been performed.
	*/
	public void actionPerformed(ActionEvent event) {
		// Test if a vector object is assigned.
		if(m_vector == null) {
			PsDebug.warning("missing vector, return");
			return;
		}
		Object source= event.getSource();
		for(int i= 0; i<m_length; i++) {
			if(source == m_text[i]) {
				// Check if string is empty.
				String tmp= m_text[i].getText();
				if(PuString.isEmpty(tmp))
					return;
				// Try to convert String to double.
				try{
					m_vector.setEntry(i, new Double(tmp).doubleValue());
					// m_parent must be set before editing; a null parent throws after the entry
					// has already been changed.
					m_parent.update(this);
					return;
				}
				catch(NumberFormatException e){
					PsDebug.warning("wrong format = " + tmp);
					// An unparsable entry restores the stored value in full precision, not in the
					// rounded display form.
					m_text[i].setText(String.valueOf(m_vector.getEntry(i)));
					return;
				}
			}	
		}
	}

	/**
	* Set up panel components to display the vector.
	*/
	public void init() {
		super.init();

		// Use Grid Layout.
		setLayout(new GridLayout(1, 2));

		// add label
		m_lTitle= new Label();
		add(m_lTitle);

		// add panel
		m_pVector= new Panel();
		add(m_pVector);
	}

	/**
	* Enable or disable the panel.
	* @param enable boolean Flag for enabling or disabling this panel.
	*/
	public void setEnabled(boolean enable){
		if(isEnabled() == enable)
			return;

		super.setEnabled(enable);
		// Disable/enable all gui components.
		PsPanel.setEnabled(m_lTitle, enable);
		for(int i= 0; i<m_length; i++)
			PsPanel.setEnabled(m_text[i], enable);
	}

	/**
	* Assign the length of the vector and the layout of the vector panel.
	* @param iLen int Length of the vector.
	*/
	protected boolean setLength(int iLen) {
		// An equal length keeps the existing fields and their listeners.
		if(iLen == m_length)
			return true;
		// check larger than maximal displayable length
		if(iLen > 5) {
			PsDebug.warning("vector length=" + iLen + " too large");
			return false;
		}
		m_length= iLen;

		// Assign the panel vector.
		m_pVector.removeAll();

		// Reached only when the length changed, so the array length never matches here and new
		// fields are always built.
		if(m_text != null && m_text.length == m_length) 
			return true;
		// Remove all listeners from the text fields.
		if(m_text != null) {
			for(int i= 0; i<m_text.length; i++)
				m_text[i].removeActionListener(this);
		}
		m_pVector.setLayout(new GridLayout(1, m_length));
		m_text= new TextField[m_length];
		for(int i= 0; i<m_length; i++) {
			m_text[i]= new TextField();
			m_text[i].addActionListener(this);
			m_pVector.add(m_text[i]);
		}
		// The panel must be validated after the fields are replaced, or the new fields are not
		// laid out.
		m_pVector.validate();

		return true;
	}

}
