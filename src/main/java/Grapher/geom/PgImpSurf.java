/*
 * Builds a polygon mesh of the zero set of a user function of three variables over a box domain.
 * The variables are read as Cartesian, cylindrical (r,t,z) or spherical (r,t,p) coordinates,
 * chosen by the type given to init. computeImpSurf is the entry point: it copies the viewer's time
 * into the function's time parameter, then Polygonize sweeps the grid with x outermost and z
 * innermost. For each cell, Polygoner evaluates only the far corner and rebuilds the rest from
 * edge vertex indices and corner values left by the init*storage methods and by earlier cells.
 * Crossing points are interpolated in parameter space and mapped to xyz by convertToXYZ before
 * they become vertices. setParent must run before any recompute, because computeImpSurf reads the
 * time from the viewer it stores.
 */
package Grapher.geom;

import Grapher.Viewer.PjViewer;
import Grapher.util.PuDomain;
import Grapher.util.PuParams;

import java.awt.Color;

import jv.function.PuFunction;
import jv.geom.PgElementSet;
import jv.number.PuDouble;
import jv.object.PsUpdateIf;
import jv.vecmath.PdVector;

public class PgImpSurf  extends PgElementSet
{
	/**
	 * Coordinate type codes passed as TYPE. For any other value, init sets no variable names or
	 * default ranges, and convertToXYZ treats points as Cartesian.
	 */
	public static final int TYPE_IMPSURF = 4;	
	public static final int TYPE_IMPCYL = 7;	
	public static final int TYPE_IMPSPH = 8;	
	/**
	 * Expression 0 of this function is the implicit equation; its extra parameter time is
	 * refreshed from the viewer on every recompute.
	 */
	protected PuFunction m_func2; 
	protected PuDomain m_domain; 
	protected PuParams m_params; 
	/**
	 * Holds the TYPE given to init; convertToXYZ switches on it.
	 */
	protected int coords;
	/**
	 * Vertex indices on the two grid edges leaving each (y,z) node of the current x face: [0] runs
	 * along y and [1] along z. The value -1 marks an edge the surface does not cross, and
	 * Polygoner reads that flag to infer corner signs.
	 */
	protected int[][][] xedge;
	/**
	 * Same idea for the current y row inside an x slab: [0] is the x-direction edge at the low y
	 * side and [1] the z-direction edge at the far x side.
	 */
	protected int[][] yedge;
	/**
	 * Edges of the current z column: [0] is the cell's edge from corner 1 to corner 2, and [1] is
	 * the edge from corner 2 to corner 3.
	 */
	protected int[] zedge;
	/**
	 * Grid points carried to later cells, so the sweep evaluates each interior node once: xpoint
	 * is corner 7 of the next slab's cell, ypoint corner 5 of the next row's cell and zpoint
	 * corner 2 of the next cell up.
	 */
	protected double[][][] xpoint;
	protected double[][] ypoint;
	protected double[] zpoint;
	/**
	 * Function values at the matching xpoint, ypoint and zpoint entries; only their sign against
	 * zero is used in the corner tests.
	 */
	protected double[][] xval;
	protected double[] yval;
	protected double zval;
	protected int[] discr;
	/**
	 * Elements written so far, current element capacity, total cell count and cells done; the last
	 * two drive the capacity growth in Polygoner.
	 */
	protected int m_numelements, m_maxelements, m_maxcubes, m_cubesprocessed;
	protected Color m_color = null;
	protected boolean useClipbounds = true;
	protected boolean m_bHasVf = false;
    /**
     * True while the expression text contains time, so an update with this object as the event
     * triggers a recompute.
     */
    protected boolean m_doanim=false;
    protected PjViewer m_PjViewer;

	/**
	* Creates an implicit surface in the coordinate system given by TYPE.
	*/
	public PgImpSurf(String Pname, int TYPE) {
	   super(3); 
	   // only initialise here when not subclassed
	   if(getClass() == PgImpSurf.class)
	   init(Pname,TYPE);
	}
	public void init(String Pname,int TYPE)
	{
		super.init();
		setName(Pname);
	    coords=TYPE;
		m_func2 = new PuFunction(3, 1);
		m_func2.setName("Functions");
		m_domain = new PuDomain();
		// Cartesian keeps the domain's own default ranges. The other two types give a min and max
		// per variable, e.g. spherical r in 0..5, t in 0..2π and p in 0..π.
		if(coords==TYPE_IMPSURF)
		{	
			m_func2.setVariables(new String[] {"x", "y","z"});
			m_domain.setVars(new String[] {"x", "y","z"});
			Pname.indexOf("=");
			}
		else if(coords==TYPE_IMPCYL)
		{	
			m_func2.setVariables(new String[] {"r", "t","z"});
			m_domain.setVars(new String[] {"r", "t","z"});
			m_domain.setDefVals(new double[] {0,5,0,2*Math.PI,-5,5});
			}
		else if(coords==TYPE_IMPSPH)
		{	
			m_func2.setVariables(new String[] {"r", "t","p"});
			m_domain.setVars(new String[] {"r", "t","p"});
			m_domain.setDefVals(new double[] {0,5,0,2*Math.PI,0,Math.PI});
		}
			// With the default expression 0, no corner is below zero, so no cell yields polygons
			// until setEqn supplies an equation.
			m_func2.setExpression(0, "0");       
            m_func2.addParameter("time",1.0);
            m_func2.setParent(this);	
		
		// A single count, 25, which Polygonize applies to all three axes.
		m_domain.setDefDiscr(new int[] {25});
		m_domain.setNumDiscr(1);
		m_domain.setAllowSlices(true);
		m_domain.init();
		m_domain.setParent(this);
		m_params = new PuParams();
		m_params.init(3);
		m_params.registerWith(m_func2);
		m_params.setParent(this);
		
		assureElementColors();
		showElementColors(true);
		showVertices(false);
		showSmoothElementColors(true);
	}

	public void start() {
	}
    /**
     * Casts the parent to PjViewer, so a parent of any other type throws ClassCastException, then
     * computes the surface at once.
     */
    public void setParent(PsUpdateIf parent)
    {
        m_PjViewer = (PjViewer)parent;
        computeImpSurf();
    }

	public void setParameters(String[] params)
	{
		// A null array leaves the current parameter set unchanged; otherwise the set is rebuilt
		// with the given names and re-registered with the function.
		if(params != null) {
			m_params.init(params.length, params);
			m_params.registerWith(m_func2);
		}
	}

	public void setParameter(String p, double d) {
		m_func2.setParameter(p, d);
	}

	public double getParameter(String p) {
		PuDouble parm = m_func2.getParameter(p);
		// Unknown parameter names give NaN rather than an exception.
		if (parm != null)
			return parm.getValue();
		else
			return Double.NaN;
	}
	
    /**
     * Three events lead to a recompute: this object while animating, the domain, and the function.
     * The function case re-derives m_doanim by a plain substring test, so any expression text that
     * contains time counts as animated.
     */
    public boolean update(Object event) {
        if(event==this)
        {
		    if(m_doanim)
			    computeImpSurf();
        	super.update(this);
        	return true;
        }
		if(event==m_domain){
			computeImpSurf();
			return super.update(this);
			}
		else if(event == m_func2 ) {
				if(m_func2.getExpression(0).indexOf("time") > -1)
				   m_doanim=true;
				else
					m_doanim=false;
				computeImpSurf();
				return super.update(this);
			}	
		return super.update(this);
		}

	/**
	* Update the object.
	*/
	public synchronized void computeImpSurf() {
		// Time is set before Polygonize so that every evaluation in one sweep sees the same value;
		// m_PjViewer is null until setParent runs.
		m_func2.setParameter("time",m_PjViewer.getTime());
		super.init();
		Polygonize();

		assureElementColors();
		makeElementNormals();
		showEdges(m_domain.isShowEdges());
				showTransparency(m_domain.isTransparent());
		// colorBy 0 colours elements from vertex positions and 1 by z hue; other values keep the
		// colours left by assureElementColors.
		int colorby = m_domain.getColorBy();
		if (colorby == 0)
			makeElementColorsFromXYZ();
		else if (colorby ==1)
			makeElementColorsFromZHue();
		showElementColors(true);
		showSmoothElementColors(true);		
		if (m_color == null)
			setGlobalEdgeColor(Color.gray);
	}

	public void Polygonize() 
	{
		discr=new int[3];
		try {
		    // All three axes share the domain's first discretisation count; if reading it throws,
		    // 25 is used.
		    discr[0] = m_domain.getDiscr(0);
		   } catch(Exception eo)
		   {
			   System.out.println("PgImpSurf"+eo);
	           discr[0] = 25;
		   }
		discr[1]=discr[0];
		discr[2]=discr[0];

        double xmin=m_domain.getMin(0);
        double ymin=m_domain.getMin(1);
        double zmin=m_domain.getMin(2);
        // Cell size per axis, e.g. min -5, max 5 and discr 25 give 0.4.
        double deltaX= (m_domain.getMax(0) - xmin) / discr[0];
        double deltaY= (m_domain.getMax(1) - ymin) / discr[1];
        double deltaZ= (m_domain.getMax(2) - zmin) / discr[2];

		double isolevel=0.0;	
        m_numelements=0;
        // First capacity guess is three elements per cell of one x slab, e.g. 3*25*25 = 1875;
        // Polygoner grows it when full, and the last setNumElements trims it to the count used.
        // m_maxcubes takes the counts from before slicing.
        m_maxelements=3*discr[1]*discr[2];
        setNumElements(m_maxelements);
        m_maxcubes=discr[0]*discr[1]*discr[2];
        m_cubesprocessed=0;

//a sliced axis is reduced to a single thin layer
        if( m_domain.isSliced(0) ) {
            deltaX=0.1;
            discr[0]=1;
		    }
        if( m_domain.isSliced(1) ) {
            deltaY=0.1;
            discr[1]=1;
		    }
        if( m_domain.isSliced(2) ) {
            deltaZ=0.1;
            discr[2]=1;
		    }
		// Storage has one entry more than there are cells along y and z, because the far edges of
		// the last cell in a row or column are kept for the next slab.
		xedge=new int[discr[1]+1][discr[2]+1][2];
		yedge=new int[discr[2]+1][2];
		zedge=new int[2];
		xpoint=new double[discr[1]+1][discr[2]+1][3];
		ypoint=new double[discr[2]+1][3];
		zpoint=new double[3];
		xval=new double[discr[1]+1][discr[2]+1];
		yval=new double[discr[2]+1];

		double[][] cubepoints=new double[8][3];
		double[] cubevals=new double[8];
		
        // initialize the xstorage matrix corresponding to the extreme x (with i=0) side of the first cube
		initXstorage(discr, xmin, ymin, zmin, deltaX, deltaY, deltaZ, isolevel);
		double x=xmin;
        // The storage arrays assume the -x, -y and -z neighbours of each cell were done first, so
        // this loop order is fixed; the row and column storages are refilled at the start of each
        // slab and column.
        for(int i=0; i < discr[0]; i++) {		
            initYstorage(discr, x, ymin, zmin, deltaX, deltaY, deltaZ, isolevel);
            double y=ymin;
            for(int j=0; j < discr[1]; j++) {		
                initZstorage(discr, x, y, zmin, deltaX, deltaY, deltaZ, isolevel);
                double z=zmin;
                for(int k=0; k < discr[2]; k++) {		
                    // Only corner 6, the far corner, is evaluated per cell, e.g. a grid of 25 per
                    // axis costs 25^3 = 15625 such evaluations plus those in the init*storage
                    // methods.
                    cubepoints[6]=new double[] {x+deltaX, y+deltaY, z+deltaZ};
                    cubevals[6]=m_func2.eval(0,cubepoints[6]);
                    Polygoner(cubepoints[6], cubevals[6], i, j, k);
                    m_cubesprocessed++;
                    z=z+deltaZ;
				}
                y=y+deltaY;
			}
			x=x+deltaX;
		}
	    setNumElements(m_numelements);
	}

/**
 *   Processes one grid cell given its far corner pt and the function value there,
 *   reusing the edge vertices stored from the neighbouring cells, and adds the
 *   polygons of the isosurface through the cell as elements. Always returns 1.
 */

	public int Polygoner(double[] pt, double val,int xloc, int yloc, int zloc)
        {
	      double	isolevel=0.0;
		// vertlist holds one vertex index per cell edge. Edges 0-3 join corners 0-1, 1-2, 2-3 and
		// 3-0 on the low z face; 4-7 join the same pattern on the high face; 8-11 join 0-4, 1-5,
		// 2-6 and 3-7. Corner 0 is (x,y,z) and corner 6 is (x+dx,y+dy,z+dz).
		int[] vertlist=new int[12];

	   /*
	      Determine the index into triTable which
	      tells us which vertices are inside of the surface
	   */
	   int cubeindex=0;

	      // Corner n sets bit 1<<n when its value is below zero. Corners 2, 5 and 7 each share an
	      // edge with corner 6: a crossing on that edge means the opposite sign and no crossing
	      // means the same sign, which fixes bits 4, 32 and 128 without evaluating those corners.
	      if (val<isolevel) cubeindex |= 64;
	      if ( (val<isolevel)!=(zval<isolevel) ) {
	         // Edge 10 runs from corner 2, the stored zpoint, to corner 6, the new pt.
	         vertlist[10]=addVertex(new PdVector(VertexInterp(isolevel, zpoint, pt, zval, val)));
		 if( (cubeindex & 64)==0) cubeindex |= 4;		
		 }
	      else {
		vertlist[10]=-1;
		 if( (cubeindex & 64)!=0) cubeindex |= 4;			
		}
	      if ( (val<isolevel)!=(yval[zloc]<isolevel) ) {
	         vertlist[5]=addVertex(new PdVector(VertexInterp(isolevel, ypoint[zloc], pt, yval[zloc], val)));
		 if( (cubeindex & 64)==0) cubeindex |= 32;		
		 }
	      else {
		vertlist[5]=-1;
		 if( (cubeindex & 64)!=0) cubeindex |= 32;			
		}
	      if ( (val<isolevel)!=(xval[yloc][zloc]<isolevel) ) {
	         vertlist[6]=addVertex(new PdVector(VertexInterp(isolevel, pt, xpoint[yloc][zloc], val, xval[yloc][zloc])));
		 if( (cubeindex & 64)==0) cubeindex |= 128;		
		 }
	      else {
		vertlist[6]=-1;
		 if( (cubeindex & 64)!=0) cubeindex |= 128;			
		}
		// The other nine edges come from storage written by neighbouring cells or by the
		// init*storage calls, e.g. edge 0 is the previous row's edge 2 and edge 3 is the previous
		// slab's edge 1.
		vertlist[0]=yedge[zloc][0];
		vertlist[1]=zedge[0];
		vertlist[2]=zedge[1];
		vertlist[3]=xedge[yloc][zloc][0];
		vertlist[4]=yedge[zloc+1][0];
		vertlist[7]=xedge[yloc][zloc+1][0];
		vertlist[8]=xedge[yloc][zloc][1];
		vertlist[9]=yedge[zloc][1];
		vertlist[11]=xedge[yloc+1][zloc][1];

		 // The same sign rule then walks from corner 2 to corners 1 and 3 over edges 1 and 2, from
		 // 1 to 0 over edge 0, and from 0 to 4 over edge 8. Example: corner 6 below zero (64),
		 // edge 10 crossed so corner 2 is not below, and edge 1 uncrossed so corner 1 is not below
		 // either.
		 if( vertlist[ 1]!=-1) {
		    if( (cubeindex & 4)==0) cubeindex |= 2;		
		}
		else {
		    if( (cubeindex & 4)!=0) cubeindex |= 2;			
		}
			
		 if( vertlist[ 2]!=-1)  {
		    if( (cubeindex & 4)==0) cubeindex |= 8;		
		}
		else {
		    if( (cubeindex & 4)!=0) cubeindex |= 8;			
		}

		 if( vertlist[ 0]!=-1)  {
		    if( (cubeindex & 2)==0) cubeindex |= 1;		
		}
		else {
		    if( (cubeindex & 2)!=0) cubeindex |= 1;			
		}

		 if( vertlist[ 8]!=-1)  {
		    if( (cubeindex & 1)==0) cubeindex |= 16;		
		}
		else {
		    if( (cubeindex & 1)!=0) cubeindex |= 16;			
		}

		int vcount=0;
		int lastloc=0;
		int[] verts;
	 	boolean badcube;
		// Each triTable row lists edge numbers grouped into polygons, each group ended by -1;
		// vcount counts the current group and lastloc marks where it began. A row holding only -1
		// yields nothing.
		for(int i=0; i<triTable[cubeindex].length; i++) {
			if(triTable[cubeindex][i] != -1) {
				vcount=vcount+1;
				}
			else if(vcount > 0) { 
				verts=new int[vcount];
				badcube=false;
				for(int k=0; k<vcount; k++ ) {
					// Vertices are copied in reverse, which flips each polygon's orientation
					// relative to the table.
					verts[verts.length-k-1] = vertlist[triTable[cubeindex][k+lastloc]];
					// A group that touches an edge stored as -1 is skipped, so no element refers
					// to a vertex index of -1.
					if(verts[verts.length-k-1]==-1)
						badcube=true;
				}
				if(!badcube) {
				if(m_numelements<m_maxelements)
				{
        			setElement(m_numelements, verts);
					m_numelements=m_numelements+1;
					}
				else 
					{
					// Capacity is scaled by the integer ratio of total to processed cells plus
					// 0.2, e.g. capacity 1875 full after 5000 of 15625 cells becomes 1875*(3+0.2)
					// = 6000.
					m_maxelements=(int)(m_maxelements*(m_maxcubes/m_cubesprocessed+.2));
        			setNumElements(m_maxelements);
        			setElement(m_numelements, verts);
					m_numelements=m_numelements+1;
					}
				}
				vcount=0;
				lastloc=i+1;
		    }
	    }
//keep track of the z vertices 
        xedge[yloc][zloc][0]=vertlist[1];
        xedge[yloc][zloc][1]=vertlist[9];
        yedge[zloc][0]=vertlist[2];
        yedge[zloc][1]=vertlist[10];
        zedge[0]=vertlist[5];
        zedge[1]=vertlist[6];
//keep track of the z points 
        xpoint[yloc][zloc]=pt;
        xval[yloc][zloc]=val;
        ypoint[zloc]=pt;
        yval[zloc]=val;
        zpoint=pt;
        zval=val;
//keep track of the other vertices of the new cube (so they are not repeated)
        if(yloc == discr[1]-1) {
            xedge[yloc+1][zloc][1]=vertlist[10];
		    }
        if(zloc == discr[2]-1) {
            xedge[yloc][zloc+1][0]=vertlist[5];
            yedge[zloc+1][0]=vertlist[6];
		    }
	    return 1;
	    }

	/**
	 * Linear interpolation of the zero crossing, then conversion to xyz. A value within 1e-5 of
	 * zero snaps the result to that endpoint, and nearly equal values return p1 so that mu never
	 * divides by almost zero. Example: values -1 and 3 give mu = 0.25, a quarter of the way from
	 * p1.
	 */
	double[] VertexInterp(double isolevel, double[] p1, double[] p2, double valp1, double valp2)
	{
	   double mu;
	   double[] p=new double[3];

	   if (Math.abs(isolevel-valp1) < 0.00001)return(convertToXYZ(p1));
	   if (Math.abs(isolevel-valp2) < 0.00001)return(convertToXYZ(p2));
	   if (Math.abs(valp1-valp2) < 0.00001)return(convertToXYZ(p1));
	   mu = (isolevel - valp1) / (valp2 - valp1);
	   p[0] = p1[0] + mu * (p2[0] - p1[0]);
	   p[1] = p1[1] + mu * (p2[1] - p1[1]);
	   p[2] = p1[2] + mu * (p2[2] - p1[2]);

	   return convertToXYZ(p);
	}

    /**
     * Run once before the sweep, after the arrays are sized, it fills the x = xmin face for every
     * y,z node including the far ones. xedge[j][k][0] is the crossing between (xmin,y+dy,z) and
     * (xmin,y,z), [1] the crossing between (xmin,y,z) and (xmin,y,z+dz), and xpoint/xval hold
     * corner 7 of cell (0,j,k).
     */
    void initXstorage(int[] discr, double xmin, double ymin, double zmin, double deltaX, double deltaY, double deltaZ, double isolevel)
		{
		double[][] cubepoints=new double[8][3];
		double[] cubevals=new double[8];	
		double x=xmin;
		double y=ymin;
		for(int j=0; j < discr[1]+1; j++) {
			y = ymin + deltaY*j;
			double z=zmin;
			for(int k=0; k < discr[2]+1; k++) {
				z= zmin + deltaZ*k;
				cubepoints[0]=new double[] {x, y, z}; 
				cubepoints[3]=new double[] {x, y+deltaY, z};
				cubepoints[4]=new double[] {x, y, z+deltaZ};
				cubepoints[7]=new double[] {x, y+deltaY, z+deltaZ};
				cubevals[0]=m_func2.eval(0,cubepoints[0]);
				cubevals[3]=m_func2.eval(0,cubepoints[3]);
				cubevals[4]=m_func2.eval(0,cubepoints[4]);
				cubevals[7]=m_func2.eval(0,cubepoints[7]);
			      if ( (cubevals[0]<isolevel)!=(cubevals[3]<isolevel) )  
	         			xedge[j][k][0]=addVertex(new PdVector(VertexInterp(isolevel, cubepoints[3], cubepoints[0], cubevals[3], cubevals[0])));
	         		else xedge[j][k][0]=-1;
			      if ( (cubevals[0]<isolevel)!=(cubevals[4]<isolevel) ) 
				         xedge[j][k][1]=addVertex(new PdVector(VertexInterp(isolevel, cubepoints[0], cubepoints[4], cubevals[0], cubevals[4])));
				     else xedge[j][k][1]=-1;
				xpoint[j][k]=cubepoints[7];
				xval[j][k]=cubevals[7];
				}
			}
		}

    /**
     * Run at the start of each x slab, it fills the y = ymin row: yedge[k][0] is the x-direction
     * edge at (x,ymin,z), [1] the z-direction edge at x+dx, and ypoint/yval hold corner 5 of cell
     * (i,0,k).
     */
    void initYstorage(int[] discr, double x, double ymin, double zmin, double deltaX, double deltaY, double deltaZ, double isolevel)
		{
		double[][] cubepoints=new double[8][3];
		double[] cubevals=new double[8];
		double y=ymin;
		double z=zmin;
		for(int k=0; k < discr[2]+1; k++) {
			z= zmin + deltaZ*k;
			cubepoints[0]=new double[] {x, y, z};
			cubepoints[1]=new double[] {x+deltaX, y, z};
			cubepoints[5]=new double[] {x+deltaX, y, z+deltaZ};
			cubevals[0]=m_func2.eval(0,cubepoints[0]);
			cubevals[1]=m_func2.eval(0,cubepoints[1]);
			cubevals[5]=m_func2.eval(0,cubepoints[5]);
		      if ( (cubevals[0]<isolevel)!=(cubevals[1]<isolevel) )  
         			yedge[k][0]=addVertex(new PdVector(VertexInterp(isolevel, cubepoints[0], cubepoints[1], cubevals[0], cubevals[1])));
         		else yedge[k][0]=-1;
		      if ( (cubevals[1]<isolevel)!=(cubevals[5]<isolevel) ) 
			         yedge[k][1]=addVertex(new PdVector(VertexInterp(isolevel, cubepoints[1], cubepoints[5], cubevals[1], cubevals[5])));
			     else yedge[k][1]=-1;
			ypoint[k]=cubepoints[5];
			yval[k]=cubevals[5];
			}
		}

    /**
     * Run at the start of each z column, it sets the bottom cell's edges from corner 1 to 2 and
     * from 2 to 3 at z = zmin, and stores its corner 2 as zpoint/zval.
     */
    void initZstorage(int[] discr, double x, double y, double zmin, double deltaX, double deltaY, double deltaZ, double isolevel)
		{
		double z=zmin;
		double[][] cubepoints=new double[8][3];
		double[] cubevals=new double[8];
		cubepoints[1]=new double[] {x+deltaX, y, z};
		cubepoints[2]=new double[] {x+deltaX, y+deltaY, z};
		cubepoints[3]=new double[] {x, y+deltaY, z};
		cubevals[1]=m_func2.eval(0,cubepoints[1]);
		cubevals[2]=m_func2.eval(0,cubepoints[2]);
		cubevals[3]=m_func2.eval(0,cubepoints[3]);
	      if ( (cubevals[1]<isolevel)!=(cubevals[2]<isolevel) )  
         		zedge[0]=addVertex(new PdVector(VertexInterp(isolevel, cubepoints[1], cubepoints[2], cubevals[1], cubevals[2])));
         	else zedge[0]=-1;
	      if ( (cubevals[2]<isolevel)!=(cubevals[3]<isolevel) ) 
		         zedge[1]=addVertex(new PdVector(VertexInterp(isolevel, cubepoints[2], cubepoints[3], cubevals[2], cubevals[3])));
		     else zedge[1]=-1;
			zpoint=cubepoints[2];
			zval=cubevals[2];
		}

	public void setEqn(String func) {
		int ind=func.indexOf("=");
		// An equation "lhs=rhs" becomes "lhs- (rhs)", and its zero set is the surface. When there
		// is no "=", the expression is used as it stands.
		String out=(ind<0) ? func : func.substring(0,ind)+"- ("+ func.substring(ind+1)+")";
		// A recompute happens only when the rewritten expression differs from the current one;
		// m_doanim uses the same substring test as update, and the closing update(this) recomputes
		// once more when m_doanim is true.
		if(!m_func2.getExpression(0).equals(out))
		{
			m_func2.setExpression(0, out);
			String e=m_func2.getExpression(0);
			if(e.indexOf("time") > -1)
			   m_doanim=true;
			else
				m_doanim=false;
			computeImpSurf();
			update(this);
		}
	}

		
    /**
     * Cartesian and unknown types return abc itself, not a copy. Cylindrical gives x = r cos t, y
     * = r sin t and keeps z. Spherical measures p from the z axis, e.g. r=2, t=0, p=π/2 gives
     * (2,0,0).
     */
    public double[] convertToXYZ(double[] abc) 
	{
		if(coords == TYPE_IMPSURF)
			return(abc);
		else if(coords == TYPE_IMPCYL)
			{
			double[] xyz=new double[3];
			xyz[0]=abc[0]*Math.cos(abc[1]);
			xyz[1]=abc[0]*Math.sin(abc[1]);
			xyz[2]=abc[2];			
			return(xyz);
			}
		else if(coords == TYPE_IMPSPH)
			{
			double[] xyz=new double[3];
			xyz[0]=abc[0]*Math.sin(abc[2])*Math.cos(abc[1]);
			xyz[1]=abc[0]*Math.sin(abc[2])*Math.sin(abc[1]);
			xyz[2]=abc[0]*Math.cos(abc[2]);			
			return(xyz);
			}
		else
			return(abc);
	}
	/**
	 * Indexed by the 8-bit corner mask built in Polygoner; each row lists edge numbers 0..11 that
	 * form polygons, each group closed by -1, and a row with no polygon holds only -1.
	 */
	public static final int[][] triTable={
{-1},
{ 3,  0,  8,  -1},
{ 0,  1,  9,  -1},
{ 3,  1,  9,  8,  -1},
{ 1,  2,  10, -1},
{ 3,  2,  10, 1,  0,  8,  -1},
{ 0,  2,  10, 9,  -1},
{ 3,  2,  10, 9,  8,  -1},
{ 2,  3,  11, -1},
{ 11, 2,  0,  8,  -1},
{ 2,  1,  9,  0,  3,  11, -1},
{ 11, 2,  1,  9,  8,  -1},
{ 10, 1,  3,  11, -1},
{ 11, 10, 1,  0,  8,  -1},
{ 10, 9,  0,  3,  11, -1},
{ 11, 10, 9,  8,  -1},
{ 4,  7,  8,  -1},
{ 0,  4,  7,  3,  -1},
{ 0,  1,  9,  4,  7,  8,  -1},
{ 1,  9,  4,  7,  3,  -1},
{ 4,  7,  8,  -1, 1,  2,  10,  -1},
{ 2,  10, 1,  0,  4,  7,  3,  -1},
{ 0,  2,  10, 9,  4,  7,  8,  -1},
{ 2,  10, 9,  4,  7,  3,  -1},
{ 4,  7,  11, 2,  3,  8,  -1},
{ 2,  0,  4,  7,  11, -1},
{ 0,  3,  8,  -1, 2,  1,  9,  4,  7,  11, -1},
{ 2,  1,  9,  4,  7,  11, -1},
{ 4,  7,  11, 10, 1,  3,  8,  -1},
{ 10, 1,  0,  4,  7,  11, -1},
{ 0,  3,  8,  -1, 10, 9,  4,  7,  11, -1},
{ 10, 9,  4,  7,  11, -1},
{ 5,  4,  9,  -1},
{ 3,  0,  9,  5,  4,  8,  -1},
{ 5,  4,  0,  1,  -1},
{ 3,  1,  5,  4,  8,  -1},
{ 1,  2,  10, 5,  4,  9,  -1},
{ 3,  2,  10, 5,  4,  8,  -1, 1,  0,  9,  -1},
{ 5,  4,  0,  2,  10, -1},
{ 3,  2,  10, 5,  4,  8,  -1},
{ 2,  3,  11, -1, 5,  4,  9,  -1},
{ 11, 2,  0,  9,  5,  4,  8,  -1},
{ 2,  1,  5,  4,  0,  3,  11, -1},
{ 11, 2,  1,  5,  4,  8,  -1},
{ 10, 5,  4,  9,  1,  3,  11, -1},
{ 11, 10, 5,  4,  8,  -1, 1,  0,  9,  -1},
{ 10, 5,  4,  0,  3,  11, -1},
{ 11, 10, 5,  4,  8,  -1},
{ 9,  5,  7,  8,  -1},
{ 0,  9,  5,  7,  3,  -1},
{ 0,  1,  5,  7,  8,  -1},
{ 1,  5,  7,  3,  -1},
{ 9,  1,  2,  10, 5,  7,  8,  -1},
{ 2,  10, 5,  7,  3,  -1, 1,  0,  9,  -1},
{ 0,  2,  10, 5,  7,  8,  -1},
{ 2,  10, 5,  7,  3,  -1},
{ 9,  5,  7,  11, 2,  3,  8,  -1},
{ 2,  0,  9,  5,  7,  11, -1},
{ 0,  3,  8,  -1, 2,  1,  5,  7,  11, -1},
{ 2,  1,  5,  7,  11, -1},
{ 9,  1,  3,  8,  -1, 10, 5,  7,  11, -1},
{ 10, 5,  7,  11, -1, 1,  0,  9,  -1},
{ 0,  3,  8,  -1, 10, 5,  7,  11, -1},
{ 10, 5,  7,  11, -1},
{ 6,  5,  10, -1},
{ 3,  0,  8,  -1, 6,  5,  10, -1},
{ 0,  1,  10, 6,  5,  9,  -1},
{ 3,  1,  10, 6,  5,  9,  8,  -1},
{ 2,  6,  5,  1,  -1},
{ 3,  2,  6,  5,  1,  0,  8,  -1},
{ 0,  2,  6,  5,  9,  -1},
{ 3,  2,  6,  5,  9,  8,  -1},
{ 6,  5,  10, 2,  3,  11, -1},
{ 11, 6,  5,  10, 2,  0,  8,  -1},
{ 6,  5,  9,  0,  3,  11, -1, 2,  1,  10, -1},
{ 11, 6,  5,  9,  8,  -1, 2,  1,  10, -1},
{ 6,  5,  1,  3,  11, -1},
{ 11, 6,  5,  1,  0,  8,  -1},
{ 6,  5,  9,  0,  3,  11, -1},
{ 11, 6,  5,  9,  8,  -1},
{ 4,  5,  10, 6,  7,  8,  -1},
{ 0,  4,  5,  10, 6,  7,  3,  -1},
{ 0,  1,  10, 6,  7,  8,  -1, 4,  5,  9,  -1},
{ 1,  10, 6,  7,  3,  -1, 4,  5,  9,  -1},
{ 4,  5,  1,  2,  6,  7,  8,  -1},
{ 2,  6,  7,  3,  -1, 0,  4,  5,  1,  -1},
{ 0,  2,  6,  7,  8,  -1, 4,  5,  9,  -1},
{ 2,  6,  7,  3,  -1, 4,  5,  9,  -1},
{ 4,  5,  10, 2,  3,  8,  -1, 6,  7,  11, -1},
{ 6,  7,  11, -1, 2,  0,  4,  5,  10, -1},
{ 0,  3,  8,  -1, 6,  7,  11, -1, 4,  5,  9,  -1, 2,  1,  10, -1},
{ 6,  7,  11, -1, 4,  5,  9,  -1, 2,  1,  10, -1},
{ 4,  5,  1,  3,  8,  -1, 6,  7,  11, -1},
{ 6,  7,  11, -1, 0,  4,  5,  1,  -1},
{ 0,  3,  8,  -1, 6,  7,  11, -1, 4,  5,  9,  -1},
{ 6,  7,  11, -1, 4,  5,  9,  -1},
{ 10, 6,  4,  9,  -1},
{ 3,  0,  9,  10, 6,  4,  8,  -1},
{ 6,  4,  0,  1,  10, -1},
{ 3,  1,  10, 6,  4,  8,  -1},
{ 1,  2,  6,  4,  9,  -1},
{ 3,  2,  6,  4,  8,  -1, 1,  0,  9,  -1},
{ 2,  6,  4,  0,  -1},
{ 3,  2,  6,  4,  8,  -1},
{ 6,  4,  9,  10, 2,  3,  11, -1},
{ 11, 6,  4,  8,  -1, 10, 2,  0,  9,  -1},
{ 6,  4,  0,  3,  11, -1, 2,  1,  10, -1},
{ 11, 6,  4,  8,  -1, 2,  1,  10, -1},
{ 6,  4,  9,  1,  3,  11, -1},
{ 11, 6,  4,  8,  -1, 1,  0,  9,  -1},
{ 6,  4,  0,  3,  11, -1},
{ 11, 6,  4,  8,  -1},
{ 9,  10, 6,  7,  8,  -1},
{ 0,  9,  10, 6,  7,  3,  -1},
{ 0,  1,  10, 6,  7,  8,  -1},
{ 1,  10, 6,  7,  3,  -1},
{ 9,  1,  2,  6,  7,  8,  -1},
{ 2,  6,  7,  3,  -1, 1,  0,  9,  -1},
{ 0,  2,  6,  7,  8,  -1},
{ 2,  6,  7,  3,  -1},
{ 9,  10, 2,  3,  8,  -1, 6,  7,  11, -1},
{ 6,  7,  11, -1, 10, 2,  0,  9,  -1},
{ 0,  3,  8,  -1, 6,  7,  11, -1, 2,  1,  10, -1},
{ 6,  7,  11, -1, 2,  1,  10, -1},
{ 9,  1,  3,  8,  -1, 6,  7,  11, -1},
{ 6,  7,  11, -1, 1,  0,  9,  -1},
{ 0,  3,  8,  -1, 6,  7,  11, -1},
{ 6,  7,  11, -1},
{ 7,  6,  11, -1},
{ 7,  6,  11, 3,  0,  8,  -1},
{ 7,  6,  11, -1, 0,  1,  9,  -1},
{ 7,  6,  11, 3,  1,  9,  8,  -1},
{ 7,  6,  10, 1,  2,  11, -1},
{ 7,  6,  10, 1,  0,  8,  -1, 3,  2,  11, -1},
{ 7,  6,  10, 9,  0,  2,  11, -1},
{ 7,  6,  10, 9,  8,  -1, 3,  2,  11, -1},
{ 7,  6,  2,  3,  -1},
{ 7,  6,  2,  0,  8,  -1},
{ 7,  6,  2,  1,  9,  0,  3,  -1},
{ 7,  6,  2,  1,  9,  8,  -1},
{ 7,  6,  10, 1,  3,  -1},
{ 7,  6,  10, 1,  0,  8,  -1},
{ 7,  6,  10, 9,  0,  3,  -1},
{ 7,  6,  10, 9,  8,  -1},
{ 4,  6,  11, 8,  -1},
{ 3,  0,  4,  6,  11, -1},
{ 0,  1,  9,  4,  6,  11, 8,  -1},
{ 3,  1,  9,  4,  6,  11, -1},
{ 4,  6,  10, 1,  2,  11, 8,  -1},
{ 3,  2,  11, -1, 1,  0,  4,  6,  10, -1},
{ 0,  2,  11, 8,  -1, 4,  6,  10, 9,  -1},
{ 3,  2,  11, -1, 4,  6,  10, 9,  -1},
{ 4,  6,  2,  3,  8,  -1},
{ 4,  6,  2,  0,  -1},
{ 0,  3,  8,  -1, 4,  6,  2,  1,  9,  -1},
{ 4,  6,  2,  1,  9,  -1},
{ 4,  6,  10, 1,  3,  8,  -1},
{ 1,  0,  4,  6,  10, -1},
{ 0,  3,  8,  -1, 4,  6,  10, 9,  -1},
{ 4,  6,  10, 9,  -1},
{ 7,  4,  9,  5,  6,  11, -1},
{ 7,  4,  8,  -1, 3,  0,  9,  5,  6,  11, -1},
{ 7,  4,  0,  1,  5,  6,  11, -1},
{ 7,  4,  8,  -1, 3,  1,  5,  6,  11, -1},
{ 7,  4,  9,  1,  2,  11, -1, 5,  6,  10, -1},
{ 7,  4,  8,  -1, 3,  2,  11, -1, 1,  0,  9,  -1, 5,  6,  10, -1},
{ 7,  4,  0,  2,  11, -1, 5,  6,  10, -1},
{ 7,  4,  8,  -1, 3,  2,  11, -1, 5,  6,  10, -1},
{ 7,  4,  9,  5,  6,  2,  3,  -1},
{ 7,  4,  8,  -1, 5,  6,  2,  0,  9,  -1},
{ 7,  4,  0,  3,  -1, 5,  6,  2,  1,  -1},
{ 7,  4,  8,  -1, 5,  6,  2,  1,  -1},
{ 7,  4,  9,  1,  3,  -1, 5,  6,  10, -1},
{ 7,  4,  8,  -1, 1,  0,  9,  -1, 5,  6,  10, -1},
{ 7,  4,  0,  3,  -1, 5,  6,  10, -1},
{ 7,  4,  8,  -1, 5,  6,  10, -1},
{ 9,  5,  6,  11, 8,  -1},
{ 3,  0,  9,  5,  6,  11, -1},
{ 0,  1,  5,  6,  11, 8,  -1},
{ 3,  1,  5,  6,  11, -1},
{ 9,  1,  2,  11, 8,  -1, 5,  6,  10, -1},
{ 3,  2,  11, -1, 1,  0,  9,  -1, 5,  6,  10, -1},
{ 0,  2,  11, 8,  -1, 5,  6,  10, -1},
{ 3,  2,  11, -1, 5,  6,  10, -1},
{ 9,  5,  6,  2,  3,  8,  -1},
{ 5,  6,  2,  0,  9,  -1},
{ 0,  3,  8,  -1, 5,  6,  2,  1,  -1},
{ 5,  6,  2,  1,  -1},
{ 9,  1,  3,  8,  -1, 5,  6,  10, -1},
{ 1,  0,  9,  -1, 5,  6,  10, -1},
{ 0,  3,  8,  -1, 5,  6,  10, -1},
{ 5,  6,  10, -1},
{ 7,  5,  10, 11, -1},
{ 7,  5,  10, 11, 3,  0,  8,  -1},
{ 7,  5,  9,  0,  1,  10, 11, -1},
{ 7,  5,  9,  8,  -1, 3,  1,  10, 11, -1},
{ 7,  5,  1,  2,  11, -1},
{ 7,  5,  1,  0,  8,  -1, 3,  2,  11, -1},
{ 7,  5,  9,  0,  2,  11, -1},
{ 7,  5,  9,  8,  -1, 3,  2,  11, -1},
{ 7,  5,  10, 2,  3,  -1},
{ 7,  5,  10, 2,  0,  8,  -1},
{ 7,  5,  9,  0,  3,  -1, 2,  1,  10, -1},
{ 7,  5,  9,  8,  -1, 2,  1,  10, -1},
{ 7,  5,  1,  3,  -1},
{ 7,  5,  1,  0,  8,  -1},
{ 7,  5,  9,  0,  3,  -1},
{ 7,  5,  9,  8,  -1},
{ 4,  5,  10, 11, 8,  -1},
{ 3,  0,  4,  5,  10, 11, -1},
{ 0,  1,  10, 11, 8,  -1, 4,  5,  9,  -1},
{ 3,  1,  10, 11, -1, 4,  5,  9,  -1},
{ 4,  5,  1,  2,  11, 8,  -1},
{ 3,  2,  11, -1, 0,  4,  5,  1,  -1},
{ 0,  2,  11, 8,  -1, 4,  5,  9,  -1},
{ 3,  2,  11, -1, 4,  5,  9,  -1},
{ 4,  5,  10, 2,  3,  8,  -1},
{ 2,  0,  4,  5,  10, -1},
{ 0,  3,  8,  -1, 4,  5,  9,  -1, 2,  1,  10, -1},
{ 4,  5,  9,  -1, 2,  1,  10, -1},
{ 4,  5,  1,  3,  8,  -1},
{ 0,  4,  5,  1,  -1},
{ 0,  3,  8,  -1, 4,  5,  9,  -1},
{ 4,  5,  9,  -1},
{ 7,  4,  9,  10, 11, -1},
{ 7,  4,  8,  -1, 3,  0,  9,  10, 11, -1},
{ 7,  4,  0,  1,  10, 11, -1},
{ 7,  4,  8,  -1, 3,  1,  10, 11, -1},
{ 7,  4,  9,  1,  2,  11, -1},
{ 7,  4,  8,  -1, 3,  2,  11, -1, 1,  0,  9,  -1},
{ 7,  4,  0,  2,  11, -1},
{ 7,  4,  8,  -1, 3,  2,  11, -1},
{ 7,  4,  9,  10, 2,  3,  -1},
{ 7,  4,  8,  -1, 10, 2,  0,  9,  -1},
{ 7,  4,  0,  3,  -1, 2,  1,  10, -1},
{ 7,  4,  8,  -1, 2,  1,  10, -1},
{ 7,  4,  9,  1,  3,  -1},
{ 7,  4,  8,  -1, 1,  0,  9,  -1},
{ 7,  4,  0,  3,  -1},
{ 7,  4,  8,  -1},
{ 9,  10, 11, 8,  -1},
{ 3,  0,  9,  10, 11, -1},
{ 0,  1,  10, 11, 8,  -1},
{ 3,  1,  10, 11, -1},
{ 9,  1,  2,  11, 8,  -1},
{ 3,  2,  11, -1, 1,  0,  9,  -1},
{ 0,  2,  11, 8,  -1},
{ 3,  2,  11, -1},
{ 9,  10, 2,  3,  8,  -1},
{ 10, 2,  0,  9,  -1},
{ 0,  3,  8,  -1, 2,  1,  10, -1},
{ 2,  1,  10, -1},
{ 9,  1,  3,  8,  -1},
{ 1,  0,  9,  -1},
{ 0,  3,  8,  -1},
{-1}};
}
