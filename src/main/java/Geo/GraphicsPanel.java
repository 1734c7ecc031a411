package Geo;

import Utilities.Raster;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.util.Date;

import javax.swing.JTextArea;

//--------------------------------------------------------------------------------------------------
/**
 The main window for the Graphics Tab.

 <pre>
 //this class includes all of the handling for all graphics, including drawing
 //of objects to the screen as well as doing all of the calculations of where
 //the turtle is
 //It is the main interface for the graphics window. The graphics window is a
 //dedicated class to allow for easy and intuitive compartmentalizing of
 //all the graphics stuff (including the turtle)
 </pre>
 */
public class GraphicsPanel extends JTextArea {
	///////////////////////////////////////////////////////////
	// instance variables and constants
	///////////////////////////////////////////////////////////

	// associated GeoFrame
	private GeoFrame geo;

	// main image buffer and overlay buffer
	private Image bufferImage;

	private Graphics bufferGraphics;

	private Image offScreenImage;

	private Graphics offScreenGraphics;

	// size of offscreen buffer
	private Dimension offScreenSize;

	// turtle graphics
	public boolean resetImage = true;

	public boolean repaint = true;

	private DrawQueue drawQueue = new DrawQueue(); //drawqueue to save draw commands for redrawing

	private DrawQueue record = null;

	private float curX, curY, lastX, lastY; //position of the last command on the screen

	private long lastTime;

	private boolean penIsDown = true; //indicates if the pen is lifted or down

	private boolean turtleIsShowing = false; //determines whether or not the turtle is displayed

	private final static double INITIAL_ANGLE = 90; //the angle of the turtle at start

	private double lastTheta;

	private double theta = INITIAL_ANGLE; //the rotation of the turtle on the screen

	// cached rotated images
	private Raster newRaster;

	// background and current color
	private Color backColor = Color.white;

	private Color curColor = Color.blue;

	public void setRepaint(boolean b) {
		repaint = b;
	}

	///////////////////////////////////////////////////////////
	// constructor and helpers
	///////////////////////////////////////////////////////////

	//--------------------------------------------------------------------------------------------------
	/**
	 Constructor: initialize graphics output.
	 */
	public GraphicsPanel(GeoFrame g) {
		geo = g;
		home();
		lastTime = 0;
		lastTheta = INITIAL_ANGLE;
		newRaster = null;
		setSize(600, 600);
		this.setBackground(backColor);
	} //end GraphicsPanel

	///////////////////////////////////////////////////////////
	// turtle graphics
	///////////////////////////////////////////////////////////

	//--------------------------------------------------------------------------------------------------
	/**
	 Turtle graphics: set pen up.
	 */
	public void penUp() {
		penIsDown = false;
	} //end penUp

	//--------------------------------------------------------------------------------------------------
	/**
	 Turtle graphics: set pen down.
	 */
	public void penDown() {
		penIsDown = true;
	} //end penDown

	//--------------------------------------------------------------------------------------------------
	/**
	 Turtle graphics: display turtle.
	 */
	public void showTurtle() {
		turtleIsShowing = true;
		if (repaint) this.repaint();
	} //end showTurtle

	//--------------------------------------------------------------------------------------------------
	/**
	 Turtle graphics: hide turtle.
	 */
	public void hideTurtle() {
		turtleIsShowing = false;
		if (repaint) this.repaint();
	} //end hideTurtle

	//--------------------------------------------------------------------------------------------------
	/**
	 Turtle graphics: get the turtle's angle.
	 */
	public double getTheta() {
		return theta;
	} //end getTheta

	//--------------------------------------------------------------------------------------------------
	/**
	 Turtle graphics: set pen color.
	 */
	public void setColor(Color c) {
		curColor = c;
	} //end setColor

	//--------------------------------------------------------------------------------------------------
	/**
	 Turtle graphics: get pen color.
	 */
	public Color getColor() {
		return curColor;
	} //end getColor

	//--------------------------------------------------------------------------------------------------
	/**
	 Turtle graphics: set the turtle's angle.

	 @param angle turtle's angle
	 */
	public void setTheta(double angle) {
		theta = angle;
	} //end setTheta

	//--------------------------------------------------------------------------------------------------
	/**
	 Turtle graphics: turn right.
	 */
	public void turnRight(double angle) {
		setTheta(getTheta() - angle);
		if (repaint) this.repaint();
	} //end turnRight

	//--------------------------------------------------------------------------------------------------
	/**
	 Turtle graphics: turn left.
	 */
	public void turnLeft(double angle) {
		setTheta(getTheta() + angle);
		if (repaint) this.repaint();
	} //end turnLeft

	//--------------------------------------------------------------------------------------------------
	/**
	 Turtle graphics: move backward.
	 */
	public void backward(double distance) {
		forward(-1 * distance);
	} //end backward

	//--------------------------------------------------------------------------------------------------
	/**
	 Turtle graphics: move forward.
	 */
	public void forward(double distance) {
		float newX = curX, newY = curY;
		// theta is in degrees, measured counterclockwise from +x. The start of 90 points up, so
		// the first forward move only changes y.
		newX += distance * geo.unit * Math.cos(Math.PI * theta / 180.0); //determines the direction of the turtle screen
		newY += distance * geo.unit * Math.sin(Math.PI * theta / 180.0);
		if (penIsDown) //draws the movement on a drawQueue
		{
			// Only pen-down moves are queued; the position moves either way.
			drawQueue.line(Math.round(curX), Math.round(curY), Math.round(newX), Math.round(newY), curColor);
		}
		curX = newX;
		curY = newY;
		if (repaint) this.repaint();
	} //end forward

	//--------------------------------------------------------------------------------------------------
	/**
	 Draw a matrix to the screen.
	 */
	public void drawMatrix(Object p) {
		if (p instanceof Shape) ((Shape) p).visible = true;
		if (repaint) this.repaint();
	} //end drawMatrix

	//--------------------------------------------------------------------------------------------------
	/**
	 Turtle graphics: draw turtle.
	 */
	private void drawTurtle(Graphics g) {
		// base angle of turtle left and right of center
		int baseX1 = (int) (7 * Math.cos(Math.PI * (getTheta() + 90) / 180)), baseY1 = (int) (7 * Math.sin(Math.PI * (getTheta() + 90) / 180));
		int baseX2 = -1 * baseX1, baseY2 = -1 * baseY1;

		// front tip of turtle
		int tipX = (int) (9 * Math.cos(Math.PI * getTheta() / 180)), tipY = (int) (9 * Math.sin(Math.PI * getTheta() / 180));

		// draw turtle
		g.setColor(Color.blue);
		// Screen y grows downward, so y values are negated here to keep the turtle's y pointing
		// up.
		g.translate(((int) curX), -((int) curY));
		g.drawLine(baseX1, -baseY1, baseX2, -baseY2);
		g.drawLine(baseX1, -baseY1, tipX, -tipY);
		g.drawLine(baseX2, -baseY2, tipX, -tipY);
	} //draw turtle

	//--------------------------------------------------------------------------------------------------
	/**
	 Turtle graphics: draw a string.
	 */
	public void drawString(String s) {
		drawQueue.drawString(s, curColor, (int) curX, (int) curY);
		if (repaint) this.repaint();
	}

	//--------------------------------------------------------------------------------------------------
	/**
	 Turtle graphics: go home to the origin.
	 */
	public void home() {
		setTheta(INITIAL_ANGLE);
		curX = 0;
		curY = 0;
		if (repaint) this.repaint();
	} //turtle home method

	//--------------------------------------------------------------------------------------------------
	/**
	 Set the background color.
	 */
	public void setBackColor(Color c) {
		backColor = c;
		drawQueue.setBackColor(backColor);
		if (repaint) this.repaint();
	} //end setBackColor

	//--------------------------------------------------------------------------------------------------
	/**
	 Clear the background of the graphics window.
	 */
	public void clearScreen() {
		drawQueue.clearScreen(backColor);
		resetImage();
		if (repaint) this.repaint(); //clears the draw queue and repaints the screen
		requestFocus();
	} //end clearScreen

	//--------------------------------------------------------------------------------------------------
	/**
	 Reset the graphics panel -- turtle and image.
	 */
	public void reset() {
		resetImage = true;
		turtleIsShowing = false;
		setTheta(INITIAL_ANGLE);
		curX = 0;
		curY = 0;
	} //end reset

	//--------------------------------------------------------------------------------------------------
	/**
	 Reset the image but leave the turtle alone.
	 */
	public void resetImage() {
		resetImage = true;
	} //end resetImage

	//--------------------------------------------------------------------------------------------------
	/**
	 Turtle graphics: get current position.

	 @return The turtle's position.
	 */
	public Shape position() {
		// The position is divided by unit to turn pixels back into world coordinates.
		return new Shape(Shape.POINT, Geo_2.result, new Matrix(curX / geo.unit, curY / geo.unit));
	} //end position

	//--------------------------------------------------------------------------------------------------
	/**
	 Call paint.

	 @param g graphics context
	 */
	public void update(Graphics g) {
		paint(g);
	} //end update

	//--------------------------------------------------------------------------------------------------
	/**
	 Paint the panel.

	 @param g graphics context
	 */
	public void paint(Graphics g) {
		Dimension d = size();
		// A full redraw of grid and queue happens after a reset or a resize; otherwise only new
		// queue items are drawn onto the existing off-screen image.
		if (resetImage || (offScreenImage == null) || (d.width != offScreenSize.width) || (d.height != offScreenSize.height)) { // create the off screen image
			if ((offScreenImage == null) || (d.width != offScreenSize.width) || (d.height != offScreenSize.height)) { // create the off screen image
				offScreenImage = this.createImage(d.width, d.height);
				offScreenSize = d;
				offScreenGraphics = offScreenImage.getGraphics();
				// Both buffers are translated so that (0,0) is the centre of the panel.
				offScreenGraphics.translate(d.width / 2, d.height / 2);

				// create the buffer image
				bufferImage = this.createImage(d.width, d.height);
				bufferGraphics = bufferImage.getGraphics();
				bufferGraphics.translate(d.width / 2, d.height / 2);
			}

			// blank out the offScreenImage
			offScreenGraphics.setColor(backColor);
			offScreenGraphics.fillRect(-d.width / 2, -d.height / 2, d.width, d.height);
			offScreenGraphics.setColor(curColor);
			geo.drawGrid(offScreenGraphics, d);
			resetImage = false;
			drawQueue.redraw(geo, offScreenGraphics, d); //redraws the screen
		} else {
			drawQueue.draw(geo, offScreenGraphics, d);
		}
		bufferGraphics.setColor(backColor);
		bufferGraphics.fillRect(-d.width / 2, -d.height / 2, d.width, d.height);

		// draw off screen image
		bufferGraphics.drawImage(offScreenImage, -d.width / 2, -d.height / 2, d.width, d.height, this);
		bufferGraphics.setColor(curColor);
		geo.drawAxes(bufferGraphics, d);
		geo.drawShapes(bufferGraphics, d);
		// normal refresh
		g.drawImage(bufferImage, 0, 0, d.width, d.height, this);
		// put over turtle when turtleIsShowing
		if (turtleIsShowing) {
			if (geo.turtleImage != null) {
				// The turtle image is rotated again only when the angle has changed by more than
				// 0.05 degrees, which avoids redoing it on every paint.
				if (newRaster == null || Math.abs(theta - lastTheta) > .05) {
					newRaster = geo.turtleRaster.rotate((Math.PI * getTheta()) / 180, true);
					lastTheta = theta;
				}
				// curY is subtracted because image y grows downward.
				g.drawImage(newRaster.toImage(this), (int) (d.width / 2 + curX - newRaster.width / 2), (int) (d.height / 2 - curY - newRaster.height / 2), geo);
				// Make a sound if moved
				if (lastX != curX || lastY != curY) {
					if (geo.turtleSound != null) {
						// Don't play too often.
						if (new Date().getTime() - lastTime >= geo.tsDuration) {
							geo.turtleSound.play();
							lastTime = new Date().getTime();
						}
						// lastX and lastY are updated only when a sound is set, so without a sound
						// the moved test keeps comparing against an older position.
						lastX = curX;
						lastY = curY;
					}
				}

			} else {
				g.translate(d.width / 2, d.height / 2);
				drawTurtle(g);
				g.translate(0, 0);
			}
		}
	} //end paint method
} //end GraphicsPanel
