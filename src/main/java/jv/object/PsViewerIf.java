package jv.object;

/**
 * Interface of viewers which are able to export their content into files.
 */
public interface PsViewerIf {
	/** Export the current content of given type into a file. */
	public void export(int type, String fileName);
	/** Export the current content of given type into a file using the given image size. */
	public void export(int type, String fileName, int width, int height);
}
