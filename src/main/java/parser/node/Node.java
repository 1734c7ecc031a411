package parser.node;

import java.text.NumberFormat;

import parser.DoubleInterpreter;
import parser.GeneralParameter;
import parser.Interpreter;
import parser.Syntax;

/** Provides static methods for analyzing the contents of the tree node structure representing a complex mathematical expression.*/
public class Node
	{
	/** An interpreter used in several operations.*/
	public static Interpreter it;
	/** An interpreter used in several operations that only works with doubles.*/
	public static DoubleInterpreter dit = new DoubleInterpreter();
	/** Used to parse numerical values in order to have only one type of numerical object.*/
	public static NumberFormat nf = null;

	/** Indicating the priority of a constant node.*/
	public final static int ConstantNodePriority = 20;
	
	/** Returns whether the specified object is a number or a node that represents a number.*/
	public static final boolean isNumberNode(Object e) {if(numberNode(e) != null) return true; else return false;}
	/** Evaluates the specified object and returns a double representing it, if possible.*/
	public static final Object numberNode(Object e) {
		// A node is evaluated with the double interpreter and no parameters; any failure,
		// including a result that is not a Double, yields null rather than an exception.
		if(e instanceof Number) return e;
		else if(e instanceof ExpressionNode) {try {double result = ((Double) ((ExpressionNode) e).computeExpression(dit,null)).doubleValue(); return new Double(result);} catch(Exception err) {return null;}}
		return null;
		}

	/** Returns whether the specified object is a String or a node that represents a String.*/
	public static final boolean isString(Object e) 
		{
		// A parameter node counts as a string when its key is a String, whatever value the key
		// resolves to.
		if(e instanceof String) return true;
		else if(e instanceof ExpressionParameterNode && ((ExpressionParameterNode) e).getParameterKey() instanceof String) return true;
		else if(e instanceof LiteralNode) if(((LiteralNode) e).getValue() instanceof String) return true;
		return false;
		}

	/** Returns whether the specified object corresponds to a relation.*/
	public static final boolean isRelation(Object e) 
		{
		// Only binary operator nodes can be relations.
		if(!(e instanceof BinaryOperatorNode)) return false;
		Object key = ((BinaryOperatorNode) e).getKey();
		// Relations are the binary operator keys from EQUAL to DIFFERENT inclusive; this relies on
		// those keys comparing in that order with every relation between them.
		if(((Comparable) Syntax.EQUAL).compareTo(key)>0 || ((Comparable) Syntax.DIFFERENT).compareTo(key)<0) return false;
		return true;
		}

	/** Returns the relation represented by the opposite meanining.*/
	public static final Object flipSign(Object k) {return new Integer(Syntax.DIFFERENT.intValue()-(((Integer) k).intValue()-Syntax.EQUAL.intValue()));}

	/** Returns whether the object is a fraction. If the checklngs is true, the numerator and denominators values are checked.*/
	public static boolean isFraction(Object e,boolean checkLongs)
		{
		if(e instanceof BinaryOperatorNode) {
			BinaryOperatorNode b = (BinaryOperatorNode) e;
			if(!b.getKey().equals(Syntax.DIVIDE)) return false;
			if(!checkLongs) return true;
			// Both operands are evaluated with the shared static interpreter, which must be set
			// before this is called with checkLongs true.
			Object p = b.getFirstOperand().computeExpression(it,null);
			if(!(p instanceof LiteralNode) && !(p instanceof Long)) return false;
			p = b.getSecondOperand().computeExpression(it,null);
			if(!(p instanceof LiteralNode) && !(p instanceof Long)) return false;
			return true;
			}
		else if(e instanceof Long) return true;
		return false;
		}

	/** Returns the numerator or the denominator of the object; a non-fraction has the denominator 1.*/
	public static Object getFractionOperand(Object e,boolean numerator)
		{
		if(e instanceof BinaryOperatorNode) {
			BinaryOperatorNode b = (BinaryOperatorNode) e;
			if(b.getKey().equals(Syntax.DIVIDE)) {
				if(numerator) return ((BinaryOperatorNode) e).getFirstOperand();
				else return ((BinaryOperatorNode) e).getSecondOperand();
				}}
		// Anything that is not a division is treated as e/1, so the denominator is a new Long 1.
		if(numerator) return e; else return new Long(1);
		}

	/** Returns whether the object represents a complex number.*/
	public static final boolean isComplexNumber(Object e) {
		boolean ic = false;
		if(e instanceof Number) ic = true;
		else if(e instanceof ConstantNode) ic = true;
		else if(e instanceof BinaryOperatorNode) {
			BinaryOperatorNode bn = (BinaryOperatorNode) e;
			// Non-short-circuit AND: both operands are always examined recursively.
			ic = Node.isComplexNumber(bn.getFirstOperand()) & Node.isComplexNumber(bn.getSecondOperand());
			}
		return ic;
		}


	/** Compares the priorities of two operands.*/
	final static public int comparePriority(Object p,Object q) 
		{
		// String pairs and LiteralNode pairs return directly; two parameters with non-String keys
		// fall through to the polynomial and priority checks.
		Object [] r1 = null,r2 = null;
		// String vs String
		if(p instanceof String && q instanceof String) return ((String) p).compareTo((String) q);
		// Parameter vs parameter
		else if(p instanceof ExpressionParameterNode && q instanceof ExpressionParameterNode)
			{
			Object s1 = ((ExpressionParameterNode) p).getParameterKey();
			Object s2 = ((ExpressionParameterNode) q).getParameterKey();
			if(s1 instanceof String && s2 instanceof String) return ((String) s1).compareTo((String) s2);
			}
		// check literial nodes
		else if(p instanceof LiteralNode && q instanceof LiteralNode) {
			// check literal nodes separately
			return comparePriority(((LiteralNode) p).getValue(),((LiteralNode) q).getValue());
			}
		// check polynomial terms
		if((r1 = PolyTermNode.getPolyTerm(it,p)) != null) if((r2 = PolyTermNode.getPolyTerm(it,q)) != null) return PolyTermNode.compare(r1,r2);
		// Use default
		return new Integer(nodePriority(p)).compareTo(new Integer(nodePriority(q)));
		}

	/** Returns numerical value that defines the priority of the operand, which is necessary because of heterogeneous comparisons.*/
	final public static int nodePriority(Object p) 
		{
		// Higher numbers sort later in comparePriority: conditions last, plain numbers first. An
		// unknown type prints a message and a stack trace, then ranks as 0 like a number.
		if(p instanceof ConditionNode) return 80;
		else if(p instanceof ExpressionParameterNode || p instanceof FunctionParameterNode) return 70;
		else if(p instanceof CommonFunctionNode || p instanceof FunctionNode) return 60;
		else if(p instanceof PolynomialNode) return nodePriority(((PolynomialNode) p).polynomial);
		else if(p instanceof PolyTermNode) return nodePriority(((PolyTermNode) p).expression);
		else if(p instanceof BinaryOperatorNode) return 40 + dit.getSyntax().getBinaryOperatorPriority(((BinaryOperatorNode) p).getKey());
		else if(p instanceof UnaryOperatorNode && ((UnaryOperatorNode) p).getKey().equals(Syntax.OPPOSITE)) return 48;
		else if(p instanceof UnaryOperatorNode) return 30;
		else if(p instanceof ConstantNode) {
			// The imaginary unit ranks with parameters (70) rather than with other constants, so
			// it is ordered like a variable.
			if(((ConstantNode) p).getKey().equals(Syntax.CONSTANT_I)) return 70; else return ConstantNodePriority;
			}
		else if(p instanceof LiteralNode) return 10;
		else if(p instanceof VectorNode) return 2;
		else if(p instanceof String) return 1;
		else if(p instanceof Number) return 0;
		else System.out.println("Unknown object type "+p);
		Thread.dumpStack();
		return 0;
		}

	
	/** Casts the argument into the appropriate type.*/
	public final static ExpressionNode castParameter(Object p)
		{
		if(p instanceof ExpressionParameterNode) return (ExpressionParameterNode) p;
		else if(p instanceof FunctionParameterNode) return (FunctionParameterNode) p;
		else if(p instanceof FunctionNode) return (FunctionNode) p;
		else if(p instanceof CommonFunctionNode) return (CommonFunctionNode) p;
		else if(p instanceof PolynomialNode) return (PolynomialNode) p;
		else if(p instanceof PolyTermNode) return (PolyTermNode) p;
		else if(p instanceof BinaryOperatorNode) return (BinaryOperatorNode) p;
		else if(p instanceof UnaryOperatorNode) return (UnaryOperatorNode) p;
		else if(p instanceof ExpressionNode) return (ExpressionNode) p;
		else if(p instanceof VectorNode) return (VectorNode) p;
		else if(p instanceof Number || p instanceof Boolean) return new LiteralNode(p);
		else if(p instanceof String) return new ExpressionParameterNode(new GeneralParameter(),p);
		else System.out.println("Unknown object cast "+p);
		// An unknown type is reported and then cast anyway, so it fails with ClassCastException
		// unless it is null.
		return (ExpressionNode) p;
		}

	/** Returns a copy of the object.*/
	public static final Object copy(Object p)
		{
		// Long and Double values are rebuilt as new boxes; Strings are immutable and returned
		// unchanged.
		if(p instanceof Long) return new Long(((Long) p).longValue());
		else if(p instanceof String) return p;
		else if(p instanceof Double) return new Double(((Double) p).doubleValue());
		else if(p instanceof BinaryOperatorNode && isFraction(p,true)) {
			BinaryOperatorNode b = (BinaryOperatorNode) p;
			return new BinaryOperatorNode(b.getKey(),(ExpressionNode) copy(b.getFirstOperand()),(ExpressionNode) copy(b.getSecondOperand()));
			}
		else if(p instanceof LiteralNode) return new LiteralNode(copy(((LiteralNode) p).getValue()));
		return p;
		}


	}
