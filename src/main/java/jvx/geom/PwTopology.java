/*
 * Cuts and rejoins polygon meshes by editing their element adjacency tables. Slot i of an
 * element's neighbour vector names the element across the edge from its local vertex i+1 to i+2,
 * and -1 marks an open edge. getStarNeighbourhood grows outward from a start element through a
 * queue and opens every edge it does not glue. getLoopPolygonSet turns the opened edges into
 * polylines, and removeTreeEnds and improveLoopPolygons prune and shorten them using
 * joinAlongPolygon, splitAlongPolygon and the path search findInnerPolygon. getElementStrips
 * chains these steps and finds paths in the dual mesh, while the makeBndPolygonLoop methods trace
 * open edges into boundary polygons.
 */
package jvx.geom;

import java.util.Vector;

import jv.geom.PgBndPolygon;
import jv.geom.PgElementSet;
import jv.geom.PgPolygonSet;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.project.PjWorkshop;

/**
 * The instance methods only drive the workshop dialog; the mesh operations are static methods that
 * take the geometry as an argument and work on its tables.
 */
public class PwTopology extends PjWorkshop {

	/**
	 * Writes -1 into the neighbour slot of each element whose edge joins two vertices that both
	 * carry tag 1, then passes the result to PwCleanMesh.splitNonManifoldVertices. For a triangle
	 * [a,b,c] with b and c tagged, slot 0 is cleared, because it covers local vertices 1 and 2.
	 * Each element is scanned on its own, so both sides of such an edge are opened. Always returns
	 * true.
	 */
	public static boolean splitAlongMarkedEdges(PgElementSet geom) {

		PiVector[] neighbours = geom.getNeighbours();
		PiVector[] elements = geom.getElements();
		PdVector[] vertices = geom.getVertices();
		int numElements = geom.getNumElements();

		for (int n = 0; n < numElements; n++) {
			int size = elements[n].getSize();
			for (int i = 0; i < size; i++) {
				int v0 = elements[n].m_data[(i + 1) % size];
				int v1 = elements[n].m_data[(i + 2) % size];
				if (vertices[v0].hasTag(1)
						&& vertices[v1].hasTag(1)) {
					neighbours[n].m_data[i] = -1;
				}
			}
		}

		PwCleanMesh.splitNonManifoldVertices(geom);

		return true;
	}

	/**
	 * Copies geom's current adjacency into neighbours for every edge of the open polyline polygon,
	 * so each edge again has an element on both sides. The first edge is found by scanning all
	 * elements. Each later edge from vertex i to i+1 is sought only in the star of polygon vertex
	 * i, built from the element found for the previous edge. Returns false when an edge cannot be
	 * found or geom has no element across it; edges handled before that stay copied.
	 */
	public static boolean joinAlongPolygon(PgElementSet geom, PiVector polygon,
			PiVector[] neighbours) {

		PiVector[] oldNeighbours = geom.getNeighbours();
		PiVector[] elements = geom.getElements();
		PgVertexStar vertex = new PgVertexStar();

		int neighElemInd;
		int currentEdgeInd = -1;
		int startElemInd = -1;
		int endElemInd = -1;
		int endVertexInd = -1;


		int numElements = geom.getNumElements();
		int n = 0;
	    outerloop:
	    for (; n < numElements; n++) {

			int size = elements[n].getSize();
			for (int i = 0; i < size; i++) {
				// The edge is matched in either orientation, since the two elements sharing an
				// edge list it in opposite order.
				if ((elements[n].m_data[i + 0] == polygon.m_data[0] &&
					 elements[n].m_data[(i + 1) % size] == polygon.m_data[1])
				|| (elements[n].m_data[i + 0] == polygon.m_data[1] &&
					elements[n].m_data[(i + 1) % size] == polygon.m_data[0])) {

					// The edge from local vertex i to i+1 sits in slot i-1. Adding size before the
					// modulo keeps the index non-negative, e.g. i=0 in a triangle gives slot 2.
					currentEdgeInd = (i + size - 1) % size;
					endElemInd = startElemInd = n;
					break outerloop;
				}
			}
		}

		// No element holds the first edge, and nothing has been changed yet.
		if (startElemInd == -1)
			return false;

		neighElemInd = oldNeighbours[startElemInd].m_data[currentEdgeInd];
		// geom records this edge as open, so there is no element to rejoin it with.
		if (neighElemInd == -1)
			return false;


		// Finds the slot of the same edge in the element on the other side, so both directions of
		// the adjacency can be restored.
		int size = elements[neighElemInd].getSize();
		for (int i = 0; i < size; i++) {
			if ((elements[neighElemInd].m_data[i + 0] == polygon.m_data[0] &&
				 elements[neighElemInd].m_data[(i + 1) % size] == polygon.m_data[1])
			||  (elements[neighElemInd].m_data[i + 0] == polygon.m_data[1] &&
				elements[neighElemInd].m_data[(i + 1) % size] == polygon.m_data[0])) {

				endVertexInd = (i + size - 1) % size;
				break;
			}
		}

		// Both halves of the pair are taken from geom's table, which completes the edge between
		// polygon vertices 0 and 1.
		neighbours[neighElemInd].m_data[endVertexInd] =
				oldNeighbours[neighElemInd].m_data[endVertexInd];
		neighbours[startElemInd].m_data[currentEdgeInd] =
				oldNeighbours[startElemInd].m_data[currentEdgeInd];


		// Each interior vertex 1..num-2 starts the next edge. The last vertex is only an edge end,
		// and a two-vertex polygon skips this loop.
		int num = polygon.getSize();
		for (int i = 1; i < num - 1; i++) {

			// walk around the current vertex starting at the last found element
			vertex.makeVertexStar(geom, polygon.m_data[i], endElemInd);
			// Reset so the search below can tell whether any element of the star holds the next
			// edge.
			endElemInd = -1;

			PiVector faces = vertex.getElement();
			int vsize = vertex.getSize();
			for (int j = 0; j < vsize; j++) {

				size = elements[faces.m_data[j]].getSize();
				for (int k = 0; k < size; k++) {
					if ((elements[faces.m_data[j]].m_data[k + 0] == polygon.m_data[i] &&
						 elements[faces.m_data[j]].m_data[(k + 1) % size] == polygon.m_data[i + 1])
					|| (elements[faces.m_data[j]].m_data[k + 0] == polygon.m_data[i + 1] &&
						elements[faces.m_data[j]].m_data[(k + 1) % size] == polygon.m_data[i])) {

						currentEdgeInd = (k + size - 1) % size;
						endElemInd = faces.m_data[j];
						break;
					}
				}

				if (endElemInd != -1)
					break;
			}

			// No element around this vertex has the next edge, so the walk cannot go on.
			if (endElemInd == -1)
				return false;

			neighElemInd = oldNeighbours[endElemInd].m_data[currentEdgeInd];
			if (neighElemInd == -1)
				return false;


			int neighVertexInd = -1;
			size = elements[neighElemInd].getSize();
			for (int j = 0; j < size; j++) {	

				if ((elements[neighElemInd].m_data[j + 0] == polygon.m_data[i] &&
					elements[neighElemInd].m_data[(j + 1) % size] == polygon.m_data[i + 1]) ||
					(elements[neighElemInd].m_data[j + 0] == polygon.m_data[i + 1] &&
					elements[neighElemInd].m_data[(j + 1) % size] == polygon.m_data[i])) {

					neighVertexInd = (j + size - 1) % size;
					break;
				}
			}

			neighbours[neighElemInd].m_data[neighVertexInd] =
					oldNeighbours[neighElemInd].m_data[neighVertexInd];
			neighbours[endElemInd].m_data[currentEdgeInd] =
					oldNeighbours[endElemInd].m_data[currentEdgeInd];
		}

		return true;
	}

	/**
	 * Tries to replace each cut polyline of polygopn by a shorter one with the same end vertices
	 * and leaves the mesh cut along the result. Each polyline is rejoined, and findInnerPolygon
	 * seeks a path between its ends that avoids open-boundary vertices. The path is cut only if it
	 * has fewer vertices and keeps one component; otherwise the original is cut again. neighbours
	 * is changed in place and set as geom's table. Returns total vertices saved, e.g. polylines of
	 * 9 and 6 vertices becoming 7 and 6 give 2.
	 */
	protected static int improveLoopPolygons(PgElementSet geom,
			PiVector[] neighbours, PgPolygonSet polygopn) {

		PiVector[] elements = geom.getElements();
		PiVector[] oldNeighbours = geom.getNeighbours();
		PiVector[] tmpNeighbours = PiVector.copyNew(oldNeighbours);

		int numElements = geom.getNumElements();
		int numPolygons = polygopn.getNumPolygons();

		int totalReduceVertices = 0;

		for (int p = 0; p < numPolygons; p++) {

			int n0 = -1;
			int n1 = -1;

			PiVector polygon = polygopn.getPolygon(p);
			int num = polygon.getSize();

			// A polyline of one edge is left as it is.
			if (num <= 2)
				continue;

			// find the elements at the first and at the last edge of the polygon
			int n = 0;
	        outerloop:
	        for (; n < numElements; n++) {
				int size = elements[n].getSize();
				for (int i = 0; i < size; i++) {
					if ((elements[n].m_data[i + 0] == polygon.m_data[0] &&
						 elements[n].m_data[(i + 1) % size] == polygon.m_data[1])
					|| (elements[n].m_data[i + 0] == polygon.m_data[1] &&
						elements[n].m_data[(i + 1) % size] == polygon.m_data[0])) {
						// The scan goes on after a match, so it stops only once both the first and
						// the last edge have been seen; n0 and n1 give the sides from which the
						// end stars are built.
						n0 = n;
					}

					if ((elements[n].m_data[i + 0] == polygon.m_data[num - 2] &&
						 elements[n].m_data[(i + 1) % size] == polygon.m_data[num - 1])
					|| (elements[n].m_data[i + 0] == polygon.m_data[num - 1] &&
						elements[n].m_data[(i + 1) % size] == polygon.m_data[num - 2])) {
						n1 = n;
					}
					if (n0 != -1 && n1 != -1)
						break outerloop;
				}
			}


			// The polyline is reopened and the table installed first, so the path search runs on
			// the surface around the ends as it is without this cut.
			joinAlongPolygon(geom, polygon, neighbours);
			geom.setNeighbours(neighbours);

			PiVector inside = findInnerPolygon(geom, polygon.m_data[0], n0,
					polygon.m_data[num - 1], n1);

			PiVector.copy(oldNeighbours, 0, tmpNeighbours, 0, numElements);

			int insideNum = num;
			if (inside != null)
				insideNum = inside.getSize();

			if (inside != null) {

				boolean ok = true;
				// Only a strict reduction is accepted, and a three-vertex path that returns to its
				// first vertex is rejected too.
				if (num <= insideNum)
					ok = false;
				if (inside.getSize() == 3) {
					if (inside.m_data[0] == inside.m_data[2])
						ok = false;
				}

				if (ok) {
					splitAlongPolygon(geom, inside, neighbours);
					geom.setNeighbours(neighbours);
					// A cut that splits the mesh into more than one component is not accepted.
					if (PwCleanMesh.getNumComponents(geom) != 1)
						ok = false;
					PiVector.copy(oldNeighbours, 0, tmpNeighbours, 0, numElements);
				}

				// Rejoins along the candidate path and cuts along the original polyline again, so
				// this polyline counts as no saving.
				if (!ok) {
					joinAlongPolygon(geom, inside, neighbours);
					splitAlongPolygon(geom, polygopn.getPolygon(p), neighbours);
					insideNum = num;
				} else {
					// The shorter path replaces the polyline in the set, so later steps use it.
					polygopn.setPolygon(p, inside);
				}

			} else {
				// No path between the ends exists, so the original cut is restored.
				splitAlongPolygon(geom, polygopn.getPolygon(p), neighbours);
			}

			totalReduceVertices += (num - insideNum);
		}

		return totalReduceVertices;
	}

	/**
	 * Removes from polygopn, and rejoins in neighbours, every cut polyline that has a free end,
	 * repeating until none is left, then merges the rest with PwCleanMesh.joinPolygons. An end is
	 * free when its vertex counts just one polyline end. For polylines B-A and B-C plus a loop
	 * from B to B, the counts are A=1, C=1 and B=4. B-A goes first and B drops to 3, then B-C goes
	 * and B drops to 2, and only the loop remains.
	 */
	protected static void removeTreeEnds(PgElementSet geom,
			PiVector[] neighbours, PgPolygonSet polygopn) {

		int numVertices = geom.getNumVertices();
		int numPolygons = polygopn.getNumPolygons();

		// number of polygon ends at each vertex
		PiVector num = new PiVector(numVertices);
		num.setConstant(0);
		for (int p = 0; p < numPolygons; p++) {

			PiVector polygon = polygopn.getPolygon(p);
			int size = polygon.getSize();
			// A closed polyline adds 2 at its single end vertex, so it is never free on its own.
			num.m_data[polygon.m_data[0]]++;
			num.m_data[polygon.m_data[size - 1]]++;
		}

		boolean delete = true;
		// Each pass removes at most one polyline and restarts from index 0, since a removal shifts
		// the later indices.
		while (delete == true) {
			int p = 0;
			delete = false;
			while (p < numPolygons) {
				
				PiVector polygon = polygopn.getPolygon(p);
				int size = polygon.getSize();

				if (num.m_data[polygon.m_data[0]] == 1 ||
				 num.m_data[polygon.m_data[size - 1]] == 1) {

					// Both ends are decremented, so the other end of a removed branch may become
					// free in the next pass.
					num.m_data[polygon.m_data[0]]--;
					num.m_data[polygon.m_data[size - 1]]--;
					// Restores the adjacency across the dangling polyline, so it is no longer cut.
					joinAlongPolygon(geom, polygon, neighbours);

					polygopn.removePolygon(p);
					delete = true;
					numPolygons--;
					break;
				}
				p++;
			}
		}

		PwCleanMesh.joinPolygons(polygopn);
	}

	/**
	 * The superclass resets first, then m_geom is copied back from m_geomSave, and update(this)
	 * passes the change on.
	 */
	public void reset() {
		
		super.reset();
		
		m_geom.copy(m_geomSave);
		
		update(this);
	}
		
	/**
	 * The title comes from a PsConfig message number. init runs here only when the object is
	 * exactly a PwTopology, not while a subclass is being constructed.
	 */
	public PwTopology() {
		super(PsConfig.getMessage(51070));

		if (getClass() == PwTopology.class)
			init();
	}

	/**
	 * Closes slits in geom's boundary: where one segment runs from a to b and the next runs
	 * straight back from b to a, the elements along that edge become neighbours again and both
	 * segments are dropped. The list is cyclic, and after a removal the index steps back so the
	 * new pair is tested; [x→a, a→b, b→a, a→y] leaves [x→a, a→y]. Pairing assumes both segments
	 * have p0's vertex count; two-vertex segments, as getBoundaryLoop makes, glue one edge each.
	 */
	protected static void removeBoundaryLoopEnds(PgElementSet geom) {

		PgBndPolygon polygon[] = geom.getBoundaries();
		PgBndPolygon p0, p1;

		int numBoundaries = geom.getNumBoundaries();
		int BoundarySegs = numBoundaries;

		Vector B = new Vector();
		for (int n = 0; n < numBoundaries; n++) {
			B.addElement(polygon[n]);
		}

		int n = 0;
		// A lone segment has no partner, so the loop ends when fewer than two remain.
		while (n < BoundarySegs && BoundarySegs > 1) {

			p0 = (PgBndPolygon) B.elementAt(n);
			p1 = (PgBndPolygon) B.elementAt((n + 1) % BoundarySegs);

			PiVector i0 = p0.getVertexInd();
			PiVector i1 = p1.getVertexInd();

			int num = p0.getNumVertices();
			// Slit test: p1's second vertex is p0's second-to-last, e.g. p0 = a→b followed by p1 =
			// b→a.
			if (i1.m_data[1] == i0.m_data[num - 2]) {

				PiVector j0 = p0.getElementInd();
				PiVector j1 = p1.getElementInd();

				// p1 walks p0's edges in reverse, so element m of p0 faces element num-m-2 of p1.
				for (int m = 0; m < num - 1; m++) {

					int neighIndex0 = -1;
					int neighIndex1 = -1;
					int k0 = j0.m_data[m];
					int k1 = j1.m_data[num - m - 2];

					PiVector neighbour0 = geom.getElement(k0);
					PiVector neighbour1 = geom.getElement(k1);

					int m0 = i0.m_data[m];
					int m1 = i0.m_data[m + 1];
					int size0 = neighbour0.getSize();
					int size1 = neighbour1.getSize();

					// Finds the slot whose edge is (m0,m1) in either order; slot q covers local
					// vertices q+1 and q+2.
					for (int q = 0; q < size0; q++) {
						if ((neighbour0.m_data[(q + 1) % size0] == m0 &&
							 neighbour0.m_data[(q + 2) % size0] == m1)
						|| (neighbour0.m_data[(q + 1) % size0] == m1 &&
							neighbour0.m_data[(q + 2) % size0] == m0)) {

							neighIndex0 = q;
							break;
						}
					}

					for (int q = 0; q < size1; q++) {
						if ((neighbour1.m_data[(q + 1) % size1] == m0 &&
							 neighbour1.m_data[(q + 2) % size1] == m1)
						|| (neighbour1.m_data[(q + 1) % size1] == m1 &&
							neighbour1.m_data[(q + 2) % size1] == m0)) {

							neighIndex1 = q;
							break;
						}
					}
					// Glues the edge by writing both directions of the adjacency straight into
					// geom.
					geom.getNeighbour(k0).m_data[neighIndex0] = k1;
					geom.getNeighbour(k1).m_data[neighIndex1] = k0;
				}

				// Removes p0, then p1. If p1 had wrapped to index 0, that entry is removed and n
				// moves down, because an earlier entry vanished; otherwise p1 has slid into index
				// n.
				B.removeElementAt(n);
				if (n + 1 == BoundarySegs) {
					B.removeElementAt(0);
					if (n > 0)
						n--;
				} else {
					B.removeElementAt(n);
				}
				// Steps back so the segment before the removed pair is tested against the one
				// after it.
				if (n > 0)
					n--;
				BoundarySegs -= 2;
			} else {
				n++;
			}
		}

		if (numBoundaries != BoundarySegs) {

			if (BoundarySegs == 0) {
				geom.removeBoundaries();
			} else {
				PgBndPolygon boundaryPolys[] = new PgBndPolygon[BoundarySegs];
				for (n = 0; n < BoundarySegs; n++) {
					boundaryPolys[n] = (PgBndPolygon) B.elementAt(n);
				}
				geom.setBoundary(boundaryPolys);
			}
		}
	}

	/**
	 * Collects every edge that is open in geom, or whose slot in newNeighbours differs from
	 * geom's, as a two-vertex polyline over geom's vertices. The polylines are then merged with
	 * PwCleanMesh.joinPolygons. A changed interior edge is taken only from the element where the
	 * recorded neighbour index exceeds n, so it is added once rather than from both sides.
	 */
	protected static PgPolygonSet getLoopPolygonSet(PgElementSet geom,
			PiVector[] newNeighbours) {

		PiVector[] neighbours = geom.getNeighbours();
		PiVector[] elements = geom.getElements();
		// The set takes geom's vertex count and vertices, so polygon entries are geom vertex
		// indices.
		PgPolygonSet set = new PgPolygonSet(geom.getDimOfVertices());
		set.setNumVertices(geom.getNumVertices());
		set.setVertices(geom.getVertices());

		Vector polygons = new Vector();
		int n = 0;
		int numElements = geom.getNumElements();
		for (n = 0; n < numElements; n++) {

			int size = neighbours[n].getSize();
			for (int i = 0; i < size; i++) {

				if (neighbours[n].m_data[i] == -1
						|| (neighbours[n].m_data[i] != newNeighbours[n].m_data[i]
						&& neighbours[n].m_data[i] > n)) {	

					// Slot i stands for the edge from local vertex i+1 to i+2.
					PiVector newPoly = new PiVector(elements[n].m_data[(i + 1) % size],
							elements[n].m_data[(i + 2) % size]);
					polygons.addElement(newPoly);
				}
			}
		}

		int numPolygons = polygons.size();
		set.setNumPolygons(numPolygons);

		for (n = 0; n < numPolygons; n++) {
			PiVector poly = (PiVector) polygons.elementAt(n);
			set.setPolygon(n, poly);
		}

		PwCleanMesh.joinPolygons(set);


		return set;
	}
	
	/**
	 * Traces the open edges of geom, from the first one found, as one closed walk and stores it as
	 * geom's boundary. Each edge becomes a two-vertex PgBndPolygon together with its element. Each
	 * step builds the star of the current vertex from the current element; the far end of that
	 * open star gives the next element and vertex. The walk stops when previous vertex, current
	 * vertex and element all match their start values, so a vertex the boundary touches several
	 * times is passed more than once. With no open edge, geom is unchanged.
	 */
	protected static void getBoundaryLoop(PgElementSet geom) {

		int elementNumber = -1;
		int currentVertex = -1;
		int previousVertex = -1;

		PiVector[] elements = geom.getElements();
		PiVector[] neighbours = geom.getNeighbours();

		// start at the first boundary edge
		int numElements = geom.getNumElements();
		outerloop:
		for(int n=0;n<numElements;n++) {
			int size=elements[n].getSize();
			for(int i=0;i<size;i++) {
				if (neighbours[n].m_data[i] == -1) {
					elementNumber=n;
					// The walk starts along this edge from local vertex i+1 to i+2.
					currentVertex=elements[n].m_data[(i + 2) % size];
					previousVertex=elements[n].m_data[(i + 1) % size];
					break outerloop;
				}
			}
		}
		
		int firstVertex = previousVertex;
		int secondVertex = currentVertex;
		int firstElement = elementNumber;

		if (firstVertex == -1)
			return;

		Vector poly = new Vector();


		PgVertexStar vertexStar0 = new PgVertexStar();

		int polygonCount = 0;
		PgBndPolygon polygon;
		PiVector vertexLocInd;
		PiVector elems;

		do {

			polygon = new PgBndPolygon(geom.getDimOfVertices());
			polygon.setGeometry(geom);
			polygon.setNumVertices(2);
			vertexLocInd = polygon.getVertexInd();
			elems = polygon.getElementInd();		

			vertexLocInd.m_data[0] = previousVertex;
			vertexLocInd.m_data[1] = currentVertex;
			elems.m_data[0] = elementNumber;

			poly.addElement(polygon);

			vertexStar0.makeVertexStar(geom, currentVertex, elementNumber);
			int starSize = vertexStar0.getSize();
			PiVector vertexLoc = vertexStar0.getLink();
			PiVector elemLoc = vertexStar0.getElement();

			// The open star lists its elements from one boundary edge to the other, and whichever
			// end is not the current element holds the next boundary edge.
			if (elemLoc.m_data[0] == elementNumber)
				elementNumber = elemLoc.m_data[starSize - 1];
			else
				elementNumber = elemLoc.m_data[0];

			// An open star with s elements has s+1 link vertices, so the far end of the link is at
			// index starSize.
			if (vertexLoc.m_data[0] == previousVertex) {
				previousVertex = currentVertex;
				currentVertex = vertexLoc.m_data[starSize];
			} else {
				previousVertex = currentVertex;
				currentVertex = vertexLoc.m_data[0];
			}

			polygonCount++;

		} while (previousVertex != firstVertex || currentVertex != secondVertex ||
				elementNumber != firstElement);


		PgBndPolygon[] polygons = new PgBndPolygon[polygonCount];
		for (int i = 0; i < polygonCount; i++) {
			polygons[i] = (PgBndPolygon) poly.elementAt(i);
			polygons[i].assignVertices();
		}

		geom.setBoundary(polygons);
	}

	/**
	 * Replaces set's neighbour table by the cut from getStarNeighbourhood rooted at element 0,
	 * traces the resulting open edges as one walk, and merges the walk's segments into boundary
	 * polylines. Order matters: getBoundaryLoop reads the new table, and joinBndLoopPolygons reads
	 * the two-vertex segments that getBoundaryLoop stores.
	 */
	public static void makeBndPolygonLoop(PgElementSet set) {
		set.setNeighbours(getStarNeighbourhood(set));
		getBoundaryLoop(set);
		joinBndLoopPolygons(set);
	}

	/**
	 * Opens every edge of the polyline polygon by writing -1 into both of its slots in neighbours.
	 * Edges and the elements across them are found in geom's current table with the same local
	 * star search as joinAlongPolygon. Returns false when an edge cannot be found or is already
	 * open in geom; edges handled before that stay opened.
	 */
	public static boolean splitAlongPolygon(PgElementSet geom, PiVector polygon,
			PiVector[] neighbours) {

		PiVector[] oldNeighbours = geom.getNeighbours();
		PiVector[] elements = geom.getElements();
		PgVertexStar vertex = new PgVertexStar();

		int neighElemInd;
		int currentEdgeInd = -1;
		int startElemInd = -1;
		int endElemInd = -1;


		int numElements = geom.getNumElements();
		int n = 0;
	    outerloop:
	    for (; n < numElements; n++) {

			int size = elements[n].getSize();
			for (int i = 0; i < size; i++) {
				if ((elements[n].m_data[i + 0] == polygon.m_data[0]
						&& elements[n].m_data[(i + 1) % size] == polygon.m_data[1])
						|| (elements[n].m_data[i + 0] == polygon.m_data[1]
								&& elements[n].m_data[(i + 1) % size] == polygon.m_data[0])) {

					currentEdgeInd = (i + size - 1) % size;
					endElemInd = startElemInd = n;
					break outerloop;
				}
			}
		}

		if (startElemInd == -1)
			return false;

		neighElemInd = oldNeighbours[startElemInd].m_data[currentEdgeInd];
		if (neighElemInd == -1)
			return false;

		int endVertexInd = -1;
		int size = elements[neighElemInd].getSize();
		for (int i = 0; i < size; i++) {
			if ((elements[neighElemInd].m_data[i + 0] == polygon.m_data[0] && elements[neighElemInd].m_data[(i + 1)
					% size] == polygon.m_data[1])
					|| (elements[neighElemInd].m_data[i + 0] == polygon.m_data[1] && elements[neighElemInd].m_data[(i + 1)
							% size] == polygon.m_data[0])) {

				endVertexInd = (i + size - 1) % size;
				break;
			}
		}

		// Both halves are cut, so the table stays symmetric.
		neighbours[neighElemInd].m_data[endVertexInd] = -1;
		neighbours[startElemInd].m_data[currentEdgeInd] = -1;


		int num = polygon.getSize();
		// Same local search as in joinAlongPolygon, here clearing both slots of each edge.
		for (int i = 1; i < num - 1; i++) {

			// walk around the current vertex starting at the last found element
			vertex.makeVertexStar(geom, polygon.m_data[i], endElemInd);
			endElemInd = -1;

			PiVector faces = vertex.getElement();
			int vsize = vertex.getSize();
			for (int j = 0; j < vsize; j++) {

				size = elements[faces.m_data[j]].getSize();
				for (int k = 0; k < size; k++) {
					if ((elements[faces.m_data[j]].m_data[k + 0] == polygon.m_data[i] && elements[faces.m_data[j]].m_data[(k + 1)
							% size] == polygon.m_data[i + 1])
							|| (elements[faces.m_data[j]].m_data[k + 0] == polygon.m_data[i + 1] && elements[faces.m_data[j]].m_data[(k + 1)
									% size] == polygon.m_data[i])) {

						currentEdgeInd = (k + size - 1) % size;
						endElemInd = faces.m_data[j];
						break;
					}
				}

				if (endElemInd != -1)
					break;
			}

			if (endElemInd == -1)
				return false;

			neighElemInd = oldNeighbours[endElemInd].m_data[currentEdgeInd];
			if (neighElemInd == -1)
				return false;


			int neighVertexInd = -1;
			size = elements[neighElemInd].getSize();
			for (int j = 0; j < size; j++) {
				if ((elements[neighElemInd].m_data[j + 0] == polygon.m_data[i] && elements[neighElemInd].m_data[(j + 1)
						% size] == polygon.m_data[i + 1])
						|| (elements[neighElemInd].m_data[j + 0] == polygon.m_data[i + 1] && elements[neighElemInd].m_data[(j + 1)
								% size] == polygon.m_data[i])) {

					neighVertexInd = (j + size - 1) % size;
					break;
				}
			}

			neighbours[neighElemInd].m_data[neighVertexInd] = -1;
			neighbours[endElemInd].m_data[currentEdgeInd] = -1;
		}

		return true;
	}

	/**
	 * Uses element 0 as the root of the cut.
	 */
	protected static PiVector[] getStarNeighbourhood(PgElementSet geom) {
		return getStarNeighbourhood(geom, 0);
	}

	/**
	 * Builds a new neighbour table that keeps part of geom's adjacency and opens the rest, growing
	 * outward from startElement through a queue. For each queued element, each vertex whose star
	 * is unfinished is handled around its star. Elements reached for the first time are glued to
	 * the previous element of the walk and queued. An already settled element ends the walk, and
	 * the edge to it is opened. Edges open in geom stay open. Slots start at -2, and any left at
	 * the end become -1. geom itself is not written. With more than one component, geom's own
	 * table is returned with a warning.
	 */
	protected static PiVector[] getStarNeighbourhood(PgElementSet geom,
			int startElement) {

		PiVector[] elements = geom.getElements();
		PiVector[] oldNeighbours = geom.getNeighbours();

		int componentCount = PwCleanMesh.getNumComponents(geom);
		if (componentCount != 1) {
			PsDebug.warning("Geometry is not just one connectivity component.");
			return oldNeighbours;
		}

		int numElements = geom.getNumElements();
		int numVertices = geom.getNumVertices();
		PiVector[] neighbours = new PiVector[numElements];

		// -2 marks edges which are not yet decided
		for (int n = 0; n < numElements; n++) {
			neighbours[n] = new PiVector(oldNeighbours[n].getSize());
			neighbours[n].setConstant(-2);
		}

		// Holds the elements in the order they are reached; endElement0 is the next free slot.
		int[] queue = new int[numElements];
		queue[0] = startElement;
		int endElement0 = 1;

		// elementMark is -1 for not yet reached, 1 for reached and settled, and 0 for joined to n
		// through the star being handled; 0 marks become 1 after each star.
		PiVector elementMark = new PiVector(numElements);
		elementMark.setConstant(-1);
		
		elementMark.m_data[startElement] = 1;


		// Set once a vertex's star needs no more work, so it is skipped when met again from other
		// elements.
		boolean[] vertexMark = new boolean[numVertices];
		for (int i = 0; i < numVertices; i++)
			vertexMark[i] = false;


		PgVertexStar vertexStar = new PgVertexStar();

		for (int q = 0; q < numElements; q++) {
			int n = queue[q];
			int size = elements[n].getSize();
			for (int i = 0; i < size; i++) {

				int vertex0 = elements[n].m_data[i];
				if (vertexMark[vertex0])
					continue;

				// elems lists the star's elements in order around vertex0, and vertInd gives
				// vertex0's local index in each of them.
				vertexStar.makeVertexStar(geom, vertex0, n);

				int Start0 = -1;

				PiVector elems = vertexStar.getElement();
				PiVector vertInd = vertexStar.getVertexLocInd();

				int starSize = vertexStar.getSize();
				// Start0 is the position of n itself within the star.
				for (int m = 0; m < starSize; m++) {
					if (elems.m_data[m] == n) {
						Start0 = m;
						break;
					}
				}

				elementMark.m_data[n] = 0;

				// mark the elements already connected in forward direction
				int pos = (Start0 + 1) % starSize;
				int id0 = elems.m_data[pos];
				// The two edges of an element at local vertex v sit in slots v-1 and v-2, e.g.
				// slots 2 and 1 for v=0 in a triangle. A star neighbour counts as already joined
				// only if one of n's new slots points to it.
				if (id0 != neighbours[n].m_data[(vertInd.m_data[Start0] - 1 + size) % size]
						&& id0 != neighbours[n].m_data[(vertInd.m_data[Start0] - 2 + size) % size]) {
					id0 = -1;
				}

				// Follows the chain of already glued elements and marks them 0. It stops at the
				// first element not glued to its predecessor or already marked.
				while (id0 >= 0) {
					if (elementMark.m_data[id0] == 0)
						break;
					elementMark.m_data[id0] = 0;
					int id1 = id0;
					pos = (pos + 1) % starSize;
					id0 = elems.m_data[pos];
					int sz2 = elements[elems.m_data[pos]].getSize();
					if (id1 != neighbours[elems.m_data[pos]].m_data[(vertInd.m_data[pos] - 1 + sz2) % sz2]
							&& id1 != neighbours[elems.m_data[pos]].m_data[(vertInd.m_data[pos] - 2 + sz2) % sz2]) {
						id0 = -1;
					}
				}

				// mark the elements already connected in backward direction
				pos = (Start0 - 1 + starSize) % starSize;
				id0 = elems.m_data[pos];
				if (id0 != neighbours[n].m_data[(vertInd.m_data[Start0] - 1 + size) % size]
						&& id0 != neighbours[n].m_data[(vertInd.m_data[Start0] - 2 + size) % size]) {
					id0 = -1;
				}

				while (id0 >= 0) {
					if (elementMark.m_data[id0] == 0)
						break;
					elementMark.m_data[id0] = 0;
					int id1 = id0;
					pos = (pos - 1 + starSize) % starSize;
					id0 = elems.m_data[pos];
					int sz2 = elements[elems.m_data[pos]].getSize();
					if (id1 != neighbours[elems.m_data[pos]].m_data[(vertInd.m_data[pos] - 1 + sz2) % sz2]
							&& id1 != neighbours[elems.m_data[pos]].m_data[(vertInd.m_data[pos] - 2 + sz2) % sz2]) {
						id0 = -1;
					}
				}

				// connect the elements of the star in forward direction
				forward: {
					// When n is the last element of an open star, there is nothing ahead of it;
					// only its open edges are copied in the else branch.
					if (vertexStar.isClosed() || Start0 != starSize - 1) {
						int cur = (Start0 + 1) % starSize;
						int id = elems.m_data[cur];
						int prev = n;
						// backBendCount limits the walk to starSize+1 steps, so a closed star
						// cannot be circled forever.
						int backBendCount = 0;
						do {
							if (id < 0)
								break forward;
							int sz2 = elements[id].getSize();
							// The element is already joined in this star. If its edge to prev is
							// not glued although geom has them adjacent, gluing it closes the
							// star, so all star elements are settled and the vertex is finished.
							if (elementMark.m_data[id] == 0) {
								int q0 = (vertInd.m_data[cur] - 1 + sz2) % sz2;
								if (neighbours[id].m_data[q0] != oldNeighbours[id].m_data[q0]
										&& oldNeighbours[id].m_data[q0] == prev) {
									int other = oldNeighbours[elems.m_data[cur]].m_data[q0];
									neighbours[elems.m_data[cur]].m_data[q0] = other;
									int q1 = geom.getOppVertexLocInd(id, q0);
									neighbours[other].m_data[q1] = oldNeighbours[other].m_data[q1];
									for (int z = 0; z < starSize; z++) {
										elementMark.m_data[elems.m_data[z]] = 1;
									}
									vertexMark[vertex0] = true;
									break forward;
								}

								q0 = (vertInd.m_data[cur] - 2 + sz2) % sz2;
								if (neighbours[id].m_data[q0] != oldNeighbours[id].m_data[q0]
										&& oldNeighbours[id].m_data[q0] == prev) {
									int other = oldNeighbours[elems.m_data[cur]].m_data[q0];
									neighbours[elems.m_data[cur]].m_data[q0] = other;
									int q1 = geom.getOppVertexLocInd(id, q0);
									neighbours[other].m_data[q1] = oldNeighbours[other].m_data[q1];
									for (int z = 0; z < starSize; z++) {
										elementMark.m_data[elems.m_data[z]] = 1;
									}
									vertexMark[vertex0] = true;
									break forward;
								}
							} else {
								// The element was reached earlier from elsewhere, so the edge
								// between it and prev is opened on both sides and the walk ends.
								// When the first slot at the vertex does not face prev, the second
								// one is used.
								if (elementMark.m_data[id] != -1) {
									int q0 = (vertInd.m_data[cur] - 1 + sz2) % sz2;
									if (oldNeighbours[id].m_data[q0] == prev) {
										neighbours[id].m_data[q0] = -1;
										int q1 = geom.getOppVertexLocInd(id, q0);
										neighbours[prev].m_data[q1] = -1;
										break forward;
									}
									q0 = (vertInd.m_data[cur] - 2 + sz2) % sz2;
									neighbours[id].m_data[q0] = -1;
									int q1 = geom.getOppVertexLocInd(id, q0);
									neighbours[prev].m_data[q1] = -1;
									break forward;
								}

								// First visit: queue the element and glue its edge to prev, so it
								// joins the grown region through this star.
								elementMark.m_data[id] = 0;
								queue[endElement0++] = id;

								int q0 = (vertInd.m_data[cur] - 1 + sz2) % sz2;
								if (oldNeighbours[id].m_data[q0] == prev) {
									neighbours[id].m_data[q0] = prev;
									int q1 = geom.getOppVertexLocInd(id, q0);
									neighbours[prev].m_data[q1] = id;
								} else {
									q0 = (vertInd.m_data[cur] - 2 + sz2) % sz2;
									neighbours[id].m_data[q0] = prev;
									int q1 = geom.getOppVertexLocInd(id, q0);
									neighbours[prev].m_data[q1] = id;
								}
							}

							// The last element of an open star has no successor; only its edges
							// that geom has open are set to -1.
							if (!vertexStar.isClosed() && cur == starSize - 1) {
								int sz3 = elements[id].getSize();
								int q0 = (vertInd.m_data[cur] - 1 + sz3) % sz3;
								if (oldNeighbours[id].m_data[q0] == -1) {
									neighbours[id].m_data[q0] = -1;
								}
								q0 = (vertInd.m_data[cur] - 2 + sz3) % sz3;
								if (oldNeighbours[id].m_data[q0] == -1) {
									neighbours[id].m_data[q0] = -1;
								}
								break forward;
							}

							prev = id;
							cur = (cur + 1) % starSize;
							id = elems.m_data[cur];
						} while (++backBendCount <= starSize);
						// The bounded walk ended without a break, and the vertex counts as
						// finished.
						vertexMark[vertex0] = true;
					} else {
						// n is the last element of an open star; its edges at the vertex that geom
						// has open stay open.
						if (oldNeighbours[n].m_data[(vertInd.m_data[Start0] - 1 + size) % size] == -1) {
							neighbours[n].m_data[(vertInd.m_data[Start0] - 1 + size) % size] = -1;
						}
						if (oldNeighbours[n].m_data[(vertInd.m_data[Start0] - 2 + size) % size] == -1) {
							neighbours[n].m_data[(vertInd.m_data[Start0] - 2 + size) % size] = -1;
						}
					}
				}

				// connect the elements of the star in backward direction
				if (!vertexStar.isClosed() && Start0 == 0) {
					// n is the first element of an open star, so there is nothing behind it.
					if (oldNeighbours[n].m_data[(vertInd.m_data[Start0] - 1 + size) % size] == -1) {
						neighbours[n].m_data[(vertInd.m_data[Start0] - 1 + size) % size] = -1;
					}
					if (oldNeighbours[n].m_data[(vertInd.m_data[Start0] - 2 + size) % size] == -1) {
						neighbours[n].m_data[(vertInd.m_data[Start0] - 2 + size) % size] = -1;
					}
				} else if (!vertexMark[vertex0]) {
					// Skipped when the forward walk has finished the vertex. Follows the same
					// rules as forward toward lower star positions: settled elements are cut off,
					// new ones are queued and glued, and elements marked 0 are passed over.
					int cur = (Start0 - 1 + starSize) % starSize;
					int id = elems.m_data[cur];
					int prev = n;
					for (; id >= 0; id = elems.m_data[cur]) {
						int sz2 = elements[id].getSize();
						if (elementMark.m_data[id] != 0) {
							if (elementMark.m_data[id] != -1) {
								int q0 = (vertInd.m_data[cur] - 1 + sz2) % sz2;
								if (oldNeighbours[id].m_data[q0] == prev) {
									neighbours[id].m_data[q0] = -1;
									int q1 = geom.getOppVertexLocInd(id, q0);
									neighbours[prev].m_data[q1] = -1;
									break;
								}
								q0 = (vertInd.m_data[cur] - 2 + sz2) % sz2;
								neighbours[id].m_data[q0] = -1;
								int q1 = geom.getOppVertexLocInd(id, q0);
								neighbours[prev].m_data[q1] = -1;
								break;
							}

							elementMark.m_data[id] = 0;
							queue[endElement0++] = id;

							int q0 = (vertInd.m_data[cur] - 1 + sz2) % sz2;
							if (oldNeighbours[id].m_data[q0] == prev) {
								neighbours[id].m_data[q0] = prev;
								int q1 = geom.getOppVertexLocInd(id, q0);
								neighbours[prev].m_data[q1] = id;
							} else {
								q0 = (vertInd.m_data[cur] - 2 + sz2) % sz2;
								neighbours[id].m_data[q0] = prev;
								int q1 = geom.getOppVertexLocInd(id, q0);
								neighbours[prev].m_data[q1] = id;
							}
						}

						if (!vertexStar.isClosed() && cur == 0) {
							int sz3 = elements[id].getSize();
							int q0 = (vertInd.m_data[cur] - 1 + sz3) % sz3;
							if (oldNeighbours[id].m_data[q0] == -1) {
								neighbours[id].m_data[q0] = -1;
							}
							q0 = (vertInd.m_data[cur] - 2 + sz3) % sz3;
							if (oldNeighbours[id].m_data[q0] == -1) {
								neighbours[id].m_data[q0] = -1;
							}
							break;
						}

						prev = id;
						cur = (cur - 1 + starSize) % starSize;
					}
				}

				// Turns this star's 0 marks into 1 and counts settled elements; when all are
				// settled the vertex needs no further visit.
				int marked = 0;
				for (int z = 0; z < starSize; z++) {
					if (elementMark.m_data[elems.m_data[z]] == 0) {
						elementMark.m_data[elems.m_data[z]] = 1;
					}
					if (elementMark.m_data[elems.m_data[z]] == 1) {
						marked++;
					}
				}

				if (marked == starSize) {
					vertexMark[vertex0] = true;
				}
			}

		}
		// Slots never decided are open in the result.
		for (int i = 0; i < numElements; i++) {
			int size = neighbours[i].getSize();

			for (int j = 0; j < size; j++) {
				if (neighbours[i].m_data[j] == -2)
					neighbours[i].m_data[j] = -1;
			}
		}

		return neighbours;
	}


	 /**
	  * Merges the two-vertex boundary segments of set, read as one cyclic walk, into boundary
	  * polylines. A vertex's multiplicity is the number of segments starting there, plus one if an
	  * edge at it is walked only once and not once each way. An ordinary boundary vertex gets
	  * 1+1=2, a slit's middle gets 2+0=2, a slit end gets 1, and a slit branching in three gets 3.
	  * If all start multiplicities are equal, the walk becomes one closed polygon, or two when its
	  * length is even and it passes its first vertex again halfway.
	  */
	 protected static void joinBndLoopPolygons(PgElementSet set) {
		 if (set.hasBoundary() == false)
		 return;
		 
			PgBndPolygon polygons[] = set.getBoundaries();
	        int n;
	        
	        int numBoundaries = set.getNumBoundaries();
	        int numVertices = set.getNumVertices();
	        
	        // vertexMulti counts segment starts per vertex, and currentMemberVert holds each
	        // segment's start vertex in walk order.
	        PiVector vertexMulti = new PiVector(numVertices);
	        PiVector currentMemberVert = new PiVector(numBoundaries);
	        vertexMulti.setConstant(0);

	        Vector chainVertices[];

	        // chainVertices[v] keeps the edges at v seen an odd number of times.
	        chainVertices = new Vector[numVertices];
	        for (n = 0; n < numVertices; n++) 
	            chainVertices[n] = new Vector();
	        
	        n = 0;
	        while (n < numBoundaries) {

	            PgBndPolygon  P0 = polygons[n];
	            PiVector i0 = P0.getVertexInd();

	            currentMemberVert.m_data[n] = i0.m_data[0];
	            
	            int currentMember = currentMemberVert.m_data[n];
	            vertexMulti.m_data[currentMember]++;

	            for (int m = 0; m < 2; m++) {

	                int startVertex = i0.m_data[m];
	                int size = chainVertices[startVertex].size();

	                int num =-1;
	                for (int f = 0; f < size; f++) {

	                    PiVector chain = (PiVector) chainVertices[startVertex].elementAt(f);
	                    // Meeting the same edge again in either direction removes it, so an edge
	                    // walked out and back leaves nothing at either end.
	                    if ((chain.m_data[0] == i0.m_data[0] && chain.m_data[1] == i0.m_data[1]) || 
	                    	(chain.m_data[0] == i0.m_data[1] && chain.m_data[1] == i0.m_data[0])) {
	                        num = f;
	                        break;
	                    }
	                }

	                if (num == -1)
	                    chainVertices[startVertex].addElement(i0);
	                else 
	                    chainVertices[startVertex].removeElementAt(num);

	            }
	            n++;
	        }

	        // Adds one for a vertex that still has an edge walked only once.
	        for (int f = 0; f < numVertices; f++) {
	            int sz = chainVertices[f].size();
	            if (sz > 0)
	                vertexMulti.m_data[f]++;
	        }
	        
	        int max = -1;
	        int i;
	        // Finds the first segment whose start vertex has a higher multiplicity than the next
	        // segment's. If there is none, going round the cycle shows all multiplicities are
	        // equal.
	        for (i = 0; i < numBoundaries; i++) {
	            int mem = currentMemberVert.m_data[i];
	            int mem2 = currentMemberVert.m_data[(i + 1) % numBoundaries];
	            if (vertexMulti.m_data[mem] > vertexMulti.m_data[mem2]) {
	                max = i;
	                break;
	            }
	        }

	        PgBndPolygon newLoop[] = null;
	        Vector newLoops;

	        if (max == -1) {

	            // The first loop takes segments 0..halfNum-1 and the second takes the rest. Both
	            // close at segment 0's start vertex, which the test has shown is also segment
	            // halfNum's start.
	            int halfNum = numBoundaries / 2;

	            if (numBoundaries % 2 == 0
	                    && polygons[0].getVertexInd().m_data[0] == polygons[halfNum].getVertexInd().m_data[0]) {

	                PgBndPolygon bigPolygon1 = new PgBndPolygon(set.getDimOfVertices());
	                PgBndPolygon bigPolygon2 = new PgBndPolygon(set.getDimOfVertices());
	                bigPolygon1.setGeometry(set);
	                bigPolygon2.setGeometry(set);
	                bigPolygon1.setNumVertices(halfNum + 1);
	                bigPolygon2.setNumVertices(halfNum + 1);

	                PiVector bigPolygon_i0 = bigPolygon1.getVertexInd();
	                PiVector bigPolygon_i1 = bigPolygon2.getVertexInd();
	                PiVector bigPolygon_j0 = bigPolygon1.getElementInd();
	                PiVector bigPolygon_j1 = bigPolygon2.getElementInd();
	                
	                for (n = 0; n < halfNum; n++) {
	                    bigPolygon_i0.m_data[n] = currentMemberVert.m_data[n];
	                    bigPolygon_i1.m_data[n] = currentMemberVert.m_data[n + halfNum];
	                    // Only the first halfNum element entries are set, one per segment.
	                    bigPolygon_j0.m_data[n] = polygons[n].getElementInd().m_data[0];
	                    bigPolygon_j1.m_data[n] = polygons[n + halfNum].getElementInd().m_data[0];
	                }
	                
	                bigPolygon_i0.m_data[halfNum] = currentMemberVert.m_data[0];
	                bigPolygon_i1.m_data[halfNum] = currentMemberVert.m_data[0];

	                bigPolygon1.assignVertices();
	                bigPolygon2.assignVertices();

	                newLoop = new PgBndPolygon[2];
	                newLoop[0] = bigPolygon1;
	                newLoop[1] = bigPolygon2;
	            }
	            
	            else {

	                PgBndPolygon bigPolygon1 = new PgBndPolygon(set.getDimOfVertices());
	                bigPolygon1.setGeometry(set);

	                // A single closed polygon of the segment starts in walk order, with the first
	                // vertex repeated at the end.
	                bigPolygon1.setNumVertices(numBoundaries + 1);
	                PiVector bigPolygon_i0 = bigPolygon1.getVertexInd();
	                PiVector bigPolygon_j0 = bigPolygon1.getElementInd();

	                for (n = 0; n < numBoundaries; n++) {
	                    bigPolygon_i0.m_data[n] = currentMemberVert.m_data[n];
	                    bigPolygon_j0.m_data[n] = polygons[n].getElementInd().m_data[0];
	                }
	                
	                bigPolygon_i0.m_data[numBoundaries] = currentMemberVert.m_data[0];
	                bigPolygon1.assignVertices();
	                newLoop = new PgBndPolygon[1];
	                newLoop[0] = bigPolygon1;
	            }
	        }

	        else {
	        
	            newLoops = new Vector();
	            int begin = max;
	            // begin steps over segment indices from max and wraps with the modulo.
	            int end = begin + numBoundaries;
	            
	            
	            while (begin < end) {

	                // extend the segment over following vertices of multiplicity two
	                int sharpness = 1;
	                // A polyline keeps going while the next start vertex has multiplicity 2.
	                // Multiplicities 3,2,2,1 from begin give sharpness 3 and a polyline of 4
	                // vertices ending at the multiplicity-1 vertex.
	                for (int begin1 = begin + 1;; begin1++) {
	                    int point = currentMemberVert.m_data[begin1 % numBoundaries];
	                    if (vertexMulti.m_data[point] != 2)
	                        break;
	                    
	                    sharpness++;
	                }

	                PgBndPolygon p = new PgBndPolygon(set.getDimOfVertices());
	                p.setGeometry(set);
	                p.setNumVertices(sharpness + 1);

	                PiVector pleft_i0 = p.getVertexInd();
	                PiVector pleft_J0 = p.getElementInd();

	                for (n = 0; n < sharpness; n++) {
	                    pleft_i0.m_data[n] = currentMemberVert.m_data[(begin + n) % numBoundaries];
	                    pleft_J0.m_data[n] = polygons[(begin + n) % numBoundaries].getElementInd().m_data[0];
	                }

	                pleft_i0.m_data[sharpness] = currentMemberVert.m_data[(begin + sharpness) % numBoundaries];

	                begin += sharpness;
	                p.assignVertices();
	                newLoops.addElement(p);
	            }

	            int sz = newLoops.size();
	            newLoop = new PgBndPolygon[sz];
	            for (int f = 0; f < sz; f++)
	                newLoop[f] = (PgBndPolygon)newLoops.elementAt(f);
	        }
	                
	        // Replaces set's boundary by the merged polylines.
	        set.setBoundary(newLoop);
	 }

	public void ok() {
		// OK only closes the workshop.
		close();
	}

	/**
	 * Same steps as makeBndPolygonLoop, with removeBoundaryLoopEnds added after tracing. Segments
	 * that run along an edge and straight back are glued shut before the remaining segments are
	 * merged.
	 */
	public static void makeBndPolygonLoopWithoutEnds(PgElementSet set) {
		set.setNeighbours(getStarNeighbourhood(set));
		getBoundaryLoop(set);
		removeBoundaryLoopEnds(set);
		joinBndLoopPolygons(set);
	}

	/**
	 * Returns paths of elements. Entry 0 runs from element vertexa to element vertexb. For each
	 * kept cut loop, two more paths join vertexa and vertexb while crossing the loop's middle
	 * edge, one in each direction. The loops come from cutting geom from element vertexa, pruning
	 * dangling branches and shortening the rest. A clone is cut along them and made into its dual,
	 * where element indices act as vertex indices for findInnerPolygon. Loops whose middle edge
	 * lacks a far-side element are dropped. geom's neighbour table is replaced.
	 */
	public static PiVector[] getElementStrips(PgElementSet geom, int vertexa, int vertexb) {

		PiVector tmpNeighbours[] = getStarNeighbourhood(geom, vertexa);
		
		// The loop set is read from where tmpNeighbours differs from geom's table, before
		// removeTreeEnds and improveLoopPolygons rewrite tmpNeighbours and install it in geom.
		PgPolygonSet polygonLoop = PwTopology.getLoopPolygonSet(geom, tmpNeighbours);
		
		PwTopology.removeTreeEnds(geom, tmpNeighbours, polygonLoop);
		PwTopology.improveLoopPolygons(geom, tmpNeighbours, polygonLoop);
		
		int numof = polygonLoop.getNumPolygons();
				
		// The cut and the dual are made on a clone, so geom's elements stay intact here.
		PgElementSet element2 = (PgElementSet) geom.clone();
		
		PiVector[] ena = new PiVector[numof];
		PiVector[] numIn = new PiVector[numof];
		
		// middle edge of each loop polygon
		for (int p = 0; p < numof; p++) {
			PiVector v = polygonLoop.getPolygon(p);
			int num = v.getSize();
			
			numIn[p] = new PiVector(2);
			ena[p] = new PiVector(2);

			// num/2-1 and num/2 pick the middle edge, e.g. vertices 2 and 3 of a 6-vertex
			// polyline.
			numIn[p].m_data[0] = v.m_data[num / 2 - 1];
			numIn[p].m_data[1] = v.m_data[num / 2];
		}

		
		// ge marks loops whose middle edge has been found, and ge3 marks those found with no
		// element across the edge.
		boolean[] ge = new boolean[numof];
		boolean[] ge3 = new boolean[numof];
		
		for (int p = 0; p < numof; p++) {
			ge3[p] = false;
			ge[p] = false;
		}

		PiVector[] elements = geom.getElements();
		int numElements = geom.getNumElements();
		int numValues = numof;
		
		// find the two elements adjacent to each middle edge
		outerloop:
		for (int n = 0; n < numElements; n++) {
			int size = elements[n].getSize();
			for (int i = 0; i < size; i++) {
				int y = elements[n].m_data[(i + 1) % size];
				int z = elements[n].m_data[(i + 2) % size];

				// found2 counts loops already located, so the scan ends once every middle edge has
				// been found.
				int found2 = 0;
				for (int p = 0; p < numof; p++) {
					if (ge[p])	{
						found2++;
						continue;
					}


					if ((y == numIn[p].m_data[0] && z == numIn[p].m_data[1])
							|| (y == numIn[p].m_data[1] && z == numIn[p].m_data[0])) {
						
						ge[p] = true;

						ena[p].m_data[0] = n;

						// Slot i holds the element across the edge from local vertex i+1 to i+2,
						// on the other side of the loop.
						ena[p].m_data[1] = geom.getNeighbour(n).m_data[i];

						if (ena[p].m_data[1] == -1) {

							ge3[p] = true;
							
							--numValues;
						}

						++found2;
					}
				}

				if (found2 == numof)
					break outerloop;
			}

		}

		// Drops loops without a second element from ena and from the polygon set. Removing from
		// the highest index down keeps the lower indices valid, so ena and the remaining polygons
		// stay in the same order.
		if (numValues < numof) {

			PiVector[] iok = new PiVector[numValues];
			int n = 0;
			for (int p = 0; p < numof; p++) {
				if (ge3[p] == false) {
					iok[n] = ena[p];
					n++;
				}
			}

			ena = iok;
			for (int p = numof; p > 0; p--) {
				if (ge3[p - 1]) {
					polygonLoop.removePolygon(p - 1);
				}
			}
			numof = numValues;
		}

		// The clone is cut along the kept loops and then replaced by its dual; the searches below
		// run on that dual.
		PwCleanMesh.cutAlongPolygonSet(element2, polygonLoop);

		PwModel.dual(element2);

		// One direct path plus two crossing paths per loop, e.g. 3 loops give 7 entries.
		int numPlus = 1 + 2 * numof;
		PiVector[] returnPlus = new PiVector[numPlus];

		// No start elements are given, so the path runs from vertexa to vertexb themselves.
		returnPlus[0] = PwTopology.findInnerPolygon(element2, vertexa, -1, vertexb, -1);

		
		for (int z = 0; z < numof; z++) {

			PiVector a = PwTopology.findInnerPolygon(element2, vertexa, -1,
					ena[z].m_data[0], -1);


			int sz0 = a.getSize();

			PiVector b = PwTopology.findInnerPolygon(element2, ena[z].m_data[1],
					-1, vertexb, -1);
			int sz1 = b.getSize();
			// Concatenation: the first part ends at one element of the middle edge, and the second
			// starts at the element across it.
			returnPlus[1 + 2 * z + 0] = new PiVector(sz0 + sz1 - 0);

			for (int i = 0; i < sz0; i++) {
				int c = a.m_data[i];
				returnPlus[1 + 2 * z + 0].m_data[i] = c;
			}

			for (int i = 0; i < sz1; i++) {
				returnPlus[1 + 2 * z + 0].m_data[i + sz0 - 0] = b.m_data[i];
			}

			a = PwTopology.findInnerPolygon(element2, vertexa, -1, ena[z].m_data[1], -1);

			sz0 = a.getSize();

			b = PwTopology.findInnerPolygon(element2, ena[z].m_data[0], -1, vertexb, -1);
			sz1 = b.getSize();

			returnPlus[1 + 2 * z + 1] = new PiVector(sz0 + sz1 - 0);

			for (int i = 0; i < sz0; i++) {
				int c = a.m_data[i];
				returnPlus[1 + 2 * z + 1].m_data[i] = c;
			}

			for (int i = 0; i < sz1; i++) {
				returnPlus[1 + 2 * z + 1].m_data[i + sz0 - 0] = b.m_data[i];
			}

		}

		return returnPlus;
	}

	/**
	 * Uses the first two elements tagged 1 as end points, or one tagged element for both ends, and
	 * returns null if none is tagged. The paths from the other overload become the polygons of a
	 * new set. Its vertices come from a dual of geom cut along the loops, so element indices
	 * address them, and unused vertices are removed. geom itself is cut along the loops before
	 * returning.
	 */
	public static PgPolygonSet getElementStrips(PgElementSet geom) {

		int numElements = geom.getNumElements();
		int vertexa = -1;
		int vertexb = -1;
		for (int i = 0; i < numElements; i++) {
			if (geom.hasTagElement(i, 1)) {
				if (vertexa != -1) {
					vertexb = i;
					break;
				}
				vertexa = i;
			}
		}

		if (vertexb == -1)
			vertexb = vertexa;
		if (vertexb == -1)
			return null;

		PiVector returnPlus[] = PwTopology.getElementStrips(geom, vertexa, vertexb);

		PgPolygonSet returnPlus2 = new PgPolygonSet(geom.getDimOfVertices());
		// Recomputes the loops, their middle edges and the clone's dual in the same way as the
		// other overload.
		PiVector tmpNeighbours[] = PwTopology.getStarNeighbourhood(geom, vertexa);
		PgPolygonSet polygonLoop = PwTopology.getLoopPolygonSet(geom, tmpNeighbours);
		PwTopology.removeTreeEnds(geom, tmpNeighbours, polygonLoop);
		PwTopology.improveLoopPolygons(geom, tmpNeighbours, polygonLoop);

		int numof = polygonLoop.getNumPolygons();
		PgElementSet element2 = (PgElementSet) geom.clone();

		PiVector[] ena = new PiVector[numof];
		PiVector[] numIn = new PiVector[numof];
		for (int p = 0; p < numof; p++) {
			PiVector v = polygonLoop.getPolygon(p);
			int num = v.getSize();
			numIn[p] = new PiVector(2);
			ena[p] = new PiVector(2);

			numIn[p].m_data[0] = v.m_data[num / 2 - 1];
			numIn[p].m_data[1] = v.m_data[num / 2];
		}

		boolean[] ge = new boolean[numof];
		boolean[] ge3 = new boolean[numof];
		for (int p = 0; p < numof; p++) {
			ge3[p] = false;
			ge[p] = false;
		}

		PiVector[] elements = geom.getElements();
		int numValues = numof;
		outerloop:
		for (int n = 0; n < numElements; n++) {
			int size = elements[n].getSize();
			for (int i = 0; i < size; i++) {
				int y = elements[n].m_data[(i + 1) % size];
				int z = elements[n].m_data[(i + 2) % size];

				int found2 = 0;
				for (int p = 0; p < numof; p++) {

					if (ge[p]) {
						found2++;
						continue;
					}

					if ((y == numIn[p].m_data[0] && z == numIn[p].m_data[1])
							|| (y == numIn[p].m_data[1] && z == numIn[p].m_data[0])) {
						ge[p] = true;

						ena[p].m_data[0] = n;
						ena[p].m_data[1] = geom.getNeighbour(n).m_data[i];

						if (ena[p].m_data[1] == -1) {

							ge3[p] = true;

							--numValues;
						}

						found2++;
					}
				}

				if (found2 == numof)
					break outerloop;
			}
		}

		if (numValues < numof) {
			PiVector[] iok = new PiVector[numValues];

			int n = 0;
			for (int p = 0; p < numof; p++) {
				if (ge3[p] == false) {
					iok[n] = ena[p];
					n++;
				}
			}

			ena = iok;
			for (int p = numof; p > 0; p--) {
				if (ge3[p - 1]) {
					polygonLoop.removePolygon(p - 1);
				}
			}

			numof = numValues;
		}

		PwCleanMesh.cutAlongPolygonSet(element2, polygonLoop);
		PwModel.dual(element2);

		// This cut is made on the caller's geom, not on a clone.
		PwCleanMesh.cutAlongPolygonSet(geom, polygonLoop);


		returnPlus2.setNumVertices(element2.getNumVertices());
		returnPlus2.setVertices(element2.getVertices());

		returnPlus2.setNumPolygons(returnPlus.length);
		returnPlus2.setPolygons(returnPlus);
		returnPlus2.removeUnusedVertices();

		return returnPlus2;
	}

	/**
	 * Returns a shortest vertex path in element2 from vertexa to vertexb that avoids open-boundary
	 * vertices, or null. With star0, the search starts from untagged link vertices of vertexa's
	 * star built from element star0, and vertexa is prepended. With star1, it ends at such a link
	 * vertex of vertexb, and vertexb is appended. With -1, the vertex itself is the end. Boundary
	 * vertices are cut from a temporary copy of the elements before Dijkstra runs. The elements
	 * are then restored, and the path is read backwards along decreasing distances.
	 */
	private static PiVector findInnerPolygon(PgElementSet element2,
			int vertexa, int star0, int vertexb, int star1) {

		PiVector[] elements = element2.getElements();

		int dim0 = element2.getDimOfElements();
		PiVector[] elementOld = PiVector.copyNew(elements);
		// dimOfElements is -1 while elements are rewritten to other sizes, and it is set back to
		// dim0 on every return path.
		element2.setDimOfElements(-1);

		int numElements = element2.getNumElements();
		int numVertices = element2.getNumVertices();

		PgVertexStar vertex = new PgVertexStar();
		PiVector list0, list1;

		// The vertices that markBoundary tags carry tag 14, which the code below tests and then
		// clears.
		element2.markBoundary();
		int numVertices2;

		// start vertices: unmarked link vertices of the start star, or the start vertex itself
		if (star0 != -1) {
			vertex.makeVertexStar(element2, vertexa, star0);
			list0 = vertex.getLink();
			int size = vertex.getSize();

			// An open star of s elements has s+1 link vertices.
			if (vertex.isClosed() == false)
				size++;

			int num = 0;
			for (int i = 0; i < size; i++) {
				if (element2.hasTagVertex(list0.m_data[i], 14) == false)
					num++;
			}

			// Every link vertex lies on the boundary, so tags and dimension are undone before
			// returning null.
			if (num == 0) {
				for (int v = 0; v < numVertices; v++)
					element2.clearTagVertex(v, 14);
				element2.setDimOfElements(dim0);
				return null;
			}
			numVertices2 = num;

			PiVector pu = new PiVector(numVertices2);
			int n = 0;
			for (int i = 0; i < size; i++) {
				if (element2.hasTagVertex(list0.m_data[i],
						14) == false) {
					pu.m_data[n] = list0.m_data[i];
					n++;
				}
			}
			list0 = pu;
		}

		else {
			numVertices2 = 1;
			list0 = new PiVector(numVertices2);
			list0.m_data[0] = vertexa;
		}

		PiVector link;
		int size;
		int numVertices3;
		if (star1 != -1) {
			vertex.makeVertexStar(element2, vertexb, star1);
			link = vertex.getLink();
			size = vertex.getSize();

			if (vertex.isClosed() == false)
				size++;
			int num = 0;
			for (int i = 0; i < size; i++) {
				if (element2.hasTagVertex(link.m_data[i], 14) == false)
					num++;
			}

			if (num == 0) {
				for (int v = 0; v < numVertices; v++)
					element2.clearTagVertex(v, 14);
				element2.setDimOfElements(dim0);
				return null;
			}
			numVertices3 = num;

			list1 = new PiVector(numVertices3);
			int n = 0;
			for (int i = 0; i < size; i++) {
				if (element2.hasTagVertex(link.m_data[i],
						14) == false) {
					list1.m_data[n] = link.m_data[i];
					n++;
				}
			}
		}

		else {
			numVertices3 = 1;
			list1 = new PiVector(numVertices3);
			list1.m_data[0] = vertexb;

			// The star of vertexb is kept, so the backward walk can start from its link.
			vertex.makeVertexStar(element2, vertexb, -1);

			link = vertex.getLink();
			size = vertex.getSize();
		}

		// temporarily remove the vertices tagged by markBoundary() from the elements
		for (int i = 0; i < numElements; i++) {
			int elemSize = elements[i].getSize();

			int id = -1;
			for (int j = 0; j < elemSize; j++) {
				if (element2.hasTagVertex(elements[i].m_data[j],
						14)) {
					id = j;
					break;
				}
			}

			if (id != -1) {
				PiVector tmp[] = new PiVector[elemSize];

				int k = 0;
				int q = 0;
				// Starting at a tagged vertex, splits the element's cycle into runs of consecutive
				// untagged vertices. A run opens after a tagged vertex and closes before the next
				// one, e.g. [t,a,b,t,c] with t tagged gives runs [a,b] and [c].
				for (int n = id; n < elemSize + id; n++) {
					int m = n + 1;
					if (!element2.hasTagVertex(elements[i].m_data[m % elemSize], 14)
							&& element2.hasTagVertex(elements[i].m_data[n % elemSize],
									14)) {
						tmp[k] = new PiVector(elemSize);
					}

					if (!element2.hasTagVertex(elements[i].m_data[n % elemSize],
							14)) {
						tmp[k].m_data[q] = elements[i].m_data[n % elemSize];
						q++;
					}
					if (element2.hasTagVertex(elements[i].m_data[m % elemSize],
							14)
							&& !element2.hasTagVertex(elements[i].m_data[n % elemSize],
									14)) {
						tmp[k].setSize(q);
						k++;
						q = 0;
					}
				}

				// Every vertex is tagged, so the element is emptied.
				if (k == 0) {
					elements[i].setSize(0);
				} else if (k == 1) {
					int num = tmp[0].getSize();
					elements[i].setSize(2 * num - 2);

					if (num > 1)
						elements[i].m_data[0] = tmp[0].m_data[0];
					for (int m = 1; m < num; m++) {
						elements[i].m_data[m] = tmp[0].m_data[m];
						elements[i].m_data[2 * num - 2 - m] = tmp[0].m_data[m];
					}
				} else {
					// With several runs, the first run of more than one vertex replaces the
					// element and every later one is appended as a new folded element.
					// Single-vertex runs are dropped.
					int num;
					int m = 0;
					for (int p = 0; p < k; p++) {
						num = tmp[p].getSize();
						if (num > 1) {
							if (m == 0) {
								m = 1;
								elements[i].setSize(2 * num - 2);
								elements[i].m_data[0] = tmp[p].m_data[0];
								for (int e = 1; e < num; e++) {
									elements[i].m_data[e] = tmp[p].m_data[e];
									elements[i].m_data[2 * num - 2 - e] = tmp[p].m_data[e];
								}
							}

							else {
								PiVector tmp2 = new PiVector(2 * num - 2);
								tmp2.m_data[0] = tmp[p].m_data[0];
								for (int e = 1; e < num; e++) {
									tmp2.m_data[e] = tmp[p].m_data[e];
									tmp2.m_data[2 * num - 2 - e] = tmp[p].m_data[e];
								}

								// A two-vertex run folds to [a,b] and is padded to [a,b,a,b].
								if(tmp2.getSize()==2) {
									tmp2.setSize(4);
									tmp2.m_data[2] = tmp2.m_data[0];
									tmp2.m_data[3] = tmp2.m_data[1];
								}
								
								element2.addElement(tmp2);
							}
						}
					}

					if (m == 0)
						elements[i].setSize(0);
				}
			}
		}

		// Tags are cleared before the search, which sees only the rewritten elements.
		for (int n = 0; n < numVertices; n++) {
			element2.clearTagVertex(n, 14);
		}

		// pN gives each vertex's distance from list0, and the code treats -1 as unreachable. Right
		// after, the appended elements are dropped and the original elements are copied back.
		PiVector pN = PwGeodesic.getDijkstraDistance(element2, list0);
		element2.setNumElements(numElements);

		for (int i = 0; i < numElements; i++) {
			elements[i].setSize(elementOld[i].getSize());
			elements[i].copy(elementOld[i]);
		}

		element2.setDimOfElements(dim0);
		int stop = -1;
		// Picks the reachable end vertex with the smallest distance; null is returned when none is
		// reachable.
		for (int i = 0; i < numVertices3; i++) {
			if (pN.m_data[list1.m_data[i]] != -1) {
				stop = i;
				break;
			}
		}

		if (stop == -1)
			return null;

		for (int i = 0; i < numVertices3; i++) {
			if (pN.m_data[list1.m_data[i]] != -1) {
				if (pN.m_data[list1.m_data[i]] < pN.m_data[list1.m_data[stop]])
					stop = i;
			}
		}

		PiVector inside;
		int k = list1.m_data[stop];
		// The backward walk fills stop = pN[k]+1 slots, one per step, and each given star adds a
		// slot at an end. E.g. pN[k]=3 with both stars gives 6 entries: vertexa, four walked
		// vertices, vertexb.
		stop = pN.m_data[k] + 1;

		if (star0 != -1 && star1 != -1) {
			inside = new PiVector(stop + 2);
		}

		else if (star0 == -1 && star1 == -1) {
			inside = new PiVector(stop);
		}

		else {
			inside = new PiVector(stop + 1);
		}

		if (star0 != -1)
			inside.m_data[0] = vertexa;
		if (star1 != -1) {
			if (star0 != -1)
				inside.m_data[stop + 1] = vertexb;
			else
				inside.m_data[stop] = vertexb;
		}

		// walk back from the end along decreasing distances
		for (int n = stop; n > 0; n--) {
			int m = -1;
			// Without star1, the first step uses the star of vertexb built earlier. Otherwise the
			// star of k is rebuilt from the element paired with k's position in the previous link.
			if (n != stop || star1 != -1) {
				for (int i = 0; i < size; i++) {
					if (link.m_data[i] == k) {
						m = i;
						break;
					}
				}

				vertex.makeVertexStar(element2, k, vertex.getElement().m_data[m]);
			}

			// Without star0 there is no leading vertexa, so the entries shift down by one.
			if (star0 != -1)
				inside.m_data[n] = k;
			else
				inside.m_data[n - 1] = k;

			link = vertex.getLink();
			size = vertex.getSize();

			if (vertex.isClosed() == false) {
				size++;
			}

			// Moves to the first link vertex that is reachable and strictly closer to the start.
			for (int j = 0; j < size; j++) {
				if (pN.m_data[k] > pN.m_data[link.m_data[j]]
						&& pN.m_data[link.m_data[j]] != -1) {
					k = link.m_data[j];
					break;
				}
			}
		}

		return inside;
	}
}
