package jv.viewer;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Vector;

import jv.loader.PgLoader;
import jv.loader.PvDisplayOption;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsDialog;
import jv.object.PsObject;
import jv.object.PsUtil;
import jv.object.PsViewerIf;
import jv.objectGui.PsMultiLineLabel;
import jv.project.PgGeometry;
import jv.project.PgGeometryIf;
import jv.project.PjProject;
import jv.project.PvDisplayIf;
import jv.project.PvViewerIf;

/**
 * Viewer which hosts projects and displays. A tool creates it, adds its projects, selects one,
 * and takes the display and the info panel of the project into its own layout:
 * <pre>
 *   PvViewer viewer = new PvViewer(applet, frame);
 *   viewer.addProject(project);
 *   viewer.selectProject(project);
 *   PvDisplayIf display = viewer.getDisplay();
 *   Component panel = viewer.getPanel(10);
 * </pre>
 * Further displays are made by newDisplay, either in their own frame or for the layout of the
 * caller. The inspector panels are held in the control window PvControl, which is built when
 * a panel is first requested.
 */
public class PvViewer extends PsObject implements PvViewerIf, PsViewerIf, KeyListener {
	/** Id of the control window in showDialog and hideDialog. */
	protected static final int	DIALOG_CONTROL	= 34;
	/** Export type of GIF images. */
	protected static final int	EXPORT_GIF		= 59;

	protected Applet				m_applet;
	protected Frame				m_frame;
	protected boolean				m_bEmbedded;
	/** Projects in the order they were added. */
	protected Vector				m_projects		= new Vector();
	protected PjProject			m_project;
	/** Selected geometry, set by the displays. */
	protected PgGeometryIf			m_geometry;
	/** All displays, the main display first. */
	protected Vector				m_displays		= new Vector();
	/** First display of the viewer, made by getDisplay. */
	public PvDisplay				m_mainDisplay;
	/** Display which receives exports and key events. */
	protected PvDisplay			m_display;
	/** Control window with the inspector panels, made on first request. */
	protected PvControl			m_control;
	/** Menu bars of the control window and other frames. */
	protected Vector				m_menuBars		= new Vector();
	/** Enable state of menus set by setEnabledMenu, key = menu id. */
	protected Hashtable			m_menuEnabled	= new Hashtable();
	/** Frames of displays made by the viewer. */
	protected Vector				m_frames		= new Vector();

	/**
	 * Create a viewer inside an applet or an application frame.
	 * @param applet	applet, null in an application
	 * @param frame	frame of an application, may be null
	 */
	public PvViewer(Applet applet, Frame frame) {
		super();
		m_applet	= applet;
		m_frame	= frame;
		// Only the first viewer initializes the global configuration; later viewers reuse what it
		// set, and their applet and frame are not passed to PsConfig.
		if (PsConfig.getViewer() == null)
			PsConfig.init(applet, this, frame);
		setName("Viewer");
	}

	public Applet getApplet() { return m_applet; }
	public Frame getFrame() { return m_frame; }

	/** An embedded viewer lives inside the window of a tool, which lays out the main display. */
	public void setEmbedded(boolean flag) { m_bEmbedded = flag; }

	// --------------------------------------------------------------------------------
	// Projects.
	// --------------------------------------------------------------------------------

	/** Add a project; it shows its geometries when it is selected. */
	public void addProject(PjProject project) {
		if (project == null || m_projects.contains(project))
			return;
		m_projects.addElement(project);
	}
	public PjProject getProject() { return m_project; }
	public PjProject getProject(String name) {
		for (int i=0; i<m_projects.size(); i++) {
			PjProject p = (PjProject)m_projects.elementAt(i);
			if (name != null && name.equals(p.getName()))
				return p;
		}
		return null;
	}
	/** Select a project by name. */
	public boolean selectProject(String name) {
		PjProject project = getProject(name);
		if (project == null) {
			PsDebug.warning("project not found, name = "+name);
			return false;
		}
		return selectProject(project);
	}
	/**
	 * Make a project the current one: the previous project is stopped, the project gets the
	 * current display and is started, which shows its geometries.
	 */
	public boolean selectProject(PjProject project) {
		if (project == null)
			return false;
		addProject(project);
		// Reselecting the current project does not stop it; start is called again. A geometry of
		// the previous project must not stay selected, so it is cleared.
		if (m_project != null && m_project != project) {
			m_project.stop();
			m_geometry = null;
		}
		m_project = project;
		// getDisplay makes the main display if none exists. The project gets the current display,
		// which need not be the main one.
		project.setDisplay(getDisplay());
		project.start();
		// When the same project is selected again, a geometry already chosen in a display is kept.
		if (project.getGeometry() != null && m_geometry == null)
			m_geometry = project.getGeometry();
		syncControl();
		return true;
	}

	/** Selected geometry: the one selected in a display, else that of the project. */
	public PgGeometry getGeometry() {
		PgGeometryIf geom = m_geometry;
		if (geom == null && m_project != null)
			geom = m_project.getGeometry();
		// Geometries set through setGeometry or held by projects must be PgGeometry instances, or
		// this cast throws.
		return (PgGeometry)geom;
	}
	/** Called by the displays when a geometry is selected. */
	public void setGeometry(PgGeometryIf geometry) {
		m_geometry = geometry;
		if (m_control != null)
			m_control.setGeometry(geometry);
		updateMenus();
	}

	// --------------------------------------------------------------------------------
	// Displays.
	// --------------------------------------------------------------------------------

	/** Current display; the main display is made on first request. */
	public PvDisplayIf getDisplay() {
		// m_display is null only before the first call; after that removeDisplay falls back to the
		// main display, which is never removed.
		if (m_display == null) {
			m_mainDisplay = new PvDisplay(this);
			m_mainDisplay.setName("Display");
			m_displays.addElement(m_mainDisplay);
			m_display = m_mainDisplay;
		}
		return m_display;
	}

	/** New display in its own frame, showing the geometries of the current display. */
	public PvDisplayIf newDisplay() {
		PvDisplay current = (PvDisplay)getDisplay();
		// The number is the count before this display is added, e.g. with only the main display
		// the new one is titled "... Display 2". bShow is false so the frame becomes visible only
		// after configure has run.
		PvDisplay display = (PvDisplay)newDisplay(PsConfig.getProgram()+" Display "+(m_displays.size()+1), true, false);
		current.configure(display);
		Frame f = display.getFrame();
		if (f != null)
			f.setVisible(true);
		return display;
	}
	/**
	 * New display.
	 * @param title	name of the display
	 * @param bFrame	put the display into a frame of its own, which is shown
	 */
	public PvDisplayIf newDisplay(String title, boolean bFrame) {
		return newDisplay(title, bFrame, true);
	}
	/**
	 * New display.
	 * @param title	name of the display
	 * @param bFrame	put the display into a frame of its own
	 * @param bShow	show that frame
	 */
	public PvDisplayIf newDisplay(String title, boolean bFrame, boolean bShow) {
		// Makes sure the main display exists first, so it stays at the front of m_displays.
		getDisplay();
		final PvDisplay display = new PvDisplay(this);
		if (title != null)
			display.setName(title);
		m_displays.addElement(display);
		if (bFrame) {
			final Frame frame = new Frame(title == null ? PsConfig.getProgram() : title);
			frame.setLayout(new BorderLayout());
			frame.add(display, BorderLayout.CENTER);
			frame.setSize(400, 400);
			frame.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					// The display is removed and stopped before its frame is dropped from the list
					// and disposed.
					removeDisplay(display);
					removeFrame(frame);
					frame.dispose();
				}
			});
			display.setFrame(frame);
			m_frames.addElement(frame);
			if (bShow)
				frame.setVisible(true);
		}
		return display;
	}
	public boolean hasDisplay(PvDisplayIf display) {
		return m_displays.contains(display);
	}
	/** Remove a display from the viewer; the main display stays. */
	public boolean removeDisplay(PvDisplayIf display) {
		// The main display and displays unknown to the viewer are never removed; both give false.
		if (display == null || display == m_mainDisplay || !m_displays.contains(display))
			return false;
		m_displays.removeElement(display);
		((PvDisplay)display).stop();
		if (m_display == display)
			m_display = m_mainDisplay;
		return true;
	}
	/** Make a display the current one, which receives exports and key events. */
	public void selectDisplay(PvDisplayIf display) {
		if (display == null)
			return;
		// A display made elsewhere is adopted into the list, so it can later be removed like the
		// others.
		if (!m_displays.contains(display))
			m_displays.addElement(display);
		m_display = (PvDisplay)display;
		if (m_control != null)
			m_control.setDisplay(display);
	}
	public PvDisplayIf[] getDisplays() {
		PvDisplayIf[] d = new PvDisplayIf[m_displays.size()];
		// The caller gets a copy; changing the array does not change the displays of the viewer.
		m_displays.copyInto(d);
		return d;
	}

	// --------------------------------------------------------------------------------
	// Frames.
	// --------------------------------------------------------------------------------

	public boolean hasFrame(Frame frame) {
		return m_frames.contains(frame);
	}
	public boolean removeFrame(Frame frame) {
		return m_frames.removeElement(frame);
	}
	/** A frame got a new title. */
	public void updateFrame(Frame frame, String title) {
		if (frame != null && title != null && m_frames.contains(frame))
			frame.setTitle(title);
	}
	/** Bring all frames of the viewer to the front. */
	public void showAllFrames() {
		for (int i=0; i<m_frames.size(); i++) {
			Frame f = (Frame)m_frames.elementAt(i);
			f.setVisible(true);
			f.toFront();
		}
		// The control window is only raised if already visible; it is not shown here.
		if (m_control != null && m_control.isVisible())
			m_control.toFront();
	}

	// --------------------------------------------------------------------------------
	// Control window, panels and menus.
	// --------------------------------------------------------------------------------

	/** Make the control window if not yet done, and give it the current project, geometry, display. */
	protected PvControl assureControl() {
		if (m_control == null)
			m_control = new PvControl(this);
		syncControl();
		return m_control;
	}
	private void syncControl() {
		// Before the control window exists there is nothing to sync; assureControl syncs once it
		// is made.
		if (m_control == null)
			return;
		m_control.setProject(m_project);
		m_control.setGeometry(getGeometry());
		m_control.setDisplay(m_display);
		updateMenus();
	}

	/** Inspector menu ids of the geometry panels that depend on the geometry, and their suffixes. */
	private static final int[]		GEOM_PANEL_MENU		= {222, 223, 224, 226};
	private static final String[]	GEOM_PANEL_SUFFIX	= {"_BP", "_TP", "_VP", "_CP"};

	/**
	 * Fill the Method menu of each menu bar with the methods of the selected geometry, and enable
	 * the inspector entries of the geometry panels its class has.
	 */
	private void updateMenus() {
		PgGeometry geom = getGeometry();
		for (int i=0; i<m_menuBars.size(); i++) {
			PvControlMenu menu = (PvControlMenu)m_menuBars.elementAt(i);
			if (geom != null && geom.fillMethodMenu(menu.m_mMethod, this) != null)
				menu.m_mMethod.setEnabled(true);
			else
				menu.setEnabledMenu(3, false);
		}
		// Each menu is enabled only if a class named after the geometry class plus the suffix
		// exists. For example, with a class p.Q and suffix "_BP" the lookup is p.Q_BP, then the
		// same for each superclass.
		for (int i=0; i<GEOM_PANEL_MENU.length; i++)
			setEnabledMenu(GEOM_PANEL_MENU[i], geom != null && hasPanelClass(geom.getClass(), GEOM_PANEL_SUFFIX[i]));
	}
	/** Whether a class or one of its superclasses has a panel class of given suffix. */
	private static boolean hasPanelClass(Class cl, String suffix) {
		// The search stops before Object, so Object never counts. Class.forName also initializes a
		// class it finds.
		for (; cl != null && cl != Object.class; cl = cl.getSuperclass()) {
			try {
				Class.forName(cl.getName()+suffix);
				return true;
			} catch (ClassNotFoundException e) {
			}
		}
		return false;
	}

	/**
	 * Get an inspector panel out of the control window, to be laid out by the caller,
	 * e.g. 10 is the info panel of the project, 12 the info panel of the geometry,
	 * 21 the camera panel and 22 the panel of the display.
	 */
	public Component getPanel(int id) {
		return assureControl().getPanel(id);
	}
	/** Give a panel taken by getPanel back to the control window. */
	public Component releasePanel(int id) {
		return assureControl().releasePanel(id);
	}
	/** Select the panel shown in the control window. */
	public boolean showPanel(int id) {
		return assureControl().showPanel(id);
	}
	/** Ids of the File > Save dialogs of geometries and of File > HTML, and the file formats they write. */
	private static final int[]		SAVE_DIALOG		= {44, 46, 47, 50, 51, 52, 53, 55, 57, 69};
	private static final String[]	SAVE_FORMAT		= {"byu", "fe", "jvx", "mgs", "mpl", "obj", "off", "stl", "wrl", "html"};

	/**
	 * Show a dialog: 31 is About, 34 the control window, 35 the console of the messages, 41 and 42
	 * open a model file, 43 and 58 read and write display settings, the File > Save ids write the
	 * selected geometry and 59, 63 the image of the display into a file chosen by the user; other
	 * dialogs are not available here.
	 */
	public boolean showDialog(int id) {
		switch (id) {
		case DIALOG_CONTROL:
			// assureControl runs first because m_control may still be null.
			assureControl().setVisible(true);
			m_control.toFront();
			return true;
		case 35:
			PsDebug.showConsole();
			return true;
		case 31: {
			// About: program, version and copyright in a dialog with a close button.
			PsDialog dialog = new PsDialog(PsConfig.getFrame(), PsConfig.getMessage(21183), false);
			dialog.setLayout(new BorderLayout());
			dialog.add(new PsMultiLineLabel(PsConfig.getProgramAndVersion()+"\n"+PsConfig.getCopyright()), BorderLayout.CENTER);
			dialog.add(dialog.getBottomButtons(2), BorderLayout.SOUTH);
			dialog.pack();
			dialog.setVisible(true);
			return true;
		}
		case 41:
		// Both ids open a model file the same way.
		case 42: {
			String file = chooseFile(FileDialog.LOAD, null);
			return file != null && openModel(file);
		}
		case 43: {
			String file = chooseFile(FileDialog.LOAD, "jvd");
			return file != null && loadDisplayOptions(file);
		}
		case 58: {
			String file = chooseFile(FileDialog.SAVE, "jvd");
			return file != null && saveDisplayOptions(file);
		}
		case EXPORT_GIF:
		case 63: {
			// Type 59 proposes a ".gif" name and 63 a ".ppm" name; export picks the format from
			// the chosen name.
			String file = chooseFile(FileDialog.SAVE, id == EXPORT_GIF ? "gif" : "ppm");
			if (file == null)
				return false;
			export(id, file);
			return true;
		}
		default:
			// Ids not matched above are looked up among the save dialogs; an id found nowhere is
			// logged and gives false.
			for (int i=0; i<SAVE_DIALOG.length; i++) {
				if (SAVE_DIALOG[i] == id) {
					String file = chooseFile(FileDialog.SAVE, SAVE_FORMAT[i]);
					return file != null && saveGeometry(file);
				}
			}
			PsDebug.message("dialog not available, id = "+id);
			return false;
		}
	}
	/** Write the settings of the current display into a .jvd file. */
	boolean saveDisplayOptions(String fileName) {
		PvDisplayOption option = new PvDisplayOption();
		// The settings of the current display are written, which need not be the main display.
		option.setOptions(getDisplay());
		return new PgLoader().saveDisplay(new PvDisplayOption[] {option}, fileName);
	}
	/** Read display settings from a .jvd file and give the first to the current display. */
	boolean loadDisplayOptions(String fileName) {
		PvDisplayOption[] option = new PgLoader().loadDisplay(fileName);
		// Only the first entry of the file is used; further entries are ignored.
		if (option == null || option.length == 0 || option[0] == null) {
			PsDebug.warning("could not read display settings from file = "+fileName);
			return false;
		}
		PvDisplayIf display = getDisplay();
		option[0].configure(display);
		display.update(display);
		return true;
	}
	/** Write the selected geometry into a file, its format is given by the extension of the name. */
	boolean saveGeometry(String fileName) {
		PgGeometry geom = getGeometry();
		if (geom == null) {
			PsDebug.warning("no geometry selected");
			return false;
		}
		// An application writes directly with PgLoader.save.
		if (PsConfig.isApplication())
			return PgLoader.save(new PgGeometryIf[] {geom}, fileName);
		// In an applet PgLoader.save shows the text in its export dialog, which asks for a file
		// again; the user has chosen the file already, so the text is written there.
		String data = PgLoader.saveToString(new PgGeometry[] {geom}, PsUtil.getFileExtension(fileName));
		// If no text was produced, no file is opened and false is returned.
		PrintWriter out = data == null ? null : PsUtil.writeFile(fileName);
		if (out == null)
			return false;
		out.println(data);
		out.close();
		return true;
	}
	/**
	 * Read the geometries of a file, its format is given by the extension of the name, and show
	 * them in the current project, or in the current display if there is no project.
	 */
	boolean openModel(String fileName) {
		PgGeometry[] geom = new PgLoader().loadGeometry(fileName);
		if (geom == null || geom.length == 0) {
			PsDebug.warning("could not read geometry from file = "+fileName);
			return false;
		}
		PvDisplayIf display = getDisplay();
		for (int i=0; i<geom.length; i++) {
			// Geometries go to the project if there is one, else to the display. Only the first
			// one is selected.
			if (m_project != null)
				m_project.addGeometry(geom[i]);
			else
				display.addGeometry(geom[i]);
		}
		display.selectGeometry(geom[0]);
		if (m_project != null)
			m_project.fitDisplays();
		else
			display.fit();
		display.update(display);
		return true;
	}
	public void hideDialog(int id) {
		if (id == DIALOG_CONTROL && m_control != null)
			m_control.setVisible(false);
	}
	/** Menu bar of the control window or another frame. */
	public PvControlMenu newMenuBar(PvControl control) {
		PvControlMenu menu = new PvControlMenu(this, control);
		m_menuBars.addElement(menu);
		updateMenus();
		// The new bar gets every state stored so far, so a bar made late matches the existing
		// ones.
		java.util.Enumeration e = m_menuEnabled.keys();
		while (e.hasMoreElements()) {
			Integer id = (Integer)e.nextElement();
			menu.setEnabledMenu(id.intValue(), ((Boolean)m_menuEnabled.get(id)).booleanValue());
		}
		return menu;
	}
	public boolean isEnabledMenu(int id) {
		// A stored state wins. Otherwise the first menu bar holding the item decides, and an
		// unknown id counts as enabled.
		Boolean flag = (Boolean)m_menuEnabled.get(Integer.valueOf(id));
		if (flag != null)
			return flag.booleanValue();
		for (int i=0; i<m_menuBars.size(); i++) {
			PvControlMenu menu = (PvControlMenu)m_menuBars.elementAt(i);
			if (menu.getMenuItem(id) != null)
				return menu.isMenuEnabled(id);
		}
		return true;
	}
	public void setEnabledMenu(int id, boolean flag) {
		// The state is stored even when no menu bar exists yet, so bars made later pick it up in
		// newMenuBar.
		m_menuEnabled.put(Integer.valueOf(id), Boolean.valueOf(flag));
		for (int i=0; i<m_menuBars.size(); i++)
			((PvControlMenu)m_menuBars.elementAt(i)).setEnabledMenu(id, flag);
	}
	/** Change the language of messages and rebuild the panels of the control window. */
	public void setLanguage(String language) {
		PsConfig.setLanguage(language);
		if (m_control != null)
			m_control.setLanguage(language);
	}

	// --------------------------------------------------------------------------------
	// Keys go to the current display.
	// --------------------------------------------------------------------------------

	public void keyPressed(KeyEvent e) {
		if (m_display != null)
			m_display.keyPressed(e);
	}
	public void keyReleased(KeyEvent e) {
		if (m_display != null)
			m_display.keyReleased(e);
	}
	public void keyTyped(KeyEvent e) {
		if (m_display != null)
			m_display.keyTyped(e);
	}

	// --------------------------------------------------------------------------------
	// Files.
	// --------------------------------------------------------------------------------

	/** Export the image of the current display, e.g. type 59 as GIF. */
	public void export(int type, String fileName) {
		// -1 keeps the size of the display image.
		export(type, fileName, -1, -1);
	}
	/**
	 * Export the image of the current display, scaled to the given size if positive.
	 * The format is taken from the extension of the file name; type 59 adds ".gif" if the
	 * name has no extension.
	 */
	public void export(int type, String fileName, int width, int height) {
		if (fileName == null) {
			PsDebug.warning("missing file name");
			return;
		}
		PvDisplay display = (PvDisplay)getDisplay();
		Image image = display.getImage();
		if (image == null) {
			PsDebug.warning("display has no image yet");
			return;
		}
		// Scaling happens only when both sizes are positive. The scaled copy has no alpha channel.
		if (width > 0 && height > 0) {
			BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			Graphics g = scaled.getGraphics();
			g.drawImage(image, 0, 0, width, height, null);
			g.dispose();
			image = scaled;
		}
		String name = fileName;
		// An extension is a dot after the last '/', e.g. "out/pic" and "a.b/pic" get ".gif", while
		// "pic.png" is kept. Only '/' is taken as a separator.
		if (type == EXPORT_GIF && name.lastIndexOf('.') <= name.lastIndexOf('/'))
			name = name+".gif";
		if (!PgLoader.save(image, name))
			PsDebug.warning("export failed, file = "+name);
	}

	/** Write the selected geometry, or the current display, into a file chosen by the user. */
	public boolean serialize(String what) {
		// Only a name containing "Display", case-sensitive, selects the display; null or anything
		// else selects the geometry.
		Object obj = (what != null && what.indexOf("Display") >= 0) ? (Object)getDisplay() : (Object)getGeometry();
		if (obj == null) {
			PsDebug.warning("nothing to serialize");
			return false;
		}
		String file = chooseFile(FileDialog.SAVE, null);
		if (file == null)
			return false;
		// The stream is closed even on failure, and any exception becomes a warning with false as
		// result.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(obj);
			return true;
		} catch (Exception e) {
			PsDebug.warning("serialization failed: "+e);
			return false;
		}
	}
	/** Read a serialized geometry from a file chosen by the user, and show it in the current project. */
	public boolean deserialize() {
		String file = chooseFile(FileDialog.LOAD, null);
		if (file == null)
			return false;
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			Object obj = in.readObject();
			// A file holding some other object is rejected without changing the displays.
			if (!(obj instanceof PgGeometryIf)) {
				PsDebug.warning("file holds no geometry");
				return false;
			}
			PgGeometryIf geom = (PgGeometryIf)obj;
			if (m_project != null)
				m_project.addGeometry(geom);
			else
				getDisplay().addGeometry(geom);
			// The geometry is selected in the current display even when it was added to the
			// project.
			getDisplay().selectGeometry(geom);
			return true;
		} catch (Exception e) {
			PsDebug.warning("deserialization failed: "+e);
			return false;
		}
	}
	/** Ask the user for a file; a file name with given extension is proposed if it is not null. */
	private String chooseFile(int mode, String extension) {
		// Parent is the control window, else the application frame, else a new Frame that is never
		// shown.
		Frame parent = m_control != null ? (Frame)m_control : m_frame;
		if (parent == null)
			parent = new Frame();
		FileDialog dialog = new FileDialog(parent, PsConfig.getProgram(), mode);
		// The proposed name is the program name plus the extension.
		if (extension != null)
			dialog.setFile(PsConfig.getProgram()+"."+extension);
		dialog.setVisible(true);
		// A null file means the user cancelled the dialog.
		if (dialog.getFile() == null)
			return null;
		return dialog.getDirectory()+dialog.getFile();
	}

	/** Submitting models to a server is not available. */
	public void submit() {
		PsDebug.warning("submitting models is not available");
	}

	/** Clear all: remove the geometries from all displays. */
	public void reset() {
		// Projects are not touched. After reset getGeometry can still return the geometry of the
		// current project.
		for (int i=0; i<m_displays.size(); i++) {
			PvDisplay d = (PvDisplay)m_displays.elementAt(i);
			d.removeGeometries();
			d.update(d);
		}
		m_geometry = null;
		syncControl();
	}

	// --------------------------------------------------------------------------------
	// Life cycle.
	// --------------------------------------------------------------------------------

	/** Start the current project and the animation threads of the displays. */
	public void start() {
		if (m_project != null)
			m_project.start();
		for (int i=0; i<m_displays.size(); i++)
			((PvDisplay)m_displays.elementAt(i)).start();
	}
	/** Stop the current project and the animation threads of the displays. */
	public void stop() {
		if (m_project != null)
			m_project.stop();
		for (int i=0; i<m_displays.size(); i++)
			((PvDisplay)m_displays.elementAt(i)).stop();
	}
	/** Stop the project and the displays, and close all frames and the control window. */
	public void destroy() {
		// The project and displays are stopped before their frames are disposed. The display list
		// itself is kept.
		stop();
		for (int i=0; i<m_frames.size(); i++)
			((Frame)m_frames.elementAt(i)).dispose();
		m_frames.removeAllElements();
		if (m_control != null) {
			m_control.dispose();
			m_control = null;
		}
		// Menu bars are dropped so updateMenus no longer reaches bars of the disposed window.
		m_menuBars.removeAllElements();
	}

	/** Updates from the control window and the displays need no further action. */
	public boolean update(Object event) {
		// Events from the control window or the viewer itself are consumed here and not passed on.
		if (event == m_control || event == this)
			return true;
		return super.update(event);
	}
}
