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
 * This class is a subnode panel of class PuDouble. <br>
 * The panel offers a text item, a scrollbar and a toolbar item to display and
 * edit the double number.
 */

public class PuDouble_IP extends PsPanel implements ActionListener,
		AdjustmentListener, ItemListener {

	protected PuDouble m_number; // The parent PuDouble which has this panel.
	protected int m_oldValue = 0, // Used to count incremental changes with
									// scrollbar.
			m_newValue = 0;
	protected TextField m_text; // Textfield to show and to edit number.
	protected Scrollbar m_scrollbar; // The scrollbar for slider position adjustment.

	protected PsToolbarItem m_toolItem;

	protected Checkbox m_enabledBox;

	/** Called for adjustment events */
	public void adjustmentValueChanged(AdjustmentEvent updateEvent) {
		if (updateEvent.getSource() == m_scrollbar) {
			m_newValue = updateEvent.getValue(); // determine value as int
			// The scrollbar can report the same position repeatedly; such events are ignored so
			// the value is not stepped twice.
			if (m_oldValue == m_newValue) {
				return;
			}
			m_oldValue = m_newValue;
			switch (updateEvent.getAdjustmentType()) {
			case AdjustmentEvent.UNIT_INCREMENT:
				// Unit and block moves step the double by its own increments rather than mapping
				// the scrollbar position, so the value is not limited to the slider grid.
				m_number.setValueFromPanel(m_number.m_value + m_number.m_lineIncr, this);
				break;

			case AdjustmentEvent.UNIT_DECREMENT:
				m_number.setValueFromPanel(m_number.m_value - m_number.m_lineIncr, this);
				break;

			case AdjustmentEvent.BLOCK_DECREMENT:
				m_number.setValueFromPanel(m_number.m_value - m_number.m_pageIncr, this);
				break;

			case AdjustmentEvent.BLOCK_INCREMENT:
				m_number.setValueFromPanel(m_number.m_value + m_number.m_pageIncr, this);
				break;

			// Dragging maps the integer slider position directly to a value.
			case AdjustmentEvent.TRACK:
				m_number.setIntValue(m_newValue);
				break;

			default:
				break;
			}
			// Shows the value rounded to m_shownAccuracy, e.g. accuracy 100 and value 1.23456 show
			// 1.23.
			PsPanel.setText(m_text, String.valueOf(Math.rint(m_number.m_shownAccuracy	* m_number.getValue())	/ m_number.m_shownAccuracy));
			m_number.update(this);
		}
	}

	/**
	 * Constuctor: create a subpanel for a PuDouble node.
	 */
	public PuDouble_IP() {
		if (getClass() == PuDouble_IP.class)
			init();
	}

	/** Called for Item events */
	public void itemStateChanged(ItemEvent itemEvent) {
		if (itemEvent.getSource() == m_enabledBox) {
			m_number.setEnabled(m_enabledBox.getState());
		}
	}

	/** Switch on parent, beware that parent is set before call to init().  */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_number = (PuDouble) parent;
		m_insetSizeVerExtra = 1;
		setLayout(new PsSlotLayout(6));
		if (m_number.m_showEnabled) {
			add("2", m_enabledBox = new Checkbox("", isEnabled()));
			m_enabledBox.addItemListener(this);
		} else {
			add("2", getTitle(""));
		}
		m_text = new TextField(7);
		m_text.addActionListener(this);
		add("1", m_text);
		Container cont = new PsPanel(new BorderLayout());
		add("3", cont);
		m_scrollbar = new Scrollbar(Scrollbar.HORIZONTAL);
		m_scrollbar.addAdjustmentListener(this);
		cont.add(m_scrollbar, "Center");
		m_toolItem = new PsToolbarItem(43);
		m_toolItem.addActionListener(this);
		m_toolItem.setChoice("Open configuration panel");
		cont.add(m_toolItem, "East");
	}

	/** Notification of a node that its observerd number has changed. */
	public boolean update(Object event) {
		if (m_number == null) {
			PsDebug.warning("missing double");
			return true;
		} 
		else if (event == m_number) {
			String name = m_number.getName();
			String symbol = m_number.getSymbol();
			if (symbol != null) {
				name = name + " (" + symbol + ")";
			}
			setTitle(name);
			if (m_enabledBox != null) {
				m_enabledBox.setLabel( name);
				m_enabledBox.validate();
			}
			PsPanel.setText(m_text, String.valueOf(Math.rint(m_number.m_shownAccuracy	* m_number.getValue())	/ m_number.m_shownAccuracy));
			if (m_scrollbar.getUnitIncrement() != 1) {
				 m_scrollbar.setUnitIncrement( 1);
			}
			// The scrollbar range is the number of increments plus the page size, because the
			// maximum reachable value of an AWT scrollbar is its maximum minus the visible amount.
			if (m_scrollbar.getBlockIncrement() != m_number.m_iPageIncr) {
				m_scrollbar.setBlockIncrement( m_number.m_iPageIncr);
			}
			m_scrollbar.setValues(m_number.m_iValue, m_number.m_iPageIncr, 
				0, m_number.m_numOfIncrements+m_number.m_iPageIncr);
			// Syncs the remembered position so the next adjustment event is not mistaken for a
			// user move.
			m_oldValue = m_number.m_iValue;
			// Enabling is also redone when only the config button state differs, because
			// setEnabled also sets the tool item.
			if (isEnabled() != m_number.m_bEnabled || m_toolItem.isEnabled() != m_number.m_bEnabledConfigButton) {
				setEnabled( m_number.m_bEnabled);
			}
			if(m_number.getBackground()!=null)
				setBackColor(m_number.getBackground());
			return true;
		} else {
			return super.update( event);
		}
	}

	/**
	 * Called if the user presses "return" at the text item or if the user
	 * presses the button to open the configuration panel.
	 */
	public void actionPerformed(ActionEvent actionEvent) {
		// Switch on event source.
		Object source = actionEvent.getSource();
		if (source == m_text) { // User has pressed return in text box, so
								// change number
			String stringValue = m_text.getText();
			if (PuString.isEmpty( stringValue)) {
				return;
			}
			try {
				double value = (new Double( stringValue)).doubleValue();
				// With Shift held the bounds are enlarged to include the typed value instead of
				// clamping it.
				if ((actionEvent.getModifiers() & ActionEvent.SHIFT_MASK) != 0) {
					m_number.enlargeBounds( value);
				}
				m_number.setValueFromPanel( value, this);
				this.m_scrollbar.setValue(m_number.m_iValue);
				m_oldValue = m_number.m_iValue;
			} catch (NumberFormatException ex) {
				setText( m_text, String.valueOf( m_number.getValue()));
				return;
			}
			m_number.update( this);
		} 
		else if (source == m_toolItem) { // User has pressed the toolbar button.
			// Start configuration dialog.
			PuDouble_CP dialog = new PuDouble_CP(m_number);
			dialog.init(m_number.m_minimum, m_number.m_maximum,
					m_number.m_lineIncr, m_number.m_pageIncr, m_number.m_shownAccuracy);
			dialog.setParent(this);
			// Display the configuration panel.
			dialog.setVisible(true);
			// Other panels are notified only when the dialog ends with user action 4.
			if (dialog.getUserAction() == 4) {
				m_number.update( m_number); // Let other panels know of change.
			}
		}
	}

	public void init() {
		super.init();
	}

	public void setEnabled( boolean state) {
		// Since m_toolItem is not a child of this panel
		// it does not get the corresponding PsPanel.setEnabled() calls and hence
		// has to be managed separately
		if ( m_number != null)
			PsPanel.setEnabled( m_toolItem, state && m_number.m_bEnabledConfigButton);
		else
			PsPanel.setEnabled( m_toolItem, state);
		PsPanel.setEnabled( m_lTitle, state);
		PsPanel.setEnabled( m_text, state);
		PsPanel.setEnabled( m_scrollbar, state);
	}
}
