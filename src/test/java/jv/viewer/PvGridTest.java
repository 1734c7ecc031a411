package jv.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jv.vecmath.PdVector;

/** The display grid covers its range, also when the step does not divide it. */
public class PvGridTest {
	@Test
	public void lastGridRowLiesOnTheBorder() {
		PvGrid grid = new PvGrid(3);
		grid.setGridIncrements(new PdVector(3., 3.));
		grid.compute();
		// 40/3 steps rounded up, plus the first row.
		assertEquals(15*15, grid.getNumVertices());
		double max = -Double.MAX_VALUE;
		for (int i=0; i<grid.getNumVertices(); i++) {
			PdVector v = grid.getVertex(i);
			assertTrue("vertex beyond the grid range: "+v, Math.abs(v.m_data[0]) <= 20. && Math.abs(v.m_data[1]) <= 20.);
			max = Math.max(max, Math.max(v.m_data[0], v.m_data[1]));
		}
		// Exactly 20, not -20+14*3 = 22: the last row is moved back onto the border.
		assertEquals(20., max, 0.);
	}
}
