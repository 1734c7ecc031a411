package CAS;

/** A point of the 3D grapher. */
public class Point3D extends CoordinatesArray
{
    /**
     * The coordinates are stored in coord in x, y, z order.
     */
    public Point3D(float x, float y, float z)
    {
        coord = new float[] {x, y, z};
    }

    public float getX() { return coord[0]; }
    public float getY() { return coord[1]; }
    public float getZ() { return coord[2]; }
}
