package parser.node;

import Spreadsheet.CellRecreator;

import parser.Interpreter;
import parser.Syntax;

/** A node applying a unary operator (opposite, not ...) to its operand.*/
public class UnaryOperatorNode
	implements ExpressionNode
	{
	/** The key of the operator.*/
	private Object key;
	/** The operand.*/
	private ExpressionNode operand;

	/** Creates the node for the operator key applied to the operand.*/
	public UnaryOperatorNode(Object key,ExpressionNode operand)
		{
		this.key = key;
		this.operand = operand;
		}

	/** Returns the key of the operator.*/
	public Object getKey() {return key;}

	/** Returns the operand.*/
	public ExpressionNode getOperand() {return operand;}

	/**
	 * Computes the operand, then asks the interpreter for the operator value. When the expression is
	 * written back as text, an operand made of a lower priority operation is put in brackets.
	 */
	public Object computeExpression(Interpreter it,Object [] parameters)
		{
		Object value = operand.computeExpression(it,parameters);
		// The operand is bracketed as if it were the first operand of ALT_NEGATION. Lower priority
		// operations, nested unary operators and negative numbers get brackets, as in -(a+b) or
		// -(-2).
		if(it instanceof CellRecreator && BinaryOperatorNode.needsBrackets(operand,Syntax.ALT_NEGATION,false))
			value = "(" + value + ")";
		return it.getUnaryOperatorValue(key,value);
		}

	public boolean equals(Object o)
		{
		if(!(o instanceof UnaryOperatorNode)) return false;
		UnaryOperatorNode u = (UnaryOperatorNode) o;
		return key.equals(u.key) && operand.equals(u.operand);
		}

	public int hashCode() {return 31 * key.hashCode() + operand.hashCode();}

	public String toString()
		{
		// Keys other than these four are shown as "op" plus the key.
		String op = Syntax.OPPOSITE.equals(key) ? "-" : Syntax.LOGICAL_NOT.equals(key) ? "!" : Syntax.BITWISE_NOT.equals(key) ? "~" : Syntax.POSITIVE.equals(key) ? "+" : "op" + key;
		return op + "(" + operand + ")";
		}

	public boolean isComplex() {return operand.isComplex();}

	public Object toJSCL() {
		return null;
		// place holder
	}
	}
