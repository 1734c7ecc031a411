package jvx.geom;

import java.awt.List;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/**
 * Platonic solids info panel.
 */

public class PwPlatonic_IP
	extends PjWorkshop_IP
	implements ItemListener {

/*
 * Variables
 */

	/**
	 * Workshop parent.
	 */
	protected PwPlatonic m_pwPlatonic;

	/**
	 * Choice of solids.
	 */
	protected List m_lSolid;

    /**
     * Default constructor.
    **/
    public PwPlatonic_IP() {
		setTitle(PsConfig.getMessage(54135));

	// build list of types.
		m_lSolid = new List(8, false);
		m_lSolid.addItemListener(this);
		add(m_lSolid);

		// The list is built before init() so a subclass constructor still finds it, while init()
		// runs only for the exact class.
		if (getClass() == PwPlatonic_IP.class)
			init();
    }

	/**
	 * Select a solid to be the current one.
	 */
	public void itemStateChanged(ItemEvent e) {
		Object source = e.getSource();
		int i;

		if (source == m_lSolid) {
			i = m_lSolid.getSelectedIndex();
			// The list index is passed on as the solid type, so the list order must match
			// PwPlatonic.m_solidName.
			m_pwPlatonic.setSolidType(i);
		// compute new edges, vertices and faces.
			m_pwPlatonic.compute();
		// get geom of the workshop to show its data.
			m_pwPlatonic.update(null);
		}
	}

	/**
	 * Set parent workshop.
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
	// keep workshop to work with
		m_pwPlatonic = (PwPlatonic) parent;
	
	// build list of types.
		m_lSolid.removeAll();
		// Items are cleared first so that setting the parent again does not list the names twice.
		for (int i=0; i<PwPlatonic.m_solidName.length; i++)
			m_lSolid.add(PwPlatonic.m_solidName[i]);
	}

	/**
	 * Provide some notice about this info panel.
	 */
	public String getNotice() {
		String devInfo = PsConfig.getMessage(58032);
		String infoLong = PsConfig.getMessage(51010);
		String infoHTML = PsConfig.getMessage(58033);
		return devInfo+infoLong+infoHTML;
	}


	/**
	 * On change sent by parent select its current solid in the list.
	**/
	public boolean update(Object event) {
		if (event == m_pwPlatonic) {
			int index	= m_pwPlatonic.getSolidType();
			// Selecting only on a difference keeps the list from being reset when it already shows
			// the workshop's solid.
			if (index != m_lSolid.getSelectedIndex())
				m_lSolid.select(index);
			// An event from the parent is fully handled here and is not passed to the superclass.
			return true;
		} else
			return super.update(event);
	}

    public void init() {
		super.init();
    }

}
