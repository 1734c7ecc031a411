package jvx.curve;

import jv.function.PuFunction;
import jv.geom.PgPolygon;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.vecmath.PdVector;

/**
 * A PgParmCurve class is a polygon sampling a parametrized curve given by one function per coordinate.
 */
public class PgParmCurve extends PgPolygon {

    /**
     * Holds one function per vertex coordinate, all in the single parameter u.
     */
    protected PuFunction m_function;
    protected PuDouble m_uMin;
    protected PuDouble m_uMax;
    protected PuInteger m_numPoints;

    /**
     * Constructor, creating 3d shape.
     */
    public PgParmCurve() {
        // The default is a space curve, matching the three default expressions in init.
        this(3);
    }
    
    /**
     * Constructor, creating curve in dimension dim
     */
    public PgParmCurve( int dim) {
        // The dimension must be fixed before setFunction, which checks the function count against
        // it.
        super( dim);

        // Set tags.
        setTag(10);

        // Member.
        setFunction(new PuFunction(1,dim));
        m_function.setName(PsConfig.getMessage(15044));
        m_uMin   = new PuDouble("u-"+PsConfig.getMessage(54000), this);
        m_uMax   = new PuDouble("u-"+PsConfig.getMessage(54001), this);
        m_numPoints = new PuInteger(PsConfig.getMessage(54002), this);

        // Init the above.
        if (getClass() == PgParmCurve.class)
            init();
    }

    /**
     * Update function overwrites inherited method. Called whenever a contained object sends an
     * update to its environment.
     * @param ev Event which is received via update() method of observable.
     */
    public boolean update(Object ev) {
        // Each branch recomputes the samples and then announces the curve itself as changed.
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
            // Keeps uMin <= uMax. The corrected uMax sends its own update, which recomputes the
            // curve.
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
        // Each coordinate needs exactly one component function.
        if (fun.getNumFunctions() != getDimOfVertices()) {
            PsDebug.warning("number of functions different than dimension of vertices.");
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
        setGlobalEdgeSize(2);

        // Function to evaluate.
        m_function.setExpression(0, "cos(u)*sin(u)*u");
        // Further coordinates get an expression only when the curve has that many components.
        if (m_dim > 1)
            m_function.setExpression(1, "sin(u)*u");
        if (m_dim > 2)
            m_function.setExpression(2, "u/5");

        // uMin.
        m_uMin.setDefBounds(-100., 100., 0.1 , 5);
        // Default domain [-25, 25] with 300 samples.
        m_uMin.setDefValue( -25.);
        m_uMin.init();

        // uMax.
        m_uMax.setDefBounds(-100., 100., 0.1, 5);
        m_uMax.setDefValue( 25.);
        m_uMax.init();

        // Number of u values.
        m_numPoints.setDefBounds(2, 1000, 1, 5);
        m_numPoints.setDefValue(300);
        m_numPoints.init();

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
        // Even spacing that puts the last sample on uMax. For example, [-25, 25] with 300 points
        // gives du = 50/299.
        double du = (u1-u0)/(numPts-1);

        // The curve has a single parameter u, so the parameter array has one entry.
        int numData = 1;
        // Prepare polygon.
        setNumVertices(numPts);

        // Evaluate curve.
        PdVector vertex = new PdVector(m_dim);
        double[] parms = new double[numData];
        int index = 0;
        parms[0] = u0;
        for (int i =0; i<numPts; i++) {
            m_function.eval(vertex.m_data, parms);
            setVertex(index++,vertex);
            parms[0]+=du;
        }
        return true;
    }
}
