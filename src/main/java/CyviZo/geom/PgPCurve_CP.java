package CyviZo.geom;

import CyviZo.util.PuFunc_IP;

import java.awt.GridLayout;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
* A class to display the control parameters of a curve.
*/
public class PgPCurve_CP extends PsPanel {

	/**
	 * Holds the same object as the panel's parent.
	 */
	protected PgPCurve m_PgPCurve;
	
	protected PsPanel m_pFunc, m_pDomain;

/**
 * Constructor initializes the panel unless called by a subclass.
 */
public PgPCurve_CP() {
	if (this.getClass() != PgPCurve_CP.class) 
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
	// The parent must be a PgPCurve, otherwise this cast throws ClassCastException.
	m_PgPCurve = (PgPCurve) parent;
	setTitle("Parametric Curve " + m_PgPCurve.getName());
	// The function and domain inspectors are attached only once the parent is known, because they
	// wrap the parent's own fields.
	m_pFunc.add( new PuFunc_IP(m_PgPCurve.m_func2) );
	m_pDomain.add( m_PgPCurve.m_domain.assureInspector ("Info", "_IP"));
}
/**
* Callback for events received from registration to the selected view. 
* @param event original dispatcher of event.
*/
public boolean update (Object event) {
	return super.update(event);
}
}
