/*
 * Builds the curve where a plane cuts a cone, a one-sided cone, a cylinder or a sphere, stored as
 * sample points joined by two-point segments and titled with the curve's name. Callers store the
 * plane with setParameters and the surface with setSurfType, then call compute, which hands off to
 * one of three builders. Each builder resets the shared MIN, RANGE and disc fields, resizes the
 * vertex and polygon arrays and sets the title. The cone is x²+y²=z², cut by z = y·tan(angle) +
 * height; the cylinder and sphere have radius 10.
 */
package valdano;

import java.awt.Color;

import jv.geom.PgPolygonSet;
import jv.vecmath.PiVector;

/**
*	A Dynamic Conic Surface
*	derives from PolygonSet
*	
*/

public class PgConic extends PgPolygonSet{
	/**
	 * Plane tilt in radians and its offset; the three surfaces use them in different plane
	 * equations.
	 */
	double angle, height;
	private static final double a45 = Math.PI/4.0;
	/**
	 * Number of sampling steps; each builder sets it to 100, giving 101 samples.
	 */
	int disc;
	/**
	 * Scratch sampling bounds: the start of the sampled y interval (cone) and its length.
	 */
	double MIN, RANGE;
	/**
	 * Values 3 and 4 pick cylinder and sphere, 2 makes the cone keep only z ≥ 0, and any other
	 * value draws the full cone.
	 */
	int type = 1;	// cone (1), wedge (2), cylinder(3), sphere(4)

	// Constants for messages
	private static final String CIRCLE = "Circle";
	private static final String ONE_LINE = "A line";
	private static final String TWO_LINES = "Two lines";
	private static final String ONE_RAY = "A ray";
	private static final String TWO_RAYS = "Two rays";
	private static final String ELLIPSE = "Ellipse";
	private static final String PARABOLA = "Parabola";
	private static final String HYPERBOLA = "Hyperbola";
	private static final String HALF_HYPERBOLA = "Half a Hyperbola";
	private static final String POINT = "Point";
	private static final String EMPTY = "Empty";
	private static final String CONIC = "Conic";
	

	/**
	* Construct a conic with default parameters.
	*/
	public PgConic(int dim) {
		super(dim);
		init();
	}

/**
* Initialize the object to default values.
*/
	public void init() {
		super.init();
		setName("Conic");
		setTitle(CONIC);
		showTitle(false);
		setGlobalPolygonSize(2.0);
		setGlobalPolygonColor(Color.blue);
		showVertices(false);
		showVertexLabels(false);
		showEdgeLabels(false);
		showPolygonLabels(true);
	}

	/**
	 * Only stores the values; nothing is rebuilt until compute runs.
	 */
	protected void setParameters(double newAngle, double newHeight){
		angle = newAngle;
		height = newHeight;
	}
	
	protected void setSurfType(int type){
		this.type = type;
	}
	
/**
* Computes the conic section for the current surface type
* (cylinder, sphere, otherwise cone or wedge).
*/
	protected synchronized void compute() {
		switch(type) {
		case 3: 
			computeCylinder();
			break;
		case 4: 
			computeSphere();
			break;
		default:
			computeCone();
			break;
		}

	}
	
	/**
	* Calculates the cone
	*/
	protected synchronized void computeCone() {
	    int i, loop;
	    double y, z, px, tanAngle, t1, t2;
	    int n, vertexIndex, polygonIndex, lastVertexIndex, badStart;
	    double lastZ;
	    double absAngle;
	    boolean ellipse, parabola, hyperbola, single;
	    
	   	// Reset here because the sampling loop below overwrites them for each curve type.
	   	MIN = -20.0;
	   	RANGE = 40.0; 
	    disc = 100;
	    
	    absAngle = Math.abs(angle);
	    single = false;
	    if (type == 2) single = true;
	    // Two lines or planes (thru 0,0)
	    if (absAngle >= 1.5706963267948966) {
	    	// With |angle| within about 1e-4 of π/2 the plane is taken as y = 0, giving the lines
	    	// x = ±z through the apex whatever the height.
	    	if (single) setNumVertices(3);	// plane
	    	else setNumVertices(5); 	// two planes
	    	if (single) setNumPolygons(2);
	    	else setNumPolygons(4);
	    	setVertex(0, 0, 0, 0);	// origin
	    	for (i = 0; i < 4; i++) {
	    		if (single && i >= 2) break;
	    		// Traced: i=0 gives (20,0,20), i=1 (−20,0,20), i=2 (20,0,−20), i=3 (−20,0,−20);
	    		// each is joined to the origin, and the single case keeps only the two with z =
	    		// 20.
	    		setVertex(i+1, (i&1) == 1 ? MIN : -MIN, 0, (i & 2) == 2 ? MIN : -MIN);
	    		setPolygon(i, new PiVector(i+1, 0));
	    	}
		setTitle(single ? TWO_RAYS : TWO_LINES);
	    	return;
	    }
	    // A plane or line (thru 0,0)
	    if (absAngle == Math.PI/4 && height == 0) {
	    	// At ±π/4 with zero height the plane touches the cone along one generator, drawn as a
	    	// 40-unit segment through the origin.
	    	setNumVertices(2);
	    	setNumPolygons(1);
	    	for (i = 0; i < 2; i++) {
	    		setVertex(i, 0, 20.0*Math.cos(angle+Math.PI*i), 20.0*Math.sin(angle+Math.PI*i));
	    	}
	    	if (single) {	// single plane
	    		// The endpoint with negative z becomes the origin, leaving a ray on the upper
	    		// half.
	    		if (angle > 0) setVertex(1, 0, 0, 0);	// origin
	    		else setVertex(0, 0, 0, 0);
	    	}
	    	setPolygon(0, new PiVector(0,1));
		setTitle(single ? ONE_RAY : ONE_LINE);
	    	return;
	    }

	    // π/4 is the cone's half-angle, so the tilt against it picks the curve; the parabola case
	    // needs exact equality.
	    ellipse = absAngle < Math.PI/4;
	    parabola = absAngle == Math.PI/4;
	    hyperbola = absAngle > Math.PI/4;
	    tanAngle = Math.tan(angle);
	    t1 = t2 = 0;
	   // t1 and t2 are the y values where the plane meets the generators z = −y and z = y in x =
	   // 0, i.e. the curve's end points; e.g. angle 0, height 5 gives −5 and 5, a circle of radius
	   // 5.
	   if (tanAngle != -1) t1 = -1.0*height/(tanAngle+1);
	   if (tanAngle != 1) t2 = -1.0*height/(tanAngle-1);

	   // Draw the two parts of the hyperbola
	    n = (disc+1)*(hyperbola ? 4 : 2);
	    setNumVertices(n);
	    setNumPolygons(n);

	    vertexIndex=0;
	    polygonIndex=0;
	    lastVertexIndex = -1;
	    badStart = -1;
	    lastZ = 0;
	    for (loop = 0; loop < (hyperbola ? 2 : 1); loop++) {
	    	 // Get 2 sets of points for each level
		    if (ellipse) {
		    	MIN = Math.min(t1, t2);
		    	RANGE = Math.max(t1, t2) - MIN;
		    } else if(parabola) {
		    	// The parabola runs from its vertex t for 20 units toward its open side, which the
		    	// sign of height·angle decides.
		    	double t = tanAngle > 0 ? t1 : t2;
		    	if (height*angle > 0) {
		    		MIN = t; 
		    		RANGE = 20.0 - t;
		    	} else {
		    		MIN = -20.0;
		    		RANGE = t + 20.0;
		    	}
  		    } else if (hyperbola) {
		    	if (loop == 0) {
		    		// Each hyperbola branch is sampled over 10 units outward from its own end
		    		// point.
		    		MIN = Math.min(t1, t2) - 10;
		    		RANGE = 10;
		    	} else {
			    	MIN = Math.max(t1, t2);
		    		RANGE = 10;
		    	}
		    }
		    for (i = 0; i <= disc; i++) {
		    	y = MIN + RANGE*i/disc;
		    	z = y*tanAngle+height;
		    	try {
		    		px = Math.sqrt(z*z-y*y);
		    	} catch(Exception e) {
		    		px = 0;	// Skip point
		    	}
		    	// Math.sqrt returns NaN instead of throwing on a negative argument, so this test
		    	// is what drops samples with no real x.
		    	if (z*z-y*y < 0) {	// skip imaginary points
		    		if (badStart == -1) badStart = vertexIndex;
		    		continue;
		    	}
		    	setVertex(vertexIndex++, px, y, z);
		    	setVertex(vertexIndex++, -px, y, z);
		    	// Segments join only consecutive stored samples, so a skipped sample leaves a gap;
		    	// lastVertexIndex carries over into the second branch loop.
		    	if (lastVertexIndex == vertexIndex-2) {
		    		// A sign change in z means the two samples lie on opposite nappes, so each
		    		// pair is closed across x instead of bridged.
		    		if (hyperbola && lastZ*z < 0) {
			    		setPolygon(polygonIndex++, new PiVector(vertexIndex-4, vertexIndex-3));
			    		setPolygon(polygonIndex++, new PiVector(vertexIndex-2, vertexIndex-1));
		    		} else {
			    		setPolygon(polygonIndex++, new PiVector(vertexIndex-4, vertexIndex-2));
			    		setPolygon(polygonIndex++, new PiVector(vertexIndex-3, vertexIndex-1));
		    		}
		    	}
		    	lastVertexIndex = vertexIndex;
		    	lastZ = z;
		    }
	    }
	    
	    // For ellipses, connect the ends
	    if (vertexIndex >= 2) {
		    // Closing both end pairs turns the two ellipse halves into one loop.
		    if (ellipse) {
		    	setPolygon(polygonIndex++, new PiVector(vertexIndex-2, vertexIndex-1));
		    	setPolygon(polygonIndex++, new PiVector(0, 1));
		    } else if (parabola) {
		    	// Only the parabola's vertex end is closed: the first pair when sampling started
		    	// at t, the last pair when it ended there.
		    	if (angle*height > 0) {
			    	setPolygon(polygonIndex++, new PiVector(0, 1));
		    	} else {
			    	setPolygon(polygonIndex++, new PiVector(vertexIndex-2, vertexIndex-1));
		    	}
		    }
	    }

	    // Trims the arrays to what the loops actually filled.
	    setNumVertices(vertexIndex);
  	    setNumPolygons(polygonIndex);

	    // If a wedge, remove negative z points
	    if (single) {
	    	for (i = 0; i < vertexIndex; i++) {
	    		if (getVertex(i).getEntry(2) < 0) {
	    			setTagVertex(i, 2);
	    		}
	    	}
	    	removeMarkedVertices();
	    }

	    showPolygonLabels(false);

 	   // Titles follow the classification; zero height turns the hyperbola into two lines through
 	   // the apex.
 	   if (ellipse) {
		   if (angle == 0) {
			   setTitle(CIRCLE);
		   } else setTitle(ELLIPSE);
  	   } else if (parabola) setTitle(PARABOLA);
  	   else {
  		   if (height == 0) setTitle(single ? TWO_RAYS : TWO_LINES);
  		   else setTitle(single ? HALF_HYPERBOLA : HYPERBOLA);
  	   }
  	   // A nearly zero height shrinks the ellipse to the apex, so vertices are shown to keep it
  	   // visible.
  	   if (ellipse && Math.abs(height) < 0.01) {
  		   showVertices(true);
  		   setTitle(POINT);
  	   } else showVertices(false);
  	   if (getNumVertices() == 0) setTitle(EMPTY);
	}

	/**
	 * Calculates the cylinder
	 */
	protected synchronized void computeCylinder() {
		int i;
		double x,y, z, tanAngle;
		int n, vertexIndex, polygonIndex, lastVertexIndex, badStart;
		double absAngle;
		showVertices(false);

	    // Beyond height 10 a plane parallel to the axis misses the cylinder, so the section is empty.
	    if (Math.abs(height) > 10 && Math.abs(angle) >= 1.5706963267948966) {
	    	setNumVertices(0);
	    	setNumPolygons(0);
	    	setTitle(EMPTY);
	    	return;
	    }
	   	MIN = -20.0;
	   	RANGE = 40.0; 
	    disc = 100;
	    
	    absAngle = Math.abs(angle);
	    
	    // Parallel lines
	    if (Math.abs(absAngle) >= 1.5706963267948966) {
	    	double y2;
	    	// Beyond the vertical cutoff the plane is y = height; at |height| = 10 it touches the
	    	// cylinder along one line. E.g. height 6 gives x = ±8.
	    	n = (Math.abs(height) == 10 ? 1 : 2);
	    	y2 = Math.sqrt(100-height*height);
	    	setNumVertices(2*n);
	    	setNumPolygons(n);
	    	for (i = 0; i < 2*n; i++) {
	    		setVertex(i, y2, height, (i&1) ==  1 ? MIN : -MIN);
	    		if (i == 1) y2 = -y2;
	    	}
	    	setPolygon(0, new PiVector(0, 1));
	    	if (n == 2) setPolygon(1, new PiVector(2, 3));
		    setTitle(n == 1 ? ONE_LINE : TWO_LINES);
	    	return;
	    }

	    tanAngle = Math.tan(angle);
	    n = disc+1;
	    setNumVertices(n);
	    setNumPolygons(n);
	
	    vertexIndex=0;
	    polygonIndex=0;
	    lastVertexIndex = -1;
	    badStart = -1;
	    for (i = 0; i <= disc; i++) {
	    	double time = i*Math.PI*2.0/disc;
	    	x = 10*Math.cos(time);
	    	y = 10*Math.sin(time);
	    	// The plane z = tan(angle)·(y − height) gives each point of the radius-10 circle one
	    	// z, so the section is always a closed loop; sample 100 repeats sample 0.
	    	z = tanAngle*y - height*tanAngle;
	    	setVertex(i, x, y, z);
	    	if (i > 0) setPolygon(i, new PiVector(i-1, i));
	    }

	    showPolygonLabels(false);        

 	   if (Math.abs(angle) < 0.01) {
		   setTitle(CIRCLE);
  	   } else setTitle(ELLIPSE);
	}

	/**
	 * Calculates the sphere
	 */
	protected synchronized void computeSphere() {
		int i;
		double x,y, z;
		int n;
		double time;
		double sa, ca, radius;
		showVertices(false);

	   	MIN = -20.0;
	   	RANGE = 40.0; 
	    disc = 100;
	    
	    x = y = z= 0;
	    sa = Math.sin(angle);
	    ca = Math.cos(angle);
	    // The plane lies |height·cos(angle)| from the centre, so height 8, angle 0 gives radius 6,
	    // and a distance above 10 makes the radius NaN.
	    radius = Math.sqrt(100 - Math.pow(height*Math.cos(angle), 2));

	    // Near tangency the section is drawn as a single point; a NaN radius fails this test and is
	    // caught by the next.
	    if (Math.abs(radius) < 0.1) {
	    	showVertices(true);
	    	setNumVertices(1);
	    	setNumPolygons(0);
	    	setTitle(POINT);
	    	setVertex(0, 0, -height*ca*sa, height*ca*ca);
	    	return;
	    }
	    
	    if (Double.isNaN(radius)) {
	    	setNumVertices(0);
	    	setNumPolygons(0);
	 	   	setTitle(EMPTY);
	    	return;
	    }

	    // The circle's centre sits |height·cos a| along the normal (0, −sin a, cos a); flipping
	    // both signs turns that normal to the plane's side.
	    if (height*ca < 0) {
	    	ca = -ca;
	    	sa = -sa;
	    }
	    
	    n = disc+1;
	    setNumVertices(n);
	    setNumPolygons(n);
	
	    for (i = 0; i <= disc; i++) {
	    	time = i*Math.PI*2.0/disc;
	    	x = 0 + radius*Math.cos(time);
	    	// The circle lies in the plane spanned by the x axis and (0, cos a, sin a), both
	    	// perpendicular to the normal.
	    	y = -Math.abs(height*ca)*sa + radius*Math.sin(time)*ca;
	    	z = Math.abs(height*ca)*ca + radius*Math.sin(time)*sa;
	    	setVertex(i, x, y, z);
	    	if (i > 0) setPolygon(i, new PiVector(i-1, i));
	    }

	    showPolygonLabels(false);        

   	   setTitle(CIRCLE);
	}

	
}
