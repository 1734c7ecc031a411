package jvx.geom;

import java.awt.Button;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/**
 *	PwTexture_IP dialog interface to PwTexture.
 *
 * @see	PwTexture
 */
public class PwTexture_IP extends PjWorkshop_IP 
								implements ActionListener {

	/** Reference to the texture workshop. */	
	protected PwTexture m_pwTexture;
	protected PsPanel	m_pSize;
	protected Button	m_bComputeTexSize;
	protected Button	m_bBurn;
	protected Label		m_lTextureSize;

	/** 
	 * Constructor.
	 */
	public PwTexture_IP()	{
		if (this.getClass() == PwTexture_IP.class)
			init();
	}

	/**
	 * Inspector interface to the workshop is initialized with the corresponding workshop.
	 * Overwritten here to assign correct m_pwTexture. 
	 * @param	sui		workshop which this inspector is linked to.
	 */ 
	public void setParent(PsUpdateIf sui) {
		super.setParent(sui);
		// The parent must be a PwTexture. The inspector for m_LICSize is created or reused, and it
		// replaces the panel contents, so calling this again does not stack inspectors.
		m_pwTexture = (PwTexture) sui;
		m_pSize.removeAll();
		m_pSize.add(m_pwTexture.m_LICSize.assureInspector("Info", "_IP"));
		m_pSize.validate();
	}
	
	/** 
	 * getDialogSize, should return the prefferred default size of the dialog inspector.
	 */
	public Dimension getDialogSize() {
		return new Dimension(370,400);
	}
	
	/** 
	 * Return notice if help menu button is pressed.
	 * Override this method to set non empty notice.
	 * @return 	notice string for dialog.
	 */
	public String getNotice() {
		return PsConfig.getMessage(54383);
	}
	
	/**
	 * Monitor value changes in m_pwTextur and update values if needed.
	 */
	public boolean update(Object event) {
		// Events can arrive before a texture workshop is attached. They are ignored here.
		if (m_pwTexture == null)
			return true;
		// No field shows workshop state, so its own events need no refresh.
		if (event == m_pwTexture) {
			return true;
		} else
			return super.update(event);
	}

	 /**
	  * Handle button actions to burn the texture or compute its size.
	  */
	public void actionPerformed(ActionEvent event) { 
		if (m_pwTexture == null)
			return;

		Object source = event.getSource();
		if (source == m_bBurn) {
			m_pwTexture.burn();
		} else if (source == m_bComputeTexSize) {
			// The button turns red while the sizes are computed and gets its old background back
			// on both exit paths.
			Color buttonBackground = m_bComputeTexSize.getBackground();
			m_bComputeTexSize.setBackground(Color.red);
			int oversample = m_pwTexture.m_LICSize.getValue();
			// sizes[0] is tested against a small threshold to decide whether any result exists.
			// sizes[1] and sizes[2] are cut to whole pixels, so 256.9 becomes 256.
			double sizes[] = PwTexture.makeElementTextureCoords(m_pwTexture.m_geom, oversample);
			// A result near zero leaves the previous size label unchanged.
			if (sizes[0]<1.0E-10) {
				m_bComputeTexSize.setBackground(buttonBackground);
				return;
			}
			int width = (int) sizes[1];
			int height = (int) sizes[2];			
			m_lTextureSize.setText(PsConfig.getMessage(54307)+": "+width+" x "+height);
			m_bComputeTexSize.setBackground(buttonBackground);
		} else
			super.actionPerformed(event);
	}

	public void init() {
		super.init();
		setTitle(PsConfig.getMessage(54380));

		Container panel = new Panel();
		panel.setLayout(new GridLayout(2,2));
		m_bComputeTexSize = new Button(PsConfig.getMessage(54381));
		m_bComputeTexSize.addActionListener(this);
		panel.add(m_bComputeTexSize);
		m_bBurn = new Button(PsConfig.getMessage(54382));
		m_bBurn.addActionListener(this);
		panel.add(m_bBurn);
		m_lTextureSize = new Label("");
		panel.add(m_lTextureSize);
		add(panel);


		m_pSize = new PsPanel();
		add(m_pSize);
	}
}
