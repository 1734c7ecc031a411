package jv.geom;

import java.awt.Color;

import jv.number.PdColor;
import jv.number.PuDouble;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.project.PvPickEvent;
import jv.vecmath.PdBary;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuData;
import jv.vecmath.PuVectorGeom;

public class PgElementSet extends PgPointSet {

    /**
     * Dimension of elements.
     */
    protected  int m_dimOfElements;

    /**
     * Number of elements and element-list.
     */
    protected  int m_numElements;
    protected  PiVector[] m_element;
    protected  Color[] m_elementBackColor;

    /**
     * Normals of all elements of the mesh.
     */
    protected  PdVector[] m_elementNormal;

   
   /**
    * Topology of adjacent elements of all elements: m_neighbour[numElem][numVert]
    */
    protected  PiVector[] m_neighbour;

    /**
     * Boundary Segments and Polygons.
     */
    protected  PgBndPolygon[] m_bndList;   

    /**
     *  Number and array of edge stars.
     */
    protected  int m_numEdgeStars;
    protected  PgEdgeStar[] m_edgeStar;


    /**
     * Color of all edges in all edge-stars.
     */
    protected  Color[] m_edgeColor;

    /**
     * Default size of all edges in all edge-stars.   
     */
    protected  PdVector m_edgeSize;

   /**
    *  Edge indices of the edges of all elements.
    * */
    protected  PiVector[] m_elementEdge;
    
    /**
     * true: Show all tagged edges.
     * */
    protected boolean m_bShowTaggedEdges;
    
    /**
     * Global default edge-size.
     * */
    protected PuDouble m_globalEdgeSize;
   
   /**
    * Check whether back faces are displayed.
    */
    protected  boolean m_bShowBackface;
    
    /**
     * Global default element-normal-size.
     */
    protected PuDouble m_globalElementNormalSize;
	
    
	/**
	 * Get global size.
	 * @return current global size.
	 */
	public double getGlobalElementNormalSize() {
		return m_globalElementNormalSize.getValue();
	}

	/**
	 * Set global size.
	 * @param size new global size.
	 */
	public void setGlobalElementNormalSize(double size) {
		setGlobalVertexNormalSize(size);
	}

   
   /**
    * Set global size for vertex and element (cell) normals.
    */ 
    public void setGlobalVertexNormalSize(double normalSize) {
        m_globalElementNormalSize.setValue(normalSize);
        super.setGlobalVertexNormalSize(normalSize);
    }
    
 
    /**
    * Get global edge size.
    */
    public double getGlobalEdgeSize() {
        return m_globalEdgeSize.getValue();
    }

    /**
     * Set global edge size. 
     * @param edgeSize new global edge size.
     */
    public void setGlobalEdgeSize(double edgeSize) {
        m_globalEdgeSize.setValue(edgeSize); 		
    }
    
    /**
     * Get number of edge stars.
     */
    public int getNumEdgeStars() {
        return m_numEdgeStars;
    }

    /**
     * Set number of edge stars.
     */
    protected void setNumEdgeStars(int num) {
        if (m_numEdgeStars == num)
            return;
        if (num != 0) {
            m_edgeStar =
                (PgEdgeStar[]) PuData.realloc(PgEdgeStar.class, m_edgeStar, num);
            for (int i = m_numEdgeStars; i < num; i++)
                m_edgeStar[i] = new PgEdgeStar();
        }
        else
            m_edgeStar = null;
        m_numEdgeStars = num;

        if (m_edgeColor != null)
            m_edgeColor = PdColor.realloc(m_edgeColor, num);
        if (m_edgeSize != null)
            m_edgeSize.setSize(num);
    }

    /**
     * Return edge structure of given edge.
     */
    public PgEdgeStar getEdgeStar(int ind) {
        if (ind < 0 || ind >= m_numEdgeStars) {
            PsDebug.warning("edge index out of range.");
            return null;
        }
        return m_edgeStar[ind];
    }

    /**
     * Set edge structure.
     */
    public boolean setEdgeStar(int index, PgEdgeStar edge) {
        if (index < 0 || edge == null) {
            PsDebug.warning("index out of range");
            return false;
        }
        if (index >= m_numEdgeStars) {
            PsDebug.warning(
                "index="
                    + index
                    + " > "
                    + m_numEdgeStars
                    + "=m_numEdgeStars, bad programming style");
            setNumEdgeStars(index + 1);
        }
        m_edgeStar[index].copy(edge);
        return true;
    }
    
    //-----------------------------------------------------------------------------
    // Population of Elements
    //-----------------------------------------------------------------------------

    /**
     * Refine globally, splitting each triangle into four triangles.
     */
    public boolean refineGlobalIntoFour() {
    	return refineGlobalIntoFour(true);
    }

    /**
     * Refine globally, splitting each triangle into four triangles.
     * @param bZoomVertex true: place new vertices at the edge midpoints.
     */
    public boolean refineGlobalIntoFour(boolean bZoomVertex) {
        // Splits every triangle into a centre child at the old index plus three corner children at
        // ele+numElem, ele+2*numElem and ele+3*numElem, where numElem is the old count. Example:
        // 10 triangles become 40, so triangle 2 yields 2, 12, 22 and 32. Each interior edge gets
        // exactly one new midpoint vertex, appended after the old vertices.
        int i, j;
        int numElem = m_numElements;
        int numVertex = m_numVertices;
        // Local corners 0..2 are the old vertices and 3..5 the midpoints of the sides opposite
        // corners 0..2. Row 0 is the centre child and row k+1 the child at old corner k, so
        // neighbour slot 0 of every corner child faces the centre.
        int[][] sub = {{3, 4, 5}, {0, 5, 4}, {1, 3, 5}, {2, 4, 3}};
        int[] sidebub = new int[6];
        int ind, edg, sid, ele;
        int istart, iend, numEdge;
        
        // Everything below assumes three vertices per element and three neighbours per element.
        // Any other element dimension is first triangulated in place, and the refinement gives up
        // if that fails.
        if (m_dimOfElements != 3 && !triangulate(this)) {
            PsDebug.error("initial triangulation failed");
            return false;
        }
        // calculate mean positions
        istart = numVertex;
        // Reads the edge count before setNumElements changes the element arrays, so the new
        // vertices from istart to iend-1 hold exactly one per edge.
        numEdge = getNumEdges();
        numVertex += numEdge;
        setNumVertices(numVertex);
        iend = numVertex;
        PdVector[][] texture = null;
        if (hasElementTextures()) {
        	// Keeps a reference to the old per-element textures because the element slots are
        	// rewritten further down. The one-slot dummy only keeps the variable non-null; it is
        	// never read when no element textures exist.
        	texture = getElementTextures();
        }
        else texture = new PdVector[1][1];
        numElem *= 4;
        setNumElements(numElem);
        // Make boundary polygons bigger to contain 2x oldSize-1 vertices
        if (m_bndList != null) {
            for (int b = 0; b < m_bndList.length; b++) {
                // Polygons tagged 2 are left alone here and in every later boundary pass. Untagged
                // polygons are stretched so their old vertices land on even positions, leaving the
                // odd slots free for midpoints. Example: 4 vertices become 7, at slots 0, 2, 4 and
                // 6. The copy runs backwards so no entry is overwritten before it has moved.
                if (m_bndList[b].hasTag(2))
                    continue;
                int size = m_bndList[b].getNumVertices();
                m_bndList[b].setNumVertices(2*size-1);
                for (i=size-1; i>=0; --i){
                    m_bndList[b].m_vertexInd.m_data[2*i] = m_bndList[b].m_vertexInd.m_data[i];
                }
            }

        }
        PiVector indA = new PiVector(numVertex-istart);
        PiVector indB = new PiVector(numVertex-istart);
        edg = istart-1;
        for (ele = numElem/4-1; ele >= 0; ele--) {
            for (sid = 0; sid < 3; sid++) {
                // An edge belongs to the element with the larger index, or to the lone element on
                // a boundary, where the neighbour is -1. Every midpoint pass walks the elements
                // downward with this same test, so each pass gives a shared edge the same vertex
                // index edg.
                if (m_neighbour[ele].m_data[sid] >= ele)
                    continue;
                edg++;
                // Guards against more edges being found than getNumEdges reported, which would
                // write past the new vertex array.
                if (edg == m_numVertices) {
                	PsDebug.error("internal error");
                    return false;  
                }
                // Side sid is opposite corner sid, so its end points are the two other corners.
                int i0 = m_element[ele].m_data[(sid + 3 - 1) % 3];
                int i1 = m_element[ele].m_data[(sid + 1) % 3];
                // Records both end points of each midpoint, so vertex-based vector fields can be
                // interpolated after the elements have been overwritten.
                indA.setEntry(edg-istart, i0);
                indB.setEntry(edg-istart, i1);
                if (bZoomVertex)
                	m_vertex[edg].blend(0.5, m_vertex[i0], 0.5, m_vertex[i1]);
            }
        }
        if (hasVertexColors()) {
        	edg = istart-1;
            for (ele = numElem/4-1; ele >= 0; ele--) {
                for (sid = 0; sid < 3; sid++) {
                    if (m_neighbour[ele].m_data[sid] >= ele)
                        continue;
                    edg++;
                    setVertexColor(edg, PdColor.blend(0.5, getVertexColor(m_element[ele].m_data[(sid + 3 - 1) % 3]), 0.5, getVertexColor(m_element[ele].m_data[(sid + 1) % 3])));
                }
            }  
        }
        if (hasVertexNormals()) {
        	edg = istart-1;
        	PdVector nor;
            for (ele = numElem/4-1; ele >= 0; ele--) {
                for (sid = 0; sid < 3; sid++) {
                    if (m_neighbour[ele].m_data[sid] >= ele)
                        continue;
                    edg++;
                    nor = PdVector.blendNew(0.5, getVertexNormal(m_element[ele].m_data[(sid + 3 - 1) % 3]), 0.5, getVertexNormal(m_element[ele].m_data[(sid + 1) % 3]));
                    // The average of two unit normals is shorter than one, or zero if they point
                    // opposite ways, so it is normalized again.
                    nor.normalize();
                    setVertexNormal(edg, nor);
                }
            }   
        }
        if (hasVertexTextures()) {
        	PdVector[]vecTex = getVertexTextures();
        	edg = istart-1;
            for (ele = numElem/4-1; ele >= 0; ele--) {
                for (sid = 0; sid < 3; sid++) {
                    if (m_neighbour[ele].m_data[sid] >= ele)
                        continue;
                    edg++;
                    vecTex[edg] = PdVector.blendNew(0.5, vecTex[m_element[ele].m_data[(sid + 3 - 1) % 3]], 0.5, vecTex[m_element[ele].m_data[(sid + 1) % 3]]);
                }
            } 	  
        }
           
        boolean hasBnd = hasBoundary();

        // set new indices
        edg = istart-1;
        for (ele = numElem/4-1; ele >= 0; ele--) {
            for (sid = 0; sid < 3; sid++) {
                sidebub[sid] = m_element[ele].m_data[sid];
                // The neighbour with the higher index owns this edge and has already been
                // rewritten by the downward loop. The midpoint is found in that neighbour's new
                // corner that faces back to ele, at its slot 3..5.
                if (m_neighbour[ele].m_data[sid] >= ele) {
                    ind = m_neighbour[ele].m_data[sid];
                    for (int l = 0; l < 3; l++) {
                        if (m_neighbour[ind].m_data[l] == ele) {
                            sidebub[sid + 3] = m_element[ind].m_data[l];
                            break;
                        }
                    }
                }
                else { // check if a boundary vertex is on this edge
                    int i0 = m_element[ele].m_data[(sid + 3 - 1) % 3];
                    int i1 = m_element[ele].m_data[(sid + 1) % 3];
                    edg++;
                    sidebub[sid + 3] = edg;
                    // Only boundary edges, those with neighbour -1, have a midpoint to place into
                    // a boundary polygon.
                    if (m_neighbour[ele].m_data[sid] != -1)
                        continue;
                    if (!hasBnd)
                        continue;
                    int done = 0;
                    for (int b = 0; b < m_bndList.length && done == 0; b++) {
                        if (m_bndList[b].hasTag(2))
                            continue;
                        int size = m_bndList[b].getNumVertices();
                        // Searches old consecutive vertices, two slots apart, in either direction,
                        // and stores the midpoint in the odd slot between them.
                        for (j = 0; j < size - 2; j += 2) {
                            if (m_bndList[b].m_vertexInd.m_data[j]
                                == i0
                                && m_bndList[b].m_vertexInd.m_data[j + 2] == i1
                                || (m_bndList[b].m_vertexInd.m_data[j]
                                    == i1
                                    && m_bndList[b].m_vertexInd.m_data[j + 2]
                                        == i0)) {
                                m_bndList[b].m_vertexInd.m_data[j + 1] = edg;
                                done = 1;
                                break;
                            }
                        }
                    }
                    if (done == 0) {
                    	PsDebug.warning("boundary edge not found\n\tEdge = (" + i0 + ", " + i1 + ")");
                    }
                }
            }
            for (i = 0; i < 4; i++) {
                for (j = 0; j < 3; j++) {
                    // The centre child is written last in terms of use, since it reuses ele's
                    // slot; sidebub already holds every index that is needed.
                    m_element[ele + i * numElem / 4].m_data[j] =
                        sidebub[sub[i][j]];
                }
            }
        }
        // set new neighbours
        for (ele = 0; ele < numElem / 4; ele++) {
            for (sid = 0; sid < 3; sid++) {
                // The corner children ta and tb both touch old side (sid+2)%3 of ele. Their outer
                // neighbours are the corner children of nb that share the same first vertex. j
                // stops at 4 only if no match exists.
                int ta = ele + (sid + 1) * numElem / 4;
                int tb = ele + ((sid + 1) % 3 + 1) * numElem / 4;
                int nb = m_neighbour[ele].m_data[(sid + 2) % 3];
                if (nb == -1) {
                    m_neighbour[ta].m_data[2] = -1;
                    m_neighbour[tb].m_data[1] = -1;
                    continue;
                }
                j = 1;
                while (m_element[nb + j * numElem / 4].m_data[0]
                    != m_element[ta].m_data[0]
                    && (++j < 4))
                    ;
                m_neighbour[ta].m_data[2] = nb + j * numElem / 4;
                j = 1;
                while (m_element[nb + j * numElem / 4].m_data[0]
                    != m_element[tb].m_data[0]
                    && (++j < 4))
                    ;
                m_neighbour[tb].m_data[1] = nb + j * numElem / 4;
            }
        }
        // assign new neighbours center element
        for (ele = 0; ele < numElem / 4; ele++) {
            for (sid = 0; sid < 3; sid++) {
                // Replaces the old outer neighbours of the centre child with its three corner
                // siblings. This must come after the loop above, which still reads the old
                // m_neighbour[ele].
                m_neighbour[ele].m_data[sid] = ele + (sid + 1) * numElem / 4;
                m_neighbour[ele + (sid + 1) * numElem / 4].m_data[0] = ele;
            }
        }
        // refine element colors
        if (hasElementColors()) {
        	Color[] col = getElementColors();
            for (ele = 0; ele < numElem / 4; ele++) {
            	// Each child keeps its parent's colour, back colour and element normal, because
            	// the split keeps every child in the parent's plane.
            	setElementColor(ele + numElem / 4, col[ele]);
            	setElementColor(ele + 2 * numElem / 4, col[ele]);
            	setElementColor(ele + 3 * numElem / 4, col[ele]);
            } 
        } 
        // refine element back colors
        if (m_elementBackColor != null) {
        	Color[] col = getElementBackColors();
            for (ele = 0; ele < numElem / 4; ele++) {
            	setElementBackColor(ele + numElem / 4, col[ele]);
            	setElementBackColor(ele + 2 * numElem / 4, col[ele]);
            	setElementBackColor(ele + 3 * numElem / 4, col[ele]);
            } 
        }    
        if (hasElementNormals()) {
        	PdVector[] col = getElementNormals();
            for (ele = 0; ele < numElem / 4; ele++) {
            	setElementNormal(ele + numElem / 4, col[ele]);
            	setElementNormal(ele + 2 * numElem / 4, col[ele]);
            	setElementNormal(ele + 3 * numElem / 4, col[ele]);
            }
        }
        // refine all associated vector fields
        int numVf = getNumVectorFields();
        for (int v=0; v<numVf; v++) {
        	PgVectorField vf = getVectorField(v);
            // Based on 0 means one vector per vertex, and midpoint vectors are averaged from the
            // recorded end points. Other vector fields have one vector per element and are copied
            // to all four children.
            if (vf.getBasedOn() == 0) {
                vf.setNumVectors(numVertex);
                PdVector[] vecO = vf.getVectors();
                for (i=istart; i<iend; i++){
                    vecO[i].blend(0.5, vecO[indA.getEntry(i-istart)], 0.5, vecO[indB.getEntry(i-istart)]);
                }
            }
            else {
            	vf.setNumVectors(numElem);
                for (ele = 0; ele < numElem / 4; ele++) {
                    PdVector vec = vf.getVector(ele);
            	    vf.setVector(ele + numElem / 4, vec);
            	    vf.setVector(ele + 2 * numElem / 4, vec);
            	    vf.setVector(ele + 3 * numElem / 4, vec);            	
                }
            }
        }
        
        // refine element textures
        if (hasElementTextures()) {
        	PdVector[][] vecO = getElementTextures();
        	PdVector[]vec = new PdVector[6];
            for (ele = 0; ele < numElem / 4; ele++) {
            	vec[0] = PdVector.copyNew(texture[ele][0]);
            	vec[1] = PdVector.copyNew(texture[ele][1]);
            	vec[2] = PdVector.copyNew(texture[ele][2]);
            	vec[3] = PdVector.blendNew(0.5, texture[ele][1], 0.5, texture[ele][2]);
            	vec[4] = PdVector.blendNew(0.5, texture[ele][2], 0.5, texture[ele][0]);
            	vec[5] = PdVector.blendNew(0.5, texture[ele][0], 0.5, texture[ele][1]);
            	for (i=0; i<4; i++) {
            		if (i!=0) {
            		    int bb = i*numElem / 4+ele;
            		    // Corner children are new slots that need their own arrays. The centre
            		    // child reuses its slot, but all of its entries are overwritten.
            		    vecO[bb] = new PdVector[3];
            		}
            	    for (j=0; j<3; ++j) {
            		    vecO[i*numElem / 4+ele][j] = PdVector.copyNew(vec[sub[i][j]]);
            	    }
            	}
            }
        }
                
        if (m_bndList != null) {
            for (int b = 0; b < m_bndList.length; b++) {
                if (m_bndList[b].hasTag(2))
                    continue;
                // If a boundary polygon cannot rebuild its element indices, all boundaries are
                // dropped, yet the refinement itself still counts as a success.
                if (!m_bndList[b].makeElementInd()) {
                    removeBoundaries();
                    return true;
                }
            }
        }
        return true;
    }

    /** 
     * Intersection with Projection Line for line and surface (not volume field).
     * @param start base point of the ray.
     * @param ray   direction of the ray.
     */
    public PvPickEvent intersectionWithLine(PdVector start, PdVector ray) {
        if (m_dim != 2 && m_dim != 3) {
            return null;
        }
        if (ray == null || ray.getSize() != 3 || start == null || start.getSize() != 3) {
            PsDebug.warning("missing or wrong dimension of ray");
            return null;
        }
        int i;
        // Start and ray direction in model coords
        PdVector ns = new PdVector(3);
        PdVector nr = new PdVector(3);
        // The ray is moved into model coordinates and normalized, so dist is measured along a unit
        // direction in model space.
        PgGeometry.convertWorldToModel(this, start, ray, ns, nr);
        nr.normalize();
       
        PdVector norm = new PdVector(3);
        PdVector normMin = new PdVector(3);
        // Best values of found intersection
        int indv = -1;
        int ind = -1;
        int it = -1;
        double distMin = Double.MAX_VALUE;
        double distTmp = Double.MAX_VALUE;
        double dist;
        PdVector rvec = new PdVector(3);
        PdVector rvecTmp;
        // For planar meshes the hit is tested in 2D, and the plane is taken as z = 0 through the
        // first vertex.
        if (m_dim == 2) {
            rvecTmp = new PdVector(2);
        }
        else {
            rvecTmp = rvec;
        }
        PdVector pnt = new PdVector(3);
        PdBary bary = new PdBary(3);
        PdBary baryT = new PdBary(3);
        PdVector pflat = null;
        if (m_dim == 2) {
            pflat = new PdVector(3);
        }
        // Only three slots are used: one triangle of a fan at a time.
        PdVector points[] = new PdVector[getMaxDimOfElements()];
        boolean hasNormal = hasElementNormals();
        // search for the closest element containing the intersection point
        for (i = 0; i < m_numElements; i++) {
            int numVert = m_element[i].getSize();
            if (numVert < 3) {
                continue;
            }
            points[0] = m_vertex[m_element[i].m_data[0]];
            if (m_dim == 2) {
                pflat.copyArray(points[0]);
                norm.set(0., 0., 1.);
            }
            else {
                pflat = points[0];
            }
            // A polygon is tested as the fan (0, j, j+1). With stored element normals, the same
            // normal is used for every triangle of the fan.
            for (int j = 1; j < numVert - 1; j++) {
                points[1] = m_vertex[m_element[i].m_data[j]];
                points[2] = m_vertex[m_element[i].m_data[j + 1]];
                if (m_dim != 2) {
                    if (hasNormal)
                        norm = m_elementNormal[i];
                    else if (!norm.normalOfPlane(points[0], points[1], points[2]))
                        continue;
                }
                // find intersection pnt for this facette of element
                dist = PuVectorGeom.intersectionOfLineAndPlane(rvec, ns, nr, pflat, norm);
                // A hit is skipped unless it lies strictly nearer than the best found so far, so
                // the first of equal hits wins.
                if (dist >= distMin)
                    continue;
                if (m_dim == 2) {
                    rvecTmp.m_data[0] = rvec.m_data[0];
                    rvecTmp.m_data[1] = rvec.m_data[1];
                }
                PdBary.getBary(baryT, rvecTmp, points);
                if (baryT.isInside()) {
                    distMin = dist;
                    distTmp = dist;
                    indv = i;
                    ind = j;
                    bary.copy(baryT);
                    bary.setElementInd(indv);
                    normMin.copy(norm);
                    pnt.copy(rvec);
                    // find the vertex with biggest part of it belonging to
                    if (Math.abs(1. - baryT.getEntry(0)) < 0.1)
                        it = m_element[indv].getEntry(0);
                    else if (Math.abs(1. - baryT.getEntry(1)) < 0.1)
                        it = m_element[indv].getEntry(j);
                    else if (Math.abs(1. - baryT.getEntry(2)) < 0.1)
                        it = m_element[indv].getEntry(j + 1);
                }
            }
        }
        if (indv == -1) {
            return null;
        }
        PvPickEvent pick = new PvPickEvent(m_dim);
        pick.setGeometry(this);
        pick.setVertex(pnt);
        pick.setDistance(distTmp);
        pick.setHorDistance(0.);
        pick.setElementInd(indv);
        pick.setElementSubInd(ind);
        pick.setBary(bary);
        pick.setVertexInd(it);
        pick.setViewBase(start);
        pick.setViewDir(ray);
        pick.setNormal(normMin);
        return pick;
    }
    //-----------------------------------------------------------------------------
    // Neighbours
    //-----------------------------------------------------------------------------

    /**
     * Get neighbour-array for element of given index.
     */
    public PiVector getNeighbour(int iElement) {
        if (m_neighbour == null
        	|| iElement < 0
            || iElement >= m_numElements) {
            return null;
        }
        return m_neighbour[iElement];
    }

    /**
     * Set neighbour-array for element of given index, i.e. for each element
     * the neighbours of the opposite of each vertex.
     */
    public boolean setNeighbour(int iElement, PiVector neighbour) {
        if (iElement < 0 || iElement >= m_numElements) {
            PsDebug.warning("element index out of range, ind = " + iElement);
            return false;
        }
        if (neighbour == null
            || neighbour.getSize() != m_element[iElement].getSize()) {
            PsDebug.warning(
                "size of given neighbour array does not match size of existing element, elemInd = "
                    + iElement);
            return false;
        }
        m_neighbour[iElement].copyArray(neighbour);
        return true;
    }

    //-----------------------------------------------------------------------------
    // EDGES
    //-----------------------------------------------------------------------------

    /**
     * Get element edge vertex indices by edge index.
     * @param edgeInd index of edge.
     * @return array of edge end vertex indices.
     */
    public PiVector getEdge(int edgeInd) {
        // The index is not range checked.
        return m_edgeStar[edgeInd];
    }

    /**
     * Get edge index from element and element edge index.
     * @param elementInd index of element.
     * @param elementEdgeInd index of edge of element.
     * @return index of edge.
     */
    public int getElementEdge(int elementInd, int elementEdgeInd) {
        if (m_elementEdge == null) {
            PsDebug.warning("Edges not initialized.");
            return -1;
        }
        if (elementInd < 0 || m_numElements <= elementInd) {
            PsDebug.warning("element index out of range.");
            return -1;
        }
        return m_elementEdge[elementInd].getEntry(elementEdgeInd);
    }

    /**
     * Get egdestar defined by given edge vertices.
     * @param iIndex edge end point index.
     * @param jIndex edge end point index.
     */
    public PgEdgeStar getEdge(int iIndex, int jIndex) {
        PgEdgeStar edgeStar = null;
        
        for (int i = 0; i < m_numElements; i++) {
            int[] elem = m_element[i].m_data;
            if (elem == null)
                continue;
            int eSize = elem.length;
            for (int k = 0; k < eSize; k++) {
                if (elem[k] == iIndex) {
                    // check k+1
                    int kp = (k + 1) % eSize;
                    int km = (k - 1 + eSize) % eSize;
                    int kObt;
                    // kObt is the corner opposite the edge in a triangle. For larger polygons it
                    // is only the corner next to the edge on its far side.
                    if ( elem[kp] == jIndex) {
                    	kObt = km; // take the other
                    } else if ( elem[km] == jIndex) {
                    	kObt = (k - 2 + eSize) % eSize;
                    } else {
                    	continue;
                    }
                    
                    if (edgeStar == null) {
                        // create empty edge
                        edgeStar = new PgEdgeStar(iIndex, jIndex);
                    }
                    edgeStar.addElement(i,kObt);
                }
            }
        }
        return edgeStar;
    }

    /**
     * Build triangle from corner vertices.
     * @param corner = the corner vertices of the triangle.
     * @param n      = the number of vertices per side of the triangle.
     */
    public void buildTriangle(PdVector[] corner, int n) {
        if (corner == null || corner.length < 3) {
            PsDebug.warning("no initial vertices or wrong number");
            return;
        }

        // initialize sizes
        int numVert = n * (n + 1) / 2;
        int numElem = (n - 1) * (n - 1);
        setNumVertices(numVert);
        setNumElements(numElem);

        // Build vertices row by row, each row between a point on the
        // side from corner 0 to 1 and a point on the side from corner 2 to 1,
        // with one vertex less per row.
        double fy, fx;
        PdVector p1 = new PdVector(m_dim);
        PdVector p2 = new PdVector(m_dim);
        numVert = 0;
        for (int iy = 0; iy < n; iy++) {
            fy = (double) iy / (n - 1);
            p1.blend(1. - fy, corner[0], fy, corner[1]);
            p2.blend(1. - fy, corner[2], fy, corner[1]);
            m_vertex[numVert++].copy(p1);
            for (int ix = 1; ix < n - iy; ix++) {
                fx = (double) ix / (n - 1 - iy);
                m_vertex[numVert++].blend(1. - fx, p1, fx, p2);
            }
        }
        makeTriangleConn(n);
        makeTriangleBnd(n);
    }

	/**
	 * Check whether to-be-highlighted (tagged) edges are displayed.
	 * */
	public boolean isShowingTaggedEdges() {
	    return m_bShowTaggedEdges;
	}
	
	/**
	 * Display to-be-highlighted (tagged) edges.
	 * */
	public void showTaggedEdges(boolean showTaggedEdges){
	    m_bShowTaggedEdges = showTaggedEdges;
	}
	
/** Check whether back faces are displayed.
 * */
public boolean isShowingBackface() {
    return m_bShowBackface;
}

/** Display backface.
 * */
public void showBackface(boolean showBack){
  m_bShowBackface = showBack;
}
}
