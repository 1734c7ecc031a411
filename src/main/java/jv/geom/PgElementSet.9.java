package jv.geom;

import java.awt.Color;

import jv.number.PdColor;
import jv.number.PuDouble;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.project.PgGeometryIf;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * This class implements an element set. The topology of an element set is
 * defined by an array of the vertex indices of each element.
 * For each element a vector m_elementNormal and a color m_elementColor
 * specify the normal vector and color.
 * The size of the elements is specified by the dimOfElements (for mixed
 * element types dimOfElements = -1).
 */

public class PgElementSet extends PgPointSet {

    /**
     * Dimension of elements.
     * For mixed elements (as there are triangles and quadrilaterals)
     * this value is set to -1.
     */
    protected int m_dimOfElements;

	/**
	 * The number of elements m_numElements is lower or equal than m_maxNumElements.
     */
	protected int m_numElements;

	/**
	 * m_maxNumElements is the size of all element arrays,
	 * the data is stored in the first m_numElements elements of these arrays.
	 */
    protected int m_maxNumElements;

    /**
     * Vertex indices of elements.
     */
    protected PiVector[] m_element;

	/**
	 * Colors of elements.
	 */
    protected Color[] m_elementColor;

	/**
	 * Colors of elements for back side.
	 */
    protected Color[] m_elementBackColor;

    /**
     * Normal vectors of elements.
     */
    protected PdVector[] m_elementNormal;

    /**
     * Elements adjacent to elements.
	 * In case of mixed elements the length of the index arrays is not constant.
	 */
	protected PiVector[] m_neighbour;

	/**
	 *	Array of surface boundaries.
	 */
	protected PgBndPolygon[] m_bndList;

	/**
	 * Global color of boundaries.
	 */
 	protected PdColor m_globalBndColor;

	/**
	 * Global color used for tags of boundaries.
	 */
 	protected PdColor m_globalBndTagColor;

	/**
	 * Global size of boundaries.
	 */
 	protected PuDouble m_globalBndSize;

    /**
     * m_bConforming is true if element set is conforming.
     * false else.
     */
    protected boolean m_bConforming;

	/**
	 * Saved element array.
	 */
    protected PiVector[] m_elementSaved;

    /**
     * Saved number of vertices.
     */
    protected int m_savedNumVertices;

	/**
	 * Special texture coordinates for each element and vertex of each element.
	 */
    protected PdVector[][] m_elementTexture;

	/**
     * Enable creation of edges.
     */
    protected boolean m_bEnableEdges;

	/**
	 * The number of edge stars.
     */
	protected int m_numEdgeStars;

	/**
	 * m_edgeStar[i].elementInd[j] is the j-th neighbouring element
	 * of the i-th edge.
	 */
	protected PgEdgeStar m_edgeStar[];

	/**
     * Colors of edges. Is accessed by m_elementEdge array.
     */
    protected Color[] m_edgeColor;

	/**
     * Edge sizes. Is accessed by m_elementEdge array.
     */
    protected PdVector m_edgeSize;

  	/**
	 *	m_elementEdge[i].m_data[j] is the index of the edge star
     *  at local edge j of element i.
	 */
    protected PiVector[] m_elementEdge;

	/**
	 * Show edges explicitly.
	 */
    protected boolean m_bShowEdges;

	/**
	 * Global color for all edges of set.
	 */
 	protected PdColor m_globalEdgeColor;

	/**
	 * Global color used for tags of edges.
	 */
 	protected PdColor m_globalEdgeTagColor;

	/**
	 * Global size of all edges.
	 */
 	protected PuDouble m_globalEdgeSize;

	/**
	 *	Angle for shading of neighbouring elements.
	 */
    protected PuDouble m_creaseAngle;

	/**
	 * Scale arrow length of element normals.
	 */
 	protected PuDouble m_globalElementNormalLength;

	/**
	 * Scale arrow size of element normals.
	 */
 	protected PuDouble m_globalElementNormalSize;

	/**
	 * Color of element normal arrows.
	 */
 	protected PdColor m_globalElementNormalColor;

	/**
	 * Global color for all elements of set.
	 */
 	protected PdColor m_globalElementColor;

	/**
	 * Global color of the back side of the elements.
	 */
 	protected PdColor m_globalElementBackColor;

	/**
	 * Global color used for tags of elements.
	 */
 	protected PdColor m_globalElementTagColor;

  /**
	 * Merge another element set to this one.
	 * @param pointSet to be merged to this one.
	 */
	public boolean merge(PgGeometryIf pointSet) {
        // The vertex count must be captured before super.merge appends the other vertices, because
        // it is the offset added to every appended vertex index.
        int savedNumVertices = m_numVertices;
        if (!super.merge(pointSet))
            return false;
		if (!(pointSet instanceof PgElementSet))
			return false;
		PgElementSet geom = (PgElementSet)pointSet;
        int newNumElement;

        /* Set dimension if old one was 0 */
        if (m_numElements == 0) {
            setDimOfElements(geom.m_dimOfElements);
        } else {
            if (geom.m_dimOfElements != m_dimOfElements)
                setDimOfElements(-1);
        }

		// The element count is read before setNumElements grows the arrays, so savedNumElements is
		// the offset for appended element and neighbour indices.
		newNumElement = m_numElements + geom.m_numElements;
        int savedNumElements = m_numElements;
        setNumElements(newNumElement);

		// Append all elements of pointSet to this element set
        PiVector.copy(m_element, savedNumElements,
                      geom.m_element, 0, geom.m_numElements);

        for (int i=0; i<geom.m_numElements; i++) {
            int n = geom.m_element[i].getSize();
            // In a mixed set the copied vector may be sized for the old uniform dimension, so it
            // is resized to the source element's own size before indices are shifted.
            if (m_dimOfElements == -1)
                m_element[savedNumElements+i].setSize(n);
            for (int j=0; j<n; j++)
                m_element[savedNumElements+i].m_data[j] += savedNumVertices;
        }

        if (geom.m_neighbour != null) {
            PiVector.copy(m_neighbour, savedNumElements,
                          geom.m_neighbour, 0, geom.m_numElements);
            for (int i=0; i<geom.m_numElements; i++) {
                int n = geom.m_element[i].getSize();
                if (m_dimOfElements == -1)
                    m_neighbour[savedNumElements+i].setSize(n);
                for (int j=0; j<n; j++) {
                    // Negative neighbour entries mark a missing neighbour and must stay negative;
                    // only real element indices get the offset.
                    if (geom.m_neighbour[i].m_data[j] > -1) {
                        // Neighbour entries are element indices, so they shift by the old element
                        // count, not by the vertex count.
                        m_neighbour[savedNumElements+i].m_data[j] += savedNumElements;
                    }
                }
            }
        }
        if (geom.m_elementNormal!= null) {
            assureElementNormals();
            PdVector.copy(m_elementNormal, savedNumElements,
                          geom.m_elementNormal, 0, geom.m_numElements);
        }

        Color color1 = getGlobalElementColor();
        Color color2 = geom.getGlobalElementColor();
        boolean colorCopyNeeded = true;
        // Per-element colors are needed unless both sets use the same global color and neither
        // holds individual colors; equality compares packed RGB values, alpha included.
        if (color1.getRGB() == color2.getRGB() && !hasElementColors() && !geom.hasElementColors())
            colorCopyNeeded = false;
        boolean colorShowGlobal = false;
        if (color1.getRGB() == color2.getRGB() && !isShowingElementColors() && !geom.isShowingElementColors())
            colorShowGlobal = true;
        // A side that was not showing individual colors is painted with its own global color, so
        // its look does not change once individual colors are turned on.
        boolean colorFillFirst = colorCopyNeeded && !isShowingElementColors();
        boolean colorFillSecond = colorCopyNeeded && !geom.isShowingElementColors();
        // Individual colors are turned on whenever the two sets would not look alike under one
        // global color.
        if (!colorShowGlobal) {
            showElementColors(true);
        }
        if (colorCopyNeeded) {
            assureElementColors();
            if (colorFillFirst) {
                for (int i = 0; i<savedNumElements; ++i)
                    setElementColor(i, color1);
            }
            if (colorFillSecond) {
                for (int i = savedNumElements; i<newNumElement; ++i)
                    setElementColor(i, color2);
            } else {
                PdColor.copy(m_elementColor, savedNumElements,
                            geom.m_elementColor, 0, geom.m_numElements);
            }
        }

        // The same color rules are applied to the back side colors.
        color1 = getGlobalElementBackColor();
        color2 = geom.getGlobalElementBackColor();
        colorCopyNeeded = true;
        if (color1.getRGB() == color2.getRGB() && !hasElementBackColors() && !geom.hasElementBackColors())
            colorCopyNeeded = false;
        colorShowGlobal = false;
        if (color1.getRGB() == color2.getRGB() && !isShowingElementBackColors() && !geom.isShowingElementBackColors())
            colorShowGlobal = true;
        colorFillFirst = colorCopyNeeded && !isShowingElementBackColors();
        colorFillSecond = colorCopyNeeded && !geom.isShowingElementBackColors();
        if (!colorShowGlobal) {
            showElementBackColors(true);
        }
        if (colorCopyNeeded) {
            assureElementBackColors();
            if (colorFillFirst) {
                for (int i = 0; i<savedNumElements; ++i)
                    setElementBackColor(i, color1);
            }
            if (colorFillSecond) {
                for (int i = savedNumElements; i<newNumElement; ++i)
                    setElementBackColor(i, color2);
            } else {
                PdColor.copy(m_elementBackColor, savedNumElements,
                            geom.m_elementBackColor, 0, geom.m_numElements);
            }
        }
                        
        if (geom.m_elementTexture != null) {
            assureElementTextures();
            for (int i=0; i<geom.m_numElements; i++) {
                int n = geom.m_element[i].getSize();
                // Only the first n texture coordinates are copied, n being the vertex count of the
                // source element.
                PdVector.copy(m_elementTexture[savedNumElements+i],0,
                              geom.m_elementTexture[i],0,n);
            }
        }

        // The edge star count is captured before growing; it is the offset for appended edge star
        // indices in element edges and edge colors.
        int savedNumEdgeStars = m_numEdgeStars;
        int newNumEdgeStars = m_numEdgeStars + geom.m_numEdgeStars;
        setNumEdgeStars(newNumEdgeStars);

		// Append all edge stars of pointSet to this point Set
        PiVector.copy(m_edgeStar, savedNumEdgeStars,
                      geom.m_edgeStar, 0, geom.m_numEdgeStars);

        for (int i=0; i<geom.m_numEdgeStars; i++) {
            int n = geom.m_edgeStar[i].getSize();
            int valence = geom.m_edgeStar[i].getValence();
            for (int j=0; j<n; j++)
                m_edgeStar[savedNumEdgeStars+i].m_data[j] += savedNumVertices;
            for (int j=0; j<valence; j++)
                m_edgeStar[savedNumEdgeStars+i].m_elementInd[j] += savedNumElements;
        }

        color1 = getGlobalEdgeColor();
        color2 = geom.getGlobalEdgeColor();
        colorCopyNeeded = true;
        boolean bFill1 = false, bFill2 = false;
        if (color1.getRGB() == color2.getRGB() && !hasEdgeColors() && !geom.hasEdgeColors())
            colorCopyNeeded = false;
        colorShowGlobal = false;
        if (color1.getRGB() == color2.getRGB() && !isShowingEdgeColors() && !geom.isShowingEdgeColors())
            colorShowGlobal = true;

        // Unlike element colors, the edge fill test asks whether edge colors exist, not whether
        // they are shown.
        bFill1 = colorCopyNeeded && !hasEdgeColors();
        bFill2 = colorCopyNeeded && !geom.hasEdgeColors();
        if (!colorShowGlobal) {
            showEdgeColors(true);
        }
        if (colorCopyNeeded) {
            assureEdgeColors();
            if (bFill1) {
                for (int i = 0; i<savedNumEdgeStars; ++i)
                    m_edgeColor[i] = color1;
            }
            if (bFill2) {
                for (int i = savedNumEdgeStars; i<newNumEdgeStars; ++i)
                    m_edgeColor[i] = color2;
            } else {
                PdColor.copy(m_edgeColor, savedNumEdgeStars,
                            geom.m_edgeColor, 0, geom.m_numEdgeStars);
            }
        }

        if (geom.m_edgeSize != null) {
            assureEdgeSizes();
            m_edgeSize.copy(savedNumEdgeStars,
                            geom.m_edgeSize, 0, geom.m_numEdgeStars);
        }

        if (geom.m_elementEdge != null) {
            assureElementEdges();
            PiVector.copy(m_elementEdge, savedNumElements,
                          geom.m_elementEdge, 0, geom.m_numElements);
            for (int i=0; i<geom.m_numElements; i++) {
                int n = geom.m_element[i].getSize();
                // Each element edge entry takes the size of its element, one edge per local edge.
                m_elementEdge[savedNumElements+i].setSize(n);
                for (int j=0; j<n; j++)
                    m_elementEdge[savedNumElements+i].m_data[j] += savedNumEdgeStars;
            }
        }

        // Append old contour list and list of new contour.
		if (geom.m_bndList != null) {
			// The boundary array is rebuilt with the old boundaries first, so only the appended
			// ones are shifted below.
			PgBndPolygon[] oldList = getBoundaries();
			m_bndList = new PgBndPolygon[oldList.length+geom.m_bndList.length];
			for (int i=0; i<oldList.length; i++)
				m_bndList[i] = oldList[i];
			for (int i=0; i<geom.m_bndList.length; i++)
				m_bndList[i+oldList.length] = geom.m_bndList[i];
			// Shift indices of appended boundaries and attach them to this geometry.
			int m;
			for (int i=oldList.length; i<m_bndList.length; i++) {
				m = m_bndList[i].getNumVertices();
				if (m_bndList[i].m_vertexInd != null) {
					for (int j=0; j<m; j++) {
						m_bndList[i].m_vertexInd.m_data[j]+=savedNumVertices;
					}
 				}
				if (m_bndList[i].m_elementInd != null) {
					// A boundary with m vertices has m-1 segments, so only m-1 element indices are
					// shifted.
					for (int j=0; j<m-1; j++) {
						m_bndList[i].m_elementInd.m_data[j] +=savedNumElements;
					}
				}
				// Appended boundaries are attached to this geometry and re-read their vertices
				// from it, since their indices now refer to the merged vertex array.
				m_bndList[i].setGeometry(this);
				m_bndList[i].assignVertices();
			}
		}
		
		return(true);
	}

    /**
     * This method copies the element and neighbour arrays from
     * the given geometry into this one.
     * @param geom element set whose connectivity is used for this geometry.
     */
    public void copyConnectivity(PgElementSet geom) {
        // The dimension is set before the count so that arrays are allocated with the right
        // element size.
        setDimOfElements(geom.getDimOfElements());
        setNumElements(geom.getNumElements());
        m_bConforming = geom.m_bConforming;

        // Copy indices of adjacencies.
        if (m_dimOfElements == -1)
            PiVector.adjustSizes(m_element, 0, geom.getElements(), 0, m_numElements);
        PiVector.copy(m_element, 0, geom.getElements(), 0, m_numElements);
        if (geom.m_neighbour != null) {
            if (m_dimOfElements == -1)
                PiVector.adjustSizes(m_neighbour, 0, geom.getNeighbours(), 0, m_numElements);
            PiVector.copy(m_neighbour, 0, geom.getNeighbours(), 0, m_numElements);
        }
        else
            m_neighbour = null;

        // Copy saved element array and saved number of vertices.
        m_savedNumVertices = geom.m_savedNumVertices;
        // The saved element array is copied into new vectors, not shared with the source.
        if (geom.m_elementSaved != null) {
            m_elementSaved = PiVector.copyNew(geom.m_elementSaved,
                                       geom.m_elementSaved.length);
        }
    }

    /**
     * Get dimension of element i.
     */
    public int getDimOfElement(int i) {
        if (i >= 0 && m_numElements > i)
            return m_element[i].getSize();
        else
	        PsDebug.warning("index out of range, ind = "+i);
        // Returns -1 and warns for an index outside 0 to m_numElements-1.
        return -1;
    }

    /**
     * Set dimension of element i to given size,
     * make total geometry one with mixed elements if not yet done.
     */
    public void setDimOfElement(int i, int size) {
        // Nothing changes when the set is already uniform with this size; a mixed set (-1) always
        // proceeds.
        if (m_dimOfElements == size)
            return;
        if (i < 0 || m_numElements <= i) {
	        PsDebug.warning("index out of range, ind = "+i);
			return;
		}
        // Elements need at least 3 vertices.
        if (size < 3) {
            PsDebug.warning("argument aSize="+size+" out of range.");
            return;
        }
        // With a single element the set stays uniform with the new size instead of becoming mixed.
        if (m_numElements == 1) {
            setDimOfElements(size);
        }
        else {
            if (m_dimOfElements != -1)
                setDimOfElements(-1);
        }
        // Set new size of element.
        m_element[i].setSize(size);

		// The neighbour entry is resized with the element and reset to -1, so existing adjacency
		// of this element is discarded.
		m_neighbour[i].setSize(size);
        m_neighbour[i].setConstant(-1);

        if (m_elementTexture != null) {
            // Textures hold one coordinate per element vertex, so they are reallocated to the new
            // size.
            m_elementTexture[i] = PdVector.realloc(m_elementTexture[i],
                                                   size, m_dimOfTextures);
        }
    }

    /**
     * Clear the tag 'tag' of the element i.
     */
    public void clearTagElement(int i, int tag) {
        if (i< 0 || i > m_numElements - 1) {
	        PsDebug.warning("index="+i+" out of range");
            return;
        }
        m_element[i].clearTag(tag);
    }

    /**
     * Get element i.
     * @param i index of element.
     */
    public PiVector getElement(int i) {
        // Returns null, without a warning, for an index out of range.
        if (i<0 || i>=m_numElements)
            return null;
		return m_element[i];
    }

    /**
     * Get neighbour array.
     */
    public PiVector[] getNeighbours() {
        return m_neighbour;
    }

    /**
     * Assure that local index arrays are suited for current configuration.
     */
    protected void assureNeighbours() {
        boolean bElemWipedOut = false;
        // If array has proper size, check the sizes of its entries.
        if (m_neighbour != null && m_neighbour.length == m_maxNumElements) {
            // Every entry up to m_maxNumElements is checked, including unused slots beyond
            // m_numElements.
            for (int i = 0; i<m_maxNumElements; i++) {
                if (m_neighbour[i].m_data == null ||
                    m_element[i].m_data == null ||
                    m_neighbour[i].m_data.length != m_element[i].m_data.length) {
                    // A size mismatch means elements were changed after neighbours were built, so
                    // all neighbour data is invalid.
                    bElemWipedOut = true;
                    break;
                }
            }
            if (!bElemWipedOut)
                return;
        }
        if (m_dimOfElements == -1) {
            // In a mixed set each neighbour vector takes the size of its element.
            m_neighbour = PiVector.realloc(m_neighbour, m_maxNumElements);
            for (int i = 0; i<m_maxNumElements; i++) {
                m_neighbour[i].setSize(m_element[i].getSize());
            }
        } else
            m_neighbour = PiVector.realloc(m_neighbour, m_maxNumElements,
                                           m_dimOfElements);
        // Only when stale data was found are all neighbours reset to -1; a freshly grown array is
        // not reset here.
        if (bElemWipedOut) {
            for (int i = 0; i<m_maxNumElements; i++) {
                m_neighbour[i].setConstant(-1);
            }
        }
    }

    /**
	 * Set global vertex index 0,1,2 of triangular element ind.
	 * @param ind index of element.
	 * @param i0, i1, i2 the three vertex indices of element.
	 */
	public void setElement(int ind, int i0, int i1, int i2) {
		if (ind < 0) {
			PsDebug.warning("index out of range, corrupt argument");
			return;
		}
		// Writing past the current count grows the set to ind+1 elements.
		if (ind >= m_numElements) {
			setNumElements(ind+1);
		}
        setDimOfElement(ind, 3);
		m_element[ind].set(i0, i1, i2);
	}

    /**
	 * Set global vertex index 0,1,2,3 of quadrilateral element ind.
	 * @param ind index of element.
	 * @param i0, i1, i2, i3 the four vertex indices of element.
	 */
	public void setElement(int ind, int i0, int i1, int i2, int i3) {
		if (ind < 0) {
			PsDebug.warning("index out of range, corrupt argument");
			return;
		}
		if (ind >= m_numElements) {
			setNumElements(ind+1);
		}
        setDimOfElement(ind, 4);
		m_element[ind].set(i0, i1, i2, i3);
	}

	/**
	 * Set global vertex indices of polygon element ind.
     * @param ind	index of element
	 * @param vInd array of indices to the global vertex index array.
	 */
	public boolean setElement(int ind, int vInd[]) {
        // No check for a negative index or a null array is done here.
        if (ind >= m_numElements) {
			setNumElements(ind+1);
		}
        int dim = vInd.length;
        setDimOfElement(ind, dim);
        m_element[ind].copy(vInd, dim);
		return(true);
	}

	/**
	 * Set global vertex indices of polygon element ind.
	 * @param ind   index of element.
	 * @param vInd  array of indices to the global vertex index array.
	 */
	public boolean setElement(int ind, PiVector vInd) {
        if (ind < 0 || vInd == null) {
            PsDebug.warning("index out of range, corrupt argument");
            return(false);
        }
        if (ind >= m_numElements) {
            PsDebug.warning("index="+ind+" > "+m_numElements+"=m_numElements, bad programming style");
            setNumElements(ind+1);
        }
        setDimOfElement(ind, vInd.getSize());
        m_element[ind].copy(vInd);
		return(true);
	}

    /**
     * Set neighbours of elements, shared or copied depending on instance sharing.
     * @param neighbour neighbours of elements
     */
    public void setNeighbours(PiVector neighbour[]) {
        // With instance sharing the given array is stored as is, without length checks.
        if (m_bInstanceSharing) {
			m_neighbour = neighbour;
            return;
        }
        if (neighbour == null) {
            m_neighbour = null;
            return;
        }
        // The array must cover all m_numElements elements, or nothing is set.
        if (neighbour.length < m_numElements) {
            PsDebug.warning("void length of neighbour array");
            return;
        }
        assureNeighbours();
        // Target entries are resized first so mixed elements keep their own neighbour lengths.
        for (int i=0; i<m_numElements; i++)
            m_neighbour[i].setSize(neighbour[i].getSize());
        PiVector.copy(m_neighbour, 0, neighbour, 0, m_numElements);
    }

	/**
	 * Get the center of an element computed from its vertices.
	 * @param center	where result is set to.
	 * @param ind	index of element.
	 */
	public PdVector getCenterOfElement(PdVector center, int ind) {
		// No index check; an invalid index throws.
		return PgGeometry.getCenterOfElement(center, m_vertex, m_element[ind].m_data);
	}

 	///////////////////////////////////////////////////////////////////////
    //	NEIGHBOUR EDGES
	///////////////////////////////////////////////////////////////////////

	/**
     * Enable generation of edges. Disabling removes edge stars,
     * element edges, edge colors and edge sizes.
     * @param bEnable values: true: enable edges, false: remove edges.
	 */
    public void setEnabledEdges(boolean bEnable) {
        if (m_bEnableEdges == bEnable)
            return;
		// Disabling drops all edge data so it cannot refer to stale edge stars later.
		if (!bEnable) {
            m_edgeStar = null;
			removeElementEdges();
            removeEdgeColors();
            removeEdgeSizes();
        }
        m_bEnableEdges = bEnable;
     }

    /**
     * Set edge stars as computed elsewhere.
     * @param edgeStar edge stars.
     */
    protected void setEdges(PiVector[] edgeStar) {
        if (edgeStar == null) {
            m_edgeStar = null;
            return;
        }
        // The source must hold at least m_numEdgeStars entries, or nothing is copied.
        if (edgeStar.length < m_numEdgeStars) {
            PsDebug.warning("edge array too small");
            return;
        }
        PiVector.copy(m_edgeStar, 0, edgeStar, 0, m_numEdgeStars);
    }

   /**
     * Get edge array.
     */
    public PiVector[] getElementEdges() {
        return m_elementEdge;
    }

    /**
	 * Set edge array.
     * Each entry in pos[i] holds the edge indices of the edges of element i.
     */
    public void setElementEdges(PiVector[] pos) {
        if (m_bInstanceSharing) {
			m_elementEdge = pos;
            return;
        }
        // An empty or null array is accepted only when the set has no element slots.
        if ((pos == null || pos.length == 0) && m_maxNumElements == 0)
            return;
        if (pos == null || pos.length < m_maxNumElements) {
            PsDebug.warning("void length of element array");
            return;
        }
        assureElementEdges();
        // Copies m_maxNumElements entries, so the source must cover all slots, not just used ones.
        PiVector.copy(m_elementEdge, 0, pos, 0, m_maxNumElements);
    }

    /**
     * Assure that edge arrays are suited for current configuration.
     */
    protected void assureElementEdges() {
        if (m_dimOfElements != -1)
            m_elementEdge = PiVector.realloc(m_elementEdge, m_maxNumElements,
                                             m_dimOfElements);
        else {
            // In a mixed set each edge vector takes the size of its element.
            m_elementEdge = PiVector.realloc(m_elementEdge, m_maxNumElements);
            for (int i = 0; i<m_maxNumElements; i++)
                m_elementEdge[i].setSize(m_element[i].getSize());
        }
    }

    /**
     * Query whether edges are drawn explicitly.
     * @return true if edges are drawn explicitly.
     */
    public boolean isShowingEdges() {
		return m_bShowEdges;
	}

    /**
     * Enable or disable explicit drawing of edges.
     * @param bShow values: true: draw edges, false: do not draw edges.
     */
    public void showEdges(boolean bShow) {
        m_bShowEdges = bShow;
	}

	///////////////////////////////////////////////////////////////////////
    //	FROM PgGeometry
	///////////////////////////////////////////////////////////////////////

	/**
	 * Update method for registered objects.
	 * @param obj object that has changed.
	 */
	public boolean update(Object obj) {
		if (obj == null)
			return super.update(null);
        // Boundaries not showing their own material follow the global boundary color.
        if (obj == m_globalBndColor) {
            if (getNumBoundaries() > 0) {
                PgBndPolygon bnd[] = getBoundaries();
                for (int i=0; i<bnd.length; i++) {
                    if (!bnd[i].isShowingIndividualMaterial())
                        bnd[i].setGlobalEdgeColor(m_globalBndColor.getColor());
                }
            }
            return super.update(null);
        }
        if (obj == m_globalBndTagColor) {
            return super.update(null);
        }
		if (obj == m_globalBndSize) {
            if (getNumBoundaries() > 0) {
                PgBndPolygon bnd[] = getBoundaries();
                for (int i=0; i<bnd.length; i++) {
                    if (!bnd[i].isShowingIndividualMaterial())
                        bnd[i].setGlobalEdgeSize(m_globalBndSize.getValue());
                }
            }
            return super.update(null);
        }
        if (obj == m_globalEdgeColor) {
            return super.update(null);
        }
        if (obj == m_globalEdgeTagColor) {
            return super.update(null);
        }
        if (obj == m_globalEdgeSize) {
            return super.update(null);
        }
        if (obj == m_globalElementColor) {
            return super.update(null);
        }
        if (obj == m_globalElementBackColor) {
            return super.update(null);
        }
        if (obj == m_globalElementTagColor) {
            return super.update(null);
        }
        if (obj == m_globalElementNormalColor) {
            return super.update(null);
        }
        if (obj == m_globalElementNormalLength) {
            return super.update(null);
        }
        if (obj == m_globalElementNormalSize) {
            return super.update(null);
        }
        if (obj == m_creaseAngle) {
            return super.update(null);
        }
		// Element normals follow changes of the vertex normal settings.
		if (obj == m_globalVertexNormalColor) {
			m_globalElementNormalColor.copy(m_globalVertexNormalColor);
			return super.update(obj);
        }
		if (obj == m_globalVertexNormalLength) {
			m_globalElementNormalLength.copy(m_globalVertexNormalLength);
			return super.update(obj);
        }
        if (obj == m_globalVertexNormalSize) {
			m_globalElementNormalSize.copy(m_globalVertexNormalSize);
			return super.update(obj);
        }
        if (obj == this) {
            if (getNumBoundaries() > 0) {
                PgBndPolygon bnd[] = getBoundaries();
                for (int i=0; i<bnd.length; i++) {
                    // The sender flag is set while boundaries update, so their update call back
                    // into this set can be recognised.
                    m_bUpdateSender = true;
                    bnd[i].update(this);
                    m_bUpdateSender = false;
                }
            }
            return super.update(this);
        }
        if (getNumBoundaries() > 0) {
            PgBndPolygon bnd[] = getBoundaries();
            for (int i=0; i<bnd.length; i++) {
                // An update from one of this set's boundaries is forwarded as an update of the
                // whole set.
                if (obj == bnd[i]) {
                    super.update(this);
                    return(true);
                }
            }
        }
        return super.update(obj);
	}

    /**
     * Get squared l2 norm of the vertex positions on the element set,
     * integrated over the triangles of a fan triangulation of each element.
     * @return squared l2 norm over element set.
     */
    public double getL2Norm() {
        double norm = 0.0;
        PdVector[] ver;
        int n;
        double integ;
        double term;

        for (int i = 0; i<m_numElements; i++) {
            ver = getElementVertices(i);
            integ = 0;
            n = m_element[i].getSize();
            // A fan triangulation from vertex 0 splits an n-gon into n-2 triangles, j running from
            // 1 to n-2.
            for (int j = 1; j<n-1; j++) {
                // For linear interpolation over a triangle with vertices a, b, c, the integral of
                // |x|^2 is area/6 times (|a|^2+|b|^2+|c|^2+a·b+b·c+c·a); the doubled area over 12
                // gives area/6.
                term = (ver[0].sqrLength() + PdVector.dot(ver[0], ver[j]))
                       + (ver[j].sqrLength() + PdVector.dot(ver[j], ver[j+1]))
                       + (ver[j+1].sqrLength() + PdVector.dot(ver[j+1], ver[0]));
                integ += 2 * PdVector.area(ver[0], ver[j], ver[j+1]) * term / 12.;
            }
            norm += integ;
        }
        return norm;
    }

    /**
     * Query for generation of edges.
     * @return bEnable values: true: enabled edges, false: do not generate edges.
     */
    public boolean isEnabledEdges() {
		return m_bEnableEdges;
	}

    /**
     * Unset array of local indices of element edges stars.
     */
    public void removeElementEdges() {
        m_elementEdge = null;
	}

	/**
	 * Based on edge stars compute for each element and local edge
     * the index of the edge star. Assure that edge index arrays are
     * suited for current configuration.
     * Note that this method requires the computation of edge stars before being applied.
	 */
	protected void makeElementEdges() {
		// Edge stars must exist before element edges can be filled; a set with no elements needs
		// none.
		if (m_numEdgeStars == 0 && m_numElements > 0) {
            PsDebug.warning("edge stars not yet computed, call makeEdgeStars() first.");
			return;
		}
        int i, j;
        int ind;
        assureElementEdges();
        for (i=0; i<m_numEdgeStars; i++) {
            int elemInd[] = m_edgeStar[i].getElementInd();
            int valence = m_edgeStar[i].getValence();
            for (j=0; j<valence; j++) {
                ind = m_edgeStar[i].getNeighbourLocInd(j);
                // Each edge star records, for every adjacent element, which local edge it is; that
                // slot gets the star index.
                m_elementEdge[elemInd[j]].m_data[ind] = i;
            }
        }
	}
}
