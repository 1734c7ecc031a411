package parser;

import java.util.HashMap;

/** The basic implementation of an ExpressionParameter, which does nothing hard. */
public class GeneralParameter implements ExpressionParameter {
    /**
     * This map is static and shared by every instance, so values set through one GeneralParameter
     * are visible through all of them.
     */
    private static HashMap parameters=new HashMap();

    /** Creates a new ExpressionParameter, on which you can call getParameterValue and related functions. */
    public GeneralParameter() {}

    /**
     * Returns the associated value key for this parameter.  In the default implementation, the keys
     * and values are the same, so this will just return the parameter itself.
     */
    public Object getParameterKey(String parameter) {
        // A name seen for the first time maps to itself. getParameterValue then returns the name
        // until a value is set.
        if( !parameters.containsKey(parameter) ) {
            parameters.put(parameter,parameter);
        }
        return parameter;
    }
    
    /** Returns all stored parameter keys. */
    public static final String[] getElements() {
	// Every registered name appears here, including those that only map to themselves.
	Object[] keys=parameters.keySet().toArray();
	String[] p=new String[keys.length];
	for (int i=0; i<p.length; i++) { p[i]= (String)keys[i]; }
	return p;
    }


    /** Reset cached elements. */
    public static final void reset() { parameters.clear(); }

    /** Reset specific element. */
    public static final void reset(String key) { 
	if( parameters.containsKey(key) ) { 
	    parameters.remove(key); 
	}
    }

    /** Sets parameter value. */
    public static final void setParameterValue(String key, Object value) {
	if( parameters.containsKey(key) ) { parameters.remove(key); }
	parameters.put(key, value);
    }
    
    /**
     * Returns the value for the key, or the parameterKey itself if no value is stored. 
     */
    public Object getParameterValue(Object parameterKey) {
        Object value=parameters.get(parameterKey);
        // A stored null cannot be told apart from a missing key. Both return the key itself.
        if( value==null ) return parameterKey;
        else return value;
    }
}
