/*
 * Computes geodesics on a triangulated surface inside an interactive workshop: the shortest path
 * between a picked start and end point, or the straightest path from the start point along an
 * angle and length. Picks, parameter changes and geometry updates all lead to computeWay, which
 * for shortest paths builds a triangle run by one of four modes, then calls getShortest.
 * getShortest unfolds the run into the plane, finds the planar shortest polyline and reroutes the
 * run around vertices where the path is not locally shortest. The result is stored as a polygon on
 * the element set and copied into the displayed 3D polygon. setGeometry must run before any
 * computation, since it creates the straightest-geodesic evaluator and sets the element bounds.
 */
package jvx.geom;

import jv.geom.PgElementSet;
import jv.geom.PgPolygon;
import jv.geom.PgVectorField;
import jv.geom.PuCleanMesh;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.project.PgGeometryIf;
import jv.project.PvDisplayIf;
import jv.project.PvPickEvent;
import jv.project.PvPickListenerIf;
import jv.vecmath.PdBary;
import jv.vecmath.PdBaryDir;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

import jvx.numeric.PnStraightestGeodesic;
import jvx.project.PjWorkshop;
import jvx.util.PuPriorityQueue;

/** A workshop computing shortest and straightest geodesics on a triangulated surface.
 * Start and end points are picked in the display.
 */
public class PwGeodesic extends PjWorkshop implements PvPickListenerIf {
	/**
	 * Triangulated surface being worked on; null before setGeometry and after removeGeometry, and
	 * computeWay returns false while it is null.
	 */
	protected PgElementSet m_geom 			= null;
	/**
	 * Display flags of the surface saved in setGeometry and restored in removeGeometry.
	 */
	protected boolean	m_isShowingElements = false;
	protected boolean m_isShowingEdges = false;
	/**
	 * Display that shows m_poly and delivers picks to this listener; replaced through setDisplay.
	 */
	protected PvDisplayIf m_disp = null;

	// parameters
	protected PuInteger m_startElem;
	/**
	 * Element indices of the start and end point; setElemBounds limits both to 0..numElements-1.
	 */
	protected PuInteger m_endElem;
	/**
	 * Length of the straightest geodesic; after a shortest computation it is overwritten with the
	 * length of the result.
	 */
	protected PuDouble	m_maxLen;
	/**
	 * Angle in degrees, bounded to -180..180 by init. In straightest mode it rotates the start
	 * direction; after a shortest computation it receives the signed angle between the first
	 * segment and the element edge from local vertex 0 to 1.
	 */
	protected PuDouble	m_angle;

	// current geodesic
	protected double m_len = -1;
	/**
	 * Barycentric start point, initially the element center; pickInitial replaces the object with
	 * the one from the pick event, while setStartBary copies into it.
	 */
	protected PdBary m_startbary = new PdBary(1./3., 1./3., 1./3.);
	protected PdBary m_endbary = new PdBary(1./3., 1./3., 1./3.);
	/**
	 * Current geodesic as points on the element set, or null when none could be computed.
	 */
	protected PgPolygonOnElementSet m_polyOnEs = null;

	/**
	 * Evaluator for straightest geodesics; created in setGeometry and given the new geometry in
	 * update when the surface changes.
	 */
	protected PnStraightestGeodesic m_exp = null;
	/**
	 * 3D polyline shown in the display; computeWay fills it from m_polyOnEs.
	 */
	protected PgPolygon m_poly  		= null;
    /**
     * True if the next pick sets the start point, false if it sets the end point.
     */
    protected boolean m_bPickStartingPoint = false;
	/**
	 * Picking is accepted only while the display has selected m_geom.
	 */
	protected boolean m_bPickEnabled = false;

	// temporary vectors:
	private PdVector m_edge = new PdVector(3);
	/**
	 * Scratch vectors for the direction of the first segment and a reference edge when the start
	 * angle is recomputed.
	 */
	private PdVector m_dir = new PdVector(3);

	/**
	 * Method: shortest geodesic between start and end point.
	 */
	public static final int SHORTEST	  = 0;

	/**
	 * Method: straightest geodesic from the start point in a given direction and length.
	 */
	public static final int STRAIGHTEST       = 1;

	/**
	 * Selected method.
	 */
	protected int m_method				 = SHORTEST;

	/**
	 * Shortest mode: compute a new connecting triangle run.
	 */
	public static final int SHORTEST_DIJKSTRA  = 0;

	/**
	 * Shortest mode: extend the previous triangle run.
	 */
	public static final int SHORTEST_DIJKSTRA_REUSE = 1;

	/**
	 * Shortest mode: triangle run along a Euclidean Dijkstra path of vertices.
	 */
	public static final int SHORTEST_EUCL_DIJKSTRA = 2;

	/**
	 * Shortest mode: triangle runs from a geodesic distance tree on elements.
	 */
	public static final int SHORTEST_ELEMENT_TREE = 3;

	/**
	 * Largest valid shortest mode; setShortestMode checks its argument against this.
	 */
	protected static final int SHORTEST_MAX_MODE = SHORTEST_ELEMENT_TREE;

	/**
	 * Selected mode for shortest geodesics.
	 */
	protected int m_shortestMode = SHORTEST_DIJKSTRA;


	/**
	 * Current triangle run: element indices of neighbouring triangles from start to end element.
	 * The reuse mode extends it, the other modes replace it, and getShortest may shorten or
	 * reroute it in place.
	 */
	protected PiVector m_triangleRun;
	/**
	 * Per element, a triangle run from the start element; rebuilt by the element tree mode only
	 * while m_runsOutdated is true, which anything changing the start point or the surface sets.
	 */
	protected PiVector[] m_runs = null;
	protected boolean m_runsOutdated=true;
	/**
	 * Array with one slot per element; setElemBounds also compares its length with the element
	 * count to detect that the count changed.
	 */
	private int[] tempints = null;

	/**
	 * Scratch objects handed to getShortest so repeated computations do not allocate new ones.
	 */
	private PgElementSet unfolded = new PgElementSet(2);
	private PdVector temp2d1 = new PdVector(2);
	private PdVector temp2d2 = new PdVector(2);
	private PdVector temp2d3 = new PdVector(2);
	private PdBary tempbary = new PdBary(3);

	/**
	 * Creates the four parameters and the polygon; element bounds stay at 0..1 until setGeometry
	 * calls setElemBounds.
	 */
	public PwGeodesic() {
		super(PsConfig.getMessage(51020));
		m_startElem = new PuInteger(PsConfig.getMessage(54067), this);
		m_endElem = new PuInteger(PsConfig.getMessage(54068), this);
		m_maxLen = new PuDouble(PsConfig.getMessage(54069), this);
		m_angle = new PuDouble(PsConfig.getMessage(54070), this);
		m_poly = new PgPolygon(3);
		m_poly.setName(PsConfig.getMessage(45007)+"["+PsObject.getNumObjects()+"]");
		m_poly.setGlobalEdgeSize(2.0);
		m_startElem.setDefBounds(0, 0, 1, 2);
		m_startElem.setDefValue(0);
		m_startElem.init();
		m_endElem.setDefBounds(0, 0, 1, 2);
		m_endElem.setDefValue(0);
		m_endElem.init();
		m_triangleRun = new PiVector(0);
		// init is called only for this exact class, so a subclass must call init itself after its
		// own constructor has finished.
		if (getClass() == PwGeodesic.class)
			init();
	}

	/************************************************************************
	 * Workshop interface												 	*
	 ************************************************************************/

	/** Compute and show the geodesic between the selected start and end point. */
	public void showWay() {
		// Recomputes with the current start and end and then refreshes the polygon through
		// update(this).
		this.computeWay(m_startElem.getValue(), m_startbary,
				m_endElem.getValue(), m_endbary);
		update(this);
	}

	// ------------------------------------------------------------------------
	// Observer pattern Implement PvPickListenerIf
	// ------------------------------------------------------------------------

	/*
	 * Not used.
	 */
	public void markVertices(PvPickEvent pv){
	}

	/*
	 * Not used.
	 */
	public void unmarkVertices(PvPickEvent pv){
	}

	/** Next pick sets the start point. */
	public void setPickFirst() { m_bPickStartingPoint=true; }
	/**
	 * True if the next pick sets the start point.
	 */
	protected boolean getPickFirst() { return m_bPickStartingPoint; }
	/** Next pick sets the end point. */
	public void setPickLast() { m_bPickStartingPoint=false; }
	/**
	 * Workshops must implement this to take part of the observer pattern.
	 */
	public boolean update(Object event) {
		// Dispatches on the sender. Each change of the surface or of a parameter recomputes the
		// geodesic while the update-sender flag is set, so the parameter changes made inside
		// computeWay return at once instead of recomputing again.
		if (event == null) return super.update(null);
		if (event == this) {
			// The polygon is refreshed only when a surface is attached.
			if(m_geom!=null) 
				m_poly.update(null);
		}
		else if (event == m_geom) {
			// A notification caused by this workshop's own change of the surface is ignored.
			if (isUpdateSender())
				return true;
			// recompute bounds on elements
			setElemBounds();
			// The surface may have changed its elements, so the cached runs of the element tree
			// mode are no longer valid.
			m_runsOutdated = true;
			// The evaluator of straightest geodesics must see the changed surface before
			// computeWay uses it.
			m_exp.setGeometry(m_geom);
			setUpdateSender(true);
			this.computeWay();
			setUpdateSender(false);
			this.update(this);
			return super.update(null);
		}
		else if (event == m_startElem) {
			if (isUpdateSender())
				return true;
			setUpdateSender(true);
			this.computeWay();
			setUpdateSender(false);
			this.update(this);
			return super.update(null);
		}
		else if (event == m_endElem) {
			if (isUpdateSender())
				return true;
			setUpdateSender(true);
			this.computeWay();
			setUpdateSender(false);
			this.update(this);
			return super.update(null);
		}
		else if (event == m_maxLen) {
			if (isUpdateSender())
				return true;
			setUpdateSender(true);
			this.computeWay();
			setUpdateSender(false);
			this.update(this);
			return super.update(null);
		}
		else if (event == m_angle) {
			if (isUpdateSender())
				return true;
			setUpdateSender(true);
			this.computeWay();
			setUpdateSender(false);
			this.update(this);
			return super.update(null);
		}
		// Any other event is left to the workshop base class.
		return super.update(event);
	}

	/**
	 * Initialize picking.
	 *
	 */
	public void dragInitial(PvPickEvent e) {
		// A drag start is handled like a pick; dragDisplay ignores the rest of the drag.
		pickInitial(e);
	}

	/**
	 * Not used.
	 *
	 */
	public void dragDisplay(PvPickEvent e) {
	}

	/**
	 * Set start or end point from the picked location.
	 *
	 */
	public void pickInitial(PvPickEvent e) {
		// Picks on other geometries are ignored; see selectGeometry.
		if (!m_bPickEnabled)
			return;

		// Only picks that hit an element are used.
		if (e.getElementInd() < 0 || e.getElementSubInd() < 0) {
			return;
		}

		// A new start point invalidates the runs of the element tree mode, which all begin at the
		// start element; a new end point does not.
		if (m_bPickStartingPoint) {
			// The pick's barycentric object itself becomes the start point, not a copy.
			m_startbary = e.getBary();
			m_startElem.setValue(e.getElementInd());
			m_runsOutdated = true;
		} else {
			m_endbary = e.getBary();
			m_endElem.setValue(e.getElementInd());
		}
		// Recomputes at once and then refreshes the displayed polygon.
		computeWay();
		update(this);
	}

	/**
	 * Not used.
	 *
	 */
	public void pickDisplay(PvPickEvent e) {
	}

	/**
	 * Select geometry for picking.
	 *
	 */
	public void selectGeometry(PgGeometryIf geometry) {
		// Picking is enabled only when the selected geometry is the surface of this workshop.
		m_bPickEnabled = (geometry==m_geom) ? true : false;
	}

	/**
	 * Not used.
	 *
	 */
	public void dragVertex(PgGeometryIf geometry, int index, PdVector vec) {
	}

	/**
	 * Not used.
	 *
	 */
	public void pickVertex(PgGeometryIf geometry, int index, PdVector vec) {
	}
	
	/************************************************************************
	 * Static algorithms												 	*
	 ************************************************************************/

	/**
	 * Compute the number of edges from the given start vertices to every vertex
	 * by breadth-first search in the vertex graph. Unreached vertices get -1.
	 */
	public static PiVector getDijkstraDistance(PgElementSet geom, PiVector startVertices) {
		// Breadth-first search from all start vertices at once, so each vertex gets the edge count
		// of its nearest start vertex. For a strip of vertices 0-1-2-3 with start vertex 0 the
		// result is 0,1,2,3; a vertex in another component keeps -1; an empty start list leaves
		// every entry at -1.
		int numVertices = geom.getNumVertices();
		int numElements = geom.getNumElements();
		PiVector dist = new PiVector(numVertices);
		dist.setConstant(-1);
		for (int i=0; i<startVertices.getSize(); i++)
			dist.setEntry(startVertices.m_data[i], 0);

		// elements adjacent to each vertex
		int[] numVertElems = new int[numVertices];
		PiVector[] vertElems = PiVector.realloc(null, numVertices, 6);
		PiVector[] elements = geom.getElements();
		for (int i=0; i<numElements; i++) {
			int size = elements[i].getSize();
			for (int j=0; j<size; j++) {
				int vert = elements[i].getEntry(j);
				if (vertElems[vert].getSize() <= numVertElems[vert])
					vertElems[vert].setSize(2*numVertElems[vert]+1);
				vertElems[vert].setEntry(numVertElems[vert], i);
				numVertElems[vert]++;
			}
		}
		for (int i=0; i<numVertices; i++)
			vertElems[i].setSize(numVertElems[i]);

		// neighbour vertices of each vertex
		int[] numVertNeighs = new int[numVertices];
		PiVector[] vertNeighs = PiVector.realloc(null, numVertices, 6);
		for (int i=0; i<numElements; i++) {
			int size = elements[i].getSize();
			for (int j=0; j<size; j++) {
				// For a triangle (a,b,c) the pairs (b,c), (c,a) and (a,b) are visited, so every
				// edge of every element is seen.
				int v0 = elements[i].getEntry((j+1)%size);
				int v1 = elements[i].getEntry((j+2)%size);
				// A hit at or beyond numVertNeighs lies in the unused tail of the list and counts
				// as not found. Since both directions are always added together, checking only the
				// list of v0 is enough to avoid duplicates.
				int ind = vertNeighs[v0].getIndexOf(v1);
				if (ind == -1 || ind >= numVertNeighs[v0]) {
					if (vertNeighs[v0].getSize() <= numVertNeighs[v0])
						vertNeighs[v0].setSize(2*numVertNeighs[v0]+1);
					vertNeighs[v0].setEntry(numVertNeighs[v0], v1);
					numVertNeighs[v0]++;
					if (vertNeighs[v1].getSize() <= numVertNeighs[v1])
						vertNeighs[v1].setSize(2*numVertNeighs[v1]+1);
					vertNeighs[v1].setEntry(numVertNeighs[v1], v0);
					numVertNeighs[v1]++;
				}
			}
		}
		for (int i=0; i<numVertices; i++)
			vertNeighs[i].setSize(numVertNeighs[i]);

		// breadth-first front propagation
		PiVector nextFront = new PiVector(numVertices);
		int numNext = 0;
		PiVector front = new PiVector(numVertices);
		front.copy(0, startVertices, 0, startVertices.getSize());
		int numFront = startVertices.getSize();
		while (numFront > 0) {
			for (int i=0; i<numFront; i++) {
				int vert = front.getEntry(i);
				for (int j=0; j<vertNeighs[vert].getSize(); j++) {
					int neigh = vertNeighs[vert].getEntry(j);
					if (dist.getEntry(neigh) == -1) {
						dist.setEntry(neigh, dist.getEntry(vert)+1);
						nextFront.setEntry(numNext, neigh);
						numNext++;
					}
				}
			}
			front.copy(0, nextFront, 0, numNext);
			numFront = numNext;
			numNext = 0;
		}
		return dist;
	}

	/**
	 * Extend an existing triangle run at both ends such that it connects
	 * the given start and end element.
	 */
	private static boolean continueTriangleRun(PgElementSet geom, int startElem, int endElem,
			PiVector run, int[] tmp) {
		// An empty run cannot be extended; the caller then clears it and getShortest builds a new
		// run.
		int size = run.getSize();
		if (size < 1)
			return false;
		// Appends the strip from the old last element to the new end element, without its first
		// entry, which is already the last element of the run. Example: run [4,7] and strip
		// [7,8,9] give [4,7,8,9].
		if (endElem != run.m_data[size-1]) {
			PiVector ext = new PiVector(getConnectingStrip(geom, run.m_data[size-1], endElem));
			int extSize = ext.getSize();
			run.setSize(size+extSize-1);
			for (int i=1; i<extSize; i++)
				run.m_data[size+i-1] = ext.m_data[i];
			size = size+extSize-1;
		}
		// Prepends the strip from the new start element to the old first element, without the
		// strip's last entry, which duplicates the old first element.
		if (startElem != run.m_data[0]) {
			PiVector ext = new PiVector(getConnectingStrip(geom, startElem, run.m_data[0]));
			int extSize = ext.getSize();
			ext.setSize(size+extSize-1);
			for (int i=0; i<size; i++)
				ext.m_data[extSize-1+i] = run.m_data[i];
			run.setSize(ext.getSize());
			run.copy(ext);
			return true;
		}
		return true;
	}

	/**
	 * Find a run of neighbouring elements from start to end element
	 * by breadth-first search in the element graph.
	 * @return the element indices of the run, or null if not connected
	 */
	public static int[] getConnectingStrip(PgElementSet geom, int startElem, int endElem) {
		// Breadth-first search over element neighbours. depth 0 marks an unvisited element, and
		// the start gets depth 1 so that the depth of the end element equals the strip length.
		// Negative neighbour entries are boundary edges and are skipped. Example: start 3 with
		// neighbour 5, and 5 with neighbour 8 as end, gives depths 1,2,3 and the strip [3,5,8].
		int numElements = geom.getNumElements();
		if (startElem >= 0 && startElem < numElements && endElem >= 0 && endElem < numElements) {
			int[] queue = new int[numElements];
			int head = 0;
			int tail = 0;
			int[] depth = new int[numElements];
			int[] parent = new int[numElements];
			queue[0] = startElem;
			depth[startElem] = 1;
			tail++;
			// Start equal to end is found at once and yields the one-element strip [start].
			boolean found = startElem == endElem;
			PiVector[] neighbours = geom.getNeighbours();
			for (; !found && head < tail; head++) {
				int elem = queue[head];
				int elemDepth = depth[elem];
				PiVector neigh = neighbours[elem];
				int size = neigh.getSize();
				for (int k=0; k<size; k++) {
					int n = neigh.getEntry(k);
					if (n >= 0 && depth[n] == 0) {
						depth[n] = elemDepth+1;
						queue[tail] = n;
						parent[n] = elem;
						tail++;
						// The search stops as soon as the end element is reached, so the strip has
						// the fewest possible elements.
						if (n == endElem) {
							found = true;
							break;
						}
					}
				}
			}
			if (!found)
				return null;
			int len = depth[endElem];
			int[] strip = new int[len];
			int elem = endElem;
			// Walks the parent links back from the end; the start element has no parent set, so
			// the walk stays on it.
			for (int k=len-1; k>=0; k--) {
				strip[k] = elem;
				if (elem != startElem)
					elem = parent[elem];
			}
			// If the parent chain does not lead back to the start, the neighbour data is
			// inconsistent.
			if (strip[0] != startElem) {
				PsDebug.warning("Broken neighbourhood information!");
				return null;
			}
			return strip;
		}
		PsDebug.warning("Wrong start="+startElem+" or end="+endElem+" element.");
		return null;
	}

	/** Compute the shortest way in a strip, both sides of the strip are unfolded into the plane
	 * with the start point at the origin.
	 * @return the two unfolded sides and the shortest polyline, or null on error
	 */
	public static PgPolygon[] getShortestInStrip(PgElementSet geom,
												 PdBary bstart, PdBary bend,
												 int[] strip,
												 PiVector sides, PiVector edges,
												 PdBaryDir vdir) {
		// Only triangle elements and non-empty strips are handled; a null result signals any
		// failure. Side lists and edge lists given by the caller are cleared first.
		if (geom==null || geom.getDimOfElements() !=3) {
			PsDebug.warning("Geometry not triangulated."); return null;
		}
		if (strip==null || strip.length == 0) {
			PsDebug.warning("Not a valid strip."); return null;
		}
		if (sides != null) sides.setSize(0);
		if (edges != null) edges.setSize(0);
		PgPolygon[] poly;
		int numelem = strip.length;

		// Handle special case if both points lie in one element
		if (numelem == 1) {
			// Both points in one element: the path is the straight segment, laid from the origin
			// along the x-axis, and vdir receives its direction divided by the length within the
			// element when that length exceeds 1e-10.
			if(vdir!=null) vdir.sub(bend,bstart);
			double len = PwBary.norm(geom, strip[0], vdir, true);
			if (len > 1e-10)
				vdir.multScalar(1./len);
			poly = new PgPolygon[3];
			poly[0]=null;
			poly[1]=null;
			poly[2]=new PgPolygon(2);
			poly[2].setNumVertices(2);
			poly[2].setVertex(0, 0., 0.);
			poly[2].setVertex(1, len, 0.);
			return poly;
		}

		PiVector[] strips = geom.getElements();
		/** find edge shared with the second element */
		PiVector neighbours = geom.getNeighbour(strip[0]);
		int c=0, loc0=-1;
		do {
			if(neighbours.getEntry(c) == strip[1]) loc0 = c;
		}
		while(++c<3);
		if (loc0 == -1) {
			PsDebug.warning("Not a valid strip (not connected).");
			return null;
		}

		PdBaryDir ovdir = new PdBaryDir(3);		// edge vector used for turning
		PdBaryDir tdir = new PdBaryDir(3);		// second edge vector used for turning

		PdBary paraside_loc0 = new PdBary(3);
		PdBary paraside_loc1 = new PdBary(3);

		// unfolded coordinates and vertex ids of both sides
		PdVector[] points = PdVector.realloc(null, 2, 3*numelem);
		PdVector[] ppoints = PdVector.realloc(null, 2, 3*numelem);
		PiVector[] ids = PiVector.realloc(null, 2, 3*numelem);

		/** Unfold both sides of the strip into the plane. */
		int sdx=0;
		// Side 0 starts at local vertex loc0+2 and side 1 at loc0+1; id_loc0 and id_loc1 are
		// swapped between the sides, so each side walks around the strip in its own sense.
		do {
			int id_loc0 = 2;
			int id_loc1 = 1;
			if (sdx == 1) {
				id_loc0 = 1;
				id_loc1 = 2;
			}
			// Barycentric positions of this side's first vertex and of the other end of the shared
			// edge; ovdir points from that vertex back to the start point, tdir along the shared
			// edge.
			paraside_loc0.m_data[(loc0+id_loc0)%3] = 1.;
			paraside_loc0.m_data[loc0] = 0.;
			paraside_loc0.m_data[(loc0+id_loc1)%3] = 0.;
			ovdir.sub(bstart, paraside_loc0);

			paraside_loc1.m_data[(loc0+id_loc0)%3] = 0.;
			paraside_loc1.m_data[loc0] = 0.;
			paraside_loc1.m_data[(loc0+id_loc1)%3] = 1.;
			tdir.sub(paraside_loc1, paraside_loc0);

			// angle at the first vertex of this side
			double curangle = Math.abs(PwBary.getOrientedAngle(geom, strip[0], ovdir, tdir, false));
			double _len = PwBary.norm(geom, strip[0], ovdir, false);
			PdVector u;
			// Side 0's first vertex is laid on the positive x-axis at its distance from the start.
			// Side 1's first vertex is turned below the axis by the angle at the start point
			// between the directions to the two ends of the shared edge.
			if (sdx ==1) {
				ovdir.multScalar(-1.);
				tdir.sub(paraside_loc1, bstart);
				double startangle = -Math.abs(PwBary.getOrientedAngle(geom, strip[0], tdir, ovdir, false));
				u = new PdVector( _len * Math.cos(startangle), _len * Math.sin(startangle) );
			}
			else
				u = new PdVector(_len, 0.);

			// edge always points from the latest side point back to the previous one and is turned
			// by the accumulated angle to give the next point.
			PdVector edge = new PdVector(2);
			edge.copy(u);
			edge.multScalar(-1.);

			int vpt = (loc0+id_loc0)%3;
			int elpt = strips[strip[0]].getEntry(vpt); // vertex id in geometry
			points[sdx].setEntry(0, 0.);
			ppoints[sdx].setEntry(0, 0.);
			// Id -1 marks the start point; the last entry of each side is set to -1 as well, for
			// the end point.
			ids[sdx].setEntry(0, -1);			// start point has id '-1'
			points[sdx].setEntry(1, u.getEntry(0));
			ppoints[sdx].setEntry(1, u.getEntry(1));
			ids[sdx].setEntry(1, elpt);			// vertex id in geometry

			int fid = 2, pid=0;
			// Each pass handles the fan of strip elements around the current side vertex elpt and
			// adds one point to the side.
			while (pid+1 < numelem) {
				boolean lfound=true;
				int pospid=pid;

				/** walk along the strip while elements contain the current vertex */
				while (lfound) {
					if (++pid >= numelem)
						break;
					lfound=false;
					for (int c2=0; c2<3 && !lfound; c2++) {
						if(strips[strip[pid]].getEntry(c2)==elpt) {
							lfound=true; vpt=c2;
						}
					}
					if (lfound) {
						ovdir.m_data[vpt] = -1.;
						ovdir.m_data[(vpt+id_loc0)%3] = 0.;
						ovdir.m_data[(vpt+id_loc1)%3] = 1.;
						if (pid != numelem-1) {
							tdir.m_data[vpt] = -1.;
							tdir.m_data[(vpt+id_loc0)%3] = 1.;
							tdir.m_data[(vpt+id_loc1)%3] = 0.;
						} else {	// end of strip
							paraside_loc0.m_data[vpt] = 1.;
							paraside_loc0.m_data[(vpt+id_loc0)%3] = 0.;
							paraside_loc0.m_data[(vpt+id_loc1)%3] = 0.;
							tdir.sub(bend, paraside_loc0);
						}
						curangle +=
							Math.abs(PwBary.getOrientedAngle(geom, strip[pid], ovdir, tdir, false));
						_len = PwBary.norm(geom, strip[pid], tdir, false);
					}
				}

				// The fan must contain at least one further element, otherwise the strip is not
				// connected around this vertex.
				if (--pid == pospid) {
					PsDebug.error("Not a valid strip (not connected).");
					return null;
				}
				// Side 1 turns in the opposite sense, so its angle is negated.
				if (sdx == 1)
					curangle *= -1.;

				/** rotate edge to get the next curve point */
				edge.normalize();
				// Turns edge by curangle. Example: edge (-1,0) and curangle pi/2 give (0,-1),
				// which is then scaled to the next distance and added to the current point.
				double ucw0 = edge.getEntry(0);
				double ucw1 = edge.getEntry(1);
				edge.setEntry(0,  Math.cos(curangle)*ucw0 - Math.sin(curangle)*ucw1);
				edge.setEntry(1,  Math.sin(curangle)*ucw0 + Math.cos(curangle)*ucw1);
				edge.multScalar(_len);
				u.add(edge);
				edge.multScalar(-1.);

				/** add new curve point */
				points[sdx].setEntry(fid,u.getEntry(0));
				ppoints[sdx].setEntry(fid,u.getEntry(1));
				// The next side vertex is the neighbour of elpt in the fan's last element, in this
				// side's direction.
				vpt = (vpt+id_loc0)%3;
				elpt = strips[strip[pid]].getEntry(vpt);
				ids[sdx].setEntry(fid, elpt);
				fid++;

				/** turn vector */
				ovdir.m_data[vpt] = -1.;
				ovdir.m_data[(vpt+id_loc0)%3] = 0.;
				ovdir.m_data[(vpt+id_loc1)%3] = 1.;
				tdir.m_data[vpt] = -1.;
				tdir.m_data[(vpt+id_loc0)%3] = 1.;
				tdir.m_data[(vpt+id_loc1)%3] = 0.;
				curangle = Math.abs(PwBary.getOrientedAngle(geom, strip[pid], ovdir, tdir, false));
			}

			points[sdx].setSize(fid);
			ppoints[sdx].setSize(fid);
			// The last side point is the end point and gets the id -1 like the start.
			ids[sdx].setEntry(fid-1, -1);
			ids[sdx].setSize(fid);
		} while(++sdx<2);

		poly = new PgPolygon[3];

		/** copy to polygon */
		int dx=0;
		// poly[0] and poly[1] hold the unfolded sides as planar polygons.
		do {
			poly[dx] = new PgPolygon(2);
			int num = ids[dx].getSize();
			poly[dx].setNumVertices(num);
			for (c=0; c<num; c++) {
				PdVector point = new PdVector(points[dx].getEntry(c), ppoints[dx].getEntry(c));
				poly[dx].setVertex(c, point);
			}
		} while(++dx<2);

		/** Find the vertices of the shortest polyline. Starting from the start point
		 * repeatedly take the next vertex on either side and cut both sides behind it.
		 */
		int fdx = 1;
		int numEdges = 0;
		boolean last = false;

		poly[2] = new PgPolygon(2);
		poly[2].setDimOfVectors(2);
		poly[2].setNumVertices(1);
		poly[2].setVertex(0, new PdVector(points[0].getEntry(0), ppoints[0].getEntry(0)));
		do {
			fdx++;
			int cfdx = nextVertexOfShortestInStrip(points[0], ppoints[0], points[1], ppoints[1]);
			int side = 0;
			boolean next = false;
			// A chosen vertex that is the last side point is the end point; one that is the second
			// to last means the end point follows directly, and it is added as well.
			if (cfdx < 0) {
				side=1; cfdx=-cfdx;
				if (cfdx == points[1].getSize()-1)
					last=true;
				else if (cfdx == points[1].getSize()-2) {
					last=true;
					next=true;
				}
			} else if (cfdx == points[0].getSize()-1)
				last=true;
			else if (cfdx == points[0].getSize()-2) {
				last=true;
				next=true;
			}
			poly[2].setNumVertices(fdx);
			poly[2]
				.setVertex(fdx-1, new PdVector(points[side].getEntry(cfdx),
											   ppoints[side].getEntry(cfdx)));
			/** the end point directly follows */
			if (next) {
				fdx++;
				poly[2].setNumVertices(fdx);
				poly[2]
					.setVertex(fdx-1, new PdVector(points[0].getEntry(points[0].getSize()-1),
												   ppoints[0].getEntry(ppoints[0].getSize()-1)));
			}
			/** add edge and strip side */
			int ids2 = ids[side].getEntry(cfdx);

			// Each bending vertex, but not the end point, adds its geometry vertex id to edges and
			// its side number to sides.
			if(next || !last) {
				numEdges++;
				if(edges!=null){
					edges.setSize(numEdges);
					edges.setEntry(numEdges-1, ids2);
				}
				if (sides!=null){
					sides.setSize(numEdges);
					sides.setEntry(numEdges-1, side);
				}
			}
			/** shorten both sides to start at the new vertex */
			if(!last){
				int start = 0;
				int delfi = (side+1)%2;
				int id_a, id_b;
				if (side == 0) {
					id_a = 2;
					id_b = 1;
				} else {
					id_a = 1;
					id_b = 2;
				}
				int idr = ids[side].getEntry(cfdx+1);
				int elemPos = -1;
				int loc = 0;
				for (int k=0; k<numelem; k++) {
					for (loc=0; loc<3 && strips[strip[k]].getEntry(loc)!=ids2; loc++) {}
					if (loc<3 && strips[strip[k]].getEntry((loc+id_a)%3)==idr) {
						elemPos = k;
						break;
					}
				}
				int idm = strips[strip[elemPos]].getEntry((loc+id_b)%3);
				int step = 0;
				int loc2;
				do {
					step++;
					for (loc2=0; loc2<3 && strips[strip[elemPos+step]].getEntry(loc2)!=idm; loc2++) {}
					if (loc2<3)
						loc = loc2;
				} while (loc2<3 && elemPos+step < numelem-1);
				if (loc2>=3)
					step--;
				int idrw = strips[strip[elemPos+step]].getEntry((loc+id_b)%3);
				// If the walk reached the last strip element, only the other side's last two
				// points stay after the new first point.
				if (elemPos+step == numelem-1)
					start = points[delfi].getSize()-2;
				else {
					for (; start < points[delfi].getSize()-1 && (ids[delfi].getEntry(start)!=idm
							|| ids[delfi].getEntry(start+1)!=idrw); start++) {}
				}

				for (int k=cfdx; k<points[side].getSize(); k++) {
					points[side].setEntry(k-cfdx, points[side].getEntry(k));
					ppoints[side].setEntry(k-cfdx, ppoints[side].getEntry(k));
					ids[side].setEntry(k-cfdx, ids[side].getEntry(k));
				}
				points[side].setSize(points[side].getSize()-cfdx);
				ppoints[side].setSize(ppoints[side].getSize()-cfdx);
				ids[side].setSize(ids[side].getSize()-cfdx);

				// The other side also begins at the chosen vertex, so both sides again share their
				// first point, as nextVertexOfShortestInStrip requires.
				points[delfi].setEntry(0, points[side].getEntry(0));
				ppoints[delfi].setEntry(0, ppoints[side].getEntry(0));
				ids[delfi].setEntry(0, ids[side].getEntry(0));
				for (int k=start; k<points[delfi].getSize(); k++) {
					points[delfi].setEntry(k-start+1, points[delfi].getEntry(k));
					ppoints[delfi].setEntry(k-start+1, ppoints[delfi].getEntry(k));
					ids[delfi].setEntry(k-start+1, ids[delfi].getEntry(k));
				}
				points[delfi].setSize(points[delfi].getSize()-start+1);
				ppoints[delfi].setSize(ppoints[delfi].getSize()-start+1);
				ids[delfi].setSize(ids[delfi].getSize()-start+1);
			}
		}
		while(!last);

		// The first segment of poly[2] is measured against the x-axis, which points to side 0's
		// first vertex; the angle is converted from degrees and negated, since side 1 lies below
		// the axis. Turning the direction to that vertex by this angle inside the start element
		// gives vdir, normalized when its length exceeds 1e-10.
		if (vdir!=null) {
			double angle = - PdVector.angle( new PdVector(1.,0.), poly[2].getVertex(1) )/180.*Math.PI;
			paraside_loc0.m_data[(loc0+2)%3] = 1.;
			paraside_loc0.m_data[loc0] = 0.;
			paraside_loc0.m_data[(loc0+1)%3] = 0.;

			ovdir.sub(paraside_loc0, bstart);
			PwBary.rotateInElement(geom, strip[0], ovdir, angle,
												  vdir, false);
			double tlen = PwBary.norm(geom, strip[0], vdir, false);
			if (tlen>1e-10)
				vdir.multScalar(1./tlen);
		}
		return poly;
	}

	/** 
	 * Compute the next vertex of the shortest path through two unfolded
	 * polygons sharing their first vertex.
	 * @return index of the next vertex, negated if it lies on the second polygon
	 */
	private static int nextVertexOfShortestInStrip(PdVector x0, PdVector y0,
												   PdVector x1, PdVector y1) {
		// Polar angles of all points are measured against the direction from the origin to the
		// first point of the first polygon, and len holds their distances from the origin.
		PdVector uc = new PdVector(2);
		uc.set(x0.getEntry(1) - x0.getEntry(0), y0.getEntry(1) - y0.getEntry(0));
		uc.normalize();
		PdVector[] x = new PdVector[2];
		PdVector[] y = new PdVector[2];
		x[0] = x0; x[1] = x1;
		y[0] = y0; y[1] = y1;

		int[] size = new int[2];
		size[0] = x0.getSize();
		size[1] = x1.getSize();
		PdVector[] ang = new PdVector[2];
		PdVector[] len = new PdVector[2];
		PdVector v = new PdVector(2);
		PdVector w = new PdVector(2);
		// compute the angle
		int i = 0;
		do {
			ang[i] = new PdVector(size[i]);
			len[i] = new PdVector(size[i]);
			for (int j = 1; j<size[i]; j++) {
				v.set(x[i].getEntry(j) - x[i].getEntry(0), y[i].getEntry(j) - y[i].getEntry(0));
				double l = v.length();
				len[i].setEntry(j, l);
				if (l == 0.0) {
					ang[i].setEntry(j, 0.0); continue;
				}
				// Clamping to [-1,1] keeps acos defined when rounding pushes the cosine slightly
				// out of range.
				double a = PdVector.dot(v, uc)/l;
				if      (a < -1.) a = -1.;
				else if (a > 1.) a = 1.;
				a = Math.acos(a);
				// A negative cross product puts the point on the clockwise side of uc, so its
				// angle is negative.
				if ((uc.getEntry(0)*v.getEntry(1) - uc.getEntry(1)*v.getEntry(0)) < 0.0) 
					a *= -1.0;
				if (j > 1) {
					boolean ccw = false, cw = false;
					v.set(x[i].getEntry(j-1)-x[i].getEntry(0),
						  y[i].getEntry(j-1)-y[i].getEntry(0));
					{
						// The sign of the step from point j-1 to j against the left normal of
						// point j-1 tells in which sense the polygon turns around the origin.
						double n0 = -v.getEntry(1); // normal of A:j
						double n1 =  v.getEntry(0);
						w.set(x[i].getEntry(j) - x[i].getEntry(j-1),
							  y[i].getEntry(j) - y[i].getEntry(j-1));
						double b = w.getEntry(0)*n0 + w.getEntry(1)*n1;
						if      (b < -1e-10) ccw = true;
						else if (b > 1e-10) cw = true;
					}
					// keep the angles continuous along the polygon
					double lastAng = ang[i].getEntry(j-1);
					if (ccw) {
						while (a > lastAng+1e-10)
							a -= 2.*Math.PI;
						while (a+2.*Math.PI < lastAng+1e-10)
							a += 2.*Math.PI;
					}else if (cw) {
						while (a < lastAng-1e-10)
							a += 2.*Math.PI;
						while (a-2.*Math.PI > lastAng-1e-10)
							a -= 2.*Math.PI;
					} else {
						while (Math.abs(a-2.*Math.PI-lastAng) < 
							   Math.abs(a-lastAng))
							a -= 2.*Math.PI;
						while (Math.abs(a+2.*Math.PI-lastAng) < 
							   Math.abs(a-lastAng))
							a += 2.*Math.PI;
					}
				}
				ang[i].setEntry(j, a);
			}
			i++;
		}
		while (i < 2);
		// Search for intersections
		int j = 1;
		boolean brk = false;
		i=0;
		int i2 = 1;
		int dir = 1;
		int lp=0;
		while (!brk) {
			// More than five switches between the polygons stop the search with an error message.
			if (lp > 5) {
				PsDebug.error("Caught in loop."); 
				break;
			}
			// Find i, follow the monotony of angles in dir
			do {
				if (j == size[i]-1) {
					brk = true;
				} else if ((dir*ang[i].getEntry(j)) > (dir*ang[i].getEntry(j+1)))
					j++;
				else
					brk = true;
			}
			while(!brk);
			double ang0 = ang[i].getEntry(j);
			int jn0, jn1;
			jn0 = -1;
			// Search for intersections in [i, j]-[i, j+1]
			{
				int j2 = j+1;
				boolean aux = false;
				while (j2 < size[i] && !aux) {
					if ((dir*ang[i].getEntry(j2)) < 
						(dir*ang0)) {
						aux = true;
					} else j2++;
				}
				if (aux) jn0 = j2;
			}
			// Search for intersections in [i, j]-[i2, jn1]
			jn1 = -1;
			{
				int j2 = 1;
				boolean aux = false;
				do {
					if ((dir*ang[i2].getEntry(j2)) > 
						(dir*ang0)) {
						aux = true;
					} else j2++;
				}
				while (j2 < size[i2] && !aux);
				if (aux) {
					jn1 = j2;
				}
			}
			brk = false;
			double dist0 = len[i].getEntry(j);
			double ang0Ori = ang[i].getEntry(j);
			double distn0 = 0.0;
			// Distance from the origin at which the ray at angle ang0 crosses the segment jn0-1 to
			// jn0, by linear interpolation of angle and length.
			if (jn0 > 0) {		// interpolate
				distn0 = 
					(ang[i].getEntry(j)-  ang[i].getEntry(jn0-1))/
					(ang[i].getEntry(jn0)-ang[i].getEntry(jn0-1))*
					(len[i].getEntry(jn0)-len[i].getEntry(jn0-1))+
					len[i].getEntry(jn0-1);
			}
			double distn1 = 0.0;
			if (jn1 > 0) {		// interpolate
				distn1 = 
					(ang[i].getEntry(j)-ang[i2].getEntry(jn1-1))/
					(ang[i2].getEntry(jn1)-ang[i2].getEntry(jn1-1))*
					(len[i2].getEntry(jn1)-len[i2].getEntry(jn1-1))+
					len[i2].getEntry(jn1-1);
			}
			// Nothing crosses the ray, or both crossings are at the polygon ends: point j is
			// visible and is returned, negated when the search is on the second polygon.
			if ( (jn0 < 0 && jn1 < 0) ||
				 (jn1 == size[i2]-1 &&
				  j   == size[i]-1)   ) {
				brk = true;
				j *= dir;
				continue;
			}
			else if (jn0 >= 0 &&
					 (jn1 < 0 || distn0 < distn1)){
				j = jn0;
				continue;
			} else {
				// The other polygon crosses before point j or already starts beyond its angle, so
				// the search continues on the other polygon in the opposite angular sense.
				if (jn1 >= 0 &&
					(dist0 > distn1 || dir*ang0Ori <
					 dir*ang[i2].getEntry(1))) { // continue on the other polygon
					i = (i+1)%2; i2 = (i2+1)%2;
					dir *= -1;
					j = 1;
					lp++;
					continue;
				}
			}
			j *= dir;
			brk = true;
		}
		return j;
	}

	/**
	 * Compute the shortest path between two points.
	 */
	public static PgPolygonOnElementSet getShortest(
		PgElementSet geom, 
		PdBary startArg, int startElemInd,
		PdBary endArg, int endElemInd)
	{
		// Shortest path along a triangle run found by getConnectingStrip.
		return getShortest(geom, startArg, startElemInd,
						   endArg, endElemInd, null, null);
	}

	/**
	 * Compute the shortest path between two points within a given triangle run.
	 */
	public static PgPolygonOnElementSet getShortest(PgElementSet geom, 
			PdBary startint, int startElemInd,
			PdBary endint, int endElemInd, PiVector trirun, PgPolygonOnElementSet poly)
	{
		// No scratch objects are given, so the full version allocates its own.
		return getShortest(geom, startint, startElemInd, endint, endElemInd, trirun, poly, 
				null, null, null, null, null, null, null, null);
	}

	/**
	 * Compute the shortest path between two points by unfolding a triangle run
	 * connecting their elements. The run is changed around inner vertices
	 * where the path would not be locally shortest.
	 */
	public static PgPolygonOnElementSet getShortest(PgElementSet geom, 
			PdBary startint, int startElemInd,
			PdBary endint, int endElemInd, PiVector trirun_, PgPolygonOnElementSet poly_,
			PgElementSet unfold_, PiVector shortest_, PiVector unfoldidsA_, PiVector unfoldidsB_,
			PdVector dir0_, PdVector dir1_, PdVector del_, PdBary baryTemp_){
		// Validates the surface, the points and the element indices; any failure gives null after
		// a warning.
		if (geom==null) {
			PsDebug.warning("Missing geometry."); return null;
		}
		if (geom.getDimOfElements() !=3) {
			PsDebug.warning("No valid geometry."); return null;
		}
		if (startint==null || endint==null) {
			PsDebug.warning("missing PdBary argument."); return null;
		}
		int numelem = geom.getNumElements();
		int numvert = geom.getNumVertices();
	
		if (endElemInd >= numelem || startElemInd >= numelem ||
			startElemInd < 0 || endElemInd < 0) {
			PsDebug.warning("No valid start and/or end element"+
							",start="+startElemInd+",end="+endElemInd+".");
			return null;
		}
	 
		// A given run is used and changed in place, so the caller sees the shortened or rerouted
		// run afterwards.
		PiVector trirun = trirun_;

		// If the given triangle run is empty or does not fit get a new run
		if( trirun == null || trirun.getSize() == 0 || 
			 trirun.m_data[0] != startElemInd ||
			 trirun.m_data[trirun.getSize()-1] != endElemInd) {
			int[] strip = getConnectingStrip(geom, startElemInd, endElemInd);

			if (strip == null || strip.length == 0) {
				PsDebug.error("Could not find a way at all.");
				return null; // not connected
			}
			trirun = new PiVector(strip);
		}
		PiVector[] elements = geom.getElements();
		PgPolygonOnElementSet poly = poly_;
		// Both points in one element: the path is the straight segment between them.
		if (trirun.getSize()==1) {				// both points in one simplex
			if (poly == null)
				poly = new PgPolygonOnElementSet(geom);
			poly.setNumVertices(2);
			poly.setVertexBary(0, startElemInd, startint);
			poly.setVertexBary(1, endElemInd, endint);
			return poly;
		}

		// Initialization
		boolean complete=false;		// exit if found
		int callcnt = 0; 
		// Upper bound on rerouting passes, five per vertex; after it one more pass is allowed
		// before the method gives up with null.
		int mcallcnt = 5*numvert;

		// Scratch objects of the caller are used when given, otherwise they are allocated here;
		// sizes are forced to 2 for planar vectors and 3 for barycentric ones.
		PgElementSet unfolded = unfold_;
		if (unfolded==null)
			unfolded = new PgElementSet(2);
		unfolded.setDimOfVertices(2);

		PiVector unfoldidsA = unfoldidsA_;
		if (unfoldidsA==null)
			unfoldidsA = new PiVector();

		PiVector unfoldidsB = unfoldidsB_;
		if (unfoldidsB==null)
			unfoldidsB = new PiVector();

		PdVector dir0 = dir0_;
		if (dir0==null)
			dir0 = new PdVector(2);
		dir0.setSize(2);

		PdVector dir1 = dir1_;
		if (dir1==null)
			dir1 = new PdVector(2);
		dir1.setSize(2);

		PdVector del = del_;
		if (del==null)
			del = new PdVector(2);
		del.setSize(2);

		PdBary baryTemp = baryTemp_;
		if (baryTemp==null)
			baryTemp = new PdBary(3);
		baryTemp.setSize(3);

		PiVector shortest = shortest_;
		int nel = -1;
		PdVector [] vertices = null;
		PiVector[] strips = null;
		PdVector ang = new PdVector();
		PgVertexStar poliv = new PgVertexStar();
		PiVector newrun = new PiVector();

		// Shortest path on unfolded triangle run; the run is changed at
		// inner vertices until the path is locally shortest.
		while (!complete) {
			// handle points lying on vertices
			endElemInd = 
				findLastElementInStrip(endint, endElemInd,
									   trirun, elements);
			startElemInd = 
				findFirstElementInStrip(startint, startElemInd,
										trirun, elements);

			// Note: if both are in one element --> cancel
			if (trirun.getSize()==1) {
				if (poly == null)
					poly = new PgPolygonOnElementSet(geom);
				poly.setNumVertices(2);
				poly.setVertexBary(0, startElemInd, startint);
				poly.setVertexBary(1, endElemInd, endint);
				return poly;
			}

			// watch out for deadlock
			if (++callcnt > mcallcnt) PsDebug.error("Caught in loop."); 
			if (callcnt > mcallcnt+1) return null;

			// unfold the triangle run
			if ((trirun = unfoldTriangleRun(geom, trirun, unfolded, unfoldidsA, 
											unfoldidsB)) == null)
				return null;

			// Initialize start and end (in unfolded in respective triangle)
			vertices = unfolded.getVertices();
			nel = unfolded.getNumElements();
			strips = unfolded.getElements();

			// The planar start point, interpolated in the first unfolded triangle, is written into
			// the vertex where both boundary lines begin; the end point likewise into the vertex
			// where they end, so the path search runs from start to end.
			startint.getVertex(vertices[unfoldidsA.m_data[0]],
				vertices[strips[0].m_data[0]],
				vertices[strips[0].m_data[1]],
				vertices[strips[0].m_data[2]]);

			endint.getVertex(vertices[unfoldidsA.m_data[unfoldidsA.getSize()-1]],
				vertices[strips[nel-1].m_data[0]],
				vertices[strips[nel-1].m_data[1]],
				vertices[strips[nel-1].m_data[2]]);

			// Entries of shortest are positions on the boundary lines: non-negative on the left
			// line, negated on the right, with entry 0 the start.
			shortest = getShortestInUnfoldedTriangleRun(unfolded,
				unfoldidsA, unfoldidsB, shortest);

			int nalgo = shortest.getSize()-2;
			complete = true;

			// Check every inner vertex of the path
			int startalg = 1;

			// Each inner path vertex is checked with its predecessor i and successor i+2; one
			// failed vertex changes the run and starts a new pass.
			for (int i=0; i<nalgo && complete; i++) {
				int prevvertexind;
				if (shortest.m_data[i]>=0)
					prevvertexind = unfoldidsA.m_data[shortest.m_data[i]];
				else
					prevvertexind = unfoldidsB.m_data[-shortest.m_data[i]];
				int refvert = shortest.m_data[startalg];
				boolean onList;
				if (refvert>=0)
					onList=true;
				else {
					onList=false;
					refvert=-refvert;	
				}

				// this is the vertex which we want to clarify
				int verttest;
				if (onList)
					verttest = unfoldidsA.m_data[refvert];
				else
					verttest = unfoldidsB.m_data[refvert];

				int vertnext;
				if (shortest.m_data[i+2]>=0)
					vertnext = unfoldidsA.m_data[shortest.m_data[i+2]];
				else
					vertnext = unfoldidsB.m_data[-shortest.m_data[i+2]];

				// The unfolded triangle at position refvert-1 contains the vertex; vb is its local
				// index there, which matches the local index in the geometry element because
				// unfolding keeps local order.
				int reftri = refvert-1;
				int refelem = trirun.m_data[reftri];
				int vb = -1;
				int v=0;
				do {
					if (strips[reftri].m_data[v] == verttest) {
						vb = v; break;
					}
				} while(++v<3);

				poliv.makeVertexStar(geom, elements[refelem].m_data[vb], refelem);
				// Only interior vertices with a closed star are checked; the path may pass
				// boundary vertices freely.
				if (poliv.isClosed()) {
					dir0.sub(vertices[prevvertexind], vertices[verttest]);
					dir1.sub(vertices[vertnext], vertices[verttest]);
					double newang = 
						(PdVector.angle(dir0, dir1)/180.*Math.PI);

					// newang is the angle between the incoming and outgoing segment on one side of
					// the path, taken in 0..2pi; which side depends on the line the vertex lies
					// on.
					if (onList) {
						double crs =
							(dir0.m_data[0] * dir1.m_data[1] - 
							 dir0.m_data[1] * dir1.m_data[0]);
						if (crs < 0)
							newang = 2.*Math.PI-newang;
					} else {
						double crs =
							(dir1.m_data[0] * dir0.m_data[1] - 
							 dir1.m_data[1]	* dir0.m_data[0]);
						if (crs < 0)
							newang = 2.*Math.PI-newang;
					}

					// angle sum at the vertex
					double totang = PwBary.getVertexAngles(poliv, geom, ang);
					double newpos = newang/totang*2.*Math.PI;
					double excess = totang - 2.*Math.PI;

					// last triangle of the run sharing this vertex
					int lasttri = reftri;
					if (onList) {
						while (lasttri < nel && 
							unfoldidsA.m_data[lasttri+1] == 
							unfoldidsA.m_data[reftri+1])
							lasttri++;
					} else {
						while (lasttri < nel &&
							unfoldidsB.m_data[lasttri+1] == 
							unfoldidsB.m_data[reftri+1])
							lasttri++;
					}
					int lastelem = trirun.m_data[lasttri];
					int starsize = poliv.getSize();
					double eps = 1.0000000000000001e-07;
					if (excess < -eps ||
						newpos < (totang-excess)/2. - eps ||
						newpos > (totang+excess)/2. + eps ||
						lasttri-reftri+1 > starsize)
					// path is not locally shortest at this vertex: reroute the run
					{
						complete = false;
						int apkt = 0;
						int[] stripelem = null;
						int vel;
						// Replaces the run triangles around the vertex by those on the other side
						// of the star, walked from the star's start up to lastelem. apkt counts
						// the elements strictly between, so vel = reftri+1 + apkt + nel-lasttri.
						// Example: nel 10, star 6, reftri 3, lasttri 6 gives apkt 2 and vel 10.
						if (lasttri-reftri+1 <= starsize) {
							// walk around the vertex star on the other side
							PiVector vlink = poliv.getElement();
							stripelem = new int[starsize];
							int ofs = 0;
							do {
								if (onList)
									ofs--;
								else
									ofs++;
								if (ofs<0) ofs += starsize;
								else if (ofs >= starsize) ofs -= starsize;
								stripelem[apkt] = vlink.m_data[ofs];
								apkt++;
							}
							while (vlink.m_data[ofs] != lastelem);
							apkt--;
							vel = nel - (starsize-apkt) + apkt + 2;
						} else
							vel = nel - starsize;
						newrun.setSize(vel);

						// copy parts before the vertex star
						System.arraycopy(trirun.m_data, 0, newrun.m_data, 0, reftri+1);
						if (lasttri-reftri+1 <= starsize) {
							// copy the other side of the star and the parts behind
							System.arraycopy(stripelem, 0, newrun.m_data, reftri+1, apkt);
							System.arraycopy(trirun.m_data, lasttri, newrun.m_data, reftri+apkt+1, nel-lasttri);
						} else {
							System.arraycopy(trirun.m_data, reftri+starsize+1, newrun.m_data, reftri+1,
									nel-reftri-1-starsize);
						}
						trirun.setSize(vel);
						trirun.copy(newrun);
					}
				}
				startalg++;
			}
		}
		// Build up resulting shortest polygon

		if (poly == null)
			poly = new PgPolygonOnElementSet(geom);
		else
			poly.setGeometry(geom);

		// Polygon points are the start, one point per crossed edge, each bending vertex and the
		// end.
		poly.setNumVertices(1+nel);
		poly.setVertexBary(0, startElemInd, startint);
		int polyvertid = 1; // counter on polygon vertices
		int polycurve = 1;	// counter on unfolded edges
		int nalgo = shortest.getSize();

		// This is the vertex from which the last segment starts
		int lastvertex = unfoldidsA.m_data[0];
		// Each pass goes from the last path point to the next path vertex and emits the crossings
		// with the unfolded edges in between.
		for (int i=1; i<nalgo; i++) {
			int nA;
			int nB = shortest.m_data[i];
			boolean onList;
			if (nB<0) {
				nB = -nB;
				onList = false;
			} else onList = true;

			int targetvertex;
			if (onList) targetvertex = unfoldidsA.m_data[nB];
			else		targetvertex = unfoldidsB.m_data[nB];
			dir1.sub(vertices[targetvertex], vertices[lastvertex]);
			dir1.normalize();

			// intersections with the crossed edges
			for (; polycurve < nB; polycurve++) {
				dir0.sub(vertices[unfoldidsA.m_data[polycurve]],
					vertices[unfoldidsB.m_data[polycurve]]);
				double len = dir0.length();
				if (len < 1e-10) {
					PsDebug.error("Geometry degenerated");
					return null;
				}
				dir0.multScalar(1./len);
				double t = PuVectorGeom.intersectionOfLineAndLine(
					del, vertices[unfoldidsB.m_data[polycurve]],
					dir0, vertices[lastvertex], dir1)/len;	// relative on edge

				nA = -1;
				int ofsA;
				if (unfoldidsA.m_data[polycurve] != unfoldidsA.m_data[polycurve+1])
					ofsA = unfoldidsA.m_data[polycurve+1];
				else
					ofsA = unfoldidsB.m_data[polycurve+1];

				int tmpid=0;
				do {
					if (strips[polycurve].m_data[tmpid] == ofsA) {
						nA = tmpid;
						break;
					}
				}
				while (++tmpid<3);

				baryTemp.m_data[ nA    ] = 0.;
				baryTemp.m_data[(nA+1)%3] = t;
				baryTemp.m_data[(nA+2)%3] = 1.-t;
				poly.setVertexBary(polyvertid, trirun.m_data[polycurve], baryTemp);
				polyvertid++;
			}

			// The path vertex is recorded in the last triangle of the run that still contains it
			// on its line, and edge scanning continues after it.
			if (onList) {
				while (nB < nel && unfoldidsA.m_data[nB] ==
					unfoldidsA.m_data[nB+1])
					nB++;
			} else {
				while (nB < nel && unfoldidsB.m_data[nB] ==
					unfoldidsB.m_data[nB+1]) 
					nB++;
			}

			if (nB>=nel) nB = nel-1;
			polycurve = nB+1;
			nA=-1;
			int ofsA=0;
			do { if (strips[nB].m_data[ofsA]==targetvertex) {nA = ofsA;break;} }
			while (++ofsA<3); 

			baryTemp.copy(PdBary.TRIANGLE_VERTEX[nA]);
			poly.setVertexBary(polyvertid, trirun.m_data[nB], baryTemp);
			polyvertid ++;
			lastvertex = targetvertex;
		}
		// The last point is replaced by the exact end point in the end element.
		poly.setVertexBary(polyvertid-1, endElemInd, endint);
		poly.setNumVertices(polyvertid);
		return poly;
	}

	/**
	 * Unfold a triangle run into the plane. Elements occurring twice in a row are removed.
	 * @param geom the given geometry
	 * @param run a sequence of neighbouring elements, shortened on return
	 * @param unfold the resulting 2D triangles
	 * @param leftshortest vertex indices of the left boundary line of the unfolded run
	 * @param rightshortest vertex indices of the right boundary line of the unfolded run
	 * @return the run, or null on error
	 */
	public static PiVector unfoldTriangleRun(PgElementSet geom, PiVector run, PgElementSet unfold,
			PiVector leftshortest, PiVector rightshortest){
		// Builds the planar copy of the run: triangle k of the result corresponds to element
		// run[k] with the same local vertex order. Two lines of vertex indices give the left and
		// right sides of every shared edge.
		PiVector[] elements = geom.getElements();
		PdVector[] vertices = geom.getVertices();
		PiVector[] neighbours = geom.getNeighbours();

		int nB = run.getSize();					// entries in run
		int runbound = nB+2;
		int numvert = geom.getDimOfVertices(); 
		if (leftshortest==null)
			leftshortest = new PiVector();
		if (rightshortest==null)
			rightshortest = new PiVector();

		// Entry k of both lines gives the ends of edge k; entry 0 is the apex of the first
		// triangle and the last entry the new vertex of the last one.
		leftshortest.setSize(nB+1);
		rightshortest.setSize(nB+1);
		
		int shortcnt = 0; 	// going through leftshortest and rightshortest

		if (unfold==null)
			unfold = new PgElementSet(2);

		unfold.setDimOfVertices(2);

		// Fewer than two elements cannot be unfolded; getShortest then returns null.
		if (nB<2) {
			PsDebug.warning("run has length < 2 doing nothing");
			return null;
		}

		unfold.setNumElements(nB);
		unfold.setNumVertices(runbound);
		unfold.setDimOfElements(3);

		PdVector[] verttmp = unfold.getVertices();
		PiVector[] itttl = unfold.getElements();
		PdVector newpt = new PdVector(2);
		PdVector dir0 = new PdVector(numvert);
		PdVector dir1 = new PdVector(numvert);

		// first element: vertex 0 at the origin, vertex 1 on the x-axis
		int startElem = run.m_data[0];

		// The first element's vertex 0 goes to the origin and vertex 1 on the positive x-axis.
		// Vertex 2 gets as x its projection on that edge and as y its positive distance from it.
		// Example: (0,0,0), (2,0,0), (1,1,1) give (0,0), (2,0), (1, 1.414).
		newpt.setConstant(0.);
		unfold.setVertex(0,newpt);
		dir0.sub(vertices[elements[startElem].m_data[1]],vertices[elements[startElem].m_data[0]]);
		newpt.m_data[0] = dir0.length();
		unfold.setVertex(1,newpt);
		dir1.sub(vertices[elements[startElem].m_data[2]],vertices[elements[startElem].m_data[0]]);
		dir0.normalize();
		newpt.m_data[0] = PdVector.dot(dir0,dir1);
		dir0.multScalar(-newpt.m_data[0]);
		dir0.add(dir1);
		newpt.m_data[1] = dir0.length();
		unfold.setVertex(2,newpt);
		unfold.setElement(0,0,1,2);

		int ach = 1;		// index of actual element in unfolded run
		int j   = 3;		// index in vertices
		int refa = -1; 	// previous element
		int refb = -1;	// last unfolded vertex (real)
		int ref  = -1;	// local index of the new vertex in element

		for (int n=1; n<nB; n++) {
			int reftmp = refa;
			refa = startElem;
			startElem = run.m_data[n];
			// An element equal to the one two steps back means the run went back and forth; the
			// else branch removes the middle triangle instead of unfolding.
			if (startElem != reftmp) {
				// The run is compacted in place while it is read.
				run.m_data[ach] = run.m_data[n];

				// determine connecting edge
				int ref2 = -1;
				int sz2 = neighbours[refa].getSize();
				for (int tmp2=0; tmp2<sz2; tmp2++) {
					if (neighbours[refa].m_data[tmp2] == startElem) {
						ref2 = tmp2;
						// ref is the local index of the new element's vertex across the shared
						// edge, and that vertex is the only one that must be placed.
						ref = geom.getOppVertexLocInd(refa, ref2);
					}
				}

				if (ref2<0) {
					PsDebug.error("triangle run not connected");
					return null;
				}

				// Add new vertex of unfolded triangle
				unfoldOntoElement( verttmp[j], verttmp[itttl[ach-1].m_data[(ref2+1)%3]],
								   verttmp[itttl[ach-1].m_data[(ref2+2)%3]],
								   verttmp[itttl[ach-1].m_data[ref2]],
								   vertices[elements[startElem].m_data[(ref+1)%3]],
								   vertices[elements[startElem].m_data[(ref+2)%3]],
								   vertices[elements[startElem].m_data[ref]],
													  null,
								   vertices[elements[startElem].m_data[ref]],
								   newpt, null, dir0, dir1);

				// The shared edge keeps its planar vertices but appears in reversed order in the
				// new triangle, as in the geometry element.
				itttl[ach].m_data[ref]   = j;
				itttl[ach].m_data[(ref+1)%3] = itttl[ach-1].m_data[(ref2+2)%3];
				itttl[ach].m_data[(ref+2)%3] = itttl[ach-1].m_data[(ref2+1)%3];

                // The new vertex extends the left or the right line, depending on which end of the
                // shared edge was the previous new vertex; the other line repeats its last entry.
                if (refb!=-1) {
                    if (refb == elements[startElem].m_data[(ref+1)%3]) {
                        leftshortest.m_data[shortcnt]
                            =j-1;
                        rightshortest.m_data[shortcnt]
                            =rightshortest.m_data[shortcnt-1];
                        shortcnt++;
                    } else {
                        leftshortest.m_data[shortcnt]
                            =leftshortest.m_data[shortcnt-1];
                        rightshortest.m_data[shortcnt]
                            =j-1;
                        shortcnt++;
                    }
                } else { // first edge
                    leftshortest.m_data[0] =  itttl[ach-1].m_data[ref2];
                    rightshortest.m_data[0]=leftshortest.m_data[0];
                    leftshortest.m_data[1]  = itttl[ach-1].m_data[(ref2+2)%3];
                    rightshortest.m_data[1] = itttl[ach-1].m_data[(ref2+1)%3];
                    shortcnt = 2;
                }
				refb = elements[startElem].m_data[ref];
				// next triangle
				ach++;
				j++;
			}
			/* The run returns to the element before the previous one:
			 * remove the previous triangle. */
			else {
				// Removing the middle triangle steps the counters back and recovers the geometry
				// vertex last added from the line entry that changed at the dropped edge.
				ach--;
				j--;
				startElem = reftmp;
				refa = (ach-2)>=0 ? run.m_data[ach-2] : -1;
				shortcnt--;
				if (ach >= 2) {
					int vert;
					if (leftshortest.m_data[shortcnt]==
						leftshortest.m_data[shortcnt-1])
						vert = rightshortest.m_data[shortcnt];
					else vert = leftshortest.m_data[shortcnt];
					int loc = 0;
					do {
						if (itttl[ach-1].m_data[loc]==vert){
							vert = loc;
							break;
						}
					} while (++loc<3);
					refb = elements[startElem].m_data[vert];
				} else refb = -1;
			}
		}

		// Both lines end in the last new vertex, which getShortest later uses as the end point.
		leftshortest.m_data[shortcnt]  = j-1; 
		rightshortest.m_data[shortcnt] = j-1;
		leftshortest.setSize(shortcnt+1);
		rightshortest.setSize(shortcnt+1);
		run.setSize(ach);
		unfold.setNumElements(ach);
		unfold.setNumVertices(j);
		return run; 
	}

	/**
	 * If the end point lies on a vertex, remove trailing elements of the run
	 * which share this vertex and move the end point to the new last element.
	 */
	private static int findLastElementInStrip(PdBary endint,
		int endElemInd, PiVector trirun,
		PiVector[] elements){
		// When the end point is a vertex, the elements at the tail of the run that share it are
		// dropped, so the run ends in the earliest of them. Example: run [a,b,c,d] with the vertex
		// in c and d but not b becomes [a,b,c], and the end point becomes that vertex in c.
		int n = trirun.getSize();
		if (n > 1) {
			int idl = PwBary.liesOnVertex(endint);
			if (idl != -1) {
				int loc = idl;
				int vert = elements[endElemInd].m_data[idl];
				int prevloc = -1;
				while (loc != -1 && n > 1) {
					n--;
					prevloc = loc;
					loc = -1;
					int ctmp = 0;
					do {
						if (elements[trirun.m_data[n-1]].m_data[ctmp] == vert) {
							loc = ctmp;
							break;
						}
					} while(++ctmp < 3);
				}
				// The loop went one element too far, so that element is put back and the vertex
				// index found before it is used.
				if (loc == -1) {
					n++;
					endint.copy(PdBary.TRIANGLE_VERTEX[prevloc]);
				} else
					endint.copy(PdBary.TRIANGLE_VERTEX[loc]);

				// take new endpoint
				endElemInd = trirun.m_data[n-1];
				trirun.setSize(n);
			}
		}
		return endElemInd;
	}

	/**
	 * If the start point lies on a vertex, remove leading elements of the run
	 * which share this vertex and move the start point to the new first element.
	 */
	private static int findFirstElementInStrip(PdBary 	startint,
		int startElemInd,
		PiVector trirun,
		PiVector[] elements) {
		// Mirror of findLastElementInStrip for the front of the run; missing arguments give -1.
		if (startint==null || trirun==null) {
			PsDebug.warning("missing argument.");
			return -1;
		}
		int n = trirun.getSize();
		if (n > 1) {
			int idf = PwBary.liesOnVertex(startint);
			if (idf != -1) {
				int loc = idf;
				int vert = elements[startElemInd].m_data[idf];
				int prevloc = -1;
				int rstart = 0;
				while (loc != -1 && rstart < n-1) {
					rstart++;
					prevloc = loc;
					loc = -1;
					int ctmp = 0;
					do {
						if (elements[trirun.m_data[rstart]].m_data[ctmp] == vert) {
							loc = ctmp;
							break;
						}
					} while(++ctmp < 3);
				}
				if (loc == -1) {
					rstart--;
					startint.copy(PdBary.TRIANGLE_VERTEX[prevloc]);
				} else
					startint.copy(PdBary.TRIANGLE_VERTEX[loc]);

				// take new startpoint
				startElemInd = trirun.m_data[rstart];

				// Shifts the remaining run to the front.
				for (int i=rstart; i<n; i++)
					trirun.m_data[i-rstart] = trirun.m_data[i];
				trirun.setSize(n - rstart);
				return startElemInd;
			}
		}
		return startElemInd;
	}

	/**
	 * Compute the vertices of the shortest path through an unfolded triangle run.
	 * Non-negative entries of the result index the left line, negative entries the right line.
	 */
	public static PiVector getShortestInUnfoldedTriangleRun(
			PgElementSet unfolded, 
			PiVector leftshortest, PiVector rightshortest,
			PiVector refshortest)
	{
		// Funnel-like search over the two boundary lines: each line keeps a stack of positions
		// that may still become path vertices, with position 1 at the start.
		PdVector[] vertex = unfolded.getVertices();
		if (refshortest==null)
			refshortest = new PiVector();
		int leftsize = leftshortest.getSize();
 		refshortest.setSize(leftsize);
 
		int shortcnt = 1;
		refshortest.m_data[0]=0;

		PiVector[] shortest = new PiVector[2]; 
		shortest[0] = leftshortest;
		shortest[1] = rightshortest;

		// stacks of candidate vertices on both lines
		PiVector[] stack = new PiVector[2];
		int[] stptr = new int[2];
		int j=0;
		do {
			stack[j] = new PiVector(leftsize);
			stptr[j] = 1;
			stack[j].m_data[0] = 1;
		} while(++j<2);

		PdVector vec = new PdVector(2), nor = new PdVector(2);
		// The right line's last entry is set to its predecessor during the search, so the end
		// point is met only on the left line; it is restored at the end.
		rightshortest.m_data[leftsize-1] = rightshortest.m_data[leftsize-2];
		for (int i=2; i<leftsize; i++) {
			int onlist;
			// Position i extends the line whose entry changed there.
			if (leftshortest.m_data[i]!=leftshortest.m_data[i-1]) {
				onlist = 0;
			} else {
				onlist = 1;
			}

			int set = onlist;
			int attempt = -1;
			// Tests the stack of the same line first and then the other one. A stack vertex is
			// accepted when no deeper stack vertex, and not the last path vertex, lies on the
			// wrong side of the line from it to the new vertex.
			for (int k=0; k<2 && attempt<0; k++) {
				int stkl=stptr[set]-1;
				while (stkl >= 0 && attempt<0) {
					vec.sub(vertex[shortest[set].m_data[stack[set].m_data[stkl]]],
							vertex[shortest[onlist].m_data[i]]);

					// rotate 90 degree to normal
					double d = vec.m_data[0];
					if (set == 0){
						vec.m_data[0] = -vec.m_data[1];
						vec.m_data[1] =  d;
					}else {
						vec.m_data[0] =  vec.m_data[1];
						vec.m_data[1] = -d;
					}
					attempt = stkl;
					// check that the remaining stack vertices lie on the same side
					for (int relr=stkl-1; relr>=0; relr--) {
						nor.sub(vertex[shortest[set].m_data[stack[set].m_data[relr]]],
							vertex[shortest[onlist].m_data[i]]);
						if (PdVector.dot(vec,nor) > 0.0 ) {
							attempt = -1;
							break;
						}
					}
					if (attempt >= 0) {
						// check the last vertex of the path
						int sign, side;
						if (refshortest.m_data[shortcnt-1] < 0) {
							sign = -1;
							side = 1;
						} else {
							sign = 1;
							side = 0;
						}
						nor.sub(vertex[shortest[side].m_data[sign*refshortest.m_data[shortcnt-1]]],
							vertex[shortest[onlist].m_data[i]]);
						if (PdVector.dot(vec,nor) > 0.0 )
							attempt = -1;
					}
					if (attempt<0) stkl--;
				}

				if (attempt >= 0) {
					// Accepted on the other line: the stack entries up to it become path vertices,
					// signed by their line, and the new vertex starts a new stack on its own line.
					if (set != onlist) {
						int coeff = (set == 0 ? 1 : -1);
						stptr[onlist] = 1;
						stack[onlist].m_data[0] = i;
						for (int m=0; m<=stkl; m++) {
							refshortest.m_data[shortcnt] = coeff*stack[set].m_data[m];
							shortcnt++;
						}
						for (int m=stkl+1; m<stptr[set]; m++)
							stack[set].m_data[m-stkl-1] = stack[set].m_data[m];
						stptr[set] = stptr[set]-stkl-1;
					} else {
						stack[onlist].m_data[stkl+1] = i;
						stptr[onlist] = stkl+2;
					}
				}
				set = (set+1)%2;
			}
			// With no visible stack vertex, the new vertex alone starts its line's stack.
			if (attempt < 0) {
				stptr[onlist] = 1;
				stack[onlist].m_data[0] = i;
			}
		}

		// What remains on the left stack leads to the end point, which is the last left entry.
		for (j=0; j<stptr[0]; j++) {
			refshortest.m_data[shortcnt] = stack[0].m_data[j];
			shortcnt++;
		}
		refshortest.setSize(shortcnt);
		rightshortest.m_data[leftsize-1] = leftshortest.m_data[leftsize-1];

		return refshortest; 
	}

	/**
	 * Compute the planar position of the vertex dta of the 3D triangle [a,b,c]
	 * when unfolded across the edge [u,v] of the planar triangle [u,v,w].
	 * @return distance of the result to d if given, else height of dta over edge [a,b]
	 */
	static protected double unfoldOntoElement( PdVector midz, 
											 PdVector u,
											 PdVector v,
											 PdVector w,
											 PdVector a,
											 PdVector b,
											 PdVector c,
											 PdVector d,
											 PdVector dta,
											 PdVector ytemp,
											 PdVector xtemp,
											 PdVector vtemp,
											 PdVector btemp){
		// Matches a with v and b with u, places dta at the same distance from v along the edge as
		// its projection from a, and at the same height, on the side of edge [u,v] away from w.
		// Example: a (0,0,0), b (2,0,0), dta (0.5,1,0), v (0,0), u (2,0), w (1,-1) give (0.5,1).
		int dimlocal = u.getSize();
		int dimworld = a.getSize();
		
		// Missing scratch vectors are allocated here.
		if (ytemp==null)
			ytemp = new PdVector(dimlocal);
		if (xtemp==null)
			xtemp = new PdVector(dimlocal);
		if (vtemp==null)
			vtemp = new PdVector(dimworld);
		if (btemp==null)
			btemp = new PdVector(dimworld);

		midz.setSize(dimlocal);

		// project dta onto edge [a,b]
		vtemp.sub(b,a);
		vtemp.normalize();
		btemp.sub(dta,a);
		double d_1 = PdVector.dot(vtemp, btemp);
		vtemp.multScalar(d_1);
		vtemp.add(a);
		double height = PdVector.dist(dta,vtemp);

		// normal of edge [u,v] pointing away from w
		ytemp.sub(u,v);
		ytemp.normalize();
		xtemp.copy(ytemp);
		midz.sub(v,w);
		ytemp.multScalar(PdVector.dot(ytemp, midz));
		midz.sub(ytemp);
		midz.normalize();
		midz.multScalar(height);
		xtemp.multScalar(d_1);
		xtemp.add(v);
		midz.add(xtemp);

		if (d!=null)
			return PdVector.dist(midz, d);
		return height;
	}

	/**
	 * Remove loops from a sequence of indices.
	 * @param run the sequence, changed in place
	 * @param size number of valid entries in run
	 * @param pos temporary array, at least as long as the largest index plus one
	 * @return the new number of entries
	 */
	public static int removeLoops(int[] run, int size, int[] pos) {
		// pos holds the first position of each value seen so far. A repeat at i removes
		// run[first..i-1], and the scan resumes after first. Example: [1,2,3,2,4] becomes [1,2,4]
		// with 3 returned.
		int newSize = size;
		for (int i=0; i<pos.length; i++)
			pos[i] = -1;
		for (int i=0; i<newSize; i++) {
			if (pos[run[i]] != -1) {
				int first = pos[run[i]];
				for (int k=first+1; k<i; k++)
					pos[run[k]] = -1;
				System.arraycopy(run, i, run, first, newSize-i);
				newSize -= i-first;
				i = first;
			} else
				pos[run[i]] = i;
		}
		return newSize;
	}

	/** Check whether consecutive entries of the run are neighbours. */
	public static boolean isConnected(PiVector[] neighbours, PiVector run) {
		// Runs with fewer than two entries count as connected.
		int size = run.getSize();
		for (int i=0; i<size-1; i++) {
			int numNeigh = neighbours[run.m_data[i]].getSize();
			int k;
			for (k=0; k<numNeigh && neighbours[run.m_data[i]].m_data[k] != run.m_data[i+1]; k++) {}
			if (k >= numNeigh)
				return false;
		}
		return true;
	}

	/**
	 * Compute the Euclidean edge path distance from the given start vertices to every vertex
	 * and store it in a scalar vertex field.
	 */
	public static PgVectorField getEuclideanDijkstraDistance(PgElementSet geom, PiVector startVertices,
			PgVectorField field) {
		// Dijkstra search over mesh edges weighted by their Euclidean length; every start vertex
		// gets key 0 and neighbours come from the link of the vertex star.
		int numVertices = geom.getNumVertices();
		PuPriorityQueue queue = new PuPriorityQueue(numVertices, Double.MAX_VALUE);
		for (int i=0; i<startVertices.m_data.length; i++)
			queue.decreaseKey(startVertices.m_data[i], 0.);
		int[] elemOfVert = PgVertexStar.getElementPerVertex(geom).m_data;
		PgVertexStar star = new PgVertexStar();
		PdVector[] vertices = geom.getVertices();
		double[] keys = queue.getKeys();
		PdVector diff = new PdVector(geom.getDimOfVertices());
		int vert;
		while ((vert = queue.extractMin()) >= 0) {
			star.makeVertexStar(geom, vert, elemOfVert[vert]);
			PiVector link = star.getLink();
			for (int i=0; i<link.m_data.length; i++) {
				diff.sub(vertices[vert], vertices[link.m_data[i]]);
				double len = diff.length();
				// A neighbour's key is lowered only when the path through vert is shorter.
				if (keys[link.m_data[i]] > keys[vert]+len)
					queue.enqueueOrDecrease(link.m_data[i], keys[vert]+len);
			}
		}
		// Without a given field a scalar vertex field is created and attached to the surface; a
		// given field is reset to one entry per vertex.
		if (field == null) {
			field = new PgVectorField(1, 0);
			field.setName("Distance Field");
			field.setGeometry(geom);
			geom.addVectorField(field);
		} else if (field.getType() != 0)
			field.setType(0);
		if (field.getDimOfVectors() != 1)
			field.setDimOfVectors(1);
		if (field.getNumVectors() != numVertices)
			field.setNumVectors(numVertices);
		PdVector[] vectors = field.getVectors();
		for (int i=0; i<numVertices; i++)
			vectors[i].m_data[0] = keys[i];
		return field;
	}

	/**
	 * Compute a triangle run from start to end element around a vertex path
	 * found by an A* search with Euclidean edge lengths.
	 */
	private static PiVector computeTriangleRunEuclideanDijkstra(PgElementSet geom, int startElem, PdBary startBary,
			int endElem, PdBary endBary, PiVector run, PiVector[] paths) {
		// A* search from the start point to the end point over mesh vertices, then collection of
		// the elements around the found vertex path into a triangle run.
		int dim = geom.getDimOfVertices();
		int numVertices = geom.getNumVertices();
		int numElements = geom.getNumElements();
		PdVector[] vertices = geom.getVertices();
		PiVector[] elements = geom.getElements();
		PiVector[] vertPaths;
		// A given path array of the right length is cleared and reused; otherwise a new one is
		// allocated.
		if (paths != null && paths.length == numVertices) {
			vertPaths = paths;
			for (int i=0; i<numVertices; i++) {
				if (vertPaths[i] == null)
					vertPaths[i] = new PiVector(0);
				else
					vertPaths[i].setSize(0);
			}
		} else
			vertPaths = PiVector.realloc(null, numVertices);
		PuPriorityQueue queue = new PuPriorityQueue(numVertices, Double.MAX_VALUE);
		double[] dist = new double[numVertices];
		System.arraycopy(queue.getKeys(), 0, dist, 0, numVertices);
		PdVector startPos = new PdVector(dim);
		startBary.getVertex(startPos, vertices[elements[startElem].m_data[0]], vertices[elements[startElem].m_data[1]],
				vertices[elements[startElem].m_data[2]]);
		PdVector endPos = new PdVector(dim);
		endBary.getVertex(endPos, vertices[elements[endElem].m_data[0]], vertices[elements[endElem].m_data[1]],
				vertices[elements[endElem].m_data[2]]);
		int k = 0;
		// The three vertices of the start element are seeded with their distance from the start
		// point, their key adds the straight distance to the end point, and each path starts with
		// the vertex itself.
		do {
			int vert = elements[startElem].m_data[k];
			dist[vert] = PdVector.dist(startPos, vertices[vert]);
			queue.decreaseKey(vert, PdVector.dist(startPos, vertices[vert]) + PdVector.dist(endPos, vertices[vert]));
			vertPaths[vert].addEntry(vert);
		} while (++k<3);
		int[] elemOfVert = new int[numVertices];
		for (int i=0; i<numElements; i++) {
			for (int j=0; j<elements[i].m_data.length; j++)
				elemOfVert[elements[i].m_data[j]] = i;
		}
		PgVertexStar star = new PgVertexStar();
		// Bits 0..2 are set when the corresponding end element vertex is extracted; the search
		// stops once all three are set, mask 7. Example: vertices 0 and 2 give 5, vertex 1 then
		// gives 7.
		int reached = 0;	// bit mask of extracted vertices of the end element
		int vert;
		while ((vert = queue.extractMin()) >= 0 && reached < 7) {
			star.makeVertexStar(geom, vert, elemOfVert[vert]);
			PiVector link = star.getLink();
			for (int i=0; i<link.m_data.length; i++) {
				int neigh = link.m_data[i];
				double len = PdVector.dist(vertices[vert], vertices[neigh]);
				// Keys include the straight distance to the end point as estimate, and the path of
				// the neighbour becomes a copy of vert's path plus the neighbour.
				if (dist[neigh] > dist[vert]+len) {
					dist[neigh] = dist[vert]+len;
					if (queue.isElement(neigh))
						queue.decreaseKey(neigh, dist[vert]+len+PdVector.dist(vertices[neigh], endPos));
					else
						queue.enqueue(neigh, dist[vert]+len+PdVector.dist(vertices[neigh], endPos));
					int size = vertPaths[vert].getSize()+1;
					vertPaths[neigh].setSize(size);
					vertPaths[neigh].copyArray(vertPaths[vert]);
					vertPaths[neigh].m_data[size-1] = neigh;
				}
			}
			int m = 0;
			do {
				if (vert == elements[endElem].m_data[m]) {
					reached |= 1 << m;
					break;
				}
			} while (++m<3);
		}
		// The end vertex is the one of the end element with the smallest path length plus straight
		// distance to the end point.
		int endVert = -1;
		double minDist = Double.MAX_VALUE;
		int m = 0;
		do {
			int v = elements[endElem].m_data[m];
			double d = PdVector.dist(endPos, vertices[v]) + dist[v];
			if (d < minDist) {
				endVert = v;
				minDist = d;
			}
		} while (++m<3);

		// collect the elements around the vertices of the path
		PiVector path = vertPaths[endVert];
		int size = path.getSize();
		int capacity = size*4;
		if (run == null)
			run = new PiVector(0);
		run.setSize(capacity);
		int num = 0;
		int elem = startElem;
		// Walks along the path; at each vertex the star elements from the current element up to
		// the one before the edge to the next path vertex join the run, and that element becomes
		// the current one.
		for (int i=0; i<size; i++) {
			int v = path.m_data[i];
			int next;
			if (i < size-1)
				next = path.m_data[i+1];
			else
				next = -1;
			star.makeVertexStar(geom, v, elem);
			PiVector starElems = star.getElement();
			PiVector link = star.getLink();
			int starSize = star.getSize();
			// Around a closed star the walk follows the star order; it stops early at the end
			// element, which is then added after the loop.
			if (star.isClosed()) {
				if (next == -1 || link.m_data[0] != next) {
					int n;
					for (n=0; n<starSize-1 && starElems.m_data[n] != endElem
							&& (next == -1 || link.m_data[n+1] != next); n++) {
						if (++num > capacity) {
							capacity += size*2;
							run.setSize(capacity);
						}
						run.m_data[num-1] = starElems.m_data[n];
					}
					if (next != -1)
						elem = starElems.m_data[n];
					if (starElems.m_data[n] == endElem)
						break;
				}
			} else {
				int indStart = starElems.getIndexOf(elem);
				if (indStart < 0) {
					PsDebug.error("geometry has non-manifold vertices");
					return null;
				}
				int n = indStart;
				if (next != -1) {
					int indNext = link.getIndexOf(next);
					if (indNext < 0) {
						PsDebug.error("geometry has non-manifold vertices");
						return null;
					}
					if (indNext > indStart+1) {
						for (n=indStart; n<indNext-1 && starElems.m_data[n] != endElem; n++) {
							if (++num > capacity) {
								capacity += size*2;
								run.setSize(capacity);
							}
							run.m_data[num-1] = starElems.m_data[n];
						}
					} else if (indNext < indStart) {
						for (n=indStart; n>indNext && starElems.m_data[n] != endElem; n--) {
							if (++num > capacity) {
								capacity += size*2;
								run.setSize(capacity);
							}
							run.m_data[num-1] = starElems.m_data[n];
						}
					}
					elem = starElems.m_data[n];
				} else {
					int indEnd = starElems.getIndexOf(endElem);
					if (indEnd > indStart) {
						for (n=indStart; n<indEnd; n++) {
							if (++num > capacity) {
								capacity += size*2;
								run.setSize(capacity);
							}
							run.m_data[num-1] = starElems.m_data[n];
						}
					} else if (indEnd < indStart) {
						for (n=indStart; n>indEnd; n--) {
							if (++num > capacity) {
								capacity += size*2;
								run.setSize(capacity);
							}
							run.m_data[num-1] = starElems.m_data[n];
						}
					}
				}
				if (starElems.m_data[n] == endElem)
					break;
			}
		}
		// The end element is always the last entry of the run.
		num++;
		run.setSize(num);
		run.m_data[num-1] = endElem;
		return run;
	}

	/**
	 * Compute for every element the triangle run of the shortest geodesic
	 * from the start point to the element center by a Dijkstra search on elements.
	 */
	private static PiVector[] computeTriangleRunGeodesicDistance(PgElementSet geom, int startElem, PdBary startBary,
			PiVector[] runs, int[] tmp) {
		// Dijkstra search over elements. The key of an element is the length of the shortest
		// geodesic from the start point to its center, computed by getShortest along the parent's
		// run plus the element.
		int dim = geom.getDimOfVertices();
		int numElements = geom.getNumElements();
		PiVector[] neighbours = geom.getNeighbours();
		if (tmp == null || tmp.length < numElements) {
			int[] tmpNew = new int[numElements];
		}
		// Given runs of the right length are cleared and reused; otherwise new ones are allocated.
		if (runs != null && runs.length == numElements) {
			for (int i=0; i<numElements; i++) {
				if (runs[i] == null)
					runs[i] = new PiVector(0);
				else
					runs[i].setSize(0);
			}
		} else
			runs = PiVector.realloc(null, numElements);
		PuPriorityQueue queue = new PuPriorityQueue(numElements, Double.MAX_VALUE);
		double[] keys = queue.getKeys();
		PiVector run = new PiVector(0);
		PgPolygonOnElementSet poly = null;
		PgPolygon polygon = new PgPolygon(dim);
		queue.decreaseKey(startElem, 0.);
		runs[startElem].addEntry(startElem);
		int elem;
		while ((elem = queue.extractMin()) >= 0) {
			int size = runs[elem].getSize();
			int numNeigh = neighbours[elem].getSize();
			for (int i=0; i<numNeigh; i++) {
				int neigh = neighbours[elem].m_data[i];
				if (neigh >= 0) {
					run.setSize(size+1);
					run.copy(runs[elem]);
					run.m_data[size] = neigh;
					// getShortest can shorten or reroute the tried run in place, so the stored run
					// is the adjusted one; a failed computation only skips this neighbour.
					poly = getShortest(geom, startBary, startElem, PdBary.TRIANGLE_CENTER, neigh, run, poly);
					if (poly == null) {
						PsDebug.warning("could not find geodesic");
					} else {
						poly.getPolygon(polygon);
						double len = polygon.getLength();
						if (len < keys[neigh]) {
							if (queue.isElement(neigh))
								queue.decreaseKey(neigh, len);
							else
								queue.enqueue(neigh, len);
							runs[neigh].setSize(run.getSize());
							runs[neigh].copy(run);
						}
					}
				}
			}
		}
		return runs;
	}

	// ------------------------------------------------------------------------
	// Geodesic-PnStraightestExp methods
	// ------------------------------------------------------------------------

	/** Workshop is expected to set this geometry */
	public void setGeometry(PgElementSet elemSet) {
		// A previous surface is released first so its listener and display flags are restored.
		if (m_geom!=null) 
			this.removeGeometry();
		super.setGeometry(elemSet);
		// Non-triangle elements are triangulated, and vertices closer than 1e-10 are identified
		// when the mesh has degenerate faces, since all algorithms here need triangles.
		if (elemSet.getDimOfElements()!=3) {
			PsDebug.warning("Geometry not triangulated. Triangulating.");
			PgElementSet.triangulate(elemSet);
		}
        if (PwCleanMesh.isDegenerated(elemSet)) {
			PsDebug.warning("Removing degenerated faces.");
			PuCleanMesh.identifyVertices(elemSet, 1e-10);
        }
		m_bPickEnabled = true;
		m_geom = elemSet;
		// hide elements, show edges
		m_isShowingElements = m_geom.isShowingElements();
		m_isShowingEdges = m_geom.isShowingEdges();
		m_geom.showElements(false);
		m_geom.showEdges(true);
		m_geom.addUpdateListener(this);

		// Length bounds follow the surface size. Example: diameter 2 gives maximum 10, steps 0.1
		// and 0.2, and initial length 0.2.
		double maxBound = m_geom.getDiameter() * 5;
		m_maxLen.setBounds(0, maxBound, 
				maxBound/100, maxBound/50);
		m_maxLen.setValue(maxBound/50);
		// Bounds are set before the values so that the start and end indices fit. Example: 300
		// elements give start 100 and end 200.
		setElemBounds();
		int nums = m_geom.getNumElements();
		m_startElem.setValue(nums/3);
		m_endElem.setValue(2*nums/3);
		m_exp = new PnStraightestGeodesic(m_geom, false);
		m_exp.setSavingMatrices(false);
		m_runsOutdated = true;
	}

	/** Remove geometry */
	public void removeGeometry(){
		// Releases the listener and display flags of the surface and drops all state tied to it,
		// including the evaluator and the result.
		super.removeGeometry();
		if (m_geom != null) {
			m_geom.removeUpdateListener(this);
			if (!m_geom.isShowingElements()) m_geom.showElements(m_isShowingElements);
			if (m_geom.isShowingEdges()) m_geom.showEdges(m_isShowingEdges);
			m_geom.update(m_geom);
		}
		m_polyOnEs = null;
		m_exp = null;
		m_geom = null;
		m_bPickEnabled = false;
	}

	/** Set parameter method */
	public void setMethod(int mth) {
		// Enables only the parameters the method uses and sets which point the next pick moves;
		// unknown values leave everything unchanged.
		switch(mth) {
		 // shortest geodesic
		 case SHORTEST:
			 m_method = SHORTEST;
			 m_maxLen.setEnabled(false);
			 m_angle.setEnabled(false);
			 m_endElem.setEnabled(true);
			 this.setPickLast();
			 if(m_poly !=null)
				 m_poly.setName(PsConfig.getMessage(45008)+"["+PsObject.getNumObjects()+"]");
			 break;
		 // straightest geodesic
		 case STRAIGHTEST:
			 m_method = STRAIGHTEST;
			 m_endElem.setEnabled(false);
			 m_maxLen.setEnabled(true);
			 m_angle.setEnabled(true);
			 if(m_poly !=null)
				 m_poly.setName(PsConfig.getMessage(45009)+"["+PsObject.getNumObjects()+"]");
			 this.setPickFirst();
			 break;
		 default:
			 return;
		}
	}

	/** Get parameter method */
	public int getMethod() { return m_method; }

	/** Set the mode for shortest geodesics. */
	public void setShortestMode(int mode) {
		// An out-of-range mode is only warned about and still stored; computeWay then treats it
		// like SHORTEST_DIJKSTRA.
		if (mode < 0 || mode > SHORTEST_MAX_MODE)
			PsDebug.warning("flag out of bounds = "+mode);
		m_shortestMode = mode;
	}

	/** Get the mode for shortest geodesics. */
	public int getShortestMode() { return m_shortestMode; }

	// Implement Workshop
	public void init(){
		// Default bounds for length and angle; the length is -1 until a geodesic exists.
		super.init();
		m_maxLen.setDefBounds(0., 200., 0.5, 5.0);
		m_maxLen.setDefValue(0.1);
		m_maxLen.init();
		m_angle.setDefBounds(-180., 180., 1., 10.);
		m_angle.setDefValue(0.0);
		m_angle.init();
		m_len = -1;
		setMethod(SHORTEST);
		update(this);
	}

	/** Keep the current polygon and continue with a new one */
	protected void fixpolygon() {
		// The previous polygon stays in the display, and a fresh one takes over the following
		// computations.
		m_poly = new PgPolygon(3);
		if (m_disp != null)
			m_disp.addGeometry(m_poly);
		init();
	}

	/**
	 * Keeps the current geodesic as a separate polygon before the base class finishes.
	 */
	public void ok() {
		this.fixpolygon();
		super.ok();
	}
	public void cancel()	 { m_geom.removeUpdateListener(this); super.cancel(); }

	/**
	 * Releases the surface, removes the polygon and the pick listener from the display, and
	 * redraws it.
	 */
	public void close() {
		removeGeometry();
		if (m_disp != null) {
			if (m_poly != null)
				m_disp.removeGeometry(m_poly);
			m_disp.removePickListener(this);
			m_disp.update(null);
		}
		super.close();
	}

	public void setDisplay(PvDisplayIf disp) {
		// The polygon and the pick listener move from the old display to the new one; a null
		// display only detaches them.
		if(m_disp != null) {
			m_disp.removePickListener(this);
			m_disp.removeGeometry(m_poly);
		}
		m_disp = disp;
		if (m_disp == null) return;
		m_disp.addPickListener(this);
		m_disp.addGeometry(m_poly);
	}
	public PvDisplayIf getDisplay() { return m_disp; }

	// ---------------------------------------------------------------------
	// Core implementations
	// ---------------------------------------------------------------------

	/** Set the start-element of the geodesic. */
	public void setStartElement(int nB) {
		// An unchanged start element keeps the cached runs; any other one invalidates them.
		if (nB == m_startElem.getValue())
			return;
		m_startElem.setValue(nB);
		m_runsOutdated = true;
	}

	/** Set the end-element of the geodesic. */
	public void setEndElement(int nB) {
		// The end element is not a root of the cached runs, so they stay valid.
		m_endElem.setValue(nB);
	}

	/**
	 * Set the start-barycenter of the geodesic. 
	 */
	public void setStartBary(PdBary barycenter) {
		// Copies into the existing start point; a null argument is ignored.
		if (barycenter == null)
			return;
		m_startbary.copy(barycenter);
		m_runsOutdated = true;
	}

	/**
	 * Set the end-barycenter of the geodesic. 
	 */
	public void setEndBary(PdBary barycenter) {
		// Copies into the existing end point; a null argument is ignored.
		if (barycenter == null)
			return;
		m_endbary.copy(barycenter);
	}

	/** Set the angle */
	public void setAngle(double angle) {
		m_angle.setValue(angle);
	}

	/** Get the angle */
	public double getAngle() {
		return m_angle.getValue();
	}

	/* Return the polyline of the current geodesic. */
	public PgPolygon getPolygon() {
		return m_poly;
	}

	/* Return the polyline of the current geodesic on the element set. */
	public PgPolygonOnElementSet getPolygonOnElementSet() {
		return m_polyOnEs;
	}

	/* Return the actual length of current geodesic segment. 
	 * @return -1 if not yet computed */
	public double getActualLength() {
		// -1 until a geodesic was computed, and after a failed computation.
		return m_len;
	}

	private void setElemBounds() {
		// Element bounds and the scratch array change only when the element count differs from the
		// last call.
		int nB = m_geom.getNumElements();
		if (tempints == null || nB != tempints.length) {
			tempints = new int[nB];
			m_startElem.setBounds(0, nB-1, 1, 2);
			m_endElem.setBounds(0, nB-1, 1, 2);
		}

		// One run slot per element for the element tree mode.
		if (m_runs == null || nB != m_runs.length)
			m_runs = PiVector.realloc(m_runs, nB);
	}

	/** Compute the geodesic from the current start and end point. */
	public void computeWay() {
		// Uses the current parameters and barycentric points.
		computeWay(m_startElem.getValue(), m_startbary, m_endElem.getValue(), m_endbary);
	}
	
	/**
	 * Compute the geodesic from the start point, either the shortest to the end point
	 * or the straightest in the given direction and length.
	 */
	protected boolean computeWay(int actNoll, PdBary noll, 
								 int	actKoll, PdBary koll) {
		// Do not pick if geom is not given
		if (m_geom==null)
			return false;
		// The result is cleared first, so a failed computation leaves it null and hides the
		// polygon.
		m_polyOnEs = null;
		if(m_method == SHORTEST) {
			// Reuse mode extends the previous run to the new start and end; an empty run is
			// cleared so getShortest finds a new one.
			if(m_shortestMode == SHORTEST_DIJKSTRA_REUSE){
				// use last solution
				if (!continueTriangleRun(m_geom, actNoll, actKoll, m_triangleRun, tempints))
					m_triangleRun.setSize(0);
				m_polyOnEs = getShortest(m_geom, noll, actNoll, koll, actKoll, m_triangleRun, 
										m_polyOnEs, unfolded, null, null, null, temp2d1, temp2d2, temp2d3, tempbary);
			}else if (m_shortestMode == SHORTEST_EUCL_DIJKSTRA){
				m_triangleRun = computeTriangleRunEuclideanDijkstra(m_geom, actNoll, noll, actKoll, koll, m_triangleRun, null);
				m_polyOnEs = getShortest(m_geom, noll, actNoll, koll, actKoll, m_triangleRun, 
										m_polyOnEs, unfolded, null, null, null, temp2d1, temp2d2, temp2d3, tempbary);
			} else if (m_shortestMode == SHORTEST_ELEMENT_TREE){
				// The runs from the start are rebuilt only after the start point or the surface
				// changed.
				if (m_runsOutdated){
					m_runs = computeTriangleRunGeodesicDistance(m_geom, actNoll, noll, m_runs, tempints);
					m_runsOutdated = false;
				}

				PiVector neighbours = m_geom.getNeighbour(actKoll);
				PiVector shortest;

				PgPolygonOnElementSet poly = null;
				shortest = new PiVector();
				double shortest_len = Double.MAX_VALUE;
				// Tries the cached run of every neighbour of the end element extended by the end
				// element, and last the end element's own run, keeping the shortest resulting
				// polygon. An empty cached run does not begin at the start element, so getShortest
				// replaces it with a breadth-first strip.
				for (int i = neighbours.getSize()-1; i>=-1; i--){
					int ntest;
					int szm1;
					if (i>=0){
						ntest = neighbours.m_data[i];
						if (ntest < 0) continue;
						// A neighbour's run gets one extra slot for the end element; the end
						// element's own run already ends with it.
						szm1 = m_runs[ntest].getSize()+1;
					} else {
						ntest = actKoll;
						szm1 = m_runs[ntest].getSize();
					}
					shortest.setSize(szm1);
					shortest.copy(m_runs[ntest]);
					shortest.m_data[szm1-1] = actKoll;
					poly = getShortest(m_geom, noll, actNoll, koll, actKoll, shortest, poly);
					if (poly == null){
						PsDebug.warning("could not find geodesic");
						continue;
					}
					// m_poly serves as scratch to measure the length here; it is overwritten with
					// the final result below.
					poly.getPolygon(m_poly);
					double len = m_poly.getLength();
					if (len < shortest_len){
						if (m_polyOnEs == null)
							m_polyOnEs = new PgPolygonOnElementSet(m_geom);
						m_polyOnEs.copy(poly);
						shortest_len = len;
					}
					m_triangleRun.setSize(shortest.getSize());
					m_triangleRun.copy(shortest);
				}
			} else {
				// Default mode: an empty run makes getShortest search a new breadth-first strip.
				m_triangleRun.setSize(0);
				m_polyOnEs = getShortest(m_geom, noll, actNoll, koll, actKoll, m_triangleRun, 
										m_polyOnEs, unfolded, null, null, null, temp2d1, temp2d2, temp2d3, tempbary);
			}
		} else { // STRAIGHTEST
			if (m_polyOnEs == null)
				m_polyOnEs = new PgPolygonOnElementSet(m_geom);
			// Straightest: the direction of local edge 2 of the start element is turned by the
			// angle, converted from degrees, and scaled to the chosen length before the evaluator
			// follows the surface.
			PdBaryDir dir = PdBaryDir.copyNew(PdBaryDir.TRIANGLE_EDGE[2]);
			PwBary.rotateInElement(m_geom,actNoll, dir, m_angle.getValue()/180.*Math.PI,
								   dir, false);
			dir.multScalar(m_maxLen.getValue()/ PwBary.norm(m_geom, actNoll, dir, false));
			noll.m_elementInd = actNoll;
			m_exp.eval(noll, dir, m_polyOnEs);
		}
		if(m_polyOnEs != null) {
			m_polyOnEs.getPolygon(m_poly);
			m_poly.setVisible(true);
			double len = m_poly.getLength();
			// In shortest mode the length parameter receives the result's length.
			if(m_method == SHORTEST) m_maxLen.setValue(len);
			m_len = len;

			if (m_method == SHORTEST && m_polyOnEs.getNumVertices() >= 2) {
 
				// Measures the first segment against the start element's edge from local vertex 0
				// to 1, in degrees. It is negative when that segment lies on the other side of the
				// edge than the element's third vertex, as the two cross products show.
				PdVector vertex = m_poly.getVertex(0);
				int j = vertex.getSize()-1;
				if (j> m_dir.m_data.length) j = m_dir.m_data.length-1;
				m_dir.copy(m_poly.getVertex(1));
				for (int i = j; i>=0; i--)
					m_dir.m_data[i] -= vertex.m_data[i];
				PiVector element = m_geom.getElement(actNoll);
				vertex = m_geom.getVertex(element.getEntry(0));
				j = vertex.getSize()-1;
				if (j> m_edge.m_data.length) j = m_edge.m_data.length-1;
				m_edge.copy(m_geom.getVertex(element.getEntry(1)));
				for (int i = j; i>= 0; i--)
					m_edge.m_data[i] -= vertex.m_data[i];
				len = PdVector.angle(m_dir, m_edge);

				PdVector third = PdVector.subNew(m_geom.getVertex(element.getEntry(2)),
						m_geom.getVertex(element.getEntry(0)));
				PdVector dirort = PdVector.crossNew(m_edge, third);
				third = PdVector.crossNew(m_edge, m_dir);

				if (PdVector.dot(dirort, third) < 0)
					len *= -1.;

				m_angle.setValue(len);
				// getShortest may have moved the start point to another element when it lies on a
				// vertex, so the start parameters follow the result.
				if( m_polyOnEs.getNumVertices() >= 1)
					if (m_startElem.getValue() !=
						m_polyOnEs.getVertexElemInd(0)) {
						m_startElem.setValue(m_polyOnEs.getVertexElemInd(0));
						m_startbary.copy(m_polyOnEs.getVertexBary(0));
					}
			}
			// The end parameters always follow the last polygon point; in straightest mode this is
			// where the geodesic stopped.
			if( m_polyOnEs.getNumVertices() >= 1){
				m_endElem.setValue(m_polyOnEs.getVertexElemInd(
													  m_polyOnEs.getNumVertices()-1));
				m_endbary.copy(m_polyOnEs.getVertexBary(
													 m_polyOnEs.getNumVertices()-1));
			}
			return true;
		} else { // hide
			m_poly.setVisible(false);
			m_len = -1;
			return false;
		}
	}
}
