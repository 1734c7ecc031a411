package jv.project;

import java.awt.Point;

import jv.vecmath.PdVector;

/**
 * Event sent by a display to its camera listeners when the camera is picked or dragged.
 * It carries the camera, the mouse location and the world point under the mouse.
 */
public class PvCameraEvent {
	/** Display which sends the event. */
	protected PvDisplayIf	m_source;
	/** Camera of the display. */
	protected PvCameraIf		m_camera;
	/** Mouse location in the display. */
	protected Point			m_location		= new Point();
	/** World point under the mouse. */
	protected PdVector		m_vertex;

	/** Create a camera event of a display, with points of given dimension. */
	public PvCameraEvent(PvDisplayIf source, int dim) {
		m_source	= source;
		// Vertex storage of the given dimension; setVertex resizes it to the size of its argument.
		m_vertex	= new PdVector(dim);
	}

	public PvDisplayIf getSource() { return m_source; }

	public PvCameraIf getCamera() { return m_camera; }
	public void setCamera(PvCameraIf camera) { m_camera = camera; }

	/**
	 * Returns the event's own Point, so a caller who changes it changes the event.
	 */
	public Point getLocation() { return m_location; }
	public void setLocation(Point location) {
		if (location != null)
			m_location.setLocation(location);
	}

	public PdVector getVertex() { return m_vertex; }
	public void setVertex(PdVector vertex) {
		// Null keeps the previous vertex.
		if (vertex == null)
			return;
		m_vertex.setSize(vertex.getSize());
		m_vertex.copy(vertex);
	}

	/** Viewing direction of the camera, or null if no camera is set. */
	public PdVector getViewDir() {
		if (m_camera == null)
			return null;
		return m_camera.getViewDir();
	}

	/** Position of the camera, or null if no camera is set. */
	public PdVector getPosition() {
		if (m_camera == null)
			return null;
		return m_camera.getPosition();
	}

	/** Interest point of the camera, or null if no camera is set. */
	public PdVector getInterest() {
		if (m_camera == null)
			return null;
		return m_camera.getInterest();
	}
}
