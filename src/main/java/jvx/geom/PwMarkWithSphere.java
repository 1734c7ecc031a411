package jvx.geom;

import java.util.Enumeration;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgPolygon;
import jv.geom.PgPolygonSet;
import jv.number.PdVector_IP;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometryIf;
import jv.project.PvDisplayIf;
import jv.project.PvPickEvent;
import jv.project.PvPickListenerIf;
import jv.vecmath.P_Vector;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.project.PjWorkshop;

/**
 * This class is used to mark vertices according to their distance to a center.
 * <p>
 * The behaviour of this workshop can be changed using two switches
 * <CODE>m_bMarkElem</CODE> and <CODE>m_bInvertMarks</CODE>.
 * <p>
 * When this workshop is activated, a sphere is marked on a picked vertex or
 * triangle. If the workshop is active and in the pickInitial - mode then a new
 * center can be selected by the mouse.
 */

public class PwMarkWithSphere extends PjWorkshop
        implements PvPickListenerIf {

    /** Value of the radius. */
    protected PuDouble m_Radius = new PuDouble(PsConfig.getMessage(54308), this);

    /** Center of the sphere. */
    protected PdVector m_centerOfSphere;

    /**
     * Editable Vector, interaction panel to change the center of the sphere
     */
    protected PdVector_IP m_center_IP;

    /**
     * Boolean if inverse marks are given to the vertices, usual marking
     * strategy is used else
     */
    protected boolean m_bInvertMarks;

    /*
     * Tells if elements/polygons are marked from the marked vertices.
     */
    protected boolean m_bMarkElem;

    /**
     * Tells if vertices which are already selected keep their selection
     * instead of being unselected before marking.
     */
    protected boolean m_bAddToSelection;

    /**
     * Pointset which vertices will be compared to the center of the sphere.
     */
    protected PgPointSet m_geom;

    /** Circle in the display. */
    protected PgPolygon m_circle;

    /**
     * Number of points on one circle of the marker; init sets 32.
     */
    protected int m_numVertOfCircle;

    /**
     * Axis of the marker circle: the view direction, a pick normal, or the averaged element
     * normal.
     */
    protected PdVector m_normal;

    /* Indicates if the circle will be visualized as a circle or sphere(wirewired). */
    protected boolean m_bVisCircle;

    /**
     * Size of the ring buffer m_listOfNormals that smooths the circle normal over recent picks.
     */
    protected int m_numOfAverages;

    protected PdVector[] m_listOfNormals;

    /**
     * Ring-buffer slot that the next pick overwrites.
     */
    protected int m_currNormalsInd;

    /**
     * Not implemented.
     *
     * @param event
     *                PvPickEvent
     */
    public void markVertices(PvPickEvent event) {
        // not yet implemented
    }

    /** Deletion. */
    public void close() {

        // Removes the pick listener and the marker from every display before the base class
        // closes.
        m_display.removePickListener(this);

        Enumeration enumeration = m_displayList.elements();
        PvDisplayIf pdi;

        while (enumeration.hasMoreElements()) {

            pdi = (PvDisplayIf) enumeration.nextElement();

            // removing circle & updating
            pdi.removeGeometry(m_circle);
            pdi.update(pdi);

        }

        super.close();
    }

    /** Adds this class as a pick listener. */

    public void setDisplay(PvDisplayIf display) {

        super.setDisplay(display);

        if (m_display != null) {

            m_display.addPickListener(this);

            // initializing the normal of the circle
            m_normal = m_display.getCamera().getViewDir();

        }
    }

    /**
     * Marks all vertices of the point set whose distance to the center of the
     * sphere is less or equal the radius as selected(tag 'TAG1'), all others
     * are unselected ( 'TAG1' set to false).
     */
    public void markVertices() {

        // getting the number & dimension of the vertices
        int n = m_geom.getNumVertices();
        // The loop below reads dim coordinates of the center, so the center must have at least dim
        // entries.
        int dim = Math.min(m_geom.getDimOfVertices(), m_centerOfSphere.getSize());

        // getting the radius
        double radius = m_Radius.getValue();
        // Compared against squared distances, so no square root is needed; radius 2 gives a
        // threshold of 4.
        radius = radius * radius;

        // distance from the current vertex to the center of the sphere
        double distance = 0.0;

        // vector to store the current vertex
        PdVector vertex;

        // turning on and off marker(inverted axis)
        if (m_bInvertMarks) {
            // Inverted mode flips the marks before and after the loop; a vertex inside the sphere
            // ends up unmarked.
            invertMarks();
        }

        /*
         * For each vertex, marks it if its distance to the center less or equal
         * radius. Use of tags: 'TAG1' is set if a vertex in a
         * sphere,'TAG1' cleared if the vertex is not in a sphere
         */

        for (int i = 0; i < n; i++) {

            // get currnet vertex
            vertex = m_geom.getVertex(i);

            // unselect vertice
            if (!m_bAddToSelection) {
                // Without add-to-selection every vertex is unmarked first. With it, an already
                // marked vertex is skipped and keeps its mark.
                vertex.clearTag(1);
            } else if (vertex.hasTag(1))
                continue;

            // compute squared distance
            for (int j = 0; j < dim; j++)

                distance += (vertex.m_data[j] - m_centerOfSphere.m_data[j])
                        * (vertex.m_data[j] - m_centerOfSphere.m_data[j]);

            // select the vertex if it lies inside the sphere
            if (distance <= radius)
                vertex.setTag(1);

            // Reset for the next vertex, because the distance accumulates across the loop over j.
            distance = 0.0;

        }

        // turning off marker(inverted axis)
        if (m_bInvertMarks) {
            invertMarks();
        }

        // marks elements from the marked vertices
        if (m_bMarkElem) {
            markElementsFromVertices();
        }

    }

    /** Construction. */
    public PwMarkWithSphere() {

        super(PsConfig.getMessage(48017));

        if (getClass() == PwMarkWithSphere.class) {

            init();

        }

    }

    /**
     * Writes the marker into m_circle around the center with radius m_Radius: either one circle of
     * numVert points in the plane normal to normal, or a wire sphere of 3*numVert points.
     */
    protected void computeCircle(PdVector normal, int numVert) {

        // make sure there is a normal
        if (normal == null || normal.getSize() != 3)
            normal = new PdVector(0, 0, 1);

        // A zero-length normal gives no plane, so the marker is emptied rather than drawn from
        // degenerate axes.
        if (normal.length() < 1.0e-10) {

            m_circle.setNumVertices(0);
            m_circle.update(m_circle);
            return;

        }
        // creating the axes of the coordinate system
        PdVector axis1 = PdVector.normalToVectorNew(normal);
        // axis1 and axis2 are perpendicular to normal, and both are scaled to length r, so blend
        // puts each point at distance r from the center.
        PdVector axis2 = PdVector.crossNew(normal, axis1);

        // get the radius
        double r = m_Radius.getValue();

        axis1.setLength(r);
        axis2.setLength(r);

        // angle step between consecutive points on the circle
        double scale = 2.0 * Math.PI / numVert;

        // variables needed to compute the points on the circle
        double cosinus, sinus;

        if (m_bVisCircle) {
            // bVisCircle == true
            // creating a planar CIRCLE

            if (m_circle.getNumVertices() != numVert)
                m_circle.setNumVertices(numVert);

            PdVector[] cov = m_circle.getVertices();

            // creating the circle
            for (int i = 0; i < numVert; i++) {

                // calculate cosinus and sinus
                cosinus = Math.cos(scale * i);
                sinus = Math.sin(scale * i);

                // calculate a point on the circle
                cov[i].blend(cosinus, axis1, sinus, axis2);

                // translate it to the center of the sphere
                cov[i].add(m_centerOfSphere);

            }

        } else {

// bVisCircle == false			
// creating a wire-wired SPHERE

            // realloct vertices
            if (m_circle.getNumVertices() != 3 * numVert)
                m_circle.setNumVertices(3 * numVert);

            // stores the vertices of the sphere
            PdVector[] cov = m_circle.getVertices();

            // creating the third axis of the coordinate system
            PdVector axis3 = (PdVector) normal.clone();
            // The wire sphere stores half + numVert + (numVert - half) + numVert = 3*numVert
            // points; with 32 points per circle, half is 8 and the total is 96. The first and
            // third loops together trace one full circle in the axis1-axis2 plane, and the second
            // loop is spliced in between them at angle index half.
            axis3.setLength(r);

            // counter for vertices in array covs
            int ind = 0;

            // a quarter of the vertices are used
            int half = numVert / 4;

            // first part, around axis3 and axis2 - "upper half"
            for (int i = 0; i < half; i++) {

                // calculating sinus and cosinus
                cosinus = Math.cos(scale * i);
                sinus = Math.sin(scale * i);

                // calculate a point on circle
                cov[ind].blend(cosinus, axis1, sinus, axis2);

                // translate it to the center of the sphere
                cov[ind++].add(m_centerOfSphere);

            }

            // middle part, around axis3 and axis1
            for (int i = 0; i < numVert; i++) {

                // calculating sinus and cosinus
                cosinus = Math.cos(scale * i);
                sinus = Math.sin(scale * i);

                // calculate a point on circle
                cov[ind].blend(cosinus, axis2, sinus, axis3);

                // translate it to the center of the sphere
                cov[ind++].add(m_centerOfSphere);

            }

            // last part, around axis3 and axis2 - "lower half"
            for (int i = half; i < numVert; i++) {

                // calculating sinus and cosinus
                cosinus = Math.cos(scale * i);
                sinus = Math.sin(scale * i);

                // calculate a point on circle
                cov[ind].blend(cosinus, axis1, sinus, axis2);

                // translate it to the center of the sphere
                cov[ind++].add(m_centerOfSphere);

            }

            // at last, this part: around the axes axis3 and axis1
            for (int i = 0; i < numVert; i++) {

                // calculating sinus and cosinus
                cosinus = Math.cos(scale * i);
                sinus = Math.sin(scale * i);

                // calculate a point on circle
                cov[ind].blend(cosinus, axis1, sinus, axis3);

                // translate it to the center of the sphere
                cov[ind++].add(m_centerOfSphere);

            }

        }

    }

    /**
     * Sets the center of the "marker-sphere"
     *
     * @param center
     *                PdVector
     */

    public void setCenter(PdVector center) {

        // Copies only three coordinates; the center and the argument both need at least 3 entries.
        m_centerOfSphere.m_data[0] = center.m_data[0];
        m_centerOfSphere.m_data[1] = center.m_data[1];
        m_centerOfSphere.m_data[2] = center.m_data[2];

        m_center_IP.update(m_centerOfSphere);

    }

    /**
     * If true the elements around the vertex/vertices marked are marked too.
     *
     * @param mark
     *                boolean
     */
    public void setMarkElements(boolean mark) {
        // not implemented yet
    }

    /**
     * Noticing parameter changes.
     *
     * @param source
     *                Object
     * @return boolean
     */
    public boolean update(Object source) {

        // A new radius or a new center marks the vertices again and rebuilds the marker.
        if (source == m_Radius) {

            // updating the marked vertices
            markVertices();

            // updating the circle
            computeCircle(m_normal, m_numVertOfCircle);
            m_circle.update(m_circle);

            m_geom.update(m_geom);

            return true;

        } else if (source == m_center_IP) {

            markVertices();

            // getting the normal
            if (m_display != null)
                m_normal = m_display.getCamera().getViewDir();
            else
                m_normal = new PdVector(0, 0, 1);

            // updating circle & displays
            computeCircle(m_normal, m_numVertOfCircle);
            m_circle.update(m_circle);

            m_geom.update(m_geom);

            return true;
        }

        return super.update(source);

    }

    /**
     * Chanches the center of the sphere if the mouse was picked.
     *
     * @param event
     *                PvPickEvent
     */
    public void dragInitial(PvPickEvent event) {

        pickInitial(event);

    }

    /**
     * This workshop does not use selections.
     *
     * @param src
     *                PgGeometryIf
     */
    public void selectGeometry(PgGeometryIf src) {
    }

    /**
     * Sets the pointset of this workshop.
     *
     * @param geom
     *                PgPointSet
     */
    public void setGeometry(PgPointSet geom) {

        // setting the pointset
        m_geom = geom;

        // updating the ip
        m_centerOfSphere.setSize(3);
        // The starting center is a random vertex; an empty point set would give index 0 and fail.
        m_centerOfSphere.copyArray(m_geom.getVertex((int) (geom
                .getNumVertices() * Math.random())));
        m_center_IP.setVector(m_centerOfSphere);

        // adding the circle to the displays
        m_displayList = m_geom.getDisplayList();

        Enumeration enumeration = m_displayList.elements();

        while (enumeration.hasMoreElements())
            ((PvDisplayIf) enumeration.nextElement()).addGeometry(m_circle);

        // getting the diameter
        double diameter = m_geom.getDiameter();

        // Radius ranges over 0 to the diameter, with steps of diameter/100 and diameter/10; it
        // starts at a quarter of the diameter.
        m_Radius.setBounds(0.0, diameter, diameter / 100.0, diameter / 10.0);
        m_Radius.setValue(diameter / 4.0);
        m_Radius.update(m_Radius);

        // setting the new PdVector for the average normals
        int dim = geom.getDimOfVertices();
        // Each stored normal is resized to the vertex dimension.
        for (int i = 0; i < m_numOfAverages; i++)
            m_listOfNormals[i].setSize(dim);

    }

    /**
     * Inverts the selection mark of all vertices.
     */
    protected void invertMarks() {

        // getting the number of vertices
        int n = m_geom.getNumVertices();

        // vector to store the current vertex
        P_Vector vertex;

        // inverting the mark
        for (int i = 0; i < n; i++) {

            // getting the vertex
            vertex = m_geom.getVertex(i);

            // inverting the mark of the current vertex
            if (vertex.hasTag(1))
                vertex.clearTag(1);
            else
                vertex.setTag(1);

        }

    }

    /**
     * Builds the same 3*numVert wire layout as computeCircle, using m_axes; m_axes is allocated
     * once, on first use, with the vertex dimension.
     */
    protected void computeSphere(PdVector normal, int numVert) {

        // realloct vertices
        if (m_circle.getNumVertices() != 3 * numVert)
            m_circle.setNumVertices(3 * numVert);

        if (m_axes == null)
            m_axes = PdVector.realloc(null, 3, m_geom.getDimOfVertices());

        double radius = m_Radius.getValue();

        // creating the axes of the coordinate system
        m_axes[0].copyArray(normal);
        m_axes[0].setLength(radius);
        m_axes[1].normalToVector(normal);
        m_axes[1].setLength(radius);
        m_axes[2].cross(m_axes[0], m_axes[1]);
        m_axes[2].setLength(radius);

        // a quarter of the vertices are used
        int half = numVert / 4;

        // angle step between consecutive points on the circle
        double scale = 2.0 * Math.PI / numVert;

        // variables needed to compute the points on the circle
        double cosinus, sinus;

        // stores the vertices of the sphere
        PdVector[] cov = m_circle.getVertices();

        // counter for the arrays
        int ind = 0;

        // first part, around axis3 and axis2 - "upper half"
        for (int i = 0; i < half; i++) {

            // calculating sinus and cosinus
            cosinus = Math.cos(scale * i);
            sinus = Math.sin(scale * i);

            // calculate a point on circle
            cov[ind].blend(cosinus, m_axes[1], sinus, m_axes[2]);

            // translate it to the center of the sphere
            cov[ind++].add(m_centerOfSphere);

        }

        // middle part, around axis3 and axis1
        for (int i = 0; i < numVert; i++) {

            // calculating sinus and cosinus
            cosinus = Math.cos(scale * i);
            sinus = Math.sin(scale * i);

            // calculate a point on circle
            cov[ind].blend(cosinus, m_axes[2], sinus, m_axes[0]);

            // translate it to the center of the sphere
            cov[ind++].add(m_centerOfSphere);

        }

        // last part, around axis3 and axis2 - "lower half"
        for (int i = half; i < numVert; i++) {

            // calculating sinus and cosinus
            cosinus = Math.cos(scale * i);
            sinus = Math.sin(scale * i);

            // calculate a point on circle
            cov[ind].blend(cosinus, m_axes[1], sinus, m_axes[2]);

            // translate it to the center of the sphere
            cov[ind++].add(m_centerOfSphere);

        }

        // at last, this part: around the axes axis2 and axis1
        for (int i = 0; i < numVert; i++) {

            // calculating sinus and cosinus
            cosinus = Math.cos(scale * i);
            sinus = Math.sin(scale * i);

            // calculate a point on circle
            cov[ind].blend(cosinus, m_axes[1], sinus, m_axes[0]);

            // translate it to the center of the sphere
            cov[ind++].add(m_centerOfSphere);

        }

    }

    /**
     * Not implemented.
     *
     * @param pgi
     *                PgGeometryIf
     * @param ind
     *                int
     * @param position
     *                PdVector
     */
    public void dragVertex(PgGeometryIf pgi, int ind, PdVector position) {
        // not yet implemented		
    }

    /**
     * Here the marks set via the "elements" or vertices are "decoded" to marks
     * on the elements or polygons m_geom. The vertices marked by this class are
     * transmitted to the marks of the elements or polygons. An element or
     * polygon is marked if and only if all its vertices are marked. If not all
     * vertices contributing to a element/polygon are marked, the
     * elements/polygon are unmarked.
     */
    protected void markElementsFromVertices() {

        // An element or polygon is marked only if every one of its vertices has tag 1; an empty
        // one is marked.
        if (m_geom instanceof PgElementSet) {
            // Part one, handling elements if the m_geomis PgElementSet

            // getting the PgElementSet
            PgElementSet theSet = (PgElementSet) m_geom;

            // getting the amount of elements
            int amount = theSet.getNumElements();

            // boolean to store is all vertices of a element marked
            boolean allVerticesMarked = true;

            // getting the elemets.
            PiVector[] elements = theSet.getElements();

            // getting the vertices
            PdVector[] vertices = theSet.getVertices();

            for (int i = 0; i < amount; i++) {

                // getting the number of vertices contributing to this
                // element(if its
                // is a line its 2, if its a triangle its three,...etcetc
                int numElemVert = elements[i].getSize();

                // marking the element
                for (int j = 0; j < numElemVert; j++) {

                    if (!vertices[elements[i].m_data[j]]
                            .hasTag(1)) {
                        allVerticesMarked = false;
                        break;
                    }

                }

                // if allVerticesMarked true all vertices of the element i are
                // marked
                if (allVerticesMarked)
                    elements[i].setTag(1);
                else {
                    elements[i].clearTag(1);
                    // Resets the flag that the next element starts from.
                    allVerticesMarked = true;
                }

            }

        } else if (m_geom instanceof PgPolygonSet) {
            // Part two handling elements if the m_geomis PgPolygonSet

            // getting the PgPolygonSet
            PgPolygonSet theSet = (PgPolygonSet) m_geom;

            // getting the amount of elements
            int amount = theSet.getNumPolygons();

            // boolean to store is all vertices of a element marked
            boolean allVerticesMarked = true;

            // getting the elemets.
            PiVector[] polygons = theSet.getPolygons();

            // getting the vertices
            PdVector[] vertices = theSet.getVertices();

            for (int i = 0; i < amount; i++) {

                // getting the number of vertices contributing to this
                // element(if its
                // is a line its 2, if its a triangle its three,...etcetc
                int numElemVert = polygons[i].getSize();

                // marking the element
                for (int j = 0; j < numElemVert; j++) {

                    if (!vertices[polygons[i].m_data[j]]
                            .hasTag(1)) {
                        allVerticesMarked = false;
                        break;
                    }

                }

                // if allVerticesMarked true all vertices of the element i are
                // marked
                if (allVerticesMarked)
                    polygons[i].setTag(1);
                else {
                    polygons[i].clearTag(1);
                    allVerticesMarked = true;
                }

            }
        } else if (m_geom instanceof PgPolygon) {
            // Part three handling edges if the m_geom is PgPolygon

            // getting the PgPolygon
            PgPolygon thePolygon = (PgPolygon) m_geom;

            // getting the amount of elements
            int amount = thePolygon.getNumEdges();

            // getting the elemets.
            PiVector[] polygons = thePolygon.getEdges();

            // getting the vertices
            PdVector[] vertices = thePolygon.getVertices();

            for (int i = 0; i < amount; i++) {

                // Edges with fewer than two indices are skipped, and only the first two vertices
                // decide the mark.
                if (polygons[i] == null || polygons[i].getSize() < 2)
                    continue;

                // marking the element
                if (vertices[polygons[i].m_data[0]].hasTag(1)
                        && vertices[polygons[i].m_data[1]]
                                .hasTag(1))
                    polygons[i].setTag(1);
                else
                    polygons[i].clearTag(1);

            }
        } else
            PsDebug.warning("Cannot mark Elements/Polygons " + m_geom.getName()
                    + " " + "is not a PgElementSet, "
                    + "PgPolygonSet or PgPolygon.");
    }

    /**
     * Returns the name of this workshop.
     *
     * @return String
     */
    public String getName() {

        return super.getName();

    }

    /**
     * Forwards display drags to pickDisplay.
     *
     * @param event
     *                PvPickEvent
     */
    public void dragDisplay(PvPickEvent event) {

        pickDisplay(event);

    }

    /**
     * Remove all marks on Elements if pointset is PgElementSet.
     *
     */
    protected static void removeMarks(PgElementSet geom) {

        // get number
        int n = geom.getNumElements();

        // get elements
        PiVector[] elements = geom.getElements();

        for (int i = 0; i < n; i++)
            elements[i].clearTag(1);

    }

    /**
     * Set radius.
     *
     * @param radius
     *                double
     */
    public void setRadius(double radius) {

        m_Radius.setValue(radius);
        m_Radius.updatePanels(m_Radius);

    }

    /**
     * Set vertices marks. Unmark all vertices.
     *
     * @param event
     *                PvPickEvent
     */
    public void unmarkVertices(PvPickEvent event) {
        // not yet implemented
    }

    /**
     * Turns on and off the mark of the vertices. True = All vertices which are
     * NOT in the "window" or circle will be marked.
     *
     * @param invertMarks
     *                boolean
     */
    public void setInvertMarks(boolean invertMarks) {

        m_bInvertMarks = invertMarks;

    }

    /**
     * Picks in the display are ignored.
     *
     * @param event
     *                PvPickEvent
     */
    public void pickDisplay(PvPickEvent event) {
    }

    /**
     * Initialization.
     */
    public void init() {

        super.init();

        // draw a wire sphere instead of a planar circle
        m_bVisCircle = false;

        // setting the parameters of the radius
        m_Radius.setDefBounds(0, 10, 0.1, 1.0);
        m_Radius.setDefValue(1);
        m_Radius.init();

        // initializing the booleans
        m_bInvertMarks = false;
        m_bMarkElem = false;
        m_bAddToSelection = false;

        // initializing the center of the sphere
        m_centerOfSphere = new PdVector();

        // creating the interaction panel
        m_center_IP = new PdVector_IP();
        m_center_IP.setParent(this);
        m_center_IP.setTitle(PsConfig.getMessage(48018));

        // initializing circle
        m_circle = new PgPolygon(3);

        m_numVertOfCircle = 32;
        m_circle.setNumVertices(m_numVertOfCircle);

        m_circle.setClosed(true);
        m_circle.showVertices(false);
        m_circle.setName(PsConfig.getMessage(45057));

        // ring buffer of recent normals used for averaging
        m_numOfAverages = 10;
        m_currNormalsInd = 0;

        m_listOfNormals = PdVector.realloc(null, m_numOfAverages, 0);

    }

    /**
     * Sets the center of the marker sphere according to the click on vertex.
     * This is a required implementation of interface PvPickListenerIf. We pick
     * the point on the pointset closest to the clicked point. The clicked point
     * should already be on the pointset, except for e.g. point clouds. It will
     * be reported as closest point in other words.
     *
     * @param pe
     *                PvPickEvent
     */
    public void pickInitial(PvPickEvent pe) {

        // getting the geometry of the pickevent
        PgGeometryIf picked = pe.getGeometry();

// ignore picks on the circle itself
        if (picked == m_circle)
            return;
        // getting the pointset (it was already chosen to marke it, doublecheck!)
        if (picked != null && picked instanceof PgPointSet)
            m_geom = (PgPointSet) picked;

        int n = m_centerOfSphere.getSize();
        int dim = m_geom.getDimOfVertices();

        // Center is simply the picked point.
        PdVector vec = pe.getVertex();
        // A pick with fewer coordinates than the center is padded with zeros; extra coordinates
        // are ignored.
        if (vec.getSize() < n) {

            // filling vertices of immersed pointset with dummy coords
            int m = vec.getSize();
            for (int i = 0; i < m; i++)
                m_centerOfSphere.m_data[i] = vec.m_data[i];
            for (int i = m; i < n; i++)
                m_centerOfSphere.m_data[i] = 0;

        } else {
            for (int i = 0; i < n; i++)
                m_centerOfSphere.m_data[i] = vec.m_data[i];
        }

// setting the center and marking all vertices		
        m_center_IP.update(m_centerOfSphere);
// end of setting the center
        markVertices();

// AVERAGING THE NORMAL OF NEIGHBOURED ELEMENTS
// the mesh neighbourhood should be there

        PgElementSet temp = null;

        if (m_geom instanceof PgElementSet && dim == 3)
            temp = (PgElementSet) m_geom;

        if (temp != null && temp.getNeighbours() != null
                && temp.hasElementNormals()) {

            // The neighbours of the picked element; this assumes the pick reports a valid element
            // index.
            PiVector ind = temp.getNeighbour(pe.getElementInd());

            // start with the normal of the pick event
            m_normal = pe.getNormal();

            int iterator = ind.getSize();

            for (int j = 0; j < iterator; j++) {

                PdVector elemNorm = temp.getElementNormal(ind.m_data[j]);

                // element normals may be missing, skip those
                if (elemNorm != null)
                    m_normal.add(elemNorm);

            }

            // normalizing the easy way
            m_normal.normalize();

        } else {

            // no neighbourhood available: use the view direction or the pick normal
            m_normal = null;

            if (m_display != null)
                m_normal = m_display.getCamera().getViewDir();
            else
                m_normal = pe.getNormal();

            // Falls back to +z when there is no usable 3D normal.
            if (m_normal == null || m_normal.length() < 1.0e-10
                    || m_normal.getSize() < 3)
                m_normal = new PdVector(0, 0, 1);

        }

// AVARAGING END

// *** FIFO QUEUE OF NORMALS ***

        m_listOfNormals[m_currNormalsInd].copyArray(m_normal);

        // The new normal plus every other slot are summed, so the axis follows the average of the
        // last m_numOfAverages picks. Slots never written still have zero entries, so they add
        // nothing.
        int i = (m_currNormalsInd + 1) % m_numOfAverages;

        // adding all the averages to m_normal
        while (i != m_currNormalsInd) {

            m_normal.add(m_listOfNormals[i]);

            i = (i + 1) % m_numOfAverages;

        }

        // Moves to the next slot, wrapping after 10: slot 9 goes to slot 0.
        m_currNormalsInd = (m_currNormalsInd + 1) % m_numOfAverages;

        // do the normalization
        m_normal.normalize();

// **** END OF FIFO QUEUE HANDLING ****           

        // updating circle & displays
        computeCircle(m_normal, m_numVertOfCircle);
        m_circle.update(m_circle);

        m_geom.update(m_geom);

    }

    /**
     * When canceled, delete marks. Call close method.
     */
    public void cancel() {

        // delete marks
        int n = m_geom.getNumVertices();
        // Clears every vertex mark, then updates the elements or polygons to match before the
        // window closes.
        PdVector[] vertex = m_geom.getVertices();
        for (int i = 0; i < n; i++)
            vertex[i].clearTag(1);

        markElementsFromVertices();

        // update pointset
        m_geom.update(m_geom);

        // close the window
        close();

    }

    private PdVector[] m_axes;

    /**
     * Not implemented.
     *
     * @param pgi
     *                PgGeometryIf
     * @param ind
     *                int
     * @param position
     *                PdVector
     */
    public void pickVertex(PgGeometryIf pgi, int ind, PdVector position) {

    }
}
