package jv.loader;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import jv.anim.PsAnimation;
import jv.anim.PsTimeListenerIf;
import jv.object.PsActionSupport;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.object.PsUtil;
import jv.project.PgGeometry;
import jv.project.PgJvxSrc;
import jv.project.PjProject;
import jv.project.PvDisplayIf;
import jv.rsrc.PsAuthorInfo;
import jv.rsrc.PsGeometryInfo;
import jv.rsrc.PsJavaView;

/**
 * 	This project holder is for model importing project only.
 * 	Models are loaded with the loader class PgLoader.
 * 	Parent project is a pointer to the main application
 * 	to which the loaded geometries are added.
 */
public class PjImportModel extends PjProject {
	public static final boolean JVD_INFO 		 = false;
	public static final int FULL_INFO_PANEL		 = 0;
	public static final int SMALL_INFO_PANEL	 = 1;
	public static final int MEDIUM_INFO_PANEL 	 = 2;

	public static final int CONFIRM_OK = 0;
	public static final int CONFIRM_CANCEL = 1;
	public static final int CONFIRM_CLICKED = 2;

	protected int m_numRows = -1;

	/** Possible choices are FULL_INFO_PANEL, SMALL_INFO_PANEL and
	 * MEDIUM_INFO_PANEL. The variable is to be set by setTypeOfInfoPanel.
	 */
	protected int m_infoPanelType;

	/** Pointer to the main application to which this project
	 * is attached, or null if this project functions as an
	 * individual project.
	 */
	protected PjProject m_parentProject;

	/** Project list of loaded geometries.
	 */
	protected PgGeometry[] m_geomList;

	/** remember display state of last geometry displayed in this project.
	 */
	protected PvDisplayOption	m_displayOption[];
	protected PvDisplayOption	m_displayOptionDef;

	/** Name of directory file containing the model file names.
	 */
	public static String DIR_LIST = "_modelList.xml";

	/** Default base directory.
	 */
	protected String m_defBaseDir 	= PsUtil.assureFileSeparator("models/", true);

	/** Current base directory.
	 */
	protected String m_baseDir;

	/** Default and current category.
	 */
	protected String m_defCategory = PsUtil.assureFileSeparator("byu/", true);
	protected String m_category;

	/** Default and current filename (without category).
	 */
	protected String m_defFileName = "Brezel_96.byu";
	protected String m_fileName;

	/** Actual full file name of loaded geometry.
	 */
	protected String m_fullFileName = m_defBaseDir + m_defCategory + m_defFileName;


	/** List of models names to be put on a models selection panel.
	 */
	protected Vector m_modelList;

	/** flag remembering if animation is enabled. */
	protected boolean m_bIsAnimated;

	/** Title of the loaded model.
	 */
	protected String m_title;

	/** Notice associated with title, author and info.
	 */
	protected String m_notice;

	/** Remarks to the loaded model.
	 */
	protected String m_info;

	/** Author of the loaded model.
	 */
	protected String m_author;

	/** selected filename from panel.
	 */
	protected String m_selectedFileName;

	/** flag remembering if importer should load a camera view also.
	 */
	protected boolean m_bLoadCamera;

	/** Flag indicating if file loading should remove all existing geometry.
	 */
	protected boolean m_bRemoveGeometry;

	/** Confirmation state of this import request, one of
	 * CONFIRM_OK, CONFIRM_CANCEL and CONFIRM_CLICKED.
	 */
	protected int m_confirm;

	/** List of ActionListener objects.
	 */
	private PsActionSupport	m_actionSupport;

	protected	boolean		m_bModal;	// flag indicating if load is handled modal

	/** Flag indicating if the file should be loaded with its display
	 * settings.
	 */
	protected boolean 		m_bLoadWithDisplay;

	/** Flag indicating if file browser should provide combined view and
	 * replace option.
	 */
	protected boolean m_bReplaceChoice = false;
	public void setVisibleReplaceChoice(boolean val) {
		m_bReplaceChoice = val;
	}

	/** Get default base directory of the file selection combobox.
	 */
	public String getBaseDir() {
		return m_baseDir;
	}

	/** Set file name and optionally path name of model file.
	 */
	public void setFileName(String fileName) {
		m_fullFileName = fileName;
	}

	/** Get names of model list.
	 * @return String[] listOfModelNames, or null.
	 */
	public String[] getModelNames() {
		if(m_modelList == null) return null;
		// The returned array is a new copy, so changing it does not change the list.
		int size = m_modelList.size();
		String names[] = new String[size];
		for(int i = 0; i < size; i++)
			names[i] = (String)m_modelList.elementAt(i);
		return names;
	}

	/** Append trimmed names to model list.
	 * @param names listOfModelNames.
	 */
	public void setModelNames(String names[]) {
		if(m_modelList == null)
			m_modelList = new Vector();
		// The caller's array is modified: each entry is replaced by its trimmed form before it is
		// appended; a null array or entry throws.
		for(int i = 0; i < names.length; i++) {
			names[i] = names[i].trim();
			m_modelList.addElement(names[i]);
		}
	}

	/** Query if animation is enabled.
	 */
	public boolean isAnimated() {
		return m_bIsAnimated;
	}

	/** Query if model file shall be handled modal.
	 * @return boolean bModal.
	 */
	public boolean isModal() {
		return m_bModal;
	}

	/** Set type of info panel to be displayed. Possible choices are
	 * FULL_INFO_PANEL, SMALL_INFO_PANEL and MEDIUM_INFO_PANEL.
	 * @param type typeOfInfoPanel.
	 */
	public void setTypeOfInfoPanel(int type) {
		m_infoPanelType = type;
	}

	/** Get the panel actually in use to display infomation to
	 * the current model.
	 * @return PsPanel Inspector.
	 */
	public PsPanel getInfoPanel() {
		// Requesting the info panel resets confirmation to cancel, which removes the geometries
		// from the parent and restores the saved display until the user confirms.
		setConfirm(CONFIRM_CANCEL);
		// An inspector already registered under one of these names is reused, so a later change of
		// panel type has no effect once a panel exists.
		if(hasInspector("Info"))
			return super.getInfoPanel();
		if(hasInspector("Info Medium"))
			return super.getInspector("Info Medium");
		if(hasInspector("Info Box"))
			return super.getInspector("Info Box");

		if(m_infoPanelType == FULL_INFO_PANEL)
			return super.getInfoPanel();
		else if(m_infoPanelType == MEDIUM_INFO_PANEL) {
			// The panel class is found by suffix on this class's name; if it cannot be created,
			// null is returned and nothing is registered.
			PsPanel info = (PsPanel)PsUtil.newInstance(getClass(), "_IPmed");
			if(info == null)	return null;
			addInspector("Info Medium", info);
			return info;
		}
		else if(m_infoPanelType == SMALL_INFO_PANEL) {
			PsPanel info = (PsPanel)PsUtil.newInstance(getClass(), "_InfoBox");
			if(info == null)	return null;
			addInspector("Info Box", info);
			return info;
		}
		PsDebug.warning("unknown panel type.");
		return null;
	}

	/** Get file name of the selection alone in case if path
	 * and file name binded together.
	 */
	public String getSelectedFileName() {
		return m_selectedFileName;
	}

	/** Set the file name of the selected file inside the selection panel.
	 * @param fileName.
	 */
	public void setSelectedFileName(String fileName) {
		m_selectedFileName = fileName;
	}

	/** Get The notice associated with the title, author and info printed
	 * on the info panels.
	 * @return String notice.
	 */
	public String getNotice() {
		return m_notice;
	}

	/** Set The notice associated with the title, author and info printed
	 * on the info panels.
	 * @param notice.
	 */
	public void setNotice(String notice) {
		m_notice = notice;
	}

	/** Set base directory of the file selection combobox.
	 */
	public void setBase(String base) {
		m_baseDir = base;
	}

	/** Set pointer to parent project and add the geometries to it.
	 */
	public void setParentProject(PjProject parentProject) {
		// Every geometry in the list is added to the new parent; a null parent only clears the
		// link.
		m_parentProject = parentProject;
		if(m_parentProject == null)	return;
		for(int i = 0; i < m_geomList.length; i++)
			m_parentProject.addGeometry(m_geomList[i]);
	}

	/** Get the current display options of this loader.
	 * @return displayOption displayOption of geometry or null.
	 */
	public PvDisplayOption[] getDisplayOption() {
		return m_displayOption;
	}

	/** Load the model with the specified full file name (path
	 * and name).
	 */
	public boolean load(String fileName) {
		m_bLoadWithDisplay = false;
		if(fileName == null) {
			PsDebug.warning("missing fullFileName");
			return false;
		}
		boolean bReplaceGeometry		= !m_bRemoveGeometry;
		PgGeometry newGeom[]			= null;

		PgLoader loader = new PgLoader();
		if(m_bIsAnimated)
			loader.setAnimated(m_bIsAnimated);

		// check the extension of the file.
		String format = PsUtil.getFileExtension(fileName);
		// A ".jvd" file holds display settings only, so this branch configures the display and
		// leaves the geometry list untouched.
		boolean bLoadDisplay = format != null && format.equalsIgnoreCase("jvd");
		if(bLoadDisplay) {
			m_bLoadWithDisplay = true;
			m_displayOption      = loader.loadDisplay(fileName);
			// An empty array or a null first entry counts as a failed load, the same as a null
			// result.
			if(m_displayOption == null || m_displayOption.length == 0 || m_displayOption[0] == null) {
				PsDebug.warning("loading failed, file = "+fileName);
				return false;
			}
			else {
				PvDisplayIf display = m_display;
				if(display == null && m_parentProject != null)
					display = m_parentProject.getDisplay();
				if(display != null) {
					// The display's state before the first jvd is applied is captured once, so
					// setConfirm(CONFIRM_CANCEL) can restore it however many loads follow.
					if(m_displayOptionDef == null) {
						m_displayOptionDef = new PvDisplayOption();
						m_displayOptionDef.setOptions(display);
					}
					m_displayOption[0].configure(display);
					display.update(display);
				}
				return update(this);
			}
		}

		else {	// load just the geometry.
			// detach last loaded geometries from their animations.
			newGeom = new PgGeometry[m_geomList.length];

			if(bReplaceGeometry == false) {
				for(int i = 0; i < m_geomList.length; i++) {
					// get old animation.
					PsUpdateIf father = m_geomList[i].getFather();
					// Only geometries whose father is a time listener are tied to an animation;
					// the animation is stopped and its panel hidden before the geometry is
					// detached, so the old animation no longer drives it.
					if(father != null && father instanceof PsTimeListenerIf) {
						PsAnimation anim = ((PsTimeListenerIf)father).getAnimation();
						if(anim != null) {
							anim.stop();
							Component animFrame = anim.getAnimationPanel();
							if(animFrame != null) animFrame.setVisible(false);
						}
						m_geomList[i].setParent(null);
					}
					newGeom[i] = m_geomList[i];
				}
			}
			// load the new geometry data.
			PgGeometry importGeom[] = loader.loadGeometry(newGeom, fileName);
			if(importGeom == null || importGeom.length == 0 || importGeom[0] == null) {
				PsDebug.warning("loading failed, file = "+fileName);
				// On failure the previous geometries are removed from this project and from the
				// parent, so the project is left with no geometry rather than a mix of old and
				// partial data.
				if(bReplaceGeometry == false && m_geomList != null) {
					for(int i = 0; i < m_geomList.length; i++) {
						removeGeometry(m_geomList[i]);
						if(m_parentProject != null)
							m_parentProject.removeGeometry(m_geomList[i]);
					}
				}
				return false;
			}
			else {
				// get optional view parameters,
				// either from loader, or try guessing the file name from model file.
				boolean bAutoFit = false;
				if(m_bLoadCamera) {
					PvDisplayIf display = m_display;
					if(display == null && m_parentProject != null)
						display = m_parentProject.getDisplay();
					if(loader.getDisplayOption() != null) {
						m_displayOption = new PvDisplayOption[1];
						m_displayOption[0] = loader.getDisplayOption();
					}
					else {
						// Without a camera from the loader, a sibling file with the same base name
						// and ".jvd" is tried, e.g. "models/byu/Brezel_96.byu" gives
						// "models/byu/Brezel_96.jvd"; a missing file is not treated as an error.
						String base = PsUtil.getFilePathAndBaseName(fileName);
						m_displayOption = loader.loadDisplay(base+".jvd");
						if(m_displayOption == null || m_displayOption.length == 0 || m_displayOption[0] == null) {
						}
					}
					if(display != null && m_displayOption != null && m_displayOption.length != 0 && m_displayOption[0] != null) {
						if(m_displayOptionDef == null) {
							m_displayOptionDef = new PvDisplayOption();
							m_displayOptionDef.setOptions(display);
						}
						// remember to load with display and restore new settings.
						m_bLoadWithDisplay = true; 
						// Option 3 of the display option decides whether the view is fitted after
						// loading, even when camera loading would otherwise skip fitting.
						bAutoFit = m_displayOption[0].getOption(PvDisplayOption.SHOW_AUTOFIT);
						m_displayOption[0].configure(display);
					}
				}

				// Remember the file name and release memory.
				m_fullFileName = fileName;
				PgGeometry importGeom2[] = null;
				PsConfig.runGC();

				// Suspend display updates while removing old geometries.
				boolean bEnabledUpdate = true;
				if(m_display != null) {
					bEnabledUpdate = m_display.isEnabledUpdate();
					m_display.setEnabledUpdate(false);
				}
				// Remove old geometries beyond the number of imported ones.
				if(bReplaceGeometry == false) {
					// Old entries at index num and above have no imported counterpart, e.g. 3 old
					// and 1 imported removes entries 1 and 2.
					int num = Math.min(importGeom.length, m_geomList.length);
					for(int i = num; i < m_geomList.length; i++) {
						if(m_geomList[i] != null) {
							removeGeometry(m_geomList[i]);
							if(m_parentProject != null)
								m_parentProject.removeGeometry(m_geomList[i]);
						}
					}
				}
				if(m_display != null) m_display.setEnabledUpdate(bEnabledUpdate);

				// add the new geometries.
				for(int i = 0; i < Math.min(importGeom.length, m_geomList.length); i++) {
					if(bReplaceGeometry == false) {
						// When the loader reused the old object, it is only re-added; a different
						// object replaces the old one in both this project and the parent.
						if (importGeom[i] != m_geomList[i]) {
							removeGeometry(m_geomList[i]);
							if(m_parentProject != null) {
								m_parentProject.removeGeometry(m_geomList[i]);
								if(importGeom[i] != null)
									m_parentProject.addGeometry(importGeom[i]);
							}
							addGeometry(importGeom[i], false);
						}
						else
							addGeometry(importGeom[i], false);
					}
					else
						addGeometry(importGeom[i], false);
					// Each index below the minimum is assumed non-null by this update, unlike the
					// loop after it, which checks for null before adding to the parent.
					importGeom[i].update(importGeom[i]);
				}

				// add remaining new geometries.
				for(int i = Math.min(importGeom.length, m_geomList.length); i < importGeom.length; i++) {
					if(m_parentProject != null && importGeom[i] != null)
						m_parentProject.addGeometry(importGeom[i]);
					addGeometry(importGeom[i], false);
				}

				if(m_display != null) m_display.update(m_display);
				// Update geometry list, only deal with new geometries.
				if(bReplaceGeometry) {
					m_geomList = new PgGeometry[m_rootGeometry.size()];
					for(int i = 0; i < m_geomList.length; i++)
						m_geomList[i] = (PgGeometry)m_rootGeometry.elementAt(i);
				}
				else
					m_geomList = importGeom;

				// Info and author fields are taken from the first geometry only.
				if(m_geomList[0] != null) {
					selectGeometry(m_geomList[0]);
					if(!bLoadDisplay) {
						// set geometry info.
						PsGeometryInfo info = m_geomList[0].getGeometryInfo();
						if(info != null)
							setInfo(info.getDetail());
						else 	setInfo(null);

						// set author info.
						PsAuthorInfo author = m_geomList[0].getAuthorInfo();
						if(author != null)
							setAuthor(author.toString());
						else 	setAuthor(null);
					}
					if(m_parentProject != null) {
						m_parentProject.selectGeometry(m_geomList[0]);
						if(m_parentProject.isEnabledAutoFit())
							m_parentProject.fitDisplays();
					}
				}

				// Fit geometry in display.
				// Fit in display if nothing loaded from display loader.
				if(m_bLoadCamera == false && isEnabledAutoFit() || bAutoFit)
					fitDisplays();

				// finally update current project.
				update(this);
				return true;
			}
		}
	}

	/** Set option to load also the camera parameters currently defined
	 * in the basic project.
	 */
	public void setEnabledLoadCamera(boolean enabled) {
		m_bLoadCamera = enabled;
	}

	/** Query category of the loaded model file.
	 */
	public String getCategory() {
		return m_category;
	}

	/** Set category of the model file.
	 * @param category.
	 */
	public void setCategory(String category) {
		m_category = category;
	}

	/* Start project after loading the current file.
	 */
	public void start() {
		if(m_fullFileName != null)
			load(m_fullFileName);
		if(m_bLoadCamera) {
			// disable autofit.
			boolean bAutoFit = m_bAutoFit;
			m_bAutoFit = false;
			super.start();
			m_bAutoFit = bAutoFit;
		}
		else
			super.start();
	}

	public String getTitle() {
		return m_title;
	}

	public void setTitle(String title) {
		m_title = title;
	}

	public void setModal(boolean modal) {
		m_bModal = modal;
	}

	/** Query if combined visibility option shall be provided.
	 */
	public boolean isVisibleReplaceChoice() {
		return m_bReplaceChoice;
	}

	/**
	 * Dispatch the supplied action to installed action listeners, if any.
	 * @param commandID    action id.
	 * @param projectName  action command.
	 */
	protected void fireAction(int commandID, String projectName) {
		if(m_actionSupport != null) {
			m_actionSupport.fireAction(new ActionEvent( this, commandID, projectName));
		}
	}

	/**
	 * Dispatch the supplied action to installed action listeners, if any.
	 * @param commandID    action id.
	 * @param projectName  action command.
	 * @param projNum      modifiers of the action event.
	 */
	protected void fireAction(int commandID, String projectName, int projNum) {
		if(m_actionSupport != null)
			m_actionSupport.fireAction(new ActionEvent( this, commandID, projectName, projNum));
	}

	/*
	 * Standard constructor.
	 */
	public PjImportModel() {
		super("Import Model");
		m_bLoadWithDisplay = false;

		m_bIsAnimated  = false;
		m_bRemoveGeometry = true;
		m_infoPanelType = FULL_INFO_PANEL;

		// init project list.
		m_geomList = new PgGeometry[1];
		m_geomList[0] = new PgJvxSrc();
		m_geomList[0].setName("Import Geometry");

		m_bModal		= false;
		m_bLoadCamera	= false;
		// The exact-class check runs init() here only for PjImportModel itself; a subclass's
		// fields are not yet initialized while this constructor runs, so a subclass is expected to
		// call init() itself.
		if(!JVD_INFO && getClass() == PjImportModel.class) {
			init();
		}
	}

	/** get confirmation by confirm panel. */
	public int getConfirm() {
		return m_confirm;
	}

	/** set confirmation by confirm panel. */
	protected void setConfirm(int confirm) {
		m_confirm = confirm;
		// Cancel removes every loaded geometry from the parent; OK selects the first one there.
		if(m_parentProject != null && m_geomList != null && m_geomList.length > 0) {
			if(m_confirm == CONFIRM_CANCEL) {
				// If we Cancel remove the loaded geometry.
				for(int i = 0; i < m_geomList.length; i++)
					m_parentProject.removeGeometry(m_geomList[i]);
			}
			else if(m_confirm == CONFIRM_OK)
				m_parentProject.selectGeometry(m_geomList[0]);
		}
		if(m_confirm == CONFIRM_CANCEL && m_displayOptionDef != null) {
			PvDisplayIf display = m_display;
			// Here the parent is used without a null check when this project has no display of its
			// own.
			if(display == null)	display = m_parentProject.getDisplay();
			if(display != null) {
				m_displayOptionDef.configure(display);
				display.update(display);
			}
		}
	}

	/**
	 * Removes the specified action listener so that it no longer receives
	 * action events from this project.
	 * @param l        the action listener.
	 */
	public void removeActionListener(ActionListener l) {
		if(m_actionSupport != null)
			m_actionSupport.removeActionListener(l);
	}

	/** Get Author info in case of given.
	 */
	public String getAuthor() {
		return m_author;
	}

	/** Set Author info in case of given.
	 */
	public void setAuthor(String author) {
		m_author = author;
	}

	/** Set flag if loading a new model should remove existing geometry.
	 */
	public void setEnabledRemoveGeometry(boolean enabled) {
		m_bRemoveGeometry = enabled;
	}

	/** Get The full remarks on the loaded model file.
	 * @return information string.
	 */
	public String getInfo() {
		return m_info;
	}

	public int getNumRows() {
		return m_numRows;
	}

	public void setNumRows(int numRows) {
		m_numRows = numRows;
	}

	/** Set The full remarks on the loaded model file.
	 * @param info information string.
	 */
	public void setInfo(String info) {
		m_info = info;
	}

	/**
	 * Adds the specified action listener to receive action events from
	 * this project.
	 * @param l        the action listener.
	 */
	public void addActionListener(ActionListener l) {
		if(m_actionSupport == null)
			m_actionSupport = new PsActionSupport();
		m_actionSupport.addActionListener(l);
	}

	/** init project */
	public void init() {
		super.init();

		// A configured models directory takes precedence; otherwise the code base, or "./" when it
		// is missing, gets a trailing separator and the default "models/" subdirectory appended.
		if(PsJavaView.getDirectory(PsJavaView.FILE_MODELS) != null)
			m_baseDir = PsJavaView.getDirectory(PsJavaView.FILE_MODELS);
		else {
			// Get codeBase up to base directory (without the models subdir).
			m_baseDir = PsConfig.getCodeBase();
			if(m_baseDir == null) {
				PsDebug.warning("missing code base in PsConfig");
				m_baseDir = "."+PsConfig.getFileSeparator();
			}
			if(m_baseDir.endsWith(String.valueOf(PsConfig.getFileSeparator())) == false)
				m_baseDir += PsConfig.getFileSeparator();
			m_baseDir += m_defBaseDir;
		}
		m_baseDir = PsUtil.assureFileSeparator(m_baseDir, true);
		m_category = m_defCategory;
		m_fileName = m_defFileName;
		m_geomList[0].init();
		m_confirm = CONFIRM_CANCEL;
		// The placeholder geometry is registered and selected so the project has a current
		// geometry before any model is loaded.
		addGeometry(m_geomList[0]);
		selectGeometry(m_geomList[0]);
	}

	/** Query if loading a new model should remove existing geometry.
	 */
	public boolean isEnabledRemoveGeometry() {
		return m_bRemoveGeometry;
	}

	/** enable/disable animation.
	 */
	public void setAnimated(boolean isAnimated) {
		m_bIsAnimated = isAnimated;
	}

	/** Query if load also view parameters currently defined
	 * in the basic project.
	 */
	public boolean isEnabledLoadCamera() {
		return m_bLoadCamera;
	}

	/** Get the full file name of the model file.
	 * @return fileName name.
	 */
	public String getFileName() {
		return m_fullFileName;
	}
}
