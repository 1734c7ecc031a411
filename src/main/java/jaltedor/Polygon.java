/*
 * Keeps an n-vertex polygon in its own Vertex objects, which are hit-tested, dragged, measured and
 * painted. checkClick returns a corner near the click or, for a click inside, a new grab point
 * kept in moveVertex; move then turns the shape about a stored pivot and shifts it when a corner
 * is dragged, or only shifts it for the grab point. rawMeasures and measures give side lengths and
 * corner angles by vertex labels, and adjustToSolved places v[1] and v[2] from such a table. paint
 * fills, outlines and labels the shape and draws side ticks and angle arcs chosen by a bit mask.
 */
package jaltedor;

import java.awt.Color;
import java.awt.Graphics;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;

public class Polygon extends Object2D {

    /**
     * The polygon's own vertices; checkClick hands them out, and move and adjustToSolved change
     * them in place.
     */
    public Vertex[] v;
    /**
     * Grab point made by checkClick for a click inside the shape away from any corner; move treats
     * it as a pure translation handle, and a corner hit resets it to null.
     */
    private Vertex moveVertex;
    /**
     * Pivot for turning drags: move sets it to the vertex centroid when it is null and keeps using
     * it afterwards.
     */
    public Vertex lastVertex;
    /**
     * Integer copies of the vertex positions, filled by the first constructor and refreshed by
     * paint; fillPolygon, drawPolygon and midPointIfTriangle read them, so the midpoint reflects
     * the last paint.
     */
    private int[] x, y;
    /**
     * Both stay null until setColor.
     */
    private Color color, fillColor;
    private int n;

    /**
     * Copies each given vertex's x, y and label into new Vertex objects, so later changes don't
     * reach the caller's array; v must hold at least n entries.
     */
    public Polygon(int n, Vertex[] v) {
        this.n = n;
        this.v = new Vertex[n];
        x = new int[n];
        y = new int[n];
        for(int i=0; i<n; i++) {
            this.v[i] = new Vertex(v[i].x, v[i].y, v[i].label);
            x[i] = v[i].x();
            y[i] = v[i].y();
        }
        lastVertex = null;
    }

    /**
     * Leaves every v entry null, so the caller must fill v before painting, measuring or
     * hit-testing.
     */
    public Polygon(int n) {
        this.n = n;
        v = new Vertex[n];
        x = new int[n];
        y = new int[n];
        lastVertex = null;
    }

    public void shiftSlightly() {
        final int shiftAmount = 12;
    }

    /**
     * Returns this polygon unchanged if it is not a Triangle
     */
    public Polygon reflectedPolygonIfTriangle(){
        if (!isTriangle()) return this;

        // reflect in the line going through the midpoint, going up and down
        // i.e. x  coordinates get reflected, y's remain the same
        double[] midpoint1 = midPointIfTriangle();
        // Reflection about the vertical line through the midpoint: with a midpoint x of 100, a
        // vertex at x 130 goes to 70 and y is unchanged.
        Vertex[] vertices1 = {new Vertex(v[0]), new Vertex(v[1]), new Vertex(v[2])};
        for(int i = 0; i < 3; i++){
            vertices1[i].x = (2*midpoint1[0])-v[i].x;
            vertices1[i].y = v[i].y;
        }

        return new Polygon(3,vertices1);
    }

    /**
     * Returns null if this is not a Triangle
     */
    public  double[] midPointIfTriangle(){
        if (!isTriangle()) return null;
        // Averages the integer copies with integer division before widening, so x values 10, 20
        // and 31 give 20, not 20.33.
        return  new double[]{(x[0]+ x[1]+ x[2])/3, (y[0]+ y[1]+ y[2])/3};
    }

    public boolean isTriangle() { return n == 3; }

    /**
     * The trailing comma is cut off; with n = 0 the opening bracket goes instead and only "]" is
     * returned.
     */
    public String toString() {
        String s = "[";
        for (int i = 0; i < n; i++) s = s + v[i].toString() + ",";
        s = s.substring(0, s.length() - 1) + "]";
        return s;
    }

    /**
     * Sides are keyed by their two end labels sorted, so A to B and B to A both give "AB"; angles
     * are keyed by the single corner label. Values come from Segment.unitd and prettyAngle, and a
     * repeated key keeps the last value put.
     */
    public HashMap rawMeasures() { // Lengths of sides and Angle sizes as BigDecimals
        HashMap table = new HashMap();
        String[] arr = new String[2];
        for(int i=0; i<n; i++) {
            arr[0] = v[i].label; arr[1] = v[(i + 1) % n].label;
            Arrays.sort(arr);
            String key = arr[0] + arr[1];
            BigDecimal value = new BigDecimal(Segment.unitd(v[i], v[(i + 1) % n]));
            table.put(key, value);
        }
        for(int i=0; i<n; i++) {
            String key = v[i].label;
            BigDecimal value = new BigDecimal(Angle.prettyAngle(v[(i + n - 1) % n], v[i], v[(i + 1) % n]));
            table.put(key, value);
        }
        return table;
    }

    /**
     * Falls back to the key with every character code lowered by 3, so "DE" is tried as "AB"; null
     * comes back if neither is present, and a caller then calling doubleValue throws.
     */
    private BigDecimal getValue(String key, HashMap results) {
        BigDecimal b;
        b = (BigDecimal) results.get(key);
        if(b == null) {
            String altkey = "";
            for(int i=0; i<key.length(); i++) {
                altkey += (char)(key.charAt(i) - 3);
            }
            b = (BigDecimal) results.get(altkey);
        }
        return b;
    }

    /**
     * Keeps v[0] and the direction from v[0] to v[1], puts v[1] at the solved side length times 10
     * times scale along it, then places v[2] from the solved side v[1]v[2] and the angle at v[1].
     * The third side and the other angles in results are not read, and each key used must be
     * present.
     */
    public void adjustToSolved(HashMap results, double scale){
        double a = Angle.mda(v[0], v[1]);
        //arr is an array of String values used to sort each pair of key-values, so
        // they can match the key sequence "XY" in the map results.
        // For example, for key "EF", because of lexicographic order,
        // if E < F then the pair is sorted arr0 = E, arr1 = F, but if E > F, then
        // arr0=F and arr1=E.  This way key can be created properly in the form Min{EF}Max
        // (Min less that Max lexicographically.
        String[] arr = new String[2];
        arr[0] = v[0].label;
        arr[1] = v[1].label;
        Arrays.sort(arr);
        String key = arr[0] + arr[1];
        double ab = getValue(key, results).doubleValue()*10*scale;
        v[1].x = v[0].x + ab * Math.cos(a);
        v[1].y = v[0].y + ab * Math.sin(a);

        double angleB = getValue(v[1].label, results).doubleValue()*Math.PI/180;

        arr[0] = v[1].label;
        arr[1] = v[2].label;
        Arrays.sort(arr);
        key = arr[0] + arr[1];
        double bc = getValue(key, results).doubleValue() * 10*scale;
        Vertex[] pc = new Vertex[2];
        for(int i=0; i<2; i++) {
            // The two candidates lie PI - angleB either side of the direction from v[0] to v[1],
            // so the angle at v[1] equals angleB for both. With a = 0 and angleB = PI/3 they point
            // at -2PI/3 and 2PI/3.
            double ang = a + (Math.PI - angleB) * (i==0 ? -1 : 1);
            pc[i] = new Vertex(v[1].x + bc * Math.cos(ang), v[1].y + bc * Math.sin(ang), v[2].label);
        }
        // Picks the candidate nearer v[2]'s current position, so the triangle keeps its
        // orientation instead of flipping.
        if(Segment.d(v[2], pc[0]) < Segment.d(v[2], pc[1])) {
            v[2].x = pc[0].x;
            v[2].y = pc[0].y;
        } else {
            v[2].x = pc[1].x;
            v[2].y = pc[1].y;
        }
    }

    /**
     * Same quantities as rawMeasures but as text, one line per side and per corner, each corner
     * angle taken between its previous and next vertex.
     */
    public String measures() {
        String s = "Segments Lengths\n";
        for(int i=0; i<n; i++)
            s = new String(s + "d(" + v[i].label + "," + v[(i + 1)%n].label + ") = "
                    + Segment.unitd(v[i], v[(i + 1) % n]) +"\n");
        s += "\nAngle Measurements\n";
        for(int i=0; i<n; i++)
            s = new String(s + "m(Angle " + v[i].label + ") = "
                    + Angle.prettyAngle(
                    v[(i + n - 1) % n], v[i], v[(i + 1) % n]
            ) +"\n");
        s += "\n";
        return s;
    }

    public void paint(boolean label, Graphics g) {
        paint(label, 0, g);
    }

    /**
     * One marked Angle reused for every angle mark; setVertices re-points it at the polygon's
     * vertices before each draw.
     */
    private Angle drawAngle = new Angle(1);
    /**
     * Half-length of each tick and the spacing between ticks.
     */
    private static final int MARKLEN = 5;
    /**
     * markings is a bit mask: bit i below n ticks side v[i] to v[i+1] with i + 1 strokes, and bit
     * n + k marks the angle at v[k] with k + 1 arcs. For n = 3 and markings = 34 (bits 1 and 5),
     * side 1-2 gets two ticks and the angle at v[2] three arcs; bits from 2n up are ignored.
     */
    public void paint(boolean label, int markings, Graphics g) {
        g.setColor(Color.black);
        for(int i = 0; i < n; i++) {
            x[i] = v[i].x(); y[i] = v[i].y();
            double a = Angle.mda(v[i], v[(i + 1) % n]), b = Angle.mda(v[i], v[i > 0 ? i - 1 : n - 1]);
            // Averages the directions to the next and previous vertex and turns the result by PI
            // when they differ by less than PI, so for such pairs the label is pushed away from
            // the inside of the corner.
            a = (a + b) / 2. + (Math.abs(b - a) < Math.PI ? Math.PI : 0.0);
            v[i].paintLabelOnly(g, a);
        }

        g.setColor(fillColor);
         g.fillPolygon(x, y, n);

         g.setColor(color);
         g.drawPolygon(x, y, n);
        if(markings != 0) {
            for(int i=0; i<2*n; i++) {
                if(((markings>>i) & 1) != 0) {
                    if(i < n) {
                        int k = (i + 1) % n;
                        double dx = v[k].x() - v[i].x(), dy = v[k].y() - v[i].y();
                        double dr = Math.sqrt(dx * dx + dy * dy);
                        // (ax, ay) is a MARKLEN-long normal to the side and (tx, ty) a MARKLEN
                        // step along it; ticks start one step before the midpoint, so side 1's two
                        // ticks sit at the midpoint minus one step and at the midpoint.
                        double ax = -dy * MARKLEN / dr, ay = dx * MARKLEN / dr,
                        tx = MARKLEN * dx / dr, ty = MARKLEN * dy / dr;
                        double mx = (v[k].x() + v[i].x()) / 2.0 - tx, my = (v[k].y() + v[i].y()) / 2.0 - ty;

                        for(int j=0; j<=i; j++){
                            g.drawLine((int)(mx - ax), (int)(my - ay), (int)(mx + ax), (int)(my + ay));
                            mx += tx; my += ty;
                        }
                    } else {
                        // i2 is the corner, i1 the previous index wrapping to n - 1, and i3 the
                        // next, since (i + 1) % n equals (i2 + 1) % n.
                        int i2 = i - n, i1 = i2 > 0 ? i2 - 1 : n - 1, i3 = (i + 1) % n;
                        drawAngle.setVertices(i2, v[i1], v[i2], v[i3]);
                        drawAngle.paint(false, g);
                    }
                }
            }
        }
    }

    /**
     * The outline uses pc; the fill keeps pc's RGB and replaces its alpha byte with a fixed
     * partial value, so it is translucent.
     */
    public void setColor(Color pc) {
        color = pc;
        fillColor = new Color((pc.getRGB() & 0x00FFFFFF) | 0x60000000, true);
    }

    public Color getColor() { return color; }

    /**
     * Uses city-block distance under 9, so a click 5 right and 3 down hits; the lowest-index
     * vertex in range wins.
     */
    public Vertex closeVertex(double x, double y) {
        for(int i = 0; i < n; i++)
            if(Math.abs(v[i].x - x) + Math.abs(v[i].y - y) < 9.0) return v[i];
        return null;
    }

    /**
     * Corners take priority over the interior; an inside click yields a fresh unlabelled grab
     * point stored in moveVertex.
     */
    public Vertex checkClick(double x, double y) {
        Vertex cv;
        if( (cv = closeVertex(x, y)) != null) {
            moveVertex = null;
            return cv;
        }
        if(contains(x, y)) {
            moveVertex = new Vertex(x, y, "");
            return moveVertex;
        }
        return null;
    }

    /**
     * Even-odd test counting edges crossed by a horizontal ray running right from the point, using
     * each edge's parameter s at height y and accepting crossings at or right of x; horizontal
     * edges are skipped. A vertex on the ray is met at the end of one edge and the start of the
     * next, and one hit is taken back when its neighbours lie on opposite sides, so a pass-through
     * counts once and a touching corner twice.
     */
    public boolean contains(double x, double y) { // Check if point is in polygon
        int i, j, hits = 0;
        double ySave = 0;
        // Starts from a vertex off the scan line, so the edge entering any on-line vertex is seen,
        // and ySave set, before the edge leaving it.
        for(i=0; i<n && v[i].y == y; i++);
        for(int k=0; k<n; k++) {
            j = (i + 1) % n;
            double dx = v[j].x - v[i].x, dy = v[j].y - v[i].y;
            if(dy != 0) {
                double rx = x - v[i].x, ry = y - v[i].y, s;
                if(v[j].y == y && v[j].x >= x) ySave = v[i].y;
                if(v[i].y == y && v[i].x >= x && (ySave > y) != (v[j].y > y)) hits--;
                s = ry / dy; if(s >= 0 && s <= 1 && s * dx >= rx) hits++;
            }
            i = j;
        }
        return hits % 2 != 0;
    }

    /**
     * A corner drag first turns every vertex about lastVertex by the angle from mv's direction to
     * the target's, then shifts so mv lands on (x, y); dragging moveVertex, or lastVertex itself,
     * only shifts.
     */
    public void move(Vertex mv, double x, double y) {
        if(mv != moveVertex && lastVertex != mv) {
            if(lastVertex == null || lastVertex == mv) {
                lastVertex = new Vertex();
                for(int i=0; i<n; i++) {
                    lastVertex.x += v[i].x; lastVertex.y += v[i].y;
                }
                lastVertex.x /= n; lastVertex.y /= n;
            }
            double l = Segment.d(lastVertex, mv);
            double a = Angle.mda(lastVertex, mv);
            // b is the turn: direction from the pivot to the target minus direction from the pivot
            // to mv.
            double b = Angle.mda(x - lastVertex.x, y - lastVertex.y) - a;
            for(int i=0; i<n; i++) {
                a = Angle.mda(lastVertex, v[i]);
                l = Segment.d(lastVertex, v[i]);
                v[i].x = lastVertex.x + l * Math.cos(a + b);
                v[i].y = lastVertex.y + l * Math.sin(a + b);
            }
        }
        // After a turn mv already lies on the line from the pivot toward (x, y), so this shift
        // only changes its distance; for the grab point it is the whole drag. lastVertex is not
        // shifted with the shape.
        double dx = x - mv.x, dy = y - mv.y;

        for(int i=0; i<n; i++) {
            v[i].x += dx; v[i].y += dy;
        }
        // For a corner this repeats where the shift put it; for the grab point it records the new
        // position, so the next drag step is measured from here.
        mv.x = x; mv.y = y;
    }

    /**
     * Delegates to move and always returns null.
     */
    public Vertex adjust(Vertex mv, double x, double y) {
        move(mv, x, y);
        return null;
    }
}
