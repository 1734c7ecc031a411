package jv.project;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * Base class of info panels of projects. The project is the parent of the panel.
 */
public class PjProject_IP extends PsPanel {
	/** Project shown by this panel. */
	protected PjProject		m_project;

	public PjProject_IP() {
		super();
		// Only this exact class runs init in the constructor, and subclasses call it themselves.
		if (getClass() == PjProject_IP.class)
			init();
	}

	/** Set the project of this panel. */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The parent must be a PjProject, otherwise the cast throws.
		m_project = (PjProject)parent;
	}

	/** Update the panel, an event of the project is accepted as handled. */
	public boolean update(Object event) {
		// A null event never counts as handled, even when no project is set.
		if (event != null && event == m_project)
			return true;
		return super.update(event);
	}
}
