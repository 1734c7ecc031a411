/*
 * Sets up and solves the side-angle-side triangle exercise. When the exercise is selected,
 * itemStateChanged draws random starting values and binds the three input fields to segment AB,
 * segment BC and the angle at B. It also installs listeners so that Enter moves focus around the
 * fields and leaving a field pushes its value to the figure. solveTriangles then reads the same
 * three fields and fills the solved-value maps, using the law of cosines for AC and the law of
 * sines for A, so itemStateChanged must have run first. One triangle results, which
 * getMaxNumTriangles reports.
 */
package dalnerio;

import base.MathUtil;
import base.TriangleApplet;
import base.TriangleControlPanel;
import base.Value;

import jaltedor.Angle;
import jaltedor.Segment;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.math.BigDecimal;

import random.SASRandomizer;

public class SASObserver extends TriangleConditionObserver implements
		ItemListener {

	/**
	 * Two sides and their included angle fix the triangle, so only one solution slot is reported
	 * through getMaxNumTriangles.
	 */
	final int NUM_POSSIBLE_TRIANGLES = 1;

	public String getType() {
		return "Side-Angle-Side (SAS)";
	}

	public int getMarkings() {
		return 19;
	}

	public String getStartMessage() {
		return "Try to build a triangle by dragging the vertices or changing the lengths of rays.";
	}

	String[] initLabs1 = { "Side", "Included Angle", "Side" };
	String[] initLabs2 = { "Angle", "Side", "Angle" };
	/**
	 * Labels for the given values: row 0 when setCorrectLabels gets n of 0, row 1 when n is above
	 * 0 without TriangleApplet.similar, and row 2 when n is above 0 with it.
	 */
	String[][] labs1 = { { "Side AB", "Angle B", "Side BC" },
			{ "Sides AB, DE", "Angles B, E", "Sides BC, EF" },
			{ "Side AB", "Angles B, E", "Side BC" } };
	/**
	 * Row 0 always labels the first computed panel; the second panel gets row 1 when n exceeds 1
	 * without similarity and row 2, which has five labels, with it.
	 */
	String[][] labs2 = { { "Angle A", "Side AC", "Angle C" },
			{ "Angle D", "Side DF", "Angle F" },
			{ "Side DE", "Side EF", "Side DF", "Angle D", "Angle F" } };
	BigDecimal[] vals1;
	/**
	 * Six empty strings shown as the computed values before anything is solved.
	 */
	String[] vals2 = { "", "", "", "", "", "" };

	// /////////////////////////////////////////////////////////////////
	/*
	 * GRAPHIC OBJECTS THAT MUST BE MODIFIED WHEN RANDOMIZER IS CALLED
	 */
	Segment segAB;
	Segment segBC;
	Angle angleABC;
	Value abcField;
	Value abField;
	Value bcField;

	// /////////////////////////////////////////////////////////////////
	public void newInitialValues() {
		// Each call replaces the given values with a fresh random set and blanks both computed
		// panels with vals2.
		vals1 = SASRandomizer.nextValues().getValues();
		control.updateInitialSidesAndAngles(initLabs1, vals1);
		control.updateComputedSidesAndAngles(initLabs2, vals2);
		control.updateComputedSidesAndAngles2(initLabs2, vals2);
	}

	public void setCorrectLabels(int n) {
		control.getApplet();
		System.out.println("SAS " + TriangleApplet.similar);
		control.updateInitialSidesAndAngles(n > 0 ? (TriangleApplet.similar ? labs1[2]
				: labs1[1])
				: labs1[0], (BigDecimal[]) null);
		control.updateComputedSidesAndAngles(labs2[0], (String[]) null);
		control.updateComputedSidesAndAngles2(n > 1 ? (TriangleApplet.similar ? labs2[2]
				: labs2[1])
				: initLabs2, (String[]) null);
	}

	// ///////////////////////////////////////////
	public void itemStateChanged(ItemEvent e) {
		figure.setTriangleType(getType());

		// generate random values (in decimal degrees)
		newInitialValues();

		// Slot 0 of the initial choices holds AB, slot 1 the included angle and slot 2 BC,
		// matching the order of initLabs1.
		abField = control.getInitialChoices()[0];
		segAB = new Segment("AB", abField);
		segAB.setColor(Color.red.darker());
		abField.getTextField(control).addKeyListener(new KeyListener() {
			public void keyTyped(KeyEvent evt) {
			}

			public void keyPressed(KeyEvent evt) {
			}

			public void keyReleased(KeyEvent evt) {
				// Enter, or a key with no defined code, moves focus from AB to the angle, then to
				// BC, then back to AB, so the fields can be stepped through from the keyboard.
				if (evt.getKeyCode() == KeyEvent.VK_ENTER
						|| evt.getKeyCode() == KeyEvent.VK_UNDEFINED) {
					control.getInitialChoices()[1].getTextField(control)
							.grabFocus();
				}
			}
		});
		abField.getTextField(control).addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent evt) {
			}

			// The field is refreshed with updateVal before its value is read and handed to the
			// figure for segment AB.
			public void focusLost(FocusEvent evt) {
				abField.updateVal();
				BigDecimal newSegABLength = abField.getVal();
				figure.segmentValueChanged(newSegABLength, segAB);
			}
		});

		figure.modifyConstraints(0, segAB, true);

		bcField = control.getInitialChoices()[2];
		segBC = new Segment("BC", bcField);
		segBC.keepHorizontal = true;
		bcField.getTextField(control).addKeyListener(new KeyListener() {
			public void keyTyped(KeyEvent evt) {
			}

			public void keyPressed(KeyEvent evt) {
			}

			public void keyReleased(KeyEvent evt) {
				if (evt.getKeyCode() == KeyEvent.VK_ENTER
						|| evt.getKeyCode() == KeyEvent.VK_UNDEFINED) {
					control.getInitialChoices()[0].getTextField(control)
							.grabFocus();
				}
			}
		});
		bcField.getTextField(control).addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent evt) {
			}

			public void focusLost(FocusEvent evt) {
				bcField.updateVal();
				BigDecimal newSegBCLength = bcField.getVal();
				figure.segmentValueChanged(newSegBCLength, segBC);
			}
		});
		figure.modifyConstraints(1, segBC, true);

		abcField = control.getInitialChoices()[1];
		// Ray length for the angle is half of AB, multiplied by ten in the constructor call, which
		// makes it five times AB; AB = 4 gives 20. abField must already be assigned above for this
		// read to work.
		BigDecimal newRayLength = abField.getVal().multiply(MathUtil.HALF);
		angleABC = new Angle("ABC", abcField, newRayLength
				.multiply(MathUtil.TEN));
		angleABC.setColor(figure.angleColors[0]);

		abcField.getTextField(control).addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent evt) {
			}

			public void focusLost(FocusEvent evt) {
				abcField.updateVal();
				BigDecimal newVal = abcField.getVal();
				figure.angleValueChanged(newVal, angleABC);
			}
		});
		abcField.getTextField(control).addKeyListener(new KeyListener() {
			public void keyTyped(KeyEvent evt) {
			}

			public void keyPressed(KeyEvent evt) {
			}

			public void keyReleased(KeyEvent evt) {
				if (evt.getKeyCode() == KeyEvent.VK_ENTER
						|| evt.getKeyCode() == KeyEvent.VK_UNDEFINED) {
					control.getInitialChoices()[2].getTextField(control)
							.grabFocus();
				}
			}
		});
		figure.modifyConstraints(1, angleABC, true);
		control.getStatusLabel().setText(getStartMessage());
		// The shared static counter in TriangleControlPanel is advanced each time this exercise is
		// set up.
		TriangleControlPanel.counter++;
		figure.repaint();
		applet.repaint();

	}// ends itemStateChanged

	public int getMaxNumTriangles() {
		return NUM_POSSIBLE_TRIANGLES;
	}

	/**
	 * Reads the three field values and fills the solved maps. Index 1 receives only the given B,
	 * AB and BC, while AC, A and C go to index 0. The fields must already be bound by
	 * itemStateChanged.
	 */
	public void solveTriangles() {
		// angle B
		BigDecimal angleBDegrees = abcField.getVal();
		// Degrees are kept for storage; the radian copy feeds MathUtil.cos and sin below.
		BigDecimal angleBRadians = MathUtil.toRadians(angleBDegrees);
		solvedTriangles[0].put(TriangleControlPanel.extractKey("Angle B"),
				angleBDegrees);
		solvedTriangles[1].put(TriangleControlPanel.extractKey("Angle B"),
				angleBDegrees);

		// side AB
		BigDecimal sideAB = abField.getVal();
		solvedTriangles[0]
				.put(TriangleControlPanel.extractKey("Side AB"), sideAB);
		solvedTriangles[1]
				.put(TriangleControlPanel.extractKey("Side AB"), sideAB);

		// side BC
		BigDecimal sideBC = bcField.getVal();
		solvedTriangles[0]
				.put(TriangleControlPanel.extractKey("Side BC"), sideBC);
		solvedTriangles[1]
				.put(TriangleControlPanel.extractKey("Side BC"), sideBC);

		// side AC
		BigDecimal sideABSquared = sideAB.multiply(sideAB);
		// Law of cosines: AC² = AB² + BC² − 2·AB·BC·cos B. With AB = 3, BC = 4 and B = 90°, the
		// cosine term vanishes and AC = √25 = 5.
		BigDecimal sideBCSquared = sideBC.multiply(sideBC);
		BigDecimal twoSideABSideBC = MathUtil.TWO.multiply(sideAB).multiply(
				sideBC);
		BigDecimal twoSideABSideBCCosAngleB = twoSideABSideBC.multiply(MathUtil
				.cos(angleBRadians));
		BigDecimal sideACSquared = sideABSquared.add(sideBCSquared).subtract(
				twoSideABSideBCCosAngleB);
		BigDecimal sideAC = MathUtil.sqrt(sideACSquared);
		solvedTriangles[0]
				.put(TriangleControlPanel.extractKey("Side AC"), sideAC);

		// angle A
		BigDecimal aSinB = sideBC.multiply(MathUtil.sin(angleBRadians));
		// Law of sines for A: sin A = BC·sin B / AC. In the 3-4-5 example sin A = 4/5, so A ≈
		// 53.13°, and 16 is not above 9 + 25, so A is not replaced by its supplement.
		BigDecimal sinA = MathUtil.realDivide(aSinB, sideAC);
		// asin only returns angles up to 90°, so an obtuse A (BC² above AB² + AC²) is taken as the
		// supplement of that result; C is then found from the angle sum, not from its own sine.
		BigDecimal angleARadians = MathUtil.asin(sinA);
		BigDecimal angleADegrees = MathUtil.toDegrees(angleARadians);
		if (sideBCSquared.compareTo(sideABSquared.add(sideACSquared)) > 0) {
			angleADegrees = MathUtil.ONE_EIGHTY.subtract(angleADegrees);
		}

		solvedTriangles[0].put(TriangleControlPanel
				.extractKey("Angle A"), angleADegrees);

		// angle C
		BigDecimal angleCDegrees = MathUtil.ONE_EIGHTY.subtract(
				angleADegrees).subtract(angleBDegrees);
		// C completes the 180° sum; in the example 180 − 53.13 − 90 = 36.87.
		solvedTriangles[0].put(TriangleControlPanel
				.extractKey("Angle C"), angleCDegrees);

	}

}
