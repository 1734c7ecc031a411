package jv.loader;

import java.awt.Color;
import java.io.StreamTokenizer;
import java.util.Vector;
import jv.object.PsDebug;
import jv.project.PgJvxSrc;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

public final class PgMathLoader extends PgAbstractLoader {

    /** Maximal dimension of data to be read in. */
    protected int m_dim = 0;
    /** Flag signalling whether graphic is part of Animation */
    protected boolean m_bIsKeyAnimation = false;

    /** Vector of read in graphics, i.e. PgJvxSrc arrays */
    protected Vector m_graphicsVector;
    /** Number of read in graphics */
    protected int m_numGraphics = 0;
    /** Vector of read in display options */
    protected Vector m_displayOptionVector;
    /** Minimal coordinates of bounding box. */
    protected PdVector m_boundingBoxMin;
    /** Maximal coordinates of bounding box. */
    protected PdVector m_boundingBoxMax;
    /** 3D Vector for vertical direction if available */
    protected PdVector m_viewVertical;
    /** Different viewVertical directions for different frames. */
    protected Vector m_viewVerticalVector;
    /** Default color. */
    protected Color m_defaultColor;
    /** Different default colors for different frames. */
    protected Vector m_defaultColorVector;
    /**  Color of bounding box. */
    protected Color m_bndBoxColor;
    /** Different bounding box colors for different frames. */
    protected Vector m_bndBoxColorVector;
    /** Ratio of bounding box edge lengths. */
    protected PdVector m_boxRatio;
    /** Different boxRatios for different frames. */
    protected Vector m_boxRatioVector;

    /** Start and end position of array of graphics in Vector. */
    protected Vector m_graphicsArrayPosition;
    /** Counter for data arrays */
    private int m_arrayCount0 = 0;
    /** Full counter for data arrays */
    private int m_arrayCount1 = 0;
    /** Temporary storage for reading GrayLevel option */
    private boolean m_bGrayLevel = false;
    /** Store for GrayLevel option in Vector for several read in graphics */
    private Vector m_bGrayLevelVector;
    /** Temporary storage for reading BlackWhite option */
    private boolean m_bBlackWhite = false;
    /** Store for BlackWhite option in Vector for several read in graphics */
    private Vector m_bBlackWhiteVector;
    /** Temporary storage for reading one or several graphics options */
    private boolean m_isGraphicsArray = false;

    /** Index for color of elements (polygons, disks etc) in front. */
    private static final int COLOR_FACE_FRONT = 0;
    /** Index for color of elements (polygons, disks etc.) in back. */
    private static final int COLOR_FACE_BACK = 1;
    /** Index for color of elements (polygons, disks etc.) in front reflected. */
    private static final int COLOR_FACE_FRONT_REFL = 2;
    /** Index for color of elements (polygons, disks etc.) in back reflected. */
    private static final int COLOR_FACE_BACK_REFL = 3;
    /** Index for color of elements (polygons, disks etc.) in front without lights. */
    private static final int COLOR_FACE_FRONT_NOLIGHTS = 4;
    /** Index for color of elements (polygons, disks etc.) in back without lights. */
    private static final int COLOR_FACE_BACK_NOLIGHTS = 5;

    /**  Index for color of polygons with previous defined element index. */
    private static final int COLOR_ELEMENT_EDGE = 6;
    /**  Index for color of points with previous defined vertex index. */
    private static final int COLOR_POINT = 7;
    /**  Index for color of polygons with previous defined vertex index. */
    private static final int COLOR_POLYGON = 8;
    /**  Index for color of disks with previous defined center index. */
    private static final int COLOR_DISK = 9;
    /**  Index for color of circles with previous defined center index. */
    private static final int COLOR_CIRCLE = 10;
    /**  Index for color of texts with previous defined center index. */
    private static final int COLOR_TEXT = 11;

    /* Define constants for intermediate color functions. */
    private static final int COLOR_FUNCTION_GRAY = 0;
    private static final int COLOR_FUNCTION_HUE = 1;

    /**  Appearance modifying variables. */
    private int m_colorFunction = COLOR_FUNCTION_GRAY;
    private boolean m_bColorFunctionScaling = true;
    private double m_aspectRatio = 0.6180339887; // 1/Golden section

    /** Flag for Mathematica 6. */
    private static boolean m_bVersion_6_0 = true;

    private Color[] m_tmpColor;

    /** Read graphics primitives from input stream.
     *  @param tokenizer the input stream.
     *  @param hasSquareBracket if true, an opening square bracket is expected first
     *      and graphics options are read after the primitives.
     *  @param isIx indicates whether the new read graphics primitive
     *     is an indexed array (GraphicsComplex)
     *  @return true if read-in was successful, false on error.
     */
    private boolean readGraphics(StreamTokenizer tokenizer, boolean hasSquareBracket, boolean isIx) {
        // Any exception thrown while parsing is caught below, logged with the current line number,
        // and reported as a false return.
        try {
            // Numbers must be parsed as numeric tokens for readNumber and the TT_NUMBER checks
            // below; '-' is made an ordinary character again before returning.
            tokenizer.parseNumbers();
            // Reset for every call so the contrast default computed after parsing matches this
            // graphic's background.
            m_defaultColor = null;
            boolean hasColor = false;

            // vectors for the elements of the geometry that are built
            Vector[] preColor = new Vector[COLOR_ELEMENT_EDGE + 1];
            Vector preVertexColor = new Vector();
            boolean hasEdgeColor = false;
            // A GraphicsComplex call starts its level 0 with the colours that were active where
            // the caller met it, handed over through m_tmpColor. A top-level call starts with no
            // colours.
            if (isIx) {
                for (int i = 0; i <= COLOR_FACE_BACK_NOLIGHTS; i++) {
                    preColor[i] = new Vector();
                    preColor[i].addElement(m_tmpColor[i]);
                    if (m_tmpColor[i] != null) {
                        hasColor = true;
                    }
                }
                // m_tmpColor[COLOR_POINT] carries the caller's point/vertex colour, which is kept
                // separately from the face colours.
                preVertexColor.addElement(m_tmpColor[COLOR_POINT]);
            } else {
                preVertexColor.addElement(null);
                for (int i = 0; i <= COLOR_FACE_BACK_NOLIGHTS; i++) {
                    preColor[i] = new Vector();
                    preColor[i].addElement(null);
                }
            }
            // Per-depth surface flags, default 1. They are grown together with the colour stacks
            // when deeper brackets open.
            PiVector isFrontSurface = new PiVector(1);
            isFrontSurface.m_data[0] = 1;
            PiVector isBackSurface = new PiVector(1);
            isBackSurface.m_data[0] = 1;
            preColor[COLOR_ELEMENT_EDGE] = new Vector();
            preColor[COLOR_ELEMENT_EDGE].addElement(null);
            // Per-element colour lists, one entry appended per emitted element, indexed by the
            // element order in the matching geometry Vectors.
            Vector preElementColor[] = new Vector[COLOR_TEXT + 1];
            for (int i = 0; i < preElementColor.length; i++) {
                preElementColor[i] = new Vector();
            }
            Vector vertexVector = new Vector();
            Vector vertexVector2 = new Vector();
            Vector polygonVector = new Vector();
            Vector pointVector = new Vector();
            Vector vectorArrow = new Vector();
            Vector lineVector = new Vector();
            Vector linePolygonVector = new Vector();
            Vector circleVector = new Vector();
            Vector diskVector = new Vector();
            Vector textVector = new Vector();
            Vector textPositionVector = new Vector();
            Vector pointSizeVector = new Vector();
            // Per-depth point size in screen units: the relative default times 200, e.g. 0.01 *
            // 200 = 2 in 3D and 0.008 * 200 = 1.6 in 2D.
            PdVector pointSize = new PdVector(1);
            if (m_dim == 3) {
                pointSize.m_data[0] = 0.01;
            } else {
                pointSize.m_data[0] = 0.008;
            }
            pointSize.m_data[0] *= 200;
            boolean hasPointSize = false;

            // some other auxiliary variables
            int numVertices = 0;
            int numLines = 0;
            int numPolygons = 0;
            int numPoints = 0;
            int numArrows = 0;
            int numLinePolygons = 0;
            int numCircles = 0;
            int numDisks = 0;
            int numTexts = 0;
            int numVertices2 = 0;
            boolean showEdges = true;
            // Polygon edges are shown by default only for 3D data; EdgeForm[] also switches them
            // off.
            if (m_dim == 2) {
                showEdges = false;
            }
            double edgeSize = 1;
            double lineSize = 1;
            // number of vertices already read in
            int verticesTotal = 0;
            int verticesTotalL = 0;

            // The graphics primitives form a possibly nested list. iLoop counts the
            // nesting depth: it is incremented at each opening bracket and decremented
            // at each closing one, and the loop ends when it returns to 0.

            if (hasSquareBracket) {
                tokenizer.nextToken();
                if (tokenizer.ttype != '[') {
                    PsDebug.warning("'['Expected Line: " + tokenizer.lineno());
                    return false;
                }
            }
            // In a GraphicsComplex the shared coordinate list comes first. Primitives that follow
            // refer to it by 1-based indices, corrected after parsing.
            if (isIx) {
                numVertices2 = parsePointOrList(tokenizer, vertexVector2, m_dim);
                tokenizer.nextToken();
            }
            boolean onlyGraphicsComplex = false;
            String functionExpression = "";
            boolean isFunction = false;
            // -1 is only a sentinel that lets the loop run before the first bracket. It becomes 0
            // immediately, and the loop then ends when the bracket depth returns to 0.
            int iLoop = -1;
            while (iLoop != 0) {
                if (iLoop == -1) {
                    iLoop = 0;
                }
                tokenizer.nextToken();
                // Without a leading '[' a '-' token is consumed together with the next two tokens
                // before the token is classified.
                if (tokenizer.ttype == '-' && !hasSquareBracket) {
                    tokenizer.nextToken();
                    tokenizer.nextToken();
                }
                // Reaching end of stream while the depth is above 0 means unbalanced brackets.
                if (tokenizer.ttype == StreamTokenizer.TT_EOF) {
                    PsDebug.warning("Missing closing bracket in Line: "
                            + tokenizer.lineno());
                    return false;
                } else if (tokenizer.ttype == '{' || tokenizer.ttype == '[') {
                    iLoop++;
                    // the new nesting level inherits the attributes of the enclosing one
                    int size = preVertexColor.size();
                    // The stacks only grow. A depth reached for the first time appends a copy of
                    // the top entry, while a depth reached again overwrites its old slot with the
                    // parent's value, so settings from a closed sibling list do not leak.
                    if (iLoop + 1 > size) {
                        preVertexColor.addElement(preVertexColor.elementAt(size - 1));
                        for (int i = 0; i <= COLOR_ELEMENT_EDGE; i++) {
                            preColor[i].addElement(preColor[i].elementAt(size - 1));
                        }
                        // setSize grows the PiVector/PdVector stacks to iLoop+1 entries; the copy
                        // below fills the new slot from the parent depth.
                        isFrontSurface.setSize(iLoop + 1);
                        isBackSurface.setSize(iLoop + 1);
                        pointSize.setSize(iLoop + 1);
                    } else {
                        preVertexColor.setElementAt(preVertexColor.elementAt(iLoop - 1), iLoop);
                        for (int i = 0; i <= COLOR_ELEMENT_EDGE; i++) {
                            preColor[i].setElementAt(preColor[i].elementAt(iLoop - 1), iLoop);
                        }
                    }
                    isFrontSurface.m_data[iLoop] = isFrontSurface.m_data[iLoop - 1];
                    isBackSurface.m_data[iLoop] = isBackSurface.m_data[iLoop - 1];
                    pointSize.m_data[iLoop] = pointSize.m_data[iLoop - 1];
                } else if (tokenizer.ttype == '}' || tokenizer.ttype == ']') {
                    // Closing a list does not pop the stacks. Stale entries above iLoop are
                    // overwritten when that depth is entered again.
                    iLoop--;
                } else if (tokenizer.ttype == ',') {
                } else if (tokenizer.ttype != StreamTokenizer.TT_WORD) {
                    PsDebug.warning("Graphics primitive identifier expected"
                            + " Line: " + tokenizer.lineno());
                    return false;
                } else if ("GraphicsGroup".equals(tokenizer.sval)) {
                } else if ("GraphicsComplex".equals(tokenizer.sval)) {
                    int i;
                    // Snapshot of the colours at the current depth for the nested call.
                    // COLOR_POINT (index 7) carries the vertex colour, which is why the array has
                    // COLOR_POINT + 1 slots.
                    m_tmpColor = new Color[COLOR_POINT + 1];
                    for (i = 0; i <= COLOR_ELEMENT_EDGE; i++) {
                        m_tmpColor[i] = (Color) preColor[i].elementAt(iLoop);
                    }
                    m_tmpColor[COLOR_POINT] = (Color) preVertexColor.elementAt(iLoop);
                    // The nested call builds and stores its own geometry array. Its result lets
                    // this call succeed even if it produced no geometry of its own.
                    onlyGraphicsComplex = readGraphics(tokenizer, hasSquareBracket, true);
                } else if ("Polygon".equals(tokenizer.sval)) {
                    tokenizer.nextToken();
                    int i;
                    // Indexed polygons add index lists only; no vertices are appended, so
                    // verticesTotal is unchanged.
                    if (isIx) {
                        i = parseIntPolygonOrList(tokenizer, polygonVector);
                        numPolygons += i;
                        // One colour entry per polygon keeps preElementColor aligned with
                        // polygonVector.
                        for (int j = 0; j < i; j++) {
                            for (int ii = 0; ii <= COLOR_ELEMENT_EDGE; ii++) {
                                preElementColor[ii].addElement(preColor[ii].elementAt(iLoop));
                            }
                        }
                    } else {
                        PiVector pVector = parsePolygonOrList(tokenizer, vertexVector, m_dim);
                        int size = pVector.getSize();
                        for (i = 0; i < size; i++) {
                            // Each polygon gets consecutive indices starting at the current vertex
                            // offset. For example, with verticesTotal 10, a triangle becomes {10,
                            // 11, 12} and the offset moves to 13.
                            PiVector polygon = new PiVector(pVector.m_data[i]);
                            for (int j = 0; j < pVector.m_data[i]; j++) {
                                polygon.m_data[j] = verticesTotal + j;
                            }
                            numVertices += pVector.m_data[i];
                            verticesTotal += pVector.m_data[i];
                            polygonVector.addElement(polygon);
                            numPolygons++;
                            for (int ii = 0; ii <= COLOR_ELEMENT_EDGE; ii++) {
                                preElementColor[ii].addElement(preColor[ii].elementAt(iLoop));
                            }
                        }
                    }
                    // Optional trailing arguments such as options are skipped by counting square
                    // brackets until the one closing this primitive.
                    tokenizer.nextToken();
                    if (tokenizer.ttype == ',') {
                        int iii = 1; // skip further arguments up to the closing ']'
                        while (iii > 0) {
                            tokenizer.nextToken();
                            if (tokenizer.ttype == '[') {
                                iii++;
                            } else if (tokenizer.ttype == ']') {
                                iii--;
                            }
                        }
                    }
                } else if ("Point".equals(tokenizer.sval)) {
                    tokenizer.nextToken();
                    int i;
                    // Point inside a GraphicsComplex refers to shared vertices and is only skipped
                    // here, so it yields no point geometry.
                    if (!isIx) {
                        i = parsePointOrList(tokenizer, pointVector, m_dim);
                        for (int j = 0; j < i; j++) {
                            // Each point stores the point size and vertex colour in force at its
                            // depth, so later changes do not affect already read points.
                            pointSizeVector.addElement(new Double(
                                    pointSize.m_data[iLoop]));
                            preElementColor[COLOR_POINT].addElement(preVertexColor.elementAt(iLoop));
                        }
                        numPoints += i;
                    }
                    tokenizer.nextToken();
                } else if ("Line".equals(tokenizer.sval)) {
                    tokenizer.nextToken();
                    int i;
                    if (isIx) {
                        i = parseIntPolygonOrList(tokenizer, linePolygonVector);
                        numLinePolygons += i;
                        for (int j = 0; j < i; j++) {
                            // Lines take the vertex colour of their depth, stored under
                            // COLOR_POLYGON.
                            preElementColor[COLOR_POLYGON].addElement(preVertexColor.elementAt(iLoop));
                        }
                    } else {
                        PiVector pVector = parsePolygonOrList(tokenizer, lineVector, m_dim);
                        int size = pVector.getSize();
                        for (i = 0; i < size; i++) {
                            // Polylines index into lineVector, which is separate from
                            // vertexVector, and so use the verticesTotalL offset.
                            PiVector polyline = new PiVector(pVector.m_data[i]);
                            for (int j = 0; j < pVector.m_data[i]; j++) {
                                polyline.m_data[j] = verticesTotalL + j;
                            }

                            numLines += pVector.m_data[i];
                            verticesTotalL += pVector.m_data[i];
                            linePolygonVector.addElement(polyline);
                            numLinePolygons++;
                            preElementColor[COLOR_POLYGON].addElement(preVertexColor.elementAt(iLoop));
                        }
                    }
                    tokenizer.nextToken();
                    if (tokenizer.ttype == ',') {
                        int iii = 1;
                        while (iii > 0) {
                            tokenizer.nextToken();
                            if (tokenizer.ttype == '[') {
                                iii++;
                            } else if (tokenizer.ttype == ']') {
                                iii--;
                            }
                        }
                    }
                } else if ("Arrow".equals(tokenizer.sval)) {
                    // Two tokens are consumed to reach the opening brace of the first of the two
                    // endpoint vectors.
                    tokenizer.nextToken();
                    tokenizer.nextToken();
                    PdVector[] arrow = new PdVector[2];
                    arrow[0] = new PdVector(m_dim);
                    if (!parseVector(tokenizer, arrow[0], m_dim)) {
                        return false;
                    }
                    tokenizer.nextToken();
                    arrow[1] = new PdVector(m_dim);
                    if (!parseVector(tokenizer, arrow[1], m_dim)) {
                        return false;
                    }
                    vectorArrow.addElement(arrow);
                    // After the second endpoint, everything up to the next ']' is skipped. A
                    // nested bracket in further arguments would end this skip early.
                    tokenizer.nextToken();
                    tokenizer.nextToken();
                    while (tokenizer.ttype != ']') {
                        if (tokenizer.ttype == StreamTokenizer.TT_EOF) {
                            PsDebug.warning("Missing closing bracket"
                                    + " in Line: " + tokenizer.lineno());
                            return false;
                        }
                        tokenizer.nextToken();
                    }
                    numArrows++;
                } else if ("Circle".equals(tokenizer.sval)) {
                    if (m_dim != 2) {
                        PsDebug.warning("Wrong dimension of graphics primitive "
                                + "Line: " + tokenizer.lineno());
                        return false; // Circle only supported in 2D
                    }
                    tokenizer.nextToken();
                    PdVector circle = new PdVector();
                    if (!parseVector(tokenizer, circle, 2)) {
                        return false;
                    }
                    // vector is either of dimension 4 for center and radii,
                    //    or of dimension 6 for center, two radii and arc start end
                    circle.setSize(4);
                    tokenizer.nextToken();
                    tokenizer.nextToken();
                    // After the centre, a number means one radius used for both axes; otherwise a
                    // brace list of two radii follows.
                    if (tokenizer.ttype == StreamTokenizer.TT_NUMBER) {
                        // one radius
                        tokenizer.pushBack();
                        circle.m_data[2] = readNumber(tokenizer);
                        circle.m_data[3] = circle.m_data[2];
                    } else {
                        // two radii
                        circle.m_data[2] = readNumber(tokenizer);
                        tokenizer.nextToken();
                        circle.m_data[3] = readNumber(tokenizer);
                        tokenizer.nextToken();
                    }
                    tokenizer.nextToken();
                    // A comma after the radius starts the arc angle pair {start, end}.
                    if (tokenizer.ttype == ',') {
                        // circle arc
                        circle.setSize(6);
                        tokenizer.nextToken();
                        circle.m_data[4] = readNumber(tokenizer);
                        tokenizer.nextToken();
                        circle.m_data[5] = readNumber(tokenizer);
                        tokenizer.nextToken();
                        tokenizer.nextToken();
                    }
                    numCircles++;
                    circleVector.addElement(circle);
                    preElementColor[COLOR_CIRCLE].addElement(preVertexColor.elementAt(iLoop));
                } else if ("Disk".equals(tokenizer.sval)) {
                    if (m_dim != 2) {
                        PsDebug.warning("Wrong dimension of graphics primitive "
                                + "Line: " + tokenizer.lineno());
                        return false; // Disk only supported in 2D
                    }
                    tokenizer.nextToken();
                    PdVector disk = new PdVector();
                    if (!parseVector(tokenizer, disk, 2)) {
                        return false;
                    }
                    // vector is either of dimension 4 for center and radii,
                    //    or of dimension 6 for center, two radii and arc start end
                    disk.setSize(4);
                    tokenizer.nextToken();
                    tokenizer.nextToken();
                    if (tokenizer.ttype == StreamTokenizer.TT_NUMBER) {
                        // one radius
                        tokenizer.pushBack();
                        disk.m_data[2] = readNumber(tokenizer);
                        disk.m_data[3] = disk.m_data[2];
                    } else {
                        // two radii
                        disk.m_data[2] = readNumber(tokenizer);
                        tokenizer.nextToken();
                        disk.m_data[3] = readNumber(tokenizer);
                        tokenizer.nextToken();
                    }
                    tokenizer.nextToken();
                    if (tokenizer.ttype == ',') {
                        // disk arc
                        disk.setSize(6);
                        tokenizer.nextToken();
                        disk.m_data[4] = readNumber(tokenizer);
                        tokenizer.nextToken();
                        disk.m_data[5] = readNumber(tokenizer);
                        tokenizer.nextToken();
                        tokenizer.nextToken();
                    }
                    numDisks++;
                    diskVector.addElement(disk);
                    // Unlike Circle, a disk takes the front face colour of its depth, because it
                    // is drawn as a filled element.
                    preElementColor[COLOR_DISK].addElement(preColor[COLOR_FACE_FRONT].elementAt(iLoop));
                } else if ("Rectangle".equals(tokenizer.sval)) {
                    tokenizer.nextToken();
                    PdVector vLow = new PdVector();
                    if (!parseVector(tokenizer, vLow, 2)) {
                        return false;
                    }
                    tokenizer.nextToken();
                    PdVector vHigh = new PdVector();
                    if (!parseVector(tokenizer, vHigh, 2)) {
                        return false;
                    }
                    tokenizer.nextToken();
                    // Only the two-corner form becomes a quadrilateral. Any further argument sends
                    // the rest of the call through the skipping branch below.
                    if (tokenizer.ttype == ']') {
                        if (m_dim != 2) {
                            PsDebug.warning("Wrong dimension of graphics primitive "
                                    + "Line: " + tokenizer.lineno());
                            return false; // Rectangle only supported in 2D
                        }
                        // only add rectangle if only one argument, otherwise
                        // skip the further arguments
                        PiVector rectangle = new PiVector(4);
                        for (int j = 0; j < 4; j++) {
                            rectangle.m_data[j] = verticesTotal + j;
                        }
                        polygonVector.addElement(rectangle);
                        numPolygons++;
                        PdVector[] recVertices = new PdVector[4];
                        recVertices[0] = vLow;
                        // Corners go counter-clockwise from the low corner: low, (highX, lowY),
                        // high, (lowX, highY).
                        recVertices[1] = new PdVector(vHigh.m_data[0], vLow.m_data[1]);
                        recVertices[2] = vHigh;
                        recVertices[3] = new PdVector(vLow.m_data[0], vHigh.m_data[1]);
                        for (int j = 0; j < 4; j++) {
                            vertexVector.addElement(recVertices[j]);
                        }
                        numVertices += 4;
                        verticesTotal += 4;
                        for (int i = 0; i <= COLOR_ELEMENT_EDGE; i++) {
                            preElementColor[i].addElement(preColor[i].elementAt(iLoop));
                        }
                    } else {
                        // While skipping, the tokens are also echoed into functionExpression when
                        // isFunction is set.
                        if (isFunction) {
                            functionExpression = functionExpression + "Rectangle[{"
                                + vLow.m_data[0] + "," + vLow.m_data[1]
                                + "},{" + vHigh.m_data[0]
                                + "," + vHigh.m_data[1] + "}"
                                + tokenizer.sval;
                        }
                        int iii = 1;
                        while (iii != 0) {
                            if (tokenizer.ttype == StreamTokenizer.TT_EOF) {
                                PsDebug.warning("']' missing Line: "
                                        + tokenizer.lineno());
                                return false;
                            }
                            tokenizer.nextToken();
                            if (tokenizer.ttype == ']') {
                                iii--;
                                if (isFunction) {
                                    functionExpression = functionExpression + "]";
                                }
                            }
                            if (tokenizer.ttype == '[') {
                                iii++;
                                if (isFunction) {
                                    functionExpression = functionExpression + "[";
                                }
                            }
                            if (isFunction) {
                                if (tokenizer.ttype == StreamTokenizer.TT_WORD) {
                                    functionExpression = functionExpression
                                            + tokenizer.sval;
                                } else if (tokenizer.ttype == StreamTokenizer.TT_NUMBER) {
                                    tokenizer.pushBack();
                                    functionExpression = functionExpression
                                            + Double.toString(readNumber(tokenizer));
                                } else if (tokenizer.ttype == '{') {
                                    functionExpression = functionExpression + "{";
                                } else if (tokenizer.ttype == '}') {
                                    functionExpression = functionExpression + "}";
                                } else if (tokenizer.ttype == ',') {
                                    functionExpression = functionExpression + ",";
                                } else if (tokenizer.ttype == '*') {
                                    functionExpression = functionExpression + "*";
                                } else if (tokenizer.ttype == '^') {
                                    functionExpression = functionExpression + "^";
                                }
                            }
                        }
                    }
                } else if ("Raster".equals(tokenizer.sval) || ("RasterArray".equals(tokenizer.sval))) {
                    boolean isRaster = false;
                    if ("Raster".equals(tokenizer.sval)) {
                        isRaster = true;
                    }
                    tokenizer.nextToken();
                    // numX stays -1 until the first row is read; every later row must match its
                    // length.
                    int numX = -1;
                    int numY = 0;
                    tokenizer.nextToken();
                    double originX, originY, endX, endY;
                    if (isRaster) {
                        // Raster holds gray values, which are turned into gray colours;
                        // RasterArray holds colour directives.
                        Vector solidVector = new Vector();
                        Color solidColor = null;
                        boolean isFunction4 = false;
                        while (tokenizer.ttype != '}') {
                            int numX2 = 0;
                            tokenizer.nextToken();
                            while (tokenizer.ttype != '}') {
                                if (tokenizer.ttype == StreamTokenizer.TT_EOF) {
                                    PsDebug.warning("Missing closing bracket"
                                            + " in Line: "
                                            + tokenizer.lineno());
                                    return false;
                                }
                                // Values are stored row-major: value (i, j) sits at numX * j + i.
                                // For example, with numX 3, row 1 column 2 is element 5.
                                solidVector.addElement(new Double(readNumber(tokenizer)));
                                tokenizer.nextToken();
                                numX2++;
                            }
                            if (numX == -1) {
                                numX = numX2;
                            }
                            if (numX2 != numX) {
                                PsDebug.warning("Different length of lines in Raster");
                                return false;
                            }
                            numY++;
                            tokenizer.nextToken();
                        }
                        tokenizer.nextToken();
                        // An optional rectangle {{x0, y0}, {x1, y1}} gives the placement. Without
                        // it the raster covers [0, numX] x [0, numY].
                        if (tokenizer.ttype == ',') {
                            tokenizer.nextToken();
                            tokenizer.nextToken();
                            originX = readNumber(tokenizer);
                            tokenizer.nextToken();
                            originY = readNumber(tokenizer);
                            tokenizer.nextToken();
                            tokenizer.nextToken();
                            tokenizer.nextToken();
                            endX = readNumber(tokenizer);
                            tokenizer.nextToken();
                            endY = readNumber(tokenizer);
                            tokenizer.nextToken();
                            tokenizer.nextToken();
                            tokenizer.nextToken();

                            // An optional {min, max} range maps values linearly onto [0, 1]. For
                            // example, min 2 and max 6 turn 4 into 0.5.
                            if (tokenizer.ttype == ',') {
                                tokenizer.nextToken();
                                double min = readNumber(tokenizer);
                                tokenizer.nextToken();
                                double max = readNumber(tokenizer);
                                tokenizer.nextToken();
                                // scaling to [0..1]
                                max -= min;
                                for (int j = 0; j < numY; j++) {
                                    for (int i = 0; i < numX; i++) {
                                        double value = ((Double) solidVector.elementAt(numX * j + i)).doubleValue();
                                        // clipping
                                        value = (value - min) / max;
                                        if (value > 1) {
                                            value = 1;
                                        }
                                        if (value < 0) {
                                            value = 0;
                                        }
                                        solidColor = new Color((float) value, (float) value, (float) value);
                                        for (int ii = 0; ii <= COLOR_FACE_BACK_NOLIGHTS; ii++) {
                                            preElementColor[ii].addElement(solidColor);
                                        }
                                        preElementColor[COLOR_ELEMENT_EDGE].addElement(preColor[COLOR_ELEMENT_EDGE].elementAt(iLoop));
                                    }
                                }
                                // Marks that colours are already emitted, so the default clipping
                                // pass below does not add them a second time.
                                isFunction4 = true;
                                tokenizer.nextToken();
                            }
                        } else {
                            originX = 0;
                            originY = 0;
                            endX = numX;
                            endY = numY;
                        }
                        if (!isFunction4) {
                            for (int j = 0; j < numY; j++) {
                                for (int i = 0; i < numX; i++) {
                                    double value = ((Double) solidVector.elementAt(numX * j + i)).doubleValue();
                                    // clipping
                                    value = (value > 1) ? 1 : value;
                                    value = (value < 0) ? 0 : value;
                                    solidColor = new Color((float) value,
                                            (float) value, (float) value);
                                    for (int i2 = 0; i2 <= COLOR_FACE_BACK_NOLIGHTS; i2++) {
                                        preElementColor[i2].addElement(solidColor);
                                    }
                                    preElementColor[COLOR_ELEMENT_EDGE].addElement(preColor[COLOR_ELEMENT_EDGE].elementAt(iLoop));
                                }
                            }
                        }
                    } else {
                        Vector solidVector = new Vector();
                        Color solidColor = null;
                        while (tokenizer.ttype != '}') {
                            int numX2 = 0;
                            tokenizer.nextToken();
                            while (tokenizer.ttype != '}') {
                                if (tokenizer.ttype == StreamTokenizer.TT_EOF) {
                                    PsDebug.warning("Missing closing bracket"
                                            + " in Line: "
                                            + tokenizer.lineno());
                                    return false;
                                }
                                tokenizer.nextToken();
                                solidColor = readColor(tokenizer);
                                solidVector.addElement(solidColor);
                                tokenizer.nextToken();
                                numX2++;
                            }
                            if (numX == -1) {
                                numX = numX2;
                            }
                            if (numX2 != numX) {
                                PsDebug.warning("Different length of lines in Raster");
                                return false;
                            }
                            numY++;
                            tokenizer.nextToken();
                        }
                        tokenizer.nextToken();
                        if (tokenizer.ttype == ',') {
                            tokenizer.nextToken();
                            tokenizer.nextToken();
                            originX = readNumber(tokenizer);
                            tokenizer.nextToken();
                            originY = readNumber(tokenizer);
                            tokenizer.nextToken();
                            tokenizer.nextToken();
                            tokenizer.nextToken();
                            endX = readNumber(tokenizer);
                            tokenizer.nextToken();
                            endY = readNumber(tokenizer);
                            tokenizer.nextToken();
                            tokenizer.nextToken();
                            tokenizer.nextToken();
                        } else {
                            originX = 0;
                            originY = 0;
                            endX = numX;
                            endY = numY;
                        }
                        for (int j = 0; j < numY; j++) {
                            for (int i = 0; i < numX; i++) {
                                solidColor = (Color) solidVector.elementAt(numX * j + i);
                                // Every cell colour goes to all six face colour slots; the edge
                                // slot takes the edge colour of the current depth.
                                for (int i2 = 0; i2 <= COLOR_FACE_BACK_NOLIGHTS; i2++) {
                                    preElementColor[i2].addElement(solidColor);
                                }
                                preElementColor[COLOR_ELEMENT_EDGE].addElement(preColor[COLOR_ELEMENT_EDGE].elementAt(iLoop));
                            }
                        }
                    }
                    // add grid vertices and one quadrilateral per raster cell
                    double hX = (endX - originX) / numX;
                    double hY = (endY - originY) / numY;
                    // (numX + 1) * (numY + 1) grid vertices, row by row, so vertex (j, i) has
                    // index i * (numX + 1) + j after the offset.
                    for (int i = 0; i <= numY; i++) {
                        for (int j = 0; j <= numX; j++) {
                            vertexVector.addElement(new PdVector(j * hX + originX, i * hY + originY));
                        }
                    }
                    numVertices += (numX + 1) * (numY + 1);
                    for (int j = 0; j < numY; j++) {
                        for (int i = 0; i < numX; i++) {
                            PiVector tVector = new PiVector(4);
                            // Quad corners go (row j, col i), (j+1, i), (j+1, i+1), (j, i+1). For
                            // example, with numX 2 (row width 3), cell (0, 0) uses offsets 0, 3,
                            // 4, 1.
                            tVector.m_data[0] = verticesTotal
                                    + j * (numX + 1) + i;
                            tVector.m_data[1] = verticesTotal
                                    + (j + 1) * (numX + 1) + i;
                            tVector.m_data[2] = verticesTotal
                                    + (j + 1) * (numX + 1) + i + 1;
                            tVector.m_data[3] = verticesTotal
                                    + j * (numX + 1) + i + 1;
                            polygonVector.addElement(tVector);
                        }
                    }
                    numPolygons += numX * numY;
                    verticesTotal += (numX + 1) * (numY + 1);
                    // Raster cells always carry explicit colours, so element colours are enabled
                    // even without colour directives.
                    hasColor = true;
                } else if ("Cuboid".equals(tokenizer.sval)) {
                    if (m_dim != 3) {
                        PsDebug.warning("Wrong dimension of graphics primitive "
                                + "Line: " + tokenizer.lineno());
                        return false; // Cuboid only supported in 3D
                    }
                    tokenizer.nextToken();
                    PdVector vLow = new PdVector();
                    if (!parseVector(tokenizer, vLow, 3)) {
                        return false;
                    }
                    tokenizer.nextToken();
                    PdVector vHigh = new PdVector();
                    // With only one corner given, the cuboid is the unit cube starting at that
                    // corner.
                    if (tokenizer.ttype == ',') {
                        if (!parseVector(tokenizer, vHigh, 3)) {
                            return false;
                        }
                        tokenizer.nextToken();
                    } else {
                        vHigh = PdVector.copyNew(vLow);
                        vHigh.add(1);
                    }

                    // Face index lists refer to the eight corners appended below in their fixed
                    // order. Changing either the faces or the corner order breaks the faces.
                    PiVector cubeFace[] = new PiVector[6];
                    cubeFace[0] = new PiVector(
                            verticesTotal,
                            verticesTotal + 4,
                            verticesTotal + 5,
                            verticesTotal + 1);
                    cubeFace[1] = new PiVector(
                            verticesTotal + 3,
                            verticesTotal + 2,
                            verticesTotal + 6,
                            verticesTotal + 7);
                    cubeFace[2] = new PiVector(
                            verticesTotal,
                            verticesTotal + 1,
                            verticesTotal + 2,
                            verticesTotal + 3);
                    cubeFace[3] = new PiVector(
                            verticesTotal + 4,
                            verticesTotal + 7,
                            verticesTotal + 6,
                            verticesTotal + 5);
                    cubeFace[4] = new PiVector(
                            verticesTotal + 1,
                            verticesTotal + 5,
                            verticesTotal + 6,
                            verticesTotal + 2);
                    cubeFace[5] = new PiVector(
                            verticesTotal,
                            verticesTotal + 3,
                            verticesTotal + 7,
                            verticesTotal + 4);
                    for (int i = 0; i < 6; i++) {
                        polygonVector.addElement(cubeFace[i]);
                    }
                    numPolygons += 6;
                    // The offset is advanced before the corners are appended; the faces above were
                    // already built from the old value.
                    verticesTotal += 8;
                    PdVector[] cubeVertices = new PdVector[8];
                    cubeVertices[0] = vLow;
                    cubeVertices[1] = new PdVector(vHigh.m_data[0], vLow.m_data[1], vLow.m_data[2]);
                    cubeVertices[2] = new PdVector(vHigh.m_data[0], vLow.m_data[1], vHigh.m_data[2]);
                    cubeVertices[3] = new PdVector(vLow.m_data[0], vLow.m_data[1], vHigh.m_data[2]);
                    cubeVertices[4] = new PdVector(vLow.m_data[0], vHigh.m_data[1], vLow.m_data[2]);
                    cubeVertices[5] = new PdVector(vHigh.m_data[0], vHigh.m_data[1], vLow.m_data[2]);
                    cubeVertices[6] = vHigh;
                    cubeVertices[7] = new PdVector(vLow.m_data[0], vHigh.m_data[1], vHigh.m_data[2]);
                    for (int j = 0; j < 8; j++) {
                        vertexVector.addElement(cubeVertices[j]);
                    }
                    numVertices += 8;
                    for (int j = 0; j < 6; j++) {
                        for (int i = 0; i <= COLOR_ELEMENT_EDGE; i++) {
                            preElementColor[i].addElement(preColor[i].elementAt(iLoop));
                        }
                    }
                } else if ("Text".equals(tokenizer.sval)) {
                    tokenizer.nextToken();
                    String textVec = readString2(tokenizer);
                    tokenizer.nextToken();
                    PdVector posiVec = new PdVector();
                    parseVector(tokenizer, posiVec, m_dim);
                    tokenizer.nextToken();
                    PdVector texposVec = new PdVector(0, 0);
                    if (tokenizer.ttype == ',') {
                        tokenizer.nextToken();
                        if (tokenizer.ttype == '{') {
                            tokenizer.pushBack();
                            parseVector(tokenizer, texposVec, 2);
                        } else {
                            tokenizer.pushBack();
                        }
                    } else {
                        tokenizer.pushBack();
                    }
                    textPositionVector.addElement(texposVec);
                    int iii = 1;
                    while (iii != 0) {
                        if (tokenizer.ttype == StreamTokenizer.TT_EOF) {
                            PsDebug.warning("Missing closing bracket "
                                    + "in Line: " + tokenizer.lineno());
                            return false;
                        }
                        tokenizer.nextToken();
                        if (tokenizer.ttype == '[') {
                            iii++;
                        }
                        if (tokenizer.ttype == ']') {
                            iii--;
                        }
                    }
                    Vector textVector2 = new Vector();
                    textVector2.addElement(textVec);
                    textVector2.addElement(posiVec);
                    textVector.addElement(textVector2);
                    numTexts++;

                } else if ("PointSize".equals(tokenizer.sval)) {
                    tokenizer.nextToken();
                    hasPointSize = true;
                    // PointSize is relative and is scaled by 200 like the default, e.g. 0.02
                    // becomes 4. AbsolutePointSize is used as given.
                    pointSize.m_data[iLoop] = 200 * readNumber(tokenizer);
                    tokenizer.nextToken(); // for "]"
                } else if ("AbsolutePointSize".equals(tokenizer.sval)) {
                    tokenizer.nextToken();
                    hasPointSize = true;
                    pointSize.m_data[iLoop] = readNumber(tokenizer);
                    tokenizer.nextToken(); // for "]"
                } else if ("RGBColor".equals(tokenizer.sval)
                        || "GrayLevel".equals(tokenizer.sval)
                        || "Hue".equals(tokenizer.sval)
                        || "CMYKColor".equals(tokenizer.sval)) {
                    hasColor = true;
                    Color polyColor = readColor(tokenizer);
                    // A colour directive sets the vertex colour and the unlit face colours at the
                    // current depth only; deeper lists inherit it when they open.
                    preVertexColor.setElementAt(polyColor, iLoop);
                    for (int i = COLOR_FACE_FRONT_NOLIGHTS; i <= COLOR_FACE_BACK_NOLIGHTS; i++) {
                        preColor[i].setElementAt(polyColor, iLoop);
                    }
                    // The lit and reflected face colours are also overwritten except for 3D data
                    // when m_bVersion_6_0 is false. In that case a SurfaceColor set earlier is
                    // kept.
                    if (m_dim != 3 || m_bVersion_6_0) {
                        for (int i = 0; i <= COLOR_FACE_BACK_REFL; i++) {
                            preColor[i].setElementAt(polyColor, iLoop);
                        }
                        // reset surface flags to their default
                        isFrontSurface.m_data[iLoop] = 1;
                        isBackSurface.m_data[iLoop] = 1;
                    }
                } else if ("SurfaceColor".equals(tokenizer.sval)) {
                    hasColor = true;
                    Color[] frontBackColor = new Color[2];
                    isFrontSurface.m_data[iLoop] = readSurfaceColor(tokenizer, frontBackColor);
                    Color frontSideColor = frontBackColor[0];
                    Color backSideColor = frontBackColor[1];
                    // back side uses the same surface flag
                    isBackSurface.m_data[iLoop] = isFrontSurface.m_data[iLoop];
                    for (int i = COLOR_FACE_FRONT; i <= COLOR_FACE_BACK; i++) {
                        preColor[i].setElementAt(frontSideColor, iLoop);
                    }
                    for (int i = COLOR_FACE_FRONT_REFL; i <= COLOR_FACE_BACK_REFL; i++) {
                        preColor[i].setElementAt(backSideColor, iLoop);
                    }
                } else if ("EdgeForm".equals(tokenizer.sval)) {
                    tokenizer.nextToken();
                    tokenizer.nextToken();
                    // An empty EdgeForm[] means no edges.
                    if (tokenizer.ttype == ']') {
                        // no edges
                        showEdges = false;
                    }
                    while (tokenizer.ttype != ']') {
                        if (tokenizer.ttype == StreamTokenizer.TT_WORD) {
                            if ("RGBColor".equals(tokenizer.sval)
                                    || "CMYKColor".equals(tokenizer.sval)
                                    || "Hue".equals(tokenizer.sval)
                                    || "GrayLevel".equals(tokenizer.sval)) {
                                hasColor = true;
                                hasEdgeColor = true;
                                Color polyColor = readColor(tokenizer);
                                // Edge colours are stored in slot 0, not at the current depth, so
                                // the last EdgeForm colour read becomes the global edge colour.
                                preColor[COLOR_ELEMENT_EDGE].setElementAt(polyColor, 0);
                                tokenizer.nextToken(); // for "]"
                            } else if ("Thickness".equals(tokenizer.sval)) {
                                tokenizer.nextToken(); // for "Thickness"
                                // Relative thickness is scaled by 200 like point sizes; absolute
                                // thickness is taken as is. Only one global edge size is kept.
                                edgeSize = 200 * readNumber(tokenizer);
                                tokenizer.nextToken(); // for "]"
                                tokenizer.nextToken(); // for next argument of EdgeForm[]
                            } else if ("AbsoluteThickness".equals(tokenizer.sval)) {
                                tokenizer.nextToken(); // for "AbsoluteThickness"
                                edgeSize = readNumber(tokenizer);
                                tokenizer.nextToken(); // for "]"
                                tokenizer.nextToken(); // for next argument of EdgeForm[]
                            }
                        } else if (tokenizer.ttype == StreamTokenizer.TT_EOF) {
                            // Missing closing bracket
                            PsDebug.warning("Missing closing bracket"
                                    + " in Line: " + tokenizer.lineno());
                            return false;
                        } else {
                            tokenizer.nextToken();
                        }
                    }
                } else if ("Thickness".equals(tokenizer.sval)) {
                    tokenizer.nextToken(); // for "Thickness["
                    // Line thickness is global for all lines and circles; the last value read
                    // wins.
                    lineSize = 200 * readNumber(tokenizer);
                    tokenizer.nextToken(); // for "]"
                    tokenizer.nextToken(); // for next argument
                } else if ("AbsoluteThickness".equals(tokenizer.sval)) {
                    tokenizer.nextToken(); // for "AbsoluteThickness["
                    lineSize = readNumber(tokenizer);
                    tokenizer.nextToken(); // for "]"
                    tokenizer.nextToken(); // for next argument
                } else if ("FaceForm".equals(tokenizer.sval)) {
                    tokenizer.nextToken(); // "["
                    tokenizer.nextToken(); // front color
                    hasColor = true;
                    boolean isFrontSurface2 = true;
                    // A SurfaceColor front sets the lit front and reflected front slots. A plain
                    // colour sets only the unlit front slot.
                    if ("SurfaceColor".equals(tokenizer.sval)) {
                        Color[] frontBackColor = new Color[2];
                        isFrontSurface.m_data[iLoop] = readSurfaceColor(tokenizer, frontBackColor);
                        Color frontSideColor = frontBackColor[0];
                        Color backSideColor = frontBackColor[1];
                        preColor[COLOR_FACE_FRONT].setElementAt(frontSideColor, iLoop);
                        preColor[COLOR_FACE_FRONT_REFL].setElementAt(backSideColor, iLoop);
                    } else {
                        isFrontSurface2 = false;
                        Color polyColor = readColor(tokenizer);
                        preColor[COLOR_FACE_FRONT_NOLIGHTS].setElementAt(polyColor, iLoop);
                    }
                    tokenizer.nextToken(); // "," or "]"
                    if (tokenizer.ttype == ',') {
                        tokenizer.nextToken(); // back color
                        if ("SurfaceColor".equals(tokenizer.sval)) {
                            Color[] frontBackColor = new Color[2];
                            isBackSurface.m_data[iLoop] = readSurfaceColor(tokenizer, frontBackColor);
                            Color frontSideColor = frontBackColor[0];
                            Color backSideColor = frontBackColor[1];
                            preColor[COLOR_FACE_BACK].setElementAt(frontSideColor, iLoop);
                            preColor[COLOR_FACE_BACK_REFL].setElementAt(backSideColor, iLoop);
                        } else {
                            Color polyColor = readColor(tokenizer);
                            preColor[COLOR_FACE_BACK_NOLIGHTS].setElementAt(polyColor, iLoop);
                        }
                        tokenizer.nextToken(); // "]"
                    } else if (isFrontSurface2) {
                        // no back color, use front color for back side
                        preColor[COLOR_FACE_BACK].setElementAt(preColor[COLOR_FACE_FRONT].elementAt(iLoop), iLoop);
                        preColor[COLOR_FACE_BACK_REFL].setElementAt(preColor[COLOR_FACE_FRONT_REFL].elementAt(iLoop), iLoop);
                        isBackSurface.m_data[iLoop] = isFrontSurface.m_data[iLoop];
                    } else {
                        // no back color, use front color for back side
                        preColor[COLOR_FACE_BACK_NOLIGHTS].setElementAt(preColor[COLOR_FACE_FRONT_NOLIGHTS].elementAt(iLoop), iLoop);
                    }
                } else {
                    // Unknown heads are logged and skipped with all bracketed arguments. They must
                    // be followed by '['.
                    PsDebug.warning("skipping " + tokenizer.sval
                            + " Line: " + tokenizer.lineno());
                    if (isFunction) {
                        functionExpression = functionExpression + tokenizer.sval;
                    }
                    tokenizer.nextToken();
                    if (tokenizer.ttype != '[') {
                        PsDebug.warning("'[' expected Line: " + tokenizer.lineno());
                        return false;
                    }
                    int iii = 1;
                    if (isFunction) {
                        functionExpression = functionExpression + "[";
                    }
                    while (iii != 0) {
                        if (tokenizer.ttype == StreamTokenizer.TT_EOF) {
                            PsDebug.warning("']' missing Line: " + tokenizer.lineno());
                            return false;
                        }
                        tokenizer.nextToken();
                        if (tokenizer.ttype == ']') {
                            iii--;
                            if (isFunction) {
                                functionExpression = functionExpression + "]";
                            }
                        }
                        if (tokenizer.ttype == '[') {
                            iii++;
                            if (isFunction) {
                                functionExpression = functionExpression + "[";
                            }
                        }
                        if (isFunction) {
                            if (tokenizer.ttype == StreamTokenizer.TT_WORD) {
                                functionExpression = functionExpression + tokenizer.sval;
                            } else if (tokenizer.ttype == StreamTokenizer.TT_NUMBER) {
                                tokenizer.pushBack();
                                functionExpression = functionExpression
                                        + Double.toString(readNumber(tokenizer));
                            } else if (tokenizer.ttype == '{') {
                                functionExpression = functionExpression + "{";
                            } else if (tokenizer.ttype == '}') {
                                functionExpression = functionExpression + "}";
                            } else if (tokenizer.ttype == ',') {
                                functionExpression = functionExpression + ",";
                            } else if (tokenizer.ttype == '*') {
                                functionExpression = functionExpression + "*";
                            } else if (tokenizer.ttype == '^') {
                                functionExpression = functionExpression + "^";
                            }
                        }
                    }
                }
            } // while(iLoop != 0)

            // Both options are true unless the options list explicitly sets them to a value other
            // than True.
            boolean doHiddenSurface = true;
            boolean doShading = true;

            // Options follow the primitives only in the square-bracket form. They are scanned
            // until the bracket opened at the start is closed.
            if (hasSquareBracket) {
                tokenizer.ordinaryChar('-');
                tokenizer.nextToken();
                int iii = 1;
                while (iii != 0) {
                    if (tokenizer.ttype == StreamTokenizer.TT_EOF) {
                        PsDebug.warning("']' missing Line: " + tokenizer.lineno());
                        return false;
                    }
                    if (tokenizer.ttype == ']') {
                        iii--;
                    }
                    if (tokenizer.ttype == '[') {
                        iii++;
                    }
                    if (tokenizer.ttype == StreamTokenizer.TT_WORD) {
                        // Options known to readOptions are consumed there, and '-' is reset to an
                        // ordinary character after it.
                        if (readOptions(tokenizer)) {
                            tokenizer.ordinaryChar('-');
                        } else if ("Prolog".equals(tokenizer.sval)
                                || "Epilog".equals(tokenizer.sval)) {
                            // parse graphics of Prolog or Epilog in 2D
                            tokenizer.nextToken();
                            tokenizer.nextToken();
                            // save and restore dim
                            int dim = m_dim;
                            m_dim = 2;
                            if (readGraphics(tokenizer, false)) {
                                m_numGraphics++;
                            }
                            m_dim = dim;
                        } else if ("HiddenSurface".equals(tokenizer.sval)) {
                            tokenizer.nextToken();
                            tokenizer.nextToken();
                            tokenizer.nextToken(); // option value
                            if ("True".equals(tokenizer.sval)) {
                                doHiddenSurface = true; // True by default
                            } else {
                                doHiddenSurface = false;
                            }
                        } else if ("Shading".equals(tokenizer.sval)) {
                            tokenizer.nextToken();
                            tokenizer.nextToken();
                            tokenizer.nextToken(); // option value
                            if ("True".equals(tokenizer.sval)) {
                                doShading = true; // True by default
                            } else {
                                doShading = false;
                            }
                        }
                    }
                    tokenizer.nextToken(); // ,[],]
                }
                // The final ']' is pushed back so the caller still sees the closing bracket.
                tokenizer.pushBack();
            } // hasSquareBracket

            // construct a PgJvxSrc polygon set from the vectors filled just before
            if (m_displayOption.getBackgroundColor() == null) {
                m_displayOption.setBackgroundColor(Color.white);
            }
            // Each RGB channel of the default colour is 255 where the background channel is below
            // 127, and 0 otherwise. For example, white gives black and black gives white.
            if (m_defaultColor == null) {
                // default color contrasting with the background
                Color bgColor = m_displayOption.getBackgroundColor();
                if (bgColor != null) {
                    int blue = 0, red = 0, green = 0;
                    if (bgColor.getRed() < 127) {
                        red = 255;
                    }
                    if (bgColor.getBlue() < 127) {
                        blue = 255;
                    }
                    if (bgColor.getGreen() < 127) {
                        green = 255;
                    }
                    m_defaultColor = new Color(red, green, blue);
                }
            }
            if (m_dim < 3 && hasSquareBracket) {
                m_displayOption.clearTag(22);
            }

            // count different constructs (disks are included into polygons)
            int numConstructs = 0;

            if (numPolygons != 0 || numDisks != 0) {
                numConstructs++;
            }
            if (numPoints != 0) {
                numConstructs++;
            }
            if (numArrows != 0) {
                numConstructs++;
            }
            if (numLinePolygons != 0 || numCircles != 0) {
                numConstructs++; // including circles into line polys
            }

            // One geometry for each kind present plus one per text label. geomCounter must end
            // equal to this size.
            int numAllGeom = numConstructs + numTexts;
            m_geomArr = new PgJvxSrc[numAllGeom];

            int geomCounter = 0; // Counter for geoms in m_geomArr
            // Element Set
            if (numPolygons != 0 || numDisks != 0) { // Element Set (incl. disks)

                // Disks and circles are approximated by 72 vertices, i.e. steps of 5 degrees.
                int numberDiskVertices = 72;
                PgJvxSrc polySrc = new PgJvxSrc();
                polySrc.setType(33);
                polySrc.setDimOfVertices(m_dim);
                if (isIx) {
                    polySrc.setNumVertices(numVertices2 + numDisks * numberDiskVertices);
                    for (int i = 0; i < numVertices2; i++) {
                        polySrc.setVertex(i, (PdVector) vertexVector2.elementAt(i));
                    }
                } else { // standard case
                    polySrc.setNumVertices(numVertices + numDisks * numberDiskVertices);
                    for (int i = 0; i < numVertices; i++) {
                        polySrc.setVertex(i, (PdVector) vertexVector.elementAt(i));
                    }
                }

                // set up disk arrays into vertex array
                for (int i = 0; i < numDisks; i++) {
                    // Adjust to ellipse
                    PdVector diskVector2 = (PdVector) diskVector.elementAt(i);
                    // For a full disk, vertex j sits at angle 2 * pi * j / 72 on the ellipse with
                    // radii m_data[2] and m_data[3].
                    if (diskVector2.getSize() == 4) { // no arc
                        for (int j = 0; j < numberDiskVertices; j++) {
                            polySrc.setVertex(numVertices + i * numberDiskVertices + j,
                                    new PdVector(
                                    diskVector2.m_data[0] // x_center
                                    + Math.cos(2.0 * j * Math.PI / numberDiskVertices)
                                    * diskVector2.m_data[2], // radius x
                                    diskVector2.m_data[1] // y_center
                                    + Math.sin(2.0 * j * Math.PI / numberDiskVertices)
                                    * diskVector2.m_data[3])); // radius y
                        }
                    } else { // 6 arguments, disk arc
                        // A disk arc is a fan outline: the centre first, then 71 arc points.
                        // Dividing by numberDiskVertices - 2 (70) makes the last point land on the
                        // end angle.
                        polySrc.setVertex(numVertices + i * numberDiskVertices,
                                new PdVector(diskVector2.m_data[0], diskVector2.m_data[1]));
                        for (int j = 0; j < numberDiskVertices - 1; j++) {
                            polySrc.setVertex(numVertices + i * numberDiskVertices + j + 1,
                                    new PdVector(
                                    diskVector2.m_data[0] // x_center
                                    + Math.cos(diskVector2.m_data[4]
                                    + (diskVector2.m_data[5] - diskVector2.m_data[4])
                                    * j / (numberDiskVertices - 2)) * diskVector2.m_data[2],
                                    diskVector2.m_data[1] // y_center
                                    + Math.sin(diskVector2.m_data[4]
                                    + (diskVector2.m_data[5] - diskVector2.m_data[4])
                                    * j / (numberDiskVertices - 2)) * diskVector2.m_data[3])); // radius y
                        }
                    }
                }

                polySrc.setDimOfElements(-1);
                polySrc.setNumElements(numPolygons + numDisks);
                for (int i = 0; i < numPolygons; i++) {
                    polySrc.setElement(i, (PiVector) polygonVector.elementAt(i));
                    // correct for 1 offset in Mathematica
                    if (isIx) {
                        polySrc.getElement(i).add(-1);
                    }
                }
                for (int i = 0; i < numDisks; i++) {
                    // finish arrays of indices into vertex array for disks
                    PiVector diskIndex = new PiVector(numberDiskVertices);
                    for (int j = 0; j < numberDiskVertices; j++) {
                        diskIndex.m_data[j] = numVertices + i * numberDiskVertices + j;
                    }
                    // position i in polySrc is disk
                    polySrc.setElement(numPolygons + i, diskIndex);
                }
                geomInitType(polySrc);
                if (showEdges) {
                    polySrc.showEdges(true);
                } else {
                    polySrc.showEdges(false);
                }
                polySrc.setGlobalEdgeSize(edgeSize);
                polySrc.showElementColors(doShading);
                polySrc.showElementBackColors(doShading);
                polySrc.showElements(doHiddenSurface);

                // set colors
                Color[][] colorField = new Color[COLOR_FACE_BACK_REFL + 1][];
                // white as default fill color
                Color surfaceFillColor = Color.white;
                Color edgeColor = Color.black;
                if (m_defaultColor != null) {
                    if (!m_displayOption.hasTag(22)) {
                        surfaceFillColor = m_defaultColor;
                    }
                    edgeColor = m_defaultColor;
                }
                polySrc.setGlobalElementColor(surfaceFillColor);
                polySrc.setGlobalElementBackColor(surfaceFillColor);
                polySrc.setGlobalEdgeColor(edgeColor);
                // initialize preset color field
                for (int i = 0; i <= COLOR_FACE_BACK_REFL; i++) {
                    colorField[i] = new Color[numPolygons + numDisks];
                }

                // if material colors are defined, otherwise default colors are already set
                if (hasColor) {
                    if (!m_bVersion_6_0
                            && m_displayOption.hasTag(22) && hasSquareBracket) {
                        for (int i = 0; i < numPolygons; i++) {
                            for (int k = 0; k <= COLOR_FACE_BACK_REFL; k++) {
                                colorField[k][i] = (Color) preElementColor[k].elementAt(i);
                                if (colorField[k][i] == null) {
                                    colorField[k][i] = Color.white;
                                }
                            }
                        }
                    } else {
                        for (int i = 0; i < numPolygons; i++) {

                            // Front and back take the unlit colour slots (k + 4), i.e.
                            // COLOR_FACE_FRONT_NOLIGHTS and COLOR_FACE_BACK_NOLIGHTS. Missing
                            // entries fall back to the fill colour.
                            for (int k = 0; k <= COLOR_FACE_BACK; k++) {
                                // use COLOR_FACE_FRONT_NOLIGHTS
                                // as main color for DD.
                                colorField[k][i] = (Color) preElementColor[k + 4].elementAt(i);
                                if (colorField[k][i] == null) {
                                    colorField[k][i] = surfaceFillColor;
                                }
                            }
                        }
                        for (int i = 0; i < numDisks; i++) {
                            for (int k = 0; k <= COLOR_FACE_BACK; k++) {
                                colorField[k][i + numPolygons]
                                        = (Color) preElementColor[COLOR_DISK].elementAt(i);
                                if (colorField[k][i + numPolygons] == null) {
                                    colorField[k][i + numPolygons] = surfaceFillColor;
                                }
                            }
                        }
                    }
                    // set polygon colors in geometry
                    polySrc.setElementColors(colorField[0]);
                    polySrc.setElementBackColors(colorField[1]);
                    if (hasEdgeColor) { // must override global edge color
                        Color[] edgeColor2 = new Color[numPolygons];
                        for (int i = 0; i < numPolygons; i++) {
                            edgeColor2[i] = (Color) preElementColor[COLOR_ELEMENT_EDGE].elementAt(i);
                        }
                        // Slot 0 of the edge stack holds the EdgeForm colour, which replaces the
                        // global edge colour.
                        if (preColor[COLOR_ELEMENT_EDGE].elementAt(0) != null) {
                            polySrc.setGlobalEdgeColor((Color) preColor[COLOR_ELEMENT_EDGE].elementAt(0));
                        }
                    }
                } else { // no colors used, make sure default colors chosen
                    polySrc.setGlobalElementColor(surfaceFillColor);
                    polySrc.setGlobalElementBackColor(surfaceFillColor);
                    // set up no colors for back/front
                    polySrc.showElementColors(false);
                    polySrc.showElementBackColors(false);
                }

                m_geomArr[geomCounter] = polySrc;
                m_geomArr[geomCounter].setName("ElementSet from Mathematica");
                geomCounter++;
            }

            // Point Set
            if (numPoints != 0) {
                PgJvxSrc pointSrc = new PgJvxSrc();
                pointSrc.setType(30);
                geomInitType(pointSrc);
                pointSrc.setDimOfVertices(m_dim);
                pointSrc.setNumVertices(numPoints);
                for (int i = 0; i < numPoints; i++) {
                    pointSrc.setVertex(i, (PdVector) pointVector.elementAt(i));
                }

                if (hasPointSize) {
                    PdVector vSize = new PdVector(numPoints);
                    for (int i = 0; i < numPoints; i++) {
                        vSize.m_data[i] = ((Double) pointSizeVector.elementAt(i)).doubleValue();
                        // Point sizes below 1 are raised to 1.
                        if (vSize.m_data[i] < 1) {
                            vSize.m_data[i] = 1;
                        }
                    }
                    pointSrc.setGlobalVertexSize(1);
                    pointSrc.setVertexSizes(vSize);
                    pointSrc.showVertexSizes(true);
                }

                // set vertex colors
                Color pointColor = Color.black;
                if (m_defaultColor != null) {
                    pointColor = m_defaultColor;
                }
                pointSrc.setGlobalVertexColor(pointColor);
                if (hasColor) {
                    // set colors in geometry
                    Color[] vertexColor = new Color[numPoints];
                    for (int i = 0; i < numPoints; i++) {
                        vertexColor[i] = (Color) preElementColor[COLOR_POINT].elementAt(i);
                        if (vertexColor[i] == null) {
                            vertexColor[i] = pointColor;
                        }
                    }
                    pointSrc.setVertexColors(vertexColor);
                    pointSrc.showVertexColors(true);
                }

                pointSrc.showVertexOutline(false);
                m_geomArr[geomCounter] = pointSrc;
                m_geomArr[geomCounter].setName("PointSet from Mathematica");
                geomCounter++;
            }

            // Text Set
            if (numTexts != 0) {
                for (int m = 0; m < numTexts; m++) {
                    PgJvxSrc pointSrc = new PgJvxSrc();
                    pointSrc.setType(30);
                    geomInitType(pointSrc);
                    pointSrc.setDimOfVertices(m_dim);
                    pointSrc.setNumVertices(1);
                    // Each text is its own one-vertex geometry; the string becomes the vertex name
                    // shown as its label.
                    pointSrc.setVertex(0, (PdVector) ((Vector) textVector.elementAt(m)).elementAt(1));
                    pointSrc.getVertex(0).setName((String) ((Vector) textVector.elementAt(m)).elementAt(0));
                    int loc, loc2;
                    PdVector textPosVector = (PdVector) textPositionVector.elementAt(m);
                    // Each offset component maps to 0, 1 or 2: above 0.5 gives 2, below -0.5 gives
                    // 0, and anything else gives 1.
                    if (textPosVector.m_data[0] > 0.5) {
                        loc = 2;
                    } else if (textPosVector.m_data[0] < -0.5) {
                        loc = 0;
                    } else {
                        loc = 1;
                    }
                    if (textPosVector.m_data[1] > 0.5) {
                        loc2 = 2;
                    } else if (textPosVector.m_data[1] < -0.5) {
                        loc2 = 0;
                    } else {
                        loc2 = 1;
                    }
                    pointSrc.setLabelAttribute(0, 0, 0, loc, loc2, 0);
                    pointSrc.showVertices(true);
                    pointSrc.setGlobalVertexSize(0);
                    pointSrc.showVertexLabels(true);
                    m_geomArr[geomCounter] = pointSrc;
                    m_geomArr[geomCounter].setName("Text from Mathematica " + m);
                    geomCounter++;
                }
            }

            // Vector Set
            if (numArrows != 0) {
                PgJvxSrc vectorSrc = new PgJvxSrc();
                vectorSrc.setType(36);
                geomInitType(vectorSrc);
                vectorSrc.setDimOfVertices(m_dim);
                vectorSrc.setNumVertices(numArrows);
                vectorSrc.setNumVectorFields(1);
                vectorSrc.setNumVectors(0, numArrows, m_dim);
                PdVector[] arrowVertices = new PdVector[numArrows];
                PdVector[] arrowVectors = new PdVector[numArrows];
                for (int i = 0; i < numArrows; i++) {
                    arrowVertices[i] = ((PdVector[]) vectorArrow.elementAt(i))[0];
                    // Arrows are stored as base point plus difference vector, tip minus tail.
                    arrowVectors[i] = PdVector.subNew(((PdVector[]) vectorArrow.elementAt(i))[1],
                            arrowVertices[i]);
                }
                vectorSrc.setVertices(arrowVertices);
                vectorSrc.setVectors(0, arrowVectors);
                vectorSrc.showVectorArrows(0, true);
                vectorSrc.setGlobalVectorColor(0, Color.black);
                m_geomArr[geomCounter] = vectorSrc;
                m_geomArr[geomCounter].setName("VectorField from Mathematica");
                geomCounter++;
            }

            // PolygonSet of Lines and Circles
            if (numLinePolygons != 0 || numCircles != 0) { // Polygon Set
                int numberDiskVertices = 72;
                PgJvxSrc polySrc = new PgJvxSrc();
                polySrc.setType(32);
                geomInitType(polySrc);
                polySrc.showVertices(false);
                polySrc.setDimOfVertices(m_dim);
                if (isIx) {
                    polySrc.setNumVertices(numVertices2 + numCircles * numberDiskVertices);
                    for (int i = 0; i < numVertices2; i++) {
                        polySrc.setVertex(i, (PdVector) vertexVector2.elementAt(i));
                    }
                } else { // standard case
                    polySrc.setNumVertices(numLines + numCircles * numberDiskVertices);
                    for (int i = 0; i < numLines; i++) {
                        polySrc.setVertex(i, (PdVector) lineVector.elementAt(i));
                    }
                }

                // set up circle arrays into vertex array
                boolean full[] = new boolean[numCircles];
                for (int i = 0; i < numCircles; i++) {
                    // Adjust to ellipse
                    PdVector circleVector2 = (PdVector) circleVector.elementAt(i);
                    if (circleVector2.getSize() == 4) { // no arc
                        full[i] = true;
                        for (int j = 0; j < numberDiskVertices; j++) {
                            polySrc.setVertex(numLines + i * numberDiskVertices + j,
                                    new PdVector(
                                    circleVector2.m_data[0] // x_center
                                    + Math.cos(2.0 * j * Math.PI / numberDiskVertices)
                                    * circleVector2.m_data[2], // radius x
                                    circleVector2.m_data[1] // y_center
                                    + Math.sin(2.0 * j * Math.PI / numberDiskVertices)
                                    * circleVector2.m_data[3])); // radius y
                        }
                    } else { // 6 arguments, circle arc
                        full[i] = false;
                        for (int j = 0; j < numberDiskVertices; j++) {
                            polySrc.setVertex(numLines + i * numberDiskVertices + j,
                                    new PdVector(
                                    circleVector2.m_data[0] // x_center
                                    + Math.cos(circleVector2.m_data[4]
                                    + (circleVector2.m_data[5] - circleVector2.m_data[4])
                                    * j / (numberDiskVertices - 1)) * circleVector2.m_data[2],
                                    circleVector2.m_data[1] // y_center
                                    + Math.sin(circleVector2.m_data[4]
                                    + (circleVector2.m_data[5] - circleVector2.m_data[4])
                                    * j / (numberDiskVertices - 1)) * circleVector2.m_data[3])); // radius y
                        }
                    }
                }

                polySrc.setDimOfPolygons(-1);
                polySrc.setNumPolygons(numLinePolygons + numCircles);
                PiVector[] polygons = polySrc.getPolygons();
                for (int i = 0; i < numLinePolygons; i++) {
                    polySrc.setPolygon(i, (PiVector) linePolygonVector.elementAt(i));
                    // correct for 1 offset in Mathematica
                    if (isIx) {
                        polySrc.getPolygon(i).add(-1);
                    }
                }
                for (int i = 0; i < numCircles; i++) {
                    if (full[i]) {
                        // closed circle: last index repeats the first
                        polygons[numLinePolygons + i].setSize(numberDiskVertices + 1);
                        for (int j = 0; j < numberDiskVertices + 1; j++) {
                            polygons[numLinePolygons + i].m_data[j] = numLines + i * numberDiskVertices + j % numberDiskVertices;
                        }
                    } else {
                        polygons[numLinePolygons + i].setSize(numberDiskVertices);
                        for (int j = 0; j < numberDiskVertices; j++) {
                            polygons[numLinePolygons + i].m_data[j] = numLines + i * numberDiskVertices + j;
                        }
                    }
                }

                // set colors
                Color ppolygonColor = Color.black;
                if (m_defaultColor != null) {
                    ppolygonColor = m_defaultColor;
                }
                polySrc.setGlobalPolygonColor(ppolygonColor);

                if (hasColor) {
                    // set colors in geometry
                    Color[] polygonColor = new Color[numLinePolygons + numCircles];
                    for (int i = 0; i < numLinePolygons; i++) {
                        polygonColor[i] = (Color) preElementColor[COLOR_POLYGON].elementAt(i);
                        if (polygonColor[i] == null) {
                            // default from global
                            polygonColor[i] = ppolygonColor;
                        }
                    }
                    for (int i = 0; i < numCircles; i++) {
                        polygonColor[numLinePolygons + i] = (Color) preElementColor[COLOR_CIRCLE].elementAt(i);
                        if (polygonColor[numLinePolygons + i] == null) {
                            polygonColor[numLinePolygons + i] = ppolygonColor;
                        }
                    }
                    polySrc.setPolygonColors(polygonColor);
                    polySrc.showPolygonColors(true);
                }
                polySrc.setGlobalPolygonSize(lineSize);

                m_geomArr[geomCounter] = polySrc;
                m_geomArr[geomCounter].setName("PgPolygonSet from Mathematica");
                geomCounter++;
            }

            // return StreamTokenizer to standard configuration
            tokenizer.ordinaryChar('-');

            // store the graphics vector or error if empty
            if (numAllGeom > 0) {
                m_graphicsVector.addElement(m_geomArr);
            } else if (!onlyGraphicsComplex) {
                return false;
            }

            return true;
        } catch (Exception e) {
            PsDebug.warning("Exception thrown: " + e + " Line: "
                    + tokenizer.lineno());
            return false;
        }
    } // End of readGraphics
}
