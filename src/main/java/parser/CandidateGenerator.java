/*
 * Enumerates candidate polynomials built from the variables of a given polynomial, one per call to
 * next, which leaves the result in current. Counts from 1 to linCount are bitmasks that pick a
 * subset of the variables plus a constant slot, each scaled by coeff, with the leading variable
 * left bare. Higher counts pick a pair (i, j) and add quadratic terms. setBase restarts the
 * enumeration with a new coeff and adds a copy of a base polynomial to every candidate. Once
 * exhausted, next returns false and resets count so the sequence can run again.
 */
package parser;

import java.util.Vector;

import parser.node.LiteralNode;
import parser.node.PolyTermNode;
import parser.node.PolynomialNode;

public class CandidateGenerator {
	
	PolynomialNode polynomial, base;
	/**
	 * vars[0] holds the variable names; index 0 is the leading variable.
	 */
	private Vector [] vars;
	public String leadingVar;
	public PolynomialNode current;
	/**
	 * count is the position in the enumeration, maxcount its last value, and vc the number of
	 * variables plus one slot for the constant.
	 */
	public int count, maxcount, vc;
	private boolean addConst = false;
	public long constant = 2;
	public Object coeff;
	private boolean baseHasLeadingVar;
	/**
	 * skipConstant is the bitmask that selects the constant alone; linCount is the last linear
	 * mask; oneToMany tracks which quadratic pieces a call with a base has added.
	 */
	private int skipConstant, linCount, oneToMany;

	CandidateGenerator(PolynomialNode polynomial, long initialConstant,
			boolean quad) {
		this.polynomial = polynomial;
		vars = Polynomial.Variables(polynomial);
		vc = vars[0].size();
		if (vars[0].size() > 0)
			leadingVar = (String) vars[0].elementAt(0);
		else
			leadingVar = null;
		vc++; // one more slot for the constant term
		addConst = true; 
		count = 0;
		// With variables x and y, vc is 3, so linCount is 7 and skipConstant is 4; with quad,
		// maxcount is 7 + 3 = 10.
		linCount = (int)Math.pow(2.0, vc) - 1;
		if (quad)
			maxcount = linCount + vc * (vc - 1) / 2;
		else
			maxcount = linCount;
		skipConstant = (int) Math.pow(2.0, vc - 1);
		constant = initialConstant;
		coeff = new Long(1);
		base = null;
		baseHasLeadingVar = false;
	}

	/**
	 * Clears count and oneToMany so the enumeration restarts around the new base.
	 * baseHasLeadingVar is set only if the last term of the copy has at least two entries and its
	 * second one equals leadingVar; in that case bit 0 is ignored so the leading variable is not
	 * added twice.
	 */
	public void setBase(PolynomialNode source, long value) {
		base = source.copy();
		count = 0;
		oneToMany = 0;
		coeff = new Long(value);
		baseHasLeadingVar = true;
		PolyTermNode head = base.polyVector[base.polyVector.length - 1];
		if (head.term.length < 2
				|| leadingVar.compareTo((String) head.term[1]) != 0)
			baseHasLeadingVar = false;
	}

	public boolean next(Interpreter interpreter) {
		count++;
		// Mask 4 with x and y would give a bare constant, so it is stepped over.
		if (count == skipConstant && addConst)
			count++;
		if (count > maxcount) {
			count = 0;
			return false;
		}
		current = null;
		if (count <= linCount) { // classic linear coefficients
			// Bit i selects variable i, and the top bit selects the constant coeff; for example,
			// count 5 (binary 101) gives leadingVar + coeff.
			int bits = count;
			int i = 0;
			while (bits > 0) {
				if ((bits & 1) != 0) { // bit i is set, add coeff * var[i]
					if (!(i == 0 && baseHasLeadingVar)) {
						PolynomialNode tp;
						if (i == vc - 1 && addConst) { // add constant
							tp = new PolynomialNode(new LiteralNode(coeff));
						} else if (i != 0) {
							tp = PolynomialNode.getPolynomial(interpreter,
									interpreter.getBinaryValue(Syntax.MULTIPLY,
											coeff, vars[0].elementAt(i)));
						} else {
							tp = new PolynomialNode(new LiteralNode(leadingVar));
						}
						if (current == null)
							current = tp;
						else {
							current = PolynomialNode.computePolynomial(
									interpreter, Syntax.ADD, current, tp);
						}
					}
				}
				bits >>= 1;
				i++;
			}

		} else { // quadratic term
			// Maps count to a pair i < j by walking the rows of the upper triangle; with vc 3,
			// counts 8, 9 and 10 give the pairs (0,1), (0,2) and (1,2).
			int k = linCount, i = 0, j = 0;
			for (i = -1; i < vc; i++) {
				if (k >= count)
					break;
				k += vc - (i + 2);
			}

			// When j is the constant slot, the terms in var[j] become coeff * var[i] and a plain
			// coeff.
			j = vc - 1 - (k - count);
			if (base == null) {
				// add var[i]^2*coeff + var[i]*var[j]*coeff + var[j]^2*coeff
				PolynomialNode tp;
				if (i != 0) {
					tp = PolynomialNode.getPolynomial(
							interpreter,
							interpreter
									.getBinaryValue(
											Syntax.MULTIPLY,
											coeff,
											interpreter
													.getBinaryValue(
															Syntax.POWER,
															vars[0]
																	.elementAt(i),
															new Long(2))));
				} else {
					tp = PolynomialNode.getPolynomial(interpreter, interpreter
							.getBinaryValue(Syntax.POWER, leadingVar,
									new Long(2)));
				}
				current = tp;
				if (j != vc - 1) {
					tp = PolynomialNode.getPolynomial(
							interpreter,
							interpreter
									.getBinaryValue(
											Syntax.MULTIPLY,
											coeff,
											interpreter
													.getBinaryValue(
															Syntax.MULTIPLY,
															vars[0]
																	.elementAt(i),
															vars[0]
																	.elementAt(j))));
				} else {
					tp = PolynomialNode.getPolynomial(interpreter,
							interpreter.getBinaryValue(Syntax.MULTIPLY, coeff,
									vars[0].elementAt(i)));
				}
				current = PolynomialNode.computePolynomial(interpreter,
						Syntax.ADD, current, tp);
				if (j != vc - 1) {
					tp = PolynomialNode.getPolynomial(
							interpreter,
							interpreter
									.getBinaryValue(
											Syntax.MULTIPLY,
											coeff,
											interpreter
													.getBinaryValue(
															Syntax.POWER,
															vars[0]
																	.elementAt(j),
															new Long(2))));
				} else {
					tp = new PolynomialNode(new LiteralNode(coeff));
				}
				current = PolynomialNode.computePolynomial(interpreter,
						Syntax.ADD, current, tp);

			} else {
				// instead of var[0] ^2 * coeff or var[last]^2 * coeff,
				// use the sum from base.
				if (base != null && Polynomial.Degree(base) < 2) {
					count = 0;
					return false;
				}

				// ensure that each of var[0]*vari or vari*varj appears once.
				oneToMany++;
				// Undoing the increment keeps the same pair for the next call until oneToMany
				// reaches 3.
				count--;
				PolynomialNode tp = null;
				// For i = 0 and a variable j, three calls yield the cross term, the var[j]^2 term,
				// then both. Other pairs start at 2 and take two calls.
				if (i != 0 && oneToMany == 1)
					oneToMany++;
				else if (i == 0 && j == vc - 1 && oneToMany == 2)
					oneToMany++;
				if (Polynomial.Degree(base) < 2) {
					current = PolynomialNode.getPolynomial(
							interpreter,
							interpreter
									.getBinaryValue(
											Syntax.MULTIPLY,
											coeff,
											interpreter
													.getBinaryValue(
															Syntax.POWER,
															vars[0]
																	.elementAt(i),
															new Long(2))));
				}
				if ((oneToMany & 1) == 1) {
					if (j != vc - 1)
						tp = PolynomialNode.getPolynomial(
								interpreter,
								interpreter
										.getBinaryValue(
												Syntax.MULTIPLY,
												coeff,
												interpreter
														.getBinaryValue(
																Syntax.MULTIPLY,
																vars[0]
																		.elementAt(i),
																vars[0]
																		.elementAt(j))));
					else
						tp = PolynomialNode.getPolynomial(interpreter,
								interpreter.getBinaryValue(Syntax.MULTIPLY,
										coeff, vars[0].elementAt(i)));
				}
				if (current == null)
					current = tp;
				else if (tp != null)
					current = PolynomialNode.computePolynomial(interpreter,
							Syntax.ADD, current, tp);

				if ((oneToMany & 2) == 2) {
					if (j != vc - 1)
						tp = PolynomialNode.getPolynomial(
								interpreter,
								interpreter
										.getBinaryValue(
												Syntax.MULTIPLY,
												coeff,
												interpreter
														.getBinaryValue(
																Syntax.POWER,
																vars[0]
																		.elementAt(j),
																new Long(2))));
					else
						tp = new PolynomialNode(new LiteralNode(coeff));
				}
				if (current == null)
					current = tp;
				else if (tp != null)
					current = PolynomialNode.computePolynomial(interpreter,
							Syntax.ADD, current, tp);

				// Moves on to the next pair, since the next call increments count again.
				if (oneToMany == 3) {
					oneToMany = 0;
					count++;
				}
			}
		}
		if (base != null) {
			if (current != null) {
				current = PolynomialNode.computePolynomial(interpreter,
						Syntax.ADD, current, base);
			} else
				current = base;
		}
		current.polynomial = PolynomialNode.polyVectorToNode(current.polyVector);

		// a single constant term is no useful candidate, skip it
		if (current.polyVector.length == 1
				&& current.polyVector[0].term.length == 1) {
			// Recursing is bounded because each call advances count toward maxcount.
			return next(interpreter);
		}

		return true;
	}
}
