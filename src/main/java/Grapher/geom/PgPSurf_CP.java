package Grapher.geom;

import Grapher.util.PuFunc_IP;

import java.awt.GridLayout;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/* A page for viewing the contents of a PgPSurf
 */

public class PgPSurf_CP extends PsPanel
{
 	protected PgPSurf m_PgPSurf;

	// PjView Panels
	protected		PsPanel			m_pFunc;
	protected		PsPanel			m_pDomain;
	protected		PsPanel			m_pParams;

	public PgPSurf_CP()
	{
		// Only an exact instance runs init here; subclasses call it themselves.
		if (this.getClass() == PgPSurf_CP.class) init();
	}

	/**
	 * Builds the function, parameter and domain panels in that order; setParent fills them, so
	 * init must run first.
	 */
	public void init() 
	{
		super.init();

		addTitle("Graph");

		// Set up panel for editing the grapher parameters
		m_pFunc = new PsPanel();
		// A 1x1 grid makes the single function inspector fill the whole panel.
		m_pFunc.setLayout(new GridLayout(1,1));
		add(m_pFunc);

		m_pParams = new PsPanel();
		add(m_pParams);

		m_pDomain = new PsPanel();
		add(m_pDomain);

		addLine(1);
	} 

	// Add the PgPSurf inspectors to the panels.
	public void setParent( PsUpdateIf parent) 
	{
		super.setParent( parent);

		// The parent must be a PgPSurf; the cast fails for any other type.
		m_PgPSurf = (PgPSurf) parent;

		setTitle("Parametric Surface "+m_PgPSurf.getName());

		// Get all the editable parts of the grapher
		m_pFunc.add( new PuFunc_IP( m_PgPSurf.m_func2 )); 
		
		m_pParams.add( m_PgPSurf.m_params.assureInspector("Info", "_IP"));
		m_pDomain.add( m_PgPSurf.m_domain.assureInspector("Info", "_IP"));
	} 

	// An update event is issued when someone has changed this object
	// via the inspector dialog or by calling the update method of this
	// object with some event.
	public boolean update(Object event) 
	{
		// Every event is passed on unchanged; this page adds no handling of its own.
		return super.update(event);
	}  
}
