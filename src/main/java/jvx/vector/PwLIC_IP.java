/*
 * Builds the AWT control panel for a PwLIC workshop and keeps it in step with that workshop.
 * setParent casts the parent to PwLIC and lays out its three checkboxes, the inspectors of its
 * numeric parameters, and the buttons and status labels. Until setParent has run, the event
 * handlers return early because no workshop is set. Checkbox and button events write flags into
 * the workshop or start and stop its background computation. The workshop's update(this) calls
 * return through update, which refreshes the texture size, progress or time, the checkbox states
 * and the button states.
 */
package jvx.vector;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/**
* Interactive panel for PwLIC.
*/
public class PwLIC_IP extends PjWorkshop_IP
implements ActionListener, ItemListener {
	/**
	* Currently connected workshop.
	*/
	protected PwLIC m_pwLic;

	/**
	* Panel to hold LIC controllers.
	*/
    protected PsPanel m_pLIC;
    /**
     * The buttons and checkboxes get their listeners in the constructor, and the two labels serve
     * as status output: m_lTime shows elapsed time or progress, and m_lTextureSize shows the
     * texture dimensions.
     */
    protected Button m_bMakeLIC;
    protected Checkbox m_cFast;
    protected Label m_lTime;
    protected Label m_lTextureSize;
    protected Button m_bComputeTexSize;
	protected Button m_bComputePreview;
    protected Checkbox m_cIgnoreDir;
	protected Checkbox m_cManyUpdates;

/**
 * Create controls of the panel and register listeners.
 */
public PwLIC_IP() {
	super();
	setTitle( PsConfig.getMessage(54109));

    m_lTime     = new Label ("");
	m_lTextureSize = new Label("");
	m_pLIC		= new PsPanel();
    m_cFast 	= new Checkbox(	PsConfig.getMessage(54115), false);
	m_cFast.addItemListener(this);
    m_bMakeLIC  = new Button(PsConfig.getMessage(54034));
	m_bMakeLIC.addActionListener(this);
    m_bComputeTexSize = new Button(	PsConfig.getMessage(54116)+":");
	m_bComputeTexSize.addActionListener(this);
	m_cIgnoreDir = new Checkbox( PsConfig.getMessage(54303), false);
	m_cIgnoreDir.addItemListener(this);
	m_cManyUpdates= new Checkbox( PsConfig.getMessage(54305), false);
	m_cManyUpdates.addItemListener(this);
	m_bComputePreview = new Button(	PsConfig.getMessage(54306));
	m_bComputePreview.addActionListener(this);
	add(m_pLIC);
	// init runs here only for this exact class, so a subclass constructor must call init itself
	// after its own fields exist.
	if (this.getClass() == PwLIC_IP.class)
		init();
}
/**
* ItemStateChanged event method.
*/
public void itemStateChanged(ItemEvent evt)	{
	if (m_pwLic == null)
		return;
	Object obj = evt.getSource();
	if (obj == m_cFast) {
		m_pwLic.setFast(evt.getStateChange() == ItemEvent.SELECTED);
		return;
	}
	if (obj == m_cIgnoreDir) {
		m_pwLic.setIgnoreDirection(m_cIgnoreDir.getState());
		return;
	}
	if (obj == m_cManyUpdates) {
		m_pwLic.setSendManyUpdates(m_cManyUpdates.getState());
		return;
	}
}
/**
 * Set the workshop for the panel.
 */
public void setParent(PsUpdateIf workshop) {
	super.setParent(workshop);
	// The cast fails with a ClassCastException for any parent that is not a PwLIC; the protected
	// parameter fields are read directly below through package access.
	m_pwLic = (PwLIC)workshop;
	// Sort parameters and add them to LIC panel.
	m_pLIC.removeAll();
	// Three checkboxes in a 2x2 grid leave the fourth cell empty.
	Panel p = new Panel( new GridLayout(2,2) );
	p.add( m_cIgnoreDir);
	p.add( m_cFast);
	p.add( m_cManyUpdates );
	m_pLIC.add( p );
	// Each parameter inspector is added only if that parameter exists, and the order of these
	// calls is the order on screen.
	if (m_pwLic.m_vfIndex != null)
		m_pLIC.add(m_pwLic.m_vfIndex.assureInspector("Info", "_IP"));
	if (m_pwLic.m_stepSize != null)
		m_pLIC.add(m_pwLic.m_stepSize.assureInspector("Info", "_IP"));
	if (m_pwLic.m_conv != null)
		m_pLIC.add(m_pwLic.m_conv.assureInspector("Info", "_IP"));
	if (m_pwLic.m_minConv != null)
		m_pLIC.add(m_pwLic.m_minConv.assureInspector("Info", "_IP"));
	if (m_pwLic.m_coarseness != null)
		m_pLIC.add(m_pwLic.m_coarseness.assureInspector("Info", "_IP"));
	if (m_pwLic.m_contrast != null)
		m_pLIC.add(m_pwLic.m_contrast.assureInspector("Info", "_IP"));
	if (m_pwLic.m_licSize != null)
		m_pLIC.add(m_pwLic.m_licSize.assureInspector("Info", "_IP"));

	// The grid fills row by row, so the three buttons form the top row and the two labels the
	// bottom row.
	p = new Panel( new GridLayout(2,3) );
	p.add( m_bComputeTexSize);
	p.add( m_bMakeLIC);
	p.add( m_bComputePreview );
	p.add( m_lTextureSize );
	p.add( m_lTime );
	m_pLIC.add(p);
}
/**
 * Set work time for LIC work or clear its info.
 */
public void setTime(long time) {
	// A negative time, such as the -1 the workshop holds before any computation has finished, is
	// shown as "--".
	if (time < 0L) {
	m_lTime.setText(PsConfig.getMessage(54118)+": --");
	return;
	}
    m_lTime.setText(PsConfig.getMessage(54118)+": "+time+" "
						+PsConfig.getMessage(54119));
}
/**
 * Set displayed work progress.
 */
public void setTime(String text) {
    // Used during a run to show progress text such as "40%" in the same label as the time.
    m_lTime.setText(PsConfig.getMessage(54118)+": "+text);
}
/**
 * Get notice for this dialog.
 */
public String getNotice()	{ return PsConfig.getMessage(54117); }

/**
 * Get desired dialog size.
 */
public Dimension getDialogSize() {
	return new Dimension( 400, 580 );
}

/**
 * Method informed about updates from connected Objects.
 */
public boolean update(Object event)	{
	if (m_pwLic == null) {
		PsDebug.warning("missing lic");
		return true;
	}

	// Only events from the connected workshop refresh the controls; every event is still passed to
	// the superclass at the end.
	if (event == m_pwLic) {
		Dimension textureSize = m_pwLic.getTextureSize();
		if (textureSize.width == 0 || textureSize.height == 0)
			m_lTextureSize.setText(PsConfig.getMessage(54307)+": --"+" x "+"--");
		else
			m_lTextureSize.setText(PsConfig.getMessage(54307)+": "
				+textureSize.width+" x "+textureSize.height);
		m_lTextureSize.invalidate();
		m_pLIC.validate();
		// Adapt checkboxes to LIC-state.
		m_cFast.setState(m_pwLic.getFast());
		m_cIgnoreDir.setState(m_pwLic.getIgnoreDirection());
		m_cManyUpdates.setState(m_pwLic.getSendManyUpdates());

		// Adapt layout of IgnoreDirection Checkbox to vector field base on.
		if (m_pwLic.getGeometry() == null || m_pwLic.getVectorFieldIndex() < 0) {
			m_cIgnoreDir.setEnabled(false);
		} else {
			PgElementSet geom = (PgElementSet)m_pwLic.getGeometry();
			int index         = m_pwLic.getVectorFieldIndex();
			PgVectorField vf  = geom.getVectorField(index);
			if (vf.getBasedOn() == PgVectorField.VERTEX_BASED) {	// vertex based
				m_cIgnoreDir.setEnabled(true);
			} else {
				m_cIgnoreDir.setEnabled(false);
			}
		}

		// Adapt buttons to computation state.
		if (! m_pwLic.isComputingLIC() ) {
			m_bMakeLIC.setLabel( PsConfig.getMessage(54034) );
			m_bMakeLIC.setBackground( null );
			setTime( m_pwLic.getLicTime() );
			m_bComputeTexSize.setEnabled(true);
		} else {
			m_bComputeTexSize.setEnabled(false);
			m_bMakeLIC.setLabel( PsConfig.getMessage(54018) );
			m_bMakeLIC.setBackground( Color.red );

			// Update progress info.
			int percent = m_pwLic.getWorkPercent();
			setTime( percent+"%" );
		}
	}
	return super.update(event);
}
/**
 * Action on particular buttons.
 */
public void actionPerformed(ActionEvent evt) {
	if (m_pwLic == null)
		return;
	Object obj = evt.getSource();
	// Both the make button and the preview button stop whatever computation is running, whichever
	// button started it, and start a new one only when the workshop is idle.
	if (obj == m_bMakeLIC) {	// Start or Stop LIC
		if ( m_pwLic.isComputingLIC() == true)
			m_pwLic.stopLIC();
		else
			m_pwLic.startLIC(false);
		return;
	} else if (obj == m_bComputePreview) {	// Start or Stop Preview
		if ( m_pwLic.isComputingLIC() == true)
			m_pwLic.stopLIC();
		else
			m_pwLic.startLIC(true);
		return;
	}
	if (obj == m_bComputeTexSize)	{	// Compute LIC size
		// The old background color is saved so it can be restored after computeTextureSize
		// returns.
		Color buttonColor = m_bComputeTexSize.getBackground();
		m_bComputeTexSize.setBackground(Color.red);
		m_pwLic.computeTextureSize();
		m_bComputeTexSize.setBackground(buttonColor);
	} else {
		// Events from any other source are handled by the superclass.
		super.actionPerformed(evt);
		return;
	}
}

/**
* Initialize parameter fields.
*/
public void init() {

	super.init();
}
}
