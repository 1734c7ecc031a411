package Geo;

import java.math.BigDecimal;
import java.util.StringTokenizer;
import java.util.Vector;

//--------------------------------------------------------------------------------------------------
/**
 Handles numeric and symbolic expressions for the Geo Calculator.
 */
public class Expression {
	public final String SYMBOLS = new String("^~*/+-<>=[]");

	/** terms[] data types */
	private static final int STRING = 4;

	private static final int DOUBLE = 3;

	private static final int SHAPE = 2;

	private static final int MATRIX = 1;

	private static final int OTHER = 5;

	private Interpreter interpreter;

	//--------------------------------------------------------------------------------------------------
	/**
	 Constructor: set the interpreter used for output and execution.
	 */
	public Expression(Interpreter g) {
		interpreter = g;
	}

	//--------------------------------------------------------------------------------------------------
	/**
	 Replace a string with another.
	 */
	public String replace(String expr, String oldString, String newString) {
		// Only the first occurrence is replaced; an empty oldString inserts newString at the
		// front.
		int start = expr.indexOf(oldString);
		String result;
		if (start > -1) {
			result = new String();
			result = result + expr.substring(0, start);
			result = result + newString;
			result = result + expr.substring(start + oldString.length());
		} else {
			result = expr;
		}
		return result;
	}

	//--------------------------------------------------------------------------------------------------
	/**
	 Determine the data type for an element in an expression.
	 */
	int termType(int i, Vector v) { //determines if a term is a Matrix, or double
		Object tmp = v.elementAt(i);
		if (tmp instanceof Matrix) return MATRIX;
		else if (tmp instanceof Shape) return SHAPE;
		else if (tmp instanceof Double) return DOUBLE;
		else if (tmp instanceof String) return STRING;
		else return OTHER;
	}

	//--------------------------------------------------------------------------------------------------
	/**
	 Get an array element as a double.
	 */
	double getTerm(int i, Vector v) throws GeoException { //converts term to double
		double result = 0.0;
		Object item = v.elementAt(i);
		if (item instanceof Double) return ((Double) item).doubleValue();
		else if (item instanceof String) try {
			result = (new Double((String) item)).doubleValue();
		} catch (NumberFormatException e) {
			// "pi" is accepted in any case; any other text that does not parse as a number is a
			// syntax error.
			if (((String) item).equalsIgnoreCase("pi")) result = Math.PI; else throw new GeoException("Syntax Error: Bad MyNumber: " + (String) item);
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new GeoException("Syntax Error: Unable to Evaluate Expression");
		}
		return result;
	}

	//--------------------------------------------------------------------------------------------------
	/**
	 Get the first argument as a double.
	 */
	double getTerm1(int i, Vector v) throws GeoException //converts the (i-1)th term to a double
	{
		return getTerm(i - 1, v);
	}

	//--------------------------------------------------------------------------------------------------
	/**
	 Gets the second argument as a double.
	 */
	double getTerm2(int i, Vector v) throws GeoException //converts the (i+1)th term to a double
	{
		return getTerm(i + 1, v);
	}

	//--------------------------------------------------------------------------------------------------
	/**
	 Evaluate an expression.

	 <pre>
	 //receives all orders (escapeCodes) for evaluating expressions and breaks
	 //them into terms (which can be either a symbol, or a constant) then
	 //performs operations on the terms.
	 </pre>

	 @param expr the expression to parse
	 @param context a VarContext containing any variables to use
	 @param matrices a ShapeTable containing any objects to use
	 */
	public Object evaluate(String expr, VarContext context, ShapeTable matrices) throws GeoException {
		if (expr == null) {
			throw new GeoException("Syntax Error: Bad Expression (received null)");
		}
		expr = expr.trim();
		if (expr.length() == 0) {
			throw new GeoException("Syntax Error: Received Empty Expression");
		}
		if (expr.startsWith("\"")) {
			// A leading quote marks a string literal; the first and last characters are dropped
			// without checking that the last one is a quote, so "abc yields "ab".
			return (expr.substring(1, expr.length() - 1));
		}
		// Only one outer pair is stripped, and only when the first '(' is closed by the last ')'.
		if (expr.startsWith("(") && expr.endsWith(")") && extractParentheticalExpression(expr).length() == expr.length() - 2) {
			expr = expr.substring(1, expr.length() - 1);
		}
		// Each pass evaluates the first parenthesized group and splices its text form back in, so
		// nested groups are resolved from the outside inward until no '(' is left.
		while (expr.indexOf("(") > -1) {
			String subExpr = extractParentheticalExpression(expr);
			Object result = evaluate(subExpr, context, matrices);
			if (result instanceof String || result instanceof Double) {
				// The text already produced by the sub-expression is spliced in directly; a number
				// in exponent form is written out so its '-' is not split off as an operator.
				String text = result.toString();
				if (text.indexOf("E-") > -1) {
					try {
						text = new BigDecimal(text).toPlainString();
					} catch (NumberFormatException e) {}
				}
				expr = replace(expr, "(" + subExpr + ")", text);
			} else if (result instanceof Matrix) {
				expr = replace(expr, "(" + subExpr + ")", ((Matrix) result).toString());
			} else {
				interpreter.wrapString("Unknown_type_" + result);
				return null;
			}
		}
		Vector v = new Vector(); //creates a Vector to group terms
		// Returning delimiters keeps every operator and bracket as its own token, which is how
		// operators are told apart from operands later on.
		StringTokenizer st = new StringTokenizer(expr, SYMBOLS, true);

		String s1;
		while (st.hasMoreTokens()) {
			s1 = st.nextToken();

			// if this piece looks like the start of a list literal, keep
			// adding on until the list is finished.
			if (s1.equals("[")) {
				// Bracket depth counter; tokens are joined until the matching ']' so a nested list
				// stays one term. An unclosed '[' simply swallows the rest of the expression.
				int pc = 1;
				while (st.hasMoreTokens() && (pc > 0)) {
					String ns = st.nextToken();
					if (ns.equals("[")) {
						pc++;
					} else if (ns.equals("]")) {
						pc--;
					}
					s1 = s1 + ns;
				}
			}

			v.addElement(s1);
		}

		// Only String terms are rewritten; the lookup order is operator, last result, list
		// literal, local variable, shape, then pi. Names matching none of these stay as strings
		// and fail later in getTerm.
		for (int i = 0; i < v.size(); i++) { //this loop attempts to replace string terms
			//with number equivalents from the existing
			//variable table. This might also fail.
			if (termType(i, v) == STRING)
			{
				String varName = (String) v.elementAt(i);

				// if it's a symbol, leave it alone.
				if ((varName.length() == 1) && (SYMBOLS.indexOf(varName) != -1)) {
					continue;
				}

				// if it's the last result variable, use it.
				if (varName.equals(Geo_2.result)) {
					// The last result replaces the name directly, so it may be a matrix, shape or
					// double rather than text.
					v.setElementAt(interpreter.lastresult, i);
					continue;
				}

				// if it's in square brackets, try to process it.
				if (varName.charAt(0) == '[') {
					// extract the inner part
					varName = varName.substring(1, varName.length() - 1);

					// if it's another list, process it.
					if (varName.charAt(0) == '[') {
						v.setElementAt(interpreter.getPoints(varName), i);
					} else {
						CList c = new CList(varName);
						String cmd = c.peek();
						// if it starts with a command, execute it.
						if (Geo_2.primitives.lookup(cmd.toLowerCase()) != -1) {
							v.setElementAt(interpreter.execute(varName), i);
						} else if (interpreter.st.findSub(cmd) != null) {
							v.setElementAt(interpreter.execute(varName), i);
						} else {
							// process like a comprehenive list literal
							Matrix pts = new Matrix(2, c.length());
							// The matrix is sized for the list length but starts with zero columns
							// so augment fills it from the left.
							pts.cols = 0;
							while (!c.empty()) {
								pts.augment(evaluate(interpreter.popString(c), context, matrices));
							}
							v.setElementAt(pts, i);
						}
					}
					continue;
				}

				// if it's a local variable, use it.
				CVar lv = context.findVar(varName);
				if (lv != null) {
					// Local variables are stored back as text and parsed again by getTerm when an
					// operator uses them.
					v.setElementAt((new Double(lv.getValue())).toString(), i);
					continue;
				}

				// if it's a shape, try to get its value
				Shape lm = matrices.findShape(varName);
				if (lm != null) {
					// Shapes of type 32 contribute the r field of their Calculation instead of the
					// shape itself.
					if (lm.type != Shape.CALCULATION) {
						v.setElementAt(lm, i);
					} else {
						v.setElementAt(((Calculation) lm.special1).r, i);
					}
					continue;
				}

				// if it's not an identifier, check for a few constants.
				if (varName.equalsIgnoreCase("pi")) {
					v.setElementAt(new Double(Math.PI), i);
					continue;
				}
			}
		} //end for loop

		//made "-" and "~" operators look at preceding term. If the operator is
		//in position 0 of the vector, or if the preceding term is a symbol,
		//then it is taken as a unary operator.
		for (int i = 0; i < v.size(); i++) {
			// A '-' is unary when it comes first or follows an operator; "3*-2" negates the 2
			// before '*' is applied. Compound results such as "-(a)" arrive as text and are parsed
			// the same way.
			if (termType(i, v) == STRING && ((String) v.elementAt(i)).equals("-")) {
				if (i == 0 || ((v.elementAt(i - 1) instanceof String) && SYMBOLS.indexOf((String) v.elementAt(i - 1)) >= 0)) {
					Matrix p;
					// Matrix and shape codes are below DOUBLE, so this test picks out the
					// geometric operands.
					if (termType(i + 1, v) < DOUBLE) {
						if (termType(i + 1, v) == MATRIX) {
							p = (Matrix) v.elementAt(i + 1);
						} else {
							p = ((Shape) v.elementAt(i + 1)).getValue();
						}
						v.setElementAt(p.negative(), i); //replaces the - unary operator with the negated term
					} else {
						double term = getTerm2(i, v);
						v.setElementAt(Double.toString(-1 * term), i);
					}
					v.removeElementAt(i + 1); //removes the second part of the term
				}
			}
		}

		// '~' is always unary; a number becomes "1" when it is zero and "0" otherwise, giving
		// logical not.
		for (int i = 0; i < v.size(); i++) {
			if (termType(i, v) == STRING && ((String) v.elementAt(i)).equals("~")) {
				if (termType(i + 1, v) < DOUBLE) {
					Matrix p;
					if (termType(i + 1, v) == MATRIX) {
						p = (Matrix) v.elementAt(i + 1);
					} else {
						p = ((Shape) v.elementAt(i + 1)).getValue();
					}
					v.setElementAt(p.negate(), i); //replaces the ~ unary operator with the negated term
				} else {
					double term = getTerm2(i, v);
					v.setElementAt((term == 0) ? "1" : "0", i);
				}
				v.removeElementAt(i + 1); //removes the second part of the term
			}
		}

		//the char term in evaluateSubExpression is the type of the
		//operation character--- ie ^ * / etc...
		//these statements take care of the order of operation
		evaluateSubExpression(v, '^');
		evaluateSubExpression(v, '/');
		evaluateSubExpression(v, '*');
		evaluateSubExpression(v, '-');
		evaluateSubExpression(v, '+');
		evaluateSubExpression(v, '>');
		evaluateSubExpression(v, '<');
		evaluateSubExpression(v, '=');

		//after all the subexpressions have been evaluated, the only elemnt left
		//should be the result
		if (v.size() > 1) throw new GeoException("Syntax Error: Unable to Evaluate Expression");
		return v.elementAt(0);
	}

	/**
	 * Collapses every "term symbol term" triple for one operator, left to right. The loop starts
	 * at 1 because an operator needs a term on each side.
	 */
	private void evaluateSubExpression(Vector v, char symbol) throws GeoException {
		//the loop begins at 1 for a reason-- it allows it to 'look back', to see the
		//previous pairing, so that -1+2 will get evaluated, instead of -1,+,2. To see
		//the logic behind this, look at termType()
		int i = 0;
		String nextString;

		for (i = 1; i < v.size(); i++) {
			// Matrices are skipped early because they can never be the operator token.
			if (termType(i, v) == MATRIX) continue;
			if (!(v.elementAt(i) instanceof String)) continue;
			nextString = (String) v.elementAt(i);
			if (nextString.length() != 1 || nextString.charAt(0) != symbol) continue;

			Object result, term1, term2;

			//prepare the terms
			if (termType(i - 1, v) == MATRIX) term1 = v.elementAt(i - 1);
			else if (termType(i - 1, v) == SHAPE) term1 = ((Shape) v.elementAt(i - 1)).getValue();
			else term1 = new Double(getTerm1(i, v));

			if (termType(i + 1, v) == MATRIX) term2 = v.elementAt(i + 1);
			else if (termType(i + 1, v) == SHAPE) term2 = ((Shape) v.elementAt(i + 1)).getValue();
			else term2 = new Double(getTerm2(i, v));

			//process expressions based on the operation in question
			//if any of the terms are matricies, use an alternate version of the functions
			//if both terms are matricies, use a function that processes two matricies
			//if only one term is a matrix, call scaler() if applicable, and defualt
			//to using the double version of the term0
			if (symbol == '+') {
				if (term1 instanceof Matrix && term2 instanceof Matrix) {
					result = ((Matrix) term1).add((Matrix) term2);
				} else if (term1 instanceof Matrix) {
					result = ((Matrix) term1).scaler(symbol, ((Double) term2).doubleValue());
				} else if (term2 instanceof Matrix) {
					result = ((Matrix) term2).scaler(symbol, ((Double) term1).doubleValue());
				} else {
					result = new Double(((Double) term1).doubleValue() + ((Double) term2).doubleValue());
				}
			} else if (symbol == '-') {
				if (term1 instanceof Matrix && term2 instanceof Matrix) {
					result = ((Matrix) term1).add(((Matrix) term2).negative());
				} else if (term1 instanceof Matrix) {
					result = ((Matrix) term1).scaler(symbol, -((Double) term2).doubleValue());
				} else if (term2 instanceof Matrix) {
					// c - M is computed as (-M) scaled by c; what the sign means depends on how
					// scaler treats '-'.
					result = ((Matrix) term2).negative().scaler(symbol, ((Double) term1).doubleValue());
				} else {
					result = new Double(((Double) term1).doubleValue() - ((Double) term2).doubleValue());
				}
			} else if (symbol == '*') {
				if (term1 instanceof Matrix && term2 instanceof Matrix) {
					result = ((Matrix) term1).multiplyBy((Matrix) term2);
				} else if (term1 instanceof Matrix) {
					result = ((Matrix) term1).scaler(symbol, ((Double) term2).doubleValue());
				} else if (term2 instanceof Matrix) {
					result = ((Matrix) term2).scaler(symbol, ((Double) term1).doubleValue());
				} else {
					result = new Double(((Double) term1).doubleValue() * ((Double) term2).doubleValue());
				}
			} else if (symbol == '/') {
				if (term1 instanceof Matrix && term2 instanceof Matrix) {
					result = ((Matrix) term1).divideBy((Matrix) term2);
				} else if (term1 instanceof Matrix) {
					result = ((Matrix) term1).scaler(symbol, ((Double) term2).doubleValue());
				} else if (term2 instanceof Matrix) {
					// c / M is computed as the inverse of M scaled by c.
					result = ((Matrix) term2).inverse().scaler('*', ((Double) term1).doubleValue());
				} else {
					result = new Double(((Double) term1).doubleValue() / ((Double) term2).doubleValue());
				}
			} else if (symbol == '>') {
				// The comparisons yield 1.0 or 0.0 and accept only plain numbers; a matrix operand
				// throws ClassCastException.
				result = new Double((((Double) term1).doubleValue() > ((Double) term2).doubleValue()) ? 1.0 : 0.0);
			} else if (symbol == '<') {
				result = new Double((((Double) term1).doubleValue() < ((Double) term2).doubleValue()) ? 1.0 : 0.0);
			} else if (symbol == '=') {
				result = new Double((((Double) term1).doubleValue() == ((Double) term2).doubleValue()) ? 1.0 : 0.0);
			} else if (symbol == '^') {
				if (term1 instanceof Double && term2 instanceof Double) {
					result = new Double(Math.pow(((Double) term1).doubleValue(), ((Double) term2).doubleValue()));
				} else {
					// Non-numeric exponents print a message and yield 0 instead of throwing, so
					// evaluation goes on.
					interpreter.wrapString("Syntax error: Exponents can only be used with numbers.");
					result = new Double(0.0);
				}
			} else {
				result = new Double(0.0);
			}

			if (result instanceof Matrix) {
				v.setElementAt(result, i);
			} else {
				// Numeric results are stored back as text, so the next operator parses them again
				// with getTerm.
				v.setElementAt(result.toString() + "", i); //replaces the operator with the result of the operation
			}

			v.removeElementAt(i + 1); //gets rid of the 2nd part of the original expression
			v.removeElementAt(i - 1); //gets rid of the 0th part of the original expression

			// The triple shrank to one element at position i-1, so stepping back one keeps the
			// next operator of the same kind in view; "1+2+3" becomes "3+3" and then "6".
			i--;
		}
	}

	//--------------------------------------------------------------------------------------------------
	/**
	 Get the next highest (or deepest) part of the expression in parentheses.
	 */
	public String extractParentheticalExpression(String expr) throws GeoException {
		String result = null;

		if (expr.indexOf("(") > -1) {
			int openCount = 1;
			boolean found = false;
			int start = expr.indexOf("(");
			int end = start;
			// end moves with i and ends on the index of the matching ')', which is the exclusive
			// end for substring.
			for (int i = start + 1; i < expr.length(); i++) {
				end++;
				if (expr.charAt(i) == '('){ //if another open parentheses found, then increment
					openCount++;
				}
				else if (expr.charAt(i) == ')') // if close parentheses found, then decrement
				if ((new Integer(openCount - 1)).equals(new Integer(0))) //if this is the second to last...
				{
					found = true;
					break;
				} else //decrement openCount
				{
					openCount--;
				}
			}

			if (found) {
				result = expr.substring(start + 1, end);
			} else // picked up an opening parentheticals with no closing parentheticals
			{
				throw new GeoException("Syntax Error: ')' not found.");
			}
		}
		return result;
	}

}
