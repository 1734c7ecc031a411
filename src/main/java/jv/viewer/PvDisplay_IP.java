package jv.viewer;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.loader.PgFileDialog;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsMainFrame;
import jv.object.PsObject;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.objectGui.PsSlotLayout;
import jv.project.PgGeometryIf;
import jv.project.PvLightIf;

/**
 * This class is a Panel to interact with a jvx display within an infoframe panel.
 */
public final class PvDisplay_IP  extends PsPanel
		implements ActionListener, ItemListener
{
		// display to be controlled
		protected PvDisplay		m_display;

		// name control
		protected TextField		m_tName;

		// appearance control
		protected Panel			m_pColor;		// color panel
		protected Panel			m_pSize;		// size panel

		// visibility control
		protected Checkbox		m_cTitle;
		protected Checkbox		m_cAnimation;
		protected Checkbox		m_cAxes;
		protected Checkbox		m_cShowImage;
		protected Checkbox		m_cBndbox;
		protected Checkbox		m_cClearScreen;
		protected Checkbox		m_cDepthcue;
		protected Checkbox		m_cDoubleBuffer;
		protected Checkbox		m_cEdgeAura;
		protected Checkbox		m_cEdgesOnce;
		protected Checkbox		m_cFrame;
		protected Checkbox		m_cGrid;
		protected Checkbox		m_cMagnet;
		protected Checkbox		m_cPainters;
		protected Checkbox		m_cZBuffer;
		protected Checkbox		m_cAntiAlias;
		protected Checkbox		m_cIntegerPick;
		protected Checkbox		m_cBoxRatio;
		protected Checkbox		m_c3DLook;
		protected Checkbox		m_cAdaptiveSize;
		protected Checkbox		m_cFps;
		protected Label			m_lFps;
		protected PsPanel			m_pFps;
				
		// selection control
		protected CheckboxGroup	m_gSelectionMode;
		protected Checkbox		m_cSingle;
		protected Checkbox		m_cMultiple;
		protected List			m_listVisible;
		protected List			m_listSelect;
	
		// delete toggle
		protected boolean m_bDeleteMode = false;
		private	Color			m_deleteColor;

		// duplicate toggle
		protected boolean m_bDuplicateMode = false;
		private	Color			m_duplicateColor;

		// aspect control
		protected Checkbox		m_cAspect;

		// image control
		protected	TextField	m_tImage;
		protected	String		m_fileName;
		protected	String		m_dirName;
		protected Button	m_bBrowse;
		protected CheckboxGroup	m_gImageMode;
		protected Checkbox	m_cBack, m_cFront;
		protected	Choice		m_cImageFit;

		// display manipulation buttons
		protected Button	m_bCenter,			// center geometries
								m_bFit,				// fit geometries
								m_bMerge,			// merge geometries
								m_bDuplicate,		// duplicate geometry
								m_bDelete,			// delete geometries
								m_bReset,			// reset to default view
								m_bResetFull;		// reset to full default view


/**
 * Duplicates a geometry.
 */
private void duplicateGeom(PgGeometryIf pGeom) {
	// Special geometries such as grid, axes or frame cannot be cloned. Duplicate mode stays active
	// after this warning, so the user can pick another geometry.
	if (m_display.m_specialGeom.contains (pGeom)) {
		PsDebug.warning("not allowed to duplicate special geometry");
	}
	else {
		// create name
		PgGeometryIf newGeom = (PgGeometryIf) pGeom.clone();
		// The clone gets a unique name made from a prefix message, the global object count and the
		// source name. For example, a count of 12 and source "torus" give prefix + "12-torus".
		newGeom.setName(PsConfig.getMessage(15007)+ PsObject.getNumObjects()+
						"-"+pGeom.getName());

		// select new geom
		m_display.addGeometry(newGeom);
		m_display.selectGeometry(newGeom);
		// Updating with the display as source forces a full recursive repaint, which also rebuilds
		// the geometry lists in this panel.
		m_display.update(m_display);	// forces recursive repaint

		// reset Duplicate Mode;
		m_bDuplicateMode = false;
		m_bDuplicate.setBackground(m_duplicateColor);
		m_bDuplicate.setLabel(PsConfig.getMessage(24287));
	}
}

/**
 * Reflect changes in the gui for the image visibility/and image fit
 * @param arg the main menu item that was changed.
 * @param outputToGUI show the infomation on the display gui
 */
private void updateGuiOfImage(Checkbox arg, boolean outputToGUI) {
	String fileName = "";

	if (arg== m_cBack) {
		fileName = m_display.getBackgroundImageFile();
		PsPanel.select(m_cImageFit, m_display.getBackgroundImageFit());
	} else {
		fileName = m_display.getForegroundImageFile();
		PsPanel.select(m_cImageFit, m_display.getForegroundImageFit());
	}
	// When the image is hidden, the file field is blanked and the controls are disabled. The
	// display still keeps the stored file name.
	if (!outputToGUI) {
		fileName = "";
	}

	PsPanel.setText(m_tImage, fileName);
	PsPanel.setEnabled(m_tImage, outputToGUI);
	PsPanel.setEnabled(m_cImageFit, outputToGUI);
	if (m_bBrowse != null) {
		PsPanel.setEnabled(m_bBrowse, outputToGUI);
	}
	// The checkbox state is set only when it differs, to avoid a redundant state change.
	if (m_cShowImage.getState() != outputToGUI) {
		m_cShowImage.setState(outputToGUI);
	}
}

/**
 * Deletes a geometry.
 */
private void deleteGeom(PgGeometryIf pGeom) {
	boolean isLightDeleted;
	int i, numLights;
	PvLightIf lights[];

	if (pGeom==null) {
		return;
	}

	// check, whether special geometry
	if (m_display.m_specialGeom.get("xy-grid") == pGeom) {
		m_display.showGrid(false);
	}
	else if (m_display.m_specialGeom.get("axes frame") == pGeom) {
		m_display.showAxes(false);
	}
	else if (m_display.m_specialGeom.get("bndbox") == pGeom) {
		m_display.showBndBox(false);
	}
	else if (m_display.m_specialGeom.get("frame") == pGeom) {
		m_display.showFrame(false);
	}
	else {
		// check whether light
		isLightDeleted = false;
		numLights = m_display.getNumLights();
		if (numLights > 0) {
			lights = m_display.getLights();
			// Lights are checked before ordinary geometries. A match removes the light and skips
			// removeGeometry.
			for (i=0; i<numLights; i++) {
				if (lights[i] == pGeom) {
					isLightDeleted = true;
					m_display.removeLight(lights[i]);
					break;
				}
			}
			// check whether last light was removed
			if (	isLightDeleted
				&&	numLights==1) {
					m_display.setLightingModel(0);
					// restore depthcue if it was saved before
					if (m_display.m_bSavedDepthcue) {
						m_display.showDepthcue(m_display.m_bSavedDepthcue);
					}
			}
		}

		// remove geometry if not light
		if (!isLightDeleted) {
			// remove geometry if not special
			m_display.removeGeometry(pGeom);
		}
		m_display.update(m_display);	// forces full recursive redraw
	}

	// reset deleteMode
	m_bDeleteMode = false;
	m_bDelete.setBackground(m_deleteColor);
	m_bDelete.setLabel(PsConfig.getMessage(24288));
}

/**
 * Default contructor
 */
public PvDisplay_IP()  {
	super();
	// Runs init only when the runtime class is exactly this one, so a subclass can run its own
	// init after its fields exist without building the widgets twice. The Class object is looked
	// up once and cached in a static field.
	if (getClass() == (pvDisplayIpClass != null ? pvDisplayIpClass : (pvDisplayIpClass = loadClass("jv.viewer.PvDisplay_IP")))) {
		this.init();
	}
}
/**
 * Overwritten method from ItemListener. Is called when some item is
 * selected. Forwards selection to proper object.
 * @param e Event specifying source, mode and state.
 */
public void itemStateChanged(ItemEvent e) {
	if (m_display == null) {
		return;
	}

	Object source = e.getSource();
	long sceneDefaults = m_display.m_sceneDefaults;

	if (source == m_cTitle) {
		m_display.showTitle(m_cTitle.getState());
		m_display.update(m_display.m_currentCamera);
	}
	else if (source == m_cAnimation) {
		m_display.setEnabledAnimation(m_cAnimation.getState());
	}
	else if (source == m_cAspect) {
		// set option
		m_display.m_bAspect = m_cAspect.getState();
	}
	else if (source == m_cAxes) {
		// set option
		m_display.showAxes(m_cAxes.getState());
		m_display.update(m_display.m_currentCamera);
	}
	else if (source == m_cBndbox) {
		// set option
		m_display.showBndBox(m_cBndbox.getState());
		m_display.update(m_display.m_currentCamera);
	}

	// rendering mode
	else if (source == m_cClearScreen) {
		m_display.setEnabledClearScreen (m_cClearScreen.getState());
		if (m_cClearScreen.getState()) {
			m_display.update(m_display.m_currentCamera);
		}
	}
	else if (source == m_cDepthcue) {
		m_display.showDepthcue(m_cDepthcue.getState());
		m_display.update(m_display.m_currentCamera);
	}
	else if (source == m_cDoubleBuffer) {
		m_display.setEnabledDoubleBuffer(m_cDoubleBuffer.getState());
		m_display.update(m_display.m_currentCamera);
	}
	else if (source == m_cEdgeAura) {
		m_display.showEdgeAura(m_cEdgeAura.getState());
		m_display.update(m_display.m_currentCamera);
	}
	else if (source == m_cEdgesOnce) {
		m_display.showEdgesOnce(m_cEdgesOnce.getState());
		m_display.update(m_display.m_currentCamera);
	}
	else if (source == m_cFrame) {
		// set option
		m_display.showFrame(m_cFrame.getState());
		m_display.update(m_display.m_currentCamera);
	}
	else if (source == m_cGrid) {
		m_display.showGrid(m_cGrid.getState());
		m_display.update(m_display.m_currentCamera);
	}

	else if (source == m_cPainters) {
		m_display.setEnabledPainters(m_cPainters.getState());
		m_display.update(m_display.m_currentCamera);
	}

	else if (source == m_cZBuffer) {
		m_display.setEnabledZBuffer (m_cZBuffer.getState());
		// to let the user know, edgeAura is deactivated with z-buffer
		m_cEdgeAura.setEnabled(!m_display.isEnabledZBuffer());
		// A full redraw through the display itself is requested, not only through the current
		// camera.
		m_display.update(m_display);
	}

	else if (source == m_cAntiAlias) {
		m_display.setEnabledAntiAlias(m_cAntiAlias.getState());
		m_display.update(m_display.m_currentCamera);
	}

	// force frameRate output
	else if (source == m_cFps) {
		// set fps flag
		m_display.m_bFpsEnabled = m_cFps.getState();
		// The frame-rate flag also enables the sleep control, and it starts or stops the display's
		// animation loop. The label is reset to its initial text each time.
		m_display.m_sleep.setEnabled(m_cFps.getState());
		PsPanel.setText(m_lFps, PsConfig.getMessage(24261));

		if (m_display.m_bFpsEnabled) {
			m_display.start();
		}
		else {
			m_display.stop();
		}
	}

	// selection mode, paint tag 2048 marks single selection
	else if (source == m_cSingle) {
		// Paint tag 2048 marks single selection. Re-choosing Single while it is already set
		// returns early, so neither a reselect nor a repaint happens. That return also skips the
		// scene-defaults restore at the end of the method.
		if (!m_display.hasPaintTag(PvDisplay.PAINT_SINGLE)) {
			m_display.setPaintTag(PvDisplay.PAINT_SINGLE, true);
			if (m_display.m_currentGeom != null) {
				m_display.selectGeometry (m_display.m_currentGeom.getGeometry());
			}
			m_display.update(m_display);
		}
		else {
			return;
		}
	}
	else if (source == m_cMultiple) {
		// Switching to Multiple when tag 2048 is already clear returns at once, which also skips
		// the scene-defaults restore. Unlike the Single branch, this one does not request a full
		// redraw.
		if (!m_display.hasPaintTag(PvDisplay.PAINT_SINGLE)) {
			return;
		}
		m_display.setPaintTag(PvDisplay.PAINT_SINGLE, false);
		if (m_display.m_currentGeom != null) {
			m_display.selectGeometry (m_display.m_currentGeom.getGeometry());
		}
	}	

	// show image changed in menu
	else if (source == m_cBack) {
		// Switching between background and foreground mode loads the show state and the file of
		// the newly chosen layer into the GUI, instead of carrying over the previous checkbox
		// state.
		boolean outputToDisplay = m_display.isShowingBackgroundImage(); // get this from the back display
		m_cShowImage.setState(outputToDisplay);
		updateImageInDisplay(m_cBack, outputToDisplay);
		updateGuiOfImage(m_cBack, outputToDisplay);
		m_display.update(m_display.m_currentCamera);
	}
	// show image changed in menu
	else if (source == m_cFront) {
		boolean outputToDisplay = m_display.isShowingForegroundImage(); // get this from the front display
		m_cShowImage.setState(outputToDisplay);
		updateImageInDisplay(m_cFront, outputToDisplay);
		updateGuiOfImage(m_cFront, outputToDisplay);
		m_display.update(m_display.m_currentCamera);
	}
	// show image fit changed in menu
	else if (source == m_cImageFit) {
		// The fit index is the position in m_cImageFit, so the order of items added in init must
		// match the fit codes the display expects.
		if (m_gImageMode.getSelectedCheckbox() == m_cBack) {
			m_display.setBackgroundImageFit(m_cImageFit.getSelectedIndex());
		} else {
			m_display.setForegroundImageFit(m_cImageFit.getSelectedIndex());
		}
		m_display.update(m_display.m_currentCamera);
	}
	// show image turned on/off in menu
	else if (source == m_cShowImage) {
		updateImageInDisplay(m_gImageMode.getSelectedCheckbox(), m_cShowImage.getState());
		updateGuiOfImage(m_gImageMode.getSelectedCheckbox(), m_cShowImage.getState());
		m_display.update(m_display.m_currentCamera);
	}

	// visible list
	else if (source == m_listVisible) {
		int		id = ((Integer)e.getItem()).intValue();

		// The item of a List event is the row index. Indexes outside the current list are ignored,
		// because rows and geometry containers are expected to match one to one, in the same
		// order, as rebuilt in update.
		if (id < 0 || (m_listVisible.getItemCount() <= id)) {
			return;
		}

		PvGeometry[] allGeoms = m_display.getAllGeometryContainers();

		// switch mode
		if (m_bDeleteMode) {
			deleteGeom(allGeoms[id].getGeometry());
		}
		else if (m_bDuplicateMode) {
			duplicateGeom(allGeoms[id].getGeometry());
		}
		else {
			// distinguish state
			switch (e.getStateChange()) {
				// selected
				case ItemEvent.SELECTED:
					// distinguish mode
					if (m_display.hasPaintTag(PvDisplay.PAINT_SINGLE)) {
						m_display.selectGeometry(allGeoms[id].getGeometry());
					}
					else {
						// set visible
						allGeoms[id].getGeometry().setVisible(true);
						allGeoms[id].setVisible(true);
					}
					break;

				// deselected
				case ItemEvent.DESELECTED:
					// set visible
					allGeoms[id].getGeometry().setVisible(false);
					allGeoms[id].setVisible(false);
					break;

				default:
					break;
			}
		}

		// update bounding box
		if (m_display.isShowingAxes()) {
			m_display.recomputeAxes();
		}
		if (m_display.isShowingBndBox()) {
			m_display.recomputeBndBox();
		}
		m_display.update(m_display);
	}

	// select list
	else if (source == m_listSelect) {
		int id = ((Integer)e.getItem()).intValue();

		if (id < 0 || (m_listSelect.getItemCount() <= id)) {
			return;
		}

		PvGeometry[] allGeoms = m_display.getAllGeometryContainers();
		// switch mode
		if (m_bDeleteMode) {
			deleteGeom(allGeoms[id].getGeometry());
		}
		else if (m_bDuplicateMode) {
			duplicateGeom(allGeoms[id].getGeometry());
		}
		else {
			switch (e.getStateChange()) {
				// selected
				case ItemEvent.SELECTED:
					m_display.selectGeometry(allGeoms[id].getGeometry());
					break;

				// deselected
				case ItemEvent.DESELECTED:
					break;

				default:
					break;
			}
		}

		// update bounding box
		if (m_display.isShowingAxes()) {
			m_display.recomputeAxes();
		}
		if (m_display.isShowingBndBox()) {
			m_display.recomputeBndBox();
		}
		m_display.update(m_display);
	}

	// interactive picking based on integer arithmetics
	else if (source == m_cIntegerPick) {
		// Paint tag 1073741824 holds the integer-picking option. This change needs no repaint,
		// because it only affects later picking.
		m_display.setPaintTag(PvDisplay.PAINT_INTEGER_PICK, m_cIntegerPick.getState());
	}

	// box ratio
	else if (source == m_cBoxRatio) {
		m_display.setEnabledBoxRatio(m_cBoxRatio.getState());
		m_display.update(m_display);
	}

	// 3D look
	else if (source == m_c3DLook) {
		m_display.setEnabled3DLook(m_c3DLook.getState());
		m_display.update(m_display);
	}

	// magnet
	else if (source == m_cMagnet) {
		m_display.showMagnet(m_cMagnet.getState());
		m_display.update(m_display.m_currentCamera);
	}
	else if (source == m_cAdaptiveSize) {
		m_display.setEnabledAdaptiveSize(m_cAdaptiveSize.getState());
		m_display.update(m_display);
	}

	// restore original scene defaults
	m_display.m_sceneDefaults = sceneDefaults;
}
/**
 * Set the display to be controlled.
 * @param parent Display to be controlled.
 *			<br> Parent has to be jvx display {@link jv.viewer.PvDisplay}.
 */
public void setParent(PsUpdateIf parent) {
	super.setParent(parent);
	// The parent must be a PvDisplay, otherwise this cast throws. The display's color, size and
	// sleep info panels are embedded here, so call this once per display.
	m_display = (PvDisplay)parent;

	// handle color
	m_pColor.add(m_display.m_backgroundColor.getInfoPanel());
	m_pColor.add(m_display.m_foregroundColor.getInfoPanel());

	// handle size
	m_pSize.add(m_display.m_width.getInfoPanel());
	m_pSize.add(m_display.m_height.getInfoPanel());

	// frame rate control
	if (m_pFps != null) {
		m_pFps.add(m_display.m_sleep.getInfoPanel());
	}

	// recompute layout
	validate();
}
/**
 * Overwritten method from PsUpdateIf. Is called to update the display
 * of this object if the specified source has changed. This class
 * reacts on updated from the display {@link PvDisplay} specified as parent.
 * <br> It updates button states/label to match display state/contents.
 * @param source Source object that has changed and requested the update
 *				of this component.
 * @return success
 */
public boolean update(Object source) {
	if (m_display == null) {
		PsDebug.warning("missing display");
		return false;
	}

	if (source == m_display) {
		// name control
		PsPanel.setText(m_tName, m_display.getName());

		// image control
		if (m_gImageMode.getSelectedCheckbox() == m_cBack) {
			updateGuiOfImage(m_cBack, m_display.isShowingBackgroundImage());
			PsPanel.select(m_cImageFit, m_display.getBackgroundImageFit());
		} else {
			updateGuiOfImage(m_cFront, m_display.isShowingForegroundImage());
			PsPanel.select(m_cImageFit, m_display.getForegroundImageFit());
		}

		// visibility control
		PsPanel.setState(m_cTitle, m_display.isShowingTitle());
		PsPanel.setState(m_cAnimation, m_display.isEnabledAnimation());
		PsPanel.setState(m_cAxes, m_display.isShowingAxes());
		PsPanel.setState(m_cBndbox, m_display.isShowingBndBox());

		PsPanel.setState(m_cClearScreen, m_display.isEnabledClearScreen());
		PsPanel.setState(m_cDepthcue, m_display.isShowingDepthcue());
		PsPanel.setState(m_cDoubleBuffer, m_display.isEnabledDoubleBuffer());
		PsPanel.setState(m_cEdgeAura, m_display.isShowingEdgeAura());
		// to let the user know, edgeAura is deactivated with z-buffer
		PsPanel.setEnabled(m_cEdgeAura, !m_display.isEnabledZBuffer());
		// The anti-alias checkbox is refreshed only while the display's current state matches its
		// saved state.
		if (m_display.isEnabledAntiAlias() == m_display.m_bSaveEnableAntiAlias) {
			PsPanel.setState(m_cAntiAlias, m_display.isEnabledAntiAlias());
		}
		PsPanel.setState(m_cEdgesOnce, m_display.isShowingEdgesOnce());
		PsPanel.setState(m_cFrame, m_display.isShowingFrame());
		PsPanel.setState(m_cGrid, m_display.isShowingGrid());
		PsPanel.setState(m_cMagnet, m_display.isShowingMagnet());
		PsPanel.setState(m_cPainters, m_display.isEnabledPainters());
		// if fast zBuffering, force painter's off
		PsPanel.setEnabled(m_cPainters,
				(!PvDisplay.isEnabledFastZBuffer() || !m_display.isEnabledZBuffer()));
		PsPanel.setState(m_cZBuffer, m_display.isEnabledZBuffer());
		// disable z-buffer toggle if the display requires z-buffer
		PsPanel.setEnabled(m_cZBuffer, !m_display.m_bRequiresZBuffer);

		// fps display
		if (m_pFps != null) {
			PsPanel.setState(m_cFps, m_display.m_bFpsEnabled);
		}

		// selection control
		PgGeometryIf	sel;
		PvGeometry		geom[];
		geom	= m_display.getAllGeometryContainers();
		sel	= m_display.getSelectedGeometry();

		if (m_display.hasPaintTag(PvDisplay.PAINT_SINGLE)) {
			PsPanel.setSelectedCheckbox (m_gSelectionMode, m_cSingle);
		}
		else {
			PsPanel.setSelectedCheckbox (m_gSelectionMode, m_cMultiple);
		}

		// interactive picking based on integer arithmetics
		PsPanel.setState(m_cIntegerPick, m_display.hasPaintTag(PvDisplay.PAINT_INTEGER_PICK));

		// box ratio
		PsPanel.setState(m_cBoxRatio, m_display.isEnabledBoxRatio());
		// The box-ratio checkbox's enabled state is flipped only when it disagrees with whether a
		// box ratio exists, which avoids needless AWT calls.
		if (m_cBoxRatio.isEnabled() != (m_display.getBoxRatio() != null)) {
			m_cBoxRatio.setEnabled(!m_cBoxRatio.isEnabled());
		}	

		// 3D look
		PsPanel.setState(m_c3DLook, m_display.isEnabled3DLook());

		// adaptive size
		PsPanel.setState(m_cAdaptiveSize, m_display.isEnabledAdaptiveSize());

		// update both lists if different geometry names
		boolean	change = true;
		int		i, ng=0, ni = m_listVisible.getItemCount();
		String	name;

		// check set of geometries has changed
		if (geom != null) {
			ng = geom.length;
		}
		// Both lists are rebuilt only when the count or any name differs from the geometry
		// containers. With 3 rows and 3 geometries of equal names, the lists are kept, so the
		// user's scroll position survives.
		if (ni == ng) {
			for (i=0, change=false; i<ng; i++) {
				name = m_listVisible.getItem(i);
				if (name == null || !name.equals(geom[i].getGeometry().getName())) {
					change = true;
					break;
				}
			}
		}
		else {
				change = true;
		}

		// reset list if names changed
		if (change == true) {
			if (ni > 0) {
				m_listVisible.removeAll();
				m_listSelect.removeAll();
			}
			for (i=0; i<ng; i++) {
				name = geom[i].getGeometry().getName();
				m_listVisible.add(name);
				m_listSelect.add(name);
			}
		}

		// update selected status of geoms
		for (i=0; i<ng; i++) {
			// visible
			if (geom[i].isVisible() != m_listVisible.isIndexSelected(i)) {
				if (geom[i].isVisible()) {
					m_listVisible.select(i);
				}
				else {
					m_listVisible.deselect(i);
				}
			}

			// selected
			if (geom[i].getGeometry() == sel
				&& !m_listSelect.isIndexSelected(i) )
			{
				m_listSelect.select(i);
			}
		}
		return true;
	}
	else {
		return super.update(source);
	}
}

/**
 * Overwritten method from ActionListener. Is called when some button
 * is selected. Forwards selection to proper object.
 * @param e Event specifying source, mode and state.
 */
public void actionPerformed(ActionEvent e) {
	// distinguish source
	if (m_display == null) {
		return;
	}

	Object 	source = e.getSource();

	// distinguish source and test string for correctness
	if (source == m_tImage) {
		m_fileName= m_tImage.getText();
		m_fileName = m_fileName.trim();
		Image image = null;
		// loadImage returning null leaves the display's image and file unchanged.
		if ((image = m_display.loadImage(this, m_fileName)) == null) {
			return;
		}
		if (m_gImageMode.getSelectedCheckbox() == m_cBack) {
			m_display.setBackgroundImage(image);
			m_display.setBackgroundImageFile(m_fileName);
		} else {
			m_display.setForegroundImage(image);
			m_display.setForegroundImageFile(m_fileName);
		}
		m_display.update(m_display.m_currentCamera);
	}
	else if (source == m_tName) {
		// get string from display
		String name	= m_tName.getText();
		// An empty name is rejected and the field is restored, because the display name also
		// serves as the frame title.
		if (name==null || name.equals("")) {
			m_tName.setText(m_display.getName());
			PsDebug.warning("missing name, geometry must have a non-empty name.");
			return;
		}

		// set name in source frame title
		if (m_display.m_frame != null) {
			// set main frame title (viewer-frame)
			if (m_display.m_frame instanceof PsMainFrame) {
				((PsMainFrame)m_display.m_frame).setShortTitle(name);
			}

			// set viewer frame title
			if (m_display.m_viewer != null) {
				((PvViewer)m_display.m_viewer).updateFrame(m_display.m_frame, name);
			}
		}
		m_display.setName(name);
		m_display.update(this);
	}
	else if (source == m_bBrowse) {
		// Without an application frame, the file dialog is not used and the typed text serves as
		// the file name.
		if(!PsConfig.isApplication()) {
			m_fileName= m_tImage.getText();
			m_fileName = m_fileName.trim();
		} else {
			// create dialog in load mode
			PgFileDialog fd = new PgFileDialog(PsConfig.getFrame(),
					PsConfig.getMessage(24105),
						0);
							
			// set folder
			if (m_dirName == null) {
				// The first browse starts in the images folder under the code base. Later browses
				// reuse the last chosen directory.
				m_dirName = PsConfig.getCodeBase() + "images";
			}
			fd.setDirectory(m_dirName);

			// get the name from explorer
			fd.setVisible(true);	// block until file is selected
			String file = fd.getFile();
			if (file == null) {	// no file was selected
				return;
			}
	
			// save last directory
			m_dirName	= fd.getDirectory();
			
			// create exact filename
			m_fileName	= m_dirName + file;
			m_fileName = m_fileName.trim();
		}
		Image image = null;
		if ((image = m_display.loadImage(this, m_fileName)) == null) {
			return;
		}
		if (m_gImageMode.getSelectedCheckbox() == m_cBack) {
			m_display.setBackgroundImage(image);
			m_display.setBackgroundImageFile(m_fileName);
		} else {
			m_display.setForegroundImage(image);
			m_display.setForegroundImageFile(m_fileName);
		}
		PsPanel.setText(m_tImage, m_fileName);
		m_display.update(m_display.m_currentCamera);
	}


	// manipulation buttons
	else if (source == m_bCenter) {
		m_display.center();
		m_display.update(m_display.m_currentCamera);
	}
	else if (source == m_bFit) {
		m_display.fit();
		m_display.update(m_display.m_currentCamera);
	}
	else if (source == m_bMerge) {
		int i;
		PgGeometryIf geoms[], pGeom;

		// get first visible geometry
		geoms = m_display.getGeometries();
		pGeom = null;
		// Picks the first visible geometry as the merge target. With no visible geometry, nothing
		// changes.
		for (i=0; i<geoms.length; i++) {
			if (geoms[i].isVisible()) {
				pGeom= geoms[i];
				break;
			}
		}
		if (pGeom == null) {
			PsDebug.warning("missing visible geometry.");
			return;
		}

		// merge others into first
		for (i=0; i<geoms.length; i++) {
			if (geoms[i].isVisible() && geoms[i]!= pGeom) {
				pGeom.merge(geoms[i]);
				m_display.removeGeometry(geoms[i]);
			}
		}
		pGeom.update(pGeom);	// forces recompute
		m_display.selectGeometry (pGeom);
		m_display.update(m_display);
	}
	else if (source == m_bDuplicate) {
		if (m_bDuplicateMode) {
			// reset Duplicate Mode;
			m_bDuplicateMode = false;
			m_bDuplicate.setBackground(m_duplicateColor);
			m_bDuplicate.setLabel(PsConfig.getMessage(24287));
		}
		else {
			m_bDuplicateMode = true;
			// The current color is saved before the button turns red, so leaving the mode restores
			// it.
			m_duplicateColor = m_bDuplicate.getBackground();
			m_bDuplicate.setBackground(Color.red);
			m_bDuplicate.setLabel(PsConfig.getMessage(24289));
		}
	}
	else if (source == m_bDelete) {
		if (m_bDeleteMode) {
			// reset deleteMode
			m_bDeleteMode = false;
			m_bDelete.setBackground(m_deleteColor);
			m_bDelete.setLabel(PsConfig.getMessage(24288));
		}
		else {
			m_bDeleteMode = true;
			m_deleteColor = m_bDelete.getBackground();
			m_bDelete.setBackground(Color.red);
			m_bDelete.setLabel(PsConfig.getMessage(24289));
		}
	}
	else if (source == m_bReset) {
		m_display.reset();
		m_display.update(m_display);
	}
	else if (source == m_bResetFull) {
		m_display.init();
		m_display.update(m_display);
	}
}
private void updateImageInDisplay(Checkbox arg, boolean outputToDisplay) {
	Image image = null;
	String fileName = "";
	
	if (arg == m_cBack) {
		m_display.showBackgroundImage(outputToDisplay);
		fileName = m_display.getBackgroundImageFile();
	} else {
		m_display.showForegroundImage(outputToDisplay);
		fileName = m_display.getForegroundImageFile();
	}
	if (outputToDisplay) {
		// The file is reloaded whenever the image is shown, and show is set again once the image
		// is installed. A failed load leaves the show flag set without a new image.
		if ((image = m_display.loadImage(this, fileName))!= null) {
			if (arg == m_cBack) {
				m_display.setBackgroundImage(image);
				m_display.showBackgroundImage(outputToDisplay);
			} else {
				m_display.setForegroundImage(image);
				m_display.showForegroundImage(outputToDisplay);
			}
		}
	}
}

	// cached Class of this panel
	private static Class pvDisplayIpClass;

	// Load class by name
	private static Class loadClass(String name) {
		try { return Class.forName(name); } catch (ClassNotFoundException ex) { throw new NoClassDefFoundError(ex.getMessage()); }
	}
public void init()	{
	super.init();

	// set inset size
	setInsetSize(4);

	// set border
	setBorderType(PsPanel.BORDER_LINE);

	// Title, Name
	PsPanel	pTitle = new PsPanel(new PsSlotLayout(6));
	pTitle.add("2", getTitle(PsConfig.getMessage(true, 24000, "Display"), PsConfig.getFont(PsConfig.FONT_HEADER2)));
	m_cAspect	= new Checkbox(PsConfig.getMessage(true, 24000, "Aspect"));
	m_cAspect.addItemListener(this);
	pTitle.add("1",m_cAspect);

	m_tName = new TextField("", 7);
	m_tName.addActionListener(this);
	pTitle.add("3",m_tName);
	add(pTitle);

	// color & size
	m_pSize		= new Panel(new GridLayout(2,1));
	add(m_pSize);
	m_pColor	= new Panel(new GridLayout(2,1)); 
	add(m_pColor);

	addLine(1);

	// Image 
	PsPanel  pImage = new PsPanel( new GridLayout(3, 2));
	pImage.setInsetSizeHorizontal(4);
	pImage.addSubTitle (PsConfig.getMessage(24266));

	// Image Mode 
	Panel pImageMode = new Panel(new GridLayout(1,2));
	m_gImageMode	= new CheckboxGroup();
	m_cBack = new Checkbox(PsConfig.getMessage(24267), m_gImageMode, true);
	m_cBack.addItemListener(this);
	pImageMode.add(m_cBack);
	m_cFront = new Checkbox(PsConfig.getMessage(24268), m_gImageMode, false);
	m_cFront.addItemListener(this);
	pImageMode.add(m_cFront);

	pImage.add(pImageMode);

	// show Image
	m_cShowImage	= new Checkbox(PsConfig.getMessage(24037));
	m_cShowImage.addItemListener(this);
	pImage.add(m_cShowImage);

	// Image fit Choice
	m_cImageFit	= new Choice();
	m_cImageFit.addItemListener(this);
	m_cImageFit.addItem (PsConfig.getMessage(24090));
	m_cImageFit.addItem (PsConfig.getMessage(24236));
	m_cImageFit.addItem (PsConfig.getMessage(24092));
	m_cImageFit.addItem (PsConfig.getMessage(24091));
	// The image controls start disabled until an image is shown. The fit items must stay in the
	// order of the display's fit codes.
	m_cImageFit.setEnabled(false);
	pImage.add(m_cImageFit);

	// browse panel
	Panel pBrowse = new Panel(new PsSlotLayout(3));
	pBrowse.add("2", new Label(PsConfig.getMessage(24093)));
	m_bBrowse = new Button(PsConfig.getMessage(24094));
	m_bBrowse.addActionListener(this);
	pBrowse.add("1",m_bBrowse);
	m_bBrowse.setEnabled(false);
	pImage.add(pBrowse);

	// name string
	m_tImage = new TextField();
	m_tImage.addActionListener(this);
	m_tImage.setEnabled(false);
	pImage.add(m_tImage);
	add(pImage);

	addLine(1);

	// visibility panel
	PsPanel pVisible = new PsPanel(new GridLayout(2,3));
	pVisible.setInsetSizeHorizontal(4);
	add(pVisible);
	pVisible.addSubTitle(PsConfig.getMessage(24269));

	m_cTitle	= new Checkbox(PsConfig.getMessage(true, 24000, "Show Title"));
	m_cTitle.addItemListener(this);
	pVisible.add(m_cTitle);

	m_cBndbox	= new Checkbox(PsConfig.getMessage(24272));
	m_cBndbox.addItemListener(this);
	pVisible.add(m_cBndbox);

	m_cAxes = new Checkbox(PsConfig.getMessage(24271));
	m_cAxes.addItemListener(this);
	pVisible.add(m_cAxes);

	m_cFrame = new Checkbox(PsConfig.getMessage(24274));
	m_cFrame.addItemListener(this);
	pVisible.add(m_cFrame);

	m_cGrid = new Checkbox(PsConfig.getMessage(24196));
	m_cGrid.addItemListener(this);
	pVisible.add(m_cGrid);

	// dummy entry
	add(new Panel());

	// option panel
	PsPanel pOption	= new PsPanel(new GridLayout(5, 3));
	pOption.setInsetSizeHorizontal(4);
	add(pOption);
	pOption.addSubTitle(PsConfig.getMessage(24427));

	m_cZBuffer	= new Checkbox(PsConfig.getMessage(24279));
	m_cZBuffer.addItemListener(this);
	pOption.add(m_cZBuffer);

	m_cAntiAlias	= new Checkbox(PsConfig.getMessage(24280));
	m_cAntiAlias.addItemListener(this);
	pOption.add(m_cAntiAlias);

	m_cDepthcue = new Checkbox(PsConfig.getMessage(24273));
	m_cDepthcue.addItemListener(this);
	pOption.add(m_cDepthcue);

	// 3D look
	m_c3DLook	= new Checkbox(PsConfig.getMessage(24419));
	m_c3DLook.addItemListener(this);
	pOption.add(m_c3DLook);

	// adaptive 
	m_cAdaptiveSize = new Checkbox(PsConfig.getMessage(24420));
	m_cAdaptiveSize.addItemListener(this);
	pOption.add(m_cAdaptiveSize);

	m_cAnimation = new Checkbox(PsConfig.getMessage(24270));
	m_cAnimation.addItemListener(this);
	pOption.add(m_cAnimation);

	m_cEdgeAura = new Checkbox(PsConfig.getMessage(24277));
	m_cEdgeAura.addItemListener(this);
	pOption.add(m_cEdgeAura);

	m_cEdgesOnce = new Checkbox(PsConfig.getMessage(24276));
	m_cEdgesOnce.addItemListener(this);
	pOption.add(m_cEdgesOnce);

	m_cPainters = new Checkbox(PsConfig.getMessage(24275));
	m_cPainters.addItemListener(this);
	pOption.add(m_cPainters);

	m_cClearScreen	= new Checkbox(PsConfig.getMessage(24278));
	m_cClearScreen.addItemListener(this);
	pOption.add(m_cClearScreen);

	m_cDoubleBuffer = new Checkbox(PsConfig.getMessage(24281));
	m_cDoubleBuffer.addItemListener(this);
	pOption.add(m_cDoubleBuffer);

	// add integer based picking GUI
	m_cIntegerPick = new Checkbox(PsConfig.getMessage(24346));
	m_cIntegerPick.addItemListener(this);
	pOption.add(m_cIntegerPick);

	// add magnet GUI
	m_cMagnet	= new Checkbox(PsConfig.getMessage(24366));
	m_cMagnet.addItemListener(this);
	pOption.add(m_cMagnet);

	// box ratio GUI, not added to the option panel
	m_cBoxRatio	= new Checkbox(PsConfig.getMessage(24347));
	m_cBoxRatio.addItemListener(this);
	add(new Panel());
	addLine(1);

	// fps
	m_pFps	= new PsPanel(new GridLayout(2,1));
	add(m_pFps);
	Panel pFps	= new Panel(new GridLayout(1, 2));
	m_cFps = new Checkbox(PsConfig.getMessage(24282));
	m_cFps.addItemListener(this);
	m_cFps.setFont(PsConfig.getFont(PsConfig.FONT_HEADER2));
	m_cFps.setState(false);	// force state to false

	// frame duration
	pFps.add(m_cFps);
	m_lFps = new Label(PsConfig.getMessage(24261));
	pFps.add(m_lFps);
	m_pFps.add(pFps);

	// procedural selection
	Panel pSelect = new PsPanel();
	add(pSelect);
	PsPanel pTitle2	= new PsPanel(new GridLayout(1,2));
	pTitle2.addSubTitle(PsConfig.getMessage(24283));
	Panel pMode		= new Panel(new GridLayout(1, 2));
	m_gSelectionMode	= new CheckboxGroup();
	m_cSingle = new Checkbox(PsConfig.getMessage(24066),
				m_gSelectionMode, false);
	m_cSingle.addItemListener(this);
	pMode.add(m_cSingle);
	m_cMultiple = new Checkbox(PsConfig.getMessage(24067),
				m_gSelectionMode, true);
	m_cMultiple.addItemListener(this);
	pMode.add(m_cMultiple);
	pTitle2.add(pMode);
	pSelect.add(pTitle2);

	Panel pLists = new PsPanel(new GridLayout(1, 2));

	Panel pSelectList = new Panel(new BorderLayout());
	pSelectList.add(new Label(PsConfig.getMessage(24284)), BorderLayout.NORTH);
	// The select list allows a single choice, while the visibility list allows multiple choices.
	// Both lists are filled by update in the same order as the geometry containers.
	m_listSelect = new List(7, false);
	m_listSelect.addItemListener(this);
	pSelectList.add(m_listSelect, BorderLayout.CENTER);
	pLists.add(pSelectList);

	Panel pVisibleList = new Panel(new BorderLayout());
	pVisibleList.add(new Label(PsConfig.getMessage(24285)), BorderLayout.NORTH);
	m_listVisible = new List(7, true);
	m_listVisible.addItemListener(this);
	pVisibleList.add(m_listVisible, BorderLayout.CENTER);
	pLists.add(pVisibleList);

	pSelect.add(pLists);

	// Add manipulation buttons

	// buttons to merge/delete geoms
	Panel pGButtons = new PsPanel(new GridLayout(2, 1));
	add(pGButtons);
	Panel pGMode	= new PsPanel(new FlowLayout());
	pGButtons.add(pGMode);
	m_bMerge = new Button(PsConfig.getMessage(24286));
	m_bMerge.addActionListener(this);
	pGMode.add(m_bMerge);
	m_bDuplicate = new Button(PsConfig.getMessage(24287));
	m_bDuplicate.addActionListener(this);
	pGMode.add(m_bDuplicate);
	m_bDelete = new Button(PsConfig.getMessage(24288));
	m_bDelete.addActionListener(this);
	pGMode.add(m_bDelete);

	Panel pGView = new PsPanel(new FlowLayout());
	pGButtons.add(pGView);

	// center geometries
	m_bCenter = new Button(PsConfig.getMessage(24090));
	m_bCenter.addActionListener(this);
	pGView.add(m_bCenter);
	
	// fit geometry to screen
	m_bFit = new Button(PsConfig.getMessage(24236));
	m_bFit.addActionListener(this);
	pGView.add(m_bFit);
	
	// reset to default view
	m_bReset = new Button(PsConfig.getMessage(24104));
	m_bReset.addActionListener(this);
	pGView.add(m_bReset);

	// reset to full default view
	m_bResetFull = new Button(PsConfig.getMessage(24421));
	m_bResetFull.addActionListener(this);
	pGView.add(m_bResetFull);
}
}
