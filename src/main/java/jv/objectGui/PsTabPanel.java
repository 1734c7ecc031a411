package jv.objectGui;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.util.Hashtable;

import jv.object.PsDebug;
import jv.object.PsPanel;

/**
* Object to manage a panel consisting of a header (see PsTabsHeader)
* which selects the current currentPanel.<P>
*/
public class PsTabPanel extends PsPanel {
    // variabels
    /** Manages automatic layout of the panels. */
    protected CardLayout    m_cardLayout;
    /** Managed panels are hold in here. */
    protected PsPanel       m_cardPanel;
    /** Panel on top, containing the tabs for the subpanels. */
    protected PsTabsHeader  m_tabHeader;
    /** Hash table to hold the subpanels. */
    protected Hashtable     m_tabHash;

    /**
    * Construct an empty tabPanel.
    */
    public PsTabPanel() {
        super();
        // create the header panel
        m_tabHeader = new PsTabsHeader(this);
        // set border layout
        this.setLayout(new BorderLayout());
        // make contents
        this.add(m_tabHeader, BorderLayout.NORTH);
        // make the card panel
        m_cardLayout = new CardLayout();
        // Cards are keyed by the same name used in m_tabHash and in the header, so all three must
        // be kept in step.
        m_cardPanel = new PsPanel(m_cardLayout);
        m_cardPanel.setInsetSize(2);
        this.add(m_cardPanel, BorderLayout.CENTER);
        // create hash table
        m_tabHash = new Hashtable();
        // preset contents
        if (this.getClass() == PsTabPanel.class)
            init();
    }

    /**
    * Add panel to the tabPanel.
    * @param name	name of the panel to add.
    * @param panel	panel object to add.
    */
    public void addPanel(String name, PsPanel panel) {
        // check parameters
        if (name == null) {
            PsDebug.warning("missing panel name");
            return;
        }
        // Duplicate names are refused before any of the three structures is touched.
        if (hasPanel(name)) {
            PsDebug.warning("duplicate panel name = " + name);
            return;
        }
        // This keeps the header, the card panel and the hash in the same order of insertion.
        m_tabHeader.addPanel(name, null);
        m_cardPanel.add(name, panel);
        m_tabHash.put(name, panel);
    }

    /**
     * Enable/disable Tab.
     * @param name      name of the tab.
     * @param enable    enable/disable flag.
     */
    public void setEnableTab(String  name, boolean enable) {
        m_tabHeader.setEnabled(name, enable);
    }

    /**
    * Display panel by its name.
    * @param name	name of the panel to display.
    * @see #addPanel.
    */
    public void setVisible(String name) {
        // check parameters
        if (name == null) {
            PsDebug.warning("missing panel name");
            return;
        }
        if (hasPanel(name) == false) {
            PsDebug.warning("panel not found, name = " + name);
            return;
        }
        m_tabHeader.show(name);
        PsPanel pp = getPanel(name);
        // The subpanel is refreshed from its own father before the card is shown, so its contents
        // are current when it appears.
        pp.update(pp.getFather());
        if (m_parent != null)
            m_parent.update(this);
        m_cardLayout.show(m_cardPanel, name);
    }
    
    /** Validate the components in the panel. */
    public void validate () {

        m_cardPanel.validate();
        // Re-showing the current tab reapplies header state and refresh on every validate. With no
        // tabs, the header lookup returns a stale or null name, which is only warned about.
        setVisible(getCurrentPanel());
        super.validate();
    }

    /**
    * Retrieve the name of the currently visible sub panel.
    * @return name of the current panel
    * @see #addPanel
    */
    public String getCurrentPanel() {
        return m_tabHeader.getCurrentPanel();
    }

    /** Show panel when selected via mouse button on the header. */
    protected void showFromHeader(String name) {

        // check parameters
        if (name == null) {
            PsDebug.warning("missing panel name");
            return;
        }
        if (hasPanel(name) == false) {
            PsDebug.warning("panel not found, name = " + name);
            return;
        }
        PsPanel pp = getPanel(name);
        pp.update(pp.getFather());
        if (m_parent != null)
            m_parent.update(this);
        m_cardLayout.show(m_cardPanel, name);	
    }

    /**
    * Initialize panel.
    */
    public void init() {
        // The header only resets its count. Stored names remain but are ignored beyond m_numTabs.
        if (m_tabHash.size() > 0) {
            m_tabHash.clear();
            m_cardPanel.removeAll();
            m_tabHeader.init();
        }
    }

    /**
    * Retrieve subpanel by name.
    * @param name	name of the subpanel.
    * @return subpanel.
    */
    public PsPanel getPanel(String name) {
        // check parameters
        if (name == null) {
            PsDebug.warning("missing panel name");
            return null;
        }
        if (hasPanel(name) == false) {
            PsDebug.warning("missing panel, name = " + name);
            return null;
        }
        return (PsPanel)m_tabHash.get(name);
    }

    /**
    * Check whether subpanel with the given name is contained in the tab panel.
    * @param name	name of the subpanel to check.
    * @return true, if subpanel is in tabPanel; otherwise false.
    * @see #addPanel.
    */
    public boolean hasPanel(String name) {
        //check parameters
        if (name == null) {
            PsDebug.warning("missing panel name");
            return false;
        }
        return m_tabHash.containsKey(name);
    }

    /**
    * Check whether subpanel given is contained in the tab panel.
    * @param panel	subpanel object to check.
    * @return true, if subpanel is in tabPanel; otherwise false.
    * @see #addPanel.
    */
    public boolean hasPanel(PsPanel panel) {
        // check parameters
        if (panel == null) {
            PsDebug.warning("missing panel object");
            return false;
        }
        // Hashtable.contains tests values, so this is a search over all panels.
        return m_tabHash.contains(panel);
    }

    /**
    * Delete panel referred to by name.
    * @param name	name of the panel to delete.
    */
    public void removePanel(String name) {
        // check if panel is hold in hash table
        if (m_tabHash.size() == 0)
            return;
        if (hasPanel(name) == false)
            return;
        PsPanel pp = getPanel(name);
        m_tabHash.remove(name);
        m_cardPanel.remove(pp);
        m_tabHeader.removePanel(name);
    }
}
