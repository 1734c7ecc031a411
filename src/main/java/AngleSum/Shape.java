/*
 * Models an n-sided polygon that paints itself with a translucent fill, vertex labels and numbered
 * coloured arcs at each interior angle, and encodes itself as a comma-separated string. A free
 * shape keeps its own vertices, while one with rotate or reflect set recomputes them from its
 * parent p on every paint, so p, mi and v must be set before paint runs. paint copies vertex
 * positions into the int arrays x and y, which whichMidpoint later reads, so midpoint picking uses
 * the last painted positions. contains is an even-odd ray test that paint uses to keep each angle
 * arc inside the shape.
 */
package AngleSum;

import java.awt.Color;
import java.awt.Graphics;

public class Shape
{// shape encoding methods
	public static final String SHAPE_ENCODING_DELIMITER = ",";

	public boolean fixedSize = false;
	public int n;
	public Vertex[] v;
	public boolean reflect = false,rotate = false;
	public Shape p;
	public int mi;
	private int[] x,y;
	public Color c,fillColor;
	public String label;
	private boolean paintAngle;
	private static final int arcSize = 30;
	private static final int ns = 5;
	private static Color[] angleColors;

	/**
	 * Rebuilds the static six-entry angleColors table on each construction; paint indexes it by
	 * vertex number, and 0x60 alpha makes the colours translucent.
	 */
	private Shape()
	{	angleColors = new Color[6];

		if(AngleSum_2.latestJavaVersion)
		{
			try
			{
				angleColors[0] = new Color(Color.blue.       getRGB() & 0x00FFFFFF | 0x60000000, true);
				angleColors[1] = new Color(Color.red.        getRGB() & 0x00FFFFFF | 0x60000000, true);
				angleColors[2] = new Color(Color.yellow.     getRGB() & 0x00FFFFFF | 0x60000000, true);
				angleColors[3] = new Color(Color.green.      getRGB() & 0x00FFFFFF | 0x60000000, true);
				angleColors[4] = new Color(Color.cyan.       getRGB() & 0x00FFFFFF | 0x60000000, true);
				angleColors[5] = new Color(Color.magenta.    getRGB() & 0x00FFFFFF | 0x60000000, true);
			}
			catch (Exception e) {}
		}
		else
		{
			angleColors[0] = Color.blue;
			angleColors[1] = Color.red;
			angleColors[2] = Color.yellow;
			angleColors[3] = Color.green;
			angleColors[4] = Color.cyan;
			angleColors[5] = Color.magenta;
		}
	}

	public Shape(int n,String label)
	{	this();

		this.n = n;
		this.label = label;
		v = new Vertex[n];
		x = new int[n];
		y = new int[n];

		// Starts at -π/n so vertices sit on a radius-75 circle centred at (200,150); for n=3,
		// vertex 0 is at angle π/3, about (237.5, 85.0). label needs at least n characters.
		double a = -(2 * Math.PI/n) / 2;
		for(int i = 0; i < n; i++)
		{	v[i] = new Vertex(200 + 75 * Math.cos(-a),
			150 - 75 * Math.sin(-a),
			label.substring(i,i+1));
			a += 2 * Math.PI/n;
		}
		paintAngle = true;
	}

	public Shape(Vertex[] v,int n,String label)
	{	this();

		this.label = label;
		this.v = v;
		this.n = n;
		x = new int[n];
		y = new int[n];
		paintAngle = true;
	}

	public void setVertices()
	{
		// Rotating 180° about the midpoint of parent edge mi maps each parent point P to 2·mv − P,
		// e.g. P=(0,0), mv=(10,0) gives (20,0); the wrap uses this shape's n, so the parent is
		// taken to have the same vertex count.
		Vertex v1 = p.v[mi];
		Vertex v2 = p.v[(mi + 1) % n];
		Vertex mv = new Vertex((v1.x + v2.x)/2,
		(v1.y + v2.y)/2,"");

		if (rotate)
			for (int i = 0; i < n; i++)
			{	v[i].x = -p.v[i].x + 2 * mv.x;
				v[i].y = -p.v[i].y + 2 * mv.y;
			}
		else
			for (int i = 0; i < n; i++)
			{	v[i].x = p.v[i].x;
				v[i].y = p.v[i].y;
			}
	}

	public void paint(Graphics g)
	{	double a, b;
		int[] tx = new int[ns+2];
		int[] ty = new int[ns+2];

		if (rotate || reflect) setVertices();

		for (int i=0; i<n; i++)
		{	x[i] = v[i].x();
			y[i] = v[i].y();
		}

		g.setColor(fillColor);
		g.fillPolygon(x,y,n);

		// p and r are the neighbours of vertex q = v[i]
		for(int i=0; i<n; i++)
		{	Vertex p = v[i > 0 ? i-1 : n-1];
			Vertex q = v[i];
			Vertex r = v[i < n-1 ? i+1 : 0];
			a = angle(q, p);
			// Folds the turn from side qp to side qr into [-π, π]; for example a=3 and
			// angle(q,r)=-3 give b=-6, then -6+2π ≈ 0.28.
			for( b = angle(q, r) - a; Math.abs(b) > Math.PI; b -= b > 0.0 ? 2 * Math.PI : -2 * Math.PI);
			// The label goes along the reversed bisector a+b/2+π; derived shapes draw only the
			// text, 12 px out.
			if (!rotate && !reflect)
				q.paint(g,a+b/2 + Math.PI);
			else if (q.paintLabel)
			{
				g.setColor(Color.black);
				double l = 12;
				g.drawString(q.label,
				(int)(q.x + l * Math.cos(a+b/2 + Math.PI)) - 6,
				(int)(q.y + l * Math.sin(a+b/2 + Math.PI)) + 6);
			}

			// Draw the angle at q as a coloured arc when both adjacent sides are
			//   long enough and the arc lies inside the shape
			if (paintAngle &&arcSize < d(p, q) / 2 && arcSize < d(q, r) / 2)
			{	tx[0] = q.x();
				ty[0] = q.y();

				// Builds a fan: tx[0] is q, followed by ns+1 points on a radius-30 arc sweeping
				// from a to a+b.
				for (int k=0; k <= ns; k++)
				{	tx[k+1] = tx[0] + (int)(arcSize * Math.cos(a + b * k / ns));
					ty[k+1] = ty[0] + (int)(arcSize * Math.sin(a + b * k / ns));
				}

				// The midpoint of the chord between the arc's ends decides whether the arc lies on
				// the interior side.
				if (contains( (tx[1] + tx[(ns+1)] )/2.0,( ty[1] + ty[(ns+1)])/2))
				{	g.setColor(angleColors[i]);
					g.fillPolygon(tx,ty,ns+2);
					g.setColor(Color.black);
					// The number sits three quarters of the way from q to the chord midpoint.
					g.drawString("" + (i+1),(tx[0] + 3 * (tx[1] + tx[ns+1])/2)/4 - 6,
					(ty[0] + 3 * (ty[1] + ty[ns+1])/2)/4 + 6);
				}
			}
		}

		if (AngleSum_2.latestJavaVersion)
			g.setColor(c);
		else
			g.setColor(Color.black);

		g.drawPolygon(x,y,n);
	}

	public void setColor(Color pc)
	{
			c = pc;
	if (AngleSum_2.latestJavaVersion)
	{
		try
		{
			fillColor = new Color(c.getRGB() & 0x00FFFFFF | 0x60000000, true);
		}
		catch (Exception e)
		{
		}
	}
	else
		fillColor = c;
	}

	public int whichMidpoint(int px,int py)
	{	for(int i=0; i<n; i++)
		{	int mx = (x[i] + x[(i + 1)%n])/2;
			int my = (y[i] + y[(i + 1)%n])/2;
			// Uses Manhattan distance under 18 px to the edge midpoint and returns the first
			// matching edge, or -1.
			if (Math.abs(px  - mx) + Math.abs(py - my) < 18)  return i;
		}
		return -1;
	}

	public Vertex checkClick(double x,double y)
	{	if (fixedSize) return null;

		for(int i=0; i<n; i++)	if (v[i].checkClick(x,y) != null) return v[i];
		return null;
	}

	public void move(Vertex mv,double x,double y)
	{	mv.x = x; mv.y = y;
	}

	public static final double d(Vertex v,Vertex w)  { return Math.sqrt(Math.pow(w.x - v.x,2) + Math.pow(w.y - v.y,2)); }

	/**
	 * Direction from v to w in radians; atan alone covers only ±π/2, so π is added when w is left
	 * of v.
	 */
	public static final double angle(Vertex v,Vertex w)
	{	if (v.x != w.x) return Math.atan((w.y - v.y)/(w.x - v.x)) + ((w.x - v.x < 0.0) ? Math.PI : 0);
		return ((w.y - v.y < 0.0) ? -Math.PI : Math.PI)/2;
	}

	public String toString()
	{	String s = "[";
		for(int i=0; i<n; i++)
		{	s += v[i].toString();
			if (i < n -1) s += ",";
		}
		s += "]";
		return s;
	}



	/**
	 * Field order must match what ShapeBuilder parses: label, fill RGB, outline RGB, mi,
	 * fixedSize, rotate, reflect, vertex count, then the vertices.
	 */
	public String encode()
	{
		// Seperator used when parsing "encoded" String
		String sed = this.SHAPE_ENCODING_DELIMITER;

		// Gathers all data for one Shape
		String encoding = this.label 		+ sed
			+ this.fillColor.getRGB() 		+ sed
			+ this.c.getRGB() 				+ sed
			+ this.mi						+ sed
			+ this.fixedSize 				+ sed
			+ this.rotate 					+ sed
			+ this.reflect 					+ sed
			+ this.v.length					+ sed;

		// Appends all Vertex
		for( int i = 0; i < this.v.length; i++ )
		{
			encoding += this.v[i].encode();

			if( i < this.v.length-1)
			{
				encoding += sed;
			}

		}

		return encoding;
	}//end encode


	public boolean contains ( double x, double y )
	{

		int hits = 0;

		int i;

		double ySave =0;

		// Starts from the first vertex not lying on the horizontal line through y.
		for( i = 0; i < this.n && this.v[i].y == y; i++ );


		for( int k = 0; k < this.n; k++ )
		{

			int j = (i+1)%(this.n);

			double dx =  this.v[j].x -  this.v[i].x;
			double dy =  this.v[j].y -  this.v[i].y;

			if( dy != 0 )
			{

				double rx = x -  this.v[i].x;
				double ry = y -  this.v[i].y;

				if( this.v[j].y == y && this.v[j].x >= x )
					ySave =  this.v[i].y;

				// When the ray passes through vertex i and its neighbours lie on opposite sides,
				// both adjacent edges count that crossing, so one is taken back.
				if( this.v[i].y == y && this.v[i].x >= x )
					if( (ySave > y) != (this.v[j].y > y) )
				hits--;

				// s is the fraction along the edge where it meets the horizontal at y; the hit
				// counts only at or right of x.
				double s = ry/dy;

				if( s >= 0 && s <= 1 && s*dx >= rx )
					hits++;
			}//endif

			i = j;
		}//endfor

		return (hits%2 != 0);
	}

}//end Shape
