/*
 * Lets the user type a formula over variables a, b, c and so on, one per child of a tree node,
 * each child holding another SimEvent, and evaluates it as a derived event. setTreeNode must be
 * called first: it names the variables, fills the labels and calls newFunction. On success
 * newFunction precomputes the possible results and hides the editor window. Each generate call
 * makes every child generate, binds its outcome to its variable, evaluates the compiled expression
 * and records the result in past. toModel and the constructor's setup argument round-trip the
 * formula, storing spaces as underscores.
 */
package Sim;

import Utilities.ActionInterface;

import telraZo.CPMP;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.tree.DefaultMutableTreeNode;

import parser.AbstractSyntax;
import parser.CompiledExpression;
import parser.DoubleInterpreter;
import parser.ExpressionParser;
import parser.GeneralParameter;

public class FunctionEvent extends JFrame implements SimEvent {
	private ActionInterface ai;
	private SimGraph.SimGrapher grapher;
	private JTextField formula;
	private DefaultMutableTreeNode treeNode;
	private int nVar;
	private String variables[];
	private JLabel prompt;
	private JLabel vars;
	private JLabel message;
	
	/**
	 * One interpreter is created lazily and shared by every FunctionEvent instance.
	 */
	private static DoubleInterpreter it = null;
	private ExpressionParser ep = null;
	/**
	 * Holds the current value of each variable; the parser is built on it, so compiled formulas
	 * read these values when evaluated.
	 */
	private GeneralParameter parameters;
	private CompiledExpression expr;

	/**
	 * Sorted distinct results the formula can produce when all children are discrete, or null when
	 * the result is treated as continuous or not yet computed.
	 */
	Vector outcomes;
	Vector past;
	
	Object outcome;
	
	/**
	 * Set to DISCRETE or CONTINUOUS by computeOutcomes and reported by graphType.
	 */
	private int type = DISCRETE;
	
	
	public FunctionEvent(ActionInterface ai, String setup) {
		super("Function Editor");
		addWindowListener(CPMP.windowWatcher);
		parameters = new GeneralParameter();
		ep = new ExpressionParser(parameters);
		// Restrict formulas so that they cannot modify parameters
		((AbstractSyntax) ep.getSyntax()).setAssignmentOperator(null);
		if(it == null) it = new DoubleInterpreter();
    	this.ai = ai;
		outcomes = null;
		past = new Vector();
		
		
		Container c = getContentPane();
		c.setLayout(new BorderLayout(10,10));
		prompt = new JLabel(" ");
		vars = new JLabel(" ");
		message = new JLabel(" ");
		c.add(prompt, BorderLayout.WEST);
		c.add(vars, BorderLayout.NORTH);
		c.add(message, BorderLayout.SOUTH);
		
		formula = new JTextField("");
		// A setup of "function", in any case, means no saved formula; otherwise it is a formula
		// stored by toModel with underscores for spaces, so "a_+_b" becomes "a + b".
		if(!setup.equalsIgnoreCase("function"))
			formula.setText(FunctionEvent.replaceAll(setup, "_", " "));
		c.add(formula,  BorderLayout.CENTER);
		formula.selectAll();
		
		super.setSize(400,100);
		super.setResizable(true);
		// Closing or merely deactivating the frame only hides it, so clicking elsewhere dismisses
		// the editor while keeping the formula.
		addWindowListener(new WindowAdapter() {
		      public void windowClosing(WindowEvent e) { 
		    	  FunctionEvent.this.hide(); 
		      }
		      public void windowClosed(WindowEvent e) { 
		    	  FunctionEvent.this.hide(); 
		      }
		      public void windowDeactivated(WindowEvent e) { 
		    	  FunctionEvent.this.hide(); 
		      }
		});
		// Pressing Enter in the field recompiles the formula.
		formula.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent e) {
	        	newFunction();
	        }
		});
	}
	
	
	
	
	// This method is always called before the frame is used
	public void setTreeNode(DefaultMutableTreeNode tn) {
		treeNode = tn;
		nVar = treeNode.getChildCount();
		// Variables are named by child position: with three children they are a, b and c, and the
		// prompt reads "Enter formula using a,b,c:".
		if(variables == null || variables.length != nVar) variables = new String[nVar];
		String s = "Enter formula using ";
		for(int i = 0; i < nVar; i++) {
			variables[i] = "" + (char)('a' + i);			
			s += variables[i] + ((i < (nVar - 1))? "," : ":");
		}
	    prompt.setText(s);
	    s = "";
	    // The second label maps each letter to its child's name, in the form "  a:X  b:Y".
	    for(int i = 0; i < nVar; i++)
	    	s += "  " + variables[i] + ":" + 
	    		((SimEvent)((DefaultMutableTreeNode)treeNode.getChildAt(i)).getUserObject()).getName();
	    vars.setText(s);
		
	    // Compiling right away applies a formula given at construction; the frame is shown only
	    // when the field is still empty.
	    newFunction();
	    if(formula.getText().equals(""))
	    	show();
	}
	
	
	public void newFunction() {
		// The previous expression is kept so that a bad edit leaves the last working formula in
		// force.
		CompiledExpression oldExpr = expr;
		try {
			expr = ep.compileExpression(formula.getText());
			message.setText(" ");
			
			computeOutcomes();

			hide();
			// Reached only when both compilation and outcome computation succeed; the editor is
			// hidden and ai is notified with code 23.
			ai.go(23,null);
		} catch (Exception e) {
			// An empty field is not reported, so opening the editor for the first time shows no
			// message.
			if(!formula.getText().equals("")) 
				message.setText(e.getMessage());
			expr = oldExpr;
		}
	}
	
	public int getType_2() { return 400; }
	
	public void generate() {
		nVar = treeNode.getChildCount();
		// We assume that children are always representative of the variables
		// As each of which is generated an outcome is stored in the corresponding variable
		// Non-numeric outcomes are replaced by their index in getOutcomes()
		int i = 0;
		Enumeration kids =  treeNode.children();
		while(kids.hasMoreElements()) {
			SimEvent e = (SimEvent)( (DefaultMutableTreeNode) kids.nextElement()).getUserObject();
			e.generate();
			Object result = e.getOutcome();
			// Non-numeric outcomes become their index in the child's outcome list, so a child with
			// outcomes {H, T} that produced T binds 1.
			if(!(result instanceof Number)) result = new Integer(e.getOutcomes().indexOf(result));
			// Variables are bound by child order, so the i-th child always feeds the i-th letter.
			parameters.setParameterValue(variables[i], result);
			i++;
		}
		outcome = compute();
		past.add(outcome);
		if(grapher != null) grapher.addTrial();
	}
	
	/**
	 * Returns the string "Error" when no formula is compiled or evaluation yields null. A
	 * whole-valued Double becomes an Integer, so 3.0 becomes 3 while 2.5 stays, keeping equal
	 * results equal in outcomes.
	 */
	public Object compute() {
		if(expr == null) return "Error";
		Object outcome = expr.computeExpression(it);
		if(outcome == null) return "Error";
		if(outcome instanceof Double) {
			Double d = (Double)outcome;
			if(d.intValue() == d.doubleValue()) outcome = new Integer(d.intValue());  // coerce to integer if possible
		}
		return outcome;
	}
	
	public boolean wasSuccess() { return true; }
	
	public Object getOutcome() { return outcome; }
	
	public Vector getOutcomes() { return outcomes; }
	
	public int getOutcomeCount() { return outcomes.size(); }

	public int pastCount() { return past.size(); }
	
	public Vector getPast() { return past; }
	
	public void clear() { 
		past.clear();
		// also clear all the children
		int i = 0;
		Enumeration kids =  treeNode.children();
		while(kids.hasMoreElements()) {
			SimEvent e = (SimEvent)( (DefaultMutableTreeNode) kids.nextElement()).getUserObject();
			e.clear();
			i++;
		}
	}
	
	/**
	 * Opens the editor window and reports false, so callers do not start an in-place edit.
	 */
	public boolean isEditable() { show(); return false; };  // must jump through hoops to edit this
	
	public boolean isWOR() { return false; }
	public boolean supportsWOR() { return false; }
	public void setWOR(boolean wor) {}
	public void resetWOR() {}
	
	
	public String getName() {
		return formula.getText() + "  " + vars.getText();
	}

		  
	/**
	 * Enumerates every combination of the children's outcome values, evaluates the formula on each
	 * and keeps the distinct results, sorted where the values allow it. It switches to CONTINUOUS
	 * and leaves outcomes null when any child is not discrete, when there are more than 20000
	 * combinations, or when more than 500 distinct results appear.
	 */
	private void computeOutcomes() {
		nVar = treeNode.getChildCount();
		// Collect the outcome values of each child
		Object v[][] = new Object[nVar][];
		int n = 1;
		int i = 0;
		Enumeration kids =  treeNode.children();
		int oldType = type;
		type = DISCRETE;
		// The scan stops at the first non-discrete child and leaves later rows of v unfilled; only
		// the discrete branch reads them.
		while(kids.hasMoreElements() && type == DISCRETE) {
			SimEvent e = (SimEvent)((DefaultMutableTreeNode) kids.nextElement()).getUserObject();
			if(e.graphType() != DISCRETE) type = CONTINUOUS;
			Vector outs = e.getOutcomes();
			// A child with no outcome list leaves outcomes as they were, and type too unless the
			// child is continuous, and skips the ai.go(1) notification.
			if(outs == null) { if(type == DISCRETE) type = oldType; return; }
			v[i] = outs.toArray();
			// Non-numeric outcome lists are replaced by indexes 0 to length-1, the same
			// substitution generate makes.
			if(v[i].length > 0  && !(v[i][0] instanceof Number)) for(int j = 0; j < v[i].length; j++) v[i][j] = new Integer(j);
			// n is the number of combinations: children with 2 and 6 outcomes give 12.
			n *= v[i].length;
			if(n > 20000) type = CONTINUOUS; 
			i++;
		}
		if(type == DISCRETE) {
			int iv[] = new int[nVar];
			int j, k;
			
			// Letter names are rebuilt here too, in case the child count differs from the one
			// setTreeNode saw.
			if(variables == null || variables.length != nVar) {
				variables = new String[nVar];
				for(i = 0; i < nVar; i++) variables[i] = "" + (char)('a' + i);					
			}
			
			for(i = 0; i < nVar; i++) iv[i] = 0;
			if(outcomes == null) outcomes = new Vector();
			else outcomes.removeAllElements();
			for(i = 0; i < n && type == DISCRETE; i++) {
				k = 0;
				for(j = 0; j < nVar; j++) 
					parameters.setParameterValue(variables[j], v[j][iv[j]]);
				outcome = compute();
				if(outcome != null && outcomes.indexOf(outcome) < 0) outcomes.add(outcome);
			
				// bump to next result
				iv[k]++;
				// iv works as an odometer with digit 0 turning fastest. For lengths 2 and 3 it
				// visits (0,0),(1,0),(0,1),(1,1),(0,2),(1,2), and each carry resets a digit that
				// reached its length and bumps the next one.
				while(k < nVar && iv[k] == v[k].length) {
					iv[k] = 0;
					k++;
					if(k < nVar) iv[k]++;
				}
				// More than 500 distinct results ends the loop through the type test and drops the
				// list.
				if(outcomes.size() > 500) {
					// too many outcomes, no help in assessing
					type = CONTINUOUS;
					outcomes.removeAllElements();
					outcomes = null;
				}
			}
			// get them in sorted order
			if(type == DISCRETE)
				try{
					// If the results cannot be compared, such as an "Error" string among Integers,
					// the sort throws before clear, so the list stays in discovery order.
					Object items[] = outcomes.toArray();
					Arrays.sort(items);
					outcomes.clear();
					for(j = 0; j < items.length; j++) outcomes.add(items[j]);
				} catch(Exception er) {}
		} else outcomes = null;  // deal only with continuous distributions
		// Runs for both discrete and continuous results, but not after the early return for a
		// child without an outcome list.
		ai.go(1,null);
	}

	

	public Icon getIcon() { return null; }
		
	public Component getComponent() {
		return null;
	}
		
	public void setGrapher(SimGraph.SimGrapher g) { grapher = g; }
	
	public int graphType() { return type; }
	
	
	// These manage the model description
	
	public static String replaceAll(String source, String from, String to) {
		// Replaces every occurrence of from and resumes the search after the inserted text, so a
		// replacement that contains from is not scanned again; "a_b_c" with "_" to " " gives "a b
		// c".
		int indx = 0;
		String r = source + "";
		while((indx = r.indexOf(from, indx)) != -1) {
		    r = (indx > 0 ? r.substring(0, indx) : "") + to +
		        (indx + from.length() < r.length() ? r.substring(indx + from.length()) : "");
		    indx += to.length();
		}
		return r;
	}
	
	public String toString() { return getName();  }
	
	
	public String toModel() { 
		// Produces formula:childCount:level, such as "a_+_b:2:3", or formula:1:1 when no tree node
		// is set; the underscores keep spaces out of the formula.
		return replaceAll(formula.getText(), " ", "_") + ":" +
			((treeNode != null)? "" + treeNode.getChildCount() + ":" +
							treeNode.getLevel() :
				"1:1");
	}

}
