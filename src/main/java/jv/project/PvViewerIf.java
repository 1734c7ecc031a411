package jv.project;

import java.applet.Applet;
import java.awt.Frame;

import jv.object.PsViewerIf;

/**
 * Interface of viewers which manage projects, displays and panels.
 * The implementation is jv.viewer.PvViewer.
 */
public interface PvViewerIf extends PsViewerIf {
	/** Get the applet the viewer runs in, may be null. */
	public Applet getApplet();
	/** Get the frame the viewer runs in, may be null. */
	public Frame getFrame();
	/** Get the current display. */
	public PvDisplayIf getDisplay();
	/** Create a new display in a frame of its own. */
	public PvDisplayIf newDisplay();
	/** Create a new display with given title, optionally within a frame of its own. */
	public PvDisplayIf newDisplay(String title, boolean bFrame);
	/** Create a new display with given title, optionally within a frame, optionally shown at once. */
	public PvDisplayIf newDisplay(String title, boolean bFrame, boolean bShow);
	/**
	 * Whether the given display belongs to this viewer, for example before removing or selecting
	 * it.
	 */
	public boolean hasDisplay(PvDisplayIf display);
	/**
	 * Removes the display from the viewer. The result tells whether it was removed.
	 */
	public boolean removeDisplay(PvDisplayIf display);
	/** Make the given display the current display of the viewer. */
	public void selectDisplay(PvDisplayIf display);
	/** Make the given geometry the current geometry, e.g. of the control panels. */
	public void setGeometry(PgGeometryIf geometry);
	/** Show the dialog with given id. */
	public boolean showDialog(int id);
	/** Show the panel with given id in the control window. */
	public boolean showPanel(int id);
	/** Release all resources of the viewer. */
	public void destroy();
}
