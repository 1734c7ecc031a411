package meltazo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Convex hull of a set of points in space. build computes the hull; getVertices returns the points
 * on it and getFaces its faces, each a convex polygon of indices into getVertices, counterclockwise
 * seen from outside. Coplanar triangles are merged into one polygon. If all points lie in one plane
 * the hull is that flat polygon, given as a single face.
 */
public class MeltaZo {
    private Point3d[] m_points;
    private Point3d[] m_vertices;
    private int[][] m_faces;
    private double m_tol;

    public MeltaZo() {
    }

    /**
     * Computes the convex hull of the points.
     * @throws IllegalArgumentException if there are fewer than three points, or all lie on a line.
     */
    public void build(Point3d[] points) throws IllegalArgumentException {
        if (points == null || points.length < 3)
            throw new IllegalArgumentException("Less than three input points");
        m_points = points;
        int n = points.length;
        double mx = 0, my = 0, mz = 0;
        for (int i = 0; i < n; i++) {
            mx = Math.max(mx, Math.abs(points[i].x));
            my = Math.max(my, Math.abs(points[i].y));
            mz = Math.max(mz, Math.abs(points[i].z));
        }
        // The tolerance scales with the coordinate size. Coordinates up to 10 on each axis give
        // 1e-10 * 30 = 3e-9. The 1e-300 keeps it above zero when all points are at the origin.
        m_tol = 1.e-10 * (mx + my + mz + 1.e-300);
        // Initial simplex: two points far apart, a third far from their line, a fourth far from
        // their plane.
        int i0 = 0, i1 = -1, i2 = -1, i3 = -1;
        for (int i = 1; i < n; i++) if (points[i].x < points[i0].x) i0 = i;
        double best = 0;
        for (int i = 0; i < n; i++) {
            double d = dist2(points[i0], points[i]);
            if (d > best) { best = d; i1 = i; }
        }
        // i1 stays -1 only when every point equals i0 exactly.
        if (i1 < 0 || Math.sqrt(best) <= m_tol)
            throw new IllegalArgumentException("Input points coincide");
        best = 0;
        double[] u = sub(points[i1], points[i0]);
        for (int i = 0; i < n; i++) {
            double d = len(cross(u, sub(points[i], points[i0])));
            if (d > best) { best = d; i2 = i; }
        }
        // |u x w| / |u| is the distance of a point from the line through i0 and i1.
        if (i2 < 0 || best / len(u) <= m_tol)
            throw new IllegalArgumentException("Input points are collinear");
        double[] nrm = cross(u, sub(points[i2], points[i0]));
        double nl = len(nrm);
        best = 0;
        for (int i = 0; i < n; i++) {
            double d = Math.abs(dot(nrm, sub(points[i], points[i0]))) / nl;
            if (d > best) { best = d; i3 = i; }
        }
        List<int[]> tris = new ArrayList<int[]>();
        if (i3 < 0 || best <= m_tol) {
            buildPlanar(nrm);
            return;
        }
        if (dot(nrm, sub(points[i3], points[i0])) > 0) {
            // i3 lies above the plane i0,i1,i2, so that triangle faces away from it reversed.
            tris.add(new int[] {i0, i2, i1});
            tris.add(new int[] {i0, i1, i3});
            tris.add(new int[] {i1, i2, i3});
            tris.add(new int[] {i2, i0, i3});
        } else {
            // i3 lies below, so the base keeps normal nrm, pointing away from it. Each side runs a
            // base edge backwards, so every edge is used once in each direction.
            tris.add(new int[] {i0, i1, i2});
            tris.add(new int[] {i1, i0, i3});
            tris.add(new int[] {i2, i1, i3});
            tris.add(new int[] {i0, i2, i3});
        }
        for (int p = 0; p < n; p++) {
            if (p == i0 || p == i1 || p == i2 || p == i3) continue;
            List<int[]> visible = new ArrayList<int[]>();
            Set<Long> visEdges = new HashSet<Long>();
            for (int[] t : tris) {
                // Only points farther than m_tol outside a face see it. Points inside the hull, or
                // within m_tol of it, leave the hull unchanged.
                if (distToPlane(t, points[p]) > m_tol) {
                    visible.add(t);
                    for (int k = 0; k < 3; k++) visEdges.add(key(t[k], t[(k + 1) % 3]));
                }
            }
            if (visible.isEmpty()) continue;
            // Arrays compare by identity, so exactly the visible triangle objects are removed.
            tris.removeAll(visible);
            // Horizon: edges of visible triangles whose reverse edge is on a hidden triangle.
            for (int[] t : visible)
                for (int k = 0; k < 3; k++) {
                    int a = t[k], b = t[(k + 1) % 3];
                    // A new triangle keeps the direction of its horizon edge, so it faces outward
                    // like the triangle it replaces.
                    if (!visEdges.contains(key(b, a))) tris.add(new int[] {a, b, p});
                }
        }
        // Merge the triangles lying in the same plane into polygons.
        boolean[] done = new boolean[tris.size()];
        List<int[]> faces = new ArrayList<int[]>();
        for (int i = 0; i < tris.size(); i++) {
            if (done[i]) continue;
            int[] t = tris.get(i);
            double[] ni = normal(t);
            Set<Integer> verts = new HashSet<Integer>();
            // The scan starts at i, so triangle i always joins its own face.
            for (int j = i; j < tris.size(); j++) {
                if (done[j]) continue;
                int[] s = tris.get(j);
                // Equal normals alone would also match parallel planes, so the vertices are tested
                // against the plane as well.
                if (dot(ni, normal(s)) < 1. - 1.e-9) continue;
                boolean coplanar = true;
                for (int k = 0; k < 3; k++) if (Math.abs(distToPlane(t, points[s[k]])) > m_tol) coplanar = false;
                if (!coplanar) continue;
                done[j] = true;
                for (int k = 0; k < 3; k++) verts.add(s[k]);
            }
            faces.add(orderAround(verts, ni));
        }
        setResult(faces);
    }

    /** All points lie in the plane with normal nrm: the hull is one convex polygon. */
    private void buildPlanar(double[] nrm) {
        int n = m_points.length;
        // Gift wrapping in the plane, counterclockwise about nrm.
        int start = 0;
        // The lexicographically smallest point is always a corner of the polygon, so the walk
        // starts on the hull.
        for (int i = 1; i < n; i++)
            if (m_points[i].x < m_points[start].x
                || (m_points[i].x == m_points[start].x && m_points[i].y < m_points[start].y)
                || (m_points[i].x == m_points[start].x && m_points[i].y == m_points[start].y && m_points[i].z < m_points[start].z))
                start = i;
        List<Integer> poly = new ArrayList<Integer>();
        int cur = start;
        do {
            poly.add(cur);
            int next = -1;
            for (int i = 0; i < n; i++) {
                // Points within m_tol of cur are skipped, so duplicates never give a zero-length
                // step.
                if (i == cur || dist2(m_points[i], m_points[cur]) <= m_tol * m_tol) continue;
                if (next < 0) { next = i; continue; }
                // s = |nrm| * |next-cur| * |i-cur| * sin(angle). The threshold carries the same
                // first two factors, so it compares a distance of i from the line with m_tol.
                double s = dot(nrm, cross(sub(m_points[next], m_points[cur]), sub(m_points[i], m_points[cur])));
                // i lies right of cur->next, or on that line but farther: take it.
                if (s < -m_tol * len(nrm) * Math.sqrt(dist2(m_points[next], m_points[cur]))
                    || (Math.abs(s) <= m_tol * len(nrm) * Math.sqrt(dist2(m_points[next], m_points[cur]))
                        && dist2(m_points[i], m_points[cur]) > dist2(m_points[next], m_points[cur])))
                    next = i;
            }
            cur = next;
        } while (cur != start && cur >= 0 && poly.size() <= n);
        int[] face = new int[poly.size()];
        for (int i = 0; i < face.length; i++) face[i] = poly.get(i);
        List<int[]> faces = new ArrayList<int[]>();
        faces.add(face);
        setResult(faces);
    }

    /** Keeps only the points used by faces and renumbers the faces into them. */
    private void setResult(List<int[]> faces) {
        // -1 marks points not used yet. Vertices are numbered in the order faces first use them.
        int[] map = new int[m_points.length];
        java.util.Arrays.fill(map, -1);
        List<Point3d> verts = new ArrayList<Point3d>();
        m_faces = new int[faces.size()][];
        for (int f = 0; f < faces.size(); f++) {
            int[] face = faces.get(f);
            m_faces[f] = new int[face.length];
            for (int k = 0; k < face.length; k++) {
                if (map[face[k]] < 0) {
                    map[face[k]] = verts.size();
                    verts.add(new Point3d(m_points[face[k]]));
                }
                m_faces[f][k] = map[face[k]];
            }
        }
        m_vertices = verts.toArray(new Point3d[verts.size()]);
    }

    /** Orders the vertices of a convex face counterclockwise about its outer normal. */
    private int[] orderAround(Set<Integer> verts, double[] nrm) {
        final int[] v = new int[verts.size()];
        int c = 0;
        double[] ctr = new double[3];
        for (int i : verts) {
            v[c++] = i;
            ctr[0] += m_points[i].x / v.length;
            ctr[1] += m_points[i].y / v.length;
            ctr[2] += m_points[i].z / v.length;
        }
        // e1 and e2 = nrm x e1 span the face plane, so atan2 measures angles counterclockwise
        // about nrm, in (-pi, pi].
        double[] e1 = new double[] {m_points[v[0]].x - ctr[0], m_points[v[0]].y - ctr[1], m_points[v[0]].z - ctr[2]};
        double[] e2 = cross(nrm, e1);
        final double[] ang = new double[v.length];
        for (int i = 0; i < v.length; i++) {
            double[] d = new double[] {m_points[v[i]].x - ctr[0], m_points[v[i]].y - ctr[1], m_points[v[i]].z - ctr[2]};
            ang[i] = Math.atan2(dot(d, e2), dot(d, e1));
        }
        // Insertion sort by angle, the faces are small.
        for (int i = 1; i < v.length; i++)
            for (int j = i; j > 0 && ang[j] < ang[j - 1]; j--) {
                double ta = ang[j]; ang[j] = ang[j - 1]; ang[j - 1] = ta;
                int tv = v[j]; v[j] = v[j - 1]; v[j - 1] = tv;
            }
        return v;
    }

    /** Returns the points on the hull. */
    public Point3d[] getVertices() {
        return m_vertices;
    }

    /** Returns the faces, each a counterclockwise polygon of indices into getVertices. */
    public int[][] getFaces() {
        return m_faces;
    }

    private static long key(int a, int b) {
        // a takes the upper 32 bits and b the lower. The mask stops a negative b from overwriting
        // a. key(1,2) = 0x100000002 differs from key(2,1).
        return ((long) a << 32) | (b & 0xffffffffL);
    }

    private double[] normal(int[] t) {
        double[] nrm = cross(sub(m_points[t[1]], m_points[t[0]]), sub(m_points[t[2]], m_points[t[0]]));
        double l = len(nrm);
        // A degenerate triangle keeps its zero normal rather than dividing by zero.
        if (l > 0) for (int k = 0; k < 3; k++) nrm[k] /= l;
        return nrm;
    }

    private double distToPlane(int[] t, Point3d p) {
        return dot(normal(t), sub(p, m_points[t[0]]));
    }

    private static double[] sub(Point3d a, Point3d b) {
        return new double[] {a.x - b.x, a.y - b.y, a.z - b.z};
    }

    private static double dist2(Point3d a, Point3d b) {
        double[] d = sub(a, b);
        return dot(d, d);
    }

    private static double[] cross(double[] a, double[] b) {
        return new double[] {a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0]};
    }

    private static double dot(double[] a, double[] b) {
        return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
    }

    private static double len(double[] a) {
        return Math.sqrt(dot(a, a));
    }
}
