/*
 * Keeps a card-layout inspector window that shows one of sixteen panel positions, built from the
 * current project, geometry or display object. setProject, setGeometry and setDisplay drop the
 * cached panels of their group, try to show the current position again, and otherwise fall back in
 * a fixed order that ends at a placeholder panel. Panel ids are mapped to positions by
 * getPanelPosition and getPanelId, and to menu ids by getMenuIdOfPanel. getPanel and releasePanel
 * mark a position as taken out of the window and switch its menu entry. m_oldPanel caches the
 * panels that are laid out, m_bPanelOutside marks those taken out, and m_currentPanel_Id records
 * the position on screen.
 */
package jv.viewer;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Image;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsMainFrame;
import jv.object.PsPanel;
import jv.objectGui.PsMultiLineLabel;
import jv.objectGui.PsToolbar;
import jv.project.PgGeometryIf;
import jv.project.PjProject;
import jv.project.PvDisplayIf;
import jv.rsrc.PsJavaView;

/** Control window for setting parameters for object in viewer.
 */
final class PvControl extends PsMainFrame
							implements ContainerListener, KeyListener {

	// Number of panel positions
	private static final int NUM_PANELS		= 16;

	// Panel index constants
	private static final int PROJECT_ARR	= 0;
	private static final int INFO_ARR		= 1;
	private static final int MATERIAL_ARR	= 2;
	private static final int BOUNDARY_ARR	= 3;
	private static final int TEXTURE_ARR	= 4;
	private static final int VECTOR_ARR		= 5;
	private static final int LABEL_ARR		= 6;
	private static final int CONFIG_ARR		= 7;
	private static final int LIGHT_ARR		= 8;
	private static final int AXES_ARR		= 9;
	private static final int AXIS_X_ARR		= 10;
	private static final int AXIS_Y_ARR		= 11;
	private static final int AXIS_Z_ARR		= 12;
	private static final int CAMERA_ARR		= 13;
	private static final int DISPLAY_ARR	= 14;
	/**
	 * DUMMY_ARR needs no source object, so assurePanelAtPosition can always build a placeholder
	 * for it, which makes it the last step of every fallback chain.
	 */
	private static final int DUMMY_ARR		= 15;

	// Names of inspector panels in card layout.
	protected static final String[] m_panelName = {
		"Project",
		"Info",
		"Material",
		"Boundary",
		"Texture",
		"Vector",
		"Label",
		"Config",
		"Light",
		"Axis",
		"X-Axis",
		"Y-Axis",
		"Z-Axis",
		"Camera",
		"Display",
		"Dummy",
	};

	// Inspector panels currently laid out, by position
	protected PsPanel[] m_oldPanel = new PsPanel[NUM_PANELS];
	
	// control flag whether panel is outside control window
	protected boolean[] m_bPanelOutside = new boolean[NUM_PANELS];

	// Card layout for inspector container.
	protected CardLayout m_crd;

	// Inspector panel (card container for inspectors)
	protected PsPanel m_inspector;
	/**
	 * Holds a position index from 0 to NUM_PANELS-1 into m_oldPanel and m_panelName, not a panel
	 * id. The constructor starts it at DUMMY_ARR.
	 */
	protected int m_currentPanel_Id;
	
	/**
	 * True until setVisible(true) lays out a panel. showPanelAtPosition sets it back to true when
	 * it is called while the window is hidden, so the next show lays out the chosen position.
	 */
	private boolean m_firstShowing;

	// Menu bar of Viewer control window
	protected PvControlMenu m_menuBar;

	/**
	 * Must be non-null when init runs, because init asks it for the menu bar. setEnabledPanel and
	 * isEnabledPanel also dereference it.
	 */
	protected PvViewer m_viewer;
	protected PjProject m_project;
	protected PgGeometryIf m_geometry;
	protected PvDisplayIf m_display;

/**
 * Returns early on the same project, so resetting it does not rebuild the project panel.
 */
protected void setProject(PjProject project) {
	if (m_project==project)
		return;
	PsPanel oldPanel = null;
	// If the project panel is on screen, it is taken out of the cache before removeInspectorPanel,
	// so it stays visible until a replacement is shown. It is removed from the container only
	// after reassurePanel.
	if (project!=null && isShowing()
			&& m_currentPanel_Id==PROJECT_ARR) {
		oldPanel = m_oldPanel[m_currentPanel_Id];
		m_oldPanel[m_currentPanel_Id] = null;
	}

	// reset project panel in inspector, if available and currently shown
	removeInspectorPanel(PROJECT_ARR);

	m_project = project;
	// While the window is hidden, only the field changes; nothing is laid out.
	if (!isShowing()) {
		return;
	}
	// Unlike setDisplay and setGeometry, this runs for any current position, so a geometry or
	// display panel on screen is simply shown again.
	boolean success = reassurePanel(m_currentPanel_Id);

	// remove old panel outside inspector
	if (oldPanel != null)
		m_inspector.remove(oldPanel);
	
	// Fallback order is project, display, geometry, then dummy. For example, if the project is set
	// to null while Project is shown, reassurePanel fails and the display panel is tried next.
	if (!success && m_project != null)
		success = showPanelAtPosition(PROJECT_ARR);
	if (!success && m_display != null)
		success =showPanelAtPosition(DISPLAY_ARR);
	if (!success && m_geometry != null)
		success =showPanelAtPosition(MATERIAL_ARR);
	if (!success)
		success =showPanelAtPosition(DUMMY_ARR);
}

protected PvDisplayIf getDisplay() {
	return m_display;
}

protected void setDisplay(PvDisplayIf display) {
	if (m_display==display)
		return;
	PsPanel oldPanel = null;
	// Covers every position that belongs to the display group: DISPLAY, CAMERA, LIGHT, AXES and
	// the three single-axis positions.
	if (display!=null && isShowing()
				&& (m_currentPanel_Id==DISPLAY_ARR
				|| m_currentPanel_Id==CAMERA_ARR
				|| m_currentPanel_Id==LIGHT_ARR
				|| m_currentPanel_Id==AXES_ARR
				|| m_currentPanel_Id==AXIS_X_ARR
				|| m_currentPanel_Id==AXIS_Y_ARR
				|| m_currentPanel_Id==AXIS_Z_ARR)) {
		oldPanel = m_oldPanel[m_currentPanel_Id];
		m_oldPanel[m_currentPanel_Id] = null;
	}

	// reset display panels in inspector, if available and currently shown
	removeInspectorPanel(DISPLAY_ARR);
	removeInspectorPanel(CAMERA_ARR);
	removeInspectorPanel(LIGHT_ARR);
	removeInspectorPanel(AXES_ARR);
	removeInspectorPanel(AXIS_X_ARR);
	removeInspectorPanel(AXIS_Y_ARR);
	removeInspectorPanel(AXIS_Z_ARR);

	m_display = display;
	if (!isShowing()) {
		return;
	}	
	// try to reassureShow last shown renderer panel from inspector
	if (m_currentPanel_Id!=DISPLAY_ARR
			&& m_currentPanel_Id!=CAMERA_ARR
			&& m_currentPanel_Id!=LIGHT_ARR
			&& m_currentPanel_Id!=AXES_ARR
			&& m_currentPanel_Id!=AXIS_X_ARR
			&& m_currentPanel_Id!=AXIS_Y_ARR
			&& m_currentPanel_Id!=AXIS_Z_ARR)
		return;

	boolean success = reassurePanel(m_currentPanel_Id);

	// remove old panel outside inspector
	if (oldPanel != null) {
		m_inspector.remove(oldPanel);
	}

	// Fallback order here is display, project, geometry, then dummy.
	if (!success && m_display != null)
		success =showPanelAtPosition(DISPLAY_ARR);
	if (!success && m_project != null)
		success =showPanelAtPosition(PROJECT_ARR);
	if (!success && m_geometry != null)
		success =showPanelAtPosition(MATERIAL_ARR);
	if (!success)
		success =showPanelAtPosition(DUMMY_ARR);
}

/** Get menu id belonging to a panel id, or -1 if none. */
protected int getMenuIdOfPanel(int panelId) {
	// Maps panel ids to menu ids. Only ids 10 and 12 to 25 have entries, so any other id gives -1
	// and setEnabledPanel and isEnabledPanel return false. For example, id 17 (the CONFIG_ARR
	// position) gives 226 and id 18 (LABEL_ARR) gives 225.
	int id = -1;
	switch (panelId) {
		case 10:
			id = 21;	break;
		case 12:
			id = 220;	break;
		case 13:
			id = 221;	break;
		case 14:
			id = 222;	break;
		case 15:
			id = 223;	break;
		case 16:
			id = 224;	break;
		case 17:
			id = 226;	break;
		case 18:
			id = 225;	break;
		case 19:
			id = 23;	break;
		case 20:
			id = 24;	break;
		case 21:
			id = 25;	break;
		case 22:
			id = 26;	break;
		case 23:
			id = 241;	break;
		case 24:
			id = 242;	break;
		case 25:
			id = 243;	break;
			
		default:
			id = -1;
	}
	return id;
}

/** add an inspector panel
 */
private void addInspectorPanel(int panelPos, PsPanel inspector) {
	// A null panel is ignored, which leaves the slot and the card container unchanged.
	if (inspector==null) {
		return;
	}
	// check if panel is already top level panel
	if (m_oldPanel[panelPos] == inspector) {
		return;
	}
	// remove already laid out other inspector panel
    removeInspectorPanel(panelPos);
    
	// assign new panel as top level panel
	m_oldPanel[panelPos] = inspector;
	
	// make sure inspector is in hierarchy of control window
	m_inspector.add(m_panelName[panelPos], inspector);
	// Validates so the card layout knows the new component before callers run m_crd.show with its
	// name.
	m_inspector.validate();
}

/** Constructor
 */
public PvControl(PvViewer viewer) {

	// Set titles of frame.
	super(PsConfig.getMessage(24245) + " - " + PsConfig.getProgram(), null);
	setShortTitle(PsConfig.getMessage(24245));
	
	m_viewer = viewer;

	// Add key listener recursively to control component.
	addKeyAndContainerListenerRecursively(this);
	
	m_firstShowing = true;
	// On the first show, setVisible tries this position first. DUMMY_ARR is never marked outside
	// and always builds, so the placeholder appears unless showPanelAtPosition picked another
	// position while the window was hidden.
	m_currentPanel_Id = DUMMY_ARR;

	init();
}

public void componentAdded(ContainerEvent event) {
}

public void componentRemoved(ContainerEvent event) {
}

/**
 * Hands a panel back to the window: its menu entry is enabled again and the outside flag is
 * cleared, so showPanelAtPosition may show it again. The panel is not re-added to the container
 * here.
 */
protected PsPanel releasePanel(int panelId) {
	int panelPos = getPanelPosition(panelId);
	
	PsPanel panel = assurePanelAtPosition(panelPos);
	if (panel==null)
		return null;
	setEnabledPanel(panelId, true);
	m_bPanelOutside[panelPos] = false;
	
	return panel;
}

protected void setGeometry(PgGeometryIf geometry) {
	if (m_geometry==geometry)
		return;
	
	PsPanel oldPanel = null;
	// Covers every position that belongs to the geometry group: INFO, MATERIAL, BOUNDARY, TEXTURE,
	// VECTOR, LABEL and CONFIG.
	if (geometry!=null && isShowing()
			&& (m_currentPanel_Id==INFO_ARR
			|| m_currentPanel_Id==MATERIAL_ARR
			|| m_currentPanel_Id==BOUNDARY_ARR
			|| m_currentPanel_Id==TEXTURE_ARR
			|| m_currentPanel_Id==VECTOR_ARR
			|| m_currentPanel_Id==LABEL_ARR
			|| m_currentPanel_Id==CONFIG_ARR)) {
		oldPanel = m_oldPanel[m_currentPanel_Id];
		m_oldPanel[m_currentPanel_Id] = null;
	}

	// reset geometry panels in inspector, if available and currently shown
	removeInspectorPanel(INFO_ARR);	
	removeInspectorPanel(MATERIAL_ARR);	
	removeInspectorPanel(BOUNDARY_ARR);	
	removeInspectorPanel(TEXTURE_ARR);	
	removeInspectorPanel(VECTOR_ARR);	
	removeInspectorPanel(LABEL_ARR);	
	removeInspectorPanel(CONFIG_ARR);	

	m_geometry = geometry;
	if (!isShowing()) {
		return;
	}	
	// try to reassureShow last shown renderer panel from inspector
	if (m_currentPanel_Id!=INFO_ARR
			&& m_currentPanel_Id!=MATERIAL_ARR
			&& m_currentPanel_Id!=BOUNDARY_ARR
			&& m_currentPanel_Id!=TEXTURE_ARR
			&& m_currentPanel_Id!=VECTOR_ARR
			&& m_currentPanel_Id!=LABEL_ARR
			&& m_currentPanel_Id!=CONFIG_ARR) {
		return;
	}
	boolean success = reassurePanel(m_currentPanel_Id);

	// remove old panel outside inspector
	if (oldPanel != null) {
		m_inspector.remove(oldPanel);
	}
	// Fallback order here is material, project, display, then dummy.
	if (!success && m_geometry != null)
		success =showPanelAtPosition(MATERIAL_ARR);
	if (!success && m_project != null)
		success =showPanelAtPosition(PROJECT_ARR);
	if (!success && m_display != null)
		success =showPanelAtPosition(DISPLAY_ARR);
	if (!success)
		success =showPanelAtPosition(DUMMY_ARR);
}

	public void keyTyped(KeyEvent evt) {
	}
	
	public void keyPressed(KeyEvent evt) {
		// Escape is swallowed here. Every other key press is passed to the viewer, so viewer
		// shortcuts also work while this window has focus.
		if (evt.getKeyCode()==KeyEvent.VK_ESCAPE)
			return;
		
		// Alias keyPressed events to viewer.
		if (m_viewer != null)
			m_viewer.keyPressed(evt);
	}
	
	public void keyReleased(KeyEvent evt) {
	}
	
/** Insert controller key listener recursively to all components. */
private void addKeyAndContainerListenerRecursively(Component component) {

	// Removing before adding keeps repeated calls from registering the same listener twice.
	component.removeKeyListener(this);
	component.addKeyListener(this);
	if (component instanceof Container) {
		((Container)component).removeContainerListener(this);
		((Container)component).addContainerListener(this);
		Component components[] = ((Container)component).getComponents();
		for (int i = 0; i < components.length; ++i) {
			addKeyAndContainerListenerRecursively(components[i]);
		}
	}
}

public void setVisible(boolean flag) {
	// Returns when visibility is unchanged, so a repeated setVisible(true) does not lay out the
	// window again.
	if (super.isVisible()==flag)
		return;

	// Only the first show, or a show after a hidden showPanelAtPosition, lays out a panel, packs
	// the window and applies the stored window bounds.
	if (flag && m_firstShowing) {
 		m_firstShowing = false;
		PsPanel panel = assurePanelAtPosition(m_currentPanel_Id);
		if (panel==null
				|| m_bPanelOutside[m_currentPanel_Id]) {
		// select first available panel
		int add = 1; // also try further panels if not success of first panel
		// Each step adds a growing offset to the already-moved position, modulo 16. Starting from
		// 15, the positions tried are 0, 2, 5, 9, 14, 4 and so on, for at most NUM_PANELS tries.
		// The menu entry of each position that is left is disabled.
		do {
			setEnabledPanel(getPanelId(m_currentPanel_Id), false);
			m_currentPanel_Id = (m_currentPanel_Id+add) % NUM_PANELS;
			panel = assurePanelAtPosition(m_currentPanel_Id);
		} while ((panel==null || m_bPanelOutside[m_currentPanel_Id])
					&& ++add <= NUM_PANELS);
			if (panel==null) {
				PsDebug.error(
					"missing panel = " + m_panelName[m_currentPanel_Id], this);
				return;
			}
		}
		addInspectorPanel(m_currentPanel_Id, panel);
		m_crd.show(m_inspector, m_panelName[m_currentPanel_Id]);
	
		pack();
		// Reads x, y, width and height as dim[0] to dim[3]. They are applied after pack, so the
		// stored size replaces the packed size.
		int[] dim = PsJavaView.getWindowSize(PsJavaView.WINDOW_CONTROL);
		setLocation(dim[0], dim[1]);
		setSize(dim[2], dim[3]);
 		
		super.setVisible(true);
	} else {
		super.setVisible(flag);
	}
}

/**
 * Inverse of getPanelPosition. DUMMY_ARR and any unknown position log a warning and give -1.
 */
private static int getPanelId(int panelPos) {
	int panelId;
	if (panelPos == PROJECT_ARR)
		panelId = 10;
	else if (panelPos == INFO_ARR)
		panelId = 12;
	else if (panelPos == MATERIAL_ARR)
		panelId = 13;
	else if (panelPos == BOUNDARY_ARR)
		panelId = 14;
	else if (panelPos == TEXTURE_ARR)
		panelId = 15;
	else if (panelPos == VECTOR_ARR)
		panelId = 16;
	else if (panelPos == LABEL_ARR)
		panelId = 18;
	else if (panelPos == CONFIG_ARR)
		panelId = 17;
	else if (panelPos == LIGHT_ARR)
		panelId = 19;
	else if (panelPos == AXES_ARR)
		panelId = 20;
	else if (panelPos == AXIS_X_ARR)
		panelId = 23;
	else if (panelPos == AXIS_Y_ARR)
		panelId = 24;
	else if (panelPos == AXIS_Z_ARR)
		panelId = 25;
	else if (panelPos == CAMERA_ARR)
		panelId = 21;
	else if (panelPos == DISPLAY_ARR)
		panelId = 22;
	else {
		PsDebug.warning("panel not found = " + panelPos);
		panelId = -1;
	}
	return panelId;
}

protected boolean showPanelAtPosition(int panelPos) {
	// A negative position comes from getPanelPosition with an unknown panel id.
	if (panelPos < 0) {
		PsDebug.warning("wrong panelPos = " + panelPos);
		return false;
	}
	// A panel handed out through getPanel stays out of the card layout until releasePanel clears
	// this flag.
	if (m_bPanelOutside[panelPos])
		return false;
	
	// The position is recorded even while the window is hidden; the first-showing flag then makes
	// the next setVisible lay it out.
	m_currentPanel_Id = panelPos;

	if (isShowing()) {
		PsPanel inspector = assurePanelAtPosition(m_currentPanel_Id);
		if (inspector==null)
			return false;
		boolean change = true;
		Component parent = inspector.getParent();
		// A panel shown in another parent is still moved into the inspector, because adding an AWT
		// component removes it from its old parent. Its menu entry is re-enabled, and the old
		// parent is validated afterwards to drop its stale layout.
		if (inspector.isShowing() && m_inspector != parent) {
			change = false;
			setEnabledPanel(getPanelId(m_currentPanel_Id), true);
			PsDebug.warning(
					"Requested panel is not associated to control window",
					inspector);
		}
		addInspectorPanel(m_currentPanel_Id, inspector);
		m_crd.show(m_inspector, m_panelName[m_currentPanel_Id]);
		
		if (!change)
			parent.validate();
	} else {
		m_firstShowing = true;
	}
	return true;
}

/** Get panel from control window at index position.
 * @return null if the requested panel has not been constructed.
 */
private PsPanel assurePanelAtPosition(int panelPos) {
	PsPanel inspector = null;
	// A cached panel is reused only if it was built for the current language. Otherwise the slot
	// is cleared and the panel is built again from its source object.
	if (m_oldPanel[panelPos] != null) {
		if (m_oldPanel[panelPos].getLanguage()==PsConfig.getLanguage())
			return m_oldPanel[panelPos];
		else
			m_oldPanel[panelPos]= null;
	}
	// Each case returns null when its source object is missing. Geometry panels come from
	// assureInspector with a name and suffix, and the light and axis panels need the display cast
	// to PvDisplay.
	switch (panelPos) {
		case PROJECT_ARR:
			if (m_project==null) return null;
			inspector = m_project.getInfoPanel();
			break;
		case INFO_ARR :		
			if (m_geometry==null) return null;
			inspector = m_geometry.assureInspector("Info", "_IP");
			break;
		case MATERIAL_ARR:
			if (m_geometry==null) return null;
			inspector = m_geometry
						.assureInspector("Material", "_MP");
			break;
		case BOUNDARY_ARR:
			if (m_geometry==null) return null;
			inspector = m_geometry
						.assureInspector("Boundary", "_BP");
			break;
		case TEXTURE_ARR:
			if (m_geometry==null) return null;
			inspector = m_geometry
						.assureInspector("Texture", "_TP");
			break;
		case VECTOR_ARR:
			if (m_geometry==null) return null;
			inspector = m_geometry.assureInspector("Vector", "_VP");
			break;
		case LABEL_ARR:
			if (m_geometry==null) return null;
			inspector = m_geometry.assureInspector("Label", "_LP");
			break;
		case CONFIG_ARR:
			if (m_geometry==null) return null;
			inspector = m_geometry.assureInspector("Config", "_CP");
			break;
		case LIGHT_ARR:
			if (m_display==null) return null;
			inspector = ((PvDisplay)m_display).getLightPanel();
			break;
		case AXES_ARR:
			if (m_display==null) return null;
			inspector = ((PvDisplay)m_display).getAxisPanel();
			break;
		case AXIS_X_ARR:
			if (m_display==null) return null;
			inspector = ((PvDisplay)m_display)
						.getAxisPanel(23);
			break;
		case AXIS_Y_ARR:
			if (m_display==null) return null;
			inspector = ((PvDisplay)m_display)
					.getAxisPanel(24);
			break;
		case AXIS_Z_ARR:
			if (m_display==null) return null;
			inspector = ((PvDisplay)m_display)
					.getAxisPanel(25);
			break;
		case CAMERA_ARR:
			if (m_display==null) return null;
			inspector = m_display.getCameraPanel();
			break;
		case DISPLAY_ARR:
			if (m_display==null) return null;
			inspector = m_display.getInfoPanel();
			break;
		case DUMMY_ARR: {
			// A new placeholder is built on each call. It is cached only once addInspectorPanel
			// stores it in m_oldPanel.
			inspector = new PsPanel();
			inspector.setInsetSize(4);
			inspector.setBorderType(PsPanel.BORDER_LINE);
			inspector.addTitle("Empty Control Window");
			String message = PsConfig.getMessage(24365);
			PsMultiLineLabel label = new PsMultiLineLabel("\n"+message);
			inspector.add(label);
		}	break;
			
		default:
			PsDebug.warning("index of panel = " + panelPos + " not found");
			return null;
	}
	if (inspector==null)
		return null;
	return inspector;
}

protected void setLanguage(String lang) {
	int panelPos = 0;
	// Clears every cached panel, so that the next assurePanelAtPosition builds each panel again in
	// the current language.
	do {
		if (hasInspectorPanel(panelPos))
			removeInspectorPanel(panelPos);
	} while (++panelPos < NUM_PANELS);
	if (!isVisible())
		return;
	// While the window is visible, the current position is rebuilt at once and shown again.
	showPanelAtPosition(m_currentPanel_Id);
}

public void init() {
	setFont(PsConfig.getFont(PsConfig.FONT_TEXT));
	int panelPos = 0;
	do {
		// Clears all outside flags, so every position can be shown from the start.
		m_bPanelOutside[panelPos] = false;
	} while (++panelPos < NUM_PANELS);

	// start of layout
	// Set card layout for inspector container.
	m_crd = new CardLayout();
	// m_inspector must exist before any call to addInspectorPanel, removeInspectorPanel or
	// m_crd.show. Those calls happen only after the constructor has called init.
	m_inspector = new PsPanel(m_crd);

	// Lay out inspector.
	add(m_inspector, "Center");
	
	// Add window icon image.
	Image image = PsToolbar.getImage(this, 66);
	if (image != null)
		setIconImage(image);

	m_menuBar = m_viewer.newMenuBar(this);
    setMenuBar(m_menuBar);
}

public PsPanel getPanel(int panelId) {
	// Hands a panel out for use outside this window. It disables the panel's menu entry and marks
	// the position as outside, so showPanelAtPosition refuses it until releasePanel.
	int panelPos = getPanelPosition(panelId);
	
	PsPanel panel = assurePanelAtPosition(panelPos);
	if (panel==null)
		return null;
	setEnabledPanel(panelId, false);
	m_bPanelOutside[panelPos] = true;
	
	return panel;
}

protected boolean setEnabledPanel(int panelId, boolean flag) {
	// Returns false when the panel id has no menu entry, for example id 11, without touching the
	// viewer's menus.
	int menuId = getMenuIdOfPanel(panelId);
	if (menuId==-1)
		return false;
	m_viewer.setEnabledMenu(menuId, flag);	
	return true;
}

public boolean showPanel(int panelId) {
	int panelPos = getPanelPosition(panelId);
	return showPanelAtPosition(panelPos);
}

public boolean update(Object object) {
	// The object argument is ignored; the viewer is asked to update using this window.
	if (m_viewer != null)
		return m_viewer.update(this);
	return false;
}

private boolean reassurePanel(int panelPos) {
	// Succeeds only when the position belongs to a group whose source object is non-null. The
	// dummy position always gives false, so callers fall through to their fallback chain.
	boolean success = false;
	// try to reassureShow last shown renderer panel from inspector
	if (m_project != null
			&& panelPos==PROJECT_ARR) {
		success =showPanelAtPosition(panelPos);
	} else if (m_geometry != null
			&& (panelPos==INFO_ARR
			|| panelPos==MATERIAL_ARR
			|| panelPos==BOUNDARY_ARR
			|| panelPos==TEXTURE_ARR
			|| panelPos==VECTOR_ARR
			|| panelPos==LABEL_ARR
			|| panelPos==CONFIG_ARR )) {
		success = showPanelAtPosition(panelPos);
	} else if (m_display != null
			&& (panelPos==DISPLAY_ARR
			|| panelPos==CAMERA_ARR
			|| panelPos==LIGHT_ARR
			|| panelPos==AXES_ARR
			|| panelPos==AXIS_X_ARR
			|| panelPos==AXIS_Y_ARR
			|| panelPos==AXIS_Z_ARR)) {
		success =showPanelAtPosition(panelPos);
	}
	return success;
}

protected boolean isEnabledPanel(int panelId) {
	// Returns false when the panel id has no menu entry. Otherwise it returns the enabled state of
	// that menu entry in the viewer.
	int menuId = getMenuIdOfPanel(panelId);
	if (menuId==-1)
		return false;
	return m_viewer.isEnabledMenu(menuId);
}

private void removeInspectorPanel(int panelPos) {
	// An empty slot is left alone, which makes removal safe to repeat, as setDisplay and
	// setGeometry do for every slot in their group.
	if (!hasInspectorPanel(panelPos))
		return;
	m_inspector.remove(m_oldPanel[panelPos]);
	m_oldPanel[panelPos] = null;
}

private boolean hasInspectorPanel(int panelPos) {
	if (m_oldPanel[panelPos] == null)
		return false;
	else
		return true;
}

private static int getPanelPosition(int panelId) {
	// Ids 10 and 12 to 25 map to the fifteen non-dummy positions. Any other id, including 11,
	// gives -1.
	int panelPos;
	if (panelId == 10)
		panelPos = PROJECT_ARR;
	else if (panelId == 12)
		panelPos = INFO_ARR;
	else if (panelId == 13)
		panelPos = MATERIAL_ARR;
	else if (panelId == 14)
		panelPos = BOUNDARY_ARR;
	else if (panelId == 15)
		panelPos = TEXTURE_ARR;
	else if (panelId == 16)
		panelPos = VECTOR_ARR;
	else if (panelId == 18)
		panelPos = LABEL_ARR;
	else if (panelId == 17)
		panelPos = CONFIG_ARR;
	else if (panelId == 19)
		panelPos = LIGHT_ARR;
	else if (panelId == 20)
		panelPos = AXES_ARR;
	else if (panelId == 23)
		panelPos = AXIS_X_ARR;
	else if (panelId == 24)
		panelPos = AXIS_Y_ARR;
	else if (panelId == 25)
		panelPos = AXIS_Z_ARR;
	else if (panelId == 21)
		panelPos = CAMERA_ARR;
	else if (panelId == 22)
		panelPos = DISPLAY_ARR;
	else
		panelPos = -1;
	return panelPos;
}

}
