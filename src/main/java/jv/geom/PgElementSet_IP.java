package jv.geom;

import java.awt.Label;

import jv.number.PiArray_IP;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * Info panel of element sets: the panel of point sets, and the number of elements
 * with a table of their vertex indices which can be edited.
 */
public class PgElementSet_IP extends PgPointSet_IP {
	/** Labels of the columns of element tables. */
	protected static final String []	ELEMENT_HEADER = {"0", "1", "2", "3", "4", "5", "6", "7"};

	protected PgElementSet	m_elementSet;
	protected Label		m_lNumElements;
	protected PiArray_IP	m_elementPanel;

	public PgElementSet_IP() {
		super();
		// init runs here only for an instance of exactly this class. A subclass constructor does
		// not get it here, so init is not run twice.
		if (getClass() == PgElementSet_IP.class)
			init();
	}

	public void init() {
		super.init();
		m_lNumElements = new Label();
		add(m_lNumElements);
		// m_visibleVectors is already 5 here, because the field initializers of PgPointSet_IP run
		// before its constructor. The element table shows that many rows and four index columns at
		// a time.
		m_elementPanel = new PiArray_IP(m_visibleVectors, 4);
		m_elementPanel.setParent(this);
		add(m_elementPanel);
	}

	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// Throws ClassCastException if the parent is not a PgElementSet.
		m_elementSet = (PgElementSet)parent;
	}

	public boolean update(Object event) {
		if (m_elementSet != null && event == m_elementSet) {
			PsPanel.setText(m_lNumElements, "Elements: "+m_elementSet.getNumElements());
			if (m_elementSet.getElements() != null)
				m_elementPanel.setVector(m_elementSet.getElements(), ELEMENT_HEADER,
										m_elementSet.getNumElements(), m_elementSet.getDimOfElements());
			return super.update(event);
		} else if (event == m_elementPanel) {
			// An edited index table changed the elements, so the element set is updated with
			// itself as event.
			m_elementSet.update(m_elementSet);
			return true;
		}
		return super.update(event);
	}
}
