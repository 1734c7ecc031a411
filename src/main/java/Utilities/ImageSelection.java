package Utilities;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JFrame;

/**
 * Image Selection.
 */
public class ImageSelection implements Transferable, ClipboardOwner {

/** The image flavor object. */
private static final DataFlavor[] flavors = { DataFlavor.imageFlavor };
private Image image;
/**
 * Create transferable
 * @param f JFrame
 * @param item Object to transfer
 * @return Transferable transferable object
 */
public Transferable createTransferable(JFrame f, Object item) {
	image = null;
	if (item instanceof Image) {
		image = (Image)item;
		return this;
	}
	// Returns null for anything that is neither an Image nor a Component, so callers must check
	// before placing it on a clipboard.
	if (!(item instanceof JComponent) && !(item instanceof Component)) return null;
	Component c = (Component)item;
	// With no frame an ARGB buffer is used; a zero width or height component makes either creation
	// fail.
	if (f != null) image = f.createImage(c.getSize().width,c.getSize().height);
	else image = new BufferedImage(c.getSize().width,c.getSize().height,BufferedImage.TYPE_INT_ARGB);
	Graphics g = image.getGraphics();
	// Renders the component's current appearance once; later changes are not reflected in the
	// clipboard image.
	c.paint(g);
	return this;
}
/**
 * Get the transfer data.
 * @param flavor The data flavour
 * @return Object
 */
public Object getTransferData( DataFlavor flavor) {
 // Only the image flavor yields data; other flavors return null rather than throwing.
 if ( flavor.equals( flavors[ 0 ]))
   return image;
 else
   return null;
};
/**
 * Get the transfer data flavours.
 * @return DataFlavor
 */
public DataFlavor[] getTransferDataFlavors() {
 return flavors;
};
/**
 * Check whether the data flavour is supported.
 * @param flavor The data flavour
 * @return boolean
 */
public boolean isDataFlavorSupported( DataFlavor flavor) {
 return flavor.equals( flavors[ 0 ]);
};
public void lostOwnership( Clipboard c, Transferable t) {}
}
