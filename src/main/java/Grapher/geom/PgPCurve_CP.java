package Grapher.geom;

import Grapher.util.PuFunc_IP;

import java.awt.GridLayout;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * Control panel for a <CODE>PgPCurve</CODE> used within
 * the Grapher applet library.
 *
 * @see Grapher.geom.PgPCurve
 *
 */
public class		PgPCurve_CP extends PsPanel {

	/**
	 * Associated geom for which this params controlpanel is made.
	 */
	protected PgPCurve m_PgPCurve;

	/**
	 * Panel for equation.
	 */
	protected	PsPanel			m_pFunc;

	/**
	 * Panel for domain.
	 */
	protected	PsPanel			m_pDomain;

	/**
	 * Panel for pamameters.
	 */
	protected	PsPanel			m_pParams;

	static Class classPgPCurve_CP;

	/**
	 * Default constructor of the dialog.
	 */
	public			PgPCurve_CP() {
		// Init runs only for an exact PgPCurve_CP, leaving subclasses to run their own. The class
		// lookup is cached.
		if (getClass() == (PgPCurve_CP.classPgPCurve_CP!=null ? PgPCurve_CP.classPgPCurve_CP : (PgPCurve_CP.classPgPCurve_CP=PgPCurve_CP.classForName("Grapher.geom.PgPCurve_CP")))) init();
	}

	/**
	 * Initialization of this inspector composite. Construction of GUI elements
	 * and their placements within this composite.
	 */
	public void		init() {
		super.init();
		addTitle("Graph");

		m_pFunc = new PsPanel();
		m_pFunc.setLayout(new GridLayout(1,1));

		add(m_pFunc);

		m_pParams = new PsPanel();

		add(m_pParams);

		m_pDomain = new PsPanel();

		add(m_pDomain);

		addLine(1);
	}

	/**
	 * Initialization of this control composite for a particular curve.
	 */
	public void	setParent(PsUpdateIf parent) {
		// The parent must be a PgPCurve, since its function, parameters and domain fill the three
		// panels created in init. Each call adds another set of inspectors.
		super.setParent(parent);
		m_PgPCurve = (PgPCurve)parent;
		setTitle("Parametric Curve "+m_PgPCurve.getName());

		// The function inspector goes into m_pFunc, whose 1x1 grid stretches it to the panel
		// width.
		m_pFunc.add(new PuFunc_IP(m_PgPCurve.m_func2));
		m_pParams.add(m_PgPCurve.m_params.assureInspector("Info","_IP"));
		m_pDomain.add(m_PgPCurve.m_domain.assureInspector("Info","_IP"));
	}

	/**
	 * Update method. Distributes display update events to proper sub-update
	 * routines.
	 * @param <CODE>Object</CODE> event to process
	 */
	public boolean	update(Object event) {
		// call superclass listener
		return super.update(event);
	}

	static Class classForName(String paramString) {
		try {
			return Class.forName(paramString);
		} catch (ClassNotFoundException localClassNotFoundException) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(localClassNotFoundException);
		}
	}
}
