package jv.rsrc;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextComponent;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.loader.PgFileDialog;
import jv.number.PuString;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsStackLayout;
import jv.object.PsUpdateIf;
import jv.objectGui.PsSlotLayout;

/**
 * This class defines a panel to input the information about the 
 * authors.
 */

public final class PsAuthorInfo_IP extends PsPanel 
										implements ActionListener, ItemListener {

	/** Constant for the load preferences. */
	private final static int LOAD_PREFERENCES	= 0;
	
	/** Constant for the load license. */
	private final static int	LOAD_LICENSE		= 1;
	
	/** Constant for the load from file. */
	private final static int LOAD_FILE_JVR	= 2;
	
	/** Reference to the AuthorInfo display. */
	protected PsAuthorInfo m_authorInfo;
	
	/** Backup of original authorinfo. */
	protected PsAuthorInfo m_authorInfoBackup;

	/** Panel for Affiliation components only. */
	protected Panel m_pAffiliation; 
	
	/** Label displaying the profession of the authors. */
	protected Label m_lAuthor;
	
	/** Number of authors in the index panel.
	 */
	protected int m_numAuthors;
	/** Maximal number of authors in the index panel.
	 */
	protected static final int m_maxNumAuthors = 10;
	/** Authoring information index.
	 */
	protected int m_currAuthorInd;
	/** Authoring information choice.
	 */
	protected Choice m_cAuthorIndex;
	/** Labels for text fields.
	 */
	protected Label[] m_lInfo = new Label[PsAuthorInfo.getNumCodes()];
	/** Text components for input of author information.
	 */
	protected TextComponent[] m_tInfo = new TextComponent[PsAuthorInfo.getNumCodes()];
	/** Edited copy of author information.
	 */
	protected String[][] m_infoStore = new String[PsAuthorInfo.getNumCodes()][];
	
	/** Right panel containing author info slots. */
	protected PsPanel			m_pRight;
	
	/** Panel containing buttons to load information. */
	protected PsPanel			m_pLoad;
		
	/** Button for selection of Loading method. */
	protected Button				m_bLoad;
	
	/** Choice of the source to load author information from. */
	protected Choice				m_cAuthorInfo;

	/** Particular part in user interface. 
	 * The number of panels to show, OK Cancel, Ok, Apply, Cancel Default or Undo.*/
	public int getDialogButtons() { 
		return 5;
	}

	/**
	 * Setup display. 
	 */	
	public PsAuthorInfo_IP() {
		// Labels follow the PsAuthorInfo code order. The last-name label carries "*" because
		// accept() keeps only entries with a non-empty last name.
		m_lInfo[0] = new Label(PsConfig.getMessage(24175));
		m_lInfo[1] = new Label(PsConfig.getMessage(24176)+"*");
		m_lInfo[2] = new Label(PsConfig.getMessage(24177));
		m_lInfo[3] = new Label(PsConfig.getMessage(24178));
		m_lInfo[4] = new Label(PsConfig.getMessage(24179));
		m_lInfo[5] = new Label(PsConfig.getMessage(24180));
		
		// The address gets a multi-line TextArea because it is held as '\n'-joined lines. The
		// store holds m_maxNumAuthors (10) slots per code.
		int i = PsAuthorInfo.getNumCodes()-1;
		do {
			if (i == PsAuthorInfo.ADDRESS)
				m_tInfo[i] = new TextArea(4, 10);
			else
				m_tInfo[i] = new TextField();
			m_infoStore[i] = new String[m_maxNumAuthors];
		} while (--i >= 0);
		m_lAuthor				= new Label("");
		m_lAuthor.setFont(PsConfig.getFont(PsConfig.FONT_HEADER2));
		m_cAuthorIndex	= new Choice();
		m_cAuthorIndex.addItemListener(this);
		// Choice items read "1" to "10", so a selected index equals the author index.
		i = 0;
		do {
			m_cAuthorIndex.addItem(String.valueOf(i+1));
		} while(++i < m_maxNumAuthors);
		m_currAuthorInd = 0;
		
		
		m_cAuthorInfo = new Choice();
		m_cAuthorInfo.addItem(PsConfig.getMessage(true, 24000, "Preferences"));
		m_cAuthorInfo.addItem(PsConfig.getMessage(true, 24000, "License"));
		m_cAuthorInfo.addItem(PsConfig.getMessage(true, 24000, "Resource File (*.jvr)"));
		m_cAuthorInfo.addItemListener(this);
		
		// Button for optional info selection.
		m_bLoad = new Button(PsConfig.getMessage(true, 24000, "Load from"));
		m_bLoad.addActionListener(this);
		
		
		if (this.getClass() == PsAuthorInfo_IP.class) 
			this.init();
	}
					
	/**
	 * Listens to item events.
	 * @param event Item event.
	 */															
	public void itemStateChanged(ItemEvent event) {
		if (m_authorInfo == null)
			return;

		if (event.getSource() == m_cAuthorIndex) {
			// Store current texts.
			int i = PsAuthorInfo.getNumCodes()-1;
			do {
				// The fields of the author being left are saved first. Otherwise edits made before
				// switching are lost.
				m_infoStore[i][m_currAuthorInd] = m_tInfo[i].getText();
			} while (--i >= 0);
			
			m_currAuthorInd = m_cAuthorIndex.getSelectedIndex();
			// Choosing past the current count grows it to include that slot. For example, with 2
			// authors, choosing "4" gives 4.
			if (m_currAuthorInd >= m_numAuthors)
				setNumAuthors(m_currAuthorInd+1);
			i = PsAuthorInfo.getNumCodes()-1;
			do {
				setText(m_tInfo[i], m_infoStore[i][m_currAuthorInd]);
			} while (--i >= 0);
			return;
		} 
	}

	/**
	 * Set parent which controls this panel.
	 * @param parent Parent display.
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The parent must be a PsAuthorInfo. The backup taken here is what dialog event 1
		// restores.
		m_authorInfo = (PsAuthorInfo)parent;
		m_authorInfoBackup = (PsAuthorInfo)m_authorInfo.clone();
		if (!m_authorInfo.isEnabledLoading()) {
			// m_pLoad must already be built by init(), which the constructor runs before any
			// parent is set.
			m_pRight.remove(m_pLoad);
			m_pRight.validate();
		}
	}

	/**
	 * Get the Notice to be shown at the bottom of the dialog.
	 * @return String describing tip or notice of this interface.
	 */
	public String getNotice() {
		return PsConfig.getMessage(28010);
	}

	/** 
	 * Get size of dialog.
	 * @return Dimension of dialog.
	 */
	public Dimension getDialogSize() {
		return new Dimension(600, 500);
	}

	/** 
	 * Get the title for the dialog for the given Editor. 
	 * @return Name of dialog title.
	 */
	public String getDialogTitle() {
		return PsConfig.getMessage(28011); 
	}

	/** 
	 * Called by parent panel to synchronize this panel.
	 * This event is only called if the corresponding button 
	 * in the parent panel is pressed.
	 */
	public void accept() {
		// Store current texts.
		int i = PsAuthorInfo.getNumCodes()-1;
		do {
			// The visible fields are flushed into the store before anything is counted.
			m_infoStore[i][m_currAuthorInd] = m_tInfo[i].getText();
		} while (--i >= 0);
		int link = 0;
		for (int j=0; j<m_numAuthors; j++) 
			if (!PuString.isEmpty(m_infoStore[PsAuthorInfo.LAST_NAME][j]))
				link++;
		// The model count is set before setInfo, because setInfo rejects indices at or above the
		// count.
		m_authorInfo.setNumAuthors(link);
		int k = 0;
		// Entries with a non-empty last name are packed into consecutive indices. For example,
		// last names "A", "", "C" become authors 0 and 1.
		for (int j=0; j<m_numAuthors; j++) {
			if (!PuString.isEmpty(m_infoStore[PsAuthorInfo.LAST_NAME][j])) {
				for (i=PsAuthorInfo.getNumCodes()-1; i>=0; i--) {
					m_authorInfo.setInfo(k, i, m_infoStore[i][j]);
				}
				k++;
			}
		}
	}
	
	/**
	 * Get update, called by slaves.
	 * @param event Event triggered by slave object.
	 * @return true if the event was accepted.
	 */
	public boolean update(Object event) {
		if (m_authorInfo == null) {
			PsDebug.warning("missing display");
			return false;
		}
		
		// Only a change of the model itself refreshes the fields.
		if (event == m_authorInfo) {
			setNumAuthors(Math.min(m_authorInfo.getNumAuthors(), m_maxNumAuthors));
			setText(m_lAuthor, m_authorInfo.getProfession());
			// The index choice is disabled only for a cap of exactly 1. A cap of 0 means no limit,
			// so it stays enabled.
			m_cAuthorIndex.setEnabled(!(m_authorInfo.getMaxNumAuthors() == 1));
			if (m_numAuthors > 0) {
				m_currAuthorInd = Math.min(m_authorInfo.getSelectedAuthor(), m_numAuthors-1);
				if (m_currAuthorInd != m_cAuthorIndex.getSelectedIndex())
					m_cAuthorIndex.select(m_currAuthorInd);
				int i = PsAuthorInfo.getNumCodes()-1;
				do {
					setText(m_tInfo[i], m_authorInfo.getInfo(m_currAuthorInd, i));
					for(int j=0; j<m_numAuthors; j++) {
						String Info = m_authorInfo.getInfo(j, i);
						// Missing values are stored as "", so the store never holds null for a
						// shown slot.
						if (Info == null)
							Info = "";
						m_infoStore[i][j] = Info;
					}
				} while (--i >= 0);
			} else {
				int i = PsAuthorInfo.getNumCodes()-1;
				do {
					setText(m_tInfo[i], "");
				} while (--i >= 0);
				// An empty model still offers one blank slot to type into.
				setNumAuthors(1);
			}
		}
		return super.update(event);
	}

	/** 
	 * Listens to button events. 
	 * @param event Action event.
	 */															
	public void actionPerformed(ActionEvent event) {
		if (m_authorInfo == null)
			return;
		
		int type = event.getID();

		// Dialog event id 4: accept the entered information.
		if (type == 4) {
			accept();
			return;
		}		
		
		// Dialog event id 1: restore the backup.
		if (type == 1) {
			// update() must follow copy() so that this panel reloads the restored values.
			m_authorInfo.copy(m_authorInfoBackup);
			m_authorInfo.update(m_authorInfo);
			return;
		}

		Object source = event.getSource();

		if (source == m_bLoad) {	
			PsAuthorInfo authorInfo = null;
			if (m_cAuthorInfo.getSelectedIndex() == LOAD_PREFERENCES) {
				authorInfo = PsJavaView.getAuthorInfo();
			} else if (m_cAuthorInfo.getSelectedIndex() == LOAD_LICENSE) {
				authorInfo = PsLicense.getLicenseeInfo();
				// The profession is relabeled on the returned licensee object before it is copied.
				if (authorInfo != null)
					authorInfo.setProfession(PsConfig.getMessage(24218)); 
			} else if (m_cAuthorInfo.getSelectedIndex() == LOAD_FILE_JVR) {
				// Open a file dialog to find file by name.
				PgFileDialog fdlg = new PgFileDialog(PsConfig.getFrame(),	
											PsConfig.getMessage(24391), 
											FileDialog.LOAD);
				fdlg.setDirectory(PsJavaView.getDirectory(PsJavaView.FILE_RESOURCE));
				fdlg.setFile(PsJavaView.getFileName(PsJavaView.FILE_RESOURCE));
				fdlg.show();
			
				// Read information out of selected jvr file.
				if (!fdlg.isFileSelected())
					return;
				String filename = fdlg.getDirectory()+fdlg.getFile();
				if (PsJavaView.read(filename)) {
					PsJavaView.setFullFileName(2, filename);
				}
				// Author info is read back whether or not the read succeeded. Only the remembered
				// file name depends on success.
				authorInfo = PsJavaView.getAuthorInfo();
			}
			// A source with no authors leaves the model unchanged.
			if (authorInfo != null && authorInfo.getNumAuthors() > 0) {
				m_authorInfo.copy(authorInfo);	
				m_authorInfo.update(m_authorInfo);
			} else {
				PsDebug.message("Missing author information.", true);
			}
		}
	}
		
	///////////////////////////////////////////////////////////////////////////
	// Private Methods
		
	/** 
	 * Define the number of shown slots for the author information.
	 * Unused slots of the store are cleared.
	 * @param numAuthors number of authors to show.
	 */
	private void setNumAuthors(int numAuthors) {
		m_numAuthors = numAuthors;
		// The current index falls back to 0 when it lies beyond the new count.
		if (m_currAuthorInd >= m_numAuthors) {
			m_currAuthorInd = 0;
			m_cAuthorIndex.select(m_currAuthorInd);
		}
			
		int i = PsAuthorInfo.getNumCodes()-1;
		do {
			// Slots from the new count up to 9 are cleared, so choosing them later shows blank
			// fields.
			for (int j=m_numAuthors; j<m_maxNumAuthors; j++)
				m_infoStore[i][j] = "";
		} while (--i >= 0);
	}
		
	/**
	 * Initialize the entire display on this panel.
	 */
	public void init() {
		super.init();
		setLayout(new PsSlotLayout(5));
		Container pOrganization = new Panel(new BorderLayout());
		pOrganization.add(m_lAuthor, "North");
		
		add("1", pOrganization);
	
		m_pRight = new PsPanel(new PsStackLayout(1));
		
		PsPanel pLastName = new PsPanel(new PsSlotLayout(5));
		pLastName.add("1", new Label(PsConfig.getMessage(24120)));
		pLastName.add("2", m_lInfo[PsAuthorInfo.FIRST_NAME]);
		pLastName.add("2", m_lInfo[PsAuthorInfo.LAST_NAME]);
		m_pRight.add(pLastName);

		Container pName = new PsPanel(new PsSlotLayout(5));
		pName.add("1", m_cAuthorIndex);
		pName.add("2", m_tInfo[PsAuthorInfo.FIRST_NAME]);
		pName.add("2", m_tInfo[PsAuthorInfo.LAST_NAME]);
		m_pRight.add(pName);

		// One row is made per code from ORGANIZATION to the last code, which relies on the codes
		// being contiguous.
		for (int i=PsAuthorInfo.ORGANIZATION; i<PsAuthorInfo.getNumCodes(); i++) {
			PsPanel pLine = new PsPanel(new PsSlotLayout(5));
			Container pL = new Panel(new BorderLayout());
			pL.add(m_lInfo[i], "North");
			pLine.add("1", pL);
			pLine.add("4", m_tInfo[i]);
			m_pRight.add(pLine);
		}
		
		m_pRight.addLine(1);
		m_pLoad = new PsPanel(new PsSlotLayout(5));
		m_pLoad.add("1", m_bLoad);
		m_pLoad.add("4", m_cAuthorInfo);
		// m_pLoad goes in as its own child so that setParent can remove it when loading is
		// disabled.
		m_pRight.add(m_pLoad);
		add("4", m_pRight);
	}

}
