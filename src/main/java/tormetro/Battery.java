/*
 * A circuit element that holds a voltage and draws its battery image with that voltage written in
 * volts.
 */
package tormetro;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

public class Battery extends Element {
	double voltage;
	TormeTro o;
	Image image;
	
	public Battery(TormeTro oh,int t) {
		super(t);
		o=oh;
		image=o.getImage("battery");
		// Starts as a whole number of volts from 3 to 12, because Math.round(9*random) gives 0 to
		// 9.
		voltage=3+Math.round(9*Math.random());
	}
	
	public void addVoltage(double v) {
		voltage+=v;
	}
	
	public double voltage() {
		return voltage;
	}
	
	public void draw(Graphics g,int x,int y,int w,int h) {
		g.drawImage(image,x,y,w,h,o);
		g.setColor(Color.black);
		g.setFont(TormeTro.font);
		g.drawString(Double.toString(voltage)+" v",x+w/5,y+h/5);
	}
}
