package jv.geom;

import java.awt.Color;
import java.awt.Image;
import java.util.Enumeration;
import java.util.Vector;

import jv.number.PdColor;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.project.PgGeometry;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;
import jv.project.PvGeometryIf;
import jv.project.PvPickEvent;
import jv.rsrc.PsJavaView;
import jv.vecmath.P_Vector;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PuProj;
import jv.vecmath.PuVectorGeom;

/**
* Set of vertices with vertex attributes like colors, normals, sizes and
* texture coordinates, and with materials.
* A point set can also hold a list of vector fields where each vector
* field is considered a geometry in turn and managed in a sub list.
*/

public class PgPointSet extends PgGeometry {

/**
* Enable display of default index labels.
*/
protected boolean m_bEnabledIndexLabels;

/**
* Show vertex indices as discrete labels.
*/
protected boolean m_bShowIndices;

/**
* Show vertex labels.
*/
protected boolean m_bShowVertexLabels;

/**
* Number of vertices.
*/
protected int m_numVertices;

/**
* Allocated elements of m_vertices.
*/
protected int m_maxNumVertices;

/**
* Dimension of colors.
*/
protected int m_dimOfColors;

/**
* Global texture possibility.
*/
protected PgTexture m_texture;

/**
* Global texture coordinate dimension.
*/
protected int m_dimOfTextures;

/**
* If true then render global texture using vertex texture coordinates
*/
protected boolean m_bShowVertexTexture;

/**
* Texture coordinates associated with vertices.
*/
protected PdVector[] m_vertexTexture;

/**
* Shininess factor.
*/
protected PuDouble m_shininess;

/**
* Global specular color.
*/
protected PdColor m_specularColor;

/**
* Transparency.
*/
protected PuDouble m_transparency;

/**
* If true then render with global transparency.
*/
protected boolean m_bShowTransparency;

/**
* Array of m_numVertices vertices.
*/
protected PdVector[] m_vertex;

/**
* Array of m_numVertices vertex colors.
*/
protected Color[] m_vertexColor;

/**
* Array of m_numVertices vertex normals.
*/
protected PdVector[] m_vertexNormal;

/**
* Array of m_numVertices vertex sizes.
*/
protected PdVector m_vertexSize;

/**
* Draw vertices with sizes defined by m_vertexSize.
*/
protected boolean m_bShowVertexSizes;

/**
* Dimension of the vectors of the vector fields associated with
* this geometry.
*/
protected int m_dimOfVectors;

/**
* Number of vector fields.
*/
protected int m_numVectorFields;

/**
* Array of different vector fields.
*/
protected Vector m_vectorField;

/**
* Current vector field.
*/
protected PgVectorField m_selectedVectorField;

/**
* Show current vector field or all vector fields.
* If true only the current vector field is rendered.
* Else all vector fields in the list are rendered.
* If false this does not affect the separate visibility flags
* within each vector field that belong to the list.
*/
protected boolean m_bShowSingleVectorField;

/**
* Show vector fields.
*/
protected boolean m_bShowVectorFields;

/**
* Show vectors of vector field as arrows.
*/
protected boolean m_bShowVectorArrows;

/**
* Global color of vector fields.
*/
protected PdColor m_globalVectorColor;

/**
* Global length of vector fields.
*/
protected PuDouble m_globalVectorLength;

/**
* Global size of vector field arrows.
*/
protected PuDouble m_globalVectorSize;

/**
* Render vectors of global vector field with colors defined by some
* colors given in vectorColor.
*/
protected boolean m_bShowVectorColors;

/**
* Show vertices using m_globalVertexSize.
*/
protected boolean m_bShowVertices;

/**
* Show vertices which have tag 2 differently.
*/
protected boolean m_bShowTaggedVertices;

/**
* Draw an outline around each vertex point.
*/
protected boolean m_bShowVertexOutline;

/**
* Global size for vertex rendering.
*/
protected PuDouble m_globalVertexSize;

/**
* Render vertices with colors defined by some colors given in
* vertexColor.
*/
protected boolean m_bShowVertexColors;

/**
* Global vertex color.
*/
protected PdColor m_globalVertexColor;

/**
* Global vertex color, used for vertices with tag 2.
*/
protected PdColor m_globalVertexTagColor;

/**
* Show vertex normals.
*/
protected boolean m_bShowVertexNormals;

/**
* Render vertex normals as arrows.
*/
protected boolean m_bShowVertexNormalArrow;

/**
* Global length of vertex normals.
*/
protected PuDouble m_globalVertexNormalLength;

/**
* Global size of vertex normal arrows.
*/
protected PuDouble m_globalVertexNormalSize;

/**
* Global color of vertex normals.
*/
protected PdColor m_globalVertexNormalColor;

/**
* Vector of geometry flags.
*/
protected Vector m_geomItem;

/**
 * Flag to indicate in update this is the sending object. Otherwise
 * we would run into an infinite loop.
 */
protected boolean	m_bUpdateSender = false;


/**
* Update routine. Decides what to do if a parameter is changed.
* @return       boolean, true means the geometry or parameter has changed.
* @param        source, Parameter describing which part of the geometry changed.
*/
public boolean update(Object source) {
	
	// Prevent recursion.
	if (m_bUpdateSender)
		return true;
	
	// A null source means a general change of this geometry and is passed straight to the
	// superclass.
	if (source == null) {
		return super.update(null);
	}
	// Request from a parameter controlled by this geometry.
	if (source == m_globalVertexSize) {
		return super.update(null);
	}
	if (source == m_globalVertexColor) {
		return super.update(null);
	}
	if (source == m_globalVertexTagColor) {
		return super.update(null);
	}
	if (source == m_globalVertexNormalColor) {
		return super.update(null);
	}
	if (source == m_globalVertexNormalLength) {
		return super.update(null);
	}
	if (source == m_globalVertexNormalSize) {
		return super.update(null);
	}
	// Global vector materials are pushed only into vector fields that do not show their own
	// individual material, so individually styled fields keep their settings.
	if (source == m_globalVectorColor) {
		// Update global geometry coloring.
		if(getNumVectorFields()>0) {
			PgVectorField[] vec = getVectorFields();
			for(int i=0; i<vec.length; i++) {
				if(vec[i].isShowingIndividualMaterial() == false)
					vec[i].setGlobalVectorColor(m_globalVectorColor.getColor());
			}
		}
		return super.update(null);
	}
	if (source == m_globalVectorLength) {
		if(getNumVectorFields()>0) {
			PgVectorField[] vec = getVectorFields();
			for(int i=0; i<vec.length; i++) {
				if(vec[i].isShowingIndividualMaterial() == false)
					vec[i].setGlobalVectorLength(getGlobalVectorLength());
			}
		}
		return super.update(null);
	}
	if (source == m_globalVectorSize) {
		if(getNumVectorFields()>0) {
			PgVectorField[] vec = getVectorFields();
			for(int i=0; i<vec.length; i++) {
				if(vec[i].isShowingIndividualMaterial() == false)
					vec[i].setGlobalVectorSize(getGlobalVectorSize());
			}
		}
		return super.update(null);
	}
	if (source == m_shininess) {
		return super.update(null);
	}
	if (source == m_specularColor) {
		return super.update(null);
	}
	if (source == m_transparency) {
		return super.update(null);
	}
	
 	// A texture change is reported upward as a change of this geometry itself.
 	if (source == m_texture) {
		// Update from the standard texture.
		return super.update(this);
	}

	// A change of this geometry is forwarded to each vector field and the texture with
	// m_bUpdateSender set, so their update calls back into this object return immediately.
	if (source == this) {
		// Update of some vector field parameters.
		if (getNumVectorFields() > 0) {
			PgVectorField[] vec = getVectorFields();
			for(int i=0; i<vec.length; i++) {
				// Suppress reciprocate update.
				m_bUpdateSender = true;
				vec[i].update(this);
				m_bUpdateSender = false;
			}
		}
		if (m_texture != null) {
			// Suppress reciprocate update.
			m_bUpdateSender = true;
			m_texture.update(m_texture);
			m_bUpdateSender = false;
		}
		return super.update(this);
	}

	// Check if message from some vector field is passed.
	if (getNumVectorFields() > 0) {
		PgVectorField[] vec = getVectorFields();
		for(int i=0; i<vec.length; i++) {
			if (source == vec[i]) {
				// Suppress reciprocate update.
				m_bUpdateSender = true;
				super.update(this);
				m_bUpdateSender = false;
				return true;
			}
		}
	}

	// Any other source is handled by the superclass.
	return super.update(source);
}

/**
 * Initialize geometry according to given parameters.
 */
public void init() {
	// The superclass is initialised first; the parameter objects used below must already exist,
	// which the constructor guarantees before calling init.
	super.init();

	// Geometry parameters.
	m_dimOfColors	= 3;
	m_vertexColor	= null;
	m_bShowVertexColors = false;
	m_vertexTexture = null;
	m_texture		= null;

	m_bEnabledIndexLabels = true;
	m_bShowIndices		= false;
	m_bShowVertexLabels	= false;

	// Vertex matrices.
	setMaxNumVertices(0);

	// Global vertex color defaults.
	m_globalVertexColor.setColor(Color.red);
	m_globalVertexTagColor.setColor(Color.magenta);
	// Some flags.
	m_bShowVertices			= true;
	m_bShowTaggedVertices	= true;
	m_bShowVertexOutline	= true;

	// Vertex size defaults.
	m_vertexSize	= null;
	m_bShowVertexSizes	= false;
	// Bounds are given as min, max, line step and page step, followed by the default value.
	m_globalVertexSize.setDefBounds( 0.0,50.0, 1., 5.);
	m_globalVertexSize.setDefValue( 2.0);
	m_globalVertexSize.init();

	// Vertex normal defaults.
	m_vertexNormal		= null;
	m_bShowVertexNormals	= false;
	m_bShowVertexNormalArrow = false;
	m_globalVertexNormalSize.setDefBounds( 0.0, 10.0, 1.0, 2.0);
	m_globalVertexNormalSize.setDefValue(1.0);
	m_globalVertexNormalSize.init();
	m_globalVertexNormalLength.setDefBounds( 0.0, 5.0, 0.1, 1.0);
	m_globalVertexNormalLength.setDefValue(0.5);
	m_globalVertexNormalLength.init();
	m_globalVertexNormalColor.setColor(Color.yellow);

	// Material defaults.
	m_shininess.setDefBounds( 0.0,50.0, 0.1, 1.0);
	m_shininess.setDefValue( 10.0);
	m_shininess.init();
	m_specularColor.setColor( Color.white);
	m_bShowTransparency	= false;
	m_transparency.setDefBounds( 0.0,1.0, 0.05, 0.1);
	m_transparency.setDefValue( 0.4);
	m_transparency.init();

	// No vector fields initially.
	m_numVectorFields = 0;
	m_vectorField = null;
	m_selectedVectorField = null;
	m_bShowSingleVectorField = false;

	// Initialize vector field display.
	m_bShowVectorFields = true;
	m_bShowVectorArrows = false;

	// Global vector field material parameters.
	m_globalVectorSize.setDefBounds( 0.0, 10.0, 1, 2.0);
	m_globalVectorSize.setDefValue( 1.0);
	m_globalVectorSize.init();
	// Here the default value is set before the bounds, unlike the other parameters.
	m_globalVectorLength.setDefValue( 1.0);
	m_globalVectorLength.setDefBounds( 0.0, 50.0, 0.1, 1.0);
	m_globalVectorLength.init();
	m_globalVectorColor.setColor(Color.yellow);

	// Vertex textures are not shown by default.
	m_bShowVertexTexture	= false;

	// Default two dimensional textures.
	m_dimOfTextures			= 2;
}

/**
 * Get image of the texture.
 * @return	texture image or null if no texture exists
 */
public Image getTextureImage() {
	if (m_texture == null)
		return null;
	return m_texture.getImage();
}

/**
 * Set image of the texture. A texture is created if missing.
 * @param image new texture image
 */
public void setTextureImage(Image image) {
	if (image == null) {
		PsDebug.warning("missing texture image");
		return;
	}
	if (m_texture == null)
		setTexture( new PgTexture());
	m_texture.setImage( image);
}

/**
 * Set state of given key.
 * @param key   key of the state
 * @param state new value of the state
 */
public void setState(int key, boolean state) {
	switch(key) {
	case 50:
		showVertices( state);
		return;
	default:
		super.setState( key, state);
		return;
	}
}

/**
* Add some geometry item with given string.
* @param item New geometry item name.
*/
public void addGeometryItem( String item ) {
	if(m_geomItem == null)
		m_geomItem = new Vector();
	m_geomItem.addElement(item);
}

/**
 * Set dimension of geometry vertices. All normals and colors are
 * in the same dimension as the vertices.
 * @param dim New dimension of vetices.
 */
public void setDimOfVertices(int dim) {
	int i;
	for (i=0; i<m_maxNumVertices; i++) {
		m_vertex[i].setSize(dim);
	}
	if (m_vertexNormal != null) {
		for (i=0; i<m_maxNumVertices; i++)
			m_vertexNormal[i].setSize(dim);
	}
	// Also adjust the number of coordinates in vector fields.
	setDimOfVectors(dim);
	super.setDimOfVertices(dim);
}

/**
* Get number of allocated vertices.
* @return               int value containing maximum number of vertices.
*/
public final int  getMaxNumVertices() {
	return m_maxNumVertices;
}

/**
* Get number of vertices.
* @return               int value containing number of vertices.
*/
public final int getNumVertices() {
	return m_numVertices;
}

/**
* Set the number of vertices. The allocation is enlarged if necessary
* and shrunk if much too large.
* @param        num new number of vertices.
*/
public void setNumVertices( int num) {
	if (m_numVertices == num)
		return;
	// Grows whenever num exceeds the allocation, but shrinks only when num is both under half the
	// allocation and more than 100 below it, so small oscillations never reallocate. Example: with
	// 1000 allocated, 450 shrinks (450 < 500 and 450 < 900) while 600 keeps the 1000 slots.
	if (num > m_maxNumVertices || (num < m_maxNumVertices/2 && num < m_maxNumVertices-100))
		setMaxNumVertices( num);
	// With instance sharing the arrays belong to the shared source, so only the count changes and
	// vertex-based vector fields are left untouched.
	if (isEnabledInstanceSharing()) {
		m_numVertices = num;
		return;
	}
	if (getNumVectorFields() > 0) {
		Enumeration elems = m_vectorField.elements();
		while (elems.hasMoreElements()) {
			PgVectorField vec = (PgVectorField) (elems.nextElement());
			// Only fields based on vertices (getBasedOn() == 0) follow the vertex count;
			// element-based fields keep their own length.
			if(vec.getBasedOn() == PgVectorField.VERTEX_BASED)
				vec.setNumVectors( num);
		}
	}
	m_numVertices = num;
}

/**
 * Get array with vertices of geometry.
 * @return	vertex array
 */
public PdVector[] getVertices() {
	return m_vertex;
};

/**
* Flag, if vertices are currently rendered.
* @return       boolean, true means render vertices.
*/
public boolean isShowingVertices() {
	return m_bShowVertices;
}

/**
* Render vertices with a size defined by m_globalVertexSize.
* @param        boolean, true enables vertex rendering.
*/
public void showVertices( boolean state) {
	m_bShowVertices= state;
}

/**
* Flag, if tagged vertices are rendered differently.
* @return       boolean, true means tagged vertices are rendered differently.
*/
public boolean isShowingTaggedVertices() {
	return m_bShowTaggedVertices;
}

/**
* Render tagged vertices differently.
* @param        state, true enables rendering of tagged vertices.
*/
public void showTaggedVertices( boolean state) {
	m_bShowTaggedVertices = state;
}

/**
* Set the number of allocated vertices.
* @param        int value defining new number of allocated vertices.
*/
public void setMaxNumVertices( int num) {
	// Early exit also keeps existing arrays when the allocation is unchanged, so repeated calls
	// cost nothing.
	if(m_maxNumVertices == num)
		return;
	// Under instance sharing the arrays are referenced from elsewhere and must not be reallocated
	// here; only the bookkeeping value changes.
	if(isEnabledInstanceSharing()) {
		m_maxNumVertices = num;
		return;
	}
	int i;
	m_vertex = PdVector.realloc( m_vertex, num, m_dim);
	// Tag 2 marks vertices for removal, so every slot, reused or new, starts unmarked after a
	// reallocation.
	for (i=0; i<num; i++)
		m_vertex[i].clearTag( 2);
	// Optional attribute arrays are resized only if they already exist, keeping them at the same
	// length as m_vertex; null means the attribute is absent.
	if (m_vertexColor != null)
		m_vertexColor = PdColor.realloc( m_vertexColor, num);
	if (m_vertexNormal != null)
		m_vertexNormal = PdVector.realloc( m_vertexNormal, num, m_dim);
	if (m_vertexSize != null)
		m_vertexSize.setSize( num);
	if (m_vertexTexture != null)
		m_vertexTexture = PdVector.realloc( m_vertexTexture, num, m_dimOfTextures);
	if (getNumVectorFields() > 0) {
		Enumeration elems = m_vectorField.elements();
		while (elems.hasMoreElements()) {
			PgVectorField vec = (PgVectorField) (elems.nextElement());
			if(vec.getBasedOn() == PgVectorField.VERTEX_BASED) {
				vec.setMaxNumVectors(num);
			}
		}
	}
	m_maxNumVertices = num;
	// Shrinking below the used count truncates the vertex count so m_numVertices never exceeds
	// m_maxNumVertices.
	if (m_maxNumVertices < m_numVertices)
		m_numVertices = m_maxNumVertices;
}

/**
 * Set array of vertices of geometry. The array list is directly 
 * referenced if instance shareing is enabled.
 * @param vertex vertex array
 */
public void setVertices(PdVector[] vertex) {
	if(m_bInstanceSharing) {
		m_vertex = vertex;
		return;
	}
	// Shortcut empty geometries handling.
	if (( vertex == null || vertex.length == 0) && (m_numVertices == 0))
		return;
	if( vertex == null || vertex.length == 0 || vertex.length < m_numVertices) {
		PsDebug.warning("void length of argument vertex array");
		return;
	}
	if( vertex[0] == null || vertex[0].getSize() != getDimOfVertices()) {
		PsDebug.warning("wrong dimension at least of first argument vertex.");
		return;
	}
	PdVector.copy(m_vertex, 0, vertex, 0, m_numVertices);
}

/**
* Get indices of all vertices which carry tag 1.
* @return int array with indices of marked vertices.
*/
public int[] getMarkedVertices() {
	int num = 0;
	int i;
	for (i=0; i<m_numVertices; i++) {
		if (m_vertex[i].hasTag(1))
			num++;
	}
	int[] marked = new int[num];
	int k = 0;
	for (i=0; i<m_numVertices; i++) {
		if (m_vertex[i].hasTag(1))
			marked[k++] = i;
	}
	return marked;
}

/**
* Remove all vertices of geometry which are marked by tag 2.
* This function also adapts the vectors within vector fields
* if their vectors are based on vertices. The indices are shifted.
* @return int array which holds the new numbering, removed vertices
* have the number -1.
*/
public int[] removeMarkedVertices() {
	int removed = -1;
	int keep	= 1;
	int numNew	= 0;
	// index[i] first holds -1 for removal or 1 for keep, then is overwritten with the new position
	// of each kept vertex.
	int[] index = new int[m_numVertices];
	int i;
	// Divide vertices into marked and not marked ones.
	for (i=0; i<m_numVertices; i++) {
		if (m_vertex[i].hasTag(2))
			index[i] = removed;
		else
			index[i] = keep;
	}
	// Number the not marked vertices.
	for (i=0; i<m_numVertices; i++) {
		// Kept vertices receive consecutive new indices in their old order. Example: tags on
		// vertices 1 and 3 of 5 give index = {0, -1, 1, -1, 2}.
		if (index[i] == keep)
			index[i] = numNew++;
	}
	// Pull vertices and vertex attributes.
	for (i=0; i<m_numVertices; i++) {
		// Because new indices never exceed old ones, copying forward in increasing order never
		// overwrites a vertex that is still to be moved; index[i] == i needs no copy.
		if (index[i] != removed && index[i] < i) { // not marked -> move
			m_vertex[index[i]].setSize( m_vertex[i].getSize());
			m_vertex[index[i]].copy(m_vertex[i]);
		}
	}
	if (m_vertexColor != null) {
		for (i=0; i<m_numVertices; i++) {
			if (index[i] != removed && index[i] < i) { // not marked -> move
				m_vertexColor[index[i]] = m_vertexColor[i];
			}
		}
	}
	if (m_vertexNormal != null) {
		for (i=0; i<m_numVertices; i++) {
			if (index[i] != removed && index[i] < i) { // not marked -> move
				m_vertexNormal[index[i]].setSize( m_vertexNormal[i].getSize());
				m_vertexNormal[index[i]].copy(m_vertexNormal[i]);
			}
		}
	}
	if (m_vertexSize != null) {
		for (i=0; i<m_numVertices; i++) {
			if (index[i] != removed && index[i] < i) { // not marked -> move
				m_vertexSize.setEntry( index[i],  m_vertexSize.getEntry(i));
			}
		}
	}
	if (m_vertexTexture != null) {
		for (i=0; i<m_numVertices; i++) {
			if (index[i] != removed && index[i] < i) { // not marked -> move
				// A fresh copy is stored so that two slots never share the same texture vector
				// object after the move.
				m_vertexTexture[index[i]] = PdVector.copyNew( m_vertexTexture[i]);
			}
		}
	}
	// Adjust vertex based vector fields.
	PgVectorField vec;
	int numVectorFields = getNumVectorFields();
	for (int j=0; j<numVectorFields; j++) {
		vec = getVectorField(j);
		// Element-based fields (based on 1) are not indexed by vertex and stay unchanged.
		if (vec.getBasedOn() == PgVectorField.ELEMENT_BASED)
			continue;
		// Not based on elements. Pull vectors.
		for (i=0; i<m_numVertices; i++) {
			if (index[i] != removed && index[i] < i) { // not marked -> move
				vec.setVector( index[i], vec.getVector(i));
			}
		}		
		vec.setNumVectors( numNew);
	}
	// set resulting number of vertices
	setNumVertices( numNew);
	setMaxNumVertices( numNew);
	// Callers use the returned map to renumber references to vertices; removed vertices map to -1.
	return index;
}

/**
 * Set default stated of PgGeometry.
 * @param	state if true this state will be set
 */
public void setDefaultLabelEnabled(boolean state) {
	setEnabledIndexLabels(state);
}

/**
 * Test default stated of PgGeometry.
 * @return	true if this state is set
 */
public boolean isDefaultLabelEnabled() {
	return isEnabledIndexLabels();
}

/**
 * Get array with bounds of vertices of geometry.
 * @return	vector array containing min and max vectors, or null if there are no vertices
 */
public PdVector[] getAmbientBounds() {

	if (m_numVertices == 0)
		return null;

	PdVector[] box = super.getAmbientBounds();
	PdVector.min( box[0], m_vertex, m_numVertices);
	PdVector.max( box[1], m_vertex, m_numVertices);
	return box;
};

/**
 * Get array with bounds of vertices of geometry. Coordinates beyond
 * the vertex dimension up to three are set to zero.
 * @return	vector array containing min and max vectors
 */
public PdVector[] getBounds() {
	PdVector[] bounds = super.getBounds();
	if (m_numVertices > 0) {
		PdVector.min( bounds[0], m_vertex, m_numVertices);
		PdVector.max( bounds[1], m_vertex, m_numVertices);
		for (int i=m_dim; i<3; i++) {
			bounds[0].m_data[i] = 0.;
			bounds[1].m_data[i] = 0.;
		}
	}
	return bounds;
}


/** 
 * Constructor for given geometry dimension. Key parameters are initialized.
 */
public PgPointSet() {
	this(3);
}

/** 
 * Constructor for given geometry dimension. Key parameters are initialized.
 * @param dim dimension of geometry to be contructed, in most cases 1, 2 or 3.
 */
public PgPointSet(int dim) {
	// Initialize the object.
	super(dim);
	
	// Type 30 is also written by getJvx, so the two values must stay equal.
	setType( 30);
	setTag( 4);
	setTag( 5);
	setTag( 8);
	setTag( 9);
	setTag( 20);
	addGeometryItem( "Name");					// Geometry with name
	addGeometryItem( "Vertex");				// Geometry with m_vertex 
	// A point set has no simplices, so the simplex dimension is zero.
	m_dimOfSimplex = 0;								// Vertices have no simplex attached
	m_dimOfVectors = dim;

	// No vertices allocated.
	m_vertex	= new PdVector[0];
	// Each parameter is created with this geometry as parent so that its changes arrive in update
	// with the parameter as source.
	m_globalVertexSize	= new PuDouble( PsConfig.getMessage( 24043), this);
	m_globalVertexColor	= new PdColor( PsConfig.getMessage( 24036), this);
	m_globalVertexTagColor	= new PdColor( PsConfig.getMessage( 24044), this);
	m_globalVertexNormalLength = new PuDouble( PsConfig.getMessage( 24045), this);
	m_globalVertexNormalSize	= new PuDouble( PsConfig.getMessage( 24046), this);
	m_globalVertexNormalColor	= new PdColor( PsConfig.getMessage( 24047), this);
	m_globalVectorSize	= new PuDouble( PsConfig.getMessage( 24048), this);
	m_globalVectorLength = new PuDouble( PsConfig.getMessage( 24049), this);
	m_globalVectorColor	= new PdColor( PsConfig.getMessage( 24050), this);
	m_shininess			= new PuDouble( PsConfig.getMessage( 24368), this);
	m_specularColor		= new PdColor( PsConfig.getMessage( 24369), this);
	m_transparency		= new PuDouble( PsConfig.getMessage( 24034), this);

	// Turn off color rendering if no colours supplied
	m_bShowVectorColors = false;

	// Parameters shared by all PgPointSet geometries.
	if (getClass() == PgPointSet.class) {
		// This test is done here to prevent derived classes from initialisation.
		init();
	}
}

/**
* Compute a planar point set with a rectangular array of size numU*numV.
* Coordinates beyond the second one are set to zero.
* @param numU number of u vertices.
* @param numV number of v vertices.
* @param uMin lower bound of u coordinate.
* @param vMin lower bound of v coordinate.
* @param uMax upper bound of u coordinate.
* @param vMax upper bound of v coordinate.
*/
public void computePlane(int numU, int numV, double uMin, double vMin, double uMax, double vMax) {

	if (m_dim < 2) {
		PsDebug.warning("vertex dimension = "+m_dim+" too small.");
		return;
	}

	setNumVertices( numU*numV);

	// Step spreads numU points over [uMin, uMax] inclusive. Example: numU = 5 over [0, 1] gives dU
	// = 0.25.
	double dU = (uMax-uMin)/(numU-1.);
	double dV = (vMax-vMin)/(numV-1.);

	int k = 0;
	for(int i=0; i<numU; i++) {
		double u = dU*i;
		for(int j=0; j<numV; j++) {
			double v = dV*j;
			// Higher coordinates are zeroed so that leftover values of reused vertices do not
			// survive.
			if (m_dim > 2)
				m_vertex[k].setConstant( 0.);
			m_vertex[k].m_data[0] = uMin+u;
			m_vertex[k].m_data[1] = vMin+v;
			k++;
		}
	}
	// Only in three dimensions does the constant normal (0,0,1) fit the vertex dimension; other
	// dimensions drop the normals.
	if (m_dim == 3) {
		assureVertexNormals();
		PdVector.setConstant( m_vertexNormal, new PdVector( 0., 0., 1.));
		return;
	}
	setVertexNormals( null);
}

/**
* Find the vertex closest to a given ray.
* @param base base point of the ray in world coordinates.
* @param dir direction of the ray in world coordinates.
* @return pick event of closest vertex, or null.
*/
public PvPickEvent intersectionWithLine(PdVector base, PdVector dir) {
	if (base == null || base.getSize() != 3 || dir == null || dir.getSize() != 3) {
		PsDebug.warning("missing or wrong dimension of ray");
		return null;
	}
	PdVector modelBase = new PdVector(3);
	PdVector modelDir = new PdVector(3);
	// The ray is moved into model coordinates so it can be compared against untransformed
	// vertices.
	PgGeometry.convertWorldToModel( this, base, dir, modelBase, modelDir);
	modelDir.normalize();
	int ind = -1;
	double minDist = Double.MAX_VALUE;
	PdVector vertex = new PdVector(3);
	for (int i=0; i<m_numVertices; i++) {
		// Vertices of other dimension are copied into a 3D work vector; 3D vertices are used
		// directly without copying.
		if (m_dim != 3)
			vertex.copyArray( m_vertex[i]);
		else
			vertex = m_vertex[i];
		double dist = PuVectorGeom.distOfPointToLine( vertex, modelBase, modelDir);
		// Negated comparison also accepts a NaN distance when minDist is still the initial
		// maximum, so a NaN vertex can be picked first.
		if (!(dist >= minDist)) {
			minDist = dist;
			ind = i;
		}
	}
	if (ind == -1)
		return null;
	PvPickEvent pick = new PvPickEvent( m_dim);
	pick.setGeometry( this);
	pick.setVertex( m_vertex[ind]);
	pick.setDistance( minDist);
	// Vertical and horizontal distances are both set to the point to line distance.
	pick.setHorDistance( minDist);
	pick.setVertexInd( ind);
	pick.setViewBase( base);
	pick.setViewDir( dir);
	return pick;
}

/**
* Assure array of vertex normals.
* @return true
*/
public boolean makeVertexNormals() {
	assureVertexNormals();
	return true;
}

/**
 * Test, if array of vertex normals exists.
 */
public boolean hasVertexNormals() {
	// An array counts as present only if it covers the full allocation; a stale shorter array
	// reports false.
	if (m_vertexNormal != null && m_vertexNormal.length == m_maxNumVertices)
		return true;
	else
		return false;
}

/**
 * Remove array of vertex normals.
 */
public void removeVertexNormals() {
	setVertexNormals( null);
}

/**
* Make colors for vector field.
* Try to make vertex colors for vertices
* based vector fields.
* @return       boolean, true means min and max value computed successfully.
*/
public boolean makeColorFromVectorLength() {
	PgVectorField vec;
	// Get base vector field data.
	if((vec=getVectorField(0)) == null) {
		PsDebug.warning( "missing vector field.");
		return false;
	}
	PdVector[] field = vec.getVectors();
	if((field==null) || (field.length<m_numVertices)) {
		PsDebug.warning( "missing vectors.");
		return false;
	}
	int i;
	assureVertexColors();
	Color[] vertexcolor = getVertexColors();
	PdVector len = new PdVector( m_numVertices);
	for(i=0; i<m_numVertices; i++)
		len.m_data[i] = field[i].length();
	// Compute location fraction of each value within min,max range. 
	float min = (float)len.min();
	float len1 = (float)len.max()-min;
	float frac;
	for(i=0; i<m_numVertices; i++) {
		frac = ((float)len.m_data[i]-min)/len1;
		// Clamping keeps the hue fraction inside [0,1].
		if(frac < 0.)
			frac = 0.0f;
		else if(frac > 1.)
			frac = 1.0f;
		// Map values to a spectrum of HSB.
        vertexcolor[i] = Color.getHSBColor(frac,1.0f,1.0f); 
	} 
	setVertexColors( vertexcolor);
	return true;
}

/**
 * Get specular color.
 * @return	specular color
 */
public Color getSpecularColor() {
	return m_specularColor.getColor();
}

/**
 * Set specular color.
 * @param color new specular color
 */
public void setSpecularColor(Color color) {
	m_specularColor.setColor( color);
}

public Color getGlobalVertexColor() {
   return m_globalVertexColor.getColor();
 }

public Color getGlobalVertexNormalColor() {
   return m_globalVertexNormalColor.getColor();
}

public void setGlobalVertexColor(Color color) {
	m_globalVertexColor.setColor( color);
}

public void setGlobalVertexNormalColor(Color color) {
	m_globalVertexNormalColor.setColor( color);
}

/**
* Get global vector color.
* @return       color of vector field arrows.
*/
public Color getGlobalVectorColor() {
	return m_globalVectorColor.getColor();
}

/**
* Set global vector color. Also applied to all vector fields
* without individual material.
* @param        color new color of vector field arrows.
*/
public void setGlobalVectorColor(Color color) {
	m_globalVectorColor.setColor( color);
	if(getNumVectorFields()>0) {
		PgVectorField[] vec = getVectorFields();
		for(int i=0; i<vec.length; i++) {
			if(vec[i].isShowingIndividualMaterial() == false)
				vec[i].setGlobalVectorColor(color);
		}
	}
}

/**
* Get global vector size.
* @return       double value, size of vector field arrows.
*/
public double getGlobalVectorSize() {
	return m_globalVectorSize.getValue();
}

/**
* Set global vector size. Also applied to all vector fields
* without individual material.
* @param        size, double value, size of vector field arrows.
*/
public void setGlobalVectorSize(double size) {
	m_globalVectorSize.setValue( size);
	if(getNumVectorFields()>0) {
		PgVectorField[] vec = getVectorFields();
		for(int i=0; i<vec.length; i++) {
			if(vec[i].isShowingIndividualMaterial() == false)
				vec[i].setGlobalVectorSize(size);
		}
	}
}

/**
* Get vector field of this geometry.
* @param name  Name of vector field.
* @return       PgVectorField, vector field of geometry with given name.
*/
public PgVectorField getVectorField(String name) {
	
	if (m_vectorField == null)
		return null;
	Enumeration elems = m_vectorField.elements();
	while (elems.hasMoreElements()) {
		PgVectorField vec= (PgVectorField) (elems.nextElement());
		if(name.equals(vec.getName()))
			return vec;
	}
	return null;	
}

/**
* Get vector field of this geometry.
* @param index  Index of vector field per index.
* @return       PgVectorField, vector field of geometry with given index.
*/
public PgVectorField getVectorField(int index) {
	// Negative indices are not checked here and reach Vector.elementAt.
	if (m_vectorField == null || index >= m_numVectorFields) {
		PsDebug.warning("index of vector field out of range, index = "+String.valueOf(index));
		return null;
	}
	return (PgVectorField) m_vectorField.elementAt(index);			
}

/**
* Removes all vectorFields from vector field list.
*/
public void removeAllVectorFields() {
	if (m_vectorField == null)
		return;
	Enumeration elems = m_vectorField.elements();
	while (elems.hasMoreElements()) {
		PsObject next = ((PsObject) (elems.nextElement()));
		next.setParent(null);
	}
	m_vectorField.removeAllElements();
	m_vectorField = null;
	m_numVectorFields = 0;
	m_selectedVectorField = null;
}

/**
* Remove vector fields that are not visible.
* @return number of removed vector fields.
*/
public int removeHiddenVectorFields() {
	PgVectorField[] vectorFields = getVectorFields();
	if(vectorFields == null || vectorFields.length == 0)
		return 0;
	int num = 0;
	// The snapshot array from getVectorFields keeps the loop stable while removeVectorField
	// shrinks the list.
	for (int i=0; i<vectorFields.length; i++)
		if (!vectorFields[i].isVisible()) {
			num++;
			removeVectorField( vectorFields[i]);
		}	
	return num;
}

/**
* Remove given vector field from the list. If the selected vector
* field is removed the first remaining one gets selected.
* @param vectorField vector field to remove.
* @return false if vector field is not in the list.
*/
public boolean removeVectorField(PgGeometryIf vectorField) {
	// Without any list there is nothing to remove and the call reports success.
	if (m_vectorField == null)
		return true;
	if (!m_vectorField.removeElement(vectorField))
		return false;
	vectorField.setParent(null);
	// Removing the last field drops the list entirely so that a null list means no fields.
	if (--m_numVectorFields == 0) {
		m_vectorField = null;
		m_selectedVectorField = null;
	} else if (m_selectedVectorField == vectorField) {
		selectVectorField((PgVectorField) m_vectorField.firstElement());
	}
	return true;
}

/**
* Clone geometry including materials, vertex attributes and vector fields.
* @return		Object, cloned geometry.
*/
public Object clone() {
		
	// First clone like a point set.
	PgPointSet thisClone = null;
	// Superclass clone copies fields by reference; every parameter, texture and array below is
	// replaced by its own copy so the clone shares no mutable state.
	thisClone = (PgPointSet)super.clone();
	if(thisClone==null)
		return null;

	// Clone materials.
	thisClone.m_globalVertexSize = (PuDouble) m_globalVertexSize.clone();
	// The cloned parameter must point to the clone as parent, otherwise its updates would reach
	// the original geometry.
	thisClone.m_globalVertexSize.setParent(thisClone);
	thisClone.m_globalVertexColor = (PdColor) m_globalVertexColor.clone();
	thisClone.m_globalVertexColor.setParent(thisClone);
	thisClone.m_globalVertexTagColor = (PdColor) m_globalVertexTagColor.clone();
	thisClone.m_globalVertexTagColor.setParent(thisClone);
	thisClone.m_globalVertexNormalLength = (PuDouble) m_globalVertexNormalLength.clone();
	thisClone.m_globalVertexNormalLength.setParent(thisClone);
	thisClone.m_globalVertexNormalSize = (PuDouble) m_globalVertexNormalSize.clone();
	thisClone.m_globalVertexNormalSize.setParent(thisClone);
	thisClone.m_globalVertexNormalColor = (PdColor) m_globalVertexNormalColor.clone();
	thisClone.m_globalVertexNormalColor.setParent(thisClone);

	thisClone.m_globalVectorSize = (PuDouble) m_globalVectorSize.clone();
	thisClone.m_globalVectorSize.setParent(thisClone);
	thisClone.m_globalVectorLength = (PuDouble) m_globalVectorLength.clone();
	thisClone.m_globalVectorLength.setParent(thisClone);
	thisClone.m_globalVectorColor	= (PdColor) m_globalVectorColor.clone();
	thisClone.m_globalVectorColor.setParent(thisClone);

	thisClone.m_shininess		= (PuDouble) m_shininess.clone();
	thisClone.m_shininess.setParent(thisClone);
	thisClone.m_specularColor	= (PdColor) m_specularColor.clone();
	thisClone.m_specularColor.setParent(thisClone);
	thisClone.m_transparency	= (PuDouble) m_transparency.clone();
	thisClone.m_transparency.setParent(thisClone);

	if (m_texture != null) {
		thisClone.m_texture = (PgTexture) m_texture.clone();
		thisClone.m_texture.setParent(thisClone);
	}

	// Clone arrays of PgPointSet.
	if (m_vertexTexture != null)
		thisClone.m_vertexTexture = (PdVector[]) P_Vector.clone(m_vertexTexture);
	if (m_vertex != null)
		thisClone.m_vertex = (PdVector[]) P_Vector.clone(m_vertex);
	if (m_vertexColor != null)
		thisClone.m_vertexColor = (Color[]) m_vertexColor.clone();
	if (m_vertexNormal != null)
		thisClone.m_vertexNormal = (PdVector[]) P_Vector.clone(m_vertexNormal);
	if (m_vertexSize != null)
		thisClone.m_vertexSize = (PdVector)m_vertexSize.clone();
	if (m_vectorField != null) {
		// The relevant flags are cloned in the vector field clone function.
		thisClone.m_vectorField = null;
		thisClone.m_numVectorFields		= 0;
		thisClone.m_selectedVectorField = null;
		// Now clone the vector field list and preserve the selected vector field.
		Enumeration elems = m_vectorField.elements();
		while (elems.hasMoreElements()) {
			PgVectorField vec = (PgVectorField) (elems.nextElement());
			if (vec != null) {
				PgVectorField cloned = (PgVectorField) vec.clone();
				thisClone.addVectorField( cloned);
				// Adjust geometry
				cloned.setGeometry(thisClone);
				// Also set current vector field.
				if (m_selectedVectorField == vec)
					thisClone.selectVectorField( cloned);
			}
			else
				PsDebug.warning("missing vector field encountered during cloneing.");
		}
	} 

	return thisClone;
}

/**
* Appends the specified vector field to this geometry.
* @param vectorField    Vector field to add.
* @return               index of the vector field, -1 means failure.
*/
public int addVectorField(PgVectorField vectorField) {
	 if(vectorField == null) {
		PsDebug.warning("missing argument");
		return -1;
	}
	if(m_vectorField == null) {
		m_vectorField = new Vector();
		m_numVectorFields = 0;
	}
	// Adding a field twice returns its existing index and does not increase the count.
	if(m_vectorField.contains(vectorField)) {
		return m_vectorField.indexOf(vectorField);
	}
	m_vectorField.addElement(vectorField);
	vectorField.setParent(this);	

	// Fields without individual material take over the current arrow flag of this geometry.
	if(vectorField.isShowingIndividualMaterial() == false) {
		// Set vector arrow flag if materials are ignored.
		vectorField.showVectorArrows(isShowingVectorArrows());
	}
	// The first field added to an empty list becomes the selected one.
	if(m_numVectorFields==0 && m_selectedVectorField==null)
		m_selectedVectorField = vectorField;
	// Returns the index of the new field and then increments the count.
	return m_numVectorFields++;
}

/**
* Returns an array of the vector fields of this geometry or null if
* the geometry has no vector field list.
* @return               Array of vector fields.
*/
protected PgVectorField[] getVectorFields() {
	if(m_vectorField==null)
		return null;
	PgVectorField[] vec = new PgVectorField[m_numVectorFields];
	for (int i =0; i<m_numVectorFields; i++) {
		vec[i] = (PgVectorField)m_vectorField.elementAt(i);
	}
	return vec;
}

/**
* Returns an array of the vector fields with the selected vector field
* first, or null if the geometry has no vector field list.
* @return               Array of vector fields.
*/
private PgVectorField[] getVectorFieldsSorted() {
	if(m_vectorField==null)
		return null;
	PgVectorField[] vec = new PgVectorField[m_numVectorFields];
	int k = 0;
	// Selected field is placed first and skipped in the loop so that each field appears exactly
	// once.
	if (m_selectedVectorField != null && m_numVectorFields > 0)
		vec[k++] = m_selectedVectorField;
	for (int i=0; i<m_numVectorFields; i++) {
		PgVectorField field = (PgVectorField)m_vectorField.elementAt(i);
		if (field != m_selectedVectorField)
			vec[k++] = field;
	}
	return vec;
}

/**
* Get number of vector fields.
* @return       number of vector fields.
*/
public int getNumVectorFields() {
	return m_numVectorFields;
}

/**
* Get length of vertex normals.
* @return       double, length of vertex normals.
*/
public double getGlobalVertexNormalLength() {
	return m_globalVertexNormalLength.getValue();
}

/**
* Render normals as vectors with a length defined by
* m_globalVertexNormalLength.
* @param        double, new length for vertexNormal vectors.
*/
public void setGlobalVertexNormalLength(double length) {
	m_globalVertexNormalLength.setValue(length);
}

/**
* Get array of normals for vertices.
* @return               Array of normals.
*/
public PdVector[] getVertexNormals() {
	return m_vertexNormal;
}

	/**
	 * Get flag if default label is shown.
	 * @return	true if geometry should be labeled by default
	 */
	public boolean isEnabledIndexLabels() {
		return m_bEnabledIndexLabels;		
	}

/**
* Flag,  if vertex normals are rendered.
* @return       boolean, true means render vertex normals.
*/
public boolean isShowingVertexNormals() {
	return m_bShowVertexNormals;
}

/**
* Render vertex normals.
* @param        state, true enables rendering of vertex normals.
*/
public void showVertexNormals( boolean state) {
	m_bShowVertexNormals= state;
}

/**
 * Assure array of vertex normals.
 */
public void assureVertexNormals() {

	// Allocate vertexNormal array.
	if (m_vertexNormal == null || m_vertexNormal.length != m_maxNumVertices)
		m_vertexNormal = PdVector.realloc( m_vertexNormal, m_maxNumVertices, m_dim);
}

/**
 * Set array of normals for vertices. If vertexNormal is not null, a copy 
 * of the vertexNormal will be stored within m_vertexNormal. Otherwise 
 * the current array of vertexNormal vectors is deleted.
 * With instance sharing the argument is referenced directly.
 * @param  vertexNormal     Array of vertexNormal vectors.
 */
public void  setVertexNormals( PdVector[] vertexNormal) {

	// With instance sharing the array is stored as given, including null, and the length is not
	// checked.
	if (m_bInstanceSharing) {
		m_vertexNormal = vertexNormal;
		return;
	}

	// Delete array of vertex normal if no array is supplied.
	if (vertexNormal == null) {
		m_vertexNormal = null;
		return;
	}

	// If the supplied array is too short: print a warning and return.
	if (vertexNormal.length < m_numVertices) {
		PsDebug.warning("void length of argument array");
		return;
	}

	assureVertexNormals();
	PdVector.copy( m_vertexNormal, 0, vertexNormal, 0, m_numVertices);
}

/**
 * Test, if array of vertex colors exists.
 */
public boolean hasVertexColors() {
	if (m_vertexColor != null && m_vertexColor.length == m_maxNumVertices)
		return true;
	else
		return false;
}

/**
 * Remove array of vertex colors.
 */
public void removeVertexColors() {
	setVertexColors( null);
}

/**
 * Get array of vertex colors.
 */
public Color[] getVertexColors() {
	return m_vertexColor;
}

/**
* Flag, if vertex colors are rendered.
* @return       boolean, true means render vertex colors.
*/
public boolean isShowingVertexColors() {
	return m_bShowVertexColors;
}

/**
* Render vertices with individual colors.
* @param        state, true enables rendering of vertex colors.
*/
public void showVertexColors( boolean state) {
	m_bShowVertexColors = state;
}

/**
 * Get dimension of colors.
 */
public int getDimOfColors() {
	return m_dimOfColors;
}

/**
 * Set dimension of colors. Negative values and the vertex dimension are ignored.
 * @param dim new dimension of colors
 */
public void setDimOfColors(int dim) {
	// A dimension equal to the vertex dimension is ignored along with negative values.
	if (dim < 0 || dim == m_dim)
		return;
	if (m_dimOfColors == dim)
		return;
	m_dimOfColors = dim;
}

/**
 * Get dimension of vectors of vector fields.
 */
public int getDimOfVectors() {
	return m_dimOfVectors;
}

/**
 * Set dimension of vectors of all vector fields. Negative values and
 * the vertex dimension are ignored.
 * @param dim new dimension of vectors
 */
public void setDimOfVectors(int dim) {
	// As in setDimOfColors, the vertex dimension is not accepted; setDimOfVertices relies on this
	// when it passes its dim.
	if (dim < 0 || dim == m_dim)
		return;
	m_dimOfVectors = dim;
	for (int i=0; i<m_numVectorFields; i++)
		((PgVectorField)m_vectorField.elementAt(i)).setDimOfVectors(dim);
}

/**
 * Assure array of vertex colors.
 */
public void assureVertexColors() {
	if (m_vertexColor == null || m_vertexColor.length != m_maxNumVertices)
		m_vertexColor = PdColor.realloc( m_vertexColor, m_maxNumVertices);
}

/**
 * Set array of vertex colors. If vertexColor is not null, a copy 
 * will be stored within m_vertexColor. Otherwise the current array
 * of vertex colors is deleted.
 * With instance sharing the argument is referenced directly.
 * @param  vertexColor     Array of vertex colors.
 */
public void setVertexColors( Color[] vertexColor) {

	if (m_bInstanceSharing) {
		m_vertexColor = vertexColor;
		return;
	}
	if (vertexColor == null) {
		m_vertexColor = null;
		return;
	}
	if (vertexColor.length < m_numVertices) {
		PsDebug.warning("void length of argument array");
		return;
	}
	assureVertexColors();
	PdColor.copy( m_vertexColor, 0, vertexColor, 0, m_numVertices);
}

/**
 * Compute Euler characteristics.
 * @return	integer value of Euler characteristics
 */
public int getEulerCharacteristic() {

	// Alternating sum of the f-vector. Example: {8, 12, 6} gives 8 - 12 + 6 = 2.
	int[] vec = getFVector();
	int len = vec.length;
	int euler = vec[0];
	int sign = -1;
	for (int i=1; i<len; i++) {
		euler += sign * vec[i];
		sign = -sign;
	}
	return euler;
}

/**
* Remove texture and reset texture flags.
*/
public void removeTexture() {
    setTexture(null);
    setVertexTextures(null);
    showVertexTexture(false);
}

/**
* Set texture. The texture is copied into the own texture
* which is created if missing. A null argument removes the texture.
* @param texture new texture
*/
public void setTexture(PgTexture texture) {
	if (texture == null) {
		m_texture = null;
		return;
	}
	// The own texture is created once with this geometry as parent; later calls only copy the
	// argument's content into it, so the argument is never stored.
	if (m_texture == null) {
		m_texture = new PgTexture();
		m_texture.setName( PsConfig.getMessage(15005)+" "+getName());
		m_texture.setParent( this);
	}
	m_texture.copy( texture);
}

/**
* Get texture.
*/
public PgTexture getTexture() {
	return m_texture;
}

/**
 * Test, if array of vertex textures exists.
 */
public boolean hasVertexTextures() {
	if (m_vertexTexture != null && m_vertexTexture.length == m_maxNumVertices)
		return true;
	else
		return false;
}

/**
* Make texture coordinates from a rectangular parameterization
* of size numU*numV.
* @param numU number of u vertices.
* @param numV number of v vertices.
* @param orientation 0 maps u to the first texture coordinate, 1 swaps u and v.
* @return false if numU*numV does not match the number of vertices.
*/
public boolean makeVertexTextureFromUV(int numU, int numV, int orientation) {
	// Texture grid is laid out u-major: the vertex at row i, column j has index i*numV + j,
	// matching computePlane and the other compute methods.
	if (m_numVertices != numU*numV) {
		PsDebug.warning("Product of u- and v-lines does not match numVertices.");
		return false;
	}
	if (m_numVertices == 0)
		return true;
	assureVertexTextures();
	PdVector[] vt = getVertexTextures();
	int k = 0;
	for (int i=0; i<numU; i++) {
		// With numU or numV equal to 1 the divisor is zero and the coordinate becomes NaN for i =
		// 0.
		double u = i/(numU-1.);
		for (int j=0; j<numV; j++) {
			double v = j/(numV-1.);
			// Orientation values other than 0 and 1 leave the coordinates untouched.
			if (orientation == 0) {
				vt[k].m_data[0] = u;
				vt[k].m_data[1] = v;
			} else if (orientation == 1) {
				vt[k].m_data[0] = v;
				vt[k].m_data[1] = u;
			}
			k++;
		}
	}
	return true;
}

/**
* Get texture coordinates of vertex with given index.
* @param index index of vertex.
* @return texture coordinates or null.
*/
public PdVector getVertexTexture(int index) {
	if (m_vertexTexture == null || index < 0 || index >= m_numVertices)
		return null;
	return m_vertexTexture[index];
}

/**
* Flag, if texture is rendered using vertex texture coordinates.
*/
public boolean isShowingVertexTexture() {
	return m_bShowVertexTexture;
}

/**
* Render texture using vertex texture coordinates.
* @param state true enables vertex textures.
*/
public void showVertexTexture(boolean state) {
	m_bShowVertexTexture = state;
}

/**
* Set texture coordinates of vertex with given index.
* @param index index of vertex.
* @param texture new texture coordinates.
*/
public void setVertexTexture(int index, PdVector texture) {
	if (index < 0 || texture == null) {
		PsDebug.warning("index out of range, corrupt argument");
		return;
	}
	// If index lies beyond the allocation, assureVertexTextures only sizes the array to
	// m_maxNumVertices and does not grow it to reach index.
	if (m_vertexTexture == null || index >= m_vertexTexture.length)
		assureVertexTextures();
	m_vertexTexture[index].copy( texture);
}

/**
* Get array of vertex texture coordinates.
*/
public PdVector[] getVertexTextures() {
	return m_vertexTexture;
}

/**
* Get dimension of texture coordinates.
*/
public int getDimOfTextures() {
	return m_dimOfTextures;
}

/**
* Set dimension of texture coordinates and reallocate them.
* @param dim new dimension of texture coordinates.
*/
public void setDimOfTextures(int dim) {
	if (dim == m_dimOfTextures)
		return;
	m_dimOfTextures = dim;
	// The texture coordinates are reallocated to the new dimension even when they were absent,
	// which creates the array.
	m_vertexTexture = PdVector.realloc( m_vertexTexture, m_maxNumVertices, m_dimOfTextures);
}

/**
* Assure array of vertex textures and a texture.
*/
public void assureVertexTextures() {
	if (m_vertexTexture == null || m_vertexTexture.length != m_maxNumVertices)
		m_vertexTexture = PdVector.realloc( m_vertexTexture, m_maxNumVertices, m_dimOfTextures);
	// Vertex texture coordinates need a texture object, so one is created on demand.
	if (m_texture == null)
		setTexture( new PgTexture());
}

/**
 * Set array of vertex texture coordinates. If vertexTexture is not null,
 * a copy will be stored within m_vertexTexture. Otherwise the current
 * array is deleted.
 * With instance sharing the argument is referenced directly.
 * @param  vertexTexture     Array of texture coordinates.
 */
public void setVertexTextures(PdVector[] vertexTexture) {
	if (m_bInstanceSharing) {
		m_vertexTexture = vertexTexture;
		return;
	}
	if (vertexTexture == null) {
		m_vertexTexture = null;
		return;
	}
	if (vertexTexture.length < m_numVertices) {
		PsDebug.warning("void length of argument array");
		return;
	}
	assureVertexTextures();
	PdVector.copy( m_vertexTexture, 0, vertexTexture, 0, m_numVertices);
}

/**
 * Get vertex with given index.
 * @param index index of vertex.
 * @return	vertex
 */
public PdVector getVertex(int index) {
	if (index<0 || index >= m_numVertices) {
		PsDebug.warning("index out of range, index = "+String.valueOf(index));
		return null;
	}
	return m_vertex[index];
};

/**
 * Get vertex color with given index.
 * @param index index of vertex.
 * @return	vertex color
 */
public Color getVertexColor(int index) {
	if (m_vertexColor == null || index < 0 || index >= m_numVertices)
		return null;
	return m_vertexColor[index];
};

/**
 * Get size of vertex with given index.
 * @param index index of vertex.
 * @return	vertex size, or 0 if no vertex sizes exist
 */
public double getVertexSize(int index) {
	if (m_vertexSize == null || index < 0 || index >= m_numVertices)
		return 0.;
	return m_vertexSize.getEntry(index);
}

/**
 * Set size of vertex with given index.
 * @param index index of vertex.
 * @param size non-negative size of vertex
 */
public void setVertexSize(int index, double size) {
	if (index < 0 || size < 0.) {
		PsDebug.warning("index out of range, corrupt argument");
		return;
	}
	// As with textures, assureVertexSizes sizes the array only to the allocation, not to index.
	if (m_vertexSize == null || index >= m_vertexSize.getSize())
		assureVertexSizes();
	m_vertexSize.setEntry( index, size);
}

/**
 * Render vertex geometry with given renderer.
 * @param	renderer is of type PvGeometryIf
 */
public void paint(PvGeometryIf renderer) {

	// General geometry attributes.
	// First call standard PgGeometry.paint class function.
	super.paint( renderer);

	// Enable sharing of vertices etc between server and viewer.
	((PgJvxSrc)renderer).setEnabledInstanceSharing(PsJavaView.m_bInstanceSharing);

	// Render indexes/name of vertices.
	renderer.setState( 80, isShowingIndices());
	renderer.setState( 81, isShowingVertexLabels());
	renderer.setState( 85, isEnabledIndexLabels());
	// Flag are set and vertex are set before the materials are set
	renderer.setState( 50, m_bShowVertices);
	renderer.setState( 51, m_bShowTaggedVertices);
	renderer.setState( 99, m_bShowVertexOutline);
	renderer.setNumVertices( m_numVertices);
	renderer.setVertices( m_vertex);

	// Render vertex correlated attributes. 
	// First vertex color.
	renderer.setState( 91, m_bShowVertexColors);
	if (m_globalVertexColor != null) {
		renderer.setGlobalVertexColor( m_globalVertexColor.getColor());
	}
	if (m_globalVertexTagColor != null) {
		renderer.setGlobalVertexTagColor( m_globalVertexTagColor.getColor());
	}
	renderer.setVertexColors( m_vertexColor);

	// Now vertex normal.
	renderer.setState( 60, m_bShowVertexNormals);
	renderer.setState( 61, m_bShowVertexNormalArrow);
	renderer.setVertexNormals( m_vertexNormal);
	if (m_globalVertexNormalSize != null) {
		renderer.setGlobalVertexNormalSize( m_globalVertexNormalSize.getValue());
	}
	if (m_globalVertexNormalLength != null) {
		renderer.setGlobalVertexNormalLength( m_globalVertexNormalLength.getValue());
	}
	if (m_globalVertexNormalColor != null) {
		renderer.setGlobalVertexNormalColor( m_globalVertexNormalColor.getColor());
	}

	// Now vertex size and size value related attributes.
	renderer.setState( 76, m_bShowVertexSizes);
	renderer.setVertexSizes( m_vertexSize);
	if (m_globalVertexSize != null) {
		renderer.setGlobalVertexSize( m_globalVertexSize.getValue());
	}


	// Handle texture attributes.
	renderer.setState( 71, m_bShowVertexTexture);

	if (m_texture != null && m_texture.getImage() != null) {

			renderer.setTexture( m_texture.getPixels(), 
							m_texture.getWidth(), m_texture.getHeight(),
							m_texture.getWidthTiling(), m_texture.getHeightTiling(),
							m_texture.getPeriodic(),
							m_texture.getBlendingMode(),
							m_texture.getFilterType(),
							m_texture.getTextureSide());
	}
	else {
		// No texture image available.
		renderer.setTexture( null, -1, -1, 1, 1, 3, 0, 0, 3);
	}
	renderer.setVertexTextures( m_vertexTexture);

	// Now set material attributes.
	renderer.setShininess( m_shininess.getValue());
	renderer.setSpecularColor( m_specularColor.getColor());
	renderer.setState( 75, m_bShowTransparency);
	renderer.setTransparency( m_transparency.getValue());

	// Now do the same for all sub vector fields.
	renderer.setNumVectorFields( m_numVectorFields);
	renderer.showVectorFields( m_bShowVectorFields);
	// Each field is given its index before painting so the renderer can address its per-field
	// settings.
	for (int i=0; i<m_numVectorFields; i++) {
		// The material of each vector field is passed within the call of paint.
		// Set the index and let the vector field handle the rest.	
		PgVectorField vec = getVectorField(i);
		vec.setIndex( i);
		vec.paint( renderer);

		// Vector fields without individual material use the
		// global vector materials of this geometry.
		if (vec.m_bShowIndividualMaterial == false) {
			renderer.showVectorColors( i, m_bShowVectorColors);
			renderer.showVectorArrows( i, m_bShowVectorArrows);

			renderer.setGlobalVectorColor( i, m_globalVectorColor.getColor());
			renderer.setGlobalVectorLength( i, m_globalVectorLength.getValue());
			renderer.setGlobalVectorSize( i, m_globalVectorSize.getValue());
		}
	}
}

/**
 * Flag if transparency is enabled.
 * @return true if transparency flag is set
 */
public boolean isShowingTransparency() {
	return m_bShowTransparency;
}

/**
 * Switch on transparency.
 * @param state if true transparency will be set
 */
public void showTransparency(boolean state) {
	m_bShowTransparency = state;
}

/**
 * Get global transparency value.
 * @return	transparency value between 0. and 1.
 */
public double getTransparency() {
	return m_transparency.getValue();
}

/**
 * Set global transparency value.
 * @param	value transparency between 0. and 1.
 */
public void setTransparency(double value) {
	m_transparency.setValue( value);
}

/**
* Flag, if vector field is currently rendered.
* @return       boolean, true means render vector field.
*/
public boolean isShowingVectorField() {
	return m_bShowVectorFields;
}

/**
* Flag, if vector fields are currently rendered.
* @return       boolean, true means render vector fields.
*/
public boolean isShowingVectorFields() {
	return m_bShowVectorFields;
}

/**
* Render vector fields.
* @param        state, true enables rendering of vector fields.
*/
public void showVectorFields( boolean state) {
	m_bShowVectorFields = state;
}

	/**
	 * Flag, if only current vector field is currently rendered.
	 * @return	boolean, true means render current vector field only.
	 */
	public boolean isShowingSingleVectorField() {
		return m_bShowSingleVectorField;
	}

/**
* Render vector fields.
* @param        boolean, true enables rendering of vector fields.
*/
public void showVectorField( boolean state) {
	m_bShowVectorFields= state;
}

	/**
	 * Render single vector field only.The current vector field is set by
	 * selectVectorField or addVectorField.
	 * @param        true if only current vector field is set.
	 */
	public void showSingleVectorField(boolean state) {
		m_bShowSingleVectorField = state;
		// Switching single-field mode off does not restore visibility of other fields.
		if (state == false)
			return;

		// If no vector field exists, return.
		if(getNumVectorFields()==0)
			return;
		if(m_selectedVectorField==null)
			return;
		Enumeration elems = m_vectorField.elements();
		while (elems.hasMoreElements()) {
			PgGeometry vec = (PgVectorField) (elems.nextElement());
			// Only the selected field stays visible; all others are hidden.
			vec.setVisible(vec == m_selectedVectorField);
		}
	}

/**
* Flag, if vertex normals are rendered as arrows.
* @return       boolean, true means render vertex normals.
*/
public boolean isShowingVertexNormalArrow() {
	return m_bShowVertexNormalArrow;
}

public void showVertexNormalArrow( boolean state) {
	m_bShowVertexNormalArrow= state;
}

/**
* Test tag of given vertex.
* @param        index, index of vertex.
* @param        tag, tag to test.
* @return       true if vertex has the tag.
*/
public boolean hasTagVertex(int index, int tag) {
	if (index < 0 || index >= m_numVertices) {
		PsDebug.warning("index="+index+" out of range");
		return false;
	}
	return m_vertex[index].hasTag(tag);
}

/**
* Clear tag of given vertex.
* Tag 0 is reserved for internal checks
* @param        index, index of vertex.
* @param        tag, new tag for vertex.
* @see  PdVertex
*/
public void clearTagVertex(int index, int tag) {
	// Is vertex index within array bounds?
	if (index < 0 || index >= m_numVertices) {
		PsDebug.warning("index="+index+" out of range");
		 return;
	}
	m_vertex[index].clearTag(tag);
}

/**
* Get normalized vertex normal with given index.
* @param        index int value containing index of vertex normal.
* @return       PdVector containing normalized vertex normal with given number.
*/
public PdVector getVertexNormal(int index) {
	if (m_vertexNormal == null || index < 0 || index >= m_numVertices)
		return null;
	return m_vertexNormal[index];
}

/**
* Append a vertex. The allocation is enlarged if necessary.
* @param vertex new vertex
* @return index of the new vertex, -1 means failure.
*/
public int addVertex(PdVector vertex) {
	if (vertex == null) {
		PsDebug.warning("missing argument");
		return -1;
	}
	int ind = m_numVertices;
	// Allocation grows by 20 percent when full. Example: 10 allocated vertices grow to (11*1.2) =
	// 13.
	if (ind == m_maxNumVertices)
		setMaxNumVertices( (int)((ind+1)*1.2));
	setNumVertices( ind+1);
	setVertex( ind, vertex);
	return ind;
}

/**
* Set vertex with given index.
* The resulting vertex has dimension m_dim.
* @param index index of vertex.
* @param vertex new vertex
*/
public boolean setVertex(int index, PdVector vertex) {
	// Is vertex index within array bounds?
	if (index < 0) {
		PsDebug.warning("index="+index+" out of range");
		 return false;
	}
	if( vertex == null) {
		PsDebug.warning("missing argument");
		return false;
	}
	// Setting beyond the end extends the vertex count, so gaps between old count and index become
	// valid vertices.
	if (index >= m_numVertices) {
		setNumVertices( index+1);
	}
	m_vertex[index].copy( vertex);
	return true;
}

/**
* Set 1D vertex with given index.
* The resulting vertex has dimension 1.
* @param        index, int index of vertex.
* @param        coord, double x coordinate of new vertex.
*/
public void setVertex(int index, double coord) {
	// Is vertex index within array bounds?
	if (index < 0) {
		PsDebug.warning("index out of range, corrupt argument");
		return;
	}
	// Check if dimension matches.
	if (m_dim != 1) {
		PsDebug.warning("wrong vertex dimension");
		return;
	}
	// Unused vertices must be allocated, otherwise we get array problems 
	// within the vertex array.
	if (index >= m_numVertices) {
		PsDebug.warning("index="+index+" > "+m_numVertices+"=m_numVertices, bad programming style", this);
		setNumVertices( index+1);
	}
	m_vertex[index].set(coord);
}

/**
* Set 2D vertex with given index.
* The resulting vertex has dimension 2.
* @param        index, int index of vertex.
* @param        x, double x coordinate of new vertex.
* @param        y, double y coordinate of new vertex.
*/
public void setVertex(int index, double x, double y) {
	// Is vertex index within array bounds?
	if (index < 0) {
		PsDebug.warning("index out of range, corrupt argument");
		return;
	}
	// Check if dimension matches.
	if (m_dim != 2) {
		PsDebug.warning("wrong vertex dimension");
		return;
	}
	// Unused vertices must be allocated, otherwise we get array problems 
	// within the vertex array.
	if (index >= m_numVertices) {
		PsDebug.warning("index="+index+" > "+m_numVertices+"=m_numVertices, bad programming style", this);
		setNumVertices( index+1);
	}
	m_vertex[index].set(x,y);
}

/**
* Set 3D vertex with given index.
* The resulting vertex has dimension 3.
* @param        index, int index of vertex.
* @param        x, double x coordinate of new vertex.
* @param        y, double y coordinate of new vertex.
* @param        z, double z coordinate of new vertex.
*/
public void setVertex(int index, double x, double y, double z) {
	// Is vertex index within array bounds?
	if (index < 0) {
		PsDebug.warning("index out of range, corrupt argument");
		return;
	}
	// Check if dimension matches.
	if (m_dim != 3) {
		PsDebug.warning("wrong vertex dimension");
		return;
	}
	// Unused vertices must be allocated, otherwise we get array problems 
	// within the vertex array.
	if (index >= m_numVertices) {
		PsDebug.warning("index="+index+" > "+m_numVertices+"=m_numVertices, bad programming style", this);
		setNumVertices( index+1);
	}
	m_vertex[index].set(x,y,z);
}

/**
 * Set vertex color with given index.
 * @param index index of vertex.
 * @param color new color of the vertex
 */
public void setVertexColor(int index, Color color) {
	// Is vertex index within array bounds?
	if (index < 0 || color == null) {
		PsDebug.warning("index out of range, corrupt argument");
		return;
	}
	// Allocate array if not yet done.
	if (m_vertexColor == null || index >= m_vertexColor.length) {
		assureVertexColors();
	}
	m_vertexColor[index] = color;
}

/**
 * Set vertex normal of vertex with given index.
 * @param index index of vertex.
 * @param normal new normal of the vertex
 */
public void setVertexNormal(int index, PdVector normal) {
	// Is vertex index within array bounds?
	if (index < 0 || normal == null) {
		PsDebug.warning("index out of range, corrupt argument");
		return;
	}
	// Allocate array if not yet done.
	if (m_vertexNormal == null || index >= m_vertexNormal.length) {
		assureVertexNormals();
	}
	m_vertexNormal[index].copy( normal);
}

/**
* Get index of given vector field per identity.
* @param        PgVectorField to test
* @return       int value, -1 means failure.
*/
public int getIndexOfVectorField(PgVectorField vectorField) {
	if (m_vectorField == null)
		return -1;
	return m_vectorField.indexOf(vectorField);
}

/**
* Get list of vector fields of this geometry.
* @return       Vector of vector fields.
*/
protected Vector getVectorField() {
	return m_vectorField;			
}

/**
* Select a vector field from the list of vector fields. According to
* the show single vector flag all other vector fields are switched 
* invisible.
* @return       integer value, -1 means failure.
*/
public int selectVectorField(PgVectorField vectorField) {
	 if(vectorField == null) {
		PsDebug.warning("Missing argument");
		return -1;
	}
	int index;
	if((index=getIndexOfVectorField(vectorField))<0) {
		PsDebug.warning("Missing vector field = "+vectorField.getName());
		return index;
	}
	if (vectorField == m_selectedVectorField)
		return index;
	// If single field rendering is enabled switch visibility accordingly.
	if (isShowingSingleVectorField() && m_selectedVectorField!=null) {
		m_selectedVectorField.setVisible(false);
		vectorField.setVisible(true);
	}
	// At the end accept new field.
	m_selectedVectorField = vectorField;
	return index;
}

/**
* Get currently selected vector field.
* @return       PgVectorField.
*/
public PgVectorField getSelectedVectorField() {
	return m_selectedVectorField;
}

/**
* Get shininess factor.
* @return       double, shininess.
*/
public double getShininess() {
	return m_shininess.getValue();
}

/**
* Set shininess factor.
* @param        double, new shininess.
*/
public void setShininess( double visul) {
	m_shininess.setValue( visul);
}

/**
 * Test, if array of vertex sizes exists.
 */
public boolean hasVertexSizes() {

	if (m_vertexSize != null && m_vertexSize.getSize() == m_maxNumVertices)
		return true;
	else
		return false;
}

/**
 * Remove array of vertex sizes.
 */
public void removeVertexSizes() {
	setVertexSizes( null);
}

/**
* Returns a string representation of the geometry.
* @return       String, a string representation of the geometry.
*/
public String toString() {
	StringBuffer buf = new StringBuffer( "");
	buf.append( super.toString());
	buf.append( "\t ******* PgPointSet ***********\n");
	buf.append( "\t m_numVertices = "+m_numVertices+" (max = "+m_maxNumVertices+")\n");
	int i;
	buf.append( "\t ******* m_vertex *******\n");
	if (m_vertex == null || m_numVertices <= 0)
		buf.append( "\t m_vertex = null\n");
	else {
		for (i=0; i<m_numVertices; i++) {
			buf.append( "\t ["+i+"] = "+m_vertex[i].toShortString());
		}
	}
	buf.append( "\t ******* m_vertexNormal *******\n");
	if (m_vertexNormal == null || m_numVertices <= 0)
		buf.append( "\t m_vertexNormal = null\n");
	else {
		for (i=0; i<m_numVertices; i++) {
			buf.append( "\t ["+i+"] = "+m_vertexNormal[i].toShortString());
		}
	}
	buf.append( "\t ******* m_vertexTexture *******\n");
	if (m_vertexTexture == null || m_numVertices <= 0)
		buf.append( "\t m_vertexTexture = null\n");
	else {
		for (i=0; i<m_numVertices; i++) {
			buf.append( "\t ["+i+"] = "+m_vertexTexture[i].toShortString());
		}
	}
	return buf.toString();
}
/**
* Translate geometry by vector.
* @param vec vector translation vector
*/
public void translate(PdVector vec) {
	int i;
	for (i=0; i<m_numVertices; i++) {
		m_vertex[i].add( vec);
	}	
	// Adjust center.
	if (m_center != null)
		m_center.add( vec);	
}

/**
* Scale geometry by given factor with respect to the center, or to
* the origin if no center exists.
* @param factor scaling factor
*/
public void scale(double factor) {
	if (m_center != null) {
		for (int i=0; i<m_numVertices; i++)
			m_vertex[i].blend( 1.-factor, m_center, factor, m_vertex[i]);
		return;
	}
	for (int i=0; i<m_numVertices; i++)
		m_vertex[i].multScalar( factor);
}

/**
* Scale geometry by given factor with respect to given center.
* @param factor scaling factor
* @param center center of scaling
*/
public void scale(double factor, PdVector center) {
	if (center == null) {
		PsDebug.warning("missing center");
		return;
	}
	PdVector rel = new PdVector( m_dim);
	for (int i=0; i<m_numVertices; i++) {
		rel.sub( m_vertex[i], center);
		m_vertex[i].blendBase( center, factor, rel);
	}
}

/**
* Reflect geometry with given matrix. Vertices, vertex normals and
* vector fields of the returned geometry are transformed.
* @param mat affine transformation matrix of size dim+1.
* @param bFlag passed on to the superclass and vector fields.
* @param bKeepOrientation if false the vertex normals are inverted.
* @return reflected geometry or null.
*/
public PgGeometry reflect(PdMatrix mat, boolean bFlag, boolean bKeepOrientation) {
	// The affine matrix has one extra row and column for translation, so its size must be the
	// vertex dimension plus one.
	if (mat == null || mat.getSize() != getDimOfVertices()+1) {
		PsDebug.warning("missing or wrong transformation matrix mat = "+mat);
		return null;
	}
	PgPointSet geom = (PgPointSet)super.reflect( mat, bFlag, bKeepOrientation);
	PdVector[] vertex = getVertices();
	PdVector[] newVertex = geom.getVertices();
	int i;
	for (i=0; i<m_numVertices; i++)
		newVertex[i].leftMultAffin( mat, vertex[i], true);
	if (hasVertexNormals()) {
		PdVector[] normal = getVertexNormals();
		PdVector[] newNormal = geom.getVertexNormals();
		for (i=0; i<m_numVertices; i++) {
			newNormal[i].leftMultAffin( mat, normal[i], false);
			if (!bKeepOrientation)
				newNormal[i].multScalar( -1.);
			newNormal[i].normalize();
		}
	}
	if (m_vectorField != null) {
		// The reflected geometry starts with the fields copied from this one, so they are cleared
		// and replaced by reflected copies.
		geom.m_vectorField = null;
		geom.m_numVectorFields = 0;
		geom.m_selectedVectorField = null;
		Enumeration elems = m_vectorField.elements();
		while (elems.hasMoreElements()) {
			PgVectorField vec = (PgVectorField) (elems.nextElement());
			if (vec != null) {
				PgVectorField reflected = (PgVectorField) vec.reflect( mat, bFlag, bKeepOrientation);
				geom.addVectorField( reflected);
				reflected.setGeometry( geom);
				if (m_selectedVectorField == vec)
					geom.selectVectorField( reflected);
			}
			else
				PsDebug.warning("missing vector field encountered during cloneing.");
		}
	}
	return geom;
}

public boolean isShowingVectorArrows() {
	return m_bShowVectorArrows;
}

public void showVectorArrows( boolean state) {
	// Unchanged state returns at once and does not touch the vector fields.
	if(m_bShowVectorArrows==state)
		return;
	m_bShowVectorArrows= state;

	// If no vector field exists do nothing.
	if(getNumVectorFields()==0)
		return;
	Enumeration elems = m_vectorField.elements();
	while (elems.hasMoreElements()) {
		PgVectorField vec = (PgVectorField) (elems.nextElement());
		if(vec.isShowingIndividualMaterial() == false) {
			// Set vector arrow flag if materials are ignored.
			vec.showVectorArrows(state);
		}
	}
}

public boolean isShowingVectorArrow() {
	return isShowingVectorArrows();
}

public void showVectorArrow( boolean state) {
	showVectorArrows( state);
}

/**
* Flag, if vector colors are rendered.
*/
public boolean isShowingVectorColors() {
	return m_bShowVectorColors;
}

/**
* Render vectors with individual colors.
* @param state true enables vector colors.
*/
public void showVectorColors( boolean state) {
	m_bShowVectorColors = state;
}

/**
* Flag, if vertex indices are shown.
*/
public boolean isShowingIndices() {
	return m_bShowIndices;
}

/**
* Show vertex indices.
* @param state true enables index labels.
*/
public void showIndices( boolean state) {
	m_bShowIndices = state;
}

/**
* Flag, if vertex labels are shown.
*/
public boolean isShowingVertexLabels() {
	return m_bShowVertexLabels;
}

/**
* Show vertex labels.
* @param state true enables vertex labels.
*/
public void showVertexLabels( boolean state) {
	m_bShowVertexLabels = state;
}

/**
* Flag, if an outline is drawn around vertices.
*/
public boolean isShowingVertexOutline() {
	return m_bShowVertexOutline;
}

/**
* Draw an outline around vertices.
* @param state true enables vertex outlines.
*/
public void showVertexOutline( boolean state) {
	m_bShowVertexOutline = state;
}

/**
 * Compute a PgPointSet from a sphere around the origin. The sphere is
 * parameterized with rectangular arrays of size numU*numV.
 * @param numU number of longitude vertices.
 * @param numV number of latitude vertices.
 * @param radius radius of the sphere.
 */
public void computeSphere(int numU, int numV, double radius) {

	if (m_dim < 3) {
		PsDebug.warning("vertex dimension = "+m_dim+" too small.");
		return;
	}

	setNumVertices( numU*numV);
	assureVertexNormals();

	double dAlpha = 0.;
	double dBeta  = 0.;
	if (numU > 1)
		dAlpha = 2 * Math.PI / (numU-1.);
	if (numV > 1)
		dBeta = Math.PI / (numV-1.);

	int k = 0;
	for(int i=0; i<numU; i++) {
		double alpha = dAlpha * i;
		double sinA = Math.sin( alpha);
		double cosA = Math.cos( alpha);
		for(int j=0; j<numV; j++) {
			double beta = -Math.PI/2 + dBeta * j;
			double sinB = Math.sin( beta);
			double cosB = Math.cos( beta);
			// Longitude alpha runs over [0, 2pi], latitude beta over [-pi/2, pi/2]; the first and
			// last longitude rings coincide. Normals are the unit radial direction.
			m_vertex[k].m_data[0] = radius * cosA * cosB;
			m_vertex[k].m_data[1] = radius * sinA * cosB;
			m_vertex[k].m_data[2] = radius * sinB;
			m_vertexNormal[k].m_data[0] = cosA * cosB;
			m_vertexNormal[k].m_data[1] = sinA * cosB;
			m_vertexNormal[k].m_data[2] = sinB;
			k++;
		}
	}
}

/**
 * Compute a PgPointSet from a snail shell. The surface is
 * parameterized with rectangular arrays of size numU*numV.
 * @param numU number of u vertices.
 * @param numV number of v vertices.
 * @param extent extent of the u parameter range in units of pi.
 */
public void computeSnail(int numU, int numV, double extent) {

	if (m_dim < 3) {
		PsDebug.warning("vertex dimension = "+m_dim+" too small.");
		return;
	}

	setNumVertices( numU*numV);

	double dU = 0.;
	double dV = 0.;
	// A single u or v sample gets a zero step instead of dividing by zero.
	if (numU > 1)
		dU = (1. + extent * Math.PI) / (numU-1.);
	if (numV > 1)
		dV = Math.PI / (numV-1.);

	int k = 0;
	for(int i=0; i<numU; i++) {
		double u = 2.141592653589793 + dU * i;
		double sinU = Math.sin( u);
		double cosU = Math.cos( u);
		for(int j=0; j<numV; j++) {
			double v = dV * j;
			double sinV = Math.sin( v);
			double cosV = Math.cos( v);
			// r grows by the factor 1.3 per unit of u, giving a logarithmic spiral scaled by sinV.
			double r = Math.exp( u * Math.log( 1.3)) * sinV;
			m_vertex[k].m_data[0] = r * cosU * sinV;
			m_vertex[k].m_data[1] = r * sinU * sinV;
			m_vertex[k].m_data[2] = r * cosV;
			k++;
		}
	}
}

/**
 * Compute a PgPointSet from a cone with symmetry axis z, centered
 * at the origin. The cone is parameterized with rectangular arrays
 * of size numU*numV.
 * @param numU number of ring vertices.
 * @param numV number of vertices along the axis.
 * @param radius radius at the base.
 * @param height height of the cone.
 */
public void computeCone(int numU, int numV, double radius, double height) {

	if (m_dim < 3) {
		PsDebug.warning("vertex dimension = "+m_dim+" too small.");
		return;
	}

	setNumVertices( numU*numV);
	assureVertexNormals();

	double dAlpha = 0.;
	double dz = 0.;
	double dr = 0.;
	if (numU > 1)
		dAlpha = 2*Math.PI / (numU-1.);
	if (numV > 1) {
		dz = height / (numV-1.);
		dr = radius / (numV-1.);
	}

	int k = 0;
	double alpha = 0.;
	// The cone normal is tilted by the slope of the side. Example: radius 3, height 4 gives len 5,
	// normal xy part 0.8 and z part 0.6.
	double len = Math.sqrt( radius*radius + height*height);
	double normalXY = height/len;
	double normalZ = radius/len;
	for(int i=0; i<numU; i++) {
		double sinAlpha = Math.sin( alpha);
		double cosAlpha = Math.cos( alpha);
		// Each line runs from base (radius r, z = -height/2) to the apex at +height/2 with r
		// reaching 0.
		double z = -height/2.;
		double r = radius;
		for(int j=0; j<numV; j++) {
			m_vertex[k].m_data[0] = r * cosAlpha;
			m_vertex[k].m_data[1] = r * sinAlpha;
			m_vertex[k].m_data[2] = z;
			z += dz;
			r -= dr;
			m_vertexNormal[k].m_data[0] = cosAlpha * normalXY;
			m_vertexNormal[k].m_data[1] = sinAlpha * normalXY;
			m_vertexNormal[k].m_data[2] = normalZ;
			k++;
		}
		alpha += dAlpha;
	}
}

/**
 * Compute a PgPointSet from a torus. The torus lies on the origin such 
 * that the z-axis is its symmetry axis, the x-axis crosses the whole
 * ring. The torus is parameterized with rectangular arrays of size numU*numV.
 * @param numU number of ring vertices.
 * @param numV number of slice vertices.
 * @param ringRadius radius of the major ring (center to slice center).
 * @param tubeRadius radius of the minor ring.
 */
public void computeTorus(int numU, int numV, double ringRadius, double tubeRadius) {

	if (m_dim < 3) {
		PsDebug.warning("vertex dimension = "+m_dim+" too small.");
		return;
	}

	// Compute the vertices.
	setNumVertices( numU*numV);

	// Assure vertex normals.
	assureVertexNormals();

	double dAlpha = 0.;
	double dBeta  = 0.;
	if (numU > 1)
		dAlpha = 2 * Math.PI / (numU-1);
	if (numV > 1)
		dBeta = 2 * Math.PI / (numV-1);

	int k = 0;
	double alpha,beta;
	for(int i=0; i<numU; i++) {
		alpha = dAlpha * i;
		double cosA = Math.cos( alpha);
		double sinA = Math.sin( alpha);

		for(int j=0; j<numV; j++) {
			// Starting beta at pi puts the first slice vertex on the inner side of the ring.
			beta = Math.PI + dBeta * j;
			double cosB = Math.cos( beta);
			double sinB = Math.sin( beta);

			m_vertex[k].m_data[0] = cosA * (ringRadius + tubeRadius*cosB);
			m_vertex[k].m_data[1] = sinA * (ringRadius + tubeRadius*cosB);
			m_vertex[k].m_data[2] = tubeRadius * sinB;
			m_vertexNormal[k].m_data[0] = cosA * cosB;
			m_vertexNormal[k].m_data[1] = sinA * cosB;
			m_vertexNormal[k].m_data[2] = sinB;

			k++;
		}		
	}		
}

/**
 * Get URL of texture image. The fully specified path and
 * name of the image file must be specified.
 * @return	string containing the path and name of teh texture image file.
 */
public String getTextureImageName() {
	if (m_texture == null)
		return null;
	return m_texture.getImageName();
}

/**
 * Set Texture by giving path and name of file. The whole path must
 * be specified to make this work.
 * @param fileName string containing the path and filename  of the texture image.
 */
public void setTextureImageName(String fileName) {
	if(fileName == null) {
		PsDebug.warning("missing texture file name");
		return;
	}
	if (m_texture == null)
		setTexture( new PgTexture());
	m_texture.setImageName( fileName);
}

/**
* Enable default index label display.
* @param enabled If true, label display is enabled in general.
*/
public void setEnabledIndexLabels( boolean enabled)	{
	m_bEnabledIndexLabels = enabled;
}

/**
* Get a jvx description of this geometry.
* @return jvx source with all vertex data, materials and vector fields.
*/
public PgJvxSrc getJvx() {
	PgJvxSrc jvx = super.getJvx();
	jvx.setEnabledInstanceSharing( PsJavaView.m_bInstanceSharing);
	jvx.setType( 30);
	jvx.showIndices( isShowingIndices());
	jvx.setEnabledIndexLabels( isEnabledIndexLabels());
	jvx.showVertexLabels( isShowingVertexLabels());
	jvx.showTaggedVertices( isShowingTaggedVertices());
	jvx.showVertices( isShowingVertices());
	jvx.showVertexOutline( isShowingVertexOutline());
	jvx.setDimOfVertices( getDimOfVertices());
	jvx.setNumVertices( getNumVertices());
	jvx.setVertices( getVertices());
	if (hasVertexColors()) {
		jvx.showVertexColors( isShowingVertexColors());
		jvx.setVertexColors( getVertexColors());
	} else
		jvx.showVertexColors( false);
	jvx.setGlobalVertexColor( getGlobalVertexColor());
	jvx.setGlobalVertexTagColor( getGlobalVertexTagColor());
	if (hasVertexNormals()) {
		jvx.showVertexNormals( isShowingVertexNormals());
		jvx.setVertexNormals( getVertexNormals());
	} else
		jvx.showVertexNormals( false);
	jvx.showVertexNormalArrow( isShowingVertexNormalArrow());
	jvx.setGlobalVertexNormalColor( getGlobalVertexNormalColor());
	jvx.setGlobalVertexNormalLength( getGlobalVertexNormalLength());
	jvx.setGlobalVertexNormalSize( getGlobalVertexNormalSize());
	if (getGlobalVertexNormalColor() != null)
		jvx.setGlobalElementNormalColor( getGlobalVertexNormalColor());
	jvx.setGlobalElementNormalLength( getGlobalVertexNormalLength());
	jvx.setGlobalElementNormalSize( getGlobalVertexNormalSize());
	if (hasVertexSizes()) {
		jvx.showVertexSizes( isShowingVertexSizes());
		jvx.setVertexSizes( getVertexSizes());
	} else
		jvx.showVertexSizes( false);
	jvx.setGlobalVertexSize( getGlobalVertexSize());
	jvx.setShininess( getShininess());
	if (getSpecularColor() != null)
		jvx.setSpecularColor( getSpecularColor());
	jvx.showTransparency( isShowingTransparency());
	jvx.setTransparency( getTransparency());
	if (m_texture != null) {
		jvx.setTextureImage( m_texture.getImage());
		jvx.setTextureImageName( m_texture.getImageName());
		jvx.setBlendingMode( m_texture.getBlendingMode());
		jvx.setFilterType( m_texture.getFilterType());
		jvx.setTextureSide( m_texture.getTextureSide());
		jvx.setTextureImageBnd( m_texture.getTextureImageBnd());
		jvx.setTextureTiling( m_texture.getTiling());
	}
	if (hasVertexTextures()) {
		jvx.showVertexTexture( isShowingVertexTexture());
		jvx.setVertexTextures( getVertexTextures());
	} else
		jvx.showVertexTexture( false);

	// Vector fields, selected vector field first.
	PgVectorField[] vec = getVectorFieldsSorted();
	if (vec != null) {
		int num = vec.length;
		jvx.setNumVectorFields( num);
		jvx.showVectorFields( isShowingVectorFields());
		for (int i=0; i<num; i++) {
			jvx.showVectorField( i, vec[i].isVisible());
			jvx.setVectorFieldName( i, vec[i].getName());
			if (vec[i].getBasedOn() == PgVectorField.VERTEX_BASED)
				jvx.setVectorElementBased( i, false);
			else
				jvx.setVectorElementBased( i, true);
			jvx.setNumVectors( i, vec[i].getNumVectors(), vec[i].getDimOfVertices());
			jvx.setVectors( i, vec[i].getVectors());
			jvx.setVectorColors( i, vec[i].getVectorColors());
			boolean bIndividual = vec[i].isShowingIndividualMaterial();
			jvx.showVectorFieldMaterials( i, bIndividual);
			if (bIndividual) {
				jvx.showVectorArrows( i, vec[i].isShowingVectorArrows());
				jvx.setGlobalVectorSize( i, vec[i].getGlobalVectorSize());
				jvx.setGlobalVectorLength( i, vec[i].getGlobalVectorLength());
				jvx.setGlobalVectorColor( i, vec[i].getGlobalVectorColor());
				jvx.showVectorColors( i, vec[i].isShowingVectorColors());
			} else {
				jvx.showVectorArrows( i, isShowingVectorArrows());
				jvx.setGlobalVectorSize( i, getGlobalVectorSize());
				jvx.setGlobalVectorLength( i, getGlobalVectorLength());
				jvx.setGlobalVectorColor( i, getGlobalVectorColor());
				jvx.showVectorColors( i, isShowingVectorColors());
			}
		}
	}
	return jvx;
}

/**
* Set this geometry from a jvx description.
* @param src jvx source.
*/
public void setJvx(PgJvxSrc src) {
	if (src == null) {
		PsDebug.warning("Argument is null.");
		return;
	}
	super.setJvx( src);
	showIndices( src.isShowingIndices());
	setEnabledIndexLabels( src.isEnabledIndexLabels());
	showVertexLabels( src.isShowingVertexLabels());
	showVertexOutline( src.isShowingVertexOutline());
	showTaggedVertices( src.isShowingTaggedVertices());
	showVertices( src.isShowingVertices());
	setNumVertices( src.getNumVertices());
	// With instance sharing setNumVertices only changes the count, so the allocation is set
	// explicitly to match the source.
	if (isEnabledInstanceSharing())
		setMaxNumVertices( src.getNumVertices());
	setVertices( src.getVertices());
	if (src.getGlobalVertexColor() != null)
		setGlobalVertexColor( src.getGlobalVertexColor());
	if (src.getGlobalVertexTagColor() != null)
		setGlobalVertexTagColor( src.getGlobalVertexTagColor());
	setVertexColors( src.getVertexColors());
	showVertexColors( src.isShowingVertexColors());
	showVertexNormals( src.isShowingVertexNormals());
	showVertexNormalArrow( src.isShowingVertexNormalArrow());
	setVertexNormals( src.getVertexNormals());
	showVertexSizes( src.isShowingVertexSizes());
	setVertexSizes( src.getVertexSizes());
	setGlobalVertexSize( src.getGlobalVertexSize());
	if (src.getGlobalVertexNormalColor() != null)
		setGlobalVertexNormalColor( src.getGlobalVertexNormalColor());
	setGlobalVertexNormalLength( src.getGlobalVertexNormalLength());
	setGlobalVertexNormalSize( src.getGlobalVertexNormalSize());
	setShininess( src.getShininess());
	if (src.getSpecularColor() != null)
		setSpecularColor( src.getSpecularColor());
	showTransparency( src.isShowingTransparency());
	setTransparency( src.getTransparency());
	if (src.getTextureImage() != null || src.getTextureImageName() != null) {
		if (m_texture == null)
			setTexture( new PgTexture());
		if (src.getTextureImage() != null)
			m_texture.setImage( src.getTextureImage());
		if (src.getTextureImageName() != null)
			m_texture.setImageName( src.getTextureImageName());
		m_texture.setBlendingMode( src.getBlendingMode());
		m_texture.setFilterType( src.getFilterType());
		m_texture.setTextureSide( src.getTextureSide());
		m_texture.setTextureImageBnd( src.getTextureImageBnd());
		m_texture.setTiling( src.getTextureTiling());
	}
	// Allocation happens first so the copy in setVertexTextures has space.
	if (src.getVertexTextures() != null)
		assureVertexTextures();
	setVertexTextures( src.getVertexTextures());
	showVertexTexture( src.isShowingVertexTexture());

	// The list is rebuilt only if the source has vector fields; otherwise existing fields stay.
	if (src.getNumVectorFields() > 0) {
		removeAllVectorFields();
		int num = src.getNumVectorFields();
		showVectorFields( src.isShowingVectorFields());
		// Global vector materials are taken from the first field without individual material.
		boolean bGlobalSet = false;
		for (int i=0; i<num; i++) {
			PgVectorField vec = new PgVectorField( src.getDimOfVectors(i));
			vec.setName( src.getVectorFieldName(i));
			addVectorField( vec);
			vec.setVisible( src.isShowingVectorField(i));
			boolean bIndividual = src.isShowingVectorFieldMaterials(i);
			vec.showIndividualMaterial( bIndividual);
			if (bIndividual) {
				vec.showVectorArrows( src.isShowingVectorArrows(i));
				vec.setGlobalVectorSize( src.getGlobalVectorSize(i));
				vec.setGlobalVectorLength( src.getGlobalVectorLength(i));
				if (src.getGlobalVectorColor(i) != null)
					vec.setGlobalVectorColor( src.getGlobalVectorColor(i));
				vec.showVectorColors( src.isShowingVectorColors(i));
			} else {
				if (!bGlobalSet) {
					bGlobalSet = true;
					showVectorArrows( src.isShowingVectorArrows(i));
					setGlobalVectorSize( src.getGlobalVectorSize(i));
					setGlobalVectorLength( src.getGlobalVectorLength(i));
					if (src.getGlobalVectorColor(i) != null)
						setGlobalVectorColor( src.getGlobalVectorColor(i));
				}
				vec.showVectorArrows( isShowingVectorArrows());
				vec.setGlobalVectorSize( getGlobalVectorSize());
				vec.setGlobalVectorLength( getGlobalVectorLength());
				if (getGlobalVectorColor() != null)
					vec.setGlobalVectorColor( getGlobalVectorColor());
				vec.showVectorColors( isShowingVectorColors());
			}
			// Only vertex-based fields receive vectors here; element-based fields are left empty.
			if (!src.isVectorElementBased(i)) {
				PdVector[] vectors = src.getVectors(i);
				if (vectors == null) {
					PsDebug.warning("missing vectors in vector field["+i+"].");
					// A missing vector list ends the whole import, leaving later fields unread.
					return;
				}
				int numVectors = vectors.length;
				vec.setGeometry( this);
				vec.setBasedOn( PgVectorField.VERTEX_BASED);
				vec.setNumVectors( numVectors);
				vec.setVectorColors( src.getVectorFieldColors(i));
				vec.setVectors( vectors);
			}
		}
	}
}

/**
* Project vertices from ambient space with the current ambient
* projection and reduce the vertex dimension to at most three.
* @return true
*/
public boolean projectFromAmbientSpace() {
	super.projectFromAmbientSpace();
	int newDim;
	// With an active projection the projected vertices lose one coordinate; dimension is capped at
	// three in either case.
	if (m_ambientProj != 0) {
		for (int i=0; i<m_numVertices; i++) {
			PdVector vertex = m_vertex[i];
			if (m_ambientSpace == 9 || m_ambientSpace == 6 || m_ambientSpace == 3 || m_ambientSpace == 1
				|| m_ambientSpace == 2 || m_ambientSpace == 4 || m_ambientSpace == 7 || m_ambientSpace == 10) {
				if (m_ambientProj == 1)
					PuProj.stereographic( vertex, vertex);
				else
					PsDebug.warning("unknown projection type");
			} else if (m_ambientSpace == 5 || m_ambientSpace == 8 || m_ambientSpace == 11) {
				// Hyperbolic spaces.
				if (m_ambientProj == 2)
					PuProj.lorentz2Klein( vertex, vertex);
				else if (m_ambientProj == 1)
					PuProj.lorentz2Poincare( vertex, vertex);
				else if (m_ambientProj == 3)
					PuProj.lorentz2Uhm( vertex, vertex);
				else
					PsDebug.warning("unknown projection type");
			} else
				PsDebug.warning("unknown ambient space");
		}
		// Projection is reset so it is not applied a second time.
		setAmbientProjection( 0);
		newDim = Math.min( m_dim-1, 3);
	} else
		newDim = Math.min( m_dim, 3);
	if (newDim != m_dim)
		setDimOfVertices( newDim);
	// Ambient space follows the resulting dimension: 0 for one, 1 for two, 3 otherwise.
	if (m_dim == 1)
		setAmbientSpace( 0);
	else if (m_dim == 2)
		setAmbientSpace( 1);
	else
		setAmbientSpace( 3);
	// Normals are reallocated to the new dimension if they existed before.
	if (hasVertexNormals())
		makeVertexNormals();
	return true;
}

/**
* Apply ambient matrix to vertices and reset ambient matrices to identity.
* @return false if the superclass fails.
*/
public boolean applyAmbientMatrix() {
	if (super.applyAmbientMatrix() == false)
		return false;
	if (m_numVertices > 0) {
		PdVector newV = new PdVector( m_dim);
		for (int i=0; i<m_numVertices; i++) {
			// A work vector is used because leftMultAffin writes its result; the matrices are
			// reset afterwards so the transform is not applied again.
			newV.leftMultAffin( m_ambientMatrix, m_vertex[i], true);
			m_vertex[i].copyArray( newV);
		}
	}
	m_ambientMatrix.setIdentity();
	m_ambientInvMatrix.setIdentity();
	return true;
}

/**
* Get center of the bounding box of the vertices.
* @return center, the zero vector if there are no vertices.
*/
public PdVector getCenterOfBndBox() {
	PdVector center = new PdVector( m_dim);
	if (m_numVertices == 0)
		return center;
	PdVector[] box = getAmbientBounds();
	if (box != null && box.length >= 2)
		center.blend( 0.5, box[0], 0.5, box[1]);
	return center;
}

/**
* Translate geometry such that the center of the bounding box is at the given position.
* @param center new center of bounding box.
*/
public void setCenterOfBndBox(PdVector center) {
	if (center == null) {
		PsDebug.warning("missing argument");
		return;
	}
	PdVector oldCenter = getCenterOfBndBox();
	if (oldCenter == null) {
		PsDebug.warning("missing current center");
		return;
	}
	translate( PdVector.subNew( center, oldCenter));
}

/**
* Get center of gravity of the vertices.
* @return center of gravity, or null for negative dimension.
*/
public PdVector getCenterOfGravity() {
	if (m_dim < 0)
		return null;
	PdVector center = new PdVector( m_dim);
	center.setConstant( 0.);
	for (int i=0; i<m_numVertices; i++)
		center.add( m_vertex[i]);
	center.multScalar( 1./m_numVertices);
	return center;
}

/**
* Make texture coordinates from two coordinates of the vertices
* relative to their bounding box.
* @param uAxis coordinate used for the first texture coordinate.
* @param vAxis coordinate used for the second texture coordinate.
*/
public boolean makeVertexTextureFromBndBox(int uAxis, int vAxis) {
	if (m_numVertices == 0)
		return true;
	if (m_dim < 2) {
		PsDebug.warning("dimension of vertices too small, dim ="+m_dim);
		return false;
	}
	PdVector[] box = getAmbientBounds();
	if (box == null)
		return true;
	if (uAxis >= m_dim)
		uAxis = m_dim-1;
	if (vAxis >= m_dim)
		vAxis = m_dim-1;
	assureVertexTextures();
	PdVector[] vt = getVertexTextures();
	double[] size = PdVector.subNew( box[1], box[0]).m_data;
	PdVector rel = new PdVector( m_dim);
	for (int i=0; i<m_numVertices; i++) {
		rel.sub( m_vertex[i], box[0]);
		// Coordinates are scaled into [0,1] along each chosen axis relative to the box. Axis
		// indices above the dimension are clamped to the last coordinate.
		vt[i].m_data[0] = rel.m_data[uAxis]/size[uAxis];
		vt[i].m_data[1] = rel.m_data[vAxis]/size[vAxis];
	}
	return true;
}

/**
* Make texture coordinates by cylindrical projection of the vertices
* around an axis through the given center.
* @param center point on the axis.
* @param axis unit direction of the axis.
*/
public boolean makeVertexTextureFromCylinder(PdVector center, PdVector axis) {
	if (m_numVertices == 0)
		return true;
	if (m_dim < 3) {
		PsDebug.warning("dimension of vertices too small, dim ="+m_dim);
		return false;
	}
	if (center == null || center.getSize() != m_dim) {
		PsDebug.warning("Missing center or wrong dimension.");
		return false;
	}
	if (axis == null || axis.getSize() != m_dim) {
		PsDebug.warning("Missing axis or wrong dimension.");
		return false;
	}
	if (Math.abs( axis.sqrLength()-1.) > 1.e-10) {
		PsDebug.warning("Axis direction does not have unit length.");
		return false;
	}
	assureVertexTextures();
	PdVector[] vt = getVertexTextures();
	PdVector rel = new PdVector( m_dim);
	// Range of the heights along the axis.
	double minH = Double.MAX_VALUE;
	double maxH = Double.NEGATIVE_INFINITY;
	int i;
	for (i=0; i<m_numVertices; i++) {
		rel.sub( m_vertex[i], center);
		double h = PdVector.dot( axis, rel);
		if (h < minH)
			minH = h;
		if (h > maxH)
			maxH = h;
	}
	for (i=0; i<m_numVertices; i++) {
		rel.sub( m_vertex[i], center);
		double h = PdVector.dot( axis, rel);
		double[] data = rel.m_data;
		double lon = 0.;
		// Longitude is derived from the first two coordinates with explicit handling of a zero x
		// value; points on the axis keep longitude 0.
		if (data[0] > +1.e-10)
			lon = Math.atan(data[1]/data[0]);
		else if (data[0] < -1.e-10)
			lon = Math.PI + Math.atan(data[1]/data[0]);
		else if (data[1] > +1.e-10)
			lon = +Math.PI/2;
		else if (data[1] < -1.e-10)
			lon = -Math.PI/2;
		// Texture u is shifted by a quarter so longitude -pi/2 maps to 0.
		vt[i].set( 0.25+lon/2/Math.PI, (h-minH)/(maxH-minH));
	}
	return true;
}

/**
 * Copy geometry in place if possible.
 * @param	dgeom Data geometry with data to be copied to this.
 */
public void copy(PsObject dgeom) {

	// First copy process of parent must be done.
	super.copy( dgeom);

	if(dgeom == null)
		return;
	if(!(dgeom instanceof PgPointSet)) {
		return;
	}
	PgPointSet geom = (PgPointSet)dgeom;

	// Map global geometry values.
	m_dimOfVectors		= geom.m_dimOfVectors;
	m_dimOfColors		= geom.m_dimOfColors;
	m_dimOfTextures		= geom.m_dimOfTextures;

	// Some modified flags.
	m_bEnabledIndexLabels 	= geom.m_bEnabledIndexLabels;
	m_bShowIndices			= geom.m_bShowIndices;
	m_bShowVertexLabels		= geom.m_bShowVertexLabels;
	m_bShowVertexOutline	= geom.m_bShowVertexOutline;
	m_bShowVertexTexture	= geom.m_bShowVertexTexture;
	m_bShowTransparency		= geom.m_bShowTransparency;
	m_bShowVectorFields		= geom.m_bShowVectorFields;
	m_bShowVectorArrows		= geom.m_bShowVectorArrows;
	m_bShowVectorColors		= geom.m_bShowVectorColors;
	m_bShowVertices			= geom.m_bShowVertices;
	m_bShowTaggedVertices	= geom.m_bShowTaggedVertices;
	m_bShowVertexColors		= geom.m_bShowVertexColors;
	m_bShowVertexNormals	= geom.m_bShowVertexNormals;
	m_bShowVertexNormalArrow= geom.m_bShowVertexNormalArrow;

	// Global vertex materials.
	m_globalVertexColor.copy( geom.m_globalVertexColor);
	m_globalVertexTagColor.copy( geom.m_globalVertexTagColor);
	m_globalVertexSize.copy( geom.m_globalVertexSize);
	m_globalVertexNormalColor.copy( geom.m_globalVertexNormalColor);
	m_globalVertexNormalLength.copy( geom.m_globalVertexNormalLength);
	m_globalVertexNormalSize.copy( geom.m_globalVertexNormalSize);

	// Some global vector field specs
	m_globalVectorColor.copy( geom.m_globalVectorColor);
	m_globalVectorLength.copy( geom.m_globalVectorLength);
	m_globalVectorSize.copy( geom.m_globalVectorSize);

	// Some material parameter.
	m_shininess.copy( geom.m_shininess);
	m_specularColor.copy( geom.m_specularColor);
	m_transparency.copy( geom.m_transparency);

	// Adapt all arrays to array of geometry g.
	setNumVertices( geom.getNumVertices());
	// Vertices are copied only if the dimensions match; otherwise the count changes but vertex
	// contents stay.
	if(m_dim == geom.getDimOfVertices()) {
		PdVector.copy( m_vertex, 0, geom.getVertices(), 0, m_numVertices);
	}
	// Each attribute array follows the source: allocated and copied if present there, dropped if
	// absent.
	if (geom.m_vertexColor != null) {
		assureVertexColors();
		PdColor.copy( m_vertexColor, 0, geom.getVertexColors(), 0, m_numVertices);
	}
	else 
		m_vertexColor = null;

	if(geom.m_vertexNormal != null) {
		assureVertexNormals();
		PdVector.copy( m_vertexNormal, 0, geom.getVertexNormals(), 0, m_numVertices);
	}
	else 
		m_vertexNormal = null;

	if(geom.m_vertexSize != null) {
		assureVertexSizes();
		m_vertexSize.copy( 0, geom.getVertexSizes(), 0, m_numVertices);
	}
	else 
		m_vertexSize = null;

	if(geom.m_vertexTexture != null) {
		assureVertexTextures();
		PdVector.copy( m_vertexTexture, 0, geom.getVertexTextures(), 0, m_numVertices);
	}
	else 
		m_vertexTexture = null;

	// setTexture copies into the own texture, or removes it for a null source texture.
	setTexture( geom.m_texture);

	// Adapt vector fields, beside this match also dimension.
	setDimOfVectors( geom.getDimOfVectors());
	// Copy vector fields.
	int numVf, numVfg;
	numVf = getNumVectorFields();
	numVfg = geom.getNumVectorFields();
	int minNum = Math.min( numVf, numVfg);
	// Map selected vector field as selected vector field.
	PgVectorField srcVf;
	PgVectorField dstVf;

	// Copy vector fields of geom to existing vector field array.
	for (int i=0; i<minNum; i++) {
		srcVf = geom.getVectorField(i);
		dstVf = getVectorField(i);
		dstVf.copy( srcVf);
		// Store selected field. This is done corresponding to current list.
		if (geom.m_selectedVectorField == srcVf)	 
			m_selectedVectorField = dstVf;
	}
	// Increase array, add (clones of) vector fields.
	for (int i=numVf; i<numVfg; i++) {
		srcVf = geom.getVectorField( i);
		dstVf = (PgVectorField)srcVf.clone();
		// Vertex based fields refer to this geometry.
		if(dstVf.getBasedOn() == PgVectorField.VERTEX_BASED) {
			dstVf.setGeometry( this);
		}
		// Add field.
		addVectorField( dstVf);
		// Store selected field. This is done corresponding to current list.
		if (geom.m_selectedVectorField == srcVf) {
			m_selectedVectorField = dstVf;
		}
	}
	// Decrease array, remove vector fields.
	for (int i=numVf-1; i>=numVfg; i--) {
		// Removing always at index numVfg drops the trailing fields one after another.
		removeVectorField( getVectorField( numVfg));	
	}

	return;
}

	public void computeCylinder(int numU, int numV,
		double radius, double height) {

		if (m_dim < 3) {
			PsDebug.warning("vertex dimension = "+m_dim+" too small.");
			return;
		}

		// Compute the vertices.
		setNumVertices( numU*numV);

		// Assure vertex normals.
		assureVertexNormals();

		double dAlpha = 0;
		double dz = 0;
		if (numU > 1)
			dAlpha = 2*Math.PI / (numU-1);
		if (numV > 1)
			dz = height / (numV-1);

		int k = 0;
		double alpha = 0;

		for(int i=0; i<numU; i++) {
			double cosAlpha = Math.cos( alpha);
			double sinAlpha = Math.sin( alpha);

			double z = -height/2;
			for(int j=0; j<numV; j++) {

				m_vertex[k].m_data[0] = radius * cosAlpha;
				m_vertex[k].m_data[1] = radius * sinAlpha;
				m_vertex[k].m_data[2] = z;
				z += dz;

				m_vertexNormal[k].m_data[0] = cosAlpha;
				m_vertexNormal[k].m_data[1] = sinAlpha;
				m_vertexNormal[k].m_data[2] = 0;

				k++;
			}		
			alpha += dAlpha;
		}		
	}

/**
* Flip orientation of all vertex normals.
*/
public void flipOrientation() {
	int i;
	if(m_vertexNormal!=null) {
		for(i=0; i<m_numVertices; i++)
			m_vertexNormal[i].multScalar( -1.);
	}
}

/**
 * Get color for vertices with tag.
 * @return	color assigned to tagged vertices
 */
public Color getGlobalVertexTagColor() {
	return m_globalVertexTagColor.getColor();
}

/**
 * Set color for vertices with tag.
 * @param color new vertex tag color
 */
public void setGlobalVertexTagColor(Color color) {
	m_globalVertexTagColor.setColor( color);
}

/**
* Project vertices onto a sphere with given center and radius.
* @param center origin of the sphere.
* @param radius radius of the sphere.
*/
public void projectToSphere(PdVector center, double radius) {

	if(center == null) {
		PsDebug.warning("missing center");
		return;
	}

	PdVector rel = new PdVector( m_dim);

	// Take each vertex and project it to the sphere by direction.
	for(int i=0; i<m_numVertices; i++) {
		// Compute vertex-center.
		rel.sub( m_vertex[i], center);
		// Scale vertex-center vector to the radius.
		rel.setLength( radius);
		// Add to center again.
		m_vertex[i].add( center, rel);
	}
}

/**
* Concatenate point set with point set g. The vertices and vertex
* attributes of g are appended. Vector fields are merged if both
* geometries have the same number of vector fields, and vertex
* colors are adjusted to the global colors.
* @param        g, PgGeometryIf other geometry.
* @return       boolean, true means concatenation successful.
*/
public boolean merge(PgGeometryIf g) {
	
	// Make standard merging first.
	if (super.merge(g) == false)
		return false;

	// Now merge index and vertex data, i.e. append given data.
	if (!(g instanceof PgPointSet))
		return false;
	PgPointSet pset = (PgPointSet)g;

	int i;

	// Merge vector fields if their number matches.
	if(m_numVectorFields == pset.m_numVectorFields) {
		for(i=0; i<m_numVectorFields; i++) {
			PgVectorField vec1 = getVectorField(i);
			PgVectorField vec = pset.getVectorField(i);
			vec1.merge(vec);
		}
	}

	// Concatenate vertex information first.
	int iNumVert1 = m_numVertices;
	int iNumVert2 = m_numVertices+pset.m_numVertices;
	setNumVertices( iNumVert2);
	PdVector.copy( m_vertex, iNumVert1, pset.m_vertex, 0, pset.getNumVertices());

	// Check if color information has to be adjusted.
	Color gvCol = getGlobalVertexColor();
	Color pgvCol = pset.getGlobalVertexColor();
	boolean bHasVc = true;
	boolean bShowVc = true;
	// No vertex data and equal baseColor, no vertex colors necessary.
	if( gvCol.getRGB() == pgvCol.getRGB() &&
		hasVertexColors() == false &&
		pset.hasVertexColors() == false	) {
		bHasVc = false;
	}
	// Equal baseColor and no vertex colors shown, no display necessary.
	if( gvCol.getRGB() == pgvCol.getRGB() &&
		isShowingVertexColors() == false &&
		pset.isShowingVertexColors() == false)
		bShowVc = false;
	// Now look if object has own vertex color data.
	// If so, fill the other object with base color.
	boolean bFillVertexColors = false;	// If true fill vertex-color before.
	boolean bFillPsetColors = false;	// If true fill pset color before.
	if( bHasVc == true) {
		if( hasVertexColors() == false)
			bFillVertexColors = true;
		if( pset.hasVertexColors() == false )
			bFillPsetColors = true;
	}
	if( bShowVc == true)
			showVertexColors( true);
	// Now we have one of the two arrays of type Color at least.
	if( bHasVc == true) {
		assureVertexColors();
		if( bFillVertexColors == true) {
			// Fill vertex-color with base-color.
			for( i=0; i<iNumVert1; i++) {
				// setVertexColor is used on the new array, which is sized to the allocation after
				// setNumVertices.
				setVertexColor( i, gvCol);
			}
		}
		if( bFillPsetColors == true) {
			// Fill pset color with its base-color.
			for( i=iNumVert1; i<iNumVert2; i++)
				setVertexColor( i, pgvCol);
		}
		else {
			// Copy vertex-color of pset.
			PdColor.copy(m_vertexColor,iNumVert1,pset.m_vertexColor,0,pset.getNumVertices());
		}
	}

	// Now vertex based attributes.
	// Append vertex normals.
	if( pset.m_vertexNormal != null) {
		// Normals, sizes and textures of the appended part are copied only if the other set has
		// them; vertices of this set keep whatever the array held.
		assureVertexNormals();
		PdVector.copy(m_vertexNormal, iNumVert1,pset.m_vertexNormal,0, pset.getNumVertices());
	}
	// Append vertex sizes.
	if( pset.m_vertexSize != null) {
		assureVertexSizes();
		m_vertexSize.copy( iNumVert1,pset.m_vertexSize,0, pset.getNumVertices());
	}
	// Append vertex textures.
	if( pset.m_vertexTexture != null) {
		assureVertexTextures();
		PdVector.copy(m_vertexTexture, iNumVert1,pset.m_vertexTexture,0, pset.getNumVertices());
	}

	return true;
}

/**
* Compute a PgPointSet from a circular disk. The plane lies on the 
* x-y-plane. The circle is parameterized with a rectangular array
* of size numU*numV. The center of the patch is at the origin.
* @param numU number of u vertices.
* @param numV number of v vertices.
* @param radius radius of the disk.
*/
public void computeDisk(int numU, int numV, double radius) {

	if (m_dim < 2) {
		PsDebug.warning("vertex dimension = "+m_dim+" too small.");
		return;
	}

	// Compute the vertices.
	setNumVertices( numU*numV);

	// Radius grows from 0 at the center, angle runs over [0, 2pi]. Example: numU = 3, radius 2
	// gives rings at 0, 1 and 2.
	double dR = radius/(numU-1);
	double dT = 2*Math.PI / (numV-1);

	int k = 0;
	double r,t;
	for(int i=0; i<numU; i++) {
		r = i*dR;
		for(int j=0; j<numV; j++) {
			t = j*dT;

			// Set dimensions higher than two to zero.
			if (m_dim > 2)
				m_vertex[k].setConstant( 0.);

			m_vertex[k].m_data[0] = r * Math.cos(t);
			m_vertex[k].m_data[1] = r * Math.sin(t);

			k++;
		}		
	}		
	// When in dimension 3, set normals correspondingly.
	if (m_dim == 3) {
		assureVertexNormals();
		PdVector.setConstant( m_vertexNormal, new PdVector( 0., 0., 1.));
		}
	else
		setVertexNormals( null);
}

/**
* Get global vector length.
* @return       double value, typical vector length of vector field arrows.
*/
public double getGlobalVectorLength() {
	return m_globalVectorLength.getValue();
}

/**
* Set global vector length.
* @param        length, double value, typical vector length of vector field arrows.
*/
public void setGlobalVectorLength(double length) {
	m_globalVectorLength.setValue( length);
	if(getNumVectorFields()>0) {
		PgVectorField[] vec = getVectorFields();
		for(int i=0; i<vec.length; i++) {
			if(vec[i].isShowingIndividualMaterial() == false)
				vec[i].setGlobalVectorLength(length);
		}
	}
}

/**
* Make texture coordinates by spherical projection of the vertices
* around the given center.
* @param center center of the projection.
*/
public boolean makeVertexTextureFromSphere( PdVector center) {

	if (m_numVertices == 0)
		return true;

	if (m_dim < 3) {
		PsDebug.warning("dimension of vertices too small, dim ="+m_dim);
		return false;
	}

	if(center == null || center.getSize() != m_dim) {
		PsDebug.warning("Missing center or wrong dimension.");
		return false;
	}

	// Assure space for vertex texture.
	assureVertexTextures();
	PdVector[] vt = getVertexTextures();

	PdVector rel = new PdVector( m_dim);
	double[] data;

	for(int i=0; i<m_numVertices; i++) {

		// Compute normalized vector from center to vertex.
		rel.sub( m_vertex[i], center);
		rel.normalize();
		data = rel.m_data;

		double lon=0, lat;
		// Compute longitude corresponding to rel direction..
		if (data[0] > +1.e-10) {
			lon = Math.atan(data[1]/data[0]);
		}
		else if (data[0] < -1.e-10) {
			lon = Math.PI + Math.atan(data[1]/data[0]);
		}
		else {
			if (data[1] > +1.e-10)
				lon = +Math.PI/2;
			else if (data[1] < -1.e-10)
				lon = -Math.PI/2;
		}

		// Compute latitude corresponding to data vector.
		lat = Math.asin(data[2]);
		// Map longitude and latitude to texture coordinates.
		vt[i].set( 0.25+lon/2/Math.PI, 0.5+lat/Math.PI);
	}		

	return true;
}

/**
* Compute a PgPointSet for a rotation body. The x-axis is the
* symmetry axis, the input polygon is rotated around it numU times.
* Vertex colors, normals and sizes of the polygon are transferred.
* @param poly Input polygon.
* @param numU number of rotated copies of the polygon.
*/
public void computeRotation(PgPolygon poly, int numU) {

	if (m_dim < 3) {
		PsDebug.warning("vertex dimension = "+m_dim+" too small.");
		return;
	}

	// Determine number of vertices in one curve of the rotation surface
	// and number of rings of the surface.
	int polyVert = poly.getNumVertices();

	// Compute the vertices.
	setNumVertices( polyVert*numU);

	// Rotation angle runs over [0, 2pi]; with one copy the angle is 0.
	double dt = 0.;
	if (numU > 1)
		dt = 2*Math.PI / (numU-1);

	int k = 0;
	double t,z;
	int i,j;

	PdVector[] polyVertex = poly.getVertices();

	for(i=0; i<numU; i++) {
		t = i*dt;
		double cosT = Math.cos( t);
		double sinT = Math.sin( t);
		for(j=0; j<polyVert; j++) {
			// The polygon's first coordinate becomes the axis coordinate and its second the
			// distance from the x-axis.
			z = polyVertex[j].m_data[0];
			m_vertex[k].m_data[0] = z;
			m_vertex[k].m_data[1] = cosT * polyVertex[j].m_data[1];
			m_vertex[k].m_data[2] = sinT * polyVertex[j].m_data[1];

			k++;
		}		
	}		

	// Look if color information is flagged by input polygon.
	if(poly.hasVertexColors()) {
		assureVertexColors();
		Color[] col = poly.getVertexColors();
		int l = 0;
		for(i=0; i<numU; i++) {
			for(j=0; j<polyVert; j++) {
				// Colors repeat per rotated copy, so vertex k takes the color of polygon vertex k
				// mod polyVert.
				m_vertexColor[l] = col[j];
				l++;
			}
		}
	}
	// Look if vertex normals are flagged by input polygon.
	if(poly.hasVertexNormals()) {
		assureVertexNormals();
		PdVector[] normal = poly.getVertexNormals();
		int l = 0;
		for(i=0; i<numU; i++) {
			t = i*dt;
			double cosT = Math.cos( t);
			double sinT = Math.sin( t);
			for(j=0; j<polyVert; j++) {
				m_vertexNormal[l].m_data[0] = normal[j].m_data[0];
				m_vertexNormal[l].m_data[1] = normal[j].m_data[1] * cosT;
				m_vertexNormal[l].m_data[2] = normal[j].m_data[1] * sinT;
				l++;
			}
		}
	}

	// Look if size information is flagged by input polygon.
	if(poly.hasVertexSizes()) {
		assureVertexSizes();
		PdVector size = poly.getVertexSizes();
		int l = 0;
		for(i=0; i<numU; i++) {
			for(j=0; j<polyVert; j++) {
				m_vertexSize.setEntry( l, size.getEntry(j));
				l++;
			}
		}
	}
}

/**
* Make vertex colors from the first three vertex coordinates
* relative to the bounding box.
*/
public boolean makeVertexColorsFromXYZ() {
	if (m_numVertices == 0)
		return true;
	PdVector[] box = getAmbientBounds();
	if (box == null)
		return true;
	assureVertexColors();
	Color[] vc = getVertexColors();
	// At most three coordinates are mapped, to red, green and blue; a flat box side is given
	// extent 1 to avoid dividing by zero.
	int dim = Math.min( 3, m_dim);
	float[] len = new float[dim];
	int i, j;
	for (i=0; i<dim; i++) {
		len[i] = (float)(box[1].m_data[i]-box[0].m_data[i]);
		if (len[i] < 1.e-10)
			len[i] = 1.0f;
	}
	float[] frac = new float[dim];
	for (i=0; i<m_numVertices; i++) {
		for (j=0; j<dim; j++) {
			float fVal = (float)(m_vertex[i].m_data[j]-box[0].m_data[j]) / len[j];
			if (fVal < 0.0f)
				fVal = 0.0f;
			else if (fVal > 1.0f)
				fVal = 1.0f;
			frac[j] = fVal;
		}
		// Fewer than three coordinates are mixed into two or three channels. Example: in one
		// dimension fraction 0.25 gives (0.25, 0.75, 0).
		if (dim == 1)
			vc[i] = new Color( frac[0], 1.0f-frac[0], 0.0f);
		else if (dim == 2)
			vc[i] = new Color( frac[0], frac[1], (1.0f-frac[0])*(1.0f-frac[1]));
		else if (dim >= 3)
			vc[i] = new Color( frac[0], frac[1], frac[2]);
	}
	return true;
}

/**
* Make vertex colors from the height coordinate relative to the
* bounding box, blending from blue to red.
*/
public boolean makeVertexColorsFromZ() {
	if (m_numVertices == 0)
		return true;
	if (m_dim == 0) {
		PsDebug.warning("dimension of vertices too small, dim ="+m_dim);
		return false;
	}
	PdVector[] box = getAmbientBounds();
	if (box == null)
		return true;
	// Height is the third coordinate, or the last one in lower dimensions.
	int height = Math.min( 2, m_dim-1);
	assureVertexColors();
	Color[] vc = getVertexColors();
	float len = (float)(box[1].m_data[height]-box[0].m_data[height]);
	if (len < 1.e-10)
		len = 1.0f;
	float minVal = (float)box[0].getEntry(height);
	for (int i=0; i<m_numVertices; i++) {
		float fVal = (float)(m_vertex[i].getEntry(height)-minVal) / len;
		if (fVal < 0.0f)
			fVal = 0.0f;
		else if (fVal > 1.0f)
			fVal = 1.0f;
		// Low height is blue, high height red.
		vc[i] = new Color( fVal, 0.0f, 1.0f-fVal);
	}
	return true;
}

/**
* Make vertex colors from the height coordinate relative to the
* bounding box, using a hue spectrum.
*/
public boolean makeVertexColorsFromZHue() {

	int i;
	if (m_numVertices == 0)
		return true;

	if (m_dim == 0) {
		PsDebug.warning("dimension of vertices too small, dim ="+m_dim);
		return false;
	}

	// Get AABB of the vertex set. 
	PdVector[] box = getAmbientBounds();
	if( box == null)
		return true;

	// Determine heigth axis.
	int height = 2;
	height = Math.min( height, m_dim-1);
	
	// Assure space for vertex colors.
	assureVertexColors();
	Color[] vc = getVertexColors();

	// Compute coordinates relative to AABB.
	float len = (float)(box[1].m_data[height]-box[0].m_data[height]);
	if(len < 1.e-10)
		len = (float)1.;
	float minVal = (float)box[0].getEntry(height);
	float fVal;
	float fCol;

	for(i=0; i<m_numVertices; i++) {
		// Compute height with respect to AABB.
		fVal = (float)(m_vertex[i].getEntry(height)-minVal) / len;
		if( fVal < 0.0)
			fVal = (float)0.0;
		else if( fVal > 1.0)
			fVal = (float)1.0;
		// Invert and map to hue range 0.83 ... 0.0.
		fCol = 0.83333f*((float)1.0-fVal);
		vc[i] = new Color( Color.HSBtoRGB( fCol, (float)1.0, (float)1.0));
	}

	return true;
}

/**
* Blend two point sets with given weights. Vertices are blended with
* the weights, materials and attributes with their absolute values.
*/
public boolean blend( double w0, PgGeometry g0, double w1, PgGeometry g1) {

	if(super.blend( w0, g0, w1, g1) == false)
		return false;

	// Check data vertices.
	if(!(g0 instanceof PgPointSet) || !(g1 instanceof PgPointSet))
		return false;

	PgPointSet g0v = (PgPointSet)g0;
	PgPointSet g1v = (PgPointSet)g1;

	// Check existence of vertex data for all objects.
	if (g0v.m_numVertices == 0) {
		PsDebug.warning("missing vertices of first argument");
		return false;
	}
	if (g0v.m_numVertices != g1v.m_numVertices) {
		PsDebug.warning("unequal number of vertices of a and b");
		return false;
	}

	int i;
	// Materials blend with absolute weights, while vertices use the signed weights.
	double a0 = Math.abs(w0);
	double a1 = Math.abs(w1);

	// Take flags from the geometry with larger weight.
	PgPointSet lpset = (a0>a1)?g0v:g1v;

	// Map global structure.
	m_dimOfVectors			= lpset.m_dimOfVectors;			
	m_dimOfColors			= lpset.m_dimOfColors;			
	m_dimOfTextures			= lpset.m_dimOfTextures;			

	m_bEnabledIndexLabels	= lpset.m_bEnabledIndexLabels;
	m_bShowIndices			= lpset.m_bShowIndices;			
	m_bShowVertexLabels		= lpset.m_bShowVertexLabels;		
	m_bShowVertexOutline	= lpset.m_bShowVertexOutline;		
	m_bShowVertexTexture	= lpset.m_bShowVertexTexture;
	m_bShowTransparency		= lpset.m_bShowTransparency;		
	m_bShowVectorFields		= lpset.m_bShowVectorFields;
	m_bShowVectorArrows		= lpset.m_bShowVectorArrows;		
	m_bShowVectorColors		= lpset.m_bShowVectorColors;		
	m_bShowVertices			= lpset.m_bShowVertices;
	m_bShowTaggedVertices	= lpset.m_bShowTaggedVertices;	
	m_bShowVertexColors		= lpset.m_bShowVertexColors;		
	m_bShowVertexNormals	= lpset.m_bShowVertexNormals;		
	m_bShowVertexNormalArrow= lpset.m_bShowVertexNormalArrow;		

	// Materials.
	m_globalVertexColor.blend(a0,g0v.m_globalVertexColor,a1,g1v.m_globalVertexColor);
	m_globalVertexTagColor.blend(a0,g0v.m_globalVertexTagColor,a1,g1v.m_globalVertexTagColor);
	m_globalVertexSize.blend(a0,g0v.m_globalVertexSize,a1,g1v.m_globalVertexSize);
	m_globalVertexNormalColor.blend(a0,g0v.m_globalVertexNormalColor,a1,g1v.m_globalVertexNormalColor);
	m_globalVertexNormalLength.blend(a0,g0v.m_globalVertexNormalLength,a1,g1v.m_globalVertexNormalLength);
	m_globalVertexNormalSize.blend(a0,g0v.m_globalVertexNormalSize,a1,g1v.m_globalVertexNormalSize);

	// Vector fields.
	m_globalVectorColor.blend(a0,g0v.m_globalVectorColor,a1,g1v.m_globalVectorColor);
	m_globalVectorLength.blend(a0,g0v.m_globalVectorLength,a1,g1v.m_globalVectorLength);
	m_globalVectorSize.blend(a0,g0v.m_globalVectorSize,a1,g1v.m_globalVectorSize);

	m_shininess.blend(a0,g0v.m_shininess,a1,g1v.m_shininess);
	m_specularColor.blend(a0,g0v.m_specularColor,a1,g1v.m_specularColor);
	m_transparency.blend(a0,g0v.m_transparency,a1,g1v.m_transparency);

	// Adapt vertex array if exists for both.
	setNumVertices( lpset.m_numVertices);
	if(g0v.m_vertex != null && g1v.m_vertex != null) {
		for(i=0; i<m_numVertices; i++) 
			m_vertex[i].blend( w0, g0v.m_vertex[i], w1, g1v.m_vertex[i]);
	}
	// Adapt color if exists for both.
	if(g0v.m_vertexColor != null && g1v.m_vertexColor != null) {
		assureVertexColors();
		for(i=0; i<m_numVertices; i++) {
			m_vertexColor[i] = PdColor.blend(a0, g0v.m_vertexColor[i], a1, g1v.m_vertexColor[i]);
		}
	}
	else {
		m_vertexColor = null;
	} 
	// Adapt normal if exists for both.
	if(g0v.m_vertexNormal != null && g1v.m_vertexNormal != null) {
		assureVertexNormals();
		for(i=0; i<m_numVertices; i++) {
			m_vertexNormal[i].blend(a0, g0v.m_vertexNormal[i], a1, g1v.m_vertexNormal[i]);
			// Blended normals are renormalised to unit length.
			m_vertexNormal[i].normalize();
		}
	}
	else 
		m_vertexNormal = null;
	// Adapt size if exists for both.
	if(g0v.m_vertexSize != null && g1v.m_vertexSize != null) {
		assureVertexSizes();
		m_vertexSize.blend(a0, g0v.m_vertexSize, a1, g1v.m_vertexSize);
	}
	else 
		m_vertexSize = null;
	// Blend texture, created if one of the arguments has a texture.
	if(m_texture == null && (g0v.m_texture != null || g1v.m_texture != null)) {
		setTexture( new PgTexture());
	}
	if ( m_texture != null) {
		// m_texture.blend receives the signed weights and possibly a null texture of one argument.
		m_texture.blend( w0, g0v.m_texture, w1, g1v.m_texture);
	}
	// Adapt texture of vertices if exist for both.
	if(g0v.m_vertexTexture != null && g1v.m_vertexTexture != null) {
		assureVertexTextures();
		for(i=0; i<m_numVertices; i++) 
			m_vertexTexture[i].blend(a0, g0v.m_vertexTexture[i], a1, g1v.m_vertexTexture[i]);
	}
	else 
		m_vertexTexture = null;

	// Adapt vector fields if the number of vector fields matches.
	if(g0v.getNumVectorFields() == g1v.getNumVectorFields()) {
		int size = g0v.getNumVectorFields();
		// If the field counts differ from the arguments, the own list is rebuilt from scratch.
		if(getNumVectorFields()!=size)
			removeAllVectorFields();
		PgVectorField vf0,vf1,vf;
		for(i=0; i<size; i++) {
			vf0 = g0v.getVectorField(i);
			vf1 = g1v.getVectorField(i);
			vf = getVectorField(i);
			if(vf==null) {
				vf = new PgVectorField( m_dim, vf0.getBasedOn());
				addVectorField(vf);
			}
			vf.blend( w0, vf0, w1, vf1);
		}
	}

	return true;
}


/**
* Make texture coordinates of the unit square from a rectangular
* parameterization of size numU*numV.
* @param numU number of u vertices.
* @param numV number of v vertices.
*/
public void makeQuadrVertexTexture( int numU, int numV) {

	// Fewer than two samples per direction would divide by zero, so such grids are skipped.
	if (numU < 2 || numV < 2)
		return;

	assureVertexTextures();

	// Parameterize the unit square [0,1]x[0,1].
	double dU = 1./(numU-1);
	double dV = 1./(numV-1);
	double u, v;

	int k = 0;

	for(int i=0; i<numU; i++) {
		u = i*dU;
		for(int j=0; j<numV; j++) {
			v = j*dV;
			m_vertexTexture[k].m_data[0] = u;
			m_vertexTexture[k].m_data[1] = v;
			k++;
		}		
	}		
}

/**
 * Get vertex size used for all vertices.
 * @return double value of global vertex size.
 */
public double getGlobalVertexSize() {

	return m_globalVertexSize.getValue();
}

/**
* Get size of vertex normal arrows.
* @return       double, normal size.
*/
public double getGlobalVertexNormalSize() {
	return m_globalVertexNormalSize.getValue();
}

/**
 * Set vertex size used for all vertices.
 * @param size new size of vertices
 */
public void setGlobalVertexSize(double size) {
	m_globalVertexSize.setValue( size);
}

/**
 * Set vertex size used for all vertices.
 * @param size new size of vertices
 */
public void setGlobalVertexSize(int size) {
	setGlobalVertexSize( (double)size);
}

/**
* Set size of vertex normal arrows.
* @param        normalSize, double, new size for normal vectors.
*/
public void setGlobalVertexNormalSize(double normalSize) {
	m_globalVertexNormalSize.setValue(normalSize);
}

/**
* Set tag of given vertex.
* Tag 0 is reserved for internal checks
* @param        index, index of vertex.
* @param        tag, tag for vertex.
* @see  PdVertex
*/
public void setTagVertex(int index, int tag) {
	// Is vertex index within array bounds?
	if (index < 0 || index >= m_numVertices) {
		PsDebug.warning("index="+index+" out of range");
		 return;
	}
	m_vertex[index].setTag(tag);
}

/**
* Test if vertex set contains given vertex. If yes, the index 
* of the vertex in the vertices list is returned. Else -1 is
* returned.
* Algorithm checks vertices for equality with tolerance eps.
* @param	v vertex to be cheked
* @param	eps tolerance for identity
* @return	index of vertex in vertex array.
*/
public int hasVertex(PdVector v, double eps) {
	int i;
	for(i=0; i<m_numVertices; i++) {
		if(m_vertex[i].equals( v, eps))
			return i;
	}
	return -1;
}

/**
* Test if vertex set contains given vertex. If yes, the index 
* of the vertex in the vertices list is returned. Else -1 is
* returned.
* @param	v vertex to be cheked
* @return	index of vertex in vertex array.
*/
public int hasVertex(PdVector v) {
	int i;
	for(i=0; i<m_numVertices; i++) {
		if(m_vertex[i].equals( v))
			return i;
	}
	return -1;
}

/**
* Remove vertex with given index.	
* Algorithm marks the vertex for removal and calls method
* removeMarkedVertices to clean up this marked vertex.
* @param	vi index of vertex to remove.
* @return	int array which holds the new numbering.
*/
public int[] removeVertex( int vi) {
	// Marking with tag 2 reuses the general removal path; vi is not range checked here.
	m_vertex[vi].setTag(2);
	return removeMarkedVertices();
}

/**
* Apply transformation in modeling matrix to vertices.
* The identity transformation in modeling matrix m_modelMatrix
* is set. Rotation normals if they exists.
* Vector fields are considered too.
* @return boolean value.
*/
public boolean applyModelingMatrix() {
	
	// Make standard treatment first.
	if(super.applyModelingMatrix() == false) {
		return false;
	}

	// Apply transformation of affine geometry to vertices.
	if(m_numVertices>0) {	// deal with empty geometry trivial.
		// Work vectors have three entries; copyArray moves data between them and the vertices of
		// other dimension.
		PdVector oldV = new PdVector(3);
		PdVector newV = new PdVector(3);
		// Transform vertices.
		int i;
		for (i=0; i<m_numVertices; i++) {
			oldV.copyArray(m_vertex[i]);
			newV.leftMultAffin( m_modelMatrix, oldV, true);
			m_vertex[i].copyArray(newV);
		}
		// Transform normals.
		if (hasVertexNormals()) {
			for (i=0; i<m_numVertices; i++) {
				oldV.copyArray( m_vertexNormal[i]);
				// Normals use the linear part only, without translation, as shown by the false
				// argument.
				newV.leftMultAffin( m_modelMatrix, oldV, false);
				m_vertexNormal[i].copyArray( newV);
			}
		}
		// Vector fields adjust to vertex transformation.
		int num = getNumVectorFields();
		for (i=0; i<num; i++) {
			PgVectorField vec = getVectorField( i);
			if(vec != null) {
				vec.applyModelingMatrix();
			}
		}
	}
	// The model matrix is reset so the transform is not applied twice.
	m_modelMatrix.setIdentity();
	return true;
}

/**
 * Get array of vertex sizes.
 */
public PdVector getVertexSizes() {

	return m_vertexSize;
}

/**
* Flag, if vertices are rendered differently per individual vertex
* size or by global vertex size defined by setGlobalVertexSize(..).
* @return       boolean, true means individual vertex size rendering.
*/
public boolean isShowingVertexSizes() {
	return m_bShowVertexSizes;
}

/**
* If flag is set vertices are rendered differently per individual 
* vertex size. Otherwise vertices are rendered following global 
* vertex size setting as defined by setGlobalVertexSize(..).
* @param        state boolean, true means individual vertex size rendering.
*/
public void showVertexSizes( boolean state ) {
	m_bShowVertexSizes= state;
}

/**
* Assure array of vertex sizes.
*/
public void assureVertexSizes() {

	// Allocate vertexSize array.
	if (m_vertexSize == null) {
		// Default vertex sizes is constant as set by global vertex size.
		m_vertexSize = new PdVector(m_maxNumVertices);
		m_vertexSize.setConstant( m_globalVertexSize.getValue());
	}
	else if (m_vertexSize.getSize() != m_maxNumVertices) {
		// Reallocate, but preserve allocated sizes.
		m_vertexSize.setSize( m_maxNumVertices);
	}
}

/**
 * Set array of vertex sizes. If vertexSize is not null, a copy of the 
 * vertexSize will be stored within m_vertexSize. Otherwise the current
 * array of vertex sizes is deleted.
 * With instance sharing the argument is referenced directly.
 * @param	vertexSize vector containing array of vertex sizes.
 */
public void setVertexSizes( PdVector vertexSize) {

	if (m_bInstanceSharing) {
		m_vertexSize = vertexSize;
		return;
	}

	// Delete array of vertex sizes if no array is supplied.
	if (vertexSize == null) {
		m_vertexSize = null;
		return;
	}

	// If the supplied array is too short: print a warning and return.
	if (vertexSize.getSize() < m_numVertices) {
		PsDebug.warning("void length of argument array");
		return;
	}

	assureVertexSizes();
	m_vertexSize.copy( 0, vertexSize, 0, m_numVertices);
}

/**
 * Compute f-vector of geometry.
 * f-vector is array of integer values containing the number
 * of vertices, edges, faces, ... in succession.
 * Default is non-simplicial case, only return number
 * of vertices.
 * @return  int[] array of f-vector entries.
 */
public int[] getFVector() {

	// A point set has vertices only, so the f-vector has a single entry.
	int[] vec = new int[1];
	vec[0] = getNumVertices();
	return vec;
}

}
