/*
 * Handles the side-side-angle exercise, where two sides and a non-included angle may fit zero, one
 * or two triangles. itemStateChanged draws random starting values and binds the input fields to
 * segments AB and BC and angle CAB. It recomputes whenever any of those fields loses focus.
 * computeTriangleValues sorts the input into ambiguous-case branches by comparing BC with the
 * height AB·sin A and with AB, and records how many triangles fit along with their angles and
 * scaled AC lengths. It then calls solveTriangles to copy the results into the two solved-value
 * maps, and the getters expose the state of that last computation.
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
import java.util.Arrays;

import random.SSARandomizer;

public class SSAObserver extends TriangleConditionObserver implements
		ItemListener {

	/** whether this is the perpendicular case */
	protected boolean isPerpCase = false;
	protected Segment segAB;
	protected Segment segBC;
	protected Angle angleCAB;

	/**
	 * Number of triangles the current inputs allow (0, 1 or 2), set by computeTriangleValues; it
	 * is 1 until the first computation.
	 */
	private int numPossibleTriangles = 1;

	/**
	 * AC length for the second triangle, already divided by ten; it equals the longer ray whenever
	 * fewer than two triangles fit.
	 */
	public BigDecimal getLengthOfShorterRay() {
		return lengthOfShorterRay;
	}

	public BigDecimal getLengthOfLongerRay() {
		return lengthOfLongerRay;
	}

	/**
	 * AC length of the first triangle, the one with the smaller C and larger B, divided by ten.
	 */
	protected BigDecimal lengthOfLongerRay;

	private BigDecimal lengthOfShorterRay;

	/**
	 * Angle A in radians from the last computation.
	 */
	BigDecimal angleA;

	/**
	 * Angle B for each possible triangle, in radians; index 1 is only filled when two triangles
	 * fit.
	 */
	BigDecimal[] angleB = new BigDecimal[2];

	/**
	 * Candidates for angle C in radians, in ascending order as returned by valuesOfAngleC.
	 */
	BigDecimal[] angleC = new BigDecimal[2];

	public Angle getSSAAngle() {
		return angleCAB;
	}

	Value cabField;

	Value abField;

	Value bcField;

	/**
	 * Both maps are cleared first so that a case with fewer triangles leaves no entries from an
	 * earlier run. A, AB and BC go into both maps, while B, C and AC go into map 0 when at least
	 * one triangle fits and into map 1 only when two do. Map 0 takes the longer ray because it
	 * holds the smaller C and so the larger B.
	 */
	public void solveTriangles() {
		solvedTriangles[0].clear();
		solvedTriangles[1].clear();
		// angle A
		BigDecimal angleADegrees = MathUtil.toDegrees(angleA);
		solvedTriangles[0].put(TriangleControlPanel.extractKey("Angle A"),
				angleADegrees);
		solvedTriangles[1].put(TriangleControlPanel.extractKey("Angle A"),
				angleADegrees);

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

		// angle B
		if (numPossibleTriangles > 0) {
			BigDecimal angleB0Degrees = MathUtil.toDegrees(angleB[0]);
			solvedTriangles[0].put(TriangleControlPanel
					.extractKey("Angle B"), angleB0Degrees);

			// angle C
			BigDecimal angleC0Degrees = MathUtil.toDegrees(angleC[0]);
			solvedTriangles[0].put(TriangleControlPanel
					.extractKey("Angle C"), angleC0Degrees);

			// side AC
			solvedTriangles[0]
					.put(TriangleControlPanel.extractKey("Side AC"),
							lengthOfLongerRay);
			if (numPossibleTriangles == 2) {
				BigDecimal angleB1Degrees = MathUtil.toDegrees(angleB[1]);
				solvedTriangles[1].put(TriangleControlPanel
						.extractKey("Angle B"), angleB1Degrees);

				// angle C
				BigDecimal angleC1Degrees = MathUtil.toDegrees(angleC[1]);
				solvedTriangles[1].put(TriangleControlPanel
						.extractKey("Angle C"), angleC1Degrees);

				// side AC
				solvedTriangles[1]
						.put(TriangleControlPanel.extractKey("Side AC"),
								lengthOfShorterRay);

			}
		}
	}

	/**
	 * Classifies the inputs by the ambiguous case and stores the count, the angles and the scaled
	 * AC lengths, then solves. It reads cabField, segAB and segBC, so those must be bound first.
	 */
	protected void computeTriangleValues() {
		isPerpCase = false;
		BigDecimal angleADegrees = cabField.getVal();
		angleA = MathUtil.toRadians(angleADegrees);
		// Side lengths come from the drawn segments rather than from the fields and are converted
		// to BigDecimal.
		BigDecimal lenAB = new BigDecimal(segAB.length);
		BigDecimal lenBC = new BigDecimal(segBC.length);

		if (isLessThan90(angleA)) {

			// Height from B to line AC is h = AB·sin A; with A = 30° and AB = 10 it is 5. BC = 5
			// then gives one right triangle, BC below 5 none, BC strictly between 5 and 10 two,
			// and BC of 10 or more one.
			lenOfPerpendicular = lenAB.multiply(MathUtil.sin(angleA));

			// Side = Perpendicular
			if (MathUtil.equalsBD(lenBC, lenOfPerpendicular)) {
				angleC = valuesOfAngleC(lenBC, lenAB, angleA, true);
				numPossibleTriangles = 1;
				isPerpCase = true;
				// With C a right angle, AC is the adjacent leg AB·cos A divided by ten; 10·cos 30°
				// ≈ 8.66 gives 0.866.
				lengthOfShorterRay = lengthOfLongerRay = MathUtil.realDivide(
						lenAB.multiply(MathUtil.cos(angleA)), MathUtil.TEN);
				angleB[0] = MathUtil.PI.subtract(angleA).subtract(
						angleC[0]);
			}

			// Side < Perpendicular
			else if (lenBC.compareTo(lenOfPerpendicular) < 0) {
				numPossibleTriangles = 0;
				// No triangle fits, and both rays take BC / 10.
				lengthOfShorterRay = lengthOfLongerRay = MathUtil.realDivide(
						lenBC, MathUtil.TEN);
			}

			// Side >= Side AB
			else if (lenBC.compareTo(lenAB) >= 0) {
				// BC ≥ AB forces C ≤ A, so the obtuse candidate would push the angle sum past
				// 180°; only the smaller C at index 0 is used.
				angleC = valuesOfAngleC(lenBC, lenAB, angleA, false);
				numPossibleTriangles = 1;
				angleB[0] = (((MathUtil.PI).subtract(angleA))
						.subtract(angleC[0]));

				// Law of sines, AC = BC·sin B / sin A, then divided by ten.
				lengthOfLongerRay = MathUtil.divide(lenBC.multiply(MathUtil
						.sin(angleB[0])), MathUtil.sin(angleA));
				lengthOfLongerRay = MathUtil.realDivide(lengthOfLongerRay,
						MathUtil.TEN);
				lengthOfShorterRay = lengthOfLongerRay;
			}

			// Perpendicular < Side < Side AB
			else if ((lenOfPerpendicular.compareTo(lenBC) < 0)
					&& (lenBC.compareTo(lenAB) < 0)) {
				// With A = 30°, AB = 10 and BC = 6, sin C = 10·0.5/6 ≈ 0.833, so C is 56.44° or
				// 123.56° and B is 93.56° or 26.44°. AC is then about 11.98 or 5.34, stored as
				// 1.198 and 0.534.
				numPossibleTriangles = 2;
				angleC = valuesOfAngleC(lenBC, lenAB, angleA, false);
				angleB[0] = MathUtil.PI.subtract(angleA).subtract(
						angleC[0]);
				angleB[1] = (((MathUtil.PI).subtract(angleA))
						.subtract(angleC[1]));

				lengthOfLongerRay = MathUtil.divide(lenBC.multiply(MathUtil
						.sin(angleB[0])), MathUtil.sin(angleA));
				lengthOfLongerRay = MathUtil.realDivide(lengthOfLongerRay,
						MathUtil.TEN);
				lengthOfShorterRay = MathUtil.divide(lenBC.multiply(MathUtil
						.sin(angleB[1])), MathUtil.sin(angleA));
				lengthOfShorterRay = MathUtil.realDivide(lengthOfShorterRay,
						MathUtil.TEN);

			}

		}

		// Angle A NOT < 90
		else {

			// Side <= Side AB
			if (lenAB.compareTo(lenBC) >= 0) {
				// With A of 90° or more, A is the largest angle, so BC must be the longest side;
				// BC ≤ AB leaves no triangle.
				numPossibleTriangles = 0;
				lengthOfLongerRay = MathUtil.realDivide(lenBC, MathUtil.TEN);
				lengthOfShorterRay = lengthOfLongerRay;
			}

			else {
				angleC = valuesOfAngleC(lenBC, lenAB, angleA, false);
				numPossibleTriangles = 1;
				angleB[0] = MathUtil.PI.subtract(angleA).subtract(
						angleC[0]);

				// The same law-of-sines AC, divided by ten through lengthOfShorterRay and copied
				// back so that both rays match.
				lengthOfLongerRay = MathUtil.divide(lenBC.multiply(MathUtil
						.sin(angleB[0])), MathUtil.sin(angleA));
				lengthOfShorterRay = MathUtil.realDivide(lengthOfLongerRay,
						MathUtil.TEN);
				lengthOfLongerRay = lengthOfShorterRay;
			}
		}

		// a right angle at C leaves only one triangle
		if (numPossibleTriangles > 0 && angleC[0] != null
				&& (MathUtil.round(angleC[0]) == MathUtil
						.round(MathUtil.PI_OVER_2)))
			numPossibleTriangles = 1;

		// Runs last so the maps reflect the final triangle count, including the right-angle
		// reduction just above.
		solveTriangles();
	}// end computeTriangleValues

	/**
	 * Law of sines for C: sin C = c·sin A / a, which gives C and its supplement π − C. They are
	 * sorted ascending so index 0 is the acute value. In the right-angle case both entries are π/2
	 * and nothing is computed.
	 */
	private BigDecimal[] valuesOfAngleC(BigDecimal a, BigDecimal c,
			BigDecimal angA, boolean perpCase) {
		BigDecimal[] retVal = new BigDecimal[2];
		if (perpCase) {
			retVal[0] = retVal[1] = MathUtil.PI_OVER_2;
			return retVal;
		}

		BigDecimal sinAOverSide_a = MathUtil.divide(MathUtil.sin(angA), a);
		BigDecimal angC = MathUtil.asin(c.multiply(sinAOverSide_a));
		BigDecimal angC2 = (MathUtil.PI).subtract(angC);

		retVal[0] = angC;
		retVal[1] = angC2;

		Arrays.sort(retVal);
		return retVal;
	}

	/**
	 * True only for angles strictly below π/2 radians, so a right angle A goes to the non-acute
	 * branch.
	 */
	private boolean isLessThan90(BigDecimal a) {
		return a.compareTo(MathUtil.PI_OVER_2) < 0;
	}

	public String getType() {
		return "Side-Side-Angle (SSA)";
	}

	public int getMarkings() {
		return 11;
	}

	public String getStartMessage() {
		if (numPossibleTriangles == 0)
			return "Try to build a triangle by dragging the vertices or changing the lengths of rays.";
		return "Try to build a triangle by dragging the vertices or changing the lengths of rays.";
	}

	String[] initLabs1 = { "Side", "Side", "Non-incl. Angle" };
	String[] initLabs2 = { "Side", "Angle", "Angle" };
	/**
	 * labs1 labels the given values when n is 0 or TriangleApplet.similar is set; labs1B is used
	 * when n is above 0 without similarity.
	 */
	String[] labs1 = { "Side AB", "Side BC", "Angle A" };
	String[] labs1B = { "Sides AB, DE", "Sides BC, EF", "Angles A, D" };
	String[] labs2 = { "Side AC", "Angle B", "Angle C" };
	/**
	 * labs2 always labels the first computed panel. For the second panel, labs2B is used when n
	 * exceeds 1 without similarity, and TriangleApplet.DEF_ALL_LABELS when n exceeds 1 with
	 * similarity.
	 */
	String[] labs2B = { "Side DF", "Angle E", "Angle F" };	BigDecimal[] vals1;

	/**
	 * Five empty strings fill both computed panels until values are solved.
	 */
	String[] vals2 = { "", "", "", "", "" };

	// /////////////////////////////////////////////////////////////////
	public void newInitialValues() {
		// Each call replaces the given values with a fresh random set and blanks both computed
		// panels.
		vals1 = SSARandomizer.nextValues().getValues();
		control.updateInitialSidesAndAngles(initLabs1, vals1);
		control.updateComputedSidesAndAngles(initLabs2, vals2);
		control.updateComputedSidesAndAngles2(initLabs2, vals2);
	}

	public void setCorrectLabels(int n) {
		control.getApplet();
		control.updateInitialSidesAndAngles(n > 0 ? (TriangleApplet.similar ? labs1
				: labs1B)
				: labs1, (BigDecimal[]) null);
		control.updateComputedSidesAndAngles(labs2, (String[]) null);
		control.updateComputedSidesAndAngles2( n > 1 ? (TriangleApplet.similar ? TriangleApplet.DEF_ALL_LABELS
				: labs2B) : initLabs2, (String[]) null);
	}

	// ///////////////////////////////////////////
	public void itemStateChanged(ItemEvent e) {
		// The right-angle flag is cleared before the fields are rebuilt; computeTriangleValues
		// also resets it on each run.
		isPerpCase = false;
		figure.setTriangleType(getType());
		// generate random values (in decimal degrees)
		newInitialValues();

		// Fields are bound by slot: 0 to AB, 1 to BC and 2 to angle A. Enter, or a key with no
		// defined code, cycles focus from 0 to 1 to 2 and back to 0.
		abField = control.getInitialChoices()[0]; // Length
		segAB = new Segment("AB", abField);
		abField.getTextField(control).addKeyListener(new KeyListener() {
			public void keyTyped(KeyEvent evt) {
			}

			public void keyPressed(KeyEvent evt) {
			}

			public void keyReleased(KeyEvent evt) {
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

			// Each focus loss on any of the three fields passes the value to the figure and then
			// recomputes the case and its solutions.
			public void focusLost(FocusEvent evt) {
				abField.updateVal();
				BigDecimal newSegABLength = abField.getVal();
				figure.segmentValueChanged(newSegABLength, segAB);
				computeTriangleValues();
			}
		});
		figure.modifyConstraints(0, segAB, true);

		bcField = control.getInitialChoices()[1]; // Length
		segBC = new Segment("BC", bcField);
		segBC.setColor(Color.red.darker());
		bcField.getTextField(control).addKeyListener(new KeyListener() {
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
		bcField.getTextField(control).addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent evt) {
			}

			public void focusLost(FocusEvent evt) {
				bcField.updateVal();
				BigDecimal newSegBCLength = bcField.getVal();
				figure.segmentValueChanged(newSegBCLength, segBC);
				computeTriangleValues();
			}
		});
		figure.modifyConstraints(1, segBC, true);

		cabField = control.getInitialChoices()[2]; // Angle
		angleCAB = new Angle("CAB", cabField);
		angleCAB.setColor(figure.angleColors[0]);
		cabField.getTextField(control).addKeyListener(new KeyListener() {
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
		cabField.getTextField(control).addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent evt) {
			}

			public void focusLost(FocusEvent evt) {
				cabField.updateVal();
				BigDecimal newVal = cabField.getVal();
				figure.angleValueChanged(newVal, angleCAB);
				computeTriangleValues();
			}
		});

		figure.modifyConstraints(0, angleCAB, true);
		// Runs after all three fields and shapes are bound, and before getStartMessage, which
		// reads numPossibleTriangles.
		computeTriangleValues();
		control.getStatusLabel().setText(getStartMessage());
		TriangleControlPanel.counter++;
		figure.repaint();
		applet.repaint();
	}// end itemStateChanged

	/**
	 * Reports 0, 1 or 2 from the last computeTriangleValues call.
	 */
	public int getMaxNumTriangles() {
		return numPossibleTriangles;
	}

	/**
	 * Height AB·sin A from the last acute-angle computation; it is not updated when A is 90° or
	 * more.
	 */
	private BigDecimal lenOfPerpendicular;

	public boolean isPerpCase() {
		return isPerpCase;
	}

}
