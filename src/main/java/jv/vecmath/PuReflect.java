package jv.vecmath;

import jv.object.PsDebug;

/**
 * Static construction of affine maps as matrices of size (dim+1) with the translation in the
 * last column: translations, scalings, point and plane reflections and rotations around lines.
 * Such matrices are applied with PdVector.leftMultAffin.
 */
public final class PuReflect {
	private PuReflect() {}

	/** Affine translation by the vector t. */
	public static PdMatrix translate(PdVector t) {
		int n = t.getSize();
		PdMatrix m = new PdMatrix(n+1);
		m.setIdentity();
		for (int i=0; i<n; i++)
			m.m_data[i][n] = t.m_data[i];
		return m;
	}
	/** Affine scaling with the entries of s along the coordinate axes. */
	public static PdMatrix scale(PdVector s) {
		int n = s.getSize();
		PdMatrix m = new PdMatrix(n+1);
		m.setIdentity();
		for (int i=0; i<n; i++)
			m.m_data[i][i] = s.m_data[i];
		return m;
	}
	/** Affine reflection at the point p, i.e. x -> 2p-x. */
	public static PdMatrix pointReflect(PdVector p) {
		int n = p.getSize();
		PdMatrix m = new PdMatrix(n+1);
		m.setIdentity();
		for (int i=0; i<n; i++) {
			m.m_data[i][i] = -1.;
			// Example p = (1,0): the point (3,0) goes to (-3+2, 0) = (-1,0).
			m.m_data[i][n] = 2.*p.m_data[i];
		}
		return m;
	}
	/**
	 * Affine reflection at the plane through the three points p0, p1, p2 in 3-space.
	 * Returns null if the points are collinear.
	 */
	public static PdMatrix planeReflect(PdVector p0, PdVector p1, PdVector p2) {
		PdVector normal = new PdVector(3);
		if (!normal.normalOfPlane(p0, p1, p2)) {
			PsDebug.warning("points do not span a plane");
			return null;
		}
		PdMatrix m = new PdMatrix(4);
		m.setIdentity();
		// d is the offset in the plane equation n.x = d; the matrix I - 2 n n^T and the
		// translation 2 d n both assume a unit normal.
		double d = 0.;
		for (int i=0; i<3; i++)
			d += normal.m_data[i]*p0.m_data[i];
		for (int i=0; i<3; i++) {
			for (int j=0; j<3; j++)
				m.m_data[i][j] -= 2.*normal.m_data[i]*normal.m_data[j];
			m.m_data[i][3] = 2.*d*normal.m_data[i];
		}
		return m;
	}
	/** Affine rotation by PI around the line through p with direction dir, i.e. a line reflection. */
	public static PdMatrix rotateLine(PdVector p, PdVector dir) {
		return rotateLine(p, dir, Math.PI);
	}
	/** Affine rotation by angle (radians) around the line through p with direction dir. */
	public static PdMatrix rotateLine(PdVector p, PdVector dir, double angle) {
		PdMatrix m = new PdMatrix(4);
		if (!rotateLine(m, p, dir, angle))
			return null;
		return m;
	}
	/**
	 * Fill the 4x4 matrix m with the affine rotation by angle (radians) around the line
	 * through p with direction dir. The rotation follows the right hand rule around dir.
	 */
	public static boolean rotateLine(PdMatrix m, PdVector p, PdVector dir, double angle) {
		if (m.getSize() != 4 || m.getJSize() != 4)
			m.setSize(4, 4);
		// Set before makeRotation, so m is the identity when false is returned.
		m.setIdentity();
		if (!makeRotation(m, dir, angle))
			return false;
		// translation t = p - R p
		for (int i=0; i<3; i++) {
			double t = p.m_data[i];
			for (int j=0; j<3; j++)
				t -= m.m_data[i][j]*p.m_data[j];
			m.m_data[i][3] = t;
		}
		return true;
	}
	/**
	 * Set the upper left 3x3 block of m to the rotation by angle (radians) around the axis
	 * through the origin, following the right hand rule. Other entries of m are left unchanged,
	 * a matrix smaller than 3x3 is enlarged to 3x3. Returns false if the axis has zero length.
	 */
	public static boolean makeRotation(PdMatrix m, PdVector axis, double angle) {
		if (m == null || axis == null || axis.getSize() < 3) {
			PsDebug.warning("missing matrix or axis");
			return false;
		}
		double len = Math.sqrt(axis.m_data[0]*axis.m_data[0]+axis.m_data[1]*axis.m_data[1]
									  +axis.m_data[2]*axis.m_data[2]);
		if (len < 1.e-14)
			return false;
		if (m.getSize() < 3 || m.getJSize() < 3) {
			m.setSize(3, 3);
			m.setIdentity();
		}
		// The axis is normalized here, so its length does not matter. Example: axis (0,0,5) and
		// angle PI/2 give a[0][1] = -1 and a[1][0] = 1, turning the x-axis onto the y-axis.
		double x = axis.m_data[0]/len, y = axis.m_data[1]/len, z = axis.m_data[2]/len;
		double c = Math.cos(angle), s = Math.sin(angle), t = 1.-c;
		double[][] a = m.m_data;
		a[0][0] = t*x*x+c;		a[0][1] = t*x*y-s*z;		a[0][2] = t*x*z+s*y;
		a[1][0] = t*x*y+s*z;		a[1][1] = t*y*y+c;		a[1][2] = t*y*z-s*x;
		a[2][0] = t*x*z-s*y;		a[2][1] = t*y*z+s*x;		a[2][2] = t*z*z+c;
		return true;
	}
	/**
	 * Get axis and angle (radians, in [0,PI]) of the rotation in the upper left 3x3 block of m.
	 * The axis is returned normalized; for the identity it is set to (0,0,1).
	 */
	public static double getRotation(PdMatrix m, PdVector axis) {
		double[][] a = m.m_data;
		// The trace of a rotation is 1+2cos(angle); the clamp absorbs rounding outside [-1,1]
		// before acos.
		double cos = 0.5*(a[0][0]+a[1][1]+a[2][2]-1.);
		cos = Math.max(-1., Math.min(1., cos));
		double angle = Math.acos(cos);
		// R - R^T is 2 sin(angle) times the cross product matrix of the axis, so (x,y,z) is the
		// axis scaled by 2 sin(angle); it vanishes at angles 0 and PI.
		double x = a[2][1]-a[1][2], y = a[0][2]-a[2][0], z = a[1][0]-a[0][1];
		double len = Math.sqrt(x*x+y*y+z*z);
		if (len > 1.e-10) {
			axis.set(x/len, y/len, z/len);
		} else if (cos > 0.) {
			axis.set(0., 0., 1.);
			angle = 0.;
		} else {
			// rotation by PI: R = 2 n n^T - I, take the largest column of R+I
			int k = 0;
			for (int i=1; i<3; i++)
				if (a[i][i] > a[k][k])
					k = i;
			double[] n = new double[3];
			for (int i=0; i<3; i++)
				n[i] = a[i][k]+(i==k ? 1. : 0.);
			double l = Math.sqrt(n[0]*n[0]+n[1]*n[1]+n[2]*n[2]);
			axis.set(n[0]/l, n[1]/l, n[2]/l);
			angle = Math.PI;
		}
		return angle;
	}
}
