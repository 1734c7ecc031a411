package DisplayEQ;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

import org.junit.Test;

public class DisplayTest {
	@Test
	public void rendersAFractionToAnImage() {
		Display d = new Display(null);
		BufferedImage frac = (BufferedImage) d.createImage(new JPanel(), "\\frac{1}{2}");
		BufferedImage one = (BufferedImage) d.createImage(new JPanel(), "1");
		// A stacked fraction must come out taller than a single digit.
		assertTrue(frac.getWidth() > 0 && frac.getHeight() > one.getHeight());
		boolean inked = false;
		for (int x = 0; x < frac.getWidth(); x++) {
			for (int y = 0; y < frac.getHeight(); y++) {
				// A nonzero alpha byte means the pixel was drawn on, whatever its colour.
				inked |= (frac.getRGB(x, y) >>> 24) != 0;
			}
		}
		assertTrue(inked);
	}

	@Test
	public void drawsTheToolsArraysAndPlacesThemByMode() {
		BufferedImage img = new BufferedImage(300, 100, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.black);
		Display d = new Display(null);
		info left = d.drawEq(g, null, "\\left[ \\array{1 & 2 \\\\ 3 & 4} \\right]", 10, 60, 14);
		// Placement mode may shift where the array is drawn but must not change its reported
		// width.
		info centred = d.drawEq(g, null, "\\left[ \\array{1 & 2 \\\\ 3 & 4} \\right]", 150, 60, 14, 0);
		assertEquals(left.width, centred.width);
		assertTrue(left.height > 20);
		// Spaces are stripped so only structure is compared; two entries per row give the "cc"
		// column spec.
		assertEquals("\\begin{array}{cc}1&2\\\\3&4\\end{array}", Display.toTeX("\\array{1 & 2 \\\\ 3 & 4}").replace(" ", ""));
		// a matrix as the parser writes it: a row of arrays, one for each of its columns (2 rows of 3)
		assertEquals("\\left[\\begin{array}{ccc}1&2&3\\\\4&5&6\\end{array}\\right]",
				Display.toTeX("\\left[\\array{\\array{1 \\\\ 4} & \\array{2 \\\\ 5} & \\array{3 \\\\ 6}}\\right]").replace(" ", ""));
		// a piecewise function opens a brace that it never closes; a row may start with a brace
		String piecewise = Display.toTeX("\\left\\{\\array{x, & {x>0}\\\\{x^{2}}, & {x<0}\\\\-x, & \\mbox{Otherwise}}");
		assertTrue(piecewise.endsWith("\\right."));
		// Constructing the formula throws on unbalanced TeX, so the closing "\right." is checked
		// here.
		new org.scilab.forge.jlatexmath.TeXFormula(piecewise);
	}
}
