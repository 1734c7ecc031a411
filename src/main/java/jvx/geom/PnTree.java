package jvx.geom;

import java.util.BitSet;
import java.util.Vector;

import jv.geom.PgPointSet;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
* Sorts elements of one or more pointsets into a tree of nested axis aligned
* boxes, so that elements lying in different boxes can be told apart quickly.
*/
public class PnTree {
	/**
	* Stores for every pointset a vector of the tree positions of its elements.
	* Each position is a boolean[dim][level] array telling per coordinate
	* whether the element lies in the upper (true) or lower half of the box
	* at the given level of the tree.
	*/
	protected	Vector[]		m_position;

	/**
	* The axis aligned bounding box of all input data.
	*/
	protected	PdVector		m_bndBoxMin, m_bndBoxMax;

	/**
	* The dimension of geometry.
	*/
	protected	int				m_dim;

	/**
	* The user can set a vector of vertices to be treed. Default is to use
	* all vertices of the pointset.
	*/
	protected	boolean[]		m_bUseVector;

	/**
	* The vector of vertices if chosen by the user.
	*/
	protected	Vector[]		m_vertex;
	protected	PgPointSet[]	m_pointSet;

public void setElement(int ind, PiVector elem) {
	// Overwrites an existing position; an index at or past the end appends instead, so the stored
	// index may differ from ind.
	if (m_position[0].size() > ind)
		m_position[0].setElementAt(computePosition(0,elem), ind);
	else
		m_position[0].addElement(computePosition(0,elem));
}

public void setElement(int setNo, int ind, PiVector elem) {
	if (m_position[setNo].size() > ind)
		m_position[setNo].setElementAt(computePosition(setNo,elem), ind);
	else
		m_position[setNo].addElement(computePosition(setNo,elem));
}

public PnTree(PgPointSet pointSet) {
	this(new PgPointSet[]{pointSet});
}

public PnTree(PgPointSet pointSet, PgPointSet otherPointSet) {
	this(new PgPointSet[]{pointSet, otherPointSet});
}

/**
 * The bounding box is fixed here; vertices added or moved later still get positions relative to
 * this box.
 */
public PnTree(PgPointSet[] pointSets) {
	m_pointSet=pointSets;

	computeBndBox();

	int size=pointSets.length;

	m_position = new Vector[size];
	m_bUseVector = new boolean[size];
	m_vertex = new Vector[size];

	for (int i=0; i<size; i++) {
		m_position[i] = new Vector();
		m_bUseVector[i]=false;
	}
}

public void removeElement(int ind) {
	m_position[0].removeElementAt(ind);
}

public void removeElement(int setNo, int ind) {
	m_position[setNo].removeElementAt(ind);
}

/**
 * A null vector switches back to the pointset's own vertices; the earlier vector stays stored but
 * unused.
 */
public void setVertices(int setNo, Vector vertices) {
	if (vertices!=null) {
		m_vertex[setNo] = vertices;
		m_bUseVector[setNo] = true;
	} else
		m_bUseVector[setNo] = false;
}

public void setElements(PiVector[] elements, int size) {
	// Earlier positions are discarded; only the first size entries of elements are used.
	m_position[0].removeAllElements();
	for (int i=0; i<size; i++)
		m_position[0].addElement(computePosition(0,elements[i]));
}

public void setElements(int setNo, PiVector[] elements, int size) {
	m_position[setNo].removeAllElements();
	for (int i=0; i<size; i++)
		m_position[setNo].addElement(computePosition(setNo,elements[i]));
}

/**
* Compute the tree position of the argument element.
*/
private boolean[][] computePosition(int setNo, PiVector elem) {
	// first get the vertices (as position vectors) of the input element
	PgPointSet pointSet=m_pointSet[setNo];
	int size=elem.getSize();
	PdVector[] vertex = new PdVector[size];

	// Indices in elem refer to the user vertex vector when one was set, otherwise to the
	// pointset's own vertices.
	if (m_bUseVector[setNo])
		for (int j=0; j<size; j++)
			vertex[j] = (PdVector)m_vertex[setNo].elementAt(elem.m_data[j]);
	else
		for (int j=0; j<size; j++)
			vertex[j] = pointSet.getVertex(elem.m_data[j]);
	// Vertices with fewer coordinates are padded on a copy to the largest dimension.
	for (int j=0; j<size; j++)
		if (vertex[j].getSize()<m_dim) {
			vertex[j] = PdVector.copyNew(vertex[j]);
			vertex[j].setSize(m_dim);
		}

	BitSet[] key = new BitSet[m_dim];
	for (int d=0; d<m_dim; d++)
		key[d] = new BitSet();

	// a single vertex?
	if (size==1) {
		// A single vertex gets no splitting; it is placed at the root level only, so it matches
		// every other element.
		boolean[][] n = new boolean[m_dim][1];
		for (int d=0; d<m_dim; d++)
			n[d][0] = true;
		return n;
	}

	// is the element degenerated?
	double maxDist = 0;
	for (int j=1; j<size; j++) {
		double dist = PdVector.sqrDist(vertex[0],vertex[j]);
		if (dist>maxDist) maxDist=dist;
	}
	// All vertices coincide; splitting would never separate them and the while loop could not end,
	// so the element is kept at the root.
	if (maxDist==0) {
		boolean[][] n = new boolean[m_dim][1];
		for (int d=0; d<m_dim; d++)
			n[d][0] = true;
		return n;
	}

	// now start 'interval splitting'
	PdVector minBox = PdVector.copyNew(m_bndBoxMin);
	PdVector maxBox = PdVector.copyNew(m_bndBoxMax);

	PdVector mid;
	boolean[] side = new boolean[m_dim];
	boolean aside;
	int i = 0;
	boolean contains = true;

	// The loop ends once the vertices span a midpoint; for an element with nonzero extent, halving
	// the box eventually separates them, but very small extents may need many levels.
	while (contains) { // we will break as soon as the interval doesn't contain
			   // the vertices any more

		// 1st get the mid-vector
		mid = PdVector.blendNew(0.5, minBox, 0.5, maxBox);

		// now check for every point coordinate if it is lower than the average
		// and put it into the correct intervall
		for (int d=0; d<m_dim; d++) {
			// Only the first vertex picks the half box; the others are checked against that choice
			// below, so the loop stops at the first level where any vertex leaves the box.
			aside = (vertex[0].m_data[d]>mid.m_data[d]);
			if (aside) {
				side[d] = true;
				minBox.m_data[d] = mid.m_data[d];
			} else {
				side[d] = false;
				maxBox.m_data[d] = mid.m_data[d];
			}
		}

		// now check whether the other vertives still lie within 'minBox'-
		// 'maxBox' (which represents the actual intervall):
		for (int j=1; j<size; j++)
			for (int d=0; d<m_dim; d++)
				if (vertex[j].m_data[d] > maxBox.m_data[d]
				||  vertex[j].m_data[d] < minBox.m_data[d]) contains=false;

		// Bit i is recorded only for levels whose box still holds all vertices; the failing level
		// is dropped, so i counts the full levels.
		if (contains) {
			for (int d=0; d<m_dim; d++) {
				if (side[d]) key[d].set(i);
				else key[d].clear(i);
			}
			i++;
		}
	}

	// put everything together
	// the 1st interval (with id 0) is always 'true' (-> it includes every bits)
	boolean[][] n = new boolean[m_dim][i+1];
	for (int d=0; d<m_dim; d++)
		n[d][0] = true;
	for (int j=0; j<i; j++)
		for (int d=0; d<m_dim; d++)
			n[d][j+1] = key[d].get(j);
	return n;
}

public void addElement(PiVector elem) {
	m_position[0].addElement(computePosition(0,elem));
}

public void addElement(int setNo, PiVector elem) {
	m_position[setNo].addElement(computePosition(setNo,elem));
}

/**
* Check if 2 elements of the first pointset collide.
*/
public boolean compare(int ind0, int ind1) {
	boolean[][] va = (boolean[][])m_position[0].elementAt(ind0);
	boolean[][] vb = (boolean[][])m_position[0].elementAt(ind1);

	int length = va[0].length;
	if (vb[0].length<length)
		length=vb[0].length;

	// Only the common prefix is compared: a shorter path is an ancestor box of the longer one, so
	// equal prefixes mean one box contains the other and the elements may collide.
	for (int i=0; i<length; i++) {
		for (int d=0; d<m_dim; d++) {
			if (va[d][i]!=vb[d][i])
				return false;
		}
	}
	return true;
}

/**
* Check if 2 elements collide.
*/
public boolean compare(int setNo0, int ind0, int setNo1, int ind1) {
	boolean[][] va = (boolean[][])m_position[setNo0].elementAt(ind0);
	boolean[][] vb = (boolean[][])m_position[setNo1].elementAt(ind1);

	int length = va[0].length;
	if (vb[0].length<length)
		length=vb[0].length;

	for (int i=0; i<length; i++)
		for (int d=0; d<m_dim; d++)
			if (va[d][i]!=vb[d][i])
				return false;
	return true;
}

/**
* Compute the axis aligned bounding box of all input data.
*/
private void computeBndBox() {
	int size = m_pointSet.length;
	PdVector[] minBox = new PdVector[size];
	PdVector[] maxBox = new PdVector[size];

	m_dim=0;
	// first find the maximum dimension
	for (int i=0; i<size; i++)
		if (m_pointSet[i].getDimOfVertices()>m_dim)
			m_dim=m_pointSet[i].getDimOfVertices();

	// next get the bounding box of each pointset
	for (int i=0; i<size; i++) {
		PdVector[] bbox = m_pointSet[i].getAmbientBounds();
		if (bbox!=null) {
			// Each box is resized to the largest dimension so boxes of pointsets with fewer
			// coordinates can be combined componentwise.
			bbox[0].setSize(m_dim); bbox[1].setSize(m_dim);
			minBox[i] = bbox[0];
			maxBox[i] = bbox[1];
		}
	}

	m_bndBoxMin = new PdVector(m_dim);
	m_bndBoxMax = new PdVector(m_dim);

	// Pointsets without bounds leave null entries in minBox and maxBox.
	PdVector.min(m_bndBoxMin,minBox,size);
	PdVector.max(m_bndBoxMax,maxBox,size);
}

}
