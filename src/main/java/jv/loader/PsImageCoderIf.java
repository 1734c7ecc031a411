package jv.loader;

import java.awt.Image;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Interface of image encoders which write an image into an output stream.
 */
public interface PsImageCoderIf {
	/**
	 * The image and the stream are set before encode is called.
	 */
	public void setImage(Image image);
	public void setOutputStream(FileOutputStream stream);
	/** Encode the image into the output stream. */
	public void encode() throws IOException;
}
