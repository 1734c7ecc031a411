package jv.geom;

import java.awt.Color;

import jv.number.PdColor;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.project.PgGeometry;
import jv.project.PgGeometryIf;
import jv.project.PvGeometryIf;
import jv.vecmath.P_Vector;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

/**
* A vector fields with variable number of vectors.
* <p>
*
*/
public class PgVectorField extends PgGeometry {

/* ------------------------------- attributes ---------------------------------- */

	// geometry
	protected PgPointSet m_basePoints;	// pointer to underlying geometry
	protected PgElementSet	m_surface;	// pointer to underlying geometry if available
											
	// data
	public static final int VERTEX_BASED	= 0;				// vector defined at vertices of geometry.
	public static final int ELEMENT_BASED	= 1;				// vector defined at elements of geometry.
	protected int			m_basedOn;							// 0: at vertices, 1 :at elements
	protected int			m_dimOfVectors;						// dimension of vectors
	protected int			m_numVectors;						// number of vectors
	protected int			m_maxNumVectors;					// maximum number of vectors
	protected PdVector[]	m_vector;							// field of vectors of dimension m_dimOfVectors
	protected Color[]		m_vectorColor;						// field of colors associated with m_vector

	// Info
	protected boolean		m_bShowVectorArrow;	// use vector arrows for display
	protected PdColor		m_globalVectorColor;// global vector color
	protected PuDouble		m_globalVectorLength;// scale factor for length of vectors on display
	protected PuDouble		m_globalVectorSize;	// scale factor for size of vector arrows on display
	protected boolean 		m_bShowVectorColors;// display vector colors if present.

	// Flags
	protected boolean 		m_bShowIndividualMaterial;

	protected int			m_index;


/* ---------------------------- public methods --------------------------------- */

// Return whether computation of vector field is vertex or element based.
public int getBasedOn() {
	return  m_basedOn;
} 

// Set whether computation of vector field is vertex or element based.
public void setBasedOn(int tp) {
	// Setting the same value does nothing. Otherwise the count is resized to match the base type,
	// but only when a surface exists.
	if(m_basedOn == tp)
		return;
	m_basedOn = tp;
	if(m_surface != null) {
		if(m_basedOn == ELEMENT_BASED)
			setNumVectors(m_surface.getNumElements());
		else
			setNumVectors(m_surface.getNumVertices());
	}
	return;
}


/**
* Get scale of size of vector arrows.
*/
public double getGlobalVectorSize() {
	return	m_globalVectorSize.getValue();
}

/**
* Set scale of size of vector arrows.
*/
public void setGlobalVectorSize(double size) {
	m_globalVectorSize.setValue(size);
}



/**
* Add data of specified geometry to this point geometry.
* This geometry must be of class PgVectorField. <BR>
* Return whether adding data was possible.
*
*/
public boolean merge(PgGeometryIf geom) {
	if (!super.merge(geom))
		return false;

	// Check arguments.
	if (!(geom instanceof PgVectorField)) {
		return false;
	}
	PgVectorField another	= (PgVectorField)geom;

	// The old count must be saved before setNumVectors changes it, because it is the offset for
	// appending.
	int numV1	= m_numVectors;
	// Add vector data.
	setNumVectors(m_numVectors + another.m_numVectors);
	// Copy vectors of geometry b into a.
	PdVector.copy(m_vector, numV1, another.m_vector, 0, another.m_numVectors);
	// Colors are copied only if the other field has them. If this field had none, the first numV1
	// entries of the new array stay unset.
	if(another.m_vectorColor != null) {
		assureVectorColors();
		PdColor.copy(m_vectorColor, numV1, another.m_vectorColor, 0, another.m_numVectors);
	} 
	return true;
}

/**
* Compute gradient of scalar field given at vertices of a triangle grid.
* The result is a constant vector field at the surface.
*/
public boolean computeGradient(PgElementSet surf, PgPointSet grf) {
	PdVector[] image = grf.getVertices();
	return computeGradient(surf, null, image, 0);
}
/**
* Compute gradient of scalar field given at vertices of a triangle grid.
* The result is a constant vector field at the surface.
* This scalar field is given in the form of a vector of dimension 3 
* parallel to the normals.
*/
public boolean computeGradient(PgElementSet surf, PgPointSet grf, int comp) {
	PdVector[] image = grf.getVertices();
	return computeGradient(surf, null, image, comp);
}
/**
* Compute gradient of scalar field given at vertices of a triangle grid.
* The result is a constant vector field at the surface.
* This scalar field is given in the form of vectors of dimension 3 
* parallel to the normals.
*/
public boolean computeGradient(PgElementSet surf, PdVector[] image, int comp) {
	return computeGradient(surf, null, image, comp);
}
/**
* Compute gradient of scalar field given at vertices of a triangle grid.
* The result is a constant vector field at the surface.
*/
public boolean computeGradient(PgElementSet domain, PdVector scalar) {
	return computeGradient(domain, scalar, null, 0);
}

/**
* Get vector length scale factor for display. 
*/
public double getGlobalVectorLength() {
	return	m_globalVectorLength.getValue();
}

/**
* Set vector length scale factor for display.
*/
public void setGlobalVectorLength(double size) {
	m_globalVectorLength.setValue(size);
}


/**
* Compute gradient of scalar field or given image, where the original scalar field is given at
* vertices of a triangle grid. The parameter "ifVector" indicates whether the original scalar field is given
* in the form of a vector array or a function.
* @param surf 		The  input  domain must be a 2d geometry in 2d or 3d space. 
* @param ifVector 	Must be null, if a vector array is given, i.e. original scalar is a function)
* @param image 		Image must be given as a vector array.
* @param comp 		if dimension of image is larger than 1, then "comp" indicates, which component to differentiate.
*/
private boolean computeGradient(PgElementSet surf, PdVector ifVector, PdVector[] image, int comp) {
	final boolean FUNCTION	= false;
	final boolean VECTOR	= true;
	// FUNCTION means the values come from one component of the image vertices. VECTOR means one
	// scalar per vertex from ifVector.
	boolean	fOrVector	= ifVector == null ? FUNCTION : VECTOR;

	// Check arguments.
	if(surf == null) {
		PsDebug.warning("missing argument");
		return false;
	}
	if(m_dim != surf.getDimOfVertices()) {
		PsDebug.warning("domain and vf have different dimension.");
		return false;
	}
	// Triangulate domain if necessary.
	if (surf.getDimOfElements() != 3) PgElementSet.triangulate(surf);
	int numVertices	= surf.getNumVertices();
	if(fOrVector == FUNCTION) { 
		if (image == null) {
			PsDebug.warning("missing argument");
			return false;
		}
		// comp is compared against the number of image vectors, not against their size. A comp
		// that is too large for a single vector is not caught here.
		if (comp >= image.length) {
			PsDebug.warning("image has less then "+comp+" coordinates.");
			return false;
		}
		// Only a shorter image is rejected. Extra image entries beyond numVertices are ignored.
		if (numVertices > image.length) {
			PsDebug.warning("domain and image have different number of vertices.");
			return false;
		} 
	} else { 
		if (numVertices != ifVector.getSize()) {
			PsDebug.warning("domain and image have different number of vertices.");
			return false;
		}
	}
	// Determine current number of elements.
	int numElements = surf.getNumElements();

	// Adjust this vector field.
	setBasedOn(ELEMENT_BASED);
	setGeometry(surf);
	// Compute gradient.
	PiVector[] data  = surf.getElements();// Get element data.
	PdVector[] point = surf.getVertices();// Get vertices data.
	double[] cot = new double[3];		// for cotangents
	PdVector[] e = PdVector.realloc(null, 3, m_dim);// for edges
	PdVector[] vGrad = PdVector.realloc(null, 3, m_dim);// for gradients of hat functions;
	// for each element
	for (int i=0; i<numElements; i++) {
		// Only the first three indices are read, so the element set must hold triangles here.
		int pt[] 	= data[i].m_data;			// indices of vertices
		double A 	= surf.getAreaOfElement(i);	// total area (can be negative)
		// This fills cot with one value per corner of the triangle, in the order pt[0], pt[1],
		// pt[2].
		PuVectorGeom.ctg(cot, point[pt[0]], point[pt[1]], point[pt[2]]);
		// Get edges.
		for(int j = 0; j < 3; j++)
			e[j].sub(point[pt[(j+2)%3]], point[pt[(j+1)%3]]);
		// Compute operator for hat functions.
		for(int j = 0; j < 3; j++) { 
			// Gradient of a hat function: ((cot of the next corner) times (next edge) minus (cot
			// of the following corner) times (that edge)) over 2A. With j=0 this blends e1 and e2
			// with cot[1] and cot[2].
			vGrad[j].blend(cot[(j+1)%3], e[(j+1)%3], -cot[(j+2)%3], e[(j+2)%3]);
			// Dividing by the signed area flips the gradient's direction on elements with the
			// opposite orientation. A zero-area element gives an infinite or NaN result.
			vGrad[j].multScalar(1./(2.*A));
		}
		// Set value at element.
		m_vector[i].setConstant(0.);
		for(int j = 0; j < 3; j++) { 
			// Scaling vGrad[j] in place is only safe because vGrad is rebuilt at the top of every
			// element iteration.
			if(fOrVector != FUNCTION)
				vGrad[j].multScalar(ifVector.m_data[pt[j]]);
			else
				vGrad[j].multScalar(image[pt[j]].m_data[comp]);
			m_vector[i].add(vGrad[j]);
		}
	}
	return true;
}

public void add(PgVectorField vf2) {
	// check argument
	if (vf2 == null) {
		PsDebug.warning("Cannot add vector fields. Argument is null.");
		return;
	}

	// Get minimal size of vector fields.
	int numV = Math.min(getNumVectors(), vf2.getNumVectors());
	for (int j=0; j<numV ; j++) 
		m_vector[j].add(vf2.m_vector[j]);
}

/**
* Get the points where the values of the vector field are defined.
*/
public PdVector[] getVertices() {
	if(m_basePoints == null) {
		PsDebug.warning("missing base points.");
		return null;
	}
	return m_basePoints.getVertices();
}

protected void project(int elemNo) {
	// The projection is skipped for fields of dimension below 3.
	if (m_dim < 3) return;
	// The vertex dimension can differ from m_dim, which is why the basis vectors are resized
	// later.
	int dimP = m_surface.getDimOfVertices();
	if (m_basedOn == ELEMENT_BASED) {
		final double tol = 1.E-10;

		PiVector ee = m_surface.getElement(elemNo);
		int num = ee.getSize();
		// Elements with fewer than three vertices have no plane and are left unchanged.
		if (num < 3) return;
		PdVector[] v = m_surface.getVertices();
		PdVector e1 = new PdVector(dimP);
		PdVector e2 = new PdVector(dimP);
		PdVector n = new PdVector(dimP);
		e1.sub(v[ee.m_data[1]], v[ee.m_data[0]]);
		if (!e1.normalize()) {
			PsDebug.warning("edges degenerated in element set");
			return;
		}
		double scal = 0.;
		int i = 2;
		boolean stop = false;
		// Search a vertex whose edge is not collinear with the first edge.
		do {
			e2.sub(v[ee.m_data[i]], v[ee.m_data[0]]);
			if (!e2.normalize()) {
				PsDebug.warning("edges degenerated in element set");
				return;
			}
			scal = PdVector.dot(e2, e1);
			// A unit edge is collinear with e1 when |dot| equals 1 within the tolerance. For
			// example, dot = -1 means the edge points in the opposite direction.
			stop = Math.abs(Math.abs(scal) - 1) < tol;
			i++;
		} while (stop && i<num);
		if (stop) {
			PsDebug.warning("elements degenerated in element set");
			return;
		}
		// Gram-Schmidt step: remove the e1 part from e2 so that {e1, e2} is an orthonormal basis
		// of the element plane.
		n.copy(e1);
		n.multScalar(scal);
		e2.sub(n);
		e2.normalize();
		// The vector is replaced by the sum of its projections onto e1 and e2, which is its
		// tangential part.
		e1.multScalar(PdVector.dot(e1, m_vector[elemNo]));
		e2.multScalar(PdVector.dot(e2, m_vector[elemNo]));
		// The basis has the vertex dimension. It is cut down to m_dim before being added to a
		// vector of that size.
		e1.setSize(m_dim);
		e2.setSize(m_dim);
		m_vector[elemNo].add(e1, e2);
	} else if (m_basedOn == VERTEX_BASED) {
		// A unit copy is used, so the surface's vertex normal stays unchanged.
		PdVector normal = PdVector.copyNew(m_surface.getVertexNormal(elemNo));
		normal.normalize();
		// The vector is resized to the normal's size so the dot product matches, then restored to
		// m_dim. A larger resize pads with zero entries and a smaller one drops them.
		m_vector[elemNo].setSize(normal.getSize());
		// The normal is scaled by (v·n), so the sub below removes the normal part of the vector.
		normal.multScalar(PdVector.dot(m_vector[elemNo], normal));
		m_vector[elemNo].sub(normal);
		m_vector[elemNo].setSize(m_dim);
	}		
}

/**
* Update of observed objects. Forward notification to PvGeometryIf.
*/
public boolean update(Object event) {
	// Events from the geometry re-sync the vector count before the update is passed on. Control
	// changes are passed on as an update of this field.
	if (event == null) 
		return super.update(event);
	if (event == m_surface) {
		setGeometry(m_surface);
		return super.update(this);
	}
	if (event == m_basePoints) {
		setGeometry(m_basePoints);
		return super.update(this);
	}
	if (event == m_globalVectorSize) {
		return super.update(this);
	} else if (event == m_globalVectorLength) {
		return super.update(this);
	} else if (event == m_globalVectorColor) {
		return super.update(this);
	}
	return super.update(event);
}


/**
* Project vectors from surface (element based) or surface normal (vertex based).
*/
public void makeTangent() {
	if (m_surface == null) {
		PsDebug.warning("missing geometry");
		return;
	}
	if (m_basedOn == VERTEX_BASED && !m_surface.hasVertexNormals()) {
		PsDebug.warning("missing vertex normals");
		return;
	}
	for (int i=0; i<m_numVectors; i++) {
		project(i);
	}
}


/**
* Get global vector color (used for display).
*/
public Color getGlobalVectorColor() {
	return	m_globalVectorColor.getColor();
}


/**
* Set global vector color (used for display).
*/
public void setGlobalVectorColor(Color color) {
	m_globalVectorColor.setColor(color);
	return;
}


/**
* Return  whether VectorField is displayed with its vector colors
*/
public boolean isShowingVectorColors() {
	return m_bShowVectorColors;
}


/**
* Display vector field with individual color per vector
*/
public void showVectorColors(boolean state) {
	m_bShowVectorColors = state;
}


/**
* Provide vector colors array in sufficient size.
*/
public void assureVectorColors() {
	// The color array always follows the allocated capacity, not m_numVectors, so growth or a
	// shrink in capacity reallocates it.
	if((m_vectorColor == null) || (m_vectorColor.length != m_maxNumVectors))
		m_vectorColor	= PdColor.realloc(m_vectorColor, m_maxNumVectors);
}


/**
* Get array of colors.
*/
public Color[] getVectorColors() {
	return m_vectorColor;
}

/**
* Set the array of colors, where initial size must be large enough.
*/
public void setVectorColors(Color[] colors) {
	if(colors == null) {
		m_vectorColor	= null;
		return;
	}
	// A shorter array is rejected and the current colors are kept. A null array removes per-vector
	// colors entirely.
	if(colors.length < m_numVectors) {
		PsDebug.warning("void length of argument array");
		return;
	}
	assureVectorColors();
	PdColor.copy(m_vectorColor, 0, colors, 0, m_numVectors);
}

/**
* Get the number of vectors in the vector field.
*/
public int getNumVectors() {
	return m_numVectors;
}

/**
* Set the number of vectors in the vector field.
* Thereby it creates or deletes enough vectors.
*/
public void setNumVectors(int num) {
	// Growing only reallocates when capacity is exceeded. Shrinking keeps the allocation, so
	// unused vectors stay in the array.
	if(num == m_numVectors) 
		return;
	if (num > m_maxNumVectors) {
		setMaxNumVectors(num);
	}
	m_numVectors = num;
}

/**
* Clone vector field object including new vector and color realization.
*/
public Object clone() {
	// Links to the base geometry are dropped, so the copy has no base until setGeometry is called.
	PgVectorField thisCopy	= (PgVectorField)super.clone();
	if(thisCopy == null)
		return null;

	// Initial pointer to geometry.
	thisCopy.m_basePoints  =  null;
	thisCopy.m_surface     =  null;

	// Duplicate proxies.
	thisCopy.m_globalVectorSize	  = (PuDouble)m_globalVectorSize.clone();
	thisCopy.m_globalVectorLength = (PuDouble)m_globalVectorLength.clone();
	thisCopy.m_globalVectorColor  =   (PdColor)m_globalVectorColor.clone();
	// Be sure that all proxies have  correct parent.
	thisCopy.m_globalVectorSize.setParent(thisCopy);
	thisCopy.m_globalVectorLength.setParent(thisCopy);
	thisCopy.m_globalVectorColor.setParent(thisCopy);

	// Duplicate vectors.
	if (m_vector != null) {
		thisCopy.m_vector	= (PdVector[])P_Vector.clone(m_vector);
	}
	if(m_vectorColor != null) {
		thisCopy.m_vectorColor = (Color[])m_vectorColor.clone();
	}
	
	return thisCopy;
}


/**
* Display each vector field with individual material (thus part of the interface).
*/
public boolean isShowingIndividualMaterial() {
	return m_bShowIndividualMaterial;
}


/**
* Display each vector field with individual material (thus part of the interface).
*/
public void showIndividualMaterial(boolean state) {
	if(m_bShowIndividualMaterial == state)
		return;
	m_bShowIndividualMaterial	= state;
	m_globalVectorColor.setEnabled(state);
	m_globalVectorLength.setEnabled(state);
	m_globalVectorSize.setEnabled(state);
	// When individual material is turned off, the display settings are taken from the surface.
	if(!state && m_surface != null) {
		setGlobalVectorColor(m_surface.getGlobalVectorColor());
		setGlobalVectorLength(m_surface.getGlobalVectorLength());
		setGlobalVectorSize(m_surface.getGlobalVectorSize());
	}
}


/**
* Scale all vectors.
*/
public void multScalar(double a) {
	int numV = getNumVectors();
	for(int i = 0; i <numV; i++)
		m_vector[i].multScalar(a);

	return;
}


/**
* Get description of vector field.<BR>
* Information contained: <BR>
* o generic geometry info from super class<BR>
* o vector information
*/
public String toString() {
	StringBuffer info	= new StringBuffer("");

	// Generate header.
	info.append(super.toString());
	info.append("\t ******* PgVectorField ***********\n");

	// Report data.							 
	info.append("\t m_numVectors = "+m_numVectors+"\n");
	info.append("\t ******* m_vector *******\n");
	if(m_vector != null && m_numVectors > 0) {
		for (int i=0; i<m_numVectors; i++) {
			info.append("\t ["+i+"] = "+m_vector[i].toShortString());
		}
	} else
		info.append("\t m_vector = null");
	
	return info.toString();
}

/**
* Construct empty vector field without underlying geometry.
* @param dim vector dimension.
*/
public PgVectorField(int dim) {
	this(dim, VERTEX_BASED);
}

/**
* Construct empty vector field without underlying geometry.
* @param dim vector dimension.
* @param basedOn vector param is vertex (VERTEX_BASED) or element (ELEMENT_BASED) based.
*/
public PgVectorField(int dim, int basedOn) {
	super(dim);
	setTag(4);	// vector field tag
	m_dimOfVectors = dim;
	m_basedOn = basedOn;
 	// The message numbers only choose the display labels of the material controls.
 	m_globalVectorColor  = new PdColor(PsConfig.getMessage(24050), this);
	m_globalVectorLength = new PuDouble(PsConfig.getMessage(24049), this);	
	m_globalVectorSize   = new PuDouble(PsConfig.getMessage(24048), this);
	m_index = -1;
	// init is only called here for this exact class. Subclasses must call it themselves after
	// their own fields exist.
	if(this.getClass() == PgVectorField.class)
		init();
}
/**
* Paint this vector field using the specified vector field drawing interface.
*/
public void paint(PvGeometryIf render) {
	render.setNumVectors(m_index, m_numVectors, m_dimOfVectors);
	render.setVectors(m_index, m_vector);  
	render.setVectorElementBased(m_index, m_basedOn == ELEMENT_BASED);
	render.showVectorField(m_index, isVisible());
	render.showVectorArrows(m_index, m_bShowVectorArrow);  
	render.setVectorColors(m_index, m_vectorColor);
	render.showVectorColors(m_index, m_bShowVectorColors);
	render.setGlobalVectorColor(m_index, m_globalVectorColor.getColor());
	render.setGlobalVectorLength(m_index, m_globalVectorLength.getValue());
	render.setGlobalVectorSize(m_index, m_globalVectorSize.getValue());
}

/**
* Clear tag, e.g. REMOVE, for a vector at the specified index.
*/
public void clearTagVector(int index, int tag) {
	if(index < 0 || index > m_numVectors-1) {
		PsDebug.warning("index="+index+" out of range");
		return;
	}
	m_vector[index].clearTag(tag);
}

/**
* Return whether vectors are drawn as vector arrows.
*/
public boolean isShowingVectorArrows() {
	return m_bShowVectorArrow;
}

/**
* Set whether vectors are drawn as vector arrows.
*/
public void showVectorArrows(boolean state) {
	m_bShowVectorArrow = state;
}

/**
* Get single vector with specified index.
*/
public PdVector getVector(int index) {
	if(index < 0 || index > m_numVectors-1) {
		PsDebug.warning("index out of range");
		return null;
	}
	return m_vector[index];
}

/**
* Set single vector at specified index.
*/
public boolean setVector(int index, PdVector vector) {
	if(index < 0 || index > m_numVectors-1) {
		PsDebug.warning("index="+index+" out of range");
		return false;
	}
	if(vector == null) {
		PsDebug.warning("missing argument");
		return false;
	}
	m_vector[index].copy(vector);
	return true;
}

/**
* Set single vector of dimension 1 at specified index.
*/
public void setVector(int index, double vx) {
	if(index < 0) {
		PsDebug.warning("index out of range, corrupt argument");
		return;
	}
	// Check dimension of this point and argument.
	if (m_dimOfVectors != 1) {		
		PsDebug.error("wrong vector dimension", this);
		return;
	}
	// Check index range
	if(index > m_numVectors-1) {
		PsDebug.warning("index="+index+" > "+m_numVectors+"=m_numVectors, bad programming style", this);
		// An index past the end makes the field grow to index+1 vectors instead of being rejected.
		setNumVectors(index+1);
	}
	// Copy single vector.
	m_vector[index].set(vx);
}

/**
* Set single vector of dimension 2 at specified index.
*/
public void setVector(int index, double vx, double vy) {
	if(index < 0) {
		PsDebug.warning("index out of range, corrupt argument");
		return;
	}
	// Check dimension of this point and argument.
	if (m_dimOfVectors != 2) {
		PsDebug.error("wrong vector dimension", this);
		return;
	}
	// Check index range
	if(index > m_numVectors-1) {
		PsDebug.warning("index="+index+" > "+m_numVectors+"=m_numVectors, bad programming style", this);
		setNumVectors(index+1);
	}
	// Copy single vector.
	m_vector[index].set(vx, vy);
}

/**
* Set single vector of dimension 3 at specified index.
*/
public void setVector(int index, double vx, double vy, double vz) {
	if(index < 0) {
		PsDebug.warning("index out of range, corrupt argument");
		return;
	}
	// Check dimension of this point and argument.
	if (m_dimOfVectors != 3) {
		PsDebug.error("wrong vector dimension", this);
		return;
	}
	// Check index range
	if(index > m_numVectors-1) {
		PsDebug.warning("index="+index+" > "+m_numVectors+"=m_numVectors, bad programming style", this);
		setNumVectors(index+1);
	}
	// Copy single vector.
	m_vector[index].set(vx, vy, vz);
}

/**
* Interpolate geometry a and geometry b with weight a and b respectively,
* i.e. this = a*geometry a + b*geometry b.
* @return whether blend was possible for this geometry
*/
public boolean blend(double a, PgGeometry gmA, double b, PgGeometry gmB) {
	if (!super.blend(a, gmA, b, gmB))
		return false;

	// Check arguments for compatibility.
	if (!(gmA instanceof PgVectorField) || !(gmB instanceof PgVectorField))	
		return false;
	PgVectorField vfA= (PgVectorField)gmA;
	PgVectorField vfB= (PgVectorField)gmB;
	if (vfA.m_numVectors== 0) {
		PsDebug.warning("missing vectors of first argument");
		return false;
	}
	if (vfA.m_numVectors != vfB.m_numVectors) {
		PsDebug.warning("unequal number of vectors of a and b");
		return false;
	}
	double absA	= Math.abs(a);
	double absB	= Math.abs(b);

	// Determine properties of geometry with biggest weight.
	PgVectorField master = absA > absB ? vfA : vfB;
	m_dimOfVectors 	= master.m_dimOfVectors;
	setVisible(master.isVisible());
	m_bShowVectorArrow	= master.m_bShowVectorArrow;
	m_bShowVectorColors = master.m_bShowVectorColors;

	// Blend material data.
	m_globalVectorColor.blend( absA, vfA.m_globalVectorColor, absB, vfB.m_globalVectorColor);
	m_globalVectorSize.blend(absA,   vfA.m_globalVectorSize,  absB, vfB.m_globalVectorSize);  
	m_globalVectorLength.blend(absA, vfA.m_globalVectorLength,absB, vfB.m_globalVectorLength);
  
	// Adjust number of vectors and their dimension.
	setNumVectors(master.m_numVectors);

	// Update vector values via interpolation with the signed weights.
	if(vfA.m_vector != null && vfB.m_vector != null) {
		for (int i=0; i<m_numVectors; i++) {
			// Vectors use the signed weights a and b. Colors and material settings use the
			// absolute weights.
			m_vector[i].blend(a, vfA.m_vector[i], b, vfB.m_vector[i]);
		}
	}
	// Update vector colors via relative interpolation
	if(vfA.m_vectorColor != null && vfB.m_vectorColor != null) {
		m_vectorColor = PdColor.realloc(m_vectorColor, m_numVectors);
		for (int i=0; i<m_numVectors; i++) {
			m_vectorColor[i] = PdColor.blend(absA, vfA.m_vectorColor[i],  
										absB, vfB.m_vectorColor[i]);
		}
	}

	return true;
}

public void sub(PgVectorField vf2) {
	// check argument
	if (vf2 == null) {
		PsDebug.warning("Cannot subtract vector fields. Argument is null.");
		return;
	}

	// Get minimal size of vector fields.
	int numV = Math.min(getNumVectors(), vf2.getNumVectors());
	PdVector[] v1 = getVectors();
	PdVector[] v2 = vf2.getVectors();
	for (int j=0; j<numV ; j++) 
		v1[j].sub(v2[j]);
}

/**
* Set tag, e.g. REMOVE, for a vector at the specified index.
*/
public void setTagVector(int index, int tag) {
	if(index < 0 || index > m_numVectors-1) {
		PsDebug.warning("index="+index+" out of range");
		return;
	}
	m_vector[index].setTag(tag);
}

/**
* Mark vector with specified index to be removed on next recompute.
*/
public boolean removeVector(int index) {
	if(index < 0 || index > m_numVectors-1) {
		PsDebug.warning("index="+index+" out of range");
		return false;
	}
	// Tag 2 marks the vector for removal. The count is not changed here.
	m_vector[index].setTag(2);	// remove tag
	return true;
}


/**
* Set the geometry associated to the vector field.
* It must be given as a point set.
*/
public void setGeometry(PgPointSet pgPointSet){
	// m_surface is set only for element sets. Plain point sets must be vertex based.
	m_basePoints = pgPointSet;
	int numV = pgPointSet.getNumVertices();
	m_surface = null;
	if (pgPointSet instanceof PgElementSet) {
		m_surface = (PgElementSet)pgPointSet;
		if (m_basedOn == ELEMENT_BASED) numV = m_surface.getNumElements();
	}
	// The count comes from vertices, or from elements when the field is ELEMENT_BASED.
	if (numV != m_numVectors) setNumVectors(numV);
}

/**
* Copy all the data from the specified array (deep copy).
*/
public void copy(PsObject source) {
	// Copy super class data.
	super.copy(source);

	// Check arguments.
	if(source == null) 
		return;
	if(!(source instanceof PgVectorField))
		return;
	PgVectorField another	= (PgVectorField)source;

	m_bShowVectorArrow	= another.m_bShowVectorArrow;
	m_bShowVectorColors	= another.m_bShowVectorColors;
	m_bShowIndividualMaterial   = another.isShowingIndividualMaterial();
	m_globalVectorColor.copy(another.m_globalVectorColor);
	m_globalVectorLength.copy(another.m_globalVectorLength);
	m_globalVectorSize.copy(another.m_globalVectorSize);
	m_basedOn = another.m_basedOn;
	setNumVectors(another.m_numVectors);
	// When the source has no vectors, the array is set to null, even though setNumVectors may have
	// allocated one.
	if (another.m_vector != null) {
		// Get array of new vectors.
		PdVector.copy(m_vector, 0, another.getVectors(), 0, m_numVectors);
	} else
		m_vector	= null;
	if(another.m_vectorColor != null) {
		assureVectorColors();
		PdColor.copy(m_vectorColor, 0, another.getVectorColors(), 0, m_numVectors);
	} else
		m_vectorColor = null;
}

/**
* Get reference to geometry associated with this vector field.
*/
public PgPointSet getGeometry() {
	if (m_surface != null) return m_surface;
	else return m_basePoints;
}


protected void setIndex(int index) {
    this.m_index = index;
}


/**
* Apply modeling matrix of underlying point set to this vector field.
*/
public boolean applyModelingMatrix() {
	if (m_numVectors == 0) return true;

	// Check if underlying geometry is available and has non-zero model matrix.
	if (m_basePoints == null || !m_basePoints.hasModelMatrix()) return false;
	// The model matrix is applied only when the vector dimension equals the vertex dimension.
	if (m_dimOfVectors != m_basePoints.getDimOfVertices()) return false;
	PdMatrix mat = m_basePoints.getModelMatrix();

	// Copy points, apply matrix and copy back
	PdVector src = new PdVector(3);
	PdVector dst = new PdVector(3);
	for(int i = 0; i < m_numVectors; i++) {
		src.copyArray(m_vector[i]);
		dst.leftMultAffin(mat, src, false);
		m_vector[i].copyArray(dst);
	}
	return true;
}

/**
* Mirror geometry with respect to reflection axis.
* The geometry is reflected with respect to the specified 4x4 matrix.
* The matrix is assumed to be a linear transformation containing either a
* rotation, translation, scaling or combination of them.
* <p>
* The normals of the new geometry are either newly computed (specified by first flag),
* required to be flipped normals as in case of orientation changing transformation
* (specified by second flag), or mirrored according to transformation.
* @param mat a 4x4 matrix with which to transform this geometry.
* @param flipit a flag indicating wether the orientations of the elements shall be flipped.
*		  This is necessary for elements.
* @param reflect a flag indicating wethter vertex normals shall be recomputed.
*		  This is cheaper in the case of orientation flip which requires redirection of all vertex normals anyway.
*/
public PgGeometry reflect(PdMatrix mat, boolean flipit, boolean reflect) {
	// Check arguments.
	if(mat == null) {
		PsDebug.warning("missing or wrong transformation matrix mat = "+mat);
		return null;
	}
	int dimOfVectors = getDimOfVectors();
	// Fields of dimension 1 skip this size check and return after the generic reflection, so their
	// vectors are left unchanged.
	if (dimOfVectors != 1 && mat.getSize() != dimOfVectors+1) {
		PsDebug.warning("wrong size of transformation matrix, size = "+mat.getSize());
		return null;
	}
	// Reflect vector field at generic geometry level.
	PgVectorField result	=(PgVectorField)super.reflect(mat, flipit, reflect);
	if (dimOfVectors == 1) return result;

	// Now reflect vectors according to matrix.
	PdVector[] vec  = m_vector;
	PdVector[] dest = result.m_vector;
	for(int i = 0; i < m_numVectors; i++) {
		dest[i].leftMultAffin(mat, vec[i], false);
	}
	return result;
}

/**
* Get raw array of vectors of this field.
*/
public PdVector[]	getVectors()
{
	return m_vector;
}


/**
* Initialize vector field with default values.
*/
public void init() {
	super.init();
	// Initialize fields.
	m_numVectors			= -1;
	m_maxNumVectors		= -1;
	// Both counters start at -1 so that setMaxNumVectors(0) does not stop at its equality check
	// and does allocate empty arrays.
	setMaxNumVectors(0);
	m_bShowVectorArrow	= false;
	m_bShowVectorColors	= false;
	// The flag is set to true first so that showIndividualMaterial(false) sees a change and
	// disables the controls.
	m_bShowIndividualMaterial   = true;
	showIndividualMaterial(false);
	m_globalVectorColor.setColor(Color.yellow);
	m_globalVectorLength.setDefValue(1.0);
	m_globalVectorLength.setDefBounds(0.0,10.0,0.1,1.0);
	m_globalVectorLength.init();
	m_globalVectorSize.setDefValue(1.0);
	m_globalVectorSize.setDefBounds(1.0,10.0,1.0,2.0);
	m_globalVectorSize.init();
}


/**
* Copy the vectors from specified array into vector field.
* Thereby the internal vector array and color array are adjusted if necessary.
* <p>
* Restrictions of use: This method is provided in order to move data which were allocated outside
* some object data storage. It may not be used to build up some internal organized structure.
* This means be aware to destroy all data associated with as e.g. colors.  
*/
public boolean setVectors(PdVector[] array) {
	// Check arguments.
	if(array == null) {
		PsDebug.warning("missing vector array");
		return false;
	}
	if (array.length < m_numVectors) {
		PsDebug.warning("length of vector array smaller than number of vectors");
		return false;
	}
	// With no vectors, nothing is copied and m_dimOfVectors is left as it was.
	if (m_numVectors == 0) return true;
	int dim = array[0].getSize();
	int tmp;
	for (int i=0; i<m_numVectors; i++) {
		tmp = array[i].getSize();
		m_vector[i].setSize(tmp);
		// Once a size differs from that of the first vector, dim stays -1, which marks mixed
		// dimensions.
		if (dim != -1) if (tmp != dim) dim = -1;
	}
	m_dimOfVectors = dim;	
	PdVector.copy(m_vector, 0, array, 0, m_numVectors);

	return true;
}

/**
* Get the dimension of vectors.
* If all vectors have different dimensions, it returns -1.
*/
public int getDimOfVectors() {
	return m_dimOfVectors;
}

/**
* Return maximum number of allocated vectors. 
*/
protected int getMaxNumVectors() {
	return m_maxNumVectors;
}

/**
* Restrict the maximum number of vectors in the vector field.
* This number is only increased if explicitely adding vectors.
*/
public void setMaxNumVectors(int max) {
	if(m_maxNumVectors == max)
		return;
	// The arrays are reallocated to exactly max. If max is below the current count, the count is
	// cut to the new capacity below.
	m_vector	= PdVector.realloc(m_vector, max, m_dimOfVectors);
	if (m_vectorColor!= null)
		m_vectorColor= PdColor.realloc(m_vectorColor, max);
	m_maxNumVectors = max;
	if(m_maxNumVectors < m_numVectors)
		m_numVectors = m_maxNumVectors;
}

/**
* Set the dimension of the vectors in the vector field
* If dimension does not match dimension of already existing vectors a cast is performed.
* In case if wrong size the vector is set to be of zero length.
*/
public void setDimOfVectors(int dim) {
	setDimOfVertices(dim);
	m_dimOfVectors = dim;
	// Every allocated vector is resized, including those beyond m_numVectors.
	for (int i=0; i<m_maxNumVectors; i++){
		m_vector[i].setSize(dim);
	}
}

}
