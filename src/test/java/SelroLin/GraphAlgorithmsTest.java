/*
 * Checks the tool's graph algorithms on small graphs written as text in its own file format and
 * opened through openFile. One tool is built on the event thread for the whole class, while a
 * Dialogs thread answers every option pane the algorithms open and records its message. Each test
 * body runs inside Dialogs.edt because the tool's commands run there. Every graph() call opens a
 * new graph and returns the tool's current graph.
 */
package SelroLin;

import static org.junit.Assert.*;

import java.awt.Window;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTable;

import org._3pq.jgrapht.Edge;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The graph algorithms on small known graphs, read in the tool's own file format. */
public class GraphAlgorithmsTest {
  /**
   * Shared by all tests and replaced by nothing; each openFile changes its current graph.
   */
  private static SelroLin_2 tool;
  private static Dialogs dialogs;

  @BeforeClass
  public static void open() {
    // Started before the tool is built, so any pane it raises while building is already answered.
    dialogs = Dialogs.open();
    Dialogs.edt(() -> tool = new SelroLin_2(1, null));
  }

  @AfterClass
  public static void close() {
    // Closes every window opened since the Dialogs thread was made, the tool's window included.
    dialogs.disposeNewWindows();
  }

  /** On the event thread: opens a graph with vertices named by the letters of names and edges "AB" or "AB3" (weight 3). */
  private static DiscreteGraph graph(String head, String names, String... edges) {
    // Vertex i sits at (60i, 40·(i mod 3)); names "AB" and edges {"AB3"} give
    // "{[A(e:0,0,30,30),\nB(e:60,40,30,30)], [{A,B,d:0,v:3}]}".
    StringBuilder s = new StringBuilder(head + "{[");
    for (int i = 0; i < names.length(); i++)
      s.append(i > 0 ? ",\n" : "").append(names.charAt(i)).append("(e:").append(60 * i).append(',').append(40 * (i % 3)).append(",30,30)");
    s.append("], [");
    // Each edge's first two characters are its end vertices and the rest, if any, its weight, so
    // only one-letter vertex names work.
    for (int i = 0; i < edges.length; i++)
      s.append(i > 0 ? ",\n" : "").append('{').append(edges[i].charAt(0)).append(',').append(edges[i].charAt(1))
          .append(head.startsWith("directed") ? ",d:1" : ",d:0").append(edges[i].length() > 2 ? ",v:" + edges[i].substring(2) : "").append('}');
    s.append("]}");
    tool.openFile("test", s.toString());
    return tool.graph;
  }

  @Test
  public void connectedComponents() {
    Dialogs.edt(() -> {
      DiscreteGraph g = graph("", "ABCDEF", "AB", "BC", "DE");
      List sets = g.connectedSets();
      int[] n = new int[sets.size()];
      // The components {A,B,C}, {D,E} and {F} give sorted sizes [1, 2, 3].
      for (int i = 0; i < n.length; i++) n[i] = ((java.util.Set) sets.get(i)).size();
      java.util.Arrays.sort(n);
      assertEquals("[1, 2, 3]", java.util.Arrays.toString(n));
      assertFalse(g.isConnected());
      assertTrue(graph("", "ABCD", "AB", "CD", "BC").isConnected());
    });
  }

  @Test
  public void eulerCircuitsAndTrails() {
    Dialogs.edt(() -> {
      // The square with diagonal AC gives A and C odd degree 3 and B and D degree 2.
      assertEquals(2, graph("", "ABCD", "AB", "BC", "CD", "DA", "AC").isEulerian(false));
      assertEquals(0, graph("directed,", "ABC", "AB", "BC", "CA").isEulerian(false));
      assertEquals(2, graph("directed,", "ABC", "AB", "BC", "AC").isEulerian(false));
      // two triangles sharing C, and a loop counts twice towards the degree
      DiscreteGraph g = graph("", "ABCDE", "AB", "BC", "CA", "CD", "DE", "EC", "AA");
      assertEquals(0, g.isEulerian(false));
      // A has edges AB and CA, and the loop AA adds 2, for degree 4.
      assertEquals(4, g.degreeOf(g.m_jgAdapter.getVertexCell("A")));
      Vector[] c = g.eulerCircuit();
      // c[0] holds the circuit's vertices and c[1] its 7 edge cells, so edge i must join vertices
      // i and i + 1.
      assertEquals(7, c[1].size());
      assertEquals(c[0].firstElement(), c[0].lastElement());
      for (int i = 0; i < c[1].size(); i++) {
        Edge e = g.getEdgeFromCell(c[1].get(i));
        assertTrue(e.containsVertex(c[0].get(i)) && e.containsVertex(c[0].get(i + 1)));
      }
    });
  }

  @Test
  public void dijkstraShortestPaths() {
    Dialogs.edt(() -> {
      DiscreteGraph g = graph("directed,weighted,", "ABC", "AB1", "BC1", "AC5");
      // A→B→C costs 2, less than the direct edge of 5; C has no path to A while the graph is
      // directed, giving 0, but 2 once it is undirected.
      assertEquals(2.0, g.shortestPath(false, "A", "C"), 0);
      assertEquals(0.0, g.shortestPath(false, "C", "A"), 0);
      g.directed = false;
      assertEquals(2.0, g.shortestPath(false, "C", "A"), 0);
    });
  }

  @Test
  public void minimumSpanningTrees() {
    Dialogs.edt(() -> {
      // nearest neighbor stalls on a star: after one leaf nothing new is next to the last vertex
      DiscreteGraph g = graph("", "ABCD", "AB", "AC", "AD");
      assertTrue(new MinSpanTree(g, new JLabel(), 64, true).getTree().size() < 3);
    });
  }

  /**
   * The expected count is one more than the value colorVertices returns.
   */
  private static void assertProperColouring(DiscreteGraph g, int colours, int used) {
    assertEquals(colours, used + 1);
    // No edge may join two vertices of the same colour.
    for (Iterator it = g.gt.edgeSet().iterator(); it.hasNext();) {
      Edge e = (Edge) it.next();
      assertFalse(g.getColor(e.getSource()).equals(g.getColor(e.getTarget())));
    }
  }

  @Test
  public void vertexColouring() {
    Dialogs.edt(() -> {
      // K4 needs 4 colours, the complete bipartite K3,3 needs 2 and the 5-cycle needs 3.
      DiscreteGraph g = graph("", "ABCD", "AB", "AC", "AD", "BC", "BD", "CD");
      assertProperColouring(g, 4, g.colorVertices(50, false));
      g = graph("", "ABCDEF", "AD", "AE", "AF", "BD", "BE", "BF", "CD", "CE", "CF");
      assertProperColouring(g, 2, g.colorVertices(48, false));
      g = graph("", "ABCDE", "AB", "BC", "CD", "DE", "EA");
      assertProperColouring(g, 3, g.colorVertices(49, false));
    });
  }

  @Test
  public void criticalPathEarliestFinishTimes() {
    Dialogs.edt(() -> {
      tool.go(24, "project");
      CriticalPath cp = new CriticalPath((GraphFrame) tool.desktop.getSelectedFrame());
      assertTrue(cp.findCriticalPath());
      JTable t = (JTable) ((javax.swing.JScrollPane) cp.getContentPane().getComponent(0)).getViewport().getView();
      String eft = "";
      // Builds "name=value " pairs from the first two columns of each row, in table order.
      for (int i = 0; i < t.getRowCount(); i++) eft += t.getValueAt(i, 0) + "=" + t.getValueAt(i, 1) + " ";
      assertEquals("S=0.0 A=3.0 B=2.0 C=7.0 D=4.0 F=7.0 ", eft);
      graph("directed,", "ABC", "AB", "BC", "CA");
      // The constructor alone shows the message for the cyclic graph, and the Dialogs thread
      // records it.
      new CriticalPath((GraphFrame) tool.desktop.getSelectedFrame());
      assertEquals("Directed graph contians a cycle. Critical path analysis is impossible.", dialogs.last());
    });
  }

  @Test
  public void criticalPathWithTwoStartTasks() {
    Dialogs.edt(() -> {
      // tasks A and B (weights 3 and 2) both lead into C (4), then D (1)
      tool.openFile("two starts", "directed,{[A(e:0,0,30,30,v:1,3),\nB(e:0,99,30,30,v:1,2),\n"
          + "C(e:99,50,30,30,v:1,4),\nD(e:199,50,30,30,v:1,1)], [{A,C,d:1},\n{B,C,d:1},\n{C,D,d:1}]}");
      CriticalPath cp = new CriticalPath((GraphFrame) tool.desktop.getSelectedFrame());
      assertTrue(cp.findCriticalPath());
      JTable t = (JTable) ((javax.swing.JScrollPane) cp.getContentPane().getComponent(0)).getViewport().getView();
      // One row for each of the four tasks, with D last.
      assertEquals(4, t.getRowCount());
      assertEquals("D", t.getValueAt(3, 0));
      assertEquals(5.0, ((Double) t.getValueAt(3, 1)).doubleValue(), 0);
    });
  }
}
