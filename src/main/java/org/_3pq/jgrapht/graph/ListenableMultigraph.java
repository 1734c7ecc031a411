package org._3pq.jgrapht.graph;

import org._3pq.jgrapht.DirectedGraph;
import org._3pq.jgrapht.WeightedGraph;

/**
 * A directed, weighted, listenable multigraph that allows loops and parallel edges. Its edges are
 * DirectedWeightedEdges; whether an edge is drawn with an arrow is kept in the view, so the degree
 * of a vertex counts its incoming and outgoing edges together (a loop counts twice).
 */
public class ListenableMultigraph extends DefaultListenableGraph
    implements DirectedGraph, WeightedGraph {

  public ListenableMultigraph() {
    // The backing graph is a DirectedWeightedMultigraph, which holds the loops and parallel edges.
    super(new DirectedWeightedMultigraph());
  }

  public int degreeOf(Object vertex) {
    // A loop adds one to each of in-degree and out-degree.
    return inDegreeOf(vertex) + outDegreeOf(vertex);
  }
}
