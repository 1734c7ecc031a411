/*
 * Provides one color channel as a labeled horizontal scrollbar with a range of 0 to 255. Reading
 * the value also refreshes the label's number.
 */
package Utilities;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Scrollbar;

public class ColorScroller extends Panel {
	public Scrollbar scroller = new Scrollbar(Scrollbar.HORIZONTAL);

	public Label label;

	public ColorScroller(String s, Color c) {
		label = new Label(s);
		setLayout(new GridLayout(2, 1));
		add(label);
		add(scroller);
		label.setForeground(c);
		scroller.setForeground(c.darker());
		// Value 0, visible amount 15, maximum 255 + 15 so values span 0 to 255, as AWT Scrollbar defines these arguments.
		scroller.setValues(0, 15, 0, 255 + 15);
	}

	public int getValue() {
		String s = label.getText();
		int v = scroller.getValue();
		// Keeps the label text up to and including the colon and appends the value, so "Red: 0" at
		// position 128 becomes "Red: 128".
		label.setText(s.substring(0, s.indexOf(':') + 1) + " " + v);
		return v;
	}

	public void setValue(int value) {
		scroller.setValue(value);
	}
}
