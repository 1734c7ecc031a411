/*
 * Symbolic differentiation behind the der(expression, var) function. computeFunction checks the
 * two arguments, resolves the variable and hands off to Derivative. Derivative walks the
 * expression tree recursively, testing node kinds in a fixed order and applying the sum, product,
 * quotient, power and chain rules. It builds each result through the interpreter's getBinaryValue
 * and getCommonFunctionValue. Any node, operator or function it has no rule for comes back from
 * Dfunction as an unevaluated der(p, v) node, so a result can stay partly symbolic instead of
 * failing.
 */
package parser;

import parser.node.BinaryOperatorNode;
import parser.node.CommonFunctionNode;
import parser.node.ExpressionNode;
import parser.node.ExpressionParameterNode;
import parser.node.FunctionNode;
import parser.node.FunctionParameterNode;
import parser.node.LiteralNode;
import parser.node.Node;
import parser.node.PolyTermNode;
import parser.node.PolynomialNode;
import parser.node.UnaryOperatorNode;

public class DFunction extends KnownFunction {

    private static boolean step = false;

    public DFunction(String name) {
        // Registers under the given name with two parameters and the DERIVATIVE_FUNCTION id, so
        // the nodes Dfunction builds are calls to this same function.
        super(name, 2, CASSyntax.DERIVATIVE_FUNCTION, false);
    }

    /**
     * Builds an unevaluated der(p, v) call node bound to this function; arguments that are not
     * already ExpressionNodes are converted with Node.castParameter. Derivative returns this
     * whenever it has no rule for p.
     */
    public final FunctionNode Dfunction(Object p, Object v) {
        FunctionNode f = new FunctionNode(this, false);
        f.addParameter(p instanceof ExpressionNode ? (ExpressionNode) p : Node.castParameter(p));
        f.addParameter(v instanceof ExpressionNode ? (ExpressionNode) v : Node.castParameter(v));
        return f;
    }

    @Override
    public Object computeFunction(Interpreter it, Object[] parameters) {
        // Exactly two arguments are required: the expression and the variable.
        if (parameters.length != 2)
            throw new IllegalArgumentException("Usage: der(<expression>, var)");

        // A number in the variable slot yields Double 0 without looking at the expression, whereas
        // the zeros Derivative produces are Long.
        if (parameters[1] instanceof Number) {
            return new Double(0);
        }

        // A parameter node is already a single variable and goes straight to Derivative. Anything
        // else is reduced to its variables by SolveFunction.getVars; a null result or more than
        // one variable is rejected with the usage message, and otherwise the first variable is
        // used.
        if (parameters[1] instanceof FunctionParameterNode || parameters[1] instanceof ExpressionParameterNode) {
            return Derivative(it, parameters[0], parameters[1]);
        } else {
            Object[] vars = SolveFunction.getVars(it, parameters[1]);
            if (vars == null || (vars != null && vars.length > 1)) {
                throw new java.lang.IllegalArgumentException("Usage: der(<expression>, var)");
            }
            return Derivative(it, parameters[0], vars[0]);
        }
    }

    /**
     * Recursively differentiates p with respect to v. The checks run in order, so the identity
     * tests and the unwrapping of parameter and literal nodes must stay ahead of the type dispatch
     * below.
     */
    public final Object Derivative(Interpreter it, Object p, Object v) {

        // The derivative of v with respect to itself is 1. Function parameters match by toString,
        // and expression parameters match by parameter key on the next check.
        if (p instanceof FunctionParameterNode && v instanceof FunctionParameterNode && p.toString().equals(v.toString())) {
            return new Long(1);
        }

        if (p instanceof ExpressionParameterNode && v instanceof ExpressionParameterNode && ((ExpressionParameterNode) p).getParameterKey().equals(((ExpressionParameterNode) v).getParameterKey())) {
            return new Long(1);
        }

        // After the identity checks, an expression parameter is reduced to its key and a literal
        // to its raw value, so the Number and String tests below see plain values.
        if (p instanceof ExpressionParameterNode) {
            p = ((ExpressionParameterNode) p).getParameterKey();
        }

        if (p instanceof LiteralNode) {
            p = ((LiteralNode) p).getValue();
        }

        if (p instanceof Number) {
            return new Long(0);
        }

        if (p instanceof String && v instanceof String && ((String) v).compareTo((String) p) == 0) {
            return new Long(1);
        }

        // A name other than v, for example y with v = x, is not treated as a constant; it stays as
        // the symbolic der(y, x).
        if (p instanceof String) {
            return Dfunction(p, v);
        }

        if (!(p instanceof ExpressionNode)) {
            return Dfunction(p, v);
        }

        if (p instanceof BinaryOperatorNode) {
            BinaryOperatorNode b = (BinaryOperatorNode) p;
            Object key = b.getKey();
            ExpressionNode p1 = b.getFirstOperand();
            ExpressionNode p2 = b.getSecondOperand();

            // Sum and difference rule: reusing key keeps (f - g)' as f' - g'.
            if (Syntax.ADD.equals(key) || Syntax.SUBTRACT.equals(key)) {
                return it.getBinaryValue(key, Derivative(it, p1, v), Derivative(it, p2, v));

            }

            // Product rule: (p1*p2)' = p1*p2' + p2*p1'.
            if (Syntax.MULTIPLY.equals(key)) {
                return it.getBinaryValue(Syntax.ADD, it.getBinaryValue(Syntax.MULTIPLY, p1, Derivative(it, p2, v)), it.getBinaryValue(Syntax.MULTIPLY, p2, Derivative(it, p1, v)));
            }

            // Quotient rule: (p1/p2)' = (p2*p1' - p1*p2') / p2^2.
            if (Syntax.DIVIDE.equals(key)) {
                return it.getBinaryValue(Syntax.DIVIDE, it.getBinaryValue(Syntax.SUBTRACT,
                        it.getBinaryValue(Syntax.MULTIPLY, p2, Derivative(it, p1, v)),
                        it.getBinaryValue(Syntax.MULTIPLY, p1, Derivative(it, p2, v))), it.getBinaryValue(Syntax.POWER, p2, new Long(2)));

            }

            if (Syntax.POWER.equals(key)) {
                // A whole-number literal exponent uses the plain power rule; x^3 gives 3 * (x^2 *
                // 1). Exponents 0, 1 and 2 take shorter forms.
                if (p2 instanceof LiteralNode && ((LiteralNode) p2).getValue() instanceof Long) {
                    Long pw = (Long) ((LiteralNode) p2).getValue();
                    if (pw == 0) {
                        return pw;
                    }
                    if (pw == 1) {
                        return Derivative(it, p1, v);
                    }
                    if (pw == 2) {
                        return it.getBinaryValue(Syntax.MULTIPLY, pw, it.getBinaryValue(Syntax.MULTIPLY,
                                p1, Derivative(it, p1, v)));
                    }

                    return it.getBinaryValue(Syntax.MULTIPLY, pw, it.getBinaryValue(Syntax.MULTIPLY, it.getBinaryValue(Syntax.POWER, p1,
                            new Long(pw - 1)), Derivative(it, p1, v)));

                }
                // Any other exponent uses the general rule (f^g)' = f^g * (f'*g/f + ln(f)*g'),
                // with p itself standing for f^g.
                return it.getBinaryValue(Syntax.MULTIPLY, p, it.getBinaryValue(Syntax.ADD, it.getBinaryValue(Syntax.DIVIDE, it.getBinaryValue(Syntax.MULTIPLY, Derivative(it, p1, v), p2), p1), it.getBinaryValue(Syntax.MULTIPLY, it.getCommonFunctionValue(Syntax.FUNCTION_LN, p1), Derivative(it, p2, v))));
            }
        }

        if (p instanceof CommonFunctionNode) {
            CommonFunctionNode cf = (CommonFunctionNode) p;
            Object key = cf.getKey();
            ExpressionNode op = cf.getParameter();
            // The chain factor, the derivative of the inner argument, multiplies every rule below.
            // Only a Long 0, as returned for a constant argument, ends early with 0.
            Object chain = Derivative(it, op, v);

            if (chain instanceof Long && ((Long) chain).longValue() == 0) {
                return new Long(0);
            }

            // tan: chain / cos(op)^2.
            if (Syntax.FUNCTION_TAN.equals(key)) {
                return it.getBinaryValue(Syntax.DIVIDE, chain, it.getBinaryValue(Syntax.POWER, new CommonFunctionNode(Syntax.FUNCTION_COS, op), new Long(2)));
            }

            if (Syntax.FUNCTION_COS.equals(key)) {
                return it.getBinaryValue(Syntax.MULTIPLY, new Long(-1), it.getBinaryValue(Syntax.MULTIPLY, new CommonFunctionNode(Syntax.FUNCTION_SIN, op), chain));
            }

            if (Syntax.FUNCTION_SIN.equals(key)) {
                return it.getBinaryValue(Syntax.MULTIPLY, new CommonFunctionNode(Syntax.FUNCTION_COS, op), chain);
            }

            // exp reuses p, since (e^u)' = e^u * u'.
            if (Syntax.FUNCTION_EXP.equals(key)) {
                return it.getBinaryValue(Syntax.MULTIPLY, p, chain);
            }

            if (Syntax.FUNCTION_LN.equals(key)) {
                return it.getBinaryValue(Syntax.DIVIDE, chain, op);
            }

            // LOG is differentiated as base 10: chain / (op * ln 10).
            if (Syntax.FUNCTION_LOG.equals(key)) {
                return it.getBinaryValue(Syntax.DIVIDE, chain, it.getBinaryValue(Syntax.MULTIPLY,
                        op, new CommonFunctionNode(Syntax.FUNCTION_LN, new LiteralNode(new Long(10)))));

            }
            // sqrt: chain / (2 * sqrt(op)), reusing the node p for sqrt(op).
            if (Syntax.FUNCTION_SQRT.equals(key)) {
                return it.getBinaryValue(Syntax.DIVIDE, chain, it.getBinaryValue(Syntax.MULTIPLY, p, new Long(2)));
            }

            // SQR: (op^2)' = 2 * op * chain.
            if (Syntax.FUNCTION_SQR.equals(key)) {
                return it.getBinaryValue(Syntax.MULTIPLY, new Long(2), it.getBinaryValue(Syntax.MULTIPLY, op, chain));
            }
        }

        // Polynomial wrappers are unwrapped to their inner expression and differentiated as that
        // expression.
        if (p instanceof PolynomialNode) {
            return Derivative(it, ((PolynomialNode) p).polynomial, v);

        }

        if (p instanceof PolyTermNode) {
            return Derivative(it, ((PolyTermNode) p).expression, v);
        }

        // Unary plus passes the derivative through and negation multiplies it by -1; other unary
        // keys fall through to the symbolic result.
        if (p instanceof UnaryOperatorNode) {
            UnaryOperatorNode u = (UnaryOperatorNode) p;

            Object key = u.getKey();
            Object op = u.getOperand();
            if (Syntax.POSITIVE.equals(key)) {
                return Derivative(it, op, v);
            }

            if (Syntax.OPPOSITE.equals(key)) {
                return it.getBinaryValue(Syntax.MULTIPLY, new Long(-1), Derivative(it, op, v));
            }
        }

        // Fallback for any node, binary operator or common function without a rule above, for
        // example modulo or INVCOS: return the symbolic der(p, v).
        return Dfunction(p, v);
    }
}
