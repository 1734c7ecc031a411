package parser.node;

import parser.Interpreter;

/** A node applying a common one-argument function (LN, SQRT, SIN ...) to its parameter.*/
public class CommonFunctionNode
	implements ParameterizedNode
	{
	/** The key of the function.*/
	private Object key;
	/** The argument.*/
	private ExpressionNode parameter;

	/** Creates the node for the function key; the argument is given with addParameter.*/
	public CommonFunctionNode(Object key) {this.key = key;}

	/** Creates the node for the function key applied to the argument.*/
	public CommonFunctionNode(Object key,ExpressionNode parameter)
		{
		this.key = key;
		this.parameter = parameter;
		}

	/** Returns the key of the function.*/
	public Object getKey() {return key;}

	/** Returns the argument.*/
	public ExpressionNode getParameter() {return parameter;}

	/** Sets the argument; a common function has only one.*/
	public void addParameter(ExpressionNode p) {parameter = p;}

	/**
	 * This is 0 until addParameter has given the argument.
	 */
	public int getParameterCount() {return parameter == null ? 0 : 1;}

	/**
	 * The argument must be set before computing, since it is computed unchecked.
	 */
	public Object computeExpression(Interpreter it,Object [] parameters)
		{return it.getCommonFunctionValue(key,parameter.computeExpression(it,parameters));}

	public boolean equals(Object o)
		{
		if(!(o instanceof CommonFunctionNode)) return false;
		CommonFunctionNode f = (CommonFunctionNode) o;
		// Null aware, so two nodes still waiting for their argument are equal; hashCode uses 0 for
		// a null argument to match.
		return key.equals(f.key) && (parameter == null ? f.parameter == null : parameter.equals(f.parameter));
		}

	public int hashCode() {return 31 * key.hashCode() + (parameter == null ? 0 : parameter.hashCode());}

	public String toString() {return "fn" + key + "(" + parameter + ")";}

	public boolean isComplex() {return parameter != null && parameter.isComplex();}

	public Object toJSCL() {
		return null;
		// place holder
	}
	}
