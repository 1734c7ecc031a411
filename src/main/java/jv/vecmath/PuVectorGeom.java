package jv.vecmath;

import jv.object.PsDebug;

/**
 * Static methods of elementary vector geometry: distances, intersections and projections of
 * points, lines and planes. A line is given by a base point and a direction, a plane by a
 * point and a normal. All vectors of one call have the same dimension.
 */
public final class PuVectorGeom {
	private PuVectorGeom() {}

	/**
	 * Sums the first n entries only; both arrays need at least n entries.
	 */
	private static double dot(double[] a, double[] b, int n) {
		double d = 0.;
		for (int i=0; i<n; i++)
			d += a[i]*b[i];
		return d;
	}
	/** Signed distance of point p to the plane through planePoint with given normal. */
	public static double distOfPointToPlane(PdVector p, PdVector planePoint, PdVector normal) {
		int n = p.getSize();
		double d = 0.;
		for (int i=0; i<n; i++)
			d += (p.m_data[i]-planePoint.m_data[i])*normal.m_data[i];
		// The normal need not be a unit vector, the sum is divided by its length. The result is
		// positive on the side the normal points to.
		double len = Math.sqrt(dot(normal.m_data, normal.m_data, n));
		if (len < 1.e-14) {
			PsDebug.warning("normal has zero length");
			return 0.;
		}
		return d/len;
	}
	/** Distance of point p to the line through base with direction dir. */
	public static double distOfPointToLine(PdVector p, PdVector base, PdVector dir) {
		int n = p.getSize();
		double[] d = new double[n];
		for (int i=0; i<n; i++)
			d[i] = p.m_data[i]-base.m_data[i];
		double dd = dot(dir.m_data, dir.m_data, n);
		// t is the parameter of the foot point; a zero direction gives t = 0, i.e. the distance to
		// base.
		double t = dd < 1.e-28 ? 0. : dot(d, dir.m_data, n)/dd;
		double sqr = 0.;
		for (int i=0; i<n; i++) {
			double e = d[i]-t*dir.m_data[i];
			sqr += e*e;
		}
		return Math.sqrt(sqr);
	}
	/**
	 * Parameters (s,t) of the closest points base0+s*dir0 and base1+t*dir1 of two lines.
	 * Returns null if the lines are parallel.
	 */
	private static double[] closestParameters(PdVector base0, PdVector dir0, PdVector base1, PdVector dir1) {
		int n = base0.getSize();
		double[] w = new double[n];
		for (int i=0; i<n; i++)
			w[i] = base0.m_data[i]-base1.m_data[i];
		double a = dot(dir0.m_data, dir0.m_data, n);
		double b = dot(dir0.m_data, dir1.m_data, n);
		double c = dot(dir1.m_data, dir1.m_data, n);
		double d = dot(dir0.m_data, w, n);
		double e = dot(dir1.m_data, w, n);
		// Minimizing |w + s dir0 - t dir1|^2 gives a s - b t = -d and b s - c t = -e. den = a c
		// sin^2 of the angle between the lines, so the relative test treats lines within about
		// 1e-7 radians as parallel; zero directions count as parallel too.
		double den = a*c-b*b;
		if (den <= 1.e-14*a*c || a < 1.e-28 || c < 1.e-28)
			return null;
		return new double[] {(b*e-c*d)/den, (a*e-b*d)/den};
	}
	/** Distance of the line base0+s*dir0 to the line base1+t*dir1. */
	public static double distOfLineToLine(PdVector base0, PdVector dir0, PdVector base1, PdVector dir1) {
		double[] st = closestParameters(base0, dir0, base1, dir1);
		// Parallel lines keep a constant distance, so any point of the first line serves.
		if (st == null)
			return distOfPointToLine(base0, base1, dir1);
		int n = base0.getSize();
		double sqr = 0.;
		for (int i=0; i<n; i++) {
			double e = base0.m_data[i]+st[0]*dir0.m_data[i]-base1.m_data[i]-st[1]*dir1.m_data[i];
			sqr += e*e;
		}
		return Math.sqrt(sqr);
	}
	/**
	 * Point on the first line base0+s*dir0 closest to the second line base1+t*dir1; this is the
	 * intersection point if the lines meet. The point is stored in res (if not null).
	 * @return	parameter s of the point on the first line, Double.MAX_VALUE if the lines are parallel.
	 */
	public static double intersectionOfLineAndLine(PdVector res, PdVector base0, PdVector dir0,
																  PdVector base1, PdVector dir1) {
		double[] st = closestParameters(base0, dir0, base1, dir1);
		// res is left unchanged in this case.
		if (st == null)
			return Double.MAX_VALUE;
		if (res != null) {
			int n = base0.getSize();
			for (int i=0; i<n; i++)
				res.m_data[i] = base0.m_data[i]+st[0]*dir0.m_data[i];
		}
		return st[0];
	}
	/**
	 * Intersection point of the line base+t*dir with the plane through planePoint with given
	 * normal, stored in res (if not null).
	 * @return	parameter t of the intersection on the line, Double.MAX_VALUE if line and plane are parallel.
	 */
	public static double intersectionOfLineAndPlane(PdVector res, PdVector base, PdVector dir,
																	PdVector planePoint, PdVector normal) {
		int n = base.getSize();
		double den = dot(dir.m_data, normal.m_data, n);
		// The test is absolute, so it depends on the lengths of dir and normal.
		if (Math.abs(den) < 1.e-14)
			return Double.MAX_VALUE;
		double num = 0.;
		for (int i=0; i<n; i++)
			num += (planePoint.m_data[i]-base.m_data[i])*normal.m_data[i];
		// Example: base 0, dir (0,0,2), plane z = 3 with normal (0,0,1): t = 3/2 and res =
		// (0,0,3).
		double t = num/den;
		if (res != null)
			for (int i=0; i<n; i++)
				res.m_data[i] = base.m_data[i]+t*dir.m_data[i];
		return t;
	}
	/**
	 * Intersection line of two planes in 3-space, each given by point and normal.
	 * The line is returned in lineBase (the point of the line closest to the origin)
	 * and lineDir (the cross product of the normals).
	 * @return	false if the planes are parallel.
	 */
	public static boolean intersectionOfPlaneAndPlane(PdVector lineBase, PdVector lineDir,
																	  PdVector p0, PdVector n0, PdVector p1, PdVector n1) {
		double[] a = n0.m_data, b = n1.m_data;
		double[] u = {a[1]*b[2]-a[2]*b[1], a[2]*b[0]-a[0]*b[2], a[0]*b[1]-a[1]*b[0]};
		double uu = dot(u, u, 3);
		// |u|^2 = |a|^2 |b|^2 sin^2 of the angle between the normals, so the first test is
		// relative; the second catches zero normals.
		if (uu < 1.e-14*dot(a, a, 3)*dot(b, b, 3) || uu < 1.e-28)
			return false;
		double d0 = dot(a, p0.m_data, 3), d1 = dot(b, p1.m_data, 3);
		// base = (d0 (b x u) + d1 (u x a)) / |u|^2 lies on both planes
		double[] bu = {b[1]*u[2]-b[2]*u[1], b[2]*u[0]-b[0]*u[2], b[0]*u[1]-b[1]*u[0]};
		double[] ua = {u[1]*a[2]-u[2]*a[1], u[2]*a[0]-u[0]*a[2], u[0]*a[1]-u[1]*a[0]};
		// a.(b x u) = b.(u x a) = |u|^2 and a.(u x a) = b.(b x u) = 0, so base meets both plane
		// equations; it is orthogonal to u, hence nearest to the origin. lineDir is not
		// normalized.
		for (int i=0; i<3; i++) {
			lineBase.m_data[i] = (d0*bu[i]+d1*ua[i])/uu;
			lineDir.m_data[i] = u[i];
		}
		return true;
	}
	/** Remove from v its component along normal, i.e. project v onto the plane through the origin. */
	public static void projectOntoPlane(PdVector v, PdVector normal) {
		int n = v.getSize();
		double nn = dot(normal.m_data, normal.m_data, n);
		// A zero normal leaves v unchanged.
		if (nn < 1.e-28)
			return;
		double t = dot(v.m_data, normal.m_data, n)/nn;
		for (int i=0; i<n; i++)
			v.m_data[i] -= t*normal.m_data[i];
	}
	/**
	 * Orthogonal projection of point p onto the plane through planePoint with given normal,
	 * stored in res; res may be p.
	 */
	public static void projectPointToPlane(PdVector res, PdVector p, PdVector planePoint, PdVector normal) {
		int n = p.getSize();
		double nn = dot(normal.m_data, normal.m_data, n);
		double t = 0.;
		// With a zero normal t stays 0 and res becomes a copy of p. res may be p: t is complete
		// before res is written, and entry i of p is read before entry i of res is set.
		if (nn >= 1.e-28) {
			for (int i=0; i<n; i++)
				t += (p.m_data[i]-planePoint.m_data[i])*normal.m_data[i];
			t /= nn;
		}
		for (int i=0; i<n; i++)
			res.m_data[i] = p.m_data[i]-t*normal.m_data[i];
	}
	/**
	 * Rotate point p in 3-space by angle (radians) around the axis through the origin with
	 * direction axis, following the right hand rule; the result is stored in res, which may be p.
	 */
	public static void rotatePointAroundVector(PdVector res, PdVector p, PdVector axis, double angle) {
		double[] k = axis.m_data;
		double len = Math.sqrt(dot(k, k, 3));
		if (len < 1.e-14) {
			if (res != p)
				res.copy(p);
			return;
		}
		// Rodrigues' formula v cos + (k x v) sin + k (k.v)(1-cos). Results go to locals first, so
		// res may be p. Only three entries are used.
		double x = k[0]/len, y = k[1]/len, z = k[2]/len;
		double[] v = p.m_data;
		double c = Math.cos(angle), s = Math.sin(angle);
		double kv = x*v[0]+y*v[1]+z*v[2];
		double cx = y*v[2]-z*v[1], cy = z*v[0]-x*v[2], cz = x*v[1]-y*v[0];
		double r0 = v[0]*c+cx*s+x*kv*(1.-c);
		double r1 = v[1]*c+cy*s+y*kv*(1.-c);
		double r2 = v[2]*c+cz*s+z*kv*(1.-c);
		res.m_data[0] = r0;
		res.m_data[1] = r1;
		res.m_data[2] = r2;
	}
	/**
	 * Cotangents of the angles of the triangle (p0,p1,p2) at its three corners, ctg[k] at pk.
	 * A degenerate angle gives zero.
	 */
	public static void ctg(double[] ctg, PdVector p0, PdVector p1, PdVector p2) {
		PdVector[] p = {p0, p1, p2};
		int n = p0.getSize();
		double[] a = new double[n], b = new double[n];
		for (int k=0; k<3; k++) {
			double[] q = p[k].m_data, q1 = p[(k+1)%3].m_data, q2 = p[(k+2)%3].m_data;
			for (int i=0; i<n; i++) {
				a[i] = q1[i]-q[i];
				b[i] = q2[i]-q[i];
			}
			double ab = dot(a, b, n);
			// |a x b|^2 = |a|^2 |b|^2 - (a.b)^2 holds in any dimension; the max absorbs rounding
			// below zero. Example: for (0,0),(1,0),(0,1) ctg is 0, 1, 1.
			double cross = Math.sqrt(Math.max(0., dot(a, a, n)*dot(b, b, n)-ab*ab));
			// A degenerate corner gets 0, the value of a right angle.
			ctg[k] = cross < 1.e-14 ? 0. : ab/cross;
		}
	}
}
