/*
 * Named string constant stored as its Pair's object. When the value's first word is a primitive
 * whose lookup code is 25, the words inside the first bracketed part are recorded as parameter
 * names.
 */
package Geo;

import java.util.StringTokenizer;
import java.util.Vector;

// A constant with 0 or more parameters.
//
// Value is a string.
//
public class CSub extends Pair {
    Vector params = null;
    boolean preloaded = false;

    public int paramCount() {
        int result = 0;
        if ( params != null ) result = params.size();
        return result;
    }

    /**
     * params is null unless setValue found parameters, so check paramCount first.
     */
    public String getParam( int i ) {
        return (String) params.elementAt(i);
    }

    public CSub( String subName, String v ) {
        super( subName, "" );
        setValue(v);
    }

    public String getValue() {
        return (String) super.getObject();
    }

    public void setValue( String v ) {
        super.setObject(v);
        // Example: for a value X [a b] rest where X maps to 25, the text up to the first ] is X [a
        // b], tokenizing on brackets and spaces gives X, a, b, and the first is skipped, leaving a
        // and b. With no ] the substring is empty and no parameters are added.
        int k = v.indexOf(' ');
        if ( k > 0  && Geo_2.primitives.lookup( v.substring(0, k) ) == 25 ) {
            params = new Vector();
            String p = v.substring( 0, v.indexOf("]") + 1 );
            StringTokenizer st = new StringTokenizer( p, "[] " );
            if ( st.hasMoreTokens() ) st.nextToken();
            while ( st.hasMoreTokens() ) {
                params.addElement( st.nextToken() );
            }
        }
    }

}
