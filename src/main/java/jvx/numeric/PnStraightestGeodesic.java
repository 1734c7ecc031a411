package jvx.numeric;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.vecmath.PdBary;
import jv.vecmath.PdBaryDir;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PgPolygonOnElementSet;

/**
 * Straightest geodesics on a triangulated surface: starting at a point in barycentric
 * coordinates with a barycentric direction, the curve runs straight inside each triangle and is
 * continued across an edge by unfolding the neighbour triangle into the plane of the current one.
 * At a vertex it leaves in the direction that divides the total vertex angle into two equal
 * halves. The length of the curve is the length of the direction vector. The direction is
 * parallel transported along the curve.
 * <p>
 * The methods return 1 if the full length was traveled, 0 if the curve stopped early at a
 * boundary, at a boundary vertex or at a degenerate triangle, and -1 on wrong arguments.
 */
public class PnStraightestGeodesic {

	/** Surface the geodesics run on, must be a triangulation with neighbour information. */
	protected PgElementSet m_geom;
	/** Barycentric tolerance to decide whether a point lies on a vertex. */
	protected double m_eps = 1.e-8;
	/** Keep the unfolding data of each edge once computed. */
	protected boolean m_bSavingMatrices;
	/** Unfolding data per element edge: edge length, projection of the opposite vertex onto the
	 *  edge, and its distance from the edge, measured in the neighbour across the edge. */
	protected double[][] m_unfold;

	// work storage
	private final double[] m_b = new double[3];
	private final double[] m_d = new double[3];
	private final PdVector m_vec = new PdVector(3);
	private final PdVector m_t = new PdVector(3);
	private final PdVector m_w = new PdVector(3);
	/**
	 * The work arrays are shared by all calls, so one instance must not trace two geodesics at the
	 * same time.
	 */
	private double[][] m_points = new double[16][];
	private int[] m_pointElem = new int[16];

	public PnStraightestGeodesic(PgElementSet geom) {
		this(geom, false);
	}

	/**
	 * @param bSavingMatrices keep the unfolding data of the edges, which speeds up repeated
	 * evaluations on a fixed surface.
	 */
	public PnStraightestGeodesic(PgElementSet geom, boolean bSavingMatrices) {
		m_bSavingMatrices = bSavingMatrices;
		setGeometry(geom);
	}

	/** Set the surface; saved unfolding data are dropped. */
	public void setGeometry(PgElementSet geom) {
		m_geom = geom;
		// Saved unfolding data are indexed by element and would be wrong for another surface.
		m_unfold = null;
		if (geom == null)
			return;
		int dim = geom.getDimOfVertices();
		m_vec.setSize(dim);
		m_t.setSize(dim);
		m_w.setSize(dim);
		// This builds the neighbour information on geom itself if it is missing.
		if (geom.getNeighbours() == null)
			geom.makeNeighbour();
	}

	/** Barycentric tolerance to decide whether a point lies on a vertex. */
	public void setAccuracy(double eps) {
		m_eps = Math.abs(eps);
	}

	/** Keep unfolding data once computed, or compute them on each crossing. */
	public void setSavingMatrices(boolean flag) {
		m_bSavingMatrices = flag;
		if (!flag)
			m_unfold = null;
	}

	/** Compute the end point of the geodesic. */
	public int eval(PdBary start, PdBaryDir dir, PdBary end) {
		return trace(start, dir, null, end, null);
	}

	/** Compute the end point and the transported direction of the geodesic. */
	public int eval(PdBary start, PdBaryDir dir, PdBary end, PdBaryDir endDir) {
		return trace(start, dir, null, end, endDir);
	}

	/** Compute the geodesic as polygon; its first vertex is the start point. */
	public int eval(PdBary start, PdBaryDir dir, PgPolygonOnElementSet poly) {
		return trace(start, dir, poly, null, null);
	}

	/** Compute the geodesic as polygon and the transported direction at its end. */
	public int eval(PdBary start, PdBaryDir dir, PgPolygonOnElementSet poly, PdBaryDir endDir) {
		return trace(start, dir, poly, null, endDir);
	}

	private int trace(PdBary start, PdBaryDir dir, PgPolygonOnElementSet poly, PdBary end, PdBaryDir endDir) {
		if (m_geom == null || start == null || dir == null) {
			PsDebug.warning("missing geometry, start point or direction");
			return -1;
		}
		int elem = start.m_elementInd;
		// A start point without an element uses the element of the direction.
		if (elem < 0)
			elem = dir.getElementInd();
		if (elem < 0 || elem >= m_geom.getNumElements() || m_geom.getElement(elem).getSize() != 3) {
			PsDebug.warning("start point has no valid triangle, element = "+elem);
			return -1;
		}
		PiVector[] elements = m_geom.getElements();
		// b and d are work copies, so start and dir are not changed. remain = 1 means all of d is
		// still to be traveled.
		double[] b = m_b, d = m_d;
		for (int i = 0; i < 3; i++) {
			b[i] = start.m_data[i];
			d[i] = dir.m_data[i];
		}
		clean(b);
		int numPoints = 0;
		numPoints = addPoint(numPoints, b, elem);
		double remain = 1.;		// part of d still to travel
		boolean bMoved = false;	// has the curve moved since the last crossing
		int status = 1;
		// The step cap guards against endless crossing. For example, 1000 triangles allow 4100
		// steps.
		int maxSteps = 4*m_geom.getNumElements()+100;
		for (int step = 0; ; step++) {
			if (step > maxSteps) {
				PsDebug.warning("too many crossings, geodesic stopped");
				status = 0;
				break;
			}
			// largest factor of d that keeps b inside the triangle
			double lambda = Double.POSITIVE_INFINITY;
			// A decreasing coordinate reaches 0 at l = -b[i]/d[i]. With b=(0.5,0.3,0.2) and
			// d=(-1,0.5,0.5), lambda is 0.5. If no coordinate decreases, lambda stays infinite and
			// the rest of d fits inside the triangle.
			for (int i = 0; i < 3; i++) {
				if (d[i] < 0.) {
					double l = -b[i]/d[i];
					if (l < lambda) lambda = l;
				}
			}
			// A coordinate that is already zero can give -0 or a tiny negative value after
			// rounding.
			if (lambda < 0.) lambda = 0.;
			if (lambda >= remain) {
				for (int i = 0; i < 3; i++)
					b[i] += remain*d[i];
				clean(b);
				remain = 0.;
				break;
			}
			for (int i = 0; i < 3; i++)
				b[i] += lambda*d[i];
			remain -= lambda;
			if (lambda > 0.)
				bMoved = true;
			clean(b);
			// Zero-length steps add no point, so the polygon has no repeated points from them.
			if (lambda > 0.)
				numPoints = addPoint(numPoints, b, elem);
			int[] ev = elements[elem].m_data;
			// vertex reached?
			int vert = -1;
			for (int i = 0; i < 3; i++) {
				if (b[i] >= 1.-m_eps)
					vert = i;
			}
			if (vert >= 0) {
				// Turning again at a vertex without having moved since the last crossing could
				// repeat forever, so the trace stops.
				if (!bMoved) {
					status = 0;
					break;
				}
				int res = leaveVertex(elem, vert, b, d);
				if (res < 0) {
					status = 0;
					break;
				}
				elem = res;
				bMoved = false;
				continue;
			}
			// edge reached: it is opposite the vertex whose coordinate vanishes and d leaves.
			int edge = -1;
			double minB = Double.POSITIVE_INFINITY;
			for (int i = 0; i < 3; i++) {
				// The edge crossed lies opposite the decreasing coordinate that is now smallest,
				// normally zero. Edge i joins local vertices i+1 and i+2.
				if (d[i] < 0. && b[i] < minB) {
					minB = b[i];
					edge = i;
				}
			}
			if (edge < 0) {
				status = 0;
				break;
			}
			int neigh = neighbourAcross(elem, ev[(edge+1)%3], ev[(edge+2)%3]);
			if (neigh < 0 || elements[neigh].getSize() != 3) {
				status = 0;
				break;
			}
			if (!crossEdge(elem, edge, neigh, b, d)) {
				status = 0;
				break;
			}
			elem = neigh;
			bMoved = false;
		}
		// The end point is appended unless it equals the last stored point in the same element.
		// With only the start stored it is always appended, so a polygon has at least two
		// vertices.
		if (numPoints == 1 || m_points[numPoints-1][0] != b[0]
			 || m_points[numPoints-1][1] != b[1] || m_points[numPoints-1][2] != b[2]
			 || m_pointElem[numPoints-1] != elem)
			numPoints = addPoint(numPoints, b, elem);
		if (poly != null) {
			poly.setNumVertices(numPoints);
			PdBary pb = new PdBary(3);
			for (int i = 0; i < numPoints; i++) {
				pb.set(m_pointElem[i], m_points[i][0], m_points[i][1], m_points[i][2]);
				poly.setVertexBary(i, m_pointElem[i], pb);
			}
		}
		if (end != null) {
			if (end.getSize() != 3)
				end.setSize(3);
			end.set(elem, b[0], b[1], b[2]);
		}
		if (endDir != null) {
			if (endDir.getSize() != 3)
				endDir.setSize(3);
			for (int i = 0; i < 3; i++)
				endDir.m_data[i] = d[i];
			endDir.setElementInd(elem);
		}
		return status;
	}

	/** Clamp tiny negative coordinates and make the sum one. */
	private static void clean(double[] b) {
		double sum = 0.;
		for (int i = 0; i < 3; i++) {
			// Coordinates that are all zero are left unnormalized.
			if (b[i] < 0.) b[i] = 0.;
			sum += b[i];
		}
		if (sum > 0.)
			for (int i = 0; i < 3; i++)
				b[i] /= sum;
	}

	private int addPoint(int num, double[] b, int elem) {
		if (num >= m_points.length) {
			// Capacity doubles, for example from 16 to 32. The inner arrays are reused across
			// calls.
			double[][] p = new double[2*num][];
			int[] e = new int[2*num];
			System.arraycopy(m_points, 0, p, 0, num);
			System.arraycopy(m_pointElem, 0, e, 0, num);
			m_points = p;
			m_pointElem = e;
		}
		if (m_points[num] == null)
			m_points[num] = new double[3];
		System.arraycopy(b, 0, m_points[num], 0, 3);
		m_pointElem[num] = elem;
		return num+1;
	}

	/** Triangle sharing the edge of global vertices p, q with elem, -1 if none. */
	private int neighbourAcross(int elem, int p, int q) {
		PiVector nb = m_geom.getNeighbour(elem);
		if (nb == null)
			return -1;
		PiVector[] elements = m_geom.getElements();
		for (int j = 0; j < nb.getSize(); j++) {
			int n = nb.m_data[j];
			if (n >= 0 && n != elem && elements[n].getIndexOf(p) >= 0 && elements[n].getIndexOf(q) >= 0)
				return n;
		}
		return -1;
	}

	/** 3D vector of a barycentric direction in a triangle. */
	private PdVector vector(PdVector res, int elem, double[] d) {
		int[] ev = m_geom.getElement(elem).m_data;
		PdVector[] v = m_geom.getVertices();
		int dim = v[ev[0]].getSize();
		if (res.getSize() != dim)
			res.setSize(dim);
		for (int k = 0; k < dim; k++)
			res.m_data[k] = d[0]*v[ev[0]].m_data[k]+d[1]*v[ev[1]].m_data[k]+d[2]*v[ev[2]].m_data[k];
		return res;
	}

	/**
	 * Unfolding data of edge edge of elem, seen from neigh: {|B-A|, (C-A).t, |(C-A) perp t|},
	 * with A, B the edge vertices in the order of elem, t the unit edge and C the vertex of neigh
	 * opposite the edge.
	 */
	private double[] unfoldData(int elem, int edge, int neigh, int a, int bv, int c) {
		// The cache slot is 3*elem+edge; for example element 5, edge 2 uses slot 17. It is valid
		// only while the vertices stay unchanged.
		int slot = 3*elem+edge;
		if (m_bSavingMatrices) {
			if (m_unfold == null)
				m_unfold = new double[3*m_geom.getNumElements()][];
			if (m_unfold[slot] != null)
				return m_unfold[slot];
		}
		PdVector[] v = m_geom.getVertices();
		m_t.sub(v[bv], v[a]);
		double len = m_t.length();
		m_w.sub(v[c], v[a]);
		double[] data = new double[3];
		data[0] = len;
		if (len > 0.) {
			double proj = PdVector.dot(m_w, m_t)/len;
			data[1] = proj;
			// The height follows by Pythagoras and is clamped at 0 against rounding.
			data[2] = Math.sqrt(Math.max(0., m_w.sqrLength()-proj*proj));
		}
		if (m_bSavingMatrices)
			m_unfold[slot] = data;
		return data;
	}

	/**
	 * Carry point b (on edge edge of elem) and direction d across that edge into neigh.
	 */
	private boolean crossEdge(int elem, int edge, int neigh, double[] b, double[] d) {
		int[] ev = m_geom.getElement(elem).m_data;
		int[] nv = m_geom.getElement(neigh).m_data;
		int ga = ev[(edge+1)%3], gb = ev[(edge+2)%3];
		int la = -1, lb = -1;
		for (int i = 0; i < 3; i++) {
			if (nv[i] == ga) la = i;
			else if (nv[i] == gb) lb = i;
		}
		if (la < 0 || lb < 0)
			return false;
		// The local indices sum to 0+1+2 = 3; for example la=2 and lb=0 give lc=1.
		int lc = 3-la-lb;
		double[] u = unfoldData(elem, edge, neigh, ga, gb, nv[lc]);
		// A zero-length edge, or a neighbour whose height is at most 1e-14 of the edge length,
		// cannot be unfolded.
		if (u[0] <= 0. || u[2] <= 1.e-14*u[0]) {
			PsDebug.warning("degenerate triangle = "+neigh);
			return false;
		}
		// components of the direction along the edge and across it
		PdVector[] v = m_geom.getVertices();
		vector(m_vec, elem, d);
		m_t.sub(v[gb], v[ga]);
		double along = PdVector.dot(m_vec, m_t)/u[0];
		// The across part is taken positive because the curve leaves elem and so points into the
		// unfolded neighbour.
		double across = Math.sqrt(Math.max(0., m_vec.sqrLength()-along*along));
		// Solving alpha*(B-A)+beta*(C-A) = vec in the unfolded plane: the across part is
		// beta*height, and the along part is alpha*len+beta*proj.
		double beta = across/u[2];
		double alpha = (along-beta*u[1])/u[0];
		double ba = b[(edge+1)%3], bb = b[(edge+2)%3];
		// The point keeps its weights on the shared edge; the new opposite vertex gets weight 0.
		b[la] = ba;
		b[lb] = bb;
		b[lc] = 0.;
		// The components sum to zero, as a barycentric direction requires.
		d[la] = -alpha-beta;
		d[lb] = alpha;
		d[lc] = beta;
		return true;
	}

	/**
	 * Continue a geodesic that reached local vertex vert of elem with direction d: the outgoing
	 * direction divides the total angle at the vertex into two equal parts. On return b is the
	 * vertex and d the direction in the returned triangle.
	 * @return triangle to continue in, -1 at a boundary vertex or a degenerate star.
	 */
	private int leaveVertex(int elem, int vert, double[] b, double[] d) {
		PiVector[] elements = m_geom.getElements();
		PdVector[] v = m_geom.getVertices();
		int gv = elements[elem].m_data[vert];
		PdVector pv = v[gv];
		// walk around the vertex starting with the edge to the next vertex of elem
		int[] ev = elements[elem].m_data;
		int gx = ev[(vert+1)%3], gy = ev[(vert+2)%3];
		double total = 0.;
		int cur = elem, curX = gx, curY = gy;
		int count = 0;
		int maxCount = 1000;
		// Summing the angles at gv over the closed star requires an interior vertex. maxCount
		// stops the walk if the neighbour information never leads back to elem.
		do {
			total += angle(pv, v[curX], v[curY]);
			int n = neighbourAcross(cur, gv, curY);
			if (n < 0 || elements[n].getSize() != 3)
				return -1;		// boundary vertex
			int[] nv = elements[n].m_data;
			int next = -1;
			for (int i = 0; i < 3; i++)
				if (nv[i] != gv && nv[i] != curY) next = nv[i];
			if (next < 0)
				return -1;
			curX = curY;
			curY = next;
			cur = n;
			if (++count > maxCount)
				return -1;
		} while (cur != elem);
		// len is the 3D length of d; the outgoing direction keeps it.
		double len = vector(m_vec, elem, d).length();
		if (len == 0.)
			return -1;
		// back direction -d, measured from edge v->gy of elem towards edge v->gx,
		// is the angle of the incoming curve; the outgoing one lies half the total angle further
		// in the walking direction, which goes from edge v->gx to v->gy within each triangle.
		m_w.sub(v[gy], pv);
		double back = angleBetween(m_vec, m_w, -1.);	// angle between -d and edge v->gy
		// angle from edge v->gx to -d inside elem
		double angElem = angle(pv, v[gx], v[gy]);
		// -d lies inside elem, so its angles to the two edges add up to angElem.
		double pos = angElem-back;			// position of -d from edge v->gx
		// At a flat vertex the total is 2*pi and target = pos+pi, so the curve goes straight on. A
		// target beyond the end of the walk wraps around the closed star.
		double target = pos+0.5*total;		// position of outgoing direction
		cur = elem; curX = gx; curY = gy;
		count = 0;
		while (true) {
			double a = angle(pv, v[curX], v[curY]);
			// The walk stops in the triangle whose angle contains the rest of target.
			if (target <= a || ++count > maxCount)
				break;
			target -= a;
			int n = neighbourAcross(cur, gv, curY);
			if (n < 0)
				return -1;
			int[] nv = elements[n].m_data;
			int next = -1;
			for (int i = 0; i < 3; i++)
				if (nv[i] != gv && nv[i] != curY) next = nv[i];
			curX = curY;
			curY = next;
			cur = n;
		}
		// direction at angle target from edge v->curX towards v->curY in triangle cur
		m_t.sub(v[curX], pv);
		m_w.sub(v[curY], pv);
		double lx = m_t.length();
		if (lx == 0.)
			return -1;
		double proj = PdVector.dot(m_w, m_t)/lx;
		double h = Math.sqrt(Math.max(0., m_w.sqrLength()-proj*proj));
		if (h <= 0.)
			return -1;
		// dir = len*(cos*ux + sin*uperp), written as alpha*(X-V) + beta*(Y-V)
		double beta = len*Math.sin(target)/h;
		double alpha = (len*Math.cos(target)-beta*proj)/lx;
		// a direction along an edge may come out slightly outside the triangle by rounding
		double tol = 1.e-12*(Math.abs(alpha)+Math.abs(beta));
		// Only tiny negatives within tol are clamped.
		if (alpha < 0. && alpha > -tol) alpha = 0.;
		if (beta < 0. && beta > -tol) beta = 0.;
		int[] cv = elements[cur].m_data;
		for (int i = 0; i < 3; i++) {
			// The vertex gets weight 1 and the direction components sum to zero.
			if (cv[i] == gv) { b[i] = 1.; d[i] = -alpha-beta; }
			else if (cv[i] == curX) { b[i] = 0.; d[i] = alpha; }
			else { b[i] = 0.; d[i] = beta; }
		}
		return cur;
	}

	/** Angle at p between the edges to x and to y. */
	private static double angle(PdVector p, PdVector x, PdVector y) {
		double ux = 0., uy = 0., uxy = 0.;
		for (int k = 0; k < p.getSize(); k++) {
			double a = x.m_data[k]-p.m_data[k];
			double c = y.m_data[k]-p.m_data[k];
			ux += a*a;
			uy += c*c;
			uxy += a*c;
		}
		double n = Math.sqrt(ux*uy);
		// A zero-length edge gives angle 0.
		if (n == 0.)
			return 0.;
		// Rounding can push the cosine slightly outside [-1,1], where acos returns NaN.
		return Math.acos(Math.max(-1., Math.min(1., uxy/n)));
	}

	/** Angle between s*u and w. */
	private static double angleBetween(PdVector u, PdVector w, double s) {
		double n = u.length()*w.length();
		if (n == 0.)
			return 0.;
		// s = -1 measures the angle from the reversed vector u.
		return Math.acos(Math.max(-1., Math.min(1., s*PdVector.dot(u, w)/n)));
	}
}
