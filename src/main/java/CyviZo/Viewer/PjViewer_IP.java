/*
 * Builds the control panel for PjViewer as two tabs: "Graphs", with a menu for new graphs, a
 * selector of existing ones, a slot for the selected graph's config panel and buttons, and
 * "Window", with the bounds inspector and scale and grid checkboxes. Menu, checkbox and button
 * events call PjViewer's addGraph, removeGraph and viewing methods and keep the selector's items
 * equal to the keys of PjViewer's graph table. init builds the widgets, and setParent must follow
 * it because it needs the project's bounds and only then adds both tabs.
 */
package CyviZo.Viewer;

import Utilities.ImageSelection;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.objectGui.PsTabPanel;
import jv.project.PgGeometry;
import jv.project.PjProject_IP;
import jv.project.PvDisplayIf;

public class PjViewer_IP extends PjProject_IP implements ItemListener, ActionListener
{
    public static final int TYPE_FUNC = 1;
    public static final int TYPE_PIECE = 2;
    public static final int TYPE_PCURVE = 3;
    public static final int TYPE_IMPSURF = 4;
    public static final int TYPE_VF = 5;
    public static final int TYPE_VFOS = 6;
    public static final int TYPE_IMPPOLAR = 7;
    protected PjViewer m_PjViewer;
    protected Choice m_selector;
    protected Choice m_cNew;
    protected Checkbox m_cClip;
    protected PsTabPanel m_tabpanel;
    protected PsPanel m_pMain;
    protected PsPanel m_pSel;
    protected PsPanel cps;
    protected PsPanel cp;
    protected PsPanel m_pBnds;
    protected Button m_bZoomFit;
    protected Button m_bRemove;
    protected Button m_bToClipboard;
    /**
     * Becomes true only when the permission check in init passes, and decides whether the copy
     * button is created and laid out.
     */
    protected boolean m_bCanUseClipboard=false;
    protected Button m_bGetClip;
    protected Checkbox m_bSclAxes;
    protected Checkbox m_bShowGrid;
    protected Button m_bSetCenter;
    /**
     * Three parallel arrays indexed by menu position give the label, type code and name prefix;
     * position 2 is "y=f(x) Curve", TYPE_FUNC and "Func", and position 0 is a prompt with no type.
     */
    protected String m_typenames[]={ "Choose a graph to add",
                                     "Parametric Curve", "y=f(x) Curve",
                                     "Implicit Function", "Polar Function",
                                     "Piecewise Function",
                                     "Vector Field",
                                     "Vector Field on Selected" };
    protected int[] m_typetable={ 0, PjViewer.TYPE_PCURVE, PjViewer.TYPE_FUNC, PjViewer.TYPE_IMPSURF, PjViewer.TYPE_IMPPOLAR, PjViewer.TYPE_PIECE, PjViewer.TYPE_VF, PjViewer.TYPE_VFOS };
    protected String[] m_typeshortnames={ "None", "PCurve", "Func", "ImpCurve", "Polar", "PW", "VecFld", "VF on" };

    public PjViewer_IP()
    {
        // Only the exact class initializes here, leaving subclasses to call init themselves.
        if (getClass() == PjViewer_IP.class) init();
    }

    public void init()
    {
        super.init();
///////// MAIN PANEL TAB ///////
        m_tabpanel=new PsTabPanel();
        this.add(m_tabpanel);
        m_tabpanel.init();
        m_pMain=new PsPanel(new BorderLayout());
        m_pSel=new PsPanel(new GridLayout(2,2));
            m_pSel.add(new Label("New graph:"));
            m_cNew=new Choice();
            m_cNew.addItemListener(this);
            for (int i=0; i<m_typenames.length; i++) m_cNew.add(m_typenames[i]);
            m_pSel.add(m_cNew);
            m_pSel.add(new Label("Select Existing:"));
            m_selector=new Choice();
            m_selector.addItemListener(this);
            m_pSel.add(m_selector);
        m_pMain.add(m_pSel,BorderLayout.NORTH);
        cps=new PsPanel( new GridLayout(1,1) );
        cps.setName("cps");
        cps.setVisible(true);
        cps.setBorderType(PsPanel.BORDER_NONE);
        m_pMain.add(cps, BorderLayout.CENTER);
        
        m_pBnds=new PsPanel();
        PsPanel pBottomButtons=new PsPanel(new GridLayout(1,2));
            m_bRemove=new Button("Remove Selected");
            m_bRemove.addActionListener(this);
            m_bZoomFit=new Button("Zoom Fit");
            m_bZoomFit.addActionListener(this);
            try{
                // With no security manager the clipboard is treated as usable; with one, a refused
                // permission throws and skips creating the copy button.
                SecurityManager sm = System.getSecurityManager();
                if (sm != null) {
                        sm.checkPermission(new java.awt.AWTPermission("accessClipboard"));
                    }
                // If we made it this far, we can use the clipboard
                m_bCanUseClipboard = true;
                m_bToClipboard = new Button("Copy to Clipboard");
                m_bToClipboard.addActionListener(this);
                pBottomButtons.add(m_bToClipboard);
            }
            // The clipboard cannot be accessed, so the clipboard button is left out.
            catch( SecurityException e ){ /* probably applet without permission */ }
            if (m_bCanUseClipboard) {
                // Re-adding the copy button moves it after the other two, giving the order Zoom
                // Fit, Remove, Copy in a 2 by 2 grid.
                pBottomButtons.setLayout(new GridLayout(2,2));
                pBottomButtons.add(m_bZoomFit);
                pBottomButtons.add(m_bRemove);
                pBottomButtons.add(m_bToClipboard);
            }
            else {
                pBottomButtons.setLayout(new GridLayout(1,2));
                pBottomButtons.add(m_bZoomFit);
                pBottomButtons.add(m_bRemove);
            }
        m_pMain.add(pBottomButtons,BorderLayout.SOUTH);
        addTitle("");
    }
/////////////////////////////////////////////////////////////////////////////
// Set the update object for the gui.
    public void setParent(PsUpdateIf parent)
    {
        super.setParent(parent);
        // The parent must be a PjViewer; the bounds inspector and both tabs are added only once it
        // is known.
        m_PjViewer=(PjViewer) parent;
        m_pBnds.add(m_PjViewer.m_clipbounds.assureInspector("Info", "_IP"));
        m_bSclAxes=new Checkbox("Scale Axes to current Bounds");
        m_bSclAxes.addItemListener(this);
        m_pBnds.add(m_bSclAxes);
        m_bShowGrid=new Checkbox("Show XY Grid", true);
        m_bShowGrid.addItemListener(this);
        m_pBnds.add(m_bShowGrid);
        m_tabpanel.addPanel("Graphs", m_pMain);
        m_tabpanel.addPanel("Window", m_pBnds);

        m_tabpanel.validate();

    }

    /**
     * gname must be a key of the graph table; the config slot is emptied first so it shows only
     * one inspector at a time.
     */
    public void changeCP(String gname)
    {
        cps.removeAll();
        PgGeometry newgraph=(PgGeometry) m_PjViewer.m_graphs.get(gname);
        cps.add(newgraph.assureInspector("Config", "_CP"));
        validate();
    }

    public void itemStateChanged(ItemEvent event)
    {
        // Events arriving before a project is attached are ignored, since every branch uses the
        // project.
        if (m_project==null) return;
        int i;
        Object source=event.getSource();
        if (source==m_selector) changeCP(m_selector.getSelectedItem());

        else if (source==m_cNew) {
            int sel=m_cNew.getSelectedIndex();
            if (sel==0) return;
            boolean succ=false;
            String graphname;
            // A field on a graph needs a selected entry, and entries starting with "VF" or
            // "VecFld" are refused so fields are never attached to fields; the name "VF on X"
            // matches the key addGraph stores.
            if (m_typetable[sel]==PjViewer.TYPE_VFOS) {
                if (m_selector.getSelectedIndex()==-1) return;
                String selected=m_selector.getSelectedItem();
                graphname="VF on "+selected;
                if (selected.startsWith("VF") || selected.startsWith("VecFld")) succ=false;
                else {
                    m_PjViewer.addGraph(m_selector.getSelectedItem(), m_typetable[sel]);
                    succ=true;
                }
            } else {
                // Generated names join the prefix and the counter, e.g. "Func1", and the counter
                // advances inside addGraph.
                graphname=m_typeshortnames[sel]+Integer.toString(m_PjViewer.m_gDef);
                m_PjViewer.addGraph(graphname, m_typetable[sel]);
                succ=true;
            }
            if (succ) {
                // The old item count is the index of the name appended next, so that new entry
                // becomes the selection.
                i=m_selector.getItemCount();
                m_selector.add(graphname);
                m_selector.select(i);
                changeCP(graphname);
                // Pushes the current bounds to all graphs, including the one just added.
                m_PjViewer.setChildDomains();
            }
            // Returns the menu to its prompt entry, so the same type can be chosen again.
            m_cNew.select(0);

        } else {
            if (source==m_bSclAxes) {
                if (m_bSclAxes.getState()) {
                    m_PjViewer.setScl();
                    m_PjViewer.update(m_PjViewer);
                } else m_PjViewer.unsetScl();
            }
            if (source==m_cClip) m_PjViewer.setClip(m_cClip.getState());
            if (source==m_bShowGrid) {
                // Toggling the grid adds or removes the plane geometry from the project.
                if (m_bShowGrid.getState()) m_PjViewer.addGeometry(m_PjViewer.m_blackboard);
                else m_PjViewer.removeGeometry(m_PjViewer.m_blackboard);
            }
        }

    }

    public void actionPerformed(ActionEvent event)
    {
        boolean hasvf;
        Object source=event.getSource();
        if (source==m_bZoomFit) m_PjViewer.getDisplay().fit();
        if (source==m_bRemove) {
            if (m_selector.getItemCount()>0) {
                // When removeGraph reports a dependent vector field, its "VF on " entry is also
                // removed from the selector; afterwards the first remaining entry is selected or
                // the config slot is cleared.
                hasvf=m_PjViewer.removeGraph(m_selector.getSelectedItem());
                if (hasvf) m_selector.remove("VF on "+m_selector.getSelectedItem());
                m_selector.remove(m_selector.getSelectedIndex());
                if (m_selector.getItemCount()>0) {
                    m_selector.select(0);
                    changeCP(m_selector.getSelectedItem());
                } else cps.removeAll();
            }
        }
        if (source==m_bGetClip) {}

        if (source==m_bToClipboard) {
            PvDisplayIf disp=m_PjViewer.getDisplay();
            // Copies the display's current image to the system clipboard through ImageSelection.
            ImageSelection contents = (ImageSelection) new ImageSelection().createTransferable(null, disp.getImage());
            Clipboard systemClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            systemClipboard.setContents(contents, null);
        }
    }

}
