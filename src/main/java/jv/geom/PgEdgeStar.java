package jv.geom;

import jv.vecmath.PiVector;

/**
 * Star of an edge in an element set: the two vertex indices of the edge are the entries of
 * this vector, the elements containing the edge are kept in m_elementInd. For each such
 * element m_neighbourLocInd holds the local index of the edge in the element, which is the
 * local index of the neighbour across the edge.
 */
public class PgEdgeStar extends PiVector {
	/** Indices of the elements containing the edge; only the first getValence() entries are valid. */
	public int[]	m_elementInd;
	/** Local index of the edge in each element of m_elementInd. */
	public int[]	m_neighbourLocInd;
	/** Number of elements containing the edge. */
	protected int	m_valence;

	/** Construct an edge star without vertices. */
	public PgEdgeStar() {
		super(2);
		// -1 marks a missing vertex.
		m_data[0] = -1;
		m_data[1] = -1;
		// The initial room of two fits the two elements of an edge shared by two faces.
		m_elementInd		= new int[2];
		m_neighbourLocInd	= new int[2];
	}
	/** Construct the star of the edge between two vertices. */
	public PgEdgeStar(int vertexInd0, int vertexInd1) {
		this();
		m_data[0] = vertexInd0;
		m_data[1] = vertexInd1;
	}
	/** Get index of vertex 0 or 1 of the edge. */
	public int getVertexInd(int ind) {
		return m_data[ind];
	}
	/** Number of elements containing the edge. */
	public int getValence() {
		return m_valence;
	}
	/** Set number of elements containing the edge; the arrays keep their first entries. */
	public void setValence(int valence) {
		// Lowering the valence keeps the arrays. Raising it again exposes the old entries.
		ensure(valence);
		m_valence = valence;
	}
	private void ensure(int size) {
		if (size <= m_elementInd.length)
			return;
		// Capacity at least doubles. For example, size 3 at capacity 2 grows to 4.
		int len = Math.max(size, 2*m_elementInd.length);
		int[] e = new int[len], n = new int[len];
		System.arraycopy(m_elementInd, 0, e, 0, m_elementInd.length);
		System.arraycopy(m_neighbourLocInd, 0, n, 0, m_neighbourLocInd.length);
		m_elementInd		= e;
		m_neighbourLocInd	= n;
	}
	/** Add an element containing the edge, with the local index of the edge in that element. */
	public void addElement(int elementInd, int neighbourLocInd) {
		ensure(m_valence+1);
		m_elementInd[m_valence]		= elementInd;
		m_neighbourLocInd[m_valence]	= neighbourLocInd;
		m_valence++;
	}
	/** Get index of the i-th element containing the edge. */
	public int getElementInd(int i) {
		return m_elementInd[i];
	}
	/** Get indices of all elements containing the edge, null if there are none. */
	public int[] getElementInd() {
		// Returns a copy of the valid entries, or null rather than an empty array.
		if (m_valence == 0)
			return null;
		int[] res = new int[m_valence];
		System.arraycopy(m_elementInd, 0, res, 0, m_valence);
		return res;
	}
	/** Set index of the i-th element containing the edge. */
	public void setElementInd(int i, int elementInd) {
		// This grows the capacity but not the valence, so an entry beyond the valence stays hidden
		// until setValence.
		ensure(i+1);
		m_elementInd[i] = elementInd;
	}
	/** Get local index of the edge in the i-th element. */
	public int getNeighbourLocInd(int i) {
		return m_neighbourLocInd[i];
	}
	/** Get local indices of the edge in all its elements, null if there are none. */
	public int[] getNeighbourLocInd() {
		if (m_valence == 0)
			return null;
		int[] res = new int[m_valence];
		System.arraycopy(m_neighbourLocInd, 0, res, 0, m_valence);
		return res;
	}
	/** Set local index of the edge in the i-th element. */
	public void setNeighbourLocInd(int i, int locInd) {
		ensure(i+1);
		m_neighbourLocInd[i] = locInd;
	}
	/** Copy vertices and elements of the argument into this. */
	public void copy(PgEdgeStar star) {
		if (star == this || star == null)
			return;
		super.copy(star);
		m_valence			= star.m_valence;
		// The arrays are cloned so that this star and the argument do not share them.
		m_elementInd		= (int[])star.m_elementInd.clone();
		m_neighbourLocInd	= (int[])star.m_neighbourLocInd.clone();
	}
	/** Deep copy. */
	public Object clone() {
		PgEdgeStar star = (PgEdgeStar)super.clone();
		if (star == null)
			return null;
		star.m_elementInd			= (int[])m_elementInd.clone();
		star.m_neighbourLocInd	= (int[])m_neighbourLocInd.clone();
		return star;
	}
}
