package jv.geom;

import java.awt.Label;

import jv.number.PdArray_IP;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.project.PgGeometry_IP;

/**
 * Info panel of point sets: name and title, the number of vertices and their dimension,
 * and a table of the vertex coordinates which can be edited.
 */
public class PgPointSet_IP extends PgGeometry_IP {
	/** Labels of the coordinate columns of vertex tables. */
	public static String []	m_header = {"x", "y", "z", "w", "u", "v", "s", "t"};

	protected PgPointSet		m_pointSet;
	protected Label			m_lNumVertices;
	protected PdArray_IP		m_vertexPanel;
	protected int				m_visibleVectors = 5;
	protected int				m_visibleDim = 3;

	public PgPointSet_IP() {
		super();
		// init runs here only for an instance of exactly this class. Subclass constructors do not
		// get it here, so the panel is not built twice.
		if (getClass() == PgPointSet_IP.class)
			init();
	}

	public void init() {
		super.init();
		m_lNumVertices = new Label();
		add(m_lNumVertices);
		// The vertex table shows 5 rows and 3 coordinate columns at a time; more rows or columns
		// are not visible at once.
		m_vertexPanel = new PdArray_IP(m_visibleVectors, m_visibleDim);
		m_vertexPanel.setParent(this);
		add(m_vertexPanel);
	}

	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// Throws ClassCastException if the parent is not a PgPointSet.
		m_pointSet = (PgPointSet)parent;
	}

	public boolean update(Object event) {
		if (m_pointSet != null && event == m_pointSet) {
			PsPanel.setText(m_lNumVertices, "Vertices: "+m_pointSet.getNumVertices()
								+", dimension: "+m_pointSet.getDimOfVertices());
			// Without a vertex array only the label changes, and the table keeps its previous
			// content.
			if (m_pointSet.getVertices() != null)
				m_vertexPanel.setVector(m_pointSet.getVertices(), m_header,
										m_pointSet.getNumVertices(), m_pointSet.getDimOfVertices());
			// Passed on so that the geometry panel also updates its part, e.g. name and title.
			return super.update(event);
		} else if (event == m_vertexPanel) {
			// Edited coordinates changed the vertices, the point set is redrawn.
			m_pointSet.update(m_pointSet);
			return true;
		}
		return super.update(event);
	}
}
