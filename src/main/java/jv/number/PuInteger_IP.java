package jv.number;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Container;
import java.awt.Scrollbar;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.objectGui.PsSlotLayout;
import jv.objectGui.PsToolbarItem;

/**
 *-------------------------------------------------------------------------
 * PuInteger_IP describes an integer panel for integer input. The
 * panel contains a TextField to show the current value of the integer and in
 * addition it contains a Scrollbar object as well as a PsToolbarItem button
 * which allows retrieving a configuration panel indirectly.
 */
public class PuInteger_IP extends PsPanel implements ActionListener, AdjustmentListener, ItemListener {

	protected PuInteger		 m_number;		// Associated number.
	protected int 			 m_oldValue=0; 	// Old value of integer
	protected int 			 m_newValue=0;  // New value of integer

	protected TextField 	 m_text;		// Show current value of int.
	protected Scrollbar 	 m_scrollbar;	// To change value.
	protected PsToolbarItem  m_toolItem;	// Button to get config. form.
	protected Checkbox		 m_enabledBox;	// Check box for enabling widget.
    
    /**
     * Adjustment event handler for scrollbar to change value.
     */
    public void adjustmentValueChanged(AdjustmentEvent even) {
		if (even.getSource() == m_scrollbar) {
			m_newValue = m_scrollbar.getValue();
			// The scrollbar reports every adjustment, so repeated values are dropped here to avoid
			// redundant updates of the number.
			if (m_oldValue==m_newValue)
				return;
			m_oldValue = m_newValue;
			// Passes this panel as the source, then shows the number's stored value rather than
			// the raw scrollbar value, since the number may have corrected it.
			m_number.setValueFromPanel(m_newValue, this);
			setText(m_text, String.valueOf(m_number.getValue()));
			m_number.update(this);
	   }
    }

	/**
	 * Constructor.
	 */
    public PuInteger_IP() {
		// if class is instantiated then initialize immediately.
		Class O = (class$jv$number$PuInteger_IP != null) ? class$jv$number$PuInteger_IP 
					    : (class$jv$number$PuInteger_IP = class$("jv.number.PuInteger_IP"));
		// Runs init() only when this exact class is constructed, so a subclass can finish its own
		// fields before calling init() itself.
		if (getClass() == O)
			init();
    }

	/**
	 * Item event handler for check box to change active status.
	 */
	public void itemStateChanged(ItemEvent evt) {
		if (evt.getSource() == m_enabledBox) {
			m_number.setEnabled(m_enabledBox.getState());
		} 
	}

	/**
	 * Override super method Set associated number.
	 */
	public void setParent(PsUpdateIf parent)	{
		super.setParent(parent);
		// The parent must be a PuInteger, otherwise this cast throws a ClassCastException.
		m_number = (PuInteger) parent;		
		
		m_insetSizeVerExtra = 1;

		setLayout(new PsSlotLayout(6));	 // Use slot layout.

		// If required add a enabled option checkbox prior to title.
		if (m_number.m_showEnabled) {
			// With the checkbox shown, the title text goes into the checkbox label, which update()
			// sets.
			m_enabledBox = new Checkbox("", isEnabled());
			m_enabledBox.addItemListener(this);
			add("2", m_enabledBox);	
		} else {
			// Slot "2" is always filled so the layout stays the same with or without the checkbox.
			add("2", getTitle("")); // Preserve space for title with empty text.
		}

	    // Create text field to show current value.
		m_text = new TextField(7);
		m_text.addActionListener(this);
		add("1", m_text);

		// Add scroll bar and menu button, combined in same panel.
		Container panel = new PsPanel(new BorderLayout());
		add("3", panel);
		// Create scroll bar.
		m_scrollbar = new Scrollbar(Scrollbar.HORIZONTAL);
		m_scrollbar.addAdjustmentListener(this);
		panel.add(m_scrollbar, BorderLayout.CENTER);

		// Create configuration button to get config. panel.
		m_toolItem = new PsToolbarItem(43);
		m_toolItem.addActionListener(this);
		m_toolItem.setChoice("Open configuration panel");
		panel.add(m_toolItem, BorderLayout.EAST);
    }

    /**
     * Update panel with current data of integer.
     */
    public boolean update(Object par_o)	{ // EVENT
		// Without an associated number there is nothing to show, so the event is treated as
		// handled.
		if (m_number==null ) {
			PsDebug.warning("missing integer"); 
			return true;
		}
		
		if (par_o==m_number) {
			String strLabel = m_number.getName();
			String strSym = m_number.getSymbol();
			if (strSym != null) {
				strLabel = strLabel+" ("+strSym+")"; 
			} 
			setTitle(strLabel);

			if (m_enabledBox != null) {
				m_enabledBox.setLabel(strLabel);
				m_enabledBox.validate();
			}

			setText(m_text, String.valueOf(m_number.getValue()));

			if ( m_scrollbar.getUnitIncrement() != 
				 m_number.m_lineIncr )
				m_scrollbar.setUnitIncrement(m_number.m_lineIncr);
			if ( m_scrollbar.getBlockIncrement() != 
				 m_number.m_pageIncr )
				m_scrollbar.setBlockIncrement(m_number.m_pageIncr);
			
			// The scrollbar maximum is m_maximum plus the visible amount, because AWT caps the
			// value at maximum minus visible amount. For example, a range of 0..10 with page
			// increment 2 gives setValues(v, 2, 0, 12), so the thumb can reach 10.
			m_scrollbar.setValues(m_number.m_value, 
									m_number.m_pageIncr,	// visible amount
									m_number.m_minimum,		// minimum
									m_number.m_maximum
									+m_number.m_pageIncr);	// maximum
			// Keeps m_oldValue in step with the number, so the next scrollbar event is compared
			// against the value shown, not a stale one.
			m_oldValue = m_number.m_value;
			// Re-applies the enabled state when either the panel or the configuration button is
			// out of step with the number's flags.
			if (isEnabled()!=m_number.m_bEnabled ||
				m_toolItem.isEnabled()!=m_number.m_bEnabledConfigButton) {
				setEnabled(m_number.m_bEnabled);
			}

			if (m_number.getBackground() != null) {
				setBackColor(m_number.getBackground());
			}
		
		} else {
			// Events from sources other than the number are handled by the superclass.
			return super.update(par_o);
		}
		return true;
    }

    /**
     * Action events of text field and toolbar button.
     */
	public void actionPerformed(ActionEvent evt)	{ // EVENT
		Object source = evt.getSource();

		// If triggered then update value from text field.
		if (source == m_text)	{

			String strFnct = m_text.getText();
			// An empty text field is ignored and leaves the value unchanged.
			if (PuString.isEmpty(strFnct))
				return;
			try {
				int val = Integer.parseInt(strFnct);
 
				// Enlarge bounds if SHIFT modifier is pressed.
				if ((evt.getModifiers() & ActionEvent.SHIFT_MASK) != 0) {
				  // set new bounds.
				  m_number.enlargeBounds(val);
				} 
					
				// The stored value may differ from the typed one, so the text field is rewritten
				// with the corrected value before the scrollbar is moved.
				m_number.setValueFromPanel(val, this);
				// Fetch allowed value.
				if ( (m_number.getValue()) != val ) {
					val = m_number.getValue(); // fetch corrected value.
					setText(m_text, String.valueOf(val));
				}
				m_scrollbar.setValue(val);
				m_oldValue = val;
			} catch (NumberFormatException NFE) {
				PsDebug.warning("wrong format = "+strFnct);
				// On unparsable input the text field reverts to the current value and no update is
				// sent.
				setText(m_text, String.valueOf(m_number.getValue()));
				return; // no update necessary
			}
			m_number.update(this);
		} 
		else if (source == m_toolItem) {
			 PuInteger_CP IP2 = new PuInteger_CP(m_number);
			 IP2.init( m_number.m_minimum, 
					   m_number.m_maximum, 
					   m_number.m_lineIncr,
					   m_number.m_pageIncr);
			 IP2.setParent(this);
			 IP2.setVisible(true);
			 // update parent number depending on the user action.
			 if (IP2.getUserAction()==4)
				 m_number.update(m_number);
		} 

	 }

	 
	 //--- IMPLEMENT: PsPanel ---
    /**
     * Initialize widget.
     */
    public void init()	{
		super.init();
    }

    /**
     * Enable or disable the widget.
     */
	public void setEnabled(boolean state)	{ // EVENT
		if (m_number != null) {
			// Always inactive if box is toggled to be inactive.
			setEnabled(m_toolItem, state && m_number.m_bEnabledConfigButton);
		} else
			setEnabled(m_toolItem, state);
		setEnabled(m_lTitle, state);
		setEnabled(m_text, state);
		setEnabled(m_scrollbar, state);
	}

    	// Cached class object for the class lookup in the constructor.
    	private static Class class$jv$number$PuInteger_IP;

    	private static Class class$(String arg) {
		try {
			return Class.forName(arg);
		} catch (ClassNotFoundException ex) {
			// A missing class is turned into an error, since this class itself must be loadable.
			throw new NoClassDefFoundError(ex.getMessage());
		}
    }
}
