package Tess;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

public class TessTest {
	@Test
	public void squaresGrowAroundAnEdgeAndSurviveAnEncodingRoundTrip() {
		TessPanel panel = new TessPanel(new Rational(4, 1), 40, 0.0, null);
		assertEquals(4, panel.getPerimeterEdges().size());
		// attach a square to the right edge of the first square (unit edges centred on the origin)
		panel.click(0.5, 0.0);
		assertEquals(2, panel.getPolys().size());
		assertEquals(6, panel.getPerimeterEdges().size());
		panel.setCurrentP(new Rational(3, 1));
		panel.click(0.0, 0.5);
		assertEquals(3, panel.getPolys().size());
		assertEquals(7, panel.getPerimeterEdges().size());
		Vector copy = new Vector();
		for (Object o : panel.getPolys()) {
			copy.add(TessPanel.Poly.buildPolyFromEncoding(((TessPanel.Poly) o).encode()));
		}
		TessPanel.Poly tri = (TessPanel.Poly) copy.get(2);
		assertEquals(new Rational(3, 1), tri.p);
		assertEquals(((TessPanel.Poly) panel.getPolys().get(2)).x[1], tri.x[1], 1e-12);
		panel.undoLast();
		assertEquals(6, panel.getPerimeterEdges().size());
	}

	@Test
	public void aTriangleFitsSixTimesAroundAVertex() {
		TessPanel panel = new TessPanel(new Rational(3, 1), 40, 0.0, null);
		// keep attaching triangles to the edge next to the origin's corner until they close up
		TessPanel.Poly first = (TessPanel.Poly) panel.getPolys().get(0);
		double vx = first.x[0], vy = first.y[0];
		for (int i = 0; i < 5; i++) {
			TessPanel.Edge next = null;
			for (Object o : panel.getPerimeterEdges()) {
				TessPanel.Edge e = (TessPanel.Edge) o;
				if (Math.hypot(e.x1 - vx, e.y1 - vy) < 1e-9) {
					next = e;
				}
			}
			panel.click((next.x1 + next.x2) / 2, (next.y1 + next.y2) / 2);
		}
		// six triangles around a vertex close a hexagon: its perimeter has six edges
		assertEquals(6, panel.getPolys().size());
		assertEquals(6, panel.getPerimeterEdges().size());
	}

	@Test
	public void rationalsParseLikeTheSideField() {
		assertEquals("5", Rational.parseRational("5").toString());
		assertEquals("5/2", Rational.parseRational(" 5/2 ").toString());
		assertEquals(-1, Tess_2.parseRationalOrBeep("x").n);
		assertEquals(-1, Tess_2.parseRationalOrBeep("3/6").n);
		assertEquals(-1, Tess_2.parseRationalOrBeep("2").n);
		assertEquals(7, Tess_2.parseRationalOrBeep("7/3").n);
	}
}
