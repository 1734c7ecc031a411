package jv.number;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import jv.object.PsConfig;
import jv.object.PsDialog;
import jv.object.PsStackLayout;
import jv.object.PsUpdateIf;

/**
* Class PdColor_Dialog manages a dialog to set color.
*/
public class PdColor_Dialog extends PsDialog {

// Instance variables
	/**
	* The color providing space, length and bounds information.
	*/
	protected PdColor		m_color;

	/**
	* The UI to choose color.
	*/
	protected PuColorPicker	m_picker;

	/**
	* Set the color back to the default value.
	*/
	public void reset() {
		// The picker's default color is whatever init last copied from the color, so cancelling
		// restores the value held when the dialog was set up.
		m_color.setColor(m_picker.getDefColor());
		m_color.update(m_color);
	}

//______________________________________________________________________________
	// Constructor of the panel with value displays and bottom bar.
	/**
	* Construct a dialog to edit a color.
	* @param	col color object to be edited.
	*/
	public PdColor_Dialog(PdColor col)	{
		// The dialog is non-modal, so the constructor returns while the dialog stays open; col
		// must not be null here because its name is read before the null check below.
		super(PsConfig.getFrame(), col.getName(), false);

		// Create main container area with stack layout arrangement:
		// Order of container entries: top to bottom, expands.
		setLayout(new PsStackLayout(5));
		m_color = col;
		// Registers the color as update parent through the base class only, so this class's
		// setParent and its init call are not run twice during construction.
		super.setParent(m_color);

		// Create the color picking panel.
		if(m_color != null)
			m_picker = new PuColorPicker(m_color.getColor());
		else 
			m_picker = new PuColorPicker(null);
		// The picker reports changes to this dialog through update, which copies them into the
		// color.
		m_picker.setParent(this);
		Dimension dim = m_picker.getPreferredSize();

		// Resize the dialog on place.
		setSize(dim.width, dim.height + 90);

		add(m_picker);
		// The dialog height is the picker's preferred height plus 90 pixels for the bottom buttons
		// and borders.
		add(getBottomButtons(5));

		// Only relevant if dialog object is a subclass.
		if(getClass() == PdColor_Dialog.class)
			init();
	}

//______________________________________________________________________________
	// Interactive methods.
	/**
	* Set the parent for the dialog and retrieve the color object and init dialog.
	*/
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The parent must be a PdColor; any other type throws ClassCastException here.
		m_color = (PdColor)parent;
		init();
	}

	/**
	* Store the new color after an update.
	*/
	public boolean update(Object event) {
		// A null event is accepted and ignored, returning true.
		if(event == null)
			return true;
		else
		if(event == m_picker) {
			// Every picker change is written straight to the color and broadcast, so edits apply
			// live before the dialog is closed.
			m_color.setColor(m_picker.getColor());
			m_color.update(m_color);
			return true;
		} else
			return false;
	}

	/**
	* Listens to ActionEvent on and then reset or ignore values questioned and 
	* close dialog.
	* @param event ActionEvent The event causing this reaction.
	*/
	public void actionPerformed(ActionEvent event) {
		// Close dialog.
		if(event.getSource() == m_bCancel)
			reset();
		// Clearing the parent before the base handler runs prevents further updates from reaching
		// the color once the dialog closes.
		m_parent = null;
		super.actionPerformed(event);
	}

	/**
	* Detect the termination signal and close window.
	* @param we WindowEvent The event caused by closing the main window.
	*/
	public void windowClosed(WindowEvent we) {
		m_parent = null;
		super.windowClosed(we);
	}

//______________________________________________________________________________
	// Other methods.
	/**
	* After assigning a project initialize dialog.
	*/
	public void init() {
		super.init();
		// The default color is set to the current color so that reset and Cancel go back to this
		// value.
		m_picker.setDefColor(m_color.getColor());
		m_picker.setColor(m_color.getColor());
		m_picker.setTitle(m_color.getName());
	}

}
