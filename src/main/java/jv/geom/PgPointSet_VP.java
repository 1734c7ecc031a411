package jv.geom;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * Vector panel of a point set, shown by the Inspector menu of the control window: a choice of the
 * vector fields of the point set, whether they are shown, and the info panel of the selected field.
 */
public class PgPointSet_VP extends PsPanel implements ItemListener {

	protected PgPointSet	m_pointSet;
	protected Choice		m_cField;
	protected Checkbox		m_cShow;
	/** Holds the info panel of the selected vector field. */
	protected PsPanel		m_pField;
	protected PgVectorField	m_shownField;

	public PgPointSet_VP() {
		super();
		if (getClass() == PgPointSet_VP.class)
			init();
	}

	public void init() {
		super.init();
		addTitle(PsConfig.getMessage(21158));
		PsPanel panel = new PsPanel(new GridLayout(1, 2));
		m_cField = new Choice();
		m_cField.addItemListener(this);
		panel.add(m_cField);
		m_cShow = new Checkbox(PsConfig.getMessage(true, 21000, "Show Vector Fields"));
		m_cShow.addItemListener(this);
		panel.add(m_cShow);
		add(panel);
		m_pField = new PsPanel();
		add(m_pField);
	}

	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_pointSet = (PgPointSet)parent;
	}

	public boolean update(Object event) {
		// Without a parent no event can be handled, so nothing is passed to the superclass either.
		if (m_pointSet == null) {
			PsDebug.warning("missing point set");
			return false;
		}
		if (event == m_pointSet) {
			int num = m_pointSet.getNumVectorFields();
			// The choice is rebuilt on every update in field order, so item i always names vector
			// field i. Both selecting below and itemStateChanged rely on this.
			m_cField.removeAll();
			for (int i=0; i<num; i++)
				m_cField.add(m_pointSet.getVectorField(i).getName());
			PgVectorField field = m_pointSet.getSelectedVectorField();
			if (field != null)
				m_cField.select(m_pointSet.getIndexOfVectorField(field));
			// setState is used so that reflecting the model does not trigger itemStateChanged,
			// which would start another update.
			setState(m_cShow, m_pointSet.isShowingVectorFields());
			showField(field);
			return true;
		}
		return super.update(event);
	}

	/** Put the info panel of the given vector field below the choice. */
	private void showField(PgVectorField field) {
		// Same field (also both null): the panel is kept, and removing, re-adding and relayout on
		// every update is avoided.
		if (field == m_shownField)
			return;
		m_shownField = field;
		m_pField.removeAll();
		if (field != null)
			m_pField.add(field.getInfoPanel());
		validate();
	}

	public void itemStateChanged(ItemEvent e) {
		Object source = e.getSource();
		if (source == m_cField) {
			// The choice index equals the field index because update fills the choice in field
			// order.
			PgVectorField field = m_pointSet.getVectorField(m_cField.getSelectedIndex());
			m_pointSet.selectVectorField(field);
			showField(field);
		} else if (source == m_cShow) {
			m_pointSet.showVectorFields(m_cShow.getState());
		} else
			return;
		// Both handled sources end in one update of the point set. Item events from other sources
		// return above without it.
		m_pointSet.update(m_pointSet);
	}
}
