/*
 * Reduces the element count of a mesh by contracting edges one at a time, cheapest first, using a
 * quadric error cost in 3D and edge length otherwise. simplify(int) calls prepare, which builds
 * per-vertex adjacency, quadrics, a contraction point and cost per edge, and a binary min-heap
 * over edges. It then takes the heap root, tests it with checkEdge, checkNewElements and
 * checkNormalAngles, and contracts it with removeEdge, which patches adjacency and re-sorts
 * affected edges. Refused edges cost more. When every edge is refused, the limits are relaxed or
 * the loop stops, and the arrays are written back. Scratch fields are shared, so the private
 * methods are not reentrant.
 */
package jvx.geom;

import java.awt.Color;

import jv.geom.PgBndPolygon;
import jv.geom.PgEdgeStar;
import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgVectorField;
import jv.number.PdColor;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PvDisplayIf;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.project.PjWorkshop;

/**
 * The edge, heap, quadric and adjacency arrays below are filled by prepare and only describe the
 * mesh until simplify(int) writes its results back into m_elementSet.
 */
public class PwSimplify extends PjWorkshop {
    protected PgElementSet m_elementSet;

    protected PwSimplify_IP m_infoPanel;


	/**
	 * Row 0 and row 1 hold the two end vertices of each edge. When removeEdge rewrites an edge to
	 * end at the merged vertex, it puts the smaller of the two vertex indices in row 0.
	 */
	private PiVector[] m_edgeList;
	// Binary min-heap of edge indices ordered by m_minValue, and the heap position of each edge.
	private PiVector m_index;
	/**
	 * An edge whose entry here is -1 has left the heap, either because it was contracted or
	 * because it became a duplicate; most loops skip such edges by this test.
	 */
	private PiVector m_location;
	/**
	 * Set when an edge is refused in simplify. computeMinimum clears it again, so recomputing an
	 * edge's cost re-admits it.
	 */
	private boolean[] m_isDenied;
	/**
	 * Heap slot of the last live edge; the heap is empty when this drops below 0.
	 */
	private int m_maxIndex;
	/**
	 * Last heap slot that can have a child, (m_maxIndex - 1) / 2; checkRelation only recurses into
	 * slots up to this one.
	 */
	private int m_lastNode;
	/**
	 * Contraction point per edge. removeEdge installs this very object as the merged vertex, so
	 * tags set on it carry over to that vertex.
	 */
	private PdVector[] m_minVector;
	/**
	 * Cost per edge, the heap key; zero-error edges get a negative cost so they are taken first.
	 */
	private PdVector m_minValue;
	private int m_numEdges;
	
	protected int m_numEl;

	/**
	 * Per-vertex quadric: the error of placing the vertex at x is m_quadScalar - 2 m_quadVector·x
	 * + x·(m_quadMatrix x), summed over area weighted element planes.
	 */
	private PdMatrix m_quadMatrix[];
	private PdVector m_quadVector[];
	private PdVector m_quadScalar;

	/**
	 * Edges incident to each vertex; removeEdge merges the lists of the two contracted vertices.
	 */
	private PiVector m_edgesAtVertex[];
	/**
	 * Only built when m_bBigNeighbourhood is set: for each vertex, the edges with an endpoint that
	 * shares an element with it.
	 */
	private PiVector m_edgesAtVertex2[];

	/**
	 * Elements using each vertex; entries for elements tagged 2 are dropped lazily.
	 */
	private PiVector m_elementsAtVertex[];
	
	private boolean m_bKeepBoundary;

	private boolean	m_bKeepMarkedVertices;
	/**
	 * Lower limit for the triangle shape ratio tested in checkNewElements; prepare sets it to the
	 * worst ratio of the input, and simplify may shrink it by 0.9 at a time.
	 */
	private double m_minInOut;
	private boolean m_bCheckAngles, m_bCheckNormals;
	private boolean m_bForceSimplify;
	private boolean m_bFlipEdges;
	/**
	 * Largest allowed turn of an element normal in checkNormalAngles; prepare sets 15.0 and
	 * simplify raises it by 2.5 while below 180.0.
	 */
	private double m_maxAngle;
	/**
	 * Follows m_bCheckAngles. When set, removeEdge re-costs all edges near the merged vertex
	 * instead of only its incident edges.
	 */
	private boolean m_bBigNeighbourhood;
	private boolean m_bShowNumTriangles = false;
	private PdVector[] m_vertex;
	private PiVector[] m_element;
	private PiVector[] m_neighbour;
	private PdVector[] m_elementNormal;
	
	private int m_numVF;
	private PgVectorField m_vectorField[];

	private boolean m_hasVertexNormals;
	private boolean m_hasElementNormals;

	private boolean m_hasVertexTextures;
	private PdVector[] m_vertexTexture;
	private boolean m_hasElementTextures;
	private PdVector[][] m_elementTexture;
	private boolean m_hasVertexColors;
	private Color[] m_vertexColor;

	private int m_dimOfVertices;
	private int m_dimOfVectors;
	private int m_dimOfElements;

	private boolean m_hasBoundary;
	private int m_numBnd;
	private PiVector m_bndList[];


	private int m_edgeNr;
	private int[] m_vertexIndex=new int[3];

	/**
	 * Shared scratch distances. removeEdge uses dLoc[0] and dLoc[1] as blend weights, and these
	 * must be consumed before computeQuadric or computeMinimum overwrite them.
	 */
	private double dLoc[]=new double[4];
	
	/**
	 * Loop counters shared by the private methods. Nested caller and callee use different ones;
	 * for example, removeEdge loops on loopI around computeQuadric, which uses loopJ to loopL.
	 */
	private int loopI;
	private int loopJ;
	private int loopK;
	private int loopL;
	private int loopM;
	
	/**
	 * Shared scratch sizes, counters and indices. Which slot a method uses matters: computeQuadric
	 * writes size[1] and m_index2[0], and replaceBndVertex uses size[6], count[2] and m_index2[8].
	 */
	private int[] size=new int[7];
	private int[] count=new int[3];
	private int m_index2[]=new int[9];
	
	/**
	 * Fields prefixed ce, cn, cne, re and cm are scratch objects of checkEdge, checkNormalAngles,
	 * checkNewElements, removeEdge and computeMinimum respectively, reused to avoid allocation per
	 * call.
	 */
	private boolean ceRemoveBnd;
	private boolean ceDd;
	private PiVector ceBndInd;
	private PiVector ceElement;
	
	private PiVector cnElNr=new PiVector();
	private PiVector cnOldElement;
	private PdVector cnNormal=new PdVector(0.0,0.0,1.0);
	private PdVector cnNor;
	private PdVector cnVertexA;
	private PdVector cnVertexB;
	private PdVector cnVertexC;
	private PdVector cnEdgeB;
	private PdVector cnEdgeC;
	
	private PiVector cneElement;
	private PiVector reElement;
	private PiVector reNeighbour;
	private boolean reDoubleEdge;
	private boolean reEdgeIsSaved;
	
	private PdMatrix cmA=new PdMatrix(3);
	private PdMatrix cmQ=new PdMatrix(3);
	private PdVector cmV=new PdVector(3);
	private PdVector cmQx=new PdVector(3);

	/**
	 * Target element count for ABSOLUTE_SLIDER, or a percentage of the current count for
	 * PERCENT_SLIDER.
	 */
	protected PuInteger m_targetNumber;
	public static final int PERCENT_SLIDER = 0;
	public static final int ABSOLUTE_SLIDER = 1;
	public int m_sliderType = ABSOLUTE_SLIDER;
	private int m_percentSliderValue = 80;
	private int m_absoluteSliderValue = 0;
	private PgPointSet m_labelGeom = null;

	/**
	 * Scratch for the heap methods. checkRelation reads heapJ and heapK before its recursive call
	 * and not after, so the recursion may overwrite them.
	 */
	private int heapJ;
	private int heapK;
	private int heapN;
	


    public boolean isEnabledCheckAngles() {
		return m_bCheckAngles;
	}

    /**
     * Returns false if moving either end of the current edge to m_minVector[m_edgeNr] would make a
     * live triangle thinner than m_minInOut. The test only runs for triangle meshes with angle
     * checks on.
     */
    private boolean checkNewElements() {
        if (!m_bCheckAngles)
            return true;


        if (m_dimOfElements == 3) {
            for (loopI = 0; loopI < 2; loopI++) {
                size[0] = m_elementsAtVertex[m_vertexIndex[loopI]].getSize();
                for (loopJ = 0; loopJ < size[0]; loopJ++) {
                    cneElement = m_element[m_elementsAtVertex[m_vertexIndex[loopI]].m_data[loopJ]];

                    // Triangles holding both ends collapse and are skipped; only those around one
                    // end keep their shape with one corner moved.
                    if (!m_element[m_elementsAtVertex[m_vertexIndex[loopI]].m_data[loopJ]].hasTag(2) &&
                        cneElement.m_data[0] != m_vertexIndex[(loopI + 1) % 2] &&
                        cneElement.m_data[1] != m_vertexIndex[(loopI + 1) % 2] &&
                        cneElement.m_data[2] != m_vertexIndex[(loopI + 1) % 2]) {

                        // Side lengths are measured with the corner equal to the moving end
                        // replaced by the contraction point.
                        if (cneElement.m_data[0] == m_vertexIndex[loopI]) {
                            dLoc[0] = PdVector.dist(m_minVector[m_edgeNr], m_vertex[cneElement.m_data[1]]);
                            dLoc[1] = PdVector.dist(m_minVector[m_edgeNr], m_vertex[cneElement.m_data[2]]);
                            dLoc[2] = PdVector.dist(m_vertex[cneElement.m_data[1]], m_vertex[cneElement.m_data[2]]);
                        }
                        else if (cneElement.m_data[1] == m_vertexIndex[loopI]) {
                            dLoc[0] = PdVector.dist(m_vertex[cneElement.m_data[0]], m_minVector[m_edgeNr]);
                            dLoc[1] = PdVector.dist(m_vertex[cneElement.m_data[0]], m_vertex[cneElement.m_data[2]]);
                            dLoc[2] = PdVector.dist(m_minVector[m_edgeNr], m_vertex[cneElement.m_data[2]]);
                        }
                        else {
                            dLoc[0] = PdVector.dist(m_vertex[cneElement.m_data[0]], m_vertex[cneElement.m_data[1]]);
                            dLoc[1] = PdVector.dist(m_vertex[cneElement.m_data[0]], m_minVector[m_edgeNr]);
                            dLoc[2] = PdVector.dist(m_vertex[cneElement.m_data[1]], m_minVector[m_edgeNr]);
                        }

                        // Ratio of the two shorter sides' excess over the longest: sides 3,4,5
                        // give (3+4-5)/5 = 0.4, equilateral gives 1 and a flat triangle gives 0.
                        if (dLoc[0] > dLoc[1] && dLoc[0] > dLoc[2]) {
                            if ((dLoc[1] + dLoc[2] - dLoc[0]) / dLoc[0] < m_minInOut) {
                                return false;
                            }
                        }
                        else if (dLoc[1] > dLoc[2]) {
                            if ((dLoc[0] + dLoc[2] - dLoc[1]) / dLoc[1] < m_minInOut) {
                                   return false;
                            }
                        }
                        else {
                            if ((dLoc[0] + dLoc[1] - dLoc[2]) / dLoc[2] < m_minInOut) {
                                  return false;
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Sets m_minInOut to the smallest shape ratio among the input triangles, so contractions may
     * not produce anything worse than what is already there.
     */
    private void computeMinInOut() {
        if (m_dimOfElements != 3)
            return;

        for (int i = 0; i < m_numEl; i++) {
            dLoc[0] = PdVector.dist(m_vertex[m_element[i].m_data[0]], m_vertex[m_element[i].m_data[1]]);
            dLoc[1] = PdVector.dist(m_vertex[m_element[i].m_data[0]], m_vertex[m_element[i].m_data[2]]);
            dLoc[2] = PdVector.dist(m_vertex[m_element[i].m_data[1]], m_vertex[m_element[i].m_data[2]]);
            // A side of length at most 1e-10 makes the ratio meaningless; such a triangle drops
            // the limit to 0 and the remaining triangles cannot raise it.
            if (dLoc[0] <= 1e-10 || dLoc[1] <= 1e-10 || dLoc[2] <= 1e-10) {
                m_minInOut = 0.0;
                continue;
            }
            if (dLoc[0] > dLoc[1] && dLoc[0] > dLoc[2])
                dLoc[3] = (dLoc[1] + dLoc[2] - dLoc[0]) / dLoc[0];
            else if (dLoc[1] > dLoc[2])
                dLoc[3] = (dLoc[0] + dLoc[2] - dLoc[1]) / dLoc[1];
            else
                dLoc[3] = (dLoc[0] + dLoc[1] - dLoc[2]) / dLoc[2];
            if (dLoc[3] < m_minInOut)
                m_minInOut = dLoc[3];
        }
    }

	/**
	 * Builds all working state from m_elementSet. It returns false for a missing or empty set and
	 * must run before any contraction, since every other private method reads the arrays made
	 * here.
	 */
	protected boolean prepare() {
		
		if (m_elementSet == null)
			return false;

		m_numEl = m_elementSet.getNumElements();
		if (m_numEl == 0)
			return false;

		// Neighbour links are required by removeEdge to stitch elements around a collapsed
		// triangle.
		if (m_elementSet.getNeighbours() == null)
			m_elementSet.makeNeighbour();
		m_vertex = m_elementSet.getVertices();
		m_element = m_elementSet.getElements();
		m_neighbour = m_elementSet.getNeighbours();
		m_numVF = m_elementSet.getNumVectorFields();
		if (m_numVF > 0) {
			m_vectorField = new PgVectorField[m_numVF];
			for (int i = 0; i < m_numVF; i++) {
				m_vectorField[i] = m_elementSet.getVectorField(i);
			}
		}
		m_hasVertexTextures = m_elementSet.hasVertexTextures();
		if (m_hasVertexTextures)
			m_vertexTexture = m_elementSet.getVertexTextures();
		m_hasElementTextures = m_elementSet.hasElementTextures();
		if (m_hasElementTextures)
			m_elementTexture = m_elementSet.getElementTextures();
		m_hasVertexColors = m_elementSet.hasVertexColors();
		if (m_hasVertexColors)
			m_vertexColor = m_elementSet.getVertexColors();
		m_hasVertexNormals = m_elementSet.hasVertexNormals();
		m_hasElementNormals = m_elementSet.hasElementNormals();

		// m_hasElementNormals records the input state. When the set had no element normals, they
		// are made only to fill m_elementNormal, and removeElementNormals is called on the set
		// right after.
		if (!m_hasElementNormals) {
			m_elementSet.makeElementNormals();
		}
		m_elementNormal = m_elementSet.getElementNormals();
		if (!m_hasElementNormals) {
			m_elementSet.removeElementNormals();
		}
		m_dimOfVertices = m_elementSet.getDimOfVertices();
		m_dimOfVectors  = m_elementSet.getDimOfVectors();
		m_dimOfElements = m_elementSet.getDimOfElements();

		// Boundary polygons are copied into plain index lists that removeEdge and checkEdge edit;
		// a tag 2 on a polygon carries over to its list.
		m_hasBoundary = m_elementSet.hasBoundary();
		m_numBnd = m_elementSet.getNumBoundaries();
		if (m_hasBoundary) {
			m_bndList = new PiVector[m_numBnd];
			PgBndPolygon[] m_bnd = m_elementSet.getBoundaries();
			for (int i = 0; i < m_numBnd; i++) {
				m_bndList[i] = PiVector.copyNew(m_bnd[i].getVertexInd());
				m_bndList[i].setSize(m_bnd[i].getNumVertices());
				if (m_bnd[i].hasTag(2))
					m_bndList[i].setTag(2);
			}
		}


		int numVertices = m_elementSet.getNumVertices();
	
		cnNor=new PdVector(m_dimOfVectors);
		cnEdgeB=new PdVector(m_dimOfVertices);
		cnEdgeC=new PdVector(m_dimOfVertices);

		m_maxAngle=15.0;

		// One edge per edge star; the per-vertex edge lists start with capacity 6 and double when
		// full, so a vertex with 7 edges grows to 12 and is trimmed to 7 below.
		PgEdgeStar[] stars = m_elementSet.makeEdgeStars();
		m_numEdges = stars.length;

		m_edgeList = PiVector.realloc(m_edgeList, 2, m_numEdges);

		m_minVector = new PdVector[m_numEdges];
		m_minValue = new PdVector(m_numEdges);

		m_isDenied=new boolean[m_numEdges];

		m_quadMatrix = new PdMatrix[numVertices];
		m_quadVector = new PdVector[numVertices];
		m_quadScalar = new PdVector(numVertices);

		m_edgesAtVertex = new PiVector[numVertices];
		PiVector.realloc(m_edgesAtVertex, numVertices, 6);
		PiVector edgeCount = new PiVector(numVertices);
		edgeCount.setConstant(0);
		// All edges start allowed; each edge index is appended to the lists of both its end
		// vertices.
		for (int i = 0; i < m_numEdges; i++) {
			m_isDenied[i] = false;
			PgEdgeStar star = stars[i];
			int ind0 = star.getVertexInd(0);
			int ind1 = star.getVertexInd(1);
			m_edgeList[0].m_data[i] = ind0;
			m_edgeList[1].m_data[i] = ind1;
			int size = m_edgesAtVertex[ind0].getSize();
			if (edgeCount.m_data[ind0] == size) {
				m_edgesAtVertex[ind0].setSize(2 * size);
			}
			m_edgesAtVertex[ind0].m_data[edgeCount.m_data[ind0]++] = i;
			size = m_edgesAtVertex[ind1].getSize();
			if (edgeCount.m_data[ind1] == size) {
				m_edgesAtVertex[ind1].setSize(2 * size);
			}
			m_edgesAtVertex[ind1].m_data[edgeCount.m_data[ind1]++] = i;
		}
		for (int i = 0; i < numVertices; i++) {
			m_edgesAtVertex[i].setSize(edgeCount.m_data[i]);
		}
		// Same doubling scheme, counting each element once per corner it has.
		m_elementsAtVertex = new PiVector[numVertices];
		PiVector.realloc(m_elementsAtVertex, numVertices, 6);
		edgeCount.setConstant(0);
		for (int i = 0; i < m_numEl; i++) {
			int vertNr = m_element[i].getSize();
			for (int j = 0; j < vertNr; j++) {
				int ind0 = m_element[i].m_data[j];
				int size = m_elementsAtVertex[ind0].getSize();
				if (edgeCount.m_data[ind0] == size) {
					m_elementsAtVertex[ind0].setSize(2 * size);
				}
				m_elementsAtVertex[ind0].m_data[edgeCount.m_data[ind0]++] = i;
			}
		}
		for (int i = 0; i < numVertices; i++) {
			m_elementsAtVertex[i].setSize(edgeCount.m_data[i]);
		}
		
		// The larger neighbourhood lists depend on m_elementsAtVertex, so they are built only
		// after it.
		if (m_bBigNeighbourhood) {
			generateEdgesAtVertex2();
		}

		// markBoundary runs before the quadrics and costs are computed, because computeMinimum and
		// checkEdge test the vertex tag 14 that is present after it.
		m_elementSet.markBoundary();

		// Quadrics exist only for 3D vertices; in other dimensions computeMinimum falls back to
		// edge length.
		if (m_dimOfVertices == 3) {
			m_quadMatrix = PdMatrix.realloc(null, numVertices, 3, 3);
			PdVector.realloc(m_quadVector, numVertices, 3);
			for (int i = 0; i < numVertices; i++)
				computeQuadric(i);
		}

		// computeMinimum needs the per-vertex quadrics, so the quadric loop must finish first.
		PdVector.realloc(m_minVector,m_numEdges, m_dimOfVertices);
		for (int i = 0; i < m_numEdges; i++) {
			computeMinimum(i);
		}

		// Heap built in place: slot i starts with edge i, then it is sifted down from the last
		// parent to the root. For example, 10 edges give m_maxIndex 9 and m_lastNode 4.
		m_index = new PiVector(m_numEdges + 1);
		m_location = new PiVector(m_numEdges);
		m_maxIndex = m_numEdges - 1;
		m_lastNode = (m_maxIndex - 1) / 2;
		for (int i = 0; i < m_numEdges; i++) {
			m_index.m_data[i] = i;
			m_location.m_data[i] = i;
		}
		// Slot past the last live edge holds -1, which checkRelation reads as a missing child.
		m_index.m_data[m_maxIndex + 1] = -1;
		for (int i = m_lastNode; i > -1; i--)
			checkRelation(i);

		// 2.0 lies above any reachable shape ratio (at most 1), so computeMinInOut always lowers
		// it to the input's worst triangle.
		m_minInOut = 2.0;
		if (m_bCheckAngles) {
			computeMinInOut();
		}

		return true;
	}

    public void setEnabledKeepBoundary(boolean bKeepBoundary) {
        m_bKeepBoundary = bKeepBoundary;
    }

    public void setEnabledForceSimplify(boolean bForceSimplify) {
        m_bForceSimplify = bForceSimplify;
    }

    /**
     * Recomputes the slider range from the current element count. The absolute target follows the
     * stored percentage: 1000 elements at 80 percent give 800.
     */
    public void updateSlider() {
	    if (m_elementSet != null) {
	        int numEl = m_elementSet.getNumElements();
	        m_absoluteSliderValue = numEl * m_percentSliderValue / 100;
	        if (m_sliderType == ABSOLUTE_SLIDER) {
	            // Absolute bounds run from 2 to the element count, with steps of 1 and a tenth of
	            // the count.
	            m_targetNumber.setDefBounds(2, numEl, 1, numEl / 10);
	            m_targetNumber.setDefValue(m_absoluteSliderValue);
	        }
	        else {
	            m_targetNumber.setDefBounds(1, 100, 1, 10);
	            m_targetNumber.setDefValue(m_percentSliderValue);
	        }
	        m_targetNumber.init();
	    }
	}

	public void setEnabledFlipEdges(boolean flipEdges) {
	    m_bFlipEdges = flipEdges;
	}

	/**
	 * Switching type reloads that type's stored value and bounds; requesting the current type does
	 * nothing. The absolute branch reads m_elementSet, so a geometry must be set first.
	 */
	public void setSliderType(int type) {
	    if (m_sliderType == type)
	        return;
	    if (type == ABSOLUTE_SLIDER) {
	        m_sliderType = type;
	        int numEl = m_elementSet.getNumElements();
	        m_targetNumber.setDefBounds(2, numEl, 1, numEl/10);
	        m_targetNumber.setDefValue(m_absoluteSliderValue);
	        m_targetNumber.init();
	    }
	    if (type == PERCENT_SLIDER) {
	        m_sliderType = type;
	        m_targetNumber.setDefBounds(1, 100, 1, 10);
	        m_targetNumber.setDefValue(m_percentSliderValue);
	        m_targetNumber.init();
	    }
	}

	/** Contracts the current edge: vertex m_vertexIndex[1] is merged into m_vertexIndex[0]. */
	private void removeEdge() {

		// Merging vertices may leave polygons of varying size, so any fixed element size other
		// than triangles is cleared to -1.
		if (m_dimOfElements != -1 && m_dimOfElements != 3) {
			m_elementSet.setDimOfElements(-1);
			m_dimOfElements = -1;
		}


		// Boundary lists must name the kept vertex instead of the one being removed.
		if (m_vertex[m_vertexIndex[1]].hasTag(14)) {
			replaceBndVertex(m_vertexIndex[1], m_vertexIndex[0]);
		}
		// Tags the contraction point, which becomes the merged vertex at the assignment further
		// below, so it stays a tag 14 vertex.
		if (m_vertex[m_vertexIndex[1]].hasTag(14) || m_vertex[m_vertexIndex[0]].hasTag(14)) {
			m_minVector[m_edgeNr].setTag(14);
		}

		// Blend weights of the two end points relative to the new vertex position.
		if (m_hasElementTextures || m_hasVertexTextures || m_hasVertexColors || m_numVF > 0) {
			dLoc[0] = PdVector.dist(m_minVector[m_edgeNr], m_vertex[m_vertexIndex[0]]);
			dLoc[1] = PdVector.dist(m_minVector[m_edgeNr], m_vertex[m_vertexIndex[1]]);
			// Weight of each end is the distance to the other end over the sum. A point 1 from the
			// kept end and 3 from the removed end gives dLoc[0] 0.25 and dLoc[1] 0.75, so the kept
			// end gets 0.75. Coincident points use 0.5 each.
			if (dLoc[0] + dLoc[1] > 1e-10) {
				dLoc[0] = dLoc[0] / (dLoc[0] + dLoc[1]);
				dLoc[1] = 1 - dLoc[0];
			} else {
				dLoc[0] = 0.5;
				dLoc[1] = 0.5;
			}
		}


		// Each live element using the removed vertex is rewritten to use the kept vertex instead.
		size[0] = m_elementsAtVertex[m_vertexIndex[1]].getSize();
		for (loopI = 0; loopI < size[0]; loopI++) {

			m_index2[1] = m_elementsAtVertex[m_vertexIndex[1]].m_data[loopI];
			if (!(m_element[m_index2[1]].hasTag(2))) {
				reElement = m_element[m_index2[1]];
				size[1] = reElement.getSize();
				for (loopJ = 0; loopJ < size[1]; loopJ++) {
					if (reElement.m_data[loopJ] == m_vertexIndex[1]) {
						reElement.m_data[loopJ] = m_vertexIndex[0];
						// If the kept vertex is now next to the rewritten corner, the element
						// contained the contracted edge and must shrink.
						if (reElement.m_data[(loopJ + 1) % (size[1])] == m_vertexIndex[0]
								|| reElement.m_data[(size[1] + (loopJ - 1)) % size[1]] == m_vertexIndex[0]) {


							// Triangles vanish. The two neighbour slots that do not face the third
							// corner are read, and those two neighbours are linked to each other
							// across the gap.
							if (size[1] < 4) {
								// Triangle degenerates: remove it and reconnect its two neighbours.
								if (reElement.m_data[(loopJ + 1) % size[1]] ==  m_vertexIndex[0]) {
									m_index2[2] = m_neighbour[m_index2[1]].m_data[loopJ];
									m_index2[3] = m_neighbour[m_index2[1]].m_data[(loopJ + 1) % size[1]];
									m_vertexIndex[2] = reElement.m_data[(loopJ + 2) % size[1]];
								}
								else {
									m_index2[2] = m_neighbour[m_index2[1]].m_data[(size[1] + (loopJ - 1)) % size[1]];
									m_index2[3] = m_neighbour[m_index2[1]].m_data[loopJ];
									m_vertexIndex[2] = reElement.m_data[(loopJ + 1) % size[1]];
								}
								
								if (m_index2[2] != -1) {
									reNeighbour = m_neighbour[m_index2[2]];
									size[2] = reNeighbour.getSize();
									for (loopK = 0; loopK < size[2]; loopK++)
										if (reNeighbour.m_data[loopK] == m_index2[1]) {
											reNeighbour.m_data[loopK] = m_index2[3];
										}
								}
								if (m_index2[3] != -1) {
									reNeighbour = m_neighbour[m_index2[3]];
									size[2] = reNeighbour.getSize();
									for (loopK = 0; loopK < size[2]; loopK++)
										if (reNeighbour.m_data[loopK] == m_index2[1]) {
											reNeighbour.m_data[loopK] = m_index2[2];
										}
								}
								// A triangle with no neighbour on either surviving side hangs on
								// the boundary alone, so its third corner is merged into the kept
								// vertex in the boundary lists.
								if (m_index2[2] == -1 && m_index2[3] == -1) {
									replaceBndVertex(m_vertexIndex[2], m_vertexIndex[0]);
								}

								// Tag 2 marks the element as removed for every later loop; it
								// stays in m_element until the end of simplify.
								m_element[m_index2[1]].setTag(2);
								m_numEl--;

								// The removed triangle is also dropped from its third corner's
								// element list, shifting later entries left by one.
								size[2] = m_elementsAtVertex[m_vertexIndex[2]].getSize();
								for (loopK = 0; loopK < size[2]; loopK++) {
									if (m_elementsAtVertex[m_vertexIndex[2]].m_data[loopK] == m_index2[1])
										m_index2[4] = loopK;
								}
								for (loopK = m_index2[4]; loopK < size[2] - 1; loopK++) {
									m_elementsAtVertex[m_vertexIndex[2]].m_data[loopK] = 
										m_elementsAtVertex[m_vertexIndex[2]].m_data[loopK + 1];
								}
								m_elementsAtVertex[m_vertexIndex[2]].setSize(size[2] - 1);

							}

							else {
								// Polygon loses one vertex.
								if (reElement.m_data[(loopJ + 1) % size[1]] == m_vertexIndex[0]) {
									// Polygon case: the rewritten corner duplicates its neighbour
									// in the ring and is removed. m_index2[4] is the neighbour
									// slot removed with it, chosen by which side the kept vertex
									// sits on.
									m_index2[4] = (size[1] + (loopJ - 1)) % (size[1]);
								}
								else {
									m_index2[4] = (size[1] + (loopJ - 2)) % (size[1]);
								}
								reNeighbour = m_neighbour[m_index2[1]];
								size[2] = reNeighbour.getSize();
								for (loopK = m_index2[4]; loopK < size[2] - 1; loopK++) {
									reNeighbour.m_data[loopK] = reNeighbour.m_data[loopK + 1];
								}
								// When the removed slot wraps across position 0, the remaining
								// neighbour entries are rotated left by one.
								if (loopJ == 0 || (loopJ == 1 && m_index2[4] == size[1] - 1))
								{
									loopM = reNeighbour.m_data[0];
									for (loopK = 0; loopK < size[2] - 1; loopK++) {
										reNeighbour.m_data[loopK] = reNeighbour.m_data[loopK + 1];
									}
									reNeighbour.m_data[size[2] - 2] = loopM;
								}
								// Must be read before the vertex entries shift, since the shift
								// overwrites slot loopJ + 1.
								boolean gtNextIsKept = reElement.m_data[(loopJ + 1) % size[1]] == m_vertexIndex[0];
								size[2] = reElement.getSize();
								for (loopK = loopJ; loopK < size[2] - 1; loopK++)
									reElement.m_data[loopK] = reElement.m_data[loopK + 1];

								// Per-corner textures shrink by one; the surviving kept corner
								// gets the distance-weighted blend of both old corner textures.
								// For a 5-gon with loopJ 2 and the next corner kept, slots 0 and 1
								// stay, slot 3 takes old slot 4, and slot 2 is the blend.
								if (m_hasElementTextures) {
									
									PdVector[] gtTempTextures = m_elementTexture[m_index2[1]];
									PdVector[] gtTextures = new PdVector[size[1] - 1];

									if (gtNextIsKept) {
										for (loopK = 0; loopK < loopJ; loopK++)
											gtTextures[loopK] = gtTempTextures[loopK];
										for (loopK = loopJ + 1; loopK < size[1] - 1 ; loopK++)
											gtTextures[loopK] = gtTempTextures[loopK + 1];
										gtTextures[loopJ % (size[1] - 1)] =
											PdVector.blendNew(dLoc[0], gtTempTextures[loopJ], dLoc[1], gtTempTextures[(loopJ + 1) % size[1]]);
									}
									else {
										for (loopK = 0; loopK < loopJ - 1; loopK++)
											gtTextures[loopK] = gtTempTextures[loopK];
										for (loopK = loopJ; loopK < size[1] - 1; loopK++)
											gtTextures[loopK] = gtTempTextures[loopK + 1];
										gtTextures[(size[1] + (loopJ - 2)) % (size[1] - 1)] =
											PdVector.blendNew(dLoc[0], gtTempTextures[loopJ], dLoc[1], gtTempTextures[(size[1] + (loopJ - 1)) % size[1]]);
									}
									m_elementTexture[m_index2[1]] = gtTextures;
								}
							
								size[1]--;
								reElement.setSize(size[1]);
								reNeighbour.setSize(size[1]);

							}
						}
						else {
							// An element that did not contain the edge now uses the kept vertex,
							// so it joins that vertex's element list.
							size[2] = m_elementsAtVertex[m_vertexIndex[0]].getSize();
							m_elementsAtVertex[m_vertexIndex[0]].setSize(size[2] + 1);
							m_elementsAtVertex[m_vertexIndex[0]].m_data[size[2]] = m_index2[1];
						}
					}
				}
			}
		}

		// Blend weight dLoc[1] goes to the kept vertex and dLoc[0] to the removed one, matching
		// the element texture blend above.
		if (m_hasVertexTextures) {
			m_vertexTexture[m_vertexIndex[0]].blend(dLoc[1], m_vertexTexture[m_vertexIndex[0]], dLoc[0], m_vertexTexture[m_vertexIndex[1]]);
		}
		if (m_hasVertexColors) {
			m_vertexColor[m_vertexIndex[0]] = PdColor.blend(dLoc[1], m_vertexColor[m_vertexIndex[0]], dLoc[0], m_vertexColor[m_vertexIndex[1]]);
		}
		
		for (loopI = 0; loopI < m_numVF; loopI++) {
			if (m_vectorField[loopI].getBasedOn() == PgVectorField.VERTEX_BASED) {
					m_vectorField[loopI].getVector(m_vertexIndex[0]).blend(dLoc[1],m_vectorField[loopI].getVector(m_vertexIndex[0]), dLoc[0],m_vectorField[loopI].getVector(m_vertexIndex[1]));
			}
		}

		// The kept vertex becomes the contraction point object itself, not a copy.
		m_vertex[m_vertexIndex[0]]=m_minVector[m_edgeNr];
		
		// Compacts the kept vertex's element list, dropping triangles removed above; the removed
		// vertex is left with no elements.
		count[1] = 0;
		size[0] = m_elementsAtVertex[m_vertexIndex[0]].getSize();
		for (loopI = 0; loopI < size[0]; loopI++) {
			if (!(m_element[m_elementsAtVertex[m_vertexIndex[0]].m_data[loopI]].hasTag(2))) {
				m_elementsAtVertex[m_vertexIndex[0]].m_data[count[1]++] = m_elementsAtVertex[m_vertexIndex[0]].m_data[loopI];
			}
		}
		m_elementsAtVertex[m_vertexIndex[0]].setSize(count[1]);
		m_elementsAtVertex[m_vertexIndex[1]].setSize(0);

		// Merges edge lists. The contracted edge is found in the kept vertex's list, because its
		// row 1 is the removed vertex, and leaves the heap; the capacity set here covers both
		// lists.
		count[1] = 0;
		size[0] = m_edgesAtVertex[m_vertexIndex[0]].getSize();
		size[1] = m_edgesAtVertex[m_vertexIndex[1]].getSize();
		m_edgesAtVertex[m_vertexIndex[0]].setSize(size[0] + size[1] - 1);
		for (loopI = 0; loopI < size[0]; loopI++) {
			m_index2[7] = m_edgesAtVertex[m_vertexIndex[0]].m_data[loopI];
			if (m_edgeList[1].m_data[m_index2[7]] == m_vertexIndex[1]) {
					if (m_location.m_data[m_index2[7]] != -1)
						deleteValue(m_location.m_data[m_index2[7]]);
			} else {
				m_edgesAtVertex[m_vertexIndex[0]].m_data[count[1]++] = m_index2[7];
			}
		}
		for (loopI = 0; loopI < size[1]; loopI++) {
			m_index2[7] = m_edgesAtVertex[m_vertexIndex[1]].m_data[loopI];
			// Edges of the removed vertex are rewritten to end at the kept vertex; the contracted
			// edge itself has the kept vertex in row 0 and is skipped.
			if (m_edgeList[0].m_data[m_index2[7]] != m_vertexIndex[0]) {
				if (m_edgeList[0].m_data[m_index2[7]] == m_vertexIndex[1]) {
					m_edgeList[0].m_data[m_index2[7]] = m_vertexIndex[0];
				} else {
					if (m_vertexIndex[0] > m_edgeList[0].m_data[m_index2[7]]) {
						m_edgeList[1].m_data[m_index2[7]] = m_vertexIndex[0];
					} else {
						m_edgeList[1].m_data[m_index2[7]] = m_edgeList[0].m_data[m_index2[7]];
						m_edgeList[0].m_data[m_index2[7]] = m_vertexIndex[0];
					}
				}
				
				// A rewritten edge that now joins the same two vertices as an edge already kept is
				// a duplicate. It leaves the heap and the other end's edge list.
				reDoubleEdge = false;
				for (loopJ = 0; loopJ < count[1]; loopJ++) {
					if ((m_edgeList[0].m_data[m_index2[7]] == 
						m_edgeList[0].m_data[m_edgesAtVertex[m_vertexIndex[0]].m_data[loopJ]] &&
						m_edgeList[1].m_data[m_index2[7]] == 
						m_edgeList[1].m_data[m_edgesAtVertex[m_vertexIndex[0]].m_data[loopJ]]))
						reDoubleEdge = true;
				}
				if (!reDoubleEdge) {
					m_edgesAtVertex[m_vertexIndex[0]].m_data[count[1]++] = m_index2[7];
				} else {
						deleteValue(m_location.m_data[m_index2[7]]);
					if (m_edgeList[0].m_data[m_index2[7]] == m_vertexIndex[0]) {
							count[0] = 0;
							size[2] = m_edgesAtVertex[m_edgeList[1].m_data[m_index2[7]]].getSize();
							for (loopK = 0; loopK < size[2]; loopK++) {
								if (m_edgesAtVertex[m_edgeList[1].m_data[m_index2[7]]].m_data[loopK] != m_index2[7])
								m_edgesAtVertex[m_edgeList[1].m_data[m_index2[7]]].m_data[count[0]++] = 
									m_edgesAtVertex[m_edgeList[1].m_data[m_index2[7]]].m_data[loopK];
							}
							m_edgesAtVertex[m_edgeList[1].m_data[m_index2[7]]].setSize(size[2] - 1);
						}
						else {
							count[0] = 0;
							size[2] = m_edgesAtVertex[m_edgeList[0].m_data[m_index2[7]]].getSize();
							for (loopK = 0; loopK < size[2]; loopK++) {
								if (m_edgesAtVertex[m_edgeList[0].m_data[m_index2[7]]].m_data[loopK] != m_index2[7])
								m_edgesAtVertex[m_edgeList[0].m_data[m_index2[7]]].m_data[count[0]++] = 
									m_edgesAtVertex[m_edgeList[0].m_data[m_index2[7]]].m_data[loopK];
							}
							m_edgesAtVertex[m_edgeList[0].m_data[m_index2[7]]].setSize(size[2] - 1);
						}
					}
			}
		}

		m_edgesAtVertex[m_vertexIndex[0]].setSize(count[1]);
		m_edgesAtVertex[m_vertexIndex[1]].setSize(0);
  
		// With normal or shape checks on, checkNormalAngles may have stored new element normals,
		// so the quadrics of the merged vertex and its neighbours are rebuilt from scratch.
		if (m_bCheckNormals || m_bCheckAngles) {
			computeQuadric(m_vertexIndex[0]);
			size[0] = m_edgesAtVertex[m_vertexIndex[0]].getSize();
			for (loopI = 0; loopI < size[0]; loopI++) {
				if (m_edgeList[0].m_data[m_edgesAtVertex[m_vertexIndex[0]].m_data[loopI]] == m_vertexIndex[0])
					computeQuadric(m_edgeList[1].m_data[m_edgesAtVertex[m_vertexIndex[0]].m_data[loopI]]);
				else
					computeQuadric(m_edgeList[0].m_data[m_edgesAtVertex[m_vertexIndex[0]].m_data[loopI]]);
			}

		}
		else if (m_dimOfVertices == 3) {
			// Otherwise the quadrics of the two ends are summed, keeping the error of both
			// original neighbourhoods.
			m_quadMatrix[m_vertexIndex[0]].add(m_quadMatrix[m_vertexIndex[1]]);
			m_quadVector[m_vertexIndex[0]].add(m_quadVector[m_vertexIndex[1]]);
			m_quadScalar.m_data[m_vertexIndex[0]] += m_quadScalar.m_data[m_vertexIndex[1]];
		}

		
		// Costs change for every edge touching the merged vertex; each is recomputed and moved to
		// its new heap place.
		if (!m_bBigNeighbourhood) {
			size[0] = m_edgesAtVertex[m_vertexIndex[0]].getSize();
			for (loopI = 0; loopI < size[0]; loopI++) {
				if (m_location.m_data[m_edgesAtVertex[m_vertexIndex[0]].m_data[loopI]] != -1) {
                    computeMinimum(m_edgesAtVertex[m_vertexIndex[0]].m_data[loopI]);
                	valueChanged(m_location.m_data[m_edgesAtVertex[m_vertexIndex[0]].m_data[loopI]]);
                }
			}
		}
		else {
			// Larger neighbourhood: the two lists are merged without the contracted edge, without
			// edges already out of the heap, and without duplicates.
			size[0] = m_edgesAtVertex2[m_vertexIndex[0]].getSize();
			size[1] = m_edgesAtVertex2[m_vertexIndex[1]].getSize();



			m_edgesAtVertex2[m_vertexIndex[0]].setSize(size[0] + size[1]);

count[1] = 0;
			for (loopI = 0; loopI < size[0]; loopI++) {
				m_index2[5] = m_edgesAtVertex2[m_vertexIndex[0]].m_data[loopI];
				if ((m_edgeList[0].m_data[m_index2[5]] != m_vertexIndex[1] || m_edgeList[1].m_data[m_index2[5]] != m_vertexIndex[0]) && 
						(m_edgeList[0].m_data[m_index2[5]] != m_vertexIndex[0] || m_edgeList[1].m_data[m_index2[5]] != m_vertexIndex[1]) &&
						m_location.m_data[m_index2[5]] != -1) {
						m_edgesAtVertex2[m_vertexIndex[0]].m_data[count[1]++] = m_index2[5];
				}
			
			}
			for (loopI = 0; loopI < size[1]; loopI++) {
				m_index2[5] = m_edgesAtVertex2[m_vertexIndex[1]].m_data[loopI];
				
				if ((m_edgeList[0].m_data[m_index2[5]] != m_vertexIndex[0] || m_edgeList[1].m_data[m_index2[5]] != m_vertexIndex[1]) && 
						(m_edgeList[0].m_data[m_index2[5]] != m_vertexIndex[1] || m_edgeList[1].m_data[m_index2[5]] != m_vertexIndex[0])) {
					reEdgeIsSaved=false;
                    for (loopK=0; loopK<count[1]; loopK++) {
						if (m_edgesAtVertex2[m_vertexIndex[0]].m_data[loopK] == m_index2[5]) {
							reEdgeIsSaved = true;
							break;
						}
                    }
				
                    if (!reEdgeIsSaved && m_location.m_data[m_index2[5]] != -1) {
							m_edgesAtVertex2[m_vertexIndex[0]].m_data[count[1]++] = m_index2[5];
                    }
				

			}
		}
			m_edgesAtVertex2[m_vertexIndex[0]].setSize(count[1]);
			m_edgesAtVertex2[m_vertexIndex[1]].setSize(0);


			size[2] = m_edgesAtVertex2[m_vertexIndex[0]].getSize();
			for (loopI = 0; loopI < size[2]; loopI++) {
				m_index2[5] = m_edgesAtVertex2[m_vertexIndex[0]].m_data[loopI];
				// Recomputing also clears m_isDenied, so edges refused earlier near this vertex
				// become eligible again.
				if (m_location.m_data[m_index2[5]] != -1) {
					computeMinimum(m_index2[5]);
					valueChanged(m_location.m_data[m_index2[5]]);
				}
			}

            // For each live edge nearby, every vertex of every element at either end gets its list
            // compacted of dead edges and gains the edge if missing. This keeps the relation that
            // generateEdgesAtVertex2 set up.
            size[2] = m_edgesAtVertex2[m_vertexIndex[0]].getSize();
            for (loopI = 0; loopI < size[2]; loopI++) {
            	m_index2[5] = m_edgesAtVertex2[m_vertexIndex[0]].m_data[loopI];
            	if (m_location.m_data[m_index2[5]] != -1) {
                  for (loopM = 0; loopM < 2; loopM++) {
					  size[3] = m_elementsAtVertex[m_edgeList[loopM].m_data[m_index2[5]]].getSize();
                    for (loopJ = 0; loopJ < size[3]; loopJ++) {
                      m_index2[1] = m_elementsAtVertex[m_edgeList[loopM].m_data[m_index2[5]]].m_data[loopJ];
                      reElement = m_element[m_index2[1]];
                      if (!(m_element[m_index2[1]].hasTag(2))) {
                        size[4] = reElement.getSize();
                        for (loopK = 0; loopK < size[4]; loopK++) {
                        	count[0] = 0;
                        	reEdgeIsSaved = false;
                            size[5] = m_edgesAtVertex2[reElement.m_data[loopK]].getSize();
                            for (loopL = 0; loopL < size[5]; loopL++) {
								m_index2[6] = m_edgesAtVertex2[reElement.m_data[loopK]].m_data[loopL];
								if (m_location.m_data[m_index2[6]] != -1) {
                                  m_edgesAtVertex2[reElement.m_data[loopK]].m_data[count[0]++] = m_index2[6];
								  if (m_index2[5] == m_index2[6])
								  	reEdgeIsSaved = true;
								}
                            }
                            if (!reEdgeIsSaved) {
                              m_edgesAtVertex2[reElement.m_data[loopK]].setSize(count[0] + 1);                              
                              m_edgesAtVertex2[reElement.m_data[loopK]].m_data[count[0]] = m_index2[5];
                            }
                            else
                              m_edgesAtVertex2[reElement.m_data[loopK]].setSize(count[0]);                              
						}
                      }
                    }
                  }
                }
			}

		}
	}
	

	/**
	 * A self event refreshes the element count label, with the update-sender flag set around the
	 * label update to keep it from echoing back. A slider event only syncs the stored values and
	 * does not simplify.
	 */
	public boolean update(Object event) {
		if (event == null || isUpdateSender())
			return super.update(null);

		if (event == this) {
			if (m_bShowNumTriangles && m_labelGeom != null) {
				m_labelGeom.setName("" + m_elementSet.getNumElements() 
									   + " " + PsConfig.getMessage(54464));
			}
			setUpdateSender(true);
			if (m_labelGeom != null)
				m_labelGeom.update(m_labelGeom);
			setUpdateSender(false);
			return super.update(this);     
		}
		else if (event == m_targetNumber) {

			if (m_sliderType == PERCENT_SLIDER) {
				if (m_targetNumber.getValue() == m_percentSliderValue) {
					return true;
				}
				m_percentSliderValue =  m_targetNumber.getValue();
				m_absoluteSliderValue = m_elementSet.getNumElements() * m_percentSliderValue / 100;
			}
			else if (m_sliderType == ABSOLUTE_SLIDER) {
				if (m_targetNumber.getValue() == m_absoluteSliderValue)
					return true;
				m_absoluteSliderValue = m_targetNumber.getValue();
				int numEl = m_elementSet.getNumElements();
				// The other slider value follows the new one: 250 of 1000 elements stores 25
				// percent, and 25 percent of 1000 stores 250.
				m_percentSliderValue = m_absoluteSliderValue * 100 / numEl;
			}
			return true;
		}
		
		return super.update(event);
	}

    /**
     * Normal checks need 3D vertices; other dimensions force the check off.
     */
    public void setEnabledCheckNormals(boolean check) {
       if (m_elementSet.getDimOfVertices() != 3) {
          PsDebug.warning("normals are disabled if dimOfVertices!=3.");
          check = false;
       }
    	 m_bCheckNormals = check;
	 }

	/**
	 * Replaces oldVertex with newVertex in every live boundary list and drops consecutive repeats:
	 * replacing 7 by 5 turns 3,7,5,9 into 3,5,9. A list left with fewer than 2 entries is tagged
	 * 2. Passing equal vertices only compacts.
	 */
	private void replaceBndVertex(int oldVertex, int newVertex) {
		if (!m_hasBoundary)
			return;
		for (loopK = 0; loopK < m_numBnd; loopK++) {
			if (!m_bndList[loopK].hasTag(2)) {
				size[6] = m_bndList[loopK].getSize();
				// -1 as the starting previous value keeps the first entry.
				m_index2[8] = -1;
				count[2] = 0;
				// Replace the vertex and drop consecutive duplicates.
				for (loopL = 0; loopL < size[6]; loopL++) {
					if (m_bndList[loopK].m_data[loopL] == oldVertex)
						m_bndList[loopK].m_data[loopL] = newVertex;
					if (m_bndList[loopK].m_data[loopL] != m_index2[8]) {
						m_bndList[loopK].m_data[count[2]++] = m_bndList[loopK].m_data[loopL];
						m_index2[8] = m_bndList[loopK].m_data[loopL];
					}
				}
				if (count[2] < 2) {
					m_bndList[loopK].setTag(2);
				}
				m_bndList[loopK].setSize(count[2]);
			}
		}
	}

    public boolean isEnabledFlipEdges() {
        return m_bFlipEdges;
    }
	
	public boolean isEnabledKeepMarkedVertices() {
		return m_bKeepMarkedVertices;
	}
	
	/**
	 * Angle checks switch the larger neighbourhood update on and off with them.
	 */
	public void setEnabledCheckAngles(boolean check) {
		m_bCheckAngles = check;
        m_bBigNeighbourhood = m_bCheckAngles;
	}

	/**
	 * The count label is a one-vertex point set placed at the first bounds vector of the mesh. It
	 * is made once, then only shown or hidden.
	 */
	public void showNumTriangles(boolean state) {
	    m_bShowNumTriangles = state;
	    if (state) {
	        if (m_labelGeom == null) {
	            m_labelGeom = new PgPointSet(3);
	            m_labelGeom.showVertices(false);
	            m_labelGeom.setNumVertices(1);
	            if (m_elementSet != null) {
	                PdVector bounds[] = m_elementSet.getBounds();
	                if (bounds != null) {
	                    m_labelGeom.setVertex(0, bounds[0]);
	                }
	            }
	            if (m_display != null) {
	                m_display.addGeometry(m_labelGeom);
	            }
	        }
	        m_labelGeom.showName(true);
	        m_labelGeom.setVisible(true);
	    }
	    else {
	        if (m_labelGeom != null) {
	            m_labelGeom.setVisible(false);
	            m_labelGeom.showName(false);
	        }
	    }
	}

	public boolean isShowingNumTriangles() {
	    return m_bShowNumTriangles;
	}

    /**
     * Checks whether the normals of the elements around the contracted edge turn by more than m_maxAngle.
     * If preserve is set, the new normals are stored in the element normals.
     */
    private boolean checkNormalAngles(boolean preserve) {
        if (!m_bCheckNormals)
            return true;

        // Gathers the live elements at both ends and rebuilds each with the moving end at the
        // contraction point and the other end dropped.
        for (loopI = 0; loopI < 2; loopI++) {
            size[loopI] = m_elementsAtVertex[m_vertexIndex[loopI]].getSize();
        }

        cnElNr.setSize(size[0] + size[1]);

        PdVector[] cnTemp = new PdVector[size[0] + size[1]];
        PdVector.realloc(cnTemp, size[0] + size[1], 3);
        count[1] = 0;
        for (loopK = 0; loopK < 2; loopK++) {
            for (loopI = 0; loopI < size[loopK]; loopI++) {
                cnOldElement = m_element[m_elementsAtVertex[m_vertexIndex[loopK]].m_data[loopI]];
                if (!(m_element[m_elementsAtVertex[m_vertexIndex[loopK]].m_data[loopI]].hasTag(2))) {
                    size[2] = cnOldElement.getSize();
                    PdVector[] cnNewElement = new PdVector[size[2]];
                    count[0] = 0;

                    for(loopJ = 0; loopJ < size[2]; loopJ++) {
                        if (cnOldElement.m_data[loopJ] == m_vertexIndex[loopK]) {
                            cnNewElement[count[0]++] = m_minVector[m_edgeNr];
                        }
                        else if (cnOldElement.m_data[loopJ] != m_vertexIndex[(loopK + 1) % 2]) {
                            cnNewElement[count[0]++] = m_vertex[cnOldElement.m_data[loopJ]];
                        }
                    }

                    // Elements left with two corners vanish and are not checked.
                    if (count[0] > 2) {
                        if (m_dimOfVertices != 1 && m_dimOfVertices != 2 || m_dimOfVectors != 3) {
                        		cnNormal.setConstant(0.0);
								// The normal is the normalized sum of normalized cross products at
								// every corner; corners whose cross product cannot be normalized
								// add nothing.
								for(loopJ = 0; loopJ < count[0]; loopJ++) {
									cnVertexA = cnNewElement[loopJ];
									cnVertexB = cnNewElement[(loopJ+1) % count[0]];
									cnVertexC = cnNewElement[(loopJ+2) % count[0]];
									cnEdgeB.sub(cnVertexA, cnVertexB);
									cnEdgeC.sub(cnVertexC, cnVertexB);
									cnNor.cross(cnEdgeC, cnEdgeB);
									if ( cnNor.normalize() ) {
										cnNormal.add(cnNor);
									}
								}
								cnNormal.normalize();
                         }
                         // Any element whose normal turns by more than m_maxAngle refuses the
                         // contraction; this happens before anything is stored.
                         if (PdVector.angle(cnNormal,m_elementNormal[m_elementsAtVertex[m_vertexIndex[loopK]].m_data[loopI]]) 
                         	> m_maxAngle) {
                           return false;
                       }
                       cnElNr.m_data[count[1]] = m_elementsAtVertex[m_vertexIndex[loopK]].m_data[loopI];
                       cnTemp[count[1]++].copy(cnNormal);
                    }
                }
            }
        }

        // Only reached when all elements passed, so stored normals never belong to a refused
        // contraction.
        if (preserve) {
            for (loopI = 0; loopI < count[1]; loopI++) {
            	m_elementNormal[cnElNr.m_data[loopI]] = cnTemp[loopI];
            }
        }
        return true;
    }

    /** Computes the optimal contraction point of an edge and its quadric error. */
    private void computeMinimum(int edge) {
        m_isDenied[edge] = false;
        // Outside 3D, the point is a tag 14 end if exactly one end has that tag, else the
        // midpoint, and the cost is the edge length.
        if (m_dimOfVertices != 3) {
            if (m_vertex[m_edgeList[0].m_data[edge]].hasTag(14) &&
                !m_vertex[m_edgeList[1].m_data[edge]].hasTag(14)) {
                m_minVector[edge].copy(m_vertex[m_edgeList[0].m_data[edge]]);
            }
            else if (!m_vertex[m_edgeList[0].m_data[edge]].hasTag(14) &&
                     m_vertex[m_edgeList[1].m_data[edge]].hasTag(14)) {
                m_minVector[edge].copy(m_vertex[m_edgeList[1].m_data[edge]]);
            }
            else {
                m_minVector[edge].blend(0.5, m_vertex[m_edgeList[0].m_data[edge]], 0.5,
                                        m_vertex[m_edgeList[1].m_data[edge]]);
            }
            m_minValue.m_data[edge] = PdVector.dist(m_vertex[m_edgeList[0].m_data[edge]],
                                                    m_vertex[m_edgeList[1].m_data[edge]]);
            return;
        }
        cmQ.setConstant(0.0);
        cmA.setConstant(0.0);
        cmV.setConstant(0.0);
        // Edge quadric is the sum of both end quadrics.
        dLoc[0] = m_quadScalar.m_data[m_edgeList[0].m_data[edge]] + m_quadScalar.m_data[m_edgeList[1].m_data[edge]];

        cmQ.add(m_quadMatrix[m_edgeList[0].m_data[edge]], m_quadMatrix[m_edgeList[1].m_data[edge]]);
        cmV.add(m_quadVector[m_edgeList[0].m_data[edge]], m_quadVector[m_edgeList[1].m_data[edge]]);

        // A tag 14 end is kept in place; if both ends have the tag, the midpoint is used.
        if (m_vertex[m_edgeList[0].m_data[edge]].hasTag(14)) {
            if (!m_vertex[m_edgeList[1].m_data[edge]].hasTag(14)) {
                m_minVector[edge].copy(m_vertex[m_edgeList[0].m_data[edge]]);
            }
            else {
                m_minVector[edge].blend(0.5,m_vertex[m_edgeList[0].m_data[edge]],
                                        0.5,m_vertex[m_edgeList[1].m_data[edge]]);
            }
        }
        else if (m_vertex[m_edgeList[1].m_data[edge]].hasTag(14)) {
            m_minVector[edge].copy(m_vertex[m_edgeList[1].m_data[edge]]);

        } else {

            // A near-singular matrix has no unique minimizer, so the midpoint is taken; otherwise
            // the point solves Q x = v.
            if (Math.abs(cmQ.det())<1.0e-10) {
                m_minVector[edge].blend(0.5,m_vertex[m_edgeList[0].m_data[edge]],
                                        0.5,m_vertex[m_edgeList[1].m_data[edge]]);
            }

            else {
                cmA.invert(cmQ);
                m_minVector[edge].leftMultMatrix(cmA, cmV);
            }
        }

        // Error of the chosen point under the summed quadric, c - 2 v·x + x·Qx.
        cmQx.leftMultMatrix(cmQ, m_minVector[edge]);
        m_minValue.m_data[edge] = dLoc[0] -
                                  2.0 * PdVector.dot(cmV, m_minVector[edge]) +
                                  PdVector.dot(cmQx, m_minVector[edge]);
		// Rounding can make the error slightly negative; its magnitude is used.
		if (m_minValue.m_data[edge] < 0.0)
			m_minValue.m_data[edge] *= -1.0;
        // Zero-error edges get -1 / length, so shorter ones rank first: length 0.1 gives -10,
        // length 10 gives -0.1.
        if (m_minValue.m_data[edge] < 1e-10) {
            m_minValue.m_data[edge] = -1.0 / (PdVector.dist(m_vertex[m_edgeList[0].m_data[edge]],
                                                      m_vertex[m_edgeList[1].m_data[edge]])+1e-10);
        }
    }

	/**
	 * Dropping the display also removes the count label from it.
	 */
	public void close() {
		m_elementSet = null;
		setDisplay(null);
		super.close();
	}

	/**
	 * Moves the count label from the old display to the new one.
	 */
	public void setDisplay(PvDisplayIf pdi) {
		if (m_display!=null && m_labelGeom != null && m_display.containsGeometry(m_labelGeom)) {
			m_display.removeGeometry(m_labelGeom);
		}
		super.setDisplay(pdi);
		if (pdi != null && m_labelGeom != null) {
			m_display.addGeometry(m_labelGeom);
		}
	}

	/**
	 * Restores the saved geometry copy and re-derives the slider range from its element count.
	 */
	public void reset() {
		super.reset();
		if (m_geom == null) {
			return;
		}
		m_geom.copy(m_geomSave);
		updateSlider();
	}
	
	/** Restores the heap order after the value at the given heap position has changed. */
	private void valueChanged(int cPVChanged) {

		// If the new key is smaller than its parent's, the entry swaps upward until the parent is
		// smaller or the root is reached; otherwise a parent slot is sifted down.
		if (cPVChanged > 0 && m_minValue.m_data[m_index.m_data[cPVChanged]] <
			m_minValue.m_data[m_index.m_data[(cPVChanged - 1) / 2]]) {

			do {
				if (m_minValue.m_data[m_index.m_data[cPVChanged]] <
					m_minValue.m_data[m_index.m_data[(cPVChanged - 1) / 2]]) {
					heapJ = (cPVChanged - 1) / 2;
					heapN = m_index.m_data[cPVChanged];
					m_index.m_data[cPVChanged] = m_index.m_data[heapJ];
					m_index.m_data[heapJ] = heapN;
					m_location.m_data[m_index.m_data[cPVChanged]] = cPVChanged;
					m_location.m_data[m_index.m_data[heapJ]] = heapJ;
					cPVChanged = heapJ;
				} else
					break;
			} while (cPVChanged > 0);
		} else if (cPVChanged <= m_lastNode) {
			checkRelation(cPVChanged);
		}
    }
	
	public PwSimplify(PgElementSet geom) {
		this();
		m_elementSet = geom;
	}
	/**
	 * Message numbers are looked up through PsConfig; the slider label falls back to the given
	 * text.
	 */
	public PwSimplify()  {
		super(PsConfig.getMessage(48013));
		m_targetNumber = new PuInteger(
	             PsConfig.getMessage(true, 54000, "Target #Faces"), this);
		// init only runs here when the object is exactly PwSimplify, leaving subclasses to call it
		// after their own setup.
		if (getClass()==jvx.geom.PwSimplify.class)
			init();
	}


    /** Accumulates the area weighted error quadric of the planes of all elements at a vertex. */
    private void computeQuadric(int vertex) {
        if (m_dimOfVertices != 3) {
            return;
        }

        // Rebuilt from zero each call, so repeated calls after changes do not accumulate.
        m_quadScalar.m_data[vertex] = 0.0;
        m_quadVector[vertex].setConstant(0.0);
        m_quadMatrix[vertex].setConstant(0.0);

        size[1] = m_elementsAtVertex[vertex].getSize();
        for (loopJ = 0; loopJ < size[1]; loopJ++) {
            m_index2[0] = m_elementsAtVertex[vertex].m_data[loopJ];
            if (m_element[m_index2[0]].hasTag(2)) {
                continue;
            }
            // With plane n·x = d through the vertex, where d = n·p, and area a, the quadric adds
            // a·d² to the scalar, a·d·n to the vector and a·n·nᵀ to the matrix.
            dLoc[0] = m_elementSet.getAreaOfElement(m_index2[0]);
            dLoc[1] = PdVector.dot(m_elementNormal[m_index2[0]], m_vertex[vertex]);
            m_quadScalar.m_data[vertex] += dLoc[0] * dLoc[1] * dLoc[1];

            for (loopK = 0; loopK < 3; loopK++) {
                m_quadVector[vertex].m_data[loopK] += dLoc[0] * dLoc[1] *
					m_elementNormal[m_index2[0]].m_data[loopK];

                for (loopL = 0; loopL < 3; loopL++)
                    m_quadMatrix[vertex].m_data[loopK][loopL] += dLoc[0] *
                                               m_elementNormal[m_index2[0]].m_data[loopK] *
                                               m_elementNormal[m_index2[0]].m_data[loopL];
            }
        }
    }

	/**
	 * Returns the resulting element count, or -1 with a warning if there is no geometry or the
	 * factor lies outside (0,1].
	 */
	public int simplifyByFactor(double factor) {
		if (m_elementSet == null) {
			PsDebug.warning("missing geometry");
			return -1;
		}

		if (factor <= 0.0 || factor > 1.0) {
			PsDebug.warning("fac out of range (0,1]" +", fac = "+factor);
			return -1;
		}

		// Truncated: 999 elements at 0.5 give a target of 499.
		int useThis = (int)(m_elementSet.getNumElements()*factor);

		simplify(useThis);

		return m_elementSet.getNumElements();
  }

  public boolean isEnabledCheckNormals() {
    return m_bCheckNormals;
  }
    
  /**
   * Normal checks default to on exactly for 3D vertices.
   */
  public void setGeometry(PgElementSet geom) {
		super.setGeometry(geom);
		m_elementSet = geom;
      m_bCheckNormals = (m_elementSet.getDimOfVertices()==3);
      updateSlider();
  }
  
  public boolean isEnabledKeepBoundary() {
	  return m_bKeepBoundary;
  }
  
  public boolean isEnabledForceSimplify() {
      return m_bForceSimplify;
  }

    /**
     * Runs with the slider value as a percentage or an absolute count, then resets the slider to
     * the new element count.
     */
    public int simplify() {
      int rett = -1;
      if (m_sliderType == PERCENT_SLIDER) {
          rett  = simplifyByFactor(1.0 * m_targetNumber.getValue() / 100.0);
      }
      else if (m_sliderType == ABSOLUTE_SLIDER) {
          rett = simplify(m_targetNumber.getValue());
      }
      updateSlider();
      return rett;
    }
    /**
     * Returns the new element count, 0 if the mesh already has the target count, or -1 if prepare
     * fails.
     */
    public int simplify(int iNumberOfElements) {
        if ( m_elementSet.getNumElements() == iNumberOfElements)
            return 0;

        if ( !prepare() ) {
            PsDebug.warning("missing or empty geometry");
            return -1;
        }
        if (m_elementSet.getDimOfVertices() != 3) {
            m_bCheckNormals = false;
        }

        int numFail = 0;
        // Stop limit for consecutive refusals: five times the edge count at first, then five times
        // the live edge count after each success.
        int numFail_max = 5 * m_edgeList[0].getSize();
        int oldPerc = 0;

        while (m_numEl > iNumberOfElements && m_maxIndex >= 0 && numFail < numFail_max) {


            // Heap root is the cheapest edge.
            m_edgeNr = m_index.m_data[0];

            for (int k = 0; k < 2; k++)
                m_vertexIndex[k] = m_edgeList[k].m_data[m_edgeNr];

            // Short-circuit order matters: checkNormalAngles(true) stores normals, so it runs last
            // and only for edges that passed the topology and shape tests.
            if ((!m_bBigNeighbourhood || (m_bBigNeighbourhood && !m_isDenied[m_edgeNr]))
                    && !checkEdge() && checkNewElements() && checkNormalAngles(true)) {

                removeEdge();
                numFail = 0;
                numFail_max = 5 * m_maxIndex;
				if (m_infoPanel != null) {
					// Progress is the share of the planned removals done so far; the label is only
					// rewritten when this integer changes.
					int perc = (100 * (m_targetNumber.getMax() - m_numEl) / (m_targetNumber.getMax() - m_targetNumber.getValue()));
					if (perc != oldPerc) {
						m_infoPanel.m_tNumEl.setText(String.valueOf(m_numEl));
						oldPerc = perc;
					}
				}
			}
			else {

				// A refused edge is marked and its cost doubled, or set to 1 if it is below 1e-10
				// or negative, then sifted down from the root. For example, 0.3 becomes 0.6 and -2
				// becomes 1.
				m_isDenied[m_index.m_data[0]] = true;
				if (!(m_minValue.m_data[m_index.m_data[0]] < 1e-10))
					m_minValue.m_data[m_index.m_data[0]] *= 2.0;
				else
					m_minValue.m_data[m_index.m_data[0]] = 1;
      		valueChanged(0);
				numFail++;

				// Once refusals reach the limit, they reset if some live edge is not yet marked
				// refused.
				if (numFail == numFail_max) {
					boolean noGood = true;

					for (int i = 0; i <= m_maxIndex; i++) {
						if (!m_isDenied[m_index.m_data[i]])
							noGood = false;
					}
					if (!noGood) {
						numFail = 0;
					}
					else {
						// Forced mode: all costs are recomputed, which clears every refusal mark.
						// Edges are then re-tested to count those blocked by checkEdge.
						if (m_bForceSimplify) {
							boolean aktGood = true;
							int dreiN = 0;
							int size = m_edgeList[0].getSize();
							for (int i = 0; i < size; i++) {
								if (m_location.m_data[i] != -1) {
									computeMinimum(i);
									valueChanged(m_location.m_data[i]);
								}
							}
							if (!m_bBigNeighbourhood) {
								for (int i = 0; i <= m_maxIndex; i++) {
									m_edgeNr = m_index.m_data[i];
									for (int j = 0; j < 2; j++)
										m_vertexIndex[j] = m_edgeList[j].m_data[m_edgeNr];

									if (checkEdge()) {
										dreiN++;
									}
									else if (checkNewElements() && checkNormalAngles(false)) {
										m_isDenied[m_index.m_data[i]] = false;
										aktGood = false;
										numFail = 0;
									}
								}
							} else {
								for (int i = 0; i <= m_maxIndex; i++) {
									m_edgeNr = m_index.m_data[i];
									for (int j = 0; j < 2; j += 1)
										m_vertexIndex[j] = m_edgeList[j].m_data[m_edgeNr];

									if (checkEdge())
										dreiN++;
								}
							}

							// If every live edge is blocked topologically, numFail stays at the
							// limit and the loop ends.
							if (dreiN > m_maxIndex) {
								PsDebug.warning("Simplifying stopped before reaching given number of elements to avoid degenerating of surface");
								numFail = numFail_max;
							} else {
								// No contractible edge found: relax the normal and angle criteria.
								if (aktGood) {
									// If no edge passes, or the larger neighbourhood skipped the
									// geometric test, the limits are relaxed and the loop retries:
									// after 4 rounds the angle is 25 and the shape limit is 0.9⁴ ≈
									// 0.656 of its start.
									if (m_maxAngle < 180.0)
									m_maxAngle += 2.5;
									m_minInOut *= 0.9;
									numFail = 0;
								}
							}
						}
						else {
							// Without forcing, one re-test pass runs on the small neighbourhood;
							// if nothing passes, numFail stays at the limit and the loop ends.
							boolean aktGood = false;
							if (!m_bBigNeighbourhood) {
								int size = m_edgeList[0].getSize();
								for (int i = 0; i < size; i++) {
									if (m_location.m_data[i] != -1) {
										computeMinimum(i);
										valueChanged(m_location.m_data[i]);
									}
								}
								for (int i = 0; i <= m_maxIndex; i++) {
                              	m_edgeNr = m_index.m_data[i];
									for (int j = 0; j < 2; j++)
										m_vertexIndex[j] = m_edgeList[j].m_data[m_edgeNr];

									if (!checkEdge() && checkNewElements() && checkNormalAngles(false)) {
										m_isDenied[m_index.m_data[i]] = false;
										aktGood = true;
										numFail = 0;
									}
								}
							}
							if (!aktGood)
								PsDebug.message("Simplifying stopped before reaching given number of elements because of normal or thin triangle criterium");
                     }
                   }
                }
            }
		}


		// Working arrays go back to the set. removeMarkedElements runs before makeNeighbour, so
		// neighbours are rebuilt on the final element list.
		m_elementSet.setVertices(m_vertex);
		m_elementSet.setElements(m_element);
		m_elementSet.setNeighbours(m_neighbour);
		if (m_hasElementTextures)
			m_elementSet.setElementTextures(m_elementTexture);
		if (m_hasVertexTextures)
			m_elementSet.setVertexTextures(m_vertexTexture);
		if (m_hasVertexColors)
			m_elementSet.setVertexColors(m_vertexColor);
		m_elementSet.removeMarkedElements();
		m_elementSet.makeNeighbour();
		if (m_hasVertexNormals)
			m_elementSet.makeVertexNormals();
		// Boundary lists that are tagged 2, or that read a,b,a, are skipped; the rest become
		// boundary polygons. If any polygon cannot find its elements, all boundaries are removed.
		if (m_hasBoundary) {
			int size;
			int countBnd=0;
			for (int i=0; i<m_numBnd; i++) {
				size=m_bndList[i].getSize();
				if (m_bndList[i].hasTag(2) || 
					(size==3 && m_bndList[i].m_data[0]==m_bndList[i].m_data[2]))
					continue;
				countBnd++;
			}
			if (countBnd>0) {
				m_elementSet.assureBoundary(countBnd);
				PgBndPolygon bnd[] = m_elementSet.getBoundaries();
				countBnd=0;
				for (int i=0; i<m_numBnd; i++) {
					size=m_bndList[i].getSize();
					if (m_bndList[i].hasTag(2) || 
						(size==3 && m_bndList[i].m_data[0]==m_bndList[i].m_data[2]))
						continue;
					bnd[countBnd].setNumVertices(size);
					bnd[countBnd].getVertexInd().copy(0, m_bndList[i], 0, size);
					if (!bnd[countBnd].makeElementInd()) {
						m_elementSet.removeBoundaries();
						break;
					}
					countBnd++;
				}
			} else {
				m_elementSet.removeBoundaries();
			}
		}
		
		// Vertices merged away are no longer referenced by any element at this point.
		m_elementSet.removeUnusedVertices();
		return m_elementSet.getNumElements();
	}

	/** Collects for each vertex all edges whose end points share an element with it. */
	private void generateEdgesAtVertex2() {

		int edgeList[] = new int[2];
		int ind0;

		int numVertices = m_elementSet.getNumVertices();
		m_edgesAtVertex2 = new PiVector[numVertices];
		PiVector.realloc(m_edgesAtVertex2, numVertices, 6);
		PiVector edgeCount = new PiVector(numVertices);
		edgeCount.setConstant(0);
		int eSize, reElementSize, elementSize, vertex;
		int nume = m_edgeList[0].getSize();
		boolean notThere=false;
		for (int i = 0; i<nume; i++) {

			edgeList[0] = m_edgeList[0].m_data[i];
			edgeList[1] = m_edgeList[1].m_data[i];

			for (int k = 0; k < 2; k++) {
				ind0 = edgeList[k];

				reElementSize = m_elementsAtVertex[ind0].getSize();
				for (int j = 0; j < reElementSize; j++) {
					elementSize = m_element[m_elementsAtVertex[ind0].m_data[j]].getSize();

					for (int l = 0; l < elementSize; l++) {
						vertex = m_element[m_elementsAtVertex[ind0].m_data[j]].m_data[l];
						eSize = m_edgesAtVertex2[vertex].getSize();

						// Linear search keeps each edge once per vertex, even though several
						// elements can lead to the same vertex.
						notThere = true;
						int loopJJ =0;
						while (loopJJ < edgeCount.m_data[vertex]) {
							if (m_edgesAtVertex2[vertex].m_data[loopJJ] == i)
							{
								notThere=false;
								break;
							}
							loopJJ++;
						}
						if (notThere) {
							// Same doubling growth as in prepare, trimmed to the real count
							// afterwards.
							if (edgeCount.m_data[vertex] == eSize) {
								m_edgesAtVertex2[vertex].setSize(2 * eSize);
							}
							m_edgesAtVertex2[vertex].m_data[edgeCount.m_data[vertex]++] = 
								i;
						}
					}
				}
				
			}
		}
		for (int i = 0; i < numVertices; i++) {
			m_edgesAtVertex2[i].setSize(edgeCount.m_data[i]);
		}
	}
	public void setEnabledKeepMarkedVertices(boolean enable) {
		m_bKeepMarkedVertices = enable;
	}

	/** Sifts the entry at the given heap position down to restore the heap order. */
	private void checkRelation(int cCLastNode) {
		heapJ = 2 * cCLastNode + 1;
		heapK = 2 * cCLastNode + 2;

		// Sift down: the entry swaps with the smaller existing child while it is not smaller than
		// that child. On equal child keys the right child is taken.
		if (m_index.m_data[heapJ] != -1) {
			if (!(m_minValue.m_data[m_index.m_data[cCLastNode]] <
				  m_minValue.m_data[m_index.m_data[heapJ]])) {
				if (m_index.m_data[heapK] != -1 && 
				!(m_minValue.m_data[m_index.m_data[heapJ]] <
				m_minValue.m_data[m_index.m_data[heapK]])) {
					heapN = m_index.m_data[heapK];
					m_index.m_data[heapK] = m_index.m_data[cCLastNode];
					m_index.m_data[cCLastNode] = heapN;
					m_location.m_data[m_index.m_data[cCLastNode]] = cCLastNode;
					m_location.m_data[m_index.m_data[heapK]] = heapK;
					if (heapK <= m_lastNode)
						checkRelation(heapK);
				}
				else {
					heapN = m_index.m_data[heapJ];
					m_index.m_data[heapJ] = m_index.m_data[cCLastNode];
					m_index.m_data[cCLastNode] = heapN;
					m_location.m_data[m_index.m_data[cCLastNode]] = cCLastNode;
					m_location.m_data[m_index.m_data[heapJ]] = heapJ;
					if (heapJ <= m_lastNode)
						checkRelation(heapJ);
				}
			}
			else if (m_index.m_data[heapK] != -1 &&
					 m_minValue.m_data[m_index.m_data[cCLastNode]] >=
					 m_minValue.m_data[m_index.m_data[heapK]]) {
				// Left child smaller-or-equal tested false above; here only the right child is
				// compared.
				heapN = m_index.m_data[heapK];
				m_index.m_data[heapK] = m_index.m_data[cCLastNode];
				m_index.m_data[cCLastNode] = heapN;
				m_location.m_data[m_index.m_data[cCLastNode]] = cCLastNode;
				m_location.m_data[m_index.m_data[heapK]] = heapK;
				if (heapK <= m_lastNode)
					checkRelation(heapK);
			}
		}
		else if (m_index.m_data[heapK] != -1 &&
				 m_minValue.m_data[m_index.m_data[cCLastNode]] >=
				 m_minValue.m_data[m_index.m_data[heapK]]) {
			// No left child but a right one is present; it is compared on its own.
			heapN = m_index.m_data[heapK];
			m_index.m_data[heapK] = m_index.m_data[cCLastNode];
			m_index.m_data[cCLastNode] = heapN;
			m_location.m_data[m_index.m_data[cCLastNode]] = cCLastNode;
			m_location.m_data[m_index.m_data[heapK]] = heapK;
			if (heapK <= m_lastNode)
				checkRelation(heapK);
		}
	}

	/** Returns true if contracting the current edge is not allowed topologically. */
	private boolean checkEdge() {
		int gt_sameVertices = 0;

		size[0] = m_edgesAtVertex[m_vertexIndex[0]].getSize();
		size[1] = m_edgesAtVertex[m_vertexIndex[1]].getSize();
		// Counts vertices joined by an edge to both ends. An interior edge of a triangle mesh has
		// two, the third corners of its triangles; a third would fold separate edges together.
		for (loopI = 0; loopI < size[0]; loopI++) {
			m_index2[0] = m_edgesAtVertex[m_vertexIndex[0]].m_data[loopI];
			for (loopJ = 0; loopJ < size[1]; loopJ++) {
				m_index2[1] = m_edgesAtVertex[m_vertexIndex[1]].m_data[loopJ];

				if (m_edgeList[0].m_data[m_index2[0]] == m_vertexIndex[0]) {
					if (m_edgeList[0].m_data[m_index2[1]] == m_vertexIndex[1]) {
						if (m_edgeList[1].m_data[m_index2[0]] == m_edgeList[1].m_data[m_index2[1]])
							gt_sameVertices++;
					}
					else {
						if (m_edgeList[1].m_data[m_index2[0]] == m_edgeList[0].m_data[m_index2[1]])
							gt_sameVertices++;
					}
				} else {
					if (m_edgeList[0].m_data[m_index2[1]] == m_vertexIndex[1]) {
						if (m_edgeList[0].m_data[m_index2[0]] == m_edgeList[1].m_data[m_index2[1]])
							gt_sameVertices++;
					}
					else if (m_edgeList[0].m_data[m_index2[0]] == m_edgeList[0].m_data[m_index2[1]])
						gt_sameVertices++;
				}
			}
		}

		if (gt_sameVertices > 2) {
			return true;
		}

		// Two tag 14 ends shared by more than one element mean the edge crosses the interior
		// between boundary vertices.
		if (m_vertex[m_vertexIndex[0]].hasTag(14) &&
				 m_vertex[m_vertexIndex[1]].hasTag(14)) {
			size[2] = m_elementsAtVertex[m_vertexIndex[0]].getSize();
			size[3] = m_elementsAtVertex[m_vertexIndex[1]].getSize();
			int gt_sameElements = 0;
			for (loopI = 0; loopI < size[2]; loopI++) {
				for (loopJ = 0; loopJ < size[3]; loopJ++) {
					if (m_elementsAtVertex[m_vertexIndex[0]].m_data[loopI] ==
						m_elementsAtVertex[m_vertexIndex[1]].m_data[loopJ])
						gt_sameElements++;
				}
			}
			if (gt_sameElements > 1) {
				return true;
			}
		}


		// Keep-boundary and keep-marked settings refuse any edge touching a vertex with tag 14 or
		// tag 1 respectively.
		if (m_bKeepBoundary && (m_vertex[m_vertexIndex[0]].hasTag(14) || 
			m_vertex[m_vertexIndex[1]].hasTag(14)))
			return true;
		
		if (m_bKeepMarkedVertices && (m_vertex[m_vertexIndex[0]].hasTag(1) || 
			m_vertex[m_vertexIndex[1]].hasTag(1)))
			return true;
		
		ceRemoveBnd = false;
		if (m_vertex[m_vertexIndex[0]].hasTag(14) && 
			m_vertex[m_vertexIndex[1]].hasTag(14) && 
			m_hasBoundary) {

			for (loopI = 0; loopI < m_numBnd; loopI++) {
				ceBndInd = m_bndList[loopI];

				if (!ceBndInd.hasTag(2)) {

					size[4] = m_bndList[loopI].getSize();

					ceDd = false;
					// Only the first or last segment of a live boundary list is tested, in either
					// direction.
					if (size[4] > 1)
					if ((ceBndInd.m_data[0] == m_vertexIndex[0] &&
					ceBndInd.m_data[1] == m_vertexIndex[1]) ||
					(ceBndInd.m_data[0] == m_vertexIndex[1] &&
					ceBndInd.m_data[1] == m_vertexIndex[0]) ||
					(ceBndInd.m_data[size[4] - 2] == m_vertexIndex[0] &&
					ceBndInd.m_data[size[4] - 1] == m_vertexIndex[1]) ||
					(ceBndInd.m_data[size[4] - 2] == m_vertexIndex[1] &&
					ceBndInd.m_data[size[4] - 1] == m_vertexIndex[0]))
						ceDd = true;
					if (ceDd) {
						// A list reading a,b,a with two elements on the edge: those elements'
						// neighbour slots are linked to each other, and the list is collapsed to
						// a,a,a and tagged 2.
						if (size[4] == 3 && ceBndInd.m_data[0] == ceBndInd.m_data[2]) {

							m_index2[0] = m_index2[1] = -1;
							for (loopL = 0; loopL < size[2]; loopL++) {
								for (loopK = 0; loopK < size[3]; loopK++)
									if (m_elementsAtVertex[m_vertexIndex[1]].m_data[loopK] == 
										m_elementsAtVertex[m_vertexIndex[0]].m_data[loopL]) 
									{
										ceElement = m_element[m_elementsAtVertex[m_vertexIndex[0]].m_data[loopL]];
										size[5] = ceElement.getSize();
										for (loopM = 0; loopM < size[5]; loopM++)
											if (ceElement.m_data[loopM] == m_vertexIndex[0] && 
											(ceElement.m_data[(loopM+1) % (size[5])] == m_vertexIndex[1] ||
											ceElement.m_data[(size[5] + (loopM-1)) % size[5]] == m_vertexIndex[1])) {
												if (m_index2[0] == -1)
													m_index2[0] = m_elementsAtVertex[m_vertexIndex[0]].m_data[loopL];
												else
													m_index2[1] = m_elementsAtVertex[m_vertexIndex[0]].m_data[loopL];
											}
									}
							}
							for (loopK = 0; loopK < 2; loopK++) {
								ceElement = m_element[m_index2[loopK]];
								size[5] = ceElement.getSize();
								for (loopL = 0; loopL < size[5]; loopL++)
									if (ceElement.m_data[loopL] == m_vertexIndex[0]) {
										if (ceElement.m_data[(loopL+1) % size[5]] == m_vertexIndex[1])
											m_index2[loopK + 2] = (size[5] + (loopL-1)) % size[5];
										if (ceElement.m_data[(size[5] + (loopL-1)) % size[5]] == m_vertexIndex[1])
											m_index2[loopK + 2] = (size[5] + (loopL-2)) % size[5];
									}
							}
							m_neighbour[m_index2[0]].m_data[m_index2[2]] = m_index2[1];
							m_neighbour[m_index2[1]].m_data[m_index2[3]] = m_index2[0];
							ceBndInd.m_data[1] = ceBndInd.m_data[0];
							ceRemoveBnd = true;
							ceBndInd.setTag(2);
						}
						else {
							// Any other end segment refuses the edge; a list collapsed earlier in
							// this call is first compacted by replaceBndVertex(0,0).
							if (ceRemoveBnd) {
								replaceBndVertex(0,0);
							}
							return true;
						}
					}
				}
			}

			// replaceBndVertex with equal vertices only compacts the lists.
			if (ceRemoveBnd) {
				replaceBndVertex(0,0);
			}
		}
		return false;
	}

	/**
	 * Defaults: marked vertices are kept, normals are checked, forcing is on, and the boundary may
	 * move.
	 */
	public void init() {
		super.init();
		m_bKeepBoundary = false;
		m_bKeepMarkedVertices = true;
		m_bCheckNormals = true;
		m_bForceSimplify = true;
		m_bCheckAngles = false;
		m_bFlipEdges = false;
		updateSlider();
	}

	/** Removes the entry at the given heap position. */
	private void deleteValue(int index) {
		// Removing the last slot needs no reordering.
		if (index == m_maxIndex) {
			m_location.m_data[m_index.m_data[index]] = -1;
			m_index.m_data[index] = -1;
			m_maxIndex--;
			m_lastNode = (m_maxIndex - 1) / 2;
			return;
		}

		m_location.m_data[m_index.m_data[index]] = -1;

		// The last entry fills the hole and the sentinel -1 moves down one slot. valueChanged then
		// sifts the moved entry up or down, since its key may differ either way.
		m_index.m_data[index] = m_index.m_data[m_maxIndex];
		m_location.m_data[m_index.m_data[index]] = index;
		m_index.m_data[m_maxIndex] = -1;
		m_maxIndex--;
		m_lastNode = (m_maxIndex - 1) / 2;

		valueChanged(index);
	}
}
