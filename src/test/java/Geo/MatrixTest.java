package Geo;

import static org.junit.Assert.*;

import org.junit.Test;

/** Matrix as a list of points (row 0 x, row 1 y) and as a general matrix. */
public class MatrixTest {

    private static Matrix pts(double... xy) {
        Matrix m = new Matrix(2, 0);
        for (int i = 0; i < xy.length; i += 2) m.augment(new Matrix(xy[i], xy[i + 1]));
        return m;
    }

    private static void assertPts(Matrix m, double... xy) {
        assertEquals(xy.length / 2, m.npairs());
        for (int i = 0; i < xy.length; i += 2) {
            assertEquals("x" + i / 2, xy[i], m.x(i / 2), 1e-9);
            assertEquals("y" + i / 2, xy[i + 1], m.y(i / 2), 1e-9);
        }
    }

    @Test
    public void areaPerimeterAndSidesOfAPolygon() {
        Matrix t = pts(0, 0, 4, 0, 0, 3);
        assertEquals(6, t.area(), 1e-9);
        assertEquals(6, pts(0, 0, 0, 3, 4, 0, 0, 0).area(), 1e-9);   // clockwise and closed
        assertEquals(12, t.perimeter(), 1e-9);
        assertEquals(2, t.distances(false).cols);
        assertEquals(5, t.distances(true).entry(0, 1), 1e-9);
        assertEquals(3, pts(0, 0, 4, 0, 0, 3, 0, 0).distances(true).cols);
        assertEquals(-0.75, t.slopes(true).entry(0, 1), 1e-9);
        assertPts(t.midpoints(false), 2, 0, 2, 1.5);
        assertPts(t.xyBar(), 4 / 3.0, 1);
        assertPts(t.center(), 2, 1.5);
    }

    @Test
    public void anglesAtTheVertices() {
        Matrix t = pts(0, 0, 4, 0, 0, 3);
        Matrix a = t.angles(true);
        assertEquals(3, a.cols);
        assertEquals(180, a.entry(0, 0) + a.entry(0, 1) + a.entry(0, 2), 1e-9);
        assertEquals(90, a.entry(0, 0), 1e-9);
        assertEquals(1, t.angles(false).cols);
        assertEquals(Math.PI / 2, Matrix.angle(pts(1, 0, 0, 0, 0, 1)), 1e-9);
        assertEquals(-Math.PI / 2, Matrix.angle3pt(0, 1, 0, 0, 1, 0), 1e-9);
        assertEquals(3 * Math.PI / 4, Matrix.angle(-1, 1), 1e-9);
    }

    @Test
    public void reflectTranslateRotateAndScale() {
        Matrix p = pts(3, 1, 5, 2);
        assertPts(p.reflect(pts(0, 0, 1, 1)), 1, 3, 2, 5);
        assertPts(p.reflect(pts(0, 2, 1, 2)), 3, 3, 5, 2);
        assertPts(p.translate(pts(1, 1, 3, 0)), 5, 0, 7, 1);
        assertPts(p.translate(new Matrix(-1.0, 1.0)), 2, 2, 4, 3);
        assertPts(p.rotate(Math.PI / 2), -1, 3, -2, 5);
        assertPts(p.rotate(pts(2, 1, 1, 1, 1, 2)), 1, 3, 0, 5);      // 90 degrees about (1, 1)
        assertPts(p.scale(new Double(2)), 6, 2, 10, 4);
        Matrix s = pts(1, 1, 2, 1, 0, 1);                                // factor -1 about (1, 1)
        assertEquals(-1, Matrix.scaleValue(s), 1e-9);
        assertPts(p.scale(s), -1, 1, -3, 0);
        assertPts(Matrix.reflection(pts(0, 0, 0, 1)).multiplyBy(p), -3, 1, -5, 2);
        assertPts(Matrix.rotation(Math.PI).multiplyBy(p), -3, -1, -5, -2);
    }

    @Test
    public void inverseDeterminantAndAlgebra() {
        Matrix m = pts(2, 1, 1, 1);                                      // [[2 1] [1 1]] by columns
        assertEquals(1, m.det(), 1e-9);
        assertPts(m.inverse(), 1, -1, -1, 2);
        assertPts(m.multiplyBy(m.inverse()), 1, 0, 0, 1);
        assertPts(m.divideBy(m), 1, 0, 0, 1);
        Matrix n = new Matrix(3, 3);
        n.set(0, 0, 2); n.set(1, 1, 3); n.set(2, 2, 4); n.set(0, 2, 1);
        assertEquals(24, n.det(), 1e-9);
        assertEquals(1 / 3.0, n.inverse().entry(1, 1), 1e-9);
        assertEquals(0, pts(1, 2, 2, 4).det(), 1e-9);
        assertPts(m.add(m.negative()), 0, 0, 0, 0);
        assertPts(m.scaler('-', -1), 1, 0, 0, 0);
        assertPts(m.scaler('/', 2), 1, 0.5, 0.5, 0.5);
        assertPts(pts(0, 3).negate(), 1, 0);
        assertEquals(11, pts(0, 0, 1, 2).dot(pts(1, 1, 4, 5)), 1e-9);
    }

    @Test
    public void sizeGrowsOnSetAndTextReadsBack() {
        Matrix m = new Matrix(2, 3);
        m.cols = 0;
        m.set(1, 1, 7);
        assertEquals(2, m.cols);
        assertEquals(0, m.entry(1, 0), 1e-9);
        m.rows = 0;
        m.cols = 0;
        m.set(0, 0, 1);
        m.set(1, 0, 2);
        assertPts(m, 1, 2);
        assertEquals("[1.0 2.0]", m.toString());
        assertEquals("[[1.0 2.0] [0.0 0.00000000000000030]]", pts(1, 2, 0, 3e-16).toString());
        Matrix l = new Matrix(2, 2);
        l.cols = 0;
        l.augment(new Double(5));
        l.augment("6");
        l.augment(new Matrix(7.0, 8.0));
        assertPts(l, 5, 6, 7, 8);
        assertTrue(pts(0, 0, 1, 0, 0, 0).isClosed());
        assertTrue(pts(0, 0, 1, 0, 2, 2).equalsUpTo(pts(0, 0, 1, 0)));
        assertFalse(pts(0, 0, 1, 0).equalsUpTo(pts(0, 0, 2, 0)));
        String[] rows = pts(1, 2, 30, 4).veryPretty(false, null);
        assertEquals(2, rows.length);
        assertEquals(rows[0].length(), rows[1].length());
    }
}
