/*
 * Holds a sum of monomials both as an ordered array of PolyTermNode and as an equivalent addition
 * tree that does the evaluating and printing. getPolynomial turns parsed expressions into this
 * form, recursing through sums and differences and treating anything else as a single term.
 * computePolynomial adds, subtracts, multiplies or divides term arrays, and polyVectorToNode
 * rebuilds the tree from the result. Addition walks two sorted term lists like a merge, so terms
 * need the order sortPolyVector gives.
 */
package parser.node;

import java.util.Vector;

import parser.Interpreter;
import parser.Syntax;

/**
 * A simple node holding a polynomial
 */
public class PolynomialNode implements ExpressionNode {

    /**
     * Tree form of the sum; evaluation, toString and isComplex delegate to it.
     */
    public ExpressionNode polynomial;

    /**
     * Terms in the order set by sortPolyVector or by the computation that produced them; equals
     * compares them position by position.
     */
    public PolyTermNode[] polyVector;

    public PolynomialNode() {
    }

    /**
     * Copies each term but does not sort them, so the array keeps the caller's order.
     */
    public PolynomialNode(PolyTermNode[] ptn) {
        polyVector = new PolyTermNode[ptn.length];
        for (int i = ptn.length - 1; i >= 0; i--) {
            polyVector[i] = ptn[i].copy();
        }
        polynomial = polyVectorToNode(polyVector);
    }

    /**
     * Used for computed results: every element must be a PolyTermNode, and they are sorted before
     * the tree is built.
     */
    public PolynomialNode(Vector v) {
        polyVector = convertVector(v);
        sortPolyVector(polyVector);
        polynomial = polyVectorToNode(polyVector);
    }

    /**
     * Converts through getPolynomial with the shared Node.it interpreter and takes over its
     * fields; p must be something getPolynomial converts, since the result's fields are read
     * directly.
     */
    public PolynomialNode(ExpressionNode p) {
        PolynomialNode poly = getPolynomial(Node.it, p);
        this.polynomial = poly.polynomial;
        this.polyVector = poly.polyVector;
    }

    /**
     * Exchange sort that moves a later term ahead whenever the earlier one compares below it, so
     * with PolyTermNode.compare a constant comes before x, x before x^2, and y before x.
     */
    public void sortPolyVector(PolyTermNode[] v) {
        int n = v.length;
        for (int i = 0; i < n - 1; i++) {
            for (int j = (i + 1); j < n; j++) {
                if (PolyTermNode.compare(v[i].term, v[j].term) < 0) {
                    PolyTermNode t = v[i];
                    v[i] = v[j];
                    v[j] = t;
                }
            }
        }
    }

    /**
     * Order-sensitive: two polynomials with the same terms in different positions are unequal.
     */
    public boolean equals(PolynomialNode p) {
        if (p.polyVector.length != polyVector.length) {
            return false;
        }
        for(int i = polyVector.length - 1; i >= 0; i--) {
            if(!polyVector[i].equals(p.polyVector[i])) {
                return false;
            }
        }
        return true;
    }

    public boolean equals(Object p) {
        if(!(p instanceof PolynomialNode)) {
            return false;
        }
        return equals((PolynomialNode) p);
    }

    /**
     * Terms are copied but the tree is shared with this node.
     */
    public PolynomialNode copy() {
        PolynomialNode p = new PolynomialNode();
        p.polynomial = polynomial;
        p.polyVector = new PolyTermNode[polyVector.length];
        for (int i = 0; i < polyVector.length; i++) {
            p.polyVector[i] = polyVector[i].copy();
        }
        return p;
    }

    /**
     * Each element is cast, so a non-PolyTermNode element raises ClassCastException.
     */
    public final static PolyTermNode[] convertVector(Vector v) {
        Object[] items = v.toArray();
        PolyTermNode[] pv = new PolyTermNode[items.length];
        for (int i = 0; i < items.length; i++) {
            pv[i] = (PolyTermNode) items[i];
        }
        return pv;
    }

    /**
     * A PolynomialNode is returned as is rather than copied. Sums and differences recurse on both
     * operands and yield null if either side fails; any other input is tried as one term, so x*y^2
     * gives a one-term polynomial whose tree is the term's own.
     */
    public final static PolynomialNode getPolynomial(Interpreter it, Object e) {
        if (e instanceof CommonFunctionNode || e instanceof FunctionNode) {
            return null;
        }
        else if(e instanceof PolynomialNode) {
            return (PolynomialNode) e;
        } else if (e instanceof PolyTermNode) {
            return new PolynomialNode(new PolyTermNode[] {
                (PolyTermNode) e
            });
        } else if (e instanceof PolyTermNode[]) {
            return new PolynomialNode((PolyTermNode[]) e);
        } else if (e instanceof BinaryOperatorNode) {
            BinaryOperatorNode b = (BinaryOperatorNode) e;
            Object key = b.getKey();
            if (key.equals(Syntax.ADD) || key.equals(Syntax.SUBTRACT)) {
                PolynomialNode p1 = getPolynomial(it, b.getFirstOperand());
                PolynomialNode p2 = getPolynomial(it, b.getSecondOperand());
                if (p1 != null && p2 != null) {
                    return new PolynomialNode(computePolynomial(it, key, p1.polyVector, p2.polyVector));
                } else {
                    return null;
                }
            }
        }
        PolyTermNode r = PolyTermNode.getPolyTermNode(it, e);
        if(r != null) {
            PolynomialNode p = new PolynomialNode();
            p.polyVector = new PolyTermNode[1];
            p.polyVector[0] = r;
            p.polynomial = r.expression;
            return p;
        }
        return null;
    }

    public final static PolynomialNode computePolynomial(Interpreter it, Object key, PolynomialNode p1, PolynomialNode p2) {
        Vector v = computePolynomial(it, key, p1.polyVector, p2.polyVector);
        return new PolynomialNode(v);
    }

    /**
     * Add and subtract hold one pending term from each side, emit whichever compares higher and
     * combine equal ones; for subtraction each term taken from v2 has its coefficient multiplied
     * by -1. Inputs are expected in sortPolyVector order and are not modified, since each emitted
     * term is rebuilt from a copy.
     */
    public final static Vector computePolynomial(Interpreter it, Object key, PolyTermNode[] v1, PolyTermNode[] v2) {
        Vector v = new Vector();
        int i1, i2, j, k = 0;
        PolyTermNode t1, t2;
        t1 = null;
        t2 = null;
        if (key.equals(Syntax.ADD)) {
            k = 1;
        } else if (key.equals(Syntax.SUBTRACT)) {
            k = -1;
        }
        if (k != 0) {
            i1 = i2 = 0;
            while (i1 < v1.length || i2 < v2.length || t1 != null || t2 != null) {
                if (t1 == null && i1 < v1.length) {
                    t1 = v1[i1++];
                }
                if (t2 == null && i2 < v2.length) {
                    t2 = v2[i2++];
                }
                // Once a side is exhausted, the other side's pending term is emitted on its own.
                if (t1 == null || t2 == null) {
                    if (t1 != null) {
                        v.addElement(new PolyTermNode(t1.term));
                    }
                    if (t2 != null) {
                        t2 = new PolyTermNode(t2.term);
                        if(k == -1) {
                            t2.term[0] = it.getBinaryOperatorValue(Syntax.MULTIPLY, new Long(k), t2.term[0]);
                            t2.expression = PolyTermNode.makePolyTermNode(t2.term);
                        }
                        v.addElement(t2);
                    }
                    t1 = t2 = null;
                } else {
                    j = t1.compareTo(t2);
                    if (j > 0) {
                        v.addElement(new PolyTermNode(t1.term));
                        t1 = null;
                    } else if (j == 0) {
                        t1 = new PolyTermNode(t1.term);
                        t1.term[0] = it.getBinaryOperatorValue(Syntax.ADD, t1.term[0], it.getBinaryOperatorValue(Syntax.MULTIPLY, new Long(k), t2.term[0]));
                        // Matching terms whose numeric coefficient sums to zero are dropped: 3*x
                        // minus 3*x gives 3 + (-1)*3 = 0, leaving the vector empty.
                        if (!(t1.term[0] instanceof Number) || (((Number) t1.term[0]).doubleValue() != 0)) {
                            t1.expression = PolyTermNode.makePolyTermNode(t1.term);
                            v.addElement(t1);
                        }
                        t1 = t2 = null;
                    } else {
                        t2 = new PolyTermNode(t2.term);
                        if(k == -1) {
                            t2.term[0] = it.getBinaryOperatorValue(Syntax.MULTIPLY, new Long(k), t2.term[0]);
                            t2.expression = PolyTermNode.makePolyTermNode(t2.term);
                        }
                        v.addElement(t2);
                        t2 = null;
                    }
                }
            }
            // An empty result becomes a single zero term, so callers get at least one term.
            if(v.size() == 0) {
                v.addElement(PolyTermNode.getPolyTermNode(it, new Long(0)));
            }
            return v;
        } else if (key.equals(Syntax.MULTIPLY)) {
            i1 = 0;
            i2 = 0;
            Vector r = new Vector();
            while (i1 < v1.length) {
                t1 = v1[i1++];
                i2 = 0;
                while (i2 < v2.length) {
                    t2 = v2[i2++];
                    r.addElement(PolyTermNode.computeTermProd(it, key, t1.term, t2.term));
                }
                v = computePolynomial(it, Syntax.ADD, convertVector(v), convertVector(r));
                r.removeAllElements();
            }
            if(v.size() == 0) {
                v.addElement(PolyTermNode.getPolyTermNode(it, new Long(0)));
            }
            return v;
        } else if (key.equals(Syntax.DIVIDE)) {
            if (v2.length != 1) {
                throw new IllegalArgumentException("Polynomial Division encountered");
            }
            if (v2[0].term.length != 1) {
                throw new IllegalArgumentException("Polynomial Division encountered");
            }
            if(v1.length == 0) {
                throw new IllegalArgumentException("Nothing to divide...");
            }
            for (int i = 0; i < v1.length; i++) {
                PolyTermNode v3 = new PolyTermNode(v1[i].term);
                v3.term[0] = it.getBinaryOperatorValue(key, v1[i].term[0], v2[0].term[0]);
                v3.expression = PolyTermNode.makePolyTermNode(v3.term);
                v.add(v3);
            }
            if(v.size() == 0) {
                v.addElement(PolyTermNode.getPolyTermNode(it, new Long(0)));
            }
            return v;
        } else {
            throw new IllegalArgumentException("computePolynomialVectors sent operation " + key);
        }
    }

    /**
     * Chains the terms with ADD from last to first, so [a, b, c] becomes (c + b) + a. The
     * innermost operand is the last PolyTermNode itself, which evaluates and prints through its
     * own expression. An empty array gives the Double literal 0.
     */
    public final static ExpressionNode polyVectorToNode(Object[] v) {
        if (v.length == 0) {
            return new LiteralNode(new Double(0));
        }
        int i = v.length - 1;
        ExpressionNode newNode = (PolyTermNode) v[i--];
        while (i >= 0) {
            newNode = new BinaryOperatorNode(Syntax.ADD, newNode, ((PolyTermNode) v[i--]).expression);
        }
        if (newNode instanceof PolyTermNode) {
            return ((PolyTermNode) newNode).expression;
        } else {
            return newNode;
        }
    }

    /**
     * The instanceof check is false only when polynomial is null, and then null is returned.
     */
    public java.lang.Object computeExpression(Interpreter interpreter, Object[] parameters) {
        if(polynomial instanceof ExpressionNode) {
            return polynomial.computeExpression(interpreter, parameters);
        }
        return polynomial;
    }

    public java.lang.String toString() {
        return polynomial.toString();
    }

    public boolean isComplex() {
        return polynomial.isComplex();
    }

    public Object toJSCL() {
        return null;
    }

}
