/*
 * Inspector panel that drives a PwMatching workshop. One pair of checkboxes chooses whether inner
 * elements are matched first and whether the boundary is matched afterwards. A radio group picks
 * the pre-matching strategy, and two buttons start either the matching or the quadrangulation.
 * setParent must run before any event arrives, because every handler dereferences m_pwMatching.
 * Radio selections are pushed to the workshop as they happen, while the Match button reads the
 * checkbox states at click time to decide which workshop calls to make.
 */
package jvx.geom;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/**
 * Interactive panel for the workshop of jvx.geom.PwMatching.
 * @see	jvx.geom.PwMatching
 */
public class PwMatching_IP extends PjWorkshop_IP 
	implements ActionListener, ItemListener {


    /**
     * Reference to the workshop.
     */
	PwMatching m_pwMatching;

    // Graphics Components.
	Checkbox	m_cGreedyMatching;
	Checkbox	m_cNoMatching;
	Checkbox	m_cDijkstraMatching;
	Checkbox	m_cConservativeMatching;
	Button	m_bMatch;
	/**
	 * When checked, Match runs matchAllInner first; it also keeps m_cMatchBoundary enabled.
	 */
	Checkbox	m_cSingleToBoundary;
	Checkbox	m_cMatchBoundary;
	Button	m_bQuadrangulate;

	/**
	 * Define which buttons the inspector dialog gets.
	 */
	protected int getDialogButtons() {
		return super.getDialogButtons() | 8;
	}

	/** 
	 * Construct the inspector panel and initialize the components.
	 */
	public PwMatching_IP() {
		// init() runs only when the runtime class is exactly PwMatching_IP; for a subclass the
		// comparison fails and init is skipped here. Because && binds tighter than ||, the Class
		// object is looked up by name only while pwMatchingIPClass is still null, and is cached
		// there afterwards.
		if(getClass()==pwMatchingIPClass || 
			pwMatchingIPClass==null && 
			getClass() == (pwMatchingIPClass=loadClass("jvx.geom.PwMatching_IP"))) {
			init();
		}
	}
	
	/**
	 * Handle item events.
	 * @param  e	Event to occur.
	 */
	public void itemStateChanged(ItemEvent e) {
		Object source = e.getSource();
		if(source == m_cGreedyMatching) {
			// Only a checked state sets the pre-matching; an event reporting false changes
			// nothing.
			if(m_cGreedyMatching.getState()) {
				m_pwMatching.setPreMatching(PwMatching.GREEDY); // greedy
				return;
			}
		} else if(source == m_cDijkstraMatching) {
			if(m_cDijkstraMatching.getState()) {
				m_pwMatching.setPreMatching(PwMatching.DIJKSTRA); // Dijkstra
				return;
			}
		} else if(source == m_cConservativeMatching) {
			if(m_cConservativeMatching.getState()) {
				m_pwMatching.setPreMatching(PwMatching.CONSERVATIVE); // conservative
				return;
			}
		} else if(source == m_cNoMatching) {
			if(m_cNoMatching.getState()) {
				m_pwMatching.setPreMatching(PwMatching.NONE); // no pre-matching
				return;
			}
		} else if(source == m_cSingleToBoundary) {
			// m_cMatchBoundary is read only in the branch of actionPerformed where this box is
			// checked, so it is greyed out otherwise. Events from m_cMatchBoundary itself match no
			// branch and do nothing.
			if(m_cSingleToBoundary.getState()) {
				m_cMatchBoundary.setEnabled(true);
			} else {
				m_cMatchBoundary.setEnabled(false);
			}
			return;
		}
	}

	/**
	 * Set the parent workshop.
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The cast throws ClassCastException unless the parent is a PwMatching; all handlers rely
		// on this field.
		m_pwMatching = (PwMatching)parent;
	}

	/**
	 * Get String for notice field.
	 * @return		Returns default notice.
	 */
	public String getNotice() {
		return PsConfig.getMessage(58088);
	}

	/**
	 * Get the Inspector's size.
	 * @return		Inspector's size.
	 */
	public Dimension getDialogSize() {
		return new Dimension(400, 400);
	}

	/**
	 * Reaction on action events.
	 * @param  e	Event to occur.
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if(source == m_bMatch) {
			Color button = m_bMatch.getBackground();
			// Matching requires elements of dimension 3; otherwise it warns and returns before the
			// button colour is touched.
			if(m_pwMatching.m_elementSet.getDimOfElements()!=3) {
				PsDebug.warning("Geometry is not triangulated.");
				return;
			}
			// The button shows red while the matching runs and gets its saved colour back at the
			// end.
			m_bMatch.setBackground(Color.red);
		if(m_cSingleToBoundary.getState() == false) { 
			// just start matching algorithm
			m_pwMatching.match();
		} else {
			// With the box checked, inner elements are matched first, and the boundary pass below
			// is optional.
			m_pwMatching.matchAllInner();
			if(m_cMatchBoundary.getState() == true) {
				// first match with conservative pre-matching.
				m_pwMatching.setPreMatching(PwMatching.CONSERVATIVE);
				m_pwMatching.match();
				// then restore the pre-matching chosen in the panel
				if(m_cGreedyMatching.getState() == true) {
					m_pwMatching.setPreMatching(PwMatching.GREEDY);
				} else if(m_cDijkstraMatching.getState() == true) {
					m_pwMatching.setPreMatching(PwMatching.DIJKSTRA);
				} else if(m_cConservativeMatching.getState() == true) {
					m_pwMatching.setPreMatching(PwMatching.CONSERVATIVE);
				} else {
					m_pwMatching.setPreMatching(PwMatching.NONE);
				}
			}
		}

			m_bMatch.setBackground(button);
			return;
		} else if(source == m_bQuadrangulate) {
			m_pwMatching.makeQuadrangulation();
			return;
		}
		// Events from any other source go to the superclass handler.
		super.actionPerformed(e);
	}

	private static Class pwMatchingIPClass;
	private static Class loadClass(String s) {
		try {
			return Class.forName(s);
		} catch(ClassNotFoundException e) {
			// The checked exception is rethrown as an Error, so the constructor needs no throws
			// clause.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
	/**
	 * Initialize all graphics components.
	 */
	public void init() {
		super.init();
		setTitle(PsConfig.getMessage(54441));

		// Checkboxes and radio buttons.
		PsPanel panelCheck = new PsPanel(new GridLayout(1,2));
		// Starts checked, so the inner-first path is the default and m_cMatchBoundary starts
		// enabled.
		m_cSingleToBoundary = new Checkbox(PsConfig.getMessage(54442), true);
		m_cSingleToBoundary.addItemListener(this);
		panelCheck.add(m_cSingleToBoundary); 
		m_cMatchBoundary = new Checkbox(PsConfig.getMessage(54443), false);
		panelCheck.add(m_cMatchBoundary); 
		m_cMatchBoundary.addItemListener(this);
		add(panelCheck);
		
		add(new Label(PsConfig.getMessage(58087))); // choose matching algo
		PsPanel panelStyle = new PsPanel(new GridLayout(2,2));
		CheckboxGroup group = new CheckboxGroup();
		m_cGreedyMatching = new Checkbox(PsConfig.getMessage(54444), group, false);
		m_cGreedyMatching.addItemListener(this);
		panelStyle.add(m_cGreedyMatching);
		m_cNoMatching = new Checkbox(PsConfig.getMessage(54445), group, false);
		m_cNoMatching.addItemListener(this);
		panelStyle.add(m_cNoMatching);
		m_cDijkstraMatching = new Checkbox(PsConfig.getMessage(54446), group, false);
		m_cDijkstraMatching.addItemListener(this);
		panelStyle.add(m_cDijkstraMatching);
		// Conservative is the radio button selected initially.
		m_cConservativeMatching = new Checkbox(PsConfig.getMessage(54447), group, true);
		m_cConservativeMatching.addItemListener(this);
		panelStyle.add(m_cConservativeMatching);
		add(panelStyle);
		PsPanel panelCommands = new PsPanel();
		panelCommands.setLayout(new FlowLayout());
	
		m_bMatch = new Button(PsConfig.getMessage(54448));
		m_bMatch.addActionListener(this);
		panelCommands.add(m_bMatch);
		m_bQuadrangulate = new Button(PsConfig.getMessage(54449));
		m_bQuadrangulate.addActionListener(this);
		panelCommands.add(m_bQuadrangulate);
		
		add(panelCommands);
	}
}
