/*
 * Keeps Pair objects in a hash table keyed by each pair's name. Setting a name that already exists
 * updates the stored pair's value in place rather than replacing the pair. Iteration is stateful:
 * getFirst restarts a shared enumeration and getNext advances it, returning null once it is used
 * up.
 */
package Geo;

import java.util.Enumeration;
import java.util.Hashtable;

// An association list of variables and values.
//
public class Association {
    Hashtable ht = new Hashtable( 256, 128 );
    Enumeration names = null;

    public Pair lookup( String name ) { 
        return (Pair) ht.get( name );
    }

    public Pair getFirst() {
        names = ht.elements();
        return getNext();
    }

    public Pair getNext() {
        Pair result = null;
        if ( names != null && names.hasMoreElements() ) {
            result = (Pair) names.nextElement();
        }
        return result;
    }

    public void setObject( Pair newPair ) {
        // Because the existing pair is kept, any holder of that pair sees the new value.
        Pair oldPair = lookup( newPair.getName() );
        if ( oldPair == null )
            ht.put( newPair.getName(), newPair );
        else
            oldPair.setObject( newPair.getObject() );
    }

    public Object getObject( String name ) {
        Object result = null;
        Pair p = lookup(name);
        if ( p != null ) {
            result = p.getObject();
        }
        return result;
    }

    public void remove( Pair p ) {
        ht.remove( p.getName() );
    }

}
