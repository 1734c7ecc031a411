package Grapher.geom;

import java.awt.GridLayout;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * Control panel for a <CODE>PgImpSurf</CODE> used within
 * the Grapher applet library.
 *
 * @see Grapher.geom.PgImpSurf
 *
 */
public class		PgImpSurf_CP extends PsPanel
					 implements ActionListener, FocusListener {

	/**
	 * Associated geom for which this params controlpanel is made.
	 */
	protected PgImpSurf m_PgImpSurf;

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

	/**
	 * Text field to send user defined equation that defines the geometry.
	 */
	protected	TextField	m_tText;

	static Class classPgImpSurf_CP;

	/**
	 * Default constructor of the dialog.
	 */
	public			PgImpSurf_CP() {
		// Calls init only when the runtime class is exactly PgImpSurf_CP, so a subclass
		// constructor can run its own init without this one running first. The class object is
		// looked up once and cached in the static field.
		if (getClass() == (PgImpSurf_CP.classPgImpSurf_CP!=null ? PgImpSurf_CP.classPgImpSurf_CP : (PgImpSurf_CP.classPgImpSurf_CP=PgImpSurf_CP.classForName("Grapher.geom.PgImpSurf_CP")))) init();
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
	 * Initialization of this control composite for a particular implicit surface.
	 */
	public void	setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_PgImpSurf = (PgImpSurf)parent;
		setTitle("Implicit Surface "+m_PgImpSurf.getName());

		m_tText = new TextField();

		// put equations in text box for user's edit pleasure
		if (m_PgImpSurf.coords == PgImpSurf.TYPE_IMPSURF) {
			m_tText.setText("x^2+y^2+z^2=16");

		} else 	if (m_PgImpSurf.coords == PgImpSurf.TYPE_IMPCYL) {
			m_tText.setText("r=4");

		} else 	if (m_PgImpSurf.coords == PgImpSurf.TYPE_IMPSPH) {
			m_tText.setText("r=4");

		} else 	if (m_PgImpSurf.coords == PgImpSurf.TYPE_IMPSURF) {
			m_tText.setText("x+y+z=0");
		}
		// Pushes the default text into the surface right away, so the geometry matches the field
		// before the user edits it.
		m_PgImpSurf.setEqn(m_tText.getText());

		m_tText.addActionListener(this);
		m_tText.addFocusListener(this);

		// The domain inspector is added here rather than in init because it needs the surface's
		// m_domain, which is only known once the parent is set.
		m_pDomain.add(m_PgImpSurf.m_domain.assureInspector("Info","_IP"));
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

	/**
	 * Action listener that receives text field events.
	 */
	 public void actionPerformed(ActionEvent evt)
	{
		 // Retrieve the source from the event
		 Object src = evt.getSource();

		 if (src == m_tText) {	// new equation given
			m_PgImpSurf.setEqn(m_tText.getText());
		}
	}

	 /**
	  * Focus listener that does nothing.
	  */
	 public void focusGained(FocusEvent evt) {}

	 /**
	  * Focus listener for focus lost event.
	  */
	 public void focusLost(FocusEvent evt) {
		 // Retrieve the source from the event
		 Object src = evt.getSource();

		 // Losing focus commits the text just as Enter does, so an edit is applied even when the
		 // user clicks away.
		 if (src == m_tText) {	// new equation given
			m_PgImpSurf.setEqn(m_tText.getText());
		}
	 }

	static Class classForName(String paramString) {
		try {
			return Class.forName(paramString);
		} catch (ClassNotFoundException localClassNotFoundException) {
			// A missing class becomes a NoClassDefFoundError, keeping the ClassNotFoundException
			// as its cause.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(localClassNotFoundException);
		}
	}
}
