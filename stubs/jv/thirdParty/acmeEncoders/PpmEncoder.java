// Stand-in for the outside ACME PPM encoder (Acme.JPM.Encoders.PpmEncoder, shipped with the
// original viewer library as jv.thirdParty.acmeEncoders, not in this tree): writes binary PPM (P6).
package jv.thirdParty.acmeEncoders;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

/** Writes an image in binary PPM format. */
public class PpmEncoder extends ImageEncoder {
	public PpmEncoder(Image image, OutputStream out) {
		super(image, out);
	}
	protected void encode(BufferedImage image) throws IOException {
		int w = image.getWidth(), h = image.getHeight();
		m_out.write(("P6\n"+w+" "+h+"\n255\n").getBytes("US-ASCII"));
		byte[] row = new byte[3*w];
		for (int y=0; y<h; y++) {
			for (int x=0; x<w; x++) {
				int rgb = image.getRGB(x, y);
				row[3*x]		= (byte)(rgb >> 16);
				row[3*x+1]	= (byte)(rgb >> 8);
				row[3*x+2]	= (byte)rgb;
			}
			m_out.write(row);
		}
	}
}
