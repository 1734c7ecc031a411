package jv.project;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;

import jv.number.PdColor;
import jv.number.PuString;
import jv.object.PsDebug;
import jv.objectGui.PsImage;
import jv.vecmath.P_Vector;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuData;

/** Source container of a jvx geometry.
  * Holds arrays for geometry data:
  *	m_vertex: vertex positions,
  *	m_element : element simplices,
  *	m_polygon : polygon simplices,
  *	m_edge:     edge simplices,
  * together with their attributes and display switches.
  */
public class PgJvxSrc extends PgGeometry
{
  ///////////////////////////////////////////////////////////////////
  //	Member variables
  ///////////////////////////////////////////////////////////////////
  protected boolean	m_bEnabledIndexLabels;
  protected boolean	m_bShowIndices;
  protected boolean	m_bShowVertexLabels;
  protected boolean	m_bShowPolygonLabels;
  protected boolean	m_bShowEdgeLabels;
  protected boolean	m_bShowElementLabels;
  protected boolean	m_bShowSilhouette;
  protected boolean	m_bShowBackface;
	
  protected int			m_numVertices;					  			// Number of points in point array.
  protected int	  	m_maxNumVertices; 								// Current size of array vertex.
  protected PdVector m_vertex[];      					// Array with point coordinates.
  protected String m_vertexFunction[][];								// (parametric-) functions string arrays defined on vertices.
  protected Color	m_vertexColor[]; 					  	// Color array for vertices. 
  protected PdVector m_vertexNormal[]; 							// Normals for vertices. 
  protected PdVector m_vertexTexture[]; 						// Texture coordinate set for vertices. 
  protected PdVector m_vertexSize;						 	// Sizes for vertices. 

  protected boolean 	m_bShowVertices;    				// Enable display of vertices.
  protected boolean   m_bShowTaggedVertices;		// Enable vertex region feedback.
  protected boolean 	m_bShowVertexOutline;			// Black contour lines for vertices.
  protected boolean 	m_bShowVertexColors;	  		// Enable display of vertex colors.
  protected boolean 	m_bShowVertexNormals;  		// Enable display of vertex normals.
  protected boolean 	m_bShowVertexNormalArrow;// Enable display of vertex normals as arrows.
  protected boolean		m_bShowVertexSizes;				// Enable individual vertex sizes.

  protected double  m_globalVertexSize;				// Size for vertices. 
  protected Color	  m_globalVertexColor; 			// Color for vertices. 
  protected Color   m_globalVertexTagColor; 	// Color indexed geometry feedback.
  protected double  m_globalVertexNormalLength;	// Length of vertex normals.
  protected double  m_globalVertexNormalSize;	// Thickness of vertex normals.
  protected Color   m_globalVertexNormalColor;	// Color for vertex normals. 

  /** Number of vertex-vector fields to display
    * and optional material fields.
    */
  protected int				m_numVectorFields;				// Number of individual vector fields. 
  private int[]			m_dimOfVectors;						// Dimenions of vector[i].
  protected PdVector	m_vector[][];							// Vector fields m_vector[vectorFieldIndex][vectorIndex].
  protected boolean		m_bShowVectorFieldMaterials[];		// Show vector fields as materials.
  protected Color			m_vectorColor[][]; 						// Color array for vectors. 
  protected String		m_vectorName[];								// Name of vector field.
  protected boolean		m_bShowVectorFields;							// Show all vector fields.
  protected boolean		m_bShowVectorField[];							// Show individual vector field.
  protected boolean		m_bShowVectorArrow[];						// Show individual vector field as arrow field.
  protected boolean		m_vectorIsElementBased[];					// Vector field of individual vector field is element based.
  protected double		m_globalVectorLength[];						// Individual length factors for vector fields.
  protected double		m_globalVectorSize[];						// Individual size of vector fields.
  protected boolean		m_bShowVectorColors[];					  // Enable display of vector colors.
  protected Color			m_globalVectorColor[];						// Global color for vector field.
  
  /** Simple shading parameters.
    */
  protected double  m_shininess; 						  	// Shininess factor for specular highlights.
  protected Color	  m_specularColor; 					  	// Color for specular highlights.

  /** Transparency.
    */
  protected double	m_transparency;							// Overall Transparency of geometry.
  protected boolean	m_bShowTransparency;						// Enable transparent display.

  /** Material properties of poly-geometry
    * Includes a texture image and its bounds bnd[0]=(u_min,v_min) and 
    * bnd[1]=(u_max,v_max) as fractions of the image size.
    */
  protected int				m_dimOfTextures;						// Dimension of a texture vector.
  protected boolean		m_bShowVertexTexture;				// Show texture mapping.
  protected boolean		m_bShowElementTexture;			// Show element based texture mapping.
  protected int				m_textureSide;							// Side of elements which is textured.
  protected String	  m_textureImageName;					// Texture image file name.
  protected Image  	  m_textureImage;							// Texture image for texture mapping.
  protected int				m_filterType;								// Filter type.
  protected int				m_blendingMode;							// Blending mode.
  protected PdVector m_textureImageBnd[]; 			// Texture image bounds (bnd[0] lower left, bnd[1] upper right).
  protected Dimension m_textureTiling;					// Tiling factor for texture mapping in u and v direction respectively.
  protected int				m_texturePeriodic;					// Periodicity of texture.

  /** Show edge normals.
    */
  protected boolean	m_bShowEdgeNormals;						// Enable display of edge normals.
  protected boolean	m_bShowEdgeNormalArrow;					// Show arrow for edge Normals.
  protected double	m_globalEdgeNormalLength;			  // Length of edge normals.
  protected double	m_globalEdgeNormalSize;					// Size of edge normals.
  protected Color	  m_globalEdgeNormalColor;		  	// Color for normals. 
  protected double  m_creaseAngle;									// Crease angle to handle color and normals for smooth shading, [rad]

  /** Other point and line options.
    */
	protected int			m_numPolygons;					    		// Number of polygons in m_polygon array.
  protected int			m_maxNumPolygons; 								// Current size of array polygon.
  protected int			m_dimOfPolygons;									// Number of vertices of a polygon.
  protected PiVector m_polygon[];      	  		// Index sets of polygons.
  protected Color m_polygonColor[]; 					  	// Color array for polygons. 
  protected PdVector m_polygonNormal[]; 		  		// Normals for polygons. 
  protected PdVector m_polygonSize;						 	  	// Sizes for polygons. 

  protected boolean 			m_bShowPolygonSizes;    	// Enable individual size of polygons.
  protected boolean 			m_bShowPolygons;    			// Enable display of polygons.
  protected boolean 			m_bShowTaggedPolygons;		// Enable polygon region feedback.
  protected boolean 			m_bShowPolygonNormals;  	// Enable display of polygon normals.
  protected boolean 			m_bShowPolygonNormalArrow;// Enable display of polygon normals as arrows.
  protected boolean 			m_bShowPolygonColors;	  	// Enable display of polygon colors.
  protected boolean 			m_bShowPolygonStartArrow;	// Enable display of start point of polygon.
  protected boolean 			m_bShowPolygonEndArrow;		// Enable display of end point of polygon.
  
	protected Color 				m_globalPolygonColor; 		// Color for polygons. 
  protected Color 				m_globalPolygonTagColor; 	// Color for polygon selection feedback.
  protected double 				m_globalPolygonSize;			// Size for polygons. 
  protected double 				m_globalPolygonNormalLength;	// Length of polygon normals.
  protected double 				m_globalPolygonNormalSize;		// Thickness of polygon normals.
  protected Color 				m_globalPolygonNormalColor;		// Color for polygon normals. 

	protected int 				m_numEdges;					    		  // Number of edges in the edges array.
  protected PiVector m_edge[], m_elementEdge[]; // Array with edge point indices.
  protected Color 				m_edgeColor[]; 					  	// Color array for edges. 
  protected PdVector 			m_edgeSize;						 	    // Sizes for edge rendering. 

  protected boolean 			m_bShowEdges;    				    // Enable display of edges.
  protected boolean 			m_bShowTaggedEdges;		  		// Enable edge region feedback.
  protected boolean 			m_bShowEdgeColors;	      	// Enable display of edge colors.
  protected boolean 			m_bShowEdgeColorFromElements;// Enable edge colors taken from elements.
  protected boolean 			m_bShowEdgeColorFromVertices;// Enable edge colors taken from vertices.

  protected Color 				m_globalEdgeColor; 		    // Color for edges. 
  protected Color 				m_globalEdgeTagColor; 		// Color for edge region feedback.
  protected double 				m_globalEdgeSize;					// Size for edges. 
  protected boolean 			m_bShowEdgeSizes;					// Enable individual edge sizes.

	protected int   m_numBndPolygons;			  // Number of boundaries (polygon features)
  protected String m_bndName[];	            // Names of boundary.
  protected boolean m_bShowBoundaries;     	// Enable display of boundaries.
  protected boolean m_bShowBnd[];      			// Active switches for components of boundaries.
  protected boolean m_bShowTaggedBoundaries;// Enable boundary line region feedback.
  protected Color   m_globalBndColor;     	// Global color for boundary lines. 
  protected Color   m_globalBndTagColor;    // Color for boundary region feedback.
  protected Color   m_bndColor[]; 			    // Color array for boundaries.
  protected double  m_globalBndSize;        // Global size for boundary lines. 
  protected double  m_bndSize[];	   				// Size array for boundary lines.
  protected boolean	m_bShowBndMaterials[];  // Display geometry as boundary.
          
  /** Boundary structures.
    */
  protected PiVector m_bndElementInd[]; 		// Set of boundary elements.
  protected PiVector m_bndNeighbourLocInd[];	// Local neighbour indices of boundary elements.
  protected PiVector m_bndNumVertices;      // Number of vertices for boundary component.
  protected PdVector m_bndVertices[][]; 	  // Boundary vertex sets.
  protected PiVector m_bndVertexInd[]; 	    // Vertex indices of boundary components.

  /**
    * Element data. Each element is an index list of the vertices
    * which are part of the element.
    */
  protected int m_dimOfElements;            // Number of vertices per element.
  protected int m_maxDimOfElements = 300;   // Maximal number of vertices per element.
  protected int m_numElements;              // Actual number of valid entries.
  protected int m_maxNumElements;           // Maximal number of possible entries of arrays element, normals etc.
  protected PiVector m_element[];           // Index sets of elements of mesh.
  protected Color m_elementColor[];			    // Color array for elements. 
  protected PdVector	m_elementNormal[];	  // Normals for elements. 
  protected PdVector	m_elementTexture[][];	// Element based textures tex[element][point].

  /** Flags for display options for elements.
    */
  protected boolean	m_bShowElements;		 	       // Enable element display.
  protected boolean	m_bShowTaggedElements;			   // Enable tagged element display.
  protected boolean 	m_bShowElementNormals;	   // Enable display of element normals.
  protected boolean 	m_bShowElementNormalArrow; // Display normal as arrow.
  protected boolean 	m_bShowElementColors;	 		 // Enable display of element colors.
  protected boolean 	m_bShowElementBackColor;	 // Enable display of back sides.
  protected boolean 	m_bShowElementBackColors;	 // Enable display of back sides.
  protected boolean 	m_bShowSmoothLighting;		 // Use smooth lighting of surfaces. Needs vertex based normals.
  protected boolean 	m_bShowSmoothEdgeColors;	 // Use vertex based edge colors with linear interpolation along edge.
  protected boolean 	m_bShowSmoothElementColors;	       // Use vertex based element colors with linear interpolation.
  protected boolean 	m_bShowElementColorFromVertices;   // Extract element colors from vertices.
  
  protected Color 				m_globalElementColor; 		  // Color for faces. 
  protected Color 				m_globalElementBackColor; 	// Color for back faces. 
  protected Color 				m_globalElementTagColor; 		// Color for indexed geometry feedback.
  protected Color				 m_elementBackColor[];	   // Special back face colors.
  protected double 				m_globalElementNormalLength;// Length of element normals.
  protected double 				m_globalElementNormalSize;	// Thickness of element normals.
  protected Color 				m_globalElementNormalColor;	// Color for element normals. 
	
  /** Neighbour information of elements.
    * Holds a neighbour element index for every local edge of an element, -1 if none.
    */
  protected PiVector m_neighbour[]; 	  	  // Index table of neighbour elements.


  //	----------------------------------------------
  //	Methods redirected from jv.geom.PgElementSet.
  //	----------------------------------------------

	/** Get array of normals for polygons
		* @return normals of polygons
		*/
  public PdVector[] getPolygonNormals()
  {
	  return m_polygonNormal;
  }
	/** Assure correct length and dimension of polygon normal array.
		*/
  public void assurePolygonNormals()
  {
	  // The array is sized to the capacity m_maxNumPolygons, not to m_numPolygons, so it can grow
	  // with the polygon array without another reallocation.
	  if(m_polygonNormal == null || m_polygonNormal.length != m_maxNumPolygons)
  		m_polygonNormal= (PdVector[])PdVector.realloc(m_polygonNormal,	m_maxNumPolygons, m_dim);
  }
  /** Set array of normals for polygons
    * Argument array will be copied and type matched.
	  * @param normal normals of polygons
		*/
  public void setPolygonNormals(PdVector normal[])
  {
  	// In sharing mode the caller's array is stored by reference, with no copy. It is only
  	// reallocated, and so detached from the caller, if it is null or shorter than m_numPolygons.
  	if(m_bInstanceSharing)
  		{
	    m_polygonNormal= normal;
	    if (m_polygonNormal == null || m_numPolygons > m_polygonNormal.length)
	      assurePolygonNormals();
    	return;
  		}
    
    if(normal == null)
	    { m_polygonNormal= null;  return; }
	    
    // An array shorter than m_numPolygons is rejected with a warning, and the current normals stay
    // unchanged.
    if(normal.length < m_numPolygons)
    	{
  		PsDebug.warning("void length of normal array");
  		return;
    	}    
    // Allocate array with proper dimension and copy data.
    if (m_polygonNormal == null || m_numPolygons > m_polygonNormal.length)
      assurePolygonNormals();

    // Only the first m_numPolygons entries are copied. Entries between m_numPolygons and the
    // capacity keep their old values.
    PdVector.copy(m_polygonNormal, 0, normal, 0, m_numPolygons);
  }
	/** Query whether polygon normals are shown .
	  * @return true  if polygon normals are shown 
	  */
  public boolean isShowingPolygonNormals()
  {
    return m_bShowPolygonNormals;
  }
	/** Enables or disables polygon normals.
	  * @param showNormals : *true* for turning on, *false* to turn off. 
	  */
  public void showPolygonNormals(boolean showNormals)
  {
    m_bShowPolygonNormals= showNormals;
  }

  /** Make vertex normals by accumulation of normalized corner normals
    * of all adjacent elements. All previous normal informations
    * are erased.
    */
  public boolean makeVertexNormals()
  {
  	// Returns false and leaves the normals untouched when the mesh is empty or not three
  	// dimensional, because the cross product needs 3D vectors.
  	if(m_numVertices < 1 || m_numElements < 1)
  		return false;  		
    if(m_dim != 3)
      return false;
	    
	  assureVertexNormals();
		
    int size= 0, vindex= -1;
    PdVector x0, x1, vNrm= new PdVector(m_dim), w1, w2;
    w1= new PdVector(m_dim);
    w2= new PdVector(m_dim);
		
    /** Erase all already existing normal information.
      */
    PdVector.setConstant(m_vertexNormal, 0.0);
    
	  for(int ii= 0; ii< m_numElements; ii++)
	    {
	    	size= m_element[ii].getSize();
	    	// Elements with fewer than 3 vertices span no plane, so they add no normal. Their
	    	// vertices keep a zero normal unless another element touches them.
	    	if(size < 3)
	    		continue;
	    	// Link vertices faces which are no edges, i.e. element size >= 3.
	     	int[] ele= m_element[ii].m_data;
	     	// Start with the last edge (size-2 to size-1) so that w1 holds the incoming edge of
	     	// vertex ele[size-1] before the loop. In the first pass, jj=0, the normal is then
	     	// added to that vertex. Example with size 4: x0=v2, x1=v3, w1=v3-v2, and at jj=0
	     	// vindex=ele[3].
	     	x0= m_vertex[ele[(size- 2)% size]];
	     	x1= m_vertex[ele[(size- 1)% size]];
	       
	     	w1.sub(x1, x0);
	     	for(int jj= 0; jj< size; jj++)
	   	 		{
	      	// vindex is the corner between edges w1 (into it) and w2 (out of it). That is the
	      	// previous vertex ele[jj-1], wrapped by adding size so jj=0 gives ele[size-1] and not
	      	// a negative index.
	      	vindex= ele[(jj- 1+ size)% size];
	     		x0= x1;
	     		x1= m_vertex[ele[jj]];
	     		w2.sub(x1, x0);
	     		// The cross product is taken before w1 is overwritten by w2. Swapping these two
	     		// lines would cross w2 with itself and give a zero normal.
	     		boolean isVNrmOk= vNrm.cross(w1, w2); 
	     		w1.copyArray(w2);
	     		// Test for collinear or coinciding vertices.
	     		if(isVNrmOk && vNrm.normalize())
	     			m_vertexNormal[vindex].add(vNrm);
	   	 		}
	    }
	  		
    // Vertices used by no element stay zero, and normalize() fails on them, so their normal
    // remains the zero vector.
    for(int ii= 0; ii< m_numVertices; ii++)
      m_vertexNormal[ii].normalize();
    
    return true;
  }
 

  /** Make Element normals for all elements by averaging
    * the normals of the element.
    */
  public boolean makeElementNormals()
  {
  	if(m_numElements < 1)
  		return false;
	  // Only m_dim 1 and 2 are rejected here, unlike makeVertexNormals, which accepts only 3.
	  // Other dimensions reach cross().
	  if(m_dim == 1 || m_dim == 2)
      return false;
	    
	  assureElementNormals();
    int size= 0;
    PdVector x0, x1, x2, vNrm= new PdVector(m_dim), w1, w2;
    w1= new PdVector(m_dim);
    w2= new PdVector(m_dim);
		
    /** Erase all prior NormalInfo.
      */
    PdVector.setConstant(m_elementNormal, 0.0);
    
	  for(int ii= 0; ii< m_numElements; ii++)
	    {
	    	size= m_element[ii].getSize();
	     	// Every corner (jj, jj+1, jj+2 modulo size) adds its unit normal. For planar elements
	     	// the sum points along the face normal, and the final normalization turns it into the
	     	// average direction.
	     	for(int jj= 0; jj< size; jj++)
	   	 		{
	     		x0= m_vertex[m_element[ii].m_data[jj]];
	     		x1= m_vertex[m_element[ii].m_data[(jj+ 1)% size]];
	     		x2= m_vertex[m_element[ii].m_data[(jj+ 2)% size]];
	     		w1.sub(x0, x1);
	     		w2.sub(x2, x1);
	     		// The order w2 x w1 with w1=x0-x1 and w2=x2-x1 gives the same orientation as
	     		// (x1-x0) x (x2-x1), matching makeVertexNormals.
	     		vNrm.cross(w2, w1);
	     		if(vNrm.normalize())
	     			m_elementNormal[ii].add(vNrm);
	   	 		}
	    }
	  		
    /** Normalize all existing normal informations.
      */
    for(int ii= 0; ii< m_numElements; ii++)
      m_elementNormal[ii].normalize();
    
    return true;
  }

  /* Color management for individual vector fields.
    */

	/** Query Global color of a vector field.
	  * @param index : index of vector field.
	  */
  public Color getGlobalVectorColor(int index)
  {
  	return m_globalVectorColor[index];
  }
	/** Set Global color of a vector field.
	  * @param index : index of vector field.
	  */
  public boolean setGlobalVectorColor(int index,	Color color)
  {
    m_globalVectorColor[index]= color;
    return true;
  }
  
	/** Query feedback color of boundaries.
	  */
  public Color getGlobalBndTagColor()
  {
  	return m_globalBndTagColor;
  }

	/** Set feedback color of boundaries.
	  */
  public void setGlobalBndTagColor(Color c)
  {
  	m_globalBndTagColor= c;
  }

	/** Query whether back faces of elements use special back face color.
	  */
  public boolean isShowingElementBackColor()
  {
    return m_bShowElementBackColor;
  }
	/** Enable or disable special back face color.
	  * @param showBackColor ; *true* for enabling special back face color.
	  */
  public void showElementBackColor(boolean showBackColor)
  {
    m_bShowElementBackColor= showBackColor;
  }
  
	/** Test position of vertex in index list for feedback-color change.
	  * @param index : ordinal position of vertex (starting with 0).
    * @param tagInd : index in tag list (please use a value greater than 0).
	  */
  public boolean hasTagVertex(int index, int tagInd)
  {
  	if(index < 0 || index > m_numVertices- 1)
  		{
  		PsDebug.warning("index=" + index + " out of range");
  		return false;
  		}
  	else
  		return m_vertex[index].hasTag(tagInd);
  }

  // --------------------------------------------------------
  //	Methods related to abstract geometry interface.
  // --------------------------------------------------------

	/** Appends a point as last entry to the vertices of current geometry.
	  * The coordinates of the point are copied into the vertex array.
	  * @param point: vertex which is added.
	  * @return index of added vertex.
	  */
  public int addVertex(PdVector point)
  {
  	// Grow first so that index m_numVertices-1 is valid when setVertex checks its range. In the
  	// other order setVertex would reject the index.
  	setNumVertices(m_numVertices+ 1);
  	setVertex(m_numVertices- 1, point);
    return m_numVertices- 1;
  }

  // --------------------------------------------------
  //	Implementation of the Cloneable interface.
  // --------------------------------------------------

	/** Clone geometry.
    * The method <I>clone()</I> copies the simplex geometry,
    * all its sub-elements and all attribute data. 
    */
  public Object clone()
  {
    PgJvxSrc geom= null;
    try {
  		
      /** Clone type and first level sub elements.
        */
      geom= (PgJvxSrc) super.clone();
    } 
    catch (Throwable exc) { throw rethrow(exc); }
    if(geom == null)
    	return null;
  	
    // The clone always owns its arrays, even if this instance shares them. That is why the
    // attribute arrays below are copied instead of referenced.
    geom.m_bInstanceSharing= false;
    
    if(m_vertex != null)
    	geom.m_vertex= (PdVector[]) P_Vector.clone(m_vertex);
    if(m_vertexColor!= null)
    	geom.m_vertexColor= (Color[])m_vertexColor.clone();
  	if(m_vertexFunction!= null)
  		geom.m_vertexFunction= PuString.clone(m_vertexFunction);
    if(m_vertexNormal!= null)
    	geom.m_vertexNormal= (PdVector[]) P_Vector.clone(m_vertexNormal);
    if(m_vertexSize != null)
    	geom.m_vertexSize= (PdVector)m_vertexSize.clone();
    if(m_vertexTexture != null)
    	geom.m_vertexTexture= (PdVector[]) P_Vector.clone( m_vertexTexture);
    if(m_textureImageBnd != null)
    	geom.m_textureImageBnd= (PdVector[]) P_Vector.clone( m_textureImageBnd);
  	if(m_polygon!= null)
  		geom.m_polygon= (PiVector[]) P_Vector.clone(m_polygon);
  	if(m_polygonColor!= null)
  		geom.m_polygonColor= (Color[])m_polygonColor.clone();
    if(m_polygonNormal!= null)
    	geom.m_polygonNormal= (PdVector[]) P_Vector.clone(m_polygonNormal);
    if(m_polygonSize != null)
    	geom.m_polygonSize= (PdVector)m_polygonSize.clone();
  	if(m_edge!= null)
  		geom.m_edge= (PiVector[]) P_Vector.clone(m_edge);
  	if(m_edgeColor!= null)
  		geom.m_edgeColor= (Color[])m_edgeColor.clone();
  	if(m_edgeSize != null)
  		geom.m_edgeSize= (PdVector)m_edgeSize.clone();
    if(m_element != null)
    	geom.m_element= (PiVector[]) P_Vector.clone(m_element);
  	if(m_elementColor != null)
    	geom.m_elementColor= (Color[])m_elementColor.clone();
  	if(m_elementBackColor != null)
    	geom.m_elementBackColor= (Color[])m_elementBackColor.clone();
  	if(m_elementNormal != null)
  		geom.m_elementNormal= (PdVector[]) P_Vector.clone(m_elementNormal);
  	if(m_elementTexture != null)
  		geom.m_elementTexture= (PdVector[][])P_Vector.clone(m_elementTexture);
  	if(m_neighbour != null)
  		geom.m_neighbour = (PiVector[]) P_Vector.clone(m_neighbour);

    // The loop body does not depend on ii, so the boundary arrays are copied once per component.
    // When m_numBndPolygons is 0 they stay shared with the original through super.clone().
    for(int ii= 0; ii< m_numBndPolygons; ii++)
      {
			if(m_bShowBnd != null)
  			geom.m_bShowBnd= (boolean[]) m_bShowBnd.clone();
			if(m_bShowBndMaterials != null)
  			geom.m_bShowBndMaterials= (boolean[]) m_bShowBndMaterials.clone();
        
		  if(m_bndName != null)
			  geom.m_bndName= (String[]) m_bndName.clone();
			if(m_bndElementInd != null)
			  geom.m_bndElementInd= (PiVector[])P_Vector.clone(m_bndElementInd);
			if(m_bndNeighbourLocInd != null)
			  geom.m_bndNeighbourLocInd= (PiVector[])P_Vector.clone(m_bndNeighbourLocInd);
			if(m_bndColor != null)
  			geom.m_bndColor= (Color[])m_bndColor.clone();
			if(m_bndSize != null)
  			geom.m_bndSize= (double[])m_bndSize.clone();
      }

    /** Attributes for vectors.
      */
		if(m_dimOfVectors != null)
  		geom.m_dimOfVectors= (int[]) m_dimOfVectors.clone();
		if(m_vector != null)
	    geom.m_vector= (PdVector[][]) P_Vector.clone(m_vector);
		if(m_bShowVectorFieldMaterials != null)
  		geom.m_bShowVectorFieldMaterials= (boolean[]) m_bShowVectorFieldMaterials.clone();
		if(m_vectorColor != null)	  	
  	{
  		// clone() on a two dimensional array copies only the outer level, so each inner color row
  		// is cloned separately. Otherwise both geometries would share the rows.
  		geom.m_vectorColor= (Color[][]) m_vectorColor.clone();
  		for(int ii= 0; ii< m_vectorColor.length; ii++)
  		{
  			if(m_vectorColor[ii] != null)
  				geom.m_vectorColor[ii]= (Color[])m_vectorColor[ii].clone();
  		}
  	}
		if(m_bShowVectorField != null)
  		geom.m_bShowVectorField= (boolean[]) m_bShowVectorField.clone();
		if(m_bShowVectorArrow != null)
  		geom.m_bShowVectorArrow= (boolean[]) m_bShowVectorArrow.clone(); 
		if(m_vectorIsElementBased != null)
	  	geom.m_vectorIsElementBased= (boolean[]) m_vectorIsElementBased.clone();
		if(m_globalVectorLength != null)
	  	geom.m_globalVectorLength= (double[]) m_globalVectorLength.clone();
		if(m_globalVectorSize != null)
	  	geom.m_globalVectorSize= (double[]) m_globalVectorSize.clone();
		if(m_bShowVectorColors != null)
	    geom.m_bShowVectorColors= (boolean[]) m_bShowVectorColors.clone();
		if(m_globalVectorColor != null)
	  	geom.m_globalVectorColor= (Color[]) m_globalVectorColor.clone();
    
    // Clone individual attributes of geometry.
  	if(m_textureTiling != null)
      geom.m_textureTiling= new Dimension(getTextureTiling());  

    return geom;
  }

  /////////////////////////////////////////////////////////////////////
  //	Geometry interface	
  /////////////////////////////////////////////////////////////////////


	/** Query number of Vertices.
	  * @return number of vertices.
	  */
  public int getNumVertices()
  {
    return m_numVertices;
  }
	/** Set number of Vertices.
	  * @param numVertices : number of individual vertices.
	  */
  public void setNumVertices(int numVertices)
  {
  	// The capacity only grows here. Lowering the count keeps the allocated arrays and their
  	// contents beyond the new count.
  	if(numVertices > m_maxNumVertices)
  		setMaxNumVertices(numVertices);
  	
    m_numVertices= numVertices;
  }

  /** Query and set region feedback of tagged vertices.
    */
  public boolean isShowingTaggedVertices()
  {
    return m_bShowTaggedVertices;
  }
  public void showTaggedVertices(boolean showTag)
  {
    m_bShowTaggedVertices= showTag;
  }
  public Dimension getTextureTiling()
  {
    return m_textureTiling;
  }
  public void setTextureTiling(Dimension textureTiling)
  {
    // The current Dimension is changed in place instead of storing the argument, so a caller's
    // object is never aliased. A null argument is not accepted here.
    m_textureTiling.setSize(textureTiling);
  }

  public PiVector getBndNeighbourLocInd(int ind)
  {
    return m_bndNeighbourLocInd[ind];
  }

	/** Set local neighbour indices of boundary component.
	  * Argument will be copied to geometry component.
    */
  public void setBndNeighbourLocInd(int ind, PiVector aNeighbourInd)
  {
    // Resize before copying, so that the target length matches the argument.
    m_bndNeighbourLocInd[ind].setSize(aNeighbourInd.getSize());
		m_bndNeighbourLocInd[ind].copy(aNeighbourInd);
  }

  /** Generate quadrilateral connectivity for structured grid
    * of size uSize times vSize with optional periodicity in both
    * directions.
    */
  public void makeQuadrConn(int uSize, int vSize, boolean uPer,	boolean vPer)
  {
    // A grid needs at least 2 points in each direction to form a cell. Smaller grids leave the
    // elements unchanged.
    if(uSize < 2 || vSize < 2)
      return;

    int uSize1= uSize- 1;
    int vSize1= vSize- 1;
    // A periodic direction adds one more row of cells that wraps back to index 0. Example: uSize=4
    // gives 3 cells, or 4 when uPer is set.
    if(uPer) uSize1++;
    if(vPer) vSize1++;

    int eleInd= 0;
    // Triangles are made only when the element dimension is already 3. In every other case the
    // elements are switched to quadrilaterals.
    if(m_dimOfElements == 3)
    	{
    	// Make triangles.
	    setNumElements(2* uSize1* vSize1);
	    for(int jj= 0; jj< uSize1; jj++)
		    {
  	    // The modulo only matters in the last, wrapping cell. With uSize=4 and uPer set, jj=3
  	    // gives jj1=0.
  	    int jj1= (jj+ 1) % uSize;
	    	for(int ii= 0; ii< vSize1; ii++)
		    	{
  	    	int ii1= (ii+ 1) % vSize;
	    		// Vertex index = u*vSize + v, so vertices are stored with v running fastest.
	    		// Example: vSize=5, jj=1, ii=2 gives vertex 7.
	    		m_element[eleInd].m_data[0]= jj*  vSize+ ii;
	    		m_element[eleInd].m_data[1]= jj1* vSize+ ii;
	    		m_element[eleInd].m_data[2]= jj*  vSize+ ii1;
		      eleInd++;
		    			
	    		m_element[eleInd].m_data[0]= jj*  vSize+ ii1;
	    		m_element[eleInd].m_data[1]= jj1* vSize+ ii;
	    		m_element[eleInd].m_data[2]= jj1* vSize+ ii1;
		      eleInd++;
		    	}
		    }
    	return;
    	}

    // Make quadrilaterals.
    setDimOfElements(4);
    setNumElements(uSize1* vSize1);
    for(int jj= 0; jj< uSize1; jj++)
	    {
    	int jj1= (jj+ 1) % uSize;
    	for(int ii= 0; ii< vSize1; ii++)
	    	{
    		int ii1= (ii+ 1) % vSize;
    		// The quad corners run (jj,ii), (jj1,ii), (jj1,ii1), (jj,ii1), which keeps the same
    		// orientation as the triangles above.
    		m_element[eleInd].m_data[0]= jj*  vSize+ ii;
    		m_element[eleInd].m_data[1]= jj1* vSize+ ii;
    		m_element[eleInd].m_data[2]= jj1* vSize+ ii1;
    		m_element[eleInd].m_data[3]= jj*  vSize+ ii1;
	      eleInd++;
	    	}
	    }
  }

  /** Reflection is no longer supported.
    * @return null.
    */
  public PgGeometry reflect(PdMatrix reflectMat, boolean reflect, boolean duplicate)
  {
  	PsDebug.error("method no longer supported");
  	return null;
  }
  
	/** Query dimension of vector field at given index.
	  * @return dimension of vector field.
	  */
  public int getDimOfVectors(int ind)
  {
  	return m_dimOfVectors[ind];
  }

  //----------------------------------------------------------------
  //	Constructors and initialization. 
  //----------------------------------------------------------------

  /** Initialize all fields.
	  */
  public void init()
  {
    /** Initialize super class.
      */
   	super.init();
   	
   	// -1 marks the type as unset until a subclass or copy() sets it.
   	m_geomType= -1;
    
    /** Shallow arrays of vertices and their attributes.
      */
    m_vertexColor= 	 null;
    m_vertexNormal= 	 null;
  	m_vertexFunction= null;
    m_vertexTexture= null;
    m_bShowVertices= 		 false;    
    m_bShowVertexOutline= true;    
    m_bShowTaggedVertices= true;    
    m_bShowVertexNormals= 		 false;    
    m_bShowVertexNormalArrow= false;    
    m_bShowVertexColors= 		   false;    
    // This runs through setMaxNumVertices, which returns early when the capacity already equals
    // the argument. A fresh object with capacity 0 therefore keeps a null vertex array.
    setMaxNumVertices(0);

	  m_bEnabledIndexLabels= true;
    m_bShowIndices= 		 false;
    m_bShowVertexLabels= 		 false;
    m_bShowPolygonLabels= 		 false;
    m_bShowEdgeLabels= 		 false;
    m_bShowElementLabels= false;    
    
    m_polygonColor= null; m_polygonNormal= 	null;
    m_polygonSize= 						null;
    m_bShowPolygonSizes= 		false;    
    m_bShowPolygons= 				false;
    m_bShowTaggedPolygons= 	true;
    m_bShowPolygonStartArrow=	false;
    m_bShowPolygonEndArrow= false;
    m_bShowPolygonNormals= 		false;    
    m_bShowPolygonNormalArrow= false;    
    m_bShowPolygonColors= 		 false;    
    // -1 means polygons of mixed length. It must be set before setMaxNumPolygons, so that the
    // reallocation does not force a common size.
    m_dimOfPolygons= 						-1;
    setMaxNumPolygons(0);

    m_elementNormal= 		 null;
    m_elementColor= 		 null;
    m_elementTexture= 		 null;
    m_bShowElements= 			 true;    
    m_bShowTaggedElements= true;    
    m_bShowBackface= 			 true;    
    m_bShowElementNormals= 		false;    
    m_bShowElementNormalArrow= 	 false;    
    m_bShowElementColors= 		 false;    
	  m_bShowElementBackColor= false;    
	  m_bShowElementBackColors= false;    
	  m_bShowSmoothLighting= 	 false;
	  m_bShowSmoothElementColors= false;
	  m_bShowElementColorFromVertices= false;
    // -1 allows elements of mixed size. It must be set before setMaxNumElements for the same
    // reason as the polygons.
    m_dimOfElements= 				 -1;
    setMaxNumElements(0);

    m_bShowSilhouette= 		false;
    m_bShowEdges= 		 true;    
    m_bShowTaggedEdges= true;    
    m_bShowEdgeColors= 		 false;    
    m_bShowSmoothEdgeColors= false;    
    m_bShowEdgeColorFromElements= false;    
    m_bShowEdgeColorFromVertices= false;    

		m_bShowBoundaries= 			false;
		m_bShowTaggedBoundaries=true;
    m_shininess= 			10.;
    m_specularColor= 	Color.white;
    m_bShowTransparency=			false;
    m_transparency= .4;

		m_bShowVertexSizes= 			 					false;
		m_globalVertexSize= 		 					2;
		m_vertexSize= 	 											null;
		m_globalVertexColor= 		Color.red;
		m_globalVertexTagColor= Color.magenta;
		m_globalVertexNormalSize= 	 1;
		m_globalVertexNormalLength= .5;
		m_globalVertexNormalColor= 	 Color.yellow;

   	/** Vertex vector fields.
      */
    m_numVectorFields= 			0;
  	m_vector= 			 																				null;
  	m_bShowVectorFields=  																true;
    m_bShowVectorField= 		 												null;
    m_bShowVectorArrow= 		 												null;
    m_bShowVectorFieldMaterials= 												null;
    m_globalVectorColor= 		 												null;
    m_globalVectorLength=    												null;
    m_globalVectorSize=    													null;
    // Geometry mapping.
    m_dimOfTextures=						2;
    m_blendingMode=   					0;
    m_filterType=				    	0;
    m_bShowVertexTexture= 			false;    
    m_bShowElementTexture= 			false;    
    m_textureSide= 							3;
    m_texturePeriodic= 					3;
    
		m_globalEdgeColor= 					Color.black;
		m_globalEdgeTagColor= 			Color.magenta;
	 	m_globalEdgeSize= 					1;
     
  	m_globalEdgeNormalSize= 		 			1.;
  	m_globalEdgeNormalLength=    			.5;
		m_globalEdgeNormalColor= Color.yellow;

     
	 	m_globalPolygonColor= 	Color.black;	
	 	m_globalPolygonTagColor= 	Color.magenta;	
	 	m_globalPolygonSize= 				1.;

  	m_globalPolygonNormalSize= 		 			1.;
  	m_globalPolygonNormalLength=    			.5;
    m_globalPolygonNormalColor= Color.yellow;
    
	 	m_globalElementColor= 													new Color(150,220,255);
	 	m_globalElementBackColor= 			new Color(255,200,  0);
	 	m_globalElementTagColor= Color.magenta;	
  	m_globalElementNormalSize= 		 	 1.;
  	m_globalElementNormalLength=         .5;
	 	m_globalElementNormalColor= Color.yellow;
  	// The crease angle is in radians. 3.2 is a little more than pi, so no angle between faces
  	// exceeds it.
  	m_creaseAngle= 	3.2;
		m_globalBndColor= 			  Color.blue;	
		m_globalBndTagColor= 			 Color.magenta;	
		m_globalBndSize= 				3.;
    
  }
  
  // ------------------------------------------------------------------
  // Functions for accessing individual vector field components.
  // ------------------------------------------------------------------

  /** Query range of vector field entry with given index.
    * @param ind: index of vector field.
	  * @return size of vector field with given index.
	  */
  public int getNumVectors(int ind)
  {
  	return m_vector[ind].length;
  }
	/** Set range of vector field entry with given index.
	  * @param ind; index of vector field.
	  * @param numVector; number of validvectors in field.
	  * @param dim;    dimension of a individual vector.
	  */
  public void setNumVectors(int ind, int numVector, int dim)
  {
  	m_dimOfVectors[ind]= dim;
  	// The field dimension is set together with the reallocation, so paint() reports the same
  	// dimension as the stored vectors.
  	m_vector[ind]= PdVector.realloc(m_vector[ind], numVector, dim);
  }
	/** Query whether vector field is shown as a material field.
	  * @param ind; index of vector field.
	  */
  public boolean isShowingVectorFieldMaterials(int ind)
  {
	  return m_bShowVectorFieldMaterials[ind];
  }
	/** Set vector field as material field.
	  * @param ind;  index of vector field.
	  * @param bShow; if true vector field is shown as a material field.
	  */
  public void showVectorFieldMaterials(int ind, boolean bShow)
  {
	  m_bShowVectorFieldMaterials[ind]= bShow;
  }
	/** Query global size of boundaries.
	  */
  public double getGlobalBndSize()
  {
  	return m_globalBndSize;
  }
  /** Set global size of boundaries.
    * @param sizeBnd ; size of bnd. 
    */
  public void setGlobalBndSize(double sizeBnd)
  {
  	m_globalBndSize= sizeBnd;
  }
	/** Set of boundary vertices.
	  * Arguments will be assigned directly to geometry components.
	  * @param ind; index of boundary component.
	  * @param vert vertices of boundary component.
	  */
  public void setBndVertices(int ind, PdVector[] vert)
  {
    m_bndVertices[ind]= vert;
  }

  public PdVector[] getBndVertices(int ind)
  {
    return m_bndVertices[ind];
  }
  
	/** Get flag for color display based on vertices.
    */
  public boolean isShowingEdgeColorFromVertices()
  {
  	return m_bShowEdgeColorFromVertices;
  }
	/** Set flag for color display based on vertices.
    * @param bShow ; show edge colors from vertices.
    */
  public void showEdgeColorFromVertices(boolean bShow)
  {
  	m_bShowEdgeColorFromVertices= bShow;
  }

	/**
   * Get blending mode.
   */
  public int getBlendingMode()
  {
    return m_blendingMode;
  }
  /**
   * Set blending mode.
   */
  public void setBlendingMode(int blendingMode)
  {
    m_blendingMode= blendingMode;
  }

	/** Get shininess for specularities.
    */
  public double getShininess()
  {
    return m_shininess;
  }
	/** Set shininess for specularities.
    */
  public void setShininess(double shininess)
  {
    m_shininess= shininess;
  }



  //----------------------------------------------------------------
  //	Methods related to base geometry management. 
  //----------------------------------------------------------------

  /** Show (closed) boundaries.
    */
  public boolean isShowingBoundaries()
  {
    return m_bShowBoundaries;
  }
  public void showBoundaries(boolean showBnd)
  {
    m_bShowBoundaries= showBnd;
  }
  
 
 
  /** Get and set state switches for polygon geometry.
    */
  public boolean isShowingPolygonEndArrow()
  {
    return m_bShowPolygonEndArrow;
  }
  public void showPolygonEndArrow(boolean showArrow)
  {
    m_bShowPolygonEndArrow= showArrow;
  }
  
	/** Set dimension of an individual element.
	  */
  protected void setDimOfElement(int ind, int elementDim)
  {
  	// Nothing happens when the requested size already equals the common element size. In that case
  	// the element is not resized, even if it was resized on its own before.
  	if(m_dimOfElements == elementDim)
  		return;
  	
  	if(ind < 0 || m_numElements <= ind)
  		{
  		PsDebug.warning("index out of range, ind = " + ind);
  		return;
  		}

  	if(elementDim < 3)
			{
  		PsDebug.warning("argument aSize=" + elementDim + " out of range.");
  		return;
  		}

   	// With a single element, a common dimension still holds. With more elements, one differing
   	// element makes the sizes mixed, so the common dimension is dropped to -1.
   	if(m_numElements == 1)
  		setDimOfElements(elementDim);
  	else if(m_dimOfElements != -1)
   		setDimOfElements(-1);	
        
  	/** Change only individual entry.
  	  */
  	m_element[ind].setSize(elementDim);
  	if(m_neighbour != null)
  		{
   		m_neighbour[ind].setSize(elementDim);
    	// Neighbour entries of a resized element no longer match its edges, so they are reset to
    	// "no neighbour".
    	m_neighbour[ind].setConstant(-1);
  		}
  }

  /** Element access.
    * Note that m_neighbour information is cleaned when m_element index list
    * is allocated with new dimension, i.e. when new size for elements is set.
    * To get correct m_neighbour information again, call appropritate function.
    */
  public PiVector getElement(int ind)
  {
  	if(ind >= 0 && ind < m_numElements)
  		return m_element[ind];
  	else
  		return null;
  }
	public boolean setElement(int ind, PiVector element)
  {
  	if(ind < 0 || ind > m_numElements- 1)
  		{
  		PsDebug.error("index=" + ind + " out of range", this);
  		return false;
  		}
  	if(element == null)
  		{
  		PsDebug.warning("missing argument", this);
  		return false;
  		}
  		
  	int argDim= element.getSize();
  	// Elements larger than m_maxDimOfElements are cut to that size, and only the first
  	// m_maxDimOfElements indices are kept.
  	if(argDim > m_maxDimOfElements)
  		{
  		int oldSize= argDim;
  		argDim= m_maxDimOfElements;
  		PsDebug.error("maximal dimension of element = " + oldSize + " truncated to size = " + m_maxDimOfElements);
  		}
  		
  	setDimOfElement(ind, argDim);
  	m_element[ind].copy(element);
        
    return true;
  }
  /** Neighbour access.
    * Note that m_neighbour information is cleanned when m_element index list
    * is allocated with new dimension, i.e. when new size for elements is set.
    * To get correct m_neighbour information again, call appropritate function.
    */
  public PiVector[] getNeighbours()
  {
    return m_neighbour;
  }
  public void assureNeighbours()
  {
		boolean needNew= false;
		// The neighbour table is rebuilt when its length differs from the element capacity, or
		// when any row length differs from its element's length.
		if(m_neighbour== null || m_neighbour.length != m_maxNumElements)
	    needNew= true;
		
    if(!needNew)
      { // Check for dimension match.
      for(int ii= 0; ii< m_maxNumElements; ii++)
 	 			{
	  		if(m_neighbour[ii].m_data == null || m_element[ii].m_data == null ||
	     	  m_neighbour[ii].m_data.length != m_element[ii].m_data.length)
	      	{
	      	needNew= true;
	      	break;
	      	}
  			}
      }

    if(!needNew)
    	return;
    	
    /** Allocate new array of size elements.
      */
    if(m_dimOfElements == -1)
    	{
      // With mixed element sizes, each neighbour row gets the size of its own element.
      m_neighbour= (PiVector[])PiVector.realloc(m_neighbour, m_maxNumElements);
      for(int ii= 0; ii< m_maxNumElements; ii++)
				m_neighbour[ii].setSize(m_element[ii].getSize());
    	}
  	else
	    m_neighbour= (PiVector[])PiVector.realloc(m_neighbour,	m_maxNumElements,	m_dimOfElements);

    // Rebuilding discards every neighbour relation, so they have to be computed again after any
    // reallocation.
    for(int ii= 0; ii< m_maxNumElements; ii++)
      m_neighbour[ii].setConstant(-1);
  }
  public void setNeighbours(PiVector[] neighbour)
  {
  	if(m_bInstanceSharing)
  		{
	    m_neighbour= neighbour;
	    assureNeighbours();
    	return;
  		}
  		
    if(neighbour == null)
	    { m_neighbour= null;  return; } 
    	  	
    if(neighbour.length < m_numElements)
    	{
  		PsDebug.warning("void length of neighbour array");
  		return;
    	}

    // Allocate array with proper dimension and copy data.
    assureNeighbours();
    // assureNeighbours may reallocate m_neighbour, so it is called before the copy, never after.
    PiVector.copy(m_neighbour, 0, neighbour, 0, m_numElements);
  }

  /** Edge access.
    */
  public PiVector[] getEdges()
  {
    return m_edge;
  }
	public void setEdges(PiVector[] edge)
  {
  	if(m_bInstanceSharing)
  		{
	    m_edge= edge;
    	return;
  		}
  		
    if(edge == null)
	    { m_edge= null;  return; } 
    	  	
    if(edge.length < m_numEdges)
    	{
  		PsDebug.warning("void length of edge array");
  		return;
    	}
    // Unlike the other setters, there is no reallocation here. m_edge must already hold m_numEdges
    // entries, as setNumEdges ensures.
    PiVector.copy(m_edge, 0, edge, 0, m_numEdges);
  }

  /** Element edge access.
    */
  public PiVector[] getElementEdges()
  {
    return m_elementEdge;
  }
	public void setElementEdges(PiVector[] eleEdge)
  {
  	if(m_bInstanceSharing)
  		{
	    m_elementEdge= eleEdge;
	    assureElementEdges();
    	return;
  		}
  		
    if(eleEdge == null)
	    { m_elementEdge= null;  return; } 
    	  	
    if(eleEdge.length < m_numElements)
    	{
  		PsDebug.warning("void length of element array");
  		return;
    	}
    
    assureElementEdges();
    PiVector.copy(m_elementEdge, 0, eleEdge, 0, m_numElements);
  }
	public void assureElementEdges()
  {
	  if(m_dimOfElements == -1)
	    {
	    // The element edge table uses m_numElements, not the capacity, unlike the neighbour table.
	    m_elementEdge= (PiVector[])PiVector.realloc(m_elementEdge, m_numElements);
	    for(int ii= 0; ii< m_numElements; ii++)
 	   		m_elementEdge[ii].setSize(m_element[ii].getSize());
	  	}
		else
	  	m_elementEdge= (PiVector[])PiVector.realloc(m_elementEdge, m_numElements, m_dimOfElements);
  }

  /** Show edge based geometry.
    */
  public boolean isShowingEdges()
  {
    return m_bShowEdges;
  }
  public void showEdges(boolean showEdge)
  {
    m_bShowEdges= showEdge;
  }
  /** Make element based colors from x,y,z-coordinates of unstructured grid with arbitrary
    * dimension mapped to three RGB colors.
    */
  public boolean makeElementColorsFromXYZ()
  {
    // An empty geometry counts as success and is left unchanged.
    if(m_numElements == 0)
      return true;

    PdVector[] aBounds= this.getAmbientBounds();
    if(aBounds == null)
      return true;

    this.assureElementColors();
    Color[] colors= this.getElementColors();
    // Each color channel is the element center normalized to the ambient box, so it lies in [0,1].
    // Example: bounds x in [2,6] and center x=5 give red 0.75. A box that is flat in an axis gives
    // division by zero there.
    PdVector aDiff= PdVector.subNew(aBounds[1],	aBounds[0]);
    double[] aDiffData= aDiff.m_data;
    
    PdVector aShift, aCenter;
    aShift= new PdVector(m_dim);
    aCenter= new PdVector(m_dim);

    for(int ii= 0; ii< m_numElements; ii++)
      {
      // Get center of element & subtract lower bounds.
    	aShift.sub(PgGeometry.getCenterOfElement(aCenter, m_vertex, m_element[ii].m_data), aBounds[0]);
        
      if(m_dim == 1)
         colors[ii]= new Color((float)(aShift.m_data[0]/ aDiffData[0]), (float) 0, (float) 0);
      else if(m_dim == 2)
         colors[ii]= new Color((float)(aShift.m_data[0]/ aDiffData[0]), (float)(aShift.m_data[1]/ aDiffData[1]), (float)0);
      else if(m_dim >= 3)
         colors[ii]= new Color((float)(aShift.m_data[0]/ aDiffData[0]), (float)(aShift.m_data[1]/ aDiffData[1]), (float)(aShift.m_data[2]/ aDiffData[2]));
      }
    return true;
  }


  /** Query whether edge colors are taken from elements.
    */
  public boolean isShowingEdgeColorFromElements()
  {
  	return m_bShowEdgeColorFromElements;
  }

	/** Bounds of the vertices.
	  * Unused coordinates up to dimension three are set to zero.
	  */
  public PdVector[] getBounds()
  {
	  // Check whether there are some points.
	  if(m_numVertices == 0)
  		return null;

		PdVector[] bounds= super.getBounds();
    PdVector.min(bounds[0], m_vertex, m_numVertices);
    PdVector.max(bounds[1], m_vertex, m_numVertices);
    // Coordinates beyond m_dim, up to three, are set to zero so that the returned box always has
    // valid entries in x, y and z.
    for(int ii= m_dim; ii< 3; ii++)
      bounds[0].m_data[ii]= bounds[1].m_data[ii]= 0;

		return bounds;
  }
 

  /** Show edge colors taken from elements.
    */
  public void showEdgeColorFromElements(boolean bShow)
  {
  	m_bShowEdgeColorFromElements= bShow;
  }

  /** Color access for polygons.
    */
  public Color[] getPolygonColors()
  {
  	return m_polygonColor;
  }
  public Color[] getElementBackColors()
  {
  	return m_elementBackColor;
  }
  public void assurePolygonColors()
  {
		if(m_polygonColor == null || m_polygonColor.length != m_maxNumPolygons)
  		m_polygonColor= (Color[])PdColor.realloc(m_polygonColor,	m_maxNumPolygons);
  }
  public boolean hasEdgeColors()
  {
    if(m_edgeColor== null || m_edgeColor.length != m_numEdges)
      return false;
    else
      return true;
  }
  public void assureElementBackColors()
  {
	  if(m_elementBackColor== null || m_elementBackColor.length != m_maxNumElements)
	    m_elementBackColor= (Color[])PdColor.realloc(m_elementBackColor, m_maxNumElements);
  }
	public void setPolygonColors(Color[] colors)
  {
  	if(m_bInstanceSharing)
  		{
	    m_polygonColor= colors;
	    // In sharing mode a null or too short array is replaced by a new one, which ends the
	    // sharing for this attribute.
	    if (m_polygonColor == null || m_numPolygons > m_polygonColor.length)
	      assurePolygonColors();
    	return;
  		}
  		
    if(colors == null)
	    { m_polygonColor= null;  return; } 
    	  	
    if(colors.length < m_numPolygons)
    	{
  		PsDebug.warning("void length of color array");
  		return;
    	}
    	
    // Allocate array with proper dimension and copy data.
    if (m_polygonColor == null || m_numPolygons > m_polygonColor.length)
      assurePolygonColors();

    PdColor.copy(m_polygonColor, 0, colors, 0, m_numPolygons);
  }
 public void setElementBackColors(Color[] backColor)
  {
  	if(m_bInstanceSharing)
  		{
	    m_elementBackColor= backColor;
	    if (m_elementBackColor == null || m_numElements > m_elementBackColor.length)
	      assureElementBackColors();
    	return;
  		}
  		
    if(backColor == null)
	    { m_elementBackColor= null;  return; } 
    	  	
    if(backColor.length < m_numElements)
    	{
  		PsDebug.warning("void length of color array");
  		return;
    	}
    	
    // Allocate array with proper m_dimension and copy data.
    if (m_elementBackColor == null || m_numElements > m_elementBackColor.length)
      assureElementBackColors();

    PdColor.copy(m_elementBackColor, 0, backColor, 0, m_numElements);
  }
  
  /** Display polygon colors flag.
    */
	public boolean isShowingPolygonColors()
  {
	  return m_bShowPolygonColors;
  }
	public void showPolygonColors(boolean bShow)
  {
  	m_bShowPolygonColors= bShow;
  }
  
  /** Query whether colors of element back sides are shown.
    */
  public boolean isShowingElementBackColors()
  {
  	return m_bShowElementBackColors;
  }
	/** Enables or disables colors of element back sides.
	  * @param showBackfaceColors : *true* for turning on, *false* to turn off. 
	  */
  public void showElementBackColors(boolean showBackfaceColors)
  {
    m_bShowElementBackColors= showBackfaceColors;
  }

  /** Texture access.
    */
  public PdVector[] getTextureImageBnd()
  {
    return m_textureImageBnd;
	}
  public void setTextureImageBnd(PdVector[] textureBnds)
	{
  	if(m_bInstanceSharing)
  		{
	    m_textureImageBnd= textureBnds;
    	return;
  		}
  		
    if(textureBnds == null || textureBnds.length != 2)
    	{
  		PsDebug.warning("missing or void length of texture image bounds");
  		return;
    	}
    	
   	// New vectors are cloned so that later changes by the caller do not affect the texture window.
   	m_textureImageBnd= new PdVector[2];
   	m_textureImageBnd[0]= (PdVector)textureBnds[0].clone();
   	m_textureImageBnd[1]= (PdVector)textureBnds[1].clone();
  }

  /** Set tag of a vertex for feedback.
    * @param index - ordinal position of vertex (starting with 0).
    * @param tagInd - index in tag list (please use a value greater that 0)
    */
  public void setTagVertex(int index, int tagInd)
	{
		if(index < 0 || index > m_numVertices- 1)
	  		{
	  		PsDebug.warning("index=" + index + " out of range");
	  		return;
	  		}
		else
	  	m_vertex[index].setTag(tagInd);
	}

	/** Get length of normals to be displayed for polygons.
	  */
  public double getGlobalPolygonNormalLength()
  {
  	return m_globalPolygonNormalLength;
  }
	/** Set length of normals to be displayed for polygons.
	  */
  public void setGlobalPolygonNormalLength(double normalLength)
  {
  	m_globalPolygonNormalLength= normalLength;
  }
  /** Vertex size access.
    */
  public boolean isShowingVertexSizes()
  {
    return m_bShowVertexSizes;
  }
  public void showVertexSizes(boolean showVertexSizes)
  {
    m_bShowVertexSizes= showVertexSizes;
  }
  public PdVector getVertexSizes()
  {
    return m_vertexSize;
  }
  public void assureVertexSizes()
  {
  	// Allocate array.
	  if(m_vertexSize == null)
	    {
	    // New size entries start at the global size, so turning on individual sizes does not
	    // change the picture at first.
	    m_vertexSize= new PdVector(m_maxNumVertices);
	    m_vertexSize.setConstant(m_globalVertexSize);
	    }
    else if (m_vertexSize.getSize() != m_maxNumVertices)
      m_vertexSize.setSize(m_maxNumVertices);
  }
	/** Set array of vertex sizes.
	  * Argument will be copied to geometry component.
	  */
  public void setVertexSizes(PdVector vertexSizes)
  {
  	if(m_bInstanceSharing)
  		{
	    m_vertexSize= vertexSizes;
    	assureVertexSizes();
    	return;
  		}
  		
    if(vertexSizes== null)
	    { m_vertexSize= null;  return; }
	    
    if(vertexSizes.getSize() < m_numVertices)
    	{
  		PsDebug.warning("void length of argument array");
  		return;
    	}
    assureVertexSizes();
    m_vertexSize.copy(0, vertexSizes, 0, m_numVertices);
  }
  /** Edge size access.
    */
  public PdVector getEdgeSizes()
  {
    return m_edgeSize;
  }
  public void assureEdgeSizes()
  {
  	// Allocate array.
  	if(m_edgeSize == null)
    	{
    	// Edge sizes use m_numEdges and not a capacity, because edges have no separate maximum.
    	m_edgeSize= new PdVector(m_numEdges);
    	m_edgeSize.setConstant(m_globalEdgeSize);
    	}
    else if (m_edgeSize.getSize() != m_numEdges)
      m_edgeSize.setSize(m_numEdges);
  }
	/** Set array of EdgeSizes.
	  * Argument will be copied to geometry component.
	  * @param edgeSizes individual size of edges.
	  */
  public void setEdgeSizes(PdVector edgeSizes)
  {
  	if(m_bInstanceSharing)
  		{
	    m_edgeSize= edgeSizes;
    	assureEdgeSizes();
    	return;
  		}
  		
    if(edgeSizes== null)
	    { m_edgeSize= null;  return; }
	    
    if(edgeSizes.getSize() < m_numEdges)
    	{
  		PsDebug.warning("void length of argument array");
  		return;
    	}
    assureEdgeSizes();
    m_edgeSize.copy(0, edgeSizes, 0, m_numEdges);
  }
  /** Individual edge sizes.
    */
  public boolean isShowingEdgeSizes()
  {
  	return m_bShowEdgeSizes;
  }
  public void showEdgeSizes(boolean showEdgeSizes)
  {
  	m_bShowEdgeSizes= showEdgeSizes;
  }

  /** Boundary indices.
    */
  public void setBndVertexInd(int ind, PiVector vertBndInd)
	{
		m_bndVertexInd[ind]= vertBndInd;
	}
  public PiVector getBndVertexInd(int ind)
	{
		return m_bndVertexInd[ind];
	}

  public PiVector[] getPolygons()
  {
    return m_polygon;
  }

  public int getDimOfPolygons()
  {
  	return m_dimOfPolygons;
  }
  /** Set number of vertices of all polygons.
    */
  public void setDimOfPolygons(int anArgSize)
  {
   	/** Change all polygon sizes to argument.
   	  */
  	if(anArgSize > -1)
  		{
	    // Every allocated polygon is resized, including unused entries. -1 only records mixed
	    // lengths and resizes nothing.
	    for(int ii= 0; ii< m_maxNumPolygons; ii++)
	  		m_polygon[ii].setSize(anArgSize);
  		}
  	m_dimOfPolygons= anArgSize;
  }
  protected void setMaxNumPolygons(int numPoly)
  {
  	if(m_maxNumPolygons == numPoly)
  		return;
  		
	  // The capacity is stored even in sharing mode. There the arrays belong to the caller and are
	  // not reallocated.
	  m_maxNumPolygons= numPoly;
		
    if(m_bInstanceSharing)
    	return;
    	
  	if(m_dimOfPolygons > -1)
      m_polygon= (PiVector[])PiVector.realloc(m_polygon, m_maxNumPolygons,	m_dimOfPolygons);
  	else
      m_polygon= (PiVector[])PiVector.realloc(m_polygon, m_maxNumPolygons);

    if(m_polygonColor != null)
      assurePolygonColors();

    if (m_polygonNormal != null)
      assurePolygonNormals();

    if(m_polygonSize != null)
      assurePolygonSizes();
	  
	  // When the capacity shrinks, the count is clipped so it never exceeds the capacity.
	  if(m_numPolygons > m_maxNumPolygons)
	  	m_numPolygons= m_maxNumPolygons;
	}

  /** Get size for polygons.
    */
  public double getGlobalPolygonSize()
  {
  	return m_globalPolygonSize;
  }
  /** Get size for polygon normals.
    */
  public double getGlobalPolygonNormalSize()
  {
  	return m_globalPolygonNormalSize;
  }
	/** Set size for polygons.
	  */
  public void setGlobalPolygonSize(double size)
  {
  	m_globalPolygonSize= size;
  }
	/** Set size for polygon normals.
	  */
  public void setGlobalPolygonNormalSize(double size)
  {
  	m_globalPolygonNormalSize= size;
  }

	/** Set array of polygons.
	  * Argument will be copied to geometry components.
	  * argPolygon[nn]: (V0, V1, V2,...,Vn) is a polygon defined by the index
	  * list of vertices.
	  * @param argPolygon list of valid polygons.
	  */
  public void setPolygons(PiVector[] argPolygon)
  {
  	if(m_bInstanceSharing)
  		{
	    m_polygon= argPolygon;
    	return;
  		}

	  
    // A null, empty or too short argument clears all polygons by setting the capacity to 0. Other
    // setters keep the data in this case.
    if(argPolygon== null || argPolygon.length == 0 || argPolygon.length < m_numPolygons)
    	{
	    setMaxNumPolygons(0);
    	return;
    	}

    for(int ii= 0; ii< m_numPolygons; ii++)
    	m_polygon[ii].setSize(argPolygon[ii].getSize());
    PiVector.copy(m_polygon, 0, argPolygon, 0, m_numPolygons);
  }
   /** Query whether Polygons are shown.
    * @return true for showing polygons.
    */
  public boolean isShowingPolygons()
  {
    return m_bShowPolygons;
  }
  /** Toggle display of Polygons.
    * @param showPolygon : If true polygons are shown.
    */
  public void showPolygons(boolean showPolygon)
  {
    m_bShowPolygons= showPolygon;
  }

  /** Get / Set texture image.
	  */
  public Image getTextureImage()
  {
    return m_textureImage;
  }
  public void setTextureImage(Image texture)
  {
    m_textureImage= texture;
  }
	public void setState(int state, boolean bSet)
  {
  	switch(state)
	    {	
    	// State 50 is handled here, since it belongs to the vertex flag of this class. All other
    	// states go to the superclass.
    	case 50:
		  	showVertices(bSet);
    		break;
	    default:
      	super.setState(state, bSet);
	    }
	 } 

  /** Show boundaries components
    */
  public boolean isShowingBnd(int ind)
  {
  	return m_bShowBnd[ind];
  }
  public void showBnd(int ind,	boolean bShow)
  {
  	m_bShowBnd[ind]= bShow;
  }
  /** Display polygon normals as arrows flag.
    */
	public boolean isShowingPolygonNormalArrow()
  {
	  return m_bShowPolygonNormalArrow;
  }
	public void showPolygonNormalArrow(boolean bShow)
  {
  	m_bShowPolygonNormalArrow= bShow;
  }

	/** Query number of boundary components.
	  * @return number of boundary components.
	  */
  public int getNumBndPolygons()
  {
    return m_numBndPolygons;
  }
	/** Allocate new memory for m_numBndPolygons components for boundaries.
	  * Initialize new arrays with default values.
	  * @param numBndPolygons : Number of boundary components.
	  */
  public void setNumBndPolygons(int numBndPolygons)
  {
  	if(numBndPolygons == m_numBndPolygons)
  		return;
  	  		         
	  // Existing names are kept. Only new or null entries get a default like "bnd[2]".
	  m_bndName= (String[])PuData.realloc(m_bndName, numBndPolygons);
    for(int ii= 0; ii< numBndPolygons; ii++)
      if(m_bndName[ii] == null)
      	// Generate default name as string.
	      m_bndName[ii]= "bnd[" + String.valueOf(ii) + "]";

    m_bShowBndMaterials= (boolean[])PuData.realloc(m_bShowBndMaterials, numBndPolygons);
	  m_bShowBnd= (boolean[])PuData.realloc(m_bShowBnd, numBndPolygons);
    // Only newly added components get the defaults: visible, no material.
    if(numBndPolygons > m_numBndPolygons)
	    {
	    for(int ii= m_numBndPolygons; ii< numBndPolygons; ii++)
	     	{
	   	  m_bShowBndMaterials[ii]= false;
	   	  m_bShowBnd[ii]= true;
  	   	}
	    }
		if(m_bndNumVertices == null)
			m_bndNumVertices= new PiVector(numBndPolygons);
		else
			m_bndNumVertices.setSize(numBndPolygons);
		
		m_bndVertexInd= (PiVector[])PiVector.realloc(m_bndVertexInd, numBndPolygons);

    PdVector vert[][]= new PdVector[numBndPolygons][];
    // Old vertex sets are kept only when the count grows. When it shrinks, all sets are dropped
    // and become null.
    if(numBndPolygons > m_numBndPolygons)
    	{
      for(int ii= 0; ii< m_numBndPolygons; ii++)
  	    vert[ii]= m_bndVertices[ii];
    	}
    m_bndVertices= vert;
		
		m_bndElementInd= (PiVector[])PiVector.realloc(m_bndElementInd, numBndPolygons);
	 	m_bndNeighbourLocInd= (PiVector[])PiVector.realloc(m_bndNeighbourLocInd, numBndPolygons);
		m_bndColor= (Color[])PdColor.realloc(m_bndColor, numBndPolygons);
		m_bndSize= (double[])PuData.realloc(m_bndSize, numBndPolygons);
    m_numBndPolygons= numBndPolygons;

    // All component colors and sizes, including old ones, are reset to the global values on every
    // change of count.
    for(int ii= 0; ii< m_numBndPolygons; ii++)
    	{
			m_bndColor[ii]= m_globalBndColor;	
			m_bndSize[ii]= m_globalBndSize;
    	}
  
  }

	/** Get number of edges. 
    */
  public int getNumEdges()
  {
    return m_numEdges;
  }
	/** Set number of edges. 
    */
  public void setNumEdges(int numEdges)
  {
  	if(m_numEdges == numEdges)
  		return;
  		
    // The capacity equals the count for edges, so every change reallocates.
    m_edge= (PiVector[])PiVector.realloc(m_edge, numEdges);
    m_numEdges= numEdges;
    if(m_edgeColor != null)
    	assureEdgeColors();
    
    if(m_edgeSize != null)
    	assureEdgeSizes();
  }

  /** Show back faces.
    * Query whether the backface geometry of the elements are visible.
    * @return true when back faces are displayed.
    */
  public boolean isShowingBackface()
  {
    return m_bShowBackface;
  }
  /** Active switch for back face geometry rendering.
    * When back faces are disabled, element normals are generated
    * if not existed already.
    */
  public void showBackface(boolean showBackface)
  {
  	if(m_bShowBackface == showBackface)
  		return;
  		
    m_bShowBackface= showBackface;
    // Hiding back faces needs element normals to decide the facing side, so they are made if they
    // are missing.
    if(!m_bShowBackface && m_elementNormal == null)
        makeElementNormals();
  }
  /** Show smooth shaded geometry.
    * Query whether smooth shaded surface geometry is visible.
    */
  public boolean isShowingSmoothLighting()
  {
    return m_bShowSmoothLighting;
  }
  /** Active toggle for smooth shading display.
    */
  public void showSmoothLighting(boolean showSmoothLighting)
  {
    m_bShowSmoothLighting= showSmoothLighting;
  }

  /** Default index label keys.
    */
	public void setDefaultLabelEnabled(boolean enabled)
  {
		setEnabledIndexLabels(enabled);
  }

  /** Vertex array access.
    * Bounds of vertex array vector.
    */
  public PdVector[] getAmbientBounds()
  {
  	// Check whether there are some vertices.
  	if(m_numVertices == 0)
  		return null;
  		
  	PdVector[] bounds= super.getAmbientBounds();
    PdVector.min(bounds[0], m_vertex, m_numVertices);
    PdVector.max(bounds[1], m_vertex, m_numVertices);
  	
  	return bounds;
  }

  /** Color access.
    * Vertex color array.
    */
  public Color[] getVertexColors()
  {
    return m_vertexColor;
  }
  /** Color access.
    * Element color array.
    */
  public Color[] getElementColors()
  {
    return m_elementColor;
  }
  public void assureVertexColors()
  {
  	if(m_vertexColor == null || m_vertexColor.length != m_maxNumVertices)
      m_vertexColor= (Color[])PdColor.realloc(m_vertexColor,	m_maxNumVertices);
  }
 
  /** Color access for vectors.
	  * VectorField color array.
	  * @param ind : index of Field.
	  */
  public Color[] getVectorFieldColors(int ind)
  {
  	return m_vectorColor[ind];
  }
  
	/** Color access.
	  * Edge color array.
	  */
	public Color[] getEdgeColors()
	{
		return m_edgeColor;
  }
	public void assureEdgeColors()
	{
   	if(m_edgeColor == null || m_edgeColor.length != m_numEdges)
    	m_edgeColor= (Color[])PdColor.realloc(m_edgeColor,	m_numEdges);
  }
	public void setEdgeColors(Color[] edgeColors)
  {
  	if(m_bInstanceSharing)
  		{
	    m_edgeColor= edgeColors;
	    assureEdgeColors();
    	return;
  		}

    if(edgeColors== null)
	    { m_edgeColor= null;  return; }
	    
    if(edgeColors.length < m_numEdges)
    	{
  		PsDebug.warning("void length of argument array");
  		return;
    	}
    assureEdgeColors();
    PdColor.copy(m_edgeColor, 0, edgeColors, 0, m_numEdges);
  }
  /** Query whether edge colors are shown.
    */
	public boolean isShowingEdgeColors()
	{
   	return m_bShowEdgeColors;
  }
	/** Set color usage for edges.
    */
	public void showEdgeColors(boolean showColor)
	{
    m_bShowEdgeColors= showColor;
	}

  /** Color access. Element color array.
    */
  public void assureElementColors()
  {
   	if(m_elementColor == null || m_elementColor.length != m_maxNumElements)
  	  m_elementColor= (Color[])PdColor.realloc(m_elementColor, m_maxNumElements);	  	
  }
  public void setVertexColors(Color[] vertexColor)
  {
  	if(m_bInstanceSharing)
  		{
	    m_vertexColor= vertexColor;
	    assureVertexColors();
    	return;
  		}

    if(vertexColor== null)
	    { m_vertexColor= null;  return; }
	    
    if(vertexColor.length < m_numVertices)
    	{
  		PsDebug.warning("void length of argument array");
  		return;
    	}
    assureVertexColors();
    PdColor.copy(m_vertexColor, 0, vertexColor, 0, m_numVertices);
  }
  
  public void setElementColors(Color[] elementColor)
  {
  	if(m_bInstanceSharing)
  		{
	    m_elementColor= elementColor;
	    if (m_elementColor == null || m_numElements > m_elementColor.length)
	      assureElementColors();
    	return;
  		}
  		    
    if(elementColor== null)
	    { m_elementColor= null;  return; } 
    	  	
    if(elementColor.length < m_numElements)
    	{
  		PsDebug.warning("void length of color array");
  		return;
    	}
    	
    // allocate array with proper m_dimension and copy data
    if (m_elementColor == null || m_numElements > m_elementColor.length)
      assureElementColors();
    PdColor.copy(m_elementColor, 0, elementColor, 0, m_numElements);
  }

  /** Color mode management: vertex/element colors and textures.
    */
  public boolean isShowingVertexColors()
  {
    return m_bShowVertexColors;
  }

  public boolean isShowingElementColors()
  {
    return m_bShowElementColors;
  }
  public boolean isShowingVertexTexture()
  {
  	return m_bShowVertexTexture;
  }
  public boolean isShowingElementTexture()
  {
	  return m_bShowElementTexture;
  }
  public void showVertexColors(boolean showVertexColor)
  {
    m_bShowVertexColors= showVertexColor;
  }
  public void showElementColors(boolean showElementColor)
  {
    m_bShowElementColors= showElementColor;
  }
  public void showVertexTexture(boolean bShow)
  {
  	m_bShowVertexTexture= bShow;
  }
  public void showElementTexture(boolean bShow)
  {
	  m_bShowElementTexture= bShow;
  }
  
  /** No longer supported.
    * @return false.
    */
  public boolean makeElementFromVertexColors()
  {
  	PsDebug.error("method no longer supported");
  	return false;
  }

	/** Query whether vector fields are active at all - switch for vector field list at once.
	  */
  public boolean isShowingVectorFields()
  {
  	return m_bShowVectorFields;
  }
	/** Set switch for vector field list at once.
	  * @param showVectorField : if true display vector fields.
	  */
  public void showVectorFields(boolean showVectorField)
  {
  	m_bShowVectorFields= showVectorField;
  }

	/** Remove polygon sizes.
	  */
  public void removePolygonSizes()
  {
  	setPolygonSizes(null);
  }
  
	/** Query whether default labels via index key are accepted.
	  */
  public boolean isDefaultLabelEnabled()
  {
  	return isEnabledIndexLabels();
  }
  public double getGlobalVertexNormalLength()
	{
		return m_globalVertexNormalLength;
	}
  public void setGlobalVertexNormalLength(double aLength)
	{
		m_globalVertexNormalLength= aLength;
	}
  public double getGlobalEdgeNormalLength()
	{
  	return m_globalEdgeNormalLength;
	}
  public void setGlobalEdgeNormalLength(double aLength)
	{
		m_globalEdgeNormalLength= aLength;
	}

  public double getGlobalElementNormalLength()
	{
		return m_globalElementNormalLength;
	}
	/** Set length of normals to be displayed for elements.
	  */
  public void setGlobalElementNormalLength(double normalLength)
  {
		m_globalElementNormalLength= normalLength;
  }
  
  /** Query vector field name of vector field.
	  * @param ind : index of vector field.
	  * @return name of field.
	  */
  public String getVectorFieldName(int ind)
  {
  	return m_vectorName[ind];
  }
  /** Set vector field name of vector field.
	  * @param  ind ; index of vector field.
	  * @param  name; name of field.
	  */
  public void setVectorFieldName(int ind, String name)
  {
    m_vectorName[ind]= name;
  }

  public PdVector[] getVertexNormals()
  {
    return m_vertexNormal;
  }
  public PdVector[] getElementNormals()
  {
    return m_elementNormal;
  }
	public void assureVertexNormals()
	{
	  // Also reallocated when the vector dimension no longer matches m_dim. Only the first entry
	  // is checked.
	  if(m_vertexNormal == null || m_vertexNormal.length != m_maxNumVertices ||
	     (m_vertexNormal.length > 0 && m_vertexNormal[0] != null &&
	       m_vertexNormal[0].getSize() != m_dim) )
      m_vertexNormal= (PdVector[])PdVector.realloc(m_vertexNormal, m_maxNumVertices, m_dim);
  }
  public void assureElementNormals()
  {
    if(m_elementNormal == null || m_elementNormal.length != m_maxNumElements ||
       (m_elementNormal.length > 0 && m_elementNormal[0] != null &&
         m_elementNormal[0].getSize() != m_dim) )
      m_elementNormal= (PdVector[])PdVector.realloc(m_elementNormal, m_maxNumElements, m_dim);
  }
 public void setVertexNormals(PdVector[] vertexNormals)
  {    
    if(m_bInstanceSharing)
    	{
	    m_vertexNormal= vertexNormals;
	    assureVertexNormals();
    	return;
    	}

    if(vertexNormals == null)
	    { m_vertexNormal= null; return; }

    if(vertexNormals.length < m_numVertices)
    	{
			PsDebug.warning("void length of argument array");
			return;
    	}
    // allocate array with proper m_dimension and copy data
    assureVertexNormals();
    PdVector.copy(m_vertexNormal, 0, vertexNormals,	0, m_numVertices);
  }

	public void setElementNormals(PdVector[] elementNormals)
	{
  	if(m_bInstanceSharing)
  		{
	    m_elementNormal= elementNormals;
	    assureElementNormals();
    	return;
  		}

    if(elementNormals == null)
	    { m_elementNormal= null; return; }

    
    if(elementNormals.length < m_numElements)
    	{
	    PsDebug.warning("void length of normal array");
	    return;
  	  }

	  // allocate array with proper m_dimension and copy data
    assureElementNormals();
    PdVector.copy(m_elementNormal, 0,	elementNormals, 0, m_numElements);
  }

  public boolean isEnabledIndexLabels()
  {
    return m_bEnabledIndexLabels;
  }
  public boolean isShowingVertexNormals()
  {
    return m_bShowVertexNormals;
  }
  public void showVertexNormals(boolean showVertexNormal)
  {
    m_bShowVertexNormals= showVertexNormal;
  }
  public boolean isShowingElementNormals()
  {
    return m_bShowElementNormals;
  }
  public void showElementNormals(boolean showElemNormal)
  {
    m_bShowElementNormals= showElemNormal;
  }
  public boolean isShowingElementNormalArrow()
  {
    return m_bShowElementNormalArrow;
  }
  public void showElementNormalArrow(boolean bShow)
  {
  	m_bShowElementNormalArrow= bShow;
  }
  public boolean isShowingVertexNormalArrow()
  {
    return m_bShowVertexNormalArrow;
  }
  public void showVertexNormalArrow(boolean bShow)
  {
  	m_bShowVertexNormalArrow= bShow;
  }

  /** Paint geometry.
    */
  public void paint(PvGeometryIf pGeom)
  {
    // Initialize and push some base states of geometry.
    super.paint(pGeom);

    // Baseflags.
    pGeom.setState(80, isShowingIndices());
    pGeom.setState(81, isShowingVertexLabels());
    pGeom.setState(85, isEnabledIndexLabels());
    pGeom.setState(50, m_bShowVertices);
    pGeom.setState(51, m_bShowTaggedVertices);
    pGeom.setState(99, m_bShowVertexOutline);
    // Vertices.
    pGeom.setNumVertices(m_numVertices);
    pGeom.setVertices(m_vertex);
    pGeom.setGlobalVertexColor(m_globalVertexColor);
    pGeom.setGlobalVertexTagColor(m_globalVertexTagColor);
    pGeom.setVertexColors(m_vertexColor);
    pGeom.setState(91, m_bShowVertexColors);
    pGeom.setVertexNormals(m_vertexNormal);
    pGeom.setGlobalVertexNormalSize(m_globalVertexNormalSize);
    pGeom.setGlobalVertexNormalLength(m_globalVertexNormalLength);
    pGeom.setGlobalVertexNormalColor(m_globalVertexNormalColor);
    pGeom.setState(60, m_bShowVertexNormals);
    pGeom.setState(61, m_bShowVertexNormalArrow);
    pGeom.setState(76, m_bShowVertexSizes);
    pGeom.setGlobalVertexSize(m_globalVertexSize);
    pGeom.setVertexSizes(m_vertexSize);
    pGeom.setState(71, m_bShowVertexTexture);
    if(m_textureImage != null)
    	{
    	// getWidth(null) returns -1 while the image is not fully loaded. In that case the sizes
    	// below are invalid.
    	int picWidth= m_textureImage.getWidth(null);
    	int picHeight= m_textureImage.getHeight(null);
    	
    	int x1= 0;
    	int y1= 0;
    	int x2= picWidth;
    	int y2= picHeight;
    	
    	if(m_textureImageBnd != null)
    		{
    		// The bounds are fractions of the image. Example: bnd[0]=(0.25,0) and bnd[1]=(0.75,1)
    		// on a 200x100 image select x 50..150, so the width is 100.
    		x1= (int)(m_textureImageBnd[0].getEntry(0)* picWidth);
	    	y1= (int)(m_textureImageBnd[0].getEntry(1)* picHeight);
	    	x2= (int)(m_textureImageBnd[1].getEntry(0)* picWidth);
	    	y2= (int)(m_textureImageBnd[1].getEntry(1)* picHeight);
	    	
  	   	picWidth= x2- x1;
  	  	picHeight= y2- y1;
    	}
    	
    	pGeom.setTexture(PsImage.getPixels(	m_textureImage, x1, y1, picWidth, picHeight, null, 0, picWidth), picWidth, picHeight, m_textureTiling.width, m_textureTiling.height, getTexturePeriodic(), getBlendingMode(), getFilterType(), getTextureSide());
    	}
    else
    	pGeom.setTexture(null, -1, -1, 1, 1, getTexturePeriodic(), getBlendingMode(), getFilterType(), getTextureSide());
    pGeom.setVertexTextures(m_vertexTexture);
    pGeom.setShininess(m_shininess);
    pGeom.setSpecularColor(m_specularColor);
    pGeom.setState(75, m_bShowTransparency);
    pGeom.setTransparency(m_transparency);
     // Vector fields.
    pGeom.setNumVectorFields(m_numVectorFields);
    pGeom.showVectorFields(m_bShowVectorFields);
    for(int jj= 0; jj< m_numVectorFields; jj++)
    	{
    	// An element based field has one vector per element, a vertex based field one per vertex.
    	if(m_vectorIsElementBased[jj])
    		pGeom.setNumVectors(jj, m_numElements, m_dimOfVectors[jj]);
    	else
    		pGeom.setNumVectors(jj, m_numVertices, m_dimOfVectors[jj]);
    	pGeom.setVectors(jj, m_vector[jj]);
    	pGeom.setVectorElementBased(jj, m_vectorIsElementBased[jj]);
    	pGeom.showVectorField(jj, isShowingVectorField(jj));
    	pGeom.showVectorArrows(jj, m_bShowVectorArrow[jj]);
    	pGeom.showVectorColors(jj, m_bShowVectorColors[jj]);
    	pGeom.setGlobalVectorColor(jj, m_globalVectorColor[jj]);
    	pGeom.setGlobalVectorLength(jj, m_globalVectorLength[jj]);
    	pGeom.setGlobalVectorSize(jj, m_globalVectorSize[jj]);
    	}
      
    // Polygons.
		pGeom.setState(82, isShowingPolygonLabels());
		pGeom.setState(83, isShowingEdgeLabels());
    pGeom.setState(54, 
       m_bShowPolygons);
    pGeom.setState(55, 
       m_bShowTaggedPolygons);
    pGeom.setState(89, 
       m_bShowPolygonStartArrow);
    pGeom.setState(90, 
       m_bShowPolygonEndArrow);
    
    pGeom.setDimOfPolygons(m_dimOfPolygons);
    pGeom.setNumPolygons(m_numPolygons);
    pGeom.setPolygons(m_polygon);
    pGeom.setPolygonColors(m_polygonColor);
    pGeom.setGlobalPolygonColor(m_globalPolygonColor);
    pGeom.setState(93, m_bShowPolygonColors);

    pGeom.setPolygonNormals(m_polygonNormal);
    pGeom.setGlobalPolygonNormalSize(m_globalPolygonNormalSize);
    pGeom.setGlobalPolygonNormalLength(m_globalPolygonNormalLength);
    pGeom.setGlobalPolygonNormalColor(m_globalPolygonNormalColor);
    pGeom.setState(64, m_bShowPolygonNormals);
    pGeom.setState(65, m_bShowPolygonNormalArrow);
    pGeom.setPolygonSizes(m_polygonSize);
    pGeom.setGlobalPolygonSize(m_globalPolygonSize);
    pGeom.setState(108, m_bShowPolygonSizes);

    pGeom.setState(52, m_bShowEdges);
    pGeom.setState(53, m_bShowTaggedEdges);
    pGeom.setState(104, isShowingSmoothEdgeColors());
    pGeom.setState(94, m_bShowEdgeColors);
    pGeom.setState(95, m_bShowEdgeColorFromElements);
    pGeom.setState(96, m_bShowEdgeColorFromVertices);
    pGeom.setState(97, m_bShowEdgeSizes);
		
    // Global edge styles are sent only when edges or the silhouette are drawn.
    if(m_bShowEdges || m_bShowSilhouette)
    	{
	    pGeom.setGlobalEdgeSize(m_globalEdgeSize);
	    pGeom.setGlobalEdgeColor(m_globalEdgeColor);
	    pGeom.setGlobalEdgeTagColor(m_globalEdgeTagColor);
    	}
    pGeom.setNumEdges(m_numEdges);
    pGeom.setEdges(m_edge);
    pGeom.setEdgeColors(m_edgeColor);
    pGeom.setEdgeSizes(m_edgeSize);

    // Bnd geometry.
    pGeom.setState(68, m_bShowBackface);
    pGeom.setState(88, m_bShowSilhouette);
    pGeom.setState(58, m_bShowBoundaries);
    pGeom.setState(59, m_bShowTaggedBoundaries);
    if(m_bShowBoundaries || m_bShowSilhouette)
     	{
			pGeom.setGlobalBndSize(m_globalBndSize);
			pGeom.setGlobalBndColor(m_globalBndColor);
			pGeom.setGlobalBndTagColor(m_globalBndTagColor);
     	}

    // Elements.
    pGeom.setState(84, isShowingElementLabels());
    pGeom.setState(56, m_bShowElements);
    pGeom.setState(57, true);
    pGeom.setDimOfElements(m_dimOfElements);
    pGeom.setNumElements(m_numElements);
    pGeom.setElements(m_element);
		// Send neighbourArray.
		pGeom.setState(107, true);
		pGeom.setNeighbours(m_neighbour);
		pGeom.setElementEdges(m_elementEdge);
		// Send global & individual m_edgeColors.
    pGeom.setState(94, isShowingEdgeColors());
    pGeom.setEdgeColors(m_edgeColor);
    pGeom.setState(97, isShowingEdgeSizes());
    pGeom.setEdgeSizes(m_edgeSize);
		// Send element edges.
		pGeom.setElementEdges(m_elementEdge);
    pGeom.setState(103, isShowingSmoothLighting());
    // The states from the edge block (94, 97) are sent again together with the element data, in
    // the same order.
    pGeom.setState(105,  isShowingSmoothElementColors());
    pGeom.setState(106, isShowingElementFromVertexColors());
    pGeom.setState(98, isShowingElementColors());
    pGeom.setElementColors(m_elementColor);
		pGeom.setState(101, m_bShowElementBackColor);
    pGeom.setState(102, m_bShowElementBackColors);
    pGeom.setElementBackColors(m_elementBackColor);

		pGeom.setState(62, m_bShowElementNormals);
    pGeom.setState(63, m_bShowElementNormalArrow);
    pGeom.setElementNormals(m_elementNormal);
    pGeom.setGlobalElementNormalSize(m_globalElementNormalSize);
    pGeom.setGlobalElementNormalLength(m_globalElementNormalLength);
    pGeom.setGlobalElementNormalColor(m_globalElementNormalColor);
    pGeom.setCreaseAngle(m_creaseAngle);
    pGeom.setState(72, (m_elementTexture != null && m_bShowElementTexture));
    pGeom.setElementTextures(m_elementTexture);
    pGeom.setGlobalElementColor(m_globalElementColor);
    pGeom.setGlobalElementBackColor(m_globalElementBackColor);
    pGeom.setGlobalElementTagColor(m_globalElementTagColor);
  }
	/** Default feedback colors.
	  */
  public Color getGlobalPolygonTagColor()
  {
    return m_globalPolygonTagColor;
  }

  /** Clear tag of a vertex.
    * @param index : index of vertex array.
    * @param tagInd : index in tag list.
    */
  public void clearTagVertex(int index, int tagInd)
	{
		if(index < 0 || index > m_numVertices- 1)
	  		{
	  		PsDebug.warning("index=" + index + " out of range");
	  		return;
	  		}
		else
	   	m_vertex[index].clearTag(tagInd);
	}

  /** Vertex access.
    * @return vertex with given index, or null if index is out of range.
    */
  public PdVector getVertex(int ind)
  {
  	if(ind < 0 || ind > m_numVertices- 1)
    	{
      PsDebug.warning("index out of range");
      return null;
    	}
    else
      return m_vertex[ind];
  }
	public boolean setVertex(int ind, PdVector argVertex)
  {
  	if(ind < 0 || ind > m_numVertices- 1)
    	{
      PsDebug.warning("index=" + ind + " out of range");
      return false;
    	}
    else
    	{
    	if(argVertex == null)
    		{
        PsDebug.warning("missing argument");
        return false;
    		}
  		m_vertex[ind].copy(argVertex);
      return true;
    	}
  }

  /** Feedback color for polygons.
    */
  public void setGlobalPolygonTagColor(Color aColor)
  {
    m_globalPolygonTagColor= aColor;
  }
  /** Global color for boundaries.
    */
	public Color getGlobalBndColor()
	{
		return m_globalBndColor;
	}
	public void setGlobalBndColor(Color aColor)
	{
		m_globalBndColor= aColor;
	}
  /** Transparency switch.
    */
  public boolean isShowingTransparency()
  {
    return m_bShowTransparency;
  }
  public void showTransparency(boolean transp)
  {
    m_bShowTransparency= transp;
  }
  /** Transparency value.
    */
  public double getTransparency()
  {
    return m_transparency;
  }
  public void setTransparency(double alpha)
  {
    m_transparency= alpha;
  }
  /** Set number of vertices in the i-th boundary component.
	  * @param ind index of boundary component for which the value is set.
	  * @param numVert : new number of vertices in boundary component.
	  */
  public void setBndNumVertices(int ind, int numVert)
  {
    m_bndNumVertices.setEntry(ind, numVert);
  }
  /** Get number of vertices in the i-th boundary component.
	  * @param ind index of boundary component.
	  * @return number of vertices in boundary component.
	  */
  public int getBndNumVertices(int ind)
  {
    return  m_bndNumVertices.getEntry(ind);
  }

  /** Access to active switches for index display of vertices.
    */
  public boolean isShowingIndices()
  {
    return m_bShowIndices;
  }
  public void showIndices(boolean bShow)
  {
  	m_bShowIndices= bShow;
  }

 	/** Add a polygon to the geometry as last entry.
 	  * @param polygon: Polygon to be added.
 	  * @return index of added polygon.
 	  */
  public int addPolygon(PiVector polygon)
  {
  	setNumPolygons(m_numPolygons+ 1);
  	setPolygon(m_numPolygons- 1, polygon);
    return m_numPolygons- 1;
  }
  /** Outline of vertices.
    */
  public boolean isShowingVertexOutline()
  {
  	return m_bShowVertexOutline;
  }
  public void showVertexOutline(boolean showOutline)
  {
    m_bShowVertexOutline= showOutline;
  }

  /** Set vector array with given index to element or vertex based mode.
	  * @param ind : index of vector field.
	  * @param elementBased : true for element based, false for vertex based.
	  */
	public void setVectorElementBased(int ind, boolean elementBased)
  {
  	m_vectorIsElementBased[ind]= elementBased;
  }
  public boolean isVectorElementBased(int ind)
  {
  	return m_vectorIsElementBased[ind];
  }

  /** Vectors of vector field with given index.
    */
  public PdVector[] getVectors(int ind)
  {
  	return m_vector[ind];
  }
  /** Copy vectors into vector field with given index.
    */
  public void setVectors(int ind, PdVector[] vectors)
  {
  	if(ind < 0 || m_numVectorFields <= ind)
  		{
  		PsDebug.warning("index out of bounds, ind=" + ind);
  		return;
  		}
  	if(vectors == null)
  		{
  		PsDebug.warning("missing list of vectors of vector field[" + ind + "].");
  		return;
  		}
  	if(vectors.length < m_vector[ind].length)
  		{
  		PsDebug.warning("length of argument list smaller than known size");
  		return;
  		}
  	PdVector.copy(m_vector[ind], 0, vectors, 0, m_vector[ind].length);
  }

  /** Size management for individual vector arrays.
    */
  public double getGlobalVectorSize(int ind)
  {
  	return m_globalVectorSize[ind];
  }
  public boolean setGlobalVectorSize(int ind, double size)
  {
  	m_globalVectorSize[ind]= size;
  	return true;
  }
  /** Length management for individual vector arrays.
    */
  public double getGlobalVectorLength(int ind)
  {
  	return m_globalVectorLength[ind];
  }
  public boolean setGlobalVectorLength(int ind, double aLength)
  {
  	m_globalVectorLength[ind]= aLength;
  	return true;
  }

  public boolean isShowingVectorField(int ind)
  {
  	return m_bShowVectorField[ind];
  }
  public void showVectorField(int ind, boolean showField)
  {
  	m_bShowVectorField[ind]= showField;
  }
  public boolean isShowingVectorArrows(int ind)
  {
  	return m_bShowVectorArrow[ind];
  }
  public void showVectorArrows(int ind, boolean showArrow)
  {
  	m_bShowVectorArrow[ind]= showArrow;
  }
  public boolean isShowingVectorColors(int ind)
  {
  	return m_bShowVectorColors[ind];
  }
  public void showVectorColors(int ind, boolean bShow)
  {
  	m_bShowVectorColors[ind]= bShow;
  }

  /** Assure color array of vector field with given index.
    */
  public void assureVectorColors(int ind)
  {
  	if(ind < 0 || m_numVectorFields <= ind)
  		{
  		PsDebug.warning("index out of bounds, ind=" + ind);
  		return;
  		}
  	if(m_vectorColor[ind] == null || m_vectorColor[ind].length != m_vector[ind].length)
  		m_vectorColor[ind]= PdColor.realloc(m_vectorColor[ind], m_vector[ind].length);
  }
  /** Set colors of vector field with given index. A null argument removes the colors.
    */
  public void setVectorColors(int ind, Color[] colors)
  {
  	if(ind < 0 || m_numVectorFields <= ind)
  		{
  		PsDebug.warning("index out of bounds, ind=" + ind);
  		return;
  		}
  	if(colors == null)
  		{
  		m_vectorColor[ind]= null;
  		m_bShowVectorColors[ind]= false;
  		return;
  		}
  	if(colors.length < m_vector[ind].length)
  		{
  		PsDebug.warning("color array is too small");
  		return;
  		}
  	assureVectorColors(ind);
  	PdColor.copy(m_vectorColor[ind], 0, colors, 0, m_vector[ind].length);
  }

  /** Number of vector fields.
    */
  public int getNumVectorFields()
  {
  	return m_numVectorFields;
  }
  /** Reallocate vector field arrays. Existing vector fields are kept,
    * global sizes, lengths and colors of all fields are reset.
    */
  public void setNumVectorFields(int numVectorFields)
  {
  	if(numVectorFields == m_numVectorFields)
  		return;
  	
  	PdVector[][] vectors= new PdVector[numVectorFields][];
  	for(int ii= 0; ii< Math.min(numVectorFields, m_numVectorFields); ii++)
  		vectors[ii]= m_vector[ii];
  	for(int ii= Math.min(numVectorFields, m_numVectorFields); ii< numVectorFields; ii++)
  		vectors[ii]= new PdVector[0];
  	m_vector= vectors;
  	
  	Color[][] colors= new Color[numVectorFields][];
  	for(int ii= 0; ii< Math.min(numVectorFields, m_numVectorFields); ii++)
  		colors[ii]= m_vectorColor[ii];
  	m_vectorColor= colors;
  	
  	m_dimOfVectors= PuData.realloc(m_dimOfVectors, numVectorFields);
  	m_vectorName= PuData.realloc(m_vectorName, numVectorFields);
  	for(int ii= 0; ii< numVectorFields; ii++)
  		if(m_vectorName[ii] == null)
  			// Generate default name as string.
  			m_vectorName[ii]= "vf[" + String.valueOf(ii) + "]";
  	
  	m_bShowVectorFieldMaterials= PuData.realloc(m_bShowVectorFieldMaterials, numVectorFields);
  	m_bShowVectorField= PuData.realloc(m_bShowVectorField, numVectorFields);
  	m_bShowVectorArrow= PuData.realloc(m_bShowVectorArrow, numVectorFields);
  	m_bShowVectorColors= PuData.realloc(m_bShowVectorColors, numVectorFields);
  	if(numVectorFields > m_numVectorFields)
  		{
  		for(int ii= m_numVectorFields; ii< numVectorFields; ii++)
  			{
  			m_bShowVectorFieldMaterials[ii]= false;
  			m_bShowVectorField[ii]= true;
  			m_bShowVectorArrow[ii]= false;
  			m_bShowVectorColors[ii]= false;
  			}
  		}
  	m_vectorIsElementBased= PuData.realloc(m_vectorIsElementBased, numVectorFields);
  	m_globalVectorLength= PuData.realloc(m_globalVectorLength, numVectorFields);
  	m_globalVectorSize= PuData.realloc(m_globalVectorSize, numVectorFields);
  	m_globalVectorColor= PdColor.realloc(m_globalVectorColor, numVectorFields);
  	m_numVectorFields= numVectorFields;
  	
  	for(int ii= 0; ii< m_numVectorFields; ii++)
  		{
  		m_globalVectorSize[ii]= 1.;
  		m_globalVectorLength[ii]= 1.;
  		m_globalVectorColor[ii]= Color.yellow;
  		}
  }

	/** Polygon access.
	  * Get single polygon.
	  * @param ind : index
	  * @return polygon, or null if index is out of range.
	  */
  public PiVector getPolygon(int ind)
  {
  	if(ind >= 0 && ind < m_numPolygons)
  		return m_polygon[ind];
  	else
  		return null;
  }
	/** Polygon access.
	  * Set single polygon. The number of polygons is increased if necessary.
	  */
  public boolean setPolygon(int ind, PiVector argPolygon)
  {
  	if(ind < 0)
  		{
  		PsDebug.error("index out of range, corrupt argument",	this);
  		return false;
  		}
  	if(argPolygon == null)
  		{
  		PsDebug.warning("missing argument",	this);
  		return false;
  		}
  	// Setting a polygon past the end grows the count to ind+1 instead of failing.
  	if(ind >= m_numPolygons)
  		{
  		PsDebug.warning("index=" + ind + " >= " + m_numPolygons + "=m_numPolygons, bad programming style", this);
  		setNumPolygons(ind+ 1);
  		}
  	int argSize= argPolygon.getSize();
  	m_polygon[ind].setSize(argSize);
  	m_polygon[ind].copy(argPolygon);
  	// One polygon of a different length turns the common length into mixed (-1). It is never
  	// restored on its own.
  	if(m_dimOfPolygons != argSize)
  		m_dimOfPolygons= -1;
  	return true;
  }
	/** Query number of polygons.
	  */
  public int getNumPolygons()
  {
  	return m_numPolygons;
  }
	/** Set number of polygons.
	  */
  public void setNumPolygons(int numPolygons)
  {
  	// Setting polygons switches the simplex dimension to 1, lines. setNumElements switches it to
  	// 2.
  	setDimOfSimplex(1);
  	if(numPolygons > m_maxNumPolygons)
  		setMaxNumPolygons(numPolygons);
  	m_numPolygons= numPolygons;
  }
  public boolean isShowingTaggedPolygons()
  {
  	return m_bShowTaggedPolygons;
  }
  public void showTaggedPolygons(boolean showFeedback)
  {
  	m_bShowTaggedPolygons= showFeedback;
  }
  public boolean isShowingPolygonStartArrow()
  {
  	return m_bShowPolygonStartArrow;
  }
  public void showPolygonStartArrow(boolean showArrow)
  {
  	m_bShowPolygonStartArrow= showArrow;
  }
  public PdVector getPolygonSizes()
  {
  	return m_polygonSize;
  }
	/** Set array of polygon sizes.
	  * Argument will be copied to geometry component.
	  */
  public void setPolygonSizes(PdVector polygonSizes)
  {
  	if(m_bInstanceSharing)
  		{
  		m_polygonSize= polygonSizes;
  		assurePolygonSizes();
  		return;
  		}
  	
  	if(polygonSizes == null)
  		{ m_polygonSize= null;  return; }
  	
  	if(polygonSizes.getSize() < m_numPolygons)
  		{
  		PsDebug.warning("void length of argument array");
  		return;
  		}
  	assurePolygonSizes();
  	m_polygonSize.copy(0, polygonSizes, 0, m_numPolygons);
  }
  public void assurePolygonSizes()
  {
  	// Allocate array.
  	if(m_polygonSize == null)
  		{
  		m_polygonSize= new PdVector(m_maxNumPolygons);
  		m_polygonSize.setConstant(m_globalPolygonSize);
  		}
  	else if (m_polygonSize.getSize() != m_maxNumPolygons)
  		m_polygonSize.setSize(m_maxNumPolygons);
  }
  public boolean isShowingPolygonSizes()
  {
  	return m_bShowPolygonSizes;
  }
  public void showPolygonSizes(boolean bShow)
  {
  	m_bShowPolygonSizes= bShow;
  }

  /** Side of elements which is textured.
    */
  public int getTextureSide()
  {
  	return m_textureSide;
  }
  public void setTextureSide(int side)
  {
  	m_textureSide= side;
  }
  public int getFilterType()
  {
  	return m_filterType;
  }
  public void setFilterType(int filterType)
  {
  	m_filterType= filterType;
  }
  public int getTexturePeriodic()
  {
  	return m_texturePeriodic;
  }
  public void setTexturePeriodic(int texturePeriodic)
  {
  	m_texturePeriodic= texturePeriodic;
  }
  public String getTextureImageName()
  {
  	return m_textureImageName;
  }
  public void setTextureImageName(String name)
  {
  	m_textureImageName= name;
  }
  public int getDimOfTextures()
  {
  	return m_dimOfTextures;
  }
  public PdVector[] getVertexTextures()
  {
  	return m_vertexTexture;
  }
  public PdVector[][] getElementTextures()
  {
  	return m_elementTexture;
  }
  public void assureVertexTextures()
  {
  	if(m_vertexTexture == null || m_vertexTexture.length != m_maxNumVertices ||
  	   (m_vertexTexture.length > 0 && m_vertexTexture[0] != null &&
  	     m_vertexTexture[0].getSize() != m_dimOfTextures) )
  		m_vertexTexture= PdVector.realloc(m_vertexTexture, m_maxNumVertices, m_dimOfTextures);
  }
  public void assureElementTextures()
  {
  	if(m_elementTexture == null || m_elementTexture.length != m_maxNumElements)
  		m_elementTexture= new PdVector[m_maxNumElements][];
  	for(int ii= 0; ii< m_maxNumElements; ii++)
  		m_elementTexture[ii]= PdVector.realloc(m_elementTexture[ii], m_element[ii].getSize(), m_dimOfTextures);
  }
  public void setVertexTextures(PdVector[] vertexTextures)
  {
  	if(m_bInstanceSharing)
  		{
  		m_vertexTexture= vertexTextures;
  		assureVertexTextures();
  		return;
  		}
  	
  	if(vertexTextures == null)
  		{ m_vertexTexture= null;  return; }
  	
  	if(vertexTextures.length < m_numVertices)
  		{
  		PsDebug.warning("void length of argument array");
  		return;
  		}
  	assureVertexTextures();
  	PdVector.copy(m_vertexTexture, 0, vertexTextures, 0, m_numVertices);
  }
  public void setElementTextures(PdVector[][] elementTextures)
  {
  	if(m_bInstanceSharing)
  		{
  		m_elementTexture= elementTextures;
  		assureElementTextures();
  		return;
  		}
  	
  	if(elementTextures == null)
  		{ m_elementTexture= null;  return; }
  	
  	if(elementTextures.length < m_numElements)
  		{
  		PsDebug.warning("void length of tex array");
  		return;
  		}
  	for(int ii= 0; ii< m_numElements; ii++)
  		{
  		if(elementTextures[ii] == null || elementTextures[ii].length != m_element[ii].getSize())
  			{
  			PsDebug.warning("void length of texCoords[" + ii + "]");
  			return;
  			}
  		}
  	assureElementTextures();
  	for(int ii= 0; ii< m_numElements; ii++)
  		PdVector.copy(m_elementTexture[ii], 0, elementTextures[ii], 0, m_element[ii].getSize());
  }

  /** Query whether element is shown as an individual material.
    */
  public boolean isShowingIndividualMaterial(int aVal)
  {
  	return isShowingVectorFieldMaterials(aVal);
  }
  /** Set element to display as an individual material.
    */
  public void showIndividualMaterial(int aVal,	boolean flag)
  {
  	showVectorFieldMaterials(aVal, flag);
  }

  /** (Parametric) function strings of vertices.
    */
  public String[][] getVertexFunctions()
  {
  	return m_vertexFunction;
  }
  public void setVertexFunctions(String[][] vertexFunction)
  {
  	if(m_bInstanceSharing)
  		{
  		m_vertexFunction= vertexFunction;
  		return;
  		}
  	
  	// An empty argument is accepted only when there are no vertices.
  	if((vertexFunction == null || vertexFunction.length == 0) && m_numVertices == 0)
  		return;
  	
  	if(vertexFunction == null || vertexFunction.length == 0 || vertexFunction.length < m_numVertices)
  		{
  		PsDebug.warning("void length of argument vertex array");
  		return;
  		}
  	// Only the first entry is checked for dimension. The copy then reads m_dim entries from every
  	// row.
  	if(vertexFunction[0] == null || vertexFunction[0].length != getDimOfVertices())
  		{
  		PsDebug.warning("wrong dimension at least of first argument vertex.");
  		return;
  		}
  	m_vertexFunction= new String[m_numVertices][m_dim];
  	for(int ii= 0; ii< m_numVertices; ii++)
  		for(int jj= 0; jj< m_dim; jj++)
  			m_vertexFunction[ii][jj]= vertexFunction[ii][jj];
  }

  public PgJvxSrc getJvx()
  {
  	return this;
  }
  public void setJvx(PgJvxSrc src)
  {
  	copy(src);
  }

  /** Boundary element indices.
    */
  public PiVector getBndElementInd(int ind)
  {
  	return m_bndElementInd[ind];
  }
  public void setBndElementInd(int ind, PiVector elementInd)
  {
  	m_bndElementInd[ind].setSize(elementInd.getSize());
  	m_bndElementInd[ind].copy(elementInd);
  }
  public String getBndName(int ind)
  {
  	return m_bndName[ind];
  }
  public void setBndName(int ind, String name)
  {
  	m_bndName[ind]= name;
  }
  public Color getBndColor(int ind)
  {
  	return m_bndColor[ind];
  }
  public boolean setBndColor(int ind, Color color)
  {
  	m_bndColor[ind]= color;
  	return true;
  }
  public double getBndSize(int ind)
  {
  	return m_bndSize[ind];
  }
  public boolean setBndSize(int ind, double size)
  {
  	m_bndSize[ind]= size;
  	return true;
  }
  public boolean isShowingBndMaterials(int ind)
  {
  	return m_bShowBndMaterials[ind];
  }
  public void showBndMaterials(int ind, boolean bShow)
  {
  	m_bShowBndMaterials[ind]= bShow;
  }

  public double getCreaseAngle()
  {
  	return m_creaseAngle;
  }
  public void setCreaseAngle(double angle)
  {
  	m_creaseAngle= angle;
  }

  /** Element count management.
    */
  public int getNumElements()
  {
  	return m_numElements;
  }
  public void setNumElements(int numElements)
  {
  	setDimOfSimplex(2);
  	if(numElements > m_maxNumElements)
  		setMaxNumElements(numElements);
  	m_numElements= numElements;
  }
 	/** Add an element to the geometry as last entry.
 	  * @return index of added element.
 	  */
  public int addElement(PiVector element)
  {
  	setNumElements(m_numElements+ 1);
  	setElement(m_numElements- 1, element);
  	return m_numElements- 1;
  }
  public PiVector[] getElements()
  {
  	return m_element;
  }
  public int getDimOfElements()
  {
  	return m_dimOfElements;
  }
  /** Set number of vertices of all elements, -1 for elements of different size.
    */
  public void setDimOfElements(int dimOfElements)
  {
  	if(dimOfElements == m_dimOfElements)
  		return;
  	// A common size must be at least 3. -1 marks mixed sizes.
  	if(dimOfElements != -1 && dimOfElements < 3)
  		{
  		PsDebug.warning("argument aSize=" + dimOfElements + " out of range.");
  		return;
  		}
  	m_dimOfElements= dimOfElements;
  	if(dimOfElements == -1)
  		{
  		// Clear unused entries only.
  		for(int ii= m_numElements; ii< m_maxNumElements; ii++)
  			{
  			m_element[ii].setSize(0);
  			if(m_neighbour != null)
  				m_neighbour[ii].setSize(0);
  			}
  		return;
  		}
  	for(int ii= 0; ii< m_maxNumElements; ii++)
  		{
  		m_element[ii].setSize(dimOfElements);
  		if(m_neighbour != null)
  			{
  			m_neighbour[ii].setSize(dimOfElements);
  			m_neighbour[ii].setConstant(-1);
  			}
  		}
  }
  protected void setMaxNumElements(int numElements)
  {
  	if(m_maxNumElements == numElements)
  		return;
  	
  	m_maxNumElements= numElements;
  	
  	if(m_bInstanceSharing)
  		return;
  	
  	if(m_dimOfElements > -1)
  		m_element= PiVector.realloc(m_element, m_maxNumElements, m_dimOfElements);
  	else
  		m_element= PiVector.realloc(m_element, m_maxNumElements);
  	
  	if(m_neighbour != null)
  		assureNeighbours();
  	if(m_elementNormal != null)
  		assureElementNormals();
  	if(m_elementColor != null)
  		assureElementColors();
  	if(m_elementBackColor != null)
  		assureElementBackColors();
  	if(m_elementEdge != null)
  		assureElementEdges();
  	// When the capacity shrinks, the count is clipped before the element textures are resized.
  	if(m_maxNumElements < m_numElements)
  		m_numElements= m_maxNumElements;
  	if(m_elementTexture != null)
  		assureElementTextures();
  }
	/** Set array of elements.
	  * Argument will be copied to geometry components. Elements larger than
	  * the maximal element dimension are truncated.
	  */
  public void setElements(PiVector[] element)
  {
  	if(m_bInstanceSharing)
  		{
  		m_element= element;
  		return;
  		}
  	
  	if((element == null || element.length == 0) && m_numElements == 0)
  		return;
  	
  	if(element == null || element.length < m_numElements)
  		{
  		PsDebug.warning("void length of element array");
  		return;
  		}
  	
  	int maxSize= 0;
  	// The common size starts from the first element. Any element with a different size, or fewer
  	// than 3 vertices, makes it -1.
  	int commonSize= element[0].getSize();
  	if(commonSize < 3)
  		commonSize= -1;
  	for(int ii= 0; ii< m_numElements; ii++)
  		{
  		int size= element[ii].getSize();
  		if(size > m_maxDimOfElements)
  			{
  			maxSize= size;
  			size= m_maxDimOfElements;
  			}
  		// Rows are resized before the copy, so that each target row takes the full source length,
  		// up to the cap.
  		if(size != m_element[ii].getSize())
  			{
  			m_element[ii].setSize(size);
  			if(m_neighbour != null)
  				m_neighbour[ii].setSize(size);
  			}
  		if(commonSize != -1 && size != commonSize)
  			commonSize= -1;
  		}
  	if(m_dimOfElements != commonSize)
  		setDimOfElements(commonSize);
  	PiVector.copy(m_element, 0, element, 0, m_numElements);
  	if(maxSize > 0)
  		PsDebug.error("maximal dimension of an element = " + maxSize + " truncated to size = " + m_maxDimOfElements);
  }
  public boolean isShowingElements()
  {
  	return m_bShowElements;
  }
  public void showElements(boolean bShow)
  {
  	m_bShowElements= bShow;
  }
  public boolean isShowingTaggedElements()
  {
  	return m_bShowTaggedElements;
  }
  public void showTaggedElements(boolean bShow)
  {
  	m_bShowTaggedElements= bShow;
  }
  public boolean isShowingSilhouette()
  {
  	return m_bShowSilhouette;
  }
  public void showSilhouette(boolean bShow)
  {
  	m_bShowSilhouette= bShow;
  }

  /** Label switches.
    */
  public void setEnabledIndexLabels(boolean enabled)
  {
  	m_bEnabledIndexLabels= enabled;
  }
  public boolean isShowingVertexLabels()
  {
  	return m_bShowVertexLabels;
  }
  public void showVertexLabels(boolean bShow)
  {
  	m_bShowVertexLabels= bShow;
  }
  public boolean isShowingPolygonLabels()
  {
  	return m_bShowPolygonLabels;
  }
  public void showPolygonLabels(boolean bShow)
  {
  	m_bShowPolygonLabels= bShow;
  }
  public boolean isShowingEdgeLabels()
  {
  	return m_bShowEdgeLabels;
  }
  public void showEdgeLabels(boolean bShow)
  {
  	m_bShowEdgeLabels= bShow;
  }
  public boolean isShowingElementLabels()
  {
  	return m_bShowElementLabels;
  }
  public void showElementLabels(boolean bShow)
  {
  	m_bShowElementLabels= bShow;
  }

  /** Smooth color interpolation switches.
    */
  public boolean isShowingSmoothEdgeColors()
  {
  	return m_bShowSmoothEdgeColors;
  }
  public void showSmoothEdgeColors(boolean bShow)
  {
  	m_bShowSmoothEdgeColors= bShow;
  }
  public boolean isShowingSmoothElementColors()
  {
  	return m_bShowSmoothElementColors;
  }
  public void showSmoothElementColors(boolean bShow)
  {
  	m_bShowSmoothElementColors= bShow;
  }
  public boolean isShowingElementFromVertexColors()
  {
  	return m_bShowElementColorFromVertices;
  }
  public void showElementFromVertexColors(boolean bShow)
  {
  	m_bShowElementColorFromVertices= bShow;
  }

  /** Global colors.
    */
  public Color getGlobalVertexColor()
  {
  	return m_globalVertexColor;
  }
  public void setGlobalVertexColor(Color aColor)
  {
  	m_globalVertexColor= aColor;
  }
  public Color getGlobalVertexTagColor()
  {
  	return m_globalVertexTagColor;
  }
  public void setGlobalVertexTagColor(Color aColor)
  {
  	m_globalVertexTagColor= aColor;
  }
  public Color getGlobalVertexNormalColor()
  {
  	return m_globalVertexNormalColor;
  }
  public void setGlobalVertexNormalColor(Color aColor)
  {
  	m_globalVertexNormalColor= aColor;
  }
  public Color getGlobalEdgeColor()
  {
  	return m_globalEdgeColor;
  }
  public void setGlobalEdgeColor(Color aColor)
  {
  	m_globalEdgeColor= aColor;
  }
  public Color getGlobalEdgeTagColor()
  {
  	return m_globalEdgeTagColor;
  }
  public void setGlobalEdgeTagColor(Color aColor)
  {
  	m_globalEdgeTagColor= aColor;
  }
  public Color getGlobalEdgeNormalColor()
  {
  	return m_globalEdgeNormalColor;
  }
  public void setGlobalEdgeNormalColor(Color aColor)
  {
  	m_globalEdgeNormalColor= aColor;
  }
  public Color getGlobalPolygonColor()
  {
  	return m_globalPolygonColor;
  }
  public void setGlobalPolygonColor(Color aColor)
  {
  	m_globalPolygonColor= aColor;
  }
  public Color getGlobalPolygonNormalColor()
  {
  	return m_globalPolygonNormalColor;
  }
  public void setGlobalPolygonNormalColor(Color aColor)
  {
  	m_globalPolygonNormalColor= aColor;
  }
  public Color getGlobalElementColor()
  {
  	return m_globalElementColor;
  }
  public void setGlobalElementColor(Color aColor)
  {
  	m_globalElementColor= aColor;
  }
  public Color getGlobalElementBackColor()
  {
  	return m_globalElementBackColor;
  }
  public void setGlobalElementBackColor(Color aColor)
  {
  	m_globalElementBackColor= aColor;
  }
  public Color getGlobalElementTagColor()
  {
  	return m_globalElementTagColor;
  }
  public void setGlobalElementTagColor(Color aColor)
  {
  	m_globalElementTagColor= aColor;
  }
  public Color getGlobalElementNormalColor()
  {
  	return m_globalElementNormalColor;
  }
  public void setGlobalElementNormalColor(Color aColor)
  {
  	m_globalElementNormalColor= aColor;
  }
  public Color getSpecularColor()
  {
  	return m_specularColor;
  }
  public void setSpecularColor(Color aColor)
  {
  	m_specularColor= aColor;
  }

  /** Global sizes.
    */
  public double getGlobalVertexSize()
  {
  	return m_globalVertexSize;
  }
  public void setGlobalVertexSize(double size)
  {
  	m_globalVertexSize= size;
  }
  public double getGlobalVertexNormalSize()
  {
  	return m_globalVertexNormalSize;
  }
  public void setGlobalVertexNormalSize(double size)
  {
  	m_globalVertexNormalSize= size;
  }
  public double getGlobalEdgeSize()
  {
  	return m_globalEdgeSize;
  }
  public void setGlobalEdgeSize(double size)
  {
  	m_globalEdgeSize= size;
  }
  public double getGlobalEdgeNormalSize()
  {
  	return m_globalEdgeNormalSize;
  }
  public void setGlobalEdgeNormalSize(double size)
  {
  	m_globalEdgeNormalSize= size;
  }
  public double getGlobalElementNormalSize()
  {
  	return m_globalElementNormalSize;
  }
  public void setGlobalElementNormalSize(double size)
  {
  	m_globalElementNormalSize= size;
  }

  /** Vertex array access.
    */
  public PdVector[] getVertices()
  {
  	return m_vertex;
  }
  public boolean isShowingVertices()
  {
  	return m_bShowVertices;
  }
  public void showVertices(boolean bShow)
  {
  	m_bShowVertices= bShow;
  }
  /** Change dimension of vertices and of vertex and element based normals.
    */
  public void setDimOfVertices(int dim)
  {
  	if(m_bInstanceSharing)
  		{
  		super.setDimOfVertices(dim);
  		return;
  		}
  	// Vertices and all normal arrays are resized up to the full capacity, so their dimension stays
  	// the same as m_dim.
  	for(int ii= 0; ii< m_maxNumVertices; ii++)
  		m_vertex[ii].setSize(dim);
  	if(m_vertexNormal != null)
  		for(int ii= 0; ii< m_maxNumVertices; ii++)
  			m_vertexNormal[ii].setSize(dim);
  	if(m_elementNormal != null)
  		for(int ii= 0; ii< m_maxNumElements; ii++)
  			m_elementNormal[ii].setSize(dim);
  	if(m_polygonNormal != null)
  		for(int ii= 0; ii< m_maxNumPolygons; ii++)
  			m_polygonNormal[ii].setSize(dim);
  	super.setDimOfVertices(dim);
  }
  protected void setMaxNumVertices(int numVertices)
  {
  	if(m_maxNumVertices == numVertices)
  		return;
  	
  	m_maxNumVertices= numVertices;
  	
  	if(m_bInstanceSharing)
  		return;
  	
  	// Only the vertex array is always reallocated. Attribute arrays follow only if they already
  	// exist.
  	m_vertex= PdVector.realloc(m_vertex, m_maxNumVertices, m_dim);
  	if(m_numVertices > m_maxNumVertices)
  		m_numVertices= m_maxNumVertices;
  	if(m_vertexColor != null)
  		assureVertexColors();
  	if(m_vertexNormal != null)
  		assureVertexNormals();
  	if(m_vertexSize != null)
  		assureVertexSizes();
  	if(m_vertexTexture != null)
  		assureVertexTextures();
  }
	/** Set array of vertices.
	  * Argument will be copied to geometry components.
	  */
  public void setVertices(PdVector[] vertex)
  {
  	if(m_bInstanceSharing)
  		{
  		m_vertex= vertex;
  		return;
  		}
  	
  	if((vertex == null || vertex.length == 0) && m_numVertices == 0)
  		return;
  	
  	if(vertex == null || vertex.length == 0 || vertex.length < m_numVertices)
  		{
  		PsDebug.warning("void length of argument vertex array");
  		return;
  		}
  	// Only the first vertex is checked for dimension.
  	if(vertex[0] == null || vertex[0].getSize() != getDimOfVertices())
  		{
  		PsDebug.warning("wrong dimension at least of first argument vertex.");
  		return;
  		}
  	PdVector.copy(m_vertex, 0, vertex, 0, m_numVertices);
  }

  /** Copy all data and display settings of the argument geometry.
    */
  public void copy(PgJvxSrc geom)
  {
  	try {
  	if(geom == null)
  		return;
  	if(geom == this)
  		return;
  	super.copy(geom);
  	setType(geom.getType());
  	setEnabledIndexLabels(geom.isEnabledIndexLabels());
  	showIndices(geom.isShowingIndices());
  	
  	// Vertices.
  	setNumVertices(geom.getNumVertices());
  	setVertices(geom.m_vertex);
  	setVertexColors(geom.m_vertexColor);
  	setVertexFunctions(geom.m_vertexFunction);
  	setVertexNormals(geom.m_vertexNormal);
  	setVertexSizes(geom.m_vertexSize);
  	setVertexTextures(geom.m_vertexTexture);
  	setTextureImageBnd(geom.m_textureImageBnd);
  	showVertices(geom.isShowingVertices());
  	showTaggedVertices(geom.isShowingTaggedVertices());
  	showVertexLabels(geom.isShowingVertexLabels());
  	showVertexOutline(geom.isShowingVertexOutline());
  	showVertexColors(geom.isShowingVertexColors());
  	showVertexNormals(geom.isShowingVertexNormals());
  	showVertexNormalArrow(geom.isShowingVertexNormalArrow());
  	showVertexSizes(geom.isShowingVertexSizes());
  	setGlobalVertexSize(geom.getGlobalVertexSize());
  	if(geom.getGlobalVertexColor() != null)
  		setGlobalVertexColor(geom.getGlobalVertexColor());
  	if(geom.getGlobalVertexTagColor() != null)
  		setGlobalVertexTagColor(geom.getGlobalVertexTagColor());
  	setGlobalVertexNormalLength(geom.getGlobalVertexNormalLength());
  	setGlobalVertexNormalSize(geom.getGlobalVertexNormalSize());
  	if(geom.getGlobalVertexNormalColor() != null)
  		setGlobalVertexNormalColor(geom.getGlobalVertexNormalColor());
  	
  	// Polygons.
  	setNumPolygons(geom.getNumPolygons());
  	setDimOfPolygons(geom.getDimOfPolygons());
  	setPolygons(geom.m_polygon);
  	setPolygonColors(geom.m_polygonColor);
  	setPolygonNormals(geom.m_polygonNormal);
  	setPolygonSizes(geom.m_polygonSize);
  	showPolygonLabels(geom.isShowingPolygonLabels());
  	showPolygons(geom.isShowingPolygons());
  	showPolygonSizes(geom.isShowingPolygonSizes());
  	showTaggedPolygons(geom.isShowingTaggedPolygons());
  	showPolygonNormals(geom.isShowingPolygonNormals());
  	showPolygonNormalArrow(geom.isShowingPolygonNormalArrow());
  	showPolygonColors(geom.isShowingPolygonColors());
  	showPolygonStartArrow(geom.isShowingPolygonStartArrow());
  	showPolygonEndArrow(geom.isShowingPolygonEndArrow());
  	if(geom.getGlobalPolygonColor() != null)
  		setGlobalPolygonColor(geom.getGlobalPolygonColor());
  	if(geom.getGlobalPolygonTagColor() != null)
  		setGlobalPolygonTagColor(geom.getGlobalPolygonTagColor());
  	setGlobalPolygonSize(geom.getGlobalPolygonSize());
  	setGlobalPolygonNormalLength(geom.getGlobalPolygonNormalLength());
  	setGlobalPolygonNormalSize(geom.getGlobalPolygonNormalSize());
  	if(geom.getGlobalPolygonNormalColor() != null)
  		setGlobalPolygonNormalColor(geom.getGlobalPolygonNormalColor());
  	
  	// Edges.
  	setNumEdges(geom.getNumEdges());
  	setEdges(geom.m_edge);
  	showEdgeLabels(geom.isShowingEdgeLabels());
  	showEdges(geom.isShowingEdges());
  	m_bShowTaggedEdges= geom.m_bShowTaggedEdges;
  	showEdgeColors(geom.isShowingEdgeColors());
  	showEdgeColorFromElements(geom.isShowingEdgeColorFromElements());
  	if(geom.getGlobalEdgeColor() != null)
  		setGlobalEdgeColor(geom.getGlobalEdgeColor());
  	if(geom.getGlobalEdgeTagColor() != null)
  		setGlobalEdgeTagColor(geom.getGlobalEdgeTagColor());
  	setGlobalEdgeSize(geom.getGlobalEdgeSize());
  	m_bShowEdgeNormals= geom.m_bShowEdgeNormals;
  	m_bShowEdgeNormalArrow= geom.m_bShowEdgeNormalArrow;
  	setGlobalEdgeNormalLength(geom.getGlobalEdgeNormalLength());
  	setGlobalEdgeNormalSize(geom.getGlobalEdgeNormalSize());
  	if(geom.getGlobalEdgeNormalColor() != null)
  		setGlobalEdgeNormalColor(geom.getGlobalEdgeNormalColor());
  	
  	// Elements.
  	setDimOfElements(geom.getDimOfElements());
  	setNumElements(geom.getNumElements());
  	setElements(geom.m_element);
  	setElementColors(geom.m_elementColor);
  	setElementBackColors(geom.m_elementBackColor);
  	setElementNormals(geom.m_elementNormal);
  	setElementTextures(geom.m_elementTexture);
  	setNeighbours(geom.m_neighbour);
  	showElementLabels(geom.isShowingElementLabels());
  	showSilhouette(geom.isShowingSilhouette());
  	showBackface(geom.isShowingBackface());
  	showElements(geom.isShowingElements());
  	showTaggedElements(geom.isShowingTaggedElements());
  	showElementNormals(geom.isShowingElementNormals());
  	showElementNormalArrow(geom.isShowingElementNormalArrow());
  	showElementColors(geom.isShowingElementColors());
  	if(geom.getGlobalElementColor() != null)
  		setGlobalElementColor(geom.getGlobalElementColor());
  	if(geom.getGlobalElementTagColor() != null)
  		setGlobalElementTagColor(geom.getGlobalElementTagColor());
  	if(geom.getGlobalElementBackColor() != null)
  		setGlobalElementBackColor(geom.getGlobalElementBackColor());
  	showElementBackColor(geom.isShowingElementBackColor());
  	showElementBackColors(geom.isShowingElementBackColors());
  	showSmoothLighting(geom.isShowingSmoothLighting());
  	showSmoothElementColors(geom.isShowingSmoothElementColors());
  	showElementFromVertexColors(geom.isShowingElementFromVertexColors());
  	setGlobalElementNormalLength(geom.getGlobalElementNormalLength());
  	setGlobalElementNormalSize(geom.getGlobalElementNormalSize());
  	if(geom.getGlobalElementNormalColor() != null)
  		setGlobalElementNormalColor(geom.getGlobalElementNormalColor());
  	
  	// Textures.
  	m_dimOfTextures= geom.getDimOfTextures();
  	showVertexTexture(geom.isShowingVertexTexture());
  	showElementTexture(geom.isShowingElementTexture());
  	setTextureImageName(geom.getTextureImageName());
  	setTextureImage(geom.getTextureImage());
  	setFilterType(geom.getFilterType());
  	setBlendingMode(geom.getBlendingMode());
  	setTextureTiling(geom.getTextureTiling());
  	setCreaseAngle(geom.getCreaseAngle());
  	
  	// Boundaries.
  	setNumBndPolygons(geom.getNumBndPolygons());
  	showBoundaries(geom.isShowingBoundaries());
  	m_bShowTaggedBoundaries= geom.m_bShowTaggedBoundaries;
  	if(geom.getGlobalBndColor() != null)
  		setGlobalBndColor(geom.getGlobalBndColor());
  	if(geom.getGlobalBndTagColor() != null)
  		setGlobalBndTagColor(geom.getGlobalBndTagColor());
  	setGlobalBndSize(geom.getGlobalBndSize());
  	for(int ii= 0; ii< m_numBndPolygons; ii++)
  		{
  		showBnd(ii, geom.isShowingBnd(ii));
  		showBndMaterials(ii, geom.isShowingBndMaterials(ii));
  		setBndName(ii, geom.getBndName(ii));
  		setBndElementInd(ii, geom.getBndElementInd(ii));
  		setBndNeighbourLocInd(ii, geom.getBndNeighbourLocInd(ii));
  		setBndColor(ii, geom.getBndColor(ii));
  		setBndSize(ii, geom.getBndSize(ii));
  		}
  	
  	// Vector fields.
  	setNumVectorFields(geom.getNumVectorFields());
  	if(geom.m_dimOfVectors != null)
  		m_dimOfVectors= (int[]) geom.m_dimOfVectors.clone();
  	if(geom.m_vector != null)
  		m_vector= (PdVector[][]) P_Vector.clone(geom.m_vector);
  	if(geom.m_bShowVectorFieldMaterials != null)
  		m_bShowVectorFieldMaterials= (boolean[]) geom.m_bShowVectorFieldMaterials.clone();
  	if(geom.m_vectorColor != null)
  		{
  		m_vectorColor= (Color[][]) geom.m_vectorColor.clone();
  		for(int ii= 0; ii< geom.m_vectorColor.length; ii++)
  			{
  			if(geom.m_vectorColor[ii] != null)
  				m_vectorColor[ii]= (Color[]) geom.m_vectorColor[ii].clone();
  			}
  		}
  	if(geom.m_bShowVectorField != null)
  		m_bShowVectorField= (boolean[]) geom.m_bShowVectorField.clone();
  	if(geom.m_bShowVectorArrow != null)
  		m_bShowVectorArrow= (boolean[]) geom.m_bShowVectorArrow.clone();
  	if(geom.m_vectorIsElementBased != null)
  		m_vectorIsElementBased= (boolean[]) geom.m_vectorIsElementBased.clone();
  	if(geom.m_globalVectorLength != null)
  		m_globalVectorLength= (double[]) geom.m_globalVectorLength.clone();
  	if(geom.m_globalVectorSize != null)
  		m_globalVectorSize= (double[]) geom.m_globalVectorSize.clone();
  	if(geom.m_bShowVectorColors != null)
  		m_bShowVectorColors= (boolean[]) geom.m_bShowVectorColors.clone();
  	if(geom.m_globalVectorColor != null)
  		m_globalVectorColor= (Color[]) geom.m_globalVectorColor.clone();
  	showVectorFields(geom.isShowingVectorFields());
  	for(int ii= 0; ii< m_numVectorFields; ii++)
  		setVectorFieldName(ii, geom.getVectorFieldName(ii));
  	
  	// Shading.
  	setShininess(geom.getShininess());
  	if(geom.getSpecularColor() != null)
  		setSpecularColor(geom.getSpecularColor());
  	setTransparency(geom.getTransparency());
  	showTransparency(geom.isShowingTransparency());
  	}
  	catch (Throwable exc) { throw rethrow(exc); }
  }

  // ----------------------------------------------------------------
  //	Constructors.
  // ----------------------------------------------------------------

  /** Default constructor of a JvX object with three dimensional vertices.
	  */
  public PgJvxSrc()
  {
    // The three dimensional constructor runs, and init() then sets the default display state,
    // which the other constructor does not do.
    this(3);
	  init();
  }
  /** Constructor of a JvX object with given dimension of vertices.
	  */
  public PgJvxSrc(int m_dim)
  {
    super(m_dim);
		setDimOfSimplex(1);
	  // Individual attributes.
		m_textureTiling= new Dimension(1,1);
	}

  /** Rethrows the argument unchanged, also if it is a checked exception.
    */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
  	// The cast to T is unchecked and erased at runtime, so any Throwable, checked or not, is
  	// thrown as it is without being wrapped. The declared RuntimeException return type lets
  	// callers write "throw rethrow(exc)", so the compiler sees that the catch block never falls
  	// through.
  	throw (T) thrown;
  }
}
