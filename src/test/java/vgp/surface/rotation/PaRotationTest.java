package vgp.surface.rotation;

import static org.junit.Assert.*;

import Utilities.Custom;
import jv.geom.PgPolygon;
import jv.vecmath.PdVector;

import org.junit.Test;

/** A meridian drawn by the user turns into a surface swept through the slider's angle. */
public class PaRotationTest {
	/**
	 * Largest absolute azimuth of any vertex, in degrees, which assumes the surface starts at
	 * azimuth 0. atan2 caps at 180, so a 270-degree sweep would also read 180.
	 */
	private static double sweep(PjRotation pj) {
		double max = 0;
		for (int i = 0; i < pj.m_surface.getNumVertices(); i++) {
			PdVector v = pj.m_surface.getVertex(i);
			max = Math.max(max, Math.abs(Math.toDegrees(Math.atan2(v.getEntry(1), v.getEntry(0)))));
		}
		return max;
	}

	@Test
	public void resetSweepsTheSurfaceBackTo180() {
		PaRotation r = new PaRotation(1);
		Custom c = new Custom(r, "surfaceofrotation");
		try {
			PjRotation pj = r.pjrotation;
			pj.m_dAngle.setValue(90);
			pj.update(pj.m_dAngle);
			assertEquals(90, sweep(pj), 1e-6);
			r.go(0, null);	// Meridian -> Reset
			assertEquals(180, pj.m_dAngle.getValue());
			assertEquals(180, sweep(pj), 1e-6);
		} finally {
			c.dispose();
		}
	}

	@Test
	public void drawnMeridianSweepsAsTheAngleMoves() {
		PaRotation r = new PaRotation(0);
		Custom c = new Custom(r, "surfaceofrotation");
		try {
			r.go(200, null);	// new meridian, vertices are added in the 2D display
			PjRotation pj = r.pjrotation;
			PgPolygon m = pj.m_surface.getMeridian();
			m.addVertex(new PdVector(3., 0., 2.));
			m.addVertex(new PdVector(1., 0., 4.));
			m.update(m);
			pj.m_surface.update(m);
			assertTrue(pj.m_surface.isVisible());
			pj.m_dAngle.setValue(90);
			pj.update(pj.m_dAngle);
			assertEquals(90, sweep(pj), 1e-6);
			pj.m_dAngle.setValue(135);
			pj.update(pj.m_dAngle);
			assertEquals(135, sweep(pj), 1e-6);
			// every surface point keeps its meridian point's distance from the z axis
			for (int i = 0; i < pj.m_surface.getNumVertices(); i++) {
				PdVector v = pj.m_surface.getVertex(i);
				double rad = Math.hypot(v.getEntry(0), v.getEntry(1));
				assertTrue(Math.abs(rad - 2) < 1e-6 || Math.abs(rad - 3) < 1e-6 || Math.abs(rad - 1) < 1e-6);
			}
		} finally {
			c.dispose();
		}
	}
}
