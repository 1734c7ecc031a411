package jv.geom;

import static org.junit.Assert.*;

import jv.vecmath.PdVector;

import org.junit.Test;

public class PuCleanMeshTest {

	@Test
	public void identifiesCoincidingVerticesAndDropsDegenerateElements() {
		// two triangles of a square, each with its own copies of the diagonal
		double[][] v = {{0,0,0}, {1,0,0}, {1,1,0}, {1,1,1e-12}, {0,1,0}, {0,0,1e-12}};
		PgElementSet set = new PgElementSet(3);
		set.setNumVertices(v.length);
		for (int i = 0; i < v.length; i++)
			set.setVertex(i, new PdVector(v[i]));
		set.setNumElements(3);
		set.setElement(0, new int[] {0, 1, 2});
		set.setElement(1, new int[] {3, 4, 5});
		set.setElement(2, new int[] {0, 4, 4});		// degenerate
		assertEquals(2, PuCleanMesh.identifyVertices(set, 1.e-8));
		assertEquals(4, set.getNumVertices());
		int[] e1 = set.getElement(1).m_data;
		assertEquals(new PdVector(1., 1., 0.), set.getVertex(e1[0]));
		assertEquals(new PdVector(0., 0., 0.), set.getVertex(e1[2]));
		assertEquals(set.getElement(0).m_data[0], e1[2]);

		assertEquals(1, PuCleanMesh.getNumDegenerateElements(set));
		assertEquals(1, PuCleanMesh.removeDegenerateElements(set));
		assertEquals(2, set.getNumElements());
		assertEquals(0, PuCleanMesh.getNumDegenerateElements(set));
	}
}
