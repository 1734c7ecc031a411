/*
 * Starts the whole suite through SuiteGui and switches its level to All Tools. It then clicks each
 * menu item whose action key is in TOOL and waits for a new window holding a component of the
 * listed class. Prompts on the way are answered, with SuiteGui.pick naming the data set from DATA.
 * Uncaught exceptions are collected per item and reported together with items that opened nothing,
 * and every TOOL key must be reached by some menu item.
 */
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.Test;

import Utilities.Actions;

/** The suite from its start window: in All Tools mode every tool action of the menus opens its tool. */
public class SuiteTest {
  /** Action → the class of the window or of its main component, and the data set to choose. */
  private static final Map<Integer, String> TOOL = new HashMap<Integer, String>();
  private static final Map<Integer, String> DATA = new HashMap<Integer, String>();
  static {
    // Each entry lists action keys and ends with one class name, and "-" sends an action down the
    // branch that only answers prompts.
    String[] t = { "5 20 69 CASFrame", "78 CobWebFrame", "160 LinearSystems",
        "6 10 11 12 21 70 GeoFrame", "7 9 22 24 33 34 35 36 37 64 68 126 DataFrame",
        "8 23 38 39 77 SelroLin_2", "25 AngleSum_2", "26 Tess_2", "27 LansanorApplet",
        "31 46 TriangleApplet", "32 TormeTro", "40 41 SimFrame", "44 PaPoly", "127 ValdanoApplet",
        "128 PaRotation", "129 PaDraroVik", "130 131 VotingWindow", "151 CodePanel",
        "18 HTMLDocumentViewer", "19 43 -" };
    for (String s : t) {
      String[] w = s.split(" ");
      // Every word but the last is a key, so "5 20 69 CASFrame" maps 5, 20 and 69 to CASFrame. A
      // key repeated in a later entry replaces the earlier mapping.
      for (int i = 0; i < w.length - 1; i++) TOOL.put(Integer.valueOf(w[i]), w[w.length - 1]);
    }
    String[] d = { "33 34 Arm Span and Height", "35 36 64 Reaction Times", "37 Heart Rates", "68 Bottle Fill" };
    for (String s : d)
      for (String n : s.split(" "))
        if (n.matches("\\d+")) DATA.put(Integer.valueOf(n), s.replaceAll("^[\\d ]+", ""));
  }

  @Test
  public void everyMenuActionOpensItsTool() throws Exception {
    JFrame splash = SuiteGui.start();
    List<Throwable> thrown = new ArrayList<Throwable>();
    List<String> faults = new ArrayList<String>();
    Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
    // Until the finally block restores the old handler, exceptions from any thread land in thrown,
    // which is cleared before each click.
    Thread.setDefaultUncaughtExceptionHandler((th, e) -> thrown.add(e));
    try {
      JMenuItem all = items(splash).get("All Tools");
      SuiteGui.now(() -> all.doClick());
      // The first menu's text confirms the level switch.
      assertEquals("Level All Tools", splash.getJMenuBar().getMenu(0).getText());
      TreeSet<Integer> seen = new TreeSet<Integer>();
      // The items are collected after the switch, so the menus walked are those the level now
      // shows.
      for (Map.Entry<String, JMenuItem> e : items(splash).entrySet()) {
        // collect keeps only items whose first listener is an Actions, so this cast holds.
        int act = ((Actions) e.getValue().getActionListeners()[0]).getKey();
        String tool = TOOL.get(act), what = act + " " + e.getKey();
        if (tool == null) continue;
        seen.add(act);
        // waitFor ignores the windows in this snapshot, and closeNew disposes every window not in
        // it.
        List<Window> before = Arrays.asList(Window.getWindows());
        SuiteGui.pick = DATA.get(act);
        thrown.clear();
        // invokeLater rather than invokeAndWait, so a modal dialog the click opens cannot block
        // this thread, which goes on to answer it.
        javax.swing.SwingUtilities.invokeLater(() -> e.getValue().doClick());
        if (tool.equals("-")) {   // a web page or the PDF goes to the desktop, no window of the suite
          SuiteGui.answer();
        } else {
          Window w = SuiteGui.waitFor(before, tool);
          // A missing window is recorded, not asserted, so the remaining items still run.
          if (w == null) { faults.add(what + " opens no " + tool + " " + thrown); SuiteGui.closeNew(before); continue; }
          String titles = SuiteGui.titles(w);
          assertTrue(what, titles.length() > 0);
          // name is the item text after its last slash.
          String name = e.getKey().replaceAll(".*/", "");
          // For 21 and 70 the titles must end with ": " and the item name. For 23, 39 and 77 an
          // inner frame must carry the named title.
          if (act == 21 || act == 70) assertTrue(titles, titles.endsWith(": " + name));
          if (act == 23 || act == 39 || act == 77)
            assertTrue(titles, titles.contains("|" + (act == 23 ? "Bridges" : act == 39 ? "Project" : "Quiz")));
          // Reads the non-public commands field by reflection and requires its text to be longer
          // than six characters.
          if (act == 69) assertTrue(what, SuiteGui.field(SuiteGui.find(w, tool), "commands").toString().length() > 6);
          Thread.sleep(300);
          SuiteGui.answer();
        }
        SuiteGui.closeNew(before);
        if (!thrown.isEmpty()) faults.add(what + ": " + thrown);
      }
      // Any TOOL key that no menu item carries makes this comparison fail.
      assertEquals(new TreeSet<Integer>(TOOL.keySet()), seen);
      assertEquals(faults.toString(), 0, faults.size());
    } finally {
      Thread.setDefaultUncaughtExceptionHandler(old);
      SuiteGui.pick = null;
      SuiteGui.stop();
    }
  }

  /** Every plain item of the menu bar, keyed by menu path ("Algebra/CAS Examples/Matrices"). */
  private static Map<String, JMenuItem> items(JFrame f) {
    // A LinkedHashMap keeps the menu order. An item with the same path as an earlier one replaces
    // it.
    Map<String, JMenuItem> m = new java.util.LinkedHashMap<String, JMenuItem>();
    for (int i = 0; i < f.getJMenuBar().getMenuCount(); i++) collect(f.getJMenuBar().getMenu(i), "", m);
    return m;
  }

  private static void collect(JMenuItem item, String path, Map<String, JMenuItem> m) {
    // Submenus recurse with their text and "/" added to the path. Leaves count only with an
    // Actions as their first listener, and All Tools is keyed by its text alone so it can be found
    // without its menu path.
    if (item instanceof JMenu) {
      for (Component c : ((JMenu) item).getMenuComponents())
        if (c instanceof JMenuItem) collect((JMenuItem) c, path + ((JMenu) item).getText() + "/", m);
    } else if (item != null && item.getActionListeners().length > 0 && item.getActionListeners()[0] instanceof Actions) {
      m.put(item.getText().equals("All Tools") ? "All Tools" : path + item.getText(), item);
    }
  }
}
