package jvx.geom;

import java.util.HashMap;

import jv.geom.PgElementSet;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.project.PjWorkshop;

/**
 * Workshop modeling an element set element by element: shrink, truncate, stellate, truncate and
 * fill, punch out, extrude, extrude symmetric and rhombificate, each steered by one parameter.
 * The result is always computed from the geometry saved when it was attached. Also offers the
 * static operations dual, shrink and stellate used by other workshops.
 * <p>
 * The operations keep the orientation of the elements; new faces at vertices are only built
 * where the elements around the vertex close up.
 */
public class PwModel extends PjWorkshop {

	/** Modeling types. */
	public static final int SHRINK = 0;
	public static final int TRUNCATE = 1;
	public static final int STELLATE = 2;
	public static final int TRUNCATE_FILL = 3;
	public static final int PUNCH = 4;
	public static final int EXTRUDE = 5;
	public static final int EXTRUDE_SYMMETRIC = 6;
	public static final int RHOMBIFICATE = 7;

	/** Geometry worked on, re-declared public with its own type. */
	public PgElementSet m_geom;

	/** Parameter of the selected operation. */
	public PuDouble m_parameter;

	/** Selected operation. */
	protected int m_modelingType;
	/** Apply the operation, or show the saved geometry unchanged. */
	protected boolean m_bEnabledModeling;

	public PwModel() {
		super(PsConfig.getMessage(54121));
		m_parameter = new PuDouble(PsConfig.getMessage(true, 54000, "Parameter"), this);
		if (getClass() == PwModel.class)
			init();
	}

	public void init() {
		super.init();
		m_bEnabledModeling = true;
		// This also resets the parameter bounds and value for SHRINK.
		setModelingType(SHRINK);
	}

	/** Attach an element set. */
	public void setGeometry(PgGeometry geom) {
		if (!(geom instanceof PgElementSet)) {
			PsDebug.warning("geometry is no PgElementSet");
			return;
		}
		super.setGeometry(geom);
		m_geom = (PgElementSet)geom;
		// The copy is made only while none is saved, so later calls keep the first saved state as
		// the base of compute().
		if (m_geomSave == null)
			m_geomSave = (PgGeometry)m_geom.clone();
	}

	public void removeGeometry() {
		super.removeGeometry();
		m_geom = null;
	}

	public int getModelingType() {
		return m_modelingType;
	}

	/** Select an operation and set the range and default of its parameter. */
	public void setModelingType(int type) {
		m_modelingType = type;
		switch (type) {
		case SHRINK:
		case PUNCH:
			// Truncation is capped at 0.5 because the cuts are made from both ends of an edge and
			// would otherwise cross. The other cases allow negative heights, which point against
			// the normal.
			m_parameter.setBounds(0., 1., 0.01, 0.1);
			m_parameter.setValue(0.5);
			break;
		case TRUNCATE:
		case TRUNCATE_FILL:
			m_parameter.setBounds(0., 0.5, 0.01, 0.05);
			m_parameter.setValue(0.25);
			break;
		case RHOMBIFICATE:
			m_parameter.setBounds(0., 1., 0.01, 0.1);
			m_parameter.setValue(0.3);
			break;
		default:
			m_parameter.setBounds(-2., 2., 0.01, 0.1);
			m_parameter.setValue(0.5);
			break;
		}
	}

	public boolean isEnabledModeling() {
		return m_bEnabledModeling;
	}

	public void setEnabledModeling(boolean flag) {
		m_bEnabledModeling = flag;
	}

	/** Recompute when the parameter changes. */
	public boolean update(Object event) {
		if (event == m_parameter) {
			compute();
			// Passes this rather than the parameter, so listeners see the workshop itself as
			// changed.
			return super.update(this);
		}
		return super.update(event);
	}

	/** Apply the selected operation to the saved geometry and show it in the attached one. */
	public void compute() {
		if (m_geom == null) {
			PsDebug.warning("missing geometry");
			return;
		}
		// The attached geometry is restored from the saved one first, so the operations never
		// accumulate. Each parameter value acts on the saved state.
		if (m_geomSave != null)
			m_geom.copy(m_geomSave);
		// With modeling disabled, the attached geometry shows the saved state unchanged.
		if (!m_bEnabledModeling)
			return;
		double t = m_parameter.getValue();
		switch (m_modelingType) {
		case SHRINK:			shrink(m_geom, t); break;
		case TRUNCATE:			truncate(m_geom, t, false); break;
		case STELLATE:			stellate(m_geom, t); break;
		case TRUNCATE_FILL:		truncate(m_geom, t, true); break;
		case PUNCH:				punch(m_geom, t); break;
		case EXTRUDE:			extrude(m_geom, t, false); break;
		case EXTRUDE_SYMMETRIC:	extrude(m_geom, t, true); break;
		case RHOMBIFICATE:		rhombificate(m_geom, t); break;
		default:
			PsDebug.warning("unknown modeling type = "+m_modelingType);
		}
	}

	// ---------------------------------------------------------------------------------------
	// Mesh building

	/** Growing list of vertices and elements of a new mesh. */
	static class Mesh {
		final int dim;
		PdVector[] vertex = new PdVector[16];
		int numVertices;
		int[][] element = new int[16][];
		int numElements;
		Mesh(int dim) { this.dim = dim; }
		int addVertex(PdVector v) {
			if (numVertices == vertex.length) {
				// Capacity doubles. Since it starts at 16, numVertices is never 0 here.
				PdVector[] nv = new PdVector[2*numVertices];
				System.arraycopy(vertex, 0, nv, 0, numVertices);
				vertex = nv;
			}
			// The vertex is copied, so callers may reuse one scratch vector for every call.
			PdVector c = new PdVector(dim);
			c.copyArray(v);
			vertex[numVertices] = c;
			return numVertices++;
		}
		void addElement(int[] e) {
			if (numElements == element.length) {
				int[][] ne = new int[2*numElements][];
				System.arraycopy(element, 0, ne, 0, numElements);
				element = ne;
			}
			// The array is stored by reference, so callers must not change it afterwards.
			element[numElements++] = e;
		}
		/** Replace vertices and elements of geom by this mesh. */
		void store(PgElementSet geom) {
			// The normal flags are read before replacement, and only normals that existed are
			// rebuilt.
			boolean bVertNormals = geom.hasVertexNormals();
			boolean bElemNormals = geom.hasElementNormals();
			// Colors are dropped when the count changes, because they would no longer match one to
			// one.
			if (geom.getNumVertices() != numVertices && geom.hasVertexColors())
				geom.removeVertexColors();
			if (geom.getNumElements() != numElements && geom.hasElementColors())
				geom.removeElementColors();
			geom.setNumVertices(numVertices);
			for (int i = 0; i < numVertices; i++)
				geom.setVertex(i, vertex[i]);
			// size is the common element length, or -1 for mixed lengths. An empty mesh gets 3.
			int size = numElements > 0 ? element[0].length : 3;
			for (int i = 1; i < numElements; i++)
				if (element[i].length != size) size = -1;
			geom.setNumElements(numElements);
			geom.setDimOfElements(size);
			for (int i = 0; i < numElements; i++)
				geom.setElement(i, element[i]);
			// Connectivity changed, so the neighbours are rebuilt before the normals.
			geom.makeNeighbour();
			if (bElemNormals)
				geom.makeElementNormals();
			if (bVertNormals)
				geom.makeVertexNormals();
		}
	}

	/** Center of an element. */
	private static PdVector center(PdVector[] v, int[] e, PdVector c) {
		c.setConstant(0.);
		for (int j = 0; j < e.length; j++)
			c.add(v[e[j]]);
		// An element with no vertices divides by zero here and gives NaN.
		c.multScalar(1./e.length);
		return c;
	}

	/** Unit normal of a polygon (Newell's method), zero if degenerate. */
	private static PdVector normal(PdVector[] v, int[] e, PdVector n) {
		// The result always has 3 components, and it stays zero for vertices with fewer than 3
		// coordinates. For example, the triangle (0,0,0),(1,0,0),(0,1,0) gives (0,0,1).
		n.setSize(3);
		n.setConstant(0.);
		if (v[e[0]].getSize() < 3)
			return n;
		for (int j = 0; j < e.length; j++) {
			double[] a = v[e[j]].m_data, b = v[e[(j+1)%e.length]].m_data;
			n.m_data[0] += (a[1]-b[1])*(a[2]+b[2]);
			n.m_data[1] += (a[2]-b[2])*(a[0]+b[0]);
			n.m_data[2] += (a[0]-b[0])*(a[1]+b[1]);
		}
		double len = n.length();
		if (len > 0.)
			n.multScalar(1./len);
		return n;
	}

	/** Mean edge length of an element. */
	private static double meanEdge(PdVector[] v, int[] e) {
		double s = 0.;
		for (int j = 0; j < e.length; j++)
			s += PdVector.dist(v[e[j]], v[e[(j+1)%e.length]]);
		return s/e.length;
	}

	private static int[][] elements(PgElementSet geom) {
		int num = geom.getNumElements();
		PiVector[] el = geom.getElements();
		int[][] e = new int[num][];
		for (int i = 0; i < num; i++) {
			e[i] = new int[el[i].getSize()];
			// Elements are copied into plain arrays because store() replaces the element arrays of
			// geom.
			System.arraycopy(el[i].m_data, 0, e[i], 0, e[i].length);
		}
		return e;
	}

	/**
	 * Elements around each vertex in counterclockwise order (seen with the element orientation),
	 * given as pairs {element, local index}; null for a vertex whose elements do not close up.
	 */
	static int[][][] vertexCycles(int numVertices, int[][] el) {
		// next[v] maps the vertex following v in an element to that incidence
		HashMap[] byNext = new HashMap[numVertices];
		int[] count = new int[numVertices];
		for (int f = 0; f < el.length; f++) {
			int n = el[f].length;
			for (int i = 0; i < n; i++) {
				int v = el[f][i];
				if (byNext[v] == null) byNext[v] = new HashMap();
				// The key is the vertex after v in the element, and the value is the incidence
				// {element, local index}.
				byNext[v].put(Integer.valueOf(el[f][(i+1)%n]), new int[] {f, i});
				count[v]++;
			}
		}
		int[][][] cycle = new int[numVertices][][];
		for (int v = 0; v < numVertices; v++) {
			// Two incidences with the same next vertex (a repeated directed edge) make the map
			// smaller than count, and such a vertex gets null.
			if (count[v] == 0 || byNext[v].size() != count[v])
				continue;
			int[][] c = new int[count[v]][];
			int[] cur = (int[])byNext[v].values().iterator().next();
			int k = 0;
			boolean bClosed = false;
			while (k < count[v]) {
				c[k++] = cur;
				int[] e = el[cur[0]];
				// The element on the other side of the edge prev->v has the edge v->prev, so
				// looking up prev steps around v.
				int prev = e[(cur[1]-1+e.length)%e.length];
				int[] nxt = (int[])byNext[v].get(Integer.valueOf(prev));
				if (nxt == null)
					break;
				// This compares identity: the walk is back at its start incidence.
				if (nxt == c[0]) {
					bClosed = true;
					break;
				}
				cur = nxt;
			}
			// All incidences must lie on one closed loop. An open fan (at the boundary) or several
			// separate loops give null.
			if (bClosed && k == count[v])
				cycle[v] = c;
		}
		return cycle;
	}

	// ---------------------------------------------------------------------------------------
	// Operations

	/**
	 * Give each element its own vertices and scale it by factor towards its center;
	 * factor 1 only separates the elements.
	 */
	public static void shrink(PgElementSet geom, double factor) {
		if (geom == null) return;
		PdVector[] v = geom.getVertices();
		int[][] el = elements(geom);
		Mesh m = new Mesh(geom.getDimOfVertices());
		PdVector c = new PdVector(m.dim), p = new PdVector(m.dim);
		for (int f = 0; f < el.length; f++) {
			center(v, el[f], c);
			int[] e = new int[el[f].length];
			for (int j = 0; j < e.length; j++) {
				// The point is c+factor*(v-c). Factor 0 collapses the element to its center, and
				// 0.5 puts each vertex halfway.
				p.blend(1.-factor, c, factor, v[el[f][j]]);
				e[j] = m.addVertex(p);
			}
			m.addElement(e);
		}
		m.store(geom);
	}

	/**
	 * Replace each element by a fan of triangles around a new vertex at its center, raised along
	 * the element normal by height times the mean edge length of the element.
	 */
	public static void stellate(PgElementSet geom, double height) {
		if (geom == null) return;
		PdVector[] v = geom.getVertices();
		int[][] el = elements(geom);
		Mesh m = new Mesh(geom.getDimOfVertices());
		for (int i = 0; i < geom.getNumVertices(); i++)
			m.addVertex(v[i]);
		PdVector c = new PdVector(m.dim), n = new PdVector(3);
		for (int f = 0; f < el.length; f++) {
			int[] e = el[f];
			center(v, e, c);
			// The center is lifted only for 3-dimensional vertices. A degenerate element has a
			// zero normal and stays flat.
			if (height != 0. && m.dim == 3)
				c.add(height*meanEdge(v, e), normal(v, e, n));
			int ic = m.addVertex(c);
			for (int j = 0; j < e.length; j++)
				m.addElement(new int[] {e[j], e[(j+1)%e.length], ic});
		}
		m.store(geom);
	}

	/**
	 * Dual: a vertex at the center of each element and an element around each vertex whose
	 * elements close up. Vertices at the boundary get no dual element.
	 */
	public static void dual(PgElementSet geom) {
		if (geom == null) return;
		PdVector[] v = geom.getVertices();
		int[][] el = elements(geom);
		Mesh m = new Mesh(geom.getDimOfVertices());
		PdVector c = new PdVector(m.dim);
		// The mesh starts empty, so dual vertex f is the center of element f. The element numbers
		// in the cycles below are used directly as vertex indices.
		for (int f = 0; f < el.length; f++)
			m.addVertex(center(v, el[f], c));
		int[][][] cycle = vertexCycles(geom.getNumVertices(), el);
		for (int i = 0; i < cycle.length; i++) {
			// Loops of fewer than 3 elements would give degenerate dual elements.
			if (cycle[i] == null || cycle[i].length < 3) continue;
			int[] e = new int[cycle[i].length];
			for (int k = 0; k < e.length; k++)
				e[k] = cycle[i][k][0];
			m.addElement(e);
		}
		m.store(geom);
	}

	/**
	 * Cut off the corners of each element at the part t of each edge; with fill the holes at
	 * closed vertices get new elements.
	 */
	public static void truncate(PgElementSet geom, double t, boolean bFill) {
		if (geom == null) return;
		PdVector[] v = geom.getVertices();
		int[][] el = elements(geom);
		Mesh m = new Mesh(geom.getDimOfVertices());
		HashMap point = new HashMap();
		PdVector p = new PdVector(m.dim);
		for (int f = 0; f < el.length; f++) {
			int[] e = el[f];
			int n = e.length;
			int[] ne = new int[2*n];
			for (int j = 0; j < n; j++) {
				// Each corner gives the point toward the previous vertex and then the one toward
				// the next, so an n-gon becomes a 2n-gon with the same orientation.
				ne[2*j] = edgePoint(m, point, v, e[j], e[(j-1+n)%n], t, p);
				ne[2*j+1] = edgePoint(m, point, v, e[j], e[(j+1)%n], t, p);
			}
			m.addElement(ne);
		}
		if (bFill) {
			int[][][] cycle = vertexCycles(geom.getNumVertices(), el);
			for (int i = 0; i < cycle.length; i++) {
				if (cycle[i] == null || cycle[i].length < 3) continue;
				int[] fe = new int[cycle[i].length];
				for (int k = 0; k < fe.length; k++) {
					int[] e = el[cycle[i][k][0]];
					// The point on edge i->next lies at part t from i. It is the same vertex that
					// the elements already created, so the fill element shares their vertices.
					int next = e[(cycle[i][k][1]+1)%e.length];
					fe[k] = edgePoint(m, point, v, i, next, t, p);
				}
				m.addElement(fe);
			}
		}
		m.store(geom);
	}

	/** Index of the point a+t*(b-a), created once per directed edge. */
	private static int edgePoint(Mesh m, HashMap point, PdVector[] v, int a, int b, double t, PdVector p) {
		// The key is the directed edge, with a in the high bits and b masked against sign
		// extension. (2,5) and (5,2) are different points, which coincide in position at t=0.5.
		Long key = Long.valueOf(((long)a << 32) | (b & 0xffffffffL));
		Integer ind = (Integer)point.get(key);
		if (ind != null)
			return ind.intValue();
		p.blend(1.-t, v[a], t, v[b]);
		int i = m.addVertex(p);
		point.put(key, Integer.valueOf(i));
		return i;
	}

	/**
	 * Punch a hole into each element: the element becomes a ring of quadrilaterals around a copy
	 * of itself scaled by t towards its center.
	 */
	public static void punch(PgElementSet geom, double t) {
		if (geom == null) return;
		PdVector[] v = geom.getVertices();
		int[][] el = elements(geom);
		Mesh m = new Mesh(geom.getDimOfVertices());
		for (int i = 0; i < geom.getNumVertices(); i++)
			m.addVertex(v[i]);
		PdVector c = new PdVector(m.dim), p = new PdVector(m.dim);
		for (int f = 0; f < el.length; f++) {
			int[] e = el[f];
			int n = e.length;
			center(v, e, c);
			int[] q = new int[n];
			for (int j = 0; j < n; j++) {
				// The inner point is c+t*(v-c). The inner copy itself is not added, which leaves
				// the hole.
				p.blend(1.-t, c, t, v[e[j]]);
				q[j] = m.addVertex(p);
			}
			for (int j = 0; j < n; j++)
				m.addElement(new int[] {e[j], e[(j+1)%n], q[(j+1)%n], q[j]});
		}
		m.store(geom);
	}

	/**
	 * Move each element along its normal by height times its mean edge length and connect it
	 * to its old position by quadrilaterals. Symmetric extrusion moves a copy to each side and
	 * builds a closed prism of each element.
	 */
	public static void extrude(PgElementSet geom, double height, boolean bSymmetric) {
		if (geom == null) return;
		PdVector[] v = geom.getVertices();
		int[][] el = elements(geom);
		Mesh m = new Mesh(geom.getDimOfVertices());
		// In the one-sided case the original vertices keep indices 0..num-1, so bot can use e[j]
		// directly.
		if (!bSymmetric)
			for (int i = 0; i < geom.getNumVertices(); i++)
				m.addVertex(v[i]);
		PdVector n = new PdVector(3), p = new PdVector(m.dim);
		for (int f = 0; f < el.length; f++) {
			int[] e = el[f];
			int k = e.length;
			normal(v, e, n);
			// The height scales with the mean edge length. A negative height moves against the
			// normal.
			double h = height*meanEdge(v, e);
			int[] top = new int[k];
			int[] bot = new int[k];
			for (int j = 0; j < k; j++) {
				p.copyArray(v[e[j]]);
				if (m.dim == 3) p.add(h, n);
				top[j] = m.addVertex(p);
				if (bSymmetric) {
					p.copyArray(v[e[j]]);
					if (m.dim == 3) p.add(-h, n);
					bot[j] = m.addVertex(p);
				} else {
					bot[j] = e[j];
				}
			}
			// The original element is not added, so the one-sided extrusion is open at the bottom.
			m.addElement(top);
			for (int j = 0; j < k; j++)
				m.addElement(new int[] {bot[j], bot[(j+1)%k], top[(j+1)%k], top[j]});
			if (bSymmetric) {
				int[] rev = new int[k];
				// The bottom is reversed so that it faces away from the top.
				for (int j = 0; j < k; j++)
					rev[j] = bot[k-1-j];
				m.addElement(rev);
			}
		}
		m.store(geom);
	}

	/**
	 * Expand: each element is scaled by 1-t towards its center with its own vertices, a
	 * quadrilateral fills the gap at each inner edge and an element the gap at each closed
	 * vertex.
	 */
	public static void rhombificate(PgElementSet geom, double t) {
		if (geom == null) return;
		PdVector[] v = geom.getVertices();
		int[][] el = elements(geom);
		Mesh m = new Mesh(geom.getDimOfVertices());
		PdVector c = new PdVector(m.dim), p = new PdVector(m.dim);
		int[][] copy = new int[el.length][];
		HashMap edge = new HashMap();
		for (int f = 0; f < el.length; f++) {
			int[] e = el[f];
			center(v, e, c);
			copy[f] = new int[e.length];
			for (int j = 0; j < e.length; j++) {
				// The point is v+t*(c-v), the reverse of shrink. t=0 keeps the size, and t=0.3
				// moves each vertex 30% toward the center.
				p.blend(t, c, 1.-t, v[e[j]]);
				copy[f][j] = m.addVertex(p);
			}
			m.addElement(copy[f]);
		}
		for (int f = 0; f < el.length; f++) {
			int[] e = el[f];
			int n = e.length;
			for (int j = 0; j < n; j++) {
				int a = e[j], b = e[(j+1)%n];
				// Maps each directed edge to its two copy vertices. A directed edge used twice
				// keeps the last element.
				edge.put(Long.valueOf(((long)a << 32) | (b & 0xffffffffL)), new int[] {copy[f][j], copy[f][(j+1)%n]});
			}
		}
		for (int f = 0; f < el.length; f++) {
			int[] e = el[f];
			int n = e.length;
			for (int j = 0; j < n; j++) {
				int a = e[j], b = e[(j+1)%n];
				// Each undirected edge is handled once, from the side with a<b. There is no quad
				// unless a neighbour holds b->a.
				if (a > b) continue;
				int[] other = (int[])edge.get(Long.valueOf(((long)b << 32) | (a & 0xffffffffL)));
				if (other == null) continue;
				// this element has a->b, the other b->a
				m.addElement(new int[] {copy[f][(j+1)%n], copy[f][j], other[1], other[0]});
			}
		}
		int[][][] cycle = vertexCycles(geom.getNumVertices(), el);
		for (int i = 0; i < cycle.length; i++) {
			if (cycle[i] == null || cycle[i].length < 3) continue;
			int[] fe = new int[cycle[i].length];
			for (int k = 0; k < fe.length; k++)
				fe[k] = copy[cycle[i][k][0]][cycle[i][k][1]];
			m.addElement(fe);
		}
		m.store(geom);
	}
}
