package parser;

import java.text.NumberFormat;
import java.util.Hashtable;

import parser.node.BinaryOperatorNode;
import parser.node.CommonFunctionNode;
import parser.node.ConstantNode;
import parser.node.ExpressionNode;
import parser.node.ExpressionParameterNode;
import parser.node.FunctionNode;
import parser.node.LiteralNode;
import parser.node.Node;
import parser.node.PolyTermNode;
import parser.node.PolynomialNode;
import parser.node.UnaryOperatorNode;
import parser.node.VectorNode;

/**
 * 
 * This LaTexInterpreter class implements the Interpreter class, and so transforms all the instructions
 * necessary into a LaTex string.
 *
 */
public class LaTexInterpreter implements Interpreter {

	public static final Hashtable constants = new Hashtable();
	  
	static {
		constants.put(Syntax.CONSTANT_PI, "\\pi");
		constants.put(Syntax.CONSTANT_E, "e");
		constants.put(Syntax.CONSTANT_TRUE, "\\mbox{ true }");
		constants.put(Syntax.CONSTANT_FALSE, "\\mbox{ false }");
		constants.put(Syntax.CONSTANT_INFINITY, "\\infty");
		constants.put(Syntax.CONSTANT_I, "\\fgcolor{800080}{i\\:}");
	}
  
	public static final Hashtable unaryOperators = new Hashtable();
	
	static {
		unaryOperators.put(Syntax.OPPOSITE, "-");
		unaryOperators.put(Syntax.POSITIVE, "+");
		unaryOperators.put(Syntax.LOGICAL_NOT, "\\not");
		unaryOperators.put(Syntax.BITWISE_NOT, "~");
	}
  
	public static final Hashtable binaryOperators = new Hashtable();
	
	static {
		binaryOperators.put(Syntax.LOGICAL_OR, "\\mbox{ or }");
		binaryOperators.put(Syntax.LOGICAL_XOR, "\\mbox{ xor }");
		binaryOperators.put(Syntax.LOGICAL_AND, "\\mbox{ and }");
		binaryOperators.put(Syntax.EQUAL, "=");
		binaryOperators.put(Syntax.DIFFERENT, "\\not{=}");
		binaryOperators.put(Syntax.GREATER_OR_EQUAL, "\\geq ");
		binaryOperators.put(Syntax.LESS_OR_EQUAL, "\\leq ");
		binaryOperators.put(Syntax.GREATER, ">");
		binaryOperators.put(Syntax.LESS, "<");
		binaryOperators.put(Syntax.ADD, "+");
		binaryOperators.put(Syntax.SUBTRACT, "-");
		binaryOperators.put(Syntax.MODULO, "\\mbox{%}");
		binaryOperators.put(Syntax.REMAINDER, "\\rem ");
		binaryOperators.put(Syntax.DIVIDE, "/");
		binaryOperators.put(Syntax.MULTIPLY, "*");
		binaryOperators.put(Syntax.POWER, "^");
		binaryOperators.put(Syntax.EVAL_AT, "\\mbox{ at }");
	}
  
	public static final Hashtable commonFunctions = new Hashtable();
	
	static {
		commonFunctions.put(Syntax.FUNCTION_LN, "\\ln");
		commonFunctions.put(Syntax.FUNCTION_LOG, "\\log");
		commonFunctions.put(Syntax.FUNCTION_EXP, "\\exp");
		commonFunctions.put(Syntax.FUNCTION_SQRT, "\\sqrt[]");
		commonFunctions.put(Syntax.FUNCTION_COS, "\\cos");
		commonFunctions.put(Syntax.FUNCTION_SIN, "\\sin");
		commonFunctions.put(Syntax.FUNCTION_TAN, "\\tan");
		commonFunctions.put(Syntax.FUNCTION_ACOS, "\\cos^{-1}");
		commonFunctions.put(Syntax.FUNCTION_ASIN, "\\sin^{-1}");
		commonFunctions.put(Syntax.FUNCTION_ATAN, "\\tan^{-1}");
		commonFunctions.put(Syntax.FUNCTION_COSH, "\\cosh");
		commonFunctions.put(Syntax.FUNCTION_SINH, "\\sinh");
		commonFunctions.put(Syntax.FUNCTION_TANH, "\\tanh");
		commonFunctions.put(Syntax.FUNCTION_FLOOR,"\\mbox{floor}");
		commonFunctions.put(Syntax.FUNCTION_CEIL, "\\mbox{ceil}");
	}
  
	public Syntax syntax;

	public Object[] parameters = null;

	/**
	 * Gets the syntax designed behavior to parse the expression
	 * @return A syntax (defined in the Syntax class).
	 */
	public Syntax getSyntax() {
		return syntax;
	}
	
	/**
	 * Gets the parameters values used to compute the expression
	 * @return The parameters used for the expression
	 */
	public Object[] getParameters() {
		return parameters;
	}

  
	/**
	 * Recursive function calls are not evaluated when producing LaTeX.
	 * @return <code>false</code>
	 */
	public boolean supportsRecursiveCall() {
		// Returning false makes the piecewise function throw instead of choosing a branch.
		return false;
	}

	/**
	 * Computes the unary operator value.
	 * The logical not wraps its operand in braces; other operators are prefixed to the operand.
	 * An unknown operator leaves the operand unchanged (except for the logical not, where the key is used).
	 * @param unaryOperatorKey The operator key (defined in Syntax)
	 * @param operand The operand
	 * @return The operator applied to the operand
	 * @see parser.Syntax
	 */
	public Object getUnaryOperatorValue(Object unaryOperatorKey, Object operand) {
		// For the other operators, a key with no symbol returns the operand unchanged.
		String s = (String) unaryOperators.get(unaryOperatorKey);
		// The logical not always braces its operand. If no symbol is mapped, the key itself is
		// used as the prefix.
		if (Syntax.LOGICAL_NOT.equals(unaryOperatorKey)) {
			if (s != null)
				return s + '{' + operand + '}';
			else
				return unaryOperatorKey + "{" + operand + '}';
		}
		if (s != null)
			return s + operand;
		else
			return operand;
	}
  
	/**
	 * Computes the binary operator value.
	 * The operator key will always be a defined Syntax.<br>
	 * @param binaryOperatorKey The operator key (defined in Syntax)
	 * @param operand1 The first operand
	 * @param operand2 The second operand
	 * @return The binary operation applied to the operands.
	 * @see parser.Syntax
	 *
	 */
	public Object getBinaryOperatorValue(Object binaryOperatorKey, Object operand1, Object operand2) {
		return getBinaryValue(binaryOperatorKey, operand1, operand2);
	}
  
	public Object getBinaryValue(Object binaryOperatorKey, Object operand1, Object operand2) {
		// A fraction takes both operands as they are, so division is handled before the operator
		// table lookup and never gets the {a op b} wrapping.
		if (Syntax.DIVIDE.equals(binaryOperatorKey)) {
			return new StringBuffer().append("\\frac{").append(operand1).append("}{").append(operand2).append("}").toString();
		}
		String op = (String) binaryOperators.get(binaryOperatorKey);
		if (op != null) {

			// an addition of a negative term is written without the '+' sign
			if ((binaryOperatorKey.equals(Syntax.ADD))
				&& (operand2 instanceof String)) {
				String s = (String) operand2;
				// An operand such as "-3" is appended directly, so a+(-3) is written {a-3} and not
				// {a+-3}. An empty operand string would throw here.
				if (s.charAt(0) == '-') {
					return new StringBuffer().append("{").append(operand1).append(operand2).append("}").toString();
				} else if (s.startsWith("{-") && s.endsWith("}")) {
					// A braced negative such as "{-x}" loses only its opening brace. That brace's
					// closing partner then closes the "{" opened here, which gives {a-x}.
					return new StringBuffer().append("{").append(operand1).append(s.substring(1,s.length())).toString();
				}
			}
			return new StringBuffer().append("{").append(operand1).append(op).append(operand2).append("}").toString();
		} else {
			// Every key other than division must be present in the binary operator table.
			throw new IllegalArgumentException("Binary operator key " + binaryOperatorKey + " not implemented");
		}
	}
  
	/**
	 * Computes the common function value.<br>
	 * Square root, square, absolute value and exponential have their own notation;
	 * other known functions are written as the function name followed by the parenthesized parameter.
	 * @return The value of the parameter expanded in the common function
	 * @see parser.Syntax
	 */
	public Object getCommonFunctionValue(Object commonFunctionKey, Object param) {
		String op = (String) commonFunctions.get(commonFunctionKey);
		// The sqrt table entry "\sqrt[]" is followed by a braced argument. Exponential is
		// special-cased before the table lookup, so its "\exp" entry is never used here.
		if (Syntax.FUNCTION_SQRT.equals(commonFunctionKey)) {
			return new StringBuffer().append(op).append("{").append(param).append("}").toString();
		} else if (Syntax.FUNCTION_SQR.equals(commonFunctionKey)) {
			return new StringBuffer().append("\\left({").append(param).append("}\\right)^{2}").toString();
		} else if (Syntax.FUNCTION_ABS.equals(commonFunctionKey)) {
			return new StringBuffer().append("\\left|{").append(param).append("}\\right|").toString();
		} else if (Syntax.FUNCTION_EXP.equals(commonFunctionKey)) {
			return new StringBuffer().append("e^{").append(param).append("}").toString();
		} else if (op != null) {
			return new StringBuffer().append(op).append("\\left({").append(param).append("}\\right)").toString();
		}
		// For a key with no notation and no table entry, the key itself is written followed by the
		// braced parameter.
		return new StringBuffer().append(commonFunctionKey).append("{").append(param).append("}").toString();
	}
  
	/**
	 * Computes a condition as a two-case array.
	 * @param paramIf The condition
	 * @param paramThen The value when the condition holds
	 * @param paramElse The value otherwise
	 * @return The LaTeX form of the condition
	 */
	public Object getConditionValue(Object paramIf, Object paramThen, Object paramElse) {
	  return new StringBuffer().append("\\left\\{\\array{")
	  						   .append(paramThen).append(", &").append(paramIf).append("\\\\")
	  						   .append(paramElse).append(", &\\mbox{otherwise}").append("}").toString();
	}
  
	/**
	 * Conditions cannot be evaluated by this interpreter.
	 * @param param A result of an expression
	 * @return Never returns; always throws
	 */
	public boolean isTrue(Object param) {
	  // Because this always throws, piecewise evaluation cannot ask this interpreter which
	  // condition holds.
	  throw new IllegalArgumentException("Can't evaluate condition");
	}
  
	/**
	 * Computes the LaTeX form of a function applied to its parameters.
	 * Known functions (limit, derivative, integral, sum, product, roots, factorial, binomial,
	 * vector, piecewise) get their own notation; others are written as name(parameters).
	 * @param function The function
	 * @param parameters The parameters of the function
	 * @param recursiveCall Whether the call is recursive
	 * @return The LaTeX form of the function applied to its parameters
	 */
	public Object getFunctionValue(Function function, Object[] parameters, boolean recursiveCall) {
		String name = function.getName();
		// A user function with no arguments is shown by its bare name. Known functions continue so
		// that their own notation applies.
		if (parameters.length == 0 && !(function instanceof KnownFunction)) {
			return name;
		}
		String[] parms = new String[parameters.length];
		for (int i = 0; i < parms.length; i++) {
			if (parameters[i] instanceof String)
				parms[i] = (String) parameters[i];
			else if (parameters[i] instanceof Number)
				parms[i] = ((Number) parameters[i]).toString();
			else if (parameters[i] instanceof ExpressionNode) {
				// Expression arguments are rendered with this interpreter's own parameters, and
				// the result is assumed to be a String.
				parms[i] = (String) ((ExpressionNode) parameters[i]).computeExpression(this, this.parameters);
			}
			else
				throw new IllegalArgumentException("Unknown parameter type "+parameters[i]);
		}
		if (function instanceof KnownFunction) {
			int key = ((KnownFunction) function).key;
			// limit
			if (key == CASSyntax.LIMIT_FUNCTION && parms.length == 3) {
				return "\\lim_{" + parms[1]
						+ " \\rightarrow " + parms[2]
						+ "}" + parms[0];
				}
				// derivative
				if (key == CASSyntax.DERIVATIVE_FUNCTION) {
				return "\\frac{d\\left({" + parms[0] + "}\\right)}{d" + parms[1] + "}";
			} else if (key == CASSyntax.INTEGRAL_FUNCTION) { // integral
				if (parms.length == 4) {
					return "\\int_{" + parms[2] + "}^{" + parms[3] + "}{" + parms[0] + " d" + parms[1] + "}";
				} else if (parms.length == 2) {
					return "\\int_{}^{}{" + parms[0] + " d" +	parms[1] + "}";
				}
			} else if (key == DefaultSyntax.SUMMATION_FUNCTION) { // sum
				// A summation index must be a variable, so a numeric second argument means the
				// four values are plain addends. For example, sum(k^2,k,1,n) gives
				// \sum_{k=1}^{n}k^2, while sum(1,2,3,4) gives ({1+2+3+4}).
				if (parms.length == 4 && !isNumber(parms[1])) {
					return "\\sum_{" + parms[1] + "="+ parms[2] + "}^{" + parms[3] + "}" + parms[0];
				} else if (parms.length > 0) {
					String s = "\\left({" + parms[0];
					for (int i = 1; i < parms.length; i++)
						s += "+" + parms[i];
					s += "}\\right)";
					return s;
				}
			} else if (key == DefaultSyntax.PRODUCT_FUNCTION) { // product
				// Same rule as the sum; the fallback for a product joins its terms with '*'.
				if (parms.length == 4 && !isNumber(parms[1])) {
					return "\\prod_{" + parms[1] + "="+ parms[2] + "}^{" + parms[3] + "}" + parms[0];
				} else if (parms.length > 0) {
					String s = "\\left({" + parms[0];
					for (int i = 1; i < parms.length; i++)
						s += "*" + parms[i];
					s += "}\\right)";
					return s;
				}
			} else if (key == DefaultSyntax.ROOT_FUNCTION && parms.length == 2) { // n-th root
				return "\\sqrt[" + parms[1] + "]{" + parms[0] + "}";
			} else if (key == DefaultSyntax.FACTORIAL_FUNCTION && parms.length == 1) { // factorial
				return parms[0] + "!";
			} else if ((key == DefaultSyntax.COMBINATION_FUNCTION || key == DefaultSyntax.PERMUTATION_FUNCTION) // binomial coefficient
				&& parms.length == 2) {
				return "{{" + parms[0] + "} \\choose {" + parms[1] + "}}";
			}else if (key == CASSyntax.PARAMETRIC_FUNCTION) { // vector
				String s="\\left[{\\array{";
				for (int i = 0; i < parms.length; i++){
					s+="{"+parms[i]+"}";
					s+=(i==parms.length-1)?"":"\\\\";
				}
				return s+"}}\\right]";
			}else if (key == CASSyntax.PIECEWISE_FUNCTION) { // piecewise
				String s = "\\left\\{\\array{";
				// Arguments alternate between a value and its condition. An odd count leaves a
				// last value with no condition, which is shown as the Otherwise case, and the
				// array closes after the final row.
				for (int i = 0; i < parms.length; i += 2) {
					s+= parms[i] + ", & " + ((i+1 < parms.length) ? parms[i+1] : "\\mbox{Otherwise}");
					s+= ((i+2 < parms.length) ? "\\\\" : "}");
				}
				return s;
			}
		}
		// A name ending in '_' with a single argument is written as a subscript. For example, a_
		// applied to 3 gives a_3.
		if (name.endsWith("_") && parms.length == 1)
			return name+parms[0];
		else {
			String s = "\\mbox{" + name + "}\\left({";
			for (int i = 0; i < parms.length; i++) {
				s+= "{"+parms[i]+"}";
				s+=(i != parms.length-1)?",":"";
			}
			return s+"}\\right)";
		}
	}


	private boolean isNumber(String s) {
		try {
			// The parse uses the default locale's format and accepts any numeric prefix, so "2x"
			// counts as a number. Empty or unparsable text is reported as not a number.
			NumberFormat.getInstance().parse(s);
			return true;
		} catch (Exception ex) {
			return false;
		}
	}


	/**
	 * Gets the value associated to a parameter
	 * @param parameter The parameter value
	 * @return Its value in the concrete form
	 */
	public Object getParameterValue(Object parameter) {
		if (parameter instanceof Number)
			return getLiteralValue(parameter);
		else if (parameter instanceof String || parameter instanceof Character) {
			return parameter;
		} else
			throw new IllegalArgumentException(
				"Parameter "
					+ parameter
					+ " not an instance of Number, String or Character");
	}

	/**
	 * Gets the value associated to a literal
	 * @param literal The literal value
	 * @return Its value in the concrete form
	 */
	public Object getLiteralValue(Object literal) {
		if (literal instanceof Number) {
			// Integers and longs are returned unchanged. Other numbers use the shared format when
			// one is set, with infinity and NaN handled first. Otherwise the value is wrapped in
			// \mbox.
			if (!(literal instanceof Integer) && !(literal instanceof Long)) {
				if (literal instanceof Float) {
					if (((Float) literal).isInfinite())
						return "\\infty";
					else if (((Float) literal).isNaN())
						return "\\mbox{NaN}";
					else if (Node.nf != null)
						return Node.nf.format(literal);
				} else if (literal instanceof Double) {
					if (((Double) literal).isInfinite())
						return "\\infty";
					else if (((Double) literal).isNaN())
						return "\\mbox{NaN}";
					else if (Node.nf != null)
						return Node.nf.format(literal);
				}
				String s = literal.toString();
				return "\\mbox{" + s + "}";

			} else {
				return literal;
			}
		} else if (literal instanceof String) {
			return literal;
		} else if (literal instanceof ExpressionParameterNode) {
			return ((ExpressionParameterNode)literal).getParameterKey();
		} else if (literal instanceof LiteralNode) {
			System.out.println("recursive literal");
			return getLiteralValue(((LiteralNode)literal).getValue());
		} else if (literal instanceof ExpressionNode && !(literal instanceof ConstantNode)) {
			return ((ExpressionNode)literal).computeExpression(this, parameters).toString();
		} else if (literal instanceof ConstantNode) {
			return getConstantValue(((ConstantNode)literal).getKey());
		} else if (literal instanceof Boolean) {
			return ((Boolean) literal).toString();
		} else {
			throw new IllegalArgumentException(
				"Literal "
					+ literal
					+ " not an instance of Number, String or Character");
		}
	}

	/**
	 * Computes the constant value
	 * @param constantKey The constant key
	 * @return Its value in the concrete form
	 */
	public Object getConstantValue(Object constantKey) {
		String c = (String) constants.get(constantKey);
		if (c != null) {
			return c;
		} else {
			throw new IllegalArgumentException("Constant key "+constantKey+" not implemented");
		}
	}
	
	public String nodeToString(Object e) {
		// Only Double uses the shared number format; other numbers use toString. A null node
		// renders as empty.
		if (e instanceof Double && Node.nf != null)
			return Node.nf.format(e);
		else if (e instanceof Number) {
			return ((Number)e).toString();
		} else if (e instanceof String) {
			return (String)e;
		} else if (e == null) {
			return "";
		}
		// Priority is read before the type checks; the binary operator branch compares operand
		// priorities against it.
		int n = Node.nodePriority(e);
		if (e instanceof PolyTermNode) {
			return nodeToString(((PolyTermNode)e).expression);
		} else if (e instanceof PolynomialNode) {
			return nodeToString(((PolynomialNode) e).polynomial);
		} else if (e instanceof BinaryOperatorNode) {
			BinaryOperatorNode bn = (BinaryOperatorNode)e;
			ExpressionNode p1 = bn.getFirstOperand();
			ExpressionNode p2 = bn.getSecondOperand();
			int np1 = Node.nodePriority(p1);
			int np2 = Node.nodePriority(p2);
			String s1 = nodeToString(p1);
			String s2 = nodeToString(p2);
			// operands of lower priority are parenthesized, except in a fraction
			if (!Syntax.DIVIDE.equals(((BinaryOperatorNode)e).getKey())) {
				// Priorities below 40 are never parenthesized, and neither are operands of a
				// fraction. The right operand is also parenthesized at equal priority, because
				// a-(b-c) must keep its grouping while (a-b)-c needs none.
				if (np1 < n && np1 >= 40) {
					s1 = "\\left({"+s1+"}\\right)";
				}
				if (np2 <= n && np2 >= 40) {
					s2 = "\\left({"+s2+"}\\right)";
				}
				if (Syntax.POWER.equals(((BinaryOperatorNode)e).getKey())) {
					s2 = "{"+s2+"}";
				}
			}
			return getBinaryOperatorValue(((BinaryOperatorNode)e).getKey(), s1, s2).toString();
		} else if (e instanceof UnaryOperatorNode) {
			UnaryOperatorNode u = (UnaryOperatorNode)e;
			int opPriority = Node.nodePriority(u.getOperand());
			// Only operands with priority from 40 up to but not including 50 are wrapped in plain
			// parentheses before the unary operator is applied.
			if (opPriority < 40 || opPriority >= 50) {
				return getUnaryOperatorValue(u.getKey(), nodeToString(u.getOperand())).toString();
			} else {
				return getUnaryOperatorValue(u.getKey(), "("+nodeToString(u.getOperand())+")").toString();
			}
		} else if (e instanceof CommonFunctionNode) {
			CommonFunctionNode cf = (CommonFunctionNode)e;
			return getCommonFunctionValue(cf.getKey(), nodeToString(cf.getParameter())).toString();
		} else if (e instanceof FunctionNode) {
			FunctionNode fn = (FunctionNode)e;
			Function f = fn.getFunction();
			int c = fn.getParameterCount();
			String[] p = new String[c];
			for (int i = 0; i < c; i++)
				p[i] = nodeToString(fn.getParameter(i));
			return getFunctionValue(f, p, false).toString();
		} else if (e instanceof VectorNode) {
			return ((VectorNode)e).toString(this, true, false);
		} else {
			return ((ExpressionNode)e).computeExpression(this, parameters).toString();
		}
	}
	
}
