package jv.viewer;

import java.awt.Checkbox;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.number.PdVector_IP;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.vecmath.PdVector;

/**
 * Info panel of a camera: projection, distance, interest and viewing direction of the camera,
 * shown and set through the methods of the camera. The display hands the panel on to its
 * current camera.
 */
public class PvCamera_IP extends PsPanel implements ActionListener, ItemListener {
	/** Camera shown by this panel. */
	protected PvCamera		m_camera;
	/** Perspective or parallel projection, i.e. field of view not 0 or 0. */
	protected Checkbox		m_cPerspective;
	protected TextField		m_tDist;
	protected PdVector		m_interest;
	protected PdVector_IP	m_pInterest;
	protected PdVector		m_viewDir;
	protected PdVector_IP	m_pViewDir;

	public PvCamera_IP() {
		super();
		// Subclasses call init from their own constructor, so init runs once, after all their
		// fields exist.
		if (getClass() == PvCamera_IP.class)
			init();
	}

	public void init() {
		super.init();
		addTitle(PsConfig.getMessage(21162));
		m_cPerspective = new Checkbox(PsConfig.getMessage(24162));
		m_cPerspective.addItemListener(this);
		add(m_cPerspective);
		m_tDist = addTextField(PsConfig.getMessage(24228), 10);
		m_tDist.addActionListener(this);
		m_pInterest = new PdVector_IP();
		m_pInterest.setTitle(PsConfig.getMessage(24227));
		m_pInterest.setParent(this);
		m_interest = new PdVector(3);
		m_pInterest.setVector(m_interest);
		add(m_pInterest);
		m_pViewDir = new PdVector_IP();
		m_pViewDir.setTitle(PsConfig.getMessage(true, 24000, "View Direction"));
		m_pViewDir.setParent(this);
		m_viewDir = new PdVector(3);
		m_pViewDir.setVector(m_viewDir);
		add(m_pViewDir);
	}

	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The parent must be a PvCamera, since the cast fails otherwise.
		m_camera = (PvCamera)parent;
	}

	/** Fill the fields from the camera, or give an edited vector to the camera. */
	public boolean update(Object event) {
		if (m_camera == null)
			return super.update(event);
		if (event == m_camera) {
			// Checked only in projection mode 0 with a nonzero field of view; in other modes the
			// box is disabled.
			PsPanel.setState(m_cPerspective, m_camera.getProjectionMode() == 0 && m_camera.getFieldOfView() != 0.);
			PsPanel.setEnabled(m_cPerspective, m_camera.getProjectionMode() == 0);
			PsPanel.setText(m_tDist, String.valueOf((float)m_camera.getDist()));
			// The vector panels edit these copies, and an edit returns here as an event from
			// m_pInterest or m_pViewDir.
			m_interest.copy(m_camera.getInterest());
			m_pInterest.update(m_interest);
			m_viewDir.copy(m_camera.getViewDir());
			m_pViewDir.update(m_viewDir);
			return true;
		}
		if (event == m_pInterest) {
			m_camera.setInterest(m_interest);
			return m_camera.update(null);
		}
		if (event == m_pViewDir) {
			m_camera.setViewDir(m_viewDir);
			return m_camera.update(null);
		}
		return super.update(event);
	}

	/** Perspective, or parallel projection. */
	public void itemStateChanged(ItemEvent event) {
		if (m_camera == null || event.getSource() != m_cPerspective)
			return;
		// A field of view of 0 gives parallel projection.
		m_camera.setFieldOfView(m_cPerspective.getState() ? PvCamera.DEF_FOV : 0.);
		m_camera.update(null);
	}

	/** Distance of the camera from the interest. */
	public void actionPerformed(ActionEvent event) {
		if (m_camera == null || event.getSource() != m_tDist)
			return;
		try {
			// A text that does not parse leaves the distance unchanged, but the camera is still
			// updated.
			m_camera.setDist(Double.parseDouble(m_tDist.getText()));
		} catch (NumberFormatException e) {
			PsDebug.warning("wrong format = "+m_tDist.getText());
		}
		m_camera.update(null);
	}
}
