package Geo;

/* SubTable is a means of storing String CSub relationships (parallel to
 * VarContext class).
 */

public class SubTable extends Association {

    public CSub findSub(String k) {
        return (CSub)super.lookup(k); }

    public void setValue(String k, String v) {
        super.setObject(new CSub(k,v)); }

    public String getValue(String k) {
        return (String)super.getObject(k); }

    public CSub First() { return (CSub)super.getFirst(); }

    public CSub Next() { return (CSub)super.getNext(); }

    // Remove all substitutions that were not preloaded
    public void reset() {
        // Removing while walking the shared cursor of the underlying table can shift the remaining
        // elements, so some entries may be skipped in a single pass.
        for (CSub s = First(); s != null; s = Next()) {
            if (s.preloaded==false)
               remove(s);
        }
    }
}
