package jv.geom;

import java.awt.Color;

import jv.number.PdColor;
import jv.number.PuDouble;
import jv.object.PsDebug;
import jv.project.PvGeometryIf;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

public class PgElementSet extends PgPointSet {
    /** Dimension of elements. */
    protected int m_dimOfElements;
			
	/** Number of elements. */
	protected int m_numElements;

	/** Size of the array for elements.
	 *	Note: Must be at least m_numElements. */
	protected int m_maxNumElements;
		
	/** Array of element indices. */
	protected PiVector[] m_element; 

	// Coloring & Colors

	/** Array of element colors. Length is equal to m_maxNumElements. */
	protected Color[] m_elementColor;

	/** Array of element back colors. Length is equal to m_maxNumElements. */
	protected Color[] m_elementBackColor;

	/** Array of normals. Length is equal to m_maxNumElements. */	
	protected PdVector[] m_elementNormal;
		
	/** Array of element neighbours. */
	protected PiVector[] m_neighbour;
		
	// Boundaries
		
	/** Array of boundary polygons. */
	protected jv.geom.PgBndPolygon[] m_bndList;

	/** Boundary polygon which is selected */
	protected PgBndPolygon m_selectedBndPolygon;
		
	/** Show boundaries of elemnt? */
	protected boolean m_bShowBoundaries;

	/** Indicates whether only tagged boudnaries are shwon. */
	protected boolean m_bShowTaggedBoundaries;
		
	/** Boundary display color. */
	protected PdColor m_globalBndColor;
		
	/** Boundary display color for tagged elements. */
	protected PdColor m_globalBndTagColor;

	/** Extra thick boundary painting. */
	protected PuDouble m_globalBndSize;

		
	// Serialization

	/** Saved number of vertices. */
	protected int m_savedNumVertices;
		
	// Texture

	/** Show texture of elements? */
	protected boolean m_bShowElementTexture;
	/** Array of element textures .*/
	protected PdVector[][] m_elementTexture;

	// Edges
	
	/** Show Silhouette edges? */
	protected boolean m_bShowSilhouette;

		
	/** Number of edge stars. */
	protected int m_numEdgeStars;
						
	/** Array of edge stars. */
	protected PgEdgeStar[] m_edgeStar;

	/** Array of colors for each edge. */
	protected Color[] m_edgeColor;

	/** Array of sizes for each edge. */
	protected PdVector m_edgeSize;

	/** Array of edge indices for each element. */
	protected PiVector[] m_elementEdge;
			
	/** Show element edges? */
	protected boolean m_bShowEdges;

	/** Show tagged edges? */
	protected boolean m_bShowTaggedEdges;

	/** Show edge coloring of elemnt? */
	protected boolean m_bShowEdgeColors;

	/** Show flat edge coloring taken from element colors? */
	protected boolean m_bShowEdgeColorFromElements;

	/** Show smooth edge coloring taken from vertex colors? */
	protected boolean m_bShowEdgeColorFromVertices;

	/** Default edge color. */
	protected PdColor m_globalEdgeColor;
		
	/** Default edge color for tagged edges. */
	protected PdColor m_globalEdgeTagColor;

	/** Extra thick edge painting. */
	protected PuDouble m_globalEdgeSize;

	/** Indicates whether edge sis are shown */
	protected boolean m_bShowEdgeSizes;
		
	/** Crease angle which triggers doubling of vertices for flat shading of edges. */
	protected PuDouble m_creaseAngle;
			
	// Element

	/** Show elements? */
	protected boolean m_bShowElements;

	/** Show tagged elements? */
	protected boolean m_bShowTaggedElements;

	/** Show front and back faces of each element. */
	protected boolean m_bShowBackface;

	/** Show normal vectors of elements? */
	protected boolean m_bShowElementNormals;

	/** Show arrow head of normal vectors? */
	protected boolean m_bShowElementNormalArrow;

	/** Multiplyer for normal vectors. */
	protected PuDouble m_globalElementNormalLength;

	/** Default arrow size. */
	protected PuDouble m_globalElementNormalSize;

	/** Element normals color. */
	protected PdColor m_globalElementNormalColor;

	/** Show colored elements? */
	protected boolean m_bShowElementColors;

	/** Element display color. */
	protected PdColor m_globalElementColor;
		
	/** Element display color for tagged elements. */
	protected PdColor m_globalElementTagColor;  // for tagged elements
		
	/** Element back face display color. */
	protected PdColor m_globalElementBackColor;
		
	/** Show back face color of elements? */
	protected boolean m_bShowElementBackColor;

	/** Show back colors if available? */
	protected boolean m_bShowElementBackColors;

	/**
	* Initialize element colors from vertex colors.
	* The average color of a element is used as color.
	*/
	public boolean makeElementFromVertexColors() {
		if(!hasVertexColors()) {
			PsDebug.warning("missing vertex colors");
			return false;
		}
		// Empty element sets succeed without allocating element colors.
		if(m_numElements == 0) return true;
		// Colors must be allocated before setElementColor, which would otherwise reallocate on
		// every call.
		assureElementColors();
		int r, g, b;
		int size, vi;
		int iRGB;
		Color col;
		for(int elem=0; elem<m_numElements; elem++) {
			r=g=b=0;
			size = m_element[elem].getSize();
			// Empty elements keep their old color. A single-vertex element copies the vertex color
			// directly and skips the averaging.
			switch(size) {
				case 0:
					continue;
				case 1:
					vi = m_element[elem].m_data[0];
					setElementColor(elem, m_vertexColor[vi]);
					continue;
				default:	
			}
			for(int i=0; i<size; i++) {
				vi = m_element[elem].m_data[i];
				col = m_vertexColor[vi];
				iRGB = col.getRGB();
				r += ((iRGB >> 16) & 0xff);
				g += ((iRGB >> 8) & 0xff);
				b += (iRGB & 0xff);
			}
			// The average is truncated by integer division. For example, channel values 10 and 11
			// give 10. The alpha channel is dropped.
			r /= size;
			g /= size;
			b /= size;
			col = new Color(r, g, b);
			setElementColor(elem, col);
		}
		return true;
	}

	/**
	* Initialize vertex colors from element colors.
	* The average color of elements touching a vertex is used as vertex color.
	*/
	public boolean makeVertexFromElementColors() {		
		if(!hasElementColors()) {
			PsDebug.warning("missing element colors");
			return false;
		}
		// With no vertices or elements the method still returns true and leaves the vertex colors
		// unchanged.
		if(m_numVertices == 0 || m_numElements == 0) return true;
		
		// These are per-vertex channel sums and counts. An int cannot overflow here, since each
		// term is at most 255.
		int[][] vSum = new int[m_numVertices][3];
		int[] vNum   = new int[m_numVertices];
		int size, vi;
		int iRGB;
		// Get sum of element colors touching vertex.
		for(int elem=0; elem<m_numElements; elem++) {
			size = m_element[elem].getSize();						
			for(int i=0; i<size; i++) {
				vi = m_element[elem].m_data[i];
				// Add up color data.
				iRGB = m_elementColor[elem].getRGB();
				vSum[vi][0] += ((iRGB >> 16) & 0xff);
				vSum[vi][1] += ((iRGB >> 8) & 0xff);
				vSum[vi][2] += (iRGB & 0xff);
				vNum[vi] += 1;
			}
		}
		// Set average colors to vertices.	
		assureVertexColors();
		// Vertices touched by no element get black rather than keeping their old color.
		for(int vertex=0;vertex<m_numVertices; vertex++) {
			if(vNum[vertex] > 0)
				setVertexColor(vertex, 
					new Color(
					  (int)((float)vSum[vertex][0]/(float)vNum[vertex]), 
					  (int)((float)vSum[vertex][1]/(float)vNum[vertex]), 
					  (int)((float)vSum[vertex][2]/(float)vNum[vertex])
					));
			else
				setVertexColor(vertex, Color.black);
		}
		return true;
	}
		
	public boolean makeElementFromVertexTexture() {
		// Check for vertex textures.
		if(!hasVertexTextures()) {
			PsDebug.warning("missing vertexTextures.");
			return false;
		}
		
		// Set initial texture coordinates.
		PdVector[] vTex = getVertexTextures();
		// Every element vertex index must be below the texture array length. Otherwise the copy
		// below would fail.
		if(vTex == null || vTex.length < m_numVertices) {
			PsDebug.warning("missing vertexTextures.");
			return false;
		}
		assureElementTextures();
		for(int elem=0; elem<m_numElements; elem++) {
			int size = m_element[elem].getSize();
			for(int i=0; i<size; i++)
				m_elementTexture[elem][i] = PdVector.copyNew(m_vertexTexture[m_element[elem].m_data[i]]);
		}
		// The order matters: element texturing is switched on before the vertex textures are
		// released.
		showElementTexture(true);
		showVertexTexture(false);
		setVertexTextures(null);
		return true;
	}

	/**
	* Return length of normal vectors.
	*/
	public double getGlobalElementNormalLength() {
		return m_globalElementNormalLength.getValue();
	}
	/**
	* Set length of normal vectors.
	*/
	public void setGlobalElementNormalLength(double len) {
		// This delegates so that both the element and the vertex normal length stay in sync.
		setGlobalVertexNormalLength(len);
	}
	/**
	* Set length of normal vectors.
	*/
	public void setGlobalVertexNormalLength(double len) {
		m_globalElementNormalLength.setValue(len);
		super.setGlobalVertexNormalLength(len);
	}
	/**
	* Generate a two dimensional parameter net between 4 initial vertices
	* for numU x numV points.
	* @param cornerPoint the initial vectors storing 4 corners.
	* @param numU number of points in U direction.
	* @param numV number of points in V direction.
	*/
	public void buildQuadr(PdVector[] cornerPoint, int numU, int numV) {
		if(cornerPoint == null || cornerPoint.length < 4) {
			PsDebug.warning("no initial vertices or wrong number");
			return;
		}
		// U and V constraints (currently none).
		int sizeU = 0;
		int sizeV = 0;

		// With sizeU = sizeV = 0, this gives numU*numV points and (numU-1)*(numV-1)*2 elements.
		// For numU=3 and numV=4, that is 12 points and 12 elements.
		int numPoints = (1 + (numU - 1)*(1 + sizeU)) * (1 + (numV - 1)*(1 + sizeV));
		int numElem   = (numU - 1) * (numV - 1) 
			* (4 + 2*sizeU + 2*sizeV - 2);

		// Prepare storage for geometry.
		setNumVertices(numPoints);
		// The element count must be set before makeQuadrConn, which fills the connectivity in
		// place.
		setNumElements(numElem);

		// Set corner points.
		PdVector p1 = new PdVector(m_dim);
		PdVector p2 = new PdVector(m_dim);
		double du, dv; 
		int vpos = 0;
		// Vertices are stored with V varying fastest, so the vertex at (i,j) is at index i*numV +
		// j. numU or numV equal to 1 divides by zero in floating point and gives NaN positions.
		for(int i=0;i<numU;i++) {
			du = (double)i/(double)(numU-1);
			// Corners are ordered counter-clockwise: 0 to 1 along U at v=0, and 3 to 2 along U at
			// v=1.
			p1.blend(1.-du,cornerPoint[0], du,cornerPoint[1]);
			p2.blend(1.-du,cornerPoint[3], du,cornerPoint[2]);
			for(int j=0;j<numV;j++) {
				dv = (double)j/(double)(numV-1);
				m_vertex[vpos++].blend(1.-dv,p1, dv,p2);
			}
		}
		makeQuadrConn(numU, numV);	
		makeQuadrBnd(numU, numV);
	}

	/**
	* Get normal vectors.
	*/
	public PdVector[] getElementNormals() {
		return m_elementNormal;
	}
		
	/**
	* Indicates whether element normals are shown.
	*/
	public boolean isShowingElementNormals() {
		return m_bShowElementNormals;
	}

	/**
	* Toggle showing of element normal vectors.
	*/
	public void showElementNormals(boolean bShow) {
		m_bShowElementNormals = bShow;
	}

	/**
	* Assure that element normal array has correct size, else reallocate.
	*/
	public void assureElementNormals() {
		// The array is reallocated to exactly m_maxNumElements entries of dimension m_dim, keeping
		// its existing entries.
		if(m_elementNormal == null || m_elementNormal.length != m_maxNumElements)
			m_elementNormal = PdVector.realloc(m_elementNormal, 
												m_maxNumElements, m_dim);
	}

	/**
	* Set normals for elements.
	* @param normal new element normals.
	*/
	public void setElementNormals(PdVector[] normal) {
		// If instance shared then set pointer.
		if(m_bInstanceSharing) {
			// With instance sharing the caller's array is kept as is, with no length check and no
			// copy, and may be null.
			m_elementNormal = normal;
			return;
		}
		if(normal == null) { // Just release old normals.
			m_elementNormal = null; return;
		}
		// A too-short array is rejected and the old normals are kept.
		if(normal.length < m_numElements) {
			PsDebug.warning("void length of normal array");
			return;
		}
		// Only the first m_numElements normals are copied. Entries beyond that keep their previous
		// values.
		if(m_elementNormal == null || m_numElements > m_elementNormal.length)
			assureElementNormals();	
				// Allocate memory if not allocated or not sufficient.
		PdVector.copy(m_elementNormal, 0, 
						 normal, 0, m_numElements);
	}

	/**
	* Reset normals of boundary vertices to zero.
	*/
	public boolean resetBoundaryNormals() {
		// Check for vertex normals.
		if(!hasVertexNormals()) {
			PsDebug.warning("missing vertex normals");
			return false;
		}
		for(int i=0; i<m_numElements; i++) {
			int size = m_element[i].getSize();
			for(int j=0; j<size; j++) {
				// Neighbour j lies across the edge opposite local vertex j, and -1 marks a
				// boundary edge. That edge's vertices are at local positions j+1 and j+2, so both
				// normals are zeroed.
				if(m_neighbour[i].m_data[j] == -1) {
					m_vertexNormal[m_element[i].m_data[(j+1)%size]].setConstant(0.);
					m_vertexNormal[m_element[i].m_data[(j+2)%size]].setConstant(0.);
				}
			}
		}
		return true;
	}
		
	/**
	* Transfer the state of the geometry entity to a geometry 
	* paintwer instance. This is usually done before the repaint
	* request is performed.
	* @param pgpi the paintwer instance object.
	*/
	public void paint(PvGeometryIf pgpi)  {
		// The superclass paint must run first, so that the vertex state is transferred before the
		// element state that builds on it.
		super.paint(pgpi);
			
		pgpi.setState(83, isShowingEdgeLabels());
		pgpi.setState(84, isShowingElementLabels());
		pgpi.setState(68, m_bShowBackface);
			
		// Edges
		pgpi.setState(88, m_bShowSilhouette);
		pgpi.setState(52, m_bShowEdges);
		pgpi.setState(53, m_bShowTaggedEdges);
		pgpi.setState(104, isShowingSmoothEdgeColors());
		pgpi.setState(94, m_bShowEdgeColors);
		pgpi.setState(95, m_bShowEdgeColorFromElements);
		pgpi.setState(96, m_bShowEdgeColorFromVertices);
		if(m_globalEdgeColor != null)
			pgpi.setGlobalEdgeColor(m_globalEdgeColor.getColor());
		if(m_globalEdgeTagColor != null)
			pgpi.setGlobalEdgeTagColor(m_globalEdgeTagColor.getColor());
		pgpi.setState(97, m_bShowEdgeSizes);
		if(m_globalEdgeSize != null)
			pgpi.setGlobalEdgeSize(m_globalEdgeSize.getValue());
		pgpi.setNumEdges(m_numEdgeStars);
		pgpi.setEdges(m_edgeStar);
		pgpi.setEdgeColors(m_edgeColor);
		pgpi.setEdgeSizes(m_edgeSize);
			
		// Elements
		pgpi.setState(56, m_bShowElements);
		pgpi.setState(57, m_bShowTaggedElements);
		pgpi.setState(103, isShowingSmoothLighting());
		pgpi.setState(105, isShowingSmoothElementColors());
		pgpi.setState(106, isShowingElementFromVertexColors());
		pgpi.setState(98, m_bShowElementColors);
		pgpi.setState(101, m_bShowElementBackColor);
		pgpi.setState(102, m_bShowElementBackColors);
		pgpi.setDimOfElements(m_dimOfElements);
		pgpi.setNumElements(m_numElements);
		pgpi.setElements(m_element);
		pgpi.setState(107, isConforming());
		pgpi.setNeighbours(m_neighbour);
		pgpi.setElementColors(m_elementColor);
		pgpi.setElementBackColors(m_elementBackColor);
			
		// Element normals.
		pgpi.setState(62, m_bShowElementNormals);
		pgpi.setState(63, m_bShowElementNormalArrow);
		pgpi.setElementNormals(m_elementNormal);
		if(m_globalElementNormalSize != null)
			pgpi.setGlobalElementNormalSize(m_globalElementNormalSize.getValue());
		if(m_globalElementNormalLength != null)
			pgpi.setGlobalElementNormalLength(m_globalElementNormalLength.getValue());
		if(m_globalElementNormalColor != null)
			pgpi.setGlobalElementNormalColor(m_globalElementNormalColor.getColor());

		// Other element informations for rendering.
		pgpi.setElementEdges(m_elementEdge);
		if(m_creaseAngle != null)
			pgpi.setCreaseAngle(m_creaseAngle.getValue());
		pgpi.setState(72, m_bShowElementTexture);
		pgpi.setElementTextures(m_elementTexture);
		  
		// Global color settings for elements.
		if(m_globalElementColor != null)
			pgpi.setGlobalElementColor(m_globalElementColor.getColor());
		if(m_globalElementBackColor != null)
			pgpi.setGlobalElementBackColor(m_globalElementBackColor.getColor());
		if(m_globalElementTagColor != null)
			pgpi.setGlobalElementTagColor(m_globalElementTagColor.getColor());

		// Boundary
		pgpi.setState(58, m_bShowBoundaries);
		pgpi.setState(59, m_bShowTaggedBoundaries);
		if(m_globalBndColor != null)
			pgpi.setGlobalBndColor(m_globalBndColor.getColor());
		if(m_globalBndTagColor != null)
			pgpi.setGlobalBndTagColor(m_globalBndTagColor.getColor());
		if(m_globalBndSize != null)
			pgpi.setGlobalBndSize(m_globalBndSize.getValue());
		// getBoundaries never returns null after assureBoundary(0), so polyList may be an empty
		// array.
		PgBndPolygon[] polyList = getBoundaries();
		if(polyList != null) {
			pgpi.setNumBndPolygons(polyList.length);
			for(int i=0; i<polyList.length; i++) {
				pgpi.setBndName(i, polyList[i].getName());
				pgpi.setBndElementInd(i, polyList[i].getElementInd());
				pgpi.setBndNeighbourLocInd(i, polyList[i].getNeighbourLocInd());
				pgpi.showBnd(i, polyList[i].isVisible());
				pgpi.showBndMaterials(i, polyList[i].isShowingIndividualMaterial());
				pgpi.setBndColor(i, polyList[i].getGlobalEdgeColor());
				pgpi.setBndSize(i, polyList[i].getGlobalEdgeSize());
			}
		}
	}

	// Tools

	/**
	* Remove texture.
	*/
	public void removeTexture() {
		setElementTextures(null);
		showElementTexture(false);
		super.removeTexture();
	}
	
	/**
	* Get boundary color.
	*/
	public Color getGlobalBndColor() {
		// Throws an exception if no boundary color object was created, and so do the other global
		// getters and setters.
		return m_globalBndColor.getColor();
	}
		
	/**
	* Set boundary color.
	*/
	public void setGlobalBndColor(Color bndcolor) {
		m_globalBndColor.setColor(bndcolor);
	}

	/**
	* Get elementColor, or null if not available or index out of range.
	* @param elemInd Index of element.
	*/
	public Color getElementColor(int elemInd) {
		if(m_elementColor == null || elemInd < 0 
		  || elemInd >= m_numElements)
			return null;
		return m_elementColor[elemInd];
	}

	/**
	* Assigning element color.
	*/
	public boolean setElementColor(int elemInd, Color color) {
		// The index is checked against m_numElements, not against the array length.
		if(elemInd < 0 || elemInd >= m_numElements) {
			PsDebug.warning(
			"index=" + elemInd + " out of range"
			);
			return false;
		}
		if(color == null) {
			PsDebug.warning("missing argument");
			return false;
		}
		// The color array is grown lazily, so this method also works before assureElementColors
		// has been called.
		if(m_elementColor == null || elemInd >= m_elementColor.length) 
			assureElementColors();
		m_elementColor[elemInd] = color;										
		return true;
	}
	
	/**
	* Compute cone geometry.
	* @param numU number of elements in U direction.
	* @param numV number of elements in V direction.
	* @param radius radius at the end of the cone.
	* @param height height of the cone.
	*/
	public void computeCone(int numU, int numV, double radius, double height) {
		// Cones need at least three coordinates. Lower dimensions return without touching the
		// geometry.
		if(m_dim < 3) {
			PsDebug.warning("vertex dimension = "+m_dim+" too small.");
			return;
		}
		// cases are handled by superior computeCone method.
		super.computeCone(numU, numV, radius, height);
		// Calculate connectivity and and boundary polygon.
		makeQuadrConn(numU, numV);
		makeQuadrBnd(numU, numV);
	}

	/**
	* Get saved numVertices for serialization.
	*/
	public int getSavedNumVertices() {
		return m_savedNumVertices;
	}
	/**
	* Set saved numVertices for de-serialization.
	*/
	public void setSavedNumVertices(int numSave) {
		m_savedNumVertices = numSave;
	}

	/**
	* Get array of edge stars.
	*/
	public PgEdgeStar[] getEdgeStars() {
		return m_edgeStar;
	}

	/**
	* Set array of edge stars. The array is copied to internal storage.
	* @param star the EdgeStar[] array to set.
	*/ 
	protected void setEdgeStars(PgEdgeStar[] star) {
		// Copying requires that setNumEdgeStars has already allocated m_edgeStar. A too-small
		// source array leaves the current stars unchanged.
		if(star == null)
			m_edgeStar = null;
		else if(star.length < m_numEdgeStars)
			PsDebug.warning("edgeStar array too small");
		else if(m_edgeStar == null)
			PsDebug.warning("missing m_edgeStar, call setNumEdgeStars(int) first.");
		else
			PiVector.copy(m_edgeStar, 0,  star, 0,  m_numEdgeStars);
	}

	/**
	* Get the local edge number (index) of element.
	* @param elem the index of the element.
	* @param vi0  the first vertex-index of the edge.
	* @param vi1  the second vertex-index of the edge.
	*/
	public int getNeighbourLocInd(int elem, int vi0, int vi1) {
		int size = m_element[elem].getSize();
		for(int i=0; i<size; i++) {
			// Both orientations of the edge are accepted. The result is the local index of the
			// vertex opposite the edge, which is the index used in the neighbour arrays. For a
			// triangle with the edge at positions 1 and 2, i=1 gives (1+3-1)%3 = 0.
			if(m_element[elem].m_data[i] == vi0 
			 && m_element[elem].m_data[(i+1)%size] == vi1) 
				return (i+size-1)%size;
			if(m_element[elem].m_data[i] == vi1 
			 && m_element[elem].m_data[(i+1)%size] == vi0) 
				return (i+size-1)%size;
		}
		// Returns -1 when the edge does not belong to the element. This matches the value used for
		// a missing neighbour, so callers must check for it.
		PsDebug.error("cannot find edge (" + vi0+","+vi1 + ") in element[" + elem+"]");
		return -1;	
	}
	
	/**
	* Select a boundary polygon for editing.
	*/
	public int selectBndPolygon(PgBndPolygon bnd) {
		if(bnd == null) {
			PsDebug.warning("Missing argument");
			return -1;
		}
		int index = getIndexOfBndPolygon(bnd);
		if(index < 0) {
			PsDebug.warning("Missing boundary polygon = "+bnd.getName());
			return index;
		}
		// Reselecting the same polygon is a no-op but still returns its index.
		if(m_selectedBndPolygon == bnd)
			return index;
		m_selectedBndPolygon = bnd;
		return index;
	}

		
	// Boundaries
	/**
	* Get index of given boundary polygon.
	*/
	public int getIndexOfBndPolygon(PgBndPolygon bnd) {
		PgBndPolygon[] polyList = m_bndList;
		if(null == polyList)
			return -1;
		for(int i=0; i<polyList.length; i++) {
			// Polygons are compared by identity, not by equality.
			if(polyList[i] == bnd)
				return i;
		}
		return -1;
	}
	
	/**
	* Get the extra thick boundary painting, if size > 1.
	*/
	public double getGlobalBndSize() {
		return m_globalBndSize.getValue();
	}

	/**
	* Set to extra thick boundary painting, if size > 1.
	*/
	public void setGlobalBndSize(double size) {
		m_globalBndSize.setValue(size);
	}

		
	/**
	* Indicates whether edge color is taken from vertex colors.
	*/
	public boolean isShowingEdgeColorFromVertices() {
		return m_bShowEdgeColorFromVertices;
	}

	/**
	* Toggle show flag for element edge color created from vertex colors.
	*/
	public void showEdgeColorFromVertices(boolean bShow) {
		m_bShowEdgeColorFromVertices = bShow;
		// Edge coloring from vertices and from elements exclude each other, so enabling one clears
		// the other.
		if(m_bShowEdgeColorFromVertices && m_bShowEdgeColorFromElements)
			m_bShowEdgeColorFromElements = false;
	}

	/**
	* Get number of vertices which are touched by no element.
	*/
	public int getNumUnusedVertices() {
		int num = 0;
		boolean[] isUsed = new boolean[m_numVertices];
		int size;
		for(int i=0; i<m_numElements; i++) {
			// This uses the full length of the data array, not getSize(). Every stored index must
			// therefore be a valid vertex index, or the isUsed lookup throws an exception.
			size = m_element[i].m_data.length;
			for(int j=size-1; j >=0;j--)
				isUsed[m_element[i].m_data[j]] = true;
		}
		for(int i=0;i<m_numVertices;i++)
			if(!isUsed[i])
				num++;
		return num;
	}

	/**
	* Return array of valence for each vertex.
	*/
	public static PiVector getVertexValence(PgElementSet geom) {
		int numVert = geom.getNumVertices();
		int numElem = geom.getNumElements();
		PiVector[] elem = geom.getElements();
		// Assumes the neighbour array is filled; it is read without a null check, and each inner
		// neighbour vector must be at least as long as its element.
		PiVector[]  neighbour = geom.getNeighbours();
		PiVector valence = new PiVector(numVert);
		int size;
		for(int i=0; i<numElem; i++) {
			size = elem[i].getSize();
			for(int j=0; j<size; j++) {
				// Shared edges are counted only once, from the element with the larger index or
				// from a boundary element (-1). Each counted edge adds one to the valence of both
				// endpoints, here taken as the vertices at local positions j+1 and j+2.
				if(neighbour[i].m_data[j] <= i) {
					valence.m_data[elem[i].m_data[(j+1)%size]]++;
					valence.m_data[elem[i].m_data[(j+2)%size]]++;
				}	
			}
		}
		return valence;
	}
		
	/**
	* Copy Elementset geometry, color, normal,...
	* Does not handle shared instance.
	*/ 
	public void copyElementSet(PgElementSet geom) {
		// The connectivity is copied first, since the element count and allocation sizes used
		// below depend on it.
		copyConnectivity(geom);
		if(geom.m_elementNormal != null) {
			assureElementNormals();
			PdVector.copy(m_elementNormal, 0, geom.getElementNormals(), 0, m_numElements);
		} else
			m_elementNormal = null;
		if(geom.m_elementColor != null) {
			assureElementColors();
			PdColor.copy(m_elementColor, 0, geom.getElementColors(), 0, m_numElements);
		} else
			m_elementColor = null;
		if(geom.m_elementBackColor != null) {
			assureElementBackColors();
			PdColor.copy(m_elementBackColor, 0, geom.getElementBackColors(), 0, m_numElements);
		} else 
			m_elementBackColor = null;
		if(geom.m_elementTexture != null) {
			assureElementTextures();
			// Copies as many texture vectors as the source element has. The target entries must
			// already be at least that long.
			for(int i=0; i<m_numElements; i++)
				PdVector.copy(m_elementTexture[i], 0, 
								geom.m_elementTexture[i], 0, geom.m_elementTexture[i].length);
		} else 
			m_elementTexture = null;
		// The edge-star count is set before any edge data, because the edge colors and sizes are
		// copied up to m_numEdgeStars.
		setNumEdgeStars(geom.getNumEdgeStars());
		if(geom.m_edgeStar != null)
			PiVector.copy(m_edgeStar, 0, geom.getEdgeStars(), 0, m_numEdgeStars);
		else 
			m_edgeStar = null;
		if(geom.m_edgeColor != null) {
			assureEdgeColors();
			PdColor.copy(m_edgeColor, 0, geom.getEdgeColors(), 0, m_numEdgeStars);
		} else
			m_edgeColor = null;
		if(geom.m_edgeSize != null) {
			assureEdgeSizes();
			m_edgeSize.copy(0, geom.getEdgeSizes(), 0, m_numEdgeStars);
		} else
			m_edgeSize = null;
		if(geom.m_elementEdge != null) {
			assureElementEdges();
			PiVector.copy(m_elementEdge, 0, geom.getElementEdges(), 0, m_numElements);
		} else 
			m_elementEdge = null;
		// Copy polygon boundaries.
		if(geom.hasBoundary()) {
			PgBndPolygon[] src = geom.getBoundaries();
			// Boundaries are resized to the source count and then copied one by one.
			assureBoundary(src.length);
			for(int i=0; i<m_bndList.length; i++)
				m_bndList[i].copy(src[i]);
		} else  // Remove boundaries.
			removeBoundaries();
			
    // Attach vector fields based on elements to this geometry.
    int num = getNumVectorFields();
    for(int i=0;i<num; i++) {
			PgVectorField vField = getVectorField(i);
      // Only vector fields with basedOn == 1 are reattached to this geometry after the copy.
      if(vField.getBasedOn() == 1)
				vField.setGeometry(this);
		}
	}
	
	/**
	* Get boundary polygon list if available.
	*/
	public PgBndPolygon[] getBoundaries() {
        // A null list is replaced by an empty one, so callers never receive null. An existing list
        // first has its deleted polygons removed.
        if(m_bndList==null){
            assureBoundary(0);
            return m_bndList;
        }else{
            removeDeletedBoundaries();
            return m_bndList;
        }
	}
	
	/**
	* Indicates whether bndpolys are shown.
	*/
	public boolean isShowingBoundaries() {
		return m_bShowBoundaries;
	}

	/**
	* Make bndpolys visible / invisible.
	* @param bShow new boundary state.
	*/
	public void showBoundaries(boolean bShow) {
		m_bShowBoundaries = bShow;
	}
		
 }
