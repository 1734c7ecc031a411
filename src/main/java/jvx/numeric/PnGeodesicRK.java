package jvx.numeric;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.vecmath.PdBary;
import jv.vecmath.PdBaryDir;

import jvx.geom.PgPolygonOnElementSet;
import jvx.geom.PwBary;

/**
 * Numerical integration of the geodesic curve equation on a mesh using a Runge-Kutta method.
 * 
 */
public abstract class PnGeodesicRK extends PsObject {
  /** The geometry where the geodesic lives. */
  protected PgElementSet m_geom = null;
  
  /** Can be set to invert the direction of the field. */
  protected boolean m_bInvert = false;
  
  /** Decides if RK4 or Euler will be used. */
  protected boolean m_bFirstOrder = false;
  
  /** This indicates to some internal procedure that the geometry has changed,
   *and, thus, the caches must be updated.*/
  protected boolean m_bGeometryChanged = false; 
  
  /** Class for the exact integration. */
  protected PnStraightestGeodesic m_exp;
  
  /** Geodesic segment computed in the current step. */
  private PgPolygonOnElementSet m_geod;
  
  /** Current position on the geodesic in barycentric coordinates. */
  private PdBary m_pos;
  
  /** Current tangent vector in barycentric representation. */
  protected PdBaryDir m_dir;

  public void setInvertDirection(boolean bInvert) {
    m_bInvert = bInvert;
  }
  
  public boolean getInvertDirection() {
    return m_bInvert;
  }
  
  /** This is where we store the complete geodesic curve, incl. repeats */
  private PgPolygonOnElementSet m_outpoly;
  
  /** The current image element (i.e. the domain element of the last computed coordinates). */
  private int m_elem;
  
  /**
   * Step size for one flow step; set in prepareSolve and used by nextStep.
   */
  protected double m_h;

  /** Length of the direction of the last step. */
  protected double m_lastLength = 0.0;

  public PnGeodesicRK(PgElementSet geom) {
	  setGeometry(geom);
	  this.m_pos         = new PdBary(3);
	  this.m_dir         = new PdBaryDir(3);
  }
  
  public void setGeometry(PgElementSet geom) {
    this.m_geom = geom;
    m_bGeometryChanged = true;
    m_geod = new PgPolygonOnElementSet(m_geom);
    m_exp  = new PnStraightestGeodesic(m_geom, true);
  }
  
  /**
   * @param firstOrder boolean
   */
  public void setFirstOrder(boolean firstOrder) {
    m_bFirstOrder = firstOrder;
  }
  
  public void setFourthOrder(boolean bFourthOrder) {
	  m_bFirstOrder = !bFourthOrder;
  }
  
  /**
   * Subclasses write the field direction at position p in element elem into v.
   */
  public abstract void eval(int elem, PdBary p, PdBaryDir v);
  
  /**
   * Evaluate ODE at the given position and return a new direction.
   * 
   * @param elem int
   * @param p PdBary
   * @return PdBaryDir
   */
  public PdBaryDir eval(int elem, PdBary p) {
	  PdBaryDir v = new PdBaryDir(3);
    eval(elem, p, v);   
    return v;
  }

public void solve(PgPolygonOnElementSet poly, int elem, PdBary start, double l, int steps) {
	// Prepare for the computation.
    if (!prepareSolve(poly, elem, start, l)) return;
    
	while (steps-->0 && nextStep());
}
  
  public void solve(PdBary start, double l, int n, PdBary end) {	  
     // Zero or negative step counts leave end untouched.
     if (n<=0) return;
	  
     computeDirection(start, m_dir, l);
	  
	  // Compute exact geodesic for the first step.
	  if (m_exp.eval(start, m_dir, end, m_dir) != 1) return; 

	  // End loop after n steps, continuing from the last end position.
	  while (--n > 0 ) {
		  computeDirection(end, m_dir, l);
		  if (m_exp.eval(end, m_dir, end, m_dir) != 1) return;
	  }
  }
  
  public void solve(PdBary start, double l, PdBary end) {
	   computeDirection(start, m_dir, l);
	   m_exp.eval(start, m_dir, end);
  }
  
  public boolean nextStep() {
	 // Inits: position = start of the path, direction = update of
	 // the tangent vector from last step
		  
	int oldSize = m_outpoly.getNumVertices();
	
    // Initial barycentric coordinates (end of the last flow step).
	m_pos = m_geod.swap(m_outpoly, 0, oldSize-1, 1);
	
	computeDirection( m_pos, m_dir, m_h);
	 	
	// Compute exact geodesic for the first step.
	int status = m_exp.eval(m_pos, m_dir, m_geod, m_dir);
		
	int newSize = m_geod.getNumVertices();
		
	// The last old vertex equals the first new vertex, so it is counted once.
	m_outpoly.setNumVertices(oldSize - 1 + newSize);
	
	m_pos = m_outpoly.swap(m_geod, oldSize - 1, 0, newSize);
    
    m_elem = m_pos.m_elementInd;
	
	// compute norm in m_pos.m_elementInd (the direction refers to the new
	  // element)
	m_lastLength = PwBary.norm(m_geom, m_elem, m_dir,
	                       m_bGeometryChanged);
	  
	// Caches are refreshed once per geometry change; later norm calls may reuse them.
	m_bGeometryChanged = false;
	 
	// Integration stops if the segment is empty, the exact step did not return status 1, or the
	// direction has almost vanished.
	if (newSize <= 1 || status != 1 || m_lastLength <= 1e-10)	return false;
		
	return true;	
}
  
  public boolean prepareSolve(PgPolygonOnElementSet poly, int elem, PdBary start, double h) {
  	  if (poly == null) {
  		PsDebug.warning("Missing output polygon.");
  		return false;
  	  }
  	  if (start == null) {
  		PsDebug.warning("Missing initial coordinates.");
  		return false;
  	  }
  	  if (m_geom == null) {
  		PsDebug.warning("Missing geometry.");
  		return false;
  	  }
  	  if (elem < 0 || elem >= m_geom.getNumElements()) {
  		PsDebug.warning("Invalid initial element.");
  	    return false;
  	  } 
  	  m_elem      = elem;
      m_outpoly   = poly;
      m_outpoly.setNumVertices(1); 
      m_outpoly.setVertexBary(0, elem, start);
      // Growing then shrinking reserves capacity while keeping one vertex, presumably avoiding
      // reallocations during stepping.
      m_outpoly.setNumVertices(100);
      m_outpoly.setNumVertices(1);
      m_geod.setNumVertices(1); 
      m_geod.setNumVertices(100);
      m_geod.setNumVertices(1);
  	  m_h = h;

  	  // A zero start direction means nothing carries over from a previous solve.
  	  m_dir.setZero();
  	  
  	  return true;
    }

  public double getStepLength() {
      return m_lastLength;
    }
  
  private PdBaryDir k_i    = new PdBaryDir(3);
  private PdBary     inner = new PdBary(3);
  private PdBaryDir transformedDir = new PdBaryDir(3);
  private PdBaryDir value  = new PdBaryDir(3);
  /**
   * Classic RK4: stages 2 and 3 use half steps, stage 4 a full step; weights 1/6, 2/6, 2/6, 1/6
   * sum to one.
   */
  static final double stageCoef[] = {1., 0.5, 0.5, 1.};
  static final double stageWeight[] = {1./6., 2./6., 2./6., 1./6.};

private void computeDirection(PdBary barycentric, PdBaryDir direction, double h) {
	  int i;
	  double norm, valnorm;
	  if (m_bFirstOrder) {
		  eval(barycentric.m_elementInd, barycentric, direction);
		  direction.multScalar(h);
	  }
	  else {
	  // First step of RK4
	  eval(barycentric.m_elementInd, barycentric, k_i);
	  direction.multScalar(k_i, h*stageWeight[0]);
	  norm = PwBary.norm(m_geom, barycentric.m_elementInd, k_i, m_bGeometryChanged);
	  m_bGeometryChanged = false;
	  
	  // Second to fourth steps.
	  for (i=1;i<4;++i) {
		  // A near-zero previous stage cannot be moved along a geodesic, so the field is sampled
		  // again at the start point.
		  if (norm < 1.e-10) {
			  eval(barycentric.m_elementInd, barycentric, k_i);
			  norm = PwBary.norm(m_geom, barycentric.m_elementInd, k_i, m_bGeometryChanged);
			  direction.blendBase(direction, h*stageWeight[i], k_i);
			  continue;
		  }
		  transformedDir.multScalar(k_i, h*stageCoef[i]);
		  m_exp.eval(barycentric, transformedDir, inner, transformedDir);
		  // Inside the same element the stage value can be added directly; otherwise it must be
		  // carried back to the start element.
		  if (inner.m_elementInd == barycentric.m_elementInd) {
			  eval(inner.m_elementInd, inner, k_i);
			  norm = PwBary.norm(m_geom, inner.m_elementInd, k_i, m_bGeometryChanged);
		  }
		  else {
			  // evaluate the ODE
			  eval(inner.m_elementInd, inner, value);
			  valnorm = PwBary.norm(m_geom, inner.m_elementInd, value, m_bGeometryChanged);
			  if (valnorm > 1.e-10) {
				  // parallel transport the evaluated value using the exact representation
				  double angle = PwBary.getOrientedAngle(m_geom, inner.m_elementInd,
					                                     transformedDir, value,  
						                                 m_bGeometryChanged);
				  // An angle of negative infinity marks a failed angle computation; then the stage
				  // keeps its old orientation.
				  if (angle != Double.NEGATIVE_INFINITY) {
					  PwBary.rotateInElement(m_geom, barycentric.m_elementInd, 
						                     k_i, angle, k_i, 
						                     m_bGeometryChanged);
				  }
				  // Keeps the rotated direction but gives it the length of the newly evaluated
				  // value; norm is above 1e-10 here.
				  double factor = valnorm/norm;
				  k_i.multScalar(factor);
				  norm  = valnorm;
			  }
			  else {
				  k_i.setZero();
				  norm  = 0.;
			  }
		  }
		  direction.blendBase(direction, h*stageWeight[i], k_i);
	  }
	  } // of 4th order
}
}
