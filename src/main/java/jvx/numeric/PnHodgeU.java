package jvx.numeric;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

public class PnHodgeU extends PnDiriEnergy {

    protected PgVectorField m_vf;

    /**
     * Per element, the gradients of the three hat functions, indexed by local vertex.
     */
    protected PdVector[][] m_gradFi;

    protected PiVector m_bndInd;

    /**
     * Element areas are cached so gradient and energy evaluation need not recompute them.
     */
    protected PdVector m_areas = new PdVector(0);

    //============================================================================
    // Constructor.
    public PnHodgeU() {
        if (this.getClass() == PnHodgeU.class)
            init();
    }

    public void setVectorField(PgVectorField vf) {
        m_vf = vf;
    }

    public PdVector[][] getGradFi() {
        return m_gradFi;
    }

    protected void computeGradients() {
        if (m_domain == null) {
            PsDebug.warning("Missing domain.");
            return;
        }
        int noe = m_domain.getNumElements();
        PiVector[] el = m_domain.getElements();
        PdVector[] v = m_domain.getVertices();
        double ctg[] = new double[3];
        PdVector[] c = null;
        c = PdVector.realloc(c, 3, m_domain.getDimOfVertices());
        m_areas.setSize(noe);

        // Compute vector of cotangents for given element.
        for (int i = 0; i < noe; i++) {
            int[] index = el[i].m_data;
            double area = m_domain.getAreaOfElement(i);
            m_areas.setEntry(i, area);

            // Evaluate cotangents of angles opposite at given vertices.
            PuVectorGeom.ctg(ctg, v[index[0]], v[index[1]], v[index[2]]);

            // Compute edge vectors opposite to each vertex.
            for (int j = 3; j-- != 0;) {
                c[j].sub(v[index[(j + 2) % 3]], v[index[(j + 1) % 3]]);
            }

            for (int j = 3; j-- != 0;) {
                m_gradFi[i][j].blend(ctg[(j + 1) % 3],
                        c[(j + 1) % 3], -ctg[(j + 2) % 3], c[(j + 2) % 3]);
                // Cotangent-weighted edges divided by twice the area give the constant gradient of
                // each linear hat function.
                m_gradFi[i][j].multScalar(1. / (2.0 * area));
            }
        }
    }

    /**
     * @return <code>true</code>.
     */
    public boolean setSurface(PgElementSet domain, PgElementSet surface) {
		super.setSurface(domain, surface);

		int noe = domain.getNumElements();
		int sd = domain.getDimOfVertices();

		// Storage is kept when the element count is unchanged; gradients are still recomputed
		// below for the new shape.
		if (m_gradFi == null || m_gradFi.length != noe) {
			// Allocate space for the gradient vectors.
			m_gradFi = new PdVector[noe][];
			for (int j = 0; j < noe; j++) {
				m_gradFi[j] = PdVector.realloc(null, 3, sd);
			}
		}

        computeGradients();
        
        // Prepare boundary indices and number of boundary vertices.
        m_bndInd = new PiVector(m_nop-m_noiv);
    	int iv, j = 0; 
        for (iv = 0; iv < m_nop; iv++) {
            if (m_invIndex[iv] == -1)
                m_bndInd.setEntry(j++, iv);
        }
        return true;
    }

    /**
     * Evaluate the Gradient of this functional at given position.
     * 
     * @param coords
     *            specifies the position were to evaluate the energy.
     * 
     * @return resulting PdVector corresponding to gradient.
     */
    public PdVector evalGradient(PdVector coords, PdVector gradient) {
        // Gradient of the Dirichlet energy.
        gradient = super.evalGradient(coords, gradient);

        if (m_vf == null) {
            return gradient;
        }

        PdVector[] vecs = m_vf.getVectors();
        int noe = m_domain.getNumElements();
        // The field is taken as one vector per element; any other length skips the field term.
        if (vecs != null && vecs.length == noe) {
            // Evaluate update to gradient due to vector field.
            int v;
            PiVector[] el = m_domain.getElements();

            for (int i = 0; i < noe; i++) {
                int[] index = el[i].m_data;
                double area = m_areas.getEntry(i);

                // Evaluate the three components of the gradient of the hat fct.
                for (int j = 3; j-- != 0;) {
                    v = index[j];
                    // Sum up the same gradients of the elements.
                    gradient.m_data[v] -= PdVector.dot(m_gradFi[i][j], vecs[i]) * area;
                }
            }
        }

        // Boundary vertices are held fixed by zeroing their gradient components.
        if (m_zeroGradient) {
            int n = m_bndInd.getSize();
            for (int i = 0; i < n; i++) {
                int ix = m_dim * m_bndInd.getEntry(i);
                for (int j = 0; j < m_dim; j++) {
                    gradient.m_data[ix + j] = 0.;
                }
            }
        }
        return gradient;
    }

    /**
     * Evaluate scalar functional.
     */
    public double eval(PdVector coords) {
        // Without a vector field the energy is zero, not the bare Dirichlet energy.
        if (m_vf == null) return 0;
        double b = super.eval(coords);
        int noe = m_domain.getNumElements();
        PiVector[] el = m_domain.getElements();
        PdVector[] vecs = m_vf.getVectors();
        int sd = m_domain.getDimOfVertices();
        PdVector sum = new PdVector(sd);
        if (vecs == null || vecs.length != noe) {
            return b;
        }
        for (int i = 0; i < noe; i++) {
            sum.setConstant(0);
            for (int j = 0; j < 3; j++) {
                int iv = el[i].m_data[j];
                for (int c = 0; c< sd; c++) {
                    sum.m_data[c] += coords.m_data[m_dim*iv]* m_gradFi[i][j].m_data[c];
                }
            }
            double area = m_areas.getEntry(i);
            // The linear term subtracts the element-wise integral of the field against the
            // gradient of the interpolated function.
            b -= PdVector.dot(sum, vecs[i]) * area;
        }
        return b;
    }

    public void init() {
        super.init();
    }
    
    /**
     * Prepares the energy for an evaluation over the specified surface.
     * Overwritten of Superclass, to allow detection of changes in stiff matrix.
     * 
     * @param domain
     *            PgElementSet
     * @param surface
     *            PgElementSet
     */
    public void initSurface(PgElementSet domain, PgElementSet surface) {
        // Requires that setSurface has built the stiffness matrix before the superclass runs.
        if (m_stiffMatrix == null) {
            PsDebug.warning("Missing m_stiffMatrix, call setSurface before.");
            return;
        }
        super.initSurface(domain, surface);
    }
}
