package jvx.geom;

import java.awt.Checkbox;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/**
 * Interactive panel of workshop for rebuilding boundary of a polygon mesh.
 */
public class PwBoundary_IP extends PjWorkshop_IP implements ItemListener {

  // Parameter inspectors.
  protected PwBoundary m_pwBoundary;
  protected PsPanel m_pSlider;
  protected Checkbox m_cMakeConstraints;

  /**
   * Constructor
   */
  public PwBoundary_IP()	{
    // The class check lets a subclass finish construction before init runs.
    if( getClass()==PwBoundary_IP.class ) {
      init();
    }
  }
  
  /**
   * Methods defined by ItemListener interface.
   */
  public void itemStateChanged(ItemEvent e)	{
		if(e.getSource() == m_cMakeConstraints) {	
			m_pwBoundary.setEnabledMakeConstraints(m_cMakeConstraints.getState());
  	}
	}

  /**
   * Set the parent of this interactive panel.
   * @param parent update object which this dialog is attached to.
   */
  public void setParent(PsUpdateIf parent)	{
    super.setParent(parent);
    // The parent must be a PwBoundary, otherwise this cast throws ClassCastException.
    m_pwBoundary = (PwBoundary) parent;
		// First clean slider from old components.
		m_pSlider.removeAll();

		m_pSlider.add(m_pwBoundary.m_cornerAngle.newInspector("_IP"));
		m_pSlider.addLine(1);
		m_pSlider.add(m_pwBoundary.m_lineTol.newInspector("_IP"));
		m_pSlider.add(m_pwBoundary.m_planeTol.newInspector("_IP"));
		validate();
  }

  /**
   * Retrieve short description of the workshop. Used on workshop buttons 
   * and in window titles.
   */
  public String getNotice() {
    return PsConfig.getMessage(58024);
  }

  /**
   * Get preferred size of interactive panel used in dialogs.
   */
  public Dimension getDialogSize()	{
    return new Dimension(400, 350);
  }

  /**
   * Update the panel when receiving an update event.
   * @param event update event sent by parent due to mesh changes.
   */
  public boolean update(Object event)	{
    // Before setParent no workshop is known, so updates are refused.
    if( m_pwBoundary == null ) return false;
    if( m_pwBoundary == event ) {
      // Syncing the checkbox from the workshop keeps the panel consistent when the flag is changed
      // through setEnabledMakeConstraints.
      PsPanel.setState(m_cMakeConstraints, m_pwBoundary.isEnabledMakeConstraints());
      return super.update(event);
    }
    return super.update(event);
  }

  /**
   * Initialize interactive panel.
   */
  public void init()	{
    super.init();
    setTitle(PsConfig.getMessage(54050));

    // ctrl panel.
		m_pSlider = new PsPanel();
		m_pSlider.addSubTitle(PsConfig.getMessage(54049));
		add(m_pSlider);

		Panel control = new Panel(new GridLayout(1, 1));
		// Starts checked to match init in PwBoundary, which enables making constraints.
		m_cMakeConstraints = new Checkbox(PsConfig.getMessage(54048), true);
		m_cMakeConstraints.addItemListener(this);
		control.add(m_cMakeConstraints);
		add(control);
	}
}
