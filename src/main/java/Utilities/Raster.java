package Utilities;

import java.awt.Component;
import java.awt.Image;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

/** The ARGB pixels of an image, which can be read, changed, rotated and turned back into an image. */
public class Raster {
	public int width, height;

	private int[] pixels;

	public Raster(Image img) {
		PixelGrabber pg = new PixelGrabber(img, 0, 0, -1, -1, true);
		try {
			pg.grabPixels();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		width = Math.max(pg.getWidth(), 0);
		height = Math.max(pg.getHeight(), 0);
		Object p = pg.getPixels();
		pixels = p instanceof int[] ? (int[]) p : new int[width * height];
	}

	public Raster(int w, int h) {
		width = w;
		height = h;
		pixels = new int[w * h];
	}

	public int getPixel(int x, int y) {
		return pixels[y * width + x];
	}

	public void setPixel(int argb, int x, int y) {
		pixels[y * width + x] = argb;
	}

	public Image toImage(Component c) {
		return c.createImage(new MemoryImageSource(width, height, pixels, 0, width));
	}

	/**
	 * A copy turned by the angle (counter-clockwise on screen) about the centre. With grow the new
	 * raster is large enough to hold all of the turned image, else it keeps this size. Pixels
	 * that come from outside the image are transparent.
	 */
	public Raster rotate(double angle, boolean grow) {
		double cos = Math.cos(angle), sin = Math.sin(angle);
		int w = width, h = height;
		if (grow) {
			w = (int) Math.ceil(Math.abs(width * cos) + Math.abs(height * sin) - 1e-9);
			h = (int) Math.ceil(Math.abs(width * sin) + Math.abs(height * cos) - 1e-9);
		}
		Raster r = new Raster(w, h);
		double cx = (width - 1) / 2.0, cy = (height - 1) / 2.0;
		double ncx = (w - 1) / 2.0, ncy = (h - 1) / 2.0;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				double dx = x - ncx, dy = y - ncy;
				// inverse of a turn that is counter-clockwise on screen (y grows downward)
				int sx = (int) Math.round(cx + dx * cos - dy * sin);
				int sy = (int) Math.round(cy + dx * sin + dy * cos);
				if (sx >= 0 && sx < width && sy >= 0 && sy < height) {
					r.pixels[y * w + x] = pixels[sy * width + sx];
				}
			}
		}
		return r;
	}
}
