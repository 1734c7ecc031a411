package CyviZo.geom;

import CyviZo.util.PuFunc_IP;

import java.awt.Checkbox;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
* A class to display the control parameters of a graph.
*/
public class PgGraph_CP extends PsPanel
			 implements ItemListener {

	/**
	 * Holds the same object as the panel's parent, so settings made in this panel affect the graph
	 * it displays.
	 */
	protected PgGraph m_PgGraph;
	
	protected PsPanel m_pFunc, m_pDomain;
	protected Checkbox			m_cUseGlobalDomain;

/**
 * Constructor initializes the panel unless called by a subclass.
 */
public PgGraph_CP() {
	if (this.getClass() != PgGraph_CP.class) 
		return;

	init();
}
/**
 * Initialize panel.
 */
public void init() {
	super.init();
	addTitle("Graph");

	m_pFunc = new PsPanel();
	m_pFunc.setLayout(new GridLayout(1, 1));
	add(m_pFunc);
	m_pDomain = new PsPanel();
	add(m_pDomain);
	
	addLine(1);
}
/**
 * Set parent and add function inspector.
 */
public void  setParent(PsUpdateIf parent) {
	super.setParent(parent);
	// The parent must be a PgGraph, otherwise this cast throws ClassCastException.
	m_PgGraph = (PgGraph) parent;
	setTitle("f(x) " + m_PgGraph.getName());
	// The inspectors are built here rather than in init because they need the parent's function
	// and domain, which do not exist until now.
	m_pFunc.add( new PuFunc_IP(m_PgGraph.m_func2) );
	m_pDomain.add( m_PgGraph.m_domain.assureInspector ("Info", "_IP"));
	m_cUseGlobalDomain = new Checkbox("Use Global Domain");
	m_cUseGlobalDomain.addItemListener(this);
	m_pDomain.add(m_cUseGlobalDomain);
}
/**
* Callback for events received from registration to the selected view. 
* @param event original dispatcher of event.
*/
public boolean update(Object event) {
	return super.update(event);
}

	/**
			 * Process item events.
			 */
			 public void itemStateChanged(ItemEvent event) {
		 		Object source = event.getSource();
				if (source == m_cUseGlobalDomain) {
		  	  		// The flag is set before setDomain is called, so setDomain takes the branch
		  	  		// that applies the stored globaldomain.
		  	  		m_PgGraph.m_bUseGlobalDomain = m_cUseGlobalDomain.getState();
		  	  		// While the global domain is active, the local domain inspector is disabled so
		  	  		// it cannot override it.
		  	  		m_PgGraph.m_domain.setEnabled(!m_PgGraph.m_bUseGlobalDomain);
		  	  		if (m_PgGraph.m_bUseGlobalDomain && m_PgGraph.globaldomain != null) {
		  	  		  	m_PgGraph.setDomain(m_PgGraph.globaldomain);
		  	  		}
		  	  		return;
				}
			 }
}
