package parser.node;

import parser.Interpreter;
import parser.Syntax;

/** An expressionNode representing a mathematical constant.*/
public class ConstantNode
	implements ExpressionNode
	{
	/** Represents the value zero.*/
	public static final double FALSE_DOUBLE = 0.;
	/** Represents the value one.*/
	public static final double TRUE_DOUBLE = 1.;

	/** Name of the constant.*/
	private Object key;
	
	/** Creates a constant node with the specified name.*/
	public ConstantNode(Object key) {this.key = key;}
	
	/** Returns the name of the constant.*/
	public Object getKey() {return key;}

	/**
	 * The value comes from the interpreter by key, so one constant node can give different values
	 * under different interpreters; the parameters are ignored.
	 */
	public Object computeExpression(Interpreter it,Object [] parameters) {return it.getConstantValue(key);}
	
	/** Constants are equal when their keys are.*/
	public boolean equals(Object o) {return o instanceof ConstantNode && key.equals(((ConstantNode) o).key);}
	public int hashCode() {return key.hashCode();}
	/**
	 * Fails with NullPointerException if the node was created with a null key.
	 */
	public String toString() {return key.toString();}
	
	public boolean isComplex() {
		// Prints a line on every call, before checking the key.
		System.out.println("ConstantNode Found I");
		return Syntax.CONSTANT_I.equals(key);}

	public Object toJSCL() {
		return null;
		// place holder
	}

	}
