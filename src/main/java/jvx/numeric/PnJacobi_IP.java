package jvx.numeric;

import java.awt.Checkbox;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
* Property Panel for PnJacobi class.
*/

public class PnJacobi_IP extends PsPanel implements ItemListener  {
	protected PnJacobi m_jacobi;
	protected Checkbox m_cDoublePrecision;

	/**
	* constructor for PnJacobi_IP
	*/
	public PnJacobi_IP() {
		super();
		if (getClass() == PnJacobi_IP.class) {
			init();
		}
	}

	/**
	 * Passes the checkbox state to the solver and then makes it broadcast an update.
	 */
	public void itemStateChanged(ItemEvent ie) {
		if (m_jacobi == null) return;
		Object obj = ie.getSource();
		if (obj == null) return;
		if (obj == m_cDoublePrecision) {
			m_jacobi.setDoublePrecision(m_cDoublePrecision.getState());
			m_jacobi.update(m_jacobi);
		}
	}

	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The parent must be a PnJacobi; any other type throws ClassCastException.
		m_jacobi = (PnJacobi)parent;
	}

	/**
	* Updates the info in the property panel when source makes an update.
	* @param source PsObject which causes the update.
	* @return boolean indicating whether the info from source has been accepted.
	*/
	public boolean update(Object source) {
		if (m_jacobi == null) {
			// Before a parent is set there is nothing to show, so the update is accepted without
			// changes.
			return true; // not initialised yet
		}
		if (m_jacobi == source) {
			setState(m_cDoublePrecision, m_jacobi.isDoublePrecision());
		}
		return super.update(source);
	}

	public void init() {
		super.init();
		m_cDoublePrecision = new Checkbox(PsConfig.getMessage(54292));
		m_cDoublePrecision.addItemListener(this);
		add(m_cDoublePrecision);
	}
}
