package jv.geom;

import java.awt.Color;
import java.util.Enumeration;

import jv.number.PdColor;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgJvxSrc;
import jv.rsrc.PsJavaView;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * PgElementSet represents a geometry consisting of finite elements, that are
 * polygons with n vertices, where n is a fixed number or varies for each
 * element. The elements are stored in an array. A triangle element for example
 * consists of a 3-array of vertex indices into a vertex list. A quadrangle
 * element holds 4 indices, a polygon element holds as many indices as it has
 * vertices. The enumeration order of the vertices of an element must be
 * counterclockwise, otherwise normals will point to the inside (backside) of
 * the element surface.
 */
public class PgElementSet extends PgPointSet {
  // Visualization control.
  protected boolean m_bShowEdgeLabels;
  protected boolean m_bShowElementLabels;

  // Core data.
  /**
   * Common dimension of elements or -1.
   */
  protected int m_dimOfElements;
  /**
   * Actual length of element array.
   */
  protected int m_numElements;
  /**
   * Maximum array length of element array.
   */
  protected int m_maxNumElements;
  /**
   * List of elements.
   */
  protected PiVector[] m_element;
  /**
   * Colors for single elements, null if no colors assigned.
   */
  protected Color[] m_elementColor;
  /**
   * Normals for single elements, null if no normals.
   */
  protected PdVector[] m_elementNormal;
  /**
   * Indices of neighbouring elements for each of the edges of the elements.
   */
  protected PiVector[] m_neighbour;
  /**
   * Array of Boundaries.
   */
  protected PgBndPolygon[] m_bndList;

  // Textures.
  /**
   * Flag for showing element textures, if there are any.
   */
  protected boolean m_bShowElementTexture;
  /**
   * 2D array with one local texture coordinate vector for each vertex of each
   * element.
   */
  protected PdVector[][] m_elementTexture;

  // Edge attributes.
  /**
   * Flag for showing the silhouette.
   */
  protected boolean m_bShowSilhouette;
  /**
   * Number of Edge Stars.
   */
  protected int m_numEdgeStars;
  /**
   * Edge diameters.
   */
  protected PdVector m_edgeSize;
  /**
   * Common color of all edges.
   */
  protected PdColor m_globalEdgeColor;
  /**
   * Crease angle.
   */
  protected PuDouble m_creaseAngle;

  // Flags.
  /**
   * Flag showing tagged elements.
   */
  protected boolean m_bShowTaggedElements;

  // Element attributes.
  /**
   * Common normal color of all elements.
   */
  protected PdColor m_globalElementNormalColor;
  /**
   * Common color of all elements.
   */
  protected PdColor m_globalElementColor;

  // Lighting control.
  /**
   * Flag for smooth edge colors.
   */
  protected boolean m_bShowSmoothEdgeColors;
  /**
   * Flag for smooth element colors.
   */
  protected boolean m_bShowSmoothElementColors;
  /**
   * Flag for showing element colors interpolated from vertex colors.
   */
  protected boolean m_bShowElementColorFromVertices;

  @Override
  public void setJvx(PgJvxSrc source) {
    if (source == null) {
      PsDebug.warning("Argument is null.");
      return;
    }
    super.setJvx(source);
    showEdgeLabels(source.isShowingEdgeLabels());
    showElementLabels(source.isShowingElementLabels());
    showSilhouette(source.isShowingSilhouette());
    showBackface(source.isShowingBackface());
    showTaggedElements(source.isShowingTaggedElements());
    showElements(source.isShowingElements());
    // The dimension must be known before the element count and elements are set, since
    // setNumElements only cleans up mixed-dimension arrays.
    setDimOfElements(PiVector.getSameSize(
      source.getElements(), source.getNumElements()));
    setNumElements(source.getNumElements());
    // Under instance sharing setNumElements only stores the count, so capacity is matched
    // explicitly to the shared array.
    if (isEnabledInstanceSharing()) {
      setMaxNumElements(source.getNumElements());
    }
    setElements(source.getElements());
    // Neighbours and normals come from the source if present; otherwise they are computed only
    // when the global auto flags allow it.
    if (source.getNeighbours() != null) {
      setNeighbours(source.getNeighbours());
    } else if (PsJavaView.m_bAutoNeighbour) {
      makeNeighbour();
    } else {
      setNeighbours(null);
    }
    showSmoothLighting(source.isShowingSmoothLighting());
    showSmoothElementColors(source.isShowingSmoothElementColors());
    showElementFromVertexColors(source.isShowingElementFromVertexColors());
    if (source.getGlobalElementColor() != null) {
      setGlobalElementColor(source.getGlobalElementColor());
    }
    if (source.getGlobalElementTagColor() != null) {
      setGlobalElementTagColor(source.getGlobalElementTagColor());
    }
    setElementColors(source.getElementColors());
    showElementColors(source.isShowingElementColors());
    setElementBackColors(source.getElementBackColors());
    showElementBackColors(source.isShowingElementBackColors());
    if (source.getGlobalElementBackColor() != null) {
      setGlobalElementBackColor(source.getGlobalElementBackColor());
    }
    showElementBackColor(source.isShowingElementBackColor());
    showElementNormals(source.isShowingElementNormals());
    showElementNormalArrow(source.isShowingElementNormalArrow());
    if (source.getElementNormals() != null) {
      setElementNormals(source.getElementNormals());
    } else if (PsJavaView.m_bAutoNormals) {
      makeElementNormals();
    } else {
      setElementNormals(null);
    }
    if (source.getVertexNormals() == null && PsJavaView.m_bAutoNormals) {
      makeVertexNormals();
    }
    if (source.getGlobalElementNormalColor() != null) {
      setGlobalElementNormalColor(source.getGlobalElementNormalColor());
    }
    setGlobalElementNormalLength(source.getGlobalElementNormalLength());
    setGlobalElementNormalSize(source.getGlobalElementNormalSize());
    setCreaseAngle(source.getCreaseAngle());
    setElementTextures(source.getElementTextures());
    showElementTexture(source.isShowingElementTexture());
    showEdges(source.isShowingEdges());
    setNumEdgeStars(source.getNumEdges());
    setEdges(source.getEdges());
    // Edges are enabled whenever the source supplied any edge stars.
    if (m_numEdgeStars != 0) {
      setEnabledEdges(true);
    }
    showEdgeColors(source.isShowingEdgeColors());
    showEdgeColorFromElements(source.isShowingEdgeColorFromElements());
    showEdgeColorFromVertices(source.isShowingEdgeColorFromVertices());
    showSmoothEdgeColors(source.isShowingSmoothEdgeColors());
    if (source.getGlobalEdgeColor() != null) {
      setGlobalEdgeColor(source.getGlobalEdgeColor());
    }
    setEdgeColors(source.getEdgeColors());
    if (source.getGlobalEdgeTagColor() != null) {
      setGlobalEdgeTagColor(source.getGlobalEdgeTagColor());
    }
    showEdgeSizes(source.isShowingEdgeSizes());
    setEdgeSizes(source.getEdgeSizes());
    setGlobalEdgeSize(source.getGlobalEdgeSize());
    int num_fields = source.getNumVectorFields();
    for (int k = 0; k < num_fields; k++) {
      if (source.isVectorElementBased(k)) {
        PgVectorField field = getVectorField(k);
        PdVector[] vectors = source.getVectors(k);
        if (vectors == null) {
          PsDebug.warning("missing vectors in vector field[" + k + "].");
          // A missing vector array aborts the whole import, so the boundaries after this loop are
          // not read.
          return;
        }
        int num_vectors = vectors.length;
        field.setGeometry(this);
        // Vector field based on elements.
        field.setBasedOn(1);
        field.setNumVectors(num_vectors);
        field.setVectorColors(source.getVectorFieldColors(k));
        field.setVectors(vectors);
      }
    }
    showBoundaries(source.isShowingBoundaries());
    if (source.getGlobalBndColor() != null) {
      setGlobalBndColor(source.getGlobalBndColor());
    }
    if (source.getGlobalBndTagColor() != null) {
      setGlobalBndTagColor(source.getGlobalBndTagColor());
    }
    setGlobalBndSize(source.getGlobalBndSize());
    int numbnd = source.getNumBndPolygons();
    assureBoundary(numbnd);
    PgBndPolygon[] bndList = getBoundaries();
    for (int i = 0; i < numbnd; i++) {
      PgBndPolygon bnd = bndList[i];
      bnd.setVisible(source.isShowingBnd(i));
      bnd.setName(source.getBndName(i));
      bnd.setNumVertices(source.getBndNumVertices(i));
      bnd.setVertices(source.getBndVertices(i));
      bnd.setVertexInd(source.getBndVertexInd(i));
      bnd.setElementInd(source.getBndElementInd(i));
      bnd.setNeighbourLocInd(source.getBndNeighbourLocInd(i));
      // Bnd material.
      boolean useBndMaterial = source.isShowingBndMaterials(i);
      bnd.showIndividualMaterial(useBndMaterial);
      // A boundary with its own material takes its color and size; otherwise it takes the source's
      // global boundary values.
      if (useBndMaterial) {
        bnd.setGlobalEdgeColor(source.getBndColor(i));
        bnd.setGlobalEdgeSize(source.getBndSize(i));
      } else {
        bnd.setGlobalEdgeColor(source.getGlobalBndColor());
        bnd.setGlobalEdgeSize(source.getGlobalBndSize());
      }
    }
  }

  /**
   * Set value of crease angle.
   */
  public void setCreaseAngle(double angle) {
    m_creaseAngle.setValue(angle);
  }

  /**
   * Get value of crease angle.
   */
  public double getCreaseAngle() {
    return m_creaseAngle.getValue();
  }

  /**
   * Project all vertices from an ambient higher dimensional space to the
   * current space and recompute existing element normals.
   * @return always true.
   */
  @Override
  public boolean projectFromAmbientSpace() {
    super.projectFromAmbientSpace();
    // Recompute element normals if available.
    if (m_numElements > 0 && hasElementNormals()) {
      makeElementNormals();
    }
    return true;
  }

  /**
   * Test whether tagged elements shall be highlighted.
   */
  public boolean isShowingTaggedElements() {
    return m_bShowTaggedElements;
  }

  /**
   * Turn on or off tagged elements to be highlighted.
   * @param flag true for turning on, false for turning off.
   */
  public void showTaggedElements(boolean flag) {
    m_bShowTaggedElements = flag;
  }

  /**
   * Get number of elements in geometry.
   */
  public int getNumElements() {
    return m_numElements;
  }

  /**
   * Set number of elements in geometry. Resets the array and the lists with
   * detailed information on the elements if necessary.
   * <br>Check at setting:
   * <ul>
   * <li> If old and new number are the same nothing is changed.
   * <li> If InstanceSharing is on, only the number is set, nothing is
   *      resetted.
   * <li> If the old element array is sufficient no new array is assigned.
   * <li> If the new number is lower than the old number neighbour entries
   *      pointing to elements with higher index are redirected to -1.
   * <li> Element based vector fields are resized.
   * </ul>
   */
  public void setNumElements(int size) {
    // Exit quickly, if size has not changed.
    if (m_numElements == size) {
      return;
    }
    // Only number is set if instance sharing is on.
    if (m_bInstanceSharing) {
      m_numElements = size;
      return;
    }

    // Check whether old arrays are sufficient or need updating.
    // The following strategies are used to handle all arrays attached to
    // the graphics object.
    // a) If the new size is inside the current upper limit and either not
    //    too much smaller to avoid too much memory waste (at least 1/2
    //    size or at most 100 less than current limit) new size is set only.
    // b) If the new size is larger than the current limit or smaller than
    //    the tested minimum, new arrays are allocated.
    if (size > m_maxNumElements
      || (size < m_maxNumElements / 2
      && size < m_maxNumElements - 100)) {
      // Allocate new cores array and copy old values.
      setMaxNumElements(size);
    } else {
      // Arrays are large enough, only adjust size;
      // Clean up array if size has been decreased, only for elements of varying dimension.
      if (size < m_numElements && m_dimOfElements == -1) {
        for (int i = size; i < m_numElements; i++) {
          m_element[i].setSize(0);
          if (m_neighbour != null) {
            m_neighbour[i].setSize(0);
          }
        }
      }
    }
    // Check whether neighbours still exist.
    if (m_neighbour != null) {
      // Entries pointing at indices that no longer exist become -1, meaning no neighbour; this
      // must run before m_numElements is updated, since the loop uses the old count.
      for (int i = 0; i < m_numElements; i++) {
        int nb_num = m_neighbour[i].getSize();
        for (int k = nb_num - 1; k >= 0; k--) {
          int ind = m_neighbour[i].m_data[k];
          if (ind >= size) {
            m_neighbour[i].m_data[k] = -1;
          }
        }
      }
      // Initialize directions to new elements.
      for (int k = m_numElements; k < size; k++) {
        m_neighbour[k].setConstant(-1);
      }
    }
    // Resize element based vector fields.
    if (getNumVectorFields() > 0) {
      Enumeration vector_fields = m_vectorField.elements();
      while (vector_fields.hasMoreElements()) {
        PgVectorField field = (PgVectorField)vector_fields.nextElement();
        // Vector field based on elements.
        if (field.getBasedOn() == 1) {
          field.setNumVectors(size);
        }
      }
    }
    // Finally set size.
    m_numElements = size;
  }

  /**
   * Get edge list as string.
   */
  public String printEdgeList() {
    String newline = "\n";
    StringBuffer edge_buf = new StringBuffer("");
    PgEdgeStar[] edge = getEdgeStars();
    if (edge == null) {
      return ("missing edge list");
    }
    int numedge = getNumEdgeStars();
    edge_buf.append("\t" + PsConfig.getMessage(33004) + " = " + numedge +
      newline);
    edge_buf.append("\t" + PsConfig.getMessage(33005) + " = " +
      getNumVertices() + newline);
    edge_buf.append("\t" + PsConfig.getMessage(33006) + " = " +
      getNumElements() + newline);
    for (int i = 0; i < numedge; i++) {
      edge_buf.append("\t" + PsConfig.getMessage(33007) + "[" + i + "] = (" +
        edge[i].getVertexInd(0) + ", " + edge[i].getVertexInd(1) + ")");
      edge_buf.append("   " + PsConfig.getMessage(33008) + " = {");
      int nume = edge[i].getValence();
      // Assumes every edge star has at least one element.
      edge_buf.append(String.valueOf(edge[i].getElementInd(0)));
      for (int j = 1; j < nume; j++) {
        edge_buf.append(", " + edge[i].getElementInd(j));
      }
      edge_buf.append("}\n");
    }
    return edge_buf.toString();
  }

  /**
   * Assign texture coordinates of vertices of elements as list.
   * @param tex New texture coordinate list.
   */
  public void setElementTexturesFromList(PdVector[] tex) {
    if (tex == null) {
      m_elementTexture = null;
      return;
    }
    // Flat list order is element by element, vertex by vertex; it needs at least one vector per
    // element index.
    if (tex.length < getNumElementIndices()) {
      PsDebug.warning("void length of argument array");
      return;
    }
    assureElementTextures();
    int k = 0;
    for (int i = 0; i < m_numElements; i++) {
      int size = m_element[i].getSize();
      for (int j = 0; j < size; j++) {
        m_elementTexture[i][j].copy(tex[k++]);
      }
    }
  }

  /**
   * Tests whether silhouette is shown.
   * @return true if silhouette is shown, else false.
   */
  public boolean isShowingSilhouette() {
    return m_bShowSilhouette;
  }

  /**
   * Turn on or off drawing of silhouette.
   * @param flag true for turning on silhouette, false for turning it off.
   */
  public void showSilhouette(boolean flag) {
    m_bShowSilhouette = flag;
  }

  /**
   * Generate the three boundary polygons of a triangle with given number of
   * vertices per side.
   */
  public void makeTriangleBnd(int number) {
    int num_bnds = 3;
    assureBoundary(num_bnds);
    for (int i = 0; i < num_bnds; i++) {
      m_bndList[i].setNumVertices(number);
    }
    int k = 0;
    // Vertices are numbered row by row with rows shrinking by one, e.g. number 4 gives side 0 =
    // 0,4,7,9, side 1 = 3,6,8,9, side 2 = 3,2,1,0.
    for (int i = 0; i < number; i++) {
      m_bndList[0].m_vertexInd.m_data[i] = k;
      k += number - i;
    }
    k = 0;
    for (int i = 0; i < number; i++) {
      k += number - i;
      m_bndList[1].m_vertexInd.m_data[i] = k - 1;
    }
    k = number - 1;
    for (int i = 0; i < number; i++) {
      m_bndList[2].m_vertexInd.m_data[i] = k--;
    }
    for (int i = 0; i < num_bnds; i++) {
      m_bndList[i].makeElementInd();
    }
  }

  /**
   * Add to the set an element defined by an index list of vertices.
   * @param vertexInd list of vertex indices.
   * @return index of the new element or -1 for failure.
   */
  public int addElement(PiVector vertexInd) {
    if (vertexInd == null || vertexInd.getSize() < 3) {
      PsDebug.warning("argument element too small.");
      return -1;
    }
    int index = getNumElements();
    // Increase number of Elements.
    if (m_numElements == m_maxNumElements) {
      // Grow capacity by about 20 percent, e.g. 10 elements become room for 13, so repeated
      // appends don't reallocate each time.
      setMaxNumElements((int)((m_numElements + 1) * 1.2));
    }
    // setNumElements also initializes the new neighbour row to -1 before the search writes into
    // it.
    setNumElements(index + 1);
    setElement(index, vertexInd);
    // Find Neighbour of new element.
    if (m_neighbour != null) {
      int nume = vertexInd.getSize();
      for (int j = 0; j < nume; j++) {
        int v0 = vertexInd.m_data[(j + 1) % nume];
        int v1 = vertexInd.m_data[(j + 2) % nume];
        // Adjacency scan: for each local edge j of the new element (its vertices j+1 and j+2),
        // search earlier elements for a free edge with the same two vertices, in either order, so
        // opposite and same orientation both match.
        loop: for (int i = 0; i < index; i++) {
          int size = m_element[i].getSize();
          int v2 = m_element[i].m_data[1];
          for (int k = 0; k < size; k++) {
            int v3 = v2;
            // v3/v2 slide along element i so that at step k they hold its vertices k+1 and k+2,
            // the edge that m_neighbour[i].m_data[k] refers to.
            v2 = m_element[i].m_data[(k + 2) % size];
            if ((v0 == v2 && v1 == v3 && m_neighbour[i].m_data[k] == -1)
              || (v0 == v3 && v1 == v2 && m_neighbour[i].m_data[k] == -1)) {
              // Make neighbour.
              m_neighbour[index].setEntry(j, i);
              m_neighbour[i].setEntry(k, index);
              // Only the first match is linked; a third element on the same edge stays unlinked
              // because the free-slot test (-1) fails after the first pairing.
              break loop;
            }
          }
        }
      }
    }
    // Define new color.
    if (m_elementColor != null) {
      m_elementColor[index] = m_globalElementColor.getColor();
    }
    // Define new normal.
    if (m_elementNormal != null) {
      makeElementNormal(index);
    }
    return index;
  }

  /**
   * Add to the set an element defined by an index list of vertices.
   * @param vertexInd list of vertex indices.
   * @param index location of new element.
   * @return true for success and false for failure.
   */
  public boolean addElement(PiVector vertexInd, int index) {
    if (index < 0 || index > m_numElements) {
      PsDebug.warning("index=" + index + " out of range.");
      return false;
    }
    if (vertexInd == null || vertexInd.getSize() < 3) {
      PsDebug.warning("argument element too small.");
      return false;
    }
    // Set dimension of interior elements.
    int dim_of_elements = vertexInd.getSize();
    // The first element fixes the common dimension; any later element of a different size marks
    // the set as mixed with -1.
    if (m_numElements == 0) {
      m_dimOfElements = dim_of_elements;
    } else if (m_dimOfElements != dim_of_elements) {
      m_dimOfElements = -1;
    }
    // Increase number of Elements.
    setNumElements(m_numElements + 1);

    // After the increment the new slot is the last one, so appending needs no shifting.
    if (index == m_numElements - 1) {
      // Fill the new element.
      m_element[m_numElements - 1].setSize(dim_of_elements);
      m_element[m_numElements - 1].copy(vertexInd);
    } else {
      // Shift elements for last numElem-index elements.
      for (int i = m_numElements - 2; i >= index; i--) {
        m_element[i + 1].setSize(m_element[i].getSize());
        m_element[i + 1].copy(m_element[i]);
      }
      // Fill the new element.
      m_element[index].setSize(dim_of_elements);
      m_element[index].copy(vertexInd);
    }
    return true;
  }

  /**
   * Test whether the element with the specified index has the specified tag.
   * @param index index of element to be tested.
   * @param tag tag to be tested.
   * @return true if element has the specified tag else false.
   */
  public boolean hasTagElement(int index, int tag) {
    // Indices outside 0 to m_numElements-1 return false and log a warning.
    if (index < 0 || index > m_numElements - 1) {
      PsDebug.warning("index=" + index + " out of range");
      return false;
    }
    return m_element[index].hasTag(tag);
  }

  /**
   * Test whether smooth coloring of edges is enabled.
   */
  public boolean isShowingSmoothEdgeColors() {
    return m_bShowSmoothEdgeColors;
  }

  /**
   * Turn on or off smooth coloring of edges.
   */
  public void showSmoothEdgeColors(boolean flag) {
    m_bShowSmoothEdgeColors = flag;
  }

  /**
   * Test whether labels of edges are shown.
   * @return true if edge labels are shown, else false.
   */
  public boolean isShowingEdgeLabels() {
    return m_bShowEdgeLabels;
  }

  /**
   * Turn on or off drawing of edge labels.
   * @param flag true for turning on labels, false for turning them off.
   */
  public void showEdgeLabels(boolean flag) {
    m_bShowEdgeLabels = flag;
  }

  /**
   * Return global element color.
   */
  public Color getGlobalElementColor() {
    return m_globalElementColor.getColor();
  }

  /**
   * Set global color of all elements.
   */
  public void setGlobalElementColor(Color color) {
    m_globalElementColor.setColor(color);
  }

  /**
   * Return global color of all element normals.
   */
  public Color getGlobalElementNormalColor() {
    return m_globalElementNormalColor.getColor();
  }

  /**
   * Set global color of all element normals.
   */
  public void setGlobalElementNormalColor(Color color) {
    // Element and vertex normals share their color.
    setGlobalVertexNormalColor(color);
  }

  /**
   * Set global color of all vertex normals.
   */
  @Override
  public void setGlobalVertexNormalColor(Color color) {
    // Also set element normal color.
    m_globalElementNormalColor.setColor(color);
    super.setGlobalVertexNormalColor(color);
  }

  /**
   * Return global edge color.
   */
  public Color getGlobalEdgeColor() {
    return m_globalEdgeColor.getColor();
  }

  /**
   * Set global color of all edges.
   */
  public void setGlobalEdgeColor(Color color) {
    m_globalEdgeColor.setColor(color);
  }

  /**
   * Get local texture coordinates of all elements. There is one PdVector for
   * each vertex of an element. Returns null if no element texture assigned.
   */
  public PdVector[][] getElementTextures() {
    return m_elementTexture;
  }

  /**
   * Get texture coordinates of vertices of elements.
   */
  @Override
  public PdVector[] getVertexTextures() {
    // First look for texture coordinates of core points (vertices).
    if (hasVertexTextures()) {
      return super.getVertexTextures();
    }
    // Then convert element texture coordinates to vertex texture coordinates.
    if (!hasElementTextures()) {
      return null;
    }
    // Returns the per-element texture vectors themselves, in the same flat order used by
    // setElementTexturesFromList.
    PdVector[] texture = new PdVector[getNumElementIndices()];
    int k = 0;
    for (int i = 0; i < m_numElements; i++) {
      int size = m_element[i].getSize();
      for (int j = 0; j < size; j++) {
        texture[k++] = m_elementTexture[i][j];
      }
    }
    return texture;
  }

  /**
   * Test whether labels of elements are shown.
   * @return true if element labels are shown, else false.
   */
  public boolean isShowingElementLabels() {
    return m_bShowElementLabels;
  }

  /**
   * Test whether element texture coordinate are shown.
   */
  public boolean isShowingElementTextures() {
    return m_bShowElementTexture;
  }

  /**
   * Test whether smooth coloring is enabled.
   */
  public boolean isShowingSmoothElementColors() {
    return m_bShowSmoothElementColors;
  }

  /**
   * Turn on or off smooth coloring of elements.
   */
  public void showSmoothElementColors(boolean flag) {
    m_bShowSmoothElementColors = flag;
  }

  /**
   * Test view mode of element color from vertex colors.
   */
  public boolean isShowingElementFromVertexColors() {
    return m_bShowElementColorFromVertices;
  }

  /**
   * Turn on or off viewing of element color from vertex colors.
   */
  public void showElementFromVertexColors(boolean flag) {
    m_bShowElementColorFromVertices = flag;
  }

  /**
   * Turn on or off drawing of labels of elements.
   * @param flag true for turning on labels, false for turning them off.
   */
  public void showElementLabels(boolean flag) {
    m_bShowElementLabels = flag;
  }

  /**
   * Assure arrays for element texture coordinates.
   */
  public void assureElementTextures() {
    // First check whether array of arrays.
    if (m_elementTexture == null) {
      // Capacity-sized so texture rows stay aligned with element slots after a reallocation;
      // m_element must have at least m_maxNumElements entries.
      m_elementTexture = new PdVector[m_maxNumElements][];
    }
    // New array of arrays if necessary.
    if (m_elementTexture.length != m_maxNumElements) {
      PdVector[][] old_texture = new PdVector[m_maxNumElements][];
      int min_length = m_elementTexture.length;
      if (min_length > m_maxNumElements) {
        min_length = m_maxNumElements;
      }
      for (int i = 0; i < min_length; i++) {
        old_texture[i] = m_elementTexture[i];
      }
      m_elementTexture = old_texture;
    }
    // Check each element.
    for (int i = 0; i < m_maxNumElements; i++) {
      m_elementTexture[i] = PdVector.realloc(m_elementTexture[i],
        m_element[i].getSize(), m_dimOfTextures);
    }
    // Check texture.
    if (m_texture == null) {
      setTexture(new PgTexture());
    }
  }

  /**
   * Make an element normal for a single element as the normalized sum of the
   * normalized cross products of consecutive edges. Works only if the geometry
   * dimension is 3. For non-convex elements it has to be ensured that the
   * enumeration order of the vertices of the elements is counterclockwise,
   * otherwise normals will point into the opposite direction.
   */
  protected boolean makeElementNormal(int index) {
    if (m_dim != 3) {
      return false;
    }
    PdVector dir1 = new PdVector(m_dim);
    PdVector dir2 = new PdVector(m_dim);
    PdVector normal = new PdVector(m_dim);
    // The normal is reset before any early return, so a failed call leaves a zero vector.
    m_elementNormal[index].setConstant(0.);
    int size = m_element[index].getSize();
    if (size < 2) {
      return false;
    }
    // Start with the edge from the second-to-last to the last vertex so that the first cross
    // product in the loop pairs that edge with the closing edge into vertex 0.
    PdVector p0 = m_vertex[m_element[index].m_data[(-2 + size) % size]];
    PdVector p1 = m_vertex[m_element[index].m_data[(-1 + size) % size]];
    dir1.sub(p1, p0);
    for (int j = 0; j < size; j++) {
      p0 = p1;
      p1 = m_vertex[m_element[index].m_data[j]];
      dir2.sub(p1, p0);
      // Degenerate corners, with collinear edges or a zero-length cross product, are skipped, so
      // they add nothing to the sum.
      boolean succ = normal.cross(dir1, dir2);
      dir1.copyArray(dir2);
      if (succ) {
        if (normal.normalize()) {
          m_elementNormal[index].add(normal);
        }
      }
    }
    m_elementNormal[index].normalize();
    return true;
  }

  /**
   * Assign texture coordinates of vertices of elements.
   * @param elementTexture List of Vectors with local vertex texture coordinates.
   */
  public void setElementTextures(PdVector[][] elementTexture) {
    if (m_bInstanceSharing) {
      m_elementTexture = elementTexture;
      return;
    }
    if (elementTexture == null) {
      m_elementTexture = null;
      return;
    }
    // Assert that provided array is long enough.
    if (elementTexture.length < m_numElements) {
      PsDebug.warning("void length of tex array");
      return;
    }
    // Assert that arrays for vertices of elements are long enough.
    for (int i = 0; i < m_numElements; i++) {
      if (elementTexture[i] == null ||
        elementTexture[i].length != m_element[i].getSize()) {
        PsDebug.warning("void length of texCoords[" + i + "]");
        return;
      }
    }
    // Assure right size of vecmath arrays.
    assureElementTextures();
    // Copy content.
    for (int i = 0; i < m_numElements; i++) {
      PdVector.copy(m_elementTexture[i], 0, elementTexture[i], 0,
        m_element[i].getSize());
    }
  }

  /**
   * Get length of a specific edge of an element.
   * @param elem index of element in the element list.
   * @param edge local index of the edge within the element.
   * @return length of the edge between local vertices edge+1 and edge+2.
   */
  public double getEdgeLength(int elem, int edge) {
    int[] ind = m_element[elem].m_data;
    // Edge k lies opposite local vertex k, so it joins vertices k+1 and k+2 modulo the element
    // size.
    return PdVector.dist(m_vertex[ind[(edge + 1) % ind.length]],
      m_vertex[ind[(edge + 2) % ind.length]]);
  }

  /**
   * Test whether a size is assigned to each edge.
   */
  public boolean hasEdgeSizes() {
    // Sizes count as present only when there is exactly one per edge star.
    if (m_edgeSize == null || m_edgeSize.getSize() != m_numEdgeStars) {
      return false;
    } else {
      return true;
    }
  }
  
  /**
   * Remove edge sizes, thereby using global edge size.
   */
  public void removeEdgeSizes() {
    setEdgeSizes(null);
  }
}
