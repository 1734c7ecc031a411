/*
 * Turns parser expression nodes into text, passes that text to the JSCL or Jasymca engines through
 * Extensions, and turns the answer back into an interpreted or compiled expression. Each
 * evaluating method creates the shared CellRecreator on first use, from the interpreter's syntax,
 * and reuses it afterwards. Most engine calls are preceded by initModes, which copies the
 * interpreter's complex, approximate, simplify and degrees flags into Extensions, so results
 * follow the current settings. Failures mostly come back as null, or, in evalExpressionJSCl, as
 * the unchanged input node.
 */
package parser;

import Spreadsheet.CellRecreator;

import telraZo.CPMP;

import jasymca.Unexakt;
import jasymca.Vektor;

import jscl.math.Expression;
import jscl.math.Generic;
import jscl.text.ParseException;
import jscl.util.Extensions;

import parser.node.ExpressionNode;

/**
 * This is the mediator through which CAS services are requested.
 * 
 *
 */
public class CASEngines
{
    /**
     * Created with a null first argument on first need; fixedPoints overwrites its parameters, and
     * later calls see whatever parameters were left there.
     */
    private CellRecreator recreator = null;
    /**
     * Supplies the syntax, the expression parser ep and the mode flags read by initModes.
     */
    private SymbolicInterpreter it;


    public CASEngines(SymbolicInterpreter it)
    {
        this.it = it;
    }


    /*
     * Sends the string to Jasymca for evaluation.
     */
    public String evaluateJasymca(String s) throws Exception
    {
        // Passes false, whereas solveSystem and fixedPoints pass true and inspect the returned
        // object instead of its string.
        return Extensions.evaluateJasymca(s, false).toString();
    }


    public String evaluateYACAS(String s)
    {
        return null;
    }


    /**
     * First to resolve params, and then request JSCl's services
     * 
     * @param f
     * @param param
     * @return
     */
    public Object evalKnownFunction(KnownFunction f, ExpressionNode param)
    {
        if (recreator == null)
            recreator = new CellRecreator(null, it.syntax);
        Object out = null;
        String in, r;
        // If the function name is sin and the argument prints as x+1, the text sent to JSCL is
        // sin(x+1); the answer is then re-parsed by the interpreter.
        try {
            in = f.getName() + "(" + param.computeExpression(recreator, null).toString() + ")";
            r = evaluateJSCL(in);
            out = it.ep.interpret(r);

        } catch (Exception e) {
            System.out.println("casEngines.evalKnownFun");
            e.printStackTrace();
        }

        // Stays null when any step threw.
        return (out);

    }


    /**
     * First to resolve params, and then request Jasymca's services
     * 
     * @param f
     * @param param
     * @return
     */
    public Object evalInJasymca(KnownFunction f, ExpressionNode param)
    {
        if (recreator == null)
            recreator = new CellRecreator(null, it.syntax);
        Object out = null;
        String in, r;
        try {
            in = f.getName() + "(" + param.computeExpression(recreator, null).toString() + ")";
            // Builds the same call text as evalKnownFunction, but initModes is not called on this
            // path, so Extensions keeps whatever flags an earlier call set.
            r = evaluateJasymca(in);
            out = it.ep.interpret(r);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return (out);
    }


    /**
     * Entered an expression. Resolve parameters to Strings and then
     * pass to JSCl, and then compile back to expression.
     * 
     * @param in
     * @return
     */
    public Object evalExpressionJSCl(ExpressionNode in)
    {
        if (recreator == null)
            recreator = new CellRecreator(null, it.syntax);
        Object out = null;
        String s, r;
        try {
            s = in.computeExpression(recreator, null).toString();
            r = evaluateJSCL(s);
            // The answer is compiled with the syntax's assignment operator in front, the same form
            // that solveSystem and integrate use.
            out = it.ep.compileExpression(it.syntax.getAssignmentOperator() + r);

        } catch (Exception e) {
            System.out.println("casEngines.evalExpJSCL");
            e.printStackTrace();
        }

        // Falling back to the original node means a failed evaluation leaves the caller's
        // expression unchanged.
        if (out != null)
            return (out);
        else
            return (in);
    }


    /**
     * Expands the expression with JSCl and returns it as a string.
     * 
     * @param s
     * @return
     */
    public String evaluateJSCL(String s)
    {
        try {
            String p = "";
            Generic js;
            // The flags are static and must be set before parsing so that this evaluation uses the
            // current modes.
            initModes();
            // Only parse errors are caught here, so other exceptions from expand (and an answer JSCL
            // left unevaluated) reach the caller.
            js = Extensions.jscl(s);
            p = Extensions.fromJSCL(js + "");
            return (p);
        } catch (ParseException pe) {
            System.out.println("casEngines.evalJSCL");
            pe.printStackTrace();
            return (null);
        }
    }


    /**
     * Initialise the appropriate JSCl flags according to user choices
     */
    public void initModes()
    {
        // Static fields are shared by every user of Extensions in the process and keep these
        // values until the next initModes.
        Extensions.complex = it.complex;
        Extensions.approx = it.approximate;
        Extensions.autoSimplify = it.autoSimplify;
        Extensions.degrees = it.degrees;
    }


    /**
     * Text starting with cas goes to evaluateCAS without that prefix, and jasymca(...) or
     * jscl(...) wrappers are unwrapped and evaluated. Other text, a null answer or an exception
     * returns the trimmed input; a null from evaluateCAS becomes the text Error instead.
     */
    public String initialEval(String s)
    {
        String sr, r;
        sr = s.trim();
        r = null;
        try {
            if (sr.startsWith("cas")) {
                r = evaluateCAS(sr.substring("cas".length()));
                if (r == null)
                    r = "Error";
            }
            else if (sr.startsWith("jasymca(") && sr.endsWith(")")) {
                // Drops the eight-character prefix and the closing bracket, so jasymca(1/3) sends
                // 1/3.
                sr = sr.substring("jasymca(".length(), sr.length() - 1);
                r = evaluateJasymca(sr);
            }
            else if (sr.startsWith("jscl(") && sr.endsWith(")")) {
                sr = sr.substring("jscl(".length(), sr.length() - 1);
                r = evaluateJSCL(sr);
            }
        } catch (Exception e) {
            r = sr;
            e.printStackTrace();
        }
        if (r == null)
            r = sr;
        return (r);
    }


    /**
     * An optional one-character selector before a colon picks the engine: 1:expr goes to Jasymca,
     * 2:expr to evaluateYACAS, and anything else, including no selector, goes to JSCL.
     */
    public String evaluateCAS(String s)
    {
        String cs;
        int i;
        char c;
        // The selector counts only when the colon is the second character; otherwise c is '\0'.
        c = s.length() > 1 && s.charAt(1) == ':' ? s.charAt(0) : '\0';
        // With no colon, indexOf gives -1 and substring(0) keeps the whole text; for ab:c, c is
        // '\0' but cs is still only c.
        i = s.indexOf(':');
        cs = s.substring(i + 1);
        try {
            switch (c) {
                case '1': // equals '1'
                    return evaluateJasymca(cs);
                case '2': // equals '2'
                    return evaluateYACAS(cs);
            }
            return (evaluateJSCL(cs));
        } catch (Exception e) {
            e.printStackTrace();
            return (null);
        }
    }


    /**
     * Solving a system of equations.
     * 
     * @param variables
     * @param components
     * @return
     */
    public Object solveSystem(String[] variables, ExpressionNode[][] components)
    {
        String s;
        int i;
        Vektor r1, pair;
        int n, k;

        if (recreator == null)
            recreator = new CellRecreator(null, it.syntax);
        // Only the first row of components is read, so two equations and variables x, y give
        // algsys([e1,e2],[x,y]).
        s = "algsys([";
        for (i = 0; i < components[0].length; i++) {
            s += components[0][i].computeExpression(recreator, null).toString() + (i + 1 < components[0].length ? "," : "],[");
        }
        for (i = 0; i < variables.length; i++)
            s += variables[i] + (i + 1 < variables.length ? "," : "])");
        try {
            initModes();
            System.out.println("casengine solveSystem " + s);
            Object r = Extensions.evaluateJasymca(s, true);
            System.out.println(r);
            if (r == null || !(r instanceof Vektor))
                return (null);
            // The answer is a vector of solutions, each a vector of pairs indexed from 1; pairs
            // are joined with and, and solutions with or, e.g. x=1 and y=2 or x=3 and y=4.
            n = ((Vektor) r).dim();
            s = "";
            for (i = 1; i <= n; i++) {
                r1 = (Vektor) (((Vektor) r).komp(i));
                k = r1.dim();
                for (int j = 1; j <= k; j++) {
                    pair = (Vektor) r1.komp(j);
                    s += pair.komp(1).toString() + "=" + pair.komp(2).toString() + (j < k ? " and " : "");
                }
                if (n > 1 && i < n)
                    s += " or ";
            }
            // Without a parser the joined text is returned, so the result may be a String or a
            // compiled expression.
            if (it.ep == null)
                return (s);
            return (it.ep.compileExpression(it.syntax.getAssignmentOperator() + s));
        } catch (Exception e) {
            // Any failure, including a ClassCastException when the answer is nested differently,
            // gives null.
            return (null);
        }
    }


    /**
     * Calls Jasymca for find all the roots of this function. 
     * If Jasymca returns a non double or complex number this is discarded
     * 
     * @param f
     * @param var
     * @return
     */
    public Double[] fixedPoints(CompiledFunction f, String var)
    {
        String s;
        try {
            Object r;
            if (recreator == null)
                recreator = new CellRecreator(null, it.syntax);
            // The function body is printed with var as its argument; subtracting var makes
            // allroots find the points where f(var)=var.
            recreator.parameters = f.getParameters();
            s = "allroots(" + f.computeFunction(recreator, new String[] { var }).toString() + "-" + var + ")";
            initModes();
            r = Extensions.evaluateJasymca(s, true);
            if (r == null || !(r instanceof Vektor))
                return (null);
            int n, i;
            n = ((Vektor) r).dim();
            // Keeps one slot per root in Jasymca's order and fills it only for a real Unexakt, so
            // roots 2.0 and 1+i give [2.0, null]; callers must skip nulls.
            Double[] fp = new Double[n];
            for (i = 1; i <= n; i++) {
                Object r1 = ((Vektor) r).komp(i);
                if (r1 instanceof Unexakt && !((Unexakt) r1).komplexq())
                    fp[i - 1] = new Double(((Unexakt) r1).real);
                else
                    fp[i - 1] = null;
            }
            return (fp);
        } catch (Exception e) {
            return (null);
        }
    }


    /**
     * Sends the integration off to JSCl
     * 
     * @param parms Array of 2 parameters : integrand and variable or 
     *              4 parameters : function, variable, lower, upper
     * @return 
     */
    public Object integrate(Object[] parms)
    {
        String s;
        Object r = null;
        int i;

        // Takes either (integrand, variable) or (integrand, variable, lower, upper). The first
        // element must be an ExpressionNode and the second a String or ExpressionNode, otherwise
        // the result is null.
        if ((parms.length != 2) && (parms.length != 4))
            return (null);
        if (!(parms[0] instanceof ExpressionNode) || (!(parms[1] instanceof String) && !(parms[1] instanceof ExpressionNode)))
            return (null);
        if (recreator == null)
            recreator = new CellRecreator(null, it.syntax);
        s = "int(" + ((ExpressionNode) (parms[0])).computeExpression(recreator, null).toString() + ",";
        for (i = 1; i < parms.length; i++) {
            // Strings and Numbers are appended as written and other arguments are printed as
            // expressions, so expr, x, 0, 1 builds int(expr,x,0,1).
            if (parms[i] instanceof String || parms[i] instanceof Number)
                s += parms[i] + (i + 1 < parms.length ? "," : ")");
            else
                s += ((ExpressionNode) (parms[i])).computeExpression(recreator, null).toString() + (i + 1 < parms.length ? "," : ")");
        }
        try {
            String temp = evaluateJSCL(s);
            // The compiled answer is also computed against the interpreter, so a value is returned
            // rather than a node; any failure leaves r null.
            r = it.ep.compileExpression(it.syntax.getAssignmentOperator() + temp).computeExpression(it);
        } catch (Exception e1) {
        }
        return (r);
    }


    public Object factor(Object expr)
    {
        boolean temp;
        Object r = null;
        String js = null;

        if (!(expr instanceof ExpressionNode))
            return (null);
        try {
            String s;
            if (recreator == null)
                recreator = new CellRecreator(null, it.syntax);
            s = ((ExpressionNode) expr).computeExpression(recreator, null).toString();

            initModes();
            // JSCL expands the expression and then factorises it, and the result text goes through
            // fromJSCL.
            js = Extensions.fromJSCL(Expression.valueOf(Extensions.toJSCL(s)).expand().factorize().toString());

        } catch (Exception we) {
            if (CPMP.DEBUG)
                we.printStackTrace();

        }
        // parse the factorised form without simplifying it away again
        temp = it.autoSimplify;
        it.autoSimplify = false;
        if (js != null) {
            try {
                r = it.ep.interpret(js);
            } catch (Exception we) {
                if (CPMP.DEBUG)
                    we.printStackTrace();
            }
        }
        // The restore happens outside the try, and interpret's exceptions are caught inside it, so
        // the user's setting comes back even when parsing fails.
        it.autoSimplify = temp;
        return (r);
    }
}
