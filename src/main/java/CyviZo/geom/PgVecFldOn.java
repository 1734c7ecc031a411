/*
 * Computes a vector at every vertex of the geometry this field is attached to, evaluating the pair
 * (dx, dy) at the vertex coordinates. Function or domain changes lead through update to a full
 * recomputation; the domain here has no discretization and is used only for arrow length and
 * scaling.
 */
package CyviZo.geom;

import CyviZo.util.PuDomain;

import java.awt.Color;

import jv.function.PuFunction;
import jv.geom.PgVectorField;

public class PgVecFldOn extends PgVectorField {

    protected PuFunction m_func2;
    protected PuDomain   m_domain;


    public PgVecFldOn(String Pname) {
	super(2,0);
	if (getClass() == PgVecFldOn.class)
	    init(Pname);
    }

    public void init(String Pname) {
	super.init();
	setName(Pname);

	m_func2 = new PuFunction(2,2);
	m_func2.setName("Functions");
	m_func2.setVariables(new String[] { "x", "y" });
	m_func2.setExpressionNames(new String[] { "dx", "dy" });
	m_func2.setExpressions(new String[] { "-y", "x"});
	m_func2.setParent(this);

	m_domain = new PuDomain();
	m_domain.setVars(new String[] {"x","y"});
	m_domain.setDefVals(new double[] {-5,5,});
	m_domain.setNumDiscr(0);
	m_domain.setIsVF(true);
	m_domain.init();
	m_domain.setParent(this);

	showIndividualMaterial(true);
	showVectorArrows(true);
	setGlobalVectorColor(Color.black);

    }

    public void start() {

    }

    public boolean update(Object event) {
	if(event == this) {
	    computeVfos();
	    return super.update(this);
	} else if (event == m_domain) {
	    this.update(this);
	} else if (event == m_func2) {
	    this.update(this);
	}
	return true;
    }

    public void computeVfos() {

	// A geometry must be attached before recomputing, and the vector count follows its vertex
	// count each time.
	int n = getGeometry().getNumVertices();
	setNumVectors(n);

	for (int i=0; i < n; i++) {
	    double[] inp = getGeometry().getVertex(i).getEntries();

	    double dx = m_func2.eval(0, inp);
	    double dy = m_func2.eval(1, inp);

	    double l;
	    if(m_domain.isSclVecs()) {
		double len = Math.sqrt(dx*dx + dy*dy);
		l = m_domain.getVeclength()/(len + 0.1);
	    } else
		l =  m_domain.getVeclength()/10;

	    setVector(i,l*dx,l*dy);
	}
    }

}
