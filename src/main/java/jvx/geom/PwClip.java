/*
 * Cuts a polygonal surface along the level set of a user-defined function of the vertex
 * coordinates, keeping the side chosen by m_bPositive. setGeometry stores the geometry to show
 * and, if none is saved yet, a clone that serves as the source. Each clip copies that source into
 * m_geom and tags the vertices on the discarded side. It then splits every element where its edges
 * cross the level, using new interpolated vertices, and finally drops the marked elements and
 * unreferenced vertices. Updates from the workshop, the level or the function re-run the clip; a
 * function change first refits the level's range to the function's values on the saved vertices.
 */
package jvx.geom;

import java.awt.Color;

import jv.function.PuFunction;
import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgVectorField;
import jv.number.PdColor;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.vecmath.PdBary;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.numeric.PnRootFinder;
import jvx.project.PjWorkshop;

/**
 * PwClip clips the active surface at function level.
 */

public class	PwClip extends PjWorkshop
{
	/**
	 * Receives the clip result; it is overwritten from the saved geometry at the start of every
	 * clip.
	 */
	protected PgElementSet m_geom;
	protected PuFunction	m_function;
	protected PuDouble		m_level;
	protected String		m_defaultFunction	= "u*u+v*v+w*w";
	/**
	 * When true, vertices with a value below the level are discarded, so the region where f >=
	 * level remains; when false, the region where f <= level remains.
	 */
	protected boolean		m_bPositive;
	
/**
 * Starts with three variables; setGeometry later resets the variable list to the vertex dimension.
 * init runs here only for this exact class, because subclasses call it themselves.
 */
public PwClip(){
	super(PsConfig.getMessage(48006));
	m_function = new PuFunction(3,1);
	m_function.setVariables(new String[] {"u", "v", "w"});
	m_function.setParent(this);
	m_function.setName(PsConfig.getMessage(45005));
	m_level = new PuDouble(PsConfig.getMessage(54059), this);
	
	if (getClass() == (cachedClass != null ? cachedClass : (cachedClass = classForName("jvx.geom.PwClip"))))
		init();
}
public void clipAtFunction() {
	clipAtFunction(m_level.getValue());
}
public void clipAtFunction(double level) {
	// Every clip starts from the saved geometry, so trying different levels never stacks cuts. The
	// source must be a PgElementSet with current neighbour data, because the edge numbering below
	// reads it.
	PgElementSet geomSave = (PgElementSet)m_geomSave;
	
	// Get some data numbers.
	int dim = geomSave.getDimOfVertices();
	PdVector vertices[] = geomSave.getVertices();
	PiVector elements[] = geomSave.getElements();
	PiVector neighbors[] = geomSave.getNeighbours();
	PdVector elemTex[][] = geomSave.getElementTextures();
	
	if (m_geom == null)
		m_geom = new PgElementSet(dim);
	// After copying, vertex and element indices in m_geom match those of the source arrays, so one
	// index addresses the same item in both.
	m_geom.copy(geomSave);
	
	int	nume		= geomSave.getNumElements();
	int	numv		= geomSave.getNumVertices();

	// reserve space for result vertices, there are as many new vertices as there are edges.
	int edgeNo = 0;
	int[][] edgeNumbers = new int[nume][];
	
	for(int i = 0; i < nume; i++) {
		edgeNumbers[i] = new int[elements[i].getSize()];
	}
	
	// Gives each edge one number shared by both adjacent elements. A slot is numbered when its
	// neighbour index is at most i, that is a boundary (-1) or a lower, already visited element
	// that skipped this slot because its neighbour i was larger. The number is then copied into
	// the neighbour's matching slot. Judging by the pred and succ lookups below, slot k is the
	// edge joining local vertices k+1 and k+2, modulo the element size.
	for(int i = 0; i < nume; i++) {
		int elSize = elements[i].getSize();
		for(int j = 0; j < elSize; j++) {
			if (neighbors[i].m_data[j] <= i) {
				edgeNumbers[i][j] = edgeNo++;
				if (neighbors[i].m_data[j] != -1) {
					int nei  = neighbors[i].m_data[j];
					int idnei = geomSave.getOppVertexLocInd(i, j);
					edgeNumbers[nei][idnei] = edgeNumbers[i][j];
				}
			}
		}
	}
	
	int newVerts = 0;
	// Indexed by edge number: newVer holds the vertex index created on that edge, and a null in
	// nvertices means no crossing has been created on that edge yet.
	int newVer[] = new int[edgeNo];
	PdVector[] nvertices = new PdVector[edgeNo];
	Color      nvcol[] 	 = null;
	if (m_geom.hasVertexColors())	
		nvcol	= new Color[edgeNo];
	PdVector   nvnormals[] 	= null;
	if (m_geom.hasVertexNormals())
		nvnormals = new PdVector[edgeNo];
	PdVector   nvtexture[] 	= null;
	if (m_geom.hasVertexTextures())
		nvtexture = new PdVector[edgeNo];
	PdVector   newElemTex[] = null;
	boolean hasElTex = m_geom.hasElementTextures();
		
	int numVF = 0;
	PdVector fieldVel[][] = null;
	boolean hasVecFieldElem = false;   
	boolean hasVecFieldVert = false;
	numVF = m_geom.getNumVectorFields();
	// Only vertex-based fields need per-edge storage for the new vertices; element-based fields
	// are just resized at the end.
	if (numVF > 0) {
		fieldVel = new PdVector[numVF][];
		for(int i = 0; i < numVF; i++) {
			PgVectorField vf = m_geom.getVectorField(i);
			// basedOn: 1 = on elements, 0 = on vertices
			if (vf.getBasedOn() == PgVectorField.ELEMENT_BASED) {
				hasVecFieldElem = true;
			} else if (vf.getBasedOn() == PgVectorField.VERTEX_BASED) {
				hasVecFieldVert = true;
				fieldVel[i] = new PdVector[edgeNo];
			}
		}
	}

	PiVector  ne	= new PiVector();
	PdBary    bary = new PdBary(2);
	double	funargs[] = new double[1];
	// first mark all vertices in the beginning.
	for(int i = 0; i < numv; i++) {
		m_function.eval(funargs, m_geom.getVertex(i).m_data);
		if ( (funargs[0] < level) && m_bPositive
		   ||(funargs[0] > level) && !m_bPositive) {
			m_geom.setTagVertex(i, 2);
		}
	}
	// Split elements
	for(int i = 0; i < nume; i++) {
		PiVector e = elements[i];
		int size = e.getSize();

		// Reserve enough space for new vertices
		if (ne.getSize() < size*2)
			ne.setSize(size*2);
		if (hasElTex) {
			newElemTex = PdVector.realloc(newElemTex, size*2, m_geom.getDimOfTextures());
		}
		int	nn = 0;	
		for(int j = 0; j < size; j++) {
			int a    = e.getEntry(j);
			
			int an 	 = edgeNumbers[i][j];
			int ndx;
			// pred and succ are the cyclic neighbours of corner j. ndx is left at succ's index and
			// is reused for the texture blend on the succ edge.
			ndx	     = (size+j-1)%size;
			int pred = e.getEntry(ndx);
			ndx	     = (j+1)%size;
			int succ = e.getEntry(ndx);
			
			PdVector pa  = vertices[a];
			// Example walk over triangle A,B,C where only B is tagged: A is kept, B yields points
			// on AB and on BC, and C is kept. The result is the quad A, AB, BC, C.
			if (!m_geom.hasTagVertex(a,2)) {
				// keep vertex a
				if (hasElTex) {
					newElemTex[nn].copyArray(elemTex[i][j]);
				}
				ne.setEntry(nn++, a);
			} else {
				m_geom.getVertex(a).setTag(2);
				PdVector pp = geomSave.getVertex(pred);
				PdVector ps = geomSave.getVertex(succ);
				if (!m_geom.hasTagVertex(pred,2)) {
					int pi =  edgeNumbers[i][(size+j-2)%size]; // pi is the index of new vertex between a and pred(a) in this element
					// Only the first element to reach a shared edge creates the crossing vertex;
					// the neighbouring element reuses its index, so the cut stays connected. New
					// indices follow the numv original vertices.
					if (nvertices[pi] == null) {
						nvertices[pi] = new PdVector(dim);
						newVer[pi] = numv+newVerts; 
						++newVerts;
						// The root finder locates where f equals the level on the segment between
						// pp and pa. The barycentric weights of that point with respect to pa and
						// pp then blend colour, normal, texture and vector values.
						nvertices[pi].set(PnRootFinder.findValue(m_function, pp.m_data, pa.m_data, level));
						PdBary.getBary(bary, nvertices[pi], pa, pp);
						if (nvcol != null) {
							nvcol[pi] = 
							PdColor.blend(bary.m_data[0],m_geom.getVertexColor(a),
										  bary.m_data[1],m_geom.getVertexColor(pred));
						}
						if (nvnormals != null) {
							nvnormals[pi] = PdVector.blendNew(bary.m_data[0],m_geom.getVertexNormal(a),
															  bary.m_data[1],m_geom.getVertexNormal(pred));
						}
						if (nvtexture != null) {
							nvtexture[pi] = PdVector.blendNew(bary.m_data[0],m_geom.getVertexTexture(a),
															  bary.m_data[1],m_geom.getVertexTexture(pred));
						}
						// update vector fields
						if (hasVecFieldVert) {
							for(int k = 0; k < numVF; k++) {
								PgVectorField vf = m_geom.getVectorField(k);
								if (vf.getBasedOn() == PgVectorField.VERTEX_BASED) {
									fieldVel[k][pi] = PdVector.blendNew(bary.m_data[0], vf.getVector(a), bary.m_data[1], vf.getVector(pred));
								}
							}
						}
					}
					// Element textures belong to each element's corners, so they are blended here
					// for every element, even when the shared vertex already exists.
					if (hasElTex) {
						PdBary.getBary(bary, nvertices[pi], pa, pp);
						newElemTex[nn] = 
						PdVector.blendNew(bary.m_data[0],elemTex[i][j],
										  bary.m_data[1],elemTex[i][(size+j-1)%size]);
					}
					ne.setEntry(nn++, newVer[pi]);
				}
				// Handling the pred crossing before the succ crossing keeps the new corners in the
				// element's cyclic order.
				if (!m_geom.hasTagVertex(succ,2)) {
					int pi = edgeNumbers[i][(size+j-1)%size]; // pi is the index of new vertex between a and succ(a) in this element
					if (nvertices[pi] == null) {
						nvertices[pi] = new PdVector(dim);
						newVer[pi] = numv+newVerts; 
						++newVerts;
						nvertices[pi].set(PnRootFinder.findValue(m_function, ps.m_data, pa.m_data, level));
						PdBary.getBary(bary, nvertices[pi], pa, ps);
						if (nvcol != null) {
							nvcol[pi] = 
							PdColor.blend(bary.m_data[0],m_geom.getVertexColor(a),
										  bary.m_data[1],m_geom.getVertexColor(succ));
						}
						if (nvnormals != null) {
							nvnormals[pi] = PdVector.blendNew(bary.m_data[0],m_geom.getVertexNormal(a),
															  bary.m_data[1],m_geom.getVertexNormal(succ));
						}
						if (nvtexture != null) {
							nvtexture[pi] = PdVector.blendNew(bary.m_data[0],m_geom.getVertexTexture(a),
															  bary.m_data[1],m_geom.getVertexTexture(succ));
						}
						// update vector fields
						if (hasVecFieldVert) {
							for(int k = 0; k < numVF; k++) {
								PgVectorField vf = m_geom.getVectorField(k);
								if (vf.getBasedOn() == PgVectorField.VERTEX_BASED) {
									fieldVel[k][pi] = PdVector.blendNew(bary.m_data[0], vf.getVector(a), bary.m_data[1], vf.getVector(succ));
								}
							}
						}
					}
					if (hasElTex) {
						PdBary.getBary(bary, nvertices[pi], pa, ps);
						newElemTex[nn] = 
						PdVector.blendNew(bary.m_data[0],elemTex[i][j],
										  bary.m_data[1],elemTex[i][ndx]);
					}
					ne.setEntry(nn++, newVer[pi]);
				}
			} 
		}
		// Remove elements with too few vertices
		if (nn < 3) {
			PiVector  ne2 = m_geom.getElement(i);
			ne2.setTag(2);
		} else {
			PiVector  ne2 = m_geom.getElement(i);
			// The element's size changes as needed, e.g. a triangle with one tagged corner becomes
			// a quad.
			if (ne2.getSize() != nn)
				m_geom.setDimOfElement(i, nn);
			for(int j = 0; j < nn; j++) {
				ne2.setEntry(j, ne.getEntry(j));
			}
			if (hasElTex) {
				PdVector elemTexC[][] = m_geom.getElementTextures();
				for(int j = 0; j < nn; j++) {
					elemTexC[i][j].copyArray(newElemTex[j]);
				}
			}
		}
	}

	// Update dimensions.
	m_geom.setNumVertices (numv+newVerts);

	// update vertex specifications.
	for(int i = 0; i < edgeNo; i++) {
		if (nvertices[i] == null)
			continue;
		int pi = newVer[i];
		m_geom.setVertex(pi, nvertices[i]);
		if (nvcol != null) {
			m_geom.setVertexColor(pi, nvcol[i]);
		}
		if (nvnormals != null) {
			m_geom.setVertexNormal(pi, nvnormals[i]);
		}
		if (nvtexture != null) {
			m_geom.setVertexTexture(pi, nvtexture[i]);
		}	
	}
	
	// update vector fields
	if (hasVecFieldElem || hasVecFieldVert) {
		for(int i = 0; i < numVF; i++) {
			PgVectorField vf = m_geom.getVectorField(i);
			// Element-based fields are sized to the current element count, which still includes
			// the marked elements.
			if (vf.getBasedOn() == PgVectorField.ELEMENT_BASED) {
				vf.setNumVectors(m_geom.getNumElements());
			} else {
				vf.setNumVectors(m_geom.getNumVertices());
			}
		}
		for(int i = 0; i < edgeNo; i++) {
			if (nvertices[i] == null)
				continue;
			int pi = newVer[i];	
			for(int k = 0; k < numVF; k++) {
				PgVectorField vf = m_geom.getVectorField(k);
				if (vf.getBasedOn() == PgVectorField.VERTEX_BASED) {
					vf.setVector(pi, fieldVel[k][i]);
				}
			}
		}
	}
	
	// Marked elements are removed first, so vertices referenced only by them count as unused.
	// Neighbours are rebuilt last because splitting changed the connectivity.
	m_geom.removeMarkedElements();
	m_geom.removeUnusedVertices();
	m_geom.makeNeighbour();
}
/**
 * Notification method. idle products are noticed by inspector.
 * @param obj PsObject
 */
public boolean update (Object obj){
	if (obj == this){
		clipAtFunction();
		return super.update(this);
	}
	else if (obj == m_level){
		clipAtFunction();
		return super.update(this);
	}
	else if (obj == m_function){
		// The bounds are refitted before clipping, so the level keeps its relative position in the
		// new function's range.
		computeBounds();
		clipAtFunction();
		return super.update(this);
	}
	else return super.update(obj);
}
public void setGeometry(PgGeometry geom){
	super.setGeometry(geom);
	m_geom = (PgElementSet)geom;
	// The clone is made only while no saved geometry exists, so later calls keep clipping the
	// first geometry until the saved copy is replaced.
	if (m_geomSave == null)
		m_geomSave = (PgGeometry) m_geom.clone();
	int dim = m_geom.getDimOfVertices();
	m_function.setNumVariables(dim);
	String[] var = new String[dim];
	// Each supported dimension gets its own variable names and the sum of squares of the
	// coordinates as its default function. Dimensions other than 1 to 4 only get a warning.
	if (dim == 4) {
		var[0] = "u0";
		var[1] = "u1";
		var[2] = "u2";
		var[3] = "u3";
		m_function.setVariables(var);
		setFunction("u0*u0+u1*u1+u2*u2+u3*u3");
	} else if (dim == 3) {
		var[0] = "u";
		var[1] = "v";
		var[2] = "w";
		m_function.setVariables(var);
		setFunction("u*u+v*v+w*w");
	} else if (dim == 2) {
		var[0] = "u";
		var[1] = "v";
		m_function.setVariables(var);
		setFunction("u*u+v*v");
	} else if (dim == 1) {
		var[0] = "u";
		m_function.setVariables(var);
		setFunction("u");
	} else {
		PsDebug.warning("void dimension of geometry, dim = "+String.valueOf(dim));
	}
}

public void		setEnabledPositive(boolean b) {
	m_bPositive = b;
}

private static Class cachedClass;
private static Class classForName(String className) {
	try {
		return (Class.forName(className));
	} catch (ClassNotFoundException e) {
		throw new NoClassDefFoundError(e.getMessage());
	}
}
public String	getFunction(){
	// Returns null when the function holds no expression.
	if (m_function.getNumFunctions() ==0)
		return null;
	return m_function.getExpression();
}
public void setFunction(String str)	{
	m_defaultFunction = new String(str);
	m_function.setExpression(m_defaultFunction);
	computeBounds();
}
private void computeBounds() {
	// p is the level's relative position in its old range. Example: range 0..10 with value 1 gives
	// p = 0.1; if the new range is 2..6, the value becomes 2 + 0.1*4 = 2.4.
	double p = (m_level.getValue() - m_level.getMin())/(m_level.getMax() - m_level.getMin());
	if (m_geom == null)
		return;
	// The range is taken over the saved geometry, because that is what every clip starts from.
	int numVertices = ((PgPointSet)m_geomSave).getNumVertices();
	if (numVertices < 1)
		return;
		
	double min = Double.MAX_VALUE;
	double max = Double.NEGATIVE_INFINITY;
	PdVector vertices[] = ((PgPointSet)m_geomSave).getVertices();
	double val;
	for (int i=0;i<numVertices;i++){
		val = m_function.eval(0, vertices[i].m_data);
		if (val < min)
			min = val;
		if (val > max)
			max = val;
	}
	// A nearly constant function would give an empty range, so it is widened by 1 on each side;
	// e.g. a constant 3 gives 2..4.
	if (max-min < 1e-10) {
		max+=1.0;
		min-=1.0;
	}
	// The fine and coarse steps are one hundredth and one tenth of the range.
	m_level.setBounds(min, max, (max-min)/100.0, (max-min)/10.0);
	m_level.setValue(min+p*(max-min));
}
public void init(){
	super.init();
	m_function.setExpression(m_defaultFunction);
	m_level.setDefBounds(0.,10.0,0.1,1.0);
	m_level.setDefValue(1.0);
	m_level.init();
	// Fitting the bounds needs vertices, so without a geometry the default range 0..10 stays.
	if (m_geom != null)
	computeBounds();
}
public double	getLevel() {
	return m_level.getValue();
}
public void		setLevel(double max) {
	m_level.setValue(max);
}
public boolean isEnabledPositive() {
	return m_bPositive;
}
}
