package jvx.geom;

import jv.geom.PgElementSet;
import jv.geom.PgPolygon;
import jv.geom.PgVectorField;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.project.PgGeometry;
import jv.project.PgGeometryIf;
import jv.vecmath.P_Vector;
import jv.vecmath.PdBary;
import jv.vecmath.PdBaryDir;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

import jvx.numeric.PnMassMatrix;
import jvx.numeric.PnStraightestGeodesic;

/**
 *	PgPolygonOnElementSet handles a crossing polygon on a surface mesh. 
 *			Vertices are stored by element indices and barycentric coordinates within
 *			an element.
 */

public class PgPolygonOnElementSet extends PgPolygon
{

 	/**
 	 * Only reset this value if you know what you are doing. 
 	 */
	static public double BARYEPS = 0.005;
	
	/**
 	 * Polygon accuracy parameter, only reset this value if you know what you are doing.
 	 */
 	public double m_eps = BARYEPS;
	
	/**
	 * Corresponding geometry, a triangulated surface given by PgElementSet.
	 */
	protected PgElementSet m_geom;
	
	/**
	 * Dimension of elements, always three for surface.
	 */
	final protected static int m_dimOfElements 		  = 3;

	/**
	 * Barycentric coordinates of vertices within a triangle which contains the vertex.
	 */
	protected PdBary m_vertexBary[]		= new PdBary[0];
	
	/*
	 *  Caching some values to avoid frequent object creation
	 */
	
	/**
	 * Straightest geodesics exponential map for internal computation.
	 */
	transient protected PnStraightestGeodesic m_exp;
	
	transient private PdVector m_bary[]=new PdVector[m_dimOfElements];
	transient private PdBaryDir m_diff=new PdBaryDir(m_dimOfElements);
	transient private int[]           m_notzero=new int[2];
	transient private int[]           m_zero   =new int[2];
	transient private int[]           m_numzero=new int[2];
	transient private PdBary[]       m_v = null;
	transient private int[]         m_n=new int[2];
	transient private PiVector[]   m_altElem=null;
	transient private PgVertexStar[] m_star=null;
	transient private boolean[] m_bStarUsed=new boolean[2];

	/**
	 * Highest level functions
	 */
	 
	 /**
	  * Merge given polygon with this polygon.
	  * If the merged polygon shares a vertex with this polygon,
	  * the barycentric coordinates are copied starting at the shared vertex.
	  * @param pin PgPolygonOnElementSet given.
	  */
	public boolean merge(PgGeometryIf pin)
	{
		// copy geometry entries from given polygon.
		int nThis=getNumVertices();
		if (!super.merge(pin))
			return false;
		if ((pin instanceof PgPolygonOnElementSet)==false)
			return false;
		PgPolygonOnElementSet pg=(PgPolygonOnElementSet)pin;
		
		// Copy geometry entries from given polygon.
		int nIn=pg.getNumVertices();
		int n;
		// super.merge has already grown the vertex count; if it equals the sum no vertex was
		// shared, otherwise the first vertex of pin coincides with the last one of this polygon
		// and overwrites it.
		if (nThis+nIn==m_numVertices) n=nThis;
		else n=nThis-1;
		
		PdBary.copy(m_vertexBary, n,
					pg.getVertexBary(), 0, nIn);
		return true;
	}
	
	public void addPolygon(PgPolygonOnElementSet  pg)
	{
		merge(pg); 
	}
	
	/**
	 * Get the vertex element index of given vertex i.
	 * @return int vertex element index.
	 */
	public int getVertexElemInd(int i) {
		if (i>=0 && i<m_numVertices)
			return m_vertexBary[i].getElementInd();
		else {
			PsDebug.warning("Vertex index out of bounds: "+i+".");
			return -1;
		}
	}
	
    /**
     * Get the vertex element index of all vertices.
     */
    public PiVector getVertexElemInd() {
    	PiVector vecElemInd=new PiVector(m_numVertices);
		for (int i=0; i<m_numVertices; i++)
			vecElemInd.m_data[i]=m_vertexBary[i].getElementInd();
		return vecElemInd;
    }
    
    /**
     * Get the element index of given vertex i.
     * @return int element.
     */
    public int getElemInd(int i) {
    	return getVertexElemInd(i);
    }
    
    /**
     * Get the element indices of all vertices.
     * @return PiVector element indices.
     */
    public PiVector getElemInd() {
    	return getVertexElemInd();
    }
    
    /**
	 * Project curve onto element set starting at given barycentric point.
	 * Function adds new vertices to the curve where it crosses an edge
	 * of the surface. New vertices are added in barycentric coordinates.
	 * @param pgSet surface to project onto.
	 * @param pgPolygon given curve to be projected.
	 * @param bStart projected start vertex of the curve, is modified.
	 * @param pgBary adds projected vertices to this parameter and defines a
	 *        PgPolygonOnElementSet.
	 * @return directions between consecutive projected vertices.
	 */
	public static PdBaryDir[] projectCurveOntoElementSet(PgElementSet pgSet, PgPolygon pgPolygon, 
											PdBary bStart, PgPolygonOnElementSet pgBary)					
	{
		if (pgBary!=null) {
			pgBary.setGeometry(pgSet);
			pgBary.setName("Projected "+pgPolygon.getName());
		}
		
		// Get vertices of curve
		int numVertices = pgPolygon.getNumVertices();
		int numEdges    = pgPolygon.getNumEdges();
		boolean isClosed=pgPolygon.isClosed();

		if (numVertices==0)
			return new PdBaryDir[0];

		// get starting point and the tangent to projected curve
		// tangent will be stored in array 'to'.
		PdBary bOffset=bStart;
		// A start point on an edge belongs to several elements; choose the one whose plane lies
		// closest to the second curve vertex so the walk starts in the direction of the curve.
		if (bOffset.isOnEdge()!=-1) {
			PdBary[] bd=PwBary.getBaryDescriptions(pgSet, bOffset, 1e-10);
			double dmin=Double.POSITIVE_INFINITY;
			double d=0.0;
			int imin=-1;
			for (int i=0; i<bd.length; i++) {
				int ind=bd[i].getElementInd();
				d=Math.abs(PuVectorGeom.distOfPointToPlane(pgPolygon.getVertex(1), 
							pgSet.getVertex(pgSet.getElement(ind).m_data[0]),
								pgSet.getElementNormal(ind)));
				if (d<dmin) {
					dmin=d;
					imin=i;
				}
			}
			bOffset=bd[imin];
		}
		
		// Initial capacity; the arrays double when full.
		int n=8;
		PdBary[] bTo=new PdBary[n];
		PdBaryDir[] to=new PdBaryDir[n];
		int ind=1;
		bTo[ind-1]=PdBary.copyNew(bOffset);
		PdBary bFrom=new PdBary(m_dimOfElements);bFrom.copy(bTo[ind-1]);
		PdBaryDir diff=new PdBaryDir(m_dimOfElements);
		PdBary bEnd=new PdBary(m_dimOfElements);
		int currentElement=-1;
		int currentElementMem=bOffset.getElementInd();
		
		for(int i=0; i<numEdges; i++){
			// projected curve standards.
			PdVector curveVertex1=pgPolygon.getVertex((i+1)%numVertices);

			// Check for each edge if it crosses curveVertex1
			currentElement=-1;
			double lambda;
			do {
				lambda=1.0;

				// Compute difference of bOffset to mid point pgPolygon.getVertex((i+1)%numVertices)
				PwBary.projectOntoElement(pgSet, currentElementMem, curveVertex1, bEnd);
				diff.sub(bEnd, bOffset);
					int edgeNumber=-1;
					for (int k=0; k<m_dimOfElements; k++) {
						// Parameter at which coordinate k reaches zero along diff; only decreasing
						// coordinates (diff<0) can leave the triangle, and the smallest such c
						// picks the edge crossed first.
						double c=-bOffset.m_data[k]/diff.m_data[k];
						//can't get into loop if diff=0
						if(diff.m_data[k]<0 && c>=0 && c<=lambda+1e-10){
							// Clamped to 1 so the step never overshoots the target; if no edge is
							// hit lambda stays 1 and the do-while ends.
							lambda=Math.min(c,1);
							edgeNumber=k;
						}
					}
					diff.multScalar(lambda);
					bOffset.add(diff);
				// An edge was crossed before reaching the target, so the point is on edge
				// edgeNumber and the walk continues in the neighbouring triangle.
				if (edgeNumber>=0){
					//if the move was not too small, then we add a new point
					if(diff.m_data[0]*diff.m_data[0]+
							 diff.m_data[1]*diff.m_data[1]+
							 diff.m_data[2]*diff.m_data[2]>1e-10){
						//before adding reallocate (if necessary)
						if(ind==n){
							n=2*n;
							bTo=PdBary.realloc(bTo,n, m_dimOfElements);
							to=PdBaryDir.realloc(to,n, m_dimOfElements);
						}
						bTo[ind]=PdBary.copyNew(bOffset);
						if (bFrom!=null){
							to[ind]=new PdBaryDir(m_dimOfElements);
							to[ind].sub(bOffset, bFrom);
						}
						ind++;
					}
					
					// update current element
					PiVector element1=pgSet.getElement(currentElementMem);
					PiVector element2=pgSet.getNeighbour(currentElementMem);
					int newElement=element2.m_data[edgeNumber];
					if (newElement<0) {
						PsDebug.warning("Polygon cutted at surface boundary.");
						isClosed=false;
						// Setting i past numEdges also ends the outer loop after this break.
						i=numEdges+1;
						break;
					}
					PiVector element3=pgSet.getElement(newElement);
					// Stepping back into the element just left means the target lies on the shared
					// edge; stop to avoid oscillating between the two triangles.
					if(newElement==currentElement){
						break;
					}else{
						currentElement=currentElementMem;
						currentElementMem=newElement;
						// Map the two nonzero coordinates of the edge point, at local indices n1
						// and n2, to the local indices of the same mesh vertices in the new
						// element; the coordinate opposite the shared edge stays zero.
						int n1=(edgeNumber+1)%m_dimOfElements;
						int m1=element3.getIndexOf(element1.m_data[n1]);
						int n2=(edgeNumber+2)%m_dimOfElements;
						int m2=element3.getIndexOf(element1.m_data[n2]);
						
						// finally store old bOffset in bOffset_new with indices m1, m2
						PdBary bOffset_new= new PdBary(0.0, 0.0, 0.0);
						bOffset_new.m_data[m1]=bOffset.m_data[n1];
						bOffset_new.m_data[m2]=bOffset.m_data[n2];
						bOffset.copy(bOffset_new);
						// Store copy of bOffset in bFrom:
						bOffset.setElementInd(currentElementMem);
						if (bFrom==null) bFrom=new PdBary(m_dimOfElements);
						bFrom.copy(bOffset);
					}
				}
			} while (lambda<1.0);	// for edges of polygon in current triangle
		}		// for edges of given polygon
		
		// The end point is appended as last vertex. For closed curves the
		// last vertex coincides with a stored vertex and is not added again.
		int bTo0Ofs=0;
		// numDirs counts stored vertices and ind reserves one more slot for the final point
		// bOffset.
		int numDirs=ind;
		ind++;
		PdBary bLast=bOffset;
		PdBaryDir toOfs = new PdBaryDir(m_dimOfElements);
		toOfs.sub(bLast, bFrom);
		if(isClosed){
			// For closed curves the final point repeats the start point, so it is not stored
			// twice; if the start point was off an edge the first stored vertex is dropped as well
			// and the output starts at bTo[1].
			if(bTo[0].isOnEdge()!=-1){
				// remove vertex equal to start vertex
				ind--;
			}else{
				// start vertex is withdrawn in new polygon.
				bTo0Ofs=1;
				ind-=2;
				numDirs--;
			}
			bLast=bTo[ind-1];
			toOfs=to[numDirs];
		}
		// Create Output array
		if (pgBary!=null) {
			pgBary.setNumVertices(ind);
			for (int j=0; j<ind-1; j++) {
				pgBary.setVertexBary(j, 
									 bTo[bTo0Ofs].getElementInd(), 
									 bTo[bTo0Ofs]);
 				bTo0Ofs++;
			}
			pgBary.setVertexBary(ind-1,
								 bLast.getElementInd(), 
								 bLast);
			pgBary.setClosed(isClosed);
		}
		PdBaryDir bTo1[]=new PdBaryDir[numDirs];
		// Directions to[1..numDirs-1] are copied and the last entry is the direction into the
		// final vertex; to[0] is never set.
		System.arraycopy(to, 1, bTo1, 0, numDirs-1);
		bTo1[numDirs-1]=toOfs;
		return bTo1;
	}
		/**
		 * Project curve onto element set. The first vertex of the curve is
		 * projected onto the element set, then the curve is traced along
		 * the surface in barycentric coordinates.
		 * @param pgSet surface to project onto.
		 * @param pgPolygon given curve to be projected.
		 * @param pgBary adds projected vertices to this parameter and defines a
		 *        PgPolygonOnElementSet.
		 * @return directions between consecutive projected vertices, or null if
		 *        the first vertex could not be projected.
		 */
	 public static PdBaryDir[] projectCurveOntoElementSet(PgElementSet pgSet, PgPolygon pgPolygon, 
										PgPolygonOnElementSet pgBary)
	{
		// Error checks
		if (pgPolygon.getNumVertices()==0)
			return new PdBaryDir[0];
		
		//create tangent
		PdBary b=PwBary.projectOntoElementSet(pgSet,
					  pgPolygon.getVertex(0), null);
		if (b==null){
			return null;
		}
		return projectCurveOntoElementSet(pgSet,pgPolygon,b,pgBary);
	}
		   
	/**
	 * Compute the position of the vector field b->dir after traveling
	 * time "scale" on the geodesic curve through b with direction dir.
	 * Returns the new position of the vector field.
	 * @param ind is element index of the starting point.
	 * @param b is starting base point to travel.
	 * @param dir is direction vector.
	 * @param scale is traveling time.
	 * @returns to of the new position of the vector field.
	 */
	public PdBaryDir exp(int ind, PdBary b, PdBaryDir dir, double scale)
	{
		return exp(ind,b,dir,scale,null);
	}
	
	/**
	 * Compute the position of the vector field b->dir after traveling
	 * time "scale" on the geodesic curve through b with direction dir.
	 * Returns the new position of the vector field.
	 * @param ind is element index of the starting point.
	 * @param b is starting base point to travel.
	 * @param dir is direction vector.
	 * @param scale is traveling time.
	 * @param po is output as PgPolygon (will be overwritten).
	 * @returns to of the new position of the vector field.
	 */
	public PdBaryDir exp(int ind, PdBary b, PdBaryDir dir, double scale, PgPolygon po)
	{
		PdBaryDir to=(PdBaryDir)dir.clone();
		to.multScalar(scale);
		// The element index of b is overwritten by ind, so the caller's b is modified.
		b.m_elementInd=ind;
		// The geodesic solver is created lazily and is dropped by clone and copy, so it always
		// refers to the current geometry and accuracy.
		if (m_exp==null) {
			m_exp=new PnStraightestGeodesic(m_geom, false);
			m_exp.setAccuracy(m_eps);
		}
		m_exp.eval(b, to, this, to);
		if (po!=null)
			getPolygon(po);
		return to;
	}
	
	public void setMaxNumVertices(int maxNumVertices) {
		if (m_maxNumVertices==maxNumVertices)
			return;
		// With instance sharing only the capacity value is recorded and the bary array is not
		// reallocated.
		if (isEnabledInstanceSharing()) {
			m_maxNumVertices = maxNumVertices;
			return;
		}
		super.setMaxNumVertices(maxNumVertices);
		m_vertexBary = PdBary.realloc(m_vertexBary, maxNumVertices, m_dimOfElements);
	}

	 /** 
	  * Removes all vertices which are marked active. Fills indexArray with new
	  * position of vertex or -1 if vertex is deleted.
	  * @returns indexArray array of new indices of former vertices, reallocated if
	  *  unsufficient size.
	  */	
	public int[] removeMarkedVertices()
	{	
		// The count and array are captured before super.removeMarkedVertices changes them.
		int orgNumVertices = getNumVertices();
		PdBary[] vertBary = m_vertexBary;
		
		int[] indexArray = super.removeMarkedVertices();
		
		if(m_vertexBary==null) return indexArray;
		for (int i=0; i<orgNumVertices; i++) {
			if (indexArray[i] == -1)
				continue; //  vertex removed
			// Survivors only move towards lower indices, so compacting in ascending order never
			// overwrites an entry that is still to be read.
			if (indexArray[i]<i) {
				m_vertexBary[indexArray[i]]=vertBary[i];
			}
		}
		return indexArray;
	}
	
	 /**
	  * Swap all elements of given object from given index to
	  * given index.
	  * @param pg Swap with this polygon.
	  * @param i first index of this to have swap area.
	  * @param i0 first index of pg to have swap area.
	  * @param num Number of elements involved per swap area.
	  */
	public PdBary swap(PgPolygonOnElementSet pg, int i, int i0, int num)
	{
		int iNum=i+num;
		// Both polygons are grown to hold the swap range; the swapped objects are exchanged, not
		// copied.
		if (pg.getNumVertices()<i0+num)
			pg.setNumVertices(i0+num);
		if (m_numVertices<iNum)
			setNumVertices(iNum);
		PdBary[] m_p=pg.getVertexBary();
		PdBary pvec=null;
		
		while (i<iNum) {
			pvec=m_p[i0];
			m_p[i0]=m_vertexBary[i];
			m_vertexBary[i]=pvec;
			i++;
			i0++;
		}
		// Returns the last bary object moved into this polygon, or null when num is 0.
		return pvec;
	}

	 /**
	  * This method swaps two vertices.
	  * Vertex normals and vertex indices are not swaped.
	  * @param i swap vertex of index i with j.
	  * @param j swap index i with index j.
	  */	
    public void swap(int i, int j)
	{	
		PdBary swapSpace = m_vertexBary[i];
		m_vertexBary[i] = m_vertexBary[j];
		m_vertexBary[j] = swapSpace;
	}
    
	/**
	 * Calculates the vertex normals of the polygon by interpolating the
	 * vertex normals of the surface.
	 */
	public void makeNormalsFromSurfaceNormals()
	{
		makeNormalsFromSurfaceNormals(this);
	}
	
	/**
	 * Calculates the vertex normals of the polygon by interpolating the
	 * vertex normals of the surface.
	 */
	public static void makeNormalsFromSurfaceNormals(PgPolygonOnElementSet pg)
	{
		if(pg==null){
			PsDebug.warning("given argument is null");
			return;
		}
		int numVertices=pg.getNumVertices();
		int dimOfVertices=pg.getDimOfVertices();

		// Assure Normal array
		pg.assureVertexNormals();  // assure that normal array exists
		PdVector[] vertexNormal=pg.getVertexNormals();

		PdBary[] vertBary = pg.getVertexBary();
		PiVector vElemInd = pg.getVertexElemInd();
		
		PgElementSet pgSet=pg.getGeometry();
		PiVector[] pgTriang=pgSet.getElements();
		PdVector[] n=pgSet.getVertexNormals();
	
		//create space to work
		PdVector sum=new PdVector(dimOfVertices);
		for(int i=0; i<numVertices; i++){
			// Normals are blended linearly with the barycentric weights and renormalized; the
			// inner loop repeats the same blend m times with an identical result.
			PiVector e=pgTriang[vElemInd.m_data[i]];
			//create sum
			int m=e.getSize();
			//only dimOfElements makes sense 
			for(int j=0; j<m; j++){
				sum.blend(vertBary[i].m_data[0], n[e.m_data[0]],
						  vertBary[i].m_data[1], n[e.m_data[1]],
						  vertBary[i].m_data[2], n[e.m_data[2]]);
			}
			sum.normalize();
			vertexNormal[i].copyArray(sum);
		}
	}
	
	/**
	 * Converts barycentric representation of this polygon to
	 * a standard polygon.
	 * @return PgPolygon converted polygon.
	 */
	public PgPolygon getPolygon()
	{	
		if (m_geom==null) {
			PsDebug.warning("Missing element set.");
			return null;
		}
		PgPolygon pg = new PgPolygon(m_geom.getDimOfVertices());
		getPolygon(pg);
		return pg;
	}
	
  	/**
  	 * Converts barycentric representation of this polygon to
	 * a standard polygon.
	 * @param pg converted polygon is stored in this parameter.
	 * @return true on success, false on error. 
	 */
	public boolean getPolygon(PgPolygon pg)
	{	
		if (m_geom==null) {
			PsDebug.warning("Missing element set.");
			return false;
		}
		if (pg==null) {
			PsDebug.warning("Missing polygon.");
			return false;
		}
		
		PdVector vp=new PdVector(m_dim);
		int nTri=m_geom.getNumElements();
		PiVector[] tri =m_geom.getElements();

		pg.setDimOfVertices(m_dim);
		pg.setNumVertices(m_numVertices);		
		for (int i=0; i<m_numVertices; i++) 
		{
			int ind=m_vertexBary[i].m_elementInd;
			// On a bad element index the output keeps only the vertices converted so far.
			if (nTri<=ind || ind<=-1) {
				pg.setNumVertices(i);
				PsDebug.warning("Element index "+ind+" out of bounds: "
						+"vertex"+i+".");
				return false;
			}
			int[] vertInd=tri[ind].m_data;
			m_vertexBary[i].getVertex(vp,
					m_geom.getVertex(vertInd[0]),
					m_geom.getVertex(vertInd[1]),
					m_geom.getVertex(vertInd[2])
					);
			pg.setVertex(i, vp);
		}
		return true;
	}
	
	public void updateVertices()
	{
		int dim=m_geom.getDimOfVertices();
		// A negative vertex dimension marks an element set with mixed vertex dimensions.
		if (dim<0) {
			PsDebug.warning("Element set must have a uniform vertex dimension.");
			return;
		}
		for (int i=0; i<m_numVertices; i++)
			if (m_vertexBary[i]!=null) {
				if (m_vertex[i]==null)
					m_vertex[i]=new PdVector(dim);
				PwBary.getVertex(m_vertex[i], m_geom, m_vertexBary[i]);
			}
	}
	
	/**
	 * Clone a polygon including its barycentric coordinates.
	 * @return PgPolygonOnElementSet copy of this object.
	 */
	public Object clone()
	{
		PgPolygonOnElementSet clon;
		clon = (PgPolygonOnElementSet)super.clone();
		if(clon==null) return null;
		if(m_geom!=null) clon.setGeometry(m_geom);
		clon.m_exp=null;
		if(m_vertexBary!=null) 
			clon.m_vertexBary=(PdBary[])P_Vector.clone(m_vertexBary);
		return clon;
	}
	
	/**
	 * Compute missing vertex coordinates from given element indices and 
	 * barycentric coordinates.
	 */
	public void computeVertices() 
	{
		if (m_geom==null) {
			PsDebug.warning("Missing surface.");
			return;
		}
		if (m_numVertices==0) return;
		for (int i=0; i<m_numVertices; i++) {
			int ind=m_vertexBary[i].getElementInd();
			if(ind==-1){
				PsDebug.warning("Missing element index in vertexBary["+i+"]");
				return;
			}
			PiVector e=m_geom.getElement(ind);
			 m_vertexBary[i].getVertex(
				m_vertex[i], 
				m_geom.getVertex(e.m_data[0]),
				m_geom.getVertex(e.m_data[1]),
				m_geom.getVertex(e.m_data[2]));
		}
	}

	 /**
	  * Return String with information about this structure.
	  * @return String information as string.
	  */
	public String toString()
	{
		StringBuffer s = new StringBuffer(super.toString());
		s.append("\t ******* PgPolygonOnElementSet ******\n");
		// Print vertexBary
		s.append("\t ******* m_vertexBary *******\n");
		if(m_vertexBary!=null &&                          m_numVertices>0){
			for (int i=0; i<m_numVertices; i++)
				s.append("\t ["+i+"] = "+m_vertexBary[i].toShortString());
		}else{                                         
			s.append("\t m_vertexBary = null\n");   
		}                                               
		return s.toString();
	}

	/**
	 * Constructor with given geometry.
	 * @param elementSet is corresponding surface of points.
	 */
	public PgPolygonOnElementSet(PgElementSet elementSet)
	{	
		this(elementSet.getDimOfVertices());
		setGeometry(elementSet);
	}

	public PgPolygonOnElementSet(int dim) {
		super(dim);
		// init is run only for this exact class, so subclasses can initialize their own fields
		// first and call init themselves.
		if (getClass() == PgPolygonOnElementSet.class) {
			init();
		}
	}
	
	 /**
	  * Set this object to blend of two given surfaces.
	  * Take care, both objects must have same geometry.
	  * @param a0 first surface.
	  * @param w0 first surface weight.
	  * @param a1 second surface.
	  * @param w1 second surface weight.
	  * @return true on success.
	  */
	public boolean blend(double w0, PgGeometry a0, double w1, PgGeometry a1)
	{
		if (super.blend(w0, a0, w1, a1)==false)
			return false;
		
		if ((a0 instanceof PgPolygonOnElementSet)==false ||
			(a1 instanceof PgPolygonOnElementSet)==false)
			return false;
			
		PgPolygonOnElementSet p0=(PgPolygonOnElementSet)a0;
		PgPolygonOnElementSet p1=(PgPolygonOnElementSet)a1;
		
		int nv=p0.getNumVertices();
		// Assumes this polygon, p0 and p1 have at least p0's vertex count and lie on the same
		// surface, since coordinates are blended element by element.
		for (int i=0; i<nv; i++) {
			m_vertexBary[i].blend(
				w0, p0.m_vertexBary[i],
				w1, p1.m_vertexBary[i]);
		}
 	
		return true;	
	}
	
	/**
	 *				@deprecated
	 */
	public void setVertex(int index, int elementInd, PdBary baryV)
	{
		setVertexBary(index, elementInd, baryV);
	}

  	/**
  	 *				@deprecated
	 */
	public void setVertex(int index, PdBary baryV)
	{
		setVertexBary(index, baryV);
	}
  	
  	/**
  	 * Computes the normal curvature of a polygon on an element set using the
  	 * shape operator of the element set. Result is added as vector field.
  	 */
  	public void computeNormalCurvature()
  	{
  		PgElementSet pes=getGeometry();
		PdMatrix shapeOperator[]=PwCurvature.getShapeOperator(pes,null,false);
		PnMassMatrix.multInvMassMatrix(pes, shapeOperator, true);
		PgVectorField curv=getNormalCurvature(this,shapeOperator,null);
		addVectorField(curv);
  	}
  	
  	/**
  	 * Sets an accuracy parameter for all pathes computations.
  	 * @param eps epsilon neighborhood to search, all pathes computation will
     *          be executed to this given accuracy. 
  	 */
  	public void setAccuracy(double eps)
  	{
  		// The stored value is made nonnegative, while the solver receives eps as given.
  		m_eps=Math.abs(eps);
  		if (m_exp!=null)
  			m_exp.setAccuracy(eps);
  	}
  	
	/**
  	 * For a given list of points of a polygon, the normal curvature for the 
  	 * given points; it is computed with the shape operators given by the argument
  	 * array shapeOperator
  	 *
  	 * @param pp                 PgPolygon for which the curvature has to be computed
  	 * @param shapeOperator      Field of matrices, describing the shape operator at the surface vertices
  	 * @param pva  				 PgVectorField required. Is set when all computation steps are done.
  	 */
	public static PgVectorField getNormalCurvature(PgPolygonOnElementSet pp,
			PdMatrix shapeOperator[], PgVectorField pva) {
		// check if everything is initialized
		if (pp == null || shapeOperator == null) {
			PsDebug.warning("given argument is null");
			return null;
		}

		int n = pp.getNumVertices();
		int dim = pp.getDimOfVertices();

		PdVector vertices[] = pp.getVertices();

		// create space to work
		PdVector t = new PdVector(dim);
		PdVector st = new PdVector(dim);
		PdMatrix s = new PdMatrix(dim);

		// create pointer and variable to work more efficiently
		PdBary b[] = pp.getVertexBary();
		PiVector elemInd = pp.getVertexElemInd();
		PgElementSet pe = pp.getGeometry();
		PiVector e[] = pe.getElements();

		// Test array shapeOperator for correct size
		int l = shapeOperator.length;
		if (l < pe.getNumVertices()) {
			PsDebug.warning("the size of the array shapeOperator is to small");
			return null;
		}

		//create/check vector, based on vertices
		if(pva!=null){
			if (pva.getBasedOn()!=PgVectorField.VERTEX_BASED)
				pva.setBasedOn(PgVectorField.VERTEX_BASED);
			if (pva.getGeometry()!=pp)
				pva.setGeometry(pp);
		}else{
			pva=new PgVectorField(1,0);
			pva.setGeometry(pp);
		}

		for (int i = 0; i < n; i++) {
			// Tangents use central differences; at the ends of an open polygon a one-sided
			// difference, for closed ones the wrap-around neighbours. At least two vertices are
			// required.
			if(i==0){
				if(pp.isClosed()){
					t.sub(vertices[1],vertices[n-1]);
				}else{
					t.sub(vertices[1],vertices[0]);
				}
			}else if(i==(n-1)){
				if(pp.isClosed()){
					t.sub(vertices[0],vertices[n-2]);
				}else{
					t.sub(vertices[n-1],vertices[n-2]);
				}
			}else{
				t.sub(vertices[i+1], vertices[i-1]);
			}
			t.normalize();
		
			PiVector ei = e[elemInd.m_data[i]];
			// The shape operator at the point is the barycentric blend of the operators at the
			// triangle's vertices; the normal curvature is t·S·t for the unit tangent t.
			s.blend(b[i],shapeOperator[ei.m_data[0]],shapeOperator[ei.m_data[1]],shapeOperator[ei.m_data[2]]);
			st.leftMultMatrix(s, t);
			pva.setVector(i,PdVector.dot(st, t));
		}
		return pva;
	}
	 
	 
	/**
 	 * Copy data from given polygon to this polygon.
	 * @param p1 copies data from this polygon.
	 */
	public void copyIntrinsicData(PgPolygonOnElementSet p1)
	{
		copy(p1);
	}
	
	/**
	 * For polygon on element set geometry has to be a triangulated element set.
	 * @return PgElementSet element set for which polygon is defined.
	 */
	public PgElementSet getGeometry()
	{
		return m_geom;
	}
	
	/**
	 * For polygon on element set geometry has to be a triangulated element set.
	 * @param ig PgElementSet element set for which polygon should be defined.
	 */
	public void setGeometry(PgElementSet ig) 
	{
		// Only triangle meshes are accepted; otherwise the geometry stays unchanged.
		if (ig.getDimOfElements()!=m_dimOfElements) {
			PsDebug.warning("geometry is not triangulated.");
			return;
		}
		m_geom=ig;
		if (m_geom.getDimOfVertices()!=m_dim) {
			setDimOfVertices(m_geom.getDimOfVertices());
		}
		if (m_exp!=null) 
			m_exp.setGeometry(m_geom);
		
	}
	
	/**
	 * Copy all data from given object to this object.
	 * Both objects must have the same data structure,
	 * in particular same size and geometry.
	 * @param io copies data from this object.
	 */
	public void copy(PsObject io)
	{
		super.copy(io);
		if (io==null)
			return;
		if ((io instanceof PgPolygonOnElementSet)==false)
			return;
		PgPolygonOnElementSet p=(PgPolygonOnElementSet)io;
		m_eps=p.m_eps;
		m_exp=null;
		// Copies only this polygon's vertex count, so both must already have the same size.
		PdBary.copy(m_vertexBary, 0,
					p.getVertexBary(), 0, m_numVertices);
	}

	/**
	 *				Flips orientation of vertices.
	 */
	public void flipOrientation() {
		// Flip orientation of vertices
		super.flipOrientation();
		// Furthermore bring bary coordinates into consistency
		if (m_vertexBary!=null)
			P_Vector.invert(m_vertexBary, m_numVertices);
	}

    /**
     * Method init() initializes all fields by calling the
     * corresponding super method.
     */
    public void init() {
    	super.init();
    }

	/**
	 * Barycentric coordinates of vertices within a triangle which contains the vertex.
	 */	
	public PdBary[] getVertexBary(){
		return m_vertexBary;
	}
	/**
	 * Barycentric coordinates of vertices within a triangle which contains the vertex.
	 */	
	public PdBary getVertexBary(int i) {
		if (i>=0 && i<m_numVertices)
			return m_vertexBary[i];
		else {
			PsDebug.warning("Vertex index out of bounds: "+i+".");
			return null;
		}
	}
	
	public void setVertexBary(int i, int ind, PdBary baryV){
		if (baryV==null) {
			PsDebug.warning("Missing bary vector.");
			return;
		}
		if (i>=0 && i<m_numVertices) {
			// An element index is accepted without a bound check while no geometry is set; with
			// geometry the Euclidean vertex is updated as well.
			if (ind>=0 && (m_geom==null || ind<m_geom.getNumElements())) {
				if (m_geom!=null) {
					PiVector p=m_geom.getElement(ind);
					baryV.getVertex(m_vertex[i], 
									m_geom.getVertex(p.m_data[0]),
									m_geom.getVertex(p.m_data[1]),
									m_geom.getVertex(p.m_data[2]));													
				}
				m_vertexBary[i].copy(baryV);
				m_vertexBary[i].setElementInd(ind);
			} else {
				PsDebug.warning("Element index out of bounds: "+ind+".");
			}
		} else {
			PsDebug.warning("Vertex index out of bounds: "+i+".");
		}
	}
  	
	public void setVertexBary(int i, PdBary baryV){
		if (baryV==null) {
			PsDebug.warning("Missing bary vector.");
			return;
		}
		setVertexBary(i, baryV.getElementInd(), baryV);
	}
	
	/**
	 * Sample the polygon in barycentric coordinates with given step length.
	 * All vectors must be 3D, on all vectors same index refers to the same point.
	 * Storage of vectors is enlarged if necessary.
	 * @param a first barycentric coordinate of computed points.
	 * @param b second barycentric coordinate of computed points.
	 * @param c third barycentric coordinate of computed points.
	 * @param d element index of all points, first component corresponds to
	 *      starting point.
	 * @param eps step length along the polygon.
	 * @return double length of the last step.
	 */
	public double eval(PdVector a, PdVector b, PdVector c, 
					   PiVector d, double eps)
	{
		if (m_geom==null) {
			PsDebug.warning("Missing geometry (forgot to call of 'setGeometry(..)'?).");
			return 0;
		}
		if (m_numVertices<1) {
			a.setSize(0);
			b.setSize(0);
			c.setSize(0);
			d.setSize(0);
			return 0;
		}
		int l = a.getSize();
		int delta = 100;
		if (l<2)
			l = delta;
		m_bary[0] = a;
		m_bary[1] = b;
		m_bary[2] = c;
		for (int i=0; i<m_dimOfElements; i++)
			m_bary[i].setSize(l);
		d.setSize(l);
		int  n = 0;
		double disp = 0;
		double len  = 0;
		double endOfSegment = 0;
		double last=0;

		int curInd=0;
		if (m_v==null) {
			m_v = PdBary.realloc(null, 2, m_dimOfElements);
		}
		if (m_star==null) {
			m_star=new PgVertexStar[2];
			m_star[0]=new PgVertexStar();
			m_star[1]=new PgVertexStar();
		}
		if (m_altElem==null) {
			m_altElem=PiVector.realloc(null, 2);
		}
		boolean finished=false;
		// first vertex of polygon is the starting point
		for (int i=0; i<m_dimOfElements; i++)
			m_bary[i].m_data[n]=m_vertexBary[0].m_data[i];
		d.m_data[n]=m_vertexBary[0].m_elementInd;
		int vi=0;
		n++;
		while (finished==false) {
			last=disp;
			disp+=eps;

			// Advance over as many polygon segments as the new arc length passes; len of the first
			// segment is zero, so the first pass always loads segment 0.
			while((disp>=endOfSegment+len)&&(vi+1<m_numVertices)){
				endOfSegment +=len;
				if (m_vertexBary[vi].m_elementInd==m_vertexBary[vi+1].m_elementInd) {
					m_v[0].copy(m_vertexBary[vi]);
					m_v[1].copy(m_vertexBary[vi+1]);
					curInd=m_vertexBary[vi].m_elementInd;
				} else {
					int j,k;
					for (j=0; j<2; j++) {
						m_notzero[j]=-1;
						m_zero[j]=-1;
						m_numzero[j]=0;
						for (k=0; k<3; k++) {
							if (Math.abs(m_vertexBary[vi+j].m_data[k])>1.0e-10) {
								m_notzero[j]=k;
							} else {
								m_numzero[j]++;
								m_zero[j]=k;
							}
						}
					}
					// If neither end point has a zero coordinate both are interior to different
					// elements, so no single element holds the whole segment.
					if (m_numzero[0]<1 && m_numzero[1]<1) {
						PsDebug.warning("Cannot do it in barycoords.");
						return 0;
					}
					m_bStarUsed[0]=false;
					m_bStarUsed[1]=false;
					for (j=0; j<2; j++) {
						int ind=m_vertexBary[vi+j].m_elementInd;
						if(ind==-1){
							PsDebug.message("hmm");
						}
						// Two zero coordinates mean the vertex is a mesh vertex, so every element
						// of its star contains it; one zero means it lies on an edge and both
						// adjacent elements contain it; otherwise only its own element contains
						// it.
						if (m_numzero[j]==2) {
							m_bStarUsed[j]=true;
							m_star[j].makeVertexStar(m_geom, m_geom.getElement(ind).m_data[m_notzero[j]], ind);
							m_altElem[j]=m_star[j].getElement();
						} else if (m_numzero[j]==1) {
							m_altElem[j].setSize(2);
							m_altElem[j].m_data[0]=ind;
							m_altElem[j].m_data[1]=m_geom.getNeighbour(ind).m_data[m_zero[j]];
						} else {
							m_altElem[j].setSize(1);
							m_altElem[j].m_data[0]=ind;
						}
					}
					// find an element shared by both vertices
					int maxInd=-1;
					int nRep0=m_altElem[0].getSize();
					int nRep1=m_altElem[1].getSize();
					// The loop counters are fields so that m_n[0] and m_n[1] keep the matching
					// positions after the break; they are read again when placing star vertices
					// below.
					for (m_n[0]=0; m_n[0]<nRep0; m_n[0]++) {
						for (m_n[1]=0; m_n[1]<nRep1; m_n[1]++) {
							if (m_altElem[0].m_data[m_n[0]]==m_altElem[1].m_data[m_n[1]]) {
								maxInd=m_altElem[0].m_data[m_n[0]];
								break;
							}
						}
						if (maxInd!=-1)
							break;
					}
					if (maxInd==-1) {
						PsDebug.warning("Cannot do it in barycoords.");
						return 0;
					}
					for (j=0; j<2; j++) {
						int ind=m_vertexBary[vi+j].m_elementInd;
						if (m_bStarUsed[j]) {
							// m_n[j] is the position where the search above stopped, so it indexes
							// the shared element maxInd in the vertex star; loc is the local index
							// of the star vertex inside that element, giving the coordinate
							// (1,0,0) rotated to loc.
							int loc=m_star[j].getVertexLocInd().m_data[m_n[j]];
							m_v[j].m_data[loc]=1;
							m_v[j].m_data[(loc+1)%3]=0;
							m_v[j].m_data[(loc+2)%3]=0;
						} else if (m_numzero[j]==1 && ind!=maxInd) {
							// Vertex lies on the edge opposite local vertex m_zero[j] but the
							// shared element is the neighbour, so its two nonzero coordinates are
							// swapped into the neighbour's local order and the coordinate opposite
							// the shared edge is set to zero.
							int lo=m_geom.getOppVertexLocInd(ind,m_zero[j]),
								l1=(lo+1)%3,l2=(lo+2)%3,
								l3=(m_zero[j]+1)%3,l4=(m_zero[j]+2)%3;
							double ll2=m_vertexBary[vi+j].m_data[l4];
							m_v[j].m_data[l1]=ll2;
							double ll1=m_vertexBary[vi+j].m_data[l3];
							m_v[j].m_data[l2]=ll1;
							m_v[j].m_data[lo]=0;
						} else {
							m_v[j].copy(m_vertexBary[vi+j]);
						}
					}
					curInd=maxInd;
				}
				for (int j=0; j<m_dimOfElements; j++) {
					m_diff.m_data[j]=m_v[1].m_data[j]-m_v[0].m_data[j];
				}
				len = PwBary.norm(m_geom, curInd, m_diff, (n==0));
				vi++;
			}
			// The step runs past the last vertex: the end point is emitted exactly and disp is
			// clamped to the total length, so the return value is the shortened final step.
			if((disp>=endOfSegment+len)&&(vi+1==m_numVertices)){
				endOfSegment+=len;
				len=0;
				disp=endOfSegment;
				for (int k=0; k<m_dimOfElements; k++)
					m_bary[k].m_data[n]=m_v[1].m_data[k];
				d.m_data[n]=curInd;
				finished=true;
			}else{
				// Linear interpolation inside the current segment, e.g. endOfSegment=2, len=0.5,
				// disp=2.2 gives alpha=0.4 of the way from m_v[0] to m_v[1].
				double alpha = (disp-endOfSegment)/len;
				for (int k=0; k<m_dimOfElements; k++) {
					m_bary[k].m_data[n] = alpha*m_diff.m_data[k]
									  +  m_v[0].m_data[k];
				}
				d.m_data[n] = curInd;
			}
			n++;
			// Output grows in blocks of 100 entries; the arrays are trimmed to n after the loop.
			if (n>=l) {
				l += delta;
				for (int k=0; k<m_dimOfElements; k++)
					m_bary[k].setSize(l);
				d.setSize(l);
			}	
		}
		for (int i=0; i<m_dimOfElements; i++)
			m_bary[i].setSize(n);
		d.setSize(n);
		
		// Length of the last step, which is at most eps and smaller when the polygon length is not
		// a multiple of eps.
		return endOfSegment-last;
	}
	
	/**
	 * Sample the polygon in barycentric coordinates with given step length.
	 * The barycentric coordinates of each point are stored in the three
	 * given vectors, its element index in elemInd.
	 * Storage of vectors is enlarged if necessary.
	 * @param bary array of three vectors receiving the barycentric coordinates.
	 * @param elemInd element index of all points.
	 * @param eps step length along the polygon.
	 * @return int number of computed points.
	 */
	public int eval(PdVector[] bary, PiVector elemInd, double eps)
	{
		if (m_geom==null) {
			PsDebug.warning("Missing geometry (forgot call of 'setGeometry(..)'?).");
			return 0;
		}
		if (m_numVertices<1)
			return 0;
		int l = bary[0].getSize();
		int delta = 100;
		// Ensure room for at least the start point and one further sample before the first growth
		// check.
		if (l<2)
			l = delta;
		for (int i=0; i<m_dimOfElements; i++)
			bary[i].setSize(l);
		elemInd.setSize(l);
		int vi = 0;
		double endOfSegment = 0;
		double len = 0;
		double disp = 0;
		int curInd = 0;
		if (m_v==null) {
			m_v = PdBary.realloc(null, 2, m_dimOfElements);
		}
		PdBary from = m_v[0];
		PdBary to = m_v[1];
		if (m_star==null) {
			m_star=new PgVertexStar[2];
			m_star[0]=new PgVertexStar();
			m_star[1]=new PgVertexStar();
		}
		for (int i=0; i<m_dimOfElements; i++)
			bary[i].m_data[0]=m_vertexBary[0].m_data[i];
		elemInd.m_data[0]=m_vertexBary[0].m_elementInd;
		int n=1;
		while (true) {
			disp+=eps;
			while((disp>=endOfSegment+len)&&(vi+1<m_numVertices)){
				endOfSegment+=len;
				from=m_vertexBary[vi];
				curInd=from.m_elementInd;
				to=m_vertexBary[vi+1];
				if (curInd!=to.m_elementInd) {
					// express end point in coordinates of the current element
					int notZero=-1;
					int zero=-1;
					int numZero=0;
					for (int k=0; k<3; k++) {
						if (Math.abs(to.m_data[k])>1.0e-10) {
							notZero=k;
						} else {
							numZero++;
							zero=k;
						}
					}
					int toInd=to.m_elementInd;
					// Exactly one zero coordinate means the end point lies on an edge; two mean it
					// is a mesh vertex; none means it is interior to another element and cannot be
					// expressed in the current one.
					if (numZero!=1) {
						if (numZero!=2) {
							PsDebug.warning("Cannot do it in barycoords.");
							return 0;
						}
						// end point is a vertex, locate it in the current element
						m_star[1].makeVertexStar(m_geom, m_geom.getElement(toInd).m_data[notZero], toInd);
						int[] starElem=m_star[1].getElement().m_data;
						int j;
						// Search the star of the vertex for the current element; j becomes -1 if
						// the two elements do not share that vertex.
						for (j=starElem.length-1; j>=0 && starElem[j]!=curInd; j--) {}
						if (j==-1) {
							PsDebug.warning("Consecutive elements must be neighbors.");
							return 0;
						}
						int loc=m_star[1].getVertexLocInd().m_data[j];
						m_v[1].copy(PdBary.TRIANGLE_VERTEX[loc]);
					} else {
						// end point lies on an edge shared with the current element
						if (curInd!=m_geom.getNeighbour(toInd).m_data[zero]) {
							PsDebug.warning("Consecutive elements must be neighbors.");
							return 0;
						}
						int opp=m_geom.getOppVertexLocInd(toInd, zero);
						m_v[1].m_data[opp]=0.0;
						// Re-express an edge point of the next element in the current one: the
						// shared edge lies opposite local vertex zero of element toInd and
						// opposite local vertex opp of the current element, and its two end
						// vertices appear in reversed order, so (zero+2) maps to (opp+1) and
						// (zero+1) maps to (opp+2).
						m_v[1].m_data[(opp+1)%3]=to.m_data[(zero+2)%3];
						m_v[1].m_data[(opp+2)%3]=to.m_data[(zero+1)%3];
						m_v[1].m_elementInd=from.m_elementInd;
					}
					to=m_v[1];
					to.m_elementInd=from.m_elementInd;
				}
				m_diff.sub(to, from);
				len=PwBary.norm(m_geom, curInd, m_diff, (n==0));
				vi++;
			}
			// Past the final vertex: leave the loop and append the last end point exactly, so the
			// result always ends at the last polygon vertex.
			if (disp>=endOfSegment+len)
				break;
			double alpha=(disp-endOfSegment)/len;
			for (int k=0; k<m_dimOfElements; k++) {
				bary[k].m_data[n]=alpha*m_diff.m_data[k]
								 +from.m_data[k];
			}
			elemInd.m_data[n]=curInd;
			if (++n>=l) {
				l+=delta;
				for (int k=0; k<m_dimOfElements; k++)
					bary[k].setSize(l);
				elemInd.setSize(l);
			}
		}
		for (int k=0; k<m_dimOfElements; k++)
			bary[k].m_data[n]=to.m_data[k];
		elemInd.m_data[n]=curInd;
		n++;
		return n;
	}
	
	 /** 
	  * Return array of stored barycentric coordinates.
	  * @return PdBary array of corresponding barycentric coordinates.
	  */
	public PdBary[] getBary(){
		return getVertexBary();
	}
	
	 /** 
	  * Return stored barycentric coordinates of vertex i.
	  * @return PdBary corresponding barycentric coordinates.
	  */
	public PdBary getBary(int i){
		return getVertexBary(i);
	}
	
	 /** 
	  * Sets barycentric coordinates of vertex i.
	  * @param i index of barycentric to set.
	  * @param ind is element index in whose triangle baryCoord are given.
	  * @param baryCoords is new vector of barycentric coordinates of vertex i.
	  */
	public void setBary(int i, int ind, PdBary baryCoords) {
		setVertexBary(i, ind, baryCoords);
	}
}
