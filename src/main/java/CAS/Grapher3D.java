/*
 * Draws a height grid as a shaded surface, painting farther cells first so nearer ones cover them.
 * computeCurve (or the constructor) fills z. paintComponent then rescales grid indices and heights
 * into a [-1,1] cube, projects each point through turn and tilt, sorts the cells by depth and
 * fills them. Mouse drags and go change the view, and setDisplayMode and go change the colouring;
 * each of these ends with repaint. zmin and zmax are shared state: paintComponent recomputes them
 * before fill reads them.
 */
package CAS;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.JPanel;

import Utilities.ActionInterface;

import parser.CompiledFunction;
import parser.node.Node;

/**
 * Surface plot of a grid of heights z[i][j] (i along x, j along y), drawn as shaded quadrilaterals
 * seen from a view that the mouse (drag) or the view actions turn.
 */
public class Grapher3D extends JPanel implements ActionInterface {

    public boolean displayAxes = true;
    public boolean displayMesh = true;
    public boolean polar = false;
    public boolean parametric = false;

    public static final int COLOR = 0, LIGHTED = 1, WHITE = 2, TRANSPARENT = 3;

    private double[][] z;
    private int nx, ny;
    private double xmin = 0, xmax = 1, ymin = 0, ymax = 1;
    private int mode = COLOR;
    /**
     * View angles in radians: turn spins the cube about its vertical axis and tilt leans it toward
     * the viewer. The defaults are -35° and 30°.
     */
    private double turn = Math.toRadians(-35), tilt = Math.toRadians(30);
    /**
     * Pointer position of the last press or drag, so each drag step turns the view only by the
     * movement since the previous event.
     */
    private int lastX, lastY;

    /** Plots the heights z[i][j], i < nx along x, j < ny along y. */
    public Grapher3D(double[][] z, int nx, int ny) {
        this.z = z;
        this.nx = nx;
        this.ny = ny;
        xmax = Math.max(1, nx - 1);
        ymax = Math.max(1, ny - 1);
        setBackground(Color.white);
        setPreferredSize(new Dimension(400, 400));
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) { lastX = e.getX(); lastY = e.getY(); }
        });
        addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseDragged(MouseEvent e) {
                // At 0.01 radian per pixel, a 100-pixel drag to the right turns the view by 1
                // radian, about 57°. Tilt is clamped to ±90° so the surface never flips over.
                turn += (e.getX() - lastX) * 0.01;
                tilt = Math.max(-Math.PI / 2, Math.min(Math.PI / 2, tilt + (e.getY() - lastY) * 0.01));
                lastX = e.getX();
                lastY = e.getY();
                repaint();
            }
        });
    }

    /** 0 colour by height, 1 lighted, 2 white, 3 transparent (mesh only). */
    public void setDisplayMode(int mode) {
        this.mode = mode;
        repaint();
    }

    public void forceRepaint() {
        repaint();
    }

    /** Computes the heights of a function of two variables over [min,max] x [min,max]. */
    public void computeCurve(CompiledFunction cf, double min, double max, int mesh) {
        // mesh intervals give mesh+1 samples per side: with min -2, max 2 and mesh 4, x and y take
        // -2, -1, 0, 1, 2.
        nx = ny = mesh + 1;
        z = new double[nx][ny];
        xmin = ymin = min;
        xmax = ymax = max;
        Object[] p = new Object[cf.getParameterCount()];
        for (int i = 0; i < nx; i++)
            for (int j = 0; j < ny; j++) {
                double x = min + (max - min) * i / mesh, y = min + (max - min) * j / mesh;
                // In polar mode the first grid coordinate is read as a radius and the second as an
                // angle in radians, and the function receives their Cartesian point.
                if (polar) { double r = x, t = y; x = r * Math.cos(t); y = r * Math.sin(t); }
                if (p.length > 0) p[0] = new Double(x);
                if (p.length > 1) p[1] = new Double(y);
                try {
                    z[i][j] = ((Number) cf.computeFunction(Node.dit, p)).doubleValue();
                } catch (Exception e) {
                    // A failed evaluation, or a result that is not a Number, becomes NaN;
                    // paintComponent leaves out that point and every cell touching it.
                    z[i][j] = Double.NaN;
                }
            }
        repaint();
    }

    /** 107 axes, 109 lighting, 128 standard view, 129 front, 130 side, 131 top, 132 turn. */
    public void go(int act, String name) {
        switch (act) {
            // Toggles between lighted and height colouring; from WHITE or TRANSPARENT it goes to
            // LIGHTED. Any code not handled here only repaints.
            case 109: mode = mode == LIGHTED ? COLOR : LIGHTED; break;
            case 128: turn = Math.toRadians(-35); tilt = Math.toRadians(30); break;
            case 129: turn = 0; tilt = 0; break;
            case 130: turn = -Math.PI / 2; tilt = 0; break;
            case 131: turn = 0; tilt = Math.PI / 2; break;
            case 132: turn += Math.toRadians(15); break;
        }
        repaint();
    }

    private double zmin, zmax;

    /** Returns {screen x, screen y, depth} of the normalized point (u,v,w) in [-1,1]. */
    private double[] project(double u, double v, double w, double scale, int cx, int cy) {
        // Rotates by turn about the vertical w axis, then tilts about the screen's horizontal
        // axis. y2 becomes screen height (negated below, since screen y grows downward), and depth
        // is the distance into the screen, larger meaning farther.
        double x1 = u * Math.cos(turn) - v * Math.sin(turn);
        double y1 = u * Math.sin(turn) + v * Math.cos(turn);
        double y2 = y1 * Math.sin(tilt) + w * Math.cos(tilt);
        double depth = y1 * Math.cos(tilt) - w * Math.sin(tilt);
        return new double[] { cx + scale * x1, cy - scale * y2, depth };
    }

    public void paintComponent(Graphics g0) {
        super.paintComponent(g0);
        Graphics2D g = (Graphics2D) g0;
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        if (z == null || nx < 2 || ny < 2) return;
        zmin = Double.POSITIVE_INFINITY;
        zmax = Double.NEGATIVE_INFINITY;
        // Rows shorter than ny are read only up to their length, and NaN and infinite heights stay
        // out of the range.
        for (int i = 0; i < nx; i++)
            for (int j = 0; j < ny && j < z[i].length; j++)
                if (!Double.isNaN(z[i][j]) && !Double.isInfinite(z[i][j])) {
                    zmin = Math.min(zmin, z[i][j]);
                    zmax = Math.max(zmax, z[i][j]);
                }
        // Bounds that are still inverted mean there is no finite height at all.
        if (zmin > zmax) return;
        // A flat surface would make the height scaling divide by zero. Widening by 1 each way puts
        // a constant 3, for example, in the range [2,4] and draws it at mid-height.
        if (zmax == zmin) { zmax += 1; zmin -= 1; }
        int w = getWidth(), h = getHeight();
        // The cube's half-diagonal is about 1.73 units, within the 1.8 units of half-panel, so the
        // surface stays in frame at any view; a 400 x 400 panel gives about 111 pixels per unit.
        double scale = Math.min(w, h) / 3.6;
        int cx = w / 2, cy = h / 2;
        // Index 0 maps to -1 and index nx-1 to 1, and zmin..zmax maps to -1..1. A NaN or missing
        // height leaves a null point.
        double[][][] pts = new double[nx][ny][];
        for (int i = 0; i < nx; i++)
            for (int j = 0; j < ny; j++) {
                double zz = j < z[i].length ? z[i][j] : Double.NaN;
                pts[i][j] = Double.isNaN(zz) ? null
                        : project(2.0 * i / (nx - 1) - 1, 2.0 * j / (ny - 1) - 1, 2 * (zz - zmin) / (zmax - zmin) - 1, scale, cx, cy);
            }
        // quads, farthest first
        Integer[] order = new Integer[(nx - 1) * (ny - 1)];
        // Cell k = i*(ny-1)+j: with ny = 5, cell (2,3) is k = 11, which decodes back as 11/4 = 2
        // and 11%4 = 3.
        final double[] depth = new double[order.length];
        for (int i = 0; i < nx - 1; i++)
            for (int j = 0; j < ny - 1; j++) {
                int k = i * (ny - 1) + j;
                order[k] = new Integer(k);
                double d = 0;
                // a/2 and the test on a give the corner offsets (0,0), (0,1), (1,1), (1,0), the
                // same order as q below. A null corner adds 0, but its cell is skipped when
                // drawing anyway.
                for (int a = 0; a < 4; a++) {
                    double[] p = pts[i + a / 2][j + (a == 1 || a == 2 ? 1 : 0)];
                    d += p == null ? 0 : p[2];
                }
                depth[k] = d;
            }
        Arrays.sort(order, new Comparator() {
            public int compare(Object a, Object b) {
                // The swapped arguments sort by decreasing depth, so the farthest cell is painted
                // first.
                return Double.compare(depth[((Integer) b).intValue()], depth[((Integer) a).intValue()]);
            }
        });
        // Axes are drawn before the cells so the surface paints over them.
        if (displayAxes) drawAxes(g, scale, cx, cy);
        for (int n = 0; n < order.length; n++) {
            int k = order[n].intValue(), i = k / (ny - 1), j = k % (ny - 1);
            double[][] q = { pts[i][j], pts[i][j + 1], pts[i + 1][j + 1], pts[i + 1][j] };
            if (q[0] == null || q[1] == null || q[2] == null || q[3] == null) continue;
            Polygon poly = new Polygon();
            for (int a = 0; a < 4; a++) poly.addPoint((int) Math.round(q[a][0]), (int) Math.round(q[a][1]));
            if (mode != TRANSPARENT) {
                g.setColor(fill(i, j, q));
                g.fillPolygon(poly);
            }
            // Transparent mode has no fill, so it always outlines its cells, in blue.
            if (displayMesh || mode == TRANSPARENT) {
                g.setColor(mode == TRANSPARENT ? Color.blue : Color.darkGray);
                g.drawPolygon(poly);
            }
        }
    }

    private Color fill(int i, int j, double[][] q) {
        if (mode == WHITE) return Color.white;
        // The mean of two opposite corners sets the hue. t runs from 0 at zmin to 1 at zmax,
        // giving hue 0.66 (blue) for the lowest cells and 0 (red) for the highest.
        double h = (z[i][j] + z[i + 1][j + 1]) / 2;
        double t = (h - zmin) / (zmax - zmin);
        Color c = Color.getHSBColor((float) (0.66 * (1 - t)), 0.8f, 0.95f);
        if (mode != LIGHTED) return c;
        // brightness from the screen-space orientation of the quad
        double ax = q[2][0] - q[0][0], ay = q[2][1] - q[0][1], bx = q[3][0] - q[1][0], by = q[3][1] - q[1][1];
        double area = Math.abs(ax * by - ay * bx);
        double len = Math.sqrt((ax * ax + ay * ay) * (bx * bx + by * by));
        float f = (float) (0.35 + 0.65 * (len == 0 ? 0 : area / len));
        return new Color(Math.min(255, (int) (c.getRed() * f)), Math.min(255, (int) (c.getGreen() * f)), Math.min(255, (int) (c.getBlue() * f)));
    }

    private void drawAxes(Graphics g, double scale, int cx, int cy) {
        String[] names = { "x", "y", "z" };
        // Each axis runs from the cube corner (-1,-1,-1) to 0.3 past the opposite face. Its label
        // sits 3 pixels right of and above the axis end.
        double[][] ends = { { 1.3, -1, -1 }, { -1, 1.3, -1 }, { -1, -1, 1.3 } };
        double[] o = project(-1, -1, -1, scale, cx, cy);
        g.setColor(Color.black);
        for (int a = 0; a < 3; a++) {
            double[] e = project(ends[a][0], ends[a][1], ends[a][2], scale, cx, cy);
            g.drawLine((int) o[0], (int) o[1], (int) e[0], (int) e[1]);
            g.drawString(names[a], (int) e[0] + 3, (int) e[1] - 3);
        }
    }
}
