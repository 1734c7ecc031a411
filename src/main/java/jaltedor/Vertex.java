/*
 * Represents a labelled point with double coordinates, drawn as a filled 3-pixel-radius circle
 * with a black outline and an optional label. x() and y() truncate the coordinates to pixels, and
 * checkClick accepts clicks within Manhattan distance 18.
 */
package jaltedor;

import java.awt.Color;
import java.awt.Graphics;

public class Vertex extends Object2D {
    public double x,y;
    public Color c;
    public String label;
    public boolean paintLabel;
    public static final int RADIUS=3;
    public static final int DIAMETER=2*RADIUS;
    public Vertex() {
	super();
	label=null; 
	c=Color.blue; 
	paintLabel=true;
    }
    public Vertex(Vertex pv) {
	super();
	x=pv.x; y=pv.y; c=pv.c;
	label=pv.label; paintLabel=pv.paintLabel;
    }
    public Vertex(double px, double py) {
	// The default label is a space rather than null, so appending a prime or calling endsWith
	// works.
	this(px,py," ");
    }
    public Vertex(double px, double py, String pl) {
	this();
	x=px;y=py;
	label=pl;
    }
    public int x() { return (int) x; }
    public int y() { return (int) y; }
    public String toString() {
	return new String(label+"("+x+","+y+")");
    }
    public Vertex checkClick(double px, double py) {
	// Manhattan distance under 3*DIAMETER=18: an offset of (10,7) hits and (10,8) misses.
	if(Math.abs(px-x)+Math.abs(py-y)<3*DIAMETER) return this;
	else return null;
    }
    public void paintLabelOnly(Graphics g, double dir) {
	g.setColor(Color.black);
	if(label!=null && paintLabel) {
	    double r=g.getFontMetrics().stringWidth(label);
	    double a=dir+(label.length()>1?Math.PI/2:0);
	    // The label shifts by its pixel width along dir horizontally, and vertically by
	    // 12·sin(dir) plus 6 for the baseline.
	    g.drawString(label,(int) (x+r*Math.cos(dir)),
			 (int)(y+2*DIAMETER*Math.sin(dir)+6));
	}
    }
    public void paint(boolean label, Graphics g, double dir) {
	g.setColor(c);
	g.fillOval((int) x-RADIUS, (int) y-RADIUS, DIAMETER, DIAMETER);
        g.setColor(Color.black);
        g.drawOval((int) x-RADIUS, (int) y-RADIUS, DIAMETER, DIAMETER);
	if(label) paintLabelOnly(g,dir);
    }
}
