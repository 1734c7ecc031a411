/*
 * Builds the inspector panel for a vector field on a geometry: init creates empty function and
 * domain panels, and setParent, which must follow, fills them with an inspector for the field's
 * function and the domain's inspector and titles the panel with the field's name.
 */
package CyviZo.geom;

import CyviZo.util.PuFunc_IP;

import java.awt.GridLayout;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * On - Create a customizer for a vector field geometry in jvx.
 */
public class PgVecFldOn_CP extends PsPanel {

    protected PgVecFldOn m_PgVecFldOn;

    protected PsPanel m_pFunc;
    protected PsPanel m_pDomain;

    public PgVecFldOn_CP() {
	super();
	if (getClass() == PgVecFldOn_CP.class)
	    init();
    }

    public void init() {
	super.init();
	addTitle("Graph");
	m_pFunc = new PsPanel();
	m_pFunc.setLayout(new GridLayout(1,1));
	add(m_pFunc);
	m_pDomain = new PsPanel();
	add(m_pDomain);
	addLine(1);
    }

    public void setParent(PsUpdateIf parent)  {
	super.setParent(parent);
	m_PgVecFldOn = (PgVecFldOn)parent;
	setTitle(m_PgVecFldOn.getName());
	m_pFunc.add(new PuFunc_IP(m_PgVecFldOn.m_func2));
	m_pDomain.add(m_PgVecFldOn.m_domain.assureInspector("Info", "_IP"));
    }

    public boolean update(Object event) {
	return super.update(event);
    }
}
