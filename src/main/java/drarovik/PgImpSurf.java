package drarovik;

import Grapher.util.PuDomain;
import Grapher.util.PuParams;

import java.awt.Color;

import jv.geom.PgBndPolygon;
import jv.geom.PgElementSet;
import jv.object.PsUpdateIf;
import jv.project.PvDisplayIf;

import meltazo.Point3d;
import meltazo.MeltaZo;

public class PgImpSurf extends PgElementSet {
	
	// ======================================================================
	// FIELDS
	// ======================================================================
	
	/** The function to visualize. */
	protected PuFunk m_func;
	
	/** The domain of the display. */
	protected PuDomain m_domain;

	/** The other parameters of the application. */
	protected PuParams m_params;
    
   	protected jv.vecmath.PdVector planePoint = null;
    protected jv.vecmath.PdVector planeNormal = null;
	protected jv.vecmath.PdVector[] planeBasis;  //bases for the plane for 3D mode, line
												 // direction for 2D mode
    
    // Variables for calculating implicit surfaces through the Marching Cubes
    // algorithm
    
    /** The coordinate that we are holding constant.
     * 1,2,3 = x,y,z
     */
    protected int coords;
    
    /* definitions of the storage structures */
    protected int xedge[][][];
    protected int yedge[][];
    protected int zedge[];
    protected double xpoint[][][];
    protected double ypoint[][];
    protected double zpoint[];
    protected double xval[][];
    protected double yval[];
    protected double zval;
    
    // Keep track of the range of z-values for coloring.
    protected double vMin;
    protected double vMax;
    
    /** The discretization of the domain for the Polygonizer. */
    protected int discr[];
    
    /** Keep track of where we are for adding elements to the
     * polygon mesh.
     */
    protected int m_numelements;
    
    /** The maximum number that we expect to have after doing an
     * initial estimation of the number of cubes- we bump it up dynamically
     * as we go along.
     */
    protected int m_maxelements;
    
    /** Given discretization of the function, the total possible number of cubes.
     */
    protected int m_maxcubes;
    
    /** Number of cubes processed so far. */
    protected int m_cubesprocessed;
    
    /** We need to do something different if the equation is linear (a plane). */
    protected boolean nonLinear = false;
    
	/** Plain color if no form of functional shading selected, 
	 * Colorful if function shading selected. */
	public boolean m_colorize = false;
	
	/**  Only show the feasible region, or all plausible solutions. */
	protected boolean m_feasibleOnly = false;
	
	/** Show the vertices label, normal, etc. */
	public boolean m_showVertices = false;
    
	/** Only show the boundary of a surface. */
    public boolean onlyBoundary = false;
    
	/** Which expression this surface describes (0=f, 1=1st constraint, -1 = all of them feasible). */
	protected int m_focusExpr = 1;

    protected PjDraroVik m_PjViewer;
	 
	protected Color m_color = Color.cyan;
    
    /** A generic tolerance value.
     */
    protected double defTol = 0.01;
        
    /* Lookup table for the marching cubes triangulation.
     */
    
    static final int[][] triTable = Grapher.geom.PgImpSurf.triTable;

    /** A tolerable epsilon.
     */
    private static final double tolerance = 1e-5;

    /**
     * Initialize the equation, just through parameters.
     * @param focus The DoF of the plane (z=0, 1,2,...)
     * @param function The function we will be drawing plane of. (just one equation.)
     * @param domain The domain on which we find our plane.
     * @param params The parameters
     */
    public PgImpSurf(int focus, PuFunk function, PuDomain domain, PuParams params) {
    	super(3);
	    // Only an object of exactly this class initializes here. A subclass's own fields are not
	    // yet assigned while this constructor runs, so a subclass must call init itself.
	    if (getClass() == PgImpSurf.class) { // only initialize here when not subclassed
	        init(focus, function, domain, params);
	    }
    }

	/**
	 * Initialize the equation, all through parameters.
	 * @param function The function we will be drawing plane of. (just one equation.)  Ax+By+Cz = D
	 * @param domain The domain on which we find our plane.
	 * @param params The parameters
	 */

    public void init(int focus, PuFunk function, PuDomain domain, PuParams params) {
        // Clears the element set before the new function, domain and parameters are stored; init
        // ends by rebuilding the geometry.
        super.init();
        this.m_func = function;
        this.m_domain = domain;
        this.m_params = params;
        m_focusExpr = focus;
        if (focus == 0) showTitle(true);
        showEdges(false);
        showElementColors(false);
        showElements(true);
	    setGlobalVertexSize(4.0);
        coords = 0;
        computeImpSurf();
    }

    /**
     * Set the parent viewer- compute the plane when you get the parent.
     */

    public void setParent(PsUpdateIf parent) {
        // The parent must be a PjDraroVik, otherwise the cast throws ClassCastException.
        // computeImpSurf returns early without a viewer, so this is the first point where geometry
        // can be produced.
        m_PjViewer = (PjDraroVik) parent;
	    computeImpSurf();
    }

    /**
     * Set the color that the plane draws in.
     */

    public void setEqColor(Color c) {
        m_color = c;
        setGlobalElementColor(m_color);
    }

    /**
     * Update responds to changes in domain or function.
     */

    public boolean update(Object event) {
        // An event from this object goes straight to the superclass. A domain or function event
        // first rebuilds the surface. Boundary polygon events are swallowed without a redraw.
        if (event == this) {
	        super.update(this);
	        return true;
	    }
	    else if (event == m_domain) {
	        computeImpSurf();
	        return super.update(this);
        }
        else if (event == m_func) {
            computeImpSurf();
            return super.update(this);
        }
        else if (event instanceof PgBndPolygon) return true;
	        else {
            System.out.println(event);
            return super.update(this);
        }
    }

	/**
	 * Given a point, determine if it satisfies all the inequality
	 * constraints.
	 */
	 
	protected boolean isNotValidPoint(jv.vecmath.PdVector point) {
	    boolean valid = true;
        int n = m_func.getNumFunctions();
	    // Index 0 is the objective and indices 1 to n-1 are the constraints. A point counts as
	    // feasible only when every constraint evaluates to at most defTol.
	    for (int i=1; i<n && valid; i++) {
	        if (m_func.eval(i, point.m_data)>defTol) valid = false;
	    }
        // With the all-positive option, each of the three coordinates must also be at least
        // -defTol.
        if (m_PjViewer.m_allPositive) {
	        for (int i = 0; i < 3; i++) {
                if (point.getEntry(i)<-defTol) valid = false;
            }
        }
        // This check also widens vMin and vMax over the objective values of feasible points, which
        // colorize later uses for its range.
        if (valid) {
            double val = m_func.eval(0, point.m_data);
            vMax=Math.max(val, vMax);
            vMin=Math.min(val, vMin);
        }
        return !valid;
	}
	
    /** Returns the value that the point has, for the current implicit
     * surface.
     */
    private double implicitEvalFun(double p[]) {
        double val;
        // If implicitly specified equation.
        if (m_focusExpr>=0) {
	        val =  m_func.eval(m_focusExpr, p);
	        // Negative values are raised to -0.000005, whose distance from the isolevel is under
	        // 0.00001. VertexInterp therefore returns that corner itself, so crossing points snap
	        // onto grid corners inside the region instead of being interpolated.
	        if (val<0) val = -.000005;
	    } else { // or if we're plotting all intersections.
            int n = m_func.getNumFunctions();
            // This is the product of all nonzero constraint values, and of the coordinates in
            // all-positive mode. A factor that is exactly zero is left out and marks the point as
            // a boundary point.
            val = 1;
            boolean valid = true;
            boolean bnd = false;
	        for (int i=1; i<n; i++) {
	            double v = m_func.eval(i, p);
	            if (v==0) bnd=true; else {
                    val *= v;
                }
	            if (v>0) valid = false;
	        }
            if (m_PjViewer.m_allPositive) {
	            for (int i = 0; i < 3; i++) {
                    if (p[i]==0) bnd=true; else {
                        val *= p[i];
                    }
                    if (p[i]<0) valid = false;
                }
            }
            // A point that is feasible and lies exactly on a boundary gets 0, so it sits on the
            // isolevel.
            if (bnd && valid) val = 0.0;
        }
        return val;
    }

    /**
     * This is a check on whether we should be computing this- if all we have for an equation
     * is the null string, shouldn't compute anything.
     */

    private boolean ready() {
        boolean r = false;
        if (m_focusExpr>=0) {
	        // A single expression is ready only when its name is non-empty. In intersection mode,
	        // one non-empty constraint among indices 1 to n-1 is enough.
	        r = !m_func.getExpressionName(m_focusExpr).equals("");
        }  else {
            for (int i=m_func.getNumFunctions()-1; i>0; i--) {
                r = r || !m_func.getExpressionName(i).equals("");
            }
        }
        return r;
    }
	/** 
	 * This is the main method.  Based on how we've specified the plane, we either
	 * get the plane, or the schedule of intersections, or polygonize the thing.
	 */

    public synchronized boolean computeImpSurf() {
        // The geometry is cleared before the early returns, so a missing viewer or an empty
        // expression leaves an empty set.
        super.init();
        if (m_PjViewer==null) return false;
        if (!ready()) return false;
        if (nonLinear) {
            Polygonize();
		    removeUnusedVertices();
        }	else

		if (m_focusExpr<0)
			computeIntersections();
        else
		    computePlane();
        // Colors and normals are prepared after the geometry is rebuilt, because they depend on
        // the new vertices and elements.
        assureElementColors();
        makeElementNormals();
		makeVertexNormals(); //Let smoothshading be used
        if (m_focusExpr<0) {
            if (m_colorize) {  // If we are doing functional shading
                colorByFunction();
            }  else {  // If dot count shading
                colorByDist(); // color according to how many constraints each point
            }              // is on the boundary of.
			setGlobalElementColor(m_color);
            showElementFromVertexColors(true);  // smooth shading
            showElementColors(true);
            showEdges(true);
            showEdgeColors(!m_colorize);
			// Transparency 0.1 is used only in 2D when the whole region is drawn, and 0.4
			// otherwise.
			setTransparency(m_PjViewer!=null&&!m_PjViewer.mode3D&&!onlyBoundary?0.1:0.4);
			if (m_PjViewer!=null&&!m_PjViewer.mode3D) {
				showTransparency(true);
			} else {
				showTransparency(onlyBoundary);
			}
        }else
		{
			showEdges(true);
			showElements(true);
			showEdgeColors(true);
			showElementColors(true);
			showElementFromVertexColors(true); // smooth shading
			showEdgeColorFromElements(true);
			setGlobalEdgeSize(1.5);
			if (m_PjViewer!=null&&!m_PjViewer.mode3D) {
				showTransparency(!onlyBoundary);
				setTransparency(onlyBoundary?0.4:0.8);
			} else {
				showTransparency(true);
				setTransparency(onlyBoundary?0.5:0.7);
			}
		}
		showVertices(m_showVertices);
		showVertexLabels(m_showVertices);
        showElements(true);
        showVertexColors(true);
		showSmoothElementColors(true);
        return true;
    }
    
    /**
     * Compute the appearance of a plane in the viewport, based on the
     * normal vector and offset.  Drawing a shrinking, numbered, colored
     * plane.
     */
    
    public void computePlane() {
        
	    boolean mode3D = (m_PjViewer!=null)?m_PjViewer.mode3D:true;
	    
        // Find a point on the plane
        planePoint = new jv.vecmath.PdVector(0,0,0);
        planeNormal = new jv.vecmath.PdVector(0,0,0);
        planeBasis = new jv.vecmath.PdVector[2];
        // d is -f(0). For a linear f, f(e_i)+d is the coefficient of coordinate i. Example: f =
        // 2x+3y-z-6 gives d = 6 and normal (2,3,-1).
        double d = -1.0*m_func.eval(m_focusExpr, planePoint.m_data);
        // 2D mode reads only the x and y coefficients, leaving the z component of the normal at 0.
        for (int i=0; i<(m_PjViewer.mode3D?3:2); i++) {
	        planePoint.setEntry(i, 1.0);
            planeNormal.setEntry(i, m_func.eval(m_focusExpr, planePoint.m_data)+d);
            planePoint.setEntry(i, 0.0);
        }
        // A zero normal means the expression has no linear part, and the method returns before any
        // vertex is set.
        if (planeNormal.length()==0.0) return;
        planePoint.copy(planeNormal);
        double level = (m_focusExpr==0 ? m_PjViewer.getLevel() : 0.0);
        // This gives the point normal*(d+level)/|normal|², which lies on f = level. Example: f =
        // 2x-6 at level 0 gives normal (2,0,0) and the point 6/4*(2,0,0) = (3,0,0).
        planePoint.multScalar((d+level)/(planeNormal.sqrLength()));//this is the new point
	    planeNormal.normalize();

        // Center the plane on the spheres- if there are spheres to center on.
        if (m_PjViewer.m_fis != null) {
            jv.vecmath.PdVector cntr = (m_PjViewer.m_fis).getCenterOfBndBox();
            if (cntr != null) {
                jv.vecmath.PuVectorGeom.projectPointToPlane(cntr, cntr, planePoint, planeNormal);
                planePoint = cntr;
            }
        }

	    //create an axis for the plane
	    if (mode3D) {
	    	planeBasis[0] = jv.vecmath.PdVector.normalToVectorNew(planeNormal);
	    } else {
	    	// In 2D the axis is the normal turned a quarter turn within the xy-plane.
	    	planeBasis[0] = new jv.vecmath.PdVector(planeNormal.getEntry(1), -planeNormal.getEntry(0),0.0);
	    }
	    planeBasis[0].normalize();
	    planeBasis[1] = jv.vecmath.PdVector.crossNew(planeNormal, planeBasis[0]);
	    planeBasis[1].normalize();

		double r = 0;
        if (m_PjViewer.m_fis != null) {
            r = (m_PjViewer.m_fis).getDiameter();
            if (mode3D) r *= .5;
            else r *= .75;
        }
        // A radius of 0 from the bounding box falls back to the domain radius.
        if (r==0) r = m_domain.getRadius();
        jv.vecmath.PdVector[] corn = new jv.vecmath.PdVector[8];
		// The objective plane is always drawn as a single quad. This also sets onlyBoundary
		// permanently for this object.
		if (m_focusExpr==0) onlyBoundary = true; // off to the sides
		jv.vecmath.PdVector trans=null;
		trans = jv.vecmath.PdVector.copyNew(planeNormal);
		// The second set of four corners is offset by 1.5 r against the normal, which turns the
		// quad into a slab.
		trans.multScalar(-1.5*r);


        for (int i=0 ; i<8 ; i++) {
            jv.vecmath.PdVector p1 = jv.vecmath.PdVector.copyNew(planeBasis[0]);
            // Over i = 0..3 the signs run (+,+), (-,+), (-,-), (+,-). This walks around the square
            // in order, so corners 0,1,2,3 form a quad that does not cross itself.
            double dir = Math.pow(-1, Math.floor((i+1)/2));
            p1.multScalar(r*dir);
            jv.vecmath.PdVector p2 = jv.vecmath.PdVector.copyNew(planeBasis[1]);
            dir = Math.pow(-1, Math.floor(i/2));
            p2.multScalar(r*dir);
            p1.add(p2);
            p1.add(planePoint);
			if (i>3) p1.add(trans);
            corn[i] = p1;
			if (i==3&&mode3D) r=1.0*r;
        }
        // Determine the color, and color the corners.
        Color c = m_color;
        if (!m_colorize || m_focusExpr!=0 || m_PjViewer.m_fis==null) {
			c = m_color;
        } else {
            // The objective plane gets the shaded color only while its level lies inside the range
            // seen on the feasible set, and gray otherwise.
            if (d+level >= m_PjViewer.m_fis.vMin && d+level <= m_PjViewer.m_fis.vMax)
                c = m_PjViewer.m_fis.colorize(d+level);
            else
                c = Color.gray;
        }
        // With onlyBoundary there is one quad with 4 vertices. Otherwise a box with 8 vertices and
        // 6 faces is built, and its back corners are colored white in 3D.
        setNumVertices(onlyBoundary?4:8);
        setNumElements(onlyBoundary?1:6);
		Color dark = Color.white;
		if (!mode3D) dark = c;
        for (int i=0 ; i<4; i++) {
			// In 2D every corner is flattened onto z = 0.
			if (!mode3D) corn[i].setEntry(2,0);
            setVertex(i, corn[i]);
            setVertexColor(i, c);
			if (!onlyBoundary) {
				if (!mode3D) corn[i+4].setEntry(2,0);
				setVertex(i+4, corn[i+4]);
				setVertexColor(i+4, dark);
			}
        }
        setElement(0,0,1,2,3);
        if (!onlyBoundary) {
			// The side faces pair front corner i with back corner i+4, following the same winding
			// as the front face.
			setElement(1,0,1,5,4);
			setElement(2,1,2,6,5);
			setElement(3,2,3,7,6);
			setElement(4,0,3,7,4);
			setElement(5,4,5,6,7);
			makeElementFromVertexColors();
		}
        setElementColor(0, c);
        if (m_focusExpr==0 && m_PjViewer!=null) {
            PvDisplayIf disp = m_PjViewer.getDisplay();
                    // display title
            if (disp!=null) {
                String s = m_func.getExpressionName(0);
                if (!s.equals("")) // If there's an expression.
                    disp.setName(s+"="+m_PjViewer.nf.format(d+level));
                else
                    disp.setName(s);
                }
            }
    }
	
    private void computeIntersections() {
		// vMin and vMax start inverted so the first feasible value sets both of them.
		vMin = Double.MAX_VALUE;
		vMax = -Double.MAX_VALUE;
		jv.vecmath.PdVector[][]planes = new jv.vecmath.PdVector[4][2];
		// Six extra planes are enumerated beyond the function count, and planes are looked up
		// starting at index 1.
		int n = m_func.getNumFunctions()+6;
		planes[3][0] = new jv.vecmath.PdVector(3);
		planes[3][1] = new jv.vecmath.PdVector(3);
		jv.vecmath.PdVector point = new jv.vecmath.PdVector(3);
		boolean is;
		// n choose 3 is the upper bound on triple intersections. Example: n = 8 gives 8*7*6/6 = 56
		// vertex slots.
		int nv = n*(n-1)*(n-2)/6;
		setNumVertices(nv);
		nv = 0;
		for (int i=1; i<n-2; i++) {
		    planes[0] = m_PjViewer.getMyPlane(i);
			// Missing planes, or planes whose first component is NaN, are skipped at every nesting
			// level.
			if (planes[0][0]==null||Double.isNaN(planes[0][0].m_data[0])) continue;
			for (int j=i+1; j<n-1; j++) {
				planes[1] = m_PjViewer.getMyPlane(j);
				if (planes[1][0]==null||Double.isNaN(planes[1][0].m_data[0])) continue;
				is = jv.vecmath.PuVectorGeom.intersectionOfPlaneAndPlane(planes[3][0], planes[3][1], planes[0][0], planes[0][1], planes[1][0], planes[1][1]);
				if (!is) continue;
				planes[1][1].normalize();
				for (int k=j+1; k<n; k++) {	// Ahh... the costly inner loop...
					planes[2] = m_PjViewer.getMyPlane(k);
					if (planes[2][0]==null||Double.isNaN(planes[2][0].m_data[0])) continue;
					double d = jv.vecmath.PuVectorGeom.intersectionOfLineAndPlane(point, planes[3][0], planes[3][1], planes[2][0], planes[2][1]);
					// Double.MAX_VALUE means the line and the plane do not meet in a single point.
					if (d==Double.MAX_VALUE) continue; // means they didn't cross at one point
					if (isNotValidPoint(point)) continue;
					// If it's a feasible solution
					boolean valid = true;
					// Points within defTol of an earlier vertex are dropped, so coincident corners
					// do not produce degenerate hull faces.
					if (nv>0) for (int l=0; l<nv&&valid;l++) {
						// to prevent generation of degenerate elements
						if (point.dist(getVertex(l))<defTol) valid = false;
						// It could be possible that it's near, but not inside.
					}
					if (valid) {
						// Need to create a copy of point, because data container is volatile.
						setVertex(nv, jv.vecmath.PdVector.copyNew(point));
						makeVertexName(nv);
						nv++;
					}
				}
			}
		}
		try
		{
			/* Need to throw the points into the convex hull algorithm first */
			Point3d[] points = new Point3d[nv];
			for (int i=0; i<nv; i++) points[i] = new Point3d(getVertex(i).m_data);
			MeltaZo hull = new MeltaZo();
			hull.build(points);  // Builds the object, but now we need to pull
			Point3d[] vertices = hull.getVertices();  // the points back in as vertices and faces.
			setNumVertices(vertices.length);
			// The range is reset because makeVertexName builds it again from the hull vertices
			// only.
			vMin = Double.MAX_VALUE;
			vMax = -Double.MAX_VALUE;
			for (int i=0; i<vertices.length; i++) {
				Point3d pnt = vertices[i];  // Run through and put ours in.
				// In 2D, z is capped at 0.1 so the region stays flat.
				setVertex(i, pnt.x, pnt.y, m_PjViewer.mode3D?pnt.z:Math.min(pnt.z,0.1));
				makeVertexName(i);
			}
			int[][] faceIndices = hull.getFaces();
			setNumElements(faceIndices.length);
			for (int i=0; i<faceIndices.length; i++) {
				setElement(i, faceIndices[i]);
				setElementColor(i, m_color);
			}
			
		}
		catch (Exception e)
		{
			// In the case we still haven't got enough points to make a complete
			// convex hull, so the element stuff doesn't work.
			setNumVertices(nv);
			// This upper bound is one triangle per triple of vertices. The count is trimmed to the
			// number actually set afterwards, and fewer than 3 vertices leave no elements.
			setNumElements(nv*(nv-1)*(nv-2)/6);
			int ne = 0;
			if (nv>2) for (int i=0; i<nv-2; i++)
				for (int j=i+1; j<nv-1; j++)
					for (int k=j+1; k<nv; k++) {
						setElement(ne, i, j, k);
						setElementColor(ne++, m_color);
					}
			setNumElements(ne);
		}
    }

	/** Give the vertex a name, which is all the spatial coordiantes, followed by the function
	 * evaluation at that point.  Also, color it.
	 */
	private void makeVertexName(int n) {
		jv.vecmath.PdVector v = getVertex(n);
		// The objective value both widens the color range and picks this vertex's color, so the
		// range grows as vertices are added.
		double val = m_func.eval(0, v.m_data);
		if (val < vMin) vMin = val;
		if (val > vMax) vMax = val;
		if (m_showVertices) v.setName(makeFancyName(v, val));
		setVertexColor(n, colorize(val));
	}

	private String makeFancyName(jv.vecmath.PdVector v, double val) {
        String s = "("+m_PjViewer.nf.format(v.getEntry(0))+", "+m_PjViewer.nf.format(v.getEntry(1))+(m_PjViewer.mode3D?(", "+m_PjViewer.nf.format(v.getEntry(2))):"")+")";
		s = m_func.getName()+s+"="+m_PjViewer.nf.format(val);
		return s;
	}

	/** Algorithm for polygonizing the function etc.
	 * The method is not synchronized, but the methods it calls 
	 * should be.
	 */
	 
	public void Polygonize() { 
		vMin = Double.MAX_VALUE;
	    vMax = -Double.MAX_VALUE;
	    discr = new int[3];
	    // All three axes use the discretization of axis 0.
	    discr[0] = m_domain.getDiscr(0);
	    discr[1] =discr[0];
	    discr[2] =discr[0];
	    double x, y, z;
	    // methods defined later for drawing the edges of our implicit surface in the
	    // different planes, which must be initialized before the actual surface
	    // can be made.
	    
	    double xmin = m_domain.getMin(0);
	    double ymin = m_domain.getMin(1);
	    double zmin = m_domain.getMin(2);
	    // When the all-positive option applies in intersection mode, the grid starts at the
	    // origin, because negative coordinates are infeasible there.
	    if (m_PjViewer.m_allPositive && m_focusExpr<0) {
	    	xmin = 0.0;
	    	ymin = 0.0;
	    	zmin = 0.0;
	    }
	    double deltaX = (m_domain.getMax(0)-xmin)/discr[0];
	    double deltaY = (m_domain.getMax(1)-ymin)/discr[1];
	    double deltaZ = (m_domain.getMax(2)-zmin)/discr[2];
	    double isolevel = 0;
	    m_numelements = 0;
	    // The element array starts at 3*d1*d2 entries and is grown in Polygoner when it fills up.
	    m_maxelements = 3 * discr[1] * discr[2];
        setNumElements(m_maxelements);
	    m_maxcubes = discr[0] * discr[1] * discr[2];
	    m_cubesprocessed = 0;
	    
	    // A sliced axis becomes a single layer 0.1 thick. m_maxcubes and the initial element count
	    // are still based on the unsliced discretization.
	    if (m_domain.isSliced(0)) {
	        deltaX = 0.1;
	        discr[0] = 1;
	    }
	    if (m_domain.isSliced(1)) {
	        deltaY = 0.1;
	        discr[1] = 1;
	    }
	    if (m_domain.isSliced(2)) {
	        deltaZ = 0.1;
	        discr[2] = 1;
	    }
	    
	    
	    // The extra +1 entries hold the faces shared with the next row or column.
	    xedge = new int[discr[1]+1][discr[2]+1][2];
	    yedge = new int[discr[2]+1][2];
	    zedge = new int[2];
	    xpoint = new double[discr[1]+1][discr[2]+1][3];
	    ypoint = new double[discr[2]+1][3];
	    zpoint = new double[3];
	    xval = new double[discr[1]+1][discr[2]+1];
	    yval = new double[discr[2]+1];
	    
	    /*Outer loop */
	    double [][] cubepoints = new double[8][3];
	    double [] cubevals = new double[8];
	    initXstorage(discr, xmin, ymin, zmin, deltaX, deltaY, deltaZ, isolevel);
	    x = xmin;
	    // Cubes are visited x-major, then y, then z. The storage arrays rely on this order to hand
	    // each cube its neighbors' values.
	    for (int i=0; i<discr[0]; i++) {
	        // Processing alogrithm- in conception, two double height walls that
	        // meet down the middle that we're pushing forward to go through
	        // all the grid points.
	        initYstorage(discr, x, ymin, zmin, deltaX, deltaY, deltaZ, isolevel);
	        y=ymin;
	        for (int j=0; j<discr[1]; j++) {
	            initZstorage(discr, x, y, zmin, deltaX, deltaY, deltaZ, isolevel);
	            z=zmin;
	            for (int k=0; k<discr[2]; k++) {
	                // step 1- evaluate the far corner of the cube; the other
	                // corners are kept in the storage structures.
	                cubepoints[6] = new double [] { x+deltaX, y+deltaY, z+deltaZ };
	                // Only the far corner is evaluated here; the other seven corners come from the
	                // neighbors through the storage arrays.
	                cubevals[6] = implicitEvalFun(cubepoints[6]);
	                // step 2- triangulate corresponding point
	                Polygoner(cubepoints[6], cubevals[6],i,j,k);
	                m_cubesprocessed++;
	                z+=deltaZ;
	            } // for each z
	            y+=deltaY;
	        } // for each y
	        x+=deltaX;
	    } // for each x
	    setNumElements(m_numelements);
	}
	

	/** Here is the method to actually do the marching cubes.
	 * Edge vertices shared with the neighbouring cubes are taken from the
	 * storage structures filled by the init methods.
	 */
	
	public int Polygoner(double [] pt,double val, int xloc, int yloc, int zloc) {
	
	    double isolevel = 0;
	    int vertlist[] = new int[12];
	    int cubeindex = 0x00;
	    // Which of the eight verteces are inside, outside, or on the surface
	    // of the isolevel they're intended to represent.
	    if (val<isolevel) cubeindex|=0x40;
	    // If the isolevel is between my point and one of the other points, it
	    // means that the surface passes through that edge.  For each
	    // one, calculate the intermediate point where the isosurface lies, using
	    // interpolation.
	    if ((val<isolevel) != (zval<isolevel)) {
	        // Each entry of vertlist is a vertex index for a crossed edge, or -1 for an edge the
	        // surface does not cross.
	        vertlist[10] =
	        	addNewVertex(new jv.vecmath.PdVector(VertexInterp(isolevel, zpoint, pt, zval, val)));
	        // connect the two points with a different index.
	        if ((cubeindex&0x40)==0) cubeindex|=0x04;
	        } else {
	        // If the surfaces lie inside the flat region (or outside), mark it
	        // that there's no common vertices with the lower layer.
	        vertlist[10] = -1;

	        if ((cubeindex&0x40)!=0) cubeindex|=0x04;
	        // if one of the points is on the border (and the other is not)
	        // mark that it's already connected.
	        }
	    if ((val<isolevel) != (yval[zloc]<isolevel)) {
	        vertlist[5] =
	            addNewVertex(new jv.vecmath.PdVector(VertexInterp(isolevel, ypoint[zloc], pt, yval[zloc], val)));
	        if ((cubeindex&0x40)==0) cubeindex|=0x20;
	    } else {
	        vertlist[5] = -1;
	        if ((cubeindex&0x40)!=0) cubeindex|=0x20;
	    }
	    if ((val<isolevel) != (xval[yloc][zloc]<isolevel)) {
	        vertlist[6] =
	        	addNewVertex(new jv.vecmath.PdVector(VertexInterp(isolevel, pt, xpoint[yloc][zloc], val, xval[yloc][zloc])));
	        if ((cubeindex&0x40)==0) cubeindex|=0x80;
	    } else {
	        vertlist[6] = -1;
	        if ((cubeindex&0x40)!=0) cubeindex|=0x80;
	    }
	
	    // We've done the interior three.  Now borrowing from the three previous
	    // ones that were saved.
	    vertlist[0] = yedge[zloc][0];
	    vertlist[1] = zedge[0];
	    vertlist[2] = zedge[1];
	    vertlist[3] = xedge[yloc][zloc][0];
	    vertlist[4] = yedge[zloc+1][0];
	    vertlist[7] = xedge[yloc][zloc+1][0];
	    vertlist[8] = xedge[yloc][zloc][1];
	    vertlist[9] = yedge[zloc][1];
	    vertlist[11] = xedge[yloc+1][zloc][1];
	
	    // No longer bothering with trying to figure out what's inside or on the
	    // boundary... everything lifted out of previous cubes.
	
	    if (vertlist[1]!=-1) {
	        // If an edge hasn't been looked at before, make sure it gets
	        // marked as crossing, should it be that the edge crosses like
	        // a bow, not like a hyperbolic saddle.
	        if ((cubeindex&4)==0) cubeindex|=0x02;
	    } else {
	        // If the edge has been set, then it's possible that the next
	        // point may not have been on a boundary- since the point
	        // isn't marked inside or outside.  Can't just leave it there
	        // as is, though...otherwise we might set edges that shouldn't
	        // be there (i.e., edges to the front etc. that should only be
	        // formed-idea here.)
	        if (((cubeindex&4)!=0)) cubeindex|=0x02;
	    }
	
	    if (vertlist[2]!=-1) {
	        if ((cubeindex&4)==0) cubeindex|=0x08;
	    } else
	        if (((cubeindex&4)!=0)) cubeindex|=0x08;
	    if (vertlist[0]!=-1) {
	        if ((cubeindex&2)==0) cubeindex|=0x01;
	    } else
	        if (((cubeindex&2)!=0)) cubeindex|=0x01;
	    if (vertlist[8]!=-1) {
	        if ((cubeindex&1)==0) cubeindex|=0x10;
	    } else
	        if (((cubeindex&1)!=0)) cubeindex|=0x10;

		// mark the edges of the shape out.
		
		int vcount = 0, lastloc = 0;
		// Each triTable row lists polygons as vertex indices separated by -1. A polygon ends at
		// each -1.
		for (int i=0; i < triTable[cubeindex].length; i++) {
			if (triTable[cubeindex][i]!=-1) vcount++;
			else if (vcount>0) {
				int [] verts = new int[vcount];
				boolean badcube = false;
				for (int k=0; k<vcount; k++) {
					// Vertices are stored in reverse order, which flips the orientation of the
					// polygon.
					verts[vcount-k-1] = vertlist[triTable[cubeindex][k+lastloc]];
					if (verts[vcount-k-1]==-1)
						badcube=true;
					else if (!badcube && m_focusExpr<0 && isNotValidPoint(getVertex(verts[vcount-k-1])))
						badcube=true;
				} // The direction reversal shouldn't be necessary, but it's nice.
				// A polygon is dropped if any of its vertices is -1 or, in intersection mode,
				// infeasible.
				if (!badcube) {
					if (m_numelements < m_maxelements) {
						setElement(m_numelements, verts);
						m_numelements++;
					}
					else {
						// rearitrary, need a function of # cubes.
						m_maxelements = (int) (m_maxelements*(m_maxcubes/m_cubesprocessed+0.2));
						setNumElements(m_maxelements);
						setElement(m_numelements, verts);
						m_numelements++;
					} // Naive, inefficient.
				}
				vcount=0;
				lastloc = i+1;
			}
		}

	    // rollover the saved vertices.
	    xedge[yloc][zloc][0] = vertlist[1]; // down the end node
	    xedge[yloc][zloc][1] = vertlist[9]; // up opposing node
	    yedge[zloc][0] = vertlist[2];
	    yedge[zloc][1] = vertlist[10];	// The old xedge's up opposing node...
	    zedge[0] = vertlist[5];
	    zedge[1] = vertlist[6];
	    xpoint[yloc][zloc] = pt;
	    xval[yloc][zloc] = val;
	    ypoint[zloc] = pt;
	    yval[zloc] = val;
	    zpoint = pt;
	    zval = val;

		// On the last row and column there is no following cube, so the extra +1 slot is filled
		// directly here.
		if (yloc==discr[1]-1)
			xedge[yloc+1][zloc][1] = vertlist[10];
		if (zloc==discr[2]-1)
			// roll those exterior lines over.
		{
			xedge[yloc][zloc+1][0] = vertlist[5];
			yedge[zloc+1][0] = vertlist[6];
		}
		
	    return 1;
	
	}

	/** A subroutine for Polygoner(), for linearly interpolating.
	 */

	double [] VertexInterp(double isolevel, double p1[], double p2[], double valp1, double valp2) {
	    double [] p = new double[3];
	    // A value within 0.00001 of the isolevel returns that endpoint. Nearly equal endpoint
	    // values return p1, which avoids dividing by a tiny difference.
	    if (Math.abs(isolevel-valp1) < 0.00001)
	        return(p1);
	    if (Math.abs(isolevel-valp2) < 0.00001)
	        return(p2);
	    if (Math.abs(valp1-valp2) < 0.00001)
	        return(p1);
	    // mu is the fraction along the edge where the value reaches the isolevel. Example: values
	    // -1 and 3 give mu = 0.25.
	    double mu = (isolevel - valp1) / (valp2 - valp1);
	    p[0] = p1[0] + mu * (p2[0] - p1[0]);
	    p[1] = p1[1] + mu * (p2[1] - p1[1]);
	    p[2] = p1[2] + mu * (p2[2] - p1[2]);
	    return p;
	
	}

	/** Initialize the storage for the first x layer of the grid.
	 */
	void initXstorage(int discr[], double xmin, double ymin, double zmin, double deltaX, double deltaY, double deltaZ, double isolevel){
	    /* Initialize xedge, xpoint, and xval */
	    double x, y, z;
	    double [][] cubepoints = new double[8][3];
	    double [] cubevals = new double[8];
	    // step 001: set x. initting sides
	    x=xmin;
	    for (int j=0; j<discr[1]+1; j++) {
	        // step 010: set y.
	        y = ymin+deltaY*j;
	        for (int k=0; k<discr[2]+1; k++) {
	            z = zmin+deltaZ*k;
	            cubepoints[0] = new double [] {x, y, z};
	            cubepoints[3] = new double [] {x, y+deltaY, z};
	            cubepoints[4] = new double [] {x, y, z+deltaZ};
	            cubepoints[7] = new double [] {x, y+deltaY, z+deltaZ};
	
	            cubevals[0] = implicitEvalFun(cubepoints[0]);
	            cubevals[3] = implicitEvalFun(cubepoints[3]);
	            cubevals[4] =implicitEvalFun(cubepoints[4]);
	            cubevals[7] = implicitEvalFun(cubepoints[7]);
	            // This fills the x = xmin face that the first layer of cubes borrows from.
	            if ((cubevals[0]<isolevel)!=(cubevals[3]<isolevel))
	                xedge[j][k][0]=addNewVertex(new jv.vecmath.PdVector(VertexInterp(isolevel, cubepoints[3], cubepoints[0], cubevals[3], cubevals[0])));
	            else xedge[j][k][0]=-1;
	            if ((cubevals[0]<isolevel)!=(cubevals[4]<isolevel))
	                xedge[j][k][1]=addNewVertex(new jv.vecmath.PdVector(VertexInterp(isolevel, cubepoints[0], cubepoints[4], cubevals[0], cubevals[4])));
	            else xedge[j][k][1]=-1;
	            // Only corner 7 is kept per cell, because it is the only corner later cubes still
	            // read.
	            xpoint[j][k] = cubepoints[7]; // all other data has been rolled over,
	            xval[j][k] = cubevals[7]; // you'll never need it again.
	        }
	    }
	    // Z starts at origin, y unravels, x rolls.


	    return;
	}

	/**
	 * Initialize yedge, ypoint and yval for a new x layer.
	 */

	
	void initYstorage (int discr [], double x, double ymin, double zmin, double deltaX, double deltaY, double deltaZ, double isolevel) {
	    double y, z;
	    double [][] cubepoints = new double[8][3];
	    double [] cubevals = new double[8];
	    y = ymin;
	    z = zmin;
	    for (int k=0;k<discr[2]+1; k++) {
	        z=zmin+deltaZ*k;

	        cubepoints[0] = new double [] {x, y, z};
	        cubepoints[1] = new double [] {x+deltaX, y, z};
	        cubepoints[5] = new double [] {x+deltaX, y, z+deltaZ};

	        cubevals[0] = implicitEvalFun(cubepoints[0]);
	        cubevals[1] = implicitEvalFun(cubepoints[1]);
	        cubevals[5] = implicitEvalFun(cubepoints[5]);
	        if ((cubevals[0]<isolevel)!=(cubevals[1]<isolevel))
	            yedge[k][0]=addNewVertex(new jv.vecmath.PdVector(VertexInterp(isolevel, cubepoints[0], cubepoints[1], cubevals[0], cubevals[1])));
	        else yedge[k][0]=-1;
	        if ((cubevals[1]<isolevel)!=(cubevals[5]<isolevel))
	            yedge[k][1]=addNewVertex(new jv.vecmath.PdVector(VertexInterp(isolevel, cubepoints[1], cubepoints[5], cubevals[1], cubevals[5])));
	        else yedge[k][1]=-1;
	        ypoint[k] = cubepoints [5];
	        yval[k] = cubevals[5];
	    }
	}

	/** Just starting out on z...
	 */
	
	void initZstorage (int discr [], double x, double y, double zmin, double deltaX, double deltaY, double deltaZ, double isolevel) {
	    double z = zmin;
	    double [][] cubepoints = new double[8][3];
	    double [] cubevals = new double [8];
	    // Because z is the last thing that executes, and it's followed by z's
	    // increment, it pushes the later to increment from 1...
	    cubepoints[1] = new double [] {(x+deltaX), y, z};
	    cubepoints[2] = new double [] {(x+deltaX), (y+deltaY), z};
	    cubepoints[3] = new double [] {x, (y+deltaY), z};

	    cubevals[1] = implicitEvalFun(cubepoints[1]);
	    cubevals[2] = implicitEvalFun(cubepoints[2]);
	    cubevals[3] = implicitEvalFun(cubepoints[3]);
	    if ((cubevals[1] < isolevel) != (cubevals[2]<isolevel))
	    	zedge[0] =addNewVertex(new jv.vecmath.PdVector(VertexInterp(isolevel, cubepoints[1], cubepoints[2], cubevals[1], cubevals[2])));
	    else zedge[0] = -1;
	    if ((cubevals[2]<isolevel) != (cubevals[3]<isolevel))
	        zedge[1] =addNewVertex(new jv.vecmath.PdVector(VertexInterp(isolevel, cubepoints[2], cubepoints[3], cubevals[2], cubevals[3])));
	    else zedge[1] =-1;
	
	    // Corner 2 seeds zpoint and zval for the first cube of this column.
	    zpoint = cubepoints[2];   // The rest have been rolled over
	    zval = cubevals[2];
	}
	
	/** Add a vertex, named by its coordinates and the function value
	 * at that point, and return its index.
	 */
	
	private int addNewVertex(jv.vecmath.PdVector v) {
		double val = m_func.eval(0, v.m_data);
		v.setName(makeFancyName(v, val));
		return addVertex(v);
	}
	
	
	
	void colorByFunction() {
		int nv = getNumVertices();
		for (int i=0; i<nv; i++) {
			jv.vecmath.PdVector v = getVertex(i);
			double val = m_func.eval(0, v.m_data);
			setVertexColor(i, colorize(val));
		}
		makeElementFromVertexColors();
	}

	void colorByDist() {
		int nv = getNumVertices();
		int n = m_func.getNumFunctions();
		Color[] cs = new Color[n];
		cs[0] = m_color;
		for (int i=1; i<n; i++) {
			cs[i] = cs[i-1].darker();
		}
		for (int i=0; i<nv; i++) {
			jv.vecmath.PdVector v = getVertex(i);
			int j=0;
			for (int k=1; k<n; k++) {
				// j counts the constraints that are not tight, from 0 to n-1, which matches the
				// size of cs. Fewer tight constraints give a darker color.
				if (Math.abs(m_func.eval(k, v.m_data))>defTol) j++;//counts constraints that are not tight
			}
			setVertexColor(i, cs[j]);
		}
		makeElementFromVertexColors();
	}



	/** Return the color, given the z-value.
	 */

    Color colorize(double z) {
		// The hue maps vMin to 0.5 and vMax to about 0.833, so the colors range from cyan through
		// blue.
		return Color.getHSBColor((float) ((z-vMin)/(vMax-vMin)/1.5+.5), 1f, 1f);
    }
    
    public void setEqn(String func) { // if the function has been changed, and that we
									  // haven't been called from update, change the proper
									  // function to this one and tell Mr. Viewer about it.
		System.out.println("Setting Imp Eqn "+func);
		// "lhs=rhs" becomes "lhs- (rhs)". Example: "x+y=4" becomes "x+y- (4)". A string without
		// "=" is used as it stands.
		int ind = func.indexOf("=");
		String out = (ind<0) ? func : func.substring(0,ind)+"- ("+func.substring(ind+1)+")";
		// The surface is rebuilt, and other listeners are notified, only when the expression
		// actually changed.
		if (!m_func.getExpression(m_focusExpr).equals(out)) {
		    m_func.setExpression(m_focusExpr, out);
		    computeImpSurf();
		    update(this); // modifying everybody as well...
		}
    }	

}
