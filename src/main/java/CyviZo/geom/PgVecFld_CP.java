package CyviZo.geom;

import CyviZo.util.PuFunc_IP;

import java.awt.Checkbox;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * Create a customizer for a Vector Field geometry in jvx.
 */
public class PgVecFld_CP extends PsPanel implements ItemListener {

    protected PgVecFld m_PgVecFld;

    protected PsPanel m_pFunc;
    protected PsPanel m_pDomain;

    protected Checkbox m_cUseGlobalDomain;

    public PgVecFld_CP() {
	super();
	if (getClass() == PgVecFld_CP.class)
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

    /**
     * parent has to be a PgVecFld, because the cast fails for any other type.
     */
    public void setParent(PsUpdateIf parent)  {
	super.setParent(parent);
	m_PgVecFld = (PgVecFld)parent;
	setTitle("Vector Field "+m_PgVecFld.getName());
	m_pFunc.add(new PuFunc_IP(m_PgVecFld.m_func2));
	m_pDomain.add(m_PgVecFld.m_domain.assureInspector("Info","_IP"));

	m_cUseGlobalDomain = new Checkbox("Use Global Domain");
	m_cUseGlobalDomain.addItemListener(this);
	m_pDomain.add(m_cUseGlobalDomain);
    }

    public boolean update(Object event) {
	return super.update(event);
    }

    public void itemStateChanged(ItemEvent event) {
	Object source = event.getSource();
	if (source == m_cUseGlobalDomain) {
	    m_PgVecFld.m_bUseGlobalDomain = m_cUseGlobalDomain.getState();
	    // While the global domain is on, the local domain editor is disabled so the two can't
	    // disagree.
	    m_PgVecFld.m_domain.setEnabled(!m_PgVecFld.m_bUseGlobalDomain);
	    if(m_PgVecFld.m_bUseGlobalDomain && m_PgVecFld.globaldomain != null) {
		// globaldomain stays null until setDomain has been called once with the option turned off,
		// so it is only passed here once it has been set.
		m_PgVecFld.setDomain(m_PgVecFld.globaldomain);
	    }

	}

    }

}
