/*
 * Holds a switch as one open-or-closed flag that toggle flips and draw shows as a vertical symbol
 * with its state written beside it.
 */
package tormetro;

import java.awt.Color;
import java.awt.Graphics;

/** A switch on a vertical wire; it starts open and each click toggles it. */
public class Switch extends Element {
	TormeTro o;

	boolean closed = false;

	public Switch(TormeTro oh, int t) {
		super(t);
		o = oh;
	}

	public boolean isClosed() {
		return closed;
	}

	public void toggle() {
		closed = !closed;
	}

	/**
	 * Each lead is drawn twice, one pixel apart, to make a two-pixel line; the open blade runs
	 * from the lower contact to a point a quarter width right of the upper one.
	 */
	public void draw(Graphics g, int x, int y, int w, int h) {
		g.setColor(Color.black);
		int cx = x + w / 2, top = y + h / 3, bottom = y + 2 * h / 3;
		g.drawLine(cx, y, cx, top);
		g.drawLine(cx + 1, y, cx + 1, top);
		g.drawLine(cx, bottom, cx, y + h);
		g.drawLine(cx + 1, bottom, cx + 1, y + h);
		g.fillOval(cx - 3, top - 3, 7, 7);
		g.fillOval(cx - 3, bottom - 3, 7, 7);
		if (closed) {
			g.drawLine(cx, bottom, cx, top);
			g.drawLine(cx + 1, bottom, cx + 1, top);
		} else {
			g.drawLine(cx, bottom, cx + w / 4, top);
			g.drawLine(cx + 1, bottom, cx + w / 4 + 1, top);
		}
		g.setFont(TormeTro.font);
		g.drawString(closed ? "closed" : "open", cx + 8, y + h / 2);
	}
}
