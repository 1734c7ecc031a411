package parser.node;

import java.io.Serializable;

import parser.Interpreter;

/** Represents a node in a tree structure that represents an expression.*/
public interface ExpressionNode 
	extends Serializable
	{
	/**
	 * Redeclared so that node types state their own equality; trees are compared by these methods.
	 */
	public boolean equals(Object o);
	
	/** Computes the value of the mathematical expression represented by the node tree. As a given node is considered a part of a
	 * complex expression, it must refer to the interpreter to know how to handle its operands. Likewise, the parameter values 
	 * given in the array are assigned to the parameters represented by the nodes in the tree.
	 */
	public Object computeExpression(Interpreter it,Object [] parameters);

	/**
	 * Used to show nodes; parameter nodes print as "ep " plus the key or "parm" plus the index.
	 */
	public String toString();

	/**
	 * Whether the node involves the imaginary unit; parameter nodes always answer false.
	 */
	public boolean isComplex();

	/**
	 * The implementations shown return null.
	 */
	public Object toJSCL();

	}
