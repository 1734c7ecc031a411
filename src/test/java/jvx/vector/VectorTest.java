/*
 * Builds the unit square from two triangles with one vector field attached and runs the Hodge,
 * vector field and scalar field workshops on it, or on a plain planar point set.
 */
package jvx.vector;

import static org.junit.Assert.*;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgVectorField;
import jv.vecmath.PdVector;

import org.junit.Test;

/** Vector field workshops on small plain geometries. */
public class VectorTest {

	private static PgElementSet square() {
		PgElementSet sq = new PgElementSet(3);
		sq.setNumVertices(4);
		sq.setVertex(0, 0., 0., 0.);
		sq.setVertex(1, 1., 0., 0.);
		sq.setVertex(2, 1., 1., 0.);
		sq.setVertex(3, 0., 1., 0.);
		sq.setDimOfElements(3);
		sq.setNumElements(2);
		sq.setElement(0, 0, 1, 2);
		sq.setElement(1, 0, 2, 3);
		sq.makeNeighbour();
		PgVectorField vf = new PgVectorField(3, 1);
		// The field and the square are linked both ways, through setGeometry and addVectorField.
		vf.setGeometry(sq);
		sq.addVectorField(vf);
		return sq;
	}

	@Test
	public void hodgeDecomposesFieldOfNewGeometry() {
		PwHodge hodge = new PwHodge();
		hodge.setGeometry(square());
		PgElementSet second = square();
		// When the workshop is given a second square, the field it works on must be that square's
		// own field, not the first one's.
		hodge.setGeometry(second);
		assertTrue(second.getVectorField(0) == hodge.m_vf);
	}

	@Test
	public void defaultCenterKeptOnPlanarPointSet() {
		PgPointSet ps = new PgPointSet(2);
		ps.setNumVertices(3);
		ps.setVertex(0, new PdVector(0., 0.));
		ps.setVertex(1, new PdVector(1., 0.));
		ps.setVertex(2, new PdVector(0., 1.));
		PwVectorField pw = new PwVectorField(null);
		pw.setGeometry(ps);
		assertEquals(1, pw.getNumCenters());
	}

	@Test
	public void makeTangentRemovesNormalPartAndKeepsVertexNormals() {
		PgElementSet sq = square();
		sq.makeVertexNormals();
		PdVector n0 = PdVector.copyNew(sq.getVertexNormal(0));
		PgVectorField vf = new PgVectorField(3);
		vf.setGeometry(sq);
		// The flat square's normal at vertex 0 lies along z, so making (1,0,1) tangent leaves
		// (1,0,0); the normal copied beforehand shows the vertex normals are not changed.
		vf.setVector(0, new PdVector(1., 0., 1.));
		vf.makeTangent();
		assertEquals(0., vf.getVector(0).m_data[2], 1.e-12);
		assertEquals(1., vf.getVector(0).m_data[0], 1.e-12);
		assertTrue(n0.equals(sq.getVertexNormal(0)));
	}

	@Test
	public void chopInAbsModeClampsAbsoluteValues() {
		PgElementSet sq = square();
		// After the shift, vertex 0 is at x -2 and vertex 1 at x -1; in absolute mode, chopping to
		// [0, 1.5] gives 1.5 and 1.
		sq.translate(new PdVector(-2., 0., 0.));
		PwScalarField pw = new PwScalarField();
		pw.setGeometry(sq);
		pw.m_bUseAbsValue = true;
		pw.computeScalar(sq, PwScalarField.SCALAR_X_HEIGHT);
		pw.m_chopMin.setValue(0.);
		pw.m_chopMax.setValue(1.5);
		pw.chopField();
		assertEquals(1.5, pw.m_scalar.getVector(0).m_data[0], 1.e-12);
		assertEquals(1., pw.m_scalar.getVector(1).m_data[0], 1.e-12);
	}
}
