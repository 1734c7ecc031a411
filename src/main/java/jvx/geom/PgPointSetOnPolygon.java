package jvx.geom;

import jv.geom.PgPointSet;
import jv.geom.PgPolygon;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.project.PgGeometry;
import jv.project.PgGeometryIf;
import jv.vecmath.P_Vector;
import jv.vecmath.PdBary;
import jv.vecmath.PdVector;

/**
 * PgPointSetOnPolygon define vertices on a polygon or 1d piecewise linear curve. 
 * For each vertex provide a reference to an 
 * edge defined in the polygon and provide local barycentric coordinates
 * within that edge. 
 */
public class PgPointSetOnPolygon
	extends PgPointSet {

	protected PgPolygon m_geom;

	// dimOfElements = 2 for line segments
	static protected final int m_dimOfElements = 2;
	protected PdBary[] m_vertexBary;

	/**
	 * Set the i-th vertex to a new position defined by barycentric coordinates 
	 * on an edge of the polygon.
	 * @param vertexInd index of the vertex to be defined by barycentric coordinates
	 * @param elemInd index of the edge to which the barycentric 
	 *  coordinates refer.
	 * @param vertexBary barycentric coordinates of the new vertex position
	 */
	public void setVertexBary( int vertexInd, int elemInd, PdBary vertexBary) {
		if( vertexBary == null) {
			PsDebug.warning("Missing bary vector.");
			return;
		}
		if( vertexInd < 0 || vertexInd>=m_numVertices) {
			PsDebug.warning("Vertex index out of bounds: "+vertexInd+".");
			return;
		}
		// Edge i runs from vertex i to vertex i+1, so edge indices stop one short of the vertex
		// count.
		if( elemInd<0 || (m_geom != null && elemInd >= m_geom.getNumEdges())) {
			PsDebug.warning("Element index out of bounds: "+elemInd+".");
			return;
		}
		
		if( m_geom != null) {
			PdVector p1 = m_geom.getVertex(elemInd);
			// The end vertex wraps to vertex 0, so a closing edge of a closed polygon is reached
			// this way.
			PdVector p2 = m_geom.getVertex((elemInd+1)%m_geom.getNumVertices());

			vertexBary.getVertex( m_vertex[vertexInd], p1, p2);
		}
		// The coordinates are kept even when there is no polygon, so computeVertices can place the
		// vertex later.
		m_vertexBary[vertexInd].copy( vertexBary);
		m_vertexBary[vertexInd].setElementInd( elemInd);
	}

	/**
	 * Set the i-th vertex using the edge index stored in the barycentric coordinates.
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
	 * Constructor needs the underlying polygon.
	 */
	public PgPointSetOnPolygon(PgPolygon geom) {
		super( geom.getDimOfVertices());
		m_geom = geom;
		// dimOfElements = 2 for bary-centric coordinates set.
		m_vertexBary = new PdBary[0];
		if ( getClass() == PgPointSetOnPolygon.class){
			init();
		}
	}

	public Object clone() {
		PgPointSetOnPolygon cl = (PgPointSetOnPolygon) super.clone();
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
		if( geoma instanceof PgPointSetOnPolygon &&
			geomb instanceof PgPointSetOnPolygon) {
			PgPointSetOnPolygon geoa = (PgPointSetOnPolygon) geoma;
			PgPointSetOnPolygon geob = (PgPointSetOnPolygon) geomb;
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
			// An unset index stops the loop, so later vertices keep their old positions.
			if( elemInd == -1) {
				PsDebug.warning("Missing element index in vertexBary["+vi+"]");
				break;
			}
			PdVector p1 = m_geom.getVertex( elemInd);
			PdVector p2 = m_geom.getVertex( (elemInd+1)%m_geom.getNumVertices());
			m_vertexBary[vi].getVertex( m_vertex[vi], p1, p2);
		}
	}

	public PgPolygon getGeometry() {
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
		// Each new coordinate set has two entries, one per end of a segment.
		m_vertexBary = PdBary.realloc( m_vertexBary, numVertices, m_dimOfElements);
	}

	public boolean merge( PgGeometryIf geom) {
		// The count is taken before super.merge, because the appended coordinates start at that
		// old index.
		int oldNum = getNumVertices();
		if( !super.merge( geom))
			return false;
		if( !( geom instanceof PgPointSetOnPolygon))
			return false;
		PgPointSetOnPolygon other = (PgPointSetOnPolygon) geom;
		// The other point set must refer to the same polygon object.
		if( other.m_geom != m_geom)
			return false;
		int newNum = other.getNumVertices();
		PdBary.copy( m_vertexBary, oldNum,
				other.m_vertexBary, 0, newNum);
		return true;
	}

	/**
	 * Set the underlying polygon.
	 */
	public void setGeometry( PgPolygon geom) {
		// No check is made here, unlike the element set version; a null polygon makes
		// computeVertices return early.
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
		else if( vertexBary[0] == null || (m_geom != null && vertexBary[0].getSize() != m_dimOfElements)) {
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
		if( !(obj instanceof PgPointSetOnPolygon))
			return;
		PgPointSetOnPolygon source = (PgPointSetOnPolygon) obj;
		PdBary.copy( m_vertexBary, 0, source.getVertexBary(), 0, m_numVertices);
	}

	public void init() {
		super.init();
	}
}
