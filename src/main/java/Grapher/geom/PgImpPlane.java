/*
 * Draws a finite square patch of the plane given by a linear equation in x, y and z. setEqn
 * rewrites "lhs=rhs" into one expression that equals zero, and computeImpPlane then recovers the
 * plane's normal and offset from four evaluations. It builds an orthonormal frame in the plane and
 * sets four vertices and one quad element. After setDomain, the patch is centred on the domain box
 * centre projected onto the plane. The half-size of the patch comes from the viewer camera, the
 * domain radius or a default.
 */
package Grapher.geom;

import Grapher.Viewer.PjViewer;
import Grapher.util.PuDomain;

import java.awt.Color;

import jv.function.PuFunction;
import jv.geom.PgElementSet;
import jv.project.PvCameraIf;
import jv.project.PvDisplayIf;
import jv.vecmath.PdVector;
import jv.vecmath.PuVectorGeom;

public class PgImpPlane extends PgElementSet {
 
  protected PdVector planePoint = null;
  protected PdVector planeNormal = null;
  protected PdVector planeBasis[];
  protected PuFunction m_func2;
  protected PuDomain domain = null;
  public boolean  m_showVertices = false;
  protected boolean  m_showEdges = true;
  protected Color  m_color = Color.cyan;
  protected PjViewer m_PjViewer = null;
  /**
   * Set by setDomain; moves the patch centre to the domain box centre projected onto the plane.
   */
  protected boolean centerOfDomain = false;

  public PgImpPlane(String Pname, Color c) {
        super(3);
        m_color = c;
        if(getClass()==PgImpPlane.class){
          init(Pname);
        } 
  } 

  public void init(String Pname)
  {   
      super.init();
      setName(Pname);
      m_func2 = new PuFunction(3,1);
      m_func2.setName("Functions");
      m_func2.setVariables(new String[]{"x","y","z"});
      m_func2.setExpressionName("Tom");
      m_func2.setExpression(0,"x+y");
      assureElementColors();
      showVertices(false);
      showSmoothElementColors(false);
      showElementColors(true);
      showElements(true);
      setGlobalElementColor(m_color);
      setTransparency(0.7);
      showTransparency(true);
      setEqn(Pname);
  } 
  /**
   * Takes effect only at the next computeImpPlane.
   */
  public void setShowEdges(boolean flag){
    m_showEdges = flag;
  }

  /**
   * computePlane also gives this colour to each vertex and to the element at the next recompute.
   */
  public void setEqColor(Color c){
      m_color = c;     
      setGlobalElementColor(m_color);
  } 
  public void setDomain(PuDomain d){
     domain = d;
     centerOfDomain = true;
  } 
  /**
   * Always returns true. The display flags set after computePlane replace those from init, for
   * example transparency 0.5 instead of 0.7.
   */
  public synchronized boolean computeImpPlane(){
    computePlane();
    assureElementColors();
    makeElementNormals();
    makeVertexNormals();
    showElements(true);
    showElementColors(true);
    showTransparency(true);
    setTransparency(0.5);
    showEdgeColors(true);
    showEdgeColorFromElements(true);
    setGlobalEdgeSize(3.0);
    showEdges(m_showEdges);
    showVertices(m_showVertices);
    showVertexLabels(m_showVertices);
    showElements(true);
    showVertexColors(true);
    return true;
  } 
  private void computePlane(){

    boolean mode3D = true;
    planePoint = new PdVector(0,0,0);
    planeNormal = new PdVector(0,0,0);

    planeBasis = new PdVector[2];
    // determine d in plane formula 0 = f(x) + d 
    double d = -1.*m_func2.eval(0, planePoint.m_data);
    
    // calculate normal to plane in the form
    // n = ( f(1,0,0) - f(0,0,0), f(0,1,0) - f(0,0,0), f(0,0,1) - f(0,0,0))
    for (int i=0; i<(mode3D ? 3 : 2); i++) {
        planePoint.setEntry(i, 1);
        planeNormal.setEntry(i, m_func2.eval(0, planePoint.m_data) + d);
        planePoint.setEntry(i, 0);
    }
    // For 2x+3y-6 the normal is (2,3,0) and d is 6. A constant expression gives a zero normal, so
    // the method stops and keeps the previous vertices.
    if (planeNormal.length() == 0) { 
        return;
    }

    // move point in plane which is nearest to the origin
    planePoint.copy(planeNormal);
    double level = 0;
    // The point n*d/|n|^2 satisfies n·p = d, so it lies on the plane when the expression is
    // affine: (2,3,0)*6/13 = (12/13, 18/13, 0), and 2*12/13 + 3*18/13 = 6.
    planePoint.multScalar( (d + level) / planeNormal.sqrLength());

    planeNormal.normalize();
    if(centerOfDomain){
      double[] center = new double[3]; 
      for(int i=0;i<3;i++)
        center[i] = (domain.getMin(i) + domain.getMax(i))/2.;
      PdVector cntr = new PdVector(center);
      if(cntr!= null){
        PuVectorGeom.projectPointToPlane(cntr, cntr, planePoint, planeNormal);
        planePoint = cntr;
      }
    }
    if (mode3D) {
        // Two unit vectors perpendicular to the normal and to each other span the plane.
        planeBasis[0] =  PdVector.normalToVectorNew(planeNormal);
    } else {
        planeBasis[0] = new PdVector(planeNormal.getEntry(1), -planeNormal.getEntry(0), 0);
    }
    planeBasis[0].normalize();
    planeBasis[1] = PdVector.crossNew(planeNormal, planeBasis[0]);
    planeBasis[1].normalize();

    // half size of the plane: camera distance, domain diameter or a default
    double r = 0.;
    // r starts at 0, so the camera distance is tried first, then twice the domain radius, then 20.
    if(r == 0. && m_PjViewer!=null){
      PvDisplayIf disp = m_PjViewer.getDisplay();
      PvCameraIf cam = disp.getCamera();
      r = cam.getDist();
    }
    if(r == 0. && domain!=null)
       r = 2. * domain.getRadius();
    if(r == 0.)
      r = 20.;
    PdVector[] corn = new PdVector[8];
    PdVector trans = null;

    trans = PdVector.copyNew(planeNormal);
    trans.multScalar(-1.5 * r);
    // The floor exponents give signs (+,+), (-,+), (-,-), (+,-) along the two basis vectors for i
    // = 0 to 3, so the corners go round a square of side 2r. Corners 4 to 7 repeat them shifted by
    // -1.5r along the normal, and only the first four become vertices.
    for (int i = 0; i < 8; i++) {
        PdVector p1 = PdVector.copyNew(planeBasis[0]);
        double dir = Math.pow(-1.0, Math.floor((i + 1) / 2));
        p1.multScalar(r * dir);
        PdVector p2 = PdVector.copyNew(planeBasis[1]);
        dir = Math.pow(-1.0, Math.floor(i / 2));
        p2.multScalar( r * dir);
        p1.add(p2);
        p1.add(planePoint);                 /* p1 += planepoint */
        if (i > 3) {
            p1.add(trans);
        }
        corn[i] = p1;
        if (i == 3 && mode3D) {
            r = 1.0 * r; 
        }
    }

    Color c = m_color;	
    setNumVertices(4);
    setNumElements(1);
    Color dark = Color.white;
    if(!mode3D)
      dark = c;

    for (int i = 0; i < 4; i++) {
      if(!mode3D)
        corn[i].setEntry(2,0);
      setVertex(i,corn[i]);  
      setVertexColor(i,c);  
    }
    setElement(0,0,1,2,3);
    setElementColor(0,c);  
  } 
  /**
   * Rewrites "lhs=rhs" as "lhs- (rhs)" and inserts "*" between a digit and a following letter, so
   * "2x+3y=6" becomes "2*x+3*y- (6)". An "=" at position 0 is left as it is.
   */
  public void setEqn(String func){
    int ind = func.indexOf("=");
    String out = func;
    if(ind > 0)
       out =  func.substring(0,ind) + "- (" + func.substring(ind+1) + ")";
    // insert explicit multiplication between a digit and a following letter
    for(int j=1; j < out.length(); j++){
      if(Character.isDigit(out.charAt(j-1)) && 
         Character.isLetter(out.charAt(j)) ) 
        out = out.substring(0,j) + "*" + out.substring(j,out.length());
    }
    m_func2.setExpression(0,out);
    computeImpPlane();
    update(this);
  }
}
