package jv.project;

import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * Info panel of geometries, found by name for geometries which have no info panel of their own.
 * Shows the name and title of the geometry, both editable.
 */
public class PgGeometry_IP extends PsPanel implements ActionListener {
	protected PgGeometry	m_geometry;
	protected TextField	m_tName;
	protected TextField	m_tTitle;

	public PgGeometry_IP() {
		super();
		// Only this exact class runs init in the constructor. Subclasses call it themselves, so
		// init does not run twice or before their own fields are set.
		if (getClass() == PgGeometry_IP.class)
			init();
	}

	public void init() {
		super.init();
		// The title stays empty until update supplies the geometry name.
		addTitle("");
		Panel p = new Panel(new GridLayout(2, 2));
		p.add(new Label(PsConfig.getMessage(24052)));
		m_tName = new TextField("", 7);
		m_tName.addActionListener(this);
		p.add(m_tName);
		p.add(new Label("Title"));
		m_tTitle = new TextField("", 7);
		m_tTitle.addActionListener(this);
		p.add(m_tTitle);
		add(p);
	}

	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The cast throws if the parent is not a PgGeometry.
		m_geometry = (PgGeometry)parent;
	}

	public boolean update(Object event) {
		// Only an event from its own geometry refreshes the fields; other events go to the
		// superclass.
		if (m_geometry != null && event == m_geometry) {
			setTitle(m_geometry.getName());
			setText(m_tName, m_geometry.getName());
			setText(m_tTitle, m_geometry.getTitle());
			return true;
		}
		return super.update(event);
	}

	/** Take an edited name or title into the geometry. */
	public void actionPerformed(ActionEvent event) {
		if (m_geometry == null)
			return;
		Object source = event.getSource();
		if (source == m_tName)
			m_geometry.setName(m_tName.getText());
		else if (source == m_tTitle)
			m_geometry.setTitle(m_tTitle.getText());
		else
			return;
		// Reached only after the name or title field was edited; any other source returns above.
		m_geometry.update(m_geometry);
	}
}
