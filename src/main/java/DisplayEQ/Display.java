package DisplayEQ;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;

import org.scilab.forge.jlatexmath.TeXConstants;
import org.scilab.forge.jlatexmath.TeXFormula;
import org.scilab.forge.jlatexmath.TeXIcon;

/**
 * Draws the equations that the tools write in TeX (fractions, roots, sums, arrays...), handing
 * the typesetting on to JLaTeXMath. A string that does not parse is drawn as plain text.
 */
public class Display {
	private final Object parent;

	private Color foreground = Color.black;

	private static final JLabel PAINTER = new JLabel();

	public Display(Object parent) {
		this.parent = parent;
	}

	public void setForeground(Color c) {
		foreground = c;
	}

	public Image createImage(Component c, String s) {
		return createImage(c, s, foreground);
	}

	/** The equation in the colour on a transparent background. */
	public Image createImage(Component c, String s, Color color) {
		TeXIcon icon = icon(s, c != null && c.getFont() != null ? c.getFont().getSize() + 2 : 14);
		int w = icon != null ? icon.getIconWidth() : 0, h = icon != null ? icon.getIconHeight() : 0;
		if (icon == null) {
			BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
			java.awt.FontMetrics fm = probe.getGraphics().getFontMetrics();
			w = fm.stringWidth(String.valueOf(s));
			h = fm.getHeight();
		}
		BufferedImage img = new BufferedImage(Math.max(w, 1), Math.max(h, 1), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setColor(color);
		if (icon != null) {
			icon.setForeground(color);
			icon.paintIcon(PAINTER, g, 0, 0);
		} else {
			g.drawString(String.valueOf(s), 0, g.getFontMetrics().getAscent());
		}
		g.dispose();
		return img;
	}

	public info drawEq(Graphics g, Component c, String s, int x, int y, int fontSize) {
		return drawEq(g, c, s, x, y, fontSize, -1);
	}

	/**
	 * Draws the equation with its baseline at y: from x on, or with mode 0 centred on x, or with
	 * mode 1 ending at x.
	 */
	public info drawEq(Graphics g, Component c, String s, int x, int y, int fontSize, int mode) {
		TeXIcon icon = icon(s, fontSize);
		if (icon == null) {
			java.awt.FontMetrics fm = g.getFontMetrics();
			int w = fm.stringWidth(String.valueOf(s));
			int left = mode == 0 ? x - w / 2 : mode == 1 ? x - w : x;
			g.drawString(String.valueOf(s), left, y);
			return new info(w, fm.getHeight(), fm.getDescent());
		}
		int w = icon.getIconWidth(), h = icon.getIconHeight(), depth = icon.getIconDepth();
		int left = mode == 0 ? x - w / 2 : mode == 1 ? x - w : x;
		icon.setForeground(g.getColor());
		icon.paintIcon(c != null ? c : PAINTER, g, left, y + depth - h);
		return new info(w, h, depth);
	}

	private static TeXIcon icon(String s, int size) {
		if (s == null) {
			return null;
		}
		try {
			TeXFormula f = new TeXFormula(toTeX(s));
			return f.createTeXIcon(TeXConstants.STYLE_DISPLAY, Math.max(size, 4));
		} catch (Exception e) {
			return null;
		}
	}

	/** Turns the tools' own TeX words (\array{..}, \rem) into the ones JLaTeXMath reads. */
	static String toTeX(String s) {
		StringBuilder out = new StringBuilder();
		int i = 0;
		while (i < s.length()) {
			if (s.startsWith("\\array{", i)) {
				int start = i + 7, depth = 1, j = start;
				while (j < s.length() && depth > 0) {
					char ch = s.charAt(j);
					if (ch == '\\' && j + 1 < s.length()) {
						j += 2;
						continue;
					}
					if (ch == '{') {
						depth++;
					} else if (ch == '}') {
						depth--;
					}
					j++;
				}
				String body = s.substring(start, Math.max(start, j - 1));
				int cols = 1;
				for (String row : body.split("\\\\\\\\")) {
					cols = Math.max(cols, row.split("&", -1).length);
				}
				out.append("\\begin{array}{").append("c".repeat(cols)).append("}").append(toTeX(body)).append("\\end{array}");
				i = j;
			} else if (s.startsWith("\\rem ", i)) {
				out.append("\\mbox{ rem }");
				i += 5;
			} else {
				out.append(s.charAt(i++));
			}
		}
		return out.toString();
	}
}
