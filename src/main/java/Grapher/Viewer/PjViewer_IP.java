/*
 * Builds the inspector for a PjViewer project: a tabbed panel with a view-bounds page and a graph
 * page, where the graph page lets the user create a graph by type or pick an existing one and then
 * shows that graph's config inspector. Item, action and focus events are turned into calls on the
 * parent PjViewer, which owns the graph map, the display and the animation. init builds the graph
 * page, but setParent must run afterwards, since the bounds page and both tabs are only added
 * there. addGraphCPMP and updateParameters take definitions from the CAS side, add graphs and push
 * parameter values into them.
 */
package Grapher.Viewer;

import CAS.CAS_2;
import CAS.DefinedFunction;

import Grapher.geom.PgGraph;
import Grapher.geom.PgImpSurf;
import Grapher.geom.PgPSurf;
import Utilities.ImageSelection;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.geom.PgElementSet;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.objectGui.PsSlotLayout;
import jv.objectGui.PsTabPanel;
import jv.project.PgGeometry;
import jv.project.PgGeometryIf;
import jv.project.PjProject_IP;
import jv.project.PvDisplayIf;
import jv.viewer.PvDisplay;

public class PjViewer_IP
extends PjProject_IP
implements ItemListener, ActionListener, FocusListener {
    /**
     * The types of fns we have
     */
    public static final int TYPE_FUNC = 1; // Grapher.geom.PgGraph
    public static final int TYPE_PSURF = 2; // Grapher.geom.PgPSurf
    public static final int TYPE_PCURVE = 3; // Grapher.geom.PgPCurve
    public static final int TYPE_IMPSURF = 4; // Grapher.geom.PgImpSurf
    public static final int TYPE_VF = 5;
    public static final int TYPE_VFOS = 6; // Vector Field on Selected surface
    public static final int TYPE_IMPCYL = 7;
    public static final int TYPE_IMPSPH = 8;
    /**
     * The object that is being inspected.
     */
    protected PjViewer m_PjViewer;
    protected Choice m_selector;
    protected Choice m_cNew;
    protected Checkbox m_cClip;
    protected Checkbox m_cShowFrame;
    protected Checkbox m_cShowAxes;
    protected TextField m_tmin;
    protected TextField m_tmax;
    protected Button m_bAnimstart;
    protected boolean m_bCanUseClipboard = false;
    /**
     * Tabbed panel holding the view bounds and graph bounds pages.
     */
    protected PsTabPanel m_tabpanel;
    protected PsPanel m_pMain;
    protected PsPanel m_pSel;
    protected PsPanel m_pAnim;
    protected PsPanel cps;
    protected PsPanel cp;
    protected PsPanel m_pBnds;
    protected Button m_bZoomFit;
    protected Button m_bRemove;
    protected Button m_bToClipboard;
    protected PsPanel m_pView;
    protected CheckboxGroup m_ViewGroup;
    protected Checkbox[] m_cViews;
    protected Button m_bGetClip;
    protected Checkbox m_bSclAxes;
    /**
     * The three arrays are parallel and indexed by the m_cNew selection. Index 0 is the
     * placeholder with type 0, which itemStateChanged ignores. For example, index 3 gives
     * "z=f(x,y) Surface", TYPE_FUNC and the short name "Func".
     */
    protected String[] m_typenames = new String[]{"Choose a graph to add", "Parametric Curve", "Parametric Surface", "z=f(x,y) Surface", "Implicit Surface", "Implicit Cylindrical", "Implicit Spherical", "Vector Field", "Vector Field on Selected"};
    protected int[] m_typetable = new int[]{0, TYPE_PCURVE, TYPE_PSURF, TYPE_FUNC, TYPE_IMPSURF, TYPE_IMPCYL, TYPE_IMPSPH, TYPE_VF, TYPE_VFOS};
    protected String[] m_typeshortnames = new String[]{"None", "PCurve", "PSurf", "Func", "ImpSurf", "ImpCyl", "ImpSph", "VF", "VF on"};

    public PjViewer_IP() {
        // Initialize here only for exact instances of this class, not for subclasses.
        if (this.getClass() != PjViewer_IP.class) return;
        this.init();
    }

    /**
     * The tab panel must be added and initialised here, because setParent later adds both pages to
     * it.
     */
    public void init() {
        super.init();
        this.m_tabpanel = new PsTabPanel();
        this.add(this.m_tabpanel);
        this.m_tabpanel.init();
        this.m_pMain = new PsPanel();
        PsPanel pNewGraph = new PsPanel(new PsSlotLayout(3));
        pNewGraph.add("1", new Label("New graph:"));
        this.m_cNew = new Choice();
        this.m_cNew.addItemListener(this);
        for (int i = 0; i < this.m_typenames.length; ++i) {
            this.m_cNew.add(this.m_typenames[i]);
        }
        pNewGraph.add("2", this.m_cNew);
        PsPanel pSelect = new PsPanel(new PsSlotLayout(3));
        pSelect.add("1", new Label("Select Existing:"));
        this.m_selector = new Choice();
        this.m_selector.addItemListener(this);
        pSelect.add("2", this.m_selector);
        this.m_pMain.add(pSelect);
        // A one-cell grid, so the single config inspector placed here by changeCP fills the whole
        // area.
        this.cps = new PsPanel(new GridLayout(1, 1));
        this.cps.setName("cps");
        this.cps.setVisible(true);
        this.cps.setBorderType(PsPanel.BORDER_NONE);
        this.m_pMain.add(this.cps);
        // Left empty here; setParent fills it, since its controls need the parent's display and
        // clip bounds.
        this.m_pBnds = new PsPanel();
        this.addTitle("");
    }

    public void doClearAll() {
        this.cps.removeAll();
    }

    /**
     * The parent is cast to PjViewer, so only a PjViewer may be passed in. Axes and bounding box
     * are switched on before the checkbox reads isShowingAxes, so the checkbox starts out matching
     * the display.
     */
    public void setParent(PsUpdateIf parent) {
        super.setParent(parent);
        this.m_PjViewer = (PjViewer)parent;
        this.m_cClip = new Checkbox("Use Window Bounds", true);
        this.m_cClip.addItemListener(this);
        this.m_pBnds.add(this.m_cClip);
        this.m_cShowAxes = new Checkbox("Show Axes and Bounding Box", true);
        PvDisplayIf disp = this.m_PjViewer.getDisplay();
        disp.showBndBox(true);
        disp.showAxes(true);
        ((PvDisplay)disp).getAxes().setMode(2);
        this.m_cShowAxes.setState(disp.isShowingAxes());
        this.m_cShowAxes.addItemListener(this);
        this.m_pBnds.add(this.m_cShowAxes);
        this.m_cShowFrame = new Checkbox("Show XYZ Orientation");
        this.m_cShowFrame.addItemListener(this);
        this.m_pBnds.add(this.m_cShowFrame);
        this.m_pView = new PsPanel(new GridLayout(1, 5));
        this.m_pView.add(new Label("View:"));
        this.m_ViewGroup = new CheckboxGroup();
        // The index of each checkbox is the value later passed to setCamView: 0 is 3D, 1 is XY, 2
        // is XZ and 3 is YZ.
        this.m_cViews = new Checkbox[4];
        this.m_cViews[0] = new Checkbox("3D", this.m_ViewGroup, true);
        this.m_cViews[1] = new Checkbox("XY", this.m_ViewGroup, false);
        this.m_cViews[2] = new Checkbox("XZ", this.m_ViewGroup, false);
        this.m_cViews[3] = new Checkbox("YZ", this.m_ViewGroup, false);
        for (int i = 0; i < 4; ++i) {
            this.m_cViews[i].addItemListener(this);
            this.m_pView.add(this.m_cViews[i]);
        }
        this.m_pBnds.add(this.m_pView);
        this.m_pBnds.add(this.m_PjViewer.m_clipbounds.assureInspector("Info", "_IP"));
        this.m_bSclAxes = new Checkbox("Scale Axes to current Bounds", false);
        this.m_tabpanel.addPanel("View Bounds", this.m_pBnds);
        this.m_tabpanel.addPanel("Graph Bounds", this.m_pMain);
        this.m_tabpanel.validate();
    }

    /**
     * gname must be a key of m_graphs. The panel is cleared first so that only one inspector is
     * ever shown, and validate lays out the new one.
     */
    public void changeCP(String gname) {
        this.cps.removeAll();
        PgGeometry newgraph = (PgGeometry)this.m_PjViewer.m_graphs.get(gname);
        this.cps.add(newgraph.assureInspector("Config", "_CP"));
        this.validate();
    }

    /**
     * Events are ignored until a project is attached. The selector and new-graph branches return
     * early; the other sources fall through the checks below, and each check only acts on its own
     * source.
     */
    public void itemStateChanged(ItemEvent event) {
        if (this.m_project == null) return;
        Object source = event.getSource();
        if (source == this.m_selector) {
            this.changeCP(this.m_selector.getSelectedItem());
            return;
        }
        if (source == this.m_cNew) {
            int sel = this.m_cNew.getSelectedIndex();
            // The placeholder entry adds nothing.
            if (sel == 0) return;
            boolean succ = false;
            String graphname;
            // A vector field on a surface needs a selected graph. Its entry is named "VF on " plus
            // that graph's name, but addGraph is given the base graph's name. Selecting "PSurf2"
            // yields "VF on PSurf2", while a selection starting with "VF" adds nothing.
            if (this.m_typetable[sel] == TYPE_VFOS) {
                if (this.m_selector.getSelectedIndex() == -1) return;
                String selected = this.m_selector.getSelectedItem();
                graphname = new StringBuffer().append("VF on ").append(selected).toString();
                // a vector field cannot be put on another vector field
                if (selected.startsWith("VF")) {
                    succ = false;
                } else {
                    this.m_PjViewer.addGraph(this.m_selector.getSelectedItem(), this.m_typetable[sel]);
                    succ = true;
                }
            } else {
                // The name is the short name plus the viewer's m_gDef counter, read before
                // addGraph runs. For example, "ImpSurf" and 3 give "ImpSurf3".
                graphname = new StringBuffer().append(this.m_typeshortnames[sel]).append(Integer.toString(this.m_PjViewer.m_gDef)).toString();
                this.m_PjViewer.addGraph(graphname, this.m_typetable[sel]);
                succ = true;
            }
            if (succ) {
                // The count is taken before adding, so it is the index of the new entry.
                int res = this.m_selector.getItemCount();
                this.m_selector.add(graphname);
                this.m_selector.select(res);
                this.changeCP(graphname);
            }
            // The choice goes back to the placeholder after every pick, whether or not a graph was
            // added.
            this.m_cNew.select(0);
            return;
        }
        if (source == this.m_cClip) {
            this.m_PjViewer.setClip(this.m_cClip.getState());
        }
        // The scale checkbox is kept as the inverse of the clip checkbox. Turning clipping off
        // therefore calls setScl, and turning it on calls unsetScl.
        if (source == this.m_bSclAxes || source == this.m_cClip) {
            this.m_bSclAxes.setState(!this.m_cClip.getState());
            if (this.m_bSclAxes.getState()) {
                this.m_PjViewer.setScl();
            } else {
                this.m_PjViewer.unsetScl();
            }
        }
        if (source == this.m_cShowFrame) {
            if (this.m_cShowFrame.getState()) {
                PvDisplayIf disp = this.m_PjViewer.getDisplay();
                disp.showFrame(true);
            } else {
                PvDisplayIf disp = this.m_PjViewer.getDisplay();
                disp.showFrame(false);
            }
        }
        if (source == this.m_cShowAxes) {
            PvDisplayIf disp = this.m_PjViewer.getDisplay();
            if (this.m_cShowAxes.getState()) {
                // When switched on, the axes mode is set again and the axes are updated so they
                // redraw.
                disp.showAxes(true);
                disp.showBndBox(true);
                ((PvDisplay)disp).getAxes().setMode(2);
                ((PvDisplay)disp).getAxes().update(((PvDisplay)disp).getAxes());
            } else {
                disp.showAxes(false);
                disp.showBndBox(false);
            }
        }
        // Finds which view radio button fired; its index is the view passed on.
        int i = 0;
        while (i < 4) {
            if (source == this.m_cViews[i]) {
                this.m_PjViewer.setCamView(i);
            }
            ++i;
        }
    }

    /**
     * Picks the type from the function. The default is TYPE_FUNC; implicit functions become
     * TYPE_IMPSURF; parametric ones override to TYPE_PSURF; and a non-implicit, non-parametric
     * function named x or y becomes TYPE_IMPSURF. The graph is keyed by its definition string, and
     * getGeometry is then expected to return the graph just added.
     */
    public void addGraphCPMP(DefinedFunction f) {
        String s = f.cf.getDefinition();
        int type = TYPE_FUNC;
        if (f.cf.isImplicit()) {
            type = TYPE_IMPSURF;
        }
        if (f.parametric) {
            type = TYPE_PSURF;
        }
        // functions named x or y are treated as implicit surfaces
        if (type == TYPE_FUNC && (f.cf.getName().equalsIgnoreCase("x") || f.cf.getName().equalsIgnoreCase("y"))) {
            type = TYPE_IMPSURF;
        }
        this.m_PjViewer.addGraph(s, type);
        int res = this.m_selector.getItemCount();
        this.m_selector.add(s);
        this.m_selector.select(res);
        this.changeCP(s);
        this.m_cNew.select(0);
        PgGeometryIf m_geom = this.m_PjViewer.getGeometry();
        if (m_geom instanceof PgElementSet) {
            ((PgElementSet)m_geom).setTitle(((PgElementSet)m_geom).getName());
            ((PgElementSet)m_geom).showName(f.graph.menuTool.getState(CAS_2.TITLE));
        }
        // Each case sets parameters and expressions, recomputes, and then updates so the display
        // redraws.
        switch (type) {
            case TYPE_FUNC: {
                ((PgGraph)m_geom).setParameters(f.cf.getUndefinedParameters());
                ((PgGraph)m_geom).setExpression(s.substring(s.indexOf("=") + 1));
                ((PgGraph)m_geom).computeSurf();
                ((PgGraph)m_geom).update(m_geom);
                break;
            }
            case TYPE_PSURF: {
                // components between the brackets, missing ones default to "0"
                String[] se = new String[3];
                // Splits the text between the first "[" and the last "]" on commas. "[u,v]" gives
                // {"u","v"}, padded below to {"u","v","0"}; components past the third are dropped.
                String[] spe = s.substring(s.indexOf('[') + 1, s.lastIndexOf(']')).split(",");
                int i = 0;
                while (i < 3) {
                    if (i < spe.length) {
                        se[i] = spe[i];
                    } else {
                        se[i] = "0";
                    }
                    ++i;
                }
                ((PgPSurf)m_geom).setVariables(f.cf.getParameters());
                ((PgPSurf)m_geom).setParameters(f.cf.getUndefinedParameters());
                ((PgPSurf)m_geom).setExpressions(se);
                ((PgPSurf)m_geom).computeSurf();
                ((PgPSurf)m_geom).update(m_geom);
                this.changeCP(s);
                break;
            }
            case TYPE_IMPSURF: {
                ((PgImpSurf)m_geom).setParameters(f.cf.getUndefinedParameters());
                ((PgImpSurf)m_geom).setEqn(s);
                ((PgImpSurf)m_geom).computeImpSurf();
                ((PgImpSurf)m_geom).update(m_geom);
            }
        }
    }

    /**
     * Does nothing when there are no undefined parameters. Otherwise it looks up the graph by its
     * definition, the same key that addGraphCPMP used, and copies each value from the parent's
     * parameter store, which must hold a Number.
     */
    public void updateParameters(DefinedFunction f) {
        String[] p = f.cf.getUndefinedParameters();
        if (p == null) {
            return;
        }
        if (p.length == 0) {
            return;
        }
        PgGeometry geom = (PgGeometry)this.m_PjViewer.m_graphs.get(f.cf.getDefinition());
        // Set when any value differs, so unchanged parameters cause no recompute.
        boolean b = false;
        int i = 0;
        while (i < p.length) {
            double nd = ((Number)f.parent.parameters.getParameterValue(p[i])).doubleValue();
            if (geom instanceof PgImpSurf) {
                b |= ((PgImpSurf)geom).getParameter(p[i]) != nd;
                ((PgImpSurf)geom).setParameter(p[i], nd);
            } else if (geom instanceof PgGraph) {
                b |= ((PgGraph)geom).getParameter(p[i]) != nd;
                ((PgGraph)geom).setParameter(p[i], nd);
            } else if (geom instanceof PgPSurf) {
                b |= ((PgPSurf)geom).getParameter(p[i]) != nd;
                ((PgPSurf)geom).setParameter(p[i], nd);
            }
            ++i;
        }
        // Recomputes only the geometry kind that was matched above; any other kind is left
        // untouched.
        if (b) {
            if (geom instanceof PgImpSurf) {
                ((PgImpSurf)geom).computeImpSurf();
                ((PgImpSurf)geom).update(geom);
            } else if (geom instanceof PgGraph) {
                ((PgGraph)geom).computeSurf();
                ((PgGraph)geom).update(geom);
            } else if (geom instanceof PgPSurf) {
                ((PgPSurf)geom).computeSurf();
                ((PgPSurf)geom).update(geom);
            }
        }
    }

    /**
     * Buttons are compared by identity, so one handler serves them all.
     */
    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        if (source == this.m_bZoomFit) {
            this.m_PjViewer.fitDisplays();
            this.m_PjViewer.update(this.m_PjViewer);
        }
        if (source == this.m_bRemove && this.m_selector.getItemCount() > 0) {
            // removeGraph reports whether a vector field sat on the graph, and its "VF on" entry
            // is removed too. The name is read from the current selection, so this must run before
            // the selected index is removed. The VF entry is always added after its base graph, so
            // removing it leaves the selected index on the base.
            boolean hasvf = this.m_PjViewer.removeGraph(this.m_selector.getSelectedItem());
            if (hasvf) {
                this.m_selector.remove(new StringBuffer().append("VF on ").append(this.m_selector.getSelectedItem()).toString());
            }
            this.m_selector.remove(this.m_selector.getSelectedIndex());
            // After removal, the first remaining graph is shown; with none left, the config area
            // is cleared.
            if (this.m_selector.getItemCount() > 0) {
                this.m_selector.select(0);
                this.changeCP(this.m_selector.getSelectedItem());
            } else {
                this.cps.removeAll();
            }
        }
        if (source == this.m_bGetClip) {}
        if (source == this.m_bToClipboard) {
            PvDisplayIf disp = this.m_PjViewer.getDisplay();
            // Wraps the display's current image for the system clipboard, with no clipboard owner.
            ImageSelection contents = (ImageSelection) new ImageSelection().createTransferable(null, disp.getImage());
            Clipboard systemClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            systemClipboard.setContents(contents, null);
        }
    }

    /**
     * Nothing to do on focus gain; only leaving a field matters.
     */
    public void focusGained(FocusEvent event) {
    }

    /**
     * Sets the animation interval from both fields when either loses focus. Text that is not a
     * number makes Double.valueOf throw a NumberFormatException.
     */
    public void focusLost(FocusEvent event) {
        Object source = event.getSource();
        if (source == this.m_tmin || source == this.m_tmax) {
            this.m_PjViewer.anim.setTimeInterval(Double.valueOf(this.m_tmin.getText()).doubleValue(), Double.valueOf(this.m_tmax.getText()).doubleValue());
        }
    }
}
