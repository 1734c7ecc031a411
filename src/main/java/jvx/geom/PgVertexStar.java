package jvx.geom;

import jv.geom.PgElementSet;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.vecmath.PiVector;

/**
 * This class stores information about the elements which share a vertex in an element
 * set. Such a structure is called a vertex star or vertex fan or vertex cycle. The 
 * vertex star can be open or closed.
 */
public class PgVertexStar extends PsObject {

	/** Vector with elements in star. */
	protected PiVector m_element;
	/** Vector with linked vertices. Contains one more entry than m_element for open polylines */
	protected PiVector m_link;
	/** Vector with local vertex indices of star centre vertex */
	protected PiVector	m_vertexLocInd;
	/** Flag if vertex star is closed. */
	protected boolean m_bClosed;
	/** Index of first element. If unknown, this is zero. */
	protected int m_firstElemInd;

	/**
	 * Default Constructor.
	 */
	public PgVertexStar() {
		super();
		m_element	 	= new PiVector();
		m_link	= new PiVector();
		m_vertexLocInd 	= new PiVector();
		m_firstElemInd = 0;
		// init is called only for this exact class so a subclass can run its own init after its
		// fields exist.
		if (getClass() == PgVertexStar.class)
			init();
	}
	
	
	/**
	 * Builds the ordered star of vertexInd starting from element elemInput, or searching for the
	 * first element referencing the vertex when elemInput is -1. Requires the neighbour array;
	 * neighbour entry j is the element across the side opposite local vertex j+2, so the side
	 * before local vertex v has index v-1.
	 */
	public void makeVertexStar(PgElementSet geom, int vertexInd, int elemInput){
		PiVector []neigh = geom.getNeighbours();
		if (neigh == null || neigh.length == 0){
			PsDebug.warning("missing neighbour array in elementSet="+geom.getName());
			return;
		}
		int baseElemInd		= 0;
		int baseVertIndLocal = 0;
		boolean bFirstElemInd = true;
		int	numElem			= geom.getNumElements();
		PiVector[] elemArr	= geom.getElements();
		// -1 means that we start new search.
		if (elemInput == -1){
			bFirstElemInd = false;
			// First we have to find some element of this vertex fan.
			// So we check simply all elements in the geometry.
			int iElem = 0;
			for (iElem=0; iElem<numElem; iElem++){
				if (elemArr[iElem].getIndexOf(vertexInd) != -1) break;
			}
			if (iElem == numElem){
				PsDebug.warning("vertexInd=" + vertexInd + " not referenced in elementSet");
				return;
			}
			elemInput = iElem;
		}
		int vIndLocal		= elemArr[elemInput].getIndexOf(vertexInd);
		// k counts the elements of the star; it starts at one for the start element.
		int k = 1;
		int curElemInd		= elemInput;
		int elemSize		= elemArr[curElemInd].getSize();
		int vertIndLocal	= vIndLocal;
		// Local index of the side before the vertex.
		int vIndLocalBefore = (vertIndLocal -1 + elemSize) % elemSize;
		// Index of neighbour element.
		int curNeighbourInd = neigh[curElemInd].m_data[vIndLocalBefore];
		boolean bOrient = false;
		// Traverse to one side until the boundary or the start element is reached.
		while(curNeighbourInd != -1 && curNeighbourInd != elemInput) {
			k++;
			// check first for infinite loop.
			if (k > 100) {
				PsDebug.warning("possibly wrong neighbourhood detected at vertex = "+ vertexInd);
				return;
			}
			int neighbourSize = elemArr[curNeighbourInd].getSize();
			// local index of the opposite vertex in the neighbour element
			int oppVertIndLocal = geom.getOppVertexLocInd(curElemInd, vIndLocalBefore);
			// -2 signals that the neighbour does not point back to the current element.
			if (oppVertIndLocal == -2) {
				PsDebug.warning("opposite element does not reference this element, elem = "+ curElemInd);
				return;
			}
			// check orientation. If both elements run through the common edge in the same
			// direction, the orientation changes.
			if (elemArr[curElemInd].m_data[(vIndLocalBefore+1) % elemSize] == 
								elemArr[curNeighbourInd].m_data[(oppVertIndLocal+1) % neighbourSize]) {
				bOrient = !bOrient;
			}
			// Set vertex index of new element
			if (bOrient) {
				vertIndLocal = (oppVertIndLocal+1) % neighbourSize;
				vIndLocalBefore = (vertIndLocal -2 + neighbourSize) % neighbourSize;
			} else {
				vertIndLocal = (oppVertIndLocal+2) % neighbourSize;
				vIndLocalBefore = (vertIndLocal -1 + neighbourSize) % neighbourSize;
			}
			// goto neighbour
			curElemInd = curNeighbourInd;
			// assign neighbour element
			curNeighbourInd = neigh[curElemInd].m_data[vIndLocalBefore];	
			elemSize = neighbourSize;
		}
		m_bClosed = curNeighbourInd == elemInput;
		if (!m_bClosed && bFirstElemInd) {
			// For an open star found from a given start element, k-1 is the number of elements
			// walked before the boundary, i.e. the position of the start element counted from that
			// boundary.
			m_firstElemInd = k-1;
		}
		else {
			m_firstElemInd = 0; 
		}
		if (!m_bClosed) {
			// the reached end of the open vertex star is the start for storage
			baseElemInd = curElemInd;
			baseVertIndLocal = vertIndLocal;
			// count the elements on the other side of the start element
			int rightElemInd = elemInput;
			int rightSize = elemArr[rightElemInd].getSize();
			int vIndLocalAfter = (vIndLocal -2 + rightSize) % rightSize;
			int rightNeighbourInd = neigh[rightElemInd].m_data[vIndLocalAfter];
			boolean bRightOrient = false;
			// Second walk over the other side of the start element, only to add its elements to k.
			while (rightNeighbourInd != -1 && rightNeighbourInd != elemInput) {
				k++;
				int neighbourSize = elemArr[rightNeighbourInd].getSize();
				int oppVertIndLocal = geom.getOppVertexLocInd(rightElemInd, vIndLocalAfter);
				if (oppVertIndLocal == -2) {
					PsDebug.warning("opposite element does not reference this element, elem = "+ rightElemInd);
					return;
				}
				if (elemArr[rightElemInd].m_data[(vIndLocalAfter+1) % rightSize] ==
									elemArr[rightNeighbourInd].m_data[(oppVertIndLocal+1) % neighbourSize]) {
					bRightOrient = !bRightOrient;
				}
				if (bRightOrient)
					vIndLocalAfter = ((oppVertIndLocal+2) % neighbourSize -1 + neighbourSize) % neighbourSize;
				else
					vIndLocalAfter = ((oppVertIndLocal+1) % neighbourSize -2 + neighbourSize) % neighbourSize;
				// goto neighbour
				rightElemInd = rightNeighbourInd;
				// assign neighbour element
				rightNeighbourInd = neigh[rightElemInd].m_data[vIndLocalAfter];
				rightSize = neighbourSize;
			}
		}
		// store size of vertex star.
		setSize(k, m_bClosed);
		// set start element for storage of vertex star.
		if (m_bClosed || baseElemInd == elemInput) {
			baseElemInd = elemInput;
			baseVertIndLocal = vIndLocal;
		}
		elemSize = elemArr[baseElemInd].getSize();
		vIndLocalBefore = (baseVertIndLocal -2 + elemSize) % elemSize;
		curNeighbourInd = neigh[baseElemInd].m_data[vIndLocalBefore];
		bOrient = false;
		// traverse in the other direction if there is no neighbour on this side
		if (curNeighbourInd == -1 && neigh[baseElemInd].m_data[(baseVertIndLocal -1 + elemSize) % elemSize] != -1) {
			bOrient = true;
			vIndLocalBefore = (baseVertIndLocal -1 + elemSize) % elemSize;
			curNeighbourInd = neigh[baseElemInd].m_data[vIndLocalBefore];
		}
		for (int i=0; i<k; i++) {
			// store element and vertex index
			m_element.setEntry(i, baseElemInd);
			m_vertexLocInd.setEntry(i, baseVertIndLocal);
			// store linked vertices
			if (bOrient) {
				m_link.setEntry(i, elemArr[baseElemInd].m_data[(baseVertIndLocal -1 + elemSize) % elemSize]);
			} else {
				m_link.setEntry(i, elemArr[baseElemInd].m_data[(baseVertIndLocal+1 + elemSize) % elemSize]);
			}
			// last element of an open vertex star gets an additional link
			if (i == k-1 && !m_bClosed) {
				if (bOrient)
					m_link.setEntry(k, elemArr[baseElemInd].m_data[(baseVertIndLocal +1 + elemSize) % elemSize]);
				else
					m_link.setEntry(k, elemArr[baseElemInd].m_data[(baseVertIndLocal -1 + elemSize) % elemSize]);
				break;
			} else {	// go to next element in traversing order
				// Only reached for i < k-1 or closed stars, where a neighbour exists on the walked
				// side.
				elemSize = elemArr[curNeighbourInd].getSize();
				// determine orientation of the neighbour element
				if (elemArr[baseElemInd].m_data[(vIndLocalBefore +1) % elemArr[baseElemInd].getSize()] ==
						elemArr[curNeighbourInd].m_data[(geom.getOppVertexLocInd(baseElemInd,vIndLocalBefore) +1) % elemSize]) {
					bOrient = !bOrient;
				}
				if (!bOrient) {
					baseVertIndLocal = (geom.getOppVertexLocInd(baseElemInd,vIndLocalBefore) +1) % elemSize;
					vIndLocalBefore	 = (baseVertIndLocal -2 + elemSize) % elemSize;
				} else {
					baseVertIndLocal = (geom.getOppVertexLocInd(baseElemInd,vIndLocalBefore) +2) % elemSize;
					vIndLocalBefore	 = (baseVertIndLocal -1 + elemSize) % elemSize;
				}
				// goto neighbour
				baseElemInd = curNeighbourInd;
				// assign neighbour element
				curNeighbourInd = neigh[baseElemInd].m_data[vIndLocalBefore];
			}	
		}	
	}
	
	/**
	 * Return vector with elements.
	 * @return PiVector.
	 */
	public PiVector getElement(){
		return m_element;
	}
	
	/**
	 * Return an informative string description of this instance.
	 * @return String description.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer("");
		sb.append(super.toString());
		sb.append("\t ******* PgVertexStar ***********\n");
		sb.append("\t "+PsConfig.getMessage(63003)+" = " + m_element.toShortString());
		sb.append("\t "+PsConfig.getMessage(63004)+"\t= " + m_link.toShortString());
		sb.append("\t "+PsConfig.getMessage(63005)+" = " + m_vertexLocInd.toShortString());
		sb.append("\t "+PsConfig.getMessage(63001)+" = " + m_bClosed   + "\n");
		sb.append("\t "+PsConfig.getMessage(63002)+" = " + m_firstElemInd    + "\n");
		return sb.toString();
	}
	
	/**
	 * Return index of first element of vertex star.
	 * @return firstElem index of first element.
	 */
	public int getFirstElemInd(){
		return m_firstElemInd;
	}
	
	/**
	 * Compute index of a single element which is adjacent to each vertex.
	 * For vertices at the boundary, an element with a missing neighbour at the
	 * vertex is preferred.
	 * <p>If no neighbours are known, the last element sharing the vertex is chosen.</p>
	 * @return elemPerVertex PiVector
	 */
	public static PiVector getElementPerVertex(PgElementSet elementSet) {
		if (elementSet == null) {
			return null;
		}
		PiVector []neigh	= elementSet.getNeighbours();
		int numElem = elementSet.getNumElements();
		// allocate boolean array marking vertices with a fixed element
		boolean []parity = new boolean[elementSet.getNumVertices()];
		// vector for storing element index per vertex
		PiVector elemPerVertex = new PiVector(elementSet.getNumVertices());
		elemPerVertex.setConstant(-1);
		for (int i=0; i<numElem; i++) {
			PiVector elem = elementSet.getElement(i);
			int dim1 = elem.getSize();
			for (int j=0; j<dim1; j++) {
				int vInd = elem.m_data[j];
				if (vInd >= 0 && !parity[vInd]) {					// vertex not yet fixed?
					elemPerVertex.m_data[vInd] = i;						// register adjacent element
					// A vertex stays re-assignable until an element is found with a missing
					// neighbour on one of its two sides at that vertex; without neighbours it is
					// never fixed, so the last element wins. Unreferenced vertices keep -1.
					parity[vInd] = neigh != null && 
							(neigh[i].m_data[(dim1+j-1) % dim1] == -1 ||	// mark, if one of the two neighbours
							neigh[i].m_data[(dim1+j-2) % dim1] == -1); 	// is missing
				}
			}
		}
		return elemPerVertex;
	}
	
	/** 
	 * Method PgVertexStar.findEdges
	 * Calculates and stores the edge indices of this vertex star with
	 * respect to the edges of the given element set.
	 * The edges of the element set must have been computed.
	 * The storage space of edges is allocated if it is null.
	 * The method returns the vector 'edges' with the edges.
	 * @param elemSet	Element set referring to whose edges
	 * @param edges		Vector storing indices
	 * @return edges Vector of edge indices.
	 */
	public PiVector findEdges(PgElementSet elemSet, PiVector edges) {
		// Only warns; a size of zero then returns an empty vector.
		if (getSize()<=0) {
			PsDebug.warning("Vertex star is not initialized!");
		}
		if (elemSet.getElementEdges() == null) {
			PsDebug.warning("Edges of elemSet not initialized.");
			return null;
		}
		int size = m_link.getSize();
		// allocate if non-existent, otherwise adjust size.
		if (edges == null)	edges = new PiVector(size);
		else 				edges.setSize(size);
		for (int i=0; i<size; i++)
			edges.m_data[i] = findEdge(elemSet, i);
		return edges;
	}
	
	/** 
	 * Method PgVertexStar.findEdge
	 * Calculates and returns the index of the edge whose local index
	 * in the vertex star is localInd. 
	 * The edges of the element set must have been computed.
	 * In case no edge is found to localInd, -1 is returned.
	 * @param elemSet	Element set referring to whose edges
	 * @param localInd	local index of edge whose edge index we want.
	 * @return int 		Index of edge in elemSet.
	 */
	public int findEdge(PgElementSet elemSet, int localInd) {
		if (getSize()<=0) {
			PsDebug.warning("Vertex star is not initialized!");
			return -1;
		}
		if (elemSet.getElementEdges() == null) {
			PsDebug.warning("Edges of elemSet not initialized.");
			return -1;
		}
		if (localInd < 0 || localInd >= m_link.getSize()) {
			PsDebug.warning("Local index out of range.");
			return -1;
		}
		int elemIndexOfEdge, elemLocIndOfVert, dim;
		int size = m_element.getSize();
		// check if localInd larger than number of elements
		if (isClosed() || localInd < size) {	
			elemIndexOfEdge = m_element.m_data[localInd];
			elemLocIndOfVert= m_vertexLocInd.m_data[localInd];
			// dimension of elements.
			dim = elemSet.getDimOfElement(elemIndexOfEdge);
			// The edge between centre and link lies on the side opposite to local vertex v+1 or
			// v+2, depending on whether the link precedes or follows the centre.
			return elemSet.getElementEdge(elemIndexOfEdge,getElementOrientation(elemSet,localInd)? 
					(dim + elemLocIndOfVert - 1) % dim : (dim + elemLocIndOfVert - 2) % dim);
		} else {	// last vertex is chosen of open polyline.
			elemIndexOfEdge = m_element.m_data[size-1];
			elemLocIndOfVert= m_vertexLocInd.m_data[size-1];
			// dimension of elements.
			dim = elemSet.getDimOfElement(elemIndexOfEdge);
			return elemSet.getElementEdge(elemIndexOfEdge,getElementOrientation(elemSet,size-1)? 
					(elemLocIndOfVert + 1) % dim : (elemLocIndOfVert + 2) % dim);
		}
	}

	
	/**
	 * Reverse orientation of vertex star by reversing order of arrays
	 * of elements, links and their vertex indices.
	 */
	public void reverse(){
		// After inverting, a closed star is rotated one step so the entries keep pairing elements
		// with the link following them.
		m_element.invert();
		// For closed vertex fans, shift the element order cyclically.
		if (isClosed()) 
			m_element.shift(-1);
		m_link.invert();
		m_vertexLocInd.invert();
		// Set first element index.
		if (m_element.getSize() > 0)
			m_firstElemInd = m_element.m_data[0];
	}
	
	/**
	 * Method getVertexLocInd:<p>
	 * This method returns the vector containing the local indices of the centre vertex
	 * within the elements of the vertex star.
	 * @return PiVector
	 */
	public PiVector getVertexLocInd(){
		return m_vertexLocInd;
	}

	/**
	 * Calculate neighbour lists of all vertices over all geometry elements.
	 * @param g the element set
	 * @return	PiVector[] the neighbours, i.e. indices of all vertices which make up
	 * a shell of elements about a vertex.
	 * Note: Elements must be known.
	 */
	public static PiVector[] makeVertexNeighbours(PgElementSet g) {
		// Requires the neighbour array, since every element's neighbour vector is read.
		int numVerts = g.getNumVertices();
		// storage space for position in vertex neighbour for fillup
		int[] vertexNeighbourLengths = new int[numVerts];
		// calculate vertex valence
		PiVector valence = PgElementSet.getVertexValence(g);
		// allocate vertex neighbour arrays
		PiVector []vertexNeighbour = PiVector.realloc(null, numVerts);
		// go by valence for memory allocation
		for (int i=0; i<numVerts; i++)		
			vertexNeighbour[i].setSize(valence.m_data[i]);

		// number of elements
		int numElem = g.getNumElements();
		int i1, i2;
		// collect the vertex neighbours along the element edges
		for (int k=0; k<numElem; k++) {
			PiVector neighbours = g.getNeighbour(k);
			PiVector p = g.getElement(k);
			int dim1 = p.getSize();
			for (int i=0; i<dim1; i++) {
				// handle each edge only once, boundary edges included
				if (neighbours.m_data[i] <= k) {
					int k1 = (i+1) % dim1;
					int k2 = (i+2) % dim1;
					i1 = p.m_data[k1]; 
					i2 = p.m_data[k2];
					vertexNeighbour[i1].setEntry(vertexNeighbourLengths[i1]++, i2);
					vertexNeighbour[i2].setEntry(vertexNeighbourLengths[i2]++, i1);
				}
			}
		}
		return vertexNeighbour;
	}
	 

	/** Copies the new object information into 'this' object. 
	 * @param c		new object to be copied
	 */
	public void copy(PsObject c) {
		super.copy(c);
		PgVertexStar that;
		// super.copy runs first, so a non-star argument still copies base data.
		if (!(c instanceof PgVertexStar))
			return;
		that	= (PgVertexStar) c;	
		// copy data elements into client 
		this.m_element.copy(that.getElement());
		this.m_link.copy(that.getLink());
		this.m_vertexLocInd.copy(that.getVertexLocInd());
		this.m_bClosed = that.isClosed();
		this.m_firstElemInd	= that.getFirstElemInd();
	}

	public int getSize(){
		return m_element.getSize();
	}

	/** Adjust size.
	 * @param newSize new number of entries in vectors.
	 * @param bClosed 	set true if vertex-star is closed.
	 */
	public void setSize(int newSize, boolean bClosed) {
		m_element.setSize(newSize);
		m_vertexLocInd.setSize(newSize);
		m_bClosed = bClosed;
		// An open star needs one more link than elements, closing the polyline at both ends.
		if (!m_bClosed){
			newSize++;
		}
		m_link.setSize(newSize);
	}

	/** Initialize vertex star properties.
	 */
	public void init() {
		super.init();
		m_element.setSize(0);
		m_link.setSize(0);
		m_vertexLocInd.setSize(0);
	}

	/**
	 * Returns true if vertex star is closed, false if open.
	 * @return true if vertex star is closed.
	 */
	public boolean isClosed(){
		return m_bClosed;
	}

	/**
	 * Get reference to link vector.
	 * For open vertex stars it contains one more entry than the vector of elements.
	 * @return link the vector of linked vertex indices
	 */
	public PiVector getLink() {
		return m_link;
	}
	
	/**
	 * Return orientation of an element of the vertex star.
	 * @param elemSet		element set whose vertex star is to be considered.
	 * @param localInd		index of element in vertex star to be examined.
	 * @return false if the linked vertex follows the centre vertex in the element, otherwise true.
	 */
	public boolean getElementOrientation(PgElementSet elemSet, int localInd) {
		PiVector elem = elemSet.getElement(m_element.m_data[localInd]);
		int vertInd = m_vertexLocInd.m_data[localInd];
		int size = elem.getSize();
		// Returns true when the link is not the successor of the centre in the element, which for
		// a triangle means it is the predecessor.
		if (m_link.m_data[localInd] == elem.m_data[(vertInd+1) % size])
			return false;
		else
			return true;
	}
}
