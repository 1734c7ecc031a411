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
* A class PgPolygonSet defines and handles a polygon set, a set of general polygons with  
* vertex, edge and polygon colors, polygon normals and polygon sizes. A simple polygon 
* is a planar shape defined by a sequence {0,1,...,k} of 0-simplices (points P<sub>i</sub>) 
* and 1-simplices (edge segments s<sub>i</sub> between point P<sub>i</sub> and P<sub>i+1</sub> 
* with i &lt; k and s<sub>k</sub> between point P<sub>k</sub> and P<sub>0</sub>), such that:<ul>
* <li> points P<sub>i</sub> and P<sub>j</sub> are distinct for i != j.
* <li> edge segments s<sub>i</sub> with i &lt; k are mutually disjoint and pairwise disjoint, 
*      except for their adjoining edge segments and endpoints,
* <li> edge segment s<sub>k</sub> is distinct from every edge segment s<sub>i</sub> with i &lt; k-2, 
*      and pairwise disjoint, except for its adjacent edge segment s<sub>k-1</sub> 
*      (which adjoins at P<sub>k</sub>) and for its adjacent edge segment s<sub>0</sub> 
*      (which adjoins at P<sub>0</sub>).
* </ul>
* <p>The connectivity of the polygon set is provided by the integer array m_polygon, which 
* contains in each array element of type PiVector the indices of its vertices. 
* The simplest polygon is an edge segment between points 0 and 1, defined by the PiVector  
* {0,1}. Thus each polygon is given by a PiVector of at least two integers. A closed polygon
* is defined by a PiVector that start and ends with the same vertex index.</p>
* <p>This class provides means to create normals to the polygons.
*
* @see     PgElementSet
* @see     PgEdgeSet
*/
public class PgPolygonSet extends PgPointSet {

	protected boolean m_bShowEdgeLabels;
	protected boolean m_bShowPolygonLabels;
	protected int m_dimOfPolygons; 		   // Number of vertices/entries per polygon.
	protected int m_numPolygons; 	       // number of polygons in the set.
	protected int m_maxNumPolygons;	       // max number of polygons in the set.
	protected PiVector[] m_polygon;	       // polygons, each given as array of vertex indices.
	protected Color[] m_polygonColor;      // colors of polygons.
	protected PdVector[] m_polygonNormal;  // normal vectors of polygons.
	protected PdVector m_polygonSize;      // optional sizes of polygons (like edge width).
	protected boolean m_bShowPolygonSizes;
	protected boolean m_bShowPolygons;
	protected boolean m_bShowTaggedPolygons;
	protected boolean m_bShowPolygonStartArrow;
	protected boolean m_bShowPolygonEndArrow;
	protected boolean m_bShowPolygonNormals;
	protected boolean m_bShowPolygonNormalArrow;
	protected PuDouble m_globalPolygonNormalLength;		// length of polygon normals.
	protected PuDouble m_globalPolygonNormalSize;		// size of polygon normals.
	protected PdColor  m_globalPolygonNormalColor;		// color for polygon normals.
	protected boolean  m_bShowPolygonColors;
	protected PdColor  m_globalPolygonColor;
	protected PdColor  m_globalPolygonTagColor;			// color of tagged edges.
	protected PuDouble m_globalPolygonSize;				// polygon size.
	protected boolean m_bShowSmoothLighting;			// smooth lighting.
	protected boolean m_bShowSmoothEdgeColors;			// draws polygons with smooth color interpolation (use colors at endpoints).
	protected boolean m_bShowEdgeColorFromVertices;     // draws a polygon with color being blended from its vertex colors.

	// Constants for normal computations:
	public static final int NORMAL          = 100;		// current normal, rotating about vertex tangent (only for rel. smooth curves).
	public static final int BINORMAL        = 101;		// current binormal, fixed, orthogonal to polygon (only for rel. smooth curves).
	public static final int OFFSET_NORMAL   = 102;		// offset facade, tangent to old normals at old offset vertices (only for rel. smooth curves). 
	public static final int CURVATURE_NORMAL= 103;		// moving normal, from cross product of edge tangents, scaled by their angle.

/**
* Find first intersection of polygon(s) with a ray, given by a line equation.
*
* @param   aViewBase  a view base point, given as a world coordinate vector.
* @param   aViewDir   a view direction, given as a world coordinate vector.
* @return             information object about all polygon details of picked point.
*/
public PvPickEvent intersectionWithLine(PdVector aViewBase, PdVector aViewDir)	{

	// Picking works only for vertices in two or three dimensions. The ray itself must always be
	// given as a 3D world vector, even when the geometry is 2D.
	if (m_dim != 2 && m_dim != 3) return null;
	if (aViewBase == null || aViewBase.getSize() != 3 ||
		aViewDir  == null || aViewDir.getSize()  != 3) {
		PsDebug.warning("missing or wrong dimension of ray");
		return null;
	}

	// Convert world coordinates to model coordinates: 
	PdVector viewBase= new PdVector(3);
	PdVector viewDir = new PdVector(3);
	// The ray is converted into model coordinates once, so the per-edge tests below can use the
	// raw vertex coordinates without transforming each vertex.
	PgGeometry.convertWorldToModel(this, aViewBase, aViewDir, viewBase, viewDir);
	viewDir.normalize();

	// Initialize variables.
	PdVector polyDir      = new PdVector(m_dim);
	PdVector bestPolyDir  = new PdVector(m_dim);
	int      bestIndex    = -1;
	int      elementInd   = -1;
	int      elementSubInd= -1;
	double   distToView   = Double.MAX_VALUE;
	double   bestDistToView= Double.MAX_VALUE;
	double   distAlongView = Double.MAX_VALUE;

	double   bestDistAlongView= Double.MAX_VALUE;
	PdVector pickVector  = new PdVector(3);
	// In 2D the closest point is also kept as a 2D vector. It is filled in but not handed to the
	// pick event.
	PdVector pickVector2 = null; if (m_dim==2) pickVector2 = new PdVector(2);
	PdVector closest      = new PdVector(3);
	PdBary   bary        = new PdBary(2);
	PdBary   bestBary    = new PdBary(2);
	PdVector polyEnd0    = null;
	PdVector polyEnd1    = null;
	// In 2D, edge endpoints and directions are copied into 3-vectors, so the line-to-line routines
	// below always get 3D input with a zero third coordinate.
	if (m_dim == 2) {		// must exclude a third dimension, which is fixed.
		polyEnd0 = new PdVector(3);
		polyEnd1 = new PdVector(3);
	}
	PdVector vec = null;
	if (m_dim == 2) vec = new PdVector(3);
	viewDir.normalize();
	// Every edge of every polygon is tested. The best candidate is the edge whose line passes
	// nearest to the view ray.
	for (int i=0; i<m_numPolygons; i++) {

		// Get next polygon.
		PdVector[] coords= getPolygonVertices(i);
		// Polygons that are empty, out of range or have a single vertex have no edge to hit and
		// are skipped.
		if (coords== null || coords.length < 2) continue;
		
		// Walk along polygon vertices.
		for (int j=1; j < coords.length; j++) {
			// Edge j joins entries j-1 and j. A closed polygon repeats its first index at the end,
			// so its closing edge is included here as well.
			polyDir.sub(coords[j], coords[j-1]);
			// Zero-length edges are skipped, because their direction cannot be normalized and the
			// line distance would be undefined.
			if (polyDir.sqrLength() < 1.e-10) continue;

			// Ensure 3D single edge.
			if (m_dim == 2){ 
				polyEnd0.copyArray(coords[j-1]);
				polyEnd1.copyArray(coords[j]);
				vec.copyArray(polyDir);
			} else {
				polyEnd0 = coords[j-1];
				polyEnd1 = coords[j];
				vec = polyDir;
			}
			
			// Compute distance between polygon edge line and view ray.
			vec.normalize();
			distToView= PuVectorGeom.distOfLineToLine(viewBase, viewDir, polyEnd0, vec);

			// Ignore items farther away from the view ray.
			if (distToView >= bestDistToView) continue;

			// Compute position of the closest point on the view ray.
			distAlongView = PuVectorGeom.intersectionOfLineAndLine(closest, viewBase, viewDir, polyEnd0, vec);
			if (m_dim == 2){ 
				pickVector2.m_data[0] = closest.m_data[0];
				pickVector2.m_data[1] = closest.m_data[1];
			}

			// Check if inside.
			PdBary.getBary(bary, closest, polyEnd0, polyEnd1);

			boolean bInside = bary.isInside();
			if (!bInside) {
				// A point outside the segment is still accepted if one coordinate is within 0.1 of
				// 1, meaning it lies just beyond an endpoint. For example, coordinates (1.05,
				// -0.05) are accepted and snap to polyEnd0, while (1.5, -0.5) are rejected.
				if (Math.abs(1.0-bary.getEntry(0)) >= 0.1 && Math.abs(1.0-bary.getEntry(1)) >= 0.1) continue;
			}
			
			// Collect best candidate.
			bestDistToView= distToView;
			bestDistAlongView = distAlongView;
			elementInd    = i;
			elementSubInd = j;
			bestPolyDir.copyArray(polyDir);
			// bestIndex is reset for every new best candidate and is set only when the hit snaps
			// to an endpoint below.
			bestIndex     = -1;		// no vertex index if interior point.
			
			// Remember closest point, could be on node
			if (bInside) {
				bestBary.copy(bary);
				pickVector.blend(bary.getEntry(0), polyEnd0, bary.getEntry(1),	polyEnd1);
			} else {
				// An endpoint snap reports the global vertex index taken from the polygon, fixes
				// the barycentric weights to that vertex, and places the pick point exactly on the
				// vertex.
				if (Math.abs(1.0-bary.getEntry(0)) < 0.1){
					bestIndex     = m_polygon[i].getEntry(j-1);
					bestBary.setEntry(0, 1.0);
					bestBary.setEntry(1, 0.0);
					pickVector.copyArray(polyEnd0);
				} else if (Math.abs(1.0-bary.getEntry(1)) < 0.1){
					bestIndex     = m_polygon[i].getEntry(j);
					bestBary.setEntry(0, 0.0);
					bestBary.setEntry(1, 1.0);
					pickVector.copyArray(polyEnd1);
				}
			}
			// The element index is stored on the barycentric object, so the pick event's bary
			// carries the polygon index as well.
			bestBary.setElementInd(elementInd);

		}
	}

	// Return best candidate.
	if (elementInd == -1) return null;
	PvPickEvent pick= new PvPickEvent(m_dim);
	pick.setGeometry(this);
	pick.setVertex(pickVector);
	// The distance reported is the position along the ray, not the perpendicular distance. The
	// perpendicular distance goes into the horizontal distance.
	pick.setDistance(bestDistAlongView);				// position of closest point on view ray.
	pick.setHorDistance(bestDistToView);				// distance between view ray and edge.
	pick.setElementInd(elementInd);
	pick.setElementSubInd(elementSubInd);
	pick.setBary(bestBary);
	pick.setVertexInd(bestIndex);
	pick.setViewBase(aViewBase);
	pick.setViewDir(aViewDir);
	// The pick normal is the direction of the picked edge, not a true normal. Its length is the
	// edge length.
	pick.setNormal(bestPolyDir);
	return pick;
}

/**
* Convert polygons into triangles, returns resulting triangle array or null.
*/
public PiVector[] triangulate() {
	int numTriangles = 0;

	// Triangulate each polygon.
	PiVector[][] triangle= new PiVector[m_numPolygons][];
	for (int i=0; i<m_numPolygons; i++) {

		// Temporaily remove last vertex if polygon is closed (first and last vertex
		// have same index).
		int size = m_polygon[i].getSize();
		if (size > 1 && m_polygon[i].m_data[size-1] == m_polygon[i].m_data[0]) 	size--;

		// Copy coordinates of polygon to be triangulated.
		PdVector[] points = new PdVector[size];
		for (int j=0; j<size; j++) {
			// The points array holds references to the vertex vectors, not copies.
			points[j] = m_vertex[m_polygon[i].m_data[j]];
		}

		// Triangulate polygon.
		triangle[i] = PgUtil.triangulate(points, size);
		if (triangle[i] == null) continue;

		// Convert triangulated polygons vertices to vertices of underlying polygon.
		int numTri = triangle[i].length;
		numTriangles += numTri;
		for (int k=0; k<numTri; k++) {
			int numVertices = triangle[i][k].getSize();

			for (int x=0; x<numVertices; x++) {
				// Local indices are mapped back to global vertex indices in place. For example,
				// local triangle {0,1,2} of polygon {4,7,9} becomes {4,7,9}.
				triangle[i][k].m_data[x] = m_polygon[i].m_data[triangle[i][k].m_data[x]];
			}
		}
	}

	// Collect all triangles into a single array.
	PiVector[] tri = new PiVector[numTriangles];
	int index = 0;
	for (int i=0; i<m_numPolygons; i++) {
		if (triangle[i] == null) continue;

		int numTri = triangle[i].length;
		for (int k=0; k<numTri; k++) {
			tri[index]   = triangle[i][k];
			index++;
		}
	}
	if (numTriangles == 0) {
		PsDebug.warning("triangulation failed");
		return null;
	}
	return tri;
}

/**
* Retrieve array of polygon normals.
*/
public PdVector[] getPolygonNormals() {
	return m_polygonNormal;
}

/**
* Ask whether to display polygon normals (default false).
*/
public boolean isShowingPolygonNormals() {
	return m_bShowPolygonNormals;
}

/**
* Set whether to display polygon normals (default false).
*/
public void showPolygonNormals(boolean onOff) {
	m_bShowPolygonNormals = onOff;
}

/**
* Assure polygon normals, allocates them if not yet existing 
*/
public void assurePolygonNormals() {
	// Normals are kept for all m_maxNumPolygons slots, not just the polygons in use. A length
	// mismatch triggers a reallocation that preserves the existing entries.
	if (m_polygonNormal == null || m_polygonNormal.length != m_maxNumPolygons) {
		m_polygonNormal = PdVector.realloc(m_polygonNormal, m_maxNumPolygons, m_dim);
	}
}

/**
* Set polygon normals .
*
* @param aNormalField array of normal vectors, one for each polygon.
*/
public void setPolygonNormals(PdVector[] aNormalField) {
	if (aNormalField == null) {
		m_polygonNormal = null;
		return;
	}
	// The input must cover every current polygon. Only the first m_numPolygons normals are copied,
	// and extra entries are ignored.
	if (aNormalField.length < m_numPolygons) {
		PsDebug.warning("void length of normal array");
		return;
	}
	if (m_polygonNormal == null || m_numPolygons >  m_polygonNormal.length) {
		assurePolygonNormals();
	}
	PdVector.copy(m_polygonNormal, 0, aNormalField, 0, m_numPolygons);
}

/**
* Create and assign vertex normals. The method assumes a rather smooth continuous curve 
* and then tries to compute continuous normals. Always returns true.
*/
public boolean makeVertexNormals() {
	makeNormals(NORMAL, 1.0);
	return true;
}

/**
* Create vertex normals.
* This is a compatibility method, please better use makeVertexNormals().
*/
public void makeNormals() {
	makeVertexNormals();
}

/**
* Create and assign vertex normals. The method assumes a rather smooth continuous curve 
* and then tries to compute continuous normals.
* @param normalType indicates type of normal construction, can be NORMAL, BINORMAL,
*         OFFSET_NORMAL, CURVATURE_NORMAL.
* @param normalLength scaling of normals
*/
public void makeNormals(int normalType, double normalLength) {

	// With fewer than two vertices no tangent can exist.
	if (m_numVertices < 2) return;
	// A binormal is a cross product, which is available only in 3D.
	if (normalType == BINORMAL && m_dim != 3) {
		PsDebug.warning("dim!=3, cannot compute binormal.");
		return;
	}

	// The existing normal of vertex 0 is read before assureVertexNormals runs. It is only used as
	// an orientation hint for all polygons.
	PdVector refNormal = null;
	if (hasVertexNormals()) {
		PdVector l_n = getVertexNormal(0);
		if (l_n.length() > 1.e-10) {
			refNormal = (PdVector)l_n.clone();
		}
	}
	assureVertexNormals();

	PdVector curTn    = new PdVector(m_dim);
	PdVector nextE    = new PdVector(m_dim);
	PdVector nextTn   = new PdVector(m_dim);
	PdVector curLastN = new PdVector(m_dim);
	PdVector nextB    = new PdVector(3);
	PdVector lastB    = new PdVector(3);

	// Compute for each polygon in the polygon set its normals: 
	for (int i=0; i<m_numPolygons; i++) {
		int size = m_polygon[i].getSize();
		boolean isClosedPoly = isClosed(i);
		// For closed polygons the repeated last index is excluded, so indices 0 to size-1 are
		// distinct and can be walked cyclically with modulo size.
		if (isClosedPoly) size--;	// Omit double counting for closed curves. 

		// Catch degenerated (=no vertices) polygon.
		if (m_polygon[i] == null || size < 2) {
			PsDebug.warning("polygon["+i+"] null or less than 2 vertices");
			continue;
		}

		// curStart and curEnd are the indices of two neighboring vertices.
		int curStart      = 0;					// index of previously considered vertex.
		int curEnd        = 1;					// index of current vertex.
		int curStartIndex = m_polygon[i].getEntry(curStart);			// index of previously considered vertex in vertex array.
		int curEndIndex;												// index of current vertex in vertex array.

		// Compute first tangent vector at first vertex, skip 0-length curves:
		do {	// find next end vertex, which is different from start vertex.
			curEndIndex = m_polygon[i].getEntry(curEnd);
			curTn.sub(m_vertex[curEndIndex], m_vertex[curStartIndex]);
		} while (curTn.sqrLength() < 1.e-10 && (++curEnd) < size);
		// All vertices coincide. They all get the reference normal, or otherwise the last axis
		// unit vector, for example (0,0,1) in 3D.
		if (curEnd >= size) {
			PsDebug.warning("polygon["+i+"] is degenerated to a point");
			if (refNormal != null) nextTn.copyArray(refNormal);
			else nextTn.setEntry(m_dim-1, 1.0);
			for (int k=0; k<size; k++) {
				int tmp = m_polygon[i].getEntry(k);
				m_vertexNormal[tmp].copyArray(nextTn);
			}
			continue;
		}
		int lastPntInd = size-1;
		// For a closed polygon the walk wraps around and stops on returning to the first tangent's
		// end vertex. For an open polygon it stops at the last vertex.
		if (isClosedPoly) lastPntInd = curEnd;
		// At this point curTn has non-zero length, because the degenerate case returned above.
		curTn.normalize();		// this assumes to start with a curve that is not degenerate to a point.

		// Start normal from Tn.
		// In 2D, the normal is simply orthogonal to Tn.
		// In 3D, the normal is the part of the reference normal orthogonal to Tn,
		// or an arbitrary normal to Tn if there is no usable reference normal.
		if (m_dim == 2) {
			// In 2D the normal is the tangent rotated by +90 degrees. For example, tangent (1,0)
			// gives normal (0,1).
			nextTn.set(-curTn.getEntry(1), curTn.getEntry(0));		// normal in 2D
			// In 2D this rotated normal replaces the reference, so the orientation test below
			// compares against the curve's own left side.
			if (refNormal != null) refNormal.copy(nextTn);	// store as reference normal
			else refNormal = (PdVector)nextTn.clone();
		} else if (refNormal != null && refNormal.sqrLength() - PdVector.dot(refNormal, curTn)*PdVector.dot(refNormal, curTn) > 1.e-10) {
			refNormal.orthogonalPart(nextTn, curTn);
			nextTn.normalize();
		} else {
			nextTn.normalToVector(curTn);
		}

		// Check for degenerate curves with only 1 edge:
		if (curEnd >= size-1) {
			for (int k=0; k<size; k++) {
				int tmp = m_polygon[i].getEntry(k);
				m_vertexNormal[tmp].copyArray(nextTn);
			}
			continue;
		}
		curLastN.copyArray(nextTn);
		// lastB is the start binormal. Later binormals are flipped to agree with it, which keeps
		// the orientation consistent along the curve.
		lastB.cross(curTn, nextTn);	// binormal B = T x N
		nextTn.setLength(normalLength);

		// Walk along polygon vertices, compute (cur,next)-pairs of consecutive vertices. 
		// Vertices joined by zero length edges get the normal of the next regular edge.
		int    vertexInRowStart = -1;		// marks start of a set of vertices joined by zero length edges.
		boolean bVertexInRow    = false;		// flag if with zero length edges.
		boolean bKeepFirstNormal= false;	// flag if leading vertices still need their normals.

		// Open curves need normals for their leading vertices.
		if (!isClosedPoly) bKeepFirstNormal = true;
		boolean bInitNormalLength= false;

		// Walk along ambient edges and stepwise compute new normal and binormal. 
		boolean bFirstTimeThrough = true;
		while (true) {
			// The check is skipped on the first pass. Otherwise a closed curve, where lastPntInd
			// equals curEnd at the start, would stop at once.
			if (!bFirstTimeThrough && curEnd == lastPntInd) {
				// For open curves, assign normals to the trailing vertices.
				if (!isClosedPoly) {
					// Trailing vertices from curStart+1 to the end of an open curve get the last
					// edge's normal. NORMAL and OFFSET_NORMAL compute it as B x T in 3D and then
					// truncate back to m_dim.
					int index = curStart+1;
					if (index < size) {
						if (normalType == NORMAL) {
							curLastN.setSize(3);
							curLastN.cross(lastB, curTn);
							curLastN.setSize(m_dim);
							curLastN.setLength(normalLength);
						} else if (normalType == BINORMAL) {
							curLastN.copy(nextB);
							curLastN.setLength(normalLength);
						} else if (normalType == OFFSET_NORMAL) {
							curLastN.setSize(3);
							curLastN.cross(lastB, curTn);
							curLastN.setSize(m_dim);
							curLastN.setLength(normalLength);
						} else if (normalType == CURVATURE_NORMAL) {
							// A curvature normal is zero at the ends, because there is no turning
							// angle there.
							curLastN.setConstant(0);
						}
						for (int k=index; k<size; k++) {
							m_vertexNormal[m_polygon[i].getEntry(k)].copy(curLastN);
						}
					}
				}
				break;
			}
			bFirstTimeThrough = false;
			int start = curEnd;
			// Modulo size makes closed polygons wrap from the last distinct vertex back to vertex
			// 0.
			curEnd  = (curEnd+1)%size;
			// The previous end vertex becomes the new start, so nextE is the edge leaving the
			// vertex at position start.
			curStartIndex=curEndIndex;
			curEndIndex = m_polygon[i].getEntry(curEnd);

			// Compute next vector.
			nextE.sub(m_vertex[curEndIndex], m_vertex[curStartIndex]);
			// A zero-length edge marks the vertex at start as a twin. The first twin position is
			// remembered, so the whole run can receive the next regular normal.
			if (nextE.sqrLength() < 1.e-10) {		// skip and catch 0-length edges.
				bVertexInRow = true;
				if (vertexInRowStart == -1) vertexInRowStart = start;
				continue;
			}
			nextE.normalize();

			// Compute nextTn := nextE - curTn, normalized.
			nextTn.sub(nextE, curTn);
			// A zero difference means a straight continuation, where the direction is undefined.
			// The vertex is left for the next corner to fill, and any pending twin run is dropped.
			if (!nextTn.normalize()) {		// 0-vector caught
				vertexInRowStart  = -1;
				bKeepFirstNormal  = true;
				continue;
			}

			// Orient first normal like the reference normal.
			if (!bInitNormalLength) {
				// Only the first computed corner normal is oriented against the reference. Later
				// ones follow through the binormal consistency check.
				if (refNormal!= null && PdVector.dot(refNormal, nextTn) < 0.0) {
					nextTn.multScalar(-1.0);			// invert to point also out.
				}
				bInitNormalLength = true;

			}

			// Compute binormal.
			nextB.cross(curTn, nextTn);

			// Scale normal according to normal type.
			if (normalType == NORMAL) {				// 0:=straightTn normal, 
				nextTn.setLength(normalLength);			// ignore corner angle.
			} else if (normalType == BINORMAL) {		// 1:=constant normal, 
				nextTn.copy(nextB);				// ignore corner angle.
				nextTn.setLength(normalLength);
			} else if (normalType == OFFSET_NORMAL) {	// 2:=offset facade normal, 
				// Offset normals are lengthened by 1/cos(half the turning angle), so an offset
				// curve keeps its distance at corners. A 90 degree turn gives a length of about
				// 1.414 times normalLength.
				double corner = PdVector.angleWithOrientation(curTn, nextE, nextB);
				nextTn.setLength(normalLength / Math.cos(corner/2.0));
			} else if (normalType == CURVATURE_NORMAL) {// 3:=curvature normal, 
				// Curvature normals scale with the turning angle in radians, so a straight vertex
				// gets length 0 and a 90 degree turn gets about 1.571.
				double corner = PdVector.angleWithOrientation(curTn, nextE, nextB);
				nextTn.setLength(normalLength * corner);
			}

			// Check orientation, flip N and B if necessary to have same orientation as the last binormal.
			if (PdVector.dot(nextB, lastB) < 0.0) {
				nextTn.multScalar(-1.0);
				nextB.multScalar(-1.0);
			}

			// Assign normals to the leading vertices which have not yet been set.
			if (bKeepFirstNormal) {
				// Leading vertices run from just after curStart up to, but not including, start.
				// An open curve that starts at 0 includes vertex 0 itself.
				int index = (curStart+1)%size;
				if (!isClosedPoly && curStart == 0) index = 0;

				bKeepFirstNormal = false;
				if (normalType == NORMAL) {				// 0:=straightTn normal, 
					curLastN.setSize(3);
					// The leading normal is taken as B x T, which is perpendicular to the incoming
					// tangent rather than a corner bisector. In 2D, B has a non-zero third
					// component only, and the result is truncated back to two coordinates.
					curLastN.cross(nextB, curTn);
					curLastN.setSize(m_dim);				// project back to ambient dimension.
					curLastN.setLength(normalLength);// ignore corner angle.
				} else if (normalType == BINORMAL) {		// 1:=constant normal, 
					curLastN.copy(nextB);			// ignore corner angle.
					curLastN.setLength(normalLength);
				} else if (normalType == OFFSET_NORMAL) {	// 2:=offset facade normal, 
					curLastN.setSize(3);
					curLastN.cross(nextB, curTn);
					curLastN.setSize(m_dim);
					curLastN.setLength(normalLength);
				} else if (normalType == CURVATURE_NORMAL) {// 3:=curvature normal, 
					curLastN.setConstant(0);
				}

				// Fill in remaining vertexNormals.
				while (index != start) {
					m_vertexNormal[m_polygon[i].getEntry(index)].copy(curLastN);
					index = (index+1)%size;
				}
			}

			// Normal at the current vertex.
			curLastN.copy(nextTn);
			if (normalType == NORMAL) {				// 0:=straightTn normal, 
				curLastN.setLength(normalLength);	// ignore corner angle.

			} else if (normalType == BINORMAL) {		// 1:=constant normal, 
				curLastN.copy(nextB);			// ignore corner angle.
				curLastN.setLength(normalLength);
			} else if (normalType == OFFSET_NORMAL) {	// 2:=offset facade normal, 
				double corner = PdVector.angleWithOrientation(curTn, nextE, nextB);
				curLastN.setLength(normalLength / Math.cos(corner/2.0));
			} else if (normalType == CURVATURE_NORMAL) {// 3:=curvature normal, 
				double corner = PdVector.angleWithOrientation(curTn, nextE, nextB);
				curLastN.setLength(normalLength * corner);
			}

			// Vertices joined by 0-length edges get the normal of the current vertex.
			if (bVertexInRow) {
				// The twin run is consumed once, so a later corner cannot overwrite these vertices
				// again.
				bVertexInRow = false;	// no twins allowed
				int index = vertexInRowStart;
				vertexInRowStart = -1;
				while (index != start) {
					int l_index = m_polygon[i].getEntry(index);
					m_vertexNormal[l_index].copy(curLastN);
					index = (index+1)%size;
				}
			}

			// Store current lastNormal.
			int l_vertexNormalIndex = m_polygon[i].getEntry(start);
			m_vertexNormal[l_vertexNormalIndex].copy(curLastN);	// set normals for single middle vertex.

			// Move last normal and binormal data.
			curTn.copyArray(nextE);
			curLastN.copyArray(nextTn);
			lastB.copyArray(nextB);

			curStart = start;
		}
	}
}

/**
* Set all polygon colors according to a z-coordinates with the highest z-values red.
*/
public boolean makePolygonColorsFromZ() {
	if (m_numPolygons == 0) return true;
	if (m_dim == 0) return false;
	PdVector[] bounds= getAmbientBounds();
	if (bounds == null) return true;
	// For example, m_dim 2 gives index 1, the y coordinate.
	int ind = Math.min(2,m_dim-1);

	// Prepare colors of polygons.
	assurePolygonColors();
	Color[] color= getPolygonColors();
	int index= 0;
	PdVector vec = new PdVector(m_dim);
	float value = 0.f;
	// A flat extent is replaced by 1 to avoid dividing by zero, and all values then lie near 0.
	float dist  = (float)(bounds[1].m_data[ind]-bounds[0].m_data[ind]);
	if (dist < 1.e-10) dist = 1.f;
	for (int i=0; i<m_numPolygons; i++) {
		vec   = PgGeometry.getCenterOfElement(vec, m_vertex, m_polygon[i].m_data);
		// For example, with z bounds from 2 to 6 and a center at z=5, the value is 0.75, giving
		// Color(0.75, 0, 0.25).
		value = (float)(vec.m_data[ind]-bounds[0].m_data[ind])/dist;
		if (value < 0.f) value = 0.f;
		else if (value > 1.f) value = 1.f;
		color[index]= new Color(value,0.f,1.f-value);
		index++;
	}
	return true;
}

/**
* Set all polygon colors according to a z-coordinates with the highest z-values red
* and the lowest z-values violett.
*/
public boolean makePolygonColorsFromZHue() {
	if (m_numPolygons == 0) return true;
	if (m_dim == 0) return false;
	PdVector[] bounds= getAmbientBounds();
	if (bounds == null) return true;
	int ind = Math.min(2, m_dim-1);
	assurePolygonColors();
	Color[] color= getPolygonColors();
	int index= 0;
	PdVector vec = new PdVector(m_dim);
	float value = 0.f;
	float dist  = (float)(bounds[1].m_data[ind]-bounds[0].m_data[ind]);
	if (dist < 1.e-10) dist = 1.f;
	for (int i=0; i<m_numPolygons; i++) {
		vec   = PgGeometry.getCenterOfElement(vec, m_vertex, m_polygon[i].m_data);
		value = (float)(vec.m_data[ind]-bounds[0].m_data[ind])/dist;
		if (value < 0.f) value = 0.f;
		else if (value > 1.f) value = 1.f;
		// The hue runs from .83333 at the lowest value down to 0, which is red, at the highest
		// value.
		color[index]= new Color(Color.HSBtoRGB(.83333f*(1.f-value),1.f,1.f));
		index++;
	}
	return true;
}

/**
* Retrieves a polygon color to a given polygon.
*
* @param aIndex  index of polygon.
* @return        color of polygon, or null if out of range.
*/
public Color getPolygonColor(int aIndex) {
	// Out-of-range indices and missing colors return null rather than throwing.
	if (m_polygonColor== null || aIndex < 0 || aIndex >= m_numPolygons)  {
		PsDebug.warning("ind out of bounds, ind = "+aIndex);
		return null;
	}
	return m_polygonColor[aIndex];
}

/** 
* Assign polygon color to a polygon.
*
* @param index  index of polygon.
* @param color  assigned color of polygon.
* @return       flag indicating success.
*/
public boolean setPolygonColor(int index, Color color) {
	if (index < 0 || index >= m_numPolygons) {
		PsDebug.warning("index="+index+" out of range", this);
		return false;
	}
	if (color == null) { 
		PsDebug.warning("missing argument", this);
		return false;
	}
	// The colors are allocated on demand, sized to m_maxNumPolygons.
	if (m_polygonColor == null || m_numPolygons > m_polygonColor.length) {
		assurePolygonColors();
	}
	m_polygonColor[index] = color;
	return true;
}

/**
* Ask whether to display pointer arrow for polygon normals (default false).
*/
public boolean isShowingPolygonNormalArrow() {
	return m_bShowPolygonNormalArrow;
}

/**
* Set whether to display pointer arrow for polygon normals (default false).
*/
public void showPolygonNormalArrow(boolean onOff) {
	m_bShowPolygonNormalArrow = onOff;
}

/**
* Retrieve dimension of polygons, which is the number of entries in each polygon array,
* and describing its connectivity. Returns the number of vertices of the largest 
* polygon if the polygon sizes differ.
*
* @return     size of the largest polygon, or dimension of polygon array.
*/
public int getMaxDimOfPolygons() {
	// A constant polygon size is returned directly. Otherwise the largest current polygon size is
	// searched, and 0 is returned for an empty set.
	if (m_dimOfPolygons  != -1) return m_dimOfPolygons;
	int count=0;
	for (int j=0; j<m_numPolygons; j++) {
		int polySize= m_polygon[j].getSize();
		if  (polySize> count) count= polySize;
	}
	return count;
}

/**
* Create a new instance of the polygon set, return new object, or null on failure.
*
* @return  copy of the polygon object.
*/
public Object clone() {

	PgPolygonSet newPolygonSet= (PgPolygonSet)super.clone();
	if (newPolygonSet == null) return null;

	// Copy arrays and set new geometry as parent of global values.
	if (m_polygon          != null)newPolygonSet.m_polygon          = (PiVector[])P_Vector.clone(m_polygon);
	if (m_polygonColor     != null)newPolygonSet.m_polygonColor     = (Color[])m_polygonColor.clone();
	newPolygonSet.m_globalPolygonColor      = (PdColor)m_globalPolygonColor.clone();
	newPolygonSet.m_globalPolygonColor.setParent(newPolygonSet);
	newPolygonSet.m_globalPolygonTagColor   = (PdColor)m_globalPolygonTagColor.clone();
	newPolygonSet.m_globalPolygonTagColor.setParent(newPolygonSet);
	newPolygonSet.m_globalPolygonSize       = (PuDouble)m_globalPolygonSize.clone();
	newPolygonSet.m_globalPolygonSize.setParent(newPolygonSet);

	if (m_polygonNormal     != null)newPolygonSet.m_polygonNormal     = (PdVector[])P_Vector.clone(m_polygonNormal);
	newPolygonSet.m_globalPolygonNormalLength   = (PuDouble)m_globalPolygonNormalLength.clone();
	newPolygonSet.m_globalPolygonNormalLength.setParent(newPolygonSet);
	newPolygonSet.m_globalPolygonNormalSize     = (PuDouble)m_globalPolygonNormalSize.clone();
	newPolygonSet.m_globalPolygonNormalSize.setParent(newPolygonSet);
	newPolygonSet.m_globalPolygonNormalColor = (PdColor)m_globalPolygonNormalColor.clone();
	newPolygonSet.m_globalPolygonNormalColor .setParent(newPolygonSet);
	if (m_polygonSize       != null)newPolygonSet.m_polygonSize       = (PdVector)m_polygonSize.clone();

	return newPolygonSet;	
}

/**
* Returns the number of edges to all its polygons.
*
* @return  number of edges of the polygon set.
*/
public int getNumEdges() {
	int count=0;
	for (int i=0; i<m_numPolygons; i++) {
		count+= m_polygon[i].getSize()-1;
	}
	return count;
}

/**
* Ask whether to display with smooth light effects (default false).
*/
public boolean isShowingSmoothLighting() {
	return m_bShowSmoothLighting;
}

/**
* Set whether to display with smooth light effects (default false).
*/
public void showSmoothLighting(boolean onOff) {
	m_bShowSmoothLighting = onOff;
}

/**
* Convert a given polygon to a polygon set.
*
* @param polygon  source polygon.
* @return         converted polygon set.
*/
public static PgPolygonSet convert(PgPolygon polygon) {
	if (polygon == null) return null;
	PgPolygonSet polySet = new PgPolygonSet (polygon.getDimOfVertices());

	// Copy vertices.
	polySet.merge(polygon);

	// Copy polygon attributes.
	polySet.showPolygonLabels(polygon.isShowingEdgeLabels());
	// The result has no separate edge objects, so edge labels are switched off and the source's
	// edge labels become polygon labels.
	polySet.showEdgeLabels(false);					// edges will not exist as PgEdgeLines.
	polySet.showPolygons(polygon.isShowingEdges());
	polySet.showPolygonStartArrow(polySet.isShowingPolygonStartArrow());
	polySet.showPolygonEndArrow(polySet.isShowingPolygonEndArrow());

	// One polygon from all edge lines.
	int numPolygons = 1;
	// The polygon count is set before the polygon size, because setDimOfPolygons resizes only
	// slots that already exist.
	polySet.setNumPolygons(numPolygons);
	int numEdges = polygon.getNumEdges();
	// One polygon with numEdges segments needs numEdges+1 indices. For example, 3 edges give 4
	// indices.
	polySet.setDimOfPolygons(numEdges+1);
	// Copy edges.
	int index = 0;
	PiVector[] edge = polygon.getEdges();
	PiVector polys = polySet.getPolygon(index);
	polys.setEntry(0, edge[0].getEntry(0));
	for (int i=0; i<numEdges; i++) {
		polys.setEntry(i+1, edge[i].getEntry(1));
	}

	// Copy shading data.
	polySet.showSmoothLighting(polygon.isShowingSmoothLighting());
	polySet.showSmoothEdgeColors(polygon.isShowingSmoothEdgeColors());
	polySet.showEdgeColorFromVertices(polygon.isShowingEdgeColorFromVertices());

	polySet.setGlobalPolygonColor(polygon.getGlobalEdgeColor());
	polySet.setGlobalPolygonTagColor(polygon.getGlobalEdgeTagColor());

	// Copy polygon normal data (skip vertex normals).
	polySet.showPolygonNormals(polygon.isShowingEdgeNormals());
	polySet.setPolygonNormals(polygon.getEdgeNormals());
	polySet.setGlobalPolygonNormalColor(polygon.getGlobalEdgeNormalColor());
	polySet.setGlobalPolygonNormalLength(polygon.getGlobalEdgeNormalLength());
	polySet.setGlobalPolygonNormalSize(polygon.getGlobalEdgeNormalSize());

	// Copy polygon size data.
	polySet.showPolygonSizes(false);
	polySet.setGlobalPolygonSize(polygon.getGlobalEdgeSize());

	return polySet;
}

/**
* Close or open a polygon. Closing adds its first vertex index as last vertex index,
* opening removes the last vertex index.
*
* @param index    index of polygon.
* @param aClosed  if true, then close the polygon, else open it.
* @return         true on success, false if index is out of range.
*/
public boolean setClosed(int index, boolean aClosed) {
	if (index < 0 || index >= m_numPolygons) {
		PsDebug.warning("index="+index+" out of range", this);
		return false;
	}
	if (aClosed) { 
		if (!isClosed(index)) {	// Close polygon only if open.
			// Dimension in simplex will increase.
			m_polygon[index].addEntry(m_polygon[index].getFirstEntry());
		}
	} else {
		if (isClosed(index)) {	// Open polygon only if closed.
			// Dimension in simplex will decrease.
			int size = m_polygon[index].getSize();
			m_polygon[index].setSize(size-1);
		}
	}
	assureDimOfPolygons();
	return true;
}

/**
* Create and assign vertex binormals. The method assumes a rather smooth continuous curve 
* and then tries to compute a continuous normal which is constant along the curve. This 
* value is here the binormal, a cross product between curve tangent and last normal.
*/
public void makeBiNormals() {
	makeNormals(BINORMAL, 1.0);
}

/**
* Sets the dimension of color components for each vertex. The dimension may be 
* either 1 or 3 for grey or RGB colors.
*
* @param aSize  dimension of color components.
*/
public void setDimOfColors(int aSize) {
	if (aSize < 0) return;
	if (m_dimOfColors == aSize) return;
	super.setDimOfColors(aSize);
}

/**
* Set the dimension of vector components to dimension m_dim.
*
* @param aSize  new vector dimension.
*/
public void setDimOfVectors(int aSize) { 
	if (aSize < 0)	return;
	if (aSize == m_dim) return;
	super.setDimOfVectors(aSize);

	// Resize polygon normals.
	if (m_polygonNormal != null) {
		for (int i=0; i<m_maxNumPolygons; i++) {
			m_polygonNormal[i].setSize(aSize);
		}
	}
}

/**
* Set up polygon set object, set attributes with defaults.
*/
public void init() {
	super.init();
	m_bShowEdgeLabels					= false;
	m_bShowPolygonLabels				= false;

	// Initialize polygon set.
	m_bShowVertices						= true;
	setGlobalVertexColor(Color.red);
	setGlobalVertexSize(2.0);

	// Set defaults for polygons.
	m_dimOfPolygons						= -1;	// polygons have different edge number in default (open) polygons.
	setMaxNumPolygons(0);
	m_bShowPolygons						= true;
	m_bShowTaggedPolygons				= true;
	m_bShowPolygonStartArrow			= false;
	m_bShowPolygonEndArrow				= false;

	// Polygon normals.
	m_polygonNormal						= null;
	m_bShowPolygonNormals				= false;
	m_bShowPolygonNormalArrow			= false;
	m_globalPolygonNormalSize.setDefBounds(0., 10., 1., 2.);
	m_globalPolygonNormalSize.setDefValue(1.);
	m_globalPolygonNormalSize.init();
	m_globalPolygonNormalLength.setDefBounds(0., 5., 0.1, 1.);
	m_globalPolygonNormalLength.setDefValue(.5);
	m_globalPolygonNormalLength.init();
	m_globalPolygonNormalColor.setColor(Color.yellow);

	// Assign defaults.
	m_polygonColor						= null;
	m_bShowPolygonColors				= false;
	m_globalPolygonColor.setColor(Color.black);
	m_globalPolygonTagColor.setColor(Color.magenta);
	m_globalPolygonSize.setDefBounds(0., 10., 1., 2.);
	m_globalPolygonSize.setDefValue(2.);
	m_globalPolygonSize.init();

	// Similar for optional polygon sizes.
	m_polygonSize						= null;
	m_bShowPolygonSizes					= false;

	m_bShowSmoothLighting				= false;
	m_bShowSmoothEdgeColors				= false;
	m_bShowEdgeColorFromVertices		= false;
}

/**
* Get size of polygon (like width), only makes sense if polygon sizes are enabled.
* If no polygon sizes are assigned, the default polygon size is returned.
* If specific polygon sizes are assigned, their size is returned if 0 <= inedx < number
* of polygons, else a default edge size is returned.
*
* @param index  index of polygon.
* @return       polygon size.
*/
public double getPolygonSize(int index) {
	// If no sizes are stored or the index is invalid, the global size is returned after a warning.
	if (m_polygonSize== null || index < 0 || index >= m_numPolygons)  {
		PsDebug.warning("ind out of bounds, ind = "+index);
		return m_globalPolygonSize.getValue();
	}
	return m_polygonSize.getEntry(index);
}

/**
* Assign polygon size (line width) for current polygon, only makes sense if polygon sizes are enabled. 
*
* @param index  index of polygon.
* @return       flag indicating success.
*/
public boolean setPolygonSize(int index, double value) {
	if (index < 0 || index >= m_numPolygons) {
		PsDebug.warning("index="+index+" out of range", this);
		return false;
	}
	if (m_polygonSize == null || m_numPolygons > m_polygonSize.getSize()) {
		assurePolygonSizes();
	}
	m_polygonSize.setEntry(index, value);
	return true;
}

/**
* Ask whether to display pointer arrow for first edge of a poly segment (default false).
*/
public boolean isShowingPolygonStartArrow() {
	return m_bShowPolygonStartArrow;
}

/**
* Set whether to display pointer arrow for first edge of a poly segment (default false).
*/
public void showPolygonStartArrow(boolean onOff) {
	m_bShowPolygonStartArrow = onOff;
}

/**
* Ask whether to display tagged polygons (default true).
*/
public boolean isShowingTaggedPolygons() {
	return m_bShowTaggedPolygons;
}

/**
* Set whether to display tagged polygons (default true).
*/
public void showTaggedPolygons(boolean onOff) {
	m_bShowTaggedPolygons = onOff;
}

/**
* Retrieves the number of polygons stored in the set.
*
* @return     number of polygons in polygon set.
*/
public int getNumPolygons() {
	return m_numPolygons;
}

/**
* Set the number of polygons contained in the polygon set. This might isolate or 
* delete some other polygons from subsequent viewers.
*
* @param aSize  number of polygons.
*/
public void setNumPolygons(int aSize) {
	// Growing beyond capacity reallocates. Shrinking with variable-sized polygons empties the
	// dropped slots. Shrinking with a fixed size keeps their contents.
	if (aSize == m_numPolygons) return;
	if (aSize >  m_maxNumPolygons) { 
		setMaxNumPolygons(aSize);
	} else if (aSize < m_numPolygons && m_dimOfPolygons == -1) {	// Free excessive polygons.
		for (int i=aSize; i<m_numPolygons; i++) m_polygon[i].setSize(0);
	}
	m_numPolygons= aSize;
	return;
}

/**
* Returns flag indicating if polygon polygonSizes are defined.
*
* @return  true if polygon sizes defined, false otherwise.
*/
public boolean hasPolygonSizes() {
	// Sizes count as present only when they are allocated for every slot of m_maxNumPolygons.
	if (m_polygonSize== null || m_polygonSize.getSize() != m_maxNumPolygons) {
		return false;
	} else {
		return true;
	}
}

/**
* Remove polygon sizes from polygons, and rely only on global polygon sizeS.
*/
public void removePolygonSizes() {
	setPolygonSizes(null);
}

/**
* Set all vertex colors according to a monotonic color scale along the accumulated
* length of the polygons.
*/
public boolean makeVertexColorsFromLength() {
	if (m_dim == 0) return false;
	if (m_numPolygons == 0) return true;
	assureVertexColors();
	double length = getLength();
	double sum = 0.;

	for (int i=0; i<m_numPolygons; i++) {
		int size = m_polygon[i].getSize();
		if (size == 0) continue;
		boolean isClosed= isClosed(i);
		// The repeated closing vertex is not colored twice. Its closing segment is still added to
		// the running length.
		if (isClosed) size--;	// Omit double counting for closed curves. 
		for (int j=0; j<size; j++) {
			int vHandle= m_polygon[i].m_data[j];// index of polygon in vertex array.
			float hue = 0.f;
			// A total length of zero leaves every hue at 0.
			if (length > 1.e-10) hue = (float)(sum/length);
			setVertexColor(vHandle, new Color(Color.HSBtoRGB(1.f-hue,1.f,1.f)));
			if (j+1 < size) { 
				int nHandle= m_polygon[i].m_data[j+1];// index of polygon in vertex array.
				sum += m_vertex[vHandle].dist(m_vertex[nHandle]);
			
			} else if (isClosed) { 
				// For a closed polygon, j+1 here equals the reduced size, which is the position of
				// the repeated closing index, so this adds the closing segment.
				sum += m_vertex[vHandle].dist(m_vertex[m_polygon[i].m_data[j+1]]);
			}
		}
	}
	return true;
}

/**
* Set all polygons colors using polygons coordinates scaled to the bounding box 
* edge lengths. The polygon color is set according to their centers' coordinates.
* In 3 dimensions the coordinates determine the red, green and blue content of 
* the color. In 2D the x and y coordinates determine the red and green content,
* in 1D the coordinate determines the blue-red mixture. Each coordinate component 
* is scaled relative to its ambient bounds extent. 
*/
public boolean makePolygonColorsFromXYZ() {
	if (m_numPolygons == 0) return true;
	if (m_dim == 0) return false;
	PdVector[] bounds= getAmbientBounds();
	if (bounds == null) return true;

	// Compute the extent of each coordinate as simple vector subtraction.
	assurePolygonColors();
	Color[] color= getPolygonColors();
	PdVector result  = new PdVector(m_dim);
	PdVector vec = new PdVector(m_dim);
	// A zero extent on an axis is replaced by 1, so flat axes do not divide by zero.
	double[] ext = PdVector.subNew(bounds[1], bounds[0]).m_data;
	for (int i=0; i<m_dim; i++) {
		if (ext[i] < 1.e-10) ext[i] = 1.f;
	}
	
	// Compute vertices color from the vertices coordinates inside the bounding box.
	// Only normalized values of the first 3 components are evaluated.
	int ind= 0;
	// At most three coordinates feed the red, green and blue channels.
	int size = Math.min(3,m_dim);
	float[] totalColor = new float[size];
	for (int i=0; i<m_numPolygons; i++) {
		result.sub(PgGeometry.getCenterOfElement(vec, m_vertex, m_polygon[i].m_data), bounds[0]);
		for (int j=0; j<size; j++) {
			// For example, with x bounds from 0 to 4 and a center at x=1, the red channel is 0.25.
			totalColor[j] = (float)(result.m_data[j] / ext[j]);
		}
		if (size == 1)		color[ind]= new Color(totalColor[0],0.f,1.f-totalColor[0]);
		else if (size == 2)	color[ind]= new Color(totalColor[0],totalColor[1],0.f);
		else if (size == 3)	color[ind]= new Color(totalColor[0],totalColor[1],totalColor[2]);
		ind++;
	}
	return true;
}

/**
* Copy polygon data including polygon indices, polygon colors, polygon normal, and polygon sizes. 
*
* @param aPolygonSet  polygon set to assigned data.
*/
public void copyPolygonSet(PgPolygonSet aPolygonSet) {
	// Copy polygons.
	setDimOfPolygons(aPolygonSet.getDimOfPolygons());
	setNumPolygons(aPolygonSet.getNumPolygons());
	// With variable sizes, each target slot is resized to the matching source polygon before
	// copying.
	if (m_dimOfPolygons == -1) {
		PiVector.adjustSizes(m_polygon, 0, aPolygonSet.getPolygons(), 0, m_numPolygons);
	}
	PiVector.copy(m_polygon, 0, aPolygonSet.getPolygons(), 0, m_numPolygons);

	// Copy polygon colors.
	if (aPolygonSet.m_polygonColor!= null) {
		assurePolygonColors();
		PdColor.copy(m_polygonColor, 0, aPolygonSet.getPolygonColors(), 0, m_numPolygons);
	} else {	// remove colors if not existing.
		m_polygonColor = null;
	}

	// Copy polygon normals.
	if (aPolygonSet.m_polygonNormal!= null) {
		assurePolygonNormals();
		PdVector.copy(m_polygonNormal, 0, aPolygonSet.getPolygonNormals(), 0, m_numPolygons);
	} else { // remove polygon normals if not existing.
		m_polygonNormal = null;
	}

	// Copy polygon polygonSizes.
	if (aPolygonSet.m_polygonSize!= null) {
		assurePolygonSizes();
		m_polygonSize.copy(0, aPolygonSet.getPolygonSizes(), 0, m_numPolygons);
	} else {
		m_polygonSize= null;
	}
}

/**
* Create and assign offset facade normals. At corners the normals are scaled
* such that the offset curve keeps a constant distance to the curve.
*/
public void makeOffsetNormals() {
	makeNormals(OFFSET_NORMAL, 1.0);
}

/**
* Create and assign curvature normals. The normals are scaled by the turning angle
* of the curve at each vertex.
*/
public void makeCurvatureNormals() {
	makeNormals(CURVATURE_NORMAL, 1.0);
}

/**
* Set the number of vertex indices of a polygon.
*
* @param index    index of polygon.
* @param aSize  number of polygon vertices.
*/
public void setSizeOfPolygon(int index, int aSize) {
	// Returning when aSize equals the common size is done before the index checks, so an invalid
	// index is not reported in that case.
	if (m_dimOfPolygons == aSize) return;
	if (index < 0 || m_numPolygons <= index) {
		PsDebug.warning("index out of bounds, index = "+index);
		return;
	}
	if (aSize < 0) {
		PsDebug.warning("argument aSize="+aSize+" out of range.");
		return;
	}

	// Initialize constant polygon size if first polygon being entered.
	if (m_numPolygons == 1) {
		setDimOfPolygons(aSize);
	} else if (m_dimOfPolygons != -1) {
		setDimOfPolygons(-1);
	}
	m_polygon[index].setSize(aSize);
}

/**
* Removes a polygon from the polygon set.
*
* @param index  index of individual polygon to be removed.
* @return       index array indicating mapping of removed polygons.
*/
public int[] removePolygon(int index) {
	m_polygon[index].setTag(1<<1);
	return removeMarkedPolygons();
}

/**
* Tags the polygon array of a polygon set with a certain tag. 
*
* @param index    index of polygon.
* @param aTag   tag to assign.
*/
public void setTagPolygon(int index, int aTag) {		// set the tag for m_polygon[index].
	if (m_polygon == null || index < 0 || index > m_numPolygons-1) {
		PsDebug.warning("index="+index+" out of range");
		return;
	}
	m_polygon[index].setTag(aTag);
}

/**
* Constructs an empty polygon set with dimension of vertices 3 and polygon 0.
*/
public PgPolygonSet() {
	this(3);
}

/**
* Constructs an empty polygon set with given dimension.
* @param aDimVertices Dimension of vertices.
*/
public PgPolygonSet(int aDimVertices) {
	super(aDimVertices); 
	// The constructor registers the type and geometry item. Global attributes are created with
	// this set as their parent, so their changes reach update().
	setType(32);
	addGeometryItem("Polygon");
	setDimOfSimplex(1);
	m_polygon             = new PiVector[0];
	m_globalPolygonColor= new PdColor(PsConfig.getMessage(24075), this);
	m_globalPolygonTagColor= new PdColor(PsConfig.getMessage(24076), this);
	m_globalPolygonSize     = new PuDouble(PsConfig.getMessage(24077), this);
	m_globalPolygonNormalLength= new PuDouble(PsConfig.getMessage(24078), this);
	m_globalPolygonNormalSize= new PuDouble(PsConfig.getMessage(24079), this);
	m_globalPolygonNormalColor= new PdColor(PsConfig.getMessage(24080), this);

	// Only exact instances initialize here, which keeps init from running before a subclass has
	// created its own fields.
	if (getClass() == (PgPolygonSet.class)) init();
}

/**
* Get color of polygon tag if polygons are rendered using color tags, else return m_globalPolygonColor.
*/
public Color getGlobalPolygonTagColor() { 
	return m_globalPolygonTagColor.getColor();
}

/**
* Set color of polygon tag if polygons are rendered using color tags, else set m_globalPolygonColor.
*/
public void setGlobalPolygonTagColor(Color aColor) {  
	m_globalPolygonTagColor.setColor(aColor);
}

/**
* Sets whether to use the global polygon color to render the edges, or polygon
* color.
*
* @param useGlobal  if true, then use global polygon color.
*/
public void useGlobalPolygonColor(boolean useGlobal) { 
	showPolygonColors(!useGlobal);
}

/**
* Sends graphical representation to class renderer or picker.
*
* @param aPvGeom  renderer or picker object to display protagonist.
*/
public void paint(PvGeometryIf aPvGeom) {
	// First call super to take care of the vertices.
	super.paint(aPvGeom);

	// Now handle the edges.
	aPvGeom.setState(83, isShowingEdgeLabels());
	aPvGeom.setState(82, isShowingPolygonLabels());
	aPvGeom.setState(54, m_bShowPolygons);
	aPvGeom.setState(55, m_bShowTaggedPolygons);
	aPvGeom.setState(89, m_bShowPolygonStartArrow);
	aPvGeom.setState(90, m_bShowPolygonEndArrow);

	if (m_globalPolygonSize != null)	aPvGeom.setGlobalPolygonSize(m_globalPolygonSize.getValue());
	if (m_globalPolygonColor != null)	aPvGeom.setGlobalPolygonColor(m_globalPolygonColor.getColor());
	if (m_globalPolygonTagColor != null)aPvGeom.setGlobalPolygonTagColor(m_globalPolygonTagColor.getColor());
	aPvGeom.setDimOfPolygons(m_dimOfPolygons);
	aPvGeom.setNumPolygons(m_numPolygons);
	aPvGeom.setPolygons(m_polygon);
	aPvGeom.setPolygonColors(m_polygonColor);
	aPvGeom.setState(93, m_bShowPolygonColors);
	aPvGeom.setState(103, isShowingSmoothLighting());
	aPvGeom.setState(104, isShowingSmoothEdgeColors());
	aPvGeom.setState(96, isShowingEdgeFromVertexColors());

	aPvGeom.setPolygonNormals(m_polygonNormal);
	aPvGeom.setState(64, m_bShowPolygonNormals);
	aPvGeom.setState(65, m_bShowPolygonNormalArrow);
	if (m_globalPolygonNormalSize != null)aPvGeom.setGlobalPolygonNormalSize(m_globalPolygonNormalSize.getValue());
	if (m_globalPolygonNormalLength != null)aPvGeom.setGlobalPolygonNormalLength(m_globalPolygonNormalLength.getValue());
	if (m_globalPolygonNormalColor != null)aPvGeom.setGlobalPolygonNormalColor(m_globalPolygonNormalColor.getColor());
	aPvGeom.setPolygonSizes(m_polygonSize);
	aPvGeom.setState(108, m_bShowPolygonSizes);
}

/**
* Returns the polygon index belonging to a vertex index.
*/
public int getPolygonWithVertex(int aVertexInd) {
    for (int i=0; i<m_numPolygons; i++) {
		if ( m_polygon[i].getIndexOf(aVertexInd) > -1) {
			return i;
		}
    }
	return -1; // vertex not yet involved in any defined polygon.
}

/**
* Retrieve actual coordinates of a given polygon, return coordinate vector,
* or null if index out of range.
*
* @param index  index of polygon.
* @return       coordinate array for the given polygon, or null if index out of range.
*/
public PdVector[] getPolygonVertices(int index) {
	if (m_polygon == null || index < 0 || m_numPolygons <= index)  {
		PsDebug.warning("ind out of bounds, ind = "+index);
		return null;
	}
	// Empty polygons return null, like invalid indices. The result holds references to the
	// vertices, not copies.
	if (m_polygon[index].getSize()== 0) return null;
	int size = m_polygon[index].getSize();
	PdVector[] coords= new PdVector[size];
	for (int j=size-1; j>=0; j--) {
		coords[j]= m_vertex[m_polygon[index].m_data[j]];
	}
	return coords;
}

/**
* Replace vertices of a polygon with new vertices. Returns true on success,
* or false if vertices and polygon have different length.
*
* @return  flag indicating success of replacing vertices.
*/
public boolean setPolygonVertices(int index, PdVector[] vertices) {
	int size = m_polygon[index].getSize();
	if  (size != vertices.length) {
		PsDebug.warning("polygon and array have different length");
		return false;
	}
	for (int i=size-1; i>=0; i--) {
		m_vertex[m_polygon[index].m_data[i]].copy(vertices[i]);
	}
	return true;
}

/**
* Dump polygon set object into JVX data.
*
* @return  JVX data source of this polygon set.
*/
public PgJvxSrc getJvx() {
	PgJvxSrc src= super.getJvx();
	src.setType(32);

	// Put polygon set and body geometry elements.
	// Display flags.
	src.showEdgeLabels(isShowingEdgeLabels());
	src.showPolygonLabels(isShowingPolygonLabels());
	src.showTaggedPolygons(isShowingTaggedPolygons());
	src.showPolygonStartArrow(isShowingPolygonStartArrow());
	src.showPolygonEndArrow(isShowingPolygonEndArrow());
	src.showPolygons(isShowingPolygons());
	
	src.setDimOfPolygons(m_dimOfPolygons);
	int numPolygons= getNumPolygons();
	src.setNumPolygons(numPolygons);
	src.setPolygons(getPolygons());
	src.setGlobalPolygonColor(getGlobalPolygonColor());
	src.setGlobalPolygonTagColor(getGlobalPolygonTagColor());
	src.showSmoothLighting(isShowingSmoothLighting());
	src.showSmoothElementColors(isShowingSmoothEdgeColors());
	src.showEdgeColorFromVertices(isShowingEdgeColorFromVertices());
	src.showPolygonColors(isShowingPolygonColors());
	src.setPolygonColors(getPolygonColors());

	// Polygon normals.
	if (hasPolygonNormals()) {
		src.showPolygonNormals(isShowingPolygonNormals());
		src.setPolygonNormals(getPolygonNormals());
	} else src.showPolygonNormals(false);
	src.showPolygonNormalArrow(isShowingPolygonNormalArrow());
	src.setGlobalPolygonNormalColor(getGlobalPolygonNormalColor());
	src.setGlobalPolygonNormalLength(getGlobalPolygonNormalLength());
	src.setGlobalPolygonNormalSize(getGlobalPolygonNormalSize());

	// Polygon sizes.
	if (hasPolygonSizes()) {
		src.showPolygonSizes(isShowingPolygonSizes());
		src.setPolygonSizes(getPolygonSizes());
	} else src.showPolygonSizes(false);
	src.setPolygonSizes(getPolygonSizes());
	src.setGlobalPolygonSize(getGlobalPolygonSize());

	return src;
}

/**
* Setup polygon set from JVX data. This can be called by derived classes when 
* handling JVX input data.
*
* @param src  JVX data source.
*/
public void setJvx(PgJvxSrc src) {		
	super.setJvx(src);

	showEdgeLabels(src.isShowingEdgeLabels());
	showPolygonLabels(src.isShowingPolygonLabels());
	showTaggedPolygons(src.isShowingTaggedPolygons());
	showPolygons(src.isShowingPolygons());
	showPolygonStartArrow(src.isShowingPolygonStartArrow());
	showPolygonEndArrow(src.isShowingPolygonEndArrow());
	setNumPolygons(src.getNumPolygons());
	// getSameSize gives the common polygon size, or a non-positive value when sizes differ.
	int sameSize= PiVector.getSameSize(src.getPolygons(), src.getNumPolygons());	// > 0 for same polygon size.
	setDimOfPolygons(sameSize);
	setPolygons(src.getPolygons());

	showSmoothLighting(src.isShowingSmoothLighting());
	showSmoothEdgeColors(src.isShowingSmoothElementColors());
	showEdgeColorFromVertices(src.isShowingEdgeColorFromVertices());
	setPolygonColors(src.getPolygonColors());
	showPolygonColors(src.isShowingPolygonColors());
	if (src.getGlobalPolygonColor() != null) setGlobalPolygonColor(src.getGlobalPolygonColor());
	if (src.getGlobalPolygonTagColor() != null) setGlobalPolygonTagColor(src.getGlobalPolygonTagColor());
	// A global size of 0 is treated as unset here, but setGlobalPolygonSize is called again below
	// without this check.
	if (src.getGlobalPolygonSize() != 0.) setGlobalPolygonSize(src.getGlobalPolygonSize());

	showPolygonNormals(src.isShowingPolygonNormals());
	showPolygonNormalArrow(src.isShowingPolygonNormalArrow());
	if (src.getPolygonNormals() != null)setPolygonNormals(src.getPolygonNormals());
	if (src.getGlobalPolygonNormalColor() != null)setGlobalPolygonNormalColor(src.getGlobalPolygonNormalColor());
	if (src.getGlobalPolygonNormalLength() != 0.) setGlobalPolygonNormalLength(src.getGlobalPolygonNormalLength());
	if (src.getGlobalPolygonNormalSize() != 0.) setGlobalPolygonNormalSize(src.getGlobalPolygonNormalSize());

	showPolygonSizes(src.isShowingPolygonSizes());
	setPolygonSizes(src.getPolygonSizes());
	setGlobalPolygonSize(src.getGlobalPolygonSize());
}

/**
* Adds a polygon to the polygon set and returns the index of the
* new polygon, or -1 on failure.
*
* @param polygon index array containing polygon description.
* @return       index of the created polygon, or -1 on failure.
*/
public int addPolygon(PiVector polygon) {
	if (polygon == null || polygon.getSize() < 1) {
		PsDebug.warning("missing polygon, or too small.");
		return -1;
	}
	int index= m_numPolygons;
	// When full, capacity grows by 20 percent. For example, 10 used slots grow to (10+1)*1.2,
	// which is 13.
	if (index == m_maxNumPolygons) {
		setMaxNumPolygons( (int)((m_numPolygons+1)*1.2) );
	}
	setNumPolygons(m_numPolygons+1);
	setPolygon(index, polygon);
	return index;
}

/**
* Returns the state of a tag for a specific polygon.
*
* @param index    index of polygon.
* @param aTag   tag to check.
* @return         tag state.
*/
public boolean hasTagPolygon(int index, int aTag) {
	if (m_polygon == null || index < 0 || index > m_numPolygons-1) {
		PsDebug.warning("index="+index+" out of range");
		return false;
	}
	return m_polygon[index].hasTag(aTag);
}

/**
* Retrieves a reference to a nth polygon as PgPolygon.
*
* @param index  index of individual polygon to get.
* @return       polygon object for given polygon.
*/
public PgPolygon getPolygonAsPgPolygon(int index) {
	PiVector polygon   = getPolygon(index);
	int numVertices = polygon.getSize();
	PgPolygon newPolygon = new PgPolygon(getDimOfVertices());
	newPolygon.setNumVertices(numVertices);
	for (int i=0; i<numVertices; i++) {
		newPolygon.setVertex(i, getVertex(polygon.m_data[i]));
	}
	newPolygon.setName("Polygon "+index+" of "+getName());
	if (isShowingPolygonColors()) newPolygon.setGlobalEdgeColor(getPolygonColor(index));
	else newPolygon.setGlobalEdgeColor(getGlobalPolygonColor());
	if (isShowingPolygonSizes()) newPolygon.setGlobalEdgeSize(getPolygonSize(index));
	else newPolygon.setGlobalEdgeSize(getGlobalPolygonSize());
	newPolygon.setGlobalVertexColor(getGlobalVertexColor());
	newPolygon.setGlobalVertexSize(getGlobalVertexSize());
	return newPolygon;
}

/**
* Returns the length of the nth polygon.
*
* @param index  index of polygon to evaluate.
* @return       length of the nth polygon.
*/
public double getLengthOfPolygon(int index) { 
	PdVector[] vertices= getPolygonVertices(index);
	if (vertices == null || vertices.length < 2) return 0.0;
	double dist=  0.0;					// accumulate polygon length.
	for (int j=1; j<vertices.length; j++) {
		dist += PdVector.dist(vertices[j-1], vertices[j]);
	}
	return dist;
}

/**
* Ask whether to display edge labels (default false).
*/
public boolean isShowingEdgeLabels() {
	return m_bShowEdgeLabels;
}

/**
* Set whether to display edge labels (default false).
*/
public void showEdgeLabels(boolean onOff) {
	m_bShowEdgeLabels = onOff;
}

/**
* Returns flag indicating whether polygon normals are initialized (and consistent).
*
* @return boolean    flag indicating whether polygon normals are initialized.
*/
public boolean hasPolygonNormals() {
	// Normals count as present only if they are sized to capacity and the first one is of unit
	// length. Unnormalized normals therefore read as absent.
	if (m_polygonNormal== null || m_polygonNormal.length != m_maxNumPolygons) {
		return false;
	} else {
		if (m_polygonNormal.length > 0 && 
			Math.abs(m_polygonNormal[0].sqrLength() - 1.) > 1.e-10) return false;
		else return true;
	}
}

/**
* Remove polygon normals from polygons.
*/
public void removePolygonNormals() {
	setPolygonNormals(null);
}

/**
* Ask whether to display polygons with smooth color interpolation (use colors at endpoints).
*/
public boolean isShowingSmoothEdgeColors() {
	return m_bShowSmoothEdgeColors;
}

/**
* Set whether to display polygons with smooth color interpolation (use colors at endpoints).
*/
public void showSmoothEdgeColors(boolean onOff) {
	m_bShowSmoothEdgeColors = onOff;
}

/**
* Ask whether to display edges with colors which are interpolated from vertex colors (default false).
*/
public boolean isShowingEdgeFromVertexColors() {
	return m_bShowEdgeColorFromVertices;
}

/**
* Show edges with colors which are interpolated from vertex colors (default false).
*/
public void showEdgeFromVertexColors(boolean onOff) {
	m_bShowEdgeColorFromVertices = onOff;
}

/**
* Ask whether to display edges with colors which are interpolated from vertex colors (default false).
*/
public boolean isShowingEdgeColorFromVertices() {
	return m_bShowEdgeColorFromVertices;
}

/**
* Show edges with colors which are interpolated from vertex colors (default false).
*/
public void showEdgeColorFromVertices(boolean onOff) {
	m_bShowEdgeColorFromVertices = onOff;
}

/**
* Retrieves a normal vector to a given polygon.
*
* @param aIndex  index of polygon.
* @return        normal vector of polygon, or null if not defined.
*/
public PdVector getPolygonNormal(int aIndex) {
	if (m_polygonNormal== null || aIndex < 0 || aIndex >= m_numPolygons)  { 
		PsDebug.warning("ind out of bounds, ind = "+aIndex);
		return null;
	}
	return m_polygonNormal[aIndex];
}

/** 
* Assign normal vector to a polygon.
*
* @param aIndex   index of polygon.
* @param aVector  assigned normal vector.
* @return         flag indicating success.
*/
public boolean setPolygonNormal(int aIndex, PdVector aVector) {
	if (aIndex < 0 || aIndex >= m_numPolygons) {
		PsDebug.warning("index="+aIndex+" out of range", this);
		return false;
	}
	if (aVector == null) {
		PsDebug.warning("missing argument", this);
		return false;
	}
	if (m_polygonNormal == null || m_numPolygons > m_polygonNormal.length) {
		assurePolygonNormals();
	}
	m_polygonNormal[aIndex].copy(aVector);
	return true;
}

/**
* Return total polygon length.
*
* @return  total length of all polygons of the set.
*/
public double getLength() { 
	double tot= 0;						// accumulate total polygon length.
	for (int i=0; i<m_numPolygons; i++) {
		tot+= getLengthOfPolygon(i);
	}
	return tot;
}

/**
* Retrieve array of polygon sizes (like line widths).
*
* @return  polygon sizes, of dim = numEdges, or null.
*/
public PdVector getPolygonSizes() {
	return m_polygonSize;
}

/**
* Ask whether to display shared polygon sizes (defairlt false).
*/
public boolean isShowingPolygonSizes() {
	return m_bShowPolygonSizes;
}

/**
* Set whether to display shared polygon sizes (like line widths) (default false).
*/
public void showPolygonSizes(boolean onOff) {
	m_bShowPolygonSizes = onOff;
}

/**
* Set array of polygon sizes. Array length must be at least as large as number of stored polygons.
*
* @param polygonSizes  sizes of the polygons.
*/
public void setPolygonSizes(PdVector polygonSizes) {
	if (polygonSizes == null) {
		m_polygonSize = null;
		return;
	}
	// The input must cover the current polygons. New slots start at the global size.
	if (polygonSizes.getSize() < m_numPolygons) {
		PsDebug.warning("void length of argument array");
		return;
	}
	assurePolygonSizes();
	m_polygonSize.copy(0, polygonSizes, 0, m_numPolygons);
}

/**
* Assure polygon sizes (like polygon width), allocates them if not yet existing.
*/
public void assurePolygonSizes() {
	// New sizes are filled with the current global size. Resizing an existing array leaves its old
	// entries in place.
	if (m_polygonSize== null) {
		m_polygonSize = new PdVector(m_maxNumPolygons);
		m_polygonSize.setConstant(m_globalPolygonSize.getValue());
	} else if (m_polygonSize.getSize() != m_maxNumPolygons) {
		m_polygonSize.setSize(m_maxNumPolygons);
	}
}

/**
* Return string with polygon object attributes.
*
* @return string containing names and state of polygon object attributes.
*/
public String toString() {
	StringBuffer buffer = new StringBuffer("");
	buffer.append(super.toString());
	buffer.append("\t ******* PgPolygonSet *********\n");
	buffer.append("\t m_numPolygons    = "+m_numPolygons+"\n");
	buffer.append("\t ******* m_polygon *******\n");
	if (m_polygon != null) {
		for (int i=0; i<m_numPolygons; i++) buffer.append("\t ["+i+"] = "+m_polygon[i].toShortString());
	} else buffer.append("\t m_polygon = null\n");
   return buffer.toString();
}

/**
* Ask whether to display polygon labels (default false).
*/
public boolean isShowingPolygonLabels() {
	return m_bShowPolygonLabels;
}

/**
* Set whether to display polygon labels (default false).
*/
public void showPolygonLabels(boolean onOff) {
	m_bShowPolygonLabels = onOff;
}

/**
* Assign attributes from polygon object to this assignment polygon object. 
* It only takes over the parameters describing the attributes, not the 
* attributes array themselves. These still have to be updated using the
* corresponding get..()-, set..()- methods.
*
* @param anObject  reference to other polygon object.
*/
public void copy(PsObject anObject) {
	super.copy(anObject);
	if (anObject == null)	return;
	if (!(anObject instanceof PgPolygonSet)) return;
	PgPolygonSet polySet = (PgPolygonSet)anObject;
	// Copy all polygon flags.
	m_bShowPolygons						= polySet.m_bShowPolygons;
	m_bShowTaggedPolygons				= polySet.m_bShowTaggedPolygons;
	m_bShowPolygonColors				= polySet.m_bShowPolygonColors;
	m_bShowPolygonStartArrow			= polySet.m_bShowPolygonStartArrow;
	m_bShowPolygonEndArrow				= polySet.m_bShowPolygonEndArrow;
	m_bShowPolygonLabels				= polySet.m_bShowPolygonLabels;
	m_bShowPolygonNormals				= polySet.m_bShowPolygonNormals;
	m_bShowPolygonNormalArrow			= polySet.m_bShowPolygonNormalArrow;

	// Copy global values.
	m_globalPolygonColor.copy(polySet.m_globalPolygonColor);
	m_globalPolygonTagColor.copy(polySet.m_globalPolygonTagColor);
	m_globalPolygonSize.copy(polySet.m_globalPolygonSize);
	m_globalPolygonNormalColor.copy(polySet.m_globalPolygonNormalColor);
	m_globalPolygonNormalLength.copy(polySet.m_globalPolygonNormalLength);
	m_globalPolygonNormalSize.copy(polySet.m_globalPolygonNormalSize);

	// Copy polygon data.
	copyPolygonSet(polySet);
}

/**
* Flip geometry's orientation. Applicable to odd-dimensional curves or surfaces.
*/
public void flipOrientation() {
	super.flipOrientation();

	// Invert polygons.
	for (int i=0; i<m_numPolygons; i++) {
		if (m_polygon[i] == null) continue;
		int size = m_polygon[i].getSize();
		m_polygon[i].invert(size);
	}
}

/**
* Ask whether to display pointer arrow for last edge of a poly segment (default false).
*/
public boolean isShowingPolygonEndArrow() {
	return m_bShowPolygonEndArrow;
}

/**
* Set whether to display pointer arrow for last edge of a poly segment (default false).
*/
public void showPolygonEndArrow(boolean onOff) {
	m_bShowPolygonEndArrow  = onOff;
}

/**
* Gets the color of the shared polygon neighborhood.
*
* @return  color of shared polygon display.
*/
public Color getGlobalPolygonColor() {
	return m_globalPolygonColor.getColor();
}

/**
* Gets the color of the shared polygon normal.
*
* @return  color of shared polygon normal display.
*/
public Color getGlobalPolygonNormalColor() {
	return m_globalPolygonNormalColor.getColor();
}

/**
* Sets the color of the shared polygon neighborhood.
*
* @param aColor  color of shared polygon display.
*/
public void setGlobalPolygonColor(Color aColor) {
	m_globalPolygonColor.setColor(aColor);
}

/**
* Sets the color of the shared polygon neighborhood normal.
*
* @param aColor  color of shared polygon normal display.
*/
public void setGlobalPolygonNormalColor(Color aColor) {
	m_globalPolygonNormalColor.setColor(aColor);
}

/**
* Attaches a polygon set object to another polygon set object, while CHANGING
* the polygon indices (m_polygon) of the attached polygon set by adding an
* offset (implicitely defined by the number of vertices present in the prime
* polygon set). Returns flag indicating whether merging succeeded.
*
* @param anObject  geometry to be merged with this one.
* @return          true if merging was successful.
*/
public boolean merge(PgGeometryIf anObject) {
	// The vertex count is captured before super.merge appends the other set's vertices. The
	// appended polygon indices are then shifted by this offset.
	int offset= getNumVertices();
	if (!super.merge(anObject)) return false;
	if (!(anObject instanceof PgPolygonSet)) return false;
	PgPolygonSet polygond = (PgPolygonSet)anObject;

	// Set size of individual polygon arrays.
	if (m_numPolygons == 0) setDimOfPolygons(polygond.m_dimOfPolygons);
	else if (polygond.m_dimOfPolygons != m_dimOfPolygons) setDimOfPolygons(-1);

	// Enlarge storage for polygon indices.
	int polyNo1= m_numPolygons;
	int polyNo2= m_numPolygons+polygond.m_numPolygons;
	setNumPolygons(polyNo2);
	PiVector.copy(m_polygon, polyNo1, polygond.m_polygon, 0, polygond.m_numPolygons);

	// Now iterate through all new polygons and correct the vertex indices, 
	// using the current vertex offset...
	for (int i=0; i<polygond.m_numPolygons; i++) {
		int nindex = polygond.m_polygon[i].getSize();
		// With variable sizes the target slot is resized before being offset. The copy above has
		// already filled it.
		m_polygon[polyNo1+i].setSize(nindex);
		for (int j=0; j<nindex; j++) {
			// For example, with an offset of 5, an appended polygon {0,1,2} becomes {5,6,7}.
			m_polygon[polyNo1+i].m_data[j] += offset;	// correct the vertex indices for the current offset.
		}
	}

	// Copy normals.
	if (polygond.m_polygonNormal!= null) {
		assurePolygonNormals();
		PdVector.copy(m_polygonNormal, polyNo1, polygond.m_polygonNormal, 0, polygond.m_numPolygons);
	}

	// Create colors: do not add new colors if this and the polygon set have same global polygon color.
	Color col1= getGlobalPolygonColor();
	Color col2= polygond.getGlobalPolygonColor();
	// Polygon colors are needed unless both sets share a global color and neither set has
	// per-polygon colors.
	boolean bNeedColors= !(col1.getRGB() == col2.getRGB() && !hasPolygonColors() && 
						   !polygond.hasPolygonColors());	// ensure colors displayed and defined.
	boolean bNoColors  = (col1.getRGB() == col2.getRGB() && !isShowingPolygonColors() && 
						  !polygond.isShowingPolygonColors());
	// A set that was not showing per-polygon colors has its polygons filled with its own global
	// color, so it looks the same after merging.
	boolean bMakeEgdeColors  = (bNeedColors && !isShowingPolygonColors());
	boolean bMakeEgdeColors2 = (bNeedColors && !polygond.isShowingPolygonColors());

	// Create colors: add only new color if not already existing.
	if (!bNoColors) showPolygonColors(true);
	if (bNeedColors) {
		assurePolygonColors();
		// Copy original polygon set colors.
		if (bMakeEgdeColors) {		// use global polygon color for this original polygon set.
			for (int i=0; i<polyNo1; i++) setPolygonColor(i, col1);
		}
		// Copy appended polygon set colors
		if (bMakeEgdeColors2 ) {		// use global polygon color of appended polygon set.
			for (int i=polyNo1; i<polyNo2; i++) setPolygonColor(i, col2);
		} else { // append defined colors of appended polygon set.
			PdColor.copy(m_polygonColor, polyNo1, polygond.m_polygonColor, 0, polygond.m_numPolygons);
		}
	}

	// Copy polygon sizes.
	if (polygond.m_polygonSize!= null) {
		assurePolygonSizes();
		m_polygonSize.copy(polyNo1, polygond.m_polygonSize, 0, polygond.m_numPolygons);
	}
	return true;
}

/** 
* Set the dimension of each vertex in the vertex array and resets polygon normals.
*
* @param  aDim the dimension of the vertices stored in vertex array.
*/
public void setDimOfVertices(int aDim) {
	// Resize polygon normals.
	if (m_polygonNormal != null) {
		for (int i=0; i<m_maxNumPolygons; i++) m_polygonNormal[i].setSize(aDim);
	}
	super.setDimOfVertices(aDim);	
}

/**
* Remove all vertices marked with tag 1<<1, and remove indices to these
* vertices from polygon list.
*
* @return  index vector of moved elements from the set.
*/
public int[] removeMarkedVertices() {
	final int removed= -1;
	int[] otov = super.removeMarkedVertices();

	// Reorganize polygon info.
	for (int i=0; i<m_numPolygons; i++) {
		int l_index = 0;
		int size = m_polygon[i].getSize();

		for (int j=0; j<size; j++) {
			if (otov[m_polygon[i].m_data[j]] != removed) {
				m_polygon[i].m_data[l_index] = otov[m_polygon[i].m_data[j]];
				l_index++;
			}
		}
		// A polygon left with one vertex or none cannot form an edge, so it is tagged and removed
		// below. The returned map refers to vertices, not polygons.
		if (l_index <= 1) m_polygon[i].setTag(1<<1);
		else m_polygon[i].setSize(l_index);
	}
	removeMarkedPolygons();
	assureDimOfPolygons();
	return otov;
}

/**
* Removes all vertices which are not part of any polygons and rebuilds vertex
* and normal table. Index connectivity of polygons will be rebuilt.
*
* @return  flag indicating success.
*/
public boolean removeUnusedVertices() {
	final int used= 1;
	final int removed= -1;
	PiVector work = new PiVector(m_numVertices);
	work.setConstant(removed);
	int[] otov = work.m_data;

	// Count the used vertices in the polygons.
	for (int i=0; i<m_numPolygons; i++) {
		for (int j=0; j<m_polygon[i].m_data.length; j++) {
			otov[m_polygon[i].m_data[j]]= used;
		}
	}
	
	// Create mapping indices from old to new array - used or deleted(-1).
	int l_numVertices = 0;
	for (int i=0; i<m_numVertices; i++) {
		// Used vertices are renumbered in ascending order. For example, with vertices 0, 2 and 3
		// used, the map is {0,-1,1,2}.
		if (otov[i]== used) otov[i] = l_numVertices++;
	}
	if (l_numVertices == m_numVertices) return true;		// minimal occupied.

	// Move all used vertices - simple swap, smaller to front (0->0, ki->li, kj->lj)
	for (int i=0; i<m_numVertices; i++) {
		// The loop runs upward and each target is smaller than its source, so no vertex is
		// overwritten before it has been moved.
		if (otov[i]!= removed && otov[i] < i) {
			// Vertex references are moved, not copied, so after compaction the old slots may share
			// objects with the new ones.
			m_vertex[otov[i]] = m_vertex[i];
		}
	}

	// Update all polygons (replace all old vertex indices with new values).
	for (int i=0; i<m_numPolygons; i++) {
		for (int j=0; j<m_polygon[i].m_data.length; j++) {
			m_polygon[i].m_data[j] = otov[m_polygon[i].m_data[j]];
		}
	}

	// Move all used normals with same index pattern as above.
	if (m_vertexNormal != null) {
		for (int i=0; i<m_numVertices; i++) {
			if (otov[i]!= removed && otov[i] < i) {
				m_vertexNormal[otov[i]] = m_vertexNormal[i];
			}
		}
	}

	// Move all used colors with same index pattern as above.
	if (m_vertexColor != null) {
		for (int i=0; i<m_numVertices; i++) {
			if (otov[i]!= removed && otov[i] < i) {
				m_vertexColor[otov[i]] = m_vertexColor[i];
			}
		}
	}

	// Shrink vector fields whose basis type is not 1.
	int nVec = getNumVectorFields();
	for (int j=0; j<nVec; j++) {
		PgVectorField vfield= getVectorField(j);
		// Only vector fields not based on basis type 1 are compacted with the vertex map.
		if (vfield.getBasedOn() != PgVectorField.ELEMENT_BASED) {
			for (int i=0; i<m_numVertices; i++) {
				if (otov[i]!= removed && otov[i] < i)
					vfield.setVector(otov[i], vfield.getVector(i));
			}
			vfield.setNumVectors(l_numVertices);
		}
	}

	// Shrink normal field, color table and vertex data, disregard arrays.
	setNumVertices(l_numVertices);
	setMaxNumVertices(l_numVertices);
	return true;
}

/**
* Receives update events from any attached subscriber and passes them to the
* master instance of the distributor..
*
* @param ignore  object that sent the update.
*/
public boolean update(Object ignore){
	if (ignore == null) return super.update(null); 

	// Process global polygon values.
	if (ignore == m_globalPolygonColor)		return super.update(null); 
	if (ignore == m_globalPolygonTagColor)	return super.update(null); 
	if (ignore == m_globalPolygonSize)		return super.update(null); 
	if (ignore == m_globalPolygonNormalColor)return super.update(null); 
	if (ignore == m_globalPolygonNormalLength)return super.update(null); 
	if (ignore == m_globalPolygonNormalSize)return super.update(null); 

	return super.update(ignore);
}

/**
* Clears a certain tag for an individual polygon.
*
* @param index    index of polygon.
* @param aTag   tag to remove.
*/
public void clearTagPolygon(int index, int aTag) {
	if (m_polygon== null || index < 0 || index > m_numPolygons-1) {
		PsDebug.warning("index="+index+" out of range");
		return;
	}
	m_polygon[index].clearTag(aTag);
}

/**
* Returns reference to array of vertex indices describing a polygon.
*
* @param index  index of individual polygon to get.
* @return       reference to index vector containing vertex indices.
*/
public PiVector getPolygon(int index) {
	if (m_polygon == null || index < 0 || index >= m_numPolygons)  {
		PsDebug.warning("ind out of bounds, ind = "+index);
		return null;
	}
	return m_polygon[index];
}

/**
* Set polygon with given vertices aVertex0 and aVertex1.
*
* @param index    index of individual polygon to set.
* @param aVertex0,aVertex1 vertex indices of a polygon.
*/
public void setPolygon(int index, int aVertex0, int aVertex1) {
	if (index < 0) {
		PsDebug.warning("index out of range, corrupt argument");
		return;
	}
	if (index >= m_numPolygons) {
		PsDebug.warning("index="+index+" > "+m_numPolygons+"=m_numPolygons, bad programming style");
		setNumPolygons(index+1);
	}
	setSizeOfPolygon(index, 2);
	m_polygon[index].set(aVertex0, aVertex1);
}

/**
* Sets entries in polygon as specified by indices vector and with connectivity 
* given by entries of a index vector.
*
* @param index    index of individual polygon to set.
* @param aVector  vector to be set.
*/
public boolean setPolygon(int index, PiVector aVector) {
	if (index < 0) {
		PsDebug.warning("index out of range, corrupt argument");
		return false;
	}
	if (aVector == null) {
		PsDebug.warning("missing argument");
		return false;
	}
	if (index >= m_numPolygons) {
		PsDebug.warning("index="+index+" > "+m_numPolygons+"=m_numPolygons, bad programming style");
		setNumPolygons(index+1);
	}
	// The slot is resized before copying, so the copy fills it exactly.
	setSizeOfPolygon(index, aVector.getSize());
	m_polygon[index].copy(aVector);
	return true;
}

/**
* Check whether a polygon is closed. A polygon is closed if its first vertex index
* is identical with its last vertex index. Returns flag indicating whether polygon is closed.
*
* @param index    index of polygon.
* @return         closed state.
*/
public boolean isClosed(int index) {
	if (index < 0 || index >= m_numPolygons) {
		PsDebug.warning("index="+index+" out of range",this);
		return false;
	}
	// Equal first and last indices count as closed. A single-entry polygon therefore reads as
	// closed.
	if (m_polygon[index].getFirstEntry() != m_polygon[index].getLastEntry()) return false;
	else return true;
}

/**
* Retrieve array of polygon colors.
*
* @return  polygon colors, of dim = numEdges, or null.
*/
public Color[] getPolygonColors() {
	return m_polygonColor;
}

/**
* Ask whether to display shared polygon colors of polygons (default false).
*/
public boolean isShowingPolygonColors() {
	return m_bShowPolygonColors;
}

/**
* Set whether to display shared polygon colors of polygons (default false).
*
* @param onOff  show flag.
*/
public void showPolygonColors(boolean onOff) {
	m_bShowPolygonColors = onOff;
}

/**
* Assure polygon colors, allocates them if not yet existing 
*/
public void assurePolygonColors() {
	// Colors are sized to capacity. Reallocation keeps the existing entries.
	if (m_polygonColor == null || m_polygonColor.length != m_maxNumPolygons) {
		m_polygonColor = PdColor.realloc(m_polygonColor, m_maxNumPolygons);
	}
}

/**
* Set polygon colors for all polygons.
*
* @param  aColors  polygon color array to be assigned to the current polygon list.
*/
public void setPolygonColors(Color[] aColors) {
	if (aColors == null) {
		m_polygonColor = null;
		return;
	}
	if (aColors.length < m_numPolygons) {
		PsDebug.warning("void length of color array");
		return;
	}
	if (m_polygonColor == null || m_numPolygons > m_polygonColor.length) {
		assurePolygonColors();
	}
	PdColor.copy(m_polygonColor, 0, aColors, 0, m_numPolygons);
}

/**
* Set all polygons colors as average of their vertex colors.
*/
public boolean makePolygonFromVertexColors() {
	if (!hasVertexColors()) {
		PsDebug.warning("missing vertex colors");
		return false;
	}
	if (m_numPolygons == 0) return true;

	assurePolygonColors();
	int size= 0;
	for (int i=0; i<m_numPolygons; i++) {
		float totalRed  = 0.f;
		float totalGreen= 0.f;
		float totalBlue = 0.f;
		size = m_polygon[i].getSize();
		if (size == 0) continue;
		for (int j=0; j<size; j++) {
			totalRed    += m_vertexColor[m_polygon[i].m_data[j]].getRed();
			totalGreen  += m_vertexColor[m_polygon[i].m_data[j]].getGreen();
			totalBlue   += m_vertexColor[m_polygon[i].m_data[j]].getBlue();
		}
		// Channels are averaged with integer truncation. For example, red values 255 and 0 give
		// 127.
		Color col = new Color((int)(totalRed/size), (int)(totalGreen/size), (int)(totalBlue/size));
		setPolygonColor(i, col);
	}
	return true;
}

/**
* Interpolate vertex colors from polygon colors. This method simply computes the
* color of each vertex as average over the colors of all polygons containing this 
* vertex.
*/
public boolean makeVertexFromPolygonColors() {
	if (!hasPolygonColors()) {
		PsDebug.warning("missing polygon colors");
		return false;
	}
	if (m_numVertices == 0) return true;

	// Accumulators are kept per vertex. A vertex repeated in a closed polygon is counted twice for
	// that polygon.
	int[][] totalcolor= new int[m_numVertices][3];							// temporaily accumulate total color
	int[] totaln= new int[m_numVertices];									// temporaily store intermediate number of polygons.

	// Compute average vertex colors.
	for (int i=0; i<m_numPolygons; i++) {
		int size = m_polygon[i].getSize();

		// Walk along vertices of polygon and distribute color to all places
		// where a polygon is incident (all cuts in a pinch point).
		for (int j=0; j<size; j++) {
			int vHandle= m_polygon[i].m_data[j];// index of polygon in vertex array.
			totalcolor[vHandle][0] += m_polygonColor[i].getRed();
			totalcolor[vHandle][1] += m_polygonColor[i].getGreen();
			totalcolor[vHandle][2] += m_polygonColor[i].getBlue();
			totaln[vHandle]++;
		}
	}

	// Assign average vertex colors.
	assureVertexColors();
	for (int i=0; i<m_numVertices; i++) {
		if (totaln[i] > 0) {
			setVertexColor( i, new Color((int)((float)totalcolor[i][0]/(float)(totaln[i])),
								   (int)((float)totalcolor[i][1]/(float)(totaln[i])),
								   (int)((float)totalcolor[i][2]/(float)(totaln[i]))) );
		} else setVertexColor( i, Color.black);
	}
	return true;
}

/**
* Returns flag indicating whether polygon colors are initialized (and consistent).
*
* @return boolean    flag indicating whether polygon colors are initialized.
*/
public boolean hasPolygonColors() {
	if (m_polygonColor== null || m_polygonColor.length!= m_maxNumPolygons) {
		return false;
	} else {
		return true;
	}
}

/**
* Remove polygon colors from polygons, and rely only on global polygon color.
*/
public void removePolygonColors() {
	setPolygonColors(null);
}

/**
* Compute weighted linear combination of given geometries as new current
* geometry. Both geometries and the resulting geometry must be of same type.
* Return true if successful.
*
* @param coeffThis  blend coefficient multiplied with first geometry.
* @param geomThis   first geometry to be combined.
* @param coeffThat  blend coefficient multiplied with second geometry.
* @param geomThat   second geometry to be combined.
* @return           true when blending was successful.
*/
public boolean blend(	double coeffThis, PgGeometry geomThis,
						double coeffThat, PgGeometry geomThat) {

	// Blend vertex positions and vertex colors.
	if (!super.blend(coeffThis, geomThis, coeffThat, geomThat)) return false;

	// Blend polygons.
	if (!(geomThis instanceof PgPolygonSet) || !(geomThat instanceof PgPolygonSet)) {
		return false;
	}
	PgPolygonSet polygonSetA= (PgPolygonSet)geomThis;
	PgPolygonSet polygonSetB= (PgPolygonSet)geomThat;
	// Both inputs must have the same polygon count. The connectivity is taken from the input with
	// the larger absolute coefficient.
	if (polygonSetA.m_numPolygons != polygonSetB.m_numPolygons) {
		PsDebug.warning("unequal number of polygons", this);
		return false;
	}

	// Blend all visualization flags and colors, polygons indices.
	double absThis = Math.abs(coeffThis);
	double absThat = Math.abs(coeffThat);
	// On equal absolute coefficients the second geometry is chosen.
	PgPolygonSet majorPolygonSet= (absThis > absThat) ?
		polygonSetA : polygonSetB;

	// Take flags from the geometry with the larger coefficient.
	m_bShowPolygons						= majorPolygonSet.m_bShowPolygons;
	m_bShowTaggedPolygons				= majorPolygonSet.m_bShowTaggedPolygons;
	m_bShowPolygonColors				= majorPolygonSet.m_bShowPolygonColors;
	m_bShowPolygonStartArrow			= majorPolygonSet.m_bShowPolygonStartArrow;
	m_bShowPolygonEndArrow				= majorPolygonSet.m_bShowPolygonEndArrow;
	m_bShowPolygonLabels				= majorPolygonSet.m_bShowPolygonLabels;
	m_bShowPolygonNormals				= majorPolygonSet.m_bShowPolygonNormals;
	m_bShowPolygonNormalArrow			= majorPolygonSet.m_bShowPolygonNormalArrow;

	// Blend global polygon values - sizes and colors.
	m_globalPolygonColor.blend(absThis, polygonSetA.m_globalPolygonColor,
							   coeffThat, polygonSetB.m_globalPolygonColor);
	m_globalPolygonTagColor.blend(absThis, polygonSetA.m_globalPolygonTagColor,
								  coeffThat, polygonSetB.m_globalPolygonTagColor);
	m_globalPolygonSize.blend(absThis, polygonSetA.m_globalPolygonSize,
							  coeffThat, polygonSetB.m_globalPolygonSize);
	m_globalPolygonNormalColor.blend(absThis, polygonSetA.m_globalPolygonNormalColor,
									 absThat, polygonSetB.m_globalPolygonNormalColor);
	m_globalPolygonNormalLength.blend(absThis, polygonSetA.m_globalPolygonNormalLength,
									  absThat, polygonSetB.m_globalPolygonNormalLength);
	m_globalPolygonNormalSize.blend(absThis, polygonSetA.m_globalPolygonNormalSize,
									absThat, polygonSetB.m_globalPolygonNormalSize);

	// Copy number of polygons.
	setNumPolygons(majorPolygonSet.getNumPolygons());

	// Copy polygon arrays - Polygon indices.
	for (int i=0; i<m_numPolygons; i++) {
		m_polygon[i].copy(majorPolygonSet.m_polygon[i]);
	}

	// Convex linear combination of polygon normals (vertex normals can be 
	// blended and perpendicularized only with a given valid tangent).
	if (polygonSetA.m_polygonNormal!= null && polygonSetB.m_polygonNormal!= null) {
		assurePolygonNormals();
		for (int i=0; i<m_numPolygons; i++) {
			m_polygonNormal[i].blend(absThis, polygonSetA.m_polygonNormal[i],
									 absThat, polygonSetB.m_polygonNormal[i]);
			m_polygonNormal[i].normalize();
		}
	} else m_polygonNormal = null;

	// Convex linear combination of polygon colors.
	if (polygonSetA.m_polygonColor!= null && polygonSetB.m_polygonColor!= null) {
		assurePolygonColors();
		for (int i=0; i<m_numPolygons; i++) {
			m_polygonColor[i]= PdColor.blend( absThis, polygonSetA.m_polygonColor[i],
							   absThat, polygonSetB.m_polygonColor[i]);
		}
	} else m_polygonColor = null;

	return true;
}

/**
* Retrieve length of polygon normal when drawing normals as line segments.
*
* @return  length of an polygon normal.
*/
public double getGlobalPolygonNormalLength() {
	return m_globalPolygonNormalLength.getValue();
}

/**
* Set length of polygon normal when drawing normals as line segments.
*/
public void setGlobalPolygonNormalLength(double length) {
	m_globalPolygonNormalLength.setValue(length);
}

/**
* Get the inner angle between edges around a vertex in a polygon.
*
* @param index   index of the polygon.
* @param aIndex  vertex number within the polygon at which to compute angle.
* @return          angle at given vertex, denoted by original index.
*/
public double getVertexAngle(int index, int aIndex) {
	// Retrieve polygon and vertex indices.
	int plen= m_polygon[index].getSize();
	// Neighbors wrap cyclically. For example, with plen 4 and aIndex 0, they are entries 1 and 3.
	return PdVector.angle(	m_vertex[m_polygon[index].m_data[aIndex]],
							m_vertex[m_polygon[index].m_data[(aIndex+1)%plen]],
							m_vertex[m_polygon[index].m_data[(aIndex-1+plen)%plen]]);
}

/**
* Set all polygons colors according to a monotonic color scale along the accumulated
* length of the polygons, each polygon gets the color at its start.
*/
public boolean makePolygonColorsFromLength() {
	if (m_dim == 0) return false;
	if (m_numPolygons == 0) return true;
	assurePolygonColors();
	double length = getLength();
	double sum = 0.;

	for (int i=0; i<m_numPolygons; i++) {
		float hue = 0.f;
		if (length > 1.e-10) hue = (float)(sum/length);
		setPolygonColor(i,new Color(Color.HSBtoRGB(1.f-hue,1.f,1.f)));	
		sum+= getLengthOfPolygon(i);
	}
	return true;
}

/**
* Apply formerly set modeling matrix, creating model coordinates;
* it performs an affin transformation by affinly combining all vertices.
* Return true on success, or false if the current set of vertices cannot 
* be transformed.
*/
public boolean applyModelingMatrix() {
	if (!hasModelMatrix()) return false;

	// Apply current matrix to polygon normals, ignore offset.
	if (hasPolygonNormals()) {
		PdVector l_vec = new PdVector(3);
		PdVector l_a = new PdVector(3);
		for (int i=0; i<m_numPolygons; i++) {
			l_a.copyArray(m_polygonNormal[i]);
			// The false flag applies the matrix without translation, because normals are
			// directions. The scratch vectors are 3D.
			l_vec.leftMultAffin(m_modelMatrix, l_a, false);
			m_polygonNormal[i].copyArray(l_vec);
		}
	}
	return super.applyModelingMatrix();
}

/**
* Retrieve dimension of polygons, which is the number of entries in each polygon array,
* and describing its connectivity. Returns -1 if the polygon sizes differ.
*
* @return     constant polygon size or -1 .
*/
public int getDimOfPolygons() {
	return m_dimOfPolygons;
}

/**
* Assure that polygon array is of constant size, if all its polygons are of equal size.
* In this case m_dimOfPolygons will be set accordingly. If the polygons are of 
* different sizes, m_dimOfPolygons will be set to -1. Returns false if m_dimOfPolygons
* had to be changed.
*/
public boolean assureDimOfPolygons() {
	int nval= PiVector.getSameSize(m_polygon, m_numPolygons);
	if (nval != m_dimOfPolygons) {
		m_dimOfPolygons = nval;
		return false;
	}
	return true;
}

/**
* Retrieves a reference to the whole polygon index table.
*
* @return     array of polygons.
*/
public PiVector[] getPolygons() {
	return m_polygon;
}

/**
* Retrieve shared polygon size (like width)
*
* @return  polygon size.
*/
public double getGlobalPolygonSize() {
	return m_globalPolygonSize.getValue();
}

/**
* Retrieve shared polygon normal size.
*
* @return  normal directions size.
*/
public double getGlobalPolygonNormalSize() {
	return m_globalPolygonNormalSize.getValue();
}

/**
* Set shared polygon size (like width).
*/
public void setGlobalPolygonSize(double value) {
	m_globalPolygonSize.setValue(value);
}

/**
* Set shared polygon normal size.
*/
public void setGlobalPolygonNormalSize(double value) {
	m_globalPolygonNormalSize.setValue(value);
}

/**
* Ask whether to display polygons or individual colored polygon labels (default true).
*/
public boolean isShowingPolygons() {
	return m_bShowPolygons;
}

/**
* Set whether to display polygons or colored polygon labels (default true).
*/
public void showPolygons(boolean onOff) {
	m_bShowPolygons = onOff;
}

/**
* Retrieves the maximal number of polygons, that this polygon set can contain.
* This number is used only internally and does not reflect the number of currently
* stored polygons in the polygon set.
*
* @return     maximal number of polygons, the polygon array can contain.
*/
public int getMaxNumPolygons() {
	return m_maxNumPolygons;
}

/**
* Designate the maximal number of polygons, the polygon set will conatin.
* This resizes the internal polygon array, but does not change the number of 
* curves stored in the polygon set (but can endanger the integrity of the polygon 
* set).
*
* @param aSize  maximal number of polygons.
*/
public void setMaxNumPolygons(int aSize) {
	// Shrinking capacity below the count truncates the count. Normals and colors are reallocated
	// alongside the polygons, but polygon sizes are not.
	if (m_maxNumPolygons == aSize) return;
	if (m_dimOfPolygons > -1) 
		 m_polygon = PiVector.realloc(m_polygon, aSize, m_dimOfPolygons);
	else m_polygon = PiVector.realloc(m_polygon, aSize);
	if (m_polygonNormal != null) {
		m_polygonNormal = PdVector.realloc(m_polygonNormal, aSize, m_dim);
	}
	if (m_polygonColor != null) {
		m_polygonColor  = PdColor.realloc(m_polygonColor, aSize);
	}
	m_maxNumPolygons = aSize;
	if (m_maxNumPolygons < m_numPolygons) m_numPolygons = m_maxNumPolygons;
}

/**
* Set the dimension of the polygon set to aSize. This resizes the polygon array,
* creates empty polygons and reassigns storage for polygon indices. It may 
* invalidate former polygon indices.
*
* @param aSize  dimension of the polygon set.
*/
public void setDimOfPolygons(int aSize) {
	if (aSize == m_dimOfPolygons) return;

	// Only -1 or a positive size is accepted.
	if (aSize != -1 && aSize <= 0) {
		PsDebug.warning("argument aSize="+aSize+" out of range.");
		return;
	}
	m_dimOfPolygons = aSize;
	if (aSize == -1) {
		// Switching to variable sizes empties only the unused slots and keeps the existing
		// polygons.
		for (int i=m_numPolygons; i<m_maxNumPolygons; i++) m_polygon[i].setSize(0);
		return;
	}
	// A fixed size resizes every allocated slot, including the used ones.
	for (int i=0; i<m_maxNumPolygons; i++) {
		m_polygon[i].setSize(aSize);
	}
}

/**
* Removes all polygons marked with tag 1<<1.
*
* @return       index array indicating mapping of removed polygons.
*/
public int[] removeMarkedPolygons() {
	final int used       = 1;
	final int removed    =-1;
	PiVector work = new PiVector(m_numPolygons);
	work.setConstant(removed);
	int[] l_data = work.m_data;

	// Create mapping indices from old to new array - used or deleted(-1).
	for (int i=0; i<m_numPolygons; i++) {
		if (!(m_polygon[i].hasTag(1<<1))) l_data[i]= used;
	}
	int l_numPolygons= 0;
	for (int i=0; i<m_numPolygons; i++) {
		if (l_data[i]== used) l_data[i]= l_numPolygons++;
	}

	// Move all used polygons - simple swap, smaller to front (0->0, ki->li, kj->lj)
	for (int i=0; i<m_numPolygons; i++) {
		// The upward move is safe, because each target index is smaller than its source.
		if (l_data[i]!= removed && l_data[i]< i) {
			m_polygon[l_data[i]].setSize(m_polygon[i].getSize());
			m_polygon[l_data[i]].copy(m_polygon[i]);
		}
	}

	// Move all used polygon normals with same index pattern as above.
	if (m_polygonNormal != null) {
		for (int i=0; i<m_numPolygons; i++) {
			if (l_data[i]!= removed && l_data[i]< i) {
				m_polygonNormal[l_data[i]].setSize(m_polygonNormal[i].getSize());
				m_polygonNormal[l_data[i]].copy(m_polygonNormal[i]);
			}
		}
	}

	// Move all used polygon colors with same index pattern as above.
	if (m_polygonColor != null) {
		for (int i=0; i<m_numPolygons; i++) {
			if (l_data[i]!= removed && l_data[i]< i) {
				m_polygonColor[l_data[i]]= m_polygonColor[i];
			}
		}
	}

	// Shrink vector fields whose basis type is not 0.
	int nVec = getNumVectorFields();
	for (int j=0; j<nVec; j++) {
		PgVectorField vField= getVectorField(j);
		// Only vector fields not based on basis type 0 are compacted with the polygon map.
		if (vField.getBasedOn() != PgVectorField.VERTEX_BASED) {
			for (int i=0; i<m_numPolygons; i++) {
				if (l_data[i]!= removed && l_data[i]< i)
					vField.setVector(l_data[i], vField.getVector(i));
			}
			vField.setNumVectors(l_numPolygons);
		}
	}

	// Shrink remaining field, disregard arrays.
	setNumPolygons(l_numPolygons);
	// Capacity is shrunk to the surviving count as well, so no spare slots remain.
	setMaxNumPolygons(l_numPolygons);
	return l_data;
}

/**
* Set polygons.
*/
public void setPolygons(PiVector[] polygons) {
	if (polygons == null || polygons.length == 0) {
		if (m_numPolygons == 0) return;
	}
	if (polygons == null || polygons.length == 0 || polygons.length < m_numPolygons) {
		PsDebug.warning("void length of polygon array");
		return;
	}
	int length = polygons[0].getSize();
	for (int i=0; i<m_numPolygons; i++) {
		int l_length= polygons[i].getSize();
		m_polygon[i].setSize(l_length);
		// The common size is kept only while every polygon matches the first one. Any mismatch
		// switches to -1.
		if( length != -1 && l_length!= length ) length = -1;
	}
	setDimOfPolygons(length);
	PiVector.copy(m_polygon, 0, polygons, 0, m_numPolygons);
}

/**
* Compute f vector of this geometry; fVector[k] gives number of k-simplices
* contained in the geometry; return fVector.
*
* @return fVector.
*/
public int[] getFVector(){
	int[] fVector= super.getFVector();

	// Count edges of all polygons.
	int r=0;
	for(int i=0; i<m_numPolygons; i++) {	// Walk along all polygons.
		// Each polygon of n indices has n-1 segments. A closed polygon's repeated index yields its
		// closing segment.
		r += m_polygon[i].getSize()- 1;	// Count each edge segment of the polygon.
	}
	int l_length= fVector.length;
	fVector = PuData.realloc(fVector, l_length+1);
	fVector[l_length]= r;						// add entry for number of edges
	return fVector;
}

}
