package SelroLin;

import telraZo.CPMP;

import java.awt.Color;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org._3pq.jgrapht.Edge;
import org._3pq.jgrapht.edge.DirectedWeightedEdge;
import org._3pq.jgrapht.ext.JGraphModelAdapter;

/**
 * Enumerates edge subsets of a graph in a fixed order by a 1-based index. It keeps the
 * lowest-weight spanning trees and Hamilton cycles found.
 */
public class IndexedSubgraph {

  private DiscreteGraph graph;
  private Vector vertices,edges;
  private Vector minCycleIndex = new Vector();
  private Vector minTreeIndex  = new Vector();

  private Vector minCycles = new Vector();
  private Vector minTrees = new Vector();;
  
  private double minCycleWeight=Double.POSITIVE_INFINITY;
  private double minTreeWeight =Double.POSITIVE_INFINITY;


  public IndexedSubgraph(DiscreteGraph graph) {
	  this.graph=graph;
	  // Snapshot of the vertex and edge sets. The edge order here defines every subset index, so
	  // the graph must not change while indices are in use.
	  vertices = new Vector(graph.gt.vertexSet());
	  edges=new Vector(graph.gt.edgeSet());
  }

  /** Finds the subgraph of edgeCount edges specified by which in the ordered
   * enumeration of edge subsets of the object graph. Returns null if the subgraph
   * does not connect all vertices.
   *    If edgeCount is equal to the number of vertices in the object graph, 
   * null is also returned unless every vertex has degree 2 (a Hamilton cycle); 
   * otherwise the subgraph is treated as a spanning tree. The subgraph is recorded 
   * among the minimum cycles or trees if its total weight does not exceed the 
   * current minimum.
   */

  public Vector getOrderedEdgeSubset(long which, int edgeCount) {
    int v = vertices.size();
    int n = edges.size();
    Vector treeE = new Vector();
    int numEdges=0;
    long start=1,run;
    double d = 0;
    Iterator it = edges.iterator();

    while (treeE.size()<edgeCount&&it.hasNext()) {
      Edge e = (Edge)it.next();
      numEdges++;

      // number of subsets that include this edge given the edges chosen so far
      run=1;
      // run = C(n - numEdges, k - 1), where k is the number of edges still needed; this counts the
      // remaining subsets that take this edge. Dividing by j, j-1, ... is exact at each step,
      // because a product of k-1 consecutive integers is divisible by (k-1)!.
      for(int j=edgeCount-treeE.size()-2; j >= 0; j--)
        run*=n-numEdges-j;
      for(int j=edgeCount-treeE.size()-1; j > 0; j--)
        run/=j;

      long end=start+run;

      // Unranking in lexicographic order: with 4 edges and edgeCount 2, index 1 is {e1,e2}, index
      // 3 is {e1,e4} and index 4 is {e2,e3}. Edge 1 covers indices 1-3, so index 4 skips it.
      if(start<=which&&which<end) {
        treeE.add(e);
        // Weights are summed with DT.add, so minima and ties are compared at thousandths.
        d = DT.add(d,e.getWeight());
      } else {
        start+=run;
      }
    }


// Check for connectedness
    if(!graph.isConnected(vertices,treeE))
      return null;

// Check for Hamiltonicity
    if(edgeCount==v) {
// Check degree of each vertex, returns immediately if fails
      for(Iterator it1=vertices.iterator(); it1.hasNext(); ) {
        int degree=0;
        String vertex = (String)it1.next();
        // Counting stops at 3 because any degree above 2 already fails the test.
        for(Iterator ei=treeE.iterator(); ei.hasNext()&&degree<3; ) {
          Edge e = (Edge)ei.next();
          if(e.containsVertex(vertex))
            degree++;
        }
        if(degree!=2)
          return null;
      }

      // Equal weights keep every tied subset, and a strictly lower weight discards the earlier
      // ones. Each call records again, so reselecting an index adds it a second time.
      if(d<=minCycleWeight) {
        if(d<minCycleWeight) {
          minCycleIndex.clear();
          minCycles.clear();
        }
        minCycleWeight=d;
        minCycleIndex.add(new Long(which));
        minCycles.add(treeE);

      }

    } else if(d<=minTreeWeight) {
      // Any connected subset whose size is not v counts as a tree; with v - 1 edges that is a
      // spanning tree.
      if(d<minTreeWeight) {
        minTreeIndex.clear();
        minTrees.clear();
      }
      minTreeWeight=d;
      minTreeIndex.add(new Long(which));
      minTrees.add(treeE);
    }
    return treeE;
  }

  /** Selects the subgraph of the object graph whose index is stored in the given 
   * row of table and highlights its edges. If the row contains an index, 
   * selectIndexedSubgraph(long which, boolean tree) is called.
   */
  public void selectSubgraph(JTable table, int row, boolean tree) {
    // Column 1 holds the subset index, not the displayed row number.
    Long trial = (Long)table.getValueAt(row,1);
    if(trial!=null)
      selectIndexedSubgraph(trial.longValue(),tree); 
  }
  /** 
   @return Vector of minimum-weight <code>(n)</code>-edge cycles. */
  public Vector getMinCycles() { return minCycles; }

  /** 
   @return Vector of indices of minimum cycles in ordered edge subgraphs. */
  public Vector getMinCycleIndex() { return minCycleIndex; }

  /** 
   @return weight of minimum cycle in ordered edge subgraphs. */
  public double getMinCycleWeight() { return minCycleWeight;}

  /** 
   @return Vector of minimum-weight tree subgraphs. */
  public Vector getMinTrees() { return minTrees; }

  /** 
   @return Vector of indices of minimum trees in ordered edge subgraphs. */
  public Vector getMinTreeIndex() { return minTreeIndex; }

  /** 
   @return weight of minimum tree in ordered edge subgraphs. */
  public double getMinTreeWeight() { return minTreeWeight;}

  

  public JFrame getListOfSubgraphs(int edgeCount, boolean createFrame) {
    graph.clearSelection();
    Vector subgraphs=new Vector();
    Vector subgraphsW=new Vector();
    Vector subgraphsN=new Vector();

    // count = C(m, edgeCount); for example, m = 5 and edgeCount = 3 give 60/3/2/1 = 10. m must
    // equal the snapshot edge count used by getOrderedEdgeSubset.
    long count=1;
    int n=graph.gt.vertexSet().size();
    int m=graph.gt.edgeSet().size();
    // count = C(m, edgeCount)
    for (int i=edgeCount-1;i>=0;i--) 
      count*=(m-i);
    for (int i=edgeCount;i>0;i--) 
      count/=i;

    // Every index is tried, so the running time grows with C(m, edgeCount), and the minimum lists
    // fill as a side effect.
    for(long i=1;i<=count;i++) {

      Vector edges=getOrderedEdgeSubset(i, edgeCount);

      if(edges!=null&&createFrame) {
	double subgraphw=0;
	String s="";
        for(int j=0;j<edges.size();j++) {
          DirectedWeightedEdge edge = (DirectedWeightedEdge)edges.elementAt(j);
          subgraphw = DT.add(subgraphw,edge.getWeight());
          s+="{"+graph.m_jgAdapter.getVertexCell(edge.getSource())+","+graph.m_jgAdapter.getVertexCell(edge.getTarget())+"} ";
        }
	subgraphs.add(s);
	subgraphsW.add(new Double(subgraphw));
	subgraphsN.add(new Long(i));
	
      }
      
    }
    // With createFrame false nothing is listed, so null is returned and only the minima are
    // updated.
    if(subgraphs.size()==0)
      return null;


    Object[][] subgraphM = new Object[subgraphs.size()][4];
    Object[] col1 = subgraphsN.toArray();
    Object[] col2 = subgraphsW.toArray();
    Object[] col3 = subgraphs.toArray();
    for(int i = 0; i<col1.length; i++) {
      subgraphM[i][0] = new Integer(i+1);
      subgraphM[i][1] = col1[i];
      subgraphM[i][2] = col2[i];
      subgraphM[i][3] = col3[i];
    }

    // An edgeCount of n - 1 lists spanning trees; any other count is titled as Hamilton circuits.
    JFrame frame = new JFrame("List of "+(edgeCount==n-1?
						  "Spannning Trees":
						  "Hamilton Circuits"));
    frame.addWindowListener(CPMP.windowWatcher);

    // names for each column
    Object[] colNames = new Object[4];
    colNames[0] = "Row"; colNames[1]="Subset #"; colNames[2] = "Total Weight"; 
    colNames[3]="Edges";

    JTable table = new JTable(subgraphM, colNames);
    // 4 columns,  widths 40,60,80,320
    for(int i = 0; i<4; i++)
      table.getColumnModel().getColumn(i).
          setPreferredWidth(i<3?40+20*i:320);
    table.setShowGrid(true);
    table.setGridColor(Color.lightGray);
    table.setRowSelectionAllowed(false);

    // Selects a row or hamilton circuit and colors it blue in the graph
    if(edgeCount==n) {
      // With n edges, the listener asks for cycles (tree false) so the selected index is
      // re-expanded with n edges; otherwise it uses n - 1.
      table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
	public void valueChanged(ListSelectionEvent e) {
	  selectSubgraph(table,((DefaultListSelectionModel)e.getSource()).getLeadSelectionIndex(),false);
	}

      });
    } else {
      table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
	public void valueChanged(ListSelectionEvent e) {
	  selectSubgraph(table,((DefaultListSelectionModel)e.getSource()).getLeadSelectionIndex(),true);
	}
      });
    }
    frame.getContentPane().add(new JScrollPane(table));
    frame.setSize(500,250);
    frame.setVisible(true);
    frame.setResizable(true);
    table.repaint();
    return frame;
  }

  public Vector selectIndexedSubgraph(long which, boolean tree) {
    // Index 0 is never a subset, because indices start at 1.
    if(which==0)
      return null;
    Vector edges = getOrderedEdgeSubset(which,graph.gt.vertexSet().size()-(tree?1:0));
    selectSubgraph(edges);
    return edges;
  }

  /**
   * A null subset changes no colours; the graph is only repainted.
   */
  public void selectSubgraph(Vector edges) {
    // Edges of the subgraph are colored blue, all others gray
    if(edges!=null) {
      for(Iterator it=graph.gt.edgeSet().iterator(); it.hasNext(); ){
	Edge e = (Edge)it.next();
	if(edges.contains(e)){
	  graph.setColor(e,Color.blue);
	} else {
	  graph.setColor(e,Color.gray);
        }
      }
    }
    graph.repaint();	
  }
}
