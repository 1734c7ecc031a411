/*
 * Feeds Mathematica graphics text to PgLoader.load under the format tag "m" and checks what comes
 * back: one element set for a Graphics3D of two polygons, and three geometries for arrays whose
 * first graphic has an Epilog.
 */
package jv.loader;

import static org.junit.Assert.*;

import jv.geom.PgElementSet;
import jv.project.PgGeometry;

import org.junit.Test;

/** The Mathematica reader reads a typed Graphics3D through PgLoader. */
public class PgMathLoaderTest {
	@Test
	public void readsPolygonsOfAGraphics3D() {
		String m = "Graphics3D[{Polygon[{{0,0,0},{1,0,0},{1,1,0}}], Polygon[{{0,0,0},{1,1,0},{0,1,1}}]}]";
		PgGeometry[] geom = PgLoader.load(null, m, "m");
		assertNotNull(geom);
		assertEquals(1, geom.length);
		PgElementSet set = (PgElementSet) geom[0];
		assertEquals(2, set.getNumElements());
		// Six corners are given but only four are distinct, so the count is four if shared corners
		// merge and six if not.
		assertTrue(set.getNumVertices() >= 4);
		double maxZ = 0;
		for (int i = 0; i < set.getNumVertices(); i++) {
			maxZ = Math.max(maxZ, set.getVertex(i).getEntry(2));
		}
		// Only the corner {0,1,1} has a nonzero z, and maxZ starts at 0 because no z is negative.
		assertEquals(1.0, maxZ, 1e-12);
	}

	@Test
	public void readsAnEpilogWithItsGraphicInAnArray() {
		String m = "GraphicsArray[{Graphics[{Line[{{0,0},{1,1}}]}, Epilog -> {Point[{0,0}]}], Graphics[{Line[{{0,1},{1,0}}]}]}]";
		PgGeometry[] geom = PgLoader.load(null, m, "m");
		assertNotNull(geom);
		assertEquals(3, geom.length);
		m = "GraphicsArray[{SurfaceGraphics[{{0,1,2},{1,2,3},{2,3,4}}, Epilog -> {Point[{0,0}]}], Graphics[{Line[{{0,1},{1,0}}]}]}]";
		geom = PgLoader.load(null, m, "m");
		assertNotNull(geom);
		assertEquals(3, geom.length);
	}
}
