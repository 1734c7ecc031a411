package jvx.geom;

import java.util.Vector;

import jv.geom.PgBndPolygon;
import jv.geom.PgElementSet;
import jv.geom.PgPolygonSet;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.project.PvDisplayIf;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.project.PjWorkshop;

/**
 * PwParameterLines generates the parameter lines associated with a PgElementSet
 * object and return them as a PgPolygonSet object.
 */
public class PwParameterLines extends PjWorkshop {
  protected PgElementSet m_elementSet;

  protected PuInteger m_grade;

  /**
     * The getParameterLines method computes the parameter lines of the current
     * element set and adds them as a PgPolygonSet object to the display.
     */
  public void getParameterLines() {
    // Uses the element set given to setGeometry; if none was set this fails on a null geometry.
    PgPolygonSet polygonSet = getParameterLines(m_elementSet);
    PvDisplayIf disp = getDisplay();
    disp.addGeometry(polygonSet);
    disp.update(disp);
  }

  /**
     * The getParameterLines method returns the parameter lines associated with a
     * PgElementSet object and returns them as a PgPolygonSet object.
     * @param geometry input element set.
     * @return PgPolygonSet
     */
  public static PgPolygonSet getParameterLines(PgElementSet geometry) {
    Vector polys = extractParameterLines(geometry);
    // The polygon set shares the full vertex list first, so chain indices stay valid;
    // removeUnusedVertices then drops the unreferenced ones and renumbers.
    PgPolygonSet polygonSet = new PgPolygonSet(geometry.getDimOfVertices());
    polygonSet.setNumVertices(geometry.getNumVertices());
    polygonSet.setVertices(geometry.getVertices());
    PiVector[] edges;
    int np = polys.size();
    polygonSet.setNumPolygons(np);
    for(int k = 0; k < np; k++) {
      edges = (PiVector[]) polys.elementAt(k);
      int ne = edges.length;
      // A chain of ne edges gives ne+1 vertices: the start vertex of each edge plus the end vertex
      // of the last. For example, 3 edges 4-7, 7-9, 9-2 become 4,7,9,2. An empty chain would fail
      // at edges[ne - 1].
      PiVector verts = new PiVector(ne + 1);
      for(int i = 0; i < ne; i++) {
        verts.m_data[i] = edges[i].m_data[0];
      }
      verts.m_data[ne] = edges[ne - 1].m_data[1];
      polygonSet.setPolygon(k, verts);
    }
    polygonSet.setName(PsConfig.getMessage(45004) + " " + geometry.getName());
    polygonSet.removeUnusedVertices();

    return polygonSet;
  }

  /**
   * Resets the geometry to its saved state.
   */
  public void reset() {
    super.reset();
    // Restore geometry from saved geometry.
    if(m_elementSet != null && m_geomSave != null) {
      // Restores the saved copy after super.reset; this happens only when both the geometry and
      // the saved copy exist.
      m_elementSet.copy(m_geomSave);
      m_elementSet.update(m_elementSet);
    }
  }

  // Cached class object of this class.
  private static Class classPwParameterLines;

  /**
    * The constructor creates the refinement grade property
    * of the workshop.
    */
  public PwParameterLines() {
    super(PsConfig.getMessage(54451));

    m_grade = new PuInteger(PsConfig.getMessage(54452));
    // The refinement grade lies between 1 and 5 in steps of 1. Each step doubles the edge
    // subdivisions, so grade 5 splits every edge into 32 pieces.
    m_grade.setDefBounds(1, 5, 1, 1);
    m_grade.setDefValue(1);
    m_grade.init();
    m_grade.setValue(1);

    // Initialize only if this is not an instantiation of a PwParameterLines subclass.
    if(getClass() == (classPwParameterLines != null ? classPwParameterLines : (classPwParameterLines = loadClass("jvx.geom.PwParameterLines")))) {
      init();
    }
  }

  /**
     * The extractParameterLines method extracts the parameter lines associated
     * with a PgElementSet object as an array of "element indices".
     * @param geometry input geometry.
     * @return Vector of parameter lines.
     */
  private static Vector extractParameterLines(PgElementSet geometry) {
    int nv = geometry.getNumVertices();
    int ne = geometry.getNumElements();
    PiVector el[] = geometry.getElements();

    PgVertexStar vstar = new PgVertexStar();

    // A vertex is marked odd when parameter lines continue straight through it: an even count in a
    // closed star, or an odd count in an open boundary star.
    boolean oddVertex[] = new boolean[nv];
    for(int i = 0; i < nv; i++) {
      oddVertex[i] = false;
    }

    Vector paraLines = new Vector();
    // For each vertex this holds the indices of the edges touching it; -1 marks a free slot.
    PiVector vElInd[] = new PiVector[nv];
    PiVector line;

    // First calculate for each vertex the i-th elements attached to it.

    for(int k = 0; k < ne; k++) {
      // Initialize vertex inds to vertices of the element.
      for(int i = 0, nk = el[k].getSize(); i < nk; i++) {
        int poi = el[k].m_data[i];
        // Got one vertex of a new element.
        
        if(vElInd[poi] == null) {
          vstar.makeVertexStar(geometry, poi, k);
          int nsvst = vstar.getSize();
          PiVector vlstar = vstar.getLink();
          PiVector vlElStar = vstar.getElement();
          // The list is sized by the link length, which is one more than the star size for open
          // stars, so every incident edge gets a slot.
          vElInd[poi] = new PiVector(vlstar.getSize());
          vElInd[poi].setConstant(-1);

          if(vstar.isClosed()) {
            if(nsvst % 2 == 0) {
              oddVertex[poi] = true;
            }
            for(int l = 0; l < nsvst; l++) {
              // An edge is stored only from its lower-numbered end, so each edge appears once.
              // Each record holds the two vertices, then the elements on either side.
              if(vlstar.m_data[l] > poi) { // Ein Polygon will nur einmal gespeichert sein.
                paraLines.addElement(new PiVector(poi, vlstar.m_data[l], vlElStar.m_data[l], vlElStar.m_data[(l - 1 + nsvst) % nsvst]));
              }
            }
          }
 else {
            if(nsvst % 2 == 1) {
              oddVertex[poi] = true;
            }
            // Register vertex pairs and their in- and outgoing elements.
            for(int l = 1; l < nsvst; l++) {
              if(vlstar.m_data[l] > poi) { // Get edge once.
                paraLines.addElement(new PiVector(poi, vlstar.m_data[l], vlElStar.m_data[l], vlElStar.m_data[(l - 1 + nsvst) % nsvst]));
              }
            }
            // On an open star the first and last link vertices lie on boundary edges that have an
            // element on only one side; -1 fills the missing side.
            if(vlstar.m_data[0] > poi) {
              // Special outer edge with only outgoing element.
              line = new PiVector(poi, vlstar.m_data[0], vlElStar.m_data[0], -1);
              
              paraLines.addElement(line);
            }
            if(vlstar.m_data[nsvst] > poi) {
              // Special outer edge with only incoming element.
              line = new PiVector(poi, vlstar.m_data[nsvst], vlElStar.m_data[nsvst - 1], -1);
              paraLines.addElement(line);
            }
          }
        }
      }
    }

    // Give vertices not used by any element an empty index list.
    for(int i = 0; i < nv; i++) {
      if(vElInd[i] == null) {
        vElInd[i] = new PiVector(0);
      }
    }

    int noPolys = paraLines.size();

    PiVector poly[] = new PiVector[noPolys];
    PiVector polyAttInd[] = new PiVector[noPolys];   // Indices of attaching polygons.
    for(int i = 0; i < noPolys; i++) {
      poly[i] = (PiVector) paraLines.elementAt(i);
      polyAttInd[i] = new PiVector(2);
      polyAttInd[i].setConstant(-1);

      // Fill independent vertices with indices of attached elements.

      int l;
      int k = poly[i].m_data[0]; // Get first vertex of poly[i].
      // This scans for the first free slot. The scan assumes the slot count equals the vertex's
      // edge count; otherwise it runs past the end of the array.
      for(l = 0; vElInd[k].m_data[l] != -1; l++) {}

      vElInd[k].m_data[l] = i;
      k = poly[i].m_data[1]; // Get last vertex of poly[i].
      for(l = 0; vElInd[k].m_data[l] != -1; l++) {}

      vElInd[k].m_data[l] = i;
    }

    // Add polygon indices of polygons forming continuing polygons at odd vertices
    int vl[];
    PiVector ind = new PiVector();

    for(int i = 0; i < nv; i++) {
      if(oddVertex[i]) {
        // The star is rebuilt starting at an element of the vertex's first edge, so that the link
        // order can be mapped to edge indices.
        vstar.makeVertexStar(geometry, i, poly[vElInd[i].m_data[0]].m_data[2]);
        if(vstar.isClosed()) {
          vl = vstar.getLink().m_data;
          int i2 = vstar.getSize();

          ind.setSize(i2);

          for(int j = 0; j < i2; j++) {
            for(int k = 0; k < i2; k++) {
              if(poly[vElInd[i].m_data[k]].m_data[0] == i
                 && poly[vElInd[i].m_data[k]].m_data[1] == vl[j]
                 || poly[vElInd[i].m_data[k]].m_data[1] == i
                 && poly[vElInd[i].m_data[k]].m_data[0] == vl[j]) {
                ind.m_data[j] = vElInd[i].m_data[k];
                break;
              }
            }
          }
          // Found polygon ordering.
          // Assemble edge information.
          int num = i2 / 2;           // Num of couples.
          for(int j = 0; j < num; j++) {
            int poly1 = ind.m_data[j];
            int poly2 = ind.m_data[j + num];
            // Each edge has at most two continuation partners, one per end. Slot 0 is filled
            // first, then slot 1.
            if(polyAttInd[poly1].m_data[0] == -1) {
              polyAttInd[poly1].m_data[0] = poly2;
            }
 else {
              polyAttInd[poly1].m_data[1] = poly2;
            }
            if(polyAttInd[poly2].m_data[0] == -1) {
              polyAttInd[poly2].m_data[0] = poly1;
            }
 else {
              polyAttInd[poly2].m_data[1] = poly1;
            }
          }
        }
      }
    }

    // Assemble independent polygons in a an array of arrays.
    // 1. Run through polygon list and take unvisited polygons.
    // 2. Try to find at an endpoint polygon another polygon attached to it.
    // This is an edge on a boundary chain.

    boolean visitPoly[] = new boolean[noPolys];

    Vector chains = new Vector();
    // Put boundary polygon inds into polygon array (PiVector[]) first.
    if(geometry.hasBoundary()) {
      PgBndPolygon bps[] = geometry.getBoundaries();
      int noBnd = bps.length;

      for(int i = 0; i < noBnd; i++) {
        PiVector vil = bps[i].getVertexInd();
        int j2 = bps[i].getNumVertices();

        // A boundary polygon repeats its first vertex at the end, so j2 vertices give j2-1 edges.
        PiVector bpol[] = new PiVector[j2 - 1];     // Bndry has one more vertex than elements.

        // Run along boundary and get polygon associated with edge position.

        for(int j = 0; j < j2 - 1; j++) {
          int v0 = vil.m_data[j];
          int v1 = vil.m_data[j + 1];

          // Look for poly based on edge (v0,v1).

          int num = vElInd[v0].getSize();
          int polyId = -1;
          for(int k = 0; k < num; k++) {
            if(poly[vElInd[v0].m_data[k]].m_data[0] == v0 // 0. Sorte.
               && poly[vElInd[v0].m_data[k]].m_data[1] == v1) {
              // polyId is a position within vElInd[v0], not an edge index. It stays -1 if no edge
              // matches, and that makes the lookup below fail.
              polyId = k;
              break;
            }
            if(poly[vElInd[v0].m_data[k]].m_data[0] == v1 // Umgekehrt.
               && poly[vElInd[v0].m_data[k]].m_data[1] == v0) {
              polyId = k;
              // The edge is flipped to run along the boundary direction, so the chain's vertex
              // order follows the boundary.
              poly[vElInd[v0].m_data[k]].m_data[0] = v0;
              poly[vElInd[v0].m_data[k]].m_data[1] = v1;
              break;
            }
          }

          bpol[j] = poly[vElInd[v0].m_data[polyId]];
          visitPoly[vElInd[v0].m_data[polyId]] = true; // Ignore this edge in remaining list.
        }
        chains.addElement(bpol);
      }
    }

    Vector poly2 = new Vector();

    // Scan chains with odd vertex at first end

    for(int i = 0; i < nv; i++) {
      int il = vElInd[i].getSize();
      for(int j = 0; j < il; j++) {
        if(!visitPoly[vElInd[i].m_data[j]]) {
          // If edge even number of edges attached assume it is a chain end.
          int polyId = vElInd[i].m_data[j];
          // An edge with two partners lies mid-chain; chains are started only from ends, where at
          // most one partner exists.
          if(polyAttInd[polyId].m_data[1] != -1) {
            continue;                     // No chain end.
          }
          poly2.removeAllElements();
          // Run along this chain adding polygons.
          int k2 = i;   // Assume k-vertex at endpoint of the chain.

          // See if a free edge was found at the start of a chain.
          // Normally take first free and then polygons attached at second
          // free edge.
          if(polyAttInd[polyId].m_data[0] != -1
             && (poly[polyAttInd[polyId].m_data[0]].m_data[0] == i
                 || poly[polyAttInd[polyId].m_data[0]].m_data[1] == i)) {
            if(poly[polyId].m_data[0] != i) {
              k2 = poly[polyId].m_data[0];  // The free edge vertex.
            }
 else {
              k2 = poly[polyId].m_data[1];  // The free edge vertex.
            }
          }
          int s = 0;
          while(polyId != -1) {
            // Check orientation of polygon.
            // First point should be path start point (k2).
            if((poly[polyId].m_data[1] == k2)) {
              poly[polyId].m_data[1] = poly[polyId].m_data[0];
              poly[polyId].m_data[0] = k2;
            }
            poly2.addElement(poly[polyId]);
            s++;
            visitPoly[polyId] = true;
            k2 = poly[polyId].m_data[1];  // End point of last poly.
            // Look for odd vertices.
            if(oddVertex[k2]) {
              if(polyAttInd[polyId].m_data[0] != -1) {
                if(!visitPoly[polyAttInd[polyId].m_data[0]]) {
                    polyId = polyAttInd[polyId].m_data[0];
                } else {
                  polyId = polyAttInd[polyId].m_data[1];
                }
              }
 else {
                polyId = -1; // No more attached polygons.
              }
            }
 else {
              polyId = -1;
            }
          }

          // Found chain: Transfer chain from Vector to PiVector array.
          PiVector pa[] = new PiVector[s];
          for(int m = 0; m < s; m++) {
            pa[m] = (PiVector) poly2.elementAt(m);
          }
          chains.addElement(pa);
        }
      }
    }
    // Scan remaining polygons with even vertices at both ends.
    for(int i = 0; i < nv; i++) {
      if(oddVertex[i]) {
        int il = vElInd[i].getSize();
        for(int j = 0; j < il; j++) {
          if(!visitPoly[vElInd[i].m_data[j]]) {
            int polyId = vElInd[i].m_data[j];
            poly2.removeAllElements();
            // Run along this chain adding polygons.

            int k2 = i;
            // Get start vertex from non-visited polygon.
            if(polyAttInd[polyId].m_data[0] != -1
               && (poly[polyAttInd[polyId].m_data[0]].m_data[0] == i
                   || poly[polyAttInd[polyId].m_data[0]].m_data[1] == i)) {
              if(poly[polyId].m_data[0] != i) {
                k2 = poly[polyId].m_data[0];  // The free edge vertex.
              }
 else {
                k2 = poly[polyId].m_data[1];  // The free edge vertex.
              }
            }
            int s = 0;
            int kStart = k2;
            while(polyId != -1) {
              // Check orientation of polygon.
              // First point should be path start point (k2).
              if((poly[polyId].m_data[1] == k2)) {
                poly[polyId].m_data[1] = poly[polyId].m_data[0];
                poly[polyId].m_data[0] = k2;
              }
              poly2.addElement(poly[polyId]);
              s++;
              visitPoly[polyId] = true;
              k2 = poly[polyId].m_data[1];
              // Set polygon to next link - only if not at beginning of chain.
              // Chain is circular.
              if(k2 != kStart) {
                // In a closed loop both partners exist; the unvisited one is the next step
                // forward.
                if(!visitPoly[polyAttInd[polyId].m_data[0]]) {
                  polyId = polyAttInd[polyId].m_data[0];
                }
 else {
                  polyId = polyAttInd[polyId].m_data[1];
                }
              }
 else {
                polyId = -1;
              }
            }
            PiVector pa[] = new PiVector[s];
            for(int m = 0; m < s; m++) {
              pa[m] = (PiVector) poly2.elementAt(m);
            }
            chains.addElement(pa);
          }
        }
      }
    }
    return chains;
  }

  /**
   * Sets the geometry of this workshop.
   * @param geom  geometry to set.
   */
  public void setGeometry(PgElementSet geom) {
    super.setGeometry(geom);
    m_elementSet = geom;
  }

  /**
   * The loadClass method loads the class with given name.
   * Throws NoClassDefFoundError if class cannot be located.
   * @param name   name of class to load.
   */
  private static Class loadClass(String name)
  {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  public void refineParameterLines() {
      // First reset to saved geometry.
      if(m_elementSet != null && m_geomSave != null) {
          m_elementSet.copy(m_geomSave);
      }
      refineParameterLines(m_elementSet, m_grade.getValue());
  }

  public static void refineParameterLines(PgElementSet geom, int grade) {

      Vector polys = extractParameterLines(geom);

      // Set up a polyline from the polygon vector.
      PgPolygonSet wire = new PgPolygonSet(geom.getDimOfVertices());
      wire.setNumVertices(geom.getNumVertices());
      wire.setVertices(geom.getVertices());
      if(geom.hasVertexNormals()) {
          wire.setVertexNormals(geom.getVertexNormals());
      }
      int np = polys.size();
      wire.setNumPolygons(np);

      for(int k = 0; k < np; k++) {
          PiVector[] edges = (PiVector[]) polys.elementAt(k);
          int ne = edges.length;
          PiVector verts = new PiVector(ne + 1);
          for(int i = 0; i < ne; i++) {
              verts.m_data[i] = edges[i].m_data[0];
          }
          verts.m_data[ne] = edges[ne - 1].m_data[1];
          wire.setPolygon(k, verts);
      }

      // These element and neighbour arrays are edited in place below, so the geometry itself is
      // changed.
      PiVector elems[] = geom.getElements();       // All elements.
      PiVector ineighs[] = geom.getNeighbours();     // All inverse neighbors.
      // Save references to polygons and associated edges in a array, because
      // when polygons are modified the associated edge info is no longer valid.

      PiVector[][] peds = new PiVector[np][];          // Edges associated to a polygon.

      int grinc = 1;

      for(int pi = 0; pi < np; pi++) {
          PiVector[] edges = (PiVector[]) polys.elementAt(pi);
          peds[pi] = edges;
      }
      // First refine polygon grade times.
      for(int i = 0; i < grade; i++) {
          // Each refinement pass doubles the edges per chain segment; after the loop grinc is
          // 2^grade.
          PwRefinePolygon.refineDLG(wire);
          grinc *= 2;
      }
      // New polygon has new vertices and edges.
      // Shift vertices in the geometry.
      geom.setNumVertices(wire.getNumVertices());
      geom.setVertices(wire.getVertices());
      if(wire.hasVertexNormals()) {
          geom.setVertexNormals(wire.getVertexNormals());
      }

      // This gives new vertices per original edge, 2^grade - 1. For grade 2, each edge gains 3
      // vertices, and in the refined polygon edge ei's points lie at ei*4+1 to ei*4+3.
      grinc--;

      for(int pi = 0; pi < np; pi++) {
          int pedSize = peds[pi].length;
          PiVector epol = wire.getPolygon(pi);
          for(int ei = 0; ei < pedSize; ei++) {
              int a = peds[pi][ei].m_data[0]; // Vertex id's of edge.
              int b = peds[pi][ei].m_data[1];
              for(int m = 2; m < 4; m++) {
                  int el = peds[pi][ei].m_data[m];
                  if(el != -1) {
                      int size = elems[el].getSize();
                      // Each adjacent element grows by grinc slots. Entries are shifted right
                      // while scanning backward until the matching edge is found.
                      elems[el].setSize(size + grinc);
                      ineighs[el].setSize(size + grinc);
                      for(int k = size - 1; k >= 0; k--) {
                          if(elems[el].m_data[(k + 1) % size] == b
                             && elems[el].m_data[k] == a) {
                              for(int n = size - 1; n >= k; n--) {
                                  ineighs[el].m_data[n + grinc] = ineighs[el].m_data[n];
                              }
                              for(int n = 0; n < grinc; n++) {
                                  elems[el].m_data[k + n + 1] = epol.m_data[ei * (grinc + 1) + n + 1];
                                  if(k > 0) {
                                      ineighs[el].m_data[k + n] = ineighs[el].m_data[k - 1];
                                  }
 else {
                                      ineighs[el].m_data[k + n] = ineighs[el].m_data[size + grinc - 1];
                                  }
                              }
                              break;
                          } else if(elems[el].m_data[(k + 1) % size] == a
                                    && elems[el].m_data[k] == b) {
                              for(int n = size - 1; n >= k; n--) {
                                  ineighs[el].m_data[n + grinc] = ineighs[el].m_data[n];
                              }
                              for(int n = 0; n < grinc; n++) {
                                  // If the element runs the edge from b to a, the inserted
                                  // vertices are taken in reverse.
                                  elems[el].m_data[k + n + 1] = epol.m_data[ei * (grinc + 1) + grinc - n];
                                  if(k > 0) {
                                      ineighs[el].m_data[k + n] = ineighs[el].m_data[k - 1];
                                  }
 else {
                                      ineighs[el].m_data[k + n] = ineighs[el].m_data[size + grinc - 1];
                                  }
                              }
                              break;
                          }
                          // Shift edge vertex out.
                          elems[el].m_data[k + grinc] = elems[el].m_data[k];
                      }
                  }
              }
          }
      }
      // Now refine element textures in a simple linear way.
      if(geom.hasElementTextures()) {
          int numElements = geom.getNumElements();
          PdVector[][] allElementTextures = geom.getElementTextures();
          int inc = 1;
          for(int k = 0; k < grade; k++) {
              inc *= 2;
          }
          for(int pj = 0; pj < numElements; pj++) {
              PdVector[] elTex = allElementTextures[pj];
              int size = elTex.length;
              // Textures are blended linearly along each element edge with inc = 2^grade samples.
              // For grade 1, the points are the corner and the midpoint of each edge.
              PdVector[] newElTex = new PdVector[size * inc];
              for(int n = 0; n < size; n++) {
                  for(int k = 0; k < inc; k++) {
                      newElTex[inc * n + k] =
                          PdVector.blendNew(k / (1. * inc), elTex[(n + 1) % size],
                                            (inc - k) / (1. * inc), elTex[n]);
                  }
              }
              allElementTextures[pj] = newElTex;
          }
      }
      // The refinement of polygons changes also the vertices of the boundaries.
      // Copy the refined polygons into the boundary polygons and rebuild
      // their element indices.
      PgBndPolygon[] bnds;
      if(geom.hasBoundary()) {
          bnds = geom.getBoundaries();
          int fbnd = bnds.length;
          for(int i = 0; i < fbnd; i++) {
              // This assumes the first chains are the boundaries in getBoundaries order, which
              // holds because extractParameterLines adds them first.
              bnds[i].setNumVertices(wire.getPolygon(i).getSize());
              bnds[i].getVertexInd().copy(wire.getPolygon(i));
              bnds[i].makeElementInd();
          }
      }

      // Adjust the element dimension to the enlarged elements.
      geom.assureDimOfElements();
  }

  public void init() {
    super.init();
  }
}
