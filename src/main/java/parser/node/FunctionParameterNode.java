package parser.node;

import parser.Interpreter;

/** The node representing a parameter corresponding to an input value in a function.*/
public class FunctionParameterNode
	implements ExpressionNode 
	{
	/** The index of the refered parameter.*/
	private int parameterIndex;

	/** Creates the node for the specified index.*/
	public FunctionParameterNode(int parameterIndex) {this.parameterIndex = parameterIndex;}

	/** Returns the index of the refered parameter.*/
	public int getParameterIndex() {return parameterIndex;}

	/**
	 * The index must fall inside the array; a null array or an index out of range throws. For
	 * example, index 2 reads par[2] of the call's arguments.
	 */
	public Object computeExpression(Interpreter it,Object [] par) {return it.getParameterValue(par[parameterIndex]);}
	/** Function parameters are equal when their indexes are.*/
	public boolean equals(Object o) {return o instanceof FunctionParameterNode && parameterIndex == ((FunctionParameterNode) o).parameterIndex;}
	public int hashCode() {return parameterIndex;}
	/**
	 * For example, index 0 prints as "parm0".
	 */
	public String toString() {return new StringBuffer().append("parm").append(parameterIndex).toString();}

	/**
	 * Function parameters are never treated as complex.
	 */
	public boolean isComplex() {return false;}

	public Object toJSCL() {
		return null;

		// place holder
		
	}
	}
