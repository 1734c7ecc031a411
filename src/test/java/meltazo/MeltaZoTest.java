package meltazo;

import static org.junit.Assert.*;

import org.junit.Test;

public class MeltaZoTest {
	private static double volume(MeltaZo h) {
		// Sum of the signed volumes of the cones from the origin over the fanned faces.
		Point3d[] v = h.getVertices();
		double vol = 0;
		for (int[] f : h.getFaces())
			for (int k = 1; k + 1 < f.length; k++) {
				Point3d a = v[f[0]], b = v[f[k]], c = v[f[k + 1]];
				// a.(b x c)/6 is the signed volume of the tetrahedron from the origin to the
				// triangle; summed over a closed surface it gives the enclosed volume.
				vol += (a.x * (b.y * c.z - b.z * c.y) - a.y * (b.x * c.z - b.z * c.x) + a.z * (b.x * c.y - b.y * c.x)) / 6;
			}
		return vol;
	}

	@Test
	public void cubeCornersWithInnerPointsGiveSixOutwardSquares() {
		Point3d[] p = new Point3d[12];
		// Bits 0, 1, 2 of i give x, y, z, each 0 or 2; the cube of side 2 has volume 8.
		for (int i = 0; i < 8; i++) p[i] = new Point3d((i & 1) * 2, (i >> 1 & 1) * 2, (i >> 2) * 2);
		p[8] = new Point3d(1, 1, 1);
		p[9] = new Point3d(.5, 1.5, 1);
		p[10] = new Point3d(1, 1, 2);	// centre of the top face
		p[11] = new Point3d(2, 1, 1.5);	// on a side face
		MeltaZo h = new MeltaZo();
		h.build(p);
		// Inner and face points are no vertices, and coplanar triangles merge into squares.
		assertEquals(8, h.getVertices().length);
		assertEquals(6, h.getFaces().length);
		for (int[] f : h.getFaces()) assertEquals(4, f.length);
		// counterclockwise seen from outside gives the positive volume 8
		assertEquals(8, volume(h), 1e-9);
	}

	@Test
	public void flatPointsGiveOnePolygonAndALineThrows() {
		MeltaZo h = new MeltaZo();
		h.build(new Point3d[] { new Point3d(0, 0, 0), new Point3d(4, 0, 0), new Point3d(0, 2, 0),
			new Point3d(1, 1, 0), new Point3d(3, 1, 0) });
		assertEquals(1, h.getFaces().length);
		// (3,1) is outside the triangle, since 3/4+1/2 > 1.
		assertEquals(4, h.getFaces()[0].length);	// (1,1) is inside
		try {
			// The same object is built again from points on one line.
			h.build(new Point3d[] { new Point3d(0, 0, 0), new Point3d(1, 1, 1), new Point3d(2, 2, 2) });
			fail("collinear points have no hull");
		} catch (IllegalArgumentException e) {
		}
	}
}
