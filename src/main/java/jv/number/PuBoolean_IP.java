package jv.number;

import java.awt.Checkbox;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * This class implements panels to display boolean value objects
 * and response to user interactions.
 */
public class PuBoolean_IP extends PsPanel implements ItemListener {
/// Reference to the boolean.
 /**
  * Pointer to the boolean displayed in this class.
  */
 protected PuBoolean m_boolean;

// Display for switch.
 /**
  * A checkbox is used to display and toggle the state of the switch.
  */
 protected Checkbox  m_checkbox;

/**
 * Constructor.
 */
 public PuBoolean_IP() {
  super();
  // As in the other panels, init() runs only for this exact class so that subclasses can finish
  // construction first.
  if((PuBoolean_IP.class) == getClass()) init();
 }

/**
 * The itemStateChanged method must be overwritten to react on actions
 * triggered for the checkbox.
 * The method is called from a listener registered earlier.
 * @param event reference to event.
 */
 public void itemStateChanged(ItemEvent event) {
  if(event.getSource() == m_checkbox) {
   boolean state = m_checkbox.getState();
   // Checking for an unchanged state stops the checkbox from echoing back a change that update()
   // caused itself.
   if(state == m_boolean.getState() ) return;
   m_boolean.setState(state);
   // setState() has already refreshed the panels; the extra update(this) passes the change on to
   // the boolean's owner.
   m_boolean.update(this);
  } 
 }

/**
 * Set parent object to receive updates. Overwriting
 * implementation cared about separate type of parent.
 * @param parent new parent to which interface is to send updates.
 */
 public void setParent(PsUpdateIf parent) {
  super.setParent(parent);
  // The parent must be a PuBoolean, otherwise this cast throws ClassCastException.
  m_boolean = (PuBoolean)parent;
 }

/**
 * In the update method all internally displayed quantities are changed.
 * The update method is called when a notification is received that
 * some quantity changed. The event indicates which quantity has changed.
 * According to this the corresponding fields are updated.
 * @param event reference to the object that changed.
 */
 public boolean update(Object event) {
  if(m_boolean == null){
   PsDebug.warning("missing boolean");
   // A panel without a boolean is not treated as an error and reports success.
   return true;
  }
  // Check whether real change or default setup or other event.
  if(event == m_boolean) {
   String txt= m_boolean.getName();
   String symbol= m_boolean.getSymbol();
   // A symbol, if present, is shown in parentheses after the name, e.g. "Scale (s)".
   if(symbol != null) txt = txt + " ("+symbol+")";
   PsPanel.setLabel(m_checkbox,txt);
   PsPanel.setState(m_checkbox, m_boolean.getState());
   PsPanel.setEnabled(m_checkbox,m_boolean.isEnabled());
   // A null background keeps the panel's current colour.
   if(m_boolean.getBackground() != null)
    setBackColor(m_boolean.getBackground());
   return true;
  }
  return super.update(event);
 }

/**
 * Initialization of the components of the Panel.
 */
 public void init() {
  super.init();
  // This adds one extra unit of vertical inset around the checkbox.
  m_insetSizeVerExtra= 1;

   // Toggle button.
  m_checkbox= new Checkbox();
  m_checkbox.addItemListener(this); 
  add(m_checkbox);

 }

/**
 * Enable or disable the panel.
 * @param state decides whether to enable or disable the object.
 */
 public void setEnabled(boolean state) {
  super.setEnabled(state);
  PsPanel.setEnabled(m_checkbox, state);
 }

}
