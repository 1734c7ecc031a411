/*
 * A dot that travels the loop, holding its grid cell, how far it is through that cell, and the
 * screen point last set by Element.animate.
 */
package tormetro;

import java.awt.Color;
import java.awt.Graphics;

public class Electron {
	double position;
	int x,y;    // the physical screen location (not accurate, only used for animation)
	int gridRow,gridCol;
	final static int RADIUS = 3;
	final static int DIAMETER = 6;
	static int count=0;
	Color c;
	
	public Electron() {
		position=0;
		x=0;
		y=0;
		gridRow=2;
		gridCol=0;
		// Starts 0 to 0.2 of the way into the lower-left cell, so electrons spawned close together
		// are spread out.
		position=Math.floor(5*Math.random())/20;
		c=new Color(32*count,0,0);
		count=(count+1)%8;
	}
	
	public void draw(Graphics g) {
		g.setColor(c);
		g.fillOval(x-RADIUS,y-RADIUS,DIAMETER,DIAMETER);
	}
}
