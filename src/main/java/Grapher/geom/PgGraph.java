/*
 * Samples a two-variable expression z = f(x,y) over a rectangular grid taken from its domain and
 * stores the samples as a quadrilateral mesh. When the domain asks for contours, it also adds one
 * polygon set per level to the viewer's display, traced by marching squares. init makes this set
 * the parent of the function, domain and parameter objects, so their changes arrive in update,
 * which recomputes the surface. computeSurf reads the viewer's time into the "time" parameter, and
 * computeLevelCurve reads the viewer's display. setParent must therefore hand in the viewer before
 * any surface is computed.
 */
package Grapher.geom;

import Grapher.Viewer.PjViewer;
import Grapher.util.PuDomain;
import Grapher.util.PuParams;

import java.awt.Color;

import jv.function.PuFunction;
import jv.geom.PgElementSet;
import jv.geom.PgPolygon;
import jv.geom.PgPolygonSet;
import jv.number.PuDouble;
import jv.object.PsUpdateIf;
import jv.project.PgGeometryIf;
import jv.project.PvDisplayIf;
import jv.vecmath.PdVector;

import static java.lang.Math.abs;
import static java.lang.Math.max;

public class PgGraph extends PgElementSet
{   
    /**
     * Function of x and y with one output. Its first expression is the height that both
     * computeSurf and computeLevelCurve evaluate, and it also carries the "time" parameter.
     */
    protected PuFunction m_func2;
    /**
     * Supplies the x and y ranges, grid counts, slice flags and display options (edges,
     * transparency, contours, colouring), all read again at every recompute.
     */
    protected PuDomain m_domain;
    protected PuParams m_params;

    protected boolean m_bHasVf = false;
    /**
     * Set by update when the expression text contains "time". While it is set, each self-update
     * recomputes the surface so that the viewer's clock animates it.
     */
    protected boolean m_doanim = false;
    /**
     * Viewer given through setParent. It supplies the animation time and the display that contour
     * sets are added to and removed from.
     */
    protected PjViewer m_PjViewer;
    public PgGraph(String PName)
    {
        // Only an exact PgGraph runs init here, so a subclass is left to call init itself.
        if(getClass()==PgGraph.class){
          init(PName);
        } 
    }

    public void init(String PName)
    {   super.init();
        setName(PName);
        setGlobalEdgeColor(Color.gray);
        showSmoothElementColors(true);
        m_func2 = new PuFunction(2,1);
        m_func2.setName("Functions");
        m_func2.setVariables(new String[]{"x","y"});
        // A name such as "z =x*y" is split at the first "=". The text before it, minus the one
        // character just before "=", becomes the expression name ("z"), and the rest becomes the
        // expression ("x*y"). Without "=" the surface defaults to z = x^2+y^2.
        int i = PName.indexOf("=");
        if(i >= 0)
        {
            m_func2.setExpressionName(PName.substring(0,i-1));
            m_func2.setExpression(PName.substring(i+1));
        }
        else
        {
            m_func2.setExpressionNames(new String[]{ "z" });
            m_func2.setExpressions(new String[]{ "x^2+y^2" });
        }
        // Starts at 1 and is overwritten with the viewer's time at each computeSurf.
        m_func2.addParameter("time",1.);//for animation
        m_func2.setParent(this);

        m_domain = new PuDomain();
        m_domain.setVars(new String[]{"x","y","z"});
        m_domain.setAllowSlices(true);
        m_domain.init();
        m_domain.setParent(this);

        m_params = new PuParams();
        // Three unnamed parameter slots by default; setParameters can replace them with named
        // ones.
        m_params.init(3);
        m_params.registerWith(m_func2);
        m_params.setParent(this);

        assureElementColors();
        showElementColors(true);
        showSmoothElementColors(true);
        showVertices(false);
    }

    public void start()
    {
    }
    /**
     * Takes the viewer as parent (any other type fails the cast) and computes the first surface,
     * which needs the viewer for its time and display.
     */
    public void setParent(PsUpdateIf parent)
    {
       m_PjViewer = (PjViewer)parent;
       computeSurf();
    } 

    
    /**
     * A null array keeps the current parameters. Otherwise the list is rebuilt with one entry per
     * name and attached to the function again.
     */
    public void setParameters(String[] params)
    {
        if(params != null)
        {
          m_params.init(params.length,params);
          m_params.registerWith(m_func2);
        }
    }
 
    public void setParameter(String p, double d)
    {
        m_func2.setParameter(p,d);
    }
    /**
     * Returns NaN when the function has no parameter of that name, so a missing parameter can be
     * told apart from a real value.
     */
    public double getParameter(String p)
    {
        PuDouble parm = m_func2.getParameter(p);
        if(parm!=null)
          return parm.getValue();
        return Double.NaN;
    }
    /**
     * Dispatches on the sender. A self-update recomputes only while animating, a domain change
     * always recomputes, and a function change first re-decides animation from the expression
     * text. Every path passes this set, not the original event, to the superclass.
     */
    public boolean update(Object event){
      if (event == this) {
        if(m_doanim)
          computeSurf();
        super.update(this);
        return true;
      }
      if (event == m_domain) {
        computeSurf();
        return super.update(this);
      }
      if (event == m_func2) {
        // A plain text search, so any name containing "time" also turns animation on.
        if( (m_func2.getExpression(0).indexOf("time") )>-1)
          m_doanim = true;
        else
          m_doanim = false;
        computeSurf();
        return super.update(this);
      }
      return super.update(this);
    }
    public synchronized void computeSurf(){
       if(m_PjViewer!=null)
         m_func2.setParameter(("time"),m_PjViewer.getTime());

       double umin = m_domain.getMin(0);
       double vmin = m_domain.getMin(1);

       double u = umin;
       double v = vmin;

       int ulines;
       double deltaU;
       if (m_domain.isSliced(0)) {
           ulines = 2;
           deltaU = 0.1;
       } else {
           ulines = m_domain.getDiscr(0);
           deltaU = (m_domain.getMax(0) - u) / (ulines - 1.);
       }
       int vlines;
       double deltaV;
       if (m_domain.isSliced(1)) {
           vlines = 2;
           deltaV = 0.1;
       } else {
           vlines = m_domain.getDiscr(1);
           deltaV = (m_domain.getMax(1) - v) / (vlines - 1.);
       }
       
       int numVertices = ulines*vlines;
       // A 1 by 1 grid has no cell to mesh, so the previous mesh is kept.
       if (numVertices == 1) {
            return;
       }
       setNumVertices(numVertices);

       // Vertex index i*vlines + j holds the point at the i-th x step and the j-th y step, which
       // is the layout makeQuadrConn is given below.
       int ind = 0;
       double[] zv = new double[1];
       for (int i=0; i<ulines; i++) {
          for (int j=0; j<vlines; j++) {
	    // The grid coordinates are the x and y of the vertex directly; only the height comes from
	    // the function.
	    double[] inp = {u,v};
            double x = u;
            double y = v;                 
        
            // A point where evaluation fails keeps its slot without a new value, so the mesh
            // connectivity still lines up with the grid.
            if(m_func2.eval(zv, inp) )
               setVertex(ind,x,y,zv[0]);
            ind++;
            v += deltaV;
          }
          // Resets y after each column so the next x step starts again at the first row.
          v = vmin;
          u += deltaU;
       }

       // Normals and level curves must follow the new vertices, and the level curves take their z
       // range from the bounds of this mesh.
       makeQuadrConn(ulines, vlines);
       makeElementNormals();
       makeVertexNormals();
       computeLevelCurve();
       // Edges are hidden whenever contours or transparency are on, even if the domain asks for
       // them.
       showEdges(m_domain.isShowEdges() && !m_domain.isContoured() 
                                        && !m_domain.isTransparent());
       showTransparency(m_domain.isTransparent());
       
       // Contour mode forces height-hue colouring. Colour modes other than 0 and 1 leave the
       // element colours as they were.
       int colorby = m_domain.getColorBy();
       if(m_domain.isContoured())
          colorby = 1;                              
       if(colorby == 0)
          makeElementColorsFromXYZ();
       else if(colorby == 1)
          makeElementColorsFromZHue();
    }

     
    /**
     * First removes every display geometry whose name begins with "Contour", which includes those
     * left by the previous run. Then, if contours are enabled, it builds one polygon set per level
     * by marching squares over the domain grid and adds each non-empty set to the display.
     */
    public void computeLevelCurve(){
 
      PvDisplayIf d = m_PjViewer.getDisplay();
      int ng = d.getNumGeometries();  
      if(d.getNumGeometries()>0){
        PgGeometryIf[] g = new PgGeometryIf[ng];
        g = d.getGeometries();
        for(int k=0; k<ng; k++){
          if( (g[k].getName()).startsWith("Contour"))
            d.removeGeometry(g[k]);
        }
      }
      if(!m_domain.isContoured()) 
       return;
      double xMin, xMax, yMin, yMax, zMin, zMax, tolerance;
      xMin = m_domain.getMin(0);
      xMax = m_domain.getMax(0);
      yMin = m_domain.getMin(1);
      yMax = m_domain.getMax(1);
      tolerance = .05;
      // The cell grid uses the domain's counts even when a direction is sliced, and corner heights
      // are evaluated afresh rather than read from the mesh.
      int nx = m_domain.getDiscr(0);
      int ny = m_domain.getDiscr(1);
      int nc = 10;  // sets number of contours
      
      double xStp = (xMax-xMin)/(nx-1), yStp = (yMax-yMin)/(ny-1);
      double[] p = new double[2];
      double n_x = 0., n_y = 0., s_x = 0., s_y = 0., w_x = 0., w_y = 0., 
          e_x = 0., e_y = 0., z11 = 0., z12 = 0., z21 = 0., z22 = 0.;
      PgPolygonSet levelCurve;
      // The level range is the z extent of the current mesh, so computeSurf must set the vertices
      // before this runs.
      PdVector[] bBox = getBounds();
      zMin = bBox[0].getEntry(2);
      zMax = bBox[1].getEntry(2);
      double cVal, x1, x2, y1, y2;
      String name = m_func2.getName();
      // Steps by a tenth of the range: zMin 0 and zMax 8 give levels 0, 0.8, and so on up to 8,
      // eleven in all, though rounding may drop the last. A flat surface jumps to infinity after
      // one pass, which ends the loop.
      for(cVal = zMin;cVal<=zMax;cVal = (zMax>zMin) ? cVal + (zMax-zMin)/nc : Double.POSITIVE_INFINITY){
        
        levelCurve = new PgPolygonSet();
        levelCurve.showVertices(false);
        // The "Contour" prefix lets the next call find and remove this set.
        levelCurve.setName("Contour"+cVal+name);
        
        // Marching Squares algorithm
        for(int i=0;i<nx-1;i++){
          for(int j=0;j<ny-1;j++){
            double[] a = new double[2];
            // Corner 11 is (x1,y1) bottom-left, 12 is (x1,y2) top-left, 21 is (x2,y1) bottom-right
            // and 22 is (x2,y2) top-right. n and s are the top and bottom edges, w and e the left
            // and right ones.
            x1 = xMin + i*xStp;
            x2 = xMin + (i+1)*xStp;
            y1 = yMin + j*yStp;
            y2 = yMin + (j+1)*yStp;
            
            // z-values of vertices of square
            p[0] = x1; p[1] = y1;
            z11 = m_func2.eval(0,p);
            p[0] = x1; p[1] = y2;
            z12 = m_func2.eval(0,p);
            p[0] = x2; p[1] = y1;
            z21 = m_func2.eval(0,p);
            p[0] = x2; p[1] = y2;
            z22 = m_func2.eval(0,p);
            
            //determines which if any sides cVal intercepts
            int n, s, w, e;
            // An edge counts as crossed unless both end heights lie strictly on the same side of
            // cVal, so an end exactly at cVal counts. The point is linearly interpolated: x1 0, x2
            // 1, z12 0, z22 2 and cVal 1 give n_x = 1 + (-1/-2)*(1-2) = 0.5.
            if((z12-cVal)*(z22-cVal)>0)
              n = 0;
            else{ 
              n = 1;
              n_y = y2;
              n_x = x2 + ((x1-x2)/(z12-z22))*(cVal-z22);
            }
            
            if((z11-cVal)*(z21-cVal)>0)
              s = 0;
            else{  
              s = 1;
              s_y = y1;
              s_x = x2 + ((x1-x2)/(z11-z21))*(cVal-z21);
            }
            
            if((z11-cVal)*(z12-cVal)>0)
              w = 0;
            else{
              w = 1;
              w_x = x1;
              w_y = y2 + ((y1-y2)/(z11-z12))*(cVal-z12);
            }
             
            if((z21-cVal)*(z22-cVal)>0)
              e = 0;
            else{ 
              e = 1;
              e_x = x2;
              e_y = y2 + ((y1-y2)/(z21-z22))*(cVal-z22);
            }
            
            // All four edges are crossed at a saddle or when the level passes through a corner. A
            // saddle is paired by the cell's mean value. Edge points closer than the tolerance in
            // Manhattan distance are taken as one shared corner, and they decide the pairing.
            if(n+s+w+e == 4){
              PgPolygon poly1 = new PgPolygon(3);
              PgPolygon poly2 = new PgPolygon(3);
              poly1.setNumVertices(2);
              poly1.showVertices(false);
              poly2.setNumVertices(2);
              poly2.showVertices(false);
              // When the bottom-left corner and the cell mean lie on the same side of cVal, the
              // segments cut off the top-left (w-n) and bottom-right (s-e) corners. Example: z11 =
              // z22 = 1, z12 = z21 = -1 and cVal 0 give a mean of 0 and a product of 0, so w joins
              // s and n joins e.
              if((z11-cVal)*((z11+z12+z21+z22)/4-cVal) > 0){
                poly1.setVertex(0, w_x, w_y, cVal); 
                poly1.setVertex(1, n_x, n_y, cVal);
                poly2.setVertex(0, s_x, s_y, cVal); 
                poly2.setVertex(1, e_x, e_y, cVal);
              } else {
                poly1.setVertex(0, w_x, w_y, cVal); 
                poly1.setVertex(1, s_x, s_y, cVal);
                poly2.setVertex(0, n_x, n_y, cVal); 
                poly2.setVertex(1, e_x, e_y, cVal);
              }
              // These tolerance tests override the saddle choice above, and when several hold, the
              // last one wins.
              if(abs(w_x - n_x) + abs(w_y - n_y) < tolerance){
                poly1.setVertex(0, n_x, n_y, cVal); 
                poly1.setVertex(1, e_x, e_y, cVal);
                poly2.setVertex(0, w_x, w_y, cVal); 
                poly2.setVertex(1, s_x, s_y, cVal);
              }
              if(abs(w_x - s_x) + abs(w_y - s_y) < tolerance){
                poly1.setVertex(0, w_x, w_y, cVal); 
                poly1.setVertex(1, n_x, n_y, cVal);
                poly2.setVertex(0, s_x, s_y, cVal); 
                poly2.setVertex(1, e_x, e_y, cVal);
              }
              if(abs(n_x - e_x) + abs(n_y - e_y) < tolerance){
                poly1.setVertex(0, w_x, w_y, cVal); 
                poly1.setVertex(1, n_x, n_y, cVal);
                poly2.setVertex(0, s_x, s_y, cVal); 
                poly2.setVertex(1, e_x, e_y, cVal);
              }
              if(abs(e_x - s_x) + abs(e_y - s_y) < tolerance){
                poly1.setVertex(0, n_x, n_y, cVal); 
                poly1.setVertex(1, e_x, e_y, cVal);
                poly2.setVertex(0, w_x, w_y, cVal); 
                poly2.setVertex(1, s_x, s_y, cVal);
              }
              levelCurve.merge(PgPolygonSet.convert(poly1));
              levelCurve.merge(PgPolygonSet.convert(poly2));
            }
 
            // Three crossings arise when the level passes through a corner: the two edges meeting
            // there give nearly the same point, and the segment runs from that shared point to the
            // remaining crossing.
            if(n+s+w+e == 1 || n+s+w+e == 3){
              PgPolygon poly = new PgPolygon(3);
              poly.setNumVertices(2);
              poly.showVertices(false);
              if((n+w == 2) && abs(n_x - w_x) + abs(n_y - w_y) < tolerance){
                if(s == 1){
                  poly.setVertex(0, n_x, n_y, cVal); 
                  poly.setVertex(1, s_x, s_y, cVal);
                }  
                if(e == 1){
                  poly.setVertex(0, n_x, n_y, cVal); 
                  poly.setVertex(1, e_x, e_y, cVal);
                }  
              }
              if((w+s == 2) && abs(w_x - s_x) + abs(w_y - s_y) < tolerance){
                if(n == 1){
                  poly.setVertex(0, w_x, w_y, cVal); 
                  poly.setVertex(1, n_x, n_y, cVal);
                }
                if(e == 1){
                  poly.setVertex(0, w_x, w_y, cVal); 
                  poly.setVertex(1, e_x, e_y, cVal);
                }
              }
              if((s+e == 2) && abs(s_x - e_x) + abs(s_y - e_y) < tolerance){
                if(w == 1){
                  poly.setVertex(0, s_x, s_y, cVal); 
                  poly.setVertex(1, w_x, w_y, cVal);
                }  
                if(n == 1){
                  poly.setVertex(0, s_x, s_y, cVal); 
                  poly.setVertex(1, n_x, n_y, cVal);
                }  
              }
              if((n+e == 2) && abs(n_x - e_x) + abs(n_y - e_y) < tolerance){
                if(w == 1){
                  poly.setVertex(0, n_x, n_y, cVal); 
                  poly.setVertex(1, w_x, w_y, cVal);
                }  
                if(s == 1){
                  poly.setVertex(0, n_x, n_y, cVal); 
                  poly.setVertex(1, s_x, s_y, cVal);
                }  
              }
              levelCurve.merge(PgPolygonSet.convert(poly));              
            }
            
            // The two crossed edges are joined directly; exactly one of the six pair tests below
            // matches.
            if(n+s+w+e == 2){
              PgPolygon poly = new PgPolygon(3);
              poly.setNumVertices(2);
              poly.showVertices(false);
              if(n+s == 2){
                poly.setVertex(0, n_x, n_y, cVal); 
                poly.setVertex(1, s_x, s_y, cVal);
              }  
              if(n+e == 2){
                poly.setVertex(0, n_x, n_y, cVal); 
                poly.setVertex(1, e_x, e_y, cVal);
              }  
              if(n+w == 2){
                poly.setVertex(0, n_x, n_y, cVal); 
                poly.setVertex(1, w_x, w_y, cVal);
              }  
              if(w+e == 2){
                poly.setVertex(0, w_x, w_y, cVal); 
                poly.setVertex(1, e_x, e_y, cVal);
              }  
              if(w+s == 2){
                poly.setVertex(0, w_x, w_y, cVal); 
                poly.setVertex(1, s_x, s_y, cVal);
              }  
              if(e+s == 2){
                poly.setVertex(0, e_x, e_y, cVal); 
                poly.setVertex(1, s_x, s_y, cVal);
              }
              levelCurve.merge(PgPolygonSet.convert(poly));           
            } 
       	}
       }
       // Hue runs from 0 at the top level to 1/1.5 at the bottom: zMin 0, zMax 8 and cVal 0 give
       // 8/8/1.5 ≈ 0.67. The 0.1 floor keeps a flat range from dividing by zero.
       if(levelCurve.getNumPolygons() > 0){
          levelCurve.setGlobalPolygonColor(Color.getHSBColor(
            (float)((zMax-cVal)/max(zMax-zMin,.1)/1.5), 1.f, .75f)); 
        levelCurve.useGlobalPolygonColor(true);
        d.addGeometry(levelCurve);
       }
      }
    } 
    public PuDomain getDomain()
    {
      return m_domain;
    }
    /**
     * Recomputes at once. The animation flag is only re-decided when the function itself sends an
     * update.
     */
    public void setExpression(String s){
      m_func2.setExpression(s);
      computeSurf();
    }
}
