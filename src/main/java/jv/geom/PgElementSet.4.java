package jv.geom;

import java.awt.Color;
import java.util.Enumeration;

import jv.number.PdColor;
import jv.number.PuDouble;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuData;

public class PgElementSet extends PgPointSet {

        // flags
    //' Determines whether edge labels are shown.
    protected	boolean			m_bShowEdgeLabels;
    //' Determines whether element labels are shown.
    protected	boolean			m_bShowElementLabels;
    //' dimension of element vertex arrays; -1, if sizes differ.
    protected	int				m_dimOfElements;
    //' maximal size of an element; larger elements are truncated to this size.
    protected	int				m_maxDimOfElements=300;
        // data arrays

    //' actual number of elements in element array.
    protected	int				m_numElements;
    //' maximal number of elements which fit into element array:
    protected	int				m_maxNumElements;
    //' element structure:
    protected	PiVector[]		m_element;
    //' array of element colors.
    protected	Color[]			m_elementColor;
    //' array of element back colors.
    protected	Color[]			m_elementBackColor;
    //' array of element normal vectors.
    protected	PdVector[]		m_elementNormal;
    //' array of neighbours of elements.
    // m_neighbour[elemInd].m_data[locVertexInd] = index of the neighbouring element opposite to the vertex.
    // m_neighbour[elemInd].m_data[locVertexInd] = -1, if no neighbour exists => boundary.
    protected	PiVector[]		m_neighbour;
    //' array of polygonal boundary polygons in case of non-conforming boundaries.
    protected	PgBndPolygon[]	m_bndList;
    //' Determines whether the boundaries of a surface are emphasized.
    protected 	boolean			m_bShowBoundaries;
    //' Determines whether the tagged boundaries of a surface are emphasized.
    protected 	boolean			m_bShowTaggedBoundaries;
    //' Global color of boundary polygons, if no separate color is assigned.
    protected 	PdColor			m_globalBndColor;
    //' Global color of tagged boundary polygons, if no separate color is assigned.
    protected 	PdColor 		m_globalBndTagColor;
    //' Global size of boundary polygons.
    protected	PuDouble		m_globalBndSize;

    //' Determines whether boundary is conforming; i.e. polygons are consecutive connected lines
    protected boolean 			m_bConforming; 

    //' Determines whether to use element texture.
    protected	boolean			m_bShowElementTexture;
    //' texture coordinates of the elements.
    protected	PdVector[][]	m_elementTexture;


        //  ***************** silhouette lines **********************************************
    //' Determines whether silhouette lines are emphasized.
    protected	boolean			m_bShowSilhouette;


    // ************************* for edges *************************************************
    //' Determines whether edge structure is supported.
    protected	boolean			m_bEnableEdges;
    //' number of edge stars in edge array.
    protected	int				m_numEdgeStars;
    //' array of edges for line visualization.
    protected	PgEdgeStar[]	m_edgeStar;
    //' Array of edge indices per element; each entry holds the index
    // of the corresponding edge in m_edgeStar.
    protected	PiVector[]		m_elementEdge;
    //' Determines whether the element edges are emphasized.
    protected 	boolean			m_bShowEdges;
    //' Determines whether the tagged element edges are emphasized.
    protected 	boolean			m_bShowTaggedEdges;
    //' Determines whether the element edges show colors.
    protected 	boolean			m_bShowEdgeColors;
    //' Determines whether to use color from elements to draw edges.
    protected boolean			m_bShowEdgeColorFromElements;
    //' Determines whether to use color from vertices to draw edges.
    protected boolean			m_bShowEdgeColorFromVertices;
    //' Global color of edges, if no separate color is assigned.
    protected 	PdColor			m_globalEdgeColor;
    //' Global color of tagged edges, if no separate color is assigned.
    protected 	PdColor			m_globalEdgeTagColor;
    //' Global size of edges, if no separate size is assigned.
    protected	PuDouble		m_globalEdgeSize;
    //' Determines whether edges appear according to their sizes.
    protected 	boolean			m_bShowEdgeSizes;

    // *********************** for elements ************
    //' Determines whether the elements are shown.
    protected 	boolean			m_bShowElements;
    //' Determines whether the tagged elements are shown.
    protected 	boolean			m_bShowTaggedElements;
    //' Determines whether the back face of elements is shown.
    protected 	boolean			m_bShowBackface;
    //' Determines whether the element normals are emphasized.
    protected 	boolean			m_bShowElementNormals;
    //' Determines whether the element normals are drawn as arrows.
    protected 	boolean			m_bShowElementNormalArrow;
    //' Length of element normal arrows.
    protected	PuDouble		m_globalElementNormalLength;
    //' Width of element normal arrows.
    protected	PuDouble		m_globalElementNormalSize;
    //' Color of element normal arrows.
    protected 	PdColor			m_globalElementNormalColor;
    //' Determines whether the elements show colors.
    protected 	boolean			m_bShowElementColors;
    //' Global color of elements, if no separate color is assigned.
    protected 	PdColor			m_globalElementColor;
    //' Global color of tagged elements, if no separate color is assigned.
    protected 	PdColor			m_globalElementTagColor;
    //' Global back side color of elements, if no separate color is assigned.
    protected 	PdColor			m_globalElementBackColor;
    //' Back color status.
    protected 	boolean			m_bShowElementBackColor;
    //' Per element back status
    protected 	boolean			m_bShowElementBackColors;

    //' Determines whether element faces should be shown smooth.
    protected	boolean			m_bShowSmoothLighting;
    //' Determines whether edges colors should be shown smooth.
    protected	boolean			m_bShowSmoothEdgeColors;
    //' Determines whether element colors should be shown smooth.
    protected	boolean			m_bShowSmoothElementColors;
    //' Determines whether element colors use color from vertices.
    protected	boolean			m_bShowElementColorFromVertices;


    /*******************************************************************************
     * Converts PgElementSet to string.
     *
     * @return			string buffer with information on set.
     *******************************************************************************/	
    public String toString() {
            StringBuffer buf = new StringBuffer("");
            buf.append( super.toString());
            buf.append("\t ******* PgElementSet *********\n");
            buf.append("\t m_numElements    = "+m_numElements+" (max = "+m_maxNumElements+")\n");
            buf.append("\t m_numBndSegments = "+ getNumBoundaries() +"\n");
            buf.append("\t m_bConforming    = "+ isConforming() +"\n");
            buf.append("\t ******* m_element *******\n");
            int i, j;
            if(m_element != null) 
            for(i=0; i<m_numElements; i++)
                    buf.append( "\t [" + i + "] = " + m_element[i].toShortString());
            else buf.append("\t m_element = null\n");
            buf.append("\t ******* m_neighbour *******\n");
            if(m_neighbour != null) 
            for(i=0; i<m_numElements; i++)
                    buf.append( "\t [" + i + "] = " + m_neighbour[i].toShortString());
            else buf.append("\t m_neighbour = null\n");

            buf.append("\t ******* m_elementNormal *******\n");
            if(m_elementNormal == null || m_numElements <= 0) 
                    buf.append("\t m_elementNormal = null\n");
            else for(i=0; i<m_numElements; i++)
                    buf.append( "\t [" + i + "] = " + m_elementNormal[i].toShortString());
            buf.append("\t ******* m_elementTexture *******\n");
            if(m_elementTexture == null || m_numElements <= 0) 
                    buf.append("\t m_elementTexture = null\n");
            else for(i=0; i<m_numElements; i++)
                    if(m_elementTexture[i] != null)
                        for(j = 0; j<m_elementTexture[i].length; j++)
                            buf.append( "\t [" + i + "][" + j + "] = " + m_elementTexture[i][j].toShortString());
                    else
                        buf.append( "\t [" + i + "] = null");

            return buf.toString();
    }


    /*******************************************************************************
     * Gets the global index of the opposite vertex in the adjacent element which
     * shares a face with element <I>aElemInd</I> opposite to the given local vertex.
     *
     * @param  aElemInd		index of element 
     * @param  aLocOppInd	local index of vertex in element <I>aElemInd</I>
     *
     * @return				index of opposite vertex, or -1 if there is none.
     *******************************************************************************/
    public int getOppVertexInd(
            int				aElemInd,
            int				aLocOppInd) {
            // Each of the return codes -2 and -1 from getOppVertexLocInd means there is no usable
            // opposite vertex.
            int oppLocInd = getOppVertexLocInd( aElemInd, aLocOppInd);

            if(oppLocInd == -2) 
                    return -1;
            if(oppLocInd == -1) 
                    return -1;
            // A negative neighbour index marks a boundary face opposite the given local vertex.
            int neighbourInd = m_neighbour[aElemInd].m_data[aLocOppInd];
            if(neighbourInd < 0) 
                    return -1;

            return m_element[neighbourInd].m_data[oppLocInd];
    }

    public	PiVector[] getElements() {
            return m_element;
    }

    public boolean isShowingElements() {
            return m_bShowElements;
    }

    public	void showElements(boolean aSwitch) {
            m_bShowElements = aSwitch;
    }

    public int getMaxNumElements() {
            return m_maxNumElements;
    }

    public	void setMaxNumElements(int aSize) {
            if(m_maxNumElements == aSize) return;

            // With instance sharing, the arrays are not owned here, so only the recorded capacity
            // changes and nothing is reallocated.
            if( isEnabledInstanceSharing()) {
                    m_maxNumElements = aSize;
                    return;
            }

            if(m_dimOfElements > -1) {
                    m_element  = PiVector.realloc( m_element, aSize, m_dimOfElements);
                // Only newly added neighbour slots are filled with -1, meaning no neighbour.
                // Existing entries keep their adjacency.
                if(m_maxNumElements < aSize) {
                        m_neighbour= PiVector.realloc(m_neighbour, aSize, m_dimOfElements);
                    for(int i=m_maxNumElements; i<aSize; i++)
                            m_neighbour[i].setConstant(-1);
                }
            }
            else { 	m_element  = PiVector.realloc( m_element, aSize );
                            if(m_maxNumElements < aSize) 
                                    m_neighbour= PiVector.realloc( m_neighbour, aSize );
                }
            m_maxNumElements = aSize;

            // This runs after m_maxNumElements is updated, because the assure* helpers size their
            // arrays from it. The optional arrays are resized only if they already exist.
            assureNeighbours();

            if(m_elementNormal != null) assureElementNormals();
            if(m_elementColor != null) assureElementColors();
            if(m_elementBackColor != null) assureElementBackColors();
            if(m_elementEdge != null) assureElementEdges();
            // When shrinking below the current count, the live count is clipped so it never
            // exceeds the capacity.
            if(m_maxNumElements < m_numElements) 
                    m_numElements = m_maxNumElements;
            if(m_elementTexture != null)
                    assureElementTextures();

            // also resize vector fields based on elements.
            if(getNumVectorFields() > 0) {
                    Enumeration enu = m_vectorField.elements();
                    PgVectorField v;
                    while( enu.hasMoreElements()) {
                            v = (PgVectorField)enu.nextElement();
                        if(v.getBasedOn() == 1)
                            v.setMaxNumVectors(m_maxNumElements);
                    }
            }
    }

    /**
     * Returns dimension of Elements. 
     * If dimension is not defined, -1 is returned.
     */
    public int getDimOfElements() {
            return m_dimOfElements;
    }
    
    /**
     * set number of vertices of each element of the element set
     * 
     * @param aSize
     *            dimension of elements (e.g. 3 for triangles), or -1 for varying sizes
     */
    public void setDimOfElements(int aSize) {
            int i;
            if(aSize == m_dimOfElements) return;
            // A fixed element size must be at least 3, as for triangles. Only -1 (mixed sizes) is
            // allowed below that.
            if((aSize != -1) && (aSize < 3)) {
                    PsDebug.warning("argument aSize="+aSize+" out of range.");
                    return;
            }
            m_dimOfElements = aSize;
        //set the proper size of the elements and neighbors array
        if (aSize == -1) { //if aSize = -1 then the elements uses a variable number of vertices
            // With mixed sizes, only unused slots beyond m_numElements are emptied. Live elements
            // keep their own lengths.
            for (i = m_numElements; i < m_maxNumElements; i++) {
                m_element[i].setSize(0);
                    m_neighbour[i].setSize(0);
                }
            } else { //otherwise the dimension of the entry is set to aSize
            for (i = 0; i < m_maxNumElements; i++) {
                m_element[i].setSize(m_dimOfElements);
                // Neighbour entries of live elements are kept when their length already matches.
                // Resized or unused entries are reset to -1 (boundary).
                if (m_neighbour[i].getSize() != m_dimOfElements
                        || i >= m_numElements) {
                        m_neighbour[i].setSize(m_dimOfElements);
                        m_neighbour[i].setConstant( -1);
                    }
                }
        }
        if (m_elementTexture != null) {
            assureElementTextures();
        }
    }
    
    /**
     * adjust the dimension of elements to the common size of all elements,
     * or to -1 if the sizes differ
     * 
     * @return boolean true if the dimension of elements was already correct, else false
     */
    public boolean assureDimOfElements() {
            // getSameSize is expected to return the common size of the first m_numElements
            // vectors, or -1 if they differ. setDimOfElements rejects other values below 3.
            int dim = PiVector.getSameSize( m_element, m_numElements);
        if (dim != m_dimOfElements) {
            setDimOfElements(dim);
            return (false);
        }
        else return(true);
    }
    
    /**
     * remove all elements tagged as removed; 
     * the element based data of removed elements is deleted, too.
     * 
     * return 		int[] array indicating where the elements went to.
     * 					If entry[] = -1, index was deleted.
     * 
     */
    public int[] removeMarkedElements() {
            // Removal works in three passes over one array: first mark each element 1 (keep) or -1
            // (skip), then turn the keep marks into new indices, then compact all per-element data
            // in place.
            int keep = 1;// element should be kept
            int skip = -1;// element should be removed
            int elemInd;
            int i;
            int j;
            int newNumElem;
            int[] deletedCount = new PiVector(m_numElements).m_data;

            // Mark elements to keep or to remove.
            for (i = 0; i < m_numElements; i++) {
                if (m_element[i].hasTag(2)) // tag of removed elements
                        deletedCount[i] = skip;
            else deletedCount[i] = keep;
        }

            newNumElem = 0;
        // Kept elements are numbered in order, so new index <= old index always. Example: with
        // tags on 1 and 3 among 0..4, deletedCount becomes {0,-1,1,-1,2}.
        for (i = 0; i < m_numElements; i++) {
            if (deletedCount[i] == keep) {
                    deletedCount[i] = newNumElem; // deletedCount contains new index
                    newNumElem++;
                }
        }

            // shift element in neighbour array if element is kept.
            for (i = 0; i < m_numElements; i++) {
                    if (deletedCount[i] == skip) continue;
                for (j = 0; j < m_element[i].m_data.length; j++) {
                    // references to removed neighbours become -1.
                    if (m_neighbour[i].m_data[j] > -1)
                            m_neighbour[i].m_data[j] = deletedCount[m_neighbour[i].m_data[j]]; 
                }
            }

            // Copy elements backwards to top.
            for (i = 0; i < m_numElements; i++) {
                // Copy element vectors up to new position.
                if (deletedCount[i] != skip && deletedCount[i] < i) {
                        // The target is resized before the copy, because with varying element
                        // sizes the slot being overwritten may have a different length.
                        m_element[deletedCount[i]].setSize(m_element[i].getSize());
                        m_element[deletedCount[i]].copy( m_element[i]);
                        m_neighbour[deletedCount[i]].setSize(m_neighbour[i].getSize());
                        m_neighbour[deletedCount[i]].copy( m_neighbour[i]);
                }
            }

            // Copy element arguments backwards to top.
        if(m_elementNormal!= null) {
            for (i = 0; i < m_numElements; i++) {
                // Copy element vectors up to new position.
                    if (deletedCount[i] != skip && deletedCount[i] < i) {
                        m_elementNormal[deletedCount[i]].setSize(m_elementNormal[i].getSize());
                        m_elementNormal[deletedCount[i]].copy( m_elementNormal[i]);
                }
            }
        }
            // arguments
        if( m_elementColor != null) {
            for (i = 0; i < m_numElements; i++) {
                if (deletedCount[i] != skip && deletedCount[i] < i) 
                        m_elementColor[deletedCount[i]] = m_elementColor[i];
            }
        }

            // Back colour.
        if( m_elementBackColor != null) {
            for (i = 0; i < m_numElements; i++) {
                if (deletedCount[i] != skip && deletedCount[i] < i) 
                        m_elementBackColor[deletedCount[i]] = m_elementBackColor[i];
            }
        }

            // Shift the element textures if they exist.
        if( m_elementTexture!= null) {
            for (i = 0; i < m_numElements; i++) {
                if (deletedCount[i] != skip && deletedCount[i]<i) 
                        m_elementTexture[deletedCount[i]] = PdVector.copyNew( m_elementTexture[i]);
            }
        }

            // Remove removed elements from the edge stars if they exist.
            if( m_edgeStar != null) {
            int nValence;
            int l;

            for (i = 0; i < m_numEdgeStars; i++) {
                nValence = m_edgeStar[i].getValence();
                            // shift indices of elements.
                            l = 0;
                            // This compacts the surviving element references of one edge star to
                            // the front. Their neighbour local indices move with them, and the
                            // valence then shrinks to the kept count.
                            for(j=0; j<nValence; j++) {
                                elemInd = m_edgeStar[i].getElementInd(j);
                                if(deletedCount[elemInd] != skip) {
                                    m_edgeStar[i].setElementInd(l, deletedCount[elemInd]);
                                    m_edgeStar[i].setNeighbourLocInd(l, m_edgeStar[i].getNeighbourLocInd(j));
                                    l++;
                                }
                            }
                            if(l < nValence) 
                                    m_edgeStar[i].setValence( l);
                    }
            }

            // m_elementEdge.
            if(m_elementEdge != null) {
                for (i = 0; i < m_numElements; i++) {
                // Copy element vectors up to new position.
                    if (deletedCount[i] != skip && deletedCount[i] < i) {
                        m_elementEdge[deletedCount[i]].setSize(m_elementEdge[i].getSize());
                        m_elementEdge[deletedCount[i]].copy( m_elementEdge[i]);
                }
            }
        }

        // Remove boundaries referring to deleted elements
        if (m_bndList != null) {
            boolean needCleanUp = false;
            int numBndElems;
            int newNumBndElem;

            for (j = 0; j < m_bndList.length; j++) {
                // Polygons already tagged 2 are skipped here, since they wait for
                // removeDeletedBoundaries.
                if (m_bndList[j].hasTag(2))
                    continue;
                numBndElems = m_bndList[j].getNumElements();

                newNumBndElem = 0;
                for (i = 0; i < numBndElems; i++) {
                    if (deletedCount[m_bndList[j].m_elementInd.m_data[i]] == skip) {
                        // On a conforming boundary, one removed element breaks the chain, so the
                        // whole polygon is tagged 2 for removal. On a non-conforming boundary, the
                        // entry is just dropped from the list.
                        if (isConforming()) {
                            m_bndList[j].setTag(2);
                            needCleanUp = true;
                            break; // boundary polygon has been killed, skip rest of it
                        }
                    }
                    else
                        m_bndList[j].m_elementInd.m_data[newNumBndElem++] = deletedCount[m_bndList[j].m_elementInd.m_data[i]];
                }
            }
            if (needCleanUp)
                removeDeletedBoundaries();
        }

        // Shift vector fields not based on vertices
        for (i = 0, j = getNumVectorFields(); i < j; i++) {
            PgVectorField vF = getVectorField(i);
            // Only fields based on something other than vertices are shifted. getBasedOn()==0 is
            // skipped, and setMaxNumElements likewise resizes only fields whose basedOn is 1.
            if (vF.getBasedOn() == 0)
                continue;
            for (int k = 0; k < m_numElements; k++) {
                if (deletedCount[k] != skip && deletedCount[k] < k) {
                    vF.setVector(deletedCount[k], vF.getVector(k));
                }
            }
            vF.setNumVectors(newNumElem);
        }

            // Adjust the number of elements.
            setNumElements( newNumElem);
            // Remove elements if possible
            setMaxNumElements( newNumElem );

        // Returns the old-to-new index map, with -1 for removed elements, so callers can remap
        // their own element-indexed data.
        return(deletedCount);
    }
    
    /**
     * Set elements of an element set.
     * Number of elements and element array size must be set before.
     * If all simplices in the set are of the same type such as triangles or quads
     * then dimension of elements should always be set in advance.
     *
     * @param   aElement    array of element indices which define the elements.
     */
    public void setElements(PiVector[] aElement) {
        if( m_bInstanceSharing) {
                    m_element = aElement;
                    return;
            }
        // An empty input with no elements is a no-op. An input shorter than m_numElements is
        // rejected, because the copy below reads m_numElements entries.
        if((aElement == null || aElement.length == 0) && m_numElements == 0) 
            return; // nothing set, nothing to change
        if(aElement == null || aElement.length == 0 || aElement.length < m_numElements) {
            PsDebug.warning("void length of element array");
            return;
        }

        // has dimension of elements changed?
        int i;
        int size0;
        int size;
        int maxSize;
        size0 = aElement[0].getSize();
        // A first element with fewer than 3 vertices forces mixed-size mode, as setDimOfElements
        // does not accept such a size.
        if (size0 < 3)
            size0 = -1;
        maxSize = 0;
        for (i = 0; i < m_numElements; i++) {
            size = aElement[i].getSize();
            // Elements longer than m_maxDimOfElements (default 300) are truncated. The longest
            // original size seen is kept only for the error message.
            if(size > m_maxDimOfElements) {
                maxSize = size;
                size    = m_maxDimOfElements;
            }
            // Target slots and their neighbour vectors are resized before the copy, so the copy
            // writes into vectors of the final length.
            if (size != m_element[i].getSize()) {
                // reallocate and truncate element to new size
                m_element[i].setSize(size);
                if (m_neighbour != null)
                    m_neighbour[i].setSize(size);
            }
            if (size0 != -1 && size != size0)
                size0 = -1;
        }
        // The dimension is changed before copying because setDimOfElements resizes all element
        // slots. Copying first could lose data.
        if (m_dimOfElements != size0)
            setDimOfElements(size0);
        // Copies the index data from the caller's vectors into the existing slots, except in the
        // instance-sharing case, which simply adopts the array.
        PiVector.copy(m_element, 0, aElement, 0, m_numElements);
        if (maxSize > 0)
            PsDebug.error("maximal dimension of an element = " + maxSize
                    + " truncated to size = " + m_maxDimOfElements);
    }
    

    public double getVolume() {
            double vol = 0.0;

            // The total volume is the sum over live elements only. It is 0.0 when there are none.
            for(int el=0; el < m_numElements; el++) 
                    vol += getVolumeOfElement(el);

            return vol;
    }
    
    /*****************************************************************************
     * Computes a torus surface mesh of the given numbers of nodes and radii
     * and builds its quadrilateral connectivity and boundary.
     *
     * @param	aNumI		number of nodes in first direction
     * @param	aNumJ		number of nodes in second direction
     * @param	aInRadius	first radius of torus
     * @param	aOutRadius	second radius of torus
     *****************************************************************************/
    public void computeTorus(
            int				aNumI,
            int				aNumJ,	 		
            double			aInRadius,
            double			aOutRadius)	{
        // A torus needs 3D vertices. The vertex grid is built first, and then quad connectivity
        // and boundary are built over the same aNumI x aNumJ grid.
        if (m_dim < 3) {
            PsDebug.warning("vertex dimension = "+m_dim+" too small.");
            return;
        }
        super.computeTorus(aNumI, aNumJ, aInRadius, aOutRadius);
        makeQuadrConn(aNumI, aNumJ);
        makeQuadrBnd(aNumI, aNumJ);
    }

    public void copy(PsObject aObj) {
        super.copy(aObj);
        // The superclass copy runs before the type check. An object that is not an element set
        // still gets its point-set part copied.
        if(aObj == null) return;
        if(!(aObj instanceof PgElementSet)) return;
        
        PgElementSet eSet = (PgElementSet)aObj;
        m_bShowEdgeLabels = eSet.m_bShowEdgeLabels;
        m_bShowElementLabels = eSet.m_bShowElementLabels;
        m_bShowBoundaries = eSet.m_bShowBoundaries;
        m_bShowTaggedBoundaries = eSet.m_bShowTaggedBoundaries;
        m_bShowElementTexture = eSet.m_bShowElementTexture;
        m_bShowSilhouette = eSet.m_bShowSilhouette;
        m_bShowEdges = eSet.m_bShowEdges;
        m_bShowTaggedEdges = eSet.m_bShowTaggedEdges;
        m_bShowEdgeColors = eSet.m_bShowEdgeColors;
        m_bShowEdgeColorFromElements = eSet.m_bShowEdgeColorFromElements;
        m_bShowEdgeColorFromVertices = eSet.m_bShowEdgeColorFromVertices;
        m_bShowSmoothEdgeColors = eSet.m_bShowSmoothEdgeColors;
        m_bShowEdgeSizes = eSet.m_bShowEdgeSizes;
        m_bShowElements = eSet.m_bShowElements;
        m_bShowTaggedElements = eSet.m_bShowTaggedElements;
        m_bShowBackface = eSet.m_bShowBackface;
        m_bShowElementNormals = eSet.m_bShowElementNormals;
        m_bShowElementNormalArrow = eSet.m_bShowElementNormalArrow;
        m_bShowElementColors = eSet.m_bShowElementColors;
        m_bShowElementColorFromVertices = eSet.m_bShowElementColorFromVertices;
        m_bShowSmoothElementColors = eSet.m_bShowSmoothElementColors;
        m_bShowElementBackColor = eSet.m_bShowElementBackColor;
        m_bShowElementBackColors = eSet.m_bShowElementBackColors;
        m_bShowSmoothLighting = eSet.m_bShowSmoothLighting;
        m_bConforming = eSet.m_bConforming;
        m_bEnableEdges = eSet.m_bEnableEdges;
    
        // Global attributes are copied into the existing objects, so references held elsewhere
        // stay valid.
        m_globalBndColor.copy(eSet.m_globalBndColor);
        m_globalBndTagColor.copy(eSet.m_globalBndTagColor);
        m_globalBndSize.copy(eSet.m_globalBndSize);
        m_globalEdgeColor.copy(eSet.m_globalEdgeColor);
        m_globalEdgeTagColor.copy(eSet.m_globalEdgeTagColor);
        m_globalEdgeSize.copy(eSet.m_globalEdgeSize);
        m_globalElementNormalLength.copy(eSet.m_globalElementNormalLength);
        m_globalElementNormalSize.copy(eSet.m_globalElementNormalSize);
        m_globalElementNormalColor.copy(eSet.m_globalElementNormalColor);
        m_globalElementColor.copy(eSet.m_globalElementColor);
        m_globalElementTagColor.copy(eSet.m_globalElementTagColor);
        m_globalElementBackColor.copy(eSet.m_globalElementBackColor);
        
        // The element data is copied last, after all display flags.
        copyElementSet(eSet); 
    }
    
    /*************************************************************************************
     * Computes a cylinder surface mesh of the given numbers of nodes and sizes
     * and builds its quadrilateral connectivity and boundary.
     *
     * @param	aNumU		number of nodes in first direction
     * @param	aNumV		number of nodes in second direction
     * @param	aRadius		radius of cylinder
     * @param	aLength		length of cylinder
     *************************************************************************************/
    public void computeCylinder(
            int				aNumU,
            int				aNumV,	 		
            double			aRadius,		
            double			aLength)	{
        if (m_dim < 3) {
            PsDebug.warning("vertex dimension = "+m_dim+" too small.");
            return;
        }
        super.computeCylinder(aNumU, aNumV, aRadius, aLength);
        makeQuadrConn(aNumU, aNumV);
        makeQuadrBnd(aNumU, aNumV);
    }
    
    /*****************************************************************************
     * Flips the orientation of faces of an element set. The vertex index arrays
     * are reversed, the neighbour arrays are reordered accordingly, element
     * normals are negated and element textures are inverted.
     *
     *****************************************************************************/
    public void flipOrientation() {
        super.flipOrientation();

            int i, j, n;
            int l, validInd;
            for(i=0; i<m_numElements; i++) {
                    // reversing the index array => orientation flip
                    m_element[i].invert();
                    // reorder neighbour indices to match the reversed element
                    l = m_element[i].m_data.length;
                    // After invert(), neighbour j must again lie opposite the vertex now at j.
                    // That is done by swapping j with (l-4-j) mod l. Example: for l=3 this swaps
                    // entries 0 and 2, and entry 1 stays.
                    validInd = l - 4;
                    n = (l - 4) >> 1;
                    int rightMost = validInd + l;
                    rightMost >>= 1;
                        // The loop runs only over half of the index pairs, so each pair is swapped
                        // once. When other==j, nothing is done.
                        for(j=n+1; j<rightMost; j++) {
                            int other = (validInd - j + l) % l;
                            if(other != j) {
                                int tmp = m_neighbour[i].m_data[j];
                            m_neighbour[i].m_data[j] = m_neighbour[i].m_data[other];
                            m_neighbour[i].m_data[other] = tmp;
                        }
                }
            }
            // switch normals 
            if( m_elementNormal != null)
                for(i=0; i<m_numElements; i++) {
                    // Negating the normals keeps them consistent with the reversed vertex order.
                    m_elementNormal[i].multScalar(-1.); 
                }

            // texture coordinates
            if( m_elementTexture!= null)
                    for(i=0; i<m_numElements; i++) {
                PuData.invert(m_elementTexture[i]);
            }
    }
    
    // Sets global tag colour of surface.
    public	void setGlobalElementTagColor(Color col) { m_globalElementTagColor.setColor(col); }

    // Gets global edge tag colour of surface.
    public	Color getGlobalEdgeTagColor() { return m_globalEdgeTagColor.getColor(); }

    // Sets global edge tag colour of surface.
    public	void setGlobalEdgeTagColor(Color col) { m_globalEdgeTagColor.setColor(col); }

    // Gets global back side color of surface.
    public	Color getGlobalElementBackColor() { return m_globalElementBackColor.getColor(); }

    // Gets global tag colour of surface.
    public	Color getGlobalElementTagColor() { return m_globalElementTagColor.getColor(); }

    // Sets global back side color of surface.
    public	void setGlobalElementBackColor(Color col) { m_globalElementBackColor.setColor(col); }

    /*****************************************************************************
     * Gets first encountered element containing the specified vertex.
     *
     * @param	aInd	global index of vertex.
     *****************************************************************************/
    public int getElementWithVertex(int aInd) { 
        for(int i=0; i<m_numElements; i++) {
            // Returns the lowest element index whose vertex list holds aInd, or -1. The search is
            // linear over all live elements.
            if( m_element[i].getIndexOf(aInd) > -1) return i;
            }
            return -1;
    }

    /**************************************************************************
     * Computes a disk mesh with the given number of vertices
     * and builds its quadrilateral connectivity and boundary.
     *
     * @param	aNumU		number of nodes in first direction
     * @param	aNumV		number of nodes in second direction
     * @param	aRadius		radius of disk geometry
     **************************************************************************/
    public void computeDisk(
            int				aNumU,
            int				aNumV,			
            double			aRadius)	{
        // A disk needs only 2D vertices, unlike the torus and cylinder, which need 3.
        if (m_dim < 2) {
            PsDebug.warning("vertex dimension = "+m_dim+" too small.");
            return;
        }
                    
        super.computeDisk(aNumU, aNumV, aRadius);
        
        makeQuadrConn(aNumU, aNumV);
        makeQuadrBnd(aNumU, aNumV);
    }

    /*****************************************************************************
     * Gets whether the boundary is conforming; i.e. the polygons are connected.
     *****************************************************************************/
    public boolean isConforming() {
        return m_bConforming;
    }

    /**
     * Get total number of vertex indices of all elements.
     * @return number of element indices
     */
    public int getNumElementIndices() {
            if (m_dimOfElements != -1) {
                    // With a fixed dimension the count is dim*num, for example 4 quads * 4 = 16.
                    // Otherwise the sizes are summed element by element.
                    return(m_dimOfElements*m_numElements);
            }
            else {
            int i, num = 0;
                    for (i = 0; i < m_numElements; i++)
                            num += m_element[i].getSize();
                    return num;
            }
        }
        
    /**
     * redefine parent class's space dimension and resize the element normals
     * to the new dimension.
     * @param    aDim  new space dimension of the vertices.
     */
    public void setDimOfVertices(int aDim) {
        // Element normals are resized across the full capacity, not just live elements, so unused
        // slots also match the new dimension. This is done before the vertex dimension changes.
        if (m_elementNormal != null) {
            for (int i = 0; i < m_maxNumElements; i++)
                m_elementNormal[i].setSize(aDim);
        }
        super.setDimOfVertices(aDim);
    }
    
}
