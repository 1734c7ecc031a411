/*
 * Evaluates expressions over plain doubles. Literals, parameters and constants become Double
 * values, and the operator and function methods read Number operands and mostly return new Double
 * results. Truth is numeric throughout: comparisons and logical operators return the shared
 * TRUE_DOUBLE or FALSE_DOUBLE, and isTrue treats any nonzero value as true. The public degrees
 * flag sets the angle unit for the trigonometric functions, and resultCallback must be set before
 * the answer function is evaluated. Aggregate functions go through MultiParmOp, which folds
 * arguments, including nested arrays, with the step MultiOperation picks for a key. Function keys
 * not handled here, and argument shapes a case rejects with break, go to the function's own
 * computeFunction.
 */
package parser;

import Stat.Probability;
import Stat.Stat_2;

import parser.node.Node;
import parser.node.VectorNode;

public class DoubleInterpreter implements Interpreter {
  public DoubleInterpreter () {}
  /**
   * Read only by getConstantValue, when the imaginary-unit constant is requested.
   */
  public boolean complex = false;
  /**
   * When true, sin, cos and tan convert their argument from degrees to radians, and acos, asin and
   * atan convert their result back to degrees; when false, both use radians.
   */
  public boolean degrees = true;
  /**
   * Returned as is by getParameters. Nothing in this class assigns it, so it stays null until a
   * caller sets it.
   */
  public Object [] parameters;
  /**
   * Needed only by the answer function, which throws IllegalArgumentException while this is null.
   */
  public ResultInterface resultCallback = null;
  
  public Syntax getSyntax () {
    return new DefaultSyntax ();
  }
  
  public Object [] getParameters () {
    return parameters;
  }
  
  /**
   * Returns the value's toString text, or an empty string for null.
   */
  public String nodeToString (Object e) {
    if (e != null) {
      if (e instanceof Double && Node.nf != null) Node.nf.format(e);
      return e.toString();
    }
    return "";
  }
  
  /**
   * Shared instances that every comparison and logical operator returns. Callers should test
   * results with isTrue or by value rather than by identity, because other code paths build equal
   * values with new Double.
   */
  public final static Double FALSE_DOUBLE = new Double (0.);
  public final static Double TRUE_DOUBLE = new Double (1.);
  private final static Double PI_DOUBLE  = new Double (3.14159265358979323846);
  private final static Double E_DOUBLE   = new Double (2.71828182845904523536);

  
  /**
   * A Double is returned as is and any other Number is widened to a new Double. A Boolean is
   * passed through unchanged, so it is not turned into 0 or 1 here. Anything else, including null,
   * throws.
   */
  public Object getLiteralValue (Object litteral) {
    if (litteral instanceof Double) return litteral;
    else if (litteral instanceof Number) return new Double (((Number) litteral).doubleValue ());
    else if (litteral instanceof Boolean) return litteral;
    throw new IllegalArgumentException ("Literal " + litteral + " not an instance of Number");
  }

  /**
   * Unlike getLiteralValue, this accepts only Numbers, so a Boolean parameter throws.
   */
  public Object getParameterValue (Object parameter) {
  if (parameter instanceof Double) return parameter;
  else if (parameter instanceof Number) return new Double (((Number) parameter).doubleValue ());
    throw new IllegalArgumentException ("(getParameterValue) Parameter " + parameter + " not an instance of Number");
  }
  
  /**
   * Maps each recognised constant key to its Double. Keys are compared with equals on the Syntax
   * constant, so a null key reaches the final throw instead of failing with a
   * NullPointerException.
   */
  public Object getConstantValue (Object constantKey) {
    if (Syntax.CONSTANT_PI.equals (constantKey)) return PI_DOUBLE;
    if (Syntax.CONSTANT_E.equals (constantKey)) return E_DOUBLE;
	if (Syntax.CONSTANT_FALSE.equals (constantKey)) return FALSE_DOUBLE;
    if (Syntax.CONSTANT_TRUE.equals (constantKey)) return TRUE_DOUBLE;
    // Creates a new Double on each call, unlike the shared pi, e, true and false instances.
    if (Syntax.CONSTANT_INFINITY.equals (constantKey)) return new Double (Double.POSITIVE_INFINITY);
    if (Syntax.CONSTANT_I.equals (constantKey) & ! complex) throw new IllegalArgumentException ("Complex numbers required.");
    throw new IllegalArgumentException ("Constant key " + constantKey + " not implemented");
  }

  /**
   * The operand must be a Number even for logical NOT. POSITIVE returns the operand object itself,
   * so an Integer stays an Integer.
   */
  public Object getUnaryOperatorValue (Object unaryOperatorKey, Object operand) {
    if (! (operand instanceof Number)) {
      throw new IllegalArgumentException ("Operand " + operand + " not an instance of Number");
    }
    double d = ((Number) operand).doubleValue();
    if (unaryOperatorKey.equals (Syntax.OPPOSITE)) return new Double (-d);
    if (unaryOperatorKey.equals (Syntax.POSITIVE)) return operand;
    if (unaryOperatorKey.equals (Syntax.LOGICAL_NOT)) return isTrue (operand) ? FALSE_DOUBLE : TRUE_DOUBLE;
    // Bitwise NOT works on the long value and needs an integral operand: 5 gives ~5 = -6, while
    // 5.5 throws.
    if (unaryOperatorKey.equals (Syntax.BITWISE_NOT)) {
      if (Math.floor (d) != d) throw new IllegalArgumentException ("Operator operand not an integer"); 
      return new Double (~ ((Number) operand).longValue ());
    }
    throw new IllegalArgumentException ("Unary operator key " + unaryOperatorKey + " not implemented");
  }
  
  /**
   * Delegates directly to getBinaryValue, which holds the operator logic.
   */
  public Object getBinaryOperatorValue (Object binaryOperatorKey, Object operand1, Object operand2) {
   return getBinaryValue (binaryOperatorKey, operand1, operand2);
  }
  
	  /**
	   * Both operands are read as doubles first. Arithmetic, comparison and logical operators are
	   * tested before the integrality checks, so only the bit operators further down reject a
	   * fractional operand.
	   */
	  public Object getBinaryValue (Object binaryOperatorKey, Object operand1, Object operand2) {
	    if (! (operand1 instanceof Number)) throw new IllegalArgumentException ("Operand " + operand1 + " not an instance of Number");
	    if (! (operand2 instanceof Number)) throw new IllegalArgumentException ("Operand " + operand2 + " not an instance of Number");
	    double d1 = ((Number) operand1).doubleValue();
	    double d2 = ((Number) operand2).doubleValue();
	    if (binaryOperatorKey.equals (Syntax.ADD)) return new Double (d1 + d2);
	    if (binaryOperatorKey.equals (Syntax.SUBTRACT)) return new Double (d1 - d2);
	    if (binaryOperatorKey.equals (Syntax.MULTIPLY)) {
	      return new Double (d1 * d2);
	    }
	    if (binaryOperatorKey.equals (Syntax.DIVIDE)) {
	      // Double division does not throw on a zero divisor: 1/0 gives Infinity and 0/0 gives
	      // NaN.
	      return new Double (d1 / d2);
	    }
	    if (binaryOperatorKey.equals (Syntax.POWER)) return new Double (Math.pow (d1, d2));
	    if (binaryOperatorKey.equals (Syntax.MODULO)) {
	      // Result takes the sign of the divisor. For d1=-7, d2=3: (long)(-7/3) = -2, so div = -7+6
	      // = -1, then the signs differ so div becomes -1+3 = 2; a zero div stays 0. REMAINDER below
	      // keeps the sign of the dividend instead (-7 % 3 = -1).
	      double div = d1 - d2 * (long) (d1 / d2);
	      if (div != 0 && ((d1 < 0 && d2 > 0) || (d1 > 0 && d2 < 0))) div += d2;
	      return new Double (div);
	    }
	    // Java's floating-point %, whose result keeps the sign of the dividend.
	    if (binaryOperatorKey.equals (Syntax.REMAINDER)) return new Double (d1 % d2);
	    // Comparisons follow IEEE rules, so any comparison with NaN gives FALSE_DOUBLE except
	    // DIFFERENT, which gives TRUE_DOUBLE.
	    if (binaryOperatorKey.equals (Syntax.EQUAL)) return d1 == d2 ? TRUE_DOUBLE : FALSE_DOUBLE;
	    if (binaryOperatorKey.equals (Syntax.DIFFERENT)) return d1 != d2 ? TRUE_DOUBLE : FALSE_DOUBLE;
	    if (binaryOperatorKey.equals (Syntax.GREATER_OR_EQUAL)) return d1 >= d2 ? TRUE_DOUBLE : FALSE_DOUBLE;
	    if (binaryOperatorKey.equals (Syntax.LESS_OR_EQUAL)) return d1 <= d2 ? TRUE_DOUBLE : FALSE_DOUBLE;
	    if (binaryOperatorKey.equals (Syntax.GREATER)) return d1 > d2 ? TRUE_DOUBLE : FALSE_DOUBLE;
	    if (binaryOperatorKey.equals (Syntax.LESS)) return d1 < d2 ? TRUE_DOUBLE : FALSE_DOUBLE;
	    // Both operands are always evaluated by isTrue before this method is called, so there is
	    // no short-circuit of operand evaluation. Only the truth of each value matters: 2 OR 0
	    // gives 1.
	    if (binaryOperatorKey.equals (Syntax.LOGICAL_OR)) return ! isTrue (operand1) && ! isTrue (operand2) ? FALSE_DOUBLE : TRUE_DOUBLE;
	    if (binaryOperatorKey.equals (Syntax.LOGICAL_AND)) return isTrue (operand1) && isTrue (operand2) ? TRUE_DOUBLE : FALSE_DOUBLE;
	    if (binaryOperatorKey.equals (Syntax.LOGICAL_XOR)) return isTrue (operand1) && ! isTrue (operand2) || ! isTrue (operand1) && isTrue (operand2) ? TRUE_DOUBLE : FALSE_DOUBLE;
	    // From here on only the bit operators remain, so both operands must be whole numbers. For
	    // example, 6.0 & 3.0 gives 2, while 6.5 & 3 throws.
	    if (Math.floor (d1) != d1) throw new IllegalArgumentException ("Operand " + operand1 + " of bit operator not an integer"); 
	    if (Math.floor (d2) != d2) throw new IllegalArgumentException ("Operand " + operand2 + " of bit operator not an integer"); 
	    if (binaryOperatorKey.equals (Syntax.BITWISE_OR)) return new Double (((long) d1) | ((long) d2));
	    if (binaryOperatorKey.equals (Syntax.BITWISE_XOR)) return new Double (((long) d1) ^ ((long) d2));
	    if (binaryOperatorKey.equals (Syntax.BITWISE_AND)) return new Double (((long) d1) & ((long) d2));
	    // Java shifts a long by the low six bits of the count only, so 1 << 65 gives 2, not 0.
	    if (binaryOperatorKey.equals (Syntax.SHIFT_LEFT)) return new Double (((long) d1) << ((long) d2));
	    if (binaryOperatorKey.equals (Syntax.SHIFT_RIGHT)) return new Double (((long) d1) >> ((long) d2));
	    if (binaryOperatorKey.equals (Syntax.SHIFT_RIGHT_0)) return new Double (((long) d1) >>> ((long) d2));
	    throw new IllegalArgumentException ("Binary operator key " + binaryOperatorKey + " not implemented");
	  }
  
  /**
   * Rejects a non-Number before any key is tested. Most branches map to a single java.lang.Math
   * call, so out-of-domain input gives NaN instead of throwing: ln(-1) and sqrt(-4) are both NaN.
   */
  public Object getCommonFunctionValue (Object commonFunctionKey, Object param) {
    if (! (param instanceof Number)) {
      throw new IllegalArgumentException ("(getCommonFunctionValue) Parameter " + param + " not an instance of Number");
    }
    double d = ((Number) param).doubleValue();
    if (commonFunctionKey.equals (Syntax.FUNCTION_LN)) return new Double (Math.log (d));
    // Base-10 logarithm computed as ln(d)/ln(10). For 1000 the result is about 3, subject to
    // floating-point rounding.
    if (commonFunctionKey.equals (Syntax.FUNCTION_LOG)) return new Double (Math.log (d) / Math.log (10));
    if (commonFunctionKey.equals (Syntax.FUNCTION_EXP)) return new Double (Math.exp (d));
    if (commonFunctionKey.equals (Syntax.FUNCTION_SQR)) return new Double (d * d);
    if (commonFunctionKey.equals (Syntax.FUNCTION_SQRT)) return new Double (Math.sqrt(d));
    if (commonFunctionKey.equals (Syntax.FUNCTION_COS)) {
      // In degree mode the argument is scaled by pi/180 first, so cos(60) gives about 0.5. In
      // radian mode cos(60) is computed directly.
      return degrees ? new Double (Math.cos (d * Math.PI / 180.)) : new Double (Math.cos (d));
    }
    if (commonFunctionKey.equals (Syntax.FUNCTION_SIN)) {
      return degrees ? new Double (Math.sin (d * Math.PI / 180.)) : new Double (Math.sin (d));
    }
    if (commonFunctionKey.equals (Syntax.FUNCTION_TAN)) {
      return degrees ? new Double (Math.tan (d * Math.PI / 180.)) : new Double (Math.tan (d));
    }
    // The inverse functions scale their result, not their argument: acos(0) gives 90 in degree
    // mode and about 1.5708 in radian mode.
    if (commonFunctionKey.equals (Syntax.FUNCTION_ACOS)) return new Double (Math.acos (d) * (degrees ? 180. / Math.PI : 1.));
    if (commonFunctionKey.equals (Syntax.FUNCTION_ASIN)) return new Double (Math.asin (d) * (degrees ? 180. / Math.PI : 1.));
    if (commonFunctionKey.equals (Syntax.FUNCTION_ATAN)) return new Double (Math.atan (d) * (degrees ? 180. / Math.PI : 1.));
    // The hyperbolic functions are built from exp and ignore the degrees flag. For large |d|, tanh
    // can become Infinity/Infinity and give NaN.
    if (commonFunctionKey.equals (Syntax.FUNCTION_COSH)) return new Double ((Math.exp (d)+Math.exp (-d))/2.);
    if (commonFunctionKey.equals (Syntax.FUNCTION_SINH)) return new Double ((Math.exp (d)-Math.exp (-d))/2.);
    if (commonFunctionKey.equals (Syntax.FUNCTION_TANH)) return new Double ((Math.exp (d)-Math.exp (-d))/(Math.exp (d)+Math.exp (-d)));
    // Truncates toward zero through longValue: -2.7 gives -2, while FLOOR gives -3.
    if (commonFunctionKey.equals (Syntax.FUNCTION_INTEGER)) return new Double (((Number) param).longValue ());
    if (commonFunctionKey.equals (Syntax.FUNCTION_FLOOR)) return new Double (Math.floor (d));
    if (commonFunctionKey.equals (Syntax.FUNCTION_CEIL)) return new Double (Math.ceil (d));
    // rint rounds halves to the even neighbour, so 2.5 gives 2 and 3.5 gives 4.
    if (commonFunctionKey.equals (Syntax.FUNCTION_ROUND)) return new Double(Math.rint(d));
    if (commonFunctionKey.equals (Syntax.FUNCTION_ABS)) return new Double (Math.abs (d));
    if (commonFunctionKey.equals (Syntax.FUNCTION_OPPOSITE)) return new Double (-d);
    if (commonFunctionKey.equals (Syntax.FUNCTION_NOT)) return isTrue (param) ? FALSE_DOUBLE : TRUE_DOUBLE;
    throw new IllegalArgumentException ("Common function key " + commonFunctionKey + " not implemented");
  }
  
  /**
   * Both branch values have already been computed by the caller. Only the condition's truth
   * decides which one is returned.
   */
  public Object getConditionValue (Object paramIf, Object paramThen, Object paramElse) {
    return isTrue (paramIf) ? paramThen : paramElse;
  }
  
  /**
   * Any nonzero value is true, and this includes NaN, because NaN != 0 holds. A non-Number such as
   * a Boolean throws.
   */
  public boolean isTrue (Object condition) {
    if (! (condition instanceof Number)) throw new IllegalArgumentException ("Condition " + condition + " not an instance of Number");
    return ((Number) condition).doubleValue() != 0;
  }
  
  public boolean supportsRecursiveCall() {
	  return true;
  }
  
  /**
   * Known function keys are handled by the switch. A case either returns a value or breaks when
   * the argument count or types do not match. Each break, and every function that is not a
   * KnownFunction, ends in computeFunction.
   */
  public Object getFunctionValue (Function function, Object [] parameters, boolean recursiveCall) {
	  if (function instanceof KnownFunction) {
		  switch (((KnownFunction) function).key) {
		  case DefaultSyntax.ROOT_FUNCTION: {
			  // Computes the nth root as a^(1/n) from (value, n). Both arguments must be Double
			  // instances, so Integer arguments fall through to computeFunction. For example,
			  // root(27, 3) gives 27^(1/3), about 3.
			  if (parameters.length == 2 && parameters [0] instanceof Double && parameters [1] instanceof Double) return new Double (Math.pow (((Double) parameters [0]).doubleValue(), 1. / ((Double) parameters [1]).doubleValue()));
			  else break;
		  }
		  case DefaultSyntax.SUMMATION_FUNCTION:
		  case DefaultSyntax.PRODUCT_FUNCTION: {
			  // sum (key 1) or product (key 2) over array arguments
			  if (parameters [0] instanceof Object[]) return MultiParmOp (((KnownFunction) function).key, parameters, ((KnownFunction) function).key == DefaultSyntax.SUMMATION_FUNCTION ? 0 : 1);
			  break;
		  }
		  // Mean as sum divided by count, both from MultiParmOp. No arguments give 0/0, which is
		  // NaN.
		  case DefaultSyntax.AVERAGE_FUNCTION: return new Double (MultiParmOp (DefaultSyntax.SUMMATION_FUNCTION, parameters, 0).doubleValue() / MultiParmOp (DefaultSyntax.COUNT_FUNCTION, parameters, 0).doubleValue());
		  case DefaultSyntax.STDEV_FUNCTION: {
			  // Sample standard deviation from count n, sum of squares (collected with the STDEV
			  // key) and sum: sqrt((n·Σx² − (Σx)²)/(n(n−1))). For 1, 2, 3: n=3, Σx²=14, Σx=6, so
			  // (42−36)/6 = 1 and the result is 1.
			  double n = MultiParmOp (DefaultSyntax.COUNT_FUNCTION, parameters, 0);
		  return new Double (Math.sqrt ((n * MultiParmOp (DefaultSyntax.STDEV_FUNCTION, parameters, 0).doubleValue() - Math.pow (MultiParmOp (DefaultSyntax.SUMMATION_FUNCTION, parameters, 0).doubleValue(), 2)) / (n * (n - 1))));
		  }
		  case CASSyntax.PIECEWISE_FUNCTION: {
			  // Arguments are read as (value, condition) pairs. The first pair whose condition
			  // equals exactly 1 wins, and an odd trailing argument is the default. If nothing
			  // matches, the result is NaN. For example, (a, 0, b, 1, c) returns b and (a, 0, c)
			  // returns c.
			  Object cr = new Double (Double.NaN);
			  boolean fc = true;
			  for (int i = 1; ((i < parameters.length) && fc); i += 2) if (parameters [i] instanceof Number && ((Number) parameters [i]).doubleValue() == 1) {
				  cr = parameters [i - 1];
				  fc = false;
			  }
			  if (fc && (parameters.length & 1) == 1) cr = parameters [parameters.length - 1];
			  return cr;
			  }
		  case DefaultSyntax.MAXIMUM_FUNCTION: return MultiParmOp (DefaultSyntax.MAXIMUM_FUNCTION, parameters, Double.NEGATIVE_INFINITY);
		  case DefaultSyntax.MINIMUM_FUNCTION: return MultiParmOp (DefaultSyntax.MINIMUM_FUNCTION, parameters, Double.POSITIVE_INFINITY);
		  case DefaultSyntax.COUNT_FUNCTION: return MultiParmOp (DefaultSyntax.COUNT_FUNCTION, parameters, 0.);
		  case DefaultSyntax.REGRESSION_FUNCTION: {
			  // Uses the static regression last stored in Stat_2. If none is stored, or the
			  // argument is not a Number, it breaks to computeFunction.
			  if (parameters [0] instanceof Number && Stat_2.lastRegCalc != null) {  
				  return new Double (Stat_2.lastRegCalc.yHat(((Number) parameters [0]).doubleValue()));
			  } else break;
			  }
		  case DefaultSyntax.BINOMIAL_PDF: {
			  // Argument order is (n, p, r). The result is the difference of Probability.binomial
			  // at r and r−1, and at r=0 only the first term is used. If r lies outside 0..n the
			  // result is NaN instead of a break.
			  if (parameters.length != 3) return new Double (Double.NaN);
			  double dr = ((Number) parameters [2]).doubleValue ();
			  int ir = ((Number) parameters [2]).intValue ();
			  double dn = ((Number) parameters [0]).doubleValue ();
			  int in = ((Number) parameters [0]).intValue ();
			  double dp = ((Number) parameters [1]).doubleValue ();
			  if (! (dr >= 0 && dr <= dn)) return new Double (Double.NaN);
			  double rv = Probability.binomial (ir, in, dp);
			  if (ir != 0) rv = rv - Probability.binomial (ir - 1, in, dp);
			  return new Double (rv);
		  }
		  case DefaultSyntax.BINOMIAL_CDF: {
			  if (parameters.length != 3) break;
			  // Same (n, p, r) order as above, but passed to Probability.binomial in the order (r,
			  // n, p).
			  return new Double (Probability.binomial (((Number) parameters [2]).intValue(), ((Number) parameters [0]).intValue(), ((Number) parameters [1]).doubleValue()));
		  }
		  case DefaultSyntax.CHISQ_PDF: {
			  if (parameters.length != 2) break;
			  return new Double (Probability.chiSquarePDF(((Number) parameters [0]).doubleValue(), ((Number) parameters [1]).doubleValue()));
		  }
		  case DefaultSyntax.CHISQ_CDF: {
			// Three arguments (lower, upper, df) give the difference of Probability.chiSquare(df,
			// upper) and Probability.chiSquare(df, lower). Two arguments (x, df) give the single
			// call.
			if (parameters.length == 3)
				 return new Double (Probability.chiSquare (((Number) parameters [2]).doubleValue(), ((Number) parameters [1]).doubleValue()) - Probability.chiSquare (((Number) parameters [2]).doubleValue(), ((Number) parameters [0]).doubleValue()));
			else if (parameters.length == 2) return new Double (Probability.chiSquare (((Number) parameters [1]).doubleValue(), ((Number) parameters [0]).doubleValue()));
			else break;
		  }
		  case DefaultSyntax.T_PDF: {
				if (parameters.length == 2) return new Double (Probability.tPDF(((Number) parameters [0]).doubleValue(), ((Number) parameters [1]).doubleValue()));
				else break;
		  }
		  case DefaultSyntax.T_CDF: {
			// Same argument layout as the chi-square case: (lower, upper, df) or (x, df).
			if (parameters.length == 3)
				 return new Double (Probability.studentT (((Number) parameters [2]).doubleValue(), ((Number) parameters [1]).doubleValue()) - Probability.studentT (((Number) parameters [2]).doubleValue(), ((Number) parameters [0]).doubleValue()));
			else if (parameters.length == 2) return new Double (Probability.studentT (((Number) parameters [1]).doubleValue(), ((Number) parameters [0]).doubleValue()));
			else break;
		  }
		  case DefaultSyntax.INV_T: {
			  // The second argument is truncated to int before it is passed on.
			  if (parameters.length == 2) return new Double (Probability.studentTInverse (((Number) parameters [0]).doubleValue(), ((Number) parameters [1]).intValue()));
			  else break;
		  }
		  case DefaultSyntax.NORMAL_PDF: {
			  // Arguments are (x, mean, sd). With two arguments sd defaults to 1, and with one
			  // argument mean is 0 and sd is 1. They are reordered to normalPDF(mean, sd, x).
			  if (parameters.length == 3) return new Double (Probability.normalPDF(((Number) parameters [1]).doubleValue(), ((Number) parameters [2]).doubleValue(), ((Number) parameters [0]).doubleValue()));
			  else if (parameters.length == 2) return new Double (Probability.normalPDF(((Number) parameters [1]).doubleValue(), 1., ((Number) parameters [0]).doubleValue()));
			  else if (parameters.length == 1) return new Double (Probability.normalPDF(0, 1, ((Number) parameters [0]).doubleValue()));
			  else break;
		  }
		  case DefaultSyntax.NORMAL_CDF: {
			// Arguments are (lower, upper, mean, sd) or (x, mean, sd). The sd is squared before it
			// is passed as the second argument of Probability.normal. With two arguments (x, mean)
			// that slot gets 1, and with one argument mean is 0.
			if (parameters.length == 4)
				 return new Double (Probability.normal (((Number) parameters [2]).doubleValue(), Math.pow(((Number) parameters [3]).doubleValue(), 2), ((Number) parameters [1]).doubleValue()) - Probability.normal (((Number) parameters [2]).doubleValue(), Math.pow(((Number) parameters [3]).doubleValue(), 2), ((Number) parameters [0]).doubleValue()));
			else if (parameters.length == 3) return new Double (Probability.normal (((Number) parameters [1]).doubleValue(), Math.pow(((Number) parameters [2]).doubleValue(), 2), ((Number) parameters [0]).doubleValue()));
			else if (parameters.length == 2) return new Double (Probability.normal (((Number) parameters [1]).doubleValue(), 1., ((Number) parameters [0]).doubleValue()));
			else if (parameters.length == 1) return new Double (Probability.normal (0, 1, ((Number) parameters [0]).doubleValue()));
			else break;		  
		  }
		  case DefaultSyntax.INV_NORMAL: {
			  // Accepts one to three arguments (p, mean, sd) and returns normalInverse(p)·sd +
			  // mean. A missing sd means 1 and a missing mean means 0. For example, (p, 10, 2)
			  // gives 2·z + 10.
			  if (parameters.length > 3 || parameters.length <= 0) break;
			  return new Double (Probability.normalInverse (((Number) parameters [0]).doubleValue()) * (parameters.length <= 2 ? 1. : ((Number) parameters [2]).doubleValue()) + (parameters.length == 1 ? 0. : ((Number) parameters [1]).doubleValue()));
		  }
		  case DefaultSyntax.F_PDF: {
			  // Passes the three arguments through in the same order.
			  if (parameters.length == 3) return new Double (Probability.fPDF(((Number) parameters [0]).doubleValue(), ((Number) parameters [1]).doubleValue(), ((Number) parameters [2]).doubleValue()));
			  else break;
		  }
		  case DefaultSyntax.F_CDF: {
			// Four arguments (lower, upper, d1, d2) give the difference of fCDF at upper and at
			// lower. Three arguments (x, d1, d2) give the single call.
			if (parameters.length == 4)
				 return new Double (Probability.fCDF (((Number) parameters [1]).doubleValue(), ((Number) parameters [2]).doubleValue(), ((Number) parameters [3]).doubleValue()) - Probability.fCDF (((Number) parameters [0]).doubleValue(), ((Number) parameters [2]).doubleValue(), ((Number) parameters [3]).doubleValue()));
			else if (parameters.length == 3) return new Double (Probability.fCDF (((Number) parameters [0]).doubleValue(), ((Number) parameters [1]).doubleValue(), ((Number) parameters [2]).doubleValue()));
			else break;		  
		  }
		  case DefaultSyntax.POISSON_PDF: {
			  // Arguments are (lambda, k), and the result is poisson(k) minus poisson(k−1). The k
			  // argument is truncated to int.
			  if (parameters.length == 2) return new Double(Probability.poisson(((Number) parameters [1]).intValue(), ((Number) parameters [0]).doubleValue()) - Probability.poisson(((Number) parameters [1]).intValue() - 1, ((Number) parameters [0]).doubleValue()));
			  else break;
		  }
		  case DefaultSyntax.POISSON_CDF: {
			  if (parameters.length == 2) return new Double(Probability.poisson(((Number) parameters [1]).intValue(), ((Number) parameters [0]).doubleValue()));
			  else break;		  
		  }
		  case DefaultSyntax.FACTORIAL_FUNCTION: {
		  	  if (parameters [0] instanceof Double && parameters.length == 1) {
		  		  // The Double is truncated to int here. The equality test below then detects
		  		  // whether anything was lost.
		  		  double f = ((Double) parameters [0]).intValue();
		  		  // The factorial applies only when the Double is exactly integral. Negative
		  		  // integers give NaN and 0 gives 1. The product is accumulated in a double.
		  		  if (((Double) parameters [0]).equals(new Double(f))) {
		  			  // Multiplies f by f−1 down to 2: for 4 this is 4·3·2 = 24. For 1 the loop
		  			  // does not run and the result is 1. A fractional input such as 2.5 fails the
		  			  // equality test and breaks to computeFunction.
		  			  if (f > 0) for (double i = f - 1; i > 1; i--) f *= i;
		  			  else if (f != 0) return new Double(Double.NaN);
		  			  else f = 1;
				  return new Double(f);
		  		  }
		  	  }
		  	  break;
		    }
		  case CASSyntax.ANSWER_FUNCTION: {
			  	if (resultCallback == null) throw new IllegalArgumentException("DoubleInterpreter sent answer request.");
			  	// With one numeric argument, that number is truncated and used as the index. Any
			  	// other argument list asks for index 1.
			  	if (parameters.length == 1 && parameters [0] instanceof Number) return resultCallback.getAnswer(((Number) parameters [0]).intValue(), true); 
			  	return resultCallback.getAnswer(1, true);
		  	}
		  case DefaultSyntax.RANDOM_FUNCTION: {
			  // pType records, for each of one or two arguments, whether it is a whole number. It
			  // stays null for other counts, which never read it.
			  boolean [] pType = null;
			  if (parameters.length > 0 && parameters.length < 3) {
				  pType = new boolean [parameters.length];
				  for (int i = 0; i < parameters.length; i++) if (((Number) parameters [i]).intValue() == ((Number) parameters [i]).doubleValue()) {pType [i] = true;} else pType [i] = false;
			  }
			  // With three or more arguments, one of the arguments is returned, chosen by a random
			  // index.
			  if (parameters.length > 2) return parameters [random.RandomNumbers.getRandomInt(0, parameters.length - 1)];
			  else if (parameters.length == 2) {
				  // Two whole-number bounds give an Integer, and any fractional bound gives a
				  // Double between the bounds.
				  if (pType [0] && pType [1]) {
					  return new Integer (random.RandomNumbers.getRandomInt (((Number) parameters [0]).intValue(), ((Number) parameters [1]).intValue()));
				  }
				  else return new Double (random.RandomNumbers.getRandomDouble(((Number) parameters [0]).doubleValue(), ((Number) parameters [1]).doubleValue()));
			  } else if (parameters.length == 1) {
				  int k = ((Number) parameters [0]).intValue();
				  // A negative single argument seeds the generator with its magnitude, then breaks
				  // to computeFunction instead of returning a number.
				  if (k < 0) {random.RandomNumbers.setSeed(-((Number) parameters [0]).longValue()); break;}
				  // A whole k other than 0 or 1 gives an Integer between 1 and k. Otherwise,
				  // including fractional k, the result is a Double between 0 and the argument. No
				  // arguments at all give getRandomDouble().
				  if (pType [0] && k != 0 && k != 1) {
					  return new Integer(random.RandomNumbers.getRandomInt(1, k));
				  } else {
					  return new Double(random.RandomNumbers.getRandomDouble(0, ((Number) parameters [0]).doubleValue()));  
				  }
			  } else return new Double(random.RandomNumbers.getRandomDouble());
			  }
		  case CASSyntax.PARAMETRIC_FUNCTION: {
			  // Wraps each argument in its own one-element VectorNode and adds these in argument
			  // order, so three arguments give a vector of three single-entry vectors.
			  VectorNode vector = new VectorNode();
			  VectorNode col;
			  for (int i = 0; i < parameters.length; i++) {
				  col = new VectorNode();
				  col.addParameter(parameters [i]);
				  vector.addParameter(col);			  
			  }
			  return vector;
		  }
		  }
	  }
    // Reached for every function that is not a KnownFunction, and for every case that breaks.
    return function.computeFunction(this, parameters);
  } 
  
  /**
   * Folds all arguments into one double, starting from initial. Numbers are used directly and
   * strings are parsed. Arrays are walked from last element to first, and nested arrays recurse
   * with the running total as their initial value, so any depth is flattened. Order matters only
   * for floating-point rounding, because each step is commutative.
   */
  private Double MultiParmOp (int key, Object[] parameters, double initial) {
	  double v = initial;
	  for (int i = 0; i < parameters.length; i++) {
		 if (parameters [i] instanceof Number) v = MultiOperation(key, v, ((Number) parameters [i]).doubleValue());
		 else if (parameters [i] instanceof String) {
			 String s = (String) parameters [i];
			 // An empty string is skipped. A non-numeric string throws NumberFormatException
			 // from parseDouble.
			 if (s == null || s.equals("")) continue;
			 else v = MultiOperation(key, v, Double.parseDouble((String) parameters [i]));
		}
	  else if (parameters [i] instanceof Object[]) for (int j = ((Object[]) parameters [i]).length - 1; j >= 0; j--) { 
	  // Array elements that are neither Number, String nor array are skipped without counting.
	  if (((Object[]) parameters [i]) [j] instanceof Number) v = MultiOperation(key, v, ((Number) ((Object[]) parameters [i]) [j]).doubleValue());
	  else if (((Object[]) parameters [i]) [j] instanceof String) v = MultiOperation(key, v, Double.parseDouble((String) ((Object[]) parameters [i]) [j]));
	  else if (((Object[]) parameters [i]) [j] instanceof Object[]) v = MultiParmOp(key, (Object[]) ((Object[])parameters [i]) [j], v);
	  }
	  }
	  return new Double(v);
	  }
	  /**
	   * Single fold step for MultiParmOp. STDEV adds the square of the value, COUNT adds 1
	   * whatever the value is, and MIN and MAX keep the smaller or larger value. Any other key
	   * gives 0.
	   */
	  private double MultiOperation (int key, double first, double second) {
		  switch (key) {
		  	case DefaultSyntax.STDEV_FUNCTION: return first + (second * second);
		  	case DefaultSyntax.SUMMATION_FUNCTION: return first + second;
		  	case DefaultSyntax.PRODUCT_FUNCTION: return first * second;
		  	case DefaultSyntax.COUNT_FUNCTION: return first + 1.;
		  	// Ties return second. Because a NaN comparison is false, a NaN second value replaces
		  	// the running minimum.
		  	case DefaultSyntax.MINIMUM_FUNCTION: if (first < second) return first; else return second;
		  	case DefaultSyntax.MAXIMUM_FUNCTION: if (first < second) return second; else return first;
		  }
		  return 0.;
	  }
}
