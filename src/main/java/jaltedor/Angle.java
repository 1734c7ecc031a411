/*
 * Models a drawable, draggable angle as a vertex v with two ray endpoints va and vb. The ray
 * directions are the radian angles a and b, and the ray lengths are ra and rb. Constructors set v
 * and the angles, computeVertices places va and vb from them, and paint draws the filled wedge,
 * rays, arrowheads and labels. When aFixed or bFixed is set, paint first re-derives a, b and one
 * ray length from the fixed endpoint. Dragging goes through checkClick, which picks the grabbed
 * vertex, then move or adjust, which turns or shifts the rays while keeping vertices and angles in
 * step; angles built with a mark count draw only outline arcs.
 */
package jaltedor;

import Geo.Matrix;

import base.MathUtil;
import base.TriangleApplet;
import base.Value;

import java.awt.Color;
import java.awt.Graphics;
import java.math.BigDecimal;

import static java.lang.Math.PI;

public class Angle extends Object2D {

    // Default initialation value
    double PX = 0, PY = 50, PA = 0, PB = -PI / 3;
    String INPUT = "60.0";

    // Vertex coordinates
    public Vertex v, va, vb;
    /**
     * A fixed endpoint belongs to the caller: paint re-derives that ray's direction and length
     * from its position, checkClick never returns it, and its ray, arrowhead and label are not
     * drawn.
     */
    public boolean aFixed = false, bFixed = false;
    /**
     * Ray directions in radians as mda measures them; the wedge and arcs sweep from a to b, so the
     * drawn opening is b - a.
     */
    public double a, b;
    public final static double DEFAULT_RAY_SIZE = 72d;
    /**
     * Ray lengths used to place va and vb; updateRA and updateRB set them to ten times the value
     * passed, and move keeps them at 10 or more when an endpoint is dragged with the other ray
     * free.
     */
    public double ra = DEFAULT_RAY_SIZE, rb = DEFAULT_RAY_SIZE;
    private Color c;
    /**
     * When false, checkClick will not pick up v and paint skips drawing v and its label.
     */
    public boolean movable = true;
    /**
     * Chooses how dragging an endpoint behaves in move: true keeps the ray length and leaves the
     * other ray in place, false lets the length follow the drag and turns the other ray by the
     * same amount.
     */
    public boolean resizable = true;
    /**
     * When set, paint also draws an open arc at 0.6 times ra between the rays.
     */
    public boolean drawArc = false;
    public boolean fillAngle = true;

    /**
     * Cleared only for marked angles; then paint neither places va and vb nor draws rays,
     * arrowheads or labels, only the arcs.
     */
    private boolean recomputeVertices = true;

    private int marks = 1;  //Number of arcs drawn

    /**
     * Static, so one value is shared by every Angle and rewritten by each construction; the
     * constructors that build fresh vertices copy it into c.
     */
    private static Color segmentColor;

    public String label;
    /**
     * Every constructor chains here so segmentColor is set before it is read.
     */
    private Angle() {
        if(TriangleApplet.latestJavaVersion) {
            segmentColor = new Color(0x22222222, true);
        } else {
            segmentColor = Color.darkGray;
        }
    }

    /**
     * Builds new vertices from pa's and copies its angles, lengths, colour and fixed flags, but
     * always ends up movable and not resizable; drawArc, fillAngle, marks and recomputeVertices
     * keep their defaults.
     */
    public Angle(Angle pa) {
        this();
        label = pa.label;
        v = new Vertex(pa.v);
        va = new Vertex(pa.va);
        vb = new Vertex(pa.vb);
        c = pa.c;
        a = pa.a;
        ra = pa.ra;
        b = pa.b;
        rb = pa.rb;
        movable = true;
        resizable = false;
        aFixed = pa.aFixed;
        bFixed = pa.bFixed;
    }

    /**
     * Places v at (PX, PY) with the first ray at direction 0; the second ray's direction comes
     * from input scaled by MathUtil.PI_OVER_ONE_EIGHTY, or PB when input is null or has no value.
     * va and vb stay unplaced until computeVertices or paint runs.
     */
    public Angle(String label, Value input) {
        this();
        va = new Vertex();
        vb = new Vertex();
        v = new Vertex(PX, PY);
        setLabel(label);
        a = PA;
        BigDecimal pb;
        if(input == null || !input.hasValue()){
            pb = new BigDecimal(PB);
        } else {
            pb = input.getVal().multiply(MathUtil.PI_OVER_ONE_EIGHTY); // Trig functions
            // work in radians, inputs are assumed to be entered as degrees.
        }
        b = pb.doubleValue();
        c = segmentColor;
        movable = true;
        resizable = true;
        aFixed = false;
        bFixed = false;
    }

    /**
     * Same as the two-argument constructor except that ra is taken straight from lengthOfRA,
     * without the factor of ten that updateRA applies.
     */
    public Angle(String label, Value input, BigDecimal lengthOfRA) {
        this();
        va = new Vertex();
        vb = new Vertex();
        v = new Vertex(PX, PY);
        setLabel(label);
        a = PA;
        BigDecimal pb;
        if(input == null || !input.hasValue()){
            pb = new BigDecimal(PB);
        } else {
            pb = input.getVal().multiply(MathUtil.PI_OVER_ONE_EIGHTY); // Trig functions
            // work in radians, inputs are assumed to be entered as degrees.
        }
        ra = lengthOfRA.doubleValue();
        b = pb.doubleValue();
        c = segmentColor;
        movable = true;
        resizable = true;
        aFixed = false;
        bFixed = false;
    }

    /**
     * Takes position and both ray directions directly, so pa and pb are radians and no degree
     * conversion happens.
     */
    public Angle(double px, double py, double pa, double pb, String pl, Value pi) {
        this();
        String s = null;
        va = new Vertex();
        vb = new Vertex();
        v = new Vertex(px, py);
        setLabel(pl);

        a = pa;
        b = pb;
        c = segmentColor;
        movable = true;
        resizable = true;
        aFixed = false;
        bFixed = false;
    }

    /**
     * Marked angles get no vertices here; setVertices must be called before paint, which reads v,
     * va and vb.
     */
    protected Angle(int marks) { //Constructor for marked angles
        this();
        this.marks = marks;
        movable = false;
        resizable = false;
        aFixed = false;
        bFixed = false;
        recomputeVertices = false;
        fillAngle = false;
    }

    /**
     * Keeps the caller's vertex objects rather than copies. a is the direction from V to A and b
     * adds the turn from A to B measured at V; the loops lift b to at least a, then lower it until
     * b - a is at most PI, so the arcs take the short way round. marks + 1 arcs are drawn, so
     * index 0 gives one arc.
     */
    protected void setVertices(int marks, Vertex A, Vertex V, Vertex B) { //Initialization method for marked angles
        v = V; va = A; vb = B;
        a = mda(v, va);
        b = a + Matrix.angle3pt(va.x, va.y, v.x, v.y, vb.x, vb.y);
        while(b < a) b += 2 * Math.PI;
        while(b - a > Math.PI) b -= 2 * Math.PI;
        this.marks = marks + 1;
    }

    /**
     * Only a three-character label is split: for "XYZ" the vertex gets "Y" and the ray ends get
     * "X" and "Z"; other lengths leave the vertex labels alone, and a null label throws.
     */
    public void setLabel(String pl) {
        label = pl;
        if(pl.length() == 3) {
            v.label  = pl.substring(1,2);
            va.label = new String(pl.substring(0,1));
            vb.label = new String(pl.substring(2,3));
        }
    }

    public void turnOffFirstLabel() {
        va.paintLabel = false;
    }
    public void turnOffSecondLabel() {
        vb.paintLabel = false;
    }
    public void turnOnFirstLabel() {
        va.paintLabel = true;
    }

    public void setPaintLabels(boolean state) {
        va.paintLabel = state;
        vb.paintLabel = state;
    }

    /**
     * With latestJavaVersion set, keeps pc's RGB bits and replaces its alpha byte with a fixed
     * partial value so the wedge fill is translucent; otherwise pc is used as is.
     */
    public void setColor(Color pc) {
        if( TriangleApplet.latestJavaVersion ) {
            c = new Color((pc.getRGB() & 0x00FFFFFF) | 0x60000000, true);
        } else {
            c = pc;
        }
    }

    /**
     * Sets both rays to one length; va and vb move only at the next computeVertices or paint.
     */
    public void setSize(double ray) {
        ra = ray;
        rb = ray;
    }

    /**
     * Scales by ten, so a length of 5 gives a ray of 50; va is not moved until the next
     * computeVertices or paint.
     */
    public void updateRA(BigDecimal newRALength) {
        ra = 10d * newRALength.doubleValue();
    }

    public void updateRB(BigDecimal newRBLength) {
        rb = 10d * newRBLength.doubleValue();
    }

    /**
     * Tries v first, then va, then vb, so where they overlap the vertex wins; v is offered only
     * when movable and an endpoint only when it is not fixed. Null means nothing was hit.
     */
    public Vertex checkClick(double x, double y) {
        if(movable && v.checkClick(x, y) != null) return v;
        if(va.checkClick(x, y) != null && !aFixed) return va;
        if(vb.checkClick(x, y) != null && !bFixed) return vb;
        return null;
    }

    /**
     * Polar placement from v: with a = 0 and ra = 72, va lands at (v.x + 72, v.y).
     */
    public void computeVertices(){
        va.x = v.x + ra * Math.cos(a); va.y = v.y + ra * Math.sin(a);
        vb.x = v.x + rb * Math.cos(b); vb.y = v.y + rb * Math.sin(b);
    }

    public void paint(boolean label, Graphics g) {
        g.setColor(c);
        int[] x = new int[22];
        int[] y = new int[22];
        // A fixed endpoint drives the angle: the opening aa = b - a is kept, the fixed ray's
        // direction and length are read from its endpoint, and the other ray is turned to match.
        // With a = 0, b = 0.5 and va dragged to direction 1.0, a becomes 1.0 and b 1.5.
        if(aFixed || bFixed) {
            double aa = b - a;
            if(aFixed) {
                a = mda(v, va);
                b = a + aa;
                ra = Segment.d(v, va);
            } else {
                b = mda(v, vb);
                a = b - aa;
                rb = Segment.d(v, vb);
            }
        }
        if(recomputeVertices) computeVertices();
        // Wedge radius is the shorter ray length capped at 30, so the fill never reaches past
        // either endpoint.
        double r = Math.min(
                Math.min(Math.sqrt(Math.pow(va.x() - v.x(), 2) + Math.pow(va.y() - v.y(), 2)),Math.sqrt(Math.pow(vb.x() - v.x(), 2) + Math.pow(vb.y() - v.y(), 2))), 30d);
        for(int j=0; j<marks; j++) {
            // 21 points along the arc from a to b, then v itself as the 22nd point, which closes
            // the polygon into a wedge.
            for (int i = 0; i <= 20; i++) {
                double ta = (b - a) * i / 20. + a;
                x[i] = v.x() + (int) (r * Math.cos(ta));
                y[i] = v.y() + (int) (r * Math.sin(ta));
            }
            x[21] = v.x(); y[21] = v.y();
            if(fillAngle) {
                g.fillPolygon(x, y, 22);
            } else {
                g.drawPolygon(x, y, 22);
            }
            // Each further mark is 10 percent wider: radii 30, 33 and 36.3 for three marks at the
            // cap.
            r *= 1.1;
        }
        // Marked angles stop after the arcs.
        if(!recomputeVertices) return;
        int as = 8;
        if(drawArc) {
            for (int i = 0; i <= 20; i++) {
                double ta = (b - a) * i / 20. + a;
                x[i] = v.x() + (int) (0.6 * ra * Math.cos(ta));
                y[i] = v.y() + (int) (0.6 * ra * Math.sin(ta));
                if (i > 0) g.drawLine(x[i - 1], y[i - 1], x[i], y[i]);
            }
        }
        if(!aFixed) g.drawLine(v.x(), v.y(), va.x(), va.y());
        if(!bFixed) g.drawLine(v.x(), v.y(), vb.x(), vb.y());
        // Each arrowhead is two strokes of length as from the ray tip, pointing back toward v at
        // PI/6 on either side of the ray.
        double aa = PI / 6; int ax = (int) (va.x + as * Math.cos(a + PI + aa)),
                ay = (int) (va.y + as * Math.sin(a + PI + aa));
        if(!aFixed) {
            g.drawLine(va.x(), va.y(), ax, ay);
            ax = (int) (va.x() + as * Math.cos(a + PI - aa));
            ay = (int) (va.y() + as * Math.sin(a + PI - aa));
            g.drawLine(va.x(), va.y(), ax, ay);
        }
        if(!bFixed) {
            ax = (int) (vb.x + as * Math.cos(b + PI + aa));
            ay = (int) (vb.y + as * Math.sin(b + PI + aa));
            g.drawLine(vb.x(), vb.y(), ax, ay);
            ax = (int) (vb.x() + as * Math.cos(b + PI - aa));
            ay = (int) (vb.y() + as * Math.sin(b + PI - aa));
            g.drawLine(vb.x(), vb.y(), ax, ay);
        }
        // The vertex label goes along the bisector direction (a + b) / 2, turned by PI whenever
        // the two rays differ.
        if(movable) v.paint(label, g, (a + b) / 2. + (Math.abs(b - a) > 0 ? PI : 0));
        // Endpoint labels sit behind each tip, offset by PI/6 to opposite sides for the two rays.
        if(label && va.paintLabel && !aFixed) va.paintLabelOnly(g, a + PI + PI / 6);
        if(label && vb.paintLabel && !bFixed) vb.paintLabelOnly(g, b + PI - PI / 6);
    }

    public final static double mda(Vertex v1, Vertex v2) {
        return mda(v2.x - v1.x, v2.y - v1.y);
    }

    /**
     * atan only covers (-PI/2, PI/2), so PI is added when dx is negative and results fall in
     * [-PI/2, 3PI/2). For dx = -1, dy = 0 this gives PI; a vertical step gives PI/2 or -PI/2, and
     * dx = dy = 0 gives PI/2.
     */
    public final static double mda(double dx, double dy) {
        if(dx != 0.) return Math.atan(dy / dx) + (dx < 0. ? PI : 0);
        else return (dy < 0. ? -PI : PI) / 2.;
    }

    /**
     * Takes the absolute value in degrees, adds 0.01 at hundredths scale so float noise just under
     * a value does not lose a hundredth, truncates, and folds results above 180 back. For PI/3,
     * 5999.99... plus 0.01 floors to 6000, giving 60.0; 270 degrees becomes 90.
     */
    public final static double prettyAngle(double a) { // Angle in degrees
        double pa = Math.floor(Math.abs(a * 180. / PI) * 100 + 0.01) / 100;
        if(pa > 180.0) pa =  360.0 - pa;
        return pa;
    }
    /**
     * Angle at v2 between the directions to v1 and v3; since each mda lies in one 2PI range the
     * difference stays under a full turn, so the folded result is in [0, 180].
     */
    public final static double prettyAngle(Vertex v1, Vertex v2, Vertex v3) {
        double s = mda(v1.x - v2.x, v1.y - v2.y);
        double t = mda(v3.x - v2.x, v3.y - v2.y);
        return prettyAngle(t - s);
    }

    public void move(Vertex pv, double x, double y) {
        // Returns early when the position is unchanged; vertices other than v, va and vb are
        // ignored.
        if(pv.x == x && pv.y == y) return;
        if(pv == v || pv == va || pv == vb) {
            double da = mda(x - pv.x, y - pv.y);
            pv.x = x;
            pv.y = y;
            // Dragging the vertex carries both endpoints along with unchanged directions and
            // lengths; if either is fixed the endpoints stay put and paint re-derives the angle
            // from them.
            if(pv == v) {
                if(!aFixed && !bFixed) {
                    va.x = v.x + ra * Math.cos(a);
                    va.y = v.y + ra * Math.sin(a);
                    vb.x = v.x + rb * Math.cos(b);
                    vb.y = v.y + rb * Math.sin(b);
                }

            } else if(pv == va) {
                // With vb free, a follows the drag. Not resizable: ra becomes the drag distance
                // and vb is turned by the same change in a, so the opening is kept. Resizable: ra
                // is kept, vb stays and only a changes. Either way ra is held at 10 or more.
                if(!bFixed) {
                    double old = a;
                    a = mda(v, va);
                    if(!resizable) ra = Math.sqrt(Math.pow(va.x - v.x, 2) + Math.pow(va.y - v.y, 2));
                    if(ra < 10) ra = 10;
                    if(!resizable) {
                        b += a - old;
                        vb.x = v.x + rb * Math.cos(b);
                        vb.y = v.y + rb * Math.sin(b);
                    } else setInput();
                } else {
                    // With vb fixed the opening can only flip: a is kept or mirrored to 2b - a
                    // about vb's ray, whichever puts its point at the new ra nearer the drag, and
                    // va snaps onto that ray. With b = 0 and a = 0.5 the choices are 0.5 and -0.5.
                    double l1, l2, old = 2 * b - a;
                    ra = Math.sqrt(Math.pow(va.x - v.x, 2) + Math.pow(va.y - v.y, 2));
                    l1 = Math.sqrt(Math.pow(va.x - (v.x + ra * Math.cos(old)), 2) + Math.pow(va.y - (v.y + ra * Math.sin(old)), 2));
                    l2 = Math.sqrt(Math.pow(va.x - (v.x + ra * Math.cos(a)), 2) + Math.pow(va.y - (v.y + ra * Math.sin(a)), 2));
                    if(l1 < l2) a = old;
                    va.x = v.x + ra * Math.cos(a);
                    va.y = v.y + ra * Math.sin(a);
                }

            } else if(pv == vb) {
                // Mirror of the va case with a, ra and b, rb swapped.
                if(!aFixed) {
                    double old = b;
                    b = mda(v, vb);
                    if(!resizable) rb = Math.sqrt(Math.pow(vb.x - v.x, 2) + Math.pow(vb.y - v.y, 2));
                    if(rb < 10) rb = 10;
                    if(!resizable) {
                        a += b - old;
                        va.x = v.x + ra * Math.cos(a);
                        va.y = v.y + ra * Math.sin(a);
                    } else setInput();
                } else {
                    double l1, l2, old = 2 * a - b;
                    rb = Math.sqrt(Math.pow(vb.x - v.x, 2) + Math.pow(vb.y - v.y, 2));
                    l1 = Math.sqrt(Math.pow(vb.x - (v.x + rb * Math.cos(old)), 2) + Math.pow(vb.y - (v.y + rb * Math.sin(old)), 2));
                    l2 = Math.sqrt(Math.pow(vb.x - (v.x + rb * Math.cos(b)), 2) + Math.pow(vb.y - (v.y + rb * Math.sin(b)), 2));
                    if(l1 < l2) b = old;
                    vb.x = v.x + rb * Math.cos(b);
                    vb.y = v.y + rb * Math.sin(b);
                }

            }
        }
    }

    /**
     * Delegates to move and always returns null.
     */
    public Vertex adjust(Vertex pv, double x, double y) {
        move(pv, x, y);
        return null;
    }

    public void setInput() {
        String s = prettyAngle(b - a) + "    ";
    }
}
