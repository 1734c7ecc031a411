/*
 * Samples a pair of two-variable functions (dx, dy) on a rectangular grid, placing one vertex per
 * grid point and attaching a vector field whose vectors are the scaled function values. Changes to
 * the function or the domain arrive through update and recompute the whole grid before the change
 * is passed up. A domain handed in through setDomain is applied only while the global-domain
 * option is on; otherwise it is kept for later.
 */
package CyviZo.geom;

import CyviZo.util.PuDomain;

import java.awt.Color;

import jv.function.PuFunction;
import jv.geom.PgPointSet;
import jv.geom.PgVectorField;

public class PgVecFld extends PgPointSet {

    protected PuFunction m_func2;
    protected PuDomain   m_domain;
    protected PgVectorField m_vf;
    protected boolean  m_bUseGlobalDomain   = false;

    protected double[] globaldomain;


    public PgVecFld(String Pname) {
	super(2);
	if (getClass() == PgVecFld.class)
	    init(Pname);
    }

    public void init(String Pname) {
	super.init();
	setName(Pname);

	m_vf = new PgVectorField(2,0);

	m_func2 = new PuFunction(2,2);
	m_func2.setName("Functions");
	m_func2.setVariables(new String[] { "x", "y" });
	m_func2.setExpressionNames(new String[] { "dx", "dy" });
	m_func2.setExpressions(new String[] { "-y", "x"});
	m_func2.setParent(this);

	m_domain = new PuDomain();
	m_domain.setVars(new String[] {"x","y"});
	m_domain.setDefVals(new double[] {-5,5,});
	m_domain.setDefDiscr(new int[]{ 10 });
	m_domain.setAllowSlices(true);
	m_domain.setIsVF(true);
	m_domain.init();
	m_domain.setParent(this);

	showVertices(false);
	m_vf.assureVectorColors();
	m_vf.showIndividualMaterial(true);
	m_vf.showVectorArrows(true);
	m_vf.setGlobalVectorColor(Color.black);

	computeVf();

	m_vf.setGeometry(this);
	addVectorField(m_vf);

    }

    public void start() {

    }

    public boolean update(Object event) {
	if(event == this) {
	    computeVf();
	    return super.update(this);
	} else if (event == m_domain) {
	    this.update(this);
	} else if (event == m_func2) {
	    this.update(this);
	}
	return true;
    }

    public void computeVf() {

	double [] delta= new double[2];
	int [] discr = m_domain.getDiscr();
	for (int i=0;i<2;i++)
	    if(m_domain.isSliced(i)) {
		discr[i] = 1;
		delta[i] = 0.1;
	    }
	    else {
		// Grid spacing per axis: from -5 to 5 with 10 points gives 10/9, about 1.11; a sliced axis
		// collapses to a single row.
		delta[i] = (m_domain.getMax(i) - m_domain.getMin(i))/(discr[i] - 1.0);
	    }

	// Vertices are filled row by row, so grid point (i, j) lands at index i*discr[1]+j.
	int n = discr[0]*discr[1];
	setNumVertices(n);
	m_vf.setNumVectors(n);

	int ind = 0;
	int i = 0;
	int j = 0;
	for (i=0;i<discr[0];i++)
	    for(j=0;j<discr[1];j++) {
		double u = m_domain.getMin(0) + delta[0]*i;
		double v = m_domain.getMin(1) + delta[1]*j;

		double [] inp = new double[] {u,v};
		double dx = m_func2.eval(0, inp);
		double dy = m_func2.eval(1, inp);

		double l;
		if(m_domain.isSclVecs()) {
		    double len = Math.sqrt(dx*dx + dy*dy);
		    // Scaling by veclength/(len+0.1) keeps arrows near veclength whatever the magnitude
		    // while avoiding division by zero: with veclength 1 and len 1 the arrow has length
		    // 1/1.1, about 0.91.
		    l =  m_domain.getVeclength()/(len + 0.1);
		} else
		    l = m_domain.getVeclength()/10;

		setVertex(ind,u,v);
		m_vf.setVector(ind,l*dx,l*dy);
		ind++;
	    }
    }

    public void setDomain(double [] domain) {
	if(m_bUseGlobalDomain) {
	    m_domain.setVals(domain);
	    update(this);
	} else
	    globaldomain = domain;
    }


}
