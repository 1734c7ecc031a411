package pdp;

import static org.junit.Assert.*;

import java.applet.Applet;
import java.awt.event.ItemEvent;
import java.net.URL;

import Utilities.Custom;
import jv.geom.PgElementSet;
import jv.vecmath.PdVector;
import telraZo.CPMP;

import org.junit.Test;

/** The polyhedra tool as CPMPTools (go 44) starts it, driven through its menu codes. */
public class PaPolyTest {
	private static double radius(PgElementSet g, int i) {
		return PdVector.dist(g.getVertex(i), g.getCenter());
	}
	/** The text area of the console of the 3D library if it shows, else null. */
	private static java.awt.TextArea console() {
		for (java.awt.Frame f : java.awt.Frame.getFrames())
			if (f.isShowing() && "Console".equals(f.getTitle())) return (java.awt.TextArea) f.getComponent(0);
		return null;
	}

	@Test
	public void loadsSolidsShowsDualCutsUnfoldsAndModels() throws Exception {
		// the host applet of the suite: a local code base and no parameters
		CPMP.tools = new Applet() {
			public String getParameter(String n) { return null; }
			public URL getCodeBase() { try { return new URL("file://localhost"); } catch (Exception e) { return null; } }
		};
		PaPoly p = new PaPoly();
		Custom c = new Custom(p, "polyhedra");
		try {
			// The frame is set before init.
			p.m_frame = c;
			p.init();
			p.start();
			PjPoly pj = p.m_p;
			assertEquals("Cube", pj.poly.getName());
			assertEquals(6, pj.poly.getNumElements());
			// every offered solid loads, 309-315 included
			for (int act = 300; act < 316; act++) {
				p.go(act, null);
				assertTrue(pj.poly.getNumElements() >= 4);
			}
			assertEquals("Square Pyramid", pj.poly.getName());
			p.go(307, null);
			assertEquals("Dodecahedron", pj.poly.getName());
			assertEquals(12, pj.poly.getNumElements());
			// the dual of the dodecahedron is an icosahedron
			p.go(404, null);
			assertEquals(12, pj.m_dual.getNumVertices());
			assertEquals(20, pj.m_dual.getNumElements());
			// All vertices lie at the same distance from the center.
			for (int i = 1; i < 12; i++) assertEquals(radius(pj.m_dual, 0), radius(pj.m_dual, i), 1e-5);
			p.go(404, null);
			// the plane z=0 cuts it into two halves on either side
			p.go(405, null);
			assertEquals(PjPoly.MODE_CUT, pj.getMode());
			assertTrue(pj.m_posPart.getNumElements() > 0 && pj.m_negPart.getNumElements() > 0);
			// Vertices on the cut plane belong to both halves, hence the small tolerance.
			for (int i = 0; i < pj.m_posPart.getNumVertices(); i++) assertTrue(pj.m_posPart.getVertex(i).getEntry(2) > -1e-9);
			for (int i = 0; i < pj.m_negPart.getNumVertices(); i++) assertTrue(pj.m_negPart.getVertex(i).getEntry(2) < 1e-9);
			// The second 405 leaves the cut mode, as asserted.
			p.go(405, null);
			assertEquals(PjPoly.MODE_NONE, pj.getMode());
			// unfolded to 100% all faces lie in one plane
			p.go(410, null);
			pj.flatten_level.setValue(100);
			// A new value takes effect only through update.
			pj.update(pj.flatten_level);
			// Normals are recomputed, since unfolding moves the vertices.
			pj.poly.makeElementNormals();
			PdVector n = pj.poly.getElementNormal(0), v0 = pj.poly.getVertex(0);
			for (int i = 0; i < pj.poly.getNumVertices(); i++)
				assertEquals(0, n.dot(PdVector.subNew(pj.poly.getVertex(i), v0)), 1e-6);
			pj.flatten_level.setValue(0);
			// Back to folded, so the animation starts from 0.
			pj.update(pj.flatten_level);
			// the animation runs the unfolding from folded to flat
			p.go(411, null);
			// Polls up to 200 x 50 ms for the animation to reach 100.
			for (int t = 0; t < 200 && pj.flatten_level.getValue() < 100; t++) Thread.sleep(50);
			assertEquals(100, pj.flatten_level.getValue());
			p.go(410, null);
			assertEquals(12, pj.poly.getNumElements());
			// stellating puts a pyramid on each pentagon; leaving the mode restores the solid
			p.go(413, null);
			p.go(417, null);
			pj.m_parameter.setValue(0.5);
			pj.update(pj.m_parameter);
			// 12 pentagons with 5 triangles each: 60.
			assertEquals(60, pj.poly.getNumElements());
			// truncating with fill gives each of the 20 corners a face; punching rings each face with quads
			p.go(415, null);
			pj.m_parameter.setValue(0.3);
			pj.update(pj.m_parameter);
			// 12 faces plus one for each of the 20 corners: 32.
			assertEquals(32, pj.poly.getNumElements());
			p.go(416, null);
			pj.m_parameter.setValue(0.3);
			pj.update(pj.m_parameter);
			assertEquals(60, pj.poly.getNumElements());
			assertEquals(80, pj.poly.getNumVertices());
			p.go(413, null);
			assertEquals(12, pj.poly.getNumElements());
			// The solid comes back with radius 1.
			assertEquals(1, radius(pj.poly, 0), 1e-6);
			// Model ticked in the panel is ticked in the Operations menu, which Unfold reads
			p.pip.enableModelCB.setState(true);
			// Checkbox.setState fires no ItemEvent, so the listener is called by hand.
			p.pip.itemStateChanged(new ItemEvent(p.pip.enableModelCB, ItemEvent.ITEM_STATE_CHANGED,
					p.pip.enableModelCB, ItemEvent.SELECTED));
			assertEquals(PjPoly.MODE_MODEL, pj.getMode());
			assertTrue(c.menuTool.getState(413));
			// Unfold picked from the menu (ticked before it runs) asks before leaving the model
			pj.m_parameter.setValue(0.3);
			pj.update(pj.m_parameter);
			final String[] asked = new String[1];
			// An array, so the timer reads the answer set later.
			final int[] answer = { javax.swing.JOptionPane.CANCEL_OPTION };
			// go blocks on a modal dialog; this timer answers any showing option pane with
			// answer[0] on the event thread.
			javax.swing.Timer t = new javax.swing.Timer(100, e -> {
				for (java.awt.Window w : java.awt.Window.getWindows())
					if (w.isShowing() && w instanceof javax.swing.JDialog
							&& ((javax.swing.JDialog) w).getContentPane().getComponent(0) instanceof javax.swing.JOptionPane) {
						asked[0] = ((javax.swing.JDialog) w).getTitle();
						((javax.swing.JOptionPane) ((javax.swing.JDialog) w).getContentPane().getComponent(0)).setValue(answer[0]);
					}
			});
			t.start();
			// Cancel keeps the model, ticked alone in the menu
			c.menuTool.setState(410, true);
			p.go(410, null);
			assertEquals(PjPoly.MODE_MODEL, pj.getMode());
			assertTrue(c.menuTool.getState(413) && !c.menuTool.getState(410));
			answer[0] = javax.swing.JOptionPane.YES_OPTION;
			c.menuTool.setState(410, true);
			p.go(410, null);
			// Stopped so it answers no later dialog.
			t.stop();
			assertEquals("Switching Operations", asked[0]);
			assertEquals(PjPoly.MODE_UNFOLD, pj.getMode());
			// the notices of the viewer on the way are held, they bring up no console
			assertNull(console());
			// Info > Compute area of the method menu reports in the console, after what was held
			p.pip.loadModelExternally(0, 1);
			java.awt.Menu m = new java.awt.Menu();
			pj.poly.fillMethodMenu(m, p.m_viewer);
			java.awt.MenuItem area = ((java.awt.Menu) m.getItem(0)).getItem(7);
			assertEquals("Compute area", area.getLabel());
			area.dispatchEvent(new java.awt.event.ActionEvent(area, java.awt.event.ActionEvent.ACTION_PERFORMED, null));
			// The area report brings up the console.
			String text = console().getText();
			assertTrue(text.contains("not registered in listener"));
			// (?s) lets .* cross lines, so everything up to the last "Area = " is dropped.
			assertEquals(8, Double.parseDouble(text.replaceAll("(?s).*Area = ", "").trim()), 1e-4);
			// The caret stands after the held notices, so the area report comes after them.
			assertTrue(console().getCaretPosition() > text.lastIndexOf("not registered"));
		} finally {
			// Disposed even when an assertion fails.
			c.dispose();
		}
	}
}
