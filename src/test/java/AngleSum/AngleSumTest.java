/*
 * Drives the angle-sum tool with synthetic mouse events. It checks that a quadrilateral and its
 * copies, each one a half-turn of the one before about an edge midpoint, fill the full angle
 * around one vertex. It also checks that undo removes the last copy.
 */
package AngleSum;

import static org.junit.Assert.*;

import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.junit.Test;

import Utilities.Custom;

public class AngleSumTest {
	/**
	 * Builds the event with rounded coordinates and calls the canvas handler directly on the event
	 * thread. Any id other than pressed or dragged goes to mouseReleased. The canvas is then
	 * painted at once, so its state is settled before the call returns.
	 */
	private static void press(final ShapeCanvas c, final int id, final double x, final double y) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			MouseEvent e = new MouseEvent(c, id, 0, 0, (int) Math.round(x), (int) Math.round(y), 1, false);
			if (id == MouseEvent.MOUSE_PRESSED) c.mousePressed(e);
			else if (id == MouseEvent.MOUSE_DRAGGED) c.mouseDragged(e);
			else c.mouseReleased(e);
			c.paintImmediately(c.getBounds());
		});
	}

	/**
	 * Returns the first index i below s.n whose point gives Shape.d below 1 against p, or -1 when
	 * none does.
	 */
	private static int at(Shape s, Vertex p) {
		for (int i = 0; i < s.n; i++)
			if (Shape.d(s.v[i], p) < 1) return i;
		return -1;
	}

	@Test
	public void rotatedQuadrilateralsCloseAroundAVertex() throws Exception {
		AngleSum_2 tool = new AngleSum_2();
		Custom frame = new Custom(tool, "anglesum");
		try {
			tool.go(Custom.QUAD, "quadrilateral");
			tool.go(99, "fast");
			ShapeCanvas c = (ShapeCanvas) tool.getComponent(1);
			Vector shapes = c.getShapes();
			Shape base = (Shape) shapes.get(0);
			// make the quadrilateral irregular by dragging a vertex
			press(c, MouseEvent.MOUSE_PRESSED, base.v[2].x, base.v[2].y);
			press(c, MouseEvent.MOUSE_RELEASED, base.v[2].x - 30, base.v[2].y + 20);
			Vertex p = base.v[0];
			double sum = 0;
			for (int k = 0; k < 4; k++) {
				Shape s = (Shape) shapes.get(k);
				// prev wraps around: for j = 0 and n = 4 it is 3.
				int j = at(s, p), n = s.n, prev = (j + n - 1) % n;
				double a1 = Math.atan2(s.v[prev].y - p.y, s.v[prev].x - p.x), a2 = Math.atan2(s.v[(j + 1) % n].y - p.y, s.v[(j + 1) % n].x - p.x);
				double a = Math.abs(a1 - a2);
				// The atan2 difference is folded into 0..π, so a raw 300 degrees counts as 60.
				sum += a > Math.PI ? 2 * Math.PI - a : a;
				if (k == 3) break;
				// half-turn about the midpoint of the edge at p that the previous shape does not share
				int e = k > 0 && at((Shape) shapes.get(k - 1), s.v[(j + 1) % n]) >= 0 ? prev : j;
				press(c, MouseEvent.MOUSE_PRESSED, (s.v[e].x + s.v[(e + 1) % n].x) / 2, (s.v[e].y + s.v[(e + 1) % n].y) / 2);
				// Waits up to 100 polls of 50 ms for the animation to end and the new copy to
				// appear, then 100 ms more.
				for (int i = 0; i < 100 && (c.animateObject != null || shapes.size() < k + 2); i++) Thread.sleep(50);
				Thread.sleep(100);
				assertEquals(k + 2, shapes.size());
				Shape copy = (Shape) shapes.get(k + 1);
				// the copy is the half-turn of its parent about the edge midpoint
				double mx = (s.v[e].x + s.v[(e + 1) % n].x) / 2, my = (s.v[e].y + s.v[(e + 1) % n].y) / 2;
				for (int i = 0; i < n; i++) {
					assertEquals("shape " + k, 2 * mx - s.v[i].x, copy.v[i].x, 1e-6);
					assertEquals(2 * my - s.v[i].y, copy.v[i].y, 1e-6);
				}
			}
			// the four angles of the quadrilateral meet at the vertex and fill it
			assertEquals(360, Math.toDegrees(sum), 1e-6);
			tool.go(Custom.UNDO, null);
			// Three copies made four shapes; undo leaves three.
			assertEquals(3, shapes.size());
		} finally {
			frame.dispose();
		}
	}
}
