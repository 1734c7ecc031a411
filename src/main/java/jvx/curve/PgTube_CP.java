/*
 * Lets a user switch color induction and the start and end arrows of a PgTube, and shows the
 * tube's discretization, thickness and arrow size controls. init builds the color checkbox and an
 * empty holder panel; setParent casts the parent to PgTube, refills that holder and creates the
 * arrow checkboxes only when the tube enables its arrow panel. Each checkbox change writes its
 * flag into the tube, recomputes the tube and calls its update. When update receives the tube, it
 * copies the tube's flags back into the checkboxes and enables or disables the panel to match the
 * tube.
 */
package jvx.curve;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.objectGui.PsMultiLineLabel;

/**
 * Control panel of a PgTube with options for colors and arrows.
 */

public class PgTube_CP extends PsPanel implements ItemListener  {
    
    protected       PgTube                  m_tube;
    protected       PsPanel                 m_pTube;
    protected		Button 					m_bReset;
    protected		Checkbox				m_cStartArrow, m_cEndArrow;
    protected       Checkbox				m_cInduceColors;

    /**
     * Constructor.
     */
    public PgTube_CP() {
        // init runs only for this exact class; subclasses call it after their own setup.
        if (getClass() == PgTube_CP.class)
            init();
    }
    /**
     * Handle checkbox events and recompute the tube.
     */
    public void itemStateChanged(ItemEvent e) {
        Object source=e.getSource();
        // Events arriving before setParent has supplied a tube are dropped, since there is nothing
        // to change.
        if ( (source == null) || (m_tube == null) ) {
            return;
        }
        if (source == m_cStartArrow) {
	        m_tube.setEnabledStartArrow(m_cStartArrow.getState());
	        // Setting the flag alone does not rebuild the geometry; computeTube regenerates it
	        // before update notifies the tube's listeners.
	        m_tube.computeTube();
            m_tube.update(m_tube);
	        return;
        }
        if (source == m_cEndArrow) {
	        m_tube.setEnabledEndArrow(m_cEndArrow.getState());
	        m_tube.computeTube();
            m_tube.update(m_tube);
	        return;
        }
        if (source == m_cInduceColors) {
            m_tube.setEnabledInduceColors(m_cInduceColors.getState());
            m_tube.computeTube();
            m_tube.update(m_tube);
	        return;
        }
    }
    /**
     * Specify parent.
     */
    public void setParent(PsUpdateIf parent) {
        super.setParent(parent);
        m_tube = (PgTube)parent;
        // Clearing the holder keeps a repeated setParent from stacking a second set of controls.
        m_pTube.removeAll();
        m_pTube.add(m_tube.getDiscr().getInfoPanel());
        m_pTube.add(m_tube.getThickness().getInfoPanel());
		if (m_tube.isEnabledArrowPanel()) {
		    // Info panel.
            PsPanel panel=new PsPanel();
		    panel.addTitle("Arrows");
		    // Each call makes new arrow checkboxes, so they stay null for a tube without an arrow
		    // panel.
		    m_cStartArrow = new Checkbox(PsConfig.getMessage(54034));
		    m_cEndArrow   = new Checkbox(PsConfig.getMessage(54295));
	        
	        m_cStartArrow.addItemListener(this);
	        m_cEndArrow.addItemListener(this);
	        
	        // Info panel.
	        Panel panel1=new Panel(new GridLayout(1, 3));
            panel.add(new PsMultiLineLabel(PsConfig.getMessage(54296)));
		    panel1.add(new Label(PsConfig.getMessage(54297)));
		    panel1.add(m_cStartArrow);
		    panel1.add(m_cEndArrow);
		    panel.add(panel1);    
		    panel.add(m_tube.getArrowThickness().getInfoPanel());
		    panel.add(m_tube.getArrowLength().getInfoPanel());
            m_pTube.add(panel);
		}
        validate();
    }
    /**
     * Receive update from other objects.
     */
    public boolean update(Object ev) {
        if (ev == m_tube) {
            // m_cInduceColors always exists after init, while the arrow boxes need a null check
            // because they may never have been built.
            PsPanel.setState(m_cInduceColors, m_tube.isEnabledInduceColors());
            if (m_cStartArrow != null) {
                PsPanel.setState(m_cStartArrow, m_tube.isEnabledStartArrow());
            }
            if (m_cEndArrow != null) {
                PsPanel.setState(m_cEndArrow, m_tube.isEnabledEndArrow());
            }
            PsPanel.setEnabled(this,m_tube.isEnabled());
            return true;
        }
        return super.update(ev);
    }
    /**
     * Initialize panel layout.
     */
    public void init() {
        super.init();
        setInsetSize(4);
        PsPanel panel = new PsPanel(new GridLayout(1, 2));
        panel.addTitle(PsConfig.getMessage(54005));
        m_cInduceColors = new Checkbox(PsConfig.getMessage(54345));
        m_cInduceColors.addItemListener(this);
        panel.add(m_cInduceColors);
        add(panel);
        m_pTube = new PsPanel();
        add(m_pTube);
    }
    /**
     * Enable or disable the local panel.
     */
    public void setEnabled(boolean flag) {
        super.setEnabled(flag);
        // The color checkbox always follows the flag; the arrow boxes depend on the tube's element
        // set.
        PsPanel.setEnabled(m_cInduceColors,flag);
        // Arrow checkboxes are only modified if the tube has no element set.
        if (m_tube.m_elementSet == null) {
			if (m_cStartArrow != null) {
				PsPanel.setEnabled(m_cStartArrow,flag);
	        }
			if (m_cEndArrow != null) {
				PsPanel.setEnabled(m_cEndArrow,flag);
	        }
		}
    }
}
