package jv.objectGui;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import jv.object.PsActionSupport;

/**
 * A small button showing an icon of the toolbar, see PsToolbar. Pressing the button sends an
 * action event with the action string as command. If choices were added, pressing the button
 * opens a popup menu of the choices instead, and the selected choice is sent as command.
 */
public class PsToolbarItem extends Canvas implements ActionListener {
	/** Index of the icon in the toolbar strip. */
	protected int				m_iconIndex;
	/** Icon, or null if not available. */
	protected transient Image	m_icon;
	/**
	 * Set as soon as paint has asked for the icon, so the lookup runs once even when it gives
	 * null.
	 */
	protected boolean			m_bIconLoaded;
	/** Command sent when the button is pressed without choices. */
	protected String			m_actionString;
	/** Choices shown in a popup menu. */
	protected Vector			m_choices = new Vector();
	/**
	 * True from a press on the enabled button until the release; the button is then drawn sunken.
	 */
	protected boolean			m_bPressed;
	protected PsActionSupport	m_actionSupport = new PsActionSupport();

	/** Create a button with the icon of given index in the toolbar strip. */
	public PsToolbarItem(int iconIndex) {
		super();
		m_iconIndex = iconIndex;
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				// A disabled button ignores the press, so the later release does nothing either.
				if (!isEnabled()) return;
				m_bPressed = true;
				repaint();
			}
			public void mouseReleased(MouseEvent e) {
				if (!m_bPressed) return;
				m_bPressed = false;
				repaint();
				// The action fires only on a release inside the button, so dragging out cancels
				// it. Enabled is checked again, because it may have changed during the press.
				if (isEnabled() && contains(e.getX(), e.getY()))
					press();
			}
		});
	}

	/** Set the command which is sent when the button is pressed. */
	public void setActionString(String action) {
		m_actionString = action;
	}
	/** Set the only choice, which is the command sent when the button is pressed. */
	public void setChoice(String choice) {
		// Clearing the choices makes a press send this string directly instead of opening a popup.
		m_choices.removeAllElements();
		m_actionString = choice;
	}
	/** Add a choice to the popup menu of the button. */
	public void addChoice(String choice) {
		// Null is ignored, so every popup item gets a label.
		if (choice != null)
			m_choices.addElement(choice);
	}

	public void addActionListener(ActionListener listener) {
		m_actionSupport.addActionListener(listener);
	}
	public void removeActionListener(ActionListener listener) {
		m_actionSupport.removeActionListener(listener);
	}

	/** Handle a press: open the popup menu of choices, or send the action string. */
	protected void press() {
		if (m_choices.isEmpty()) {
			// With no action string set, the command is null.
			m_actionSupport.fireAction(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, m_actionString));
			return;
		}
		PopupMenu popup = new PopupMenu();
		for (int i=0; i<m_choices.size(); i++) {
			MenuItem item = new MenuItem((String)m_choices.elementAt(i));
			item.addActionListener(this);
			popup.add(item);
		}
		// A popup needs a parent before it can be shown, so it is added to this button. It opens
		// just below the button.
		add(popup);
		popup.show(this, 0, getSize().height);
	}
	/** A choice was selected in the popup menu, send it as command. */
	public void actionPerformed(ActionEvent event) {
		// The source becomes this button instead of the menu item, and the chosen label becomes
		// the command.
		m_actionSupport.fireAction(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, event.getActionCommand()));
	}

	public Dimension getPreferredSize() {
		// Three pixels on each side of the icon: 16+6 gives 22.
		return new Dimension(PsToolbar.ICON_SIZE+6, PsToolbar.ICON_SIZE+6);
	}
	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	public void paint(Graphics g) {
		if (!m_bIconLoaded) {
			m_bIconLoaded = true;
			m_icon = PsToolbar.getImage(this, m_iconIndex);
		}
		Dimension d = getSize();
		g.setColor(getBackground() != null ? getBackground() : Color.lightGray);
		// Width-1 and height-1 keep the 3D border inside the component. The rectangle is raised
		// unless the button is pressed.
		g.fill3DRect(0, 0, d.width-1, d.height-1, !m_bPressed);
		// While pressed, the content moves one pixel right and down.
		int off = m_bPressed ? 1 : 0;
		if (m_icon != null) {
			g.drawImage(m_icon, (d.width-PsToolbar.ICON_SIZE)/2+off, (d.height-PsToolbar.ICON_SIZE)/2+off, this);
		} else {
			// Without icon three dots mark the button.
			g.setColor(isEnabled() ? Color.black : Color.gray);
			// Three 2x2 dots lie 4 pixels apart around the centre; a width of 22 puts them at x 6,
			// 10 and 14.
			int y = d.height/2+off;
			for (int i=-1; i<=1; i++)
				g.fillRect(d.width/2+4*i-1+off, y-1, 2, 2);
		}
	}
	public void setEnabled(boolean flag) {
		super.setEnabled(flag);
		// Repaint so that the dots change between black and gray.
		repaint();
	}
}
