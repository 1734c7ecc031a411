/*
 * Evaluates parsed expressions exactly, building symbolic results where a plain number can't be
 * produced, on top of the numeric DoubleInterpreter. Most value hooks first try the numeric parent
 * when approximate is set and swallow its exceptions. Otherwise they keep Long and fraction
 * results exact and wrap whatever stays unknown in UnaryOperatorNode, BinaryOperatorNode,
 * CommonFunctionNode or FunctionNode objects. The central method, getBinaryValue, works through a
 * fixed order of cases, from eval-at, vectors and booleans to integer shortcuts, relations,
 * polynomials, fractions, comparisons and bitwise keys. Function calls dispatch on KnownFunction
 * keys to CAS helpers, matrix builders and the MultiParmOp fold. The public flags approximate,
 * autoSimplify, degrees and complex are shared state read on every call.
 */
package parser;

import Stat.Stat_2;

import jscl.util.Extensions;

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

public class SymbolicInterpreter
    extends DoubleInterpreter {

  /** parameter, if the expression result must be approximated */
  public boolean approximate = false;
  public boolean step = false;
  /** parameter, if a simplify is made after each evaluation */
  public boolean autoSimplify = false;
  public boolean autoNumeric = true;

  /**
   * Returned by getSyntax and null until a caller assigns it.
   */
  public CASSyntax syntax = null;
  /**
   * Used only by nodeToString, which returns null while this is unset.
   */
  public LaTexInterpreter formatter = null;
  public Object[] parameters = null;
  /**
   * Built with this interpreter as its owner; it serves integrate, complex-mode known functions
   * and the mode reset in setDegrees.
   */
  public CASEngines casEngines = new CASEngines(this);
  /**
   * Parses the regression model equation in getFV and must be set before a regression call.
   */
  public ExpressionParser ep = null;

  /**
   * When null, the answer function evaluates to null instead of fetching a previous result.
   */
  public ResultInterface resultCallback = null;

  /**
   * Sets the inherited complex flag, which the imaginary, real and conjugate cases in getFV check
   * before calling the CAS engine.
   */
  public void setComplex(boolean b) { complex = b; }

  /**
   * Keeps this interpreter, the shared Node.dit interpreter and the CAS engines in the same angle
   * mode. initModes runs after both flags are set.
   */
  public void setDegrees(boolean b) {
    degrees = b;
    Node.dit.degrees = b;
    casEngines.initModes();
  }

  public Syntax getSyntax() { return syntax; }

  public Object[] getParameters() { return parameters; }

  /** Returns a string representing the CAS node */
  public String nodeToString(Object e) {
    if (formatter != null) { return formatter.nodeToString(e); }
    return null;
  }

  /** Returns a string representing the node */
  public String treeString(Object e) {
    // Checks run from plain strings to compiled objects. A null or any other type reaches the
    // throw, because instanceof is false for null.
    if (e instanceof String) {  return (String) e; }
    if (e instanceof Number) { return ((Number) e).toString(); }
    if (e instanceof ExpressionNode) { return ((ExpressionNode) e).toString(); }
    if (e instanceof CompiledExpression) { return ((CompiledExpression) e).getDefinition(); }
    if (e instanceof CompiledFunction) { return ((CompiledFunction) e).getDefinition(); }

    throw new IllegalArgumentException("treeString: Unknown object " + e);
  }

  /**
   * Uses Double.equals, so only a Double argument can pass. For example, 3.0 gives true, 3.5 gives
   * false, and a Long 3 gives false because equals needs both sides to be Double.
   */
  private boolean isInteger(Object p) {
    if (!(p instanceof Number)) { return false; }
    return new Double(((Number) p).longValue()).equals(p);
  }

  public Object getLiteralValue(Object literal) {
    // In approximate mode the parent's numeric value is used when it can be computed. Any
    // exception drops through and the literal is kept as it is.
    if (approximate) {
      try {
        return super.getLiteralValue(literal);
      } catch (Exception e) { }
    }
    return literal;
  }

  public Object getParameterValue(Object parameter) {
    // Same fallback pattern as for literals: a parameter that can't be computed numerically is
    // returned unchanged, so it stays symbolic.
    if (approximate) {
      try {
        return super.getParameterValue(parameter);
      } catch (Exception e) { }
    }
    return parameter;
  }

  public Object getConstantValue(Object constantKey) {
    if (approximate) {
      try {
        return super.getConstantValue(constantKey);
      } catch (Exception e) { }
    }
    // The exact result keeps the constant symbolic, so pi is carried as a ConstantNode and the
    // trigonometric tables in getCFV can recognise it.
    return new ConstantNode(constantKey);
  }

  public Object getUnaryOperatorValue(Object key, Object operand) {
    if (approximate) {
      try {
        return super.getUnaryOperatorValue(key, operand);
      } catch (Exception e) { }
    }

    // Applying the same operator twice cancels out, so -(-x) returns x and the inner operand is
    // reused without a new node.
    if (operand instanceof UnaryOperatorNode) {
      UnaryOperatorNode un = (UnaryOperatorNode) operand;
      if (un.getKey().equals(key)) {
        return un.getOperand();
      }
    }

    if (key.equals(Syntax.POSITIVE)) return operand;

    // Parsed as (neither Number nor Boolean) OR (Boolean AND key is not LOGICAL_NOT). Both groups
    // become an operator node, so for example the opposite of a Boolean is kept as a node.
    if ((!(operand instanceof Number) && !(operand instanceof Boolean)) || (operand instanceof Boolean) && (!key.equals(Syntax.LOGICAL_NOT))) {
      UnaryOperatorNode u = new UnaryOperatorNode(key, Node.castParameter(operand));
      // With autoSimplify, the new node is passed through SimplifyFunction before it is returned.
      if (autoSimplify && u != null) return SimplifyFunction.simplify(this, u);
      return u;
    }

    // Numbers are truncated by intValue before the zero test, so !0 and !0.5 give TRUE while !2.5
    // gives FALSE.
    if (key.equals(Syntax.LOGICAL_NOT)) {
      if (operand instanceof Boolean) return (((Boolean) operand).booleanValue()) ? Boolean.FALSE : Boolean.TRUE;
      return (((Number) operand).intValue() == 0) ? Boolean.TRUE : Boolean.FALSE;
    }

    if (operand instanceof Boolean)
      throw new IllegalArgumentException("Unary operator key " + key + " not valid for Boolean values.");

    if (key.equals(Syntax.OPPOSITE)) {
      // A Long stays a Long. Any other Number is treated as a Double here.
      if (operand instanceof Long) return new Long(-((Long) operand).longValue());
      return new Double(-((Double) operand).doubleValue());
    }
    else if (key.equals(Syntax.BITWISE_NOT)) {
      // ~5 gives -6. A bitwise not of a non-Long falls through and is kept as a node below.
      if (operand instanceof Long) return new Long(~((Long) operand).longValue());
    }
    // Keys not handled above, such as bitwise not on a Double, end up as a symbolic unary node.
    UnaryOperatorNode u = new UnaryOperatorNode(key, Node.castParameter(operand));
    if (autoSimplify && u != null) return SimplifyFunction.simplify(this, u);
    return u;
  }

  /**
   * Splits each operand into numerator (flag true) and denominator (flag false) with
   * Node.getFractionOperand and rebuilds the result through getBinaryValue. The final DIVIDE calls
   * that pass false skip fraction handling, so the quotient isn't split again. For example, 1/2 +
   * 1/3 has unequal denominators and becomes (1*3 + 1*2)/(2*3) = 5/6. With equal denominators, 1/4
   * + 1/4 becomes (1+1)/4, and the Long division reduces that to 1/2.
   */
  public Object fractionOperation(Object key, Object operand1, Object operand2) {
    Object N1 = Node.getFractionOperand(operand1, true);
    Object D1 = Node.getFractionOperand(operand1, false);
    Object N2 = Node.getFractionOperand(operand2, true);
    Object D2 = Node.getFractionOperand(operand2, false);
    if (key.equals(Syntax.ADD) || key.equals(Syntax.SUBTRACT)) {
      if (D1.equals(D2)) return getBinaryValue(
          Syntax.DIVIDE,
          getBinaryValue(key, N1, N2), D1, false);
      return getBinaryValue(
          Syntax.DIVIDE,
          getBinaryValue(key,
              getBinaryValue(Syntax.MULTIPLY, N1, D2),
              getBinaryValue(Syntax.MULTIPLY, N2, D1)),
          getBinaryValue(Syntax.MULTIPLY, D1, D2));
    }
    else if (key.equals(Syntax.MULTIPLY))
      return getBinaryValue(Syntax.DIVIDE,
                            getBinaryValue(key, N1, N2),
                            getBinaryValue(key, D1, D2), false);
    else if (key.equals(Syntax.DIVIDE))
      return getBinaryValue(Syntax.DIVIDE,
                            getBinaryValue(Syntax.MULTIPLY, N1, D2),
                            getBinaryValue(Syntax.MULTIPLY, N2, D1), false);
    else throw new IllegalArgumentException("Illegal fraction operation with key " + key);
  }

  public Object getBinaryOperatorValue(Object key, Object operand1, Object operand2) {
    // Public entry point. getBinaryValue itself never simplifies, so simplification applies only
    // to what this method returns, not to the intermediate values built inside it.
    Object r = getBinaryValue(key, operand1, operand2);
    if (autoSimplify && r != null) return SimplifyFunction.simplify(this, r);
    return r;
  }

  public Object getBinaryValue(Object key, Object operand1, Object operand2) {
    // Fraction handling is on by default; only fractionOperation and its own DIVIDE calls turn it
    // off.
    return getBinaryValue(key, operand1, operand2, true);
  }

  // doFrac = false suppresses the fraction handling of the operands
  private Object getBinaryValue(Object key, Object operand1, Object operand2, boolean doFrac) {
    // doFrac is passed down only to the fraction test near the end; every recursive call inside
    // this method goes back through the public overload with it set to true. In approximate mode a
    // numeric result is tried first, and a failure falls through to the exact path.
    if (approximate) {
      try {
        return super.getBinaryValue(key, operand1, operand2);
      } catch (Exception e) { }
    }
    // Eval-at needs operand2 to be an EQUAL relation whose left side is an
    // ExpressionParameterNode. Any other shape returns an error string, not an exception. An
    // ExpressionNode is recomputed with the variable bound, a bare name equal to the variable is
    // replaced by the value, and anything else is returned unchanged.
    if (key.equals(Syntax.EVAL_AT)) {
      Object result = operand1;
      if ((operand2 instanceof BinaryOperatorNode) && Syntax.EQUAL.equals( ( (BinaryOperatorNode) operand2).getKey())) {
        String var = (String) ( (ExpressionParameterNode) ( ( (BinaryOperatorNode) operand2).getFirstOperand())).
            getParameterKey();
        Object subVal = ( (BinaryOperatorNode) operand2).getSecondOperand();
        if (operand1 instanceof ExpressionNode) {
          // Bind, compute, then reset, so the substituted value only lasts for this one
          // computation of operand1.
          GeneralParameter.setParameterValue(var, subVal);
          result = ( (ExpressionNode) operand1).computeExpression(this, null);
          GeneralParameter.reset(var);
        }
        else if ( (operand1 instanceof String) && operand1.equals(var)) {
          result = subVal;
        }
      }
      else {
        return "Syntax Error: <expression> at <variable> = <value>";
      }
      return result;
    }

    // Literals are unwrapped and parameter nodes evaluated first, so the Long and Number shortcuts
    // below see raw numbers.
    if (operand1 instanceof LiteralNode) { operand1 = ( (LiteralNode) operand1).getValue(); }
    if (operand2 instanceof LiteralNode) { operand2 = ( (LiteralNode) operand2).getValue(); }
    if (operand1 instanceof ExpressionParameterNode) {
      operand1 = ( (ExpressionParameterNode) operand1).computeExpression(this, null);
    }
    if (operand2 instanceof ExpressionParameterNode) {
      operand2 = ( (ExpressionParameterNode) operand2).computeExpression(this, null);
    }
    // A vector on either side delegates the whole operation to VectorNode.perform. The last
    // argument tells perform whether the vector was the second operand.
    if (operand1 instanceof VectorNode) {
      return ( (VectorNode) operand1).perform(this, key, operand2, false);
    }
    if (operand2 instanceof VectorNode) {
      return ( (VectorNode) operand2).perform(this, key, operand1, true);
    }

    // Only OR, AND and XOR are decided for two Booleans. XOR is true when exactly one side is
    // true. Other keys carry on below.
    if ( (operand1 instanceof Boolean) && (operand2 instanceof Boolean)) {
      if (key.equals(Syntax.LOGICAL_OR)) {
        return ( (((Boolean) operand1).booleanValue()) || (((Boolean) operand2).booleanValue())) ? Boolean.TRUE :
            Boolean.
            FALSE;
      }
      if (key.equals(Syntax.LOGICAL_AND)) {
        return ( (((Boolean) operand1).booleanValue()) && (((Boolean) operand2).booleanValue())) ? Boolean.TRUE :
            Boolean.
            FALSE;
      }
      if (key.equals(Syntax.LOGICAL_XOR)) {
        return ( (((Boolean) operand1).booleanValue()) && (!((Boolean) operand2).booleanValue())) ||
            ( (!((Boolean) operand1).booleanValue()) && (((Boolean) operand2).booleanValue())) ? Boolean.TRUE :
            Boolean.FALSE;
      }
    }

    // Arithmetic group code: 1 add, 2 subtract, 3 multiply, 4 divide, 5 power, 99 for every other
    // key. Later tests such as < 6, < 5 and > 2 && < 5 select groups by this code.
    int asmdp = 99;

    if (key.equals(Syntax.ADD)) {
      asmdp = 1;
      // Long with Long stays a Long using Java long arithmetic. Mixed numbers become a Double. The
      // zero shortcuts after these two checks only apply when the other side is not a Number.
      if (operand1 instanceof Long && operand2 instanceof Long) {
        return new Long(((Long) operand1).longValue() + ((Long) operand2).longValue());
      }
      if (operand1 instanceof Number && operand2 instanceof Number) {
        return new Double(((Number) operand1).doubleValue() + ((Number) operand2).doubleValue());
      }
      if (operand1 instanceof Long && ((Long) operand1).longValue() == 0) { return operand2; }
      if (operand2 instanceof Long && ((Long) operand2).longValue() == 0) { return operand1; }
    }
    else if (key.equals(Syntax.SUBTRACT)) {
      asmdp = 2;
      if (operand1 instanceof Long && operand2 instanceof Long) {
        return new Long(((Long) operand1).longValue() - ((Long) operand2).longValue());
      }
      if (operand1 instanceof Number && operand2 instanceof Number) {
        return new Double(((Number) operand1).doubleValue() - ((Number) operand2).doubleValue());
      }
      if (operand1 instanceof Long && ((Long) operand1).longValue() == 0) {
        // 0 - x is rewritten as (-1) * x, so the result takes the multiplication path.
        return getBinaryValue(Syntax.MULTIPLY, new Long( -1), operand2);
      }
      if (operand2 instanceof Long && ((Long) operand2).longValue() == 0) { return operand1; }
    }
    else if (key.equals(Syntax.MULTIPLY)) {
      asmdp = 3;
      // The identity shortcuts come before the zero ones. 1*0 returns 0 either way, and 0*x gives
      // Long 0 even for a symbolic x.
      if (operand1 instanceof Long && ((Long) operand1).longValue() == 1) { return operand2; }
      if (operand2 instanceof Long && ((Long) operand2).longValue() == 1) { return operand1; }
      if (operand1 instanceof Long && ((Long) operand1).longValue() == 0) { return new Long(0); }
      if (operand2 instanceof Long && ((Long) operand2).longValue() == 0) { return new Long(0); }
      if (operand1 instanceof Long && operand2 instanceof Long) {
        return new Long(((Long) operand1).longValue() * ((Long) operand2).longValue());
      }
      if (operand1 instanceof Number && operand2 instanceof Number) {
        return new Double(((Number) operand1).doubleValue() * ((Number) operand2).doubleValue());
      }
    }
    else if (key.equals(Syntax.DIVIDE)) {
      asmdp = 4;
      // Equal operands give 1 before any type test, so x/x and 6/6 both give Long 1. A zero
      // numerator with any other divisor gives 0.
      if (operand1.equals(operand2)) return new Long(1);
      if (operand1 instanceof Long && ((Long) operand1).longValue() == 0) { return new Long(0); }
      // Exact Long quotients return a Long. Otherwise the common divisor is found by counting down
      // from min(|m|, |n|). For example, 6/4: 6 isn't 1*4, k starts at 4, 3 fails, 2 divides both,
      // and the result is the node 3/2. A Long zero divisor with a nonzero numerator throws
      // ArithmeticException from m / n.
      if (operand1 instanceof Long && operand2 instanceof Long) {
        long m = ((Long) operand1).longValue();
        long n = ((Long) operand2).longValue();
        // the sign goes to the numerator, so -3/-2 gives 3/2 and 1/-2 gives -1/2
        if (n < 0) { m = -m; n = -n; }
        long k = m / n;
        if (k * n == m) { return new Long(k); }
        k = Math.min(Math.abs(m), Math.abs(n));
        while (k > 1) {
          if (m % k == 0 && n % k == 0) { break; }
          --k;
        }
        return new BinaryOperatorNode(key, new LiteralNode(new Long(m / k)), new LiteralNode(new Long(n / k)));
      }
      // x/1 returns x unchanged. Other cases go on to the relation, polynomial and fraction
      // handling.
      if (operand2 instanceof Long && ((Long) operand2).longValue() == 1) { return operand1; }
    }
    else if (key.equals(Syntax.POWER)) {
      asmdp = 5;
      // A base of Long 0 or 1 is returned as it is, before the exponent is looked at.
      if (operand1 instanceof Long &&
          (((Long) operand1).longValue() == 0 || ((Long) operand1).longValue() == 1)) {
        return operand1;
      }
      // For a Long exponent, the magnitude n drives the cases: 0 gives 1, +1 returns the base, and
      // -1 continues so it can become a reciprocal.
      if (operand2 instanceof Long) {
        long n = Math.abs( ( (Long) operand2).longValue());
        if (n == 0) {
          return new Long(1); //n^0 = 1
        }
        if (n == 1) {
          if ( ( (Long) operand2).longValue() == 1) { return operand1; } //x^1
        }
        // A numeric base is multiplied n times, and a negative exponent then takes 1/v. For
        // example, 2^-3 builds v = 8 and returns the fraction node 1/8.
        if (Node.isNumberNode(operand1)) {
          Object v = new Long(1);
          for (long k = 1; k <= n; ++k) {
            v = getBinaryValue(Syntax.MULTIPLY, operand1, v);
          }
          if ( ( (Number) operand2).longValue() < 0) { return
              getBinaryValue(Syntax.DIVIDE,
                             new Long(1), v); }
          return v;
        }
      }
    }

    // distribute the operation over a relation; negative factors flip the relation
    boolean or1 = Node.isRelation(operand1);
    boolean or2 = Node.isRelation(operand2);
    // Applies only when exactly one operand is a relation and the key is + - * / or ^. The
    // operation is applied to both sides of the relation.
    if (or1 ^ or2 && asmdp < 6) {
      boolean flipSign = false;
      boolean cond = false;
      // Only multiply and divide can change the relation. A negative Number factor sets flipSign,
      // and a non-numeric factor sets cond because its sign is unknown.
      if (asmdp > 2 && asmdp < 5) {
        if (or2 && operand1 instanceof Number && ( (Number) operand1).doubleValue() < 0) {
          flipSign = true;
        }
        else if (or1 && operand2 instanceof Number && ( (Number) operand2).doubleValue() < 0) {
          flipSign = true;
        }
        if ( (or2 && !(operand1 instanceof Number)) ||
            (or1 && !(operand2 instanceof Number))) {
          cond = true;
        }
      }
      Object newKey = null;
      Object oldKey = (or1 ? ( (BinaryOperatorNode) operand1).getKey() : ( (BinaryOperatorNode) operand2).getKey());
      // EQUAL and DIFFERENT never get a flipped key. For example, (x < 2) * (-3) flips the
      // relation with Node.flipSign and relates -3*x to -6.
      if ( (flipSign || cond) && !Syntax.EQUAL.equals(oldKey) && !Syntax.DIFFERENT.equals(oldKey)) {
        newKey = Node.flipSign(oldKey);
      }
      if (flipSign && !cond && newKey != null) { oldKey = newKey; }
      if (or1) {
        Object left = ( (BinaryOperatorNode) operand1).getFirstOperand();
        Object right = ( (BinaryOperatorNode) operand1).getSecondOperand();
        Object op = getBinaryValue(oldKey,
                                   getBinaryValue(key, left, operand2),
                                   getBinaryValue(key, right, operand2));
        // With a factor of unknown sign a, the result becomes (relation applied AND a > 0) OR
        // (flipped relation AND a < 0). For EQUAL and DIFFERENT there is no flip, so it is only
        // AND a != 0.
        if (cond) {
          op = getBinaryValue(
              Syntax.LOGICAL_AND,
              op,
              getBinaryValue( (newKey != null ? Syntax.GREATER : Syntax.DIFFERENT), operand2, new Long(0)));
          if (newKey != null) {
            op = getBinaryValue(Syntax.LOGICAL_OR,
                                op,
                                getBinaryValue(Syntax.LOGICAL_AND,
                getBinaryValue(newKey,
                               getBinaryValue(key, left, operand2),
                               getBinaryValue(key, right, operand2)),
                getBinaryValue(Syntax.LESS, operand2, new Long(0))));
          }
        }
        return op;
      }
      // Same handling as above with the relation on the right, so the factor operand1 stays on the
      // left of each product.
      Object left = ( (BinaryOperatorNode) operand2).getFirstOperand();
      Object right = ( (BinaryOperatorNode) operand2).getSecondOperand();
      Object op = getBinaryValue(oldKey,
                                 getBinaryValue(key, operand1, left),
                                 getBinaryValue(key, operand1, right));
      if (cond) {
        op = getBinaryValue(Syntax.LOGICAL_AND, op,
                            getBinaryValue( (newKey != null ? Syntax.GREATER : Syntax.DIFFERENT), operand1, new Long(0)));
        if (newKey != null) {
          op = getBinaryValue(Syntax.LOGICAL_OR,
                              op,
                              getBinaryValue(Syntax.LOGICAL_AND,
              getBinaryValue(newKey,
                             getBinaryValue(key, operand1, left),
                             getBinaryValue(key, operand1, right)),
              getBinaryValue(Syntax.LESS, operand1, new Long(0))));
        }
      }
      return op;
    }

    // computed polynomial or reduced expression
    PolynomialNode p = null;
    PolynomialNode poly1 = null;
    PolynomialNode poly2 = null;

    // Polynomial conversion is tried only for arithmetic keys with at least one non-number.
    // operand2 is converted only if operand1 converts.
    if (asmdp < 6 && (!(operand1 instanceof Number) || !(operand2 instanceof Number))) {
      poly1 = PolynomialNode.getPolynomial(this, operand1);
      if (poly1 != null) { poly2 = PolynomialNode.getPolynomial(this, operand2); }

      // When both sides convert to constants of degree zero, they are dropped here so the numeric
      // and fraction paths below handle them.
      if (poly1 != null && poly2 != null &&
          Polynomial.Degree(poly1) == 0 &&
          Polynomial.Degree(poly2) == 0) {
        poly1 = null;
        poly2 = null;
      }
    }

    if (asmdp < 6 && poly1 != null && poly2 != null) {
      // computePolynomial handles + - * and division by a polynomial of one term with one term
      // entry. Any other division returns a plain quotient node of the two polynomials, and powers
      // go to the branch below.
      if (asmdp >= 4 && (asmdp != 4 || poly2.polyVector.length != 1 || poly2.polyVector[0].term.length != 1)) {
        if (asmdp == 4) {
          return new BinaryOperatorNode(Syntax.DIVIDE, poly1, poly2);
        }
        if (asmdp == 5) {
          // Powers are expanded only for a single-term base and a single-term, single-entry
          // exponent. Otherwise the result is a power node of base and operand2.
          if (poly1.polyVector.length != 1 || poly2.polyVector.length != 1 ||
              poly2.polyVector[0].term.length != 1)
            return new BinaryOperatorNode(key, poly1, Node.castParameter(operand2));
          // Works on a copy of the term, raising entry 0 to operand2 and multiplying entries 2, 4,
          // ... by it. poly1.polynomial is overwritten with the new expression.
          PolyTermNode pt = poly1.polyVector[0].copy();
          pt.term[0] = getBinaryValue(key, pt.term[0], operand2);
          for (int i = 2; i < pt.term.length; i += 2) {
            pt.term[i] = getBinaryValue(Syntax.MULTIPLY, pt.term[i], operand2);
          }
          pt.expression = PolyTermNode.makePolyTermNode(pt.term);
          poly1.polynomial = pt.expression;
          p = PolynomialNode.getPolynomial(this, pt);
        }
      }
      else {
        p = PolynomialNode.computePolynomial(this, key, poly1, poly2);
      }
      // A null result from the polynomial step falls through to the fraction and node building
      // below.
      if (p != null) { return p; } //  return from polynomial operation
    }

    // Fraction arithmetic covers only + - * / and only when doFrac is set. It uses Node.isFraction
    // with the false flag, and on operand1 also the true flag, to decide whether fractionOperation
    // takes over.
    if (asmdp < 5 && doFrac && Node.isFraction(operand1, false)) {
      if (!Node.isFraction(operand1, true)) { return fractionOperation(key, operand1, operand2); }
      if (Node.isFraction(operand2, true)) {
        return fractionOperation(key, operand1, operand2);
      }
    }
    else if (doFrac && asmdp < 5 && Node.isFraction(operand2, false) && operand1 instanceof Number) {
      // A plain Number on the left with a fraction on the right is also combined through
      // fractionOperation.
      return fractionOperation(key, operand1, operand2);
    }

    if ( (operand1 instanceof Number) && (operand2 instanceof Number)) {
      // arithmetic on real numbers
      if (asmdp < 6) { return super.getBinaryValue(key, operand1, operand2); }

      if (key.equals(Syntax.MODULO)) {
        // Only two Longs get the exact modulo. A zero divisor throws ArithmeticException from k /
        // m. Other number types go to the parent.
        if (operand1 instanceof Long && operand2 instanceof Long) {
          long number1 = ( (Long) operand1).longValue();
          long number2 = ( (Long) operand2).longValue();
          long k = Math.abs(number1);
          long m = Math.abs(number2);
          // The remainder is taken from absolute values, then shifted when the signs differ and
          // negated for a negative dividend, so it takes the sign of the divisor: -7 mod 3 gives
          // -(1-3) = 2, and -7 mod -3 gives -1.
          long modulo = k - (k / m) * m;
          if ( (modulo != 0) && ((number1 < 0 && number2 > 0) || (number1 > 0 && number2 < 0))) {
            modulo -= m;
          }
          return new Long(number1 < 0 ? -modulo : modulo);
        }
        return super.getBinaryValue(key, operand1, operand2);
      }
      if (key.equals(Syntax.REMAINDER)) {
        // Remainder is computed exactly like modulo, so it also takes the sign of the divisor.
        return getBinaryValue(Syntax.MODULO, operand1, operand2);
      }
      // Each comparison compares two Longs exactly and everything else as Double, so Long 2 equals
      // Double 2.0. Double.compareTo treats NaN as equal to itself and -0.0 as less than 0.0.
      if (key.equals(Syntax.EQUAL)) { if (operand1 instanceof Long && operand2 instanceof Long) {
        return ( ( (Comparable) (Long) operand1).compareTo(operand2) == 0) ? Boolean.TRUE : Boolean.FALSE;
      }
        return ( new Double(((Number) operand1).doubleValue()).compareTo(new Double(((Number) operand2).doubleValue())) == 0) ? Boolean.TRUE : Boolean.FALSE;
      }
      if (key.equals(Syntax.DIFFERENT)) { if (operand1 instanceof Long && operand2 instanceof Long) {
        return ( ( (Comparable) (Long) operand1).compareTo(operand2) == 0) ? Boolean.FALSE : Boolean.TRUE;
      }
        return ( new Double(((Number) operand1).doubleValue()).compareTo(new Double(((Number) operand2).doubleValue())) == 0) ? Boolean.FALSE : Boolean.TRUE;
      }
      if (key.equals(Syntax.GREATER_OR_EQUAL)) { if (operand1 instanceof Long && operand2 instanceof Long) {
        return ( ( (Comparable) (Long) operand1).compareTo(operand2) >= 0) ? Boolean.TRUE : Boolean.FALSE;
      }
        return ( new Double(((Number) operand1).doubleValue()).compareTo(new Double(((Number) operand2).doubleValue())) >= 0) ? Boolean.TRUE : Boolean.FALSE;
      }
      if (key.equals(Syntax.LESS_OR_EQUAL)) { if (operand1 instanceof Long && operand2 instanceof Long) {
        return ( ( (Comparable) (Long) operand1).compareTo(operand2) <= 0) ? Boolean.TRUE : Boolean.FALSE;
      }
        return ( new Double(((Number) operand1).doubleValue()).compareTo(new Double(((Number) operand2).doubleValue())) <= 0) ? Boolean.TRUE : Boolean.FALSE;
      }
      if (key.equals(Syntax.GREATER)) { if (operand1 instanceof Long && operand2 instanceof Long) {
        return ( ( (Comparable) (Long) operand1).compareTo(operand2) > 0) ? Boolean.TRUE : Boolean.FALSE;
      }
        return ( new Double(((Number) operand1).doubleValue()).compareTo(new Double(((Number) operand2).doubleValue())) > 0) ? Boolean.TRUE : Boolean.FALSE;
      }
      if (key.equals(Syntax.LESS)) { if (operand1 instanceof Long && operand2 instanceof Long) {
        return ( ( (Comparable) (Long) operand1).compareTo(operand2) < 0) ? Boolean.TRUE : Boolean.FALSE;
      }
        return ( new Double(((Number) operand1).doubleValue()).compareTo(new Double(((Number) operand2).doubleValue())) < 0) ? Boolean.TRUE : Boolean.FALSE;
      }

      // The keys left here are bitwise and shift operations, which need two Longs. A Double on
      // either side throws.
      if (! (operand1 instanceof Long)) {
        throw new IllegalArgumentException("Operand 1: " + operand1 + " is not an integer");
      }
      if (! (operand2 instanceof Long)) {
        throw new IllegalArgumentException("Operand 2: " + operand2 + " is not an integer");
      }
      if (key.equals(Syntax.BITWISE_OR)) {
        return new Long(((Long) operand1).longValue() | ((Long) operand2).longValue());
      }
      if (key.equals(Syntax.BITWISE_XOR)) {
        return new Long(((Long) operand1).longValue() ^ ((Long) operand2).longValue());
      }
      if (key.equals(Syntax.BITWISE_AND)) {
        return new Long(((Long) operand1).longValue() & ((Long) operand2).longValue());
      }
      if (key.equals(Syntax.SHIFT_LEFT)) {
        // Java uses only the low six bits of a long shift count, so shifting by 65 shifts by 1.
        return new Long(((Long) operand1).longValue() << ( (Long) operand2).longValue());
      }
      if (key.equals(Syntax.SHIFT_RIGHT)) {
        return new Long(((Long) operand1).longValue() >> ( (Long) operand2).longValue());
      }
      if (key.equals(Syntax.SHIFT_RIGHT_0)) {
        return new Long(((Long) operand1).longValue() >>> ( (Long) operand2).longValue());
      }
      // A number pair with any other key is kept as an operator node.
      return new BinaryOperatorNode(key, Node.castParameter(operand1), Node.castParameter(operand2));
    }

    // For + and * only, operands are reordered by Node.nodePriority, or so that a name string
    // moves right. For example, x*3 with x as a String is stored as 3*x.
    if ( (asmdp == 1 || asmdp == 3) &&
        ((Node.nodePriority(operand2) < Node.nodePriority(operand1)) ||
        ( (operand1 instanceof String) && !(operand2 instanceof String)))) {
      return new BinaryOperatorNode(key, Node.castParameter(operand2), Node.castParameter(operand1));
    }
    return new BinaryOperatorNode(key, Node.castParameter(operand1), Node.castParameter(operand2));
  }

  public Object getCommonFunctionValue(Object key, Object param) {
    // In approximate mode a numeric value is tried first. Otherwise getCFV computes the exact
    // form, and autoSimplify applies only to the result returned here.
    if (approximate) {
      try {
        return super.getCommonFunctionValue(key, param);
      } catch (Exception e) { }
    }
    Object r = getCFV(key, param);
    if (autoSimplify && r != null) {
      r = SimplifyFunction.simplify(this, r);
    }
    return r;
  }

  public Object getCFV(Object key, Object param) {
    // Inverse pairs collapse: ln(exp(x)) gives x, and sqrt(sqr(x)) gives |x| through a recursive
    // abs call.
    if (param instanceof CommonFunctionNode) {
      CommonFunctionNode f = (CommonFunctionNode) param;
      Object fk = f.getKey();
      if (key.equals(Syntax.FUNCTION_LN) && fk.equals(Syntax.FUNCTION_EXP)) {
        return f.getParameter(); // x without domain check
      }
      if (key.equals(Syntax.FUNCTION_LN) && fk.equals(Syntax.FUNCTION_EXP)) {
        return getCommonFunctionValue(Syntax.FUNCTION_ABS, param);
      }
      if (key.equals(Syntax.FUNCTION_SQRT) && fk.equals(Syntax.FUNCTION_SQR)) {
        return getCommonFunctionValue(Syntax.FUNCTION_ABS, f.getParameter()); // |x|
      }
    }
    if (param instanceof BinaryOperatorNode) {
      BinaryOperatorNode b = (BinaryOperatorNode) param;
      Object p1 = b.getFirstOperand();
      Object p2 = b.getSecondOperand();
      Object pkey = b.getKey();
      // Exact table for pi/m in radians, where m is a Long literal. Any m not listed falls through
      // to the generic handling below.
      if (!degrees &&
          pkey.equals(Syntax.DIVIDE) &&
          p1 instanceof ConstantNode &&
          p2 instanceof LiteralNode &&
          ( (ConstantNode) p1).getKey().equals(Syntax.CONSTANT_PI) &&
          ( (LiteralNode) p2).getValue() instanceof Long) {
        long m = ( (Long) ( (LiteralNode) p2).getValue()).longValue();
        if (key.equals(Syntax.FUNCTION_SIN)) {
          // The sign of m is kept in k, so sin(pi/-6) gives -1/2 and sin(pi/3) gives sqrt(3)/2.
          long k = (m > 0) ? 1 : -1;
          m = Math.abs(m);
          if (m == 1) { return new Long(0); }
          if (m == 2) { return new Long(k); }
          if (m == 3) {
            return getBinaryOperatorValue(
                Syntax.DIVIDE,
                getCFV(Syntax.FUNCTION_SQRT, new Long(3)),
                new Long(2 * k));
          }
          if (m == 4) {
            return getBinaryOperatorValue(Syntax.DIVIDE, new Long(k),
                                          getCFV(Syntax.FUNCTION_SQRT, new Long(2)));
          }
          if (m == 6) { return getBinaryOperatorValue(Syntax.DIVIDE, new Long(k), new Long(2)); }
        }
        else if (key.equals(Syntax.FUNCTION_COS)) {
          // Cosine is even, so only |m| matters: pi gives -1, pi/2 gives 0, pi/3 gives 1/2, pi/4
          // and pi/6 give sqrt(2)/2 and sqrt(3)/2.
          long k = Math.abs(m);
          if (k == 1) { return new Long( -1); }
          if (k == 2) { return new Long(0); }
          if (k == 3) { return getBinaryOperatorValue(Syntax.DIVIDE, new Long(1), new Long(2)); }
          if (k == 4) {
            return getBinaryOperatorValue(Syntax.DIVIDE,
                                          getCFV(Syntax.FUNCTION_SQRT, new Long(2)), new Long(2));
          }
          if (k == 6) {
            return getBinaryOperatorValue(Syntax.DIVIDE,
                                          getCFV(Syntax.FUNCTION_SQRT, new Long(3)), new Long(2));
          }
        }
        else if (key.equals(Syntax.FUNCTION_TAN)) {
          // Tangent keeps the sign of m. At pi/2 and -pi/2 the result is a signed Double infinity.
          if (m == -6) { return getBinaryOperatorValue(Syntax.DIVIDE, new Long( -1), getCFV(Syntax.FUNCTION_SQRT, new Long(3))); }
          if (m == -4) { return new Long( -1); }
          if (m == -3) { return getUnaryOperatorValue(Syntax.OPPOSITE, getCFV(Syntax.FUNCTION_SQRT, new Long(3))); }
          if (m == -2) { return new Double(Double.NEGATIVE_INFINITY); }
          if (m == -1 || m == 1) { return new Long(0); }
          if (m == 2) { return new Double(Double.POSITIVE_INFINITY); }
          if (m == 3) { return getCFV(Syntax.FUNCTION_SQRT, new Long(3)); }
          if (m == 4) { return new Long(1); }
          if (m == 6) { return getBinaryOperatorValue(Syntax.DIVIDE, new Long(1), getCFV(Syntax.FUNCTION_SQRT, new Long(3))); }
        }
      }
    }

    if (param instanceof ConstantNode) {
      Object pkey = ( (ConstantNode) param).getKey();
      // In radians pi gives cos -1 and sin or tan 0. Infinity gives atan = pi/2, or 90 in degrees.
      // The functions listed return the infinity constant itself, and the opposite returns a
      // negative Double infinity.
      if (!degrees && pkey.equals(Syntax.CONSTANT_PI)) {
        if (key.equals(Syntax.FUNCTION_COS)) { return new Long( -1); }
        else if (key.equals(Syntax.FUNCTION_SIN) || key.equals(Syntax.FUNCTION_TAN)) { return new Long(0); }
      }
      else if (pkey.equals(Syntax.CONSTANT_INFINITY)) {
        if (key.equals(Syntax.FUNCTION_ATAN)) {
          if (!degrees) {
            return new BinaryOperatorNode(Syntax.DIVIDE, new ConstantNode(Syntax.CONSTANT_PI),
                                          new LiteralNode(new Long(2)));
          }
          return new LiteralNode(new Long(90));
        }
        else if (key.equals(Syntax.FUNCTION_LN) || key.equals(Syntax.FUNCTION_LOG) ||
                 key.equals(Syntax.FUNCTION_EXP) || key.equals(Syntax.FUNCTION_SQR) ||
                 key.equals(Syntax.FUNCTION_SQRT) || key.equals(Syntax.FUNCTION_FLOOR) ||
                 key.equals(Syntax.FUNCTION_CEIL) || key.equals(Syntax.FUNCTION_ABS)) { return param; }
        else if (key.equals(Syntax.FUNCTION_OPPOSITE)) { return new Double(Double.NEGATIVE_INFINITY); }
      }
    }

    if (param instanceof LiteralNode) {
      param = ( (LiteralNode) param).getValue();
    }

    // sqrt, sqr and abs of a non-Long fraction act on numerator and denominator separately, so
    // sqrt(4/9) gives 2/3.
    if (!(param instanceof Long) && Node.isFraction(param, false) &&
        (key.equals(Syntax.FUNCTION_SQRT) ||
         key.equals(Syntax.FUNCTION_SQR) ||
         key.equals(Syntax.FUNCTION_ABS))) {
      return
          getBinaryValue(
          Syntax.DIVIDE,
          getCommonFunctionValue(
          key, Node.getFractionOperand(param, true)),
          getCommonFunctionValue(key, Node.getFractionOperand(param, false)));
    }

    // Exact values in degrees for Long arguments that are multiples of 15. m counts 15-degree
    // steps, reduced modulo 24 (one full turn). Java's % keeps the sign, so m ranges from -23 to
    // 23.
    if (param instanceof Long && degrees &&
        (key.equals(Syntax.FUNCTION_COS) ||
         key.equals(Syntax.FUNCTION_SIN) ||
         key.equals(Syntax.FUNCTION_TAN))) {
      long k = ( (Long) param).longValue();
      long m = k / 15;
      if (k == m * 15 && ( (k & 1) == 0 || (k % 3) == 0)) {
        m = m % 24;
        if (key.equals(Syntax.FUNCTION_SIN)) {
          // Angles of 180 degrees or more flip the sign and fold back by 12 steps. For example,
          // 210 degrees gives m = 14, so k = -1 and m = 2, and the result is -1/2. Steps 1, 5, 7
          // and 11 have no entry and fall through.
          k = (m > 0) ? 1 : -1;
          m = Math.abs(m);
          if (m >= 12) {
            k = -1 * k;
            m -= 12;
          }
          if (m == 0) { return new Long(0); }
          if (m == 6) { return new Long(k); }
          if (m == 4 || m == 8) {
            return getBinaryOperatorValue(
                Syntax.DIVIDE,
                getCFV(Syntax.FUNCTION_SQRT, new Long(3)), new Long(2 * k));
          }
          if (m == 3 || m == 9) {
            return getBinaryOperatorValue(Syntax.DIVIDE,
                                          new Long(k),
                                          getCFV(Syntax.FUNCTION_SQRT, new Long(2)));
          }
          if (m == 2 || m == 10) {
            return getBinaryOperatorValue(Syntax.DIVIDE, new Long(k), new Long(2));
          }
        }
        else if (key.equals(Syntax.FUNCTION_COS)) {
          // Cosine is negative strictly between 90 and 270 degrees (6 < m < 18). For example, 120
          // degrees gives m = 8 and k = -1, so the result is -1/2, and 300 degrees gives m = 20,
          // which folds to 8 with k = 1, so the result is 1/2.
          m = Math.abs(m);
          k = ( (m > 6) && (m < 18)) ? -1 : 1;
          if (m >= 12) {
            m -= 12;
          }
          if (m == 0) { return new Long(k); }
          if (m == 2 || m == 10) {
            return getBinaryOperatorValue(Syntax.DIVIDE,
                                          getCFV(Syntax.FUNCTION_SQRT, new Long(3)),
                                          new Long(2 * k));
          }
          if (m == 3 || m == 9) {
            return getBinaryOperatorValue(Syntax.DIVIDE,
                                          getCFV(Syntax.FUNCTION_SQRT, new Long(2)),
                                          new Long(2 * k));
          }
          if (m == 4 || m == 8) {
            return getBinaryOperatorValue(Syntax.DIVIDE, new Long(k), new Long(2));
          }
          if (m == 6) { return new Long(0); }
        }
        else if (key.equals(Syntax.FUNCTION_TAN)) {
          // The sign flips once per 6-step block by integer division of (m - 1) / 6. For example,
          // 120 degrees gives m = 8 and 7 / 6 = 1, so k = -1 and the result is -sqrt(3). At 60
          // degrees, m = 4 gives k = 1 and the result is sqrt(3).
          k = (m > 0) ? 1 : -1;
          m = Math.abs(m);
          k = (int) Math.pow( -1, (m - 1) / 6) * k;
          m = m % 12;
          if (m == 0) { return new Long(0); }
          if (m == 6) {
            return (k < 0) ? new Double(Double.NEGATIVE_INFINITY) : new Double(Double.POSITIVE_INFINITY);
          }
          if (m == 2 || m == 10) {
            return getBinaryOperatorValue(Syntax.DIVIDE, new Long(k),
                                          getCFV(Syntax.FUNCTION_SQRT, new Long(3)));
          }
          if (m == 3 || m == 9) { return new Long(k); }
          if (m == 4 || m == 8) {
            return getBinaryOperatorValue(Syntax.MULTIPLY, new Long(k),
                                          getCFV(Syntax.FUNCTION_SQRT, new Long(3)));
          }
        }
      }
    }

    if (! (param instanceof Number)) {
      // For a symbolic argument, sqr(x) becomes x*x so the polynomial code can use it. Every other
      // function becomes a function node.
      if (key.equals(Syntax.FUNCTION_SQR)) {
        return getBinaryValue(Syntax.MULTIPLY, param, param);
      }
      CommonFunctionNode f = new CommonFunctionNode(key);
      f.addParameter(Node.castParameter(param));
      return f;
    }
    if (param instanceof Double) {
      // Doubles are evaluated numerically by the parent. Only Long arguments reach the exact cases
      // below.
      return super.getCommonFunctionValue(key, param);
    }

    long m = ( (Long) param).longValue();

    if (key.equals(Syntax.FUNCTION_SQRT)) {
      // sqrt(-1) gives the imaginary constant. A perfect square gives its Long root, so sqrt(16)
      // gives 4 while sqrt(12) becomes a node.
      if (m == -1) { return getConstantValue(Syntax.CONSTANT_I); }
      long k = Math.round(Math.sqrt(m));
      if (m == k * k) {
        return new Long(k);
      }
    }
    else if (key.equals(Syntax.FUNCTION_SQR)) {
      return new Long(m * m);
    }
    else if (key.equals(Syntax.FUNCTION_LOG)) {
      // log(1) gives 0 and log(10) gives 1, and non-positive arguments give NaN. Exact powers of
      // ten are checked against the rounded numeric log: 1000 rounds to k = 3, n = 1000, so the
      // result is 3.
      if (m == 1) { return new Long(0); }
      if (m == 10) { return new Long(1); }
      if (m <= 0) { return new Double(Double.NaN); }
      long k = Math.round( (Double) super.getCommonFunctionValue(key, param));
      long n = 1;
      if (k > 0) {
        for (long i = 1; i <= k; ++i) {
          n = 10 * n;
        }
      }
      if (m == n) { return new Long(k); }
    }
    else {
      // Integers are their own floor and ceiling. abs and the opposite stay Long, and cos 0, sin 0
      // and tan 0 are exact.
      if (key.equals(Syntax.FUNCTION_FLOOR) || key.equals(Syntax.FUNCTION_CEIL)) {
        return param;
      }
      if (key.equals(Syntax.FUNCTION_ABS)) {
        if (m >= 0) {
          return param;
        }
        return new Long( -m);
      }
      if (key.equals(Syntax.FUNCTION_OPPOSITE)) {
        return new Long( -m);
      }
      if (key.equals(Syntax.FUNCTION_COS) && m == 0) { return new Long(1); }
      if ( (key.equals(Syntax.FUNCTION_SIN) ||
            key.equals(Syntax.FUNCTION_TAN)) && m == 0) {
        return new Long(0);
      }
    }

    // Every Long case without an exact value ends as a function node holding the number.
    CommonFunctionNode f = new CommonFunctionNode(key);
    f.addParameter(Node.castParameter(param));
    return f;
  }

  public Object getConditionValue(Object paramIf, Object paramThen, Object paramElse) {
    // Both branches arrive already evaluated; only the chosen one is returned.
    return isTrue(paramIf) ? paramThen : paramElse;
  }

  public boolean isTrue(Object condition) {
    // Numbers count as true when not zero. Any symbolic condition throws.
    if (! (condition instanceof Number) && ! (condition instanceof Boolean)) {
      throw new IllegalArgumentException("Condition " + condition + " not an instance of Number");
    }
    if (condition instanceof Number) { return ( (Number) condition).doubleValue() != 0; }
    return ( (Boolean) condition).booleanValue();
  }

  public boolean supportsRecursiveCall() {
    return true;
  }

  public Object getFunctionValue(Function function, Object[] parameters, boolean recursiveCall) {
    // Same approximate-first pattern. Results of a FactorFunction are returned without automatic
    // simplification.
    if (approximate) {
      try {
        return super.getFunctionValue(function, parameters, recursiveCall);
      } catch (Exception e) { }
    }
    Object r = getFV(function, parameters, recursiveCall);
    if (autoSimplify && r != null && !(function instanceof FactorFunction)) {
      return SimplifyFunction.simplify(this, r);
    }
    return r;
  }

  private Object getFV(Function function, Object[] parameters, boolean recursiveCall) {
    // Only KnownFunctions with parameters are dispatched by key. Cases that break fall through to
    // a FunctionNode holding the parameters, and other functions compute themselves.
    if (function instanceof KnownFunction && parameters != null) {
      int key = ( (KnownFunction) function).key;
      switch (key) {
        case DefaultSyntax.REGRESSION_FUNCTION:
          try {
            // Reads the model equation of the last regression calculation from Stat_2 and parses
            // it with ep. A parse error is printed and the call becomes a node.
            String regEqString = Stat_2.lastRegCalc.getModelEq(null, false);
            return ep.interpret(regEqString);
          }
          catch (CompilationException pe) {
            System.out.println(pe);
          }
          break;
        case CASSyntax.COMPLEX_FUNCTION: // very simple complex number constructor
          // Builds a + b*i from the first two parameters.
          return getBinaryValue(Syntax.ADD, parameters[0],
                                getBinaryValue(Syntax.MULTIPLY, parameters[1],
                                               getConstantValue(CASSyntax.CONSTANT_I)));
        case DefaultSyntax.ROOT_FUNCTION: // # <n>-th of number
          // The root is returned only when multiplying the double result back k times reproduces
          // the input exactly. For example, root(9, 2) gives t = 3.0, u = 9.0 and returns 3.0.
          // Otherwise the call stays a node.
          if (parameters.length == 2 &&
              parameters[0] instanceof Number &&
              parameters[1] instanceof Long) {
            long k = ( (Long) parameters[1]).longValue();
            if (k < 1) {
              break;
            }
            double v = ( (Number) parameters[0]).doubleValue();
            double t = Math.pow(v, 1.0 / ( (Long) parameters[1]).doubleValue());
            double u = t;
            for (long m = 2; m <= k; ++m) {
              u = u * t;
            }
            if (v == u) { return new Double(t); }
          }
          break;
        case CASSyntax.DERIVATIVE_FUNCTION: // dsolve
          return ( (DFunction) function).computeFunction(this, parameters);
        case CASSyntax.INTEGRAL_FUNCTION: // integrate
          // A null result from the CAS engine leaves the integral as a function node.
          Object casInt = casEngines.integrate(parameters);
          if (casInt != null) {
            return casInt;
          }
          break;
        case CASSyntax.SOLVE_FUNCTION: // solve
          return ( (SolveFunction) function).computeFunction(this, parameters);
        case CASSyntax.EXPAND_FUNCTION: // expand
          return ( (ExpandFunction) function).computeFunction(this, parameters);
        case CASSyntax.FACTOR_FUNCTION: // factor
          return ( (FactorFunction) function).computeFunction(this, parameters, true);
        case CASSyntax.SIMPLIFY_FUNCTION: // simplify
          return ( (SimplifyFunction) function).computeFunction(this, parameters);
        case CASSyntax.LCM_FUNCTION: // lcm
          return Polynomial.lcm(parameters[0], parameters[1]);
        case CASSyntax.GCD_FUNCTION: // gcd
          return Polynomial.gcd(parameters[0], parameters[1]);
        // A non-number argument of conjugate or real part falls through into the imaginary-part
        // case, since there is no break.
        case CASSyntax.CONJUGATE_FUNCTION:
        case CASSyntax.REAL_PART_FUNCTION:
          // numbers are returned unchanged
          if (parameters[0] instanceof Number) {
            return parameters[0];
          }
        case CASSyntax.IMAGINARY_PART_FUNCTION:
          // expressions are evaluated by the CAS engine in complex mode
          if (!complex || !(parameters[0] instanceof ExpressionNode)) {
            break;
          }
          boolean tempC = Extensions.complex;
          Extensions.complex = true;
          Object newNode =
              casEngines.evalKnownFunction( (KnownFunction) function, Node.castParameter(parameters[0]));
          Extensions.complex = tempC;
          if (newNode != parameters[0]) {
            return newNode;
          }
          break;
        case DefaultSyntax.AVERAGE_FUNCTION: // mean
          MultiParmOp(DefaultSyntax.SUMMATION_FUNCTION, parameters, 0);
          MultiParmOp(DefaultSyntax.COUNT_FUNCTION, parameters, 0);
          // Mean is the folded sum divided by the count of all values, with nested arrays
          // flattened.
          return getBinaryValue(Syntax.DIVIDE,
                                MultiParmOp(DefaultSyntax.SUMMATION_FUNCTION, parameters, 0), MultiParmOp(DefaultSyntax.COUNT_FUNCTION, parameters, 0));
        case DefaultSyntax.STDEV_FUNCTION: // standard deviation
          // Sample standard deviation as sqrt((n*Σx² − (Σx)²) / (n(n−1))). For example, 1, 2, 3: n
          // = 3, 3*14 − 36 = 6, 6/(3*2) = 1, and the result is 1.
          Object nd = MultiParmOp(DefaultSyntax.COUNT_FUNCTION, parameters, 0);
          Object sx2 = getBinaryValue(Syntax.MULTIPLY, nd, MultiParmOp(DefaultSyntax.STDEV_FUNCTION, parameters, 0));
          Object sx = getCFV(Syntax.FUNCTION_SQR, MultiParmOp(DefaultSyntax.SUMMATION_FUNCTION, parameters, 0));
          sx = getBinaryValue(Syntax.SUBTRACT, sx2, sx);
          nd = getBinaryValue(Syntax.MULTIPLY, nd,
                              getBinaryValue(Syntax.SUBTRACT, nd, new Long(1)));
          sx = getBinaryValue(Syntax.DIVIDE, sx, nd);
          return getCFV(Syntax.FUNCTION_SQRT, sx);
        case DefaultSyntax.COUNT_FUNCTION: // count
          return MultiParmOp(DefaultSyntax.COUNT_FUNCTION, parameters, 0);
        case DefaultSyntax.PERMUTATION_FUNCTION: // permutations Vn,k
        case DefaultSyntax.COMBINATION_FUNCTION: // combinations Cn,k
          // Permutations multiply m-n+1 through m. For example, V(5,2) gives 4*5 = 20.
          // Combinations then divide by n!, so C(5,2) gives 20/2 = 10. When n > m, the product
          // includes 0 and gives 0.
          if ( (parameters.length != 2) || !(parameters[0] instanceof Long) ||
              !(parameters[1] instanceof Long)) {
            break;
          }
          long m = ( (Long) parameters[0]).longValue();
          long n = ( (Long) parameters[1]).longValue();
          if (m < 0 || n < 0) { break; }
          long k = 1;
          for (long j = m - n + 1; j <= m; ++j) {
            k *= j;
          }
          if (key != DefaultSyntax.COMBINATION_FUNCTION) { return new Long(k); }
          m = 1;
          for (long j = 2; j <= n; ++j) {
            m *= j;
          }
          long j = k / m;
          if (j * m == k) { return new Long(j); }
          return new BinaryOperatorNode(Syntax.DIVIDE, new LiteralNode(new Long(k)), new LiteralNode(new Long(m)));
        case DefaultSyntax.FACTORIAL_FUNCTION: // n!
          // A negative argument gives NaN and 0! gives 1. The product uses Java long arithmetic.
          if ( (parameters.length != 1) || !(parameters[0] instanceof Long)) {
            break;
          }
          k = ( (Long) parameters[0]).longValue();
          if (k < 0) { return new Double(Double.NaN); }
          m = 1;
          if (k > 0) {
            for (j = k; j > 1; --j) {
              m *= j;
            }
          }
          return new Long(m);
        case DefaultSyntax.SUMMATION_FUNCTION: // sum
        case DefaultSyntax.PRODUCT_FUNCTION: // product
          // With four parameters, an expression and variable with numeric bounds go to the
          // function's own computation, and four Numbers are folded. Any other four-parameter form
          // becomes a node.
          if ( (parameters.length == 4)) {
            if ( (parameters[0] instanceof ExpressionNode ||
                  parameters[0] instanceof String) &&
                (parameters[1] instanceof String ||
                 parameters[1] instanceof ExpressionNode) &&
                (parameters[2] instanceof Number && parameters[3] instanceof Number)) {

              return function.computeFunction(this, parameters); //case when local range variable present (x,a,b)
            }
            if (!(parameters[0] instanceof Number) || !(parameters[1] instanceof Number) ||
                !(parameters[2] instanceof Number) || !(parameters[3] instanceof Number)) {
              break;
            }
          }
          // Sums start from Long 0 and products from 1.0.
          return MultiParmOp(key, parameters, (key == DefaultSyntax.SUMMATION_FUNCTION) ? 0 : 1);
        case DefaultSyntax.MAXIMUM_FUNCTION: // max
        case DefaultSyntax.MINIMUM_FUNCTION: // min
        {
          boolean flag = true;
          // The fold runs only when every parameter is a Number. It starts from the opposite
          // infinity, so the first value always replaces it.
          for (int i = 0; i < parameters.length && flag; ++i) {
            if (!(parameters[i] instanceof Number)) {
              flag = false;
            }
          }
          // compute the value only if all parameters are numbers
          if (flag) {
            return MultiParmOp(key, parameters, (key == DefaultSyntax.MINIMUM_FUNCTION) ? Double.POSITIVE_INFINITY : Double.NEGATIVE_INFINITY);
          }
          break;
        }
        case CASSyntax.ID_FUNCTION: // eye(n)
          // Builds an n×n identity from inner VectorNodes, with 1 where both indices match. A
          // non-Long size becomes a node.
          if (parameters[0] instanceof Long) {
            n = ( (Long) parameters[0]).intValue();
            VectorNode matrix = new VectorNode();
            for (int i = 0; i < n; i++) {
              VectorNode colVect = new VectorNode();
              for (int c = 0; c < n; c++) {
                colVect.addParameter(Node.castParameter(new Integer(i == c ? 1 : 0)));
              }
              matrix.addParameter(colVect);
            }
            return matrix;
          }
          break;
        case CASSyntax.PARAMETRIC_FUNCTION: // column vector of the parameters
          // Each parameter becomes a one-element inner VectorNode, kept in parameter order.
          VectorNode vector = new VectorNode();
          for (int i = 0; i < parameters.length; ++i) {
            VectorNode col = new VectorNode();
            col.addParameter(parameters[i]);
            vector.addParameter(col);
          }
          return vector;
        case CASSyntax.DIM_FUNCTION: // zeros(dim)
          if (parameters[0] instanceof VectorNode) {
            // Builds a new VectorNode from the dimensions returned by dim() on the argument.
            return new VectorNode( ( (VectorNode) parameters[0]).dim());
          }
          break;
        case CASSyntax.TRANSPOSE_FUNCTION: // transpose
          if (parameters[0] instanceof VectorNode) {
            return ( (VectorNode) parameters[0]).transpose();
          }
          break;
        case CASSyntax.INVERSE_FUNCTION: // inverse
          if (parameters[0] instanceof VectorNode) {
            return ( (VectorNode) parameters[0]).inverse(this);
          }
          break;
        case CASSyntax.DET_FUNCTION: // det
          if (parameters[0] instanceof VectorNode) {
            return ( (VectorNode) parameters[0]).det(this);
          }
          break;
        case CASSyntax.ROW_FUNCTION: // get row
          if (parameters[0] instanceof VectorNode && parameters[1] instanceof Long) {
            // Row and column indices are 1-based in the call and converted to 0-based for
            // VectorNode.
            return ( (VectorNode) parameters[0]).row( ( (Long) parameters[1]).intValue() - 1);
          }
          break;
        case CASSyntax.COL_FUNCTION: // get col
          if (parameters[0] instanceof VectorNode && parameters[1] instanceof Long) {
            return ( (VectorNode) parameters[0]).col( ( (Long) parameters[1]).intValue() - 1);
          }
          break;
        case CASSyntax.MATRIX_FUNCTION: // matrix([<rows>, <columns>], elements)
          // matrix(m, n) gives all Long zeros, or m*n further elements. The outer node holds n
          // inner nodes of m entries. Inner node i, position t reads parameters[n*t + i + 2]. For
          // example, with m = n = 2 and elements a b c d, the inner nodes are (a, c) and (b, d).
          // Any other count becomes a node.
          if ( (parameters.length < 2) ||
              !(parameters[0] instanceof Long) || !(parameters[1] instanceof Long)) {
            break;
          }
          m = ( (Long) parameters[0]).intValue();
          n = ( (Long) parameters[1]).intValue();
          if (m <= 0 || n <= 0) { break; }
          if (parameters.length == m * n + 2 || parameters.length == 2) {
            Long zero = new Long(0);
            VectorNode matrix = new VectorNode();
            for (int i = 0; i < n; i++) {
              VectorNode colMat = new VectorNode();
              for (int t = 0; t < m; t++) {
                colMat.addParameter(parameters.length == 2 ? zero : parameters[ (int) n * t + i + 2]);
              }
              matrix.addParameter(colMat);
            }
            return matrix;
          }
          break;
        case CASSyntax.ANSWER_FUNCTION: // previous result, result[<row>]
          if (resultCallback == null) {
            return null;
          }
          if (parameters.length == 1 && parameters[0] instanceof Number) {
            // The row index is optional and defaults to 1. The approximate flag is passed on to
            // the callback.
            return resultCallback.getAnswer( ( (Number) parameters[0]).intValue(), approximate);
          }
          return resultCallback.getAnswer(1, approximate);
      }
      // Reached when a known function breaks out of the switch, including the case where a key
      // matches no case label. The parameters are kept as node arguments.
      FunctionNode f = new FunctionNode(function, recursiveCall);
      if (parameters != null) {
        for (int i = 0; i < parameters.length; i++) {
          f.addParameter(Node.castParameter(parameters[i]));
        }
      }
      return f;
    }
    // Functions that are not KnownFunctions, or calls without parameters, compute themselves.
    return function.computeFunction(this, parameters);
  }

  /**
   * Folds all parameters with MultiOperation. An Object[] parameter is flattened one level and
   * walked from its last element to its first. An initial value of 0 starts as Long 0, and any
   * other value as a Double. So with initial 1 a product of Longs comes back as a Double, for
   * example 2 and 3 give 6.0.
   */
  private Object MultiParmOp(int key, Object[] parameters, double initial) {
    Object v = new Double(initial);
    if (initial == 0) { v = new Long(0); }
    for (int i = 0; i < parameters.length; ++i) {
      if (parameters[i] instanceof Object[]) {
        for (int j = ( (Object[]) parameters[i]).length - 1; j >= 0; --j) {
          v = MultiOperation(key, v,
                             ( (Object[]) parameters[i])[j]);
        }
      }
      else {
        v = MultiOperation(key, v, parameters[i]);
      }
    }
    return v;
  }

  private Object MultiOperation(int key, Object first, Object second) {
    // One fold step per key. Max and min use strict comparisons, so on a tie the second value is
    // kept. Count ignores the element and adds 1 to the running Long.
    switch (key) {
      case DefaultSyntax.PRODUCT_FUNCTION: // sigma product
        return getBinaryValue(Syntax.MULTIPLY, first, second);
      case DefaultSyntax.SUMMATION_FUNCTION: // sigma sum
        return getBinaryValue(Syntax.ADD, first, second);
      case DefaultSyntax.MAXIMUM_FUNCTION: // max
        return (((Number) first).doubleValue() > ((Number) second).doubleValue()) ? first : second;
      case DefaultSyntax.MINIMUM_FUNCTION: // min
        return (((Number) first).doubleValue() < ((Number) second).doubleValue()) ? first : second;
      case DefaultSyntax.STDEV_FUNCTION: // sum of squares
        // Under the standard deviation key this step adds the square of the element, giving the
        // Σx² that getFV needs. Unknown keys throw.
        return getBinaryValue(Syntax.ADD, first,
                              getBinaryValue(Syntax.MULTIPLY, second, second));
      case DefaultSyntax.COUNT_FUNCTION: // count
        return new Long( ( (Number) first).longValue() + 1);
      default:
        throw new IllegalArgumentException("MultiOperation Key " + key + " not yet implemented");
    }
  }
}
