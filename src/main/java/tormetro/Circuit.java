/*
 * A panel that holds a 3 by 5 grid of elements forming one loop around its border. Clicking the
 * switch toggles it, and dragging on a battery, bulb, resistor or meter opens a slider. Each
 * change runs check, which applies Ohm's law to the whole loop, passes the current to the meter
 * and bulbs, and plays a sound. Each animate call moves electrons cell by cell at a rate tied to
 * the current. paint draws the grid, the electrons and the slider into an off-screen image.
 */
package tormetro;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.JPanel;

public class Circuit extends JPanel implements MouseListener,MouseMotionListener {
	Element [][] grid; // grid of elements
	int rows,cols;
	TormeTro o;
	double current;
	boolean closed;
	private Image offScreenImage;
	private Graphics osg;
	private Dimension offScreenSize;
	private Dimension d;
	DynamicSlider slider;
	boolean sliderActive;
	int time;
	int lastTime;
	Vector electrons;
	Meter meter;
	
	public Circuit(TormeTro oh) {
		super();
		o=oh;
		addMouseListener(this);
		addMouseMotionListener(this);
		rows=3;
		cols=5;
		grid=new Element[rows][cols];
		initCircuit();
	}
	
	/**
	 * Builds the loop with the meter at top middle, the battery on the left, the resistor and bulb
	 * along the bottom and the switch on the right, leaving the inner middle-row cells null.
	 */
	public void initCircuit() {
		electrons=new Vector();
		time=-1;
		Element h=new Element(Element.HORIZONTAL);
		new Element(Element.VERTICAL);
		meter=new Meter(o,Element.HORIZONTAL);
		Battery battery=new Battery(o,Element.VERTICAL);
		Bulb bulb=new Bulb(o,Element.HORIZONTAL);
		Resistor resistor=new Resistor(o,Element.HORIZONTAL);
		grid[0][0]=new Element(Element.UPPERLEFT);
		grid[0][1]=h;
		grid[0][2]=meter;
		grid[0][3]=h;
		grid[0][4]=new Element(Element.UPPERRIGHT);
		grid[1][0]=battery;
		grid[2][0]=new Element(Element.LOWERLEFT);
		grid[2][1]=resistor;
		grid[2][2]=bulb;
		grid[2][3]=h;
		grid[2][4]=new Element(Element.LOWERRIGHT);
		grid[1][4]=new Switch(o,Element.VERTICAL);
		current=0;
		closed=false;
		if(meter.maxCurrent<bulb.maxCurrent) {
			meter.setMaxCurrent(bulb.maxCurrent*2);
		}
		if(o.dumbDown) {
			meter.setMaxCurrent(bulb.maxCurrent); //make the meter default value reasonable
		}
		sliderActive=false;
		slider=null;
		d=getSize();
	}
	
	public void reset() {
		initCircuit();
		repaint();
	}
	
	public void setMaxCurrent(double v) {
		// Keeps the meter's full scale between v and 2v, otherwise resetting it to ceil(2v). For
		// example, with v=3 a scale of 4 stays, while a scale of 10 becomes 6.
		if(meter.maxCurrent<v||meter.maxCurrent>2*v) {
			meter.maxCurrent=Math.ceil(2*v);
		}
		if(o.dumbDown) {
			meter.maxCurrent=v;
		}
		repaint();
	}
	
	public void update(Graphics g) {
		paint(g);
	}
	
	public void paint(Graphics g) {
		d=getSize();
		if(o.tracker.statusAll(true)!=MediaTracker.COMPLETE) {
			g.setColor(Color.white);
			g.fillRect(0,0,d.width,d.height);
			g.setColor(Color.black);
			g.drawString("Loading images and audio...",0,d.height/2);
			return;
		}
		// Rebuilds the off-screen buffer only when the panel size changes; otherwise it just
		// clears the buffer to white.
		if(offScreenImage==null||d.width!=offScreenSize.width||d.height!=offScreenSize.height) {
			offScreenImage=createImage(d.width,d.height);
			offScreenSize=d;
			osg=offScreenImage.getGraphics();
		} else {
			osg.setColor(Color.white);
			osg.fillRect(0,0,d.width,d.height);
		}
			int roff=d.height/rows;
			int coff=d.width/cols;
			for(int i=0;i<rows;i++) {
				for(int j=0;j<cols;j++) {
					if(grid[i][j]!=null) {grid[i][j].draw(osg,j*coff,i*roff,coff,roff);}
				}
			}
			// Electrons are drawn only while the circuit is closed; an open circuit discards them.
			if(electrons!=null&&electrons.size()>0 && closed) {
				for(int i=electrons.size()-1;i>=0;i--) {
					((Electron) electrons.elementAt(i)).draw(osg);
				}
			} else if(electrons!=null&&electrons.size()>0) {
				electrons.removeAllElements();
			}
			if(sliderActive) {slider.draw(osg,slider.gridCol*coff,slider.gridRow*roff,coff,roff);}
		g.drawImage(offScreenImage,0,0,this);
	}
	
	public void animate() {
		time++;
		if(time==0) {repaint();}
		if(o.animate.getState() && closed && current!=0) {
			int roff=d.height/rows;
			int coff=d.width/cols;
			Electron e;
			if(electrons.size()>0) {
				for(int i=electrons.size()-1;i>=0;i--) {
					e=(Electron) electrons.elementAt(i);
					e.position+=0.2;
					// Each call adds 0.2, so an electron crosses a cell in about five calls.
					// Because the checks run in this order, an electron starting at the lower left
					// runs along the bottom row, up the right column and back along the top. It is
					// removed on leaving the upper-left corner, so the battery column is never
					// entered.
					if(e.position>1) {
						e.position-=1;
						if(e.gridRow==0&&e.gridCol==0) {
							electrons.removeElementAt(i);
							e=null;
						} else if(e.gridCol==0&&e.gridRow<rows-1) {
							e.gridRow++;
						} else if(e.gridRow==rows-1&&e.gridCol<cols-1) {
							e.gridCol++;
						} else if(e.gridCol==cols-1&&e.gridRow>0) {
							e.gridRow--;
						} else if(e.gridRow==0&&e.gridCol>0) {
							e.gridCol--;
						}
					}
					if(e!=null) {
						grid[e.gridRow][e.gridCol].animate(e,e.gridCol*coff,e.gridRow*roff,coff,roff);
					}
				}
			}
			// A new electron appears every ceil(5/current) calls. For example, 2 amps spawns one
			// every 3rd call, and any current of 5 or more spawns one every call.
			if(current!=0&&Math.ceil(5/current)>0&&time%Math.ceil(5/current)==0) {
				e=new Electron();
				electrons.addElement(e);
				grid[e.gridRow][e.gridCol].animate(e,e.gridCol*coff,e.gridRow*roff,coff,roff);
			}
			repaint();
		}
	}
	
	/**
	 * Treats the whole grid as one series loop: any open switch or blown bulb opens it, and all
	 * voltages and all resistances add. A closed loop with no resistance gets 1E10 amps unless
	 * there is also no voltage.
	 */
	public void check() {
		double voltage=0,resistance=0;
		closed=true;
		for(int i=0;i<rows;i++) {
			for(int j=0;j<cols;j++) {
				if(grid[i][j]!=null) {
					if(grid[i][j] instanceof Switch) {
						closed=closed&&((Switch) grid[i][j]).isClosed();
					} else if(grid[i][j] instanceof Battery) {
						voltage+=((Battery) grid[i][j]).voltage();
					} else if(grid[i][j] instanceof Bulb) {
						Bulb b=(Bulb) grid[i][j];
						resistance+=b.resistance();
						closed=closed&&b.isClosed();
					} else if(grid[i][j] instanceof Resistor) {
						resistance+=((Resistor) grid[i][j]).resistance();
					}
				}
			}
		}
		if(closed) {
			if(resistance==0) {
				current=(voltage==0?0:1E10);
			} else {
				current=voltage/resistance;
			}
		} else {
			current=0;
		}
		// A bulb blown in this pass opens the loop. check then runs again, settling the current at
		// zero and playing the open sound.
		boolean burnOut=false;
		for(int i=0;i<rows;i++) {
			for(int j=0;j<cols;j++) {
				if(grid[i][j]!=null) {
					if(grid[i][j] instanceof Meter) {
						((Meter) grid[i][j]).setCurrent(current);
					} else if(grid[i][j] instanceof Bulb) {
						Bulb b=(Bulb) grid[i][j];
						boolean wasClosed=b.isClosed();
						b.setCurrent(current);
						if(wasClosed&&b.isOpen()) {
							burnOut=true;
						}
					}
				}
			}
		}
		if(burnOut&&closed) {
			check();
		} else if(closed) {
			o.playSound(2);
		} else {
			o.playSound(0);
		}
		repaint();
	}
	
	/**
	 * Clears blown bulbs so that the check that follows judges each new switch state or slider
	 * value afresh.
	 */
	public void resetBulbs() {
		for(int i=0;i<rows;i++) {
			for(int j=0;j<cols;j++) {
				if(grid[i][j]!=null) {
					if(grid[i][j] instanceof Bulb) {
						((Bulb) grid[i][j]).setBlown(false);
					}
				}
			}
		}
	}
	
	public void mouseMoved(MouseEvent e) {
	}
	
	public void mousePressed(MouseEvent e) {
		int x=e.getX();
		int y=e.getY();
		// Maps the press to a cell by its share of the panel size; for example, y=250 in a
		// 600-pixel-high panel gives row 250*3/600 = 1.
		int i=(y*rows/d.height);
		int j=(x*cols/d.width);
		if(grid[i][j] instanceof Switch) {
			((Switch) grid[i][j]).toggle();
			repaint();
			resetBulbs();
			check();
		} else if(grid[i][j] instanceof Battery||grid[i][j] instanceof Bulb||(grid[i][j] instanceof Meter&&!(o.dumbDown))||grid[i][j] instanceof Resistor) {
			int roff=d.height/rows;
			// p is the press's offset within the cell, which sets where the slider knob starts.
			int p=y-i*roff;
			if(slider==null) {slider=new DynamicSlider(this,grid[i][j],i,j,p,roff);} else {slider.initSlider(this,grid[i][j],i,j,p,roff);}
			sliderActive=true;
			repaint();
		}
	}
	
	public void mouseDragged(MouseEvent e) {
		if(!sliderActive) {return;}
		int y=e.getY();
		int roff=d.height/rows;
		int p=y-(slider.gridRow)*roff;
		slider.adjustValue(p);
		repaint();
		resetBulbs();
		check();
	}
	
	public void mouseReleased(MouseEvent e) {
		// Applies the release point as a last drag before hiding the slider.
		mouseDragged(e);
		sliderActive=false;
		repaint();
	}
	
	public void mouseEntered(MouseEvent e) {
	}
	
	public void mouseClicked(MouseEvent e) {
	}
	
	public void mouseExited(MouseEvent e) {
	}
}
