package jv.number;

import java.awt.Color;
import java.io.IOException;
import java.io.StreamTokenizer;

import jv.object.PsDebug;
import jv.object.PsObject;
import jv.object.PsUpdateIf;

/**
 * PuDouble contains the necessary information for number input including the actual
 * value with its bounding values as well as the increments and decrements
 * and has the capability to notify them to appropiate panels displaying or
 * manipulating a value within a certain range.
 * PuDouble is based on doubles to allow for high precision in number input.
 */
public final class PuDouble extends PsObject {


	//					Instance Variables

	/** Color which should be used as background when displayed (if applicable)*/
	protected Color m_backgroundColor;
	/** Default background color */
	protected Color m_backgroundColorDef;

	// Derived variables to simplify computation
	/**	Integer indexing value of the current value.	*/
	protected int m_iValue;

	/**	Number of increments.	*/
	protected int m_numOfIncrements;
	/**	Line increment.	*/
	protected final static int m_iLineIncr = 1;	
	/**	Number of line increments per page increment.	*/
	protected int m_iPageIncr;
	/** The accuracy with which values are shown, eg. 1000 means reduction to 3 digits after comma, 1000000 means rounding to 6 digits */
	protected double m_shownAccuracy = 100000.0;

	// Default.
	private double m_defValue = 0.0;	//	Default value of Number.
	private double m_defMinimum = -10.0;	//	Default minimum bound of Number.
	private double m_defMaximum =  10.0;	//	Default maximum bound of Number.
	private double m_defLineIncr = 0.1;		//	Default line increment of Number.
	private double m_defPageIncr = 1.0;		//	Default page increment of Number.
	/** State flag.	*/
	protected boolean m_bEnabled = true;

	/**	State flag.		*/
	protected boolean m_bEnabledConfigButton = true;
	/**	State flag.		*/
	protected boolean m_showEnabled = false;

	// Current values.
	/** Value of the Number.	*/
	protected double m_value; 	
	/** Minimum bound of the Number.	*/
	protected double m_minimum;
	/** Maximum bound of the Number.	*/
	protected double m_maximum;
	/** Line increment.		*/
	protected double m_lineIncr;	
	/** Page increment.		*/
	protected double m_pageIncr;



	//							Methods


	/**
	 * Set the integer indexing value of the current value.
	 * @param iValue		integer repesentation of the value
	 */
	protected void setIntValue( int iValue) {	
			// The index maps back linearly: minimum -10, lineIncr 0.1 and index 5 give -9.5.
			m_value = m_minimum + iValue * m_lineIncr;
			m_iValue = iValue;
	}


	/**
	 * Set the default value, enlarging the default bounds if necessary.
	 * This method should be used for automatically extracted values from data
	 * only. Normally setValue is used to set new values.
	 * @param dValue		new default value
	 */
	public void setDefValue( double dValue) {	
		// Widen the default bounds first so the new default stays inside them.
		if( m_defMinimum > dValue)	m_defMinimum = dValue;
		if( m_defMaximum < dValue)	m_defMaximum = dValue;
		m_defValue = dValue;
	}


	public double getDefValue() {
		return m_defValue;
	}

	/**
	 * Set actual pageIncr. pageIncr must be inside given bounds.
	 * @param pageIncr Increment size for one page forward/backward of the PvScrollBar or other importing element
	 */
	public void setPageIncr( double pageIncr) {
		// An oversized page increment becomes a hundredth of the range; the next line turns a zero
		// result into 1.0.
		if( pageIncr > m_maximum-m_minimum) pageIncr = (m_maximum-m_minimum)/100.0;			//the same applies in the case of 0.0
		if( pageIncr == 0.0 )			pageIncr = 1.0;	
		m_pageIncr = pageIncr;
		// Derived values to simplify computation
		m_numOfIncrements = (int)((m_maximum-m_minimum) / m_lineIncr);
		if( m_numOfIncrements*m_lineIncr != m_maximum-m_minimum) 
			m_numOfIncrements++;
		// Pages are counted in whole line steps: pageIncr 1.0 and lineIncr 0.3 give 3.
		m_iPageIncr = (int)(m_pageIncr / m_lineIncr);
	}


	public double getPageIncr() {
		return m_pageIncr;
	}

	/**
	 * The method parses a double value from the given StreamTokenizer.
	 * It can parse numbers of the type 100e50 even if
	 * they go over the number of digits of Doubles.
	 * @param st            StreamTokenizer from which the numeric value is parsed.
	 */
	public static double parseDouble( StreamTokenizer st)
		throws IOException {
		// Skip end-of-line tokens so a number may start on a following line.
		do {
			st.nextToken();
		}while(st.ttype == StreamTokenizer.TT_EOL);
		if( st.ttype != StreamTokenizer.TT_NUMBER) {
			PsDebug.warning("called with tokenType different to TT_NUMBER, st = "+st.toString());
			return 0.0;
		} 
		double res = st.nval;
		// test for fractional case
		st.nextToken();
		// A slash makes a fraction; the denominator is parsed recursively, so 1/2/4 gives 1/(2/4)
		// = 2.
		if ( st.ttype == '/') {
			res /= parseDouble( st);
		}
		// test for an exponent of type e+10
		else if( st.ttype == StreamTokenizer.TT_WORD && (st.sval.startsWith("e") || st.sval.startsWith("E"))) {
			// A bare "e" means a separate sign and exponent follow, as in 3 e + 10.
			if( st.sval.equals("e") || st.sval.equals("E")) {
				st.nextToken(); // next token can be extra sign + or -
				double et;
				if( st.ttype == '+') {
					st.nextToken();	// positivum, get number
					et = st.nval;							
				}
				else if( st.ttype == '-') { // negativum
					st.nextToken();
					et = -st.nval;
				}
				else
					et = st.nval;							// get number
				// When the exponent token is not a number, return 0 instead of using a stale nval.
				if( st.ttype != StreamTokenizer.TT_NUMBER) {
					PsDebug.warning("Number expected.");
					return 0.;					
				}
				return res * Math.pow( 10., et);
			}
			else { // parse number from string
				// The tokenizer reads 1e5 as the number 1 and the word "e5"; "1.e5" parses to
				// 100000, which is multiplied in.
				res = res * Double.valueOf("1."+st.sval).doubleValue();
			}
		} else st.pushBack();
		return res;
	}


	/**
	 * This function parses a double from given string.
	 * @param str			string to be parsed
	 */
	public static double parseDouble( String str) {
		if( str == null) {
			PsDebug.warning("missing string");
			return 0.0;
		}
		else try {
			return Double.valueOf(str).doubleValue();
		} catch ( NumberFormatException e) {
			// Only the exact words map to plus or minus Double.MAX_VALUE; other bad text gives 0
			// with a warning.
			if( str.equals("-Infinity"))	
				return -Double.MAX_VALUE;
			else if( str.equals("Infinity"))
				return Double.MAX_VALUE;
			else {
				PsDebug.warning("wrong format = "+str);
				return 0.0;
			}
		} // end catch
	}

	/** 
	 * Tell the user that the configuration button is/is not available (i.e. showing and enabled)
	 * @return enabledState state if the configuration button is enabled
	 */
	public boolean isEnabledConfigButton() {
		return m_bEnabledConfigButton;
	}

	/**
	 * Initialization of default values bounds, increments and current value.
	 * @param minimum	minimum of the bounding interval for the Scrollbar
	 * @param maximum	maximum of the bounding interval for the Scrollbar
	 * @param lineIncr	Increment size for one line forward/backward of the PvScrollBar or other importing element
	 * @param pageIncr	Increment size for one page forward/backward of the PvScrollBar or other importing element
	 * @param dValue	current default value
	 */
	public void initWithDefaults(double minimum, double maximum, double lineIncr, double pageIncr, double dValue) {
		setDefBounds( minimum, maximum, lineIncr, pageIncr);
		setDefValue( dValue);
		// init rebuilds the current bounds and value from the defaults just set.
		init();	// this calls updatePanels afterwards
	}


	/**
	 * Set actual bounds and steps. The arguments must be sensible, which
	 * means minimum <= maximum, lineIncr < (maximum-minimum), pageIncr < (maximum-minimum)
	 * @param minimum	minimum of the bounding interval for the Scrollbar
	 * @param maximum	maximum of the bounding interval for the Scrollbar
	 * @param lineIncr	Increment size for one line forward/backward of the PvScrollBar or other importing element
	 * @param pageIncr	Increment size for one page forward/backward of the PvScrollBar or other importing element
	 */
	public void setBounds( double minimum, double maximum, double lineIncr, double pageIncr) {
		if( maximum < minimum) {
			double temp = maximum;
			maximum = minimum;
			minimum = temp;
		}
		// A line increment as large as the range becomes a hundredth of it, e.g. range 20 gives
		// 0.2; a range of zero yields 0.
		if( lineIncr >= maximum-minimum) lineIncr = (maximum-minimum)/100.0;
		// A page increment as large as the range becomes a tenth of it, e.g. range 20 gives 2.
		if( pageIncr >= maximum-minimum) pageIncr = (maximum-minimum)/10.0;
		// Store bounds and increments.
		m_minimum = minimum;
		m_maximum = maximum;
		m_lineIncr = lineIncr;
		m_pageIncr = pageIncr;
		// Derived values to simplify computation
		m_numOfIncrements = (int)((m_maximum-m_minimum) / m_lineIncr);
		// Round the step count up when the range is not a whole multiple of lineIncr; range 1.0
		// with lineIncr 0.3 gives 3 and then 4.
		if( m_numOfIncrements*m_lineIncr != m_maximum-m_minimum) 
			m_numOfIncrements++;
		m_iPageIncr = (int)(m_pageIncr / m_lineIncr);
		// Clamp the old value into the new range and resync m_iValue; setValue may widen the
		// bounds again only when the value lies outside, which enforceBounds rules out here.
		setValue( enforceBounds( m_value));

	}

	/**
	 * Set actual minimum/maximum, with line and page increments of a hundredth and a tenth of the range.
	 * @param minimum	minimum of the bounding interval for the Scrollbar
	 * @param maximum	maximum of the bounding interval for the Scrollbar
	 */
	public void setBounds( double minimum, double maximum) {
		// Math.abs keeps the increments positive even when maximum and minimum are passed in
		// reverse; setBounds swaps them.
		setBounds( minimum, maximum, Math.abs(maximum-minimum)/100.0, Math.abs(maximum-minimum)/10.0);
	}


	/**
	 * Get the default maximum bound.
	 */
	public double getDefMaximum() {
		return m_defMaximum;
	}


	/**
	 * Set actual value. Enlarge internal value range if necessary
	 * @param dValue		new value
	 */
	public void setValue( double dValue) {
		enlargeBounds( dValue);
		setValueFromPanel( dValue, this); // make sure that everywhere up to date
	}


	public double getValue() {
		return m_value;
	}


	/**
	 * Get actual minimum value.
	 */
	public double getMin() {
		return m_minimum;
	}



	/**
	 * Constructor of the class. It creates an empty object.
	 * The actual data have to be set later by appropiate call of PuDouble's methods.
	 * @param name		name of the element
	 */
	public PuDouble( String name) {
		this( name, null);
	}


	/** 
	 * Get the state of this component if it is enabled and displayable
	 * @return enabledState state if this component is enabled
	 */
	public boolean isEnabled() {
		return m_bEnabled;
	}

	/**
	 * Get actual background color.
	 */
	public Color getBackground() {
		return m_backgroundColor;
	}

	/**
	 * Constructor of the class. It creates an empty object.
	 * The actual data have to be set later by appropiate call of PuDouble's methods.
	 * @param name		name of the element
	 * @param parent	parent of the element
	 */
	public PuDouble( String name, PsUpdateIf parent) {
		super();
		// Both tags are set on every new instance.
		setTag( 4);
		setTag( 10);
		setParent( parent);
		setName( name);
		// Default bounds and initial value.
		init();
	}





	/**
	 * Get the default page increment.
	 */
	public double getDefPageIncr() {
		return m_defPageIncr;
	}


	/**
	 * After updating interpolate other object's data.
	 * @param t1			interpolation parameter for first part
	 * @param d1			object containing first part
	 * @param t2			interpolation parameter for second part
	 * @param d2			object containing second part
	 */
	public void blend( double t1, PuDouble d1, double t2, PuDouble d2) {
		// Each field is combined linearly on its own; with t1+t2 = 1 this interpolates, otherwise
		// it scales. The derived index, step count and page steps are left unchanged.
		m_defValue = t1*d1.m_defValue + t2*d2.m_defValue;
		// Store default bounds and increments.
		m_defMinimum = t1*d1.m_defMinimum + t2*d2.m_defMinimum;
		m_defMaximum = t1*d1.m_defMaximum + t2*d2.m_defMaximum;
		m_defLineIncr = t1*d1.m_defLineIncr + t2*d2.m_defLineIncr;
		m_defPageIncr = t1*d1.m_defPageIncr + t2*d2.m_defPageIncr;
		// Store internal value range.
		m_value = t1*d1.m_value + t2*d2.m_value;
		// Store actual bounds and increments.
		m_minimum = t1*d1.m_minimum + t2*d2.m_minimum;
		m_maximum = t1*d1.m_maximum + t2*d2.m_maximum;
		m_lineIncr = t1*d1.m_lineIncr + t2*d2.m_lineIncr;
		m_pageIncr = t1*d1.m_pageIncr + t2*d2.m_pageIncr;
		// Notify any changes onto present panels.
		updatePanels( this);
	}





	/**
	 * Set actual background color.
	 * @param backgroundColor		new value
	 */
	public void setBackground( Color backgroundColor) {
		m_backgroundColorDef = backgroundColor;
		// The given color also becomes the default background color.
		m_backgroundColor = backgroundColor;
	}


	/**
	 * Set default bounds and increments. The arguments must be sensible, which
	 * means minimum <= maximum, lineIncr <= (maximum-minimum), pageIncr <= (maximum-minimum)
	 * @param defMinimum	minimum of the bounding interval for the Scrollbar
	 * @param defMaximum	maximum of the bounding interval for the Scrollbar
	 * @param defLineIncr	Increment size for one line forward/backward of the PvScrollBar or other importing element
	 * @param defPageIncr	Increment size for one page forward/backward of the PvScrollBar or other importing element
	 */
	public void setDefBounds( double defMinimum, double defMaximum, double defLineIncr, double defPageIncr) {
		if( defMaximum < defMinimum) {
			double temp = defMaximum;
			defMaximum = defMinimum;
			defMinimum = temp;
		}
		if( defLineIncr > defMaximum-defMinimum) defLineIncr = (defMaximum-defMinimum)/(100.0);
		if( defPageIncr > defMaximum-defMinimum) defPageIncr = (defMaximum-defMinimum)/(10.0);
		// Store default bounds and increments.
		m_defMinimum = defMinimum;
		m_defMaximum = defMaximum;
		m_defLineIncr = defLineIncr;
		m_defPageIncr = defPageIncr;
		// Clamp the stored default into the new default range.
		if( m_defValue < m_defMinimum)	m_defValue = m_defMinimum;
		if( m_defValue > m_defMaximum)	m_defValue = m_defMaximum;
	}


	/**
	 * Compare current value with stored bound if the value is in bounding interval.
	 * @param value the value to be enforced in the bounding interval
	 */
	public double enforceBounds( double value) {
		if( value < m_minimum)		value = m_minimum;
		else if( value > m_maximum)	value = m_maximum;
		return value;
	}


	/**
	 * Set actual value.
	 * @param value			new actual value
	 * @param source		source that has initiated setting the value
	 */
	protected void setValueFromPanel( double value, Object source) {
		// Test value to be in range of scrollbar value span.
		if( value <= m_minimum) {
			value = m_minimum;
			m_iValue = 0;
			// A clamped value is reported as coming from this object, so the panel that sent it is
			// also refreshed with the clamped value.
			source = this;
		}
		else if( value >= m_maximum) {
			value = m_maximum;
			// At the top the index is m_numOfIncrements, the rounded-up step count, so the last
			// step may be shorter than lineIncr.
			m_iValue = m_numOfIncrements;
			source = this;
		}
		else {
			// Truncation: value 0.37 with minimum 0 and lineIncr 0.1 gives index 3, so m_iValue
			// points to the step at or below the value.
			m_iValue = (int)((value-m_minimum) / m_lineIncr);
		}
		// Return immediately on no change.
		if(m_value == value) return;
		m_value = value;
		updatePanels( source);
	}


	/**
	 * Get default minimum bound.
	 */
	public double getDefMinimum() {
		return m_defMinimum;
	}


	/**
	 * Get actual line increment.
	 */
	public double getLineIncr() {
		return m_lineIncr;
	}

	/**
	 * Set actual lineIncr. lineIncr must be inside given bounds.
	 * @param lineIncr Increment size for one line forward/backward of the PvScrollBar or other importing element
	 */
	public void setLineIncr( double lineIncr) {
		// An oversized line increment becomes a tenth of the range; zero is replaced by 0.1 below,
		// so the divisions never see zero here.
		if( lineIncr > m_maximum-m_minimum) lineIncr = (m_maximum-m_minimum)/10.0;
		if( lineIncr == 0.0) 			lineIncr = 0.1;
		m_lineIncr = lineIncr;
		// Derived values to simplify computation
		m_numOfIncrements = (int)((m_maximum-m_minimum) / m_lineIncr);
		if( m_numOfIncrements*m_lineIncr != m_maximum-m_minimum) 
			m_numOfIncrements++;
		m_iPageIncr = (int)(m_pageIncr / m_lineIncr);
	}


	/**
	 * After updating copy other object's values.
	 * @param t		object to be copied
	 */
	public void copy( PuDouble t) {
		// The background colors and state flags are not copied here.
		super.copy(t);
		m_iValue = t.m_iValue;
		m_numOfIncrements = t.m_numOfIncrements; 
		m_iPageIncr = t.m_iPageIncr;
		m_shownAccuracy = t.m_shownAccuracy;
		m_defValue = t.m_defValue;
		m_defMinimum = t.m_defMinimum;
		m_defMaximum = t.m_defMaximum;
		m_defLineIncr = t.m_defLineIncr;
		m_defPageIncr = t.m_defPageIncr;
		m_value = t.m_value;
		m_minimum = t.m_minimum;
		m_maximum = t.m_maximum;
		m_lineIncr = t.m_lineIncr;
		m_pageIncr = t.m_pageIncr;
	}


	/**
	 * Get actual maximum value.
	 */
	public double getMax() {
		return m_maximum;
	}


	/**
	 * Enlarge actual range to include given value.
	 * @param dValue		new value that shall be inside of bounding interval
	 */
	protected void enlargeBounds( double dValue) {
		if( m_minimum > dValue)		m_minimum = dValue;
		else if( m_maximum < dValue)	m_maximum = dValue;
		else return;
		// Re-run setBounds so increments are limited to the new range and the derived counts match
		// it.
		setBounds( m_minimum, m_maximum, m_lineIncr, m_pageIncr);
	}


	/**
	 * Initialaze variables to default values and process them.
	 */
	public void init() {
		super.init();
		// Default values of number precision.
		m_shownAccuracy = 100000.0;
		// Default bounds and initial value.
		setBounds( m_defMinimum, m_defMaximum, m_defLineIncr, m_defPageIncr);
		// Start from 0 so setValue sees a change and notifies when the default is not 0.
		m_value = 0.0;
		m_iValue = (int)((m_value-m_minimum) / m_lineIncr);
		// setValue may widen the bounds when the default lies outside them.
		setValue( m_defValue);
		updatePanels( this);
	}



	/** 
	 * Tells whether to show the enabled/disabled state of this component (typically color of slider bar)
	 * @param show	flag whether the enabled state is shown
	 */
	public void showEnabled( boolean show) {
		if ( show == m_showEnabled)
			return;
		m_showEnabled = show;
		updatePanels( this);
	}

	/** 
	 * Checks whether or not the state is being shown by this component (typically color of slider bar)
	 * @return show	flag whether the enabled state is shown
	 */
	public boolean isShowingEnabled() {
		return m_showEnabled;
	}

	/** 
	 * Set the state of this component. If it is not enabled it should be not editable
	 * @param enabled set the state of components if they are enabled
	 */
	public void setEnabled( boolean enabled) {
		if( m_bEnabled == enabled) return;
		m_bEnabled = enabled;
		updatePanels( this);
	}




	/**
	 * Get default line increment.
	 */
	public double getDefLineIncr() {
		return m_defLineIncr;
	}

	/** 
	 * Set whether the configuration button is enabled.
	 * @param enabled state of the configuration button
	 */
	public void setEnabledConfigButton( boolean enabled) {
		m_bEnabledConfigButton = enabled;
		updatePanels( this);
	}

}
