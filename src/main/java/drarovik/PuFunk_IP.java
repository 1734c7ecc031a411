package drarovik;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsPanel;
import jv.objectGui.PsSlotLayout;

/**
 * InputPanel for the function specifications.
 * No involved computation is done here, the purpose is to just
 * provide a user interface to that function.
 */
public class PuFunk_IP extends PsPanel implements ItemListener, ActionListener,
FocusListener {

/** Panels within this panel
 */
protected PsPanel[] inputs;
/** TextFields from this panel
 */
protected TextField[] texts;
/** Optional check boxes
 */
protected Checkbox[] cbshow;
/** A user button
 */
protected Button more;
protected Button[] less;
/** The function this panel edits
 */
protected PuFunk func;
/** Number of functions this panel deals with
 */
protected int numfunc;
protected PjDraroVik pj;
protected Label objLabel;

/**
 * Constructor for the Panel.
 *
 * @param p - the associated DraroVik
 * @param f - the function object upon which this is an interface
 **/
public PuFunk_IP(PjDraroVik p, PuFunk f) {
	super();

	/* store the function locally and initialize some handy references */
	func = f;
	pj = p;
	numfunc = func.getNumFunctions();
	inputs = new PsPanel[numfunc];
	texts = new TextField[numfunc];
	cbshow = new Checkbox[numfunc];
	less = new Button[numfunc];
	/* Start the loop to set up the panels
	 * The loop is performed in an unusual fashion, with i index running
	 * from 1 to numfunc an idx which is 0 for i==numfunc and idx==i
	 * otherwise.  We handle the special objective function row and a few
	 * things that occur only on the first function row in this special case.
	 */
	for (int i = 1; i <= numfunc; i++) {
		// Index 0, the objective, is built last so it is added after the constraint rows; rows 1
		// to numfunc-1 are constraints.
		int idx = (i < numfunc) ? i : 0;
		PsPanel temp = new PsPanel(new BorderLayout());
		/* get and set up the individual panel */
		inputs[idx] = (idx > 0) ? new PsPanel(new PsSlotLayout(4)) : new
		PsPanel(new BorderLayout());
		if (idx == 0) {
			//add the objective function label
			objLabel = new Label();
			setObjLabel();
			inputs[idx].add(objLabel, "West");
		} else {
			//or add a label
			if (idx == 1) { //the constraint inequalities for the first constraint
				inputs[idx].add("1", new Label("Constraint Inequalities:"));
			} else {
				inputs[idx].add("1", new Label(""));
			}
		}
		/* add an optional checkbox that shows the function on the view */
		cbshow[idx] = new Checkbox("", false);
		// Every implicit surface is made visible at construction even though its checkbox starts
		// unchecked.
		pj.m_is[idx].setVisible(true);
		cbshow[idx].addItemListener(this);
		// The objective row keeps a checkbox in cbshow[0] but does not display it.
		if (idx > 0) {
			temp.add(cbshow[idx], "West");
		}
		/* add the text description of the function */
		texts[idx] = new TextField(func.getExpressionName(idx));
		texts[idx].addActionListener(this);
		texts[idx].addFocusListener(this);
		/* set the text color */
		if ((pj != null) && (pj.m_is != null) &&
		(idx<pj.m_is.length)) {
			texts[idx].setForeground(pj.m_is[idx].m_color);
		}

		temp.add(texts[idx], "Center");
		if (idx > 0) { // no buttons for the objective function
			/* add buttons*/
			PsPanel bt = new PsPanel(new GridLayout(1, 2));
			// Only the last constraint row gets the "+" button.
			if (idx == numfunc - 1) { //build the '+' for the last line
				more = new Button("+");
				more.addActionListener(this);
				bt.add(more);
			}
			less[idx] = new Button("-");
			less[idx].addActionListener(this);
			bt.add(less[idx]);
			temp.add(bt, "East");
			inputs[idx].add("3", temp);
		} else {
			//for the objective function just the plain text will do
			inputs[idx].add(texts[idx], "Center");
		}
		add(inputs[idx]);
		if (idx == 0) {
			addLine(1); //draw a line below the objective function
		}
	}
}

/* Action and Focus Listeners
 *  Code all the interface menu/listener actions for this panel
 ***************************************************************/
// REMEMBER *** This code can only clean the data in the PuFunk object
//				 It cannot change the displays.  That is grunt work for
//				 PjDraroVik.

/**
 * itemStateChanged:
 *  ItemListener which contains all the important behavior.
 * @param e The event of the ItemListener
 */
public void itemStateChanged(ItemEvent e) {
	Object fun = e.getSource();
	//check all the various states of the checkboxes
	for (int i = 0; i < numfunc; i++) {
		if (fun == cbshow[i]) { //toggle visibilities
			pj.setVisibleEq(i, cbshow[i].getState());
		}
	}
}

/**
 * actionPerformed:
 *  ActionListener which contains all the important behavior.
 * @param e The event of the ActionListener
 */
public void actionPerformed(ActionEvent e) {
	Object fun = e.getSource();
	//check all the various texts/buttons that might get clicked
	for (int i = 0; i < numfunc; i++) {
		if (fun == texts[i]) {
			updateFunction(i);
		}
	}
	// Index 0 is skipped because the objective has no "-" button.
	for (int i = 1; i < numfunc; i++) {
		if (fun == less[i]) {
			// Visibility is turned off before removal so the removed equation's surface is not
			// left shown.
			if (cbshow[i].getState()) pj.setVisibleEq(i, false);
			pj.removeFunction(i, cbshow);
		}
	}
	if (fun == more) {
		pj.addFunction(cbshow);
	}
}

/**
 * focusGained:
 *  FocusListener, this does nothing.
 */
public void focusGained(FocusEvent e) {
}

/**
 * focusLost:
 * @param e The event of the FocusListener
 * See actionPerformed : most (but not all) of the same behavior is shared.
 */
public void focusLost(FocusEvent e) {
	Object fun = e.getSource();
	//check all the various texts/buttons that might get clicked
	for (int i = 0; i < numfunc; i++) {
		// Losing focus applies a change only when the text differs from the stored name, so
		// leaving an unchanged box does nothing.
		if (fun == texts[i] && !texts[i].getText().equals(func.getExpressionName(i)))
		{
			updateFunction(i);
		}
	}
}
/**
 * updateFunction
 *  Takes the text of box i as the new expression of function i.
 */
private void updateFunction(int i) {
	String sFunctionOld = func.getExpressionName(i);
	String sFunctionNew = texts[i].getText();
	if (sFunctionNew.equals(sFunctionOld)) {
		return;
	}
	//this will cause the equation to show, even if the box wasn't checked
	if (sFunctionOld.equals("")) cbshow[i].setState(true);
	func.setExpressionName(i, sFunctionNew);

	pj.setVisibleEq(i, cbshow[i].getState());
}

/**
 * setAllOff()
 *  Setup the interface to perform a clear Operation.
 *
 */
public void setAllOff() {
	for (int i = 0; i < cbshow.length; ++i) cbshow[i].setState(false);
}

/**
 * setFunText
 *	place the given string s into the text box n.
 */
public void setFunText(int n, String s) {
	texts[n].setText(s);
}

/**
 * setObjLabel : sets the label for the objective function
 */
public void setObjLabel() {
	objLabel.setText("Objective Function: " + func.getName());
}

/**
 * getStates()
 *  Grab the current state of all the checkboxes and output it in a boolean[]
 *  array.
 */
public boolean[] getStates() {
	boolean[] temp = new boolean[cbshow.length];
	for (int i = 0; i < temp.length; ++i) {
		temp[i] = cbshow[i].getState();
	}
	return temp;
}

/**
 * setStates()
 *  Take a checkbox[] array and set the current states based on its values.
 *  This counts the stuff from [1,...] or [1,...,i-1,i+1,...]
 */
public void setStates(Checkbox[] states, int i, boolean skip) {
	// Entries from states are copied into cbshow starting at 1; when skip is set, entry i is
	// skipped and later entries shift down by one, matching a removed row.
	int bumperj = 1;
	for (int j = 1; j < states.length && bumperj < cbshow.length; ++j) {
		if (!skip || j != i) {
			cbshow[bumperj].setState(states[j].getState());
			++bumperj;
		}
	}
}
}
