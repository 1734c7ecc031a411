package jv.function;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jv.number.PuDouble;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.thirdParty.expr.Expr;
import jv.thirdParty.expr.Parser;
import jv.thirdParty.expr.Syntax_error;
import jv.thirdParty.expr.Variable;

/**
 * A mathematical function or a set of mathematical functions to be used inside
 * other complex objects like geometry maps or isosurfaces. Each function can
 * depend on multiple variables u0, u1, ...
 */
public class PuFunction extends PsObject {

    // Definitions.
    /** n = number of functions. */
    protected int m_numFunctions;
    /** k = number of variables. */
    protected int m_numVariables;
    /** Number of variable parameters. */
    protected int m_numParameters;

    /** Array of names of variables, u, v, w or u0, u1, .... */
    protected String m_varName[];
    /** Array of functions, x, y, z, ... */
    protected Expr m_expr[];
    /** Array of names of functions, x, y, z, phi, ... */
    protected String m_exprName[];

    // Internal data.
    /** Expression variables, array of size numVariables. */
    protected Variable m_var[];
    /** Expression parameters, mapped by their symbol. */
    protected Hashtable m_parm;
    /** Slider list, linked to m_parm to update together. */
    protected Vector m_slider;

    /**
     * Array of strings to define the expressions used for getExpression and
     * setExpression methods.
     */
    protected String m_exprString[];
    /**
     * Array of strings to define the default expressions used for user
     * inspectors. Stored in case we redefine the function.
     */
    protected String m_defExprString[];

    /** The function expression string of the given index to work function(s) on. */
    public String getExpressionName(int ind) {
        // Only the upper bound is checked, so a negative index reaches the array access and throws
        // instead of warning.
        if (ind >= m_numFunctions) {
            PsDebug.warning("index=" + ind + " out of range");
            return null;
        }
        else
            return m_exprName[ind];
    }

    /**
     * Set the name of the function expression with given index to work
     * function(s) on. For an array this method can be called successively with
     * index = 0, 1, 2, ....
     */
    public void setExpressionName(int ind, String name) {
        if (ind < 0 || m_numFunctions <= ind)
            PsDebug.warning("index=" + ind + " out of range");
        else
            m_exprName[ind] = name;
    }

    /**
     * The first function expression name to work function(s) on. Assumes an
     * expression name array of size at least 1.
     */
    public String getExpressionName() {
        return getExpressionName(0);
    }

    /** The number of variables the function depends on. */
    public int getNumVariables() {
        return m_numVariables;
    }

    /**
     * Set the number of variables the function depends on. Variables are u, v,
     * etc. for k=1, 2, etc.
     */
    public void setNumVariables(int k) {
        // Same count keeps the arrays and the names already set; any other count, including zero,
        // drops every name and Variable, which callers must refill via setVariables.
        if (k == m_numVariables)
            return;
        m_numVariables = k;
        m_varName = new String[m_numVariables];
        m_var = new Variable[m_numVariables];
    }

    /**
     * Get the number of the functions saved in this object. Each function
     * depends on m_numVariables variables.
     */
    public int getNumFunctions() {
        return m_numFunctions;
    }

    /**
     * Set the number of the functions saved in this object. Each function
     * depends on m_numVariables variables.
     */
    public void setNumFunctions(int n) {
        // A new count discards all expressions, names, strings and defaults, even entries that
        // would still fit; init or setExpressions must refill them.
        if (n == m_numFunctions)
            return;
        m_numFunctions = n;
        m_expr = new Expr[m_numFunctions];
        m_exprName = new String[m_numFunctions];
        m_exprString = new String[m_numFunctions];
        m_defExprString = new String[m_numFunctions];
    }

    /**
     * Notification method that this object has changed. If the notifying object
     * is a parameter then the associated symbol is only updated, only if the
     * symbol appears in the expressions, then the Update is notified to other
     * listeners of this object.
     */
    public boolean update(Object event) {
        if (event == null)
            return super.update(null);
        // Check changes from contained objects, m_slider contains parameters.
        // If m_slider does not contain the event then just notify the
        // superclass.
        if (event == this || event == getInspector("Info"))
            return super.update(event);
        else {
            // Sliders are registered parameters; events from them are handled here and not passed
            // on unchanged.
            if (m_slider != null && m_slider.contains(event)) {
                Variable param = null;
                if (event instanceof PuDouble) {
                    PuDouble parm = (PuDouble) event;
                    // Pushes the slider value into the shared expression Variable before testing
                    // whether any expression uses it.
                    setParameter(parm.getSymbol(), parm.getValue());
                    // also get associated variable.
                    param = (Variable) m_parm.get(parm.getSymbol());
                }
                // A non-PuDouble slider event, or one whose symbol has no Variable, is swallowed
                // and returns true without notifying listeners.
                if (m_expr == null || param == null)
                    return true;
                // Now see if param appears in the list of expressions.
                boolean linked = false;
                // Listeners are notified only when some expression contains the changed parameter,
                // so unrelated slider moves trigger no redraw.
                for (int i = 0; i < m_expr.length; i++) {
                    if (m_expr[i] != null && m_expr[i].contains(param)) {
                        linked = true;
                        break;
                    }
                }
                if (!linked) // Parameter not used in any expression.
                    return true;
                // notify only if parameter change refers to the expressions.
                return super.update(null);
            }
            return super.update(event);
        }
    }
    /*
     * public methods
     */

    /**
     * Get a parameter which allows to change the function by specifying a value
     * or by letting it move on a slider. The parameter is registered through a
     * symbol string and can appear in the function expression under this symbol
     * to vary the function. The parameter can be derived from PuNumber type
     * object such as PuDouble to be shown as a simple slider panel.
     */
    public PuDouble getParameter(String symbol) {
        if (symbol == null) {
            PsDebug.warning("missing symbol");
            return null;
        }
        // No sliders means no PuDouble, even if the symbol was registered by addParameter(String,
        // double).
        if (m_slider == null || m_slider.isEmpty())
            return null;
        Enumeration elem = m_slider.elements();
        PuDouble parm = null;
        while (elem.hasMoreElements()) {
            // The cast assumes m_slider holds only PuDouble, which addParameter(PuDouble) keeps
            // true.
            parm = (PuDouble) elem.nextElement();
            if (symbol.equals(parm.getSymbol()))
                return parm;
        }
        return null;
    }

    /**
     * Modify a parameter which can be used to change the function by specifying
     * a value or by letting it move on a slider. The parameter is registered
     * through a symbol string and can appear in the function expression under
     * this symbol to vary the function.
     */
    public void setParameter(String symbol, double value) {
        if (symbol == null) {
            PsDebug.warning("missing symbol");
            return;
        }
        if (m_parm == null) {
            PsDebug.warning("empty parameter list");
            return;
        }
        // Only symbols registered through addParameter have a Variable here; expressions using an
        // unregistered symbol do not see this value.
        Variable par = (Variable) m_parm.get(symbol);
        if (par == null) {
            PsDebug.warning("missing parameter, symbol not registered, symbol = "
                + symbol);
            return;
        }
        par.setValue(value);
    }

    /**
     * Set the names of the function expressions to work function(s) on. Assumes
     * an expression name array with given size m_numFunctions (allocate memory
     * setNumFunctions()).
     */
    public void setExpressionNames(String names[]) {
        // A null array or one whose length differs from the function count leaves all names
        // unchanged.
        if (names == null || names.length != m_numFunctions) {
            PsDebug.warning("argument array does not match m_numFunctions.");
            return;
        }
        for (int i = 0; i < m_numFunctions; i++)
            m_exprName[i] = names[i];
    }

    /** The function expression names to work function(s) on. */
    public String[] getExpressionNames() {
        // Returns the live array, so writes by the caller change this object's names.
        return m_exprName;
    }

    /** Clone this object. */
    public Object clone() {
        PuFunction function = (PuFunction) super.clone();
        if (function == null)
            return null;
        // Zeroing the counts forces copy() to allocate new arrays, so the clone does not share the
        // original's arrays.
        function.setNumVariables(0);
        function.setNumFunctions(0);
        // Make sure we have a unique list but keep the slide bars.
        if (m_slider != null) {
            // The cloned Vector is emptied and refilled through addParameter so each slider also
            // gets the clone as update listener.
            function.m_slider = (Vector) m_slider.clone();
            function.m_slider.removeAllElements();
            Enumeration elem = getParameters();
            while (elem.hasMoreElements())
                function.addParameter((PuDouble) elem.nextElement());
        }
        // copy() runs after the sliders are attached; with m_slider set it clears and re-adds them
        // from the clone's own list.
        function.copy(this);
        return function;
    }

    /**
     * Set first default expression string of the function with given index.
     * This string is used in case the expression is cleared through a blank
     * string or null. This method is used in inspector to store the initial
     * expression in case the user inspector changes it.
     */
    public boolean setDefExpression(int ind, String expr) {
        if (ind < 0 || m_numFunctions <= ind) {
            PsDebug.warning("index=" + ind + " out of range");
            return false;
        }
        // Blank strings trim to "", which is stored as is; only null leaves no default.
        if (expr != null)
            expr = expr.trim();
        m_defExprString[ind] = expr;
        return true;
    }

    /** Export part: Dump this object. */
    public String toString() {
        StringBuffer buf = new StringBuffer("");
        buf.append(super.toString());
        buf.append("\t ******* PuFunction ***********\n");
        buf.append("\t m_numVariables    = " + getNumVariables() + "\n");
        buf.append("\t m_numParameters   = " + getNumParameters() + "\n");
        buf.append("\t m_numFunctions    = " + getNumFunctions() + "\n");

        int i, n = getNumFunctions();
        for (i = 0; i < n; i++)
            buf.append("\t\t f[" + String.valueOf(i) + "] = " + getExpression(i)
                + "\n");

        return buf.toString();
    }

    /** Construct function object with one function of one variable. */
    public PuFunction() {
        // Zero variables and one function: no variable names, and function name "x".
        this(0, 1);
    }

    /**
     * Construct function object with n functions depending on k variables. k >=
     * 0 and n >= 1.
     */
    public PuFunction(int k, int n) {
        // attach a tag and set values - before initialization.
        setTag(4);

        // Set variables (arguments).
        setNumVariables(k);
        // Four or more variables get indexed names, e.g. k=4 gives u0, u1, u2, u3.
        if (m_numVariables >= 4) {
            for (int i = 0; i < m_numVariables; i++)
                m_varName[i] = "u" + String.valueOf(i);
        } else {
            // Cases fall through on purpose: k=3 sets w, then v, then u.
            switch (m_numVariables) {
                case 3 :
                    m_varName[2] = "w";
                case 2 :
                    m_varName[1] = "v";
                case 1 :
                    m_varName[0] = "u";
                case 0 :
                default :
                    break;
            }
        }
        // Turns each name into an expression Variable so parsed expressions bind to m_var.
        setVariables(m_varName);

        // Add math constants.
        Variable.make("PI").setValue(3.141592653589793);
        Variable.make("Pi").setValue(3.141592653589793);
        Variable.make("pi").setValue(3.141592653589793);

        // Set number of functions.
        setNumFunctions(n);
        // Five or more functions get indexed names, e.g. n=5 gives F[0] to F[4].
        if (m_numFunctions >= 5) {
            for (int i = 0; i < m_numFunctions; i++)
                m_exprName[i] = "F[" + String.valueOf(i) + "]";
        } else {
            // Cases fall through on purpose: n=4 sets t, z, y and x.
            switch (m_numFunctions) {
                case 4 :
                    m_exprName[3] = "t";
                case 3 :
                    m_exprName[2] = "z";
                case 2 :
                    m_exprName[1] = "y";
                case 1 :
                    m_exprName[0] = "x";
                case 0 :
                default :
                    break;
            }
        }
        setExpressionNames(m_exprName);

        // Initialize only if not constructed as part of a subclass.
        if (getClass() == classForName("jv.function.PuFunction"))
            init();
    }

    /**
     * Add parameter to this function which will then be registered. A parameter
     * can be used to change the function by specifying a value or by letting it
     * move on a slider.
     */
    public void addParameter(PuDouble param) {
        if (param == null)
            return;
        if (m_slider == null)
            m_slider = new Vector();
        // A duplicate slider is refused so it is not listened to twice.
        if (m_slider.contains(param)) {
            PsDebug.warning("parameter already registered in list, parm = "
                + param.getName());
            return;
        }
        m_slider.addElement(param);
        // If the symbol is already registered its Variable keeps its old value, not this slider's
        // value.
        addParameter(param.getSymbol(), param.getValue());
        // Remember that this function has changed due to the slider.
        param.addUpdateListener(this);
    }

    /**
     * Add parameter to this function which will then be registered for use in
     * function expressions.
     */
    public void addParameter(String symbol, double value) {
        if (symbol == null) {
            PsDebug.warning("missing symbol");
            return;
        }
        if (m_parm == null)
            m_parm = new Hashtable();
        Variable param = (Variable) m_parm.get(symbol);
        // Duplicates are ignored and not counted, so m_numParameters counts distinct symbols.
        if (param != null) { // Parameter already registered, completely
                             // ignore...
            return;
        }
        param = Variable.make(symbol);
        param.setValue(value);
        m_parm.put(symbol, param);
        m_numParameters++;
    }

    /**
     * The variable names of the function to depend on. Assumes a variable name
     * array with at least m_numVariables entries.
     */
    public String[] getVariables() {
        return m_varName;
    }

    /**
     * Set the variable names of the function to depend on. Assumes a string
     * array with at least m_numVariables entries.
     */
    public void setVariables(String v[]) {
        if (v == null)
            return;
        // The array length must equal the variable count; a mismatch leaves names and Variables
        // unchanged.
        if (v.length != getNumVariables()) {
            PsDebug.warning("length of array does not match number of variables");
            return;
        }
        for (int i = 0; i < m_numVariables; i++) {
            // Variable.make ties the same name to one Variable, so expressions parsed with that
            // name read values set here.
            m_var[i] = Variable.make(v[i]);
            m_varName[i] = v[i];
        }
    }

    /** The number of parameters saved in this object by calling addParameter(). */
    public int getNumParameters() {
        return m_numParameters;
    }

    /**
     * Copy all attributes from other object. Since this copy probably does not
     * match the size of the other objects new memory is allocated according to
     * the other objects sizes.
     */
    public void copy(PsObject obj) {
        super.copy(obj);
        if (obj == null)
            return;
        // Check the object. If its not the right type, ignore copying...
        if (!(obj instanceof PuFunction))
            return;

        PuFunction src = (PuFunction) obj;
        // Order matters: counts first so the following setters find arrays of matching size, which
        // they require.
        setNumVariables(src.getNumVariables());
        setVariables(src.getVariables());
        setNumFunctions(src.getNumFunctions());
        // Expressions are reparsed from the source strings, not shared as parsed objects.
        setExpressions(src.getExpressions());
        setExpressionNames(src.getExpressionNames());

        // Parameter values are copied but not parameter list itself.
        if (src.getNumParameters() > 0) {
            // Only values are copied; existing symbols here keep their own values since
            // addParameter ignores duplicates.
            Enumeration elem = src.m_parm.keys();
            while (elem.hasMoreElements()) {
                String symbol = (String) elem.nextElement();
                Variable var = (Variable) src.m_parm.get(symbol);
                if (var != null)
                    addParameter(symbol, var.getValue());
            }
        }
        // Both blocks use this object's own list; clearing first, then re-adding each slider
        // re-registers it and its listener.
        Vector sliders = null;
        if (m_slider != null) {
            // Clear sliders.
            sliders = (Vector) m_slider.clone();
            m_slider.removeAllElements();
        }
        if (m_slider != null) {
            // Enumerates the sliders held before clearing, so each is re-added here.
            Enumeration elem = sliders.elements();
            while (elem.hasMoreElements())
                addParameter((PuDouble) elem.nextElement());
        }
    } // end of copy method

    /**
     * Class for on the fly loading.
     * 
     * @param className
     *            name of the class to load.
     * @return the loaded class; a NoClassDefFoundError is thrown in case of
     *         failure.
     */
    private static Class classForName(String className) {
        try {
            // The loaded class is compared with getClass() to tell a direct instance from a
            // subclass.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // throw an Error to get a stack trace
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /** The expressions of the functions to work with. */
    public String[] getExpressions() {
        // Returns the live string array, not a copy.
        return m_exprString;
    }

    /** The function expression string to work function(s) on. */
    public String getExpression() {
        return getExpression(0);
    }

    /** The function expression string to work function(s) on. */
    public String getExpression(int ind) {
        // Only the upper bound is checked; a negative index throws from the array access.
        if (ind >= m_numFunctions) {
            PsDebug.warning("index=" + ind + " out of range");
            return null;
        }
        else
            return m_exprString[ind];
    }

    /**
     * Set the first function expression to work function(s) on. This method can
     * only be called if the number of m_numFunctions is known and memory is
     * allocated.
     */
    public boolean setExpression(String expr) {
        return setExpression(0, expr);
    }

    /**
     * Set the function expression to work function(s) on. For an array this
     * method can be called successively with ind = 0, 1, 2, ....
     */
    public boolean setExpression(int ind, String expr) {
        // validate index and check validity of expressions.
        if (ind < 0 || m_numFunctions <= ind) {
            PsDebug.warning("index=" + ind + " out of range");
            return false;
        }
        // Null clears both the parsed expression and its string; evaluating that index then warns
        // and gives 0.
        if (expr == null) {
            m_expr[ind] = null;
            m_exprString[ind] = null;
            return true;
        }
        expr = expr.trim();
        try {
            m_expr[ind] = Parser.parse(expr);
        } catch (Syntax_error e) {
            PsDebug.warning("Syntax error parsing string "
                + "s[" + ind + "]=" + expr + "\n\tSyntax error: " + e);
            // On a syntax error the previous parsed expression and string stay in place.
            return false;
        }
        // if successful, store expression
        m_exprString[ind] = expr;
        return true;
    }

    /**
     * Same as setExpression(int, String) with the arguments in swapped order.
     */
    public boolean setExpression(String expr, int ind) {
        return setExpression(ind, expr);
    }

    /** Enumerate the current parameters. */
    public Enumeration getParameters() {
        if (m_slider == null)
            return null;
        return m_slider.elements();
    }

    /**
     * Initialization method to be called after construction or cloning.
     */
    public void init() {
        super.init();
        for (int i = 0; i < m_numFunctions; i++) {
            // A stored default wins; otherwise function i becomes the identity of variable i, e.g.
            // x=u, y=v.
            if (m_defExprString[i] != null)
                setExpression(i, m_defExprString[i]);
            else if (i < m_numVariables)
                setExpression(i, m_varName[i]);
        }
        if (m_slider != null) {
            Enumeration elem = m_slider.elements();
            while (elem.hasMoreElements()) {
                PuDouble parm = (PuDouble) elem.nextElement();
                // Each slider is reset, then its value is pushed into the expression Variable.
                parm.init();
                setParameter(parm.getSymbol(), parm.getValue());
            }
        }
    }

    /**
     * Set the functions to work with. Assumes an expression string array of
     * size m_numFunctions. (allocate memory via setNumFunctions()).
     */
    public boolean setExpression(String[] s) {
        return setExpressions(s);
    }

    /**
     * Set the functions to work with. Assumes an expression string array of
     * size m_numFunctions. (allocate memory via setNumFunctions()).
     */
    public boolean setExpressions(String[] s) {
        // An empty array is refused even when m_numFunctions is 0.
        if (s == null || s.length == 0) {
            PsDebug.warning("missing or empty expression array");
            return false;
        }
        if (m_numFunctions != s.length) {
            PsDebug.warning("length of expression array does not match number of functions = "
                + String.valueOf(m_numFunctions) + ".");
            return false;
        }
        // Each entry is parsed on its own; a syntax error in one is only warned and still returns
        // true.
        for (int i = 0; i < m_numFunctions; i++)
            setExpression(i, s[i]);
        return true;
    }

    /**
     * Evaluate the first function depending on one variable at given value u.
     * This method works only on functions depending on one variable.
     */
    public double eval(double u) {
        // Both counts must be exactly 1; any other shape warns and returns 0.
        if (m_numFunctions != 1) {
            PsDebug.warning("number of functions must be 1, number = "
                + String.valueOf(m_numFunctions) + ".");
            return (0.);
        }
        if (m_numVariables != 1) {
            PsDebug.warning("number of variables must be 1, number = "
                + String.valueOf(m_numVariables) + ".");
            return (0.);
        }
        // Setting the shared Variable feeds every expression that names it.
        m_var[0].setValue(u);
        return eval(0);
    }

    /** Evaluate the nth function depending on one variable at given value u. */
    public double eval(int ind, double u) {
        if (ind < 0 || m_numFunctions <= ind) {
            PsDebug.warning("index out of bounds, number of functions = "
                + String.valueOf(m_numFunctions) + ".");
            return (0.);
        }
        if (m_numVariables != 1) {
            PsDebug.warning("number of arguments must match number of variables = "
                + String.valueOf(m_numVariables) + ".");
            return (0.);
        }
        m_var[0].setValue(u);

        return eval(ind);
    }

    /**
     * Evaluate array of functions depending on one variable. The result array
     * must have room for all function values, i.e. be of size
     * m_numFunctions. This method works only on functions depending on one
     * variable.
     */
    public boolean eval(double res[], double u) {
        if (res == null) {
            PsDebug.warning("missing result array", this);
            return false;
        }
        if (res.length != m_numFunctions) {
            PsDebug.warning("length of result array is not equal"
                + " to number of functions = " + String.valueOf(m_numFunctions)
                + ".");
            return false;
        }
        if (m_numVariables != 1) {
            PsDebug.warning("number of arguments must match number of variables = "
                + String.valueOf(m_numVariables) + ".");
            return false;
        }
        // The variable is set once, then every function reads it.
        m_var[0].setValue(u);

        int i;
        for (i = 0; i < m_numFunctions; i++)
            res[i] = eval(i);
        return true;
    }

    /**
     * Evaluate the nth function depending on k variables. Assumes the expression
     * depends on m_var[0] ... m_var[m_numVariables-1]. The order of function
     * arguments is taken as m_var[0] ... m_var[m_numVariables-1].
     * @param k
     *            The index of the function to be evaluated.
     * @param fvar
     *            The function arguments; fvar[i] must match m_var[i].getName()
     */
    public double eval(int k, double fvar[]) {
        if (k < 0 || m_numFunctions <= k) {
            PsDebug.warning("index out of bounds, number of functions = "
                + String.valueOf(m_numFunctions) + ".");
            return (0.);
        }
        if (fvar == null) {
            PsDebug.warning("missing argument array");
            return (0.);
        }
        if (fvar.length != m_numVariables) {
            PsDebug.warning("number of arguments must match number of variables = "
                + String.valueOf(m_numVariables) + ".");
            return (0.);
        }
        // Argument order follows m_var, e.g. for k=2 fvar[0] is u and fvar[1] is v.
        for (int i = 0; i < m_numVariables; i++)
            m_var[i].setValue(fvar[i]);
        return eval(k);
    }

    /**
     * Evaluate all function members at the given list of arguments. Assumes the
     * functions expressions depend on m_var[0] ... m_var[m_numVariables-1]. The
     * order of function arguments is taken as m_var[0] ...
     * m_var[m_numVariables-1].
     * @param result
     *            The vector where the evaluated functions are stored.
     * @param fvar
     *            The function arguments; fvar[i] must match m_var[i].getName()
     */
    public boolean eval(double result[], double fvar[]) {
        if (result == null) {
            PsDebug.warning("missing result array", this);
            return false;
        }
        if (result.length != m_numFunctions) {
            PsDebug.warning("length of result array is not equal"
                + " to number of functions = " + String.valueOf(m_numFunctions)
                + ".");
            return false;
        }
        if (fvar == null) {
            PsDebug.warning("missing argument array", this);
            return false;
        }
        if (fvar.length != m_numVariables) {
            PsDebug.warning("number of arguments must match number of variables = "
                + String.valueOf(m_numVariables) + ".");
            return false;
        }
        for (int i = 0; i < m_numVariables; i++)
            m_var[i].setValue(fvar[i]);

        for (int i = 0; i < m_numFunctions; i++)
            result[i] = eval(i);
        return true;
    }

    /**
     * Evaluate the first function expression. It is assumed that all variables
     * have been passed to m_var[i], where m_var[] is linked into the function
     * expressions.
     */
    public double eval() {
        if (m_numFunctions != 1) {
            PsDebug.warning("number of functions must be 1, number = "
                + String.valueOf(m_numFunctions) + ".");
            return (0.);
        }
        return eval(0); // evaluate first function.
    }

    /**
     * Evaluate the nth function expression. It is assumed that all variables
     * have been passed to m_var[i], where m_var[] is linked into the function
     * expressions.
     */
    public double eval(int k) {
        if (k < 0 || m_numFunctions <= k) {
            PsDebug.warning("index out of bounds, number of functions = "
                + String.valueOf(m_numFunctions) + ".");
            return (0.);
        }
        if (m_expr[k] == null) {
            PsDebug.warning("missing function expression, ind = " + String.valueOf(k));
            return (0.);
        }
        // Uses whatever values the Variables hold now, including those left from earlier eval
        // calls.
        return m_expr[k].getValue();
    }

    /**
     * Evaluate all function expressions
     */
    public boolean eval(double result[]) {
        if (result == null) {
            PsDebug.warning("missing result array", this);
            return false;
        }
        if (result.length != m_numFunctions) {
            PsDebug.warning("length of result array is not equal"
                + " to number of functions = " + String.valueOf(m_numFunctions)
                + ".");
            return false;
        }
        // Variables and parameters are not set here; their current values are used.
        for (int i = 0; i < m_numFunctions; i++)
            result[i] = eval(i);
        return true;
    }

    /** Set the name of the first function expression. */
    public void setExpressionName(String name) {
        setExpressionName(0, name);
    }

} // end of PuFunction class
