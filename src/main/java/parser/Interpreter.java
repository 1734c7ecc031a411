package parser;

/**
 * Interpreter interface which executes parsed Expressions.  This interface just defines
 * how an Interpreter needs to operate; it does not define how to implement it.
 */
public interface Interpreter {
        
    /** Returns the Syntax associated with this Interpreter. */
    public Syntax getSyntax();
    
    /** Converts a Node into an understandable String. */
    public String nodeToString(Object node);
    
    /** Returns the Parameters this Interpreter holds. */
    public Object[] getParameters();
    
    /** If the given parameter is a Node, this returns the associated literal value, otherwise this gets back the first paramter passed. */
    public Object getLiteralValue(Object value);
    
    /**
     * Returns the value for the parameterKey. 
     */
    public Object getParameterValue(Object parameterKey);
    
    /** Returns the value that the given constant maps into. */
    public Object getConstantValue(Object value);
    
    /** Returns the result of applying the unary operation of the operator to the argument. */
    public Object getUnaryOperatorValue(Object key, Object argument);

    /** Returns the result of applying the binary operator to the arguments. */
    public Object getBinaryOperatorValue(Object key, Object firstArgument, Object secondArgument);

    /** Returns the result of applying the binary operator to the arguments. In opposition to getBinaryOperatorValue this can get operator strings.*/
    public Object getBinaryValue(Object key, Object firstArgument, Object secondArgument);
    
    /** Returns the result of applying a common function, such as 'exp' or 'sin' to the argument. */
    public Object getCommonFunctionValue(Object functionKey, Object argument);
    
    /**
     * Returns the result of the condition ? : applied to the given expressions, depending on
     * whether booleanExpression is true or false.
     */
    public Object getConditionValue(Object booleanExpression, Object trueExpression, Object falseExpression);
    
    /** Returns true if the value represents a true value, otherwise false. */
    public boolean isTrue(Object value);
    
    /** Returns true if this Interpreter supports recursive calls. */
    public boolean supportsRecursiveCall();
    
    /** 
     * Returns the function value rather than simply the Function.  The Function takes
     * parameters.
     */
    public Object getFunctionValue(Function function, Object[] inputParameters, boolean doJSCL);
    
}
