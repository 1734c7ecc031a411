package jvx.curve;

import jv.function.PuFunction;
import jv.geom.PgPolygon;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;

/**
 * A PgFunction class is a planar polygon showing the graph of a real function of one variable.
 */
public class PgFunction extends PgPolygon {

    /**
     * Holds exactly one function of one variable; setFunction rejects anything else.
     */
    protected PuFunction m_function;
    protected PuDouble m_uMin;
    protected PuDouble m_uMax;
    protected PuInteger m_numPoints;

    /**
     * Constructor, creating 2d shape.
     */
    public PgFunction() {
        // The graph lies in the plane: x is u and y is f(u).
        super(2);

        // Set tags.
        setTag(10);

        // Member.
        setFunction(new PuFunction(1, 1));
        m_function.setName(PsConfig.getMessage(15044));
        m_uMin   = new PuDouble("u-"+PsConfig.getMessage(54000), this);
        m_uMax   = new PuDouble("u-"+PsConfig.getMessage(54001), this);
        m_numPoints = new PuInteger(PsConfig.getMessage(54002), this);

        // Init the above.
        if (getClass() == PgFunction.class)
            init();
    }

    /**
     * Update function overwrites inherited method. Called whenever a contained object sends an
     * update to its environment.
     * @param ev Event which is received via update() method of observable.
     */
    public boolean update(Object ev) {
        // Each branch recomputes the graph and then announces the function itself as changed.
        if (ev == m_function) {
            computeCurve();
            return super.update(this);
        } else if (ev == m_numPoints) {
            if (m_numPoints.getValue() <= 1) {
                // At least two samples are needed, because computeCurve divides by numPts-1.
                m_numPoints.setValue(2);
            }
            computeCurve();
            return super.update(this);
        } else if (ev == m_uMin) {
            // Keeps uMin <= uMax. Setting uMax here triggers its own update, which recomputes the
            // curve, so no recompute happens in this branch.
            if (m_uMin.getValue() > m_uMax.getValue()) {
                m_uMax.setValue(m_uMin.getValue());
            } else {
                computeCurve();
            }
            return super.update(this);
        } else if (ev == m_uMax) {
            // Mirrors the uMin case: the corrected uMin sends the update that recomputes.
            if (m_uMax.getValue() < m_uMin.getValue()) {
                m_uMin.setValue(m_uMax.getValue());
            } else {
                computeCurve();
            }
            return super.update(this);
        } else
            return super.update(ev);
    }
    /**
     * Set function.
     */
    public boolean setFunction(PuFunction fun) {
        if (fun == null) {
            PsDebug.warning("missing function");
            return false;
        }
        // Only a single scalar function can be drawn as a graph.
        if (fun.getNumFunctions() != 1) {
            PsDebug.warning("number of functions must be one.");
            return false;
        }
        m_function = fun;
        m_function.setParent(this);
        return true;
    }
    /**
     * INITIALIZE
     */
    public void init() {
        // Init other interited stuff.
        super.init();

        // Show vertices.
        showVertices(false);

        // Set edge size.
        setGlobalEdgeSize(1);

        // Function to evaluate.
        m_function.setExpression(0, "cos(u)*exp(-u*u/50)*10");

        // uMin.
        m_uMin.setDefBounds(-100., 100., 0.1 , 5);
        // Default domain [-20, 20], where the damped cosine default has decayed.
        m_uMin.setDefValue( -20.);
        m_uMin.init();

        // uMax.
        m_uMax.setDefBounds(-100., 100., 0.1, 5);
        m_uMax.setDefValue( 20.);
        m_uMax.init();

        // Number of u values.
        m_numPoints.setDefBounds(2, 1000, 1, 5);
        // Default of 300 samples, in the range 2 to 1000.
        m_numPoints.setDefValue(300);
        m_numPoints.init();

        // Fills the vertices once the defaults are in place.
        computeCurve();
    }
    /**
     * Compute the curve.
     */
    public boolean computeCurve() {
            // Get number of points.
        int numPts = m_numPoints.getValue();

        // Evaluate points.
        double u0 = m_uMin.getValue();
        double u1 = m_uMax.getValue();
        // Even spacing that puts the last sample on uMax. For example, u in [-20, 20] with 300
        // points gives du = 40/299.
        double du = (u1-u0)/(numPts-1);
        double u  = u0;

        // Prepare polygon.
        setNumVertices(numPts);

        // Evaluate curve.
        for (int i =0; i<numPts; i++) {
            // Vertex i is (u, f(u)).
            setVertex(i,u,m_function.eval(u));
            u+=du;
        }

        return true;
    }
}
