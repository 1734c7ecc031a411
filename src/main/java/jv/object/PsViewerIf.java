package jv.object;

import java.awt.event.KeyListener;

/**
 * Interface of viewers which are able to export their content into files.
 * A viewer also listens to keys of its windows.
 */
public interface PsViewerIf extends KeyListener {
	/** Export the current content of given type into a file. */
	public void export(int type, String fileName);
	/** Export the current content of given type into a file using the given image size. */
	public void export(int type, String fileName, int width, int height);
}
