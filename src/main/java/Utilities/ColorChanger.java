/*
 * Callback that a ColorChooser sends when its user finishes picking a color.
 */
package Utilities;

public interface ColorChanger {
	public void colorChangeDone();
}
