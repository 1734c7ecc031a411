package CAS;

public class Vector3D extends CoordinatesArray
{
    //
    // constructors
    public Vector3D()
    {
        coord = new float[3];
    }

    public Vector3D(float x, float y, float z)
    {
        this();
        coord[0] = x;
        coord[1] = y;
        coord[2] = z;
    }

    public Vector3D(Point3D vecteur)
    {
        this();
        coord[0] = vecteur.getX();
        coord[1] = vecteur.getY();
        coord[2] = vecteur.getZ();
    }

    public Vector3D(Point3D point1, Point3D point2)
    {
        this();
        // The result is point1 minus point2, the vector pointing from point2 to point1.
        coord[0] = point1.coord[0] - point2.coord[0];
        coord[1] = point1.coord[1] - point2.coord[1];
        coord[2] = point1.coord[2] - point2.coord[2];
    }

    /**
     * @return Returns the length of this vector.
     */
    public final float getLength()
    {
        // Summed in float, so very large components can overflow to infinity before the square
        // root.
        float result = 0;
        for (int axe = 0; axe <= 2; axe++)
            result += coord[axe] * coord[axe];
        return (float)Math.sqrt(result);
    }

    /**
     * Returns the dot product of this vector with the given vector.
     * 
     * @param   vecteur
     * @return  Dot product between this vector and the given vector.
     */
    public float getDotProduct(Vector3D vecteur)
    {
        float result = 0;
        for (int axe = 0; axe <= 2; axe++)
            result += coord[axe] * vecteur.coord[axe];
        return result;
    }

    /**
     * Returns the cross product of this vector with the given vector.
     * 
     * @param   vecteur
     * @return  Cross product between this vector and the given vector.
     */
    public Vector3D getCrossProduct(Vector3D vecteur)
    {
        Vector3D result = new Vector3D();
        for (int axe = 0; axe <= 2; axe++)
        {
            // Index arithmetic mod 3 gives the cross product. For axe = 0 it is y1*z2 - z1*y2, and
            // (1,0,0) x (0,1,0) gives (0,0,1).
            result.coord[axe] = (coord[(axe + 1) % 3] * vecteur.coord[(axe + 2) % 3]) -
                (coord[(axe + 2) % 3] * vecteur.coord[(axe + 1) % 3]);
        } 
        return result;
    }
}
