package CyviZo.geom;

import CyviZo.util.PuDomain;

import java.awt.Color;

import jv.function.PuFunction;
import jv.geom.PgPolygon;
import jv.number.PdColor;

/**
 * A parametric curve (x(t), y(t)) with vertex colours whose hue moves along the parameter. By
 * default it is a circle of radius 5 over the range 0 to 2π.
 */
public class PgPCurve extends PgPolygon {
	
	protected PuFunction  m_func2;
	protected PuDomain     m_domain;
	protected boolean		m_bHasVf = false;	// true for vector valued function.

/**
* Constructor allocates an empty curve with a given name.
*/
public PgPCurve(String PName) {
	// Runs before the subclass check, so subclasses are 2D as well.
	super(2); //must init as 2D polygon
	// subclasses perform their own initialization
	if (this.getClass() != PgPCurve.class)
	  return;
	  
	init(PName);
}
/**
* Initiate a curve.
*/
public void init(String PName) {
	super.init();
	 	 
	setName(PName);
	setGlobalEdgeColor(Color.black);
   
	// create default list of defining functions
	m_func2 = new PuFunction(1,2);	    
	m_func2.setName("Functions");
	m_func2.setVariables(new String[]{"t"});
	m_func2.setExpressionNames(new String[]{"x","y"});
	m_func2.setExpressions(new String[]{"5*cos(t)","5*sin(t)"});	
	m_func2.setParent(this);
  
	// create domain of function
	m_domain = new PuDomain();
	m_domain.setVars(new String[] {"t"});
	m_domain.setDefVals(new double[] {0.0, 2.0*Math.PI});
	m_domain.setDefDiscr(new int[] {50});	
	m_domain.init();
	m_domain.setParent(this);
	// function is computed and plot is updated.
	
	showVertices(false);
	setGlobalEdgeSize(2.0);
	computeCurve();
}
public void start() {
}
public boolean update(Object event) {
  if (event == this) {
    computeCurve(); 
    return super.update(this);
 }
  else if (event == m_domain) {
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
 * Compute the vertices of the curve, colored along the parameter.
 */
public void computeCurve() {
 
  	int numVertices;
  	
	numVertices =  m_domain.getDiscr(0);

  	// get discretization for t in the appropriate range.
 
	double u;
   
	// set arrays and enable/disable data.
	setNumVertices(numVertices);
   
	u = m_domain.getMin(0);
	// With 50 samples over 0 to 2π the step is 2π/49, so the first and last samples coincide and
	// the default circle closes.
	double deltaU = (m_domain.getMax(0) - u) / (numVertices - 1.0);
		  
	// set the vertices and update the enables.
	double x,y;
	int j,dist;
	
    for (j=0; j<numVertices; j++, u+=deltaU)
    {
      	x = m_func2.eval(0, u);
		y = m_func2.eval(1, u);
		setVertex(j, x, y);
		// Integer arithmetic maps the index onto hue 0 to 255. For example, j=49 of 50 gives 255
		// and j=24 gives 124. A discretization of 1 divides by zero and throws
		// ArithmeticException.
		dist = (255)*j/(numVertices-1);
		setVertexColor(j, PdColor.hsv2rgb(dist,255,255));
	}
	// Edge colours are derived from the vertex colours, so this must run after every vertex colour
	// has been set.
	makeEdgeFromVertexColors();
}
}
