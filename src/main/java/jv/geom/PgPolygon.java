package jv.geom;

import java.awt.Color;

import jv.number.PdColor;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.project.PgGeometry;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;
import jv.project.PvGeometryIf;
import jv.project.PvPickEvent;
import jv.vecmath.P_Vector;
import jv.vecmath.PdBary;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuData;
import jv.vecmath.PuVectorGeom;

/**
 * Point set with polygon/edge information.
 * Each polygon/edge is defined by a set of vertices. Such geometry element can
 * be used to display thick lines, to visualize information about 1D geometry
 * or just to mark a group of vertices, eg. the boundary of a triangle set.
 * Note that each vertex of the polygon line needs a connectivity vertex which
 * describes the position of the vertex. Each edge is described by an
 * integer vertex if.
***/

public class PgPolygon extends PgPointSet {

	// types for making normals
	static public final int NORMAL         = 100;
	static public final int BINORMAL       = 101;
	static public final int OFFSET_NORMAL  = 102;
  static public final int CURVATURE_NORMAL = 103;

  // Constructors.
  /**
  * Make a polygon in three dimensions.
  */
  public PgPolygon() {
    this(3);
  }

  /**
  * Make a polygon.
  * @param dim coordinate dimension of polygon.
  */
  public PgPolygon(int dim) {
    super(dim);
    setType(31);
    addGeometryItem("Polygon");
    setDimOfSimplex(1);
    // Make polygon data.
    m_edge = new PiVector[0];
    m_globalEdgeColor= new PdColor         (PsConfig.getMessage(24023),this);
    m_globalEdgeTagColor= new PdColor      (PsConfig.getMessage(24024),this);
    m_globalEdgeSize = new PuDouble        (PsConfig.getMessage(24025),this);
    // Additional data for smoothing and normal display.
    m_globalEdgeNormalLength = new PuDouble(PsConfig.getMessage(24045),this);
    m_globalEdgeNormalSize = new PuDouble  (PsConfig.getMessage(24046),this);
    m_globalEdgeNormalColor= new PdColor   (PsConfig.getMessage(24323),this);
    m_bClosed = false;
    // Set defaults for polygon display.
    if(this.getClass() == PgPolygon.class)
      init();
  }

  /** Reallocate polygon data if number changed.
  */
  protected void setMaxNumEdges(int num) {
    // Every per-edge array (indices, normals, colors, sizes) is resized to the same capacity, so
    // the has... checks that compare lengths against m_maxNumEdges stay true.
    if(m_maxNumEdges == num)
      return;
    m_edge = PiVector.realloc(m_edge, num, 2);
    if (m_edgeNormal!=null)
    	m_edgeNormal = PdVector.realloc(m_edgeNormal, num, m_dim);
    if (m_edgeColor!=null)
      m_edgeColor = PdColor.realloc(m_edgeColor, num);
    if (m_edgeSize!=null)
      m_edgeSize.setSize(num);
    m_maxNumEdges = num;
    // Update current number of slices if more allocated.
    if(m_maxNumEdges < m_numEdges)
      m_numEdges = m_maxNumEdges;
  }

  /** Reallocate vertex array and asks domain for number of vertices.
    */
  protected void setNumEdges(int num) {
    if (num==m_numEdges) return;
    // Reallocate vertex array if necessary.
    if(num>m_maxNumEdges || (num<m_maxNumEdges/2 && num<m_maxNumEdges-100))
      setMaxNumEdges(num);
    // Set indices for new edges.
    for (int i=Math.max(0,m_numEdges-1); i<num; i++)
    	m_edge[i].set(i, i+1);
    // In closed mode the last edge wraps from the last vertex back to vertex 0. With 4 vertices
    // the edges are (0,1), (1,2), (2,3), (3,0).
    if (m_bClosed  &&  num>0  &&  m_numVertices>0) {
    	m_edge[num-1].set(m_numVertices-1, 0);
    }
		// Set current number of edges.
    m_numEdges = num;
  }

  /** Set number of vertices and adjust the number of edges.
  * @param num new number of vertices.
  */
  public void setNumVertices(int num) {
    // Vertices are resized first because the edge count, and the closing edge, are derived from
    // m_numVertices.
    if (m_numVertices == num)
      return;
    super.setNumVertices(num);
    setNumEdges( computeNumEdges(m_numVertices, m_bClosed) );
  }

  /**
   * A closed line has one edge per vertex. An open line has one fewer, and never fewer than zero:
   * 5 vertices give 5 closed or 4 open edges, and 0 vertices give 0 edges either way.
   */
  private static int computeNumEdges(int numVert, boolean bClosed) {
  	int numEdges = 0;
    if (bClosed)
      numEdges = numVert;
    else {
      numEdges = numVert-1;
      if (numEdges<0) numEdges=0;
    }
    return numEdges;
  }

  /** Get index of vertex at a position along the polygon.
  * The position is taken modulo the number of vertices.
  */
  private int getVertexInd(int pos) {
    // The caller must ensure m_numVertices is nonzero, or this throws ArithmeticException.
    // Positions past the end wrap around, so with 4 vertices position 5 maps to vertex 1.
    return pos % m_numVertices;
  }

  /** Removes all edge normals.
  * Edge normals are removed from the data structure.
  */
  public void removeEdgeNormals() {
  	setEdgeNormals(null);
  }

  /** Print the geometry into a string.
  * @return string containing the print.
  */
  public String toString() {
    StringBuffer buf= new StringBuffer("");
    buf.append(super.toString());
  	buf.append("\t ******* PgPolygon ***********\n");
    buf.append("\t m_bClosed = " + m_bClosed +"\n");
    return buf.toString();
  }

  // Access methods.
  /** Assures a valid number of edge normals and reallocates if necessary.
  */
  public void assureEdgeNormals() {
  	if (m_edgeNormal==null || m_edgeNormal.length!=m_maxNumEdges) {
  	  m_edgeNormal = PdVector.realloc(m_edgeNormal, m_maxNumEdges, m_dim);
  	}
  }

  /** Asks if edge normals are available and appropriate.
  */
  public boolean hasEdgeNormals() {
    // Normals count as valid only if the array matches the edge capacity and the first normal has
    // unit length within 1e-10. Only the first entry is tested.
    if(m_edgeNormal == null  ||  m_edgeNormal.length!=m_maxNumEdges) return false;
    if (m_edgeNormal.length>0  &&  Math.abs(m_edgeNormal[0].sqrLength()-1.0)>1e-10) 
      return false;
    else 
      return true;
  }

  /** Returns array to edge normal vectors.
    * @return edge normals.
    */
  public PdVector[] getEdgeNormals() {
    return m_edgeNormal;
  }

  /** Set new edge normal array.
  * If normals already exist and external parameter is 'null'
  * all normals are deleted. If a new array is set it must be complete,
  * otherwise a warning is issued.
  * @param edgeNormal new array of normal vectors.
  */
  public void setEdgeNormals(PdVector[] edgeNormal) {

  	// Delete existing normals only.
    if(edgeNormal==null)	{
      m_edgeNormal = null;
      return;
    }
    int numEdges = getNumEdges();

  	// Ensure correctness of external input data.
    if(edgeNormal.length < numEdges) {
      PsDebug.warning("void length of normal array");
      return;
    }

  	// Reallocate array if necessary.
    if(m_edgeNormal == null  ||  numEdges > m_edgeNormal.length)
      assureEdgeNormals();

    // Copy new data.
    PdVector.copy(m_edgeNormal, 0, edgeNormal, 0, numEdges);
  }
  
  /**
  * Copy data from another geometry.
  * @param geom geometry who's data is to be read.
  */
  public void copy(PsObject geom) {
    super.copy(geom);
    if (geom == null) return;
    if (!(geom instanceof PgPolygon))
    	return;
    PgPolygon pg = (PgPolygon)geom;

  	m_bShowEdges = 		 			pg.m_bShowEdges				;
  	m_bShowTaggedEdges = 	 	pg.m_bShowTaggedEdges	;
  	m_bShowEdgeColors =			pg.m_bShowEdgeColors	;
    m_bShowEdgeLabels =     pg.m_bShowEdgeLabels  ;
    m_bShowEdgeNormals =   	pg.m_bShowEdgeNormals ;
  	m_bShowEdgeNormalArrow =pg.m_bShowEdgeNormalArrow;
  	m_bShowPolygonStartArrow=pg.m_bShowPolygonStartArrow;
  	m_bShowPolygonEndArrow =pg.m_bShowPolygonEndArrow;
  	m_globalEdgeColor.copy(pg.m_globalEdgeColor);
  	m_globalEdgeTagColor.copy(pg.m_globalEdgeTagColor);
    m_globalEdgeSize.copy(pg.m_globalEdgeSize);
  	m_globalEdgeNormalColor.copy(pg.m_globalEdgeNormalColor);
    m_globalEdgeNormalLength.copy(pg.m_globalEdgeNormalLength);
    m_globalEdgeNormalSize.copy(pg.m_globalEdgeNormalSize);

    // The edge count is set before the closed flag, and the source's edge indices are copied last.
    // This overwrites the indices that setNumEdges and setClosed generated.
    setNumEdges(pg.getNumEdges());
    setClosed(pg.m_bClosed);
    PiVector.copy(m_edge,0,  pg.m_edge,0,  m_numEdges);
    if (pg.m_edgeColor!=null) {
    	assureEdgeColors();
    	PdColor.copy(m_edgeColor,0,  pg.getEdgeColors(),0,  m_numEdges);
    } else m_edgeColor = null;
    if (pg.m_edgeNormal!=null) {
    	assureEdgeNormals();
    	PdVector.copy(m_edgeNormal,0,  pg.getEdgeNormals(),0,  m_numEdges);
    } else m_edgeNormal = null;
    if (pg.m_edgeSize!=null) {
    	assureEdgeSizes();
    	m_edgeSize.copy(0,  pg.getEdgeSizes(),0,  m_numEdges);
    } else m_edgeSize = null;
  }

  /* Clones the geometry, i.e. generates a deep copy of the geometry.
  * @return clone of the geometry.
  */
  public Object clone() {
    // The superclass clone shares the global attribute objects with the original, so each one is
    // cloned again and reparented to the clone.
    PgPolygon clone= (PgPolygon)super.clone();
    if(clone == null)
      return null;
		// Clone colors, options.
    clone.m_globalEdgeColor = (PdColor)m_globalEdgeColor.clone();
    clone.m_globalEdgeColor.setParent(clone);
    clone.m_globalEdgeTagColor = (PdColor)m_globalEdgeTagColor.clone();
    clone.m_globalEdgeTagColor.setParent(clone);
    clone.m_globalEdgeSize = (PuDouble)m_globalEdgeSize.clone();
    clone.m_globalEdgeSize.setParent(clone);
    clone.m_globalEdgeNormalLength= (PuDouble)m_globalEdgeNormalLength.clone();
    clone.m_globalEdgeNormalLength.setParent(clone);
    clone.m_globalEdgeNormalSize= (PuDouble)m_globalEdgeNormalSize.clone();
    clone.m_globalEdgeNormalSize.setParent(clone);
    clone.m_globalEdgeNormalColor= (PdColor)m_globalEdgeNormalColor.clone();
    clone.m_globalEdgeNormalColor.setParent(clone);
		// Clone local data if available.
    if(m_edge != null)
      clone.m_edge = (PiVector[])P_Vector.clone(m_edge);
    if(m_edgeColor != null)
    	clone.m_edgeColor = (Color[])m_edgeColor.clone();
    if(m_edgeNormal != null)
    	clone.m_edgeNormal = (PdVector[])P_Vector.clone(m_edgeNormal);
		if (m_edgeSize != null)
    	clone.m_edgeSize = (PdVector)m_edgeSize.clone();
		return clone;
  }

  /** Return if polygon line is closed.
  */
  public boolean isClosed() {
    return m_bClosed;
  }

  /** Set closed property of polygon.
  */
  public void setClosed(boolean bClosed) {
		// Toggling recomputes the edge count. Opening drops the wrap edge, and closing adds it
		// from the last vertex back to 0.
		if (m_bClosed==bClosed) return;
    m_bClosed = bClosed;
    setNumEdges( computeNumEdges(m_numVertices, m_bClosed) );
  }

  /** Set dimension of vertices.
    * Adapt dimension of vertices and all attributes which use vertex data,
    * i.e. edge normals.
    * @param dim new dimension.
    */
   public void setDimOfVertices( int dim ) {
		// Every allocated normal up to the capacity is resized, not only the used ones, so that
		// later edges resized into use have the new dimension.
		if (m_edgeNormal!=null) {
			for (int i=0; i<m_maxNumEdges; i++)
				m_edgeNormal[i].setSize(dim);
		}
    super.setDimOfVertices(dim);
  }

  /** Returns geometry length.
   * Returns sum of all edge lengths.
   * @return length of boundary line.
   */
  public double getLength() {
    double length= 0.0;
    for (int i=0; i<m_numEdges; i++) {
    	length += PdVector.dist(
    		m_vertex[ m_edge[i].m_data[0] ],
        	m_vertex[ m_edge[i].m_data[1] ]  );
    }
    return length;
  }

  /** Returns length of a single edge.
   * @param ind edge index.
   * @return length of edge.
   */
  public double getLengthOfEdge(int ind) {
    return PdVector.dist(m_vertex[ m_edge[ind].m_data[0] ], m_vertex[ m_edge[ind].m_data[1] ]);
  }

  /** Make vertex normals of the polygon line.
   * @return always true.
   */
  public boolean makeVertexNormals() {
    makeNormals(NORMAL, 1.0);
    return true;
  }

  /** Make vertex normals of the polygon line.
   */
  public void makeNormals() {
    makeVertexNormals();
  }

  /** Make binormals at the vertices of the polygon line.
   */
  public void makeBiNormals() {
    makeNormals(BINORMAL, 1.0);
  }

  /** Make offset normals at the vertices of the polygon line.
   */
  public void makeOffsetNormals() {
    makeNormals(OFFSET_NORMAL, 1.0);
  }

  /** Make curvature normals at the vertices of the polygon line.
   */
  public void makeCurvatureNormals() {
    makeNormals(CURVATURE_NORMAL, 1.0);
  }

	/**
	* Make a normal or binormal array for the boundary line.
  * @param type NORMAL / BINORMAL / OFFSET_NORMAL / CURVATURE_NORMAL
  * @param size size is used as a normal length multiplier.
  */
  public void makeNormals(int type, double size) {
    // At least two vertices and one edge are needed to define a tangent.
    if (m_numVertices<2 || m_numEdges==0)
    	return;
		// The binormal is the cross product of tangent and normal, which the 3D cross product only
		// defines here for dimension 3.
		if (type==BINORMAL && m_dim!=3) {
			PsDebug.warning("dim!=3, cannot compute binormal.");
    	return;
    }
		// Keep a non-empty old first normal for orientation.
		PdVector prevNormal = null;
		// An existing first normal of nonzero length is kept as a reference, so that recomputed
		// normals keep the same side of the curve.
		if (hasVertexNormals()) {
			PdVector firstNormal = getVertexNormal(0);
			if (firstNormal.length() > 1.0E-10)
				prevNormal = (PdVector)firstNormal.clone();
		}
		assureVertexNormals();

  	PdVector t = new PdVector(m_dim); // tangent of previous edge
		PdVector tn= new PdVector(m_dim);	// tangent of next edge
		PdVector n = new PdVector(m_dim); // normal at current vertex
		PdVector no= new PdVector(m_dim); // normal written to vertices
		PdVector b = new PdVector(3);	// binormal
		PdVector nw= new PdVector(3);	// previous binormal for orientation
		boolean	closed = isClosed();
		int numVert = getNumVertices();
		int indPrevVert = 0;
		int k = 1;
		int ind = getVertexInd(indPrevVert);
		int indNext;

		// Find first non-degenerate edge.
		do {
			indNext = getVertexInd(k);
			t.sub(m_vertex[indNext], m_vertex[ind]);
		} while (t.sqrLength() < 1.0e-10 && ++k < numVert);
		// If every vertex coincides, all normals get the old first normal, or the last coordinate
		// axis when there is none.
		if (k>=numVert) {
			// all the points coincide!
			if (prevNormal != null)
				n.copyArray(prevNormal);
			else
				n.setEntry((m_dim-1), 1.0);
			PdVector.setConstant(m_vertexNormal,n);
			return;
		}
		// A closed curve walks around until it is back at the first non-degenerate vertex. An open
		// curve stops at the last vertex.
		int lastInd = numVert-1;
		if (closed)
			lastInd = k;
		t.normalize();

		// In 2D the normal is the tangent rotated by +90 degrees, for example t=(1,0) gives
		// n=(0,1), so its orientation follows the traversal direction.
		if (m_dim == 2) {
			// orientation will determine normal
			n.set(-t.getEntry(1), t.getEntry(0));
			if (prevNormal==null)
				prevNormal = (PdVector)n.clone();
			else
				prevNormal.copy(n);
		} else if (prevNormal != null  &&  PdVector.dot(prevNormal,t)>1.0e-10) {
			prevNormal.orthogonalPart( n, t );
			n.normalize();
		} else {
			n.normalToVector( t );
		}
		// If the only non-degenerate edge ends at the last vertex, there is no second tangent to
		// measure curvature, so one normal is used for all vertices.
		if (k>=(numVert-1)) {
			PdVector.setConstant(m_vertexNormal,n);
			return;
		}
		no.copy( n );
		// nw holds the previous binormal. Later binormals are flipped to agree with it so the
		// frame does not jump between vertices.
		nw.cross( t, n );
		n.setLength(size);
		int degenStart = -1;		// start of degenerate stretch
		boolean bDegen = false;		// adjacent vertices coincide
		boolean bNorStretch = !closed;	// normal stretch is open
		int cur = k;
		int indCur = indNext;
		boolean bOrient = false;	// orientation of polygon known
		boolean bFirst = true;
		while (true) {
			// The first pass is exempt because cur already equals lastInd when a closed curve
			// starts.
			if (!bFirst  &&  cur==lastInd) {
				// finish off -- curve is open
				if (!closed) {
					// The trailing vertices of an open curve after the last bend get a normal
					// built from the last tangent and binormal.
					int indStart = indPrevVert + 1;
					if (indStart<numVert) {
						if (type==NORMAL) {
							no.setSize(3);
							no.cross( nw, t );
							no.setSize(m_dim);
							no.setLength(size);
						} else if (type==BINORMAL) {
							no.copy( b );
							no.setLength(size);
						} else if (type==OFFSET_NORMAL) {
							no.setSize(3);
							no.cross( nw, t );
							no.setSize(m_dim);
							no.setLength(size);
						} else if (type==CURVATURE_NORMAL) {
							no.setConstant( 0.0 );	// planar segment -- no curvature
						}
						for (int i=indStart; i<numVert; i++)
							m_vertexNormal[getVertexInd(i)].copy(no);
						return;
					}
				}
				return;
			}
			bFirst = false;
			int ihold = cur;
			cur = (cur+1) % numVert;
			int indPrev = indCur;
			indCur = getVertexInd(cur);
			tn.sub( m_vertex[indCur], m_vertex[indPrev] );
			// Coincident vertices are skipped and remembered from degenStart on. They receive the
			// normal of the next proper vertex.
			if (tn.sqrLength() < 1.0e-10) {
				// two adjacent vertices identical
				bDegen = true;
				if (degenStart==-1)
					degenStart = ihold;
				continue;
			}
			tn.normalize();
			// The normal points along the change of tangent, tn - t. If the tangents are equal
			// this has zero length and normalize fails.
			n.sub( tn, t );
			if (!n.normalize()) {
				// straight continuation, normal undefined
				degenStart = -1;
				// On a straight run the normal is undefined. The stretch is filled later, once the
				// next bend fixes the plane.
				bNorStretch = true;
				continue;
			}
			// Only the first defined normal is flipped toward the reference. Later ones follow
			// through the binormal consistency check below.
			if (!bOrient) {
				// determine orientation of n relative to original estimate
				if (prevNormal != null  &&  PdVector.dot(prevNormal,n) <0.0)
					n.multScalar( -1.0 );
				bOrient = true;
			}
			b.cross( t, n );
			if (type==NORMAL)
				n.setLength(size);
			else if (type==BINORMAL) {
				n.copy( b );
				n.setLength(size);
			} else if (type==OFFSET_NORMAL)
				n.setLength(size/Math.cos(PdVector.angleWithOrientation(t, tn, b)/2.0));
			else if (type==CURVATURE_NORMAL)
				n.setLength(size*PdVector.angleWithOrientation(t, tn, b));
			if (PdVector.dot(b,nw) <0.0) {
				// keep binormal orientation consistent
				n.multScalar(-1.0);
				b.multScalar(-1.0);
			}

			// if normal stretch is open...
			if (bNorStretch) {
				int norInd = (indPrevVert+1) % numVert;
				if (!closed  &&  indPrevVert==0)
					norInd = 0;
				bNorStretch = false;
				if (type==NORMAL) {
					no.setSize(3);
					no.cross( b, t );
					no.setSize(m_dim);
					no.setLength(size);
				} else if (type==BINORMAL) {
					no.copy( b );
					no.setLength(size);
				} else if (type==OFFSET_NORMAL) {
					no.setSize(3);
					no.cross( b, t );
					no.setSize(m_dim);
					no.setLength(size);
				} else if (type==CURVATURE_NORMAL)
					no.setConstant( 0.0 );	// planar segment -- no curvature
				// This walks forward modulo numVert up to, but not including, the current vertex.
				for (; norInd!=ihold; norInd=(norInd+1) % numVert)
					m_vertexNormal[getVertexInd(norInd)].copy(no);
			}
			no.copy( n );
			if (type==NORMAL)
				no.setLength(size);
			else if (type==BINORMAL) {
				no.copy( b );
				no.setLength(size);
			} else if (type==OFFSET_NORMAL)
				no.setLength(size/Math.cos(PdVector.angleWithOrientation(t, tn, b)/2.0));
			else if (type==CURVATURE_NORMAL)
				no.setLength(size*PdVector.angleWithOrientation(t, tn, b));
			// The skipped duplicate vertices get the same normal as the vertex they coincide with.
			if (bDegen) {
				bDegen = false;
				int degInd = degenStart;
				degenStart = -1;
				for (; degInd!=ihold; degInd=(degInd+1) % numVert)
					m_vertexNormal[getVertexInd(degInd)].copy(no);
			}
			m_vertexNormal[getVertexInd(ihold)].copy(no);
			// The outgoing tangent and binormal become the reference for the next vertex.
			t.copy( tn );
			no.copy( n );
			nw.copy( b );
			indPrevVert = ihold;
		}
  }
  
  /** Compute triangulation of polygon.
  * @return triangulation as an array of vertex triples if.
  * Return null if triangulation fails.
  */
  public PiVector[] triangulate() {
    // Fewer than three vertices cannot enclose an area.
    if (m_numVertices<3) { 
    	PsDebug.warning("number of vertices < 3"); return null; }
    PiVector[] twoIf= PgUtil.triangulate(m_vertex, m_numVertices);               
    if(twoIf==null) {                     
    	PsDebug.warning("triangulation failed");
    }                                   
		return twoIf;
	}

  /** Compute the intersection of a ray with the polygon.
  * The edge with the smallest distance to the ray is picked.
  * @param base base point of ray.
  * @param dir direction of ray.
  * @return pick event of picked edge, or null if no edge was hit.
  */
  public PvPickEvent intersectionWithLine(PdVector base, PdVector dir) {
    // The pick ray must be three-dimensional. A 2D polygon is lifted into 3D for the line-line
    // tests.
    if (m_dim!=2 && m_dim!=3)
      return null;
    if (base==null || base.getSize()!=3 || dir==null || dir.getSize()!=3) {
      PsDebug.warning("missing or wrong dimension of ray");
      return null;
    }
    PdVector modelBase = new PdVector(3);
    PdVector modelDir = new PdVector(3);
    PgGeometry.convertWorldToModel(this, base, dir, modelBase, modelDir);
    modelDir.normalize();
    PdVector edgeDir = new PdVector(m_dim);
    PdVector pickNormal = new PdVector(m_dim);
    int pickVertexInd = -1;
    int pickEdgeInd = -1;
    double pickDist = Double.MAX_VALUE;
    double pickHorDist = Double.MAX_VALUE;
    PdVector intersection = new PdVector(3);
    PdVector intersection2D;
    if (m_dim == 2)
      intersection2D = new PdVector(2);
    else
      intersection2D = intersection;
    PdVector pickVertex = new PdVector(3);
    PdBary bary = new PdBary(2);
    PdBary pickBary = new PdBary(2);
    PdVector start = null;
    PdVector end = null;
    if (m_dim == 2) {
      start = new PdVector(3);
      end = new PdVector(3);
    }
    PdVector lineDir = null;
    if (m_dim == 2)
      lineDir = new PdVector(3);
    PdVector[] vertex = m_vertex;
    // Only the consecutive pairs (i-1, i) are tested, so the closing edge of a closed polygon is
    // never picked. The reported edge index is the end vertex index i.
    for (int i=1; i<m_numVertices; i++) {
      edgeDir.sub(vertex[i], vertex[i-1]);
      if (edgeDir.sqrLength() < 1e-10)
        continue;
      if (m_dim == 2) {
        start.copyArray(vertex[i-1]);
        end.copyArray(vertex[i]);
        lineDir.copyArray(edgeDir);
      } else {
        start = vertex[i-1];
        end = vertex[i];
        lineDir = edgeDir;
      }
      lineDir.normalize();
      double horDist = PuVectorGeom.distOfLineToLine(modelBase, modelDir, start, lineDir);
      // An edge is only considered if the ray passes it at least as closely as the best one so
      // far. On a tie the later edge wins.
      if (horDist > pickHorDist)
        continue;
      double dist = PuVectorGeom.intersectionOfLineAndLine(intersection, modelBase, modelDir, start, lineDir);
      if (m_dim == 2) {
        intersection2D.m_data[0] = intersection.m_data[0];
        intersection2D.m_data[1] = intersection.m_data[1];
      }
      PdBary.getBary(bary, intersection, start, end);
      boolean bInside = bary.isInside();
      // Accept hits on the edge or close to one of its end points.
      if (bInside || Math.abs(1.0-bary.getEntry(0)) < 0.1 || Math.abs(1.0-bary.getEntry(1)) < 0.1) {
        pickHorDist = horDist;
        pickDist = dist;
        pickEdgeInd = i;
        pickNormal.copyArray(edgeDir);
        pickVertexInd = -1;
        if (bInside) {
          pickBary.copy(bary);
          pickVertex.blend(bary.getEntry(0), start, bary.getEntry(1), end);
        } else if (Math.abs(1.0-bary.getEntry(0)) < 0.1) {
          pickBary.setEntry(0, 1.0);
          pickBary.setEntry(1, 0.0);
          pickVertex.copyArray(start);
          pickVertexInd = i-1;
        } else if (Math.abs(1.0-bary.getEntry(1)) < 0.1) {
          pickBary.setEntry(0, 0.0);
          pickBary.setEntry(1, 1.0);
          pickVertex.copyArray(end);
          pickVertexInd = i;
        }
        pickBary.setElementInd(pickEdgeInd);
      }
    }
    if (pickEdgeInd == -1)
      return null;
    PvPickEvent event = new PvPickEvent(m_dim);
    event.setGeometry(this);
    event.setVertex(pickVertex);
    event.setDistance(pickDist);
    event.setHorDistance(pickHorDist);
    event.setElementInd(pickEdgeInd);
    event.setElementSubInd(-1);
    event.setBary(pickBary);
    event.setVertexInd(pickVertexInd);
    event.setViewBase(base);
    event.setViewDir(dir);
    event.setNormal(pickNormal);
    return event;
  }

  /** Check whether the triangle at a vertex contains other vertices.
  * @param ind index of middle vertex of the triangle.
  * @param normal normal of the plane of the polygon.
  * @return false if a vertex lies inside the triangle or edges degenerate.
  */
  public boolean checkTriangleCut(int ind, PdVector normal) {
    PdVector[] vert = new PdVector[3];
    PdVector[] edge = new PdVector[3];
    PdVector[] edgeNormal = new PdVector[3];
    double[] offset = new double[3];
    // The triangle consists of the previous, middle and next vertex, with indices wrapping around
    // the polygon.
    int prevInd = (ind+m_numVertices-1) % m_numVertices;
    for (int i=0; i<3; i++)
      vert[i] = m_vertex[(prevInd+i) % m_numVertices];
    for (int i=0; i<3; i++) {
      edge[i] = PdVector.subNew(vert[(i+1) % 3], vert[i]);
      edgeNormal[i] = PdVector.crossNew(normal, edge[i]);
      if (!edgeNormal[i].normalize()) {
        PsDebug.warning("two vertices may be identical");
        return false;
      }
      // After this, a point is strictly inside the triangle when all three plane tests give
      // positive values.
      offset[i] = -PdVector.dot(edgeNormal[i], vert[i]);
    }
    for (int i=(prevInd+3) % m_numVertices; i!=prevInd; i=(i+1) % m_numVertices) {
      if (PdVector.dot(m_vertex[i], edgeNormal[0])+offset[0] > 0.0
          && PdVector.dot(m_vertex[i], edgeNormal[1])+offset[1] > 0.0
          && PdVector.dot(m_vertex[i], edgeNormal[2])+offset[2] > 0.0)
        return false;
    }
    return true;
  }
   
	/** Convenience method: Invert orientation of polygon/edge normals.
	* It includes an inversion of all related data such as vertex and
	* vertex normals as well as the order of the vertices on the polygon
	* lines.
	*/ 
  public void flipOrientation() {
	  super.flipOrientation();
	  // Vertex order and all per-vertex arrays are reversed together, so vertex attributes stay
	  // with their vertices.
	  if(m_vertex != null)
		  P_Vector.invert(m_vertex, m_numVertices);
	  if(m_vertexColor != null)
		  P_Vector.invert(m_vertexColor, m_numVertices);
	  if(m_vertexNormal != null)
		  P_Vector.invert(m_vertexNormal, m_numVertices);
	  if(m_vertexTexture != null)
		  P_Vector.invert(m_vertexTexture, m_numVertices);
  }

	/**
	* Update fields affected by changes of related settings.
	* If global colors/sizes of polygon are changed they must be set to every
	* edge field. This is done here.
	* @param event event which caused method call.
	* @return true if new settings were applied.
	*/
  public boolean update(Object event) {
  	if (event == null)
	    return super.update(null);
    else if(event == m_globalEdgeSize) {
      return super.update(null);
    } else if(event == m_globalEdgeColor) {
      return super.update(null);
    } else if(event == m_globalEdgeTagColor) {
      return super.update(null);
    }
    return super.update(event);
  }
  
	/** Get edge color used where no individual color is set.
	* @return global edge color.
	*/
  public Color getGlobalEdgeColor() {
  	return m_globalEdgeColor.getColor(); 	
  }
  
  /** Set edge color used where no individual color is set.
  * @param color global edge color.
  */
  public void setGlobalEdgeColor(Color color) {
  	m_globalEdgeColor.setColor(color); 	
  }
  
  /** Get edge color used where tagged edges are painted.
  * @return global edge tag color.
  */
  public Color getGlobalEdgeTagColor() {
    return m_globalEdgeTagColor.getColor();
  }
  
  /** Set edge color used where tagged edges are painted.
  * @param color global edge tag color.
  */
  public void setGlobalEdgeTagColor(Color color) {
  	m_globalEdgeTagColor.setColor(color); 	
  }
  
  /** Get width for drawing a polygon line.
  * @return line width.
  */
  public double getGlobalEdgeSize() {
    return m_globalEdgeSize.getValue();
  }
  
  /** Set width for drawing a polygon line.
  * @param w line width.
  */
  public void setGlobalEdgeSize(double w) {
    m_globalEdgeSize.setValue(w);
  }

	/** Get edge normal color used where no individual color is set.
	* @return global edge normal color.
	*/
  public Color getGlobalEdgeNormalColor() {
  	return m_globalEdgeNormalColor.getColor(); 	
  }
  
  /** Set edge normal color used where no individual color is set.
  * @param color global edge normal color.
  */
  public void setGlobalEdgeNormalColor(Color color) {
  	m_globalEdgeNormalColor.setColor(color); 	
  }
  
  /** Get length used for drawing edge normals.
  * @return default edge normal length.
  */
  public double getGlobalEdgeNormalLength() {
    return m_globalEdgeNormalLength.getValue();
  }
  
  /** Set length for drawing edge normals.
  * @param l length used for drawing edge normals.
  */
  public void setGlobalEdgeNormalLength(double l) {
    m_globalEdgeNormalLength.setValue(l);
  }
  
  /** Get width for drawing edge normals.
  * @return width for drawing edge normals.
  */
  public double getGlobalEdgeNormalSize() {
    return m_globalEdgeNormalSize.getValue();
  }
  
  /** Set width for drawing edge normals.
  * @param w width for drawing edge normals.
  */
  public void setGlobalEdgeNormalSize(double w) {
    m_globalEdgeNormalSize.setValue(w);
  }

	/** Get edge indices.
  *	Get array of edge vertex indices. Each edge is defined by two connected
  * vertices. The connectivity defines implicitly the orientation
  * of the edge. Each vertex if must have a size of two.
  * @return edge indices.
  */
  public PiVector[] getEdges() {
    return m_edge;
  }

  /** Get number of edges of polygon.
   * Polygon needs n points for n edges in closed mode.  It needs n+1 points
   * for n edges in open mode.
   * @return number of edges of polygon.
   */
  public int getNumEdges() {
    return m_numEdges;
  }
  
  /** Get edge colors.
  * The edge color array is allowed to be null. If an edge color does
  * not exist the global edge color is used for painting.
  * @return edge colors.
  */
  public Color[] getEdgeColors() {
    return m_edgeColor;
  }

  /** Ask if edge colors are available and appropriate.
  * @return true if colors are available for each edge.
  */
  public boolean hasEdgeColors() {
    if(m_edgeColor == null  ||  m_edgeColor.length!=m_maxNumEdges)
      return false;
    else
      return true;
  }

  /** Set new color array of edges.
  * Set an array of edge colors, i.e. one color for each edge.
  * A null pointer is also allowed to delete all colors.
  * @param color color array.
  */
  public void setEdgeColors(Color[] color) {

  	// Delete existing colors only.
		if(color==null) {
			m_edgeColor = null;
			return;
		}
    int numEdges = getNumEdges();

		// Ensure correctness of external input data.
    if ( numEdges > color.length ) {
      PsDebug.warning("void length of color array");
      return;
    }

  	// Reallocate array if necessary.
    if(m_edgeColor == null  ||  numEdges > m_edgeColor.length)
      assureEdgeColors();

    // Copy new data.
    PdColor.copy(m_edgeColor, 0, color, 0, numEdges);
  }

  /** Removes all edge specific color information.
  * Edge colors are removed from the data structure.
  */
  public void removeEdgeColors() {
    setEdgeColors(null);
  }

  /** Ensures a valid number of edge colors.
  * Checks if enough edge colors are available and reallocates if necessary.
  */
  public void assureEdgeColors() {
  	if (m_edgeColor==null || m_edgeColor.length!=m_maxNumEdges) {
  	  m_edgeColor = PdColor.realloc(m_edgeColor, m_maxNumEdges);
  	}
  }

  /** Show polygon/edge colors.
  * Toggles the flag to use edge colors.
  * @param flag set to true if edge colors are used instead of white or
  * global color.
  */
  public void showPolygonColors(boolean flag) {
		showEdgeColors(flag);
  }

  /** Shows if polygons are colored.
  * @return true if polygons are colored.
  */
  public boolean isShowingPolygonColors() {
  		return isShowingEdgeColors();
  }

  /** Use global polygon color instead of edge colors.
  * @param flag true to disable painting of edge colors.
  */
  public void useGlobalPolygonColor(boolean flag) {
    showEdgeColors(!flag);
  }
  
  /** Set color for drawing a line.
  * Sets the line color in global polygon color.
  * @param color color used for line.
  */
  public void setGlobalPolygonColor(Color color) {
  	m_globalEdgeColor.setColor(color);  	
  }
  
  /** Get color for drawing a line.
  * Returns the global polygon color to draw a line without explicit colored
  * polygon elements.
  * @return line color.
  */
  public Color getGlobalPolygonColor() {
  	return m_globalEdgeColor.getColor();
  }
  
  /** Set color for drawing a tagged line.
  * Sets the global color of tagged polygons.
  * @param color new color used for line.
  */
  public void setGlobalPolygonTagColor(Color color) {
  	m_globalEdgeTagColor.setColor(color);  	
  }
  
  /** Get color for drawing a tagged line.
  * Returns the global color used to mark polygon elements.
  * @return color used for drawing a tagged line.
  */
  public Color getGlobalPolygonTagColor() {
  	return m_globalEdgeTagColor.getColor();
  }
  
  /** Set width for drawing a polygon.
  * @param w line width.
  */
  public void setGlobalPolygonSize(double w) {
    m_globalEdgeSize.setValue(w);
  }
  
  /** Get width for drawing a polygon.
  * @return polygon line width.
  */
  public double getGlobalPolygonSize() {
    return m_globalEdgeSize.getValue();
  }

	/** Returns if edges are painted.
	* @return state of edge painting.
	*/
	public boolean isShowingEdges() {
		return m_bShowEdges;
	}

	/** Enables or disables painting of edges/polygons.
	*/
	public void showEdges(boolean bDraw) {
		m_bShowEdges = bDraw;
	}

  /** Set start arrow of polygon.
  * Setting this flag means that the start point of each polygon is indicated
  * by an arrow starting at the polygon vertex and pointing to the end
  * vertex.
  * @param bShow show start arrow of polygon.
  */
  public void showPolygonStartArrow(boolean bShow) {
  	m_bShowPolygonStartArrow = bShow;
  }
  
  /** Returns whether polygon start arrows will be displayed.
  * @return state of start arrow painting.
  */
  public boolean isShowingPolygonStartArrow() {
  	return m_bShowPolygonStartArrow;
  }
  
  /** Set end arrow of polygon.
  * Setting this flag means that the end point of each polygon is indicated
  * by an arrow starting at the start vertex and pointing to the end
  * vertex.
  * @param bShow show end arrow of polygon.
  */
  public void showPolygonEndArrow(boolean bShow) {
  	m_bShowPolygonEndArrow = bShow;
  }
  
  /** Returns whether polygon end arrows will be displayed.
  * @return state of end arrom painting.
  */
  public boolean isShowingPolygonEndArrow() {
  	return m_bShowPolygonEndArrow;
  }
  
  /** Enable/Disable painting of edge colors.
  * Setting this flag means that a colors of polygon edges are shown during
  * rendering.
  * @param bShow show edge colors.
  */
  public void showEdgeColors(boolean bShow) {
  	m_bShowEdgeColors = bShow;
  }
  
  /** Returns if edge colors are painted.
  * @return current value of edge colors flag.
  */
  public boolean isShowingEdgeColors() {
    return m_bShowEdgeColors;
  }
  
  /** Returns whether labels of polygons/edges will be displayed.
    * @return display polygon labels.
    */
   public boolean isShowingEdgeLabels() {
    return m_bShowEdgeLabels;
   }
   
  /** Enable or disable display of polygon/edge labels.
    * @param bShow display polygon labels.
    */
   public void showEdgeLabels( boolean bShow ) {
    m_bShowEdgeLabels = bShow;
   }
   
     /** Return if smooth lighting is enabled.
   * @return smooth lighting.
   */
  public boolean isShowingSmoothLighting() {
    return m_bShowSmoothLighting;
  }
  
  /** Set painting of blended edge colors.
   * Setting this flag means that adjacent surface elements are painted with
   * a color blended of the corresponding edge/point colors
   * @param value use edge colors blended.
   */
  public void showSmoothEdgeColors(boolean value) {
    m_bShowSmoothEdgeColors = value;
  }
  
  /** Return if blending of edge colors is enabled.
   * @return blend edge colors.
   */
  public boolean isShowingSmoothEdgeColors() {
    return m_bShowSmoothEdgeColors;
  }
  
  /** Set painting of smooth surfaces.
   * Setting this flag means that surface elements are painted with
   * brighter/darker intensities, depending on the orientation of the view
   * direction.
   * @param bShow use smooth lighting.
   */
  public void showSmoothLighting(boolean bShow) {
    m_bShowSmoothLighting = bShow;
  }

  /** Return if edge colors are derived from vertex colors.
   * @return edge colors from vertex colors.
   */
  public boolean isShowingEdgeFromVertexColors() {
    return m_bShowEdgeColorFromVertices;
  }

  /** Enable or disable deriving edge colors from vertex colors.
   * @param bShow edge colors from vertex colors.
   */
  public void showEdgeFromVertexColors(boolean bShow) {
    m_bShowEdgeColorFromVertices = bShow;
  }

  /** Return if edge colors are derived from vertex colors.
   * @return edge colors from vertex colors.
   */
  public boolean isShowingEdgeColorFromVertices() {
    return m_bShowEdgeColorFromVertices;
  }

  /** Enable or disable deriving edge colors from vertex colors.
   * @param bShow edge colors from vertex colors.
   */
  public void showEdgeColorFromVertices(boolean bShow) {
    m_bShowEdgeColorFromVertices = bShow;
  }
  
  /** Paint the visible items of the geometry.
  * @param renderer rendering engine.
  */
  public void paint(PvGeometryIf renderer) {
  	// Paint generic geometric parent's entities.
  	super.paint(renderer);

		// Pass options for painting of polygon line.
  	renderer.setState(82, isShowingEdgeLabels());
  	// The renderer gets polygons of dimension 2, meaning each polygon is one edge, drawn from
  	// m_edge.
  	renderer.setState(83, 		false);
  	renderer.setState(54, 	m_bShowEdges);
  	renderer.setState(55, 	m_bShowTaggedEdges);
  	renderer.setState(89, m_bShowPolygonStartArrow);
  	renderer.setState(90, 	m_bShowPolygonEndArrow);
    if(m_globalEdgeSize != null)
      renderer.setGlobalPolygonSize(m_globalEdgeSize.getValue());
  	if(m_globalEdgeColor != null)
      renderer.setGlobalPolygonColor(m_globalEdgeColor.getColor()); 
  	if(m_globalEdgeTagColor != null)
      renderer.setGlobalPolygonTagColor(m_globalEdgeTagColor.getColor());
    renderer.setDimOfPolygons(2);
    renderer.setNumPolygons(getNumEdges());
  	renderer.setPolygons(getEdges()); 
		renderer.setPolygonColors(m_edgeColor);
		renderer.setState(93, m_bShowEdgeColors);
		renderer.setState(103, isShowingSmoothLighting());
		renderer.setState(104, isShowingSmoothEdgeColors());
		renderer.setState(96, isShowingEdgeColorFromVertices());
	
		// Pass options for painting of polygon normals.
		renderer.setPolygonNormals(m_edgeNormal);
  	renderer.setState(64,    m_bShowEdgeNormals);
  	renderer.setState(65, m_bShowEdgeNormalArrow);
      if(m_globalEdgeNormalSize != null)
        renderer.setGlobalPolygonNormalSize(m_globalEdgeNormalSize.getValue());
      if(m_globalEdgeNormalLength!= null)
	renderer.setGlobalPolygonNormalLength(m_globalEdgeNormalLength.getValue()); 
      if(m_globalEdgeNormalColor != null)
	renderer.setGlobalPolygonNormalColor(m_globalEdgeNormalColor.getColor());
    renderer.setPolygonSizes(m_edgeSize);
    renderer.setState(108, m_bShowEdgeSizes);
  }

  /** Blend two polygons and store the result in this geometry.
  * Display settings are taken from the polygon with the larger weight.
  * @param alpha weight of first geometry.
  * @param g1 first geometry.
  * @param beta weight of second geometry.
  * @param g2 second geometry.
  * @return true if both geometries are polygons and could be blended.
  */
	public boolean blend(double alpha, PgGeometry g1, double beta, PgGeometry g2) {
  	if (!super.blend(alpha, g1, beta, g2))
    	return false;
  	if (!(g1 instanceof PgPolygon)  ||  !(g2 instanceof PgPolygon))
    	return false;
		PgPolygon pg1 = (PgPolygon)g1;
		PgPolygon pg2 = (PgPolygon)g2;
		double a1 = Math.abs(alpha);
		double a2 = Math.abs(beta);
		// Display flags come from the geometry with the larger absolute weight. On a tie the
		// second one is used.
		PgPolygon pg = (a1 > a2 ? pg1 : pg2);
  	m_bShowEdges				= 	pg.m_bShowEdges;
  	m_bShowTaggedEdges		= 	pg.m_bShowTaggedEdges;
  	m_bShowEdgeColors			= 	pg.m_bShowEdgeColors;
    m_bShowEdgeLabels     =   pg.m_bShowEdgeLabels;
  	m_bShowEdgeNormals		= 	pg.m_bShowEdgeNormals;
  	m_bShowEdgeNormalArrow= 	pg.m_bShowEdgeNormalArrow;
    setClosed(pg.isClosed());
  	m_bShowPolygonStartArrow=	pg.m_bShowPolygonStartArrow;
  	m_bShowPolygonEndArrow= 	pg.m_bShowPolygonEndArrow;
  	m_globalEdgeColor.blend(a1, pg1.m_globalEdgeColor, a2, pg2.m_globalEdgeColor);
  	m_globalEdgeTagColor.blend(a1, pg1.m_globalEdgeTagColor, a2, pg2.m_globalEdgeTagColor);
    m_globalEdgeSize.blend(a1, pg1.m_globalEdgeSize, a2, pg2.m_globalEdgeSize);
  	m_globalEdgeNormalColor.blend(a1, pg1.m_globalEdgeNormalColor, a2, pg2.m_globalEdgeNormalColor);
    m_globalEdgeNormalLength.blend(a1, pg1.m_globalEdgeNormalLength, a2, pg2.m_globalEdgeNormalLength);
    m_globalEdgeNormalSize.blend(a1, pg1.m_globalEdgeNormalSize, a2, pg2.m_globalEdgeNormalSize);
    // Per-edge data is blended only when both inputs have the same edge count and both carry that
    // data. Otherwise it is dropped.
    boolean bSameSize = (pg1.getNumEdges() == pg2.getNumEdges());
    if(bSameSize && pg1.m_edgeColor!=null && pg2.m_edgeColor!=null) {
      assureEdgeColors();
      for(int i=0; i<m_numEdges; i++)
	m_edgeColor[i] = PdColor.blend(a1, pg1.m_edgeColor[i], a2, pg2.m_edgeColor[i]);
    } else m_edgeColor = null;
    if(bSameSize && pg1.m_edgeNormal!=null && pg2.m_edgeNormal!=null) {
      assureEdgeNormals();
      for(int i=0; i<m_numEdges; i++) {
	m_edgeNormal[i].blend(a1, pg1.m_edgeNormal[i], a2, pg2.m_edgeNormal[i]);
	// A blend of unit normals is shorter than unit length, so it is normalized again.
	m_edgeNormal[i].normalize();
      }
    } else m_edgeNormal = null;
    if(bSameSize && pg1.m_edgeSize!=null && pg2.m_edgeSize!=null) {
      assureEdgeSizes();
      m_edgeSize.blend(a1, pg1.m_edgeSize, a2, pg2.m_edgeSize);
    } else m_edgeSize = null;
    return true;
  }


  /** Get geometry signature.
  * Returns array with information about the number of points, edges, cells
  * simplices, attached boundaries and boundary points.
  * @return vector with geometry items.
  */
  public int[] getFVector() {
  	int[] fvec= super.getFVector();
  	int numEdge= getNumEdges();
    // The edge count is appended as one extra entry after the superclass counts.
    int[] fvec0 = PuData.realloc(fvec, fvec.length + 1);
    fvec0[fvec.length] = numEdge;
    return fvec0;
  }

	/** Creates a regular circle.
  * The curve lays in the x-y plane and is centered at the origin.
  * The first vertex is put on the positive x-axis.
  * @param nCircle number of final circle points.
  * @param radius radius.
	*/
  public void computeCircle(int nCircle, double radius) {
		// The vertex count must be positive. With zero, step is infinite and the loops do nothing.
		setNumVertices(nCircle);
		assureVertexNormals();
    // Reset coordinates.
    if(m_dim > 2) {
      PdVector.setConstant(m_vertex,0.0);
      if(m_vertexNormal!=null) PdVector.setConstant(m_vertexNormal,0.0);
    }
  	// The vertices are evenly spaced by angle: nCircle=4 puts them at 0, 90, 180 and 270 degrees.
  	double step= 2*Math.PI/m_numVertices;
    for(int i=0; i < m_numVertices; i++) {
      m_vertex[i].m_data[0]= radius*Math.cos(step*i);
      m_vertex[i].m_data[1]= radius*Math.sin(step*i);
    }
  	if(m_vertexNormal != null)
    for(int i=0; i < m_numVertices; i++) {
      // The normal at a circle vertex is its unit radial direction.
      m_vertexNormal[i].m_data[0]= Math.cos(step*i);
      m_vertexNormal[i].m_data[1]= Math.sin(step*i);
    }
		setClosed(true);
	}

	/** Creates a regular figure eight.
	* The curve just looks like an eight.
  * @param numPoints number of final points.
	*/
  public void computeEight(int numPoints) {
		setNumVertices(numPoints);
	  // Reset coordinates.
    if(m_dim > 2) {
      PdVector.setConstant(m_vertex,0.0);
      if(m_vertexNormal!=null) PdVector.setConstant(m_vertexNormal,0.0);
    }
  	double step= 2*Math.PI/m_numVertices;
    for(int i=0; i < m_numVertices; i++) {
      // y uses the doubled angle, so the curve crosses itself at the origin, giving the figure
      // eight.
      m_vertex[i].m_data[0]= 2*Math.cos(step*i);
      m_vertex[i].m_data[1]= 2*Math.sin(2*step*i);
    }
  	if(m_vertexNormal != null)
    for(int i=0; i < m_numVertices; i++) {
      // This is the tangent direction (derivative of the parametrization up to the factor 2),
      // normalized below.
      m_vertexNormal[i].m_data[0]= -Math.sin(step*i);
      m_vertexNormal[i].m_data[1]= 2*Math.cos(2*step*i);
			m_vertexNormal[i].normalize();
    }
    setClosed(true);
  }

  /** Initializes data.
  */
  public void init() {
  	super.init();
  	// Init polygon data.
    setClosed(false);
    // Set defaults for display.
    m_bShowEdges						= true;
    m_bShowTaggedEdges 			= true;
		m_bShowEdgeNormals 			= false;
    m_bShowEdgeColors 			= false;
		m_bShowPolygonStartArrow= false;
		m_bShowPolygonEndArrow  = false;
		// Init edge normal attributes.
    setMaxNumEdges(0);
    m_bShowEdgeNormals = false;
		m_bShowEdgeNormalArrow = false;
    m_globalEdgeNormalSize.setDefBounds(0.0, 10.0, 1.0, 2.0);
    m_globalEdgeNormalSize.setDefValue(1.0);
    m_globalEdgeNormalSize.init();
    m_globalEdgeNormalLength.setDefBounds(0.0, 5.0, 0.1, 1.0);
    m_globalEdgeNormalLength.setDefValue(0.5);
    m_globalEdgeNormalLength.init();
    m_globalEdgeNormalColor.setColor(Color.yellow);
  	// Init edge data.
		m_globalEdgeColor.setColor(Color.black);
    m_globalEdgeTagColor.setColor(Color.magenta);
    m_globalEdgeSize.setDefBounds(0.0, 10.0, 1.0, 2.0);
    m_globalEdgeSize.setDefValue(1.0);
    m_globalEdgeSize.init();
		m_edgeSize = null;
		m_bShowEdgeSizes = false;
    m_bShowSmoothLighting = false;
    m_bShowSmoothEdgeColors = false;
    m_bShowEdgeColorFromVertices = false;
	}

  /**
   * Make vertex color from edge colors.
   * Each vertex gets the average color of its adjacent edges.
   * @return true if edges have colors.
   */
  public boolean makeVertexFromEdgeColors() {
    if (!hasEdgeColors()) {
      PsDebug.warning("missing edge colors");
      return false;
    }
    // Colors are summed per channel and divided by the number of incident edges. A vertex with no
    // edges becomes black.
    if (m_numVertices==0) return true;
		int[][] colors = new int[m_numVertices][3];
    int[] count = new int[m_numVertices];
    for(int i=0; i<m_numEdges; i++) {
      for (int j=0; j<2; j++) {
    		int ivt = m_edge[i].m_data[j];
				colors[ivt][0] += m_edgeColor[i].getRed();
				colors[ivt][1] += m_edgeColor[i].getGreen();
				colors[ivt][2] += m_edgeColor[i].getBlue();
				count[ivt]++;
      }
    }
    // Put average colors into vertex colors.
    assureVertexColors();
    for (int i=0; i<colors.length; i++) {
      if (count[i] > 0) {
				setVertexColor(i, new Color(
					(int)((float)colors[i][0]/count[i]),
					(int)((float)colors[i][1]/count[i]),
					(int)((float)colors[i][2]/count[i])) );
      } else {
				setVertexColor(i, Color.black); 
      }
    }
    return true;
  }

  /**
   * Make edge colors from vertex colors.
   * @return true if vertices have colors.
   */
  public boolean makeEdgeFromVertexColors() {
    if (!hasVertexColors()) {
      PsDebug.warning("missing vertex colors");
      return false;
    }
    if (m_numEdges==0) return true;
    assureEdgeColors();
    for(int i=0; i<m_numEdges; i++) {
			Color color1 = m_vertexColor[m_edge[i].m_data[0]];
			Color color2 = m_vertexColor[m_edge[i].m_data[1]];
			m_edgeColor[i] = PdColor.blend(0.5, color1, 0.5, color2);
    }
    return true;
  }

  /**
   * Make edge colors with hue depending on the arc length along the polygon.
   * @return false if dimension is zero.
   */
  public boolean makeEdgeColorsFromLength() {
    if (m_dim==0) return false;
    int numEdges = getNumEdges();
    if (numEdges==0) return true;
    assureEdgeColors();
    double length = getLength();
    // Open polygons use only part of the hue range.
    if (!isClosed())
      length /= 0.8;
    double dist = 0.0;
    float hue = 0.0F;
    for (int i=0; i<numEdges; i++) {
      if (length > 1e-10)
        hue = (float)(dist/length);
      // Hue runs from 1 downward along the curve. Hue 1 and hue 0 map to the same color, which
      // closes the loop for closed curves.
      setEdgeColor(i, new Color(Color.HSBtoRGB(1.0F-hue, 1.0F, 1.0F)));
      dist += getLengthOfEdge(i);
    }
    return true;
  }

  /**
   * Make vertex colors with hue depending on the arc length along the polygon.
   * @return false if dimension is zero.
   */
  public boolean makeVertexColorsFromLength() {
    if (m_dim==0) return false;
    int numEdges = getNumEdges();
    if (numEdges==0) return true;
    assureVertexColors();
    double length = getLength();
    // Open polygons use only part of the hue range.
    if (!isClosed())
      length /= 0.8;
    double dist = 0.0;
    float hue = 0.0F;
    for (int i=0; i<numEdges; i++) {
      if (length > 1e-10)
        hue = (float)(dist/length);
      setVertexColor(m_edge[i].m_data[0], new Color(Color.HSBtoRGB(1.0F-hue, 1.0F, 1.0F)));
      dist += getLengthOfEdge(i);
    }
    // The final vertex of an open curve has no outgoing edge, so it gets its color from the total
    // length.
    if (!isClosed()) {
      if (length > 1e-10)
        hue = (float)(dist/length);
      setVertexColor(m_edge[numEdges-1].m_data[1], new Color(Color.HSBtoRGB(1.0F-hue, 1.0F, 1.0F)));
    }
    return true;
  }

  /**
   * Make edge colors from the position of the edge midpoints within the
   * bounding box, using the coordinates as color components.
   * @return always true.
   */
  public boolean makeEdgeColorsFromXYZ() {
    int numEdges = getNumEdges();
    if (numEdges==0) return true;
    PdVector[] bounds = getAmbientBounds();
    if (bounds==null) return true;
    assureEdgeColors();
    Color[] edgeColors = getEdgeColors();
    PdVector rel = new PdVector(m_dim);
    PdVector mid = new PdVector(m_dim);
    double[] extent = PdVector.subNew(bounds[1], bounds[0]).m_data;
    for (int i=0; i<m_dim; i++) {
      // A flat direction gets extent 1, so the division by extent never divides by zero.
      if (extent[i] < 1e-10)
        extent[i] = 1.0;
    }
    int numComp = Math.min(3, m_dim);
    float[] comp = new float[numComp];
    for (int i=0; i<numEdges; i++) {
      mid.blend(0.5, m_vertex[m_edge[i].m_data[0]], 0.5, m_vertex[m_edge[i].m_data[1]]);
      rel.sub(mid, bounds[0]);
      for (int j=0; j<numComp; j++)
        comp[j] = (float)(rel.m_data[j]/extent[j]);
      if (numComp==1)
        edgeColors[i] = new Color(comp[0], 0.0F, 1.0F-comp[0]);
      else if (numComp==2)
        edgeColors[i] = new Color(comp[0], comp[1], 0.0F);
      else if (numComp==3)
        edgeColors[i] = new Color(comp[0], comp[1], comp[2]);
    }
    return true;
  }

  /**
   * Make edge colors blended from blue to red depending on the height of the
   * edge midpoints.
   * @return false if dimension is zero.
   */
  public boolean makeEdgeColorsFromZ() {
    if (m_dim==0) return false;
    int numEdges = getNumEdges();
    if (numEdges==0) return true;
    PdVector[] bounds = getAmbientBounds();
    if (bounds==null) return true;
    // The height axis is z in 3D and above, and the last axis in lower dimensions.
    int comp = Math.min(2, m_dim-1);
    assureEdgeColors();
    Color[] edgeColors = getEdgeColors();
    PdVector rel = new PdVector(m_dim);
    PdVector mid = new PdVector(m_dim);
    float height = (float)(bounds[1].m_data[comp]-bounds[0].m_data[comp]);
    if (height < 1e-10)
      height = 1.0F;
    for (int i=0; i<numEdges; i++) {
      mid.blend(0.5, m_vertex[m_edge[i].m_data[0]], 0.5, m_vertex[m_edge[i].m_data[1]]);
      rel.sub(mid, bounds[0]);
      float f = (float)rel.m_data[comp]/height;
      edgeColors[i] = new Color(f, 0.0F, 1.0F-f);
    }
    return true;
  }

  /**
   * Make edge colors with hue depending on the height of the edge midpoints.
   * @return false if dimension is zero.
   */
  public boolean makeEdgeColorsFromZHue() {
    if (m_dim==0) return false;
    int numEdges = getNumEdges();
    if (numEdges==0) return true;
    PdVector[] bounds = getAmbientBounds();
    if (bounds==null) return true;
    int comp = Math.min(2, m_dim-1);
    assureEdgeColors();
    Color[] edgeColors = getEdgeColors();
    float height = (float)(bounds[1].m_data[comp]-bounds[0].m_data[comp]);
    if (height < 1e-10)
      height = 1.0F;
    PdVector rel = new PdVector(m_dim);
    PdVector mid = new PdVector(m_dim);
    for (int i=0; i<numEdges; i++) {
      mid.blend(0.5, m_vertex[m_edge[i].m_data[0]], 0.5, m_vertex[m_edge[i].m_data[1]]);
      rel.sub(mid, bounds[0]);
      float f = (float)rel.m_data[comp]/height;
      // The hue spans 0 to 0.83333 so the bottom and top get different colors, running from
      // magenta at the bottom to red at the top.
      edgeColors[i] = new Color(Color.HSBtoRGB(0.83333F*(1.0F-f), 1.0F, 1.0F));
    }
    return true;
  }

  /** 
  * Merge other geometry into own geometry.
  * Geometry attributes are copied and transferred into own geometry
  * structures.
  * @param geom geometry which is to be merged with this geometry.
  * @return true if geom is of correct type and its data can be merged.
  */
  public boolean merge(PgGeometryIf geom) {
    // Disable closed to simplify handling.
    setClosed(false);
    // Merge vertex information.
    int numVert = getNumVertices();
    // A connecting edge is added only if this polygon already has vertices.
    boolean bAddEdge= (numVert <= 0 ? false : true);
    if (geom instanceof PgPointSet) {
      PgPointSet pset = (PgPointSet)geom;
      if (numVert>0 && pset.getNumVertices()>0 &&
          PdVector.dist(m_vertex[numVert-1], pset.m_vertex[0]) <1.0e-10) {
        bAddEdge = false;  // first points are equal
        numVert = numVert-1;
        setNumVertices(numVert);
      }
    }
    // The old edge count is taken before the superclass merge enlarges the vertex and edge arrays.
    int numEdge = m_numEdges;
		if (!super.merge(geom))
			return false;
    // Merge edge information (indices etc.).
    if(!(geom instanceof PgPolygon))
      return false;
    PgPolygon pgon = (PgPolygon)geom;
    boolean bClosed = pgon.isClosed();
    // The other polygon is opened temporarily so that its wrap edge is not copied. Its state is
    // restored before returning.
    if (bClosed) pgon.setClosed(false);
    int firstEdge;
    if (numVert!=0) {
      // This bridging edge joins the old end vertex to the first merged vertex. The merged edge
      // indices are shifted by the old vertex count.
      m_edge[numEdge].set(numVert-1, numVert);     
      firstEdge = numEdge+1;
      PiVector.copy(m_edge,firstEdge,  pgon.m_edge,0,  pgon.m_numEdges);
      for (int i=0; i<pgon.m_numEdges; i++) {
				int size = pgon.m_edge[i].getSize();
				m_edge[firstEdge+i].setSize(size);
				for (int j=0; j<size; j++) {
	    		m_edge[firstEdge+i].m_data[j] += numVert;
				}
      }
    } else {
			// No vertices, but edge indices.
      firstEdge = 0;
    	PiVector.copy(m_edge,firstEdge,  pgon.m_edge,0,  pgon.m_numEdges);
    }
    
    // Merge normal information (indices etc.).
    if (pgon.m_edgeNormal!=null) {
    	assureEdgeNormals();
    	PdVector.copy(m_edgeNormal,firstEdge,  pgon.m_edgeNormal,0, pgon.m_numEdges);
    }
    // Check if now values of the "new" geometry coincide with previous values in this polygon list.
    Color colThis = getGlobalEdgeColor();
    Color colNew  = pgon.getGlobalEdgeColor();
    boolean bInitColor = (colThis.getRGB() != colNew.getRGB()
    	|| hasEdgeColors() || pgon.hasEdgeColors());
    boolean bNoChangeShow = (colThis.getRGB() == colNew.getRGB()
      && !isShowingEdgeColors() && !pgon.isShowingEdgeColors());
    // A side that had colors hidden gets its global color written into its edges, so the combined
    // display keeps each side's look.
    boolean bCopyOld = bInitColor  &&  !isShowingEdgeColors();
    boolean bCopyNew = bInitColor  &&  !pgon.isShowingEdgeColors();
    // Need for general color display on merged geometry?
    if(!bNoChangeShow)
      showEdgeColors(true);
    if ( bInitColor ) {
      assureEdgeColors();
      if (bCopyOld) {
				for (int i=0; i<firstEdge; i++) 	setEdgeColor(i,colThis);
      }
      if (bAddEdge) {
				setEdgeColor(numEdge,colThis);
      }
      if (bCopyNew) {
				for (int i=firstEdge; i<m_numEdges; i++) 
					setEdgeColor(i, colNew);
      } else {
				PdColor.copy(m_edgeColor,firstEdge,  pgon.m_edgeColor,0, pgon.m_numEdges);
      }
    }
    // Merge edge sizes.
    if (pgon.m_edgeSize!=null) {
    	assureEdgeSizes();
    	m_edgeSize.copy(firstEdge, pgon.m_edgeSize, 0, pgon.m_numEdges);
    }
    if (bClosed) pgon.setClosed(true);
    return true;
  }

  /** Convenience method: Replaces all information in geometry from a JavaView
  * import geometry.
  * @param jvx import geometry
  */
	public void setJvx(PgJvxSrc jvx) {
    super.setJvx(jvx);
    
    // Set polygon data.
    PiVector polygon[]= jvx.getPolygons();
    if(polygon != null && m_numVertices > 0) {
      // A closed jvx polygon has as many edges as vertices, and its last edge returns to vertex 0.
      if(polygon.length == m_numVertices)
        setClosed(polygon[m_numVertices-1].getEntry(1) == 0);
    }

    // Copy some parameters.
    showEdgeLabels(  		jvx.isShowingPolygonLabels());
    showEdges(						jvx.isShowingPolygons());
    showPolygonStartArrow(jvx.isShowingPolygonStartArrow());
    showPolygonEndArrow( 	jvx.isShowingPolygonEndArrow());
    showEdgeColors(				jvx.isShowingPolygonColors());
    setEdgeColors(				jvx.getPolygonColors());
    setGlobalEdgeColor(  	jvx.getGlobalPolygonColor());
    showSmoothLighting(   jvx.isShowingSmoothLighting());
    showSmoothEdgeColors( jvx.isShowingSmoothEdgeColors());
    showEdgeColorFromVertices(jvx.isShowingEdgeColorFromVertices());
    setGlobalEdgeColor(   jvx.getGlobalPolygonColor());
    setGlobalEdgeTagColor(jvx.getGlobalPolygonTagColor());
    // Set normal data.
    showEdgeNormals(  							jvx.isShowingPolygonNormals());
    setEdgeNormals(  				 				jvx.getPolygonNormals());
    setGlobalEdgeNormalColor(  			jvx.getGlobalPolygonNormalColor());
    setGlobalEdgeNormalLength(			jvx.getGlobalPolygonNormalLength());
    setGlobalEdgeNormalSize(				jvx.getGlobalPolygonNormalSize());
    // Set polygon size data
    showEdgeSizes(  				jvx.isShowingPolygonSizes());
    setEdgeSizes(  					jvx.getPolygonSizes());
    setGlobalEdgeSize(  			jvx.getGlobalPolygonSize());
  }

  /**
  * Convenience method: Returns all information in JavaView export geometry.
  * @return export geometry which contains all relevant geometry data.
  */
  public PgJvxSrc getJvx() {
    PgJvxSrc geo= super.getJvx();
    geo.setType(31);
    geo.showPolygonLabels( isShowingEdgeLabels() );
    geo.showEdgeLabels( false );
    geo.showPolygons(				m_bShowEdges);
    geo.showPolygonStartArrow(isShowingPolygonStartArrow());
    geo.showPolygonEndArrow(  isShowingPolygonEndArrow());
    geo.setDimOfPolygons(			2);
    geo.setNumPolygons(  			getNumEdges());
    geo.setPolygons( 		    	getEdges());
    // Set color data.
    geo.showPolygonColors( 		isShowingEdgeColors());
    geo.setPolygonColors(  		getEdgeColors());
    geo.setGlobalPolygonColor(getGlobalEdgeColor());
    geo.showSmoothLighting(    isShowingSmoothLighting());
    geo.showSmoothEdgeColors(  isShowingSmoothEdgeColors());
    geo.showEdgeColorFromVertices(isShowingEdgeColorFromVertices());
    geo.setGlobalPolygonColor( getGlobalEdgeColor());
    geo.setGlobalPolygonTagColor( getGlobalEdgeTagColor());
    // Set normal data.
    geo.showPolygonNormals( 				isShowingEdgeNormals());
    geo.setPolygonNormals(  				getEdgeNormals());
    geo.setGlobalPolygonNormalColor(getGlobalEdgeNormalColor());
    geo.setGlobalPolygonNormalLength(			getGlobalEdgeNormalLength());
    geo.setGlobalPolygonNormalSize(				getGlobalEdgeNormalSize());
    // Set polygon size data
    geo.showPolygonSizes(					isShowingEdgeSizes());
    geo.setPolygonSizes(					getEdgeSizes());
    geo.setGlobalPolygonSize( 		getGlobalEdgeSize());

    return geo;
  }
  
  /**
   * Ask painter to display edge normals.
   * @return true if edges normals are to be painted.
   */
   public boolean isShowingEdgeNormals() {
    return m_bShowEdgeNormals;
   }
  
	/**
   * Ask painter to display reversed normal arrow head.
   * @return true reversed normal arrrow heads are to be painted.
   */
  public boolean isShowingEdgeNormalArrow() {
  	return m_bShowEdgeNormalArrow;
  }
  
  /**
   * Enable or disable display of edge normals.
   * @param bShow display edge normals.
   */
   public void showEdgeNormals( boolean bShow ) {
    m_bShowEdgeNormals = bShow;
   }
  
  /**
   * Ask to display arrow head at end of normals.
   * @param bShow display end arrows of polygon normals..
   */
   public void showEdgeNormalArrow( boolean bShow ) {
  	   m_bShowEdgeNormalArrow = bShow;
   }
  
  /** Set edge normal for one edge.
   * @param iEdge edge index.
   * @param normal new normal.
   * @return true if normal could be set.
   */
  public boolean setEdgeNormal(int iEdge, PdVector normal) {
    // Check if index is valid.
    if (iEdge<0 || iEdge>=m_numEdges) {
      PsDebug.warning("index=" + iEdge+" out of range", this);
      return false;
    }
    // Check if normal is valid.
    if(normal == null) {
       PsDebug.warning("missing argument", this);
      return false;
    }
    // Ensure that normals have been allocated.
    if(m_edgeNormal == null  ||  m_numEdges > m_edgeNormal.length) {
      assureEdgeNormals();
    }
    // Set new normal.
    m_edgeNormal[iEdge].copy(normal);
    return true;
  }
  
  /** Set edge color for one edge.
  * @param iEdge edge index.
  * @param color new color.
  * @return true if color could be set.
  */
  public boolean setEdgeColor(int iEdge, Color color) {
    // Check if index is valid.
    if (iEdge<0 || iEdge>=m_numEdges) {
      PsDebug.warning("index=" + iEdge+" out of range", this);
      return false;
    }
    // Check if color is valid.
    if(color == null) {
       PsDebug.warning("missing argument", this);
      return false;
    }
    // Ensure that colors have been allocated.
    if(m_edgeColor == null  ||  m_numEdges > m_edgeColor.length)
      assureEdgeColors();
    // Set new color.
    m_edgeColor[iEdge]= color;
    return true;
  }

  /**
   * Ask painter to display edge sizes.
   * @return true if edges sizes are to be painted.
   */
   public boolean isShowingEdgeSizes() {
  	   return m_bShowEdgeSizes;
   }
  
  /**
   * Enable or disable display of edge sizes.
   * @param bShow display edge sizes.
   */
   public void showEdgeSizes( boolean bShow ) {
    m_bShowEdgeSizes = bShow;
   }
   
  /** Returns array of edge sizes.
    * @return edge sizes.
    */
   public PdVector getEdgeSizes() {
    return m_edgeSize;
   }

  /** Set edge sizes.
  * An array can also be set when another array already exists. If the
  * external array is 'null' all sizes are deleted. If a new array is set it
  * must be complete, otherwise a warning is issued.
  * @param edgeSize new array of edge sizes
  */
  public void setEdgeSizes(PdVector edgeSize) {
    // Delete existing sizes only.
    if(edgeSize == null) {
      m_edgeSize= null;
      return;
    }
    
    int numEdges= getNumEdges();

    // Ensure correctness of external size data.
    if(edgeSize.getSize() < numEdges) {
			PsDebug.warning("void length of argument array");
			return;
		}

    // Allocate sizes if necessary.
    assureEdgeSizes();

    // Copy new size data.
    m_edgeSize.copy(0, edgeSize, 0, numEdges);

  }

  /** Ensure a valid number of edge sizes.
  * Checks if enough edge sizes are available and reallocates if necessary.
  */
   public void assureEdgeSizes() {
    if(m_edgeSize == null) {
      m_edgeSize= new PdVector(m_maxNumEdges);
      m_edgeSize.setConstant(m_globalEdgeSize.getValue());
    } else if(m_edgeSize.getSize() != m_maxNumEdges)
      m_edgeSize.setSize(m_maxNumEdges);
   }

  /** Remove all edge specific size information.
  * Edge sizes are removed from the data structure.
  */
   public void removeEdgeSizes() {
	 setEdgeSizes(null);
   }

  /**
   * Removes all marked vertices from polygon.
	 * All related vertex data such as vertex normals, colors, etc. are also
	 * removed. Similar all edge data such as color or normals are transferred
	 * to the new compressed geometry. All vertex numbers are shifted properly.
   * @return array IVEC1 such that IVEC1[i] contains the new number of old vertex i,
   * or -1 if that vertex has been removed.
   */
   public int[] removeMarkedVertices() {

    // Construct new vertex numbers, set to -1 if removed.
    int removed = -1;
		int kept = 1;
		int unknown = 0;
		int[] IVEC1= new int[m_numVertices];
    for(int i=0; i < m_numVertices; i++) {
      // The first pass marks each vertex as removed or kept. The second pass replaces "kept" with
      // its compacted index.
      if(m_vertex[i].hasTag(2))
				IVEC1[i]= removed;
      else
				IVEC1[i]= kept;
    }
    // Get compacted numbering.
    int count= 0;
    for(int i=0; i < m_numVertices; i++)
      if(IVEC1[i] == kept)
				IVEC1[i]= count++;

		int oldNumEdge= m_numEdges;
		
		// Select edge data before vertices are removed. Keep unremoved data.
    if(m_edgeColor != null)
			for(int e=0; e<oldNumEdge; e++)
				if(IVEC1[e]!=removed  &&  IVEC1[e]<e)
					m_edgeColor[IVEC1[e]] = m_edgeColor[e];
    if(m_edgeNormal != null)
			for(int e=0; e<oldNumEdge; e++)
				if(IVEC1[e]!=removed && IVEC1[e]<e)
					m_edgeNormal[IVEC1[e]].copy(m_edgeNormal[e]);
    if(m_edgeSize != null)
			for(int e=0; e<oldNumEdge; e++)
				if(IVEC1[e]!=removed && IVEC1[e]<e)
					m_edgeSize.setEntry(IVEC1[e], m_edgeSize.getEntry(e));

  	// Remove vertices.
  	super.removeMarkedVertices();
		return IVEC1;
   }

  // Variables.
  /** Maximum number of edges.
    * This number is set to 0 for initialization only. During a 'setNumEdges()'
    * call it is adapted to the current requirements.
    * Note that this number is too big as long as the polygon line is open.
    */
  protected int          m_maxNumEdges;

  /** Current number of edges.
    * Note that this number is computed from the current vertex number.
    * The polygon line is considered as open or closed.
    */
  protected int          m_numEdges;

  /** Edge indices of polygon line.
    * Each edge is defined by a pair of vertex indices.
    * Note that the size of each index vector must be 2 exactly.
    */
  private PiVector[] 	 m_edge;

  /** Color of polygon lines.
    */
  protected Color[]			 m_edgeColor;

  /** Normals of polygon lines.*/
  protected PdVector[]	 m_edgeNormal;

  /** Size of polygon lines.*/
  protected PdVector		m_edgeSize;

  /** Flag which indicates if edge sizes are displayed.*/
  protected boolean		  m_bShowEdgeSizes;

  /** Flag if polygon is open or closed.
    * This value is true for a closed and false for an open polygon line.
    */
  protected boolean      m_bClosed;

  /** Flag which indicates if polygon edge lines are displayed.*/
  protected boolean   	 m_bShowEdges;

  /** Flag which indicates if marked edge lines are displayed.*/
  protected boolean   	 m_bShowTaggedEdges;

	/** Flag which indicates if polygon/edge labels are displayed.*/
	protected boolean   	 m_bShowEdgeLabels;

  /**
   * Flag which indicates if polygon/edges are displayed additionally with an
   * arrow at the start of each polygon stretch.
   */
  protected boolean 		 m_bShowPolygonStartArrow;

  /**
   * Flag which indicates if polygon/edges are displayed additionally with an
   * arrow at the end of each polygon stretch.
   */
  protected boolean 		 m_bShowPolygonEndArrow;

  /** Flag which indicates if colors on edge are displayed.*/
  protected boolean 	 	m_bShowEdgeColors;

	/** Color used to draw lines.*/
  protected PdColor			 m_globalEdgeColor;

	/** Color used to draw tagged lines.*/
  protected PdColor			 m_globalEdgeTagColor;
  
  /** Line width.*/
  protected PuDouble		 m_globalEdgeSize;

  /** Flag that normals at edges are displayed.*/
  protected boolean   	 m_bShowEdgeNormals;

  /** Flag that normals at edges are displayed with an arrow at end point.*/
  protected boolean   	 m_bShowEdgeNormalArrow;

  /** Color of normals for line.*/
  protected PdColor			 m_globalEdgeNormalColor;

  /** Length of normals for line.*/
  protected PuDouble		 m_globalEdgeNormalLength;

  /** Width of normals for line.*/
  protected PuDouble		 m_globalEdgeNormalSize;

  /** Smooth lighting of polygon lines.*/
  protected boolean 	 	m_bShowSmoothLighting;

  /** Blended painting of polygon edge colors.*/
  protected boolean 	 	m_bShowSmoothEdgeColors;

  /**
   * Flag whether edge colors are derived from its vertices the vertex colors.
   * If a single vertex color is defined then polygon for this vertex is painted
   * in that vertex color.
   */
  protected boolean     	m_bShowEdgeColorFromVertices;
  
}
