package jv.rsrc;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * Info panel to edit the description of a geometry. The edits are taken into the
 * description only by accept(), e.g. when the dialog holding the panel is confirmed.
 */
public class PsGeometryInfo_IP extends PsPanel {
	protected PsGeometryInfo	m_geometryInfo;
	protected TextField		m_tAbstract;
	protected TextField		m_tKeywords;
	protected TextField		m_tMsc2000;
	protected TextField		m_tSoftware;
	protected TextArea			m_tDetail;

	public PsGeometryInfo_IP() {
		super();
		// Only the exact class initializes here. Subclasses call init() themselves.
		if (getClass() == PsGeometryInfo_IP.class)
			init();
	}

	public void init() {
		super.init();
		addTitle("Geometry Description");
		Panel fields = new Panel(new GridLayout(4, 2));
		m_tAbstract = new TextField();
		m_tKeywords = new TextField();
		m_tMsc2000 = new TextField();
		m_tSoftware = new TextField();
		fields.add(new Label("Abstract"));
		fields.add(m_tAbstract);
		fields.add(new Label("Keywords"));
		fields.add(m_tKeywords);
		fields.add(new Label("Classification"));
		fields.add(m_tMsc2000);
		fields.add(new Label("Software"));
		fields.add(m_tSoftware);
		add(fields);
		Panel detail = new Panel(new BorderLayout());
		detail.add(new Label("Detail"), BorderLayout.NORTH);
		m_tDetail = new TextArea(8, 40);
		detail.add(m_tDetail, BorderLayout.CENTER);
		add(detail);
	}

	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The parent must be a PsGeometryInfo. Any other type fails with a ClassCastException.
		m_geometryInfo = (PsGeometryInfo)parent;
	}

	/** Fill the fields from the description. */
	public boolean update(Object event) {
		// Only events from the panel's own description refill the fields. Other events go to the
		// superclass.
		if (m_geometryInfo != null && event == m_geometryInfo) {
			setText(m_tAbstract, m_geometryInfo.getAbstract());
			setText(m_tKeywords, m_geometryInfo.getKeywords());
			setText(m_tMsc2000, m_geometryInfo.getMsc2000());
			setText(m_tSoftware, m_geometryInfo.getSoftware());
			setText(m_tDetail, m_geometryInfo.getDetail());
			return true;
		}
		return super.update(event);
	}

	/** Take the edited fields into the description. */
	public void accept() {
		if (m_geometryInfo == null)
			return;
		// Empty fields are stored as empty strings, which getXmlNode later leaves out.
		m_geometryInfo.setAbstract(m_tAbstract.getText());
		m_geometryInfo.setKeywords(m_tKeywords.getText());
		m_geometryInfo.setMsc2000(m_tMsc2000.getText());
		m_geometryInfo.setSoftware(m_tSoftware.getText());
		m_geometryInfo.setDetail(m_tDetail.getText());
		m_geometryInfo.update(m_geometryInfo);
	}

	/** Buttons of a dialog showing this panel: OK and Cancel. */
	public int getDialogButtons() {
		return 5;
	}
	public Dimension getDialogSize() {
		return new Dimension(500, 450);
	}
	public String getDialogTitle() {
		return "Geometry Description";
	}
	/** Get a notice shown above the panel in a dialog. */
	public String getNotice() {
		if (m_geometryInfo != null && m_geometryInfo.isDetailTextOnly())
			return "Enter the detail as plain text.";
		return "Enter a description of the geometry.";
	}
}
