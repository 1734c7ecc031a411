package jv.project;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Menu;
import java.awt.MenuItem;
import java.util.BitSet;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jv.number.PdColor;
import jv.number.PuString;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.object.PsPanel;
import jv.object.PsUtil;
import jv.objectGui.PsMethodMenu;
import jv.rsrc.PsAuthorInfo;
import jv.rsrc.PsGeometryInfo;
import jv.rsrc.PsJavaView;
import jv.vecmath.P_Vector;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Base class of geometries, holding common properties such as dimension,
 * transformation matrices, labels, state bits and registered displays.
 */
public abstract class PgGeometry extends PsObject implements PgGeometryIf, Cloneable {

	//	Instance Variables
	/**
	* Version of source.
	* @serial Part of persistent state.
	*/
	protected String m_version = "0.10";
	/**
	* Version of this geometry.
	* @serial Part of persistent state.
	*/
	protected String m_versionType = "dump";
	/**
	* Explicit title for geometry.
	* @serial Part of persistent state.
	*/
	protected String m_title;
	/**
	* Complete list of authors.
	* @serial Part of persistent state.
	*/
	protected PsAuthorInfo m_authorInfo;
	/**
	* Combined dump of geometries.
	*/
	protected PsGeometryInfo m_geometryInfo;
	
	/** 
	* Geometry type
	* @serial Part of persistent state.
	*/
	protected int m_geomType;
	/**
	* Geometry state bits. One bit for every property.
	*/
	protected BitSet m_state;
	
	// Ambient Properties.
	/** 
	* Embedding dimension of vertices.
	* @serial Part of persistent state.
	*/
	protected int m_dim;
	/** 
	* Dimension of elements as simplices.
	* @serial Part of persistent state.
	*/
	protected int m_dimOfSimplex;
	/** 
	* Flag for display on or off of geometry as a whole.
	* @serial Part of persistent state.
	*/
	protected boolean m_bShowing;
	/** 
	* Flag for display of geometry title.
	* @serial Part of persistent state.
	*/
	protected boolean m_bShowTitle;
	/** 
	* Flag for display of geometry name.
	* @serial Part of persistent state.
	*/
	protected boolean m_bShowName;
	/** 
	* Flag for display of bounding box.
	* @serial Part of persistent state.
	*/
	protected boolean m_bShowBndBox;
	/** 
	* Flag for display of center.
	* @serial Part of persistent state.
	*/
	protected boolean m_bShowCenter;
	/** 
	* Geometry center for drawing.
	* @serial Part of persistent state.
	*/
	protected PdVector m_center;
	/**
	* Type of ambient space.
	* @serial Part of persistent state.
	*/
	protected int m_ambientSpace;
	/**
	* Type of ambient projection.
	* @serial Part of persistent state.
	*/
	protected int m_ambientProj;
	/**
	* Modeling matrix for geometry in world space.
	* @serial Part of persistent state.
	*/
	protected PdMatrix m_modelMatrix;
	/**
	* Matrix to store an affine transformation of the ambient space.
	* @serial Part of persistent state.
	*/
	protected PdMatrix m_ambientMatrix;
	/** Inverse matrix to m_ambientMatrix. */
	protected PdMatrix m_ambientInvMatrix;

	/**
	* Hashtable of filled method menus, keyed by the menu they were filled into.
	*/
	protected transient Hashtable m_filledMenus;
	
	// Display related properties.
	/** 
	* List of registered displayers.
	*/
	protected transient Vector m_displayList;

	// Label properties, one entry for each of the seven label types.
	/**
	* Label attribute, specifies alignment and offsets of labels.
	*/
	protected PiVector[] m_labelAttribute;	
	/**
	* Label color.
	*/
	protected Color[] m_labelColor;	
	/**
	* Label size.
	*/
	protected PdVector m_labelSize;	
	/**
	* Label font style.
	*/
	protected PiVector m_labelStyle;
	/**
	* Label font name.
	*/
	protected String[] m_labelFont;
	
	// Further Properties
	/**
	* Flag for instance sharing.
	*/
	protected boolean m_bInstanceSharing=false;

	
  /**
   * Sets up defaults for the seven label types (indices 0 to 6), which every label getter and
   * setter below range-checks against. The label arrays must exist before the setLabel calls at
   * the end of this constructor.
   */
  public PgGeometry() {
	super();

	// A type of -1 means no geometry type has been assigned yet.
	m_geomType = -1;
	
	m_ambientSpace = 3;
	m_ambientProj = 0;
	m_modelMatrix = null;
	m_bShowing = true;

	m_filledMenus = null;
	m_displayList = null;
    
   // Labels
    m_center = null;
	// Each of the seven label types gets an attribute vector of five entries: horizontal and
	// vertical alignment, horizontal and vertical offset, and alignment along z. setLabelAttribute
	// writes exactly these five entries.
	m_labelAttribute = PiVector.realloc(null, 7, 5);
    m_labelColor = new Color[7];
    m_labelSize = new PdVector(7);
	m_labelStyle = new PiVector(7);
	m_labelFont = new String[7];
	// Init with default fonts.
	Font fontDef= PsConfig.getFont(PsConfig.FONT_FIXED);
	Font fontSmall= PsConfig.getFont(PsConfig.FONT_HEADER2);
	// Default attributes, colors and fonts for each label type.
	setLabelAttribute(0, 0, 0, 0, 0, 1);
	setLabelColor(0, Color.black);
	setLabelSize(0, fontDef.getSize());
	setLabelStyle(0, fontDef.getStyle());
	setLabelAttribute(1, 4, 4, 0, 0, 1);
	setLabelColor(1, Color.black);
	setLabelSize(1, fontDef.getSize());
	setLabelStyle(1, fontDef.getStyle());
	setLabelAttribute(2, 4, 4, 0, 0, 1);
	setLabelColor(2, Color.black);
	setLabelSize(2, fontDef.getSize());
	setLabelStyle(2, fontDef.getStyle());
	setLabelAttribute(3, 0, 0, 1, 1, 1);
	setLabelColor(3, Color.orange);
	setLabelSize(3, fontDef.getSize());
	setLabelStyle(3, fontDef.getStyle());
	setLabelAttribute(4, 0, 0, 0, 0, 1);
	setLabelColor(4, Color.orange);
	setLabelSize(4, fontDef.getSize());
	setLabelStyle(4, fontDef.getStyle());
	setLabelAttribute(5, 4, 4, 0, 0, 3);
	setLabelColor(5, Color.black);
	setLabelSize(5, fontSmall.getSize());
	setLabelStyle(5, fontSmall.getStyle());
	setLabelAttribute(6, 4, 4, 0, 0, 3);
	setLabelColor(6, Color.black);
	setLabelSize(6, fontSmall.getSize());
	setLabelStyle(6, fontSmall.getStyle());
  }
  
  /**
   * setDimOfVertices also resets the ambient space and projection to the defaults for this
   * dimension.
   */
  public PgGeometry(int dim) {
	this();
	setDimOfVertices(dim);
  }
  
//---------------------------------------------------------------------------
// TOOLS	
  
  /**
   * Returns the registered displays of this geometry. Note: do not modify
   * the elements of this vector.
   * @return vector of registered displays. If vector is null, then there is none.
   */
  public Vector getDisplayList() {
	return m_displayList;
  }
  
  /**
   * Creates an enumeration of registered display for this geometry.
   * @return Enumeration of displays or null if there is no registered display.
   */
  public Enumeration getDisplays() {
	if (m_displayList == null) {
		return null;
	}
	return m_displayList.elements();
  }

  /**
   * Tests whether the given display is registered with this geometry.
   */
  public boolean hasDisplay(PvDisplayIf display) {
	if (m_displayList == null)
	  return false;

	return m_displayList.contains(display);
  }

  /**
   * Registers a display with this geometry.
   * @return false if the display was already registered.
   */
  public boolean addDisplay(PvDisplayIf display) {
	// On the first registration the list is empty, so no duplicate check is needed.
	if (m_displayList == null) {
		m_displayList = new Vector();
	} else if (hasDisplay(display)) {
		// A duplicate is not added again, so each display appears at most once and is updated once
		// per update call.
		PsDebug.warning("display = "+display.getName()+" already used.");
		return false;
	}
	m_displayList.addElement(display);
	return true;
  }
  
  /**
   * Clones the current instance. State bits, author and geometry info, center,
   * model and ambient matrices and all label properties are copied deeply.
   * Registered displays and filled menus are not taken over.
   * @return	the cloned object or <code>null</code> if the superclass
   *			returned no clone.
   * @see #copy(PsObject)
   */
  public Object clone() {
	// Label arrays, vectors and matrices are replaced by copies below, so the clone and this
	// geometry never share mutable state through these fields.
	PgGeometry pgg = (PgGeometry)super.clone();
	// If clone was not implemented, null is returned. Then return immediately.
	if (pgg == null)
		return null;
	// Make a deep copy of objects in the clone.
	// Clone states.
	if (m_state != null)
		pgg.m_state = (BitSet)m_state.clone(); 
	if (m_authorInfo != null) {
		pgg.m_authorInfo = (PsAuthorInfo)m_authorInfo.clone(); 
	} 
	if (m_geometryInfo != null) {
		pgg.m_geometryInfo = (PsGeometryInfo)m_geometryInfo.clone(); 
	} 
	// Clone other vectors and matrices.
	if (m_center != null) {
		pgg.m_center = (PdVector)m_center.clone(); 
	} 
	if (m_modelMatrix != null) {
		pgg.m_modelMatrix = (PdMatrix)m_modelMatrix.clone(); 
	} 
	if (m_ambientMatrix != null) {
		pgg.m_ambientMatrix = (PdMatrix)m_ambientMatrix.clone(); 
		// The ambient matrix and its inverse are always set or cleared together, so the inverse is
		// non-null whenever the ambient matrix is.
		pgg.m_ambientInvMatrix = (PdMatrix)m_ambientInvMatrix.clone(); 
	} 
	// Skip here the menus as the new geometry needs eventually different ones.
	pgg.m_filledMenus = null;

	// Skip the registration of displays.
	pgg.m_displayList = null;
	
	// Labels.
	pgg.m_labelAttribute = (PiVector[])P_Vector.clone(m_labelAttribute);
	// Colors are shared by reference, since only the array is copied.
	pgg.m_labelColor = (Color[])m_labelColor.clone();
	pgg.m_labelSize = (PdVector)m_labelSize.clone();
	pgg.m_labelStyle = (PiVector)m_labelStyle.clone();
	// Font names are Strings and are shared by reference.
	pgg.m_labelFont = (String[])m_labelFont.clone();

	return pgg;
  }

 /**
  * Copies all properties from a given geometry.
  * @param	pgo	geometry to be copied
  */
  public void copy(PsObject pgo) {
	// Returns after the superclass copy when the source is null or not a geometry, so only
	// PsObject properties are taken over in that case.
	super.copy(pgo);
	if (pgo == null) return;
	if ( !(pgo instanceof PgGeometry) ) return;
	PgGeometry geom = (PgGeometry)pgo;
	// states.
	if (geom.getTitle() != null) setTitle(geom.getTitle());
	if (geom.m_state != null) this.m_state = (BitSet)geom.m_state.clone(); 
	else m_state = null;
	// Vectors and matrices.
	setDimOfVertices(geom.getDimOfVertices());
	setDimOfSimplex(geom.getDimOfSimplex());
	// setCenter with null clears the center. Otherwise the values are copied into a center sized
	// to the current dimension.
	setCenter(geom.m_center);
	if (geom.m_modelMatrix != null) this.m_modelMatrix = (PdMatrix)geom.m_modelMatrix.clone();
	else m_modelMatrix = null;
	setAmbientProjection(geom.getAmbientProjection());
	setAmbientSpace(geom.getAmbientSpace());
	if (geom.m_ambientMatrix != null) {
		this.m_ambientMatrix = (PdMatrix)geom.m_ambientMatrix.clone(); 
		this.m_ambientInvMatrix = (PdMatrix)geom.m_ambientInvMatrix.clone(); 
	} else {
		this.m_ambientMatrix = null; 
		this.m_ambientInvMatrix = null; 
	}
	// Clone author and geometry info.
	if (geom.getAuthorInfo() != null) {
		m_authorInfo = (PsAuthorInfo)geom.getAuthorInfo().clone();
	} else {
		m_authorInfo = null;
	}
	if (geom.getGeometryInfo() != null) {
		m_geometryInfo = (PsGeometryInfo)geom.getGeometryInfo().clone();
	} else {
		m_geometryInfo = null;
	}
	// Labels
	PiVector.copy(
		m_labelAttribute, 0, geom.m_labelAttribute, 0, geom.m_labelAttribute.length);
	PdColor.copy(m_labelColor, 0, geom.m_labelColor, 0, geom.m_labelColor.length);
	m_labelSize.copy(geom.m_labelSize);
	m_labelStyle.copy(geom.m_labelStyle);
	for (int i=0; i<7; i++) {
		m_labelFont[i] = (geom.m_labelFont[i]);
	}
  }

  /**
   * Returns a clone of this geometry whose name is marked as a reflection,
   * counting repeated reflections. The matrix and flags are not used here.
   */
  public PgGeometry reflect(PdMatrix matrix, boolean bFlag, boolean bFlag2) {
	// The clone carries no displays or menus. Only its name is changed.
	PgGeometry geom = (PgGeometry)clone();
	String name = getName();
	String newName;
	// A name already marked as a reflection gets its count in parentheses increased by one, e.g.
	// "(0)" becomes "(1)". Otherwise "(0)" is prefixed to the original name.
	if (name != null && name.startsWith(PsConfig.getMessage(13001))) {
		int count = name.indexOf("(");
		if (count != -1) {
			count = Integer.parseInt(name.substring(count+1, name.indexOf(")"))) + 1;
		}
		// The base name is whatever follows the separator message in the existing name, so
		// repeated reflections do not nest prefixes.
		String baseName = name.substring(
			name.indexOf(" "+PsConfig.getMessage(13000)+" ") + 4, name.length());
		newName = PsConfig.getMessage(13001)+"("+count+") "+PsConfig.getMessage(13000)+" "+baseName;
	} else {
		newName = PsConfig.getMessage(13001)+"(0) "+PsConfig.getMessage(13000)+" "+name;
	}
	geom.setName(newName);
	return geom;
  }

  public String toString() {
	StringBuffer buffer = new StringBuffer("");
	buffer.append(super.toString());
	buffer.append("\t ******* PgGeometry ***********\n");
	buffer.append("\t "+PsConfig.getMessage(33036)+" = "+getTitle()+"\n");
	buffer.append("\t "+PsConfig.getMessage(33037)+":\n");
	if (m_displayList != null) {
		int size = m_displayList.size();
		for (int i=0; i<size; i++) {
			PvDisplayIf display = (PvDisplayIf)m_displayList.elementAt(i);
			buffer.append("\t\t "+PsConfig.getMessage(33038)+"["+i+"] = "+display.getName()+"\n");
		}
	} else {
		buffer.append("\t\t "+PsConfig.getMessage(33039)+"\n");
	}
	buffer.append("\t "+PsConfig.getMessage(33040)+": m_dim = "+m_dim+"\n");
	return buffer.toString();
  }

//---------------------------------------------------------------------------
// Empty default implementations, to be overridden by subclasses.
  
  /**
  * Adds a new polygon to the geometry.
  * Default implementation returns -1.
  * @param polygon definition of the polygon, given as vector of
  *	Indices into vertex or node list.
  * @return polIndex Index of the polygon added to the polygon list.
  * @see #setTagPolygon
  */
  public int addPolygon(PiVector polygon) {
	return -1;
  }
	    
  /**
  * Adds a vertex at given position.
  * Default implementation returns -1.
  * @param vertex definition of the vertex, given as a vector of
  *	coordinate values.
  * @return index Index of the vertex added to the vertex list.
  * @see #setTagVertex
  */
  public int addVertex(PdVector vertex) {
	return -1;
  }

  /**
  * Adds a new element to the geometry.
  * Default implementation returns -1.
  * @param element definition of the element, given as vector of
  *	Indices into vertex or node list.
  * @return elemIndex Index of the element added to the element list.
  * @see #setTagElement
  */
  public int addElement(PiVector element) {
	  return -1;
  }
  			
  /**
   * Tests if the element with given index is marked with given tag.
   * Default implementation returns false.
   * @param elemIndex index of element to be tested
   * @param tag tag to be considered for test.
   * @return flag which indicates whether the element with given index is
   * marked with given tag or not.
   * @see #setTagElement
   */
  public boolean hasTagElement(int elemIndex, int tag) {
	  return false;
  }
		
  /**
  * Tests if Polygon is marked with given tag.
  * Default implementation returns false.
  */
  public boolean hasTagPolygon(int polIndex, int tag) {
	return false;
  }
	
  /**
   * Tests if the vertex with given index is marked with given tag.
   * Default implementation returns false.
   * @param ivIndex index of vertex the test
   * @param tag tag to be considered for test.
   * @return flag which indicates whether the vertex with given index is
   * marked with given tag or not.
   * @see #setTagVertex
   */
  public boolean hasTagVertex(int ivIndex, int tag) {
	  return false;
  }

  /**
  * Returns the image to be used for texture on a geometry.
  */
  public Image	getTextureImage() {
	return null;
  }

  /**
  * Sets the image to be used for texture on a geometry.
  */
  public void setTextureImage(Image image) {
	  PsDebug.warning("missing implementation of method in subclass.");
	  return;
  }

  /**
   * Sets or clears a state bit of this geometry.
   */
  public void setState(int state, boolean flag) {
	if (m_state == null) {
		m_state = new BitSet(32);
	}
	if (flag) {
		m_state.set(state);
		return;
	}
	m_state.clear(state);
  }

  /**
   * Returns a state bit of this geometry, false if no state was set.
   */
  public boolean getState(int state) {
	if (m_state == null) {
		return false;
	}
	return m_state.get(state);
  }

  /**
   * Computes the intersection of this geometry with a line.
   * Default implementation returns null.
   */
  public PvPickEvent intersectionWithLine(PdVector point, PdVector direction) {
	return null;
  }
                                                                               
 /**
  * Returns the inverse ambient matrix. If no ambient matrices exist,
  * identity matrices are created.
  */
  public PdMatrix getAmbientInvMatrix() {
	// Make sure matrices are not null when return is invoked, create identity otherwise.
	if (m_ambientMatrix == null) {
		// Ambient matrices act on homogeneous coordinates, so their size is dimension plus one,
		// e.g. 4x4 for m_dim = 3.
		m_ambientMatrix = new PdMatrix(m_dim+1);
		m_ambientInvMatrix = new PdMatrix(m_dim+1);
		m_ambientMatrix.setIdentity();
		m_ambientInvMatrix.setIdentity();
	}
	return m_ambientInvMatrix;
  }
  
  /**
  * Returns type of ambient projection.
  */
  public int getAmbientProjection() {
	return m_ambientProj;
  }
  
  /**
  * Returns type of ambient space.
  */
  public int getAmbientSpace() {
	return m_ambientSpace;
  }
  
 /**
  * Returns the bounding box dimensions in current ambient space
  * @return vector of size 2 array with the minimal and maximal point vector in
  * the axes directions. Both points are of dimension of vertices.
  */
  public PdVector[] getAmbientBounds() {
	// The base class returns two zero vectors of the vertex dimension. Subclasses with vertices
	// compute real bounds.
	PdVector[] bounds = new PdVector[2];
	bounds[0] = new PdVector(m_dim);
	bounds[1] = new PdVector(m_dim);
	return bounds;
  }

  /**
  * Returns the name of a texture image, or null.
  */
  public String getTextureImageName() {
	return null;
  }

  /**
  * Sets the name of a texture image.
  */
  public void setTextureImageName(String imagename) {
	  PsDebug.warning("missing implementation of method in subclass.");
	  return;
  }
    				
  /**
  * Applies a possibly given model matrix to the underlying geometry.
  * Base implementation only reports whether a model matrix exists.
  * @return returnCode false if there is no model matrix.
  */
  public boolean applyModelingMatrix() {
	// The base class has no vertices to transform. It only signals whether a subclass should apply
	// the model matrix.
	if (!hasModelMatrix())
	  return false;

	return true;
  }

  /**
  * Applies a possibly given ambient matrix to the underlying geometry.
  * Base implementation only reports whether an ambient matrix exists.
  * @return returnCode false if there is no ambient matrix.
  * @see #applyModelingMatrix
  */
  public boolean applyAmbientMatrix() {
	if (!hasAmbientMatrix())
	  return false;
	
	return true;
  }

  /**
   * Applies the ambient transformation matrix to the geometry and afterwards
   * removes the ambient matrix.
   */
  public boolean projectFromAmbientSpace() {
	// Without an ambient matrix there is nothing to project, which still counts as success.
	if (!applyAmbientMatrix()) return true;
	  
	// Now reset the ambient coordinate system.
	setAmbientMatrix(null, null);
	return true;
  }
  
  /** 
   * Convert a point or direction from world into reference geometry
   * coordinates.
   */
  public static void convertWorldToModel(
	PgGeometryIf geom, PdVector pointWld, PdVector directWld, 
	PdVector pointRef, PdVector directRef) {

	// pointRef and directRef must be non-null whenever the matching world vector is given.
	if (geom == null)  {
		return;
	}
	if (geom.hasModelMatrix()) {
		// The model matrix is a 4x4 affine matrix. Its inverse maps world coordinates back to
		// reference coordinates.
		PdMatrix invMatrix = new PdMatrix(4);
		invMatrix.invert34(geom.getModelMatrix());
		if (pointWld != null)
			pointRef.leftMultAffin(invMatrix, pointWld, true);
		if (directWld != null)
			directRef.leftMultAffin(invMatrix, directWld, false);
	} else {
		// Without a model matrix, world and reference coordinates coincide.
		if (pointWld != null)
			pointRef.copyArray(pointWld);
		if (directWld != null)
			directRef.copyArray(directWld);
	}
  }
  
  /**
  * Blends source geometries. Is only partly implemented in
  * that derived classes should implement more operations.
  * Takes state and dimension from the geometry with larger weight.
  * @param w0 Weight for first geometry.
  * @param first First geometry to blend. Can be null in which case
  * other geometry is copied.
  * @param w1 Weight for second geometry.
  * @param second Second geometry to blend.
  * Can be null in which case other geometry is copied.
  * @return returnCode validity status, true if both geometries were given.
  */
  public boolean blend(
	double w0, PgGeometry first, double w1, PgGeometry second
  ) {
	// With one geometry missing, the other is copied but false is still returned, so callers can
	// tell that no real blend took place.
	if (first == null || second == null) {
		if (first != null)
			copy(first);
		else if (second != null)
			copy(second);
		else
			PsDebug.warning("missing arguments");
		return false;
	}
	// Use parameters from larger weight.
	PgGeometry geom;
	// Equal absolute weights select the second geometry.
	if (Math.abs(w0) > Math.abs(w1))
		geom = first;
	else
		geom = second;
	// Use state from geom of bigger weight.
	if (geom.m_state != null) this.m_state = (BitSet)geom.m_state.clone(); 
	// Only the state and the dimension are taken over here. The ambient space, the center and the
	// matrices are not adjusted.
	this.m_dim = geom.m_dim; 
	return true;
  }
  				
  /**
  * Removes element with given index.
  * Default implementation returns null.
  */  
  public int[] removeElement(int elemIndex) {
	return null;
  }

  /**
  * Removes polygon with given index.
  * Default implementation returns null.
  */
   public int[] removePolygon(int polIndex) {
   return null;   
  }
  
  /**
  * Removes vertex with given index.
  * Default implementation returns null.
  */
   public int[] removeVertex(int vertIndex) {
   return null;
  }
  
  /**
  * Reset visualization, parameters.
  */
  public void init() {
	super.init();
	m_bShowing = true;
	m_bShowBndBox = false;
	m_bShowCenter = false;
	m_bShowTitle = false;
  } 
 
 /**
  * Removes all added menus.
  */
  public void removeMethodMenus() {
	m_filledMenus = null;
  }
  
  /**
   * Removes a display which was registered.
   * @return validity status, true if display existed and was successfully removed.
   */
  public boolean removeDisplay(PvDisplayIf display) {
	if (m_displayList == null)
	  return false;
		
	return m_displayList.removeElement(display);
  }
  
  /**
   * Sets an element.
   * Default implementation returns false.
   */
   public boolean setElement(int elemIndex, PiVector element) {
	return false;
   }

   /**  
  * Sets new matrix used for affine vertex transform to ambient space.
  * If one of the matrices is null, both ambient matrices are removed.
  */  
  public void setAmbientMatrix(PdMatrix mat, PdMatrix invMat) {
	// Ambient matrix and inverse must be set or cleared together, so a single null argument clears
	// both.
	if (mat == null || invMat == null) {
		m_ambientMatrix = null;
		m_ambientInvMatrix = null;
		return;
	}
	// If not yet created then clone to be rather passive.
	if (m_ambientMatrix == null) {
		// On first use, clones are made so this geometry never holds the caller's matrix objects.
		// Later calls copy into the existing storage.
		m_ambientMatrix = (PdMatrix)mat.clone();
		m_ambientInvMatrix = (PdMatrix)invMat.clone();
	} 
	m_ambientMatrix.copy(mat);
	m_ambientInvMatrix.copy(invMat);
  }

  /**
  * Sets new matrix used for modeling. A null argument removes the model matrix.
  */  
  public void setModelMatrix(PdMatrix mat) {
	// A null argument removes the model matrix, so hasModelMatrix afterwards returns false.
	if (mat == null) {
		m_modelMatrix = null;
		return;
	}
	if (m_modelMatrix == null) {
		// The model matrix is always 4x4 (affine in three dimensions), regardless of m_dim.
		m_modelMatrix = new PdMatrix(4);
	} 
	m_modelMatrix.copy(mat);
  }

  /**
  * Updates this geometry, all registered displays and, if event is not null,
  * all filled menus.
  * @param event A reference to the calling geometry or parent.
  */
  public boolean update(Object event) {
	// A false result from the superclass is only reported. Displays and menus are still updated,
	// and true is returned in every case.
	if (!super.update(event)) {
	  PsDebug.warning("super has returned 'false'\n"+
		"\tthis     = "+this.getClass().getName() +", name "+this.getName()+"\n"+
		"\tevent    = "+ ((event == null) ? "null" :
			(event instanceof PsObject) ?
			event.getClass().getName() + ", name="+((PsObject)event).getName() :
			(event instanceof PsPanel) ?
			event.getClass().getName() + ", name="+((PsPanel)event).getName() :
			event.getClass().getName() 
		));
	}
	// Then update all displays.
	if (m_displayList != null) {
		// Each display receives this geometry as the event.
		java.util.Enumeration enumeration= m_displayList.elements();
		while(enumeration.hasMoreElements())
		((PvDisplayIf)enumeration.nextElement()).update(this);
	}
	
	// Also update menu.
	if (event != null && m_filledMenus != null) {
		for (java.util.Enumeration e= m_filledMenus.elements(); e.hasMoreElements();)
			((PsMethodMenu)e.nextElement()).update(this);
		return true;
	} 
	return true;
  } 

  /**
   * Transfers the properties of this geometry to a geometry renderer.
   */
  public void paint(PvGeometryIf geom) {
	// Pushes every display-relevant property to the renderer. A new property must be added here,
	// or renderers will not see it.
	geom.setDimOfVertices(m_dim);
	geom.setVisible(isVisible());
	geom.setState(69, m_bShowBndBox);
	geom.setState(70, m_bShowCenter);
	geom.setCenter(m_center);
	geom.setState(150, getState(150));
	geom.setState(151, getState(151));
	geom.setState(86, m_bShowName);
	geom.setState(87, m_bShowTitle);
	geom.setLabelAttributes(m_labelAttribute);
	geom.setLabelColors(m_labelColor);
	geom.setLabelSizes(m_labelSize);
	geom.setLabelStyles(m_labelStyle);
	geom.setLabelFonts(m_labelFont);
	geom.setAmbientSpace(getAmbientSpace());
	geom.setAmbientProjection(getAmbientProjection());
	geom.setModelMatrix(m_modelMatrix);
	geom.setAmbientMatrix(m_ambientMatrix, m_ambientInvMatrix);
  }

//-------------------------------------------------------------------------
// labels 
 
  /**
   * Returns geometry label attribute, which describes label position.
   * @param label Specifies label type.
   */
  public PiVector getLabelAttribute(int label) {
	// Out-of-range label types return null after a warning, so callers must check the result.
	if (label>=0 && m_labelAttribute.length > label)
	  return m_labelAttribute[label];

	PsDebug.warning("type out of bounds, type = "+label);
	return null;
  }
  
  /**
  * Sets attributes for labels.
  * @param label Specifies label type.
  * @param labAlignX horizontal label alignment
  * @param labAlignY vertical label alignment
  * @param labOffSetX horizontal label offset
  * @param labOffSetY vertical label offset
  * @param labAlignZ alignment of label along z axis
  */
  public boolean setLabelAttribute(int label,	int labAlignX, int labAlignY,
								   int labOffSetX, int labOffSetY, int labAlignZ) {
	// Writes into the existing attribute vector of this label type, so references obtained from
	// getLabelAttribute see the change.
	if (label>=0 && m_labelAttribute.length > label) {
	  m_labelAttribute[label].setEntry(0, labAlignX);
	  m_labelAttribute[label].setEntry(1, labAlignY);
	  m_labelAttribute[label].setEntry(2, labOffSetX);
	  m_labelAttribute[label].setEntry(3, labOffSetY);
	  m_labelAttribute[label].setEntry(4, labAlignZ);
	  return true;
	} 

	PsDebug.warning("type="+label+" out of bounds.");
	return false;
  }

  /**
  * Sets attributes for labels.
  * @param label Specifies label type.
  * @param attribute Vector holding label attributes {horiz.align, vert.align,
  * horiz. offset, vertical offset, z depth}
  */
  public boolean setLabelAttribute(int label, PiVector attribute) {
	// Needs at least five entries. Extra entries are ignored.
	if (attribute == null || attribute.getSize() < 5) {
	  PsDebug.warning("missing attribute parameter.");
	  return false;
	}

	int[] att = attribute.getEntries();
	setLabelAttribute(label, att[0], att[1], att[2], att[3], att[4]);
	return true;
  }

	/**
   * Determines whether a field in the geometry is viewable in the controlPanel.
   * @param tag Index of method.
   * @return flag indicating whether or not the method at this tag is viewable.
   */
  public boolean isConfigurable(int tag) {
	return hasTag(tag);
  }

  /**
  * Marks element with given tag. Default implementation does nothing.
  */
  public void setTagElement(int tag, int elemIndex) {
  }

  /**
  * Marks polygon with given tag. Default implementation does nothing.
  */
  public void setTagPolygon(int tag, int polIndex) {
  }
  				
  /**
  * Marks vertex with given tag. Default implementation does nothing.
  */
  public void setTagVertex(int tag, int vertIndex) {
  }

  /**
  * Removes a tag from an element. Default implementation does nothing.
  * @see #setTagElement
  */
  public void clearTagElement(int tag, int elemIndex) {
  }
  
  /**
  * Removes a tag from a polygon. Default implementation does nothing.
  * @see #setTagPolygon
  */
  public void clearTagPolygon(int tag, int polIndex) {
  }
  				
  /**
  * Removes a tag from a vertex. Default implementation does nothing.
  * @see #setTagVertex
  */
  public void clearTagVertex(int tag, int vertIndex) {
  }

/**
 * For a given polygon the center polygon is computed based on index array
 * and correspoding vertex array.
 * @param center vector to put result in. If this argument is null, it is
 * created by the function.
 * @param vertices field of vertices to consider
 * @param indices of vertices in vertex field used to define the polygon.
 * @return vector with center of element
 */
public static PdVector getCenterOfElement(PdVector center, PdVector[] vertices, int[] indices) {
	// With no indices, the given center is returned unchanged, which may be null.
	if (indices == null || indices.length == 0) {
		PsDebug.warning("missing index array");
		return center;
	}

	// Init center with first one.
	if (center == null)
		center = PdVector.copyNew(vertices[indices[0]]);
	else
		center.copyArray(vertices[indices[0]]);
		
	// Add the other vectors and take arithmetic mean.
	for (int i=1; i<indices.length; i++) {
		center.add(vertices[indices[i]]);
	}

	// Normalize to produce mean point.
	center.multScalar(1./indices.length);
	return center;
}
					

//------------------------------------------------------------------------------
//  get / set

  /**
   * Returns the bounding box dimensions in world space
   * @return vector of size 2 array with the minimal and maximal point vector in
   * the axes directions. Both points are of dimension 3.
   */
  public PdVector[] getBounds() {
	// The base class returns two zero points in 3D, which gives a diameter of 0.
	PdVector[] bounds = new PdVector[2];
	bounds[0] = new PdVector(3);
	bounds[1] = new PdVector(3);
	return bounds;
  }
  
  /**
   * Convenience routine. Get diameter (i.e. dist(min_coord, max_coord)) of bounding box 
   * returns distance between first two entries in bounds array.
   */
  public double getDiameter() {
	// Distance between the minimal and the maximal corner, e.g. corners (0,0,0) and (1,2,2) give
	// 3.
	PdVector bounds[];
	if ((bounds = getBounds()) == null) {
		return 0;
	} else {
		return PdVector.dist(bounds[0], bounds[1]); 
	}
  }
  
  /**
   * Label types are valid from 0 to 6. Out of range, this returns the fallback size 10.
   */
  public double getLabelSize(int label) {
	if (label>=0 && label<7) {
		return m_labelSize.getEntry(label);
	}
	PsDebug.warning("label type out of range, type = "+label);
	return 10;
  }

  public void setLabelSize(int label, double size) {
	if (label>=0 && label<7) {
		m_labelSize.setEntry(label, size);
	} else {
		PsDebug.warning("label type out of range, type = "+label);
	}
  }
  						    				    
  /**
   * Out of range, this returns 10 as the fallback style, after a warning.
   */
  public int getLabelStyle(int label) {
	if (label>=0 && label<7) {
		return m_labelStyle.getEntry(label);
	}
	PsDebug.warning("label type out of range, type = "+label);
	return 10;
  }

  public void setLabelStyle(int label, int style) {
	if (label>=0 && label<7) {
		m_labelStyle.setEntry(label, style);
	} else {
		PsDebug.warning("label type out of range, type = "+label);
	}
  }
  
  public Color getLabelColor(int label) {
	if (label>=0 && label<7) {
		return m_labelColor[label];
	}
	PsDebug.warning("label type out of range, type = "+label);
	return null;
  }

  public void setLabelColor(int label, Color color) {
	if (label>=0 && label<7) {
		m_labelColor[label] = color;
	} else {
		PsDebug.warning("label type out of range, type = "+label);
	}
  }
  
  public String getLabelFont(int label) {
	if (label>=0 && label<7) {
		return m_labelFont[label];
	}
	PsDebug.warning("label type out of range, type = "+label);
	return null;
  }

  public void setLabelFont(int label, String font) {
	if (label>=0 && label<7) {
		m_labelFont[label] = font;
	} else {
		PsDebug.warning("label type out of range, type = "+label);
	}
  }
  
  /**
   * Lazily creates a zero center of the vertex dimension, so this never returns null.
   */
  public PdVector getCenter() {
	if (m_center == null)
		m_center = new PdVector(m_dim);
	return m_center;
  }

  /**
   * A null argument clears the center. Otherwise the values are copied, so the caller keeps
   * ownership of p.
   */
  public void setCenter(PdVector p) {
    if (p == null) {
	  m_center = null;
	  return;
    }

	if (m_center == null)
		m_center = new PdVector(m_dim);
	m_center.copy(p);
  }

  public String getTitle() {
	return m_title;
  }

  public void setTitle(String s) {
	m_title = s;
  }

  /**
   * Returns the complete list of authors.
   */
  public PsAuthorInfo getAuthors() {
	return m_authorInfo;
  }

  /**
   * Sets the complete list of authors.
   */
  public void setAuthors(PsAuthorInfo authors) {
	m_authorInfo = authors;
  }

  /**
   * Returns the author info.
   */
  public PsAuthorInfo getAuthorInfo() {
	return m_authorInfo;
  }

  /**
   * Copies the given author info. A null argument resets an existing author info.
   */
  public void setAuthorInfo(PsAuthorInfo authorInfo) {
	// A null argument empties an existing author info in place instead of dropping it.
	if (authorInfo == null) {
		if (m_authorInfo != null)
			m_authorInfo.init();
		return;
	}
	if (m_authorInfo == null)
		m_authorInfo = new PsAuthorInfo();
	m_authorInfo.copy(authorInfo);
  }

  /**
   * Returns the combined dump of geometries and transformations.
   */
  public PsGeometryInfo getGeometryInfo() {
	return m_geometryInfo;
  }

  /**
   * Sets the combined dump of geometries and transformations.
   */
  public void setGeometryInfo(PsGeometryInfo geomInfo) {
	if (geomInfo == null) {
		m_geometryInfo = null;
		return;
	}

	// The first call stores a clone and later calls copy into it, so the caller's object is never
	// kept.
	if (m_geometryInfo == null) {
		m_geometryInfo = (PsGeometryInfo)geomInfo.clone();
	} else {
		m_geometryInfo.copy(geomInfo);
	}
  }

  public String getVersion() {
	return m_version;
  }

  public void setVersion(String version) {
	m_version = version;
  }

  public String getVersionType() {
	return m_versionType;
  }

  public void setVersionType(String versionType) {
	m_versionType = versionType;
  }

  public int getType() {
	return m_geomType;
  }

  public void setType(int geomType) {
	m_geomType = geomType;
  }

  public boolean isEnabledInstanceSharing() {
	return m_bInstanceSharing;
  }

  public void setEnabledInstanceSharing(boolean flag) {
	m_bInstanceSharing = flag;
  }
  
  public int getDimOfVertices() {
	return m_dim;
  }

  /**
  * Sets the dimension of vertices.
  */
  public void setDimOfVertices(int d) {
	// Returning early on an unchanged dimension also keeps the ambient space and projection, which
	// would otherwise be reset to defaults.
	if (m_dim == d) {
		return;
	}
	// Adapt relevant size of objects.
	if (m_center != null) {
		// The existing center is resized to the new dimension instead of being replaced.
		m_center.setSize(d);
	}
	// Adapt ambient matrix if exists.
	if (m_ambientMatrix != null) {
		// The matrices are resized to the new homogeneous size. Entries along the new diagonal are
		// set to 1, so the added axes map to themselves, e.g. going from 3 to 4 sets entry (4,4).
		m_ambientMatrix.setSize(d+1,d+1);
		m_ambientInvMatrix.setSize(d+1,d+1);
		// The loop reads the old m_dim, so m_dim must only be updated after it.
		for (int i=m_dim+1; i<d+1; i++) {
			m_ambientMatrix.setEntry(i,i,1);
			m_ambientInvMatrix.setEntry(i,i,1);
		}
	}
	
	m_dim = d;
	// Any explicitly set ambient space or projection is overwritten here. Callers that copy them
	// must do so after setting the dimension.
	setDefaultAmbientSpace();
  }

  /**
  * Assign default ambient space and projection depending on the dimension.
  */
  private void setDefaultAmbientSpace() {
	// Set default value accordingly.
	switch (m_dim) {
		case 1:
			setAmbientSpace(0);
			break;
		case 2:
			setAmbientSpace(1);
			break;
		case 4:
			setAmbientSpace(6);
			break;
		case 5:
			setAmbientSpace(9);
			break;
		default:
			// Every dimension other than 1, 2, 4 and 5, including 3, gets ambient space 3.
			setAmbientSpace(3);
	}
	setAmbientProjection(0);
  }
  				 					
  /**
  * Sets the type of ambient space.
  * @param ambSpace Type of ambient space.
  */  				
  public void setAmbientSpace(int ambSpace) {
    m_ambientSpace = ambSpace;
  }

  /**
  * Sets type of ambient projection.
  * @param ambProj Type of ambient projection.
  */  				
  public void setAmbientProjection(int ambProj) {
    m_ambientProj = ambProj;
  }
  
  
  public int getDimOfSimplex() {
	return m_dimOfSimplex;
  }

  public void setDimOfSimplex(int d) {
	m_dimOfSimplex = d;
  }

  public boolean isVisible() {
	return m_bShowing;
  }

  public void setVisible(boolean b) {
	m_bShowing = b;
  }

  public boolean isShowingTitle() {
	return m_bShowTitle;
  }

  public void showTitle(boolean b) {
	m_bShowTitle = b;
  }

  public boolean isShowingName() {
	return m_bShowName;
  }

  public void showName(boolean b) {
	m_bShowName = b;
  }

  /**
  * Query whether to show geometry's bounding box.
  * @return	flag indication whether bounding box should be displayed.
  **/
  public boolean isShowingBndBox() {
	return m_bShowBndBox;
  }
  
  /**
  * Set whether to show geometry's bounding box.
  **/
  public void showBndBox(boolean b) {
	m_bShowBndBox = b;
  }

  /**
  * Query whether to show center.
  * @return	flag indicating whether center should be displayed.
  **/
  public boolean isShowingCenter() {
	return m_bShowCenter;
  }
  
  /**
  * Set whether to show geometry's center.
  **/
  public void showCenter(boolean b) {
	m_bShowCenter = b;
  }

  /**
  * Returns the modeling matrix, creating an identity matrix if none exists.
  */ 
  public PdMatrix getModelMatrix() {
	if (m_modelMatrix == null) {
		// Lazily creates an identity matrix, after which hasModelMatrix returns true.
		m_modelMatrix = new PdMatrix(4);
		m_modelMatrix.setIdentity();
	}
	return m_modelMatrix;
  }
  
  /**
  * Returns the ambient matrix. If no ambient matrices exist,
  * identity matrices are created.
  */ 
  public PdMatrix getAmbientMatrix() {
	// Make sure matrices are not null when return is invoked, create identity otherwise.
	if (m_ambientMatrix == null) {
		// Creates identity matrices of size m_dim+1 when none exist, so hasAmbientMatrix is true
		// afterwards.
		m_ambientMatrix = new PdMatrix(m_dim+1);
		m_ambientInvMatrix = new PdMatrix(m_dim+1);
		m_ambientMatrix.setIdentity();
		m_ambientInvMatrix.setIdentity();
	}
	return m_ambientMatrix;
  }
 
  /**
  * Test, whether some modeling matrix is set.
  */  
  public boolean hasModelMatrix() {
	if (m_modelMatrix == null)
		return false;

	return true;
  }

  /**
  * Test, whether some ambient transformation matrix is set.
  */  
  public boolean hasAmbientMatrix() {
	if (m_ambientMatrix == null)
		return false;

	return true;
  }

 /**
  * Return a container geometry for writing JVX file.
  */
  public PgJvxSrc getJvx() {
    PgJvxSrc geomJvx = new PgJvxSrc();
    geomJvx.setName(getName());
    geomJvx.setVersion( getVersion() );
    geomJvx.setVersionType( getVersionType() );
    geomJvx.setTitle( getTitle() );
    geomJvx.setAuthorInfo( getAuthorInfo() );
    geomJvx.setGeometryInfo( getGeometryInfo() );

    geomJvx.setDimOfVertices( getDimOfVertices() );
    geomJvx.setDimOfSimplex( getDimOfSimplex() );
    
    geomJvx.setVisible(isVisible());
    geomJvx.showBndBox(isShowingBndBox());
    geomJvx.showCenter(isShowingCenter());
    // The container gets a copy of the center, or none if this geometry has no center.
    geomJvx.setCenter(m_center);
    geomJvx.showName(isShowingName());
    geomJvx.showTitle(isShowingTitle());

	// Labels
	PiVector.copy(geomJvx.m_labelAttribute, 0, 
		m_labelAttribute, 0, m_labelAttribute.length);
	PdColor.copy(geomJvx.m_labelColor, 0, 
		m_labelColor, 0, m_labelColor.length);
	geomJvx.m_labelSize.copy(m_labelSize);
	geomJvx.m_labelStyle.copy(m_labelStyle);
	for (int i=0; i<7; i++) {
		geomJvx.m_labelFont[i] = (m_labelFont[i]);
	}

    // Ambient space and projection are set after the dimension, since setDimOfVertices resets
    // them.
    geomJvx.setAmbientProjection(getAmbientProjection());
    geomJvx.setAmbientSpace(getAmbientSpace());
        
    // The check comes first because getAmbientMatrix would create identity matrices. This way a
    // missing matrix stays missing in the container.
    if (this.hasAmbientMatrix()) {
	  geomJvx.setAmbientMatrix(getAmbientMatrix(), getAmbientInvMatrix());
    } else {
	  geomJvx.setAmbientMatrix(null, null);
    } 
        
    // The model matrix is checked first for the same reason, so an absent model matrix is not
    // turned into an identity.
    if (this.hasModelMatrix()) {
	  geomJvx.setModelMatrix(getModelMatrix());
    } else {
	  geomJvx.setModelMatrix(null);
    } 
    return geomJvx;
  }

 /**
  * Read current values from a container geometry after reading from 
  * JVX file.
  */
  public void setJvx(PgJvxSrc geomJvx) {
    if (geomJvx == null) {
	  PsDebug.warning("Argument is null.");
	  return;
    }

    // First clear this geometry. Otherwise invalid or undefined entries
    // could survive, because they are not overwritten by the settings below.
    init();      

    setName(geomJvx.getName());
    setVersion(geomJvx.getVersion());
    setVersionType(geomJvx.getVersionType());
    setTitle(geomJvx.getTitle());
    setAuthorInfo(geomJvx.getAuthorInfo());
    setGeometryInfo( geomJvx.getGeometryInfo() );

    // Vectors and matrices.
    setDimOfSimplex(geomJvx.getDimOfSimplex());
    // This also resets the ambient space and projection, which are therefore read only after it.
    setDimOfVertices(geomJvx.getDimOfVertices());

    setVisible(geomJvx.isVisible());
    showBndBox(geomJvx.isShowingBndBox());
    showCenter(geomJvx.isShowingCenter());
    // Must follow setDimOfVertices, so a newly created center gets the right size before the
    // values are copied into it.
    setCenter(geomJvx.m_center);
    showName(geomJvx.isShowingName());
    showTitle(geomJvx.isShowingTitle());

	// Labels
	PiVector.copy(m_labelAttribute, 0, 
		geomJvx.m_labelAttribute, 0, geomJvx.m_labelAttribute.length);
	PdColor.copy(m_labelColor, 0, 
		geomJvx.m_labelColor, 0, geomJvx.m_labelColor.length);
	m_labelSize.copy(geomJvx.m_labelSize);
	m_labelStyle.copy(geomJvx.m_labelStyle);
	for (int i=0; i<7; i++) {
		m_labelFont[i] = (geomJvx.m_labelFont[i]);
	}
    
    setAmbientProjection(geomJvx.getAmbientProjection());
    setAmbientSpace(geomJvx.getAmbientSpace());
        
    // Testing hasAmbientMatrix first keeps the container free of lazily created identity matrices.
    if (geomJvx.hasAmbientMatrix()) {
	  setAmbientMatrix(geomJvx.getAmbientMatrix(), geomJvx.getAmbientInvMatrix());
    } else {
	  setAmbientMatrix(null, null);
    } 
    
    if (geomJvx.hasModelMatrix()) {
	  setModelMatrix(geomJvx.getModelMatrix());
    } else {
	  setModelMatrix(null);
    } 
  }

//-----------------------------------------------------------------------------
// returned panels and menu
  
  /**
   * Returns panel with manageable content, i.e. check and radio buttons etc.
   * @return	config panel of this geometry.
   * @see #getMaterialPanel
   */
  public PsPanel getControlPanel() {
	return assureInspector("Config", "_CP"); 
  }

  /**
   * Returns panel with material properties
   * @return	material panel of this geometry.
   * @see #getControlPanel
   */
  public PsPanel getMaterialPanel() {
	return assureInspector("Material", "_MP");
  }

  /**
   * Fills a menu without a viewer.
   */
  public Menu fillMethodMenu(Menu menu) {
	return fillMethodMenu(menu, null);
  }
 
  /**
  * Fills a menu for given viewer.
  * @return menu which was filled with geometry specific items, or null.
  */
  public Menu fillMethodMenu(Menu menu, PvViewerIf viewer) {
	// First tests, whether this geometry has methods at all.
	if (!hasTag(20)) {
		return null;
	}

	if (m_filledMenus == null) {
		m_filledMenus = new Hashtable();
	}

	// Test, whether menu was already filled for given menu.
	PsMethodMenu mmenu = null;
	// One managed menu is cached per target menu. It is rebuilt only when it is missing or was
	// built in a different language.
	if (m_filledMenus.containsKey(menu)) {
		mmenu = (PsMethodMenu)m_filledMenus.get(menu);
	}
 
	// If menu was not added in same language, then create a new one.
	if (mmenu == null || !mmenu.getLanguage().equals(PsConfig.getLanguage())) {
		// Loads the menu class named after this geometry's class with the suffix "_Menu".
		mmenu = (PsMethodMenu)PsUtil.newInstance(getClass(), "_Menu");
		if (mmenu == null) {
			PsDebug.warning("could not create menu");
			return null;
		}
		// Add this menu.
		m_filledMenus.put(menu, mmenu);

		if (viewer != null && mmenu instanceof PgGeometry_Menu) {
			((PgGeometry_Menu)mmenu).setViewer(viewer);
		}
		// Fill the menu with methods supported by this geometry
		mmenu.init(this);
		mmenu.update(this);
	
		/*
		 * Fills the menu from various archives with methods from archived classes
		 */
		PsMethodMenu pmm= null;
		// Three fixed archive slots come first, followed by any archives from the configured
		// comma-separated list.
		int nrArch= 3, nrAddArch= 0;
		String[] addArchive=  null;
		String archivesList= PsJavaView.getDirectory(PsJavaView.FILE_MENU);
		if (!PuString.isEmpty(archivesList)) {
		  addArchive = PuString.splitString(archivesList, ',' );
		  if (addArchive != null) nrAddArch= addArchive.length;
		} 
		// Slots of archives that are not present stay null and are skipped in the loop below.
		String[] archive= new String[ nrArch + nrAddArch];

		if (PsConfig.hasArchive(PsConfig.ARCHIVE_JVX)) {
		  archive[0]= "jvx.geom";
		}
		if (PsConfig.hasArchive(PsConfig.ARCHIVE_DEV)) {
		  archive[1]= "dev.geom";
		}
		if (PsConfig.hasArchive(PsConfig.ARCHIVE_DEV6)) {
		  archive[2]= "dev6.geom";
		}
		for (int j=0; j < nrAddArch; j++) {
		  archive[nrArch + j]= addArchive[j];
		}

		Class currentClass  = this.getClass();	
		for (int i= 0; i< archive.length; i++) {
			// Empty or unset archive entries are skipped.
			if (PuString.isEmpty(archive[i])) continue;

			Class methodClass   = currentClass;

			// Look for a menu of this class or of the nearest superclass.
			do {
				// Only the simple class name is used, so the archive package decides which menu
				// class is looked up.
				String ownClass = methodClass.getName();
				String className= ownClass.substring(
					ownClass.lastIndexOf('.')+1, ownClass.length() );
				try {
					pmm= (PsMethodMenu)PsUtil.newInstance(
						archive[i]+ "." + className +"_Menu");
				} catch (SecurityException se) {
					PsDebug.warning("failed with security exception,\n\t SecurityExceptionEx = "+
							se.toString()+", Message = "+se.getMessage());
				}
				// Stops at the most specific class that has a menu in this archive. Otherwise the
				// search moves on to the superclass.
				if (fillMenuDoIt(pmm, mmenu, viewer)) break;
				methodClass   = methodClass.getSuperclass();
			} 
			while (methodClass != null);
		}

	} 

	// The target menu is cleared and then refilled from the managed menu, so it shows the current
	// items only.
	menu.removeAll();
	// Take all menus from managed menu to given menu.
	for (Enumeration e=mmenu.elements(); e.hasMoreElements();) {
		menu.add((MenuItem)e.nextElement());
	}
	return menu;
  }

  /**
   * Merges the items of the managed menu into the given archive menu,
   * initializes it and takes its items back into the managed menu.
   * @return false if no archive menu was given.
   */
  private boolean fillMenuDoIt(PsMethodMenu pmm, PsMethodMenu mmenu, PvViewerIf viewer) {
	// A null menu means no menu class was found, so the caller goes on to the superclass.
	if (pmm == null) {
		return false;
	}
	for (Enumeration e=mmenu.elements(); e.hasMoreElements();) {
		// Items collected so far are moved into the archive menu, so its own items are added on
		// top of them.
		pmm.addElement(e.nextElement());
	}
	if (viewer != null && pmm instanceof PgGeometry_Menu) {
		((PgGeometry_Menu)pmm).setViewer(viewer);
	}
	pmm.init(this);
	pmm.update(this);
	// The managed menu afterwards holds the merged items, which are passed on to the next archive.
	mmenu.removeAllElements();
	for (Enumeration e=pmm.elements(); e.hasMoreElements();) {
		mmenu.addElement(e.nextElement());
	}
	return true;
  }

  /**
   * Adjusts the ambient and model matrices of the target geometry relative to
   * this geometry and applies them to the target.
   */
  public boolean merge(PgGeometryIf target) {
	// Throws a ClassCastException if the target is not a PgGeometry.
	PgGeometry tg= (PgGeometry)target;

	// Merging only makes sense for elements with same dimension.
	if (tg == null) {
		PsDebug.warning("missing argument.", this);
		return false;
	}
	if (this.getDimOfVertices() != tg.getDimOfVertices()) {
		PsDebug.warning("different dimension of vertices.", this);
		return false;
	}

	// Modify model and ambient matrices so that
	// merged geometry maps onto original one.
	PdMatrix invMatrix;
	PdMatrix myMatrix;

	if (tg.hasAmbientMatrix()) {
	
		if (this.hasAmbientMatrix()) {
			// The new matrix is setup and applied.
			myMatrix = tg.getAmbientMatrix();
			invMatrix = (PdMatrix)this.getAmbientMatrix().clone();
			invMatrix.leftMult(tg.getAmbientInvMatrix());
			// Multiplies by this geometry's inverse from the left, so the target's transformation
			// is expressed relative to this geometry.
			myMatrix.leftMult(this.getAmbientInvMatrix());
			tg.setAmbientMatrix(myMatrix, invMatrix);
		}
		// Applied even when this geometry has no ambient matrix. Then the target's matrix is used
		// unchanged.
		tg.applyAmbientMatrix();
	}

	if (tg.hasModelMatrix()) {
	
		if (this.hasModelMatrix()) {
			// The new matrix is setup and applied.
			myMatrix = tg.getModelMatrix();
			// The model matrix is 4x4, so its inverse is computed into a new 4x4 matrix.
			invMatrix = new PdMatrix(4);
			invMatrix.invert34(this.m_modelMatrix);
			myMatrix.leftMult(invMatrix);
			tg.setModelMatrix(myMatrix);
		}
		// As with the ambient matrix, this is applied whether or not this geometry has a model
		// matrix.
		tg.applyModelingMatrix();
	}
		
	return true;
  }

	/**
   * Returns element with given index. Default implementation returns null.
   */
  public PiVector getElement(int elemIndex) {
	return null;
  }

	
	/**
	 * Returns polygon with given index. Default implementation returns null.
	 */
	public PiVector getPolygon(int polIndex) {
		return null;
	}
	
	/**
	 * Sets polygon with given index. Default implementation returns false.
	 */
	public boolean setPolygon(int polIndex, PiVector polygon) {
		return false;
	}
	
	/**
	 * Returns vertex with given index. Default implementation returns null.
	 */
	public PdVector getVertex(int vertIndex) {
		return null;
	}

	/**
	 * Sets vertex with given index. Default implementation returns false.
	 */
	public boolean setVertex(int vertIndex, PdVector vertex) {
		return false;
	}
		
}
