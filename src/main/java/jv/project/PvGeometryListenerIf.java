package jv.project;

/**
 * Interface of objects listening to the addition, removal and selection of geometries in a display.
 */
public interface PvGeometryListenerIf {
	public String getName();
	/**
	 * Called when a geometry is added to the display this listener observes.
	 */
	public void addGeometry(PgGeometryIf geom);
	public void removeGeometry(PgGeometryIf geom);
	public void selectGeometry(PgGeometryIf geom);
}
