/*
 * Opens a viewer in a frame with one selected torus and its control window, then drives that
 * window by calling the listeners of menu items, dialog buttons and text fields on the AWT event
 * thread. Helpers find items by label path and search component trees, and each test checks the
 * torus, the display or the console text afterwards. The item helper depends on the control window
 * that setUp opens.
 */
package jv.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import jv.geom.PgElementSet;
import jv.loader.PgExport_Dialog;
import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.project.PgGeometryIf;
import jv.project.PjProject;
import jv.vecmath.PdVector;
import jvx.geom.PwExplode;
import jvx.geom.PwRefineElementSet;
import jvx.project.PjWorkshop_Dialog;

/**
 * The control window of a viewer, opened as from the display's popup: its Method menu runs the
 * jvx workshops on the selected surface and reports its Info in the console, its Inspector shows
 * the surface's and the camera's panels, and File saves and reads back the surface.
 */
public class PvControlTest {
	private Frame			m_frame;
	private PvViewer		m_viewer;
	/**
	 * Every test changes or saves this torus; setUp rebuilds it, so tests do not share its
	 * changes.
	 */
	private PgElementSet	m_torus;

	@Before
	public void setUp() throws Exception {
		m_frame = new Frame("PvControlTest");
		m_viewer = new PvViewer(null, m_frame);
		PjProject project = new PjProject("Surface");
		m_torus = new PgElementSet(3);
		m_torus.setName("Torus");
		m_torus.computeTorus(12, 12, 2., 1.);
		m_torus.makeElementNormals();
		project.addGeometry(m_torus);
		project.selectGeometry(m_torus);
		m_viewer.addProject(project);
		m_viewer.selectProject(project);
		PvDisplay display = (PvDisplay)m_viewer.getDisplay();
		// invokeAndWait returns only after the frame is visible on the event thread, so later
		// steps find a shown display.
		EventQueue.invokeAndWait(() -> {
			m_frame.add(display);
			m_frame.setSize(300, 300);
			m_frame.setVisible(true);
		});
		display.selectGeometry(m_torus);
		// The display's popup entry "Control Panel" asks the viewer for dialog 34.
		EventQueue.invokeAndWait(() -> m_viewer.showDialog(34));
	}

	@After
	public void tearDown() throws Exception {
		// Dialogs and the console opened by a test are disposed too, since later helpers search
		// Window.getWindows() and would otherwise find leftovers.
		EventQueue.invokeAndWait(() -> {
			m_viewer.destroy();
			for (Window w : Window.getWindows())
				w.dispose();
		});
	}

	/** Menu item of the control window along a path of labels, e.g. "Method/Workshops/Refine ...". */
	private MenuItem item(String path) {
		// A top-level menu is matched by label[0], and if labels repeat the last match wins.
		MenuBar bar = m_viewer.m_control.getMenuBar();
		String[] label = path.split("/");
		MenuItem cur = null;
		for (int i=0; i<bar.getMenuCount(); i++)
			if (bar.getMenu(i).getLabel().equals(label[0]))
				cur = bar.getMenu(i);
		// Each further label descends one level; the cast assumes every item before the last is a
		// submenu, and a missing label leaves cur null and ends the walk.
		for (int k=1; k<label.length && cur != null; k++) {
			Menu menu = (Menu)cur;
			cur = null;
			for (int i=0; i<menu.getItemCount(); i++)
				if (label[k].equals(menu.getItem(i).getLabel()))
					cur = menu.getItem(i);
		}
		assertNotNull("no menu item "+path, cur);
		return cur;
	}
	private static void fire(Object source, ActionListener[] listeners, String cmd) throws Exception {
		// Listeners are called directly rather than through event dispatch; invokeAndWait blocks
		// until they return, so the caller's assertions see their effect.
		EventQueue.invokeAndWait(() -> {
			for (ActionListener l : listeners)
				l.actionPerformed(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, cmd));
		});
	}
	private void select(String path) throws Exception {
		MenuItem it = item(path);
		// Calling listeners skips the enabled check a real click would meet, so it is asserted
		// first.
		assertTrue(path+" disabled", it.isEnabled());
		fire(it, it.getActionListeners(), it.getActionCommand());
	}
	/** The workshop dialog opened by a menu item. */
	private static PjWorkshop_Dialog workshopDialog() {
		for (Window w : Window.getWindows())
			if (w instanceof PjWorkshop_Dialog && w.isVisible())
				return (PjWorkshop_Dialog)w;
		throw new AssertionError("no workshop dialog open");
	}
	/**
	 * Depth-first search through nested containers, giving the first button with the label or
	 * null; checkbox below searches the same way.
	 */
	private static Button button(Container c, String label) {
		for (Component comp : c.getComponents()) {
			if (comp instanceof Button && label.equals(((Button)comp).getLabel()))
				return (Button)comp;
			if (comp instanceof Container) {
				Button b = button((Container)comp, label);
				if (b != null)
					return b;
			}
		}
		return null;
	}
	private static Checkbox checkbox(Container c, String label) {
		for (Component comp : c.getComponents()) {
			if (comp instanceof Checkbox && label.equals(((Checkbox)comp).getLabel()))
				return (Checkbox)comp;
			if (comp instanceof Container) {
				Checkbox b = checkbox((Container)comp, label);
				if (b != null)
					return b;
			}
		}
		return null;
	}
	/** Text field next to the label of given text. */
	private static TextField textField(Container c, String label) {
		// The field must directly follow its label in the same container.
		Component[] comp = c.getComponents();
		for (int i=0; i<comp.length; i++) {
			if (comp[i] instanceof Label && label.equals(((Label)comp[i]).getText()) && i+1 < comp.length
				&& comp[i+1] instanceof TextField)
				return (TextField)comp[i+1];
			if (comp[i] instanceof Container) {
				TextField t = textField((Container)comp[i], label);
				if (t != null)
					return t;
			}
		}
		return null;
	}
	/** Text of the visible console window, which holds the library's messages. */
	private static String console() {
		// The console is the visible frame titled with message 21167, and its first component is
		// taken as the text area.
		for (Window w : Window.getWindows())
			if (w instanceof Frame && w.isVisible() && PsConfig.getMessage(21167).equals(((Frame)w).getTitle()))
				return ((TextArea)((Frame)w).getComponent(0)).getText();
		throw new AssertionError("no console open");
	}
	private static void press(Container c, String label) throws Exception {
		Button b = button(c, label);
		assertNotNull("no button "+label, b);
		fire(b, b.getActionListeners(), label);
	}
	private double[] coords() {
		// Copies three entries per vertex, so it assumes the 3D torus.
		double[] c = new double[3*m_torus.getNumVertices()];
		for (int i=0; i<m_torus.getNumVertices(); i++)
			System.arraycopy(m_torus.getVertex(i).m_data, 0, c, 3*i, 3);
		return c;
	}
	/**
	 * Sum of absolute coordinate differences; both arrays must come from the same vertex count.
	 */
	private static double moved(double[] a, double[] b) {
		double d = 0.;
		for (int i=0; i<a.length; i++)
			d += Math.abs(a[i]-b[i]);
		return d;
	}

	@Test
	public void testRefine() throws Exception {
		int n = m_torus.getNumElements();
		select("Method/Workshops/Refine ...");
		PjWorkshop_Dialog dialog = workshopDialog();
		// Pressing the button labelled with message 54160 must raise the element count.
		press(dialog, PsConfig.getMessage(54160));
		assertTrue("refine did not add elements", m_torus.getNumElements() > n);

		// Each box runs the scheme its label names, compared with the scheme run on a copy.
		PgElementSet doo = new PgElementSet(3), catmull = new PgElementSet(3);
		// The copies are taken right after the button of message 54161, which is pressed again
		// after each comparison, so each scheme and its copy start from the same surface.
		press(dialog, PsConfig.getMessage(54161));
		doo.copy(m_torus);
		doo.makeNeighbour();
		PwRefineElementSet.refineDooSabin(doo);
		catmull.copy(m_torus);
		PwRefineElementSet.quadrisection(catmull, PwRefineElementSet.REFINE_CATMULL_CLARK);
		for (PgElementSet expected : new PgElementSet[] {doo, catmull}) {
			// Checkbox.setState fires no item event, so the dialog must read the box's state when
			// the button is pressed.
			checkbox(dialog, expected == doo ? "Doo-Sabin" : "Catmull-Clark").setState(true);
			press(dialog, PsConfig.getMessage(54160));
			assertEquals(expected.getNumVertices(), m_torus.getNumVertices());
			assertEquals(0., PdVector.dist(expected.getVertex(0), m_torus.getVertex(0)), 1.e-9);
			press(dialog, PsConfig.getMessage(54161));
		}
		checkbox(dialog, "Refine into Four").setState(true);
		press(dialog, PsConfig.getMessage(54160));
		// The factor eight is taken against n, the element count of the unrefined torus, and
		// element 0 must now be a triangle.
		assertEquals(8*n, m_torus.getNumElements());
		assertEquals(3, m_torus.getElement(0).getSize());
	}

	@Test
	public void testInfoAreaShownInConsole() throws Exception {
		select("Method/Info/Compute area");
		// The match is by string concatenation, so the console must print the area as
		// Double.toString does.
		assertTrue(console().contains("Area = "+m_torus.getArea()));
	}

	@Test
	public void testWindowConsole() throws Exception {
		select("Method/Info/Compute volume");
		// The console opened by the volume report is hidden, so only the Window/Console item can
		// make console() find it again.
		for (Window w : Window.getWindows())
			if (w instanceof Frame && PsConfig.getMessage(21167).equals(((Frame)w).getTitle()))
				EventQueue.invokeAndWait(() -> w.setVisible(false));
		select("Window/Console");
		assertTrue(console().contains("Volume = "+m_torus.getVolume()));
	}

	@Test
	public void testInspectorCameraMovesTheView() throws Exception {
		select("Inspector/Camera");
		PvDisplay display = (PvDisplay)m_viewer.getDisplay();
		PsPanel panel = display.getCameraPanel();
		assertTrue("no camera panel shown", panel != null && panel.isShowing());
		// Row 0 is cloned so the later value is compared with a copy taken before the change.
		double[] view = display.getTransMatrix(4).m_data[0].clone();
		TextField dist = textField(panel, PsConfig.getMessage(24228));
		// The field sits next to the label of message 24228; tripling the distance must scale
		// entry [0][0] of matrix 4 by one third.
		dist.setText(String.valueOf(3.*display.getCamera().getDist()));
		fire(dist, dist.getActionListeners(), "");
		assertEquals(view[0]/3., display.getTransMatrix(4).m_data[0][0], 1.e-9);
	}

	@Test
	public void testSmooth() throws Exception {
		double[] before = coords();
		select("Method/Workshops/Smoothing ...");
		PjWorkshop_Dialog dialog = workshopDialog();
		press(dialog, PsConfig.getMessage(54377));
		Thread.sleep(800);
		press(dialog, PsConfig.getMessage(54018));
		assertTrue("smoothing did not move vertices", moved(before, coords()) > 1.e-3);
	}

	@Test
	public void testSimplify() throws Exception {
		// Triangulating first makes n the triangle count that simplify must go below.
		PgElementSet.triangulate(m_torus);
		int n = m_torus.getNumElements();
		select("Method/Workshops/Simplify ...");
		press(workshopDialog(), PsConfig.getMessage(54197));
		assertTrue("simplify did not remove elements", m_torus.getNumElements() < n);
	}

	@Test
	public void testExplode() throws Exception {
		double[] before = coords();
		select("Method/Workshops/Explode Element Set ...");
		// The dialog's father is the explode workshop itself, whose animation moves the elements.
		PwExplode explode = (PwExplode)workshopDialog().getFather();
		// Jumping to the last animation time gives the full displacement without waiting.
		explode.getAnimation().setTime(explode.getAnimation().getMaxTime());
		assertTrue("explode did not move the elements", moved(before, coords()) > 1.e-3);
	}

	@Test
	public void testColorFromCurvature() throws Exception {
		select("Method/Colors/Color From Gauss Curvature ...");
		assertTrue(m_torus.isShowingElementColors());
		// The outer side of the torus has positive, the inner side negative curvature.
		boolean differ = false;
		// The loop starts at 1 and compares with element 0; one differing colour is enough.
		for (int i=1; i<m_torus.getNumElements(); i++)
			differ |= !m_torus.getElementColor(i).equals(m_torus.getElementColor(0));
		assertTrue("curvature colours are all equal", differ);
	}

	@Test
	public void testInspectorShowsInfoAndMaterial() throws Exception {
		select("Inspector/Geometry/Info");
		// Slots 1 and 2 of m_oldPanel are read after Info and Material; both panels must be shown
		// and belong to the torus.
		PsPanel info = m_viewer.m_control.m_oldPanel[1];
		assertNotNull(info);
		assertTrue(info.isShowing());
		assertTrue(info.getFather() == m_torus);
		select("Inspector/Geometry/Material");
		PsPanel material = m_viewer.m_control.m_oldPanel[2];
		assertTrue(material.isShowing() && material.getFather() == m_torus);
	}

	@Test
	public void testSaveAsOffByuJvxObjReadsBack() throws Exception {
		// Each format is saved, then opened as a new element set whose counts and vertex 5, within
		// 1e-4, must match the torus.
		for (String ext : new String[] {"off", "byu", "jvx", "obj"}) {
			File file = File.createTempFile("PvControlTest", "."+ext);
			file.deleteOnExit();
			assertTrue(m_viewer.saveGeometry(file.getPath()));
			for (Window w : Window.getWindows())
				assertFalse("second dialog", w instanceof PgExport_Dialog && w.isVisible());
			assertTrue(m_viewer.openModel(file.getPath()));
			PgGeometryIf read = m_viewer.getGeometry();
			assertTrue(read != m_torus && read instanceof PgElementSet);
			PgElementSet set = (PgElementSet)read;
			assertEquals(m_torus.getNumVertices(), set.getNumVertices());
			assertEquals(m_torus.getNumElements(), set.getNumElements());
			PdVector v = m_torus.getVertex(5);
			assertEquals(0., PdVector.dist(v, set.getVertex(5)), 1.e-4);
			// openModel made the read set current, so the torus is selected again before the next
			// format is saved.
			m_viewer.getDisplay().selectGeometry(m_torus);
		}
		// Under the suite the viewer runs in an applet: the file chosen is written where it was
		// chosen, without a second dialog.
		boolean app = PsConfig.isApplication();
		// The previous flag is kept in app and restored in finally, so later tests see it
		// unchanged.
		PsConfig.setApplication(false);
		try {
			File dir = Files.createTempDirectory("PvControlTest").toFile();
			File file = new File(dir, "torus.obj");
			assertTrue(m_viewer.saveGeometry(file.getPath()));
			for (Window w : Window.getWindows())
				assertFalse("second dialog", w instanceof PgExport_Dialog && w.isVisible());
			assertTrue(m_viewer.openModel(file.getPath()));
			assertEquals(m_torus.getNumElements(), ((PgElementSet)m_viewer.getGeometry()).getNumElements());
			file.delete();
			// The file goes before its directory, since a directory must be empty to be deleted.
			dir.delete();
		} finally {
			PsConfig.setApplication(app);
		}
	}

	@Test
	public void testDisplaySettingsReadBack() throws Exception {
		PvDisplay display = (PvDisplay)m_viewer.getDisplay();
		File file = File.createTempFile("PvControlTest", ".jvd");
		file.deleteOnExit();
		display.setBackgroundColor(java.awt.Color.yellow);
		assertTrue(m_viewer.saveDisplayOptions(file.getPath()));
		// Blue stands between save and load, so yellow can only come back from the file.
		display.setBackgroundColor(java.awt.Color.blue);
		assertTrue(m_viewer.loadDisplayOptions(file.getPath()));
		assertEquals(java.awt.Color.yellow, display.getBackgroundColor());
	}
}
