/*
 * Builds the control panel for the geodesic flow workshop. Once setParent receives the workshop,
 * it adds an inspector for each of the workshop's four parameters and a two-by-two grid of
 * buttons. Button clicks go to actionPerformed, which calls back into the workshop or its
 * animation.
 */
package jvx.geom;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/**
 * Info panel of the geodesic flow workshop.
 */
public class PwGeodesicFlow_IP extends PjWorkshop_IP implements ActionListener {

  protected PwGeodesicFlow m_pwWorkshop;
  protected PsPanel m_pMain;
  protected Button m_bNextStepButton;
  protected Button m_bInitButton;
  protected Button m_bStartButton;
  protected Button m_bStopButton;

  // ==============================================
  // local constants


  private final static String INIT = "Init";
  private final static String NEXTSTEP = "Next Step";
  private final static String START = "Start";
  private final static String STOP = "Stop";
  private final static String TITLE = "Geodesic Flow";
  private final static String NOTICE =
      TITLE+":"+"\n"+
      "Pick a point (I) on the surface."
      + " Particle waves are emitted from this point, moving with constant speed along straightest geodesics.";
  // ==============================================

  public PwGeodesicFlow_IP()
  {
    super();
    setTitle(TITLE);
    m_pMain = new PsPanel();
    add(m_pMain);
  }

  /**
   * Initialize infopanel.
   */
  public void setParent(PsUpdateIf parent) {
    super.setParent(parent);
    // The parent must be a PwGeodesicFlow or the cast fails; the inspectors below read its
    // protected sliders directly.
    m_pwWorkshop=(PwGeodesicFlow)parent;
    Component c;
    m_pMain.init();

    if (m_pwWorkshop.m_maxNumParticles != null){
      c = m_pwWorkshop.m_maxNumParticles.assureInspector("Info", "_IP");
      m_pMain.add(c);
    }
    if (m_pwWorkshop.m_speed != null){
      c = m_pwWorkshop.m_speed.assureInspector("Info", "_IP");
      m_pMain.add(c);
    }
    if (m_pwWorkshop.m_maxAge != null){
      c = m_pwWorkshop.m_maxAge.assureInspector("Info", "_IP");
      m_pMain.add(c);
    }
    if (m_pwWorkshop.m_emitInterval != null){
      c = m_pwWorkshop.m_emitInterval.assureInspector("Info", "_IP");
      m_pMain.add(c);
    }

    // General control options.
    Container panel = new Panel();
    // Two rows of two buttons: Init and Next Step on top, Start and Stop below.
    panel.setLayout(new GridLayout(2,2) );

    m_bInitButton = new Button(INIT);
    m_bInitButton.addActionListener(this);
    panel.add(m_bInitButton);

    m_bNextStepButton = new Button(NEXTSTEP);
    m_bNextStepButton.addActionListener(this);
    panel.add(m_bNextStepButton);

    m_bStartButton = new Button(START);
    m_bStartButton.addActionListener(this);
    panel.add(m_bStartButton);

    m_bStopButton = new Button(STOP);
    m_bStopButton.addActionListener(this);
    panel.add(m_bStopButton);

    m_pMain.add(panel);

    m_pMain.validate();
  }

  public String getNotice(){
    return NOTICE;
  }

  /**
   * Updates sent by the workshop itself need no panel refresh here.
   */
  public boolean update(Object event){
    // InfoPanel changes
    if (event == m_pwWorkshop){
      return true;
    }else{
      return super.update(event);
    }
  } // update(Object event)

  /**
   * Callback method for button events.
   */
  public void actionPerformed( ActionEvent e ) {
    // Clicks that arrive before setParent has run are ignored.
    if (m_pwWorkshop == null) return;
    Object b = e.getSource();

    // Next Step advances a single step with a null event, which setTime never reads; Init returns
    // every particle to the spawn point and restaggers the ages.
    if(b == m_bNextStepButton) m_pwWorkshop.setTime(null);
    else if(b == m_bInitButton) m_pwWorkshop.initialize();
    else if(b == m_bStartButton) m_pwWorkshop.getAnimation().start();
    else if(b == m_bStopButton) m_pwWorkshop.getAnimation().stop();
    else super.actionPerformed(e);
  }


}
