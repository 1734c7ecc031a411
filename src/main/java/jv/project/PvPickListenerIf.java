/*
 * Callbacks through which a display reports picks, drags, vertex marking and geometry selection to
 * a listener.
 */
package jv.project;

import jv.vecmath.PdVector;

/**
 * Interface of objects listening to pick events of a display.
 */
public interface PvPickListenerIf {
	public String getName();
	public void pickInitial(PvPickEvent pos);
	public void pickDisplay(PvPickEvent pos);
	public void dragInitial(PvPickEvent pos);
	public void dragDisplay(PvPickEvent pos);
	public void markVertices(PvPickEvent markBox);
	public void unmarkVertices(PvPickEvent markBox);
	/**
	 * Vertex callbacks take the geometry, vertex index and position directly instead of a
	 * PvPickEvent.
	 */
	public void pickVertex(PgGeometryIf geom, int index, PdVector vertex);
	public void dragVertex(PgGeometryIf geom, int index, PdVector vertex);
	public void selectGeometry(PgGeometryIf geom);
}
