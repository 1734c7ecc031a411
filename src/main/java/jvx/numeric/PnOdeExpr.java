package jvx.numeric;

import jv.object.PsDebug;
import jv.thirdParty.expr.Expr;
import jv.thirdParty.expr.Parser;
import jv.thirdParty.expr.Syntax_error;
import jv.thirdParty.expr.Variable;

/**
 * Class for solving initial value problems for ordinary differential
 * equations dy(x)/dx = f(x,y(x)) with given initial value
 * y(x1) = (s1,s2,...,sn). Differential equations are given as strings
 * parsed by a Parser.
 */
public class     PnOdeExpr
    extends      PnOde

{
    /**
     * Default variable names. These alternative names are used to reference
     * the solution function and its derivatives in the differential equation.
     */
    public static final String[]  m_defaultVariable = {"x","y","dy","d2y","d3y","d4y"};
    /**
     * Evaluator of the expression.
     */
	protected Expr          m_expr;
    /**
     * Equation.
     */
    protected String m_equation;
    /**
     * Parameters for equation.
     */
    protected Variable[] m_parm;
    /**
     * Variables x y dy ... for equation.
     */
    protected Variable[] m_var;

/**
 * Default constructor, calls init() only if this is exactly this class.
 */
    public PnOdeExpr() {
        // init() runs only for exactly this class; a subclass constructor must call init() itself.
        Class  exprClass = getClass();
        if(exprClass == loadClass("jvx.numeric.PnOdeExpr"))
            init();
    }
/**
 * Set order of ode. Change default 0 to other value.
 */
    public void setOrder(int order) {
        if(order == m_order)
            return;
        // Reallocates m_y0 in the superclass only when the order really changes.
        super.setOrder(order);
        m_order = order;
    }

    /**
     * Set equation for this differential equation. The equation is a String
     * which is parsed by a Parser.
     */
    public void setEquation(String equation) {
        // On a syntax error only a warning is logged and m_expr keeps its previous value, which
        // may be null.
        m_equation = new String(equation);
        try {
        	m_expr = Parser.parse(m_equation);
        } catch (Syntax_error se) {
            PsDebug.warning("Syntax error parsing string eq = " + equation
            + "\n\tSyntax error: " + se);
        }

    }

    /**
     * Set variable names and equation for this differential equation.
     * Same as setEquation(String) but also set variable names besides the default
     * variables.
     */
    public void setEquation(String equation, String[] variable) {
        if(variable != null) {
            // The parameter variables are created before parsing so the parser can resolve their
            // names.
            m_parm = new Variable[variable.length];
            for(int i = 0; i < variable.length; i++)
                m_parm[i] = Variable.make(variable[i]);
        }
        setEquation(equation);
    }
    /**
     * This method returns the differential equation given by a string.
     * x The value of the parameter x.
     * y The value of the solution y.
     * dy Returns the differntial dy(x)/dx = f(x,y(x))
     */
    public void diffEquation(double x, double[] y, double[] dy) {
        // m_var[0] is x and m_var[i+1] is the i-th derivative, so m_order may be at most 5 with
        // the six default names.
        m_var[0].setValue(x);
        for(int i = 0; i < m_order; i++)
            m_var[i+1].setValue(y[i]);
        // Reduces the higher order equation to a first order system: each component's derivative
        // is the next component.
        for(int i = 0; i < m_order-1; i++)
            dy[i] = y[i+1];
        // Only the highest derivative comes from the parsed expression; m_order must be at least
        // 1.
        dy[m_order-1] = m_expr.getValue();
    }

    private static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    public void init() {
        super.init();
        // Variables are created in init() so diffEquation can set values on the same objects the
        // parser bound to.
        m_var = new Variable[ m_defaultVariable.length];
        for(int i = 0; i < m_defaultVariable.length; i++)
            m_var[i] = Variable.make(m_defaultVariable[i]);
    }    
}
