/*
 * Unfolds a polyhedral surface into the plane and animates between the folded and the flat state.
 * computeUnfolding grows a spanning forest over adjacent elements with a priority queue, starts a
 * new part wherever an element would overlap edges already placed, and packs the parts into
 * power-of-two cells. flatten(delta) rebuilds the shape from the original positions and turns each
 * element about its parent edge by delta times the fold angle. improveUnfolding glues parts back
 * together through resort, moveTree and moveComponent wherever doIntersect reports no overlap. All
 * of these share m_linTree, in which each tree follows its root, and m_linTreeParent, which holds
 * each element's parent side or -1; setGeometry must run first.
 */
package jvx.geom;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Random;

import jv.anim.PsAnimation;
import jv.anim.PsTimeEvent;
import jv.anim.PsTimeListenerIf;
import jv.geom.PgEdgeStar;
import jv.geom.PgElementSet;
import jv.geom.PgPolygonSet;
import jv.geom.PuCleanMesh;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometryIf;
import jv.project.PvCameraIf;
import jv.project.PvDisplayIf;
import jv.vecmath.P_Vector;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuReflect;
import jv.viewer.PvCamera;

import jvx.numeric.PnMatrix;
import jvx.project.PjWorkshop;
import jvx.util.PuPriorityQueue;


public class PwUnfold extends PjWorkshop
    implements PsTimeListenerIf, Runnable {
    /**
     * Working copy that is unfolded and displayed. flatten overwrites its vertex coordinates on
     * every call, and computeUnfolding renumbers the corners on each kept edge so that a child
     * shares them with its parent.
     */
    protected PgElementSet m_geom;

    /**
     * Reference copy holding the original vertex positions and neighbour table. It hides the
     * superclass field of the same name, which setGeometry reaches as super.m_geomSave. A -1 in
     * m_geom's neighbours where this copy has a neighbour marks a cut edge, not a boundary.
     */
    protected PgElementSet m_geomSave;

    /**
     * Element indices in processing order. After rebuildLinTreeDepthFirst or
     * rebuildLinTreeBreadthFirst, each tree occupies a run that begins with its root, so moveTree
     * and resort find a tree as the range from its root up to the next root, and flatten walks the
     * array backwards to treat children before parents.
     */
    protected int m_linTree[];

    /**
     * For each element, the local side whose neighbour is its parent in the unfolding tree, or -1
     * for a root; side p is the edge from local corner (p+1)%n to (p+2)%n.
     */
    protected int m_linTreeParent[];

    protected boolean m_showSplice;

    /**
     * True only after flatten was last called with delta exactly 1; tabs are shown only in that
     * state.
     */
    protected boolean m_isFlat;

    /**
     * Glue tabs, one quadrilateral per cut edge; created lazily by showSplices and dropped by
     * removeSplice.
     */
    protected PgElementSet m_splice;

    /**
     * Whether the layout of the current geometry exists; flatten calls computeUnfolding while it
     * is false, and setGeometry, recompute and improveUnfolding clear it.
     */
    protected boolean m_isUnfold;

    /**
     * Number of trees, that is of separate pieces, in the current layout.
     */
    protected int m_numOfParts = 0;

    /**
     * Its time is mapped linearly onto the flatten parameter in timestep.
     */
    protected PsAnimation m_anim;

    /**
     * For each part, the indices of its vertices, filled by computeUnfolding in reverse m_linTree
     * order and used to shift whole parts.
     */
    protected int m_vertOfPolygons[][];

    /**
     * For each part, the x and y corner of its packing cell plus the shift that centres the layout
     * over the folded shape; flatten applies delta times this minus the part's minimum corner.
     */
    protected double m_translatePolygons[][];

    /**
     * For each part, minimum x in column 0, minimum y in column 1 and maximum y in column 3 of its
     * bounding box once laid out.
     */
    protected double m_BBoxdata[][];

    /**
     * When set, timestep refits the camera at every step of the animation.
     */
    protected boolean m_bAutoFit;

    /**
     * Entry 0 is the bounding box diagonal of the folded geometry, entry 1 that of the flat
     * layout; timestep interpolates the camera fit between them.
     */
    protected double m_diamBB[];

    /**
     * Set together with m_bFixElem by setEnabledFixingElement.
     */
    protected boolean m_bPickFixElem;

    /**
     * When set, flatten ends by moving the whole geometry so that m_fixedElement keeps its
     * original place, and tabs follow it through transformSplice.
     */
    protected boolean m_bFixElem;

    /**
     * Element kept in place during the animation, or -1 for none; flatten ignores values outside
     * the element range.
     */
    protected int m_fixedElement = -1;

    /**
     * Fraction of the edge length by which each base corner of a tab is moved in from an edge end:
     * with 0.125 the base spans 12.5% to 87.5% of the edge.
     */
    protected static double SPLICES_FIRST = 0.125;

    /**
     * Inset of the two outer tab corners along the edge, so with 0.325 they sit at 32.5% and
     * 67.5%, which makes each tab a trapezoid.
     */
    protected static double SPLICES_SECOND = 0.325;

    /**
     * Tab height as a fraction of the mean cut-edge length when m_bFixedSpliceSize is set,
     * otherwise of the edge's own length.
     */
    protected static double SPLICES_THIRD = 0.1;

    /**
     * When true, every tab gets the same height instead of one proportional to its own edge.
     */
    private static boolean m_bFixedSpliceSize = true;

    /**
     * Packing cells are enlarged by 5% so neighbouring parts keep a gap.
     */
    private static final double m_boxDistFactor = 1.05;

    /**
     * One of the WEIGHT_ constants; decides which edges the spanning forest prefers, read when
     * computeUnfolding runs.
     */
    protected int m_weight;

    protected boolean m_bShowPolygonSet = false;

    /**
     * One two-point polygon per element side, numbered side by side in element order; polygon z of
     * an element joins its corners z+1 and z+2, the same edge as neighbour slot z.
     */
    protected PgPolygonSet m_polygonSet;

    /**
     * Per polygon, whether the user picked that edge; update keeps both halves of an interior edge
     * equal.
     */
    protected boolean[] m_polygonIsSelected;

    /**
     * Per polygon, the polygon of the same edge seen from the neighbouring element, or -1 on a
     * boundary edge.
     */
    protected int[] m_partnerPolygon;

    /**
     * Set while this class itself sends an update to m_polygonSet, so update does not read it as a
     * user pick.
     */
    private boolean m_bPolygonSetUpdate = false;

    /**
     * Same guard for updates this class sends to m_splice.
     */
    private boolean m_bSpliceUpdate = false;

    /**
     * Per cut edge, whether its tab is drawn on the neighbour's copy of the edge; toggled when the
     * user tags a tab and kept while the number of cut edges stays the same.
     */
    private boolean[] m_bFlipSplice;

    private static final Color m_edgeBoundaryColor = Color.blue;

    private static final Color m_edgeSelectedColor = Color.red;

    private static final Color m_edgeUnselectedColor = Color.black;

    private static final boolean m_bLabeLPolygons = false;

    /**
     * Because m_bLabeLPolygons is false this is EDGE_ANGLE, so labelPolygons writes fold angles.
     */
    private final int m_polygonLabelType =
        (m_bLabeLPolygons) ? (EDGE_NUMBER) : (EDGE_ANGLE);

    private static final int EDGE_NUMBER = 0;

    private static final int EDGE_ANGLE = 1;

    /**
     * Per polygon, the angle between the element normals at that edge in whole degrees, negated
     * when the neighbour's far corner lies on the side the element's normal points to; 0 on
     * boundaries or without element normals.
     */
    private int[] m_edgeFoldingAngle;

    private static final boolean m_bColorPolygonsByHue = false;

    /**
     * Edge key is minus the edge length, so the min-queue keeps long edges first: edges of length
     * 2 and 1.5 get keys -2.0 and -1.5, and the longer one is taken first.
     */
    public static final int WEIGHT_EDGELENGTH = 0;

    /**
     * Edge key is the difference of the two element indices, so elements with close indices are
     * joined first.
     */
    public static final int WEIGHT_ELEMENTINDEX = 1;

    /**
     * Edge key is 0 for picked edges and infinite otherwise; elements are then joined only across
     * picked edges.
     */
    public static final int WEIGHT_BY_SELECTION = 2;

    /**
     * Scratch 9x9 system, solution and right-hand side for fixElement; allocated on first use and
     * cleared by recompute.
     */
    private PdMatrix m_eq;

    private PdVector m_tri;

    private PdVector m_oriTri;

    /**
     * Linear part and translation of the last fixElement transform, reused by transformSplice so
     * that tabs follow the fixed element.
     */
    private PdMatrix m_trafo;

    private PdVector m_trans;

    /**
     * Scratch edge vectors for normalOfElement; allocated in init and recompute, so normals cannot
     * be computed before init has run.
     */
    private PdVector m_helpEdge1;

    private PdVector m_helpEdge2;

    /**
     * True while setTime is flattening; stopAnimation polls it.
     */
    protected boolean m_bAnimIsRunning;

    /**
     * While true, setTime ignores time events so the animation does not flatten the geometry
     * improveUnfolding is working on.
     */
    protected boolean m_isImproving = false;

    /**
     * When true, computeUnfolding never rejects an element for crossing placed edges.
     */
    private boolean noOverlaps = false;

    /**
     * Checked between passes of improveUnfolding and at each element in resort; set by stop and
     * cleared by run.
     */
    protected boolean m_bStopImproving = false;

    /**
     * When true, improveUnfolding runs only its first downhill phase.
     */
    protected boolean m_bquickImprove = false;

    /**
     * When true, improveUnfolding stops the animation, flattens first and shows progress through
     * update; flatten clears it for its silent automatic improvement.
     */
    protected boolean m_bUpdateWhileImprove = true;

    /**
     * Suppresses the automatic improvement inside flatten, so improveUnfolding can lay the surface
     * out again without calling itself.
     */
    private boolean m_bNoImprove = false;

    /**
     * Per element, the index of its part, counted in the order roots appear in m_linTree; rebuilt
     * by assureElemTreeTable.
     */
    protected int m_elemTreeTable[];

    protected Thread m_thread;

    /**
     * m_bRunning is true while the improvement thread works; m_bStopped turns false in start and
     * true again when run finishes.
     */
    protected boolean m_bRunning = false;

    protected boolean m_bStopped = true;

    /**
     * Shows the folded shape again; the computed layout is kept, so a later unfold needs no new
     * computation.
     */
    public void refold() {
        flatten(0);
    }


    /**
     * Only asks the worker to stop: resort and improveUnfolding check m_bStopImproving, and run
     * clears the flags once improveUnfolding returns.
     */
    public void stop() {
        if (!m_bRunning) {
            return;
        }
        m_bStopImproving = true;
        m_thread = null;
    }


    /** Orders the elements of each tree by walking around its boundary. */
    protected void rebuildLinTreeDepthFirst() {
        // Walks around each tree, crossing only glued sides (neighbour not -1) and recording an
        // element when it is first reached from its parent, so m_linTree becomes a preorder in
        // which children follow in slot order. Every element is listed exactly once only when the
        // glued edges form a forest that matches m_linTreeParent.
        PiVector[] neighbours = m_geom.getNeighbours();
        int n_elements = m_geom.getNumElements();
        int v = 0;
        int i = 0;
        while (v < n_elements) {
            // Only roots start a walk; their descendants are recorded during it.
            if (m_linTreeParent[v] != -1) {
                v++;
                continue;
            }

            m_linTree[i] = v;
            i++;
            int sizenb = neighbours[v].getSize();
            int u = 0;
            // First glued side of the root; the walk begins through it and ends when it comes back
            // through the same side.
            while (u < sizenb && neighbours[v].m_data[u] == -1) {
                u++;
            }
            // A root without glued sides is a part of one element.
            if (u == sizenb) {
                v++;
                continue;
            }
            int w = neighbours[v].m_data[u];
            int sizew = neighbours[w].getSize();
            // loc is the side of w after the one pointing back at the element just left, so the
            // walk turns around each element in slot order.
            int loc = (m_geom.getOppVertexLocInd(v, u) + 1) % sizew;

            m_linTree[i] = w;
            i++;
            while (w != v || loc != u) {
                // Crossing an element's parent side goes back up; that parent is already recorded.
                if (loc == m_linTreeParent[w]) {
                    int prev = w;
                    w = neighbours[w].m_data[loc];
                    sizew = neighbours[w].getSize();
                    loc = (m_geom.getOppVertexLocInd(prev, loc) + 1) % sizew;
                } else {
                    // Cut or boundary side: try the next slot of the same element.
                    if (neighbours[w].m_data[loc] == -1) {
                        loc = (loc + 1) % sizew;
                        continue;
                    }
                    int prev = w;
                    w = neighbours[w].m_data[loc];
                    sizew = neighbours[w].getSize();
                    loc = (m_geom.getOppVertexLocInd(prev, loc) + 1) % sizew;
                    m_linTree[i] = w;
                    i++;
                }
            }
            v++;
        }
    }


    /**
     * Copies the current corners of every element, side by side in element order, into the polygon
     * set vertices, so each edge polygon follows its element. Assumes the element count and sizes
     * have not changed since setGeometry built the set.
     */
    private void flattenPolygonSet() {
        int np = m_geom.getNumElements();
        int actuEdge = 0;
        for (int j = 0; j < np; j++) {
            PiVector triEdges = m_geom.getElement(j);
            for (int i = 0; i < triEdges.getSize(); i++) {
                m_polygonSet.getVertex(actuEdge++).copy(
                        m_geom.getVertex(triEdges.m_data[i]));
            }
        }
    }


    public boolean isEnabledFixingElement() {
        return m_bFixElem;
    }


    /**
     * Returns the element whose corner average lies closest, by squared distance, to the centre of
     * gravity; the first one wins a tie, and 0 comes back when there are no elements.
     */
    protected int computeCenterElement() {
        PdVector center = m_geom.getCenterOfGravity();
        int nel = m_geom.getNumElements();
        PiVector elements[] = m_geom.getElements();
        PdVector vertices[] = m_geom.getVertices();
        PdVector elemCenter = new PdVector(3);
        double distMin = java.lang.Double.POSITIVE_INFINITY;
        double distCurr;
        int minElem = 0;
        for (int i = 0; i < nel; i++) {
            int[] elemData = elements[i].m_data;
            elemCenter.copyArray(vertices[elemData[0]]);
            for (int j = 1; j < elemData.length; j++) {
                elemCenter.add(vertices[elemData[j]]);
            }
            elemCenter.multScalar(1.0 / (double) elemData.length);
            distCurr = PdVector.sqrDist(elemCenter, center);
            if (distCurr < distMin) {
                distMin = distCurr;
                minElem = i;
            }
        }
        return minElem;
    }


    /**
     * Writes a unit normal of element tri into n. Triangles use one cross product at corner 1;
     * larger polygons sum the cross products at every corner, giving an averaged direction for a
     * slightly non-planar element.
     */
    private void normalOfElement(int tri, PdVector n) {
        PiVector tris = m_geom.getElement(tri);
        PdVector[] vertices = m_geom.getVertices();
        n.setConstant(0);
        int triSize = tris.m_data.length;
        if (triSize != 3) {
            for (int edge = 0; edge < triSize; edge++) {
                // Edge vectors start at corner edge+1 and go to its two neighbours. For the
                // triangle (0,0,0), (1,0,0), (0,1,0) this gives (-1,0,0) x (-1,1,0) = (0,0,-1), so
                // the result points against the right-hand normal of the corner order.
                m_helpEdge1.sub(vertices[tris.m_data[edge]],
                                 vertices[tris.m_data[(edge + 1) % triSize]]);
                m_helpEdge2.sub(vertices[tris.m_data[(edge + 2) % triSize]],
                                 vertices[tris.m_data[(edge + 1) % triSize]]);
                n.m_data[0] += m_helpEdge1.m_data[1] * m_helpEdge2.m_data[2]
                    - m_helpEdge1.m_data[2] * m_helpEdge2.m_data[1];
                n.m_data[1] += -m_helpEdge1.m_data[0] * m_helpEdge2.m_data[2]
                    + m_helpEdge1.m_data[2] * m_helpEdge2.m_data[0];
                n.m_data[2] += m_helpEdge1.m_data[0] * m_helpEdge2.m_data[1]
                    - m_helpEdge1.m_data[1] * m_helpEdge2.m_data[0];
            }
        } else {
            m_helpEdge1.sub(vertices[tris.m_data[0]],
                             vertices[tris.m_data[1]]);
            m_helpEdge2.sub(vertices[tris.m_data[2]],
                             vertices[tris.m_data[1]]);
            n.m_data[0] += m_helpEdge1.m_data[1] * m_helpEdge2.m_data[2]
                - m_helpEdge1.m_data[2] * m_helpEdge2.m_data[1];
            n.m_data[1] += -m_helpEdge1.m_data[0] * m_helpEdge2.m_data[2]
                + m_helpEdge1.m_data[2] * m_helpEdge2.m_data[0];
            n.m_data[2] += m_helpEdge1.m_data[0] * m_helpEdge2.m_data[1]
                - m_helpEdge1.m_data[1] * m_helpEdge2.m_data[0];
        }
        n.normalize();
    }


    /**
     * Builds the flat layout in m_geom. Elements leave a priority queue in order of their edge
     * keys; the first of a part is turned into the plane z = 0, and every later one is placed
     * beside its parent or, if it crosses a placed edge, pushed back to start a new part. The
     * parts are then packed into cells, centred over the folded shape, and m_isUnfold is set.
     */
    private void computeUnfolding() {
        if (m_geom == null) {
            PsDebug.warning("Missing Geometry. Set Geometry first.");
            return;
        }
        // Neighbours come from the reference copy, so the queue may offer any original edge, while
        // corner indices and coordinates are changed in m_geom.
        PgElementSet org = m_geomSave;
        PiVector neighbours[] = org.getNeighbours();
        int n_tri = m_geom.getNumElements();
        double edgeKey[][] = new double[n_tri][];
        PiVector elements[] = m_geom.getElements();
        // A boundary side has neighbour -1 and gets key i+1 here, but the relax step below skips
        // such sides.
        if (m_weight == WEIGHT_ELEMENTINDEX) {
            for (int i = 0; i < n_tri; i++) {
                int dim = elements[i].getSize();
                edgeKey[i] = new double[dim];
                for (int j = 0; j < dim; j++) {
                    edgeKey[i][j] = Math.abs(i - neighbours[i].m_data[j]);
                }
            }
        }

        else if (m_weight == WEIGHT_BY_SELECTION) {
            // id counts sides across all elements in the same order as the polygon set, so it
            // indexes m_polygonIsSelected.
            int id = 0;
            for (int i = 0; i < n_tri; i++) {
                int dim = elements[i].getSize();
                edgeKey[i] = new double[dim];
                for (int j = 0; j < dim; j++) {
                    if (m_polygonIsSelected[id]) {
                        edgeKey[i][j] = 0;
                    } else {
                        edgeKey[i][j] = Double.POSITIVE_INFINITY;
                    }
                    id++;
                }
            }
        } else {
            for (int i = 0; i < n_tri; i++) {
                int dim = elements[i].getSize();
                edgeKey[i] = new double[dim];
                for (int j = 0; j < dim; j++) {
                    edgeKey[i][j] = -m_geom.getEdgeLength(i, j);
                }
            }
        }
        PwModel.shrink(m_geom, 1.0);
        PdVector[] vertices = m_geom.getVertices();
        int w_table = 0;
        // Prim-style growth: extractMin hands out the queued element with the smallest key, and -1
        // once the queue is empty.
        PuPriorityQueue key = new PuPriorityQueue(n_tri, Double.MAX_VALUE);
        int v;
        // third is the +z axis; each root is turned so its normal points along it.
        PdVector third = new PdVector(0.0d, 0.0d, 1.0d);
        PdVector normalv = new PdVector(3);
        PdVector evec = new PdVector(3);
        PdVector axis = new PdVector(3);
        PdVector temp = new PdVector(3);
        PdVector ppdir = new PdVector(3);
        PdVector orig;
        PdVector vec[] = new PdVector[2];
        vec[0] = new PdVector(3);
        vec[1] = new PdVector(3);
        // bounding boxes of the boundary edges already placed in the plane
        double init_box[][] = new double[m_geom.getNumEdges()][4];
        // Whether the stored edge rises from its box's lower-left to its upper-right corner, which
        // lets the segment be recovered from the box. For the edge (2,1)-(0,3) the box is x 0..2,
        // y 1..3 with false, meaning the segment runs from (0,3) down to (2,1).
        boolean bigger[] = new boolean[init_box.length];
        // Element and side of each stored edge; the edge from corner i to i+1 is side (i-1+n)%n,
        // since side s spans corners s+1 and s+2.
        int owner[][] = new int[init_box.length][2];
        int num_boxes = 0;
        double orig2d[] = new double[2];
        double nbBB2d[][] = new double[3][2];
        double allBB[] = new double[4];
        double elbox[];
        double vec4_1;
        double vec4_2;
        double vec4_3;
        double vec4_4;
        int triSize, nbSize, nbTriIndex, nbLocInd;
        int pos = -1;
        double veca;
        double vecb;
        double vecc;
        double vecd;
        double dist;
        // Tolerance of 1e-8 for the parallel test and the segment parameters.
        double eps = 100 * 1.0e-10;
        while ((v = key.extractMin()) != -1) {
            triSize = elements[v].getSize();
            // Root of a new part: it is turned flat and its own sides replace the box list, so
            // overlaps are only checked among elements of the part being built.
            if (m_linTreeParent[v] == -1) {
                normalOfElement(v, normalv);
                // PdVector.angle gives degrees here, hence the conversion before rotateLine.
                double angle = PdVector.angle(normalv, third);
                axis.cross(normalv, third);
                PdMatrix reflect0;
                // Normal parallel or opposite to +z: there is no rotation axis, so the corners are
                // only projected onto z = 0.
                if (axis.sqrLength() < 1e-10) {
                    reflect0 = null;
                } else {
                    reflect0 = PuReflect.rotateLine(vertices[elements[v].m_data[0]],
                            axis, angle * Math.PI / 180);
                }
                if (Math.abs(angle) < 1e-10 || reflect0 == null) {
                    for (int i = 0; i < triSize; i++) {
                        vertices[elements[v].m_data[i]].m_data[2] = 0.0d;
                    }
                } else {
                    axis.cross(normalv, third);
                    PdMatrix reflect = PuReflect.rotateLine(
                            vertices[elements[v].m_data[0]], axis,
                            angle * Math.PI / 180);
                    // Turning about a line through corner 0 keeps that corner in place; taking its
                    // z out of the translation moves the turned element onto z = 0.
                    reflect.m_data[2][3] -=
                        vertices[elements[v].m_data[0]].m_data[2];
                    for (int i = 0; i < triSize; i++) {
                        // axis is reused as a copy of the corner, since leftMultAffin reads from
                        // it while writing the vertex.
                        axis.copy(vertices[elements[v].m_data[i]]);
                        vertices[elements[v].m_data[i]].leftMultAffin(reflect,
                                axis, true);
                    }
                }
                // Resets the box list to the root's own n sides.
                num_boxes = triSize;
                for (int i = 0; i < triSize - 1; i++) {
                    owner[i][0] = v;
                    owner[i][1] = (i - 1 + triSize) % triSize;
                    if (vertices[elements[v].m_data[i]].m_data[0] <
                            vertices[elements[v].m_data[i + 1]].m_data[0]) {
                        init_box[i][0] =
                            vertices[elements[v].m_data[i]].m_data[0];
                        init_box[i][1] =
                            vertices[elements[v].m_data[i + 1]].m_data[0];
                        if (vertices[elements[v].m_data[i]].m_data[1] <
                            vertices[elements[v].m_data[i + 1]].m_data[1]) {
                            init_box[i][2] =
                                vertices[elements[v].m_data[i]].m_data[1];
                            init_box[i][3] =
                                vertices[elements[v].m_data[i + 1]].m_data[1];
                            bigger[i] = true;
                        } else {
                            init_box[i][2] =
                                vertices[elements[v].m_data[i + 1]].m_data[1];
                            init_box[i][3] =
                                vertices[elements[v].m_data[i]].m_data[1];
                            bigger[i] = false;
                        }
                    } else {
                        init_box[i][0] =
                            vertices[elements[v].m_data[i + 1]].m_data[0];
                        init_box[i][1] =
                            vertices[elements[v].m_data[i]].m_data[0];
                        if (vertices[elements[v].m_data[i]].m_data[1] <
                            vertices[elements[v].m_data[i + 1]].m_data[1]) {
                            init_box[i][2] =
                                vertices[elements[v].m_data[i]].m_data[1];
                            init_box[i][3] =
                                vertices[elements[v].m_data[i + 1]].m_data[1];
                            bigger[i] = false;
                        } else {
                            init_box[i][2] =
                                vertices[elements[v].m_data[i + 1]].m_data[1];
                            init_box[i][3] =
                                vertices[elements[v].m_data[i]].m_data[1];
                            bigger[i] = true;
                        }
                    }
                }
                owner[triSize - 1][0] = v;
                owner[triSize - 1][1] = triSize - 2;
                if (vertices[elements[v].m_data[triSize - 1]].m_data[0] <
                    vertices[elements[v].m_data[0]].m_data[0]) {
                    init_box[triSize - 1][0] =
                        vertices[elements[v].m_data[triSize - 1]].m_data[0];
                    init_box[triSize - 1][1] =
                        vertices[elements[v].m_data[0]].m_data[0];
                    if (vertices[elements[v].m_data[triSize - 1]].m_data[1] <
                        vertices[elements[v].m_data[0]].m_data[1]) {
                        init_box[triSize - 1][2] =
                            vertices[elements[v].m_data[triSize - 1]].m_data[1];
                        init_box[triSize - 1][3] =
                            vertices[elements[v].m_data[0]].m_data[1];
                        bigger[triSize - 1] = true;
                    } else {
                        init_box[triSize - 1][2] =
                            vertices[elements[v].m_data[0]].m_data[1];
                        init_box[triSize - 1][3] =
                            vertices[elements[v].m_data[triSize - 1]].m_data[1];
                        bigger[triSize - 1] = false;
                    }
                } else {
                    init_box[triSize - 1][0] =
                        vertices[elements[v].m_data[0]].m_data[0];
                    init_box[triSize - 1][1] =
                        vertices[elements[v].m_data[triSize - 1]].m_data[0];
                    if (vertices[elements[v].m_data[triSize - 1]].m_data[1] <
                        vertices[elements[v].m_data[0]].m_data[1]) {
                        init_box[triSize - 1][2] =
                            vertices[elements[v].m_data[triSize - 1]].m_data[1];
                        init_box[triSize - 1][3] =
                            vertices[elements[v].m_data[0]].m_data[1];
                        bigger[triSize - 1] = false;
                    } else {
                        init_box[triSize - 1][2] =
                            vertices[elements[v].m_data[0]].m_data[1];
                        init_box[triSize - 1][3] =
                            vertices[elements[v].m_data[triSize - 1]].m_data[1];
                        bigger[triSize - 1] = true;
                    }
                }
                // Records placement order; roots and children enter m_linTree as they are placed.
                m_linTree[w_table] = v;
                w_table++;
            } else {
                // Child of a placed element: evec runs along v's shared edge from corner p+1 to
                // p+2, and ppdir is the in-plane direction from that edge towards corner p, made
                // orthogonal to evec.
                evec.sub(vertices[elements[v].m_data[(m_linTreeParent[v] + 2) %
                                                   triSize]]
                          ,
                          vertices[elements[v].m_data[(m_linTreeParent[v] + 1) %
                          triSize]]);
                evec.normalize();
                ppdir.sub(vertices[elements[v].m_data[m_linTreeParent[v]]]
                           , vertices[elements[v]
                                    .m_data[(m_linTreeParent[v] + 1) %
                          triSize]]);
                temp.multScalar(evec, PdVector.dot(evec, ppdir));
                ppdir.sub(temp);
                ppdir.normalize();
                vec[0].setSize(triSize);
                vec[1].setSize(triSize);
                orig = vertices[elements[v].m_data[(m_linTreeParent[v] + 1) %
                          triSize]];
                // vec[0] and vec[1] are the coordinates of each corner in that frame, with corner
                // p+1 as origin; copying them into a planar frame keeps v's shape.
                for (int i = 0; i < triSize; i++) {
                    temp.sub(vertices[elements[v].m_data[i]], orig);
                    vec[0].setEntry(i,
                                    PdVector.dot(evec,
                                                  (temp)));
                    temp.sub(vertices[elements[v].m_data[i]], orig);
                    vec[1].setEntry(i,
                                    PdVector.dot(ppdir,
                                                  (temp)));
                }
                // Parent element and the parent's side that faces v.
                nbTriIndex = neighbours[v].m_data[m_linTreeParent[v]];
                nbSize = elements[nbTriIndex].getSize();
                nbLocInd = org.getOppVertexLocInd(v, m_linTreeParent[v]);
                int samedir = 1;
                // If both elements list the shared edge in the same direction, the parent's corner
                // nbLocInd+1 matches v's corner p+1; otherwise the planar frame starts at the
                // parent's corner nbLocInd+2 and runs backwards, so v's corners land in the right
                // order.
                if (org.getElement(v).m_data[(m_linTreeParent[v] + 1) %
                                          triSize]
                    == org.getElement(nbTriIndex).m_data[
                     (nbLocInd + 1) % nbSize]) {
                    samedir = 0;
                    evec.sub(vertices[elements[nbTriIndex].m_data[(nbLocInd + 2) %
                            nbSize]]
                              ,
                              vertices[elements[nbTriIndex].m_data[(nbLocInd + 1) %
                            nbSize]]);
                    evec.normalize();
                    // ppdir turns evec by a right angle in the plane and is flipped away from the
                    // parent's far corner, so v is put on the other side of the shared edge.
                    ppdir.m_data[0] = -evec.m_data[1];
                    ppdir.m_data[1] = evec.m_data[0];
                    ppdir.m_data[2] = 0;
                    temp.sub(vertices[elements[nbTriIndex].m_data[nbLocInd]],
                              vertices[elements[nbTriIndex].m_data[(nbLocInd + 1) %
                            nbSize]]);
                    if (PdVector.dot(ppdir, temp) >
                        0) {
                        ppdir.multScalar( -1);
                    }
                    orig2d[0] = vertices[elements[nbTriIndex].m_data[(nbLocInd + 1) %
                            nbSize]]
                            .
                            m_data[0];
                    orig2d[1] = vertices[elements[nbTriIndex].m_data[(nbLocInd + 1) %
                            nbSize]]
                            .
                            m_data[1];
                }
                else {
                    evec.sub(vertices[elements[nbTriIndex].m_data[(nbLocInd + 1) %
                            nbSize]]
                              ,
                              vertices[elements[nbTriIndex].m_data[(nbLocInd + 2) %
                            nbSize]]);
                    evec.normalize();
                    ppdir.m_data[0] = -evec.m_data[1];
                    ppdir.m_data[1] = evec.m_data[0];
                    ppdir.m_data[2] = 0;
                    temp.sub(vertices[elements[nbTriIndex].m_data[nbLocInd]],
                              vertices[elements[nbTriIndex].m_data[(nbLocInd + 2) %
                            nbSize]]);
                    if (PdVector.dot(ppdir, (temp)) >
                        0) {
                        ppdir.multScalar( -1);
                    }
                    orig2d[0] = vertices[elements[nbTriIndex].m_data[(nbLocInd + 2) %
                            nbSize]]
                            .
                            m_data[0];
                    orig2d[1] = vertices[elements[nbTriIndex].m_data[(nbLocInd + 2) %
                            nbSize]]
                            .
                            m_data[1];
                }
                if (nbBB2d.length != triSize) {
                    nbBB2d = new double[triSize][2];
                }
                // Each corner goes to orig2d + a*evec + b*ppdir. With the shared edge from (0,0)
                // to (1,0) and the parent's far corner at (0.5,-1), ppdir stays (0,1), and a
                // corner with frame coordinates (0.5, 0.8) lands at (0.5, 0.8).
                for (int i = 0; i < triSize; i++) {
                    nbBB2d[i][0] = orig2d[0] +
                        vec[0].m_data[i] * evec.m_data[0] +
                        vec[1].m_data[i] * ppdir.m_data[0];
                    nbBB2d[i][1] = orig2d[1] +
                        vec[0].m_data[i] * evec.m_data[1] +
                        vec[1].m_data[i] * ppdir.m_data[1];
                }
                // Bounding box of the candidate placement, used to skip stored edges that cannot
                // reach it.
                allBB[0] = nbBB2d[0][0];
                allBB[1] = nbBB2d[0][0];
                allBB[2] = nbBB2d[0][1];
                allBB[3] = nbBB2d[0][1];
                for (int i = 1; i < triSize; i++) {
                    allBB[0] = Math.min(allBB[0],
                                         nbBB2d[i][0]);
                    allBB[1] = Math.max(allBB[1],
                                         nbBB2d[i][0]);
                    allBB[2] = Math.min(allBB[2],
                                         nbBB2d[i][1]);
                    allBB[3] = Math.max(allBB[3],
                                         nbBB2d[i][1]);
                }
                // Identifies the parent's box for the shared edge, which always touches v and so
                // must not count as a crossing.
                int nbOwner = m_geomSave.getNeighbour(v).m_data[m_linTreeParent[v]];
                int nbOwnerLoc = m_geomSave.getOppVertexLocInd(v, m_linTreeParent[v]);
                boolean hit = false;
                // Stops at the first stored edge that overlaps.
                for (int currBoxNum = 0; currBoxNum < num_boxes && !hit; currBoxNum++) {
                    elbox = init_box[currBoxNum];
                    if (elbox[0] > allBB[1] ||
                        elbox[1] < allBB[0] ||
                        elbox[2] > allBB[3] ||
                        elbox[3] < allBB[2]
                        ) {
                        continue;
                    }
                    if (owner[currBoxNum][0] == nbOwner &&
                        owner[currBoxNum][1] == nbOwnerLoc) {
                        // box of the shared edge, it is replaced by an edge of the new element
                        pos = currBoxNum;
                        continue;
                    }
                    // Turns the box back into a segment: start (vecc, vecd), direction (veca,
                    // vecb).
                    if (bigger[currBoxNum]) {
                        vecc = init_box[currBoxNum][0];
                        vecd = init_box[currBoxNum][2];
                        veca = init_box[currBoxNum][1] - vecc;
                        vecb = init_box[currBoxNum][3] - vecd;
                    } else {
                        vecc = init_box[currBoxNum][0];
                        vecd = init_box[currBoxNum][3];
                        veca = init_box[currBoxNum][1] - vecc;
                        vecb = init_box[currBoxNum][2] - vecd;
                    }
                    // Tests every side of v except the shared one: i runs from p+2 round to p, so
                    // for a triangle with p = 0 the edges 2-0 and 0-1 are tested.
                    for (int i = (m_linTreeParent[v] + 2) % triSize;
                         i != (m_linTreeParent[v] + 1) % triSize;
                         i = (i + 1) % triSize) {
                        vec4_1 = nbBB2d[i][0];
                        vec4_2 = nbBB2d[i][1];
                        vec4_3 = nbBB2d[(i + 1) % triSize][0] - vec4_1;
                        vec4_4 = nbBB2d[(i + 1) % triSize][1] - vec4_2;
                        // Nearly parallel pairs are not tested.
                        if (Math.abs(vec4_4 * veca - vec4_3 * vecb) > eps) {
                            // s is the parameter along v's edge and t along the stored edge; both
                            // must lie in [0,1] up to eps for the segments to meet.
                            double s = ( (vec4_1 - vecc) * vecb - (vec4_2 - vecd)
                                        *
                                        veca) / (vec4_4 * veca - vec4_3 * vecb);
                            if (s > -eps && s < 1 + eps) {
                                double t = ( (vec4_2 - vecd) * vec4_3 -
                                            (vec4_1 - vecc) * vec4_4)
                                    / (vec4_3 * vecb - vec4_4 * veca);
                                if (t > -eps && t < 1 + eps) {
                                    // A crossing inside both segments is an overlap unless
                                    // noOverlaps is set.
                                    if (s > eps && s < 1 - eps && t > eps &&
                                        t < 1 - eps) {
                                        hit = !noOverlaps;
                                        break;
                                    }
                                    // One segment touches the other with an end: the sign of a
                                    // cross product tells on which side of the touched segment the
                                    // free end lies, and the positive side counts as overlap.
                                    if (!(s < eps) && !(s > 1 - eps) ||
                                        !(t < eps) && !(t > 1 - eps)) {
                                        dist = 0;
                                        if (s < eps) {
                                            dist = veca * (vec4_2 + vec4_4 - vecd) -
                                                vecb * (vec4_1 + vec4_3 - vecc);
                                        } else if (s > 1 - eps) {
                                            dist = veca * (vec4_2 - vecd) -
                                                vecb * (vec4_1 - vecc);
                                        } else if (t < eps) {
                                            dist = vec4_3 * (vecd + vecb - vec4_2) -
                                                vec4_4 * (vecc + veca - vec4_1);
                                        } else if (t > 1 - eps) {
                                            dist = vec4_3 * (vecd - vec4_2) -
                                                vec4_4 * (vecc - vec4_1);
                                        }
                                        if (dist > 0) {
                                            hit = !noOverlaps;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Rejected: v waits at infinite key and comes out after every element with a
                // smaller key; a neighbour placed meanwhile can still lower its key and offer a
                // new parent.
                if (hit) {
                    key.enqueue(v, Double.POSITIVE_INFINITY);
                    m_linTreeParent[v] = -1;
                    continue;
                }

                // In selection mode an element never hangs across an unpicked edge; it starts a
                // new part instead.
                if (m_weight == WEIGHT_BY_SELECTION &&
                    m_linTreeParent[v] != -1 &&
                    edgeKey[v][m_linTreeParent[v]] ==
                    Double.POSITIVE_INFINITY) {
                    key.enqueue(v, Double.POSITIVE_INFINITY);
                    m_linTreeParent[v] = -1;
                    continue;
                }
                // v's corners on the shared edge take the parent's vertex indices, so both
                // elements share those vertices and stay joined when flatten turns them.
                if (samedir != 0) {
                    elements[v].m_data[(m_linTreeParent[v] + 1) %
                          triSize] =
                        elements[nbTriIndex].m_data[ (nbLocInd + 2) %
                            nbSize];
                    elements[v].m_data[(m_linTreeParent[v] + 2) % triSize]
                        = elements[nbTriIndex].m_data[ (nbLocInd + 1)
                        % nbSize];
                } else {
                    elements[v].m_data[(m_linTreeParent[v] + 1) %
                          triSize] =
                        elements[nbTriIndex].m_data[ (nbLocInd + 1) %
                            nbSize];
                    elements[v].m_data[(m_linTreeParent[v] + 2) % triSize]
                        = elements[nbTriIndex].m_data[ (nbLocInd + 2)
                            % nbSize];
                }
                // Writes the planar positions; z stays 0 until the final lift.
                for (int i = 0; i < triSize; i++) {
                    vertices[elements[v].m_data[i]].m_data[0] =
                        nbBB2d[i][0];
                    vertices[elements[v].m_data[i]].m_data[1] =
                        nbBB2d[i][1];

                    vertices[elements[v].m_data[i]].m_data[2] = 0;
                }
                m_linTree[w_table] = v;
                w_table++;
                // Adds boxes for v's sides; the side from corner n-1 to 0 goes either into the
                // slot of the parent's shared-edge box or to the end of the list.
                for (int i = 0; i < triSize - 1; i++) {
                    owner[num_boxes][0] = v;
                    owner[num_boxes][1] = (i - 1 + triSize) % triSize;
                    if (nbBB2d[i][0] < nbBB2d[i + 1][0]) {
                        init_box[num_boxes][0] = nbBB2d[i][0];
                        init_box[num_boxes][1] = nbBB2d[i + 1][0];
                        if (nbBB2d[i][1] < nbBB2d[i + 1][1]) {
                            init_box[num_boxes][2] = nbBB2d[i][1];
                            init_box[num_boxes][3] = nbBB2d[i + 1][1];
                            bigger[num_boxes] = true;
                        } else {
                            init_box[num_boxes][2] = nbBB2d[i + 1][1];
                            init_box[num_boxes][3] = nbBB2d[i][1];
                            bigger[num_boxes] = false;
                        }
                    } else {
                        init_box[num_boxes][0] = nbBB2d[i + 1][0];
                        init_box[num_boxes][1] = nbBB2d[i][0];
                        if (nbBB2d[i][1] < nbBB2d[i + 1][1]) {
                            init_box[num_boxes][2] = nbBB2d[i][1];
                            init_box[num_boxes][3] = nbBB2d[i + 1][1];
                            bigger[num_boxes] = false;
                        } else {
                            init_box[num_boxes][2] = nbBB2d[i + 1][1];
                            init_box[num_boxes][3] = nbBB2d[i][1];
                            bigger[num_boxes] = true;
                        }
                    }
                    num_boxes++;
                }
                // Reusing the shared-edge slot keeps the list from growing by that edge.
                if (pos >= 0) {
                    owner[pos][0] = v;
                    owner[pos][1] = triSize - 2;
                    if (nbBB2d[triSize - 1][0] < nbBB2d[0][0]) {
                        init_box[pos][0] = nbBB2d[triSize - 1][0];
                        init_box[pos][1] = nbBB2d[0][0];
                        if (nbBB2d[triSize - 1][1] < nbBB2d[0][1]) {
                            init_box[pos][2] = nbBB2d[triSize - 1][1];
                            init_box[pos][3] = nbBB2d[0][1];
                            bigger[pos] = true;
                        } else {
                            init_box[pos][2] = nbBB2d[0][1];
                            init_box[pos][3] = nbBB2d[triSize - 1][1];
                            bigger[pos] = false;
                        }
                    } else {
                        init_box[pos][0] = nbBB2d[0][0];
                        init_box[pos][1] = nbBB2d[triSize - 1][0];
                        if (nbBB2d[triSize - 1][1] < nbBB2d[0][1]) {
                            init_box[pos][2] = nbBB2d[triSize - 1][1];
                            init_box[pos][3] = nbBB2d[0][1];
                            bigger[pos] = false;
                        } else {
                            init_box[pos][2] = nbBB2d[0][1];
                            init_box[pos][3] = nbBB2d[triSize - 1][1];
                            bigger[pos] = true;
                        }
                    }
                    pos = -1;
                } else {

                    owner[num_boxes][0] = v;
                    owner[num_boxes][1] = triSize - 2;
                    if (nbBB2d[triSize - 1][0] < nbBB2d[0][0]) {
                        init_box[num_boxes][0] = nbBB2d[triSize - 1][0];
                        init_box[num_boxes][1] = nbBB2d[0][0];
                        if (nbBB2d[triSize - 1][1] < nbBB2d[0][1]) {
                            init_box[num_boxes][2] = nbBB2d[triSize - 1][1];
                            init_box[num_boxes][3] = nbBB2d[0][1];
                            bigger[num_boxes] = true;
                        } else {
                            init_box[num_boxes][2] = nbBB2d[0][1];
                            init_box[num_boxes][3] = nbBB2d[triSize - 1][1];
                            bigger[num_boxes] = false;
                        }
                    } else {
                        init_box[num_boxes][0] = nbBB2d[0][0];
                        init_box[num_boxes][1] = nbBB2d[triSize - 1][0];
                        if (nbBB2d[triSize - 1][1] < nbBB2d[0][1]) {
                            init_box[num_boxes][2] = nbBB2d[triSize - 1][1];
                            init_box[num_boxes][3] = nbBB2d[0][1];
                            bigger[num_boxes] = false;
                        } else {
                            init_box[num_boxes][2] = nbBB2d[0][1];
                            init_box[num_boxes][3] = nbBB2d[triSize - 1][1];
                            bigger[num_boxes] = true;
                        }
                    }
                    num_boxes++;
                }
            }
            // Relax step: each neighbour still queued gets the key of its edge to v if that is
            // lower, and its parent side becomes the slot that points back at v.
            for (int i = 0; i < triSize; i++) {
                int wnb = neighbours[v].m_data[i];
                if (wnb != -1 && key.isElement(wnb) &&
                    edgeKey[v][i] < key.getKey(wnb)) {
                    for (int j = 0; j < neighbours[wnb].getSize(); j++) {
                        if (neighbours[wnb].m_data[j] == v) {
                            m_linTreeParent[wnb] = j;
                            break;
                        }
                    }
                    key.decreaseKey(wnb, edgeKey[v][i]);
                }
            }
        }
        // Vertices no longer referenced after the renumbering are dropped, so the vertex indices
        // read below refer to the compacted array.
        m_geom.removeUnusedVertices();
        PdVector[] vsByFacRef = m_geom.getVertices();

        double xx = 0;
        double yy = 0;
        m_numOfParts = 0;
        // Each root is one part.
        for (int i = 0; i < n_tri; i++) {
            if (m_linTreeParent[i] == -1) {
                m_numOfParts++;
            }
        }
        m_vertOfPolygons = new int[m_numOfParts][];
        int siVec = 0;
        int ii = 0;
        // Counts vertices per part walking m_linTree backwards: a root adds its n corners and
        // closes the run, each child adds n-2 new corners, so three joined triangles give 3 + 1 +
        // 1 = 5. Parts are numbered in reverse order of their roots.
        for (int i = n_tri - 1; i >= 0; i--) {
            int qMain = m_linTree[i];
            if (m_linTreeParent[qMain] == -1) {
                int comeSize = siVec + elements[qMain].getSize();
                m_vertOfPolygons[ii] = new int[comeSize];
                ii++;
                siVec = 0;
            } else {
                siVec = siVec + elements[qMain].getSize() - 2;
            }
        }
        int num = 0;
        int mm = 0;
        for (int i = n_tri - 1; i >= 0; i--) {
            int qMain = m_linTree[i];
            if (m_linTreeParent[qMain] == -1) {
                for (int j = 0; j < elements[qMain].getSize(); j++) {
                    m_vertOfPolygons[num][mm] = elements[qMain].getEntry(j);
                    mm++;
                }
                num++;
                mm = 0;
            } else {
                int m = elements[qMain].getSize();
                // A child's new corners are the m-2 corners off its shared edge, counted down from
                // corner p; for a triangle this is corner p alone.
                for (int j = 0; j < m - 2; j++) {
                    m_vertOfPolygons[num][mm] = elements[qMain]
                        .getEntry( (m_linTreeParent[qMain] - j + m) % m);
                    mm++;
                }
            }
        }
        // Bounding box per part in the plane; xx and yy end as the largest width and the largest
        // height.
        double[][] BBsizes = new double[m_numOfParts][2];
        m_BBoxdata = new double[m_numOfParts][4];
        double maxXX = 0;
        double maxYY = 0;
        double minXX = 0;
        double minYY = 0;
        for (int i = 0; i < m_numOfParts; i++) {
            minXX = vsByFacRef[m_vertOfPolygons[i][0]].m_data[0];
            minYY = vsByFacRef[m_vertOfPolygons[i][0]].m_data[1];
            maxXX = minXX;
            maxYY = minYY;
            m_BBoxdata[i][0] = minXX;
            m_BBoxdata[i][3] = maxYY;
            m_BBoxdata[i][1] = minYY;
            for (int j = 1; j < m_vertOfPolygons[i].length; j++) {
                if (vsByFacRef[m_vertOfPolygons[i][j]].m_data[0] > maxXX) {
                    maxXX = vsByFacRef[m_vertOfPolygons[i][j]].m_data[0];
                }
                else if (vsByFacRef[m_vertOfPolygons[i][j]].m_data[0] < minXX) {
                    minXX = vsByFacRef[m_vertOfPolygons[i][j]].m_data[0];
                    m_BBoxdata[i][0] = minXX;
                }
                if (vsByFacRef[m_vertOfPolygons[i][j]].m_data[1] > maxYY) {
                    maxYY = vsByFacRef[m_vertOfPolygons[i][j]].m_data[1];
                    m_BBoxdata[i][3] = maxYY;
                }
                else if (vsByFacRef[m_vertOfPolygons[i][j]].m_data[1] < minYY) {
                    minYY = vsByFacRef[m_vertOfPolygons[i][j]].m_data[1];
                    m_BBoxdata[i][1] = minYY;
                }
            }
            BBsizes[i][0] = maxXX - minXX;
            BBsizes[i][1] = maxYY - minYY;
            if (BBsizes[i][0] > xx) {
                xx = BBsizes[i][0];
            }
            if (BBsizes[i][1] > yy) {
                yy = BBsizes[i][1];
            }
        }
        // param is ln 2, so the logarithms below are base 2. If the widest part is more than twice
        // as wide as the tallest is high, the reference height grows by a power of two to bring
        // the ratio between 1 and 2: xx = 10, yy = 3 gives yy = 6.
        double param = Math.log(2);
        if (xx > yy) {
            if (xx > 2 * yy) {
                yy = Math.pow(2, Math.floor(Math.log(xx / yy) / param)) * yy;
            }
        } else {
            if (yy > 2 * xx) {
                xx = Math.pow(2, Math.floor(Math.log(yy / xx) / param)) * xx;
            }
        }
        int[] partSize = new int[m_numOfParts];
        int maxsize = 0;
        int vV, wW;
        // Size class of each part: vV is how often the reference cell can be halved in both
        // directions with the part still fitting, and one more halving of the width makes the
        // class odd. Class i means a cell xx/2^ceil(i/2) wide and yy/2^floor(i/2) high; with an 8
        // by 8 reference, a 3 by 1.5 part gets vV = 1, 12 is not below 8, so class 2, a 4 by 4
        // cell.
        for (int i = 0; i < m_numOfParts; i++) {
            vV = (int) Math.floor(Math.min(Math.log(xx / BBsizes[i][0]) / param,
                                           Math.log(yy / BBsizes[i][1]) /
                                           param));
            if (BBsizes[i][0] * Math.pow(2, vV + 1) < xx) {
                wW = 2 * vV + 1;
            } else {
                wW = vV * 2;
            }
            partSize[i] = wW;
            if (wW > maxsize) {
                maxsize = wW;
            }
        }
        // complexParts[c] lists the parts of class c.
        PiVector[] complexParts = new PiVector[maxsize + 1];
        for (int i = 0; i < maxsize + 1; i++) {
            complexParts[i] = new PiVector(0);
        }
        for (int i = 0; i < m_numOfParts; i++) {
            complexParts[partSize[i]].addEntry(i);
        }
        // N is the total area in reference cells, as class i covers 2^-i of one, and n =
        // ceil(sqrt(N)) reference cells make up one row. Two class-0 and four class-2 parts give N
        // = 3 and n = 2.
        double N = 0;
        for (int i = 0; i < maxsize + 1; i++) {
            N = N + complexParts[i].getSize() / Math.pow(2, i);
        }
        N = (int) Math.ceil(N);
        int n = (int) Math.ceil(Math.sqrt(N));
        m_translatePolygons = new double[m_numOfParts][2];
        int x = 0;
        int y = 0;
        // sky[row] holds the next free column of that row, counted in cells of the smallest class;
        // widthBox and heightBox are that cell's size, enlarged by 5%.
        int[] sky = new int[ (int) (n * Math.pow(2, Math.ceil(maxsize / 2.0)))];
        PdVector boxCenter = m_geomSave.getCenterOfGravity();
        double widthBox = xx / Math.pow(2, Math.ceil(maxsize / 2.0));
        double heightBox = yy / Math.pow(2, Math.floor(maxsize / 2.0));
        widthBox *= m_boxDistFactor;
        heightBox *= m_boxDistFactor;
        int t;

        // Places classes from largest to smallest: a class-i cell spans 2^(ceil(M/2)-ceil(i/2))
        // columns and 2^(floor(M/2)-floor(i/2)) rows, M being the largest class. When the cursor
        // passes the end of a row it moves down one row and resumes at that row's skyline.
        for (int i = 0; i < maxsize + 1; i++) {
            for (int j = 0; j < complexParts[i].getSize(); j++) {
                m_translatePolygons[complexParts[i].m_data[j]][0] =
                    x * widthBox;
                m_translatePolygons[complexParts[i].m_data[j]][1] =
                    y * heightBox;
                x =
                    x +
                    (int) Math.pow(2,
                                   Math.ceil(maxsize / 2.0) -
                                   Math.ceil(i / 2.0));
                t =
                    y +
                    (int) Math.pow(2,
                                   Math.floor(maxsize / 2.0) -
                                   Math.floor(i / 2.0));
                for (int mi = y; mi < t; mi++) {
                    sky[mi] = x;
                }
                while (x >= sky.length && y < sky.length - 1) {
                    y++;
                    x = sky[y];
                }

            }
        }
        // Moves each part so its bounding box minimum lands on its cell corner; the other branch
        // turns the part a quarter turn, sending (x, y) to (-y + tx + maxY, x + ty - minX).
        for (int i = 0; i < m_vertOfPolygons.length; i++) {
            for (int j = 0; j < m_vertOfPolygons[i].length; j++) {
                if (m_BBoxdata[i][2] == 0) {
                    vsByFacRef[m_vertOfPolygons[i][j]].m_data[0] +=
                        m_translatePolygons[i][0] - m_BBoxdata[i][0];
                    vsByFacRef[m_vertOfPolygons[i][j]].m_data[1] +=
                        m_translatePolygons[i][1] - m_BBoxdata[i][1];
                } else {
                    double patt = vsByFacRef[m_vertOfPolygons[i][j]].m_data[0];
                    vsByFacRef[m_vertOfPolygons[i][j]].m_data[0] +=
                        ( -vsByFacRef[m_vertOfPolygons[i][j]].m_data[1]
                         - vsByFacRef[m_vertOfPolygons[i][j]].m_data[0]) +
                        (m_translatePolygons[i][0] + m_BBoxdata[i][3]);
                    vsByFacRef[m_vertOfPolygons[i][j]].m_data[1] +=
                        (patt - vsByFacRef[m_vertOfPolygons[i][j]].m_data[1]) +
                        (m_translatePolygons[i][1] - m_BBoxdata[i][0]);
                }
            }
        }
        // Shifts the layout and the stored offsets so its centre of gravity matches the folded
        // shape's in x and y; flatten reuses the offsets and so reproduces this position.
        PdVector boxCenter2 = m_geom.getCenterOfGravity();
        double xTrans = boxCenter.m_data[0] - boxCenter2.m_data[0];
        double yTrans = boxCenter.m_data[1] - boxCenter2.m_data[1];
        for (int i = 0; i < maxsize + 1; i++) {
            for (int j = 0; j < complexParts[i].getSize(); j++) {
                m_translatePolygons[complexParts[i].m_data[j]][0] += xTrans;
                m_translatePolygons[complexParts[i].m_data[j]][1] += yTrans;
            }
        }
        for (int i = 0; i < m_vertOfPolygons.length; i++) {
            for (int j = 0; j < m_vertOfPolygons[i].length; j++) {
                vsByFacRef[m_vertOfPolygons[i][j]].m_data[0] += xTrans;
                vsByFacRef[m_vertOfPolygons[i][j]].m_data[1] += yTrans;
            }
        }
        // Lifts the flat layout to the height of the folded shape's centre of gravity.
        int numVertices = m_geom.getNumVertices();
        for (int i = 0; i < numVertices; i++) {
            vsByFacRef[i].m_data[2] += (boxCenter.m_data[2]);
        }

        m_isUnfold = true;
        // Later code reads a -1 in this neighbour table, where m_geomSave has a neighbour, as a
        // cut edge.
        m_geom.makeNeighbour();
        m_geom.makeElementNormals();
        m_geom.makeVertexNormals();
        PdVector[] bounds = m_geom.getBounds();
        m_diamBB[1] = PdVector.dist(bounds[0], bounds[1]);
    }

    /**
     * Reduces the number of parts by regluing cut edges and returns whether the part count
     * changed. A downhill phase moves smaller parts onto larger ones; unless m_bquickImprove is
     * set, rounds of uphill and downhill passes follow until ten rounds bring no gain. The
     * resulting gluing is laid out again with overlaps ignored and m_linTree rebuilt breadth
     * first.
     */
    public boolean improveUnfolding() {

        // The animation and the progress updates both change m_geom, so the animation is stopped
        // first.
        if (m_anim.isRunning() && m_bUpdateWhileImprove) {
            stopAnimation();
        }

        if (m_bUpdateWhileImprove) {
            // Flattens with no element fixed, so m_geom holds the packed planar layout for the 2D
            // tests in resort; the choice is restored right after.
            int firstis = m_fixedElement;
            m_fixedElement = -1;
            flatten(1);
            m_fixedElement = firstis;
        }
        m_isImproving = true;
        // Number of parts before improving; with one part or none there is nothing to glue.
        int initialState = assureElemTreeTable();
        int oldState = initialState;

        if (initialState <= 1) {
            m_isImproving = false;
            return false;
        }
        boolean allESnain = false;

        // Up to ten downhill passes, stopping early once a pass changes nothing.
        for (int i = 0; !allESnain && i < 10; i++) {
            allESnain = resort(false);
            oldState = assureElemTreeTable();
            if (m_bStopImproving) {
                break;
            }
        }
        if (!m_bquickImprove) {
            int unchanged = 0;

            // Each round tries uphill moves, then downhill moves; a round that ends without fewer
            // parts counts as unchanged, and ten of those or a single part end the search. The
            // label lets a stop request leave from inside the inner loops.
            improve:
            while (unchanged < 10 && oldState > 1) {
                int midState = oldState;

                boolean allESfar = false;
                for (int i = 0; !allESfar && i < 10; i++) {
                    allESfar = resort(true);
                    oldState = assureElemTreeTable();
                    if (m_bStopImproving) {
                        break improve;
                    }
                }

                boolean allESnear = false;
                for (int i = 0; !allESnear && i < 10; i++) {
                    allESnear = resort(false);
                    oldState = assureElemTreeTable();
                    if (m_bStopImproving) {
                        break improve;
                    }
                }
                if (midState <= oldState) {
                    unchanged++;
                }
                else {
                    // Progress is shown only when the part count actually dropped and updates are
                    // wanted.
                    if (m_numOfParts != oldState && m_bUpdateWhileImprove) {
                        m_numOfParts = oldState;
                        update(this);
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException exc) {}
                    }
                }
            }
        }

        // Puts the original coordinates back through the current corner indices and clears every
        // parent side before the layout is computed again.
        setVertexPos();
        m_geom.removeUnusedVertices();
        int neSize = m_geom.getNumElements();
        for (int i = 0; i < neSize; i++) {
            m_linTreeParent[i] = -1;
        }
        m_isFlat = false;
        m_isUnfold = false;
        int neSize2 = m_geom.getNumElements();
        // prevNeighbours keeps a deep copy of m_geomSave's neighbour table, made before the
        // PiVector.copy calls touch it.
        PiVector prevNeighbours[] = new PiVector[neSize2];
        PiVector oldNeighbours[] = m_geomSave.getNeighbours();
        PiVector neighbours[] = m_geom.getNeighbours();
        int actSize = 0;
        for (int i = 0; i < neSize2; i++) {
            actSize = oldNeighbours[i].getSize();
            prevNeighbours[i] = new PiVector(actSize);
            for (int j = 0; j < actSize; j++) {
                prevNeighbours[i].m_data[j] = oldNeighbours[i].m_data[j];
            }
        }
        PiVector.copy(oldNeighbours, 0, neighbours, 0, neSize2);
        // Relayout with crossings ignored and without a nested improvement; both flags are cleared
        // right after.
        noOverlaps = true;
        m_bNoImprove = true;
        flatten(1);
        m_bNoImprove = false;
        noOverlaps = false;

        // The centre element is chosen again for the new layout.
        m_fixedElement = computeCenterElement();
        PiVector.copy(oldNeighbours, 0, prevNeighbours, 0, neSize2);

        m_isImproving = false;
        // Rebuilds m_linTree so each tree again follows its root.
        rebuildLinTreeBreadthFirst();
        // Reports a change only if the part count differs from the one at the start.
        if (initialState == oldState) {
            return false;
        }
        return true;
    }


    /**
     * Animation callback: flattens to the new time unless improvement is running; m_bAnimIsRunning
     * lets stopAnimation wait for the call to end.
     */
    public boolean setTime(PsTimeEvent evt) {
        if (m_isImproving) {
            return true;
        }
        m_bAnimIsRunning = true;
        timestep(evt.getTime());
        m_bAnimIsRunning = false;
        return true;
    }


    /**
     * Builds one trapezoid tab per cut edge in m_splice from the current flat layout. A cut edge
     * is an original interior edge whose neighbour in m_geom is -1; counting it only from its
     * lower-indexed element gives one tab per edge.
     */
    private void computeSplices() {
        int numSplices = 0;
        PiVector[] neI = m_geom.getNeighbours();
        PiVector[] neO = m_geomSave.getNeighbours();
        PiVector[] eI = m_geom.getElements();
        int numTris = m_geom.getNumElements();
        double averageDist = 0;
        for (int i = 0; i < numTris; i++) {
            int triSize = eI[i].getSize();
            for (int k = 0; k < triSize; k++) {
                // Boundary edges have neighbour -1 in m_geomSave too and fail the index test.
                if (i < neO[i].m_data[k] &&
                    neI[i].m_data[k] == -1) {
                    numSplices++;
                    if (m_bFixedSpliceSize) {
                        averageDist +=
                            PdVector.dist(m_geom.getVertex(
                                eI[i].m_data[ (k + 1) % triSize]),
                                           m_geom.getVertex(eI[i].m_data[ (k + 2) %
                                triSize]));
                    }
                }
            }
        }
        // Mean cut-edge length; with no cut edges the loops below write nothing.
        averageDist = averageDist / numSplices;
        // Four vertices per tab, tab k using indices 4k to 4k+3.
        m_splice.setNumElements(numSplices);
        m_splice.setNumVertices(numSplices * 4);
        // Flip choices survive as long as the number of tabs is unchanged.
        if (m_bFlipSplice == null ||
            m_bFlipSplice.length != numSplices) {
            m_bFlipSplice = new boolean[numSplices];
            for (int i = 0; i < numSplices; i++) {
                m_bFlipSplice[i] = false;
            }
        }
        int i = 0;
        PdVector v = new PdVector(3);
        // All tab vertices get the z of the folded shape's centre of gravity, the height of the
        // flat layout.
        v.m_data[2] = m_geomSave.getCenterOfGravity().m_data[2];
        PiVector[] neighboursAfter = m_geom.getNeighbours();
        PiVector[] neighbourBefore = m_geomSave.getNeighbours();
        PdVector[] vertAfter = m_geom.getVertices();
        PdVector[] vertices = m_splice.getVertices();
        PiVector[] elements = m_geom.getElements();
        double orig2XBase = 1 - SPLICES_FIRST;
        double newX1 = 0;
        double newY1 = 0;
        double newX2 = 0;
        double newY2 = 0;
        double triLen = 0;
        double f = -1;
        // Same test and order as the counting loop, so tab k matches flip flag k.
        for (int tr = 0; tr < m_geom.getNumElements(); tr++) {
            for (int nb = 0; nb < elements[tr].getSize(); nb++) {
                if ( (tr < neighbourBefore[tr].m_data[nb] &&
                      neighboursAfter[tr].m_data[nb] == -1)) {
                    double p0x, p0y, p1x, p1y;
                    int oppLocInd = -1;
                    // i counts tab vertices, so i/4 is the current tab. A flipped tab uses the
                    // neighbour's copy of the edge and its far corner.
                    if (m_bFlipSplice[i / 4]) {
                        oppLocInd = m_geomSave.getOppVertexLocInd(tr, nb);
                        p0x =
                            vertAfter[elements[neighbourBefore[tr].m_data[nb]].m_data[
                            ( (oppLocInd + 1) %
                             elements[neighbourBefore[tr].m_data[nb]].
                             getSize())]]
                            .m_data[0];
                        p0y =
                            vertAfter[elements[neighbourBefore[tr].m_data[nb]].m_data[
                            ( (oppLocInd + 1) %
                             elements[neighbourBefore[tr].m_data[nb]].
                             getSize())]]
                            .m_data[1];
                        p1x =
                            vertAfter[elements[neighbourBefore[tr].m_data[nb]].m_data[
                            ( (oppLocInd + 2) %
                             elements[neighbourBefore[tr].m_data[nb]].
                             getSize())]]
                            .m_data[0];
                        p1y =
                            vertAfter[elements[neighbourBefore[tr].m_data[nb]].m_data[
                            ( (oppLocInd + 2) %
                             elements[neighbourBefore[tr].m_data[nb]].
                             getSize())]]
                            .m_data[1];
                    } else {
                        p0x = vertAfter[elements[tr].m_data[ ( (nb + 1) %
                                                              elements[tr].
                                getSize())]].
                            m_data[0];
                        p0y = vertAfter[elements[tr].m_data[ ( (nb + 1) %
                                                              elements[tr].
                                getSize())]].
                            m_data[1];
                        p1x = vertAfter[elements[tr].m_data[ ( (nb + 2) %
                                                              elements[tr].
                                getSize())]].
                            m_data[0];
                        p1y = vertAfter[elements[tr].m_data[ ( (nb + 2) %
                                                              elements[tr].
                                getSize())]].
                            m_data[1];
                    }
                    // Base corners at 12.5% and 87.5% along the edge from p0.
                    v.m_data[0] = p0x * (orig2XBase) + p1x * (SPLICES_FIRST);
                    v.m_data[1] = p0y * (orig2XBase) + p1y * (SPLICES_FIRST);
                    vertices[i++].copyArray(v);

                    v.m_data[0] = p0x * (SPLICES_FIRST) + p1x * (orig2XBase);
                    v.m_data[1] = p0y * (SPLICES_FIRST) + p1y * (orig2XBase);
                    vertices[i++].copyArray(v);

                    // i has advanced by two, and i/4 still names the same tab.
                    if (m_bFlipSplice[i / 4]) {
                        newX1 = vertAfter[elements[neighbourBefore[tr].m_data[nb]].m_data[
                            oppLocInd]].m_data[0];
                        newY1 = vertAfter[elements[neighbourBefore[tr].m_data[nb]].m_data[
                            oppLocInd]].m_data[1];
                    } else {
                        newX1 =
                            vertAfter[elements[tr].m_data[nb]].m_data[0];
                        newY1 =
                            vertAfter[elements[tr].m_data[nb]].m_data[1];
                    }

                    triLen =
                        PdVector.dist(vertAfter[elements[tr].m_data[ ( (nb + 1) %
                            elements[tr].getSize())]],
                                       vertAfter[elements[tr].m_data[ ( (nb + 2) %
                            elements[tr].getSize())]]);
                    // f scales the edge-length perpendicular below: with a mean cut length of 2
                    // and this edge 4 long, f = 0.2/4 = 0.05, so the tab is 0.2 high, like every
                    // other tab.
                    if (m_bFixedSpliceSize && triLen > 1.0e-10) {
                        f = (averageDist * SPLICES_THIRD) / triLen;
                    } else {
                        f = SPLICES_THIRD;
                    }
                    // offset the splice to the side away from the opposite vertex
                    if ( (p1y - p0y) * (newX1 - p0x) + (p0x - p1x) * (newY1 - p0y) < 0) {
                        // (p1y - p0y, p0x - p1x) is the edge turned by a right angle, with the
                        // edge's length; the outer corners sit at 67.5% and then 32.5% along the
                        // edge, keeping a proper corner order for the quad.
                        newX2 = (p1y - p0y) * (f) + (SPLICES_SECOND) * p0x +
                            (1 - (SPLICES_SECOND)) * p1x;
                        newY2 = (p0x - p1x) * (f) + (SPLICES_SECOND) * p0y +
                            (1 - (SPLICES_SECOND)) * p1y;
                        v.m_data[0] = newX2;
                        v.m_data[1] = newY2;
                        vertices[i++].copyArray(v);

                        newX2 = (p1y - p0y) * (f) + (1 - (SPLICES_SECOND)) * p0x +
                            (SPLICES_SECOND) * p1x;
                        newY2 = (p0x - p1x) * (f) + (1 - (SPLICES_SECOND)) * p0y +
                            (SPLICES_SECOND) * p1y;
                        v.m_data[0] = newX2;
                        v.m_data[1] = newY2;
                        vertices[i++].copyArray(v);
                    } else {
                        newX2 = (p0y - p1y) * (f) + (SPLICES_SECOND) * p0x +
                            (1 - (SPLICES_SECOND)) * p1x;
                        newY2 = (p1x - p0x) * (f) + (SPLICES_SECOND) * p0y +
                            (1 - (SPLICES_SECOND)) * p1y;
                        v.m_data[0] = newX2;
                        v.m_data[1] = newY2;
                        vertices[i++].copyArray(v);

                        newX2 = (p0y - p1y) * (f) + (1 - (SPLICES_SECOND)) * p0x +
                            (SPLICES_SECOND) * p1x;
                        newY2 = (p1x - p0x) * (f) + (1 - (SPLICES_SECOND)) * p0y +
                            (SPLICES_SECOND) * p1y;
                        v.m_data[0] = newX2;
                        v.m_data[1] = newY2;
                        vertices[i++].copyArray(v);
                    }
                }
            }
        }
        // Each tab uses its own four vertices: base near p0, base near p1, outer corner near p1,
        // outer corner near p0.
        for (int ii = 0; ii < m_splice.getNumElements(); ii++) {
            m_splice.setElement(ii, 4 * ii, 4 * ii + 1, 4 * ii + 2, 4 * ii + 3);
        }
        m_splice.makeVertexNormals();
        m_splice.makeElementNormals();
    }


    public PsAnimation getAnimation() {
        return m_anim;
    }


    public void setAnimation(PsAnimation anim) {
        m_anim = anim;
    }


    /**
     * Moves the tabs, computed on the layout without a fixed element, by the transform of the last
     * fixElement call: subtract m_trans, apply m_trafo, add the original first corner of the fixed
     * element.
     */
    private void transformSplice() {
        if (!m_isFlat || !m_showSplice || !m_bFixElem || m_trafo == null ||
            m_fixedElement < 0) {
            return;
        }
        PdVector[] spliceVertices = m_splice.getVertices();
        PdVector rotCenter =
            m_geomSave.getVertex(
                m_geomSave.getElement(m_fixedElement).m_data[0]);
        int numSpliceVertices = m_splice.getNumVertices();
        PdVector transformment = new PdVector(3);
        for (int i = 0; i < numSpliceVertices; i++) {
            spliceVertices[i].sub(m_trans);
            transformment.copyArray(spliceVertices[i]);
            spliceVertices[i].leftMultMatrix(m_trafo, transformment);
            spliceVertices[i].add(rotCenter);
        }
    }


    /**
     * Stops the animation and waits up to ten seconds, in steps of 100 ms, for a running setTime
     * to finish.
     */
    protected void stopAnimation() {
        if (m_anim == null || !m_anim.isRunning()) {
            return;
        }

        int count = -10000;
        m_anim.stop();
        while (m_bAnimIsRunning && count < 0) {
            try {
                Thread.sleep(100);
            } catch (Exception e) {}
            count += 100;
        }
        // count reaches 0 only after the whole wait ran out.
        if (count == 0) {
            PsDebug.warning("animation has not been stopped properly.");
        }
    }


    /**
     * Dispatches updates by sender. A change of m_geom from elsewhere restarts with setGeometry;
     * tagged polygons toggle the pick of an edge and its partner and trigger recompute; tagged
     * tabs flip sides; an update of this workshop refreshes the polygon set before the base class
     * handles it.
     */
    public boolean update(Object geom) {
        if (geom == m_geom) {

            if (isUpdateSender()) {
                return true;
            }

            // An external change invalidates the layout, so the workshop starts over with the same
            // object.
            setGeometry(m_geom);
            return true;
        } else if (geom == m_polygonSet) {
            if (m_bPolygonSetUpdate) {
                return true;
            }
            int numOfPolygons = m_polygonSet.getNumPolygons();
            for (int i = 0; i < numOfPolygons; i++) {
                // Tag 1 marks a picked polygon; it is cleared so the next pick is seen again, and
                // boundary polygons, which have no partner, are only cleared.
                if (m_polygonSet.hasTagPolygon(i, 1)) {
                    m_polygonSet.clearTagPolygon(i, 1);
                    if (m_partnerPolygon[i] != -1) {
                        m_polygonSet.clearTagPolygon(m_partnerPolygon[i],
                                                      1);
                        if (!m_polygonIsSelected[i]) {
                            m_polygonIsSelected[i] = true;
                            m_polygonIsSelected[m_partnerPolygon[i]] = true;
                            m_polygonSet.setPolygonColor(i, m_edgeSelectedColor);
                            m_polygonSet.setPolygonColor(m_partnerPolygon[i],
                                                          m_edgeSelectedColor);
                        }
                        else {
                            m_polygonIsSelected[i] = false;
                            m_polygonIsSelected[m_partnerPolygon[i]] = false;
                            m_polygonSet.setPolygonColor(i,
                                    m_edgeUnselectedColor);
                            m_polygonSet.setPolygonColor(m_partnerPolygon[i],
                                    m_edgeUnselectedColor);
                        }
                    }

                }
            }
            // Lays the surface out again with the new picks, which drive the layout under
            // WEIGHT_BY_SELECTION.
            recompute();
            return true;
        } else if (geom == m_splice) {
            // Ignores the update that showSplices itself sends.
            if (!m_bSpliceUpdate) {
                int ndSplices = m_splice.getNumElements();
                for (int i = 0; i < ndSplices; i++) {
                    if (m_splice.hasTagElement(i, 1)) {
                        m_splice.clearTagElement(i, 1);
                        // Moves the tab to the other copy of its edge.
                        m_bFlipSplice[i] = !m_bFlipSplice[i];
                    }
                }
                showSplices();
                m_bSpliceUpdate = true;
                m_splice.update(m_splice);
                m_bSpliceUpdate = false;
                return true;
            }
            return true;
        }
        if (geom == this) {
            if (m_bShowPolygonSet) {
                flattenPolygonSet();
                m_bPolygonSetUpdate = true;
                m_polygonSet.update(null);
                m_bPolygonSetUpdate = false;
            }
        }
        return super.update(geom);
    }


    /**
     * Starts improveUnfolding on a new thread unless one is already running; run resets the flags
     * when done.
     */
    public void start() {
        if (!m_bStopped || m_bRunning) {
            return;
        }
        m_bRunning = true;
        m_bStopped = false;
        m_thread = new Thread(this, "JavaView: Improve Unfolding");
        m_thread.setPriority(Thread.NORM_PRIORITY);
        m_thread.start();
    }


    /** Applies the affine 2x3 matrix to the xy-coordinates of orig. */
    protected final PdVector transform(PdMatrix transfo, PdVector orig, PdVector vec) {
        // orig and vec must be different objects, since vec's x is written before orig's x is read
        // again for y; vec's z is left unchanged.
        vec.m_data[0] = transfo.m_data[0][0] * orig.m_data[0] +
                transfo.m_data[0][1] * orig.m_data[1] +
                transfo.m_data[0][2];
        vec.m_data[1] = transfo.m_data[1][0] * orig.m_data[0] +
                transfo.m_data[1][1] * orig.m_data[1] +
                transfo.m_data[1][2];
        return vec;
    }


    /**
     * Read when computeUnfolding runs, so it takes effect at the next layout.
     */
    public void setWeight(int weight) {
        m_weight = weight;
    }


    public int getWeight() {
        return m_weight;
    }


    /**
     * Maps time t linearly onto delta between 0 and 1: with times 0 to 100, t = 25 gives 0.25.
     * With auto fit, the camera fit follows the same fraction between the folded and the flat
     * diameter.
     */
    protected void timestep(double t) {
        double delta = (t - m_anim.getMinTime()) /
                (m_anim.getMaxTime() - m_anim.getMinTime());
        flatten(delta);

        showSplices();
        if (m_bAutoFit && m_display != null) {
            PvCameraIf cam = m_display.getCamera();
            if (cam instanceof PvCamera) {
                PvCamera myCam = (PvCamera) cam;
                delta = (t - m_anim.getMinTime()) /
                    (m_anim.getMaxTime() - m_anim.getMinTime());
                myCam.fit(m_diamBB[0] * (1 - delta) + m_diamBB[1] * delta);
            } else {
                m_display.fit();
            }
        }
        update(this);
    }


    /**
     * Adds the edge polygons to the display and listens to them, so picks arrive in update;
     * removal undoes both. Needs a display.
     */
    public void showPolygonSet(boolean polySet) {
        m_bShowPolygonSet = polySet;
        if (polySet) {
            m_display.addGeometry(m_polygonSet);
            m_display.selectGeometry(m_polygonSet);
            m_polygonSet.addUpdateListener(this);
        } else {
            if (m_display.containsGeometry(m_polygonSet)) {
                m_display.removeGeometry(m_polygonSet);
                m_display.selectGeometry(m_geom);
            }
            if (m_polygonSet.hasUpdateListener(this)) {
                m_polygonSet.removeUpdateListener(this);
            }
        }
    }


    public boolean isStopped() {
        return m_bStopped;
    }


    public boolean isRunning() {
        return m_bRunning;
    }


    public boolean isFittingGeometry() {
        return m_bAutoFit;
    }


    /**
     * Leaves the workshop without keeping tabs or edge polygons in the display.
     */
    public void cancel() {
        stopAnimation();
        removeSplice();
        showPolygonSet(false);
        super.cancel();
    }


    /**
     * Copies original coordinates into m_geom corner by corner: corner j of element i takes the
     * position of corner j of the same element in m_geomSave, so renumbered shared vertices get a
     * consistent place. Neighbours are then rebuilt.
     */
    protected void setVertexPos() {
        PdVector vertCur[] = m_geom.getVertices();
        PiVector eleCur[] = m_geom.getElements();
        PdVector vert[] = m_geomSave.getVertices();
        PiVector ele[] = m_geomSave.getElements();
        int n_tri = m_geom.getNumElements();
        for (int i = 0; i < n_tri; i++) {
            for (int j = 0; j < eleCur[i].getSize(); j++) {
                int k = -1;
                do {
                    // k is incremented while the left side is evaluated, before the right side is
                    // read, so both sides use the same index and coordinates 0 to 2 are copied.
                    vertCur[eleCur[i].m_data[j]].m_data[ ++k] =
                        vert[ele[i].m_data[j]].m_data[k];
                }
                while (k < 2);
            }
        }
        m_geom.makeNeighbour();
        return;
    }


    public void unfold() {
        flatten(1);
    }


    /**
     * Names edge polygons for display. In the active angle mode both halves of an interior edge
     * show its fold angle whether picked or not, and boundary polygons get an empty name; the
     * number mode would give each unpicked interior edge a shared running number.
     */
    private void labelPolygons() {
        int numOfPolygons = m_polygonSet.getNumPolygons();
        int counter = 1;
        int numOfPartners = 0;
        for (int i = 0; i < numOfPolygons; i++) {
            if (!m_polygonIsSelected[i]) {
                if (m_partnerPolygon[i] > i) {
                    numOfPartners++;
                }
            }
        }
        for (int i = 0; i < numOfPolygons; i++) {
            if (!m_polygonIsSelected[i]) {
                if (m_partnerPolygon[i] > i) {
                    if (m_polygonLabelType == EDGE_NUMBER) {
                        m_polygonSet.getPolygon(i).setName("" + (counter));
                        m_polygonSet.getPolygon(m_partnerPolygon[i]).
                            setName("" +
                                    (counter));
                    } else {
                        m_polygonSet.getPolygon(i).setName("" +
                                (m_edgeFoldingAngle[i]));
                        m_polygonSet.getPolygon(m_partnerPolygon[i]).
                            setName(
                                "" +
                                (m_edgeFoldingAngle[m_partnerPolygon[i]]));
                    }
                    counter++;
                } else if (m_partnerPolygon[i] == -1) {
                    if (m_polygonLabelType == EDGE_NUMBER) {
                        m_polygonSet.getPolygon(i).setName("");
                    } else {
                        m_polygonSet.getPolygon(i).setName("");
                    }
                }
            } else {
                if (m_polygonLabelType == EDGE_NUMBER) {
                    m_polygonSet.getPolygon(i).setName("");
                } else {
                    m_polygonSet.getPolygon(i).setName("" +
                            (m_edgeFoldingAngle[i]));
                }
                if (m_partnerPolygon[i] != -1) {
                    if (m_polygonLabelType == EDGE_NUMBER) {
                        m_polygonSet.getPolygon(m_partnerPolygon[i]).setName("");
                    } else {
                        m_polygonSet.getPolygon(m_partnerPolygon[i]).setName("" +
                            (m_edgeFoldingAngle[m_partnerPolygon[i]]));
                    }
                }
            }
        }
        m_polygonSet.showPolygonLabels(true);
    }


    /**
     * Checks whether boundary edges of the elements begin..end of m_linTree,
     * transformed by rc_boxes, cross boundary edges of the elements
     * fix_pos..fix_end, transformed by boxes_noedge.
     */
    protected boolean doIntersect(int begin, int end, PdMatrix rc_boxes,
                                   int fix_pos, int fix_end,
                                   PdMatrix boxes_noedge) {
        // Tolerance for the intersection tests below.
        double eps2 = 1e-12;
        PiVector[] neighbours = m_geom.getNeighbours();
        PdVector[] vertices = m_geom.getVertices();
        PiVector[] elements = m_geom.getElements();
        // bounding box of the fixed elements: minX, maxX, minY, maxY
        double len_allBB[] = new double[4];
        // No transform given: the identity 2x3 matrix.
        if (rc_boxes == null) {
            rc_boxes = new PdMatrix(2, 3);
            rc_boxes.m_data[0][0] = 1;
            rc_boxes.m_data[1][1] = 1;
            rc_boxes.m_data[1][0] = 0;
            rc_boxes.m_data[0][1] = 0;
            rc_boxes.m_data[1][2] = 0;
            rc_boxes.m_data[0][2] = 0;
        }
        // Bounding box of the fixed range, used to skip moving edges far from it.
        if (boxes_noedge == null) {
            len_allBB[0] = vertices[elements[m_linTree[fix_pos]].m_data[0]].
                m_data[0];
            len_allBB[2] = vertices[elements[m_linTree[fix_pos]].m_data[0]].
                m_data[1];
            len_allBB[1] = len_allBB[0];
            len_allBB[3] = len_allBB[2];
            for (int i = fix_pos; i < fix_end + 1; i++) {
                int size = elements[m_linTree[i]].getSize();
                for (int j = 0; j < size; j++) {
                    if (vertices[elements[m_linTree[i]].m_data[j]].m_data[0] <
                        len_allBB[0]) {
                        len_allBB[0] = vertices[elements[m_linTree[i]].m_data[j]].
                            m_data[0];
                    } else if (vertices[elements[m_linTree[i]].m_data[j]].
                               m_data[0] >
                               len_allBB[1]) {
                        len_allBB[1] = vertices[elements[m_linTree[i]].m_data[j]].
                            m_data[0];
                    }
                    if (vertices[elements[m_linTree[i]].m_data[j]].m_data[1] <
                        len_allBB[2]) {
                        len_allBB[2] = vertices[elements[m_linTree[i]].m_data[j]].
                            m_data[1];
                    } else if (vertices[elements[m_linTree[i]].m_data[j]].
                               m_data[1] >
                               len_allBB[3]) {
                        len_allBB[3] = vertices[elements[m_linTree[i]].m_data[j]].
                            m_data[1];
                    }
                }
            }
        } else {
            // With boxes_noedge the fixed corners are transformed before entering the box.
            PdVector tempVert = new PdVector(m_geom.getDimOfVertices());
            len_allBB[0] = transform(boxes_noedge,
                                        vertices[elements[m_linTree[fix_pos]].
                                        m_data[0]],
                                        tempVert).m_data[0];
            len_allBB[2] = transform(boxes_noedge,
                                        vertices[elements[m_linTree[fix_pos]].
                                        m_data[0]],
                                        tempVert).m_data[1];
            len_allBB[1] = len_allBB[0];
            len_allBB[3] = len_allBB[2];
            for (int i = fix_pos; i < fix_end + 1; i++) {
                int size = elements[m_linTree[i]].getSize();
                for (int j = 0; j < size; j++) {
                    if (transform(boxes_noedge,
                                   vertices[elements[m_linTree[i]].
                                  m_data[j]], tempVert).m_data[0] <
                        len_allBB[0]) {
                        len_allBB[0] = transform(boxes_noedge,
                                                  vertices[elements[m_linTree[i]].
                                m_data[j]], tempVert).m_data[0];
                    } else if (transform(boxes_noedge,
                                          vertices[elements[m_linTree[i]].
                                        m_data[j]], tempVert).m_data[0] >
                               len_allBB[1]) {
                        len_allBB[1] = transform(boxes_noedge,
                                                  vertices[elements[m_linTree[i]].
                                m_data[j]], tempVert).m_data[0];
                    }
                    if (transform(boxes_noedge,
                                   vertices[elements[m_linTree[i]].
                                  m_data[j]], tempVert).m_data[1] <
                        len_allBB[2]) {
                        len_allBB[2] = transform(boxes_noedge,
                                                  vertices[elements[m_linTree[i]].
                                m_data[j]], tempVert).m_data[1];
                    } else if (transform(boxes_noedge,
                                          vertices[elements[m_linTree[i]].
                                        m_data[j]], tempVert).m_data[1] >
                               len_allBB[3]) {
                        len_allBB[3] = transform(boxes_noedge,
                                                  vertices[elements[m_linTree[i]].
                                m_data[j]], tempVert).m_data[1];
                    }
                }
            }
        }

        PdVector tempV2 = new PdVector(3);
        for (int ti = begin; ti < end + 1; ti++) {
            int size = elements[m_linTree[ti]].getSize();
            for (int nb1 = 0; nb1 < size; nb1++) {
                // Only sides without a glued neighbour, the outline of the moving piece, are
                // tested.
                if (neighbours[m_linTree[ti]].m_data[nb1] != -1) {
                    continue;
                }
                // The moving edge starts at (vec4_1, vec4_3); after the subtraction below (vec4_2,
                // vec4_4) is its direction.
                transform(rc_boxes,
                          vertices[elements[m_linTree[ti]].m_data[ (nb1 + 1) % size]],
                          tempV2);
                double vec4_1 = tempV2.m_data[0];
                double vec4_3 = tempV2.m_data[1];

                transform(rc_boxes,
                          vertices[elements[m_linTree[ti]].m_data[ (nb1 + 2) % size]],
                          tempV2);
                double vec4_2 = tempV2.m_data[0];
                double vec4_4 = tempV2.m_data[1];
                if (Math.min(vec4_1, vec4_2) > len_allBB[1] ||
                    Math.max(vec4_1, vec4_2) < len_allBB[0] ||
                    Math.min(vec4_3, vec4_4) > len_allBB[3] ||
                    Math.max(vec4_3, vec4_4) < len_allBB[2]) {
                    continue;
                }
                vec4_2 -= vec4_1;
                vec4_4 -= vec4_3;
                transform(rc_boxes,
                          vertices[elements[m_linTree[ti]].m_data[nb1]], tempV2);
                // Orients the edge so the element's opposite corner lies on its left: for
                // (0,0)-(1,0) with corner (0.5,-1) the cross product is -1, so the edge is
                // reversed to run from (1,0) to (0,0).
                if (vec4_2 * (tempV2.m_data[1] - vec4_3) -
                    vec4_4 * (tempV2.m_data[0] - vec4_1) < 0) {
                    vec4_1 += vec4_2;
                    vec4_3 += vec4_4;
                    vec4_2 = -vec4_2;
                    vec4_4 = -vec4_4;
                }

                for (int ti2 = fix_pos; ti2 < fix_end + 1; ti2++) {
                    int size2 = elements[m_linTree[ti2]].getSize();
                    for (int nb2 = 0; nb2 < size2; nb2++) {
                        if (neighbours[m_linTree[ti2]].m_data[nb2] != -1) {
                            continue;
                        }
                        double xpos1, ypos1, xpos2, ypos2, xpos3, ypos3;
                        if (boxes_noedge != null) {
                            transform(boxes_noedge,
                                      vertices[elements[m_linTree[ti2]].m_data[ (
                                    nb2 + 1) % size2]],
                                      tempV2);
                            xpos1 = tempV2.m_data[0];
                            ypos1 = tempV2.m_data[1];
                            transform(boxes_noedge,
                                      vertices[elements[m_linTree[ti2]].m_data[ (
                                    nb2 + 2) % size2]],
                                      tempV2);
                            xpos2 = tempV2.m_data[0];
                            ypos2 = tempV2.m_data[1];

                            // Edges whose boxes only touch or are apart are skipped; the fixed
                            // edge is then oriented the same way as the moving one.
                            if (Math.min(xpos1, xpos2) >=
                                Math.max(vec4_1, vec4_2 + vec4_1) ||
                                Math.max(xpos1, xpos2) <=
                                Math.min(vec4_1, vec4_2 + vec4_1) ||
                                Math.min(ypos1, ypos2) >=
                                Math.max(vec4_3, vec4_4 + vec4_3) ||
                                Math.max(ypos1, ypos2) <=
                                Math.min(vec4_3, vec4_4 + vec4_3)
                                ) {
                                continue;
                            }
                            xpos2 -= xpos1;
                            ypos2 -= ypos1;
                            transform(boxes_noedge,
                                      vertices[elements[m_linTree[ti2]].m_data[
                                      nb2]],
                                      tempV2);
                            xpos3 = tempV2.m_data[0];
                            ypos3 = tempV2.m_data[1];

                            if (xpos2 * (ypos3 - ypos1) - ypos2 * (xpos3 - xpos1) <
                                0) {
                                xpos1 += xpos2;
                                ypos1 += ypos2;
                                xpos2 = -xpos2;
                                ypos2 = -ypos2;
                            }
                        } else {
                            xpos1 = vertices[elements[m_linTree[ti2]].m_data[ (nb2 + 1) %
                                                  size2]].
                                m_data[0];
                            ypos1 = vertices[elements[m_linTree[ti2]].m_data[ (nb2 + 1) %
                                                  size2]].
                                m_data[1];
                            xpos2 = vertices[elements[m_linTree[ti2]].m_data[ (nb2 + 2) %
                                                  size2]].
                                m_data[0];
                            ypos2 = vertices[elements[m_linTree[ti2]].m_data[ (nb2 + 2) %
                                                  size2]].
                                m_data[1];
                            if (Math.min(xpos1, xpos2) >=
                                Math.max(vec4_1, vec4_2 + vec4_1) ||
                                Math.max(xpos1, xpos2) <=
                                Math.min(vec4_1, vec4_2 + vec4_1) ||
                                Math.min(ypos1, ypos2) >=
                                Math.max(vec4_3, vec4_4 + vec4_3) ||
                                Math.max(ypos1, ypos2) <=
                                Math.min(vec4_3, vec4_4 + vec4_3)
                                ) {
                                continue;
                            }
                            xpos2 -= xpos1;
                            ypos2 -= ypos1;
                            tempV2.copy(vertices[elements[m_linTree[ti2]].m_data[
                                                 nb2]]);

                            xpos3 = tempV2.m_data[0];
                            ypos3 = tempV2.m_data[1];
                            if (xpos2 * (ypos3 - ypos1) - ypos2 * (xpos3 - xpos1) <
                                0) {
                                xpos1 += xpos2;
                                ypos1 += ypos2;
                                xpos2 = -xpos2;
                                ypos2 = -ypos2;
                            }
                        }
                        // Non-parallel edges: su is the parameter along the fixed edge, ty along
                        // the moving edge.
                        if (ypos2 * vec4_2 - xpos2 * vec4_4 > eps2 ||
                            -(ypos2 * vec4_2 - xpos2 * vec4_4) > eps2) {
                            double su =
                                ( (xpos1 - vec4_1) * vec4_4 -
                                 (ypos1 - vec4_3) *
                                 vec4_2) / (ypos2 * vec4_2 - xpos2 * vec4_4);
                            if (su > -eps2 && su < 1 + eps2) {
                                double ty =
                                    ( (ypos1 - vec4_3) * xpos2 -
                                     (xpos1 - vec4_1) * ypos2) /
                                    (xpos2 * vec4_4 - ypos2 * vec4_2);
                                if (ty > -eps2 && ty < 1 + eps2) {
                                    // A crossing inside both edges is an overlap.
                                    if (su > eps2 && su < 1 - eps2 && ty > eps2 &&
                                        ty < 1 - eps2) {
                                        return true;
                                    }
                                    // An end touching the other edge counts as overlap when the
                                    // free end lies on the left of that edge, inside its element's
                                    // side.
                                    if (!(su < eps2) && !(su > 1 - eps2) ||
                                        !(ty < eps2) && !(ty > 1 - eps2)) {
                                        if (su < eps2) {
                                            if (vec4_2 * (ypos1 + ypos2 - vec4_3) -
                                                vec4_4 * (xpos1 + xpos2 - vec4_1) > 0) {
                                                return true;
                                            }
                                        } else if (su > 1 - eps2) {
                                            if (vec4_2 * (ypos1 - vec4_3) -
                                                vec4_4 * (xpos1 - vec4_1) > 0) {
                                                return true;
                                            }
                                        } else if (ty < eps2) {
                                            if (xpos2 * (vec4_3 + vec4_4 - ypos1) -
                                                ypos2 * (vec4_1 + vec4_2 - xpos1) > 0) {
                                                return true;
                                            }
                                        } else if (ty > 1 - eps2 &&
                                                   xpos2 * (vec4_3 - ypos1) -
                                                   ypos2 * (vec4_1 - xpos1) > 0) {
                                            return true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return false;
    }


    /**
     * Stops the animation and restores the reference geometry before setting it up again.
     */
    public void reset() {
        stopAnimation();
        super.reset();
        if (m_geom != null && m_geomSave != null) {
            m_geom.copy(m_geomSave);
            setGeometry(m_geom);
        }
    }


    public PwUnfold() {
        super(PsConfig.getMessage(48014));
        m_anim = new PsAnimation();
        m_anim.setName(PsConfig.getMessage(54207));
        m_anim.addTimeListener(this);
        m_anim.setTimeInterval(0, 100, 2., 4.);
        m_anim.update(m_anim);
        m_diamBB = new double[2];

        // init is called here only when the object is exactly this class; a subclass is left to
        // call it.
        if (this.getClass() != PwUnfold.class) {
            return;
        }
        this.init();
    }


    /**
     * Shows the surface at stage delta, 0 being the folded shape and 1 the layout. Coordinates are
     * always rebuilt from m_geomSave; then every element turns about the edge to its parent by
     * delta times the angle between their normals, leaves first, and every part shifts by delta
     * times its packing offset.
     */
    public void flatten(double delta) {
        if (m_geom == null) {
            PsDebug.warning("Missing Geometry. Set Geometry first.");
            return;
        }
        // Only delta exactly 1 counts as flat.
        if (delta == 1) {
            m_isFlat = true;
        } else {
            m_isFlat = false;
        }

        if (!m_isFlat && m_splice != null) {
            removeSplice();
            m_splice = null;
        }

        // The layout is computed on first use.
        if (!m_isUnfold) {
            computeUnfolding();

            if (!m_bNoImprove) {
                // The user's edge choice is not altered by improving.
                if (m_weight != WEIGHT_BY_SELECTION) {
                    boolean is = m_isFlat;
                    m_isFlat = true;
                    // The automatic improvement is limited to fewer than 250 elements and runs
                    // without progress updates; m_isFlat is restored afterwards.
                    if (m_geom.getNumElements() < 250) {
                        m_bUpdateWhileImprove = false;
                        improveUnfolding();
                        m_bUpdateWhileImprove = true;
                    }
                    m_isFlat = is;
                }
            }
            m_fixedElement = computeCenterElement();
        }

        PdVector vertCur[] = m_geom.getVertices();
        PiVector eleCur[] = m_geom.getElements();
        PdVector vert[] = m_geomSave.getVertices();
        PiVector ele[] = m_geomSave.getElements();
        int n_tri = m_geom.getNumElements();
        // Same copy as setVertexPos: every corner gets its original coordinates.
        for (int i = 0; i < n_tri; i++) {
            for (int j = 0; j < eleCur[i].getSize(); j++) {
                int k = -1;
                do {
                    vertCur[eleCur[i].m_data[j]].m_data[ ++k] =
                        vert[ele[i].m_data[j]].m_data[k];
                }
                while (k < 2);

            }
        }

        // At delta 0 the folded shape is complete.
        if (delta == 0) {
            m_geom.makeElementNormals();
            m_geom.makeVertexNormals();
            return;
        }

        // m_linTree is walked from the end, so every element turns before its parent; the parent's
        // later turn carries the already turned subtree along rigidly.
        int part = m_linTree.length - 1;
        int vecs[] = new int[m_geom.getNumVertices()];
        int vecCount = 0;
        PiVector neighbours[] = m_geom.getNeighbours();
        PdMatrix mat;
        PdMatrix ma = new PdMatrix(3);
        PdVector normalv = new PdVector(3);
        PdVector normalZ = new PdVector(3);
        PdVector dstar;
        PdVector turnaxis = new PdVector(3);
        PdVector idealStartVec = new PdVector(0.0d, 0.0d, 1.0d);
        int triSize;
        int nb1;
        int stackCount;
        int[] stack = new int[n_tri];

        // fold each element around the edge to its parent, leaves first
        while (part >= 0) {
            int stack1 = m_linTree[part];
            // Root: vecs collects every vertex of the part, the root's corners and then each
            // descendant's corners off its parent edge, found with a stack over glued neighbours.
            if (m_linTreeParent[stack1] == -1) {
                stackCount = 0;
                stack[0] = stack1;
                triSize = eleCur[stack1].getSize();
                for (int i = 0; i < triSize; i++) {
                    vecs[vecCount] = eleCur[stack1].m_data[i];
                    vecCount++;
                }

                // stackCount drops to -1 so the pushes below fill the stack from index 0,
                // replacing the root.
                stackCount--;
                for (int i = 0; i < triSize; i++) {
                    if (neighbours[stack1].m_data[i] >= 0) {
                        stackCount++;
                        stack[stackCount] = neighbours[stack1].m_data[i];
                    }
                }

                while (stackCount >= 0) {
                    stack1 = stack[stackCount];
                    nb1 = m_linTreeParent[stack1];
                    triSize = eleCur[stack1].getSize();
                    // Corners from p+3 round to p, those off the parent edge: one for a triangle,
                    // two for a quad.
                    for (int i = (nb1 + 3) % triSize; i != (nb1 + 1) % triSize;
                         i = (i + 1) % triSize) {
                        vecs[vecCount] = eleCur[stack1].m_data[i];
                        vecCount++;
                    }
                    stackCount--;
                    // Pushes the glued neighbours on every side except the parent side.
                    for (int i = (nb1 + 1) % triSize; i != nb1 % triSize;
                         i = (i + 1) % triSize) {
                        if (neighbours[stack1].m_data[i] >= 0) {
                            stackCount++;
                            stack[stackCount] = neighbours[stack1].m_data[i];
                        }
                    }
                }

                PiVector tri = m_geom.getElement(m_linTree[part]);
                normalOfElement(m_linTree[part], normalv);

                // The whole part turns by delta times the root's angle to +z about a line through
                // its first corner and rises by delta times the gap to the folded centre height;
                // at delta 0.5 a root tilted 90 degrees ends at 45.
                double anglebuffer = PdVector.angle(normalv,
                                                      idealStartVec) *
                    delta;

                turnaxis.cross(normalv, idealStartVec);
                if (turnaxis.sqrLength() < 1.0e-10) {
                    mat = null;
                } else {
                    mat = PuReflect.rotateLine(
                            m_geom.getVertex(tri.m_data[0]), turnaxis,
                            anglebuffer * 3.14159265358979323846
                            / 180.0);
                }
                double initialZ = m_geom.getVertex(tri.m_data[0]).m_data[2];
                double toZent2 = m_geomSave.getCenterOfGravity().m_data[2];
                if (mat != null) {
                    for (int i = 0; i < vecCount; i++) {
                        dstar = m_geom.getVertex(vecs[i]);
                        turnaxis.copy(dstar);
                        dstar.leftMultAffin(mat, turnaxis, true);
                        dstar.m_data[2] += ( (toZent2 - initialZ) * delta);
                    }
                } else {
                    for (int i = 0; i < vecCount; i++) {
                        m_geom.getVertex(vecs[i]).m_data[2] +=
                            ( (toZent2 - initialZ) * delta);
                    }
                }

                part--;
                vecCount = 0;
                continue;
            }

            // Non-root: vecs collects this element and its subtree.
            stackCount = 0;
            stack[0] = stack1;
            while (stackCount >= 0) {
                stack1 = stack[stackCount];
                nb1 = m_linTreeParent[stack1];
                triSize = eleCur[stack1].getSize();
                for (int i = (nb1 + 3) % triSize; i != (nb1 + 1) % triSize;
                     i = (i + 1) % triSize) {
                    vecs[vecCount] = eleCur[stack1].m_data[i];
                    vecCount++;
                }
                stackCount--;
                for (int i = (nb1 + 1) % triSize; i != nb1 % triSize;
                     i = (i + 1) % triSize) {
                    if (neighbours[stack1].m_data[i] >= 0) {
                        stackCount++;
                        stack[stackCount] = neighbours[stack1].m_data[i];
                    }
                }
            }

            PiVector tri = m_geom.getElement(m_linTree[part]);
            int dim = tri.getSize();
            int npv = m_linTreeParent[m_linTree[part]];

            PiVector neTri = m_geom.getElement(neighbours[
                                                 m_linTree[part]].
                                                 m_data[npv]);
            // When both elements list the shared edge in the same direction their normals refer to
            // opposite orientations, so the parent's normal is negated first.
            if (tri.m_data[ (npv + 1) % dim] ==
                neTri.m_data[ (m_geom.getOppVertexLocInd(m_linTree[part],
                npv) +
                               1) % neTri.getSize()]) {
                normalOfElement(m_linTree[part], normalv);
                normalOfElement(neighbours[m_linTree[part]].m_data[npv],
                                normalZ);
                normalZ.multScalar( -1.0);
            } else {
                normalOfElement(m_linTree[part], normalv);
                normalOfElement(neighbours[m_linTree[part]].m_data[npv],
                                normalZ);
            }

            // alpha is delta times the angle between the normals in degrees; the sign of det[edge,
            // normalv, normalZ], the triple product edge·(normalv x normalZ), picks the direction
            // of turn.
            double alpha = PdVector.angle(normalv, normalZ) *
                delta;
            turnaxis.sub(m_geom.getVertex(tri.m_data[ (npv + 2) % dim]),
                          m_geom.getVertex(tri.m_data[ (npv + 1) % dim]));
            ma.setColumn(0, turnaxis);
            ma.setColumn(1, normalv);
            ma.setColumn(2, normalZ);
            if (ma.det() < 0) {
                alpha = -alpha;
            }
            turnaxis.sub(m_geom.getVertex(tri.m_data[ (npv + 2) % dim]),
                          m_geom.getVertex(tri.m_data[ (npv + 1) % dim]));
            // A zero-length edge gives no axis, and the subtree stays as it is.
            if (turnaxis.sqrLength() < 1.0e-10) {
                mat = null;
            } else {
                mat = PuReflect.rotateLine(
                        m_geom.getVertex(tri.m_data[ (npv + 1) % dim]),
                        turnaxis, alpha * 3.14159265358979323846 / 180.0);
            }
            if (mat != null) {
                for (int i = 0; i < vecCount; i++) {
                    dstar = m_geom.getVertex(vecs[i]);
                    turnaxis.copy(dstar);
                    dstar.leftMultAffin(mat, turnaxis, true);
                }
            }

            part--;
            vecCount = 0;
        }
        // Shifts each part by delta times its offset, with the same quarter-turn branch as
        // computeUnfolding.
        for (int i = 0; i < m_vertOfPolygons.length; i++) {
            for (int j = 0; j < m_vertOfPolygons[i].length; j++) {
                if (m_BBoxdata[i][2] == 0) {
                    vertCur[m_vertOfPolygons[i][j]].m_data[0] += delta *
                        (m_translatePolygons[i][0] - m_BBoxdata[i][0]);
                    vertCur[m_vertOfPolygons[i][j]].m_data[1] += delta *
                        (m_translatePolygons[i][1] - m_BBoxdata[i][1]);
                } else {
                    double patt = vertCur[m_vertOfPolygons[i][j]].m_data[0];
                    vertCur[m_vertOfPolygons[i][j]].m_data[0] += delta *
                        ( -vertCur[m_vertOfPolygons[i][j]].m_data[1] -
                         vertCur[m_vertOfPolygons[i][j]].m_data[0]) +
                        delta *
                        (m_translatePolygons[i][0] + m_BBoxdata[i][3]);
                    vertCur[m_vertOfPolygons[i][j]].m_data[1] += delta *
                        (patt - vertCur[m_vertOfPolygons[i][j]].m_data[1]) +
                        delta *
                        (m_translatePolygons[i][1] - m_BBoxdata[i][0]);
                }
            }
        }
        // The fixed element is applied last, on the final coordinates.
        if (m_bFixElem && m_fixedElement >= 0 &&
            m_fixedElement < n_tri) {
            fixElement(m_fixedElement);
        }
        m_geom.makeElementNormals();
        m_geom.makeVertexNormals();
        if (m_bShowPolygonSet) {
            flattenPolygonSet();
        }
    }


    public void setFixedElement(int fixedElement) {
        m_fixedElement = fixedElement;
    }


    public int getFixedElement() {
        return m_fixedElement;
    }


    /** Moves the whole geometry so that the given element keeps its original position. */
    private void fixElement(int fixElem) {
        // Allocated once and reused; transformSplice reads m_trafo and m_trans afterwards.
        if (m_eq == null) {
            m_eq = new PdMatrix(9);
            m_tri = new PdVector(9);
            m_oriTri = new PdVector(9);
            m_trafo = new PdMatrix(3);
            m_trans = new PdVector(3);
        }
        int triEle[] = m_geom.getElement(fixElem).m_data;
        int oriTriEle[] = m_geomSave.getElement(fixElem).m_data;
        PdVector[] vs = m_geom.getVertices();
        PdVector[] oriVs = m_geomSave.getVertices();
        double[] a = m_tri.m_data;
        double[] b = m_oriTri.m_data;
        int last = triEle.length - 1;
        PdVector normalv1 = new PdVector(3);
        int j = 0;
        // a holds the current element's vectors corner 0 to corner 1 and corner 0 to the last
        // corner, b the same vectors of the reference element; their unit normals follow in
        // entries 6 to 8.
        do {
            a[j] = vs[triEle[1]].m_data[j] - vs[triEle[0]].m_data[j];
            a[j + 3] = vs[triEle[last]].m_data[j] - vs[triEle[0]].m_data[j];
            b[j] = oriVs[oriTriEle[1]].m_data[j] -
                oriVs[oriTriEle[0]].m_data[j];
            b[j + 3] = oriVs[oriTriEle[last]].m_data[j] -
                oriVs[oriTriEle[0]].m_data[j];
        }
        while (++j < 3);
        normalv1.m_data[0] = a[1] * a[5] - a[2] * a[4];
        normalv1.m_data[1] = a[2] * a[3] - a[0] * a[5];
        normalv1.m_data[2] = a[0] * a[4] - a[1] * a[3];
        normalv1.normalize();
        j = 0;
        do {
            a[j + 6] = normalv1.m_data[j];
        }
        while (++j < 3);
        normalv1.m_data[0] = b[1] * b[5] - b[2] * b[4];
        normalv1.m_data[1] = b[2] * b[3] - b[0] * b[5];
        normalv1.m_data[2] = b[0] * b[4] - b[1] * b[3];
        normalv1.normalize();
        j = 0;
        do {
            b[j + 6] = normalv1.m_data[j];
        }
        while (++j < 3);
        // Block-diagonal 9x9 system with three copies of the 3x3 matrix whose rows are the current
        // vectors; solving it for the rows of M gives M times each current vector equal to the
        // matching reference vector, for both edges and the normal.
        m_eq.setConstant(0);
        int ix = 0;
        for (int i = 0; i < 3; i++) {
            m_eq.m_data[i][0] = a[ix++];
            m_eq.m_data[i][1] = a[ix++];
            m_eq.m_data[i][2] = a[ix];
            ix++;
        }
        ix = 0;
        for (int i = 3; i < 6; i++) {
            m_eq.m_data[i][3] = a[ix++];
            m_eq.m_data[i][4] = a[ix++];
            m_eq.m_data[i][5] = a[ix];
            ix++;
        }
        ix = 0;
        for (int i = 6; i < 9; i++) {
            m_eq.m_data[i][6] = a[ix++];
            m_eq.m_data[i][7] = a[ix++];
            m_eq.m_data[i][8] = a[ix];
            ix++;
        }
        // The reference vectors are transposed in place, with a as temporary, so block r of the
        // right-hand side holds component r of each reference vector.
        j = 0;
        do {
            a[j] = b[j];
        }
        while (++j < 9);
        b[1] = a[3];
        b[2] = a[6];
        b[3] = a[1];
        b[5] = a[7];
        b[6] = a[2];
        b[7] = a[5];
        // Inverts in place and solves; the result in m_tri, read through a, is M row by row.
        PnMatrix.invert(m_eq.m_data, m_eq.m_data, 9);
        m_tri.leftMultMatrix(m_eq, m_oriTri);
        ix = 0;
        for (int i = 0; i < 3; i++) {
            int ii = 0;
            do {
                m_trafo.m_data[i][ii] = a[ix++];
            }
            while (++ii < 3);
        }
        // Every vertex goes to M·(x - current corner 0) + reference corner 0, so the fixed element
        // returns to its original place and the rest follows rigidly when M is a rotation.
        m_trans.copyArray(vs[triEle[0]]);
        PdVector tempVec = new PdVector(3);

        int maxi = m_geom.getNumVertices();
        for (int i = 0; i < maxi; i++) {
            vs[i].sub(m_trans);
            tempVec.copyArray(vs[i]);
            vs[i].leftMultMatrix(m_trafo, tempVec);
            vs[i].add( (oriVs[oriTriEle[0]]));
        }
    }


    /**
     * Tries to glue cut edges between different parts so that the number of
     * parts decreases without creating overlaps.
     */
    protected boolean resort(boolean getUpHill) {
        PiVector neighbours[] = m_geom.getNeighbours();
        PiVector oldNeighbours[] = m_geomSave.getNeighbours();
        int N_tri = m_geom.getNumElements();

        // Elements per part.
        int partSize[] = new int[assureElemTreeTable()];
        int bignumpart;
        int bignum = 0;
        boolean allESS = true;

        for (int i = 0; i < N_tri; i++) {
            partSize[m_elemTreeTable[i]]++;
        }
        // Part index of the largest part at the start of the pass; downhill, elements carrying
        // this index are skipped.
        bignumpart = 0;
        bignum = partSize[0];
        for (int i = 1; i < partSize.length; i++) {
            if (partSize[i] > bignum) {
                bignumpart = i;
                bignum = partSize[i];
            }
        }

        // Inverse of m_linTree: position of each element.
        int linTree_pos[] = new int[N_tri];
        for (int i = 0; i < N_tri; i++) {
            linTree_pos[m_linTree[i]] = i;
        }
        int fat = -1;
        boolean ambiguous = false;
        int nek[] = new int[4];
        nek[0] = -1;
        nek[1] = -1;
        nek[2] = -1;
        nek[3] = -1;

        int x[] = new int[6];
        // Visits elements in an order shuffled by N/2 random swaps, so repeated passes try
        // different moves.
        int linInd[] = new int[N_tri];
        for (int i = 0; i < N_tri; i++) {
            linInd[i] = i;
        }
        int h = N_tri / 2;
        Random rand = new Random();
        while (h > 0) {
            int rnum1 = Math.abs(rand.nextInt()) % N_tri;
            int rnum2 = Math.abs(rand.nextInt()) % N_tri;
            int temp = linInd[rnum1];
            linInd[rnum1] = linInd[rnum2];
            linInd[rnum2] = temp;
            h--;
        }

        for (int wl = 0; wl < N_tri; wl++) {
            if (m_bStopImproving) {
                return allESS;
            }
            int i = linInd[wl];
            if (!getUpHill && m_elemTreeTable[i] == bignumpart) {
                continue;
            }
            int check = neighbours[i].getSize();
            for (int q = 0; q < check; q++) {
                // Only sides cut now but joined in the reference are candidates for gluing.
                if (neighbours[i].m_data[q] != -1 ||
                    oldNeighbours[i].m_data[q] == -1) {
                    continue;
                }

                // The two sides must lie in different parts; downhill moves a part no larger than
                // the target, uphill one no smaller.
                if (m_elemTreeTable[i] !=
                    m_elemTreeTable[oldNeighbours[i].m_data[q]]
                    &&
                    (!getUpHill
                     ?
                     partSize[m_elemTreeTable[i]] <=
                     partSize[m_elemTreeTable[oldNeighbours[i].m_data[q]]]
                     :
                     partSize[m_elemTreeTable[i]] >=
                     partSize[m_elemTreeTable[oldNeighbours[i].m_data[q]]])) {
                    PdMatrix trafo = computeTrafo(i, q);

                    // range of the part containing the old neighbour in m_linTree
                    int posatestei = linTree_pos[oldNeighbours[i].m_data[q]];
                    // Climbs to the root of the target part; it and the run up to the next root
                    // are the fixed range for the overlap tests.
                    while (m_linTreeParent[m_linTree[posatestei]] != -1) {
                        posatestei = linTree_pos[neighbours[m_linTree[posatestei]].
                                      m_data[m_linTreeParent[m_linTree[
                                      posatestei]]]];
                    }
                    int triposi = posatestei + 1;
                    while (triposi < N_tri &&
                           m_linTreeParent[m_linTree[triposi]] != -1) {
                        triposi++;
                    }
                    triposi--;

                    // x grows as needed to save one element's neighbour slots.
                    if (x.length < check) {
                        x = new int[check];
                    }
                    // All sides of i are marked cut for the test, so doIntersect sees the whole
                    // outline of i alone.
                    for (int j = 0; j < check; j++) {
                        x[j] = neighbours[i].m_data[j];
                        neighbours[i].m_data[j] = -1;
                    }

                    // Even i alone would overlap: try the next element.
                    if (doIntersect(linTree_pos[i], linTree_pos[i], trafo,
                                     posatestei,
                                     triposi,
                                     null)) {
                        for (int j = 0; j < check; j++) {
                            neighbours[i].m_data[j] = x[j];
                        }
                        continue;
                    }
                    for (int j = 0; j < check; j++) {
                        neighbours[i].m_data[j] = x[j];
                    }

                    // Tests each branch hanging off i when moved with it. A branch that overlaps
                    // becomes fat, the one to cut off; uphill, a non-overlapping branch also
                    // becomes fat once the sizes collected in inc make partSize - 2*inc smaller
                    // than the target. A second candidate makes the move ambiguous and it is
                    // dropped.
                    int inc = 1;
                    for (int j = 0; j < check; j++) {
                        if (neighbours[i].m_data[j] == -1) {
                            continue;
                        }
                        getSubComponent(neighbours[i].m_data[j],
                                         i, nek);
                        boolean test1 = doIntersect(linTree_pos[nek[0]],
                                                     linTree_pos[nek[1]],
                                                     trafo, posatestei,
                                                     triposi, null);
                        boolean test2 = false;
                        if (nek[2] >= 0 && nek[3] >= 0) {
                            test2 = doIntersect(linTree_pos[nek[2]],
                                                 linTree_pos[nek[3]],
                                                 trafo, posatestei,
                                                 triposi, null);
                        }
                        if (!test1 && !test2) {
                            if (getUpHill) {
                                if (nek[2] >= 0 && nek[3] >= 0) {
                                    inc += linTree_pos[nek[1]] -
                                        linTree_pos[nek[0]] +
                                        linTree_pos[nek[3]] -
                                        linTree_pos[nek[2]];
                                } else {
                                    inc += linTree_pos[nek[1]] -
                                        linTree_pos[nek[0]];
                                }
                                if (partSize[m_elemTreeTable[i]] - 2 * inc <
                                    partSize[m_elemTreeTable[oldNeighbours[i].
                                              m_data[q]]]) {
                                    if (fat != -1) {
                                        ambiguous = true;
                                        break;
                                    }
                                    fat = j;
                                }
                            }
                        } else {
                            if (fat != -1) {
                                ambiguous = true;
                                break;
                            }
                            fat = j;
                        }
                    }
                    // One branch must be cut: the walk follows it element by element, testing the
                    // next element alone and then its branches. It stops at an element that
                    // overlaps alone or whose branches give no single candidate, and the edge last
                    // crossed is cut.
                    if (!ambiguous) {
                        if (fat != -1) {
                            int sf = i;
                            int sk = neighbours[i].m_data[fat];
                            int sv = fat;
                            int next = -1;
                            int sn = m_geom.getOppVertexLocInd(i, fat);
                            boolean done = false;
                            int ti1 = neighbours[sk].getSize();
                            while (true) {
                                if (done) {
                                    // Downhill always moves the component containing i.
                                    if (!getUpHill) {
                                        moveComponent(i, q, sf, sv, trafo,
                                                       linTree_pos);
                                        allESS = false;
                                        // Order, positions and part sizes are rebuilt after a move
                                        // so later tests see the new state.
                                        assureElemTreeTable();
                                        for (int y = 0; y < N_tri; y++) {
                                            linTree_pos[m_linTree[y]] = y;
                                        }
                                        for (int y = 0; y < partSize.length; y++) {
                                            partSize[y] = 0;
                                        }
                                        for (int y = 0; y < N_tri; y++) {
                                            partSize[m_elemTreeTable[y]]++;
                                        }
                                        break;
                                    }
                                    getSubComponent(sf, neighbours[sf].m_data[sv], nek);
                                    int addedsize;
                                    if (nek[2] >= 0 && nek[3] >= 0) {
                                        addedsize = linTree_pos[nek[1]] -
                                            linTree_pos[nek[0]] +
                                            linTree_pos[nek[3]] -
                                            linTree_pos[nek[2]] + 1;
                                    } else {
                                        addedsize = linTree_pos[nek[1]] -
                                            linTree_pos[nek[0]] + 1;
                                    }
                                    // Uphill moves only if i's part stays larger than the target:
                                    // a part of 20 against one of 5 with a piece of 6 gives 20 -
                                    // 12 = 8 > 5, so the piece moves.
                                    if (partSize[m_elemTreeTable[i]] - 2 *
                                        addedsize >
                                        partSize[m_elemTreeTable[oldNeighbours[i].
                                                  m_data[q]]]) {
                                        moveComponent(i, q, sf, sv, trafo,
                                                       linTree_pos);
                                        allESS = false;
                                        assureElemTreeTable();
                                        for (int y = 0; y < N_tri; y++) {
                                            linTree_pos[m_linTree[y]] = y;
                                        }
                                        for (int y = 0; y < partSize.length; y++) {
                                            partSize[y] = 0;
                                        }
                                        for (int y = 0; y < N_tri; y++) {
                                            partSize[m_elemTreeTable[y]]++;
                                        }
                                    }
                                    break;
                                }
                                if (x.length < ti1) {
                                    x = new int[ti1];
                                }
                                for (int j = 0; j < ti1; j++) {
                                    x[j] = neighbours[sk].m_data[j];
                                    neighbours[sk].m_data[j] = -1;
                                }
                                if (doIntersect(linTree_pos[sk], linTree_pos[sk],
                                                 trafo, posatestei, triposi,
                                                 null)) {
                                    for (int j = 0; j < ti1; j++) {
                                        neighbours[sk].m_data[j] = x[j];
                                    }
                                    done = true;
                                    continue;
                                }
                                for (int j = 0; j < ti1; j++) {
                                    neighbours[sk].m_data[j] = x[j];
                                }
                                for (int j = 0; j < ti1; j++) {
                                    if (j == sn || neighbours[sk].m_data[j] == -1) {
                                        continue;
                                    }
                                    getSubComponent(neighbours[sk].m_data[j],
                                                     sk, nek);
                                    boolean test1 = doIntersect(linTree_pos[nek[0]],
                                            linTree_pos[nek[1]], trafo,
                                            posatestei, triposi, null);
                                    boolean test2 = false;
                                    if (nek[2] >= 0 && nek[3] >= 0) {
                                        test2 = doIntersect(linTree_pos[nek[2]],
                                                linTree_pos[nek[3]], trafo,
                                                posatestei, triposi, null);
                                    }
                                    if (!test1 && !test2) {
                                        if (getUpHill) {
                                            if (nek[2] >= 0 && nek[3] >= 0) {
                                                inc += linTree_pos[nek[1]] -
                                                    linTree_pos[nek[0]] +
                                                    linTree_pos[nek[3]] -
                                                    linTree_pos[nek[2]];
                                            } else {
                                                inc += linTree_pos[nek[1]] -
                                                    linTree_pos[nek[0]];
                                            }
                                            if (partSize[m_elemTreeTable[i]] - 2 * inc <
                                                partSize[m_elemTreeTable[oldNeighbours[i].
                                                          m_data[q]]]) {
                                                if (next != -1) {
                                                    done = true;
                                                    break;
                                                }
                                                next = j;
                                            }
                                        }
                                    } else {
                                        if (next != -1) {
                                            done = true;
                                            break;
                                        }
                                        next = j;
                                    }
                                }
                                if (!done) {
                                    if (next != -1) {
                                        sn = m_geom.getOppVertexLocInd(sk, next);
                                        sf = sk;
                                        sv = next;
                                        sk = neighbours[sf].m_data[sv];
                                        next = -1;
                                        ti1 = neighbours[sk].getSize();
                                        continue;
                                    }
                                    done = true;
                                }
                            }
                        } else {
                            // No branch overlaps: the whole tree of i is glued to the target part,
                            // merging two parts.
                            moveTree(i, q, trafo);
                            allESS = false;
                            assureElemTreeTable();
                            for (int y = 0; y < N_tri; y++) {
                                linTree_pos[m_linTree[y]] = y;
                            }
                            for (int y = 0; y < partSize.length; y++) {
                                partSize[y] = 0;
                            }
                            for (int y = 0; y < N_tri; y++) {
                                partSize[m_elemTreeTable[y]]++;
                            }
                        }
                    }
                    // At most one side of an element is handled per visit.
                    fat = -1;
                    ambiguous = false;
                    break;
                }
            }
        }
        // true when the pass changed nothing.
        return allESS;
    }


    /**
     * Rebuilds m_linTree depth first and numbers the parts in root order; with roots at positions
     * 0 and 3, the elements at positions 0 to 2 get part 0 and the rest part 1, and 2 is returned.
     */
    protected int assureElemTreeTable() {
        rebuildLinTreeDepthFirst();
        if ((m_elemTreeTable == null) ||
            (m_elemTreeTable.length != m_linTree.length)) {
            m_elemTreeTable = new int[m_linTree.length];
        }
        int i = -1;
        for (int j = 0; j < m_linTree.length; j++) {
            if (m_linTreeParent[m_linTree[j]] == -1) {
                i++;
            }
            m_elemTreeTable[m_linTree[j]] = i;
        }
        return i + 1;
    }


    /**
     * Orders each tree breadth first from its root, using m_linTree itself as the queue, with a
     * reading and g writing. For each unvisited element the walk climbs parent sides to the root,
     * then queues glued neighbours except each element's parent side; every element is listed once
     * only if glued edges form a forest.
     */
    protected void rebuildLinTreeBreadthFirst() {
        int N_tri = m_geom.getNumElements();
        boolean[] vecs = new boolean[N_tri];
        for (int i = 0; i < N_tri; i++) {
            vecs[i] = false;
        }
        int s = 0;
        int a = 0;
        int g = 0;
        PiVector neighbours[] = m_geom.getNeighbours();
        while (s < N_tri) {
            int root = s;
            while (m_linTreeParent[root] != -1) {
                root = neighbours[root].m_data[m_linTreeParent[root]];
            }
            m_linTree[g] = root;
            vecs[root] = true;
            g++;
            while (a != g) {
                int siArr = neighbours[m_linTree[a]].m_data.length;
                for (int i = 0; i < siArr; i++) {
                    if (neighbours[m_linTree[a]].m_data[i] != -1 &&
                        (i != m_linTreeParent[m_linTree[a]])) {
                        m_linTree[g] = neighbours[m_linTree[a]].m_data[i];
                        vecs[neighbours[m_linTree[a]].m_data[i]] = true;
                        g++;
                    }
                }
                a++;
            }
            while (s < N_tri && vecs[s]) {
                s++;
            }
        }
    }


    /**
     * Checks the geometry, then resets everything derived from it: the animation back to its
     * start, the tabs, the reference copy, the tree arrays, and the edge polygon set with its
     * picks and fold angles.
     */
    public void setGeometry(PgElementSet geom) {
        if (geom == null) {
            PsDebug.warning("Cannot compute unfolding of geometry, given " +
                             "geometry is null");
            return;
        } else if (geom.getDimOfVertices() != 3) {
            PsDebug.warning(
                    "Cannot compute unfolding of geometry, dimension of " +
                    "vertices is " +
                    geom.getDimOfVertices() + ". " +
                    "Vertices must have dimension 3.");
            return;
        } else if (!geom.checkNeighbour(false)) {
            PsDebug.warning("Cannot unfold this geometry: " + geom.getName() +
                             "." +
                             " Problems computing the neighbour information.");
            return;
        }
        stopAnimation();
        // The listener is removed while the time is reset, so resetting it does not call setTime.
        m_anim.removeTimeListener(this);
        m_anim.setTime(m_anim.getMinTime());
        m_anim.addTimeListener(this);
        removeSplice();
        m_splice = null;
        // Cleared so that a saved copy present after super.setGeometry comes from that call.
        super.m_geomSave = null;
        super.setGeometry(geom);
        m_geom = geom;

        boolean newSaveGeom = false;
        // Elements that are not planar within 0.01 are triangulated, and degenerate meshes are
        // cleaned; either way the element structure changed, and a fresh clone becomes the
        // reference.
        if (!PwCleanMesh.hasPlanarElements(m_geom, 0.01)) {
            PgElementSet.triangulate(m_geom);
            newSaveGeom = true;
        }
        if (PwCleanMesh.isDegenerated(m_geom)) {
            PuCleanMesh.identifyVertices(m_geom, 1.0e-10);
            PuCleanMesh.removeDegenerateElements(m_geom);
            newSaveGeom = true;
        }

        if (super.m_geomSave == null) {
            newSaveGeom = true;
        }
        if (newSaveGeom) {
            m_geomSave = (PgElementSet) m_geom.clone();
        } else {
            m_geomSave = (PgElementSet) super.m_geomSave;
        }
        int nSize = m_geom.getNumElements();
        // Every element starts as its own root.
        m_linTree = new int[nSize];
        m_linTreeParent = new int[nSize];
        for (int i = 0; i < nSize; i++) {
            m_linTreeParent[i] = -1;
        }
        m_isFlat = false;
        m_isUnfold = false;
        PdVector[] BBData = m_geom.getBounds();
        // Diameter of the folded shape, the starting camera fit.
        m_diamBB[0] = PdVector.dist(BBData[0], BBData[1]);
        // Polygon index equals the running side index; vertex slots follow the same count and are
        // filled by flattenPolygonSet.
        m_polygonSet = new PgPolygonSet(m_geom.getDimOfVertices());
        m_polygonSet.setName("Edges of " + m_geom.getName());
        int numOfPolygons = 0;
        int numOfTris = m_geom.getNumElements();
        for (int i = 0; i < numOfTris; i++) {
            numOfPolygons += m_geom.getElement(i).getSize();
        }
        m_polygonSet.setNumVertices(numOfPolygons);
        m_polygonSet.setNumPolygons(numOfPolygons);
        m_polygonIsSelected = new boolean[numOfPolygons];
        m_partnerPolygon = new int[numOfPolygons];
        PiVector[] TriPol = new PiVector[numOfTris];

        int actuPolygon = 0;
        m_edgeFoldingAngle = new int[numOfPolygons];
        for (int i = 0; i < numOfTris; i++) {
            PiVector nowTri = m_geom.getElement(i);
            PiVector nb = m_geom.getNeighbour(i);
            int size = nowTri.getSize();
            TriPol[i] = new PiVector(size);
            for (int z = 0; z < size; z++) {
                PiVector polygon = new PiVector(2);
                // Polygon z joins corners z+1 and z+2 of the element, wrapping inside it: for a
                // triangle, side 2 joins corners 0 and 1.
                if (z < size - 1) {
                    polygon.m_data[0] = actuPolygon + 1;
                } else {
                    polygon.m_data[0] = actuPolygon - size + 1;
                }
                if (z < size - 2) {
                    polygon.m_data[1] = actuPolygon + 2;
                } else {
                    polygon.m_data[1] = actuPolygon + 2 - size;
                }
                m_polygonSet.setPolygon(actuPolygon, polygon);
                TriPol[i].m_data[z] = actuPolygon;
                int neig = nb.m_data[z];
                if (neig != -1) {
                    // Partners are linked when the second of the two elements is reached, so each
                    // pair is set once, from the later side.
                    if (TriPol[neig] != null) {
                        m_partnerPolygon[actuPolygon] =
                            TriPol[neig].m_data[m_geom.getOppVertexLocInd(i, z)];
                        m_partnerPolygon[m_partnerPolygon[actuPolygon]] =
                            actuPolygon;
                        if (m_geom.hasElementNormals()) {
                            // Angle between the element normals, rounded to whole degrees by
                            // adding 0.5 before truncation; its sign flips when the neighbour's
                            // far corner lies on the side element i's normal points to.
                            m_edgeFoldingAngle[actuPolygon] = (int) (
                                PdVector.
                                angle(m_geom.getElementNormal(i),
                                       m_geom.getElementNormal(neig)) + 0.5);
                            if (PdVector.
                                dot(PdVector.subNew(m_geom.getVertex(
                                    m_geom.getOppVertexInd(i, z)),
                                    m_geom.getVertex(nowTri.m_data[z])),
                                    m_geom.getElementNormal(i)) > 0) {
                                m_edgeFoldingAngle[actuPolygon] *= -1;
                            }
                            m_edgeFoldingAngle[m_partnerPolygon[actuPolygon]] =
                                m_edgeFoldingAngle[actuPolygon];
                        } else {
                            m_edgeFoldingAngle[actuPolygon] = 0;
                            m_edgeFoldingAngle[m_partnerPolygon[actuPolygon]] =
                                0;
                        }
                    }
                } else {
                    m_partnerPolygon[actuPolygon] = -1;
                    m_edgeFoldingAngle[actuPolygon] = 0;
                }
                actuPolygon++;
            }
        }
        flattenPolygonSet();
        if (m_geom.isEnabledEdges()) {
            // The old edge stars are copied before makeEdgeStars rebuilds them, so tag 1, a stored
            // edge choice, can pass to the star with the same vertex pair; the search starts at
            // the same index and wraps around.
            PgEdgeStar[] vecRc = (PgEdgeStar[]) P_Vector.clone(m_geom.getEdgeStars());
            int kssizeRc = vecRc.length;
            m_geom.makeEdgeStars();
            PgEdgeStar[] vec = m_geom.getEdgeStars();

            // transfer the tags of the previous edge stars to the new ones
            int min = (vec.length < kssizeRc) ? vec.length : kssizeRc;
            for (int i = 0; i < min; i++) {
                if (vecRc[i].hasTag(1)) {
                    for (int j = 0; j < min; j++) {
                        if (vecRc[i].getVertexInd(0) == vec[ (i + j) %
                            min].getVertexInd(0) &&
                            vecRc[i].getVertexInd(1) == vec[ (i + j) %
                            min].getVertexInd(1) ||
                            vecRc[i].getVertexInd(0) == vec[ (i + j) %
                            min].getVertexInd(1) &&
                            vecRc[i].getVertexInd(1) == vec[ (i + j) %
                            min].getVertexInd(0)) {
                            vec[ (i + j) % min].setTag(1);
                            break;
                        }
                    }
                }
            }
            int kssize = vec.length;
            // Interior edges pass their tag to both of their element sides.
            for (int i = 0; i < kssize; i++) {
                if (vec[i].getValence() == 2) {
                    for (int j = 0; j < 2; j++) {
                        m_polygonIsSelected[TriPol[vec[i].
                            getElementInd(j)].
                            m_data[vec[i].getNeighbourLocInd(j)]] =
                            vec[i].hasTag(1);
                    }
                }
            }
        } else {
            for (int i = 0; i < numOfPolygons; i++) {
                m_polygonIsSelected[i] = false;
            }
        }

        m_polygonSet.assurePolygonColors();
        // Colours: boundary blue, picked red, others black.
        for (int i = 0; i < numOfPolygons; i++) {
            if (m_partnerPolygon[i] == -1) {
                m_polygonSet.setPolygonColor(i, m_edgeBoundaryColor);
            } else if (m_polygonIsSelected[i]) {
                m_polygonSet.setPolygonColor(i, m_edgeSelectedColor);
            } else {
                m_polygonSet.setPolygonColor(i, m_edgeUnselectedColor);
            }
        }
        m_polygonSet.showPolygonColors(true);
        m_polygonSet.showVertices(false);
    }


    public void fitGeometry(boolean fitGeometry) {
        m_bAutoFit = fitGeometry;
    }


    protected PdMatrix computeTrafo(int tri, int side) {
        PdMatrix trafo = new PdMatrix(2, 3);
        return computeTrafo(tri, side, trafo);
    }


    /**
     * Computes the planar transformation that moves element i onto its
     * original neighbour across the given side.
     */
    protected PdMatrix computeTrafo(int i, int side, PdMatrix trafo) {
        // Only defined for a side that is currently cut.
        if (m_geom.getNeighbour(i).m_data[side] != -1) {
            return null;
        }
        PiVector[] elements = m_geom.getElements();
        PdVector[] vertices = m_geom.getVertices();
        int nb = m_geomSave.getNeighbour(i).m_data[side];
        int size = elements[i].getSize();
        int nbSize = elements[nb].getSize();
        int oppLocInd = m_geomSave.getOppVertexLocInd(i, side);
        boolean reflect = false;
        double shiftX;
        double shiftY;
        double angle;
        // Same listing direction of the shared edge in both elements: i's corner side+2 is matched
        // with nb's corner oppLocInd+2; otherwise i's corner side+1 is matched with it.
        if (m_geomSave.getElement(i).m_data[(side + 1) % size]
                == m_geomSave.getElement(nb).m_data[(oppLocInd + 1) % nbSize]) {
            shiftX = vertices[elements[nb].m_data[(oppLocInd + 2) % nbSize]].m_data[0]
                    - vertices[elements[i].m_data[(side + 2) % size]].m_data[0];
            shiftY = vertices[elements[nb].m_data[(oppLocInd + 2) % nbSize]].m_data[1]
                    - vertices[elements[i].m_data[(side + 2) % size]].m_data[1];
            // angleWithOrientation measures the turn from i's edge to nb's edge about +z; its
            // result goes straight into Math.cos, as radians.
            angle = PdVector.angleWithOrientation(
                    PdVector.subNew(vertices[elements[i].m_data[(side + 2) % size]],
                                    vertices[elements[i].m_data[(side + 1) % size]]),
                    PdVector.subNew(vertices[elements[nb].m_data[(oppLocInd + 2) % nbSize]],
                                    vertices[elements[nb].m_data[(oppLocInd + 1) % nbSize]]),
                    new PdVector(0.0, 0.0, 1.0));
            PdVector normal = new PdVector(3);
            PdVector nbNormal = new PdVector(3);
            normal.normalOfPlane(vertices[elements[i].m_data[side]],
                    vertices[elements[i].m_data[(side + 1) % size]],
                    vertices[elements[i].m_data[(side + 2) % size]]);
            nbNormal.normalOfPlane(vertices[elements[nb].m_data[oppLocInd]],
                    vertices[elements[nb].m_data[(oppLocInd + 1) % nbSize]],
                    vertices[elements[nb].m_data[(oppLocInd + 2) % nbSize]]);
            // A reflection is added when the two planar normals agree in the same-direction case,
            // or disagree in the other case.
            if (PdVector.dot(normal, nbNormal) > 0.0) {
                reflect = true;
            }
        } else {
            shiftX = vertices[elements[nb].m_data[(oppLocInd + 2) % nbSize]].m_data[0]
                    - vertices[elements[i].m_data[(side + 1) % size]].m_data[0];
            shiftY = vertices[elements[nb].m_data[(oppLocInd + 2) % nbSize]].m_data[1]
                    - vertices[elements[i].m_data[(side + 1) % size]].m_data[1];
            angle = PdVector.angleWithOrientation(
                    PdVector.subNew(vertices[elements[i].m_data[(side + 1) % size]],
                                    vertices[elements[i].m_data[(side + 2) % size]]),
                    PdVector.subNew(vertices[elements[nb].m_data[(oppLocInd + 2) % nbSize]],
                                    vertices[elements[nb].m_data[(oppLocInd + 1) % nbSize]]),
                    new PdVector(0.0, 0.0, 1.0));
            PdVector normal = new PdVector(3);
            PdVector nbNormal = new PdVector(3);
            normal.normalOfPlane(vertices[elements[i].m_data[side]],
                    vertices[elements[i].m_data[(side + 1) % size]],
                    vertices[elements[i].m_data[(side + 2) % size]]);
            nbNormal.normalOfPlane(vertices[elements[nb].m_data[oppLocInd]],
                    vertices[elements[nb].m_data[(oppLocInd + 1) % nbSize]],
                    vertices[elements[nb].m_data[(oppLocInd + 2) % nbSize]]);
            if (PdVector.dot(normal, nbNormal) < 0.0) {
                reflect = true;
            }
        }
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        PdVector pivot = vertices[elements[nb].m_data[(oppLocInd + 2) % nbSize]];
        // A given matrix smaller than 2x3 is replaced.
        if (trafo == null || trafo.getISize() < 2 || trafo.getJSize() < 3) {
            trafo = new PdMatrix(2, 3);
        }
        // The rows give x' = pivot + R·(x + shift - pivot), R turning by angle: i is shifted so
        // the matched corners coincide, then turned about nb's corner.
        trafo.m_data[0][0] = cos;
        trafo.m_data[0][1] = -sin;
        trafo.m_data[0][2] = pivot.m_data[0] - cos * (pivot.m_data[0] - shiftX)
                + sin * (pivot.m_data[1] - shiftY);
        trafo.m_data[1][0] = sin;
        trafo.m_data[1][1] = cos;
        trafo.m_data[1][2] = pivot.m_data[1] - sin * (pivot.m_data[0] - shiftX)
                - cos * (pivot.m_data[1] - shiftY);
        if (reflect) {
            // mirror at the line through the shared edge
            PdVector lineNormal = PdVector.subNew(vertices[elements[nb].m_data[(oppLocInd + 2) % nbSize]],
                    vertices[elements[nb].m_data[(oppLocInd + 1) % nbSize]]);
            // The line's unit normal n and offset dist = n·pivot give the mirror x to x - 2(n·x -
            // dist)n, applied after the rotation.
            double tmp = lineNormal.m_data[0];
            lineNormal.m_data[0] = -lineNormal.m_data[1];
            lineNormal.m_data[1] = tmp;
            lineNormal.m_data[2] = 0.0;
            lineNormal.normalize();
            double nx = lineNormal.m_data[0];
            double ny = lineNormal.m_data[1];
            double dist = PdVector.dot(vertices[elements[nb].m_data[(oppLocInd + 2) % nbSize]], lineNormal);
            double m00 = trafo.m_data[0][0];
            double m01 = trafo.m_data[0][1];
            double m02 = trafo.m_data[0][2];
            double m10 = trafo.m_data[1][0];
            double m11 = trafo.m_data[1][1];
            double m12 = trafo.m_data[1][2];
            trafo.m_data[0][0] = (1.0 - 2.0 * nx * nx) * m00 - 2.0 * ny * nx * m10;
            trafo.m_data[0][1] = (1.0 - 2.0 * nx * nx) * m01 - 2.0 * ny * nx * m11;
            trafo.m_data[0][2] = (1.0 - 2.0 * nx * nx) * m02 - 2.0 * ny * nx * m12 + 2.0 * dist * nx;
            trafo.m_data[1][0] = -2.0 * nx * ny * m00 + (1.0 - 2.0 * ny * ny) * m10;
            trafo.m_data[1][1] = -2.0 * nx * ny * m01 + (1.0 - 2.0 * ny * ny) * m11;
            trafo.m_data[1][2] = -2.0 * nx * ny * m02 + (1.0 - 2.0 * ny * ny) * m12 + 2.0 * dist * ny;
        }
        return trafo;
    }


    public boolean isShowingSplices() {
        return m_showSplice;
    }


    public boolean hasAnimation() {
        // Returns true when an animation exists.
        if (m_anim == null) {
            return false;
        }
        return true;
    }


    /**
     * Turning on builds or shows the tabs when flat; turning off deletes them.
     */
    public void showSplices(boolean showSplice) {
        m_showSplice = showSplice;
        if (m_showSplice) {
            showSplices();
            return;
        }
        removeSplice();
    }


    /**
     * Shows tabs only in the flat state. With a fixed element, tabs are computed on the layout
     * with no element fixed, the fixed element is applied again, and transformSplice moves the
     * tabs along.
     */
    protected void showSplices() {
        if (m_isFlat && m_showSplice) {
            m_bSpliceUpdate = true;
            if (m_splice == null) {
                m_splice = new PgElementSet(3);
                m_splice.setName(PsConfig.getMessage(45049));
                m_splice.setGlobalElementColor(Color.magenta);
                m_splice.setGlobalElementBackColor(Color.magenta);
                m_splice.addUpdateListener(this);
                if (m_bFixElem) {
                    int fixedElement = m_fixedElement;
                    m_fixedElement = -1;
                    flatten(1.0);
                    computeSplices();
                    m_fixedElement = fixedElement;
                    flatten(1.0);
                    transformSplice();
                } else {
                    computeSplices();
                }
                // A new tab geometry is added to every display that shows m_geom.
                Enumeration displays = m_geom.getDisplayList().elements();
                while (displays.hasMoreElements()) {
                    ((PvDisplayIf) displays.nextElement()).addGeometry(m_splice);
                }
            } else {
                if (m_bFixElem) {
                    int fixedElement = m_fixedElement;
                    m_fixedElement = -1;
                    flatten(1.0);
                    computeSplices();
                    m_fixedElement = fixedElement;
                    flatten(1.0);
                    transformSplice();
                } else {
                    computeSplices();
                }
                if (!m_splice.isVisible()) {
                    m_splice.setVisible(true);
                }
            }
            m_splice.update(m_splice);
            m_bSpliceUpdate = false;
            return;
        }
        // Otherwise an existing tab set is hidden.
        if (m_splice != null && m_splice.isVisible()) {
            m_bSpliceUpdate = true;
            m_splice.setVisible(false);
            m_splice.update(m_splice);
            m_bSpliceUpdate = false;
        }
    }


    /**
     * Colours elements by part: parts fall into eight bands of partsPerColor, and within band k
     * the colour runs from colors[k+1] towards colors[k]. Since partsPerColor times 8 is at least
     * the part count, k+1 never exceeds 8. With 20 parts, partsPerColor is 3, and part 7 falls in
     * band 2 at t = 1/3, about a third of colors[2] and two thirds of colors[3].
     */
    protected void colorPieces() {
        int partsPerColor = (int) Math.ceil(assureElemTreeTable() / 8.0F);
        int[][] colors = {
            {255, 255, 0},
            {255, 0, 0},
            {255, 175, 175},
            {0, 255, 0},
            {255, 0, 255},
            {0, 255, 255},
            {0, 0, 255},
            {255, 200, 0},
            {255, 0, 0}
        };
        for (int i = 0; i < m_elemTreeTable.length; i++) {
            int colorInd = m_elemTreeTable[i] / partsPerColor;
            double t = (double) (m_elemTreeTable[i] % partsPerColor) / partsPerColor;
            int red = (int) (colors[colorInd][0] * t + (1.0 - t) * colors[colorInd + 1][0]);
            int green = (int) (colors[colorInd][1] * t + (1.0 - t) * colors[colorInd + 1][1]);
            int blue = (int) (colors[colorInd][2] * t + (1.0 - t) * colors[colorInd + 1][2]);
            m_geom.setElementColor(i, new Color(red, green, blue));
        }
    }


    /**
     * Clears every pick and restores the default colours; the layout is not computed again here.
     */
    public void unselectAllEdges() {
        int numOfPolygons = m_polygonSet.getNumPolygons();
        for (int i = 0; i < numOfPolygons; i++) {
            m_polygonIsSelected[i] = false;
            if (m_partnerPolygon[i] == -1) {
                m_polygonSet.setPolygonColor(i, m_edgeBoundaryColor);
            } else {
                m_polygonSet.setPolygonColor(i, m_edgeUnselectedColor);
            }
        }
    }


    /**
     * Keeps the result: stops the animation and removes the edge polygons from the display before
     * the base class finishes.
     */
    public void ok() {
        stopAnimation();
        showPolygonSet(false);
        super.ok();
    }


    /**
     * Thread body: improves, clears the flags, then sets the animation to its end time, or, if it
     * is already there, shows the tabs directly.
     */
    public void run() {
        improveUnfolding();
        m_bRunning = false;
        m_bStopImproving = false;
        m_bStopped = true;
        if (m_anim.getTime() != m_anim.getMaxTime()) {
            m_anim.setTime(m_anim.getMaxTime());
        } else {
            showSplices();
        }
        update(this);
    }


    /**
     * Sets the defaults: edge-length weights, no tabs, no fixed element, no auto fit, and the
     * scratch vectors for normals.
     */
    public void init() {
        super.init();
        if (m_splice != null) {
            removeSplice();
        }
        m_showSplice = false;
        m_isFlat = false;
        m_splice = null;
        m_isUnfold = false;
        m_bAutoFit = false;
        m_bPickFixElem = false;
        m_bFixElem = false;
        m_weight = WEIGHT_EDGELENGTH;
        m_bAnimIsRunning = false;
        m_helpEdge1 = new PdVector(3);
        m_helpEdge2 = new PdVector(3);
        stopAnimation();
    }


    /**
     * Drops the layout and all derived data, restores the reference geometry and replays the
     * current time, so flatten builds a fresh layout with the current weights and picks.
     */
    protected void recompute() {
        double time = m_anim.getTime();
        removeSplice();
        int numElements = m_geom.getNumElements();
        for (int i = 0; i < numElements; i++) {
            m_linTreeParent[i] = -1;
            m_linTree[i] = -1;
        }
        m_elemTreeTable = null;
        m_eq = null;
        m_tri = null;
        m_oriTri = null;
        m_trafo = null;
        m_trans = null;
        m_numOfParts = 0;
        m_helpEdge1 = new PdVector(3);
        m_helpEdge2 = new PdVector(3);
        m_vertOfPolygons = null;
        m_translatePolygons = null;
        m_BBoxdata = null;
        m_diamBB[1] = 0;
        m_isFlat = false;
        m_isUnfold = false;
        // Restore the folded shape before replaying.
        m_geom.copy(m_geomSave);
        timestep(time);
    }


    /** Tags the edges of the original geometry which are kept by the unfolding. */
    public void storeEdges() {
        double time = m_anim.getTime();
        // The unfolded state is saved and put back at the end, so the displayed layout is
        // unchanged.
        PgElementSet unfolded = (PgElementSet) m_geom.clone();
        PgGeometryIf selectedGeometry = m_display.getSelectedGeometry();
        m_display.selectGeometry(m_geom);
        boolean containsPolygonSet = m_display.containsGeometry(m_polygonSet);
        if (containsPolygonSet) {
            m_display.removeGeometry(m_polygonSet);
        }
        m_geom.copy(m_geomSave);
        boolean enabledEdges = m_geom.isEnabledEdges();
        m_geom.setEnabledEdges(true);
        PgEdgeStar[] stars = m_geom.makeEdgeStars();
        int numStars = stars.length;
        // An interior edge is tagged when it is the parent side of either of its elements, that is
        // a kept edge; every other edge loses tag 1. setGeometry turns tag 1 on edge stars into
        // edge picks.
        for (int i = 0; i < numStars; i++) {
            if (stars[i].getValence() == 2 && (m_linTreeParent[stars[i].getElementInd(0)]
                    == stars[i].getNeighbourLocInd(0)
                    || m_linTreeParent[stars[i].getElementInd(1)] == stars[i].getNeighbourLocInd(1))) {
                stars[i].setTag(1);
            } else {
                stars[i].clearTag(1);
            }
        }
        if (m_display != null && m_display.getViewer() != null) {
            m_display.getViewer().showDialog(47);
        }
        m_geom.setEnabledEdges(enabledEdges);
        if (containsPolygonSet) {
            m_display.addGeometry(m_polygonSet);
        }
        m_display.selectGeometry(selectedGeometry);
        m_geom.copy(unfolded);
        timestep(time);
    }


    public void setEnabledFixingElement(boolean fixElem) {
        m_bFixElem = fixElem;
        m_bPickFixElem = m_bFixElem;
    }


    /**
     * Computes the ranges in m_linTree of the subtree which is attached to
     * elem when separated from its neighbour parent. The ranges are returned
     * as first and last element in comp[0], comp[1] and comp[2], comp[3].
     */
    protected void getSubComponent(int elem, int parent, int[] comp) {
        // Invalid arguments only warn, leaving comp as it was.
        if (elem < 0 || elem >= m_geom.getNumElements()) {
            PsDebug.warning("Cannot compute component " + elem +
                             " is not an index of an element.");
            return;
        }
        if (parent < 0 || parent >= m_geom.getNumElements()) {
            PsDebug.warning("Cannot compute subcomponent. " + parent +
                             " is not an index of an element.");
            return;
        }
        PiVector[] neighbours = m_geom.getNeighbours();
        int size = neighbours[elem].getSize();
        int loc = -1;
        for (int k = 0; k < size; k++) {
            if (neighbours[elem].m_data[k] == parent) {
                loc = k;
                break;
            }
        }
        if (loc == -1) {
            PsDebug.warning("Cannot compute subcomponent. Elements " + elem +
                             " and " + parent + " are not neighbours.");
            return;
        }
        // elem hangs below parent: in depth-first order its subtree is one run, from elem to its
        // last descendant, reached by repeatedly taking the last glued child in slot order.
        if (m_linTreeParent[elem] != -1 &&
            neighbours[elem].m_data[m_linTreeParent[elem]] == parent) {
            comp[0] = elem;
            comp[1] = comp[0];
            int next = -1;
            for (int k = (m_linTreeParent[comp[1]] - 1 + size) % size;
                 k != m_linTreeParent[comp[1]]; k = (k - 1 + size) % size) {
                if (neighbours[comp[1]].m_data[k] > -1) {
                    next = k;
                    break;
                }
            }
            while (next != -1) {
                comp[1] = neighbours[comp[1]].m_data[next];
                int size1 = neighbours[comp[1]].getSize();
                next = -1;
                for (int k = (m_linTreeParent[comp[1]] - 1 + size1) % size1;
                     k != m_linTreeParent[comp[1]]; k = (k - 1 + size1) % size1) {
                    if (neighbours[comp[1]].m_data[k] != -1) {
                        next = k;
                        break;
                    }
                }
            }
            comp[2] = -1;
            comp[3] = -1;
            return;
        }
        // parent hangs below elem: the piece on elem's side is the whole tree minus parent's
        // subtree, two runs in depth-first order. comp[0] is the root and comp[1] the element just
        // before parent's subtree, either elem or the last descendant of the sibling before
        // parent.
        comp[0] = elem;
        while (m_linTreeParent[comp[0]] > -1) {
            comp[0] = neighbours[comp[0]].m_data[m_linTreeParent[comp[0]]];
        }
        int next = -1;
        int size1 = neighbours[elem].getSize();
        int oppLoc = m_geom.getOppVertexLocInd(parent, m_linTreeParent[parent]);
        int stop;
        if (m_linTreeParent[elem] != -1) {
            stop = m_linTreeParent[elem];
        } else {
            stop = size1 - 1;
        }
        for (int k = (oppLoc - 1 + size1) % size1; k != stop; k = (k - 1 + size1) % size1) {
            if (neighbours[elem].m_data[k] != -1) {
                next = k;
                break;
            }
        }
        comp[1] = elem;
        while (next != -1) {
            comp[1] = neighbours[comp[1]].m_data[next];
            int size2 = neighbours[comp[1]].getSize();
            next = -1;
            for (int k = (m_linTreeParent[comp[1]] - 1 + size2) % size2;
                 k != m_linTreeParent[comp[1]]; k = (k - 1 + size2) % size2) {
                if (neighbours[comp[1]].m_data[k] != -1) {
                    next = k;
                    break;
                }
            }
        }
        // comp[2] is the first element after parent's subtree: the next glued sibling after it, or
        // else the next sibling after an ancestor, climbing up; -1 when the subtree runs to the
        // end of the tree.
        int next2 = -1;
        int oppLoc1 = m_geom.getOppVertexLocInd(parent, m_linTreeParent[parent]);
        comp[2] = elem;
        while (true) {
            int size2 = neighbours[comp[2]].getSize();
            int stop2;
            if (m_linTreeParent[comp[2]] != -1) {
                stop2 = m_linTreeParent[comp[2]];
            } else {
                stop2 = 0;
            }
            for (int k = (oppLoc1 + 1) % size2; k != stop2; k = (k + 1) % size2) {
                if (neighbours[comp[2]].m_data[k] != -1) {
                    next2 = k;
                    break;
                }
            }
            if (next2 != -1) {
                comp[2] = neighbours[comp[2]].m_data[next2];
                break;
            }
            if (m_linTreeParent[comp[2]] == -1) {
                comp[2] = -1;
                break;
            }
            oppLoc1 = m_geom.getOppVertexLocInd(comp[2], m_linTreeParent[comp[2]]);
            comp[2] = neighbours[comp[2]].m_data[m_linTreeParent[comp[2]]];
        }
        // comp[3] is the last element of the tree, found from the root by always taking the last
        // glued child.
        if (comp[2] != -1) {
            comp[3] = comp[0];
            int size2 = neighbours[comp[3]].getSize();
            int next3 = -1;
            for (int k = size2 - 1; k >= 0; k--) {
                if (neighbours[comp[3]].m_data[k] > -1) {
                    next3 = k;
                    break;
                }
            }
            while (next3 != -1) {
                comp[3] = neighbours[comp[3]].m_data[next3];
                int size3 = neighbours[comp[3]].getSize();
                next3 = -1;
                for (int k = (m_linTreeParent[comp[3]] - 1 + size3) % size3;
                     k != m_linTreeParent[comp[3]]; k = (k - 1 + size3) % size3) {
                    if (neighbours[comp[3]].m_data[k] != -1) {
                        next3 = k;
                        break;
                    }
                }
            }
            return;
        }
        comp[3] = -1;
    }


    /**
     * Builds the transform and the position table, then moves.
     */
    protected void moveComponent(int elem, int side, int cutElem, int cutSide) {
        PdMatrix trafo = computeTrafo(elem, side);
        int numElements = m_geom.getNumElements();
        int[] linTreePos = new int[numElements];
        for (int i = 0; i < numElements; i++) {
            linTreePos[m_linTree[i]] = i;
        }
        moveComponent(elem, side, cutElem, cutSide, trafo, linTreePos);
    }


    /**
     * Glues elem to its original neighbour across side and cuts the edge
     * cutSide of cutElem, moving the separated subtree with trafo.
     */
    protected void moveComponent(int elem, int side, int cutElem, int cutSide,
                                 PdMatrix trafo, int[] linTreePos) {
        PiVector[] elements = m_geom.getElements();
        PdVector[] vertices = m_geom.getVertices();
        PgElementSet org = m_geomSave;
        PiVector[] oldNeighbours = org.getNeighbours();
        int[] comp = new int[4];
        // comp holds the runs of the piece on cutElem's side of the cut, the piece that travels
        // with elem.
        getSubComponent(cutElem, oldNeighbours[cutElem].m_data[cutSide], comp);
        int nb = oldNeighbours[elem].m_data[side];
        int oppLocInd = org.getOppVertexLocInd(elem, side);
        int nbSize = elements[nb].getSize();
        int size = elements[elem].getSize();
        int vert1 = elements[elem].m_data[(side + 1) % size];
        int vert2 = elements[elem].m_data[(side + 2) % size];
        int nbVert1;
        int nbVert2;
        // nbVert1 and nbVert2 are the target's vertices matching elem's corners side+1 and side+2,
        // chosen by the direction in which both list the shared edge.
        if (org.getElement(elem).m_data[(side + 1) % size]
                == org.getElement(nb).m_data[(oppLocInd + 1) % nbSize]) {
            nbVert1 = elements[nb].m_data[(oppLocInd + 1) % nbSize];
            nbVert2 = elements[nb].m_data[(oppLocInd + 2) % nbSize];
        } else {
            nbVert1 = elements[nb].m_data[(oppLocInd + 2) % nbSize];
            nbVert2 = elements[nb].m_data[(oppLocInd + 1) % nbSize];
        }
        int cutSize = elements[cutElem].getSize();
        int cutVert1 = elements[cutElem].m_data[(cutSide + 1) % cutSize];
        int cutVert2 = elements[cutElem].m_data[(cutSide + 2) % cutSize];
        // The piece takes over the target's vertices on the glued edge.
        for (int i = linTreePos[comp[0]]; i <= linTreePos[comp[1]]; i++) {
            int el = m_linTree[i];
            int elSize = elements[el].getSize();
            for (int k = 0; k < elSize; k++) {
                if (elements[el].m_data[k] == vert1) {
                    elements[el].m_data[k] = nbVert1;
                }
                if (elements[el].m_data[k] == vert2) {
                    elements[el].m_data[k] = nbVert2;
                }
            }
        }
        if (comp[2] != -1 && comp[3] != -1) {
            for (int i = linTreePos[comp[2]]; i <= linTreePos[comp[3]]; i++) {
                int el = m_linTree[i];
                int elSize = elements[el].getSize();
                for (int k = 0; k < elSize; k++) {
                    if (elements[el].m_data[k] == vert1) {
                        elements[el].m_data[k] = nbVert1;
                    }
                    if (elements[el].m_data[k] == vert2) {
                        elements[el].m_data[k] = nbVert2;
                    }
                }
            }
        }
        if (vert1 == cutVert2 || vert2 == cutVert1) {
            int tmp = cutVert1;
            cutVert1 = cutVert2;
            cutVert2 = tmp;
        }
        // the freed vertices now become the duplicates at the new cut
        for (int k = 0; k < m_geom.getDimOfVertices(); k++) {
            vertices[vert1].m_data[k] = vertices[cutVert1].m_data[k];
            vertices[vert2].m_data[k] = vertices[cutVert2].m_data[k];
        }
        // Elements of the piece switch from the vertices at the cut to the freed ones, so the two
        // sides of the cut stop sharing vertices.
        for (int i = linTreePos[comp[0]]; i <= linTreePos[comp[1]]; i++) {
            int el = m_linTree[i];
            int elSize = elements[el].getSize();
            for (int k = 0; k < elSize; k++) {
                if (elements[el].m_data[k] == cutVert1) {
                    elements[el].m_data[k] = vert1;
                }
                if (elements[el].m_data[k] == cutVert2) {
                    elements[el].m_data[k] = vert2;
                }
            }
        }
        if (comp[2] != -1 && comp[3] != -1) {
            for (int i = linTreePos[comp[2]]; i <= linTreePos[comp[3]]; i++) {
                int el = m_linTree[i];
                int elSize = elements[el].getSize();
                for (int k = 0; k < elSize; k++) {
                    if (elements[el].m_data[k] == cutVert1) {
                        elements[el].m_data[k] = vert1;
                    }
                    if (elements[el].m_data[k] == cutVert2) {
                        elements[el].m_data[k] = vert2;
                    }
                }
            }
        }
        // Glues both sides of the joined edge and cuts both sides of the split edge.
        PiVector[] neighbours = m_geom.getNeighbours();
        neighbours[elem].m_data[side] = oldNeighbours[elem].m_data[side];
        neighbours[nb].m_data[oppLocInd] = oldNeighbours[nb].m_data[oppLocInd];
        neighbours[cutElem].m_data[cutSide] = -1;
        int cutNb = oldNeighbours[cutElem].m_data[cutSide];
        int cutOppLocInd = org.getOppVertexLocInd(cutElem, cutSide);
        neighbours[cutNb].m_data[cutOppLocInd] = -1;
        // reverse the parent links from elem up to the old root
        int cur = elem;
        int curLoc = m_linTreeParent[elem];
        if (curLoc != -1) {
            int next = neighbours[elem].m_data[curLoc];
            while (next != -1 && m_linTreeParent[next] != -1) {
                int nextLoc = m_linTreeParent[next];
                m_linTreeParent[next] = m_geom.getOppVertexLocInd(cur, curLoc);
                cur = next;
                next = neighbours[next].m_data[nextLoc];
                curLoc = nextLoc;
            }
            if (next != -1) {
                m_linTreeParent[next] = m_geom.getOppVertexLocInd(cur, curLoc);
            }
        }
        // After the reversal, a cutNb whose parent side points across the cut becomes the root of
        // the piece left behind; this covers both directions the cut tree edge may have had.
        if (m_linTreeParent[cutNb] == cutOppLocInd) {
            m_linTreeParent[cutNb] = -1;
        }
        // elem's parent is now the target element.
        m_linTreeParent[elem] = side;
        PdVector vector = new PdVector(m_geom.getDimOfVertices());
        // Moves each element's corners off its parent edge, skipping the target's shared vertices;
        // in a tree whose elements share vertices only across glued edges, each vertex is such a
        // corner of exactly one element, so each moves once.
        for (int i = linTreePos[comp[0]]; i <= linTreePos[comp[1]]; i++) {
            int el = m_linTree[i];
            int elSize = elements[el].getSize();
            for (int k = (m_linTreeParent[el] + 3) % elSize; k != (m_linTreeParent[el] + 1) % elSize;
                 k = (k + 1) % elSize) {
                if (elements[el].m_data[k] != nbVert1 && elements[el].m_data[k] != nbVert2) {
                    vector.copy(vertices[elements[el].m_data[k]]);
                    transform(trafo, vector, vertices[elements[el].m_data[k]]);
                }
            }
        }
        if (comp[2] != -1 && comp[3] != -1) {
            for (int i = linTreePos[comp[2]]; i <= linTreePos[comp[3]]; i++) {
                int el = m_linTree[i];
                int elSize = elements[el].getSize();
                for (int k = (m_linTreeParent[el] + 3) % elSize; k != (m_linTreeParent[el] + 1) % elSize;
                     k = (k + 1) % elSize) {
                    if (elements[el].m_data[k] != nbVert1 && elements[el].m_data[k] != nbVert2) {
                        vector.copy(vertices[elements[el].m_data[k]]);
                        transform(trafo, vector, vertices[elements[el].m_data[k]]);
                    }
                }
            }
        }
    }


    /**
     * Finds the side of elem whose reference neighbour is nbElem and glues elem's whole tree
     * there; warns if they were never neighbours.
     */
    protected void moveTree(int elem, int nbElem) {
        PiVector neighbour = m_geomSave.getNeighbour(elem);
        int size = neighbour.getSize();
        int side;
        for (side = 0; side < size && neighbour.m_data[side] != nbElem; side++) {}
        if (side == size) {
            PsDebug.warning("Cannot move tree.");
            return;
        }
        moveTree(elem, side, computeTrafo(elem, side));
    }


    /** Glues the whole tree of elem to the original neighbour across side. */
    protected void moveTree(int elem, int side, PdMatrix trafo) {
        if (trafo != null && trafo.getISize() >= 2 && trafo.getJSize() >= 3) {
            PiVector[] elements = m_geom.getElements();
            PdVector[] vertices = m_geom.getVertices();
            PiVector[] neighbours = m_geom.getNeighbours();
            int start = 0;
            int root;
            // The tree is the run from its root to just before the next root in m_linTree.
            for (root = elem; m_linTreeParent[root] != -1; root = neighbours[root].m_data[m_linTreeParent[root]]) {}
            for (; m_linTree[start] != root; start++) {}
            int end = start + 1;
            int numElements = m_geom.getNumElements();
            for (; end < numElements && m_linTreeParent[m_linTree[end]] != -1; end++) {}
            if (end != start) {
                end--;
            }
            PiVector[] oldNeighbours = m_geomSave.getNeighbours();
            // Glues both sides of the edge.
            neighbours[elem].m_data[side] = oldNeighbours[elem].m_data[side];
            int nb = oldNeighbours[elem].m_data[side];
            int oppLocInd = m_geomSave.getOppVertexLocInd(elem, side);
            neighbours[nb].m_data[oppLocInd] = oldNeighbours[nb].m_data[oppLocInd];
            // reverse the parent links from elem up to the old root
            int cur = elem;
            int curLoc = m_linTreeParent[elem];
            if (curLoc != -1) {
                int next = neighbours[elem].m_data[curLoc];
                while (next != -1 && m_linTreeParent[next] != -1) {
                    int nextLoc = m_linTreeParent[next];
                    m_linTreeParent[next] = m_geom.getOppVertexLocInd(cur, curLoc);
                    cur = next;
                    next = neighbours[next].m_data[nextLoc];
                    curLoc = nextLoc;
                }
                if (next != -1) {
                    m_linTreeParent[next] = m_geom.getOppVertexLocInd(cur, curLoc);
                }
            }
            // elem's parent becomes the target element.
            m_linTreeParent[elem] = side;
            int size = elements[elem].getSize();
            int nbSize = elements[nb].getSize();
            int vert1 = elements[elem].m_data[(side + 1) % size];
            int vert2 = elements[elem].m_data[(side + 2) % size];
            int nbVert1;
            int nbVert2;
            if (m_geomSave.getElement(elem).m_data[(side + 1) % size]
                    == m_geomSave.getElement(nb).m_data[(oppLocInd + 1) % oldNeighbours[nb].getSize()]) {
                nbVert1 = elements[nb].m_data[(oppLocInd + 1) % nbSize];
                nbVert2 = elements[nb].m_data[(oppLocInd + 2) % nbSize];
            } else {
                nbVert1 = elements[nb].m_data[(oppLocInd + 2) % nbSize];
                nbVert2 = elements[nb].m_data[(oppLocInd + 1) % nbSize];
            }
            // The tree takes over the target's vertices on the glued edge; then every other vertex
            // is moved by trafo.
            for (int i = start; i <= end; i++) {
                int elSize = elements[m_linTree[i]].getSize();
                for (int k = 0; k < elSize; k++) {
                    if (elements[m_linTree[i]].m_data[k] == vert1) {
                        elements[m_linTree[i]].m_data[k] = nbVert1;
                    }
                    if (elements[m_linTree[i]].m_data[k] == vert2) {
                        elements[m_linTree[i]].m_data[k] = nbVert2;
                    }
                }
            }
            PdVector vector = new PdVector(m_geom.getDimOfVertices());
            for (int i = start; i <= end; i++) {
                int el = m_linTree[i];
                int elSize = elements[el].getSize();
                for (int k = (m_linTreeParent[el] + 3) % elSize; k != (m_linTreeParent[el] + 1) % elSize;
                     k = (k + 1) % elSize) {
                    if (elements[el].m_data[k] != nbVert1 && elements[el].m_data[k] != nbVert2) {
                        vector.copy(vertices[elements[el].m_data[k]]);
                        transform(trafo, vector, vertices[elements[el].m_data[k]]);
                    }
                }
            }
            return;
        }
        PsDebug.warning("Cannot move tree. Missing transformation matrix.");
    }


    /**
     * Removes the tabs from every display that shows them, stops listening to them and drops the
     * geometry.
     */
    protected void removeSplice() {
        if (m_splice == null) {
            return;
        }
        Enumeration displays = m_splice.getDisplayList().elements();
        while (displays.hasMoreElements()) {
            PvDisplayIf disp = (PvDisplayIf) displays.nextElement();
            disp.removeGeometry(m_splice);
            disp.update(disp);
        }
        if (m_splice.hasUpdateListener(this)) {
            m_splice.removeUpdateListener(this);
        }
        m_splice = null;
    }
}
