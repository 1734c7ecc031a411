package org._3pq.jgrapht.traverse;

import java.util.LinkedList;

import org._3pq.jgrapht.Edge;
import org._3pq.jgrapht.Graph;


public class BreadthFirstIterator extends CrossComponentIterator
{
    private LinkedList m_queue = new LinkedList();


    /**
     * Creates a new breadth-first iterator for the specified graph.
     * Iteration will start at an arbitrarily chosen vertex from the graph.
     *
     * @param g the graph to be iterated.
     */
    public BreadthFirstIterator(Graph g)
    {
        this(g, null);
    }


    /**
     * Creates a new breadth-first iterator for the specified graph.
     * Iteration will start at the specified start vertex. If the specified
     * start vertex is <code>null</code>, Iteration will start at an arbitrarily
     * chosen vertex from the graph.
     *
     * @param g the graph to be iterated.
     * @param startVertex the vertex iteration to be started.
     */
    public BreadthFirstIterator(Graph g, Object startVertex)
    {
        super(g, startVertex);
    }


    protected boolean isConnectedComponentExhausted()
    {
        // An empty queue means every vertex reachable in this component has been visited.
        return m_queue.isEmpty();
    }


    protected void encounterVertex(Object vertex, Edge edge)
    {
        // Marking the vertex as seen before queueing it lets the superclass treat later encounters
        // as repeats, so each vertex enters the queue at most once.
        putSeenData(vertex, null);
        m_queue.addLast(vertex);
    }


    /**
     * A vertex seen again is already queued or visited, so nothing is done here.
     */
    protected void encounterVertexAgain(Object vertex, Edge edge)
    {
        //do nothing
    }


    /**
     * 
     * Iterates graph breadth-first. Return the polled data's vertex object. 
     */
    protected Object provideNextVertex()
    {
        // This takes the oldest queued vertex first, which keeps the order breadth-first. The
        // superclass asks only while the queue is non-empty.
        return m_queue.removeFirst();
    }
}

// End BreadthFirstIterator.java
