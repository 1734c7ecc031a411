/*
 * Samples a three-component function on a regular 3D grid and stores each grid point as a vertex,
 * with the function value as that vertex's vector. init builds the function (default -y, x, z plus
 * a "time" parameter), the domain, the parameter inspector and the attached vector field.
 * computeVf reads the viewer's time, so setParent must supply the viewer before any recompute.
 * update resamples on domain or function events, and on self events only while an expression
 * mentions "time".
 */
package Grapher.geom;

import Grapher.Viewer.PjViewer;
import Grapher.util.PuDomain;
import Grapher.util.PuParams;

import java.awt.Color;

import jv.function.PuFunction;
import jv.geom.PgPointSet;
import jv.geom.PgVectorField;
import jv.object.PsUpdateIf;

/**
 * A 3D vector field sampled on a grid over a domain.
 */

public class PgVecFld extends PgPointSet {

    protected PuFunction     m_func2;
    protected PuDomain       m_domain;
    protected PuParams       m_params;

    protected PgVectorField  m_vf;
    protected boolean m_doanim = false;

    protected PjViewer m_PjViewer;

    public PgVecFld(String Pname) {
        super(3);
        if (getClass() == PgVecFld.class)
            init(Pname);
    }

    public void init(String Pname) {
        super.init();
        setName(Pname);

        // Initialize vector field
        m_vf = new PgVectorField(3, 0);

        // Initialize function and domain
        m_func2 = new PuFunction(3, 3);
        m_func2.setName("Functions");
        m_func2.setVariables(new String[]{"x", "y", "z"});
        m_func2.setExpressionNames(new String[]{"dx", "dy", "dz"});
        m_func2.setExpressions(new String[]{"-y", "x", "z"});
        m_func2.addParameter("time", 1.0);
        m_func2.setParent(this);

        m_domain = new PuDomain();           // function evaluation domain
        m_domain.setVars(new String[]{"x", "y", "z"});
        m_domain.setDefVals(new double[]{-5., 5.});
        m_domain.setDefDiscr(new int[]{7});
        m_domain.setAllowSlices(true);
        m_domain.setIsVF(true);
        m_domain.init();
        m_domain.setParent(this);

        // Add Parameter inspector
        m_params = new PuParams();
        m_params.init(3);
        m_params.registerWith(m_func2);
        m_params.setParent(this);

        assureVertexColors();
        showVertexColors(true);
        showVertices(false);

        m_vf.assureVectorColors();
        m_vf.showIndividualMaterial(true);
        m_vf.showVectorArrows(true);
        m_vf.setGlobalVectorColor(Color.black);

        m_vf.setGeometry(this);
        // Vectors share vertex indices with this point set, one vector per grid point.
        addVectorField(m_vf);
    }

    public void start() {
    }

    // Set a reference to the viewer.
    public void setParent(PsUpdateIf parent) {
        m_PjViewer = (PjViewer) parent;
        // The first sampling happens here, once the viewer whose time computeVf reads is known.
        computeVf();
    }

    public boolean update(Object event) {
        if (event == this) {
            // Self events resample only while animating, so a static field is not recomputed on
            // every redraw.
            if (m_doanim) computeVf();
            super.update(this);
            return true;
        } else if (event == m_domain) {
            computeVf();
            return super.update(this);
        } else if (event == m_func2) {
            //  Turn on animation when the word time appears in the funcs
            if (m_func2.getExpression(0).indexOf("time") > -1 ||
                    m_func2.getExpression(1).indexOf("time") > -1 ||
                    m_func2.getExpression(2).indexOf("time") > -1) {
                // Any expression containing the text "time", even inside a longer word, turns
                // animation on.
                m_doanim = true;
            } else {
                m_doanim = false;
            }
            computeVf();
            return super.update(this);
        }
        return true;
    }

    //  Main routine
    public synchronized void computeVf() {
        double delta[] = new double[3];
        double x, y, z, u, v, w, scl, veclen;
        int ind;
        // getDiscr returns a fresh array, so overwriting entries for sliced axes leaves the
        // domain's own values unchanged.
        int[] discr = m_domain.getDiscr();
        m_func2.setParameter("time", m_PjViewer.getTime());

        for (int i = 0; i < 3; i++) {
            if (m_domain.isSliced(i)) {
                discr[i] = 1;
                // A sliced axis gets one sample at its minimum; delta is never multiplied by a
                // nonzero index there.
                delta[i] = 0.1;
            } else
                delta[i] = (m_domain.getMax(i) - m_domain.getMin(i)) / (discr[i] - 1.0);
        }

        //  Number of points
        int sz = discr[0] * discr[1] * discr[2];
        // Vertices and vectors are resized together so the index ind addresses both.
        setNumVertices(sz);
        m_vf.setNumVectors(sz);

        // The innermost loop runs fastest: ind = (i*discr[1] + j)*discr[2] + k2.
        ind = 0;
        for (int i = 0; i < discr[0]; ++i) {
            for (int j = 0; j < discr[1]; ++j) {
                for (int k2 = 0; k2 < discr[2]; ++k2) {
                    //  Get position, vector, and scale
                    u = m_domain.getMin(0) + delta[0] * i;
                    v = m_domain.getMin(1) + delta[1] * j;
                    w = m_domain.getMin(2) + delta[2] * k2;
                    double[] inp = {u, v, w};
                    x = m_func2.eval(0, inp);
                    y = m_func2.eval(1, inp);
                    z = m_func2.eval(2, inp);
                    if (m_domain.isSclVecs()) {
                        veclen = Math.sqrt(x * x + y * y + z * z);
                        // Normalised arrows have length veclength*|v|/(3|v|+0.1), which approaches
                        // veclength/3 for large vectors. With veclength 1 and |v| = 1, scl is
                        // 1/3.1, giving an arrow of about 0.32. The 0.1 keeps zero vectors finite.
                        scl = m_domain.getVeclength() / (3.0 * veclen + .1);
                    } else
                        scl = m_domain.getVeclength() / 10.0;
                    //  Set position and vector
                    setVertex(ind, u, v, w);
                    m_vf.setVector(ind, x * scl, y * scl, z * scl);
                    ind++;
                }
            }
        }
    } // computeVf
}
