package parser;

/**
 * Function codes 29 to 52 below are the ids this syntax adds to the parsed function set; each one
 * passed to addFunction must stay within LAST_KNOWN_FUNCTION.
 */
public class CASSyntax extends DefaultSyntax {

	/** The function lim(func, var, term) */
	public static final int LIMIT_FUNCTION = 29;
	/** The functions der and diff */
	public static final int DERIVATIVE_FUNCTION = 30;
	/** The function int(func, var, lower, upper) */
	public static final int INTEGRAL_FUNCTION = 31;
	/** The solve function */
	public static final int SOLVE_FUNCTION = 32;
	/** The expand function */
	public static final int EXPAND_FUNCTION = 33;
	/** The factor function */
	public static final int FACTOR_FUNCTION = 34;
	/** The simplify function */
	public static final int SIMPLIFY_FUNCTION = 35;
	/** The function gcd(a, b) */
	public static final int GCD_FUNCTION = 36;
	/** The function lcm(a, b) */
	public static final int LCM_FUNCTION = 37;
	/** The function Dimension(matrix): Size(matrix) or Dim(matrix) */
	public static final int DIM_FUNCTION = 38;
	/** The function Identity(n): Id(n) */
	public static final int ID_FUNCTION = 39;
	/** The function Transpose(matrix): Tr(matrix) */
	public static final int TRANSPOSE_FUNCTION = 40;
	/** The function inverse(matrix): inv(matrix) */
	public static final int INVERSE_FUNCTION = 41;
	/** The function Determinant(m): Det(m) */
	public static final int DET_FUNCTION = 42;
	/** The function row, taking two arguments */
	public static final int ROW_FUNCTION = 43;
	/** The function col, taking two arguments */
	public static final int COL_FUNCTION = 44;
	/** The function matrix, taking a variable number of arguments */
	public static final int MATRIX_FUNCTION = 45;
	/** The function ans(n) */
	public static final int ANSWER_FUNCTION = 46;
	/** The function complex(re, im) */
	public static final int COMPLEX_FUNCTION = 47;
	/** The function conjugate(z): conj(z) */
	public static final int CONJUGATE_FUNCTION = 48;
	/** The function real(z) */
	public static final int REAL_PART_FUNCTION = 49;
	/** The function imag(z) */
	public static final int IMAGINARY_PART_FUNCTION = 50;
	/** The function piecewise, taking a variable number of arguments */
	public static final int PIECEWISE_FUNCTION = 51;
	/** The function parametric, taking a variable number of arguments */
	public static final int PARAMETRIC_FUNCTION = 52;

	/**
	 * Must equal the highest function code above (PARAMETRIC_FUNCTION). getKnownFunctionCount
	 * reports it, so raise it whenever a new code is appended.
	 */
	public static final int LAST_KNOWN_FUNCTION = 52;

	public CASSyntax() {

		// "AT" and "@" are two spellings of the same evaluate-at operator; both keys map to
		// EVAL_AT.
		setBinaryOperatorKey("AT", EVAL_AT);
		setBinaryOperatorKey("@", EVAL_AT);
		// Priority 0 is the value passed for EVAL_AT; other operators' priorities are not set
		// here.
		setBinaryOperatorPriority(EVAL_AT, 0);
		setConstantKey("I", CONSTANT_I);
		
		addFunction(new KnownFunction("lim", 3, LIMIT_FUNCTION, true));
		addFunction(new DFunction("der"));
		addFunction(new DFunction("diff"));
		addFunction(new KnownFunction("int", 4, INTEGRAL_FUNCTION, true));
		addFunction(new SolveFunction());
		addFunction(new ExpandFunction());
		addFunction(new FactorFunction());
		addFunction(new SimplifyFunction());
		addFunction(new KnownFunction("gcd", 2, GCD_FUNCTION, true));
		addFunction(new KnownFunction("lcm", 2, LCM_FUNCTION, true));
		// size and dim share DIM_FUNCTION, so both names reach the same handling.
		addFunction(new KnownFunction("size", 1, DIM_FUNCTION, true));
		addFunction(new KnownFunction("dim", 1, DIM_FUNCTION, true));
		addFunction(new KnownFunction("id", 1, ID_FUNCTION, false));
		addFunction(new KnownFunction("tr", 1, TRANSPOSE_FUNCTION, true));
		addFunction(new KnownFunction("inv", 1, INVERSE_FUNCTION, true));
		addFunction(new KnownFunction("det", 1, DET_FUNCTION, true));
		addFunction(new KnownFunction("row", 2, ROW_FUNCTION, true));
		addFunction(new KnownFunction("col", 2, COL_FUNCTION, true));
		// An arity of -1 marks a function taking a variable number of arguments, as with matrix,
		// parametric and piecewise.
		addFunction(new KnownFunction("matrix", -1, MATRIX_FUNCTION, true));
		addFunction(new KnownFunction("ans", 1, ANSWER_FUNCTION, false));
		addFunction(new KnownFunction("complex", 2, COMPLEX_FUNCTION, true));
		addFunction(new KnownFunction("real", 1, REAL_PART_FUNCTION, true));
		addFunction(new KnownFunction("imag", 1, IMAGINARY_PART_FUNCTION, true));
		addFunction(new KnownFunction("conj", 1, CONJUGATE_FUNCTION, true));
		addFunction(new KnownFunction("parametric", -1, PARAMETRIC_FUNCTION, true));
		addFunction(new PiecewiseFunction("piecewise", -1, PIECEWISE_FUNCTION, true));

	}

	public int getKnownFunctionCount() {
		return LAST_KNOWN_FUNCTION;
	}

	/**
	 * Accepts the single character "?" as an identifier in addition to whatever the default syntax
	 * allows.
	 */
	public boolean isValidIdentifier(String identifier) {
		if (identifier.length() == 1 && identifier.charAt(0) == '?') {
			return true;
		}
		return super.isValidIdentifier(identifier);
	}
}
