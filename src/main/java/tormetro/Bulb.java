/*
 * A bulb element with a resistance and a current limit. Any current above the limit blows it,
 * which opens the circuit. While it is intact it draws its light tinted by how close the current
 * is to that limit.
 */
package tormetro;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

import Utilities.Raster;

public class Bulb extends Element {
	TormeTro o;
	Image bulb,busted,light;
	Raster lightRaster,imageRaster;
	double resistance,maxCurrent,current;
	boolean blown;
	
	public Bulb(TormeTro oh,int t) {
		super(t);
		o=oh;
		bulb=o.getImage("bulb");
		busted=o.getImage("busted");
		light=o.getImage("light");
		lightRaster=new Raster(light);
		imageRaster=new Raster(light);
		current=0;
		blown=false;
		// In ideal mode the bulb adds no resistance, and its resistance label is hidden. Otherwise
		// it gets a whole number of ohms from 6 to 12.
		if(o.ideal.getState()) {
			resistance=0;
		} else {
			resistance=6+Math.round(6*Math.random());
		}
		// The limit is in half-amp steps from 1 to 4.5 amps, since floor(8*random) gives 0 to 7.
		maxCurrent=1+Math.floor(8*Math.random())/2;
	}
	
	public double resistance() {
		return resistance;
	}
	
	public void addResistance(double r) {
		resistance+=r;
	}
	
	public boolean isClosed() {
		return !blown;
	}
	
	public boolean isOpen() {
		return blown;
	}
	
	public void setCurrent(double c) {
		current=c;
		// Once blown, a bulb stays blown here; only setBlown(false) clears it.
		if(current>maxCurrent) {
			setBlown(true);
		}
	}
	
	public void setBlown(boolean b) {
		blown=b;
		o.circuit.repaint();
		if(blown) {
			o.playSound(1);
		}
	}
	
	public void draw(Graphics g,int x,int y,int w,int h) {
		if(blown) {
			g.drawImage(busted,x,y,w,h,o);
		} else {
			g.drawImage(bulb,x,y,w,h,o);
			g.drawImage(intensityImage(),x,y,w,h,o);
		}
		g.setColor(Color.black);
		g.setFont(TormeTro.font);
		if(!(o.ideal.getState())) {
			g.drawString(Double.toString(resistance)+" \u03A9",x+10,y+h-26);
		}
		g.drawString(Double.toString(maxCurrent)+" max. amp",x+10,y+h-9);
	}
	
	public Image intensityImage() {
		// For example, 2 amps through a 4-amp bulb gives 0.5, so pure-yellow pixels get alpha 128
		// and every other pixel is copied unchanged.
		double intensity=current/maxCurrent;
		int yellow=0xFFFF00|(((int) Math.round(255*intensity))<<24&0xFF000000);
		for(int i=0;i<lightRaster.width;i++) {
			for(int j=0;j<lightRaster.height;j++) {
				int rgb=lightRaster.getPixel(i,j);
				if((rgb&0xFFFFFF)==0xFFFF00) {
					rgb=yellow;
				}
				imageRaster.setPixel(rgb,i,j);
			}
		}
		return imageRaster.toImage(o);
	}
}
