/*
 * Solves relations for variables: one relation, or several joined by logical AND, each kept as a
 * difference compared with zero, for one name or several joined by AND. A single relation in one
 * variable goes to solveExpression, which splits products, powers and quotients into factors and
 * passes degree-one and degree-two polynomials to solvePolynomial. If that yields nothing, the
 * expression is factored and retried, then handed to the CAS engines of a SymbolicInterpreter via
 * solveSystem, which also takes every multi-relation or multi-variable case. prettySolution turns
 * raw roots into relations on the variable, and unreadable input comes back as an unevaluated
 * solve call.
 */
package parser;

import parser.node.BinaryOperatorNode;
import parser.node.ConstantNode;
import parser.node.ExpressionNode;
import parser.node.ExpressionParameterNode;
import parser.node.FunctionNode;
import parser.node.LiteralNode;
import parser.node.Node;
import parser.node.PolyTermNode;
import parser.node.PolynomialNode;
import parser.node.UnaryOperatorNode;

public class SolveFunction extends KnownFunction {

	private static boolean step = false;

	public SolveFunction() {
		super("solve", 2, CASSyntax.SOLVE_FUNCTION, false);
	}

	/**
	 * Solves an equation, or several equations joined by &amp;, for one variable or several variables joined by &amp;.
	 */
	public Object computeFunction(Interpreter it, Object[] parameters) {

		// Both parameters[0] and parameters[1] are read below, so any other count throws with the
		// usage text instead of returning an unevaluated call.
		if (parameters.length != 2)
			throw new IllegalArgumentException("Usage: solve(<equation>, var) or solve(<equation1> & <equation2 &..." + ">, var1 & var2 & ...).");

		// solvable turns false when the first argument is not an ExpressionNode or when either
		// reader returns null; it then selects the unevaluated result at the end.
		boolean solvable = true;
		Object solution = null;
		ExpressionNode[][] eqs = null;
		// Retrieve the equation(s)...
		if (!(parameters[0] instanceof ExpressionNode)) {
			solvable = false;
		} else {
			// eqs is a 2 by n array: row 0 holds each left side minus right side, row 1 a
			// LiteralNode with that relation's key, in matching order.
			eqs = getEqs(it, (ExpressionNode) parameters[0]);
			if (eqs == null)
				solvable = false;
		}
		// Retrieve variable(s) name(s)...
		String vars[] = null;
		if (solvable) {
			vars = getVars(it, parameters[1]);
			if (vars == null)
				solvable = false;
		}
		// Only this path reads eqs[1][0] as the relation sign; the system solver receives the
		// whole array instead.
		if (solvable && eqs[0].length == 1 && vars.length == 1) {	// A single equation...
			// Solve the equation...
			solution = solveExpression(it, vars[0], ((LiteralNode) eqs[1][0]).getValue(), eqs[0][0]);
			if (solution == null) {	// Solving for the variable did not give a result, try factoring the equation and solving...
				// The factored form is used only if it is still an ExpressionNode; otherwise
				// solution stays null and the CAS solver is tried next.
				Object factored = FactorFunction.factor(it, eqs[0][0]);
				if (factored != null && factored instanceof ExpressionNode) {
					solution = solveExpression(it, vars[0], ((LiteralNode) eqs[1][0]).getValue(), (ExpressionNode) factored);
				}
			}
			// prettySolution needs the variable and sign because solveExpression may return bare
			// values, such as 3 for 2x - 6 = 0, which become x = 3 here.
			if (solution != null)
				solution = prettySolution(vars[0], ((LiteralNode) eqs[1][0]).getValue(), solution);
			else	// Try to solve the system with a CAS solver...
				solution = solveSystem(it, vars, eqs);
		} else if (solvable) {	// Several equations or variables: hand them to the CAS solver...
			solution = solveSystem(it, vars, eqs);
		}

		// Pack solution in the proper structure...
		if (!solvable) {
			// A fresh solve call holding the untouched arguments is returned, so the expression
			// stays symbolic instead of failing.
			FunctionNode s = new FunctionNode(new SolveFunction(), false);
			s.addParameter(Node.castParameter(parameters[0]));
			s.addParameter(Node.castParameter(parameters[1]));
			return s;
		}

		// solution can still be null here when solveSystem had nothing to offer, for example with
		// an interpreter that is not a SymbolicInterpreter.
		return solution;
	}

	/**
	 * Flattens a relation tree into the two-row array. Example: x + y = 3 & x - y = 1 gives row 0
	 * as the values of x + y - 3 and x - y - 1 and row 1 as two EQUAL literals.
	 */
	private final static ExpressionNode[][] getEqs(Interpreter it, ExpressionNode e) {

		if (e instanceof BinaryOperatorNode) {
			BinaryOperatorNode b = (BinaryOperatorNode) e;
			Object key = b.getKey();
			// This test relies on every relation key sorting between EQUAL and DIFFERENT in
			// Comparable order; keys outside that range are not treated as relations.
			if (((Comparable) Syntax.EQUAL).compareTo(key) <= 0 && ((Comparable) Syntax.DIFFERENT).compareTo(key) >= 0) {
				// (Relation n1 op n2, stored as n1 - n2 op 0.)
				ExpressionNode[][] eqs = new ExpressionNode[2][1];
				// Moving the right side over puts every relation in the form expression relation
				// 0, which is the form the solvers below expect.
				eqs[0][0] = Node.castParameter(it.getBinaryValue(Syntax.SUBTRACT, b.getFirstOperand(), b.getSecondOperand()));
				eqs[1][0] = new LiteralNode(key);
				return eqs;
			} else if (((Comparable) Syntax.LOGICAL_AND).compareTo(key) == 0) {
				// (Recursively searched in the expression.)
				ExpressionNode eq1[][] = getEqs(it, b.getFirstOperand());
				ExpressionNode eq2[][] = getEqs(it, b.getSecondOperand());
				if (eq1 == null || eq2 == null)
					return null;	// There is an error in one of the equations.
				// Both rows get the combined length and are filled with eq1's entries first, then
				// eq2's, so index k in row 0 and row 1 still describes the same relation.
				ExpressionNode[][] eqs = new ExpressionNode[2][eq1[0].length + eq2[0].length];
				System.arraycopy(eq1[0], 0, eqs[0], 0, eq1[0].length);
				System.arraycopy(eq1[1], 0, eqs[1], 0, eq1[1].length);
				System.arraycopy(eq2[0], 0, eqs[0], eq1[0].length, eq2[0].length);
				System.arraycopy(eq2[1], 0, eqs[1], eq1[0].length, eq2[1].length);
				return eqs;
			}
		}
		// Any other expression is taken as expression = 0.
		ExpressionNode[][] eqs = new ExpressionNode[2][1];
		eqs[0][0] = e;
		// The default sign is EQUAL, so solve(x^2 - 4, x) is read as x^2 - 4 = 0.
		eqs[1][0] = new LiteralNode(Syntax.EQUAL);
		return eqs;
	}

	/**
	 * Collects variable names left to right from a string, from a literal or parameter node by
	 * unwrapping its value or key, or from an AND of these. Any other input, or a failing branch
	 * under AND, gives null, which computeFunction treats as unsolvable. Example: x & y gives {x,
	 * y}.
	 */
	public final static String[] getVars(Interpreter it, Object p) {

		if (p instanceof String) {
			String r[] = new String[1];
			r[0] = (String) p;
			return r;
		} else if (p instanceof LiteralNode) {
			return getVars(it, ((LiteralNode) p).getValue());
		} else if (p instanceof ExpressionParameterNode) {
			return getVars(it, ((ExpressionParameterNode) p).getParameterKey());
		} else if (p instanceof BinaryOperatorNode) {
			BinaryOperatorNode b = (BinaryOperatorNode) p;
			Object key = b.getKey();
			if (Syntax.LOGICAL_AND.equals(key)) {
				String v1[] = getVars(it, b.getFirstOperand());
				String v2[] = getVars(it, b.getSecondOperand());
				if (v1 == null || v2 == null)
					return null;
				String vars[] = new String[v1.length + v2.length];
				System.arraycopy(v1, 0, vars, 0, v1.length);
				System.arraycopy(v2, 0, vars, v1.length, v2.length);
				return vars;
			}
		}

		return null;
	}
	/**
	 * Builds relations between var and the values in solution, applying sign at each leaf.
	 * Example: the OR of 2 and 3 from x^2 - 5x + 6 = 0 becomes x = 2 or x = 3. TRUE and FALSE
	 * constants and values that are already relations pass through unchanged.
	 */
	private final static ExpressionNode prettySolution(String var, Object sign, Object solution) {

		if (solution instanceof ConstantNode) {
			Object v = ((ConstantNode) solution).getKey();
			if (Syntax.CONSTANT_TRUE.equals(v) || Syntax.CONSTANT_FALSE.equals(v))
				return (ConstantNode) solution;
		}

		if (solution instanceof UnaryOperatorNode && Syntax.LOGICAL_NOT.equals(((UnaryOperatorNode) solution).getKey())) {
			// A negated part stands for an excluded value, so it is rebuilt with the mirrored key
			// EQUAL + DIFFERENT - sign, which turns EQUAL into DIFFERENT; a quotient with root 1
			// above and 2 below thus reads x = 1 and x ≠ 2. sign must be an Integer for this
			// arithmetic.
			return prettySolution(var, new Integer(Syntax.DIFFERENT.intValue() - ((Integer) sign).intValue() + Syntax.EQUAL.intValue()),
					((UnaryOperatorNode) solution).getOperand());
		}

		// A leaf that is not a binary node, such as a number or a symbol, becomes var sign leaf.
		if (!(solution instanceof BinaryOperatorNode))
			return new BinaryOperatorNode(sign, Node.castParameter(var), Node.castParameter(solution));
		BinaryOperatorNode b = (BinaryOperatorNode) solution;
		Object key = b.getKey();
		// OR and AND keep their structure so each alternative or condition gets its own relation.
		if (Syntax.LOGICAL_OR.equals(key) || Syntax.LOGICAL_AND.equals(key)) {
			return new BinaryOperatorNode(key, prettySolution(var, sign, b.getFirstOperand()),
					prettySolution(var, sign, b.getSecondOperand()));
		} else if (((Comparable) Syntax.EQUAL).compareTo(key) <= 0 && ((Comparable) Syntax.DIFFERENT).compareTo(key) >= 0) {
			return b;	// Already a relation.
		}
		// Any other binary node, such as a quotient like 5/2, is treated as one value.
		return new BinaryOperatorNode(sign, Node.castParameter(var), Node.castParameter(solution));
	}

	/**
	 * Only a SymbolicInterpreter carries CAS engines; with any other interpreter null is returned,
	 * and computeFunction passes that null on as its result.
	 */
	public final static Object solveSystem(Interpreter it, String vars[], ExpressionNode eqs[][]) {

		if (!(it instanceof SymbolicInterpreter))
			return null;

		return ((SymbolicInterpreter) it).casEngines.solveSystem(vars, eqs);
	}

	/**
	 * Solves an equation in one variable.
	 */
	public final static Object solveExpression(Interpreter it, String var, Object sign, ExpressionNode e) {

		// Results are bare roots, relations, TRUE or FALSE constants, or OR/AND/NOT combinations
		// of them, all read relative to sign; null means this method found nothing, which lets
		// callers try factoring or the CAS solver.
		if (e instanceof PolynomialNode) {
			// For degree above two, inequalities return null at once, while equalities are
			// factored first.
			int d = Polynomial.maxDegree((PolynomialNode) e, var);
			if (d > 2 && !Syntax.EQUAL.equals(sign) && !Syntax.DIFFERENT.equals(sign))
				return null;
			ExpressionNode ef = e;
			if (d > 2) {
				ef = Node.castParameter(FactorFunction.factor(it, e));
			}
			if (ef instanceof PolynomialNode) {
				// With several terms the polynomial e goes to solvePolynomial, which handles
				// degree one and two.
				if (((PolynomialNode) ef).polyVector.length != 1) {
					return solvePolynomial(it, var, sign, (PolynomialNode) e);
				} else {
					// A single term...
					PolyTermNode pt = ((PolynomialNode) e).polyVector[0];
					// A single term that contains var as a factor is zero at var = 0, so 0 is
					// returned as the root; an inequality with a negative coefficient gets the
					// mirrored relation against 0.
					for (int i = 1; i < pt.term.length; i += 2)
						if (((Comparable) var).compareTo(pt.term[i]) == 0) {
							// The mirrored key is EQUAL + DIFFERENT - sign, the same reflection
							// prettySolution uses; for -3x^2 the relation between x and 0 is
							// flipped.
							if (!Syntax.EQUAL.equals(sign) && !Syntax.DIFFERENT.equals(sign) && pt.term[0] instanceof Number
									&& ((Number) pt.term[0]).doubleValue() < 0)
								return new BinaryOperatorNode(new Integer(Syntax.EQUAL.intValue() + (Syntax.DIFFERENT.intValue() - ((Integer) sign).intValue())),
										Node.castParameter(var), Node.castParameter(new Long(0)));
							return new Long(0);
						}
					// Only a coefficient stored as a Long 0 counts as zero here; any other term
					// without var, such as 5 or 2y, is taken as nonzero, so only DIFFERENT holds
					// and every other relation yields FALSE.
					if (pt.term[0] instanceof Long && ((Long) pt.term[0]).longValue() == 0) {
						// Something  = 0, with 0 the only point of consistency.
						if (Syntax.EQUAL.equals(sign) || Syntax.GREATER_OR_EQUAL.equals(sign) || Syntax.LESS_OR_EQUAL.equals(sign))
							return new ConstantNode(Syntax.CONSTANT_TRUE);
						else
							return new ConstantNode(Syntax.CONSTANT_FALSE);
					} else if (Syntax.DIFFERENT.equals(sign)) {
						return new ConstantNode(Syntax.CONSTANT_TRUE);
					} else {
						return new ConstantNode(Syntax.CONSTANT_FALSE);
					}
				}
			} else {
				// Factoring produced a non-polynomial form, which is handled by the binary-node
				// branch below; any other node ends with null.
				e = ef;
			}
		}

		if (e instanceof BinaryOperatorNode) {
			// Powers, products and quotients are split into their factors; anything else is tried as a polynomial.
			BinaryOperatorNode b = (BinaryOperatorNode) e;
			Object key = b.getKey();
			if (Syntax.POWER.equals(key)) {
				return solveExpression(it, var, sign, b.getFirstOperand());	// Ignore exponent...
			} else if (Syntax.MULTIPLY.equals(key)) {
				ExpressionNode p1 = b.getFirstOperand();
				ExpressionNode p2 = b.getSecondOperand();
				// Each factor is solved with the full sign and their results are joined by OR, for
				// example (x - 1)(x + 2) = 0 gives 1 or -2; a factor without a result is dropped.
				Object s1 = solveExpression(it, var, sign, p1);
				Object s2 = solveExpression(it, var, sign, p2);
				if (s1 != null && s2 != null) {
					return new BinaryOperatorNode(Syntax.LOGICAL_OR, Node.castParameter(s1), Node.castParameter(s2));
				} else if (s1 != null) {
					return s1;
				} else if (s2 != null) {
					return s2;
				} else {
					// Fall through to the polynomial form below...
				}
			}
			// Not an else-if: a MULTIPLY whose factors both failed also reaches this test and, not
			// being DIVIDE, goes on to the polynomial form.
			if (Syntax.DIVIDE.equals(key)) {
				ExpressionNode p1 = b.getFirstOperand();
				ExpressionNode p2 = b.getSecondOperand();
				Object solution = solveExpression(it, var, sign, p1);
				// The denominator is only solved when it may depend on var; numbers, constants and
				// other variables do not, so the numerator's solution is returned alone.
				if (p2 instanceof ConstantNode || Node.isNumberNode(p2)) {
					return solution;
				} else if (p2 instanceof LiteralNode && ((LiteralNode) p2).getValue() instanceof String
						&& ((Comparable) var).compareTo(((LiteralNode) p2).getValue()) != 0) {
					return solution;
				} else if (p2 instanceof ExpressionParameterNode
						&& ((Comparable) var).compareTo(((ExpressionParameterNode) p2).getParameterKey()) != 0) {
					return solution;
				} else {
					Object solution2 = solveExpression(it, var, sign, p2);
					if (solution2 == null) {
						return solution;
					} else {
						// Roots of the denominator are excluded through a NOT, which
						// prettySolution turns into the mirrored relation.
						return new BinaryOperatorNode(Syntax.LOGICAL_AND, Node.castParameter(solution),
								new UnaryOperatorNode(Syntax.LOGICAL_NOT, Node.castParameter(solution2)));
					}
				}
			} else {
				// Any other binary node, such as a sum or difference, is converted to polynomial
				// form; if getPolynomial returns null the method ends with null.
				PolynomialNode p = PolynomialNode.getPolynomial(it, e);
				if (p != null) {
					if (p.polyVector.length == 1) {
						// A single-term polynomial is solved again through its expression form,
						// reaching the single-term handling above.
						return solveExpression(it, var, sign, p.polynomial);
					} else {
						int d = Polynomial.maxDegree(p, var);
						if (d > 2 && !Syntax.EQUAL.equals(sign) && !Syntax.DIFFERENT.equals(sign))
							return null;
						ExpressionNode r;
						if (d > 2) {
							r = Node.castParameter(FactorFunction.factor(it, p));
						} else {
							r = p;
						}
						if (r instanceof PolynomialNode) {
							return solvePolynomial(it, var, sign, p);
						} else if (r instanceof BinaryOperatorNode) {
							// A product or power from factoring is split by the recursive call;
							// any other shape ends with null.
							key = ((BinaryOperatorNode) r).getKey();
							if (Syntax.POWER.equals(key) || Syntax.MULTIPLY.equals(key)) {
								return solveExpression(it, var, sign, r);
							} else {
								// Do nothing...
							}
						}
					}
				}
			}
		}

		return null;
	}

	/**
	 * Solves a x^2 + b x + c sign 0 for var, where a, b and c are polynomials in the other
	 * symbols. Returns a root, an OR of roots, a relation, a constant, or a case split on the sign
	 * of the denominator, of a or of the discriminant.
	 */
	public final static Object solvePolynomial(Interpreter it, String var, Object sign, PolynomialNode p) {

		// Only first and second order polynomials are handled here.
		long d = Polynomial.maxDegree(p, var);
		// Returning null makes computeFunction fall back to factoring and then to the CAS solver.
		if (d != 1 && d != 2) {
			System.out.println("Shouldn't get here for polynomial Solve...");
			return null;
		}
		PolynomialNode a = null, b = null, c = null;

		// Go through the whole polynomial vector and check what corresponds to a, b and c...
		for (int i = 0; i < p.polyVector.length; i++) {
			// Each term is laid out as {coefficient, name1, exponent1, name2, exponent2, ...}; the
			// loop checks the names at odd indices against var.
			PolyTermNode pt = p.polyVector[i];

			// Search for the variable in the term...
			boolean contains = false;
			int j = 1;
			for (; !contains && j < pt.term.length; j += 2) {
				if (var.equals(pt.term[j])) {
					contains = true;
					break;
				}
			}

			// If the variable is contained...
			if (j < pt.term.length && contains) {
				// The var pair at j and j + 1 is cut out. Example: {3, x, 2, y, 1} with var x
				// becomes {3, y, 1}, the part 3y of a.
				Object ptn[] = new Object[pt.term.length - 2];
				System.arraycopy(pt.term, 0, ptn, 0, j);
				if (j < pt.term.length - 2)
					System.arraycopy(pt.term, j + 2, ptn, j, pt.term.length - j - 2);
				PolynomialNode poly = new PolynomialNode(new PolyTermNode(ptn));

				// Exponent 2 adds to a and any other exponent to b; like parts are summed with
				// computePolynomial.
				if (((Number) pt.term[j + 1]).longValue() == 2) {
					if (a == null)
						a = poly;
					else
						a = PolynomialNode.computePolynomial(it, Syntax.ADD, a, poly);
				} else {
					if (b == null)
						b = poly;
					else
						b = PolynomialNode.computePolynomial(it, Syntax.ADD, b, poly);
				}
			} else if (!contains) {
				// Add the rest to c...
				pt = pt.copy();
				PolynomialNode poly = new PolynomialNode(new PolyTermNode[]{pt});
				if (c == null)
					c = poly;
				else
					c = PolynomialNode.computePolynomial(it, Syntax.ADD, c, poly);
			}
		}
		// Missing b or c default to 0, and an a that evaluates to 0 is dropped so the equation is
		// treated as affine.
		ExpressionNode zero = new LiteralNode(new Long(0));
		if (b == null)
			b = new PolynomialNode(zero);
		if (c == null)
			c = new PolynomialNode(zero);
		if (a != null && Polynomial.isValue(a, 0d))
			a = null;
		// newSign is the mirrored relation, used wherever the direction flips: dividing by a
		// negative value or a negative a.
		Integer newSign = new Integer(Syntax.EQUAL.intValue() + (Syntax.DIFFERENT.intValue() - ((Integer) sign).intValue()));

		// If the equation corresponds to an affine equation...
		if (d == 1 || a == null) {
			Object r = null;
			Object den;
			// A single term holding only a coefficient is unwrapped to its plain value so the
			// quotient is a number, not a polynomial.
			if (b.polyVector.length == 1 && b.polyVector[0].term.length == 1) {
				den = b.polyVector[0].term[0];
			} else {
				den = b.polynomial;
			}
			// bx + c sign 0 gives x sign -c/b, so c is negated to serve as the numerator. Example:
			// 2x - 6 = 0 has b = 2, c = -6, num = 6, den = 2 and r = 3.
			c = PolynomialNode.computePolynomial(it, Syntax.MULTIPLY, new PolynomialNode(new LiteralNode(new Long(-1))), c);
			Object num;
			if (c.polyVector.length == 1 && c.polyVector[0].term.length == 1) {
				num = c.polyVector[0].term[0];
			} else {
				num = c.polynomial;
			}
			// A zero b gives FALSE; b equal to 1 needs no division, so num itself is the root.
			if (Polynomial.isValue(b, 0d)) {
				r = new ConstantNode(Syntax.CONSTANT_FALSE);
			} else if (!Polynomial.isValue(b, 1d)) {
				r = it.getBinaryValue(Syntax.DIVIDE, num, den);
				// For inequalities the sign of den decides the direction. Example: -2x + 6 > 0 has
				// num = -6, den = -2 and r = 3, and the negative den gives the mirrored relation
				// of GREATER between x and 3; a positive den leaves r bare for prettySolution.
				if (!Syntax.EQUAL.equals(sign) && !Syntax.DIFFERENT.equals(sign)) {
					Object nden = Node.numberNode(den);
					// With a symbolic den both cases are returned: x sign r when den > 0, OR x
					// newSign r when den < 0.
					if (nden == null) {
						// Sign of the denominator unknown: split on it...
						ExpressionNode nr = new BinaryOperatorNode(Syntax.LOGICAL_AND, new BinaryOperatorNode(sign,
								Node.castParameter(var), Node.castParameter(r)), new BinaryOperatorNode(Syntax.GREATER,
								Node.castParameter(den), zero));
						r = new BinaryOperatorNode(Syntax.LOGICAL_OR, nr, new BinaryOperatorNode(Syntax.LOGICAL_AND, new BinaryOperatorNode(newSign, Node.castParameter(var), Node.castParameter(r)),
								new BinaryOperatorNode(Syntax.LESS, Node.castParameter(den), zero)));
					} else {
						if (((Number) nden).doubleValue() < 0)
							r = new BinaryOperatorNode(newSign, Node.castParameter(var), Node.castParameter(r));
					}
				}
			} else {
				r = num;
			}
			return r;
		} else {	// Full second-order equation...
			// Discriminant first, -b/2a second. The discriminant is kept as a number when it evaluates to one;
			// otherwise it stays symbolic and the answer carries conditions on it.
			// If the discriminant is known to be zero:
			// Case 1: aX^2 + bX + c = 0: X = -b/2a
			// Other cases depend on the sign of a and on the relation.
			PolynomialNode pnegb = PolynomialNode.computePolynomial(it, Syntax.MULTIPLY, new PolynomialNode(
					new LiteralNode(new Long(-1))), b);
			// disc = b*b - 4ac, skipping the subtraction when c is 0. Example: x^2 - 5x + 6 = 0
			// has a = 1, b = -5, c = 6, so disc = 25 - 24 = 1.
			PolynomialNode pdisc = PolynomialNode.computePolynomial(it, Syntax.MULTIPLY, b, b);
			if (!Polynomial.isValue(c, 0d)) {
				pdisc = PolynomialNode.computePolynomial(it, Syntax.SUBTRACT, pdisc,
						PolynomialNode.computePolynomial(it, Syntax.MULTIPLY, new PolynomialNode(new LiteralNode(
								new Long(4))), PolynomialNode.computePolynomial(it, Syntax.MULTIPLY, a, c)));
			}
			// Single-coefficient results are unwrapped to plain values so numberNode and the
			// interpreter's arithmetic below can treat them as numbers.
			Object negb = pnegb, disc = pdisc;
			if (pnegb.polyVector.length == 1 && pnegb.polyVector[0].term.length == 1)
				negb = pnegb.polyVector[0].term[0];
			if (pdisc.polyVector.length == 1 && pdisc.polyVector[0].term.length == 1)
				disc = pdisc.polyVector[0].term[0];
			Object twoa = PolynomialNode.computePolynomial(it, Syntax.MULTIPLY, new PolynomialNode(new LiteralNode(
					new Long(2))), a);
			if (((PolynomialNode) twoa).polyVector.length == 1 && ((PolynomialNode) twoa).polyVector[0].term.length == 1)
				twoa = ((PolynomialNode) twoa).polyVector[0].term[0];
			// negb now holds -b/2a, the vertex of the parabola; 5/2 in the example.
			negb = it.getBinaryValue(Syntax.DIVIDE, negb, twoa);
			// vdisc stays non-null only when disc reduces to a Number; the default -1 in vd is
			// never used to pick a branch while vdisc is null.
			Object vdisc = Node.numberNode(disc);
			double vd = -1;
			if (vdisc != null && vdisc instanceof Number) {
				vd = ((Number) vdisc).doubleValue();
			} else {
				vdisc = null;
			}
			// Zero discriminant means a double root at negb. For = and ≠ the bare root goes to
			// prettySolution; x^2 - 2x + 1 = 0 has a = 1, b = -2, c = 1, disc = 0 and gives x = 1.
			if (vdisc != null && vd == 0d) {
				if (Syntax.EQUAL.equals(sign) || Syntax.DIFFERENT.equals(sign)) {
					return negb;
				} else {
					// We have to check a...
					Object va = Node.numberNode(a);
					// Away from the double root the quadratic has the sign of a, and at it the
					// value is 0: with a > 0, > holds everywhere except negb, <= holds only at
					// negb, >= always and < never.
					if (va != null && va instanceof Number) {
						// We can test a's value immediately...
						double da = ((Number) va).doubleValue();
						if ((Syntax.LESS.equals(sign) && da < 0) || (Syntax.GREATER.equals(sign) && da > 0))
							return new BinaryOperatorNode(Syntax.DIFFERENT, Node.castParameter(var), Node.castParameter(negb));
						else if ((Syntax.LESS_OR_EQUAL.equals(sign) && da > 0) || (Syntax.GREATER_OR_EQUAL.equals(sign) && da < 0))
							return new BinaryOperatorNode(Syntax.EQUAL, Node.castParameter(var), Node.castParameter(negb));
						else if ((Syntax.LESS_OR_EQUAL.equals(sign) && da < 0) || (Syntax.GREATER_OR_EQUAL.equals(sign) && da > 0))
							return new ConstantNode(Syntax.CONSTANT_TRUE);
						else
							return new ConstantNode(Syntax.CONSTANT_FALSE);
					} else {
						// Sign of a unknown: the answer is an OR of both cases, each ANDed with
						// its condition on a.
						if (Syntax.LESS.equals(sign) || Syntax.GREATER.equals(sign)) {
							// Two cases, depending on the sign of a.
							return new BinaryOperatorNode(Syntax.LOGICAL_OR, new BinaryOperatorNode(Syntax.LOGICAL_AND,
									new BinaryOperatorNode(Syntax.DIFFERENT, Node.castParameter(var), Node.castParameter(negb)),
									new BinaryOperatorNode(sign, a, zero)), new BinaryOperatorNode(Syntax.LOGICAL_AND,
									new BinaryOperatorNode(Syntax.EQUAL, Node.castParameter(var), Node.castParameter(negb)),
									new BinaryOperatorNode(newSign, a, zero)));
						}
						// Here sign is <= or >=: one case holds only at negb, the other
						// everywhere.
						return new BinaryOperatorNode(
								Syntax.LOGICAL_OR,
								new BinaryOperatorNode(Syntax.LOGICAL_AND,
										new BinaryOperatorNode(Syntax.EQUAL, Node.castParameter(var), Node.castParameter(negb)),
										new BinaryOperatorNode((Syntax.LESS_OR_EQUAL.equals(sign) ? Syntax.GREATER : Syntax.LESS), a,
												zero)),
								new BinaryOperatorNode(Syntax.LOGICAL_AND, new ConstantNode(Syntax.CONSTANT_TRUE),
										new BinaryOperatorNode((Syntax.LESS_OR_EQUAL.equals(sign) ? Syntax.LESS : Syntax.GREATER), a,
												zero)));
					}
				}
			}
			// We reach this part when the discriminant is not known to be zero...
			Object va = Node.numberNode(a);
			// da is read only when va is non-null.
			double da = 0;
			if (va != null && va instanceof Number) {
				da = ((Number) va).doubleValue();
			} else {
				va = null;
			}
			// Divide by -2a when a is known to be negative, by |2a| for inequalities, by 2a otherwise.
			Object sdisc;
			// Dividing by -2a for a negative a, or by |2a| for inequalities, keeps the divisor
			// positive so left = negb - sdisc stays the smaller root. Example: a = 1 gives sdisc =
			// 1/2, left = 2 and right = 3.
			if (va != null && da < 0) {
				sdisc = it.getBinaryValue(Syntax.DIVIDE, it.getCommonFunctionValue(Syntax.FUNCTION_SQRT, disc),
						it.getBinaryValue(Syntax.MULTIPLY, new Long(-1), twoa));
			} else if (Syntax.EQUAL.equals(sign) || Syntax.DIFFERENT.equals(sign)) {
				sdisc = it.getBinaryValue(Syntax.DIVIDE, it.getCommonFunctionValue(Syntax.FUNCTION_SQRT, disc), twoa);
			} else {
				sdisc = it.getBinaryValue(Syntax.DIVIDE, it.getCommonFunctionValue(Syntax.FUNCTION_SQRT, disc),
						it.getCommonFunctionValue(Syntax.FUNCTION_ABS, twoa));
			}
			Object right = it.getBinaryValue(Syntax.ADD, negb, sdisc);
			Object left = it.getBinaryValue(Syntax.SUBTRACT, negb, sdisc);
			// A positive numeric discriminant, or a symbolic one, gives the roots directly for =
			// and ≠: x = 2 or x = 3 in the example, and for ≠ both exclusions joined by AND.
			if (vdisc != null && vd >= 0 || vdisc == null) {
				// The roots are given by the discriminant...
				if (Syntax.EQUAL.equals(sign)) {
					return new BinaryOperatorNode(Syntax.LOGICAL_OR, Node.castParameter(left), Node.castParameter(right));
				} else if (Syntax.DIFFERENT.equals(sign)) {
					return new BinaryOperatorNode(Syntax.LOGICAL_AND,
							new BinaryOperatorNode(sign, Node.castParameter(var), Node.castParameter(left)), new BinaryOperatorNode(sign, Node.castParameter(var), Node.castParameter(right)));
				}
			} else {
				// A negative numeric discriminant means no real root: = never holds and ≠ always
				// does.
				if (Syntax.EQUAL.equals(sign)) {
					return new ConstantNode(Syntax.CONSTANT_FALSE);
				} else if (Syntax.DIFFERENT.equals(sign)) {
					return new ConstantNode(Syntax.CONSTANT_TRUE);
				}
			}
			// Inequalities...
			boolean eq = Syntax.LESS_OR_EQUAL.equals(sign) || Syntax.GREATER_OR_EQUAL.equals(sign);
			// eq makes the bounds inclusive for <= and >=. Where the relation holds outside the
			// roots (a > 0 with > or >=, a < 0 with < or <=) the answer is var below left OR above
			// right, otherwise between them; x^2 - 5x + 6 > 0 gives x < 2 or x > 3.
			if (vdisc != null && vdisc instanceof Number) {
				if (vd > 0) {	// We have two roots...
					if (va != null) {
						if ((da < 0 && (Syntax.LESS.equals(sign) || Syntax.LESS_OR_EQUAL.equals(sign)))
								|| (da > 0 && (Syntax.GREATER.equals(sign) || Syntax.GREATER_OR_EQUAL.equals(sign)))) {
							return new BinaryOperatorNode(Syntax.LOGICAL_OR, new BinaryOperatorNode((eq ? Syntax.LESS_OR_EQUAL
									: Syntax.LESS), Node.castParameter(var), Node.castParameter(left)), new BinaryOperatorNode(
									(eq ? Syntax.GREATER_OR_EQUAL : Syntax.GREATER), Node.castParameter(var), Node.castParameter(right)));
						} else {
							return new BinaryOperatorNode(Syntax.LOGICAL_AND, new BinaryOperatorNode((eq ? Syntax.GREATER_OR_EQUAL
									: Syntax.GREATER), Node.castParameter(var), Node.castParameter(left)), new BinaryOperatorNode(
									(eq ? Syntax.LESS_OR_EQUAL : Syntax.LESS), Node.castParameter(var), Node.castParameter(right)));
						}
					} else {
						// With a symbolic, both layouts are offered: outside the roots when a sign
						// 0 holds, between them when a newSign 0 holds.
						return new BinaryOperatorNode(Syntax.LOGICAL_OR, new BinaryOperatorNode(Syntax.LOGICAL_AND,
								new BinaryOperatorNode(Syntax.LOGICAL_OR, new BinaryOperatorNode((eq ? Syntax.LESS_OR_EQUAL
										: Syntax.LESS), Node.castParameter(var), Node.castParameter(left)),
										new BinaryOperatorNode((eq ? Syntax.GREATER_OR_EQUAL : Syntax.GREATER), Node.castParameter(var),
												Node.castParameter(right))), new BinaryOperatorNode(sign, a, zero)),
								new BinaryOperatorNode(Syntax.LOGICAL_AND, new BinaryOperatorNode(Syntax.LOGICAL_AND,
										new BinaryOperatorNode((eq ? Syntax.GREATER_OR_EQUAL : Syntax.GREATER), Node.castParameter(var),
												Node.castParameter(left)), new BinaryOperatorNode(
												(eq ? Syntax.LESS_OR_EQUAL : Syntax.LESS), Node.castParameter(var),
												Node.castParameter(right))), new BinaryOperatorNode(newSign, a, zero)));
					}
				} else {	// No real root...
					// No real root: the quadratic keeps a's sign everywhere, so the relation is
					// uniformly TRUE or FALSE; a > 0 with < or <= is FALSE, for example.
					if (va != null) {
						if ((da > 0 && (Syntax.LESS.equals(sign) || Syntax.LESS_OR_EQUAL.equals(sign)))
								|| (da < 0 && (Syntax.GREATER.equals(sign) || Syntax.GREATER_OR_EQUAL.equals(sign)))) {
							return new ConstantNode(Syntax.CONSTANT_FALSE);
						} else {
							return new ConstantNode(Syntax.CONSTANT_TRUE);
						}
					} else {
						// With a symbolic, FALSE is tied to a newSign 0 and TRUE to a sign 0.
						return new BinaryOperatorNode(Syntax.LOGICAL_OR, new BinaryOperatorNode(Syntax.LOGICAL_AND,
								new ConstantNode(Syntax.CONSTANT_FALSE), new BinaryOperatorNode(newSign, a, zero)),
								new BinaryOperatorNode(Syntax.LOGICAL_AND, new ConstantNode(Syntax.CONSTANT_TRUE),
										new BinaryOperatorNode(sign, a, zero)));
					}
				}
			} else {	// Symbolic discriminant...
				// A symbolic discriminant adds disc >= 0 to each interval answer, so the roots are
				// only used when real; the interval choice follows the same sign-of-a rule as the
				// numeric case.
				if (va != null) {
					if ((da < 0 && (Syntax.LESS.equals(sign) || Syntax.LESS_OR_EQUAL.equals(sign)))
							|| (da > 0 && (Syntax.GREATER.equals(sign) || Syntax.GREATER_OR_EQUAL.equals(sign)))) {
						return new BinaryOperatorNode(Syntax.LOGICAL_AND, new BinaryOperatorNode(Syntax.LOGICAL_OR,
								new BinaryOperatorNode((eq ? Syntax.LESS_OR_EQUAL : Syntax.LESS), Node.castParameter(var),
										Node.castParameter(left)), new BinaryOperatorNode(
										(eq ? Syntax.GREATER_OR_EQUAL : Syntax.GREATER), Node.castParameter(var), Node.castParameter(right))),
								new BinaryOperatorNode(Syntax.GREATER_OR_EQUAL, Node.castParameter(disc), zero));
					} else {
						return new BinaryOperatorNode(Syntax.LOGICAL_AND, new BinaryOperatorNode(Syntax.LOGICAL_AND,
								new BinaryOperatorNode((eq ? Syntax.GREATER_OR_EQUAL : Syntax.GREATER), Node.castParameter(var),
										Node.castParameter(left)), new BinaryOperatorNode(
										(eq ? Syntax.LESS_OR_EQUAL : Syntax.LESS), Node.castParameter(var), Node.castParameter(right))),
								new BinaryOperatorNode(Syntax.GREATER_OR_EQUAL, Node.castParameter(disc), zero));
					}
				} else { // Sign of a unknown as well...
					// With both a and disc symbolic, the outside-roots answer is tied to a sign 0
					// and the between-roots answer to a newSign 0, each also requiring disc >= 0.
					return new BinaryOperatorNode(
							Syntax.LOGICAL_OR,
							new BinaryOperatorNode(
									Syntax.LOGICAL_AND,
									new BinaryOperatorNode(
											Syntax.LOGICAL_AND,
											new BinaryOperatorNode(
													Syntax.LOGICAL_OR,
													new BinaryOperatorNode((eq ? Syntax.LESS_OR_EQUAL : Syntax.LESS),
															Node.castParameter(var), Node.castParameter(left)),
													new BinaryOperatorNode((eq ? Syntax.GREATER_OR_EQUAL : Syntax.GREATER),
															Node.castParameter(var), Node.castParameter(right))),
											new BinaryOperatorNode(Syntax.GREATER_OR_EQUAL, Node.castParameter(disc), zero)),
									new BinaryOperatorNode(sign, Node.castParameter(a), zero)),
							new BinaryOperatorNode(Syntax.LOGICAL_AND, new BinaryOperatorNode(Syntax.LOGICAL_AND,
									new BinaryOperatorNode(Syntax.LOGICAL_AND, new BinaryOperatorNode(
											(eq ? Syntax.GREATER_OR_EQUAL : Syntax.GREATER), Node.castParameter(var),
											Node.castParameter(left)), new BinaryOperatorNode(
											(eq ? Syntax.LESS_OR_EQUAL : Syntax.LESS), Node.castParameter(var), Node.castParameter(right))),
									new BinaryOperatorNode(Syntax.GREATER_OR_EQUAL, Node.castParameter(disc), zero)), new BinaryOperatorNode(newSign,
									Node.castParameter(a), zero)));
				}
			}
		}
	}
}
