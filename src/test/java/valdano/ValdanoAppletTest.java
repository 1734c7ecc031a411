package valdano;

import static org.junit.Assert.*;

import Utilities.Custom;

import org.junit.Test;

public class ValdanoAppletTest {
	@Test
	public void tiltingThePlaneGivesCircleEllipseParabolaHyperbola() {
		ValdanoApplet a = new ValdanoApplet();
		Custom c = new Custom(a, "conicsections");
		try {
			ValdanoProject v = a.valdano;
			String[] expect = {"Circle", "Ellipse", "Parabola", "Hyperbola"};
			// The slider takes degrees; exactly 45 is expected to give the parabola, between the
			// ellipse at 30 and the hyperbola at 60.
			double[] tilt = {0, 30, 45, 60};
			for (int i = 0; i < 4; i++) {
				v.m_dAngle.setValue(tilt[i]);
				v.update(v.m_dAngle);	// as the slider does
				assertEquals("tilt " + tilt[i], expect[i], v.g_conic.getTitle());
				assertTrue(v.g_conic.getNumVertices() > 0);
			}
			// a cylinder cut at a slant gives an ellipse
			a.go(109, null);
			v.m_dAngle.setValue(30);
			v.update(v.m_dAngle);
			assertEquals("Ellipse", v.g_conic.getTitle());
		} finally {
			c.dispose();
		}
	}

	@Test
	public void cylinderCutBeyondItsRadius() {
		PgConic g = new PgConic(3);
		g.setSurfType(3);
		// Here the angle is in radians: π/2 is 90 degrees and π/6 is 30, unlike the slider's
		// degrees.
		g.setParameters(Math.PI/2, 12);	// vertical plane misses the cylinder
		g.compute();
		assertEquals("Empty", g.getTitle());
		assertEquals(0, g.getNumVertices());
		g.setParameters(Math.PI/6, 12);	// a slanted plane still cuts it
		g.compute();
		assertEquals("Ellipse", g.getTitle());
		assertFalse(Double.isNaN(g.getVertex(0).getEntry(0)));
		g.setSurfType(4);	// and the sphere is missed too
		g.setParameters(0, 12);
		g.compute();
		assertEquals("Empty", g.getTitle());
	}
}
