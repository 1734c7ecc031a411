package AngleSum;

import java.awt.Color;
import java.awt.Graphics;

public class Vertex {

	// for encoding
	public static String VERTEX_ENCODING_DELIMITER = ":";

	public double x, y;
	public Color c;
	public String label;
	public boolean paintLabel = true;

	public static final int RADIUS = 3;

	public Vertex() {
		label = null;
		c = Color.blue;
	}
	public Vertex(double x, double y, String label) {
		this();
		this.x = x;
		this.y = y;
		this.label = label;
	}

	public int x() { return (int) x; }
	public int y() { return (int) y; }


	public String toString() {
		return new String(label + "(" + x + "," + y + ")");
	}
	
	public String encode() {
		String e = VERTEX_ENCODING_DELIMITER;
		// Fields in order: x, y, label, color as packed RGB, and whether the label is painted.
		return x + e + y + e + label + e + c.getRGB() + e + paintLabel;
	}

	// check to see if we've clicked the point
	public Vertex checkClick(double cx, double cy, double r)
	{
		// Uses the sum of x and y distances, so the hit area is a diamond, not a circle, of
		// half-width r.
		if (Math.abs(cx - x) + Math.abs(cy - y) < r) { return this; }
		return null;
	}
	public Vertex checkClick(double cx, double cy)
	{
		// Default hit size is 6 pixels.
		return checkClick(cx, cy, 6.0);
	}

	// static paint a vertice point given center x, y, and radius
	public static final void paint(Graphics g, int x, int y, int r) {

		// draw vertex in the current color with a black outline
		g.fillOval(x - r, y - r, 2 * r, 2 * r);
		// Leaves the graphics color set to black for whatever draws next.
		g.setColor(Color.black);
		g.drawOval(x - r, y - r, 2 * r, 2 * r);
	}

	// paint (public)
	public void paint(Graphics g) {
		// An angle of pi/2 puts the label below the point, since screen y grows downward.
		paint(g, Math.PI/2);
	}

	// paint an vertex using the radius
	public void paint(Graphics g, double angle)
	{

		// set the color proper
		g.setColor(c);

		// draw vertex and RADIUS
		paint(g, (int) x, (int) y, RADIUS);

		// draw the label at a constant offset
		if (label != null && paintLabel) {
			double offset = 12.0;
			// The -6 and +6 shift the text start so the label sits roughly centered on the offset
			// point.
			g.drawString(label, (int) (x + offset * Math.cos(angle)) - 6, (int) (y + offset * Math.sin(angle)) + 6);
		}
	}
}
