package jv.project;

import java.awt.Point;

import jv.vecmath.PdBary;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Event of a pick in a display: the picked point and, if a geometry was hit, the geometry,
 * the indices of the vertex and element, barycentric coordinates, normal and the distance
 * of the point from the eye along the pick ray and from the pick ray.
 * Geometries fill it in intersectionWithLine, the display hands it to its pick listeners.
 */
public class PvPickEvent {
	/** Display where the pick happened. */
	protected Object		m_source;
	/** Pixel location in the display. */
	protected Point		m_location		= new Point();
	/** Picked point in world or model coordinates. */
	protected PdVector	m_vertex;
	/** Index of picked vertex, or -1. */
	protected int			m_vertexInd		= -1;
	/** Index of picked element or polygon, or -1. */
	protected int			m_elementInd	= -1;
	/** Index of the sub triangle or segment within the element, or -1. */
	protected int			m_elementSubInd	= -1;
	/** Geometry which was hit. */
	protected PgGeometryIf	m_geometry;
	/** Barycentric coordinates of picked point within its element. */
	protected PdBary		m_bary;
	/** Normal of the picked element. */
	protected PdVector	m_normal;
	/** Distance of picked point from the eye along the pick ray. */
	protected double		m_distance;
	/** Distance of picked point from the pick ray. */
	protected double		m_horDistance;
	/** Corners of the mark box in display coordinates, (x0,y0,x1,y1). */
	protected PiVector	m_markBox;
	/** Corners of the mark box in world coordinates. */
	protected PdVector[]	m_markBoxWorld;
	/** Base point of the pick ray. */
	protected PdVector	m_viewBase;
	/** Direction of the pick ray. */
	protected PdVector	m_viewDir;

	/** Create a pick event of points of given dimension. */
	public PvPickEvent(int dim) {
		// The event allocates vertex, normal, view base and direction once and owns them. Their
		// setters copy into them, so callers may reuse their own vectors afterwards.
		m_vertex		= new PdVector(dim);
		m_normal		= new PdVector(dim);
		m_viewBase	= new PdVector(dim);
		m_viewDir	= new PdVector(dim);
	}

	public Object getSource() { return m_source; }
	public void setSource(Object display) { m_source = display; }

	public Point getLocation() { return m_location; }
	public void setLocation(Point location) {
		// A null location is ignored and the previous pixel location is kept.
		if (location != null)
			m_location.setLocation(location);
	}

	/** Picked point, the vector is owned by the event. */
	public PdVector getVertex() { return m_vertex; }
	/** Copy the coordinates of the picked point, the dimension is adjusted. */
	public void setVertex(PdVector vertex) {
		if (vertex == null)
			return;
		// Passing the event's own vector, as returned by getVertex(), needs no copy.
		if (vertex == m_vertex)
			return;
		// Resizing first lets a vertex whose dimension differs from the constructor's be copied in
		// full.
		m_vertex.setSize(vertex.getSize());
		m_vertex.copy(vertex);
	}

	public int getVertexInd() { return m_vertexInd; }
	public void setVertexInd(int ind) { m_vertexInd = ind; }

	public int getElementInd() { return m_elementInd; }
	public void setElementInd(int ind) { m_elementInd = ind; }

	public int getElementSubInd() { return m_elementSubInd; }
	public void setElementSubInd(int ind) { m_elementSubInd = ind; }

	public PgGeometryIf getGeometry() { return m_geometry; }
	public void setGeometry(PgGeometryIf geom) { m_geometry = geom; }

	public PdBary getBary() { return m_bary; }
	/**
	 * Unlike vertex and normal, the bary is kept by reference, so later changes by the caller show
	 * in the event.
	 */
	public void setBary(PdBary bary) { m_bary = bary; }

	public PdVector getNormal() { return m_normal; }
	public void setNormal(PdVector normal) {
		if (normal == null)
			return;
		m_normal.setSize(normal.getSize());
		m_normal.copy(normal);
	}

	public double getDistance() { return m_distance; }
	public void setDistance(double dist) { m_distance = dist; }

	public double getHorDistance() { return m_horDistance; }
	public void setHorDistance(double dist) { m_horDistance = dist; }

	/**
	 * Mark boxes are kept by reference, not copied.
	 */
	public void setMarkBox(PiVector box) { m_markBox = box; }

	public void setMarkBoxWorld(PdVector[] box) { m_markBoxWorld = box; }

	public void setViewBase(PdVector base) {
		if (base == null)
			return;
		// Resizing lets the stored pick ray take the dimension of the given base.
		m_viewBase.setSize(base.getSize());
		m_viewBase.copy(base);
	}

	public PdVector getViewDir() { return m_viewDir; }
	public void setViewDir(PdVector dir) {
		if (dir == null)
			return;
		m_viewDir.setSize(dir.getSize());
		m_viewDir.copy(dir);
	}

	public String toString() {
		return "PvPickEvent[vertex=" + m_vertex + ", vertexInd=" + m_vertexInd
			+ ", elementInd=" + m_elementInd + ", distance=" + m_distance + "]";
	}
}
