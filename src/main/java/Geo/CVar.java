/*
 * Named numeric constant that keeps its double boxed as the Pair's object and unboxes it on read.
 */
package Geo;

// A number (double) constant.
//
public class CVar extends Pair {
    public CVar( String varName, double v ) {
        super( varName, new Double(v) );
    }

    public double getValue() {
        return ((Double) super.getObject()).doubleValue();
    }

    public void setValue( double v ) {
        super.setObject( new Double(v) );
    }

}
