package Tess;

import static org.junit.Assert.*;

import org.junit.Test;

public class TessTest {
	@Test
	public void aTriangleFitsSixTimesAroundAVertex() {
		TessPanel panel = new TessPanel(new Rational(3, 1), 40, 0.0, null);
		// keep attaching triangles to the edge next to the origin's corner until they close up
		TessPanel.Poly first = (TessPanel.Poly) panel.getPolys().get(0);
		// The shared corner that every added triangle must touch.
		double vx = first.x[0], vy = first.y[0];
		for (int i = 0; i < 5; i++) {
			TessPanel.Edge next = null;
			for (Object o : panel.getPerimeterEdges()) {
				TessPanel.Edge e = (TessPanel.Edge) o;
				// If several edges start at the vertex, the last one in the list is used.
				if (Math.hypot(e.x1 - vx, e.y1 - vy) < 1e-9) {
					next = e;
				}
			}
			// Five clicks add five triangles, six in all.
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
		// n = -1 marks rejected input. "3/6" and "2" are rejected, while "7/3" is accepted.
		assertEquals(-1, Tess_2.parseRationalOrBeep("x").n);
		assertEquals(-1, Tess_2.parseRationalOrBeep("3/6").n);
		assertEquals(-1, Tess_2.parseRationalOrBeep("2").n);
		assertEquals(7, Tess_2.parseRationalOrBeep("7/3").n);
	}
}
