/*
 * Abstract base for one triangle-condition mode: subclasses supply labels, random values, event
 * wiring and solving, while initialize prepares the shared state.
 */
package dalnerio;

import base.Figure;
import base.TriangleApplet;
import base.TriangleControlPanel;

import java.awt.event.ItemEvent;
import java.util.HashMap;

public abstract class TriangleConditionObserver {
	//control panel
	protected TriangleControlPanel control;
	
	protected  TriangleApplet applet;
	
	//figure
	protected Figure figure;
	
	//solved triangles
	protected HashMap[] solvedTriangles = new HashMap[2];

	public TriangleConditionObserver() {

	}

	/**
	 * Returns the array itself; its two maps are null until initialize fills them.
	 */
	public HashMap[] getSolvedTriangles() {
		return this.solvedTriangles;
	}
	
	public abstract void solveTriangles();
	
	public abstract String getStartMessage();
	
	public abstract void itemStateChanged(ItemEvent e);

	public abstract String getType();

	public abstract void newInitialValues();
	
	public abstract void setCorrectLabels(int type);

	/**
	 * Returns the type name, so the observer prints as its label.
	 */
	public String toString() {
		return getType();
	}

	public void setControl(TriangleControlPanel control) {
		this.control = control;
	}
	
	public abstract int getMaxNumTriangles();
	
	public abstract int getMarkings();
	
	public boolean isPerpCase() { return false; }
	
	/**
	 * setControl must come first, since control supplies the applet and the figure.
	 */
	public void initialize() {
		solvedTriangles[0] = new HashMap();
		solvedTriangles[1] = new HashMap();

		applet = control.getApplet();
		figure = applet.getFigure();
		
		control.resetAll();

		TriangleApplet.screenState = TriangleApplet.NOT_CLEAR;
		applet.setCurrentType(getType());
		control.updateSelCondLabel(getType());
	}
}
