package jv.loader;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.number.PuString;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsStackLayout;
import jv.object.PsUpdateIf;
import jv.object.PsUtil;
import jv.objectGui.PsMultiLineLabel;
import jv.objectGui.PsSlotLayout;
import jv.project.PjProject_IP;

/**
 * Default interactive panel for loading an application model.
 * 
 */
public final class PjImportModel_IP extends PjProject_IP implements ActionListener, ItemListener { 

	// General private fields.
    protected static int              NUM_ROWS= 10; 	// Standard Number of rows. 

 	/**
	 * Associated model loader object. 
	 */
	protected PjImportModel	  		  m_pjImport;

	/**
	 * Sub directories of the current category.
	 */
	protected String[]                m_subDir;

	/**
	 * List displaying all categories.
	 */
	protected List					  m_lCategory;

 	/**
	 * List displaying all entries of current selection. 
	 */
	protected List                    m_lEntry;

 	/**
	 * TextField for selection of model name. 
	 */
	protected TextField				  m_tSelectedEntry;

	/**
	 * Label for current category name. 
	 */
	protected Label					  m_lCurrDir;

	/**
	 * Choices whether to remove geometry or not.
	 */
	protected PsPanel				  m_pReplaceChoice;
	protected Checkbox                m_cClose;
	protected Checkbox                m_cAdd;

	/**
	 * Choices whether to show help text.
	 */
	protected CheckboxGroup 		  m_gHelp;
	protected Checkbox                m_cShowInfo;
	protected Checkbox                m_cShowAuthor;
	protected PsMultiLineLabel 		  m_mGeomInfo;

	/**
	 * Helpers for static fields.
	 */
	private static char       FILE_SEP;

	// Auxiliary fields.
	private static Class pjImportModelIPClass;


    /** 
     * Constructor for PjImportModel_IP
     */ 
    public PjImportModel_IP() { 
    	super();
    	
     	// Set static fields.
     	FILE_SEP= PsConfig.getFileSeparator();

		// init() runs only when the runtime class is exactly this one, so a subclass builds its
		// own GUI; the Class object is looked up once and cached in the static field.
		if(getClass()==(pjImportModelIPClass!=null?pjImportModelIPClass: 
			(pjImportModelIPClass= classForName("jv.loader.PjImportModel_IP")))) { 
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
		// The item count check skips events raised while the entry list is empty, when
		// getSelectedItem has nothing to return.
		if(pSource==m_lEntry && m_lEntry.getItemCount()>0) {

			// An entry is selected.
			String name= m_lEntry.getSelectedItem();
			// First check whether it is a subdirectory, then store new values in m_pjImport.			
			boolean subDirSelected= false; 
			if(m_subDir!=null) { 
				for(int idir=0; idir<m_subDir.length; idir++) {
					if(m_subDir[idir].equals(name)) { 
						// Subdir is selected, read its content. 						
						// Before reading models of a subdir, 
						// we must read directories (i.e. we must re-read old entries). 
						readCategories(m_pjImport.getBaseDir()+m_pjImport.getCategory()+PjImportModel.DIR_LIST);

						// The category path always ends with FILE_SEP, so the subdirectory name is
						// appended together with a trailing separator, e.g. "surfaces/" plus
						// "torus" gives "surfaces/torus/".
						m_pjImport.setCategory(m_pjImport.getCategory()+name+FILE_SEP);
						selectCategory(name+FILE_SEP);
						subDirSelected= true;
						break;
					}
				}
			} 
			if(!subDirSelected) { 
				// An entry (not a subdirectory) is selected ...  
				// ... set name in textfield. 
				PsPanel.setText(m_tSelectedEntry, name);
				// ... load selected entry. 
				String fileName= m_pjImport.getBaseDir()+m_pjImport.getCategory()+name;
				fileName= PsUtil.assureFileSeparator(fileName, false);					
				m_pjImport.setConfirm(2);
				m_pjImport.load(fileName);
				// Report that a new model has been loaded and should be displayed, maybe in addition.
				m_pjImport.fireAction(1001, "OK");
			}
			
		} else if(pSource==m_lCategory) { 

			// A category is selected.
			String name= m_lCategory.getSelectedItem();
			// ".." is passed on unchanged because selectCategory treats exactly ".." as going up;
			// every other name gets a trailing separator.
			if(name.equals("..")) {
				selectCategory(name);
			} else {
				selectCategory(name+FILE_SEP);
				
			}
			 
		} else if(pSource==m_cClose || pSource==m_cAdd) {
			// m_cClose and m_cAdd share one CheckboxGroup, so the state of m_cClose alone decides
			// whether old geometry is removed.
			m_pjImport.setEnabledRemoveGeometry(m_cClose.getState());
			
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

		// Set list of categories in m_lCategory and current category from modelFile name. 
		readCategories(m_pjImport.getBaseDir()+PjImportModel.DIR_LIST);
		String category= m_pjImport.getCategory();
		// getIndex strips a trailing separator, so "surfaces/" matches the list entry "surfaces".
		if(getIndex(m_lCategory, category)==-1) {
			// Set default category, since either category is not existing for
			// current modelFile name or current category is unknown.
			String defaultCategory= ""; 
			// With more than one category, item 1 is taken as the default rather than item 0.
			if(m_lCategory.getItemCount()>1) 
				defaultCategory= m_lCategory.getItem(1);
			else if(m_lCategory.getItemCount()==1)
				defaultCategory= m_lCategory.getItem(0);
			else {
				// Nothing is selected and the replace choice panel is left as it is when no
				// categories could be read.
				PsDebug.warning("missing categories");
				return;
			}
			category= defaultCategory+FILE_SEP;
			m_pjImport.setCategory(category);
		}
		selectCategory(category);

		// Optionally show choices whether to replace geometry.
		if(m_pjImport.isVisibleReplaceChoice()) 
			addProjectCheckboxes();
		else 
			m_pReplaceChoice.removeAll();

		// validate is needed after adding or removing components so the panel is laid out again.
		m_pReplaceChoice.validate();
	}
    /** 
     * Specifies whether to delete all old geometries on loading or to add new geometry.
     * @param remove boolean
     */ 
	public void setClosing(boolean remove) {
		m_cClose.setState(remove);
	}

    /** 
     * Puts some checkboxes into pReplaceChoice panel.
     */ 
	public void addProjectCheckboxes() {
		// Do not add again, if already added.
		if(m_pReplaceChoice.getComponentCount()==3) return;

		// Choices where to display newly loaded models: in old project or a new one.
		m_pReplaceChoice.add("1", new Label(PsConfig.getMessage(24383), Label.LEFT));
		CheckboxGroup cgDisplayIn= new CheckboxGroup(); 
		m_cClose= new Checkbox		(PsConfig.getMessage(24140), cgDisplayIn, true); 
		m_cClose.addItemListener	(this);
		m_pReplaceChoice.add("1", m_cClose);
		m_cAdd= new Checkbox		(PsConfig.getMessage(24384), cgDisplayIn, false); 
		m_cAdd.addItemListener		(this);
		m_pReplaceChoice.add("1", m_cAdd);
	}

    /** 
     * Update method.
     * @param ev Object 
     * @return boolean
     */ 
	public boolean update(Object ev) {
		// Check whether parent is set correctly.
		if(m_project==null) {
			PsDebug.warning("missing parent, setParent not called");
			return false;
		}

		if(ev==m_project) {

			updateNotice(); 
	
			// Set list of categories in m_lCategory and current category from modelFile name. 
			String category= m_pjImport.getCategory();
			if(category==null) {
				PsDebug.warning("missing model category in project");
				return false;
			}
	
	
			// Update list only, when the parameter project category has been selected not 
			// implicitly from choice m_lCategory.
			String selectedCategory= m_lCategory.getSelectedItem();
			// A startsWith match means the category came from the user's own choice in
			// m_lCategory, so the lists are not rebuilt and the checkboxes are not reset.
			if(selectedCategory!=null && category.startsWith(selectedCategory)) 
				return true;
			selectCategory(m_pjImport.getCategory());
			
			// Update Checkbox m_cClose.
			PsPanel.setState(m_cClose, m_pjImport.isEnabledRemoveGeometry());
			// Both states are set explicitly so the radio group shows the project setting.
			PsPanel.setState(m_cAdd, !m_pjImport.isEnabledRemoveGeometry());

			return super.update(ev);
			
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
		if(pSource==m_lEntry || pSource==m_tSelectedEntry) {
		
			// Return was pressed within text field for model name.
			String name= m_tSelectedEntry.getText();
			String fileName;
			// An empty text field does nothing.
			if("".compareTo(name)==0) return;
			// First check wether it is a directory, then store new values in m_pjImport.
			if(m_subDir!=null) { 
				for(int i=0; i<m_subDir.length; i++) {
					// Typing a subdirectory name does not enter it; only selecting it in the list
					// does.
					if(m_subDir[i].equals(name)) { 
						// Subdir is selected, no further action is needed. 						
						return;
					}
				}
			} 
			// Name is really another model, now load it.
			fileName= m_pjImport.getBaseDir()+m_pjImport.getCategory()+name;
			m_pjImport.setConfirm(2);
			m_pjImport.load(fileName);
			// Report that a new model has been loaded and should be displayed, maybe in addition.
			m_pjImport.fireAction(1001, "OK");
		}
	}

    /** 
     * Returns whether to delete all old geometries on loading.
     * @return boolean
     */ 
	public boolean isClosing() {
		return m_cClose.getState();
	}

    /** 
     * Select new category which is given in s. 
     * @param s String
     */ 
	private void selectCategory(String s) {
		if(s.equals("..")) {
			// Go upwards in category hierarchy. 
			String currCategory= m_pjImport.getCategory();
			// Empty or null category is already at the top, so ".." does nothing.
			if(PuString.isEmpty(currCategory)) return;
			
			// Removing last directory. 
			String tmpCategory= currCategory.substring(0, currCategory.length()-1);				
			int iPos= tmpCategory.lastIndexOf(FILE_SEP);
			if(iPos!=-1) 
				tmpCategory= tmpCategory.substring(0, iPos);	
			String tmpFile= tmpCategory.substring(0, tmpCategory.lastIndexOf(FILE_SEP)+1);
			
			readCategories(m_pjImport.getBaseDir()+tmpFile+PjImportModel.DIR_LIST);
			// Setting default category. 
			m_pjImport.setCategory(tmpCategory+FILE_SEP);
		} else {
			// Set categories from chosen entry s and then set models. 
			int iCategory= getIndex(m_lCategory, s);
			if(iCategory==-1) {
				PsDebug.warning("category not found in list.");
				return;
			}
			m_lCategory.select(iCategory);
			// Some entry is selected ...  
			// ... set name in directory. 
			String category= m_pjImport.getCategory();
			// Same trimming as above: "a/b/" becomes "a/" and s is appended as a sibling, e.g.
			// "a/d/".
			if(category.length()>0) 
				category= category.substring(0, category.length()-1);
			category= category.substring(0, category.lastIndexOf(FILE_SEP)+1);
			m_pjImport.setCategory(category+s);
		}
		// Read all models in with folder category. 	
		readModels(m_pjImport.getBaseDir()+m_pjImport.getCategory()+PjImportModel.DIR_LIST);
	}

    /** 
     * Returns the index of first occurrence of the string s in the list. 
     * If no such entry can be found, -1 is returned.
     * @param list List 
     * @param s String
     * @return int
     */ 
	private int getIndex(List list, String s) {
		String[] a= list.getItems();
		// Returns -1 for an empty list or null name so callers need no separate checks.
		if(a==null || a.length==0 || s==null)
			return -1;
		// Strip a trailing separator. 
		if(s.endsWith("/") || s.endsWith("\\"))
			s= s.substring(0, s.length()-1);
		for(int i=0; i<a.length; i++) { 
			if(a[i]!=null && s.equals(a[i])) 
				return i;
		}
		return -1;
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
			// A missing class is turned into an unchecked error, since it can be thrown from the
			// constructor.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

    /** 
     * Returns user's current selection.
     * @return String
     */ 
	public String getSelection() {
		return m_tSelectedEntry.getText();
	}

    /** 
     * Constructs the list m_lCategory from category folder names. 
     * @param fileName String 
     */ 
	private void readCategories(String fileName) {
		// Do not read directories into list, if file is missing.
		if(!PgLoader.readDirs(m_lCategory, fileName)) 
			PsDebug.warning("failed reading model list\n"+"\t file = "+fileName);
	}

    /** 
     * Initializes the GUI panel.<br>
     */ 
	public void init() { 
		super.init();

		// *** Upper panel for choice of Model category. ***
		PsPanel pMain= new PsPanel();
		// ******* Panel for choice of Model category. *******
		String title= PsConfig.getMessage(24109);
		pMain.addTitle(title);

			Panel pLists= new Panel(new PsSlotLayout(3));
			Panel pListLeft= new Panel(new PsStackLayout(2));
			pLists.add("1", pListLeft);
			Panel pListRight= new Panel(new PsStackLayout(2));
			pLists.add("2", pListRight);

			pListLeft.add(new Label(PsConfig.getMessage(24114))); 
			pListRight.add(new Label(PsConfig.getMessage(24117))); 

			m_lCategory= new List(NUM_ROWS, false); 
			m_lCategory.addItemListener(this);
			pListLeft.add(m_lCategory); 

			m_lEntry= new List(NUM_ROWS, false);
			m_lEntry.addActionListener(this);
			m_lEntry.addItemListener(this);
			pListRight.add(m_lEntry); 

			pListLeft.add(new Label(PsConfig.getMessage(24115)+": ", Label.LEFT));
			m_lCurrDir= new Label();
			pListRight.add(m_lCurrDir);

			pListLeft.add(new Label(PsConfig.getMessage(24116)+": ", Label.LEFT));
			m_tSelectedEntry= new TextField(25);
			m_tSelectedEntry.addActionListener(this);
			pListRight.add(m_tSelectedEntry);

		pMain.add(pLists);
		add(pMain);	

		// ******* Additional radiobutons for choice of model deletion. *******
		m_pReplaceChoice= new PsPanel(new PsSlotLayout(3));
		add(m_pReplaceChoice);

		// Notice for current Model. 
		PsPanel pTopNotice= new PsPanel();
		pTopNotice.addLine(1);
			PsPanel pNotice= new PsPanel();
			pNotice.addSubTitle(PsConfig.getMessage(24381));
				Container pHelp= new PsPanel(new GridLayout(1,2));
				m_gHelp= new CheckboxGroup();
					m_cShowInfo= new Checkbox(PsConfig.getMessage(24382), m_gHelp, true);
					m_cShowInfo.addItemListener(this);
				pHelp.add(m_cShowInfo);
					m_cShowAuthor= new Checkbox(PsConfig.getMessage(24218), m_gHelp, false);
					m_cShowAuthor.addItemListener(this);
				pHelp.add(m_cShowAuthor);
			pNotice.add(pHelp);
				Container pGeomInfo= new PsPanel();
				m_mGeomInfo= new PsMultiLineLabel();
				pGeomInfo.add(m_mGeomInfo);
			pNotice.add(pGeomInfo);
		pTopNotice.add(pNotice);
		add(pTopNotice);
	}

    /** 
     * Constructs the list from current selection folder names. 
     * @param fileName String 
     */ 
	private void readModels(String fileName) {
		// Set name in current directory label.
		PsPanel.setText(m_lCurrDir, m_pjImport.getBaseDir()+m_pjImport.getCategory());
		// Do not read models into list and directories, if file is missing.
		if(!PgLoader.readAll(m_lEntry, fileName)) {
			PsDebug.warning("failed reading model list\n"+"\t file = "+fileName);
			return;
		}
		// Subdirectories are kept only after a successful read, so on failure m_subDir keeps its
		// previous contents.
		m_subDir= PgLoader.readDirs(fileName);
	}

    /** 
     * Updates the notice box.
     */ 
	private void updateNotice() {
		String oldText= m_mGeomInfo.getText();
		String newText;
		
		String info= m_pjImport.getInfo();
		// Each radio button is disabled when its text is empty.
		PsPanel.setEnabled(m_cShowInfo, !PuString.isEmpty(info));			

		String author= m_pjImport.getAuthor();
		PsPanel.setEnabled(m_cShowAuthor, !PuString.isEmpty(author));

		if(m_cShowInfo.getState()==true) {
			newText= "";
			if(info!=null) newText= info;
		} else {
			newText= "";
			if(author!=null) newText= author;
		}
		
		// The label is only reset and laid out again when the text really changes.
		if(!newText.equals(oldText)) {
			m_mGeomInfo.setText(newText);
			m_mGeomInfo.validate();
		}
	}
}
