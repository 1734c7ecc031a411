package jvx.geom;

import jv.geom.PgElementSet;
import jv.geom.PgPolygonSet;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.project.PgGeometry;
import jv.project.PgGeometryIf;
import jv.vecmath.P_Vector;
import jv.vecmath.PdBary;
import jv.vecmath.PiVector;

/**
 * PgPolygonSetOnElementSet PolygonSet on an ElementSet (usually
 * triangulated surface).
 * Each vertex is given by barycentric coordinates within an element
 * of the underlying ElementSet.
 *
 * @see		PgPolygonSet
 * @see		PgPolygonOnElementSet
 */
public class PgPolygonSetOnElementSet extends PgPolygonSet {

	/**
	 * Underlying geometry.
	 */
	protected PgElementSet m_geom;

	/**
	 * Required dimension of elements of the underlying geometry.
	 */
	protected static final int m_dimOfElements = 3;

	/**
	 * Vertex interpolation coefficients with respect to vertices of
	 * associated ElementSet elements.
	 */
	protected PdBary m_vertexBary[];

	/**
	 * Clone a PgPolygonSetOnElementSet.
	 */
	public Object clone() {
		PgPolygonSetOnElementSet clone = (PgPolygonSetOnElementSet)super.clone();
		if (clone == null) return null;
		if (m_geom != null) {
			// setGeometry rejects non-triangle sets, but m_geom already passed that check or was
			// set by the constructor; the clone shares the same element set rather than copying
			// it.
			clone.setGeometry(m_geom);
		}
		if (m_vertexBary != null) {
			clone.m_vertexBary = (PdBary[])P_Vector.clone(m_vertexBary);
		}
		return clone;
	}

	/**
	 * Constructor on given element set, using its vertex dimension.
	 */
	public  PgPolygonSetOnElementSet(PgElementSet geom) {
		// The one-argument constructor calls geom.getDimOfVertices(), so geom must not be null
		// here.
		this(geom, geom.getDimOfVertices());
	}

	/**
	 * Constructor on given element set with given dimension of vertices.
	 */
	public PgPolygonSetOnElementSet(
		PgElementSet	geom,
		int				dimensionOfVertices
	) {
		super(dimensionOfVertices);
		m_geom			= geom;
		m_vertexBary	= new PdBary[0];
		// init runs only for this exact class, so a subclass constructor has to call init itself
		// after setting up its own fields.
		if (getClass() == PgPolygonSetOnElementSet.class) {
			init();
		}
	}

	/**
	 * Initialize  class.
	 * Set default values.
	 */
	public void init() {
		super.init();
	}

	/**
	 * Return the geometry.
	 */
	public PgElementSet getGeometry() {
		return m_geom;
	}

	/**
	 * Set the geometry.
	 */
	public void setGeometry(PgElementSet geom) {
		// Only triangle elements are accepted, because vertex positions are interpolated from
		// exactly three element vertices. On failure the old geometry stays in place, and a null
		// geom throws.
		if (geom.getDimOfElements() != m_dimOfElements) {
			PsDebug.warning("Geometry is not triangulated.");
			return;
		}
		m_geom = geom;
	}

	/**
	 * Return all vertex-bary coordinates array.
	 */
	public PdBary[] getVertexBary() {
		return m_vertexBary;
	}

	/**
	 * Return a single vertex-bary coordinates.
	 */
	public PdBary getVertexBary(int i) {
		if ((i < 0) || (i >= m_numVertices)) {
			PsDebug.warning("Vertex index out of bounds: " + i + ".");
			return null;
		}
		return m_vertexBary[i];
	}

	/**
	 * Set a vertex-bary coordinates. The corresponding vertex
	 * coordinates are re-computed out of the given barycentric
	 * coordinates and element index.
	 */
	public void setVertexBary(int i, int elemInd, PdBary vertexBary) {
		if (vertexBary == null) {
			PsDebug.warning("Missing bary vector.");
			return;
		}
		if ((i < 0) || (i >= m_numVertices)) {
			PsDebug.warning("Vertex index out of bounds: " + i + ".");
			return;
		}
		// With no geometry only a negative element index is rejected; the barycentric data is
		// stored without recomputing the vertex.
		if ((elemInd < 0) || (m_geom != null) && (elemInd >= m_geom.getNumElements())) {
			PsDebug.warning("Element index out of bounds: " + elemInd + ".");
			return;
		}
		if (m_geom != null) {
			// Recompute vertex coordinates.
			PiVector element = m_geom.getElement(elemInd);
			vertexBary.getVertex(
				m_vertex[i],
				m_geom.getVertex(element.m_data[0]),
				m_geom.getVertex(element.m_data[1]),
				m_geom.getVertex(element.m_data[2])
			);
		}
		// The slot at i must already hold a PdBary, and setMaxNumVertices allocates it. The
		// element index given here overrides the one inside vertexBary.
		m_vertexBary[i].copy(vertexBary);
		m_vertexBary[i].setElementInd(elemInd);
	}

	/**
	 * Set a vertex-bary coordinates. The corresponding vertex
	 * coordinates are re-computed out of the given barycentric
	 * coordinates and element index.
	 */
	public void setVertexBary(int i, PdBary vertexBary) {
		if (vertexBary == null) {
			PsDebug.warning("Missing bary vector.");
			return;
		}
		// The element index is taken from the bary vector itself, so it must already be set.
		setVertexBary(i, vertexBary.getElementInd(), vertexBary);
	}

	/**
	 * Return a single vertex-element index. This is the index in the
	 * associated ElementSet, which identifies the Element this vertex
	 * belongs to.
	 */
	public int getVertexElemInd(int elementIndex) {
		if ((elementIndex < 0) || (elementIndex >= m_numVertices)) {
			PsDebug.warning("Vertex index out of bounds: " + elementIndex + ".");
			return -1;
		}
		// The parameter is a vertex index, and the result is the element index stored for that
		// vertex.
		return m_vertexBary[elementIndex].m_elementInd;
	}

	/**
	 * Merge all data of the given geometry to this geometry.
	 * @param geomIf the given geometry.
	 * @return true if merge was done.
	 */
	public boolean merge(PgGeometryIf geomIf) {
		// The old count is read before super.merge appends vertices, so that the new bary data
		// lands directly after the existing vertices. For example, with 5 old and 3 new vertices,
		// entries 5 to 7 are filled.
		int oldNumVertices = getNumVertices();
		if (!super.merge(geomIf)) return false;
		if (!(geomIf instanceof PgPolygonSetOnElementSet)) return false;
		PgPolygonSetOnElementSet geom = (PgPolygonSetOnElementSet)geomIf;
		// By this point super.merge has already appended the vertices. A later false return leaves
		// them in place with no bary data filled in.
		if (geom.m_geom != m_geom) return false;
		int numNewVertices = geom.getNumVertices();
		PdBary.copy(m_vertexBary, oldNumVertices,
			geom.m_vertexBary, 0, numNewVertices);
		return true;
	}

	/**
	 * Copy all contents from given geometry.
	 * @param object copies from given parameter to this geometry.
	 */
	public void copy(PsObject object) {
		super.copy(object);
		if (object == null) return;
		if (!(object instanceof PgPolygonSetOnElementSet)) return;
		PgPolygonSetOnElementSet c = (PgPolygonSetOnElementSet)object;
		// Local fields.
		PdBary.copy(m_vertexBary, 0, c.m_vertexBary, 0, m_numVertices);
	}

	/**
	 * Change vertex array dimension.
	 */
	public void setMaxNumVertices(int maxNumVertices) {
		if (m_maxNumVertices == maxNumVertices ) {
			return;
		}
		// While instances are shared, only the count changes and m_vertexBary keeps its old
		// length.
		if (isEnabledInstanceSharing()) {
			// If instances are shared no array fields of this object must be touched.
			m_maxNumVertices = maxNumVertices;
			return;
		}
		super.setMaxNumVertices(maxNumVertices);
		// Each bary entry holds 3 coefficients, one per triangle vertex.
		m_vertexBary		= PdBary.realloc(m_vertexBary, maxNumVertices, 3);
	}

	/**
	 * Add a polygon living on the same element set, including its
	 * barycentric vertex coordinates.
	 * @return	index of the new polygon, or -1 if not successful.
	 */
	public int addPolygonBary(PgPolygonOnElementSet polygon) {
		if (polygon == null) {
			PsDebug.warning("polygon is null");
			return -1;
		}
		if (polygon.getGeometry() != m_geom) {
			PsDebug.warning("Polygon live on a different element set.");
			return -1;
		}

		int oldNumVertices = m_numVertices;
		// merge runs on the converted plain polygon set, so it returns false at the instanceof
		// check. For that reason the bary coordinates are copied here instead.
		merge(PgPolygonSet.convert(polygon));
		PdBary.copy(m_vertexBary, oldNumVertices,
			polygon.getVertexBary(), 0, polygon.getNumVertices());
		return m_numPolygons - 1;
	}

/** recompute the vertices out of the bary vertices */
	public void computeVertices(){
		if(m_geom==null) {
			PsDebug.warning("Missing surface.");
			return;
		}
		if(m_numVertices==0) return;
		for(int i=0; i<m_numVertices; i++) {
			int trianInd = m_vertexBary[i].getElementInd();
			// The loop stops at the first vertex with no element, so later vertices keep their old
			// positions.
			if(trianInd==-1){
				PsDebug.warning("Missing element index in vertexBary[" + i + "]");
				return;
			}
			PiVector triangle = m_geom.getElement( trianInd);
			m_vertexBary[i].getVertex(
				m_vertex[i],
				m_geom.getVertex(triangle.m_data[0]),
				m_geom.getVertex(triangle.m_data[1]),
				m_geom.getVertex(triangle.m_data[2])
			);
		}
	}


/**
 * Blend the two given geometries and store the result into this geometry.
 * @param d1 blending parameter for geom1.
 * @param d2 blending parameter for geom2.
 * @param geom1 first geometry.
 * @param geom2 second geometry.
 * @return true on success.
 */
public boolean blend(double d1, PgGeometry geom1, double d2, PgGeometry geom2) {
	// The bary data of pgg1 and pgg2 is blended into this geometry's
	// m_vertexBary. pgg2 must have at least as many vertices as pgg1.
	if (!super.blend(d1,geom1,d2,geom2)) return false;
	if (!(geom1 instanceof PgPolygonSetOnElementSet)) return false;
	if (!(geom2 instanceof PgPolygonSetOnElementSet)) return false;
	boolean result = true;
	PgPolygonSetOnElementSet pgg1 = (PgPolygonSetOnElementSet)geom1;
	PgPolygonSetOnElementSet pgg2 = (PgPolygonSetOnElementSet)geom2;
	// Blend vertex bary coordinates.
	int numVertices = pgg1.getNumVertices();
	for (int i=0; i<numVertices; i++) {
		m_vertexBary[i].blend(
			d1, pgg1.m_vertexBary[i],
			d2, pgg2.m_vertexBary[i]
		);
	}
	return result;
}
}
