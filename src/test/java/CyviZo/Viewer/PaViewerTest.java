/*
 * Builds the 2D grapher the way its main does, inside a main frame, and then adds four graphs by
 * driving the panel's "New graph" choice. Each graph's vertices are checked against its curve: the
 * parabola y=x^2, the circle of radius 5 and the piecewise graph's vertex count after a recompute.
 * The frame is disposed in a finally block, so a failed assertion still closes the window.
 */
package CyviZo.Viewer;

import static org.junit.Assert.*;

import java.awt.Frame;
import java.awt.event.ItemEvent;

import jv.geom.PgPointSet;
import jv.object.PsMainFrame;

import org.junit.Test;

/** The 2D grapher as its main builds it; graphs are added through the panel's "New graph" menu. */
public class PaViewerTest {
	/**
	 * Selects the item and fires the ItemEvent that the choice itself would send. The newest
	 * selector entry is then taken as the added graph, whose name must start with the prefix and
	 * which must have more than two vertices.
	 */
	private static PgPointSet add(PjViewer_IP ip, int item, String prefix) {
		ip.m_cNew.select(item);
		ip.itemStateChanged(new ItemEvent(ip.m_cNew, ItemEvent.ITEM_STATE_CHANGED, ip.m_cNew.getSelectedItem(), ItemEvent.SELECTED));
		String name = ip.m_selector.getItem(ip.m_selector.getItemCount() - 1);
		assertTrue(name.startsWith(prefix));
		PgPointSet g = (PgPointSet) ip.m_PjViewer.m_graphs.get(name);
		assertTrue(g.getNumVertices() > 2);
		return g;
	}

	@Test
	public void plotsAFunctionAParametricAPolarCurveAndAPiecewiseFunction() {
		PaViewer va = new PaViewer();
		Frame frame = new PsMainFrame(va, new String[0]);
		try {
			va.m_frame = frame;
			va.init();
			va.start();
			PjViewer_IP ip = (PjViewer_IP) va.m_viewer.getPanel(10);
			PgPointSet f = add(ip, 2, "Func");		// y=f(x), x^2 by default
			for (int i = 0; i < f.getNumVertices(); i++)
				assertEquals(Math.pow(f.getVertex(i).getEntry(0), 2), f.getVertex(i).getEntry(1), 1e-9);
			PgPointSet p = add(ip, 1, "PCurve");	// (5cos t, 5sin t)
			for (int i = 0; i < p.getNumVertices(); i++)
				assertEquals(5, Math.hypot(p.getVertex(i).getEntry(0), p.getVertex(i).getEntry(1)), 1e-9);
			add(ip, 4, "Polar");
			assertEquals(3, ip.m_selector.getItemCount());
			// The vertex count is read before and after a self-update; if they differ, the
			// recompute has added vertices instead of replacing them.
			PgPointSet pw = add(ip, 5, "PW");		// a recompute replaces the pieces' vertices
			int n = pw.getNumVertices();
			pw.update(pw);
			assertEquals(n, pw.getNumVertices());
		} finally {
			frame.dispose();
		}
	}
}
