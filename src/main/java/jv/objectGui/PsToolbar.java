package jv.objectGui;

import java.awt.Component;
import java.awt.Image;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;

import jv.object.PsConfig;

/**
 * Access to the toolbar icons. All icons are stored side by side in one image strip,
 * see PsConfig.getImageToolbar(), each icon of size ICON_SIZE x ICON_SIZE.
 */
public class PsToolbar {
	/** Width and height of an icon in pixels. */
	public static final int	ICON_SIZE = 16;
	/** Image strip of all icons, loaded on first use. */
	private static Image		m_strip;
	/** Flag whether loading the strip was tried. */
	private static boolean		m_bTried;

	/**
	 * Get the icon with given index from the icon strip.
	 * @return icon image, or null if the strip is not available or the index out of range.
	 */
	public static Image getImage(Component comp, int index) {
		// Loading is tried only once. After a failed load, later calls return null without
		// retrying.
		if (!m_bTried) {
			m_bTried = true;
			Image strip = PsImage.getImage(PsConfig.getCodeBase()+PsConfig.getImageToolbar());
			if (PsImage.loadImage(comp, strip))
				m_strip = strip;
		}
		// Icon 3 covers pixels 48 to 63, so the strip must be at least 64 wide. A width not yet
		// known is reported as -1 and also gives null.
		if (m_strip == null || index < 0 || (index+1)*ICON_SIZE > m_strip.getWidth(null))
			return null;
		// The crop height is cut down to the strip height when the strip is lower than an icon.
		CropImageFilter filter = new CropImageFilter(index*ICON_SIZE, 0, ICON_SIZE, Math.min(ICON_SIZE, m_strip.getHeight(null)));
		return comp.createImage(new FilteredImageSource(m_strip.getSource(), filter));
	}
}
