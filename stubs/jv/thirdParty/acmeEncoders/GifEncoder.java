// Stand-in for the outside ACME GIF encoder (Acme.JPM.Encoders.GifEncoder, shipped with the
// original viewer library as jv.thirdParty.acmeEncoders, not in this tree); the GIF data is
// written by javax.imageio.
package jv.thirdParty.acmeEncoders;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/** Writes an image in GIF format. */
public class GifEncoder extends ImageEncoder {
	public GifEncoder(Image image, OutputStream out) {
		super(image, out);
	}
	protected void encode(BufferedImage image) throws IOException {
		if (!ImageIO.write(image, "gif", m_out))
			throw new IOException("no GIF writer available");
	}
}
