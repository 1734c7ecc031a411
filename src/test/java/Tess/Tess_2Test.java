/*
 * Builds square and triangle tilings in the tiling tool, saves each one to a temporary file and
 * opens it again. The test checks that the tiles come back unchanged and that undo still works.
 * Clicks on edges go straight to the panel's mouse listeners. File choosers are answered by a
 * background thread started just before each save or open, because the chooser blocks the calling
 * thread until a file is picked.
 */
package Tess;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

import Utilities.Custom;

public class Tess_2Test {
	private static JFileChooser chooser(Component c) {
		if (c instanceof JFileChooser) return (JFileChooser) c;
		if (c instanceof Container)
			for (Component k : ((Container) c).getComponents()) {
				JFileChooser f = chooser(k);
				if (f != null) return f;
			}
		return null;
	}

	/** Picks the file in the next file chooser that opens. */
	static void choose(final File file) {
		// Polls every 50 ms, up to 200 times, for a showing dialog that holds a chooser, then
		// picks the file and approves it; as a daemon thread, an unanswered wait cannot keep the
		// JVM running.
		Thread t = new Thread(() -> {
			for (int i = 0; i < 200; i++) {
				try {
					Thread.sleep(50);
					final boolean[] done = { false };
					SwingUtilities.invokeAndWait(() -> {
						for (Window w : Window.getWindows())
							if (w instanceof JDialog && w.isShowing() && chooser(w) != null) {
								chooser(w).setSelectedFile(file);
								chooser(w).approveSelection();
								done[0] = true;
							}
					});
					if (done[0]) return;
				} catch (Exception e) {
					return;
				}
			}
		});
		t.setDaemon(true);
		t.start();
	}

	private static void clickEdge(TessPanel panel, TessPanel.Edge e) {
		// Converts model coordinates to pixels with the origin at the panel centre, y flipped and
		// scaled; on a 400 × 300 panel at scale 40, the midpoint (0.5, 0) lands at (220, 150).
		int x = (int) Math.round(panel.getWidth() / 2.0 + (e.x1 + e.x2) / 2 * panel.getScale());
		int y = (int) Math.round(panel.getHeight() / 2.0 - (e.y1 + e.y2) / 2 * panel.getScale());
		// The listeners are called directly, so the new tile exists when this returns.
		for (MouseListener l : panel.getMouseListeners())
			l.mouseClicked(new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, 0, 0, x, y, 1, false));
	}

	private static String encode(TessPanel panel) {
		StringBuffer b = new StringBuffer();
		// Polygons first, then perimeter edges, one per line, so two tilings can be compared as
		// strings.
		for (Object o : panel.getPolys()) b.append(((TessPanel.Poly) o).encode()).append('\n');
		for (Object o : panel.getPerimeterEdges()) b.append(((TessPanel.Edge) o).encode()).append('\n');
		return b.toString();
	}

	@Test
	public void squareAndTriangleTilingsGrowAndAreSavedAndReopened() throws Exception {
		final Tess_2 tool = new Tess_2();
		Custom frame = new Custom(tool, "tiling2");
		File file = File.createTempFile("tiling", "." + Utilities.Primitives.APP_Suffix);
		try {
			TessPanel panel = (TessPanel) tool.getComponent(0);
			for (final String sides : new String[] { "4", "3" }) {
				SwingUtilities.invokeAndWait(() -> {
					// Finds the radio buttons by their position in the tool's layout and casts
					// every child, so a change to that layout breaks this lookup.
					for (Component c : ((Container) ((Container) ((Container) tool.getComponent(1)).getComponent(0)).getComponent(1)).getComponents())
						if (((JRadioButton) c).getText().equals(sides)) ((JRadioButton) c).doClick();
				});
				frame.go(Custom.CLEAR, "clear");
				// After clear, one tile remains, and its perimeter has as many edges as the tile
				// has sides.
				assertEquals(Integer.parseInt(sides), panel.getPerimeterEdges().size());
				for (int k = 2; k <= 4; k++) {
					Vector edges = panel.getPerimeterEdges();
					// Each click on the last perimeter edge attaches one tile, so the count
					// reaches k.
					clickEdge(panel, (TessPanel.Edge) edges.get(edges.size() - 1));
					assertEquals(k, panel.getPolys().size());
				}
				String before = encode(panel);
				// Deleting the file first makes the length check prove that this save wrote it.
				file.delete();
				choose(file);
				frame.go(Custom.SAVE, "save");
				assertTrue(file.length() > 0);
				frame.go(Custom.CLEAR, "clear");
				assertEquals(1, panel.getPolys().size());
				choose(file);
				frame.go(Custom.OPEN, "open");
				assertEquals(before, encode(panel));
				assertEquals(40.0, panel.getScale(), 0);
				frame.go(Custom.UNDO, "undo");
				// Open restored four tiles, so one undo leaves three.
				assertEquals(3, panel.getPolys().size());
			}
		} finally {
			file.delete();
			frame.dispose();
		}
	}
}
