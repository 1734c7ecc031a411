package Geo;

// A named value; the base of the constants (CVar, CSub) kept in an Association.
//
public class Pair {
    private String name;
    private Object object;

    public Pair( String name, Object value ) {
        this.name = name;
        this.object = value;
    }

    public String getName() { return name; }

    public Object getObject() { return object; }

    /**
     * The name is fixed at construction; only the value can be replaced later.
     */
    public void setObject( Object value ) { object = value; }

}
