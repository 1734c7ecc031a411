// Stand-in for the outside ACME GUI widgets (Acme.GuiUtils and message boxes, shipped with the
// original viewer library as jvx.thirdParty.acmeGui, not in this tree): plain AWT dialogs.
package jvx.thirdParty.acmeGui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/** Helpers of the message boxes. */
public final class GuiUtils {
	private GuiUtils() {}

	/** A notice icon: a white "i" in a blue disc. */
	public static Image noticeIcon(Component comp) {
		return icon(new Color(40, 90, 200), "i");
	}
	/** An error icon: a white "!" in a red disc. */
	public static Image errorIcon(Component comp) {
		return icon(new Color(200, 40, 40), "!");
	}
	/** A question icon: a white "?" in a green disc. */
	public static Image questionIcon(Component comp) {
		return icon(new Color(40, 150, 60), "?");
	}
	private static Image icon(Color color, String sign) {
		BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(color);
		g.fillOval(1, 1, 30, 30);
		g.setColor(Color.white);
		g.setStroke(new BasicStroke(1));
		g.setFont(new Font("Serif", Font.BOLD, 22));
		int w = g.getFontMetrics().stringWidth(sign);
		g.drawString(sign, 16-w/2, 24);
		g.dispose();
		return img;
	}
}
