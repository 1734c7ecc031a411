package CAS;

/** A point or vector of the 3D grapher as an array of float coordinates. */
public class CoordinatesArray
{
    /**
     * Filled by subclasses; Point3D keeps x, y and z at indices 0, 1 and 2.
     */
    protected float[] coord;
}
