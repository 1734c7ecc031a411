package jvx.numeric;

import static org.junit.Assert.*;

import jv.geom.PgElementSet;
import jv.vecmath.PdBary;
import jv.vecmath.PdBaryDir;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PgPolygonOnElementSet;
import jvx.geom.PwModel;
import jvx.geom.PwPlatonic;

import org.junit.Test;

public class PnStraightestGeodesicTest {

	/** Square [0,n]x[0,n] in the plane z=0, two triangles per unit square. */
	static PgElementSet grid(int n) {
		PgElementSet g = new PgElementSet(3);
		g.setNumVertices((n+1)*(n+1));
		for (int i = 0; i <= n; i++)
			for (int j = 0; j <= n; j++)
				g.setVertex(i*(n+1)+j, i, j, 0.);
		g.setNumElements(2*n*n);
		g.setDimOfElements(3);
		int e = 0;
		for (int i = 0; i < n; i++)
			for (int j = 0; j < n; j++) {
				int a = i*(n+1)+j, b = a+n+1;
				g.setElement(e++, a, b, b+1);
				g.setElement(e++, a, b+1, a+1);
			}
		g.makeNeighbour();
		return g;
	}

	/** Barycentric point of p in g and the direction dir in the same triangle. */
	static int locate(PgElementSet g, PdVector p, PdVector dir, PdBary bary, PdBaryDir bdir) {
		for (int e = 0; e < g.getNumElements(); e++) {
			PiVector el = g.getElement(e);
			PdVector[] v = {g.getVertex(el.m_data[0]), g.getVertex(el.m_data[1]), g.getVertex(el.m_data[2])};
			PdBary.getBary(bary, p, v[0], v[1], v[2]);
			if (bary.m_data[0] > 1e-9 && bary.m_data[1] > 1e-9 && bary.m_data[2] > 1e-9
				 && bary.getVertex(new PdVector(3), v[0], v[1], v[2]).dist(p) < 1e-9) {
				bary.m_elementInd = e;
				PdBaryDir.getBaryDir(bdir, dir, v[0], v[1], v[2]);
				return e;
			}
		}
		return -1;
	}

	static PdVector point(PgElementSet g, PdBary b) {
		PiVector el = g.getElement(b.m_elementInd);
		return b.getVertex(new PdVector(3), g.getVertex(el.m_data[0]), g.getVertex(el.m_data[1]), g.getVertex(el.m_data[2]));
	}

	@Test
	public void straightLineInPlane() {
		PgElementSet g = grid(4);
		PdBary start = new PdBary(3);
		PdBaryDir dir = new PdBaryDir(3);
		assertTrue(locate(g, new PdVector(0.3, 0.4, 0.), new PdVector(2.0, 1.1, 0.), start, dir) >= 0);
		PnStraightestGeodesic sg = new PnStraightestGeodesic(g, true);
		PgPolygonOnElementSet poly = new PgPolygonOnElementSet(g);
		PdBaryDir endDir = new PdBaryDir(3);
		assertEquals(1, sg.eval(start, dir, poly, endDir));
		PdVector last = poly.getVertex(poly.getNumVertices()-1);
		assertEquals(2.3, last.m_data[0], 1e-9);
		assertEquals(1.5, last.m_data[1], 1e-9);
		assertTrue(poly.getNumVertices() > 4);		// crossed several edges
		for (int i = 0; i < poly.getNumVertices(); i++) {	// all on the line
			PdVector p = poly.getVertex(i);
			assertEquals(0., (p.m_data[0]-0.3)*1.1-(p.m_data[1]-0.4)*2.0, 1e-9);
		}
		// the transported direction is the same vector
		PiVector el = g.getElement(endDir.getElementInd());
		PdVector d = PdBaryDir.getVector(null, endDir, g.getVertex(el.m_data[0]), g.getVertex(el.m_data[1]), g.getVertex(el.m_data[2]));
		assertEquals(2.0, d.m_data[0], 1e-9);
		assertEquals(1.1, d.m_data[1], 1e-9);

		// too long: stops at the boundary x=4
		dir.multScalar(3.);
		PdBary end = new PdBary(3);
		assertEquals(0, sg.eval(start, dir, end));
		assertEquals(4., point(g, end).m_data[0], 1e-9);
	}

	@Test
	public void closedBeltAroundCube() {
		PwPlatonic platonic = new PwPlatonic();
		platonic.setSolidType(PwPlatonic.CUBE);
		platonic.compute();
		PgElementSet cube = (PgElementSet)platonic.getGeometry();
		PwModel.stellate(cube, 0.);		// triangles; face centers become flat vertices
		double s = 1./Math.sqrt(3.);
		PnStraightestGeodesic sg = new PnStraightestGeodesic(cube);
		// a generic line and one through the face centers, each once around the cube
		for (double y : new double[] {0.3*s, 0.}) {
			PdVector p = new PdVector(0.1*s, y, s);
			PdBary start = new PdBary(3);
			PdBaryDir dir = new PdBaryDir(3);
			assertTrue(locate(cube, p, new PdVector(8.*s, 0., 0.), start, dir) >= 0);
			PdBary end = new PdBary(3);
			assertEquals(1, sg.eval(start, dir, end));
			PdVector q = point(cube, end);
			assertEquals(0., q.dist(p), 1e-8);
		}
	}

	@Test
	public void equalAnglesAtCubeCorner() {
		PwPlatonic platonic = new PwPlatonic();
		platonic.setSolidType(PwPlatonic.CUBE);
		platonic.compute();
		PgElementSet cube = (PgElementSet)platonic.getGeometry();
		PwModel.stellate(cube, 0.);
		double s = 1./Math.sqrt(3.);
		int center = -1, corner = -1;
		for (int v = 0; v < cube.getNumVertices(); v++) {
			if (cube.getVertex(v).dist(new PdVector(0., 0., s)) < 1e-9) center = v;
			if (cube.getVertex(v).dist(new PdVector(s, s, s)) < 1e-9) corner = v;
		}
		// from the top face center along the diagonal into the corner: the corner has 3/2 pi,
		// 3/4 pi on each side puts the way on, straight down the vertical edge
		PdVector d = new PdVector(1., 1., 0.);
		d.setLength((Math.sqrt(2.)+0.5)*s);
		PdBary start = new PdBary(3);
		PdBaryDir dir = new PdBaryDir(3);
		for (int e = 0; e < cube.getNumElements(); e++) {
			PiVector el = cube.getElement(e);
			if (el.getIndexOf(center) >= 0 && el.getIndexOf(corner) >= 0) {
				start.set(e, 0., 0., 0.);
				start.m_data[el.getIndexOf(center)] = 1.;
				PdBaryDir.getBaryDir(dir, d, cube.getVertex(el.m_data[0]), cube.getVertex(el.m_data[1]), cube.getVertex(el.m_data[2]));
				break;
			}
		}
		PdBary end = new PdBary(3);
		assertEquals(1, new PnStraightestGeodesic(cube).eval(start, dir, end));
		assertEquals(0., point(cube, end).dist(new PdVector(s, s, 0.5*s)), 1e-9);
	}
}
