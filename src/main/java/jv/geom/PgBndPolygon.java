package jv.geom;

import jv.object.PsDebug;
import jv.object.PsObject;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Boundary polygon of an element set. Besides its own vertex coordinates the polygon keeps,
 * for each vertex, the index of the vertex in the element set (m_vertexInd), and for each
 * edge the element adjacent to the edge (m_elementInd) together with the local index of the
 * edge in that element (m_neighbourLocInd). The edge from local vertex j to j+1 of an element
 * of size d has local index (j-1+d)%d, which for triangles is the vertex opposite the edge.
 */
public class PgBndPolygon extends PgPolygon {
	/** Indices of the polygon vertices in the element set. */
	public PiVector			m_vertexInd;
	/** For each edge the index of the adjacent element. */
	public PiVector			m_elementInd;
	/** For each edge its local index in the adjacent element. */
	public PiVector			m_neighbourLocInd;
	/** Whether the boundary belongs to a conforming element set. */
	public boolean				m_bConforming		= true;
	/** Optional constraint on the boundary vertices. */
	protected PgBndConstraint	m_bndConstraint;
	/** Element set this polygon is a boundary of. */
	protected PgElementSet	m_geom;
	/** Whether the polygon is drawn with its own material instead of the global boundary material. */
	protected boolean			m_bShowIndividualMaterial;
	/** Match found by bnd_cmp_paste: start in this, start in other, length, orientation. */
	private int[]				m_pasteMatch;

	/** Make a boundary polygon with vertices of given dimension. */
	public PgBndPolygon(int dim) {
		super(dim);
		m_vertexInd			= new PiVector(0);
		m_elementInd		= new PiVector(0);
		m_neighbourLocInd	= new PiVector(0);
		// init() runs only for this exact class, so a subclass must call init() itself once its
		// own constructor is done.
		if (getClass() == PgBndPolygon.class)
			init();
	}

	/** Set number of vertices, also of the index arrays. */
	public void setNumVertices(int num) {
		super.setNumVertices(num);
		// Fields of this class are assigned only after super(dim) returns, so a call made before
		// that finds the index arrays null.
		if (m_vertexInd == null)
			return;
		if (m_vertexInd.getSize() != num)
			m_vertexInd.setSize(num);
		adjustElementInd();
	}
	/** Set polygon closed or open, adjusting the number of edges. */
	public void setClosed(boolean bClosed) {
		super.setClosed(bClosed);
		adjustElementInd();
	}
	private void adjustElementInd() {
		if (m_elementInd == null)
			return;
		// a non-conforming boundary has one vertex, the edge midpoint, per boundary edge
		int num = m_bConforming ? getNumEdges() : getNumVertices();
		// Both edge arrays are resized together so that they always have the same length.
		if (m_elementInd.getSize() != num)
			m_elementInd.setSize(num);
		if (m_neighbourLocInd.getSize() != num)
			m_neighbourLocInd.setSize(num);
	}
	/** Number of boundary edges, each with an adjacent element. */
	public int getNumElements() {
		return m_elementInd.getSize();
	}

	/** Get vertex indices in the element set. */
	public PiVector getVertexInd() {
		return m_vertexInd;
	}
	/** Set vertex indices in the element set; number of vertices is adjusted. */
	public void setVertexInd(PiVector vertexInd) {
		if (vertexInd == null)
			return;
		// setNumVertices also resizes m_vertexInd, so the copy below fills an array of matching
		// size.
		if (getNumVertices() != vertexInd.getSize())
			setNumVertices(vertexInd.getSize());
		m_vertexInd.copy(vertexInd);
	}
	/** Get indices of the elements adjacent to the edges. */
	public PiVector getElementInd() {
		return m_elementInd;
	}
	/** Set indices of the elements adjacent to the edges. */
	public void setElementInd(PiVector elementInd) {
		if (elementInd != null)
			m_elementInd.copy(elementInd);
	}
	/** Get local indices of the edges in their elements. */
	public PiVector getNeighbourLocInd() {
		return m_neighbourLocInd;
	}
	/** Set local indices of the edges in their elements. */
	public void setNeighbourLocInd(PiVector locInd) {
		if (locInd != null)
			m_neighbourLocInd.copy(locInd);
	}
	/** Whether the polygon is drawn with its own material instead of the global boundary material. */
	public boolean isShowingIndividualMaterial() {
		return m_bShowIndividualMaterial;
	}
	/** Set whether the polygon is drawn with its own material instead of the global boundary material. */
	public void showIndividualMaterial(boolean flag) {
		m_bShowIndividualMaterial = flag;
	}
	/** Get element set this polygon is a boundary of. */
	public PgElementSet getGeometry() {
		return m_geom;
	}
	/** Set element set this polygon is a boundary of. */
	public void setGeometry(PgElementSet geom) {
		m_geom = geom;
	}
	/** Get constraint of boundary vertices, may be null. */
	public PgBndConstraint getBndConstraint() {
		return m_bndConstraint;
	}
	/** Set constraint of boundary vertices. */
	public void setBndConstraint(PgBndConstraint constraint) {
		m_bndConstraint = constraint;
	}

	/** Copy the coordinates of the vertices from the element set into this polygon. */
	public boolean assignVertices() {
		if (m_geom == null) {
			PsDebug.warning("missing element set");
			return false;
		}
		// The vertex count follows m_vertexInd, not the other way round. On a bad index the method
		// returns false with the earlier vertices already copied.
		int num = m_vertexInd.getSize();
		if (getNumVertices() != num)
			setNumVertices(num);
		int numGeomVertices = m_geom.getNumVertices();
		for (int i=0; i<num; i++) {
			int ind = m_vertexInd.m_data[i];
			if (ind < 0 || ind >= numGeomVertices) {
				PsDebug.warning("vertex index out of range = "+ind);
				return false;
			}
			PdVector v = m_geom.getVertex(ind);
			// Resizing first lets copyArray take every coordinate of the element set vertex.
			if (m_vertex[i].getSize() != v.getSize())
				m_vertex[i].setSize(v.getSize());
			m_vertex[i].copyArray(v);
		}
		return true;
	}

	/**
	 * Find for each edge the adjacent element of the element set and the local index of the
	 * edge in it. An element without neighbour across the edge is preferred.
	 * @return	false if an edge does not belong to any element.
	 */
	public boolean makeElementInd() {
		if (m_geom == null) {
			PsDebug.warning("missing element set");
			return false;
		}
		adjustElementInd();
		int numEdges = getNumEdges();
		int nv = m_vertexInd.getSize();
		// Returning here, before the star is built, also covers an empty polygon.
		if (numEdges == 0)
			return true;
		PiVector[] elem = m_geom.getElements();
		PiVector[] nb = m_geom.getNeighbours();
		int ne = m_geom.getNumElements();
		// elements incident to the first vertex of each edge
		java.util.Hashtable star = new java.util.Hashtable();
		// Every polygon vertex gets a list, so the lookup below never returns null. A vertex that
		// occurs twice shares one list.
		for (int k=0; k<nv; k++)
			star.put(Integer.valueOf(m_vertexInd.m_data[k]), new java.util.Vector());
		for (int e=0; e<ne; e++) {
			int[] d = elem[e].m_data;
			for (int j=0; j<elem[e].getSize(); j++) {
				// Vertices not on the polygon have no list and are skipped.
				java.util.Vector list = (java.util.Vector)star.get(Integer.valueOf(d[j]));
				if (list != null)
					list.addElement(Integer.valueOf(e));
			}
		}
		boolean bOk = true;
		for (int k=0; k<numEdges; k++) {
			int a = m_vertexInd.m_data[k];
			// For the closing edge of a closed polygon, (k+1)%nv wraps to vertex 0.
			int b = m_vertexInd.m_data[(k+1)%nv];
			java.util.Vector list = (java.util.Vector)star.get(Integer.valueOf(a));
			int foundElem = -1, foundLoc = -1;
			for (int l=0; l<list.size(); l++) {
				int e = ((Integer)list.elementAt(l)).intValue();
				int[] d = elem[e].m_data;
				int size = elem[e].getSize();
				for (int j=0; j<size; j++) {
					int j1 = (j+1)%size;
					// The edge may run either way in the element.
					if ((d[j] == a && d[j1] == b) || (d[j] == b && d[j1] == a)) {
						// For example, j=0 in a triangle gives loc=(0-1+3)%3=2, the vertex
						// opposite edge 0-1.
						int loc = (j-1+size)%size;
						boolean bFree = nb == null || e >= nb.length || nb[e] == null
							|| loc >= nb[e].getSize() || nb[e].m_data[loc] < 0;
						// The first match is kept as a fallback, and a later match without a
						// neighbour across the edge replaces it.
						if (foundElem < 0 || bFree) {
							foundElem = e;
							foundLoc = loc;
						}
					}
				}
				// The scan stops once the chosen element has no neighbour across the edge.
				if (foundElem >= 0 && (nb == null || foundElem >= nb.length || nb[foundElem] == null
											  || foundLoc >= nb[foundElem].getSize() || nb[foundElem].m_data[foundLoc] < 0))
					break;
			}
			// -1 is stored for an edge without an element. Later edges are still filled in.
			m_elementInd.m_data[k]		= foundElem;
			m_neighbourLocInd.m_data[k]	= foundLoc;
			if (foundElem < 0)
				bOk = false;
		}
		return bOk;
	}

	/**
	 * Turn this boundary of a conforming element set into the boundary of the non-conforming
	 * set, whose elements have already been replaced: the vertex of boundary edge j becomes
	 * the vertex of the new element m_elementInd[j] at local index m_neighbourLocInd[j], i.e. the
	 * midpoint of the edge.
	 */
	public void makeNonConforming() {
		if (!m_bConforming || m_geom == null)
			return;
		int num = getNumElements();
		// The entries are read before the arrays are resized below.
		int[] elemInd = m_elementInd.getEntries();
		int[] locInd = m_neighbourLocInd.getEntries();
		int[] vert = new int[num];
		for (int j=0; j<num; j++)
			vert[j] = m_geom.getElement(elemInd[j]).m_data[locInd[j]];
		// The flag must flip before setNumVertices, so that adjustElementInd sizes the edge arrays
		// by vertex count, one vertex per edge.
		m_bConforming = false;
		setNumVertices(num);
		m_vertexInd.set(vert);
		m_elementInd.set(elemInd);
		m_neighbourLocInd.set(locInd);
		assignVertices();
	}
	/**
	 * Turn this boundary of a non-conforming element set into the boundary of the conforming
	 * set, whose elements have already been restored: the vertices are the end points of the
	 * edges m_neighbourLocInd[j] of the elements m_elementInd[j].
	 */
	public void makeConforming() {
		if (m_bConforming || m_geom == null)
			return;
		int num = getNumElements();
		int[] elemInd = m_elementInd.getEntries();
		int[] locInd = m_neighbourLocInd.getEntries();
		int[] chain = new int[2*num];
		int len = 0;
		for (int j=0; j<num; j++) {
			PiVector el = m_geom.getElement(elemInd[j]);
			int d = el.getSize();
			// Local index loc is the vertex opposite the edge, so the end points are loc+1 and
			// loc+2. For example, loc=0 gives local vertices 1 and 2.
			int a = el.m_data[(locInd[j]+1)%d], b = el.m_data[(locInd[j]+2)%d];
			if (j == 0) {
				// The first edge is oriented so that its second end point is shared with edge 1,
				// letting the chain grow from it.
				if (num > 1) {
					PiVector nl = m_geom.getElement(elemInd[1]);
					int nd = nl.getSize();
					int na = nl.m_data[(locInd[1]+1)%nd], nb = nl.m_data[(locInd[1]+2)%nd];
					if (a == na || a == nb) {
						int t = a; a = b; b = t;
					}
				}
				chain[len++] = a;
				chain[len++] = b;
			} else if (a == chain[len-1]) {
				chain[len++] = b;
			} else if (b == chain[len-1]) {
				chain[len++] = a;
			} else {
				chain[len++] = a;
				chain[len++] = b;
			}
		}
		// A closed boundary returns to its start, so the repeated first vertex is dropped. For
		// example, 3 edges give a chain of 4 and len becomes 3.
		if (isClosed() && len > 2 && chain[len-1] == chain[0])
			len--;
		// The flag is set first so that the edge arrays are sized by edge count.
		m_bConforming = true;
		setNumVertices(len);
		for (int i=0; i<len; i++)
			m_vertexInd.m_data[i] = chain[i];
		int numEdges = getNumEdges();
		// The new edge count may differ from num, so only the common part is copied.
		for (int j=0; j<Math.min(num, numEdges); j++) {
			m_elementInd.m_data[j] = elemInd[j];
			m_neighbourLocInd.m_data[j] = locInd[j];
		}
		assignVertices();
	}

	/**
	 * Determine a constraint from the shape of the boundary: a straight boundary may slide
	 * along its line, a planar boundary inside its plane, else the vertices are fixed.
	 * @return	false if the polygon has no vertices.
	 */
	public boolean constrain() {
		int num = getNumVertices();
		if (num == 0)
			return false;
		int dim = getDimOfVertices();
		PgBndConstraint con = new PgBndConstraint(dim);
		con.m_start.copyArray(m_vertex[0]);
		con.m_end.copyArray(m_vertex[num-1]);
		// The tolerance is relative to the length, with a floor so that it stays positive. For
		// example, a length of 10 gives eps=1e-5.
		double eps = 1.e-6*Math.max(getLength(), 1.e-10);
		// direction through two most distant points from the start
		int far = 0;
		// The farthest vertex from the start fixes the line direction.
		double maxDist = 0.;
		for (int i=1; i<num; i++) {
			double d = m_vertex[i].dist(m_vertex[0]);
			if (d > maxDist) {
				maxDist = d;
				far = i;
			}
		}
		// All vertices lie within eps of the start, or the dimension is below 2.
		if (maxDist <= eps || dim < 2) {
			con.setShape(PgBndConstraint.FIXED);
			m_bndConstraint = con;
			return true;
		}
		PdVector dir = PdVector.subNew(m_vertex[far], m_vertex[0]);
		dir.normalize();
		boolean bLine = true;
		for (int i=0; i<num && bLine; i++)
			if (jv.vecmath.PuVectorGeom.distOfPointToLine(m_vertex[i], m_vertex[0], dir) > eps)
				bLine = false;
		if (bLine) {
			con.setShape(PgBndConstraint.LINE);
			con.m_dir.copyArray(dir);
			m_bndConstraint = con;
			return true;
		}
		// The plane test is only done in 3D. A non-straight boundary in any other dimension stays
		// FIXED.
		if (dim == 3) {
			// normal from the point farthest from the line
			int off = 0;
			double maxOff = 0.;
			for (int i=0; i<num; i++) {
				double d = jv.vecmath.PuVectorGeom.distOfPointToLine(m_vertex[i], m_vertex[0], dir);
				if (d > maxOff) {
					maxOff = d;
					off = i;
				}
			}
			PdVector normal = new PdVector(3);
			// If no normal is obtained, the code falls through to FIXED.
			if (normal.normalOfPlane(m_vertex[0], m_vertex[far], m_vertex[off])) {
				boolean bPlane = true;
				for (int i=0; i<num && bPlane; i++)
					if (Math.abs(jv.vecmath.PuVectorGeom.distOfPointToPlane(m_vertex[i], m_vertex[0], normal)) > eps)
						bPlane = false;
				if (bPlane) {
					con.setShape(PgBndConstraint.PLANE);
					con.m_dir.copyArray(normal);
					m_bndConstraint = con;
					return true;
				}
			}
		}
		con.setShape(PgBndConstraint.FIXED);
		m_bndConstraint = con;
		return true;
	}

	// Helpers to close surfaces by identifying boundaries, used by PgElementSet.close().

	/** Position of i-th polygon vertex in the element set. */
	private PdVector pos(int i) {
		return m_geom.getVertex(m_vertexInd.m_data[i]);
	}
	/**
	 * Compare this polygon with another boundary polygon of the same element set.
	 * @return	0 if they do not match. Else the polygons have the same number of vertices and
	 *				vertex i of this lies within tol of vertex (i+s)%n of other for mode s+1, or
	 *				of vertex (s-i+n)%n for mode -(s+1). Open polygons only match with s=0
	 *				resp. s=n-1.
	 */
	public int bndcmp(PgBndPolygon other, double tol) {
		if (other == null || m_geom == null || other.m_geom != m_geom)
			return 0;
		int n = m_vertexInd.getSize();
		if (n < 2 || n != other.m_vertexInd.getSize() || isClosed() != other.isClosed())
			return 0;
		// An open polygon tries only one shift per orientation.
		int sStart = 0, sEnd = isClosed() ? n : 1;
		for (int orient=1; orient>=-1; orient-=2) {
			for (int s=sStart; s<sEnd; s++) {
				// A reversed open polygon maps end to start, so the shift is n-1.
				int shift = (orient < 0 && !isClosed()) ? n-1 : s;
				boolean bMatch = true;
				for (int i=0; i<n && bMatch; i++) {
					// For example, with a closed n=4, mode 3 pairs vertex i with (i+2)%4, and mode
					// -1 pairs vertex i with (4-i)%4.
					int j = orient > 0 ? (i+shift)%n : (shift-i+n)%n;
					if (pos(i).dist(other.pos(j)) > tol)
						bMatch = false;
				}
				if (bMatch)
					return orient*(shift+1);
			}
		}
		return 0;
	}
	/** Replace vertex indices in all elements and boundaries of the element set. */
	private void replaceVertices(int[] map) {
		PiVector[] elem = m_geom.getElements();
		for (int e=0; e<m_geom.getNumElements(); e++) {
			int[] d = elem[e].m_data;
			// Indices outside the map are left unchanged. Boundaries, including this one and
			// other, are remapped too.
			for (int j=0; j<elem[e].getSize(); j++)
				if (d[j] >= 0 && d[j] < map.length)
					d[j] = map[d[j]];
		}
		PgBndPolygon[] bnd = m_geom.getBoundaries();
		for (int b=0; bnd!=null && b<bnd.length; b++) {
			int[] d = bnd[b].m_vertexInd.m_data;
			for (int j=0; j<bnd[b].m_vertexInd.getSize(); j++)
				if (d[j] >= 0 && d[j] < map.length)
					d[j] = map[d[j]];
		}
	}
	private int[] identityMap() {
		int[] map = new int[m_geom.getNumVertices()];
		for (int i=0; i<map.length; i++)
			map[i] = i;
		return map;
	}
	/** Make the elements at edge k of this and edge l of other neighbours. */
	private void link(int k, PgBndPolygon other, int l) {
		PiVector[] nb = m_geom.getNeighbours();
		if (nb == null)
			return;
		int e1 = m_elementInd.m_data[k], l1 = m_neighbourLocInd.m_data[k];
		int e2 = other.m_elementInd.m_data[l], l2 = other.m_neighbourLocInd.m_data[l];
		// Nothing is linked when an index is missing. Existing neighbour entries are overwritten.
		if (e1 < 0 || e2 < 0 || l1 < 0 || l2 < 0 || e1 >= nb.length || e2 >= nb.length)
			return;
		nb[e1].m_data[l1] = e2;
		nb[e2].m_data[l2] = e1;
	}
	/**
	 * Identify this polygon with another boundary polygon as matched by bndcmp():
	 * the vertices of other are replaced by those of this in all elements, and the
	 * elements on both sides become neighbours.
	 */
	public void bnd_id(PgBndPolygon other, int mode) {
		if (mode == 0 || other == null || m_geom == null)
			return;
		int n = m_vertexInd.getSize();
		int shift = Math.abs(mode)-1;
		int[] partner = new int[n];
		// partner[i] is the vertex of other that matches vertex i of this.
		for (int i=0; i<n; i++)
			partner[i] = mode > 0 ? (i+shift)%n : (shift-i+n)%n;
		int numEdges = getNumEdges();
		for (int k=0; k<numEdges; k++) {
			// When reversed, other's edge runs from partner[k+1] to partner[k]. For example, with
			// mode -1 and n=4, edge 0 of this pairs with edge 3 of other.
			int l = mode > 0 ? partner[k] : (partner[(k+1)%n]);
			if (l < other.getNumEdges())
				link(k, other, l);
		}
		int[] map = identityMap();
		// Linking is done before remapping. The replaced vertices of other stay in the vertex
		// array but are no longer referenced.
		for (int i=0; i<n; i++)
			map[other.m_vertexInd.m_data[partner[i]]] = m_vertexInd.m_data[i];
		replaceVertices(map);
	}
	/**
	 * Test whether the polygon is degenerate.
	 * @return	1 if its length is below tol, i.e. it collapses to a point, else 0.
	 */
	public int bndtst(double tol) {
		if (m_geom == null || m_vertexInd.getSize() == 0)
			return 0;
		double len = 0.;
		int n = m_vertexInd.getSize();
		// Positions come from the element set. An open polygon skips the closing edge.
		for (int i=0; i<getNumEdges(); i++)
			len += pos(i).dist(pos((i+1)%n));
		return len < tol ? 1 : 0;
	}
	/**
	 * Collapse the polygon into its first vertex, which is moved to the center of the polygon.
	 * Elements which thereby have less than three distinct vertices are removed.
	 */
	public void bnd_shrink() {
		int n = m_vertexInd.getSize();
		if (m_geom == null || n == 0)
			return;
		PdVector center = new PdVector(m_geom.getDimOfVertices());
		for (int i=0; i<n; i++)
			center.add(pos(i));
		// n is at least 1 here, so the division is defined.
		center.multScalar(1./n);
		int first = m_vertexInd.m_data[0];
		// The center is written into the first vertex before the others are redirected to it.
		m_geom.getVertex(first).copyArray(center);
		int[] map = identityMap();
		for (int i=1; i<n; i++)
			map[m_vertexInd.m_data[i]] = first;
		replaceVertices(map);
		if (PuCleanMesh.getNumDegenerateElements(m_geom) > 0)
			PuCleanMesh.removeDegenerateElements(m_geom);
	}
	/**
	 * Look for a run of at least two consecutive vertices of this polygon which coincide,
	 * within tol, with a run of other in the same or opposite direction. The longest run is
	 * kept for bnd_paste().
	 * @return	0 if there is no such run, else its number of vertices, negative if the runs
	 *				have opposite directions.
	 */
	public int bnd_cmp_paste(PgBndPolygon other, double tol) {
		m_pasteMatch = null;
		if (other == null || m_geom == null || other.m_geom != m_geom || other == this)
			return 0;
		int n = m_vertexInd.getSize(), m = other.m_vertexInd.getSize();
		// best starts at 1, so only runs of two or more vertices are recorded.
		int best = 1, bestS = -1, bestT = -1, bestOrient = 0;
		for (int s=0; s<n; s++) {
			for (int t=0; t<m; t++) {
				if (pos(s).dist(other.pos(t)) > tol)
					continue;
				for (int orient=1; orient>=-1; orient-=2) {
					int len = 1;
					// Runs extend forward in this polygon and never wrap past its end, even when
					// it is closed.
					while (s+len < n) {
						int tt = t+orient*len;
						if (tt < 0 || tt >= m || pos(s+len).dist(other.pos(tt)) > tol)
							break;
						len++;
					}
					// The strict comparison keeps the first longest run. The forward direction is
					// tried before the reverse.
					if (len > best) {
						best = len;
						bestS = s;
						bestT = t;
						bestOrient = orient;
					}
				}
			}
		}
		if (bestS < 0)
			return 0;
		// This is kept for bnd_paste. It is cleared at the start of every call, so a failed
		// compare discards an older match.
		m_pasteMatch = new int[] {bestS, bestT, best, bestOrient};
		return bestOrient*best;
	}
	/**
	 * Paste this polygon and other along the run found by bnd_cmp_paste(): the vertices of
	 * the run of other are identified with those of this, the elements across the run become
	 * neighbours. Afterwards this polygon holds the remaining boundary through the first end
	 * of the run, other the remaining boundary through the last end.
	 * @return	true if nothing remains of other, i.e. it may be removed.
	 */
	public boolean bnd_paste(PgBndPolygon other, int mode) {
		if (mode == 0 || m_pasteMatch == null || other == null)
			return false;
		int s = m_pasteMatch[0], t = m_pasteMatch[1], len = m_pasteMatch[2], orient = m_pasteMatch[3];
		// The match is used up, so a second paste needs a new bnd_cmp_paste.
		m_pasteMatch = null;
		for (int k=0; k<len-1; k++) {
			// For a reversed run, other's edge runs from t-k-1 to t-k. For example, with t=5 and
			// k=0 this is edge 4.
			int l = orient > 0 ? t+k : t-k-1;
			if (s+k < getNumEdges() && l >= 0 && l < other.getNumEdges())
				link(s+k, other, l);
		}
		int[] map = identityMap();
		for (int k=0; k<len; k++)
			map[other.m_vertexInd.m_data[t+orient*k]] = m_vertexInd.m_data[s+k];
		replaceVertices(map);
		// Walk other so that it continues this polygon at the ends of the run.
		int[] p = m_vertexInd.getEntries();
		// The indices are read after replaceVertices, so the shared run holds this polygon's
		// indices in both p and q.
		int[] q = other.m_vertexInd.getEntries();
		int m = q.length;
		if (orient > 0) {
			// reverse other to have opposite direction to the run
			int[] r = new int[m];
			// Index t is mirrored too. For example, with m=6, t=1 becomes 4.
			for (int i=0; i<m; i++)
				r[i] = q[m-1-i];
			q = r;
			t = m-1-t;
		}
		// now q[t-k] coincides with p[s+k]
		int tEnd = t-(len-1);
		// first chain: p[0..s] followed by q[t+1..m-1]
		int[] c1 = new int[(s+1)+(m-1-t)];
		// For example, with s=1, len=3, n=5, m=4 and t=3, c1 = p[0..1] has length 2, and c2 =
		// q[0..1]+p[4] has length 3.
		System.arraycopy(p, 0, c1, 0, s+1);
		System.arraycopy(q, t+1, c1, s+1, m-1-t);
		// second chain: q[0..tEnd] followed by p[s+len..n-1]
		int n = p.length;
		int[] c2 = new int[(tEnd+1)+(n-s-len)];
		System.arraycopy(q, 0, c2, 0, tEnd+1);
		System.arraycopy(p, s+len, c2, tEnd+1, n-s-len);
		setChain(c1);
		// Fewer than two vertices leave no edge, so other is emptied and the caller may remove it.
		if (c2.length < 2) {
			other.setChain(new int[0]);
			return true;
		}
		other.setChain(c2);
		return false;
	}
	private void setChain(int[] ind) {
		// The polygon is opened first so that the edge arrays are sized by the new edge count
		// before makeElementInd.
		setClosed(false);
		setNumVertices(ind.length);
		m_vertexInd.set(ind);
		if (m_geom != null) {
			makeElementInd();
			assignVertices();
		}
	}

	/** Copy data from another geometry, for boundary polygons also the index arrays. */
	public void copy(PsObject object) {
		super.copy(object);
		if (!(object instanceof PgBndPolygon))
			return;
		PgBndPolygon bnd = (PgBndPolygon)object;
		m_vertexInd.copy(bnd.m_vertexInd);
		m_elementInd.copy(bnd.m_elementInd);
		m_neighbourLocInd.copy(bnd.m_neighbourLocInd);
		m_bConforming		= bnd.m_bConforming;
		m_bShowIndividualMaterial = bnd.m_bShowIndividualMaterial;
		// The constraint and the element set are assigned by reference, not duplicated.
		m_bndConstraint	= bnd.m_bndConstraint;
		m_geom				= bnd.m_geom;
	}
	/** Deep copy of the polygon and its index arrays. */
	public Object clone() {
		PgBndPolygon clone = (PgBndPolygon)super.clone();
		if (clone == null)
			return null;
		clone.m_vertexInd			= (PiVector)m_vertexInd.clone();
		clone.m_elementInd		= (PiVector)m_elementInd.clone();
		clone.m_neighbourLocInd	= (PiVector)m_neighbourLocInd.clone();
		return clone;
	}
}
