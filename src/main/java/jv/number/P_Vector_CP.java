package jv.number;

import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;

import jv.object.PsConfig;
import jv.object.PsDialog;
import jv.vecmath.P_Vector;

/**
 * Configuration dialog of a single vector, to edit its name, detail and URL.
 * The edits are taken into the vector when the dialog is closed with OK, which is user action 4.
 */
public class P_Vector_CP extends PsDialog {
	protected P_Vector		m_vector;
	protected TextField	m_tName;
	protected TextField	m_tDetail;
	protected TextField	m_tURL;

	public P_Vector_CP(P_Vector vector) {
		// A null vector gives an empty title and empty fields.
		super(PsConfig.getFrame(), vector == null ? "" : vector.getName(), true);
		m_vector = vector;
		// Only the exact class calls init here; subclasses call it once their own fields are
		// ready.
		if (getClass() == P_Vector_CP.class)
			init();
	}

	public void init() {
		super.init();
		setInsetSize(10);
		Panel content = new Panel(new GridLayout(3, 2));
		// Null values are shown as "", so OK writes "" back for them.
		m_tName = new TextField(m_vector == null ? "" : nonNull(m_vector.getName()), 20);
		m_tDetail = new TextField(m_vector == null ? "" : nonNull(m_vector.getDetail()), 20);
		m_tURL = new TextField(m_vector == null ? "" : nonNull(m_vector.getURL()), 20);
		content.add(new Label("Name"));
		content.add(m_tName);
		content.add(new Label("Detail"));
		content.add(m_tDetail);
		content.add(new Label("URL"));
		content.add(m_tURL);
		add(content);
		add(getBottomButtons(5));
		pack();
	}
	private static String nonNull(String s) {
		return s == null ? "" : s;
	}

	/** On OK the edits are taken into the vector, then the dialog closes. */
	public void actionPerformed(ActionEvent event) {
		// Cancel or a missing vector leaves it unchanged. The base class closes the dialog in
		// every case.
		if (event.getSource() == m_bOk && m_vector != null) {
			m_vector.setName(m_tName.getText());
			m_vector.setDetail(m_tDetail.getText());
			m_vector.setURL(m_tURL.getText());
		}
		super.actionPerformed(event);
	}
}
