/*
 * Clones a tube built around a three-point polygon, checks that thickness and discretization carry
 * over, then moves a polygon vertex and checks that the clone's vertices follow.
 */
package jvx.curve;

import static org.junit.Assert.*;

import jv.geom.PgPolygon;
import jv.vecmath.PdVector;

import org.junit.Test;

public class PgTubeTest {
	@Test
	public void clonedTubeFollowsItsPolygonAndKeepsTheSettings() {
		PgPolygon p = new PgPolygon(3);
		p.setNumVertices(3);
		p.setVertex(0, 0., 0., 0.);
		p.setVertex(1, 1., 0., 0.);
		p.setVertex(2, 1., 1., 0.);
		PgTube t = new PgTube(3);
		t.setPolygon(p);
		t.setThickness(0.037);
		t.getDiscr().setValue(7);
		PgTube c = (PgTube)t.clone();
		assertEquals(0.037, t.getThickness().getValue(), 0.);
		assertEquals(7, t.getDiscr().getValue());
		assertEquals(0.037, c.getThickness().getValue(), 0.);
		assertEquals(7, c.getDiscr().getValue());
		// the clone is rebuilt when its polygon changes
		p.setVertex(2, 1., 5., 0.);
		p.update(p);
		// The moved vertex lies at y=5 and the old polygon never rose above y=1, so a maximum
		// above 4 shows the clone was rebuilt.
		double maxY = 0;
		for (int i = 0; i < c.getNumVertices(); i++)
			maxY = Math.max(maxY, c.getVertex(i).m_data[1]);
		assertTrue("clone not rebuilt, max y = "+maxY, maxY > 4.);
	}
}
