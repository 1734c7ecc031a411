package CyviZo.geom;

import CyviZo.util.PuDomain;

import java.awt.Color;

import jv.function.PuFunction;
import jv.geom.PgPolygon;

/**
 * A one-variable graph y = f(x), sampled at evenly spaced x values across the domain and drawn as
 * an open 2D polygon.
 */
public class PgGraph extends PgPolygon {
	
	protected PuFunction  m_func2;
	protected PuDomain     m_domain;
	protected boolean		m_bHasVf = false;	// true for vector valued function.
	protected boolean		m_bUseGlobalDomain = false;
	protected double[]		globaldomain;
/**
* Constructor allocates an empty graph with a given name.
*/
public PgGraph(String PName) {
	// Runs before the subclass check, so every subclass also gets a 2D polygon base.
	super(2); //must init as 2D polygon
	// subclasses perform their own initialization
	if (this.getClass() != PgGraph.class)
	  return;
	  
	init(PName);
}
/**
* Initiate a graph.
*/
public void init(String PName) {
	super.init();
	 	 
	setName(PName);
	setGlobalEdgeColor(Color.black);
   
	// create default list of defining functions
	m_func2 = new PuFunction(1,1);	    
	m_func2.setName("Functions");
	m_func2.setVariables(new String[]{"x"});
	m_func2.setExpressionNames(new String[]{"y"});
	m_func2.setExpressions(new String[]{"x^2"});	
	m_func2.setParent(this);
  
	// create domain of function
	m_domain = new PuDomain();
	m_domain.setVars(new String[] {"x"});
	m_domain.setDefDiscr(new int[] {50});	
	m_domain.init();
	m_domain.setParent(this);
	// function is computed and plot is updated.
	
	showVertices(false);
	setGlobalEdgeSize(2.0);
	// The function and domain must both exist before this call, since computeGraph reads both of
	// them.
	computeGraph();
}
public void start() {
}
public boolean update(Object event) {
  if (event == this) {
    computeGraph(); 
    return super.update(this);
  } else if (event == m_domain) {
	update(this); 
	return true;
  } else if (event == m_func2) {
	update(this); 
	return true;  
  }	else {
	return super.update(event);
  }
}
/**
 * Compute the vertices of the graph.
 */
public void computeGraph() {
 
  	int xlines, numVertices;
  	// get discretization for x in the appropriate range.
 
  	xlines = m_domain.getDiscr(0);
   
	double deltaX;
	double x = m_domain.getMin(0);
	// With the default discretization of 50 there are 49 steps, so both endpoints are sampled. A
	// discretization of 1 divides by zero here, which yields an infinite or NaN step that is never
	// used because of the return below.
	deltaX = (m_domain.getMax(0) - x) / (xlines - 1.0);
	
  	int ind = 0;
	double y;
   
	// abort if incorrect discretization data.
	numVertices = xlines;
	// With a single sample there is no segment to draw, so the previous vertices are kept.
	if (numVertices == 1) {
	  return;
	}
	
	// set arrays and enable/disable data.
	setNumVertices(numVertices);
		  
	// set the vertices and update the enables.
	for (int i=0; i<xlines; i++) {
	   y = m_func2.eval(x);
		setVertex(ind, x, y);
		ind+=1;
		// x is advanced by repeated addition, so the last sample can drift slightly from the
		// domain maximum.
		x+=deltaX;
	}
   
}
/**
 * Set domain of function.
 * @param domain double[2] domain in one parameter direction.
 */
public void setDomain(double domain[]) {
	// This stores the domain only while the global domain is in use. Otherwise it is kept in
	// globaldomain until the checkbox turns global use on.
	if (m_bUseGlobalDomain) {
	  m_domain.setVals(domain);
	  update(this);
	}
	else {
	  globaldomain = domain;
	}
}
}
