package parser.node;

import parser.ExpressionParameter;
import parser.Interpreter;

/** A node that is a reference to a parameter of an expression stuctured in the form of an ExpressionParameters object. For 
 * example, if there is a parameter's name defined in an instance of ExpressionParameters, this node will reference to this 
 * value when it is computed.*/
public class ExpressionParameterNode
	implements ExpressionNode
	{
	/** The container of the parameters.*/
	private ExpressionParameter expressionParameter;
	/** The key of the parameter.*/
	private Object parameterKey;

	/** Creates a node referring to the specified key of the specified ExpressionParameters object.*/
	public ExpressionParameterNode(ExpressionParameter expressionParameter,Object parameterKey)
		{
		// Both references are kept as given; the container is read only when the node is computed.
		this.expressionParameter = expressionParameter;
		this.parameterKey = parameterKey;
		}
	
	/** Returns the key of the parameter.*/
	public Object getParameterKey() {return parameterKey;}
	/** Returns the ExpressionParameter instance that defines the parameter.*/
	public ExpressionParameter getExpressionParameter() {return expressionParameter;}

	/**
	 * The key is first resolved through the parameter container, then the result is passed to the
	 * interpreter; the array argument is not used.
	 */
	public Object computeExpression(Interpreter it,Object [] par) 
		{return it.getParameterValue(expressionParameter.getParameterValue(parameterKey));}
	/** Parameter references are equal when their keys are (cell references compare by content).*/
	public boolean equals(Object o) {
		if(!(o instanceof ExpressionParameterNode)) return false;
		Object k = ((ExpressionParameterNode) o).parameterKey;
		if(parameterKey instanceof int[] && k instanceof int[]) return java.util.Arrays.equals((int[]) parameterKey,(int[]) k);
		return parameterKey.equals(k);
		}
	public int hashCode() {return parameterKey instanceof int[] ? java.util.Arrays.hashCode((int[]) parameterKey) : parameterKey.hashCode();}
	/**
	 * Fails with NullPointerException when the key is null.
	 */
	public String toString() {return new StringBuffer().append("ep ").append(parameterKey.toString()).toString();}

	/**
	 * A parameter reference is never treated as complex, whatever it resolves to.
	 */
	public boolean isComplex() {return false;}

	public Object toJSCL() {
		return null;

		// place holder

	}
	
	}
