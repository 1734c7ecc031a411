/*
 * Shows the boundary count, boundary edge count and two display flags of an element set, and lets
 * the user toggle those flags. setParent() binds the panel to its element set. update() copies the
 * counts and flags into the read-only fields and checkboxes. itemStateChanged() writes a checkbox
 * state back to the element set and then calls its update().
 */
package jv.geom;

import java.awt.Checkbox;
import java.awt.GridLayout;
import java.awt.TextField;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * Boundary panel of an element set, shown by the Inspector menu of the control window: the number
 * of boundaries and boundary edges, and whether boundaries and tagged boundaries are shown.
 */
public class PgElementSet_BP extends PsPanel implements ItemListener {

	protected PgElementSet	m_elementSet;
	protected TextField		m_tNumBoundaries, m_tNumEdges;
	protected Checkbox		m_cShow, m_cShowTagged;

	public PgElementSet_BP() {
		super();
		// Only an exact instance calls init() here, so a subclass can call it itself once its own
		// constructor has run.
		if (getClass() == PgElementSet_BP.class)
			init();
	}

	public void init() {
		super.init();
		addTitle(PsConfig.getMessage(21203));
		m_tNumBoundaries = addTextField(PsConfig.getMessage(true, 21000, "Boundaries"), 5);
		m_tNumBoundaries.setEditable(false);
		m_tNumEdges = addTextField(PsConfig.getMessage(true, 21000, "Boundary Edges"), 5);
		m_tNumEdges.setEditable(false);
		PsPanel panel = new PsPanel(new GridLayout(1, 2));
		m_cShow = new Checkbox(PsConfig.getMessage(true, 21000, "Show Boundaries"));
		m_cShow.addItemListener(this);
		panel.add(m_cShow);
		m_cShowTagged = new Checkbox(PsConfig.getMessage(true, 21000, "Show Tagged Boundaries"));
		m_cShowTagged.addItemListener(this);
		panel.add(m_cShowTagged);
		add(panel);
	}

	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The cast requires the parent to be a PgElementSet; any other parent throws
		// ClassCastException.
		m_elementSet = (PgElementSet)parent;
	}

	public boolean update(Object event) {
		if (m_elementSet == null) {
			PsDebug.warning("missing element set");
			return false;
		}
		// Fields are refreshed only when the event is the bound element set itself; other events
		// go to the superclass.
		if (event == m_elementSet) {
			setText(m_tNumBoundaries, String.valueOf(m_elementSet.getNumBoundaries()));
			setText(m_tNumEdges, String.valueOf(m_elementSet.getNumBoundaryEdges()));
			setState(m_cShow, m_elementSet.isShowingBoundaries());
			setState(m_cShowTagged, m_elementSet.isShowingTaggedBoundaries());
			return true;
		}
		return super.update(event);
	}

	public void itemStateChanged(ItemEvent e) {
		Object source = e.getSource();
		if (source == m_cShow)
			m_elementSet.showBoundaries(m_cShow.getState());
		else if (source == m_cShowTagged)
			m_elementSet.showTaggedBoundaries(m_cShowTagged.getState());
		else
			return;
		// Reached only for the two checkboxes, since any other source returns above.
		m_elementSet.update(m_elementSet);
	}
}
