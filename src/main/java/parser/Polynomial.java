/*
 * Static helpers for polynomials held as PolynomialNode objects, whose polyVector holds
 * PolyTermNode terms. They test whether coefficients are integer or rational, compute integer and
 * monomial gcd/lcm, divide with remainder, substitute a value for a variable, and report degrees
 * and variables. A term array keeps the coefficient in slot 0, followed by pairs of variable name
 * and exponent; the merge loops compare names as strings, so they rely on the names being in
 * ascending order. The last polyVector entry is used as the head term and entry 0 as the tail. All
 * value arithmetic goes through Interpreter.getBinaryValue and PolynomialNode.computePolynomial.
 */
package parser;

import java.util.Vector;

import parser.node.BinaryOperatorNode;
import parser.node.ExpressionNode;
import parser.node.ExpressionParameterNode;
import parser.node.FunctionParameterNode;
import parser.node.LiteralNode;
import parser.node.Node;
import parser.node.PolyTermNode;
import parser.node.PolynomialNode;
import parser.node.UnaryOperatorNode;

/**
Polynomial handles polynomial math.

*/

public class Polynomial {

  // check if an expression/term/polynomial represents a rational polynomial
  public static final boolean isRationalPolynomial(Interpreter it, Object obj) {

    // Dispatches on the node kind; a full PolynomialNode is checked coefficient by coefficient in
    // the overload below.
    if (obj instanceof PolynomialNode)
      return isRationalPolynomial(it,(PolynomialNode)obj);
    if (obj instanceof PolyTermNode) {
      Object c = ((PolyTermNode)obj).term[0];
      // Only the coefficient is tested here; the exponents of a single term are not inspected.
      if (c instanceof Long || Node.isFraction(c,true))
        return true;
      else return false;
    }
    // A bare variable name, plain or wrapped in a literal, counts as a rational polynomial.
    if (obj instanceof String || 
      (obj instanceof LiteralNode && (((LiteralNode)obj).getValue() instanceof String)))
      return true;
    if (obj instanceof BinaryOperatorNode) {
      BinaryOperatorNode b = (BinaryOperatorNode)obj;
      // Operators whose key compares at or above Syntax.POWER need a rational first operand, and
      // only DIVIDE by a number node is then accepted; other binary operators fall through to the
      // checks below.
      if (((Comparable) Syntax.POWER).compareTo(b.getKey())<=0) {
        if (!isRationalPolynomial(it,b.getFirstOperand()))
          return false;
        if (((Comparable) Syntax.DIVIDE).compareTo(b.getKey())==0) {
          return (Node.isNumberNode(b.getSecondOperand()));
        }
        else return false;
      }
    }
    // A unary operator is judged by its single operand alone.
    if (obj instanceof UnaryOperatorNode) {
      return isRationalPolynomial(it,((UnaryOperatorNode)obj).getOperand());
    }
    if (obj instanceof LiteralNode) {
      return true;
    }
    else if (obj instanceof ExpressionParameterNode ||
             obj instanceof FunctionParameterNode) {
      return true;
    }
    else return false;
  }

  /**
   * Every coefficient must be a Long or a fraction node; a polyVector of length zero yields true.
   */
  public static final boolean isRationalPolynomial(Interpreter it, PolynomialNode poly) {
    // check if coefficients are integer/rational
    for (int i=0;i<poly.polyVector.length;i++) {
      Object c = coefficient(poly,i);
      // The empty statement is the accepting branch; any other coefficient ends the scan with
      // false.
      if (c instanceof Long || (c instanceof ExpressionNode && Node.isFraction(c,true))) ;
      else return false;
    }
    return true;
  }

  // check if a polynomial is an integer polynomial
  public static final boolean isIntegerPolynomial(PolynomialNode poly) {
    // check if coefficients are integer
    for (int i=0;i<poly.polyVector.length;i++) {
      // Expression coefficients come back already evaluated from coefficient, so one that
      // evaluates to a non-Long makes the polynomial non-integer.
      Object c = coefficient(poly,i);
      if (!(c instanceof Long)) return false;
    }
    return true;
  }

  // integer least common multiple
  public static final Object lcm(Object first, Object second) {
    // Operands must be a Long or a literal wrapping a Long; anything else throws, unlike gcd,
    // which falls back to 1.
    long value1;
    if (first instanceof Long)
      value1 = ((Long)first).longValue();
    else if (first instanceof LiteralNode &&
             ((LiteralNode)first).getValue() instanceof Long)
      value1 = ((Long)((LiteralNode)first).getValue()).longValue();
    else throw new IllegalArgumentException(
           "lcm "+Node.it.nodeToString(first));
    long value2;
    if (second instanceof Long)
      value2 = ((Long)second).longValue();
    else if (second instanceof LiteralNode &&
             ((LiteralNode)second).getValue() instanceof Long)
      value2 = ((Long)((LiteralNode)second).getValue()).longValue();
    else throw new IllegalArgumentException(
           "lcm "+Node.it.nodeToString(second));
    // A zero operand gives 0 directly instead of reaching the division below.
    if (value1 == 0 || value2 == 0)
      return new Long(0);
    // The product is formed before dividing by the gcd, so it must fit in a long; the sign of the
    // product is kept, e.g. lcm(4,6) = 24/2 = 12 and lcm(-4,6) = -12.
    return new Long((value1*value2)/
          ((Long)gcd(first,second)).longValue());
  }

  // integer greatest common divisor
  public static final Object gcd(Object first, Object second) {
    // A non-integer operand makes the result 1 rather than an exception, so callers always get a
    // Long back.
    long value1;
    if (first instanceof Long)
      value1 = ((Long)first).longValue();
    else if (first instanceof LiteralNode &&
             ((LiteralNode)first).getValue() instanceof Long)
      value1 = ((Long)((LiteralNode)first).getValue()).longValue();
    else return new Long(1);
    long value2;
    if (second instanceof Long)
      value2 = ((Long)second).longValue();
    else if (second instanceof LiteralNode &&
             ((LiteralNode)second).getValue() instanceof Long)
      value2 = ((Long)((LiteralNode)second).getValue()).longValue();
    else return new Long(1);
    // Signs are dropped so the result is never negative.
    value1 = Math.abs(value1);
    value2 = Math.abs(value2);
    long v1 = Math.max(value1,value2);
    long v2 = Math.min(value1,value2);
    // A zero operand yields 1, not the other value: gcd(5,0) gives 1.
    if (v2 == 0) return new Long(1);
    // Euclid's algorithm by recursion: for gcd(12,18), 18 is not a multiple of 12, so it recurses
    // on (12,6), and 12 is a multiple of 6, giving 6.
    if ((v1/v2)*v2 == v1) return new Long(v2);
    return gcd(new Long(v2),new Long(v1-(v1/v2)*v2));
  }
  
  /**
   * Returns the head coefficient, or its numerator over the lcm of the denominators of all
   * fractional coefficients.
   */
  public static final ExpressionNode gcd(Object obj) {
    // Only Integer is wrapped here; a Long falls through to the PolynomialNode check and throws.
    if (obj instanceof Integer) return new LiteralNode(obj);
    if (obj instanceof ExpressionNode && Node.isFraction(obj,false))
        return (ExpressionNode)obj;
    if (!(obj instanceof PolynomialNode))
      throw new IllegalArgumentException("Polynomial.gcd can't evaluate "+obj.toString());
    // first find the lcm of the denominator of all the coefficients
    Object coeff = headCoefficient((PolynomialNode)obj);
    // The numerator of the head coefficient is kept, while the denominator is widened by every
    // fractional coefficient in the loop.
    Object num = Node.getFractionOperand(coeff,true);
    Object den = Node.getFractionOperand(coeff,false);
    for (int i=0;i<((PolynomialNode)obj).polyVector.length;i++) {
      Object c = coefficient((PolynomialNode)obj,i);
      if (Node.isFraction(c,true))
        den = lcm(den, Node.getFractionOperand(c,false));
    }
    // Example: head coefficient 1/2 and another coefficient 1/3 give den = lcm(lcm(2,2),3) = 6, so
    // the result is 1/6.
    if (!isValue(den,1))
      return new BinaryOperatorNode(Syntax.DIVIDE,
                 Node.castParameter(num), Node.castParameter(den));
    if (coeff instanceof ExpressionNode)
      return (ExpressionNode)coeff;
    return new LiteralNode(coeff);
  }
  
  // reduce a rational polynomial coefficients to integers
  public static final Object[] GCDandNormalize(Interpreter it, PolynomialNode poly) {
    // Total degree of the head monomial, used below as the exponent deg-1 when scaling.
    PolyTermNode head = headMonomial(poly);
    int deg = Degree(head);
    // The gcd numerator becomes the head-coefficient candidate an and its denominator the common
    // denominator den, with literal wrappers removed.
    ExpressionNode gcd = gcd(poly);
    Object an = Node.getFractionOperand(gcd,true);
    if (an instanceof LiteralNode)
      an = ((LiteralNode)an).getValue();
    Object den = Node.getFractionOperand(gcd,false);
    if (den instanceof LiteralNode)
      den = ((LiteralNode)den).getValue();
    PolynomialNode pn = poly.copy();
    // Multiplying by den clears the fractions, so head, an and deg are read again from the scaled
    // polynomial.
    if (!isValue(den,1)) {
      pn = PolynomialNode.computePolynomial(it, Syntax.MULTIPLY,
            PolynomialNode.getPolynomial(it,den),pn);
      head = headMonomial(pn);
      an = headCoefficient(pn);
      deg = Degree(head);
    }
    // The sign is only normalised when an is a plain Number; both pn and den are negated so their
    // quotient is unchanged.
    if (an instanceof Number &&
        ((Number)an).doubleValue()<0) {
      den = it.getBinaryValue(Syntax.MULTIPLY, new Long(-1), den);
      pn = PolynomialNode.computePolynomial(it, Syntax.MULTIPLY,
            PolynomialNode.getPolynomial(it,new Long(-1)),pn);
      an = headCoefficient(pn);
    }
    // Example: 2x^2+3x+1 has an = 2 and deg = 2, so temp = 2, den = 2 and pn = 4x^2+6x+2; putting
    // x/2 for x then gives x^2+3x+2, whose head coefficient is 1.
    if (!isValue(an,1)) {
      // divide by an^deg -1 the denominator
      Object temp = it.getBinaryValue(Syntax.POWER, an, new Long(deg-1));
      den = it.getBinaryValue(Syntax.MULTIPLY, den, temp);
      PolynomialNode anp = PolynomialNode.getPolynomial(it,temp);
      // multiply the numerator by the same factor
      pn = PolynomialNode.computePolynomial(it, Syntax.MULTIPLY, anp, pn);
      // replace t1 by t1/an for the other monomials t, in the numerator
      for (int i=1; i<head.term.length; i+=2) {
        // Odd slots of the head term hold variable names, so each head variable is divided by an
        // and substituted into pn.
        Object sub = it.getBinaryValue(Syntax.DIVIDE, head.term[i], an);
        Object r = evaluate(it,pn,(String)head.term[i], sub);
        // The guard keeps pn a PolynomialNode for the next round of substitution.
        if (!(r instanceof PolynomialNode))
          pn = PolynomialNode.getPolynomial(it,r);
        else pn = (PolynomialNode)r;
      }
    }
    // Returns the factor an/den as a DIVIDE node together with the transformed polynomial.
    return new Object[]{new BinaryOperatorNode(Syntax.DIVIDE,
                             Node.castParameter(an), Node.castParameter(den)),
                        pn};
  }

  // computes global gcd of monomials in poly
  public static final PolynomialNode monomialGCD(Interpreter it, PolynomialNode poly) {
    // Folds the pairwise monomial gcd from the head term down to entry 0.
    PolyTermNode ptn = poly.polyVector[poly.polyVector.length-1];
    for (int i=poly.polyVector.length-2;i>=0;--i)
      ptn = monomialGCD(it,ptn, poly.polyVector[i]);
    return PolynomialNode.getPolynomial(Node.it,ptn);
  }

  // monomial gcd
  public static final PolyTermNode monomialGCD(Interpreter it, 
      PolyTermNode first, PolyTermNode second) {
    Vector var = new Vector();
    Vector pow = new Vector();
    int i=1,j=1;
    // Numerators and denominators of the two coefficients get separate integer gcds; non-integer
    // parts make that gcd 1.
    Object num = gcd(Node.getFractionOperand(first.term[0],true),
                     Node.getFractionOperand(second.term[0],true));
    Object den = gcd(Node.getFractionOperand(first.term[0],false),
                     Node.getFractionOperand(second.term[0],false));
    // Ordered merge over the sorted names: a variable present in both terms keeps the smaller
    // exponent, and one present in only one term is dropped, e.g. 6x^2y and 4xz^3 give 2x.
    while (i<first.term.length && j<second.term.length) {
      int k = ((String)first.term[i]).compareTo((String)second.term[j]);
      if (k==0) {
        var.add(first.term[i]);
        pow.add(new Long(Math.min(((Long)first.term[i+1]).longValue(),
                             ((Long)second.term[j+1]).longValue())));
        i+=2;
        j+=2;
      }
      else if (k<0)
        i+=2;
      else j+=2;
    }
    Object[] ptn = new Object[2*var.size()+1];
    // A denominator gcd of 1 leaves the coefficient as the bare numerator; otherwise the
    // interpreter forms num/den.
    if (den instanceof Long && ((Long)den).longValue()==1)
      ptn[0] = num;
    else
      ptn[0] = it.getBinaryValue(Syntax.DIVIDE,num,den);
    for (i=0;i<var.size();i++) {
      ptn[2*i+1] = var.elementAt(i);
      ptn[2*i+2] = pow.elementAt(i);
    }
    return new PolyTermNode(ptn);
  }

  /**
   * Sign of a value: numbers by their double value, numeric nodes after evaluation, and
   * polynomials by their tail coefficient.
   */
  public static final int signum(Object obj) {
    if (obj instanceof Number) {
      double v = ((Number)obj).doubleValue();
      return (v==0)?0:(v<0)?-1:1;
    }
    if (Node.isNumberNode(obj)) {
      return signum(((ExpressionNode)obj).computeExpression(Node.it,null));
    }
    if (obj instanceof PolynomialNode)
      return signum(tailCoefficient((PolynomialNode)obj));
    throw new IllegalArgumentException("Polynomial.signum can't evaluate "+obj.toString());
  }

  // returns true if second is divisor of first
  public static final boolean multiple(Object first, Object second) {
    // Any exception thrown during the division, such as Long division by zero, counts as not
    // divisible; the quotient is discarded.
    try {
      Object[] r = divideAndRemainder(Node.it,first,second);
      if (!isValue(r[1], 0)) return false;
      return true;
    }
    catch(Exception e) { return false; }
  }

  // division with remainder
  public static final Object[] divideAndRemainder(Interpreter it, Object first, Object second) {
    Object[] r = new Object[2];
    // Java integer division truncates toward zero, so the remainder takes the dividend's sign: -7
    // by 2 gives quotient -3 and remainder -1.
    if (first instanceof Long && second instanceof Long) {
      r[0] = new Long(((Long)first).longValue()/((Long)second).longValue());
      r[1] = new Long(((Long)first).longValue()-
                      ((Long)r[0]).longValue()*((Long)second).longValue());
      return r;
    }
    if (first instanceof PolyTermNode && second instanceof PolyTermNode) {
      PolyTermNode pt1 = (PolyTermNode)first;
      PolyTermNode pt2 = (PolyTermNode)second;
      // Unless both coefficients pass the Node.isFraction checks, the monomial case gives {0,0}.
      if (!Node.isFraction(pt1.term[0],false) ||
          !Node.isFraction(pt2.term[0],true)) return new Object[]{new Long(0),new Long(0)};
      Object c = it.getBinaryValue(Syntax.DIVIDE,pt1.term[0],pt2.term[0]);
      Vector qv = new Vector();
      Vector qp = new Vector();
      int i=1,j=1;
      // Merges the sorted variable lists, subtracting exponents where names match; a negative
      // difference means no exact division, and zero drops the variable.
      while (i<pt1.term.length && j<pt2.term.length) {
        int k = ((String)pt1.term[i]).compareTo((String)pt2.term[j]);
        if (k==0) {
          long h =(((Long)pt1.term[i+1]).longValue()-((Long)pt2.term[j+1]).longValue());
          if (h<0) return new Object[]{new Long(0),new Long(0)};
          else if (h>0) {
            qv.add(pt1.term[i]);
            qp.add(new Long(h));
          }
          i+=2;
          j+=2;
        }
        else {
          qv.add(pt1.term[i]);
          qp.add(pt1.term[i+1]);
          i+=2;
        }
      }
      // Example: x^3y divided by x uses all of the divisor, and the dividend's leftover y is
      // appended below, giving x^2y.
      if (j!=pt2.term.length) return new Object[]{new Long(0),new Long(0)};
      while (i<pt1.term.length) {
        qv.add(pt1.term[i]);
        qp.add(pt1.term[i+1]);
        i+=2;
      }
      Object[] term = new Object[2*qv.size()+1];
      term[0] = c;
      for (i=0;i<qv.size();i++) {
        term[2*i+1] = qv.elementAt(i);
        term[2*i+2] = qp.elementAt(i);
      }
      r[0] = new PolyTermNode(term);
      // A successful monomial division always has remainder 0.
      r[1] = new Long(0);
      return r;
    }
    if (first instanceof PolynomialNode && second instanceof PolynomialNode) {
      // A zero dividend is returned as both quotient and remainder.
      if (isValue(first,0)) return new PolynomialNode[]{
        (PolynomialNode)first, (PolynomialNode)first};
      PolynomialNode pt = ((PolynomialNode)first).copy();
      PolynomialNode d = (PolynomialNode)second;
      PolynomialNode q = null;
      boolean cont = true;
      // Long division: each round divides the head of the current remainder by the head of the
      // divisor, subtracts divisor times that monomial, and adds the monomial to the quotient.
      while (cont && !isValue(pt,0)) {
        r = divideAndRemainder(it,headTerm(pt),headTerm(d));
        // A zero monomial quotient means the head term is not divisible, so the loop stops with
        // the current remainder.
        if (!isValue(r[0],0)) {
          PolynomialNode qm = new PolynomialNode(new PolyTermNode[]{
              (PolyTermNode)r[0]});
          if (qm!=null) {
            PolynomialNode prod = PolynomialNode.computePolynomial(it,
                                Syntax.MULTIPLY,d,qm);
            pt = PolynomialNode.computePolynomial(it,
                                Syntax.SUBTRACT,pt,prod);
            if (q==null) q = qm;
            else 
              q = PolynomialNode.computePolynomial(it,
                                Syntax.ADD,q,qm);
          }
          else cont = false;
        }
        else cont = false;
      }
      // If no round succeeded, the quotient is the zero polynomial and the remainder is the
      // original dividend.
      if (q==null) {
        r[1] = first;
        r[0] = new PolynomialNode(new LiteralNode(new Long(0)));
      }
      else {
        r[0] = q;
        if (isValue(pt,0))
          r[1] = new PolynomialNode(new LiteralNode(new Long(0)));
        else r[1] = pt;
      }
      return r;
    }
    // Any other operand pairing yields {0,0}.
    return new Object[]{new Long(0),new Long(0)};
  }

  /**
   * Puts v in place of var in every term, keeps other variables raised to their own exponents, and
   * sums the terms through the interpreter.
   */
  public static final Object evaluate(Interpreter it, PolynomialNode poly, String var, Object v) {
    Object r = null;
    for (int i=0;i<poly.polyVector.length;i++) {
      PolyTermNode pt = poly.polyVector[i];
      Object tm = pt.term[0];
      if (tm instanceof LiteralNode)
        tm = ((LiteralNode)tm).getValue();
      for (int j=1;j<pt.term.length;j+=2) {
        Object tp;
        if (var.equals(pt.term[j]))
          tp = it.getBinaryValue(Syntax.POWER,v,pt.term[j+1]);
        else
          tp = it.getBinaryValue(Syntax.POWER,pt.term[j],pt.term[j+1]);
        tm = it.getBinaryValue(Syntax.MULTIPLY, tm, tp);
      }
      // The first term seeds the sum, so no zero value is added at the start.
      if (r==null)
        r = tm;
      else r = it.getBinaryValue(Syntax.ADD,r,tm);
    }
    if (!(r instanceof PolynomialNode))
      return PolynomialNode.getPolynomial(it,r);
    return r;
  }

  public static final PolyTermNode headTerm(PolynomialNode poly) {
    // Copy of the last term with its coefficient kept; headMonomial instead resets the coefficient
    // to 1.
    return poly.polyVector[poly.polyVector.length-1].copy();
  }

  public static final PolyTermNode headMonomial(PolynomialNode poly) {
    return getMonomial(poly,poly.polyVector.length-1);
  }

  public static final PolyTermNode tailMonomial(PolynomialNode poly) {
    return getMonomial(poly,0);
  }

  public static final PolyTermNode getMonomial(PolynomialNode poly, int t){
    // Copies the term, sets its coefficient to 1 and rebuilds its expression so that it matches
    // the new array.
    PolyTermNode m = poly.polyVector[t].copy();
    m.term[0] = new Long(1);
    m.expression = PolyTermNode.makePolyTermNode(m.term);
    return m;
  }

  public static final Object headCoefficient(PolynomialNode poly) {
    return coefficient(poly,poly.polyVector.length-1);
  }

  public static final Object tailCoefficient(PolynomialNode poly) {
    return coefficient(poly,0);
  }

  public static final Object coefficient(PolynomialNode poly, int t) {
    // Numbers and fraction nodes are returned as stored; other expression coefficients are
    // evaluated with Node.dit, and anything else throws.
    if (poly.polyVector[t].term[0] instanceof Number)
        return poly.polyVector[t].term[0];
    if (Node.isFraction(poly.polyVector[t].term[0],true))
        return poly.polyVector[t].term[0];
    if (poly.polyVector[t].term[0] instanceof ExpressionNode)
        return ((ExpressionNode)poly.polyVector[t].term[0])
            .computeExpression(Node.dit,null);
    throw new IllegalArgumentException("Invalid coefficient"
        +Node.it.nodeToString(poly.polyVector[t].term[0]));
  }

  // same coefficient types: compare and return max(c1,c2) 
  public static final Object compareCoeff(Object c1, Object c2, boolean pos) {
    // Non-Number coefficients must evaluate to a Double under Node.dit, otherwise the cast fails.
    double v1,v2;
    if (c1 instanceof Number)
      v1 = ((Number)c1).doubleValue();
    else v1 = ((Double)((ExpressionNode)c1)
                      .computeExpression(Node.dit, null)).doubleValue();
    if (c2 instanceof Number)
      v2 = ((Number)c2).doubleValue();
    else v2 = ((Double)((ExpressionNode)c2)
                      .computeExpression(Node.dit, null)).doubleValue();
    // With pos set, the result is a new Long holding the larger rounded-up magnitude, e.g. -2.5
    // against 2 gives 3.
    if (pos) {
      v1 = Math.ceil(Math.abs(v1));
      v2 = Math.ceil(Math.abs(v2));
      return (v1<v2)?new Long((long)v2):new Long((long)v1);
    }
    // Without pos, the original object with the larger value is returned, with c1 kept on ties.
    return (v1<v2)?c2:c1;
  }

  // find max coefficient
  public static final Object maxCoeff(PolynomialNode poly) {
    // An empty polynomial, or one whose first term has an empty array, gives 0.
    if (poly.polyVector.length == 0 || poly.polyVector[0].term.length ==0)
      return new Long(0);
    Object result = coefficient(poly,0);
    // Entry 0 seeds the scan and later entries are folded in with pos true, so a single-term
    // polynomial returns its raw coefficient rather than a rounded magnitude.
    for (int i=poly.polyVector.length-1;i>0;--i)
      result = compareCoeff(result,coefficient(poly,i),true);
    return result;
  }

  // find if the value equals v
  public static final boolean isValue(Object obj, double v) {
    // Compares as doubles; only constant terms and single-constant polynomials can match, and any
    // other node gives false.
    if (obj instanceof Number)
      return ((Number)obj).doubleValue()==v;
    if (obj instanceof LiteralNode)
      return isValue(((LiteralNode)obj).getValue(),v);
    if (obj instanceof PolyTermNode) {
      PolyTermNode pt = (PolyTermNode)obj;
      if (pt.term.length == 1)
        return isValue(pt.term[0], v);
      return false;
    }
    if (obj instanceof PolyTermNode[]) {
      PolyTermNode[] pv = (PolyTermNode[])obj;
      if (pv.length == 1 && pv[0].term.length == 1) return 
        isValue(pv[0].term[0],v);
      return false;
    }
    if (obj instanceof PolynomialNode)
      return isValue(((PolynomialNode)obj).polyVector,v);
    return false;
  }

  // find max degree
  public final static int maxDegree(Object obj, String var) {
    if (obj instanceof Number)
      return 0;
    if (obj instanceof PolyTermNode) {
      PolyTermNode pt = (PolyTermNode)obj;
      // Returns the exponent of var in the term; an integral Double is accepted, any other
      // exponent type throws, and a term without var counts as degree 0.
      for (int i=1;i<pt.term.length;i++)
        if (var.equals(pt.term[i])) {
          if (pt.term[i+1] instanceof Long)
            return ((Long)pt.term[i+1]).intValue();
          if (pt.term[i+1] instanceof Double &&
              (((Double)pt.term[i+1]).doubleValue() ==
               Math.floor(((Double)pt.term[i+1]).doubleValue())))
            return ((Double)pt.term[i+1]).intValue();
          throw new IllegalArgumentException(
            "Polynomial got a non-integer degree "+Node.it.nodeToString(obj));
        }
      return 0;
    }
    if (obj instanceof PolyTermNode[]) {
      PolyTermNode[] pv = (PolyTermNode[])obj;
      int d = 0;
      // The running maximum starts at 0, so an empty array gives 0.
      for (int i=0;i<pv.length;i++)
        d = Math.max(d, maxDegree(pv[i],var));
      return d;
    }
    if (obj instanceof PolynomialNode)
      return maxDegree(((PolynomialNode)obj).polyVector,var);
    // A bare variable name has degree 1 in itself; unhandled objects count as degree 0.
    if (obj instanceof String && obj.equals(var))
      return 1;
    if (obj instanceof LiteralNode)
      return maxDegree(((LiteralNode)obj).getValue(),var);
    return 0;
  }

  // find the total degree
  public final static int Degree(Object obj) {
    // Total degree: a term sums its exponents, so x^2y^3 gives 5, and a polynomial takes the
    // maximum over its terms; unhandled types throw.
    if (obj instanceof Number)
      return 0;
    if (obj instanceof String ||
        obj instanceof ExpressionParameterNode)
      return 1;
    if (obj instanceof PolyTermNode) {
      PolyTermNode pt = (PolyTermNode)obj;
      int d = 0;
      // Even slots from 2 onward hold the exponents; any exponent that is not integral throws.
      for (int i=2;i<pt.term.length;i+=2)
        if (pt.term[i] instanceof Long)
          d += ((Long)pt.term[i]).longValue();
        else if (pt.term[i] instanceof Number &&
                 (((Number)pt.term[i]).doubleValue() ==
                  Math.floor(((Number)pt.term[i]).doubleValue())))
          d += ((Number)pt.term[i]).longValue();
        else throw new IllegalArgumentException(
            "Polynomial: Integer power expected "+Node.it.nodeToString(obj));
      return d;
    }
    if (obj instanceof PolyTermNode[]) {
      PolyTermNode[] pv = (PolyTermNode[])obj;
      int d = 0;
      for (int i=0;i<pv.length;i++)
        d = Math.max(d, Degree(pv[i]));
      return d;
    }
    if (obj instanceof PolynomialNode)
      return Degree(((PolynomialNode)obj).polyVector);
    throw new IllegalArgumentException("Degree received "+obj.toString()+" " +Node.it.nodeToString(obj));
  }

  // find the variables in a polynomial in lexicographic order
  public final static Vector[] Variables(Object obj) {
    // Returns a pair of vectors holding names and exponents; numbers give {null,null}.
    if (obj instanceof Number)
      return new Vector[]{null,null};
    Vector vars = new Vector();
    Vector pows = new Vector();
    if (obj instanceof PolyTermNode) {
      PolyTermNode pt = (PolyTermNode)obj;
      // A constant term returns null itself, not a pair of nulls.
      if (pt.term.length <= 1) return null;
      for (int i=1;i<pt.term.length;i+=2) {
        vars.addElement(pt.term[i]);
        pows.addElement(pt.term[i+1]);
      }
    }
    else if (obj instanceof PolyTermNode[]) {
      PolyTermNode[] pv = (PolyTermNode[])obj;
      // Walks the terms from head to tail, keeping the names sorted and the largest exponent seen
      // for each, e.g. x^2 and xy^3 give [x,y] and [2,3].
      for (int i=pv.length-1;i>=0;i--) {
        PolyTermNode pt = pv[i];
        for (int j=1;j<pt.term.length;j+=2) {
          int k = vars.indexOf((String)pt.term[j]);
          if (k<0 || k>=vars.size()) {
            // A new name greater than the last is appended; otherwise it is inserted before the
            // first larger name, and k is set past the end to stop the loop.
            if (vars.size()==0 || (
               ((String)vars.lastElement()).compareTo((String)pt.term[j])<0)) {
              vars.addElement(pt.term[j]);
              pows.addElement(pt.term[j+1]);
            }
            else for (k=0;k<vars.size();k++)
              if (((String)vars.elementAt(k)).compareTo((String)pt.term[j])>0) {
                vars.insertElementAt(pt.term[j],k);
                pows.insertElementAt(pt.term[j+1],k);
                k = vars.size();
              }
          }
          else if (
              ((Long)pt.term[j+1]).compareTo((Long)pows.elementAt(k))>0)
            pows.setElementAt(pt.term[j+1],k);
        }
      }
    }
    else if (obj instanceof PolynomialNode) {
      return Variables(((PolynomialNode)obj).polyVector);
    }
    // A polynomial with no variables gives {null,null}.
    if (vars.size() > 0)
      return new Vector[]{vars,pows};
    return new Vector[]{null,null};
  }

}

// file Polynomial.java
