package jv.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import org.junit.Test;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.vecmath.PdMatrix;

/** The renderer cuts geometries at the clip bounds and draws labels at their size, also with z-buffer. */
public class PvGeometryTest {
	/** Parallel projection of [-5,5]^2 onto 100x100 pixels. */
	private static PdMatrix screen() {
		// Maps x to 10x+50 and y to -10y+50, so -5 goes to pixel 0, 5 to pixel 100, and y grows
		// upward; x=-1 lands on 40, x=1 on 60.
		PdMatrix m = new PdMatrix(4);
		m.setIdentity();
		m.m_data[0][0] = 10.;	m.m_data[0][3] = 50.;
		m.m_data[1][1] = -10.;	m.m_data[1][3] = 50.;
		return m;
	}

	private static BufferedImage draw(PvGeometry c) {
		BufferedImage img = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, 100, 100);
		g.setFont(new Font("SansSerif", Font.PLAIN, 12));
		// The same matrix serves for each of the three matrices the container takes.
		c.projectItems(screen(), screen(), screen(), null);
		// Three passes, so a font left changed by one pass would reach the next and the check
		// below.
		for (int k=0; k<3; k++)
			for (int i=0; i<c.getNumItems(); i++)
				c.drawItem(g, i, 1., 0.);
		assertEquals("label font left changed", 12, g.getFont().getSize());
		return img;
	}

	@Test
	public void clipBoundsKeepTheDrawingInsideTheBox() {
		PgElementSet plane = new PgElementSet(3);
		plane.computePlane(3, 3, -4., -4., 4., 4.);
		PvGeometry c = new PvGeometry(3);
		c.setGeometry(plane);
		c.setState(68, true);
		c.setEnabledClipBounds(true);
		c.m_clipBounds[0].set(-1., -1., -1.);
		c.m_clipBounds[1].set(1., 1., 1.);
		BufferedImage img = draw(c);
		int n = 0;
		for (int y=0; y<100; y++)
			for (int x=0; x<100; x++)
				if ((img.getRGB(x, y) & 0xffffff) != 0xffffff) {
					// The clip box [-1,1]^2 covers pixels 40 to 60; one pixel of slack on each
					// side for edges drawn on the border.
					assertTrue("drawn outside the clip box at "+x+","+y, x >= 39 && x <= 61 && y >= 39 && y <= 61);
					n++;
				}
		// The full box holds 21x21 = 441 pixels, so more than 200 means the clipped face is
		// filled, not only outlined.
		assertTrue("clipped plane not drawn", n > 200);
		// A vertical plane seen from the top (a line of a 2-equation linear system) shows its cut outline.
		PgElementSet wall = new PgElementSet(3);
		wall.setNumVertices(4);
		wall.setVertex(0, -4., 0., -4.);
		wall.setVertex(1, 4., 0., -4.);
		wall.setVertex(2, 4., 0., 4.);
		wall.setVertex(3, -4., 0., 4.);
		wall.setNumElements(1);
		wall.setElement(0, 0, 1, 2, 3);
		c.setGeometry(wall);
		c.setState(52, true);
		img = draw(c);
		n = 0;
		for (int x=0; x<100; x++)
			if ((img.getRGB(x, 50) & 0xffffff) != 0xffffff)
				n++;
		// Row 50 is world y=0, where the wall lies; cut to x in [-1,1] it spans about 21 pixels.
		assertTrue("plane seen edge-on not drawn", n > 15);
	}

	@Test
	public void labelsKeepTheirSizeAndShowWithZBuffer() {
		PgPointSet ps = new PgPointSet(3);
		ps.setNumVertices(1);
		ps.getVertex(0).setName("12");
		ps.setGlobalVertexSize(0.);
		PvGeometry c = new PvGeometry(3);
		c.setGeometry(ps);
		c.setState(50, true);
		c.setState(81, true);
		c.setOffFac(2);
		// Drawn three times with doubled offscreen size: the text stays within twice the label size,
		// a vertex of size zero shows no dot.
		BufferedImage img = draw(c);
		int rows = 0;
		for (int y=0; y<100; y++)
			for (int x=0; x<100; x++)
				if (img.getRGB(x, y) == 0xff000000) {
					// Counts rows with a pure black pixel, that is rows the text crosses.
					rows++;
					break;
				}
		assertTrue("label rows = "+rows, rows > 4 && rows <= 2*(int)ps.getLabelSize(0));
		// With z-buffer the label goes into the pixel buffer, which is drawn over the graphics.
		int[] pix = new int[100*100];
		c.m_bEnableZBuffer = true;
		// Same 100x100 size as the pixel buffer given to setMIS below.
		c.m_zBuffer = new int[100][100];
		c.setMIS(100, 100, pix);
		c.projectItems(screen(), screen(), screen(), null);
		// No Graphics is passed, so the label can only show up in pix.
		c.drawItem(null, 0, 1., 0.);
		int n = 0;
		for (int i=0; i<pix.length; i++)
			if (pix[i] == 0xff000000)
				n++;
		assertTrue("label not in pixel buffer", n > 10);
	}
}
