package Utilities;

import java.awt.Color;

/** Transparent - allows to set the allowTransparency flag and provides
 * support for transparent component.
*/
public class Transparent{
	public static boolean allowTransparent = true;
	/** Returns the color with a half transparent alpha channel when
	 * transparency is allowed, otherwise the color itself.
	*/
	public static final Color On(Color c) {
		// Keeps RGB and sets alpha to 0x80, about half opaque.
		if(allowTransparent)
			return new Color(
			c.getRGB()&(0xFFFFFF)
				| (0x80 << 24),
				true); // has alpha flag
		else return c;
	}
	/**
	 * Set the alpha channel of the color to the specified value
	*/
	public static final Color setAlpha(Color c, int alpha) {
		// Alpha is expected in 0..255; larger values spill past the top byte of the int.
		return new Color(
			c.getRGB()&(0xFFFFFF)
				| (alpha << 24),
			true); // has alpha flag
	}
}
