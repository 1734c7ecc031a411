package Utilities;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Swing action that holds a target and a fixed command code, and turns an action, item or change
 * event into the same target.go call. getKey exposes the code to its callers.
 */
public class Actions extends AbstractAction implements ItemListener,
		ChangeListener {
	private int action;

	private ActionInterface target;

	public Actions(ActionInterface t, int act, String s, Icon icon) {
		super(s, icon);
		target = t;
		action = act;
	}

	public Actions(ActionInterface t, int act, String s) {
		super(s);
		target = t;
		action = act;
	}

	public int getKey() {
		return action;
	}

	public void actionPerformed(ActionEvent actionevent) {
		// "Name" is the Action name key. When no name was set, the event's action command is sent
		// in its place.
		String s = (String) getValue("Name");
		if (s == null) {
			s = actionevent.getActionCommand();
		}
		target.go(action, s);
	}

	public void itemStateChanged(ItemEvent e) {
		String s = (String) getValue("Name");
		// Item and change events always send the stored name, which may be null.
		target.go(action, s);
	}

	public void stateChanged(ChangeEvent e) {
		String s = (String) getValue("Name");
		target.go(action, s);
	}
}
