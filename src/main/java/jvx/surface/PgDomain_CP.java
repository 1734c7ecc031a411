/*
 * Control panel for a PgDomain. init builds a titled radio group that chooses rectangular or polar
 * type, and setParent adds the inspector of the domain's descriptor below it when there is one.
 * Selecting a button sets the domain type and then calls the domain's update with this panel as
 * the event. Calling update with the domain itself refreshes the title and both radio states from
 * the domain.
 */
package jvx.surface;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * This class is the panel for the class PgDomain.
 */

public class PgDomain_CP extends PsPanel implements ItemListener {
	protected PgDomain m_domain;
	protected PsPanel m_pDomainType;
	// ****** Type ******
	protected Checkbox m_cRect, m_cPolar;

	/**
 * Constructor.
 */
public PgDomain_CP() {
		if (getClass() == jvx.surface.PgDomain_CP.class)
			init();
	}

	/**
 * Handle item messages.
 */
public void itemStateChanged(ItemEvent event) {
		Object source = event.getSource(); // Sort out type buttons
		if (source == m_cRect) {
			m_domain.setDomainType(PgDomain.DOMAIN_RECTANGULAR);
		} else if (source == m_cPolar) {
			m_domain.setDomainType(PgDomain.DOMAIN_POLAR);
		}
		m_domain.update(this);
	}

	/**
 * Set parent.
 */
public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_domain = (PgDomain) parent;

		// ****** Domain ******
		if (m_domain.m_descr != null) {
			add(m_domain.m_descr.newInspector("_IP"));
		}
	}

	/**
 * Update.
 */
public boolean update(Object event) {
		if (m_domain == null) {
			PsDebug.warning("missing domain");
			return true;
		}
		if (event == m_domain) {
			// The title is rebuilt on each update, so a renamed domain shows its new name.
			setTitle(PsConfig.getMessage(51054) + " " + m_domain.getName());
			// Both boxes are set, because the group ignores clearing its selected box.
			setState(m_cRect, m_domain.getDomainType() == PgDomain.DOMAIN_RECTANGULAR);
			setState(m_cPolar, m_domain.getDomainType() == PgDomain.DOMAIN_POLAR);
			return true;
		}
		return super.update(event);
	}

	/**
 * Initialize the parameters.
 */
public void init() {
		super.init();
		setInsetSize(4);
		addTitle("");

		// ****** Domain Type ******
		m_pDomainType = new PsPanel(new GridLayout(1, 2));
		m_pDomainType.addSubTitle(PsConfig.getMessage(true, 50000, "Type"));
		Container pType = new Panel(new GridLayout(1, 2));
		CheckboxGroup group = new CheckboxGroup();
		// Rect starts selected, and the group keeps at most one of the two boxes selected.
		m_cRect = new Checkbox(PsConfig.getMessage(true, 50000, "Rect"), group,
				true);
		m_cRect.addItemListener(this);
		pType.add(m_cRect);
		m_cPolar = new Checkbox(PsConfig.getMessage(true, 50000, "Polar"),
				group, false);
		m_cPolar.addItemListener(this);
		pType.add(m_cPolar);
		m_pDomainType.add(pType);

		add(m_pDomainType);
	}
}
