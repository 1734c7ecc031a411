package jv.objectGui;

import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.PixelGrabber;
import java.net.MalformedURLException;
import java.net.URL;

import jv.object.PsConfig;
import jv.object.PsDebug;

/**
 * Loading of images from files or URLs, and access to their pixels.
 */
public class PsImage {
	/** Name of the image, a file name or URL. */
	protected String	m_name;
	/** Image after loading, or null. */
	protected Image	m_image;

	/** Create an image object for the image with given file name or URL. */
	public PsImage(String name) {
		m_name = name;
	}

	/**
	 * Load the image and wait until it is complete.
	 * @return true if the image was loaded.
	 */
	public boolean loadImage() {
		Image image = getImage(m_name);
		// A failed load also clears an image loaded earlier.
		if (!loadImage(PsConfig.getFrame(), image)) {
			m_image = null;
			return false;
		}
		m_image = image;
		return true;
	}
	/** Get the image after loadImage, or null. */
	public Image getImage() {
		return m_image;
	}

	/**
	 * Get an image which is not yet loaded, from a URL if the name contains a protocol,
	 * or from a file otherwise.
	 */
	public static Image getImage(String name) {
		if (name == null)
			return null;
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		// At least two characters are needed before ":/", so a drive path like "C:/img.gif" (index
		// 1) is read as a file name.
		if (name.indexOf(":/") > 1) {
			try {
				// Toolkit.getImage only creates the image; loading happens later.
				return toolkit.getImage(new URL(name));
			} catch (MalformedURLException e) {
				// try as file name below
			}
		}
		return toolkit.getImage(name);
	}

	/**
	 * Load an image and wait until it is complete.
	 * @param comp component used to track the loading, if null a default component is used.
	 * @return true if the image is complete without error.
	 */
	public static boolean loadImage(Component comp, Image image) {
		if (image == null)
			return false;
		if (comp == null)
			comp = new java.awt.Canvas();
		MediaTracker tracker = new MediaTracker(comp);
		tracker.addImage(image, 0);
		try {
			// Blocks until the image is complete or has failed. An interrupt gives false.
			tracker.waitForID(0);
		} catch (InterruptedException e) {
			return false;
		}
		if (tracker.isErrorID(0))
			return false;
		// A load without error may still lack a size, so both sizes must be positive.
		return image.getWidth(null) > 0 && image.getHeight(null) > 0;
	}

	/** Get all pixels of an image in default RGB format, row by row. */
	public static int [] getPixels(Image image) {
		if (image == null)
			return null;
		int width = image.getWidth(null);
		int height = image.getHeight(null);
		if (width <= 0 || height <= 0)
			return null;
		// scan equals width, so rows are packed and pixel (x, y) is at y*width+x.
		return getPixels(image, 0, 0, width, height, null, 0, width);
	}

	/**
	 * Get the pixels of a rectangle of an image in default RGB format.
	 * @param pix array to fill, allocated if null or too short.
	 * @param off index of the first pixel in pix.
	 * @param scan distance from one row to the next in pix.
	 */
	public static int [] getPixels(Image image, int x, int y, int w, int h, int [] pix, int off, int scan) {
		if (image == null || w <= 0 || h <= 0)
			return pix;
		// The last row needs only w entries, not scan. For example off 0, h 3, scan 10, w 8 needs
		// 0+2*10+8 = 28.
		if (pix == null || pix.length < off+(h-1)*scan+w)
			pix = new int[off+(h-1)*scan+w];
		PixelGrabber grabber = new PixelGrabber(image, x, y, w, h, pix, off, scan);
		try {
			// On interrupt the array is returned as far as it was filled.
			grabber.grabPixels();
		} catch (InterruptedException e) {
			PsDebug.warning("interrupted while grabbing pixels");
		}
		return pix;
	}
}
