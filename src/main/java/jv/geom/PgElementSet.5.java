package jv.geom;

import java.awt.Color;

import jv.number.PdColor;
import jv.number.PuDouble;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

public class PgElementSet extends PgPointSet
{
	/* Labels */
	protected boolean			m_bShowEdgeLabels;
	protected boolean			m_bShowElementLabels;


	/* Element connectivity and data. */
	protected int				m_dimOfElements;		/* 3 for tri or 4 for quad */
	protected int				m_numElements;			/* number of elements in the mesh */
	protected PiVector			m_element[];			/* elements (vertex indices) */
	protected Color				m_elementColor[];		/* elementColors */
	protected Color				m_elementBackColor[]; 	/* elementBackColor */
	protected PdVector			m_elementNormal[];		/* normal vector of elements */
	protected PiVector			m_neighbour[];			/* element neighbours */
	

	/* Fields for boundaries. */
	protected PgBndPolygon		m_bndList[];			/* list of boundary polygons */
	protected boolean				m_bShowBoundaries;
	protected boolean   			m_bShowTaggedBoundaries;
	protected PdColor			m_globalBndColor;
	protected PdColor			m_globalBndTagColor;
	protected PuDouble			m_globalBndSize;
	/** indicates whether neighbouring elements share their vertices along common edges */
	protected boolean			m_bConforming;


	/* Element/Boundary Textures */
	protected boolean				m_bShowElementTexture;
	protected PdVector			m_elementTexture[][];


	/** Silhouette of surface? */
	protected boolean   			m_bShowSilhouette;


	/* Edge stars and edges */
	/** number of edge stars */
	protected int				m_numEdgeStars;
	/** array of edgeStars */
	protected PgEdgeStar		m_edgeStar[];
	/** colors of edgeStars */
	protected Color				m_edgeColor[];
	/** sizes of edgeStars */
	protected PdVector			m_edgeSize;
	protected PiVector	  		m_elementEdge[];



	/* Flags for on/off display of singular primitives. */
	protected boolean			m_bShowEdges;
	protected boolean			m_bShowTaggedEdges;
	protected boolean			m_bShowEdgeColors;
	protected PdColor			m_globalEdgeColor;
	protected PdColor			m_globalEdgeTagColor;
	protected PuDouble			m_globalEdgeSize;
	protected boolean			m_bShowEdgeSizes;
	
	protected boolean			m_bShowElements;
	protected boolean			m_bShowTaggedElements;
	protected boolean			m_bShowBackface;
	protected boolean			m_bShowElementNormals;
	protected boolean			m_bShowElementNormalArrow;
	protected PuDouble			m_globalElementNormalLength;
	protected PuDouble			m_globalElementNormalSize;
	protected PdColor			m_globalElementNormalColor;
	protected boolean			m_bShowElementColors;
	protected PdColor			m_globalElementColor;
	protected PdColor			m_globalElementTagColor;
	protected PdColor			m_globalElementBackColor;
	protected boolean			m_bShowElementBackColor;
	protected boolean			m_bShowElementBackColors;


	
	/**
	* Remove all vertices which are not referenced by any element and
	* reduce the maximal number of vertices to the new number of vertices.
	* @return true
	*/
	public boolean removeUnusedVertices() {
		final int remVert = 1;	// Mark for remaining vertices.
		final int unused  = -1;

		int numNewVerts, k;

		/* Unset vertex usage flags. */
		PiVector map = new PiVector(m_numVertices);
		map.setConstant(unused);
		int m[] = map.m_data;

		/* Flag all used vertices. */
		for(k=0; k<m_numElements; k++) {
			// Every stored index must lie in 0..m_numVertices-1, or writing into the map throws.
			for(int j=0; j<m_element[k].m_data.length; j++)
				m[m_element[k].m_data[j]] = remVert;
		}

		/* Pack indices. */
		for(numNewVerts=0, k=0; k<m_numVertices; k++) {
			// Turns the usage flag into the new index. Example: used flags at 0,2,3 of 4 vertices
			// give map 0,-1,1,2 and numNewVerts 3. This relies on remVert (1) never being confused
			// with a packed index, since each slot is tested once before it is rewritten.
			if(m[k] == remVert)	m[k] = numNewVerts++;
		}
	
		/* No vertices removed ? */
		if(numNewVerts == m_numVertices)	return true;
		
		/* Permute vertices and values. */
		for(k=0; k<m_numVertices; k++) {
			// Compaction runs in place by ascending index: a kept vertex only moves down (m[k] <
			// k), so its target slot was either unused or already emptied earlier in this loop,
			// and no source is overwritten before it is read.
			if(m[k] != unused && m[k] < k) {
				m_vertex[m[k]] = m_vertex[k];
			}
		}

		/* Permute element connectivity. */
		for(k=0; k<m_numElements; k++) {
			for(int j=0; j<m_element[k].m_data.length; j++) {
				// Indices were all flagged as used above, so none maps to -1 here.
				m_element[k].m_data[j] = m[m_element[k].m_data[j]];
			}
		}

		/* Permute vertex data. */
		if(m_vertexNormal != null) {
			for(k=0; k<m_numVertices; k++) {
				if(m[k] != unused && m[k] < k) {
					m_vertexNormal[m[k]] = m_vertexNormal[k];
				}
			}
		}
		if(m_vertexColor != null) {
			for(k=0; k<m_numVertices; k++) {
				if(m[k] != unused && m[k] < k) {
					m_vertexColor[m[k]] = m_vertexColor[k];
				}
			}
		}
		if(m_vertexSize != null) {
			for(k=0; k<m_numVertices; k++) {
				if(m[k] != unused && m[k] < k) {
					m_vertexSize.m_data[m[k]] = m_vertexSize.m_data[k];
				}
			}
		}
		if(m_vertexTexture != null) {
			for(k=0; k<m_numVertices; k++) {
				if(m[k] != unused && m[k] < k) {
					m_vertexTexture[m[k]] = m_vertexTexture[k];
				}
			}
		}
		int numVecGeoms = getNumVectorFields();
		for(int j=0; j<numVecGeoms; j++) {
			PgVectorField vecGeom = getVectorField(j);
			// Vector fields with getBasedOn() equal to 1 are left untouched; all others are
			// indexed by vertex and get compacted and truncated to the new vertex count.
			if(vecGeom.getBasedOn() != 1) {
				for(k=0; k<m_numVertices; k++) {
					if(m[k] != unused && m[k] < k)
						vecGeom.setVector(m[k], vecGeom.getVector(k));
				}
				vecGeom.setNumVectors(numNewVerts);
			}
		}

		if(m_bndList != null) {
			int nbv;
			boolean isVert;
			/* Permute boundary indices. */
			for(int j=0; j<m_bndList.length; j++) {
				// Tag 2 marks a boundary as invalid; such boundaries are skipped, and any boundary
				// with an index of -1 or past the old vertex count is tagged here instead of being
				// remapped.
				if(m_bndList[j].hasTag(2)) continue;
				nbv = m_bndList[j].getNumVertices();
				isVert = true;
				for(k=0; k<nbv; k++) {
					// Validation finishes before any index is remapped, so a boundary is never
					// left half rewritten.
					if(m_bndList[j].m_vertexInd.m_data[k] == -1 || 
						m_bndList[j].m_vertexInd.m_data[k] >= m_numVertices) {
						m_bndList[j].setTag(2);
						isVert = false;
						break;
					}
				}
				if(isVert == false)	continue;
				for(k=0; k<nbv; k++) {
					m_bndList[j].m_vertexInd.m_data[k] = 
					m[m_bndList[j].m_vertexInd.m_data[k]];
				}
				m_bndList[j].assignVertices();
			}
		}

		/* Reset array sizes and adjust resources. */
		setNumVertices(numNewVerts);
		// Capacity shrinks together with the count, so arrays sized by the maximum shrink as well.
		setMaxNumVertices(numNewVerts);
		
		return true;
	}
	
	
	
	/**
	* Remove vertices marked for removal, adjust vertex indices of elements
	* and boundaries, and remove all elements which reference a removed vertex.
	* @return array which maps old vertex indices to new indices, -1 for removed vertices
	*/
	public int[] removeMarkedVertices() {
		final int removed = -1;
		int k, l, j, m, neigh1, neigh2, locInd1, locInd2, elemSize;
		int mapFrom[];

		/* Get new vertex numbering. */
		mapFrom = super.removeMarkedVertices();

		/* Remove marked vertices from neighbour list. */
		/* If a vertex of an element is marked for removal, connect the */
		/* two neighbours at the edges surrounding that vertex. */
		if(isConforming() == false) {
			for(j=0; j<m_numElements; j++) {
				/* Is any vertex of element removed? */
				for(k=m_element[j].getSize()-1; k>=0; k--) {
					// Looks for the first vertex of the element that is being removed; only one
					// removed vertex per element is handled, because of the break below.
					if(mapFrom[m_element[j].m_data[k]] != removed)	continue;
					
					/* Get neighbours at two edges surrounding vertex. */
					neigh1 = m_neighbour[j].m_data[(k+1)%3];
					// The two neighbours here are addressed with modulus 3, so this reconnection
					// assumes triangles.
					neigh2 = m_neighbour[j].m_data[(k+2)%3];

					/* Get neighbour indices */
					locInd1 = getOppVertexLocInd(j, (k+1)%3);
					locInd2 = getOppVertexLocInd(j, (k+2)%3);
					
					// A boundary edge on either side leaves nothing to reconnect, so the element
					// is left as it is.
					if(locInd1 == -1 || locInd2 == -1)	break;
					
					/* Take neighbour of element as new neighbour and */
					/* assign that element to neighbour of element as new neighbour. */
					m_element[neigh2].m_data[locInd2] =
					m_element[neigh1].m_data[locInd1];

					/* Adjust neighbours of adjoining neighbours of element. */
					m_neighbour[neigh1].m_data[locInd1] = neigh2;
					m_neighbour[neigh2].m_data[locInd2] = neigh1;

					break;
				} 
			} 
		}

		/* Adjust vertex indices in element list. */
		for(int i=0; i<m_numElements; i++) {
			/* For every vertex in element do ... */
			elemSize = m_element[i].getSize();
			// Stops at the first removed vertex, so indices at lower local positions stay
			// unmapped. The element is tagged and removed anyway.
			for(l=elemSize-1; l>=0; l--) {
				k = m_element[i].m_data[l];
				
				/* Mark element for removal and break loop if vertex */
				/* indexed by current element is removed. */
				if(mapFrom[k] == removed) {
					// Tag 2 marks the element for removeMarkedElements below.
					m_element[i].setTag(2);
					break;
				}
				else {
					/* Vertex is not removed -> adjust vertex index. */
					m_element[i].m_data[l] = mapFrom[k];
				}
			}
		}

		if(m_bndList != null) {
			/* Adjust vertex indices in boundary lists. */
			for(int i=0; i<m_bndList.length; i++) {
				if(m_bndList[i].hasTag(2))	continue;
				elemSize = m_bndList[i].getNumVertices();
				m = 0;
				// Removed vertices are dropped from the boundary by shifting the survivors forward
				// in place; m never exceeds l, so no unread entry is overwritten.
				for(l=0; l<elemSize; l++)  {
					k = m_bndList[i].m_vertexInd.m_data[l];
					if(mapFrom[k] != removed)
						m_bndList[i].m_vertexInd.m_data[m++] = mapFrom[k];
				}
				if(m < elemSize)	m_bndList[i].setNumVertices(m);
			}
		}
		
		// This must run last: elements tagged above are deleted only after all indices have been
		// remapped.
		removeMarkedElements();
			
		return mapFrom;
	}

 	

	
	
	///////////////////////////////////////////////////////////////////////////
	//	Methods.                                                             //
	///////////////////////////////////////////////////////////////////////////

	/**
	* Get element vertices from vertexInd.
	* @param elemInd index of element.
	* @return vertexArray containing elemInd. 
	*/
	public PdVector[] getElementVertices(int elemInd)
	{
		int elemSize, k;
		PdVector elementVertices[];
		
		if(elemInd < 0 || m_numElements <= elemInd) {
			PsDebug.warning("elemInd out of bounds, elemInd = "+elemInd);
			return null;
		}
		/* If no vertex indices in element return without error. */
		if(m_element[elemInd].getSize() == 0)	return null;

		elemSize = m_element[elemInd].getSize();
		elementVertices = new PdVector[elemSize];
		for(k=elemSize-1; k>=0; k--) {
			elementVertices[k] = m_vertex[m_element[elemInd].m_data[k]];
		}
		return elementVertices;
	}
	
	
	/**
	* Set new element vertices to vertices of elemInd.
	* @return false if input arrays have different length
	*/
	public boolean setElementVertices(int elemInd, PdVector[] elementVertices)
	{
		int elemSize, k, m;

		// elemInd is not checked here, so an index out of range throws.
		PiVector element = m_element[elemInd];
		elemSize = element.getSize();
		if(elemSize != elementVertices.length) {
			PsDebug.warning("element and array have different length");
			return false;
		}
		for(k=0; k<elemSize; k++) {
			m = element.m_data[k];
			setVertex(m, elementVertices[k]);
		}
		return true;
	}


	/**
	* For a given element locInd give the local index of opposite vertex.
	* @param elemInd index of element.
	* @param locInd local index of opposite vertex.
	* @return index in nEl neighbour or -1 for no neighbour or -2 no 
	* neighbour field.
	*/
	public int getOppVertexLocInd(int elemInd, int locInd) {
	
		// -2 means there is no neighbour array, which is different from -1 for a boundary edge.
		if(m_neighbour == null)	return -2;

		/* Segment is on boundary. */
		if(elemInd == -1 || locInd == -1)	return -1;
		int neighInd = m_neighbour[elemInd].m_data[locInd];
		/* Segment is on boundary. */
		if(neighInd == -1)	return -1;

		int k, l, i1, i2, elemSize;
		int inf = m_neighbour[neighInd].getSize();
	
		// In a conforming mesh the shared vertex pair must match in either orientation, which
		// tells apart two edges that join the same pair of elements. Without conformity, the first
		// back-reference is taken.
		if(m_bConforming == true) {
			elemSize = m_element[elemInd].getSize();
			i1 = m_element[elemInd].m_data[(locInd+1)%elemSize];
			i2 = m_element[elemInd].m_data[(locInd+2)%elemSize];
			for(k=0; k<inf; k++) {
				l = inf;
				if((m_neighbour[neighInd].m_data[k] == elemInd) &&
					((i1 == m_element[neighInd].m_data[(k+2)%l] && 
					 i2 == m_element[neighInd].m_data[(k+1)%l]) ||
					(i1 == m_element[neighInd].m_data[(k+1)%l] && 
					 i2 == m_element[neighInd].m_data[(k+2)%l])))
					return k;
				
			}
		}
		else {
			for(k=0; k<inf; k++) {
				if(m_neighbour[neighInd].m_data[k] == elemInd) 
					return k;
			}
		}
		// The neighbour does not point back to this element, so the neighbour data is
		// inconsistent.
		PsDebug.error("error in neighbour connectivity at element "+elemInd);
		return -2;
	}

	/**
	* Make grid connectivity for a cylinder, with triangles if the elements
	* have dimension 3, otherwise with quadrilaterals.
	* The v-direction is closed, the u-direction is open.
	* @param nu number of rows
	* @param nv number of columns
	*/
	public void makeCylinderConn(int nu, int nv) {
		int i, j, k;
		
		// Fewer than two rows or columns cannot form a single element, so the mesh is emptied.
		if(nu >= 2 && nv >= 2) {
			if(m_dimOfElements == 3) {
				// Each of the nu-1 strips holds nv quads (nv-1 interior plus one that closes the
				// seam), with two triangles each. Example: nu=3, nv=4 gives 16 triangles.
				setNumElements(2*(nu-1)*nv);
				for(i=k=0; i<nu-1; i++) {
					for(j=0; j<nv-1; j++) {
						m_element[k++].set(i*nv+j, (i+1)*nv+j, i*nv+j+1);
						m_element[k++].set(i*nv+j+1, (i+1)*nv+j, (i+1)*nv+j+1);
					}
					// Seam elements join the last column (nv-1) back to column 0, which closes the
					// v-direction.
					m_element[k++].set(i*nv+nv-1, (i+1)*nv+nv-1, i*nv);
					m_element[k++].set(i*nv, (i+1)*nv+nv-1, (i+1)*nv);
				}
			}
			else {
				// Any dimension other than 3 is forced to quads.
				setDimOfElements(4);
				setNumElements((nu-1)*nv);
				for(i=k=0; i<nu-1; i++) {
					for(j=0; j<nv-1; j++) {
						m_element[k++].set(i*nv+j, (i+1)*nv+j, (i+1)*nv+j+1, i*nv+j+1);
					}
					m_element[k++].set(i*nv+nv-1, (i+1)*nv+nv-1, (i+1)*nv, i*nv);
				}
			}
			makeNeighbour();
		}
		else setNumElements(0);
	}



	/**
	 * Make boundary segments and vertex indices.
	 * u=const boundary lines have length nv 
	 * and v=const lines have length nu.
	*/
	public void makeQuadrBnd(int nu, int nv) {
		int i, j, ind;
		/* Make array for four boundaries. */
		int numBnd = 4;
		
		// Boundary order is 0: v=0 column, 1: last row, 2: last column reversed, 3: first row
		// reversed, so the loop runs in a single orientation around the grid.
		assureBoundary(numBnd);

		/* Set size of boundary vertex arrays. */
		m_bndList[0].setNumVertices(nu);
		m_bndList[1].setNumVertices(nv);
		m_bndList[2].setNumVertices(nu);
		m_bndList[3].setNumVertices(nv);

		/* Vertices for boundaries. */
		for(i=0; i<nu; i++) {
			m_bndList[0].m_vertexInd.m_data[i] = i*nv;
			// Example: nu=3, nv=4 gives indices 11, 7, 3, which walk the last column downward.
			m_bndList[2].m_vertexInd.m_data[i] = (nu-i)*nv-1;
		}
		for(j=0; j<nv; j++) {
			m_bndList[3].m_vertexInd.m_data[j] = nv-1-j;
			m_bndList[1].m_vertexInd.m_data[j] = (nu-1)*nv+j;
		}

		if(m_dimOfElements == 3) {
			/* Segments for boundaries. */
			for(i=0,ind=0; i<nu-1; i++,ind+=2*(nv-1)){
				m_bndList[0].m_elementInd.m_data[i] = ind;
				m_bndList[0].m_neighbourLocInd.m_data[i] = 2;
			}
			// Starts at the second triangle of the last strip. Example: nu=3, nv=4 gives 7, 9, 11.
			for(i=0,ind=2*(nu-2)*(nv-1)+1; i<nv-1; i++,ind+=2){
				m_bndList[1].m_elementInd.m_data[i] = ind;
				m_bndList[1].m_neighbourLocInd.m_data[i] = 0;
			}
			for(i=0,ind=2*(nu-1)*(nv-1)-1; i<nu-1; i++,ind-=2*(nv-1)){
				m_bndList[2].m_elementInd.m_data[i] = ind;
				m_bndList[2].m_neighbourLocInd.m_data[i] = 1;
			}
			for(i=0,ind=2*(nv-1)-2; i<nv-1; i++,ind-=2){
				m_bndList[3].m_elementInd.m_data[i] = ind;
				m_bndList[3].m_neighbourLocInd.m_data[i] = 1;
			}
		}
		else {
			/* Segments for boundaries. */
			for(i=0,ind=0; i<nu-1; i++,ind+=nv-1){
				m_bndList[0].m_elementInd.m_data[i] = ind;
				m_bndList[0].m_neighbourLocInd.m_data[i] = 3;
			}
			for(i=0,ind=(nu-2)*(nv-1); i<nv-1; i++,ind++){
				m_bndList[1].m_elementInd.m_data[i] = ind;
				m_bndList[1].m_neighbourLocInd.m_data[i] = 0;
			}
			for(i=0,ind=(nu-1)*(nv-1)-1; i<nu-1; i++,ind-=nv-1){
				m_bndList[2].m_elementInd.m_data[i] = ind;
				m_bndList[2].m_neighbourLocInd.m_data[i] = 1;
			}
			for(i=0,ind=nv-1-1; i<nv-1; i++,ind--){
				m_bndList[3].m_elementInd.m_data[i] = ind;
				m_bndList[3].m_neighbourLocInd.m_data[i] = 2;
			}
		}
		
		for(i=0; i<numBnd; i++)m_bndList[i].assignVertices();
	}


	/**
	 * Make triangle connectivity for a triangle grid.
	 * The triangle grid is regular, i.e. equidistant.
	 * Total number of elements is (n-1)*(n-1).
	 * @param n : number of grid points at triangle edge.
	*/
	public void makeTriangleConn(int n) {
		int k, l, i, startVertex;
		
		if(n < 2){
			setNumElements(0);
			return;
		}
		setDimOfElements(3);
		// Row l holds n-1-l lower triangles and n-2-l upper triangles, (n-1)^2 in total. Example:
		// n=3 gives 4.
		setNumElements((n-1)*(n-1));
		// Vertex row l has n-l points, so the next row starts n-l further on.
		for(k=l=0,startVertex=0; l<n-1; startVertex+=(n-l),l++){
			for(i=0; i<n-1-l; i++){
				m_element[k++].set(startVertex+i, startVertex+(n-l)+i, 
							startVertex+i+1);
				// The last cell in each row has no upper triangle.
				if(i!=n-2-l) {
					m_element[k++].set(startVertex+i+1, startVertex+(n-l)+i, 
							startVertex+(n-l)+i+1);
				}
			}
		}
		makeNeighbour();
	}
	
	
	
	
	/**
	 * Blends between two element sets. Discrete data (flags, connectivity, edges) comes from
	 * whichever input has the larger absolute weight; on a tie that is object2. Colours, sizes and
	 * textures are interpolated.
	 */
	public boolean blend(double u0, PgGeometry object1, double u1,  PgGeometry object2)
	{
		/* Forward blend to PgPointSet. */
		if(super.blend(u0, object1, u1, object2) == false)	return false;
		/* Now blend element set attributes. */

		if((object1 instanceof PgElementSet) == false)		return false;
		if((object2 instanceof PgElementSet) == false)		return false;
		
		PgElementSet geom1 = (PgElementSet)object1;
		PgElementSet geom2 = (PgElementSet)object2;

		// Per-element blending pairs element k of each input, so the counts must match.
		if(geom1.m_numElements != geom2.m_numElements) {
			PsDebug.warning("unequal number of elements");
			return false;
		}
		/* Take logical attributes of larger weight. */
		double t0 = Math.abs(u0);
		double t1 = Math.abs(u1);
		// When the weights are equal, t0 > t1 is false, so geom2 is chosen.
		PgElementSet template = (t0 > t1 ? geom1 : geom2);

		m_bShowEdgeLabels		 = template.m_bShowEdgeLabels;
		m_bShowElementLabels	 = template.m_bShowElementLabels;
		m_bShowBoundaries		 = template.m_bShowBoundaries;
		m_bShowTaggedBoundaries  = template.m_bShowTaggedBoundaries;
		m_bShowElementTexture	 = template.m_bShowElementTexture;
		m_bShowSilhouette		 = template.m_bShowSilhouette;
		m_bShowEdges			 = template.m_bShowEdges;
		m_bShowTaggedEdges		 = template.m_bShowTaggedEdges;
		m_bShowEdgeColors		 = template.m_bShowEdgeColors;
		m_bShowEdgeSizes		 = template.m_bShowEdgeSizes;
		m_bShowElements			 = template.m_bShowElements;
		m_bShowTaggedElements	 = template.m_bShowTaggedElements;
		m_bShowBackface			 = template.m_bShowBackface;
		m_bShowElementNormals	 = template.m_bShowElementNormals;
		m_bShowElementNormalArrow= template.m_bShowElementNormalArrow;
		m_bShowElementColors	 = template.m_bShowElementColors;
		m_bShowElementBackColor	 = template.m_bShowElementBackColor;
		m_bShowElementBackColors = template.m_bShowElementBackColors;
		m_bConforming			 = template.m_bConforming;

		/* Blend global attributes. */
		m_globalBndColor.blend(t0, geom1.m_globalBndColor, t1, geom2.m_globalBndColor);
		m_globalBndTagColor.blend(t0, geom1.m_globalBndTagColor, t1, geom2.m_globalBndTagColor);
		m_globalBndSize.blend(t0, geom1.m_globalBndSize, t1, geom2.m_globalBndSize);
		m_globalEdgeColor.blend(t0, geom1.m_globalEdgeColor, t1, geom2.m_globalEdgeColor);
		m_globalEdgeTagColor.blend(t0, geom1.m_globalEdgeTagColor, t1, geom2.m_globalEdgeTagColor);
		m_globalEdgeSize.blend(t0, geom1.m_globalEdgeSize, t1, geom2.m_globalEdgeSize);
		m_globalElementNormalLength.blend(t0, geom1.m_globalElementNormalLength, t1, geom2.m_globalElementNormalLength);
		m_globalElementNormalSize.blend(t0, geom1.m_globalElementNormalSize, t1, geom2.m_globalElementNormalSize);
		m_globalElementNormalColor.blend(t0, geom1.m_globalElementNormalColor, t1, geom2.m_globalElementNormalColor);
		m_globalElementColor.blend(t0, geom1.m_globalElementColor, t1, geom2.m_globalElementColor);
		m_globalElementTagColor.blend(t0, geom1.m_globalElementTagColor, t1, geom2.m_globalElementTagColor);
		m_globalElementBackColor.blend(t0, geom1.m_globalElementBackColor, t1, geom2.m_globalElementBackColor);

		/* Blend element attributes. */
		setNumElements(template.getNumElements());
		/* Elements are always defined. */
		for(int k=0; k<m_numElements; k++) {
			m_element[k].copy(template.m_element[k]);
		}
		if(template.m_neighbour != null) {
			for(int k=0; k<m_numElements; k++) {
				m_neighbour[k].copy(template.m_neighbour[k]);
			}
		}
		// Normals are recomputed from the blended vertices instead of being interpolated.
		if(geom1.m_elementNormal != null && geom2.m_elementNormal != null) {
			assureElementNormals();
			makeElementNormals();
		}
		else m_elementNormal = null;
		if(geom1.m_elementColor != null && geom2.m_elementColor != null) {
			assureElementColors();
			for(int k=0; k<m_numElements; k++) {
				m_elementColor[k] = PdColor.blend(t0, geom1.m_elementColor[k], t1, geom2.m_elementColor[k]);
			}
		}
		else m_elementColor = null;
		if(geom1.m_elementBackColor != null && geom2.m_elementBackColor != null) {
			assureElementBackColors();
			for(int k=0; k<m_numElements; k++) {
				m_elementBackColor[k] = PdColor.blend(t0, geom1.m_elementBackColor[k], t1, geom2.m_elementBackColor[k]);
			}
		}
		else m_elementBackColor = null;
		if(geom1.m_elementTexture != null && geom2.m_elementTexture != null) {
			assureElementTextures();
			for(int k=0; k<m_numElements; k++) {
				// Texture size follows the template element, so both inputs must have at least
				// that many texture coordinates per element.
				int size = template.m_element[k].getSize();
				for(int j=0; j<size; j++) {
					m_elementTexture[k][j].blend(t0, geom1.m_elementTexture[k][j], 
												  t1, geom2.m_elementTexture[k][j]); 
				}
			}
		}
		else	m_elementTexture = null;

		/* Assign edge stars. */
		setNumEdgeStars(template.getNumEdgeStars());
		if(m_numEdgeStars > 0)	
			PiVector.copy(m_edgeStar, 0, template.m_edgeStar, 0, m_numEdgeStars);
		if(geom1.m_edgeColor != null && geom2.m_edgeColor != null) {
			assureEdgeColors();
			for(int k=0; k<m_numEdgeStars; k++) {
				m_edgeColor[k] = PdColor.blend(t0, geom1.m_edgeColor[k], t1, geom2.m_edgeColor[k]);
			}
		}
		else	m_edgeColor = null;
		if(geom1.m_edgeSize != null && geom2.m_edgeSize != null) {
			assureEdgeSizes();
			m_edgeSize.blend(t0, geom1.m_edgeSize, t1, geom2.m_edgeSize);
		}
		else	m_edgeSize = null;
		if(template.m_elementEdge != null) {
			assureElementEdges();
			for(int k=0; k<m_numElements; k++) {
				m_elementEdge[k].copy(template.m_elementEdge[k]);
			}
		}
		else m_elementEdge = null;
		/* Assign boundaries if present. */
		if(	geom1.hasBoundary() && geom2.hasBoundary()) {
			// Boundaries are paired by index, so both inputs must have at least as many boundaries
			// as the template.
			assureBoundary(template.m_bndList.length);
			for(int k=0; k<m_bndList.length; k++) 
				m_bndList[k].blend(u0, geom1.m_bndList[k], u1, geom2.m_bndList[k]);
		}
		else m_bndList = null;

		return true;		
	}

	
	
}
