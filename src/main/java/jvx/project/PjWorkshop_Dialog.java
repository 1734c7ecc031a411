package jvx.project;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.WindowEvent;

import jv.number.PuString;
import jv.object.PsConfig;
import jv.object.PsDialog;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.objectGui.PsMultiLineLabel;
import jv.rsrc.PsJavaView;

/**
 *
 *  A default dialog class for tools.
 */
public class PjWorkshop_Dialog extends PsDialog {

// Variables:

	/** The panel which contains the tool-specific interaction elements.*/
	protected PjWorkshop_IP m_infoPanel;
	/** Reference to workshop associated with this dialog*/
	protected PjWorkshop m_workshop;

/**************************************************************************
** CONSTRUCTOR
**************************************************************************/

//////////////////////////////////////////////////////////////////////////
// Constructors:
	/**
	 * Constructor.
	 */
	public PjWorkshop_Dialog() {
		// Uses the default title message; setParent() checks for this exact title before replacing
		// it with the panel's title.
		this(PsConfig.getMessage(54019), false);
	}

//////////////////////////////////////////////////////////////////////////
// Constructor:
	/**
	 * Constructor with modality flag.
	 */
	public PjWorkshop_Dialog(boolean modal) {
		this(PsConfig.getMessage(54019), modal);
	}

//////////////////////////////////////////////////////////////////////////
    public PjWorkshop_Dialog(String title, boolean modal) {
        super(PsConfig.getFrame(), title, modal);
        // Only an exact PjWorkshop_Dialog runs init() here; a subclass must call init() itself
        // once its own constructor is done.
        if (this.getClass() == PjWorkshop_Dialog.class) {
        	init();
        }
    }

/**************************************************************************
** METHODES
**************************************************************************/

//////////////////////////////////////////////////////////////////////////
	/**
	 * Tie this dialog to an associated workshop. Create a corresponding
	 * interaction panel and instert it in the dialog.
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The parent must be a PjWorkshop, otherwise the cast throws ClassCastException.
		m_workshop = (PjWorkshop)parent;
		
		// Clears all components so that calling setParent again does not add the notice, panel and
		// buttons twice.
		removeAll();
		
		// Get Interaction panel.
		if(m_infoPanel == null) {
			// If the workshop returns no "_IP" inspector, m_infoPanel stays null and the next line
			// throws.
			PjWorkshop_IP panel = (PjWorkshop_IP)m_workshop.newInspector("_IP");
			setPanel(panel);
		}
		// Get the size of the dialog.
		Dimension d = m_infoPanel.getDialogSize();
		if (d != null) {
			this.setSize(d);
		}
		
		// Get the title of the dialog.
		String title = m_infoPanel.getDialogTitle();
		if(title == null) {
			// if no title use panel Title
			Label t = m_infoPanel.getTitle();
			// The panel title is moved into the window title only while the dialog still has the
			// default title, so a title given to the constructor is kept.
			if (t != null && PsConfig.getMessage(54019).equals(this.getTitle())) {
				// remove from panel and put into dialog
				m_infoPanel.remove(t);
				this.setTitle(t.getText());
			}
		} else {
			this.setTitle(title);
		}
		
		// Get notice of the dialog.
		String notice = m_infoPanel.getNotice();
		if(notice != null) {
			// add a notice 
			PsPanel nPanel = createNotice(notice);
			if (nPanel != null)
				add(nPanel, BorderLayout.NORTH);
		}
		
		// add the interaction panel
		add(m_infoPanel, BorderLayout.CENTER);
		
		// add the buttons
		int buttons = m_infoPanel.getDialogButtons();
		Panel pb = getBottomButtons(buttons);
		if (pb != null) {
			// the reset and cancel button are active only if backup enabled
			boolean bBackupOn = PsJavaView.isEnabledWorkshopBackup();
			if (m_bCancel != null)
				m_bCancel.setEnabled(bBackupOn);
			if (m_bReset != null)
				m_bReset.setEnabled(bBackupOn);
			add(pb, BorderLayout.SOUTH);
		}
		
		// lay out the components
		this.validate();
	}

//////////////////////////////////////////////////////////////////////////
	/**
	 * Update the dialog including its components.
	 */
	public boolean update(Object event) {
		if (event == null) return false;
		// Updates sent by its own workshop are taken as handled and not passed on; a null event is
		// refused with false.
		if (event == m_workshop) return true;
		return(super.update(event));
	}

/**************************************************************************
** Event Handling
**************************************************************************/

//////////////////////////////////////////////////////////////////////////
	/**
	 * Do needed action after the dialog has been closed.
	 */
	public void windowClosed(WindowEvent event) {
		if (m_workshop != null && m_infoPanel != null) {
			// The panel is unregistered from the workshop before the references are dropped, so
			// the workshop no longer keeps the closed dialog's panel.
			m_workshop.removeInspector(m_infoPanel);
		}
		m_infoPanel = null;
		m_workshop = null;
		m_parent = null;
		super.windowClosed(event);
	}

/**************************************************************************
** Implementation
**************************************************************************/

//////////////////////////////////////////////////////////////////////////
	public static PsPanel createNotice(String notice) {
		// An empty notice gives null, not an empty panel; a caller must check for null before
		// adding it.
		if (PuString.isEmpty(notice)) {
			return null;
			}
		
		PsPanel nPanel = new PsPanel();
		nPanel.setInsetSize(5);
		nPanel.setBorderType(PsPanel.BORDER_GROOVE);

		PsMultiLineLabel text = new PsMultiLineLabel(notice);
		
		nPanel.add(text);
		return nPanel;
	}

//////////////////////////////////////////////////////////////////////////
// Initialize:
	/**
	 * Initialize the dialog and its subcomponents.
	 */
	public void init() {
		super.init();
		this.setLayout(new BorderLayout());
	}

//////////////////////////////////////////////////////////////////////////
	/**
	 * Attach an interaction panel to this dialog.
	 */
	public void setPanel(PjWorkshop_IP panel) {
		if (m_infoPanel != null)
			this.removeActionListener(m_infoPanel);
		// Only one panel listens at a time: the previous panel was removed as action listener
		// above.
		m_infoPanel = panel;
		this.addActionListener(m_infoPanel);		
	}
}
