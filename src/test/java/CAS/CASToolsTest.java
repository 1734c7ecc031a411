/*
 * Tests the computer algebra window. Before each test it builds CASTools_2 on the event thread,
 * and after each test it disposes every frame. The tests drive the window through commands, menu
 * items, dialogs and private fields read by reflection. Results are read from the command history
 * tree, where each command is a child of the root with its results as children. The helpers run
 * work synchronously on the event thread, find menu items by their text, and click items whose
 * dialogs are answered with OK while the test thread keeps polling.
 */
package CAS;

import static org.junit.Assert.*;

import java.awt.Frame;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import CASTools.CASTools_2;

import parser.GeneralParameter;
import parser.node.Node;
import parser.node.VectorNode;

/** The CAS window driven as the suite opens it (CASTools_2), under xvfb. */
public class CASToolsTest {

  private CASTools_2 tools;
  private CASFrame frame;

  /**
   * invokeAndWait blocks until the runnable has run; an exception thrown inside it comes back
   * wrapped in InvocationTargetException and fails the test.
   */
  private static void now(Runnable r) throws Exception { SwingUtilities.invokeAndWait(r); }

  /**
   * Looks the field up on the given class, not on the object's runtime class, so a private field
   * of a superclass is reached by naming that class.
   */
  private static Object field(Object o, Class c, String name) throws Exception {
    java.lang.reflect.Field f = c.getDeclaredField(name);
    f.setAccessible(true);
    return f.get(o);
  }

  /** The plain or check box item of the menu (bar) with the text, or null. */
  private static JMenuItem item(MenuElement menu, String text) {
    // Searches depth first; a JMenu is never returned itself but its sub-elements are searched, so
    // the first matching leaf item in menu order wins.
    for (MenuElement e : menu.getSubElements()) {
      if (e instanceof JMenuItem && !(e instanceof JMenu) && text.equals(((JMenuItem) e).getText())) return (JMenuItem) e;
      JMenuItem found = item(e, text);
      if (found != null) return found;
    }
    return null;
  }

  /** Clicks the item on the event thread and answers OK to the dialogs it shows meanwhile. */
  private static void clickAnsweringOK(final JMenuItem item) throws Exception {
    // The click is queued with invokeLater, because a modal dialog it opens would block
    // invokeAndWait. The loop then checks about every 100 ms for two seconds and sets OK on each
    // showing dialog whose first content component is a JOptionPane.
    SwingUtilities.invokeLater(new Runnable() { public void run() { item.doClick(); } });
    for (int t = 0; t < 20; t++) {
      Thread.sleep(100);
      now(new Runnable() { public void run() {
        for (Window w : Window.getWindows())
          if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane)
            ((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).setValue(JOptionPane.OK_OPTION);
      } });
    }
  }

  private static boolean frameShows(String title) {
    for (Frame f : Frame.getFrames()) if (f.isShowing() && title.equals(f.getTitle())) return true;
    return false;
  }

  @Before
  public void open() throws Exception {
    now(new Runnable() { public void run() { tools = new CASTools_2(4, null); frame = tools.casFrame; } });
  }

  @After
  public void close() throws Exception {
    // Disposing all frames also closes the windows a test opened, such as iteration or plot
    // frames.
    now(new Runnable() { public void run() { for (Frame f : Frame.getFrames()) f.dispose(); } });
  }

  /** Runs the command and returns the texts of the history entry it made (command, exact result, approximation). */
  private String[] run(final String command) throws Exception {
    // The one-element array carries the result out of the runnable, which cannot assign to a local
    // variable.
    final String[][] r = new String[1][];
    now(new Runnable() { public void run() {
      tools.execute(command);
      DefaultMutableTreeNode root = (DefaultMutableTreeNode) frame.commands.getTree().getModel().getRoot();
      // The last child of the root is the entry the command just made.
      DefaultMutableTreeNode n = (DefaultMutableTreeNode) root.getChildAt(root.getChildCount() - 1);
      r[0] = new String[n.getChildCount() + 1];
      r[0][0] = String.valueOf(n.getUserObject());
      for (int i = 0; i < n.getChildCount(); i++)
        r[0][i + 1] = frame.commands.makeCommandString(((DefaultMutableTreeNode) n.getChildAt(i)).getUserObject());
    } });
    return r[0];
  }

  /**
   * Reads the function panel's private items list, which holds the functions defined so far.
   */
  private Vector definitions() throws Exception { return (Vector) field(frame.functionPanel, FunctionPanel.class, "items"); }

  @Test
  public void casCommands() throws Exception {
    assertEquals("x^3+3*x^2+3*x+1", run("expand((x+1)^3)")[1]);
    assertEquals("x=2", run("solve(2x+3=7,x)")[1]);
    assertEquals("3*x^2", run("der(x^3,x)")[1]);
    assertEquals("[[-2,1],[3/2,-1/2]]", run("[[1,2],[3,4]]^-1")[1]);
    assertEquals("10", run("comb(5,2)")[1]);
    assertEquals("(3-x)*(4-x)", run("factor(x^2-7x+12)")[1]);
    assertEquals("2^2*3*5", run("factor(60)")[1]);
    // Replacing & with " and " lets the answer match whichever connective the result uses.
    assertEquals("x=1 and y=2 and z=3", run("solve(x+2y+3z=14 and 2x-y+z=3 and 3x+y-z=2, x and y and z)")[1].replace("&", " and "));
  }

  @Test
  public void errorShowsMessageAndPlace() throws Exception {
    String[] e = run("2*(3+x");
    assertEquals("2*(3+x", e[0]);
    // The entry keeps the raw text, and the result names the problem and ends with the input.
    assertTrue(e[1], e[1].startsWith("Missing ):") && e[1].endsWith("2*(3+x"));
  }

  @Test
  public void modesMenuOfHomeTab() throws Exception {
    assertEquals(3, run("1/3").length);   // Numeric is on at start: exact result and approximation
    now(new Runnable() { public void run() {
      item(frame.menuBar, "Numeric").doClick();
      item(frame.menuBar, "Degrees").doClick();
    } });
    // With Numeric turned off the entry holds only the command and its exact result.
    assertEquals(2, run("1/3").length);
    assertFalse(item(frame.menuBar, "Radians").isSelected());
  }

  @Test
  public void examplesMenuLoadsEachExample() throws Exception {
    for (String name : new String[] { "CAS Example", "Algebra", "Functions", "Matrices" }) {
      clickAnsweringOK(item(frame.menuBar, name));
      // File names replace spaces with underscores, as in CAS_Example.txt, and the \A delimiter
      // reads the whole file as one token.
      String file = new java.util.Scanner(getClass().getResourceAsStream("/resources/examples/" + name.replace(' ', '_') + ".txt"),
          "UTF-8").useDelimiter("\\A").next();
      // Lines starting with # are removed on both sides before the history is compared with the
      // file.
      assertEquals(name, file.replaceAll("(?m)^#.*\n", ""), frame.commands.toString().replaceAll("(?m)^#.*\n", ""));
    }
  }

  @Test
  public void exampleDataTabPlots() throws Exception {
    Stat.Stat_2.primitives = null;   // as in a fresh start, before any statistics window
    // Reopening after the reset makes the window start as it would in a fresh run.
    close();
    open();
    clickAnsweringOK(item(frame.menuBar, "Sample"));
    assertEquals("Sample", ((SpreadsheetPanel) frame.getLastTab()).getName());
    clickAnsweringOK(item(frame.getJMenuBar(), "Regression"));
    assertTrue(frameShows("Regression Analysis Frame"));
    clickAnsweringOK(item(frame.getJMenuBar(), "Histogram"));
    assertTrue(frameShows("Histogram Plot(s)"));
  }

  @Test
  public void clearedCommentsAreNotSaved() throws Exception {
    clickAnsweringOK(item(frame.menuBar, "Sample"));
    SpreadsheetPanel sp = (SpreadsheetPanel) frame.getLastTab();
    final javax.swing.JTextArea comments = (javax.swing.JTextArea) field(sp, SpreadsheetPanel.class, "commentArea");
    Spreadsheet.DataSheetModel dsm = (Spreadsheet.DataSheetModel) field(sp, SpreadsheetPanel.class, "dsm");
    assertTrue(dsm.getContents().contains("# Sample data"));
    now(new Runnable() { public void run() { comments.setText(""); } });
    // Once the comment area is cleared, the saved contents lose the comment line but keep data
    // rows such as 1\t2.1.
    String saved = dsm.getContents();
    assertFalse(saved, saved.contains("Sample data"));
    assertTrue(saved, saved.contains("1\t2.1"));
  }

  @Test
  public void functionIsListedGraphedAndTabled() throws Exception {
    run("f(x):=x^2-3x+2");
    run("g(x):=a*x+1");
    assertEquals(2, definitions().size());
    now(new Runnable() { public void run() {
      try {
        for (Object d : definitions()) ((DefinedFunction) d).selected.doClick();
      } catch (Exception e) { throw new RuntimeException(e); }
    } });
    DefinedFunction f = (DefinedFunction) definitions().elementAt(0);
    assertEquals("f", f.cf.getName());
    assertNotNull(f.graph);
    // f(2) = 4 - 6 + 2 = 0, returned as a Long for a Long argument.
    assertEquals(new Long(0), f.cf.computeFunction(frame.computer, new Object[] { new Long(2) }));
    // Row 15 is x = -10 + 15 = 5, and 25 - 15 + 2 = 12.
    javax.swing.JTextField[][] table = (javax.swing.JTextField[][]) field(f.graph.funTable, FunTable.class, "tf");
    assertEquals("12", table[15][1].getText().trim());   // f(5), rows start at -10
    run("p(t):=[t,t^2]");
    final DefinedFunction p = (DefinedFunction) definitions().elementAt(2);
    now(new Runnable() { public void run() { p.selected.doClick(); } });
    // Starting from the same first row, row 12 is t = 2, which gives the point [2.0,4.0].
    assertEquals("[2.0,4.0]", ((javax.swing.JTextField[][]) field(p.graph.funTable, FunTable.class, "tf"))[12][1].getText().trim());
    DefinedFunction g = (DefinedFunction) definitions().elementAt(1);
    final JSlider a = (JSlider) ((java.util.Map) field(g.graph, Graph.class, "parameters")).get("a");
    // Sliding a to its maximum sets the parameter to 10, so g(2) = 10·2 + 1 = 21.
    now(new Runnable() { public void run() { a.setValue(a.getMaximum()); } });
    assertEquals(new Double(10), new GeneralParameter().getParameterValue("a"));
    assertEquals(21.0, ((Number) g.cf.computeFunction(Node.dit, new Object[] { new Double(2) })).doubleValue(), 1e-9);
  }

  @Test
  public void surfaceGraphTakesTheCameraViews() throws Exception {
    run("f(x,y):=x^2-y^2");
    final DefinedFunction f = (DefinedFunction) definitions().elementAt(0);
    final int[] mode = new int[2];
    now(new Runnable() { public void run() {
      try {
        f.selected.doClick();
        jv.project.PvDisplayIf d = (jv.project.PvDisplayIf) field(f.graph.pav, Grapher.Viewer.PaViewer.class, "disp");
        f.graph.go(129, null);   // View -> Front
        mode[0] = d.getCamera().getProjectionMode();
        f.graph.go(131, null);   // View -> Top
        mode[1] = d.getCamera().getProjectionMode();
      } catch (Exception e) { throw new RuntimeException(e); }
    } });
    assertArrayEquals(new int[] { 2, 1 }, mode);   // the cameras Ortho ZX and Ortho XY
  }

  @Test
  public void savedHistoryReplays() throws Exception {
    run("f(x):=x^3");
    run("f(2)+1");
    final String saved = frame.commands.toString();
    // The saved history starts with the "# CAS" header line, and executeCommands replays the text
    // after the reopen.
    assertTrue(saved.startsWith("# CAS\n"));
    close();
    open();
    now(new Runnable() { public void run() { frame.executeCommands(saved); } });
    DefaultMutableTreeNode root = (DefaultMutableTreeNode) frame.commands.getTree().getModel().getRoot();
    assertEquals(2, root.getChildCount());
    // The replay yields two entries; the second, f(2)+1 with f(x) = x^3, gives 8 + 1 = 9.
    assertEquals("9", frame.commands.makeCommandString(((DefaultMutableTreeNode) root.getChildAt(1).getChildAt(0)).getUserObject()));
  }

  /** Opens Function Iteration from the menu and returns its window. */
  private CobWebFrame openIteration() throws Exception {
    now(new Runnable() { public void run() { frame.go(125, null); } });
    CobWebFrame w = null;
    // Returns the last visible CobWebFrame found, or null if none is showing.
    for (Frame f : Frame.getFrames()) if (f instanceof CobWebFrame && f.isVisible()) w = (CobWebFrame) f;
    return w;
  }

  @Test
  public void functionIterationFindsFixedPoints() throws Exception {
    final CobWebFrame cw = openIteration();
    now(new Runnable() { public void run() { cw.go(69, "f(x)=2.8x(1-x)"); cw.go(136, null); } });
    String m = ((JLabel) field(cw, CobWebFrame.class, "message")).getText();
    // The fixed point of x = 2.8x(1-x) solves 1 = 2.8(1-x), so x = 1 - 1/2.8 = 0.642857….
    assertTrue(m, m.indexOf("0.642857") > 0);
    now(new Runnable() { public void run() { item(cw.getJMenuBar(), "NEXT=0.5NOW+3").doClick(); cw.go(124, null); } });
    m = ((JLabel) field(cw, CobWebFrame.class, "message")).getText();
    // For NEXT = 0.5NOW + 3 the fixed point solves x = 0.5x + 3, which gives 6.
    assertTrue(m, m.endsWith(" 6.0"));
    final java.awt.Container web = (java.awt.Container) field(cw, CobWebFrame.class, "w");
    final Object table = field(web, CobWeb.class, "jtsp");
    now(new Runnable() { public void run() { item(cw.getJMenuBar(), "Table").doClick(); } });
    // After the Table item is clicked, the pane read from jtsp must be one of the container's
    // children.
    assertTrue(java.util.Arrays.asList(web.getComponents()).contains(table));
    // the last tool bar button (137) toggles the cobweb, is named for it and has its image
    java.util.List<javax.swing.JToolBar> bars = TelbeRix.Gui.all(cw.getContentPane(), javax.swing.JToolBar.class);
    final javax.swing.JButton b = (javax.swing.JButton) bars.get(bars.size() - 1).getComponentAtIndex(5);
    assertEquals("Show cobweb", b.getToolTipText());
    assertNotNull(b.getIcon());
    final boolean cobweb = CAS_2.menuTool.getState(125);
    now(new Runnable() { public void run() { b.doClick(); } });
    // One click of the button flips the menu state stored under 125.
    assertEquals(!cobweb, CAS_2.menuTool.getState(125));
  }

  @Test
  public void iterationKeepsSeedOnBadInputAndReplays() throws Exception {
    final CobWebFrame cw = openIteration();
    final CobWeb web = (CobWeb) field(cw, CobWebFrame.class, "w");
    final double[] r = new double[2];
    now(new Runnable() { public void run() {
      cw.go(69, "f(x)=2.8x(1-x)");
      web.start.setText("a");
      web.start.postActionEvent();   // Enter in the initial value field
      // The unreadable "a" is rejected and the starting value stays at 0.5.
      r[0] = web.init;
      // a slow run ended just past its last step; play starts it again from the beginning
      cw.go(130, null);
      cw.go(134, null);
      // Places the run count half a millionth past its maximum, just after the last step.
      web.runCount = web.maxCount + 0.0000005;
      cw.go(132, null);
      r[1] = web.runCount;
      cw.go(134, null);
    } });
    assertEquals(0.5, r[0], 0);
    assertTrue("" + r[1], r[1] < 1);
  }

  @Test
  public void linearSystems() throws Exception {
    final double[][] sol = new double[2][];
    now(new Runnable() { public void run() {
      try {
        LinearSystems ls = new LinearSystems(frame, "Linear Systems");
        String[][][] systems = { { { "1", "1", "3" }, { "1", "-1", "1" } },
                                 { { "1", "2", "3", "14" }, { "2", "-1", "1", "3" }, { "3", "1", "-1", "2" } } };
        for (int s = 0; s < 2; s++) {
          // For the second system the dialog gets "3" under action 300; the table is then fetched
          // again and three rows are filled.
          if (s == 1) ls.go(300, "3");
          JTable t = (JTable) field(ls, LinearSystems.class, "myTable");
          for (int i = 0; i < systems[s].length; i++)
            for (int j = 0; j < systems[s][i].length; j++) t.getModel().setValueAt(systems[s][i][j], i, 2 * j + 1);
          ls.go(160, null);
          sol[s] = (double[]) field(ls, LinearSystems.class, "sol");
        }
        ls.go(161, null);   // Send to CAS
      } catch (Exception e) { throw new RuntimeException(e); }
    } });
    // x + y = 3 and x - y = 1 give x = 2 and y = 1.
    assertArrayEquals(new double[] { 2, 1 }, sol[0], 1e-12);
    assertArrayEquals(new double[] { 1, 2, 3 }, sol[1], 1e-12);
    // Only the second system, the last one solved, is written into the history, one equation per
    // line.
    assertEquals("# CAS\n1* x + 2* y + 3* z = 14\n2* x + -1* y + 1* z = 3\n3* x + 1* y + -1* z = 2\n", frame.commands.toString());
  }

  @Test
  public void matrixEditorAndEntryForms() throws Exception {
    now(new Runnable() { public void run() {
      MatrixEditor m = new MatrixEditor(frame, "M", new VectorNode(2, 2));
      JTable t = (JTable) ((javax.swing.JScrollPane) m.getContentPane().getComponent(0)).getViewport().getView();
      t.setValueAt("1", 0, 0); t.setValueAt("2", 0, 1); t.setValueAt("3", 1, 0); t.setValueAt("4", 1, 1);
      // The command lists entries column by column, so cells set row-wise to 1, 2, 3, 4 read
      // [[1,3],[2,4]].
      assertEquals("M:=[[1,3],[2,4]]", m.getCommand());
      // Pressing OK defines M, so later det(M) = 1·4 - 3·2 = -2.
      m.actionPerformed(new java.awt.event.ActionEvent(field0(m, "ok"), 0, "OK"));
      NiceFnEntry p = new NiceFnEntry(frame, NiceFnEntry.PIECEWISE, 2);
      String[] v = { "x^2", "x<0", "x", "x<2" };
      for (int i = 0; i < 4; i++) ((javax.swing.JTextField) ((Vector) field0(p, "fields")).elementAt(i)).setText(v[i]);
      ((javax.swing.JTextField) field0(p, "otherwise")).setText("2");
      // The fields hold value and condition pairs in order, and the otherwise value comes last.
      assertEquals("f(x):=piecewise(x^2,x<0,x,x<2,2)", p.getCommand());
      p.dispose();
    } });
    assertEquals("-2", run("det(M)")[1]);
  }

  private static Object field0(Object o, String name) {
    // Uses the object's runtime class and rethrows as an unchecked exception, so it can be called
    // inside a Runnable.
    try { return field(o, o.getClass(), name); } catch (Exception e) { throw new RuntimeException(e); }
  }

  @Test
  public void surfacePlot() throws Exception {
    Grapher3D g = new Grapher3D(new double[][] { { 0, 1 }, { 1, 2 } }, 2, 2);
    g.computeCurve(frame.Parser.compileFunction("z(x,y):=x^2+y^2"), -1, 1, 10);
    g.setSize(200, 200);
    BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
    g.paintComponent(img.getGraphics());
    int colored = 0;
    // Samples every fourth pixel in both directions, 50 × 50 = 2500 points, and counts those that
    // are not pure white.
    for (int x = 0; x < 200; x += 4) for (int y = 0; y < 200; y += 4) if ((img.getRGB(x, y) & 0xffffff) != 0xffffff) colored++;
    assertTrue(colored > 100);
  }
}
