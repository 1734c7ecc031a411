package jv.geom;

import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Utilities for geometries, here the triangulation of planar polygons.
 */
public final class PgUtil {
	private PgUtil() {}

	/**
	 * Triangulate a simple, possibly non-convex polygon by ear clipping. The polygon is
	 * projected onto the plane orthogonal to its (Newell) normal, so it may lie in 3-space
	 * and need not be exactly planar. The triangles keep the orientation of the polygon.
	 * If no ear is found, e.g. for a self intersecting polygon, the rest is split as a fan.
	 * @param	vertex	vertices of the polygon, of dimension 2 or more.
	 * @param	size		number of vertices of the polygon.
	 * @return	size-2 triangles with indices into the vertex array, or null if size < 3.
	 */
	public static PiVector[] triangulate(PdVector[] vertex, int size) {
		// Also rejects a vertex array shorter than size, since every index below size is read.
		if (vertex == null || size < 3 || vertex.length < size) {
			PsDebug.warning("less than three vertices");
			return null;
		}
		// planar coordinates
		double[] x = new double[size], y = new double[size];
		// The size of the first vertex decides the projection for all vertices.
		int dim = vertex[0].getSize();
		if (dim < 3) {
			for (int i=0; i<size; i++) {
				x[i] = vertex[i].m_data[0];
				// With dim 1 all points lie on the x axis, and the area is 0. No corner turns, so
				// the fan below splits the polygon.
				y[i] = dim > 1 ? vertex[i].m_data[1] : 0.;
			}
		} else {
			// Newell normal
			double nx = 0., ny = 0., nz = 0.;
			for (int i=0; i<size; i++) {
				double[] a = vertex[i].m_data, b = vertex[(i+1)%size].m_data;
				// Newell sums give twice the signed area in each coordinate plane. Example: unit
				// square (0,0,0),(1,0,0),(1,1,0),(0,1,0) gives n = (0,0,2).
				nx += (a[1]-b[1])*(a[2]+b[2]);
				ny += (a[2]-b[2])*(a[0]+b[0]);
				nz += (a[0]-b[0])*(a[1]+b[1]);
			}
			double len = Math.sqrt(nx*nx+ny*ny+nz*nz);
			// A degenerate polygon falls back to the xy plane, so no division by zero takes place.
			if (len < 1.e-30) {
				nx = 0.; ny = 0.; nz = 1.;
			} else {
				nx /= len; ny /= len; nz /= len;
			}
			// orthonormal basis (u,v) with u x v = n
			double ux, uy, uz;
			// The helper axis must not be nearly parallel to n, else u would be almost zero. If
			// |nx| >= 0.9, e_y is used instead of e_x.
			if (Math.abs(nx) < 0.9) {
				ux = 0.; uy = nz; uz = -ny;				// n x e_x
			} else {
				ux = -nz; uy = 0.; uz = nx;				// e_y x n
			}
			double ul = Math.sqrt(ux*ux+uy*uy+uz*uz);
			ux /= ul; uy /= ul; uz /= ul;
			// v = n x u makes (u,v,n) right-handed. A polygon counterclockwise around n stays
			// counterclockwise in (x,y), which keeps its orientation.
			double vx = ny*uz-nz*uy, vy = nz*ux-nx*uz, vz = nx*uy-ny*ux;
			for (int i=0; i<size; i++) {
				double[] a = vertex[i].m_data;
				x[i] = a[0]*ux+a[1]*uy+a[2]*uz;
				y[i] = a[0]*vx+a[1]*vy+a[2]*vz;
			}
		}
		// orientation of the projected polygon
		double area = 0.;
		for (int i=0; i<size; i++) {
			int j = (i+1)%size;
			area += x[i]*y[j]-x[j]*y[i];
		}
		// Multiplying by sign makes convex corners positive for either orientation. Area 0 is
		// treated as counterclockwise.
		double sign = area < 0. ? -1. : 1.;

		PiVector[] tri = new PiVector[size-2];
		int numTri = 0;
		// Doubly linked ring of the vertices not yet clipped. Clipping only relinks, so the
		// indices stay those of the input.
		int[] next = new int[size], prev = new int[size];
		for (int i=0; i<size; i++) {
			next[i] = (i+1)%size;
			prev[i] = (i-1+size)%size;
		}
		int remaining = size;
		int cur = 0;
		int tries = 0;
		while (remaining > 3) {
			int p = prev[cur], n = next[cur];
			if (isEar(p, cur, n, next, x, y, sign)) {
				tri[numTri++] = new PiVector(p, cur, n);
				next[p] = n;
				prev[n] = p;
				remaining--;
				cur = n;
				tries = 0;
			} else {
				cur = n;
				// After more than 'remaining' failures in a row, every remaining corner has been
				// tested since the last clip.
				if (++tries > remaining) {
					// no ear left, split the rest as a fan
					break;
				}
			}
		}
		while (remaining > 3) {
			int p = prev[cur], n = next[cur];
			tri[numTri++] = new PiVector(p, cur, n);
			next[p] = n;
			prev[n] = p;
			remaining--;
			cur = n;
		}
		// The last three vertices form the final triangle, which makes size-2 triangles in total.
		tri[numTri++] = new PiVector(prev[cur], cur, next[cur]);
		return tri;
	}
	private static double cross(int a, int b, int c, double[] x, double[] y) {
		return (x[b]-x[a])*(y[c]-y[a])-(y[b]-y[a])*(x[c]-x[a]);
	}
	/** Whether the corner (p,c,n) is convex and contains no other remaining vertex. */
	private static boolean isEar(int p, int c, int n, int[] next, double[] x, double[] y, double sign) {
		// Reflex and collinear corners are never ears.
		double turn = sign*cross(p, c, n, x, y);
		if (turn <= 0.)
			return false;
		// Visits every remaining vertex except p, c and n.
		for (int k=next[n]; k!=p; k=next[k]) {
			// Vertices sharing the position of a corner are skipped, so polygons with repeated
			// points can still be clipped.
			if ((x[k] == x[p] && y[k] == y[p]) || (x[k] == x[c] && y[k] == y[c]) || (x[k] == x[n] && y[k] == y[n]))
				continue;
			// Points on an edge of the triangle count as inside (>= 0), so such a corner is not
			// clipped.
			if (sign*cross(p, c, k, x, y) >= 0. && sign*cross(c, n, k, x, y) >= 0.
				 && sign*cross(n, p, k, x, y) >= 0.)
				return false;
		}
		return true;
	}
}
