// Stand-in for the outside formula library jv.thirdParty.expr (a small expression parser
// and evaluator shipped with the original viewer library, not in this tree): a recursive
// descent parser of formulas such as "sin(u)*cos(v)", "x^2+y^2", "-2.5e-1*(t+pi)".
package jv.thirdParty.expr;

/**
 * Parser of formulas. Grammar, from lowest to highest precedence:
 * <pre>
 * expr       = orExpr
 * orExpr     = andExpr { "or" andExpr }
 * andExpr    = compare { "and" compare }
 * compare    = sum [ ("<" | "<=" | ">" | ">=" | "=" | "<>") sum ]
 * sum        = product { ("+" | "-") product }
 * product    = unary { ("*" | "/") unary }
 * unary      = ("-" | "+") unary | "not" unary | power
 * power      = primary [ ("^" | "**") unary ]          (right associative)
 * primary    = number | name | name "(" expr { "," expr } ")" | "(" expr ")"
 * </pre>
 * Functions of one argument: sin cos tan cot asin acos atan sinh cosh tanh exp log ln log10
 * sqrt abs floor ceil round sign sgn; of two: atan2 min max pow; if(c,a,b). Any other name
 * is a variable, see Variable.make; pi and e are preset.
 */
public class Parser {
	private final String	m_text;
	private int				m_pos;

	private Parser(String text) {
		m_text = text;
		m_pos = 0;
	}
	/** Parse a formula into an expression tree. */
	public static Expr parse(String text) throws Syntax_error {
		if (text == null)
			throw new Syntax_error("missing expression");
		Parser p = new Parser(text);
		Expr e = p.parseOr();
		p.skipBlanks();
		if (p.m_pos < text.length())
			throw p.error("unexpected '"+text.charAt(p.m_pos)+"'");
		return e;
	}

	private Syntax_error error(String msg) {
		return new Syntax_error(msg+" at position "+m_pos+" in \""+m_text+"\"");
	}
	private void skipBlanks() {
		while (m_pos < m_text.length() && Character.isWhitespace(m_text.charAt(m_pos)))
			m_pos++;
	}
	/** Consume the operator if the text continues with it. */
	private boolean accept(String op) {
		skipBlanks();
		if (!m_text.startsWith(op, m_pos))
			return false;
		// a word operator must not be the beginning of a longer name
		if (Character.isLetter(op.charAt(0))) {
			int end = m_pos+op.length();
			if (end < m_text.length() && isNameChar(m_text.charAt(end)))
				return false;
		}
		m_pos += op.length();
		return true;
	}
	private static boolean isNameChar(char c) {
		return Character.isLetterOrDigit(c) || c == '_';
	}

	private Expr parseOr() throws Syntax_error {
		Expr e = parseAnd();
		while (accept("or"))
			e = new Expr.Binary("or", e, parseAnd());
		return e;
	}
	private Expr parseAnd() throws Syntax_error {
		Expr e = parseCompare();
		while (accept("and"))
			e = new Expr.Binary("and", e, parseCompare());
		return e;
	}
	private Expr parseCompare() throws Syntax_error {
		Expr e = parseSum();
		String[] ops = {"<=", ">=", "<>", "<", ">", "="};
		for (int i=0; i<ops.length; i++)
			if (accept(ops[i]))
				return new Expr.Binary(ops[i], e, parseSum());
		return e;
	}
	private Expr parseSum() throws Syntax_error {
		Expr e = parseProduct();
		while (true) {
			if (accept("+"))
				e = new Expr.Binary("+", e, parseProduct());
			else if (accept("-"))
				e = new Expr.Binary("-", e, parseProduct());
			else
				return e;
		}
	}
	private Expr parseProduct() throws Syntax_error {
		Expr e = parseUnary();
		while (true) {
			if (accept("*"))
				e = new Expr.Binary("*", e, parseUnary());
			else if (accept("/"))
				e = new Expr.Binary("/", e, parseUnary());
			else
				return e;
		}
	}
	private Expr parseUnary() throws Syntax_error {
		if (accept("-"))
			return new Expr.Unary("neg", parseUnary());
		if (accept("+"))
			return parseUnary();
		if (accept("not"))
			return new Expr.Unary("not", parseUnary());
		return parsePower();
	}
	private Expr parsePower() throws Syntax_error {
		Expr base = parsePrimary();
		if (accept("^") || accept("**"))
			return new Expr.Binary("^", base, parseUnary());
		return base;
	}
	private Expr parsePrimary() throws Syntax_error {
		skipBlanks();
		if (m_pos >= m_text.length())
			throw error("unexpected end of expression");
		char c = m_text.charAt(m_pos);
		if (c == '(') {
			m_pos++;
			Expr e = parseOr();
			if (!accept(")"))
				throw error("missing ')'");
			return e;
		}
		if (Character.isDigit(c) || c == '.')
			return parseNumber();
		if (Character.isLetter(c) || c == '_') {
			int start = m_pos;
			while (m_pos < m_text.length() && isNameChar(m_text.charAt(m_pos)))
				m_pos++;
			String name = m_text.substring(start, m_pos);
			skipBlanks();
			if (m_pos < m_text.length() && m_text.charAt(m_pos) == '(') {
				m_pos++;
				java.util.Vector args = new java.util.Vector();
				args.addElement(parseOr());
				while (accept(","))
					args.addElement(parseOr());
				if (!accept(")"))
					throw error("missing ')' after arguments of "+name);
				return makeFunction(name, args);
			}
			return Variable.make(name);
		}
		throw error("unexpected '"+c+"'");
	}
	private Expr parseNumber() throws Syntax_error {
		int start = m_pos;
		int len = m_text.length();
		while (m_pos < len && Character.isDigit(m_text.charAt(m_pos)))
			m_pos++;
		if (m_pos < len && m_text.charAt(m_pos) == '.') {
			m_pos++;
			while (m_pos < len && Character.isDigit(m_text.charAt(m_pos)))
				m_pos++;
		}
		// exponent only if digits follow, so that "2e" stays a product
		if (m_pos < len && (m_text.charAt(m_pos) == 'e' || m_text.charAt(m_pos) == 'E')) {
			int p = m_pos+1;
			if (p < len && (m_text.charAt(p) == '+' || m_text.charAt(p) == '-'))
				p++;
			if (p < len && Character.isDigit(m_text.charAt(p))) {
				while (p < len && Character.isDigit(m_text.charAt(p)))
					p++;
				m_pos = p;
			}
		}
		String num = m_text.substring(start, m_pos);
		if (num.equals("."))
			throw error("malformed number");
		try {
			return new Expr.Const(Double.parseDouble(num));
		} catch (NumberFormatException e) {
			throw error("malformed number "+num);
		}
	}
	private Expr makeFunction(String name, java.util.Vector args) throws Syntax_error {
		int n = args.size();
		switch (name) {
		case "sin": case "cos": case "tan": case "cot": case "asin": case "acos": case "atan":
		case "sinh": case "cosh": case "tanh": case "exp": case "log": case "ln": case "log10":
		case "sqrt": case "abs": case "floor": case "ceil": case "round": case "sign": case "sgn":
			if (n != 1)
				throw error(name+" takes one argument");
			return new Expr.Unary(name, (Expr)args.elementAt(0));
		case "atan2": case "min": case "max": case "pow":
			if (n != 2)
				throw error(name+" takes two arguments");
			return new Expr.Binary(name, (Expr)args.elementAt(0), (Expr)args.elementAt(1));
		case "if":
			if (n != 3)
				throw error("if takes three arguments");
			return new Expr.If((Expr)args.elementAt(0), (Expr)args.elementAt(1), (Expr)args.elementAt(2));
		default:
			throw error("unknown function "+name);
		}
	}
}
