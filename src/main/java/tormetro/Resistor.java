package tormetro;

import java.awt.Color;
import java.awt.Graphics;

/** A resistor on a horizontal wire, drawn as a zigzag with its resistance. */
public class Resistor extends Element {
	TormeTro o;

	/**
	 * Whole ohms from 1 to 10. The values 1 and 10 come half as often as the others, because
	 * round(9r) is 0 only for r below 1/18.
	 */
	double resistance;

	public Resistor(TormeTro oh, int t) {
		super(t);
		o = oh;
		// a whole number of ohms from 1 to 10
		resistance = 1 + Math.round(9 * Math.random());
	}

	public double resistance() {
		return resistance;
	}

	public void draw(Graphics g, int x, int y, int w, int h) {
		g.setColor(Color.black);
		// The zigzag fills the middle half of the width. Plain wire runs from each end to it.
		int cy = y + h / 2, x0 = x + w / 4, x1 = x + 3 * w / 4, teeth = 6;
		g.drawLine(x, cy, x0, cy);
		g.drawLine(x1, cy, x + w, cy);
		int px = x0, py = cy;
		for (int i = 1; i <= teeth; i++) {
			int nx = x0 + (x1 - x0) * i / teeth;
			// The last point comes back to the centre line, so the zigzag meets the outgoing wire
			// level.
			int ny = i == teeth ? cy : cy + (i % 2 == 1 ? -h / 8 : h / 8);
			g.drawLine(px, py, nx, ny);
			// A second line one pixel lower makes the stroke two pixels thick.
			g.drawLine(px, py + 1, nx, ny + 1);
			px = nx;
			py = ny;
		}
		g.setFont(TormeTro.font);
		// The value prints as a double, so 3 ohms reads "3.0 ohm".
		g.drawString(Double.toString(resistance) + " ohm", x + w / 5, y + h - 9);
	}
}
