package parser;

import java.io.Serializable;

/**
 * Functions are associated with names.  They can have an arbitrary number of arguments,
 * and they provide a computeFunction method.
 */
public interface Function extends Serializable {
    
    /**
     * Returns the name of the function. 
     */
    public String getName();
    
    /**
     * If the number of parameters given to the function is valid, return true.
     * 
     * @param parameterCount the number of parameters to the function
     */
    public boolean isValidParameterCount(int parameterCount);
    
    /**
     * Actually compute the function on the given parameters.
     * 
     * @return the result of applying the function to the parameters
     */
    public Object computeFunction(Interpreter it, Object[] parameters);
    
    /** Returns true if this function is user-created, false if it is predefined in code. */
    public boolean isUserCreated();

}
