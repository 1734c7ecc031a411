/*
 * Wraps another SimEvent and repeats it to produce a derived result chosen by type: trials until
 * every selected outcome has appeared, hits among a set number of trials, a running proportion of
 * hits, the sum or mean of a set number of trials, or a running total. The constructor builds a
 * panel with an outcome list, a run-count field or a Sum/Mean box, restoring them from a bracketed
 * setup string that toFile writes back. Each generate call drives the inner event until the result
 * is known and appends it to past. UI listeners refresh the shown name through getName and notify
 * ai with codes 1 and 23.
 */
package Sim;

import Utilities.ActionInterface;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class MetaEvent extends SimpleEvent implements SimEvent {
	private ActionInterface ai;
	public SimEvent event;
	/**
	 * Outcomes of the inner event during the current generate call; it is reset at the start of
	 * each call for every type except ACCUMULATE.
	 */
	private Vector eventPast;
	
	public int type;
	private int count;

	/**
	 * Running sum: per call for MEAN_OF, but carried across calls for PROPORTION_OF and ACCUMULATE
	 * until clear resets it.
	 */
	private double total;
	private JComboBox comboBox = null;
	private JList selItems = null;
	JScrollPane listScroller = null;
	private JPanel panel;
    private JLabel label;
    private JTextField runs;
    
    public static final int COUNTTILL = 1;
	public static final int ACCUMULATE = 2;
	public static final int NUMBER_OF = 3;
	public static final int PROPORTION_OF = 4;
	public static final int MEAN_OF = 5;

	/**
	 * Indexed by the type constants; index 0 is unused.
	 */
	private static final String names[] = {"Oops", "Count till see: ", "Accumulate ", 
		"Count # of ", "Proportion of ", "Mean of "};
	private static final String ComboNames[] = {"Sum", "Mean", } ;

	public MetaEvent(ActionInterface aif, int type, SimEvent e, 
			String setup, Icon icon) {
		super(aif, COMPLEX, null, icon);

		ai = aif;
		this.type = type;
		event = e;
		evaluator = this;
		count = 0;
		total = 0;

		switch(type) {
		 case COUNTTILL:
		 case NUMBER_OF:
		 case MEAN_OF:
		 case PROPORTION_OF:
			 outcomes = new Vector();
			 name = names[type];
			 if(type != MEAN_OF) {
				 // The list shows the inner event's outcomes, and selected indexes are matched by
				 // position against getOutcomes in generate and getName.
				 selItems = new JList(event.getOutcomes());
				 selItems.addListSelectionListener(new ListSelectionListener() {
					 public void valueChanged(ListSelectionEvent e) {
						 MetaEvent.this.getName();  // get string shown
						 MetaEvent.this.ai.go(1, null);
						 MetaEvent.this.ai.go(23,null);
					 }
				 });
				 listScroller = new JScrollPane(selItems);
				 listScroller.setPreferredSize(new Dimension(80,80));
			 } else {
				 selItems = null;
				 listScroller = null;
				 
				 comboBox = new JComboBox(ComboNames);
				 // Defaults to Mean; a setup starting with "sum" or "mean" overrides it.
				 comboBox.setSelectedIndex(1);
	        	 if(setup != null) 
					for(int i = 0; i < ComboNames.length; i++) 
						if(setup.startsWith(ComboNames[i].toLowerCase())) 
							comboBox.setSelectedIndex(i);
				 comboBox.addActionListener(new ActionListener() {
	        		public void actionPerformed(ActionEvent e) {
	        			MetaEvent.this.getName();  // get string shown
	        			MetaEvent.this.ai.go(1, null);
	        			MetaEvent.this.ai.go(23,null);
	         		}
				 });
			 }
			 panel = new JPanel(new BorderLayout(1,1));
			 panel.setFocusable(false);
			 JPanel temp = new JPanel(new BorderLayout());
			 temp.setBackground(Color.white);
			 temp.setFocusable(false);
			 if(type != MEAN_OF)
				 temp.add(new JLabel(name, JLabel.RIGHT), BorderLayout.CENTER);
			 panel.add(temp, BorderLayout.WEST);
			 if(type == NUMBER_OF || type == MEAN_OF) {
				 JPanel rTemp = new JPanel(new BorderLayout());
				 rTemp.setBackground(Color.white);
				 rTemp.setFocusable(false);
				 if(type == MEAN_OF) {
					 JPanel left = new JPanel(new BorderLayout());
					 left.setBackground(Color.white);
					 left.add(comboBox, BorderLayout.CENTER);
					 left.add(new JLabel(" of "), BorderLayout.EAST);
					 left.setFocusable(false);
					 rTemp.add(left, BorderLayout.WEST);					 
				 } else	 
					 rTemp.add(new JLabel("In "), BorderLayout.WEST);
				 runs = new JTextField(3);
				 runs.setText("1");
				 rTemp.add(runs, BorderLayout.CENTER);
				 rTemp.add(new JLabel((type != MEAN_OF? " trials, " : "repetitions of ") + e.getName()), 
						 BorderLayout.EAST);
				 temp.add(rTemp, BorderLayout.NORTH);
				 // The starting outcomes 0 and 1 fit the default run count of 1; getRunCount
				 // resizes the list when the count changes.
				 outcomes.add(new Integer(0));
				 outcomes.add(new Integer(1));
				 // now deal with the events for changing the run count
				 runs.addActionListener(new ActionListener() {
					 public void actionPerformed(ActionEvent e) {
						 MetaEvent.this.getRunCount();
						 MetaEvent.this.ai.go(1, null);
						 MetaEvent.this.ai.go(23,null);
					 }
				 });
				 // Losing focus applies the count too, so an edit takes effect even without
				 // pressing Enter.
				 runs.addFocusListener(new FocusAdapter() {
					 public void focusLost(FocusEvent e) {
						 MetaEvent.this.getRunCount();
						 MetaEvent.this.ai.go(1, null);
						 MetaEvent.this.ai.go(23,null);
					 }
				 });
			 }
			 if(type != MEAN_OF) panel.add(listScroller, BorderLayout.CENTER);
			 label = new JLabel(" ");
			 // Setup mirrors toFile. For NUMBER_OF, "[5,0,2]" sets 5 runs and selects outcome
			 // indexes 0 and 2. For other list types every token is an index, and tokens that are
			 // not integers are skipped. For MEAN_OF, "[10:0]" sets 10 runs and Sum.
			 if(setup != null && setup.indexOf('[') >= 0) {
				 StringTokenizer st = new StringTokenizer(setup, "[]:,", false);
				 if(type == NUMBER_OF || type == MEAN_OF) runs.setText(st.nextToken());
				 if(type != MEAN_OF) {
					 while(st.hasMoreTokens()) {
						 try{
							 String tk = st.nextToken();
							 int k = Integer.parseInt(tk);
							 selItems.addSelectionInterval(k , k);
						 } catch(Exception ei) {}
					 }
				 } else if(st.hasMoreTokens()) // mean of
					 comboBox.setSelectedIndex(Integer.parseInt(st.nextToken()));
				 // Fills the selection label from the restored state.
				 getName();
			 }
			 if(type != MEAN_OF) panel.add(label, BorderLayout.SOUTH);
			 panel.setBackground(Color.white);
			 break;
		 
		 case ACCUMULATE:
			outcomes = new Vector();
			name = names[type] + e.getName();
		}

	}
	
	public int getType_2() { return type + 300; }
	
	/**
	 * Reads the run field clamped to 1..1000, or returns 1 with outcomes untouched when it does
	 * not parse. For counts up to 20 the outcome list becomes 0..n, so 5 gives 0 through 5. Above
	 * 20 it is emptied so generate fills it with values as they occur. graphType and the listeners
	 * also call this, so each call may rebuild outcomes.
	 */
	private int getRunCount() {
		 int runCount = 1;
		 try {
			 runCount = Math.min(1000, Math.max(Integer.parseInt(runs.getText()),1));   // restrict 1 <= n <= 1000
			 if(runCount > 20)
				 outcomes.removeAllElements();
			 else if(runCount + 1 != outcomes.size()) {
				 outcomes.removeAllElements();
				 for(int i = 0; i <= runCount; i++)
					 outcomes.add(new Integer(i));
			 }
		 } catch(Exception erc) {}  // just silently default
		 return runCount;
	}
	
	public void generate() {
		count = 0;
		if(type != ACCUMULATE) {
			if(eventPast == null) eventPast = new Vector();
			else eventPast.removeAllElements();
		}
		int runCount = 1;
		if(type == NUMBER_OF || type == MEAN_OF)
			 runCount = getRunCount();
		if(type == MEAN_OF)  total = 0;
		outcome = null;
		// Loops until a branch sets outcome; with nothing selected in the list, the shared branch
		// accepts the first trial.
		while( outcome == null) {
			event.generate();
			switch(type) {
		     // COUNTTILL counts the trial and then falls through to the shared list handling.
		     case COUNTTILL:
		    	 count++;
		 	 case NUMBER_OF:
		 	 case PROPORTION_OF:
		       	eventPast.add(event.getOutcome());
		       	int seek[] = selItems.getSelectedIndices();
				boolean ok = true;
				Vector outs = event.getOutcomes();
		       	if(seek.length > 0) {
		       		// For COUNTTILL, finishes only once every selected outcome is in eventPast:
		       		// selecting 1 and 6 of a die keeps rolling until both have appeared, and the
		       		// result is the number of rolls.
		       		if(type != NUMBER_OF && type != PROPORTION_OF) { // do seek in list 
		       			for(int i = seek.length - 1; i >= 0 && ok; i--)
		       				if(!eventPast.contains(outs.elementAt(seek[i])))
		       					ok = false;  // must find all of them
		       		} else { // instead look for that single item
		       			// NUMBER_OF and PROPORTION_OF add one for each selected outcome equal to
		       			// this trial's outcome and finish after runCount trials; PROPORTION_OF
		       			// keeps a run count of 1.
		       			Object ev = event.getOutcome();
	       				for(int i = seek.length - 1; i >= 0; i--)
		       				if(ev.equals(outs.elementAt(seek[i])))
		       					count++;  // or one of the others
		       			runCount--;
								total += count;
		       			if(runCount != 0) ok = false;
		       		}
		       	} else ok = true;  // give it one
		       	
		       	if(ok) {
		       		// PROPORTION_OF divides the hits carried in total by the trials so far,
		       		// including this one: after 3 earlier trials with 2 hits and a hit now, it
		       		// gives 3/4 = 0.75.
		       		if(type == PROPORTION_OF)
									outcome = new Double(total/(past.size() + 1));
		       		else
									outcome = new Integer(count);
		       		// The inner event's without-replacement state is reset after a finished
		       		// result, except for the single-trial PROPORTION_OF steps.
		       		if(type != PROPORTION_OF) event.resetWOR();
		       	}
		       	
				break;
		     case ACCUMULATE:
		    	 count++;
		    	 // Numeric outcomes add to the running total; other outcomes are passed through as
		    	 // the result and added to outcomes if new.
		    	 if(event.getOutcome() instanceof Number) {
		    		 total += ((Number)event.getOutcome()).doubleValue();
		    		 outcome = new Double(total);
		    	 } else {
		    		 outcome = event.getOutcome();  // maybe not a numeric time
		    		 if(outcomes.size() == 0 || outcomes.indexOf(outcome) < 0)
		    			 outcomes.add(outcome);
		    	 }
		       	break;
		     case MEAN_OF:
		    	 Object eo = event.getOutcome();
		    	 eventPast.add(eo);
		    	 if(eo instanceof Number) total += ((Number)eo).doubleValue();
		    	 // After runCount trials it produces the sum or the mean. Non-numeric outcomes add
		    	 // nothing but still use up a run, so the values 2, 4 and a non-number over 3 runs
		    	 // give a mean of 2.0.
		    	 if(--runCount == 0) {
		    		 int op = comboBox.getSelectedIndex();
		    		 if(op == 0) // sum 
		    			 outcome = new Double(total);
		    		 else if(op == 1) // compute mean
		    			 outcome = new Double(total/(getRunCount()));
		    		 event.resetWOR();
		    	 }
		    	 break;
		   }
		}
		past.add(outcome);
		// ACCUMULATE collects its own outcomes and PROPORTION_OF values are not collected; every
		// other type adds each new result.
		if(type != ACCUMULATE && type != PROPORTION_OF && (outcomes.size() == 0 || outcomes.indexOf(outcome) < 0)) 
			outcomes.add(outcome);
		if(grapher != null) grapher.addTrial();
	}
	
	/**
	 * Resetting total restarts the running sums of ACCUMULATE and PROPORTION_OF.
	 */
	public void clear() { past.clear(); event.resetWOR(); total = 0; }
	
	public boolean wasSuccess() { return true; }
	
	public Object getOutcome() { return outcome; }
	
	public Component getComponent() { 
		switch(type) {
		 case ACCUMULATE:
		     return null;
		 default: 
		     return panel;
		}
	}
	
	public boolean isEditable() { return (type == COUNTTILL | type == NUMBER_OF | type == PROPORTION_OF | type == MEAN_OF); }
	
	public void startEdit() {
		switch(type) {
		 case ACCUMULATE:
		     break;
		 default: 
			 if(panel != null) panel.requestFocus();
			 // Focus ends on the list when there is one, because the panel request comes first.
			 if(listScroller != null) listScroller.requestFocus();
		}
	}	
	
	public String getName() {
			switch(type) {
			 case ACCUMULATE:
			     return name;
			 case MEAN_OF:
				 // Gives a name in the form "Mean 10 X events".
				 return (comboBox.getSelectedItem() + " " +
						 runs.getText()  + " " + event.getName() + " events");
			 default:
				 String s = name;  // set prefix
				 // now deal with subset of string to enter if we are editing
				 
				 int seek[] = selItems.getSelectedIndices();
				 Vector outs = event.getOutcomes();
				 // A proper subset lists the selected outcomes joined by "; ". Selecting all of
				 // them appends " All " and the inner event's name. An empty selection leaves just
				 // the prefix.
				 if(seek.length > 0 && seek.length < outs.size()) {
					 for(int i = 0; i < seek.length; i++)
						 s += outs.elementAt(seek[i]) + (i + 1 < seek.length? "; " : "");
				 } else if(seek.length == outs.size()) // replace with something more compact
					 s += " All " + event.getName();
				 // The label gets only the part after the prefix, showing what is chosen.
				 label.setText("Selected:" + s.substring(name.length()));
				 return s;
			 }
	}
	
	public String toFile() {
		switch(type) {
		 case ACCUMULATE:
			 return null;
		 case MEAN_OF:
		 	 // MEAN_OF writes "[runs:comboIndex]", such as "[10:1]".
		 	 return "[" + runs.getText() + ":" + comboBox.getSelectedIndex() + "]";
		 default:
			 String s = "[";
				 // NUMBER_OF writes the run count first, as in "[5,0,2]"; the other list types
				 // write only the selected indexes, which the constructor reads back.
				 if(type == NUMBER_OF) s += runs.getText() + ",";
			 int seek[] = selItems.getSelectedIndices();
			 if(seek.length > 0) {
				 for(int i = 0; i < seek.length; i++)
					 s += seek[i] + (i + 1 < seek.length? "," : "");				 
			 } 
			 s += "]";
			 return s;
		}
	}
	
	/**
	 * ACCUMULATE and PROPORTION_OF plot over time, and NUMBER_OF is discrete for at most 20 runs.
	 * Everything else, including COUNTTILL and MEAN_OF, is continuous. The getRunCount call also
	 * refreshes outcomes.
	 */
	public int graphType() { 
		switch(type) {
		 case ACCUMULATE:
		 case PROPORTION_OF:
			 return TIME;
		 case NUMBER_OF:
			 if(getRunCount() <= 20) return DISCRETE;   // a discrete distribution looks reasonable
		}
		return CONTINUOUS;
	}	       
	
	public boolean isWOR() { return false; }
	public boolean supportsWOR() { return false; }
	public void setWOR(boolean wor) {}
	public void resetWOR() {}	
	
}
