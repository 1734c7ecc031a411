package jv.loader;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.number.PuString;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.objectGui.PsMultiLineLabel;
import jv.objectGui.PsSlotLayout;
import jv.project.PjProject_IP;
import jv.project.PvDisplayIf;

/**
 * Extended interactive panel for loading an application model.
 * 
 */
public final class PjImportModel_IPmed extends PjProject_IP implements ActionListener, ItemListener { 

	// General private fields.
    protected int NUM_ROWS= 6; 

 	/**
	 * Associated model loader object. 
	 */
	protected PjImportModel	  		m_pjImport;

	/**
	 * List displaying all entries of current selection. 
	 */
	protected List                  m_lEntry;

	/**
	 * Insertion panel for model names. 
	 */
	protected PsPanel 				m_pEntry;

 	/**
	 * TextField for selection of model name. 
	 */
	protected TextField				m_tSelectedEntry;

	/**
	 * Checkbox for loading the camera on every loading. 
	 */
	protected Checkbox				m_cLoadCamera;

	/**
	 * Checkbox for automatic fitting of camera to scene size. 
	 */
	protected Checkbox 				m_cAutoFit;

	/**
	 * Multi line label to display messages. 
	 */
	protected PsPanel 				m_pNotice;
	protected PsMultiLineLabel		m_mNotice;

	/**
	 * Choices whether to show help text.
	 */
	protected CheckboxGroup 		m_gHelp;
	protected Checkbox             	m_cShowInfo;
	protected Checkbox              m_cShowAuthor;
	protected PsMultiLineLabel		m_mGeomInfo;

	// Auxiliary fields.
	private static Class pjImportModelIPmedClass;

    /** 
     * Constructor for PjImportModel_IPmed.
     */ 
    public PjImportModel_IPmed() { 
		// init() runs only for this exact class, not for subclasses; the Class object is cached in
		// the static field.
		if(getClass()==(pjImportModelIPmedClass!=null?pjImportModelIPmedClass: 
			(pjImportModelIPmedClass= classForName("jv.loader.PjImportModel_IPmed")))) { 
			init();
		}		
    }		

    /** 
     * Method to distribute the event flow.
     * Remark: In some cases event forwarding to a common method is not possible, since
	 * some actions depend on the component scope.
     * @param ev ItemEvent
     */ 
	public void itemStateChanged(ItemEvent ev) {
		Object pSource= ev.getSource();
		if(pSource==m_lEntry && m_lEntry.getItemCount()>0) { 
			// Entry is selected, load it. 
			String fileName= m_lEntry.getSelectedItem();
			PsPanel.setText(m_tSelectedEntry, fileName);
			loadSelectedModel(fileName);
			
		} else if(pSource==m_cLoadCamera) { 
			boolean load= m_cLoadCamera.getState();
			m_pjImport.setEnabledLoadCamera(load);
			// Auto fit can only be changed while loading the camera is off, since a loaded camera
			// sets the view.
			PsPanel.setEnabled(m_cAutoFit, !load);
			// Turning camera loading on reloads the current model at once, so its camera takes
			// effect.
			if(load)
				loadSelectedModel(m_tSelectedEntry.getText());
			
		} else if(pSource==m_cAutoFit) { 
			boolean fit= m_cAutoFit.getState();
			m_pjImport.setEnabledAutoFit(fit);
			if(fit) {
				// The display is fitted and then redrawn right away.
				PvDisplayIf display= m_pjImport.getDisplay();
				display.fit();
				display.update(display);
			}
		
		} else if(pSource==m_cShowInfo) { 
			updateNotice();
		
		} else if(pSource==m_cShowAuthor) { 
			updateNotice();

		}
	}

    /** 
     * Specifies the parameter update object of this panel.
     * @param parent PsUpdateIf
     */ 
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_pjImport= (PjImportModel)parent;

		// Set default panel title from model import project.		
		String title= m_pjImport.getTitle();
		if(title!=null) setTitle(title);
		// Without a notice the label is removed so it takes no space.
		if(m_pjImport.getNotice()==null) {
			m_pNotice.remove(m_mNotice);
			m_pNotice.validate();
		}
		
		// Create default table.
		int numRows= m_pjImport.getNumRows();
		// -1 from the project means keep the default of 6 rows.
		if(numRows!=-1) NUM_ROWS= numRows;

		// The entry list is made here, not in init, because the row count comes from the project;
		// until setParent runs m_lEntry is null.
		m_lEntry= new List(NUM_ROWS, false);
		m_lEntry.addActionListener(this);
		m_lEntry.addItemListener(this);
		m_pEntry.add(m_lEntry);
		m_pEntry.validate();
	}

    /** 
     * Update method.
     * @param ev Object 
     * @return boolean
     */ 
	public boolean update(Object ev) {
		// Check whether parent is set correctly.
		if(m_pjImport==null) {
			PsDebug.warning("missing parent, setParent not called");
			return false;
		}

		if(ev==m_pjImport) { 

			// Update notice message at top of panel.
			updateNotice();

			// Update list of model names. 
			String[] a= m_pjImport.getModelNames();
			if(a==null) {
				PsDebug.warning("missing model names in project");
				return false;
			}
			// Set all model names in list and select current one.
			int aLen= a.length;
			int lLen= m_lEntry.getItemCount();
			String name= m_pjImport.getSelectedFileName();
			// First check wether list and model names differ.
			int i;
			// The list is compared with the model names item by item; at a mismatch or at the end
			// of the list the loop stops with i<aLen, and the list is rebuilt. If the list matches
			// all names, it is kept so the current selection stays.
			for(i=0; i<aLen; i++) {
				if(i>=lLen) break;
				String lName= m_lEntry.getItem(i);
				// Select old entry in list, if found.
				if(lName!=null && lName.equals(name)) {
					// The project's selected file is highlighted only while the list items still
					// match.
					m_lEntry.select(i);
					PsPanel.setText(m_tSelectedEntry, name);
				}
				// Check whether list item is identical to a model name from array a.
				if(lName==null || !lName.equals(a[i])) break;
			}
			// Finally update the complete list of model names.
			if(i<aLen) { 
				// Delete all entries and add all model names from array a.
				m_lEntry.removeAll();
				for(i=0; i<aLen; i++) { 
					m_lEntry.add(a[i]);
				}
			} 

			// Update checkboxes.
			boolean load= m_pjImport.isEnabledLoadCamera();
			PsPanel.setState(m_cLoadCamera, load);
			PsPanel.setState(m_cAutoFit, m_pjImport.isEnabledAutoFit());
			// Auto fit stays disabled while camera loading is on.
			PsPanel.setEnabled(m_cAutoFit, !load);

			return super.update(m_pjImport);

		} else
			return super.update(ev);
	}

	/** 
	* Invoked when an action occurs. 
	* Method to distribute the event flow. 
	* Remark: in some cases event forwarding to a common method not possible, since
	* some actions depend on the component scope
	* @param ev ActionEvent
	*/ 
	public void actionPerformed(ActionEvent ev) { 
		Object pSource= ev.getSource();
		if(pSource==m_tSelectedEntry) {
		
			// Return was pressed within text field for model name.
			String name= m_tSelectedEntry.getText();
			// Name is really another model, now load it.
			loadSelectedModel(name);
			
		}
	}

    /** 
     * Returns the Class object associated with the class or interface with the given string name. 
     * @param name String
     * @return Class
     */ 
	private static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch(ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

    /** 
     * Initializes the GUI panel.<br>
     */ 
	public void init() { 
		super.init();
		setInsetSize(5);
		setLayout(new BorderLayout());

	// Upper part of panel containing supplied text message and model names.

		PsPanel pTop= new PsPanel();
		pTop.addTitle(PsConfig.getMessage(24109));	
			m_pNotice= new PsPanel();
			m_mNotice= new PsMultiLineLabel();
			m_pNotice.add(m_mNotice);
		pTop.add(m_pNotice);
		pTop.addLine(1);
			Container pCheckbox= new PsPanel(new GridLayout(1,2));
				m_cLoadCamera= new Checkbox	(PsConfig.getMessage(24385), true); 
				m_cLoadCamera.addItemListener(this);
			pCheckbox.add(m_cLoadCamera);
				m_cAutoFit= new Checkbox	(PsConfig.getMessage(24386), false); 
				m_cAutoFit.addItemListener	(this);
			pCheckbox.add(m_cAutoFit);
		pTop.add(pCheckbox);
			m_pEntry= new PsPanel(new GridLayout(1,1)); 
		pTop.add(m_pEntry);
			PsPanel pTextField= new PsPanel(new PsSlotLayout(3));
		pTextField.add("1", new Label(PsConfig.getMessage(24116)+": ", Label.LEFT));
				m_tSelectedEntry= new TextField(25);
				m_tSelectedEntry.addActionListener(this);
			pTextField.add("2", m_tSelectedEntry);
		pTop.add(pTextField);
		add(pTop, BorderLayout.NORTH);

	// Lower part of panel containing notice box.
		PsPanel pNotice= new PsPanel();
		pNotice.addLine(1);
		PsPanel pHelp= new PsPanel();
		pHelp.addSubTitle(PsConfig.getMessage(24381));			
		Container pGroup= new PsPanel(new GridLayout(1,2));
			m_gHelp= new CheckboxGroup();
				m_cShowInfo= new Checkbox(PsConfig.getMessage(24382), m_gHelp, true);
				m_cShowInfo.addItemListener(this);
			pGroup.add(m_cShowInfo);
				m_cShowAuthor= new Checkbox(PsConfig.getMessage(24218), m_gHelp, false);
				m_cShowAuthor.addItemListener(this);
			pGroup.add(m_cShowAuthor);
		pHelp.add(pGroup);
			Container pGeomInfo= new PsPanel();
			m_mGeomInfo= new PsMultiLineLabel();
			pGeomInfo.add(m_mGeomInfo);
		pHelp.add(pGeomInfo);
		pNotice.add(pHelp);
		add(pNotice, BorderLayout.CENTER);
	}

    /** 
     * Loads the on parameter fileName given model.
	 * @param fileName String 
     */ 
	private void loadSelectedModel(String fileName) { 
		// Empty names are ignored, so pressing Return on an empty field loads nothing.
		if("".compareTo(fileName)==0)
			return;
		
		// Before loading new view, tell view in model project, which model has been selected.
		m_pjImport.setSelectedFileName(fileName);
		fileName= m_pjImport.getBaseDir()+fileName;
		m_pjImport.setConfirm(2);
		m_pjImport.load(fileName);
		// Report that a new model has been loaded and should be displayed, maybe in addition.
		m_pjImport.fireAction(1001, "OK");
	}

    /** 
     * Updates the notice box.
     */ 
	private void updateNotice() {
		String oldText= m_mNotice.getText();
		String newText;

		newText= m_pjImport.getNotice();
		// A null notice leaves the old text in place.
		if(newText!=null && !newText.equals(oldText)) {
			m_mNotice.setText(newText);
			m_mNotice.validate();
		}
		
		String info= m_pjImport.getInfo();
		PsPanel.setEnabled(m_cShowInfo, !PuString.isEmpty(info));			

		String author= m_pjImport.getAuthor();
		PsPanel.setEnabled(m_cShowAuthor, !PuString.isEmpty(author));

		// Same as in the other panel: show info or author text and only update the label when it
		// changes.
		oldText= m_mGeomInfo.getText();
		if(m_cShowInfo.getState()==true) {
			newText= "";
			if(info!=null) newText= info;
		} else {
			newText= "";
			if(author!=null) newText= author;
		}
		if(!newText.equals(oldText)) { 
			m_mGeomInfo.setText(newText);
			m_mGeomInfo.validate();
		}
	}
}
