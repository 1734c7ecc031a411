package Grapher.util;

import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsObject;

/**
 * A domain for plotting functions and surfaces
 */

public class PuDomain extends PsObject {

  protected double[]   m_defVals = {-5.0,5.0};
  /**
   * Bounds are in the order min, max, line step, block step, as passed to setDefBounds.
   */
  protected double[]   m_defBnds = {-20.,20.,.1,1.};
  protected int[]      m_defDiscr = {20};
  protected int        m_type;
  protected int        numvariables;        // Number of variables
  /**
   * -1 means one discretization per variable; 1 means a single shared control.
   */
  protected int        m_numDiscr = -1;
  protected boolean    m_bIsVF = false;           // is a vector field

  protected boolean    m_bAllowSlices = false;       // OK to slice in this direction
  protected String[]   m_varNames = {"x","y"};  // The names of the variables
  protected PuDouble[][]   m_var;             // The variable bounds
  protected double[]       m_varValBU; 
  protected PuInteger[]    m_discr;            // Discretization 

  protected PuDouble   m_veclength;
  protected boolean    m_bSclVecs = false;

  protected boolean[]  m_bShowSlice;           // Should surf be sliced?
  protected boolean    m_bShowEdges = true;
  protected boolean      m_bTransparent = false;
  protected boolean    m_bShowContour = false;
  protected int      m_ColorBy=0;


  public PuDomain() {
  }

  public void init() {
      super.init();
			// The setters for names, values, bounds, discretization and the vector field flag must
			// all run before init, which sizes every array from the names.
			numvariables = m_varNames.length;

			m_var = new PuDouble[numvariables][2];  // numvariables faces with 2 ends each
			m_varValBU = new double[numvariables];                
			if (m_numDiscr == -1)
        m_discr= new PuInteger[numvariables];             // one discretization per variable
			else
        m_discr= new PuInteger[m_numDiscr];             // discr must only depend on one value
			m_bShowSlice = new boolean[numvariables];       // Show slice of the surface or not

			for (int i=0; i<numvariables; i++) {
				m_var[i][0] = new PuDouble(m_varNames[i]+" min", this);
				m_var[i][0].setDefBounds(m_defBnds[0],m_defBnds[1],m_defBnds[2],m_defBnds[3]);
				// Two default values serve every variable; otherwise a pair per variable, min at
				// 2i and max at 2i+1.
				if (m_defVals.length == 2)
					m_var[i][0].setDefValue(m_defVals[0]);
				else
					m_var[i][0].setDefValue(m_defVals[2*i]); 
				m_var[i][0].init();
				
				m_var[i][1] = new PuDouble(m_varNames[i]+" max", this);
				m_var[i][1].setDefBounds(m_defBnds[0],m_defBnds[1],m_defBnds[2],m_defBnds[3]);
				if (m_defVals.length == 2)
					m_var[i][1].setDefValue(m_defVals[1]);
				else
					m_var[i][1].setDefValue(m_defVals[2*i+1]);
				m_var[i][1].init();
				
				if (m_numDiscr == -1) {
					m_discr[i] = new PuInteger(m_varNames[i]+" discr", this);
					m_discr[i].setDefBounds(2,300,1,5);
					// One default discretization applies to all variables; otherwise one per
					// variable.
					if (m_defDiscr.length == 1)
						m_discr[i].setDefValue(m_defDiscr[0]);
					else
						m_discr[i].setDefValue(m_defDiscr[i]);
					m_discr[i].init();
				}
				// slices are off initially
				m_bShowSlice[i] = false;
			}
			// With a shared control, getDiscr() indexes past slot 0 and fails for more than one
			// variable.
			if (m_numDiscr == 1) {
				m_discr[0] = new PuInteger("discr", this);
				m_discr[0].setDefBounds(2,300,1,5);
				m_discr[0].setDefValue(m_defDiscr[0]);
				m_discr[0].init();
			}
			// Only vector fields get the length control; getVeclength otherwise dereferences null.
			if (m_bIsVF) {
        m_veclength = new PuDouble("Vector Length", this);
        m_veclength.setDefBounds(0.,4.,.1,.5);
        m_veclength.setDefValue(1.);
        m_veclength.init(); 
      }
	}
	
 	public void setDefVals(double[] vals) { m_defVals = vals; } 
 	public void setDefBnds(double[] bnds) { m_defBnds = bnds; } 
 	public void setDefDiscr(int[] discr) { m_defDiscr = discr; }
 	public String[] getVars() { return m_varNames; } 
 	
 	/**
 	 * Renaming after init relabels the existing controls; before init the loop count is still zero
 	 * and only the names change.
 	 */
 	public void setVars(String[] vars) {
		//  Put in the new variable names
 		m_varNames = vars;
 		// and change the names on the interface as needed
		for (int i=0; i<numvariables; i++) {  
	    	m_var[i][0].setName(m_varNames[i]+" min");
	    	m_var[i][0].update(m_var[i][0]);
	    	m_var[i][1].setName(m_varNames[i]+" max");
	    	m_var[i][1].update(m_var[i][1]);
	    	// Per-variable discretization names change only when m_numDiscr equals the variable
	    	// count, not when it is -1.
	    	if (m_numDiscr == numvariables) {
	    		m_discr[i].setName(m_varNames[i]+" discr");
	    		m_discr[i].update(m_discr[i]);
	    	}
		}
	}
 	
  //  Allow slices in the requested direction?
  public void setAllowSlices(boolean allow) {
	  m_bAllowSlices = allow;
  }
  
  //  Turn on/off drawing of edges
  public void setShowEdges(boolean allow) {
	  m_bShowEdges = allow;
  }
    //  Turn on slicing in direction i
  public void setSlice(int i) {
	  // Slicing can only be turned on here; nothing in this class clears it.
	  m_bShowSlice[i] = true;
  }
  //  Set the number of discretization values
  public void setNumDiscr(int num) {
	  m_numDiscr = num;
  }
  //  Set if this is a vector field
  public void setIsVF(boolean is) {
	  m_bIsVF = is;
  }
  public boolean isSclVecs() {
  return m_bSclVecs;
  }
  public double getVeclength() {
	  return (m_veclength.getValue());
  }
  //  Get Discretization for a variable
  public int getDiscr(int i) {
	  return (m_discr[i].getValue());
  }
  //  Get Discritization for all variables
  public int[] getDiscr() {
	  int[] discr = new int[numvariables];
	  for (int i=0;i<numvariables;i++) discr[i] = m_discr[i].getValue();
	  return (discr);
  }
  //  Get the radius of the domain
  public double getRadius() {
	  double r = 0.;
	  double v2;  
	  for (int i=0;i<numvariables;i++) {
		  v2 = (getMax(i)-getMin(i))/2.;
		  r = Math.max(r,v2);
	  }
	  return r; 
  }
//  Get the Min and Max bounds

  public double getMin(int i) { 
  	  return m_var[i][0].getValue(); 
  }
  
  public double getMax(int i) { 
  	  return m_var[i][1].getValue(); 
  }
  
  public void setMin(int i, double v ) { 
	 m_var[i][0].setValue(v);
  }
  
  public void setMax(int i, double v ) { 
	 m_var[i][1].setValue(v);
  }

  public void resetDomain() { 
	 
  }

//  Is this variable sliced?
  public boolean isSliced(int i) {
	  return (m_bShowSlice[i]);
  }
  //  Should edges be shown? // dont show edges if transparent
  public boolean isShowEdges() {
	  return (m_bShowEdges & !m_bTransparent);
  }
  //  Should this plot be transparent? 
  public boolean isTransparent() {
	  return (m_bTransparent);
  }
  //  Which parameter is used to color by
  public int  getColorBy() {
	  return (m_ColorBy);
  }
  public void setColorBy(int k) {
	  // Any nonzero value collapses to 1, so only two coloring modes exist.
	  if (k != 0) m_ColorBy =1;
	  else m_ColorBy = 0;
  }
  //  Should surfaces be contoured? 
  public boolean isContoured() {
	  return (m_bShowContour);
  }
  public void setContoured(boolean b) {
	  m_bShowContour = b;
  }


  public boolean update(Object event) {
    if (event == this) {
      super.update(this);
      return true;
    }
    if (event == m_discr) {
    	update(this);
    	return true;
    }
    for (int i=0;i<numvariables;i++) {
    	// Editing a bound that meets or passes the other moves the edited bound back to 0.01 from
    	// the other, keeping min below max.
    	if (event == m_var[i][0]) { 
    		if (m_var[i][0].getValue() >= m_var[i][1].getValue() ) {
    			m_var[i][0].setValue( m_var[i][1].getValue() -.01); 
    		} 
    	} else if (event == m_var[i][1]) {
    		if (m_var[i][0].getValue() >= m_var[i][1].getValue() ) {
    			m_var[i][1].setValue( m_var[i][0].getValue() +.01); 
    		} 
    	}
    }
    super.update(this);
    return true;
  }
  
}
