/*
 * Point3d is a Vector3d whose argument-taking constructors each pass their input to an inherited
 * set overload.
 */
package meltazo;

public class Point3d extends Vector3d {
    public Point3d() {
        super();
    }

    public Point3d(Vector3d v) {
        set(v);
    }

    public Point3d(double x, double y, double z) {
        set(x, y, z);
    }

    public Point3d(double[] v) {
        set(v);
    }
}
