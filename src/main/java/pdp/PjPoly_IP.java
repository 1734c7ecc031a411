/*
 * Builds an AWT control panel for a polyhedra project and passes every user change on to it. init
 * lays out rows of choices and checkboxes, with this panel listening to each one. setParent then
 * ties the panel to its PjPoly, adds the inspectors of the cut, unfold and model parameters and
 * shows the current solid. itemStateChanged is the single entry for events: the choices reload a
 * solid, and the checkboxes go through updateItem, which changes the project, swaps the controls
 * of the active operation into m_pMode and redraws the solid.
 */
package pdp;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.project.PjProject_IP;

import Utilities.MenuTool;

/**
 * Panel of the polyhedra project: choice of the solid, what is shown, the operation (cut plane,
 * unfold, model) and the controls of the operation that is on.
 */
public class PjPoly_IP extends PjProject_IP implements ItemListener {

    /**
     * Set only in setParent; until then it is null and itemStateChanged ignores every event.
     */
    protected PjPoly m_pjPoly;

    protected Choice m_cCategory;
    /**
     * Filled by showChoice with the solids of the selected category, so its selected index is the
     * model number passed to load.
     */
    protected Choice m_cModel;

    public Checkbox viewVerticesCB, viewEdgesCB, viewElementsCB, viewPseudodualCB, viewDualCB;
    public Checkbox enableCutPlaneCB, enableUnfoldCB, enableModelCB;
    public Checkbox viewCutPlaneCB, viewNormalVectorCB, posPartCB, negPartCB;
    public Checkbox trnModelCB, trfModelCB, pncModelCB, stlModelCB;

    /**
     * m_pMode is a one-cell holder; updateItem puts at most one of m_pCut, m_pUnfold or m_pModel
     * into it, matching the project's mode, and leaves it empty when no mode is on.
     */
    protected PsPanel m_pChoice;
    protected PsPanel m_pMode;
    protected PsPanel m_pCut;
    protected PsPanel m_pUnfold;
    protected PsPanel m_pModel;

    /** The suite's menu, whose Operations ticks PaPoly.setOperationState reads; null when run alone. */
    public MenuTool menuTool;

    /**
     * init runs here only when the object is exactly this class; an instance of a subclass does
     * not get it from this constructor.
     */
    public PjPoly_IP() {
        if (getClass() == PjPoly_IP.class)
            init();
    }

    public void init() {
        super.init();
        m_pChoice = new PsPanel(new GridLayout(1, 4));
        m_pChoice.add(new Label("Category:"));
        m_cCategory = new Choice();
        // Categories are added in array order, so the selected index equals the category number
        // used by showChoice and itemStateChanged.
        for (int i = 0; i < PjPoly.CATEGORIES.length; i++) m_cCategory.add(PjPoly.CATEGORIES[i]);
        m_cCategory.addItemListener(this);
        m_pChoice.add(m_cCategory);
        m_pChoice.add(new Label("Solid:"));
        m_cModel = new Choice();
        m_cModel.addItemListener(this);
        m_pChoice.add(m_cModel);
        add(m_pChoice);

        PsPanel pView = new PsPanel(new GridLayout(1, 5));
        viewVerticesCB = box(pView, "Vertices", false, null);
        viewEdgesCB = box(pView, "Edges", true, null);
        viewElementsCB = box(pView, "Faces", true, null);
        viewPseudodualCB = box(pView, "Pseudodual", false, null);
        viewDualCB = box(pView, "Dual", false, null);
        add(pView);

        PsPanel pOps = new PsPanel(new GridLayout(1, 3));
        enableCutPlaneCB = box(pOps, "Cut Plane", false, null);
        enableUnfoldCB = box(pOps, "Unfold", false, null);
        enableModelCB = box(pOps, "Model", false, null);
        add(pOps);

        m_pMode = new PsPanel(new GridLayout(1, 1));
        // Starts empty; the operation panels below are built but enter the layout only when an
        // operation is turned on.
        add(m_pMode);

        m_pCut = new PsPanel();
        PsPanel pCutView = new PsPanel(new GridLayout(1, 4));
        viewCutPlaneCB = box(pCutView, "Plane", true, null);
        viewNormalVectorCB = box(pCutView, "Normal Vector", true, null);
        posPartCB = box(pCutView, "Positive Part", true, null);
        negPartCB = box(pCutView, "Negative Part", true, null);
        m_pCut.add(pCutView);

        // Gets its only control, the flatten_level inspector, in setParent.
        m_pUnfold = new PsPanel();

        m_pModel = new PsPanel();
        PsPanel pKind = new PsPanel(new GridLayout(1, 4));
        // The group makes the four kinds exclusive, with Truncate selected at start.
        CheckboxGroup kind = new CheckboxGroup();
        trnModelCB = box(pKind, "Truncate", true, kind);
        trfModelCB = box(pKind, "Truncate and Fill", false, kind);
        pncModelCB = box(pKind, "Punch", false, kind);
        stlModelCB = box(pKind, "Stellate", false, kind);
        m_pModel.add(pKind);
    }

    /**
     * A null group gives a free checkbox; either way this panel listens to it and it is appended
     * to the given row.
     */
    private Checkbox box(PsPanel p, String label, boolean state, CheckboxGroup group) {
        Checkbox cb = group == null ? new Checkbox(label, state) : new Checkbox(label, group, state);
        cb.addItemListener(this);
        p.add(cb);
        return cb;
    }

    public void setParent(PsUpdateIf parent) {
        super.setParent(parent);
        // The cast requires the parent to be a PjPoly; any other parent throws ClassCastException.
        m_pjPoly = (PjPoly) parent;
        m_pChoice.setVisible(m_pjPoly.isEnabledChoice());
        // The inspectors come from the project's parameters, so they can only be added once the
        // project is known.
        m_pCut.add(m_pjPoly.m_cutDistance.assureInspector("Info", "_IP"));
        m_pCut.add(m_pjPoly.m_cutTilt.assureInspector("Info", "_IP"));
        m_pCut.add(m_pjPoly.m_cutTurn.assureInspector("Info", "_IP"));
        m_pUnfold.add(m_pjPoly.flatten_level.assureInspector("Info", "_IP"));
        m_pModel.add(m_pjPoly.m_parameter.assureInspector("Info", "_IP"));
        showChoice();
    }

    /** Shows the category and solid of the project in the choices. */
    protected void showChoice() {
        // Choice.select fires no item event, so refreshing the choices here does not call back
        // into itemStateChanged.
        int cat = m_pjPoly.getCategory();
        m_cCategory.select(cat);
        // The list is cleared before refilling so it holds only the current category's solids.
        m_cModel.removeAll();
        for (int i = 0; i < PjPoly.MODELS[cat].length; i++) m_cModel.add(PjPoly.MODELS[cat][i]);
        m_cModel.select(m_pjPoly.getModel());
    }

    /** Loads a solid of the given category, as chosen in a menu. */
    public void loadModelExternally(int category, int model) {
        // When load returns false the choices are not refreshed and keep what the user picked.
        if (m_pjPoly.load(category, model)) showChoice();
    }

    /** Applies the state of one of the checkboxes to the project. */
    public void updateItem(Checkbox cb) {
        boolean b = cb.getState();
        if (cb == viewVerticesCB) m_pjPoly.poly.showVertices(b);
        else if (cb == viewEdgesCB) m_pjPoly.poly.showEdges(b);
        else if (cb == viewElementsCB) m_pjPoly.poly.showElements(b);
        else if (cb == viewPseudodualCB) m_pjPoly.showPseudodual(b);
        else if (cb == viewDualCB) m_pjPoly.showDual(b);
        else if (cb == viewCutPlaneCB) m_pjPoly.showCutPlane(b);
        else if (cb == viewNormalVectorCB) m_pjPoly.showNormal(b);
        else if (cb == posPartCB) m_pjPoly.showPositivePart(b);
        else if (cb == negPartCB) m_pjPoly.showNegativePart(b);
        else if (cb == trnModelCB || cb == trfModelCB || cb == pncModelCB || cb == stlModelCB) {
            // Only the box that became selected sets the kind, numbered in panel order: clicking
            // Punch gives setModelKind(2).
            if (b) m_pjPoly.setModelKind(cb == trnModelCB ? 0 : cb == trfModelCB ? 1 : cb == pncModelCB ? 2 : 3);
        } else if (cb == enableCutPlaneCB || cb == enableUnfoldCB || cb == enableModelCB) {
            int mode = cb == enableCutPlaneCB ? PjPoly.MODE_CUT : cb == enableUnfoldCB ? PjPoly.MODE_UNFOLD : PjPoly.MODE_MODEL;
            // Unchecking leaves the mode only if it is the current one, so clearing the box of an
            // inactive operation changes nothing in the project.
            if (b) m_pjPoly.enterMode(mode);
            else if (m_pjPoly.getMode() == mode) m_pjPoly.leaveMode(false);
            // The holder is refilled from the mode the project reports after the change, not from
            // the box that was clicked.
            m_pMode.removeAll();
            if (m_pjPoly.getMode() == PjPoly.MODE_CUT) m_pMode.add(m_pCut);
            else if (m_pjPoly.getMode() == PjPoly.MODE_UNFOLD) m_pMode.add(m_pUnfold);
            else if (m_pjPoly.getMode() == PjPoly.MODE_MODEL) m_pMode.add(m_pModel);
            // Validating the parent as well as this panel lets the size of the swapped-in group
            // take effect in the surrounding layout.
            if (getParent() != null) getParent().validate();
            validate();
        }
        // Every checkbox change, the view boxes included, ends with an update of the solid so the
        // display is redrawn.
        m_pjPoly.poly.update(m_pjPoly.poly);
    }

    public void itemStateChanged(ItemEvent event) {
        if (m_pjPoly == null) return;
        Object source = event.getSource();
        if (source == m_cCategory) {
            // A new category always starts at its first solid, index 0.
            loadModelExternally(m_cCategory.getSelectedIndex(), 0);
        } else if (source == m_cModel) {
            loadModelExternally(m_cCategory.getSelectedIndex(), m_cModel.getSelectedIndex());
        } else if (source instanceof Checkbox) {
            Checkbox cb = (Checkbox) source;
            // One operation at a time: checking one clears the others, keeping their figure.
            if (cb.getState() && (cb == enableCutPlaneCB || cb == enableUnfoldCB || cb == enableModelCB)) {
                // setState fires no item event, so the boxes cleared here reach neither this
                // method nor updateItem.
                if (cb != enableCutPlaneCB) enableCutPlaneCB.setState(false);
                if (cb != enableUnfoldCB) enableUnfoldCB.setState(false);
                if (cb != enableModelCB) enableModelCB.setState(false);
            }
            updateItem(cb);
            // The Operations menu ticks follow the boxes.
            if (menuTool != null) {
                // The two arrays pair by index: each menu action number takes the state of the box
                // at the same position.
                Checkbox[] boxes = { enableCutPlaneCB, enableUnfoldCB, enableModelCB, trnModelCB, trfModelCB, pncModelCB, stlModelCB };
                int[] acts = { 405, 410, 413, 414, 415, 416, 417 };
                for (int i = 0; i < acts.length; i++) menuTool.setState(acts[i], boxes[i].getState());
            }
        }
    }
}
