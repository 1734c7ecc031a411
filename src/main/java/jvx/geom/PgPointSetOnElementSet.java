package jvx.geom;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.project.PgGeometry;
import jv.project.PgGeometryIf;
import jv.vecmath.P_Vector;
import jv.vecmath.PdBary;
import jv.vecmath.PiVector;

/**
 * PgPointSetOnElementSet define vertices on elements of an 
 * element set. For each vertex provide a reference to an 
 * element defined in the element set and provide local barycentric coordinates 
 * within that element type.
 */
public class PgPointSetOnElementSet
	extends PgPointSet {

	protected PgElementSet m_geom;

	// dimOfElements = 3 for triangles
	static protected final int m_dimOfElements = 3;
	protected PdBary[] m_vertexBary;

	/**
	 * Set the i-th vertex to a new position defined by barycentric coordinates 
	 * on an element of the element set.
	 * @param vertexInd index of the vertex to be defined by barycentric coordinates
	 * @param elemInd index of the element of the triangle to which the barycentric 
	 *  coordinates refer.
	 * @param vertexBary barycentric coordinates of the new vertex position
	 */
	public void setVertexBary( int vertexInd, int elemInd, PdBary vertexBary) {
		if( vertexBary == null) {
			PsDebug.warning("Missing bary vector.");
			return;
		}
		// Calls are rejected before any state changes, so an invalid call leaves the vertex and
		// its coordinates as they were.
		if( vertexInd < 0 || vertexInd>=m_numVertices) {
			PsDebug.warning("Vertex index out of bounds: "+vertexInd+".");
			return;
		}
		// With no surface set, only the lower bound on elemInd can be checked.
		if( elemInd<0 || (m_geom != null && elemInd >= m_geom.getNumElements())) {
			PsDebug.warning("Element index out of bounds: "+elemInd+".");
			return;
		}
		
		if( m_geom != null) {
			PiVector elem = m_geom.getElement( elemInd);
			// Only the first three corners are read, which relies on the element set being
			// triangulated, as setGeometry enforces.
			vertexBary.getVertex( m_vertex[vertexInd],
					m_geom.getVertex( elem.m_data[0]),
					m_geom.getVertex( elem.m_data[1]),
					m_geom.getVertex( elem.m_data[2]));
		}
		// The coordinates are stored even when there is no surface, so computeVertices can place
		// the vertex later.
		m_vertexBary[vertexInd].copy( vertexBary);
		m_vertexBary[vertexInd].setElementInd( elemInd);
	}

	/**
	 * Set the i-th vertex using the element index stored in the barycentric coordinates.
	 */
	public void setVertexBary( int vertexInd, PdBary vertexBary) {
		if( vertexBary == null) {
			PsDebug.warning("Missing bary vector.");
			return;
		}
		setVertexBary( vertexInd, vertexBary.getElementInd(), vertexBary);
	}

	public PdBary getVertexBary( int i) {
		if( i < 0 || i >= m_numVertices) {
			PsDebug.warning( "Vertex index out of bounds: "+i+".");
			return null;
		}
		return m_vertexBary[i];
	}
	

	/** Access to element index in list m_vertexBary.
	 * @param vertInd vertex index for which the element index is needed
	 * @return index of element at this vertex, -1 if index out of range.
	 */
	public int getVertexElemInd(int vertInd) {
		if( vertInd < 0 || vertInd >= m_numVertices) {
			PsDebug.warning( "Vertex index out of bounds: "+vertInd+".");
			return -1;
		}
		return m_vertexBary[vertInd].m_elementInd;
	}


	/**
	 * Constructor needs the underlying element set.
	 */
	public PgPointSetOnElementSet(PgElementSet geom) {
		super( geom.getDimOfVertices());
		m_geom = geom;
		// This starts as an empty array; it grows in step with the vertex count through
		// setMaxNumVertices.
		m_vertexBary = new PdBary[0];
		if ( getClass() == PgPointSetOnElementSet.class){
			init();
		}
	}

	public Object clone() {
		PgPointSetOnElementSet cl = (PgPointSetOnElementSet) super.clone();
		if ( cl == null)
			return null;
		if ( m_geom != null)
			cl.setGeometry( m_geom);
		if ( m_vertexBary != null)
			cl.m_vertexBary = (PdBary[]) P_Vector.clone( m_vertexBary);
		return cl;
	}

	public boolean blend( double wa, PgGeometry geoma, double wb, PgGeometry geomb) {
		if( !super.blend( wa, geoma, wb, geomb))
			return false;
		if( geoma instanceof PgPointSetOnElementSet &&
			geomb instanceof PgPointSetOnElementSet) {
			PgPointSetOnElementSet geoa = (PgPointSetOnElementSet) geoma;
			PgPointSetOnElementSet geob = (PgPointSetOnElementSet) geomb;
			int num = geoa.getNumVertices();
			for( int i=0; i<num; i++) {
				// The blended coordinates are written into this object's array.
				m_vertexBary[i].blend( wa, geoa.m_vertexBary[i], wb, geob.m_vertexBary[i]);
			}
			return true;
		}
		return false;
	}


	public void computeVertices() {
		if( m_geom == null) {
			PsDebug.warning("Missing surface.");
			return;
		}
		if( m_numVertices == 0)
			return;
		int elemInd;
		for( int vi=0; vi<m_numVertices; vi++) {
			elemInd = m_vertexBary[vi].getElementInd();
			// An unset element index of -1 stops the loop, so later vertices keep their old
			// positions.
			if( elemInd == -1) {
				PsDebug.warning("Missing element index in vertexBary["+vi+"]");
				break;
			}
			PiVector elem = m_geom.getElement( elemInd);
			m_vertexBary[vi].getVertex( m_vertex[vi],
				m_geom.getVertex( elem.m_data[0]),
				m_geom.getVertex( elem.m_data[1]),
				m_geom.getVertex( elem.m_data[2]));
		}
	}

	public PgElementSet getGeometry() {
		return m_geom;
	}

	public PdBary[] getVertexBary() {
		return m_vertexBary;
	}


	/** Dynamic allocation of additional vertices.
	 * with index greater than or equal  to numVertices.
	 * @param numVertices number of required vertices.
	 */
	public void setMaxNumVertices( int numVertices) {
		if( m_maxNumVertices == numVertices)
			return;
		// With instance sharing, only the count is recorded; the arrays are owned by the shared
		// source.
		if( isEnabledInstanceSharing()) {
			m_maxNumVertices =  numVertices;
			return;
		}
		super.setMaxNumVertices( numVertices);
		// Each new coordinate set has three entries, one per triangle corner.
		m_vertexBary = PdBary.realloc( m_vertexBary, numVertices, m_dimOfElements);
	}

	public boolean merge( PgGeometryIf geom) {
		// The count is taken before super.merge grows the vertex array, because the appended
		// coordinates start at that old index.
		int oldNum = getNumVertices();
		if( !super.merge( geom))
			return false;
		if( !( geom instanceof PgPointSetOnElementSet))
			return false;
		PgPointSetOnElementSet other = (PgPointSetOnElementSet) geom;
		// Coordinates are only meaningful on the same surface object, so identity of the surface
		// is required.
		if( other.m_geom != m_geom)
			return false;
		int newNum = other.getNumVertices();
		PdBary.copy( m_vertexBary, oldNum,
				other.m_vertexBary, 0, newNum);
		return true;
	}

	/**
	 * Set the underlying element set, which must be triangulated.
	 */
	public void setGeometry( PgElementSet geom) {
		// Only triangles are accepted; any other element set leaves the current surface in place.
		if( geom.getDimOfElements() != m_dimOfElements) {
			PsDebug.warning( "Geometry is not triangulated.");
			return;
		}
		m_geom = geom;
	}

	public void setVertexBary( PdBary[] vertexBary) {
		// With sharing, the array is taken by reference with no checks.
		if( m_bInstanceSharing) {
			m_vertexBary = vertexBary;
			return;
		}
		if( vertexBary == null || vertexBary.length == 0) {
			if( m_numVertices != 0) {
				PsDebug.warning( "void length of argument vertexBary array");
				return;
			}
		}
		else if( vertexBary.length <  m_numVertices) {
				PsDebug.warning( "void length of argument vertexBary array");
				return;
		}
		else if( vertexBary[0] == null || (m_geom != null && vertexBary[0].getSize() != m_geom.getDimOfElements())) {
				PsDebug.warning( "wrong dimension at least of first argument vertexBary.");
				return;
		}
		else {
			PdBary.copy( m_vertexBary, 0, vertexBary, 0, m_numVertices);
		}
	}

	public void copy( PsObject obj) {
		super.copy( obj);
		if( obj == null)
			return;
		if( !(obj instanceof PgPointSetOnElementSet))
			return;
		PgPointSetOnElementSet source = (PgPointSetOnElementSet) obj;
		PdBary.copy( m_vertexBary, 0, source.getVertexBary(), 0, m_numVertices);
	}

	public void init() {
		super.init();
	}
}
