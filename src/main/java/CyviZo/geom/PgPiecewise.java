package CyviZo.geom;

import jv.function.PuFunction;
import jv.geom.PgPolygonSet;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Up to five functions, each drawn on its own interval with open or closed endpoint markers.
 */
public class PgPiecewise extends PgPolygonSet {
	static final double DOM_LT = 0.0;			//endpoint type of each domain
	static final double DOM_LTE = 1.0;
	protected PuFunction  m_func2;
	protected int numFuncs = 5;
	/**
	 * Each row holds {left bound, left endpoint type, right endpoint type, right bound}, with the
	 * endpoint types being DOM_LT or DOM_LTE. The default for every row is -3 < x <= 3.
	 */
	protected double[][] m_doms;
	protected int m_discr = 50;
	protected boolean		m_bHasVf = false;	// true for vector valued function.

/**
* Constructor allocates an empty graph with a given name.
*/
public PgPiecewise(String PName) {
	super(2); //must init as 2D polygon
	// subclasses perform their own initialization
	if (this.getClass() != PgPiecewise.class)
	  return;
	  
	init(PName);
}
/**
* Initiate a graph.
*/
public void init(String PName) {
	super.init();
	 	 
	setName(PName);
   
	// create default list of defining functions
	m_func2 = new PuFunction(1,5);	    
	m_func2.setName("Functions");
	m_func2.setVariables(new String[]{"x"});
	m_func2.setExpressionNames(new String[]{"f","g","h","j","k"});
	m_func2.setExpressions(new String[]{"x","x+1","x+2","x+3","x+4"});	
	m_func2.setParent(this);
  
	// create domain of function
	
	m_doms = new double[5][4];
	for (int i=0; i<5; i++) {
		m_doms[i][0] = -3.0;
		m_doms[i][1] = DOM_LT;
		m_doms[i][2] = DOM_LTE;
		m_doms[i][3] = 3.0;
	}
	
}
public void start() {
}
public boolean update(Object event) {
  if (event == this) {
    computeGraph(); 
    return super.update(this);
  }
  else if (event == m_doms) {
	// m_doms is a plain array, so this branch matches only when that exact array object is passed
	// as the event.
	update(this); 
	return true;
  }
  else if (event == m_func2) {
	update(this); 
	return true;  
  }
  else {
	return super.update(event);
  }
}
/**
 * Compute the pieces of the graph and mark their endpoints.
 */
public void computeGraph() {
 
  	// get discretization for x in the appropriate ranges.
 
	double x, y;
   
	// set arrays and enable/disable data.
	showVertices(false);
	// Three polygon slots per function. Slot j holds the curve, slot j+numFuncs the left endpoint
	// marker and slot j+2*numFuncs the right endpoint marker.
	setNumPolygons(numFuncs*3);
	setNumVertices(0);
	showPolygonSizes(true);
	assurePolygonSizes();
	
	int verts[], circleverts[];
	double t, pi=java.lang.Math.PI;
	
	for (int j=0; j<numFuncs; j++) {
	   // Vertices are appended with addVertex to the list emptied above, so each recompute
	   // replaces the old vertices.
	   verts = new int[m_discr];
	   x = m_doms[j][0];
	   // The interval is split into m_discr-1 steps. For the default -3 to 3 with 50 samples, that
	   // is a step of 6/49.
	   double deltaX = (m_doms[j][3] - x) / (m_discr - 1.0);		
	  	// set the vertices and update the enables.
	   for (int i=0; i<m_discr; i++) {
      	  y = m_func2.eval(j, x);
		  verts[i] = addVertex( new PdVector(x,y) );
		  x+=deltaX;
	   }
	   setPolygonSize(j, 1.0);
	   setPolygon(j, new PiVector(verts) );
	   
	   // open endpoints get a small circle, closed ones a thick point
	   circleverts = new int[10];
	   if (m_doms[j][1] == DOM_LT) {
		x = getVertex(verts[0]).getEntry(0);
		y = getVertex(verts[0]).getEntry(1);
	     for (int i=0; i<10; i++) {
	       // t = i·π/4.5 takes 10 points from 0 to 2π·9/10 around a circle of radius 0.1, and the
	       // polygon is not explicitly closed.
	       t = i * pi/4.5;
		   circleverts[i] = addVertex(new PdVector(x + .1*java.lang.Math.cos(t), y + .1*java.lang.Math.sin(t)));
		 }
		 setPolygonSize(j + numFuncs, 1.0);
		 setPolygon(j + numFuncs, new PiVector(circleverts));
	   } else {
		 setPolygonSize(j+numFuncs, 4.0);
		 // A closed endpoint is drawn as a degenerate two-index polygon on the end vertex, made
		 // visible by the larger size of 4.
		 setPolygon(j + numFuncs, verts[0], verts[0]);
	   }
	   
	   
	   if (m_doms[j][2] == DOM_LT) {
		x = getVertex(verts[m_discr-1]).getEntry(0);
		y = getVertex(verts[m_discr-1]).getEntry(1);
	     for (int i=0; i<10; i++) {
	       t = i * pi/4.5;
		   circleverts[i] = addVertex(new PdVector(x + .1*java.lang.Math.cos(t), y + .1*java.lang.Math.sin(t)));
		 }
		 setPolygonSize(j + 2*numFuncs, 1.0);
		 setPolygon(j+2*numFuncs, new PiVector(circleverts));
	   } else {
		 setPolygonSize(j+2*numFuncs, 4.0);
		 setPolygon(j + 2*numFuncs, verts[m_discr-1], verts[m_discr-1]);
	   }
   }
}
}
