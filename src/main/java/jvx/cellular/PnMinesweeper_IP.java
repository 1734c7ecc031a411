/*
 * Shows a one-button panel for a PnMinesweeper. setParent binds the game; the button calls its
 * reset and then its update so the new board is shown, and other actions go to the superclass.
 */
package jvx.cellular;

import java.awt.Button;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.object.PsConfig;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/*******************************************************************************************
 * The interactive panel of the minesweeper game.
 * 
 * @see PnMinesweeper
 */

public class   PnMinesweeper_IP    extends PjWorkshop_IP
                                    implements ActionListener {
                                    										    
	/**
	 * Set by setParent; the reset handler depends on it.
	 */
	protected PnMinesweeper m_minesweeper;
	protected Button m_bReset;
											
	/**************************************************************************
	 * Constructor:
	 */
    public PnMinesweeper_IP() {
		super();
  		setTitle(PsConfig.getMessage(51012));  		
   		Container panel=new Panel(new FlowLayout(FlowLayout.CENTER));
		  		m_bReset=new Button(PsConfig.getMessage(54015));
		  		m_bReset.addActionListener(this);
		  		panel.add(m_bReset);
  		add(panel);
	
		// init runs here only for this exact class, so a subclass can call it after its own
		// construction.
		if(this.getClass() == PnMinesweeper_IP.class)
			this.init();
	}
		
	/**************************************************************************
	 * Set the object for this panel.
	 */
    public void     setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_minesweeper = (PnMinesweeper)parent;
    }

	/**************************************************************************
	 * Return the dialog buttons to show in this panel.
	 * @see	PmItemDialog
	 */
	protected int getDialogButtons() {
		// Returns a fixed code selecting which dialog buttons this panel shows.
		return 16;		
	}

	/**************************************************************************
	 * Get HELP document:
	 */
    public String getNotice() {
		return PsConfig.getMessage(58023);
	}

	/**************************************************************************
	 * ActionListener method:
	 */
	public void		actionPerformed(ActionEvent e) {
		// Reset, then update with the game itself as event; since that event is not the geometry,
		// the game's update hands it to its superclass.
		if (e.getSource() == m_bReset) {
			m_minesweeper.reset();
			m_minesweeper.update(m_minesweeper);
		}else
			super.actionPerformed(e);
	}

	/**************************************************************************
	 * Init method.
	 */
	public void init() {
	
		super.init();
	}
}
