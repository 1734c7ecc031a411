package jvx.geom;

import static org.junit.Assert.*;

import java.util.HashSet;

import jv.geom.PgElementSet;
import jv.geom.PgPolygonSet;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import org.junit.Test;

/** Refinement and curve tools of the 3D library on small plain geometries. */
public class GeomTest {

	@Test
	public void barycentricRefinementKeepsElementTextures() {
		PgElementSet sq = new PgElementSet(3);
		sq.setNumVertices(4);
		sq.setVertex(0, 0., 0., 0.);
		sq.setVertex(1, 1., 0., 0.);
		sq.setVertex(2, 1., 1., 0.);
		sq.setVertex(3, 0., 1., 0.);
		sq.setNumElements(2);
		sq.setElement(0, 0, 1, 2);
		sq.setElement(1, 0, 2, 3);
		sq.makeNeighbour();
		// element texture coordinates equal the x,y of each corner
		PdVector[][] tex = new PdVector[2][3];
		for (int e = 0; e < 2; e++)
			for (int k = 0; k < 3; k++) {
				PdVector v = sq.getVertex(sq.getElement(e).getEntry(k));
				tex[e][k] = new PdVector(v.getEntry(0), v.getEntry(1));
			}
		sq.setElementTextures(tex);
		PwRefineElementSet.refineBarycentric(sq);
		// Barycentric refinement splits each triangle into 6: 2 x 6 = 12.
		assertEquals(12, sq.getNumElements());
		assertTrue(sq.hasElementTextures());
		for (int e = 0; e < 12; e++)
			for (int k = 0; k < 3; k++) {
				PdVector v = sq.getVertex(sq.getElement(e).getEntry(k));
				PdVector t = sq.getElementTexture(e)[k];
				// Since the texture equals x,y at every corner, interpolated texture at new
				// vertices must equal their own x,y.
				assertEquals("element " + e + " corner " + k, v.getEntry(0), t.getEntry(0), 1e-9);
				assertEquals("element " + e + " corner " + k, v.getEntry(1), t.getEntry(1), 1e-9);
			}
	}

	@Test
	public void dfhRefinementOfOpenPolygonInASetGivesNewVertices() {
		PgPolygonSet set = new PgPolygonSet(3);
		set.setNumVertices(4);
		set.setVertex(0, 0., 0., 0.);
		set.setVertex(1, 1., 0., 0.);
		set.setVertex(2, 1., 1., 0.);
		set.setVertex(3, 0., 1., 0.);
		set.addPolygon(new PiVector(new int[] {0, 1, 2, 3}));
		PwRefinePolygon.refineDFH(set, new PdVector(0.75, 0.25));
		PiVector p = set.getPolygon(0);
		// Four points of an open polygon give six after one step.
		assertEquals(6, p.getSize());
		HashSet<Integer> distinct = new HashSet<Integer>();
		for (int i = 0; i < p.getSize(); i++)
			distinct.add(p.getEntry(i));
		assertEquals(6, distinct.size());
		// Vertex count equals the polygon size, so none of the old inner vertices is left over.
		assertEquals(6, set.getNumVertices());
		// the end points are kept, the second point is the middle of the first edge
		assertEquals(0., PdVector.dist(set.getVertex(p.getEntry(0)), new PdVector(0., 0., 0.)), 1e-12);
		// Middle of (0,0,0) and (1,0,0).
		assertEquals(0., PdVector.dist(set.getVertex(p.getEntry(1)), new PdVector(0.5, 0., 0.)), 1e-12);
		assertEquals(0., PdVector.dist(set.getVertex(p.getEntry(5)), new PdVector(0., 1., 0.)), 1e-12);
	}
}
