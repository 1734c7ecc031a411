// Stand-in for the outside ACME GUI widgets (Acme.GuiUtils and message boxes, shipped with the
// original viewer library as jvx.thirdParty.acmeGui, not in this tree): plain AWT dialogs.
package jvx.thirdParty.acmeGui;

import java.awt.AWTEventMulticaster;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Non-modal box shown while a computation runs, with a Stop button. Pressing the button
 * sends an action event with this box as source to the registered listeners.
 */
public class BusyBox extends MessageDialog {
	private ActionListener	m_listener;

	public BusyBox(Frame frame, String message) {
		super(frame, "Busy", GuiUtils.noticeIcon(frame), message, new String[] {"Stop"}, false);
	}
	public synchronized void addActionListener(ActionListener l) {
		m_listener = AWTEventMulticaster.add(m_listener, l);
	}
	public synchronized void removeActionListener(ActionListener l) {
		m_listener = AWTEventMulticaster.remove(m_listener, l);
	}
	/** Show the box. */
	public void start() {
		setVisible(true);
	}
	/** Hide the box after the computation has finished. */
	public void done() {
		dispose();
	}
	public void actionPerformed(ActionEvent event) {
		ActionListener l = m_listener;
		if (l != null)
			l.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Stop"));
		super.actionPerformed(event);
	}
}
