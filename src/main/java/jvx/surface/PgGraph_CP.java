package jvx.surface;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.objectGui.PsTabPanel;

/**
 * CardPanel Control Panel for class PgGraph. Only minimal components are
 * presented to guarantee general use.
 */

public class PgGraph_CP extends PsPanel implements ItemListener, ActionListener {
  /**
   * Associated Graph component.
   */
  protected PgGraph m_graph;

  /**
   * Panel for graph function values.
   */
  protected PsPanel m_pFunction;

  /**
   * Panel for configuration.
   */
  protected PsPanel m_pConfig;

  /**
   * Panel holding the checkboxes.
   */
  protected PsPanel m_pCb;

  /**
   * TabPanel for Domain and Function.
   */
  protected PsTabPanel m_tabPanel;

  // Checkboxes representing boolean instance variables.
  /**
   * Checkbox for instance variable m_bShowDomain showing/hiding domain.
   */
  protected Checkbox m_cShowDomain;

  /**
   * Checkbox for instance variable m_bShowWalls showing/hiding walls.
   */
  protected Checkbox m_cShowWalls;

  /**
   * Checkbox for instance variable m_bSynchronize color synchronize enum.
   */
  protected Checkbox m_cSynchonize;

  /**
   * Reset button.
   */
  protected Button m_bReset;

  /**
   * Bottom Button Panel. Currently only reset button.
   */
  protected Panel m_pBottomButtons;

  /** Constructor */
  public PgGraph_CP() {
    // Do not initialize derived classes.
    if (getClass() == PgGraph_CP.class) {
      // Subclasses call init themselves after their own setup.
      init();
    }
  }

  /**
   * Action listener for checkboxes.
   * 
   * @param ie
   *          item event from checkbox.
   */
  public void itemStateChanged(ItemEvent ie) {
    if (m_graph == null)
      return;
    Object source = ie.getSource();
    // ------------- Checkboxes ---------------
    if (source == m_cShowDomain) {
      // Each checkbox sets the flag, then update(m_graph) applies it to visibility and the
      // displays.
      boolean state = m_cShowDomain.getState();
      m_graph.setShowingDomain(state);
      m_graph.update(m_graph);
    } else if (source == m_cShowWalls) {
      boolean state = m_cShowWalls.getState();
      m_graph.setShowingWalls(state);
      m_graph.update(m_graph);
    } else if (source == m_cSynchonize) {
      m_graph.setEnabledSynchronization(m_cSynchonize.getState());
      m_graph.update(m_graph);
    }
  }

  /**
   * Set the graph inspected by this panel and build its components.
   */
  public void setParent(PsUpdateIf parent) {
    super.setParent(parent);
    // The parent must be a PgGraph; any other type fails this cast.
    m_graph = (PgGraph) parent;
    // The panels are built only when the graph has a domain.
    if (m_graph.m_domain == null) {
      PsDebug.warning("missing instance variable in graph.");
      return;
    }
    setTitle(PsConfig.getMessage(51054) + " " + m_graph.getName());
    PsPanel pTab = null;

    // ------------------ Initialize TabPanel --------------------------------
    if (m_graph.m_domain.hasTag(10)){
      pTab=m_graph.m_domain.newInspector("_CP");  
      pTab.removeTitle();
    }
    
    // -------------------- initialize m_pFunction ---------------
    m_pFunction.removeAll();
    // Add function inspector panel.
    if (m_graph.m_function != null) {
      PsPanel p = m_graph.m_function.newInspector("_IP");
      p.removeTitle();
      m_pFunction.add(p);
    }

    // Add slider for configuration.
    m_pFunction.add(m_pConfig);
    if (m_graph.m_scalingFactor != null) {
      m_pFunction.add(m_graph.m_scalingFactor.newInspector("_IP"));
    }
    if (m_graph.m_offset != null) {
      m_pFunction.add(m_graph.m_offset.newInspector("_IP"));
    }

    // -------------------- Add m_pCB ----------------------------
    // Add the checkbox panel.
    m_pFunction.add(m_pCb);

    // Add global function paramters to panel.
    Enumeration parameters = m_graph.m_function != null ? m_graph.m_function.getParameters() : null;
    if (parameters != null) {
      m_pFunction.addSubTitle("Global Parameter");
      PsObject objParam;
      while (parameters.hasMoreElements()) {
        objParam = (PsObject) parameters.nextElement();
        m_pFunction.add(objParam.newInspector("_IP"));
      }
    }

    // -------------------- Add Bottom button panel --------------
    m_pFunction.add(m_pBottomButtons);
    m_pFunction.validate();

    // ----------------- add TabPanel --------------------------------
    // Initialize the TabPanel.
    m_tabPanel.init();
    if (pTab != null) {
      m_tabPanel.addPanel(PsConfig.getMessage(51073), pTab);
    }
    m_tabPanel.addPanel(PsConfig.getMessage(51074), m_pFunction);

    // Make this panel visible.
    m_tabPanel.setVisible(PsConfig.getMessage(51074));
  }

  /**
   * Try to make Panel visible.
   * 
   * @param soughtLabel
   *          label of panel that shall be visible.
   * @return boolean true if visibility was successful.
   */
  public boolean setVisible(String soughtLabel) {
    m_tabPanel.setVisible(soughtLabel);
    return true;
  }

  /**
   * Refreshes title and checkboxes if the graph changed, else passes the
   * update on to the superclass.
   */
  public boolean update(Object event) {
    if (m_graph == null) {
      PsDebug.warning("missing graph");
      return true;
    }
    if (event == m_graph) {
      setTitle(PsConfig.getMessage(51054) + " " + m_graph.getName());
      // Checkboxes follow the graph flags so changes made in code appear in the panel.
      PsPanel.setState(m_cShowDomain, m_graph.isShowingDomain());
      PsPanel.setState(m_cShowWalls, m_graph.isShowingWalls());
      // The synchronize checkbox is never created in init, so it may be null.
      if (m_cSynchonize != null) {
        PsPanel.setState(m_cSynchonize, m_graph.isEnabledSynchronization());
      }
      return true;
    }

    return super.update(event);
  }

  /**
   * Action listener for buttons
   * 
   * @param ae
   *          action event from button.
   */
  public void actionPerformed(ActionEvent ae) {
    if (m_graph == null)
      return;
    if (ae.getSource() == m_bReset) {
      // init resets scale and offset to defaults and recomputes; update then refreshes displays
      // and this panel.
      m_graph.init();
      m_graph.update(m_graph);
    }
  }

  /**
   * Initialize Panel.
   */
  public void init() {
    super.init();
    setInsetSize(4);
    setBorderType(BORDER_LINE);
    addTitle("");

    // TabPanel
    m_tabPanel = new PsTabPanel();
    // The tab panel is created here but filled only once setParent supplies the graph.
    add(m_tabPanel);

    // ---------------- Initialize m_pFunction ----------------------
    // Function panel.
    m_pFunction = new PsPanel();

    // Function configuration panel.
    m_pConfig = new PsPanel();

    // CheckBox Panel.
    m_pCb = new PsPanel(new GridLayout(1, 2));

    // Checkbox m_cShowDomain to show/hide Domain from geometry.
    m_cShowDomain = new Checkbox(PsConfig.getMessage(54501)
    );
    m_cShowDomain.addItemListener(this);
    m_pCb.add(m_cShowDomain);

    // checkbox to show/hide graph walls.
    m_cShowWalls = new Checkbox(PsConfig.getMessage(54502)
    );
    m_cShowWalls.addItemListener(this);
    m_pCb.add(m_cShowWalls);

    // bottom button panel to reset.
    m_pBottomButtons = new Panel(new FlowLayout(FlowLayout.CENTER));
    // Reset Button:
    m_bReset = new Button(PsConfig.getMessage(54015)
    );
    m_bReset.addActionListener(this);
    m_pBottomButtons.add(m_bReset);
    // ---------------- End Initialize m_pFunction----------------------
  }
}
