/*
 * Cleans and edits polygon meshes stored in PgElementSet objects. The workshop holds one element
 * set and a toggle for each cleaning step. start() may merge other visible geometries into it,
 * passes the toggle states to cleanMesh, and may replace it on the display by its connected
 * components. The static routines rewrite vertex, element and neighbour arrays in place; neighbour
 * slot j of an element names the element across the edge from its vertex j+1 to vertex j+2, the
 * edge opposite vertex j. Tag 1 marks a selection that many routines consume, and tag 2 marks
 * items for a later removeMarkedElements or removeMarkedVertices call.
 */
package jvx.geom;

import java.awt.Color;
import java.util.Random;
import java.util.Vector;

import jv.geom.PgBndPolygon;
import jv.geom.PgEdgeStar;
import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgPolygonSet;
import jv.geom.PgVectorField;
import jv.geom.PuCleanMesh;
import jv.number.PdColor;
import jv.number.PuBoolean;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.project.PgGeometryIf;
import jv.project.PvDisplayIf;
import jv.vecmath.P_Vector;
import jv.vecmath.PbVector;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.project.PjWorkshop;

/**
 * Workshop front end: the PuBoolean and PuInteger fields are the user options and m_geom is the
 * mesh they apply to. Every other method is static and can be used without an instance.
 */
public class PwCleanMesh extends PjWorkshop
{
  /**
   * Mesh that start(), removeMarks() and the marking helpers act on. Only setGeometry assigns it,
   * and only for PgElementSet input, so it stays null until a valid set is given.
   */
  protected	PgElementSet	m_geom			= null;
  /**
   * When on, start() merges every other visible geometry of the display into m_geom before
   * cleaning and removes those geometries from the display.
   */
  protected	PuBoolean				m_mergeVisible 			= new PuBoolean("Merge visible");
  protected	PuBoolean				m_identifyVertices 		= new PuBoolean("Identify nearby vertices");
  protected	PuBoolean				m_triangulate  			= new PuBoolean("Triangulate");
  protected	PuBoolean				m_removeDegeneratedElements = new PuBoolean("Remove (combinatorically) degenerated elements");
  protected	PuBoolean				m_removeDuplicateElements 		= new PuBoolean("Remove duplicate elements");
  protected	PuBoolean				m_removeUnusedVertices		= new PuBoolean("Remove unused vertices");
  protected	PuBoolean				m_makeManifold 			= new PuBoolean("Make manifold");
  protected	PuBoolean				m_removeOverlaps 			= new PuBoolean("Remove overlaps");
  /**
   * When on, start() replaces m_geom on the display by its connected components. The listener
   * registered in the constructor enables m_removeSmallComponents only while this option is set.
   */
  protected	PuBoolean				m_splitToComponents		= new PuBoolean("Split into connected components");
  /**
   * Minimum number of elements a component needs in order to be shown after splitting. It is
   * created in the constructor and bounded to 0..10 by init; the default 0 keeps every component.
   */
  protected	PuInteger				m_removeSmallComponents;

/**
 * Registers this workshop as listener of the split toggle. init is called here only when the
 * object is exactly a PwCleanMesh; for a subclass it is not called from this constructor.
 */
public PwCleanMesh(String name) {
	super(name);
	m_splitToComponents.addUpdateListener(this);
	m_removeSmallComponents= new PuInteger(" ");
	if(getClass() == PwCleanMesh.class) {
		init();
	}
}

/**
 * setGeometry runs after the one-argument constructor has created the option objects.
 */
public PwCleanMesh(String name, PgElementSet geom) {
	this(name);
	setGeometry(geom);
}

/**
 * Resets every option to its default: merging and overlap removal off, all other cleaning steps
 * and component splitting on, and the small-component threshold at 0.
 */
public void init() {
	super.init();

	m_mergeVisible.setDefState(false);
	m_mergeVisible.init();
	m_identifyVertices.setDefState(true);
	m_identifyVertices.init();
	m_triangulate.setDefState(true);
	m_triangulate.init();
	m_removeDegeneratedElements.setDefState(true);
	m_removeDegeneratedElements.init();
	m_removeDuplicateElements.setDefState(true);
	m_removeDuplicateElements.init();
	m_removeUnusedVertices.setDefState(true);
	m_removeUnusedVertices.init();
	m_makeManifold.setDefState(true);
	m_makeManifold.init();
	m_removeOverlaps.setDefState(false);
	m_removeOverlaps.init();
	m_splitToComponents.setDefState(true);
	m_splitToComponents.init();
	m_removeSmallComponents.setDefBounds(0, 10, 1, 1);
	m_removeSmallComponents.setDefValue(0);
	m_removeSmallComponents.init();
}

/**
 * Check whether all elements are planar, i.e. all vertices of an element lie
 * in the plane given by its element normal up to the given tolerance.
 */
public static boolean hasPlanarElements(PgElementSet geom, double tolerance) {
	// Triangles are always planar, and vertices with at most two coordinates lie in a plane, so
	// both cases return true without any test.
	if(geom.getDimOfElements() == 3) {
		return true;
	}
	if(geom.getDimOfVertices() <= 2) {
		return true;
	}
	PdVector[] vertices	= geom.getVertices();
	PiVector[] elements	= geom.getElements();
	PdVector vec		= new PdVector(3);
	// Element normals are computed on the geometry itself when missing, so this check can change
	// the set as a side effect.
	if(!geom.hasElementNormals()) {
		geom.makeElementNormals();
	}
	PdVector[] normals	= geom.getElementNormals();
	int numElements		= geom.getNumElements();
	// For each element with more than three vertices, the unit direction from vertex 0 to each
	// vertex 1..dim-2 is dotted with the element normal, and a value above tolerance fails the
	// test. The tolerance is therefore the sine of the tilt of that direction out of the plane:
	// 0.01 allows about 0.57 degrees.
	for(int i=0; i < numElements; i++) {
		int dim		= elements[i].getSize();
		if(dim > 3) {
			for(int j=1; j < dim-1; j++) {
				vec.sub(vertices[elements[i].m_data[j]], vertices[elements[i].m_data[0]]);
				vec.normalize();
				if(Math.abs(vec.dot(normals[i])) > tolerance) {
					return false;
				}
			}
		}
	}
	return true;
}

/**
 * Delegates to PwParameterLines.
 */
public static PgPolygonSet getParameterLines(PgElementSet geom) {
	return PwParameterLines.getParameterLines(geom);
}

/**
 * Collapses the edge shared by pairs of adjacent tag-1 elements, pairing each selected element
 * with its first selected neighbour. Needs valid neighbour arrays and returns with a warning
 * otherwise.
 */
public static void collapseEdgesBetweenSelectedElements(PgElementSet geom) {
	if(!geom.checkNeighbour(false)) {
		PsDebug.warning("Correct neighbourhood is missing");
		return;
	}
	int numElements	= geom.getNumElements();
	for(int i=0; i < numElements; i++) {
		// Elements already tagged 2 were removed by an earlier collapse and are skipped. Clearing
		// tag 1 on both partners after a collapse keeps each element in at most one pair.
		if(geom.hasTagElement(i, 2) || !geom.hasTagElement(i, 1)) {
			continue;
		}
		PiVector neighbours	= geom.getNeighbour(i);
		int dim		= neighbours.getSize();
		for(int j=0; j < dim; j++) {
			int neighbour	= neighbours.m_data[j];
			if(neighbour >= 0 && geom.hasTagElement(neighbour, 1)) {
				// eliminate=false makes collapseEdge only tag the vanished triangles, so element
				// indices stay valid for the rest of the loop and removal happens once below. The
				// merged-away vertex is not tagged and stays in the vertex list.
				collapseEdge(geom, i, j, false);
				geom.clearTagElement(i, 1);
				geom.clearTagElement(neighbour, 1);
				break;
			}
		}
	}
	// Collapsing a quad or larger polygon shrinks it, so element sizes may now differ.
	geom.removeMarkedElements();
	geom.assureDimOfElements();
}

/**
 * Cut the element set along the given polygons by duplicating the vertices
 * on the polygons and assigning the copies to the elements on either side.
 */
public static void cutAlongPolygonSet(PgElementSet geom, PgPolygonSet polygons) {
	// Cutting works in two passes. Interior polygon vertices are duplicated while walking around
	// their vertex star, then polygon end points are split into one copy per sector bounded by
	// polygon edges. Attribute copies for new vertices are queued in the vectors below in the same
	// order as their vertex indices and written back at the end.
	if(geom == null || polygons == null) {
		PsDebug.warning(PsConfig.getMessage(65000));
		return;
	}
	int numPolygons	= polygons.getNumPolygons();
	if(numPolygons == 0) {
		return;
	}
	// Works on a clone so polygon end indices can be rewritten without touching the caller's set.
	// The second-side copy of each polygon is appended to this clone.
	PgPolygonSet cutSet	= (PgPolygonSet)polygons.clone();
	int numNewVertices	= 0;
	int numNewPolygons	= 0;
	Vector newVertices		= new Vector();
	boolean hasVertexColors	= geom.hasVertexColors();
	Vector newColors		= new Vector();
	boolean hasVertexNormals= geom.hasVertexNormals();
	Vector newNormals		= new Vector();
	boolean hasVertexTextures= geom.hasVertexTextures();
	Vector newTextures		= new Vector();
	int numVectorFields		= geom.getNumVectorFields();
	Vector[] newFieldVectors= new Vector[numVectorFields];
	boolean[] isVertexField	= new boolean[numVectorFields];
	for(int i=0; i < numVectorFields; i++) {
		isVertexField[i]	= geom.getVectorField(i).getBasedOn() == PgVectorField.VERTEX_BASED;
		if(isVertexField[i]) {
			newFieldVectors[i]	= new Vector();
		}
	}
	int numElements		= geom.getNumElements();
	int numVertices		= geom.getNumVertices();
	PiVector[] elements	= geom.getElements();
	// Number of polygon edges incident to each vertex.
	PiVector polyValence	= new PiVector(numVertices);
	for(int i=0; i < numPolygons; i++) {
		PiVector polygon	= cutSet.getPolygon(i);
		int size		= polygon.getSize();
		for(int j=1; j < size; j++) {
			// A vertex on k polygon edges ends with valence k. Interior polygon vertices are reset
			// to 0 later, so only end points reach the second pass.
			polyValence.m_data[polygon.m_data[j-1]]++;
			polyValence.m_data[polygon.m_data[j]]++;
		}
	}
	PgVertexStar star		= new PgVertexStar();
	PiVector[] vertexStars	= new PiVector[numVertices];
	boolean[] isClosedStar	= new boolean[numVertices];
	boolean[] visited		= new boolean[numVertices];
	// Stores the ordered star of every vertex that lies on a polygon, built once from the first
	// element found containing it, together with whether that star is closed. The stars are taken
	// before any vertex index changes.
	for(int i=0; i < numElements; i++) {
		int size		= elements[i].getSize();
		for(int j=0; j < size; j++) {
			if(visited[elements[i].m_data[j]]) {
				continue;
			}
			visited[elements[i].m_data[j]]	= true;
			if(polyValence.m_data[elements[i].m_data[j]] > 0) {
				star.makeVertexStar(geom, elements[i].m_data[j], i);
				vertexStars[elements[i].m_data[j]]	= PiVector.copyNew(star.getElement());
				isClosedStar[elements[i].m_data[j]]	= star.isClosed();
			}
		}
	}
	PiVector[] neighbours	= geom.getNeighbours();
	// Each polygon is walked through its interior vertices. For every one, the star elements are
	// divided into the two sides of the polygon path, and the side marked in onSide receives a new
	// copy of the vertex.
	for(int i=0; i < numPolygons; i++) {
		PiVector polygon	= cutSet.getPolygon(i);
		PiVector newPolygon	= PiVector.copyNew(polygon);
		int size			= polygon.getSize();
		// Polygons with two vertices have no interior vertex and only take part in the end-point
		// pass.
		if(size > 2) {
			// prevA and prevB both start at the polygon's first vertex. After each step prevA is
			// the original interior vertex and prevB its new copy, which is how the next step
			// tells the two sides apart.
			int prevA	= polygon.m_data[0];
			int prevB	= polygon.m_data[0];
			int curVert	= polygon.m_data[1];
			int nextVert= polygon.m_data[2];
			for(int k=1; k < size-1; k++) {
				PiVector starElems	= vertexStars[curVert];
				int starSize		= starElems.getSize();
				// Elements of the star which get the new vertex.
				boolean[] onSide	= new boolean[starSize];
				// posB becomes the last star element containing prevB, and loc its position there.
				// posA is then the star element on the other side of the edge curVert-prevB,
				// chosen by comparing the star order with that element's neighbour entry.
				int posB	= -1;
				int loc		= -1;
				for(int m=0; m < starSize; m++) {
					PiVector elem	= elements[starElems.m_data[m]];
					int elemSize	= elem.getSize();
					for(int n=0; n < elemSize; n++) {
						if(elem.m_data[n] == prevB) {
							posB	= m;
							loc		= n;
						}
					}
				}
				PiVector elem		= elements[starElems.m_data[posB]];
				int elemSize		= elem.getSize();
				PiVector elemNeighb	= neighbours[starElems.m_data[posB]];
				int posA;
				if(elem.m_data[(loc-1+elemSize)%elemSize] == curVert) {
					if(starElems.m_data[(posB+1)%starSize] == elemNeighb.m_data[(loc-2+elemSize)%elemSize]) {
						posA	= (posB+1)%starSize;
					}
					else {
						posA	= (posB-1+starSize)%starSize;
					}
				}
				else if(starElems.m_data[(posB+1)%starSize] == elemNeighb.m_data[(loc-1+elemSize)%elemSize]) {
					posA	= (posB+1)%starSize;
				}
				else {
					posA	= (posB-1+starSize)%starSize;
				}
				// Rotates around curVert from posB, marking elements for the new vertex, until the
				// path reaches nextVert or the star runs into an open edge (doneB). Each step
				// finds prevB in the current element, takes the vertex on the far side as the new
				// prevB, and moves to the star position holding the element across that edge.
				boolean doneB	= false;
				while(!doneB && prevB != nextVert) {
					onSide[posB]	= true;
					PiVector cur		= elements[starElems.m_data[posB]];
					PiVector curNeighb	= neighbours[starElems.m_data[posB]];
					int curSize			= cur.getSize();
					for(int m=0; m < curSize; m++) {
						if(cur.m_data[m] == prevB) {
							loc	= m;
						}
					}
					if(cur.m_data[(loc-1+curSize)%curSize] == curVert) {
						if(starElems.m_data[(posB+1)%starSize] == curNeighb.m_data[(loc-3+curSize)%curSize]) {
							posB	= (posB+1)%starSize;
						}
						else if(starElems.m_data[(posB-1+starSize)%starSize] == curNeighb.m_data[(loc-3+curSize)%curSize]) {
							posB	= (posB-1+starSize)%starSize;
						}
						else {
							doneB	= true;
						}
						prevB	= cur.m_data[(loc-2+curSize)%curSize];
					}
					else {
						if(starElems.m_data[(posB+1)%starSize] == curNeighb.m_data[loc]) {
							posB	= (posB+1)%starSize;
						}
						else if(starElems.m_data[(posB-1+starSize)%starSize] == curNeighb.m_data[loc]) {
							posB	= (posB-1+starSize)%starSize;
						}
						else {
							doneB	= true;
						}
						prevB	= cur.m_data[(loc+2)%curSize];
					}
				}
				// Same rotation from posA in the other direction, marking elements that keep the
				// original vertex.
				boolean doneA	= false;
				while(!doneA && prevA != nextVert) {
					onSide[posA]	= false;
					PiVector cur		= elements[starElems.m_data[posA]];
					PiVector curNeighb	= neighbours[starElems.m_data[posA]];
					int curSize			= cur.getSize();
					for(int m=0; m < curSize; m++) {
						if(cur.m_data[m] == prevA) {
							loc	= m;
						}
					}
					if(cur.m_data[(loc-1+curSize)%curSize] == curVert) {
						if(starElems.m_data[(posA+1)%starSize] == curNeighb.m_data[(loc-3+curSize)%curSize]) {
							posA	= (posA+1)%starSize;
						}
						else if(starElems.m_data[(posA-1+starSize)%starSize] == curNeighb.m_data[(loc-3+curSize)%curSize]) {
							posA	= (posA-1+starSize)%starSize;
						}
						else {
							doneA	= true;
						}
						prevA	= cur.m_data[(loc-2+curSize)%curSize];
					}
					else {
						if(starElems.m_data[(posA+1)%starSize] == curNeighb.m_data[loc]) {
							posA	= (posA+1)%starSize;
						}
						else if(starElems.m_data[(posA-1+starSize)%starSize] == curNeighb.m_data[loc]) {
							posA	= (posA-1+starSize)%starSize;
						}
						else {
							doneA	= true;
						}
						prevA	= cur.m_data[(loc+2)%curSize];
					}
				}
				// If the A walk stopped at an open edge, the B walk continues until its own open
				// edge and marks the elements it passes false. In the opposite case the A walk
				// continues and marks them true.
				if(doneA) {
					while(!doneB) {
						onSide[posB]	= false;
						PiVector cur		= elements[starElems.m_data[posB]];
						PiVector curNeighb	= neighbours[starElems.m_data[posB]];
						int curSize			= cur.getSize();
						for(int m=0; m < curSize; m++) {
							if(cur.m_data[m] == prevB) {
								loc	= m;
							}
						}
						if(cur.m_data[(loc-1+curSize)%curSize] == curVert) {
							if(starElems.m_data[(posB+1)%starSize] == curNeighb.m_data[(loc-3+curSize)%curSize]) {
								posB	= (posB+1)%starSize;
							}
							else if(starElems.m_data[(posB-1+starSize)%starSize] == curNeighb.m_data[(loc-3+curSize)%curSize]) {
								posB	= (posB-1+starSize)%starSize;
							}
							else {
								doneB	= true;
							}
							prevB	= cur.m_data[(loc-2+curSize)%curSize];
						}
						else {
							if(starElems.m_data[(posB+1)%starSize] == curNeighb.m_data[loc]) {
								posB	= (posB+1)%starSize;
							}
							else if(starElems.m_data[(posB-1+starSize)%starSize] == curNeighb.m_data[loc]) {
								posB	= (posB-1+starSize)%starSize;
							}
							else {
								doneB	= true;
							}
							prevB	= cur.m_data[(loc+2)%curSize];
						}
					}
				}
				else if(doneB) {
					while(!doneA) {
						onSide[posA]	= true;
						PiVector cur		= elements[starElems.m_data[posA]];
						PiVector curNeighb	= neighbours[starElems.m_data[posA]];
						int curSize			= cur.getSize();
						for(int m=0; m < curSize; m++) {
							if(cur.m_data[m] == prevA) {
								loc	= m;
							}
						}
						if(cur.m_data[(loc-1+curSize)%curSize] == curVert) {
							if(starElems.m_data[(posA+1)%starSize] == curNeighb.m_data[(loc-3+curSize)%curSize]) {
								posA	= (posA+1)%starSize;
							}
							else if(starElems.m_data[(posA-1+starSize)%starSize] == curNeighb.m_data[(loc-3+curSize)%curSize]) {
								posA	= (posA-1+starSize)%starSize;
							}
							else {
								doneA	= true;
							}
							prevA	= cur.m_data[(loc-2+curSize)%curSize];
						}
						else {
							if(starElems.m_data[(posA+1)%starSize] == curNeighb.m_data[loc]) {
								posA	= (posA+1)%starSize;
							}
							else if(starElems.m_data[(posA-1+starSize)%starSize] == curNeighb.m_data[loc]) {
								posA	= (posA-1+starSize)%starSize;
							}
							else {
								doneA	= true;
							}
							prevA	= cur.m_data[(loc+2)%curSize];
						}
					}
				}
				// Appends a copy of the interior vertex at the next free index
				// numVertices+numNewVertices, and queues its color, normal, texture and
				// vertex-based field vectors in the same order.
				int origVert	= polygon.m_data[k];
				int newVert		= numVertices+numNewVertices;
				numNewVertices++;
				newVertices.addElement(PdVector.copyNew(geom.getVertex(origVert)));
				if(hasVertexColors) {
					newColors.addElement(geom.getVertexColor(origVert));
				}
				if(hasVertexNormals) {
					newNormals.addElement(geom.getVertexNormal(origVert).clone());
				}
				if(hasVertexTextures) {
					newTextures.addElement(PdVector.copyNew(geom.getVertexTexture(origVert)));
				}
				for(int m=0; m < numVectorFields; m++) {
					if(isVertexField[m]) {
						newFieldVectors[m].addElement(PdVector.copyNew(geom.getVectorField(m).getVector(origVert)));
					}
				}
				// The new-side polygon uses the copy. Zeroing the valence keeps this vertex out of
				// the end-point pass, and changeValue swaps the index in every element marked
				// onSide.
				newPolygon.m_data[k]	= newVert;
				polyValence.m_data[curVert]	= 0;
				for(int m=0; m < starSize; m++) {
					if(onSide[m]) {
						elements[starElems.m_data[m]].changeValue(curVert, newVert);
					}
				}
				// Advances one vertex along the polygon. nextVert is refreshed only while a vertex
				// k+2 exists, and the previous pair becomes the original and the copy of the
				// vertex just handled.
				curVert	= nextVert;
				if(k < size-2) {
					nextVert	= polygon.m_data[k+2];
				}
				prevA	= origVert;
				prevB	= newVert;
			}
		}
		// A two-vertex polygon whose ends both carry tag 14 is kept as a cut only if its second
		// vertex occurs exactly twice among the star elements of its first vertex. Every other
		// polygon is appended to cutSet as its second side.
		if(newPolygon.getSize() == 2 && geom.hasTagVertex(newPolygon.m_data[0], 14)
		   && geom.hasTagVertex(newPolygon.m_data[1], 14)) {
			PiVector starElems	= vertexStars[newPolygon.m_data[0]];
			int starSize		= starElems.getSize();
			int count			= 0;
			for(int m=0; m < starSize; m++) {
				PiVector elem	= elements[starElems.m_data[m]];
				int elemSize	= elem.getSize();
				for(int n=0; n < elemSize; n++) {
					if(elem.m_data[n] == newPolygon.m_data[1]) {
						count++;
					}
				}
			}
			if(count == 2) {
				cutSet.setNumPolygons(numPolygons+numNewPolygons+1);
				cutSet.setPolygon(numPolygons+numNewPolygons, newPolygon);
				numNewPolygons++;
			}
		}
		else {
			cutSet.setNumPolygons(numPolygons+numNewPolygons+1);
			cutSet.setPolygon(numPolygons+numNewPolygons, newPolygon);
			numNewPolygons++;
		}
	}
	int numCutPolygons		= cutSet.getNumPolygons();
	PiVector[] cutPolygons	= cutSet.getPolygons();
	// Sets tag 1 on the end vertices of every boundary polygon. Tag 1 is also set on end-point
	// copies below and is cleared on all vertices at the end of the method.
	if(geom.hasBoundary()) {
		PgBndPolygon[] boundaries	= geom.getBoundaries();
		for(PgBndPolygon boundary : boundaries) {
			PiVector vertexInd	= boundary.getVertexInd();
			int size			= vertexInd.getSize();
			geom.setTagVertex(vertexInd.m_data[0], 1);
			geom.setTagVertex(vertexInd.m_data[size-1], 1);
		}
	}
	// Grows the vertex array once for all interior copies. End-point copies are added later
	// through addVertex, and their attributes are queued after these in the same order.
	geom.setNumVertices(numVertices+numNewVertices);
	for(int i=0; i < numNewVertices; i++) {
		geom.setVertex(numVertices+i, (PdVector)newVertices.elementAt(i));
	}
	// Split the polygon end points into one copy per sector of their star.
	for(int v=0; v < numVertices; v++) {
		// Only vertices with positive valence remain here. They are polygon end points, since
		// interior vertices were reset to 0.
		if(polyValence.m_data[v] <= 0) {
			continue;
		}
		PiVector starElems	= vertexStars[v];
		int starSize		= starElems.getSize();
		// locInds[s] is the position of v in star element s. polyEnds[2s] and polyEnds[2s+1] name
		// the polygon end lying on the edge before and after v in that element: 2p for the start
		// and 2p+1 for the end of polygon p, or -1 for none.
		PiVector locInds	= new PiVector(starSize);
		PiVector polyEnds	= new PiVector(2*starSize);
		polyEnds.setConstant(-1);
		boolean[] usedStart	= new boolean[numCutPolygons];
		boolean[] usedEnd	= new boolean[numCutPolygons];
		for(int s=0; s < starSize; s++) {
			PiVector elem	= elements[starElems.m_data[s]];
			int elemSize	= elem.getSize();
			for(int l=0; l < elemSize; l++) {
				if(elem.m_data[l] != v) {
					continue;
				}
				boolean hasPrev	= false;
				boolean hasNext	= false;
				locInds.m_data[s]	= l;
				// usedStart and usedEnd let each polygon end attach to a single element edge, so
				// the second element sharing that edge does not claim it again.
				for(int p=0; p < numCutPolygons; p++) {
					if(!usedStart[p] && cutPolygons[p].m_data[0] == v) {
						if(!hasPrev && elem.m_data[(l-1+elemSize)%elemSize] == cutPolygons[p].m_data[1]) {
							usedStart[p]	= true;
							polyEnds.m_data[2*s]	= 2*p;
							hasPrev	= true;
						}
						else if(!hasNext && elem.m_data[(l+1)%elemSize] == cutPolygons[p].m_data[1]) {
							usedStart[p]	= true;
							polyEnds.m_data[2*s+1]	= 2*p;
							hasNext	= true;
						}
					}
					if(!usedEnd[p]) {
						int last	= cutPolygons[p].getSize()-2;
						if(cutPolygons[p].m_data[last+1] == v) {
							if(!hasPrev && elem.m_data[(l-1+elemSize)%elemSize] == cutPolygons[p].m_data[last]) {
								usedEnd[p]	= true;
								polyEnds.m_data[2*s]	= 2*p+1;
								hasPrev	= true;
							}
							else if(!hasNext && elem.m_data[(l+1)%elemSize] == cutPolygons[p].m_data[last]) {
								usedEnd[p]	= true;
								polyEnds.m_data[2*s+1]	= 2*p+1;
								hasNext	= true;
							}
						}
					}
				}
			}
		}
		// For a closed star, startPos advances until it reaches an element with polygon ends on
		// both sides, or one with a single end whose edge vertex is also found in the next star
		// element next to v. Counting then starts inside a sector.
		int startPos	= 0;
		boolean inSector;
		if(isClosedStar[v]) {
			for(; polyEnds.m_data[2*startPos] == -1 || polyEnds.m_data[2*startPos+1] == -1; startPos++) {
				if(polyEnds.m_data[2*startPos] != -1) {
					PiVector elem		= elements[starElems.m_data[startPos]];
					int elemSize		= elem.getSize();
					PiVector nextElem	= elements[starElems.m_data[(startPos+1)%starSize]];
					int nextSize		= nextElem.getSize();
					if(elem.m_data[(locInds.m_data[startPos]+1)%elemSize]
					   == nextElem.m_data[(locInds.m_data[(startPos+1)%starSize]+1)%nextSize]
					   || elem.m_data[(locInds.m_data[startPos]+1)%elemSize]
					   == nextElem.m_data[(locInds.m_data[(startPos+1)%starSize]-1+nextSize)%nextSize]) {
						break;
					}
				}
				if(polyEnds.m_data[2*startPos+1] != -1) {
					PiVector elem		= elements[starElems.m_data[startPos]];
					int elemSize		= elem.getSize();
					PiVector nextElem	= elements[starElems.m_data[(startPos+1)%starSize]];
					int nextSize		= nextElem.getSize();
					if(elem.m_data[(locInds.m_data[startPos]-1+elemSize)%elemSize]
					   == nextElem.m_data[(locInds.m_data[(startPos+1)%starSize]+1)%nextSize]
					   || elem.m_data[(locInds.m_data[startPos]-1+elemSize)%elemSize]
					   == nextElem.m_data[(locInds.m_data[(startPos+1)%starSize]-1+nextSize)%nextSize]) {
						break;
					}
				}
			}
			inSector	= true;
		}
		else {
			// For an open star, counting starts at element 0. inSector depends on which side of
			// that element faces the open boundary and whether a polygon end lies on the other
			// side.
			PiVector elemNeighb	= neighbours[starElems.m_data[0]];
			int neighbSize		= elemNeighb.getSize();
			if(elemNeighb.m_data[(locInds.m_data[0]-1+neighbSize)%neighbSize] == -1) {
				inSector	= polyEnds.m_data[1] != -1;
			}
			else {
				inSector	= polyEnds.m_data[0] != -1;
			}
			startPos	= 0;
		}
		// Walks the star once from startPos and gives each element the index of the copy it will
		// use. numCopies grows whenever a polygon end starts a new sector.
		int numCopies		= 0;
		PiVector sectorOf	= new PiVector(starSize);
		for(int s=0; s < starSize; s++) {
			int pos		= (s+startPos)%starSize;
			sectorOf.m_data[pos]	= numCopies;
			if(inSector) {
				if(polyEnds.m_data[2*pos] != -1 && polyEnds.m_data[2*pos+1] != -1) {
					numCopies++;
				}
				else {
					inSector	= false;
				}
			}
			else if(polyEnds.m_data[2*pos] != -1 || polyEnds.m_data[2*pos+1] != -1) {
				inSector	= true;
				numCopies++;
			}
		}
		// An open star may need one more copy for the sector after its last element, and it always
		// keeps at least one vertex.
		if(!isClosedStar[v]) {
			PiVector lastNeighb	= neighbours[starElems.m_data[starSize-1]];
			int neighbSize		= lastNeighb.getSize();
			if(lastNeighb.m_data[(locInds.m_data[starSize-1]-1+neighbSize)%neighbSize] == -1) {
				if(polyEnds.m_data[2*starSize-1] == -1
				   && lastNeighb.m_data[(locInds.m_data[starSize-1]-2+neighbSize)%neighbSize] != -1) {
					numCopies++;
				}
			}
			else if(polyEnds.m_data[2*starSize-2] == -1) {
				numCopies++;
			}
			if(numCopies == 0) {
				numCopies	= 1;
			}
		}
		// Copy 0 reuses v itself. Further copies are appended with the same position, and their
		// attributes are queued.
		PiVector copies	= new PiVector(numCopies);
		copies.m_data[0]	= v;
		for(int c=1; c < numCopies; c++) {
			copies.m_data[c]	= geom.addVertex(PdVector.copyNew(geom.getVertex(v)));
			numNewVertices++;
			if(hasVertexColors) {
				newColors.addElement(geom.getVertexColor(v));
			}
			if(hasVertexNormals) {
				newNormals.addElement(geom.getVertexNormal(v).clone());
			}
			if(hasVertexTextures) {
				newTextures.addElement(PdVector.copyNew(geom.getVertexTexture(v)));
			}
			for(int m=0; m < numVectorFields; m++) {
				if(isVertexField[m]) {
					newFieldVectors[m].addElement(PdVector.copyNew(geom.getVectorField(m).getVector(v)));
				}
			}
		}
		// Tags the copies with 1 unless v has tag 14 and was not split.
		if(!geom.hasTagVertex(v, 14) || numCopies != 1) {
			for(int c=0; c < numCopies; c++) {
				geom.setTagVertex(copies.m_data[c], 1);
			}
		}
		// Rewrites v in each star element to its sector's copy, and moves the matching polygon end
		// indices in cutSet to that copy.
		for(int s=0; s < starSize; s++) {
			int newInd	= copies.m_data[sectorOf.m_data[s]];
			elements[starElems.m_data[s]].m_data[locInds.m_data[s]]	= newInd;
			if(polyEnds.m_data[2*s] != -1) {
				int end			= polyEnds.m_data[2*s];
				PiVector poly	= cutSet.getPolygon(end/2);
				int polySize	= poly.getSize();
				if(end%2 == 0) {
					poly.m_data[0]	= newInd;
				}
				else {
					poly.m_data[polySize-1]	= newInd;
				}
			}
			if(polyEnds.m_data[2*s+1] != -1) {
				int end			= polyEnds.m_data[2*s+1];
				PiVector poly	= cutSet.getPolygon(end/2);
				int polySize	= poly.getSize();
				if(end%2 == 0) {
					poly.m_data[0]	= newInd;
				}
				else {
					poly.m_data[polySize-1]	= newInd;
				}
			}
		}
	}
	// Writes the queued attributes for all new vertices, interior copies and end-point copies
	// alike, at indices numVertices onward.
	for(int i=0; i < numNewVertices; i++) {
		if(hasVertexColors) {
			geom.setVertexColor(numVertices+i, (Color)newColors.elementAt(i));
		}
		if(hasVertexNormals) {
			geom.setVertexNormal(numVertices+i, (PdVector)newNormals.elementAt(i));
		}
		if(hasVertexTextures) {
			geom.setVertexTexture(numVertices+i, (PdVector)newTextures.elementAt(i));
		}
	}
	// Vertex-based vector fields are resized to the new vertex count before the copies are stored.
	for(int i=0; i < numVectorFields; i++) {
		if(isVertexField[i]) {
			geom.getVectorField(i).setNumVectors(numNewVertices+numVertices);
			for(int j=0; j < numNewVertices; j++) {
				geom.getVectorField(i).setVector(numVertices+j, (PdVector)newFieldVectors[i].elementAt(j));
			}
		}
	}
	// Neighbours and boundaries are rebuilt from scratch, because the cut changed which elements
	// share vertices.
	geom.setElements(elements);
	geom.makeNeighbour();
	if(geom.hasBoundary()) {
		geom.removeBoundaries();
	}
	PwBoundary.makeBoundary(geom);
	int numAllVertices	= geom.getNumVertices();
	for(int i=0; i < numAllVertices; i++) {
		geom.clearTagVertex(i, 1);
	}
}

/**
 * Removes degenerate elements, splits non-manifold edges, rebuilds neighbours because that split
 * changes element sizes, splits non-manifold vertices, and finally centrally splits elements with
 * degenerate neighbourhoods. The vertex stars used in the later steps depend on the neighbour
 * arrays rebuilt in between.
 */
public static void makeManifold(PgElementSet geom) {
	PuCleanMesh.removeDegenerateElements(geom);
	removeNonManifoldEdges(geom);
	geom.makeNeighbour();
	splitNonManifoldVertices(geom);
	removeNeighbourhoodDegenerations(geom);
}

/**
 * For every element not yet marked for removal, removes its first tag-1 vertex that is not already
 * removed and fills the hole. Each element triggers at most one removal per call.
 */
public static void removeSelectedVerticesAndFill(PgElementSet geom) {
    int numElements    = geom.getNumElements();
    for(int i=0; i < numElements; i++) {
        if(geom.hasTagElement(i, 2)) {
            continue;
        }
        PiVector element= geom.getElement(i);
        int size    = element.getSize();
        for(int j=0; j < size; j++) {
            // A tag-2 vertex was removed by an earlier fill, since removeVertexAndFill tags it 2,
            // so a vertex shared by several elements is handled once.
            if(geom.hasTagVertex(element.m_data[j], 2)) {
                continue;
            }
            else if(geom.hasTagVertex(element.m_data[j], 1)) {
                removeVertexAndFill(geom, element.m_data[j], i);
                break;
            }
        }
    }
    // Deletion is deferred to here so the element and vertex indices used in the loop stay valid.
    geom.removeMarkedElements();
    geom.removeMarkedVertices();
    geom.assureDimOfElements();
}

/**
 * Removes vertexInd and covers its star with one polygon made from the star's link, appended as
 * element numElements. Elements with four or more vertices only lose the vertex and border the new
 * polygon. Triangles are tagged 2 and their outer neighbour is redirected to the new polygon.
 * Example: an interior vertex of valence 6 in a triangle mesh yields a hexagon and six tagged
 * triangles. The caller must run removeMarkedElements and removeMarkedVertices.
 */
public static void removeVertexAndFill(PgElementSet geom, int vertexInd,
	int elementInd) {
	PgVertexStar star	= new PgVertexStar();
	star.makeVertexStar(geom, vertexInd, elementInd);
	int numStarElements	= star.getSize();
	int numElements		= geom.getNumElements();
	PiVector starIndices	= star.getLink();
	int numLinkElements	= starIndices.getSize();
	PiVector neighbours	= new PiVector(numLinkElements);
	// For an open star, the link edge from the last link vertex back to the first spans the open
	// gap. That edge is opposite slot numLinkElements-2 of the new polygon, so this slot gets -1.
	if(!star.isClosed()) {
		neighbours.m_data[numLinkElements-2]	= -1;
	}
	int i,j;
	for(j=0; j < numStarElements; j++) {
		int cellInd		= star.getElement().m_data[j];
		int vertexLoc	= star.getVertexLocInd().m_data[j];
		PiVector element	= geom.getElement(cellInd);
		int numVert		= element.getSize();
		if(numVert >= 4) {
			// Just remove vertex from element.
			geom.setDimOfElements(-1);
			// A surviving element borders the new polygon across the link edge it contributes,
			// which is slot j-1 of that polygon.
			neighbours.m_data[(j+numLinkElements-1)%numLinkElements] = cellInd;
			PiVector neighbour = geom.getNeighbour(cellInd);
			// The shrunken element starts right after the removed vertex, and the neighbour
			// entries shift with it. The edge from its last to its first entry now borders the new
			// polygon and is opposite slot numVert-3. Example: quad [v0,v1,v2,v3] losing v0
			// becomes [v1,v2,v3], and slot 1, opposite v2, points to the new polygon.
			PiVector new_element	= new PiVector(numVert-1);
			PiVector new_neighbour	= new PiVector(numVert-1);
			for(i=0; i < numVert-1; i++) {
				new_element.m_data[i]		= element.m_data[(vertexLoc+i+1)%numVert];
				new_neighbour.m_data[(i+numVert-2)%(numVert-1)]	= 
					neighbour.m_data[(vertexLoc+i)%numVert];
			}
			new_neighbour.m_data[numVert-3]	= numElements;
			geom.setElement(cellInd, new_element);
			geom.setNeighbour(cellInd, new_neighbour);
		}
		else {
			// A triangle disappears. Its edge opposite the vertex becomes a link edge, so the
			// element across it, if any, now neighbours the new polygon.
			int loc			= vertexLoc;
			int neighbourInd= geom.getNeighbour(cellInd).m_data[loc];
			neighbours.m_data[(j+numLinkElements-1)%numLinkElements]= neighbourInd;
			if(neighbourInd != -1) {
				geom.getNeighbour(neighbourInd).m_data[geom.getOppVertexLocInd(cellInd, loc)]	= numElements;
			}
			geom.setTagElement(cellInd, 2);
		}
	}
	// Tag 2 makes removeSelectedVerticesAndFill skip this vertex and a later removeMarkedVertices
	// delete it.
	geom.setTagVertex(vertexInd, 2);

	// Append auxiliary element.
	geom.addElement(starIndices);
	geom.setNeighbour(numElements, neighbours);
	geom.assureDimOfElements();
}
/**
 * Collapse edge of an element by merging its second vertex into its first vertex.
 * @param elementInd element number of element with the edge.
 * @param edgeLoc edge number of the edge in element elementInd.
 * @return Returns index of the remaining vertex or -1 on error.
 */
public static int collapseEdge(PgElementSet geom,
						   int elementInd, int edgeLoc)
{
	return collapseEdge(geom, elementInd, edgeLoc, true);
}
/**
 * Collapse edge of an element by merging its second vertex into its first vertex.
 * @param elementInd element number of element with the edge.
 * @param edgeLoc edge number of the edge in element elementInd.
 * @return Returns index of the remaining vertex or -1 on error.
 */
protected	static int collapseEdge(PgElementSet geom,
						   int elementInd, int edgeLoc,
						   boolean eliminate)
{
	// Return error if geom is null.
	if(geom == null) return -1;

	// Merges the vertex at edgeLoc+2 into the one at edgeLoc+1, the endpoints of the edge opposite
	// vertex edgeLoc, then shrinks or removes the one or two elements on that edge. With
	// eliminate=false nothing is deleted, only tagged, so callers can batch removals.
	int numElements	= geom.getNumElements();
	if(elementInd < 0 || elementInd >= numElements) {
		return -1;
	}

	// Return error if neighbours do not exist.
	if(geom.getNeighbours() == null) return -1;
	PiVector neighbour	= geom.getNeighbour(elementInd);

	// Get index of second element adjacent to the edge.
	int neighbourLoc= -1;
	// oldInd is the element across the edge, or -1 on the boundary. Its matching slot must be read
	// before any element is rewritten.
	int oldInd		= neighbour.m_data[edgeLoc];
	if(oldInd != -1) {
		neighbourLoc = geom.getOppVertexLocInd(elementInd, edgeLoc);
	}

	// Get vertices of edge.
	PiVector element	= geom.getElement(elementInd);
	int dim				= element.getSize();
	int[] vertices		= new int[2];
	vertices[0]		= element.m_data[(edgeLoc+1)%dim];
	vertices[1]		= element.m_data[(edgeLoc+2)%dim];
	// Tag 1 pins a vertex. If only one endpoint carries it, that endpoint survives unmoved,
	// swapping the pair if needed; otherwise the survivor moves to the midpoint of the edge.
	if(geom.hasTagVertex(vertices[1], 1)
	   && !geom.hasTagVertex(vertices[0], 1)) {
		int dummy	= vertices[0];
		vertices[0]	= vertices[1];
		vertices[1]	= dummy;
	}
	else if(!geom.hasTagVertex(vertices[1], 1)
			&& geom.hasTagVertex(vertices[0], 1)) {
	}
	else {
		geom.getVertex(vertices[0]).add(geom.getVertex(vertices[1]));
		geom.getVertex(vertices[0]).multScalar(0.5);
	}
	// Every element in the star of the removed vertex, built from elementInd, is rewritten to the
	// survivor.
	PgVertexStar star	= new PgVertexStar();
	star.makeVertexStar(geom, vertices[1], elementInd);
	int numStarElements	= star.getSize();
	for(int i=0; i < numStarElements; i++) {
		PiVector elem = geom.getElement(star.getElement().m_data[i]);
		dim = elem.getSize();
		for(int j=0; j < dim; j++) {
			if(elem.m_data[j] == vertices[1]) {
				elem.m_data[j] = vertices[0];
			}
		}
	}
	if(eliminate) {
		geom.setTagVertex(vertices[1], 2);
	}

	// Remove or shrink the incident elements.
	PiVector[] cells;
	PiVector[] neighbours;
	int[] cellInd;
	int[] cellLoc;
	// One or two cells own the collapsed edge: elementInd and, unless the edge is on the boundary,
	// oldInd.
	if(oldInd == -1) {
		cells		= new PiVector[1];
		neighbours	= new PiVector[1];
		cellInd		= new int[1];
		cellLoc		= new int[1];
	}
	else {
		cells		= new PiVector[2];
		neighbours	= new PiVector[2];
		cellInd		= new int[2];
		cellLoc		= new int[2];
	}
	cells[0]		= geom.getElement(elementInd);
	neighbours[0]	= geom.getNeighbour(elementInd);
	cellInd[0]		= elementInd;
	cellLoc[0]		= edgeLoc;
	if(oldInd != -1) {
		cells[1]		= geom.getElement(oldInd);
		neighbours[1]	= geom.getNeighbour(oldInd);
		cellInd[1]		= oldInd;
		cellLoc[1]		= neighbourLoc;
	}

	for(int i=0; i < cells.length; i++) {
		int dim1		= cells[i].getSize();
		// A polygon with more than three vertices drops one corner. The loop skips the slot whose
		// edge now has the survivor at both ends and shifts the remaining vertices one position,
		// so each neighbour entry stays opposite its vertex. Both corner textures are first set to
		// their average, so the kept corner carries it.
		if(dim1 != 3) {
			PiVector new_element	= new PiVector(dim1-1);
			PiVector nNeighbour		= new PiVector(dim1-1);
			PdVector[] textures		= new PdVector[dim1-1];
			int check	= 0;
			if(geom.hasElementTextures()) {
				geom.getElementTexture(cellInd[i])[(cellLoc[i]+2)%dim1].add(geom.getElementTexture(cellInd[i])[(cellLoc[i]+1)%dim1]);
				geom.getElementTexture(cellInd[i])[(cellLoc[i]+2)%dim1].multScalar(0.5);
				geom.getElementTexture(cellInd[i])[(cellLoc[i]+1)%dim1].copy(geom.getElementTexture(cellInd[i])[(cellLoc[i]+2)%dim1]);
			}
			for(int j=0; j < dim1; j++) {
				if(cells[i].m_data[(j+1)%dim1] == vertices[0] &&
				   cells[i].m_data[(j+2)%dim1] == vertices[0]) {
				}
				else {
					nNeighbour.m_data[check]	= neighbours[i].m_data[j];
					new_element.m_data[(check+1)%(dim1-1)] = cells[i].m_data[(j+1)%dim1];
					if(geom.hasElementTextures()) {
						textures[(check+1)%(dim1-1)]	= geom.getElementTexture(cellInd[i])[(j+1)%dim1];
					}
					check++;
				}
			}
			geom.setElement(cellInd[i], new_element);
			geom.setNeighbour(cellInd[i], nNeighbour);
			if(geom.hasElementTextures()) {
				geom.setElementTexture(cellInd[i], textures);
			}
			// Element sizes now differ, so the fixed element dimension is switched off.
			if(geom.getDimOfElements() != -1) {
				geom.setDimOfElements(-1);
			}
		}
		else {
			// A triangle collapses to a line. The elements across its two other edges become
			// neighbours of each other, and the triangle is tagged 2.
			if(neighbours[i].m_data[(cellLoc[i]+1)%dim1] != -1) {
				PiVector neighbour2	= geom.getNeighbour(neighbours[i].m_data[(cellLoc[i]+1)%dim1]);
				int loc	= geom.getOppVertexLocInd(cellInd[i], (cellLoc[i]+1)%dim1);
				neighbour2.m_data[loc]	= neighbours[i].m_data[(cellLoc[i]+2)%dim1];
			}
			if(neighbours[i].m_data[(cellLoc[i]+2)%dim1] != -1) {
				PiVector neighbour2	= geom.getNeighbour(neighbours[i].m_data[(cellLoc[i]+2)%dim1]);
				int loc	= geom.getOppVertexLocInd(cellInd[i], (cellLoc[i]+2)%dim1);
				neighbour2.m_data[loc]	= neighbours[i].m_data[(cellLoc[i]+1)%dim1];
			}
			geom.setTagElement(cellInd[i], 2);
		}
	}
	// Only the public variant removes tagged elements and vertices here. With eliminate=false the
	// caller does this after its whole loop.
	if(eliminate) {
		geom.removeMarkedElements();
		geom.removeMarkedVertices();
		if(geom.getDimOfElements() != 3) {
			geom.assureDimOfElements();
		}
	}
	return vertices[0];
}

/**
 * Splits without marking the cut as a boundary, so the two halves become neighbours.
 */
public static void splitElement(PgElementSet geom, int elementInd,
	int cutInd1, int cutInd2) {

	splitElement(geom, elementInd, cutInd1, cutInd2, false);
}

/**
 * Splits the element along the diagonal between its local positions cutInd1 and cutInd2. The first
 * half keeps the index and runs from cutInd1 to cutInd2; the second is appended at numElements and
 * runs from cutInd2 around to cutInd1. Example: a pentagon cut at 1 and 3 gives [v1,v2,v3] and
 * [v3,v4,v0,v1]. Equal, adjacent or wrap-adjacent positions return unchanged.
 */
public static void splitElement(PgElementSet geom, int elementInd,
	int cutInd1, int cutInd2, boolean isBoundary) {
	int numElements	= geom.getNumElements();
	boolean hasNeighbour = geom.getNeighbours() != null;
	PiVector element	= geom.getElement(elementInd);
	int dim			= element.getSize();

	if(cutInd1 < 0 || cutInd1 >= dim || cutInd2 < 0 || cutInd2 >= dim) {
		PsDebug.warning("Cut index out of range");
		return;
	}
	if(Math.abs(cutInd1-cutInd2) <= 1) {
		return;
	}
	if(Math.abs(cutInd1-cutInd2) == dim-1) {
		return;
	}

	// Neighbours and textures are copied before setElement replaces the element, because the new
	// arrays are built from the old layout.
	PiVector neig_cur	= null;
	if(hasNeighbour) {
		neig_cur	= PiVector.copyNew(geom.getNeighbour(elementInd));
	}
	PdVector[] textures_cur	= null;
	if(geom.hasElementTextures()) {
		textures_cur	= PdVector.copyNew(geom.getElementTexture(elementInd));
	}
	// Each half holds the two cut endpoints plus the vertices between them, so the sizes add up to
	// dim+2.
	int[] dims	= {(cutInd2-cutInd1+dim)%dim+1, (cutInd1-cutInd2+dim)%dim+1};

	PiVector [] elements_new = new PiVector[2];
	for(int i=0; i < 2; i++) {
		elements_new[i] =  new PiVector(dims[i]);
	}

	for(int i=0; i<dims[0]; i++) {
		elements_new[0].m_data[i]	= element.m_data[(cutInd1+i)%dim];
	}
	for(int i=0; i<dims[1]; i++) {
		elements_new[1].m_data[i]	= element.m_data[(cutInd2+i)%dim];
	}
	geom.setElement(elementInd, elements_new[0]);
	geom.setNumElements(numElements+1);
	geom.setElement(numElements, elements_new[1]);

	// New neighbour arrays.
	if(neig_cur != null) {
		PiVector [] neighbours_new = new PiVector[2];
		for (int i=0; i<2; i++) {
			neighbours_new[i] =  new PiVector(dims[i]);
		}
		// Old slot cutInd1+i-1 lies across the edge between new vertices i and i+1, which in the
		// half is opposite vertex i-1; this is why the store is shifted by one. Slot dims[0]-2
		// faces the cut edge.
		for (int i=0; i<dims[0]-1; i++) {
			neighbours_new[0].m_data[(i+dims[0]-1)%dims[0]] = neig_cur.m_data[(cutInd1+(i-1)+dim)%dim];
		}
		// The cut edge links the halves to each other, unless isBoundary is set, in which case
		// both sides get -1.
		neighbours_new[0].m_data[dims[0]-2] = isBoundary ? -1 : numElements;

		for(int i=0; i<dims[1]-1; i++) {
			neighbours_new[1].m_data[(i+dims[1]-1)%dims[1]] = neig_cur.m_data[(cutInd2+(i-1)+dim)%dim];
			// Outer elements that border the second half still point at elementInd. The entry
			// whose edge matches the same vertex pair, in either order, is redirected to
			// numElements.
			if (neig_cur.m_data[(cutInd2+(i-1)+dim)%dim] != -1) {
				PiVector neig_next = geom.getNeighbour(neig_cur.m_data[(cutInd2+(i-1)+dim)%dim]);
				PiVector elem = geom.getElement(neig_cur.m_data[(cutInd2+(i-1)+dim)%dim]);
				int dim1 = elem.getSize();
				for(int j=0; j<dim1; j++) {
					if (neig_next.m_data[j] == elementInd  &&
						((elem.m_data[(j+1)%dim1] == elements_new[1].m_data[i] &&
						  elem.m_data[(j+2)%dim1] == elements_new[1].m_data[i+1])
						 || (elem.m_data[(j+1)%dim1] == elements_new[1].m_data[i+1] &&
							 elem.m_data[(j+2)%dim1] == elements_new[1].m_data[i])
						 )) {
					  neig_next.m_data[j] = numElements;
					}
				}
			}
		}
		neighbours_new[1].m_data[dims[1]-2] = isBoundary ? -1 : elementInd;
		geom.setNeighbour(elementInd, neighbours_new[0]);
		geom.setNeighbour(numElements, neighbours_new[1]);
	}

	// Element-based data of the new element (field vectors, colors, back colors, normal) copies
	// that of the original. The second half gets fresh texture copies, while the first half reuses
	// the existing vectors.
	for(int j=0; j<geom.getNumVectorFields(); j++) {
		PgVectorField vf = geom.getVectorField(j);
		if(vf.getBasedOn() == PgVectorField.ELEMENT_BASED) {
			vf.setVector(numElements, PdVector.copyNew(vf.getVector(elementInd)));
		}
	}

	if(geom.hasElementColors()) {
		geom.setElementColor(numElements, geom.getElementColor(elementInd));
	}
	if(geom.hasElementBackColors()) {
		geom.setElementBackColor(numElements, geom.getElementBackColor(elementInd));
	}

	if (textures_cur != null) {
		PdVector [][] textures_new = new PdVector[2][];
		for (int i=0; i<2; i++) {
			textures_new[i] = new PdVector[dims[i]];
		}
		for(int i=0; i<dims[0]; i++) {
			textures_new[0][i] = textures_cur[(cutInd1+i)%dim];
		}
		for(int i=0; i<dims[1]; i++) {
			textures_new[1][i] = PdVector.copyNew(textures_cur[(cutInd2+i)%dim]);
		}
		geom.setElementTexture(elementInd, textures_new[0]);
		geom.setElementTexture(numElements, textures_new[1]);
	}
	if(geom.hasElementNormals()) {
		geom.setElementNormal(numElements, PdVector.copyNew(geom.getElementNormal(elementInd)));
	}
}

public void removeMarks() {
	removeMarks(m_geom);
}

public static void removeMarks(PgGeometry geom) {
	PwIdentify.removeMarks(geom);
}

/**
 * Fills every hole with triangles. Boundary polylines are joined into chains and loops and
 * triangulated as a polygon set sharing the mesh vertices. The triangles are appended as elements,
 * linked into the neighbour arrays and oriented to match the adjacent elements.
 */
public static void closeHoles(PgElementSet geom) {
	if(!geom.checkNeighbour(false)) {
		geom.makeNeighbour();
	}
	// Boundaries are built on demand. A mesh without any boundary returns unchanged after that.
	PgBndPolygon[] boundaries	= geom.getBoundaries();
	if(boundaries == null) {
		PwBoundary.makeBoundary(geom);
		boundaries			= geom.getBoundaries();
	}
	PgPolygonSet polySet= new PgPolygonSet();
	polySet.setNumVertices(geom.getNumVertices());
	polySet.setVertices(geom.getVertices());
	int numBnd	= boundaries.length;
	if(numBnd == 0) {
		return;
	}
	polySet.setNumPolygons(numBnd);
	for(int i=0; i < numBnd; i++) {
		polySet.setPolygon(i, boundaries[i].getVertexInd());
	}

	// Join all polygons in region.
	joinPolygons(polySet);

	// Triangulate regions.
	PiVector[] triangles= polySet.triangulate();
	int numNewElems= triangles.length;
	int numElem	= geom.getNumElements();
	geom.setNumElements(numElem + numNewElems);
	// Appending triangles to a mesh of other polygons mixes element sizes; a pure triangle mesh
	// keeps its fixed size.
	if(geom.getDimOfElements() != 3) {
		geom.setDimOfElements(-1);
	}
	for(int i=0; i < numNewElems; i++) {
		geom.setElement(numElem+i, triangles[i]);
	}
	geom.removeBoundaries();
	{	// Update neighbours of elements.
		// Old neighbour entries are kept and each new triangle starts with no neighbours; the edge
		// stars below fill them in.
		PiVector[] neighbours	= new PiVector[numElem+numNewElems];
		for(int i=0; i < numElem; i++) {
			neighbours[i]	= geom.getNeighbour(i);
		}
		for(int i=numElem; i < numElem+numNewElems; i++) {
			neighbours[i]	= new PiVector(-1, -1, -1);
		}
		geom.setNeighbours(neighbours);
	}
	// Link new triangles.
	PgEdgeStar[] stars		= geom.makeEdgeStars();
	int starLen = stars.length;
	// An edge with one element becomes boundary and an edge with two becomes a mutual link. On an
	// edge with more elements, the entries still at -1 (old boundary slots and new triangles) are
	// paired in the order met, and an odd one left over stays -1.
	for(int i=0; i < starLen; i++) {
		int[] elements		= stars[i].getElementInd();
		if(elements != null) {
			int newValence	= stars[i].getValence();
			if(newValence == 1) {
				geom.getNeighbour(elements[0]).setEntry(stars[i].getNeighbourLocInd(0), -1);
			}
			else if(newValence == 2) {
				geom.getNeighbour(elements[0]).setEntry(stars[i].getNeighbourLocInd(0), elements[1]);
				geom.getNeighbour(elements[1]).setEntry(stars[i].getNeighbourLocInd(1), elements[0]);
			}
			else if(newValence > 2) {
				int keep= -1;
				for(int j=0; j < newValence; j++) {
					if(geom.getNeighbour(elements[j]).m_data[stars[i].getNeighbourLocInd(j)] == -1) {
						if(keep == -1) {
							keep	= j;
						}
						else {
							// Change neighbours of elements elements[keep]
							// and elements[j] in edgeStar.
							geom.getNeighbour(elements[keep]).setEntry(stars[i].getNeighbourLocInd(keep), elements[j]);
							geom.getNeighbour(elements[j]).setEntry(stars[i].getNeighbourLocInd(j), elements[keep]);
							keep	= -1;
						}
					}
				}
				if(keep != -1) {
					geom.getNeighbour(elements[keep]).setEntry(stars[i].getNeighbourLocInd(keep), -1); 
				}
			}
		}
	}
	// Tag 1 marks new triangles whose orientation is not yet fixed. Each pass takes a tagged
	// triangle next to an old or already fixed element. If the shared edge runs the same way in
	// both, vertices 1 and 2 and neighbour slots 1 and 2 are swapped, which reverses the triangle
	// while keeping each neighbour opposite its vertex. Passes repeat until one fixes nothing, so
	// a triangle with no oriented neighbour keeps tag 1.
	for(int i=numElem; i < numElem+numNewElems; i++) {
		geom.setTagElement(i, 1);
	}
	boolean foundCurrent	= true;
	while(foundCurrent) {
		foundCurrent		= false;
		for(int i=numElem; i < numElem+numNewElems; i++) {
			if(!geom.hasTagElement(i, 1)) {
				continue;
			}
			PiVector curNeighbours	= geom.getNeighbour(i);
			for(int j=0; j < 3; j++) {
				if(!(curNeighbours.m_data[j] != -1 && !geom.hasTagElement(curNeighbours.m_data[j], 1)
					|| curNeighbours.m_data[j] < numElem && curNeighbours.m_data[j] != -1)) {
					continue;
				}
				PiVector curElem= geom.getElement(i);
				PiVector neigElem	= geom.getElement(curNeighbours.m_data[j]);
				int dim	= neigElem.getSize();
				if(curElem.m_data[(j+1)%3] == neigElem.m_data[(geom.getOppVertexLocInd(i, j)+1)%dim]) {
					// Exchange last two entries of triangle i.
					int dummy	= curElem.m_data[2];
					curElem.m_data[2]	= curElem.m_data[1];
					curElem.m_data[1]	= dummy;
					dummy	= curNeighbours.m_data[2];
					curNeighbours.m_data[2]	= curNeighbours.m_data[1];
					curNeighbours.m_data[1]	= dummy;
				}
				geom.clearTagElement(i, 1);
				foundCurrent	= true;
				break;
			}
		}
	}
	// Normals that already exist are recomputed to include the new triangles and any flipped
	// orientations.
	if(geom.hasVertexNormals()) {
	geom.makeVertexNormals();
	}
	if(geom.hasElementNormals()) {
	geom.makeElementNormals();
	}
}

public static int identifyVertices(PgPointSet geom, double maxDist) {
	return PuCleanMesh.identifyVertices(geom, maxDist);
}

/**
 * Gives each extra fan around a non-manifold vertex its own copy of that vertex. Returns, for
 * every vertex index old and new, the original index it was copied from. A vertex counts as
 * non-manifold here when its star, built from one element, holds fewer elements than the vertex
 * occurs in. Example: two cones touching at their tips, three elements each, give 6 occurrences;
 * the first star found has 3 elements, so those get a copy and the remaining 3 keep the original.
 */
public static PiVector splitNonManifoldVertices(PgElementSet geom) {
	int numCells	= geom.getNumElements();
	int numVertices	= geom.getNumVertices();
	PgVertexStar star	= new PgVertexStar();
	PiVector elemPerVertex	= new PiVector(numVertices);
	PiVector[] elements	= geom.getElements();
	int i;
	// elemPerVertex counts element occurrences per vertex and is lowered as fans are split off, so
	// the last fan matches the count and keeps the original index.
	for(i=0; i < numCells; i++) {
		int numVert		= elements[i].getSize();
		for(int k=0; k < numVert; k++) {
			elemPerVertex.m_data[elements[i].m_data[k]]++;
		}
	}

	// Loop over all vertices in geom:
	boolean[] alreadyChecked= new boolean[numVertices];
	int numVert			= numVertices;
	// newIndices starts as the identity and gains one entry per added copy, naming its source
	// vertex.
	PiVector newIndices	= new PiVector(numVert);
	for(i=0; i < numVertices; i++) {
		newIndices.m_data[i]	= i;
	}
	for(i=0; i < numCells; i++) {
		int numCurVert		= elements[i].getSize();
		for(int k=0; k < numCurVert; k++) {
			// Indices from numVertices on are copies created in this call and need no check.
			int curVertInd		= elements[i].m_data[k];
			// Check if the vertex was already considered in the star of a vertex.
			if(curVertInd >= numVertices || alreadyChecked[curVertInd]) {
				continue;
			}
			// Get the vertex star for the current vertex.
			star.makeVertexStar(geom, curVertInd, i);
			PiVector starElements	= star.getElement();
			int numStarElements	= starElements.getSize();
			// The star misses elements of another fan, so its own elements are moved to the new
			// index numVert. Normal, color, texture and vertex-based field vectors are copied to
			// that index.
			if(numStarElements < elemPerVertex.m_data[curVertInd]) {
				// Insert new vertex by copying the old one.
				for(int j=0; j < numStarElements; j++) {
					// Replace curVertInd by numVert.
					PiVector curElem	= elements[starElements.m_data[j]];
					int numCurElemVert= curElem.getSize();
					for(int l=0; l < numCurElemVert; l++) {
						if(curElem.m_data[l] == curVertInd) {
							curElem.m_data[l] = numVert;
						}
					}
				}
				elemPerVertex.m_data[curVertInd]	-= numStarElements;
				geom.addVertex(PdVector.copyNew(geom.getVertex(curVertInd)));
				newIndices.addEntry(curVertInd);
				if(geom.hasVertexNormals()) {
					geom.setVertexNormal(numVert, PdVector.copyNew(geom.getVertexNormal(curVertInd)));
				}
				if(geom.hasVertexColors()) {
					geom.setVertexColor(numVert, geom.getVertexColor(curVertInd));
				}

				if(geom.hasVertexTextures()) {
					geom.getVertexTextures()[numVert]	= PdVector.copyNew(geom.getVertexTextures()[curVertInd]);
				}
				if(geom.getNumVectorFields() > 0) {
					int nVF		= geom.getNumVectorFields();
					for(int l=0; l < nVF; l++) {
						PgVectorField vf	= geom.getVectorField(l);
						if(vf.getBasedOn() == PgVectorField.VERTEX_BASED) {
							vf.setNumVectors(numVert+1);
							vf.setVector(numVert, PdVector.copyNew(vf.getVector(curVertInd)));
						}
					}
				}
				// For an open star, boundary polygon entries on the first or last star element
				// that still name the old vertex are switched to the copy.
				if(!star.isClosed() && geom.hasBoundary()) {
					// Replace old index in boundaries.
					PgBndPolygon[] bounds	= geom.getBoundaries();
					int numBnds		= geom.getNumBoundaries();
					int firstElem		= starElements.m_data[0];
					int lastElem		= starElements.m_data[numStarElements-1];
					for(int j=0; j < numBnds; j++) {
						int numBndPts	= bounds[j].getNumVertices();
						PiVector bndElems= bounds[j].getElementInd();
						PiVector bndInds = bounds[j].getVertexInd();
						for(int l=0; l < numBndPts-1; l++) {
							if(bndElems.m_data[l] == firstElem ||
							   bndElems.m_data[l] == lastElem) {
								if(bndInds.m_data[l] == curVertInd) {
									bndInds.m_data[l] = numVert;
								}
								if(bndInds.m_data[(l+1)] == curVertInd) {
									bndInds.m_data[(l+1)] = numVert;
								}
							}
						}
					}
				}
				numVert++;
				// After the rewrite, slot k of element i holds the new index, which the range
				// check skips when the same slot is examined again.
				k--;
			}
			else if(curVertInd < numVertices) {
				alreadyChecked[curVertInd] = true;
			}
		}
	}

	return newIndices;
}

/**
 * Rotates the connectivity of a closed vertex star by one link step. Each star element keeps the
 * center vertex but takes the next link vertices, and the outer neighbours shift with them.
 * Example: a fan of six triangles [c,a_i,a_i+1] becomes [c,a_i+1,a_i+2]. Open stars are rejected
 * with a warning.
 */
public static void rotateStar(PgElementSet geom, int vertexIndex, int elementIndex)
{
	PgVertexStar star= new PgVertexStar();
	star.makeVertexStar(geom, vertexIndex, elementIndex);

	if(!star.isClosed()) {
		PsDebug.warning("Rotate star is only defined for interior vertices.");
		return;
	}

	int numElems	= star.getSize();
	PiVector starElems	= star.getElement();
	PiVector locIndices	= star.getVertexLocInd();
	int i,j;
	// Each element contributes dim-1 non-center vertices, one of which it shares with the next
	// element. The closed link therefore has dim-2 entries per element in total.
	int numVertices	= 0;
	for(i=0; i < numElems; i++) {
		PiVector curElem	= geom.getElement(starElems.m_data[i]);
		int dim			= curElem.getSize();
		numVertices		+= dim-2;
	}
	PiVector oldInds	= new PiVector(numVertices);
	PiVector newIndsNeig= new PiVector(numVertices);
	PiVector oldLocInds	= new PiVector(numVertices);
	PiVector newInds	= new PiVector(numVertices);
	PiVector[] newElemInds	= new PiVector[numElems];
	PiVector[] oldElemInds	= new PiVector[numElems];

	// Collects the link in order into newInds. For each link edge it also records the owning star
	// element (oldInds), the outer neighbour across it (newIndsNeig) and that neighbour's slot
	// facing back (oldLocInds). newElemInds and oldElemInds record, per element, which link
	// position each vertex and edge came from.
	int count	= 0;
	// Collect indices in array.
	PgVertexStar nStar	= new PgVertexStar();
	for(i=0; i < numElems; i++) {
		PiVector curElem= geom.getElement(starElems.m_data[i]);
		int dim		= curElem.getSize();
		newElemInds[i]	= new PiVector(dim);
		oldElemInds[i]	= new PiVector(dim);

		// If the vertex after the center in this element is not the link vertex written last, the
		// element lies the other way round, and its vertices are read backwards.
		if(i != 0 && curElem.m_data[(locIndices.m_data[i]+1)%dim] != newInds.m_data[count]) {
			nStar.makeVertexStar(geom, curElem.m_data[(locIndices.m_data[i]+dim-1)%dim], starElems.m_data[i]);
			// If a link vertex has a closed star of fewer than three elements, rotation would make
			// an element its own neighbour. Nothing has been written yet, so the method returns
			// without changes.
			if(nStar.isClosed() && nStar.getSize() < 3) {
				PsDebug.warning("Rotating star would generate a self-neighbouring element.");
				return;
			}
			for(j=0; j < dim-1; j++) {
				newInds.m_data[count%numVertices]		= curElem.m_data[(locIndices.m_data[i]+dim-1-j)%dim];
				newElemInds[i].m_data[(locIndices.m_data[i]+dim-1-j)%dim] = count%numVertices;

				if(j == dim-2) {
					break;
				}
				oldInds.m_data[count]	= starElems.m_data[i];
				oldElemInds[i].m_data[(locIndices.m_data[i]+dim-3-j)%dim] = count;
				newIndsNeig.m_data[count]	= geom.getNeighbour(starElems.m_data[i]).m_data[(locIndices.m_data[i]+dim-3-j)%dim];
				if(newIndsNeig.m_data[count] < 0) {
					oldLocInds.m_data[count]= -1;
				}
				else {
					oldLocInds.m_data[count]= geom.getOppVertexLocInd(starElems.m_data[i], (locIndices.m_data[i]+dim-3-j)%dim);
				}
				count++;
			}
		}
		else {
			nStar.makeVertexStar(geom, curElem.m_data[(locIndices.m_data[i]+1)%dim], starElems.m_data[i]);
			if(nStar.isClosed() && nStar.getSize() < 3) {
				PsDebug.warning("Rotating star would generate a self-neighbouring element.");
				return;
			}
			for(j=0; j < dim-1; j++) {
				newInds.m_data[count%numVertices]		= curElem.m_data[(locIndices.m_data[i]+1+j)%dim];
				newElemInds[i].m_data[(locIndices.m_data[i]+j+1)%dim] = count%numVertices;

				if(j == dim-2) {
					break;
				}
				oldInds.m_data[count]	= starElems.m_data[i];
				oldElemInds[i].m_data[(locIndices.m_data[i]+j)%dim] = count;
				newIndsNeig.m_data[count]	= geom.getNeighbour(starElems.m_data[i]).m_data[(locIndices.m_data[i]+j)%dim];
				if(newIndsNeig.m_data[count] < 0) {
					oldLocInds.m_data[count]= -1;
				}
				else {
					oldLocInds.m_data[count]= geom.getOppVertexLocInd(starElems.m_data[i], (locIndices.m_data[i]+j)%dim);
				}
				count++;
			}
		}
	}
	// Shifts every vertex and outer neighbour of each star element to the next link position,
	// modulo the link length.
	for(i=0; i < numElems; i++) {
		PiVector curElem	= geom.getElement(starElems.m_data[i]);
		PiVector curNeig	= geom.getNeighbour(starElems.m_data[i]);
		int dim			= curElem.getSize();
		for(j=0; j < dim-1; j++) {
			curElem.m_data[(locIndices.m_data[i]+1+j)%dim]= newInds.m_data[(newElemInds[i].m_data[(locIndices.m_data[i]+j+1)%dim]+1)%numVertices];
			if(j == dim-2) {
				break;
			}
			curNeig.m_data[(locIndices.m_data[i]+j)%dim]	= newIndsNeig.m_data[(oldElemInds[i].m_data[(locIndices.m_data[i]+j)%dim]+1)%numVertices];
		}
	}
	// Each outer neighbour now borders the star element that owned the preceding link edge, so its
	// back pointer is redirected to that element.
	for(i=0; i < numVertices; i++) {
		if(newIndsNeig.m_data[i] >= 0) {
			geom.getNeighbour(newIndsNeig.m_data[i]).m_data[oldLocInds.m_data[i]]	= oldInds.m_data[(i+numVertices-1)%numVertices];
		}
	}
}

public static int identifyFlatEdges(PgElementSet geom, double maxAngle) {
	return PwIdentify.identifyFlatEdges(geom, maxAngle);
}

public static int identifyFlatRegions(PgElementSet geom, double maxAngle) {
	return PwIdentify.identifyFlatRegions(geom, maxAngle);
}

public void setDisplay(PvDisplayIf di) {
	super.setDisplay(di);
}

public void markVertices(double maxAngle) {
	markVertices(m_geom, maxAngle);
}

public static void markVertices(PgPointSet geom, double maxAngle) {
	PwIdentify.markVertices(geom, maxAngle);
}


/**
 * Counts vertices whose star, built from the first element containing them, holds fewer elements
 * than the vertex occurs in. Each vertex is counted at most once, and the star depends on valid
 * neighbour arrays.
 */
public static int getNumNonManifoldVertices(PgElementSet geom) {
	int numCells	= geom.getNumElements();
	int numVertices	= geom.getNumVertices();
	PgVertexStar star	= new PgVertexStar();
	PiVector elemPerVertex	= new PiVector(numVertices);
	PiVector[] elements	= geom.getElements();
	int i;
	for(i=0; i < numCells; i++) {
		int numVert		= elements[i].getSize();
		for(int k=0; k < numVert; k++) {
			elemPerVertex.m_data[elements[i].m_data[k]]++;
		}
	}

	// Loop over all vertices in geom:
	boolean[] alreadyChecked= new boolean[numVertices];
	int numProblems		= 0;
	for(i=0; i < numCells; i++) {
		int numCurVert		= elements[i].getSize();
		for(int k=0; k < numCurVert; k++) {
			int curVertInd		= elements[i].m_data[k];
			if(alreadyChecked[curVertInd]) {
				continue;
			}
			// Get the vertex star for the current vertex.
			star.makeVertexStar(geom, curVertInd, i);
			PiVector starElements	= star.getElement();
			int numStarElements	= starElements.getSize();
			if(numStarElements < elemPerVertex.m_data[curVertInd]) {
				numProblems++;
			}
			alreadyChecked[curVertInd]	= true;
		}
	}
	return numProblems;
}

/**
 * Counts edges shared by more than two elements.
 */
public static int getNumNonManifoldEdges(PgElementSet geom) {
	PgEdgeStar[] eStars	= geom.makeEdgeStars();
	int numProblems		= 0;
	for(int i=0; i < eStars.length; i++) {
		if(eStars[i].getValence() > 2) {
			numProblems++;
		}
	}
	return numProblems;
}

/**
 * Counts the elements removeNeighbourhoodDegenerations would split, without changing the mesh.
 */
public static int getNumNeighbourhoodDegenerations(PgElementSet geom) {
	return removeNeighbourhoodDegenerations(geom, false);
}

/**
 * Splits each polyline at the vertex farthest from the segment between its end points, until every
 * part stays within maxDev times its chord length. Example: a chord of length 10 with maxDev 0.1
 * splits when a vertex lies more than 1 from the segment.
 */
public static void splitCurvedPolygons(PgPolygonSet geom, double maxDev) {
	int numPolygons	= geom.getNumPolygons();
	PdVector vec	= new PdVector(geom.getDimOfVertices());
	PdVector norVec	= new PdVector(geom.getDimOfVertices());
	int i	= 0;
	while(i < numPolygons) {
		PiVector poly	= geom.getPolygon(i);
		int dim		= poly.getSize();
		double maxDis	= 0;
		PdVector ver0	= geom.getVertex(poly.m_data[0]);
		PdVector ver1	= geom.getVertex(poly.m_data[dim-1]);
		PdVector norm	= PdVector.subNew(ver1, ver0);
		double len	= norm.length();
		norm.normalize();
		int newStart	= 0;
		// Distance to the segment: a projection before ver0 or beyond ver1 uses the distance to
		// that end point; otherwise it is the length of vec after its component along the chord is
		// removed.
		for(int j=1; j < dim-1; j++) {
			// Compute distance to segment ver0-ver1.
			vec.sub(geom.getVertex(poly.m_data[j]), ver0);
			norVec.copy(norm);
			double proP= PdVector.dot(norm, vec);
			double dist	= 0;
			if(proP < 0) {
				dist	= PdVector.dist(ver0, geom.getVertex(poly.m_data[j]));
			}
			else if(proP > len) {
				dist= PdVector.dist(ver1, geom.getVertex(poly.m_data[j]));
			}
			else {
				norVec.multScalar(-proP);
				vec.add(norVec);
				dist	= vec.length();
			}
			if(dist > maxDis) {
				maxDis	= dist;
				newStart= j;
			}
		}
		// The tail from the farthest vertex is appended as a new polygon, with color, normal and
		// size copied, so it is examined later in the loop. The current polygon is cut to end at
		// that vertex and i stays, so the shortened part is checked again. A closed polygon has
		// chord length 0, which makes the threshold 0.
		if(maxDis > len*maxDev) {
			// Split polygon.
			PiVector newPoly	= new PiVector(dim-newStart);
			for(int j=0; j < dim-newStart; j++) {
				newPoly.m_data[j]	= poly.m_data[j+newStart];
			}
			geom.addPolygon(newPoly);
			if(geom.hasPolygonColors()) {
				geom.setPolygonColor(numPolygons, geom.getPolygonColor(i));
			}
			if(geom.hasPolygonNormals()) {
				geom.setPolygonNormal(numPolygons, (PdVector)geom.getPolygonNormal(i).clone());
			}
			if(geom.hasPolygonSizes()) {
				geom.setPolygonSize(numPolygons, geom.getPolygonSize(i));
			}
			poly.setSize(newStart+1);
			numPolygons++;
		}
		else {
			i++;
		}
	}
}

/**
 * Replaces an element with dim vertices by dim triangles around its centroid. Triangle i is
 * [center, v_i, v_i+1]; triangle 0 keeps index elemInd and triangles 1..dim-1 are appended at
 * numElements+i-1. The centroid is appended as vertex numVertices with averaged color, texture and
 * vertex-based field vectors.
 */
public static void centralSplit(PgElementSet geom, int elemInd) {
	int numElements	= geom.getNumElements();
	if(elemInd > numElements-1) {
		return;
	}
	int numVertices	= geom.getNumVertices();
	PiVector element= geom.getElement(elemInd);
	PiVector neighbour	= null;
	boolean hasNeighbour= geom.getNeighbours() != null;
	if(hasNeighbour) {
		neighbour		= PiVector.copyNew(geom.getNeighbour(elemInd));
	}
	PdVector[] textures	= null;
	if(geom.hasElementTextures()) {
		textures		= PdVector.copyNew(geom.getElementTexture(elemInd));
	}
	int dim		= element.getSize();
	// Elements with fewer than three vertices are left alone, and no vertex has been added yet at
	// this point.
	if(dim < 3) {
		return;
	}

	PiVector[] elements	= new PiVector[dim];
	PdVector vec	= PdVector.copyNew(geom.getVertex(element.m_data[0]));
	for(int j=1; j < dim; j++) {
		vec.add(geom.getVertex(element.m_data[j]));
	}
	vec.multScalar(1.0/dim);
	geom.addVertex(vec);
	if(geom.hasVertexColors()) {
		int r	= 0;
		int g	= 0;
		int b	= 0;
		// Colors are averaged per channel with integer division, so red values 255 and 0 give 127.
		for(int j=0; j < dim; j++) {
			Color c	= geom.getVertexColor(element.m_data[j]);
			int rgb	= c.getRGB();
			r		+= (rgb>>16)&0xff;
			g		+= (rgb>>8)&0xff;
			b		+= rgb&0xff;
		}
		Color c	= new Color(r/dim, g/dim, b/dim);
		geom.setVertexColor(numVertices, c);
	}
	if(geom.hasVertexTextures()) {
		PdVector coord	= PdVector.copyNew(geom.getVertexTexture(element.m_data[0]));
		for(int j=1; j < dim; j++) {
			coord.add(geom.getVertexTexture(element.m_data[j]));
		}
		coord.multScalar(1.0/dim);
		geom.setVertexTexture(numVertices, coord);
	}

	for(int i=0; i < dim; i++) {
		elements[i]	= new PiVector(numVertices,
							   element.m_data[i],
							   element.m_data[(i+1)%dim]);
	}
	geom.setElement(elemInd, elements[0]);
	geom.setNumElements(numElements+dim-1);
	for(int i=1; i < dim; i++) {
		geom.setElement(numElements+i-1, elements[i]);
	}
	// Slot 0 of triangle i faces the outer edge v_i v_i+1, which was old slot i-1. Slot 1 faces
	// the edge to v_i+1 shared with triangle i+1, and slot 2 the edge to v_i shared with triangle
	// i-1. Example: for a quad in a set of n elements, triangle 0 gets neighbours (old slot 3, n,
	// n+2).
	if(neighbour != null) {
		PiVector[] neighbours	= PiVector.realloc(null, dim, 3);
		// First change neighbours from old element.
		neighbours[0].set(neighbour.m_data[dim-1],
						  numElements,
						  numElements+dim-2);
		neighbours[1].set(neighbour.m_data[0],
						  numElements+1,
						  elemInd);
		neighbours[dim-1].set(neighbour.m_data[dim-2],
							  elemInd,
							  numElements+dim-3);
		for(int i=2; i < dim-1; i++) {
			neighbours[i].set(neighbour.m_data[(i+dim-1)%dim],
							  numElements+i,
							  numElements+i-2);
		}
		geom.setNeighbour(elemInd, neighbours[0]);
		// Now write new neighbours.
		for(int i=1; i < dim; i++) {
			geom.setNeighbour(numElements+i-1, neighbours[i]);
			// Triangle 0 keeps elemInd, so only the outer neighbours of triangles 1..dim-1 need
			// their back pointer moved. The entry is found by matching the edge's two vertices in
			// either order, and open edges are skipped.
			if(neighbour.m_data[(i+dim-1)%dim] == -1) {
				continue;
			}
			PiVector testNeighbour	= geom.getNeighbour(neighbour.m_data[(i+dim-1)%dim]);
			PiVector testElem		= geom.getElement(neighbour.m_data[(i+dim-1)%dim]);
			int testDim				= testElem.getSize();
			for(int j=0; j < testDim; j++) {
				if(testNeighbour.m_data[j] != elemInd) {
					continue;
				}
				if((testElem.m_data[(j+1)%testDim]
					== elements[i].m_data[1]
					&& testElem.m_data[(j+2)%testDim]
					== elements[i].m_data[2])
				   ||
				   (testElem.m_data[(j+1)%testDim]
					== elements[i].m_data[2]
					&& testElem.m_data[(j+2)%testDim]
					== elements[i].m_data[1])) {
					testNeighbour.m_data[j]
						= numElements+i-1;
				}
			}
		}
	}
	// Element-based field vectors, colors and back colors of the original are copied to every
	// appended triangle.
	for(int j=0; j < geom.getNumVectorFields(); j++) {
		PgVectorField vf	= geom.getVectorField(j);
		if(vf.getBasedOn() == PgVectorField.VERTEX_BASED) {
			vec	= PdVector.copyNew(vf.getVector(element.m_data[0]));
			for(int i=1; i < dim; i++) {
				vec.add(vf.getVector(element.m_data[i]));
			}
			vec.multScalar(1.0/dim);
			vf.setVector(numVertices, vec);
		}
		if(vf.getBasedOn() == PgVectorField.ELEMENT_BASED) {
			for(int i=1; i < dim; i++) {
				vf.setVector(numElements+i-1, PdVector.copyNew(vf.getVector(elemInd)));
			}
		}
	}
	if(geom.hasElementColors()) {
		for(int i=1; i < dim; i++) {
			geom.setElementColor(numElements+i-1, geom.getElementColor(elemInd));
		}
	}
	if(geom.hasElementBackColors()) {
		for(int i=1; i < dim; i++) {
			geom.setElementBackColor(numElements+i-1, geom.getElementBackColor(elemInd));
		}
	}
	// Each triangle takes the mean of all corner textures at the center and the original corner
	// textures at its two outer vertices.
	if(textures != null) {
		PdVector[][] newTextures	= PdVector.alloc(dim, 3, geom.getDimOfTextures());
		PdVector midTex	= new PdVector(geom.getDimOfTextures());
		for(int i=0; i < dim; i++) {
			midTex.add(textures[i]);
		}
		midTex.multScalar(1.0/dim);
		for(int i=0; i < dim; i++) {
			newTextures[i][0].copy(midTex);
			newTextures[i][1].copy(textures[i]);
			newTextures[i][2].copy(textures[(i+1)%dim]);
		}
		geom.setElementTexture(elemInd, newTextures[0]);
		for(int i=1; i < dim; i++) {
			geom.setElementTexture(numElements+i-1, newTextures[i]);
		}
	}
}

/**
 * Removes elements that repeat another element's vertex cycle, in the same or reversed
 * orientation. The element with the smaller index is kept, and neighbours are rebuilt afterwards.
 */
public static void identifyEqualElements(PgElementSet geom) {
	if(geom == null) {
		return;
	}

	PiVector[] elements	= geom.getElements();
	int numVertices		= geom.getNumVertices();
	int numElements		= geom.getNumElements();
	PiVector[] vertexElements	 = new PiVector[numVertices];

	// Distribute all elements to linked vertex with minimal index.
	for(int i=0; i < numElements; i++) {
		// Insert element in vertexElements with minimal index.
		int dim		= elements[i].getSize();
		// Buckets each element at its smallest vertex index, so only elements in the same bucket
		// can be equal. Example: [3,5,7] and [7,5,3] both land at vertex 3.
		int curIndex= elements[i].m_data[0];
		for(int j=1; j < dim; j++) {
			if(elements[i].m_data[j] < curIndex) {
				curIndex= elements[i].m_data[j];
			}
		}
		if(vertexElements[curIndex] == null) {
			vertexElements[curIndex]	= new PiVector(0);
		}
		int listDim		= vertexElements[curIndex].getSize();
		vertexElements[curIndex].setSize(listDim+1);
		vertexElements[curIndex].m_data[listDim]	= i;
	}

	// Check for elements.
	for(int i=0; i < numVertices; i++) {
		if(vertexElements[i] == null) {
			continue;
		}
		int dim		= vertexElements[i].getSize();
		for(int j=0; j < dim-1; j++) {
			int curElem1= vertexElements[i].m_data[j];
			if(geom.hasTagElement(curElem1, 2)) {
				continue;
			}
			for(int k=j+1; k < dim; k++) {
				int curElem2= vertexElements[i].m_data[k];
				if(geom.hasTagElement(curElem2, 2)) {
					continue;
				}
				PiVector e1	= elements[curElem1];
				PiVector e2	= elements[curElem2];
				int d1	= e1.getSize();
				int d2	= e2.getSize();
				if(d1 != d2) {
					continue;
				}
				// Both cycles are aligned at the bucket vertex i and compared forwards, then the
				// second one backwards. [3,5,7] against [7,5,3] fails forwards but matches
				// backwards, so the later element gets tag 2.
				int start1	= -1;
				int start2	= -1;
				for(int m=0; m < d1; m++) {
					if(e1.m_data[m] == i) {
						start1	= m;
					}
					if(e2.m_data[m] == i) {
						start2	= m;
					}
				}
				boolean equivalent	= true;
				for(int m=1; m < d1; m++) {
					if(e1.m_data[(m+start1)%d1] != e2.m_data[(m+start2)%d1]) {
						equivalent	= false;
						break;
					}
				}
				if(!equivalent) {
					equivalent	= true;
					for(int m=1; m < d1; m++) {
						if(e1.m_data[(m+start1)%d1] != e2.m_data[(start2+d1-m)%d1]) {
							equivalent	= false;
							break;
						}
					}
				}
				if(equivalent) {
					geom.setTagElement(curElem2, 2);
				}
			}
		}
	}
	geom.removeMarkedElements();
	geom.makeNeighbour();
}

/**
 * Joins each tag-1 element with its first tag-1 neighbour into one polygon and clears tag 1 on
 * both, so every element joins at most once per call. Needs valid neighbour arrays.
 */
public static void mergeSelectedElements(PgElementSet geom) {
	if(!geom.checkNeighbour(false)) {
		PsDebug.warning("Correct neighbourhood is missing");
		return;
	}
	int numElements	= geom.getNumElements();
	PgVertexStar star	= new PgVertexStar();
	for(int i=0; i < numElements; i++) {
		if(!geom.hasTagElement(i, 1)) {
			continue;
		}
		PiVector neighbours	= geom.getNeighbour(i);
		int dim		= neighbours.getSize();
		for(int j=0; j < dim; j++) {
			int neighbour	= neighbours.m_data[j];
			if(neighbour < 0) {
				continue;
			}
			if(geom.hasTagElement(neighbour, 1)) {
				// Check valence of the two adjacent vertices
				PiVector elem	= geom.getElement(i);
				// Skips the pair when either endpoint of the shared edge has a closed star of
				// fewer than three elements, that is, when the vertex is surrounded by just the
				// two elements being joined.
				star.makeVertexStar(geom, elem.m_data[(j+1)%dim], i);
				if(star.isClosed() && star.getSize() < 3) {
					continue;
				}
				star.makeVertexStar(geom, elem.m_data[(j+2)%dim], i);
				if(star.isClosed() && star.getSize() < 3) {
					continue;
				}
				// joinElements tags the neighbour 2; removal waits until after the loop so indices
				// stay valid.
				joinElements(geom, i, j);
				geom.clearTagElement(i, 1);
				geom.clearTagElement(neighbour, 1);
				break;
			}
		}
	}
	geom.removeMarkedElements();
	geom.assureDimOfElements();
}

/**
 * Merges the element across slot edgeLoc into elementInd, drops the shared edge, and tags the
 * neighbour 2 for removal by the caller. Example: I=[a,b,c] with edgeLoc 0 (edge b-c) and
 * J=[c,b,d] give [c,a,b,d]. The outer neighbours of J are redirected to elementInd.
 */
public static void joinElements(PgElementSet geom, int elementInd, int edgeLoc)
{
	PiVector neighbours	= geom.getNeighbour(elementInd);
	if(neighbours == null) {
		return;
	}
	int neighbourInd	= neighbours.m_data[edgeLoc];
	if(neighbourInd < 0) {
		return;
	}
	PiVector elementI	= geom.getElement(elementInd);
	int dimI		= elementI.getSize();
	int neighbLoc	= geom.getOppVertexLocInd(elementInd, edgeLoc);
	boolean reverse	= true;
	PiVector elementJ	= geom.getElement(neighbourInd);
	int dimJ		= elementJ.getSize();
	// reverse stays true when J runs the shared edge opposite to I; J is then read in stored
	// order. It becomes false when both run the edge the same way, and J is read backwards.
	if(elementI.m_data[(edgeLoc+1)%dimI]
	   == elementJ.m_data[(neighbLoc+1)%dimJ]) {
		reverse		= false;
	}
	int newDim	= dimI+dimJ-2;
	PiVector newEl	= new PiVector(newDim);
	PiVector newNe	= new PiVector(newDim);
	for(int i=0; i < dimI-1; i++) {
		newEl.m_data[i]		= elementI.m_data[(edgeLoc+2+i)%dimI];
		newNe.m_data[(i+newDim-1)%newDim]	= neighbours.m_data[(edgeLoc+1+i)%dimI];
	}
	PiVector neighboursJ	= geom.getNeighbour(neighbourInd);
	if(reverse) {
		for(int i=0; i < dimJ-1; i++) {
			newEl.m_data[dimI-1+i]= elementJ.m_data[(neighbLoc+2+i)%dimJ];
			int curNeighbour	= neighboursJ.m_data[(neighbLoc+i+1)%dimJ];
			newNe.m_data[(dimI-1+i+newDim-1)%newDim]= curNeighbour;
			if(curNeighbour > -1) {
				int locInd	= geom.getOppVertexLocInd(neighbourInd, (neighbLoc+1+i)%dimJ);
				geom.getNeighbour(curNeighbour).setEntry(locInd, elementInd);
			}
		}
	}
	else {
		for(int i=0; i < dimJ-1; i++) {
			newEl.m_data[dimI-1+i]= elementJ.m_data[(neighbLoc+1-i+dimJ)%dimJ];
			int curNeighbour	= neighboursJ.m_data[(neighbLoc-1-i+dimJ)%dimJ];
			newNe.m_data[(dimI-1+i+newDim-1)%newDim]= curNeighbour;
			if(curNeighbour > -1) {
				int locInd	= geom.getOppVertexLocInd(neighbourInd, (neighbLoc-1-i+dimJ)%dimJ);
				geom.getNeighbour(curNeighbour).setEntry(locInd, elementInd);
			}
		}
	}
	geom.setElement(elementInd, newEl);
	geom.setNeighbour(elementInd, newNe);
	geom.setTagElement(neighbourInd, 2);
}

/**
 * Accepts only element sets. Any other input gives a warning and leaves m_geom and the superclass
 * geometry unchanged.
 */
public void setGeometry(PgGeometry geom) {
    if(geom == null || !(geom instanceof PgElementSet)) {
        PsDebug.warning("Geom is not an PgElementSet.");
    }
    else {
        super.setGeometry(geom);
        m_geom  = (PgElementSet)geom;
    }
}


/**
 * Adds up degenerate elements, non-manifold edges, non-manifold vertices and neighbourhood
 * degenerations. Returns true only if the neighbour arrays are correct and the total is 0. With
 * verbose set, each nonzero count is printed.
 */
public static boolean checkManifold(PgElementSet geom, boolean verbose) {
	int numOfProblems	= 0;
	int numCurProblems	= PuCleanMesh.getNumDegenerateElements(geom);
	numOfProblems += numCurProblems;
	if(verbose && numCurProblems > 0) {
		PsDebug.message("Degenerate Elements: "+numCurProblems);
	}
	numCurProblems		= getNumNonManifoldEdges(geom);
	numOfProblems += numCurProblems;
	if(verbose && numCurProblems > 0) {
		PsDebug.message("Non-Manifold edges: "+numCurProblems);
	}
	// The else branch runs whenever verbose is off or the neighbours are correct. The vertex and
	// neighbourhood counts are therefore skipped only in verbose mode with wrong neighbours.
	boolean correctNeighbours	= geom.checkNeighbour(false);
	if(verbose && !correctNeighbours) {
		PsDebug.message("Neighbourhood information is not correct.");
	}
	else {
		numCurProblems		= getNumNonManifoldVertices(geom);
		numOfProblems += numCurProblems;
		if(verbose && numCurProblems > 0) {
			PsDebug.message("Non-Manifold Vertices: "+numCurProblems);
		}
		numCurProblems		= getNumNeighbourhoodDegenerations(geom);
		numOfProblems += numCurProblems;
		if(verbose && numCurProblems > 0) {
			PsDebug.message("Bad Neighbourhood Situations: "+numCurProblems);
		}
	}
	if(verbose && correctNeighbours && numOfProblems == 0) {
		PsDebug.message("Geometry is manifold.");
	}
	return correctNeighbours && numOfProblems == 0;
}

/**
 * Uses a 5 degree threshold and splits the grown elements.
 */
public static boolean removeHangingNodes(PgElementSet geom) {
	return removeHangingNodes(geom, 5, true);
}

/**
 * Resolve hanging nodes at open edges: vertices whose star has a boundary
 * with nearly collinear link ends get connected to the adjacent element.
 */
public static boolean removeHangingNodes(PgElementSet geom, double angle, boolean splitPolygons) {
	// The angle is in degrees; 5 gives a cosine of about 0.9962. Link ends whose directions from
	// the vertex are closer than that count as a hanging node.
	double minCosToCheck	= Math.cos(angle/180.0*Math.PI);
	if(!geom.checkNeighbour(false)) {
		geom.makeNeighbour();
	}

	// Loop over elements.
	PgVertexStar star		= new PgVertexStar();
	int numElements			= geom.getNumElements();
	boolean singCase		= false;
	for(int i=0; i < numElements; i++) {
		PiVector curNeighbours	= geom.getNeighbour(i);
		int dim				= curNeighbours.getSize(); 
		for(int j=0; j < dim; j++) {
			// Only slots j and j+1 matter, and at least one of them must face an open edge. Both
			// of those edges meet at vertex j+2.
			if(curNeighbours.m_data[j] != -1 && curNeighbours.m_data[(j+1)%dim] != -1) {
				continue;
			}
			PiVector elem	= geom.getElement(i);
			int curInd		= elem.m_data[(j+2)%dim];
			star.makeVertexStar(geom, curInd, i);
			int numStar		= star.getSize();
			PiVector link	= star.getLink();
			int numLink		= link.getSize();
			if(numLink < 2) {
				continue;
			}
			int testA		= link.m_data[0];
			int testB		= link.m_data[numLink-1];
			// If both ends of the star's link are the same vertex, the two open edges at curInd
			// lead to that one vertex and only a neighbour link is missing. The first or last star
			// element, whichever is not i, and element i are made neighbours across the edge to
			// testA.
			if(testA == testB) {
				// Just change neighbours.
				int curCell	= star.getElement().m_data[0];
				if(curCell == i) {
					curCell	= star.getElement().m_data[numStar-1];
				}
				PiVector curCellEl	= geom.getElement(curCell);
				int curCellDim		= curCellEl.getSize();
				int vertexLoc		= -1;
				for(int m=0; m < curCellDim; m++) {
					if(curCellEl.m_data[(m+1)%curCellDim] == curInd
					   && curCellEl.m_data[(m+2)%curCellDim] == testA
					   || curCellEl.m_data[(m+2)%curCellDim] == curInd
					   && curCellEl.m_data[(m+1)%curCellDim] == testA) {
						vertexLoc	= m;
						break;
					}
				}
				geom.getNeighbour(curCell).m_data[vertexLoc]	= i;
				if(elem.m_data[(j+1)%dim] == testA) {
					curNeighbours.m_data[j]	= curCell;
				}
				else {
					curNeighbours.m_data[(j+1)%dim]	= curCell;
				}
				continue;
			}
			// Compute cosine of vertex angle.
			PdVector vec1	= PdVector.subNew(geom.getVertex(testA), geom.getVertex(curInd));
			// Otherwise the directions from curInd to the two link ends are compared. A small
			// angle between them means one open edge lies along the other.
			PdVector vec2	= PdVector.subNew(geom.getVertex(testB), geom.getVertex(curInd));
			double len1		= vec1.sqrLength();
			double len2		= vec2.sqrLength();
			vec1.normalize();
			vec2.normalize();
			if(PdVector.dot(vec1, vec2) > minCosToCheck) {
				singCase	= true;
				int curCell;
				int nextToTest;
				int newInd;
				int edgeInd;
				// The nearer link end, newInd, is inserted into the longer edge curInd-edgeInd of
				// the star element at the far end (curCell). nextToTest is the star element
				// holding the shorter edge.
				if(len1 < len2) {
					curCell		= star.getElement().m_data[numStar-1];
					nextToTest	= star.getElement().m_data[0];
					newInd		= testA;
					edgeInd		= testB;
				}
				else {
					curCell		= star.getElement().m_data[0];
					nextToTest	= star.getElement().m_data[numStar-1];
					newInd		= testB;
					edgeInd		= testA;
				}
				// Insert the nearer link vertex into the edge of the other element.
				PiVector element	=  geom.getElement(curCell);
				PiVector neighbour	=  geom.getNeighbour(curCell);
				int curElemDim		= element.getSize();
				PiVector newElement	= new PiVector(curElemDim+1);
				PiVector newNeighour= new PiVector(curElemDim+1);
				int edgeLoc	= -1;
				for(int m=0; m < curElemDim; m++) {
					if(element.m_data[m%curElemDim] == curInd
					   && element.m_data[(m+1)%curElemDim] == edgeInd
					   ||
					   element.m_data[(m+1)%curElemDim] == curInd
					   && element.m_data[m%curElemDim] == edgeInd) {
						edgeLoc	= m;
						break;
					}
				}
				// Vertices after edgeLoc shift up by one to make room for newInd, and both halves
				// of the split edge take over the old edge's neighbour entry. The texture at the
				// new corner is the average of the two edge corners.
				for(int m=0; m < curElemDim; m++) {
					if(m <= edgeLoc) {
						newElement.m_data[m]	= element.m_data[m];
					}
					else {
						newElement.m_data[m+1]	= element.m_data[m];
					}
					if(m < edgeLoc) {
						newNeighour.m_data[m]	= neighbour.m_data[m];
					}
					else {
						newNeighour.m_data[m+1]	= neighbour.m_data[m];
					}
				}
				newElement.m_data[edgeLoc+1]	= newInd;
				newNeighour.m_data[edgeLoc]	= neighbour.m_data[(edgeLoc+curElemDim-1)%curElemDim];

				if(geom.hasElementTextures()) {
					PdVector[] textures	= new PdVector[curElemDim+1];
					for(int m=0; m < curElemDim; m++) {
						if(m <= edgeLoc) {
							textures[m]	= geom.getElementTexture(curCell)[m];
						}
						else {
							textures[m+1]	= geom.getElementTexture(curCell)[m];
						}
					}
					textures[edgeLoc+1]	= PdVector.blendNew(0.5,
									geom.getElementTexture(curCell)[edgeLoc],
									0.5,
									geom.getElementTexture(curCell)[(edgeLoc+1)%curElemDim]);
					geom.setElement(curCell, newElement);
					geom.setNeighbour(curCell, newNeighour);
					geom.setElementTexture(curCell, textures);
				}
				else {
					geom.setElement(curCell, newElement);
					geom.setNeighbour(curCell, newNeighour);
				}
				// Split polygon in two - new element is stored at end.
				if(splitPolygons) {
					splitElement(geom, curCell, edgeLoc+1,
								 (edgeLoc+1+(curElemDim+1)/2)%(curElemDim+1));
				}
				// Find edge to the inserted vertex in the neighbouring element.
				PiVector newElement1	= geom.getElement(nextToTest);
				int newElemDim1			= newElement1.getSize();
				for(int m=0; m < newElemDim1; m++) {
					if((newElement1.m_data[(m+1)%newElemDim1] == curInd
						&& newElement1.m_data[(m+2)%newElemDim1]
						== newInd)
					   || (newElement1.m_data[(m+2)%newElemDim1] == curInd
						&& newElement1.m_data[(m+1)%newElemDim1]
						== newInd)) {
						edgeLoc	= m;
						break;
					}
				}
				// Check if neighbours of this new polygon.
				PiVector newElement0	= geom.getElement(curCell);
				int newElemDim0			= newElement0.getSize();
				for(int k=0; k < newElemDim0; k++) {
					if((newElement0.m_data[(k+1)%newElemDim0] == curInd
						&& newElement0.m_data[(k+2)%newElemDim0]
						== newInd)
					   || (newElement0.m_data[(k+2)%newElemDim0] == curInd
						&& newElement0.m_data[(k+1)%newElemDim0]
						== newInd)) {
						// Change neighbours.
						geom.getNeighbour(nextToTest).m_data[edgeLoc] = curCell;
						geom.getNeighbour(curCell).m_data[k] = nextToTest;
						break;
					}
				}
				// Check if the split off polygon has neighbour.
				if(splitPolygons) {
					PiVector newElement2	= geom.getElement(numElements);
					int newElemDim2			= newElement2.getSize();
					for(int k=0; k < newElemDim2; k++) {
						if((newElement2.m_data[(k+1)%newElemDim2] == curInd
							&& newElement2.m_data[(k+2)%newElemDim2]
							== newInd)
						   || (newElement2.m_data[(k+2)%newElemDim2] == curInd
							&& newElement2.m_data[(k+1)%newElemDim2]
							== newInd)) {
							// Change neighbours.
							geom.getNeighbour(nextToTest).m_data[edgeLoc] = numElements;
							geom.getNeighbour(numElements).m_data[k] = nextToTest;
							break;
						}
					}
				}
				// Decrementing i checks element i again for further hanging nodes, and numElements
				// grows so the appended half is visited too. The return value tells whether any
				// hanging node was found.
				i--;
				if(splitPolygons) {
					numElements++;
				}
				break;
			}
		}
	}
	geom.assureDimOfElements();
	return singCase;
}

/**
 * Splits each polygon of four or more vertices along a diagonal between its first two tag-1
 * vertices that are not adjacent on the element. Pure triangle meshes return at once. numElements
 * is read once, so halves appended by splitElement are not split again in this call.
 */
public static void splitElementsByVertexSelection(PgElementSet geom) {
	if(geom.getDimOfElements() == 3) {
		return;
	}
	int numElements	= geom.getNumElements();
	for(int i=0; i < numElements; i++) {
		PiVector element	= geom.getElement(i);
		int dim		= element.getSize();
		if(dim < 4) {
			continue;
		}
		boolean split	= false;
		for(int j=0; j < dim-2; j++) {
			if(!geom.hasTagVertex(element.m_data[j], 1)) {
				continue;
			}
			for(int k=j+2; k < dim; k++) {
				// Positions 0 and dim-1 are adjacent through the wrap-around and are excluded like
				// any other adjacent pair.
				if(geom.hasTagVertex(element.m_data[k], 1) && (j != 0 || k != dim-1)) {
					splitElement(geom, i, j, k, false);
					split	= true;
					break;
				}
			}
			if(split) {
				break;
			}
		}
	}
	geom.assureDimOfElements();
}

/**
 * Split given elementSet into its connected components by cloning it for
 * each component.
 */
public static PgElementSet[] splitIntoComponents_slow(PgElementSet geom) {
	// Labels elements by component, then for each component clones the whole set and removes the
	// other components' elements and the unused vertices. Cost grows with the number of components
	// times the mesh size. A connected set is returned as is, not cloned.
	int numElements			= geom.getNumElements();
	PiVector componentIndices	= new PiVector(numElements);
	int numComp				= computeConnectivityComponents(geom, componentIndices);
	PgElementSet[] newSets	= new PgElementSet[numComp];
	if(numComp == 1) {
		newSets[0]= geom;
		return newSets;
	}
	for(int i=0; i < numComp; i++) {
		newSets[i]	= (PgElementSet)geom.clone();
		for(int j=0; j < numElements; j++) {
			if(componentIndices.m_data[j] != i) {
				newSets[i].setTagElement(j, 2);
			}
		}
		newSets[i].removeMarkedElements();
		newSets[i].removeUnusedVertices();
		newSets[i].setName(geom.getName() + " " +
			PsConfig.getMessage(45003) + " " + i);
	}
	return newSets;
}

/**
 * Reverses the vertex order of one element and keeps its neighbour, edge, edge-star, normal and
 * texture data consistent. Neighbouring elements are not changed, so their orientation can then
 * differ from this one.
 */
public static void flipOrientationOfElement(PgElementSet geom, int elemInd) {
	PiVector element	= geom.getElement(elemInd);
	element.invert();
	// After reversal, slot t must hold old slot (dim-4-t) mod dim to stay opposite its vertex.
	// invert gives old slot dim-1-t, and the shift by three positions corrects the rest. For a
	// triangle the shift is a full turn and changes nothing.
	PiVector neighbour	= geom.getNeighbour(elemInd);
	neighbour.invert();
	neighbour.shift(-3);
	int dim		= element.getSize();
	if(geom.isEnabledEdges()) {
		PiVector edges			= geom.getElementEdges()[elemInd];
		PgEdgeStar[] eStars		= geom.getEdgeStars();
		edges.invert();
		edges.shift(-3);
		for(int k=0; k < dim; k++) {
			PgEdgeStar eStar	= eStars[edges.m_data[k]];
			int m;
			for(m=0; m < eStar.getValence() && eStar.getElementInd(m) != elemInd; m++) {}
			// The element's local slot in each edge star is remapped by the same rule, (dim-4-old)
			// mod dim, written with 2*dim so the operand stays positive.
			int newLocInd	= (2*dim-1-eStar.getNeighbourLocInd()[m]-3)%dim;
			eStar.getNeighbourLocInd()[m]	= newLocInd;
		}
	}
	if(geom.hasElementNormals()) {
		geom.getElementNormal(elemInd).multScalar(-1.0);
	}
	if(geom.hasElementTextures()) {
		P_Vector.invert(geom.getElementTexture(elemInd), dim);
	}
}

public static int markFlatEdges(PgElementSet geom,
						   double minDihedralAngle) {	return PwIdentify.markFlatEdges(geom, minDihedralAngle);
}

public static int markFlatRegions(PgElementSet geom,
						   double minDihedralAngle) {	return PwIdentify.markFlatRegions(geom, minDihedralAngle);
}

/**
 * Merges each edge shorter than maxLen by replacing its second vertex with its first in every
 * element of that vertex's star; the first vertex keeps its position. Squared lengths are
 * compared, so maxLen 0.1 gives 0.01. Merged vertices get tag 2, and only if some edge was merged
 * are they removed and degenerate elements deleted.
 */
public static void collapseEdges(PgElementSet geom, double maxLen) {
	if(geom == null) {
		return;
	}

	// Compute lengths of edges.
	double sqrLen		= maxLen*maxLen;
	PiVector[] elements	= geom.getElements();
	PdVector[] vertices	= geom.getVertices();
	int i,j,k;

	PgVertexStar star	= new PgVertexStar();
	int numElements		= geom.getNumElements();
	boolean reCompute	= false;
	for(i=0; i < numElements; i++) {
		// Compute edge length for edge ij.
		int dim		= elements[i].getSize();
		for(j=0; j < dim; j++) {
			int i0		= elements[i].m_data[j];
			int i1		= elements[i].m_data[(j+1)%dim];
			// An edge already collapsed within this element has equal ends and is skipped.
			if(i0 == i1) {
				continue;
			}
			double curDis= PdVector.sqrDist(vertices[i0], vertices[i1]);
			if(curDis < sqrLen) {
				reCompute	= true;
				// Join i1 to i0 -> replace i1 in all elements of its star.
				geom.setTagVertex(i1, 2);
				star.makeVertexStar(geom, i1, i);
				PiVector cells		= star.getElement();
				int numCells		= cells.getSize();
				for(k=0; k < numCells; k++) {
					elements[cells.m_data[k]].changeValue(i1, i0);
				}
			}
		}
	}
	if(reCompute) {
		geom.removeMarkedVertices();
		PuCleanMesh.removeDegenerateElements(geom);
	}
}

public void markCornerVertices(double maxAngle) {
	markCornerVertices(m_geom, maxAngle);
}

/**
 * Sets tag 1 on each boundary vertex whose summed corner angle lies within maxAngle of 0 or of
 * 360, in degrees. Example: with maxAngle 30, a boundary vertex summing to 20 or 340 is tagged,
 * and one at 180 is not.
 */
public static void markCornerVertices(PgElementSet geom, double maxAngle) {
	PdVector angles	= new PdVector(geom.getNumVertices());
	int numVertices	= geom.getNumVertices();
	boolean[] onBnd	= new boolean[numVertices];
	int numElements	= geom.getNumElements();
	for(int i=0; i < numElements; i++) {
		PiVector element= geom.getElement(i);
		PiVector neighbour= geom.getNeighbour(i);
		int dim			= element.getSize();
		for(int j=0; j < dim; j++) {
			PdVector v0	= geom.getVertex(element.m_data[j]);
			PdVector v1	= geom.getVertex(element.m_data[(j+1)%dim]);
			PdVector v2	= geom.getVertex(element.m_data[(j+2)%dim]);
			angles.m_data[element.m_data[(j+1)%dim]] += PdVector.angle(v1, v0, v2);
			// An open neighbour slot j marks the edge between vertices j+1 and j+2 as boundary.
			if(neighbour.m_data[j] == -1) {
				onBnd[element.m_data[(j+1)%dim]]	= true;
				onBnd[element.m_data[(j+2)%dim]]	= true;
			}
		}
	}
	for(int i=0; i < numVertices; i++) {
		if(!onBnd[i]) {
			continue;
		}
		if(angles.m_data[i] < maxAngle
		   || (360-angles.m_data[i]) < maxAngle) {
			geom.setTagVertex(i, 1);
		}
	}
}

/**
 * Rotates the star of the first tag-1 vertex of each element and clears its tag, so each vertex is
 * rotated at most once. rotateStar leaves open stars unchanged with a warning.
 */
public static void rotateStarsSelectedVertices(PgElementSet geom) {
	int numElements	= geom.getNumElements();
	for(int i=0; i < numElements; i++) {
		PiVector element= geom.getElement(i);
		int dim			= element.getSize();
		for(int j=0; j < dim; j++) {
			if(!geom.hasTagVertex(element.m_data[j], 1))
			continue;
			rotateStar(geom, element.m_data[j], i);
			geom.clearTagVertex(element.m_data[j], 1);
			break;
		}
	}
}

/**
 * Enables the small-component threshold only while component splitting is on; other events go to
 * the superclass.
 */
public boolean update(Object event) {
    if(event == m_splitToComponents) {
		m_removeSmallComponents.setEnabled(m_splitToComponents.getState());
		return true;
	}
	else {
		return super.update(event);
	}
}

public static void orientate( PgElementSet geomi ) {
	PwCleanMesh.makeOrientation(geomi);
}
/**
 * Runs the workshop: optional merge of visible geometries, the cleaning steps selected by the
 * toggles, and an optional split into components, then refreshes the display and the mesh.
 */
public void start() {
	if(m_mergeVisible.getState()) {
		PgGeometryIf[] geoms	= m_display.getGeometries();
		int numGeom		= geoms.length;
		for(int i=0; i < numGeom; i++) {
			// Merged geometries are removed from the display so their content appears only inside
			// m_geom.
			if(geoms[i].isVisible() && geoms[i] != m_geom) {
				m_geom.merge(geoms[i]);
				m_display.removeGeometry(geoms[i]);
			}
		}
	}
	cleanMesh(m_geom,
			  m_identifyVertices.getState(),
			  m_triangulate.getState(),
			  m_removeDegeneratedElements.getState(),
		  	  m_removeDuplicateElements.getState(),
			  m_removeUnusedVertices.getState(),
			  m_makeManifold.getState(),
			  m_removeOverlaps.getState());
	// m_geom leaves the display, and only components with at least minSize elements are added. For
	// a connected mesh the single component is m_geom itself. With the default 0 every component
	// is kept.
	if(m_splitToComponents.getState()) {
		int minSize	= m_removeSmallComponents.getValue();
		PgElementSet[] comps	= splitIntoComponents(m_geom);
		m_display.removeGeometry(m_geom);
		int numComp	= comps.length;
		for(int i=0; i < numComp; i++) {
			if(comps[i].getNumElements() >= minSize) {
				m_display.addGeometry(comps[i]);
			}
		}
	}
	m_display.update(m_display);
	m_geom.update(m_geom);
}

/**
 * Opens every edge shared by three or more elements. A pair of elements that are mutual neighbours
 * across the edge shares one new vertex at the edge midpoint, every other element gets its own,
 * and the vertex is inserted into the element's edge. Elements that gain a vertex are split
 * afterwards. Example: four triangles on one edge, in two linked pairs, get two midpoint vertices
 * and become quads that the later passes split.
 */
public static void removeNonManifoldEdges(PgElementSet geom) {
	PgEdgeStar[] eStars	= geom.makeEdgeStars();
	int numStars		= eStars.length;
	// With edges enabled, only the stored number of edge stars is looped over.
	if(geom.isEnabledEdges()) {
		numStars              = geom.getNumEdgeStars();
	}

	// For each edge: create new vertices on the edge.
	int numVertices		= geom.getNumVertices();
	int oldNumVertices	= numVertices;
	boolean hasNeighbour= geom.getNeighbours() != null;
	boolean hasElemTex	= geom.hasElementTextures();
	boolean hasVerTex	= geom.hasVertexTextures();
	boolean hasVerCol	= geom.hasVertexColors();
	int numVecFields	= geom.getNumVectorFields();
	for(int i=0; i < numStars; i++) {
		int valence		= eStars[i].getValence();
		if(valence < 3) {
			continue;
		}
		int[] newVertices		= new int[valence];
		int[] newVerticesLocInd	= new int[valence];
		int cntNew		= 0;
		int j, k;
		for(k=0; k < valence; k++) {
			newVertices[k]	= -1;
		}
		// For element k not yet served, finds the slot whose edge joins the star's two vertices.
		// If the element across that edge lies in the same star and points back, both share one
		// new vertex; otherwise the link is cut to -1.
		for(k=0; k < valence; k++) {
			if(newVertices[k] == -1) {
				newVerticesLocInd[k]= -1;
				int curElementNumber		= eStars[i].getElementInd(k);
				PiVector element= geom.getElement(curElementNumber);
				int dim			= element.getSize();
				for(j=0; j < dim; j++) {
					if((element.m_data[(j+1)%dim] ==
						eStars[i].getVertexInd(0) &&
						element.m_data[(j+2)%dim] ==
						eStars[i].getVertexInd(1))
					   || (element.m_data[(j+1)%dim] ==
						eStars[i].getVertexInd(1) &&
						element.m_data[(j+2)%dim] ==
						eStars[i].getVertexInd(0))) {
						newVerticesLocInd[k]	= j;
						break;
					}
				}
				if(hasNeighbour) {
					int curNeighbourNumber;
					if(newVerticesLocInd[k] != -1) {
						curNeighbourNumber	= geom.getNeighbour(curElementNumber).m_data[newVerticesLocInd[k]];
					}
					else {
						curNeighbourNumber	= -1;
						PsDebug.warning("RemoveNonManifoldEdges error: Local Index not found!");
					}
					int curNeighbourLocInd	= -1;
					if(curNeighbourNumber != -1) {
						PiVector neighbourElement= geom.getElement(curNeighbourNumber);
						int dim1	= neighbourElement.getSize();
						for(j=0; j < dim1; j++) {
							if((neighbourElement.m_data[(j+1)%dim1] ==
								eStars[i].getVertexInd(0) &&
								neighbourElement.m_data[(j+2)%dim1] ==
								eStars[i].getVertexInd(1))
							   || (neighbourElement.m_data[(j+1)%dim1] ==
								eStars[i].getVertexInd(1) &&
								neighbourElement.m_data[(j+2)%dim1] ==
								eStars[i].getVertexInd(0))) {
								curNeighbourLocInd	= j;
								break;
							}
						}
					}
					if(curNeighbourNumber != -1 && curNeighbourLocInd != -1
					   && geom.getNeighbour(curNeighbourNumber).m_data[curNeighbourLocInd] == curElementNumber) {
						int regLocInd	= -1;
						for(j=0; j < valence; j++) {
							if(eStars[i].getElementInd(j) == curNeighbourNumber) {
								regLocInd	= j;
							}
						}
						newVertices[regLocInd]	= numVertices+cntNew;
						newVerticesLocInd[regLocInd]	= curNeighbourLocInd;
					}
					else {
						geom.getNeighbour(curElementNumber).m_data[newVerticesLocInd[k]] = -1;
					}
				}
				newVertices[k]	= numVertices+cntNew;
				cntNew++;
			}
		}
		// New vertices are placed at the midpoint and blend colors, textures and vertex-based
		// field vectors of the two endpoints half and half.
		geom.setNumVertices(numVertices+cntNew);
		for(k=0; k < cntNew; k++) {
			geom.setVertex(numVertices+k,
								  PdVector.blendNew(0.5,
											  geom.getVertex(eStars[i].getVertexInd(0)),
											  0.5,
											  geom.getVertex(eStars[i].getVertexInd(1))));
			if(hasVerCol) {
				geom.setVertexColor(numVertices+k,
									  PdColor.blend(0.5, 
										  geom.getVertexColor(eStars[i].getVertexInd(0)),
										  0.5,
										  geom.getVertexColor(eStars[i].getVertexInd(1))));
			}
			if(hasVerTex) {
				geom.setVertexTexture(numVertices+k,
									  PdVector.blendNew(0.5,
										  geom.getVertexTexture(eStars[i].getVertexInd(0)),
										  0.5,
										  geom.getVertexTexture(eStars[i].getVertexInd(1))));
			}
			for(int m=0; m < numVecFields; m++) {
				if(geom.getVectorField(m).getBasedOn() == PgVectorField.VERTEX_BASED) {
					geom.getVectorField(m).setVector(numVertices+k,
							  PdVector.blendNew(0.5,
									  geom.getVectorField(m).getVector(eStars[i].getVertexInd(0)),
									  0.5,
									  geom.getVectorField(m).getVector(eStars[i].getVertexInd(1))));
				}
			}
		}
		// Inserts the element's new vertex at position loc+2 of the grown element, between the
		// edge endpoints. The edge's neighbour entry is duplicated into slots loc and loc+1 so
		// both halves keep it, and element textures get the midpoint value.
		for(k=0; k < valence; k++) {
			int curElementNumber		= eStars[i].getElementInd(k);
			PiVector element= geom.getElement(curElementNumber);
			PiVector neighbour= null;
			if(hasNeighbour) {
				neighbour= PiVector.copyNew(geom.getNeighbour(curElementNumber));
			}
			int dim			= element.getSize();
			PiVector newElementArray	= new PiVector(dim+1);
			newElementArray.m_data[(newVerticesLocInd[k]+2)%(dim+1)]	= newVertices[k];
			for(int m=0; m < dim; m++) {
				newElementArray.m_data[(newVerticesLocInd[k]+3+m)%(dim+1)]	= element.m_data[(newVerticesLocInd[k]+2+m)%dim];
			}
		    geom.setElement(curElementNumber, newElementArray);
			if(neighbour != null) {
				// Change Neighbours of current element.
				PiVector newNe	= new PiVector(dim+1);
				newNe.m_data[newVerticesLocInd[k]]	= neighbour.m_data[newVerticesLocInd[k]];
				for(int m=0; m < dim; m++) {
					newNe.m_data[(newVerticesLocInd[k]+1+m)%(dim+1)]	= neighbour.m_data[(newVerticesLocInd[k]+m)%dim];
				}
				geom.setNeighbour(curElementNumber, newNe);
			}
			if(hasElemTex) {
				// Insert new entry and change texture coordinates (average).
				PdVector[] texCrds	= geom.getElementTexture(curElementNumber);
				PdVector[] nTexCrds	= new PdVector[dim+1];
				nTexCrds[(newVerticesLocInd[k]+2)%(dim+1)]	= PdVector.blendNew(0.5,
											 texCrds[(newVerticesLocInd[k]+1)%dim],
											 0.5,
											 texCrds[(newVerticesLocInd[k]+2)%dim]);
				for(int m=0; m < dim; m++) {
					nTexCrds[(newVerticesLocInd[k]+3+m)%(dim+1)]	= texCrds[(newVerticesLocInd[k]+2+m)%dim];
				}
				geom.setElementTexture(curElementNumber, nTexCrds);
			}
		}
		numVertices	+= cntNew;
	}
	// Nothing more to do when no edge had three or more elements.
	if(numVertices == oldNumVertices) {
		return;
	}
	// For all new vertices find single neighbour element and centrally split
	// except for the standard situation with one old vertex on the neighbour.
	int numElements	= geom.getNumElements();
	// Elements with two or more new vertices are split around their centroid. An element with one
	// new vertex is also centrally split when its neighbour across the edge leaving that vertex
	// has at most one new vertex and the vertices halfway round both elements coincide.
	for(int i=0; i < numElements; i++) {
		PiVector element	= geom.getElement(i);
		int dim			= element.getSize();
		int cntNew		= 0;
		int locInd		= -1;
		for(int j=0; j < dim; j++) {
			if(element.m_data[j] >= oldNumVertices) {
				cntNew++;
				locInd	= j;
			}
		}
		if(cntNew == 0) {
			continue;
		}
		if(cntNew > 1) {
			centralSplit(geom, i);
		}
		else {
			int curNeighbour	= -1;
			if(hasNeighbour) {
				curNeighbour	= geom.getNeighbour(i).m_data[(locInd+dim-1)%dim];
			}
			if(curNeighbour != -1) {
				// Check how many new vertices are in the neighbour.
				int cntNew2		= 0;
				PiVector element2= geom.getElement(curNeighbour);
				int dim2		= element2.getSize();
				int locInd2		= -1;
				for(int j=0; j < dim2; j++) {
					if(element2.m_data[j] >= oldNumVertices) {
						cntNew2++;
						locInd2	= j;
					}
				}
				if(cntNew2 <= 1 && element.m_data[(locInd+(dim/2))%dim] 
					== element2.m_data[(locInd2+(dim2/2))%dim2]) {
					centralSplit(geom, i);
				}
			}
		}
	}
	// Remaining non-triangles with a new vertex are cut from it to the vertex halfway round; a
	// quad with the new vertex at 1 is cut from 1 to 3.
	for(int i=0; i < numElements; i++) {
		PiVector element	= geom.getElement(i);
		int dim			= element.getSize();
		int locInd		= -1;
		for(int j=0; j < dim; j++) {
			if(element.m_data[j] >= oldNumVertices) {
				locInd	= j;
			}
		}
		if(locInd != -1 && dim != 3) {// Split polygons.
			splitElement(geom, i, locInd, (locInd+dim/2)%dim);
		}
	}
	geom.assureDimOfElements();
}

public String getName() {
    return "MeshCleaner workshop";
}

static public void removeDegenerateElements(PgElementSet geom) {
	PuCleanMesh.removeDegenerateElements(geom);
}

/**
 * Split given elementSet into its connected components.
 * @param   geom given ElementSet to split
 * @return  A list of all computed components, possibly only one, if the input
 *          geom is connected.
 */
static public PgElementSet[] splitIntoComponents(PgElementSet geom) {
	// Labels elements by component and extracts each labelled subset into a new element set with
	// compacted vertex indices. A connected set is returned itself.
	int numElements			= geom.getNumElements();
	PiVector componentIndices	= new PiVector(numElements);
	int numComp				= computeConnectivityComponents(geom,
							 componentIndices);
	PgElementSet[] newSets	= new PgElementSet[numComp];

	if(numComp == 1) {
		newSets[0]= geom;
	}
	else {
		PbVector chosenElements	= new PbVector(numElements);
		for(int i=0; i < numComp; i++) {
			for(int j=0; j < numElements; j++) {
				chosenElements.m_data[j] = componentIndices.m_data[j] == i;
			}
			newSets[i]= extractElements(geom, chosenElements);
			newSets[i].setName(geom.getName() + " " +
				PsConfig.getMessage(45003) + " " + i);
		}
	}
	return newSets;
}

public void markBoundaryEndPoints() {
	markBoundaryEndPoints(m_geom);
}

/**
 * Clears tag 1 on all vertices, then sets it on the first and last vertex of every boundary
 * polygon. A mesh without boundary ends with no vertex tagged.
 */
public static void markBoundaryEndPoints(PgElementSet geom) {
	int numVert		= geom.getNumVertices();
	
	for(int i=0; i < numVert; i++) {
		geom.clearTagVertex(i, 1);
	}
	if(!geom.hasBoundary()) {
		return;
	}
	PgBndPolygon[] boundaries	= geom.getBoundaries();
	int numBnd			= boundaries.length;
	for(int i=0; i < numBnd; i++) {
		// Get indices of vertices of current boundary polygon. 
		// First and last vertex are end points of the boundary.
		PiVector indices	= boundaries[i].getVertexInd();
		int pntNumBnd		= boundaries[i].getNumVertices();
		if(pntNumBnd > 0) {
			geom.setTagVertex(indices.m_data[0], 1);
			geom.setTagVertex(indices.m_data[pntNumBnd-1], 1);
		}
	}
}


static public void refineParameterLines(PgElementSet geom, int paramInd)
{
	PwParameterLines.refineParameterLines(geom, paramInd);
}


/**
 * Centrally splits every tag-1 element. numElements is read before the loop, so appended triangles
 * are not visited.
 */
public static void centralSplitSelectedElements(PgElementSet geom) {
	int numElements	= geom.getNumElements();
	for(int i=0; i < numElements; i++) {
		if(geom.hasTagElement(i, 1)) {
			centralSplit(geom, i);
		}
	}
	// Existing normals are recomputed because elements and vertices changed.
	if(geom.hasElementNormals()) {
		geom.makeElementNormals();
	}
	if(geom.hasVertexNormals()) {
		geom.makeVertexNormals();
	}
	geom.assureDimOfElements();
}

/**
 * Flips the shared edge of each tag-1 element and its first tag-1 neighbour and clears tag 1 on
 * both. Needs valid neighbour arrays.
 */
public static void flipEdgesBetweenSelectedElements(PgElementSet geom) {
	if(!geom.checkNeighbour(false)) {
		PsDebug.warning("Correct neighbourhood is missing");
		return;
	}
	int numElements	= geom.getNumElements();
	PgVertexStar star	= new PgVertexStar();
	for(int i=0; i < numElements; i++) {
		if(!geom.hasTagElement(i, 1)) {
			continue;
		}
		PiVector neighbours	= geom.getNeighbour(i);
		int dim		= neighbours.getSize();
		for(int j=0; j < dim; j++) {
			int neighbour	= neighbours.m_data[j];
			if(neighbour < 0) {
				continue;
			}
			if(geom.hasTagElement(neighbour, 1)) {
				// Check valence of the two adjacent vertices
				PiVector elem	= geom.getElement(i);
				star.makeVertexStar(geom, elem.m_data[(j+1)%dim], i);
				// A flip removes one element from the star of each edge endpoint, so endpoints
				// with closed stars of fewer than four elements are left alone; three would drop
				// to two.
				if(star.isClosed() && star.getSize() < 4) {
					continue;
				}
				star.makeVertexStar(geom, elem.m_data[(j+2)%dim], i);
				if(star.isClosed() && star.getSize() < 4) {
					continue;
				}
				// Skip if the opposite vertex coincides with the vertex of the edge.
                if(elem.m_data[j]==geom.getOppVertexInd(i, j))  continue;
				flipEdge(geom, i, j);
				geom.clearTagElement(i, 1);
				geom.clearTagElement(neighbour, 1);
				break;
			}
		}
	}
}

/**
 * Reverses each tag-1 element and clears its tag; vertex normals are then recomputed.
 */
public static void flipOrientationSelectedElements(PgElementSet geom) {
	int numElements	= geom.getNumElements();
	for(int i=0; i < numElements; i++) {
		if(geom.hasTagElement(i, 1)) {
			flipOrientationOfElement(geom, i);
			geom.clearTagElement(i, 1);
		}
	}
	if(geom.hasVertexNormals()) {
		geom.makeVertexNormals();
	}
}



/**
 * Makes element orientation consistent within each connected component by a breadth-first walk
 * over neighbours. Any unvisited neighbour whose shared edge runs the same way as in the current
 * element is flipped. Returns false only when neighbours are missing; sets with fewer than two
 * elements count as oriented.
 */
public static boolean makeOrientation(PgElementSet geom) {
	// Get number of elements.
	int numElements		= geom.getNumElements();
	if(numElements < 2) {
		return true;
	}
	// Get the neighbours of all elements.
	PiVector[] neighbours	= geom.getNeighbours();
	if(neighbours == null) {
		return false;
	}
	// Get all elements.
	PiVector[] elements	= geom.getElements();
	PiVector[] edges	= null;
	PgEdgeStar[] eStars	= null;
	if(geom.isEnabledEdges()) {
		edges	= geom.getElementEdges();
		eStars	= geom.getEdgeStars();
	}
	PdVector[] normals	= null;
	if(geom.hasElementNormals()) {
		normals	= geom.getElementNormals();
	}
	PdVector[][] textures	= null;
	if(geom.hasElementTextures()) {
		textures= geom.getElementTextures();
	}
    // Loop over elements:
	int[] stack				= new int[numElements];
	boolean[] alreadyChecked= new boolean[numElements];
	int stackEnd			= 0;
	int stackStart			= 0;
	int i	= 0;
	int j, neighbourInd;
	// Each outer round seeds the queue with the next unvisited element, so every component is
	// oriented relative to its first element.
	while(i < numElements-1) {
		// Insert element i on stack.
		alreadyChecked[i]	= true;
		stack[stackEnd]		= i;
		stackEnd++;
		// Loop on stack of unchecked elements.
		while(stackStart < stackEnd) {
			int curElementInd	= stack[stackStart];
			PiVector element	= elements[curElementInd];
			int dim				= element.getSize();
			stackStart++;
			for(j=0; j < dim; j++) {
				neighbourInd	= neighbours[curElementInd].m_data[j];
				if(neighbourInd == -1) {
					continue;
				}
				if(alreadyChecked[neighbourInd]) {
					continue;
				}
				// Check orientation.
				int v0	= element.m_data[(j+1)%dim];
				int v1	= element.m_data[(j+2)%dim];
				PiVector neighbourEl= elements[neighbourInd];
				int neiDim	= neighbourEl.getSize();
				// v0 followed by v1 in the neighbour means both elements traverse the shared edge
				// in the same direction, so the neighbour is flipped.
				int locInd	= neighbourEl.getIndexOf(v0);
				if(neighbourEl.m_data[(locInd+1)%neiDim] == v1) {
					// Change orientation of neighbourInd.
					elements[neighbourInd].invert();
					// The same invert and shift by three as in flipOrientationOfElement keep
					// neighbours and edges opposite their vertices.
					neighbours[neighbourInd].invert();
					neighbours[neighbourInd].shift(-3);
					if(edges != null) {
						edges[neighbourInd].invert();
						edges[neighbourInd].shift(-3);
					}
					if(eStars != null) {
						for(int k=0; k < neiDim; k++) {
							PgEdgeStar eStar= eStars[edges[neighbourInd].m_data[k]];
							int m;
							for(m=0; m < eStar.getValence() && eStar.getElementInd(m) != neighbourInd; m++) {}
							int newLocInd	= (neiDim*2-1-eStar.getNeighbourLocInd()[m]-3)%neiDim;
							eStar.getNeighbourLocInd()[m]  = newLocInd;
						}
					}
					if(normals != null) {
						normals[neighbourInd].multScalar(-1.0);
					}
					if(textures != null) {
						P_Vector.invert(textures[neighbourInd], neiDim);
					}
				}
				// Insert neighbourInd on the stack of unchecked elements.
				alreadyChecked[neighbourInd]= true;
				stack[stackEnd]		= neighbourInd;
				stackEnd++;
			}
		}
		while(alreadyChecked[i] && i < numElements-1) i++;
	}
	if(geom.hasVertexNormals()) {
		geom.makeVertexNormals();
	}
	return true;
}

/**
 * Moves the tag-1 elements into a clone named with the suffix -s and deletes them from the input.
 * The clone keeps only those elements, with tag 1 cleared. Vertices are not removed from either
 * set.
 */
public static PgElementSet splitBySelection(PgElementSet elementSet) {
	PgElementSet newSet		= (PgElementSet)elementSet.clone();
	int numElements	= newSet.getNumElements();
	for(int i=0; i < numElements; i++) {
		if(newSet.hasTagElement(i, 1)) {
			elementSet.setTagElement(i, 2);
			newSet.clearTagElement(i, 1);
		}
		else {
			newSet.setTagElement(i, 2);
		}
	}
	elementSet.removeMarkedElements();
	newSet.removeMarkedElements();
	newSet.setName(elementSet.getName()+"-s");
	return newSet;
}

/**
 * Flips the diagonal between elementInd and its neighbour across slot edgeLoc: each element gives
 * up one endpoint of the shared edge and takes the other's opposite vertex. Example: [a,b,c] with
 * edgeLoc 0 and neighbour [c,b,d] become [a,d,c] and [a,b,d], replacing edge b-c by a-d. Outer
 * neighbours move to whichever element now owns their edge.
 */
public static void flipEdge(PgElementSet geom, int elementInd, int edgeLoc) {
	PiVector neighbours	= geom.getNeighbour(elementInd);
	if(neighbours == null) {
		return;
	}
	int neighbourInd	= neighbours.m_data[edgeLoc];
	if(neighbourInd == -1) {
		return;
	}
	PiVector elementI	= geom.getElement(elementInd);
	int dimI			= elementI.getSize();
	PiVector elementJ	= geom.getElement(neighbourInd);
	int dimJ			= elementJ.getSize();
	int neighbourInd1	= geom.getOppVertexLocInd(
        elementInd, edgeLoc);
	// reverse stays true when the neighbour runs the shared edge opposite to elementInd; it
	// selects the index formulas used below.
	boolean reverse		= true;
	if(elementJ.m_data[(neighbourInd1+1)%dimJ] ==
        elementI.m_data[(edgeLoc+1)%dimI]) 
    {
      reverse	= false;
	}
	int neighborInd0	= neighbours.m_data[(edgeLoc+dimI-1)%dimI];
	if(neighborInd0 != -1) {
		geom.getNeighbour(neighborInd0).setEntry(geom.getOppVertexLocInd(elementInd, (edgeLoc+dimI-1)%dimI), neighbourInd);
	}
	// Change Neighbour of neighbour.
	PiVector neighboursJ	= geom.getNeighbour(neighbourInd);
	neighboursJ.m_data[neighbourInd1]	= neighbours.m_data[(edgeLoc+dimI-1)%dimI];
	//  Neighbours of current cell.
	neighbours.m_data[(edgeLoc+dimI-1)%dimI] = neighbourInd;
	if(reverse) {
		// Change vertex index of current cell.
		elementI.m_data[(edgeLoc+1)%dimI] = elementJ.m_data[neighbourInd1];
		// Change neighbours and indices.
		int neighborInd1 =  neighboursJ.m_data[(neighbourInd1+dimJ-1)%dimJ];
		if(neighborInd1 != -1) {
			geom.getNeighbour(neighborInd1).setEntry( geom.getOppVertexLocInd(
				neighbourInd, (neighbourInd1+dimJ-1)%dimJ), elementInd);
		}
		//  Neighbours of current cell.
		neighbours.m_data[edgeLoc] = neighboursJ.m_data[(neighbourInd1+dimJ-1)%dimJ];
		// Change Neighbour of neighbour.
		neighboursJ.m_data[(neighbourInd1+dimJ-1)%dimJ] = elementInd;
		// Change vertex index of neighbour cell.
		elementJ.m_data[(neighbourInd1+1)%dimJ] = elementI.m_data[edgeLoc];
	}
	else {
		// Change vertex index of current cell.
		elementI.m_data[(edgeLoc+1)%dimI] = elementJ.m_data[(neighbourInd1+3)%dimJ];
		// Change neighbours and indices.
		int neighborInd1 = neighboursJ.m_data[(neighbourInd1+1)%dimJ];
		if(neighborInd1 != -1) {
			geom.getNeighbour(neighborInd1).setEntry( geom.getOppVertexLocInd(
				neighbourInd, (neighbourInd1+1)%dimJ), elementInd);
		}

		neighbours.m_data[edgeLoc] =  neighboursJ.m_data[(neighbourInd1+1)%dimJ];

		neighboursJ.m_data[(neighbourInd1+1)%dimJ] = elementInd;
		// Change vertex index of neighbour cell.
		elementJ.m_data[(neighbourInd1+2)%dimJ]	= elementI.m_data[edgeLoc];
	}
	// Only the two changed elements get new normals.
	if(geom.hasElementNormals()) {
		computeElementNormal(geom, elementInd);
		computeElementNormal(geom, neighbourInd);
	}
}

/**
 * Restores the mesh from the saved copy m_geomSave, when both exist, and notifies through update.
 */
public void reset() {
	super.reset();
	if(m_geom != null && m_geomSave != null) {
		m_geom.copy(m_geomSave);
		update(this);
	}
}

/**
 * Stores the normal computed from the element's vertex positions.
 */
public static void computeElementNormal(PgElementSet geom, int elemInd) {
	geom.setElementNormal(elemInd,
						  computeElementNormal(geom.getElementVertices(elemInd)));
}

/**
 * Averages unit corner normals. At each corner, the cross product of the edge to the next vertex
 * with the edge to the previous vertex is normalized and summed, corners where normalize returns
 * false are skipped, and the sum is normalized. Returns null for null input or fewer than three
 * vertices. Example: (0,0,0), (1,0,0), (0,1,0) give (0,0,1).
 */
public static PdVector computeElementNormal(PdVector[] vertices) {
	if(vertices == null) {
		return null;
	}
	int dim	= vertices.length;
	if(dim < 3) {
		return null;
	}
	PdVector norm	= new PdVector(3);
	norm.setConstant(0.0);
	PdVector v0	= new PdVector(3);
	PdVector v1	= new PdVector(3);
	PdVector cross	= new PdVector(3);

	for(int i=0; i < dim; i++) {
		v0.sub(vertices[i], vertices[(i+1)%dim]);
		v1.sub(vertices[(i+2)%dim], vertices[(i+1)%dim]);
		cross.cross(v1, v0);
		if(cross.normalize()) {
			norm.add(cross);
		}
	}
	norm.normalize();
	return norm;
}

/**
 * Reports a degenerate mesh if any element has fewer than three vertices or any edge is shorter
 * than 1e-10. Needs neighbour arrays.
 */
public static boolean isDegenerated(PgElementSet geom) {
	if(geom == null) {
		return false;	
	}
	PiVector[] elements	= geom.getElements();
	PiVector[] neighbours	= geom.getNeighbours();
	PdVector[] vertices	= geom.getVertices();
	int i, j;

	// Check for elements with less than 3 vertices or edges of zero length.
	int numElements	= geom.getNumElements();
	for(i=0; i < numElements; i++) {
		int dim	= elements[i].getSize();
		if(dim < 3) {
			return true;
		}
		for(j=0; j < dim; j++) {
			// Slot j-1 faces the edge from vertex j to j+1. Testing it only when that neighbour's
			// index is below i checks each shared edge once, from its higher-index element, and
			// boundary edges (-1) always.
			if(neighbours[i].m_data[(j+dim-1)%dim]
				< i ) {
				int vInd0	= elements[i].m_data[j];
				int vInd1	= elements[i].m_data[(j+1)%dim];
				if(PdVector.dist(vertices[vInd0],
								 vertices[vInd1]) < 1e-10) {
					return true;
				}
			}
		}
	}
	return false;
}

/**
 * Tests whether the orientations can be made consistent, without changing anything. Elements get a
 * flag while neighbours are traversed, and a visited neighbour whose edge relation contradicts the
 * flags returns false, as on a Moebius strip.
 */
public static boolean isOrientatable(PgElementSet geom) {
	int i, j;
	// Get number of elements.
	int numElements		= geom.getNumElements();
	if(numElements < 2) {
		return true;
	}
	// Get the neighbours of all elements.
	PiVector[] neighbours	= geom.getNeighbours();
	if(neighbours == null) {
		return false;
	}
	// Get all elements.
	PiVector[] elements	= geom.getElements();
    // Loop over elements:
	boolean[] alreadyChecked= new boolean[numElements];
	boolean[] cellOrientation= new boolean[numElements];
	int[] stack				= new int[numElements];
	// stack doubles as the queue of visited elements. An entry of -1 means the current component
	// is exhausted, and the next unvisited element seeds a new one with flag true.
	for(i=0; i < numElements; i++) {
		stack[i]			= -1;
	}
	stack[0]		= 0;
	alreadyChecked[0]= true;
	cellOrientation[0]	= true;
	int searchStart	= 0;
	int stackEnd	= 1;
	for(i=0; i < numElements-1; i++) {
		int curElementInd	= stack[i];
		if(curElementInd == -1) {
			for(int k=searchStart; k < numElements; k++) {
				if(!alreadyChecked[k]) {
					searchStart		= k+1;
					stack[i]		= k;
					stackEnd++;
					curElementInd	= k;
					cellOrientation[k]	= true;
					alreadyChecked[k]	= true;
					break;
				}
			}
		}
		int dim				= elements[curElementInd].getSize();
		for(j=0; j < dim; j++) {
			int neighbourInd= neighbours[curElementInd].m_data[j];
			if(neighbourInd == -1) {
				continue;
			}
			// Check orientation of neighbours.
			int k				= geom.getOppVertexLocInd(curElementInd, j);
			int neighbourDim	= elements[neighbourInd].getSize();
			boolean oriented	= false;
			// oriented is true when the neighbour traverses the shared edge in the opposite
			// direction, so the pair is consistent as stored. Equal flags must then go with true
			// and unequal flags with false.
			if(elements[curElementInd].m_data[(j+1)%dim] == 
				elements[neighbourInd].m_data[(k+2)%neighbourDim] 
				&& elements[curElementInd].m_data[(j+2)%dim]
				==  elements[neighbourInd].m_data[(k+1)%neighbourDim]) {
				oriented	= true;
			}
			if(alreadyChecked[neighbourInd]) {
				if(oriented != 
					(cellOrientation[curElementInd] ==
					 cellOrientation[neighbourInd])) {
					return false;
				}
			}
			else {
				stack[stackEnd]	= neighbourInd;
				alreadyChecked[neighbourInd]= true;
				stackEnd++;
				if(oriented) {
					cellOrientation[neighbourInd]	= 
						cellOrientation[curElementInd];
				}
				else {
					cellOrientation[neighbourInd]	= 
						!cellOrientation[curElementInd];
				}
			}
		}
	}
	return true;
}

/**
 * Rebuilds the polygon set as maximal chains. Edges of all polygons form an undirected graph
 * without repeated edges; chains run between vertices that are not of degree 2 or that carry tag
 * 1, and leftover cycles become closed polygons whose first vertex is repeated at the end. Colors
 * follow the polygon that first contributed each edge. Example: [0,1,2] and [2,3,0] join to
 * [0,1,2,3,0].
 */
public static void joinPolygons(PgPolygonSet geom) {
	int numVertices	= geom.getNumVertices();
	int numPolygons	= geom.getNumPolygons();

	// For each vertex create adjacency list.
	PiVector[] vertexNeighbours	= PiVector.realloc(null, numVertices, 0);
	Color[][] colors		= new Color[numVertices][];
	if(geom.hasPolygonColors()) {
		for(int i=0; i < numVertices; i++) {
			colors[i]	= new Color[0];
		}
	}

	for(int i=0; i < numPolygons; i++) {
		PiVector polygon= geom.getPolygon(i);
		int dim			= polygon.getSize();
		for(int j=1; j < dim; j++) {
			int vC			= polygon.m_data[j-1];
			int vN			= polygon.m_data[j];
			if(vC == vN) {
				continue;
			}
			PiVector cVN	= vertexNeighbours[vC];
			PiVector nVN	= vertexNeighbours[vN];
			// Check if neighbour already exists.
			boolean exists	= false;
			int lenCVN		= cVN.getSize();
			int lenNVN		= nVN.getSize();
			for(int k=0; k < lenCVN; k++) {
				if(cVN.m_data[k] == vN) {
					exists	= true;
				}
			}
			// Each edge is stored once in both endpoint lists. The color slots grow in step, so
			// colors[v][k] belongs to vertexNeighbours[v][k].
			if(!exists) {
				cVN.setSize(lenCVN+1);
				cVN.m_data[lenCVN]		= vN;
				nVN.setSize(lenNVN+1);
				nVN.m_data[lenNVN]		= vC;
				if(geom.hasPolygonColors()) {
					colors[vC]	= PdColor.realloc(colors[vC], lenCVN+1);
					colors[vN]	= PdColor.realloc(colors[vN], lenNVN+1);
					colors[vC][lenCVN]	= geom.getPolygonColor(i);
					colors[vN][lenNVN]= geom.getPolygonColor(i);
				}
			}
		}
	}
	Vector newPolygons		= new Vector();
	Vector newColors		= new Vector();
	// The first pass starts at endpoints, branch points and tagged vertices. Consumed edges are
	// set to -1 in both lists, and a walk continues only through untagged degree-2 vertices.
	for(int i=0; i < numVertices; i++) {
		PiVector curNeig	= vertexNeighbours[i];
		int dim			= curNeig.getSize();
		if(dim == 2 || dim == 0) {// Skip vertices on 2 edges.
			if(!geom.hasTagVertex(i, 1)) {
				continue;
			}
		}
		for(int j=0; j < dim; j++) {
			if(curNeig.m_data[j] == -1) {
				continue;
			}
			int nextInd	= curNeig.m_data[j];
			PiVector newPlg	= new PiVector(i, nextInd);
			if(geom.hasPolygonColors()) {
				newColors.addElement(colors[i][j]);
			}
			int cntA	= 2;
			PiVector adjNeig= vertexNeighbours[nextInd];
			curNeig.m_data[j]	= -1;
			int adjDim	= adjNeig.getSize();
			for(int m=0; m < adjDim; m++) {
				if(adjNeig.m_data[m] == i) {
					adjNeig.m_data[m] = -1;
				}
			}
			while(adjDim == 2 
				  && !geom.hasTagVertex(nextInd, 1)) {
				int nextLastInd	= nextInd;
				// Append vertex to newPlg.
				newPlg.setSize(cntA+1);
				if(adjNeig.m_data[0] == -1) {
					nextInd	= adjNeig.m_data[1];
					adjNeig.m_data[1]	= -1;
				}
				else {
					nextInd	= adjNeig.m_data[0];
					adjNeig.m_data[0]	= -1;
				}
				newPlg.m_data[cntA]	= nextInd;
				cntA++;
				adjNeig	= vertexNeighbours[nextInd];
				adjDim	= adjNeig.getSize();
				for(int m=0; m < adjDim; m++) {
					if(adjNeig.m_data[m] == nextLastInd) {
						adjNeig.m_data[m] = -1;
					}
				}
			}
			newPolygons.addElement(newPlg);
		}
	}
	// Edges still unused after the first pass form cycles of degree-2 vertices; each cycle is
	// walked until it returns to its start vertex.
	for(int i=0; i < numVertices; i++) {
		PiVector curNeig	= vertexNeighbours[i];
		int dim			= curNeig.getSize();
		if(dim != 2) {// Only closed loops are left.
			continue;
		}
		for(int j=0; j < dim; j++) {
			if(curNeig.m_data[j] == -1) {
				continue;
			}
			int nextInd	= curNeig.m_data[j];
			PiVector newPlg	= new PiVector(i, nextInd);
			if(geom.hasPolygonColors()) {
				newColors.addElement(colors[i][j]);
			}
			int cntA	= 2;
			PiVector adjNeig= vertexNeighbours[nextInd];
			curNeig.m_data[j]	= -1;
			int adjDim	= adjNeig.getSize();
			for(int m=0; m < adjDim; m++) {
				if(adjNeig.m_data[m] == i) {
					adjNeig.m_data[m] = -1;
				}
			}
			int nextLastInd;
			while(nextInd != i) {
				nextLastInd	= nextInd;
				// Append vertex to newPlg.
				newPlg.setSize(cntA+1);
				if(adjNeig.m_data[0] == -1) {
					nextInd	= adjNeig.m_data[1];
					adjNeig.m_data[1]	= -1;
				}
				else {
					nextInd	= adjNeig.m_data[0];
					adjNeig.m_data[0]	= -1;
				}
				newPlg.m_data[cntA]	= nextInd;
				cntA++;
				adjNeig	= vertexNeighbours[nextInd];
				adjDim	= adjNeig.getSize();
				for(int m=0; m < adjDim; m++) {
					if(adjNeig.m_data[m] == nextLastInd) {
						adjNeig.m_data[m] = -1;
					}
				}
			}
			newPolygons.addElement(newPlg);
		}
	}
	numPolygons	= newPolygons.size();
	geom.setNumPolygons(numPolygons);
	geom.removeMarkedPolygons();
	for(int i=0; i < numPolygons; i++) {
		geom.setPolygon(i, (PiVector)newPolygons.elementAt(i));
	}
	if(geom.hasPolygonColors()) {
		for(int i=0; i < numPolygons; i++) {
			geom.setPolygonColor(i, (Color)newColors.elementAt(i));
		}
	}
}

public static int removeNeighbourhoodDegenerations(PgElementSet geom) {
	return removeNeighbourhoodDegenerations(geom, true);
}

/**
 * Flags pairs of elements in one vertex star that share an unexpected number of vertices, and
 * centrally splits each flagged element, or only counts them when insertNewVertices is false.
 * Returns the number of flagged elements, or 0 without neighbours.
 */
private static int removeNeighbourhoodDegenerations(PgElementSet geom,
	boolean insertNewVertices) {
	if(geom.getNeighbours() == null) {
		return 0;
	}
	PgVertexStar vertexStar	= new PgVertexStar();
	int numVertices			= geom.getNumVertices();
	int numElements			= geom.getNumElements();
	boolean[] vertexTested	= new boolean[numVertices];
	boolean[] needCentralSplit=new boolean[numElements];
	for(int i=0; i < numElements; i++) {
		PiVector element	= geom.getElement(i);
		int dim				= element.getSize();
	    for(int j=0; j < dim; j++) {
			if(vertexTested[element.m_data[j]]) {
				continue;
			}
			int curVertexInd	= element.m_data[j];
			vertexStar.makeVertexStar(geom, curVertexInd, i);
			int dimStar			= vertexStar.getSize();
			if(dimStar == 1) {
				continue;
			}
			PiVector starElements	= vertexStar.getElement();
			for(int k=0; k < dimStar-1; k++) {
				PiVector data		= geom.getElement(starElements.m_data[k]);
				int cDim			= data.getSize();
				for(int m=k+1; m < dimStar; m++) {
					// Get element k and m.
					PiVector data1	= geom.getElement(starElements.m_data[m]);
					int cDim1		= data1.getSize();
					// Check for multiple occurence of vertices.
					int num			= 1;
					// Two star elements always share the center, and consecutive ones (including
					// first and last of a closed star) also share one edge vertex. num starts at
					// that expected count and drops by one per common vertex, so any nonzero
					// result flags both. Example: adjacent [c,a,b] and [c,b,d] give 2-2=0; two
					// non-adjacent triangles sharing c and x give 1-2=-1.
					if(m-k == 1 || (vertexStar.isClosed() && k==0
									&& m==dimStar-1)) {
						num++;
					}
					for(int n=0; n < cDim; n++) {
						for(int p=0; p < cDim1; p++) {
							if(data.m_data[n] == data1.m_data[p]) {
								num--;
							}
						}
					}
					if(num != 0) {
						needCentralSplit[starElements.m_data[k]] = true;
						needCentralSplit[starElements.m_data[m]] = true;
					}
				}
			}
			vertexTested[curVertexInd]	= true;
		}
	}
	int numProblems	= 0;
	// Splitting waits until every star has been tested, so the tests see the original elements.
	// Triangles appended by the splits are not tested.
	for(int i=0; i < numElements; i++) {
		if(needCentralSplit[i]) {
			numProblems++;
			if(insertNewVertices) {
				centralSplit(geom, i);
			}
		}
	}
	if(insertNewVertices) {
		geom.assureDimOfElements();
	}
	return numProblems;
}

/**
 * Merges all tag-1 vertices into the first of them at their average position and deletes the rest.
 * Example: tagged vertices at x=0, 2 and 4 become one vertex at x=2. Fewer than two tagged
 * vertices change nothing.
 */
public static void identifyMarkedVertices(PgElementSet geom) {
	int numVertices	= geom.getNumVertices();
	int numMarked	= 0;
	for(int i=0; i < numVertices; i++) {
		if(geom.hasTagVertex(i, 1)) {
			numMarked++;
		}
	}

	if(numMarked < 2) {
		return;
	}
	int[] markedVertexIndices	= new int[numMarked];
	int cntMark	= 0;
	for(int i=0; i < numVertices; i++) {
		if(geom.hasTagVertex(i, 1)) {
			markedVertexIndices[cntMark]= i;
			cntMark++;
			// The first tagged vertex survives and loses its tag, and its position accumulates the
			// sum of all tagged positions, divided by the count afterwards. The other tagged
			// vertices get tag 2.
			if(cntMark == 1) {
				geom.clearTagVertex(i, 1);
			}
			else {
				// Add new vertex position to average.
				geom.getVertex(markedVertexIndices[0]).add(geom.getVertex(i));
				// Mark old vertex for deletion.
				geom.setTagVertex(i, 2);
			}
		}
	}
	geom.getVertex(markedVertexIndices[0]).multScalar(1.0/cntMark);
	int numElements	= geom.getNumElements();
	// Element references to merged vertices are redirected to the survivor before removal, so no
	// element keeps a removed index.
	for(int i=0; i < numElements; i++) {
		PiVector element= geom.getElement(i);
		int dim			= element.getSize();
		for(int j=0; j < dim; j++) {
			for(int k=1; k < cntMark; k++) {
				if(element.m_data[j] == markedVertexIndices[k]) {
					element.m_data[j]	= markedVertexIndices[0];
				}
			}
		}
	}

	// Remove marked vertices.
	geom.removeMarkedVertices();
}

/**
 * Identify vertices, triangulate, remove degenerate and duplicate elements,
 * remove unused vertices and fix manifold problems, as requested.
 */
public static void cleanMesh(PgElementSet geom, boolean identifyVertices,
									 boolean trianglesOnly,
									 boolean removeDegenerate,
									 boolean removeEqualElements,
									 boolean removeUnusedVertices,
									 boolean makeManifold,
									 boolean removeOverlaps) {
	// Steps run in this fixed order, each only when its flag is set.
	if(identifyVertices) {
		PuCleanMesh.identifyVertices(geom);
	}
	if(trianglesOnly) {
		PgElementSet.triangulate(geom);
	}
	if(removeDegenerate) {
		PuCleanMesh.removeDegenerateElements(geom);
	}
	if(removeEqualElements) {
		identifyEqualElements(geom);
	}
	if(removeUnusedVertices) {
		geom.removeUnusedVertices();
	}
	if(makeManifold) {
		makeManifold(geom);
	}
	if(removeOverlaps) {
		PsDebug.warning("Remove overlaps is not implemented yet");
	}
}

/**
 * Compute number of connectivity components in an elementSet.
 * @return Number of separated components found in geom.
 */
public static int getNumComponents(PgElementSet geom) {
	return computeConnectivityComponents(geom, null);
}

/**
 * Labels each element with its component number, counted from 0 in order of each component's
 * lowest element index, and returns the number of components. componentIndices may be null to only
 * count. Without neighbour arrays every element is its own component.
 */
public static int computeConnectivityComponents(PgElementSet geom, PiVector componentIndices) {
	int i, j;
	int numElements		= geom.getNumElements();
	// A label vector that is too short is grown to hold one entry per element.
	if(componentIndices != null && componentIndices.getSize() < numElements) {
		componentIndices.setSize(numElements);
	}
	if(numElements <= 1) {
		if(componentIndices != null && numElements == 1) {
			componentIndices.setEntry(0, 0);
		}
		return numElements;
	}
	PiVector[] neighbours	= geom.getNeighbours();
	if(neighbours == null) {
		if(componentIndices != null) {
			for(i=0; i < numElements; i++) {
				componentIndices.m_data[i]= i;	
			}
			return numElements;
		}
		else {
			return numElements;
		}
	}
	else {
		// Breadth-first search: stack is used as a queue through stackStart and stackEnd, and
		// checked lets each element be queued once.
		int[] stack			= new int[numElements];
		boolean[] checked	= new boolean[numElements];
		int stackStart		= 0;
		int stackEnd		= 0;
		int numComponents	= 0;
		i	= 0;
		while(i < numElements) {
			if(componentIndices != null) {
				componentIndices.m_data[i]= numComponents;
			}
			checked[i]			= true;
			stack[stackEnd]		= i;
			stackEnd++;
			while(stackStart < stackEnd) {
				int curInd	= stack[stackStart];
				int dim		= geom.getDimOfElement(curInd);
				PiVector neighbour= neighbours[curInd];
				for(j=0; j < dim; j++) {
					int neigInd	= neighbour.m_data[j];
					if(neigInd != -1 && !checked[neigInd]) {
						if(componentIndices != null) {
							componentIndices.m_data[neigInd]= numComponents;
						}
						checked[neigInd]	= true;
						stack[stackEnd]		= neigInd;
						stackEnd++;
					}
				}
				stackStart++;
			}
			numComponents++;
			while(i < numElements && checked[i]) {
				i++;
			}
		}
		return numComponents;
	}
}

/**
 * Builds a new element set from the elements flagged in value, renumbering their vertices in order
 * of first use. Example: chosen elements [4,7,9] and [7,9,12] become [0,1,2] and [1,2,3]. Only
 * vertex positions are carried over, and neighbours are rebuilt for the new set.
 */
static public PgElementSet extractElements(PgElementSet geom,
										   PbVector value) {
	// Compute number of new elements.
	int numElements	= geom.getNumElements();
	int numNewElements= 0;
	for(int i=0; i < numElements; i++) {
		if(value.m_data[i]) {
			numNewElements++;
		}
	}
	// Map old vertex indices to indices in the new set.
	int numVertices	= geom.getNumVertices();
	PiVector oldToNewIndices = new PiVector(numVertices);
	oldToNewIndices.setConstant(-1);
	PgElementSet newSet= new PgElementSet(geom.getDimOfVertices());
	newSet.setName("Extracted elements");
	newSet.setNumElements(numNewElements);
	int cntNew		= 0;
	int cntNewVert	= 0;
	for(int i=0; i < numElements; i++) {
		if(!value.m_data[i]) {
			continue;
		}
		newSet.setElement(cntNew, geom.getElement(i));
		PiVector curElement	= newSet.getElement(cntNew);
		cntNew++;
		int dim			= curElement.getSize();
		for(int j=0; j < dim; j++) {
			int curVert		= curElement.m_data[j];
			if(oldToNewIndices.m_data[curVert] < 0) {
				oldToNewIndices.m_data[curVert] = cntNewVert;
				cntNewVert++;
			}
			curElement.m_data[j] = oldToNewIndices.m_data[curVert];
		}
	}
	newSet.setNumVertices(cntNewVert);
	for(int i=0; i < numVertices; i++) {
		int targetIndex	= oldToNewIndices.m_data[i];
		if(targetIndex >= 0) {
			newSet.setVertex(targetIndex, geom.getVertex(i));
		}
	}
	newSet.makeNeighbour();
	return newSet;
}

/**
 * Randomly changes the stored form of each element without changing which vertices it uses. A draw
 * in [0, 2*dim) keeps it (0), rotates its vertex list by the draw (1..dim-1), or reverses it with
 * a rotation offset (dim..2*dim-1). Neighbours are permuted the same way, with a three-position
 * offset on reversal so each stays opposite its vertex; normals are then recomputed.
 */
public static void scrambleElements(PgElementSet geom) {
	int offset	= -1;
	PiVector element	= new PiVector();
	PiVector neighbour	= new PiVector();
	PiVector swapVector	= new PiVector();  // swap (copy) array
	Random ran	= new Random();
	int numElements	= geom.getNumElements();
	for(int i=0; i < numElements; i++) {
		element	= geom.getElement(i);
		neighbour	= geom.getNeighbour(i);
		int dim		= element.getSize();
		int random	= Math.abs(ran.nextInt())%(dim*2);
		if(random==0) {// leave element untouched.
		}
		else if(random<dim) {// cycle elements 0,1,2,3 to 3,0,1,2
			// Example: quad [a,b,c,d] with draw 1 becomes [b,c,d,a], and its neighbour entries
			// rotate with it.
			swapVector.setSize(dim);
			swapVector.copy(element);
			for(int j=0; j < dim; j++) {
				element.m_data[j]	= swapVector.m_data[(j+random)%dim];
			}
			swapVector.copy(neighbour);
			for(int j=0; j < dim; j++) {
				neighbour.m_data[j]	= swapVector.m_data[(j+random)%dim];
			}
		}
		else {// mirror elements.
			int cycle	= random-dim;
			swapVector.setSize(dim);
			swapVector.copy(element);
			for(int j=0; j < dim; j++) {
				element.m_data[dim-1-j]	= swapVector.m_data[(j+cycle)%dim];
			}
			swapVector.copy(neighbour);
			for(int j=0; j < dim; j++) {
				neighbour.m_data[dim-1-j]	= 
					swapVector.m_data[(j+cycle+dim-3)%dim];
			}
		}
	}
	geom.makeElementNormals();
	geom.makeVertexNormals();
}

}
