package Geo;

/* VarContext is a means of storing String CVar relationships (parallel to
 * SubTable class).
 */

public class VarContext extends Association {

    public CVar findVar(String k) {
        return (CVar)super.lookup(k); }

    public CVar First() { return (CVar)super.getFirst(); }

    public CVar Next() { return (CVar)super.getNext(); }

    public void setValue(String k, double v) {
        super.setObject(new CVar(k,v)); }

    public double getValue(String k) {
        Double d = (Double)super.getObject(k);
        double result = 0;
        // A missing name yields 0.
        if (d != null)
           result = d.doubleValue();
        return result;
    }
}
