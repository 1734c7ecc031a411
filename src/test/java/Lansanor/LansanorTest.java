package Lansanor;

import static org.junit.Assert.*;

import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import org.junit.Test;

import Utilities.Custom;

public class LansanorTest {
	/**
	 * Calls the canvas listener directly inside invokeAndWait, so the canvas state has settled by
	 * the time this returns.
	 */
	private static void mouse(final LansanorCanvas c, final int id, final int x, final int y) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			MouseEvent e = new MouseEvent(c, id, 0, 0, x, y, 1, false);
			if (id == MouseEvent.MOUSE_PRESSED) c.mousePressed(e);
			else if (id == MouseEvent.MOUSE_DRAGGED) c.mouseDragged(e);
			else c.mouseReleased(e);
		});
	}

	/** Makes a tile at (x,y), turns it, and drags it so its corner i lands on corner j of tile t. */
	private static void drop(LansanorCanvas c, int x, int y, int turns, int i, Tile t, int j) throws Exception {
		mouse(c, MouseEvent.MOUSE_PRESSED, x, y);
		for (int k = 0; k < turns; k++) c.rotate(true);
		Tile cur = c.curTile;
		// Tile coordinates are in hundredths of a pixel at size 100, so they are scaled to screen
		// pixels; e.g. xc 300 at size 50 is 150 px.
		int sx = cur.xc * c.size / 100, sy = cur.yc * c.size / 100;
		// The first press made the tile; this second press at its centre picks it up.
		mouse(c, MouseEvent.MOUSE_PRESSED, sx, sy);
		// Pixel offset that carries corner i of the held tile onto corner j of t.
		int dx = (t.xp[j] - cur.xp[i]) * c.size / 100, dy = (t.yp[j] - cur.yp[i]) * c.size / 100;
		mouse(c, MouseEvent.MOUSE_DRAGGED, sx + dx, sy + dy);
		mouse(c, MouseEvent.MOUSE_RELEASED, sx + dx, sy + dy);
	}

	@Test
	public void kitesAndDartsSnapTogether() throws Exception {
		LansanorApplet tool = new LansanorApplet();
		Custom frame = new Custom(tool, "kitesanddarts");
		try {
			LansanorCanvas c = tool.canvas;
			// Waits at most 2 s (100 × 20 ms) for the canvas to have its off-screen buffer.
			for (int i = 0; i < 100 && c.offGraphics == null; i++) Thread.sleep(20); // shown
			mouse(c, MouseEvent.MOUSE_PRESSED, 200, 200); // the first kite is placed at once
			Tile first = (Tile) c.pieces.get(0);
			// a kite turned 72 degrees shares the first kite's long edge at its tip (corner 3)
			drop(c, 60, 60, 2, 3, first, 3);
			assertEquals(2, c.pieces.size());
			assertNull(c.curTile);
			Tile second = (Tile) c.pieces.get(1);
			// Corners are compared within 2 units to allow for rounding when snapping.
			assertEquals(first.xp[2], second.xp[0], 2);
			assertEquals(first.yp[2], second.yp[0], 2);
			// a dart dropped on the first kite's corner without a matching edge stays loose
			tool.go(Custom.CLEAR, null);
			mouse(c, MouseEvent.MOUSE_PRESSED, 200, 200);
			tool.dart.doClick();
			drop(c, 60, 60, 0, 0, (Tile) c.pieces.get(0), 1);
			assertEquals(1, c.pieces.size());
			assertNotNull(c.curTile);
			tool.go(Custom.UNDO, null); // drops the loose dart
			assertNull(c.curTile);
		} finally {
			frame.dispose();
		}
	}

	@Test
	public void zoomKeepsTheCanvasCentreInPlace() throws Exception {
		LansanorApplet tool = new LansanorApplet();
		Custom frame = new Custom(tool, "kitesanddarts");
		try {
			final LansanorCanvas c = tool.canvas;
			for (int i = 0; i < 100 && c.offGraphics == null; i++) Thread.sleep(20); // shown
			int w = c.getSize().width / 2, h = c.getSize().height / 2;
			mouse(c, MouseEvent.MOUSE_PRESSED, w, h); // a kite centred on the canvas centre
			Tile t = (Tile) c.pieces.get(0);
			SwingUtilities.invokeAndWait(() -> { c.setScale(100); c.changeSize(false); });
			assertEquals(98, c.size);
			// the kite is still drawn at the canvas centre
			assertEquals(w, t.xc * c.size / 100, 3);
			assertEquals(h, t.yc * c.size / 100, 3);
		} finally {
			frame.dispose();
		}
	}
}
