package Grapher.util;

import jv.function.PuFunction;
import jv.number.PuDouble;
import jv.object.PsObject;

public class PuParams extends PsObject
{

	/** Number of parameters in the function */
	protected int m_numparams;

	/** Optionally used sliders providing optional parameters for the function. */
	protected PuDouble m_params[];

 	/** Names of the parameters */
	protected String[] m_paramnames = {"a","b","c","d","e","f","g","h"};

	
	public PuParams(){
		super();
		// Unlike the inspector classes, this runs no init on construction; callers must call
		// init(numparams) before using the parameters.
		if (getClass() == (thisClass == null ? (thisClass = classForName("Grapher.util.PuParams")) : thisClass)) {}
    }
	
	/**
	 * Initializes the given number of parameters with default names.
	 */
	public void init(int numparams){
		init(numparams,null);
	}

	public void init(int numparams, String[] names){
		// With names null, default symbols come from m_paramnames, so numparams above 8 throws.
		// With names given, names must have at least numparams entries.
		m_numparams = numparams;
		super.init();
		m_params = new PuDouble[numparams];
		for(int i=0;i<m_numparams;i++){
			m_params[i] = new PuDouble("Parameter",this);
			if (names==null){
				m_params[i].setSymbol(m_paramnames[i]);
			}else{
				m_params[i].setSymbol(names[i]);
			}
			// Each parameter starts at 1.0 with range -10 to 10, step 0.1 and a coarse step of
			// 1.0.
			m_params[i].setDefBounds(-10.0,10.0,0.1, 1.0);
			m_params[i].setDefValue(1.0);
			m_params[i].init();
		}
	}

	/** Register all parameters stored in the object with the function objec
	 *  given as argument. This has to be done after new paramters are added
	 *  or removed.
	 * @param m_func function object with which the paramaters shall be
	 *                   registered
	 */
	public void registerWith(PuFunction m_func){
		for(int i=0;i<m_numparams;i++){
			m_func.addParameter(m_params[i]);
		}
	}

	/**
	 * Get the value of a particular parameter
	 */
	public double getParam(int n){
		return m_params[n].getValue();
	}

	/** update
	 * @param event the source or parent sending the update
	 * @return true   works always fine.
	 * @see jv.object.PsUpdateIf
	 */
	public boolean update(Object event){
		if(event == this){
			super.update(this);
			return true;
		} else
		if(event == m_params){
			update(this);
			return true;
		} else
			super.update(this);
			return true;
	}

        static Class thisClass;
	
	static Class classForName(String className){
		Class aClass;
		try {
			aClass = Class.forName(className);
		} catch(ClassNotFoundException e){
				throw(NoClassDefFoundError)
					new NoClassDefFoundError().initCause(e);
		}
		return aClass;
	}

}
