package jv.geom;

import java.awt.Color;

import jv.number.PdColor;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

/**
 *
 * PgElementSet stores and displays a mesh of elements whose vertices are
 * entries of the point set.<br>
 *
 *Further geometry related datastructures are:<ul>
 *<li>Geometry:<br>
 * <ul>
 * <li><b>vertex</b> coordinates are stored in array m_vertex
 * <li><b>element</b> connectivity is stored in array m_element
 * </ul>
 * <li>Topology:<br>
 * <ul>
 * <li>{@link #m_neighbour} stores the topology of the adjacent elements
 * <li>{@link #m_bndList} stores the lists of all boundary polygons
 * </ul>
 * </ul>
 * A non neighbour entry is -1.<br>
 *
 */
public class PgElementSet extends PgPointSet {

    /**
     * Number of vertices in each element, or -1 if the elements differ in
     * size.
     */
    protected int m_dimOfElements;

    /**
     * Actual number of elements in grid.
     */
    protected int m_numElements;

    /**
     * Maximum number of geometry elements in grid.
     */
    protected int m_maxNumElements;

    /**
     * List of connectivities of the elements. All indices refer to entries in
     * member m_vertex.
     */
    protected PiVector m_element[];

    /**
     * colors of elements
     */
    protected Color m_elementColor[];

    /**
     * Normals of the elements.
     */
    protected PdVector m_elementNormal[];

    /**
     * For each element the list of neighbour elements: the i-th entry is the
     * element across from the i-th vertex, or -1 at a boundary edge.
     */
    protected PiVector m_neighbour[];

    /**
     * This variable holds the list of boundary polygons for the surface.
     */
    protected PgBndPolygon[] m_bndList;

    /**
     * This variable holds the selected boundary polygon.
     */
    protected PgBndPolygon m_selectedBndPolygon;

    /**
     * Flag to indicate whether only tagged boundary polygons are shown.
     */
    protected boolean m_bShowTaggedBoundaries;

    /**
     * Flag showing that elements are made of a conforming mesh.
     */
    protected boolean m_bConforming;

    /**
     * Show/hide element textures if available.
     */
    protected boolean m_bShowElementTexture;

    /**
     * Element textures (geometry independent texture coordinates of the
     * elements).
     */
    protected PdVector m_elementTexture[][];

    /**
     * Number of edge stars.
     */
    protected int m_numEdgeStars;

    /**
     * Colors of edge stars.
     */
    protected Color m_edgeColor[];

    /**
     * Flag to indicate whether to display edge colors or not.
     */
    protected boolean m_bShowEdgeColors;

    /**
     * Flag to indicate whether to display element colors.
     */
    protected boolean m_bShowElementColors;

    /**
     * Flag to indicate whether to display smooth lighting.
     */
    protected boolean m_bShowSmoothLighting;

    /**
     * Flip edges of a triangulation where the two angles opposite to the
     * edge sum up to more than the other two angles of the adjacent
     * triangles. Passes are repeated until no edge is flipped anymore.
     */
    public void flipEdges() {
        if( m_dimOfElements != 3 ) {
            PsDebug.warning("valid for triangulations only");
            return;
        }
        // Element textures are tied to per-element vertex order, which flipping would rearrange.
        if( hasElementTextures() ) {
            PsDebug.warning("flip edges not valid when surface has element textures");
            return;
        }
        // Valences are taken once and then updated incrementally with each flip.
        PiVector vertexValence = getVertexValence(this);
        PdVector[] quad = new PdVector[4];
        int bFlipped = 1;
        double[] angle = new double[4];
        int numFlips = 0;
        int numPasses = 0;
        int numSkipped = 0;
        // element and its three neighbours
        PiVector star = new PiVector(4);
        while( bFlipped != 0 ) {
            // Caps the passes at 10. After that the method returns with the warning, and it also
            // skips the boundary and normal updates below.
            if( ++numPasses > 10 ) {
                PsDebug.warning("too many passes, num = " + numPasses);
                return;
            }
            bFlipped = 0;
            for (int n = 0; n < m_numElements; n++) {
                // skip elements which are adjacent to the same element twice
                int bDegenerate = 0;
                star.setConstant(-1);
                star.setEntry(0, n);
                for (int k = 1; k < 4; k++) {
                    // The star collects n and its neighbours. A repeated neighbour means n touches
                    // the same element along two edges, and such elements are not touched.
                    if( m_neighbour[n].m_data[k - 1] != -1
                            && star.getIndexOf(m_neighbour[n].m_data[k - 1]) > -1 ) {
                        bDegenerate = 1;
                        break;
                    }
                    star.setEntry(k, m_neighbour[n].m_data[k - 1]);
                }
                if( bDegenerate == 0 ) {
                    for (int k = 0; k < 3; k++) {
                        int nb = m_neighbour[n].m_data[k];
                        // visit each inner edge only once
                        if( nb == -1 || nb > n )
                            continue;
                        int loc1 = (k + 1) % 3;
                        int loc2 = (k + 2) % 3;
                        // oppLoc is the local index in nb of its vertex opposite the shared edge.
                        int oppLoc = getOppVertexLocInd(n, k);
                        int nbLoc1 = (oppLoc + 1) % 3;
                        int nbLoc2 = (oppLoc + 2) % 3;
                        // Orientation of nb may be opposite to n. The local indices in nb are
                        // swapped so that nbLoc1 refers to the same vertex as loc1.
                        if( m_element[n].m_data[loc1] == m_element[nb].m_data[nbLoc1] ) {
                            nbLoc1 = (oppLoc + 2) % 3;
                            nbLoc2 = (oppLoc + 1) % 3;
                        }
                        // If the far vertices of n and nb are the same vertex, the new diagonal
                        // would be a loop, so the pair is skipped.
                        if( m_element[n].m_data[k] == m_element[nb].m_data[oppLoc] ) {
                            numSkipped++;
                        } else if( !m_vertex[m_element[n].m_data[loc1]].hasTag(1)
                                || !m_vertex[m_element[n].m_data[loc2]].hasTag(1) ) {
                            int nb1 = m_neighbour[nb].m_data[nbLoc1];
                            int nb2 = m_neighbour[nb].m_data[nbLoc2];
                            // Skips the flip if nb's other two neighbours coincide, or if either
                            // is already in the star of n. Flipping there would create a duplicate
                            // edge or a degenerate adjacency.
                            if( nb1 > -1 && nb1 == nb2 || nb1 > -1 && star.getIndexOf(nb1) > -1
                                    || nb2 > -1 && star.getIndexOf(nb2) > -1 ) {
                                numSkipped++;
                            } else if( vertexValence.getEntry(m_element[n].m_data[loc1]) > 4
                                    && vertexValence.getEntry(m_element[n].m_data[loc2]) > 4 ) {
                                // only flip if both edge vertices keep a valence of at least 4
                                quad[0] = m_vertex[m_element[n].m_data[k]];
                                quad[1] = m_vertex[m_element[n].m_data[loc1]];
                                quad[2] = m_vertex[m_element[nb].m_data[oppLoc]];
                                quad[3] = m_vertex[m_element[n].m_data[loc2]];
                                PdVector.angle(angle, quad);
                                // A flip is made when the two angles facing the shared edge sum to
                                // more than the other two. For example, opposite angles of 100 and
                                // 100 against 80 and 80 cause a flip. The flip replaces the
                                // longer-angled diagonal.
                                if( angle[0] + angle[2] > angle[1] + angle[3] ) {
                                    numFlips++;
                                    bFlipped = 1;
                                    // Valence is kept up to date during the pass, so later flips
                                    // in the same pass see the new counts. The two far vertices
                                    // gain the new edge and the two old edge vertices lose it.
                                    vertexValence.m_data[m_element[n].m_data[k]]++;
                                    vertexValence.m_data[m_element[n].m_data[loc1]]--;
                                    vertexValence.m_data[m_element[n].m_data[loc2]]--;
                                    vertexValence.m_data[m_element[nb].m_data[oppLoc]]++;
                                    int outer1;
                                    // The element beyond edge (k, loc2) of n moves to nb, so its
                                    // back pointer is changed before n's own neighbour slots are
                                    // overwritten.
                                    if( (outer1 = m_neighbour[n].m_data[loc1]) > -1 )
                                        m_neighbour[outer1].m_data[getOppVertexLocInd(n, loc1)] = nb;
                                    int outer2;
                                    // Likewise, the element beyond the matching edge of nb moves
                                    // to n.
                                    if( (outer2 = m_neighbour[nb].m_data[nbLoc1]) > -1 )
                                        m_neighbour[outer2].m_data[getOppVertexLocInd(nb, nbLoc1)] = n;
                                    // Triangle n swaps its vertex loc2 for the far vertex of nb,
                                    // and nb swaps its vertex nbLoc2 for vertex k of n. Both
                                    // triangles keep the new diagonal between those two vertices.
                                    m_element[n].m_data[loc2] = m_element[nb].m_data[oppLoc];
                                    // Rewires the two triangles onto the new diagonal. The outer
                                    // neighbours were already repointed above, because the lines
                                    // below overwrite the slots those lookups read.
                                    m_element[nb].m_data[nbLoc2] = m_element[n].m_data[k];
                                    // The neighbour of nb across from nbLoc1 now borders n across
                                    // from k. This must be read before the following line
                                    // overwrites the slot.
                                    m_neighbour[n].m_data[k] = m_neighbour[nb].m_data[nbLoc1];
                                    m_neighbour[nb].m_data[oppLoc] = m_neighbour[n].m_data[loc1];
                                    // After the flip, n and nb face each other across the new
                                    // diagonal. The old neighbour slots k and oppLoc were
                                    // reassigned above.
                                    m_neighbour[n].m_data[loc1] = nb;
                                    m_neighbour[nb].m_data[nbLoc1] = n;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Boundary polygons not tagged 2 rebuild their element indices, since flips change which
        // elements sit at the boundary.
        for (int i = 0; m_bndList != null && i < m_bndList.length; i++) {
            if( !m_bndList[i].hasTag(2) )
                m_bndList[i].makeElementInd();
        }
        // Normals are recomputed only if they already exist, because the triangles changed.
        if( hasElementNormals() )
            makeElementNormals();
        if( hasVertexNormals() )
            makeVertexNormals();
    }

    /**
     * Get number of boundary edges. Without neighbour information all edges
     * are counted.
     */
    public int getNumBoundaryEdges() {
        int num = 0;
        if( m_neighbour == null ) {
            // Without neighbour data, every element edge is treated as a boundary edge.
            for (int n = 0; n < m_numElements; n++)
                num += m_element[n].getSize();
            return num;
        }
        for (int n = 0; n < m_numElements; n++) {
            int kmax = m_element[n].getSize();
            for (int k = 0; k < kmax; k++) {
                if( m_neighbour[n].m_data[k] == -1 )
                    num++;
            }
        }
        return num;
    }

    /**
     * Get number of edges, each inner edge counted once. Without neighbour
     * information all element edges are counted.
     */
    public int getNumEdges() {
        int num = 0;
        if( m_neighbour == null ) {
            for (int n = 0; n < m_numElements; n++)
                num += m_element[n].getSize();
            return num;
        }
        for (int n = 0; n < m_numElements; n++) {
            int kmax = m_element[n].getSize();
            for (int k = 0; k < kmax; k++) {
                // An inner edge is counted only from the side with the larger index. Boundary
                // entries (-1) are always less than n and so count once.
                if( m_neighbour[n].m_data[k] < n )
                    num++;
            }
        }
        return num;
    }

    public boolean isShowingSmoothLighting() {
        return m_bShowSmoothLighting;
    }

    public void showSmoothLighting(boolean show) {
        m_bShowSmoothLighting = show;
    }

    /**
     * Get number of defined polygon boundaries.
     */
    public int getNumBoundaries() {
        // Deleted polygons are purged first, so the count excludes them.
        removeDeletedBoundaries();
        if( m_bndList == null )
            return 0;
        else
            return m_bndList.length;
    }

    /**
     * Get method to obtain an boolean, which indicates whether in displaying
     * only tagged boundary polygons are to be shown or if all of them are to be
     * shown.
     */
    public boolean isShowingTaggedBoundaries() {
        return m_bShowTaggedBoundaries;
    }

    /**
     * Set method to set a boolean, therefore only tagged boundary polygons are
     * displayed if the boolean is set true or if all of them have to be
     * displayed.
     */
    public void showTaggedBoundaries(boolean show) {
        m_bShowTaggedBoundaries = show;
    }

    public void computeSnail(int nlu, int nlv, double glue) {
        if( m_dim < 3 ) {
            PsDebug.warning("vertex dimension = " + m_dim + " too small.");
            return;
        }
        super.computeSnail(nlu, nlv, glue);
        makeQuadrConn(nlu, nlv);
        makeQuadrBnd(nlu, nlv);
    }

    public void markBoundary() {
        if( m_numVertices == 0 )
            return;   // dont mark empty geoms
        // The neighbour array must match the element array length, otherwise the topology is
        // treated as unusable.
        if( m_neighbour != null && m_neighbour.length != m_element.length ) {
            PsDebug.warning("void neighbour structure");
            return;
        }

        if( m_neighbour == null ) {
            // Mark all vertices as boundary if no info is present
            for (int i = 0; i < m_numVertices; i++) {
                // Tag 14 marks boundary vertices. With no neighbour data every vertex is marked.
                m_vertex[i].setTag(14);
            }
            return;
        }

        // First clear tags of all previous boundary vertices
        for (int i = 0; i < m_numVertices; i++)
            m_vertex[i].clearTag(14);

        for (int n = 0; n < m_numElements; n++) {
            int kmax = m_neighbour[n].getSize();
            for (int k = 0; k < kmax; k++) {
                if( m_neighbour[n].m_data[k] < 0 ) {
                    // In a conforming mesh the edge opposite vertex k joins vertices k+1 and k+2.
                    // In non-conforming meshes, entry k refers to the edge starting at vertex k.
                    if( isConforming() ) {// mark all nodes contributing to
                                          // boundary edge
                        m_vertex[m_element[n].m_data[(k + 1) % kmax]]
                                .setTag(14);
                        m_vertex[m_element[n].m_data[(k + 2) % kmax]]
                                .setTag(14);
                    } else { // mark initial coded edge nodes as boundary nodes
                        m_vertex[m_element[n].m_data[k]]
                                .setTag(14);
                    }
                }
            }
        }
    }

    public boolean makeNeighbour() {
        // For an empty or non-conforming mesh, neighbours are left untouched and the call counts
        // as success.
        if( m_numElements <= 0 || m_bConforming == false )
            return true;

        // Make sure there is space for neighbour array:
        assureNeighbours();

        // get edge star information
        PgEdgeStar[] edgeStar = makeEdgeStars();
        // transform edge star info to neighbour structure
        if( edgeStar == null )
            return false;

        int maxValence = 0;
        int valence;
        for (int i = 0; i < edgeStar.length; i++) {
            int elemInd[] = edgeStar[i].getElementInd();
            if( elemInd != null ) {
                valence = edgeStar[i].getValence();
                if( valence > maxValence )
                    maxValence = valence;
                // Valence is the number of elements sharing the edge: 1 means boundary, 2 means an
                // ordinary inner edge.
                if( valence == 1 ) { // boundary edge
                    m_neighbour[elemInd[0]].m_data[edgeStar[i].m_neighbourLocInd[0]]
                            = -1;

                } else if( valence == 2 ) { // inner edge
                    m_neighbour[elemInd[0]].m_data[edgeStar[i].m_neighbourLocInd[0]]
                            = elemInd[1];
                    m_neighbour[elemInd[1]].m_data[edgeStar[i].m_neighbourLocInd[1]]
                            = elemInd[0];

                } else if( valence > 2 ) {
                    // Find the most planar pair and make
                    // Neighbours accordingly.
                    // most planar pair is simply those most facing each other.
                    int l0 = 0, l1 = 1;
                    // This branch is disabled by "false &&", so every edge shared by more than two
                    // elements always ends up with -1 on all sides.
                    if( false && hasElementNormals() ) {
                        double mostPlanar = -2;
                        for (int j = 0; j < valence; j++) {
                            PdVector normi = m_elementNormal[elemInd[j]];
                            for (int k = j + 1; k < valence; k++) {
                                double p = PdVector.dot(normi,
                                        m_elementNormal[elemInd[k]]);
                                if( p > mostPlanar ) {
                                    mostPlanar = p;
                                    l0 = j;
                                    l1 = k;
                                }
                            }
                        }
                        // Make all neighbours from this edge -1
                        for (int j = 0; j < valence; j++) {
                            m_neighbour[elemInd[j]].m_data[edgeStar[i].m_neighbourLocInd[j]]
                                    = -1;
                        }
                        // Finally, set neighbours of two most planar elements to
                        // each other.
                        m_neighbour[elemInd[l0]].m_data[edgeStar[i].m_neighbourLocInd[l0]]
                                = elemInd[l1];
                        m_neighbour[elemInd[l1]].m_data[edgeStar[i].m_neighbourLocInd[l1]]
                                = elemInd[l0];
                        // second pair if valence==4
                        if( valence == 4 ) {
                            int l2 = -1;
                            for (int j = 0; j < valence; j++) {
                                if( l2 == -1 && j != l0 && j != l1 ) {
                                    l2 = j;
                                    break;
                                }
                            }
                            int l3 = -1;
                            for (int j = 0; j < valence; j++) {
                                if( l3 == -1 && j != l2 && j != l0 && j != l1 ) {
                                    l3 = j;
                                    break;
                                }
                            }
                            m_neighbour[elemInd[l2]].m_data[edgeStar[i].m_neighbourLocInd[l2]]
                                    = elemInd[l3];
                            m_neighbour[elemInd[l3]].m_data[edgeStar[i].m_neighbourLocInd[l3]]
                                    = elemInd[l2];
                        }
                    } else { // don't have a structure to find most planar pair
                             // of normals. Just set all Neighbours to -1.
                        for (int j = 0; j < valence; j++)
                            m_neighbour[elemInd[j]].m_data[edgeStar[i].m_neighbourLocInd[j]]
                                    = -1;

                    }
                }
            }
        }

        // for statistics!
        if( maxValence > 2 ) {
            PsDebug.message("Geometry " + getName() +
                    " has edge with multiple elements, num = " + maxValence,
                    false);
        }
        return true;
    }

    /**
     * Returns the max number of valid vertices of the elements. This is equal
     * to m_dimOfElements unless this is -1. Else the max over
     * all elements of their vertex number is computed.
     */
    public int getMaxDimOfElements() {
        if( m_dimOfElements != -1 )
            return m_dimOfElements;

        int size, imax = 0;
        for (int n = 0; n < m_numElements; n++) {
            size = m_element[n].getSize();
            if( size > imax )
                imax = size;
        }
        return imax;
    }

    /**
     * Checks whether defined element texture coordinates are
     * valid, i.e. not null and sensible array sizes.
     *
     * @return true if available, false otherwise.
     */
    public boolean hasElementTextures() {
        // Textures count as present only if the array is sized to the maximum element count, not
        // to the current count.
        if( m_elementTexture == null
                || m_elementTexture.length != m_maxNumElements ) {
            return false;
        }
        return true;
    }

    /**
     * Get method to obtain an boolean, which indicates whether to display edge
     * colors.
     */
    public boolean isShowingEdgeColors() {
        return m_bShowEdgeColors;
    }

    /**
     * Set method to set a boolean, therefore to show edge colors.
     */
    public void showEdgeColors(boolean s) {
        m_bShowEdgeColors = s;
    }

    /**
     * Retrieve the display color array of all edge stars.
     *
     * @return the array of display colors of all edge stars.
     */
    public Color[] getEdgeColors() {
        return m_edgeColor;
    }
    public void assureEdgeColors() {
        if (m_edgeColor == null
                || m_edgeColor.length != m_numEdgeStars) {
            m_edgeColor = PdColor.realloc(m_edgeColor, m_numEdgeStars);
        }
    }

    public void setEdgeColors(Color[] colors) {
        // With instance sharing the array is adopted as-is, with no length check or copy.
        if( m_bInstanceSharing ) {
            m_edgeColor = colors;
            return;
        }
        if( colors == null ) {
            m_edgeColor = null;
            return;
        }
        // At least one color per edge star is required. Extra entries are ignored.
        if( colors.length < m_numEdgeStars ) {
            PsDebug.warning("void length of argument array");
            return;
        }
        assureEdgeColors();
        PdColor.copy(m_edgeColor, 0, colors, 0, m_numEdgeStars);
    }

    /**
     * Retrieve the display color array of all elements.
     *
     * @return the array of display colors of all elements.
     */
    public Color[] getElementColors() {
        return m_elementColor;
    }

    /**
     * Set the boundary polygon array of the respective set.
     */
    public void setBoundary(PgBndPolygon[] bndPolygon) {
        if( bndPolygon == null ) {
            removeBoundaries();
            return;
        }

        m_selectedBndPolygon = null;
        m_bndList = new PgBndPolygon[bndPolygon.length];
        for (int i = 0; i < bndPolygon.length; i++) {
            m_bndList[i] = bndPolygon[i];
            // Update geometry pointer to this set.
            m_bndList[i].setGeometry(this);
        }
        removeDeletedBoundaries();
    }

    /**
     * assure there are exactly num boundary polygons. Note that not all polygons
     * need to have vertices.
     */
    public void assureBoundary(int num) {
        if( m_bndList != null && m_bndList.length == num )
            return;

        PgBndPolygon bndList[] = m_bndList;
        m_bndList = new PgBndPolygon[num];

        int j = 0;
        if( bndList != null ) {
            // the old polygons which exist
            j = bndList.length;

            // Old polygons up to the new count are kept and untagged as deleted. Polygons beyond
            // num are dropped.
            for (int i = 0; i < Math.min(j, num); i++) {
                m_bndList[i] = bndList[i];
                // mark as not deleted
                bndList[i].clearTag(2);
            }
        }

        // the new ones according to user request
        for (int i = j; i < num; i++) {
            m_bndList[i] = new PgBndPolygon(m_dim);
            m_bndList[i].setName("Boundary_" + String.valueOf(i));
            // Update geometry pointer to this set.
            m_bndList[i].setGeometry(this);
            m_bndList[i].setDimOfVectors(getDimOfVectors());
        }
        // make first of polygones the selected one
        if( m_selectedBndPolygon == null && num > 0 )
            m_selectedBndPolygon = m_bndList[0];
    }

    /**
     * Get method to obtain an boolean, which indicates whether element colors
     * are displayed.
     */
    public boolean isShowingElementColors() {
        return m_bShowElementColors;
    }

    /**
     * Set method to set a boolean, therefore element colors are displayed if
     * the boolean is set true.
     */
    public void showElementColors(boolean show) {
        m_bShowElementColors = show;
    }

    /**
     * Set the number of dimensions for vertex colors. Negative values are
     * ignored.
     */
    public void setDimOfColors(int d) {
        // A negative value, or the current value, is ignored.
        if( d >= 0 && m_dimOfColors != d )
            super.setDimOfColors(d);
    }

    /**
     * Get element texture coordinate ind.
     *
     * @return element texture.
     */
    public PdVector[] getElementTexture(int ind) {
        if( hasElementTextures() == false ) {
            PsDebug.warning("missing element textures");
            return null;
        } else if( ind >= 0 && m_numElements > ind )
            return m_elementTexture[ind];
        else
            PsDebug.warning("index out of range, ind = " + ind);
        return null;
    }

    /**
     * Get method to obtain an boolean, which indicates whether to display
     * element textures.
     */
    public boolean isShowingElementTexture() {
        return m_bShowElementTexture;
    }

    /**
     * Set method to set an boolean, to display element textures if available.
     * The boolean is sensless if no textures are defined. By setting a boolean
     * showing the element textures, vertex texture display has been shut off.
     */
    public void showElementTexture(boolean show) {
        m_bShowElementTexture = show;
        // element textures and vertex textures can not be shown both
        if( show == true && isShowingVertexTexture() )
            showVertexTexture(false);
    }

    /**
     * Set method to set a boolean, to display vertex textures if available. The
     * boolean is sensless if no textures are defined. By setting a boolean
     * showing the vertex textures, element textures display has been shut off.
     */
    public void showVertexTexture(boolean show) {
        // element textures and vertex textures can not be shown both
        if( show == true && isShowingElementTexture() )
            showElementTexture(false);
        super.showVertexTexture(show);
    }
    public void assureElementColors() {
        if (m_elementColor == null
                || m_elementColor.length!=m_maxNumElements) {
            m_elementColor = PdColor.realloc(m_elementColor,
                    m_maxNumElements);
        }
    }
    /**
     * Build triangular element surface grid from three boundary curves. Result
     * is a list of ("nlu"-1) x ("nlu"-1) triangles. The curves are to be arranged
     * counter-clockwise. The three curves have to be matching, which means that
     * the respective end points have to be the same (in fact, the same vertex
     * objects may be used).
     */
    public void buildTriangleFromCurve(PgPolygon crv[],
            PgBndConstraint bndConstraint[]) {
        if( crv == null || bndConstraint == null ) {
            PsDebug.warning("missing argument");
            return;

        } else if( crv.length != 3 || bndConstraint.length != 3 ) {
            PsDebug.warning("wrong argument array list");
            return;
        }

        int nlu = crv[0].getNumVertices();

        // number of 3D vertices and triangles to be built
        int numPoint = nlu * (nlu + 1) / 2;
        int numTri = (nlu - 1) * (nlu - 1);

        // get dimensions and create or reallocate arrays
        setNumVertices(numPoint);
        setNumElements(numTri);

        // first fill inside triangle
        PdVector pt1, pt2;

        // first piece of equilateral triangle
        int ind = nlu;
        // Each interior vertex is interpolated along three directions. The first pass assigns a
        // value and the next two passes add to it, so the later average divides by 3.
        for (int j = 1; j < nlu - 1; j++) {
            pt1 = crv[0].m_vertex[j];
            pt2 = crv[1].m_vertex[nlu - 1 - j];

            int ind0 = 1;
            for (int k = 1; k < nlu - 1 - j; k++) {
                // r is the fraction along the line between opposite curve points. For example,
                // with nlu-1-j = 3, k gives 1/3 and 2/3.
                double r = (double)k / (double)(nlu - 1 - j);
                for (int m = 0; m < m_dim; m++)
                    m_vertex[ind + ind0].m_data[m] = pt1.m_data[m]
                            + r * (pt2.m_data[m] - pt1.m_data[m]);

                ind0++;
            }
            // spare end vertices to face up next piece of triangle
            ind += nlu - j;
        }
        ind--;

        // second piece of equilateral triangle
        for (int j = 1; j < nlu - 1; j++) {
            pt1 = crv[1].m_vertex[j];
            pt2 = crv[2].m_vertex[nlu - 1 - j];

            int ind0 = -j - 2;
            for (int k = 1; k < nlu - 1 - j; k++) {
                double r = (double)k / (double)(nlu - 1 - j);
                for (int m = 0; m < m_dim; m++)
                    m_vertex[ind + ind0].m_data[m] += pt1.m_data[m]
                            + r * (pt2.m_data[m] - pt1.m_data[m]);
                ind0 -= j + 1 + k + 1;
            }
            ind -= j + 1;
        }
        ind--;

        // third piece of equilateral triangle
        for (int j = 1; j < nlu - 1; j++) {
            pt1 = crv[2].m_vertex[j];
            pt2 = crv[0].m_vertex[nlu - 1 - j];

            int ind0 = nlu - 1;
            for (int k = 1; k < nlu - 1 - j; k++) {
                double r = (double)k / (double)(nlu - 1 - j);
                for (int m = 0; m < m_dim; m++)
                    m_vertex[ind + ind0].m_data[m] += pt1.m_data[m]
                            + r * (pt2.m_data[m] - pt1.m_data[m]);
                ind0 += nlu - 1 - k;
            }
            ind--;
        }

        // second dimension index of piece
        ind = nlu;

        // now average
        for (int j = 1; j < nlu - 1; j++) {
            for (int k = 1; k < nlu - j - 1; k++) {
                for (int m = 0; m < m_dim; m++)
                    m_vertex[ind + k].m_data[m] /= 3.0;
            }
            ind += nlu - j;
        }

        // now compose to triangle
        // copy first boundary into upper boundary
        ind = 0;
        // The first curve is copied onto the first vertex of each row, with row i starting nlu-i
        // further on.
        for (int i = 0; i < nlu; i++) {
            m_vertex[ind].copy(crv[0].m_vertex[i]);
            ind += nlu - i;
        }

        // copy second boundary onto right boundary
        ind = ind - 1;
        for (int i = 0; i < nlu; i++) {
            m_vertex[ind].copy(crv[1].m_vertex[i]);
            ind -= i + 1;
        }

        // copy third boundary onto top boundary
        ind = ind + nlu;
        for (int i = 0; i < nlu; i++) {
            m_vertex[ind].copy(crv[2].m_vertex[i]);
            ind--;
        }

        // set connectivity and boundary
        makeTriangleConn(nlu);
        makeTriangleBnd(nlu);

        // set constraints
        for (int i = 0; i < bndConstraint.length; i++)
            m_bndList[i].m_bndConstraint = bndConstraint[i];
    }

    public boolean setElementTexture(int ind, PdVector[] coord) {
        if( ind < 0 || ind >= m_numElements ) {
            PsDebug.warning("index=" + ind + " out of range");
            return false;
        } else if( coord == null ) {
            PsDebug.warning("missing argument");
            return false;
        }
        // Allocate texture array
        if (m_elementTexture==null || ind >= m_elementTexture.length) {
           assureElementTextures();
        }
        // The given coordinates are copied into a new array, so later changes to coord do not
        // affect the stored texture.
        m_elementTexture[ind] = PdVector.copyNew(coord, coord.length);
        return true;
    }

    public void setElementColors(Color[] colors) {
        // With instance sharing, the caller's array is adopted without copying.
        if( m_bInstanceSharing ) {
            m_elementColor = colors;
            return;
        }
        if( colors == null ) {
            m_elementColor = null;
            return;
        }
        // At least one color per current element is required. Only the first m_numElements entries
        // are copied.
        if( colors.length < m_numElements ) {
            PsDebug.warning("void length of color array");
            return;
        }
        if( m_elementColor == null || m_numElements > m_elementColor.length ) {
           assureElementColors();
        }
        PdColor.copy(m_elementColor, 0, colors, 0, m_numElements);
    }

    public double getVolumeOfElement(int i) {
        PdVector[] vtx = getElementVertices(i);
        // Elements with fewer than three vertices have zero volume.
        if( vtx == null || vtx.length < 3 ) {
            return 0;
        }
        PdVector v0 = new PdVector(m_dim);
        PdVector vn = new PdVector(m_dim);
        PdVector pt0 = vtx[0];
        PdVector pn1 = vtx[1];
        PdVector pn2 = vtx[2];
        v0.setConstant(0.0);
        vn.normalOfPlane(pt0, pn1, pn2);
        // The signed distance from the origin to the element's plane, times area / 3, gives the
        // signed volume of the cone from the origin over the element. Summing over a closed
        // surface yields the enclosed volume.
        double dist
                = -PuVectorGeom.distOfPointToPlane(v0, pt0, vn);
        double value = dist * PdVector.area(vtx) / 3.0;
        return value;
    }

}
