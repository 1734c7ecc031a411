package AngleSum;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class ShapeCanvas extends JPanel implements MouseListener, MouseMotionListener {
	public int n;
	private Shape move_object = null;
	private Vertex move_point = null;
	private Vector shapes = new Vector();

	// action
	private int action = SELECT;
	private int [] vc;

	// constants for actions
	public final static int SELECT = 1;
	public final static int ROTATE = 2;

	// labeling
	private static final String alphas = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	public JLabel label;


	// rotating an object
	public int midpointIndex = -1;
	public Vertex midpoint = null;
	public Shape midpointOf = null;
	public Shape animateObject = null;
	public double animateAngle = 0;

	// default message for the label
	private static final String default_text = "Move the vertices to reshape the figure or select a midpoint about which to rotate.";



	public ShapeCanvas() {

		addMouseListener(this);
		addMouseMotionListener(this);

		// clean up and reset to start
		reset(3);
	}

	// update - prevents repaint from clearing the graphics
	public void update(Graphics g) {
		paint(g);
	}

	///////////////////////////////////
	//
	// PAINTING
	//
	//////////////////////////////////////

	// offscreen images for smoother animation
	private Image offScreenImage;
	private Graphics osg;
	private Dimension offScreenSize;

	// dimensions of the screen
	private Dimension d;

	// paint - drawing the current vector contents onto the observable outside
	public void paint(Graphics g) {

		// get dimensions
		d = getSize();
		int w = d.width, h = d.height;

		// recreate the offscreen image when the size changes
		if (offScreenImage == null || d.width != offScreenSize.width || d.height != offScreenSize.height) {
			offScreenImage = createImage(d.width, d.height);
			offScreenSize = d;
			osg = offScreenImage.getGraphics();
		}

		// draw a white background
		osg.setColor(Color.white);
		osg.fillRect(0, 0, w, h);
		// draw black border
		osg.setColor(Color.black);
		osg.drawRect(0, 0, w - 1, h - 1);

		// information on the label
		switch (action) {
			case ROTATE:
				label.setText("Rotating about the midpoint...");
				break;
			default:
				label.setText(default_text);
		}

		// paint each shape
		int c = shapes.size();
		for (int i = 0; i < c; i++) {
			((Shape) shapes.elementAt(i)).paint(osg);
		}

		// FINALLY paint the midpoint last
		if (midpoint != null && midpointIndex != -1 && midpointOf != null) {
			Vertex v1 = midpointOf.v[midpointIndex];
			// The edge from vertex midpointIndex wraps to vertex 0 after the last one, so for a
			// triangle the midpoint of index 2 lies between v[2] and v[0].
			Vertex v2 = midpointOf.v[(midpointIndex +1) % midpointOf.n];
			// The midpoint is recomputed on every paint so that it follows the edge while its
			// vertices are dragged.
			midpoint.x = (v1.x + v2.x) / 2.0;
			midpoint.y = (v1.y + v2.y) / 2.0;
			midpoint.paint(osg);
		}

		// paint double buffered image
		g.drawImage(offScreenImage, 0, 0, this);
	}

	public String toString() {
		String s = "";
		int n = shapes.size();
		for (int i = 0; i < n; i++) {
			s = s + "Polygon " + ((Shape) shapes.elementAt(i)).toString() + "\n";
		}
		return s;
	}

	///////////////////////////
	//
	// MANIPULATE
	//
	///////////////////////////

	public void addShape(Shape p) {
		shapes.addElement(p);
	}

	// reset! - clear the canvas
	public void reset(int n) {
		this.n = n;

		// erase shapes
		shapes = new Vector();

		// add a new polygon with new vertices
		Shape p = new Shape(n, alphas.substring(0, n));

		// create new vc
		vc = new int[n];
		for (int i = 0; i < n; i++) vc[i] = 0;

		// display in gray and add it to the list of shapes
		p.setColor(Color.lightGray);
		addShape(p);

		// display the new shapes
		repaint();
	}
	// create a new polygon and set it up
	public boolean animate() {

		// if something is selected and being animated
		if (midpointIndex != -1 && midpoint != null && midpointOf != null) {
			Shape p = midpointOf;

			Shape pr = animateObject;

			// are we starting?
			if (pr == null) {

				// midpoint info
				int i = midpointIndex;
				// Wraps with the canvas n, not p.n, so this assumes the selected shape has as many
				// vertices as the shape set up by reset.
				int j = (i +1) % n;

				// start angle of rotation
				animateAngle = 0;

				// create new shape for animation
				animateObject = new Shape(p.n, p.label);
				pr = animateObject;
				pr.fixedSize = true;

				// display in dark gray
				pr.setColor(Color.darkGray);

				// reverse labels for reflected i and j vertices
				// must be in a different order than midpoint[i,j]
				pr.label = p.v[i].label;
				// Swaps the labels of i and j in the copy, since a half-turn about the edge
				// midpoint carries each endpoint onto the other.
				pr.v[i].label = p.v[j].label;
				pr.v[j].label = pr.label;

				// parent and index information
				pr.p = p;
				pr.mi = i;
				pr.setVertices();


				// turn off paint labels for the new i's and j's
				pr.v[i].paintLabel = false;
				pr.v[j].paintLabel = false;

				// label all new vertices uniquely i'
				for (int k = (j+1) % n; k != i; k = (k + 1) % n) {

					// enable labeling
					pr.v[k].paintLabel = true;

					// vc[k] means how many primes to put
					// add one more than before
					vc[k]++;

					// label the vertex - notice lack of prime
					pr.v[k].label = alphas.substring(k, k+1);

					// put on appropriate prime
					for (int tc = 0; tc < vc[k]; tc++) {
						pr.v[k].label = new StringBuffer().append(pr.v[k].label).append("'").toString();
					}
				}

				// relabel the reflected shape based on the existing labels
				pr.label = "";
				for (int k = 0; k < n; k++) {
					pr.label = pr.label + pr.v[k].label;
				}

				// add it to the list of shapes
				addShape(pr);

				// display the new shapes
				repaint();
			}

			// else we're rotating
			else {

				// advance the angle
				animateAngle += Math.PI / 10.0;

				// move vertices of shape into the target rotation
				for (int i = 0; i < p.n; i++) {

					// difference between original and midpoint
					double dx = p.v[i].x - midpoint.x;
					double dy = p.v[i].y - midpoint.y;

					// rotate difference by the rotation theta and add to midpoint
					double rx = midpoint.x + dx * Math.cos(animateAngle) - dy * Math.sin(animateAngle);
					double ry = midpoint.y + dy * Math.cos(animateAngle) + dx * Math.sin(animateAngle);

					// move the point to new location
					pr.v[i].x = rx;
					pr.v[i].y = ry;
				}
				// request redraw of panel
				repaint();
			}

			// keep doing this while we're less than 180 degrees
			if (animateAngle < Math.PI) return true;

			// If finished, look for vertices that overlap existing vertices
			// that should be aliased
			//
			int c = shapes.size();
			for (int i = 0; i < pr.n; i++) {
				for (int j = 0; j < c; j++) {
					// A vertex whose label is already hidden or already aliased stops the search,
					// so it takes the label of the first existing vertex found within distance 1.
					if (!pr.v[i].paintLabel) break;
					Shape tp = (Shape) shapes.elementAt(j);
					if (tp == pr) continue; // skip rotation shape object
					for (int k = 0; k < tp.n; k++) {
						if (!pr.v[i].paintLabel) break;
						if (Shape.d(pr.v[i], tp.v[k]) < 1.0) {
							pr.v[i].paintLabel = false;
							pr.v[i].label = tp.v[k].label;
						}
					}
				}
			}

			// stop the rotation
			pr.rotate = true;

			// set up the graphics and states for next rotation
			animateAngle = 0;
			animateObject = null;
			midpointIndex = -1;
			midpoint = null;
			midpointOf = null;
			action = SELECT;

			// display the result
			((AngleSum_2) getParent()).stopAnimation();

			// let animate know we're finished
			return false;
		}
		return false;
	}
	// send over to the angle presentation code
	public void doRotate() {
		((AngleSum_2) getParent()).doRotate();
	}

	// you can only rotate with knowledge of the vertex
	public boolean setAction(int action) {
		// ROTATE needs a selected edge midpoint; without one, the action falls back to SELECT and
		// the caller gets false.
		if (action == ROTATE && (midpointIndex == -1 || midpoint == null || midpointOf == null)) {
			label.setText("You must first select a midpoint before a rotation can be done.");
			this.action = SELECT;
			return false;
		}
		this.action = action;
		return true;
	}

	// reset from an animation
	public void reset() {
		int c = shapes.size();
		// Drops only the most recent shape; when just the base shape is left, the prime counters
		// are cleared instead.
		if (c > 1) shapes.removeElementAt(c - 1);
		else {
			for (int i = 0; i < n; i++) vc[i] = 0;
		}

		// 0 matches neither SELECT nor ROTATE, so mouseMoved shows no hints until setAction is
		// called again.
		action = 0;
		animateAngle = 0;
		midpointIndex = -1;
		midpoint = null;
		midpointOf = null;
		animateObject = null;
		repaint();
    }


    /////////////////////
	//
	// MOUSE
	//
	/////////////////////

	public void mousePressed(MouseEvent me) {
		// don't respond to anything during an animation
		if (animateObject != null) return;

		double x = me.getX(); double y = me.getY();
		int c = shapes.size();

		// see if any point is close by any shape (or midpoint)
		for (int i = 0; i < c; i++) {
			Shape p = (Shape) shapes.elementAt(i);

			// only do master for vertices
			if (i == 0) {
				move_point = ((Shape) shapes.elementAt(i)).checkClick(x, y);

				// if we touched a vertex up the move_object
				if (move_point != null) {
					move_object = (Shape) shapes.elementAt(i);
					return;
				}
			}
			int mi;
			// see if we clicked a midpoint
			if ((mi = p.whichMidpoint((int) x, (int) y)) != -1) {
				midpointIndex = mi;
				midpointOf = p;

				// let's move the new midpoint node around
				midpoint = new Vertex();

				// redraw and do a rotation!
				repaint();
				doRotate();

				// don't do anything else
				return;
			}
		}
	}
	public void mouseDragged(MouseEvent me) {
		double x = me.getX(); double y = me.getY();
		if (move_object != null) {
			move_object.move(move_point, x, y);
			repaint();
		}
	}
	public void mouseReleased(MouseEvent me) {
		if (move_object != null) {
			// Applies the final mouse position before dropping the drag target.
			mouseDragged(me);
		 	move_object = null;
			move_point = null;
		}
	}
	public void mouseClicked(MouseEvent me) {}
	public void mouseMoved(MouseEvent me) {

		// see if we're near any point
		if (action == SELECT && animateObject == null) {
			int x = me.getX(); int y = me.getY();
			int c = shapes.size();
			for (int i = 0; i < c; i++) {
				Shape p = (Shape) shapes.elementAt(i);
				int mi;
				if ((mi = p.whichMidpoint(x, y)) != -1) {
					label.setText("Click now to select the midpoint of segment "
							+ p.v[mi].label + p.v[(mi +1) % n].label + ".");
					return;
				}
				// Overwrites move_point just for the hover text; a drag is only active when
				// move_object is set.
				move_point = ((Shape) shapes.elementAt(0)).checkClick(x, y);
				if (move_point != null) {
					label.setText("Click and drag now to move vertex " + move_point.label + ".");
				}
				else label.setText(default_text);
			}

		}
	}
	public void mouseEntered(MouseEvent me) {}
	public void mouseExited(MouseEvent me) {}

	///////////////
	//
	// ACCESSOR
	//
	////////////////

	public Vector getShapes() {
		return shapes;
	}
	public void setShapes(Vector shapes) {
		this.shapes = shapes;
	}

	public void resetVC() {
		// Java already zero-fills a new int array, so the loop only restates that.
		vc = new int[n];
		for (int i = 0; i < n; i++) vc[i] = 0;
	}
	public int [] getVC() {
		return vc;
	}
	public void setVC(int [] vc) {
		this.vc = vc;
	}

	public void setOffscreenImage(Image osimage) {
		offScreenImage = osimage;
	}
	public Image getOffscreenImage() {
		return offScreenImage;
	}
}
