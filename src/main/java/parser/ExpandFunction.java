/*
 * Implements a symbolic expand function. computeFunction hands its single argument to expand,
 * which calls expandNode again and again on the result until a pass returns an equal tree,
 * MAX_ITERATION passes have run, or single-step mode stops it after one pass. expandNode applies a
 * rewrite at a node when a rule matches: integer powers of operator nodes, splitting sum
 * exponents, polynomial long division, distributing products over sums, and trigonometric,
 * exponential and logarithm identities. When no rule matches, it recurses into the operands
 * instead. Arithmetic on the rebuilt pieces goes to the interpreter's getBinaryValue.
 * expandBinaryNode handles distribution and operand reordering around a sum or difference.
 */
package parser;

import parser.node.BinaryOperatorNode;
import parser.node.CommonFunctionNode;
import parser.node.ExpressionNode;
import parser.node.LiteralNode;
import parser.node.Node;
import parser.node.PolyTermNode;
import parser.node.PolynomialNode;

public class ExpandFunction extends KnownFunction {
    /**
     * Caps the rewrite passes in expand, so rules that keep producing different trees still stop
     * after 100 passes.
     */
    private final static int MAX_ITERATION = 100;
    /**
     * Static, so every instance shares it. expand copies the interpreter's flag here only for a
     * SymbolicInterpreter; any other interpreter leaves the last stored value in effect.
     */
    private static boolean step = false;
    private final static Object MULTIPLY = Syntax.MULTIPLY;

    public ExpandFunction() {
        super("expand", 1, CASSyntax.EXPAND_FUNCTION, true);
    }

    /**
     * With no interpreter, the argument is returned unchanged. A null or empty parameter array
     * raises IllegalArgumentException.
     */
    public Object computeFunction(Interpreter it, Object[] parameters) {
        if ((parameters != null) && (parameters.length > 0)) {
            if (it == null) return parameters[0];
            return expand(it, parameters[0]);
        }
        throw new IllegalArgumentException("Usage: Expand(expression) ");
    }

    /**
     * Drives expandNode to a fixed point, feeding each pass's result into the next. Returns the
     * original p when the final tree equals it or is null, so callers can detect no change by
     * identity as well as equality.
     */
    public Object expand(Interpreter it, Object p) {
        if (it instanceof SymbolicInterpreter) {
            step = ((SymbolicInterpreter) it).step;
        }
        boolean cont = true;
        Object newNode = null;
        Object current = p;
        for (int count = 0; cont && (count < MAX_ITERATION); count++) {
            newNode = expandNode(it, current, true);
            // Step mode runs exactly one pass, so each call shows a single rewrite.
            if (step) cont = false;
            // An equal result means no rule fired anywhere in the tree, so further passes would
            // change nothing.
            if (current.equals(newNode)) cont = false;
            else current = newNode;
        }
        if (p.equals(current) || (current == null)) return p;
        return newNode;
    }

    /**
     * Returns a rewritten tree, or p itself when no rule applies; callers detect no change by
     * equality. The function flag decides whether function-call nodes are rewritten and is passed
     * unchanged into every recursive call.
     */
    public Object expandNode(Interpreter it, Object p, boolean function) {
        if (it == null) return p;
        if (p == null) return p;
        if (p instanceof Number) return p;
        if (!(p instanceof ExpressionNode)) return p;

        // Unwrapping a polynomial wrapper counts as a rewrite, because the result differs from p
        // and expand will run another pass on it.
        if (p instanceof PolynomialNode) return ((PolynomialNode) p).polynomial;
        if (p instanceof PolyTermNode) return ((PolyTermNode) p).expression;
        // Only operator and function-call nodes have rules; literals and any other expression
        // nodes come back untouched.
        if (!(p instanceof BinaryOperatorNode)
                && !(p instanceof CommonFunctionNode))
            return p;

        Object newNode = null;
        if (p instanceof BinaryOperatorNode) {
            BinaryOperatorNode b = (BinaryOperatorNode) p;
            Object key1 = b.getKey();
            ExpressionNode p1 = b.getFirstOperand();
            ExpressionNode p2 = b.getSecondOperand();
            // Power rules: an operator-node base with a Long literal exponent is multiplied out,
            // and an exponent that is a sum or difference is split into two powers.
            if (key1.equals(Syntax.POWER)) {
                if (p1 instanceof PolynomialNode)
                    p1 = ((PolynomialNode) p1).polynomial;
                if (p2 instanceof PolynomialNode)
                    p2 = ((PolynomialNode) p2).polynomial;
                // A base that is not an operator node, or an exponent that is not a Long literal,
                // skips multiplying out and goes to the exponent-splitting branch instead.
                if ((p1 instanceof BinaryOperatorNode)
                        && (p2 instanceof LiteralNode) &&
                        ((LiteralNode) p2).getValue() instanceof Long) {
                    long n = ((Long) ((LiteralNode) p2).getValue()).longValue();
                    long m = Math.abs(n);
                    // Example: (x+1)^3 gives m=3 and two multiplications, ((x+1)*(x+1))*(x+1).
                    // (x+1)^-2 squares the base and then divides 1 by it. Exponent 0 yields
                    // literal 1, and exponent 1 yields the base itself.
                    if (n == 0) newNode = new LiteralNode(new Long(1));
                    else if (n == 1) newNode = p1;
                    else {
                        newNode = p1;
                        for (long k = 1; k < m; k++) {
                            newNode = it.getBinaryValue(Syntax.MULTIPLY,
                                    newNode, p1);
                            // A null product from the interpreter abandons the whole rewrite and
                            // returns the original power node.
                            if (newNode == null) return p;
                        }
                        if (n < 0l) newNode = it.getBinaryValue(
                                Syntax.DIVIDE,
                                new Long(1), newNode);
                        // A result equal to the input is treated as no rewrite, so the later rules
                        // and the operand recursion still get a chance.
                        if (newNode.equals(p)) newNode = null;
                    }
                } else {
                    if (p2 instanceof BinaryOperatorNode) {
                        BinaryOperatorNode b2 = (BinaryOperatorNode) p2;
                        Object k2 = b2.getKey();
                        Object k = null;
                        // a^(b+c) becomes a^b * a^c, and a^(b-c) becomes a^b / a^c; each smaller
                        // power is built by the interpreter.
                        if (k2.equals(Syntax.ADD)) k = MULTIPLY;
                        else if (k2.equals(Syntax.SUBTRACT)) k = Syntax.DIVIDE;
                        if (k != null) {
                            newNode = it.getBinaryValue(k, it.getBinaryValue(
                                    key1, p1, b2.getFirstOperand()),
                                    it.getBinaryValue(key1, p1,
                                            b2.getSecondOperand()));
                            if (newNode.equals(p)) newNode = null;
                        }
                    }

                }
                if (newNode != null) return newNode;
            }
            // For a quotient of two polynomials, long division gives quotient r[0] and remainder
            // r[1], and the result is quotient plus remainder over the divisor. Example:
            // (x^2+1)/(x+1) gives quotient x-1 and remainder 2, so (x-1)+2/(x+1). A zero quotient
            // or a smaller numerator degree returns p unchanged. Either way this branch returns,
            // so later branches never see a two-polynomial quotient.
            if (key1.equals(Syntax.DIVIDE)) {
                if (p1 instanceof PolynomialNode
                        && p2 instanceof PolynomialNode) {
                    // Try to solve problem with fractions
                    if (Polynomial.Degree(p1) >= Polynomial.Degree(p2)) {
                        Object[] r = Polynomial.divideAndRemainder(it, p1, p2);
                        if (Polynomial.isValue(r[0], 0.0)) return p;
                        else {
                            newNode = r[0];
                            if (!Polynomial.isValue(r[1], 0.0))
                                newNode = new BinaryOperatorNode(Syntax.ADD,
                                        (ExpressionNode) newNode,
                                        new BinaryOperatorNode(Syntax.DIVIDE,
                                                (PolynomialNode) r[1], p2));
                            return newNode;
                        }
                    } else return p;
                }
            }

            // Two polynomial factors are combined directly by the interpreter. Otherwise the
            // wrappers are removed so a sum or difference inside one operand can be distributed.
            if (key1.equals(Syntax.MULTIPLY) || key1.equals(Syntax.DIVIDE)) {
                if (p1 instanceof PolynomialNode
                        && p2 instanceof PolynomialNode) {
                    newNode = it.getBinaryValue(key1, p1, p2);
                    return newNode;
                }
                if (p1 instanceof PolynomialNode)
                    p1 = ((PolynomialNode) p1).polynomial;
                if (p2 instanceof PolynomialNode)
                    p2 = ((PolynomialNode) p2).polynomial;

                if ((p1 instanceof BinaryOperatorNode)
                        || (p2 instanceof BinaryOperatorNode)) {
                    BinaryOperatorNode b2 = null;
                    Object k2 = null;
                    // A sum or difference on the left takes precedence. A left operand that is
                    // some other operator is dropped, and the right operand is tried instead.
                    if (p1 instanceof BinaryOperatorNode) {
                        b2 = (BinaryOperatorNode) p1;
                        k2 = b2.getKey();
                        if (!k2.equals(Syntax.ADD) &&
                                !k2.equals(Syntax.SUBTRACT))
                            b2 = null;
                    }
                    if ((b2 == null) && (p2 instanceof BinaryOperatorNode)) {
                        b2 = (BinaryOperatorNode) p2;
                        k2 = b2.getKey();
                    }
                    if ((b2 != null) && (k2.equals(Syntax.ADD) || k2.equals(
                            Syntax.SUBTRACT))) {
                        // A sum on the left, (a+b) op c, is distributed for both multiplication
                        // and division, with first=false. A sum on the right, c*(a+b), is
                        // distributed only for multiplication, since c/(a+b) does not split into
                        // terms.
                        if (p1 == b2) {
                            newNode = expandBinaryNode(it, key1, p2, b2, false);
                            return newNode;
                        } else if ((newNode == null) && (b2 == p2) &&
                                (key1.equals(Syntax.MULTIPLY))) {
                            newNode = expandBinaryNode(it, key1, p1, b2, true);
                            return newNode;
                        }
                    }
                }
            }
            // No rule matched at this node. Each operand is expanded recursively, and a new node
            // is built only when at least one operand changed; otherwise the same instance is
            // kept.
            if (newNode == null) {
                Object np1 = expandNode(it, p1, function);
                Object np2 = expandNode(it, p2, function);
                boolean oneDone = false;
                if (p1.equals(np1) || np1 == null) np1 = p1;
                else oneDone = true;
                if (p2.equals(np2) || np2 == null) np2 = p2;
                else oneDone = true;
                if (oneDone) {
                    newNode = new BinaryOperatorNode(key1,
                            Node.castParameter(np1), Node.castParameter(np2));
                    return newNode;
                }
            }
        } else if (function && (p instanceof CommonFunctionNode)) {
            newNode = null;
            // The argument is unwrapped first so the identity rules below see the raw operator
            // node rather than a polynomial wrapper.
            CommonFunctionNode cf = (CommonFunctionNode) p;
            Object fkey = cf.getKey();
            ExpressionNode fop = cf.getParameter();
            // Unwrap polynomial parameter
            if (fop instanceof PolynomialNode) fop = ((PolynomialNode) fop).polynomial;
            else if (fop instanceof PolyTermNode) fop = ((PolyTermNode) fop).expression;

            // tan(u) becomes sin(u)/cos(u), and later passes can expand that quotient further.
            if (fkey.equals(Syntax.FUNCTION_TAN)) {
                newNode = new BinaryOperatorNode(Syntax.DIVIDE,
                        new CommonFunctionNode(Syntax.FUNCTION_SIN, fop),
                        new CommonFunctionNode(Syntax.FUNCTION_COS, fop));
                return newNode;
            } else if (fkey.equals(Syntax.FUNCTION_COS) || fkey.equals(Syntax.FUNCTION_SIN)) {
                // Applies the angle identities cos(a+b)=cos a cos b - sin a sin b, sin(a+b)=cos a
                // sin b + cos b sin a, cos(a-b)=cos a cos b + sin a sin b, and sin(a-b)=sin a cos
                // b - sin b cos a.
                if (fop instanceof BinaryOperatorNode) {
                    BinaryOperatorNode b = (BinaryOperatorNode) fop;
                    Object bkey = b.getKey();
                    ExpressionNode p1 = b.getFirstOperand();
                    if (p1 instanceof PolynomialNode)
                        p1 = ((PolynomialNode) p1).polynomial;
                    ExpressionNode p2 = b.getSecondOperand();
                    if (p2 instanceof PolynomialNode)
                        p2 = ((PolynomialNode) p2).polynomial;
                    ExpressionNode cp1 = null, sp1 = null, cp2 = null,
                            sp2 = null;
                    // The four component calls are built only for sums and differences; the
                    // multiplication branch below does not use them.
                    if (bkey.equals(Syntax.ADD) || bkey.equals(Syntax.SUBTRACT)) {
                        cp1 = new CommonFunctionNode(Syntax.FUNCTION_COS, p1);
                        sp1 = new CommonFunctionNode(Syntax.FUNCTION_SIN, p1);
                        cp2 = new CommonFunctionNode(Syntax.FUNCTION_COS, p2);
                        sp2 = new CommonFunctionNode(Syntax.FUNCTION_SIN, p2);
                    }
                    if (bkey.equals(Syntax.ADD)) {
                        if (fkey.equals(Syntax.FUNCTION_COS)) {
                            newNode = new BinaryOperatorNode(
                                    Syntax.SUBTRACT,
                                    new BinaryOperatorNode(Syntax.MULTIPLY,
                                            cp1, cp2),
                                    new BinaryOperatorNode(Syntax.MULTIPLY,
                                            sp1, sp2));
                            return newNode;
                        } else if (fkey.equals(Syntax.FUNCTION_SIN)) {
                            newNode = new BinaryOperatorNode(
                                    Syntax.ADD,
                                    new BinaryOperatorNode(Syntax.MULTIPLY,
                                            cp1, sp2),
                                    new BinaryOperatorNode(Syntax.MULTIPLY,
                                            cp2, sp1));
                            return newNode;
                        }
                    } else if (bkey.equals(Syntax.SUBTRACT)) {
                        if (fkey.equals(Syntax.FUNCTION_COS)) {
                            newNode = new BinaryOperatorNode(
                                    Syntax.ADD,
                                    new BinaryOperatorNode(Syntax.MULTIPLY,
                                            cp1, cp2),
                                    new BinaryOperatorNode(Syntax.MULTIPLY,
                                            sp1, sp2));
                            return newNode;
                        } else if (fkey.equals(Syntax.FUNCTION_SIN)) {
                            newNode = new BinaryOperatorNode(
                                    Syntax.SUBTRACT,
                                    new BinaryOperatorNode(Syntax.MULTIPLY,
                                            sp1, cp2),
                                    new BinaryOperatorNode(Syntax.MULTIPLY,
                                            sp2, cp1));
                            return newNode;
                        }
                    } else if (bkey.equals(Syntax.MULTIPLY)) {
                        // An integer multiple of an angle is reduced one step at a time. An odd k
                        // gives f((k-1)x + x), e.g. sin(3x) gives sin(2x+x). An even k gives
                        // f((k/2)x + (k/2)x), e.g. k=4 gives f(2x+2x).
                        ExpressionNode ang = null;
                        long mult = 0l;
                        if (p1 instanceof LiteralNode &&
                                ((LiteralNode) p1).getValue() instanceof Long) {
                            mult = ((Long) ((LiteralNode) p1).getValue()).longValue();
                            ang = p2;
                        } else if (p2 instanceof LiteralNode &&
                                ((LiteralNode) p2).getValue() instanceof Long) {
                            mult = ((Long) ((LiteralNode) p2).getValue()).longValue();
                            ang = p1;
                        }
                        // Example: sin(-3x) gives mult=-3 and k=3, so sin(2x+x), which is then
                        // multiplied by -1 because sine is odd. Cosine is even, so cos(-3x) needs
                        // no sign change. A zero multiple gives f(0) without further evaluation.
                        if (ang != null) {
                            long k = Math.abs(mult);
                            if (k == 0) newNode = new CommonFunctionNode(fkey, new LiteralNode(new Long(0)));
                            else if (k == 1) newNode = new CommonFunctionNode(fkey, ang);
                            else if ((k & 1) == 1) {
                                newNode = new CommonFunctionNode(fkey,
                                        new BinaryOperatorNode(Syntax.ADD,
                                                new BinaryOperatorNode(Syntax.MULTIPLY,
                                                        new LiteralNode(new Long(k - 1)),
                                                        ang), ang));
                            } else {
                                k = k / 2l;
                                ExpressionNode half = (k == 1) ? ang :
                                        new BinaryOperatorNode(Syntax.MULTIPLY,
                                                new LiteralNode(new Long(k)), ang);
                                newNode = new CommonFunctionNode(
                                        fkey,
                                        new BinaryOperatorNode(
                                                Syntax.ADD, half,
                                                half));
                            }
                            if ((mult < 0l) && fkey.equals(Syntax.FUNCTION_SIN))
                                newNode = new BinaryOperatorNode(
                                        Syntax.MULTIPLY,
                                        new LiteralNode(new Long(-1l)),
                                        Node.castParameter(newNode));
                            return newNode;
                        }
                    }
                }
            } else if (fkey.equals(Syntax.FUNCTION_EXP)
                    || fkey.equals(Syntax.FUNCTION_LOG)
                    || fkey.equals(Syntax.FUNCTION_LN)) {
                // Rules: exp(a+b)=exp a * exp b, exp(a-b)=exp a / exp b, log(ab)=log a + log b,
                // log(a/b)=log a - log b, and log(a^b)=b*log a. log and ln share every rule.
                if (fop instanceof BinaryOperatorNode) {
                    BinaryOperatorNode b = (BinaryOperatorNode) fop;
                    Object bkey = b.getKey();
                    ExpressionNode p1 = b.getFirstOperand();
                    ExpressionNode p2 = b.getSecondOperand();
                    if (bkey.equals(Syntax.ADD) && fkey.equals(Syntax.FUNCTION_EXP)) {
                        newNode = new BinaryOperatorNode(
                                Syntax.MULTIPLY,
                                new CommonFunctionNode(fkey, p1),
                                new CommonFunctionNode(fkey, p2));
                        return newNode;
                    } else if (bkey.equals(Syntax.SUBTRACT) && fkey.equals(Syntax.FUNCTION_EXP)) {
                        newNode = new BinaryOperatorNode(
                                Syntax.DIVIDE,
                                new CommonFunctionNode(fkey, p1),
                                new CommonFunctionNode(fkey, p2));
                        return newNode;
                    } else if ((bkey.equals(Syntax.MULTIPLY) || bkey.equals(Syntax.DIVIDE)) &&
                            (fkey.equals(Syntax.FUNCTION_LOG) || fkey.equals(Syntax.FUNCTION_LN))) {
                        newNode = new BinaryOperatorNode(
                                bkey.equals(Syntax.MULTIPLY) ? Syntax.ADD : Syntax.SUBTRACT,
                                new CommonFunctionNode(fkey, p1),
                                new CommonFunctionNode(fkey, p2));
                        return newNode;
                    } else if (bkey.equals(Syntax.POWER) &&
                            (fkey.equals(Syntax.FUNCTION_LOG) || fkey.equals(Syntax.FUNCTION_LN))) {
                        newNode = new BinaryOperatorNode(
                                Syntax.MULTIPLY,
                                p2,
                                new CommonFunctionNode(fkey, p1));
                        return newNode;
                    }
                }
            } else {
                // Any other function expands its argument recursively and rebuilds the call only
                // when the argument changed and the rebuilt call differs from p.
                newNode = expandNode(it, fop, function);
                if (!newNode.equals(fop)) newNode = new CommonFunctionNode(fkey, Node.castParameter(newNode));
                else newNode = null;
                if (newNode != null && newNode.equals(p)) newNode = null;
            }
        }
        // Nodes that reach here unchanged, such as an operator node whose operands did not change
        // or a function whose argument matched no identity, return p.
        if (newNode != null) return newNode;
        return p;
    }

    /**
     * Distributes ekey over the sum or difference p1, with p as the other operand; first is true
     * when p was the left operand of the original node. Operator priorities from the interpreter's
     * syntax pick the case. When p1's operator has the lower priority, each term is combined with
     * p separately; for example (a+b)*c with first=false gives a*c + b*c. Returns null when no
     * case applies.
     */
    private Object expandBinaryNode(Interpreter it, Object ekey, ExpressionNode p,
                                   BinaryOperatorNode p1, boolean first) {
        Object key1 = p1.getKey();
        ExpressionNode q1 = p1.getFirstOperand();
        ExpressionNode q2 = p1.getSecondOperand();
        if (q1 instanceof PolynomialNode) q1 = ((PolynomialNode) q1).polynomial;
        if (q2 instanceof PolynomialNode) q2 = ((PolynomialNode) q2).polynomial;
        ExpressionNode q = p;
        int s1 = it.getSyntax().getBinaryOperatorPriority(ekey);
        int s2 = it.getSyntax().getBinaryOperatorPriority(key1);
        if (s2 < s1) {
            // The first flag keeps p on its original side, which matters for division: (a+b)/c
            // becomes a/c + b/c, never c/a + c/b.
            if (first)
                return new BinaryOperatorNode(key1,
                        Node.castParameter(it.getBinaryValue(ekey, q, q1)),
                        Node.castParameter(it.getBinaryValue(ekey, q, q2)));
            else
                return new BinaryOperatorNode(key1,
                        Node.castParameter(it.getBinaryValue(ekey, q1, q)),
                        Node.castParameter(it.getBinaryValue(ekey, q2, q)));

        } else { // s1 <= s2; try commutation and association
            // When both levels use the same ADD or MULTIPLY operator, the three operands are
            // sorted in ascending Node.comparePriority order by pairwise swaps. They are regrouped
            // as (n0 op n1) op n2 only when the order changed; an already ordered triple falls
            // through to null.
            if ((s1 == s2) && ekey.equals(key1) &&
                    (ekey.equals(Syntax.MULTIPLY) || ekey.equals(Syntax.ADD))) {
                ExpressionNode[] nodes = new ExpressionNode[3];
                nodes[0] = q;
                nodes[1] = q1;
                nodes[2] = q2;
                // Order the three operands by priority
                for (int i = 0; i < 2; i++)
                    for (int j = i + 1; j < 3; j++)
                        if (Node.comparePriority(nodes[j], nodes[i]) < 0) {
                            ExpressionNode tempNode = nodes[i];
                            nodes[i] = nodes[j];
                            nodes[j] = tempNode;
                        }
                if ((nodes[0] != q) || (nodes[1] != q1) || (nodes[2] != q2))
                    return new BinaryOperatorNode(ekey,
                            new BinaryOperatorNode(ekey, nodes[0], nodes[1]),
                            nodes[2]);
            } else if (!first && key1.equals(Syntax.MULTIPLY) &&
                    ekey.equals(Syntax.DIVIDE)) {
                // For (q1*q2)/q, when exactly one factor compares at or below q's priority, that
                // factor is divided by q first and the other factor is multiplied back on. If both
                // or neither factor qualifies, null is returned.
                Node.nodePriority(q);
                Node.nodePriority(q1);
                Node.nodePriority(q2);
                if ((Node.comparePriority(q1, q) <= 0) &&
                        (Node.comparePriority(q2, q) > 0)) return it.getBinaryValue(
                        key1, it.getBinaryValue(ekey, q1, q), q2);
                if ((Node.comparePriority(q1, q) > 0) &&
                        (Node.comparePriority(q2, q) <= 0)) return it.getBinaryValue(
                        key1, it.getBinaryValue(ekey, q2, q), q1);
            }
        }
        // Null tells the caller that no distribution or reordering was made.
        return null;
    }

}
