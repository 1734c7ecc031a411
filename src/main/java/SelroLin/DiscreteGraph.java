package SelroLin;

import Geo.Matrix;

import telraZo.CPMP;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

import org.jgraph.JGraph;
import org.jgraph.event.GraphSelectionEvent;
import org.jgraph.event.GraphSelectionListener;
import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.CellView;
import org.jgraph.graph.DefaultCellViewFactory;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.GraphLayoutCache;
import org.jgraph.graph.GraphModel;
import org.jgraph.graph.GraphUndoManager;
import org.jgraph.graph.PortView;
import org.jgraph.graph.VertexView;
import org._3pq.jgrapht.Edge;
import org._3pq.jgrapht.alg.DijkstraShortestPath;
import org._3pq.jgrapht.ext.JGraphModelAdapter;
import org._3pq.jgrapht.graph.AsUndirectedGraph;
import org._3pq.jgrapht.graph.ListenableMultigraph;

/*****************************************
* DiscreteGraph is a JGraph showing a graph for discrete mathematics.
*
* The graph itself is held in a ListenableMultigraph and
* JGraphModelAdapter provides the interface between the
* jgraph view and the graph model.
*
* Algorithms:
*  - can show matrix representation of the graph
*  - can show power of matrix to show paths of a given length
*  - can show distance matrices and shortest paths
*  - can test for bipartite, connected and Eulerian graphs
*  - can color vertices one at a time or Welsh-Powell
**********************************************/
public class DiscreteGraph extends JGraph {
  // used the term gt instead of graph since graph is too generic
  public JGraphModelAdapter m_jgAdapter; // adaptor between gt and jgraph
  public ListenableMultigraph gt;
  public GraphUndoManager undoManager;
  public boolean directed = false; // shortest paths follow edge directions when true
  private boolean weighted = false; // distances use edge weights, and saved files say "weighted"
  private boolean colored = false; // vertices are filled with their background colour, else white
  private boolean showDegrees = false; // each vertex shows its degree beside it

  public DiscreteGraph () {
    gt = new ListenableMultigraph();
    m_jgAdapter = new JGraphModelAdapter(gt);
    super.setModel(m_jgAdapter);
    // the following says you can reroute edges
    this.setBendable(true);
    // the following turns on or off the small circles (or ports) on vertices used to start a new edge
    this.setPortsVisible(false);
    // the following does not allow edges to be disconnected
    this.setDisconnectable(false);
    // grid settings (grid is off)
    this.setGridEnabled(false);
    this.setGridColor(java.awt.Color.lightGray);
    this.setGridVisible(false);
    this.setGridSize(10.0);
    // Change tolerance (how close to edge, in pixels) to cursor mouse can be
    this.setTolerance (4);
    // Edits are committed when editing stops, so small details are not lost.
    // The side effect is that tab can no longer change focus.
    this.setInvokesStopCellEditing(true);
    // Do not allow cloning
    this.setCloneable(false);
    // without this the mouse must be very close to a vertex to connect
    this.setJumpToDefaultPort(true);
    // the next line keeps elements from being dragged into negative screen space
    this.setMoveBelowZero(false);
    // as you edit the vertices or edge labels, the vertex size is automatically changed
    this.setAutoResizeGraph(true);

    // a hook to create our own view so the labels can be placed in the circle
    this.getGraphLayoutCache().setFactory(new DefaultCellViewFactory() {
      protected org.jgraph.graph.VertexView createVertexView(Object v) {
        if(v instanceof DefaultGraphCell) {
          String s = (String)((DefaultGraphCell)v).getUserObject();
          // Labels shorter than 3 characters, or null, give a circular vertex; longer labels get a
          // non-circular view.
          return new EllipseView(v,(s == null || (s != null && s.length() < 3))); // circle if nothing or 2 char labels
        }
        return super.createVertexView(v);
      } // end createVertexView
    }); // end factory extender
  } // end constructor

  public boolean getWeighted() {
    return weighted;
  }

  public void setWeighted(boolean b) {
    weighted = b;
  }

  public boolean getColored() {
    return colored;
  }

  public void setColored(boolean b) {
    colored = b;
  }

  public boolean getShowDegrees() {
    return showDegrees;
  }

  public void setShowDegrees(boolean b) {
    showDegrees = b;
  }

  // draws the degree of each vertex just above its top right corner when degrees are shown
  protected void paintComponent(java.awt.Graphics g) {
    super.paintComponent(g);
    if (!showDegrees) return;
    g.setColor(Color.red);
    Iterator it = gt.vertexSet().iterator();
    while (it.hasNext()) {
      Object v = it.next();
      CellView view = getGraphLayoutCache().getMapping(m_jgAdapter.getVertexCell(v), false);
      if (view == null) continue;
      Rectangle2D r = toScreen((Rectangle2D) view.getBounds().clone());
      g.drawString(Integer.toString(gt.degreeOf(v)), (int) r.getMaxX(), (int) r.getY());
    }
  }

  // does nothing; the graph and the adapter are left unset
  public DiscreteGraph (GraphModel model, GraphLayoutCache cache) {
  } // end Constructor

  // Returns an Edge from a DefaultEdge cell.
  public Edge getEdgeFromCell (Object cell) {
    Edge e;

    // check to make sure the cell is an an edge
    if (! graphModel.isEdge(cell)) { // error if not
      System.out.println("getEdgeFromCell got a non-edge cell." + cell.toString());
      return null;
    } // end if

    Iterator it = gt.edgeSet().iterator();
    while (it.hasNext()) {
      e = (Edge)it.next();
      if (cell == m_jgAdapter.getEdgeCell(e)) {// found it
        return e;
      } // end if
    } // end while

    // the cell is not mapped, so look the edge up by its end vertices
    org.jgraph.graph.Edge edge = (org.jgraph.graph.Edge) cell;
    String v = findVertex (edge.getSource ()); // find source vertex
    String w = findVertex (edge.getTarget ());
    return getEdge (v,w);
  } // end getEdgeFromCell


// return model's cell representing the edge
    public Object getCellFromEdge (Edge e) {
    return m_jgAdapter.getEdgeCell(e);
  } // end getCellFromEdge

  // get edge from vertex v to w, reverse is needed if undirected
  public Edge getEdge (String v, String w) {
    Edge e = gt.getEdge(v,w);
    if (e == null) {
      e = gt.getEdge(w,v);
      if (e != null) {
        // A reverse match counts only for undirected edges; a directed w->v edge is not a v->w
        // edge.
        if (isDirectedEdge(e)) { // edge is only from w to v, not from v to w
          e = null;
        } // end if
      } // end if
    } // end if
    return e;
  } // end getEdge

  // return name of an edge - Given an edge or jgraph cell, return edge name or "" if unavailable
  public String getEdgeName (Object e) {
    if (e == null) { // no name
      return "";
    } else if (e instanceof Edge) { // we were correctly passed a regular edge
      // edge names use vertex names
      return "(" + getVertexName(((Edge)e).getSource()) + "," +
          getVertexName(((Edge)e).getTarget()) + ")";
    } else { // probably is an jcell - DefaultEdge, so convert it into a Edge
      return getEdgeName(getEdgeFromCell(e));
    } // end if
  } // end getEdgeName

  // returns each edge in gt from vertex v to w.
  // vertex w is assumed to be a target of vertex v's, if undirected this implies v is
  // a target of w's edge.  Selected edges are not collected.
  public Vector getEdges (String v, String w, boolean select, boolean collect) {
    Edge e;
    Vector edges = null;

    if (collect) {
      edges = new Vector();
    } // end if

    Iterator it = gt.edgeSet().iterator();
    while (it.hasNext()) {
      e = (Edge)it.next();
      // Undirected edges match either way round; directed edges only source to target.
      if ((v.equals(e.getSource()) && w.equals(e.getTarget())) ||
          (!isDirectedEdge(e) && v.equals(e.getTarget()) && w.equals(e.getSource()))) {
        // When select is true nothing is collected and the returned value is null if collect is
        // true… only the vector stays empty.
        if (select) {
          DefaultGraphCell cell = (DefaultGraphCell) getCellFromEdge(e);
          getSelectionModel().addSelectionCell(cell);
        } else if (collect) {
          edges.add(e);
        }
      } // end if
    } // end while
    return edges;
  } // end getEdges


    /**
     * Returns whether or not this edge is a directed edge or
     * and undirected edge. The visual difference between the
     * two is that directed edges have an arrow at the end.
     * <p>
     * A directed edge is indicated by the lineEnd attribute being set.
     * @return true if this edge has an defined end point, otherwise
     * returns false
     * @see org.jgraph.graph.GraphConstants#getLineEnd
     * @see org.jgraph.graph.GraphConstants#setLineEnd
     */
    public boolean isDirectedEdge(Object e) {
      AttributeMap attr = null;

      if (e instanceof Edge) { // e is a graph Edge
        attr = ((DefaultEdge) getCellFromEdge((Edge) e)).getAttributes();
      } else if (e instanceof DefaultEdge) {
        attr = ((DefaultEdge) e).getAttributes();
      } else if (e instanceof AttributeMap) {
        attr = (AttributeMap)e;
      } // end if

      if (attr == null) {
        return false;
      }
      if (GraphConstants.getLineEnd(attr) == 0) {
        return false;
      } else {
        return true;
      }
  } // end isDirectedEdge

  // select a set of edges.  the edges are passed as a
  // Vector of graph edges (Edge)
  public void selectEdges(Vector edges) {
    Edge edge;

    for (int i=0; i < edges.size(); i++) {
      edge = (Edge)edges.elementAt(i);
      DefaultGraphCell cell = (DefaultGraphCell) getCellFromEdge(edge);
      getSelectionModel().addSelectionCell(cell);
    } // end for
  } // end selectEdges

  // given a vector of edges, return as a string each edge along a path
  public String pathToString(Vector edges) {

    String s = "";
    if (edges != null && edges.size() > 0) {
      for (int i=0; i < edges.size(); i++) {
        s = s + getEdgeName(edges.elementAt(i));
      } // end for
    } // end if
    return s;
  } // end pathToString

  /* returns whether or not the graph is directed.
   * no attempt to use fast methods has been made, we walk through
   * the set of edges and test each one.
   */
  public boolean isDirected() {
    Set edges = gt.edgeSet();
    Iterator it;
    boolean d = true; // assume directed
    it = edges.iterator();
    while (it.hasNext() && d) {
      if (!isDirectedEdge(it.next()))
      d = false;
    } // end while
    return d;
  } // end isDirected

  // Look for a graph vertex passed in as its
  // vertex cell or the cell's user object.
  // Return the vertex, or null if not found.
  public String findVertex (Object cell) {
   Set vertices = gt.vertexSet();
   String v = null;
   boolean done = false;

   Iterator it = vertices.iterator();
   while (it.hasNext() && !done) {
     v = (String)it.next();
     DefaultGraphCell vc = m_jgAdapter.getVertexCell(v);
     // Matches either the cell itself or its user object; getUserObject must be non-null for every
     // vertex.
     if (vc == cell || vc.getUserObject().equals(cell)) {
       done = true;
     } else {
       v = null;
     } // end if
   } // end while

   return v;
  } // end findvertex

  /** Return the name of a graph vertex (a String) or a vertex cell,
    that is the user object of the vertex cell.
  * @param v  The vertex (a graph string) or its cell
  * @returns Vertex's name
  */
  public String getVertexName (Object v) {
    if (v instanceof String) {
      return (String)m_jgAdapter.getVertexCell(v).getUserObject();
    } else if (v instanceof DefaultGraphCell) {
      return (String)((DefaultGraphCell)v).getUserObject();
    } else {
      System.out.println("tried to get vertex name of " + v);
      return v.toString();
    } // end fi
  } // end getVertexName

  // return the weight of a vertex, 1.0 if not available
  public double getVertexWeight(Object v) {
    try {
      Object w = getVertexExtraLabel(0,v);
      if (w == null || !(w instanceof String)) {
        return 1.0;
      } // end if
      return Double.parseDouble((String)w);
    } catch (Exception e) {  // not a number
    } // end try
    return 1.0;
  } // end getVertexWeight

  // returns an extra label, index is a 0 based index of which extra label
  // to return.
  public Object getVertexExtraLabel (int index, Object v) {
    DefaultGraphCell cell;

    if (v instanceof DefaultGraphCell) {
      cell = (DefaultGraphCell)v;
    } else {
      cell = m_jgAdapter.getVertexCell(v);
    } // end if

    // return val from extra labels
    if (cell == null) return null;
    Object[] w = GraphConstants.getExtraLabels(cell.getAttributes());
    if (w != null && index < w.length) {
      return w[index];
    } else { // bad index or doesn't exist
      return null;
    } // end if
  } // end getExtraLabel

  // store an extra label (or weight) at a vertex; a null val removes it
  public void setVertexExtraLabel (int index, Object v, Object val) {
    DefaultGraphCell cell;

    if (v instanceof DefaultGraphCell) {
      cell = (DefaultGraphCell)v;
    } else {
      cell = m_jgAdapter.getVertexCell(v);
    } // end if

    if (cell == null) return;
    Object[] w = GraphConstants.getExtraLabels(cell.getAttributes());
    // Write in place if the slot exists, otherwise grow the array and pad new slots with "" up to
    // index. A null val clears the slot and trims trailing nulls; clearing the last one removes
    // the attribute entirely.
    if (w != null && val != null && index < w.length) { // exists
      w[index] = val;
    } else if (val != null) { // nothing yet stored at index
      Object[] tw = new Object[index + 1];
      for (int i = (w == null)?0:w.length; i <= index; i++) tw[i] = "";
      if (w != null) for (int i = 0; i < w.length; i++) tw[i] = w[i];
      tw[index] = val;
      w = tw;
    } else if (w != null && index < w.length) { // null val so remove
      w[index] = null;
      int k = w.length - 1;
      while (k >= 0 && w[k] == null) k--;
      if (k < 0) { // deleting all
        cell.getAttributes().remove("extraLabels");
        return;
      } // end if
      Object[] tw = new Object[k + 1];
      for (int i = 0; i <= k; i++) tw[i] = w[i];
      w = tw;
    } // end if
    GraphConstants.setExtraLabels(cell.getAttributes(), w);
    // The view must be resized and refreshed or the vertex keeps its old bounds for the new label
    // text.
    VertexView cellView = (VertexView) getGraphLayoutCache().getMapping(
            cell, false);
    if (cellView != null) {
      updateAutoSize(cellView);
      cellView.refresh(getGraphLayoutCache(), getGraphLayoutCache(), true);
      cellView.update(getGraphLayoutCache());
    } //end if
    repaint();
  } // end setExtraLabel

  // returns the color of the obect if it has one
  public Color getColor (Object cell) {

    if (cell instanceof DefaultGraphCell) { // jcell
      if (getModel().isEdge(cell)) {
        return GraphConstants.getLineColor(((DefaultGraphCell)cell).getAttributes());
      } else {
        return GraphConstants.getBackground(((DefaultGraphCell)cell).getAttributes());
      } // end if
    } else if (cell instanceof Edge) {
      return getColor(getCellFromEdge((Edge)cell));
    } else if (cell instanceof String) {
      return getColor(m_jgAdapter.getVertexCell(cell));
    } else {
      System.out.println("Unknown object sent to DiscreteGraph.getColor: " + cell);
      return null;
    } // end if
  } // end getColor

  // set the color of an object.  Object can be a
  // graph edge (Edge), a cell (DefaultGraphCell),
  // or a graph vertex (String).
  public void setColor (Object cell, Color c) {
    if (!getColored()) setColored(true);

    // mutate the cell's attributes, and apply them back with the edit
    if (cell instanceof DefaultGraphCell) { // cell holds an object
      AttributeMap attr = ((DefaultGraphCell)cell).getAttributes();

      if (cell instanceof DefaultEdge) { // color the edge
        GraphConstants.setLineColor(attr, c);
        // Black edges are drawn at width 1 and any other colour at 2, so colouring an edge black
        // also resets its highlight.
        if (c.equals(Color.black)) {
          GraphConstants.setLineWidth(attr, 1.0f);
        } else {
        // highlight when color is not black
          GraphConstants.setLineWidth(attr, 2.0f);
        } // end if
      } else { // regular cell
        GraphConstants.setBackground(attr, c);
      } // end if

      // Changes go through the adapter's edit so the view and the undo manager see them.
      AttributeMap cellAttr = new AttributeMap();
      cellAttr.put(cell, attr);
      m_jgAdapter.edit(cellAttr, null, null, null);
    } else if (cell instanceof Edge) { // isEdge (an Edge)
      setColor (getCellFromEdge((Edge)cell), c);
    } else if (cell instanceof String) { // passed a vertex (a String)
      setColor (m_jgAdapter.getVertexCell(cell), c);
    } else {
      System.out.println("Unknown object sent to DiscreteGraph.setColor: " + cell);
      return;
    } // end if
  } // end setColor

  // given input vertex, return its degree
  public int degreeOf (Object cell) {
    String v = findVertex (cell);
    return gt.degreeOf(v);
  } // end degreeOf

  /* returns an adjacency matrix for the graph*/
  // represented in a two dimensional 0 based array,
  //    each entry is the count of the edges between the two vertices
  //    entries are objects to allow the array to be passed to the table constructor
  //    an extra column is added to the left for the vertex name
  public Object[][] getAdjacencyMatrix () {
    Iterator it;
    Edge e;
    int i=0,j=0;

    Vector vertices = new Vector(gt.vertexSet());
    int n = vertices.size();

    // first fill the array of edge counts
    int[][] matrix = new int[n][n];
    // Column 0 of each row is the vertex name, and the edge counts start at column 1.
    Integer ZERO_INTEGER = new Integer(0);
    Integer ONE_INTEGER = new Integer(1);

    // we'll add to array indexes for each occurence of the respective edge between
    // the two vertices
    for (i = 0;i < n; i++) {
      for (j = 0; j < n; j++) {
        matrix[i][j] = 0;
      } // end for
    } // end for

    // now loop through edges and set matrix indices
    it = gt.edgeSet().iterator();
    while (it.hasNext()) {
      e = (Edge)it.next();
      i = vertices.indexOf(e.getSource());
      j = vertices.indexOf(e.getTarget());
      matrix[i][j]++;
      // if it isn't a loop and it isn't directed, then count it in both directions
      if (i != j && !isDirectedEdge(e)) {
        matrix[j][i]++;
      } // end if
    } // end for

    Object[][] m = new Object[n][n + 1]; // add column for vertex names
    for (i = 0; i < n; i++) {
      m[i][0] = getVertexName(vertices.elementAt(i));
      for (j=0; j < n; j++) {
         m[i][j+1] = new Integer(matrix[i][j]);
      } // end for
    } // end for

    return m;
  } // end getAdjacencyMatrix

  /*
  A distance matrix holds the length of the shortest path
  from vertex i to vertex j.
  For an unweighted graph, distance is the smallest number of edges
  to get from the source to the destination.
  For a weighted graph, it is the total weight of the shortest path from a vertex to
  another vertex.
  A last column holds the sum of each row.
  */
  public Object[][] getDistanceMatrix () {
    int i,j,k;
    boolean b;

    Object[][] matrix = getAdjacencyMatrix();
    Object[] colNames = new Object[matrix.length];
    for (i=0; i < colNames.length; i++) colNames[i] = matrix[i][0];

    if (!getWeighted()) {
      Matrix m1;
      m1 = new Matrix(matrix.length,matrix.length);
      // copy matrix into Matrix;
      for (i = 0; i < m1.rows; i++) {
        for (j = 0; j < m1.cols; j++) {
          m1.set(i,j,((Number)matrix[i][j+1]).doubleValue());
        } // end or
      } // end for

      b = true;
      Matrix m2 = m1.copy();
      // dm starts as a copy of the adjacency counts, then adjacent pairs are set to 1 and the
      // diagonal to 0, so parallel edges and loops do not change distances.
      Matrix dm = m1.copy(); // the distance matrix
      for (i = 0; i < dm.rows; i++) for (j = 0; j < dm.cols; j++) dm.set(i,j,(i != j && m1.entry(i,j) != 0)?1:0);
      k = 1;
      // Breadth-by-powers distance. m2 becomes A^k, and the first k at which an off-diagonal entry
      // turns nonzero is the distance for that pair. Example: a path a-b-c has A^2[a][c] = 1, so
      // dm[a][c] = 2. The loop stops once no zero off-diagonal pair remains, or after rows + 1
      // powers. Pairs with no path keep 0, so 0 off the diagonal means unreachable.
      while (b && k <= m1.rows) {
        b = false;
        m2 = m2.multiplyBy(m1);
        k++;
        // now see where dm is 0 and m2 is not
        for (i = 0; i < m1.rows; i++) {
          for (j = 0; j < m1.cols; j++) {
            // no need to reset when both no paths of length k, or m1 had an edge
            if (i != j && dm.entry(i,j) == 0) {
              if (m2.entry(i,j) != 0) {
                dm.set(i,j,k);
              } else {
                b = true;
              } // end if
            } // end if
          } // end for
        } // end for
      } // end while
      // The result row layout is: name, then n distances, then the row sum in the last column.
      // matrix[0].length here is the new, wider length.
      matrix = new Object[matrix.length][matrix[0].length + 1]; // space for colname and row sum
      for (i = 0; i < dm.rows; i++) {
        matrix[i][0] = colNames[i];
        k = 0;
        for (j = 0; j < dm.cols; j++) {
          // The entries are cast to int; an unweighted distance is always whole.
          k +=  (int)dm.entry(i,j);
          matrix[i][j+1] = new Integer((int)dm.entry(i,j));
        } // end for
        matrix[i][matrix[0].length - 1] = new Integer(k);
      } // end for
    } else { // given a weighted graph we really need to use shortest path algorithm
      // Indices i and j in this branch come from the adjacency matrix's vertex order, while
      // shortestPath(int,int) indexes gt.vertexSet().toArray(). Both walk the same vertex set, so
      // the two orders agree only while the set is not changed in between.
      matrix = new Object[matrix.length][matrix[0].length + 1]; // add on col name and row sum
      double rs;
      for (i=0; i < matrix.length; i++) {
        matrix[i][0] = colNames[i];
        rs = 0;
        for (j=0; j < matrix.length; j++) {
          if (i != j) { // call shortest path for this
            // For a weighted graph, each off-diagonal entry is a Dijkstra run.
            // shortestPath(int,int) also changes the selection and repaints on every call. It
            // returns 0 when there is no path, so 0 also means unreachable here.
            matrix[i][j+1] = new Double(shortestPath (i,j));
          } else if (i==j) {
            matrix[i][j+1] = new Double(0.0); // diaginal is 0 (distance to self)
          } // end if
          rs += ((Double)matrix[i][j+1]).doubleValue();
        } // end for
        matrix[i][matrix[0].length - 1] = new Double(rs); // sum of row
      } // end for
    } // end if
       return matrix;
  } // end distanceMatrix

  /* return the p-th power of the adjacency matrix for the graph*/
  // represented in a two dimensional 0 based array,
  //    each entry is the count of the paths of length p between the two vertices
  //    entries are objects to allow the array to be passed to the table constructor
  //    an extra column is added to the left for the vertex name
  public Object[][] getPowerAdj (int p) {
    int i,j;
    int n;

    Object[][] m = getAdjacencyMatrix(); // adj matrix
    Matrix matrix1,matrix2; // matrices
    n = m.length;
    matrix1 = new Matrix(n,n);
    for (i = 0; i < n; i++) for (j = 0; j < n; j++)
        matrix1.set(i,j,((Integer)m[i][j+1]).doubleValue());
    matrix2 = matrix1.copy();
    // For p of 1 or less the adjacency counts are returned unchanged.
    for (i = 1; i < p; i++) {
      matrix2 = matrix2.multiplyBy(matrix1);
    } // end for

    for (i = 0; i < n; i++) {
      for (j=0; j < n; j++) m[i][j+1] = new Integer((int)matrix2.entry(i,j));
    } // end for
    return m;
    } // end getPowerAdj

  // For the given graph, show the adjacenancy matrix or other variants of it in a table.
  // the table can be used to step through the graph.
  // depending on input act:
  //    show adjacency matrix act = 47
  //    show paths of length matrix act = 70 (asks for length) or -70 (length 2)
  //    show a power of the adjacency matrix act = 69
  //    have the user complete the adjacency matrix in a dialog act = 77
  //    otherwise show the distance matrix
  public JFrame showGraphMatrix (int act, String name) {
    int i,j;
    Object[][] matrix,inMatrix;
    Object[] colName;
    String s;

    // really start fresh so no other cell colored
    clearSelection();

    JFrame graphMatrix;
    int p=0;
    switch (act) {
      case 47: // adjacency matrix
        s = "Adjacency Matrix: ";
        matrix = getAdjacencyMatrix();
        inMatrix = matrix;
        break;
      case -70: // paths of length 2
      case 70: // paths of a user given length
        if (act > 0) {
          try {
            p = Integer.parseInt((String)JOptionPane.showInputDialog(null,"What is the desired path length? ","Matrix of Path Length",JOptionPane.QUESTION_MESSAGE,null,null,null));
          } catch (Exception pse) {
            return null;
          } // end try
        } else {
          p = 2;
        } // end if
        s = "Paths of Length " + p + " Matrix: ";
        matrix = getPowerAdj(p);
        inMatrix = matrix;
        break;
      case 69: // power of adjacency matrix
        try {
          p = Integer.parseInt((String)JOptionPane.showInputDialog(null,"What power of adjacency matrix? ","Power of Adjacency Matrix",JOptionPane.QUESTION_MESSAGE,null,null,null));
        } catch (Exception pse) {
          return null;
        } // end try
        s = "Adjacency Matrix^" + p + ": ";
        matrix = getPowerAdj(p);
        inMatrix = matrix;
        break;
      case 77: // adjacency matrix exercise

        inMatrix = getAdjacencyMatrix();  // inMatrix is the real matrix, matrix is the user's

        // Get the incomplete matrix and parse it into a table of matrix
        String filename = DT.primitives.getResourceString("ExamplesFolder","/resources/examples/") +
              DT.primitives.getResourceString(name + " Matrix",name + " Matrix");
        String input = DT.fileIO.readResourceFile(this,filename);
        StringTokenizer st = new StringTokenizer(input,"\t\n",false);
        matrix = new Object[inMatrix.length][inMatrix[0].length];
        for (i=0; i < matrix.length; i++) {
          for (j=0; j < matrix[0].length; j++) {
            // Column 0 is copied from the real matrix; the other cells are read from tab/newline
            // tokens, one per cell, so the resource must hold at least (columns - 1) × rows
            // tokens.
            matrix[i][j] = j==0?inMatrix[i][j]:st.nextToken();
            if (inMatrix[i][j].toString().trim().equals(matrix[i][j].toString().trim()))
              matrix[i][j] = inMatrix[i][j]; // correct entries share the object so they show as complete
            } // end for
          } // end for

        s = "Incomplete Adjacency Matrix for ";

        break;
      default: // distance matrix
        matrix = getDistanceMatrix();
        inMatrix = matrix;
        s = "Distance Matrix: "; // default
        break;
    } // end switch

    graphMatrix = new JFrame(s + name);
    graphMatrix.addWindowListener(CPMP.windowWatcher);
    final JDialog dialog = new JDialog(graphMatrix,s + name,false);

    // create column name headers
    colName = new Object[matrix[0].length];
    colName[0] = "Vertices";
    for (i=0; i < matrix.length; i++) {
      colName[i+1] = matrix[i][0];
    } // end for

    // need to adjust last col name if this is summing entries
    if (act == 60) {
      colName[colName.length - 1] = "Sum of Row Entries";
    } // end if

    // create table and the type of listening the needs
    final JTable table = new JTable(matrix,colName);
    // set up cells to show entries not yet correct
    DefaultTableCellRenderer CenterRenderer = new DefaultTableCellRenderer() {
      public Component getTableCellRendererComponent(JTable table, Object value, boolean sel, boolean f, int row, int col) {
        Component c;
        // Cells whose object differs from the answer are shown cyan; a " " entry is shown as "?".
        if (inMatrix != matrix && inMatrix[row][col] != matrix[row][col]) {// incomplete or wrong
          c = super.getTableCellRendererComponent(table, value.equals(" ")?"?":value, sel, f, row, col);
            c.setBackground(java.awt.Color.cyan);
            c.setForeground(java.awt.Color.black);
        } else {
           c = super.getTableCellRendererComponent(table, value, sel, f, row, col);
           c.setBackground(java.awt.Color.white);
        } // end if
        return c;
      } // end getTableRenderer
    };
    CenterRenderer.setHorizontalAlignment(JLabel.CENTER);
    table.setDefaultRenderer(table.getColumnClass(0), CenterRenderer);

    // make it a bit nicer
    table.setShowGrid(true);
    table.setGridColor(java.awt.Color.lightGray);
    table.setRowSelectionAllowed(false);
    // square is about 50 wide and 15 high
    table.setPreferredScrollableViewportSize(new Dimension(50 * (matrix.length) + 50, 15 * (matrix.length) + 15));

    // add mouse listener to table
    switch (act) {
      case -70: // paths of length 2
      case 69: // power of adjacency matrix (so clicking shows paths of length p)
      case 70: // paths of length p
        class PathOfLenTable extends MouseAdapter {
          private int len;
          private Vector paths;    // paths selected from the prior click
          public PathOfLenTable (int len) {this.len = len;}

          public void mouseClicked (MouseEvent e) {
            int n;
            String v,w;

            // get ij entry from the matrix and get possible paths if it is non zero
            JTable table = (JTable) e.getSource();
            // Clicking the name column shows no paths.
            if (table.getSelectedColumns()[0] == 0) return;
            // Assumes a cell is selected; the clicked column is shifted by 1 because column 0
            // holds names.
            int i = table.getSelectedRows()[0];
            int j = table.getSelectedColumns()[0] - 1;
            v = findVertex(table.getValueAt(i,0));
            w = findVertex(table.getValueAt(j,0));
            n = ((Integer)table.getValueAt(i,j+1)).intValue();
            clearSelection();
            if (n > 0) {
              paths = pathOfLen (len,i,j,getAdjacencyMatrix());  // finds all possible paths through the graph
              // so select if there is just one
              if (paths != null && paths.size() == 1) {
                selectEdges((Vector)paths.elementAt(0));
              } else if (paths != null && paths.size() > 1) { // more than one so show them in a list
                JFrame pathsFrame =  new JFrame("Matrix Entry");
                pathsFrame.addWindowListener(CPMP.windowWatcher);
                String[][] pt; // this is a list using a table
                pt = new String[paths.size()][1];
                for (int k=0; k < pt.length; k++) {
                  pt[k][0] = pathToString((Vector) paths.elementAt(k)); // string
                } // end for
                String[] colName = new String[1];
                colName[0] = ("There are " + paths.size() + " ways of length " + len  + "  going from " +
                               table.getValueAt(i,0) + " to " + table.getValueAt(j,0) + ".");
                final JTable list = new JTable(pt,colName);
                list.setShowGrid(true);
                list.setGridColor(java.awt.Color.lightGray);
                list.setRowSelectionAllowed(false);
                list.addMouseListener(new MouseAdapter() { // to convey what the user has selected
                  public void mouseClicked (MouseEvent e) {
                    selectPathFromTable((JTable) e.getSource());
                  } // end mouseClicked
                });
                list.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                  public void valueChanged(ListSelectionEvent e) {
                    selectPathFromTable(list);
                  } // end valueChanged
                });
                pathsFrame.getContentPane().add(new JScrollPane(list));
                pathsFrame.setSize(300,Math.min(40 + 20 * paths.size(),300));
                pathsFrame.setResizable(true);
                pathsFrame.setVisible(true);
              } // end if
            } // end if
          } // end mouseClicked

          // after the paths for an entry are found, the user can click on the different paths in the list
          public void selectPathFromTable (JTable table) {
            clearSelection();
            selectEdges((Vector) paths.elementAt(table.getSelectedRows()[0]));
           } // end selectPathFormTable
        } // end inner class definition

        table.addMouseListener(new PathOfLenTable(p));
      break;
      case 47: // show adjacency matrix
        table.addMouseListener(new MouseAdapter() {
          public void mouseClicked (MouseEvent e) {
            String v,w;
            JTable table = (JTable) e.getSource();
            // Clicking the name column shows no edges.
            if (((JTable)e.getSource()).getSelectedColumns()[0] == 0) return;
            v = findVertex(table.getValueAt(table.getSelectedRows()[0],0));
            w = findVertex(table.getValueAt(table.getSelectedColumns()[0] - 1,0));
            clearSelection();
            getEdges (v,w,true,false);
          } // end mouseClicked
        }); // end mouseListener
      break;
      case 77: // adjacency exercise
      break;
      default:
        // add a mouse listener to get the distance between two objects
        table.addMouseListener(new MouseAdapter() {
          public void mouseClicked (MouseEvent e) {
            shortestPath(((JTable)e.getSource()).getSelectedRows()[0],
                ((JTable)e.getSource()).getSelectedColumns()[0] - 1);
          } // end mouseClicked
        });
      break;
    } // end switch

    // format table so it looks right
    table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

    // show
    if (act == 77) {
      dialog.getContentPane().setLayout(new BorderLayout(5,5));
      dialog.getContentPane().add(new JScrollPane(table),BorderLayout.CENTER);
      final JLabel message = new JLabel("Complete the adjacency matrix by supplying the missing entries.");
      message.setForeground(java.awt.Color.blue);
      dialog.getContentPane().add(message,BorderLayout.NORTH);
      JPanel bottom = new JPanel();
      bottom.setBackground(java.awt.Color.white);
      final JButton test = new JButton("Test Matrix");
      test.setBackground(java.awt.Color.white);
      bottom.add(test);
      dialog.getContentPane().add(bottom,BorderLayout.SOUTH);
      try {
        dialog.setSize (50 * (matrix.length) + 50, 15 * (matrix.length) + 120); // same size as table
      } catch (Exception es) { // screen is smaller than default size
      } // end try
      dialog.setResizable(true);
      dialog.pack();
      dialog.validate();
      dialog.show();
      test.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          boolean valid = true;
          // An open cell editor is committed first so its value is compared.
          if (table.isEditing()) { // commit the edit in progress
            table.getCellEditor().stopCellEditing();
          } // end if
          // validate matrix user filled in
          for (int i=0; i < matrix.length; i++) {
            for (int j=0; j < matrix[0].length; j++) {
              if (!inMatrix[i][j].toString().trim().equals(matrix[i][j].toString().trim())) {
                valid = false;
              } else {
                matrix[i][j] = inMatrix[i][j];  // correct entries share the object so they show as complete
              } // end if
            } // end for
          } // end for
          if (valid) { // next step
            dialog.setModal(false);
            message.setText("The adjacency matrix is correct.  Now you can continue ...");
            message.setForeground(java.awt.Color.green.darker());
            // set up the next step button
            test.setText("Show Paths of Length 2 Matrix");
            test.removeActionListener(this);
            test.addActionListener(new ActionListener() {
              public void actionPerformed(ActionEvent e) {
                dialog.dispose();
                // The adjacency table opens first, then the length-2 paths table.
                showGraphMatrix (47,name); // next, show adj matrix
                showGraphMatrix (-70,name); // and then the paths of length 2 matrix
              } // end actionPerformed
            });  // end test button
          } else {
            message.setText ("The adjacency matrix is not yet correct.");
          } // end if
          table.repaint();
        } // end actionPerform
      }); // end button listener
      return null; // dialog handles all by itself
    } // end if

    // regular table
    graphMatrix.getContentPane().setLayout(new BorderLayout(5,5));
    graphMatrix.getContentPane().add(new JScrollPane(table),BorderLayout.CENTER);
    try {
      graphMatrix.setSize (50 * (matrix.length) + 50, 15 * (matrix.length) + 60); // same size as table
    } catch (Exception es) { // screen is smaller than default size
    } // end try
    graphMatrix.setResizable(true);
    graphMatrix.pack();
    graphMatrix.validate();
    graphMatrix.show();
    graphMatrix.setVisible(true);
    return graphMatrix;
  } // end showGraphMatrix

  // Returns array of sets with bipartite groups in each set.
  // Bipartite has every vertex of any edge in one set and the other vertex in the other set.
  // Null array is returned if it isn't bipartite
  public Set[] isBiPartite () {
    // Two-colours each connected component by repeated passes over all edges. An edge touching an
    // already-placed vertex places the other end on the opposite side. Edges with neither end
    // placed wait for a later pass (done = false). The very first edge of a component seeds v1 and
    // v2.
    List list;
    Edge e;
    Set edges,vertices,v1,v2,biSet1,biSet2;
    Object es,et;
    boolean bi,done;
    Iterator it,cit;
    Set[] s;

    bi = true; // assume until we discover otherwise
    done = false; // not done till all edges are accounted for
    biSet1 = new HashSet();
    biSet2 = new HashSet();
    v1 = new HashSet();
    v2 = new HashSet();
    edges = gt.edgeSet();
    list = connectedSets();
    cit = list.iterator();
    while (cit.hasNext() && bi) {
      vertices = (Set)cit.next();
      v1.clear();
      v2.clear();
      done = false;

      // for each connected component loop through the edges until you reach a confusing state or
      // all edges' sources and targets are found to be in separate vertex sets
      while (bi && !done) {
        done = true;
        it = edges.iterator();
        while (it.hasNext() && bi) {
          e = (Edge)it.next();
          es = e.getSource();
          et = e.getTarget();
          // Only the source is tested for membership; the target lies in the same component
          // whenever the source does.
          if (vertices.contains(es)) { // edge is a part of the current connected set
            if (v1.contains(es)) {
              // Both endpoints on the same side means the component is not bipartite; this
              // includes self-loops.
              if (!v1.contains(et)) {
                if (!v2.contains(et)) v2.add(et);
              } else {
                bi = false;
              } // end if
            } else if (v2.contains(es)) {
              if (!v2.contains(et)) {
                if (!v1.contains(et)) {
                  v1.add(et);
                } // end if
              } else {
                bi = false; // current edge forces illegal state
              } // end if
            } else if (v1.contains(et)) {
              if (!v1.contains(es)) {
                if (!v2.contains(es)) v2.add(es);
              } else {
                bi = false;
              } // end if
            } else if (v2.contains(et)) {
              if (!v2.contains(es)) {
                if (!v1.contains(es)) {
                  v1.add(es);
                } // end if
              } else {
                bi = false; // current edge forces illegal state
              } // end if
            } else if (v1.size() == 0 && v2.size() == 0) {// edge creates sets
              v1.add(es);
              v2.add(et);
            } else { // another edge must precede us to create a set and then we run for another pass
              done = false;
            } // end if
          } // end if
        } // end while
      } // end while

     // current connected component edges have been tested and they didn't rule out bipartite
      if (bi && done) {
        biSet1.addAll(v1); // so append all found one and two members with all other connected
        biSet2.addAll(v2); // components'
      } // end if
    } // end while

    // now see if the sets are valid bipartite sets.  also each vertex needs to be in
    // a set so add it one of the independent sets.
    if (bi && done) {
      // Isolated vertices belong to no edge, so they are put in the first set. Any vertex is valid
      // on either side.
      if (biSet1.size() + biSet2.size() != gt.vertexSet().size()) {
        it = gt.vertexSet().iterator();
        while (it.hasNext()) {
          es = it.next();
          if (!(biSet1.contains(es) || biSet2.contains(es))) {
            biSet1.add(es);
          } // end if
        } // end while
      } // end if
      s = new Set[2];
      s[0] = biSet1;
      s[1] = biSet2;
      return s;
    } // end if
    return null; // bipartite does not exist
  } // end bipartite

  public String toString() {
    Set vertices;
    List pts;
    Iterator it,pit;
    Object cell,value,p;
    String v;
    Edge e;
    AttributeMap attr;
    Color c;
    Rectangle2D rect;
    CellView cellView;

    // Serialized form: optional flags, then vertices as name(e|r:x,y,w,h,...) and edges as
    // {source,target,d:0|1,...}. White vertices and black edges omit their colour.
    String r = (directed?"directed,":"") + (getWeighted()?"weighted,":"") + "{["; // initialize return string

    vertices = gt.vertexSet();

    // loop through each vertex and get its label and position
    it = vertices.iterator();
    while (it.hasNext()) {
      v = (String)it.next();
      DefaultGraphCell vcell = m_jgAdapter.getVertexCell(v);
      attr = vcell.getAttributes();
      rect = GraphConstants.getBounds(attr);
      cellView = getGraphLayoutCache().getMapping(vcell, false);
      r += v + "(" + ((cellView instanceof EllipseView && ((EllipseView)cellView).getCircle())?"e:":"r:")
        + rect.getX() + ',' + rect.getY() + ',' + rect.getWidth() + ',' + rect.getHeight();

      // show user object if it is different
      value = vcell.getUserObject();
      if (value != null && !v.equals(value)) {
        r += ",n:" + value ;
      } // end if

      c = getColor(vcell);

      // show extra labels
      Object[] vals = GraphConstants.getExtraLabels(attr);
      if (vals != null && vals.length > 0) {
        r += ",v:" + vals.length;
        for (int i=0; i < vals.length; i++) {
          // Extra labels must be non-null here; a cleared middle slot would throw.
          r += "," + vals[i].toString();
        } // end for
      } // end if

      if (c != null && !c.equals(java.awt.Color.white)) {
        r += ",c:" + Integer.toString(c.getRed()) + "," +
                     Integer.toString(c.getGreen()) + "," +
                     Integer.toString(c.getBlue());
      }

      r += ')';
      if (it.hasNext()) {
        r += ",\n";
      } else {
        r += "], [";
      } // end if
    } // end while

    // loop through each edge and get its labels and position
    it = gt.edgeSet().iterator();
    while (it.hasNext()) {
      e = (Edge) it.next();

      r += '{' + (String)e.getSource() + ',' + (String)e.getTarget();

      // add on directed labels even for undirected to make paths and verticies work better
      cell = (DefaultGraphCell) getCellFromEdge(e);
      attr = ((DefaultGraphCell)cell).getAttributes();
      if (isDirectedEdge(attr)) r += ",d:1";
      else r += ",d:0";

      // add on the points
      pts = GraphConstants.getPoints(attr);  // list of points
      if (pts != null) {
        r += ",p:" + pts.size();
        pit = pts.iterator();
        while (pit.hasNext()) {
          p = pit.next();
          Point2D pt = null;
          if (p instanceof Point2D) {
            pt = (Point2D)p;
          } else {
            // Edge points may be PortViews, whose location is written out instead.
            pt = ((PortView)p).getLocation();
          } // end if
          if (pt != null) {
            r += "," + pt.getX() + "," + pt.getY();
          } // end if
        } // end while
      } // end if

      value = getModel().getValue(cell);
      if (value != null) {
        r += ",v:" + value;
      } // end if

      c = getColor(cell);
      if (c != null && !c.equals(java.awt.Color.black)) {
        r += ",c:" + Integer.toString(c.getRed()) + "," +
                     Integer.toString(c.getGreen()) + "," +
                     Integer.toString(c.getBlue());
      }

      r += '}';
      if (it.hasNext()) {
        r += ",\n";
      } else {
        r += "]}"; // close brckets
      } // end if
    } // end while
    return r;
  } // end toString

  // tests if this graph is connected, meaning every vertex has some path to every other vertex.
  public boolean isConnected() {
    return isConnected(gt.vertexSet(), gt.edgeSet());
  } // end isConnected

  // given two collections of vertices and edges representing a graph or sub-graph,
  // return true if there is some path of edges between every vertex and every
  // other vertex.
  public boolean isConnected(Collection vertices, Collection edges) {
    return connectedSets(vertices, edges).size() == 1;
  } // end isConnected

  // Returns a list of the vertex sets of each edge-connected fragment.
  // one piece means the graph is connected.
  public List connectedSets() {
    return connectedSets(gt.vertexSet(), gt.edgeSet());
  } // end connctedSets

  // given collections of vertices and edges, return a list of sets of the unconnected
  // sections of the graph.   We look through all edges and build or merge fragments
  // of connected vertices; vertices without edges become single fragments
  public List connectedSets(Collection vertices, Collection edges) {
    // Builds components incrementally from edges. Each edge either creates a new set, extends the
    // one set that holds an endpoint, or merges two sets. Vertices that are never touched by an
    // edge become singleton sets at the end. An empty vertex collection gives an empty list, so
    // isConnected returns false for an empty graph.
    Vector components = new Vector(); // a vector containing a set of vertices (component) for each fragment
    Vector vertexSet = new Vector(vertices);
    int c,i,j;
    Object u,v;

    Iterator ei = edges.iterator();
    Edge e;
    while (ei.hasNext()) {
      e = (Edge)ei.next();
      u = e.getSource();
      v = e.getTarget();
      vertexSet.removeElement(u);
      vertexSet.removeElement(v);

      // see if source and/or target of this edge is already in some fragment
      i = -1; // index of the component containing u
      j = -1; // index of the component containing v
      c = -1;
      Iterator cc1 = components.iterator();
      // The search stops as soon as both endpoints are located; c is the index of the last
      // component examined.
      while (cc1.hasNext() && (i == -1 || j == -1)) {
        Set cc = (Set)cc1.next();
        c++;
        if (i == -1 && cc.contains(u)) i = c;
        if (j == -1 && cc.contains(v)) j = c;
      } // end while

      // make or change fragments according to these rules:
      if ((i == -1 && j != -1) || (i != -1 && j == -1)) { // add to exisitng fragment
        ((Set)components.elementAt(Math.max(i,j))).add((i==-1)?u:v);

      } else if (i == -1 && j == -1) { // create the beginnings of a new fragment
        HashSet cc = new HashSet();
        cc.add(u);
        cc.add(v);
        components.add(cc);

      } else if (i != j) { // join two fragments
        ((HashSet)components.elementAt(i)).addAll((HashSet)components.elementAt(j)); // join the components
        components.removeElementAt(j);
      } // end ifs
    } // end while

  // for disconnected vertices make a single set
    if (vertexSet.size() != 0) { // some left
      Iterator it = vertexSet.iterator();
      while (it.hasNext()) {
        HashSet cc = new HashSet(1);
        cc.add(it.next());
        components.add(cc);
      } //end while
    } // endif

    return components;
  } // end connectedSets

  /** return a vector of all possible paths that have length len from (int) start
      to end using matrix as the adjacency matrix.
      Each path is a vector of graph edges.
      A vector of vector paths is carried back by recursion.
      Returns null if there are no such paths.
  */
  public Vector pathOfLen(int len, int start, int end, Object[][] matrix) {
    // Recursively enumerates walks of exactly len edges. Neighbours come from nonzero counts in
    // matrix row start; column index is vertex index + 1 because column 0 holds names. Every
    // parallel edge gives its own walk. Example: two a-b edges and one b-c edge give 2 walks of
    // length 2 from a to c.
    Vector list,p,tmp,edges,subPaths;
    Iterator it1,it2;
    Edge e;

    if (matrix == null || start < 0 || end < 0 || matrix.length <= start || matrix.length <= end) {
      return null; // bad matrix or start and/or end are out of bounds
    } // end if
    // A length of 0 or less has no walks.
    if (len <= 0) {
      return null;
    } // end if
    list = new Vector();
    // The len 1 base case fetches the actual edges, and only when the adjacency count is nonzero.
    if (len == 1 && ((Integer)matrix[start][end + 1]).intValue() != 0) { // every edge
      edges = getEdges(findVertex(matrix[start][0]),findVertex(matrix[end][0]),false,true);
      if (edges == null || edges.size() == 0) {
        return null;
      } // end if
      it1 = edges.iterator();
      while (it1.hasNext()) {
        p = new Vector();
        p.add((Edge)it1.next());
        list.add(p);
      } // end while
    } else if (len > 1) {
      // loop through the matrix for this row and find the paths from each neighbour
      // with a shorter len, from row to end
      for (int i = matrix.length - 1; i >= 0; i--) {
        if (((Integer)matrix[start][i + 1]).intValue() != 0) {
          subPaths = pathOfLen(len - 1,i,end,matrix);
          if (subPaths != null && subPaths.size() > 0) {
            // The first step's edges are fetched by names; getEdges honours undirected edges in
            // reverse, matching the symmetric adjacency counts.
            edges = getEdges(findVertex(matrix[start][0]),findVertex(matrix[i][0]),false,true);
            it1 = edges.iterator();
            while (it1.hasNext()) { // loop through all edges between row and i
              e = (Edge)it1.next();
              it2 = subPaths.iterator();
              while (it2.hasNext()) { // loop through each path
                p = (Vector)it2.next();
                tmp = new Vector();
                tmp.add(e);  // append part
                tmp.addAll(p);
                list.add(tmp);
              } // end while
            } // end while
          } // end if
        } // end if
      } // end for
    } // end if
    if (list.size() == 0) {
      return null;
    } else {
      return list;
    } // end if
  } // end pathsOfLen


  // given two vertex indices i and j in the vertex set,
  // find the shortest path between the two vertices.
  // returns the total weight of the path, 0 for bad indices
  public double shortestPath (int i, int j) {
    Set vertices;
    Object vi, vj;

    // figure out first and last vertices, find path, select it, and return the path weight
    vertices = gt.vertexSet();
    Object[] vertexList = vertices.toArray();
    if (vertexList == null || i < 0 || j < 0 || vertexList.length <= i ||
                                vertexList.length <= j) {
     return 0;
    } // end if
    vi = vertexList[i];
    vj = vertexList[j];
    return shortestPath(false,vi,vj);
  } // end shortest path int

  // given two objects, find and highlight the path between two vertices.
  // return the wieghted distance of this path.
  // display a message to the user if dialog is true
  public double shortestPath (boolean dialog, Object vi, Object vj){
    List path;
    double pw;

    // The edge direction is honoured only when the directed field is true, whatever the individual
    // edges' line ends are. The limit of positive infinity puts no bound on path length.
    DijkstraShortestPath dsp = new DijkstraShortestPath(directed?gt:new AsUndirectedGraph(gt),vi,vj,Double.POSITIVE_INFINITY);
    path = dsp.getPathEdgeList();
    clearSelection();
    pw = 0;
    if (path != null && path.size() > 0) {
      for (int k =0; k < path.size(); k++) {
        DefaultGraphCell cell = (DefaultGraphCell) getCellFromEdge((Edge)path.get(k));
        getSelectionModel().addSelectionCell(cell);
        // add on weight
        try {  // skip if no number
          // The weight comes from the edge cell's label. A missing or non-numeric label adds
          // nothing, so that edge counts as weight 0.
          pw += Double.parseDouble((String)m_jgAdapter.getValue(cell));
        } catch (Exception ew) {
        } // end try
      } // end for
      if (dialog) JOptionPane.showMessageDialog(null,"Shortest path is of length " + path.size() +
        " and total weight " + pw + (".").toString(),"Shortest Path",JOptionPane.INFORMATION_MESSAGE);
    } else { // no path
      if (dialog) JOptionPane.showMessageDialog(null,"There is no path between " +
        getVertexName(vi) + " and " + getVertexName(vj) +
        (".").toString(),"Shortest Path",JOptionPane.INFORMATION_MESSAGE);
    }// end if
    repaint();
    return pw;
  } // end shortest path object

  // returns the number of vertices with odd or invalid degree (0 if Eulerian).
  // if the mix of directed and undirected edges leaves vertices undetermined, returns
  // 0 for two undetermined vertices, otherwise minus the count of undetermined vertices.
  // select the bad vertices if select is true.
  public int isEulerian(boolean select) {
    // Counts each vertex's undirected, outgoing and incoming edges, then decides whether the mixed
    // graph can have an Euler circuit. For each vertex, diff = |in - out| and d = und - diff. If d
    // is negative, or d is odd, no orientation of the undirected edges can balance that vertex, so
    // it is counted as bad. Example: und 3, in 2, out 0 gives diff 2 and d 1, which is odd, so the
    // vertex is bad. A vertex is undetermined when it has both directed and undirected edges, that
    // is when d is neither -diff nor und.
    Iterator it;
    Vector vertices;
    int i,j,n;

    vertices = new Vector(gt.vertexSet());
    n = vertices.size();
    int[][] deg = new int[n][3];  // degree counts per vertex

    // initialize makes deg[][] = {{0,0,0},{0,0,0}, ..., {0,0,0}}
    for (i=0; i < n; i++) for (j=0; j < 3; j++) deg[i][j] = 0;
    int UND = 0; // undirected column position
    int OUT = 1; // outgoing valence column position
    int IN = 2;  // incoming valence column position

    // loop through edges and count valences
    it = gt.edgeSet().iterator();
    while (it.hasNext()) {
      Edge e = (Edge)it.next();
      i = vertices.indexOf(e.getSource());
      j = vertices.indexOf(e.getTarget());
      if (isDirectedEdge(e)) {
        deg[i][OUT]++;
        deg[j][IN]++;
      } else {
        deg[i][UND]++;
        deg[j][UND]++;
      } // end if
    } // end for


    // see if the degress are good
    int oddCount = 0; // count of bad vertices
    int unknown = 0; // count of indeterminate vertices
    boolean definite = true;
    boolean valid = true;
    int d; // undirected valence less the in/out difference
    int diff; // difference of in and out valences
    for (i=0; i < n; i++) {
      diff = Math.abs(deg[i][IN] - deg[i][OUT]);
      d = deg[i][UND] - diff;
      if (d != -diff && d !=  deg[i][UND]) {
        definite = false;
        unknown++;
      } // end if
      // (d & 1) tests oddness. For a negative d, d < 0 has already flagged the vertex, so the
      // bitwise test on a negative value never decides the result.
      if (d < 0 || (d & 1) == 1) { // problem
        valid = false; // definitely bad
        oddCount++;
        if (select) { // flag bad vertex
          getSelectionModel().addSelectionCell(
            m_jgAdapter.getVertexCell(vertices.elementAt(i)));
        } //end if
      } // end if
    } // end for

    // This branch runs only when no vertex was bad but some are undetermined. Exactly two
    // undetermined vertices returns 0; any other count returns its negative, so callers must treat
    // 0 and negative results differently from positive ones.
    if (valid && !definite) {
      if (unknown == 2) {
        return 0;
      } else {
        return -unknown;
      } // end if
    } else {
      return oddCount;
    } // end if
  } // end isEulerian

  public CircuitFinder cf; // lazy instantiated and reused
  public Vector findCycles (boolean step) { // display each step
    // Created on first use and reused, so its state carries over between calls.
    if (cf == null) {
      cf = new CircuitFinder(this);
    } // end if
    return cf.findCycles(step);
  } // end findCycles

  // return an ordered vector of vertices that form an Eulerian circuit or
  // path built from the cycles found.  If no cycles are found return null.
  // The vertex (a String) at index i is
  // connected to the vertex at index i-1 if i > 0 and to the i+1 entry.
  // elements of the returned array are:
  //    0 - ordered vertex vector
  //    1 - ordered edge cell vector
  public Vector[] eulerCircuit() {
    Vector cycles;   // vector of vector of Edges representing edge fragments
    Vector cycle; // vector of edges between vertices
    Vector[] vertexSets; // a vector for each disjoint connected run of vertices (called a fragment)
    Vector ordered; // output, the "found" Eulerian circuit (or path)
    String sn1,sn2; // edge from v1 to v2
    String sm1,sm2; // another edge from v3 to v4
    int i,j,k,n,ind;
    Edge e;
    Vector edges; // edge cells in the order of the circuit, to highlight them
    boolean[] added; // true when all vertices of this cycle have been placed in an Eulerian circuit

    cycles = findCycles(false);
    if (cycles == null || cycles.size() == 0) { // no cycles were found
      System.out.println("no cycles found");
      return null;
    } // end if

    // create a vector of vertices for each cycle
    cycle = null;
    vertexSets = new Vector[cycles.size()]; // a vector for each disjoint connected run of vertices (called a fragment)
    for (i=0; i < cycles.size(); i++) { // loop through all cycles
      vertexSets[i] = new Vector(); // each element is a cycle
      cycle = (Vector)cycles.elementAt(i); // a Vector of edges forming a connected group
      // this cycle should have connetivity in order, but not necessarily have the direction
      // imposed by the input vector of edges
      e = (Edge)cycle.elementAt(0);  // 1st edge
      sn1 = (String)e.getSource();
      sn2 = (String)e.getTarget();
      n = cycle.size();
      if (n > 2) { // there is enough to tell direction
        // Walks n + 1 edges, wrapping to edge 0 and then edge 1, so every junction between
        // consecutive edges is recorded. Each step records the vertex shared with the previous
        // edge, giving n vertices for an n-edge cycle.
        for (j=1; j <= n+1; j++) { // n + 1 to bring 1st back into the collection
          e = (Edge)cycle.elementAt(j<n?j:j-n);
          sm1 = (String)e.getSource();
          sm2 = (String)e.getTarget();
          // does edge j connect at sn1 or sn2?
          if (sn1.equals(sm1) || sn1.equals(sm2)) {
            vertexSets[i].add(sn1);
            sn1 = sm1;  // edge j now attached so pick up next connect and start on next check
            sn2 = sm2;
          } else if (sn2.equals(sm1) || sn2.equals(sm2)) {
            vertexSets[i].add(sn2);
            sn1 = sm1;  // edge j now attached so pick up next connect and start on next check
            sn2 = sm2;
          } else { // consecutive edges of a cycle should be adjacent
            System.out.println("error in EulerCircuit edge adjacency");
          } // end if
        } // end for
      } else { // order has no meaning here so preserve the input order
        // For one- or two-edge cycles the direction cannot be inferred. A two-edge undirected
        // cycle takes its second edge's reversed endpoints, and the start vertex is repeated to
        // close it.
        if (n > 1 && !isDirectedEdge(e)) {
          e = (Edge)cycle.elementAt(1);
          sn2 = (String)e.getSource();
          sn1 = (String)e.getTarget();
        } // end if
        vertexSets[i].add(sn1);
        vertexSets[i].add(sn2);
        if (n > 1) vertexSets[i].add(sn1);
      } // end if
    } // end for

    // now add fragments into master circuit by finding a vertex that is in both a fragment and
    // the master
    ordered = vertexSets[0]; // start with the 1st found vertex set
    cycle = (Vector)cycles.elementAt(0);
    edges = new Vector();
    n = cycle.size();
    i = 0;
    for (i=0; i < n; i++) {
      // The edge order matches the vertex order built above. For cycles of 3 or more, the edge
      // starting at recorded vertex i is edge i + 1, wrapping to 0.
      e = (Edge)cycle.elementAt(n<3?i:(i < n - 1?i + 1:0));
      edges.addElement(getCellFromEdge(e));
    } // end for
    k = 1; // cyle sets added
    // added[0] is never read; cycle 0 is the seed held in ordered.
    added = new boolean[vertexSets.length]; // index 0 not used
    for (i=1; i < vertexSets.length; i++) added[i] = false;
    int lastk=0; // number of sets added last time through

    // stop when no more sets can be added
    while (k < vertexSets.length && lastk != k) {
      lastk = k; // see if we failed to add a new vertexSet
      for (i=1; i < vertexSets.length; i++) { // search all fragments
        if (!added[i]) { // do this for all unaded cycles
          j = 0;
          n = vertexSets[i].size();
          while (j < n && !ordered.contains(vertexSets[i].elementAt(j))) j++;
          if (j < n) { // an element from vertex set i in is in ordered set - insert
            cycle = (Vector)cycles.elementAt(i);
            ind = ordered.indexOf(vertexSets[i].elementAt(j));
            if (cycle.size() > 2) { // the cycle order can be reconstructed
              for (int m=j; m < j + n - 1; m++) {
                // Indices past the end wrap by n - 1, not n, since the recorded vertex list of a
                // 3+ cycle starts at its second junction.
                ordered.insertElementAt(vertexSets[i].elementAt(m<n?m:m-n + 1),ind);
                edges.insertElementAt(getCellFromEdge(
                  (Edge)cycle.elementAt(m + 2<n?m + 1:m + 2 - n)),ind); // add the edge in from here to next in cycle
                ind++;
              } //end for
            } else { // forward built from found place (this can yield eulerian path that is not a circuit)
              for (int m=0; m < n - 1; m++) {
                // Short cycles are inserted forward from the shared vertex without wrap-around, so
                // the result may be a path rather than a circuit.
                ordered.insertElementAt(vertexSets[i].elementAt(j+m),ind + m);
                edges.insertElementAt(getCellFromEdge(
                  (Edge)cycle.elementAt(
                  j+m<n-1?j+m:j+m-n + 1)),ind + m); // add the edge in from here to next in cycle
              } //end for
            } // end if
            added[i] = true; // don't redo it
            k++;
          } // end if
        } // end if
      } // end for
    } // end while
    if (k < vertexSets.length)
      System.out.println("Error: ended before adding every cycle (EulerCircuit).");
    return new Vector[] {ordered,edges};
  } // end eulerCircuit


  // vertex coloring ----------------------------------
  public int maxVertexColor = 0; // index of the highest color used
  public String vertexOrder; // string history of vertex order

  public Color[] vertexColorSet = null; // semi transparent colors, created on first use

  public int coloredVertexCount = 0; // colored vertices so far
  private int algorithm = 0; // algorithmType 48 and 49 color-by-color, 50 Welsh-Powell
  private int stepSelectionType = 0; // 14 selects vertices, 15 edges

  /**listener coloring the vertices selected in step mode*/
  public GraphSelectionListener coloringListener = null;

  /**
   * Colors the vertices of the graph.
   * @param act determines algorithm to use for coloring the vertex set: 48 and 49 color-by-color
   *   in a random order, 50 Welsh-Powell (by decreasing degree)
   * @param step if true, the user colors the vertices one at a time by selecting them
   * @return the index of the highest color used, 0 in step mode
   */
  public int colorVertices(int act, boolean step) {
    // Resets every vertex to white before colouring, since white means uncoloured in all checks
    // below. The vertex arrays v, vd and order run in the vertex set's iteration order, or in
    // decreasing degree when act is 50.
    Iterator it;
    Set vertices;
    String[] v;
    String value;
    int[] order;
    boolean[] used;
    int i,k,dv;
    int n,m;

    algorithm = act;
    stepSelectionType = 14; // just vertices;

    maxVertexColor = 0;
    coloredVertexCount = 0;
    vertices = gt.vertexSet();
    if (vertices == null || vertices.size() == 0) return 0; // trivial answer
    v = new String[vertices.size()]; // make a list of vertices
    int[] vd = new int[v.length];
    order = new int[v.length];
    n = 0;
    m = 0; // max degree + 1

    it = vertices.iterator();
    while (it.hasNext()) {
      v[n] = (String)it.next();
      setColor(v[n],java.awt.Color.white); // reset colors to white
      vd[n] = gt.degreeOf(v[n]);
      order[n] = n;
      m = Math.max(vd[n] + 1,m);
      n++;

      // insertion sort by decreasing degree for Welsh-Powell, equal degrees in random order
      if (act == 50 && n > 1) {
        i = n - 2;
        // This is an insertion step on each new arrival. Equal degrees swap with probability one
        // half, so ties end in random order.
        while (i >= 0 && (vd[i] < vd[i + 1] || (vd[i] == vd[i + 1] && Math.random () > .5))) {
          // swap
          value = v[i];
          dv = vd[i];
          v[i] = v[i + 1]; // put higher up
          v[i + 1] = value;
          vd[i] = vd[i + 1];
          vd[i + 1] = dv;
          i--;
        } // end while
      } // end if
    } // end while

    // The palette is built once and reused on later calls. The first set has 21 hues stepped by
    // 8/20 with about 0xA0 alpha, so adjacent indices differ strongly in hue. When n is 21 or
    // more, there is one colour per vertex.
    if (vertexColorSet == null) { // dynamically create an hsb based set of colors
      if (n < 21) {
        vertexColorSet = new Color[21];
        int i1=0,h1 = 0;
        while (i1 < 21) {
          vertexColorSet[i1] = new Color(Color.HSBtoRGB((float)h1/20.0f,.80f,1.0f) & 0x00FFFFFF | 0xA0000000,true);
          i1++;
          h1 = (h1+8 < 21)?h1+8:h1-13;
        } // end while
      } else {
        // one color per vertex
        vertexColorSet = new Color[n];
        for (int i1=0; i1 < n; i1++) {
          vertexColorSet[i1] = new Color(Color.HSBtoRGB((float)(i1%21)/20.0f,
              1.0f - (float)(21/n)*(float)Math.floor(i1/21),1.0f) & 0x00FFFFFF | 0xA0000000,true);
        } // end for
      } // end if
    } // end if

    // Welsh-Powell keeps its degree order; the random shuffle is only for the batch
    // colour-by-colour runs.
    if (act != 50 && !step) {
      // create a random order
      used = new boolean[n];
      for (k=0; k < n; k++) { // start fresh random
        used[k] = false;
        order[k] = -1;
      } // end if
      for (k=0; k < n; k++) {
        while (order[k] == -1) {
          i = (int)Math.floor(Math.random() * n);
          if (!used[i]) {
            used[i] = true; // don't do this one again
            order[k] = i;
          } // end if
        } // end while
      } // end for
    } // end if

    vertexOrder = "";
    if (!step && act == 50) {
      for (int i1=0; i1 < v.length; i1++) {
        vertexOrder +=  (i1==0?"":" ") + getVertexName(v[order[i1]]);
      } // end for
      vertexOrder += " and colored in order";
    } // end if

    // add a color listener if step mode, otherwise do batch mode
    if (step) {
      coloringListener = new GraphSelectionListener() {
        private Object lastCell = null; // the last cell examined
        public void valueChanged(GraphSelectionEvent e) {
          Object cell = e.getCell();
          // Ignores deselection and repeat events for the same cell; clearSelection fires removal
          // events, which would otherwise reach this listener too.
          if (cell == null || (lastCell == cell)) return;
          if (!e.isAddedCell()) return;
          lastCell = cell;
          performColorStep(cell, true);
          clearSelection();
        }
      };
      addGraphSelectionListener(coloringListener);
      return 0;
    } // end if

    // For 49 and 50 the batch loop adds one colour per pass. Each pass tries every still-white
    // vertex with the newest colour. performColorStep with display false never adds a colour
    // itself.
    if (act != 48) {
      // move through vertex set, and color a vertex if the current color is not adjacent.
      // when done with vertex set and uncolored vertices are left, move on to the next color
      maxVertexColor = -1;
      while (coloredVertexCount < v.length) {
        maxVertexColor++;
        for (int i1=0; i1 < v.length && coloredVertexCount < v.length; i1++) {
          if (java.awt.Color.white.equals(getColor(v[order[i1]])))
          performColorStep(v[order[i1]],false);
        } // end for
      } // end while
    } else if (act == 48 && n > 0) {
      for (int i1=0; i1 < v.length; i1++) {
        performColorStep(v[order[i1]],false);
      } // end for
    } // end for

    return maxVertexColor;
  } // end colorVertices

  /**Color a vertex following the current algorithm.
   *   48: color with the lowest color not used by a neighbour
   *   49: color with the current color, or add a new color if it is used by a neighbour
   *   50: Welsh-Powell, the current color goes to the uncolored vertices of highest degree first
   * @param cell a vertex cell or graph vertex
   * @param display if true, tell the user about invalid choices and added colors
   */
  public void performColorStep(Object cell,boolean display) {
    Object vertex;
    List edges;
    Iterator it;
    Edge e;
    Color thisColor;

    // get vertex
    if (!getColor(cell).equals(java.awt.Color.white) && display) {
      JOptionPane.showMessageDialog(null,"Selected item already as an assigned color.","Coloring",JOptionPane.PLAIN_MESSAGE);
      return;
    } // end if
    vertex = null;
    if (cell instanceof DefaultGraphCell) {
      // Type 15 (edges) passes edge cells through with vertex still null; only 14 is set in this
      // class.
      if (stepSelectionType == 15 && !getModel().isEdge(cell)) { // not an edge
        return;
      } else if (stepSelectionType == 14) {
        vertex = findVertex(cell);
        if (vertex == null) { // not a vertex
          return;
        } // end if
      } // end if
    } else { // not a cell
      if (stepSelectionType == 14) {
        if (cell instanceof String) {
          vertex = (String)cell;
        } else { // not a vertex
          return;
        } // end if
      } else if (stepSelectionType == 15) {
        return;
      } // end if
    } // end if

    switch (algorithm) {
      case 48: // color by color
        int c = 0;
        thisColor = null;
        while (thisColor == null) { // loop through existing colors to color a vertex
          // Tries palette colours from 0 upward until one is used by no neighbour. An index past
          // maxVertexColor raises the count of colours in use.
          thisColor = vertexColorSet[c];
          // search through neighbours for a conflict
          edges = gt.edgesOf(vertex);
          it = edges.iterator();
          while (it.hasNext() && thisColor != null) {
            e = (Edge)it.next();
            if (vertex.equals(e.getSource())) { // look to target
              if (thisColor.equals(getColor(e.getTarget()))) {
                thisColor = null;
              } // end if
            } else if (vertex.equals(e.getTarget())) { // look to source
              if (thisColor.equals(getColor(e.getSource()))) {
                thisColor = null;
              } // end if
            } // end if
          } // end while
          if (c > maxVertexColor) { // new color max
            maxVertexColor = c;
            if (display) {
              JPanel panel = new JPanel(new GridLayout(1, 1));
              panel.setBackground(thisColor);
              JLabel temp = new
                  JLabel("Requiring one more color (" +
                         (maxVertexColor + 1) + " so far).");
              panel.add(temp);
              JOptionPane.showMessageDialog(null, panel, "Color-By-Color", JOptionPane.PLAIN_MESSAGE);
            } // end if
          } // end if
          c++;
        } // end while
        setColor(vertex, thisColor);
        coloredVertexCount++;
        vertexOrder += " " + getVertexName(vertex);
        repaint();
        return;
      case 49: // use the current color, or add one if a neighbour has it
        break;

      case 50: // Welsh-Powell
        int d,dc;
        Object v;
        thisColor = vertexColorSet[maxVertexColor];
        // d is degree, or 0 once the current colour clashes with a neighbour; dc becomes -1 when
        // some uncolored vertex has a higher degree.
        d = gt.degreeOf(vertex); // degree of this vertex, 0 if the color can't be used
        dc = d; // degree of this vertex, -1 if a higher degree vertex is uncolored
        edges = gt.edgesOf(vertex);
        it = edges.iterator();
        while (it.hasNext() && d != 0) { // see if this color can be used on this vertex
          e = (Edge)it.next();
          if (vertex.equals(e.getSource())) {
            if (thisColor.equals(getColor(e.getTarget()))) {
              d = 0;
            } // end if
          } else if (vertex.equals(e.getTarget())) {
            if (thisColor.equals(getColor(e.getSource()))) {
              d = 0;
            } // end if
          } // end if
        } // end while

        Set vertices = gt.vertexSet();
        Iterator it1 = vertices.iterator();
        while (it1.hasNext() && d != -1) {
          v = it1.next(); // current vertex
          int dv = gt.degreeOf(v);
          Color cv = getColor(v);
          if (dv > d && java.awt.Color.white.equals(cv)) { // an uncolored vertex of higher degree
            if (dv > dc) dc = -1;
            edges = gt.edgesOf(v);
            it = edges.iterator();
            while (it.hasNext() && d != -1 && dv != -1) { // see if this color can be used on that vertex
              e = (Edge)it.next();
              if (v.equals(e.getSource())) {
                if (thisColor.equals(getColor(e.getTarget()))) {
                  dv = -1;
                } // end if
              } else if (v.equals(e.getTarget())) {
                if (thisColor.equals(getColor(e.getSource()))) {
                  dv = -1;
                } // end if
              } // end if
            } // end while
            if (dv != -1) {
              d = -1; // a valid higher degree vertex exists
            } // end if
          } // end if
        } // end while
        // Refuses this vertex if a higher-degree uncolored vertex could still take the current
        // colour, or if this vertex cannot take it while higher-degree vertices remain. This
        // enforces the Welsh-Powell order in step mode.
        if (d == -1 || (d == 0 && dc == -1)) {// another vertex of higher degree must be colored first
          if (display) {
            if (d==-1) {
              JOptionPane.showMessageDialog(null,"A valid uncolored vertex of higher degree exists or this vertex is not valid for this color.","Welsh-Powell",JOptionPane.PLAIN_MESSAGE);
            } else {
              JOptionPane.showMessageDialog(null,"Current color is no longer valid and a higher degree vertex exists.","Welsh-Powell",JOptionPane.PLAIN_MESSAGE);
            } // end if
          } // end if
          return;
        } // end if
        break;
      default:
      return;
    } // end switch

    // use the current color if no neighbour has it

    thisColor = vertexColorSet[maxVertexColor];
    edges = gt.edgesOf(vertex);
    it = edges.iterator();
    while (it.hasNext() && thisColor != null) { // see if this color can be used on this vertex
      e = (Edge)it.next();
      if (vertex.equals(e.getSource())) {
        if (thisColor.equals(getColor(e.getTarget()))) {
          thisColor = null;
        } // end if
      } else if (vertex.equals(e.getTarget())) {
        if (thisColor.equals(getColor(e.getSource()))) {
          thisColor = null;
        } // end if
      } // end if
    } // end while
    if (thisColor == null && display) { // must use a new color
      // Only in display (step) mode is a new colour added here. maxVertexColor can exceed the
      // palette when more colours are needed than vertexColorSet holds.
      maxVertexColor++;
      thisColor = vertexColorSet[maxVertexColor];
      if (maxVertexColor > 0) {
        JPanel panel = new JPanel(new GridLayout(1, 1));
        panel.setBackground(thisColor);
        JLabel temp = new
            JLabel("Adding one more color (" +
                   (maxVertexColor + 1) + " so far).");
        panel.add(temp);
        JOptionPane.showMessageDialog(null, panel, (algorithm==49?"Color-By-Color":"Welsh-Powell"), JOptionPane.PLAIN_MESSAGE);
      } // end if
    } else if (thisColor == null) { // color can't be used here
      return;
    } // end if
    setColor(vertex, thisColor);
    coloredVertexCount++;
    vertexOrder += " " + getVertexName(vertex);
    repaint();
  } // end performColorStep
} // end class
