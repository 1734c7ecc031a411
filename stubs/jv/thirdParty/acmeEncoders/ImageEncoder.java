// Stand-in for the outside ACME image encoders (Acme.JPM.Encoders, shipped with the original
// viewer library as jv.thirdParty.acmeEncoders, not in this tree): base class which draws an
// AWT image into a buffer and hands the pixels to the concrete encoder.
package jv.thirdParty.acmeEncoders;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

/** Encoder writing an AWT image to an output stream. */
public abstract class ImageEncoder {
	protected Image			m_image;
	protected OutputStream	m_out;

	protected ImageEncoder(Image image, OutputStream out) {
		m_image	= image;
		m_out		= out;
	}
	/** Write the image to the stream. */
	public void encode() throws IOException {
		if (m_image == null || m_out == null)
			throw new IOException("missing image or stream");
		encode(toBufferedImage(m_image));
		m_out.flush();
	}
	/** Write the pixels of the image to the stream. */
	protected abstract void encode(BufferedImage image) throws IOException;

	/** Copy of the image as RGB buffered image; waits until the image is loaded. */
	protected static BufferedImage toBufferedImage(Image image) throws IOException {
		if (image instanceof BufferedImage && ((BufferedImage)image).getType() == BufferedImage.TYPE_INT_RGB)
			return (BufferedImage)image;
		java.awt.MediaTracker tracker = new java.awt.MediaTracker(new java.awt.Canvas());
		tracker.addImage(image, 0);
		try {
			tracker.waitForID(0);
		} catch (InterruptedException e) {
			throw new IOException("interrupted while loading image");
		}
		int w = image.getWidth(null), h = image.getHeight(null);
		if (w <= 0 || h <= 0)
			throw new IOException("image has no size");
		BufferedImage buf = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = buf.createGraphics();
		g.drawImage(image, 0, 0, null);
		g.dispose();
		return buf;
	}
}
