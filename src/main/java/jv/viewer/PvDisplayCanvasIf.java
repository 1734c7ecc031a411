package jv.viewer;

/**
 * Interface of an alternative render canvas which draws the content of a display.
 */
public interface PvDisplayCanvasIf {
	/** Tell the canvas which display it renders. */
	public void setDisplay(PvDisplay display);
}
