/*
 * Builds an inspector panel that lets the user pick which rotational-divergence field a PwRotDiv
 * shows, see that field's largest and smallest values, and turn the result into a texture. The
 * constructor lays out every widget. setParent then binds the panel to its PwRotDiv, adds
 * inspectors for whichever of its parts exist, and copies the parent's state into the widgets
 * through updateFromParent. User input flows from itemStateChanged and actionPerformed into
 * PwRotDiv setters, and update refreshes the widgets when the parent itself is passed in. Both
 * listeners do nothing until setParent has run.
 */
package jvx.vector;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.NumberFormat;
import java.util.Locale;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

public class PwRotDiv_IP extends PjWorkshop_IP
	implements ItemListener, ActionListener {

//----------------------------------------------------------------
//Instance Variables
//----------------------------------------------------------------

	/**
	 * Reference to parent pane for convenience
	 */
	protected PwRotDiv m_pwRotDiv;

	/**
	 * InspectorPanels.
	 */
	protected PsPanel		m_center;

	/**
	 * The selected index is passed straight to PwRotDiv as the field type, so the order of items
	 * added in the constructor fixes the numbering: the first item is type 0 and the tenth is type
	 * 9.
	 */
	protected Choice     	m_cField;
	protected Label			m_lMaximum;
	protected Label			m_lMinimum;
	protected Button      	m_bCompute;
	protected Button     	m_bUpdate;
	/**
	 * Shares a radio group with m_cCreateNewTexture. Both boxes drive the parent's single
	 * colorExistentTexture flag, this one directly and the other inverted.
	 */
	protected Checkbox    	m_cColorExistentTexture;
	protected Checkbox 		m_cCreateNewTexture;
//----------------------------------------------------------------
//Constructors
//----------------------------------------------------------------
	public PwRotDiv_IP() {
		super();
		setTitle(PsConfig.getMessage(51079)); // Calculate Rotational Divergence of a vector field
		m_center = new PsPanel();
		add(m_center);
		
		m_cField = new Choice();
		m_cField.add(PsConfig.getMessage(54318)); 	// -1st Largest Quad
		m_cField.add(PsConfig.getMessage(54457));  	// +1st Largest Quad
		m_cField.add(PsConfig.getMessage(54319));  	// -2nd Largest Quad
		m_cField.add(PsConfig.getMessage(54458));  	// +2nd Largest Quad
		m_cField.add(PsConfig.getMessage(54320)); 	// -3rd Largest Quad
		m_cField.add(PsConfig.getMessage(54459)); 	// +3rd Largest Quad
		m_cField.add(PsConfig.getMessage(54321));  	// -point rot. divergences
		m_cField.add(PsConfig.getMessage(54460));  	// +point rot. divergences
		m_cField.add(PsConfig.getMessage(54461));  	// +|point rot. divergences|
		m_cField.add(PsConfig.getMessage(54462));  	// original vector field
		m_cField.addItemListener(this);

		m_bUpdate = new Button(PsConfig.getMessage(54463));
		m_bUpdate.addActionListener(this);
		// c is reused for each row, and every new Panel is added to the inspector before c is
		// reassigned, so earlier rows stay in place.
		Container c = new Panel(new FlowLayout());
		c.add(new Label(PsConfig.getMessage(54322)));  	// Display Field Type
		c.add(m_cField);
		c.add(m_bUpdate);		
		add(c);
		
		m_lMaximum = new Label("-");
		m_lMinimum = new Label("-");
		c = new Panel(new GridLayout(2, 2));
		c.add(new Label(PsConfig.getMessage(54323))); 	// Maximum value in rotat. div.
		c.add(m_lMaximum);
		c.add(new Label(PsConfig.getMessage(54324))); 	// Minimum value in rotat. div.
		c.add(m_lMinimum);
		add(c);
		
		c = new Panel(new GridLayout(1, 3));
		CheckboxGroup checkboxgroup = new CheckboxGroup();
		m_cColorExistentTexture = new Checkbox(PsConfig.getMessage(54325), checkboxgroup, false);
		c.add(m_cColorExistentTexture);
		m_cColorExistentTexture.addItemListener(this);
		
		m_cCreateNewTexture = new Checkbox(PsConfig.getMessage(54326), checkboxgroup, true);
		c.add(m_cCreateNewTexture);
		m_cCreateNewTexture.addItemListener(this);
		
		m_bCompute = new Button(PsConfig.getMessage(54327));	// Compute Texture from this Vector Field
		m_bCompute.addActionListener(this);
		c.add(m_bCompute);
		add(c);

        // Make the layout and contents.
		if(getClass() == PwRotDiv_IP.classForName("jvx.vector.PwRotDiv_IP"))
			init();
	}
//----------------------------------------------------------------
//Public Methods
//----------------------------------------------------------------
	public void itemStateChanged(ItemEvent itemevent) {
		// Events that arrive before setParent are ignored, because there is no PwRotDiv to update.
		if (m_pwRotDiv == null)
			return;		
		if (itemevent.getSource() == m_cField) {
			// Only a changed index is sent on, so re-selecting the current item does not call
			// setFieldType again. The Update button exists to force that call.
			if (m_pwRotDiv.getFieldType() != m_cField.getSelectedIndex()) {
				m_pwRotDiv.setFieldType(m_cField.getSelectedIndex());
			}
		} else if (itemevent.getSource() == m_cColorExistentTexture) {			
			m_pwRotDiv.setColorExistentTexture(m_cColorExistentTexture.getState());			
		}
		else if (itemevent.getSource() == m_cCreateNewTexture) {			
			// Selecting create-new clears the existing-texture flag: a state of true is stored as
			// false.
			m_pwRotDiv.setColorExistentTexture(!m_cCreateNewTexture.getState());
		}
	}


	public void setParent(PsUpdateIf updateif) {
		super.setParent(updateif);
		// The parent must be a PwRotDiv; any other PsUpdateIf throws ClassCastException here,
		// after super.setParent has already run.
		m_pwRotDiv = (PwRotDiv)updateif;
		
		// Only parts that are present get an inspector in m_center, and absent ones are skipped.
		if (m_pwRotDiv.m_vecindex != null)
			m_center.add(m_pwRotDiv.m_vecindex.assureInspector("Info", "_IP"));
		if (m_pwRotDiv.m_neg != null) 
			m_center.add(m_pwRotDiv.m_neg.assureInspector("Info", "_IP"));
		if (m_pwRotDiv.m_zer != null) 
			m_center.add(m_pwRotDiv.m_zer.assureInspector("Info", "_IP"));
		if (m_pwRotDiv.m_pos != null) 
			m_center.add(m_pwRotDiv.m_pos.assureInspector("Info", "_IP"));
		if (m_pwRotDiv.m_middle != null) 
			m_center.add(m_pwRotDiv.m_middle.assureInspector("Info", "_IP"));
		if (m_pwRotDiv.m_extension != null) 
			m_center.add(m_pwRotDiv.m_extension.assureInspector("Info", "_IP"));

		// Runs last, so the widgets reflect the parent only once it is fully bound.
		updateFromParent();
	}


	/**
	 * Get dialog notice of this options dialog.
	 * @return String notice.
	 */
	public String getNotice() {
		return PsConfig.getMessage(54328);  // Select any field from the rotational divergence to display it on the model. 
	}

	/**
	 * Get preferred dialog size of this options dialog.
	 * @return  Dimension dialog size.
	 */
	public Dimension getDialogSize() {
		return new Dimension(400, 460);
	}

	public boolean update(Object obj) {
		// A null argument and any object other than the bound PwRotDiv go to the superclass; only
		// the parent itself refreshes the widgets.
		if (obj == null)
			return super.update(obj);
		else if (obj == m_pwRotDiv) {
			updateFromParent();
			return true;
		} else
			return super.update(obj);
		
	}

	public void actionPerformed(ActionEvent actionevent) {		
		if (m_pwRotDiv == null)
			return;		
		if (actionevent.getSource() == m_bCompute) {
			// The texture is built before makeEverythingVisible is called on the parent.
			m_pwRotDiv.makeTexture();
			m_pwRotDiv.makeEverythingVisible();
			return;		} 
		if (actionevent.getSource() == m_bUpdate) {
			// Unlike the Choice listener, this sends the current index even when it equals the
			// parent's field type.
			m_pwRotDiv.setFieldType( m_cField.getSelectedIndex());
			return;
		}
		super.actionPerformed(actionevent);
	}


	private void updateFromParent() {
		m_cField.select(m_pwRotDiv.getFieldType());
		// Separators follow the configured language with no country, so a German setting writes
		// 1.5 as 1,50. The bounds of 2 to 5 fraction digits turn 1.5 into 1.50 and 0.1234567 into
		// 0.12346.
		NumberFormat numberformat = NumberFormat.getNumberInstance(
			new Locale(PsConfig.getLanguage(), ""));
		numberformat.setMinimumFractionDigits(2);
		numberformat.setMaximumFractionDigits(5);
		m_lMaximum.setText(
			numberformat.format(m_pwRotDiv.getMaximumValue()));
		m_lMinimum.setText(
			numberformat.format(m_pwRotDiv.getMinimumValue()));
		if (m_pwRotDiv.getColorExistentTexture() )
			m_cColorExistentTexture.setState(true);
		else
			m_cColorExistentTexture.setState(false);
		
		// Colouring the existing texture is offered only when the element set exists and already
		// has element textures; otherwise the box is disabled.
		if (( m_pwRotDiv.m_elemset != null) && (m_pwRotDiv.m_elemset.hasElementTextures())) {
			m_cColorExistentTexture.setEnabled(true);
		}
		else
			m_cColorExistentTexture.setEnabled(false);
		// Compute stays disabled until the parent holds a scalar field.
		if (m_pwRotDiv.m_scalarField == null) {
			m_bCompute.setEnabled(false);
		}
		else
			m_bCompute.setEnabled(true);
	}

	/**
	 * Resolves a class by name and rethrows a missing class as the unchecked NoClassDefFoundError,
	 * so the constructor's type check needs no try block.
	 */
	private static Class classForName(String s) {
		try {
			return Class.forName(s);
		} catch(ClassNotFoundException classnotfoundexception) {
			throw new NoClassDefFoundError(classnotfoundexception.getMessage());
		}	
	}

	
}
