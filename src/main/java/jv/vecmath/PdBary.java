package jv.vecmath;

import jv.object.PsDebug;

/**
 * Barycentric coordinates of a point with respect to the vertices of an element (edge,
 * triangle, tetrahedron). The index m_elementInd relates the coordinates to an element of a
 * geometry, the entries relate to the vertices of that element. Inside the element all entries
 * are non-negative and their sum is one.
 */
public class PdBary extends PdVector {
	/** Tolerance used by isInside(), isOnEdge() and isOnVertex() without argument. */
	private static final double	EPS					= 1.e-10;

	/** Barycentric coordinates of the center of a triangle. */
	public static final PdBary		TRIANGLE_CENTER	= new PdBary(1./3., 1./3., 1./3.);
	/** Barycentric coordinates of the three vertices of a triangle. */
	public static final PdBary		TRIANGLE_VERTEX[]	= {	new PdBary(1., 0., 0.),
																			new PdBary(0., 1., 0.),
																			new PdBary(0., 0., 1.) };

	/** Index of the element in the geometry this vector relates to, -1 if none. */
	public int m_elementInd = -1;

	/** Construct vector of given size, i.e. number of vertices of the element. */
	public PdBary(int size) {
		super(size);
	}
	/** Construct barycentric coordinates with respect to a triangle. */
	public PdBary(double a, double b, double c) {
		super(a, b, c);
	}
	/** Construct barycentric coordinates with respect to triangle with given element index. */
	public PdBary(int elementInd, double a, double b, double c) {
		super(a, b, c);
		m_elementInd = elementInd;
	}

	/** Returns index of the element the vector belongs to. */
	public int getElementInd() {
		return m_elementInd;
	}
	/** Sets index of the element the vector belongs to. */
	public void setElementInd(int ind) {
		m_elementInd = ind;
	}
	/** Set element index and the three coordinates of a triangle point. */
	public void set(int elementInd, double a, double b, double c) {
		set(a, b, c);
		m_elementInd = elementInd;
	}

	/**
	 * Compute barycentric coordinates of point p with respect to the vertices v. If p does
	 * not lie in the affine span of the vertices then its orthogonal projection is used.
	 * The element index of res is not changed.
	 * @return	false if the vertices are affinely dependent.
	 */
	public static boolean getBary(PdBary res, PdVector p, PdVector[] v) {
		int k = v.length;
		// res is resized to one entry per vertex. Its element index is left unchanged.
		if (res.getSize() != k)
			res.setSize(k);
		int n = p.getSize();
		// With a single vertex, its weight is one whatever p is.
		if (k == 1) {
			res.m_data[0] = 1.;
			return true;
		}
		// With edges e_i = v_{i+1}-v_0 and d = p-v_0, the least squares system sum_l (e_i.e_l) x_l
		// = e_i.d projects a point off the span orthogonally.
		int m = k-1;
		double[][] e = new double[m][n];
		double[] d = new double[n];
		for (int j=0; j<n; j++)
			d[j] = p.m_data[j]-v[0].m_data[j];
		for (int i=0; i<m; i++)
			for (int j=0; j<n; j++)
				e[i][j] = v[i+1].m_data[j]-v[0].m_data[j];
		// Gram system G l = r, augmented in a[i][m]
		double[][] a = new double[m][m+1];
		// scale is the largest squared edge length, which makes the degeneracy test relative to
		// the element size.
		double scale = 0.;
		for (int i=0; i<m; i++) {
			for (int l=0; l<m; l++) {
				double s = 0.;
				for (int j=0; j<n; j++)
					s += e[i][j]*e[l][j];
				a[i][l] = s;
			}
			double s = 0.;
			for (int j=0; j<n; j++)
				s += e[i][j]*d[j];
			a[i][m] = s;
			scale = Math.max(scale, a[i][i]);
		}
		for (int c=0; c<m; c++) {
			int piv = c;
			for (int r=c+1; r<m; r++)
				if (Math.abs(a[r][c]) > Math.abs(a[piv][c]))
					piv = r;
			// A pivot below 1e-14 of scale, or edges that all have zero length, means the vertices
			// are affinely dependent.
			if (Math.abs(a[piv][c]) <= 1.e-14*scale || scale == 0.) {
				PsDebug.warning("degenerate element");
				return false;
			}
			// Partial pivoting swaps the row with the largest pivot into place. Gauss-Jordan then
			// clears column c in all other rows, so a ends up diagonal.
			double[] tmp = a[c]; a[c] = a[piv]; a[piv] = tmp;
			for (int r=0; r<m; r++) {
				if (r == c)
					continue;
				double f = a[r][c]/a[c][c];
				for (int l=c; l<=m; l++)
					a[r][l] -= f*a[c][l];
			}
		}
		double sum = 0.;
		for (int i=0; i<m; i++) {
			// Example: for edge v0=(0,0), v1=(2,0) and p=(0.5,1), G=4 and r=1, giving x=0.25 and
			// coordinates (0.75,0.25).
			res.m_data[i+1] = a[i][m]/a[i][i];
			sum += res.m_data[i+1];
		}
		// The first coordinate makes the sum exactly one.
		res.m_data[0] = 1.-sum;
		return true;
	}
	/** Barycentric coordinates of p with respect to the edge (v0,v1). */
	public static boolean getBary(PdBary res, PdVector p, PdVector v0, PdVector v1) {
		return getBary(res, p, new PdVector[] {v0, v1});
	}
	/** Barycentric coordinates of p with respect to the triangle (v0,v1,v2). */
	public static boolean getBary(PdBary res, PdVector p, PdVector v0, PdVector v1, PdVector v2) {
		return getBary(res, p, new PdVector[] {v0, v1, v2});
	}
	/** Barycentric coordinates of p with respect to the tetrahedron (v0,v1,v2,v3). */
	public static boolean getBary(PdBary res, PdVector p, PdVector v0, PdVector v1, PdVector v2, PdVector v3) {
		return getBary(res, p, new PdVector[] {v0, v1, v2, v3});
	}

	/** Compute the point sum_i m_data[i]*v[i], stored in res, or in a new vector if res is null. */
	private PdVector getVertex(PdVector res, PdVector[] v) {
		int n = v[0].getSize();
		if (res == null)
			res = new PdVector(n);
		else if (res.getSize() != n)
			res.setSize(n);
		// Only as many terms as both vertices and coordinates provide are summed. The result takes
		// the dimension of v[0].
		int k = Math.min(v.length, getSize());
		for (int j=0; j<n; j++) {
			double s = 0.;
			for (int i=0; i<k; i++)
				s += m_data[i]*v[i].m_data[j];
			res.m_data[j] = s;
		}
		return res;
	}
	/** Point on the edge (v0,v1) given by this coordinates. */
	public PdVector getVertex(PdVector res, PdVector v0, PdVector v1) {
		return getVertex(res, new PdVector[] {v0, v1});
	}
	/** Point in the triangle (v0,v1,v2) given by this coordinates. */
	public PdVector getVertex(PdVector res, PdVector v0, PdVector v1, PdVector v2) {
		return getVertex(res, new PdVector[] {v0, v1, v2});
	}
	/** Point in the tetrahedron (v0,v1,v2,v3) given by this coordinates. */
	public PdVector getVertex(PdVector res, PdVector v0, PdVector v1, PdVector v2, PdVector v3) {
		return getVertex(res, new PdVector[] {v0, v1, v2, v3});
	}

	/** Whether the point lies inside or on the boundary of the element, i.e. no entry is negative. */
	public boolean isInside() {
		for (int i=0; i<getSize(); i++)
			if (m_data[i] < -EPS)
				return false;
		return true;
	}
	/** Local index of the vertex the point lies on, or -1. */
	public int isOnVertex(double eps) {
		for (int i=0; i<getSize(); i++)
			if (Math.abs(m_data[i]-1.) < eps)
				return i;
		return -1;
	}
	/**
	 * Local index i of the edge the point lies on, i.e. of the edge opposite to vertex i where
	 * the i-th entry vanishes; -1 if the point is not on an edge or lies on a vertex.
	 */
	public int isOnEdge(double eps) {
		// A point on a vertex also has zero entries, so vertices are excluded before edges are
		// searched. Example: (0.5,0.5,0) lies on edge 2.
		if (isOnVertex(eps) >= 0)
			return -1;
		for (int i=0; i<getSize(); i++)
			if (Math.abs(m_data[i]) < eps)
				return i;
		return -1;
	}
	/** Local index of the edge the point lies on, see isOnEdge(double). */
	public int isOnEdge() {
		return isOnEdge(EPS);
	}
	/** Scale the entries such that their sum is one. */
	public void validate() {
		double sum = 0.;
		for (int i=0; i<getSize(); i++)
			sum += m_data[i];
		// A vanishing sum cannot be normalized, so the entries are left unchanged.
		if (Math.abs(sum) < 1.e-14) {
			PsDebug.warning("sum of coordinates vanishes");
			return;
		}
		for (int i=0; i<getSize(); i++)
			m_data[i] /= sum;
	}
	/** Move the point into the element: negative entries are set to zero, then the sum is made one. */
	public void projectToInside() {
		boolean bChanged = false;
		for (int i=0; i<getSize(); i++) {
			if (m_data[i] < 0.) {
				m_data[i] = 0.;
				bChanged = true;
			}
		}
		double sum = 0.;
		for (int i=0; i<getSize(); i++)
			sum += m_data[i];
		// If all entries were non-positive, the point falls back to the center, for example 1/3
		// each for a triangle.
		if (sum == 0.) {
			for (int i=0; i<getSize(); i++)
				m_data[i] = 1./getSize();
		} else if (bChanged || Math.abs(sum-1.) > EPS) {
			validate();
		}
	}
	/** Move the point along a barycentric direction. */
	public void add(PdBaryDir dir) {
		// dir must have at least as many entries as this vector.
		for (int i=0; i<m_data.length; i++)
			m_data[i] += dir.m_data[i];
	}
	/**
	 * Copy coordinates of arg to this. The element index is copied if arg refers to an
	 * element, so copying one of the constant TRIANGLE_* coordinates keeps the element.
	 */
	public void copy(PdBary arg) {
		if (arg == this)
			return;
		super.copy(arg);
		if (arg != null && arg.m_elementInd >= 0)
			m_elementInd = arg.m_elementInd;
	}
	/** Create a new copy of arg, including its element index. */
	public static PdBary copyNew(PdBary arg) {
		if (arg == null) {
			PsDebug.warning("missing argument");
			return null;
		}
		PdBary res = new PdBary(arg.getSize());
		res.copy(arg);
		// This is set explicitly because copy(PdBary) does not take over a negative index.
		res.m_elementInd = arg.m_elementInd;
		return res;
	}
	/** Copy size entries of src starting at srcInd into dest starting at destInd. */
	public static boolean copy(PdBary[] dest, int destInd, PdBary[] src, int srcInd, int size) {
		if (dest == null || src == null || destInd+size > dest.length || srcInd+size > src.length) {
			PsDebug.warning("missing arrays or too small");
			return false;
		}
		for (int i=0; i<size; i++) {
			PdBary s = src[srcInd+i];
			if (s == null) {
				// Null source entries become null in dest.
				dest[destInd+i] = null;
				continue;
			}
			if (dest[destInd+i] == null)
				dest[destInd+i] = new PdBary(s.getSize());
			dest[destInd+i].copy(s);
			// The element index is copied explicitly, including -1, which copy(PdBary) skips.
			dest[destInd+i].m_elementInd = s.m_elementInd;
		}
		return true;
	}
	/**
	 * Reallocate an array to given length, keeping existing entries; new entries get
	 * vectors of given dimension.
	 */
	public static PdBary[] realloc(PdBary[] arr, int size, int dim) {
		PdBary[] res = new PdBary[size];
		// Existing entries are reused, not copied, and resized to dim. Null slots are filled, and
		// entries beyond size are dropped.
		int n = arr == null ? 0 : Math.min(arr.length, size);
		for (int i=0; i<n; i++) {
			res[i] = arr[i];
			if (res[i] == null)
				res[i] = new PdBary(dim);
			else if (res[i].getSize() != dim)
				res[i].setSize(dim);
		}
		for (int i=n; i<size; i++)
			res[i] = new PdBary(dim);
		return res;
	}
	/** Print vector with its element index. */
	public String toShortString() {
		return super.toShortString()+"\t m_elementInd = "+m_elementInd+"\n";
	}
}
