package parser.node;

import Spreadsheet.CellRecreator;

import parser.DefaultSyntax;
import parser.Interpreter;
import parser.Syntax;

/** A node applying a binary operator (arithmetic, relation, logical ...) to two operands.*/
public class BinaryOperatorNode
	implements ExpressionNode
	{
	/** Priorities of the operators, used to bracket operands when the expression is written back as text.*/
	private static final Syntax priorities = new DefaultSyntax();

	/** The key of the operator.*/
	private Object key;
	/** The operands.*/
	private ExpressionNode firstOperand,secondOperand;

	/** Creates the node for the operator key applied to the two operands.*/
	public BinaryOperatorNode(Object key,ExpressionNode firstOperand,ExpressionNode secondOperand)
		{
		// The key is compared with Syntax constants and looked up in DefaultSyntax, so it must be
		// one of the operator keys.
		this.key = key;
		this.firstOperand = firstOperand;
		this.secondOperand = secondOperand;
		}

	/** Returns the key of the operator.*/
	public Object getKey() {return key;}

	/** Returns the left operand.*/
	public ExpressionNode getFirstOperand() {return firstOperand;}

	/** Returns the right operand.*/
	public ExpressionNode getSecondOperand() {return secondOperand;}

	/**
	 * Computes both operands, then asks the interpreter for the operator value. A CellRecreator
	 * joins the texts of the operands without brackets, so operands of lower priority are bracketed
	 * here.
	 */
	public Object computeExpression(Interpreter it,Object [] parameters)
		{
		Object first = firstOperand.computeExpression(it,parameters);
		Object second = secondOperand.computeExpression(it,parameters);
		Object op = key;
		if(it instanceof CellRecreator)
			{
			if(needsBrackets(firstOperand,key,false)) first = "(" + first + ")";
			if(needsBrackets(secondOperand,key,true)) second = "(" + second + ")";
			// a negative term is written with the opposite sign: x+-1 as x-1, x-(-2) as x+2
			else if((Syntax.ADD.equals(key) || Syntax.SUBTRACT.equals(key)) && String.valueOf(second).startsWith("-"))
				{
				op = Syntax.ADD.equals(key) ? Syntax.SUBTRACT : Syntax.ADD;
				second = String.valueOf(second).substring(1);
				}
			}
		return it.getBinaryOperatorValue(op,first,second);
		}

	/** Returns whether the operand, as the first or second operand of the operator key, must be bracketed when written as text.*/
	static boolean needsBrackets(ExpressionNode operand,Object key,boolean second)
		{
		// Polynomial wrappers are unwrapped, so the bracketing is decided on the operation they
		// hold.
		while(operand instanceof PolynomialNode || operand instanceof PolyTermNode)
			operand = operand instanceof PolynomialNode ? ((PolynomialNode) operand).polynomial : ((PolyTermNode) operand).expression;
		boolean power = Syntax.POWER.equals(key);
		if(operand instanceof BinaryOperatorNode)
			{
			int p = priorities.getBinaryOperatorPriority(key);
			int po = priorities.getBinaryOperatorPriority(((BinaryOperatorNode) operand).getKey());
			// At equal priority only the second operand is bracketed, so a-(b-c) keeps its
			// brackets and (a-b)-c loses them. Under POWER the first is bracketed too, so (a^b)^c
			// keeps them.
			return po < p || (po == p && (second || power));
			}
		// a negative second term of a sum is written with the opposite sign instead
		boolean signed = second && (Syntax.ADD.equals(key) || Syntax.SUBTRACT.equals(key));
		// Not bracketed as the second term of a sum, since computeExpression flips the sign there
		// instead: x+(-y) is written x-y.
		if(operand instanceof UnaryOperatorNode) return !signed && (second || power || Syntax.ALT_NEGATION.equals(key));
		// Only a negative number is bracketed, as in 2^(-1); a positive literal never is.
		if(operand instanceof LiteralNode && ((LiteralNode) operand).getValue() instanceof Number)
			return ((Number) ((LiteralNode) operand).getValue()).doubleValue() < 0 && !signed && (second || power || Syntax.ALT_NEGATION.equals(key));
		// A condition is always bracketed, whatever the operator.
		return operand instanceof ConditionNode;
		}

	public boolean equals(Object o)
		{
		if(!(o instanceof BinaryOperatorNode)) return false;
		BinaryOperatorNode b = (BinaryOperatorNode) o;
		// Equality is structural, and hashCode combines the same three fields.
		return key.equals(b.key) && firstOperand.equals(b.firstOperand) && secondOperand.equals(b.secondOperand);
		}

	public int hashCode() {return 31 * (31 * key.hashCode() + firstOperand.hashCode()) + secondOperand.hashCode();}

	/** Debug form: the operands in brackets around the operator text.*/
	public String toString()
		{
		String op = "op" + key;
		java.util.Enumeration e = ((DefaultSyntax) priorities).binaryOperatorKeys.keys();
		// Reverse lookup of the operator text in the syntax table; "op" plus the key stays when no
		// text is found.
		while(e.hasMoreElements()) {Object t = e.nextElement(); if(key.equals(((DefaultSyntax) priorities).binaryOperatorKeys.get(t))) {op = (String) t; break;}}
		if(Syntax.EVAL_AT.equals(key)) op = "@";
		return "(" + firstOperand + op + secondOperand + ")";
		}

	public boolean isComplex() {return firstOperand.isComplex() || secondOperand.isComplex();}

	public Object toJSCL() {
		return null;
		// place holder
	}
	}
