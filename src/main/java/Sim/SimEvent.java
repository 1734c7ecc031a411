package Sim;

import java.util.Vector;

import javax.swing.Icon;

//
// This is the basic interface to all models. They must describe themselves,
// generate state changes, have and expose values and must have some particular 
// properties like when clear (reset), generated are needed. 
// The outcomes let the user specify a set of results, the getOutcomes() reports
// that ordered set so that they can be added up when needed, or for probabilities, etc.
//

public interface SimEvent {
	// Basic operations
	public static final int NONE = 0;
	/**
	 * Graph types returned by graphType(); events with more than 20000 combinations or 500 results
	 * fall back to CONTINUOUS.
	 */
	public static final int DISCRETE = 1;
	public static final int CONTINUOUS = 2;
	public static final int TIME = 3;
	
	public int getType_2();	
	public boolean wasSuccess();
	public Object getOutcome();
	/**
	 * The outcome list may be null for continuous events, and callers check for that before
	 * enumerating.
	 */
	public Vector getOutcomes();
	public int getOutcomeCount();
	public String getName();
	public void generate();
	public Icon getIcon();
	public int pastCount();
	public Vector getPast();
	public void clear();
	public boolean isEditable() ;
	
	// These manage without replacement
	public boolean isWOR();    // currently WOR
	public boolean supportsWOR();  // if set up as ever being WOR
	public void setWOR(boolean wor); // true if is it now in WOR
	/**
	 * Events that never sample without replacement make all four methods no-ops.
	 */
	public void resetWOR();  // resets the WOR pointer
	
    public int graphType();
    public void setGrapher(SimGraph.SimGrapher g);

}
