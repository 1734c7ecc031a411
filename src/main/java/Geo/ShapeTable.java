package Geo;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/* A shape table stores shape definitions. It is essentially a symbol table
 * that hashes the shapes by name. It allows shapes to be looked up, added,
 * or deleted; it also allows iterators to be set up to traverse all shapes.
 *
 * Shape table uses a hashtable to store the shapes and handle lookups, but
 * also keeps a vector to keep track of elements for iteration
 */

public class ShapeTable {

    /**
     * Keeps insertion order for iteration; a replaced shape keeps its old slot, so this order is
     * chronological by first add.
     */
    private Vector shapeList;
    /**
     * Name to shape index; holds at most one shape per name, which setObject keeps in step with
     * shapeList.
     */
    private Hashtable shapeMap;
	/**
	 * Single shared cursor used by getFirst/getNext, so nested or interleaved traversals of one
	 * table disturb each other.
	 */
	private Enumeration names = null;

    public ShapeTable() {
        // Start with 256 elements so ordered list doesn't have to grow early
        shapeList = new Vector(256,256);
        // Start with many buckets for speed.
        shapeMap = new Hashtable(2048);
    }

    public Shape findShape(String name) {
        return (Shape)lookup(name);
    }

    public void add(Shape p) {
        setObject(p);
    }

    public Object[] getKeyArray()
    {  // To prevent index problems, return an array of keys
       // The keys come from the hashtable, so their order is unrelated to shapeList order.
       return shapeMap.keySet().toArray();
    }

   /* Following code is used to support being included in default tables */

    public void addElement(Shape shp) {
        setObject(shp);
    }

    public void removeAllElements() {
        shapeList.removeAllElements();
        shapeMap.clear();
    }

    public int size() { return shapeList.size(); }

    // MUST ONLY USE FOR DEFAULT MATRIX TABLE: not safe!
    public Object elementAt(int i) { return shapeList.elementAt(i); }

    public void setValue(String name, Object m) {
        Shape s;

        if (m instanceof Shape) {
            // Copies the fields into a new shape under the new name; pts and command are shared
            // with m, not duplicated.
            s = new Shape(((Shape)m).type, name, ((Shape)m).getValue(),
		          ((Shape)m).color, ((Shape)m).fillColor);            
            s.command = ((Shape)m).command;
            s.dependent = ((Shape)m).dependent;
            s.pts = ((Shape)m).pts;
		}
        else
            s = new Shape(Shape.SHAPE,name,(Matrix)m);

        setObject(s);
    }

    public Shape lookup(String name) {
        Shape s = (Shape)shapeMap.get(name);
        if (s != null)
            return s;
        return null;
    }

    // For sequential getting of objects

    public Shape getFirst() {
        // Restarts the shared cursor; getNext returns null until this has been called once.
        names = shapeList.elements();
        return getNext();
    }

    public Enumeration getNames() { return shapeList.elements(); }

    public Shape getNext() {
        Shape result = null;
        if (names != null)
            if (names.hasMoreElements())
                result = (Shape)names.nextElement();
        return result;
    }

    // THIS IS THE KEY TO SETTING ANYTHING!
    //
    // Objects are set by name. Since the hashtable will cause 2 objects
    // with the same name to only store 1, add it to the vector list too.
    // Then its name is used to uniquely identify the object.
    //
    // If shape is already in the list, a replacement must be made so that
    // the position (chronological ordering) is maintained properly.

    public void setObject(Shape newShape) {
        Shape s;
        boolean exists = false;

        // Looking up first lets re-adding the very same object return early without touching the
        // list.
        s = (Shape)shapeMap.get(newShape.name);
        if ( s != null) {
            if (s == newShape)
               return;
            shapeMap.remove(newShape.name);
            exists = true;
        }
        // Put runs before the list scan so the map is current even when the name is missing from
        // the list and the shape gets appended instead.
        shapeMap.put(newShape.name,newShape);

        if (exists && shapeList.size() > 0) {
            // Scans from the end, where the latest entry for a name sits, and replaces it in place
            // so its position is kept.
            for (int i=shapeList.size()-1;i>=0;i--) {
                s = (Shape)shapeList.elementAt(i);
                if (s.name.equals(newShape.name)) {
                    shapeList.setElementAt(newShape,i);
                    return;
                }
            }
        }
        // Reached for new names and also if the map had the name but the list did not.
        shapeList.addElement(newShape);
    }

    public void remove(Shape p) {   // Remove specified object from the list
        // Removes by name, so any shape with that name goes, not only p itself.
        shapeMap.remove(p.getName());
        if (shapeList.size() == 0)
            return;
        for (int i=shapeList.size()-1;i>=0;i--) {
            Shape s = (Shape)shapeList.elementAt(i);
            if (s.name.equals(p.name)) {
                shapeList.removeElementAt(i);
                return;
            }
        }
    }

    // Alias methods
    public Shape First() { return getFirst(); }
    public Shape Next() { return getNext(); }

    public void resetSelected() {
        // Walks with the shared cursor; calling First or Next inside this loop would restart or
        // skip entries.
        for (Shape s = First(); s != null; s = Next()) {
            if (s.selected    // If it was selected and isn't supposed to be
              && !s.wasVisible)  // make it temporarily invisible again
                s.visible = false;
            s.selected = false;
        }
    }

    public Shape Last() {	
        if (shapeList.size() > 0)
         return (Shape)shapeList.elementAt(shapeList.size()-1);
        return null;
    }

    //------------------------------------------------

    // Find a point or origin under the mouse (goes from lifo to fifo)
    // First any visible point, then any invisible point
    public Shape findPoint(boolean near,double x, double y, 
                           double unit) {
        Shape s, possible=null;
        // Scans newest first, so a shape added later wins over an older one at the same spot.
        for (int i=shapeList.size()-1;i>=0;i--) {
            s = (Shape)shapeList.elementAt(i);
            // Type 32 passes even when invisible, so the second loop never sees it.
            if ((s.visible || s.type == Shape.CALCULATION)
             && (s.type == Shape.POINT || s.type == Shape.CALCULATION)) {
                if (!near) {
                    // Exact coordinate match is used when near is false; a non-dependent hit
                    // returns at once, otherwise the first dependent one is kept, and a later one
                    // whose command starts with "pton" replaces it.
                    if (s.type == Shape.POINT && s.x(0)==x && s.y(0) == y)
                    {  if (!s.dependent)
                          return s;
                       else if (s.dependent && possible==null)
                          possible=s;
                       else if (s.dependent && s.command.startsWith("pton"))
                          possible=s;
                    }
                } else {
                    if((s.type == Shape.POINT || s.type == Shape.CALCULATION)
                       && Math.pow((s.x(0) - x)*unit,2)
                         + Math.pow((s.y(0) - y)*unit,2)
                         < Math.pow(3+s.lineWidth,2))
                    {  if (!s.dependent)
                          return s;
                       else if (s.dependent && possible==null)
                          possible=s;
                       else if (s.dependent && s.command.startsWith("pton"))
                          possible=s;
                    }    
                }
            }
        }
        if (possible!=null)
           return possible;
        // Second pass only looks at invisible type 86 shapes, and returns the first hit with no
        // dependent preference.
        for (int i=shapeList.size()-1;i>=0;i--) {
            s = (Shape)shapeList.elementAt(i);
            if (!s.visible) {
                if (!near) {
                    if (s.type == Shape.POINT && s.x(0)==x && s.y(0) == y)
                    {  return s;
                    }
                } else {
                    if((s.type == Shape.POINT)
                       && Math.pow((s.x(0) - x)*unit,2)
                         + Math.pow((s.y(0) - y)*unit,2)
                         < Math.pow(3+s.lineWidth,2))
                    {  return s;
                    }    
                }
            }
        }
        return null;
    }

    public Shape findPoint(double x, double y) {
        // Exact match only; unit is unused when near is false.
        return findPoint(false,x,y,0);
    }
}
