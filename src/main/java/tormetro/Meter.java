/*
 * A wire cell with a dial image. It shows the current last given to it as a needle and as a number
 * rounded down to hundredths.
 */
package tormetro;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

public class Meter extends Element {
	double current=0;
	TormeTro o;
	Image image;
	double maxCurrent=4;
	
	public Meter(TormeTro oh,int t) {
		super(t);
		o=oh;
		image=o.getImage("meter");
	}
	
	public void setCurrent(double c) {
		current=c;
	}
	
	public void setMaxCurrent(double mc) {
		maxCurrent=mc;
	}
	
	public void draw(Graphics g,int x,int y,int w,int h) {
		super.draw(g,x,y,w,h);
		g.drawImage(image,x,y,w,h,o);
		// needle sweeps a half circle, from the left at zero to the right at full scale
		double a=Math.PI*(maxCurrent-current)/maxCurrent;
		// Currents above full scale pin the needle at the right end. For example, 1 amp on a 4-amp
		// scale gives 3π/4, pointing up and to the left.
		if(current>maxCurrent) {a=0;}
		g.setColor(Color.red);
		g.drawLine(x+w/2,y+h/2,x+(int) (w*(0.5+0.375*Math.cos(a))),y+(int) (h*(0.5-0.375*Math.sin(a))));
		g.setColor(Color.white);
		g.setFont(TormeTro.font);
		g.drawString(Double.toString(Math.floor(current*100)/100)+" a",x+12,y+h-18);
	}
}
