/*
 * A vertical slider drawn over one grid cell that edits one number: battery voltage, bulb limit,
 * meter full scale or resistor resistance. The knob's pixel offset maps linearly to the value at
 * 0.05 per pixel, with the top being highest. Holding the knob at either end shifts the range.
 */
package tormetro;

import java.awt.Color;
import java.awt.Graphics;

public class DynamicSlider {
	Circuit circuit;
	Element element;
	double maximumValue,minimumValue,currentValue;
	int position; // where the stick is, versus the length of the bar (both in pixels)
	int length;
	int gridRow,gridCol;
	
	public DynamicSlider(Circuit c,Element e,int row,int col,int p,int l) {
		initSlider(c,e,row,col,p,l);
	}
	
	public void initSlider(Circuit c,Element e,int row,int col,int p,int l) {
		circuit=c;
		element=e;
		currentValue=getSliderValue();
		gridRow=row;
		gridCol=col;
		position=p;
		length=l;
		// The range puts the current value at the knob's start. For example, value 6 with p=40 and
		// length 200 gives 8 at the top and max(6-8, 0) = 0 at the bottom.
		maximumValue=currentValue+position*0.05;
		minimumValue=Math.max(currentValue-(length-position)*0.05,0);
	}
	
	public void draw(Graphics g,int x,int y,int w,int h) {
		if(h!=length) {
			maximumValue=currentValue+position*0.05;
			minimumValue=Math.max(currentValue-(length-position)*0.05,0);
		}
		if(TormeTro.latestJavaVersion) {
			g.setColor(new Color((Color.white.getRGB()&0xFFFFFF)|0x60000000,true));
		} else {
			g.setColor(Color.white);
		}
		g.fillRect(x,y,50,h);
		g.setColor(Color.lightGray);
		g.drawRect(x,y,50,h);
		g.setColor(Color.gray);
		g.fill3DRect(x+5,y,10,h,true);
		int cy=y+position; // calculate center y position
		g.setColor(Color.blue);
		g.fillRoundRect(x,cy-5,20,10,5,5);
		g.setColor(Color.black);
		g.setFont(TormeTro.font);
		g.drawString(Double.toString(currentValue),x+20,cy+9);
	}
	
	public double getSliderValue() {
		if(element instanceof Battery) {
			return ((Battery) element).voltage();
		} else if(element instanceof Bulb) {
			return ((Bulb) element).maxCurrent;
		} else if(element instanceof Meter) {
			return ((Meter) element).maxCurrent;
		} else if(element instanceof Resistor) {
			return ((Resistor) element).resistance();
		}
		return 0;
	}
	
	public void adjustValue(int p) {
		position=Math.max(Math.min(p,length),0);
		// At the top, each call raises the value by about 0.1, rounded down to a tenth, and moves
		// the range up with it. The bottom does the same downward while the minimum is above zero,
		// never going below zero.
		if(position==0&&currentValue+0.1>=maximumValue) {
			currentValue=Math.floor((currentValue+0.11)*10)/10;
			maximumValue=currentValue;
			minimumValue=currentValue-length*0.05;
		} else if(position==0) {
			currentValue=maximumValue;
		} else if(position==length&&currentValue-0.1<=minimumValue&&minimumValue>0) {
			currentValue=Math.max(Math.floor((currentValue-0.11)*10)/10,0);
			minimumValue=currentValue;
			maximumValue=currentValue+length*0.05;
		} else if(position==length) {
			currentValue=minimumValue;
		} else {
			// For example, a maximum of 8 with position 40 gives floor(6*10)/10 = 6.0.
			currentValue=Math.max(Math.floor((maximumValue-position*0.05)*10)/10,0); // linear -- map p to value
		}
		if(element instanceof Battery) {
			((Battery) element).voltage=currentValue;
		} else if(element instanceof Bulb) {
			((Bulb) element).maxCurrent=currentValue;
			// A new bulb limit also rescales the meter through the circuit.
			circuit.setMaxCurrent(currentValue);
		} else if(element instanceof Meter) {
			((Meter) element).maxCurrent=currentValue;
		} else if(element instanceof Resistor) {
			((Resistor) element).resistance=currentValue;
		}
	}
}
