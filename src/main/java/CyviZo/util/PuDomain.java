package CyviZo.util;

import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsObject;

/**
 * Holds, per variable, a min/max pair of bounded doubles plus discretization counts, and
 * optionally a vector length for vector fields; the setDef*, setVars, setNumDiscr and setIsVF
 * setters only take effect if called before init().
 */
public class PuDomain extends PsObject {

  /** default values: min and max 
   */
  protected double[]		m_defVals={-5, 5};
  /** default bounds: lower,upper,step,subunit
   */
  protected double[]		m_defBnds={-20, 20, 0.1, 1.0};
  
  /**
   * One entry applies to every variable; otherwise there must be one entry per variable.
   */
  protected int[]		m_defDiscr={20};

  protected int			m_type;
  
  protected int numvariables;
  
  /** Whether there is exactly one number of discretizations for the full domain.
   */
  protected boolean		m_bOneDiscr=false;
  /**
   * -1 gives one discretization per variable, 1 gives a single shared one; any other value
   * allocates the array but fills none of it.
   */
  protected int           m_numDiscr=-1;

  /** whether this is rendered as vector field
   */  
  protected boolean		m_bIsVF=false;
  
  /** whether the interface must allow slices aka varying only one variable
   */
  protected boolean		m_bAllowSlices=false;

  /**
   * Its length fixes the number of variables at init().
   */
  protected String[] m_varNames={"x","y"};

  /** min and max values
   */
  protected PuDouble[][]		m_var;
  /** storage for var[*][0] used for switching between value and slice
   */
  protected double[]		m_varValBU;
  /** number of discretization intervals
   */
  protected PuInteger[]   m_discr;
  /** how long the vectors of a vector field displayed should be 
   */
  protected PuDouble		m_veclength;
  /** whether the vectors should be scaled ignoring their relativ length
   */
  protected boolean		m_bSclVecs=false;
  /** whether to display just a slice
   */
  protected boolean[]		m_bShowSlice;
  

  public PuDomain() {
    if(getClass()==PuDomain.class) {
    }
  }
  public void init() {
    super.init();
    
    // init() sizes every array from the variable names, so setVars must come first.
    numvariables=m_varNames.length;
    
    m_var=new PuDouble[numvariables][2];
    m_varValBU=new double[numvariables];
    if (m_numDiscr==-1)
    	m_discr=new PuInteger[numvariables];
    else
    	m_discr=new PuInteger[m_numDiscr];
    
    m_bShowSlice=new boolean[numvariables];
    
    for(int i=0;i<numvariables;++i) {
      
      m_var[i][0]=new PuDouble(m_varNames[i]+" min",this);
      m_var[i][0].setDefBounds(m_defBnds[0],m_defBnds[1],
      				m_defBnds[2],m_defBnds[3]);
      // A two-element array gives every variable the same range; otherwise it holds min,max pairs
      // per variable, e.g. {-1,1,0,10} gives x in [-1,1] and y in [0,10].
      if (m_defVals.length==2)
        m_var[i][0].setDefValue(m_defVals[0]);
      else
        m_var[i][0].setDefValue(m_defVals[2*i]);
      m_var[i][0].init();
      
      m_var[i][1]=new PuDouble(m_varNames[i]+" max",this);
      m_var[i][1].setDefBounds(m_defBnds[0],m_defBnds[1],
      				m_defBnds[2],m_defBnds[3]);
      if (m_defVals.length==2)
        m_var[i][1].setDefValue(m_defVals[1]);
      else
        m_var[i][1].setDefValue(m_defVals[2*i+1]);
      m_var[i][1].init();
      
      if (m_numDiscr==-1) {      
        m_discr[i]=new PuInteger(m_varNames[i]+" discr",this);
	    m_discr[i].setDefBounds(2,300,1,5);
	    if (m_defDiscr.length==1)
	      m_discr[i].setDefValue(m_defDiscr[0]);
	    else
	      m_discr[i].setDefValue(m_defDiscr[i]);
	    m_discr[i].init();
      }
      m_bShowSlice[i]=false;
    }
    // Only the shared-count case builds m_discr[0] here; the per-variable case was filled in the
    // loop above.
    if (m_numDiscr==1) {
      m_discr[0]=new PuInteger("discr",this);
      m_discr[0].setDefBounds(2,300,1,5);
      m_discr[0].setDefValue(m_defDiscr[0]);
      m_discr[0].init();
    }
    
    // m_veclength stays null unless this is a vector field, so getVeclength needs m_bIsVF set
    // before init().
    if (m_bIsVF) {
      m_veclength=new PuDouble("Vector Length",this);
      m_veclength.setDefBounds(0,4,0.1,0.5);
      m_veclength.setDefValue(1);
      m_veclength.init();
    }
  } 
  /** set default values i.e. the bounding box set on initialization
   */
  public void setDefVals(double[] vals) {
    m_defVals=vals;
  }
  /** set the Bounds used for the PuDoubles
   */
  public void setDefBnds(double[] bnds) {
    m_defBnds=bnds;
  }
  /** set the number of discretization intervals
   */
  public void setDefDiscr(int[] discr) {
    m_defDiscr=discr;
  }
  /** set the actual values, i.e. the bounding box
   */
  public void setVals(double[] vals) {
  	// vals must hold 2*numvariables entries ordered min,max per variable.
  	for (int i=0;i<numvariables;++i) {
  		m_var[i][0].setValue(vals[2*i]);
  		m_var[i][1].setValue(vals[2*i+1]);
  	}
  }
  /** set variables to use
   */
  public void setVars(String[] vars) {
    m_varNames=vars;
  }
  
  /** set wether the interface should allow slicing
   */
  public void setAllowSlices(boolean allow) {
    m_bAllowSlices=allow;
  }
  /** set wether there is only one number of discretizations
   */
  public void setOneDiscr(boolean one) {
    m_bOneDiscr=one;
  }
  /** set the number of discretization values
   */
  public void setNumDiscr(int num) {
    m_numDiscr=num;
  }
  /** sets wether we are calculating a vector field
   */
  public void setIsVF(boolean is) {
    m_bIsVF=is;
  }
  
  // Accessor methods
  
  /** wether the vectors should be scaled ignoring their relative length
   */
  public boolean isSclVecs () {
    return m_bSclVecs;
  }
  /** Length of vectors in vector field
   * @return length of vectors
   */
  public double getVeclength() {
  	return m_veclength.getValue();
  }
  /** get number of discritisations
   */
  public int getDiscr(int i) {
  	return m_discr[i].getValue();
  }
  /** get all discretisations values
   */
  public int[] getDiscr() {
  	// Reads one entry per variable, so it needs the per-variable layout (m_numDiscr == -1).
  	int[] discr=new int[numvariables];
  	for (int i=0;i<numvariables;++i)
  		discr[i]=m_discr[i].getValue();
  	return discr;
  }
  /** get min value
   */
  public double getMin(int i) {
  	return m_var[i][0].getValue();
  }
  /** get max value
   */
  public double getMax(int i) {
  	return m_var[i][1].getValue();
  }
  /** get radius of domain
   */
  public double getRadius() {
  	// Half the diagonal of the bounding box, e.g. x in [-5,5], y in [-5,5] gives sqrt(25+25) ≈
  	// 7.07.
  	double d=0;
  	for (int i=0;i<numvariables;++i)
  		d+=Math.pow((getMax(i)-getMin(i))/2,2);
  	d=Math.sqrt(d);
  	return d;
  }
  /** whether the slice is selected
   */
  public boolean isSliced(int i) {
  	return m_bShowSlice[i];
  }
  
  /** set the enabled state for all bounds
   */
  public void setEnabled(boolean set) {
    for (int i=0;i<numvariables;++i) {
      m_var[i][0].setEnabled(set);
      m_var[i][1].setEnabled(set);
    }
  }

  public boolean update(Object event) {
    if(event==this) {
      super.update(this);
      return true;
    }
    else if(event==m_discr) {
      update(this);
      return true;
    }
    else for (int i=0;i<numvariables;++i) {
      if(event==m_var[i][0]) {
      	// Keeps min strictly below max by moving the value just edited 0.1 past the other bound.
      	if (m_var[i][0].getValue()>=m_var[i][1].getValue())
      		m_var[i][0].setValue(m_var[i][1].getValue()-0.1);
      }
      else if(event==m_var[i][1]) {
      	if (m_var[i][0].getValue()>=m_var[i][1].getValue())
      		m_var[i][1].setValue(m_var[i][0].getValue()+0.1);
      }
    }
    // Bound edits and any other event still notify the parent after the correction.
    super.update(this);
    return true;
  }
}
