/*
 * Builds an event whose outcome combines the current outcomes of two other events by one operation
 * chosen by type. The constructor composes a parenthesized display name and sets itself as
 * evaluator. When both inputs list their outcomes, it precomputes every distinct combined value by
 * applying compute to each pair, sorting them when they are mutually comparable. generate draws
 * both inputs first, then applies the same compute and records the result in past. clear
 * propagates to both inputs so their histories stay in step.
 */
package Sim;

import Utilities.ActionInterface;

import java.util.Arrays;
import java.util.Vector;

import javax.swing.Icon;

/**
 * An event whose outcome is computed from the outcomes of two other events,
 * combined by an arithmetic, boolean, comparison or join operation.
 */
public class  ComputedEvent extends SimpleEvent implements SimEvent {
    /**
     * Both operands are read in the constructor (getName, getOutcomes), so neither may be null.
     */
    public  SimEvent    event1, event2;
    private ActionInterface      ai;

    public int         type;
    /**
     * FUNCTION has no case in either switch, so its name gets no operator and compute returns null
     * for it.
     */
    static public final int FUNCTION = 0, SUM     = 1,  DIFF = 2,
                            PROD     = 3, RATIO   = 4,  AND  = 5,
                            OR       = 6, XOR     = 7,  EQUAL   = 8,
                            NOTEQUAL = 9, LESSTHAN = 10, GREATERTHAN = 11,
                            JOIN = 12;
    public ComputedEvent(ActionInterface ai, int type, SimEvent e1, SimEvent e2,
                         Icon ic) {
        super(ai, COMPLEX, null, ic);
        this.ai = ai;
        this.type = type;
        event1 = e1;
        event2 = e2;
        name   = "("+event1.getName();

        switch(type) {
          case SUM:         name += " + ";     break;
          case DIFF:        name += " - ";     break;
          case PROD:        name += " * ";     break;
          case RATIO:       name += " / ";     break;
          case AND:         name += " AND ";   break;
          case OR:          name += " OR ";    break;
          case XOR:         name += " XOR ";   break;
          case EQUAL:       name += " = ";   break;
          case NOTEQUAL:    name += " != ";  break;
          case LESSTHAN:    name += " < ";   break;
          case GREATERTHAN: name += " > ";   break;
          case JOIN:        name += ", ";     break;
        }
        name += event2.getName()+")";

        evaluator        = this;
        Vector outcomes1 = event1.getOutcomes();
        Vector outcomes2 = event2.getOutcomes();
        // The outcome list is only built when both inputs expose one; otherwise this block leaves
        // outcomes untouched. Example: SUM of {1,2} and {1,2} gives 2,3,3,4, stored as {2,3,4}.
        if (outcomes1 != null && outcomes2 != null) {
            outcomes = new Vector();
            for (int i=0; i<outcomes1.size(); i++) {
                for (int j=0; j< outcomes2.size(); j++) {
                    // The field outcome is used as scratch here; generate overwrites it later.
                    // Null results are skipped, and indexOf uses equals, so duplicates are
                    // dropped.
                    outcome = compute(outcomes1.elementAt(i),outcomes2.elementAt(j));
                    if (outcome != null && outcomes.indexOf(outcome) < 0) {
                        outcomes.add(outcome);
                    }
                }
            }
            // Try sorting;
            try {
                // Sorting works on a copy and the list is cleared only after it succeeds. If the
                // values are not mutually comparable (for example Integer mixed with Double),
                // Arrays.sort throws and the unsorted list stays as it was.
                Object array[] = outcomes.toArray();
                Arrays.sort(array);
                outcomes.clear();
                for (int i=0; i<array.length; i++) {
                    outcomes.add(array[i]);
                }
            } catch (Exception e) {}
        }
    }
    /**
     * Offsets the operation code by 200, so SUM reports 201.
     */
    public int         getType_2()   { return type+200; }
    public boolean     isEditable() { return false; }

    public void generate() {
        // Both operands are generated before compute, so it reads their fresh outcomes.
        event1.generate();
        event2.generate();
        outcome = compute(event1.getOutcome(),event2.getOutcome());
        past.add(outcome);
        if (grapher != null) grapher.addTrial();
    }
    /**
     * Each case casts the operands to the type its operation needs (Number for arithmetic and
     * ordering, Boolean for logic). Operands of another type throw ClassCastException.
     */
    public Object compute(Object e1,Object e2) {
        Object outcome=null;
        switch(type) {
          case SUM:
               outcome = new Double(((Number)e1).doubleValue() + ((Number)e2).doubleValue());
               break;
          case DIFF:
               outcome = new Double(((Number)e1).doubleValue() - ((Number)e2).doubleValue());
               break;
          case PROD:
               outcome = new Double(((Number)e1).doubleValue() * ((Number)e2).doubleValue());
               break;
          case RATIO:
               outcome = new Double(((Number)e1).doubleValue() / ((Number)e2).doubleValue());
               break;
          case AND:
               outcome = new Boolean(((Boolean)e1).booleanValue() &
                                     ((Boolean)e2).booleanValue());
               break;
          case OR:
               outcome = new Boolean(((Boolean)e1).booleanValue() |
                                     ((Boolean)e2).booleanValue());
               break;
          case XOR:
               outcome = new Boolean(((Boolean)e1).booleanValue() ^
                                     ((Boolean)e2).booleanValue());
               break;
          case EQUAL:
               // If either side is a String, the textual forms are compared, so Integer 3 equals
               // "3".
               if (e1 instanceof String || e2 instanceof String) {
                   outcome = new Boolean(e1.toString().compareTo(e2.toString()) == 0);
               } else
               if (e1 instanceof Card && e2 instanceof Card) {
                    outcome = new Boolean(((Card)e1).equals((Card)e2));
               } else {
                    outcome = new Boolean(e1.equals(e2));
               }
               break;
          case NOTEQUAL:
               outcome = new Boolean(!e1.equals(e2));
               break;
          case LESSTHAN:
               outcome = new Boolean(((Number)e1).doubleValue() < ((Number)e2).doubleValue());
               break;
          case GREATERTHAN:
               outcome = new Boolean(((Number)e1).doubleValue() > ((Number)e2).doubleValue());
               break;
          case JOIN:
               outcome = e1+", "+e2;
               break;
        }
        // Make into int if possible.
        if (outcome instanceof Double &&
            java.lang.Math.floor(((Double)outcome).doubleValue()) ==
                                 ((Double)outcome).doubleValue() &&
            ((Double)outcome).doubleValue() >= Integer.MIN_VALUE &&
            ((Double)outcome).doubleValue() <= Integer.MAX_VALUE) {
            // Example: 2.5*2 = 5.0 becomes Integer 5, while 7/2 = 3.5 stays Double. NaN and values
            // outside the int range fail the tests and stay Double.
            outcome = new Integer(((Double)outcome).intValue());
        }
        return outcome;
    }
    public boolean wasSuccess() {
        // Boolean outcomes decide success; every other outcome counts as success.
        if (outcome instanceof Boolean) {
            return ((Boolean)outcome).booleanValue();
        } else {
            return true;
        }
    }
    public  Object     getOutcome() { return outcome; }
    public void clear() {
        past.clear();
        // propagate!
        event1.clear();
        event2.clear();
    }
    public int         graphType() {
        // The result is DISCRETE only when both operands are discrete; any continuous operand
        // makes it CONTINUOUS.
        if (event1.graphType() == DISCRETE &&
            event2.graphType() == DISCRETE) {
            return DISCRETE;
        } else {
            return CONTINUOUS;
        }
    }
    public boolean      isWOR() { return false; }
    public boolean supportsWOR() { return false; }
    public void setWOR(boolean isWOR) {}
    public void resetWOR() {}
}
