package meltazo;

/**
 * A vector of three double coordinates.
 */
public class Vector3d {
    public double x;
    public double y;
    public double z;

    public Vector3d() {
    }

    public void set(Vector3d v) {
        x = v.x;
        y = v.y;
        z = v.z;
    }

    public void set(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Takes the first three entries of the array. */
    public void set(double[] v) {
        // The array needs at least three entries; any further entries are ignored.
        x = v[0];
        y = v[1];
        z = v[2];
    }
}
