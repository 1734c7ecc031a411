/*
 * Loads small VRML 2.0 texts through PgLoader with the "wrl" format and checks normals, line-set
 * colors and transforms, then writes geometries back to text. load adds the VRML header and
 * requires exactly one geometry.
 */
package jvx.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jv.geom.PgElementSet;
import jv.loader.PgLoader;
import jv.project.PgGeometry;
import jv.project.PgJvxSrc;
import jv.vecmath.PdMatrix;

/** VRML files read and written through PgLoader, which picks this loader for the "wrl" format. */
public class PgWrlLoaderTest {

	/**
	 * The IndexedFaceSet brace is left open, so every caller appends its own fields and closing
	 * braces.
	 */
	private static final String TRIANGLE =
		"geometry IndexedFaceSet { coord Coordinate { point [ 1 0 0, 0 1 0, 0 0 1 ] } coordIndex [ 0 1 2 -1 ]";

	private static PgGeometry load(String body) {
		PgGeometry[] geom = new PgLoader().loadGeometry(null, "#VRML V2.0 utf8\n"+body+"\n", "wrl");
		assertNotNull(geom);
		assertEquals(1, geom.length);
		return geom[0];
	}

	@Test
	public void testNormalNodeIsApplied() {
		// The points' winding gives a face normal with positive z, so an element normal with z -1
		// shows that the file's normal was applied.
		PgElementSet set = (PgElementSet) load("Shape { "+TRIANGLE
			+" normalPerVertex FALSE normal Normal { vector [ 0 0 -1 ] } } }");
		assertEquals(-1., set.getElementNormal(0).getEntry(2), 1e-12);
		// Normals per vertex without a normalIndex follow the coordIndex.
		set = (PgElementSet) load("Shape { geometry IndexedFaceSet { coord Coordinate { point [ 0 0 0, 1 0 0, 0 1 0, 0 0 1 ] }"
			+" coordIndex [ 1 2 3 -1 ] normal Normal { vector [ 1 0 0, 0 0 -1, 0 0 -1, 0 0 -1 ] } } }");
		// Normal 0, (1,0,0), belongs to the unused point 0, and the face from points 1 to 3 has a
		// positive z normal, so z -1 shows normals 1 to 3 were used.
		assertEquals(-1., set.getElementNormal(0).getEntry(2), 1e-12);
	}

	@Test
	public void testLineSetColorsPerVertexWithoutIndexStayVertexColors() {
		PgGeometry geom = load("Shape { geometry IndexedLineSet { coord Coordinate { point [ 0 0 0, 1 0 0, 0 1 0 ] }"
			+" coordIndex [ 0 1 2 -1 ] color Color { color [ 1 0 0, 0 1 0, 0 0 1 ] } } }");
		// Three colors without a colorIndex stay one per vertex: vertex 1 is green, and the saved
		// text must state colorPerVertex TRUE.
		assertEquals(java.awt.Color.green, geom.getJvx().getVertexColors()[1]);
		assertTrue(PgLoader.saveToString(new PgGeometry[] {geom}, "wrl").indexOf("colorPerVertex TRUE") > 0);
	}

	@Test
	public void testTransformScalesAboutItsCenter() {
		// VRML: P' = T * C * R * SR * S * -SR * -C * P, so the center (1,0,0) stays in place.
		PdMatrix mat = load("Transform { center 1 0 0 scale 2 2 2 children [ Shape { "+TRIANGLE+" } } ] }")
			.getModelMatrix();
		// For x: 2*(x-1)+1 = 2x-1, so entry (0,0) is 2 and the translation entry (0,3) is -1,
		// which keeps x=1 in place.
		assertEquals(2., mat.m_data[0][0], 1e-12);
		assertEquals(-1., mat.m_data[0][3], 1e-12);
	}

	@Test
	public void testWriteKeepsModelMatrix() {
		PgElementSet set = new PgElementSet(3);
		set.setNumVertices(3);
		set.setVertex(0, 1., 0., 0.);
		set.setVertex(1, 0., 1., 0.);
		set.setVertex(2, 0., 0., 1.);
		set.setNumElements(1);
		set.setElement(0, 0, 1, 2);
		PdMatrix mat = new PdMatrix(4);
		mat.setIdentity();
		mat.multScalar(2.);
		// multScalar also doubles entry (3,3), so it is set back to 1 to get a plain scale by 2.
		mat.setEntry(3, 3, 1.);
		set.setModelMatrix(mat);
		PgJvxSrc src = set.getJvx();
		// Saving to a string must leave the source's model matrix unchanged.
		assertNotNull(PgLoader.saveToString(new PgGeometry[] {src}, "wrl"));
		assertEquals(2., src.getModelMatrix().m_data[0][0], 0.);
		assertEquals(1., src.getModelMatrix().m_data[3][3], 0.);
	}
}
