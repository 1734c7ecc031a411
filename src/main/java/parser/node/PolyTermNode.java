/*
 * Represents one monomial as a flat array, with the coefficient in slot 0 and variable-name and
 * power pairs after it, alongside an equivalent expression tree that does the evaluating and
 * printing. Static helpers turn parsed nodes into this array form (getPolyTerm) and rebuild a tree
 * from an array (makePolyTermNode). Others order the pairs (sortPolyTerm), compare terms by
 * variables and powers only (compare), and multiply two terms by merging their variables
 * (multiplyTerm). Arithmetic on coefficients and powers goes through the Interpreter, so
 * coefficients may be numbers or constant and operator nodes.
 */
package parser.node;

import java.util.Vector;

import parser.Interpreter;
import parser.Syntax;

public class PolyTermNode implements ExpressionNode, Comparable {

    /**
     * term specifies the polynomial term
     *
     * <pre>term = [<code>(</code><em>constant</em><code>)</code>] {
     * <em>variableName1</em> <em>power1</em> <em>variableName2</em> <em>power2</em> ...}
     * </pre>
     *
     * One might have a term as follows:
     * <pre>
     * term1 = [(7.22) x 4.5 y 3.71 t 0.81]
     * </pre>
     */
    public Object[] term;

    /**
     * Tree equivalent of term; toString, computeExpression and isComplex all delegate to it, and
     * copy shares it rather than rebuilding it.
     */
    public ExpressionNode expression;

    public PolyTermNode() {
    }

    /**
     * Deep-copies each slot with Node.copy and sorts the copy's variable pairs, leaving the
     * caller's array untouched; the expression is built from the argument array t.
     */
    public PolyTermNode(Object[] t) {
        term = new Object[t.length];
        for (int i = t.length - 1; i >= 0; i--) {
            term[i] = Node.copy(t[i]);
        }
        sortPolyTerm(term);
        expression = makePolyTermNode(t);
    }

    /**
     * Keeps the term from t but replaces the built tree with e, so term and expression agree only
     * as far as the caller ensures.
     */
    public PolyTermNode(ExpressionNode e, Object[] t) {
        this(t);
        expression = e;
    }

    /**
     * Term slots are copied but the expression reference is shared with this node.
     */
    public PolyTermNode copy() {
        PolyTermNode pt = new PolyTermNode();
        pt.term = new Object[term.length];
        for (int i = 0; i < term.length; i++) {
            pt.term[i] = Node.copy(term[i]);
        }
        pt.expression = expression;
        return pt;
    }

    /**
     * For term [3, x, 2, y, 1] this gives 3*x^2*y^1; a power of 1 is still printed, unlike in
     * makePolyTermNode.
     */
    public String prettyString() {
        String s = term[0].toString();
        for (int i = 1; i < term.length; i += 2) {
            s = s + "*" + term[i].toString() + "^" + term[i + 1].toString();
        }
        return s;
    }

    public String toString() {
        return expression.toString();
    }

    public Object computeExpression(Interpreter it, Object[] parms) {
        return expression.computeExpression(it, parms);
    }

    /**
     * An existing PolyTermNode is rebuilt from its term, giving a fresh expression tree; function
     * nodes and anything getPolyTerm cannot handle give null.
     */
    public final static PolyTermNode getPolyTermNode(Interpreter it, Object m) {
        if (m instanceof PolyTermNode) {
            return new PolyTermNode(((PolyTermNode) m).term);
        } else if (m instanceof CommonFunctionNode || m instanceof FunctionNode) {
            return null;
        } else {
            Object[] t = getPolyTerm(it, m);
            if (t != null) {
                return new PolyTermNode(t);
            }
            return null;
        }
    }

    /**
     * Recursively turns a parsed value into term form: a bare variable x becomes [1, x, 1] and a
     * number n becomes [n]. Products, constant powers and constant quotients of these are
     * combined, and anything else gives null.
     */
    public final static Object[] getPolyTerm(Interpreter it, Object m) {
        if (m instanceof PolyTermNode) {
            return((PolyTermNode)m).copy().term;
        } else if (m instanceof CommonFunctionNode || m instanceof FunctionNode) {
            return null;
        }
        Object[] r = null;

        if (m instanceof Number) {
            r = new Object[1];
            r[0] = m;
            return r;
        } else if (m instanceof String) {
            r = new Object[3];
            r[0] = new Long(1);
            r[1] = m;
            r[2] = new Long(1);
            return r;
        } else if (m instanceof BinaryOperatorNode) {
            BinaryOperatorNode b = (BinaryOperatorNode)m;
            Object key = b.getKey();
            Object[] r1 = getPolyTerm(it, b.getFirstOperand());
            Object[] r2 = getPolyTerm(it, b.getSecondOperand());
            // A power is folded in only when the exponent reduces to a lone coefficient: (2*x^3)^2
            // has r1 = [2, x, 3] and r2 = [2], and yields [2^2, x, 3*2] as computed by the
            // interpreter.
            if (key.equals(Syntax.POWER) && r1 != null && r2 != null && r2.length == 1) {
                r1[0] = it.getBinaryValue(key, r1[0], r2[0]);
                for (int i = 2; i < r1.length; i += 2) {
                    r1[i] = it.getBinaryValue(Syntax.MULTIPLY, r1[i], r2[0]);
                }
                return r1;
            } else if (key.equals(Syntax.MULTIPLY) && r1 != null && r2 != null) {
                r = multiplyTerm(it, key, r1, r2);
                return r;
            } else if (key.equals(Syntax.DIVIDE) && r1 != null && r2 != null && r2.length == 1) {
                r1[0] = it.getBinaryValue(key, r1[0], r2[0]);
                return r1;
            }
        } else if (m instanceof ExpressionParameterNode) {
            ExpressionParameterNode p = (ExpressionParameterNode) m;
            // The parameter is evaluated with no arguments and its value converted in turn.
            return getPolyTerm(it, p.computeExpression(it, null));
        } else if (m instanceof ConstantNode) {
            r = new Object[1];
            r[0] = m;
            return r;
        } else if (m instanceof LiteralNode) {
            return getPolyTerm(it, ((LiteralNode) m).getValue());
        }
        // Reached for sums, differences, non-constant exponents or divisors, a failed operand
        // conversion or an unsupported node type, so the result is null.
        return r;
    }

    /**
     * Builds the multiplication tree left to right, leaving out a coefficient of 1, any factor
     * whose Long power is 0 and the ^1 on a Long power of 1: [3, x, 1, y, 2] becomes (3*x)*(y^2).
     * A zero Long coefficient or a term with no pairs collapses to just the coefficient.
     */
    public final static ExpressionNode makePolyTermNode(Object[] r) {
        if (r == null || r.length == 0) {
            throw new IllegalArgumentException("Nothing set to makeMonomialNode");
        }
        if ((r[0] instanceof Long && ((Long) r[0]).longValue() == 0 || r.length == 1)) {
            if (r[0] instanceof Number) {
                return new LiteralNode(r[0]);
            } else if (r[0] instanceof ExpressionNode) {
                return((ExpressionNode) r[0]);
            } else {
                return new LiteralNode(r[0]);
            }

        }
        ExpressionNode newNode;
        if (r[0] instanceof Long && ((Long) r[0]).longValue() == 1) {
            newNode = null;
        } else if (r[0] instanceof Number) {
            newNode = (new LiteralNode(r[0]));
        } else if (r[0] instanceof ConstantNode) {
            newNode = (ConstantNode) r[0];
        } else {
            // Any coefficient that is not a number or ConstantNode is cast to BinaryOperatorNode,
            // so other node types raise ClassCastException here.
            newNode = (BinaryOperatorNode) r[0];
        }
        for (int i = 1; i < r.length; i += 2) {
            if (r[i] instanceof Long) {
                long k = ((Long) r[1]).longValue();
                if (k == 1) {
                    continue;
                } else if (k == 0) {
                    return new LiteralNode(new Long(0));
                }
            }
            // Only Long powers get these shortcuts; other numeric powers always produce an
            // explicit POWER node.
            if (r[i + 1] instanceof Long) {
                long k = ((Long) r[i + 1]).longValue();
                if (k == 0) {
                    continue;
                } else if (k == 1) {
                    if (newNode != null) {
                        newNode = new BinaryOperatorNode(Syntax.MULTIPLY, Node.castParameter(newNode), Node.castParameter(r[i]));
                    } else {
                        newNode = Node.castParameter(r[i]);
                    }
                    continue;
                }
            }
            if (newNode != null) {
                newNode = new BinaryOperatorNode(Syntax.MULTIPLY, Node.castParameter(newNode), new BinaryOperatorNode(Syntax.POWER, Node.castParameter(r[i]), new LiteralNode(r[i + 1])));
            } else {
                newNode = new BinaryOperatorNode(Syntax.POWER, Node.castParameter(r[i]), new LiteralNode(r[i + 1]));
            }
        }
        // Falls back to the coefficient of 1 when every factor was skipped.
        if (newNode == null) {
            return new LiteralNode(r[0]);
        }
        return newNode;
    }



    /**
     * Reorders the pairs in place, moving name and power together and leaving the coefficient in
     * slot 0: numeric variable slots go first, then names in ascending order, then other objects.
     * For example [5, y, 2, x, 1] becomes [5, x, 1, y, 2], the name order multiplyTerm merges by.
     */
    public final static void sortPolyTerm(Object[] r) {
        for (int i = 1; i < r.length - 2; i += 2) {
            if (r[i] instanceof Number) {
                continue;
            }
            for (int j = i + 2; j < r.length; j += 2) {
                boolean swap = false;
                if (r[j] instanceof Number) {
                    swap = true;
                } else if (r[i] instanceof String && r[j] instanceof String) {
                    swap = (swap || ((String) r[j]).compareTo((String) r[i]) < 0);
                } else if (!(r[i] instanceof String) && r[j] instanceof String) {
                    swap = true;
                }
                if (swap) {
                    Object m1 = r[i];
                    Object p1 = r[i + 1];
                    r[i] = r[j];
                    r[i + 1] = r[j + 1];
                    r[j] = m1;
                    r[j + 1] = p1;
                }
            }
        }
   }

   /**
    * Terms are equal when compare finds the same names and powers and the coefficients match by
    * equals, so a Long 2 and a Double 2.0 differ.
    */
   public final boolean equals(PolyTermNode n) {
       if (compare(term, n.term) != 0) {
           return false;
       }
       if (term[0].equals(n.term[0])) {
           return true;
       }
       return false;
   }

   public final boolean equals(Object n) {
       if (n instanceof PolyTermNode) {
           return equals((PolyTermNode) n);
       }
       return false;
   }

   public int compareTo(Object n) {
       return compare(this.term, ((PolyTermNode) n).term);
   }

   /**
    * Ignores the coefficient and walks the pairs in step: the first differing name decides by
    * String order, then the first differing power decides with the sign reversed, so [1, x, 2]
    * against [1, x, 1] gives -1. If all shared pairs match, the shorter term compares higher, so a
    * constant [c] against [1, x, 1] gives 1.
    */
   public final static int compare(Object[] term, Object[] term2) {
       for (int i = 1; i < term.length && i < term2.length; i += 2) {
           int j;
           if (!(term[i] instanceof String) && !(term2[i] instanceof String)) {
               throw new IllegalArgumentException("PolyTermNode: Expected a variable name.");
           }
           j = ((String) term[i]).compareTo((String) term2[i]);
           if (j != 0) {
               return j;
           }
           if (!(term[i + 1] instanceof Number) && !(term2[i + 1] instanceof Number)) {
               throw new IllegalArgumentException("PolyTermNode: Expected a numerical power.");
           }
           // Two Long powers compare exactly; any other mix is compared as doubles.
           if (term[i + 1] instanceof Long && term2[i + 1] instanceof Long) {
               j = ((Long) term[i + 1]).compareTo((Long) term2[i + 1]);
           } else {
               j = Double.compare(((Number) term[i + 1]).doubleValue(), ((Number) term2[i + 1]).doubleValue());
           }
           if (j != 0) {
               return -j;
           }
        }
        if (term.length == term2.length) {
            return 0;
        } else if (term.length < term2.length) {
            return 1;
        } else {
            return -1;
        }
   }


   /**
    * The product goes through the array constructor, which copies, sorts and builds the
    * expression.
    */
   public final static PolyTermNode computeTermProd(Interpreter it, Object key, Object[] term, Object[] term2) {
      return new PolyTermNode(multiplyTerm(it, key, term, term2));
   }

   /**
    * Merges two terms whose names are in ascending order, like a merge step: coefficients combine
    * with key and a shared name has its powers added, so [2, x, 1] times [3, x, 2, y, 1] gives [6,
    * x, 3, y, 1]. Variable slots are cast to String; the array is new but its slots refer to the
    * input objects.
    */
   public final static Object[] multiplyTerm(Interpreter it, Object key, Object[] term, Object[] term2) {
       Vector v = new Vector();
       v.addElement(it.getBinaryOperatorValue(key, term[0], term2[0]));
       int i = 1;
       int j = 1;
       // The bound length - 1 keeps both a name at i and its power at i + 1 inside the array.
       while (i < term.length - 1 && j < term2.length - 1) {
           int k = ((String) term[i]).compareTo((String) term2[j]);
           if (k < 0) {
               v.addElement(term[i++]);
               v.addElement(term[i++]);
           } else if (k == 0) {
               v.addElement(term[i]);
               v.addElement(it.getBinaryOperatorValue(Syntax.ADD, term[i + 1], term2[j + 1]));
               i += 2;
               j += 2;
           } else {
               v.addElement(term2[j++]);
               v.addElement(term2[j++]);
           }
       }
       while (i < term.length - 1) {
           v.addElement(term[i++]);
           v.addElement(term[i++]);
       }
       while (j < term2.length - 1) {
           v.addElement(term2[j++]);
           v.addElement(term2[j++]);
       }
       return v.toArray();
   }

   public boolean isComplex() {
       return expression.isComplex();
   }

   public Object toJSCL() {
       return null;
   }


}
