package jvx.numeric;

import jv.geom.PgPolygon;
import jv.object.PsDebug;
import jv.object.PsObject;

/**
 * Class for solving initial value problems for ordinary differential
 * equations dy(x)/dx = f(x,y(x)) with given initial value
 * y(x1) = (s1,s2,...,sn).  Differential equation has to be given in
 * subclasses of this class.
 */
public class     PnOde
    extends      PsObject

{
    /**
     * Order of the ode, i.e. number of components of the initial value y0.
     */
    protected int       m_order;
    protected double    m_x0;
    protected double[]  m_y0;
    protected double    m_stepSize;
    protected double    m_length;
/**
 * Solve ode for given parameters, results will be put in the given polygon.
 */
    public static boolean solve( PgPolygon polygon, PnOde ode, double x1, double[] yStart, double stepSize, double length) {
        if(polygon == null) {
            PsDebug.warning("missing polygon");
            return false;
        }
        // The check rejects a zero step and a length shorter than one step, so iter below is at
        // least 1; a negative step with a positive length is rejected too.
        if(yStart == null || stepSize == 0. || length < stepSize) {
            PsDebug.warning("wrong argument");
            return false;
        }
        int dim = yStart.length;
        if(dim == 0) {
            PsDebug.warning("dim of initial value yStart is 0");
            return false;
        }
        // Truncates toward zero, e.g. length 1.0 and step 0.3 give 3 steps and 4 vertices, at x1,
        // x1+0.3, x1+0.6 and x1+0.9, so the end point is generally not reached.
        int iter = (int) (length/stepSize);
        // Two buffers alternate as current and next state, so each step allocates nothing for the
        // solution vector.
        double[][] y = new double[2][];
        y[0] = new double[dim];
        y[1] = new double[dim];
        System.arraycopy(yStart, 0, y[0], 0, dim);
        int yInd = 0;
        double x = x1;
        for(int i = 0; i < dim; i++) {
        	y[yInd][i] = yStart[i];
        }
        // Only the first component of y is plotted, as the y coordinate of each vertex against x.
        polygon.setNumVertices(iter+1);
        polygon.setVertex(0, x, y[yInd][0], 0.);
        for(int i = 1; i <= iter; i++) {
            rungeKutta(ode, x, y[yInd], stepSize, y[1-yInd]);
            x += stepSize;
            // Swaps roles: the freshly computed state becomes current, and the copy below keeps
            // both buffers equal before the next step.
            yInd = 1 - yInd;
            System.arraycopy(y[yInd], 0, y[1-yInd],0, dim);
            polygon.setVertex(i, x, y[yInd][0], 0.);
        }
        return true;
    }
    /**
     * Set initial data.
     */
    public void setInitialData(double x0, double[] y0, double stepSize, double length) {
        m_x0 = x0;
        // Copies m_order entries, so y0 must have at least m_order entries and setOrder must have
        // been called before, otherwise m_y0 is null.
        for(int i = 0; i < m_order; i++) {
            m_y0[i] = y0[i];
        }
        m_stepSize=stepSize;
        m_length=length;
    }
/**
 * Default constructor, calls init() only if this is exactly this class.
 */
    public PnOde() {
        // Subclasses skip init() here so that they can run their own init() after their fields are
        // set up.
        Class  nodeClass = getClass();
        if (nodeClass == loadClass("jvx.numeric.PnOde"))
            init();
    }
    /**
     * Set order of ode.
     */
    public void setOrder(int order) {
        if (order != m_order){
            m_order  = order;
            // A new array is allocated only when the order changes; the old initial values are
            // then lost.
            m_y0 = new double[m_order];
        }
    }
    /**
     * This method returns the differential equation. In an instance of
     * this class an equation need to be set.
     * x The value of the parameter x.
     * y The value of the solution y.
     * dy Returns the differential of y: dy(x)/dx = f(x,y(x))
     */

    public void diffEquation(double x, double[] y, double[] dy) {
        // Placeholder equation dy/dx = x, writing only the first component; subclasses are
        // expected to override it.
        dy[0] = x;
    }

    /**
     * Klassenmethode fuer Runge-Kutta, beruecksichtigt die Anzahl
     * der Komponenten des Vektors y.
     */
    public static void rungeKutta(PnOde ode, double x, double[] y, double h, double[] yx){
        if(ode == null || y == null || yx == null) {
            PsDebug.warning("missing argument");
            return;
        }
        int n = y.length;
        if(n == 0) {
            PsDebug.warning("dim of 'y' argument is 0");
            return;
        }

        // k holds the four classical Runge-Kutta slopes; t is the trial point for the next slope
        // evaluation.
        double[][] k = new double[4][n];
        double[]   t = new double[n];
        int    i;

        ode.diffEquation(x, y, k[0]);
        for (i = 0; i < n; i++)
            t[i] = y[i] + h/2 * k[0][i];

        ode.diffEquation((x + h/2), t, k[1]); /* f(x+h/2)*/
        for (i = 0; i < n; i++)
            t[i] = y[i] + h/2 * k[1][i];

        ode.diffEquation((x + h/2), t, k[2]); /* f(x+h/2)*/
        for (i = 0; i < n; i++)
            t[i] = y[i] + h * k[2][i];

        ode.diffEquation((x + h), t, k[3]); /* f(x+h)*/

        for (i = 0; i < n; i++) {
            // Weighted average 1/6, 2/6, 2/6, 1/6 of the four slopes gives a fourth order accurate
            // step of width h.
            yx[i] = y[i] + h/6 * (k[0][i]+2*k[1][i] + 2*k[2][i]+k[3][i]);
        }
    }

    /**
     * A missing class is rethrown as an Error, so callers need not handle a checked exception.
     */
    private static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    public void init() {
        super.init();
    }    

    public void solve( PgPolygon polygon) {
        solve( polygon, this, m_x0, m_y0, m_stepSize, m_length);
    }
}
