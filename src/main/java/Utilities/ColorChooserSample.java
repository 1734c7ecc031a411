package Utilities;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;

/** The preview of a ColorChooser: fills itself with the chosen colour. */
public class ColorChooserSample extends Canvas {
	private Color color = Color.black;

	public void setColor(Color c) {
		color = c;
	}

	public void paint(Graphics g) {
		g.setColor(color);
		g.fillRect(0, 0, getWidth(), getHeight());
	}
}
