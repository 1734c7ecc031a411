/*
 * Models a line segment between two Vertex endpoints that paints itself, answers mouse hits and
 * moves either one endpoint or the whole segment. One constructor takes two existing vertices and
 * fixes both ends; the others create vertices starting at (0,100), where one input unit is 10
 * pixels. The cached length is refreshed by updateLength after moves, and adjust reads it to
 * rotate an endpoint without resizing. checkClick picks a vertex that move then drags, and on a
 * horizontal segment a hit on its body returns a fresh marker vertex that move treats as a
 * whole-segment drag.
 */
package jaltedor;

import base.Value;

import java.awt.Color;
import java.awt.Graphics;
import java.math.BigDecimal;

public class Segment extends Object2D {
    /**
     * Default endpoints make a horizontal segment from (0,100) to (60,100).
     */
    final double X1=0;
    final double Y1=100;
    final double X2=6*10;
    final double Y2=100;
    public boolean keepHorizontal=false;
    public boolean fixedSize=false;
    public boolean v1Fixed;
    public boolean v2Fixed;
    public Vertex v1;
    public Vertex v2;
    public double length;
    private Color c;
    public Value input;
    public String label;
    public boolean paintLabel;
    public boolean paintRay;
    public Segment() {
	super();
	paintLabel=false; 
	v1Fixed=false; v2Fixed=false;
	paintRay=false;
    }
    public Segment(Vertex v1, Vertex v2, String label) {
	this();
	this.v1=v1; this.v2=v2;
	this.label=label;
	paintLabel=false; 
	v1Fixed=true; v2Fixed=true;
	input=null;
	paintRay=false;
    }
    public Segment(String label, Value input) {
	this();
	this.input=input;
	double x2=X2;
	// A blank Value keeps the default end; otherwise input 4.5 puts v2 at (45,100).
	if(input!=null && !input.getText().trim().equals("")) { 
	    x2=10*input.getVal().doubleValue();
	}
	v1=new Vertex(X1,Y1); v2=new Vertex(x2,Y2);
	this.setLabel(label); this.setPaintLabels(false); paintLabel=true;
	updateLength(true);
    }
 public Segment(String label, BigDecimal input) {
	double x2=X2;
	if(input!=null) { 
	    x2=10*input.doubleValue();
	}
	v1=new Vertex(X1,Y1); v2=new Vertex(x2,Y2);
	this.setLabel(label); this.setPaintLabels(false); paintLabel=true;
	updateLength(true);
    }
    /**
     * Endpoints are copied into new Vertex objects, so moving this copy leaves s's vertices where
     * they are; color and input are shared.
     */
    public Segment(Segment s) {
	this();
	this.label=s.label;
	paintLabel=false; 
	this.v1=new Vertex(s.v1); this.v2=new Vertex(s.v2);
	this.input=s.input;
	this.c=s.c;
	keepHorizontal=s.keepHorizontal;
	v2Fixed=s.v2Fixed;
	updateLength(false);
    }
    public Segment(double x1, double y1, double x2, double y2, 
		   String plabel, Value pi) {
	this();
	v1=new Vertex(x1,y1); v2=new Vertex(x2,y2);
	this.setLabel(plabel); this.setPaintLabels(false); paintLabel=true; 
	input=pi;
	updateLength(true);
    }
    /**
     * The label needs at least two characters or substring throws; "AB" names v1 "A" and v2 "B".
     */
    public void setLabel(String plabel) { 
	label=plabel; 
	v1.label=plabel.substring(0,1); v2.label=plabel.substring(1,2); 
    }
    public void setPaintLabels(boolean state) { 
	v1.paintLabel=state; v2.paintLabel=state; 
    }
    public static final double d(Vertex v1, Vertex v2) {
	return Math.sqrt(Math.pow(v2.x-v1.x,2)+Math.pow(v2.y-v1.y,2));
    }
    /**
     * Gives distance/10 truncated to three decimals, matching the 10-pixels-per-unit scale: 45.678
     * becomes floor(4567.81)/1000 = 4.567.
     */
    public static final double unitd(Vertex v1, Vertex v2) {
	return Math.floor
	    (Math.sqrt(Math.pow(v2.x-v1.x,2)+Math.pow(v2.y-v1.y,2))*100+.01)/1000;
    }
    public void updateLength(boolean doInput) {
	length=Math.sqrt(Math.pow(v2.x-v1.x,2)+Math.pow(v2.y-v1.y,2));
    }
    public void paint(boolean showLabel, Graphics g) {
	g.setColor(c); 
	g.drawLine(v1.x(),v1.y(),v2.x(),v2.y());
	if(showLabel && paintLabel && label!=null) {
	    g.drawString(label,(v1.x()+v2.x())/2-label.length()*6,
			 (v1.y()+v2.y())/2+15);
	}
	// a is the direction from v1 to v2; each unfixed vertex puts its label outward, v1 backwards
	// and v2 forwards.
	double a=Angle.mda(v1,v2);
	if(!v1Fixed) v1.paint(showLabel,g,a-Math.PI);
	if(!v2Fixed) v2.paint(showLabel,g,a);
	// Arrowhead at v2: two 10-pixel strokes at a+7π/6 and a+5π/6, 30° either side of the reversed
	// direction.
	if(paintRay) {
	    a+=Math.PI*7/6;
	    int ax=(int) (v2.x+10*Math.cos(a));
	    int ay=(int) (v2.y+10*Math.sin(a));
	    g.drawLine(v2.x(),v2.y(),ax,ay);
	    a-=Math.PI/3;
	    ax=(int) (v2.x()+10*Math.cos(a));
	    ay=(int) (v2.y()+10*Math.sin(a));
	    g.drawLine(v2.x(),v2.y(),ax,ay);
	}
    }
    public void setColor(Color pc) {
	c=pc;
    }
    /**
     * Endpoints take precedence over the body and fixed endpoints are never returned; the body
     * test assumes v1 lies left of v2 and allows 5 pixels vertically.
     */
    public Vertex checkClick(double x, double y) {
	if(v1.checkClick(x,y)!=null && !v1Fixed) return v1;
	if(v2.checkClick(x,y)!=null && !v2Fixed) return v2;
	if(keepHorizontal &&
		  v1.x<=x && x<=v2.x && Math.abs(y-v1.y)<5) {
	    return new Vertex(x,y,"m");
	}
	return null; 
    }
    /**
     * An endpoint drag pivots it (fixedSize) or moves it; any other vertex shifts both ends by its
     * offset, then takes the new position so the next call measures from there.
     */
    public void move(Vertex mv, double x, double y) {
	if(mv==v1 || mv==v2) { 
	    if(fixedSize) {
		adjust(mv,x,y);
	    } else {
		mv.x=x; 
		if(!keepHorizontal) mv.y=y; 
		updateLength(true);
	    }
	}
	else { 
	    v1.x+=x-mv.x; v2.x+=x-mv.x; 
	    if(keepHorizontal) { v1.y=y; v2.y=y; }
	    else { v1.y+=y-mv.y; v2.y+=y-mv.y; }
	    mv.x=x; mv.y=y; 
	}
    }	    
    /**
     * Puts mv1 on the ray from the other endpoint toward (x,y) at the cached length; a horizontal
     * segment returns the stationary end without moving anything.
     */
    public Vertex adjust(Vertex mv1, double x, double y) {
	Vertex mv2;
	if(mv1==v2) mv2=v1;
	else if(mv1==v1) mv2=v2;
	else return null;

	if(keepHorizontal) return mv2;

	double dx=x-mv2.x;
	double dy=y-mv2.y;
	double da=0;
	// atan covers only -π/2..π/2, so π is added when dx<0; dx=-1, dy=0 gives π.
	if(dx!=0) da=Math.atan(dy/dx)+(dx<0?Math.PI:0);
	else da=(dy<0?-Math.PI:Math.PI)/2;

	double ox=mv1.x;
	double oy=mv1.y;
	mv1.x=mv2.x+length*Math.cos(da);
	mv1.y=mv2.y+length*Math.sin(da);

	// null when the vertex did not move
	if(mv1.x==ox && mv1.y==oy) { return null; }
	else {return mv1;}
    }
}
