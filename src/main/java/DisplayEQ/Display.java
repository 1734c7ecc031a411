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

	/**
	 * A shared component passed to paintIcon when no component is given.
	 */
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
		// The size is the component's font size + 2, or 14 without a component or font.
		TeXIcon icon = icon(s, c != null && c.getFont() != null ? c.getFont().getSize() + 2 : 14);
		int w = icon != null ? icon.getIconWidth() : 0, h = icon != null ? icon.getIconHeight() : 0;
		// For a null or unparseable string, the size comes from the default font of a scratch
		// image. String.valueOf draws null as "null".
		if (icon == null) {
			BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
			java.awt.FontMetrics fm = probe.getGraphics().getFontMetrics();
			w = fm.stringWidth(String.valueOf(s));
			h = fm.getHeight();
		}
		// At least 1 x 1, because BufferedImage rejects zero sizes.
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

	/**
	 * Mode -1 draws left-aligned, starting at x.
	 */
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
		// The icon top is y + depth - height, so the baseline lands on y. Height 20 and depth 5 at
		// y = 100 put the top at 85.
		icon.paintIcon(c != null ? c : PAINTER, g, left, y + depth - h);
		return new info(w, h, depth);
	}

	private static TeXIcon icon(String s, int size) {
		if (s == null) {
			return null;
		}
		try {
			TeXFormula f = new TeXFormula(toTeX(s));
			// The size is never below 4.
			return f.createTeXIcon(TeXConstants.STYLE_DISPLAY, Math.max(size, 4));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Turns the tools' own TeX words into the ones JLaTeXMath reads: \array{..} becomes an array
	 * environment, and \rem a word. A matrix comes as a row of arrays, one for each of its columns
	 * (the parser keeps matrices column by column), and is set with those arrays as its columns.
	 */
	static String toTeX(String s) {
		StringBuilder out = new StringBuilder();
		int i = 0;
		while (i < s.length()) {
			if (s.startsWith("\\array{", i)) {
				// j is just past the closing brace. Math.max keeps the body empty when the string
				// ends right after "\array{", where j - 1 would fall before the body.
				int j = close(s, i + 7);
				String body = s.substring(i + 7, Math.max(i + 7, j - 1));
				java.util.List<String> cells = split(body, "&");
				boolean matrix = true;
				for (String c : cells) {
					c = c.trim();
					// The array is a matrix only when every cell is a whole \array{..} group.
					matrix &= c.startsWith("\\array{") && close(c, 7) == c.length();
				}
				java.util.List<java.util.List<String>> rows = new java.util.ArrayList<java.util.List<String>>();
				if (matrix) {
					for (String c : cells) {
						c = c.trim();
						// Each inner array is one column, and its \\ parts are spread over the
						// rows. "\array{\array{1\\3}&\array{2\\4}}" gives rows "1 & 2" and "3 &
						// 4".
						java.util.List<String> col = split(c.substring(7, c.length() - 1), "\\\\");
						for (int r = 0; r < col.size(); r++) {
							if (rows.size() <= r) rows.add(new java.util.ArrayList<String>());
							rows.get(r).add(col.get(r));
						}
					}
				} else {
					for (String r : split(body, "\\\\")) {
						rows.add(split(r, "&"));
					}
				}
				// The column spec follows the widest row, with at least one column.
				int cols = 1;
				for (java.util.List<String> r : rows) {
					cols = Math.max(cols, r.size());
				}
				out.append("\\begin{array}{").append("c".repeat(cols)).append("}");
				for (int r = 0; r < rows.size(); r++) {
					for (int c = 0; c < rows.get(r).size(); c++) {
						// Cells are converted recursively, so nested arrays and \rem inside them
						// are handled too.
						out.append(c > 0 ? " & " : "").append(toTeX(rows.get(r).get(c)));
					}
					out.append(r < rows.size() - 1 ? " \\\\ " : "");
				}
				out.append("\\end{array}");
				// Scanning resumes after the closing brace of the whole group.
				i = j;
			} else if (s.startsWith("\\rem ", i)) {
				out.append("\\mbox{ rem }");
				i += 5;
			} else {
				out.append(s.charAt(i++));
			}
		}
		// a brace opened with \left and never closed (a piecewise function) gets an empty \right
		int open = out.toString().split("\\\\left", -1).length - out.toString().split("\\\\right", -1).length;
		for (int k = 0; k < open; k++) {
			out.append("\\right.");
		}
		return out.toString();
	}

	/** The index just past the brace that closes the group whose text starts at start. */
	private static int close(String s, int start) {
		int depth = 1, j = start;
		while (j < s.length() && depth > 0) {
			char ch = s.charAt(j);
			// The backslash and the next character are skipped together, so \{ and \} do not
			// change the depth.
			if (ch == '\\' && j + 1 < s.length()) {	// an escape or a row break \\ is one token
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
		// This is s.length() when the group is never closed.
		return j;
	}

	/** The parts of s between the separators that stand outside any braces. */
	private static java.util.List<String> split(String s, String sep) {
		java.util.List<String> parts = new java.util.ArrayList<String>();
		int depth = 0, from = 0;
		for (int k = 0; k < s.length(); k++) {
			char ch = s.charAt(k);
			// The separator test comes before the escape test, so a "\\" separator is found rather
			// than skipped as an escape.
			if (depth == 0 && s.startsWith(sep, k)) {
				parts.add(s.substring(from, k));
				// Jumps over the whole separator, which is two characters for "\\".
				k += sep.length() - 1;
				from = k + 1;
			} else if (ch == '\\' && k + 1 < s.length()) {
				k++;
			} else if (ch == '{') {
				depth++;
			} else if (ch == '}') {
				depth--;
			}
		}
		// The last part is always added; an empty string gives one empty part.
		parts.add(s.substring(from));
		return parts;
	}
}
