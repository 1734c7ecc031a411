package Geo;

import java.awt.Graphics;
import java.awt.Image;

/* A superimage is a way of interfacing with the toolbar's set of
 * images. It has a back pointer to the geoframe, and it contains
 * transformational information such as matrix and orientation. It is
 * drawn according to this positional data at draw time, essentially acting
 * as a shape with its own image.
 */

public class SuperImage {
    GeoFrame geo;
    String name;
    Image image;
    Matrix matrix;
    double orient;

    // Superimages are named by their image name in the toolbar
    public SuperImage(GeoFrame g, String n) {
        geo = g;
        name = n;
        // The image may be null if the toolbar has none by this name; isValid reports that.
        image = Geo_2.toolBar.getImage(g,name);
        matrix = new Matrix(0,0);
        orient = 0;
    }

    public void drawImage(Graphics g) {
        int x,y,w,h;
        x = (int)(matrix.x(0)*geo.unit);
        // World y is negated because screen y grows downward.
        y = (int)(-matrix.y(0)*geo.unit);
        // A second pair gives the opposite corner and the image is scaled to it; with one pair it
        // is drawn at natural size.
        if (matrix.npairs() > 1) {
           w = (int)(matrix.x(1)*geo.unit)-x;
           h = (int)(-matrix.y(1)*geo.unit)-y;
           g.drawImage(image,x,y,w,h,geo);
        }
        else
           g.drawImage(image,x,y,geo);
    }

    public boolean isValid() {
       if (image == null)
          return false;
       return true;
    }

}
