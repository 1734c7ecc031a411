/*
 * Builds the AWT control panel for a PwHodge workshop and forwards user input to it. The
 * constructor lays out checkboxes for components, graphs and feature detection, the boundary and
 * auto-decompose options, and a decompose/stop button. setParent then binds the panel to its
 * PwHodge, fills the empty sub-panels with inspectors of that object's parameters and copies its
 * settings into the checkboxes. Until setParent has run, m_pwHodge is null and both listeners
 * return at once. update keeps checkbox enabling and the button label in step with the PwHodge,
 * and actionPerformed reads the cached minimizing flag to choose between stopping and starting a
 * decomposition.
 */
package jvx.vector;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

public class PwHodge_IP extends PjWorkshop_IP implements ActionListener, ItemListener {

    /**
     * Set only in setParent; every listener checks it for null first, so controls do nothing
     * before the panel is bound.
     */
    protected PwHodge       m_pwHodge;
	protected PsPanel       m_pDecomp;
	protected PsPanel       m_pAllDecomp;
	protected PsPanel       m_pGraphControl;
	protected PsPanel       m_pIconControl;
	protected Checkbox      m_cRotFree;
	protected Checkbox      m_cDivFree;
	protected Checkbox      m_cHarmonic;
	protected Checkbox      m_cUGraph;
	protected Checkbox      m_cVGraph;
	protected Button        m_cDecompose;
    protected Checkbox      m_cBoundsU;
    protected Checkbox      m_cBoundsV;
    protected Checkbox      m_cAutoDecompose;
	protected Checkbox      m_cRotFeat;
	protected Checkbox      m_cDivFeat;
	protected Checkbox      m_cSadFeat;	
    /**
     * Cached copy of isMinimizing(), refreshed only when update receives the PwHodge itself;
     * actionPerformed relies on it to decide what the button does.
     */
    protected boolean       m_bMinimizing = false;

/**
 * Default constructor.
 */
public PwHodge_IP() {
	setTitle(PsConfig.getMessage(51021));

    m_pAllDecomp = new PsPanel();

    m_cBoundsU = new Checkbox(PsConfig.getMessage(54082), true);
    m_cBoundsU.addItemListener(this);
    m_cBoundsV = new Checkbox(PsConfig.getMessage(54083), true);
    m_cBoundsV.addItemListener(this);
    m_cAutoDecompose = new Checkbox(PsConfig.getMessage(54084), true);
    m_cAutoDecompose.addItemListener(this);
	// Left empty here; setParent fills it with the inspector of the selected vector field.
	m_pDecomp = new PsPanel();
    m_pAllDecomp.add(m_pDecomp);
    m_pAllDecomp.addSubTitle(PsConfig.getMessage(54422));

    // Five checkboxes in a 2 by 3 grid, so one cell stays empty.
    Container pShow = new Panel(new GridLayout(2,3));
	m_cRotFree = new Checkbox(PsConfig.getMessage(54423));
	m_cRotFree.addItemListener(this);
    pShow.add(m_cRotFree);
	m_cDivFree = new Checkbox(PsConfig.getMessage(54424));
	m_cDivFree.addItemListener(this);
    pShow.add(m_cDivFree);
	m_cHarmonic = new Checkbox(PsConfig.getMessage(54425));
	m_cHarmonic.addItemListener(this);
    pShow.add(m_cHarmonic);
	m_cUGraph = new Checkbox(PsConfig.getMessage(54426)+" u");
	m_cUGraph.addItemListener(this);
    pShow.add(m_cUGraph);
	m_cVGraph = new Checkbox(PsConfig.getMessage(54426)+" v");
	m_cVGraph.addItemListener(this);
    pShow.add(m_cVGraph);
	m_pAllDecomp.add(pShow);
    // Placeholder filled in setParent with the offset and scale inspectors; m_pIconControl below
    // likewise receives the emblem scale inspector.
    m_pGraphControl = new PsPanel();
    m_pAllDecomp.add(m_pGraphControl);
    m_pAllDecomp.addLine(1);

    m_pAllDecomp.addSubTitle(PsConfig.getMessage(54361));
    Container pDetect = new PsPanel(new GridLayout(1,3));
	m_cDivFeat = new Checkbox(PsConfig.getMessage(54427));
	m_cDivFeat.addItemListener(this);
	pDetect.add(m_cDivFeat);	
	m_cRotFeat = new Checkbox(PsConfig.getMessage(54428));
	m_cRotFeat.addItemListener(this);
	pDetect.add(m_cRotFeat);	
	m_cSadFeat = new Checkbox(PsConfig.getMessage(54429));
	m_cSadFeat.addItemListener(this);
	pDetect.add(m_cSadFeat);	
    m_pAllDecomp.add(pDetect);
    m_pIconControl = new PsPanel();
    m_pAllDecomp.add(m_pIconControl);
    m_pAllDecomp.addLine(1);

    m_pAllDecomp.add(m_cAutoDecompose);
    m_pAllDecomp.add(m_cBoundsU);
    m_pAllDecomp.add(m_cBoundsV);
    m_pAllDecomp.addLine(1);
    m_cDecompose = new Button(PsConfig.getMessage(54090));
	m_cDecompose.addActionListener(this);
	m_pAllDecomp.add(m_cDecompose);

    add (m_pAllDecomp);
    validate();
    
	// Build only if not derived.
	if (getClass() == PwHodge_IP.class)
		init();
}
/**
 * Handles three groups: the boundary and auto-decompose boxes return early, while the display and
 * feature boxes fall through. Display 0 is shared by the rotation-free component, the u graph and
 * divergence features; display 1 by the divergence-free component, the v graph and rotation
 * features; display 2 shows only the harmonic component.
 */
public void itemStateChanged(ItemEvent e) {

    if (m_pwHodge == null) return;
    Object source = e.getSource();

    // potential decomposition control buttons
    if (source == m_cBoundsU) {
        // Decomposes again only when the flag really changes, and only if auto-decompose is on;
        // the update call still runs to refresh dependents.
        if (m_pwHodge.getZeroBoundsU() != m_cBoundsU.getState()) {
            m_pwHodge.setZeroBoundsU(m_cBoundsU.getState());
            if (m_pwHodge.isEnabledAutoDecompose()) {
                m_pwHodge.decompose();
            }
            m_pwHodge.update(m_pwHodge);
        }
        return;
    } else if (source == m_cBoundsV) {
        if (m_pwHodge.getZeroBoundsV() != m_cBoundsV.getState()) {
            m_pwHodge.setZeroBoundsV(m_cBoundsV.getState());
            if (m_pwHodge.isEnabledAutoDecompose()) {
                m_pwHodge.decompose();
            }
            m_pwHodge.update(m_pwHodge);
        }
        return;
    } else if (source == m_cAutoDecompose) {
        // Turning auto-decompose on decomposes immediately, while turning it off only stores the
        // flag.
        m_pwHodge.setEnabledAutoDecompose(m_cAutoDecompose.getState());
        if (m_cAutoDecompose.getState()) {
            m_pwHodge.decompose();
            m_pwHodge.update(this);
        }
        return;
    }

    // now display flags
    if (source == m_cRotFree) {
        m_pwHodge.setVisibleComponent(0,m_cRotFree.getState());
        // The display stays shown while any of its three users is active, so unchecking one box
        // does not hide a display another box still needs.
        m_pwHodge.showDisplay(0, m_pwHodge.getVisibleComponent(0)||m_pwHodge.getVisibleGraph(0)||m_pwHodge.getVisibleFeat(0));
    } else if (source == m_cDivFree) { 
        m_pwHodge.setVisibleComponent(1,m_cDivFree.getState());
        m_pwHodge.showDisplay(1, m_pwHodge.getVisibleComponent(1)||m_pwHodge.getVisibleGraph(1)||m_pwHodge.getVisibleFeat(1));
    } else if (source == m_cHarmonic) {
        m_pwHodge.setVisibleComponent(2,m_cHarmonic.getState());
        m_pwHodge.showDisplay(2, m_pwHodge.getVisibleComponent(2));
    } else if (source == m_cUGraph) {
        m_pwHodge.setVisibleGraph(0,m_cUGraph.getState());
        m_pwHodge.showDisplay(0, m_pwHodge.getVisibleComponent(0)||m_pwHodge.getVisibleGraph(0)||m_pwHodge.getVisibleFeat(0));
    } else if (source == m_cVGraph) {
        m_pwHodge.setVisibleGraph(1,m_cVGraph.getState());
        m_pwHodge.showDisplay(1, m_pwHodge.getVisibleComponent(1)||m_pwHodge.getVisibleGraph(1)||m_pwHodge.getVisibleFeat(1));
    } else if (source == m_cRotFeat) {
        // Bit 2 marks rotation features: OR sets it, AND with its complement clears it, e.g. flags
        // 5 become 7 when checked and return to 5 when unchecked.
        if (m_cRotFeat.getState()) m_pwHodge.setDetectionFlags(m_pwHodge.getDetectionFlags()|2);
        else m_pwHodge.setDetectionFlags(m_pwHodge.getDetectionFlags()&~2);
        m_pwHodge.computeFeatures(false);
        // Features on display 1 stay visible if either the rotation or the saddle box is checked,
        // since saddle detection feeds both displays.
        m_pwHodge.setVisibleFeat(1,m_cRotFeat.getState()|m_cSadFeat.getState());
        m_pwHodge.showDisplay(1, m_pwHodge.getVisibleComponent(1)||m_pwHodge.getVisibleGraph(1)||m_pwHodge.getVisibleFeat(1));
    } else if (source == m_cDivFeat) {
        if (m_cDivFeat.getState()) m_pwHodge.setDetectionFlags(m_pwHodge.getDetectionFlags()|1);
        else m_pwHodge.setDetectionFlags(m_pwHodge.getDetectionFlags()&~1);
        m_pwHodge.computeFeatures(true);
        m_pwHodge.setVisibleFeat(0,m_cDivFeat.getState()|m_cSadFeat.getState());
        m_pwHodge.showDisplay(0, m_pwHodge.getVisibleComponent(0)||m_pwHodge.getVisibleGraph(0)||m_pwHodge.getVisibleFeat(0));
    } else if (source == m_cSadFeat) {
        // Bit 4 (saddles) affects both feature sets, so both computeFeatures variants run and both
        // displays are refreshed.
        if (m_cSadFeat.getState()) m_pwHodge.setDetectionFlags(m_pwHodge.getDetectionFlags()|4);
        else m_pwHodge.setDetectionFlags(m_pwHodge.getDetectionFlags()&~4);
        m_pwHodge.computeFeatures(false);
        m_pwHodge.computeFeatures(true);
        m_pwHodge.setVisibleFeat(0,m_cDivFeat.getState()|m_cSadFeat.getState());
        m_pwHodge.setVisibleFeat(1,m_cRotFeat.getState()|m_cSadFeat.getState());
        m_pwHodge.showDisplay(0, m_pwHodge.getVisibleComponent(0)||m_pwHodge.getVisibleGraph(0)||m_pwHodge.getVisibleFeat(0));
        m_pwHodge.showDisplay(1, m_pwHodge.getVisibleComponent(1)||m_pwHodge.getVisibleGraph(1)||m_pwHodge.getVisibleFeat(1));
    }
}
/**
 * The cast assumes the parent is a PwHodge; any other parent throws ClassCastException. An
 * inspector is added only for each parameter that is not null.
 */
public void setParent(PsUpdateIf ifParent) {
	super.setParent(ifParent);
    m_pwHodge = (PwHodge)ifParent;

	m_pDecomp.removeAll();
	if (m_pwHodge.m_selectedVF != null) 
		m_pDecomp.add(m_pwHodge.m_selectedVF.assureInspector("Info", "_IP"));
	if (m_pwHodge.m_offset != null) 
		m_pGraphControl.add(m_pwHodge.m_offset.assureInspector("Info", "_IP"));
	if (m_pwHodge.m_scale != null) 
		m_pGraphControl.add(m_pwHodge.m_scale.assureInspector("Info", "_IP"));
	if (m_pwHodge.m_scaleEmblem != null) 
		m_pIconControl.add(m_pwHodge.m_scaleEmblem.assureInspector("Info", "_IP"));
	// AWT setState does not fire item events, so copying the state here starts no decomposition.
	m_cBoundsU.setState(m_pwHodge.m_bZeroBoundsU);
	m_cBoundsV.setState(m_pwHodge.m_bZeroBoundsV);
	m_cAutoDecompose.setState(m_pwHodge.isEnabledAutoDecompose());
}
/**
 * Returns an info string that can be shown by the internal frame.
 * @return String
 */
public String getNotice() {
	return PsConfig.getMessage(54091);
}
/**
 * Returns dimension of dialog.
 * @return Dimension
 */
public Dimension getDialogSize() {
	// Fixed size of 400 by 550 pixels.
	return new Dimension(400, 550);
}
/**
 * Only an event that is the PwHodge itself refreshes this panel; every event is still passed to
 * the superclass.
 */
public boolean update(Object event) {

	if (m_pwHodge != null && event == m_pwHodge) {

        // insure correct enabling
        boolean enable = m_pwHodge.alreadyGotSomething();
        // The display and feature boxes, and the parameter inspectors below, are enabled only once
        // alreadyGotSomething reports a result.
        PsPanel.setEnabled(m_cRotFree, enable);
        PsPanel.setEnabled(m_cUGraph, enable);
        PsPanel.setEnabled(m_cDivFree, enable);
        PsPanel.setEnabled(m_cVGraph, enable);
        PsPanel.setEnabled(m_cHarmonic, enable);

        PsPanel.setEnabled(m_cRotFeat, enable);
        PsPanel.setEnabled(m_cDivFeat, enable);
        PsPanel.setEnabled(m_cSadFeat, enable);

        if (m_pwHodge != null) {
            if (m_pwHodge.m_offset != null) m_pwHodge.m_offset.setEnabled(enable);
            if (m_pwHodge.m_scale != null) m_pwHodge.m_scale.setEnabled(enable);
            if (m_pwHodge.m_scaleEmblem != null) m_pwHodge.m_scaleEmblem.setEnabled(enable);
        }

        // update state of stop button
        m_bMinimizing = m_pwHodge.isMinimizing();
        // Shows the stop label while minimizing, otherwise the decompose label the constructor set
        // initially.
        if (m_bMinimizing) m_cDecompose.setLabel(PsConfig.getMessage(54095));
        else m_cDecompose.setLabel(PsConfig.getMessage(54090));
    }

	return super.update(event);
}
/**
 * Each branch ends with update(m_pwHodge), which refreshes m_bMinimizing and the button label for
 * the next press.
 */
public void actionPerformed(ActionEvent e) {

    if (m_pwHodge == null) return;

	if (e.getSource() == m_cDecompose) {
        if (m_bMinimizing) {
            m_pwHodge.stop();
            m_pwHodge.update(m_pwHodge);
        } else { 
            m_pwHodge.decompose();
            m_pwHodge.update(m_pwHodge);
        }
	}
	else super.actionPerformed(e);
}


/**
 * The constructor calls this only when the class is exactly PwHodge_IP, so a subclass can finish
 * its own setup before calling init.
 */
public void init() {
   super.init();
}
}
