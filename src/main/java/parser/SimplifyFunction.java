/*
 * Rewrites a symbolic expression tree into a simpler equal form. The public entry point runs a
 * single rewrite pass again and again until the result stops changing. If no pass changed anything
 * and the expression reports itself complex, it sends the expression to the CAS engines, using the
 * instance that the constructor saved. Each pass recurses through unary, binary and
 * common-function nodes. It sends square roots to simplifySQRT, which pulls perfect squares and
 * even powers out of the radicand, and sends cos, sin and tan to simplifyTrig, which handles 0, π
 * and integer multiples of π over an integer. The helpers return null when no rule applies, and a
 * pass then returns its input object, so callers detect a change by comparing.
 */
package parser;

import parser.node.BinaryOperatorNode;
import parser.node.CommonFunctionNode;
import parser.node.ConstantNode;
import parser.node.ExpressionNode;
import parser.node.LiteralNode;
import parser.node.Node;
import parser.node.PolyTermNode;
import parser.node.PolynomialNode;
import parser.node.UnaryOperatorNode;

/**
* The simplify(expression) function: applies a few algebraic, square root and trigonometric
* rewriting rules, repeated up to MAX_ITERATION times, and falls back to the CAS engines for
* complex expressions.
*/

public class SimplifyFunction extends KnownFunction {
  /**
   * Copied from SymbolicInterpreter.step on each top-level call; when true the loop stops after
   * one pass. Being static, it is shared by all callers.
   */
  static private boolean step = false;
  static private final int MAX_ITERATION = 4;
  /**
   * The most recently constructed instance, passed to the CAS engines as the function to evaluate;
   * while it is null the CAS fallback is skipped.
   */
  static private SimplifyFunction me = null;

  public SimplifyFunction() {
    super("simplify", 1, CASSyntax.SIMPLIFY_FUNCTION, true);
    me = this;
  } 

  public Object computeFunction(Interpreter interpreter,
      Object[] parameters) {
    // Any call with more than one parameter is rejected before simplifying.
    if (parameters.length > 1) throw new IllegalArgumentException(
        "Usage: simplify(<expression>) or simplify(<equation>.");
    return simplify(interpreter, parameters[0]);
  } 

  /**
   * Returns the latest pass result if it differs from the original expr; otherwise returns the CAS
   * result for complex expressions, or expr itself.
   */
  static public final Object simplify(Interpreter interpreter, Object expr) {
    if (interpreter instanceof SymbolicInterpreter) step = ((SymbolicInterpreter)interpreter).step;
    boolean cont = true;
    Object newNode = null;   
    Object current = expr;
    // Stops at a fixed point (a pass returned an equal object), after the first pass in step mode,
    // or after MAX_ITERATION passes. Each pass works on the previous result.
    for (int count = 0; cont && count < MAX_ITERATION; count++) {
      newNode = simplify(interpreter, current, true);
      if (current.equals(newNode) || step) cont = false;
      else current = newNode;
    }
    // The comparison is against the original input, so a change made in an early pass is kept even
    // if later passes changed nothing.
    if (!expr.equals(newNode) && newNode != null) return newNode;
    if (expr instanceof ExpressionNode && me != null) {
      try {
        // The cast assumes a SymbolicInterpreter; any exception on this path, including a failed
        // cast, is printed and expr is returned. For a non-complex expression newNode still equals
        // expr, so the next line returns expr.
        if (((ExpressionNode)expr).isComplex()) newNode = ((SymbolicInterpreter)interpreter).casEngines.evalKnownFunction(me, (ExpressionNode)expr);
        if (expr.equals(newNode) || newNode == null) return expr;
        else return newNode;
      } catch(Exception e) {
        System.out.println("Simplify error checking complex.");
        e.printStackTrace();
        return expr;
      }
    }
    return expr;
  }

  /**
   * One rewrite pass over the tree. It returns the same expr object when no rule fires, which the
   * binary branch relies on through identity checks.
   */
  static public final Object simplify(Interpreter interpreter, Object expr, boolean bp) {
    Object newNode = null;
    if (expr instanceof UnaryOperatorNode) {
      UnaryOperatorNode un = (UnaryOperatorNode)expr;
      Object p1 = un.getOperand();
      Object uk = un.getKey();
      if (p1 instanceof UnaryOperatorNode) {
        // Two nested unary nodes with the same key cancel out, so -(-x) becomes x.
        if (uk.equals(((UnaryOperatorNode)p1).getKey())) newNode = ((UnaryOperatorNode)p1).getOperand();
      } else if (uk.equals(Syntax.OPPOSITE)) {
        if (p1 instanceof BinaryOperatorNode) {
          BinaryOperatorNode bn = (BinaryOperatorNode)p1;
          Object op1 = bn.getFirstOperand();
          Object op2 = bn.getSecondOperand();
          int bk = ((Integer)bn.getKey()).intValue();
          // Negation is spread over both operands of +, - and each comparison key from EQUAL to
          // DIFFERENT, so -(a+b) becomes (-a)+(-b). This relies on those comparison keys being
          // consecutive.
          if (bk == Syntax.ADD.intValue() || bk == Syntax.SUBTRACT.intValue() || (bk >= Syntax.EQUAL.intValue() && bk <= Syntax.DIFFERENT.intValue())) {
            op1 = interpreter.getUnaryOperatorValue(uk, op1);
            op2 = interpreter.getUnaryOperatorValue(uk, op2);
            // This mirrors the key within GREATER_OR_EQUAL..LESS_OR_EQUAL, e.g. 2008 becomes 2011
            // and 2009 becomes 2010. The node below is built from the mirrored bk.
            if (bk >= Syntax.GREATER_OR_EQUAL.intValue() && bk <= Syntax.LESS_OR_EQUAL.intValue()) bk = ((Syntax.LESS_OR_EQUAL.intValue() - bk) + Syntax.GREATER_OR_EQUAL.intValue());
            newNode = interpreter.getBinaryValue(Integer.valueOf(bk), op1, op2);
          }
        } else if (p1 instanceof PolynomialNode) newNode = interpreter.getBinaryValue(Syntax.MULTIPLY, new Long(-1), p1);
      }
    } else if (expr instanceof BinaryOperatorNode) {
      BinaryOperatorNode bn = (BinaryOperatorNode)expr;
      Object fkey = bn.getKey();
      ExpressionNode p1 = bn.getFirstOperand();
      ExpressionNode p2 = bn.getSecondOperand();
      // Operands are simplified first, so each pass rewrites the whole tree from the leaves up.
      Object np1 = simplify(interpreter, p1, bp);
      Object np2 = simplify(interpreter, p2, bp);
      if (np1 instanceof LiteralNode) np1 = ((LiteralNode)np1).getValue();
      // Integer base with a fractional exponent. For 8^(2/3): 8^2 = 64, then round(64^(1/3)) = 4,
      // and 4^3 = 64 confirms the result is 4. For 2^(1/2): round(√2) = 1, and 1^2 ≠ 2, so newNode
      // becomes null and the node is left as it was.
      if (fkey.equals(Syntax.POWER) && np1 instanceof Number && Node.isFraction(np2, true)) {
        Object num = Node.getFractionOperand(np2, true);
        if (num instanceof LiteralNode) num = ((LiteralNode)num).getValue();
        Object den = Node.getFractionOperand(np2, false);
        if (den instanceof LiteralNode) den = ((LiteralNode)den).getValue();
        if (np1 instanceof Long && num instanceof Long) {
          np1 = interpreter.getBinaryValue(fkey, np1, num);
          long lv = ((Number)np1).longValue();  
          long ld = ((Long)den).longValue();
          long r = Math.round(Math.pow(Math.abs(lv), (1L / (double)ld)));
          newNode = new Long(r);
          if (lv != ((Number)interpreter.getBinaryValue(fkey, newNode, den)).longValue()) newNode = null;
        }
      } else if ((np1 != p1 && !(p1 instanceof LiteralNode)) || (np2 != p2 && !(p2 instanceof LiteralNode))) newNode = interpreter.getBinaryValue(fkey, np1, np2);
      else if (fkey.equals(Syntax.MULTIPLY) && np1 instanceof ConstantNode && np2 instanceof ConstantNode) {
        if (((ConstantNode)np1).getKey().equals(Syntax.CONSTANT_I) && ((ConstantNode)np2).getKey().equals(Syntax.CONSTANT_I))
          newNode = new Long(-1l);
      } else if (np2 instanceof UnaryOperatorNode && (fkey.equals(Syntax.ADD) || fkey.equals(Syntax.SUBTRACT)) && ((UnaryOperatorNode)np2).getKey().equals(Syntax.OPPOSITE)) {
        newNode = new BinaryOperatorNode((fkey.equals(Syntax.ADD)? Syntax.SUBTRACT : Syntax.ADD), Node.castParameter(np1), Node.castParameter(((UnaryOperatorNode)np2).getOperand()));
      }
    } else if (expr instanceof CommonFunctionNode) {
      CommonFunctionNode cf = (CommonFunctionNode)expr;
      Object fkey = cf.getKey();
      ExpressionNode fop = cf.getParameter();
      // The square-root helper returns null when no rule applies, and the original node is then
      // kept.
      if (fkey.equals(Syntax.FUNCTION_SQRT)) newNode = simplifySQRT(interpreter, fop, bp);
      else if (fkey.equals(Syntax.FUNCTION_COS) ||
          fkey.equals(Syntax.FUNCTION_SIN) ||
          fkey.equals(Syntax.FUNCTION_TAN)) newNode = simplifyTrig(interpreter, fkey, fop, bp);
    }
    if (newNode != null) return newNode;
    return expr;
  } 

  /**
   * Returns a replacement for the whole sqrt(expr), not just for the radicand, or null if nothing
   * can be pulled out.
   */
  static public final Object simplifySQRT(Interpreter interpreter, Object expr, boolean bp) {
    Object newNode = null;
    boolean changed = false;
    if (expr instanceof BinaryOperatorNode) {
      BinaryOperatorNode bn = (BinaryOperatorNode)expr;
      Object fkey = bn.getKey();
      ExpressionNode p1 = bn.getFirstOperand();
      ExpressionNode p2 = bn.getSecondOperand();
      // sqrt(p^k) for an even whole k gives p^(k/2), wrapped in abs when k/2 is odd: x^4 → x^2 and
      // x^6 → |x^3|. An odd k leaves newNode null.
      if (fkey.equals(Syntax.POWER) && (p2 instanceof LiteralNode || p2 instanceof PolynomialNode)) {
        if (p2 instanceof PolynomialNode) p2 = ((PolynomialNode)p2).polynomial;
        Object lv = ((LiteralNode)p2).getValue();
        if (lv instanceof Number && ((Number)lv).doubleValue() == ((Number)lv).longValue()) {
          long pv = ((Number)lv).longValue();
          if ((pv & 1L) == 0L) {
            pv /= 2L;
            newNode = interpreter.getBinaryValue(fkey, p1, new Long(pv));
            if((pv & 1L) != 0L) newNode = interpreter.getCommonFunctionValue(Syntax.FUNCTION_ABS, newNode);
          }
        }
      } else if (fkey.equals(Syntax.MULTIPLY) || fkey.equals(Syntax.DIVIDE)) {
        // sqrt(a*b) or sqrt(a/b) is split into roots of the parts when at least one part
        // simplifies. A part that does not simplify keeps its sqrt, so sqrt(4*x) becomes
        // 2*sqrt(x).
        Object np1 = simplifySQRT(interpreter, p1, bp);
        Object np2 = simplifySQRT(interpreter, p2, bp);
        if (np1 != null || np2 != null) {
          if (np1 == null) np1 = interpreter.getCommonFunctionValue(Syntax.FUNCTION_SQRT, p1);
          if (np2 == null) np2 = interpreter.getCommonFunctionValue(Syntax.FUNCTION_SQRT, p2);
          newNode = interpreter.getBinaryValue(fkey, np1, np2);
        }
      }
    } else if (expr instanceof PolynomialNode) {
      // A polynomial with a single term is handled as that term.
      if (((PolynomialNode)expr).polyVector.length == 1) newNode = simplifySQRT(interpreter, ((PolynomialNode)expr).polyVector[0], bp);
      else {
        // A polynomial with several terms is factored, by the CAS first and then by
        // FactorFunction. Only a changed factored form is handed back in for another try.
        Object r = ((SymbolicInterpreter)interpreter).casEngines.factor((PolynomialNode)expr);
        if (r != null) newNode = r;
        else newNode = FactorFunction.factorPolynomial(interpreter, (PolynomialNode)expr, false);
        if (((PolynomialNode)expr).equals(newNode)) newNode = null;
        else {
          System.out.println("WARNING: SimplifySQRT recursive call " + newNode + " " + bp);
          newNode = simplifySQRT(interpreter, newNode, bp);
        }
      }
    }  else if (expr instanceof PolyTermNode) {
      // term holds the coefficient at index 0, then base and exponent pairs at odd and even
      // indexes.
      PolyTermNode pt = (PolyTermNode)expr;
      // Changes go to a copy of pt.term, so the caller's PolyTermNode is left as it was.
      Object[] term = pt.term.clone();
      if (pt.term[0] instanceof Long) {
        long n = ((Long)pt.term[0]).longValue();
        // Searches down from floor(√|n|) for the largest m whose square divides n. For n = 72: 8
        // and 7 fail, and 6 gives 72/36 = 2, so the coefficient becomes 2 and 6 moves outside.
        long m = (long)Math.sqrt(Math.abs(n));
        while (m > 1 && (n / m / m * m * m != n)) m--;
        if (m > 1) {
          newNode = new Long(m);
          term[0] = new Long(n / m / m);
          changed = true;
        }
      }
      if (newNode == null) newNode = new Long(1);
      if (pt.term.length > 1) {
        for(int i = 1; i < pt.term.length; i += 2) {
          // Even exponents leave the root. If the exponent is a multiple of 4 the half exponent is
          // even and needs no abs (x^4 → x^2); otherwise abs is added (x^2 → |x|). The exponent in
          // the copy is then set to 0.
          if (pt.term[i + 1] instanceof Long && (((Long)pt.term[i + 1]).longValue() & 1L) == 0L) {
            changed = true;
            if ((((Long)pt.term[i + 1]).longValue() & 3L) == 0L) newNode = interpreter.getBinaryValue(Syntax.MULTIPLY, newNode, interpreter.getBinaryValue(Syntax.POWER, pt.term[i], new Long(((Long)pt.term[i + 1]).longValue() / 2L)));
            else newNode = interpreter.getBinaryValue(Syntax.MULTIPLY, newNode, interpreter.getCommonFunctionValue(Syntax.FUNCTION_ABS, interpreter.getBinaryValue(Syntax.POWER, pt.term[i], new Long(((Long)pt.term[i + 1]).longValue() / 2L))));
            term[i + 1] = new Long(0L);
          }
        }
      }
      if (changed) {
        // What is left under the root is rebuilt from the copy. If makePolyTermNode gives null,
        // only the extracted factor is returned.
        Object npt = PolyTermNode.makePolyTermNode(term);
        if (npt != null) newNode = interpreter.getBinaryValue(Syntax.MULTIPLY, newNode, interpreter.getCommonFunctionValue(Syntax.FUNCTION_SQRT, npt));
      } else newNode = null;
    } else if (expr instanceof LiteralNode) {
      Object v = ((LiteralNode)expr).getValue();
      if (v instanceof Long) {
        long n = ((Long)v).longValue();
        // Same perfect-square search for a plain integer: 12 gives 2·sqrt(3), and 16 gives 4 with
        // no root left because the remaining factor is 1.
        long m = (long)Math.sqrt(Math.abs(n));
        while (m > 1 && (n / m / m * m * m != n)) m--;
        if (m > 1) {
          newNode = new Long(m);
          n = n / m / m;
          if (n != 1L) newNode = interpreter.getBinaryValue(Syntax.MULTIPLY, newNode, interpreter.getCommonFunctionValue(Syntax.FUNCTION_SQRT, new Long(n)));
        }
      }
    }
    return newNode;
  } 

  static public final boolean isPi(Object expr) {
    if (expr instanceof ConstantNode && ((ConstantNode)expr).getKey().equals(Syntax.CONSTANT_PI)) return true;
    return false;
  }
  
  /**
   * Returns an exact value or a rewritten trig call for the argument, or null. It returns null in
   * degree mode because the π rules assume radians.
   */
  static public final Object simplifyTrig(Interpreter interpreter, Object key, Object expr, boolean bp) {
    Object newNode = null;
    if (interpreter instanceof DoubleInterpreter && ((DoubleInterpreter)interpreter).degrees) return null;
         
    if (Node.isFraction(expr, false)) {
      Object n = Node.getFractionOperand(expr, true);
      Object d = Node.getFractionOperand(expr, false);
      if (d instanceof LiteralNode) d = ((LiteralNode)d).getValue();
      // Only integer denominators are handled. The numerator must be π, ±π, or an integer times π
      // in either order.
      if (d instanceof Long) {
        Long den = (Long)d;
        Long num = null;
        boolean multPi = false;
        if (isPi(n)) {
          multPi = true;
          num = new Long(1l);
        } else if (n instanceof UnaryOperatorNode && isPi(((UnaryOperatorNode)n).getOperand())) {
          multPi = true;
          Object uk = ((UnaryOperatorNode)n).getKey();
          if (uk.equals(Syntax.OPPOSITE)) num = new Long(-1l);
          else if (uk.equals(Syntax.POSITIVE)) num = new Long(1l);
          if (((UnaryOperatorNode)n).getOperand() instanceof UnaryOperatorNode) System.out.println("SimplfyFunction Recursive UnaryOperator...");
        }
        else if (n instanceof BinaryOperatorNode) {
          BinaryOperatorNode b = (BinaryOperatorNode)n;
          Object p1 = b.getFirstOperand();
          if (p1 instanceof LiteralNode) p1 = ((LiteralNode)p1).getValue();
          Object p2 = b.getSecondOperand();
          if (p2 instanceof LiteralNode) p2 = ((LiteralNode)p2).getValue();
          if (b.getKey().equals(Syntax.MULTIPLY) && ((isPi(p1) && p2 instanceof Long) || (p1 instanceof Long && isPi(p2)))) {
            if (p1 instanceof Long) {
              num = (Long)p1;
              p1 = p2;
            } else {
              num = (Long)p2;
            }
            if (p1 instanceof UnaryOperatorNode && ((UnaryOperatorNode)p1).getKey().equals(Syntax.OPPOSITE)) num = new Long(-1 * num.longValue());
            multPi = true;
          }
        }
        
        if (multPi && num != null) {
          // The fraction is reduced first, so 2π/4 becomes π/2.
          Object cf = Polynomial.gcd(num, den);
          if (cf instanceof Long && ((Long)cf).longValue() != 1L) {
            num = new Long(num.longValue() / ((Long)cf).longValue());
            den = new Long(den.longValue() / ((Long)cf).longValue());
          }  
          // A numerator of -1 is moved into the denominator, so -π/6 becomes π/(-6) and the next
          // rule applies.
          if (num.longValue() == -1L) {
            den = new Long(-1l * den.longValue());
            num = new Long(1l);
          }
          ConstantNode pi = new ConstantNode(Syntax.CONSTANT_PI);
          if (num.longValue() == 1L) return interpreter.getCommonFunctionValue(key, new BinaryOperatorNode(Syntax.DIVIDE, pi, Node.castParameter(den)));
          // TODO: Make it work for other denominators
          if (Math.abs(Math.abs(num.longValue()) - Math.abs(den.longValue())) == 1L) {
            if (num < 0) {
              den = new Long(den.longValue() * -1L);
              num = new Long(num.longValue() * -1L);
            }
            if (num > Math.abs(den.longValue())) newNode = new CommonFunctionNode(key, new BinaryOperatorNode(Syntax.ADD, den.longValue() < 0 ? Node.castParameter(new UnaryOperatorNode(Syntax.OPPOSITE, pi)) : pi, new BinaryOperatorNode(Syntax.DIVIDE, pi,  Node.castParameter(den))));
            else newNode = new CommonFunctionNode(key, new BinaryOperatorNode(Syntax.SUBTRACT, den.longValue() < 0 ? Node.castParameter(new UnaryOperatorNode(Syntax.OPPOSITE, pi)) : pi, new BinaryOperatorNode(Syntax.DIVIDE, pi, Node.castParameter(den))));
            ExpandFunction f = new ExpandFunction();
            newNode = f.expand(interpreter, newNode);
            return newNode;
          }
        }
      }
    } else {
      // Any other binary argument that is not a fraction is left alone.
      if (expr instanceof BinaryOperatorNode) return null;
      if ((expr instanceof ConstantNode && ((ConstantNode)expr).getKey().equals(Syntax.CONSTANT_PI)) ||
        (expr instanceof UnaryOperatorNode && isPi(((UnaryOperatorNode)expr).getOperand()))) {
        // At π, or at a unary operator applied to π, cos gives -1 while sin and tan give 0.
        if (key.equals(Syntax.FUNCTION_COS)) return new Long(-1L);
        else if (key.equals(Syntax.FUNCTION_SIN) || key.equals(Syntax.FUNCTION_TAN)) return new Long(0L);
      } else if ((expr instanceof Long && ((Long)expr).longValue() == 0L) || (expr instanceof LiteralNode && ((LiteralNode)expr).getValue() instanceof Long && ((Long)((LiteralNode)expr).getValue()).longValue() == 0L)) {
        if (key.equals(Syntax.FUNCTION_COS)) return new Long(1L);
        else if (key.equals(Syntax.FUNCTION_SIN) || key.equals(Syntax.FUNCTION_TAN)) return new Long(0L);
      }
    }        
    return null;
  }
}
