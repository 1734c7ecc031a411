package jv.number;

import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.vecmath.PiVector;

/**
 * This class is derived from PsPanel and implements a panel containing
 * a panel with text fields to display and modify an integer vector.
 */
public class PiVector_IP extends PsPanel implements ActionListener {
/// Pointer to a vector.
 /**
  * This class displays and modifies the contents of an integer vector.
  * Since a vector belongs to this user interface panel its data must be
  * passed to the panel calling the setVector() method.
  * Items must not be added or deleted from the vector by this class.
  * The length of the vector is determined by a setVector() call,
  * and is viewed as fixed.
  */
 protected PiVector m_vector;
 
// Length of vector.
 /**
  * The length variable defines the length of the vector to be displayed.
  * The length must be set before the interface panel is viewed.
  */
 protected int m_length;

// Panel containing text fields.
 /**
  * This panel is filled with suitable many text fields to display the entries
  * of the vector. The panel is modified when a vector is set to the panel.
  * @see #setVector()
  */
 protected Panel m_pVector;

// Text fields displaying vector entries.
 /**
  * This member variable contains the text fields displaying the entries
  * of the vector.
  */
 protected TextField m_text[];

/**
 * Empty constructor.
 */
 public PiVector_IP() {
  super();
  // Only the exact class runs init() here, so a subclass is not initialized before its own
  // constructor has set up its fields; a subclass must then call init() itself.
  if((PiVector_IP.class) == getClass()) init();
 }

/**
 * Set the vector to be displayed and modified.
 * @param vectorObj to be displayed.
 * @return true on success or false on error.
 */
 public boolean setVector(PiVector vectorObj) {
  if(vectorObj == null) {
   PsDebug.warning("missing argument");
   return false;
  }
  // setLength() rejects more than five entries, and in that case m_vector keeps the previously set
  // vector.
  if(setLength(vectorObj.getSize()) == false) {
   PsDebug.warning("invalid length");
   return false;
  }
   // The vector is stored by reference, so edits in the text fields write straight into the
   // caller's vector.
   m_vector = vectorObj;
   update(m_vector);
   return true;
 }

/**
 * Retrieve the vector being displayed and modified.
 * @return the vector being displayed.
 */
 public PiVector getVector() {
  return m_vector;
}

/**
 * In the update method all internally displayed quantities are changed.
 * The update method is called when a notification is received that
 * some quantity changed. The event indicates which quantity has changed.
 * According to this the corresponding fields are updated.
 * @param event reference to the object that changed.
 */
 public boolean update(Object event) {
  if(event == null) {
   PsDebug.warning("missing event");
   return false;
  }
  if(m_vector == null) {
   PsDebug.warning("missing vector");
   return false;
  }
  // Only the displayed vector itself refreshes the fields; any other event goes to the superclass.
  if(event == m_vector) {
   for(int i = 0; i < m_length; i++) {
    PsPanel.setText(m_text[i], String.valueOf(m_vector.getEntry(i)) );
   }
   return true;
  }
  return super.update(event);
 }

/**
 * The actionPerformed method must be overwritten to react on actions
 * triggered in the text fields.
 * The method is called from a listener registered earlier.
 * @param event reference to event.
 */
 public void actionPerformed(ActionEvent event) {
  // Check whether a vector exists.
  if(m_vector == null) {
   PsDebug.warning("missing vector, return");
   return;
  }
  Object source = event.getSource();
  // Check text fields.
  for(int i = 0; i < m_length; i++) {
   if(source == m_text[i]) {
    String txt = m_text[i].getText();
    // Empty input is ignored and leaves both the entry and the field unchanged.
    if(PuString.isEmpty(txt)) return;
    try {
     m_vector.setEntry(i, Integer.parseInt(txt) );
     // The parent learns of the change only after the entry has been written.
     m_parent.update(this);
    } catch(NumberFormatException ex) {
     PsDebug.warning("wrong format = "+txt);
     // On a parse error the field shows the stored entry again, so the display never keeps text
     // that differs from the vector.
     m_text[i].setText( String.valueOf(m_vector.getEntry(i)) );
    }
    return;
   }
  }
 }

/**
 * Initialization of all components of this Panel.
 */
 public void init() {
  super.init();
  // The title label takes the left cell and the panel of text fields the right cell.
  this.setLayout(new GridLayout(1, 2));
    // Vector title label.
   m_lTitle = new Label();
   this.add(m_lTitle);

    // Vector list display.
   m_pVector = new Panel();
   this.add(m_pVector);
 }

/**
 * Enable or disable the panel.
 * @param state decides whether to enable or disable the object.
 */
 public void setEnabled(boolean state) {
  // Nothing happens when the state is unchanged, so children are not toggled again.
  if(isEnabled() == state) return;
  super.setEnabled(state);
  PsPanel.setEnabled(m_lTitle, state);
  for(int i = 0; i < m_length; i++) PsPanel.setEnabled(m_text[i], state);
 }

/**
 * Set the length of the vector displayed in this interface panel.
 * @param length of the vector to be viewed and modified.
 * @return flag whether the setting was successful.
 */
 protected boolean setLength(int length) {
  // Equal length keeps the existing fields and listeners. Because m_length starts at 0, a first
  // vector of size 0 leaves m_text null, and the loops over m_length never touch it.
  if(length == m_length)
		  return true;
  // At most five text fields fit in one row; negative lengths are not caught here.
  if(length > 5) {
   PsDebug.warning("vector length="+length+" too large");
   return false;
  }
  // m_length is set before the fields are rebuilt, so the new layout and arrays use the new size.
  m_length  = length;

  // Set TextField displays.
  m_pVector.removeAll();

  if(m_text == null || m_text.length != m_length) {
    // Remove previously existing text fields.
   if(m_text != null) {
    // Listeners are taken off the old fields so that discarded fields can no longer call
    // actionPerformed.
    for(int i = 0; i < m_text.length; i++) m_text[i].removeActionListener(this);
   }
   m_pVector.setLayout(new GridLayout(1, m_length));
   m_text = new TextField[m_length];

    // Add new text fields.
   for(int i = 0; i < m_length; i++) {
    m_text[i] = new TextField();
    m_text[i].addActionListener(this);
	m_pVector.add(m_text[i]);
   }
   // The panel is laid out again so that the new fields get sizes and become visible.
   m_pVector.validate();
  }
  return true;
 }

}
