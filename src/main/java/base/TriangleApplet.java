/*
 * Builds the triangle panel and routes menu actions to it. The constructor records the similar
 * flag and the Java version, then calls init, which places the control panel's top rows above the
 * Figure canvas; the lower control panel is attached or removed later by go. go receives action
 * codes, reads checkbox states from parent.menuTool, and changes Figure flags, resets the control
 * panel or starts a Tasker that animates the figure's steps. Several fields are static, so the
 * similar flag, completed-triangle count and screen state are shared by every instance.
 */
package base;

import Utilities.ActionInterface;
import Utilities.Custom;
import Utilities.Tasker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class TriangleApplet extends JPanel implements ActionInterface {

	public static final boolean AUTO_UPDATE = false;
	public static final int INITIAL_TF_WIDTH = 3;
	public static final Color DATA_AREA_BGRND = GuiUtil.BOOK_BLUE;
	public static final Color DATA_INPUT_BGRND = DATA_AREA_BGRND.brighter();
	public static final Color NON_EDITABLE_BGRND = GuiUtil.FAINT_GRAY;
	public static final Color CONDITIONS_TEXT_COLOR = GuiUtil.DARK_BLUE;
	public static final Color TITLE_TEXT_COLOR = GuiUtil.DARK_BLUE;
	public static final Color STATUS_FONT_COLOR= GuiUtil.DARK_RED;
	public static final Color COMBO_BGRND = GuiUtil.PALE_YELLOW;
	public static final Color COMBO_FOREGRND= GuiUtil.DARK_BLUE;
	
	public static final Font MAIN_STATUS_LABEL_FONT = GuiUtil.createBoldItalicFont();

	public static final Dimension PREFERRED_STATUS_LABEL_SIZE = new Dimension(640,15);
	
	public static final String SIDE_AB = "Side AB";
	public static final String SIDE_BC = "Side BC";
	public static final String SIDE_AC = "Side AC";
	public static final String ANGLE_A = "Angle A";
	public static final String ANGLE_B = "Angle B";
	public static final String ANGLE_C = "Angle C";
	public static final String SIDE_DE = "Side DE";
	public static final String SIDE_EF = "Side EF";
	public static final String SIDE_DF = "Side DF";
	public static final String ANGLE_D = "Angle D";
	public static final String ANGLE_E = "Angle E";
	public static final String ANGLE_F = "Angle F";
	public static final String SIDES_AB = "Sides AB, DE";
	public static final String SIDES_BC = "Sides BC, EF";
	public static final String SIDES_AC = "Sides AC, DF";
	public static final String ANGLES_A = "Angles A, D";
	public static final String ANGLES_B = "Angles B, E";
	public static final String ANGLES_C = "Angles C, F";
	public static final String ANGLE = "Angle";
	public static final String SIDE = "Side";
	public static final String INCL_ANGLE = "Included Angle";
	public static final String NON_ANGLE = "Non-incl. Angle";
	public static final String INCL_SIDE = "Included Side";
	/**
	 * ALL_LABELS and DEF_ALL_LABELS list the same six slots in matching order, sides then angles,
	 * for ABC and for DEF.
	 */
	public static final String ALL_LABELS[] = {SIDE_AB,SIDE_BC,SIDE_AC,ANGLE_A,ANGLE_B,ANGLE_C};
	public static final String DEF_ALL_LABELS[] = {SIDE_DE,SIDE_EF,SIDE_DF,ANGLE_D,ANGLE_E,ANGLE_F};
	
	//status messages
	public static final String RESET_MSG  = "Values have been reset.";
	public static final String SSS_START_MSG = "Try to build a triangle by dragging the vertices.";
	public static final String SAS_START_MSG = "Try to build a triangle by dragging the vertices or changing the lengths of rays.";
	public static final String SSA_START_AT_LEAST_ONE_MSG = "Try to build a triangle by dragging the vertices or changing the lengths of rays.";
	public static final String SSA_START_NO_TRIANGLE_MSG = "Try to build a triangle by dragging the vertices or changing the lengths of rays.";
	public static final String ASA_START_MSG = "Try to build a triangle by dragging the vertices or changing the lengths of rays.";
	public static final String FINAL_COMPLETE_TRIANGLE_MSG = "Triangle ABC is complete and meets all conditions. Try to build a different triangle with the same conditions.";
	public static final String FIRST_COMPLETE_ONE_MORE_MSG = "Triangle ABC is complete and meets all conditions. Try to build a different triangle with the same conditions.";
	public static final String FIRST_COMPLETE_NO_MORE_MSG = "Triangle ABC is complete and meets all conditions. Try to build a different triangle with the same conditions.";
	public static final String SECOND_SAME_AS_FIRST = "Triangle DEF is complete and meets all conditions.  Are triangles ABC and DEF congruent? Explain.";
	public static final String SIM_SECOND_SAME_AS_FIRST = "Triangle DEF is complete and meets all conditions.  Are triangles ABC and DEF similar? Explain.";
	public static final String SECOND_TRIANGLE_COMPLETE = "Triangle DEF is complete and meets all conditions.  Are triangles ABC and DEF congruent? Explain.";
	public static final String INCOMPLETE_TRIANGLE_MSG = "Triangle not completed yet.";

	final String TRI_COND_HEADING  = "Triangle Conditions: ";
	final String TRIANGLE = "Triangle";
	public static final int MAX_NUM_COMPLETED_TRIANGLES = 2;
	
	//Triangle conditions
	public static final String SSS = "Side-Side-Side (SSS)";
	public static final String  SAS = "Side-Angle-Side (SAS)";
	public static final String  SSA = "Side-Side-Angle (SSA)";
	public static final String  ASA = "Angle-Side-Angle (ASA)";
	public static final String  AA  = "Angle-Angle (AA)";
	public static final String  AoS = "Angle-Opp. Side (AoS)";
	public static final String  AaS = "Angle-Adj. Side (AaS)";
	public static final String  SS = "Side-Side (SS)";

	private JPanel upper, middle, lower;
	Label upperStatusLabel = new Label(" ");

	public static final int CLEAR  = 0;
	public static final int NOT_CLEAR  = 1;
	public static int screenState = CLEAR;

	/**
	 * Static count read by go(37), which may start the animation when it equals
	 * MAX_NUM_COMPLETED_TRIANGLES.
	 */
	public static byte numCompletedTriangles = 0;

	/**
	 * Set by each constructor before init, so defineLowerPanel sees this panel's value; a later
	 * instance overwrites it for all.
	 */
	public static boolean similar = false;

	/**
	 * Starts null and the constructor never sets it; every go action that reads menuTool needs it
	 * assigned first.
	 */
	public Custom parent = null;
	/**
	 * Null when no animation exists; go(32) stops and drops it, and go(37) creates a new one.
	 */
	Tasker tasker;
	Figure figure;
	private TriangleControlPanel control;
	ButtonGroup radioButtons;
	
	String currentType = null;

	public Figure getFigure() {
		return figure;
	}
	
	public String getCurrentType() {
		return currentType;
	}
	
	public void setCurrentType(String type) {
		currentType = type;
	}
	
	public TriangleControlPanel getControl() {
		return control;
	}

	public static boolean latestJavaVersion = false;

	private static final long serialVersionUID = 3257847701214082617L;

	public TriangleApplet(boolean s) {
		similar = s;
		String version = System.getProperty("java.version");
		// Parses at most the first three characters of java.version: "1.8.0_292" gives 1.8 and
		// "17.0.2" gives "17.", which parses as 17; both reach 1.3.
		double ver = new Double(version.substring(0,Math.min(3,version.length()))).doubleValue();
		if(ver >= 1.3)
			latestJavaVersion = true;
		// similar is already set here because defineLowerPanel reads it during init.
		init();
	}

	public void init() {
		// Any exception during layout is printed and swallowed, leaving the rest of the layout
		// undone.
		try {
			setBackground(DATA_AREA_BGRND);
			initComponents();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initComponents() {

		setLayout(new BorderLayout(0,0));
		// Figure is built first from TriangleControlPanel's static status label; the control panel
		// must exist before the top panel is assembled, since its upper and upperLeft rows come
		// from it.
		defineMiddlePanel();
		defineLowerPanel();

		JPanel top = new JPanel(new BorderLayout(0,0));
		top.add(control.upper,BorderLayout.SOUTH);
		top.add(control.upperLeft, BorderLayout.CENTER);
		// The lower control panel is not added here; go(31) or go(-31) attaches it.
		add(top,BorderLayout.NORTH);
		add(figure,BorderLayout.CENTER);

		setPreferredSize(new Dimension(660,600));
		tasker = null;
	}


	private void defineUpperPanel() {
		upper = new JPanel();
		upper.setLayout(new GridLayout(1,1));
		upper.add(new JLabel(""));
	}


	private void defineMiddlePanel() {
		figure = new Figure(TriangleControlPanel.statusLabel,this);
	}


	private void defineLowerPanel() {
		// lower and control are the same panel, so removing lower in go hides the control panel.
		lower  = control = new TriangleControlPanel(this);
		lower.setBackground(DATA_INPUT_BGRND);
		// With a parent, onlyFeasible follows menu state 41; otherwise similar mode forces it true
		// and a plain panel keeps the control panel's default.
		if(parent != null)
			control.onlyFeasible = parent.menuTool.getState(41);
		else if(similar)
			control.onlyFeasible = true;
	}

	public void repack() {
		if(parent != null)
			parent.validate();
	}
	
	public void go(int act,String name) {

		// Codes other than -33, RESTART, REFLECT, 32 and 40 read parent.menuTool, so parent must
		// be set before they arrive; unknown codes do nothing.
		switch (act){
		case -33:
			// A running animation is stopped and the figure's time set to Figure.stepTime before
			// nextStep.
			if (tasker != null && tasker.isTaskRunning()) {
				tasker.stop();
				figure.setTime(Figure.stepTime);
			}
			figure.nextStep();
			break;
		case -31:
			// Flips menu state 31 first, so case 31 below reads the new state.
			this.parent.menuTool.setState(31,!this.parent.menuTool.getState(31));
			// falls through to show or hide the lower panel

		case 31:
			if(this.parent.menuTool.getState(31)) {
				add(lower, BorderLayout.SOUTH);
				validate();

			}else {
				remove(lower);
				validate();
			}
			break;
		case Custom.RESTART:
			control.reset();
			break;
		case Custom.REFLECT:
			figure.reflect();
			repaint();
			break;
		case 32:
			figure.resetSteps();
			if (tasker != null)
				tasker.stop();
			tasker = null;
			break;
		case 33:
			// showSteps is the inverse of the menu state, while showTrans below follows its state
			// directly.
			this.figure.showSteps = !this.parent.menuTool.getState(act);
			this.figure.repaint();
			break;
		case 35:
			this.figure.showTrans = this.parent.menuTool.getState(act);
			repaint();
			break;
		case 37:
			if(this.parent.menuTool.getState(34)) {
				// && binds tighter than ||, so a new animation starts either when two triangles
				// are complete and none exists, or when an earlier one is no longer running; a
				// running one is left alone.
				if((numCompletedTriangles == MAX_NUM_COMPLETED_TRIANGLES) && tasker == null 
						|| (tasker != null && !tasker.isTaskRunning())) {
					tasker = new Tasker() {
						// Each call sets the figure's time to count; the task returns false once
						// count equals Figure.stepTime, and at count 0 it repaints and calls
						// pause(1000) first.
						public boolean task(int count){
							TriangleApplet.this.figure.setTime(count);
							if(count == Figure.stepTime)
								return false;
							if (count == 0) {
								TriangleApplet.this.repaint();
								pause(1000);
							}
							return true;
						
					}
				};
				tasker.start();
				repaint();
				}
			} else
				figure.nextStep();
			break;
		case 40:
			figure.removeStep();
			break;
		case 41:
			// Changing feasibility or auto-generation also resets the control panel's values.
			control.onlyFeasible = parent.menuTool.getState(act);
			control.reset();
			break;
		case 42:
			control.autoGen = parent.menuTool.getState(act);
			control.reset();
			break;
		case 39:
			// doSteps is the inverse of menu state 39; changing it or onlyRef clears the steps
			// shown.
			figure.doSteps = !parent.menuTool.getState(act);
			figure.resetSteps();
			break;
		case 38:
			figure.onlyRef = parent.menuTool.getState(act);
			figure.resetSteps();
			break;
		case 43:
			figure.showMarkings = parent.menuTool.getState(act);
			repaint();
			break;
		}//end switch
	}
}
