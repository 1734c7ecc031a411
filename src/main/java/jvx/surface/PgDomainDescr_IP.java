/*
 * Inspector panel for a PgDomainDescr. init builds two line checkboxes, a six-row grid for
 * parameter inspectors and a reset button. setParent fills the grid with inspectors for the four
 * bounds and two line counts. Clicks and resets are passed to the descriptor, and update copies
 * its show-line states back onto the checkboxes.
 */
package jvx.surface;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * This class is the panel for the class PgDomainDescr.
 */

public class PgDomainDescr_IP extends PsPanel 
		implements ActionListener, ItemListener {
	/**
	 * Set by setParent. Every handler returns early while it is null.
	 */
	protected PgDomainDescr m_descr;

	protected Checkbox m_cULink, m_cVLink;
	protected Panel m_pBounds;
	protected Label m_lULines;
	protected TextField m_tULines;
	protected Label m_lVLines;
	protected TextField m_tVLines;
	protected Button m_bReset;

	/**
	 * Only the exact class calls init here, so a subclass must call init itself before setParent,
	 * since setParent uses m_pBounds.
	 */
	public PgDomainDescr_IP() {
		if (getClass() == jvx.surface.PgDomainDescr_IP.class)
			init();
	}

	public void itemStateChanged(ItemEvent event) {
		if (m_descr == null)
			return;
		Object source = event.getSource();
		if (source == m_cULink) { // Link Label
			m_descr.showULine(m_cULink.getState());
			// m_descr matches none of the descriptor's own parameters, so its update passes the
			// event on to PsObject.update.
			m_descr.update(m_descr);
			return;
		}
		if (source == m_cVLink) { // Link Label
			m_descr.showVLine(m_cVLink.getState());
			m_descr.update(m_descr);
			return;
		}
	}

	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The cast fails for any other parent type. The grid is emptied first, so a repeated
		// setParent does not duplicate inspectors.
		m_descr = (PgDomainDescr) parent;
		// Delete any old subwidgets.
		m_pBounds.removeAll();
		// Add subwidgets.
		m_pBounds.add(m_descr.m_uMin.newInspector("_IP"));
		m_pBounds.add(m_descr.m_uMax.newInspector("_IP"));
		m_pBounds.add(m_descr.m_vMin.newInspector("_IP"));
		m_pBounds.add(m_descr.m_vMax.newInspector("_IP"));

		m_pBounds.add(m_descr.m_numULines.newInspector("_IP"));
		m_pBounds.add(m_descr.m_numVLines.newInspector("_IP"));
	}

	public boolean update(Object event) {
		if (m_descr == null) {
			PsDebug.warning("missing domain");
			return true;
		}
		if (event == m_descr) {
			// The checkboxes need this sync because show states also change without a click, such
			// as through the reset.
			setState(m_cULink, m_descr.isShowingULine());
			setState(m_cVLink, m_descr.isShowingVLine());
			return true;
		}
		return super.update(event);
	}

	/**
 * Handle action messages.
 */
public void actionPerformed(ActionEvent e) {
		if (m_descr == null)
			return;
		if (e.getSource() == m_bReset) {
			// init ends with showULine(false) and showVLine(false), so update(m_descr) then clears
			// both checkboxes, and m_descr.update(null) passes the reset on.
			m_descr.init(); // Reset domain to default values
			update(m_descr);
			m_descr.update(null);
		}
	}

	public void init() {
		super.init();
		setInsetSize(2);
		Container panel = new Panel(new GridLayout(1, 2));
		add(panel);

		m_cULink = new Checkbox(PsConfig.getMessage(51071));
		m_cULink.addItemListener(this);
		panel.add(m_cULink);
		m_cVLink = new Checkbox(PsConfig.getMessage(51072));
		m_cVLink.addItemListener(this);
		panel.add(m_cVLink);

		// Create panel to hold parameters.
		m_pBounds = new Panel(new GridLayout(6, 1));
		add(m_pBounds);

		// ****** Reset Button ******
		Container buttons = new Panel(new FlowLayout(FlowLayout.CENTER));
		m_bReset = new Button(PsConfig.getMessage(54015));
		m_bReset.addActionListener(this);
		buttons.add(m_bReset);
		add(buttons);
	}
}
