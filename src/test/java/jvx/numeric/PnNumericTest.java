/*
 * Checks PnVolumeEnergy's gradient against central finite differences of its own energy on a
 * closed octahedron. The check runs one coordinate at a time, and vertex 0 sits at x = 1.3 instead
 * of 1.
 */
package jvx.numeric;

import static org.junit.Assert.*;

import jv.geom.PgElementSet;
import jv.vecmath.PdVector;

import org.junit.Test;

public class PnNumericTest {
	@Test
	public void volumeEnergyGradientIsTheDerivativeOfTheEnergy() {
		// closed octahedron around the origin, one vertex moved off so the volume is not symmetric
		PgElementSet oct = new PgElementSet(3);
		oct.setNumVertices(6);
		oct.setVertex(0, 1.3, 0., 0.);
		oct.setVertex(1, -1., 0., 0.);
		oct.setVertex(2, 0., 1., 0.);
		oct.setVertex(3, 0., -1., 0.);
		oct.setVertex(4, 0., 0., 1.);
		oct.setVertex(5, 0., 0., -1.);
		int[][] f = {{0,2,4},{2,1,4},{1,3,4},{3,0,4},{2,0,5},{1,2,5},{3,1,5},{0,3,5}};
		oct.setDimOfElements(3);
		oct.setNumElements(f.length);
		for (int i = 0; i < f.length; i++)
			oct.setElement(i, f[i][0], f[i][1], f[i][2]);
		oct.makeNeighbour();
		PnVolumeEnergy e = new PnVolumeEnergy();
		assertTrue(e.setSurface(oct, oct));
		// Coordinates are packed vertex by vertex, so component j is axis j%3 of vertex j/3; for
		// example, j = 0 is the x of vertex 0, which is 1.3.
		PdVector x = new PdVector(18);
		for (int i = 0; i < 6; i++)
			for (int k = 0; k < 3; k++)
				x.m_data[3*i+k] = oct.getVertex(i).m_data[k];
		PdVector g = new PdVector(18);
		e.evalGradient(x, g);
		double h = 1.e-6;
		for (int j = 0; j < 18; j++) {
			PdVector xp = new PdVector(18), xm = new PdVector(18);
			xp.copy(x); xm.copy(x);
			xp.m_data[j] += h;
			xm.m_data[j] -= h;
			// The central difference (E(x+h) - E(x-h)) / 2h has an error of order h^2, about 1e-12
			// here, far under the 1e-5 tolerance, while rounding stays near 1e-16·E/h ≈ 1e-10·E.
			double d = (e.eval(xp) - e.eval(xm))/(2*h);
			assertEquals("component "+j, d, g.m_data[j], 1.e-5);
		}
	}
}
