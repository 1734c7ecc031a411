package Utilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JFrame;

/** Paints a component into an image and encodes it as a GIF, one char per byte. */
public class GifEncoder {
	public static String encodeAsString(JFrame frame, Component c) {
		int w = c.getWidth(), h = c.getHeight();
		if (w <= 0 || h <= 0) {
			return null;
		}
		Image img = frame != null ? frame.createImage(w, h) : null;
		BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics g = bi.getGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, w, h);
		if (img != null) {
			Graphics ig = img.getGraphics();
			c.paint(ig);
			ig.dispose();
			g.drawImage(img, 0, 0, null);
		} else {
			c.paint(g);
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			if (!ImageIO.write(bi, "gif", out)) {
				return null;
			}
			return out.toString("ISO-8859-1");
		} catch (IOException e) {
			return null;
		}
	}
}
