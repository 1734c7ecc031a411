package drarovik;

import static org.junit.Assert.*;

import Utilities.Custom;
import jv.vecmath.PdVector;

import org.junit.Test;

/** The explorer opens an example, shows its feasible region and the objective at the best corner. */
public class PaDraroVikTest {
	private static String valueAtCorner(PaDraroVik p, double[] corner) {
		PgImpSurf f = p.pjlinprog.m_fis;
		// The feasible region must be in the display before its vertices are searched.
		assertTrue(p.mainDisplay.containsGeometry(f));
		PdVector best = null;
		// A vertex matches when it lies within 1e-6 of the corner in x, y and z.
		for (int i = 0; i < f.getNumVertices(); i++)
			if (Math.hypot(f.getVertex(i).getEntry(0) - corner[0], f.getVertex(i).getEntry(1) - corner[1]) < 1e-6
				&& Math.abs(f.getVertex(i).getEntry(2) - corner[2]) < 1e-6) best = f.getVertex(i);
		assertNotNull("corner of the feasible region", best);
		// as on release of a drag near it, the trace goes to the corner
		p.pjlinprog.m_trace.getVertex(0).copyArray(best);
		p.pjlinprog.m_trace.computePoint();
		// The trace point's name ends with the objective's value, e.g. "=33".
		return p.pjlinprog.m_trace.getVertex(0).getName();
	}

	private static void open(Custom c, PaDraroVik p, String example) {
		p.go(131, example);
		c.menuTool.setState(101, true);
		p.go(101, null);
		c.menuTool.setState(104, true);
		p.go(104, null);
	}

	@Test
	public void examplesShowTheRegionAndTheValueAtTheOptimalCorner() {
		PaDraroVik p = new PaDraroVik();
		Custom c = new Custom(p, "linearprogramming");
		try {
			open(c, p, "Three Constraints");
			assertFalse(p.pjlinprog.mode3D);
			// corners (0,0),(8,0),(6,6),(3,12),(0,14): 3x+2y is largest, 33, at (3,12)
			assertEquals(5, p.pjlinprog.m_fis.getNumVertices() / 2);
			assertTrue(valueAtCorner(p, new double[] {3, 12, 0}).endsWith("=33"));
			open(c, p, "Three Variables");
			assertTrue(p.pjlinprog.mode3D);
			assertTrue(valueAtCorner(p, new double[] {2.5, 1.5, 0}).endsWith("=10.5"));
		} finally {
			c.dispose();
		}
	}
}
