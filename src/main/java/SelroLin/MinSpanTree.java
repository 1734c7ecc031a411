/*
 * Builds a spanning tree on a DiscreteGraph with Prim's, Kruskal's or nearest-neighbor growth. It
 * runs either automatically, breaking ties at random, or step by step as the user clicks graph
 * cells. The constructor shuffles the vertex order and resets colors through cleanUp. It then
 * either loops over updateMinEdgeSet or registers for selection events so that valueChanged drives
 * each step. updateMinEdgeSet computes the currently valid minimum-weight edges,
 * updateSelectedEdge commits one into treeE, treeV and treeW, and done reports the result once no
 * valid edge remains.
 */
package SelroLin;

import telraZo.CPMP;

import java.awt.Color;
import java.awt.GridLayout;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextArea;

import org.jgraph.event.GraphSelectionEvent;
import org.jgraph.event.GraphSelectionListener;
import org._3pq.jgrapht.Edge;
import org._3pq.jgrapht.edge.DirectedWeightedEdge;

/**

  <p>Tool for displaying several algorithms for the Optimal Spanning Tree problem:  Prim's, Kruskal's, and Nearest Neighbor.  
       This tool depends on the org.jgrapht software.</p>

 **/
//---------------------------------------------------------------------------
public class MinSpanTree extends JFrame implements GraphSelectionListener {
    private DiscreteGraph graph;                                                                // Graph being analyzed
    private String name;                                                                        // Title of the frame window
    private int method;                                                                         // Code of the selected algorithm (31 Prim, 57 Kruskal, 64 Nearest Neighbor)
    private boolean auto;                                                                       // Stores whether this tool is being run automatically
    private Vector vertices;                                                                    // Nonreached vertices
    private Vector treeV;                                                                       // Reached vertices
    private Vector treeE;                                                                       // Edges in selected tree
    private HashSet minEdgeSet;                                                                 // Valid minimum edges from the current cut
    private double treeW;                                                                       // Total weight of edges in treeE
    private double min;                                                                         // Weight of valid minimum edges in minEdgeSet
    private Set edges;                                                                          // Edges from the original graph that are not in tree
    private Object selectedVertex;                                                              // Last vertex reached
    private JLabel message;                                                                     // Status message label
    private JTextArea text;                                                                     // Displays messages when run manually
    private Object lastCell;                                                                    // Last cell handled by valueChanged

    // Constructor.
    //----------------------------------------------------------------------------------------------------
    public MinSpanTree(DiscreteGraph g,JLabel lab,int m,boolean doAuto) {  
      addWindowListener(CPMP.windowWatcher);
      graph = g;
      method = m;
      switch(m) {
        case 31: name = "Prim's Algorithm";
          break;
        case 57: name = "Kruskal's Algorithm";
          break;
        case 64: name = "Nearest Neighbor Algorithm";
          break;
      }
      message = lab;
      auto = doAuto;
      text = null;
      g.clearSelection();

      Set temp = g.gt.vertexSet();
      vertices = new Vector();
      Object v = null;
      // Randomize the input vertex set 
      while (temp.size()!=vertices.size()) {
        // Each pass walks the vertex set and appends each not-yet-added vertex with probability
        // one half, and the outer loop repeats until all are in, giving a random order; e.g. with
        // {a,b,c} a first pass might add only b and a second a and c, giving b, a, c.
        Iterator it = temp.iterator();
        while (it.hasNext()) {
          v = it.next();
          if (Math.random()>0.5 && !vertices.contains(v))
            vertices.add(v);
        }
      }

      // A copy of the edge set, so committed edges can be removed from edges without touching the
      // graph's own set.
      edges = new HashSet(g.gt.edgeSet());
      treeV = new Vector();
      treeE = new Vector();
      // Resets every edge to gray and every vertex to white before any step runs; kill is false
      // because no listener is registered yet.
      cleanUp(false);
      selectedVertex = null;
      minEdgeSet = new HashSet();

      // Run automatically
      if (doAuto) {
        // The start vertex is the first entry of the shuffled order, so each automatic run starts
        // at a random vertex.
        selectedVertex = vertices.iterator().next();
        treeV.add(selectedVertex);
        // A spanning tree over n+1 vertices needs exactly n edges, so at most n picks are made; b
        // stops early once minEdgeSet comes back empty, in which case updateMinEdgeSet has already
        // called done.
        int n = vertices.size()-1;
        boolean b = true;
        for (int i = 0; i<n && b; i++) {
          updateMinEdgeSet();
          if (minEdgeSet.size()==0) b = false;
        }
        // When all picks succeed the loop ends without an empty candidate set, so done is reached
        // here instead.
        if (treeE.size()==(g.gt.vertexSet().size()-1)) done();
      } 
      // Run manually through user selection
      else {
        selectedVertex = null;
        setTitle(name);
        setSize(600,100);
        getContentPane().setSize(600,100);
        setLocation(0,0);
        getContentPane().setLayout(new GridLayout(1,1,10,10));
        text = new JTextArea();
        text.setLineWrap(true);
        text.setWrapStyleWord(true);
        text.setEditable(false);
        // Kruskal needs no start vertex, so its first candidates are computed at once; with auto
        // false, updateMinEdgeSet only fills minEdgeSet and the user makes the pick.
        if (m==57) {
          text.setText("\n Select a minimum edge.");
          message.setText("Select a minimum edge.");
          updateMinEdgeSet();
        } else {
          text.setText("\n Select a starting vertex.");
          message.setText("Start: Select vertex");
        }
        text.setSize(600,100);
        getContentPane().add(text);
        validate();
        show();
        g.addGraphSelectionListener(this);
      }
    }

    // Prints relevant messages out to the text area
    //----------------------------------------------------------------------------------------------------
    public void updateText(String mess) {
      // In automatic mode text stays null, so this return keeps the method from touching it.
      if (auto) return;
      text.setText("\n"+mess);
      toFront();
      repaint();
    }

    // Accessors for the solution
    //----------------------------------------------------------------------------------------------------
    public Vector getTree() { return treeE; }
    public double getTreeWeight() { return treeW; }
    public Vector getVertexOrder() { return treeV; }

    // Set everything to uninitialized values
    //----------------------------------------------------------------------------------------------------
    public void cleanUp(boolean kill) { 
      // With kill set, the listener is also detached and the window hidden.
      if (kill) {
        graph.removeGraphSelectionListener(this);
        hide();
      }
      Iterator it = graph.gt.edgeSet().iterator();
      while (it.hasNext()) graph.setColor(it.next(),Color.gray);
      it = graph.gt.vertexSet().iterator();
      while (it.hasNext()) graph.setColor(it.next(),Color.white);
      graph.repaint();
      treeE.clear();
      treeV.clear();
      treeW = 0;
    }

    // Updates the set of valid minimum edges.
    //----------------------------------------------------------------------------------------------------
    public void updateMinEdgeSet() {

      // For Prim and nearest neighbor the vertex just reached leaves the unreached set before
      // crossing edges are scanned; on the first call this is the start vertex. Kruskal never
      // shrinks vertices.
      if (method != 57)
        vertices.remove(selectedVertex);

      minEdgeSet.clear();
      boolean useText = false;
      min = Double.POSITIVE_INFINITY;
      Edge minEdge = null;
      Iterator it = edges.iterator();

      // Loop over all of the edges in the graph
      while (it.hasNext()) {
        Edge e = (Edge)it.next();
        if (method == 57) {
          double m = ((DirectedWeightedEdge)e).getWeight();
          // Using <= keeps ties: an acceptable edge of equal weight joins minEdgeSet, while a
          // strictly lighter one clears it first.
          if (m<=min) {
            Vector testV = new Vector(treeV);  // Copy selected vertices
            Vector testE = new Vector(treeE);  // Copy selected edges
            if (!testV.contains(e.getSource())) testV.add(e.getSource());  // Add source if not there
            if (!testV.contains(e.getTarget())) testV.add(e.getTarget());  // Add target if not there
            testE.add(e);                      // Add the potential edge
            // The candidate is tried on copies of the tree. Each returned group of k vertices can
            // hold k-1 edges without a cycle, so the edge survives only if those counts sum to the
            // edge count. Example: tree {ab} plus bc gives one group of 3 vertices and 2 edges,
            // accepted; {ab,bc} plus ca gives 3 vertices and 3 edges, rejected.
            List list = graph.connectedSets(testV,testE);
            // Make sure there are no cycles
            if (list.size()!=1) {
              int edgeCount = 0;
              Iterator st = list.iterator();
              while (st.hasNext()) {
                edgeCount+=((Collection)st.next()).size()-1;
              }
              if (edgeCount!=testE.size()) e = null;
            } else if (testV.size()-1!=testE.size()) e = null;
            if (e!=null) {
              if (m<min) minEdgeSet.clear();
              minEdgeSet.add(e);
              min = m;
            }
          }
        } else {                               // Prim's and nearest
          Object es = e.getSource();
          boolean bs = vertices.contains(es);
          Object et = e.getTarget();
          boolean bt = vertices.contains(et);
          // Only edges crossing the cut, with exactly one endpoint still unreached, are
          // candidates; Prim takes any of them, nearest neighbor only those touching the last
          // reached vertex.
          if ((bs && !bt) || (!bs && bt)) {
            if ((method==31) || (method==64 && (es==selectedVertex || et==selectedVertex))) {
              double m = ((DirectedWeightedEdge)e).getWeight();
              if (m<min) {
                min = m;
                minEdge = e;
                minEdgeSet.clear();
                minEdgeSet.add(e);
              } else if (m==min)
                minEdgeSet.add(e);
            }
          }
        }
      }
      // Only automatic mode picks here; manual mode leaves minEdgeSet for valueChanged to check
      // the user's click against. An empty set ends the run through done in either mode.
      if (!minEdgeSet.isEmpty() && auto) {
        if (minEdge==null || auto) {
          // Random tie-break: pick lies in 0..size-1 and the loop advances pick+1 times, so with 3
          // tied edges and pick 2 the third edge in iteration order is chosen.
          int pick = (int)(Math.random()*minEdgeSet.size());
          Iterator it1 = minEdgeSet.iterator();
          while (it1.hasNext() && pick>-1) {
            minEdge = (Edge)it1.next();
            pick--;
          }
          updateSelectedEdge(minEdge);
        }
      } else if (minEdgeSet.isEmpty()) done();
    }

    // After an edge is selected, select it and update the vertices in the cut
    //----------------------------------------------------------------------------------------------------
    public void updateSelectedEdge(Edge edge) {
      treeE.add(edge);
      // min still holds the weight found by the last updateMinEdgeSet, which is this edge's weight
      // because the edge came from minEdgeSet.
      treeW = DT.add(treeW,min);
      // Removing the edge stops it being offered again and lets valueChanged tell a used edge from
      // an invalid one.
      edges.remove(edge);
      if (method == 57) {
        // Kruskal adds both endpoints without duplicates, so treeV records vertices in order of
        // first appearance.
        if (!treeV.contains(edge.getSource())) treeV.add(edge.getSource());
        if (!treeV.contains(edge.getTarget())) treeV.add(edge.getTarget());
      }
      else {
        Object es = edge.getSource();
        // The endpoint still in vertices is the newly reached one: it joins treeV and becomes
        // selectedVertex, while the already reached endpoint is recolored white.
        if (vertices.contains(es)) {
          graph.setColor(edge.getTarget(),Color.white);
          treeV.add(es);
          vertices.remove(es);
          selectedVertex = es;
        } else {
          graph.setColor(es,Color.white);
          Object et = edge.getTarget();
          treeV.add(et);
          vertices.remove(et);
          selectedVertex = et;
        }
      }
      graph.setColor(edge,Color.blue);
      if (selectedVertex!=null) graph.setColor(selectedVertex,Color.blue);
    }

    // Highlight all edges in treeE
    //----------------------------------------------------------------------------------------------------
    public void selectTree() {
      Iterator it = treeE.iterator();
      while (it.hasNext()) graph.setColor(it.next(),Color.blue);
    }

    // Report the finished tree, its total weight and any vertices that were not reached
    //----------------------------------------------------------------------------------------------------
    public void done() {
      // Vertex highlights are cleared while blue edges stay, leaving the chosen tree visible;
      // removing the listener ends user interaction.
      Iterator it = graph.gt.vertexSet().iterator();
      while (it.hasNext()) graph.setColor(it.next(),Color.white);
      graph.removeGraphSelectionListener(this);
      graph.clearSelection();
      message.setText(" Done. Total: "+treeW);
      String s = "";

      if (method == 57) {
        updateText(" Total weight of selected edges is "+treeW+".");
      } else {
        // Lists reached vertices in reach order, then any unreached ones, e.g. "A, C, B but
        // doesn't reach D, E".
        for (int i=0;i<treeV.size();i++) 
          s = s+((i>0)?", ":"")+graph.getVertexName(treeV.elementAt(i));
        if (vertices.size()>0)
          for (int i=0;i<vertices.size();i++) 
            s = s+((i==0)?" but doesn't reach ":", ")+graph.getVertexName(vertices.elementAt(i));
        updateText(" Total weight of selected edges is "+treeW+
          " using ordered vertices "+s+"."+((method==64)?"\n Are all vertices reached?  If so, is the total weight minimum?":""));

      }
    }

    // Process the user input
    //----------------------------------------------------------------------------------------------------
    public void valueChanged(GraphSelectionEvent e) {
      // Clearing the selection keeps the clicked cell from staying selected; the events this
      // causes are not added cells and are dropped by the check below. lastCell drops a repeated
      // event for the same cell.
      graph.clearSelection();
      // For Prim and nearest neighbor an empty vertices means every vertex is reached.
      if (vertices.size()==0) return;
      if (!e.isAddedCell()) return;
      Object cell = e.getCell();
      if (cell==lastCell) return;
      lastCell = cell;
      // For Prim's and Nearest Neighbor a starting vertex must be picked before any edge
      if (method==57 || selectedVertex!=null) {
        if (graph.getModel().isEdge(cell)) {
          // An empty candidate set here means no valid edge is left, so the run ends.
          if (minEdgeSet.size()!=0) {
            Edge edge = graph.getEdgeFromCell(cell);
            // Edges already in the tree were removed from edges, so clicking one gives no message;
            // any other non-candidate edge gets the invalid notice.
            if (minEdgeSet.contains(edge)) {
              updateText(" Adding edge "+edge.toString()+".  Select next valid edge.");
              updateSelectedEdge(edge);
              updateMinEdgeSet();
            }
            else if (edges.contains(edge)) updateText(" Selected edge is not valid (doesn't satisfy the algorithm, creates a cycle, or is not minimal). Try again.");
          } else {
            updateText(" A spanning tree is not possible at this point.");
            done();
          }
        }
      } else {
        // A vertex click before any start is chosen fixes the start vertex and computes its first
        // candidates.
        if (selectedVertex==null && method!=57 && !graph.getModel().isEdge(cell)) {
          selectedVertex = graph.findVertex(cell);
          graph.setColor(selectedVertex,Color.blue);
          treeV.add(selectedVertex);
          updateText(" Select a valid minimum edge.");    
          message.setText("Select an edge.");    
          updateMinEdgeSet();  
        }
      }
    }
}
