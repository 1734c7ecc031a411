package Geo;

import Utilities.MyNumber;

/**
 * A matrix of doubles that is also a list of points: row 0 holds the x and row 1 the y
 * coordinates, one point per column. rows and cols are the logical size; callers may lower them
 * to empty or shrink the matrix, and set() grows it again, so the store is kept apart from them.
 */
public class Matrix {
    public int rows, cols;
    /**
     * The write cursor of augment(); it moves down a column, then on to the next.
     */
    public int curr, curc;          // the cell written by set(double)
    private double[][] data;

    public Matrix(int rows, int cols) {
        this.rows = Math.max(rows, 0);
        this.cols = Math.max(cols, 0);
        // The store is at least 2 x 1 so a point fits, and data[0] always exists for ensure() to
        // read.
        data = new double[Math.max(this.rows, 2)][Math.max(this.cols, 1)];
    }

    /** A point (x, y) as a 2 x 1 matrix. */
    public Matrix(double x, double y) {
        this(2, 1);
        data[0][0] = x;
        data[1][0] = y;
    }

    // ------------------------------------------------------------ access

    public double entry(int r, int c) {
        // Reads outside the logical size give 0, whatever stale values the store holds there.
        if (r < 0 || c < 0 || r >= rows || c >= cols) return 0.0;
        return data[r][c];
    }

    public void set(int r, int c, double v) {
        // The store is grown before the logical size, so that the clear calls below stay inside
        // it.
        ensure(r + 1, c + 1);
        // Cells beyond the logical size may hold values from before a shrink.
        if (r >= rows) { clearRows(rows, r + 1); rows = r + 1; }
        if (c >= cols) { clearCols(cols, c + 1); cols = c + 1; }
        data[r][c] = v;
    }

    public void set(double v) {
        set(curr, curc, v);
    }

    private void ensure(int r, int c) {
        if (r <= data.length && c <= data[0].length) return;
        // Columns at least double, so repeated appends copy rarely; rows grow only to r. A store 4
        // columns wide grows to 8 on set(0, 4).
        double[][] nd = new double[Math.max(r, data.length)][Math.max(c, Math.max(2 * data[0].length, 1))];
        for (int i = 0; i < data.length; i++)
            System.arraycopy(data[i], 0, nd[i], 0, data[i].length);
        data = nd;
    }

    private void clearRows(int from, int to) {
        for (int i = from; i < to; i++)
            for (int j = 0; j < data[i].length; j++) data[i][j] = 0.0;
    }

    private void clearCols(int from, int to) {
        for (int i = 0; i < data.length; i++)
            for (int j = from; j < to; j++) data[i][j] = 0.0;
    }

    /** x of point i; a one-row matrix holds a single point as (x, y) in its row. */
    public double x(int i) {
        // In a one-row matrix, x sits at even and y at odd columns: [x0 y0 x1 y1].
        return rows == 1 ? entry(0, 2 * i) : entry(0, i);
    }

    public double y(int i) {
        return rows == 1 ? entry(0, 2 * i + 1) : entry(1, i);
    }

    public int npairs() {
        // In one-row form a trailing odd value is not a point.
        return rows == 1 ? cols / 2 : cols;
    }

    public Matrix copy() {
        // Only the logical cells are copied; the rest of the new store is zeros.
        Matrix m = new Matrix(rows, cols);
        for (int i = 0; i < rows; i++)
            for (int j = 0; j < cols; j++) m.data[i][j] = data[i][j];
        m.curr = curr;
        m.curc = curc;
        return m;
    }

    /**
     * Appends the columns of a Matrix or Shape, or one value (a Double or numeric String) at the
     * next free cell, filling each column top to bottom.
     */
    public void augment(Object o) {
        if (o instanceof Shape) o = ((Shape) o).getValue();
        if (o instanceof Matrix) {
            Matrix m = (Matrix) o;
            int c0 = cols;
            // An empty matrix takes the row count of the first matrix appended.
            if (rows == 0) rows = m.rows;
            for (int j = 0; j < m.cols; j++)
                for (int i = 0; i < Math.max(rows, m.rows); i++)
                    set(i, c0 + j, m.entry(i, j));
            // The cursor moves to the top of the first free column.
            curr = 0;
            curc = cols;
        } else if (o instanceof Double || o instanceof String) {
            // A non-numeric string throws NumberFormatException from parseDouble.
            double v = (o instanceof Double) ? ((Double) o).doubleValue() : Double.parseDouble((String) o);
            // A cursor at the top of an existing column moves past the last column, so a new value
            // never overwrites. After augmenting a 2 x 3 matrix, values go to column 3.
            if (curc < cols && curr == 0) curc = cols;
            // Each column takes rows values, or 1 for an empty matrix. In a 2-row matrix, 5 then 6
            // fill (0,c) and (1,c), then the cursor moves to column c + 1.
            int r = Math.max(rows, 1);
            set(curr, curc, v);
            curr++;
            if (curr >= r) {
                curr = 0;
                curc++;
            }
        }
    }

    /** True when the first and last of several points coincide. */
    public boolean isClosed() {
        int n = npairs();
        // More than two points are needed, so a segment whose ends coincide is not closed. The
        // tolerance is 1e-9.
        return n > 2 && Math.abs(x(0) - x(n - 1)) < 1e-9 && Math.abs(y(0) - y(n - 1)) < 1e-9;
    }

    /** True when m's columns are the first columns of this matrix. */
    public boolean equalsUpTo(Matrix m) {
        // Rows are compared up to the larger count; missing cells read as 0.
        if (m == null || m.cols > cols) return false;
        for (int j = 0; j < m.cols; j++)
            for (int i = 0; i < Math.max(rows, m.rows); i++)
                if (Math.abs(entry(i, j) - m.entry(i, j)) > 1e-9) return false;
        return true;
    }

    // ------------------------------------------------------------ text

    /** Plain decimals: the text is read back by the expression evaluator, which takes E-16 apart. */
    private static String num(double v) {
        String s = Double.toString(v);
        // 1.0E-16 becomes "0.00000000000000010".
        if (s.indexOf('E') >= 0) s = new java.math.BigDecimal(s).toPlainString();
        return s;
    }

    /** Bracketed text that the interpreter reads back: "[x y]" for a point, else "[[col] [col] ...]". */
    public String toString() {
        // A 2 x 1 matrix is written flat. Otherwise the text is column by column: columns (1,2)
        // and (3,4) give "[[1.0 2.0] [3.0 4.0]]".
        if (rows == 2 && cols == 1) return "[" + num(data[0][0]) + " " + num(data[1][0]) + "]";
        StringBuffer s = new StringBuffer("[");
        for (int j = 0; j < cols; j++) {
            s.append(j > 0 ? " [" : "[");
            for (int i = 0; i < rows; i++) s.append((i > 0 ? " " : "") + num(data[i][j]));
            s.append("]");
        }
        return s.append("]").toString();
    }

    public String toString(boolean pretty) {
        if (!pretty) return toString();
        StringBuffer s = new StringBuffer("[");
        for (int j = 0; j < cols; j++) {
            s.append(j > 0 ? " [" : "[");
            for (int i = 0; i < rows; i++) s.append((i > 0 ? " " : "") + MyNumber.format(Shape.defaultDigits, data[i][j]));
            s.append("]");
        }
        return s.append("]").toString();
    }

    public String latex(int digits) {
        // A 1 x 1 matrix is a bare number. Otherwise LaTeX lists the rows, unlike the column-wise
        // toString().
        if (rows == 1 && cols == 1) return MyNumber.format(digits, data[0][0]);
        StringBuffer s = new StringBuffer("\\left[\\begin{array}{");
        for (int j = 0; j < cols; j++) s.append('c');
        s.append('}');
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) s.append((j > 0 ? " & " : "") + MyNumber.format(digits, data[i][j]));
            if (i < rows - 1) s.append(" \\\\ ");
        }
        return s.append("\\end{array}\\right]").toString();
    }

    /**
     * One string per row with the columns aligned, between bars. With names, a first line holds
     * the point names over their columns.
     */
    public String[] veryPretty(boolean withNames, Shape[] pts) {
        // Each column is as wide as its widest cell or point name; pad() right-aligns to that
        // width.
        String[][] cell = new String[rows][cols];
        int[] width = new int[cols];
        for (int j = 0; j < cols; j++) {
            for (int i = 0; i < rows; i++) {
                cell[i][j] = MyNumber.format(Shape.defaultDigits, data[i][j]);
                width[j] = Math.max(width[j], cell[i][j].length());
            }
            if (withNames && pts != null && j < pts.length && pts[j] != null)
                width[j] = Math.max(width[j], pts[j].name().length());
        }
        boolean names = withNames && pts != null;
        String[] out = new String[rows + (names ? 1 : 0)];
        int k = 0;
        if (names) {
            // A leading space lines the names up with the "|" that starts each row line.
            String s = " ";
            for (int j = 0; j < cols; j++)
                s += " " + pad(j < pts.length && pts[j] != null ? pts[j].name() : "", width[j]);
            out[k++] = s;
        }
        for (int i = 0; i < rows; i++) {
            String s = "|";
            for (int j = 0; j < cols; j++) s += " " + pad(cell[i][j], width[j]);
            out[k++] = s + " |";
        }
        return out;
    }

    private static String pad(String s, int w) {
        while (s.length() < w) s = " " + s;
        return s;
    }

    // ------------------------------------------------------------ algebra

    public Matrix add(Matrix m) {
        // The sizes may differ; entries one operand lacks read as 0 through entry().
        Matrix r = new Matrix(Math.max(rows, m.rows), Math.max(cols, m.cols));
        for (int i = 0; i < r.rows; i++)
            for (int j = 0; j < r.cols; j++) r.data[i][j] = entry(i, j) + m.entry(i, j);
        return r;
    }

    /** -M */
    public Matrix negative() {
        return scaler('*', -1.0);
    }

    /** Elementwise not: zero becomes 1, anything else 0. */
    public Matrix negate() {
        Matrix r = new Matrix(rows, cols);
        for (int i = 0; i < rows; i++)
            for (int j = 0; j < cols; j++) r.data[i][j] = data[i][j] == 0 ? 1.0 : 0.0;
        return r;
    }

    /** '+' and '-' add v to every entry (a difference arrives already negated), '*' and '/' scale. */
    public Matrix scaler(char op, double v) {
        Matrix r = new Matrix(rows, cols);
        for (int i = 0; i < rows; i++)
            for (int j = 0; j < cols; j++) {
                double d = data[i][j];
                switch (op) {
                case '+': case '-': d += v; break;
                case '*': d *= v; break;
                case '/': d /= v; break;
                default: break;
                }
                r.data[i][j] = d;
            }
        return r;
    }

    public Matrix multiplyBy(Matrix m) {
        // The inner sum runs over this matrix's columns; rows missing from m read as 0.
        Matrix r = new Matrix(rows, m.cols);
        for (int i = 0; i < rows; i++)
            for (int j = 0; j < m.cols; j++) {
                double s = 0;
                for (int k = 0; k < cols; k++) s += data[i][k] * m.entry(k, j);
                r.data[i][j] = s;
            }
        return r;
    }

    /** this times the inverse of m */
    public Matrix divideBy(Matrix m) {
        return multiplyBy(m.inverse());
    }

    /** Gauss-Jordan inverse of a square matrix; a singular matrix gives NaN entries. */
    public Matrix inverse() {
        // n is the row count; for a non-square matrix, missing entries read as 0.
        int n = rows;
        double[][] a = new double[n][2 * n];
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < n; j++) a[i][j] = entry(i, j);
            a[i][n + i] = 1.0;
        }
        for (int c = 0; c < n; c++) {
            int p = c;
            // Partial pivoting: the row with the largest magnitude in column c is swapped up.
            for (int i = c + 1; i < n; i++) if (Math.abs(a[i][c]) > Math.abs(a[p][c])) p = i;
            double[] t = a[c]; a[c] = a[p]; a[p] = t;
            double d = a[c][c];
            // A zero pivot divides by zero, giving the infinite or NaN entries of a singular
            // matrix.
            for (int j = 0; j < 2 * n; j++) a[c][j] /= d;
            for (int i = 0; i < n; i++)
                if (i != c) {
                    double f = a[i][c];
                    for (int j = 0; j < 2 * n; j++) a[i][j] -= f * a[c][j];
                }
        }
        Matrix r = new Matrix(n, n);
        for (int i = 0; i < n; i++)
            for (int j = 0; j < n; j++) r.data[i][j] = a[i][n + j];
        return r;
    }

    /** Determinant of the leading square part (x0*y1 - x1*y0 for two points). */
    public double det() {
        // Only the leading min(rows, cols) square is used. For two points the columns are the
        // points, giving x0*y1 - x1*y0.
        int n = Math.min(rows, cols);
        double[][] a = new double[n][n];
        for (int i = 0; i < n; i++)
            for (int j = 0; j < n; j++) a[i][j] = data[i][j];
        double d = 1.0;
        for (int c = 0; c < n; c++) {
            int p = c;
            for (int i = c + 1; i < n; i++) if (Math.abs(a[i][c]) > Math.abs(a[p][c])) p = i;
            // An all-zero column below the diagonal means the matrix is singular, so the result is
            // exactly 0.
            if (a[p][c] == 0) return 0.0;
            // Each row swap flips the sign.
            if (p != c) { double[] t = a[c]; a[c] = a[p]; a[p] = t; d = -d; }
            d *= a[c][c];
            for (int i = c + 1; i < n; i++) {
                double f = a[i][c] / a[c][c];
                for (int j = c; j < n; j++) a[i][j] -= f * a[c][j];
            }
        }
        return d;
    }

    /** The direction of a vector: head minus tail for two points, else the point itself. */
    private double[] direction() {
        // With two or more points the vector runs from the first to the second; a single point is
        // taken as a vector from the origin.
        if (npairs() >= 2) return new double[] { x(1) - x(0), y(1) - y(0) };
        return new double[] { x(0), y(0) };
    }

    public double dot(Matrix m) {
        double[] u = direction(), v = m.direction();
        return u[0] * v[0] + u[1] * v[1];
    }

    // ------------------------------------------------------------ geometry

    /** The points taken side by side, with the closing side added when closed asks for it. */
    private int sides(boolean closed) {
        int n = npairs();
        if (n < 2) return 0;
        // The closing side is added only for more than two points that are not already closed. An
        // open triangle has 2 sides, a closed one 3, and four points with the last equal to the
        // first have 3.
        return (closed && !isClosed() && n > 2) ? n : n - 1;
    }

    public Matrix distances(boolean closed) {
        int n = npairs(), s = sides(closed);
        Matrix r = new Matrix(1, s);
        for (int i = 0; i < s; i++)
            r.data[0][i] = Shape.distance(x(i), y(i), x((i + 1) % n), y((i + 1) % n));
        return r;
    }

    public Matrix slopes(boolean closed) {
        int n = npairs(), s = sides(closed);
        Matrix r = new Matrix(1, s);
        for (int i = 0; i < s; i++)
            r.data[0][i] = (y((i + 1) % n) - y(i)) / (x((i + 1) % n) - x(i));
        return r;
    }

    public Matrix midpoints(boolean closed) {
        int n = npairs(), s = sides(closed);
        Matrix r = new Matrix(2, s);
        for (int i = 0; i < s; i++) {
            r.data[0][i] = (x(i) + x((i + 1) % n)) / 2;
            r.data[1][i] = (y(i) + y((i + 1) % n)) / 2;
        }
        return r;
    }

    /**
     * The angle (degrees, at most 180) at each vertex; the end points of an open path get none.
     */
    public Matrix angles(boolean closed) {
        int n = npairs();
        // The repeated closing point is dropped so its vertex is not counted twice.
        if (isClosed()) n--;
        // A closed path has an angle at every vertex; an open one only at its n - 2 inner
        // vertices.
        int k = closed ? n : n - 2;
        if (k < 0) k = 0;
        Matrix r = new Matrix(1, k);
        for (int i = 0; i < k; i++) {
            // Closed: angle i is at vertex i, between i - 1 and i + 1; a closed triangle at i = 0
            // uses a = 2, v = 0, b = 1. Open: angle i is at vertex i + 1.
            int a = closed ? (i + n - 1) % n : i;
            int v = (a + 1) % n, b = (a + 2) % n;
            // The signed turn lies in (-pi, pi], so its absolute value is at most 180 degrees.
            double t = Math.abs(angle3pt(x(a), y(a), x(v), y(v), x(b), y(b)));
            r.data[0][i] = MyNumber.toDegrees(t);
        }
        return r;
    }

    /** Area enclosed by the points taken as a polygon. */
    public double area() {
        int n = npairs();
        double s = 0;
        for (int i = 0; i < n; i++) {
            // Shoelace sum with the last point wrapping to the first. A repeated closing point
            // adds a zero term. The unit square gives s = 2 and an area of 1.
            int j = (i + 1) % n;
            s += x(i) * y(j) - x(j) * y(i);
        }
        return Math.abs(s) / 2;
    }

    /** Length around the points; two points give their distance. */
    public double perimeter() {
        Matrix d = distances(true);
        double s = 0;
        for (int i = 0; i < d.cols; i++) s += d.data[0][i];
        return s;
    }

    /** The centre of the circle through the first three points. */
    public Matrix center() {
        double ax = x(0), ay = y(0), bx = x(1), by = y(1), cx = x(2), cy = y(2);
        // d is 0 for collinear points. (0,0), (2,0) and (0,2) give d = 8 and the centre (1,1).
        double d = 2 * (ax * (by - cy) + bx * (cy - ay) + cx * (ay - by));
        double a2 = ax * ax + ay * ay, b2 = bx * bx + by * by, c2 = cx * cx + cy * cy;
        return new Matrix((a2 * (by - cy) + b2 * (cy - ay) + c2 * (ay - by)) / d,
                          (a2 * (cx - bx) + b2 * (ax - cx) + c2 * (bx - ax)) / d);
    }

    /** The mean of the points (a repeated closing point counts once). */
    public Matrix xyBar() {
        int n = npairs();
        if (isClosed()) n--;
        double sx = 0, sy = 0;
        for (int i = 0; i < n; i++) { sx += x(i); sy += y(i); }
        // Without points the mean is (0,0).
        return new Matrix(sx / Math.max(n, 1), sy / Math.max(n, 1));
    }

    /**
     * Either layout becomes 2 x n, so the transforms always return two-row matrices.
     */
    private Matrix points() {
        int n = npairs();
        Matrix r = new Matrix(2, n);
        for (int i = 0; i < n; i++) { r.data[0][i] = x(i); r.data[1][i] = y(i); }
        return r;
    }

    /** Moves every point by v: head minus tail of a two-point v, else by the point v. */
    public Matrix translate(Matrix v) {
        double[] d = v.direction();
        Matrix r = points();
        for (int i = 0; i < r.cols; i++) { r.data[0][i] += d[0]; r.data[1][i] += d[1]; }
        return r;
    }

    /** Mirror image across the line through the first two points of line. */
    public Matrix reflect(Matrix line) {
        Matrix m = reflection(line);
        // Points are taken relative to the line's first point, reflected, then moved back.
        double px = line.x(0), py = line.y(0);
        Matrix r = points();
        for (int i = 0; i < r.cols; i++) {
            double dx = r.data[0][i] - px, dy = r.data[1][i] - py;
            r.data[0][i] = px + m.data[0][0] * dx + m.data[0][1] * dy;
            r.data[1][i] = py + m.data[1][0] * dx + m.data[1][1] * dy;
        }
        return r;
    }

    /** Rotates about the origin by rad radians, counterclockwise. */
    public Matrix rotate(double rad) {
        return rotateAbout(rad, 0.0, 0.0);
    }

    /** Rotates about the vertex (column 1) of a three-point angle by that angle. */
    public Matrix rotate(Object angle) {
        Matrix a = Interpreter.getMatrix(angle);
        // The points turn by the signed angle at the vertex, from column 0 toward column 2.
        return rotateAbout(angle(a), a.x(1), a.y(1));
    }

    private Matrix rotateAbout(double rad, double cx, double cy) {
        double c = Math.cos(rad), s = Math.sin(rad);
        Matrix r = points();
        for (int i = 0; i < r.cols; i++) {
            double dx = r.data[0][i] - cx, dy = r.data[1][i] - cy;
            r.data[0][i] = cx + c * dx - s * dy;
            r.data[1][i] = cy + s * dx + c * dy;
        }
        return r;
    }

    /** By a number about the origin, or by a three-point scale (centre, reference, image) about its centre. */
    public Matrix scale(Object by) {
        double k, cx = 0, cy = 0;
        if (by instanceof Double) {
            k = ((Double) by).doubleValue();
        } else if (by instanceof String) {
            k = Double.parseDouble((String) by);
        } else {
            Matrix m = Interpreter.getMatrix(by);
            // The centre is the first point. Centre (0,0), reference (1,0) and image (-2,0) give k
            // = -2.
            k = scaleValue(m);
            cx = m.x(0);
            cy = m.y(0);
        }
        Matrix r = points();
        for (int i = 0; i < r.cols; i++) {
            r.data[0][i] = cx + k * (r.data[0][i] - cx);
            r.data[1][i] = cy + k * (r.data[1][i] - cy);
        }
        return r;
    }

    // ------------------------------------------------------------ statics

    /** The polar angle of (x, y), in (-pi/2, 3pi/2]. */
    public final static double angle(double x, double y) {
        return GeoFrame.angle(x, y);
    }

    /** The signed turn at column 1 from column 0 to column 2, in (-pi, pi]. */
    public final static double angle(Matrix m) {
        return angle3pt(m.x(0), m.y(0), m.x(1), m.y(1), m.x(2), m.y(2));
    }

    /** The signed turn at (x2, y2) from the ray toward (x1, y1) to the ray toward (x3, y3), in (-pi, pi]. */
    public final static double angle3pt(double x1, double y1, double x2, double y2, double x3, double y3) {
        // The difference is brought into (-pi, pi]: a turn of 350 degrees becomes -10.
        double a = angle(x3 - x2, y3 - y2) - angle(x1 - x2, y1 - y2);
        while (a > Math.PI) a -= 2 * Math.PI;
        while (a <= -Math.PI) a += 2 * Math.PI;
        return a;
    }

    public final static Matrix rotation(double rad) {
        Matrix m = new Matrix(2, 2);
        m.data[0][0] = Math.cos(rad); m.data[0][1] = -Math.sin(rad);
        m.data[1][0] = Math.sin(rad); m.data[1][1] = Math.cos(rad);
        return m;
    }

    /** The matrix of the reflection across a line with the direction of line's first two points. */
    public final static Matrix reflection(Matrix line) {
        double dx = line.x(1) - line.x(0), dy = line.y(1) - line.y(0);
        // d is 0 when the two points coincide, giving NaN entries. Direction (1,1) gives
        // [[0,1],[1,0]], which swaps x and y.
        double d = dx * dx + dy * dy;
        Matrix m = new Matrix(2, 2);
        m.data[0][0] = (dx * dx - dy * dy) / d; m.data[0][1] = 2 * dx * dy / d;
        m.data[1][0] = 2 * dx * dy / d;         m.data[1][1] = (dy * dy - dx * dx) / d;
        return m;
    }

    /** |P2 - P0| / |P1 - P0|, negative when P2 lies on the other side of P0 from P1. */
    public final static double scaleValue(Matrix m) {
        double d1 = Shape.distance(m.x(0), m.y(0), m.x(1), m.y(1));
        double d2 = Shape.distance(m.x(0), m.y(0), m.x(2), m.y(2));
        // d1 is 0 when the reference point equals the centre, giving an infinite or NaN factor.
        double s = d2 / d1;
        // The sign comes from the dot product of P1 - P0 and P2 - P0.
        if ((m.x(2) - m.x(0)) * (m.x(1) - m.x(0)) + (m.y(2) - m.y(0)) * (m.y(1) - m.y(0)) < 0) s = -s;
        return s;
    }

}
