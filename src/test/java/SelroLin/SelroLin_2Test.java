/*
 * Tests the graph tool by building a fresh SelroLin_2 before each test and calling its go method
 * with a command number and name, while a Dialogs handle queues the answers to any prompts and
 * reports the last message. Most checks read the tool's graph field, either its gt vertex and edge
 * sets or its analysis methods. Others read message text, find JTables in showing windows by
 * title, paint the graph into an image, or drive the mouse with a Robot. After each test, close
 * hands the same Dialogs handle its disposeNewWindows call.
 */
package SelroLin;

import static org.junit.Assert.*;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JTable;
import javax.swing.JViewport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The graph tool's jobs, driven through SelroLin_2.go as its menus and the suite call it. */
public class SelroLin_2Test {
  /**
   * Replaced by open before every test, so no graph state carries from one test into the next.
   */
  private SelroLin_2 tool;
  private Dialogs dialogs;

  @Before
  public void open() {
    // Dialogs.open is taken before the tool is constructed, and close later uses this same handle.
    dialogs = Dialogs.open();
    Dialogs.edt(() -> tool = new SelroLin_2(1, null));
  }

  @After
  public void close() {
    dialogs.disposeNewWindows();
  }

  /**
   * Answers are queued before the command runs because the command may prompt while it runs. The
   * result is dialogs.last() after the command, which tests compare with message text such as
   * "Graph is connected.".
   */
  private String go(int act, String cmd, Object... answers) {
    dialogs.answer(answers);
    Dialogs.edt(() -> tool.go(act, cmd));
    return dialogs.last();
  }

  private void open(String title, String text) {
    // Hands a title and graph text straight to openFile with no file on disk. The text is in the
    // form graph.toString prints, as savedGraphOpensTheSame relies on.
    Dialogs.edt(() -> tool.openFile(title, text));
  }

  private int size(boolean edges) {
    // true counts edges and false counts vertices, both in the tool's current graph gt.
    return edges ? tool.graph.gt.edgeSet().size() : tool.graph.gt.vertexSet().size();
  }

  private JTable table(String title) {
    // Matches a showing Frame or JDialog by exact title and returns the first JTable found
    // depth-first inside it. Null comes back when no showing window has that title, and also when
    // the matching window holds no JTable.
    for (Window w : Window.getWindows())
      if (w.isShowing() && (w instanceof Frame && ((Frame) w).getTitle().equals(title)
          || w instanceof JDialog && ((JDialog) w).getTitle().equals(title)))
        return (JTable) find(w, JTable.class);
    return null;
  }

  private static Object find(java.awt.Component c, Class k) {
    // Depth-first search: it returns c itself when it is an instance of k, otherwise the first
    // match among its descendants in child order, or null.
    if (k.isInstance(c)) return c;
    if (c instanceof java.awt.Container)
      for (java.awt.Component x : ((java.awt.Container) c).getComponents()) {
        Object o = find(x, k);
        if (o != null) return o;
      }
    return null;
  }

  @Test
  public void drawsVerticesAndEdgesWithTheMouse() throws Exception {
    // go(42, null) runs first. Each Robot click at an offset from the graph's screen origin is
    // then expected to add one vertex, named A, B and C in turn.
    go(42, null);
    Dialogs.edt(() -> tool.toFront());
    Robot r = new Robot();
    r.setAutoDelay(40);
    Point p = tool.graph.getLocationOnScreen();
    int[][] at = {{60, 60}, {260, 60}, {160, 220}};
    for (int[] a : at) {
      r.mouseMove(p.x + a[0], p.y + a[1]);
      r.mousePress(InputEvent.BUTTON1_DOWN_MASK);
      r.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
    }
    r.waitForIdle();
    // drag A to B, then B to empty space, which adds D joined to B
    int[][] drag = {{60, 60, 260, 60}, {260, 60, 360, 260}};
    for (int[] d : drag) {
      r.mouseMove(p.x + d[0], p.y + d[1]);
      r.mousePress(InputEvent.BUTTON1_DOWN_MASK);
      // Each drag moves in five steps of a fifth of the distance, so intermediate drag events
      // occur. For the first drag, x runs 100, 140, 180, 220, 260 past the origin.
      for (int i = 1; i <= 5; i++) r.mouseMove(p.x + d[0] + (d[2] - d[0]) * i / 5, p.y + d[1] + (d[3] - d[1]) * i / 5);
      r.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
    }
    r.waitForIdle();
    // The sleep gives events queued after the last release time to be handled before the graph is
    // read.
    Thread.sleep(300);
    // Three clicked vertices plus the one made by dropping on empty space give four vertices, and
    // the two drags give the two edges A–B and B–D.
    assertEquals("[A, B, C, D]", tool.graph.gt.vertexSet().toString());
    assertNotNull(tool.graph.getEdge("A", "B"));
    assertNotNull(tool.graph.getEdge("B", "D"));
    assertEquals(2, size(true));
  }

  @Test
  public void generatesGraphs() {
    // With answer 5 the graph must have 5 vertices and 10 = 5·4/2 edges, one for every pair.
    go(19, "K", "5");
    assertEquals(5, size(false));
    assertEquals(10, size(true));
    // With answer 6 there are 6 edges and every vertex has degree 2.
    go(20, "C", "6");
    assertEquals(6, size(true));
    for (Iterator it = tool.graph.gt.vertexSet().iterator(); it.hasNext();)
      assertEquals(2, tool.graph.gt.degreeOf(it.next()));
    // With answer "3, 4" there are 12 = 3·4 edges, and the two vertex sets from isBiPartite must
    // also multiply to 12.
    go(21, "Kmn", "3, 4");
    assertEquals(12, size(true));
    assertEquals(12, tool.graph.isBiPartite()[0].size() * tool.graph.isBiPartite()[1].size());
    // With 4 vertices, answer 1.0 gives all 6 possible edges and 0 gives none.
    go(23, "R", "4", "1.0");
    assertEquals(6, size(true));
    go(23, "R", "4", "0");
    assertEquals(0, size(true));
    go(62, "RW", "6", "0", "9");
    assertTrue(tool.graph.isConnected());
    go(76, "K5");
    for (Iterator it = tool.graph.gt.edgeSet().iterator(); it.hasNext();) {
      // Edges of this graph are DirectedWeightedEdge instances, and every weight must lie in 1 to
      // 10.
      double w = ((org._3pq.jgrapht.edge.DirectedWeightedEdge) it.next()).getWeight();
      assertTrue(w >= 1 && w <= 10);
    }
    // After command 44 the graph is connected and isEulerian(false) returns 0, and after command
    // 45 it returns a positive value.
    go(44, null);
    assertTrue(tool.graph.isConnected());
    assertEquals(0, tool.graph.isEulerian(false));
    go(45, null);
    assertTrue(tool.graph.isEulerian(false) > 0);
    int frames = tool.desktop.getAllFrames().length;
    // Command 71 must add exactly four internal frames to the desktop.
    go(71, null);
    assertEquals(frames + 4, tool.desktop.getAllFrames().length);
  }

  @Test
  public void analyzesConnectivityBipartiteEulerAndHamilton() {
    go(24, "discreteexamples");
    // Message text is compared exactly, so a wording change in the tool breaks these assertions.
    assertEquals("Graph is connected.", go(25, null));
    assertEquals("Graph is not bipartite.", go(26, null));
    assertEquals("Graph does not have an Euler circuit or an Euler trail.", go(29, null));
    assertEquals("Graph has a Hamilton circuit.", go(28, null));
    go(20, "C", "6");
    // The answer 1 is queued for a prompt this check may raise, and only the start of the message
    // is compared.
    assertTrue(go(26, null, 1).startsWith("Graph is bipartite."));
    assertEquals("Graph has an Euler circuit.", go(29, null));
    go(21, "Kmn", "2, 3");
    assertEquals("Graph does not have a Hamilton circuit.", go(28, null));
    assertEquals("Graph does not have an Euler circuit, but does have an Euler trail.", go(29, null));
    // Three vertices with a single edge A–B leave C on its own, which gives two components.
    open("Two", "{[A(e:0,0,30,30),\nB(e:99,0,30,30),\nC(e:0,99,30,30)], [{A,B,d:0}]}");
    assertTrue(go(25, null).startsWith("Graph is NOT connected with 2 components."));
  }

  @Test
  public void findsShortestPathAndSpanningTrees() {
    go(24, "towns");
    // A and E are selected through the adapter's vertex cells before the path command runs.
    Dialogs.edt(() -> tool.graph.getSelectionModel().setSelectionCells(new Object[] {
        tool.graph.m_jgAdapter.getVertexCell("A"), tool.graph.m_jgAdapter.getVertexCell("E")}));
    assertEquals("Shortest path is of length 4 and total weight 10.0.", go(30, "path"));
    assertTrue(go(31, null).startsWith("Total weight of selected edges is 10.0 using vertex order"));
    assertEquals("Total weight of selected edges is 10.0.", go(57, null));
  }

  /** The colour the graph shows at the centre of vertex v. */
  private int shown(String v) {
    // The image has the graph's current size and is painted off screen. Both centre coordinates of
    // the cell bounds are multiplied by getScale before the pixel is read.
    final BufferedImage im = new BufferedImage(tool.graph.getWidth(), tool.graph.getHeight(), BufferedImage.TYPE_INT_RGB);
    Dialogs.edt(() -> tool.graph.paint(im.getGraphics()));
    Rectangle2D b = tool.graph.getCellBounds(tool.graph.m_jgAdapter.getVertexCell(v));
    return im.getRGB((int) (b.getCenterX() * tool.graph.getScale()), (int) (b.getCenterY() * tool.graph.getScale()));
  }

  @Test
  public void coloursVertices() {
    go(24, "towns");
    assertTrue(go(50, "WP").startsWith("A coloring using 3 colors"));
    // 0xffffffff is opaque white, as getRGB returns it for a TYPE_INT_RGB image. The coloured
    // vertex centre must differ from it.
    assertNotEquals(0xffffffff, shown("A"));
    // Colored off shows the plain graph at once
    DT.menuTool.setState(18, false);
    go(18, null);
    assertEquals(0xffffffff, shown("A"));
  }

  @Test
  public void tilesGraphsToFitTheirFrames() {
    go(19, "K", "5");
    go(20, "C", "6");
    // After command 22, each internal frame's graph bounds, scaled, must fit within its viewport's
    // visible extent on the right and at the bottom. The frame title serves as the failure
    // message.
    go(22, null);
    for (JInternalFrame f : tool.desktop.getAllFrames()) {
      DiscreteGraph g = ((GraphFrame) f).getGraph();
      Rectangle2D b = g.getCellBounds(g.getRoots());
      Dimension view = ((JViewport) g.getParent()).getExtentSize();
      assertTrue(f.getTitle(), b.getMaxX() * g.getScale() <= view.width && b.getMaxY() * g.getScale() <= view.height);
    }
  }

  @Test
  public void findsTheCriticalPathOfTheExample() {
    go(24, "criticalpath");
    assertEquals("Critical Path [(S,A), (A,C), (C,F)] has a total weight of 7.0.", go(58, null));
  }

  @Test
  public void showsMatricesAndPowers() {
    go(24, "quiz");
    go(47, null);
    JTable a = table("Adjacency Matrix: Quiz");
    // Column 0 holds the vertex names, so vertex D sits in column 4, and the value 2 is the number
    // of edges between B and D.
    assertEquals("B", a.getValueAt(1, 0));
    assertEquals(2, a.getValueAt(1, 4));
    // The queued answer "2" is the power. Row 1 column 2 is B to B, and row 0 column 4 is A to D.
    go(69, null, "2");
    JTable a2 = table("Adjacency Matrix^2: Quiz");
    // walks of length 2 from B back to B: over A, over C, and 2 x 2 over the two B-D edges;
    // from A to D: over B (two edges on) and over C
    assertEquals(6, a2.getValueAt(1, 2));
    assertEquals(3, a2.getValueAt(0, 4));
    go(60, null);
    // A is two steps from D.
    assertEquals(2, table("Distance Matrix: Quiz").getValueAt(0, 4));
    // B and D are joined by two edges, yet are one step apart
    assertEquals(1, table("Distance Matrix: Quiz").getValueAt(1, 4));
    // Command 72 must place the matrix in a showing CAS window's command box, rows in the order A,
    // B, C, D.
    go(72, null);
    String sent = null;
    for (Window w : Window.getWindows())
      if (w instanceof CAS.CASFrame && w.isShowing()) sent = ((CAS.CASFrame) w).commandBox.getText();
    assertEquals("Quiz:=[[0,1,1,0],[1,0,1,2],[1,1,0,1],[0,2,1,0]]", sent);
  }

  @Test
  public void quizChecksTheCompletedMatrix() throws Exception {
    go(77, "quiz");
    Thread.sleep(300);
    final JTable q = table("Incomplete Adjacency Matrix for Quiz");
    // A blank cell reads as a single space.
    assertEquals(" ", q.getValueAt(1, 3));
    final JDialog d = (JDialog) javax.swing.SwingUtilities.getWindowAncestor(q);
    Dialogs.edt(() -> {
      // Taking column 0 as the names, these cells are B–C, C–B and D–D. They match 1, 1 and 0 in
      // the quiz matrix that showsMatricesAndPowers sends to the CAS window.
      q.setValueAt("1", 1, 3);
      q.setValueAt("1", 2, 2);
      q.setValueAt("0", 3, 4);
      ((JButton) find(d.getContentPane().getComponent(2), JButton.class)).doClick();
    });
    // After the first JButton in the content pane's third child is clicked, the dialog's own text
    // must report the matrix correct.
    assertTrue(Dialogs.text(d.getContentPane()).contains("The adjacency matrix is correct."));
  }

  @Test
  public void savedGraphOpensTheSame() {
    go(24, "towns");
    String saved = "# Discrete\n" + tool.graph.toString();
    open("Towns again", saved);
    // substring(11) strips the 11 characters of "# Discrete\n", so the reopened graph must print
    // exactly as the saved one.
    assertEquals(saved.substring(11), tool.graph.toString());
  }
}
