package jv.project;

/**
 * Interface of objects listening to camera events of a display.
 */
public interface PvCameraListenerIf {
	public String getName();
	/**
	 * pickCamera handles the pick and dragCamera the dragging, each with the camera and the point
	 * under the mouse.
	 */
	public void pickCamera(PvCameraEvent event);
	public void dragCamera(PvCameraEvent event);
}
