package jv.number;

import java.awt.Color;

import jv.object.PsObject;
import jv.object.PsUpdateIf;

/**
 * The <code>PuInteger</code> contains an <code>int</code> number specified 
 * by value, minimal, maximal value, line and page increment.
 */
public final class PuInteger extends  PsObject
{
	/////////////////////////////////////////////////////////////////////////
	/*                         METHODS                                     */
	/////////////////////////////////////////////////////////////////////////

	/** 
	 * Return default value.
	 */
  public int getDefValue()	 { return m_defValue; }

	/** 
	 * Set default value.
	 */
  public void setDefValue(int d) 
	{ 
		// Widens the default bounds so that the new default value always lies inside them; the
		// default value itself is never clamped here.
		if(m_defMinimum > d)
			 m_defMinimum = d; 
		if(m_defMaximum < d)
			 m_defMaximum = d; 
 		m_defValue = d; 
	}

	/**
	 * Return current page increment.
	 */
 	public int getPageIncr()
	{ return m_pageIncr; }

	/**
	 * Initialize with default bounds and default value.
	 */
  public void initWithDefaults(int defMinimum, int defMaximum, int defLineIncr, int defPageIncr, int defValue)
	{
		// Bounds are set before the value so that setDefValue and setDefBounds leave the default
		// value inside the default range; init then copies the defaults into the current state.
		setDefBounds(defMinimum, defMaximum, defLineIncr, defPageIncr);
		setDefValue(defValue);
		init();
	}

	/**
	 * Sets new minimum and maximum bounds for value.
	 * @param minimum minimum bound for value.
	 * @param maximum maximum bound for value.
	 */
  public void setBounds(int minimum, int maximum, int lineIncr, int pageIncr)
	{
		// Swapped arguments are accepted, so setBounds(10, -10, ...) yields the range -10 to 10.
		if(maximum < minimum) {
			int t = minimum;
			minimum = maximum;
			maximum = t;
		}
		// An increment wider than the range is replaced by 1% of the range, at least 1; for a
		// range of 0 to 500 a line increment of 1000 becomes 5.
		if(lineIncr > maximum - minimum)
			lineIncr = Math.max((int)((maximum - minimum)/100.), 1);
		// The page increment falls back to 10% of the range, at least 1; for 0 to 500 it becomes
		// 50, and an empty range gives 1.
		if(pageIncr > maximum - minimum)
			pageIncr = Math.max((int)((maximum - minimum)/10.), 1);
		m_minimum = minimum;
		m_maximum = maximum;
		m_lineIncr = lineIncr;
		m_pageIncr = pageIncr;
		// Clamps the old value into the new range, so setValue never widens these bounds, and
		// panels are notified only if the value changed.
		setValue(enforceBounds(m_value));
	}

  public void setBounds(int minimum, int maximum)
	{ setBounds(minimum, maximum, m_defLineIncr, m_defPageIncr); }

	/** 
	 * Return default maximum value.
	 */
  public int getDefMaximum()	 { return m_defMaximum; }

  public boolean isEnabledConfigButton()
  { return m_bEnabledConfigButton; }

	/** 
	 * Set value.
	 */
  public void setValue(int i) { enlargeBounds(i); setValueFromPanel(i, this); }
	/** 
	 * Return current value.
	 */
 	public int getValue() 
	{ return m_value; }

	/** 
	 * Get minimum value.
	 */
	public int getMin() 
	{ return m_minimum; }

	/** 
	 * Return true if number is enabled.
	 */
	public boolean isEnabled()
	{ return m_bEnabled; }

	/** 
	 * Get background color.
	 */
	public Color getBackground()
	{ return m_backgroundColor; }

	/////////////////////////////////////////////////////////////////////////
	/*                       CONSTRUCTORS                                  */
	/////////////////////////////////////////////////////////////////////////

	/**
	 * Construct PuInteger object with a specified name.
	 * @param name specifies name of the integer.
	 */
  public PuInteger(String name)
	{ this(name, null); }

	/**
	 * Construct PuInteger object with a specified name and a parent object.
	 * @param name specifies name of the integer.
	 * @param parent specifies parent object.
	 */
  public PuInteger(String name, PsUpdateIf parent)
	{ 
		// Field initializers have already run, so the value starts at the default of 0 before init
		// reapplies the defaults.
		m_value = m_defValue;
		setTag(4);
		setTag(10);
		setParent(parent);		// set parent.
		setName(name);			// set name.
		init();
	}

	/** Get default page increment. */
	public int getDefPageIncr()
	{ return m_defPageIncr; }
	/** Set all values as weighted sum of two integers. */
	public void blend(double w1, PuInteger i1, double w2, PuInteger i2)
	{ 
		// Each field is rounded half up by adding 0.5 before truncation, which only holds for
		// non-negative sums; -2.7 becomes -2. No bounds or ordering are checked, so a minimum
		// above the maximum can result.
		m_defValue			= (int)(w1*i1.m_defValue		 + w2*i2.m_defValue		 + 0.5);
		m_defMinimum		= (int)(w1*i1.m_defMinimum	 + w2*i2.m_defMinimum  + 0.5);
		m_defMaximum		= (int)(w1*i1.m_defMaximum	 + w2*i2.m_defMaximum  + 0.5);
		m_defLineIncr		= (int)(w1*i1.m_defLineIncr	 + w2*i2.m_defLineIncr	 + 0.5);
		m_defPageIncr		= (int)(w1*i1.m_defPageIncr	 + w2*i2.m_defPageIncr + 0.5);
		m_value					= (int)(w1*i1.m_value				 + w2*i2.m_value			 + 0.5);
		m_minimum				= (int)(w1*i1.m_minimum			 + w2*i2.m_minimum		 + 0.5);
		m_maximum				= (int)(w1*i1.m_maximum			 + w2*i2.m_maximum		 + 0.5);
		m_lineIncr			= (int)(w1*i1.m_lineIncr		 + w2*i2.m_lineIncr		 + 0.5);
		m_pageIncr			= (int)(w1*i1.m_pageIncr		 + w2*i2.m_pageIncr		 + 0.5);
		updatePanels(this);
	}

	/**
	 * Set new background color.
   */
	public void setBackground(Color c)
	{
		m_backgroundColorDef = c;
		m_backgroundColor    = c;
	}

	/**
	 * Set default bounds of integer value.
   */
	public void setDefBounds(int defMin, int defMax, int defLI, int defPI)
	{
		if(defMax < defMin) {
			int t = defMin;
			defMin = defMax;
			defMax = t;
		}
		if(defLI > defMax - defMin)
			defLI = Math.max((int)((defMax - defMin)/100.), 1);
		if(defPI > defMax - defMin)
			defPI = Math.max((int)((defMax - defMin)/10.), 1);
		m_defMinimum = defMin;
		m_defMaximum = defMax;
		m_defLineIncr = defLI;
		m_defPageIncr = defPI;
		// Pulls the default value into the new default range, unlike setDefValue which widens the
		// range instead.
		if(m_defValue < m_defMinimum)
					 m_defValue = m_defMinimum;
		if(m_defValue > m_defMaximum)
					 m_defValue = m_defMaximum;
	}

	/**
	 * Keep value within the bounds and return it.
  */
	public int enforceBounds(int i)
	{
		if(i < m_minimum)			i = m_minimum;
		if(i > m_maximum)			i = m_maximum;
		return i;
	}

  /**
   * Clamps to the current bounds and skips the panel update when the value is unchanged; from is
   * passed on to updatePanels as the origin of the change.
   */
  protected void setValueFromPanel(int i, Object from)
	{ 
		if(i < m_minimum)
			i = m_minimum;
		else if(i > m_maximum)
			i = m_maximum;
		if(m_value == i)
			return;
		m_value = i; 
		updatePanels(from);
	}

	/////////////////////////////////////////////////////////////////////////
	/*                       METHODS						                         */
	/////////////////////////////////////////////////////////////////////////

	/** 
	 * Return default minimum value.
	 */
  public int getDefMinimum()	 { return m_defMinimum; }

	/** 
	 * Get line increment.
	 */
	public int getLineIncr() { return m_lineIncr; }

	/** 
	 * Copy integer from PuInteger object.
	 */
	public void copy(PuInteger i)
	{
		super.copy(i);
		m_defValue				 = i.m_defValue;			
		m_defMinimum			 = i.m_defMinimum;			
		m_defMaximum			 = i.m_defMaximum;			
		m_defLineIncr			 = i.m_defLineIncr;			
		m_defPageIncr			 = i.m_defPageIncr;			
		m_value						= i.m_value;					
		m_minimum					= i.m_minimum;				
		m_maximum					= i.m_maximum;				
		m_lineIncr				= i.m_lineIncr;				
		m_pageIncr				= i.m_pageIncr;			
	}

	/**
	 * Get maximum value.
	 */
	public int getMax() 
	{ return m_maximum; }

	/**
	 * Enlarge the bounds such that value lies within the bounds.
   */
	protected void enlargeBounds(int i)
	{
		// Bounds only ever grow here; a value inside the range leaves them untouched.
		if(m_minimum > i) m_minimum = i;
		if(m_maximum < i) m_maximum = i;
	}

	/**
	 * Initialize the PuInteger.
	 */
	public void init()
	{
		// Resets the current bounds, increments and value to the defaults and always refreshes
		// panels, even when setValue found nothing to change.
		super.init();
		setBounds(m_defMinimum, m_defMaximum, m_defLineIncr, m_defPageIncr);
		setValue(m_defValue);
		updatePanels(this);
	}

	/** increments the value with the line increment and the specified
	 * number of steps (may be negative). 
	 */
	protected void incrValue(int stepCount)
	{
		// Neither clamps to the bounds nor notifies panels.
		m_value = m_value+stepCount*m_lineIncr;
	}

	/**
	 * Specifies whether integer should display its enabled state.
	 */
	public void showEnabled(boolean b)
	{
		// A repeated call with the same state is ignored and triggers no panel update.
		if (b==m_showEnabled) return;
			m_showEnabled = b;
		updatePanels(this);
	}

	/**
	 * Return true if enabled state should be displayed.
	 */
	public boolean isShowingEnabled() { return m_showEnabled; }

	/**
	 * Allows to disable/enable the number. If set to disabled,
	 * the number should not be configured by the user.
	 */
	public void setEnabled(boolean b)
	{
		// Panels are updated only on an actual change of state.
		if (b==m_bEnabled) return;
			m_bEnabled = b; 
		updatePanels(this);
	}

	/**
	 * Gets the default line incrment.
   */
	public int getDefLineIncr()
	{ return m_defLineIncr; }

	/** Allows to disable the configure button. */
	public void setEnabledConfigButton(boolean b)
	{
		m_bEnabledConfigButton = b;
		updatePanels(this);
	}

	/////////////////////////////////////////////////////////////////////////
	/*                       VARIABLES					                         */
	/////////////////////////////////////////////////////////////////////////

	/** default value of integer. */
  private int m_defValue					 = 0;			
	/** default minimum of integer. */
  private int m_defMinimum				 = -10;			
	/** default maximum of integer. */
  private int m_defMaximum				 = 10;			
	/** default line increment of integer. */
  private int m_defLineIncr					 = 1;			
	/** default page increment of integer. */
  private int m_defPageIncr					 = 10;			
	/** current background color. */
  protected Color m_backgroundColor;
	/** default background color. */
  protected Color m_backgroundColorDef;

  protected int m_value;		 
  protected int m_minimum;				 
  protected int m_maximum;				
  protected int m_lineIncr;				
  protected int m_pageIncr;			

	/** enabled state, default is true. */
  protected boolean m_bEnabled = true;			
	protected boolean m_bEnabledConfigButton = true;
	/** shows state. */
  protected boolean m_showEnabled = false;			

};
