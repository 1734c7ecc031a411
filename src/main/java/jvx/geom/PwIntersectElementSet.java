/*
 * Finds where two triangle meshes cross and can refine and cut them along that curve. reset
 * fan-triangulates every element into sub elements and copies colors, textures and vector fields
 * into per-set lists. intersect then walks every pair of sub elements in nextEl order, skipping
 * pairs the tree rejects, and for each crossing pair computes the segment in which each triangle
 * meets the other's plane. checkOrder overlaps the two segments on their common line, records the
 * intersection edge and calls addVertex and the divide methods; these append vertices and sub
 * elements and keep the group, color, texture, normal and tree data aligned by index. Finally
 * conformize rebuilds each refined element set, and the result goes into the polygon set that
 * getIntersection returns.
 */
package jvx.geom;

import java.awt.Color;
import java.util.Vector;

import jv.geom.PgBndPolygon;
import jv.geom.PgElementSet;
import jv.geom.PgPolygonSet;
import jv.geom.PgVectorField;
import jv.geom.PuCleanMesh;
import jv.number.PdColor;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.viewer.PvDisplay;

import jvx.project.PjWorkshop;

/**
 * This Workshop calculates the intersection between two surfaces (PgElementSets). The
 * intersection is represented as a PgPolygonSet.<br>
 * Optionally the element sets are refined along the intersection (m_bCutElements),
 * and may additionally be cut apart along it (m_bFractionize).
 */
public class PwIntersectElementSet extends PjWorkshop {

  // All arrays are indexed by the number of the element set.
  protected PgElementSet m_elSet[];
  /**
   * Entry k is the position of vertex k. Every other per-vertex list (m_vertexLaysOnEdge,
   * m_edgeSubdivision, vertex colors, vertex textures, vertex based fields) gets one entry per
   * vertex in the same order, so one index is valid in all of them.
   */
  protected Vector m_vertices[];    // Vector of vertices (PdVector) for each ElementSet
  /**
   * Kept equal to the number of entries in m_vertices[el]; addVertex uses its value as the index
   * of the vertex it creates and increments it afterwards.
   */
  protected int m_numVertices[];    // Number of vertices
  /**
   * Sub elements are only appended or edited in place and never removed, so an index stored in
   * m_subIndices, in the tree or in m_currentIndex stays valid for the whole run.
   */
  protected Vector m_subElements[];
    // Triangles as PiVectors: indices 0 to 2 are the vertices, index 3 the element the triangle belongs to.
  protected boolean m_bCutElements[];
    // true if the elements of the corresponding elementSet shall be refined along the intersection.
  protected boolean m_bFractionize[];
    // true if the corresponding elementSet shall be cut apart along the intersection.
  private boolean m_bSelfIntersection;
    // true if both geometries are the same element set.
  protected int m_currentIndex[];
    // index of the sub element that is currently checked

  protected PgPolygonSet m_polygonSet;
  /**
   * Groups are fans: conformize takes the first sub element's three vertices and then only the
   * third vertex of each further member. Each member after the first must therefore start at the
   * group's first vertex and have as its second vertex the previous member's third, or a warning
   * is printed.
   */
  private Vector m_subIndices[];
    // For every element, the indices of its sub elements.
  private Vector m_vertexLaysOnEdge[];
    // For every vertex, the two indices of the original edge the vertex lies on.
    // Is {-1,-1} if it lies on no edge.
  private Vector m_edgeSubdivision[];
    // For every vertex a Vector of PiVectors (other end of the edge, index of a vertex dividing the edge).
  private Vector m_normals[];
    // Normals of the sub elements.

  protected Vector m_polygonSetEdges;
    // List of polygonEdges of the polygonSet.
  protected Vector m_polygonSetVertices;
    // List of vertices of the polygonSet.
  protected Vector m_polygonSetXEdges[];
    // Edges that represent the intersection (for every elementSet)

  private boolean m_bHasElementColors[];
  /**
   * Element based lists (colors, back colors, element based fields) are read by group index in
   * conformize; the divide methods append copies of the split element's entry when they create
   * groups.
   */
  private Vector m_elementColors[];
  private boolean m_bHasElementBackColors[];
  private Vector m_elementBackColors[];
  private boolean m_bHasVertexColors[];
  /**
   * Filled only when the element set had vertex colors at reset; each new vertex gets a blend of
   * the colors of the corners it is built from.
   */
  private Vector m_vertexColors[];
  private boolean m_bHasVertexTextures[];
  /**
   * Written back to the element set only at the end of conformize; until then new vertices get
   * blended entries here.
   */
  private Vector m_vertexTextures[];
  private boolean m_bHasElementTextures[];
  // Texture coordinates of every sub element.
  private Vector m_subElementTextures[];
  // VectorFields.
  private Vector m_vectorFields[][];
  /**
   * Number of vector fields per set as read in reset; the field lists are rebuilt from this count
   * and never grow in number.
   */
  private int m_numVectorFields[];
  /**
   * Per set and field, the value of getBasedOn read in reset. Only 0 and 1 are acted on, so a
   * field of any other type keeps an empty list and is not written back.
   */
  private int m_vectorFieldType[][];
  // Ring buffer of the last 8 texture coordinates together with their vertex indices,
  // used when computing texture coordinates of new vertices.
  private PdVector[] m_tmpTexCoord;
  /**
   * Entry i is the vertex index whose texture coordinate sits in m_tmpTexCoord[i].
   * m_nextTmpTexIndex is the slot written next, so slot (m_nextTmpTexIndex + 7) % 8 holds the
   * newest entry. Example: after slots 5, 6 and 7 are written the index is 0 and slot 7 is newest.
   */
  private PiVector m_tmpTexIndices;
  private int m_nextTmpTexIndex;

  /**
   * Created in reset only when there are two sets. Each divide method mirrors its change with
   * setElement and addElement so the tree's triangles follow the order of m_subElements; intersect
   * skips a pair whenever compare returns false.
   */
  private PnTree m_octTree;
  /**
   * Set when checkOrder inserts one point and returns true without advancing; while it is set that
   * shortcut is not taken again for the same pair, and nextEl clears it.
   */
  private boolean m_nextElNotCalled = false;

  // General Values needed during run:
  protected Vector m_cancelUpdateList;
  /**
   * cancel removes every geometry in this list from each display in its display list.
   * m_cancelUpdateList holds arrays of two sets, a clone at index 0 and the live set at index 1.
   */
  protected Vector m_cancelRemoveList;
  /**
   * Stays 0 until init sees a non-null m_elSet; every per-set loop and every check for two sets
   * (tree, normals) depends on it.
   */
  private int m_numElSets = 0;

  // Temporary attributes of the functions.

  // Attributes for checkOrder():
  private double m_coOffset, m_coDist, m_coDist0, m_coDist1;
  /**
   * The two sub elements current at the start of checkOrder. They are the same objects the divide
   * methods edit, so each branch reads their vertex indices before it divides.
   */
  private PiVector[] m_coSubElements;
  /**
   * Per set: the overlap case and, in the partial case, which own end point starts the shared part
   * and which end point of the other segment ends it. checkOrder fills them.
   */
  private int[] m_nof, m_indS, m_indF;

  // Attributes for divideElement():
  private int m_elIndex, m_localIndex, m_elSize;
  private PiVector m_element;

  // Attributes for divide-functions:
  private PiVector m_subElement;
  /**
   * Texture triple of the current sub element as last read by storeElementTexture or addVertex.
   */
  private PdVector[] m_tex;
  /**
   * Vertex indices of the current sub element turned so that m_v0 is the given corner. addVertex
   * and conformize reuse the same fields for the ends of an original edge, so divideIntoFour keeps
   * its own indices in separate fields.
   */
  private int m_v0, m_v1, m_v2;
  /**
   * The group that the current sub element belongs to, that group's members, and the position of
   * the sub element among them.
   */
  private int m_oldElIndex, m_localSubIndex, m_oldElSize;
  private PiVector m_oldElement;
  /**
   * m_numNewElements starts at minus the first new group index and has the final m_newElIndex
   * added, which gives the number of groups a division created.
   */
  private int m_newSubElIndex, m_newElIndex, m_numNewElements;
  /**
   * Used only by divideIntoFour, whose nested divide calls overwrite the other scratch fields.
   */
  private int m_subElIndex, m_newSubElement1, m_newSubElement2;

  // Attributes for addVertex:
  private int m_numSubDivisions, m_sdSize;
  /**
   * Index of an existing vertex found at the same place, or -1 if there is none; conformize reuses
   * the field for its chain searches.
   */
  private int m_index;
  /**
   * Weights of the corners a new vertex is interpolated from; in each case they sum to 1.
   */
  private double m_blend0, m_blend1, m_blend2;
  private double m_dist0, m_dist1, m_dist2;
  private PiVector m_divisionPoints;
    // PiVector with the indices of the points on the monitored edge
  private PiVector m_edge0, m_edge1;
  private Vector m_edgeSubDivision;
  /**
   * Texture coordinates of the two edge ends while the element texture of a new edge vertex is
   * blended.
   */
  private PdVector m_tex0, m_tex1;
  /**
   * Base edge length and triangle height used for the barycentric weights in the interior
   * addVertex.
   */
  private double m_nLen0, m_nLen1;
  private PdVector m_vertex0, m_vertex1, m_vertex2;
  private PdVector m_n0, m_n1;
  /**
   * Unit direction of the intersection line in checkOrder. The interior addVertex replaces the
   * object with a new vector; checkOrder recomputes the direction at the start of every call.
   */
  private PdVector m_vector;

  /**
   * Computes the intersection of the two element sets and stores it in the polygon set.
   */
  public void intersect() {
    // The scan starts at the pair (0, 0); nextEl then advances set 0 fastest.
    m_currentIndex[0] = 0;
    m_currentIndex[1] = 0;

    // Per set p: distances of its corners to the other triangle's plane, its corner positions, the
    // unit normal in use, and the normal recomputed from the corners.
    PdVector[] dist = new PdVector[2];
    PdVector[][] triangle = new PdVector[2][];
    PdVector[] normalRecent = new PdVector[2];
    PdVector[] triNormal = new PdVector[2];
    PdVector[][] cutPoint = new PdVector[2][2];
      // the two intersection points that define the current section of the intersection line
      // (first index: element set, second: the two end points)
    int k = 0;
    // Allocates the per-set vectors. The cutPoint entries are later replaced by blended points or
    // by the corner vectors themselves.
    do {
      dist[k] = new PdVector(3);
      triangle[k] = new PdVector[3];
      triNormal[k] = new PdVector(3);
      cutPoint[0][k] = new PdVector(3);
      cutPoint[1][k] = new PdVector(3);
    } while (++k < 2);
    int v, p;
    // Counts of corners strictly above, strictly below and within 1e-10 of the other triangle's
    // plane; for each set they add up to 3.
    int[] numPositive = new int[2];
    int[] numNegative = new int[2];
    int[] numInPlane = new int[2];
    // The corner whose side of the plane differs from the other two. The end points lie on the
    // edges at that corner or at its ends, or are the corners opposite it.
    int[] corner = new int[2];
    // Snapping distance per set, a ten-thousandth of the triangle's perimeter.
    double[] tolerance = new double[2];
    double[] coOffset = new double[2];
    PdVector s = new PdVector(3);
    PdVector sub0 = new PdVector(3);
    PdVector sub1 = new PdVector(3);
    PiVector[] triangleInd = new PiVector[2];
    // True where an end point is a corner of the triangle. Such an end point is the stored vertex
    // vector itself, not a new vector.
    boolean[][] pointIsVertex = new boolean[2][2];

    // Each pass tests the current pair. The tree check, the no-crossing cases and checkOrder each
    // decide whether another pair follows.
    boolean bNext = true;
    while (bNext) {
      // Pairs the tree rejects are never tested. nextEl returns false after the last pair, which
      // ends the loop.
      if (!m_octTree.compare(0, m_currentIndex[0], 1, m_currentIndex[1])) {
        bNext = nextEl();
        continue;
      }

      // ************* 1.) Calculation of normals and distances ***************************
      p = 0;
      // For each set, reads the current triangle and builds its plane as a unit normal plus an
      // offset.
      do {
        numPositive[p] = 0;
        numNegative[p] = 0;
        numInPlane[p] = 0;
        // Index 3 of a sub element is its group, so only entries 0 to 2 are vertex indices.
        triangleInd[p] = (PiVector)m_subElements[p].elementAt(m_currentIndex[p]);
        v = 0;
        do {
          triangle[p][v] = (PdVector)m_vertices[p].elementAt(triangleInd[p].m_data[v]);
        } while (++v < 3);

        // The tolerance depends on the edge lengths.
        tolerance[p] = (PdVector.dist(triangle[p][0], triangle[p][1])
          + PdVector.dist(triangle[p][0], triangle[p][2])
          + PdVector.dist(triangle[p][1], triangle[p][2])) / 10000.0;

        // Edges 3, 4 and 5 give a tolerance of 12 / 10000 = 0.0012. The normal then adds the cross
        // products at all three corners; each is twice the area times the unit normal, so only the
        // direction matters after normalize.
        sub0.sub(triangle[p][1], triangle[p][0]);
        sub1.sub(triangle[p][2], triangle[p][0]);
        triNormal[p].cross(sub0, sub1);
        sub0.sub(triangle[p][2], triangle[p][1]);
        sub1.sub(triangle[p][0], triangle[p][1]);
        s.cross(sub0, sub1);
        triNormal[p].add(s);
        sub0.sub(triangle[p][0], triangle[p][2]);
        sub1.sub(triangle[p][1], triangle[p][2]);
        s.cross(sub0, sub1);
        triNormal[p].add(s);
        // The stored normal is the fallback. It was computed in reset or copied from the triangle
        // this one was split from.
        normalRecent[p] = (PdVector)m_normals[p].elementAt(m_currentIndex[p]);
        // If the triangle has zero area, the stored normal is used.
        if (triNormal[p].normalize()) {
          normalRecent[p] = triNormal[p];
        }
        // A point x lies on this plane when normal · x equals this offset.
        coOffset[p] = PdVector.dot(normalRecent[p], triangle[p][0]);
      } while (++p < 2);

      v = 0;
      do {
        p = 0;
        do {
          // Distances of the vertices to the plane of the other triangle.
          dist[p].m_data[v] = PdVector.dot(normalRecent[1 - p], triangle[p][v]) - coOffset[1 - p];
          // Values within 1e-10 of zero count as in the plane and are set to exactly 0, so the
          // sign tests and the == 0 and != 0 corner searches below all see the same zero.
          if (dist[p].m_data[v] > 1e-10) {
            numPositive[p]++;
          } else if (dist[p].m_data[v] < -1e-10) {
            numNegative[p]++;
          } else {
            numInPlane[p]++;
            dist[p].m_data[v] = 0.0;
          }
        } while (++p < 2);
      } while (++v < 3);

      // ************* 2.) Different cases that may appear ********************
      if (numPositive[0] == 3
          || numPositive[1] == 3
          || numNegative[0] == 3
          || numNegative[1] == 3
          || numInPlane[0] == 3
          || numInPlane[1] == 3) {
        /* CASE 1:
        * The triangle is on one side of the other triangle
        * or the triangle lies wholly in plane of the other triangle: No intersection.
        */
        bNext = nextEl();
        continue;

      } else if ((numInPlane[0] == 1 && (numPositive[0] == 2 || numNegative[0] == 2))
          || (numInPlane[1] == 1 && (numPositive[1] == 2 || numNegative[1] == 2))) {
        /* CASE 2:
        * One vertex of the triangle touches the plane of the other triangle.
        */
        bNext = nextEl();
        continue;
      } else if (m_bSelfIntersection && numInPlane[0] == 2 && numInPlane[1] == 2) {
        // Edges shared in a self intersection are skipped.
        bNext = nextEl();
        continue;
      } else {
        /* CASE 4:
        * There is a line of intersection. Compute its two end points in each triangle.
        */
        p = 0;
        // End points for set p. In the first two branches both lie on the edges leaving the lone
        // corner; in the third one end point is that corner; otherwise they are the two corners in
        // the plane.
        do {
          pointIsVertex[p][0] = false;
          pointIsVertex[p][1] = false;
          // Two positive corners with the third in the plane is case 2, so here the third corner
          // is strictly negative.
          if (numPositive[p] == 2) {
            // The corner is the vertex on the negative side.
            if (dist[p].m_data[0] < 0) {
              corner[p] = 0;
            } else if (dist[p].m_data[1] < 0) {
              corner[p] = 1;
            } else {
              corner[p] = 2;
            }
            // The point is where the distance becomes zero along the edge from the corner.
            // Example: corner distance -1 and next corner 3 give weight 0.25 on the next corner
            // and 0.75 on the corner, a quarter of the way, where -1 + 0.25 * 4 = 0.
            cutPoint[p][0] = PdVector.blendNew(dist[p].m_data[corner[p]] / (dist[p].m_data[corner[p]] - dist[p].m_data[(corner[p] + 1) % 3]), triangle[p][(corner[p] + 1) % 3], dist[p].m_data[(corner[p] + 1) % 3] / (dist[p].m_data[(corner[p] + 1) % 3] - dist[p].m_data[corner[p]]), triangle[p][corner[p]]);
            // The second point lies on the edge from the corner to corner+2 in the same way, so
            // the segment runs from edge (corner, corner+1) to edge (corner, corner+2).
            cutPoint[p][1] = PdVector.blendNew(dist[p].m_data[corner[p]] / (dist[p].m_data[corner[p]] - dist[p].m_data[(corner[p] + 2) % 3]), triangle[p][(corner[p] + 2) % 3], dist[p].m_data[(corner[p] + 2) % 3] / (dist[p].m_data[(corner[p] + 2) % 3] - dist[p].m_data[corner[p]]), triangle[p][corner[p]]);

          } else if (numNegative[p] == 2) {
            // The corner is the vertex on the positive side.
            if (dist[p].m_data[0] > 0) {
              corner[p] = 0;
            } else if (dist[p].m_data[1] > 0) {
              corner[p] = 1;
            } else {
              corner[p] = 2;
            }
            cutPoint[p][0] = PdVector.blendNew(dist[p].m_data[corner[p]] / (dist[p].m_data[corner[p]] - dist[p].m_data[(corner[p] + 1) % 3]), triangle[p][(corner[p] + 1) % 3], dist[p].m_data[(corner[p] + 1) % 3] / (dist[p].m_data[(corner[p] + 1) % 3] - dist[p].m_data[corner[p]]), triangle[p][corner[p]]);
            cutPoint[p][1] = PdVector.blendNew(dist[p].m_data[corner[p]] / (dist[p].m_data[corner[p]] - dist[p].m_data[(corner[p] + 2) % 3]), triangle[p][(corner[p] + 2) % 3], dist[p].m_data[(corner[p] + 2) % 3] / (dist[p].m_data[(corner[p] + 2) % 3] - dist[p].m_data[corner[p]]), triangle[p][corner[p]]);
          } else if (numInPlane[p] == 1) {
            // One vertex lies in the other plane, the other two on different sides.
            if (dist[p].m_data[0] == 0) {
              corner[p] = 0;
            } else if (dist[p].m_data[1] == 0) {
              corner[p] = 1;
            } else {
              corner[p] = 2;
            }
            // The corner vector itself is used, so pointIsVertex marks it and the snapping below
            // never writes into a mesh vertex.
            cutPoint[p][0] = triangle[p][corner[p]];
            pointIsVertex[p][0] = true;
            // Example: corner+1 at distance 2 and corner+2 at -1 give weight 2/3 on corner+2 and
            // 1/3 on corner+1, and the distance there is 2/3 - 2/3 = 0.
            cutPoint[p][1] = PdVector.blendNew(dist[p].m_data[(corner[p] + 1) % 3] / (dist[p].m_data[(corner[p] + 1) % 3] - dist[p].m_data[(corner[p] + 2) % 3]), triangle[p][(corner[p] + 2) % 3], dist[p].m_data[(corner[p] + 2) % 3] / (dist[p].m_data[(corner[p] + 2) % 3] - dist[p].m_data[(corner[p] + 1) % 3]), triangle[p][(corner[p] + 1) % 3]);
          } else {
            // An edge lies in the other plane; its vertices are the end points.
            if (dist[p].m_data[0] != 0) {
              // Only two corners in the plane remain possible here; corner is the one off the
              // plane, and the edge opposite it is the segment.
              corner[p] = 0;
            } else if (dist[p].m_data[1] != 0) {
              corner[p] = 1;
            } else {
              corner[p] = 2;
            }
            cutPoint[p][0] = triangle[p][(corner[p] + 1) % 3];
            pointIsVertex[p][0] = true;
            cutPoint[p][1] = triangle[p][(corner[p] + 2) % 3];
            pointIsVertex[p][1] = true;
          }
        } while (++p < 2);

        // A computed end point very near to a vertex end point of the other triangle
        // is snapped onto it, unless this would reverse the segment.
        int a = 0;
        // For each computed end point of either set, both vertex end points of the other set are
        // tried; if both are within tolerance, the later one wins.
        do {
          int b = 0;
          do {
            if (!pointIsVertex[a][b]) {
              int c = 0;
              do {
                if (pointIsVertex[1 - a][c]
                    && PdVector.dist(cutPoint[a][b], cutPoint[1 - a][c]) < tolerance[a]) {
                  sub0.sub(cutPoint[a][b], cutPoint[1 - a][c]);
                  sub1.sub(cutPoint[a][b], cutPoint[a][1 - b]);
                  // sub0 points from the vertex to the point and sub1 from the segment's other end
                  // to the point. A product of 0 or more means the vertex lies on the same side of
                  // the point as that other end.
                  if (PdVector.dot(sub0, sub1) >= 0) {
                    // copy writes into a blended vector that only cutPoint uses, so no mesh vertex
                    // moves.
                    cutPoint[a][b].copy(cutPoint[1 - a][c]);
                  }
                }
              } while (++c < 2);
            }
          } while (++b < 2);
        } while (++a < 2);

        // checkOrder records the intersection, may divide both current sub elements and returns
        // whether the scan goes on; most calls advance with nextEl, but it may keep the same pair.
        bNext = checkOrder(cutPoint, pointIsVertex, corner);
      }
    }

    // **********************
    // Finally, break elements if necessary:
    // *********************
    for (int el = 0; el < m_numElSets; el++) {
      if (m_bCutElements[el]) {
        conformize(el);
      }
    }

    // When set 0 was refined, the polygons are its joined intersection edges over a copy of its
    // updated vertex array, so their indices match that set. Set 1 is used only if set 0 was not
    // refined.
    if (m_bCutElements[0]) {
      int size = m_polygonSetXEdges[0].size();
      m_polygonSet.setNumPolygons(size);
      m_polygonSet.setNumVertices(m_elSet[0].getNumVertices());
      m_polygonSet.setVertices(PdVector.copyNew(m_elSet[0].getVertices()));
      for (int n = 0; n < size; n++) {
        m_polygonSet.setPolygon(n, (PiVector)m_polygonSetXEdges[0].elementAt(n));
      }
    } else if (m_bCutElements[1]) {
      int size = m_polygonSetXEdges[1].size();
      m_polygonSet.setNumPolygons(size);
      m_polygonSet.setNumVertices(m_elSet[1].getNumVertices());
      m_polygonSet.setVertices(PdVector.copyNew(m_elSet[1].getVertices()));
      for (int n = 0; n < size; n++) {
        m_polygonSet.setPolygon(n, (PiVector)m_polygonSetXEdges[1].elementAt(n));
      }
    } else {
      // Without refinement each recorded edge has two new vertices of its own, so shared end
      // points appear twice until identifyVertices merges those within 1e-10.
      int size = m_polygonSetEdges.size();
      m_polygonSet.setNumPolygons(size);
      int size1 = m_polygonSetVertices.size();
      m_polygonSet.setNumVertices(size1);
      for (int n = 0; n < size1; n++) {
        m_polygonSet.setVertex(n, (PdVector)m_polygonSetVertices.elementAt(n));
      }
      for (int n = 0; n < size; n++) {
        m_polygonSet.setPolygon(n, (PiVector)m_polygonSetEdges.elementAt(n));
      }
      PuCleanMesh.identifyVertices(m_polygonSet, 1e-10);
    }

    m_polygonSet.setGlobalPolygonColor(new Color(255, 0, 0));             // red
    m_polygonSet.showVertices(false);
  }

  private void divideIntoFour(int el, int v1, int v2, int side) {
    // Saves the divided sub element's index and the indices the two wedges of divideIntoThree will
    // get, because the nested calls overwrite the shared scratch fields. With element textures the
    // two new vertices and two triples of three corners fill exactly the eight ring buffer slots.
    m_subElIndex = m_currentIndex[el];
    // The new sub elements will be added at the end of the Vector, starting at the following index:
    m_newSubElement1 = m_subElements[el].size();
    m_newSubElement2 = m_newSubElement1 + 1;
    // Splits around the interior vertex v1: with old corners c0, c1, c2 the current sub element
    // becomes (c0, c1, v1), and (c0, v1, c2) and (v1, c1, c2) are appended at the two saved
    // indices.
    divideIntoThree(el, v1);

    // side is the corner whose opposite edge holds v2, and the piece that contains that edge is
    // split from v1 to v2. Side 0 uses (v1, c1, c2) at its corner 0, side 1 uses (c0, v1, c2) at
    // its corner 1, and side 2 uses the current piece (c0, c1, v1) at its corner 2.
    if (side == 0) {
      m_currentIndex[el] = m_newSubElement2;
      divideIntoTwo(el, v2, 0);
    } else if (side == 1) {
      m_currentIndex[el] = m_newSubElement1;
      divideIntoTwo(el, v2, 1);
    } else {
      divideIntoTwo(el, v2, 2);
    }

    // Restores the index so the caller's scan position is unchanged.
    m_currentIndex[el] = m_subElIndex;
  }

  /**
   * Marks the element set el to be cut apart along the intersection (fractionize),
   * which implies refining its elements along the intersection.
   */
  public void cutAlongIntersection(int el, boolean fractionize) {
    // Passing false clears only the fractionize flag; the refinement flag stays as it was.
    m_bFractionize[el] = fractionize;
    // You have to cut, to fractionize.
    if (fractionize) {
      m_bCutElements[el] = true;
    }
  }

  /**
   * Marks the first element set to be cut apart along the intersection (fractionize),
   * which implies refining its elements along the intersection.
   */
  public void cutAlongIntersection(boolean fractionize) {
    m_bFractionize[0] = fractionize;
    // You have to cut, to fractionize.
    if (fractionize) {
      m_bCutElements[0] = true;
    }
  }

  public void reset() {
    super.reset();
    // The polygon set is created once and refilled by later runs; its dimension comes from set 0.
    if (m_polygonSet == null) {
      m_polygonSet = new PgPolygonSet(m_elSet[0].getDimOfVertices());
    }

    // The tree, tree registration and sub element normals exist only when there are two sets.
    if (m_numElSets > 1) {
      m_octTree = new PnTree(m_elSet[0], m_elSet[1]);
    }

    PdVector cross = new PdVector(3);
    PdVector edge0 = new PdVector(3);
    PdVector edge1 = new PdVector(3);

    // The lists cleared here are allocated by init when m_elSet has a length different from
    // m_numElSets.
    m_polygonSetEdges.removeAllElements();
    for (int el = 0; el < m_numElSets; el++) {
      m_subElements[el].removeAllElements();
      m_subIndices[el].removeAllElements();
      m_vertexLaysOnEdge[el].removeAllElements();
      m_edgeSubdivision[el].removeAllElements();
      m_normals[el].removeAllElements();
      m_polygonSetXEdges[el].removeAllElements();
      m_elementColors[el].removeAllElements();
      m_elementBackColors[el].removeAllElements();
      m_vertexColors[el].removeAllElements();
      m_subElementTextures[el].removeAllElements();
      m_vertexTextures[el].removeAllElements();

      // n counts sub elements over all elements, so it is the index each new triangle gets in
      // m_subElements[el].
      int numElements = m_elSet[el].getNumElements();
      int n = 0;
      PiVector[] Elements = m_elSet[el].getElements();
      for (int e = 0; e < numElements; e++) {
        PiVector element = Elements[e];
        int size = element.getSize();

        PiVector poly = new PiVector(size - 2);
        // An element with size entries gives size - 2 triangles. Example: (a, b, c, d) gives (a,
        // b, c) and (a, c, d), and its group lists both indices in that order.
        for (int t = 0; t < size - 2; t++) {
          // Fan triangulation of the element; index 3 stores the element.
          PiVector triangle = new PiVector(element.m_data[0], element.m_data[t + 1], element.m_data[t + 2], e);
          if (m_numElSets > 1) {
            // The tree gets a three-entry copy without the group index; since both are appended
            // together, the tree's order matches m_subElements.
            PiVector elem = new PiVector(element.m_data[0], element.m_data[t + 1], element.m_data[t + 2]);
            m_octTree.addElement(el, elem);

            // Adds the cross products of consecutive edges at each corner, as intersect does.
            PdVector normal = new PdVector(3);
            int k = 0;
            do {
              edge0.sub(m_elSet[el].getVertex(triangle.m_data[(k + 1) % 3]),
                        m_elSet[el].getVertex(triangle.m_data[k]));
              edge1.sub(m_elSet[el].getVertex(triangle.m_data[(k + 2) % 3]),
                        m_elSet[el].getVertex(triangle.m_data[(k + 1) % 3]));
              cross.cross(edge0, edge1);
              normal.add(cross);
            } while (++k < 3);

            if (!normal.normalize()) {
              // Degenerate triangle: use the element normal if available.
              if (m_elSet[el].hasElementNormals()) {
                normal.copy(m_elSet[el].getElementNormal(e));
              } else {
                // If intersect also finds no normal for this triangle, every distance to its plane
                // is 0 and any pair with it falls into case 1.
                normal = new PdVector(0.0, 0.0, 0.0);
              }
            }
            m_normals[el].addElement(normal);
          }

          m_subElements[el].addElement(triangle);
          poly.m_data[t] = n;
          n++;
        }
        m_subIndices[el].addElement(poly);
      }

      // Element colors are indexed by element; the divide methods append copies for the groups
      // they create.
      m_bHasElementColors[el] = m_elSet[el].hasElementColors();
      if (m_bHasElementColors[el]) {
        for (int e = 0; e < numElements; e++) {
          m_elementColors[el].addElement(m_elSet[el].getElementColor(e));
        }
      }

      m_bHasElementBackColors[el] = m_elSet[el].hasElementBackColors();
      if (m_bHasElementBackColors[el]) {
        for (int e = 0; e < numElements; e++) {
          m_elementBackColors[el].addElement(m_elSet[el].getElementBackColor(e));
        }
      }
      m_bHasElementTextures[el] = m_elSet[el].hasElementTextures();
      // Element textures are split the same way as the elements: triangle t takes the coordinates
      // of corners 0, t+1 and t+2.
      if (m_bHasElementTextures[el]) {
        PdVector[][] elTex = m_elSet[el].getElementTextures();
        for (int e = 0; e < numElements; e++) {
          int size = Elements[e].getSize();
          for (int t = 0; t < size - 2; t++) {
            PdVector[] tex = new PdVector[3];
            tex[0] = elTex[e][0];
            tex[1] = elTex[e][t + 1];
            tex[2] = elTex[e][t + 2];
            m_subElementTextures[el].addElement(tex);
          }
        }
      }

      int numVertices = m_elSet[el].getNumVertices();
      m_numVertices[el] = numVertices;

      // A fresh list on every reset, handed to the tree before it is filled.
      m_vertices[el] = new Vector();
      if (m_numElSets > 1) {
        m_octTree.setVertices(el, m_vertices[el]);
      }
      for (int v = 0; v < numVertices; v++) {
        m_vertices[el].addElement(m_elSet[el].getVertex(v));

        // Original vertices lie on no subdivided edge and have no subdivisions yet.
        PiVector noEdge = new PiVector(-1, -1);
        m_vertexLaysOnEdge[el].addElement(noEdge);

        Vector edgeList = new Vector();
        m_edgeSubdivision[el].addElement(edgeList);
      }

      m_bHasVertexColors[el] = m_elSet[el].hasVertexColors();
      if (m_bHasVertexColors[el]) {
        for (int v = 0; v < numVertices; v++) {
          m_vertexColors[el].addElement(m_elSet[el].getVertexColor(v));
        }
      }

      m_bHasVertexTextures[el] = m_elSet[el].hasVertexTextures();
      if (m_bHasVertexTextures[el]) {
        PdVector[] tex = m_elSet[el].getVertexTextures();
        for (int v = 0; v < numVertices; v++) {
          m_vertexTextures[el].addElement(PdVector.copyNew(tex[v]));
        }
      }

      // Vector fields are collected per field according to their type; a field of another type
      // gets an empty list.
      m_numVectorFields[el] = m_elSet[el].getNumVectorFields();
      m_vectorFields[el] = new Vector[m_numVectorFields[el]];
      m_vectorFieldType[el] = new int[m_numVectorFields[el]];
      for (int f = 0; f < m_numVectorFields[el]; ++f) {
        PgVectorField field = m_elSet[el].getVectorField(f);
        m_vectorFieldType[el][f] = field.getBasedOn();
        m_vectorFields[el][f] = new Vector();
        if (m_vectorFieldType[el][f] == 1) {
          // element based
          for (int e = 0; e < numElements; e++) {
            m_vectorFields[el][f].addElement(field.getVector(e));
          }
        } else if (m_vectorFieldType[el][f] == 0) {
          // vertex based
          for (int v = 0; v < numVertices; v++) {
            m_vectorFields[el][f].addElement(field.getVector(v));
          }
        }
      }
    }
  }

  /**
   * Splits the element of the current sub element into two elements, separating
   * the sub elements before and after the current one.
   */
  protected void divideElement(int el, int corner) {
    // In a fan member (apex, a, b) the edge opposite corner 0 is a–b, an outer edge of the group,
    // so nothing is split.
    if (corner == 0) {
      return;
    }
    // Finds the current sub element's group through index 3 and its position in that group by a
    // search.
    m_elIndex = ((PiVector)m_subElements[el].elementAt(m_currentIndex[el])).m_data[3];
    m_localIndex = -1;
    m_element = (PiVector)m_subIndices[el].elementAt(m_elIndex);
    m_elSize = m_element.getSize();
    for (int k = 0; k < m_elSize; k++) {
      if (m_element.m_data[k] == m_currentIndex[el]) {
        m_localIndex = k;
      }
    }
    m_newElIndex = m_subIndices[el].size();
    PiVector oldGroup;
    PiVector newGroup;
    // Corner 1 faces the edge (apex, b) shared with the next member, so the group is cut after the
    // current one; corner 2 faces (apex, a) shared with the previous member, so the cut goes
    // before it. Example: group [4, 7, 9] with current 7 gives [4, 7] and [9] for corner 1, and
    // [4] and [7, 9] for corner 2.
    if (corner == 1) {
      // With no next member the edge already lies on the group's border.
      if (m_localIndex == m_elSize - 1) {
        return;
      }
      oldGroup = new PiVector(m_localIndex + 1);
      for (int k = 0; k < m_localIndex + 1; k++) {
        oldGroup.m_data[k] = m_element.m_data[k];
      }
      newGroup = new PiVector(m_elSize - m_localIndex - 1);
      for (int k = 0; k < m_elSize - m_localIndex - 1; k++) {
        newGroup.m_data[k] = m_element.m_data[k + m_localIndex + 1];
        ((PiVector)m_subElements[el].elementAt(m_element.m_data[k + m_localIndex + 1])).m_data[3] = m_newElIndex;
      }
    } else {
      if (m_localIndex == 0) {
        return;
      }
      oldGroup = new PiVector(m_localIndex);
      for (int k = 0; k < m_localIndex; k++) {
        oldGroup.m_data[k] = m_element.m_data[k];
      }
      newGroup = new PiVector(m_elSize - m_localIndex);
      for (int k = 0; k < m_elSize - m_localIndex; k++) {
        newGroup.m_data[k] = m_element.m_data[k + m_localIndex];
        ((PiVector)m_subElements[el].elementAt(m_element.m_data[k + m_localIndex])).m_data[3] = m_newElIndex;
      }
    }
    // The first part keeps the old element index. The second part is appended as a new element,
    // and its members' index 3 was updated above.
    m_subIndices[el].setElementAt(oldGroup, m_elIndex);
    m_subIndices[el].addElement(newGroup);
    // The new element gets the same color objects and copies of the element based field vectors of
    // the split one.
    if (m_bHasElementColors[el]) {
      m_elementColors[el].addElement(m_elementColors[el].elementAt(m_elIndex));
    }
    if (m_bHasElementBackColors[el]) {
      m_elementBackColors[el].addElement(m_elementBackColors[el].elementAt(m_elIndex));
    }
    for (int f = 0; f < m_numVectorFields[el]; f++) {
      if (m_vectorFieldType[el][f] == 1) {
        m_vectorFields[el][f].addElement(PdVector.copyNew((PdVector)m_vectorFields[el][f].elementAt(m_elIndex)));
      }
    }
  }

  /**
   * Divides the current sub element into three triangles by the new vertex, which lies inside it.
   */
  private void divideIntoThree(int el, int v) {
    m_subElement = (PiVector)m_subElements[el].elementAt(m_currentIndex[el]);
    m_v0 = m_subElement.m_data[0];
    m_v1 = m_subElement.m_data[1];
    m_v2 = m_subElement.m_data[2];
    // Corner textures go into the ring buffer before the corners change, so getSubElTex can find
    // them below.
    if (m_bHasElementTextures[el]) {
      storeElementTexture(el, m_subElement);
    }
    // The current sub element is edited in place to (c0, c1, v) and keeps its index, its tree
    // entry and its place in its group.
    m_subElement.m_data[2] = v;
    m_newSubElIndex = m_subElements[el].size();
    m_newElIndex = m_subIndices[el].size();
    // This wedge keeps the fan apex c0 and ends at c2, so it continues the group with the members
    // that followed the current one.
    PiVector newWedgeA = new PiVector(m_v0, v, m_v2, m_newElIndex);
    m_subElements[el].addElement(newWedgeA);
    m_oldElIndex = m_subElement.m_data[3];
    m_oldElement = (PiVector)m_subIndices[el].elementAt(m_oldElIndex);
    m_localSubIndex = -1;
    m_oldElSize = m_oldElement.getSize();
    for (int k = 0; k < m_oldElSize; k++) {
      if (m_oldElement.m_data[k] == m_currentIndex[el]) {
        m_localSubIndex = k;
        break;
      }
    }
    // The group is cut after the current member, and the second part starts with wedge A. Example:
    // group [4, 7, 9] with current 7 and new sub element 20 gives [4, 7] and [20, 9].
    PiVector oldGroupElj = new PiVector(m_localSubIndex + 1);
    for (int k = 0; k < m_localSubIndex + 1; k++) {
      oldGroupElj.m_data[k] = m_oldElement.m_data[k];
    }
    PiVector newGroupElj = new PiVector(m_oldElSize - m_localSubIndex);
    newGroupElj.m_data[0] = m_newSubElIndex;
    for (int k = 1; k < m_oldElSize - m_localSubIndex; k++) {
      newGroupElj.m_data[k] = m_oldElement.m_data[k + m_localSubIndex];
      ((PiVector)m_subElements[el].elementAt(newGroupElj.m_data[k])).m_data[3] = m_newElIndex;
    }
    m_subIndices[el].setElementAt(oldGroupElj, m_oldElIndex);
    m_subIndices[el].addElement(newGroupElj);
    // (v, c1, c2) does not share the fan apex, so it becomes a one-member element with index
    // m_newElIndex + 1.
    PiVector newWedgeB = new PiVector(v, m_v1, m_v2, m_newElIndex + 1);
    m_subElements[el].addElement(newWedgeB);
    PiVector singleGroup = new PiVector(1);
    singleGroup.m_data[0] = m_newSubElIndex + 1;
    m_subIndices[el].addElement(singleGroup);
    // The tree entry at the current index is replaced and both wedges are appended, in the same
    // order as in m_subElements.
    if (m_numElSets > 1) {
      PiVector currentTriangle = new PiVector(m_v0, m_v1, v);
      m_octTree.setElement(el, m_currentIndex[el], currentTriangle);
      PiVector triangleA = new PiVector(m_v0, v, m_v2);
      m_octTree.addElement(el, triangleA);
      PiVector triangleB = new PiVector(v, m_v1, m_v2);
      m_octTree.addElement(el, triangleB);
      // The new triangles keep the normal of the divided one.
      int k = 0;
      do {
        m_normals[el].addElement(m_normals[el].elementAt(m_currentIndex[el]));
      } while (++k < 2);
    }
    // Two groups were added, so each element based list gets two copies of the old element's
    // entry.
    for (int f = 0; f < m_numVectorFields[el]; f++) {
      if (m_vectorFieldType[el][f] == 1) {
        int k = 0;
        do {
          m_vectorFields[el][f].addElement(PdVector.copyNew((PdVector)m_vectorFields[el][f].elementAt(m_oldElIndex)));
        } while (++k < 2);
      }
    }
    if (m_bHasElementColors[el]) {
      int k = 0;
      do {
        m_elementColors[el].addElement(m_elementColors[el].elementAt(m_oldElIndex));
      } while (++k < 2);
    }
    if (m_bHasElementBackColors[el]) {
      int k = 0;
      do {
        m_elementBackColors[el].addElement(m_elementBackColors[el].elementAt(m_oldElIndex));
      } while (++k < 2);
    }
    // Texture triples for the three pieces are looked up by vertex index in the ring buffer, where
    // addVertex pushed the coordinate of v.
    if (m_bHasElementTextures[el]) {
      m_subElementTextures[el].setElementAt(getSubElTex(m_subElement), m_currentIndex[el]);
      m_subElementTextures[el].addElement(getSubElTex(newWedgeA));
      m_subElementTextures[el].addElement(getSubElTex(newWedgeB));
    }
  }

  /**
   * Divides the current sub element into three triangles along the line from v1 to v2,
   * where v1 lies on the edge (corner, corner+1) and v2 on the edge (corner, corner+2).
   */
  protected void divideIntoThree(int el, int v1, int v2, int corner) {
    m_subElement = (PiVector)m_subElements[el].elementAt(m_currentIndex[el]);
    m_v0 = m_subElement.m_data[corner];
    m_v1 = m_subElement.m_data[(corner + 1) % 3];
    m_v2 = m_subElement.m_data[(corner + 2) % 3];

    // If one of the new points coincides with a vertex, a single cut suffices.
    if (m_v0 == v1 || m_v1 == v1) {
      divideIntoTwo(el, v2, (corner + 1) % 3);
      return;
    }
    if (m_v0 == v2 || m_v2 == v2) {
      divideIntoTwo(el, v1, (corner + 2) % 3);
      return;
    }

    if (m_bHasElementTextures[el]) {
      // Memorize the texture that is used at the moment.
      storeElementTexture(el, m_subElement);
    }

    m_newSubElIndex = m_subElements[el].size();
    m_newElIndex = m_subIndices[el].size();
    // Starts at minus the first new group index; adding the final m_newElIndex gives the number of
    // groups created. Example: 10 groups before and m_newElIndex 13 afterwards give 3 copies of
    // each color and field entry.
    m_numNewElements = -m_newElIndex;

    m_oldElIndex = m_subElement.m_data[3];
    m_oldElement = (PiVector)m_subIndices[el].elementAt(m_oldElIndex);
    m_oldElSize = m_oldElement.getSize();
    m_localSubIndex = -1;

    for (int k = 0; k < m_oldElSize; k++) {
      if (m_oldElement.m_data[k] == m_currentIndex[el]) {
        m_localSubIndex = k;
        break;
      }
    }

    // For corners 1 and 2 the corner triangle (m_v0, v1, v2) is cut off and the rest, a
    // quadrilateral, is split by its shorter diagonal; the current sub element keeps its index as
    // one of the two quadrilateral pieces.
    PiVector newWedgeA, newWedgeB;
    if (corner != 0) {
      if (corner == 1) {
        // Example: if v1 is 1.0 from m_v2 and v2 is 1.5 from m_v1, the diagonal from v1 to m_v2 is
        // used.
        if (PdVector.dist((PdVector)m_vertices[el].elementAt(v1), (PdVector)m_vertices[el].elementAt(m_v2))
            < PdVector.dist((PdVector)m_vertices[el].elementAt(v2), (PdVector)m_vertices[el].elementAt(m_v1))) {
          newWedgeA = new PiVector(m_v2, v2, v1, m_newElIndex);
          newWedgeB = new PiVector(m_v0, v1, v2, m_newElIndex + 1);
          m_subElement.m_data[1] = v1;
          m_subElements[el].addElement(newWedgeA);
          m_subElements[el].addElement(newWedgeB);

          // The group is cut after the current member, each of the two wedges becomes a one-member
          // element, and any following members form one more element; the other branches build
          // their groups the same way.
          PiVector oldGroupElj = new PiVector(m_localSubIndex + 1);
          for (int k = 0; k < m_localSubIndex + 1; k++) {
            oldGroupElj.m_data[k] = m_oldElement.m_data[k];
          }
          m_subIndices[el].setElementAt(oldGroupElj, m_oldElIndex);

          PiVector newGroupElj = new PiVector(1);
          newGroupElj.m_data[0] = m_newSubElIndex;
          m_subIndices[el].addElement(newGroupElj);
          // m_newElIndex moves past the two one-member groups, so the remaining members get the
          // next index.
          m_newElIndex += 2;
          newGroupElj = new PiVector(1);
          newGroupElj.m_data[0] = m_newSubElIndex + 1;
          m_subIndices[el].addElement(newGroupElj);

          if (m_localSubIndex < m_oldElSize - 1) {
            newGroupElj = new PiVector(m_oldElSize - m_localSubIndex - 1);
            for (int k = 0; k < m_oldElSize - m_localSubIndex - 1; k++) {
              newGroupElj.m_data[k] = m_oldElement.m_data[k + m_localSubIndex + 1];
              ((PiVector)m_subElements[el].elementAt(newGroupElj.m_data[k])).m_data[3] = m_newElIndex;
            }
            m_subIndices[el].addElement(newGroupElj);
            m_newElIndex++;
          }
        } else {
          m_subElement.m_data[1] = v2;
          newWedgeA = new PiVector(m_v1, v2, v1, m_newElIndex);
          newWedgeB = new PiVector(m_v0, v1, v2, m_newElIndex + 1);
          m_subElements[el].addElement(newWedgeA);
          m_subElements[el].addElement(newWedgeB);

          PiVector oldGroupElj = new PiVector(m_localSubIndex + 1);
          for (int k = 0; k < m_localSubIndex + 1; k++) {
            oldGroupElj.m_data[k] = m_oldElement.m_data[k];
          }
          m_subIndices[el].setElementAt(oldGroupElj, m_oldElIndex);

          PiVector newGroupElj = new PiVector(1);
          newGroupElj.m_data[0] = m_newSubElIndex;
          m_subIndices[el].addElement(newGroupElj);
          m_newElIndex += 2;
          newGroupElj = new PiVector(1);
          newGroupElj.m_data[0] = m_newSubElIndex + 1;
          m_subIndices[el].addElement(newGroupElj);

          if (m_localSubIndex < m_oldElSize - 1) {
            newGroupElj = new PiVector(m_oldElSize - m_localSubIndex - 1);
            for (int k = 0; k < m_oldElSize - m_localSubIndex - 1; k++) {
              newGroupElj.m_data[k] = m_oldElement.m_data[k + m_localSubIndex + 1];
              ((PiVector)m_subElements[el].elementAt(newGroupElj.m_data[k])).m_data[3] = m_newElIndex;
            }
            m_subIndices[el].addElement(newGroupElj);
            m_newElIndex++;
          }
        }
      } else if (PdVector.dist((PdVector)m_vertices[el].elementAt(v2), (PdVector)m_vertices[el].elementAt(m_v1))
          < PdVector.dist((PdVector)m_vertices[el].elementAt(v1), (PdVector)m_vertices[el].elementAt(m_v2))) {
        newWedgeA = new PiVector(m_v1, v2, v1, m_newElIndex);
        newWedgeB = new PiVector(m_v0, v1, v2, m_newElIndex + 1);
        m_subElement.m_data[2] = v2;
        m_subElements[el].addElement(newWedgeA);
        m_subElements[el].addElement(newWedgeB);

        PiVector oldGroupElj = new PiVector(m_localSubIndex + 1);
        for (int k = 0; k < m_localSubIndex + 1; k++) {
          oldGroupElj.m_data[k] = m_oldElement.m_data[k];
        }
        m_subIndices[el].setElementAt(oldGroupElj, m_oldElIndex);

        PiVector newGroupElj = new PiVector(1);
        newGroupElj.m_data[0] = m_newSubElIndex;
        m_subIndices[el].addElement(newGroupElj);
        m_newElIndex += 2;
        newGroupElj = new PiVector(1);
        newGroupElj.m_data[0] = m_newSubElIndex + 1;
        m_subIndices[el].addElement(newGroupElj);

        if (m_localSubIndex < m_oldElSize - 1) {
          newGroupElj = new PiVector(m_oldElSize - m_localSubIndex - 1);
          for (int k = 0; k < m_oldElSize - m_localSubIndex - 1; k++) {
            newGroupElj.m_data[k] = m_oldElement.m_data[k + m_localSubIndex + 1];
            ((PiVector)m_subElements[el].elementAt(newGroupElj.m_data[k])).m_data[3] = m_newElIndex;
          }
          m_subIndices[el].addElement(newGroupElj);
          m_newElIndex++;
        }
      } else {
        m_subElement.m_data[2] = v1;
        newWedgeA = new PiVector(m_v2, v2, v1, m_newElIndex);
        newWedgeB = new PiVector(m_v0, v1, v2, m_newElIndex + 1);
        m_subElements[el].addElement(newWedgeA);
        m_subElements[el].addElement(newWedgeB);

        PiVector oldGroupElj = new PiVector(m_localSubIndex + 1);
        for (int k = 0; k < m_localSubIndex + 1; k++) {
          oldGroupElj.m_data[k] = m_oldElement.m_data[k];
        }
        m_subIndices[el].setElementAt(oldGroupElj, m_oldElIndex);

        PiVector newGroupElj = new PiVector(1);
        newGroupElj.m_data[0] = m_newSubElIndex;
        m_subIndices[el].addElement(newGroupElj);
        m_newElIndex += 2;
        newGroupElj = new PiVector(1);
        newGroupElj.m_data[0] = m_newSubElIndex + 1;
        m_subIndices[el].addElement(newGroupElj);

        if (m_localSubIndex < m_oldElSize - 1) {
          newGroupElj = new PiVector(m_oldElSize - m_localSubIndex - 1);
          for (int k = 0; k < m_oldElSize - m_localSubIndex - 1; k++) {
            newGroupElj.m_data[k] = m_oldElement.m_data[m_localSubIndex + 1 + k];
            ((PiVector)m_subElements[el].elementAt(newGroupElj.m_data[k])).m_data[3] = m_newElIndex;
          }
          m_subIndices[el].addElement(newGroupElj);
          m_newElIndex++;
        }
      }
    } else {
      // Corner 0: the current sub element becomes the corner triangle (c0, v1, v2), and the
      // quadrilateral (v1, c1, c2, v2) is split by its shorter diagonal into the two wedges.
      m_subElement.m_data[1] = v1;
      m_subElement.m_data[2] = v2;

      // In a set whose elements are not triangles, the two wedges share apex and edge as a fan, so
      // one group of two composes them back into the quadrilateral (v1, c1, c2, v2).
      if (m_elSet[el].getDimOfElements() != 3) {
        // For non-triangular meshes the two new triangles form one quadrilateral element.
        PiVector newPoly = new PiVector(m_newSubElIndex, m_newSubElIndex + 1);
        m_subIndices[el].addElement(newPoly);

        if (PdVector.dist((PdVector)m_vertices[el].elementAt(v1), (PdVector)m_vertices[el].elementAt(m_v2))
            < PdVector.dist((PdVector)m_vertices[el].elementAt(v2), (PdVector)m_vertices[el].elementAt(m_v1))) {
          newWedgeA = new PiVector(v1, m_v1, m_v2, m_newElIndex);
          newWedgeB = new PiVector(v1, m_v2, v2, m_newElIndex);
        } else {
          newWedgeA = new PiVector(v2, v1, m_v1, m_newElIndex);
          newWedgeB = new PiVector(v2, m_v1, m_v2, m_newElIndex);
        }
        m_newElIndex++;

      } else {
        PiVector newGroupElj = new PiVector(1);
        newGroupElj.m_data[0] = m_newSubElIndex;
        PiVector newGroupElj2 = new PiVector(1);
        newGroupElj2.m_data[0] = m_newSubElIndex + 1;
        m_subIndices[el].addElement(newGroupElj);
        m_subIndices[el].addElement(newGroupElj2);

        if (PdVector.dist((PdVector)m_vertices[el].elementAt(v1), (PdVector)m_vertices[el].elementAt(m_v2))
            < PdVector.dist((PdVector)m_vertices[el].elementAt(v2), (PdVector)m_vertices[el].elementAt(m_v1))) {
          newWedgeA = new PiVector(v1, m_v1, m_v2, m_newElIndex);
          newWedgeB = new PiVector(v1, m_v2, v2, m_newElIndex + 1);
        } else {
          newWedgeA = new PiVector(v2, v1, m_v1, m_newElIndex);
          newWedgeB = new PiVector(v2, m_v1, m_v2, m_newElIndex + 1);
        }
        m_newElIndex += 2;
      }

      m_subElements[el].addElement(newWedgeA);
      m_subElements[el].addElement(newWedgeB);

      // The cut off corner becomes an element of its own.
      PiVector newGroupElj = new PiVector(1);
      newGroupElj.m_data[0] = m_currentIndex[el];
      m_subIndices[el].setElementAt(newGroupElj, m_oldElIndex);
      // Members before the current one form one new element and members after it another; index 3
      // of each is rewritten to its new group.
      if (m_localSubIndex > 0) {
        newGroupElj = new PiVector(m_localSubIndex);
        for (int k = 0; k < m_localSubIndex; k++) {
          newGroupElj.m_data[k] = m_oldElement.m_data[k];
          ((PiVector)m_subElements[el].elementAt(newGroupElj.m_data[k])).m_data[3] = m_newElIndex;
        }
        m_newElIndex++;
        m_subIndices[el].addElement(newGroupElj);
      }
      if (m_localSubIndex < m_oldElSize - 1) {
        newGroupElj = new PiVector(m_oldElSize - m_localSubIndex - 1);
        for (int k = 0; k < m_oldElSize - m_localSubIndex - 1; k++) {
          newGroupElj.m_data[k] = m_oldElement.m_data[k + m_localSubIndex + 1];
          ((PiVector)m_subElements[el].elementAt(newGroupElj.m_data[k])).m_data[3] = m_newElIndex;
        }
        m_subIndices[el].addElement(newGroupElj);
        m_newElIndex++;
      }
    }

    m_numNewElements += m_newElIndex;

    if (m_bHasElementColors[el]) {
      for (int k = 0; k < m_numNewElements; k++) {
        m_elementColors[el].addElement(m_elementColors[el].elementAt(m_oldElIndex));
      }
    }
    if (m_bHasElementBackColors[el]) {
      for (int k = 0; k < m_numNewElements; k++) {
        m_elementBackColors[el].addElement(m_elementBackColors[el].elementAt(m_oldElIndex));
      }
    }
    for (int f = 0; f < m_numVectorFields[el]; ++f) {
      if (m_vectorFieldType[el][f] == 1) {
        for (int g = 0; g < m_numNewElements; g++) {
          m_vectorFields[el][f].addElement(PdVector.copyNew((PdVector)m_vectorFields[el][f].elementAt(m_oldElIndex)));
        }
      }
    }

    // The tree gets the edited current triangle and then the two wedges in the order they were
    // appended, and both wedges copy the current normal.
    if (m_numElSets > 1) {
      PiVector currentTriangle = new PiVector(m_subElement.m_data[0], m_subElement.m_data[1], m_subElement.m_data[2]);
      m_octTree.setElement(el, m_currentIndex[el], currentTriangle);
      PiVector triangleA = new PiVector(newWedgeA.m_data[0], newWedgeA.m_data[1], newWedgeA.m_data[2]);
      m_octTree.addElement(el, triangleA);
      PiVector triangleB = new PiVector(newWedgeB.m_data[0], newWedgeB.m_data[1], newWedgeB.m_data[2]);
      m_octTree.addElement(el, triangleB);

      // The new triangles keep the normal of the divided one.
      int k = 0;
      do {
        m_normals[el].addElement(m_normals[el].elementAt(m_currentIndex[el]));
      } while (++k < 2);
    }

    if (m_bHasElementTextures[el]) {
      m_subElementTextures[el].setElementAt(getSubElTex(m_subElement), m_currentIndex[el]);
      m_subElementTextures[el].addElement(getSubElTex(newWedgeA));
      m_subElementTextures[el].addElement(getSubElTex(newWedgeB));
    }
  }

  /**
   * Construct a new PwIntersectElementSet.
   */
  public PwIntersectElementSet() {
    super(PsConfig.getMessage(48008));
    // The cancel lists and flag arrays are created here. The per-set arrays are left to init,
    // which does nothing until geometries are set.
    m_cancelUpdateList = new Vector();
    m_cancelRemoveList = new Vector();
    m_bFractionize = new boolean[2];
    m_bCutElements = new boolean[2];
    // init runs here only for this exact class, not for subclasses.
    if (getClass() == PwIntersectElementSet.class) {
      init();
    }
  }

  public PwIntersectElementSet(String title) {
    super(title);
  }

  /**
   * Pushes the texture coordinates of the current sub element into the ring buffer.
   */
  private void storeElementTexture(int el, PiVector wedge) {
    // The coordinates come from the triple at m_currentIndex; wedge only supplies the vertex index
    // stored with each coordinate.
    m_tex = (PdVector[])m_subElementTextures[el].elementAt(m_currentIndex[el]);
    int k = 0;
    do {
      m_tmpTexCoord[m_nextTmpTexIndex] = m_tex[k];
      m_tmpTexIndices.m_data[m_nextTmpTexIndex] = wedge.m_data[k];
      m_nextTmpTexIndex++;
      // Wraps at 8, so each call overwrites the three oldest slots. Example: with
      // m_nextTmpTexIndex at 6, slots 6, 7 and 0 are written and the next index is 1.
      if (m_nextTmpTexIndex == 8) {
        m_nextTmpTexIndex = 0;
      }
    } while (++k < 3);
  }

  /**
   * Set the geometries of which to calculate the intersection.
   */
  public void setGeometries(PgElementSet gm0, PgElementSet gm1) {
    m_elSet = new PgElementSet[2];
    m_elSet[0] = gm0;
    // A set passed twice is intersected with a clone of itself, so refining one copy leaves the
    // other unchanged; the flag makes intersect skip pairs that share an edge.
    if (gm0 != gm1) {
      m_elSet[1] = gm1;
    } else {
      m_elSet[1] = (PgElementSet)gm1.clone();
      m_bSelfIntersection = true;
    }

    // reset rebuilds the sub elements, groups and attribute lists for the new pair.
    reset();
  }

  protected void addGeomToRemoveList(PgGeometry geom) {
    // cancel removes every geometry added here from its displays.
    m_cancelRemoveList.addElement(geom);
  }

  /**
   * Looks up the texture coordinates of the vertices of the wedge in the ring buffer,
   * searching the most recent entries first.
   */
  private PdVector[] getSubElTex(PiVector wedge) {
    // A corner not found in the buffer stays null.
    PdVector[] tex = new PdVector[3];
    int k = 0;
    do {
      int j = 0;
      do {
        // j = 0 reads the slot before m_nextTmpTexIndex, the newest entry, and larger j go back in
        // time; the first match is used. Example: with m_nextTmpTexIndex 2, j = 0, 1 and 2 read
        // slots 1, 0 and 7.
        if (wedge.m_data[k] == m_tmpTexIndices.m_data[(7 - j + m_nextTmpTexIndex) % 8]) {
          tex[k] = PdVector.copyNew(m_tmpTexCoord[(7 - j + m_nextTmpTexIndex) % 8]);
          break;
        }
      } while (++j < 8);
    } while (++k < 3);
    return tex;
  }

  protected int addPolygonSetVertex(PdVector vertex) {
    m_polygonSetVertices.addElement(vertex);
    // Returns the index the vertex gets; no lookup is done, so equal points get separate indices.
    return m_polygonSetVertices.size() - 1;
  }

  private boolean nextEl() {
    // Every advance clears the retry flag, so the next pair may again insert a point and stay.
    m_nextElNotCalled = false;
    // Set 0 runs fastest. Example with 3 and 2 sub elements: (0,0), (1,0), (2,0), (0,1), (1,1),
    // (2,1), then false. Sizes are read on every call, so sub elements added by divisions are
    // visited as well.
    if (m_currentIndex[0] < m_subElements[0].size() - 1) {
      m_currentIndex[0]++;
      return true;
    } else {
      m_currentIndex[0] = 0;
      if (m_currentIndex[1] < m_subElements[1].size() - 1) {
        m_currentIndex[1]++;
        return true;
      } else {
        return false;
      }
    }
  }

  /**
   * Divides the current sub element into two triangles by the line from the given corner
   * to the new vertex v on the opposite edge.
   */
  protected void divideIntoTwo(int el, int v, int corner) {
    m_subElement = (PiVector)m_subElements[el].elementAt(m_currentIndex[el]);
    m_v0 = m_subElement.m_data[corner];
    m_v1 = m_subElement.m_data[(corner + 1) % 3];
    m_v2 = m_subElement.m_data[(corner + 2) % 3];

    // The triple is pushed even when the early return below follows.
    if (m_bHasElementTextures[el]) {
      // Memorize the texture that is used at the moment.
      storeElementTexture(el, m_subElement);
    }

    // If v is already a corner, nothing is split.
    if (m_v0 == v || m_v1 == v || m_v2 == v) {
      // The point is already a vertex of the sub element.
      return;
    }

    m_oldElIndex = m_subElement.m_data[3];
    m_oldElement = (PiVector)m_subIndices[el].elementAt(m_oldElIndex);
    m_localSubIndex = -1;
    m_oldElSize = m_oldElement.getSize();
    for (int k = 0; k < m_oldElSize; k++) {
      if (m_oldElement.m_data[k] == m_currentIndex[el]) {
        m_localSubIndex = k;
        break;
      }
    }

    m_newSubElIndex = m_subElements[el].size();
    m_newElIndex = m_subIndices[el].size();
    PiVector wedge;
    // Corner 0: the current becomes (c0, c1, v), and the wedge (c0, v, c2) keeps the fan apex, so
    // it starts a new group that goes on with the following members, as in the interior split.
    if (corner == 0) {
      m_subElement.m_data[2] = v;
      wedge = new PiVector(m_v0, v, m_v2, m_newElIndex);
      m_subElements[el].addElement(wedge);

      PiVector oldGroupElj = new PiVector(m_localSubIndex + 1);
      for (int k = 0; k < m_localSubIndex + 1; k++) {
        oldGroupElj.m_data[k] = m_oldElement.m_data[k];
      }
      PiVector newGroupElj = new PiVector(m_oldElSize - m_localSubIndex);
      newGroupElj.m_data[0] = m_newSubElIndex;
      for (int k = 1; k < m_oldElSize - m_localSubIndex; k++) {
        newGroupElj.m_data[k] = m_oldElement.m_data[k + m_localSubIndex];
        ((PiVector)m_subElements[el].elementAt(newGroupElj.m_data[k])).m_data[3] = m_newElIndex;
      }
      m_subIndices[el].setElementAt(oldGroupElj, m_oldElIndex);
      m_subIndices[el].addElement(newGroupElj);

    } else if (corner == 1) {
      // Corner 1 splits the edge (c2, c0). The current becomes (c0, c1, v), whose third vertex no
      // longer matches the next member's second, so the wedge (c2, v, c1) stands alone and the
      // members after the current move to group m_newElIndex + 1.
      m_subElement.m_data[2] = v;
      wedge = new PiVector(m_v1, v, m_v0, m_newElIndex);
      m_subElements[el].addElement(wedge);

      PiVector newGroupElj = new PiVector(1);
      newGroupElj.m_data[0] = m_newSubElIndex;
      m_subIndices[el].addElement(newGroupElj);
      if (m_localSubIndex < m_oldElSize - 1) {
        PiVector oldGroupElj = new PiVector(m_localSubIndex + 1);
        for (int k = 0; k < m_localSubIndex + 1; k++) {
          oldGroupElj.m_data[k] = m_oldElement.m_data[k];
        }
        PiVector newGroupElj2 = new PiVector(m_oldElSize - m_localSubIndex - 1);
        for (int k = 0; k < m_oldElSize - m_localSubIndex - 1; k++) {
          newGroupElj2.m_data[k] = m_oldElement.m_data[m_localSubIndex + k + 1];
          ((PiVector)m_subElements[el].elementAt(newGroupElj2.m_data[k])).m_data[3] = m_newElIndex + 1;
        }
        m_subIndices[el].setElementAt(oldGroupElj, m_oldElIndex);
        m_subIndices[el].addElement(newGroupElj2);
        // The remaining sub elements form an additional element.
        if (m_bHasElementColors[el]) {
          m_elementColors[el].addElement(m_elementColors[el].elementAt(m_oldElIndex));
        }
        if (m_bHasElementBackColors[el]) {
          m_elementBackColors[el].addElement(m_elementBackColors[el].elementAt(m_oldElIndex));
        }
      }

    } else {
      // Corner 2 splits the edge (c0, c1). The current becomes (c0, v, c2), whose second vertex no
      // longer matches the previous member's third, so the current and all after it move to group
      // m_newElIndex + 1 while the wedge (c1, c2, v) stands alone.
      m_subElement.m_data[1] = v;
      wedge = new PiVector(m_v2, m_v0, v, m_newElIndex);
      m_subElements[el].addElement(wedge);

      PiVector newGroupElj = new PiVector(1);
      newGroupElj.m_data[0] = m_newSubElIndex;
      m_subIndices[el].addElement(newGroupElj);

      if (m_localSubIndex > 0) {
        PiVector oldGroupElj = new PiVector(m_localSubIndex);
        for (int k = 0; k < m_localSubIndex; k++) {
          oldGroupElj.m_data[k] = m_oldElement.m_data[k];
        }
        PiVector newGroupElj2 = new PiVector(m_oldElSize - m_localSubIndex);
        for (int k = 0; k < m_oldElSize - m_localSubIndex; k++) {
          newGroupElj2.m_data[k] = m_oldElement.m_data[k + m_localSubIndex];
          ((PiVector)m_subElements[el].elementAt(newGroupElj2.m_data[k])).m_data[3] = m_newElIndex + 1;
        }
        m_subIndices[el].setElementAt(oldGroupElj, m_oldElIndex);
        m_subIndices[el].addElement(newGroupElj2);
        // The remaining sub elements form an additional element.
        if (m_bHasElementColors[el]) {
          m_elementColors[el].addElement(m_elementColors[el].elementAt(m_oldElIndex));
        }
        if (m_bHasElementBackColors[el]) {
          m_elementBackColors[el].addElement(m_elementBackColors[el].elementAt(m_oldElIndex));
        }
      }
    }

    // One more color for the wedge's group; the branches above add one for a remainder group when
    // there is one.
    if (m_bHasElementColors[el]) {
      m_elementColors[el].addElement(m_elementColors[el].elementAt(m_oldElIndex));
    }
    if (m_bHasElementBackColors[el]) {
      m_elementBackColors[el].addElement(m_elementBackColors[el].elementAt(m_oldElIndex));
    }

    // The tree entry of the current index is replaced and the wedge appended, matching the order
    // in m_subElements.
    if (m_numElSets > 1) {
      PiVector currentTriangle = new PiVector(m_subElement.m_data[0], m_subElement.m_data[1], m_subElement.m_data[2]);
      m_octTree.setElement(el, m_currentIndex[el], currentTriangle);
      PiVector newTriangle = new PiVector(wedge.m_data[0], wedge.m_data[1], wedge.m_data[2]);
      m_octTree.addElement(el, newTriangle);

      // The new triangle keeps the normal of the divided one.
      m_normals[el].addElement(m_normals[el].elementAt(m_currentIndex[el]));
    }

    for (int f = 0; f < m_numVectorFields[el]; ++f) {
      if (m_vectorFieldType[el][f] == 1) {
        m_vectorFields[el][f].addElement(PdVector.copyNew((PdVector)m_vectorFields[el][f].elementAt(m_oldElIndex)));
      }
    }

    if (m_bHasElementTextures[el]) {
      m_subElementTextures[el].setElementAt(getSubElTex(m_subElement), m_currentIndex[el]);
      m_subElementTextures[el].addElement(getSubElTex(wedge));
    }
  }

  /**
   * Marks the element set el to be refined along the intersection, without cutting it apart.
   */
  public void breakElements(int el, boolean cut) {
    // Fractionize is always cleared here; cutAlongIntersection is the method that sets it.
    m_bCutElements[el] = cut;
    m_bFractionize[el] = false;
  }

  /**
   * Marks the first element set to be refined along the intersection, without cutting it apart.
   */
  public void breakElements(boolean cut) {
    m_bCutElements[0] = cut;
    m_bFractionize[0] = false;
  }

  protected void addGeomToUpdateList(PgElementSet set) {
    // Looks for the set at index 1 of the stored pairs, so each set is cloned once at most and its
    // first state is the one kept.
    int numUpdates = m_cancelUpdateList.size();
    int toBeUpdated = -1;
    for (int n = 0; n < numUpdates; n++) {
      if (((PgElementSet[])m_cancelUpdateList.elementAt(n))[1] == set) {
        toBeUpdated = n;
        break;
      }
    }
    if (toBeUpdated == -1) {
      PgElementSet sets[] = new PgElementSet[2];
      sets[1] = set;
      // cancel copies this clone back into the set.
      sets[0] = (PgElementSet)set.clone();
      m_cancelUpdateList.addElement(sets);
    }
  }

  /**
   * Compares the two intersection segments along their common line, records the resulting
   * intersection edge and divides the sub elements. Returns whether to continue.
   */
  private boolean checkOrder(PdVector[][] cutPoint, boolean[][] pointIsVertex, int[] corner) {
    // The line direction comes from set 0's segment. If that segment has zero length set 1's is
    // used, and if both have zero length the pair is skipped.
    m_vector.sub(cutPoint[0][1], cutPoint[0][0]);
    if (!m_vector.normalize()) {
      m_vector.sub(cutPoint[1][1], cutPoint[1][0]);
      if (!m_vector.normalize()) {
        return nextEl();
      } else {
        if (PdVector.dot(PdVector.subNew(cutPoint[0][1], cutPoint[0][0]), m_vector) < 0) {
          m_vector.multScalar(-1.0);
        }
      }
    }
    // Coordinates along the intersection line, relative to cutPoint[0][0].
    m_coOffset = PdVector.dot(m_vector, cutPoint[0][0]);
    // Set 0's segment then spans [0, m_coDist] on the line, and set 1's ends sit at m_coDist0 and
    // m_coDist1. Example: direction (1,0,0), set 0 ends at x = 2 and 5 and set 1 ends at x = 1 and
    // 4 give m_coDist 3, m_coDist0 -1 and m_coDist1 2.
    m_coDist = PdVector.dot(m_vector, cutPoint[0][1]) - m_coOffset;
    m_coDist0 = PdVector.dot(m_vector, cutPoint[1][0]) - m_coOffset;
    m_coDist1 = PdVector.dot(m_vector, cutPoint[1][1]) - m_coOffset;
    m_coSubElements = new PiVector[2];

    int el = 0;
    do {
      m_coSubElements[el] = (PiVector)m_subElements[el].elementAt(m_currentIndex[el]);
    } while (++el < 2);

    // Snapping to exactly 0 or m_coDist lets the equality branches below catch shared end points.
    if (Math.abs(m_coDist0) < 1e-10) {
      m_coDist0 = 0.0;
    }
    if (Math.abs(m_coDist1) < 1e-10) {
      m_coDist1 = 0.0;
    }
    if (Math.abs(m_coDist0 - m_coDist) < 1e-10) {
      m_coDist0 = m_coDist;
    }
    if (Math.abs(m_coDist1 - m_coDist) < 1e-10) {
      m_coDist1 = m_coDist;
    }
    // The segments do not overlap.
    if (m_coDist0 >= m_coDist && m_coDist1 >= m_coDist || m_coDist0 <= 0.0 && m_coDist1 <= 0.0) {
      // Touching at one point also counts as no overlap, because both tests include equality.
      return nextEl();
    }

    // Classify how the segments overlap: m_nof[el] is 0 if the segment of el lies within the other one,
    // 1 if the overlap runs from m_indS[el] of its own segment to m_indF[el] of the other one,
    // and 2 if the other segment lies within it.
    m_nof = new int[2];
    m_indS = new int[2];
    m_indF = new int[2];
    // Example: m_coDist 2, m_coDist0 -1 and m_coDist1 1 take this first branch. Set 0's shared
    // part runs from its own end 0 to set 1's end 1, and set 1's from its own end 1 to set 0's end
    // 0.
    if (m_coDist0 < 0.0) {
      if (m_coDist1 < m_coDist) {
        m_nof[0] = 1;
        m_indS[0] = 0;
        m_indF[0] = 1;
        m_nof[1] = 1;
        m_indS[1] = 1;
        m_indF[1] = 0;
      } else if (m_coDist1 <= m_coDist) {
        // Set 1's segment covers all of set 0's, so set 0 uses its own end points.
        m_nof[0] = 0;
        m_nof[1] = 1;
        m_indS[1] = 1;
        m_indF[1] = 0;
      } else {
        // Set 1's segment reaches past both ends of set 0's, so set 0 lies inside and set 1
        // contains it.
        m_nof[0] = 0;
        m_nof[1] = 2;
      }
    } else if (m_coDist0 <= 0.0) {
      if (m_coDist1 < m_coDist) {
        m_nof[0] = 1;
        m_indS[0] = 0;
        m_indF[0] = 1;
        m_nof[1] = 0;
      } else if (m_coDist1 <= m_coDist) {
        m_nof[0] = 0;
        m_nof[1] = 0;
      } else {
        m_nof[0] = 0;
        m_nof[1] = 1;
        m_indS[1] = 0;
        m_indF[1] = 1;
      }
    } else if (m_coDist0 < m_coDist) {
      if (m_coDist1 < 0.0) {
        m_nof[0] = 1;
        m_indS[0] = 0;
        m_indF[0] = 0;
        m_nof[1] = 1;
        m_indS[1] = 0;
        m_indF[1] = 0;
      } else if (m_coDist1 <= 0.0) {
        m_nof[0] = 1;
        m_indS[0] = 0;
        m_indF[0] = 0;
        m_nof[1] = 0;
      } else if (m_coDist1 < m_coDist) {
        // Both ends of set 1 lie strictly inside set 0's segment, so set 1 lies inside and set 0
        // contains it.
        m_nof[1] = 0;
        m_nof[0] = 2;
      } else if (m_coDist1 <= m_coDist) {
        m_nof[0] = 1;
        m_indS[0] = 1;
        m_indF[0] = 0;
        m_nof[1] = 0;
      } else {
        m_nof[0] = 1;
        m_indS[0] = 1;
        m_indF[0] = 0;
        m_nof[1] = 1;
        m_indS[1] = 0;
        m_indF[1] = 1;
      }
    } else if (m_coDist0 <= m_coDist) {
      if (m_coDist1 < 0.0) {
        m_nof[0] = 0;
        m_nof[1] = 1;
        m_indS[1] = 0;
        m_indF[1] = 0;
      } else if (m_coDist1 <= 0.0) {
        m_nof[0] = 0;
        m_nof[1] = 0;
      } else {
        m_nof[0] = 1;
        m_indS[0] = 1;
        m_indF[0] = 1;
        m_nof[1] = 0;
      }
    } else if (m_coDist1 < 0.0) {
      m_nof[0] = 0;
      m_nof[1] = 2;
    } else if (m_coDist1 <= 0.0) {
      m_nof[0] = 0;
      m_nof[1] = 1;
      m_indS[1] = 1;
      m_indF[1] = 1;
    } else {
      m_nof[0] = 1;
      m_indS[0] = 1;
      m_indF[0] = 1;
      m_nof[1] = 1;
      m_indS[1] = 1;
      m_indF[1] = 1;
    }

    // ************
    // POLYGONSET CREATION:
    // ************
    if (!m_bCutElements[0] && !m_bCutElements[1]) {
      // Only when neither set is refined. The recorded edge is the overlap: set 0's own ends, the
      // mixed ends, or set 1's ends, chosen by m_nof[0].
      if (m_nof[0] == 0) {
        m_polygonSetEdges.addElement(new PiVector(addPolygonSetVertex(cutPoint[0][0]),
                                                  addPolygonSetVertex(cutPoint[0][1])));
      } else if (m_nof[0] == 1) {
        m_polygonSetEdges.addElement(new PiVector(addPolygonSetVertex(cutPoint[0][m_indS[0]]),
                                                  addPolygonSetVertex(cutPoint[1][m_indF[0]])));
      } else {
        m_polygonSetEdges.addElement(new PiVector(addPolygonSetVertex(cutPoint[1][0]),
                                                  addPolygonSetVertex(cutPoint[1][1])));
      }
    }

    // ************
    // DIVISION OF THE SUB ELEMENTS:
    // ************
    int set = 0;
    // Sets with m_nof 0 or 1 are handled in this loop; a set that contains the other (m_nof 2) is
    // handled after it, set 1 first.
    do {
      if (m_bCutElements[set]) {
        if (m_nof[set] == 0) {
          if (pointIsVertex[set][0] && pointIsVertex[set][1]) {
            // The intersection is an edge of the sub element.
            divideElement(set, corner[set]);
            // The recorded edge is the one opposite the corner, between the two corners in the
            // plane.
            m_polygonSetXEdges[set].addElement(new PiVector(m_coSubElements[set].m_data[(corner[set] + 1) % 3],
                                                            m_coSubElements[set].m_data[(corner[set] + 2) % 3]));
          } else if (pointIsVertex[set][0] && !pointIsVertex[set][1]) {
            // The intersection line starts on a vertex.
            int Point1 = addVertex(set, m_coSubElements[set].m_data[(corner[set] + 1) % 3], m_coSubElements[set].m_data[(corner[set] + 2) % 3], cutPoint[set][1]);
            // The vertex end is the corner, so the other end lies on the edge opposite it;
            // addVertex puts it there and divideIntoTwo splits from the corner.
            m_polygonSetXEdges[set].addElement(new PiVector(m_coSubElements[set].m_data[corner[set]], Point1));
            divideIntoTwo(set, Point1, corner[set]);
          } else if (!pointIsVertex[set][0] && pointIsVertex[set][1]) {
            int Point0 = addVertex(set, m_coSubElements[set].m_data[(corner[set] + 1) % 3], m_coSubElements[set].m_data[(corner[set] + 2) % 3], cutPoint[set][0]);
            m_polygonSetXEdges[set].addElement(new PiVector(m_coSubElements[set].m_data[corner[set]], Point0));
            divideIntoTwo(set, Point0, corner[set]);
          } else {
            // The intersection line crosses the two edges at the corner.
            int Point0 = addVertex(set, m_coSubElements[set].m_data[corner[set]], m_coSubElements[set].m_data[(corner[set] + 1) % 3], cutPoint[set][0]);
            // Both ends are new points on the two edges that meet at the corner, as computed in
            // intersect.
            int Point1 = addVertex(set, m_coSubElements[set].m_data[corner[set]], m_coSubElements[set].m_data[(corner[set] + 2) % 3], cutPoint[set][1]);
            m_polygonSetXEdges[set].addElement(new PiVector(Point0, Point1));
            divideIntoThree(set, Point0, Point1, corner[set]);
          }
        }
        // Partial overlap: the other segment's end point that lies inside this triangle is added
        // as an interior vertex by the two-argument addVertex.
        if (m_nof[set] == 1) {
          if (pointIsVertex[set][0] && pointIsVertex[set][1]) {
            // The intersection lies on an edge of the sub element.
            divideElement(set, corner[set]);

            // Both own ends are corners, so the shared part runs along the opposite edge, from
            // corner+1+m_indS to the other set's end point, which is added on that edge.
            int Point1 = addVertex(set, m_coSubElements[set].m_data[(corner[set] + 1) % 3],
                                   m_coSubElements[set].m_data[(corner[set] + 2) % 3], cutPoint[1 - set][m_indF[set]]);

            m_polygonSetXEdges[set].addElement(new PiVector(m_coSubElements[set].m_data[(corner[set] + 1 + m_indS[set]) % 3], Point1));
          } else if (pointIsVertex[set][m_indS[set]] && !pointIsVertex[set][1 - m_indS[set]]) {
            // The intersection line starts on a vertex and ends inside the sub element.
            int Point0 = addVertex(set, cutPoint[1 - set][m_indF[set]]);
            m_polygonSetXEdges[set].addElement(new PiVector(m_coSubElements[set].m_data[corner[set]], Point0));
            // After the split around the interior point every corner has an edge to it, so the
            // segment from the corner follows an edge of the new pieces.
            divideIntoThree(set, Point0);
          } else if (!pointIsVertex[set][m_indS[set]] && pointIsVertex[set][1 - m_indS[set]]) {
            // The shared part runs from the interior point to the edge point opposite the corner;
            // divideIntoFour splits around the interior point and then splits the piece that holds
            // that edge.
            int Point0 = addVertex(set, cutPoint[1 - set][m_indF[set]]);
            int Point1 = addVertex(set, m_coSubElements[set].m_data[(corner[set] + 1) % 3],
                                   m_coSubElements[set].m_data[(corner[set] + 2) % 3], cutPoint[set][m_indS[set]]);
            m_polygonSetXEdges[set].addElement(new PiVector(Point0, Point1));
            divideIntoFour(set, Point0, Point1, corner[set]);
          } else {
            // The intersection line starts on an edge and ends inside the sub element.
            int Point0 = addVertex(set, cutPoint[1 - set][m_indF[set]]);
            // The own end m_indS lies on the edge from the corner to corner+1+m_indS, and
            // divideIntoFour gets the third corner, whose opposite edge is that one. Example:
            // corner 0 with m_indS 1 gives edge (0, 2) and side 1.
            int Point1 = addVertex(set, m_coSubElements[set].m_data[corner[set]], m_coSubElements[set].m_data[(corner[set] + 1 + m_indS[set]) % 3], cutPoint[set][m_indS[set]]);
            m_polygonSetXEdges[set].addElement(new PiVector(Point0, Point1));
            divideIntoFour(set, Point0, Point1, (corner[set] + 2 - m_indS[set]) % 3);
          }
        }
      }
    } while (++set < 2);

    // Set 1 contains all of set 0's segment, so set 0's end points are the ones added to set 1's
    // triangle.
    if (m_bCutElements[1] && m_nof[1] == 2) {
      if (m_coDist0 < 0) {
        if (pointIsVertex[1][0] && pointIsVertex[1][1]) {
          // The line lies on an edge of the triangle.
          divideElement(1, corner[1]);
          // Both points lie on the edge opposite the corner. The second is added on the piece from
          // corner+2 to the first, which addVertex maps back to the original edge through
          // m_vertexLaysOnEdge.
          int Point0 = addVertex(1, m_coSubElements[1].m_data[(corner[1] + 1) % 3], m_coSubElements[1].m_data[(corner[1] + 2) % 3], cutPoint[0][0]);
          int Point1 = addVertex(1, m_coSubElements[1].m_data[(corner[1] + 2) % 3], Point0, cutPoint[0][1]);
          m_polygonSetXEdges[1].addElement(new PiVector(Point0, Point1));
        } else if (pointIsVertex[1][0] && !pointIsVertex[1][1]) {
          // From the corner vertex, set 0's end 1 is the far point and is added inside; the near
          // point is added on the edge from the corner to it that the split around the far point
          // creates.
          int Point0 = addVertex(1, cutPoint[0][1]);
          int Point1 = addVertex(1, m_coSubElements[1].m_data[corner[1]], Point0, cutPoint[0][0]);
          m_polygonSetXEdges[1].addElement(new PiVector(Point0, Point1));
          divideIntoThree(1, Point0);
        } else if (!pointIsVertex[1][0] && pointIsVertex[1][1]) {
          int Point0 = addVertex(1, cutPoint[0][0]);
          int Point1 = addVertex(1, m_coSubElements[1].m_data[corner[1]], Point0, cutPoint[0][1]);
          m_polygonSetXEdges[1].addElement(new PiVector(Point0, Point1));
          divideIntoThree(1, Point0);
        } else if (!m_nextElNotCalled) {
          // Insert one end point now; the same pair is checked again afterwards.
          if (-m_coDist0 < m_coDist1 - 1.0) {
            divideIntoThree(1, addVertex(1, cutPoint[0][1]));
          } else {
            divideIntoThree(1, addVertex(1, cutPoint[0][0]));
          }
          // The pair is kept: returning true without nextEl checks the same indices again against
          // the current sub element, which now ends at the new point, and the flag stops a second
          // such insert for this pair.
          m_nextElNotCalled = true;
          return true;
        }
      } else if (pointIsVertex[1][0] && pointIsVertex[1][1]) {
        // The line lies on an edge of the triangle.
        divideElement(1, corner[1]);
        int Point0 = addVertex(1, m_coSubElements[1].m_data[(corner[1] + 1) % 3], m_coSubElements[1].m_data[(corner[1] + 2) % 3], cutPoint[0][0]);
        int Point1 = addVertex(1, m_coSubElements[1].m_data[(corner[1] + 1) % 3], Point0, cutPoint[0][1]);
        m_polygonSetXEdges[1].addElement(new PiVector(Point0, Point1));
      } else if (pointIsVertex[1][0] && !pointIsVertex[1][1]) {
        int Point0 = addVertex(1, cutPoint[0][0]);
        int Point1 = addVertex(1, m_coSubElements[1].m_data[corner[1]], Point0, cutPoint[0][1]);
        m_polygonSetXEdges[1].addElement(new PiVector(Point0, Point1));
        divideIntoThree(1, Point0);
      } else if (!pointIsVertex[1][0] && pointIsVertex[1][1]) {
        int Point0 = addVertex(1, cutPoint[0][1]);
        int Point1 = addVertex(1, m_coSubElements[1].m_data[corner[1]], Point0, cutPoint[0][0]);
        m_polygonSetXEdges[1].addElement(new PiVector(Point0, Point1));
        divideIntoThree(1, Point0);
      } else if (!m_nextElNotCalled) {
        // Insert one end point now; the same pair is checked again afterwards.
        if (-m_coDist1 < m_coDist0 - 1.0) {
          divideIntoThree(1, addVertex(1, cutPoint[0][0]));
        } else {
          divideIntoThree(1, addVertex(1, cutPoint[0][1]));
        }
        m_nextElNotCalled = true;
        return true;
      }
    }
    if (m_bCutElements[0] && m_nof[0] == 2) {
      if (pointIsVertex[0][0] && pointIsVertex[0][1]) {
        // The line lies on an edge of the triangle.
        divideElement(0, corner[0]);

        // If m_coDist0 < m_coDist1, set 1's segment runs the same way as set 0's, so its end 0 is
        // nearer corner+1 and the second point lies between the first and corner+2 and is added on
        // that piece of the edge.
        if (m_coDist0 < m_coDist1) {
          int Point0 = addVertex(0, m_coSubElements[0].m_data[(corner[0] + 1) % 3], m_coSubElements[0].m_data[(corner[0] + 2) % 3], cutPoint[1][0]);
          int Point1 = addVertex(0, m_coSubElements[0].m_data[(corner[0] + 2) % 3], Point0, cutPoint[1][1]);
          m_polygonSetXEdges[0].addElement(new PiVector(Point0, Point1));
        } else {
          int Point0 = addVertex(0, m_coSubElements[0].m_data[(corner[0] + 1) % 3], m_coSubElements[0].m_data[(corner[0] + 2) % 3], cutPoint[1][0]);
          int Point1 = addVertex(0, m_coSubElements[0].m_data[(corner[0] + 1) % 3], Point0, cutPoint[1][1]);
          m_polygonSetXEdges[0].addElement(new PiVector(Point0, Point1));
        }
      } else if (pointIsVertex[0][0] && !pointIsVertex[0][1]) {
        if (m_coDist0 < m_coDist1) {
          int Point0 = addVertex(0, cutPoint[1][1]);
          int Point1 = addVertex(0, m_coSubElements[0].m_data[corner[0]], Point0, cutPoint[1][0]);
          m_polygonSetXEdges[0].addElement(new PiVector(Point0, Point1));
          divideIntoThree(0, Point0);
        } else {
          int Point0 = addVertex(0, cutPoint[1][0]);
          int Point1 = addVertex(0, m_coSubElements[0].m_data[corner[0]], Point0, cutPoint[1][1]);
          m_polygonSetXEdges[0].addElement(new PiVector(Point0, Point1));
          divideIntoThree(0, Point0);
        }
      } else if (!pointIsVertex[0][0] && pointIsVertex[0][1]) {
        if (m_coDist0 < m_coDist1) {
          int Point0 = addVertex(0, cutPoint[1][0]);
          int Point1 = addVertex(0, m_coSubElements[0].m_data[corner[0]], Point0, cutPoint[1][1]);
          m_polygonSetXEdges[0].addElement(new PiVector(Point0, Point1));
          divideIntoThree(0, Point0);
        } else {
          int Point0 = addVertex(0, cutPoint[1][1]);
          int Point1 = addVertex(0, m_coSubElements[0].m_data[corner[0]], Point0, cutPoint[1][0]);
          m_polygonSetXEdges[0].addElement(new PiVector(Point0, Point1));
          divideIntoThree(0, Point0);
        }
      } else if (!m_nextElNotCalled) {
        // Insert the end point farther from the middle now; the same pair is checked again afterwards.
        if (Math.abs(m_coDist0 - (m_coDist * 0.5)) > Math.abs(m_coDist1 - (m_coDist * 0.5))) {
          divideIntoThree(0, addVertex(0, cutPoint[1][0]));
        } else {
          divideIntoThree(0, addVertex(0, cutPoint[1][1]));
        }
        m_nextElNotCalled = true;
        return true;
      }
    }

    // Usual path: advance to the next pair.
    return nextEl();
  }

  /**
   * Adds a vertex on the edge from v0 to v1, or returns the index of an existing
   * vertex at that position on the original edge.
   */
  protected int addVertex(int el, int v0, int v1, PdVector refPoint) {
    m_edge0 = (PiVector)m_vertexLaysOnEdge[el].elementAt(v0);
    m_edge1 = (PiVector)m_vertexLaysOnEdge[el].elementAt(v1);

    // Determine the original edge the new vertex lies on.
    if (m_edge1.m_data[0] == v0 || m_edge1.m_data[1] == v0) {
      // If v1 was made on an original edge that ends at v0, the point lies on that edge; the same
      // holds with v0 and v1 swapped, or when both were made on one edge; otherwise (v0, v1) is
      // itself original. Example: v0 = 3 and v1 = 12 made on (3, 10) give edge (3, 10).
      m_v0 = m_edge1.m_data[0];
      m_v1 = m_edge1.m_data[1];
    } else if (m_edge0.m_data[0] == v1 || m_edge0.m_data[1] == v1) {
      m_v0 = m_edge0.m_data[0];
      m_v1 = m_edge0.m_data[1];
    } else if (m_edge0.m_data[0] == m_edge1.m_data[0] && m_edge0.m_data[1] == m_edge1.m_data[1]
        && m_edge0.m_data[0] != -1) {
      m_v0 = m_edge0.m_data[0];
      m_v1 = m_edge0.m_data[1];
    } else if (v0 < v1) {
      // The edge is stored with the smaller index first.
      m_v0 = v0;
      m_v1 = v1;
    } else {
      m_v0 = v1;
      m_v1 = v0;
    }

    // Search for a vertex that was already generated on this edge at the same position.
    m_edgeSubDivision = (Vector)m_edgeSubdivision[el].elementAt(m_v0);
    // Division points are listed under the edge's smaller end as (other end, new vertex) pairs, so
    // edges with the same smaller end share one list and are told apart by the first entry.
    m_numSubDivisions = 0;
    m_sdSize = m_edgeSubDivision.size();
    for (int k = 0; k < m_sdSize; k++) {
      if (((PiVector)m_edgeSubDivision.elementAt(k)).m_data[0] == m_v1) {
        m_numSubDivisions++;
      }
    }
    m_divisionPoints = new PiVector(m_numSubDivisions);
    if (m_numSubDivisions > 0) {
      int k = 0;
      for (int j = 0; j < m_sdSize; j++) {
        if (((PiVector)m_edgeSubDivision.elementAt(j)).m_data[0] == m_v1) {
          m_divisionPoints.m_data[k] = ((PiVector)m_edgeSubDivision.elementAt(j)).m_data[1];
          k++;
        }
      }
    }

    // A division point within 1e-10 of refPoint is reused, so both triangles at an edge get the
    // same vertex there; a later match wins.
    m_index = -1;
    for (int k = 0; k < m_numSubDivisions; k++) {
      if (PdVector.dist(refPoint, (PdVector)m_vertices[el].elementAt(m_divisionPoints.m_data[k])) < 1e-10) {
        m_index = m_divisionPoints.m_data[k];
      }
    }

    // Blending factors for interpolating colors and textures between v0 and v1.
    m_blend0 = 0.5;
    // Weights fall with distance: m_blend0 = d1 / (d0 + d1). Example: d0 = 1 and d1 = 3 give 0.75
    // for v0 and 0.25 for v1. Both stay 0.5 when no attribute needs them or both distances are 0.
    m_blend1 = 0.5;
    if (m_bHasVertexColors[el] || m_bHasVertexTextures[el] || m_bHasElementTextures[el]) {
      m_dist0 = PdVector.dist((PdVector)m_vertices[el].elementAt(v0), refPoint);
      m_dist1 = PdVector.dist((PdVector)m_vertices[el].elementAt(v1), refPoint);
      if (m_dist0 + m_dist1 > 0) {
        m_blend0 = m_dist1 / (m_dist0 + m_dist1);
        m_blend1 = m_dist0 / (m_dist0 + m_dist1);
      }
    }

    if (m_index == -1) {
      // The point hasn't been generated yet, do it now.
      ((Vector)m_edgeSubdivision[el].elementAt(m_v0)).addElement(new PiVector(m_v1, m_numVertices[el]));
      // Every per-vertex list gets one entry here, so all of them stay aligned with m_vertices.
      m_edgeSubdivision[el].addElement(new Vector());
      m_vertexLaysOnEdge[el].addElement(new PiVector(m_v0, m_v1));

      if (m_bHasVertexColors[el]) {
        m_vertexColors[el].addElement(PdColor.blend(m_blend0, (Color)m_vertexColors[el].elementAt(v0),
                                                    m_blend1, (Color)m_vertexColors[el].elementAt(v1)));
      }
      if (m_bHasVertexTextures[el]) {
        m_vertexTextures[el].addElement(PdVector.blendNew(m_blend0, (PdVector)m_vertexTextures[el].elementAt(v0),
                                                          m_blend1, (PdVector)m_vertexTextures[el].elementAt(v1)));
      }
      if (m_bHasElementTextures[el]) {
        // The coordinates of v0 and v1 come from the ring buffer, oldest to newest so that newer
        // matches win, and are then replaced by the current sub element's own corners when v0 or
        // v1 is one of them.
        m_tex = (PdVector[])m_subElementTextures[el].elementAt(m_currentIndex[el]);

        m_subElement = (PiVector)m_subElements[el].elementAt(m_currentIndex[el]);

        // Texture coordinates of v0 and v1, from the ring buffer or the current sub element.
        int k = 0;
        do {
          if (v0 == m_tmpTexIndices.m_data[(k + m_nextTmpTexIndex) % 8]) {
            m_tex0 = m_tmpTexCoord[(k + m_nextTmpTexIndex) % 8];
          }
          if (v1 == m_tmpTexIndices.m_data[(k + m_nextTmpTexIndex) % 8]) {
            m_tex1 = m_tmpTexCoord[(k + m_nextTmpTexIndex) % 8];
          }
        } while (++k < 8);

        int j = 0;
        do {
          if (m_subElement.m_data[j] == v0) {
            m_tex0 = m_tex[j];
          }
          if (m_subElement.m_data[j] == v1) {
            m_tex1 = m_tex[j];
          }
        } while (++j < 3);

        // The blend is pushed with the new vertex index so getSubElTex can find it.
        PdVector blend = PdVector.blendNew(m_blend0, m_tex0, m_blend1, m_tex1);
        m_tmpTexCoord[m_nextTmpTexIndex] = blend;
        m_tmpTexIndices.m_data[m_nextTmpTexIndex] = m_numVertices[el];
        m_nextTmpTexIndex++;
        if (m_nextTmpTexIndex == 8) {
          m_nextTmpTexIndex = 0;
        }
      }
      for (int f = 0; f < m_numVectorFields[el]; ++f) {
        if (m_vectorFieldType[el][f] == 0) {
          m_vectorFields[el][f].addElement(PdVector.blendNew(m_blend0,
                                           (PdVector)m_vectorFields[el][f].elementAt(v0),
                                           m_blend1,
                                           (PdVector)m_vectorFields[el][f].elementAt(v1)));
        }
      }
      // addElement keeps the refPoint object itself as the vertex position.
      m_vertices[el].addElement(refPoint);
      m_numVertices[el]++;
      return m_numVertices[el] - 1;
    } else {
      // The point has been generated already.
      if (m_bHasElementTextures[el]) {
        // An existing vertex still gets a ring buffer entry, blended from this sub element's
        // corners, so the divide call that follows finds its coordinate.
        m_tex = (PdVector[])m_subElementTextures[el].elementAt(m_currentIndex[el]);

        m_subElement = (PiVector)m_subElements[el].elementAt(m_currentIndex[el]);
        int k = 0;
        do {
          if (m_subElement.m_data[k] == v0) {
            m_tex0 = m_tex[k];
          }
          if (m_subElement.m_data[k] == v1) {
            m_tex1 = m_tex[k];
          }
        } while (++k < 3);
        PdVector blend = PdVector.blendNew(m_blend0, m_tex0, m_blend1, m_tex1);
        m_tmpTexCoord[m_nextTmpTexIndex] = blend;
        m_tmpTexIndices.m_data[m_nextTmpTexIndex] = m_index;
        m_nextTmpTexIndex++;
        if (m_nextTmpTexIndex == 8) {
          m_nextTmpTexIndex = 0;
        }
      }
      return m_index;
    }
  }

  /**
   * Adds a vertex inside the current sub element.
   */
  private int addVertex(int el, PdVector refPoint) {
    // Interior vertices start with no subdivisions and no original edge, so later addVertex calls
    // treat edges through them as new edges.
    m_edgeSubdivision[el].addElement(new Vector());
    m_vertexLaysOnEdge[el].addElement(new PiVector(-1, -1));

    // Barycentric coordinates for interpolating colors, textures and vector fields.
    m_subElement = (PiVector)m_subElements[el].elementAt(m_currentIndex[el]);
    if (m_bHasVertexColors[el] || m_bHasVertexTextures[el] || m_bHasElementTextures[el]) {
      m_vertex0 = (PdVector)m_vertices[el].elementAt(m_subElement.m_data[0]);
      m_vertex1 = (PdVector)m_vertices[el].elementAt(m_subElement.m_data[1]);
      m_vertex2 = (PdVector)m_vertices[el].elementAt(m_subElement.m_data[2]);

      // m_n0 is the unit base direction from corner 0 to corner 1 and m_n1 the unit height
      // direction toward corner 2, so m_blend2 is the height fraction. Example: corners (0,0,0),
      // (2,0,0), (0,2,0) and refPoint (0.5,0.5,0) give m_blend2 = 0.5 / 2 = 0.25, m_blend1 = 0.5 /
      // 2 = 0.25 and m_blend0 = 0.5.
      m_n0.sub(m_vertex1, m_vertex0);
      m_nLen0 = m_n0.length();
      if (m_n0.normalize()) {
        // Foot point of vertex2 on the line through vertex0 and vertex1.
        m_dist2 = PdVector.dot(m_n0, m_vertex2) - PdVector.dot(m_n0, m_vertex0);
        m_vector = PdVector.copyNew(m_n0);
        m_vector.multScalar(m_dist2);
        m_vector.add(m_vertex0);

        m_n1.sub(m_vertex2, m_vector);
        m_nLen1 = m_n1.length();
        if (m_n1.normalize()) {
          m_blend2 = (PdVector.dot(m_n1, refPoint) - PdVector.dot(m_n1, m_vertex0)) / m_nLen1;
          // m_blend1 subtracts the base coordinate of the point at the same height on the side
          // from corner 0 to corner 2, then divides by the base length.
          m_blend1 = (PdVector.dot(m_n0, refPoint) - PdVector.dot(m_n0, m_vertex0) * (1.0 - m_blend2) - PdVector.dot(m_n0, m_vertex2) * m_blend2) / m_nLen0;
          m_blend0 = 1.0 - m_blend1 - m_blend2;
        } else {
          // The triangle has zero area.
          m_dist0 = PdVector.dist(m_vertex0, refPoint);
          m_dist1 = PdVector.dist(m_vertex1, refPoint);
          m_blend0 = 0.5;
          m_blend1 = 0.5;
          m_blend2 = 0.0;
          if (m_dist0 + m_dist1 > 0) {
            m_blend0 = m_dist0 / (m_dist0 + m_dist1);
            m_blend1 = m_dist1 / (m_dist0 + m_dist1);
          }
        }
      } else {
        // The triangle has zero area.
        m_dist0 = PdVector.dist(m_vertex0, refPoint);
        m_dist1 = PdVector.dist(m_vertex2, refPoint);
        m_blend0 = 0.5;
        m_blend2 = 0.5;
        m_blend1 = 0.0;
        if (m_dist0 + m_dist1 > 0) {
          m_blend0 = m_dist0 / (m_dist0 + m_dist1);
          m_blend2 = m_dist1 / (m_dist0 + m_dist1);
        }
      }

      // Three-way blends take two steps: corners 0 and 1 first, then corner 2 added with weight 1
      // on the partial result.
      if (m_bHasVertexColors[el]) {
        Color vertexColor = PdColor.blend(m_blend0, (Color)m_vertexColors[el].elementAt(m_subElement.m_data[0]),
                                          m_blend1, (Color)m_vertexColors[el].elementAt(m_subElement.m_data[1]));
        m_vertexColors[el].addElement(PdColor.blend(1.0, vertexColor,
                                                    m_blend2, (Color)m_vertexColors[el].elementAt(m_subElement.m_data[2])));
      }
      if (m_bHasVertexTextures[el]) {
        PdVector vertexTex = PdVector.blendNew(m_blend0, (PdVector)m_vertexTextures[el].elementAt(m_subElement.m_data[0]),
                                               m_blend1, (PdVector)m_vertexTextures[el].elementAt(m_subElement.m_data[1]));
        vertexTex.blend(1.0, vertexTex,
                        m_blend2, (PdVector)m_vertexTextures[el].elementAt(m_subElement.m_data[2]));

        m_vertexTextures[el].addElement(vertexTex);
      }
      for (int f = 0; f < m_numVectorFields[el]; ++f) {
        if (m_vectorFieldType[el][f] == 0) {
          PdVector v = PdVector.blendNew(
                         m_blend0, (PdVector)m_vectorFields[el][f].elementAt(m_subElement.m_data[0]),
                         m_blend1, (PdVector)m_vectorFields[el][f].elementAt(m_subElement.m_data[1]));
          v.blend(1.0, v,
                  m_blend2, (PdVector)m_vectorFields[el][f].elementAt(m_subElement.m_data[2]));
          m_vectorFields[el][f].addElement(v);
        }
      }
      // The element texture of the new vertex is the same barycentric blend of the current sub
      // element's three coordinates, pushed to the ring buffer for the divide call.
      if (m_bHasElementTextures[el]) {
        m_tex = (PdVector[])m_subElementTextures[el].elementAt(m_currentIndex[el]);

        PdVector blend = PdVector.blendNew(m_blend0, m_tex[0], m_blend1, m_tex[1]);
        blend.blend(1.0, blend, m_blend2, m_tex[2]);
        m_tmpTexCoord[m_nextTmpTexIndex] = blend;
        m_tmpTexIndices.m_data[m_nextTmpTexIndex] = m_numVertices[el];
        ++m_nextTmpTexIndex;
        if (m_nextTmpTexIndex == 8) {
          m_nextTmpTexIndex = 0;
        }
      }
    }
    // Unlike the edge version, no search for an existing vertex is made; each call adds a new one.
    m_vertices[el].addElement(refPoint);
    ++m_numVertices[el];
    return m_numVertices[el] - 1;
  }

  /**
   * Makes the refined element set el conforming, i.e. inserts the vertices that lie on
   * edges into all adjacent sub elements, rebuilds elements, colors, textures, vector fields
   * and boundaries, and optionally cuts the element set along the intersection.
   */
  protected void conformize(int el) {
    // The refined vertex list is written into the element set first, so the distances below and
    // the rebuilt elements use the new positions.
    int numVertices = m_numVertices[el];
    m_elSet[el].setNumVertices(numVertices);
    for (int v = 0; v < numVertices; v++) {
      m_elSet[el].setVertex(v, (PdVector)m_vertices[el].elementAt(v));
    }
    PdVector[] vertices = m_elSet[el].getVertices();
    // For every vertex and every subdivided edge starting there: the far end of the edge,
    // the dividing vertices by decreasing distance, and the vertex itself.
    PiVector[][] edgeChains = new PiVector[numVertices][];
    int start = -1;
    int end = -1;
    // For each vertex with subdivided edges, the division entries are grouped into one chain per
    // far end.
    for (int v = 0; v < numVertices; v++) {
      Vector subdivision = (Vector)m_edgeSubdivision[el].elementAt(v);
      int size = subdivision.size();
      if (size != 0) {
        PiVector[] divisions = new PiVector[size];
        for (int k = 0; k < size; k++) {
          divisions[k] = (PiVector)subdivision.elementAt(k);
        }
        // Counts distinct far ends to size the chain array.
        int numEdges = 0;
        for (int k = 0; k < size; k++) {
          boolean isNew = true;
          for (int j = 0; j < k; j++) {
            if (divisions[k].m_data[0] == divisions[j].m_data[0]) {
              isNew = false;
            }
          }
          if (isNew) {
            numEdges++;
          }
        }
        PiVector[] chains = new PiVector[numEdges];
        int numChains = 0;
        // A chain starts as (far end, first division point) and collects the further points of the
        // same edge.
        for (int k = 0; k < size; k++) {
          m_index = -1;
          for (int j = 0; j < numChains; j++) {
            if (chains[j].m_data[0] == divisions[k].m_data[0]) {
              m_index = j;
            }
          }
          if (m_index == -1) {
            chains[numChains] = new PiVector(divisions[k].m_data[0], divisions[k].m_data[1]);
            numChains++;
          } else {
            int chainSize = chains[m_index].getSize();
            chains[m_index].setSize(chainSize + 1);
            chains[m_index].m_data[chainSize] = divisions[k].m_data[1];
          }
        }
        // Each chain is sorted by falling distance from v, which puts the far end first, and v is
        // appended. Example: edge 3 to 10 with point 12 near 10 and point 15 near 3 gives [10, 12,
        // 15, 3], the edge's vertices in order.
        for (int k = 0; k < numChains; k++) {
          int chainSize = chains[k].getSize();
          PiVector sorted = new PiVector(chainSize + 1);
          PdVector distances = new PdVector(chainSize);
          for (int j = 0; j < chainSize; j++) {
            distances.m_data[j] = PdVector.dist(vertices[v], vertices[chains[k].m_data[j]]);
          }
          // Sort by decreasing distance to v.
          for (int j = 0; j < chainSize; j++) {
            m_index = 0;
            for (int l = 1; l < chainSize; l++) {
              if (distances.m_data[m_index] < distances.m_data[l]) {
                m_index = l;
              }
            }
            // Zeroing the chosen distance marks the entry as used, so the next pass picks the
            // largest remaining one.
            distances.m_data[m_index] = 0.0;
            sorted.m_data[j] = chains[k].m_data[m_index];
          }
          sorted.m_data[chainSize] = v;
          chains[k] = sorted;
        }
        edgeChains[v] = chains;
      } else {
        edgeChains[v] = new PiVector[0];
      }
    }

    // Divide every sub element having a vertex inside one of its edges.
    int subIndex = 0;
    PiVector[] edges = new PiVector[3];
    // The size is read on every pass, so sub elements appended by divideIntoTwo are checked too.
    // The index advances only when no edge was split, so a sub element is checked again until no
    // chain vertex lies inside its edges.
    while (m_subElements[el].size() > subIndex) {
      PiVector subElement = (PiVector)m_subElements[el].elementAt(subIndex);
      edges[0] = (PiVector)m_vertexLaysOnEdge[el].elementAt(subElement.m_data[0]);
      edges[1] = (PiVector)m_vertexLaysOnEdge[el].elementAt(subElement.m_data[1]);
      edges[2] = (PiVector)m_vertexLaysOnEdge[el].elementAt(subElement.m_data[2]);
      boolean divided = false;
      int k = 0;
      do {
        if (!divided) {
          // Original edge containing the edge from vertex k to vertex k+1.
          if (edges[k].m_data[0] == edges[(k + 1) % 3].m_data[0]
              && edges[k].m_data[1] == edges[(k + 1) % 3].m_data[1]
              && edges[k].m_data[0] != -1) {
            // Finds the original edge containing the edge from corner k to corner k+1, with the
            // same rules addVertex uses.
            m_v0 = edges[k].m_data[0];
            m_v1 = edges[k].m_data[1];
          } else if (edges[k].m_data[0] != subElement.m_data[(k + 1) % 3]
                     && edges[k].m_data[1] != subElement.m_data[(k + 1) % 3]) {
            if (subElement.m_data[k] != edges[(k + 1) % 3].m_data[0]
                && subElement.m_data[k] != edges[(k + 1) % 3].m_data[1]) {
              if (subElement.m_data[k] < subElement.m_data[(k + 1) % 3]) {
                m_v0 = subElement.m_data[k];
                m_v1 = subElement.m_data[(k + 1) % 3];
              } else {
                m_v0 = subElement.m_data[(k + 1) % 3];
                m_v1 = subElement.m_data[k];
              }
            } else {
              m_v0 = edges[(k + 1) % 3].m_data[0];
              m_v1 = edges[(k + 1) % 3].m_data[1];
            }
          } else {
            m_v0 = edges[k].m_data[0];
            m_v1 = edges[k].m_data[1];
          }
          if (edgeChains[m_v0].length > 0) {
            int length = edgeChains[m_v0].length;
            m_index = -1;
            for (int j = 0; j < length; j++) {
              if (edgeChains[m_v0][j].m_data[0] == m_v1) {
                m_index = j;
                break;
              }
            }
            // start and end are the positions of the two corners in the chain; positions that are
            // not next to each other mean a chain vertex lies between them.
            if (m_index > -1) {
              int size = edgeChains[m_v0][m_index].getSize();
              for (int j = 0; j < size; j++) {
                if (edgeChains[m_v0][m_index].m_data[j] == subElement.m_data[k]) {
                  start = j;
                }
                if (edgeChains[m_v0][m_index].m_data[j] == subElement.m_data[(k + 1) % 3]) {
                  end = j;
                }
              }
              // The edge of the sub element contains further vertices.
              if (start + 1 != end && start != end + 1) {
                // The split goes from the opposite corner k+2 to the chain vertex just after the
                // smaller position, so each pass inserts one vertex. Example: chain [10, 12, 15,
                // 3] with corners 10 and 15 gives positions 0 and 2 and inserts 12.
                m_currentIndex[el] = subIndex;
                if (start < end) {
                  int mid = edgeChains[m_v0][m_index].m_data[start + 1];
                  if (m_bHasElementTextures[el]) {
                    // addVertex finds the existing vertex here and only pushes its texture
                    // coordinate into the ring buffer for divideIntoTwo.
                    addVertex(el, m_v0, m_v1, (PdVector)m_vertices[el].elementAt(mid));
                  }
                  divideIntoTwo(el, mid, (k + 2) % 3);
                } else {
                  int mid = edgeChains[m_v0][m_index].m_data[end + 1];
                  if (m_bHasElementTextures[el]) {
                    addVertex(el, m_v0, m_v1, (PdVector)m_vertices[el].elementAt(mid));
                  }
                  divideIntoTwo(el, mid, (k + 2) % 3);
                }
                divided = true;
              }
            }
          }
        }
      } while (++k < 3);
      if (!divided) {
        subIndex++;
      }
    }

    // Split the intersection edges at vertices lying inside them.
    if (m_bCutElements[el]) {
      // Intersection edges are walked the same way, and the index advances only when an edge was
      // not changed.
      int edgeIndex = 0;
      while (m_polygonSetXEdges[el].size() > edgeIndex) {
        boolean divided = false;
        PiVector xEdge = (PiVector)m_polygonSetXEdges[el].elementAt(edgeIndex);
        edges[0] = (PiVector)m_vertexLaysOnEdge[el].elementAt(xEdge.m_data[0]);
        edges[1] = (PiVector)m_vertexLaysOnEdge[el].elementAt(xEdge.m_data[1]);
        if (edges[0].m_data[0] == edges[1].m_data[0] && edges[0].m_data[1] == edges[1].m_data[1]
            && edges[0].m_data[0] != -1) {
          m_v0 = edges[0].m_data[0];
          m_v1 = edges[0].m_data[1];
        } else if (edges[0].m_data[0] != xEdge.m_data[1] && edges[0].m_data[1] != xEdge.m_data[1]) {
          if (xEdge.m_data[0] != edges[1].m_data[0] && xEdge.m_data[0] != edges[1].m_data[1]) {
            if (xEdge.m_data[0] < xEdge.m_data[1]) {
              m_v0 = xEdge.m_data[0];
              m_v1 = xEdge.m_data[1];
            } else {
              m_v0 = xEdge.m_data[1];
              m_v1 = xEdge.m_data[0];
            }
          } else {
            m_v0 = edges[1].m_data[0];
            m_v1 = edges[1].m_data[1];
          }
        } else {
          m_v0 = edges[0].m_data[0];
          m_v1 = edges[0].m_data[1];
        }
        if (edgeChains[m_v0].length > 0) {
          PiVector[] chains = edgeChains[m_v0];
          int length = chains.length;
          int chainIndex = -1;
          for (int j = 0; j < length; j++) {
            if (chains[j].m_data[0] == m_v1) {
              chainIndex = j;
            }
          }
          if (chainIndex > -1) {
            PiVector chain = chains[chainIndex];
            int size = chain.getSize();
            for (int j = 0; j < size; j++) {
              if (chain.m_data[j] == xEdge.m_data[0]) {
                start = j;
              }
              if (chain.m_data[j] == xEdge.m_data[1]) {
                end = j;
              }
            }
            if (start + 1 != end && start != end + 1) {
              if (start < end) {
                if (xEdge.m_data[0] == m_v0) {
                  xEdge.m_data[1] = chain.m_data[start + 1];
                } else {
                  xEdge.m_data[0] = chain.m_data[start + 1];
                }
                m_polygonSetXEdges[el].addElement(new PiVector(chain.m_data[start + 1], m_v1));
              } else {
                if (xEdge.m_data[0] == m_v0) {
                  xEdge.m_data[1] = chain.m_data[start - 1];
                } else {
                  xEdge.m_data[0] = chain.m_data[start - 1];
                }
                m_polygonSetXEdges[el].addElement(new PiVector(chain.m_data[start - 1], m_v1));
              }
              divided = true;
            }
          }
        }
        if (!divided) {
          edgeIndex++;
        }
      }
    }

    // Compose the elements from their sub elements.
    int numElements = m_subIndices[el].size();
    // Each group becomes one element: the first member's three vertices, then the third vertex of
    // each further member. Example: (0,1,2), (0,2,3) and (0,3,4) give (0,1,2,3,4).
    PiVector[] elements = new PiVector[numElements];
    for (int e = 0; e < numElements; e++) {
      PiVector group = (PiVector)m_subIndices[el].elementAt(e);
      int groupSize = group.getSize();
      PiVector element = new PiVector(groupSize + 2);
      PiVector first = (PiVector)m_subElements[el].elementAt(group.m_data[0]);
      element.m_data[0] = first.m_data[0];
      element.m_data[1] = first.m_data[1];
      element.m_data[2] = first.m_data[2];
      for (int k = 1; k < groupSize; k++) {
        PiVector subElement = (PiVector)m_subElements[el].elementAt(group.m_data[k]);
        if (subElement.m_data[0] != element.m_data[0] || subElement.m_data[1] != element.m_data[k + 1]) {
          PsDebug.warning("Failure in composing elements from subElements at element Nr: " + e);
        }
        element.m_data[k + 2] = subElement.m_data[2];
      }
      elements[e] = element;
    }
    // The element set is rebuilt only when the group count changed; otherwise its elements,
    // element colors, element textures and boundaries are left as they were.
    if (m_elSet[el].getNumElements() != numElements) {
      if (m_elSet[el].getDimOfElements() != 3) {
        m_elSet[el].setDimOfElements(-1);
      }
      m_elSet[el].setNumElements(numElements);
      m_elSet[el].setElements(elements);
      m_elSet[el].assureDimOfElements();
      // Neighbours and normals are recomputed for the new elements.
      m_elSet[el].makeNeighbour();
      m_elSet[el].makeElementNormals();
      m_elSet[el].makeVertexNormals();
      if (m_bHasElementColors[el]) {
        Color[] colors = new Color[numElements];
        for (int e = 0; e < numElements; e++) {
          colors[e] = (Color)m_elementColors[el].elementAt(e);
        }
        m_elSet[el].setElementColors(colors);
      }
      if (m_bHasElementBackColors[el]) {
        Color[] colors = new Color[numElements];
        for (int e = 0; e < numElements; e++) {
          colors[e] = (Color)m_elementBackColors[el].elementAt(e);
        }
        m_elSet[el].setElementBackColors(colors);
      }
      for (int f = 0; f < m_numVectorFields[el]; f++) {
        if (m_vectorFieldType[el][f] == 1) {
          PdVector[] vectors = new PdVector[numElements];
          for (int e = 0; e < numElements; e++) {
            vectors[e] = (PdVector)m_vectorFields[el][f].elementAt(e);
          }
          m_elSet[el].getVectorField(f).setNumVectors(numElements);
          m_elSet[el].getVectorField(f).setVectors(vectors);
        }
      }
      if (m_bHasElementTextures[el]) {
        PdVector[][] elTex = new PdVector[numElements][];
        for (int e = 0; e < numElements; e++) {
          PiVector group = (PiVector)m_subIndices[el].elementAt(e);
          int groupSize = group.getSize();
          PdVector[] tex = new PdVector[groupSize + 2];
          PdVector[] firstTex = (PdVector[])m_subElementTextures[el].elementAt(group.m_data[0]);
          tex[0] = firstTex[0];
          tex[1] = firstTex[1];
          tex[2] = firstTex[2];
          for (int k = 1; k < groupSize; k++) {
            tex[k + 2] = ((PdVector[])m_subElementTextures[el].elementAt(group.m_data[k]))[2];
          }
          elTex[e] = tex;
        }
        m_elSet[el].setElementTextures(elTex);
      }
      if (m_elSet[el].hasBoundary()) {
        // Insert the vertices that subdivide boundary edges into the boundary polygons.
        PgBndPolygon[] boundaries = m_elSet[el].getBoundaries();
        int numBoundaries = boundaries.length;
        for (int b = 0; b < numBoundaries; b++) {
          PiVector vertexInd = boundaries[b].getVertexInd();
          int numBndVertices = boundaries[b].getNumVertices();
          int newSize = numBndVertices;
          // A subdivided boundary edge adds chain length minus 2 vertices, its inner points; the
          // chain is looked up under the smaller end index.
          for (int k = 0; k < numBndVertices - 1; k++) {
            if (vertexInd.m_data[k] < vertexInd.m_data[k + 1]) {
              int numChains = edgeChains[vertexInd.m_data[k]].length;
              if (numChains != 0) {
                for (int j = 0; j < numChains; j++) {
                  if (edgeChains[vertexInd.m_data[k]][j].m_data[0] == vertexInd.m_data[k + 1]) {
                    newSize += edgeChains[vertexInd.m_data[k]][j].getSize() - 2;
                  }
                }
              }
            } else {
              int numChains = edgeChains[vertexInd.m_data[k + 1]].length;
              if (numChains != 0) {
                for (int j = 0; j < numChains; j++) {
                  if (edgeChains[vertexInd.m_data[k + 1]][j].m_data[0] == vertexInd.m_data[k]) {
                    newSize += edgeChains[vertexInd.m_data[k + 1]][j].getSize() - 2;
                  }
                }
              }
            }
          }
          PiVector bndInd = new PiVector(newSize);
          bndInd.m_data[0] = vertexInd.m_data[0];
          int pos = 1;
          for (int k = 0; k < numBndVertices - 1; k++) {
            // From the smaller end, the chain is read backwards without its last entry, which is
            // this vertex. Example: boundary step 3 to 10 with chain [10, 12, 15, 3] appends 15,
            // 12, 10.
            if (vertexInd.m_data[k] < vertexInd.m_data[k + 1]) {
              int numChains = edgeChains[vertexInd.m_data[k]].length;
              boolean found = false;
              if (numChains != 0) {
                for (int j = 0; j < numChains; j++) {
                  if (edgeChains[vertexInd.m_data[k]][j].m_data[0] == vertexInd.m_data[k + 1]) {
                    found = true;
                    int chainSize = edgeChains[vertexInd.m_data[k]][j].getSize();
                    for (int l = 1; l < chainSize; l++) {
                      bndInd.m_data[pos] = edgeChains[vertexInd.m_data[k]][j].m_data[chainSize - l - 1];
                      pos++;
                    }
                  }
                }
              }
              if (!found) {
                bndInd.m_data[pos] = vertexInd.m_data[k + 1];
                pos++;
              }
            } else {
              // From the larger end, the chain stored under the next vertex is read forward from
              // its second entry and ends at that next vertex.
              int numChains = edgeChains[vertexInd.m_data[k + 1]].length;
              boolean found = false;
              if (numChains != 0) {
                for (int j = 0; j < numChains; j++) {
                  if (edgeChains[vertexInd.m_data[k + 1]][j].m_data[0] == vertexInd.m_data[k]) {
                    found = true;
                    int chainSize = edgeChains[vertexInd.m_data[k + 1]][j].getSize();
                    for (int l = 0; l < chainSize - 1; l++) {
                      bndInd.m_data[pos] = edgeChains[vertexInd.m_data[k + 1]][j].m_data[l + 1];
                      pos++;
                    }
                  }
                }
              }
              if (!found) {
                bndInd.m_data[pos] = vertexInd.m_data[k + 1];
                pos++;
              }
            }
          }
          // The new index list replaces the old one in place, and the boundary's element indices
          // are rebuilt from it.
          boundaries[b].setNumVertices(bndInd.getSize());
          vertexInd.copy(bndInd);
          boundaries[b].makeElementInd();
        }
      }
    }
    // Vertex attributes are written back on every call, because vertices may have been added even
    // when the element count stayed the same.
    int numElVertices = m_elSet[el].getNumVertices();
    if (m_bHasVertexColors[el]) {
      Color[] colors = new Color[numElVertices];
      for (int v = 0; v < numElVertices; v++) {
        colors[v] = (Color)m_vertexColors[el].elementAt(v);
      }
      m_elSet[el].setVertexColors(colors);
    }
    for (int f = 0; f < m_numVectorFields[el]; f++) {
      if (m_vectorFieldType[el][f] == 0) {
        PdVector[] vectors = new PdVector[numElVertices];
        for (int v = 0; v < numElVertices; v++) {
          vectors[v] = (PdVector)m_vectorFields[el][f].elementAt(v);
        }
        m_elSet[el].getVectorField(f).setNumVectors(numElVertices);
        m_elSet[el].getVectorField(f).setVectors(vectors);
      }
    }
    if (m_bHasVertexTextures[el]) {
      PdVector[] tex = new PdVector[numElVertices];
      for (int v = 0; v < numElVertices; v++) {
        tex[v] = (PdVector)m_vertexTextures[el].elementAt(v);
      }
      m_elSet[el].setVertexTextures(tex);
    }
    if (m_bCutElements[el]) {
      // markBoundary runs before the tag loop below.
      m_elSet[el].markBoundary();
      // The intersection edges form a polygon set on this set's own vertex array, so their indices
      // need no mapping.
      PgPolygonSet xEdgeSet = new PgPolygonSet(m_elSet[el].getDimOfVertices());
      xEdgeSet.setNumVertices(numElVertices);
      xEdgeSet.setVertices(m_elSet[el].getVertices());
      int numXEdges = m_polygonSetXEdges[el].size();
      xEdgeSet.setNumPolygons(numXEdges);
      for (int n = 0; n < numXEdges; n++) {
        xEdgeSet.setPolygon(n, (PiVector)m_polygonSetXEdges[el].elementAt(n));
      }
      // Boundary vertices of the element set are tagged to stop joining of polygons there.
      int numSetVertices = m_elSet[el].getNumVertices();
      for (int v = 0; v < numSetVertices; v++) {
        if (m_elSet[el].hasTagVertex(v, 14)) {
          xEdgeSet.setTagVertex(v, 1);
        } else {
          xEdgeSet.clearTagVertex(v, 1);
        }
      }
      // The joined polygons replace this set's edge list, and the temporary tag 1 is cleared right
      // after.
      PwCleanMesh.joinPolygons(xEdgeSet);
      for (int v = 0; v < numSetVertices; v++) {
        xEdgeSet.clearTagVertex(v, 1);
      }
      Vector joined = new Vector();
      int numPolygons = xEdgeSet.getNumPolygons();
      for (int n = 0; n < numPolygons; n++) {
        joined.addElement(xEdgeSet.getPolygon(n));
      }
      m_polygonSetXEdges[el] = joined;
      if (m_bFractionize[el]) {
        // Only with fractionize is the element set cut along the joined polygons.
        PwCleanMesh.cutAlongPolygonSet(m_elSet[el], xEdgeSet);
      }
    }
  }

  public void init() {
    super.init();
    // Reallocates only when a geometry array is set and its length differs from the last one, so
    // later calls with the same count keep the existing lists.
    if (m_elSet != null && m_elSet.length != m_numElSets) {
      m_numElSets = m_elSet.length;
      m_subElements = new Vector[m_numElSets];
      m_currentIndex = new int[m_numElSets];
      m_subIndices = new Vector[m_numElSets];
      m_vertexLaysOnEdge = new Vector[m_numElSets];
      m_edgeSubdivision = new Vector[m_numElSets];
      m_normals = new Vector[m_numElSets];
      m_polygonSetXEdges = new Vector[m_numElSets];
      m_elementColors = new Vector[m_numElSets];
      m_bHasElementColors = new boolean[m_numElSets];
      m_elementBackColors = new Vector[m_numElSets];
      m_bHasElementBackColors = new boolean[m_numElSets];
      m_vertexColors = new Vector[m_numElSets];
      m_bHasVertexColors = new boolean[m_numElSets];
      m_subElementTextures = new Vector[m_numElSets];
      m_bHasElementTextures = new boolean[m_numElSets];
      m_vertexTextures = new Vector[m_numElSets];
      m_bHasVertexTextures = new boolean[m_numElSets];
      m_vectorFields = new Vector[m_numElSets][];
      m_numVectorFields = new int[m_numElSets];
      m_vectorFieldType = new int[m_numElSets][];
      m_vertices = new Vector[m_numElSets];
      m_numVertices = new int[m_numElSets];
      for (int el = 0; el < m_numElSets; el++) {
        // Each element set goes through collapseEdges with 1e-10 before its lists are created.
        PwCleanMesh.collapseEdges(m_elSet[el], 1e-10);
        m_subElements[el] = new Vector();
        m_subIndices[el] = new Vector();
        m_vertexLaysOnEdge[el] = new Vector();
        m_edgeSubdivision[el] = new Vector();
        m_normals[el] = new Vector();
        m_polygonSetXEdges[el] = new Vector();
        m_elementColors[el] = new Vector();
        m_elementBackColors[el] = new Vector();
        m_vertexColors[el] = new Vector();
        m_subElementTextures[el] = new Vector();
        m_vertexTextures[el] = new Vector();
      }
      m_polygonSetEdges = new Vector();
      m_polygonSetVertices = new Vector();
      // Ring buffer state for element textures: eight coordinate slots and their vertex indices.
      m_nextTmpTexIndex = 0;
      m_tmpTexCoord = new PdVector[8];
      m_tmpTexIndices = new PiVector(8);
      // Scratch vectors of length 3 used by addVertex and checkOrder.
      m_n0 = new PdVector(3);
      m_n1 = new PdVector(3);
      m_vector = new PdVector(3);
    }
  }

  /**
   * Restores the modified geometries and removes added ones from their displays.
   */
  public void cancel() {
    int numUpdates = m_cancelUpdateList.size();
    int numRemoves = m_cancelRemoveList.size();
    // With nothing recorded, the base class handles cancel.
    if (numUpdates == 0 && numRemoves == 0) {
      super.cancel();
      return;
    }
    for (int n = 0; n < numUpdates; n++) {
      PgElementSet[] sets = (PgElementSet[])m_cancelUpdateList.elementAt(n);
      // Each updated set gets back the contents and name of its saved clone and is then updated.
      sets[1].copy(sets[0]);
      sets[1].setName(sets[0].getName());
      sets[1].update(sets[1]);
    }
    for (int n = 0; n < numRemoves; n++) {
      PgGeometry geom = (PgGeometry)m_cancelRemoveList.elementAt(n);
      Vector displayList = geom.getDisplayList();
      int numDisplays = displayList.size();
      for (int d = 0; d < numDisplays; d++) {
        PvDisplay display = (PvDisplay)displayList.elementAt(d);
        // Each added geometry is removed from every display in its display list, and that display
        // is updated.
        display.removeGeometry(geom);
        display.update(display);
      }
    }
    close();
  }

  public PgPolygonSet getIntersection() {
    // Returns the same polygon set object on every call; intersect refills it.
    return m_polygonSet;
  }
}
