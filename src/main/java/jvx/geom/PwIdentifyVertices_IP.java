package jvx.geom;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

public class PwIdentifyVertices_IP extends PjWorkshop_IP implements
        ActionListener, ItemListener{
	
  protected PwIdentify    m_pjCleanMesh;
  protected Button        m_bIdentify;
  protected PuDouble      m_eps;                      // nearest distance
  protected Checkbox      m_cPercent;                 // percent value
  protected Checkbox      m_cAbsolute;                // absolute value
  protected double        m_diam;                     // diameter of cleanmesh
  protected boolean       m_bUsePercentValue;         // display percent value

/**
 * Update markings
 */
private void updateMarks() {
	double eps  = m_eps.getValue();
	// The field holds a percent of the mesh diameter when percent mode is on; convert to an
	// absolute distance, e.g. 1 percent of diameter 20 gives 0.2.
	if (m_bUsePercentValue)
		eps *= m_diam / 100.0;
	// Both branches pass the already converted absolute distance.
	if (m_bUsePercentValue)
		m_pjCleanMesh.markVertices(eps);
	else 
		m_pjCleanMesh.markVertices(eps);
}
protected int getDialogButtons() {
	// Adds dialog button flag 8 to the inherited set; actionPerformed reacts to event id 8 by
	// refreshing the marks.
	return super.getDialogButtons()| 8;
}
	/**
	 * Default constructor.
	 */
public PwIdentifyVertices_IP() {
    setTitle(PsConfig.getMessage(54051));
    
    // create percent checkboxes
    Container pct_cont = new PsPanel( new GridLayout( 1, 2));
    CheckboxGroup pct_group = new CheckboxGroup();
    // Percent mode is the initial selection, so the flag below must start true to match it.
    m_cPercent = new Checkbox( PsConfig.getMessage(54052), pct_group, true);
    m_bUsePercentValue = true;
    m_cPercent.addItemListener( this);
    pct_cont.add( m_cPercent);
    m_cAbsolute = new Checkbox( PsConfig.getMessage(54053), pct_group, false);
    m_cAbsolute.addItemListener( this);
    pct_cont.add( m_cAbsolute);
    add( pct_cont);
    
	// create parameter moduls and parameter interfaces
	m_eps = new PuDouble(PsConfig.getMessage(54054), this);
	add(m_eps.getInfoPanel());

	// Panel for Buttons
	Panel buttons = new Panel(new FlowLayout(FlowLayout.CENTER));
	m_bIdentify = new Button(PsConfig.getMessage(54055));
	m_bIdentify.addActionListener(this);
	buttons.add(m_bIdentify);
	add(buttons);

	// Only the exact class calls init here, so a subclass can finish its own construction before
	// initializing.
	if (getClass() == PwIdentifyVertices_IP.class) {
		init();
	}
}
	/**
	 * Switches the distance field between percent of the diameter and absolute value.
	 * @param e java.awt.event.ItemEvent triggered by user.
	 * @see java.awt.event.ItemListener#itemStateChanged(ItemEvent)
	 */
public void itemStateChanged(ItemEvent e) {
    Object source = e.getSource();
    if (source == m_cPercent) {
        // Convert only on an actual mode switch; reselecting the same box must not rescale the
        // value again.
        if (!m_bUsePercentValue) {
            // Bounds, increments and value are all rescaled so the slider keeps the same absolute
            // distance, e.g. 0.2 with diameter 20 becomes 1 percent.
            double value    = m_eps.getValue() * 100.0 / m_diam;
            double min      = m_eps.getMin() * 100.0 / m_diam;
            double max      = m_eps.getMax() * 100.0 / m_diam;
            double lineIncr = m_eps.getLineIncr() * 100.0 / m_diam;
            double pageIncr = m_eps.getPageIncr() * 100.0 / m_diam;
            // Bounds are set before the value so the new value is not clamped against the old
            // range.
            m_eps.setBounds( min, max, lineIncr, pageIncr);
            m_eps.setValue( value);
        }
        m_bUsePercentValue  = true;
    } else if( source == m_cAbsolute) {
        if( m_bUsePercentValue) {
            // Inverse conversion from percent to absolute distance; a zero diameter makes the
            // percent conversion above divide by zero.
            double value    = m_eps.getValue() * m_diam / 100.0;
            double min      = m_eps.getMin() * m_diam / 100.0;
            double max      = m_eps.getMax() * m_diam / 100.0;
            double lineIncr = m_eps.getLineIncr() * m_diam / 100.0;
            double pageIncr = m_eps.getPageIncr() * m_diam / 100.0;
            m_eps.setBounds( min, max, lineIncr, pageIncr);
            m_eps.setValue( value);
        }
        m_bUsePercentValue = false;
    }
}
	/**
	 * Accept parent for this panel to communicate with.
	 * @see jv.object.PsUpdateIf
	 */
public void setParent(PsUpdateIf parent) {
	super.setParent(parent);
	// parent is the PwIdentify workshop.
	m_pjCleanMesh = ((PwIdentify) parent);
   // read actual mesh diameter
   m_diam = m_pjCleanMesh.getGeometry().getDiameter();
   // Fires the parameter update so marks are drawn for the initial distance.
   m_eps.update( m_eps);
}
/**
* Gets the help notice for the Dialog panel.
* @return String
*/
public String getNotice() {
	return PsConfig.getMessage(58025);
}
/**
 * Gets the size for the Dialog panel.
 * @return Dimension
 */
public Dimension getDialogSize() {
	return new Dimension(400, 350);
}
	/**
	 * Update interaction parameters if any of them changed.
	 * @param event java.lang.Object that changed.
	 * @see jv.object.PsDialog#update(Object)
	 */
public boolean update(Object event) {
	if (event == m_eps) {
		updateMarks();
		// Changing the distance only marks the vertices that would be identified; nothing is
		// merged until the button is pressed.
		return m_pjCleanMesh.update(m_pjCleanMesh);
	} else
		return super.update(event);
}
	/**
	 * Interaction performed depending on where user has pressed button.
	 * @param event java.awt.event.ActionEvent triggered by user.
	 * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
	 */
public void actionPerformed(ActionEvent event) {
	if (event.getSource() == m_bIdentify) {
      // Same percent to absolute conversion as in updateMarks.
      if( m_cPercent.getState())
          m_pjCleanMesh.identifyVertices( m_eps.getValue()*m_diam / 100.0);
      else
          m_pjCleanMesh.identifyVertices( m_eps.getValue());
		// Marks from the preview are cleared after the merge since they refer to the old vertices.
		m_pjCleanMesh.removeMarks();
		m_pjCleanMesh.update(m_pjCleanMesh);
	} 
	// Dialog button events.
	else { 
    super.actionPerformed(event);
    // Event id 8 is the dialog button added in getDialogButtons.
    if (event.getID() == 8) {
        updateMarks();
		m_pjCleanMesh.update(m_pjCleanMesh);
    }
	} 

}

	/**
	 * Initialize interaction parameters.
	 */
	public void init() {
		super.init();
		// Default of 0.01 within bounds 0 to 1 is interpreted in percent, matching the initial
		// checkbox state.
		m_eps.setDefValue(0.01);
		m_eps.setDefBounds(0, 1, 0.01, 0.1);
		m_eps.init();
	}
}
