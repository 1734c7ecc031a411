/*
 * Base for drawable shapes whose click, drag and paint hooks do nothing and return null; Angle and
 * Polygon override them.
 */
package jaltedor;

import java.awt.Graphics;

public class Object2D {

    public Object2D() {}

    public Vertex adjust(Vertex pv, double x, double y) {
        return null;
    }

    public void move(Vertex pv, double x, double y) {}

    public Vertex checkClick(double x, double y) {
        return null;
    }

    public void paint(boolean label, Graphics g) {}
}
