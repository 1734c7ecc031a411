/*
 * A base grid cell of plain wire. Its type code picks which straight, corner or T piece it draws
 * and how it places a passing electron. It reports zero voltage and zero resistance, and the
 * component classes extend it.
 */
package tormetro;

import java.awt.Color;
import java.awt.Graphics;

public class Element {
	public final static int UPPERRIGHT=2;
	public final static int UPPERT=1;
	public final static int UPPERLEFT=0;
	public final static int HORIZONTAL=3;
	public final static int VERTICAL=4;
	public final static int OTHER=5;
	public final static int LOWERLEFT=6;
	public final static int LOWERT=7;
	public final static int LOWERRIGHT=8;
	/**
	 * One of the constants above; a type with no case in draw, such as OTHER, draws nothing.
	 */
	int type;
	
	public Element(int t) {
		type=t;
	}
	
	public double voltage() {
		return 0;
	}
	
	public double resistance() {
		return 0;
	}
	
	public void draw(Graphics g,int x,int y,int w,int h) {
		g.setColor(Color.black);
		switch(type) {
		case UPPERLEFT: // upper left turn
			// Each wire is two one-pixel lines set one pixel apart, giving a two-pixel line
			// through the cell's center.
			g.drawLine(x+w/2,y+h,x+w/2,y+h/2);
			g.drawLine(x+w/2+1,y+h,x+w/2+1,y+h/2);
			g.drawLine(x+w/2,y+h/2,x+w,y+h/2);
			g.drawLine(x+w/2,y+h/2+1,x+w,y+h/2+1);
			break;
		case UPPERT: // upper T
			g.drawLine(x,y+h/2,x+w,y+h/2);
			g.drawLine(x,y+h/2+1,x+w,y+h/2+1);
			g.drawLine(x+w/2,y+h/2,x+w/2,y+h);
			g.drawLine(x+w/2+1,y+h/2,x+w/2+1,y+h);
			break;
		case UPPERRIGHT: // upper right turn
			g.drawLine(x,y+h/2,x+w/2,y+h/2);
			g.drawLine(x,y+h/2+1,x+w/2,y+h/2+1);
			g.drawLine(x+w/2,y+h/2,x+w/2,y+h);
			g.drawLine(x+w/2+1,y+h/2,x+w/2+1,y+h);
			break;
		case HORIZONTAL: // horizontal wire
			g.drawLine(x,y+h/2,x+w,y+h/2);
			g.drawLine(x,y+h/2+1,x+w,y+h/2+1);
			break;
		case VERTICAL: // vertical wire
			g.drawLine(x+w/2,y,x+w/2,y+h);
			g.drawLine(x+w/2+1,y,x+w/2+1,y+h);
			break;
		case LOWERLEFT: // lower left turn
			g.drawLine(x+w/2,y,x+w/2,y+h/2);
			g.drawLine(x+w/2+1,y,x+w/2+1,y+h/2);
			g.drawLine(x+w/2,y+h/2,x+w,y+h/2);
			g.drawLine(x+w/2,y+h/2+1,x+w,y+h/2+1);
			break;
		case LOWERT: // lower T
			g.drawLine(x,y+h/2,x+w,y+h/2);
			g.drawLine(x,y+h/2+1,x+w,y+h/2+1);
			g.drawLine(x+w/2,y,x+w/2,y+h/2);
			g.drawLine(x+w/2+1,y,x+w/2+1,y+h/2);
			break;
		case LOWERRIGHT: // lower right turn
			g.drawLine(x+w/2,y,x+w/2,y+h/2);
			g.drawLine(x+w/2+1,y,x+w/2+1,y+h/2);
			g.drawLine(x+w/2,y+h/2,x,y+h/2);
			g.drawLine(x+w/2,y+h/2+1,x,y+h/2+1);
			break;
		}
	}
	
	// places the electron along this piece of wire according to its position in the cell
	public void animate(Electron e,int x,int y,int w,int h) {
		// position runs from 0 to 1 through the cell, and each case maps it to a point along the
		// wire in the loop's direction. The T pieces have no case, so an electron there keeps its
		// previous point.
		switch(type) {
		case UPPERLEFT: // upper left turn
			// The first half runs left from the right edge to the center, and the second half runs
			// down from the center to the bottom edge.
			if(e.position>=0.5) {e.x=x+w/2; e.y=y+(int) (h*e.position);}
			else {e.x=x+(int) (w*(1-e.position)); e.y=y+h/2;}
			break;
		case UPPERRIGHT: // upper right turn
			if(e.position<0.5) {e.x=x+w/2; e.y=y+(int) (h*(1-e.position));}
			else {e.x=x+(int) (w*(1-e.position)); e.y=y+h/2;}
			break;
		case HORIZONTAL: // horizontal wire
			// Wires off the top row run left to right, and top-row wires run right to left.
			if(e.gridRow!=0) {e.x=x+(int) (w*e.position);} else {e.x=x+(int) (w*(1-e.position));}
			e.y=y+h/2;
			break;
		case VERTICAL: // vertical wire
			// Left-column wires run downward; all others run upward.
			if(e.gridCol==0) {e.y=y+(int) (h*e.position);} else {e.y=y+(int) (h*(1-e.position));}
			e.x=x+w/2;
			break;
		case LOWERLEFT: // lower left turn
			if(e.position<0.5) {e.x=x+w/2; e.y=y+(int) (h*e.position);}
			else {e.x=x+(int) (w*e.position); e.y=y+h/2;}
			break;
		case LOWERRIGHT: // lower right turn
			if(e.position>=0.5) {e.x=x+w/2; e.y=y+(int) (h*(1-e.position));}
			else {e.x=x+(int) (w*e.position); e.y=y+h/2;}
			break;
		}
	}
}
