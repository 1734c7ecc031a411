package CyviZo.geom;

import java.awt.Checkbox;
import java.awt.GridLayout;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * A class to display the control parameters of an implicit surface.
 */
public class PgImpSurf_CP extends PsPanel
			 implements ActionListener, ItemListener, FocusListener {

	/**
	 * Holds the same object as the panel's parent, so equation and domain edits go straight to it.
	 */
	protected PgImpSurf m_PgImpSurf;
	
	protected PsPanel m_pFunc, m_pDomain;
	protected TextField					m_tText;
	protected Checkbox      			m_cUseGlobalDomain;

/**
 * Constructor initializes the panel unless called by a subclass.
 */
public PgImpSurf_CP() {
	if (this.getClass() != PgImpSurf_CP.class) 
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
	m_PgImpSurf = (PgImpSurf) parent;
	setTitle("Implicit Curve " + m_PgImpSurf.getName());
	m_tText    = new TextField();
	// default equation depends on the coordinate system code of the curve
	if (m_PgImpSurf.coords == PgImpSurf.TYPE_IMPSURF) {
		m_tText.setText("x^2+y^2=16");
	}
	else if (m_PgImpSurf.coords == PgImpSurf.TYPE_IMPPOLAR) {
		m_tText.setText("r=2*cos(t)+1");
	}
	m_tText.addActionListener(this);
	m_tText.addFocusListener(this);
	// This pushes the initial text once, so the curve has an equation before the user makes any
	// edit.
	m_PgImpSurf.setEqn(m_tText.getText());
	m_pFunc.add( m_tText );
	m_pDomain.add( m_PgImpSurf.m_domain.assureInspector ("Info", "_IP"));
	// The global-domain checkbox exists only for coordinate code 4. For other codes it stays null,
	// and item events never match it.
	if (m_PgImpSurf.coords == PgImpSurf.TYPE_IMPSURF) {
	  m_cUseGlobalDomain = new Checkbox("Use Global Domain");
	  m_cUseGlobalDomain.addItemListener(this);
	  m_pDomain.add(m_cUseGlobalDomain);
	}
}
/**
* Callback for events received from registration to the selected view. 
* @param event original dispatcher of event.
*/
public boolean update (Object event) {
	return super.update(event);
}
	/**
	 * Process action events.
	 */
	public void actionPerformed (ActionEvent event) {
	  Object source = event.getSource();
	  if (source == m_tText){
	    // Pressing Enter applies the equation. focusLost applies it as well, so leaving the field
	    // without pressing Enter also takes effect.
	    m_PgImpSurf.setEqn(m_tText.getText());
	  }
	}
	/**
			 * Process item events.
			 */
			 public void itemStateChanged(ItemEvent event) {
		 		Object source = event.getSource();
				if (source == m_cUseGlobalDomain) {
		  	  		// The flag is set before setDomain is called, so setDomain applies the stored
		  	  		// globaldomain.
		  	  		m_PgImpSurf.m_bUseGlobalDomain = m_cUseGlobalDomain.getState();
		  	  		m_PgImpSurf.m_domain.setEnabled(!m_PgImpSurf.m_bUseGlobalDomain);
		  	  		if (m_PgImpSurf.m_bUseGlobalDomain && m_PgImpSurf.globaldomain != null) {
		  	  		  	m_PgImpSurf.setDomain(m_PgImpSurf.globaldomain);
		  	  		}
		  	  		return;
				}
			 }

	public void focusGained(FocusEvent e) {}
	
	public void focusLost(FocusEvent e) {
	  Object source = e.getSource();
	  if (source == m_tText){
	    m_PgImpSurf.setEqn(m_tText.getText());
	  }
	}
}
