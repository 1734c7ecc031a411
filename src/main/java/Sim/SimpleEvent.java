/*
 * Models one random quantity for the simulator. The type constant picks either a fixed outcome
 * list (coin, dice, cards, digits, integer range, binomial counts) or a direct draw (uniform
 * decimal, trial number, normal). For editable types the constructor builds a Swing panel whose
 * fields feed updateField and resetRange. These reparse the fields, rebuild the outcome list and
 * name and, for user edits, call ai.go with 1 then 23. generate draws one outcome, optionally
 * without replacement through the used marks, appends it to past and notifies the grapher.
 */
package Sim;

import Stat.Probability;

import Utilities.ActionInterface;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** 
 * A simulated event whose outcome is drawn from a set of outcomes or from a distribution.
 */
public class SimpleEvent implements SimEvent {
	/**
	 * Receives go calls after a range or replacement change; for BINOMIAL it must also be a
	 * Simulator, since the constructor casts it.
	 */
	private ActionInterface ai;
	protected SimGraph.SimGrapher grapher;
	public String name;
	public Object outcome;
	/**
	 * One of the constants below; it also indexes names and, for the die types, cnt.
	 */
	public int type;
	public SimEvent evaluator;

	public static final int CUSTOM = 0, COIN = 1, DIE4 = 2, DIE6 = 3, DIE8 = 4, DIE10 = 5, DIE20 = 6, DECKCARD = 7, DIGIT = 8, INTEGER = 9, DECIMAL = 10, TRIALS = 11, COMPLEX = 12, BINOMIAL = 13, NORMAL = 14;

	private static final String[] names = { "Custom", "Coin", "4-sided Die", "6-sided Die", "8-sided Die", "10-sided Die", "20-sided Die", "Card from Deck", "Digit", "Integer", "Decimal", "Outcome #", "Complex", "Binomial", "Normal" };
	/**
	 * Read only by the constructor's default branch; for example, DIE6 reads cnt[3] = 6 and gets
	 * outcomes 1..6.
	 */
	private static final int[] cnt = { 0, 2, 4, 6, 8, 10, 20, 52, 10, 0, 0, 0, 0, 0 };
	private static final String[] suits = {"H", "S", "D", "C"}, faces = {"J", "Q", "K", "A"};
		
	/**
	 * The list that draws come from and successes are tested against; it stays null for TRIALS,
	 * DECIMAL and COMPLEX, which draw values directly.
	 */
	protected Vector outcomes;
	public Vector past;

	private Icon icon;
	/**
	 * The panel returned by getComponent; it stays null for types with no fields and no
	 * replacement option.
	 */
	private Component c = null;

	/**
	 * For INTEGER, the inclusive range; for BINOMIAL, start is the trial count.
	 */
	public int start, end;
	/**
	 * When true, setBinomial keeps the stored value rather than the one passed in, and setFixed
	 * leaves the matching field editable.
	 */
	public boolean fixed_n = true, fixed_p = true;
	public double prob, dev; // for NORMAL, prob holds the mean and dev the std. dev.

	private JTextField startField, endField;

	private boolean supportsWOR = false, isWOR = false;
	/**
	 * Marks outcomes already drawn in the current cycle; when usedCount is a multiple of the
	 * outcome count, the next draw clears the marks.
	 */
	private boolean[] used = null;
	private int usedCount = 0;
	public SimEvent globalEvent = null;
	private JCheckBox globalSelect = null, worSelect = null;

	public SimpleEvent(final ActionInterface ai, final int type, String parms, Icon icon) {
		this.ai = ai;
		this.type = type;
		this.icon = icon;
		name = names[type];
		ActionListener al = new ActionListener() {
			public void actionPerformed(ActionEvent e) { resetRange(true); }
		};
		// Losing focus applies a field only when its text differs from the stored value; Enter
		// always applies it.
		FocusAdapter fl = new FocusAdapter() {
			public void focusLost(FocusEvent e) { updateField((JTextField)e.getSource()); }
		};
		switch (type) {
		case CUSTOM :
			outcomes = new Vector();
			name = "Unnamed";
			break;
		case COIN :
			outcomes = new Vector();
			outcomes.add("H");
			outcomes.add("T");
			supportsWOR = true;
			break;
		case DECKCARD :
			outcomes = new Vector(52);
			// Card(13*i + j) gives rank index j and suit index i.
			for (int i=0; i<4; i++) for (int j=0; j<13; j++)
				outcomes.add(new Card ( 13*i + j));
			supportsWOR = true;
			break;
		case DIGIT :
			outcomes = new Vector(10);
			for (int i=0; i<10; i++) outcomes.add(new Integer(i));
			supportsWOR = true;
			break;
		case INTEGER :
			JPanel temp = new JPanel(new GridLayout(2,2));
			temp.add(new JLabel("Start = "));
			startField = new JTextField("1");
			startField.addActionListener(al);
			startField.addFocusListener(fl);
			temp.add(startField);
			temp.add(new JLabel("End = "));
			endField = new JTextField("100");
			endField.addActionListener(al);
			endField.addFocusListener(fl);
			temp.add(endField);
			c = temp;
			outcomes = new Vector();
			// Fallbacks in case the fields fail to parse; with the default texts, resetRange
			// accepts 1 and 100, giving outcomes 1..100.
			start = 0;
			end = 1;
			resetRange(false);
			supportsWOR = true;
			break;
		case TRIALS : 
		case DECIMAL :
			outcomes = null;
			break;
		case COMPLEX :
			name =  "";
			outcomes = null;
			break;
		case BINOMIAL :
			// do_binomial selects a one-line sentence layout, which is also the only layout that
			// applies the fixed_n and fixed_p locks here.
			boolean small = ((Simulator)ai).do_binomial;
			JPanel temp2 = small? new JPanel(new FlowLayout(FlowLayout.LEFT)) : new JPanel(new GridLayout(2,2));
			temp2.add(new JLabel(small? "# successes in" : "Number of Trials ="));
			startField = new JTextField("100", 3);
			startField.setEditable(fixed_n);
			startField.addActionListener(al);
			startField.addFocusListener(fl);
			temp2.add(startField);
			temp2.add(new JLabel(small? "trials, with prob." : "Prob. of success ="));
			endField = new JTextField("0.5", 4);
			endField.setEditable(fixed_p);
			endField.addActionListener(al);
			endField.addFocusListener(fl);
			temp2.add(endField);
			if (small) setFixed(fixed_n, fixed_p);
			c = temp2;
			outcomes = new Vector();
			// Set before resetRange so that a failed parse still leaves 100 trials at p = 0.5,
			// with outcomes 0..100.
			start = 100;
			prob = 0.5;
			resetRange(false);
			break;
		case NORMAL : 
			JPanel temp3 = new JPanel(new GridLayout(2,2));
			temp3.add(new JLabel("Normal: mean = "));
			startField = new JTextField("0", 4);
			startField.addActionListener(al);
			startField.addFocusListener(fl);
			temp3.add(startField);
			temp3.add(new JLabel("and std. dev. = "));
			endField = new JTextField("1.0", 4);
			endField.addActionListener(al);
			endField.addFocusListener(fl);
			temp3.add(endField);
			c = temp3;
			outcomes = new Vector();
			prob = 0.0;
			dev = 1.0;
			resetRange(false);
			break;
		default : 
			outcomes = new Vector(cnt[type]);
			for (int i=0; i<cnt[type]; i++) 
				outcomes.add(new Integer(i+1));
			supportsWOR = true;
		}
		if (supportsWOR) {
			// Strings from getParameters carry a WOR prefix, which restores the replacement
			// setting.
			if (parms != null && parms.contains("WOR")) isWOR = true;

			worSelect = new JCheckBox("Without Replacement", isWOR);
			globalSelect = new JCheckBox("Single Source", false);
			
			worSelect.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					boolean b = ((JCheckBox)e.getSource()).isSelected();
					setWOR(b);
				}
			});
			globalSelect.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					boolean b = ((JCheckBox)e.getSource()).isSelected();
					setGlobalEvent(b);
				}
			});
			
			globalSelect.setEnabled(isWOR);

			JPanel temp = new JPanel(new BorderLayout());
			// The fields panel takes priority, and the icon shows only when there are no fields;
			// the replacement checkbox goes below.
			if (icon != null && c == null) temp.add(new JLabel(icon), "North");
			if (c != null) temp.add(c, "North");
			JPanel temp2 = new JPanel(new GridLayout(1,1));
			temp2.add(worSelect);
			temp.add(temp2, "South");
			c = temp;
		}			
		evaluator = this;
		past = new Vector();
	}

	/**
	 * Locks or unlocks the trial-count field (n) and the probability field (p), graying locked
	 * text; both fields must exist.
	 */
	public void setFixed(boolean n, boolean p) {
		fixed_n = n;
		fixed_p = p;
		startField.setEditable(n);
		startField.setEnabled(n);
		if (n) {
			startField.setBackground( Color.white);
			startField.setForeground( Color.black);
		} else {
			startField.setBackground( Color.white);
			startField.setForeground( Color.gray);
		}
		endField.setEditable(p);
		endField.setEnabled(p);		
		if (p) {
			endField.setBackground( Color.white);
			endField.setForeground( Color.black);
		} else {
			endField.setBackground( Color.white);
			endField.setForeground( Color.gray);
		}
	}
	
	public void setBinomial(int n, double p) {
		// For example, with fixed_n true, start 100 and fixed_p false, setBinomial(20, 0.3)
		// applies "100:0.3". Going through setRange reuses its limits and makes no ai call.
		setRange((fixed_n? ""+start : ""+n) +":"+ (fixed_p? prob : p));
	}

	/**
	 * Compares the text with the string form of the stored value: doubles for NORMAL, prob for
	 * BINOMIAL's end field and ints otherwise. The text "0" against a mean of 0.0 still counts as
	 * a change.
	 */
	public void updateField(JTextField f) {
		if (type == NORMAL) { 
			if (f == startField) {
				if (! Double.toString(prob).equals(f.getText())) resetRange(true);
			} else if (f == endField) {
				if (! Double.toString(dev).equals(f.getText())) resetRange(true);
			}	
		} else {
			if (f == startField) {
				if (! Integer.toString(start).equals(f.getText())) resetRange(true);
			} else if (f == endField) {
				if (! (type == BINOMIAL? Double.toString(prob) : Integer.toString(end)).equals(f.getText())) resetRange(true);
			}
		}
	}

	/**
	 * Takes "start:end" as built by getParameters and drops a leading WOR without changing isWOR;
	 * a string with no colon is ignored. "WOR1:6" puts 1 and 6 in the fields.
	 */
	public void setRange(String r) {
		String ar = r;
		if (r.startsWith("WOR")) ar = r.substring(3);
		int i = ar.indexOf(":");
		if (i < 0) return;
		startField.setText(ar.substring(0, i));
		endField.setText(ar.substring(i+1, ar.length()));
		resetRange(false);
	}

	/**
	 * A failed parse or a broken limit keeps the previous value; the accepted values are then
	 * written back, so the fields show what is in use.
	 */
	private void resetRange(boolean resetAll) {
		switch (type) {
		case BINOMIAL :
			try {
				int b = Integer.parseInt(startField.getText());
				double p = Double.parseDouble(endField.getText());
				// The trial count must be 1..999999 and p must be within 0..1; an unparsable count
				// also skips p, because the exception leaves the block.
				if (b > 0 && b < 1000000) start = b;
				if (p >= 0 && p <= 1) prob = p;
			} catch (Exception be) { }
			
			outcomes.clear();

			startField.setText(Integer.toString(start));
			endField.setText(Double.toString(prob));

			// n trials give n + 1 outcomes, from 0 to n successes.
			for (int i=0; i<=start; i++) outcomes.add(new Integer(i));
			name =  names[BINOMIAL] + " n = " + start + " & p = " + prob;
			break;
		case NORMAL : 
			try {
				double m = Double.parseDouble(startField.getText());
				double s = Double.parseDouble(endField.getText());
				// A negative deviation is rejected, while any mean is accepted.
				if (s >= 0) dev = s;
				prob = m;
			} catch (Exception ne) { }
			startField.setText(Double.toString(prob));
			endField.setText(Double.toString(dev));
			name =  names[NORMAL] + " mean=" + prob + " std dev=" + dev; 
			break;
		default :
			try {
				int b = Integer.parseInt(startField.getText());
				int e = Integer.parseInt(endField.getText());
	
				// The range must be ordered and span at most 10000 values; "5" to "3" leaves the
				// old range.
				if (b <= e && e-b < 10000) { 
					start = b;
					end = e;
				}
			} catch (Exception pe) { }
			outcomes.clear();
			
			startField.setText(Integer.toString(start));
			endField.setText(Integer.toString(end));
	
			for (int i=start; i <= end; i++) outcomes.add(new Integer(i));
			name =  names[INTEGER] + " " + start + "..." + end;
		}
		// Only user edits pass true; setRange and the constructor pass false, so programmatic
		// updates make no ai call.
		if (resetAll) {
			ai.go(1, null);
			ai.go(23, null);
		}
	}
	
	public int getType_2() {
		return type + 100;
	}

	/**
	 * setRange and the constructor's WOR test read this back, for example "WOR1:100", "100:0.5" or
	 * "0.0:1.0".
	 */
	public String getParameters() {
		switch (type) {
		case INTEGER : return (isWOR? "WOR" : "") + start + ":" + end;
		case BINOMIAL : return start + ":" + prob;
		case NORMAL : return prob + ":" + dev;
		default :
			return isWOR? "WOR" : "";
		}
	}

	public boolean supportsWOR() { return supportsWOR; }

	public boolean isWOR() { return isWOR; }

	/**
	 * Zeroing usedCount makes the next draw clear the used marks, since 0 is a multiple of any
	 * count.
	 */
	public void setWOR(boolean wor) {
		if (supportsWOR) isWOR = wor;
		if (globalSelect != null) globalSelect.setEnabled(wor);
		usedCount = 0;
		ai.go(1, null);
		ai.go(23, null);
	}
	
	public void resetWOR() {
		usedCount = 0;
	}

	/**
	 * Only clearing happens here; passing true leaves globalEvent as it is.
	 */
	public void setGlobalEvent(boolean b) {
		if (! b) globalEvent = null;
	}

	public void generate() {
		int i, n, k;
		switch (type) {
		case DECIMAL : 
			outcome = new Double(Math.random()); 
			break;
		case TRIALS : 
			outcome = new Integer(past.size()+1); 
			break;
		case BINOMIAL : 
			n=0;
			// Counts successes over start independent trials, each of which succeeds when its draw
			// is at most prob.
			for (i=0; i<start; i++) if ( Math.random() <= prob ) n++;
			outcome = new Integer(n);
			break;
		case NORMAL : 
			// Passes a uniform draw through Probability.normalInverse, scales it by dev and shifts
			// it by the mean held in prob.
			outcome = new Double(prob + dev*Probability.normalInverse(Math.random()));
			break;
		default :
			// A uniform index from 0 to size-1; without replacement it becomes the start of a
			// search.
			i = (int)Math.floor(outcomes.size() * Math.random());
			if (isWOR) {
				n = outcomes.size();
				// Drops the marks if the outcome list has changed size, for example after a new
				// integer range.
				if (used != null && used.length != n) used = null;
				if (used == null || usedCount % n == 0) {
					if (used == null) used = new boolean[n];
					for (int j=0; j<n; j++) used[j] = false;
				}
				// move on to the next outcome not yet drawn
				k=0;
				// Walks forward cyclically to the first unused index; with n = 4, marks T F T F
				// and i = 2, it lands on 3. k caps the walk at n steps.
				while (used[i] && k < n) {
					i = (i+1)%n;
					k++;
				}
				usedCount++;
				used[i] = true;
			}
			outcome = outcomes.elementAt(i);
		}	
		past.add(outcome);
		if (grapher != null) grapher.addTrial();
	}

	public boolean wasSuccess() {
		// The constructor sets evaluator to this, so the first branch runs when evaluator is
		// null or is this event itself.
		if (evaluator == null || evaluator == this) return outcomes.contains(outcome);
		else return evaluator.wasSuccess();
	}

	public Object getOutcome() { return outcome; }
	
	public String getName() { 
		return (isWOR? "WOR " : "") + name;
	}
	
	public String toString() { return name; }
	public Icon getIcon() { return icon; }
	public int getOutcomeCount() { return outcomes.size(); }
	public Vector getOutcomes() { return outcomes; }
	public int pastCount() { return past.size(); }
	public Vector getPast() { return past; }
			
	public void clear() { 
		past.removeAllElements(); 
		// Zeroing usedCount also restarts the without-replacement cycle on the next draw.
		usedCount = 0;
	}

	public int graphType() {
		// Decimal and normal draws graph as continuous, trial numbers graph against time, and
		// every list-based type graphs as discrete.
		if (type == DECIMAL || type == NORMAL) return CONTINUOUS;
		else if (type == TRIALS) return TIME;
		else return DISCRETE;
	}
	
	public void setGrapher(SimGraph.SimGrapher grapher) {
		this.grapher = grapher;
	}
	
	public Component getComponent() { 
		return c;
	}

	public boolean isEditable() {
		return type == INTEGER || type == BINOMIAL || type == NORMAL || supportsWOR;
	}
	
	/**
	 * A playing card as a Number: value is the rank index 0..12 and suit is 0..3, and the numeric
	 * forms give the rank as 1..13.
	 */
	public class Card extends Number {
		private int value;
		private int suit;
		
		public Card(int v) {
			value = v % 13;
			suit = v / 13;
		}
		
		public byte byteValue() { return (byte)(value + 1); }

		public int intValue() { return value + 1; }

		public long longValue() { return (long)(value + 1); }

		public double doubleValue() { return (double)(value + 1); }

		public float floatValue() { return (float)(value + 1); }

		public short shortValue() { return (short)(value + 1); }
		
		/**
		 * Ranks 0..8 print as 2..10 and 9..12 print as J, Q, K, A; Card(13) has value 0 and suit
		 * 1, so it prints "2 S".
		 */
		public String toString() { return (value<9 ? ""+(value+2)+" " : ""+SimpleEvent.faces[value-9]+" ") + SimpleEvent.suits[suit]; }
		
		/**
		 * Compares rank only, so two cards of equal rank match even when their suits differ.
		 */
		public boolean equals(Card c) { 
			if (value + 1 == c.intValue()) return true;
			return false;
		}
	}
}
