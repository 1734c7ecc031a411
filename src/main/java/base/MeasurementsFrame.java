/*
 * AWT window holding one text area; it starts hidden, hides rather than closes when the user
 * closes it, and callers fill it through setText.
 */
package base;

import java.awt.Frame;
import java.awt.TextArea;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class MeasurementsFrame extends Frame {

	private TextArea text = new TextArea();
	
	public MeasurementsFrame() {
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {setVisible(false); }
		});	
		setSize(200, 200);
		setVisible(false);
		add(text);

	}

	public void setText(String t) {
		text.setText(t);
	}
	
}
