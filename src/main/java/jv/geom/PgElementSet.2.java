package jv.geom;

import java.awt.Color;

import jv.number.PdColor;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.project.PgJvxSrc;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuData;

/**
 * This class realizes a general boundary representation including a vertex-set geometry
 * and an element-set topology.
 */
 
public class PgElementSet extends PgPointSet {

	/** Display flags for set showing edge labels in display channel. **/
	protected boolean m_bShowEdgeLabels;

	/** Display flags for set showing element labels in display channel.  **/
    protected boolean m_bShowElementLabels;

	/** Dimension of element simplices, i.e. number of vertex indices per element.
	 *  dimOfElements = -1 implies that there are no elements in the object.
     */
	protected int m_dimOfElements;

	/** Element count.
	 *  numElements = 0 implies no elements.
     */
	protected int m_numElements;

	/** Element vertices as index vectors in m_v of length dimOfElements.
     */
	protected PiVector[] m_element;

	/** Individual colors of elements.
     */
	protected Color[] m_elementColor;

	/** Individual back colors of elements.
	 */
	protected Color[] m_elementBackColor;

	/** Normal vectors of elements.
	 */
	protected PdVector[] m_elementNormal;

	/** Index vectors associate to each element the neighbour elements as given in
	 *  array m_element. It is a negative value for any non-existing neighbour.
	 */
	protected PiVector[] m_neighbour;

	/** Boundary polygons.
     */
	protected PgBndPolygon m_bndList[];

	/** Currently selected boundary polygon if any.
     */
	protected PgBndPolygon m_selectedBndPolygon;

	/** Flags for showing boundary polygons.
	 */
	protected boolean m_bShowBoundaries;

	/**  Flags for showing tagged boundary polygons.
	 */
	protected boolean m_bShowTaggedBoundaries;

	/** Global color of boundary polygons.
	 */
	protected PdColor m_globalBndColor;
	
	/** Global color of tagged boundary polygons.
	 */	 	
	protected PdColor m_globalBndTagColor;

	/** Global size of boundary polygons.
	 */	 	
	protected PuDouble m_globalBndSize;

	/** Conform is true if all elements are sharing edges and vertices with existing elements only.
     */
	protected boolean m_bConforming;
	
	/** Saved copy of the element array.
	 */
	protected PiVector[] m_elementSaved;
	
	/** Flag for showing element textures.
     */
	protected boolean m_bShowElementTexture;
	
	/** Texture coordinates of the vertices of each element.
     */
	protected PdVector[][] m_elementTexture;
	
	/** Flag for showing the silhouette.
	 */	 	
    protected boolean m_bShowSilhouette;

	/** Flag indicating whether edges are enabled.
	 */
	protected boolean m_bEnableEdges;

	/** Edge count.
     *  numEdges = 0 implies no edges.
     */
	protected int m_numEdgeStars;

	/** Edge stars as PgEdgeStar objects.
     */
	protected PgEdgeStar[] m_edgeStar;

	/** Individual colors of edges.
	 */	 	
    protected Color[] m_edgeColor;
    
	/** Sizes of edges.
	 */
	protected PdVector m_edgeSize;

	/** For each element the indices of its edges.
     */
	protected PiVector[] m_elementEdge;

	/** Flags for showing edges.
	 */
	protected boolean m_bShowEdges;

	/**  Flags for showing tagged edges.
	 */
	protected boolean m_bShowTaggedEdges;

	/** Flag for showing individual edge colors.
	 */
	protected boolean m_bShowEdgeColors;

	/** Flag for edge colors taken from element colors.
	 */
	protected boolean m_bShowEdgeColorFromElements;

	/** Flag for edge colors taken from vertex colors.
	 */
	protected boolean m_bShowEdgeColorFromVertices;

	/** Flag for smooth edge colors.
	 */
	protected boolean m_bShowSmoothEdgeColors;
 
	/** Global edge color.
	 */ 	
    protected PdColor m_globalEdgeColor;
    
	/** Global color of tagged edges.
	 */	 	
    protected PdColor m_globalEdgeTagColor;
    
	/** Global edge size.
	 */	 	
    protected PuDouble m_globalEdgeSize;
	
    /** Flag for displaying edges with varying thickness.
	 */	 			
    protected boolean m_bShowEdgeSizes;

    /** Crease angle.
	 */	 	
	protected PuDouble m_creaseAngle;

	// -------------------------- Elements ----------------------------

	/** Flags for showing elements.
	 */
	protected boolean m_bShowElements;

	/**  Flags for showing tagged elements.
	 */
	protected boolean m_bShowTaggedElements;

	/** Flags for always showing backside of polygons.
	 */
	protected boolean m_bShowBackface;

	/** Flags for showing element normals (polygon normals).
	 */
	protected boolean m_bShowElementNormals;
	
	/** Flag for showing element normals as arrows.
	 */	 	
	protected boolean m_bShowElementNormalArrow;

	/** Length of normal vectors.
	 */
	protected PuDouble m_globalElementNormalLength;

	/** Width of normal vector lines.
	 */
	protected PuDouble m_globalElementNormalSize;

	/** Color of normal vector lines.
	 */
	protected PdColor m_globalElementNormalColor;


	/** Flags for showing elements with individual colors.
	 */
	protected boolean m_bShowElementColors;
	
	/** Global element color.
	 */	 	
    protected PdColor m_globalElementColor;
    
	/** Global color of tagged elements.
	 */	 	
    protected PdColor m_globalElementTagColor;
    
	/** Global back color of elements.
	 */	 	
    protected PdColor m_globalElementBackColor;
    
	/**  Flags for showing a different back-side color.
	 */	 	
    protected boolean m_bShowElementBackColor;
    
	/**  Flags for showing separate backface color for each element.
	 */
	protected boolean m_bShowElementBackColors;

	/** Flags for using view independent smooth shading.
	 */
	protected boolean m_bShowSmoothLighting;

	/** Flag for smooth element colors.
	 */
	protected boolean m_bShowSmoothElementColors;

	/** Flag for element colors taken from vertex colors.
	 */
	protected boolean m_bShowElementColorFromVertices;

    /** Build the connectivity of a regular grid of numVerU x numVerV vertices including
     *  neighbour information. Elements are triangles if the element dimension is 3,
     *  otherwise quadrilaterals. Fewer than two vertices in a direction yields no elements.
     */
	public void makeQuadrConn(int numVerU, int numVerV) {
		// Vertex (i,j) of the grid has index i*numVerV + j, so each row in i holds numVerV
		// consecutive vertices. For example, with numVerU=3 and numVerV=3, vertex (1,2) is 5.
		int 	i, j, k, n;

		// Fewer than two vertices in a direction gives no cells, so the element count is reset to
		// 0 and neighbours are left untouched.
		if(numVerU < 2 || numVerV < 2) {
			setNumElements(0);
			return;
		}
		// The triangle branch relies on the current element dimension already being 3. Any other
		// dimension, including -1, falls through to quadrilaterals.
		if(m_dimOfElements == 3) {

			// Each grid cell is split along one diagonal into two triangles. Cell (i,j) owns
			// triangles 2*(i*(numVerV-1)+j) and the one after it. For a 3x3 grid this gives 8
			// triangles, 4 per row of cells.
			setNumElements(2*(numVerU-1)*(numVerV-1));
			k=0;
			n=0;
			for(i=0; i<numVerU-1; i++) {
				for(j=0; j<numVerV-1; j++) {					
					// First triangle: (i,j), (i+1,j), (i,j+1).
					m_element[k++].set(i*numVerV + j, (i+1)*numVerV + j, i*numVerV + j + 1);
					// Second triangle: (i,j+1), (i+1,j), (i+1,j+1). It shares the diagonal edge
					// with the first triangle.
					m_element[k++].set(i*numVerV + j + 1, (i+1)*numVerV + j, (i+1)*numVerV + j + 1);
					// Neighbour m lies across the edge opposite vertex m. Slot 0 is the second
					// triangle of this cell. Slot 1 is the second triangle of cell (i-1,j), which
					// is 2*(numVerV-1) triangles back plus one. Slot 2 is the second triangle of
					// cell (i,j-1). Border values are negative here and are overwritten to -1
					// below.
					m_neighbour[n].set(n+1, n-2*(numVerV-1)+1, n-1);
					n++;
					// Slot 0 is the first triangle of cell (i+1,j), which is 2*(numVerV-1)
					// triangles ahead minus one. Slot 1 is the first triangle of cell (i,j+1).
					// Slot 2 is the first triangle of this cell.
					m_neighbour[n].set(n+2*(numVerV-1)-1, n+1, n-1);
					n++;
				}
			}
			// These loops clear the neighbours that fall outside the grid. Step by step: they
			// clear slot 2 of the first triangle in each row of cells (no cell j-1), then slot 1
			// of the last triangle in that row (no cell j+1). The pointer j advances from the row
			// start to the row end, then one more to reach the next row.
			j=0;
			for(i=0; i<numVerU-1; i++) {
				m_neighbour[j].m_data[2] = -1;
				j += 2*(numVerV-1)-1;
				m_neighbour[j].m_data[1] = -1;
				j++;				
			}
			// In the first row of cells, i=0, the first triangles have no cell i-1 across their
			// slot 1 edge.
			j=0;
			for(i=0; i<numVerV-1; i++) {
				m_neighbour[j].m_data[1] = -1;
				j += 2;				
			}
			// Index of the second triangle of the first cell in the last row, i=numVerU-2. These
			// triangles have no cell i+1 across their slot 0 edge. With numVerU=2 the index is 1.
			j = 2*(numVerV-1)*(numVerU-2)+1;
			for(i=0; i<numVerV-1; i++) {
				m_neighbour[j].m_data[0] = -1;	
				j += 2;		
			}
			return;
		} 

		// The dimension is set before the count so that the element and neighbour arrays are sized
		// for four indices.
		setDimOfElements(4);
		setNumElements((numVerU-1)*(numVerV-1));
		k=0;
		n=0;
		for(i=0; i<numVerU-1; i++) {
			for(j=0; j<numVerV-1; j++) {					
				// Quadrilateral vertices run (i,j), (i+1,j), (i+1,j+1), (i,j+1), one per cell.
				// Cell (i,j) has index i*(numVerV-1)+j.
				m_element[k++].set(i*numVerV + j, (i+1)*numVerV + j, (i+1)*numVerV + j+1, i*numVerV + j + 1);
				// Slots in order: cell (i+1,j) across edge 1-2, cell (i,j+1) across edge 2-3, cell
				// (i-1,j) across edge 3-0, cell (i,j-1) across edge 0-1. Out-of-grid values are
				// reset to -1 below.
				m_neighbour[n].set(n+numVerV-1, n+1, n-(numVerV-1), n-1);
				n++;
			}
		}
		// Clears slot 3 of the first cell in each row and slot 1 of the last cell in that row. The
		// step numVerV-2 moves from the first cell of a row to its last cell.
		j=0;
		for(i=0; i<numVerU-1; i++) {
			m_neighbour[j].m_data[3] = -1;
			j += numVerV-1-1;
			m_neighbour[j].m_data[1] = -1;
			j++;				
		}
		j=0;
		for(i=0; i<numVerV-1; i++) {
			m_neighbour[j].m_data[2] = -1;
			j++;				
		}
		// First cell of the last row, i=numVerU-2. Slot 0 has no cell i+1; this is cell 0 when
		// numVerU=2.
		j = (numVerV-1)*(numVerU-2);
		for(i=0; i<numVerV-1; i++) {
			m_neighbour[j].m_data[0] = -1;	
			j++;		
		}
		return;
	}

    /** Build simplicial mesh from regular piecewise diagonal quadrilateral mesh.
     *  @param fromRow if false diagonals are shifted every second column, else shifted every second row
     */	
	public void makeAlternatingQuadrConn(int numVerU, int numVerV, boolean fromRow) {
		// This method always produces triangles, whatever the current element dimension.
		int 	i, j, k;

		if(numVerU < 2 || numVerV < 2) {
			setNumElements(0);
			return;
		}
		setDimOfElements(3);
		setNumElements(2*(numVerU-1)*(numVerV-1));
		k=0;
		j=0;
		if(!fromRow) {
			for(i=0; i<numVerU-1; i++) {
				for(j=0; j<numVerV-1; j++) {
					// Odd columns use the other diagonal, (i,j) to (i+1,j+1), so the diagonals
					// alternate across the mesh.
					if(j % 2 == 0) {					
					   m_element[k++].set(i*numVerV + j, (i+1)*numVerV + j, i*numVerV + j + 1);
					   m_element[k++].set(i*numVerV + j + 1, (i+1)*numVerV + j, (i+1)*numVerV + j + 1);
					}
					else {
					   m_element[k++].set(i*numVerV + j, (i+1)*numVerV + j+1, i*numVerV + j + 1);
					   m_element[k++].set(i*numVerV + j, (i+1)*numVerV + j, (i+1)*numVerV + j + 1);
					}
				}
			}
		} else {
			for(i=0; i<numVerU-1; i++) {
				for(j=0; j<numVerV-1; j++) {
					if(i % 2 == 0) {					
					   m_element[k++].set(i*numVerV + j, (i+1)*numVerV + j, i*numVerV + j + 1);
					   m_element[k++].set(i*numVerV + j + 1, (i+1)*numVerV + j, (i+1)*numVerV + j + 1);
					}
					else {
					   m_element[k++].set(i*numVerV + j, (i+1)*numVerV + j+1, i*numVerV + j + 1);
					   m_element[k++].set(i*numVerV + j, (i+1)*numVerV + j, (i+1)*numVerV + j + 1);
					}
				}
			}
			
		}
		// Neighbours come from makeNeighbour instead of a closed formula, because the triangle
		// layout changes between the two diagonal variants.
		makeNeighbour();
		return;
	}

	/** Get currently selected boundary polygon if any.
	 */
	public PgBndPolygon getSelectedBndPolygon() {
		return m_selectedBndPolygon;
	}
	
	/** Not implemented, only reports an error.
	 */
	public void buildPolygon(PdVector vert[], int dim) {
		PsDebug.error("method not implemented yet");
	}
	
	public PgGeometry reflect(PdMatrix mat, boolean preserveOrientation, boolean preserveNormalDirection) {
		if(mat == null || mat.getSize() != getDimOfVertices()+1) {
			PsDebug.warning("missing or wrong transformation matrix mat = "+mat);
			return null;
		}
		// Element normals are recomputed below from this object's normals. The loops use this
		// set's element count, so the copy is expected to have the same number of elements.
		PgElementSet geomTrans = (PgElementSet)super.reflect(mat, preserveOrientation, preserveNormalDirection);
		
		if(!preserveOrientation) {
		// Reorient the transformed elements and their neighbours.
			PiVector elemTrans[] = geomTrans.getElements();
			// Reversing the vertex order of each element flips its orientation.
			for(int i=0; i<m_numElements; i++)
				elemTrans[i].invert();
			PiVector vecTrans[] = geomTrans.getNeighbours();
			if(vecTrans != null) {
				int	sizeN;
				for(int i=0; i<m_numElements; i++) {
					vecTrans[i].invert();
					sizeN = vecTrans[i].getSize();
					// The neighbour list is reversed as well and then rotated by size-3, keeping
					// each slot aligned with the reversed vertex list. For triangles the rotation
					// is zero, because reversal alone keeps neighbour m opposite vertex m.
					vecTrans[i].shift(sizeN-3);
				}
			}
		}
		if(hasElementNormals()) {
			PdVector normal[] = getElementNormals();
			PdVector normalTrans[] = geomTrans.getElementNormals();
			for(int i=0; i<m_numElements; i++) {
				// Each normal is transformed from the untransformed normal, flipped if requested,
				// and renormalized, since the matrix may scale.
				normalTrans[i].leftMultAffin(mat, normal[i], false); 
				if(!preserveNormalDirection)
					normalTrans[i].multScalar(-1);
				normalTrans[i].normalize();
			}
		}
		// Texture coordinates are stored per element vertex. They are reversed only when the
		// vertex order was reversed, so they stay matched.
		if(!preserveOrientation && hasElementTextures()) {
			PdVector textTrans[][] = geomTrans.getElementTextures();
			for(int i=0; i<m_numElements; i++)
				PuData.invert(textTrans[i]);
		}
		return geomTrans;
	}
	
	
	/** Computes area.
	 * @return the total area of the set
     */
	public double getArea() {
		double totarea = 0.0;
		for(int i=0; i< m_numElements; i++)
			totarea += getAreaOfElement(i);
		return totarea;
	}

	/** Set dimension of vertices in an element set.
	 * @param newDim int
     */
	public void setDimOfVectors(int newDim) {
	
		// invalid or unchanged dimension
		if(newDim < 0 || newDim == m_dim)
			return;

		super.setDimOfVectors(newDim);

		// Change dimension of boundary polygons also
		if(hasBoundary()) {
			for(int i=0; i<m_bndList.length; i++) {
				if(m_bndList[i] != null)
					m_bndList[i].setDimOfVectors(newDim);
			}
		}
	}
	/** Initialize to default settings.
	 */
	public void init() {
		super.init();
        m_bShowEdgeLabels = false;
        m_bShowElementLabels = false;

		// Element sets hide vertices by default. The no-argument constructor turns them on again
		// after init has run.
		m_bShowVertices = false;

		// A value of -1 means no elements exist yet; see the field contract.
		m_dimOfElements = -1;
		setMaxNumElements(0);

		/* Element display options */
		m_bShowElements = true;
		m_bShowTaggedElements  	= true;
		m_bShowBackface 	= true;
		// element colors
		m_elementColor 	= null;
		m_bShowElementColors = false;
		m_globalElementColor.setColor(new Color(150, 220, 255));
		m_globalElementTagColor.setColor(Color.magenta);	

		/* Shading options */
		m_bShowSmoothLighting = false;
		m_bShowSmoothElementColors = false;
		m_bShowElementColorFromVertices = false;
		m_elementBackColor 	= null;
		m_bShowElementBackColor = false;
		m_bShowElementBackColors = false;
		m_globalElementBackColor.setColor(new Color(255, 200, 0));
		m_globalElementBackColor.setEnabled(m_bShowElementBackColor);

		/* Element normals options */
		m_elementNormal = null;
		m_bShowElementNormals = false;
		m_bShowElementNormalArrow = false;
		m_globalElementNormalSize.setDefBounds(0., 10., 1., 2.);
		m_globalElementNormalSize.setDefValue(1.);
		m_globalElementNormalSize.init();
		m_globalElementNormalLength.setDefBounds(0., 5., 0.1, 1.);
		m_globalElementNormalLength.setDefValue(0.5);
		m_globalElementNormalLength.init();
		m_globalElementNormalColor.setColor(Color.yellow);
		m_creaseAngle.setDefBounds(0., 3.2, 0.02, 0.2);
		// The default crease angle equals the upper bound of 3.2.
		m_creaseAngle.setDefValue(3.2);
		m_creaseAngle.init();
		m_bShowSilhouette = false;
		
		/* Edge display options */
		m_numEdgeStars = 0;
		m_edgeStar = null;
		m_bEnableEdges = false;
		m_bShowEdges = true;
		m_bShowTaggedEdges  = false;
		// edge colors
		m_edgeColor 	= null;
		m_bShowEdgeColors = false;
		m_bShowSmoothEdgeColors = false;
		m_bShowEdgeColorFromElements = false;
		m_bShowEdgeColorFromVertices = false;
		m_globalEdgeColor.setColor(Color.black);	
		m_globalEdgeTagColor.setColor(Color.magenta);	
		m_edgeSize = null;
		m_bShowEdgeSizes = false;
		m_globalEdgeSize.setDefBounds(0., 10., 1., 2.);
		m_globalEdgeSize.setDefValue(1.);
		m_globalEdgeSize.init();
		m_elementEdge = null;

		/* Boundary options */
		m_bndList = null;
		m_bShowBoundaries = false;
		m_bShowTaggedBoundaries = false;
		m_globalBndColor.setColor(Color.blue);	
		m_globalBndTagColor.setColor(Color.magenta);
		m_globalBndSize.setDefBounds(0., 10., 1., 2.);
		m_globalBndSize.setDefValue(3.);
		m_globalBndSize.init();

		/* Texture options */ 
		m_elementTexture 	= null;
		m_bShowElementTexture = false;
	}
	/** Default constructor, 3-dimensional.
     */
	public PgElementSet() {
		// This line runs after this(3), whose init clears the flag, so moving it before the call
		// would lose the setting.
		this(3);
		m_bShowVertices = true;
	}
    /** Constructor with given dimension of vertices.
     */
	public PgElementSet(int dimension) {
		super(dimension);
		setType(33);
		setTag(6);
		setTag(7);

		m_geomItem.addElement("Element");
		setDimOfSimplex(2);

		m_element = new PiVector[0];
        m_neighbour = null;
        m_elementSaved = null;
		m_elementTexture = null;

		/* Geometry options */
		m_globalElementColor = new PdColor(PsConfig.getMessage(24017), this);
		m_globalElementBackColor = new PdColor(PsConfig.getMessage(24018), this);
		m_globalElementTagColor = new PdColor(PsConfig.getMessage(24019), this);
		m_globalElementNormalLength = new PuDouble(PsConfig.getMessage(24020), this);
		m_globalElementNormalSize = new PuDouble(PsConfig.getMessage(24021), this);
		m_globalElementNormalColor = new PdColor(PsConfig.getMessage(24022), this);
		m_creaseAngle = new PuDouble(PsConfig.getMessage(24367), this);
		m_globalEdgeColor = new PdColor(PsConfig.getMessage(24023), this);
		m_globalEdgeTagColor = new PdColor(PsConfig.getMessage(24024), this);
		m_globalEdgeSize = new PuDouble(PsConfig.getMessage(24025), this);
		m_globalBndColor = new PdColor(PsConfig.getMessage(24026), this);
		m_globalBndTagColor = new PdColor(PsConfig.getMessage(24027), this);
		m_globalBndSize = new PuDouble(PsConfig.getMessage(24028), this);
    	m_bConforming = true;
    	
		// only initialize here when not constructing a subclass
		if(this.getClass() == PgElementSet.class) {
			init();
		}
    }
	/** Remove element with index eid by marking it and removing all marked elements.
	 * @param eid index of the element to remove
	 * @return index list as returned by removeMarkedElements
	 */
	public int[] removeElement(int eid) {
	  	// Tag 2 is the mark that removeMarkedElements acts on. Removal may renumber the remaining
	  	// elements, as reported by the returned list.
	  	m_element[eid].setTag(2);
		return removeMarkedElements();
	}
	
	/** Set tag for a single element m_element[eid] to tag.
	 */
	public void setTagElement(int eid, int tag) {
		if(eid < 0 || eid > m_numElements-1) {
			PsDebug.warning("index=" + eid + " out of range");
			return;
		}
		m_element[eid].setTag(tag);
	}

// *************************************************************************
//	Elements  
// *************************************************************************
	
	/** Compute area of element eid.
	 */
	public double getAreaOfElement(int eid) {
		/* get vertices of element */
		PdVector vert[] = getElementVertices(eid);
		double voli = PdVector.area(vert);
		return voli;
	}

	public boolean isShowingElementNormalArrow() {
		return m_bShowElementNormalArrow;
	}

	public void showElementNormalArrow(boolean showArrow) {
		m_bShowElementNormalArrow = showArrow;
    }

	/** Return normal of element.
     */
	public PdVector getElementNormal(int index) {
		// This returns the stored vector itself, so changing it changes the element normal. It
		// returns null if there are no normals or the index is out of range.
		if (m_elementNormal != null && (index >= 0 && index < m_numElements))
			return m_elementNormal[index];
		else
			return null;
	}

	/** Set normal of element.
     */
	public boolean setElementNormal(int index, PdVector normal) {
		if (index < 0 || index >= m_numElements) {
			PsDebug.warning("index=" + index + " out of range");
			return false;
		}
		if(normal == null) {
			PsDebug.warning("missing argument");
			return false;
		}
		// allocate space for normals
		if(m_elementNormal == null || index >= m_elementNormal.length)
			assureElementNormals();

		m_elementNormal[index].copy(normal);
		return true;
	}
    
    // ##############################################################################
	//
	//	I/O METHODS
	//

    public PgJvxSrc getJvx() {
    	PgJvxSrc jvx = super.getJvx();
    	jvx.setType(33);
		jvx.showEdgeLabels(isShowingEdgeLabels());
		jvx.showElementLabels(isShowingElementLabels());
		jvx.showBackface(isShowingBackface());
		jvx.showSilhouette(isShowingSilhouette());
		jvx.showTaggedElements(isShowingTaggedElements());
		
		jvx.showElements(isShowingElements());
		jvx.setDimOfElements(getDimOfElements());
		jvx.setNumElements(getNumElements());
		jvx.setElements(getElements());
	   	jvx.setNeighbours(getNeighbours());

		jvx.showSmoothLighting(isShowingSmoothLighting());
		jvx.showSmoothElementColors(isShowingSmoothElementColors());
		jvx.showElementFromVertexColors(isShowingElementFromVertexColors());
		jvx.showElementColors(isShowingElementColors());
		jvx.setElementColors(getElementColors());
		jvx.showElementBackColors(isShowingElementBackColors());
	   	jvx.setElementBackColors(getElementBackColors());
		
	   	jvx.setGlobalElementColor(getGlobalElementColor());
		jvx.setGlobalElementTagColor(getGlobalElementTagColor());
	   	jvx.setGlobalElementBackColor(getGlobalElementBackColor());
		jvx.showElementBackColor(isShowingElementBackColor());

		// Normals and textures are exported only when present. Otherwise their display flag is
		// written as false, so a reader never expects absent data.
		if(hasElementNormals()) {
		   	jvx.showElementNormals(isShowingElementNormals());
		   	jvx.setElementNormals(getElementNormals());
		} else 
		   	jvx.showElementNormals(false);
		jvx.showElementNormalArrow(isShowingElementNormalArrow());
	   	jvx.setGlobalElementNormalColor(getGlobalElementNormalColor());
	   	jvx.setGlobalElementNormalLength(getGlobalElementNormalLength());
	   	jvx.setGlobalElementNormalSize(getGlobalElementNormalSize());
		jvx.setCreaseAngle(getCreaseAngle());
		
		if(hasElementTextures()) {
		   	jvx.showElementTexture(isShowingElementTexture());
		   	jvx.setElementTextures(getElementTextures());
		} else 
		   	jvx.showElementTexture(false);

		jvx.showEdges(isShowingEdges());
		jvx.setNumEdges(getNumEdgeStars());
		jvx.setEdges(getEdgeStars());
		jvx.showEdgeColors(isShowingEdgeColors());
		jvx.showEdgeColorFromElements(isShowingEdgeColorFromElements());
		jvx.showEdgeColorFromVertices(isShowingEdgeColorFromVertices());
		jvx.showSmoothEdgeColors(isShowingSmoothEdgeColors());
	   	jvx.setGlobalEdgeColor(getGlobalEdgeColor());
		jvx.setGlobalEdgeTagColor(getGlobalEdgeTagColor());
	   	jvx.setGlobalEdgeSize(getGlobalEdgeSize());


		/* Boundary options */
		jvx.showBoundaries(isShowingBoundaries());
	   	jvx.setGlobalBndColor(getGlobalBndColor());
		jvx.setGlobalBndTagColor(getGlobalBndTagColor());
	   	jvx.setGlobalBndSize(getGlobalBndSize());
		
	   	PgBndPolygon bndPoly[] = getBoundaries();
	   	if(bndPoly != null) {
	   		int numBnd = bndPoly.length;

	   		jvx.setNumBndPolygons(numBnd);
	   		for(int i=0; i<numBnd; i++) {
				jvx.showBnd(i, bndPoly[i].isVisible());		   		
	   			jvx.setBndName(i, bndPoly[i].getName());		   		
		  	 	jvx.setBndNumVertices(i, bndPoly[i].getNumVertices());
			   	jvx.setBndVertices(i, bndPoly[i].getVertices());
			   	jvx.setBndVertexInd(i, bndPoly[i].getVertexInd());
			   	jvx.setBndElementInd(i, bndPoly[i].getElementInd());
				jvx.setBndNeighbourLocInd(i, bndPoly[i].getNeighbourLocInd());

				boolean flag = bndPoly[i].isShowingIndividualMaterial();
				jvx.showBndMaterials(i, flag);
	   			// Each boundary uses either its own color and size or the global boundary
	   			// settings, according to its individual-material flag.
	   			if(flag) {
				   	jvx.setBndColor(i, bndPoly[i].getGlobalEdgeColor());
		   			jvx.setBndSize(i, bndPoly[i].getGlobalEdgeSize());
		   		} else {
				   	jvx.setBndColor(i, getGlobalBndColor());
		   			jvx.setBndSize(i, getGlobalBndSize());
	   			}
	   		}
	   	}
		return jvx;
    }
}
