/*
 * Drives the congruence and similarity triangle tool. It picks a construction in the combo box and
 * commits side values through the fields' focus-lost listeners. It then builds the triangle by
 * dragging the free ends of two segments so that all three sides meet. Private figure state is
 * read by reflection to find where vertex C must go, and mouse events are passed straight to the
 * figure on the event thread. After the first triangle is complete, the test waits for it to move
 * aside, builds the second and compares the two sets of computed values.
 */
package base;

import static org.junit.Assert.*;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import jaltedor.Segment;
import jaltedor.Vertex;

import org.junit.Test;

import Utilities.Custom;

public class TriangleAppletTest {
	private static Object field(Object o, String name) throws Exception {
		// Looks the field up on Figure itself, so only fields declared there are found.
		java.lang.reflect.Field f = Figure.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	private static void mouse(Figure f, int id, double x, double y) {
		MouseEvent e = new MouseEvent(f, id, 0, 0, (int) Math.round(x), (int) Math.round(y), 1, false);
		if (id == MouseEvent.MOUSE_PRESSED) f.mousePressed(e);
		else if (id == MouseEvent.MOUSE_DRAGGED) f.mouseDragged(e);
		else f.mouseReleased(e);
	}

	private static void drag(final Figure f, final Vertex from, final double x, final double y) throws Exception {
		// Press, drag and release run in one event-thread task, so no other event slips in between
		// them.
		edt(() -> {
			mouse(f, MouseEvent.MOUSE_PRESSED, from.x, from.y);
			mouse(f, MouseEvent.MOUSE_DRAGGED, x, y);
			mouse(f, MouseEvent.MOUSE_RELEASED, x, y);
		});
	}

	/** Swings side BC about B and then side CA about C so the three sides of SSS close up. */
	private static void buildSSS(Figure f) throws Exception {
		Vector parts = (Vector) field(f, "figure");
		Vertex[] v = (Vertex[]) field(f, "v");
		Vector lengths = (Vector) field(f, "constraints");
		Segment bc = (Segment) parts.get(1), ca = (Segment) parts.get(2);
		double ax = v[0].x, ay = v[0].y, bx = v[1].x, by = v[1].y, c = Math.hypot(bx - ax, by - ay);
		// By the law of cosines, along is how far C's foot lies from A along AB, and up is C's
		// height above AB; with c = 15, b = 12 and a = 9, along = 288/30 = 9.6 and up = sqrt(144 -
		// 92.16) = 7.2.
		double a = ((Segment) lengths.get(1)).length, b = ((Segment) lengths.get(2)).length, along = (b * b - a * a + c * c) / (2 * c), up = Math.sqrt(b * b - along * along);
		double ux = (bx - ax) / c, uy = (by - ay) / c;
		double cx = ax + along * ux + up * uy, cy = ay + along * uy - up * ux;
		// If cy comes out below 10, the mirror point on the other side of AB is used instead.
		if (cy < 10) {
			cx = ax + along * ux - up * uy;
			cy = ay + along * uy + up * ux;
		}
		// BC's free end goes to C first, then CA's free end is brought back to A, which closes the
		// triangle.
		drag(f, bc.v2, cx, cy);
		drag(f, ca.v2, ax, ay);
	}

	private static Custom open(boolean similar, String name) {
		TriangleApplet t = new TriangleApplet(similar);
		Custom frame = new Custom(t, name);
		// The tool gets its frame as parent before any test uses it.
		t.parent = frame;
		return frame;
	}

	@Test
	public void typedSidesBuildTwoCongruentTriangles() throws Exception {
		Custom frame = open(false, "congruence");
		try {
			final TriangleApplet t = (TriangleApplet) frame.getComponent();
			final TriangleControlPanel control = t.getControl();
			edt(() -> control.combo.setSelectedIndex(4));
			assertEquals(TriangleApplet.SSS, t.getCurrentType() == null ? control.combo.getSelectedItem().toString() : t.getCurrentType());
			final String[] typed = { "12", "9", "15" };
			edt(() -> {
				for (int i = 0; i < 3; i++) {
					JTextField tf = control.getInitialChoices()[i].getTextField(control);
					tf.setText(typed[i]);
					// Calling focusLost commits the typed value as leaving the field would.
					for (FocusListener l : tf.getFocusListeners()) l.focusLost(new FocusEvent(tf, FocusEvent.FOCUS_LOST));
				}
			});
			buildSSS(t.figure);
			assertEquals(1, TriangleApplet.numCompletedTriangles);
			assertTrue(TriangleControlPanel.statusLabel.getText().startsWith("Triangle ABC is complete"));
			// the angles solved from 12, 9, 15 (a right angle at B)
			assertEquals(90, control.computedValue[1].displayValue());
			Thread.sleep(4000); // the recorded triangle slides away and the parts turn
			buildSSS(t.figure);
			assertEquals(2, TriangleApplet.numCompletedTriangles);
			assertTrue(TriangleControlPanel.statusLabel.getText().endsWith("Are triangles ABC and DEF congruent? Explain."));
			// For the congruent copy, each value shown for the second triangle must match the
			// first.
			for (int i = 0; i < 3; i++)
				assertEquals(control.computedValue[i].displayValue(), control.computedValue2[i].displayValue());
		} finally {
			frame.dispose();
		}
	}

	@Test
	public void sasWithLongestSideBCSolvesAnObtuseAngleA() throws Exception {
		Custom frame = open(false, "congruence");
		try {
			final TriangleApplet t = (TriangleApplet) frame.getComponent();
			final TriangleControlPanel control = t.getControl();
			edt(() -> control.combo.setSelectedIndex(1));
			final dalnerio.TriangleConditionObserver sas = (dalnerio.TriangleConditionObserver) control.combo.getSelectedItem();
			assertEquals("Side-Angle-Side (SAS)", sas.getType());
			final String[] typed = { "3", "30", "10" }; // AB, angle B, BC
			edt(() -> {
				for (int i = 0; i < 3; i++) {
					JTextField tf = control.getInitialChoices()[i].getTextField(control);
					tf.setText(typed[i]);
					for (FocusListener l : tf.getFocusListeners()) l.focusLost(new FocusEvent(tf, FocusEvent.FOCUS_LOST));
				}
				// Solved in the same task, after all three values are committed.
				sas.solveTriangles();
			});
			java.util.HashMap solved = sas.getSolvedTriangles()[0];
			// AC^2 = 9 + 100 - 60 cos 30° ≈ 57.04, so AC ≈ 7.55; then sin C = 3 · 0.5 / 7.55 ≈
			// 0.199 gives C ≈ 11.45°, and A = 180 - 30 - 11.45 = 138.55°, obtuse because it faces
			// the longest side.
			assertEquals(138.55, ((java.math.BigDecimal) solved.get(TriangleControlPanel.extractKey("Angle A"))).doubleValue(), 0.01);
			assertEquals(11.45, ((java.math.BigDecimal) solved.get(TriangleControlPanel.extractKey("Angle C"))).doubleValue(), 0.01);
		} finally {
			frame.dispose();
		}
	}

	@Test
	public void randomSidesBuildTwoSimilarTriangles() throws Exception {
		Custom frame = open(true, "similarity");
		try {
			final TriangleApplet t = (TriangleApplet) frame.getComponent();
			final TriangleControlPanel control = t.getControl();
			TriangleControlPanel.counter = 0;
			edt(() -> control.combo.setSelectedIndex(3));
			assertEquals(TriangleApplet.SSS, control.combo.getSelectedItem().toString());
			double[] sides = new double[3];
			for (int i = 0; i < 3; i++)
				sides[i] = control.getInitialChoices()[i].getVal().doubleValue();
			// the random sides make a triangle
			assertTrue(sides[0] + sides[1] > sides[2] && sides[2] + sides[1] > sides[0] && sides[0] + sides[2] > sides[1]);
			buildSSS(t.figure);
			assertEquals(1, TriangleApplet.numCompletedTriangles);
			Thread.sleep(4000);
			buildSSS(t.figure);
			assertEquals(2, TriangleApplet.numCompletedTriangles);
			assertTrue(TriangleControlPanel.statusLabel.getText().endsWith("Are triangles ABC and DEF similar? Explain."));
			double scale = control.scaleValue.getVal().doubleValue();
			for (int i = 0; i < 3; i++) {
				// Each side of the second triangle is the first triangle's side times the scale
				// value, and entries 3..5 of its computed values display the same as the first
				// triangle's first three.
				assertEquals(sides[i] * scale, control.computedValue2[i].getVal().doubleValue(), 1e-6);
				assertEquals(control.computedValue[i].displayValue(), control.computedValue2[i + 3].displayValue());
			}
		} finally {
			frame.dispose();
		}
	}
}
