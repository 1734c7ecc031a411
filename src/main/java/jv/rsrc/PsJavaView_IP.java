package jv.rsrc;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.loader.PgFileDialog;
import jv.number.PuString;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.object.PsPanel;
import jv.object.PsStackLayout;
import jv.object.PsUpdateIf;
import jv.object.PsUtil;
import jv.objectGui.PsMultiLineLabel;
import jv.objectGui.PsSlotLayout;

/**
 * Inspector panel of PsJavaView settings.
 */

public final class PsJavaView_IP extends PsPanel
							     implements ActionListener {
	/** 
	 * Associated Resource Property. 
	 */
	protected PsJavaView m_rsrcInfo;

	/** 
	 * Fields containing current property settings as strings. 
	 */
	protected TextField m_tTitle;
							
	/**
	 * Panel should contain author information panel PsAuthorInfo_IP.
	 */
	protected PsPanel m_pAuthor;

	/**
	 * Inspector panel of the author information.
	 */
	protected PsAuthorInfo_IP m_authorIP;
					
	/** 
	 * Control item.
	 */
	protected Checkbox m_cWorkshopBackup;
	/**
	 * Each checkbox mirrors one static flag of PsJavaView; update() copies the flags in and
	 * actionPerformed() writes them back on actions 4 and 32.
	 */
	protected Checkbox m_cAutoIdentify;
	protected Checkbox m_cAutoNeighbour;
	protected Checkbox m_cAutoNormals;
	protected Checkbox m_cInstanceSharing;
	protected Checkbox m_cOnlyVertices;
	protected Checkbox m_cOnlyEvery100thVertex;

	/**
	 * Information about paths of referenced files.
	 */
	protected Label []m_lInfo;
	/**
	 * Index i of these arrays matches file index i of PsJavaView.getFullFileName and
	 * setFullFileName, so both arrays must stay the same length and order.
	 */
	protected TextField []m_tInfo;

	/**
	 * temporary setting of property used by JavaView panel.<br>
	 * True means also that changes are not accepted when panel 
	 * gets disabled. Meant to be used without ok and cancel options.
	 */
	private boolean m_bTemp = false;

	/**
	 * Constructor.
	 */
	public PsJavaView_IP() {
		// Define interactive items.
		m_lInfo = new Label[10];
		m_tInfo = new TextField[10];
		// The order of labels fixes the file index each row edits; index 2 is the settings file
		// used by load and save, index 3 is the workshop path.
		m_lInfo[0] = new Label(PsConfig.getMessage(24392));
		m_lInfo[1] = new Label(PsConfig.getMessage(24333));
		m_lInfo[2] = new Label(PsConfig.getMessage(24393));
		m_lInfo[3] = new Label(PsConfig.getMessage(24394));
		m_lInfo[4] = new Label(PsConfig.getMessage(true,24000,"Models"));
		m_lInfo[5] = new Label(PsConfig.getMessage(true,24000,"Bugs"));
		m_lInfo[6] = new Label(PsConfig.getMessage(true,24000,"Validate"));
		m_lInfo[7] = new Label(PsConfig.getMessage(24262));
		m_lInfo[8] = new Label(PsConfig.getMessage(24088));
		m_lInfo[9] = new Label(PsConfig.getMessage(true,24000,"Menu"));
		// Every text field must exist before init() places them and before update() fills them.
		for (int i = m_tInfo.length-1; i>=0; i--)
			m_tInfo[i] = new TextField();
		// Only the workshop path field reacts on Enter, so that the files kept inside the workshop
		// directory can follow it.
		m_tInfo[3].addActionListener(this);

		// init() runs here only for this exact class, so a subclass does not build the GUI before
		// its own constructor has run.
		if (getClass() == classForName("jv.rsrc.PsJavaView_IP"))
			init();
	}

	/** 
	 * Set corresponding resource object to inspector panel.
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_rsrcInfo = (PsJavaView)parent;
		if (m_rsrcInfo == null) {
			PsDebug.warning("missing resource");
			return;
		}

		// Removing the old content first keeps repeated calls of setParent from stacking several
		// author panels.
		m_pAuthor.removeAll();
		PsObject authorInfo = PsJavaView.getAuthorInfo();
		if (authorInfo != null) {
			// m_authorIP stays null when there is no author info, and the code that uses it must
			// check for that.
			m_authorIP = (PsAuthorInfo_IP)authorInfo.getInfoPanel();
			m_pAuthor.add(m_authorIP);
		}
		m_pAuthor.validate();
	}

	/**
	 * Returns text which should appear at top of property dialog. 
	 */
	public String getNotice() {
		return PsConfig.getMessage(28014);
	}

	/**
	 * Get size of the dialog opened via class constructor.
	 */
	public Dimension getDialogSize() {
		return new Dimension(780, 600);
	}

	/** 
	 * Tell which buttons need to be added to inspector dialog.
	 * Flag values are additive: buttons with ids 1, 4, 32 and 128.
	 */
	public int getDialogButtons() {
		// 165 is 1 + 4 + 32 + 128, the sum of the button ids listed above.
		return 165;
	}

	/**
	 * Returns title for the dialog.
	 */
	public String getDialogTitle() {
		return PsConfig.getMessage(28015);
	}

	/** 
	 * Update for the associated resource property and its child objects.
	 * @param source Ptr to object which needs to be updated in panel.
	 * @return True if successful.
	 */
	public boolean update(Object source) {
		if (m_rsrcInfo == null) {
			PsDebug.warning("missing resource");
			return false;
		}

		if (source == m_rsrcInfo) {
			// The panel shows the current settings and is only read back into them on actions 4 or
			// 32.
			setText(m_tTitle, m_rsrcInfo.getTitle());
			PsAuthorInfo authorInfo = PsJavaView.getAuthorInfo();
			// m_authorIP is only set by setParent, so an author info that appears afterwards would
			// leave it null here.
			if (authorInfo != null && m_authorIP != null)
				m_authorIP.update(authorInfo);
			for (int i = 0; i < m_tInfo.length; i++)
				setText(m_tInfo[i], PsJavaView.getFullFileName(i));
			setState(m_cWorkshopBackup, PsJavaView.isEnabledWorkshopBackup());
			setState(m_cAutoIdentify, PsJavaView.m_bAutoIdentify);
			setState(m_cAutoNeighbour, PsJavaView.m_bAutoNeighbour);
			setState(m_cAutoNormals, PsJavaView.m_bAutoNormals);
			setState(m_cInstanceSharing, PsJavaView.m_bInstanceSharing);
			setState(m_cOnlyVertices, PsJavaView.m_bOnlyVertices);
			setState(m_cOnlyEvery100thVertex, PsJavaView.m_bFilterVertices);
			return true;
		}
		// Let super class handle the remaining cases.
		return super.update(source);
	}

	/** 
	 * React on button pressed. 
	 */ 
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		// React on changes of the workshop path.
		if (m_tInfo != null && source == m_tInfo[3]) {
			// Only a path ending in the file separator is taken, so typing a half finished path
			// leaves the other fields as they are.
			String workshopPath = m_tInfo[3].getText();
			if (PuString.isEmpty(workshopPath))
				return;
			if (!workshopPath.endsWith(String.valueOf(PsConfig.getFileSeparator())))
				return;
			// Fields 7 and 8 keep their file names but move into the new workshop directory, so
			// "/w/" plus "a.xml" gives "/w/a.xml".
			String fileName = PsUtil.getFileName(m_tInfo[7].getText());
			setText(m_tInfo[7], workshopPath + fileName);
			fileName = PsUtil.getFileName(m_tInfo[8].getText());
			setText(m_tInfo[8], workshopPath + fileName);
			return;
		}

		// The event id holds the dialog button id, 1, 4, 32 or 128, as listed at getDialogButtons.
		int action = e.getID();
		// Read PsJavaView data from XML file.
		if (action == 128) {
			PgFileDialog fd = null;
			fd = new PgFileDialog(PsConfig.getFrame(), 
				PsConfig.getMessage(24391), FileDialog.LOAD);
			// File index 2 is the settings file, so load and save start from its last location.
			fd.setDirectory(PsJavaView.getDirectory(PsJavaView.FILE_RESOURCE));
			fd.setFile(PsJavaView.getFileName(PsJavaView.FILE_RESOURCE));
			fd.show();
			if (!fd.isFileSelected())
				return;
			String path = fd.getDirectory()+fd.getFile();
			if (PsJavaView.read(path)) {
				// The stored location is only changed after a successful read, and update then
				// reloads the panel from the new values.
				PsJavaView.setFullFileName(2, path);
				m_rsrcInfo.update(m_rsrcInfo);
			}
			return;
		} 
		
		// Check whether property is kept temporary.
		if (action == 1 && m_bTemp)
			PsJavaView.setAuthorInfo(null);

		// In case of change actions pass properties on to respective objects.
		if (action == 4 || action == 32) {
			if (m_authorIP != null)
				m_authorIP.accept();
			// The values are saved before the file dialog opens, so on action 32 the written file
			// holds the values on screen.
			m_rsrcInfo.setTitle(m_tTitle.getText());
			for (int i = 0; i < m_tInfo.length; i++)
				PsJavaView.setFullFileName(i, m_tInfo[i].getText());
			PsJavaView.setEnabledWorkshopBackup(m_cWorkshopBackup.getState());
			PsJavaView.m_bAutoIdentify = m_cAutoIdentify.getState();
			PsJavaView.m_bAutoNeighbour = m_cAutoNeighbour.getState();
			PsJavaView.m_bAutoNormals = m_cAutoNormals.getState();
			PsJavaView.m_bInstanceSharing = m_cInstanceSharing.getState();
			PsJavaView.m_bOnlyVertices = m_cOnlyVertices.getState();
			PsJavaView.m_bFilterVertices = m_cOnlyEvery100thVertex.getState();

			// Write PsJavaView data into XML file.
			if (action == 32) {
				PgFileDialog fd = new PgFileDialog(PsConfig.getFrame(), 
					PsConfig.getMessage(24108), FileDialog.SAVE);
				fd.setFile(PsJavaView.getFileName(PsJavaView.FILE_RESOURCE));
				fd.setDirectory(PsJavaView.getDirectory(PsJavaView.FILE_RESOURCE));
				fd.show();
				// If the save dialog is cancelled, the values accepted above are still kept.
				if (!fd.isFileSelected())
					return;
				String path = fd.getDirectory()+fd.getFile();
				if (PsJavaView.write(path))
					PsJavaView.setFullFileName(2, path);
				return;
			}
		}

		// Close file information inspector.
		if (action != 4 && action != 1)
			return;
		PsObject authorInfo = PsJavaView.getAuthorInfo();
		if (authorInfo != null)
			authorInfo.removeInspector("Info");
		// The license is removed after the author info so that both inspectors get closed.
		m_rsrcInfo.removeInspector("Info");
	}

	/**
	 * Looks up a class by name, throwing NoClassDefFoundError if it is missing. 
	 * @param name Specify full name of class including preceeding packages.
	 * @return Class Specified class.
	 */
	private static Class classForName(String name) {
			try {
				return Class.forName(name);
			} catch(ClassNotFoundException e) {
				// A missing class is turned into an Error, so the constructors need no checked
				// exception.
				throw new NoClassDefFoundError(e.getMessage());
			}
		}

	/** 
	 * Used by constructor only.<br>
	 * Do init of dialog panel with all GUI elements and specify layout and listeners. 
	 */
	public void init() {
		// Call inherited init.
		super.init();

		// Specify dialog layout.
		setLayout(new BorderLayout());
		// The inset is set before the children are added, so it frames the whole panel.
		setInsetSize(3);

		// Set title of panel.
		Component title = new Label(PsConfig.getMessage(24331), Label.CENTER);
		title.setFont(PsConfig.getFont(PsConfig.FONT_HEADER2));
		add(title, BorderLayout.NORTH);
		// The stacked content is placed in a scroll pane so it can exceed the fixed dialog size of
		// 780 by 600.
		Container scroll = new ScrollPane();
		PsPanel stack = new PsPanel(new PsStackLayout(3));
		stack.setInsetSize(15);
		// Define notice field of dialog.
		PsPanel notice = new PsPanel();
		notice.setInsetSize(10);
		notice.setBorderType(PsPanel.BORDER_GROOVE);
		notice.add(new PsMultiLineLabel(getNotice()));
		stack.add(notice);

		PsPanel pTitle = new PsPanel(new PsSlotLayout(5));
		title = new Label(PsConfig.getMessage(24332));
		title.setFont(PsConfig.getFont(PsConfig.FONT_HEADER2));
		pTitle.add("1", title);
		m_tTitle = new TextField();
		pTitle.add("4", m_tTitle);
		stack.add(pTitle);

		// Add panel with author information.
		m_pAuthor = new PsPanel(new BorderLayout());
		stack.add(m_pAuthor);

		// Add references to other source files.
		PsPanel pLoc = new PsPanel(new PsSlotLayout(5));
		Panel pLower = new Panel(new BorderLayout());
		title = new Label(PsConfig.getMessage(24395));
		title.setFont(PsConfig.getFont(PsConfig.FONT_HEADER2));
		pLower.add(title, BorderLayout.NORTH);
		pLoc.add("1", pLower);
		PsPanel panStack = new PsPanel(new PsStackLayout(1));
		// Rows 0 to 2 are shown disabled, so the user cannot edit those paths here.
		for (int i = 0; i < 3; i++) {
			PsPanel panRow = new PsPanel(new PsSlotLayout(5));
			panRow.add("1", m_lInfo[i]);
			panRow.add("4", m_tInfo[i]);
			m_lInfo[i].setEnabled(false);
			m_tInfo[i].setEnabled(false);
			panStack.add(panRow);
		}
		pLoc.add("4", panStack);
		stack.add(pLoc);

		// Add references to other source files.
		pLoc = new PsPanel(new PsSlotLayout(5));
		pLower = new Panel(new BorderLayout());
		title = new Label(PsConfig.getMessage(24396));
		title.setFont(PsConfig.getFont(PsConfig.FONT_HEADER2));
		pLower.add(title, BorderLayout.NORTH);
		pLoc.add("1", pLower);
		panStack = new PsPanel(new PsStackLayout(1));
		// Rows from 3 on stay editable and are written back on accept.
		for (int i = 3; i < m_lInfo.length; i++) {
			PsPanel panRow = new PsPanel(new PsSlotLayout(5));
			panRow.add("1", m_lInfo[i]);
			panRow.add("4", m_tInfo[i]);
			panStack.add(panRow);
		}
		pLoc.add("4", panStack);
		stack.add(pLoc);

		// Add processing preferences.
		pLoc = new PsPanel(new PsSlotLayout(5));
		pLower = new Panel(new BorderLayout());
		title = new Label(PsConfig.getMessage(24397));
		title.setFont(PsConfig.getFont(PsConfig.FONT_HEADER2));
		pLower.add(title, BorderLayout.NORTH);
		pLoc.add("1", pLower);
		// The 3 by 3 grid holds seven checkboxes, and the empty label at the sixth place pushes
		// the last two onto the third row.
		PsPanel pRight = new PsPanel(new GridLayout(3,3));
		m_cAutoIdentify = new Checkbox(
			PsConfig.getMessage(true, 24000, "Auto Identify"));
		pRight.add(m_cAutoIdentify);
		m_cAutoNeighbour = new Checkbox(
			PsConfig.getMessage(true, 24000, "Auto Neighbour"));
		pRight.add(m_cAutoNeighbour);
		m_cAutoNormals = new Checkbox(
			PsConfig.getMessage(true, 24000, "Auto Normals"));
		pRight.add(m_cAutoNormals);
		m_cWorkshopBackup = new Checkbox(PsConfig.getMessage(24398));
		pRight.add(m_cWorkshopBackup);
		m_cInstanceSharing = new Checkbox(
			PsConfig.getMessage(true, 24000, "Instance Sharing"));
		pRight.add(m_cInstanceSharing);
		pRight.add(new Label(""));
		m_cOnlyVertices = new Checkbox(
			PsConfig.getMessage(true, 24000, "Only Vertices"));
		pRight.add(m_cOnlyVertices);
		m_cOnlyEvery100thVertex = new Checkbox(
			PsConfig.getMessage(true, 24000, "Only Every 100th"));
		pRight.add(m_cOnlyEvery100thVertex);
		pLoc.add("4", pRight);
		stack.add(pLoc);

		// Complete dialog by adding stack layout.
		scroll.add(stack);
		add(scroll, BorderLayout.CENTER);
	} 
}
