/*
 * Builds a window whose table lists, per task vertex, its EFT, the largest sum of vertex weights
 * (start excluded) along a path from start, and that path's edge list. The constructor rejects
 * graphs failing isConnected or isDirected or holding a cycle, then lays out rows start first and
 * end last, keeping vertices in the same order so one index serves both. EFTs grow in waves:
 * findNextEdges gathers out-edges of last-visited vertices and updateEdge relaxes each.
 * findCriticalPath runs this unattended; in step mode graph clicks drive valueChanged while a
 * Tasker polls stillGoing, and after finish clicks go to checkVertex to trace the path backwards.
 */
package SelroLin;

import Utilities.Tasker;

import telraZo.CPMP;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jgraph.event.GraphSelectionEvent;
import org.jgraph.event.GraphSelectionListener;
import org.jgraph.graph.DefaultEdge;
import org._3pq.jgrapht.Edge;

//Find Earliest Finishing Times (EFT) for each node and a critical path from start to end.
public class CriticalPath
 extends JFrame
 implements GraphSelectionListener
{
	public Vector criticalPath = null;
	public double criticalTime = 0.0;
	public Object start = null;
	public Object end = null;
	private DiscreteGraph graph = null;
	private Vector nextEdges = null;
	private Vector vertices = null;
	private Vector visited = null;
	private Vector lastVisited = null;
	private JTable table = null;
	private final static String name = "Critical Path Analysis";
	private JLabel message = new JLabel("Initial table for Critical Path Analysis");
	private JLabel instructions = new JLabel("Work forward to find the EFT for each task by clicking on the red arrows.",
	 										 SwingConstants.CENTER);
	private boolean step;
	private Tasker tasker = null;
	private GraphSelectionListener gsl = null;
	public CriticalPath(GraphFrame gf)
	{
		super("EFT and Critical Path for "+gf.getTitle());
		addWindowListener(CPMP.windowWatcher);
		graph = gf.getGraph();
		if (!graph.isConnected()) {
			JOptionPane.showMessageDialog(null,"Graph must be connected.",
									name,JOptionPane.PLAIN_MESSAGE);
			return;		
		}
		if (!graph.isDirected()) {
			JOptionPane.showMessageDialog(null,"All edges of the graph must be directed edges.",
									name,JOptionPane.PLAIN_MESSAGE);
			return;
		}
		// Each edge is greyed as it is checked; checking stops at the first edge from which
		// findCycle closes a cycle over the full edge list.
		CircuitFinder cf = new CircuitFinder(graph);
		boolean cycle = false;
		Vector edges = new Vector(graph.gt.edgeSet());
		Edge edge;
		for (Iterator it = edges.iterator();it.hasNext() && !cycle;) {
			edge = (Edge)it.next();
			graph.setColor(edge,Color.gray);
			if (cf.findCycle(edge,edges) != null) cycle = true;
		}
		if (cycle) {
			JOptionPane.showMessageDialog(null,"Directed graph contians a cycle. Critical path analysis is impossible.",
									name,JOptionPane.PLAIN_MESSAGE);
			return;			
		}
		vertices = new Vector(graph.gt.vertexSet());
		start = null;
		end = null;
		Object v;
		// Row 0 is kept for start; middle vertices fill rows from 1 in iteration order, and end
		// later takes row n, the first row after them.
		Object[][] tv = new Object[vertices.size()][3];
		int n = 1;
		for (Iterator it = vertices.iterator();it.hasNext();) {
			v = it.next();
			graph.setColor(v,Color.white);
			// The first vertex with in-degree 0 seen becomes start and any later one keeps a middle
			// row; the last vertex with out-degree 0 seen becomes end. Neither case is reported.
			if (start == null && graph.gt.inDegreeOf(v) == 0) start = v;
			else if (graph.gt.outDegreeOf(v) == 0) end = v;
			else {
				if (v != start && v != end) graph.setVertexExtraLabel(1,v,Double.toString(0));
				tv[n][0] = graph.getVertexName(v);
				tv[n][1] = new Double(0);
				tv[n][2] = new Vector();
				n++;
			}
		}
		// Moves start to index 0 and end to index n in vertices so that a vertex's index equals
		// its table row, which updateEdge, finish and checkVertex rely on; with 5 vertices n is 4
		// here and end lands in the last row.
		for (int i=0;i < 2;i++) {
			v = i == 0 ? start : end;
			vertices.removeElement(v);
			vertices.insertElementAt(v,i*n);
			tv[i*n][0] = graph.getVertexName(v);
			tv[i*n][1] = new Double(0);
			tv[i*n][2] = new Vector();
		}
		// n now counts the table rows and sets the window height.
		n++;
		if (start == null || end == null) {
			JOptionPane.showMessageDialog(null,"Directed graph must have a start and end vertex.",
									name,JOptionPane.PLAIN_MESSAGE);
			return;			
		}
		visited = new Vector();
		lastVisited = new Vector();
		lastVisited.add(start);
		graph.setColor(start,Color.cyan);
		Object[] colNames = new Object[3];
		colNames[0] = "Task"; colNames[1] = "Task EFT"; colNames[2] = "Longest Path to Task";
		table = new JTable(tv,colNames);
		for (int i=0;i<3;i++) table.getColumnModel().getColumn(i).setPreferredWidth(i < 2 ? 70 : 250);
		table.setShowGrid(true);
		table.setGridColor(Color.lightGray);
		table.setRowSelectionAllowed(false);
		
		instructions.setForeground(Color.red);
		
		getContentPane().setLayout(new BorderLayout(10,10));  //10 to spread out a bit
		getContentPane().add(new JScrollPane(table),BorderLayout.CENTER);
		getContentPane().add(message,BorderLayout.NORTH);
		getContentPane().add(instructions,BorderLayout.SOUTH);
		getContentPane().add(new JLabel(" "),BorderLayout.WEST);   //buffer on west
		getContentPane().add(new JLabel(" "),BorderLayout.EAST);   //buffer on east
		
		setSize(350,20*(n+3)); //make room for instruction row
		setLocation(300,30);
		
		pack();
		validate();
		// Step mode comes from a menu state; without it nothing more runs here and the analysis is
		// driven through findCriticalPath.
		step = DT.menuTool.getState(53);
		nextEdges = new Vector();
		graph.clearSelection();
		if (step) {
			show();
			findNextEdges();
			// Clicks do the work in step mode; this Tasker only polls stillGoing with a pause
			// between polls until it reports completion, and its stop hands false to stillGoing.
			tasker = new Tasker(null) {
				public void stop()
				 {
					 super.stop();
					 stillGoing(false);
				 }
				public boolean task(int count)
				 {
				 	if (stillGoing(true)) {
						pause(200);
						return true;
					}
					else {
						stop();
						return false;
					}			 	
				 }
			};
			gsl = this;
			graph.addGraphSelectionListener(gsl);
			tasker.start();
		}
		else step = false;
	}
	//Common tasks for auto finding and step by step finding of critical path
	public boolean stillGoing(boolean keepGoing)
	//Returns true if still going
	{
		// && binds before ||: it ends when nextEdges and lastVisited are both empty, meaning the
		// end was reached and finish runs, or when false is passed, which just removes the
		// listener and clears colours and labels.
		if (nextEdges.size() == 0 && lastVisited.size() == 0 || !keepGoing) {
			graph.removeGraphSelectionListener(gsl);
			gsl = null;
			if (nextEdges.size() == 0 && lastVisited.size() == 0) finish();
			else cleanUp();
			return false;
		}
		else return true;	
	}
	public void findNextEdges()
	//Find the next edges to use in the automatic and step by step finding of critical paths
	{
		// A new wave is built only once the previous one is used up: each out-edge of every
		// last-visited vertex joins nextEdges once, and lastVisited is emptied to collect the
		// targets reached next.
		if (nextEdges.size() == 0) {
			for (Iterator it = lastVisited.iterator();it.hasNext();) {
				Object v = it.next();
				Edge e;
				for (Iterator ei = graph.gt.edgeSet().iterator();ei.hasNext();) {
					e = (Edge)ei.next();
					if (v.equals(e.getSource()) && !nextEdges.contains(e)) nextEdges.add(e);
				}
				if (!visited.contains(v)) visited.add(v);
			}
			lastVisited.clear();
		}		
		if (step) {
			if (nextEdges.size() == 0) {
				return;
			}	
			message.setText("Select next edge to use.");
			message.setForeground(Color.black);
			for (Iterator it = nextEdges.iterator();it.hasNext();) graph.setColor(it.next(),Color.red);
			graph.repaint();
			repaint();
		}
	}
	public void updateEdge(Edge e)
	{
		int i = vertices.indexOf(e.getSource());
		if (i < 0) System.out.println("Error "+e+" "+i+" "+e.getSource().toString()+" "+e.getTarget().toString());
		Object v = e.getTarget();
		int j = vertices.indexOf(v);
		double cur = ((Double)table.getValueAt(j,1)).doubleValue();
		// Weights sit on vertices, so reaching target v costs the source's EFT plus v's weight: a
		// source at 3 and a target weighing 4 give 7, which replaces a current 5 but not a current
		// 9.
		double pth = ((Double)table.getValueAt(i,1)).doubleValue()+graph.getVertexWeight(v);
		if (step) {
			graph.setColor(e,Color.gray);
			message.setText("Current path: "+cur+" Path using "+e.toString()+": "+pth);
			message.setForeground(Color.blue);
			instructions.setText("Tasks that were last visited are highlighted. Work forward from each task.");
			instructions.setForeground(Color.blue);
			repaint();
		}
		if (cur < pth) {
			if (v != start && v != end && step) {
				graph.setVertexExtraLabel(1,v,Double.toString(pth));
			}
			table.setValueAt(new Double(pth),j,1);
			// The target's own path vector is refilled in place with the source's path followed by
			// e.
			Vector path = (Vector)table.getValueAt(j,2);
			path.clear();
			path.addAll((Vector)table.getValueAt(i,2));
			path.add(e);
			table.setValueAt(path,j,2);
		}
		// Every target but end is queued for the next wave even if reached before, so a larger EFT
		// found later is passed on to its successors.
		if (v != end) {
			if (!lastVisited.contains(v)) lastVisited.add(v);
			graph.setColor(v,Color.cyan);
			// The source turns back to white unless it is itself queued for the next wave.
			v = e.getSource();
			if (!lastVisited.contains(v)) {
				graph.setColor(e.getSource(),Color.white);
			}
		}
	}	
	public boolean finish()
	{
		int i = vertices.indexOf(end);
		// The end row holds the longest weighted path and its edge list.
		criticalPath = (Vector)table.getValueAt(i,2);
		criticalTime = ((Double)table.getValueAt(i,1)).doubleValue();
		if (step) {
			message.setText("Critical Path Analysis is completed. Critical path has value "+criticalTime+".");
			instructions.setText("Working backwards from the Finish task, click on tasks lying on a critical path.");
			instructions.setForeground(Color.black);
			// Step mode moves to the backward check: graph clicks now go to checkVertex, and
			// choosing a table row shows that task's longest path in blue.
			gsl = new GraphSelectionListener() {
				public void valueChanged(GraphSelectionEvent e)
				 {
				 	checkVertex(e);
				 } 
			};
			graph.addGraphSelectionListener(gsl);
			table.repaint();
			table.getSelectionModel().addListSelectionListener(new ListSelectionListener() { 
				public void valueChanged(ListSelectionEvent e) {
					int i = ((DefaultListSelectionModel)e.getSource()).getLeadSelectionIndex();
					cleanUp();
					colorEdges((Vector)table.getValueAt(i,2),Color.blue);
				}
			});
		}
		// Colours and extra labels are cleared first, so only the end vertex or the critical path
		// stays highlighted.
		cleanUp();
		if (criticalPath.size() != 0) {
			if (step) graph.setColor(end,Color.cyan);
			else { 
				colorEdges(criticalPath,Color.blue);
			}
			return true;
		}
		else return false;
	}
	private void cleanUp()
	{
		colorEdges(graph.gt.edgeSet(),Color.gray);
		Object v;
		for (Iterator it = vertices.iterator();it.hasNext();) {
			v = it.next();
			graph.setColor(v,Color.white);
			graph.setVertexExtraLabel(1,v,null);
		}			
	}
	public void colorEdges(Collection edges,Color c)
	//Color all cells of the collection with color c
	{
		if (edges == null) return;
		if (edges.size() == 0) return;
		for (Iterator it = edges.iterator();it.hasNext();) graph.setColor(it.next(),c);		
	}
	public boolean findCriticalPath()
	{
		// Both are null when the constructor returned early on an unsuitable graph, so nothing is
		// computed.
		if (nextEdges == null || lastVisited == null) return false;
		// Each pass builds one wave and relaxes all its edges; the loop ends once a wave reaches
		// only end, which is never queued.
		while (lastVisited.size() != 0) {
			findNextEdges();
			for (Iterator it = nextEdges.iterator();it.hasNext();) updateEdge((Edge)it.next());
			nextEdges.clear();
		}
		return finish();
	}
	private Object lastCell = null;
	public void valueChanged(GraphSelectionEvent e)
	{
		graph.clearSelection();
		if (nextEdges.size() == 0) return;
		Object cell = e.getCell();
		if (cell == null) return;
		// A repeat of the last cell is ignored unless that edge is still red, that is, still
		// pending.
		if (cell == lastCell && !graph.getColor(cell).equals(Color.red)) return;
		if (e.isAddedCell() && cell instanceof DefaultEdge) {
			lastCell = cell;
			Edge edge = graph.getEdgeFromCell((DefaultEdge)cell);
			if (nextEdges.contains(edge)) {
				message.setText("Adding edge "+edge.toString());
				updateEdge(edge);
				nextEdges.remove(edge);
				// When this wave is used up the next one is built from the vertices it reached; if
				// none were queued, the Tasker's next poll of stillGoing finishes the analysis.
				if (nextEdges.size() == 0 && lastVisited.size() != 0) findNextEdges();
			}
			else message.setText("Selected edge"+edge.toString()+" is not a valid next edge or has already been updated.");
		}
	}
	public void checkVertex(GraphSelectionEvent e)
	{
		graph.clearSelection();
		Object cell = e.getCell();
		if (cell == null) return;
		if (cell == lastCell) return;
		lastCell = cell;
		if (cell instanceof DefaultEdge) return;
		//Find out what vertex
		String name = graph.getVertexName(cell);
		int i = vertices.indexOf(name);
		double cur = ((Double)table.getValueAt(i,1)).doubleValue();
		boolean found = false,valid = false;
		// A clicked task is valid if it has an out-edge to a cyan task whose EFT minus its own
		// weight equals the clicked task's EFT, so the edge lies on a longest path: a target at 10
		// weighing 4 accepts a task at 6.
		for (Iterator ei = graph.gt.edgeSet().iterator();ei.hasNext() && !valid;) {
			Edge edge = (org._3pq.jgrapht.Edge)ei.next();
			if (name.equals(edge.getSource())) {
				if (graph.getColor(edge.getTarget()).equals(Color.cyan)) {
					found = true;
					int j = vertices.indexOf(edge.getTarget());
					double w = ((Double)table.getValueAt(j,1)).doubleValue()-graph.getVertexWeight(edge.getTarget());
					if (w == cur) {
						valid = true;
						graph.setColor(cell,Color.cyan);
						graph.setColor(edge,Color.blue);
						// Reaching start completes the backward walk, so further clicks are no
						// longer handled.
						if (name.equals(start)) {
							graph.removeGraphSelectionListener(gsl);
							gsl = null;
						}
					}	
				}
			}			
		}
		if (found && valid) instructions.setText("Click on the next valid task lying on a critical path.");
		else instructions.setText(name+" is not valid.  Click on the next valid task on lying on a critical path.");
	}	
}
