package parser.node;

import java.util.Vector;

import parser.Function;
import parser.Interpreter;
import parser.KnownFunction;
import parser.PiecewiseFunction;

/** A node calling a function (known or user defined) with its parameters.*/
public class FunctionNode
	implements ParameterizedNode
	{
	/** The called function.*/
	private Function function;
	/** Whether the node is a call of the function being defined (a recursive call).*/
	private boolean recursiveCall;
	/** The parameters of the call.*/
	private Vector parameters = new Vector();

	/** Creates a call of the function; the parameters are given with addParameter.*/
	public FunctionNode(Function function,boolean recursiveCall)
		{
		this.function = function;
		this.recursiveCall = recursiveCall;
		}

	/** Returns the called function.*/
	public Function getFunction() {return function;}

	/** Returns whether the node is a recursive call.*/
	public boolean isRecursiveCall() {return recursiveCall;}

	public void addParameter(ExpressionNode p) {parameters.addElement(p);}

	public int getParameterCount() {return parameters.size();}

	/** Returns the parameter at the index.*/
	public ExpressionNode getParameter(int i) {return (ExpressionNode) parameters.elementAt(i);}

	/**
	 * A piecewise function computes only the branch whose condition holds, when the interpreter can
	 * decide conditions. Otherwise the parameters are computed and handed to the interpreter; a
	 * function that takes expressions gets the parameter node itself when it can not be computed.
	 */
	public Object computeExpression(Interpreter it,Object [] parametersValue)
		{
		// An IllegalArgumentException from the piecewise function is swallowed, and the call falls
		// back to the general path below.
		if(function instanceof PiecewiseFunction && it.supportsRecursiveCall())
			try {return ((PiecewiseFunction) function).computeExpression(it,this,parametersValue);}
			catch(IllegalArgumentException e) {}
		// Only a KnownFunction with allowCompiledExpression may receive a parameter node instead
		// of its value.
		boolean takesNodes = function instanceof KnownFunction && ((KnownFunction) function).allowCompiledExpression;
		Object [] values = new Object[parameters.size()];
		for(int i = 0; i < values.length; i++)
			{
			if(takesNodes)
				try {values[i] = getParameter(i).computeExpression(it,parametersValue);}
				catch(RuntimeException e) {values[i] = getParameter(i);}
			else values[i] = getParameter(i).computeExpression(it,parametersValue);
			}
		return it.getFunctionValue(function,values,recursiveCall);
		}

	public boolean equals(Object o)
		{
		if(!(o instanceof FunctionNode)) return false;
		FunctionNode f = (FunctionNode) o;
		// Functions are compared by identity, so a different Function object with the same name is
		// not equal. The hash uses the name, which identical functions share.
		return function == f.function && parameters.equals(f.parameters);
		}

	public int hashCode() {return 31 * function.getName().hashCode() + parameters.hashCode();}

	public String toString()
		{
		StringBuffer s = new StringBuffer(function.getName()).append('(');
		// Parameters are separated by commas, with no leading comma.
		for(int i = 0; i < parameters.size(); i++) s.append(i > 0 ? "," : "").append(parameters.elementAt(i));
		return s.append(')').toString();
		}

	public boolean isComplex()
		{
		for(int i = 0; i < parameters.size(); i++) if(getParameter(i).isComplex()) return true;
		return false;
		}

	public Object toJSCL() {
		return null;
		// place holder
	}
	}
