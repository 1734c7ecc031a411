/*
 * Sets up the side-side exercise: sides AB and BC are given, while AC is left free. It reuses
 * SSSObserver's solving and field handling, and replaces the value draw, the labels, the triangle
 * count and the event wiring. On a selection change, itemStateChanged draws new values and shows
 * two of them as given sides. It then builds red AB and BC segments whose text fields commit on
 * focus loss. Last it registers a gray AC segment whose constraint is made resizable and drawn as
 * a ray.
 */
package dalnerio;

import base.TriangleApplet;
import base.TriangleControlPanel;

import jaltedor.Segment;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.math.BigDecimal;

import random.SSSRandomizer;

public class SSObserver extends SSSObserver implements ItemListener {

	/**
	 * Rows are the labels for the given fields (two sides), the computed fields (three angles and
	 * a side), and the second computed panel (six entries). The third row is used by
	 * setCorrectLabels when n is 1 or less.
	 */
	String[][] initLabs = { { "Side", "Side" },
							{ "Angle", "Angle", "Angle", "Side" },
							{ "Angle", "Angle", "Angle", "Side", "Side", "Side" } };
	/**
	 * These arrays hide the same-named SSSObserver fields, so code inherited from SSSObserver
	 * keeps its three-side labels while the overrides here see the two-side ones.
	 */
	String[] labs1 = { "Side AB", "Side BC" };
	String[] labs2 = { "Angle A", "Angle B", "Angle C", "Side AC" };
	String[] labs2B = TriangleApplet.DEF_ALL_LABELS;

	public String getType() {
		return "Side-Side (SS)";
	}
	

	public int getMarkings() {
		return 3;
	}



	public void newInitialValues() { 	
		// All three random values stay in vals1; only the first two are shown, and the third later
		// seeds the AC field in itemStateChanged.
		vals1 = SSSRandomizer.nextValues().getValues();

		BigDecimal[] tv = new BigDecimal[2];
		tv[0] = vals1[0];
		tv[1] = vals1[1];

		control.updateInitialSidesAndAngles(initLabs[0], tv);
		control.updateComputedSidesAndAngles(initLabs[1], vals2);
		control.updateComputedSidesAndAngles2(initLabs[1], vals2);
	}
	
	public void setCorrectLabels(int n) {
		control.updateInitialSidesAndAngles(labs1, (BigDecimal[])null);
		control.updateComputedSidesAndAngles(labs2, (String[])null);
		// For n of 2 or more the full default label set is used, otherwise the six generic labels
		// of initLabs[2].
		control.updateComputedSidesAndAngles2((n > 1) ? labs2B : initLabs[2], (String[])null);
	}

	/**
	 * AC is free, so it can take any length between the difference and the sum of AB and BC: the
	 * two typed sides always build one triangle, whatever the seed kept for AC.
	 */
	public void computeNumPossibleTriangles() {
		numPossibleTriangles = 1;
	}
		
	public void itemStateChanged(ItemEvent e) {
		figure.setTriangleType(getType());
		newInitialValues();

		// AB
		abField = control.getInitialChoices()[0];
		segAB = new Segment("AB", abField);
		segAB.setColor(Color.red.darker());
		// Both endpoints move left by 100, so AB is shifted but not stretched.
		segAB.v1.x -= 100.0;
		segAB.v2.x -= 100.0;

		abField.getTextField(control).addKeyListener(new KeyListener() {
			public void keyTyped(KeyEvent evt) {

			}

			public void keyPressed(KeyEvent evt) {

			}

			public void keyReleased(KeyEvent evt) {
				// Enter, or a release reporting key code 0, moves focus to BC; BC sends it back to
				// AB, so focus cycles between the two given sides only.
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

			// Losing focus commits the typed text, resizes the segment and recounts the possible
			// triangles.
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
					control.getInitialChoices()[0].getTextField(control).grabFocus();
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
		
		//AC
		acField = control.getInitialChoices()[2];
		// AC gets the third random value and, unlike AB and BC, no key or focus listener.
		acField.setVal(vals1[2]);
		segAC = new Segment("CA", acField);
		segAC.setColor( Color.gray);
		
		Segment cstSeg = (Segment)figure.modifyConstraints(2, segAC, true);
		
		// The segment returned by modifyConstraints, not segAC itself, is made non-fixed and drawn
		// as a ray.
		cstSeg.fixedSize = false;
		cstSeg.paintRay = true;
		
		computeNumPossibleTriangles();
		
		control.getStatusLabel().setText("Try to build a triangle by dragging the vertices.");
		TriangleControlPanel.counter++;
		figure.repaint();
		applet.repaint();
	}
}
