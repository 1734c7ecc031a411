/*
 * Runs the side-side-side exercise: three random side lengths fill the given fields, and three
 * angles are solved from them. itemStateChanged builds a segment for each side and wires Enter to
 * step focus from AB to BC to AC and back. On focus loss it commits the text, resizes that segment
 * and rechecks the triangle inequality. solveTriangles writes the same sides and law-of-cosines
 * angles into both solved maps, and getMaxNumTriangles reports the count kept by
 * computeNumPossibleTriangles. It reuses inherited fields such as abField, bcField, segAB, vals1
 * and vals2.
 */
package dalnerio;

import base.MathUtil;
import base.TriangleApplet;
import base.TriangleControlPanel;
import base.Value;

import jaltedor.Segment;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.math.BigDecimal;
import java.util.HashMap;

import random.SSSRandomizer;

public class SSSObserver extends SASObserver implements ItemListener {
		
	/**
	 * Third side, assigned in itemStateChanged; computeNumPossibleTriangles and solveTriangles
	 * read acField, so they need it set first.
	 */
	Segment segAC;
	Value acField;
	
	String[] initLabs1 = { "Side", "Side", "Side" };
	String[] initLabs2 = { "Angle", "Angle", "Angle" };

	String[] labs1 = { "Side AB", "Side BC", "Side AC" };
	/**
	 * Paired labels used when the applet is not in similar mode, naming the matching sides of both
	 * triangles.
	 */
	String[] labs1B = { "Sides AB, DE", "Sides BC, EF", "Sides AC, DF" };
	
	String[] labs2 = { "Angle A", "Angle B", "Angle C" };
	String[] labs2B = { "Angle D", "Angle E", "Angle F" };
	/**
	 * Starts at 1 and is recomputed after setup and after each side edit.
	 */
	protected int numPossibleTriangles = 1; 

	public String getType() {
		return "Side-Side-Side (SSS)";
	}
	
	public int getMarkings() {
		return 7;
	}

	public String getStartMessage() {
		return "Try to build a triangle by dragging the vertices.";
	}
	
	public void newInitialValues() { 
		vals1 = SSSRandomizer.nextValues().getValues();
		control.updateInitialSidesAndAngles(initLabs1, vals1);
		control.updateComputedSidesAndAngles(initLabs2, vals2);
		control.updateComputedSidesAndAngles2(initLabs2, vals2);
	}
	
	public void setCorrectLabels(int n) {
		TriangleApplet applet = control.getApplet();
		// An n of 0 or less always gives labs1; for larger n, similar picks labs1 and its absence
		// labs1B. Example: n = 1 with similar false shows labs1B, and, since n is not above 1,
		// initLabs2 in the second panel.
		control.updateInitialSidesAndAngles((n > 0) ? 
							(applet.similar ? labs1 : labs1B) : 
							labs1, (BigDecimal[])null);
		control.updateComputedSidesAndAngles(labs2, (String[])null);
		control.updateComputedSidesAndAngles2((n > 1) ? 
							(applet.similar ? TriangleApplet.DEF_ALL_LABELS : 
								labs2B ) 
							: initLabs2, (String[])null);
	}
	
	public void itemStateChanged(ItemEvent e) {
		figure.setTriangleType(getType());
		newInitialValues();

		// AB
		abField = control.getInitialChoices()[0];
		segAB = new Segment("AB", abField);
		segAB.setColor(Color.red.darker());
		// Both endpoints shift left by 100, moving AB without changing its length.
		segAB.v1.x -= 100.0;
		segAB.v2.x -= 100.0;

		abField.getTextField(control).addKeyListener(new KeyListener() {
			public void keyTyped(KeyEvent evt) {

			}

			public void keyPressed(KeyEvent evt) {

			}

			public void keyReleased(KeyEvent evt) {
				// Enter, or a release reporting key code 0, passes focus AB to BC to AC and back
				// to AB.
				if (evt.getKeyCode() == KeyEvent.VK_ENTER
						|| evt.getKeyCode() == 0) {
					control.getInitialChoices()[1].getTextField(control)
							.grabFocus();
				}
			}
		});

		abField.getTextField(control).addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent evt) {

			}

			// Focus loss is the commit point: updateVal reads the typed text, the segment is
			// resized to it and the triangle count is redone.
			public void focusLost(FocusEvent evt) {
				abField.updateVal();
				BigDecimal newSegABLength = abField.getVal();
				
				figure.segmentValueChanged(newSegABLength, segAB);
				computeNumPossibleTriangles();
			}
		});

		figure.modifyConstraints(0, segAB, true);

		// BC		
		bcField = control.getInitialChoices()[1];
		segBC = new Segment("BC", bcField);
	
		bcField.getTextField(control).addKeyListener(new KeyListener() {
			public void keyTyped(KeyEvent evt) {

			}

			public void keyPressed(KeyEvent evt) {

			}

			public void keyReleased(KeyEvent evt) {
				if (evt.getKeyCode() == KeyEvent.VK_ENTER
						|| evt.getKeyCode() == 0) {
					control.getInitialChoices()[2].getTextField(control).grabFocus();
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
				computeNumPossibleTriangles();
			}
		});

		figure.modifyConstraints(1, segBC, true);
		
		// AC
		acField = control.getInitialChoices()[2];
		segAC = new Segment("CA", acField);
		segAC.setColor( Color.blue);
		
		acField.getTextField(control).addKeyListener(new KeyListener() {
			public void keyTyped(KeyEvent evt) {

			}

			public void keyPressed(KeyEvent evt) {

			}

			public void keyReleased(KeyEvent evt) {
				if (evt.getKeyCode() == KeyEvent.VK_ENTER
						|| evt.getKeyCode() == 0) {
					control.getInitialChoices()[0].getTextField(control).grabFocus();
				}
			}
		});

		acField.getTextField(control).addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent evt) {

			}
			
			public void focusLost(FocusEvent evt) {
				acField.updateVal();
				BigDecimal newSegACLength = acField.getVal();
				
				figure.segmentValueChanged(newSegACLength, segAC);
				computeNumPossibleTriangles();
			}
		});
		
		figure.modifyConstraints(2, segAC, true);
		
		// Counting runs only once all three fields are assigned, since it reads every one of them.
		computeNumPossibleTriangles();
		
		control.getStatusLabel().setText("Try to build a triangle by dragging the vertices.");
		TriangleControlPanel.counter++;
		figure.repaint();
		applet.repaint();
	}
	
	public void solveTriangles() {
		// Both maps receive identical values, since three sides fix one triangle.
		HashMap solvedTriangle1 = solvedTriangles[0]; 
		HashMap solvedTriangle2 = solvedTriangles[1]; 
		
		//Side AB
		BigDecimal sideAB = abField.getVal();
		solvedTriangle1.put(TriangleControlPanel.extractKey("Side AB"), sideAB);
		solvedTriangle2.put(TriangleControlPanel.extractKey("Side AB"), sideAB);
		
		//		Side BC
		BigDecimal sideBC = bcField.getVal();
		solvedTriangle1.put(TriangleControlPanel.extractKey("Side BC"), sideBC); 
		solvedTriangle2.put(TriangleControlPanel.extractKey("Side BC"), sideBC);
		
		//		Side AC
		BigDecimal sideAC = acField.getVal();
		solvedTriangle1.put(TriangleControlPanel.extractKey("Side AC"), sideAC); 
		solvedTriangle2.put(TriangleControlPanel.extractKey("Side AC"), sideAC); 
		
		sideAB.multiply(sideAB);
		sideBC.multiply(sideBC);
		sideAC.multiply(sideAC);
		
		//     law of cosines
		BigDecimal angleA = MathUtil.lawCosines(sideAB, sideAC, sideBC);
		BigDecimal angleB = MathUtil.lawCosines(sideAB, sideBC, sideAC);
		BigDecimal angleC = MathUtil.lawCosines(sideAC, sideBC, sideAB);
		
		// Angle A
		solvedTriangle1.put(TriangleControlPanel.extractKey("Angle A"), MathUtil.toDegrees(angleA));
		solvedTriangle2.put(TriangleControlPanel.extractKey("Angle A"), MathUtil.toDegrees(angleA));
		
		// Angle B
		solvedTriangle1.put(TriangleControlPanel.extractKey("Angle B"), MathUtil.toDegrees(angleB));
		solvedTriangle2.put(TriangleControlPanel.extractKey("Angle B"), MathUtil.toDegrees(angleB));
				
		// Angle C
		solvedTriangle1.put(TriangleControlPanel.extractKey("Angle C"), MathUtil.toDegrees(angleC));
		solvedTriangle2.put(TriangleControlPanel.extractKey("Angle C"), MathUtil.toDegrees(angleC));
		
	}
	
	public void computeNumPossibleTriangles() {
		// a, b and c are the sides opposite A, B and C. The test is strict, so a flat case still
		// counts: 3, 4, 7 gives 7 > 7 false and one triangle, while 3, 4, 8 gives 8 > 7 and zero.
		double a = bcField.getVal().doubleValue();
		double b = acField.getVal().doubleValue();
		double c = abField.getVal().doubleValue();

		if (a > b + c || b > a + c || c > a + b) {
			numPossibleTriangles = 0;
		} else {
			numPossibleTriangles = 1;
		}
	}
	
	public int getMaxNumTriangles() {
		return numPossibleTriangles;
	}
	
	
}
