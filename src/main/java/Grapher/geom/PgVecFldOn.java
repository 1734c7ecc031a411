package Grapher.geom;

import Grapher.Viewer.PjViewer;
import Grapher.util.PuDomain;
import Grapher.util.PuParams;

import java.awt.Color;

import jv.anim.PsAnimation;
import jv.anim.PsTimeEvent;
import jv.anim.PsTimeListenerIf;
import jv.function.PuFunction;
import jv.geom.PgVectorField;
import jv.object.PsUpdateIf;

/**
 * A 3D vector field drawn on the vertices of another geometry, one vector per vertex of whatever
 * getGeometry returns.
 */
public class PgVecFldOn extends PgVectorField implements PsTimeListenerIf {

    protected PuFunction m_func2;
    protected PuDomain   m_domain;
    protected PuParams   m_params;
    protected boolean m_doanim = false;

    protected PjViewer m_PjViewer;

    public PgVecFldOn(String Pname) {
        super(3, 0);
        if (getClass() == PgVecFldOn.class)
            init(Pname);
    }

    public void init(String Pname) {
        super.init();
        setName(Pname);

        m_func2 = new PuFunction(3, 3);
        m_func2.setName("Functions");
        m_func2.setVariables(new String[]{"x", "y", "z"});
        m_func2.setExpressionNames(new String[]{"dx", "dy", "dz"});
        m_func2.setExpressions(new String[]{"-y", "x", "z"});
        // The time parameter is overwritten from the viewer on each computeVfos call.
        m_func2.addParameter("time", 1.0);
        m_func2.setParent(this);

        m_domain = new PuDomain();
        m_domain.setVars(new String[]{"x", "y", "z"});
        m_domain.setDefVals(new double[]{-5., 5.});
        m_domain.setNumDiscr(0);
        m_domain.setIsVF(true);
        m_domain.init();
        m_domain.setParent(this);

        m_params = new PuParams();
        m_params.init(3);
        m_params.registerWith(m_func2);
        m_params.setParent(this);

        showIndividualMaterial(true);
        showVectorArrows(true);
        setGlobalVectorColor(Color.black);
    }

    public void start() {
    }

    // Set a reference to the viewer, whose time the expressions read; another parent, such as
    // the surface that the field is added to, is set as usual.
    public void setParent(PsUpdateIf parent) {
        if (parent instanceof PjViewer) m_PjViewer = (PjViewer) parent;
        else super.setParent(parent);
    }

    public boolean update(Object event) {
        if (event == this) {
            if (m_doanim) computeVfos();
            return super.update(this);
        } else if (event == m_domain || event == m_params) {
            computeVfos();
            return super.update(this);
        } else if (event == m_func2) {
            m_doanim = m_func2.getExpression(0).indexOf("time") > -1 ||
                m_func2.getExpression(1).indexOf("time") > -1 ||
                m_func2.getExpression(2).indexOf("time") > -1;
            computeVfos();
            return super.update(this);
        }
        return true;
    }

    /** Recomputes the vectors when the viewer's animation time moves. */
    public boolean setTime(PsTimeEvent timeEvent) {
        if (m_doanim) {
            computeVfos();
            getGeometry().update(getGeometry());
        }
        return true;
    }

    public PsAnimation getAnimation() {
        return null;
    }

    public void setAnimation(PsAnimation anim) {
    }

    public boolean hasAnimation() {
        return false;
    }

    public synchronized void computeVfos() {
        // The geometry must be set before this runs, since the count comes from it.
        int n = getGeometry().getNumVertices();
        setNumVectors(n);
        if (m_PjViewer != null) m_func2.setParameter("time", m_PjViewer.getTime());

        for (int i = 0; i < n; i++) {
            double[] inp = getGeometry().getVertex(i).getEntries();

            double dx = m_func2.eval(0, inp);
            double dy = m_func2.eval(1, inp);
            double dz = m_func2.eval(2, inp);

            double l;
            if (m_domain.isSclVecs()) {
                double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
                // The same scaling as PgVecFld, so that both fields look alike at one vector length.
                l = m_domain.getVeclength() / (3.0 * len + .1);
            } else
                l = m_domain.getVeclength() / 10.0;

            setVector(i, l * dx, l * dy, l * dz);
        }
    }
}
