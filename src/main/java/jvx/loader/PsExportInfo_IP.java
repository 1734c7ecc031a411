/*
 * Provides the settings panel of the export dialog, which edits a PsExportInfo given by setParent.
 * setParent builds checkboxes for the data fields, geometry formats and image formats that the
 * export info offers, and shows or removes panels by its mode. update copies the export info's
 * state into the widgets. actionPerformed and itemStateChanged write edits back as they happen. On
 * the dialog action with ID 4, ok() validates the image size and commits the remaining choices,
 * partly into static fields of PsExportInfo and PsJavaView. setParent must run before the panel is
 * updated or used, since the checkbox arrays and m_exportInfo only exist afterwards.
 */
package jvx.loader;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.loader.PgFileDialog;
import jv.number.PuString;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsDialog;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.object.PsUtil;
import jv.objectGui.PsSlotLayout;
import jv.objectGui.PsToolbarItem;
import jv.project.PvDisplayIf;
import jv.rsrc.PsAuthorInfo;
import jv.rsrc.PsAuthorInfo_IP;
import jv.rsrc.PsGeometryInfo;
import jv.rsrc.PsGeometryInfo_IP;
import jv.rsrc.PsJavaView;

import jvx.project.PjWorkshop_Dialog;
import jvx.project.PjWorkshop_IP;

/** 
 * This is the inspector panel of class info of modeler configuration dialog.
 * This configures everything required for saving model and image by using
 * the class PsExportInfo.
 */
public class PsExportInfo_IP extends PjWorkshop_IP
							 implements FocusListener, ItemListener {
	/**
	 * Export settings being edited, assigned in setParent; the event handlers return early and
	 * update only warns while it is still null.
	 */
	protected PsExportInfo		m_exportInfo;
	/**
	 * Stays null until ok() falls back to "jvx"; the Select button then suggests this extension,
	 * or "*" while it is null.
	 */
	protected String			m_ext;				// default extension.

	// default panel
	protected Button			m_bAuthor;
	protected Button			m_bDescription;
	protected Button			m_bConfigJVZ;
	protected Panel				m_pButton;

	protected PsPanel			m_pSelectWorking;	// panel to select working directory.
	protected TextField			m_tWorkingDir;
	protected TextField			m_tModelName;

	protected Label				m_lSceneTitle;
	protected TextField			m_tSceneTitle;

	protected PsPanel 			m_pCheckData;	 	// panel containing data field selection.
	protected PsPanel 			m_pCheckGeom;	 	// panel containing geometry output selection.
	protected PsPanel 			m_pCheckImage;	 	// panel containing image format selection.
	/**
	 * Holds the geometry formats at positions 0 to G-1, the image formats from G onwards, and the
	 * JVD display checkbox in the last slot. With 10 geometry and 4 image formats the length is 15
	 * and JVD sits at 14. Exported files are stored as positions in this array.
	 */
	protected Checkbox[] 		m_cCheck;			// checkboxes to select exports
	/**
	 * One checkbox per data field offered by the export info, in its order; exported data fields
	 * are stored as positions in this array, not as field ids.
	 */
	protected Checkbox[] 		m_cDataCheck;		// checkboxes to select data fields
	protected int				m_numOfferedDataFields;	// number of offered data fields to be displayed
	protected int				m_numOfferedGeomFormats;	// number of offered exports to be displayed
	protected int				m_numOfferedImageFormats;	// number of offered exports to be displayed
	protected int				m_numOfferedDispFormats;	// number of offered exports to be displayed
	protected int				m_numOfferedFormats;		// total number of offered exports to be displayed
	protected int				m_numSelectedFormats;		// number of selected exports
	protected int				m_numSelectedFields;		// number of selected fields for export
	protected PsPanel 			m_pSelectGeom;	 	// panel containing geometry output selection.
	protected CheckboxGroup		m_gSelectGeom;		// group to select exports
	protected Checkbox			m_cSelectSelected;	// checkbox to select exports
	protected Checkbox			m_cSelectVisible;	// checkbox to select exports
	protected Checkbox			m_cSelectAll;		// checkbox to select exports
	protected Checkbox			m_cCompress;		// checkbox to select compression
	protected Checkbox			m_cFloat;			// checkbox to select float
	protected Checkbox			m_cDisplay;			// checkbox to select scene and display
	protected PsPanel			m_pGeometry;
	protected PsPanel			m_pImage;
	protected PsPanel			m_pConfigImage;
	protected Checkbox			m_cConfig;
	protected Label             m_lWidth;
	protected TextField         m_tWidth;
	protected TextField         m_tHeight;
	protected TextField         m_tSuffix;
	protected Choice            m_cImageType;
	protected Button			m_bReset;
	protected Button			m_bSelect;
	protected Label				m_lCurrDir;
	/**
	 * Working directory ending with a file separator, or "" when getWorkingDir finds none; the
	 * export directory is kept relative to it where possible.
	 */
	protected String			m_workingDir;
	/**
	 * Part of the export directory after m_workingDir, e.g. "models/x/" for directory
	 * "/a/models/x/" and working dir "/a/". It is null when the directory lies outside the working
	 * dir.
	 */
	protected String			m_relativeDir;
	/**
	 * Directory and base file name as they were at setParent; the reset (ID 8) and ID 1 actions
	 * copy them back into the export info.
	 */
	protected String			m_saveDir;
	protected String			m_saveFile;
	protected PsToolbarItem		m_pDirSelector;


	protected int getDialogButtons() {
		return 13;
	}

    /**
     * Builds every panel and widget once, with no export info yet; setParent later fills the
     * checkbox panels and removes the panels that the mode does not use. Only an exact
     * PsExportInfo_IP calls init() here, so a subclass must call init() itself after its own
     * construction.
     */
    public PsExportInfo_IP() {
		removeTitle();

		PsPanel pInspector = new PsPanel(new GridLayout(1,2));
		m_lCurrDir = pInspector.addSubTitle(PsConfig.getMessage(true, 
			58000, "Save")); 
		Container pButtons = new Panel(new FlowLayout());
		m_bSelect = new Button(PsConfig.getMessage(54281));
		m_bSelect.addActionListener(this);
		pButtons.add(m_bSelect);
		pInspector.add(pButtons);
		add(pInspector);

		m_pSelectWorking = new PsPanel(new PsSlotLayout(12));
		m_pSelectWorking.add("3", new Label(PsConfig.getMessage(true,
			54000, "Applet Codebase")));
		m_tWorkingDir = new TextField("");
		m_tWorkingDir.addActionListener(this);
		m_tWorkingDir.addFocusListener(this);
		m_pSelectWorking.add("8", m_tWorkingDir);
		Container pDummy = new Panel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		// Offers four preset directories; choosing one reaches actionPerformed with the chosen
		// directory as action command.
		m_pDirSelector = new PsToolbarItem(2);
		m_pDirSelector.setActionString(PsConfig.getMessage(true,
			54000, "Select validation directory"));
		m_pDirSelector.addActionListener(this);
		m_pDirSelector.addChoice(PsJavaView.getDirectory(PsJavaView.FILE_GEOMETRY));
		m_pDirSelector.addChoice(PsJavaView.getDirectory(PsJavaView.FILE_WORKING));
		m_pDirSelector.addChoice(PsJavaView.getDirectory(PsJavaView.FILE_MODELS));
		m_pDirSelector.addChoice(PsJavaView.getDirectory(PsJavaView.FILE_VALIDATE));
		pDummy.add(m_pDirSelector);
		m_pSelectWorking.add("1", pDummy);
		add(m_pSelectWorking);

		pDummy = new PsPanel(new PsSlotLayout(4));
		pDummy.add("1", new Label(PsConfig.getMessage(true,
			54000, "Model Name")));
		m_tModelName= new TextField("");
		m_tModelName.addActionListener(this);
		m_tModelName.addFocusListener(this);
		pDummy.add("3", m_tModelName);
		add(pDummy);

		// panel containing buttons to specify author and scene info.
		pInspector = new PsPanel(new GridLayout(1,2));
		pInspector.addSubTitle(PsConfig.getMessage(54332));

		m_pButton = new Panel(new FlowLayout());
		m_bAuthor = new Button(PsConfig.getMessage(54333));
		m_bAuthor.addActionListener(this);
		m_pButton.add(m_bAuthor);

		m_bDescription = new Button(PsConfig.getMessage(54334));
		m_bDescription.addActionListener(this);
		m_pButton.add(m_bDescription);

		m_bConfigJVZ = new Button(PsConfig.getMessage(true, 54000, "JVZ"));
		m_bConfigJVZ.addActionListener(this);
		m_pButton.add(m_bConfigJVZ);

		pInspector.add(m_pButton);
		add(pInspector);

		pInspector = new PsPanel(new GridLayout(1,2));
		m_lSceneTitle= new Label(PsConfig.getMessage(54335));
		pInspector.add(m_lSceneTitle);
		m_tSceneTitle = new TextField("");
		m_tSceneTitle.addActionListener(this);
		pInspector.add(m_tSceneTitle);
		add(pInspector);

		// Geometry selection panel
		m_pSelectGeom = new PsPanel(new GridLayout(1,4));
		Label label = new Label(PsConfig.getMessage(54336));
		m_pSelectGeom.add(label);
		// The three checkboxes share one CheckboxGroup, so they act as radio buttons; "all" starts
		// selected, and ok() maps the choice to PsExportInfo.m_selectGeom.
		m_gSelectGeom = new CheckboxGroup();
		m_cSelectAll = new Checkbox(PsConfig.getMessage(54142),	 m_gSelectGeom, true);
		m_cSelectAll.addItemListener(this);
		m_pSelectGeom.add(m_cSelectAll);
		m_cSelectVisible = new Checkbox(PsConfig.getMessage(54337),	 m_gSelectGeom, false);
		m_cSelectVisible.addItemListener(this);
		m_pSelectGeom.add(m_cSelectVisible);
		m_cSelectSelected = new Checkbox(PsConfig.getMessage(54338),  m_gSelectGeom, false);
		m_cSelectSelected.addItemListener(this);
		m_pSelectGeom.add(m_cSelectSelected);
		this.add(m_pSelectGeom);


		// panel containing data field selection
		m_pCheckData = new PsPanel();
		m_pCheckData.setInsetSize(5);
		add(m_pCheckData);


		// panel containing geometry output options
		m_pGeometry = new PsPanel();
		PsPanel p1 = new PsPanel(new GridLayout(1,2));
		p1.addSubTitle(PsConfig.getMessage(54282));

		Container middleBar = new Panel(new GridLayout(1,2));
		m_cCompress = new Checkbox(PsConfig.getMessage(54411), false);
		middleBar.add(m_cCompress);
		m_cFloat = new Checkbox(PsConfig.getMessage(54412), false);
		middleBar.add(m_cFloat);
		p1.add(middleBar);
		m_pGeometry.add(p1);

		m_pCheckGeom = new PsPanel();
		m_pCheckGeom.setInsetSize(5);
		m_pGeometry.add(m_pCheckGeom);

		Container pd = new PsPanel(new GridLayout(1,2));
		pd.add(new Label(PsConfig.getMessage(true, 54000,"Display and camera settings")));
		// setParent also stores this checkbox as the last entry of m_cCheck, so display settings
		// are exported and restored by position like any other format.
		m_cDisplay = new Checkbox("JVD", true);
		m_cDisplay.addItemListener(this);
		pd.add(m_cDisplay);
		m_pGeometry.add(pd);
		m_pGeometry.addLine(1);
		add(m_pGeometry);

		// panel containing image output
		m_pImage = new PsPanel();
		p1 = new PsPanel(new GridLayout(1,2));
		p1.addSubTitle(PsConfig.getMessage(54283));
		m_cConfig  = new Checkbox(PsConfig.getMessage(54284), false);
		m_cConfig.addItemListener(this);
		p1.add(m_cConfig);
		m_pImage.add(p1);

		m_pCheckImage = new PsPanel();
		m_pCheckImage.setInsetSize(5);
		m_pImage.add(m_pCheckImage);

		m_pConfigImage = new PsPanel();

		pd = new Panel(new PsSlotLayout(4));
		m_lWidth = new Label(PsConfig.getMessage(54285) + 
			" / " + PsConfig.getMessage(54286));
		pd.add("1", m_lWidth);
		m_cImageType = new Choice();
		m_cImageType.addItemListener(this);
		pd.add("1", m_cImageType);
		m_tWidth = new TextField("");
		m_tWidth.addActionListener(this);
		pd.add("1", m_tWidth);
		m_tHeight = new TextField("");
		m_tHeight.addActionListener(this);
		pd.add("1", m_tHeight);
		// The suffix field is added below the width/height row through addLabelComponent, not into
		// that row.
		m_tSuffix = new TextField("");
		m_tSuffix.addActionListener(this);
		m_pConfigImage.add(pd);
		m_pConfigImage.addLabelComponent(PsConfig.getMessage(54287), m_tSuffix);
		m_pImage.add(m_pConfigImage);
		this.add(m_pImage);

		// immediately enforce panel creation if this uses this class.
		if (getClass() == PsExportInfo_IP.class)
			init();
    }


	/**
	 * Handles three cases: the use-display-size checkbox, the image type choice, and geometry
	 * format checkboxes 3 and 4. Any other checkbox, including the data field ones, changes
	 * nothing until ok() reads its state.
	 */
	public void itemStateChanged(ItemEvent ijee) {
		if (m_exportInfo == null) return;
		
		Object source = ijee.getSource();
		// When checked, the type and size inputs are disabled, the image type becomes -1 and the
		// fields show the display's current pixel size. Unlike update, this does not write that
		// size into the static fields. When unchecked, the choice's index is applied and the
		// static size is read after setImageType, so the size that call leaves behind is what is
		// shown.
		if (m_cConfig == source) {
			boolean config= m_cConfig.getState();
			m_cImageType.setEnabled(!config);
			m_lWidth.setEnabled(!config);
			m_tWidth.setEnabled(!config);
			m_tHeight.setEnabled(!config);
			if (config) {
				PvDisplayIf disp = m_exportInfo.getViewer().getDisplay();
				m_exportInfo.setImageType(-1);
				PsPanel.setText(m_tWidth, String.valueOf(disp.getSize().width));
				PsPanel.setText(m_tHeight, String.valueOf(disp.getSize().height));
			}
			else {
				m_exportInfo.setImageType(m_cImageType.getSelectedIndex());
				PsPanel.setText(m_tWidth, String.valueOf(PsExportInfo.m_imageWidth));
				PsPanel.setText(m_tHeight, String.valueOf(PsExportInfo.m_imageHeight));
			}
			PsPanel.setText(m_tSuffix, m_exportInfo.getImageSuffix());
		} else if (m_cImageType == source) {
			m_exportInfo.setImageType(m_cImageType.getSelectedIndex());
			PsPanel.setText(m_tWidth, String.valueOf(PsExportInfo.m_imageWidth));
			PsPanel.setText(m_tHeight, String.valueOf(PsExportInfo.m_imageHeight));
			PsPanel.setText(m_tSuffix, m_exportInfo.getImageSuffix());
		} else {
			// Only a change to geometry checkbox 3 or 4 matters; it re-enables the JVZ button and
			// the author, description and data controls from both boxes' current states.
			for (int i = 0; i < m_numOfferedGeomFormats; i++) {
				if ((m_cCheck[i] == source) && 
							(i == 3 || 
							 i == 4 )) { 
					setEnabledJVXZ(m_cCheck[3].getState(), 
							m_cCheck[4].getState());
					return;
				} 
			}
		}
	}

	/** Allows to pass a specific parent to a new inspector.
	 * The parent needs to contain the modeling construction information.
	 * Method also allows to change the parent of a used inspector.
	 * In this case it re-initializes the content of the inspector.
	 */
	public void setParent(PsUpdateIf pui) {
		super.setParent(pui);
		// Every later handler relies on this cast; the parent must be a PsExportInfo.
		m_exportInfo = (PsExportInfo)pui;

		// remember directory and filename to restore them on cancel or reset.
		m_saveDir = m_exportInfo.getDirectory();
		m_saveFile = m_exportInfo.getBaseFileName();

		// The JVZ configuration button is usable only when the dev archive is present.
		PsPanel.setEnabled(m_bConfigJVZ, PsConfig.hasArchive(PsConfig.ARCHIVE_DEV));

		int[] expData = null;

		// Fill panel for offered data field checkboxes.
		m_pCheckData.removeAll();
		expData 			= m_exportInfo.getDataFields();
		m_numOfferedDataFields	= 0;
		if (expData != null)
			m_numOfferedDataFields	= expData.length;
		int nCols = 4;
		if (m_numOfferedDataFields > 0) {
			m_cDataCheck = new Checkbox[m_numOfferedDataFields];
			// Rows are rounded up so every field fits, e.g. 9 fields in 4 columns give 1 + 8/4 = 3
			// rows. New data checkboxes start checked, but update then sets them from the exported
			// data fields.
			int nRows = 1 + (m_numOfferedDataFields-1)/nCols;
			m_pCheckData.setLayout(new GridLayout(nRows, nCols));
			for (int i = 0; i < m_numOfferedDataFields; i++) {
				m_cDataCheck[i] = new Checkbox(m_exportInfo.getDataName(expData[i]), true);
				m_cDataCheck[i].addItemListener(this);
				m_pCheckData.add(m_cDataCheck[i]);
			}
		}

		// Fill choice of image types.
		m_cImageType.removeAll();
		// The choice index is the image type, so ok(), update and itemStateChanged can pass
		// getSelectedIndex to setImageType directly.
		for (int i=0; i<m_exportInfo.m_maxNumImageTypes; i++) {
			m_cImageType.addItem(PsExportInfo.m_imageTypeExt[i]);
		}

		// Fill panel for offered geometry checkboxes.
		m_pCheckGeom.removeAll();
		int[] geomFormat 	= m_exportInfo.getGeomFormat();
		m_numOfferedGeomFormats = 0;
		if (geomFormat != null)
			m_numOfferedGeomFormats	= geomFormat.length;

		// Fill panel for offered image format checkboxes.
		m_pCheckImage.removeAll();
		int[] imageFormat 	= m_exportInfo.getImageFormat();
		m_numOfferedImageFormats = 0;
		if (imageFormat != null)
			m_numOfferedImageFormats	= imageFormat.length;

		// Fill panel with display format checkbox
		int numOfferedDispFormats = 1;

		// Always includes one slot for the display checkbox, so m_cCheck is created even when no
		// geometry or image format is offered.
		m_numOfferedFormats = m_numOfferedGeomFormats 
							+ m_numOfferedImageFormats
							+ numOfferedDispFormats;
		if (m_numOfferedFormats > 0)
			m_cCheck 			= new Checkbox[m_numOfferedFormats];
		nCols = 6;
		if (m_numOfferedFormats > 0) {
			// The geometry grid uses 6 columns, e.g. 13 formats give 1 + 12/6 = 3 rows.
			int nRows = 1 + (m_numOfferedGeomFormats-1)/nCols;
			m_pCheckGeom.setLayout(new GridLayout(nRows, nCols));

			for (int i = 0; i < m_numOfferedGeomFormats; i++) {
				m_cCheck[i] = new Checkbox(m_exportInfo.getFileExtension(geomFormat[i]), false);
				m_cCheck[i].addItemListener(this);
				m_pCheckGeom.add(m_cCheck[i]);
			}
		}
		if (m_numOfferedImageFormats > 0) {
			int nRows = 1 + (m_numOfferedImageFormats-1)/nCols;
			m_pCheckImage.setLayout(new GridLayout(nRows, nCols));
			for (int i = 0; i < m_numOfferedImageFormats; i++) {
				m_cCheck[i+m_numOfferedGeomFormats] = new Checkbox(
									m_exportInfo.getFileExtension(imageFormat[i]), false);
				m_cCheck[i+m_numOfferedGeomFormats].addItemListener(this);
				m_pCheckImage.add(m_cCheck[i+m_numOfferedGeomFormats]);
				// Without the dev archive, image formats with ids 14 and 15 are listed but cannot
				// be checked.
				if (!PsConfig.hasArchive(PsConfig.ARCHIVE_DEV)) {
					if (imageFormat[i] == 14) {
						m_cCheck[i+m_numOfferedGeomFormats].setEnabled(false);
					}
					if (imageFormat[i] == 15) {
						m_cCheck[i+m_numOfferedGeomFormats].setEnabled(false);
					}
				}
			}
		}
		if (numOfferedDispFormats > 0) {
			// The display checkbox goes into the slot after all geometry and image formats.
			m_cCheck[m_numOfferedImageFormats + m_numOfferedGeomFormats] = m_cDisplay;
		}

		// setup panels according to mode.
		if (m_exportInfo.getMode() == 2
			|| m_exportInfo.getMode() == 1) {
			// remove JVZ button and geometry selections
			m_pButton.remove(m_bConfigJVZ);
			m_pButton.validate();
			// Modes 1 and 2 keep only the save location, author and scene title controls; the
			// geometry, data and image choices are set by setEnabledVAL or left as stored.
			remove(m_pSelectGeom);
			remove(m_pCheckData);
			remove(m_pGeometry);
			remove(m_pImage);
		} else {
			// In the remaining modes the working directory panel is hidden, but m_workingDir is
			// still computed by update.
			remove(m_pSelectWorking);
		}
		validate();
	}

	/**
	 * Mode 1 describes a bug-report export and mode 2 a validation page; any other mode uses a
	 * generic message.
	 */
	public String getNotice() {
		if (m_exportInfo != null && 
			m_exportInfo.getMode() == 1)
			return PsConfig.getMessage(true, 54000,
			"Exports a JavaView scene (JVX) and display configuration (JVD)"
			+ " plus a preview image. Allows bug tracking JavaView failures.\n"
			+ "REQUIRED: author and scene info (used on HTML page).");
		else if (m_exportInfo != null && 
			m_exportInfo.getMode() == 2)
			return PsConfig.getMessage(true, 54000,
			"Generates an HTML page with a static image and JavaView applets."
			+ " Allows demonstrations and validation of JavaView renderings.\n"
			+ "Codebase is used for applets on generated HTML page.\n"
			+ "REQUIRED: author and scene info (used on HTML page).");
		else
			return PsConfig.getMessage(54288);
	}

	/**
	 * Modes 1 and 2 hide the geometry, data and image panels, so they use a shorter dialog than
	 * the 700 pixels of the full panel.
	 */
	public Dimension getDialogSize() {
		int width, height;
		if (m_exportInfo != null && 
			m_exportInfo.getMode() == 1) {
			width = 450;
			height = 400;
		} else if (m_exportInfo != null && 
			m_exportInfo.getMode() == 2) {
			width = 450;
			height = 400;
		} else {
			width = 450;
			height = 700;
		}
		return new Dimension(width, height);
    }


    /**
     * The JVZ button follows bJvz alone, while the data field panel, its checkboxes and the author
     * and description buttons are enabled when either flag is set.
     */
    private void setEnabledJVXZ(boolean bJvx, boolean bJvz) {
			// Enable JVZ configuration button according to bJvz.
		PsPanel.setEnabled(m_bConfigJVZ, bJvz);
		boolean bData = (bJvx || bJvz);
		PsPanel.setEnabled(m_pCheckData, bData);
		for (int i = 0; i < m_numOfferedDataFields; i++) {
			PsPanel.setEnabled(m_cDataCheck[i], bData);
		}
		m_bAuthor.setEnabled(bData);
		m_bDescription.setEnabled(bData);
    }

	/** Focus listener: when focus is lost then handle input field content.
	 */
	public void focusLost(FocusEvent fee) {
		// treat lost focus by pressing enter.
		actionPerformed(new ActionEvent(
			fee.getSource(), fee.getID(), "focus lost")); 
	}

	/**
	 * Input is processed only when a field loses focus, through focusLost.
	 */
	public void focusGained(FocusEvent fee) {
	}


    /**
     * Updates the InspectorPanel from the modeling construction.
     */
    public boolean	update(Object event) {
		// Events other than the export info itself go to the superclass; this branch rebuilds
		// every widget from the export info.
		if (m_exportInfo == null) {
			PsDebug.warning("missing modelInfo");
			return false;
		}

		// if event from current export info update panel.
		if (event == m_exportInfo) {
			// getWorkingDir may move the export directory into the mode's folder, so it must run
			// before the directory is read for the relative part.
			m_workingDir = getWorkingDir();
			m_relativeDir = getRelativeDir(m_exportInfo.getDirectory(),
											m_workingDir);
			PsPanel.setText(m_tWorkingDir, m_workingDir);
			PsPanel.setText(m_tModelName, m_exportInfo.getDirectory() 
									+ m_exportInfo.getBaseFileName());
			PsPanel.setText(m_tSceneTitle, m_exportInfo.m_sceneTitle);
			PsPanel.setState(m_cCompress, m_exportInfo.isEnabledCompress());
			PsPanel.setState(m_cFloat, m_exportInfo.isEnabledSaveAsFloat());

			if (m_cImageType.getSelectedIndex() != m_exportInfo.getImageType()) {
				m_cImageType.select(m_exportInfo.getImageType());
			}
			// Set checkboxes of exports according to offerings.
			for (int i = 0; i < m_numOfferedDataFields; i++)
				PsPanel.setState(m_cDataCheck[i], false);
			// All data checkboxes are cleared first, so only the positions listed by
			// getExportedDataFields end up checked.
			int[] selFormat = m_exportInfo.getExportedDataFields();
			m_numSelectedFields = (selFormat == null) ? 0 : selFormat.length;
			int k = 0;
			for (int i = 0; i < m_numSelectedFields; i++) {
				m_cDataCheck[selFormat[k++]].setState(true);
			}

			// Format checkboxes 1 and 11 are always disabled, and 5 needs the dev archive;
			// setEnabledVAL also skips these three.
			PsPanel.setEnabled(m_cCheck[1], false);
			PsPanel.setEnabled(m_cCheck[5],		PsConfig.hasArchive(PsConfig.ARCHIVE_DEV));
			PsPanel.setEnabled(m_cCheck[11], false);
			for (int i = 0; i < m_numOfferedFormats; i++)
				PsPanel.setState(m_cCheck[i], false);
			// Same scheme as the data fields: everything is unchecked, then each stored position
			// in m_cCheck is checked again.
			selFormat = m_exportInfo.getExportedFiles();
			m_numSelectedFormats = (selFormat == null) ? 0 : selFormat.length;
			k = 0;
			for (int i = 0; i < m_numSelectedFormats; i++) {
				m_cCheck[selFormat[k++]].setState(true);
			}

			setEnabledJVXZ(m_cCheck[4].getState(), 
						   m_cCheck[3].getState());
			// In mode 2 the validation defaults replace the formats just restored and lock the
			// format checkboxes.
			if (m_exportInfo.getMode() == 2)
				setEnabledVAL(true);
			// The checkbox is the inverse of the export info's config-display flag; ok() stores
			// the inverse back.
			boolean config = !m_exportInfo.isEnabledConfigDisplay();
			m_cConfig.setState(config);
			m_cImageType.setEnabled(!config);
			m_cImageType.select(m_exportInfo.getImageType());
			m_lWidth.setEnabled(!config);
			m_tWidth.setEnabled(!config);
			m_tHeight.setEnabled(!config);
			// When the display size is used, it is written into the static size fields here, so
			// the width and height shown below come from the display.
			if (config) {
				PvDisplayIf disp = m_exportInfo.getViewer().getDisplay();
				m_exportInfo.setImageType(-1);
				PsExportInfo.m_imageWidth = disp.getSize().width;
				PsExportInfo.m_imageHeight = disp.getSize().height;
			}
			PsPanel.setText(m_tSuffix, m_exportInfo.getImageSuffix());
			PsPanel.setText(m_tWidth, String.valueOf(PsExportInfo.m_imageWidth));
			PsPanel.setText(m_tHeight, String.valueOf(PsExportInfo.m_imageHeight));

			// Radio selection follows the static selection mode; any other value leaves the
			// current radio choice as it is.
			if (PsExportInfo.m_selectGeom == PsExportInfo.GEOM_SAVE_ALL)		
				m_gSelectGeom.setSelectedCheckbox(m_cSelectAll);
			else if (PsExportInfo.m_selectGeom == PsExportInfo.GEOM_SAVE_VISIBLE)	
				m_gSelectGeom.setSelectedCheckbox(m_cSelectVisible);
			else if (PsExportInfo.m_selectGeom == PsExportInfo.GEOM_SAVE_SELECTED)	
				m_gSelectGeom.setSelectedCheckbox(m_cSelectSelected);
			return true;
		}
		else
			return super.update(event);
    }

    /**
     * Source checks come first, so a widget's event is never taken for one of the ID-based dialog
     * actions (4, 1, 8) further down.
     */
    public void actionPerformed(ActionEvent ae) {
		if (m_exportInfo == null)	return;
		
		// if event from workingDir or modelName input field, handle it.
		Object source = ae.getSource();
		// An empty entry is ignored. Otherwise, if the export directory already lies under the new
		// working dir, only the relative part is recomputed. If not, the directory moves to the
		// new working dir plus the old relative part. For example, with relative "sub/", typing
		// "/v" makes the directory "/v/sub/".
		if (source == m_tWorkingDir) {
			m_workingDir = m_tWorkingDir.getText();
			if (PuString.isEmpty(m_workingDir))
				return;
			m_workingDir = PsUtil.assureFileSeparator(m_workingDir, true);
			String saveDir = m_exportInfo.getDirectory();
			if (!PuString.isEmpty(saveDir) && saveDir.startsWith(m_workingDir)) {
				m_relativeDir = getRelativeDir(saveDir, m_workingDir);
				return;
			} else {
				String dir = m_workingDir;
				if (!PuString.isEmpty(m_relativeDir))
				 	dir = m_workingDir + m_relativeDir;
				m_exportInfo.setDirectory(dir);
				PsPanel.setText(m_tModelName, m_exportInfo.getDirectory() 
									+ m_exportInfo.getBaseFileName()); 
			}
		} else if (source == m_tModelName) {
			// The field holds a full path; its directory and base name are split off and stored
			// separately in the export info.
			String saveFull = m_tModelName.getText();
			if (PuString.isEmpty(saveFull))
				return;

			// Avoids recomputing the relative part when the text equals the current directory plus
			// base name, e.g. when focus leaves the field unchanged.
			if (saveFull.equals(m_exportInfo.getDirectory() + m_exportInfo.getBaseFileName()))
				return;		// nothing changed.
			// A directory outside the working dir clears m_relativeDir and is shown in the working
			// directory field, though m_workingDir itself is not changed.
			String dir = PsUtil.assureFileSeparator(
							PsUtil.getFilePath(saveFull), true);
			if (!PuString.isEmpty(dir) && dir.startsWith(m_workingDir)) {
				m_relativeDir = getRelativeDir(dir, m_workingDir);
			} else {
				m_relativeDir = null;		
				PsPanel.setText(m_tWorkingDir, dir);
			}
			m_exportInfo.setDirectory(dir);
			m_exportInfo.setBaseFileName(PsUtil.getFileBaseName(saveFull));
		} else
		if (source == m_bSelect) {
			// Suggests the current base name with the default extension, or "*" when none is set,
			// and opens in the export directory or else the working dir.
			PgFileDialog fd = new PgFileDialog(PsConfig.getFrame(), 
				PsConfig.getMessage(58056), FileDialog.SAVE);
			String dir = m_exportInfo.getDirectory();
			String baseName = m_exportInfo.getBaseFileName();
			if (m_ext != null)
				fd.setFile(baseName+"."+m_ext);
			else
				fd.setFile(baseName+"."+"*");
			if (!PuString.isEmpty(dir))
				fd.setDirectory(dir);
			else
				fd.setDirectory(m_workingDir);
			fd.show();
			if (!fd.isFileSelected())
				return;

			// The chosen directory is handled like one typed into the model name field, then the
			// field shows the new full path.
			dir = PsUtil.assureFileSeparator(fd.getDirectory(), true);
			if (!PuString.isEmpty(dir) && dir.startsWith(m_workingDir)) {
				m_relativeDir = getRelativeDir(dir, m_workingDir);
			} else {
				m_relativeDir = null;		
				PsPanel.setText(m_tWorkingDir, dir);
			}
			m_exportInfo.setDirectory(dir);
			m_exportInfo.setBaseFileName(PsUtil.getFileBaseName(fd.getFile()));
			PsPanel.setText(m_tModelName, dir + m_exportInfo.getBaseFileName());

		} else
		if (source == m_bAuthor) {
			// Missing author info is replaced by a new one, which becomes part of the export info
			// only if the dialog ends with action 4.
			PsAuthorInfo authorInfo = m_exportInfo.getAuthorInfo();
			if (authorInfo == null)
				authorInfo = new PsAuthorInfo();
			// enable loading and set profession.
			authorInfo.setEnabledLoading(true);
			authorInfo.setProfession(PsConfig.getMessage(54339));
			PsAuthorInfo_IP ip = (PsAuthorInfo_IP)authorInfo.getInfoPanel();
			PsDialog dialog = new PsDialog(PsConfig.getFrame(),
			ip.getDialogTitle(), true);
			dialog.setLayout(new BorderLayout());
			PsPanel pNotice = PjWorkshop_Dialog.createNotice(ip.getNotice());
			if (pNotice != null)
				dialog.add(pNotice, BorderLayout.NORTH);
			dialog.add(ip, BorderLayout.CENTER);
			int method = ip.getDialogButtons();
			dialog.add(dialog.getBottomButtons(method), 
			   BorderLayout.SOUTH);
			dialog.addActionListener(ip);
			dialog.setLocation(50, 50);
			dialog.setSize(ip.getDialogSize());
			dialog.setVisible(true);		
			int action = dialog.getUserAction();
			// Action 4 is the value the OK branch below also tests; only then is the edited author
			// info stored.
			if (action == 4) {
				authorInfo.removeInspector("Info");
				m_exportInfo.setAuthorInfo(authorInfo);
			}
		} else
		if (source == m_bDescription) {
			// In modes 1 and 2 an empty software entry is filled with the program name and version
			// before the dialog opens.
			PsGeometryInfo geomInfo = m_exportInfo.getGeometryInfo();
			if (geomInfo == null)
				geomInfo = new PsGeometryInfo();
			if  (m_exportInfo.getMode() == 1
				|| m_exportInfo.getMode() == 2) {
				if (PuString.isEmpty(geomInfo.getSoftware()))
					geomInfo.setSoftware(PsConfig.getProgramAndVersion());
			}
			geomInfo.setDetailTextOnly(true);
			// Unlike the author and JVZ dialogs, this panel is not added as the dialog's action
			// listener, so accept() is called here when action 4 is reported.
			PsGeometryInfo_IP ip = (PsGeometryInfo_IP)geomInfo.getInfoPanel();
			PsDialog dialog = new PsDialog(PsConfig.getFrame(),
			ip.getDialogTitle(), true);
			dialog.setLayout(new BorderLayout());
			PsPanel pNotice = PjWorkshop_Dialog.createNotice(ip.getNotice());
			if (pNotice != null)
				dialog.add(pNotice, BorderLayout.NORTH);
			dialog.add(ip, BorderLayout.CENTER);
			int method = ip.getDialogButtons();
			dialog.add(dialog.getBottomButtons(method), 
			   BorderLayout.SOUTH);
			dialog.setLocation(50, 50);
			dialog.setSize(ip.getDialogSize());
			dialog.setVisible(true);		
			int action = dialog.getUserAction();
			if (action == 4) {
				ip.accept();
				geomInfo.removeInspector("Info");
				m_exportInfo.setGeometryInfo(geomInfo);
			}
		}
		// if event from JVZ button open dialog to configure JVZ default values.
		else 
		if (source == m_bConfigJVZ) {
			// There is no default JVZ configuration; without one the dialog is not shown.
			PsJvzConfig jvzConfig = m_exportInfo.getJvzConfig();
			if (jvzConfig == null) { 
				PsDebug.warning("missing jvzConfig in m_exportInfo.");
				return;
			}
			PsJvzConfig_IP ip = (PsJvzConfig_IP)jvzConfig.getInfoPanel();
			PsDialog dialog = new PsDialog(PsConfig.getFrame(), 
				ip.getDialogTitle(), true);
			dialog.setLayout(new BorderLayout());
			PsPanel pNotice = PjWorkshop_Dialog.createNotice(ip.getNotice());
			if (pNotice != null)
				dialog.add(pNotice, BorderLayout.NORTH);
			dialog.add(ip, BorderLayout.CENTER);
			int method = ip.getDialogButtons();
			dialog.add(dialog.getBottomButtons(method), 
				BorderLayout.SOUTH);
			dialog.addActionListener(ip);
			dialog.setLocation(50, 50);
			dialog.setSize(ip.getDialogSize());
			dialog.setVisible(true);		
			int action = dialog.getUserAction();
			if (action == 4) {
				jvzConfig.removeInspector("Info");
				m_exportInfo.setJvzConfig(jvzConfig);
			}
		}
		// if event from OK button check user input and update modelInfo.
		else
		if (ae.getID() == 4) {
			// ok() returns false on a bad width or height; the superclass then does not receive
			// the event.
			if (ok())
				super.actionPerformed(ae);
		}
		else 
		if (ae.getID() == 1) {
			// restore old values in modelInfo.
			m_exportInfo.setDirectory(m_saveDir); 
			// The saved directory and name are restored before the superclass handles the event.
			m_exportInfo.setBaseFileName(m_saveFile); 
			super.actionPerformed(ae);
		}
		else 
		if (ae.getID() == 8) {
			// restore old values in modelInfo.
			m_exportInfo.setDirectory(m_saveDir); 
			m_exportInfo.setBaseFileName(m_saveFile); 
			// Reset restores the saved location and then rebuilds every widget from the export
			// info.
			update(m_exportInfo);
		} else
		if (source == m_pDirSelector) {
			// The action command is the chosen preset directory; it is then handled like a working
			// dir typed into the field.
			m_workingDir = ae.getActionCommand();
			m_workingDir = PsUtil.assureFileSeparator(m_workingDir, true);
			PsPanel.setText(m_tWorkingDir, m_workingDir);
			String saveDir = m_exportInfo.getDirectory();
			if (!PuString.isEmpty(saveDir) && saveDir.startsWith(m_workingDir)) {
				m_relativeDir = getRelativeDir(saveDir, m_workingDir);
				return;
			} else {
				String dir = m_workingDir;
				if (!PuString.isEmpty(m_relativeDir))
				 	dir = m_workingDir + m_relativeDir;
				m_exportInfo.setDirectory(dir);
				PsPanel.setText(m_tModelName, m_exportInfo.getDirectory() 
									+ m_exportInfo.getBaseFileName()); 
			}
		} else
		super.actionPerformed(ae);
    }

	/**
	 * Returns the working directory for the current mode and may change the export directory to
	 * match. Modes 1 and 2 force the export directory under their own folder when it is empty or
	 * lies elsewhere. Other modes use the geometry folder, or the working folder when that is
	 * empty, and leave the export directory alone. A missing result becomes "".
	 */
	private String getWorkingDir() {
		String dir = null;
		String browserBugDir		= null;
		String javaviewVerifyDir	= null;
		String defaultSaveDir		= null;
		// In mode 1 the save directory is forced under the bug report folder, and that folder is
		// returned as the working directory.
		if (m_exportInfo.getMode() == 1) {
			browserBugDir = PsJavaView.getDirectory(PsJavaView.FILE_BUG);
			String saveDir = m_exportInfo.getDirectory();
			if (PuString.isEmpty(saveDir) || !saveDir.startsWith(browserBugDir))
				m_exportInfo.setDirectory(browserBugDir);
			dir = browserBugDir;
		}
		if (m_exportInfo.getMode() == 2) {
			javaviewVerifyDir = PsJavaView.getDirectory(PsJavaView.FILE_VALIDATE);
			String saveDir = m_exportInfo.getDirectory();
			if (PuString.isEmpty(saveDir) || !saveDir.startsWith(javaviewVerifyDir))
				m_exportInfo.setDirectory(javaviewVerifyDir);
			dir = javaviewVerifyDir;
		} else if (m_exportInfo.getMode() != 1) {
			defaultSaveDir = PsJavaView.getDirectory(PsJavaView.FILE_GEOMETRY);
			if (PuString.isEmpty(defaultSaveDir))
				defaultSaveDir = PsJavaView.getDirectory(PsJavaView.FILE_WORKING);
			dir = defaultSaveDir;
		}
		if (PuString.isEmpty(dir))
			dir = "";
		return dir;
	}

	/**
	 * Returns null when there is no working dir or saveDir is not under it. Otherwise it returns
	 * the remainder, e.g. "/a/b/" and "/a/b/models/" give "models/", or "" when both are equal.
	 */
	private static String getRelativeDir(String saveDir, String workingDir) {
		if (PuString.isEmpty(workingDir))
			return null;
		String relativeDir = null;
		if (!PuString.isEmpty(saveDir) && saveDir.startsWith(workingDir))
			relativeDir = saveDir.substring(workingDir.length());
		return relativeDir;
	}

	// check all user input and update modelInfo if correct.
	private boolean ok() {
			// set image width and height from the input fields.
		boolean config = !m_cConfig.getState();
		// Sizes are parsed only when the display size is not used. An empty field keeps the
		// current static value.
		if (config) {
			int		width	= PsExportInfo.m_imageWidth;
			int		height	= PsExportInfo.m_imageHeight;
			String ws = m_tWidth.getText();
			if (!PuString.isEmpty(ws)) {
				try {
					width = Integer.parseInt(ws);
					// A bad width, e.g. "6000" or "abc", resets the field to the stored width and
					// returns false before anything is committed.
					if (width < 1 || width > 5120) {
						PsPanel.setText(m_tWidth, String.valueOf(PsExportInfo.m_imageWidth));
						PsDebug.warning("width out of range [1,5120], resetted.");
						return false;
					}
				} catch(NumberFormatException e) {
					PsDebug.warning("width has wrong format = "+ ws);
					PsPanel.setText(m_tWidth, String.valueOf(PsExportInfo.m_imageWidth));
					return false;
				}
			}

			ws = m_tHeight.getText();
			if (!PuString.isEmpty(ws)) {
				try {
					height = Integer.parseInt(ws);
					// Height allows 1 to 4096; a failure here also returns before the width is
					// stored, so a half-valid entry changes neither.
					if (height < 1 || height > 4096) {
						PsPanel.setText(m_tHeight, String.valueOf(PsExportInfo.m_imageHeight));
						PsDebug.warning("height out of range [1,4096], resetted.");
						return false;
					}
				} catch(NumberFormatException e) {
					PsDebug.warning("height has wrong format = "+ ws);
					PsPanel.setText(m_tHeight, String.valueOf(PsExportInfo.m_imageHeight));
					return false;
				}
			}
			// Both dimensions are written together only after both parsed; they are static, so
			// every export info shares them.
			PsExportInfo.m_imageWidth	= width;
			PsExportInfo.m_imageHeight	= height;
		}

		// Directory slots 5 and 6 remember the working dir per mode; slot 7 gets the export
		// location in every mode.
		if (m_exportInfo.getMode() == 1) {
			PsJavaView.setDirectory(5, m_workingDir);
		} else
		if (m_exportInfo.getMode() == 2) {
			PsJavaView.setDirectory(6, m_workingDir);
		}
		PsJavaView.setDirectory(7, m_exportInfo.getDirectory());
		// Fixes the default extension for the stored file name and for later Select dialogs.
		if (PuString.isEmpty(m_ext))
			m_ext = "jvx";
		PsJavaView.setFileName(7, 
			m_exportInfo.getBaseFileName() + "." + m_ext);

		m_exportInfo.m_sceneTitle= m_tSceneTitle.getText();

		// If no radio button is selected the previous static selection mode stays.
		if (m_gSelectGeom.getSelectedCheckbox() == m_cSelectAll)	
			PsExportInfo.m_selectGeom = PsExportInfo.GEOM_SAVE_ALL;	
		else if (m_gSelectGeom.getSelectedCheckbox() == m_cSelectVisible)	
			PsExportInfo.m_selectGeom = PsExportInfo.GEOM_SAVE_VISIBLE;	
		else if (m_gSelectGeom.getSelectedCheckbox() == m_cSelectSelected)	
			PsExportInfo.m_selectGeom = PsExportInfo.GEOM_SAVE_SELECTED;	

		m_exportInfo.setEnabledCompress(m_cCompress.getState());
		m_exportInfo.setEnabledSaveAsFloat(m_cFloat.getState());

		if (m_cCheck != null) {	
			// Construct list of selected formats.
			m_numSelectedFormats = 0;
			// First counts the checked boxes to size the array, then stores their positions, e.g.
			// checked slots 0, 3 and 14 give {0, 3, 14}.
			for (int i = 0; i < m_numOfferedFormats; i++)
				if (m_cCheck[i].getState())
					m_numSelectedFormats++;
			int[] selFormat = new int[m_numSelectedFormats];
			int k = 0;	
			for (int i = 0; i < m_numOfferedFormats; i++)
				if (m_cCheck[i].getState())
					selFormat[k++] = i;
			m_exportInfo.setExportedFiles(selFormat);
		}
		// Construct list of selected DataFields.
		if (m_cDataCheck != null) {	
			m_numSelectedFields = 0;
			// Data fields are stored as checkbox positions, matching how update reads them back.
			for (int i = 0; i < m_numOfferedDataFields; i++)
				if (m_cDataCheck[i].getState())
					m_numSelectedFields++;
			int[] selFormat = new int[m_numSelectedFields];
			int k = 0;	
			for (int i = 0; i < m_numOfferedDataFields; i++)
				if (m_cDataCheck[i].getState())
					selFormat[k++] = i;
			m_exportInfo.setExportedDataFields(selFormat);
		}
		// The config-display flag stored is the inverse of the checkbox.
		m_exportInfo.setImageSuffix(m_tSuffix.getText());
		m_exportInfo.setEnabledConfigDisplay(config);
		return true;
	}

	/**
	 * Run by the constructor only for this exact class.
	 */
	public void init() {
		super.init();
	}

	/**
	 * Used by update in mode 2: with bEnable set, it disables the format checkboxes and the image
	 * panel, then applies the validation image type and size and checks format positions 3, 19 and
	 * PsExportInfo.m_valImageFormat. When bEnable is false it only re-enables those checkboxes and
	 * the panel.
	 */
	private void setEnabledVAL(boolean bEnable) {
		// Leave checkboxes 1, 5 and 11 untouched.
		for (int i = 0; i < m_numOfferedFormats; i++) {
			if (i == 1
				|| i == 5
				|| i == 11) 
				continue;
			PsPanel.setEnabled(m_cCheck[i], !bEnable);
		}
		PsPanel.setEnabled(m_pCheckImage, !bEnable);
		// The choice is moved to the validation type and the text fields are refreshed from the
		// values left after setImageType.
		if (bEnable) {
			m_exportInfo.setImageType(PsExportInfo.m_valImageSize);
			m_cImageType.select(PsExportInfo.m_valImageSize);
			PsPanel.setText(m_tWidth, String.valueOf(PsExportInfo.m_imageWidth));
			PsPanel.setText(m_tHeight, String.valueOf(PsExportInfo.m_imageHeight));
			PsPanel.setText(m_tSuffix, m_exportInfo.getImageSuffix());
			PsPanel.setState(m_cCheck[3], bEnable);
			PsPanel.setState(m_cCheck[19], bEnable);
			PsPanel.setState(m_cCheck[PsExportInfo.m_valImageFormat], bEnable);
			setEnabledJVXZ(bEnable, bEnable);
		}
	}
	/**
	 * The title follows the same three-way mode split as getNotice and getDialogSize.
	 */
	public String getDialogTitle() {
		if (m_exportInfo != null && 
			m_exportInfo.getMode() == 1) {
			return PsConfig.getMessage(true, 54000, "Save Bug Report");
		} else if (m_exportInfo != null && 
			m_exportInfo.getMode() == 2) {
			return PsConfig.getMessage(true, 54000, "Save Validation");
		} else {
			return PsConfig.getMessage(true, 54000, "Save Dialog");
		}
	}
}
