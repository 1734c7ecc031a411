package jvx.geom;

import static org.junit.Assert.*;

import java.util.HashSet;

import jv.geom.PgElementSet;
import jv.vecmath.PiVector;

import org.junit.Test;

public class PwModelTest {

	static PgElementSet solid(int type) {
		PwPlatonic p = new PwPlatonic();
		p.setSolidType(type);
		p.compute();
		return (PgElementSet)p.getGeometry();
	}

	/** Every directed edge has its reverse once: closed and consistently oriented. */
	static void assertClosedOriented(PgElementSet g) {
		HashSet edges = new HashSet();
		for (int i = 0; i < g.getNumElements(); i++) {
			PiVector e = g.getElement(i);
			for (int j = 0; j < e.getSize(); j++)
				assertTrue(edges.add(e.m_data[j]+","+e.m_data[(j+1)%e.getSize()]));
		}
		for (Object o : edges) {
			String[] ab = ((String)o).split(",");
			assertTrue(edges.contains(ab[1]+","+ab[0]));
		}
	}

	@Test
	public void platonicSolids() {
		int[][] vf = {{4, 4}, {8, 6}, {6, 8}, {20, 12}, {12, 20}};
		for (int t = 0; t < 5; t++) {
			PgElementSet g = solid(t);
			assertEquals(vf[t][0], g.getNumVertices());
			assertEquals(vf[t][1], g.getNumElements());
			assertClosedOriented(g);
			for (int i = 0; i < g.getNumVertices(); i++)
				assertEquals(1., g.getVertex(i).length(), 1e-12);
		}
	}

	@Test
	public void dualAndTruncation() {
		PgElementSet g = solid(PwPlatonic.CUBE);
		PwModel.dual(g);				// octahedron
		assertEquals(6, g.getNumVertices());
		assertEquals(8, g.getNumElements());
		assertEquals(3, g.getElement(0).getSize());
		assertClosedOriented(g);
		g = solid(PwPlatonic.TETRAHEDRON);
		PwModel.truncate(g, 1./3., true);	// truncated tetrahedron
		assertEquals(12, g.getNumVertices());
		assertEquals(8, g.getNumElements());
		assertClosedOriented(g);
		g = solid(PwPlatonic.OCTAHEDRON);
		PwModel.rhombificate(g, 0.3);	// 8 faces, 12 edge quads, 6 vertex quads
		assertEquals(26, g.getNumElements());
		assertClosedOriented(g);
	}

	@Test
	public void workshopRecomputesFromSavedGeometry() {
		PgElementSet g = solid(PwPlatonic.CUBE);
		PwModel model = new PwModel();
		model.setGeometry(g);
		model.setModelingType(PwModel.PUNCH);
		model.compute();
		assertEquals(24, g.getNumElements());
		assertEquals(32, g.getNumVertices());
		model.setModelingType(PwModel.EXTRUDE);
		model.compute();				// from the cube, not from the punched cube
		assertEquals(30, g.getNumElements());
		assertClosedOriented(g);
		model.setEnabledModeling(false);
		model.compute();
		assertEquals(6, g.getNumElements());
		assertEquals(8, g.getNumVertices());
	}
}
