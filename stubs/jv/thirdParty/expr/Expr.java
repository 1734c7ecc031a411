// Stand-in for the outside formula library jv.thirdParty.expr (a small expression parser
// and evaluator shipped with the original viewer library, not in this tree): the parsed
// expression tree, evaluated with the current values of its variables.
package jv.thirdParty.expr;

/** Node of a parsed expression. */
public abstract class Expr {
	/** Value of the expression for the current values of its variables. */
	public abstract double getValue();
	/** Whether the variable occurs in the expression. */
	public abstract boolean contains(Variable var);

	/** Constant number. */
	static final class Const extends Expr {
		private final double m_value;
		Const(double value) { m_value = value; }
		public double getValue() { return m_value; }
		public boolean contains(Variable var) { return false; }
	}
	/** Unary operator or function of one argument. */
	static final class Unary extends Expr {
		private final String m_op;
		private final Expr m_arg;
		Unary(String op, Expr arg) { m_op = op; m_arg = arg; }
		public boolean contains(Variable var) { return m_arg.contains(var); }
		public double getValue() {
			double x = m_arg.getValue();
			switch (m_op) {
			case "neg":		return -x;
			case "not":		return x == 0. ? 1. : 0.;
			case "sin":		return Math.sin(x);
			case "cos":		return Math.cos(x);
			case "tan":		return Math.tan(x);
			case "cot":		return 1./Math.tan(x);
			case "asin":	return Math.asin(x);
			case "acos":	return Math.acos(x);
			case "atan":	return Math.atan(x);
			case "sinh":	return Math.sinh(x);
			case "cosh":	return Math.cosh(x);
			case "tanh":	return Math.tanh(x);
			case "exp":		return Math.exp(x);
			case "log":
			case "ln":		return Math.log(x);
			case "log10":	return Math.log10(x);
			case "sqrt":	return Math.sqrt(x);
			case "abs":		return Math.abs(x);
			case "floor":	return Math.floor(x);
			case "ceil":	return Math.ceil(x);
			case "round":	return Math.rint(x);
			case "sign":
			case "sgn":		return Math.signum(x);
			default:			throw new IllegalStateException("unknown function "+m_op);
			}
		}
	}
	/** Binary operator or function of two arguments. */
	static final class Binary extends Expr {
		private final String m_op;
		private final Expr m_a, m_b;
		Binary(String op, Expr a, Expr b) { m_op = op; m_a = a; m_b = b; }
		public boolean contains(Variable var) { return m_a.contains(var) || m_b.contains(var); }
		public double getValue() {
			double a = m_a.getValue();
			switch (m_op) {
			case "and":		return a != 0. && m_b.getValue() != 0. ? 1. : 0.;
			case "or":		return a != 0. || m_b.getValue() != 0. ? 1. : 0.;
			default:
			}
			double b = m_b.getValue();
			switch (m_op) {
			case "+":		return a+b;
			case "-":		return a-b;
			case "*":		return a*b;
			case "/":		return a/b;
			case "^":		return Math.pow(a, b);
			case "<":		return a < b ? 1. : 0.;
			case "<=":		return a <= b ? 1. : 0.;
			case ">":		return a > b ? 1. : 0.;
			case ">=":		return a >= b ? 1. : 0.;
			case "=":		return a == b ? 1. : 0.;
			case "<>":		return a != b ? 1. : 0.;
			case "atan2":	return Math.atan2(a, b);
			case "min":		return Math.min(a, b);
			case "max":		return Math.max(a, b);
			case "pow":		return Math.pow(a, b);
			default:			throw new IllegalStateException("unknown operator "+m_op);
			}
		}
	}
	/** Conditional if(c, a, b): a if c is not zero, else b. */
	static final class If extends Expr {
		private final Expr m_c, m_a, m_b;
		If(Expr c, Expr a, Expr b) { m_c = c; m_a = a; m_b = b; }
		public boolean contains(Variable var) { return m_c.contains(var) || m_a.contains(var) || m_b.contains(var); }
		public double getValue() { return m_c.getValue() != 0. ? m_a.getValue() : m_b.getValue(); }
	}
}
