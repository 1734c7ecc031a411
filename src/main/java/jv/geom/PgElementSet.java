package jv.geom;

import java.awt.Color;
import java.util.Vector;

import jv.number.PdColor;
import jv.number.PuDouble;
import jv.object.PsDebug;
import jv.vecmath.P_Vector;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.object.PsConfig;
import jv.project.PgGeometry;
import jv.project.PgJvxSrc;
import jv.vecmath.PdMatrix;
import jv.vecmath.PuData;
import java.util.Enumeration;
import jv.rsrc.PsJavaView;
import jv.object.PsObject;
import jv.project.PvPickEvent;
import jv.vecmath.PdBary;
import jv.vecmath.PuVectorGeom;
import jv.project.PvGeometryIf;
import jv.project.PgGeometryIf;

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
		if( field.getBasedOn() != PgVectorField.VERTEX_BASED) {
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
			clon.m_elementEdge = (PiVector[]) P_Vector.clone( m_elementEdge);
		
		return clon;
	} catch( RuntimeException e) {
			throw e;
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
		return PdVector.area(vert);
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



  @Override
  public void setJvx(PgJvxSrc source) {
    if (source == null) {
      PsDebug.warning("Argument is null.");
      return;
    }
    super.setJvx(source);
    showEdgeLabels(source.isShowingEdgeLabels());
    showElementLabels(source.isShowingElementLabels());
    showSilhouette(source.isShowingSilhouette());
    showBackface(source.isShowingBackface());
    showTaggedElements(source.isShowingTaggedElements());
    showElements(source.isShowingElements());
    // The dimension must be known before the element count and elements are set, since
    // setNumElements only cleans up mixed-dimension arrays.
    setDimOfElements(PiVector.getSameSize(
      source.getElements(), source.getNumElements()));
    setNumElements(source.getNumElements());
    // Under instance sharing setNumElements only stores the count, so capacity is matched
    // explicitly to the shared array.
    if (isEnabledInstanceSharing()) {
      setMaxNumElements(source.getNumElements());
    }
    setElements(source.getElements());
    // Neighbours and normals come from the source if present; otherwise they are computed only
    // when the global auto flags allow it.
    if (source.getNeighbours() != null) {
      setNeighbours(source.getNeighbours());
    } else if (PsJavaView.m_bAutoNeighbour) {
      makeNeighbour();
    } else {
      setNeighbours(null);
    }
    showSmoothLighting(source.isShowingSmoothLighting());
    showSmoothElementColors(source.isShowingSmoothElementColors());
    showElementFromVertexColors(source.isShowingElementFromVertexColors());
    if (source.getGlobalElementColor() != null) {
      setGlobalElementColor(source.getGlobalElementColor());
    }
    if (source.getGlobalElementTagColor() != null) {
      setGlobalElementTagColor(source.getGlobalElementTagColor());
    }
    setElementColors(source.getElementColors());
    showElementColors(source.isShowingElementColors());
    setElementBackColors(source.getElementBackColors());
    showElementBackColors(source.isShowingElementBackColors());
    if (source.getGlobalElementBackColor() != null) {
      setGlobalElementBackColor(source.getGlobalElementBackColor());
    }
    showElementBackColor(source.isShowingElementBackColor());
    showElementNormals(source.isShowingElementNormals());
    showElementNormalArrow(source.isShowingElementNormalArrow());
    if (source.getElementNormals() != null) {
      setElementNormals(source.getElementNormals());
    } else if (PsJavaView.m_bAutoNormals) {
      makeElementNormals();
    } else {
      setElementNormals(null);
    }
    if (source.getVertexNormals() == null && PsJavaView.m_bAutoNormals) {
      makeVertexNormals();
    }
    if (source.getGlobalElementNormalColor() != null) {
      setGlobalElementNormalColor(source.getGlobalElementNormalColor());
    }
    setGlobalElementNormalLength(source.getGlobalElementNormalLength());
    setGlobalElementNormalSize(source.getGlobalElementNormalSize());
    setCreaseAngle(source.getCreaseAngle());
    setElementTextures(source.getElementTextures());
    showElementTexture(source.isShowingElementTexture());
    showEdges(source.isShowingEdges());
    setNumEdgeStars(source.getNumEdges());
    setEdges(source.getEdges());
    // Edges are enabled whenever the source supplied any edge stars.
    if (m_numEdgeStars != 0) {
      setEnabledEdges(true);
    }
    showEdgeColors(source.isShowingEdgeColors());
    showEdgeColorFromElements(source.isShowingEdgeColorFromElements());
    showEdgeColorFromVertices(source.isShowingEdgeColorFromVertices());
    showSmoothEdgeColors(source.isShowingSmoothEdgeColors());
    if (source.getGlobalEdgeColor() != null) {
      setGlobalEdgeColor(source.getGlobalEdgeColor());
    }
    setEdgeColors(source.getEdgeColors());
    if (source.getGlobalEdgeTagColor() != null) {
      setGlobalEdgeTagColor(source.getGlobalEdgeTagColor());
    }
    showEdgeSizes(source.isShowingEdgeSizes());
    setEdgeSizes(source.getEdgeSizes());
    setGlobalEdgeSize(source.getGlobalEdgeSize());
    int num_fields = source.getNumVectorFields();
    for (int k = 0; k < num_fields; k++) {
      if (source.isVectorElementBased(k)) {
        PgVectorField field = getVectorField(k);
        PdVector[] vectors = source.getVectors(k);
        if (vectors == null) {
          PsDebug.warning("missing vectors in vector field[" + k + "].");
          // A missing vector array aborts the whole import, so the boundaries after this loop are
          // not read.
          return;
        }
        int num_vectors = vectors.length;
        field.setGeometry(this);
        // Vector field based on elements.
        field.setBasedOn(PgVectorField.ELEMENT_BASED);
        field.setNumVectors(num_vectors);
        field.setVectorColors(source.getVectorFieldColors(k));
        field.setVectors(vectors);
      }
    }
    showBoundaries(source.isShowingBoundaries());
    if (source.getGlobalBndColor() != null) {
      setGlobalBndColor(source.getGlobalBndColor());
    }
    if (source.getGlobalBndTagColor() != null) {
      setGlobalBndTagColor(source.getGlobalBndTagColor());
    }
    setGlobalBndSize(source.getGlobalBndSize());
    int numbnd = source.getNumBndPolygons();
    assureBoundary(numbnd);
    PgBndPolygon[] bndList = getBoundaries();
    for (int i = 0; i < numbnd; i++) {
      PgBndPolygon bnd = bndList[i];
      bnd.setVisible(source.isShowingBnd(i));
      bnd.setName(source.getBndName(i));
      bnd.setNumVertices(source.getBndNumVertices(i));
      bnd.setVertices(source.getBndVertices(i));
      bnd.setVertexInd(source.getBndVertexInd(i));
      bnd.setElementInd(source.getBndElementInd(i));
      bnd.setNeighbourLocInd(source.getBndNeighbourLocInd(i));
      // Bnd material.
      boolean useBndMaterial = source.isShowingBndMaterials(i);
      bnd.showIndividualMaterial(useBndMaterial);
      // A boundary with its own material takes its color and size; otherwise it takes the source's
      // global boundary values.
      if (useBndMaterial) {
        bnd.setGlobalEdgeColor(source.getBndColor(i));
        bnd.setGlobalEdgeSize(source.getBndSize(i));
      } else {
        bnd.setGlobalEdgeColor(source.getGlobalBndColor());
        bnd.setGlobalEdgeSize(source.getGlobalBndSize());
      }
    }
  }

  /**
   * Set value of crease angle.
   */
  public void setCreaseAngle(double angle) {
    m_creaseAngle.setValue(angle);
  }

  /**
   * Get value of crease angle.
   */
  public double getCreaseAngle() {
    return m_creaseAngle.getValue();
  }

  /**
   * Project all vertices from an ambient higher dimensional space to the
   * current space and recompute existing element normals.
   * @return always true.
   */
  @Override
  public boolean projectFromAmbientSpace() {
    super.projectFromAmbientSpace();
    // Recompute element normals if available.
    if (m_numElements > 0 && hasElementNormals()) {
      makeElementNormals();
    }
    return true;
  }

  /**
   * Test whether tagged elements shall be highlighted.
   */
  public boolean isShowingTaggedElements() {
    return m_bShowTaggedElements;
  }

  /**
   * Turn on or off tagged elements to be highlighted.
   * @param flag true for turning on, false for turning off.
   */
  public void showTaggedElements(boolean flag) {
    m_bShowTaggedElements = flag;
  }

  /**
   * Get number of elements in geometry.
   */
  public int getNumElements() {
    return m_numElements;
  }

  /**
   * Set number of elements in geometry. Resets the array and the lists with
   * detailed information on the elements if necessary.
   * <br>Check at setting:
   * <ul>
   * <li> If old and new number are the same nothing is changed.
   * <li> If InstanceSharing is on, only the number is set, nothing is
   *      resetted.
   * <li> If the old element array is sufficient no new array is assigned.
   * <li> If the new number is lower than the old number neighbour entries
   *      pointing to elements with higher index are redirected to -1.
   * <li> Element based vector fields are resized.
   * </ul>
   */
  public void setNumElements(int size) {
    // Exit quickly, if size has not changed.
    if (m_numElements == size) {
      return;
    }
    // Only number is set if instance sharing is on.
    if (m_bInstanceSharing) {
      m_numElements = size;
      return;
    }

    // Check whether old arrays are sufficient or need updating.
    // The following strategies are used to handle all arrays attached to
    // the graphics object.
    // a) If the new size is inside the current upper limit and either not
    //    too much smaller to avoid too much memory waste (at least 1/2
    //    size or at most 100 less than current limit) new size is set only.
    // b) If the new size is larger than the current limit or smaller than
    //    the tested minimum, new arrays are allocated.
    if (size > m_maxNumElements
      || (size < m_maxNumElements / 2
      && size < m_maxNumElements - 100)) {
      // Allocate new cores array and copy old values.
      setMaxNumElements(size);
    } else {
      // Arrays are large enough, only adjust size;
      // Clean up array if size has been decreased, only for elements of varying dimension.
      if (size < m_numElements && m_dimOfElements == -1) {
        for (int i = size; i < m_numElements; i++) {
          m_element[i].setSize(0);
          if (m_neighbour != null) {
            m_neighbour[i].setSize(0);
          }
        }
      }
    }
    // Check whether neighbours still exist.
    if (m_neighbour != null) {
      // Entries pointing at indices that no longer exist become -1, meaning no neighbour; this
      // must run before m_numElements is updated, since the loop uses the old count.
      for (int i = 0; i < m_numElements; i++) {
        int nb_num = m_neighbour[i].getSize();
        for (int k = nb_num - 1; k >= 0; k--) {
          int ind = m_neighbour[i].m_data[k];
          if (ind >= size) {
            m_neighbour[i].m_data[k] = -1;
          }
        }
      }
      // Initialize directions to new elements.
      for (int k = m_numElements; k < size; k++) {
        m_neighbour[k].setConstant(-1);
      }
    }
    // Resize element based vector fields.
    if (getNumVectorFields() > 0) {
      Enumeration vector_fields = m_vectorField.elements();
      while (vector_fields.hasMoreElements()) {
        PgVectorField field = (PgVectorField)vector_fields.nextElement();
        // Vector field based on elements.
        if (field.getBasedOn() == PgVectorField.ELEMENT_BASED) {
          field.setNumVectors(size);
        }
      }
    }
    // Finally set size.
    m_numElements = size;
  }

  /**
   * Get edge list as string.
   */
  public String printEdgeList() {
    String newline = "\n";
    StringBuffer edge_buf = new StringBuffer("");
    PgEdgeStar[] edge = getEdgeStars();
    if (edge == null) {
      return ("missing edge list");
    }
    int numedge = getNumEdgeStars();
    edge_buf.append("\t" + PsConfig.getMessage(33004) + " = " + numedge +
      newline);
    edge_buf.append("\t" + PsConfig.getMessage(33005) + " = " +
      getNumVertices() + newline);
    edge_buf.append("\t" + PsConfig.getMessage(33006) + " = " +
      getNumElements() + newline);
    for (int i = 0; i < numedge; i++) {
      edge_buf.append("\t" + PsConfig.getMessage(33007) + "[" + i + "] = (" +
        edge[i].getVertexInd(0) + ", " + edge[i].getVertexInd(1) + ")");
      edge_buf.append("   " + PsConfig.getMessage(33008) + " = {");
      int nume = edge[i].getValence();
      // Assumes every edge star has at least one element.
      edge_buf.append(String.valueOf(edge[i].getElementInd(0)));
      for (int j = 1; j < nume; j++) {
        edge_buf.append(", " + edge[i].getElementInd(j));
      }
      edge_buf.append("}\n");
    }
    return edge_buf.toString();
  }

  /**
   * Assign texture coordinates of vertices of elements as list.
   * @param tex New texture coordinate list.
   */
  public void setElementTexturesFromList(PdVector[] tex) {
    if (tex == null) {
      m_elementTexture = null;
      return;
    }
    // Flat list order is element by element, vertex by vertex; it needs at least one vector per
    // element index.
    if (tex.length < getNumElementIndices()) {
      PsDebug.warning("void length of argument array");
      return;
    }
    assureElementTextures();
    int k = 0;
    for (int i = 0; i < m_numElements; i++) {
      int size = m_element[i].getSize();
      for (int j = 0; j < size; j++) {
        m_elementTexture[i][j].copy(tex[k++]);
      }
    }
  }

  /**
   * Tests whether silhouette is shown.
   * @return true if silhouette is shown, else false.
   */
  public boolean isShowingSilhouette() {
    return m_bShowSilhouette;
  }

  /**
   * Turn on or off drawing of silhouette.
   * @param flag true for turning on silhouette, false for turning it off.
   */
  public void showSilhouette(boolean flag) {
    m_bShowSilhouette = flag;
  }

  /**
   * Generate the three boundary polygons of a triangle with given number of
   * vertices per side.
   */
  public void makeTriangleBnd(int number) {
    int num_bnds = 3;
    assureBoundary(num_bnds);
    for (int i = 0; i < num_bnds; i++) {
      m_bndList[i].setNumVertices(number);
    }
    int k = 0;
    // Vertices are numbered row by row with rows shrinking by one, e.g. number 4 gives side 0 =
    // 0,4,7,9, side 1 = 3,6,8,9, side 2 = 3,2,1,0.
    for (int i = 0; i < number; i++) {
      m_bndList[0].m_vertexInd.m_data[i] = k;
      k += number - i;
    }
    k = 0;
    for (int i = 0; i < number; i++) {
      k += number - i;
      m_bndList[1].m_vertexInd.m_data[i] = k - 1;
    }
    k = number - 1;
    for (int i = 0; i < number; i++) {
      m_bndList[2].m_vertexInd.m_data[i] = k--;
    }
    for (int i = 0; i < num_bnds; i++) {
      m_bndList[i].makeElementInd();
    }
  }

  /**
   * Add to the set an element defined by an index list of vertices.
   * @param vertexInd list of vertex indices.
   * @return index of the new element or -1 for failure.
   */
  public int addElement(PiVector vertexInd) {
    if (vertexInd == null || vertexInd.getSize() < 3) {
      PsDebug.warning("argument element too small.");
      return -1;
    }
    int index = getNumElements();
    // Increase number of Elements.
    if (m_numElements == m_maxNumElements) {
      // Grow capacity by about 20 percent, e.g. 10 elements become room for 13, so repeated
      // appends don't reallocate each time.
      setMaxNumElements((int)((m_numElements + 1) * 1.2));
    }
    // setNumElements also initializes the new neighbour row to -1 before the search writes into
    // it.
    setNumElements(index + 1);
    setElement(index, vertexInd);
    // Find Neighbour of new element.
    if (m_neighbour != null) {
      int nume = vertexInd.getSize();
      for (int j = 0; j < nume; j++) {
        int v0 = vertexInd.m_data[(j + 1) % nume];
        int v1 = vertexInd.m_data[(j + 2) % nume];
        // Adjacency scan: for each local edge j of the new element (its vertices j+1 and j+2),
        // search earlier elements for a free edge with the same two vertices, in either order, so
        // opposite and same orientation both match.
        loop: for (int i = 0; i < index; i++) {
          int size = m_element[i].getSize();
          int v2 = m_element[i].m_data[1];
          for (int k = 0; k < size; k++) {
            int v3 = v2;
            // v3/v2 slide along element i so that at step k they hold its vertices k+1 and k+2,
            // the edge that m_neighbour[i].m_data[k] refers to.
            v2 = m_element[i].m_data[(k + 2) % size];
            if ((v0 == v2 && v1 == v3 && m_neighbour[i].m_data[k] == -1)
              || (v0 == v3 && v1 == v2 && m_neighbour[i].m_data[k] == -1)) {
              // Make neighbour.
              m_neighbour[index].setEntry(j, i);
              m_neighbour[i].setEntry(k, index);
              // Only the first match is linked; a third element on the same edge stays unlinked
              // because the free-slot test (-1) fails after the first pairing.
              break loop;
            }
          }
        }
      }
    }
    // Define new color.
    if (m_elementColor != null) {
      m_elementColor[index] = m_globalElementColor.getColor();
    }
    // Define new normal.
    if (m_elementNormal != null) {
      makeElementNormal(index);
    }
    return index;
  }

  /**
   * Add to the set an element defined by an index list of vertices.
   * @param vertexInd list of vertex indices.
   * @param index location of new element.
   * @return true for success and false for failure.
   */
  public boolean addElement(PiVector vertexInd, int index) {
    if (index < 0 || index > m_numElements) {
      PsDebug.warning("index=" + index + " out of range.");
      return false;
    }
    if (vertexInd == null || vertexInd.getSize() < 3) {
      PsDebug.warning("argument element too small.");
      return false;
    }
    // Set dimension of interior elements.
    int dim_of_elements = vertexInd.getSize();
    // The first element fixes the common dimension; any later element of a different size marks
    // the set as mixed with -1.
    if (m_numElements == 0) {
      m_dimOfElements = dim_of_elements;
    } else if (m_dimOfElements != dim_of_elements) {
      m_dimOfElements = -1;
    }
    // Increase number of Elements.
    setNumElements(m_numElements + 1);

    // After the increment the new slot is the last one, so appending needs no shifting.
    if (index == m_numElements - 1) {
      // Fill the new element.
      m_element[m_numElements - 1].setSize(dim_of_elements);
      m_element[m_numElements - 1].copy(vertexInd);
    } else {
      // Shift elements for last numElem-index elements.
      for (int i = m_numElements - 2; i >= index; i--) {
        m_element[i + 1].setSize(m_element[i].getSize());
        m_element[i + 1].copy(m_element[i]);
      }
      // Fill the new element.
      m_element[index].setSize(dim_of_elements);
      m_element[index].copy(vertexInd);
    }
    return true;
  }

  /**
   * Test whether the element with the specified index has the specified tag.
   * @param index index of element to be tested.
   * @param tag tag to be tested.
   * @return true if element has the specified tag else false.
   */
  public boolean hasTagElement(int index, int tag) {
    // Indices outside 0 to m_numElements-1 return false and log a warning.
    if (index < 0 || index > m_numElements - 1) {
      PsDebug.warning("index=" + index + " out of range");
      return false;
    }
    return m_element[index].hasTag(tag);
  }

  /**
   * Test whether smooth coloring of edges is enabled.
   */
  public boolean isShowingSmoothEdgeColors() {
    return m_bShowSmoothEdgeColors;
  }

  /**
   * Turn on or off smooth coloring of edges.
   */
  public void showSmoothEdgeColors(boolean flag) {
    m_bShowSmoothEdgeColors = flag;
  }

  /**
   * Test whether labels of edges are shown.
   * @return true if edge labels are shown, else false.
   */
  public boolean isShowingEdgeLabels() {
    return m_bShowEdgeLabels;
  }

  /**
   * Turn on or off drawing of edge labels.
   * @param flag true for turning on labels, false for turning them off.
   */
  public void showEdgeLabels(boolean flag) {
    m_bShowEdgeLabels = flag;
  }

  /**
   * Return global element color.
   */
  public Color getGlobalElementColor() {
    return m_globalElementColor.getColor();
  }

  /**
   * Set global color of all elements.
   */
  public void setGlobalElementColor(Color color) {
    m_globalElementColor.setColor(color);
  }

  /**
   * Return global color of all element normals.
   */
  public Color getGlobalElementNormalColor() {
    return m_globalElementNormalColor.getColor();
  }

  /**
   * Set global color of all element normals.
   */
  public void setGlobalElementNormalColor(Color color) {
    // Element and vertex normals share their color.
    setGlobalVertexNormalColor(color);
  }

  /**
   * Set global color of all vertex normals.
   */
  @Override
  public void setGlobalVertexNormalColor(Color color) {
    // Also set element normal color.
    m_globalElementNormalColor.setColor(color);
    super.setGlobalVertexNormalColor(color);
  }

  /**
   * Return global edge color.
   */
  public Color getGlobalEdgeColor() {
    return m_globalEdgeColor.getColor();
  }

  /**
   * Set global color of all edges.
   */
  public void setGlobalEdgeColor(Color color) {
    m_globalEdgeColor.setColor(color);
  }

  /**
   * Get local texture coordinates of all elements. There is one PdVector for
   * each vertex of an element. Returns null if no element texture assigned.
   */
  public PdVector[][] getElementTextures() {
    return m_elementTexture;
  }

  /**
   * Get texture coordinates of vertices of elements.
   */
  @Override
  public PdVector[] getVertexTextures() {
    // First look for texture coordinates of core points (vertices).
    if (hasVertexTextures()) {
      return super.getVertexTextures();
    }
    // Then convert element texture coordinates to vertex texture coordinates.
    if (!hasElementTextures()) {
      return null;
    }
    // Returns the per-element texture vectors themselves, in the same flat order used by
    // setElementTexturesFromList.
    PdVector[] texture = new PdVector[getNumElementIndices()];
    int k = 0;
    for (int i = 0; i < m_numElements; i++) {
      int size = m_element[i].getSize();
      for (int j = 0; j < size; j++) {
        texture[k++] = m_elementTexture[i][j];
      }
    }
    return texture;
  }

  /**
   * Test whether labels of elements are shown.
   * @return true if element labels are shown, else false.
   */
  public boolean isShowingElementLabels() {
    return m_bShowElementLabels;
  }

  /**
   * Test whether element texture coordinate are shown.
   */
  public boolean isShowingElementTextures() {
    return m_bShowElementTexture;
  }

  /**
   * Test whether smooth coloring is enabled.
   */
  public boolean isShowingSmoothElementColors() {
    return m_bShowSmoothElementColors;
  }

  /**
   * Turn on or off smooth coloring of elements.
   */
  public void showSmoothElementColors(boolean flag) {
    m_bShowSmoothElementColors = flag;
  }

  /**
   * Test view mode of element color from vertex colors.
   */
  public boolean isShowingElementFromVertexColors() {
    return m_bShowElementColorFromVertices;
  }

  /**
   * Turn on or off viewing of element color from vertex colors.
   */
  public void showElementFromVertexColors(boolean flag) {
    m_bShowElementColorFromVertices = flag;
  }

  /**
   * Turn on or off drawing of labels of elements.
   * @param flag true for turning on labels, false for turning them off.
   */
  public void showElementLabels(boolean flag) {
    m_bShowElementLabels = flag;
  }

  /**
   * Assure arrays for element texture coordinates.
   */
  public void assureElementTextures() {
    // First check whether array of arrays.
    if (m_elementTexture == null) {
      // Capacity-sized so texture rows stay aligned with element slots after a reallocation;
      // m_element must have at least m_maxNumElements entries.
      m_elementTexture = new PdVector[m_maxNumElements][];
    }
    // New array of arrays if necessary.
    if (m_elementTexture.length != m_maxNumElements) {
      PdVector[][] old_texture = new PdVector[m_maxNumElements][];
      int min_length = m_elementTexture.length;
      if (min_length > m_maxNumElements) {
        min_length = m_maxNumElements;
      }
      for (int i = 0; i < min_length; i++) {
        old_texture[i] = m_elementTexture[i];
      }
      m_elementTexture = old_texture;
    }
    // Check each element.
    for (int i = 0; i < m_maxNumElements; i++) {
      m_elementTexture[i] = PdVector.realloc(m_elementTexture[i],
        m_element[i].getSize(), m_dimOfTextures);
    }
    // Check texture.
    if (m_texture == null) {
      setTexture(new PgTexture());
    }
  }

  /**
   * Make an element normal for a single element as the normalized sum of the
   * normalized cross products of consecutive edges. Works only if the geometry
   * dimension is 3. For non-convex elements it has to be ensured that the
   * enumeration order of the vertices of the elements is counterclockwise,
   * otherwise normals will point into the opposite direction.
   */
  protected boolean makeElementNormal(int index) {
    if (m_dim != 3) {
      return false;
    }
    PdVector dir1 = new PdVector(m_dim);
    PdVector dir2 = new PdVector(m_dim);
    PdVector normal = new PdVector(m_dim);
    // The normal is reset before any early return, so a failed call leaves a zero vector.
    m_elementNormal[index].setConstant(0.);
    int size = m_element[index].getSize();
    if (size < 2) {
      return false;
    }
    // Start with the edge from the second-to-last to the last vertex so that the first cross
    // product in the loop pairs that edge with the closing edge into vertex 0.
    PdVector p0 = m_vertex[m_element[index].m_data[(-2 + size) % size]];
    PdVector p1 = m_vertex[m_element[index].m_data[(-1 + size) % size]];
    dir1.sub(p1, p0);
    for (int j = 0; j < size; j++) {
      p0 = p1;
      p1 = m_vertex[m_element[index].m_data[j]];
      dir2.sub(p1, p0);
      // Degenerate corners, with collinear edges or a zero-length cross product, are skipped, so
      // they add nothing to the sum.
      boolean succ = normal.cross(dir1, dir2);
      dir1.copyArray(dir2);
      if (succ) {
        if (normal.normalize()) {
          m_elementNormal[index].add(normal);
        }
      }
    }
    m_elementNormal[index].normalize();
    return true;
  }

  /**
   * Assign texture coordinates of vertices of elements.
   * @param elementTexture List of Vectors with local vertex texture coordinates.
   */
  public void setElementTextures(PdVector[][] elementTexture) {
    if (m_bInstanceSharing) {
      m_elementTexture = elementTexture;
      return;
    }
    if (elementTexture == null) {
      m_elementTexture = null;
      return;
    }
    // Assert that provided array is long enough.
    if (elementTexture.length < m_numElements) {
      PsDebug.warning("void length of tex array");
      return;
    }
    // Assert that arrays for vertices of elements are long enough.
    for (int i = 0; i < m_numElements; i++) {
      if (elementTexture[i] == null ||
        elementTexture[i].length != m_element[i].getSize()) {
        PsDebug.warning("void length of texCoords[" + i + "]");
        return;
      }
    }
    // Assure right size of vecmath arrays.
    assureElementTextures();
    // Copy content.
    for (int i = 0; i < m_numElements; i++) {
      PdVector.copy(m_elementTexture[i], 0, elementTexture[i], 0,
        m_element[i].getSize());
    }
  }

  /**
   * Get length of a specific edge of an element.
   * @param elem index of element in the element list.
   * @param edge local index of the edge within the element.
   * @return length of the edge between local vertices edge+1 and edge+2.
   */
  public double getEdgeLength(int elem, int edge) {
    int[] ind = m_element[elem].m_data;
    // Edge k lies opposite local vertex k, so it joins vertices k+1 and k+2 modulo the element
    // size.
    return PdVector.dist(m_vertex[ind[(edge + 1) % ind.length]],
      m_vertex[ind[(edge + 2) % ind.length]]);
  }

  /**
   * Test whether a size is assigned to each edge.
   */
  public boolean hasEdgeSizes() {
    // Sizes count as present only when there is exactly one per edge star.
    if (m_edgeSize == null || m_edgeSize.getSize() != m_numEdgeStars) {
      return false;
    } else {
      return true;
    }
  }
  
  /**
   * Remove edge sizes, thereby using global edge size.
   */
  public void removeEdgeSizes() {
    setEdgeSizes(null);
  }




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
                        if(v.getBasedOn() == PgVectorField.ELEMENT_BASED)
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
            if (vF.getBasedOn() == PgVectorField.VERTEX_BASED)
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
			if(vecGeom.getBasedOn() != PgVectorField.ELEMENT_BASED) {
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


	
    
	/**
	 * Get global size.
	 * @return current global size.
	 */
	public double getGlobalElementNormalSize() {
		return m_globalElementNormalSize.getValue();
	}

	/**
	 * Set global size.
	 * @param size new global size.
	 */
	public void setGlobalElementNormalSize(double size) {
		setGlobalVertexNormalSize(size);
	}

   
   /**
    * Set global size for vertex and element (cell) normals.
    */ 
    public void setGlobalVertexNormalSize(double normalSize) {
        m_globalElementNormalSize.setValue(normalSize);
        super.setGlobalVertexNormalSize(normalSize);
    }
    
 
    /**
    * Get global edge size.
    */
    public double getGlobalEdgeSize() {
        return m_globalEdgeSize.getValue();
    }

    /**
     * Set global edge size. 
     * @param edgeSize new global edge size.
     */
    public void setGlobalEdgeSize(double edgeSize) {
        m_globalEdgeSize.setValue(edgeSize); 		
    }
    
    /**
     * Get number of edge stars.
     */
    public int getNumEdgeStars() {
        return m_numEdgeStars;
    }

    /**
     * Set number of edge stars.
     */
    protected void setNumEdgeStars(int num) {
        if (m_numEdgeStars == num)
            return;
        if (num != 0) {
            m_edgeStar =
                (PgEdgeStar[]) PuData.realloc(PgEdgeStar.class, m_edgeStar, num);
            for (int i = m_numEdgeStars; i < num; i++)
                m_edgeStar[i] = new PgEdgeStar();
        }
        else
            m_edgeStar = null;
        m_numEdgeStars = num;

        if (m_edgeColor != null)
            m_edgeColor = PdColor.realloc(m_edgeColor, num);
        if (m_edgeSize != null)
            m_edgeSize.setSize(num);
    }

    /**
     * Return edge structure of given edge.
     */
    public PgEdgeStar getEdgeStar(int ind) {
        if (ind < 0 || ind >= m_numEdgeStars) {
            PsDebug.warning("edge index out of range.");
            return null;
        }
        return m_edgeStar[ind];
    }

    /**
     * Set edge structure.
     */
    public boolean setEdgeStar(int index, PgEdgeStar edge) {
        if (index < 0 || edge == null) {
            PsDebug.warning("index out of range");
            return false;
        }
        if (index >= m_numEdgeStars) {
            PsDebug.warning(
                "index="
                    + index
                    + " > "
                    + m_numEdgeStars
                    + "=m_numEdgeStars, bad programming style");
            setNumEdgeStars(index + 1);
        }
        m_edgeStar[index].copy(edge);
        return true;
    }
    
    //-----------------------------------------------------------------------------
    // Population of Elements
    //-----------------------------------------------------------------------------

    /**
     * Refine globally, splitting each triangle into four triangles.
     */
    public boolean refineGlobalIntoFour() {
    	return refineGlobalIntoFour(true);
    }

    /**
     * Refine globally, splitting each triangle into four triangles.
     * @param bZoomVertex true: place new vertices at the edge midpoints.
     */
    public boolean refineGlobalIntoFour(boolean bZoomVertex) {
        // Splits every triangle into a centre child at the old index plus three corner children at
        // ele+numElem, ele+2*numElem and ele+3*numElem, where numElem is the old count. Example:
        // 10 triangles become 40, so triangle 2 yields 2, 12, 22 and 32. Each interior edge gets
        // exactly one new midpoint vertex, appended after the old vertices.
        int i, j;
        int numElem = m_numElements;
        int numVertex = m_numVertices;
        // Local corners 0..2 are the old vertices and 3..5 the midpoints of the sides opposite
        // corners 0..2. Row 0 is the centre child and row k+1 the child at old corner k, so
        // neighbour slot 0 of every corner child faces the centre.
        int[][] sub = {{3, 4, 5}, {0, 5, 4}, {1, 3, 5}, {2, 4, 3}};
        int[] sidebub = new int[6];
        int ind, edg, sid, ele;
        int istart, iend, numEdge;
        
        // Everything below assumes three vertices per element and three neighbours per element.
        // Any other element dimension is first triangulated in place, and the refinement gives up
        // if that fails.
        if (m_dimOfElements != 3 && !triangulate(this)) {
            PsDebug.error("initial triangulation failed");
            return false;
        }
        // calculate mean positions
        istart = numVertex;
        // Reads the edge count before setNumElements changes the element arrays, so the new
        // vertices from istart to iend-1 hold exactly one per edge.
        numEdge = getNumEdges();
        numVertex += numEdge;
        setNumVertices(numVertex);
        iend = numVertex;
        PdVector[][] texture = null;
        if (hasElementTextures()) {
        	// Keeps a reference to the old per-element textures because the element slots are
        	// rewritten further down. The one-slot dummy only keeps the variable non-null; it is
        	// never read when no element textures exist.
        	texture = getElementTextures();
        }
        else texture = new PdVector[1][1];
        numElem *= 4;
        setNumElements(numElem);
        // Make boundary polygons bigger to contain 2x oldSize-1 vertices
        if (m_bndList != null) {
            for (int b = 0; b < m_bndList.length; b++) {
                // Polygons tagged 2 are left alone here and in every later boundary pass. Untagged
                // polygons are stretched so their old vertices land on even positions, leaving the
                // odd slots free for midpoints. Example: 4 vertices become 7, at slots 0, 2, 4 and
                // 6. The copy runs backwards so no entry is overwritten before it has moved.
                if (m_bndList[b].hasTag(2))
                    continue;
                int size = m_bndList[b].getNumVertices();
                m_bndList[b].setNumVertices(2*size-1);
                for (i=size-1; i>=0; --i){
                    m_bndList[b].m_vertexInd.m_data[2*i] = m_bndList[b].m_vertexInd.m_data[i];
                }
            }

        }
        PiVector indA = new PiVector(numVertex-istart);
        PiVector indB = new PiVector(numVertex-istart);
        edg = istart-1;
        for (ele = numElem/4-1; ele >= 0; ele--) {
            for (sid = 0; sid < 3; sid++) {
                // An edge belongs to the element with the larger index, or to the lone element on
                // a boundary, where the neighbour is -1. Every midpoint pass walks the elements
                // downward with this same test, so each pass gives a shared edge the same vertex
                // index edg.
                if (m_neighbour[ele].m_data[sid] >= ele)
                    continue;
                edg++;
                // Guards against more edges being found than getNumEdges reported, which would
                // write past the new vertex array.
                if (edg == m_numVertices) {
                	PsDebug.error("internal error");
                    return false;  
                }
                // Side sid is opposite corner sid, so its end points are the two other corners.
                int i0 = m_element[ele].m_data[(sid + 3 - 1) % 3];
                int i1 = m_element[ele].m_data[(sid + 1) % 3];
                // Records both end points of each midpoint, so vertex-based vector fields can be
                // interpolated after the elements have been overwritten.
                indA.setEntry(edg-istart, i0);
                indB.setEntry(edg-istart, i1);
                if (bZoomVertex)
                	m_vertex[edg].blend(0.5, m_vertex[i0], 0.5, m_vertex[i1]);
            }
        }
        if (hasVertexColors()) {
        	edg = istart-1;
            for (ele = numElem/4-1; ele >= 0; ele--) {
                for (sid = 0; sid < 3; sid++) {
                    if (m_neighbour[ele].m_data[sid] >= ele)
                        continue;
                    edg++;
                    setVertexColor(edg, PdColor.blend(0.5, getVertexColor(m_element[ele].m_data[(sid + 3 - 1) % 3]), 0.5, getVertexColor(m_element[ele].m_data[(sid + 1) % 3])));
                }
            }  
        }
        if (hasVertexNormals()) {
        	edg = istart-1;
        	PdVector nor;
            for (ele = numElem/4-1; ele >= 0; ele--) {
                for (sid = 0; sid < 3; sid++) {
                    if (m_neighbour[ele].m_data[sid] >= ele)
                        continue;
                    edg++;
                    nor = PdVector.blendNew(0.5, getVertexNormal(m_element[ele].m_data[(sid + 3 - 1) % 3]), 0.5, getVertexNormal(m_element[ele].m_data[(sid + 1) % 3]));
                    // The average of two unit normals is shorter than one, or zero if they point
                    // opposite ways, so it is normalized again.
                    nor.normalize();
                    setVertexNormal(edg, nor);
                }
            }   
        }
        if (hasVertexTextures()) {
        	PdVector[]vecTex = getVertexTextures();
        	edg = istart-1;
            for (ele = numElem/4-1; ele >= 0; ele--) {
                for (sid = 0; sid < 3; sid++) {
                    if (m_neighbour[ele].m_data[sid] >= ele)
                        continue;
                    edg++;
                    vecTex[edg] = PdVector.blendNew(0.5, vecTex[m_element[ele].m_data[(sid + 3 - 1) % 3]], 0.5, vecTex[m_element[ele].m_data[(sid + 1) % 3]]);
                }
            } 	  
        }
           
        boolean hasBnd = hasBoundary();

        // set new indices
        edg = istart-1;
        for (ele = numElem/4-1; ele >= 0; ele--) {
            for (sid = 0; sid < 3; sid++) {
                sidebub[sid] = m_element[ele].m_data[sid];
                // The neighbour with the higher index owns this edge and has already been
                // rewritten by the downward loop. The midpoint is found in that neighbour's new
                // corner that faces back to ele, at its slot 3..5.
                if (m_neighbour[ele].m_data[sid] >= ele) {
                    ind = m_neighbour[ele].m_data[sid];
                    for (int l = 0; l < 3; l++) {
                        if (m_neighbour[ind].m_data[l] == ele) {
                            sidebub[sid + 3] = m_element[ind].m_data[l];
                            break;
                        }
                    }
                }
                else { // check if a boundary vertex is on this edge
                    int i0 = m_element[ele].m_data[(sid + 3 - 1) % 3];
                    int i1 = m_element[ele].m_data[(sid + 1) % 3];
                    edg++;
                    sidebub[sid + 3] = edg;
                    // Only boundary edges, those with neighbour -1, have a midpoint to place into
                    // a boundary polygon.
                    if (m_neighbour[ele].m_data[sid] != -1)
                        continue;
                    if (!hasBnd)
                        continue;
                    int done = 0;
                    for (int b = 0; b < m_bndList.length && done == 0; b++) {
                        if (m_bndList[b].hasTag(2))
                            continue;
                        int size = m_bndList[b].getNumVertices();
                        // Searches old consecutive vertices, two slots apart, in either direction,
                        // and stores the midpoint in the odd slot between them.
                        for (j = 0; j < size - 2; j += 2) {
                            if (m_bndList[b].m_vertexInd.m_data[j]
                                == i0
                                && m_bndList[b].m_vertexInd.m_data[j + 2] == i1
                                || (m_bndList[b].m_vertexInd.m_data[j]
                                    == i1
                                    && m_bndList[b].m_vertexInd.m_data[j + 2]
                                        == i0)) {
                                m_bndList[b].m_vertexInd.m_data[j + 1] = edg;
                                done = 1;
                                break;
                            }
                        }
                    }
                    if (done == 0) {
                    	PsDebug.warning("boundary edge not found\n\tEdge = (" + i0 + ", " + i1 + ")");
                    }
                }
            }
            for (i = 0; i < 4; i++) {
                for (j = 0; j < 3; j++) {
                    // The centre child is written last in terms of use, since it reuses ele's
                    // slot; sidebub already holds every index that is needed.
                    m_element[ele + i * numElem / 4].m_data[j] =
                        sidebub[sub[i][j]];
                }
            }
        }
        // set new neighbours
        for (ele = 0; ele < numElem / 4; ele++) {
            for (sid = 0; sid < 3; sid++) {
                // The corner children ta and tb both touch old side (sid+2)%3 of ele. Their outer
                // neighbours are the corner children of nb that share the same first vertex. j
                // stops at 4 only if no match exists.
                int ta = ele + (sid + 1) * numElem / 4;
                int tb = ele + ((sid + 1) % 3 + 1) * numElem / 4;
                int nb = m_neighbour[ele].m_data[(sid + 2) % 3];
                if (nb == -1) {
                    m_neighbour[ta].m_data[2] = -1;
                    m_neighbour[tb].m_data[1] = -1;
                    continue;
                }
                j = 1;
                while (m_element[nb + j * numElem / 4].m_data[0]
                    != m_element[ta].m_data[0]
                    && (++j < 4))
                    ;
                m_neighbour[ta].m_data[2] = nb + j * numElem / 4;
                j = 1;
                while (m_element[nb + j * numElem / 4].m_data[0]
                    != m_element[tb].m_data[0]
                    && (++j < 4))
                    ;
                m_neighbour[tb].m_data[1] = nb + j * numElem / 4;
            }
        }
        // assign new neighbours center element
        for (ele = 0; ele < numElem / 4; ele++) {
            for (sid = 0; sid < 3; sid++) {
                // Replaces the old outer neighbours of the centre child with its three corner
                // siblings. This must come after the loop above, which still reads the old
                // m_neighbour[ele].
                m_neighbour[ele].m_data[sid] = ele + (sid + 1) * numElem / 4;
                m_neighbour[ele + (sid + 1) * numElem / 4].m_data[0] = ele;
            }
        }
        // refine element colors
        if (hasElementColors()) {
        	Color[] col = getElementColors();
            for (ele = 0; ele < numElem / 4; ele++) {
            	// Each child keeps its parent's colour, back colour and element normal, because
            	// the split keeps every child in the parent's plane.
            	setElementColor(ele + numElem / 4, col[ele]);
            	setElementColor(ele + 2 * numElem / 4, col[ele]);
            	setElementColor(ele + 3 * numElem / 4, col[ele]);
            } 
        } 
        // refine element back colors
        if (m_elementBackColor != null) {
        	Color[] col = getElementBackColors();
            for (ele = 0; ele < numElem / 4; ele++) {
            	setElementBackColor(ele + numElem / 4, col[ele]);
            	setElementBackColor(ele + 2 * numElem / 4, col[ele]);
            	setElementBackColor(ele + 3 * numElem / 4, col[ele]);
            } 
        }    
        if (hasElementNormals()) {
        	PdVector[] col = getElementNormals();
            for (ele = 0; ele < numElem / 4; ele++) {
            	setElementNormal(ele + numElem / 4, col[ele]);
            	setElementNormal(ele + 2 * numElem / 4, col[ele]);
            	setElementNormal(ele + 3 * numElem / 4, col[ele]);
            }
        }
        // refine all associated vector fields
        int numVf = getNumVectorFields();
        for (int v=0; v<numVf; v++) {
        	PgVectorField vf = getVectorField(v);
            // Based on 0 means one vector per vertex, and midpoint vectors are averaged from the
            // recorded end points. Other vector fields have one vector per element and are copied
            // to all four children.
            if (vf.getBasedOn() == PgVectorField.VERTEX_BASED) {
                vf.setNumVectors(numVertex);
                PdVector[] vecO = vf.getVectors();
                for (i=istart; i<iend; i++){
                    vecO[i].blend(0.5, vecO[indA.getEntry(i-istart)], 0.5, vecO[indB.getEntry(i-istart)]);
                }
            }
            else {
            	vf.setNumVectors(numElem);
                for (ele = 0; ele < numElem / 4; ele++) {
                    PdVector vec = vf.getVector(ele);
            	    vf.setVector(ele + numElem / 4, vec);
            	    vf.setVector(ele + 2 * numElem / 4, vec);
            	    vf.setVector(ele + 3 * numElem / 4, vec);            	
                }
            }
        }
        
        // refine element textures
        if (hasElementTextures()) {
        	PdVector[][] vecO = getElementTextures();
        	PdVector[]vec = new PdVector[6];
            for (ele = 0; ele < numElem / 4; ele++) {
            	vec[0] = PdVector.copyNew(texture[ele][0]);
            	vec[1] = PdVector.copyNew(texture[ele][1]);
            	vec[2] = PdVector.copyNew(texture[ele][2]);
            	vec[3] = PdVector.blendNew(0.5, texture[ele][1], 0.5, texture[ele][2]);
            	vec[4] = PdVector.blendNew(0.5, texture[ele][2], 0.5, texture[ele][0]);
            	vec[5] = PdVector.blendNew(0.5, texture[ele][0], 0.5, texture[ele][1]);
            	for (i=0; i<4; i++) {
            		if (i!=0) {
            		    int bb = i*numElem / 4+ele;
            		    // Corner children are new slots that need their own arrays. The centre
            		    // child reuses its slot, but all of its entries are overwritten.
            		    vecO[bb] = new PdVector[3];
            		}
            	    for (j=0; j<3; ++j) {
            		    vecO[i*numElem / 4+ele][j] = PdVector.copyNew(vec[sub[i][j]]);
            	    }
            	}
            }
        }
                
        if (m_bndList != null) {
            for (int b = 0; b < m_bndList.length; b++) {
                if (m_bndList[b].hasTag(2))
                    continue;
                // If a boundary polygon cannot rebuild its element indices, all boundaries are
                // dropped, yet the refinement itself still counts as a success.
                if (!m_bndList[b].makeElementInd()) {
                    removeBoundaries();
                    return true;
                }
            }
        }
        return true;
    }

    /** 
     * Intersection with Projection Line for line and surface (not volume field).
     * @param start base point of the ray.
     * @param ray   direction of the ray.
     */
    public PvPickEvent intersectionWithLine(PdVector start, PdVector ray) {
        if (m_dim != 2 && m_dim != 3) {
            return null;
        }
        if (ray == null || ray.getSize() != 3 || start == null || start.getSize() != 3) {
            PsDebug.warning("missing or wrong dimension of ray");
            return null;
        }
        int i;
        // Start and ray direction in model coords
        PdVector ns = new PdVector(3);
        PdVector nr = new PdVector(3);
        // The ray is moved into model coordinates and normalized, so dist is measured along a unit
        // direction in model space.
        PgGeometry.convertWorldToModel(this, start, ray, ns, nr);
        nr.normalize();
       
        PdVector norm = new PdVector(3);
        PdVector normMin = new PdVector(3);
        // Best values of found intersection
        int indv = -1;
        int ind = -1;
        int it = -1;
        double distMin = Double.MAX_VALUE;
        double distTmp = Double.MAX_VALUE;
        double dist;
        PdVector rvec = new PdVector(3);
        PdVector rvecTmp;
        // For planar meshes the hit is tested in 2D, and the plane is taken as z = 0 through the
        // first vertex.
        if (m_dim == 2) {
            rvecTmp = new PdVector(2);
        }
        else {
            rvecTmp = rvec;
        }
        PdVector pnt = new PdVector(3);
        PdBary bary = new PdBary(3);
        PdBary baryT = new PdBary(3);
        PdVector pflat = null;
        if (m_dim == 2) {
            pflat = new PdVector(3);
        }
        // Only three slots are used: one triangle of a fan at a time.
        PdVector points[] = new PdVector[getMaxDimOfElements()];
        boolean hasNormal = hasElementNormals();
        // search for the closest element containing the intersection point
        for (i = 0; i < m_numElements; i++) {
            int numVert = m_element[i].getSize();
            if (numVert < 3) {
                continue;
            }
            points[0] = m_vertex[m_element[i].m_data[0]];
            if (m_dim == 2) {
                pflat.copyArray(points[0]);
                norm.set(0., 0., 1.);
            }
            else {
                pflat = points[0];
            }
            // A polygon is tested as the fan (0, j, j+1). With stored element normals, the same
            // normal is used for every triangle of the fan.
            for (int j = 1; j < numVert - 1; j++) {
                points[1] = m_vertex[m_element[i].m_data[j]];
                points[2] = m_vertex[m_element[i].m_data[j + 1]];
                if (m_dim != 2) {
                    if (hasNormal)
                        norm = m_elementNormal[i];
                    else if (!norm.normalOfPlane(points[0], points[1], points[2]))
                        continue;
                }
                // find intersection pnt for this facette of element
                dist = PuVectorGeom.intersectionOfLineAndPlane(rvec, ns, nr, pflat, norm);
                // A hit is skipped unless it lies strictly nearer than the best found so far, so
                // the first of equal hits wins.
                if (dist >= distMin)
                    continue;
                if (m_dim == 2) {
                    rvecTmp.m_data[0] = rvec.m_data[0];
                    rvecTmp.m_data[1] = rvec.m_data[1];
                }
                PdBary.getBary(baryT, rvecTmp, points);
                if (baryT.isInside()) {
                    distMin = dist;
                    distTmp = dist;
                    indv = i;
                    ind = j;
                    bary.copy(baryT);
                    bary.setElementInd(indv);
                    normMin.copy(norm);
                    pnt.copy(rvec);
                    // find the vertex with biggest part of it belonging to
                    if (Math.abs(1. - baryT.getEntry(0)) < 0.1)
                        it = m_element[indv].getEntry(0);
                    else if (Math.abs(1. - baryT.getEntry(1)) < 0.1)
                        it = m_element[indv].getEntry(j);
                    else if (Math.abs(1. - baryT.getEntry(2)) < 0.1)
                        it = m_element[indv].getEntry(j + 1);
                }
            }
        }
        if (indv == -1) {
            return null;
        }
        PvPickEvent pick = new PvPickEvent(m_dim);
        pick.setGeometry(this);
        pick.setVertex(pnt);
        pick.setDistance(distTmp);
        pick.setHorDistance(0.);
        pick.setElementInd(indv);
        pick.setElementSubInd(ind);
        pick.setBary(bary);
        pick.setVertexInd(it);
        pick.setViewBase(start);
        pick.setViewDir(ray);
        pick.setNormal(normMin);
        return pick;
    }
    //-----------------------------------------------------------------------------
    // Neighbours
    //-----------------------------------------------------------------------------

    /**
     * Get neighbour-array for element of given index.
     */
    public PiVector getNeighbour(int iElement) {
        if (m_neighbour == null
        	|| iElement < 0
            || iElement >= m_numElements) {
            return null;
        }
        return m_neighbour[iElement];
    }

    /**
     * Set neighbour-array for element of given index, i.e. for each element
     * the neighbours of the opposite of each vertex.
     */
    public boolean setNeighbour(int iElement, PiVector neighbour) {
        if (iElement < 0 || iElement >= m_numElements) {
            PsDebug.warning("element index out of range, ind = " + iElement);
            return false;
        }
        if (neighbour == null
            || neighbour.getSize() != m_element[iElement].getSize()) {
            PsDebug.warning(
                "size of given neighbour array does not match size of existing element, elemInd = "
                    + iElement);
            return false;
        }
        m_neighbour[iElement].copyArray(neighbour);
        return true;
    }

    //-----------------------------------------------------------------------------
    // EDGES
    //-----------------------------------------------------------------------------

    /**
     * Get element edge vertex indices by edge index.
     * @param edgeInd index of edge.
     * @return array of edge end vertex indices.
     */
    public PiVector getEdge(int edgeInd) {
        // The index is not range checked.
        return m_edgeStar[edgeInd];
    }

    /**
     * Get edge index from element and element edge index.
     * @param elementInd index of element.
     * @param elementEdgeInd index of edge of element.
     * @return index of edge.
     */
    public int getElementEdge(int elementInd, int elementEdgeInd) {
        if (m_elementEdge == null) {
            PsDebug.warning("Edges not initialized.");
            return -1;
        }
        if (elementInd < 0 || m_numElements <= elementInd) {
            PsDebug.warning("element index out of range.");
            return -1;
        }
        return m_elementEdge[elementInd].getEntry(elementEdgeInd);
    }

    /**
     * Get egdestar defined by given edge vertices.
     * @param iIndex edge end point index.
     * @param jIndex edge end point index.
     */
    public PgEdgeStar getEdge(int iIndex, int jIndex) {
        PgEdgeStar edgeStar = null;
        
        for (int i = 0; i < m_numElements; i++) {
            int[] elem = m_element[i].m_data;
            if (elem == null)
                continue;
            int eSize = elem.length;
            for (int k = 0; k < eSize; k++) {
                if (elem[k] == iIndex) {
                    // check k+1
                    int kp = (k + 1) % eSize;
                    int km = (k - 1 + eSize) % eSize;
                    int kObt;
                    // kObt is the corner opposite the edge in a triangle. For larger polygons it
                    // is only the corner next to the edge on its far side.
                    if ( elem[kp] == jIndex) {
                    	kObt = km; // take the other
                    } else if ( elem[km] == jIndex) {
                    	kObt = (k - 2 + eSize) % eSize;
                    } else {
                    	continue;
                    }
                    
                    if (edgeStar == null) {
                        // create empty edge
                        edgeStar = new PgEdgeStar(iIndex, jIndex);
                    }
                    edgeStar.addElement(i,kObt);
                }
            }
        }
        return edgeStar;
    }

    /**
     * Build triangle from corner vertices.
     * @param corner = the corner vertices of the triangle.
     * @param n      = the number of vertices per side of the triangle.
     */
    public void buildTriangle(PdVector[] corner, int n) {
        if (corner == null || corner.length < 3) {
            PsDebug.warning("no initial vertices or wrong number");
            return;
        }

        // initialize sizes
        int numVert = n * (n + 1) / 2;
        int numElem = (n - 1) * (n - 1);
        setNumVertices(numVert);
        setNumElements(numElem);

        // Build vertices row by row, each row between a point on the
        // side from corner 0 to 1 and a point on the side from corner 2 to 1,
        // with one vertex less per row.
        double fy, fx;
        PdVector p1 = new PdVector(m_dim);
        PdVector p2 = new PdVector(m_dim);
        numVert = 0;
        for (int iy = 0; iy < n; iy++) {
            fy = (double) iy / (n - 1);
            p1.blend(1. - fy, corner[0], fy, corner[1]);
            p2.blend(1. - fy, corner[2], fy, corner[1]);
            m_vertex[numVert++].copy(p1);
            for (int ix = 1; ix < n - iy; ix++) {
                fx = (double) ix / (n - 1 - iy);
                m_vertex[numVert++].blend(1. - fx, p1, fx, p2);
            }
        }
        makeTriangleConn(n);
        makeTriangleBnd(n);
    }

	/**
	 * Check whether to-be-highlighted (tagged) edges are displayed.
	 * */
	public boolean isShowingTaggedEdges() {
	    return m_bShowTaggedEdges;
	}
	
	/**
	 * Display to-be-highlighted (tagged) edges.
	 * */
	public void showTaggedEdges(boolean showTaggedEdges){
	    m_bShowTaggedEdges = showTaggedEdges;
	}
	
/** Check whether back faces are displayed.
 * */
public boolean isShowingBackface() {
    return m_bShowBackface;
}

/** Display backface.
 * */
public void showBackface(boolean showBack){
  m_bShowBackface = showBack;
}



    /**
     * Flip edges of a triangulation where the two angles opposite to the
     * edge sum up to more than the other two angles of the adjacent
     * triangles. Passes are repeated until no edge is flipped anymore.
     */
    public void flipEdges() {
        if( m_dimOfElements != 3 ) {
            PsDebug.warning("valid for triangulations only");
            return;
        }
        // Element textures are tied to per-element vertex order, which flipping would rearrange.
        if( hasElementTextures() ) {
            PsDebug.warning("flip edges not valid when surface has element textures");
            return;
        }
        // Valences are taken once and then updated incrementally with each flip.
        PiVector vertexValence = getVertexValence(this);
        PdVector[] quad = new PdVector[4];
        int bFlipped = 1;
        double[] angle = new double[4];
        int numFlips = 0;
        int numPasses = 0;
        int numSkipped = 0;
        // element and its three neighbours
        PiVector star = new PiVector(4);
        while( bFlipped != 0 ) {
            // Caps the passes at 10. After that the method returns with the warning, and it also
            // skips the boundary and normal updates below.
            if( ++numPasses > 10 ) {
                PsDebug.warning("too many passes, num = " + numPasses);
                return;
            }
            bFlipped = 0;
            for (int n = 0; n < m_numElements; n++) {
                // skip elements which are adjacent to the same element twice
                int bDegenerate = 0;
                star.setConstant(-1);
                star.setEntry(0, n);
                for (int k = 1; k < 4; k++) {
                    // The star collects n and its neighbours. A repeated neighbour means n touches
                    // the same element along two edges, and such elements are not touched.
                    if( m_neighbour[n].m_data[k - 1] != -1
                            && star.getIndexOf(m_neighbour[n].m_data[k - 1]) > -1 ) {
                        bDegenerate = 1;
                        break;
                    }
                    star.setEntry(k, m_neighbour[n].m_data[k - 1]);
                }
                if( bDegenerate == 0 ) {
                    for (int k = 0; k < 3; k++) {
                        int nb = m_neighbour[n].m_data[k];
                        // visit each inner edge only once
                        if( nb == -1 || nb > n )
                            continue;
                        int loc1 = (k + 1) % 3;
                        int loc2 = (k + 2) % 3;
                        // oppLoc is the local index in nb of its vertex opposite the shared edge.
                        int oppLoc = getOppVertexLocInd(n, k);
                        int nbLoc1 = (oppLoc + 1) % 3;
                        int nbLoc2 = (oppLoc + 2) % 3;
                        // Orientation of nb may be opposite to n. The local indices in nb are
                        // swapped so that nbLoc1 refers to the same vertex as loc1.
                        if( m_element[n].m_data[loc1] == m_element[nb].m_data[nbLoc1] ) {
                            nbLoc1 = (oppLoc + 2) % 3;
                            nbLoc2 = (oppLoc + 1) % 3;
                        }
                        // If the far vertices of n and nb are the same vertex, the new diagonal
                        // would be a loop, so the pair is skipped.
                        if( m_element[n].m_data[k] == m_element[nb].m_data[oppLoc] ) {
                            numSkipped++;
                        } else if( !m_vertex[m_element[n].m_data[loc1]].hasTag(1)
                                || !m_vertex[m_element[n].m_data[loc2]].hasTag(1) ) {
                            int nb1 = m_neighbour[nb].m_data[nbLoc1];
                            int nb2 = m_neighbour[nb].m_data[nbLoc2];
                            // Skips the flip if nb's other two neighbours coincide, or if either
                            // is already in the star of n. Flipping there would create a duplicate
                            // edge or a degenerate adjacency.
                            if( nb1 > -1 && nb1 == nb2 || nb1 > -1 && star.getIndexOf(nb1) > -1
                                    || nb2 > -1 && star.getIndexOf(nb2) > -1 ) {
                                numSkipped++;
                            } else if( vertexValence.getEntry(m_element[n].m_data[loc1]) > 4
                                    && vertexValence.getEntry(m_element[n].m_data[loc2]) > 4 ) {
                                // only flip if both edge vertices keep a valence of at least 4
                                quad[0] = m_vertex[m_element[n].m_data[k]];
                                quad[1] = m_vertex[m_element[n].m_data[loc1]];
                                quad[2] = m_vertex[m_element[nb].m_data[oppLoc]];
                                quad[3] = m_vertex[m_element[n].m_data[loc2]];
                                PdVector.angle(angle, quad);
                                // A flip is made when the two angles facing the shared edge sum to
                                // more than the other two. For example, opposite angles of 100 and
                                // 100 against 80 and 80 cause a flip. The flip replaces the
                                // longer-angled diagonal.
                                if( angle[0] + angle[2] > angle[1] + angle[3] ) {
                                    numFlips++;
                                    bFlipped = 1;
                                    // Valence is kept up to date during the pass, so later flips
                                    // in the same pass see the new counts. The two far vertices
                                    // gain the new edge and the two old edge vertices lose it.
                                    vertexValence.m_data[m_element[n].m_data[k]]++;
                                    vertexValence.m_data[m_element[n].m_data[loc1]]--;
                                    vertexValence.m_data[m_element[n].m_data[loc2]]--;
                                    vertexValence.m_data[m_element[nb].m_data[oppLoc]]++;
                                    int outer1;
                                    // The element beyond edge (k, loc2) of n moves to nb, so its
                                    // back pointer is changed before n's own neighbour slots are
                                    // overwritten.
                                    if( (outer1 = m_neighbour[n].m_data[loc1]) > -1 )
                                        m_neighbour[outer1].m_data[getOppVertexLocInd(n, loc1)] = nb;
                                    int outer2;
                                    // Likewise, the element beyond the matching edge of nb moves
                                    // to n.
                                    if( (outer2 = m_neighbour[nb].m_data[nbLoc1]) > -1 )
                                        m_neighbour[outer2].m_data[getOppVertexLocInd(nb, nbLoc1)] = n;
                                    // Triangle n swaps its vertex loc2 for the far vertex of nb,
                                    // and nb swaps its vertex nbLoc2 for vertex k of n. Both
                                    // triangles keep the new diagonal between those two vertices.
                                    m_element[n].m_data[loc2] = m_element[nb].m_data[oppLoc];
                                    // Rewires the two triangles onto the new diagonal. The outer
                                    // neighbours were already repointed above, because the lines
                                    // below overwrite the slots those lookups read.
                                    m_element[nb].m_data[nbLoc2] = m_element[n].m_data[k];
                                    // The neighbour of nb across from nbLoc1 now borders n across
                                    // from k. This must be read before the following line
                                    // overwrites the slot.
                                    m_neighbour[n].m_data[k] = m_neighbour[nb].m_data[nbLoc1];
                                    m_neighbour[nb].m_data[oppLoc] = m_neighbour[n].m_data[loc1];
                                    // After the flip, n and nb face each other across the new
                                    // diagonal. The old neighbour slots k and oppLoc were
                                    // reassigned above.
                                    m_neighbour[n].m_data[loc1] = nb;
                                    m_neighbour[nb].m_data[nbLoc1] = n;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Boundary polygons not tagged 2 rebuild their element indices, since flips change which
        // elements sit at the boundary.
        for (int i = 0; m_bndList != null && i < m_bndList.length; i++) {
            if( !m_bndList[i].hasTag(2) )
                m_bndList[i].makeElementInd();
        }
        // Normals are recomputed only if they already exist, because the triangles changed.
        if( hasElementNormals() )
            makeElementNormals();
        if( hasVertexNormals() )
            makeVertexNormals();
    }

    /**
     * Get number of boundary edges. Without neighbour information all edges
     * are counted.
     */
    public int getNumBoundaryEdges() {
        int num = 0;
        if( m_neighbour == null ) {
            // Without neighbour data, every element edge is treated as a boundary edge.
            for (int n = 0; n < m_numElements; n++)
                num += m_element[n].getSize();
            return num;
        }
        for (int n = 0; n < m_numElements; n++) {
            int kmax = m_element[n].getSize();
            for (int k = 0; k < kmax; k++) {
                if( m_neighbour[n].m_data[k] == -1 )
                    num++;
            }
        }
        return num;
    }

    /**
     * Get number of edges, each inner edge counted once. Without neighbour
     * information all element edges are counted.
     */
    public int getNumEdges() {
        int num = 0;
        if( m_neighbour == null ) {
            for (int n = 0; n < m_numElements; n++)
                num += m_element[n].getSize();
            return num;
        }
        for (int n = 0; n < m_numElements; n++) {
            int kmax = m_element[n].getSize();
            for (int k = 0; k < kmax; k++) {
                // An inner edge is counted only from the side with the larger index. Boundary
                // entries (-1) are always less than n and so count once.
                if( m_neighbour[n].m_data[k] < n )
                    num++;
            }
        }
        return num;
    }

    public boolean isShowingSmoothLighting() {
        return m_bShowSmoothLighting;
    }

    public void showSmoothLighting(boolean show) {
        m_bShowSmoothLighting = show;
    }

    /**
     * Get number of defined polygon boundaries.
     */
    public int getNumBoundaries() {
        // Deleted polygons are purged first, so the count excludes them.
        removeDeletedBoundaries();
        if( m_bndList == null )
            return 0;
        else
            return m_bndList.length;
    }

    /**
     * Get method to obtain an boolean, which indicates whether in displaying
     * only tagged boundary polygons are to be shown or if all of them are to be
     * shown.
     */
    public boolean isShowingTaggedBoundaries() {
        return m_bShowTaggedBoundaries;
    }

    /**
     * Set method to set a boolean, therefore only tagged boundary polygons are
     * displayed if the boolean is set true or if all of them have to be
     * displayed.
     */
    public void showTaggedBoundaries(boolean show) {
        m_bShowTaggedBoundaries = show;
    }

    public void computeSnail(int nlu, int nlv, double glue) {
        if( m_dim < 3 ) {
            PsDebug.warning("vertex dimension = " + m_dim + " too small.");
            return;
        }
        super.computeSnail(nlu, nlv, glue);
        makeQuadrConn(nlu, nlv);
        makeQuadrBnd(nlu, nlv);
    }

    public void markBoundary() {
        if( m_numVertices == 0 )
            return;   // dont mark empty geoms
        // The neighbour array must match the element array length, otherwise the topology is
        // treated as unusable.
        if( m_neighbour != null && m_neighbour.length != m_element.length ) {
            PsDebug.warning("void neighbour structure");
            return;
        }

        if( m_neighbour == null ) {
            // Mark all vertices as boundary if no info is present
            for (int i = 0; i < m_numVertices; i++) {
                // Tag 14 marks boundary vertices. With no neighbour data every vertex is marked.
                m_vertex[i].setTag(14);
            }
            return;
        }

        // First clear tags of all previous boundary vertices
        for (int i = 0; i < m_numVertices; i++)
            m_vertex[i].clearTag(14);

        for (int n = 0; n < m_numElements; n++) {
            int kmax = m_neighbour[n].getSize();
            for (int k = 0; k < kmax; k++) {
                if( m_neighbour[n].m_data[k] < 0 ) {
                    // In a conforming mesh the edge opposite vertex k joins vertices k+1 and k+2.
                    // In non-conforming meshes, entry k refers to the edge starting at vertex k.
                    if( isConforming() ) {// mark all nodes contributing to
                                          // boundary edge
                        m_vertex[m_element[n].m_data[(k + 1) % kmax]]
                                .setTag(14);
                        m_vertex[m_element[n].m_data[(k + 2) % kmax]]
                                .setTag(14);
                    } else { // mark initial coded edge nodes as boundary nodes
                        m_vertex[m_element[n].m_data[k]]
                                .setTag(14);
                    }
                }
            }
        }
    }

    public boolean makeNeighbour() {
        // For an empty or non-conforming mesh, neighbours are left untouched and the call counts
        // as success.
        if( m_numElements <= 0 || m_bConforming == false )
            return true;

        // Make sure there is space for neighbour array:
        assureNeighbours();

        // get edge star information
        PgEdgeStar[] edgeStar = makeEdgeStars();
        // transform edge star info to neighbour structure
        if( edgeStar == null )
            return false;

        int maxValence = 0;
        int valence;
        for (int i = 0; i < edgeStar.length; i++) {
            int elemInd[] = edgeStar[i].getElementInd();
            if( elemInd != null ) {
                valence = edgeStar[i].getValence();
                if( valence > maxValence )
                    maxValence = valence;
                // Valence is the number of elements sharing the edge: 1 means boundary, 2 means an
                // ordinary inner edge.
                if( valence == 1 ) { // boundary edge
                    m_neighbour[elemInd[0]].m_data[edgeStar[i].m_neighbourLocInd[0]]
                            = -1;

                } else if( valence == 2 ) { // inner edge
                    m_neighbour[elemInd[0]].m_data[edgeStar[i].m_neighbourLocInd[0]]
                            = elemInd[1];
                    m_neighbour[elemInd[1]].m_data[edgeStar[i].m_neighbourLocInd[1]]
                            = elemInd[0];

                } else if( valence > 2 ) {
                    // Find the most planar pair and make
                    // Neighbours accordingly.
                    // most planar pair is simply those most facing each other.
                    int l0 = 0, l1 = 1;
                    // This branch is disabled by "false &&", so every edge shared by more than two
                    // elements always ends up with -1 on all sides.
                    if( false && hasElementNormals() ) {
                        double mostPlanar = -2;
                        for (int j = 0; j < valence; j++) {
                            PdVector normi = m_elementNormal[elemInd[j]];
                            for (int k = j + 1; k < valence; k++) {
                                double p = PdVector.dot(normi,
                                        m_elementNormal[elemInd[k]]);
                                if( p > mostPlanar ) {
                                    mostPlanar = p;
                                    l0 = j;
                                    l1 = k;
                                }
                            }
                        }
                        // Make all neighbours from this edge -1
                        for (int j = 0; j < valence; j++) {
                            m_neighbour[elemInd[j]].m_data[edgeStar[i].m_neighbourLocInd[j]]
                                    = -1;
                        }
                        // Finally, set neighbours of two most planar elements to
                        // each other.
                        m_neighbour[elemInd[l0]].m_data[edgeStar[i].m_neighbourLocInd[l0]]
                                = elemInd[l1];
                        m_neighbour[elemInd[l1]].m_data[edgeStar[i].m_neighbourLocInd[l1]]
                                = elemInd[l0];
                        // second pair if valence==4
                        if( valence == 4 ) {
                            int l2 = -1;
                            for (int j = 0; j < valence; j++) {
                                if( l2 == -1 && j != l0 && j != l1 ) {
                                    l2 = j;
                                    break;
                                }
                            }
                            int l3 = -1;
                            for (int j = 0; j < valence; j++) {
                                if( l3 == -1 && j != l2 && j != l0 && j != l1 ) {
                                    l3 = j;
                                    break;
                                }
                            }
                            m_neighbour[elemInd[l2]].m_data[edgeStar[i].m_neighbourLocInd[l2]]
                                    = elemInd[l3];
                            m_neighbour[elemInd[l3]].m_data[edgeStar[i].m_neighbourLocInd[l3]]
                                    = elemInd[l2];
                        }
                    } else { // don't have a structure to find most planar pair
                             // of normals. Just set all Neighbours to -1.
                        for (int j = 0; j < valence; j++)
                            m_neighbour[elemInd[j]].m_data[edgeStar[i].m_neighbourLocInd[j]]
                                    = -1;

                    }
                }
            }
        }

        // for statistics!
        if( maxValence > 2 ) {
            PsDebug.message("Geometry " + getName() +
                    " has edge with multiple elements, num = " + maxValence,
                    false);
        }
        return true;
    }

    /**
     * Returns the max number of valid vertices of the elements. This is equal
     * to m_dimOfElements unless this is -1. Else the max over
     * all elements of their vertex number is computed.
     */
    public int getMaxDimOfElements() {
        if( m_dimOfElements != -1 )
            return m_dimOfElements;

        int size, imax = 0;
        for (int n = 0; n < m_numElements; n++) {
            size = m_element[n].getSize();
            if( size > imax )
                imax = size;
        }
        return imax;
    }

    /**
     * Checks whether defined element texture coordinates are
     * valid, i.e. not null and sensible array sizes.
     *
     * @return true if available, false otherwise.
     */
    public boolean hasElementTextures() {
        // Textures count as present only if the array is sized to the maximum element count, not
        // to the current count.
        if( m_elementTexture == null
                || m_elementTexture.length != m_maxNumElements ) {
            return false;
        }
        return true;
    }

    /**
     * Get method to obtain an boolean, which indicates whether to display edge
     * colors.
     */
    public boolean isShowingEdgeColors() {
        return m_bShowEdgeColors;
    }

    /**
     * Set method to set a boolean, therefore to show edge colors.
     */
    public void showEdgeColors(boolean s) {
        m_bShowEdgeColors = s;
    }

    /**
     * Retrieve the display color array of all edge stars.
     *
     * @return the array of display colors of all edge stars.
     */
    public Color[] getEdgeColors() {
        return m_edgeColor;
    }
    public void assureEdgeColors() {
        if (m_edgeColor == null
                || m_edgeColor.length != m_numEdgeStars) {
            m_edgeColor = PdColor.realloc(m_edgeColor, m_numEdgeStars);
        }
    }

    public void setEdgeColors(Color[] colors) {
        // With instance sharing the array is adopted as-is, with no length check or copy.
        if( m_bInstanceSharing ) {
            m_edgeColor = colors;
            return;
        }
        if( colors == null ) {
            m_edgeColor = null;
            return;
        }
        // At least one color per edge star is required. Extra entries are ignored.
        if( colors.length < m_numEdgeStars ) {
            PsDebug.warning("void length of argument array");
            return;
        }
        assureEdgeColors();
        PdColor.copy(m_edgeColor, 0, colors, 0, m_numEdgeStars);
    }

    /**
     * Retrieve the display color array of all elements.
     *
     * @return the array of display colors of all elements.
     */
    public Color[] getElementColors() {
        return m_elementColor;
    }

    /**
     * Set the boundary polygon array of the respective set.
     */
    public void setBoundary(PgBndPolygon[] bndPolygon) {
        if( bndPolygon == null ) {
            removeBoundaries();
            return;
        }

        m_selectedBndPolygon = null;
        m_bndList = new PgBndPolygon[bndPolygon.length];
        for (int i = 0; i < bndPolygon.length; i++) {
            m_bndList[i] = bndPolygon[i];
            // Update geometry pointer to this set.
            m_bndList[i].setGeometry(this);
        }
        removeDeletedBoundaries();
    }

    /**
     * assure there are exactly num boundary polygons. Note that not all polygons
     * need to have vertices.
     */
    public void assureBoundary(int num) {
        if( m_bndList != null && m_bndList.length == num )
            return;

        PgBndPolygon bndList[] = m_bndList;
        m_bndList = new PgBndPolygon[num];

        int j = 0;
        if( bndList != null ) {
            // the old polygons which exist
            j = bndList.length;

            // Old polygons up to the new count are kept and untagged as deleted. Polygons beyond
            // num are dropped.
            for (int i = 0; i < Math.min(j, num); i++) {
                m_bndList[i] = bndList[i];
                // mark as not deleted
                bndList[i].clearTag(2);
            }
        }

        // the new ones according to user request
        for (int i = j; i < num; i++) {
            m_bndList[i] = new PgBndPolygon(m_dim);
            m_bndList[i].setName("Boundary_" + String.valueOf(i));
            // Update geometry pointer to this set.
            m_bndList[i].setGeometry(this);
            m_bndList[i].setDimOfVectors(getDimOfVectors());
        }
        // make first of polygones the selected one
        if( m_selectedBndPolygon == null && num > 0 )
            m_selectedBndPolygon = m_bndList[0];
    }

    /**
     * Get method to obtain an boolean, which indicates whether element colors
     * are displayed.
     */
    public boolean isShowingElementColors() {
        return m_bShowElementColors;
    }

    /**
     * Set method to set a boolean, therefore element colors are displayed if
     * the boolean is set true.
     */
    public void showElementColors(boolean show) {
        m_bShowElementColors = show;
    }

    /**
     * Set the number of dimensions for vertex colors. Negative values are
     * ignored.
     */
    public void setDimOfColors(int d) {
        // A negative value, or the current value, is ignored.
        if( d >= 0 && m_dimOfColors != d )
            super.setDimOfColors(d);
    }

    /**
     * Get element texture coordinate ind.
     *
     * @return element texture.
     */
    public PdVector[] getElementTexture(int ind) {
        if( hasElementTextures() == false ) {
            PsDebug.warning("missing element textures");
            return null;
        } else if( ind >= 0 && m_numElements > ind )
            return m_elementTexture[ind];
        else
            PsDebug.warning("index out of range, ind = " + ind);
        return null;
    }

    /**
     * Get method to obtain an boolean, which indicates whether to display
     * element textures.
     */
    public boolean isShowingElementTexture() {
        return m_bShowElementTexture;
    }

    /**
     * Set method to set an boolean, to display element textures if available.
     * The boolean is sensless if no textures are defined. By setting a boolean
     * showing the element textures, vertex texture display has been shut off.
     */
    public void showElementTexture(boolean show) {
        m_bShowElementTexture = show;
        // element textures and vertex textures can not be shown both
        if( show == true && isShowingVertexTexture() )
            showVertexTexture(false);
    }

    /**
     * Set method to set a boolean, to display vertex textures if available. The
     * boolean is sensless if no textures are defined. By setting a boolean
     * showing the vertex textures, element textures display has been shut off.
     */
    public void showVertexTexture(boolean show) {
        // element textures and vertex textures can not be shown both
        if( show == true && isShowingElementTexture() )
            showElementTexture(false);
        super.showVertexTexture(show);
    }
    public void assureElementColors() {
        if (m_elementColor == null
                || m_elementColor.length!=m_maxNumElements) {
            m_elementColor = PdColor.realloc(m_elementColor,
                    m_maxNumElements);
        }
    }
    /**
     * Build triangular element surface grid from three boundary curves. Result
     * is a list of ("nlu"-1) x ("nlu"-1) triangles. The curves are to be arranged
     * counter-clockwise. The three curves have to be matching, which means that
     * the respective end points have to be the same (in fact, the same vertex
     * objects may be used).
     */
    public void buildTriangleFromCurve(PgPolygon crv[],
            PgBndConstraint bndConstraint[]) {
        if( crv == null || bndConstraint == null ) {
            PsDebug.warning("missing argument");
            return;

        } else if( crv.length != 3 || bndConstraint.length != 3 ) {
            PsDebug.warning("wrong argument array list");
            return;
        }

        int nlu = crv[0].getNumVertices();

        // number of 3D vertices and triangles to be built
        int numPoint = nlu * (nlu + 1) / 2;
        int numTri = (nlu - 1) * (nlu - 1);

        // get dimensions and create or reallocate arrays
        setNumVertices(numPoint);
        setNumElements(numTri);

        // first fill inside triangle
        PdVector pt1, pt2;

        // first piece of equilateral triangle
        int ind = nlu;
        // Each interior vertex is interpolated along three directions. The first pass assigns a
        // value and the next two passes add to it, so the later average divides by 3.
        for (int j = 1; j < nlu - 1; j++) {
            pt1 = crv[0].m_vertex[j];
            pt2 = crv[1].m_vertex[nlu - 1 - j];

            int ind0 = 1;
            for (int k = 1; k < nlu - 1 - j; k++) {
                // r is the fraction along the line between opposite curve points. For example,
                // with nlu-1-j = 3, k gives 1/3 and 2/3.
                double r = (double)k / (double)(nlu - 1 - j);
                for (int m = 0; m < m_dim; m++)
                    m_vertex[ind + ind0].m_data[m] = pt1.m_data[m]
                            + r * (pt2.m_data[m] - pt1.m_data[m]);

                ind0++;
            }
            // spare end vertices to face up next piece of triangle
            ind += nlu - j;
        }
        ind--;

        // second piece of equilateral triangle
        for (int j = 1; j < nlu - 1; j++) {
            pt1 = crv[1].m_vertex[j];
            pt2 = crv[2].m_vertex[nlu - 1 - j];

            int ind0 = -j - 2;
            for (int k = 1; k < nlu - 1 - j; k++) {
                double r = (double)k / (double)(nlu - 1 - j);
                for (int m = 0; m < m_dim; m++)
                    m_vertex[ind + ind0].m_data[m] += pt1.m_data[m]
                            + r * (pt2.m_data[m] - pt1.m_data[m]);
                ind0 -= j + 1 + k + 1;
            }
            ind -= j + 1;
        }
        ind--;

        // third piece of equilateral triangle
        for (int j = 1; j < nlu - 1; j++) {
            pt1 = crv[2].m_vertex[j];
            pt2 = crv[0].m_vertex[nlu - 1 - j];

            int ind0 = nlu - 1;
            for (int k = 1; k < nlu - 1 - j; k++) {
                double r = (double)k / (double)(nlu - 1 - j);
                for (int m = 0; m < m_dim; m++)
                    m_vertex[ind + ind0].m_data[m] += pt1.m_data[m]
                            + r * (pt2.m_data[m] - pt1.m_data[m]);
                ind0 += nlu - 1 - k;
            }
            ind--;
        }

        // second dimension index of piece
        ind = nlu;

        // now average
        for (int j = 1; j < nlu - 1; j++) {
            for (int k = 1; k < nlu - j - 1; k++) {
                for (int m = 0; m < m_dim; m++)
                    m_vertex[ind + k].m_data[m] /= 3.0;
            }
            ind += nlu - j;
        }

        // now compose to triangle
        // copy first boundary into upper boundary
        ind = 0;
        // The first curve is copied onto the first vertex of each row, with row i starting nlu-i
        // further on.
        for (int i = 0; i < nlu; i++) {
            m_vertex[ind].copy(crv[0].m_vertex[i]);
            ind += nlu - i;
        }

        // copy second boundary onto right boundary
        ind = ind - 1;
        for (int i = 0; i < nlu; i++) {
            m_vertex[ind].copy(crv[1].m_vertex[i]);
            ind -= i + 1;
        }

        // copy third boundary onto top boundary
        ind = ind + nlu;
        for (int i = 0; i < nlu; i++) {
            m_vertex[ind].copy(crv[2].m_vertex[i]);
            ind--;
        }

        // set connectivity and boundary
        makeTriangleConn(nlu);
        makeTriangleBnd(nlu);

        // set constraints
        for (int i = 0; i < bndConstraint.length; i++)
            m_bndList[i].m_bndConstraint = bndConstraint[i];
    }

    public boolean setElementTexture(int ind, PdVector[] coord) {
        if( ind < 0 || ind >= m_numElements ) {
            PsDebug.warning("index=" + ind + " out of range");
            return false;
        } else if( coord == null ) {
            PsDebug.warning("missing argument");
            return false;
        }
        // Allocate texture array
        if (m_elementTexture==null || ind >= m_elementTexture.length) {
           assureElementTextures();
        }
        // The given coordinates are copied into a new array, so later changes to coord do not
        // affect the stored texture.
        m_elementTexture[ind] = PdVector.copyNew(coord, coord.length);
        return true;
    }

    public void setElementColors(Color[] colors) {
        // With instance sharing, the caller's array is adopted without copying.
        if( m_bInstanceSharing ) {
            m_elementColor = colors;
            return;
        }
        if( colors == null ) {
            m_elementColor = null;
            return;
        }
        // At least one color per current element is required. Only the first m_numElements entries
        // are copied.
        if( colors.length < m_numElements ) {
            PsDebug.warning("void length of color array");
            return;
        }
        if( m_elementColor == null || m_numElements > m_elementColor.length ) {
           assureElementColors();
        }
        PdColor.copy(m_elementColor, 0, colors, 0, m_numElements);
    }

    public double getVolumeOfElement(int i) {
        PdVector[] vtx = getElementVertices(i);
        // Elements with fewer than three vertices have zero volume.
        if( vtx == null || vtx.length < 3 ) {
            return 0;
        }
        PdVector v0 = new PdVector(m_dim);
        PdVector vn = new PdVector(m_dim);
        PdVector pt0 = vtx[0];
        PdVector pn1 = vtx[1];
        PdVector pn2 = vtx[2];
        v0.setConstant(0.0);
        vn.normalOfPlane(pt0, pn1, pn2);
        // The signed distance from the origin to the element's plane, times area / 3, gives the
        // signed volume of the cone from the origin over the element. Summing over a closed
        // surface yields the enclosed volume.
        double dist
                = -PuVectorGeom.distOfPointToPlane(v0, pt0, vn);
        double value = dist * PdVector.area(vtx) / 3.0;
        return value;
    }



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
      if(vField.getBasedOn() == PgVectorField.ELEMENT_BASED)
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
            m_numEdgeStars = 0;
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

		// back faces use back color

	
	/**
	 * Make element colors from axis xyz.
	 */
	public boolean makeElementColorsFromXYZ() {	
		if (m_numElements == 0)
			return true;
		if (m_dim == 0)
			return false;
		PdVector[] bounds = this.getAmbientBounds();
		if (bounds == null)
			return true;
		assureElementColors();
		Color[] color = getElementColors();
		PdVector	pos		= new PdVector(m_dim);
		PdVector	center  = new PdVector(m_dim);
		// Per-axis extent of the bounding box; axes with extent below 1e-10 use 1 so flat geometry
		// does not divide by zero.
		double[] af = PdVector.subNew(bounds[1], bounds[0]).m_data;
		for (int i = 0; i < m_dim; i++)
			if (af[i] < 1e-10)	af[i] = 1.;		
		// Only the first three coordinates map to red, green and blue; with one coordinate it
		// blends blue to red.
		int nbCol = Math.min(3, m_dim);
		float[] comp = new float[nbCol];
		for (int i = 0; i < m_numElements; i++) {
			pos.sub(
				PgGeometry.getCenterOfElement(
					center, m_vertex, m_element[i].m_data),
				bounds[0]);
			for (int j = 0; j < nbCol; j++)
				comp[j] = (float) (pos.m_data[j] / af[j]);
			if (nbCol == 1) {
				color[i]= new Color(comp[0], 0f, 1f-comp[0]);
			} else if (nbCol == 2) {
				color[i]= new Color(comp[0], comp[1], 0f);
			} else if (nbCol == 3) 	{
				color[i]= new Color(comp[0], comp[1], comp[2]);
			}
		}
		return true;
	}

	/**
	* Remove boundary structure from this geometry.
	* Delete boundary list but retain boundary polygon geometries.
	*/
	public void removeBoundaries() {
		if(m_bndList == null)
			return;
		for(int i = 0; i < m_bndList.length; i++)
			m_bndList[i].setGeometry(null);
		m_selectedBndPolygon = null;
		m_bndList = null;
	}	
	
	/**
	* Remove deleted boundary polygons from boundary list.
	*/
	public int removeDeletedBoundaries(){
		if(m_bndList == null)
			return 0;
		int count=0;
		for (int i = 0; i < m_bndList.length; i++) {
            // Tag 2 marks a boundary polygon as deleted; only untagged ones are kept.
            if(!m_bndList[i].hasTag(2))
				count++;
		}
		PgBndPolygon[] temp = m_bndList;
		if(count!=m_bndList.length) {
			m_bndList = new PgBndPolygon[count];
			count=0;
			for(int i = 0; i < temp.length; i++) {
	            if(temp[i].hasTag(2)) {
					// Deleted polygons are detached from this geometry, and a selection pointing
					// at one is cleared.
					temp[i].setGeometry(null);
					if(this.m_selectedBndPolygon == temp[i])
						this.m_selectedBndPolygon = null;
				} else
					this.m_bndList[count++] = temp[i];
			}
        }
		// If the selection was cleared or never set, the first remaining boundary becomes
		// selected.
		if(this.m_selectedBndPolygon == null && count > 0)
			this.m_selectedBndPolygon = this.m_bndList[0];

		// return the number of freed bnd polygons.
		return temp.length - count;
	}

	/**
	 * Tell wether edge colors are assigned from elements.
	 */
	public boolean isShowingEdgeColorFromElements() {
		return m_bShowEdgeColorFromElements;
	}
	
	/**
	 * Show edge colors from elements.
	 */
	public void showEdgeColorFromElements(boolean bFlag) {
		m_bShowEdgeColorFromElements = bFlag;
		// Edge colors from elements and from vertices are mutually exclusive; enabling this one
		// turns the other off.
		if (bFlag && m_bShowEdgeColorFromVertices)
			m_bShowEdgeColorFromVertices = false;
	}


	/**
	* Fix all boundary polygons which means to set conditions on all bnd poly vertices
	* to be fixed.
	*/
	public void fixBoundaries()
	{
		PgBndPolygon[] bnds = getBoundaries();
		if(bnds == null)
			return;
		for(int i = 0; i < bnds.length; i++) {
			if(bnds[i] == null)
				continue;
			PgBndConstraint bndCondition = new PgBndConstraint(getDimOfVertices());
			// Shape 3 is the constraint shape applied to every boundary polygon; null entries are
			// skipped.
			bndCondition.setShape(3);
			bnds[i].setBndConstraint(bndCondition);
		}
	}	
	
	/**
	 * Get saved element array, if any.
	 */
	public PiVector[] getSavedElements() {
		return m_elementSaved;
	}

	/**
	* Do we have edge colors ?
	*/
	public boolean hasEdgeColors(){
		// Edge colors count only if their length equals the current number of edge stars.
		if(m_edgeColor!=null && m_edgeColor.length==m_numEdgeStars)
			return true;
		return false;
	}
	
	/**
	* Remove edge colors, if any. 
	*/
	public void removeEdgeColors(){
		setEdgeColors(null);
	}
		    
	/**
	* Get the back side color of elements.
	*/
	public Color[] getElementBackColors(){
		return m_elementBackColor;
	}
	
	/**
	 * Do we have some boundary polygons ?
	 */
	public boolean hasBoundary(){
		if(this.getNumBoundaries()<=0)
			return false;
		return true;
	}
	
	/**
	 * Tell wether element back colors are used to render element back faces.
	 */
	public boolean isShowingElementBackColors() {
		return m_bShowElementBackColors;
	}
	
	/**
	 * Show element back colors to render back faces using back colors.
	 */
	public void showElementBackColors(boolean bFlag) {
		m_bShowElementBackColors = bFlag;
	}
	
	/**
	* Do we have element colors ?
	*/
	public boolean hasElementColors(){
		// Element colors count only if sized to the allocated capacity, not to m_numElements.
		if(m_elementColor!=null && m_elementColor.length==m_maxNumElements)
			return true;
		return false;
	}

	/**
	* Check whether element back colors exist, sized like the element colors.
	*/
	public boolean hasElementBackColors(){
		if(m_elementBackColor!=null && m_elementBackColor.length==m_maxNumElements)
			return true;
		return false;
	}

	/**
	* Assure that elementBackColor array has suitable length.
	*/
	public void assureElementBackColors(){
		if(m_elementBackColor==null || m_elementBackColor.length!=m_maxNumElements)
			m_elementBackColor = PdColor.realloc(m_elementBackColor, m_maxNumElements);
	}

	/**
	* Make edge list from neighbour list.
	* Returns null if data structure is inconsistent.
	* Note: This method sorts edgeStars by increasing first vertex index.
	*/
	public PgEdgeStar[] makeEdgeStarsFromNeighbour() {
		if(m_numElements<1)
			return null;
		if(m_neighbour == null || m_neighbour.length< m_numElements)
			return null;
		if(!checkNeighbour(false))
			return null;
		Vector[] starList;
		PgEdgeStar[] edgeStars = null;
		int numEdgeStars=0;
		int[] pair=new int[2];
		// numVert is one past the largest vertex index used by any element, so starList can be
		// indexed by vertex.
		int numVert=0;
		for(int i=0; i<m_numElements; i++){
			int numElementVert = m_element[i].getSize();
			for(int j=0; j<numElementVert; j++)
				if(m_element[i].m_data[j]>=numVert)
					numVert=m_element[i].m_data[j]+1;
		}
		starList = new Vector[numVert];
		// count edges
		for(int i=0; i<m_numElements; i++) {
			int numElementVert = m_element[i].getSize();
			// A neighbour vector whose size differs from its element aborts the whole build with
			// null.
			if(m_neighbour[i].getSize()!=numElementVert)
				return null;
			for(int j=0; j<numElementVert; j++) {
				// The neighbour across edge (j, j+1) is stored at index j-1, the slot of the
				// vertex opposite that edge; for a triangle with j=0 the index is 2.
				int nb = m_neighbour[i].m_data[(j+numElementVert-1)%numElementVert];
				// Each interior edge is emitted only by the element with the smaller index, so a
				// shared edge yields one edge star; border edges (nb == -1) are always emitted.
				if ((nb != -1) && (nb < i))
					continue; // not a border edge, already handled
				// get sorted vertex indices
				pair[0]=m_element[i].m_data[j];
				pair[1]=m_element[i].m_data[(j+1)%numElementVert];
				// Vertex pair is sorted so the star is filed under its smaller vertex index,
				// giving the ascending order of the output list.
				if(pair[0]>pair[1]){
					int tmpI    = pair[0];
					pair[0]= pair[1];
					pair[1]= tmpI;
				}
				numEdgeStars++;
				PgEdgeStar edgeStar = new PgEdgeStar(pair[0], pair[1]);
				// Elements are recorded with the local index of the vertex opposite the edge,
				// matching the neighbour-slot convention.
				edgeStar.addElement(i, (j-1+numElementVert)%numElementVert);
				if (nb != -1)
					edgeStar.addElement(nb, getOppVertexLocInd(i, (j-1+numElementVert)%numElementVert));
				if(starList[pair[0]]==null)
					starList[pair[0]]=new Vector();
				starList[pair[0]].addElement(edgeStar);
			}
		}
		int countEdges=0;
		if (m_bEnableEdges) {
			setNumEdgeStars(numEdgeStars);
			edgeStars = getEdgeStars();
		} else {
			setNumEdgeStars(0);
			edgeStars = new PgEdgeStar[numEdgeStars];
		}
		for(int i=0; i<numVert; i++){
			if(starList[i]==null)
				continue;
			int vecSize=starList[i].size();
			for(int j=0; j<vecSize; j++){
				// Existing edge star objects from getEdgeStars() are overwritten by copy, so the
				// allocated array is reused rather than replaced.
				if(edgeStars[countEdges]!=null)
					edgeStars[countEdges].copy((PgEdgeStar)starList[i].elementAt(j));
				else
					edgeStars[countEdges]= (PgEdgeStar)starList[i].elementAt(j);
				countEdges++;
			}
		}
		if (m_bEnableEdges)
			makeElementEdges();
		// Only a warning; the possibly inconsistent array is still returned.
		if(countEdges!= numEdgeStars){
			PsDebug.warning("numEdgeStars is wrong, edge list is void");
			PsDebug.warning("\t numEdgeStars = "+numEdgeStars+", countEdges = "+ countEdges);
		}
		return edgeStars;
	}

	/**
	 * Remove element colors, if any. 
	 */
	public void removeElementColors() {
		setElementColors(null);
	}
				
	/**
	* Remove element backcolors, if any. 
	*/
	public void removeElementBackColors(){
		setElementBackColors(null);
	}
	
	/**
	* Set the backside color of elements.
	*/
	public void setElementBackColors(Color[] color){
		// With instance sharing the array is stored by reference, without length check or copy.
		if(m_bInstanceSharing) {
			m_elementBackColor = color;
			return;
		}
		if(color==null) {
			m_elementBackColor = null;
			return;
		}
		// Arrays shorter than m_numElements are rejected with a warning and the old colors remain.
		if(color.length<m_numElements) {
			PsDebug.warning("void length of color array");
			return;
		}
		if(m_elementBackColor==null || m_numElements>m_elementBackColor.length)
			assureElementBackColors();
		PdColor.copy(m_elementBackColor, 0, color, 0, m_numElements);
	}

	/** 
	 * Check neighbour list for topological correctness. 
	 * The links are checked against neighbour mismatches both ways as well as against out of range indices. 
	 * @return boolean		true if no error occured.
	 */
	public boolean checkNeighbour() {
		return checkNeighbour(true);
	}	
	
	/** 
	 * Close surface by merging boundary polygons and making them neighbours.
	 * Condition is that boundary var has boundary polygons from a surface.
	 * Used e.g. to close surfaces to solids.
	 */
	public boolean close() {
		if(m_bndList==null || m_bndList.length==0)
			return false;
		if(m_numVertices<2){
			PsDebug.warning("less than 2 vertices in " + getName());
			return false;
		}
		
		double tol = 1e-2; // tolerance
		int numShrinked = 1;
		int nPoly = m_bndList.length;
		double[] polyLength = new double[nPoly];
		int nInactiveBnd = 0;
		for(int i=0; i<nPoly; i++)
			if(!m_bndList[i].hasTag(2)) {
				nInactiveBnd++;
				polyLength[i] = m_bndList[i].getLength();
				// Polygon length is capped at 1, so the matching tolerance is at most 1e-2.
				if(polyLength[i]>1)
					polyLength[i] = 1.0;
			}
		// merge boundaries which should be joined
		for(int i = 0; i<nPoly; i++){
			if(m_bndList[i].hasTag(2)) continue;
			for(int j = i+1; j<nPoly; j++){
				if(m_bndList[j].hasTag(2)) continue;
				// Tolerance is the shorter length times tol; lengths 0.5 and 2 give 0.5 * 0.01 =
				// 0.005.
				int idMode=m_bndList[i].bndcmp(m_bndList[j], Math.min(polyLength[i], polyLength[j])*tol);
				if(idMode!=0) {
					m_bndList[i].bnd_id(m_bndList[j], idMode);
					// Both matched polygons are tagged 2 so later passes skip them and
					// removeDeletedBoundaries drops them.
					m_bndList[i].setTag(2);
					m_bndList[j].setTag(2);
				}
			}
		}
		// eventually shrink short bnd polygons
		if(numShrinked==1){
			for(int i=0; i<nPoly; i++){
				if(m_bndList[i].hasTag(2)) continue;
				// Polygons that bndtst reports as 1 at this tolerance are shrunk and marked
				// deleted.
				if(m_bndList[i].bndtst(tol)==1){
					m_bndList[i].bnd_shrink();
					m_bndList[i].setTag(2);
				}	
			}
		}
		// make sure'ya assigned the vertices of our boundaries
		for(int j=0; j<nPoly; j++)
			if((m_bndList[j]!=null) && !m_bndList[j].hasTag(2)){
				m_bndList[j].assignVertices();
			}
		// paste all remaining boundaries
		for(int i = 0; i<nPoly; i++){
			if(m_bndList[i].hasTag(2)) continue;
			for(int j = 0; j<i; j++){
				if(m_bndList[j].hasTag(2)) continue;
				int pasteMode=m_bndList[i].bnd_cmp_paste(m_bndList[j], 
					Math.min(polyLength[i], polyLength[j])*tol);
				if(pasteMode!=0){
					if(m_bndList[i].bnd_paste(m_bndList[j], pasteMode)){
						m_bndList[j].setTag(2);
					}
				}
			}
		}
		// make sure'ya assigned the vertices of all boundaries
		for(int i = 0; i<nPoly; i++)
			if((m_bndList[i]!=null) && !m_bndList[i].hasTag(2)){
				m_bndList[i].assignVertices();
			}
		// clean boundary list by removing deleted boundary polygons
		int removed = removeDeletedBoundaries();
		if(removed>0) {
		}
		
		// remove unused vertices from the geometry
		removeUnusedVertices();
		return true;
	}
	
	/**
	 * Make elementColors from vertical Z position.
	 * Uses the z-coordinate, or the last coordinate in lower dimensions.
	 */
	public boolean makeElementColorsFromZ() {	
		if (m_numElements == 0)
			return true;
		if (m_dim == 0)
			return false;
		PdVector[] bounds = this.getAmbientBounds();
		if (bounds == null)
			return true;
		// Height axis is z, or the last axis when the dimension is below 3; for m_dim = 2 zId is
		// 1.
		int zId = Math.min(2, m_dim-1);
		assureElementColors();
		Color[] color = getElementColors();
		PdVector	pos		= new PdVector(m_dim);
		PdVector	center  = new PdVector(m_dim);

		float height;
		float diff = (float) (bounds[1].m_data[zId]-bounds[0].m_data[zId]);
		if (diff < 1e-10) diff = 1f;		
		for (int i = 0; i < m_numElements; i++) {
			pos.sub(
				PgGeometry.getCenterOfElement(
					center, m_vertex, m_element[i].m_data),
				bounds[0]);
			// Height is clamped to [0,1] before building the color; for bounds 2..6 and center z =
			// 5, height is 0.75.
			height  = (float) pos.m_data[zId]/diff;
			if(height<0.)
				height=0f;
			else
				if(height>1.)
					height=1.f;
			color[i]= new Color(height, 0f, 1f-height);
		}
		return true;
	}

	/**
	 * Make elementColors from vertical Z position with hue ranging from magenta=low to red=high.
	 * Uses the z-coordinate, or the last coordinate in lower dimensions.
	 */
	public boolean makeElementColorsFromZHue() {	
		if (m_numElements == 0)
			return true;
		if (m_dim == 0)
			return false;
		PdVector[] bounds = this.getAmbientBounds();
		if (bounds == null)
			return true;
		int zId = Math.min(2, m_dim-1);
		assureElementColors();
		Color[] color = getElementColors();
		PdVector	pos		= new PdVector(m_dim);
		PdVector	center  = new PdVector(m_dim);

		float height;
		float diff = (float) (bounds[1].m_data[zId]-bounds[0].m_data[zId]);
		if (diff < 1e-10) diff = 1f;		
		for (int i = 0; i < m_numElements; i++) {
			pos.sub(
				PgGeometry.getCenterOfElement(
					center, m_vertex, m_element[i].m_data),
				bounds[0]);
			height  = (float) pos.m_data[zId]/diff;
			if(height<0.)
				height=0f;
			else
				if(height>1.)
					height=1.f;
			// Hue 0.83333 (magenta) at height 0 falls linearly to hue 0 (red) at height 1.
			color[i]= new Color(Color.HSBtoRGB(0.83333f*(1f-height), 1f, 1f));
		}
		return true;
	}

	/**
	* Compute rotation data associated to this polygon and index,
	* with an additional call to make quadrangles as well as bnd quadrangle polygons.
	*/
	public void computeRotation(PgPolygon poly, int dir) {
		// Rotation needs at least 3 coordinates per vertex; lower dimensions only warn and leave
		// the geometry unchanged.
		if(m_dim<3){
			PsDebug.warning("vertex dimension = "+m_dim+" too small.");
			return;
		}
		super.computeRotation(poly, dir);
		int size = poly.getNumVertices();
		// Make quadrangles.
		makeQuadrConn(dir, size);
		// Make quadrangular boundary polygons associated to poly.
		makeQuadrBnd(dir, size);
	}
	
	/** 
	 * Check neighbour list for topological correctness. 
	 * The links are checked against neighbour mismatches both ways as well as against out of range indices. 
	 * @param bVerbose	flag controls whether messages are generated or not.
	 * @return boolean	true if no error occured.
	 */
	public boolean checkNeighbour(boolean bVerbose) {
		if(m_numElements == 0)
			return true;
		if(m_neighbour == null) {
			if(bVerbose) PsDebug.warning("missing neighbour information");
			return false;
		}
		int backInd=-1;
		boolean ok = true;
		StringBuffer msg = null;
		final int MAX_SIZE = 50000;
		
		if(bVerbose) msg = new StringBuffer("");
		
		for(int i= 0; i<m_numElements; i++){
			// get out quick at sight of long message
			if(bVerbose && !ok && msg.length()>MAX_SIZE) {
				msg.append("---- message exceeded max message size, message truncated -----\n");
				break;
			}
		
			int size = m_element[i].getSize();
			// neighbour vector has not same number of components than element vector
			if(size != m_neighbour[i].getSize()) {
				ok = false;
				if(bVerbose) {
					msg.append(PsConfig.getMessage(33009)+"\n");
					msg.append("\t" + PsConfig.getMessage(33010) + " = " + i + " " 
						+ PsConfig.getMessage(33011) + " = " + size + "\n");
					msg.append("\t" + PsConfig.getMessage(33012) + " = " 
						+ m_neighbour[i].getSize() + "\n");
				}
			} 
			// check if for each defined neighbour one has exactly the entry vertices in reverse order
			int j;
			for(j=0; j<size; j++){
				int ind = m_neighbour[i].m_data[j];
				// no neighbour ??
				if(ind == -1)
					continue;
				// an element must not be its own neighbour
				if(ind == i) { // corrupt !
					ok = false;
					if(bVerbose) {
						msg.append("element has itself as neighbour\n");
						msg.append("\t"+PsConfig.getMessage(33010) + " = " + i 
							+ " " + PsConfig.getMessage(33013) + " = " + m_element[i].m_data[j]+"\n");
						// for this case we print out the entire element for which the error occured 
						for(int k=0; k<size; k++) {
							msg.append("\t"+PsConfig.getMessage(33010)+"["+i+"]["+k+"] = " + m_element[i].m_data[k] 
								+ ", neighbour[" + i + "][" + k + "] = " + m_neighbour[i].m_data[k] + "\n");
						}
					}
				} else if(ind < m_numElements) { // otherwise the neighbour must have elem[ind] == this elem
					boolean match = false;   
					// check for reversed order match
					int nbSize = m_neighbour[ind].getSize();
					for(int k=0;k<nbSize;k++) {
						if(m_neighbour[ind].m_data[k]==i) {
							// Check if edge matches. Edge is given by elem[i][j+1] elem[i][j+2].
							// Allow element orientation to change. There are 2 possible matches.
							if((m_element[i].m_data[(j+1)%size]==m_element[ind].m_data[(k+2)%nbSize]&&
								m_element[i].m_data[(j+2)%size]==m_element[ind].m_data[(k+1)%nbSize]) ||
								(m_element[i].m_data[(j+1)%size]==m_element[ind].m_data[(k+1)%nbSize] &&
								m_element[i].m_data[(j+2)%size]==m_element[ind].m_data[(k+2)%nbSize])) {
								match = true;
								backInd = k;
								break;
							}
						}
					}
					if(!match){
						ok = false;
						if(bVerbose) {
							msg.append(PsConfig.getMessage(33015)+"\n");
							msg.append("\t"+PsConfig.getMessage(33010)+" = " + i + " " + PsConfig.getMessage(33013) + " = " + m_element[i].m_data[j]+"\n");
							for(int k=0;k<size;k++)
								msg.append("\t"+PsConfig.getMessage(33010)+"["+i+"]["+k+"] = " + m_element[i].m_data[k] + ", " + PsConfig.getMessage(33016) + "[" + i + "][" + k + "] = " + m_neighbour[i].m_data[k] + "\n");
							// match is always false inside this block, so only the second message
							// is appended.
							if (match)
								msg.append("\t" + PsConfig.getMessage(33010) + " = " + ind + " " + PsConfig.getMessage(33013) + " = " + m_element[ind].m_data[backInd] + "\n");
							else
								msg.append("\t" + PsConfig.getMessage(33010) + " = " + ind + " " + PsConfig.getMessage(33017) + "\n");
							for (int k = 0; k < nbSize; k++)
								msg.append("\t" + PsConfig.getMessage(33010) + "[" + ind + "][" + k + "] = " + m_element[ind].m_data[k] + ", " + PsConfig.getMessage(33016) + "[" + ind + "][" + k + "] = " + m_neighbour[ind].m_data[k] + "\n");
						}
					}
				} else {
					ok = false;
					if(bVerbose) {
						msg.append(PsConfig.getMessage(33014)+"\n");
						msg.append("\t"+PsConfig.getMessage(33010)+" = " + i + " " + PsConfig.getMessage(33013) + " = " + m_element[i].m_data[j] + " >= m_numElements.\n");
						for(int k=0; k<size; k++) 
							msg.append("\t"+PsConfig.getMessage(33010)+"["+i+"]["+k+"] = " + m_element[i].m_data[k] + ", neighbour[" + i + "][" + k + "] = " + m_neighbour[i].m_data[k] + "\n");
					}
				}
			}
			// without messages the first faulty element settles the result
			if(!bVerbose && !ok)
				break;
		}
		
		if(bVerbose) {
			// a few errors
			if(!ok)
				PsDebug.message(msg.toString());
			else
				PsDebug.message(PsConfig.getMessage(33018));
		}
		return ok;
	}
	
	/**
	 * Set directly the saved elements.
	 */
	public void setSavedElements(PiVector[] elOld) {
		if(elOld == null)
			m_elementSaved = null;
		else if(m_elementSaved == null)
			m_elementSaved = PiVector.copyNew(elOld, m_numElements);
		else {
			m_elementSaved = PiVector.realloc(m_elementSaved, elOld.length);
			PiVector.copy(m_elementSaved, 0, elOld, 0, elOld.length);	
		}
	}


	
  
	public void makeQuadrElementTexture(int nu, int nv)  {
		assureElementTextures();
		// Fewer than two samples in a direction give no cells. The textures are still allocated
		// before returning.
		if(nu < 2 || nv < 2)
			return;
		// Parameters span [0,1] in nu-1 steps. For example, nu = 5 gives uinc = 0.25.
		double uinc = 1.0/(nu-1.0);
		double vinc = 1.0/(nv-1.0);
		
		// Fill elements.
		// Create triangles ?
		if(m_dimOfElements == 3) {
			int count = 0;
			
			// Fill ordinary elements.
			for(int i=0; i<nu-1; i++) {
				for(int j=0; j<nv-1; j++) {
					// Each grid cell is split along its diagonal from (i+1,j) to (i,j+1) into two
					// triangles, and count advances by 2 per cell. The texture array must
					// therefore already hold at least 2*(nu-1)*(nv-1) elements.
					m_elementTexture[count][0].m_data[0] = i*uinc;
					m_elementTexture[count][0].m_data[1] = j*vinc;
					m_elementTexture[count][1].m_data[0] = (i+1)*uinc;
					m_elementTexture[count][1].m_data[1] = j*vinc;
					m_elementTexture[count][2].m_data[0] = i*uinc;
					m_elementTexture[count++][2].m_data[1] = (j+1)*vinc;

					m_elementTexture[count][0].m_data[0] = i*uinc;
					m_elementTexture[count][0].m_data[1] = (j+1)*vinc;
					m_elementTexture[count][1].m_data[0] = (i+1)*uinc;
					m_elementTexture[count][1].m_data[1] = j*vinc;
					m_elementTexture[count][2].m_data[0] = (i+1)*uinc;
					m_elementTexture[count++][2].m_data[1] = (j+1)*vinc; 				
				}	
			}
		} else {
			// For quadrilaterals the element count is set here to one element per cell,
			// (nu-1)*(nv-1).
			setDimOfElements( 4);
			setNumElements((nu-1)*(nv-1));
			int count = 0;
			for(int i=0; i<nu-1; i++) {
				for(int j=0; j<nv-1; j++) {
					m_elementTexture[count][0].m_data[0] = i*uinc;
					m_elementTexture[count][0].m_data[1] = j*vinc;
					m_elementTexture[count][1].m_data[0] = (i+1)*uinc;
					m_elementTexture[count][1].m_data[1] = j*vinc;
					m_elementTexture[count][2].m_data[0] = (i+1)*uinc;
					m_elementTexture[count][2].m_data[1] = (j+1)*vinc;
					m_elementTexture[count][3].m_data[0] = i*uinc;
					m_elementTexture[count++][3].m_data[1] = (j+1)*vinc;		
				}	
			}
		}
	}
	
	/**
	 * Builds Quadrilateral Mesh from 4 polygonal curves.
	 * @param curve		four boundary curves, each point defining the position of a node.
	 * @param bndConstraint	four boundary constraints, assigned to the boundaries of the mesh.
	 */
	public void buildQuadrFromCurve(PgPolygon curve[], PgBndConstraint bndConstraint[]) {
		if(curve == null || bndConstraint == null) {
			PsDebug.warning("missing argument");
			return;
		}
		if(curve.length == 4 && bndConstraint.length == 4) {
			int nu1 = curve[0].getNumVertices();
			int nv2 = curve[1].getNumVertices();
			// Number of additional subdivisions of each edge.
			int m = 0;
			// With m = 0 this reduces to nu = nu1 and nv = nv2.
			int nu = 1+(nu1-1)*(1+m);
			int nv = 1+(nv2-1)*(1+m);
			setNumVertices(nu*nv);
			// With m = 0 the factor is 4+0+0-2 = 2, i.e. two elements per grid cell. For example,
			// nu1 = 3 and nv2 = 4 give 2*3*2 = 12 elements.
			setNumElements((nu1-1)*(nv2-1)*(4+2*m+2*m-2));
			int count = 0;
			
			for(int j=0; j<nu1; j++) {
				double u = j/(nu1-1.0);
				PdVector p1 = curve[0].m_vertex[j];
				// curve[2] and curve[3] are read backwards, so that point j of curve[0] faces the
				// opposite point on curve[2].
				PdVector p3 = curve[2].m_vertex[nu1-1-j];
				for(int i=0; i<nv2; i++) {
					double v = i/(nv2-1.0);
					PdVector p2 = curve[1].m_vertex[i];
					PdVector p4 = curve[3].m_vertex[nv2-1-i];
					for(int k=0; k<m_dim; k++) {
						// interpolate between opposite curves.
						double v1 = p1.m_data[k]+v*(p3.m_data[k]-p1.m_data[k]);
						double v2 = p4.m_data[k]+u*(p2.m_data[k]-p4.m_data[k]);
						// set node positions, interior nodes get the average.
						if(j == 0 || j == nu1-1) {
							m_vertex[count].m_data[k] = v2;
						} else {
							if(i == 0 || i == nv2-1) {
								m_vertex[count].m_data[k] = v1;
							} else {
								m_vertex[count].m_data[k] = (v1+v2)/2.0;
							}
						}
					}
					count++;
				}
			}
			makeQuadrConn(nu, nv);
			makeQuadrBnd(nu, nv);
			for(int i=0; i<bndConstraint.length; i++) {
				m_bndList[i].m_bndConstraint = bndConstraint[i];
			}
		} else 
			PsDebug.warning("wrong argument array list");
	}

	/**
	 * Return the angle at a the corner of an element.
	 * @param  elem        the number of the element.
	 * @param  corner      the number of the node in the element.
	 */
	public double getVertexAngle(int elem, int corner) {
		int numCorners = m_element[elem].getSize();
		// Neighbouring corners are taken cyclically. Adding numCorners keeps the index
		// non-negative for corner 0.
		return PdVector.angle(	m_vertex[m_element[elem].m_data[corner]],
								m_vertex[m_element[elem].m_data[(corner+1)%numCorners]],
								m_vertex[m_element[elem].m_data[(corner-1+numCorners)%numCorners]]);
	}
	
	/**
	* Apply affine transformation matrix to geometry data.
	* It transforms the vertex, element normal and boundary data.
	*/
	public boolean applyModelingMatrix()	{
		PdMatrix modelMat = null;
		if(m_modelMatrix != null) {
			modelMat = new PdMatrix(m_modelMatrix.getSize());
			modelMat.copy(m_modelMatrix);
		}
		if(!super.applyModelingMatrix())
			return false;
		// Transform element normals.
		if(m_numElements > 0) { 
			if(hasElementNormals()) {
				PdVector from = new PdVector(3);
				PdVector to = new PdVector(3);
				for(int i=0; i<m_numElements; i++) {
					from.copyArray(m_elementNormal[i]);
					to.leftMultAffin(modelMat, from, false);
					m_elementNormal[i].copyArray(to);
				}
			}
			// Trans boundary ?
			if(hasBoundary()) {
				int numBnds = getNumBoundaries();
				for(int i=0; i<numBnds; i++) {
					m_bndList[i].setModelMatrix(modelMat);
					m_bndList[i].applyModelingMatrix();
				}
			}
		}
		return true;
	}
	
	/** 
	* Compute L2-matrix.
	* Given a piecewise linear approximation <em>g</em> of a function <em>f</em>
	* in a triangle mesh by <br>
	* 	g(x) = <em>Sigma [alpha<sub>i</sub> N<sub>i</sub>(x)]</em>,
	* the L2 norm of the error <em>f-g</em> is given by: 
	* 		|f - g|^2 = <alpha, A<em>*</em>alpha> - 2<alpha, b> + <f, M<em>*</em>f>
	* 
	* where the components of the matrix A and the vector b are given by the integrals
	* 		A<sub>ij</sub> = <em>Int</em>[N<sub>i</sub>*N<sub>j</sub>], 
	* 		b<sub>i</sub>  = <em>Int</em>[f*N<sub>i</sub>].
	* 
	* This means that for minimizing the error, i.e. the error is orthogonal to 
	* all finite-element basis functions, we must solve the system:
	* 		A<em>*</em>alpha = b.
	* 
	* @param A		The resulting square matrix A
	*/
	public PdMatrix getL2Matrix(PdMatrix A) {
		if(m_dimOfElements != 3) {
			PsDebug.warning("elements must be triangular.");
			return null;
		}
		// A caller-supplied matrix is reused and only resized. Entries are added with +=, so a
		// reused matrix should start at zero.
		if(A == null) {
			A = new PdMatrix(m_numVertices);
		} else {
			if(A.getSize() != m_numVertices)
				A.setSize(m_numVertices);
		}
		double area;
		int  el[], i, j, k;
		// Fill matrix.
		for(k=0; k<m_numElements; k++) {
			// Division by 12 is the common factor of the linear-element integrals Int[Ni*Nj] over
			// a triangle.
			area = getAreaOfElement(k)/12.0;
			el = m_element[k].m_data;
			for(j=0; j<3; j++) {
				// Each triangle adds its linear mass matrix scaled by area/12: diagonal entries
				// get 2*area/12 = area/6, and each pair of distinct corners gets area/12 in both
				// directions. For example, a triangle of area 6 adds 1 to each diagonal entry and
				// 0.5 to each off-diagonal entry. Contributions accumulate, so the same entry may
				// be touched by several triangles.
				A.m_data[el[j]][el[j]] += area + area;
				A.m_data[el[j]][el[(j+1)%3]] += area;
				A.m_data[el[(j+1)%3]][el[j]] += area; 
			}
		}
		// Check L2-Norm.
		double norm = 0.0;
		double sum[] = new double[m_dim];
		for(i=0; i<m_numVertices; i++) {
			for(k=0; k<m_dim; k++)	
				sum[k] = 0.0;
			for(j=0; j<m_numVertices; j++) {
				for(k=0; k<m_dim; k++) 
					sum[k] += A.m_data[i][j]	* m_vertex[j].m_data[k]; 
			}
			for(k=0; k<m_dim; k++)	
				norm += m_vertex[i].m_data[k] * sum[k];
		}
		// Self-check: x^T*A*x summed over all coordinate components must match getL2Norm() to
		// within 1e-10. Otherwise only a warning is printed, and A is still returned.
		if(Math.abs(norm - getL2Norm()) > 1.0E-10)
			PsDebug.warning(
			"different L2-norms:\n\t getL2Norm()   = "+getL2Norm()
			+"\n\t getL2Matrix() = "+norm);
		return A;
	}
  
  	/**
	 * Get the value of m_bShowEdgeSizes, i.e. whether edge sizes are to be displayed.
	 */
	public boolean isShowingEdgeSizes() {
		return m_bShowEdgeSizes;
	}
  
  	/**
	 * Set the value of m_bShowEdgeSizes, i.e. whether edge sizes are to be displayed.
	 */
	public void showEdgeSizes(boolean bShowEdgeSizes) {
		m_bShowEdgeSizes = bShowEdgeSizes;
	}
  
  	/**
	 * Get the array of edge sizes.
	 */
	public PdVector getEdgeSizes() {
		return m_edgeSize;
	}

 	/**
	 * Make sure, that array of edge-sizes is allocated of right length. A newly
	 * allocated array is initialized with the global edge size value.
	 */
	public void assureEdgeSizes() {
		if(m_edgeSize == null) {
			// Only a newly allocated array is filled with the global edge size. An existing array
			// is merely brought to length m_numEdgeStars.
			m_edgeSize = new PdVector(m_numEdgeStars);

 			// Initialize edge sizes.
			m_edgeSize.setConstant(m_globalEdgeSize.getValue());
			return;
		} else {
			if(m_edgeSize.getSize() != m_numEdgeStars)
				m_edgeSize.setSize(m_numEdgeStars);
		}
	}
  
  	/**
	 * Assign a new array of edge sizes, if instance sharing is set, else make a copy of given array of sizes.
	 * This method does not test whether given sizes makes sense geometrically.
	 */ 
	public void setEdgeSizes(PdVector size) {
		// With instance sharing the argument is stored as given, even null, and its length is not
		// checked.
		if(m_bInstanceSharing) {
			m_edgeSize = size;
			return;
		}
		if(size == null) {
			m_edgeSize = null;
			return;
		}
		// Shorter arrays are rejected. Longer ones are copied only up to m_numEdgeStars entries.
		if(size.getSize() < m_numEdgeStars) {
			PsDebug.warning("void length of argument array");
			return;
		}
		assureEdgeSizes();
		m_edgeSize.copy(0, size, 0, m_numEdgeStars);
	}
	
	public int[] getFVector()  {
		int[] fVec = super.getFVector();	
		// The inherited f-vector is extended by two entries: the number of edges, then the number
		// of elements.
		int[] newVec = PuData.realloc( fVec, fVec.length+2);
		newVec[fVec.length] = getNumEdges();
		newVec[fVec.length+1] = getNumElements();
		return newVec;
	}
}
