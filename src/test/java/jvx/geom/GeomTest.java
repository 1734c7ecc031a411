/*
 * Builds small geometries by hand, mostly the unit square split into triangles (0,1,2) and
 * (0,2,3), and runs the library's refinement, conversion, texture-area, curvature and angle
 * routines on them. Each result is checked against numbers worked out from those coordinates.
 */
package jvx.geom;

import static org.junit.Assert.*;

import java.util.HashSet;

import jv.geom.PgElementSet;
import jv.geom.PgPolygon;
import jv.geom.PgPolygonSet;
import jv.vecmath.PdBaryDir;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.viewer.PvDisplay;

import org.junit.Test;

/** Refinement and curve tools of the 3D library on small plain geometries. */
public class GeomTest {

	@Test
	public void barycentricRefinementKeepsElementTextures() {
		// Each corner's texture equals its vertex's x and y, so after refinement every texture can
		// be compared with its vertex.
		PgElementSet sq = square();
		// element texture coordinates equal the x,y of each corner
		PdVector[][] tex = new PdVector[2][3];
		for (int e = 0; e < 2; e++)
			for (int k = 0; k < 3; k++) {
				PdVector v = sq.getVertex(sq.getElement(e).getEntry(k));
				tex[e][k] = new PdVector(v.getEntry(0), v.getEntry(1));
			}
		sq.setElementTextures(tex);
		// Each of the 2 triangles becomes 6, giving 12; the textures must be carried along with
		// the new corners.
		PwRefineElementSet.refineBarycentric(sq);
		assertEquals(12, sq.getNumElements());
		assertTrue(sq.hasElementTextures());
		for (int e = 0; e < 12; e++)
			for (int k = 0; k < 3; k++) {
				PdVector v = sq.getVertex(sq.getElement(e).getEntry(k));
				PdVector t = sq.getElementTexture(e)[k];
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
		// Four points become six, and the checks on distinct indices and on the set's 6 vertices
		// show that no index is shared.
		PwRefinePolygon.refineDFH(set, new PdVector(0.75, 0.25));
		PiVector p = set.getPolygon(0);
		assertEquals(6, p.getSize());
		HashSet<Integer> distinct = new HashSet<Integer>();
		for (int i = 0; i < p.getSize(); i++)
			distinct.add(p.getEntry(i));
		assertEquals(6, distinct.size());
		assertEquals(6, set.getNumVertices());
		// the end points are kept, the second point is the middle of the first edge
		assertEquals(0., PdVector.dist(set.getVertex(p.getEntry(0)), new PdVector(0., 0., 0.)), 1e-12);
		assertEquals(0., PdVector.dist(set.getVertex(p.getEntry(1)), new PdVector(0.5, 0., 0.)), 1e-12);
		assertEquals(0., PdVector.dist(set.getVertex(p.getEntry(5)), new PdVector(0., 1., 0.)), 1e-12);
	}

	/** Two triangles (0,1,2) and (0,2,3) of the unit square. */
	private static PgElementSet square() {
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
		return sq;
	}

	@Test
	public void nonConformingConversions() {
		// the menu item Non Conforming To Full gives each element its own three vertices
		PgElementSet sq = square();
		PnConjugate.makeNonConforming(sq);
		sq.addDisplay(new PvDisplay());
		PgElementSet_Menu menu = new PgElementSet_Menu();
		menu.init(sq);
		// The menu method must return true and leave a conforming set with 2 elements times 3
		// vertices = 6 vertices.
		assertTrue(menu.applyMethod(menu.m_elementSetMethod[PgElementSet_Menu.MTHD_NON_CONFORMING_TO_FULL]));
		assertTrue(sq.isConforming());
		assertEquals(6, sq.getNumVertices());
		// without saved elements makeConforming fails and leaves the edge vertices as they are
		sq = square();
		PnConjugate.makeNonConforming(sq);
		// With the saved elements cleared, makeConforming must return false; the vertex count and
		// the copied coordinates show that it changed nothing.
		sq.setSavedElements(null);
		int nv = sq.getNumVertices();
		PdVector[] vert = PdVector.copyNew(sq.getVertices());
		assertFalse(PnConjugate.makeConforming(sq));
		assertEquals(nv, sq.getNumVertices());
		for (int i = 0; i < nv; i++)
			assertEquals(0., PdVector.dist(vert[i], sq.getVertex(i)), 1e-12);
	}

	@Test
	public void textureAreaOfQuadIsShoelaceArea() {
		PgElementSet q = new PgElementSet(3);
		q.setNumVertices(4);
		q.setDimOfElements(4);
		q.setNumElements(1);
		q.setElement(0, new PiVector(new int[] {0, 1, 2, 3}));
		// Only texture coordinates are given. Shoelace sum for (0,0), (1,0), (1,1), (0,3): 0 + 1 +
		// 3 + 0 = 4, twice the area of 2, which is the value computeTextureAreas is expected to
		// return.
		q.setElementTextures(new PdVector[][] {{new PdVector(0., 0.), new PdVector(1., 0.),
			new PdVector(1., 1.), new PdVector(0., 3.)}});
		// doubled area of the quad (0,0),(1,0),(1,1),(0,3)
		assertEquals(4., PgUtil.computeTextureAreas(q).getEntry(0), 1e-12);
	}

	@Test
	public void unitIntervalCurvatureEqualsCurvatureOnUnitEdges() {
		PgPolygon p = new PgPolygon(3);
		p.setNumVertices(4);
		p.setVertex(0, 0., 0., 0.);
		p.setVertex(1, 1., 0., 0.);
		p.setVertex(2, 1., 1., 0.);
		p.setVertex(3, 0., 1., 0.);
		p.setClosed(true);
		// Every edge of the closed unit square has length 1, so curvature with unit intervals must
		// equal curvature with edge lengths at each vertex.
		PdVector unit = PnPolygon.computeCurvature(p, null, true);
		PdVector len = PnPolygon.computeCurvature(p, null, false);
		for (int i = 0; i < 4; i++)
			assertEquals(len.getEntry(i), unit.getEntry(i), 1e-12);
	}

	@Test
	public void orientedAngleAtOpenVertexChangesSignWhenSwapped() {
		// open star at the corner 0 of the square, its elements meet at the diagonal
		PgElementSet sq = square();
		PdBaryDir dir = new PdBaryDir(-1., 0.5, 0.5);
		// The two calls swap the element arguments 0 and 1; the angle must be nonzero and change
		// sign.
		double a = PwBary.getOrientedAngleAtVertex(sq, 0, dir, 0, 1, dir, 0, true);
		double b = PwBary.getOrientedAngleAtVertex(sq, 1, dir, 0, 0, dir, 0, true);
		assertTrue(a != 0.);
		assertEquals(-a, b, 1e-9);
	}
}
