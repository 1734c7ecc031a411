/*
 * A panel for the histogram workshop, with a choice of quantity above a slot for the histogram's
 * own inspector panel. Choosing an item calls the workshop's setQuantity, which recomputes the
 * histogram. An update from the workshop moves the selection back to the workshop's quantity.
 */
package jvx.geom;

import java.awt.BorderLayout;
import java.awt.Choice;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/**
 * Panel of the histogram workshop: a choice of the quantity and the histogram's own panel.
 */
public class PwHistogram_IP extends PjWorkshop_IP implements ItemListener {

	protected PwHistogram m_pwHistogram;
	/** Choice of the quantity. */
	protected Choice m_cQuantity;
	/** Holds the panel of the histogram. */
	protected Panel m_pHistogram;

	public PwHistogram_IP() {
		super();
		setTitle(PsConfig.getMessage(true, 54000, "Histogram"));
		Panel p = new Panel(new BorderLayout());
		p.add(new Label(PsConfig.getMessage(true, 54000, "Quantity")), BorderLayout.WEST);
		m_cQuantity = new Choice();
		// Items are added in index order, so a selected index equals the matching quantity
		// constant of PwHistogram.
		for (int i = 0; i < PwHistogram.m_quantityName.length; i++)
			m_cQuantity.add(PwHistogram.m_quantityName[i]);
		m_cQuantity.addItemListener(this);
		p.add(m_cQuantity, BorderLayout.CENTER);
		add(p);
		m_pHistogram = new Panel(new BorderLayout());
		add(m_pHistogram);
		if (getClass() == PwHistogram_IP.class)
			init();
	}

	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The parent must be a PwHistogram, or this cast throws.
		m_pwHistogram = (PwHistogram)parent;
		// The slot is cleared first, so calling setParent again replaces the histogram panel
		// instead of adding a second one.
		m_pHistogram.removeAll();
		PsPanel panel = m_pwHistogram.getHistogram().newInspector("_IP");
		if (panel != null)
			m_pHistogram.add(panel, BorderLayout.CENTER);
		validate();
	}

	public void itemStateChanged(ItemEvent e) {
		if (m_pwHistogram != null && e.getSource() == m_cQuantity)
			m_pwHistogram.setQuantity(m_cQuantity.getSelectedIndex());
	}

	public boolean update(Object event) {
		if (m_pwHistogram != null && event == m_pwHistogram) {
			// This keeps the choice in step with a quantity set directly on the workshop rather
			// than through the choice.
			if (m_cQuantity.getSelectedIndex() != m_pwHistogram.getQuantity())
				m_cQuantity.select(m_pwHistogram.getQuantity());
			return true;
		}
		return super.update(event);
	}
}
