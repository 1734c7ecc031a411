package jv.vecmath;

import static org.junit.Assert.*;

import org.junit.Test;

public class PdBaryTest {
	private static final PdVector A = new PdVector(1., 0., 2.), B = new PdVector(3., 0., 2.),
											C = new PdVector(1., 4., 2.);

	@Test
	public void barycentricCoordinatesOfPointInTriangle() {
		PdBary bary = new PdBary(3);
		// point above the triangle plane is projected onto it
		assertTrue(PdBary.getBary(bary, new PdVector(2., 1., 7.), A, B, C));
		assertArrayEquals(new double[] {.25, .5, .25}, bary.m_data, 1.e-12);
		assertTrue(bary.isInside());
		assertEquals(new PdVector(2., 1., 2.), bary.getVertex(null, A, B, C));
		assertEquals(-1, bary.isOnEdge());

		PdBary.getBary(bary, new PdVector(0., 2., 2.), A, B, C);	// beyond edge AC
		assertFalse(bary.isInside());
		bary.projectToInside();
		assertTrue(bary.isInside());
		assertEquals(1, bary.isOnEdge());
		assertEquals(1., bary.sum(), 1.e-12);
		// copying a constant vertex keeps the element of the target
		bary.setElementInd(7);
		bary.copy(PdBary.TRIANGLE_VERTEX[2]);
		assertEquals(7, bary.getElementInd());
		assertEquals(2, bary.isOnVertex(1.e-10));
	}

	@Test
	public void lineAndPlaneIntersections() {
		PdVector res = new PdVector(3);
		// x-axis and the line through (1,2,3) in direction (0,-1,0) meet at (1,0,0)
		double s = PuVectorGeom.intersectionOfLineAndLine(res, new PdVector(0., 0., 0.),
			new PdVector(2., 0., 0.), new PdVector(1., 2., 3.), new PdVector(0., -1., 0.));
		assertEquals(.5, s, 1.e-12);
		assertEquals(new PdVector(1., 0., 0.), res);
		assertEquals(3., PuVectorGeom.distOfLineToLine(new PdVector(0., 0., 0.), new PdVector(1., 0., 0.),
			new PdVector(1., 2., 3.), new PdVector(0., -1., 0.)), 1.e-12);
		double t = PuVectorGeom.intersectionOfLineAndPlane(res, new PdVector(0., 0., 5.),
			new PdVector(0., 0., -1.), new PdVector(9., 9., 2.), new PdVector(0., 0., 3.));
		assertEquals(3., t, 1.e-12);
		assertEquals(Double.MAX_VALUE, PuVectorGeom.intersectionOfLineAndPlane(res, new PdVector(0., 0., 5.),
			new PdVector(1., 0., 0.), new PdVector(0., 0., 2.), new PdVector(0., 0., 1.)), 0.);
		assertEquals(-3., PuVectorGeom.distOfPointToPlane(new PdVector(0., 0., -1.),
			new PdVector(9., 9., 2.), new PdVector(0., 0., 3.)), 1.e-12);
	}

	@Test
	public void reflectionsAndRotationsAsAffineMaps() {
		PdVector p = new PdVector(1., 2., 3.), res = new PdVector(3);
		// quarter turn around the vertical line through (1,1,0)
		PdMatrix rot = PuReflect.rotateLine(new PdVector(1., 1., 0.), new PdVector(0., 0., 2.), Math.PI/2);
		res.leftMultAffin(rot, p, true);
		assertTrue(res.equals(new PdVector(0., 1., 3.), 1.e-12));
		PdVector axis = new PdVector(3);
		assertEquals(Math.PI/2, PuReflect.getRotation(rot, axis), 1.e-12);
		assertTrue(axis.equals(new PdVector(0., 0., 1.), 1.e-12));
		// reflection at the plane z=1 reverses orientation
		PdMatrix ref = PuReflect.planeReflect(new PdVector(0., 0., 1.), new PdVector(1., 0., 1.), new PdVector(0., 1., 1.));
		res.leftMultAffin(ref, p, true);
		assertTrue(res.equals(new PdVector(1., 2., -1.), 1.e-12));
		assertTrue(ref.det33() < 0.);
		res.leftMultAffin(PuReflect.pointReflect(new PdVector(1., 1., 1.)), p, true);
		assertTrue(res.equals(new PdVector(1., 0., -1.), 1.e-12));
		assertFalse(PuReflect.makeRotation(new PdMatrix(3), new PdVector(3), 1.));
	}
}
