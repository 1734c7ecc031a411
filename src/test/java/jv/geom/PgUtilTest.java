package jv.geom;

import static org.junit.Assert.*;

import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import org.junit.Test;

public class PgUtilTest {

	/** Signed area of the triangle (a,b,c) in the plane z=x. */
	private static double area(PdVector[] v, PiVector t) {
		PdVector a = v[t.m_data[0]], b = v[t.m_data[1]], c = v[t.m_data[2]];
		return ((b.m_data[0]-a.m_data[0])*(c.m_data[1]-a.m_data[1])
				 -(b.m_data[1]-a.m_data[1])*(c.m_data[0]-a.m_data[0]))/2.;
	}

	@Test
	public void triangulatesNonConvexPolygon() {
		// an arrow head, reflex at vertex 3, in the tilted plane z=x
		double[][] xy = {{0., 0.}, {4., 0.}, {4., 4.}, {2., 1.}, {0., 4.}};
		PdVector[] v = new PdVector[xy.length];
		for (int i = 0; i < v.length; i++)
			v[i] = new PdVector(xy[i][0], xy[i][1], xy[i][0]);
		PiVector[] tri = PgUtil.triangulate(v, v.length);
		assertEquals(3, tri.length);
		double sum = 0.;
		for (int i = 0; i < tri.length; i++) {
			double a = area(v, tri[i]);
			assertTrue("triangle "+i+" keeps the orientation", a > 0.);
			sum += a;
		}
		assertEquals(10., sum, 1.e-12);		// no triangle covers the notch
		assertNull(PgUtil.triangulate(v, 2));
	}
}
