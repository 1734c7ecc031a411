/*
 * Declares an iterator over a graph's vertices that reports whether it crosses connected
 * components, can reuse event objects, and notifies registered traversal listeners.
 */
package org._3pq.jgrapht.traverse;

import java.util.Iterator;

import org._3pq.jgrapht.event.TraversalListener;


public interface GraphIterator extends Iterator
{
    public boolean isCrossComponentTraversal();


    public void setReuseEvents(boolean reuseEvents);


    public boolean isReuseEvents();


    public void addTraversalListener(TraversalListener c);


    public void remove();


    public void removeTraversalListener(TraversalListener l);
}

// End GraphIterator.java
