package drarovik;

import java.awt.BorderLayout;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.project.PjProject_IP;

/**
 *  Interactive panel for the <I> DraroVik </I> project.
 */
public class PjDraroVik_IP extends PjProject_IP {

	protected PjDraroVik m_pjDraroVik;
	protected PsPanel m_pProb;

	/**
	 *  Constructs an interactive panel for a DraroVik project.
	 */
	public PjDraroVik_IP() {

		// Only the exact class calls init here; a subclass must call it itself after its own
		// construction.
		if (getClass() == PjDraroVik_IP.class)
			init();
	}

	/**
	 *  Sets a new project as parent (Overrides PsUpdateIf).
	 *
	 * @param parent a pointer to the event source <CODE>PjDraroVik</CODE>
	 */
	public void setParent(PsUpdateIf parent) {

		super.setParent(parent);

		// Parent must be a PjDraroVik; any other type fails this cast.
		m_pjDraroVik = (PjDraroVik)parent;
		// The function panel is rebuilt each time a parent is set, replacing the panel for any
		// earlier project.
		m_pProb.removeAll();
		m_pProb.setLayout(new BorderLayout());
		m_pjDraroVik.m_func_IP = new PuFunk_IP(m_pjDraroVik,m_pjDraroVik.m_func);
		m_pProb.add(m_pjDraroVik.m_func_IP);
		validate();
	}


	/**
	 *  Updates the interactive panel according to events (Overrides PsUpdateIf.)
	 *
	 * @param event source from which the update request was sent.
	 * @return true if the update was handled
	 */
	public boolean update(Object event) {
		// Updates coming from the own project are absorbed here and not passed on to the
		// superclass.
		if (event == m_pjDraroVik)
			return true;
		return super.update(event);
	}

	/**
	 *  Initializes an interactive panel for a DraroVik project.
	 */
	public void init() {
		super.init();
		m_pProb = new PsPanel();
		add(m_pProb);
	}
}
