package jv.object;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

/**
 * Keeps a list of action listeners and sends action events to them.
 */
public class PsActionSupport {
	/** Registered listeners. */
	protected Vector	m_listener = new Vector();

	public void addActionListener(ActionListener listener) {
		// Null and duplicates are ignored, so each listener receives an event only once.
		if (listener != null && !m_listener.contains(listener))
			m_listener.addElement(listener);
	}
	public void removeActionListener(ActionListener listener) {
		m_listener.removeElement(listener);
	}
	/** Send the event to all registered listeners. */
	public void fireAction(ActionEvent event) {
		// A snapshot lets a listener add or remove listeners while the event is being sent,
		// without skipping entries.
		Object [] list = m_listener.toArray();
		for (int i=0; i<list.length; i++)
			((ActionListener)list[i]).actionPerformed(event);
	}
}
