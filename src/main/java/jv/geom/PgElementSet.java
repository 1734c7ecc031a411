package jv.geom;

import java.awt.Color;
import java.util.Vector;

import jv.number.PdColor;
import jv.number.PuDouble;
import jv.object.PsDebug;
import jv.vecmath.P_Vector;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
  * PgElementSet holds a set of elements (polygons) given by vertex indices
  * into the point set, together with optional element colors, normals,
  * texture coordinates, neighbours, boundary polygons and edges.
 */
 
public class PgElementSet extends PgPointSet {

// --- global geometry ---

	/** flag whether labels for edges should be displayed */	
    protected boolean m_bShowEdgeLabels;

	/** flag whether labels for elements should be displayed */			
    protected boolean m_bShowElementLabels;
    
// --- element geometry information ---	
	
	/** expected maximal number of vertices of an element */
	protected int m_maxDimOfElements = 300;
	
	/** dimension valid for a set of elements */
	protected int m_dimOfElements;
	
	/** number of elements stored in vector element. */
	protected int m_numElements;
	
	/** current maximal number of elements */
	protected int m_maxNumElements;		

	/** array of elements stored as integer point indices */
	protected PiVector[] m_element;
	
	/** individual element colors */
	protected Color[] m_elementColor;
	
	/** individual element colors (backface) */
	protected Color[] m_elementBackColor;	
	
	/** vector of element normals (optional) */
	protected PdVector[] m_elementNormal;

	/** array of element neighbours (optional) */
	protected PiVector[] m_neighbour;
		
// --- boundary information ---	
	/** array of boundary polygons */
	protected PgBndPolygon[] m_bndList;

	/** reference to selected boundary polygon */	
	protected PgBndPolygon m_selectedBndPolygon;
	
	/** flag whether boundaries are shown */
    protected boolean m_bShowBoundaries;	

	/** flag whether boundary elements with non-zero tag are drawn in tag color */
    protected boolean m_bShowTaggedBoundaries;	

	/** global color of boundaries */
    protected PdColor m_globalBndColor;

	/** color assigned to non-zero tags */
    protected PdColor m_globalBndTagColor;	

	/** global width of boundaries */
	protected PuDouble m_globalBndSize;
	
	/** flag whether boundary polygons are conforming */
	protected boolean m_bConforming;
	
	/** vertex indices of element array for back-up */
	protected PiVector[] m_elementSaved;

	/** number of vertices contained in saved element array */
	protected int m_savedNumVertices;	

	/** flag whether elementwise texture coordinates are shown */ 
	protected boolean m_bShowElementTexture;
	
	/** texture coordinates per element vertex */
	protected PdVector[][] m_elementTexture;
	
	/** flag whether silhouette edges are shown */
    protected boolean m_bShowSilhouette;		
    
// --- edge geometry information --- 	    

	/** flag whether storage for edges is required */
	protected boolean m_bEnableEdges;

	/** number of edges stored in vector edgeStar. */
	protected int m_numEdgeStars;
	
	/** array of edge stars */
	protected PgEdgeStar[] m_edgeStar;

	/** individual edge colors */
	protected Color[] m_edgeColor;

	/** individual edge sizes */
	protected PdVector m_edgeSize;
	
	/** element edges */
	protected PiVector[] m_elementEdge;

	/** flag whether edges are shown */
    protected boolean m_bShowEdges;		
    
	/** flag whether tagged edges are shown */
    protected boolean m_bShowTaggedEdges;	

	/** flag whether individual edge colors are shown */
    protected boolean m_bShowEdgeColors;	

	/** flag whether elementwise computed edge colors are shown */
    protected boolean m_bShowEdgeColorFromElements;	

	/** flag whether vertexwise computed edge colors are shown */
    protected boolean m_bShowEdgeColorFromVertices;	

    /** global color of edges */
    protected PdColor m_globalEdgeColor;

	/** color assigned to non-zero tags */
    protected PdColor m_globalEdgeTagColor;	
			
	/** global width of edges */
    protected PuDouble m_globalEdgeSize;

	/** flag whether individual edge sizes are shown */
    protected boolean m_bShowEdgeSizes;	

    /** crease angle between adjacent elements */
    protected PuDouble m_creaseAngle;

// --- element rendering flags --- 	 	    
    
    /** flag whether elements are shown */			
    protected boolean m_bShowElements;

	/** flag whether tagged elements are shown */            
    protected boolean m_bShowTaggedElements;
	
	/** flag whether back faces are shown */            
    protected boolean m_bShowBackface;
    
	/** flag whether elements normals are shown */           
    protected boolean m_bShowElementNormals;        

	/** flag whether arrows for element normals are shown */        
	protected boolean m_bShowElementNormalArrow;        
	
	/** global length of element normals */	
    protected PuDouble m_globalElementNormalLength;

	/** global size of element normals */   
    protected PuDouble m_globalElementNormalSize;
    
	/** global color of element normals */    
    protected PdColor m_globalElementNormalColor;    
				
	/** flag whether face colors are shown */            
    protected boolean m_bShowElementColors;
    
	/** global face color */            
    protected PdColor m_globalElementColor;
 
	/** color assigned to non-zero tags */
    protected PdColor m_globalElementTagColor;	
    
	/** global color of the backsides of the elements */            
    protected PdColor m_globalElementBackColor; 

	/** flag whether backface colors are shown */
    protected boolean m_bShowElementBackColor; 

	/** flag whether individual element back colors are shown */         
    protected boolean m_bShowElementBackColors;

	/** set lighting to smooth or flat */
    protected boolean m_bShowSmoothLighting;            
	       
	/** flag whether edge colors are smoothed */
    protected boolean m_bShowSmoothEdgeColors;            

	/** flag whether face colors are smoothed */
    protected boolean m_bShowSmoothElementColors;            

	/** flag whether vertexwise computed face colors are shown */
    protected boolean m_bShowElementColorFromVertices;

/**
  * Compute plane grid and its quadrilateral connectivity and boundary.
  * @param nu integer, number of points in u-direction.
  * @param nv integer, number of points in v-direction.
  * @param u0 double, start of parametric values in u.
  * @param u1 double, end of parametric values in u.
  * @param v0 double, start of parametric values in v.
  * @param v1 double, end of parametric values in v.
 */
public void computePlane(int nu, int nv,
					 double u0, double u1, double v0, double v1)
{
	if (m_dim < 2) {
		PsDebug.warning("vertex dimension = "+m_dim+" too small.");
		return;
	}
	super.computePlane(nu, nv, u0, u1, v0, v1);
	makeQuadrConn(nu, nv);    // make connectivity
	makeQuadrBnd(nu, nv);    // make boundary
}
/**
  * Triangulate geometry, if necessary.
  * @param  geom geometry to be triangulated.
  * @return is false if geometry is missing, else true.
 */
 public static boolean triangulate( PgElementSet geom)
 {
  	if( geom == null) {
  		PsDebug.warning("Missing geometry");
  		return false;
  	}
  	if( geom.getDimOfElements() == 3) {
  		return true;
  	}
  	
	// Count number of vertices forming elements.
	int numVOfSet   = geom.m_numElements;
	int numIVOfSet  = 0;	
	for( int i=0; i<numVOfSet; i++) {
		numIVOfSet += geom.m_element[i].getSize();
	}
	// A polygon with n vertices splits into n-2 triangles, so the total is the sum of sizes minus
	// 2 per element; e.g. two quads (8 indices) give 8-4=4 triangles.
	numVOfSet = numIVOfSet - 2*geom.getNumElements();
	
	PiVector[] 	newElems	= new PiVector[numVOfSet];
	// Records for each new triangle the index of the element it came from, used below to carry
	// colors, back colors and element-based vector fields over.
	PiVector		parentElem = new PiVector( numVOfSet);
	
	// copy textures
	boolean hasTextures = geom.hasElementTextures();
	PdVector[][] texture = null;
	if( hasTextures)
		texture	= new PdVector[numVOfSet][3];
	
	// create triangle connectivity	
	numIVOfSet = 0;
	for( int i=0; i<geom.m_numElements; i++) {
		PiVector currElem = geom.m_element[i];
		int numVOfElem	  = currElem.getSize();
  		if( numIVOfSet + numVOfElem-2 > numVOfSet)
   			PsDebug.warning("too many triangles, programming error");
   
   		// Triangles come back with indices local to the polygon (0..numVOfElem-1); they are mapped
   		// to global vertex indices below.
   		PiVector[] currIElem	= PgUtil.triangulate( geom.getElementVertices(i), numVOfElem);
   		
		for( int j=0; j<numVOfElem-2; j++) {
		    // Sizes the triangle vector from the parent element before its entries are
		    // overwritten.
		    currIElem[j].copy((P_Vector)currElem);
		    if( hasTextures) {
		    	for( int k=0; k<3; k++) {
		    		// Texture lookup must run before the remapping loop below, while the triangle
		    		// still holds local corner indices into the element's texture row.
		    		texture[numIVOfSet+j][k] = PdVector.copyNew( geom.m_elementTexture[i][currIElem[j].m_data[k]]);
		    	}
		    }
   		    for( int k=0; k<3; k++) {
   		   		// Replaces each local corner index by the global vertex index of the parent
   		   		// element.
   		   		currIElem[j].m_data[k] = currElem.m_data[ currIElem[j].m_data[k] ];
   		    }   		    
    		newElems[ numIVOfSet+j] = currIElem[j];
    		parentElem.m_data[ numIVOfSet+j] = i;
  		}
   		numIVOfSet += numVOfElem-2;
 	}
 	geom.setDimOfElements( 3);
 	geom.setNumElements( numIVOfSet);	
 	geom.setElements( newElems);
	geom.makeNeighbour();
		
// --- update colors ---
	if( geom.hasElementColors()) {
		// Backwards loop reads the parent colors before they are overwritten; parent index is
		// never larger than the triangle index, so entries still to be read stay intact.
		for( int i=numIVOfSet-1; i>=0; i--) {
			geom.setElementColor( i, geom.getElementColor( parentElem.m_data[i]));
		}
 	} 		
	if( geom.getElementBackColors() != null) {
		for( int i=numIVOfSet-1; i>=0; i--) {
			geom.setElementBackColor( i, geom.getElementBackColor( parentElem.m_data[i]));
		}
	} 		
 	if( geom.hasVertexNormals()) {
 		geom.makeVertexNormals();
 	}
	if( geom.hasElementNormals()) {
		geom.makeElementNormals();
 	}
 	if( hasTextures) {
 		geom.setElementTextures( texture);
 	}
	int numFields = geom.getNumVectorFields();
	for( int i=0; i<numFields; i++) {
		PgVectorField field = geom.getVectorField(i);
		// Only element-based fields are remapped; vertex-based fields keep their size because
		// vertices are unchanged.
		if( field.getBasedOn() != 0) {
			field.setNumVectors( numIVOfSet);
			for( int j=numIVOfSet-1; j>=0; j--) {
				field.setVector( j, field.getVector( parentElem.m_data[j]));
			}
		}
	}
	int numBnds = geom.getNumBoundaries();
	for( int i=0; i<numBnds; i++) { // correct boundaries
		// If any boundary cannot rebuild its element indices for the new triangles, all boundaries
		// are dropped instead of keeping stale ones.
		if( !geom.m_bndList[i].makeElementInd()) {
			geom.removeBoundaries();
			break;
		}
	}
  	if( geom.hasVertexNormals()) {
		geom.makeVertexNormals();
	}
	return true;
}
/**
  * Check validity of element normals.
 */

public boolean hasElementNormals() {
	// Normals count as valid only when the array matches the current element capacity, so a resize
	// invalidates them.
	if( m_elementNormal == null ||
		m_elementNormal.length != m_maxNumElements)
		return false;
	return true;
}
/**
  * Compute element normals.
 */
 
public boolean makeElementNormals() {
		
	// Cross products need three-dimensional vertices; any other dimension leaves normals untouched
	// and returns false.
	if( m_dim != 3)
		return false;
		
	if( m_numElements < 1)
		return true;
		
	assureElementNormals();
		
  	PdVector   edge1 		= new PdVector( m_dim);
  	PdVector   edge2 		= new PdVector( m_dim);
  	PdVector   normal		= new PdVector( m_dimOfVectors); // dim >= 3	
  	PdVector.setConstant( m_elementNormal, 0.);
  	for( int i=0; i<m_numElements; i++) {
 		int bound = m_element[i].getSize();
 		if( bound < 2)
 			continue;
 		// Starts with the last two vertices so the first cross product at j=0 uses the corner at
 		// vertex bound-1; the modulo keeps a 2-vertex element in range.
 		PdVector pt1 = m_vertex[ m_element[i].m_data[(bound-2)%bound]];
		PdVector pt2 = m_vertex[ m_element[i].m_data[(bound-1)%bound]];		
		boolean ok;
		edge1.sub( pt2, pt1);
		for( int j=0; j<bound; j++) {			
			PdVector pt3 = pt2;
			pt2	= m_vertex[m_element[i].m_data[j]];
			edge2.sub( pt2, pt3);
			// Summing normalized corner normals over all corners averages them, which tolerates
			// non-planar polygons; degenerate corners, where the cross product or normalization
			// fails, are skipped.
			ok = normal.cross( edge1, edge2);
			edge1.copyArray( edge2);
			if( ok && normal.normalize())
				m_elementNormal[i].add( normal);
		}			
		m_elementNormal[i].normalize();
	}
	return true;
}
/**
  * Compute vertex normals.
 */
 
public boolean makeVertexNormals() {
		
	if( m_dim != 3)
		return false;

	// The superclass call runs before the normal array is zeroed and accumulated below.
	super.makeVertexNormals();
		
  	PdVector   edge1				= new PdVector( m_dim);
  	PdVector   edge2 				= new PdVector( m_dim);
  	PdVector   normal				= new PdVector( m_dimOfVectors); // dim >= 3
  	PdVector   normalOfRejected	= new PdVector( m_dimOfVectors);
   // Holds one acceptance flag per corner of the current element; it grows when an element has
   // more corners than m_maxDimOfElements.
   boolean[]  accept				= new boolean[ m_maxDimOfElements];
  	PdVector.setConstant( m_vertexNormal, 0.);
	
  	for( int i=0; i<m_numElements; i++) {
 		int bound = m_element[i].getSize();
 		if( bound < 3)
 			continue;
  		if( bound > m_maxDimOfElements) {
	  		if( bound > accept.length) {
  	 			accept = new boolean[ m_maxDimOfElements + bound];
  	 			PsDebug.warning("dimension of an element = "+bound+" too large.");
  	 		}
  		}
   	double area = getAreaOfElement(i);
  		// Elements with almost zero area are skipped so they contribute no weight and no
  		// unreliable direction.
  		if( area < 1.0e-10) 
  			continue;
 		int[] ind   = m_element[i].m_data;
 		int aux		= ind[(bound-2)%bound];
 		PdVector pt1 = m_vertex[ aux];
		aux			= ind[(bound-1)%bound];
		PdVector pt2 = m_vertex[ aux];
		boolean ok, reject = false;
		edge1.sub( pt2, pt1);
		normalOfRejected.setConstant(0.);
		for( int j=0; j<bound; j++) {			
			PdVector pt3	= pt2;
			aux	= ind[j];
			pt2	= m_vertex[aux];
			edge2.sub( pt2, pt3);			
			ok = normal.cross( edge1, edge2);
			edge1.copyArray( edge2);
			// The corner normal computed at step j belongs to the previous vertex, index (j-1)
			// modulo bound, the middle point of edge1 and edge2.
			aux = ind[(j-1+bound)%bound];
			// Corner normals are scaled to the element area, so larger elements weigh more in the
			// vertex normal.
			accept[j] = ok && normal.setLength( area);
			if( accept[j]) {
				// A normal pointing more than 135 degrees away from the accumulated one is
				// subtracted so that inconsistently oriented neighbours do not cancel out.
				if( PdVector.angle( m_vertexNormal[aux], normal) > 135.) {
					m_vertexNormal[aux].sub( normal);
							// reverse alignment of normal
					normalOfRejected.sub( normal);
				} else {
					m_vertexNormal[aux].add( normal);
					normalOfRejected.add( normal);
				}
			} else {
				reject = true;
			}				 			
		}
		// Corners whose own normal was degenerate receive the sum of the accepted corner normals
		// of this element.
		if( reject) {
			for( int j=0; j<bound; j++) {
				aux	= ind[(j-1+bound)%bound];
				if( !accept[j])
					m_vertexNormal[aux].add( normalOfRejected);
			}
		}		
	}
	for( int i=0; i<m_numVertices; i++) {
		m_vertexNormal[i].normalize();
	}
	return true;
}
/**
  * Remove element normals.
 */

public void removeElementNormals() {
	setElementNormals( null);
}
/**
  * Get color of tagged boundaries.
  * @return color used for boundaries with non-zero tag.
 */

public Color getGlobalBndTagColor() { 
	return m_globalBndTagColor.getColor();
}
/**
  * Set color of tagged boundaries.
  * @param color new color to be used for boundaries with non-zero tag.
 */

public void setGlobalBndTagColor( Color color) { 
	m_globalBndTagColor.setColor( color); 
}
/**
  * Query, whether backface colors are drawn.
  * @return true if flag m_bShowElementBackColor is true,
  *		indicating that backface colors are drawn..
 */
public boolean isShowingElementBackColor() { 
	return m_bShowElementBackColor;
}
/**
  * Load backside surface color.
  * @param bShowElementBackColor flag indicating that backface colors
  *		shall be drawn.
 */
public void showElementBackColor( boolean bShowElementBackColor) {
	m_globalElementBackColor.setEnabled( bShowElementBackColor);
	m_bShowElementBackColor = bShowElementBackColor; 
}
/**
  * Return color assigned to backside of elements.
  * @param i number of element.
  * @return Color value of element.
 */

public Color getElementBackColor( int i) {
	// Returns null instead of failing when no back colors exist or the index is outside the used
	// elements.
	if( m_elementBackColor == null || i < 0 || i >= m_numElements) 
		return null;
	return m_elementBackColor[i];
}
/**
  * Assign a color to backside of element i. 
  * @param i index of geometry element.
  * @param col RGB-color for color attribute of element.
 */

public boolean setElementBackColor( int i, Color col) {
	if( i < 0 || i >= m_numElements) {
		PsDebug.warning("index="+i+" out of range");
		return false;
	}
	if( col == null) {
		PsDebug.warning("missing argument");
		return false;
	}
	// Allocates or grows the back color array on first use or when it is shorter than the element
	// count.
	if( m_elementBackColor == null || i >= m_elementBackColor.length) {
		assureElementBackColors();
	}
	m_elementBackColor[i] = col;
	return true;
}
/**
  * Compute spherical grid and its quadrilateral connectivity and boundary.
  * @param nu is an integer number of points in one direction
  * @param nv is an integer number of points in the other direction
  * @param radius of sphere.
 */
public void computeSphere(int nu, int nv, double radius)
{
	if (m_dim < 3) {
		PsDebug.warning("vertex dimension = "+m_dim+" too small.");
		return;
	}
	super.computeSphere(nu, nv, radius);
	makeQuadrConn(nu, nv);    // make connectivity
	makeQuadrBnd(nu, nv);    // make boundary
}
/**
  * Make a deep copy.
  */

public Object clone() {
	try {
		// Objects shared by reference after the superclass clone, such as colors and sizes, are
		// replaced by copies whose parent is the clone, so edits on the clone do not reach this
		// set.
		PgElementSet clon = (PgElementSet) super.clone();
		if( clon == null) return null;

		clon.m_globalElementColor			= (PdColor) m_globalElementColor.clone();
		clon.m_globalElementBackColor	= (PdColor) m_globalElementBackColor.clone();
		clon.m_globalElementTagColor	= (PdColor) m_globalElementTagColor.clone();
		clon.m_globalElementColor.setParent(clon);
		clon.m_globalElementBackColor.setParent(clon);		
		clon.m_globalElementTagColor.setParent(clon);		

		clon.m_globalBndSize				= (PuDouble) m_globalBndSize.clone();
		clon.m_globalBndColor			= (PdColor)  m_globalBndColor.clone();
		clon.m_globalBndTagColor		= (PdColor)  m_globalBndTagColor.clone();
		clon.m_globalBndSize.setParent(clon);
		clon.m_globalBndColor.setParent(clon);		
		clon.m_globalBndTagColor.setParent(clon);		
		
		clon.m_globalEdgeSize			= (PuDouble) m_globalEdgeSize.clone();
		clon.m_globalEdgeColor			= (PdColor) m_globalEdgeColor.clone();
		clon.m_globalEdgeTagColor		= (PdColor) m_globalEdgeTagColor.clone();			
		clon.m_globalEdgeSize.setParent(clon);
		clon.m_globalEdgeColor.setParent(clon);		
		clon.m_globalEdgeTagColor.setParent(clon);		

		clon.m_globalElementNormalLength	= (PuDouble) m_globalElementNormalLength.clone();
		clon.m_globalElementNormalSize	= (PuDouble) m_globalElementNormalSize.clone();
		clon.m_globalElementNormalColor	= (PdColor) m_globalElementNormalColor.clone();
		clon.m_globalElementNormalLength.setParent(clon);
		clon.m_globalElementNormalSize.setParent(clon);		
		clon.m_globalElementNormalColor.setParent(clon);		

		clon.m_creaseAngle				= (PuDouble) m_creaseAngle.clone();
		clon.m_creaseAngle.setParent(clon);
		
		if( m_element != null) 
			clon.m_element = (PiVector[]) P_Vector.clone( m_element);

		if( m_elementColor != null) 
			clon.m_elementColor = (Color[]) m_elementColor.clone();

		if( m_elementBackColor != null) 
			clon.m_elementBackColor = (Color[]) m_elementBackColor.clone();

		if( m_elementNormal != null) 
			clon.m_elementNormal = (PdVector[]) P_Vector.clone( m_elementNormal);

		if( m_elementTexture != null) 
			clon.m_elementTexture = (PdVector[][]) P_Vector.clone( m_elementTexture);

		if( m_neighbour != null) 
			clon.m_neighbour = (PiVector[]) P_Vector.clone(m_neighbour);	
			
		if( m_bndList != null) {
			// Boundaries are cloned one by one and detached from this geometry before setBoundary
			// attaches them to the clone.
			clon.m_bndList = null;
			int numBnds = getNumBoundaries();
			if( numBnds > 0) {
				PgBndPolygon[] bndList = (PgBndPolygon[]) m_bndList.clone();
				for( int i=0; i<numBnds; i++) {
					bndList[i] = (PgBndPolygon) m_bndList[i].clone();
					bndList[i].setGeometry(null);
				}
				clon.setBoundary( bndList);
				for( int i=0; i<numBnds; i++) {
					// Keeps the selection pointing at the corresponding boundary of the clone, not
					// the original.
					if( m_selectedBndPolygon == m_bndList[i])
						clon.m_selectedBndPolygon = bndList[i];
				}				
			}
		}
					
		if( m_elementSaved != null) 
			clon.m_elementSaved = (PiVector[]) P_Vector.clone(m_elementSaved);
		
		if( m_edgeStar != null) 
			clon.m_edgeStar = (PgEdgeStar[]) P_Vector.clone(m_edgeStar);
					
		if( m_edgeColor != null) 
			clon.m_edgeColor = (Color[]) m_edgeColor.clone();

		if( m_edgeSize != null) 
			clon.m_edgeSize = (PdVector) m_edgeSize.clone();

		if( m_elementEdge != null) 
			clon.m_elementEdge = (PiVector[]) m_elementEdge.clone();
		
		return clon;
	} catch( Throwable e) {
			throw rethrow$(e);
	}
} 
/**
  * Enable edges and build edge stars, unless edge stars and
  * element edges already exist.
 */

public void allocateEdgeStars() {

	// Does nothing when both edge stars and element edges already exist.
	if( getEdgeStars() != null && getElementEdges() != null)
		return;
		
	setEnabledEdges( true);
	makeEdgeStars();
}
/**
  * Build one edge star per edge, listing the elements adjacent to it.
  * If edges are disabled the edge stars are constructed but not
  * permanently stored.
  * @return array of edge stars, or null if there are no elements.
 */

public PgEdgeStar[] makeEdgeStars() {
	
  	// Without elements there are no edges and null is returned.
  	if( m_numElements < 1) return null;

	PgEdgeStar estar	= null;
	int[] pind		= new int[2];
	Vector[] vec 	= null;
	int offset		= 0;

   // determine dimension of vector array vec.
	int max    		= 0;
   int dim;
	for( int i=0; i<m_numElements; i++) {
		dim = m_element[i].getSize();
		for( int j=0; j<dim; j++) {
			// Sizes the lookup by the highest vertex index used, not by m_numVertices.
			if( m_element[i].m_data[j] >= max) {
				max = m_element[i].m_data[j] + 1;
			}
		}
	}
	vec = new Vector[max];

   // create general edge vector dynamically.    
	for( int i=0; i<m_numElements; i++) {
		dim 	= m_element[i].getSize();
		
		for( int j=0; j<dim; j++) {
			pind[0] = m_element[i].m_data[j];
			pind[1] = m_element[i].m_data[(j+1)%dim];
			
			// Orders the pair so an edge shared by two elements with opposite orientation is found
			// under the same lower vertex.
			if( pind[0] > pind[1]) {
				int k = pind[0];
				pind[0] = pind[1];
				pind[1] = k;
			}
			
			boolean edgeFound = false;
			
			if( vec[pind[0]] != null) {
				int size = vec[pind[0]].size();
				
			   /*check, if edge exists */
				for( int k=0; k<size; ++k) {
					estar = (PgEdgeStar) vec[pind[0]].elementAt(k);
					if( estar.getVertexInd( 1) == pind[1]) {
						edgeFound = true;
						break;
					}
				}
			} else {
				vec[pind[0]] = new Vector<PgEdgeStar>();
			}
			
			if( edgeFound) {
				// The local vertex index (j-1) modulo dim is what addElement receives together
				// with the element for this edge.
				estar.addElement( i, (j-1+dim)%dim);
			} else {
				++offset;
				estar = new PgEdgeStar( pind[0], pind[1]);
				estar.addElement( i, (j-1+dim)%dim);
				vec[pind[0]].addElement(estar);
			}			
		}
   }
  
	PgEdgeStar[] estars = null;
	
	// With edges enabled the stars go into the set's own array, reusing existing objects through
	// copy; otherwise a fresh array is returned and the stored count is zero.
	if( m_bEnableEdges) {
		setNumEdgeStars( offset);
		estars = getEdgeStars();
		
	} else {
	 	setNumEdgeStars( 0);
		estars = new PgEdgeStar[offset];
	}

	int numEdges = offset;
	offset = 0;
	
	// Stars are listed grouped by their lower vertex index, in the order of first appearance.
	for( int i=0; i<max; i++) {
		if( vec[i] != null) {
			int size = vec[i].size();
			
			for( int j=0; j<size; ++j) {
				if( estars[offset] != null) {
					estars[offset].copy( (PgEdgeStar) vec[i].elementAt(j));
				} else {
					estars[offset] = (PgEdgeStar) vec[i].elementAt(j);					
				}
				offset++;
			}
		}
	}
	// Element edges are built only after the stars are stored, since they refer to the edge star
	// array.
	if( m_bEnableEdges)
		makeElementEdges();

	if( offset != numEdges) {
  		PsDebug.warning("numEdgeStars is wrong, edge list is void");
  		PsDebug.warning("\t numEdgeStars = "+numEdges+", countEdges = "+offset);
	}	
	 return estars;
}
/**
  * Count number of vertices marked as lying on boundaries.
  * @return number of vertices carrying tag 14.
 */

public int getNumBoundaryVertices() {
	int cnt = 0;
	for( int i=0; i<m_numVertices; i++) {
		// Vertices on boundaries are the ones carrying tag 14.
		if( m_vertex[i].hasTag( 14))
			cnt++;
	}
	return cnt;
}
/**
  * Set conforming flag of this set and of all its boundary polygons.
  * @param bConforming new value of the conforming flag.
 */

public void setConforming( boolean bConforming) {
	m_bConforming = bConforming;
	if( m_bndList != null) {
		for( int i=0; i<m_bndList.length; i++) {
			if( m_bndList[i] != null)
				m_bndList[i].m_bConforming = bConforming;
		}
	}
}
}
