package jvx.project;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 *
 * Almost every tool offers an interaction panel for input
 * of application parameters, selection of options or for other interactions.
 * A PjWorkshop_IP is such an interaction panel.
 */
abstract public class PjWorkshop_IP extends PsPanel 
	implements  ActionListener {

//////////////////////////////////////////////////////////////////////////
// Variables:
	/** Reference to associated workshop, corresponds to parent. */
	protected PjWorkshop m_workshop;

/**************************************************************************
**
** Implementation
**
**************************************************************************/

//////////////////////////////////////////////////////////////////////////
	/**
	 * Default Constructor.
	 */
	public PjWorkshop_IP() {
	    // Every panel gets a default title; the dialog may take this title into its window title
	    // bar.
	    this.setInsetSize(4);
		this.addTitle(PsConfig.getMessage(54020));
	}

/**************************************************************************
** Parent/Tag handling
**************************************************************************/

//////////////////////////////////////////////////////////////////////////
	/**
	 * Set the parent of this panel, i.e. its associated workshop.
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_workshop = (PjWorkshop)parent;
	}

//////////////////////////////////////////////////////////////////////////
	/**
	 * Get the standard workshop buttons.
	 */
	protected int getDialogButtons() {
		// Subclasses override this to pick other buttons; the value is passed on unchanged to
		// getBottomButtons of the dialog.
		return 5;
	}

//////////////////////////////////////////////////////////////////////////
	/**
	 * Get the standard workshop size.
	 */
	public Dimension getDialogSize() {
		// Default size of the dialog, 400 by 350; return null to keep the dialog's own size.
		return new Dimension(400, 350);
	}

//////////////////////////////////////////////////////////////////////////
	/**
	 * Get the  workshop notice.
	 */
	public String getNotice() {
		return null;
	}

//////////////////////////////////////////////////////////////////////////
	/**
	 * Get the  workshop dialog title.
	 */
	public String getDialogTitle() {
		return null;
	}

/**************************************************************************
** Event Handling
**************************************************************************/

//////////////////////////////////////////////////////////////////////////
	/**
	 * Actions performed by dialog tool buttons..
	 */
	public void 	actionPerformed(ActionEvent event) {
		// Button events before a workshop is attached, or after it is detached, are ignored.
		if(m_workshop == null) return;
		int id = event.getID();
		if(id == 4) { // OK button
			m_workshop.ok();
		} else if (id == 1) { // cancel
			m_workshop.cancel();
		} else if (id == 16)  { // close
			m_workshop.close();
		} else if (id == 32)  { // window closing, nothing to do
		} else if (id == 8) { // reset
			m_workshop.reset();
			// Sent with the workshop itself as event, so update() may pass it on to the geometry.
			m_workshop.update(m_workshop);
		} 

	}

}
