package Tess;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * Draws a tiling of regular {p} polygons (p = n/d may be a star) with unit edges in the flat plane.
 * Moving the mouse highlights the nearest edge of the perimeter; a click attaches a polygon of the
 * current size to it, on its outer side. The first polygon sits at the centre.
 */
public class TessPanel extends JPanel {
	/** Edges closer than this (in units) count as the same edge. */
	private static final double EPS = 1e-6;

	private Rational currentP;

	private double scale;

	private double curvature;

	private boolean fill = true;

	private boolean deleting = false;

	private Vector polys = new Vector();

	private Vector perimeterEdges = new Vector();

	private Edge highlighted;

	private Tess_2 owner;

	public TessPanel(Rational p, int zoom, double curvature, Tess_2 owner) {
		currentP = p;
		scale = zoom;
		this.curvature = curvature;
		this.owner = owner;
		setBackground(Color.white);
		setPreferredSize(new Dimension(400, 300));
		MouseAdapter mouse = new MouseAdapter() {
			public void mouseMoved(MouseEvent e) {
				Edge near = nearestEdge(toWorldX(e.getX()), toWorldY(e.getY()));
				if (near != highlighted) {
					highlighted = near;
					repaint();
				}
			}

			public void mouseClicked(MouseEvent e) {
				click(toWorldX(e.getX()), toWorldY(e.getY()));
			}
		};
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
		reset();
	}

	public static void beep() {
		Toolkit.getDefaultToolkit().beep();
	}

	public void setFill(boolean b) {
		fill = b;
		repaint();
	}

	public void setCurrentP(Rational p) {
		currentP = p;
	}

	public void setScale(double s) {
		scale = s;
		repaint();
	}

	public double getScale() {
		return scale;
	}

	public Vector getPolys() {
		return polys;
	}

	public void setPolys(Vector v) {
		polys = v;
		repaint();
	}

	public Vector getPerimeterEdges() {
		return perimeterEdges;
	}

	public void setPerimeterEdges(Vector v) {
		perimeterEdges = v;
		highlighted = null;
		repaint();
	}

	/** Back to a single polygon of the current size at the centre. */
	public void reset() {
		polys = new Vector();
		deleting = false;
		Poly first = Poly.centred(currentP);
		polys.add(first);
		updatePerimeter();
		repaint();
	}

	/** Removes the polygon added last. */
	public void undoLast() {
		if (polys.size() > 0) {
			polys.removeElementAt(polys.size() - 1);
			updatePerimeter();
			repaint();
		} else {
			beep();
		}
	}

	/** The next click removes the polygon under the mouse. */
	public void deletePolygon() {
		deleting = true;
	}

	/** Attaches a polygon to the perimeter edge near the point, or deletes the one under it. */
	void click(double x, double y) {
		if (deleting) {
			deleting = false;
			for (int i = polys.size() - 1; i >= 0; i--) {
				if (((Poly) polys.elementAt(i)).contains(x, y)) {
					polys.removeElementAt(i);
					updatePerimeter();
					repaint();
					return;
				}
			}
			beep();
			return;
		}
		Edge e = polys.isEmpty() ? null : nearestEdge(x, y);
		if (polys.isEmpty()) {
			Poly p = Poly.centred(currentP);
			p.translate(x, y);
			polys.add(p);
		} else if (e == null) {
			beep();
			return;
		} else {
			// the new polygon runs along the edge the other way, so it lies on the outer side
			polys.add(Poly.onEdge(currentP, e.x2, e.y2, e.x1, e.y1));
		}
		updatePerimeter();
		repaint();
	}

	/** The perimeter is every polygon edge that no other polygon's edge covers the other way. */
	private void updatePerimeter() {
		Vector edges = new Vector();
		for (int i = 0; i < polys.size(); i++) {
			Poly p = (Poly) polys.elementAt(i);
			for (int k = 0; k < p.x.length; k++) {
				edges.add(p.edge(k));
			}
		}
		Vector perimeter = new Vector();
		boolean[] used = new boolean[edges.size()];
		for (int i = 0; i < edges.size(); i++) {
			if (used[i]) {
				continue;
			}
			Edge a = (Edge) edges.elementAt(i);
			boolean matched = false;
			for (int j = i + 1; j < edges.size() && !matched; j++) {
				if (!used[j] && a.isReverseOf((Edge) edges.elementAt(j))) {
					used[j] = matched = true;
				}
			}
			if (!matched) {
				perimeter.add(a);
			}
		}
		perimeterEdges = perimeter;
		highlighted = null;
	}

	/** The perimeter edge whose midpoint is nearest, within half an edge. */
	Edge nearestEdge(double x, double y) {
		Edge best = null;
		double bestD = 0.5;
		for (int i = 0; i < perimeterEdges.size(); i++) {
			Edge e = (Edge) perimeterEdges.elementAt(i);
			double d = Math.hypot(x - (e.x1 + e.x2) / 2, y - (e.y1 + e.y2) / 2);
			if (d < bestD) {
				bestD = d;
				best = e;
			}
		}
		return best;
	}

	double toWorldX(int px) {
		return (px - getWidth() / 2.0) / scale;
	}

	double toWorldY(int py) {
		return (getHeight() / 2.0 - py) / scale;
	}

	private int sx(double x) {
		return (int) Math.round(getWidth() / 2.0 + x * scale);
	}

	private int sy(double y) {
		return (int) Math.round(getHeight() / 2.0 - y * scale);
	}

	public void paint(Graphics g) {
		if (g == null) {
			return;
		}
		super.paint(g);
		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		for (int i = 0; i < polys.size(); i++) {
			Poly p = (Poly) polys.elementAt(i);
			Polygon shape = new Polygon();
			for (int k = 0; k < p.x.length; k++) {
				shape.addPoint(sx(p.x[k]), sy(p.y[k]));
			}
			if (fill) {
				g.setColor(colorOf(p.p));
				g.fillPolygon(shape);
			}
			g.setColor(Color.black);
			g.drawPolygon(shape);
		}
		if (highlighted != null) {
			g.setColor(Color.red);
			for (int k = -1; k <= 1; k++) {
				g.drawLine(sx(highlighted.x1) + k, sy(highlighted.y1), sx(highlighted.x2) + k, sy(highlighted.y2));
			}
		}
	}

	private static Color colorOf(Rational p) {
		float hue = (float) ((p.n * 0.13 + p.d * 0.37) % 1.0);
		return Color.getHSBColor(hue, 0.35f, 1f);
	}

	/** A placed polygon: its size and its vertices in order, with unit edges. */
	public static class Poly {
		public Rational p;

		public double[] x, y;

		Poly(Rational p, double[] x, double[] y) {
			this.p = p;
			this.x = x;
			this.y = y;
		}

		/** The polygon that starts with the edge (ax,ay)-(bx,by) and lies to its left. */
		static Poly onEdge(Rational p, double ax, double ay, double bx, double by) {
			double[] x = new double[p.n], y = new double[p.n];
			double dx = bx - ax, dy = by - ay, turn = 2 * Math.PI * p.d / p.n;
			x[0] = ax;
			y[0] = ay;
			for (int k = 1; k < p.n; k++) {
				x[k] = x[k - 1] + dx;
				y[k] = y[k - 1] + dy;
				double c = Math.cos(turn), s = Math.sin(turn), ndx = dx * c - dy * s;
				dy = dx * s + dy * c;
				dx = ndx;
			}
			return new Poly(p, x, y);
		}

		/** A polygon with unit edges centred on the origin. */
		static Poly centred(Rational p) {
			Poly q = onEdge(p, 0, 0, 1, 0);
			double cx = 0, cy = 0;
			for (int k = 0; k < q.x.length; k++) {
				cx += q.x[k];
				cy += q.y[k];
			}
			q.translate(-cx / q.x.length, -cy / q.x.length);
			return q;
		}

		void translate(double dx, double dy) {
			for (int k = 0; k < x.length; k++) {
				x[k] += dx;
				y[k] += dy;
			}
		}

		Edge edge(int k) {
			int j = (k + 1) % x.length;
			return new Edge(x[k], y[k], x[j], y[j]);
		}

		boolean contains(double px, double py) {
			boolean in = false;
			for (int i = 0, j = x.length - 1; i < x.length; j = i++) {
				if ((y[i] > py) != (y[j] > py) && px < (x[j] - x[i]) * (py - y[i]) / (y[j] - y[i]) + x[i]) {
					in = !in;
				}
			}
			return in;
		}

		/** One line: the size, then the vertices, e.g. "5 0.0,0.0 1.0,0.0 ...". */
		public String encode() {
			StringBuffer b = new StringBuffer(p.toString());
			for (int k = 0; k < x.length; k++) {
				b.append(' ').append(x[k]).append(',').append(y[k]);
			}
			return b.toString();
		}

		public static Poly buildPolyFromEncoding(String s) {
			StringTokenizer st = new StringTokenizer(s, " ");
			Rational p = Rational.parseRational(st.nextToken());
			double[] x = new double[st.countTokens()], y = new double[x.length];
			for (int k = 0; k < x.length; k++) {
				String v = st.nextToken();
				int comma = v.indexOf(',');
				x[k] = Double.parseDouble(v.substring(0, comma));
				y[k] = Double.parseDouble(v.substring(comma + 1));
			}
			return new Poly(p, x, y);
		}
	}

	/** An edge from (x1,y1) to (x2,y2); its polygon lies to its left. */
	public static class Edge {
		public double x1, y1, x2, y2;

		Edge(double x1, double y1, double x2, double y2) {
			this.x1 = x1;
			this.y1 = y1;
			this.x2 = x2;
			this.y2 = y2;
		}

		boolean isReverseOf(Edge e) {
			return Math.abs(x1 - e.x2) < EPS && Math.abs(y1 - e.y2) < EPS && Math.abs(x2 - e.x1) < EPS && Math.abs(y2 - e.y1) < EPS;
		}

		/** One line: "x1,y1,x2,y2". */
		public String encode() {
			return x1 + "," + y1 + "," + x2 + "," + y2;
		}

		public static Edge buildEdgeFromEncoding(String s) {
			StringTokenizer st = new StringTokenizer(s, ",");
			return new Edge(Double.parseDouble(st.nextToken()), Double.parseDouble(st.nextToken()), Double.parseDouble(st.nextToken()), Double.parseDouble(st.nextToken()));
		}
	}
}
