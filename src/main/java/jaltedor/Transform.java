/*
 * Builds the image tp of triangle p1 under the transformation chosen by type, plus an Object2D
 * trans that draws it as a line, arrow or arc. Type 1 translates, 2 rotates about p1.v[0], 3 and
 * -3 reflect across side v0v1, -1 and -2 reflect across a perpendicular or angle bisector, and 4
 * and -4 scale about p1.v[0]. Type 0 optionally scales, then chains the reflections -1, -2 and -3
 * with each applied to the previous result, and keeps the step whose result lies nearest p2. It
 * then shows that step as a reflection line, a rotation angle or a glide. paint calls compute
 * every time, then draws p1, the interpolated polygon ap or tp according to anim.
 */
package jaltedor;

import Geo.Matrix;
import Geo.Shape;

import base.TriangleApplet;

import java.awt.Color;
import java.awt.Graphics;

public class Transform extends Object2D {
    public Polygon p1;
    public Polygon p2;
    public Polygon tp;
    public Polygon ap;
    /**
     * Holds two points of a reflection line, or an arm end, the centre and the other arm end for a
     * rotation; reflect and rotate read it.
     */
    Matrix tm;
    /**
     * A one-point scratch column that reflect and rotate overwrite on every call.
     */
    Matrix mp;
    Object2D trans;
    int type;
    double anim=1.0;
    double totalDist=0.0;
    private static final Color[] colors = 
    { Color.magenta, Color.orange, Color.green, Color.cyan, new Color(128,64,0) };
    private static final String PRIME="'";
    private boolean oppSide;
    private int markings;
    public Transform(int type, Polygon p1, Polygon p2, boolean oS, int m) {
	super();
	this.p1=p1; this.p2=p2; this.type=type; 
	oppSide=oS;
        markings=m;
	tp=new Polygon(3); 
	ap=new Polygon(3);
        mp = new Matrix(2,1); 
	// A negative type borrows its positive counterpart's color, so |type| must be at most 4.
	int k=type<0?-type:type;
	tp.setColor(colors[k]); 
	ap.setColor(colors[k]);
	trans=null;
	this.compute();
    }
    public void compute() {
	if(type==0) {
	    // compare distances
	    Polygon temp=tp;
	    // The baseline is how far p1 itself lies from p2; tp is restored afterwards.
	    tp=p1; computeTotalDistance(); tp=temp;
	    // pick shortest
	    int step=-1;
	    Transform[] refTrans=new Transform[3];
	    temp=p1;
	    if(TriangleApplet.similar) {
		Transform sz=new Transform(4,p1,p2,oppSide,markings);
		temp=sz.tp;
	    }
	    // Step i composes i+1 reflections, and only a strictly smaller total replaces the best so
	    // far.
	    for(int i=0; i<3; i++) {
		refTrans[i]=new Transform(-1-i,temp,p2,oppSide,markings);
		temp=refTrans[i].tp;
		if(refTrans[i].totalDist<totalDist) {
		    step=i; totalDist=refTrans[i].totalDist;
		}
	    }
	    if(step==-1) tp=p2;
	    else {
		tp=refTrans[step].tp;
		if(step==0) {
		    trans=refTrans[0].trans;
		    tm=refTrans[0].tm;
		    makeLine();
		} else if(step==1) {
		    refTrans[0].tm.slopes(false).entry(0,0);
		    refTrans[1].tm.slopes(false).entry(0,0);
		    // Two reflections compose to a rotation about the point where their lines meet; when
		    // intersect returns null, trans stays the arrow from p1.v[0] to p2.v[0].
		    Object r=Shape.intersect
			(new Shape(Shape.LINE,"L1",refTrans[0].tm),
			 new Shape(Shape.LINE,"L2",refTrans[1].tm));
		    // mark rotation pt  
		    trans=new Segment(p1.v[0],p2.v[0],"T"); 
		    ((Segment) trans).paintRay=true;

		    if(r!=null) {
			mp=((Shape) r).matrix;
			Vertex ov=new Vertex(mp.x(0),mp.y(0),"O");
			Angle a=new Angle(ov.x,ov.y,Angle.mda(ov,p1.v[0]),
					  Angle.mda(ov,p2.v[0]),"O",null);
			a.computeVertices();
			// The angle replaces the arrow only if its arms end more than 3 pixels apart; its
			// radius is at least 2.
			if(Segment.d(a.va,a.vb)>3) {
			    trans=a;
			    double dist=Math.max(Segment.d(ov,p1.v[0]),2);
			    a.setSize(dist);
			}
		    }
		} else if (step==2) { // flip/flop mirror image
		    // Three reflections make a glide reflection whose axis joins the midpoints of
		    // p1.v[i]–p2.v[i] for i=0,1; the glide runs from p1.v[0]'s mirror image to p2.v[0],
		    // laid off from the first midpoint.
		    Vertex[] midpts=new Vertex[2];
		    tm=new Matrix(2,2);
		    for(int i=0; i<2; i++) {
			midpts[i]=new Vertex((p1.v[i].x+p2.v[i].x)/2.0,
					     (p1.v[i].y+p2.v[i].y)/2.0,
					     "");
			tm.set(0,i,midpts[i].x);
			tm.set(1,i,midpts[i].y);
		    }
		    Vertex p=reflect(p1.v[0]);
		    double dist=Segment.d(p,p2.v[0]);
		    double am=Angle.mda(p,p2.v[0]);
		    midpts[1].x=midpts[0].x+dist*Math.cos(am);
		    midpts[1].y=midpts[0].y+dist*Math.sin(am);
		    Segment s=new Segment(midpts[0], midpts[1], "GR");
		    trans=s;
		    // A glide of 3 pixels or less is drawn as a plain extended mirror line.
		    if(dist>3) { // if GR not trivial 
			midpts[0].paintLabel=true;
			s.paintRay=true;
		    } else makeLine(); // show equal dist trivially 
		}
	    }
	    for(int i=0; i<3; i++) { 
		if(tp.v[i].label.endsWith(PRIME)) 
		    tp.v[i].paintLabel=false;
	    }
	}  else if(type==1) { //translation
	    Segment s=new Segment(p1.v[0], p2.v[0], "Translate AX");
	    s.paintLabel=true;
	    trans=s;
	    double dx=p2.v[0].x-p1.v[0].x;
	    double dy=p2.v[0].y-p1.v[0].y;
	    for(int i=0; i<3; i++) {
		tp.v[i]=translate(p1.v[0],p2.v[0],p1.v[i]);
		tp.v[i].label+=PRIME;
		if(i==0) tp.v[i].paintLabel=false;
		else tp.v[i].paintLabel=true;
	    }
	} else if(type==2) { // rotation
	    double a1=Angle.mda(p1.v[0],p1.v[1]);
	    double a2=Angle.mda(p1.v[0],p2.v[1]);
	    Angle a=new Angle(p1.v[0].x,p1.v[0].y,a1,(1-anim)*a1+anim*a2,
			      "Rotate B'XY",
			      null);
	    a.drawArc=true;
	    a.movable=false;
	    a.ra=Segment.d(p1.v[0],p1.v[1])*5.0/3.0;
	    a.rb=a.ra;
	    a.computeVertices();
	    trans=a;
	    tm=new Matrix(2,3);
	    tm.set(0,0,a.va.x); tm.set(1,0,a.va.y);
	    tm.set(0,1,a.v.x); tm.set(1,1,a.v.y);
	    tm.set(0,2,a.vb.x); tm.set(1,2,a.vb.y);
	    for(int i=0; i<3; i++) { 
		tp.v[i]=rotate(p1.v[i]); 
		tp.v[i].paintLabel=false;
		if(i>0) {
		    tp.v[i].label+=PRIME;
		    if(i>1 || anim<1.0) tp.v[i].paintLabel=true;
		}
	    }
	} else if(type==3 || type<0 && type!=-4) { // reflection
	    tm=new Matrix(2,2);
	    double dx,dy;
	    if(type==3 || type==-3) { 
		tm.set(0,0,p1.v[0].x); tm.set(1,0,p1.v[0].y);
		tm.set(0,1,p1.v[1].x); tm.set(1,1,p1.v[1].y);
		Segment s=new Segment(p1.v[0],p1.v[1],"Reflect across XY");
		trans=s;
	    } else if(type==-1) {
		dx=p2.v[0].x-p1.v[0].x;
		dy=p2.v[0].y-p1.v[0].y;
		tm.set(0,0,p1.v[0].x+dx/2); tm.set(1,0,p1.v[0].y+dy/2);
		// The perpendicular bisector of p1.v[0] and p2.v[0] runs through their midpoint and a far
		// point offset by (dy,-dx)*100; coincident points fall back to the line through v0 and v1.
		tm.set(0,1,p1.v[0].x+dx/2+dy*100); tm.set(1,1,p1.v[0].y+dy/2-dx*100);
                if(dx==0 && dy==0) { tm.set(0,1,p1.v[1].x); tm.set(1,1,p1.v[1].y); }
		Segment s=new Segment(new Vertex(tm.x(0),tm.y(0)),
				      new Vertex(tm.x(1),tm.y(1)),
                                      "Reflection thru midpoint");
		trans=s;
	    } else if(type==-2) {
		tm.set(0,0,p1.v[0].x); tm.set(1,0,p1.v[0].y);
		double a=(Angle.mda(p1.v[0],p1.v[1])+
		       Angle.mda(p1.v[0],p2.v[1]))/2;
		tm.set(0,1,p1.v[0].x+10*Math.cos(a));
		tm.set(1,1,p1.v[0].y+10*Math.sin(a));
		Segment s=new Segment(p1.v[0],new Vertex(tm.x(1),tm.y(1)),
                                "Reflection over angle bisector");
		trans=s;
	    }
	    for(int i=0; i<3; i++) { 
		tp.v[i]=reflect(p1.v[i]);
		tp.v[i].label+=PRIME;
		// For type -k, vertices from index k on are labelled: -1 labels v1' and v2', -2 labels
		// v2', -3 none; v2' is also labelled when it lies over half a pixel from p2.v[2].
		if(type<0 && i>=-type) tp.v[i].paintLabel=true;
		else tp.v[i].paintLabel=false;
		if(i==2 && !tp.v[2].paintLabel && Segment.d(p2.v[2],tp.v[2])>0.5) {
		    tp.v[2].paintLabel=true;
		}
	    }
	} else if(type==4 || type==-4) { // similarity
	    double scale;
	    // The ratio comes from side v1v2 when oppSide, else v0v1: sides 30 and 20 give 1.5, and
	    // each vertex moves 1.5 times as far from p1.v[0].
	    if(oppSide) scale=Segment.d(p2.v[2],p2.v[1])/Segment.d(p1.v[2],p1.v[1]);
	    else scale=Segment.d(p2.v[0],p2.v[1])/Segment.d(p1.v[0],p1.v[1]);
	    for(int i=0; i<3; i++) {
		tp.v[i]=scale(p1.v[0],scale,p1.v[i]);
		tp.v[i].label+=PRIME;
		if(i==0) tp.v[i].paintLabel=false;
		else tp.v[i].paintLabel=true;
	    }
	    Angle a=new Angle(tp.v[0].x,tp.v[0].y,Angle.mda(tp.v[0],tp.v[1]),Angle.mda(tp.v[0],tp.v[2]),"Scale",null);
            a.aFixed=false;
            a.bFixed=false;
            a.fillAngle=false;
            a.drawArc=false;
            a.movable=false;
            a.ra=Segment.d(p1.v[0],tp.v[1]);
            a.rb=Segment.d(p1.v[0],tp.v[2]);
	    trans=a;
        }
	if(trans!=null) { 
	    // Only Segment and Angle are expected here; any other Object2D throws ClassCastException.
	    if (trans instanceof Segment) ((Segment) trans).setColor(tp.getColor()); 
	    else ((Angle) trans).setColor(tp.getColor());
	}
	computeTotalDistance();
    }
    /**
     * Sums the distances from each tp vertex to its p2 counterpart; type 0 compares these totals.
     */
    public void computeTotalDistance() {
	totalDist=0;
	for(int i=0; i<3; i++) 
	    totalDist+=Segment.d(tp.v[i],p2.v[i]);
    }
    public Vertex reflect(Vertex v) {
	mp.set(0,0,v.x); mp.set(1,0,v.y);
	Matrix r=mp.reflect(tm);
	return new Vertex(r.x(0), r.y(0), v.label);
    }
    public Vertex translate(Vertex v1, Vertex v2, Vertex v) {
	return new Vertex(v.x+v2.x-v1.x,v.y+v2.y-v1.y, v.label);
    }
    public Vertex scale(Vertex v1, double scale, Vertex v) {
	return new Vertex((v.x-v1.x)*scale+v1.x,(v.y-v1.y)*scale+v1.y,v.label);
    }
    public Vertex rotate(Vertex v) {
	mp.set(0,0,v.x); mp.set(1,0,v.y);
	Matrix r=mp.rotate(tm);
	return new Vertex(r.x(0), r.y(0), v.label);
    }
    public void setTime(double t) {
	anim=t;
    }
    /**
     * Stretches a copy of the trans segment across the 0..1000 square, leaving shared endpoints
     * untouched: dx=0.5, dy=0.2 grows to 50, 20, then each end steps outward until it leaves the
     * square.
     */
    public void makeLine() {
	if(!(trans instanceof Segment)) return;
	Segment s=new Segment((Segment) trans);
	s.paintLabel=true;
	double dx=s.v2.x-s.v1.x;
	double dy=s.v2.y-s.v1.y;
	if(dx==0 && dy==0) return;
	while(Math.abs(dx)<10 && Math.abs(dy)<10) {
	    dx*=10; dy*=10;
	}
	while(s.v1.x>=0 && s.v1.y>=0 && 
	      s.v1.x<=1000 && s.v1.y<=1000) {
	    s.v1.x-=dx; s.v1.y-=dy;
	}
	while(s.v2.x>=0 && s.v2.y>=0 && 
	      s.v2.x<=1000 && s.v2.y<=1000) {
	    s.v2.x+=dx; s.v2.y+=dy;
	}
	trans=s;
    }
    public void paint(boolean label, Graphics g) {
	paint(label, g,false, 0);
    }
    public void paint(boolean label, Graphics g, boolean onlyResult, int step) {
	g.setColor(Color.lightGray);
	// Recomputing on every paint lets the image follow dragged vertices and changes to anim.
	compute();
	if(trans!=null && onlyResult) {
	    if(type==1) {
                ((Segment) trans).paintRay=true;
                for(int i=1; i<3; i++) {
                    Segment s=new Segment(p1.v[i],tp.v[i],"");
		    s.setColor(tp.getColor());
                    s.paintRay=true;
                    s.paint(false,g);
                }
	    }
	    // For reflections the mirror line is extended, and a gray segment joins one vertex to its
	    // image: v2 for types 3 and -3, v0 for -1, v1 for -2.
	    if(type==3 || type<0 && type!=-4) {
		makeLine();
		Segment s=null;
		if(type==3 || type==-3) s=new Segment(p1.v[2],tp.v[2],"");
		else if(type==-1) s=new Segment(p1.v[0],tp.v[0],"");
		else if(type==-2) s=new Segment(p1.v[1],tp.v[1],"");
		if(s!=null) {
		    s.setColor(Color.gray);
		    s.paint(false,g);
		}
	    }
	    trans.paint(false,g);
	}
	Polygon pp=null;
	// if rotating or translating or resizing or relabeling 
	if(anim==0) pp=p1;
	else if(anim!=1 && type!=2) { 
	    if(type==2) pp=tp;
	    else {
		pp=ap; 
		for(int i=0; i<3; i++) {
		    ap.v[i]=new Vertex((1-anim)*p1.v[i].x+anim*tp.v[i].x,
				       (1-anim)*p1.v[i].y+anim*tp.v[i].y,tp.v[i].label);
		}
	    }
	} else pp=tp;
	// When finished, image labels within 1.4 pixels of a p2 or p1 vertex are hidden so they are
	// not printed twice.
	if(anim==1) {
	    for(int i=0; i<3; i++) {
		double ds=Segment.d(tp.v[i], p2.v[i]);
		if(ds<1.4) { 
		    tp.v[i].paintLabel=false;
		} else {
		    ds=Segment.d(tp.v[i], p1.v[i]);
		    if(ds<1.4) tp.v[i].paintLabel=false;
		    else tp.v[i].paintLabel=true;
		}
	    }
	}
	pp.paint(label, markings, g);
	if(type==0) {
	    // If v0v1 differs by over 5%, a scale bar is drawn: the reference spans 400..500, and the
	    // scaled bar's length is rounded to tens, so a scale of 1.5 ends at 550.
	    double scale=Segment.d(tp.v[0], tp.v[1])/Segment.d(p1.v[0], p1.v[1]);
	    if(Math.abs(scale-1)>0.05) {
		g.setColor(p1.getColor()); 
		g.drawLine(400,10,500,10);
		g.setColor(colors[4]);
		int w=400+(int)  Math.round(10*scale)*10;
		g.drawLine(400,15,w,15);
		g.setColor(Color.black);
		g.drawLine(400,5,400,20);
		g.drawLine(500,5,500,15);
		g.drawLine(w,10,w,20);
		String s="Scale:";
		int len=g.getFontMetrics().stringWidth(s);
		g.drawString(s,400-len-6,15);
	    }
	}
    }
}
