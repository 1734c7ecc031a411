package jvx.geom;

import java.awt.Button;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/**
 * Interactive panel of the workshop PwBlocks to make a block structure.
 */
public class PwBlocks_IP extends PjWorkshop_IP implements ActionListener {

	protected Button m_bBlocks;
	protected PuInteger m_discrX;
	protected PuInteger m_discrY;
	protected PuInteger m_discrZ;
	protected PwBlocks m_blocks;

  /**
   * Constructor
   */
  public PwBlocks_IP()	{
    // The class check keeps a subclass from running init before its own constructor has finished;
    // a subclass calls init itself.
    if (getClass() == PwBlocks_IP.class) init();
  }

  public void setParent(PsUpdateIf parent)	{
    super.setParent(parent);
		Panel pane = new Panel(new GridLayout(4, 1));
		// The parent must be a PwBlocks, otherwise this cast throws ClassCastException.
		m_blocks = (PwBlocks) parent;
		m_discrX = new PuInteger(PsConfig.getMessage(54041), this);
		// Each discretization ranges from 1 to 100 with a default of 10, so setDiscr never
		// receives zero or a negative count.
		m_discrX.setDefBounds(1, 100, 1, 10);
		m_discrX.setDefValue(10);
		m_discrX.init();
		pane.add(m_discrX.getInfoPanel());
		m_discrY = new PuInteger(PsConfig.getMessage(54042), this);
		m_discrY.setDefBounds(1, 100, 1, 10);
		m_discrY.setDefValue(10);
		m_discrY.init();
		pane.add(m_discrY.getInfoPanel());
		m_discrZ = new PuInteger(PsConfig.getMessage(54043), this);
		m_discrZ.setDefBounds(1, 100, 1, 10);
		m_discrZ.setDefValue(10);
		m_discrZ.init();
		pane.add(m_discrZ.getInfoPanel());
		m_bBlocks = new Button(PsConfig.getMessage(54044));
		m_bBlocks.addActionListener(this);				
		pane.add(m_bBlocks);
		add(pane);
  }

  /**
   * Retrieve short description of the workshop. Used on workshop buttons 
   * and in window titles.
   */
  public String getNotice() {
    return PsConfig.getMessage(58084);
  }

  /**
   * Update the panel when receiving an update event.
   * @param source	update event sender.
   */
  public boolean update(Object source)	{
    return super.update(source);
  }

	/**
	* Actions to do when a button is pressed.
	*/
	public void actionPerformed(ActionEvent ae)	{
		if( ae.getSource() == m_bBlocks) {
			// Restoring the saved geometry first makes each press start from the original mesh
			// instead of blocking an already blocked one.
			m_blocks.getGeometry().copy(m_blocks.getSavedGeometry());
			m_blocks.setDiscr(0, m_discrX.getValue());
			m_blocks.setDiscr(1, m_discrY.getValue());
			m_blocks.setDiscr(2, m_discrZ.getValue());
			// reset runs after the counts are set and before blocks, so the new counts are in
			// place when the structure is built.
			m_blocks.reset();
			m_blocks.blocks();
			m_blocks.update(m_blocks);
		}
		else {
			super.actionPerformed(ae);
		}
	}

  /**
   * Initialize interactive panel.
   */
  public void init()	{
    super.init();
  }
}
