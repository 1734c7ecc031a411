/*
 * Provides a color-picking window with three red, green and blue scrollers and a sample swatch.
 * Any AWT event reaching the frame recomputes the sample from the current scroller values. The
 * Finished button hides the frame and then calls the ColorChanger given to the constructor, which
 * can read the result with getColor. setColor loads a starting color into the scrollers and
 * refreshes the sample.
 */
package Utilities;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Event;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ColorChooser extends Frame {
	ColorChanger cc;

	ColorChooserSample sample = new ColorChooserSample();

	ColorScroller red = new ColorScroller("Red: 0", new Color(255, 0, 0));

	ColorScroller green = new ColorScroller("Green: 0", new Color(0, 255, 0));

	ColorScroller blue = new ColorScroller("Blue: 0", new Color(0, 0, 255));

	Button done = new Button("Finished - Use this color.");

	public ColorChooser(ColorChanger go) {
		cc = go;
		// Starts hidden, so the owner has to call setVisible(true) itself.
		setVisible(false);
		setResizable(true);
		setLayout(new BorderLayout(5, 5));
		setBackground(Color.white);
		sample.setSize(80, 50);
		setSize(300, 200);
		red.setBackground(Color.white);
		green.setBackground(Color.white);
		blue.setBackground(Color.white);
		Panel tmp = new Panel(new BorderLayout(5, 5));
		tmp.add("West", sample);
		tmp.add("Center", done);
		add("North", tmp);
		tmp = new Panel(new GridLayout(3, 1));
		tmp.add(red);
		tmp.add(green);
		tmp.add(blue);
		add("Center", tmp);
		done.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
				cc.colorChangeDone();
			}
		});
	}

	public Color getColor() {
		// Each getValue call also rewrites that scroller's label with the current number.
		return new Color(red.getValue(), green.getValue(), blue.getValue());
	}

	public void setColor(Color c) {
		red.setValue(c.getRed());
		green.setValue(c.getGreen());
		blue.setValue(c.getBlue());
		changeColor();
	}

	public void changeColor() {
		sample.setColor(getColor());
		sample.repaint();
	}

	public boolean handleEvent(Event e) {
		changeColor();
		// Returning false lets the frame's normal event handling continue after the sample is
		// refreshed.
		return false;
	}
}
