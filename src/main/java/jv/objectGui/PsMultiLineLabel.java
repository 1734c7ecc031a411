package jv.objectGui;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Vector;

import jv.object.PsConfig;

/**
 * A label showing text in several lines. The text is split at line breaks, and lines which
 * are wider than the label are wrapped at blanks.
 */
public class PsMultiLineLabel extends Canvas {
	/** Margin around the text in pixels. */
	protected static final int	MARGIN = 2;
	/** Text of the label, lines separated by '\n'. */
	protected String	m_text;
	/** Color of the text, if null the foreground color is used. */
	protected Color	m_textColor;

	public PsMultiLineLabel() {
		this("");
	}
	public PsMultiLineLabel(String text) {
		super();
		// Null is stored as an empty string, so getLines and setText need no null checks.
		m_text = text == null ? "" : text;
		setFont(PsConfig.getFont(PsConfig.FONT_TEXT));
	}

	public String getText() {
		return m_text;
	}
	/** Set the text and redraw the label. */
	public void setText(String text) {
		if (text == null)
			text = "";
		// Unchanged text skips the relayout and repaint.
		if (text.equals(m_text))
			return;
		m_text = text;
		// Invalidate so that the container asks for the new preferred size at its next validation.
		invalidate();
		repaint();
	}
	/** Set the color of the text. */
	public void setTextColor(Color color) {
		m_textColor = color;
		repaint();
	}

	/**
	 * Split the text into lines not wider than the given width, if width is positive.
	 */
	protected String [] getLines(FontMetrics fm, int width) {
		Vector lines = new Vector();
		// Limit -1 keeps trailing empty strings: "a\n" gives the lines "a" and "", and empty text
		// gives one empty line.
		String [] paragraph = m_text.split("\n", -1);
		for (int i=0; i<paragraph.length; i++) {
			String rest = paragraph[i];
			// A width of zero or less turns wrapping off.
			while (width > 0 && fm.stringWidth(rest) > width) {
				int cut = -1;
				// The cut is the last blank whose prefix still fits. A blank at index 0 ends the
				// search without a cut.
				for (int j=rest.indexOf(' '); j>0; j=rest.indexOf(' ', j+1)) {
					if (fm.stringWidth(rest.substring(0, j)) > width)
						break;
					cut = j;
				}
				// If no blank fits, the rest stays one over-wide line and is not cut inside a
				// word.
				if (cut <= 0)
					break;
				lines.addElement(rest.substring(0, cut));
				// The blank at the cut is dropped. With room for seven characters, "aaa bbb ccc"
				// gives "aaa bbb" and then "ccc".
				rest = rest.substring(cut+1);
			}
			lines.addElement(rest);
		}
		String [] res = new String[lines.size()];
		lines.copyInto(res);
		return res;
	}

	public Dimension getPreferredSize() {
		Font font = getFont();
		if (font == null)
			return new Dimension(10, 10);
		FontMetrics fm = getFontMetrics(font);
		// Before the label has a size, the width is 0, so lines are not wrapped and the preferred
		// width is that of the longest paragraph. A width of 100 wraps at 96.
		int width = getSize().width > 0 ? getSize().width-2*MARGIN : 0;
		String [] lines = getLines(fm, width);
		int maxWidth = 0;
		for (int i=0; i<lines.length; i++)
			maxWidth = Math.max(maxWidth, fm.stringWidth(lines[i]));
		return new Dimension(maxWidth+2*MARGIN, lines.length*fm.getHeight()+2*MARGIN);
	}
	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	public void paint(Graphics g) {
		Font font = getFont();
		if (font == null)
			return;
		g.setFont(font);
		g.setColor(m_textColor != null ? m_textColor : getForeground());
		FontMetrics fm = g.getFontMetrics();
		String [] lines = getLines(fm, getSize().width-2*MARGIN);
		// The first baseline lies one ascent below the top margin.
		int y = MARGIN+fm.getAscent();
		for (int i=0; i<lines.length; i++) {
			g.drawString(lines[i], MARGIN, y);
			y += fm.getHeight();
		}
	}
}
