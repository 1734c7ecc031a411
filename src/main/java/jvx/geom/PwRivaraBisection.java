package jvx.geom;

import java.awt.Color;

import jv.geom.PgElementSet;
import jv.number.PdColor;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/** Class for Rivara Bisection Refinement.<br>
* This class is used to locally refine a surface only
* along some marked elements. Neighbouring elements may then have
* incompatible vertex valences at hanging vertices and should be
* subject to bisection as well.
* Note: no improvement is performed for the bisection.
*/
public class PwRivaraBisection extends PsObject {

/** Geometry on which this workshop works.*/
	protected 	PgElementSet				m_geom;
/** Global vertices of this geometry.*/
	protected 	PdVector[] 					m_vertex;		
/** Global elements of this geometry.*/
	protected 	PiVector[] 					m_element;		
/** Global neighbours of this geometry.*/
	protected 	PiVector[] 					m_neighbour;	
/** Global element normals of this geometry.*/
	protected 	PdVector[] 					m_elementNormal;
/** Global vertex normals of this geometry.*/
	protected 	PdVector[] 					m_vertexNormal;	
/** Size increment of reallocated arrays.*/
	protected 	int							caNewSize =50;			
/** Number of used elements.*/
	protected 	int							caElementUsedSize;	
/** Maximum number of elements.*/
	protected 	int							caElementMaxSize;	
/** Number of used vertices.*/
	protected 	int							caVertexUsedSize;	
/** Maximum number of vertices.*/
	protected 	int							caVertexMaxSize;	
/** Number of used neighbours.*/
	protected 	int							caNeighbourUsedSize;
/** Maximum number of neighbours.*/
	protected 	int							caNeighbourMaxSize;
/** Flag: has this geometry element normals?*/
	protected  boolean						m_hasElementNormals;
/** Flag: has this geometry vertex normals?*/
	protected  boolean						m_hasVertexNormals;	

// colors
	protected boolean						m_hasVertexColors;
	protected Color[] 						m_vertexColor;
	protected boolean						m_hasElementColors;
	protected Color[] 						m_elementColor;
	protected boolean						m_hasElementBackColors;
	protected Color[] 						m_elementBackColor;
// textures
	protected boolean						m_hasVertexTextures;
	protected PdVector[]					m_vertexTextures;
	protected boolean						m_hasElementTextures;
	protected PdVector[][]					m_elementTextures;

/** Constructs PwRivaraBisection without parent.*/	
	public PwRivaraBisection() {
		m_geom = null;
	}
	
/** Routine for element refinement.<br>
* Returns new vertex index.
* @param elem the index of the element to refine
* @param newIndices array to get new indices of elements
*		newIndices[0]=index of old element
*		newIndices[1]=index of new element
* @param vertex the new vertex if entry -1, else predefined vertex
*/
	protected final int	rivaraRefineElement(int elem, int[] newIndices, int vertex) {
// neighbour across edge 1, which moves to the new element
	int neighboura = m_neighbour[elem].getEntry(1);
// check and allocate new element	
	caElementUsedSize++;
	// Elements and their per-element data grow together in steps of caNewSize, so that newElem =
	// caElementUsedSize-1 is always a valid slot in every per-element array that is present.
	if (caElementUsedSize > caElementMaxSize) {	// need new element array
		m_element = PiVector.realloc(m_element, m_element.length+caNewSize,3);
		if (m_hasElementNormals)
			m_elementNormal = PdVector.realloc(m_elementNormal, m_element.length+caNewSize,3);
		if (m_hasElementColors)
			m_elementColor = PdColor.realloc(m_elementColor, m_elementColor.length+caNewSize);
		if (m_hasElementBackColors)
			m_elementBackColor = PdColor.realloc(m_elementBackColor, m_elementBackColor.length+caNewSize);
		if (m_hasElementTextures) {
			int len = m_elementTextures.length;
			// Each new row is created with three null entries. The loop then replaces only the old
			// rows, so rows from len on stay empty until a refinement fills them.
			PdVector[][] texs = new PdVector[len+caNewSize][3];
			for (int i=0; i<len; i++) {
				texs[i] = m_elementTextures[i];
			}
			m_elementTextures = texs;
		}
		caElementMaxSize += caNewSize;
	}
	// The new element takes the last used slot. Its own vertex and neighbour entries are
	// overwritten below before anything reads them.
	int newElem = caElementUsedSize-1;
// new vertex for the refinement side	
	if (vertex == -1) {
		caVertexUsedSize++;
		if (caVertexUsedSize > caVertexMaxSize) {	// need new vertex array
			m_vertex = PdVector.realloc(m_vertex, m_vertex.length+caNewSize,m_geom.getDimOfVertices());
			if (m_hasVertexColors)
				m_vertexColor = PdColor.realloc(m_vertexColor, m_vertexColor.length+caNewSize);		
			if (m_hasVertexTextures)
				m_vertexTextures = PdVector.realloc(m_vertexTextures, m_vertexTextures.length+caNewSize,m_geom.getDimOfTextures());						
			if (m_hasVertexNormals)
				m_vertexNormal = PdVector.realloc(m_vertexNormal, m_vertexNormal.length+ caNewSize,3);
			caVertexMaxSize += caNewSize;	
		}
		vertex = caVertexUsedSize-1;
		// The split edge is always the one from corner 1 to corner 2, which is the edge opposite
		// corner 0 and so the edge whose neighbour is stored at entry 0.
		PdVector newv = rivaraRefineEdge(elem, m_vertex[m_element[elem].getEntry(1)], m_vertex[m_element[elem].getEntry(2)]);
		m_vertex[vertex].copy(newv);	// copy vertex of new edge
	// interpolate vertex color
		if (m_hasVertexColors) {
			m_vertexColor[vertex] = PdColor.blend(0.5,
				m_vertexColor[m_element[elem].getEntry(1)],
				0.5,
				m_vertexColor[m_element[elem].getEntry(2)]);
		}
	// interpolate vertex texture
		if (m_hasVertexTextures) {
			m_vertexTextures[vertex] = PdVector.blendNew(0.5,
				m_vertexTextures[m_element[elem].getEntry(1)],
				0.5,
				m_vertexTextures[m_element[elem].getEntry(2)]);
		}				
	// interpolate vertex normals
		if (m_hasVertexNormals)	{
			m_vertexNormal[vertex] = PdVector.blendNew(0.5,
				m_vertexNormal[m_element[elem].getEntry(1)],
				0.5,
				m_vertexNormal[m_element[elem].getEntry(2)]);
			// The average of two unit normals is shorter than unit length unless they are equal,
			// so it is normalized again. For opposite normals the average is zero.
			m_vertexNormal[vertex].normalize();
		}			
	}	
	// The neighbour count grows by one for each new element, so m_neighbour stays index-parallel
	// to m_element.
	caNeighbourUsedSize++;
	if (caNeighbourUsedSize > caNeighbourMaxSize) {
		m_neighbour = PiVector.realloc(m_neighbour, m_neighbour.length + caNewSize, 3);
		caNeighbourMaxSize += caNewSize;		
	}	
// change vertices
	m_element[newElem].set(vertex, 
		m_element[elem].getEntry(2), 
		m_element[elem].getEntry(0));
	// This must run after the line above, because that line reads the old corners of elem before
	// they are overwritten.
	m_element[elem].set(vertex, 
		m_element[elem].getEntry(0), 
		m_element[elem].getEntry(1));			
// change neighbours
	m_neighbour[newElem].set(m_neighbour[elem].getEntry(1),elem,-1);
	// m_neighbour[elem].getEntry(1) was already read into neighboura above, and it now belongs to
	// newElem.
	m_neighbour[elem].set(m_neighbour[elem].getEntry(2),-1,newElem);
// copy element color
	if (m_hasElementColors) {
		m_elementColor[newElem] = new Color(m_elementColor[elem].getRGB());
	}
// copy element back color
	if (m_hasElementBackColors) {
		m_elementBackColor[newElem] = new Color(m_elementBackColor[elem].getRGB());
	}		
// copy element normals
	if (m_hasElementNormals) {
		m_elementNormal[newElem] = PdVector.copyNew(m_elementNormal[elem]);
	}
// Set new texture values if needed, new elements are added at end of elem texture array
	if (m_hasElementTextures) {
		PdVector[] ptex = m_elementTextures[elem];
		PdVector tex1 = PdVector.blendNew(0.5, ptex[1],0.5,ptex[2]);
		m_elementTextures[newElem] = new PdVector[3];
		m_elementTextures[newElem][0] = PdVector.copyNew(tex1);
		m_elementTextures[newElem][1] = PdVector.copyNew(ptex[2]);
		m_elementTextures[newElem][2] = PdVector.copyNew(ptex[0]);
		// These three assignments rotate elem's corner textures to match its new corner order
		// (m,a,b). The order matters, because each line reads an entry that the next line
		// overwrites.
		ptex[2] = ptex[1];
		ptex[1] = ptex[0];
		ptex[0] = tex1;		
	}

// change neighbouring elem	
	if (neighboura >=0) {
		int i = 0;
		do {
			if (m_neighbour[neighboura].getEntry(i) == elem)
				m_neighbour[neighboura].setEntry(i,newElem);
		} while (++i < 3);
	}	
	newIndices[0] = elem;
	newIndices[1] = newElem;
	
// return new vertex	
	return vertex;
}

/** Refines element elem which shares an edge with the previously refined element prevElem,
* and connects the new elements with the elements of the previous step.<br>
* Returns the vertex inserted on the refinement edge of elem.
* @param prevElem the previously refined element
* @param newIndices on entry the indices of the elements of the previous step,
*		on return the indices of the elements to connect in the next step, or -1
* @param elem the index of the element to refine
* @param vertex the vertex already inserted on the common edge
*/
	protected final int	rivaraRefineElement(int prevElem, int[] newIndices, int elem, int vertex) {
		int prevOld = newIndices[0];
		int prevNew = newIndices[1];
		int newVertex;
		// If prevElem lies across edge 0, the shared edge is already elem's refinement edge. One
		// bisection reusing vertex then closes the chain, so the caller gets -1 and -1 back.
		if (m_neighbour[elem].getEntry(0) == prevElem) {
		// common edge is the refinement edge of elem
			newVertex = rivaraRefineElement(elem, newIndices, vertex);
			rivaraSimpleConnect(elem, newIndices[1], prevOld, prevNew);
			newIndices[0] = -1;
			newIndices[1] = -1;
		} else {
			int[] splitIndices = new int[2];
			int commonEdge;
			if (m_neighbour[elem].getEntry(1) == prevElem)
				commonEdge = 1;
			else
				commonEdge = 2;
		// bisect the refinement edge first, then the half containing the common edge
			newVertex = rivaraRefineElement(elem, newIndices, -1);
			int newElem = newIndices[1];
			int half;
			// After the first split, the old edge 2 (ab) lies in elem and the old edge 1 (ca) lies
			// in newElem.
			if (commonEdge == 2)
				half = elem;
			else
				half = newElem;
			rivaraRefineElement(half, splitIndices, vertex);
			rivaraSimpleConnect(half, splitIndices[1], prevOld, prevNew);
			// The halves left with an unconnected edge 0 on the fresh vertex are handed back for
			// the next step of the chain.
			if (commonEdge == 2) {
				newIndices[1] = newElem;
				newIndices[0] = splitIndices[1];
			} else {
				newIndices[0] = elem;
				newIndices[1] = splitIndices[0];
			}
		}
		return newVertex;
	}

/** Routine calculating new vertices during refinement, 
* may be overridden by derived classes.
* This implementation just takes the midpoint of the coinciding edge.
*/
	protected PdVector rivaraRefineEdge(int element, PdVector v0, PdVector v1) {
		return PdVector.blendNew(0.5, v0, 0.5, v1);
	}

/** Determines whether elem_a and elem_b share an edge 
*	within an element set.<br>
* @param elem_a, elem_b element index to check
* @param edge array of two entries to get edge of element elem_a
*				 and elem_b, where the edge points to the "hanging vertex"
* @return true if elem_a and elem_b share an edge else false.
*/
	protected final boolean shareEdge(int elem_a, int elem_b, int[] edge) {
		int iEdgeCount1, iEdgeCount2;

		iEdgeCount1 = 0;
		do {
			iEdgeCount2 = 0;
			do {
				if (m_element[elem_a].getEntry((iEdgeCount1+1)%3) ==	
					m_element[elem_b].getEntry((iEdgeCount2+1)%3) &&
					m_element[elem_a].getEntry((iEdgeCount1+2)%3) ==
					m_element[elem_b].getEntry((iEdgeCount2+2)%3) ||
					m_element[elem_a].getEntry((iEdgeCount1+1)%3) ==
					m_element[elem_b].getEntry((iEdgeCount2+2)%3) &&
					m_element[elem_a].getEntry((iEdgeCount1+2)%3) ==
					m_element[elem_b].getEntry((iEdgeCount2+1)%3)) {
					edge[0] = iEdgeCount1;
					edge[1] = iEdgeCount2;
					return true;
				}
			} while (++iEdgeCount2 < 3);
		} while (++iEdgeCount1 < 3);
	// no match
		return false;
	}

/** Set geometry to work on with this workshop.<br>
* Copies all arrays of the geometry.
* @param geom single piece geometry to work on
*/
	protected boolean setGeometry(PgElementSet geom) {
		if (geom == null) {
			PsDebug.warning("missing geometry.");
			return false;
		}
		if (geom.getDimOfElements() != 3) {
			PsDebug.warning("geometry does not consist of triangles.");
			return false;
		}
		// store geometry and copy its arrays
		m_geom = geom;
		// All arrays are copied, so the geometry stays unchanged until finish() writes the refined
		// arrays back.
		int numVertices = m_geom.getNumVertices();
		int numElements = m_geom.getNumElements();
		m_vertex = PdVector.copyNew(m_geom.getVertices(), numVertices);
		m_element = PiVector.copyNew(m_geom.getElements(), numElements);
		m_neighbour = PiVector.copyNew(m_geom.getNeighbours(), numElements);
		m_hasVertexColors = m_geom.hasVertexColors();		
		if (m_hasVertexColors) {
			m_vertexColor = new Color[numVertices];
			PdColor.copy(m_vertexColor, 0, m_geom.getVertexColors(), 0, numVertices);	// copy colors
		}		
		m_hasElementNormals = m_geom.hasElementNormals();
		if (m_hasElementNormals)	{
			m_elementNormal = PdVector.copyNew(m_geom.getElementNormals());
		}
		m_hasVertexNormals = m_geom.hasVertexNormals();
		if (m_hasVertexNormals) {
			m_vertexNormal = PdVector.copyNew(m_geom.getVertexNormals());
		}		
// colors
		m_hasElementColors = m_geom.hasElementColors();		
		if (m_hasElementColors) {
			m_elementColor = new Color[numElements];
			PdColor.copy(m_elementColor, 0, m_geom.getElementColors(), 0, numElements);	// copy colors
		}
		m_hasElementBackColors = m_geom.hasElementBackColors();		
		if (m_hasElementBackColors) {
			m_elementBackColor = new Color[numElements];
			PdColor.copy(m_elementBackColor, 0, m_geom.getElementBackColors(), 0, numElements);	// copy back colors
		}			
//textures
		m_hasVertexTextures = m_geom.hasVertexTextures();		
		if (m_hasVertexTextures) {
			m_vertexTextures = PdVector.copyNew(m_geom.getVertexTextures(), numVertices);	
		}
		m_hasElementTextures = m_geom.hasElementTextures();
		if (m_hasElementTextures) {		// do a deep copy
			m_elementTextures = new PdVector[numElements][];
			PdVector[][] oldTexs = m_geom.getElementTextures();
			for (int i=0; i<numElements; i++) {
				m_elementTextures[i] = PdVector.copyNew(oldTexs[i],3);	// each triangle has its own texture array
			}
		}
		return true;
	}

/** Rivara bisection of a local set of marked elements on a certain geometry.
* @param geom   geometry to be refined
* @param targets  indices of elements to be bisected/refined
*/
	public boolean rivaraRefinement(PgElementSet geom, int[] targets) {
		int[] newIndices = new int[2];
// prepare for refinement
		if (setGeometry(geom) == false)	{
			return false;
		}
		// The flags are indexed by the original element numbers. Elements created during
		// refinement lie beyond this length, which is why every write below is guarded by
		// toBeRefined.length.
		boolean[] toBeRefined = new boolean[m_geom.getNumElements()];
		for (int i=0; i<targets.length; i++) {
			toBeRefined[targets[i]] = true;
		}
		// Used size and capacity both start at the copied array lengths. The first new element
		// therefore always triggers a reallocation.
		caElementUsedSize		= caElementMaxSize		= m_element.length;
		caVertexUsedSize		= caVertexMaxSize		= m_vertex.length;
		caNeighbourUsedSize		= caNeighbourMaxSize	= m_neighbour.length;
// Rivara refinement
		for (int i=0; i<targets.length; i++) {
		// refine of element is necessary
			if (toBeRefined[targets[i]]) {
				int firstInLoop	= -1;
				newIndices[1]	= newIndices[0] = -1;
				int oldVertex	= -1;		
				int baseElem	= targets[i];				
				// The chain follows each element's neighbour across edge 0 until it reaches a
				// boundary (-1) or a pair of elements that face each other on their refinement
				// edges.
				int neighboura	= m_neighbour[baseElem].getEntry(0);
				int neighbourb = -1;
				if (neighboura != -1) {
					neighbourb = m_neighbour[neighboura].getEntry(0);
				}
				if (baseElem < toBeRefined.length) {
					toBeRefined[baseElem] = false;
				}
				oldVertex = rivaraRefineElement(baseElem,newIndices,oldVertex);
				// neighbourb == baseElem means baseElem and neighboura share their longest edge,
				// so they can be closed with one common bisection.
				while (neighboura !=-1 && neighbourb !=-1 && neighbourb != baseElem) {
					int prevElem = baseElem;
					baseElem 	= neighboura;
					neighboura 	= neighbourb;
					neighbourb = m_neighbour[neighboura].getEntry(0);
					if (baseElem < toBeRefined.length)
						toBeRefined[baseElem] = false;
				// refine element with  edge common		
					oldVertex = rivaraRefineElement(prevElem, newIndices, baseElem, oldVertex);
				}
				// refine oldElem and neighboura
				if (neighboura != -1 && neighbourb != -1 && neighbourb == baseElem) {
					if (neighboura < toBeRefined.length)
						toBeRefined[neighboura] = false;
					rivaraRefineElement(baseElem,newIndices,neighboura,oldVertex);	
				}
				else if (neighboura != -1 && neighbourb == -1) {
				// refine element with  edge common			
					if (neighboura <toBeRefined.length)
						toBeRefined[neighboura] = false;
					rivaraRefineElement(baseElem,newIndices,neighboura,oldVertex);
				}				
			} // endif toBeRefined
		} // for targets
		// finish() hands the arrays to the geometry. This runs even if targets is empty, and then
		// the geometry gets back copies equal to its own data.
		finish();
		return true;
	}

	/** After rivara refinement finish the workshop actions.
	* Finish the workshop action by setting all copy arrays into geometry.
	*/
	protected void finish() {
	// realloc arrays
		m_element	= PiVector.realloc(m_element, caElementUsedSize);
		m_vertex	= PdVector.realloc(m_vertex, caVertexUsedSize);
		m_neighbour	= PiVector.realloc(m_neighbour, caNeighbourUsedSize);
		m_geom.setNumVertices(m_vertex.length);
		m_geom.setNumElements(m_element.length);
		m_geom.setVertices(m_vertex);
		m_geom.setElements(m_element);
		m_geom.setNeighbours(m_neighbour);
// vector data
		if (m_hasElementNormals) {
			m_geom.setElementNormals(m_elementNormal);
		}
		if (m_hasVertexNormals) {
			m_geom.setVertexNormals(m_vertexNormal);
		}
// color data
		if (m_hasVertexColors) {
			m_geom.setVertexColors(m_vertexColor);
		}
		if (m_hasElementColors) {
			m_geom.setElementColors(m_elementColor);
		}
		if (m_hasElementBackColors) {
			m_geom.setElementBackColors(m_elementBackColor);
		}		
// texture data		
		if (m_hasVertexTextures) {
			m_geom.setVertexTextures(m_vertexTextures);
		}
		if (m_hasElementTextures) {
			m_geom.setElementTextures(m_elementTextures);
		}
	}

/** Simple connection of two elements using common edges of two elements.
* Changes the neighbourhood relations
* @param elemIndexa,elemIndexb  old elements
* @param newIndexa,newIndexb, new Elements
*/
	protected final void	rivaraSimpleConnect(	int elemIndexa, int elemIndexb, int newIndexa, int newIndexb	)
	{
		int[] edge = new int[2];
		// The first pairs are tried first. If elemIndexa does not border newIndexa, the crossed
		// pairing is used. This leaves edge[] filled from the last successful match.
		if (shareEdge(elemIndexa, newIndexa, edge)) {
			m_neighbour[elemIndexa].setEntry(edge[0],newIndexa);
			m_neighbour[newIndexa].setEntry(edge[1],elemIndexa);
			shareEdge(elemIndexb, newIndexb, edge);
			m_neighbour[elemIndexb].setEntry(edge[0],newIndexb);
			m_neighbour[newIndexb].setEntry(edge[1],elemIndexb);
		}
		else { // oldElem and newElemb, oldElemb and newElema share an edge
			shareEdge(elemIndexa, newIndexb, edge);
			m_neighbour[elemIndexa].setEntry(edge[0], newIndexb);
			m_neighbour[newIndexb].setEntry(edge[1], elemIndexa);
			shareEdge(elemIndexb, newIndexa, edge);
			m_neighbour[elemIndexb].setEntry(edge[0], newIndexa);
			m_neighbour[newIndexa].setEntry(edge[1], elemIndexb);
		}
	}

} // end of class PwRivaraBisection
