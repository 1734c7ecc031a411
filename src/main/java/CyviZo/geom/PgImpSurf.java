/*
 * Builds a polygon mesh of the zero set of a three-variable function by sweeping marching cubes
 * over a grid. The x and y ranges and the cube count come from the domain, and there is a single
 * layer of cubes in z from 0 to 0.1. update answers a change of the object, its domain or its
 * function by calling computeImpSurf, which runs Polygonize. Polygonize fills edge caches through
 * initXstorage, initYstorage and initZstorage, then calls Polygoner once per cube in x, then y,
 * then z order. Polygoner evaluates only one corner per cube, reads every other crossing from the
 * shared cache fields and writes its own crossings back for the cubes that follow. In polar mode
 * the grid points are (r, t, z), and every vertex passes through convertToXYZ.
 */
package CyviZo.geom;

import CyviZo.util.PuDomain;

import java.awt.Color;

import jv.function.PuFunction;
import jv.geom.PgElementSet;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

public class PgImpSurf extends PgElementSet {

	/**
	 * Type codes given to init. They choose the variable names and the conversion in convertToXYZ;
	 * any other value leaves the variables unset and points unconverted.
	 */
	public static final int TYPE_IMPSURF   = 4;
	public static final int TYPE_IMPPOLAR  = 7;
	
	protected PuFunction m_func2;
	protected PuDomain m_domain;
	
	protected int coords;

	/**
	 * Cached vertex indices for the face at the current x, indexed by y cell and z cell. Slot 0 is
	 * the crossing between (x,y,z) and (x,y+dy,z), slot 1 the crossing between (x,y,z) and
	 * (x,y,z+dz), and -1 means the function does not change sign on that edge.
	 */
	protected int[][][] xedge; 
	protected int[][] yedge;
	protected int[] zedge;
	/**
	 * xpoint, ypoint and zpoint hold the grid points that become corners 7, 5 and 2 of the next
	 * cube, and xval, yval and zval hold their function values, so Polygoner needs one new
	 * evaluation per cube.
	 */
	protected double[][][] xpoint; 
	protected double[][] ypoint;
	protected double[] zpoint;
	protected double[][] xval;
	protected double[] yval;
	protected double   zval;
	
	/**
	 * Cubes per axis: x and y both take the domain's single count, and z is fixed at one layer.
	 */
	protected int[] discr;

	protected boolean m_bHasVf = false;
	
	protected boolean m_bUseGlobalDomain = false;
	protected double[] globaldomain;

	public PgImpSurf(String Pname, int type) {
		super(3);
		// The check stops init from running here for subclasses, which must call init themselves.
		if (getClass() == PgImpSurf.class)
			init(Pname, type);
	}

	public void init(String Pname, int type) {
		super.init();
		setName(Pname);
		coords = type;

		// Set function.
		m_func2 = new PuFunction(3,1);
		m_func2.setName("Functions");

		// Set domain.
		m_domain = new PuDomain();
		// The function gets three variable names but the domain only two, because z is never taken
		// from the domain.
		if (coords == TYPE_IMPSURF) {
			m_func2.setVariables(new String[]{"x", "y", "z"});
			m_domain.setVars(new String[]{"x", "y"});
		} else if (coords == TYPE_IMPPOLAR) {
			m_func2.setVariables(new String[]{"r", "t", "z"});
			m_domain.setVars(new String[]{"r", "t"});
			// Default values for the polar domain: 0 and 5 for r, 0 and 2π for t.
			m_domain.setDefVals(new double[]{0.,5.,0.,2*Math.PI});
		}
		m_func2.setExpression(0,"0");
		m_func2.setParent(this);

		// One discretization count of 40 serves both grid axes, giving 40×40×1 cubes by default.
		m_domain.setDefDiscr(new int[]{40});
		m_domain.setNumDiscr(1);
		m_domain.init();
		m_domain.setParent(this);
		
		// Set object flags.
		showVertices(false);
		showElements(false);
		setGlobalEdgeColor(Color.black);
	}

	public void start() {

	}

	public boolean update(Object event) {
		// A change to the domain or the function re-enters with this object as the event, so every
		// path ends in computeImpSurf.
		if (event == this) {
			computeImpSurf();
			return super.update(this);
		} else if (event == m_domain) {
			update(this);
		} else if (event == m_func2) {
			update(this);
		}
		return true;
	}
	
	public void computeImpSurf() {
		// Polygonize only adds vertices and elements, so the parent's init has to run first, or
		// the new mesh would join the old one.
		super.init();
		Polygonize();
		assureElementColors();
	}
	
	public void Polygonize() {
		/* Get the discretization values, min values, etc. */
		discr = new int[3];
		// The y count copies the x count, so a domain with one discretization value still gives a
		// square grid of cubes.
		discr[0] = m_domain.getDiscr(0);
		discr[1] = discr[0];
		discr[2] = 1;
		double xmin = m_domain.getMin(0),
			ymin = m_domain.getMin(1),
			zmin = 0;
		// Example: x from -2 to 2 with 40 cubes gives deltaX = 4/40 = 0.1. The isolevel is 0
		// because setEqn turns "lhs=rhs" into an expression that is zero on the surface.
		double deltaX = (m_domain.getMax(0)-xmin)/discr[0],
			deltaY = (m_domain.getMax(1)-ymin)/discr[1],
			deltaZ = .1,
			isolevel = 0;
				
		/* Allocate cache space for the edges, points and values of the previous cubes. */
		xedge = new int[discr[1]+1][discr[2]+1][2]; 
		// Each cache has one slot more than there are cubes in y and z, because the edges on the
		// far faces are stored too.
		yedge = new int[discr[2]+1][2];
		zedge = new int[2];
		xpoint = new double[discr[1]+1][discr[2]+1][3]; 
		ypoint = new double[discr[2]+1][3];
		zpoint = new double[3];
		xval = new double[discr[1]+1][discr[2]+1];
		yval = new double[discr[2]+1];
		
		double[][] cubepoints = new double[8][3];
		double[] cubevals = new double[8];
		// The cube at x index 0 reads its x-face edges from this cache, so it must be filled
		// before the sweep starts.
		initXstorage(discr,xmin,ymin,zmin,deltaX,deltaY,deltaZ,isolevel);
		
		double x = xmin;
		for (int i = 0; i < discr[0]; i++, x+=deltaX) {
			// Resets the y-face cache for the first row of each x slice.
			initYstorage(discr,x,ymin,zmin,deltaX,deltaY,deltaZ,isolevel);
			double y = ymin;
			for (int j = 0; j < discr[1]; j++, y+=deltaY) {
				// Sets up the bottom face of each (x,y) column before its cubes are visited.
				initZstorage(discr,x,y,zmin,deltaX,deltaY,deltaZ,isolevel);
				double z = zmin;
				for (int k = 0; k < discr[2]; k++, z+=deltaZ) {
					/* p is the front one, so reuse the old back ones */
					cubepoints[6] = new double[]{x+deltaX,y+deltaY,z+deltaZ};
					// Corner 6, at (x+dx, y+dy, z+dz), is the only corner evaluated here; every
					// other corner's value was cached by an earlier cube or an init step.
					cubevals[6] = m_func2.eval(0,cubepoints[6]);
					Polygoner(cubepoints[6],cubevals[6],i,j,k);
				}
			}
		}
	}
	
	/**
	 * Corner n of the cube sets bit 1<<n of cubeindex when its value is below the isolevel. Only
	 * corner 6 is tested directly. Each other corner is inferred from a known neighbour: a vertex
	 * on the edge between them flips the state, and no vertex keeps it. The method always returns
	 * 1.
	 */
	public int Polygoner(double[] pt, double val, int xloc, int yloc, int zloc) {
		double isolevel = 0.0;
		int[] vertlist = new int[12];
		
		/*
		   Determine the index into the edge table which
		   tells us which vertices are inside of the surface
		*/
		int cubeindex = 0;
		if (val < isolevel) cubeindex |= 64;
		
		/* Find the vertices where the surface intersects the cube */
		if ((val < isolevel) != (zval < isolevel)) {
			// Edge 10 joins corner 2, taken from zpoint, and corner 6. Example: val = -0.3 and
			// zval = 0.2 give a vertex, bit 64 is set, and bit 4 stays clear because corner 2 is
			// outside.
			vertlist[10] = addVertex(new PdVector(VertexInterp(isolevel,zpoint,pt,zval,val)));
			if ((cubeindex & 64) == 0)
				cubeindex |= 4;
		} else {
			vertlist[10] = -1;
			if ((cubeindex & 64) != 0 )
				cubeindex |= 4;
		}
		// Edge 5 pairs corner 6 with corner 5 (bit 32); the next test pairs it with corner 7 (bit
		// 128) along edge 6.
		if ((val < isolevel) != (yval[zloc] < isolevel)) {
			vertlist[5] = addVertex(new PdVector(VertexInterp(isolevel,ypoint[zloc],pt,yval[zloc],val)));
			if ((cubeindex & 64) == 0)
				cubeindex |= 32;
		} else {
			vertlist[5] = -1;
			if ((cubeindex & 64) != 0 )
				cubeindex |= 32;
		}
		if ((val < isolevel) != (xval[yloc][zloc] < isolevel)) {
			vertlist[6] = addVertex(new PdVector(VertexInterp(isolevel,pt,xpoint[yloc][zloc],val,xval[yloc][zloc])));
			if ((cubeindex & 64) == 0)
				cubeindex |= 128;
		} else {
			vertlist[6] = -1;
			if ((cubeindex & 64) != 0 )
				cubeindex |= 128;
		}
		
		/* Copy the vertices from the previous cubes */
		vertlist[0] = yedge[zloc][0];
		// The remaining nine edges were computed by the neighbours at lower x, y or z and only
		// copied here.
		vertlist[1] = zedge[0];
		vertlist[2] = zedge[1];
		vertlist[3] = xedge[yloc][zloc][0];
		vertlist[4] = yedge[zloc+1][0];
		vertlist[7] = xedge[yloc][zloc+1][0];
		vertlist[8] = xedge[yloc][zloc][1];
		vertlist[9] = yedge[zloc][1];
		vertlist[11] = xedge[yloc+1][zloc][1];
		
		/* Set the flagging variables */
		if (vertlist[1] != -1) {
			// Chained inference: corner 1 from corner 2 via edge 1, corner 3 from corner 2 via
			// edge 2, corner 0 from corner 1 via edge 0, and corner 4 from corner 0 via edge 8.
			// This relies on addVertex never returning -1 for a real vertex.
			if ((cubeindex & 4) == 0)
				cubeindex |= 2;
		} else if ((cubeindex & 4) != 0)
			cubeindex |= 2;
			
		if (vertlist[2] != -1) {
			if ((cubeindex & 4) == 0)
				cubeindex |= 8;
		} else if ((cubeindex & 4) != 0)
			cubeindex |= 8;
		
		if (vertlist[0] != -1) {
			if ((cubeindex & 2) == 0)
				cubeindex |= 1;
		} else if ((cubeindex & 2) != 0)
			cubeindex |= 1;
		
		if (vertlist[8] != -1) {
			if ((cubeindex & 1) == 0)
				cubeindex |= 16;
		} else if ((cubeindex & 1) != 0)
			cubeindex |= 16;
		
		/* Create the polygons, skipping any that use a missing vertex */
		int vcount = 0;
		// Example: only corner 6 inside gives cubeindex 64 and the row {6,5,10,-1}. The polygon is
		// then vertlist[10], vertlist[5], vertlist[6], because the loop below fills verts from the
		// end.
		int lastloc = 0;
		// Each -1 in the row closes a polygon of vcount edge numbers starting at lastloc. Rows
		// hold polygons of three or more vertices, not only triangles.
		for (int i = 0; i < triTable[cubeindex].length; i++) {
			if (triTable[cubeindex][i] != -1)
				vcount++;
			else if (vcount > 0) {
				int[] verts = new int[vcount];
				boolean badcube = false;
				for (int k = 0; k < vcount; k++) {
					// Filling back to front reverses the table's winding order.
					verts[vcount-k-1] = vertlist[triTable[cubeindex][k+lastloc]];
					if (verts[vcount-k-1] == -1) badcube = true;
				}
				if (!badcube)
					addElement(new PiVector(verts));
				vcount = 0;
				lastloc = i+1;
			}
		}
		
		/* Update cache */
		xedge[yloc][zloc][0] = vertlist[1];
		// A cube's edges 1, 9, 2 and 10 are the same segments as edges 3 and 8 of the next cube in
		// x and edges 0 and 9 of the next cube in y. Its edges 5 and 6 are edges 1 and 2 of the
		// next cube in z.
		xedge[yloc][zloc][1] = vertlist[9];
		yedge[zloc][0] = vertlist[2];
		yedge[zloc][1] = vertlist[10];
		zedge[0] = vertlist[5];
		zedge[1] = vertlist[6];
		
		// Corner 6 becomes corner 7 of the next cube in x, corner 5 of the next cube in y, and
		// corner 2 of the next cube in z.
		xpoint[yloc][zloc] = pt;
		xval[yloc][zloc] = val;
		ypoint[zloc] = pt;
		yval[zloc] = val;
		zpoint = pt;
		zval = val;
		
		/* Have to compute the ones that aren't stored yet! */
		if (yloc == discr[1]-1)
			xedge[yloc+1][zloc][1] = vertlist[10];
		// At the last y row and the top z layer there is no later cube to write these slots. Edge
		// 10 then becomes edge 11 of the next x cube, and edges 5 and 6 become edges 7 and 4 of
		// the later neighbours.
		if (zloc == discr[2]-1) {
			xedge[yloc][zloc+1][0] = vertlist[5];
			yedge[zloc+1][0] = vertlist[6];
		}
		
		// The result is always 1; callers in this class ignore it.
		return 1;		
	}
	
	/*
	   VertexInterp: Interpolate a vertex with a different value along a line.
	   Given two points and their values, interpolates a vertex on the line between them,
	   where the value is the same as isolevel.  This is used when the inside of a
	   function is changing, giving the boundary shape.
	*/
	double[] VertexInterp(double isolevel, double[] p1, double[] p2, double valp1, double valp2) {
		// Interpolation runs in grid coordinates, and only the result is converted, so in polar
		// mode the vertex lies on the straight (r, t) segment before it is mapped to x and y.
		int i;
		double mu;
		double[] p = new double[3];
		
		// Endpoint values within 1e-5 of the isolevel return that endpoint. Nearly equal endpoint
		// values return p1, which also avoids dividing by almost zero.
		if (Math.abs(isolevel-valp1) < .00001)
			return convertToXYZ(p1);
		if (Math.abs(isolevel-valp2) < .00001)
			return convertToXYZ(p2);
		if (Math.abs(valp1 - valp2) < .00001)
			return convertToXYZ(p1);
		// Example: valp1 = -1 and valp2 = 3 give mu = 1/4, so p sits a quarter of the way from p1
		// to p2.
		mu = (isolevel - valp1) / (valp2 - valp1);
		for (i = 0; i < 3; i++)
			p[i] = p1[i] + mu * (p2[i] - p1[i]);
		
		return convertToXYZ(p);
	}
	
	/*
	   The initializers for quick computation of neighbour values
	     -- Takes advantage of edges that are already computed, and only computes new
	        edges, which also reduces the number of vectors that are stored.
	*/
	void initXstorage(int[] discr, double xmin, double ymin, double zmin, double deltaX, double deltaY, double deltaZ, double isolevel) {
		// Works on the plane x = xmin. j runs up to discr[1] inclusive, so the last row also
		// samples y + deltaY past the domain's maximum.
		double[][] cubepoints = new double[8][3];
		double[] cubevals = new double[8];
		
		double x = xmin, y = ymin;
		double z;
		for (int j = 0; j < discr[1]+1; j++)  {
			y = ymin + deltaY*(j);
			z = zmin;
			for (int k = 0; k < discr[2]+1; k++) {
				z = zmin + deltaZ*(k);
				cubepoints[0] = new double[]{x,y,z};
				cubepoints[3] = new double[]{x,y+deltaY,z};
				cubepoints[4] = new double[]{x,y,z+deltaZ};
				cubepoints[7] = new double[]{x,y+deltaY,z+deltaZ};
				cubevals[0] = m_func2.eval(0,cubepoints[0]);
				cubevals[3] = m_func2.eval(0,cubepoints[3]);
				cubevals[4] = m_func2.eval(0,cubepoints[4]);
				cubevals[7] = m_func2.eval(0,cubepoints[7]);
				
				/* Compute the two edges for me! */
				if ((cubevals[0] < isolevel)!=(cubevals[3] < isolevel))
					xedge[j][k][0] = addVertex(
							new PdVector(VertexInterp(isolevel,cubepoints[3],cubepoints[0],cubevals[3],cubevals[0])));
				else 
					xedge[j][k][0] = -1;
				// Slot 0 stores edge 3 (corners 3 to 0) and slot 1 stores edge 8 (corners 0 to 4)
				// for the cube at x index 0 in row j and layer k.
				if ((cubevals[0] < isolevel)!=(cubevals[4] < isolevel))
					xedge[j][k][1] = addVertex(
							new PdVector(VertexInterp(isolevel,cubepoints[0],cubepoints[4],cubevals[0],cubevals[4])));
				else 
					xedge[j][k][1] = -1;
					
				// Corner 7 of that cube, (x, y+dy, z+dz), is kept so Polygoner can test edge 6
				// against it.
				xpoint[j][k] = cubepoints[7];
				xval[j][k] = cubevals[7];
			}
		}
	}
	/**
	 * For the row y = ymin of the slice starting at x, this stores edge 0 (corners 0 to 1) and
	 * edge 9 (corners 1 to 5) for each layer k, plus corner 5 for edge 5.
	 */
	void initYstorage(int[] discr, double x, double ymin, double zmin, double deltaX, double deltaY, double deltaZ, double isolevel) {
		double[][] cubepoints = new double[8][3];
		double[] cubevals = new double[8];
		
		double y = ymin;
		double z = zmin;
		// k also reaches discr[2], so the top layer's edge 4 can read yedge[zloc+1].
		for (int k = 0; k < discr[2]+1; k++) {
			z = zmin + deltaZ*(k);
			cubepoints[0] = new double[]{x,y,z};
			cubepoints[1] = new double[]{x+deltaX,y,z};
			cubepoints[5] = new double[]{x+deltaX,y,z+deltaZ};
			cubevals[0] = m_func2.eval(0,cubepoints[0]);
			cubevals[1] = m_func2.eval(0,cubepoints[1]);
			cubevals[5] = m_func2.eval(0,cubepoints[5]);
			
			/* Compute the two edges for me! */
			if ((cubevals[0] < isolevel)!=(cubevals[1] < isolevel))
				yedge[k][0] = addVertex(
						new PdVector(VertexInterp(isolevel,cubepoints[0],cubepoints[1],cubevals[0],cubevals[1])));
			else
				yedge[k][0] = -1;
			if ((cubevals[1] < isolevel)!=(cubevals[5] < isolevel))
				yedge[k][1] = addVertex(
						new PdVector(VertexInterp(isolevel,cubepoints[1],cubepoints[5],cubevals[1],cubevals[5])));
			else
				yedge[k][1] = -1;
			
			ypoint[k] = cubepoints[5];
			yval[k] = cubevals[5];
		}
	}
	/**
	 * For the column at (x, y), this stores edges 1 and 2 of the bottom face and keeps corner 2,
	 * so the lowest cube can test edge 10.
	 */
	void initZstorage(int[] discr, double x, double y, double zmin, double deltaX, double deltaY, double deltaZ, double isolevel) {
		double z = zmin;
		double[][] cubepoints = new double[8][3];
		double[] cubevals = new double[8];
		
		cubepoints[1] = new double[]{x+deltaX,y,z};
		cubepoints[2] = new double[]{x+deltaX,y+deltaY,z};
		cubepoints[3] = new double[]{x,y+deltaY,z};
		cubevals[1] = m_func2.eval(0,cubepoints[1]);
		cubevals[2] = m_func2.eval(0,cubepoints[2]);
		cubevals[3] = m_func2.eval(0,cubepoints[3]);
		
		/* Compute the two edges for me! */
		if ((cubevals[1] < isolevel)!=(cubevals[2] < isolevel))
			zedge[0] = addVertex(
					new PdVector(VertexInterp(isolevel,cubepoints[1],cubepoints[2],cubevals[1],cubevals[2])));
		else
			zedge[0] = -1;
		if ((cubevals[2] < isolevel)!=(cubevals[3] < isolevel))
			zedge[1] = addVertex(
					new PdVector(VertexInterp(isolevel,cubepoints[2],cubepoints[3],cubevals[2],cubevals[3])));
		else
			zedge[1] = -1;
		
		// zpoint and zval are overwritten by Polygoner after each cube, so the next cube up sees
		// the previous cube's corner 6 as its corner 2.
		zpoint = cubepoints[2];
		zval = cubevals[2];
	}

	/**
	 * An input of the form "lhs=rhs" becomes "lhs- (rhs)", so the surface is the zero set. The
	 * input without "=" is used as it stands.
	 */
	public void setEqn(String func) {
		// Only the first "=" splits the input: "a=b=c" becomes "a- (b=c)", and "x^2+y^2=1" becomes
		// "x^2+y^2- (1)".
		int ind = func.indexOf("=");
		String out = (ind<0) ? func : (func.substring(0,ind))+"- ("+(func.substring(ind+1))+")";
		// An unchanged expression skips the rebuild, so setting the same equation twice costs
		// nothing.
		if (!m_func2.getExpression(0).equals(out)) {
			m_func2.setExpression(0,out);
			update(this);
		}
	}

	/**
	 * With m_bUseGlobalDomain set, the values go into m_domain and the mesh is rebuilt. Otherwise
	 * the array is only held in globaldomain and the mesh is left as it is.
	 */
	public void setDomain(double[] domain) {
		if (m_bUseGlobalDomain) {
			m_domain.setVals(domain);
			update(this);
		} else
			globaldomain = domain;
	}

	/**
	 * Polar input (r, t, z) maps to (r cos t, r sin t, z); for example, r = 2 and t = π/2 give
	 * about (0, 2, z). The other types return the same array that was passed in.
	 */
	public double[] convertToXYZ(double[] abc) {
		if (coords == TYPE_IMPSURF) 
			return abc;
		else if (coords == TYPE_IMPPOLAR) {
			double[] xyz = new double[3];
			xyz[0] = abc[0]*Math.cos(abc[1]);
			xyz[1] = abc[0]*Math.sin(abc[1]);
			xyz[2] = abc[2];
			return xyz;
		} else {
			return abc;
		}
	}

	/*
	 * Marching cubes polygon table, indexed by the 8-bit cube index
	 * (one bit per cube corner). Each polygon is a list of edge numbers ended by -1.
	 */
	final static int[][] triTable = new int[][]{
			{-1},
	    {3,0,8,-1},
	    {0,1,9,-1},
	    {3,1,9,8,-1},
	    {1,2,10,-1},
	    {3,2,10,1,0,8,-1},
	    {0,2,10,9,-1},
	    {3,2,10,9,8,-1},
	    {2,3,11,-1},
	    {11,2,0,8,-1},
	    {2,1,9,0,3,11,-1},
	    {11,2,1,9,8,-1},
	    {10,1,3,11,-1},
	    {11,10,1,0,8,-1},
	    {10,9,0,3,11,-1},
	    {11,10,9,8,-1},
	    {4,7,8,-1},
	    {0,4,7,3,-1},
	    {0,1,9,4,7,8,-1},
	    {1,9,4,7,3,-1},
	    {4,7,8,-1,1,2,10,-1},
	    {2,10,1,0,4,7,3,-1},
	    {0,2,10,9,4,7,8,-1},
	    {2,10,9,4,7,3,-1},
	    {4,7,11,2,3,8,-1},
	    {2,0,4,7,11,-1},
	    {0,3,8,-1,2,1,9,4,7,11,-1},
	    {2,1,9,4,7,11,-1},
	    {4,7,11,10,1,3,8,-1},
	    {10,1,0,4,7,11,-1},
	    {0,3,8,-1,10,9,4,7,11,-1},
	    {10,9,4,7,11,-1},
	    {5,4,9,-1},
	    {3,0,9,5,4,8,-1},
	    {5,4,0,1,-1},
	    {3,1,5,4,8,-1},
	    {1,2,10,5,4,9,-1},
	    {3,2,10,5,4,8,-1,1,0,9,-1},
	    {5,4,0,2,10,-1},
	    {3,2,10,5,4,8,-1},
	    {2,3,11,-1,5,4,9,-1},
	    {11,2,0,9,5,4,8,-1},
	    {2,1,5,4,0,3,11,-1},
	    {11,2,1,5,4,8,-1},
	    {10,5,4,9,1,3,11,-1},
	    {11,10,5,4,8,-1,1,0,9,-1},
	    {10,5,4,0,3,11,-1},
	    {11,10,5,4,8,-1},
	    {9,5,7,8,-1},
	    {0,9,5,7,3,-1},
	    {0,1,5,7,8,-1},
	    {1,5,7,3,-1},
	    {9,1,2,10,5,7,8,-1},
	    {2,10,5,7,3,-1,1,0,9,-1},
	    {0,2,10,5,7,8,-1},
	    {2,10,5,7,3,-1},
	    {9,5,7,11,2,3,8,-1},
	    {2,0,9,5,7,11,-1},
	    {0,3,8,-1,2,1,5,7,11,-1},
	    {2,1,5,7,11,-1},
	    {9,1,3,8,-1,10,5,7,11,-1},
	    {10,5,7,11,-1,1,0,9,-1},
	    {0,3,8,-1,10,5,7,11,-1},
	    {10,5,7,11,-1},
	    {6,5,10,-1},
	    {3,0,8,-1,6,5,10,-1},
	    {0,1,10,6,5,9,-1},
	    {3,1,10,6,5,9,8,-1},
	    {2,6,5,1,-1},
	    {3,2,6,5,1,0,8,-1},
	    {0,2,6,5,9,-1},
	    {3,2,6,5,9,8,-1},
	    {6,5,10,2,3,11,-1},
	    {11,6,5,10,2,0,8,-1},
	    {6,5,9,0,3,11,-1,2,1,10,-1},
	    {11,6,5,9,8,-1,2,1,10,-1},
	    {6,5,1,3,11,-1},
	    {11,6,5,1,0,8,-1},
	    {6,5,9,0,3,11,-1},
	    {11,6,5,9,8,-1},
	    {4,5,10,6,7,8,-1},
	    {0,4,5,10,6,7,3,-1},
	    {0,1,10,6,7,8,-1,4,5,9,-1},
	    {1,10,6,7,3,-1,4,5,9,-1},
	    {4,5,1,2,6,7,8,-1},
	    {2,6,7,3,-1,0,4,5,1,-1},
	    {0,2,6,7,8,-1,4,5,9,-1},
	    {2,6,7,3,-1,4,5,9,-1},
	    {4,5,10,2,3,8,-1,6,7,11,-1},
	    {6,7,11,-1,2,0,4,5,10,-1},
	    {0,3,8,-1,6,7,11,-1,4,5,9,-1,2,1,10,-1},
	    {6,7,11,-1,4,5,9,-1,2,1,10,-1},
	    {4,5,1,3,8,-1,6,7,11,-1},
	    {6,7,11,-1,0,4,5,1,-1},
	    {0,3,8,-1,6,7,11,-1,4,5,9,-1},
	    {6,7,11,-1,4,5,9,-1},
	    {10,6,4,9,-1},
	    {3,0,9,10,6,4,8,-1},
	    {6,4,0,1,10,-1},
	    {3,1,10,6,4,8,-1},
	    {1,2,6,4,9,-1},
	    {3,2,6,4,8,-1,1,0,9,-1},
	    {2,6,4,0,-1},
	    {3,2,6,4,8,-1},
	    {6,4,9,10,2,3,11,-1},
	    {11,6,4,8,-1,10,2,0,9,-1},
	    {6,4,0,3,11,-1,2,1,10,-1},
	    {11,6,4,8,-1,2,1,10,-1},
	    {6,4,9,1,3,11,-1},
	    {11,6,4,8,-1,1,0,9,-1},
	    {6,4,0,3,11,-1},
	    {11,6,4,8,-1},
	    {9,10,6,7,8,-1},
	    {0,9,10,6,7,3,-1},
	    {0,1,10,6,7,8,-1},
	    {1,10,6,7,3,-1},
	    {9,1,2,6,7,8,-1},
	    {2,6,7,3,-1,1,0,9,-1},
	    {0,2,6,7,8,-1},
	    {2,6,7,3,-1},
	    {9,10,2,3,8,-1,6,7,11,-1},
	    {6,7,11,-1,10,2,0,9,-1},
	    {0,3,8,-1,6,7,11,-1,2,1,10,-1},
	    {6,7,11,-1,2,1,10,-1},
	    {9,1,3,8,-1,6,7,11,-1},
	    {6,7,11,-1,1,0,9,-1},
	    {0,3,8,-1,6,7,11,-1},
	    {6,7,11,-1},
	    {7,6,11,-1},
	    {7,6,11,3,0,8,-1},
	    {7,6,11,-1,0,1,9,-1},
	    {7,6,11,3,1,9,8,-1},
	    {7,6,10,1,2,11,-1},
	    {7,6,10,1,0,8,-1,3,2,11,-1},
	    {7,6,10,9,0,2,11,-1},
	    {7,6,10,9,8,-1,3,2,11,-1},
	    {7,6,2,3,-1},
	    {7,6,2,0,8,-1},
	    {7,6,2,1,9,0,3,-1},
	    {7,6,2,1,9,8,-1},
	    {7,6,10,1,3,-1},
	    {7,6,10,1,0,8,-1},
	    {7,6,10,9,0,3,-1},
	    {7,6,10,9,8,-1},
	    {4,6,11,8,-1},
	    {3,0,4,6,11,-1},
	    {0,1,9,4,6,11,8,-1},
	    {3,1,9,4,6,11,-1},
	    {4,6,10,1,2,11,8,-1},
	    {3,2,11,-1,1,0,4,6,10,-1},
	    {0,2,11,8,-1,4,6,10,9,-1},
	    {3,2,11,-1,4,6,10,9,-1},
	    {4,6,2,3,8,-1},
	    {4,6,2,0,-1},
	    {0,3,8,-1,4,6,2,1,9,-1},
	    {4,6,2,1,9,-1},
	    {4,6,10,1,3,8,-1},
	    {1,0,4,6,10,-1},
	    {0,3,8,-1,4,6,10,9,-1},
	    {4,6,10,9,-1},
	    {7,4,9,5,6,11,-1},
	    {7,4,8,-1,3,0,9,5,6,11,-1},
	    {7,4,0,1,5,6,11,-1},
	    {7,4,8,-1,3,1,5,6,11,-1},
	    {7,4,9,1,2,11,-1,5,6,10,-1},
	    {7,4,8,-1,3,2,11,-1,1,0,9,-1,5,6,10,-1},
	    {7,4,0,2,11,-1,5,6,10,-1},
	    {7,4,8,-1,3,2,11,-1,5,6,10,-1},
	    {7,4,9,5,6,2,3,-1},
	    {7,4,8,-1,5,6,2,0,9,-1},
	    {7,4,0,3,-1,5,6,2,1,-1},
	    {7,4,8,-1,5,6,2,1,-1},
	    {7,4,9,1,3,-1,5,6,10,-1},
	    {7,4,8,-1,1,0,9,-1,5,6,10,-1},
	    {7,4,0,3,-1,5,6,10,-1},
	    {7,4,8,-1,5,6,10,-1},
	    {9,5,6,11,8,-1},
	    {3,0,9,5,6,11,-1},
	    {0,1,5,6,11,8,-1},
	    {3,1,5,6,11,-1},
	    {9,1,2,11,8,-1,5,6,10,-1},
	    {3,2,11,-1,1,0,9,-1,5,6,10,-1},
	    {0,2,11,8,-1,5,6,10,-1},
	    {3,2,11,-1,5,6,10,-1},
	    {9,5,6,2,3,8,-1},
	    {5,6,2,0,9,-1},
	    {0,3,8,-1,5,6,2,1,-1},
	    {5,6,2,1,-1},
	    {9,1,3,8,-1,5,6,10,-1},
	    {1,0,9,-1,5,6,10,-1},
	    {0,3,8,-1,5,6,10,-1},
	    {5,6,10,-1},
	    {7,5,10,11,-1},
	    {7,5,10,11,3,0,8,-1},
	    {7,5,9,0,1,10,11,-1},
	    {7,5,9,8,-1,3,1,10,11,-1},
	    {7,5,1,2,11,-1},
	    {7,5,1,0,8,-1,3,2,11,-1},
	    {7,5,9,0,2,11,-1},
	    {7,5,9,8,-1,3,2,11,-1},
	    {7,5,10,2,3,-1},
	    {7,5,10,2,0,8,-1},
	    {7,5,9,0,3,-1,2,1,10,-1},
	    {7,5,9,8,-1,2,1,10,-1},
	    {7,5,1,3,-1},
	    {7,5,1,0,8,-1},
	    {7,5,9,0,3,-1},
	    {7,5,9,8,-1},
	    {4,5,10,11,8,-1},
	    {3,0,4,5,10,11,-1},
	    {0,1,10,11,8,-1,4,5,9,-1},
	    {3,1,10,11,-1,4,5,9,-1},
	    {4,5,1,2,11,8,-1},
	    {3,2,11,-1,0,4,5,1,-1},
	    {0,2,11,8,-1,4,5,9,-1},
	    {3,2,11,-1,4,5,9,-1},
	    {4,5,10,2,3,8,-1},
	    {2,0,4,5,10,-1},
	    {0,3,8,-1,4,5,9,-1,2,1,10,-1},
	    {4,5,9,-1,2,1,10,-1},
	    {4,5,1,3,8,-1},
	    {0,4,5,1,-1},
	    {0,3,8,-1,4,5,9,-1},
	    {4,5,9,-1},
	    {7,4,9,10,11,-1},
	    {7,4,8,-1,3,0,9,10,11,-1},
	    {7,4,0,1,10,11,-1},
	    {7,4,8,-1,3,1,10,11,-1},
	    {7,4,9,1,2,11,-1},
	    {7,4,8,-1,3,2,11,-1,1,0,9,-1},
	    {7,4,0,2,11,-1},
	    {7,4,8,-1,3,2,11,-1},
	    {7,4,9,10,2,3,-1},
	    {7,4,8,-1,10,2,0,9,-1},
	    {7,4,0,3,-1,2,1,10,-1},
	    {7,4,8,-1,2,1,10,-1},
	    {7,4,9,1,3,-1},
	    {7,4,8,-1,1,0,9,-1},
	    {7,4,0,3,-1},
	    {7,4,8,-1},
	    {9,10,11,8,-1},
	    {3,0,9,10,11,-1},
	    {0,1,10,11,8,-1},
	    {3,1,10,11,-1},
	    {9,1,2,11,8,-1},
	    {3,2,11,-1,1,0,9,-1},
	    {0,2,11,8,-1},
	    {3,2,11,-1},
	    {9,10,2,3,8,-1},
	    {10,2,0,9,-1},
	    {0,3,8,-1,2,1,10,-1},
	    {2,1,10,-1},
	    {9,1,3,8,-1},
	    {1,0,9,-1},
	    {0,3,8,-1},
	    {-1}
	};
}
