/*
 * Breaks a graph's edges into cycles and colours each cycle found with its own hue. findCycles
 * puts every edge into the shared edges list, then either extracts cycles itself until no
 * remaining edge leads to one, or, in step mode, greys all edges and leaves the work to
 * valueChanged, which passes each clicked, still unused edge to findCircuit. findCircuit stores a
 * found cycle in cycles and removes its edges from edges, so later searches see only what is left.
 */
package SelroLin;

import java.awt.Color;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.jgraph.event.GraphSelectionEvent;
import org.jgraph.event.GraphSelectionListener;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;
import org._3pq.jgrapht.Edge;
import org._3pq.jgrapht.ext.JGraphModelAdapter;

public class CircuitFinder 
 implements GraphSelectionListener
{
	private DiscreteGraph graph;
	private JGraphModelAdapter model;
	public Vector edges;
	public Vector cycles;
	
	public CircuitFinder(DiscreteGraph graph)
	{
		this.graph = graph;
		model = (JGraphModelAdapter)graph.getModel();
	}	
	//step = false ==> find all edges forming cycles and return vector of cycles
	//step = true ==> allow user to click on an edge and highlight a cycle until all edges used.
	
	public Vector findCycles(boolean step)
	{
		Set eSet = new HashSet(graph.gt.edgeSet());
		edges = new Vector();
		Vector undirEdges = new Vector();
		Iterator it = eSet.iterator();
		while (it.hasNext()) {
			Edge e = (Edge)it.next();
			if (graph.isDirectedEdge(e)) edges.addElement(e);
			else undirEdges.addElement(e);
		}
		// Directed edges come first, so searches start from them before any undirected edge.
		edges.addAll(undirEdges);
		cycles = new Vector();
		Edge e;
		// After a cycle is removed the scan restarts at 0 because the list has shrunk; it ends
		// once k passes the last remaining edge without a find.
		for (int k=0;edges.size() > 0 && k < edges.size();) {
			e = (Edge)edges.elementAt(k);
			
			// Step mode stops at the first edge: it greys every edge, starts listening for clicks
			// and returns the still empty cycles.
			if (step) {
				graph.clearSelection();
				graph.addGraphSelectionListener(this);
				Object[] cells = graph.getRoots();
				for (int i=0;i<cells.length;i++) {
					if (model.isEdge(cells[i])) graph.setColor((DefaultGraphCell)cells[i],Color.gray);
				}
				graph.repaint();
				return cycles;
			}			
			if (findCircuit(e)) k = 0;
			else k++;
		}
		return cycles;		
	}
	public boolean findCircuit(Edge e)	
	{
		Vector cycle = findCycle(e,edges);
		boolean b = (cycle != null && cycle.size() > 0);
		if (b) {
			// The hue index steps by 8 modulo 21 per cycle already found: with 2 found it is 16,
			// hue 0.8; with 3 found it is 24-21=3, hue 0.15.
			int h = 8*cycles.size();
			while (h >= 21) h -= 21;
			Color c = new Color(Color.HSBtoRGB(h/20.0f,0.8f,1f));
			cycles.addElement(cycle);
			int cc = cycles.size();
			Edge ce;
			for (int i=0;i<cycle.size();i++) {
				ce = (Edge)cycle.elementAt(i);
				edges.remove(ce);
				graph.setColor(model.getEdgeCell(ce),c);
			}			
			graph.repaint();
		}
		return b;
	}
	//find cycle containing e using only the edges in edgeSet
	public Vector findCycle(Edge e,Vector edgeSet)	
	{
		Vector edges = new Vector();
		for (int k=0;k<edgeSet.size();k++) edges.addElement(edgeSet.elementAt(k));
		Vector path = new Vector();
		Vector cycle = null;
		Edge edge;
		int i,j,k;
		Vector vertices = new Vector();
		path.addElement(e);
		edges.remove(e);
		String v1,v2;
		v1 = (String)e.getSource();
		v2 = (String)e.getTarget();
		vertices.add(v1);
		vertices.add(v2);

		if (v1.equals(v2)) {cycle = path; return cycle;}	
		
		// Greedy walk without backtracking: each pass takes the first remaining edge leaving v2
		// and ends the scan; when no such edge exists the copy becomes null and null is returned.
		while ((cycle == null) && edges != null && edges.size() > 0) {
			boolean done = false;
			for (k=0;k<edges.size() && cycle == null && !done;k++) {
				edge = (Edge)edges.elementAt(k);
				String es = (String)edge.getSource();
				String et = (String)edge.getTarget();
				if (!vertices.contains(et) && es.equals(v2)) {
					path.addElement(edge);
					vertices.add(et);
					edges.remove(edge);
					v2 = et;
					done = true;
				}
				else if (es.equals(v2) && vertices.contains(et)) {
					path.addElement(edge);
					i = vertices.indexOf(et);
					cycle = new Vector();
					// The cycle is the tail of path starting at the revisited vertex, since path
					// element j runs from vertices j to j+1: with e=A->B then B->C, closing by
					// C->B gives [B->C, C->B], closing by C->A gives all three edges.
					for (j=i;j<path.size();j++) cycle.addElement(path.elementAt(j));
					done = true;
				}
				else if (!graph.isDirectedEdge(edge)) {
					if (!vertices.contains(es) && et.equals(v2)) {
						path.addElement(edge);
						vertices.add(es);
						edges.remove(edge);
						v2 = es;
						done = true;
					}
					else if (et.equals(v2) && vertices.contains(es)) {
						path.addElement(edge);
						i = vertices.indexOf(es);
						cycle = new Vector();
						for (j=i;j<path.size();j++) cycle.addElement(path.elementAt(j));
						done = true;						
					}
				}
			}
			if (!done) {
				edges = null;					
			}
		}
		return cycle;
	}
	private Object lastCell = null;
	public void valueChanged(GraphSelectionEvent e)
	{
		graph.clearSelection();
		Object cell = e.getCell();
		
		if (cell == null || lastCell == cell) {
			return;
		}
		// Removal events and vertex cells are skipped; only a newly selected edge counts.
		if (!e.isAddedCell() || !model.isEdge(cell))
			return;
		lastCell = cell;
		DefaultEdge edge = (DefaultEdge)cell;
		Edge se = graph.getEdgeFromCell(edge);
		if (se == null) return;
		if (edges.contains(se)) findCircuit(se);
		else JOptionPane.showMessageDialog(null,"Selected Edge has already been used.",
					"Circuit Finder",JOptionPane.INFORMATION_MESSAGE);	
		// Listening ends only once every edge has been placed in a cycle.
		if (edges.size() == 0) stop();		
	}
	public void stop()
	{
		graph.removeGraphSelectionListener(this);
	}
}
