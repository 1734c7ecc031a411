/*
 * Built-in functions are identified by an integer key and carry a name and a fixed or open
 * parameter count. Subclasses such as FactorFunction override computeFunction, while this base
 * computes only sum, product and random directly. Sum and product evaluate their body once per
 * integer in the range by writing the loop variable into the parameter table shared by every
 * GeneralParameter, and restore the variable's earlier value afterwards.
 */
package parser;

import parser.node.ExpressionNode;
import parser.node.ExpressionParameterNode;
import parser.node.FunctionNode;
import parser.node.LiteralNode;

import random.RandomNumbers;

/** An implementation of a basic Function, such as sin(), min(), *(). */
public class KnownFunction implements Function {

    private String name;
    /**
     * count is the exact parameter count, or -1 for at least one parameter and -2 for any number
     * including none.
     */
    private int count;
    public int key=-1;
    public boolean allowCompiledExpression;

    public KnownFunction(String functionName, int paramCount, int functionKey, boolean allowCompiled) {
        name=functionName;
        count=paramCount;
        key=functionKey;
        allowCompiledExpression=allowCompiled;
    }

    public KnownFunction(String functionName, int paramCount, int functionKey) {
        this(functionName, paramCount, functionKey, false);
    }
    
    public String getName() { return name; }

    public boolean isValidParameterCount(int parameterCount) { 
        // The integral function also accepts two parameters, whatever its count.
        if( key==CASSyntax.INTEGRAL_FUNCTION && parameterCount==2 ) return true;
        return parameterCount==count || (count==-1 && parameterCount>0) || (count==-2 && parameterCount>=0);
    }

    public Object computeFunction(Interpreter interpreter, Object[] parameters) {

	// Keys beyond LAST_KNOWN_FUNCTION have no code here and throw at once.
	if( key>DefaultSyntax.LAST_KNOWN_FUNCTION ) { 
	    throw new IllegalArgumentException("Known Function "+this.name+" is not yet" +
					       " implemented.");
	}

	switch(key) {	    
	case DefaultSyntax.SUMMATION_FUNCTION: // sum
	case DefaultSyntax.PRODUCT_FUNCTION: // product
	    if( parameters.length==4 && 
		(parameters[0] instanceof ExpressionNode || parameters[0] instanceof String )&&

		(parameters[1] instanceof ExpressionParameterNode || parameters[1] instanceof String) &&
		parameters[2] instanceof Number && 
		parameters[3] instanceof Number ) {          

		ExpressionNode expr;
		if( parameters[0] instanceof String ) {
		    expr=new ExpressionParameterNode(new GeneralParameter(), parameters[0]);
		} else {
		    expr=(ExpressionNode)parameters[0];
		}
	    
		// The range is looped over only when both bounds are Long; any other numeric bound, an
		// infinite Double included, skips to building an unevaluated function node.
		if( !((parameters[2] instanceof Double && ((Double)parameters[2]).isInfinite()) ||
		      (parameters[2] instanceof Double && ((Double)parameters[2]).isInfinite()) ||
		      !(parameters[2] instanceof Long) || 
		      !(parameters[3] instanceof Long)) ) {

		    long v1=((Long)parameters[2]).longValue();
		    long v2=((Long)parameters[3]).longValue();
		  
		    // Bounds may come in either order: sum(i, i, 3, 1) runs v = 1, 2, 3 and yields 1+2+3.
		    long start= Math.min(v1,v2);
		    long end=Math.max(v1,v2);

		    // Combine expr for var=start,...,end with + (sum) or * (product).
		    GeneralParameter parm;
		    String name;
		    if( parameters[1] instanceof String ) {
			parm=new GeneralParameter();
			name=(String)parameters[1];
		    } else {
			name=(String)((ExpressionParameterNode)parameters[1]).getParameterKey();
			parm=(GeneralParameter)((ExpressionParameterNode)parameters[1]).getExpressionParameter();
		    }
		    // GeneralParameter keeps its values in one static map, so the loop variable is seen by
		    // every parameter node. The earlier value is saved here and restored in finally even
		    // if evaluation throws; when none was stored, oldValue is the name itself.
		    Object oldValue=parm.getParameterValue(name);
		    Object value1=null;
                    Object value=null;
		    Object op= (key==DefaultSyntax.SUMMATION_FUNCTION)? Syntax.ADD : Syntax.MULTIPLY;
		    try {
		    for(long v=start;v<=end;v++ ) {
                        parm.setParameterValue(name,new Long(v));

			value1=expr.computeExpression(interpreter, null);
			// The first term seeds the accumulator, so no neutral element of + or * is needed.
			if( v==start ) value=value1; 				
			else value=interpreter.getBinaryOperatorValue(op, value, value1);
		    }
		    } finally {
		    parm.setParameterValue(name,oldValue);
		    }
            
            return value;
		}
		// With non-Long bounds, sum or product is returned unevaluated, with Strings wrapped as
		// parameter nodes and Numbers as literals.
		FunctionNode f=new FunctionNode(this, false);
	    
		for (int i=0; i<parameters.length; i++) {
		    if( parameters[i] instanceof ExpressionNode ) {
			f.addParameter((ExpressionNode)parameters[i]);
		    } else if( parameters[i] instanceof String ) {
			f.addParameter(new ExpressionParameterNode(new GeneralParameter(), parameters[i]));
		    } else if( parameters[i] instanceof Number ) {
			f.addParameter(new LiteralNode(parameters[i]));
		    } else {
			f.addParameter((ExpressionNode)parameters[i]);
		    }
		}
		return f;
	    }
	    // Reached when the four arguments do not have the types listed above.
	    throw new IllegalArgumentException("Sum Function syntax should be: "+
					       "sum(expr, var, start, end). ");
    
	case DefaultSyntax.RANDOM_FUNCTION: // random
	    return new Double(RandomNumbers.getRandomDouble());
    
	}
	
	throw new IllegalArgumentException("Known Function "+this.name+" could not be computed.");
    }
  
    public boolean isUserCreated() { return false; }
}
