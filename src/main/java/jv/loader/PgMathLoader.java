package jv.loader;

import java.awt.Color;
import java.io.StreamTokenizer;
import java.util.Vector;
import jv.object.PsDebug;
import jv.project.PgJvxSrc;
import jv.thirdParty.ruler.PgAxes;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Writer;
import java.text.NumberFormat;
import java.util.Date;
import jv.object.PsConfig;
import jv.number.PdColor;

/**
 * Keeps all state of one read in fields. m_dim, m_displayOption and the color and ratio fields
 * describe the graphic being parsed, the Vector fields collect one entry per finished graphic, and
 * the index constants below address the per-depth style lists inside readGraphics. Slots 0 to 5
 * are face colors, 6 is the element edge color and 7 to 11 are per-primitive color lists, so loops
 * up to COLOR_FACE_BACK_NOLIGHTS touch only face slots and loops up to COLOR_ELEMENT_EDGE touch
 * faces plus edges.
 */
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
    /**
     * readOptions sets m_colorFunction to the literal 1 for ColorFunction->Hue and to 0 for any
     * other word, matching these two values. readParametricSurface compares against 0: it builds
     * gray colors in that case and otherwise full-saturation, full-brightness colors through
     * Color.HSBtoRGB.
     */
    private static final int COLOR_FUNCTION_HUE = 1;

    /**  Appearance modifying variables. */
    private int m_colorFunction = COLOR_FUNCTION_GRAY;
    /**
     * When true, readParametricSurface maps each data value v to (v - min)/(max - min) before
     * turning it into a color. When ColorFunctionScaling->False was read, the raw value is used,
     * so for gray colors it must already lie in 0..1 or the float Color constructor throws.
     * readParametricSurface sets this back to true at its start, before its own options are read.
     */
    private boolean m_bColorFunctionScaling = true;
    /**
     * read() overwrites this field on every call: with 0 when the static format flag is set,
     * otherwise with the value given here. An AspectRatio option replaces it. evaluateOptions
     * applies it only in the non-animated 2D case and only when it is nonzero, where it sets the y
     * box ratio to aspect * xsize / ysize.
     */
    private double m_aspectRatio = 0.6180339887; // 1/Golden section

    /** Flag for Mathematica 6. */
    private static boolean m_bVersion_6_0 = true;

    /**
     * Hand-over buffer between an enclosing readGraphics and the nested call for a
     * GraphicsComplex. Slots 0 to 6 receive the enclosing preColor entries and slot COLOR_POINT
     * the vertex color at the current depth; the nested call copies them into depth 0 of its own
     * lists. The buffer is read only when isIx is true and is rebuilt before each nested call.
     */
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
        try {
            // Turns number parsing back on for this graphic. This also makes '-' part of numbers,
            // so a coordinate such as -1.5 arrives as one TT_NUMBER token; parse() had made '-'
            // ordinary, and the end of this method makes it ordinary again.
            tokenizer.parseNumbers();
            // Cleared so that a DefaultColor or Background option of this graphic, read in the
            // trailing options, decides the color. If none sets it, the fallback after the options
            // derives a color that contrasts with the background.
            m_defaultColor = null;
            boolean hasColor = false;

            // vectors for the elements of the geometry that are built
            Vector[] preColor = new Vector[COLOR_ELEMENT_EDGE + 1];
            // preColor[k] is a stack indexed by nesting depth: element d holds the color of slot k
            // in force at depth d, for the six face slots and the edge slot. preVertexColor is the
            // same kind of stack for the single color used by points, lines and circles.
            Vector preVertexColor = new Vector();
            boolean hasEdgeColor = false;
            // A nested GraphicsComplex call seeds depth 0 from m_tmpColor, so a color directive
            // given before GraphicsComplex[...] still applies to the polygons and points inside
            // it. hasColor becomes true if any inherited face slot is non-null. At top level every
            // slot starts as null, which later falls back to default colors.
            if (isIx) {
                for (int i = 0; i <= COLOR_FACE_BACK_NOLIGHTS; i++) {
                    preColor[i] = new Vector();
                    preColor[i].addElement(m_tmpColor[i]);
                    if (m_tmpColor[i] != null) {
                        hasColor = true;
                    }
                }
                preVertexColor.addElement(m_tmpColor[COLOR_POINT]);
            } else {
                preVertexColor.addElement(null);
                for (int i = 0; i <= COLOR_FACE_BACK_NOLIGHTS; i++) {
                    preColor[i] = new Vector();
                    preColor[i].addElement(null);
                }
            }
            // Per-depth flags filled from the third argument of SurfaceColor through
            // readSurfaceColor. They start at 1, are copied into each new depth, and are reset to
            // 1 by plain color directives in the branch that also sets the lit face slots.
            PiVector isFrontSurface = new PiVector(1);
            isFrontSurface.m_data[0] = 1;
            PiVector isBackSurface = new PiVector(1);
            isBackSurface.m_data[0] = 1;
            preColor[COLOR_ELEMENT_EDGE] = new Vector();
            preColor[COLOR_ELEMENT_EDGE].addElement(null);
            // One list per slot 0 to COLOR_TEXT, appended once for every element created, in
            // creation order. Index i of the face lists therefore matches polygon i of
            // polygonVector, COLOR_POINT matches point i, COLOR_POLYGON matches line i,
            // COLOR_CIRCLE matches circle i and COLOR_DISK matches disk i. The geometry building
            // below relies on this alignment to look up per-element colors.
            Vector preElementColor[] = new Vector[COLOR_TEXT + 1];
            for (int i = 0; i < preElementColor.length; i++) {
                preElementColor[i] = new Vector();
            }
            // vertexVector holds the coordinates of polygons, rectangles, raster grids and cuboids
            // given inline, vertexVector2 the shared coordinate list of a GraphicsComplex, and
            // lineVector the inline coordinates of Line primitives. Lines keep their own list
            // because they end up in a separate geometry with its own vertex numbering.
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
            // Per-depth point size. It starts at 0.01 in 3D and 0.008 otherwise and is then
            // multiplied by 200, so a point with no size directive gets 2.0 in 3D and 1.6 in 2D.
            // PointSize[s] later stores 200*s and AbsolutePointSize[s] stores s.
            PdVector pointSize = new PdVector(1);
            if (m_dim == 3) {
                pointSize.m_data[0] = 0.01;
            } else {
                pointSize.m_data[0] = 0.008;
            }
            pointSize.m_data[0] *= 200;
            // Vertex sizes are attached to the point geometry only if a size directive occurred
            // somewhere in this graphic.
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
            // Edges of the element geometry are shown by default in 3D and hidden in 2D.
            // EdgeForm[] turns them off for the whole graphic, because this flag is not kept per
            // depth.
            boolean showEdges = true;
            if (m_dim == 2) {
                showEdges = false;
            }
            // These hold single values for the whole graphic, not per depth. edgeSize comes from
            // Thickness or AbsoluteThickness inside EdgeForm, lineSize from Thickness or
            // AbsoluteThickness elsewhere, and a later directive overwrites an earlier one.
            double edgeSize = 1;
            double lineSize = 1;
            // number of vertices already read in
            int verticesTotal = 0;
            // Running offsets into vertexVector and lineVector. Each inline primitive numbers its
            // vertices from the current offset and then advances it, so element index lists stay
            // valid when several primitives share one vertex array.
            int verticesTotalL = 0;

            // The graphics primitives form a possibly nested list. iLoop counts the
            // nesting depth: it is incremented at each opening bracket and decremented
            // at each closing one, and the loop ends when it returns to 0.

            if (hasSquareBracket) {
                // Top-level Graphics and Graphics3D calls must start with '['. Prolog and Epilog
                // calls pass false, because their caller has already consumed the rule arrow and
                // the list starts directly.
                tokenizer.nextToken();
                if (tokenizer.ttype != '[') {
                    PsDebug.warning("'['Expected Line: " + tokenizer.lineno());
                    return false;
                }
            }
            // For a GraphicsComplex the first argument is the coordinate list, which is read into
            // vertexVector2 before the primitives; the following read consumes the comma before
            // the primitive list. Primitives inside then refer to these coordinates by 1-based
            // index.
            if (isIx) {
                numVertices2 = parsePointOrList(tokenizer, vertexVector2, m_dim);
                tokenizer.nextToken();
            }
            // Holds the result of a nested GraphicsComplex call, which stores its own geometry
            // array. It lets this level report success when it produced no geometry of its own.
            boolean onlyGraphicsComplex = false;
            String functionExpression = "";
            boolean isFunction = false;
            // Starting at -1 lets the loop run once: the first pass sets 0 and the first opening
            // bracket raises it to 1. For {Point[{0,0}]}, '{' gives 1, Point is read including its
            // ']', '}' gives 0, and the loop stops with the tokenizer on the closing '}'.
            int iLoop = -1;
            while (iLoop != 0) {
                if (iLoop == -1) {
                    iLoop = 0;
                }
                tokenizer.nextToken();
                // Without a leading bracket, a '-' here is the start of a rule arrow. The two
                // extra reads pass over the '>' and land on the token after it, which is then
                // handled by the branches below.
                if (tokenizer.ttype == '-' && !hasSquareBracket) {
                    tokenizer.nextToken();
                    tokenizer.nextToken();
                }
                if (tokenizer.ttype == StreamTokenizer.TT_EOF) {
                    PsDebug.warning("Missing closing bracket in Line: "
                            + tokenizer.lineno());
                    return false;
                } else if (tokenizer.ttype == '{' || tokenizer.ttype == '[') {
                    // An opening bracket starts a new depth, and the styles of the enclosing depth
                    // are copied to it. Directives inside a sublist therefore affect only that
                    // sublist and the sublists nested in it.
                    iLoop++;
                    // the new nesting level inherits the attributes of the enclosing one
                    int size = preVertexColor.size();
                    // The stacks only grow. When a depth is reached for the first time, a new
                    // entry is appended, copied from the last one, which is the parent because
                    // depth rises by one per bracket. When a slot already exists from an earlier
                    // sibling list, it is overwritten with the parent value. In
                    // {{RGBColor[1,0,0],Polygon[...]},{Polygon[...]}} the second inner '{' resets
                    // depth 2 to the null of depth 1, so the red does not reach the second
                    // polygon.
                    if (iLoop + 1 > size) {
                        preVertexColor.addElement(preVertexColor.elementAt(size - 1));
                        for (int i = 0; i <= COLOR_ELEMENT_EDGE; i++) {
                            preColor[i].addElement(preColor[i].elementAt(size - 1));
                        }
                        // The int and double per-depth arrays are enlarged to iLoop+1 entries;
                        // their new top entry is filled from the parent just below.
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
                    // Leaving a depth does not clear its entries; they are overwritten from the
                    // parent the next time this depth is entered.
                    iLoop--;
                } else if (tokenizer.ttype == ',') {
                } else if (tokenizer.ttype != StreamTokenizer.TT_WORD) {
                    // Anything other than a bracket, a comma or a word, where a primitive or
                    // directive is expected, ends the read with false.
                    PsDebug.warning("Graphics primitive identifier expected"
                            + " Line: " + tokenizer.lineno());
                    return false;
                } else if ("GraphicsGroup".equals(tokenizer.sval)) {
                } else if ("GraphicsComplex".equals(tokenizer.sval)) {
                    // Passes the styles of the current depth to the nested call through m_tmpColor
                    // and reads the whole GraphicsComplex recursively with isIx set. The nested
                    // call builds its own geometry array and stores it in m_graphicsVector.
                    int i;
                    m_tmpColor = new Color[COLOR_POINT + 1];
                    for (i = 0; i <= COLOR_ELEMENT_EDGE; i++) {
                        m_tmpColor[i] = (Color) preColor[i].elementAt(iLoop);
                    }
                    m_tmpColor[COLOR_POINT] = (Color) preVertexColor.elementAt(iLoop);
                    onlyGraphicsComplex = readGraphics(tokenizer, hasSquareBracket, true);
                } else if ("Polygon".equals(tokenizer.sval)) {
                    // With isIx, the polygon holds 1-based indices into the GraphicsComplex
                    // coordinates and is stored as read. Otherwise the coordinates are inline:
                    // parsePolygonOrList returns the vertex count of each polygon, and each
                    // polygon is numbered consecutively from verticesTotal. For example, with
                    // verticesTotal 4, Polygon[{{0,0},{1,0},{0,1}}] yields indices {4,5,6} and
                    // verticesTotal becomes 7. Every polygon appends the current face and edge
                    // colors once.
                    tokenizer.nextToken();
                    int i;
                    if (isIx) {
                        i = parseIntPolygonOrList(tokenizer, polygonVector);
                        numPolygons += i;
                        for (int j = 0; j < i; j++) {
                            for (int ii = 0; ii <= COLOR_ELEMENT_EDGE; ii++) {
                                preElementColor[ii].addElement(preColor[ii].elementAt(iLoop));
                            }
                        }
                    } else {
                        PiVector pVector = parsePolygonOrList(tokenizer, vertexVector, m_dim);
                        int size = pVector.getSize();
                        for (i = 0; i < size; i++) {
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
                    // After the coordinate list, the next token is either the Polygon's ']' or a
                    // ',' before further arguments. In the second case tokens are skipped until
                    // the matching ']', with iii starting at 1 for the Polygon's own bracket.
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
                    // Inline points are appended with the point size and vertex color of the
                    // current depth, one entry each, so pointVector, pointSizeVector and
                    // preElementColor[COLOR_POINT] stay index-aligned.
                    if (!isIx) {
                        i = parsePointOrList(tokenizer, pointVector, m_dim);
                        for (int j = 0; j < i; j++) {
                            pointSizeVector.addElement(new Double(
                                    pointSize.m_data[iLoop]));
                            preElementColor[COLOR_POINT].addElement(preVertexColor.elementAt(iLoop));
                        }
                        numPoints += i;
                    }
                    // For inline points this read consumes the closing ']' of Point[...].
                    tokenizer.nextToken();
                } else if ("Line".equals(tokenizer.sval)) {
                    // Lines follow the Polygon scheme, but go into lineVector and are numbered
                    // from verticesTotalL, and each line takes the vertex color of the current
                    // depth into the COLOR_POLYGON list. numLines counts line vertices, not lines,
                    // and later sizes the line geometry's vertex array. For example, after an
                    // earlier 3-point line, Line[{{0,0},{1,1}}] gets indices {3,4}.
                    tokenizer.nextToken();
                    int i;
                    if (isIx) {
                        i = parseIntPolygonOrList(tokenizer, linePolygonVector);
                        numLinePolygons += i;
                        for (int j = 0; j < i; j++) {
                            preElementColor[COLOR_POLYGON].addElement(preVertexColor.elementAt(iLoop));
                        }
                    } else {
                        PiVector pVector = parsePolygonOrList(tokenizer, lineVector, m_dim);
                        int size = pVector.getSize();
                        for (i = 0; i < size; i++) {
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
                    // For Arrow[{{x,y},{x,y}}], the two reads pass '[' and the outer '{', each
                    // parseVector reads one point including its braces, and the comma between them
                    // is skipped. The pair is stored as tail and head; head minus tail later
                    // becomes the vector.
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
                    // Skips the outer '}' and then everything up to the Arrow's ']', so extra
                    // arguments are ignored.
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
                    // Circle[{x,y}, r], Circle[{x,y}, {rx,ry}] and the arc forms with a trailing
                    // {start,end} are stored as one vector. Entries 0 and 1 hold the center, 2 and
                    // 3 the x and y radius, and for an arc 4 and 5 the start and end angle. For
                    // example, Circle[{0,0},2] gives {0,0,2,2}.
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
                    // Reads the ',' and then the radius token. A number is pushed back and read as
                    // one radius used for both axes; a '{' starts a pair of radii, and the pair's
                    // closing '}' is consumed.
                    tokenizer.nextToken();
                    tokenizer.nextToken();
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
                    // The token after the radius is ']' for a full circle or ',' for an arc. For
                    // an arc, the {start,end} pair including its braces and the final ']' is read
                    // here.
                    tokenizer.nextToken();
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
                    // Circles take the vertex color of the current depth, like lines, because they
                    // are drawn in the line geometry.
                    preElementColor[COLOR_CIRCLE].addElement(preVertexColor.elementAt(iLoop));
                } else if ("Disk".equals(tokenizer.sval)) {
                    // Disk is parsed exactly like Circle, but it becomes a filled element of the
                    // element geometry and takes the front face color of the current depth.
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
                    preElementColor[COLOR_DISK].addElement(preColor[COLOR_FACE_FRONT].elementAt(iLoop));
                } else if ("Rectangle".equals(tokenizer.sval)) {
                    // Rectangle[{x0,y0},{x1,y1}] becomes one quadrilateral with the corners low,
                    // (x1,y0), high and (x0,y1) in that order; Rectangle[{0,0},{2,1}] gives
                    // (0,0),(2,0),(2,1),(0,1). The dimension check applies only to this
                    // two-argument form.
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
                        if (isFunction) {
                            functionExpression = functionExpression + "Rectangle[{"
                                + vLow.m_data[0] + "," + vLow.m_data[1]
                                + "},{" + vHigh.m_data[0]
                                + "," + vHigh.m_data[1] + "}"
                                + tokenizer.sval;
                        }
                        // With more than two arguments the rectangle is not added. iii counts the
                        // Rectangle's '[' as 1 plus any nested brackets, and tokens are read until
                        // the matching ']'.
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
                    // Raster[{{v,..},..}, {{x0,y0},{x1,y1}}, {min,max}] holds gray values row by
                    // row, and RasterArray[{{color,..},..}, range] holds color directives. Both
                    // become a grid of quadrilaterals, one per value, with that value's color on
                    // all six face slots. numX is set by the first row, and every later row must
                    // have the same length.
                    boolean isRaster = false;
                    if ("Raster".equals(tokenizer.sval)) {
                        isRaster = true;
                    }
                    tokenizer.nextToken();
                    int numX = -1;
                    int numY = 0;
                    tokenizer.nextToken();
                    double originX, originY, endX, endY;
                    if (isRaster) {
                        Vector solidVector = new Vector();
                        Color solidColor = null;
                        boolean isFunction4 = false;
                        // Each outer pass reads one row. The inner loop reads a value with
                        // readNumber and then the ',' or the row's '}', counting values in numX2;
                        // after the row, the next token is ',' before another row or the outer
                        // '}'. For {{0,1},{1,0}} this gives numX 2 and numY 2, with the values
                        // stored row-major.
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
                        // An optional second argument gives the lower-left and upper-right
                        // corners, and this sequence of reads passes its four braces and commas.
                        // Without it, the grid spans 0..numX by 0..numY, one unit per cell.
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

                            // A third argument {min,max} rescales each value to (v - min)/(max -
                            // min), clipped to 0..1, so with {0,10} a value of 5 gives a 0.5 gray
                            // and 12 gives white. The cell colors are appended here, and
                            // isFunction4 stops the unscaled pass below.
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
                                isFunction4 = true;
                                tokenizer.nextToken();
                            }
                        } else {
                            originX = 0;
                            originY = 0;
                            endX = numX;
                            endY = numY;
                        }
                        // Without a range, values are used directly as gray levels after clipping
                        // to 0..1, so -0.3 becomes black and 1.7 white.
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
                        // For RasterArray each entry is a color directive: the read lands on its
                        // name, readColor consumes the directive, and the next read takes the ','
                        // or the row's '}'.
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
                    // Grid vertices are laid out row by row, (numX+1) per row, with spacing hX and
                    // hY. Cell (i,j) uses base b = verticesTotal + j*(numX+1) + i and the indices
                    // b, b+numX+1, b+numX+2, b+1; with numX 2 and numY 1 there are 6 vertices and
                    // the first cell is {0,3,4,1}. Quads are appended in the same row-major order
                    // as the colors above, so polygon and color indices stay aligned.
                    for (int i = 0; i <= numY; i++) {
                        for (int j = 0; j <= numX; j++) {
                            vertexVector.addElement(new PdVector(j * hX + originX, i * hY + originY));
                        }
                    }
                    numVertices += (numX + 1) * (numY + 1);
                    for (int j = 0; j < numY; j++) {
                        for (int i = 0; i < numX; i++) {
                            PiVector tVector = new PiVector(4);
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
                    // Raster cells always carry colors, so hasColor is set even if no color
                    // directive occurred.
                    hasColor = true;
                } else if ("Cuboid".equals(tokenizer.sval)) {
                    // Cuboid[{x,y,z}] spans from that corner to a corner derived from a copy of it
                    // with add(1); Cuboid[lo, hi] uses the given upper corner. The read after the
                    // first corner tells the forms apart: ',' means a second corner follows,
                    // otherwise the token is the Cuboid's ']'.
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
                    if (tokenizer.ttype == ',') {
                        if (!parseVector(tokenizer, vHigh, 3)) {
                            return false;
                        }
                        tokenizer.nextToken();
                    } else {
                        vHigh = PdVector.copyNew(vLow);
                        vHigh.add(1);
                    }

                    // Faces are built from verticesTotal before it advances. With the corner
                    // vertices numbered 0 low, 1 (hx,ly,lz), 2 (hx,ly,hz), 3 (lx,ly,hz), 4
                    // (lx,hy,lz), 5 (hx,hy,lz), 6 high and 7 (lx,hy,hz), face 0 is the z = lz
                    // side, 1 is z = hz, 2 is y = ly, 3 is y = hy, 4 is x = hx and 5 is x = lx.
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
                    // Six color entries, one per face, keep preElementColor aligned with the six
                    // polygons just appended.
                    for (int j = 0; j < 6; j++) {
                        for (int i = 0; i <= COLOR_ELEMENT_EDGE; i++) {
                            preElementColor[i].addElement(preColor[i].elementAt(iLoop));
                        }
                    }
                } else if ("Text".equals(tokenizer.sval)) {
                    // For Text[expr, {x,y}, {ox,oy}], readString2 reads the first argument and
                    // parseVector the position, and an optional third argument in braces is kept
                    // as the offset. Any other third argument is pushed back and skipped with the
                    // rest. The offset defaults to (0,0) and only decides the label placement
                    // later.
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
                    // Skips everything up to the Text's ']', counting nested brackets. When no
                    // third argument was given, the pushed-back ']' ends the loop at once.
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
                    // Each text is stored as the pair (string, position) and later becomes its own
                    // one-vertex geometry.
                    Vector textVector2 = new Vector();
                    textVector2.addElement(textVec);
                    textVector2.addElement(posiVec);
                    textVector.addElement(textVector2);
                    numTexts++;

                } else if ("PointSize".equals(tokenizer.sval)) {
                    // PointSize values are scaled by 200 and AbsolutePointSize values are kept as
                    // given, both at the current depth only; PointSize[0.02] gives 4.0 for the
                    // following points of this sublist. The reads take the '[' before the number
                    // and the ']' after it.
                    tokenizer.nextToken();
                    hasPointSize = true;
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
                    // A plain color sets the point, line and circle color and the no-lights face
                    // slots 4 and 5 at the current depth. In 2D, or when the static format flag is
                    // set, it also sets the lit slots 0 to 3 and resets both surface flags to 1.
                    // In 3D with the flag cleared, only SurfaceColor or FaceForm change the lit
                    // slots.
                    hasColor = true;
                    Color polyColor = readColor(tokenizer);
                    preVertexColor.setElementAt(polyColor, iLoop);
                    for (int i = COLOR_FACE_FRONT_NOLIGHTS; i <= COLOR_FACE_BACK_NOLIGHTS; i++) {
                        preColor[i].setElementAt(polyColor, iLoop);
                    }
                    if (m_dim != 3 || m_bVersion_6_0) {
                        for (int i = 0; i <= COLOR_FACE_BACK_REFL; i++) {
                            preColor[i].setElementAt(polyColor, iLoop);
                        }
                        // reset surface flags to their default
                        isFrontSurface.m_data[iLoop] = 1;
                        isBackSurface.m_data[iLoop] = 1;
                    }
                } else if ("SurfaceColor".equals(tokenizer.sval)) {
                    // readSurfaceColor yields the first color for both lit front and back slots
                    // and the second color (or the first again) for the reflected slots 2 and 3.
                    // It returns the integer of a third argument, default 1, as the front flag,
                    // which the back flag copies.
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
                    // The two reads pass '[' and land on the first argument, so EdgeForm[] is seen
                    // as ']' at once and hides edges. Colors go to depth 0 of the edge slot, so
                    // the last EdgeForm color applies to the whole graphic, and thickness goes to
                    // edgeSize, scaled by 200 for Thickness. Other tokens, such as commas and
                    // numbers, are stepped over until the EdgeForm's ']'.
                    tokenizer.nextToken();
                    tokenizer.nextToken();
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
                                preColor[COLOR_ELEMENT_EDGE].setElementAt(polyColor, 0);
                                tokenizer.nextToken(); // for "]"
                            } else if ("Thickness".equals(tokenizer.sval)) {
                                tokenizer.nextToken(); // for "Thickness"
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
                    // Thickness and AbsoluteThickness outside EdgeForm set lineSize for the whole
                    // line geometry, scaled by 200 for Thickness.
                    tokenizer.nextToken(); // for "Thickness["
                    lineSize = 200 * readNumber(tokenizer);
                    tokenizer.nextToken(); // for "]"
                    tokenizer.nextToken(); // for next argument
                } else if ("AbsoluteThickness".equals(tokenizer.sval)) {
                    tokenizer.nextToken(); // for "AbsoluteThickness["
                    lineSize = readNumber(tokenizer);
                    tokenizer.nextToken(); // for "]"
                    tokenizer.nextToken(); // for next argument
                } else if ("FaceForm".equals(tokenizer.sval)) {
                    // In FaceForm[front, back], a SurfaceColor front sets lit slot 0, reflected
                    // slot 2 and the front flag, while a plain color front sets only the no-lights
                    // slot 4. The back argument fills slots 1, 3 or 5 in the same way. Without a
                    // back argument, the front values are copied to the back slots of the same
                    // kind.
                    tokenizer.nextToken(); // "["
                    tokenizer.nextToken(); // front color
                    hasColor = true;
                    boolean isFrontSurface2 = true;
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
                    // Any other name is reported and skipped together with its bracketed
                    // arguments; iii counts the opening '[' as 1, and reading stops at the
                    // matching ']'.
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

            // HiddenSurface and Shading in the trailing options default to true. They later
            // control whether elements are shown and whether per-element colors are shown.
            boolean doHiddenSurface = true;
            boolean doShading = true;
            // geometry arrays read from Prolog or Epilog, stored together with this graphic
            Vector prologVector = new Vector();

            if (hasSquareBracket) {
                // With '-' ordinary, each rule arrow arrives as '-' and '>', and option names can
                // be matched as words. The loop counts the Graphics bracket as 1 and hands every
                // word to readOptions or to the Prolog, HiddenSurface and Shading branches. Its
                // body reads one token past the matching ']' before the condition sees 0, so the
                // final pushBack returns that token to the caller.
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
                        if (readOptions(tokenizer)) {
                            // Option parsers may call parseNumbers, which makes '-' numeric again,
                            // so '-' is set ordinary after each recognized option.
                            tokenizer.ordinaryChar('-');
                        } else if ("Prolog".equals(tokenizer.sval)
                                || "Epilog".equals(tokenizer.sval)) {
                            // parse graphics of Prolog or Epilog in 2D
                            tokenizer.nextToken();
                            // Prolog and Epilog lists are read after their '-' and '>' tokens.
                            // Their geometry arrays go into prologVector and join this graphic's
                            // array at the end, and m_dim is saved and restored around the call.
                            tokenizer.nextToken();
                            // save and restore dim
                            int dim = m_dim;
                            m_dim = 2;
                            readPrologGraphics(tokenizer, prologVector);
                            m_dim = dim;
                        } else if ("HiddenSurface".equals(tokenizer.sval)) {
                            // The three reads pass '-' and '>' and land on the value; any value
                            // other than True turns the flag off.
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
                tokenizer.pushBack();
            } // hasSquareBracket

            // construct a PgJvxSrc polygon set from the vectors filled just before
            if (m_displayOption.getBackgroundColor() == null) {
                // A missing background becomes white, so the default color below can always be
                // derived.
                m_displayOption.setBackgroundColor(Color.white);
            }
            // Each channel of the default color is 255 where the background channel is below 127
            // and 0 otherwise. A white background gives black, a black one gives white, and
            // (0,0,255) gives (255,255,0).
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
            // For a 2D graphic read with its own bracket, tag 22 is cleared on its display option;
            // the element color code below checks that tag.
            if (m_dim < 3 && hasSquareBracket) {
                m_displayOption.clearTag(22);
            }

            // count different constructs (disks are included into polygons)
            int numConstructs = 0;

            // numConstructs counts the geometries to build: elements (polygons and disks), points,
            // arrows, and lines with circles. Each text adds one more, so a graphic with polygons,
            // two texts and a line gets an array of 4.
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

            int numAllGeom = numConstructs + numTexts;
            // m_geomArr is replaced here and filled in the order elements, points, texts, arrows,
            // lines, with geomCounter as the next free slot.
            m_geomArr = new PgJvxSrc[numAllGeom];

            int geomCounter = 0; // Counter for geoms in m_geomArr
            // Element Set
            if (numPolygons != 0 || numDisks != 0) { // Element Set (incl. disks)

                // Each disk is sampled with 72 vertices placed after the numVertices polygon
                // vertices: disk i occupies indices numVertices + 72*i through numVertices + 72*i
                // + 71.
                int numberDiskVertices = 72;
                PgJvxSrc polySrc = new PgJvxSrc();
                polySrc.setType(33);
                polySrc.setDimOfVertices(m_dim);
                // With isIx, the vertex array is the GraphicsComplex coordinate list; otherwise it
                // is the inline vertices collected above.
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
                    // A full disk puts vertex j at angle 2*pi*j/72 on the ellipse whose radii are
                    // entries 2 and 3. For example, j = 18 gives angle pi/2, the point (cx, cy +
                    // ry).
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
                        // An arc disk starts with the center and adds 71 points from the start
                        // angle to the end angle in steps of (end - start)/70, so the element is a
                        // closed sector. For start 0 and end pi, point j = 35 sits at angle pi/2.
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
                // Disks follow the polygons in the element list, disk i being element numPolygons
                // + i, which matches the order used by colorField below.
                polySrc.setNumElements(numPolygons + numDisks);
                for (int i = 0; i < numPolygons; i++) {
                    polySrc.setElement(i, (PiVector) polygonVector.elementAt(i));
                    // correct for 1 offset in Mathematica
                    if (isIx) {
                        // GraphicsComplex indices are 1-based in the input and are shifted to
                        // 0-based here.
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
                // geomInitType runs after vertices and elements are set, because for this type it
                // computes element normals in 3D. The colors it sets are replaced below.
                geomInitType(polySrc);
                if (showEdges) {
                    polySrc.showEdges(true);
                } else {
                    polySrc.showEdges(false);
                }
                polySrc.setGlobalEdgeSize(edgeSize);
                // Shading controls whether per-element front and back colors are shown;
                // HiddenSurface controls whether elements are shown at all.
                polySrc.showElementColors(doShading);
                polySrc.showElementBackColors(doShading);
                polySrc.showElements(doHiddenSurface);

                // set colors
                Color[][] colorField = new Color[COLOR_FACE_BACK_REFL + 1][];
                // white as default fill color
                Color surfaceFillColor = Color.white;
                // Surfaces fall back to white unless a default color exists and tag 22 is not set.
                // Edges use the default color when one exists and black otherwise.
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
                    // Rows 0 and 1 of colorField become the front and back element colors. Each
                    // row has one entry per polygon followed by one entry per disk.
                    colorField[i] = new Color[numPolygons + numDisks];
                }

                // if material colors are defined, otherwise default colors are already set
                if (hasColor) {
                    // When the static format flag is cleared, tag 22 is set and the graphic was
                    // read with its own bracket, each element uses its lit slots 0 to 3 directly,
                    // and null turns into white. Otherwise rows 0 and 1 take the no-lights slots 4
                    // and 5 (the k + 4 below), null turns into the surface fill color, and disks
                    // take their COLOR_DISK entry for both sides.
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
                    // When EdgeForm gave a color, the depth-0 edge entry it stored replaces the
                    // global edge color.
                    if (hasEdgeColor) { // must override global edge color
                        Color[] edgeColor2 = new Color[numPolygons];
                        for (int i = 0; i < numPolygons; i++) {
                            edgeColor2[i] = (Color) preElementColor[COLOR_ELEMENT_EDGE].elementAt(i);
                        }
                        if (preColor[COLOR_ELEMENT_EDGE].elementAt(0) != null) {
                            polySrc.setGlobalEdgeColor((Color) preColor[COLOR_ELEMENT_EDGE].elementAt(0));
                        }
                    }
                } else { // no colors used, make sure default colors chosen
                    // Without any color directive, per-element colors are switched off, so only
                    // the global colors set above are used.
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
                // Points become one geometry of type 30.
                PgJvxSrc pointSrc = new PgJvxSrc();
                pointSrc.setType(30);
                geomInitType(pointSrc);
                pointSrc.setDimOfVertices(m_dim);
                pointSrc.setNumVertices(numPoints);
                for (int i = 0; i < numPoints; i++) {
                    pointSrc.setVertex(i, (PdVector) pointVector.elementAt(i));
                }

                // Per-point sizes come from pointSizeVector and are raised to at least 1, so
                // PointSize[0.004], which is 0.8 after scaling, draws with size 1; the global size
                // is 1.
                if (hasPointSize) {
                    PdVector vSize = new PdVector(numPoints);
                    for (int i = 0; i < numPoints; i++) {
                        vSize.m_data[i] = ((Double) pointSizeVector.elementAt(i)).doubleValue();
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
                // Points without a color entry use the default color, or black when none was
                // derived.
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
                // Each text becomes a one-vertex geometry at its position, with the vertex named
                // after the text and shown as a label with vertex size 0. The offset selects the
                // label placement per axis: above 0.5 gives 2, below -0.5 gives 0, otherwise 1, so
                // an offset of (-1, 0) gives (0, 1).
                for (int m = 0; m < numTexts; m++) {
                    PgJvxSrc pointSrc = new PgJvxSrc();
                    pointSrc.setType(30);
                    geomInitType(pointSrc);
                    pointSrc.setDimOfVertices(m_dim);
                    pointSrc.setNumVertices(1);
                    pointSrc.setVertex(0, (PdVector) ((Vector) textVector.elementAt(m)).elementAt(1));
                    pointSrc.getVertex(0).setName((String) ((Vector) textVector.elementAt(m)).elementAt(0));
                    int loc, loc2;
                    PdVector textPosVector = (PdVector) textPositionVector.elementAt(m);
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
                // Arrows become one geometry of type 36. Its vertices are the tails, and its
                // single vector field holds head minus tail; Arrow[{{0,0},{1,2}}] gives vertex
                // (0,0) and vector (1,2).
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
                // Lines and circles share one geometry of type 32: the line vertices come first,
                // then 72 samples per circle, circle i starting at index numLines + 72*i.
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
                    // A full circle is sampled like a full disk. An arc uses 72 points from the
                    // start angle to the end angle in steps of (end - start)/71, without the
                    // center, so it stays an open curve.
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
                // Circle polygons are filled through the array returned by getPolygons after the
                // polygon count is set.
                PiVector[] polygons = polySrc.getPolygons();
                for (int i = 0; i < numLinePolygons; i++) {
                    polySrc.setPolygon(i, (PiVector) linePolygonVector.elementAt(i));
                    // correct for 1 offset in Mathematica
                    if (isIx) {
                        polySrc.getPolygon(i).add(-1);
                    }
                }
                for (int i = 0; i < numCircles; i++) {
                    // A full circle gets 73 indices, the last repeating the first through j % 72,
                    // which closes the curve; an arc gets its 72 indices in order.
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

                // Lines take their COLOR_POLYGON entry and circles their COLOR_CIRCLE entry, and
                // null falls back to the default color or black.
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

            // After '-' is made ordinary again, undoing the parseNumbers call at the start, the
            // Prolog and Epilog arrays are appended to the m_geomArr just built.
            appendPrologGraphics(prologVector);
            // store the graphics vector or error if empty
            if (m_geomArr.length > 0) {
                // An empty m_geomArr is a failure unless a nested GraphicsComplex call succeeded
                // and stored its own array.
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



	
	/**
	 * Clears the static format flag for versions below 6.0 and sets it otherwise. The flag is
	 * shared by all loader objects. It decides the aspect-ratio default in read(), whether plain
	 * colors set lit face slots in 3D, and which slots the element colors use.
	 */
	public void setMathematicaVersion(double version)	{
		if(version < 6.0)	{
			m_bVersion_6_0  = false;
		}
		else
			m_bVersion_6_0  = true;
	}

	/**
	 * general parsing procedure
	 */
	private boolean parse(BufferedReader reader)	{
		try {
			// braceCount and markerCount are the current '{' and '[' depths outside the graphics.
			// braceCount is passed to nextGraphics to tell whether a graphic sits in a plain list
			// or in a list of lists.
			int braceCount=0, markerCount=0;
			m_displayOption		= new PvDisplayOption();
			setDisplayDefault();

			StreamTokenizer st = new StreamTokenizer(reader);
			
			// Brackets, operators, quotes and parentheses are made ordinary so each arrives as a
			// single-character token. Making '\"' ordinary lets readString rebuild strings token
			// by token, and making '/' ordinary keeps the tokenizer from treating it as the start
			// of a comment.
			st.ordinaryChar('['); 	// no identifier or number
			st.ordinaryChar(']');	// no identifier or number
			st.ordinaryChar('{'); 	// no identifier or number
			st.ordinaryChar('}');	// no identifier or number
			st.ordinaryChar('*');
			st.ordinaryChar('^');
			st.ordinaryChar(',');
			st.ordinaryChar('/');
			st.ordinaryChar('\"');
			st.ordinaryChar('#');
			st.ordinaryChar('&');	
			st.ordinaryChar('$');	
			st.ordinaryChar('(');	// to detect beginning of comment (uses '(*')
			st.ordinaryChar(')');

			// parseNumbers is called before ordinaryChar('-') because it would make '-' numeric
			// again; with '-' ordinary, 5-5 splits into three tokens. The backslash is treated as
			// whitespace.
			st.parseNumbers();		// parse numbers well
			st.ordinaryChar('-');	// parse numbers well
			st.eolIsSignificant(false);	
			st.whitespaceChars('\\', '\\');	

			while(true)	{
				switch(st.nextToken())	{
					case StreamTokenizer.TT_WORD:
						// InputForm is a wrapper name with no effect; its bracket is counted like
						// any other.
						if (st.sval.equals("InputForm"))	
							break;
						// read Mathematica 2D-Graphics
						else if (st.sval.equals("Graphics"))	{
							// A top-level graphic is read and then registered with nextGraphics; a
							// failure ends the whole parse with false.
							m_dim		= 2;
							if (!readGraphics(st, true))	{
								PsDebug.warning("failed reading Graphics");
								return false;
							}
							nextGraphics(braceCount);
							break;
						}
						// read Mathematica 3D-Graphics
						else if (st.sval.equals("Graphics3D"))	{
							m_dim		= 3;
							if (!readGraphics(st, true))	{
								PsDebug.warning("failed reading Graphics3D");
								return false;
							}
							nextGraphics(braceCount);
							break;
						}
						// read parametric surface
						else if (st.sval.equals("SurfaceGraphics"))	{
							// SurfaceGraphics and DensityGraphics both go through
							// readParametricSurface, with dimension 3 and 2 respectively.
							m_dim		= 3;
							if (!readParametricSurface(st))	{
								PsDebug.warning("failed reading SurfaceGraphics as ElementSet");
								return false;
							}
							nextGraphics(braceCount);
							break;
						}							
						// read parametric surface in 2D
						else if (st.sval.equals("DensityGraphics"))	{
							m_dim		= 2;
							if (!readParametricSurface(st))	{
								PsDebug.warning("failed reading DensityGraphics as ElementSet");
								return false;
							}
							nextGraphics(braceCount);
							break;
						}							
						else if (st.sval.equals("KeyAnimation") 
								|| st.sval.equals("Animation")
								|| st.sval.equals("ShowAnimation")
								|| st.sval.equals("GraphicsArray"))	{
							// set marker keyAnimation;
							if (st.sval.equals("KeyAnimation"))
								m_bIsKeyAnimation = true;
							else if (st.sval.equals("Animation"))
								m_bIsAnimation = true;
							else if (st.sval.equals("ShowAnimation"))
								m_bIsKeyAnimation = true;
							else if (st.sval.equals("GraphicsArray"))	{
								m_isGraphicsArray	= true;
							}
							// Animation and array wrappers set their flags and then read graphics
							// until the bracket after the wrapper name closes. Inside, a failed
							// Graphics, Graphics3D or SurfaceGraphics is reported and skipped,
							// while a failed DensityGraphics ends the parse.
							st.nextToken();
							// braceStart and markerStart remember the depths before the wrapper's
							// bracket, so the loop stops exactly when that bracket is closed.
							int braceStart = braceCount;
							int markerStart = markerCount;
							if (st.ttype == '{')	
								braceCount++;
							else if (st.ttype == '[')
								markerCount++;
							else	{
								PsDebug.warning("Expected '{' or '['  Line: "+st.lineno());
								return false;
							}
							// read until the bracket opened above is closed again
							while (braceCount != braceStart || markerCount != markerStart)	{
								// Each token inside the wrapper is a graphic name, a bracket that
								// adjusts the counters, a comma, or a word tried as an option with
								// bAll set. With bAll, the option is applied to m_displayOption
								// and, for most options, to stored display options 0 to
								// m_numGraphics - 2 as well.
								st.nextToken();
								// read Mathematica 2D-Graphics
								if (st.sval != null && st.sval.equals("Graphics"))	{
									m_dim		= 2;
									if (!readGraphics(st, true))	{
										PsDebug.warning("failed reading Graphics");
										continue;
									}
									nextGraphics(braceCount);
									continue;
								}
								// read Mathematica 3D-Graphics
								else if (st.sval != null && st.sval.equals("Graphics3D"))	{
									m_dim		= 3;
									if (!readGraphics(st, true))	{
										PsDebug.warning("failed reading Graphics3D");
										continue;
									}
									nextGraphics(braceCount);
									continue;
								}
								// read parametric surface
								else if (st.sval != null && st.sval.equals("SurfaceGraphics"))	{
									m_dim		= 3;
									if (!readParametricSurface(st))	{
										PsDebug.warning("failed reading SurfaceGraphics as ElementSet");
										continue;
									}
									nextGraphics(braceCount);
									continue;
								}							
								// read parametric surface in 2D
								else if (st.sval != null && st.sval.equals("DensityGraphics"))	{
									m_dim		= 2;
									if (!readParametricSurface(st))	{
										PsDebug.warning("failed reading DensityGraphics as ElementSet");
										return false;
									}
									nextGraphics(braceCount);
									continue;
								}							
								else if (st.ttype == '{')
									braceCount++;
								else if (st.ttype == '}')	{
									braceCount--;
									// Closing a row of GraphicsArray[{{g1,g2},{g3,g4}}] brings
									// braceCount back to 1: the column counter restarts and the
									// row counter advances, so g3 gets position (1,0).
									if (braceCount == 1)	{
										m_arrayCount1 = 0;								
										m_arrayCount0++;
									}
								} else if (st.ttype == '[')
									markerCount++;
								else if (st.ttype == ']')
									markerCount--;
								else if (st.ttype == ',')
									;	// separator, nothing to do
								else if ( st.ttype == StreamTokenizer.TT_EOF)	{
									PsDebug.warning("Missing closing bracket in Line: "+st.lineno());
									return false;
								}
								else
									// react to options in plot commands /AspectRatio->1
									if (readOptions(st, true))	{
										// the following is necessary to parse number after comma
										// earlier: 5-5 was parsed as one number
										st.ordinaryChar('-');
									} 
							}
						}
						else	{
							PsDebug.warning("Unknown command:"+st.sval+" Line: "+st.lineno());
							return false;				
						}
						break;
					// End of input counts as success only when every '{' and '[' has been closed.
					case StreamTokenizer.TT_EOF:
						if (braceCount != 0)	{
							PsDebug.warning("'}' missing");
							return false;
						}
						if (markerCount != 0)	{
							PsDebug.warning("']' missing");
							return false;
						}
						return true;
					case ',':
						break;
					case '[':
						++markerCount;
						break;
					case ']':
						if (--markerCount < 0)	{
							PsDebug.warning("More ']' than '[' Line: "+st.lineno());
							return false;
						}
						break;
					case '{':
						++braceCount;
						break;
					case '}':
						// The same row advance as inside a wrapper applies when a top-level '}'
						// brings braceCount back to 1.
						if (--braceCount == 1)	{
							m_arrayCount1 = 0;								
							m_arrayCount0++;
						}
						if (braceCount < 0)	{
							PsDebug.warning("More '}' than '{' Line: "+st.lineno());
							return false;
						} break;
					case '(':		// possible comment
						// A '(' followed by '*' opens a comment, such as the header written by
						// write(); tokens are then read until a '*' directly followed by ')'. Any
						// other '(' is pushed back and ignored.
						st.nextToken();
						if (st.ttype == '*')	{
							int num = 1;
							while (num != 0)	{
								st.nextToken();
								if (st.ttype == '*')	{
									st.nextToken();
									if (st.ttype == ')')	{
										num = 0;
										break;
									}
									else
										st.pushBack();
								}
							}
						} else 
							st.pushBack();
						break;
					default:
						// Other tokens, such as numbers outside any graphic, are reported and
						// skipped.
						PsDebug.warning(
						"parsing broke abnormally reading st.sval = "+st.sval
						+", st.ttype = "+st.ttype+"  in line: "+st.lineno());
						break;
				}
			}
		} catch (Exception e)	{
			PsDebug.warning("Exception thrown: "+e);
			return false;
		}
	}


	/**
	 * Method to read Mathematica Graphics form a stream. 
	 * @param inReader 		Reader
	 * @return PgJvxSrc[] of the first animation, or null on failure
	 */
    public PgJvxSrc[] read(BufferedReader inReader)	{
		// adjust aspect ratio to default settings for version 6.0
		if(m_bVersion_6_0)
			m_aspectRatio = 0.0;
		else
			m_aspectRatio = 0.6180339887;
			
		// A null reader returns null. The aspect ratio has already been reset from the static
		// format flag at this point.
		if (inReader == null)	{
			PsDebug.warning("missing reader");
            return null;
		}

		// initialize Vectors for timer sequence
		m_graphicsVector			= new Vector();
		// Each of these Vectors receives one entry per graphic in nextGraphics, in the order of
		// m_graphicsVector, and evaluateOptions reads them back by the same index.
		m_displayOptionVector		= new Vector();

		m_viewVerticalVector		= new Vector();
		m_defaultColorVector		= new Vector();
		m_bndBoxColorVector		= new Vector();
		m_boxRatioVector			= new Vector();
		m_bGrayLevelVector			= new Vector();
		m_bBlackWhiteVector		= new Vector();
		m_graphicsArrayPosition	= new Vector();
		
		// parse inReader tree
		if (!parse(inReader))	{
			// A parse failure discards everything and returns null, even if some graphics were
			// read.
			PsDebug.warning("error during parsing of reader");
            return null;
		}
		if (m_numGraphics == 0)	{
			PsDebug.warning("missing graphics");
            return null;
		}
		
		// work through all the animation display options
		// with respect to the conversion toggles
		evaluateOptions();

		// count the number of animation frames
		int totGraphics = 0;
		// totGraphics is the number of geometries over all graphics, used when they are merged
		// into one frame below.
		for (int i=0; i<m_numGraphics; ++i)
			totGraphics += m_animArr[i].length;

		// now order the graphics with respect to their 
		// position in graphicsArray
		if (m_isGraphicsArray)	{
			// Array positions come from nextGraphics: one entry for a plain list, two for a list
			// of lists. A single two-entry position switches to grid layout.
			PiVector[] arrPos = new PiVector[m_numGraphics];
			boolean isLinear = true;
			// first get graphics array position vectors
			for (int i=0; i<m_numGraphics; ++i)	{
				arrPos[i] = (PiVector)m_graphicsArrayPosition.elementAt(i);
				if(arrPos[i].getSize() == 2) 	{
					isLinear = false;
				}
			}
			// get extension
			int numX = 0, numY = 0;
			// find extension of image array
			for (int i=0; i<m_numGraphics; ++i)	{
				// The largest index plus one gives the extent. Positions (0,0),(0,1),(1,0),(1,1)
				// give numX 2 and numY 2, and (1,0) maps to slot 1*2 + 0 = 2; a linear list 0,1,2
				// gives numY 3 and numX 1.
				if(isLinear)
				{
					if (numY < arrPos[i].m_data[0])
						numY = arrPos[i].m_data[0];
				}
				else
				{
					if (numX < arrPos[i].m_data[0])
						numX = arrPos[i].m_data[0];
					if (numY < arrPos[i].m_data[1])
						numY = arrPos[i].m_data[1];
				}
			}
			numX++;
			numY++;
				
			// Linear layouts use the index itself and grids use row*numY + column; the Dimension
			// passed to setArraySize is (numY, numX).
			for (int i=0; i<m_numGraphics; ++i)	{
				if(isLinear)
					((PvDisplayOption)m_displayOptionVector.elementAt(i)).setArrayPosition(arrPos[i].m_data[0]);
				else
					((PvDisplayOption)m_displayOptionVector.elementAt(i)).setArrayPosition(arrPos[i].m_data[0]*numY+arrPos[i].m_data[1]);
				// create pair of dimensions for image array
				((PvDisplayOption)m_displayOptionVector.elementAt(i)).setArraySize(new Dimension(numY, numX));				
			}
		} else	{
			// if no grahpicArray then create pair of dimensions for image array
			((PvDisplayOption)m_displayOptionVector.elementAt(0)).setArrayPosition(0);
			((PvDisplayOption)m_displayOptionVector.elementAt(0)).setArraySize(new Dimension(1, 1));
		}
		// Without an animation flag, several graphics are merged into one frame holding all their
		// geometries in order; graphics with 2 and 3 geometries give a single frame of 5.
		if ((!isAnimation() && !isKeyAnimation()) 
		  && m_animArr.length > 1) {
			// didnot need animation copy all graphsources into m_animArr[][] structure
			PgJvxSrc[][] tmpArr = new PgJvxSrc[1][];
			tmpArr[0] = new PgJvxSrc[totGraphics];
			int examples;
			int graphCount = 0;
			for (int i = 0; i < m_numGraphics; ++i)	{
				examples = m_animArr[i].length;
				for (int j = 0; j < examples; ++j)	{
					tmpArr[0][graphCount++] = m_animArr[i][j];
				}
			}
			m_animArr = tmpArr;
		}
		// Only the first frame is returned; m_animArr keeps all frames.
		if (m_animArr == null || m_animArr.length == 0)
			return null;
        return m_animArr[0];
    }

	/**
    *  Method to Display Options
    * @return PvDisplayOption[]
    */
    public PvDisplayOption[] getDisplayOptions()	{
		// Returns the stored display options of the first m_numGraphics graphics, one per graphic,
		// in parse order; the result is meaningful only after read().
		int size = m_numGraphics;
    	PvDisplayOption[] options = new PvDisplayOption[size];
    	for (int i=0; i<size; ++i )	{
    		options[i] = (PvDisplayOption)m_displayOptionVector.elementAt(i);
    	}
    	return options;
	}


	/**
	 * Method to read first String from the stream.
	 * This String is used as an option value.
	 */
	private static String readString2(StreamTokenizer st)
	{
		// "options" ::= string
		try	{
			// Reads one value. An optional StyleForm[...] wrapper is entered first. A quoted
			// string is then rebuilt by readString, a word is taken as is, a number is formatted
			// with the default-locale NumberFormat (so 2.0 gives "2"), and any other token gives
			// null. With StyleForm, the remaining arguments are skipped up to the wrapper's ']'.
			boolean bStyleForm = false;
			String outString;
			st.nextToken();	// read string
			if (st.ttype == StreamTokenizer.TT_WORD
                    && st.sval.equals("StyleForm"))	{
				bStyleForm = true;
				st.nextToken();	
				st.nextToken();	// read string
			}
			outString = new String("");
			if (st.ttype == '\"')
			{
				outString = readString(st);
			} else if (st.ttype == StreamTokenizer.TT_WORD)	{
				outString = outString.concat(st.sval);
			} else if (st.ttype == StreamTokenizer.TT_NUMBER)	{
				outString = outString.concat(NumberFormat.getInstance().format(st.nval));
			} else	{
				outString = null;
			}
			if (bStyleForm)	{
				int markCount = 1;
				while (markCount != 0)	{
					st.nextToken();
					if (st.ttype ==  StreamTokenizer.TT_EOF)	{
			    	  	PsDebug.warning("Missing closing bracket in Line: "+st.lineno());
						return null;        		
					}
					else if (st.ttype ==  '[')
						markCount++;
					else if (st.ttype ==  ']')
						markCount--;
				}
			}
			return outString;
		} catch (Exception e)	{
			PsDebug.warning("Exception thrown: "+e+" Line: "+st.lineno());
		}
		// After an exception the empty string is returned.
		return "";
	}	
	
	/**
	* Method to write Mathematica Geometry to stream outWriter.
	* @param outWriter Writer, the Writer to write to.
	* @param mathSrcs PgJvxSrc[], the first geometry object is written.
	* @return boolean: true if writing succeeded. 
	*/
    public boolean write(Writer outWriter, PgJvxSrc[] mathSrcs) throws IOException	{
		// Writes only the first geometry: a header in (* *) comment form, then Graphics3D or
		// Graphics with the coordinates inline. Polygons are written as Line primitives and take
		// precedence. Elements are written as Polygon primitives only when there are no polygons.
		// Shown vertices follow as Point primitives.
		if (mathSrcs == null || mathSrcs.length == 0 || mathSrcs[0] == null)	{
			PsDebug.warning("missing geometry");
        	return false;
		}		
		PgJvxSrc mathSrc = mathSrcs[0];
		int dim	= mathSrc.getDimOfVertices();

		if(dim != 2 && dim != 3)	{
			PsDebug.warning("wrong dimension of vertices, dim = "+dim);
			return false;
		}
		String cString;
		// The header is a (* *) comment, which parse() skips when reading the file back, followed
		// by the vertex, element and polygon counts.
		outWriter.write("(* Produced with JavaView v."+PsConfig.getVersion()+"\n");
		outWriter.write("   JavaView is "+PsConfig.getCopyright()+", "+PsConfig.getHomepage()+"\n");
		outWriter.write("   by "+PsConfig.getAuthors()+"\n");
		outWriter.write("     File Format = Mathematica Graphics MGS\n");
		outWriter.write("     Geometry    = "+mathSrc.getName()+"\n");
		outWriter.write("     Date        = "+new Date().toString()+"\n//\n");
		int numVertices = mathSrc.getNumVertices();
		outWriter.write("     Number of Vertices = "+numVertices+"\n");
		int numElements = mathSrc.getNumElements();
		if (numElements > 0)
			outWriter.write("     Number of Elements = "+numElements+"\n");
		int numPolygons = mathSrc.getNumPolygons();
		if (numPolygons > 0)
		outWriter.write("     Number of Polygons = "+numPolygons+"\n");
		outWriter.write("\n End of Header *)\n");

		// start in Graphics
		if (dim == 3)
			outWriter.write("Graphics3D[{");
		else if(dim == 2)
			outWriter.write("Graphics[{");
	
		// define input arrays
		PdVector[] vertices = mathSrc.getVertices();
		PiVector[] polygons = null, elements = null;
		Color[] polygonColors = null, elementColors = null;
		boolean bCommaNeeded = false;
		// Without per-polygon colors, the global color is written once as a directive in front of
		// all lines. With them, each line is wrapped as {RGBColor[...],Line[...]} so the color
		// stays local to it.
		if (numPolygons > 0)	{
			// Begin Polygon section 
			bCommaNeeded = true;
			// write globalColor for polygons
			if (!mathSrc.isShowingPolygonColors())	{
				cString = writeColor(mathSrc.getGlobalPolygonColor());
				outWriter.write(cString+",");
			} else	{					
				polygonColors = mathSrc.getPolygonColors();									
			}
			polygons = mathSrc.getPolygons();
			for (int i=0; i<numPolygons; ++i) {	
				if (polygonColors != null && polygonColors.length > i) {
					if (mathSrc.isShowingPolygonColors()) {
						cString = writeColor(polygonColors[i]);
						outWriter.write("{"+cString+",");
					}
				}
				outWriter.write("Line[{");
				int numLocalVertices = polygons[i].getSize();
				for (int j=0; j<numLocalVertices; j++)	{
					if (j>0)
						outWriter.write(", ");
					outWriter.write(writeVertex(vertices[polygons[i].m_data[j]]));
				}
				outWriter.write("}]");
				if (mathSrc.isShowingPolygonColors()) {
					if (polygonColors != null && polygonColors.length > i)	{
						outWriter.write("}");
					}
				}
				if (i < (numPolygons-1))
					outWriter.write(",");
				outWriter.write("\n");
			}			
			// End Polygon section 
		} else if (numElements > 0)	{
			// Hidden edges are written as EdgeForm[]. Without per-element colors, one SurfaceColor
			// with the global color precedes all polygons; otherwise each Polygon is wrapped with
			// its own SurfaceColor.
			bCommaNeeded = true;
			// Begin Elements section 
			// write (possibly local) Elementcolors
			if (!mathSrc.isShowingEdges())	{
				outWriter.write("EdgeForm[],");
			}
			if (!mathSrc.isShowingElementColors())	{
				// writeGlobalColor
				cString = writeColor(mathSrc.getGlobalElementColor());
				outWriter.write("SurfaceColor["+cString+"],");
			} else	{					
				elementColors = mathSrc.getElementColors();									
			}
			elements = mathSrc.getElements();
			for (int i=0; i<numElements; ++i) {	
				if (elementColors != null && elementColors.length > i) {
					if (mathSrc.isShowingElementColors()) {
						cString = writeColor(elementColors[i]);
						outWriter.write("{SurfaceColor["+cString+"],");
					}
				} 
				outWriter.write("Polygon[{");
				int numLocalVertices = elements[i].getSize();
				for (int j=0; j<numLocalVertices; j++)	{
					if (j>0)
						outWriter.write(", ");
					outWriter.write(writeVertex(vertices[elements[i].m_data[j]]));
				}
				outWriter.write("}]");
				if (mathSrc.isShowingElementColors()) {
					if (elementColors != null && elementColors.length > i) {
						outWriter.write("}");
					} 
				}
				if (i < (numElements-1))
					outWriter.write(",");
				outWriter.write("\n");
			}
			// End Elements section 
		}
		// write vertices
		if (numVertices > 0 && mathSrc.isShowingVertices())	{
			// Vertices are written only when shown, each as Point[{...}], and are separated from a
			// preceding section by a comma.
			if (bCommaNeeded)
				outWriter.write(",\n");
			for(int i = 0; i < numVertices; ++i)	{
				outWriter.write("Point[");
				outWriter.write(writeVertex(vertices[i]));
				outWriter.write("]");
				if (i < (numVertices-1))
					outWriter.write(",");
				outWriter.write("\n");
			}
		}
		// end Graphics
		outWriter.write("}]\n");
        return true;
    }


	/**
	* Writing Mathematica Geometry to a DataOutputStream is not supported.
	* @param outStream DataOutputStream, the Stream to write to.
	* @param mathSrcs PgJvxSrc[], the geometry objects to write from.
	* @return boolean: always false. 
	*/
	public boolean write(DataOutputStream outStream, PgJvxSrc[] mathSrcs) throws IOException	{
		// Binary output is not supported; nothing is written.
		return false;
	}





  /**
   * Parse a color RGB triple and return it as color.
   * @return Color as read from input
   */
  private static Color readRGBColor( StreamTokenizer st) {
    // The tokenizer is on the word RGBColor; parseVector takes its '[' as the opener and reads
    // three numbers and the ']'. Components outside 0..1 make the float Color constructor throw
    // IllegalArgumentException, which reaches the calling parser's catch. A parse failure gives
    // red.
    PdVector rgbVector = new PdVector();
    if( parseVector( st,rgbVector,3)) {
      return new Color((float)rgbVector.m_data[0],(float)rgbVector.m_data[1],(float)rgbVector.m_data[2]);
    }
    return Color.red;
  }



  /** Read shading parameters. */
  private static int readSurfaceColor( StreamTokenizer st, Color[] surfColor) {
    // Starting on the word SurfaceColor, the reads pass '[' to the first color directive; a second
    // color and an integer third argument are optional. SurfaceColor[GrayLevel[1], GrayLevel[0.5],
    // 3] gives white and mid gray and returns 3; with one argument both colors are the same and 1
    // is returned. The tokenizer ends on the closing ']'.
    try {
      st.nextToken();
      st.nextToken();
      surfColor[0] = readColor( st);
      surfColor[1] = surfColor[0];
      st.nextToken();
      int alpha = 1;
      if( st.ttype == ',') {
        st.nextToken();
        surfColor[1] = readColor( st);
        st.nextToken();
        if( st.ttype == ',') {
          alpha = (int)readNumber( st);
          st.nextToken();
        }
      }
      return alpha;
    }
    catch( Exception e) {
      PsDebug.warning( "Exception thrown: "+e+" Line: "+st.lineno());
    }
    return 1;
  }



  /**
   * Write color in Mather format.
   * @param color Color to be printed.
   * @return String argument for Mather.
   */
  private static String writeColor( Color color) {
    // Returns RGBColor[r, g, b] with float components, the form readRGBColor reads back; a null
    // color is reported and gives null.
    if( color == null) {
      PsDebug.warning("missing color");
      return null;
    }
    return "RGBColor["+PdColor.toStringAsFloat(color,", ")+"]";
  }



  /**
   * Parse a Mather vector as color as read from tokenizer and return.
   * @return Color as read from data file
   */
  private static Color readColor( StreamTokenizer st) {
    // Dispatches on the current word, which must be the directive name; the chosen reader consumes
    // the directive through its ']'. An unknown word is reported, and white is returned without
    // reading further.
    if(st.ttype!=StreamTokenizer.TT_WORD ||
       (!"CMYKColor".equals(st.sval) &&
       !"GrayLevel".equals(st.sval) &&
       !"Hue".equals(st.sval) &&
       !"RGBColor".equals(st.sval)))
      PsDebug.warning("'CMYKColor', 'GrayLevel', 'Hue' or 'RGBColor' expected in line "+st.lineno());
    if( "RGBColor".equals(st.sval))
      return readRGBColor( st);
    else if( "GrayLevel".equals(st.sval))
      return readGrayLevel( st);
    else if( "Hue".equals(st.sval))
      return readHueColor( st);
    else if( "CMYKColor".equals(st.sval))
      return readCMYKColor( st);
    else return Color.white;
  }



  /**
   * Set all display parameters which are used by Mather format to a
   * default state.
   */
  private void setDisplayDefault() {
    // Resets the per-graphic option fields and configures m_displayOption with defaults. parse()
    // calls it for the first display option and nextGraphics for each following one, so every
    // graphic starts from the same state.
    m_defaultColor = null;
    m_bndBoxColor = null;
    m_bGrayLevel = false;
    m_bBlackWhite = false;
    m_boxRatio = null;
    m_displayOption.setBackgroundColor( Color.white);
    m_displayOption.clearTag( 5);
    m_displayOption.setTag( 6);
    m_displayOption.clearTag( 9);
    m_displayOption.clearTag( 11);
    m_displayOption.setTag( 12);
    m_displayOption.clearTag( 15);

    // Define four default source lights.
    m_displayOption.setTag( 22);
    // Sets up four lights: index 0 is the ambient light, and 1 to 3 are red, green and blue lights
    // of type 1. LightSources and Lighting options later reuse the indices from 1 on.
    m_displayOption.setNumLights( 4);

    // Ambient light
    m_displayOption.setLightType( 0, 0);
    m_displayOption.setLightIntensity( 0, 0.);
    m_displayOption.setLightIntensity( 0, 0.4);
    m_displayOption.setLightName( 0, "Ambient");
    m_displayOption.setAmbientLight( Color.white);
    m_displayOption.setAmbientLight( new Color(199,120,255));

    // Light 1 (red)
    m_displayOption.setLightColor( 1, Color.red);
    m_displayOption.setLightReference( 1, 1);
    m_displayOption.setLightName( 1, "Red");
    m_displayOption.setLightPosition( 1, new PdVector(1.,0.,1));
    m_displayOption.setLightType( 1, 1);
    m_displayOption.setLightIntensity( 1, 0.8);

    // Light 2 (green)
    m_displayOption.setLightColor( 2, Color.green);
    m_displayOption.setLightReference( 2, 1);
    m_displayOption.setLightName( 2, "Green");
    m_displayOption.setLightPosition( 2, new PdVector(1.,1.,1.));
    m_displayOption.setLightType( 2, 1);
    m_displayOption.setLightIntensity( 2, 0.8);

    // Light 3 (blue)
    m_displayOption.setLightColor( 3, Color.blue);
    m_displayOption.setLightReference( 3, 1);
    m_displayOption.setLightName( 3, "Blue");
    m_displayOption.setLightPosition( 3, new PdVector(0.,1.,1.));
    m_displayOption.setLightType( 3, 1);
    m_displayOption.setLightIntensity( 3, 0.8);

    // Set lighting model.
    m_displayOption.setLightingModel( 1);

    // Set camera.
    m_displayOption.setNumCameras( 1);
    // Camera position and interest are given relative to the unit box: in 3D, adjustViewer later
    // maps the interest (0.5,0.5,0.5) to the center of the bounding box and scales the position
    // with the box size.
    m_displayOption.setCameraPosition( 0, new PdVector( 1.3,-2.4,2.));
    m_displayOption.setCameraProjection( 0, 0);
    m_displayOption.setCameraInterest( 0, new PdVector( 0.5,0.5,0.5));
    m_displayOption.setEnabledCameraClip( 0, false);
    m_displayOption.setCameraFieldOfView( 0, 0.5);
    m_displayOption.setCameraRoll( 0, 0.);
    m_displayOption.setCurrentCamera( 0);
    m_displayOption.setCameraNearClip( 0, 0.);
    m_displayOption.setCameraFarClip( 0, 0.);
    m_viewVertical  = new PdVector( 0.,0.,1.);

    // Mather does not display axes.
    PiVector axesEdge = new PiVector( 6);
    // An all-zero axes edge vector is stored as the default; the AxesEdge option replaces it.
    axesEdge.setConstant( 0);
    m_displayOption.setAxesEdge( axesEdge);
  }



  /**
   * Obtain a number from the tokenizer input stream.
   * It also test for scientific representation.
   * @param st StreamTokenizer from where the number is read.
   * @return the parsed number.
   */
  private static double readNumber( StreamTokenizer st) {
    // Reads a number and an optional exponent in either of two forms: 1.5*^-3 gives 1.5*10^-3 =
    // 0.0015, and 2E3, which the tokenizer splits into 2, 'E' and 3, gives 2000. 'E' and 'e' are
    // ordinary only while the exponent is checked and are word characters again on every exit. A
    // following token that is neither '*' nor 'E' is pushed back for the caller.
    try {
      st.nextToken();
      if( st.ttype != StreamTokenizer.TT_NUMBER) {
        PsDebug.warning( "Number expected Line: "+st.lineno());
      }
      double f = st.nval;
      st.ordinaryChar('E');
      st.ordinaryChar('e');
      st.nextToken();
      if( st.ttype == '*') {
        st.nextToken();
        if( st.ttype == '^') {
          st.nextToken();
          if( st.ttype != StreamTokenizer.TT_NUMBER)
            PsDebug.warning( "Number expected Line: "+st.lineno());
          else f = f*Math.pow(10., st.nval);
          st.wordChars('E','E');
          st.wordChars('e','e');
          return f;
        }
      }
      else if( st.ttype == 'E' || st.ttype == 'e') {
        st.nextToken();
        if( st.ttype == StreamTokenizer.TT_NUMBER)
          f = f*Math.pow(10., st.nval);
        else {
          PsDebug.warning( "Number expected Line: "+st.lineno());
          st.wordChars('E','E');
          st.wordChars('e','e');
          return f;
        }
      }
      else st.pushBack();
      st.wordChars('E','E');
      st.wordChars('e','e');
      return f;
    }
    catch( Exception e) {
      PsDebug.warning( "Exception thrown: "+e+" Line: "+st.lineno());
    }
    st.wordChars('E','E');
    st.wordChars('e','e');
    return 0.;
  }



  /**
   * Obtain a vertex from the point set.
   * @param v Point given as D-dimensional vector.
   * @return the string as reread by Mather.
   */
  private static String writeVertex( PdVector v) {
    // Formats a vertex as {x, y} or {x, y, z} with float precision. Coordinates after the first
    // whose magnitude is at most 1e-10 are written as 0., longer vectors are cut to three entries,
    // and shorter ones give an empty string.
    if( v==null) {
      PsDebug.warning("missing vertex");
      return null;
    }
    int d = v.getSize();
    if( d<2) {
      PsDebug.warning("dimension of vertex smaller than 2, return emtpy string.");
      return "";
    }
    if( d>3) {
      PsDebug.warning("dimension of vertex larger than 3, truncated.");
      d = 3;
    }
    StringBuffer sb = new StringBuffer("{"+(float)v.m_data[0]);
    for( int i=1; i<d; i++) {
      sb.append(", ");
      if( Math.abs(v.m_data[i])>1.e-10)
        sb.append((float)v.m_data[i]);
      else
        sb.append("0.");
    }
    sb.append("}");

    // Convert exponent notation to Mather format, e.g. 1.0E-5 to 1.0*^-5.
    for( int i=0; i<sb.length(); i++) {
      // Float.toString writes exponents as 1.0E-5; each 'E' becomes '*' followed by '^', giving
      // 1.0*^-5, which is the form readNumber parses back.
      if( sb.charAt(i)=='E' || sb.charAt(i)=='e') {
        sb.setCharAt(i, '*');
        sb.insert(i+1,'^');
      }
    }
    return sb.toString();
  }



  /**
   * Set geometry display attributes depending on its type.
   * @param polyset Geometry object which has just been created from a file entry.
   */
  private static void geomInitType( PgJvxSrc polyset) {
    // Sets visibility defaults for the type values that readGraphics and readParametricSurface
    // assign: 30 for points and texts, 32 for lines, 36 for arrows and 33 for elements. For 33 it
    // also resets element colors to white and, in 3D, computes element normals when none exist, so
    // it must run after vertices and elements are set.
    switch( polyset.getType()) {
    case 30:
      polyset.showVertices( true);
    break;

    case 32:
      polyset.showVertices( true);
      polyset.showPolygons( true);
      polyset.showEdges( true);
    break;

    case 36:
      polyset.showVertices( false);
    break;

    case 33:
      polyset.showEdges( true);
      polyset.setGlobalElementBackColor( Color.white);
      polyset.setGlobalElementColor( Color.white);
      polyset.showElements( true);
      if(    polyset.getElementNormals()==null
          && polyset.getDimOfVertices()==3)
        polyset.makeElementNormals( );
    break;
    }
  }



  /**
   * Parse a sequence of n vectors which are enclosed in curly
   * brackets: { {1., 2.}, {3., 4.}}, or a single vector.
   * @param st StreamTokenizer above the input stream.
   * @param store Vector where the parsed vectors are stored.
   * @param dim Desired dimension of each vector, needed for memory allocation.
   * @return Number of vectors which have been processed.
   */
  private static int parsePointOrList( StreamTokenizer st, Vector store, int dim) {
    // Called with the tokenizer on the opening '[' of the primitive; the two reads take the list's
    // '{' and the next token. A second '{' means a list of points, each read with parseVector
    // until the list's '}'. A number means a single point, which is pushed back and read by
    // parseVectorNB. Point[{{0,0},{1,1}}] stores two vectors and returns 2, Point[{0,0}] stores
    // one and returns 1, and errors return 0.
    int total = 0;
    try {
      st.nextToken(); st.nextToken();
      if( st.ttype == '{') {
        st.pushBack();
        while( st.ttype != '}') {
          if( st.ttype == StreamTokenizer.TT_EOF) {
            PsDebug.warning("Missing closing bracket in Line: "+st.lineno());
            return 0;
          }
          PdVector v = new PdVector( dim);
          if( !parseVector( st, v, dim)) return 0;
          store.addElement( v);
          total++;
          st.nextToken();
        }
      }
      else {
        st.pushBack();
        PdVector v = new PdVector( dim);
        if( !parseVectorNB( st, v, dim)) return 0;
        store.addElement( v);
        total = 1;
      }
    }
    catch( Exception e) {
      PsDebug.warning( "parsePointOrList throw exception - st.ttype&sval:"+st.ttype+" "+st.sval);
      PsDebug.warning( "Exception thrown: "+e+" Line: "+st.lineno());
      return 0;
    }
    return total;
  }



  /**
   * Parse a set of polygons, each one as a sequence of vertex indices together in
   * one vector e.g: { {1, 2}, {3, 4}} or { 1, 2}. It is detected based on dimensions
   * of input data whether a list or a single polygon is input!
   * @param st StreamTokenizer above the input stream.
   * @param store Vector where the polygons are stored.
   * @return Number of polygons which were read from file.
   */
  private static int parseIntPolygonOrList( StreamTokenizer st, Vector store) {
    // Same entry point as parsePointOrList, for 1-based index lists. After the list's '{', a
    // number means one polygon such as {1,2,3}, read by parseIntVectorNB. Anything else means a
    // list such as {{1,2,3},{3,4,5}}, and each inner list is read by parseIntVector until the
    // outer '}'. Returns the number of polygons stored, or 0 after an exception.
    int total = 0;
    try {
      st.nextToken(); st.nextToken();
      if( st.ttype != StreamTokenizer.TT_NUMBER) {
        st.pushBack();
        while( st.ttype != '}') {
          PiVector v = parseIntVector( st);
          store.addElement( v);
          total++;
          st.nextToken();
        }
      }
      else {
        st.pushBack();
        PiVector v = parseIntVectorNB( st);
        store.addElement( v);
        total = 1;
      }
    }
    catch( Exception e) {
      PsDebug.warning( "parseIntPolygonOrList throw exception - st.ttype&sval:"+st.ttype+" "+st.sval);
      PsDebug.warning( "Exception thrown: "+e+" Line: "+st.lineno());
      return 0;
    }
    return total;
  }



  /**
   * Adjust the viewer so that geometry data are nicely visible.
   * The geometry bounding box is used for adjustment.
   */
  private void adjustViewer() {
    // Fits the 3D camera to m_boundingBoxMin and m_boundingBoxMax. It works on the vectors
    // returned by getCameraInterest and getCameraPosition: the box-relative position and interest
    // from the options are rescaled by the box ratios and the box size, the field of view follows
    // the camera distance, and the roll keeps m_viewVertical upright. m_viewVertical is scaled by
    // the box extents along the way.
    PdVector camInterest = m_displayOption.getCameraInterest(0);
    PdVector camPosition = m_displayOption.getCameraPosition(0);

    PdVector bndBox = PdVector.subNew( m_boundingBoxMax, m_boundingBoxMin);
    m_boxRatio = m_displayOption.getBoxRatio();
    // maxVal starts at the sum of the ratios and ends as the smallest nonzero ratio, and each
    // position coordinate is divided by ratio/min. With ratios (1,1,0.4) the scales are 2.5, 2.5
    // and 1, so (1.3,-2.4,2) becomes (0.52,-0.96,2).
    if( m_boxRatio != null) {
      // Scale camera position relative to the smallest nonzero box ratio.
      double maxVal = m_boxRatio.m_data[0]+m_boxRatio.m_data[1]+m_boxRatio.m_data[2];
      for( int i = 0; i<3; i++) {
        if( m_boxRatio.m_data[i] != 0. && m_boxRatio.m_data[i]<maxVal)
          maxVal = m_boxRatio.m_data[i];
      }
      for( int i = 0; i<3; i++) {
        if( m_boxRatio.m_data[i] != 0.) {
          double scale = m_boxRatio.m_data[i]/maxVal;
          camPosition.m_data[i] /= scale;
        }
      }
    }

    // Adjust camera interest to fit the geometry box.
    // bndBox might be 0 in some dimensions, then it is set to 1.
    for( int i = 0; i<3; i++) {
      // Each interest coordinate val is mapped to (1 - val)*min + val*max, so 0.5 becomes the box
      // center. The box extent grows by 1 + 2*|0.5 - val| for off-center interests (val 1 doubles
      // it), and zero extents become 1.
      m_viewVertical.m_data[i] *= bndBox.m_data[i];
      double val = camInterest.m_data[i];
      camInterest.m_data[i] = (1.-val)*m_boundingBoxMin.m_data[i]+val*m_boundingBoxMax.m_data[i];
      // Enlarge bounding box if center out of camera interest.
      bndBox.m_data[i] *= (1.+2.*Math.abs(0.5-val));
      if( bndBox.m_data[i] == 0.) bndBox.m_data[i] = 1.;
    }

    // Adjust field of view to fit camera position.
    double fieldOfView;
    // The field of view is 1/(|position| - 0.5), or 0.5 when that distance is at most 1e-10. The
    // default position (1.3,-2.4,2) has length about 3.38, giving about 0.35.
    double camDist = camPosition.length()-0.5;
    if( camDist < 1.e-10)
      fieldOfView = 0.5;
    else
      fieldOfView = 1./camDist;
    m_displayOption.setCameraFieldOfView( 0, fieldOfView);

    // Compute distance in relation to bounding box.
    camPosition.normalize();
    // The camera is placed along the same direction, at the length of the box diagonal from the
    // interest.
    camPosition.multScalar( bndBox.length());
    camPosition.add( camInterest);

    // Compute roll angle to have the vertical view vector upright.
    PdVector camLook = PdVector.subNew( camPosition, camInterest);
    // For the roll, a vector orthogonal to the view direction is sought from the z axis, with
    // perturbed fallbacks when the two are parallel. The angle between that frame and the cross
    // product of the view direction with m_viewVertical, converted to degrees, becomes the camera
    // roll.
    camLook.normalize();
    PdVector camOrtho = new PdVector( 0.,0.,1.);
    PdVector camLeft = camOrtho.orthogonalPart( null, camLook);
    if( !camLeft.normalize()) {
      camOrtho.m_data[1] += 1;
      camLeft = camOrtho.orthogonalPart( null, camLook);
      if( !camLeft.normalize()) {
        camOrtho.m_data[2] += 1;
        camLeft = camOrtho.orthogonalPart( null, camLook);
        if( !camLeft.normalize()) {
          camOrtho.m_data[2] += 1;
          camLeft = camOrtho.orthogonalPart( null, camLook);
        }
      }
    }
    camOrtho = PdVector.crossNew( camLook, camLeft);
    PdVector viewRefVector = PdVector.crossNew( camLook, m_viewVertical);
    double rollAngle = -PdVector.angleWithOrientation( viewRefVector, camOrtho, camLook);
    rollAngle *= 180./Math.PI;
    m_displayOption.setCameraRoll( 0, rollAngle);

    // Update reference and shading of lights of type 1.
    int numLights = m_displayOption.getNumLights();
    // Lights of type 1 get reference 1 and shading 1.
    for( int i = 0; i<numLights; i++) {
      if( m_displayOption.getLightType(i) == 1) {
        m_displayOption.setLightReference(i,1);
        m_displayOption.setLightShading(i,1);
      }
    }
  }



  /**
   * Read options with the flag set to false.
   * @param st StreamTokenizer above the input data stream.
   * @return result of readOptions(st, false).
   */
  private boolean readOptions( StreamTokenizer st) {
    // Reads an option for the current graphic only.
    return readOptions( st,false);
  }



	/**
	 * Parse options.
	 */
    private boolean readOptions(StreamTokenizer tokenizer,
			boolean bAll) {
		// Recognizes one option by the current word and consumes it; most branches pass '-' and
		// '>' with two reads and land on the value with a third. It returns true for a recognized
		// option and false otherwise, so callers can try other names. With bAll, options also go
		// to stored display options 0 to m_numGraphics - 2. Exceptions are reported and give
		// false.
		try{
			if ("Boxed".equals(tokenizer.sval)) {
				tokenizer.nextToken();
				tokenizer.nextToken();
				tokenizer.nextToken();
				if ("True".equals(tokenizer.sval)) {
					m_displayOption.setTag(12);
					if (bAll)
						for (int i = 0; i < m_numGraphics - 1; i++)
							((PvDisplayOption) m_displayOptionVector
								.elementAt(i)).setTag(12);
				} else {
					m_displayOption.clearTag(12);
					if (bAll)
						for (int i = 0; i < m_numGraphics - 1; i++)
							((PvDisplayOption) m_displayOptionVector
								.elementAt(i)).clearTag(12);
				}
				return true;
			}else if ("AspectRatio".equals(tokenizer.sval)) {
				tokenizer.nextToken();
				tokenizer.nextToken();
				tokenizer.nextToken();
				// A numeric value is taken as the aspect ratio. Any word, such as Automatic, gives
				// 0, which evaluateOptions treats as no ratio.
				if (tokenizer.ttype == tokenizer.TT_NUMBER)
					m_aspectRatio = tokenizer.nval;
				else
					m_aspectRatio = 0.;
				return true;
			}else if ("AxesLabel".equals(tokenizer.sval)) {
				readAxesLabel(tokenizer, m_dim);
				if (bAll)
					for (int i = 0; i < m_numGraphics - 1; i++)
						(( PvDisplayOption) m_displayOptionVector
							.elementAt(i)).setAxesLabel(m_displayOption
							.getAxesLabel());
				return true;
			}else if ("ColorOutput".equals(tokenizer.sval)) {
				tokenizer.nextToken();
				tokenizer.nextToken();
				tokenizer.nextToken();
				// GrayLevel sets the gray flag, and None sets both the gray and the black-white
				// flag. Any other value clears both and is pushed back.
				if ("GrayLevel".equals(tokenizer.sval)) {
					m_bGrayLevel = true;
					m_bBlackWhite = false;
				}else if ("None".equals(tokenizer.sval)) {
					m_bGrayLevel = true;
					m_bBlackWhite = true;
				}else {
					m_bGrayLevel = false;
					m_bBlackWhite = false;
					tokenizer.pushBack();
				}
				return true;
			}else if ("ColorFunction".equals(tokenizer.sval)) {
				tokenizer.nextToken();
				tokenizer.nextToken();
				tokenizer.nextToken();
				// A word picks the color function: 1 for Hue and 0 otherwise. A bracketed or
				// parenthesized expression is skipped with one counter for all three bracket kinds
				// and leaves the color function unchanged. Any other token gives false.
				if (tokenizer.ttype == tokenizer.TT_WORD) {
					if ("Hue".equals(tokenizer.sval))
						m_colorFunction = 1;
					else
						m_colorFunction = 0;
					return true;
				}else if (tokenizer.ttype != '('&& tokenizer.ttype != '['
									&& tokenizer.ttype != '{')
						return false;
				// Skip the bracketed function expression.
				int nBrackets = 1;
				while (nBrackets != 0) {
					tokenizer.nextToken();
					if (tokenizer.ttype == '('|| tokenizer.ttype == '['
										|| tokenizer.ttype == '{')
							nBrackets++;
					else if (tokenizer.ttype == ')'|| tokenizer.ttype == ']'
										|| tokenizer.ttype == '}')
									nBrackets--;
				}
				return true;
			}else if ("ColorFunctionScaling".equals(tokenizer.sval)) {
				tokenizer.nextToken();
				tokenizer.nextToken();
				tokenizer.nextToken();
				if ("True".equals(tokenizer.sval))
					m_bColorFunctionScaling = true;
				else
					m_bColorFunctionScaling = false;
				return true;
			}else if ("AxesStyle".equals(tokenizer.sval)) {
				tokenizer.nextToken();
				tokenizer.nextToken();
				tokenizer.nextToken();
				tokenizer.parseNumbers();
				if (tokenizer.ttype == tokenizer.TT_WORD) {
					if ("RGBColor".equals(tokenizer.sval)
							|| "Hue".equals(tokenizer.sval)
							|| "GrayLevel".equals(tokenizer.sval)
							|| "CMYKColor".equals(tokenizer.sval)) {
						Color color = readColor(tokenizer);
						for (int j = 0; j < m_dim; j++) {
							m_displayOption.setRulerColor(j, color);
							if (bAll)
								for (int i = 0; i < m_numGraphics - 1; i++) {
									(( PvDisplayOption) m_displayOptionVector
											.elementAt(i)).setRulerColor(j,
											color);
								}
						}
						return true;
					}else if ("Thickness".equals(tokenizer.sval)) {
						tokenizer.nextToken();
						double size = 200. * readNumber(tokenizer);
						for (int j = 0; j < m_dim; j++) {
							m_displayOption.setRulerSize(j, size);
							if (bAll)
								for (int i = 0; i < m_numGraphics - 1; i++) {
									(( PvDisplayOption) m_displayOptionVector
											.elementAt(i)).setRulerSize(j,
											size);
								}
						}
						tokenizer.nextToken();
						return true;
					} else if ("AbsoluteThickness".equals(tokenizer.sval)) {
						tokenizer.nextToken();
						double size = readNumber(tokenizer);
						for (int j = 0; j < m_dim; j++) {
							m_displayOption.setRulerSize(j, size);
							if (bAll)
								for (int i = 0; i < m_numGraphics - 1; i++) {
									(( PvDisplayOption) m_displayOptionVector
											.elementAt(i)).setRulerSize(j,
											size);
								}
						}
						tokenizer.nextToken();
						return true;
					}
				}else {
					tokenizer.nextToken();
					if (tokenizer.ttype == tokenizer.TT_WORD) {
						int nBrackets = 1;
						tokenizer.pushBack();
						while (nBrackets > 0) {
							tokenizer.nextToken();
							if (tokenizer.ttype == tokenizer.TT_EOF) {
								PsDebug.warning("Missing closing bracket in Line: "
											+ tokenizer.lineno());
								return false;
							}else if (tokenizer.ttype == tokenizer.TT_WORD) {
								if ("RGBColor".equals(tokenizer.sval)
										|| "Hue".equals(tokenizer.sval)
										|| "GrayLevel".equals(tokenizer.sval)
										|| "CMYKColor".equals(tokenizer.sval)) {
									Color color = readColor(tokenizer);
									for (int j = 0; j < m_dim; j++) {
										m_displayOption.setRulerColor(j, color);
										if (bAll)
											for (int i = 0; i < m_numGraphics - 1; i++) {
												(( PvDisplayOption) m_displayOptionVector
														.elementAt(i))
														.setRulerColor(j, color);
											}
									}
								}else if ("Thickness".equals(tokenizer.sval)) {
									tokenizer.nextToken();
									double size = 200. * readNumber(tokenizer);
									for (int j = 0; j < m_dim; j++) {
										m_displayOption.setRulerSize(j, size);
										if (bAll)
											for (int i = 0; i < m_numGraphics - 1; i++) {
												(( PvDisplayOption) m_displayOptionVector
														.elementAt(i))
														.setRulerSize(j, size);
											}
									}
									tokenizer.nextToken();
								}else if ("AbsoluteThickness".equals(tokenizer.sval)) {
									tokenizer.nextToken();
									double size = readNumber(tokenizer);
									for (int j = 0; j < m_dim; j++) {
										m_displayOption.setRulerSize(j, size);
										if (bAll)
											for (int i = 0; i < m_numGraphics - 1; i++) {
												(( PvDisplayOption) m_displayOptionVector
														.elementAt(i))
														.setRulerSize(j, size);
											}
									}
									tokenizer.nextToken();
								}
							}else if (tokenizer.ttype == '{')
								nBrackets++;
							else if (tokenizer.ttype == '}')
								nBrackets--;
						}
						return true;
					}else if (tokenizer.ttype != '}') {
						tokenizer.pushBack();
						for (int j = 0; j < m_dim; j++) {
							tokenizer.nextToken();
							int nBrackets = 1;
							while (nBrackets > 0) {
								tokenizer.nextToken();
								if (tokenizer.ttype == tokenizer.TT_EOF) {
									PsDebug.warning("Missing closing bracket in Line: "
											+ tokenizer.lineno());
									return false;
								}else if (tokenizer.ttype == tokenizer.TT_WORD) {
									if ("RGBColor".equals(tokenizer.sval)
											|| "Hue".equals(tokenizer.sval)
											|| "GrayLevel".equals(tokenizer.sval)
											|| "CMYKColor".equals(tokenizer.sval)) {
										Color color = readColor(tokenizer);
										m_displayOption.setRulerColor(j,	color);
										if (bAll)
											for (int i = 0; i < m_numGraphics - 1; i++) {
												(( PvDisplayOption) m_displayOptionVector
														.elementAt(i))
														.setRulerColor(j, color);
											}
									}else if ("Thickness".equals(tokenizer.sval)) {
										tokenizer.nextToken();
										double size = 200. * readNumber(tokenizer);
										m_displayOption.setRulerSize(j, size);
										if (bAll)
											for (int i = 0; i < m_numGraphics - 1; i++) {
												(( PvDisplayOption) m_displayOptionVector
														.elementAt(i))
														.setRulerSize(j, size);
											}
										tokenizer.nextToken();
									}else if ("AbsoluteThickness".equals(tokenizer.sval)) {
										tokenizer.nextToken();
										double size = readNumber(tokenizer);
										m_displayOption.setRulerSize(j, size);
										if (bAll)
											for (int i = 0; i < m_numGraphics - 1; i++) {
												(( PvDisplayOption) m_displayOptionVector
														.elementAt(i))
														.setRulerSize(j, size);
											}
										tokenizer.nextToken();
									}
								}else if (tokenizer.ttype == '{')
										nBrackets++;
								else if (tokenizer.ttype == '}')
										nBrackets--;
							}
								tokenizer.nextToken();
						}
							return true;
					}
						tokenizer.nextToken();
				}
				return true;
			}else if ("PlotLabel".equals(tokenizer.sval)) {
				tokenizer.nextToken();
				tokenizer.nextToken();
				tokenizer.nextToken();
				if (tokenizer.ttype == tokenizer.TT_WORD
						&& "None".equals(tokenizer.sval)) {
					return true;
				}else tokenizer.pushBack();
				m_displayOption.setTag(33);
				String label = readString2(tokenizer);
				m_displayOption.setTitle(label);
				if (bAll)
					for (int i = 0; i < m_numGraphics - 1; i++) {
						(( PvDisplayOption) m_displayOptionVector
							.elementAt(i)).setTag(33);
						(( PvDisplayOption) m_displayOptionVector
							.elementAt(i)).setTitle(label);
					}
				return true;
			}else if ("PlotRange".equals(tokenizer.sval)) {
				tokenizer.nextToken();
				tokenizer.nextToken();
				tokenizer.parseNumbers();
				tokenizer.nextToken();
				double[][] clipBox = new double[m_dim][];
				for (int j = 0; j < m_dim; j++) {
					clipBox[j] = new double[2];
					/* All is default */
					clipBox[j][0] = Double.NEGATIVE_INFINITY;
					clipBox[j][1] = Double.MAX_VALUE;
				}
				/* All or Automatic is default */
				boolean bClip = false;
				if (tokenizer.ttype == tokenizer.TT_WORD
						&& ("All".equals(tokenizer.sval) || "Automatic"
								.equals(tokenizer.sval)))
					bClip = false;
				else {
					bClip = true;
					tokenizer.nextToken();
					if (tokenizer.ttype == tokenizer.TT_NUMBER) {
						/* Single range given for the last axis. */
						tokenizer.pushBack();
						double[] interval = new double[2];
						interval[0] = readNumber(tokenizer);
						tokenizer.nextToken();
						interval[1] = readNumber(tokenizer);
						tokenizer.nextToken();
						if (interval[0] <= interval[1])
							clipBox[m_dim - 1] = interval;
					}else {
						/* Read interval for each axis. */
						tokenizer.pushBack();
						for (int j = 0; j < m_dim; j++) {
							tokenizer.nextToken();
							if (!(tokenizer.ttype == tokenizer.TT_WORD
									&& ("All".equals(tokenizer.sval) || "Automatic"
											.equals(tokenizer.sval)))) {
								double[] interval = new double[2];
								interval[0] = readNumber(tokenizer);
								tokenizer.nextToken();
								interval[1] = readNumber(tokenizer);
								tokenizer.nextToken();
								if (interval[0] <= interval[1])
									clipBox[j] = interval;
							}
								tokenizer.nextToken();
						}
					}
				}
				/* Set clip bounds. */
				for (int j = 0; j < m_dim; j++) {
					m_displayOption.setClipBounds(j, clipBox[j]);
					if (bAll)
						for (int i = 0; i < m_numGraphics - 1; i++) {
						(( PvDisplayOption) m_displayOptionVector
							.elementAt(i)).setClipBounds(j, (double[]) clipBox[j]
							.clone());
					}
				}
				m_displayOption.setOption(PvDisplayOption.SHOW_CLIP_BOUNDS, bClip);
				if (bAll)
					for (int i = 0; i < m_numGraphics - 1; i++) {
						(( PvDisplayOption) m_displayOptionVector
							.elementAt(i)).setOption(PvDisplayOption.SHOW_CLIP_BOUNDS, true);
					}
				return true;
			}else if ("BoxStyle".equals(tokenizer.sval)) {
				tokenizer.nextToken();
				tokenizer.nextToken();
				tokenizer.nextToken();
				if (tokenizer.ttype == tokenizer.TT_WORD) {
					if ("RGBColor".equals(tokenizer.sval)
							|| "Hue".equals(tokenizer.sval)
							|| "GrayLevel".equals(tokenizer.sval)
							|| "CMYKColor".equals(tokenizer.sval)) {
						Color color = readColor(tokenizer);
						m_bndBoxColor = color;
					}else if ("Thickness".equals(tokenizer.sval)) {
						tokenizer.nextToken();
						double size = 200. * readNumber(tokenizer);
						m_displayOption.setBndBoxSize(size);
						if (bAll)
							for (int i = 0; i < m_numGraphics - 1; i++) {
							(( PvDisplayOption) m_displayOptionVector
								.elementAt(i)).setBndBoxSize(size);
						}
						tokenizer.nextToken();
					} else if ("AbsoluteThickness".equals(tokenizer.sval)) {
						tokenizer.nextToken();
						double size = 200. * readNumber(tokenizer);
						m_displayOption.setBndBoxSize(size);
						if (bAll)
							for (int i = 0; i < m_numGraphics - 1; i++) {
							(( PvDisplayOption) m_displayOptionVector
								.elementAt(i)).setBndBoxSize(size);
						}
						tokenizer.nextToken();
					}
				} else if (tokenizer.ttype == '{') {
					int nBrackets = 1;
					while (nBrackets > 0) {
						tokenizer.nextToken();
						if (tokenizer.ttype == tokenizer.TT_EOF) {
							PsDebug.warning("Missing closing bracket in Line: "
										+ tokenizer.lineno());
							return false;
						}else if (tokenizer.ttype == tokenizer.TT_WORD) {
							if ("RGBColor".equals(tokenizer.sval)
									|| "Hue".equals(tokenizer.sval)
									|| "GrayLevel".equals(tokenizer.sval)
									|| "CMYKColor".equals(tokenizer.sval)) {
								Color color = readColor(tokenizer);
								m_bndBoxColor = color;
							}else if ("Thickness".equals(tokenizer.sval)) {
								tokenizer.nextToken();
								double size = 200. * readNumber(tokenizer);
								m_displayOption.setBndBoxSize(size);
								if (bAll)
									for (int i = 0; i < m_numGraphics - 1; i++) {
									(( PvDisplayOption) m_displayOptionVector
										.elementAt(i)).setBndBoxSize(size);
								}
								tokenizer.nextToken();
							}else if ("AbsoluteThickness".equals(tokenizer.sval)) {
								tokenizer.nextToken();
								double size = 200. * readNumber(tokenizer);
								m_displayOption.setBndBoxSize(size);
								if (bAll)
									for (int i = 0; i < m_numGraphics - 1; i++) {
									(( PvDisplayOption) m_displayOptionVector
										.elementAt(i)).setBndBoxSize(size);
								}
								tokenizer.nextToken();
							}
						}
						else if (tokenizer.ttype == '{')
							nBrackets++;
						else if (tokenizer.ttype == '}')
									nBrackets--;
					}
					return true;
				}
				return true;
			}else if ("DefaultColor".equals(tokenizer.sval)) {
				tokenizer.nextToken();
				tokenizer.nextToken();
				tokenizer.nextToken();
				if ("Automatic".equals(tokenizer.sval)) {
					Color bgColor = m_displayOption.getBackgroundColor();
					if (bgColor != null) {
						int r = 0, g = 0, b = 0;
						if (bgColor.getRed() < 127)
							r = 255;
						if (bgColor.getBlue() < 127)
							b = 255;
						if (bgColor.getGreen() < 127)
							g = 255;
						m_defaultColor = new Color(r, g, b);
					}
				}else {
					m_defaultColor = readColor(tokenizer);
				}
				return true;
			}else if ("ImageSize".equals(tokenizer.sval)) {
				tokenizer.nextToken();
				tokenizer.nextToken();
				tokenizer.nextToken();
				if (tokenizer.ttype == tokenizer.TT_WORD
						&& "Automatic".equals(tokenizer.sval))
									return true;
				if (tokenizer.ttype == tokenizer.TT_NUMBER) {
					int aspect = (int) tokenizer.nval;
					aspect = aspect * 3 / 4;
					m_displayOption.setWindowSize((int) tokenizer.nval, aspect);
					if (bAll)
						for (int i = 0; i < m_numGraphics - 1; i++) {
						(( PvDisplayOption) m_displayOptionVector
							.elementAt(i)).setWindowSize((int) tokenizer.nval,
							aspect);
					}
				}else {
					int xSize = -1;
					int ySize = -1;
					tokenizer.nextToken();
					if (tokenizer.ttype == tokenizer.TT_NUMBER)
						xSize = (int) tokenizer.nval;
					tokenizer.nextToken();
					tokenizer.nextToken();
					if (tokenizer.ttype == tokenizer.TT_NUMBER)
						ySize = (int) tokenizer.nval;
					tokenizer.nextToken();
					if (xSize == -1 && ySize == -1)
						return true;
					if (xSize == -1)
						xSize = ySize * 4 / 3;
					if (ySize == -1)
						ySize = xSize * 3 / 4;
					m_displayOption.setWindowSize(xSize, ySize);
					if (bAll)
						for (int i = 0; i < m_numGraphics - 1; i++) {
						(( PvDisplayOption) m_displayOptionVector
							.elementAt(i))
							.setWindowSize(xSize, ySize);
					}
				}
				return true;
			}else if ("Axes".equals(tokenizer.sval)) {
				tokenizer.nextToken();
				tokenizer.nextToken();
				tokenizer.nextToken();
				if ("True".equals(tokenizer.sval)
						|| "Automatic".equals(tokenizer.sval)) {
					m_displayOption.setTag(5);
					if (bAll)
						for (int i = 0; i < m_numGraphics - 1; i++)
							(( PvDisplayOption) m_displayOptionVector
								.elementAt(i))
								.setTag(5);
				}else {
					m_displayOption.clearTag(5);
					if (bAll)
						for (int i = 0; i < m_numGraphics - 1; i++)
							(( PvDisplayOption) m_displayOptionVector
								.elementAt(i)).clearTag(5);
				}
				return true;
			}else if ("Lighting".equals(tokenizer.sval)) {
				return parseLighting(tokenizer, m_displayOption,bAll);
			}else if ("LightSources".equals(tokenizer.sval)) {
				tokenizer.nextToken();
				tokenizer.nextToken();
				tokenizer.parseNumbers();
				tokenizer.nextToken();
				tokenizer.nextToken();
				if (tokenizer.ttype == '}') {
					m_displayOption.setNumLights(1);
					if (bAll)
						for (int i = 0; i < m_numGraphics - 1; i++) {
						(( PvDisplayOption) m_displayOptionVector
							.elementAt(i)).setNumLights(1);
					}
					return true;
				}else {
					tokenizer.nextToken();
					if (tokenizer.ttype != tokenizer.TT_NUMBER) {
						Color[] lightColor;
						PdVector[] lightPosition;
						Vector posVector = new Vector();
						Vector colVector = new Vector();
						while (tokenizer.ttype != '}') {
							if (tokenizer.ttype == tokenizer.TT_EOF) {
								PsDebug.warning("Missing closing bracket in Line: "
											+ tokenizer.lineno());
								return false;
							}
							PdVector position = new PdVector(3);
							for (int j = 0; j < 3; j++) {
								position.m_data[j] = readNumber(tokenizer);
								tokenizer.nextToken();
							}
							tokenizer.nextToken();
							tokenizer.nextToken();
							Color color = readColor(tokenizer);
							tokenizer.nextToken();
							posVector.addElement(position);
							colVector.addElement(color);
							tokenizer.nextToken();
							if (tokenizer.ttype == ',') {
								tokenizer.nextToken();
								tokenizer.nextToken();
							}
						}
						lightPosition = new PdVector[posVector.size()];
						lightColor = new Color[colVector.size()];
						int nLights = posVector.size();
						m_displayOption.setNumLights(nLights + 1);
						if (bAll)
							for (int i = 0; i < m_numGraphics - 1; i++) {
							(( PvDisplayOption) m_displayOptionVector
								.elementAt(i)).setNumLights(nLights + 1);
						}
						for (int i = 0; i < nLights; i++) {
							lightPosition[i] = (PdVector) posVector
												.elementAt(i);
							lightColor[i] = (Color) colVector.elementAt(i);
							m_displayOption.setLightColor(i + 1,
											(Color) colVector.elementAt(i));
							m_displayOption.setLightPosition(i + 1,
											(PdVector) posVector.elementAt(i));
							m_displayOption.setLightType(i + 1, 1);
							m_displayOption.setLightIntensity(i + 1, 1.0);
							if (bAll)
								for (int j = 0; j < m_numGraphics - 1; j++) {
									(( PvDisplayOption) m_displayOptionVector
										.elementAt(j)).setLightColor(i + 1,
										(Color) colVector.elementAt(i));
									(( PvDisplayOption) m_displayOptionVector
										.elementAt(j)).setLightPosition(i + 1,
										(PdVector) ((PdVector) posVector.elementAt(i))
											.clone());
									(( PvDisplayOption) m_displayOptionVector
										.elementAt(j)).setLightType(i + 1, 1);
									(( PvDisplayOption) m_displayOptionVector
										.elementAt(j)).setLightIntensity(i + 1,
										1.0);
								}
						}
						return true;
					}else {
						Color[] lightColor = new Color[1];
						PdVector[] lightPosition = new PdVector[1];
						lightPosition[0] = new PdVector(3);
						for (int j = 0; j < 3; j++) {
							tokenizer.pushBack();
							lightPosition[0].m_data[j] = readNumber(tokenizer);
							tokenizer.nextToken();
							tokenizer.nextToken();
						}
						tokenizer.nextToken();
						lightColor[0] = readColor(tokenizer);
						tokenizer.nextToken();
						return true;
					}
				}
			}else if ("ViewPoint".equals(tokenizer.sval)) {
				tokenizer.nextToken();
				tokenizer.nextToken();
				tokenizer.parseNumbers();
				PdVector tempVector = new PdVector();
				if (!parseVector(tokenizer, tempVector, 3))
					return false;
				m_displayOption.setCameraPosition(0, tempVector);
				if (bAll)
					for (int i = 0; i < m_numGraphics - 1; i++) {
					(( PvDisplayOption) m_displayOptionVector
						.elementAt(i)).setCameraPosition(0,
						(PdVector) tempVector.clone());
				}
				return true;
			}else if ("ViewCenter".equals(tokenizer.sval)) {
				tokenizer.nextToken();
				tokenizer.nextToken();
				tokenizer.parseNumbers();
				tokenizer.nextToken();
				if (tokenizer.ttype != tokenizer.TT_WORD
						|| !"Automatic".equals(tokenizer.sval)) {
					tokenizer.pushBack();
					PdVector tempVector = new PdVector();
					if (!parseVector(tokenizer, tempVector, 3))
						return false;
					m_displayOption.setCameraInterest(0, tempVector);
					if (bAll)
						for (int i = 0; i < m_numGraphics - 1; i++) {
						(( PvDisplayOption) m_displayOptionVector
							.elementAt(i)).setCameraInterest(0,
							(PdVector) tempVector.clone());
					}
				}
				return true;
			}else if ("AxesEdge".equals(tokenizer.sval)) {
				tokenizer.nextToken();
				tokenizer.nextToken();
				tokenizer.parseNumbers();
				tokenizer.nextToken();
				PiVector intVec = new PiVector(6);
				if (tokenizer.ttype == tokenizer.TT_WORD
						&& "Automatic".equals(tokenizer.sval)) {
					for (int j = 0; j < 6; j++)
									intVec.m_data[j] = -1;
				}else {
					for (int j = 0; j < 3; j++) {
						tokenizer.nextToken();
						if (tokenizer.ttype == tokenizer.TT_WORD) {
							if ("Automatic".equals(tokenizer.sval))
								intVec.m_data[j * 2] = intVec.m_data[j * 2 + 1] = -1;
							else
								intVec.m_data[j * 2] = intVec.m_data[j * 2 + 1] = 0;
						}else {
							tokenizer.nextToken();
							intVec.m_data[j * 2] = (int) tokenizer.nval;
							tokenizer.nextToken();
							tokenizer.nextToken();
							intVec.m_data[j * 2 + 1] = (int) tokenizer.nval;
							tokenizer.nextToken();
						}
						tokenizer.nextToken();
					}
				}
				m_displayOption.setAxesEdge(intVec);
				if (bAll)
					for (int i = 0; i < m_numGraphics - 1; i++) {
					(( PvDisplayOption) m_displayOptionVector
						.elementAt(i))
						.setAxesEdge((PiVector) intVec
							.clone());
				}
				return true;
			}else if ("AmbientLight".equals(tokenizer.sval)) {
				tokenizer.nextToken();
				tokenizer.nextToken();
				tokenizer.parseNumbers();
				tokenizer.nextToken();
				Color ambColor;
				if ("None".equals(tokenizer.sval))
					ambColor = new Color(0, 0, 0);
				else
					ambColor = readColor(tokenizer);
				m_displayOption.setAmbientLight(ambColor);
				m_displayOption.setLightIntensity(0, 1.);
				if (bAll)
					for (int i = 0; i < m_numGraphics - 1; i++) {
					(( PvDisplayOption) m_displayOptionVector
						.elementAt(i)).setAmbientLight(ambColor);
					(( PvDisplayOption) m_displayOptionVector
						.elementAt(i)).setLightIntensity(0, 1.);
				}
				return true;
			}else if ("BoxRatios".equals(tokenizer.sval)) {
				tokenizer.nextToken();
				tokenizer.nextToken();
				tokenizer.parseNumbers();
				tokenizer.nextToken();
				m_boxRatio = null;
				if (tokenizer.ttype != tokenizer.TT_WORD
						|| !"Automatic".equals(tokenizer.sval)) {
					tokenizer.pushBack();
					PdVector tempVector = new PdVector(3);
					if (!parseVector(tokenizer, tempVector, 3))
						return false;
					m_boxRatio = tempVector;
				}
				return true;
			}else if ("Background".equals(tokenizer.sval)) {
				tokenizer.nextToken();
				tokenizer.nextToken();
				tokenizer.nextToken();
				if (tokenizer.ttype == tokenizer.TT_WORD) {
					if ("RGBColor".equals(tokenizer.sval)
							|| "Hue".equals(tokenizer.sval)
							|| "GrayLevel".equals(tokenizer.sval)
							|| "CMYKColor".equals(tokenizer.sval)) {
						Color bgColor = readColor(tokenizer);
						m_displayOption.setBackgroundColor(bgColor);
						if (bAll)
							for (int i = 0; i < m_numGraphics - 1; i++) {
							(( PvDisplayOption) m_displayOptionVector
								.elementAt(i))
								.setBackgroundColor(bgColor);
						}
						if (m_defaultColor == null) {
							Color bgColor2 = m_displayOption.getBackgroundColor();
							if (bgColor2 != null) {
								int r = 0, g = 0, b = 0;
								if (bgColor2.getRed() < 127)
									r = 255;
								if (bgColor2.getBlue() < 127)
									b = 255;
								if (bgColor2.getGreen() < 127)
									g = 255;
								m_defaultColor = new Color(r, g, b);
							}
						}
					}
				}
				return true;
			}else if ("PolygonIntersections".equals(tokenizer.sval)) {
				tokenizer.nextToken();
				tokenizer.nextToken();
				tokenizer.nextToken();
				if ("False".equals(tokenizer.sval)) {
					m_displayOption.setTag(30);
					if (bAll)
						for (int i = 0; i < m_numGraphics - 1; i++)
							(( PvDisplayOption) m_displayOptionVector
								.elementAt(i))
								.setTag(30);
				}else {
					m_displayOption.clearTag(30);
					if (bAll)
						for (int i = 0; i < m_numGraphics - 1; i++)
							(( PvDisplayOption) m_displayOptionVector
								.elementAt(i)).clearTag(30);
				}
				return true;
			}else if ("ViewVertical".equals(tokenizer.sval)) {
				tokenizer.nextToken();
				tokenizer.nextToken();
				tokenizer.nextToken();
				if (tokenizer.ttype == tokenizer.TT_WORD
						&& "Automatic".equals(tokenizer.sval))
									return true;
				tokenizer.pushBack();
				tokenizer.parseNumbers();
				if (!parseVector(tokenizer, m_viewVertical, 3))
									return false;
				return true;
			}
		}catch (Exception e) {
				PsDebug.warning("Exception thrown: " + e + " Line: "
					+ tokenizer.lineno());
				return false;
			}
				return false;
		}



	private static boolean parseVectorNB(StreamTokenizer tokenizer, PdVector vector, int dim) {
	    vector.setSize(dim);
	    try {
	    	    boolean bOffset = false;
	    	    if (tokenizer.ttype == tokenizer.TT_WORD && tokenizer.sval.equals("Offset")) {
	    	    		bOffset = true;
	    		    tokenizer.nextToken();
	    		    tokenizer.nextToken();
    		    	readNumber(tokenizer);
	    		    tokenizer.nextToken();
    		    	readNumber(tokenizer);
    		    	// skip rest of offset specification
	    		    tokenizer.nextToken();
	    		    tokenizer.nextToken();
	    		    tokenizer.nextToken();
	    	   	 }
		    	    for (int i=0; i<dim; i++) {
		    	    	    vector.m_data[i] = readNumber(tokenizer);
					tokenizer.nextToken();
				}
	    	    	if (bOffset) {
    		    		// skip ]
    		    		tokenizer.nextToken();
	    	   	 }
				return true;
		}
			catch (Exception ex) {
				PsDebug.warning("parseVector throw exception - st.ttype&sval:" + tokenizer.ttype + " " +  tokenizer.sval);
				PsDebug.warning("Exception thrown: " + ex+ " Line: " + tokenizer.lineno());
			return false;
		}
	}

	/**
	 * Add the read material options to project.
	 */
	private void evaluateOptions() {
		if (m_isGraphicsArray == false && m_bIsAnimation == false && m_bIsKeyAnimation == false) {
			// Set first display options from display list as first ones.
			m_displayOption = (PvDisplayOption)m_displayOptionVector.elementAt(0);

			// Set bounding box for final setup of view.
			m_viewVertical	= (PdVector)m_viewVerticalVector.elementAt(0);
			m_defaultColor	= (Color)m_defaultColorVector.elementAt(0);
			m_bndBoxColor 	= (Color)m_bndBoxColorVector.elementAt(0);
			m_boxRatio		= (PdVector)m_boxRatioVector.elementAt(0);
			m_bGrayLevel	= ((Boolean)m_bGrayLevelVector.elementAt(0)).booleanValue();
			m_bBlackWhite	= ((Boolean)m_bBlackWhiteVector.elementAt(0)).booleanValue();

			// get dimension of viewer and setup of viewer
			m_dim = 0;
			int len,numAllFrames = 0;
			m_animArr = new PgJvxSrc[m_numGraphics][];
			for (int i = 0; i < m_numGraphics; i++) {
				m_animArr[i] = (PgJvxSrc[]) m_graphicsVector.elementAt(i);
				len = m_animArr[i].length;
				numAllFrames += len;
				for (int j = 0; j < len; j++) {
					int frame_dim = m_animArr[i][j].getDimOfVertices();
					if (frame_dim > m_dim) {
						m_dim = frame_dim;
					}
				}
			}

			m_boundingBoxMin = new PdVector(3);						
			m_boundingBoxMax = new PdVector(3);		

			// calculate minima and maxima of all graphics.
			PdVector boundsMinArr[] = new PdVector[numAllFrames];
			PdVector boundsMaxArr[] = new PdVector[numAllFrames];
			int bi=0;
			for (int i = 0; i < m_numGraphics; i++) 
			{     
				len = m_animArr[i].length;
				for (int j = 0; j < len; j++) {
						PdVector[] bounds = m_animArr[i][j].getBounds();
						if (bounds != null) {
							boundsMinArr[bi] = bounds[0];
							boundsMaxArr[bi] = bounds[1];
							bi++;
						}
				}
			}
			if (bi>0) {
				PdVector.min(m_boundingBoxMin, boundsMinArr, bi);
				PdVector.max(m_boundingBoxMax, boundsMaxArr, bi);
			} else {
				// if no bounds have been determined set default bounds
				m_boundingBoxMin.setConstant(-10.);						
				m_boundingBoxMax.setConstant(10.);	
			}
			boolean box_ratio_set = (m_boxRatio != null);
			if (box_ratio_set)
			{
				PdVector ratio = new PdVector(3);
				double xsize = m_boundingBoxMax.m_data[0] - m_boundingBoxMin.m_data[0];
				ratio.setEntry(0, m_boxRatio.m_data[0]);
				ratio.setEntry(1, xsize * m_boxRatio.m_data[1] / (m_boundingBoxMax.m_data[1] - m_boundingBoxMin.m_data[1]));
				ratio.setEntry(2, xsize * m_boxRatio.m_data[2] / (m_boundingBoxMax.m_data[2] - m_boundingBoxMin.m_data[2]));
				m_displayOption.setBoxRatio(ratio);
				m_displayOption.setOption(PvDisplayOption.SHOW_BOX_RATIO, true);
			}
			else
			{
				m_displayOption.setBoxRatio(null);
				m_displayOption.setOption(PvDisplayOption.SHOW_BOX_RATIO, false);
			}
			if (m_dim == 3) {
				adjustViewer();
				m_displayOption.setAxesType(PgAxes.AXES_3DBOUNDINGBOX);
				m_displayOption.setOption(PvDisplayOption.SHOW_AUTOFIT, false);
				m_displayOption.setOption(PvDisplayOption.SHOW_AUTOCENTER, false);
			} else {
				if (m_aspectRatio != 0) {
					PdVector ratio;
					ratio = new PdVector(3);
					double xsize = m_boundingBoxMax.m_data[0] - m_boundingBoxMin.m_data[0];
					ratio.setEntry(0, 1.);
					// In base coordinate system the aspect ratio of the viewer is 1.
					ratio.setEntry(1, m_aspectRatio * xsize / (m_boundingBoxMax.m_data[1]-m_boundingBoxMin.m_data[1]));
					ratio.setEntry(2, 1.);
					m_displayOption.setBoxRatio(ratio);	// Set box ratio to generate rectangular viewport.
					m_displayOption.setOption(PvDisplayOption.SHOW_BOX_RATIO, true);
				}
				// 2D as default case.
				m_displayOption.setCameraProjection(0, 1);
				// Compute center of geometry and set it as interest point.
				PdVector interest = new PdVector(
					(m_boundingBoxMin.m_data[0]+m_boundingBoxMax.m_data[0])/2,
					(m_boundingBoxMin.m_data[1]+m_boundingBoxMax.m_data[1])/2,
					0);	// z-coordinate should be 0 as center of interest in base coordinates.
				m_displayOption.setCameraInterest(0, interest);
				// Compute camera position in 3D.
				PdVector pos, diff;
				double dist;
				diff = PdVector.subNew(m_boundingBoxMax, m_boundingBoxMin);
				dist = diff.max();
				pos = new PdVector(
					(m_boundingBoxMax.m_data[0]+m_boundingBoxMin.m_data[0])/2,
					(m_boundingBoxMax.m_data[1]+m_boundingBoxMin.m_data[1])/2,
					dist);
				// Set initial camera and enable key and mouse interaction.
				m_displayOption.setCameraPosition(0, pos);
				m_displayOption.setCameraRoll(0, 0);
				m_displayOption.setCurrentCamera(1);
				m_displayOption.setCameraFieldOfView(0, 0.);
				m_displayOption.clearTag(12);
				m_displayOption.setAxesType(PgAxes.AXES_2DXY_CENTER);
				m_displayOption.setOption(PvDisplayOption.SHOW_AUTOFIT, true);
				m_displayOption.setOption(PvDisplayOption.SHOW_AUTOCENTER, true);
			}
			if (m_displayOption.getAxesType() != PgAxes.AXES_NONE) {
				m_displayOption.setNumRulers(m_dim);
				// Set axes label if available.
				String[] axesLabel = m_displayOption.getAxesLabel();
				for (int i = 0; i < m_dim; i++) {
					if (axesLabel != null && axesLabel.length > i){
						m_displayOption.setRulerName(i, axesLabel[i]);
					}
					m_displayOption.setRulerMode(i, 0);
					m_displayOption.showRuler(i, true);
					if (m_displayOption.getRulerName(i) == null) {
						m_displayOption.showRulerName(i, false);
					}
					m_displayOption.showRulerNumbers(i, true);
					m_displayOption.showRulerHashingsNormal(i, false);
					m_displayOption.showRulerHashingsUp(i, false);
					m_displayOption.showRulerTicksMajor(i, true);
					m_displayOption.showRulerTicksMinor(i, true);
				}
			}
		} else {
			int len;
			m_animArr = new PgJvxSrc[m_numGraphics][];
			for (int i = 0; i < m_numGraphics; i++) {
				// Set display options for each frame as stored in parameter list.
				m_displayOption = (PvDisplayOption)m_displayOptionVector.elementAt(i);
				// Set properties for generating the viewer.
				m_viewVertical	= (PdVector)m_viewVerticalVector.elementAt(i);
				m_defaultColor	= (Color)m_defaultColorVector.elementAt(i);
				m_bndBoxColor 	= (Color)m_bndBoxColorVector.elementAt(i);
				m_boxRatio		= (PdVector)m_boxRatioVector.elementAt(i);
				m_bGrayLevel	= ((Boolean)m_bGrayLevelVector.elementAt(i)).booleanValue();
				m_bBlackWhite	= ((Boolean)m_bBlackWhiteVector.elementAt(i)).booleanValue();
				// get dimension of viewer and setup of viewer
				m_animArr[i] = (PgJvxSrc[]) m_graphicsVector.elementAt(i);
				len = m_animArr[i].length;
				m_dim = 0;
				for (int j = 0; j < len; j++) {
					int frame_dim = m_animArr[i][j].getDimOfVertices();
					if (frame_dim > m_dim) {
						m_dim = frame_dim;
					}
				}
				
					m_boundingBoxMin = new PdVector(3);						
					m_boundingBoxMax = new PdVector(3);		

					// calculate minima and maxima of all graphics.
					PdVector boundsMinArr[] = new PdVector[len];
					PdVector boundsMaxArr[] = new PdVector[len];
					int bi = 0;
					for (int i1 = 0; i1 < len; i1++) 
					{    
						PdVector[] bounds = m_animArr[i][i1].getBounds();
						if (bounds != null) {
							boundsMinArr[bi] = bounds[0];
							boundsMaxArr[bi] = bounds[1];
							bi++;
						}
					}
					if (bi > 0) {
						PdVector.min(m_boundingBoxMin, boundsMinArr, bi);
						PdVector.max(m_boundingBoxMax, boundsMaxArr, bi);
					} else {
						// If no bounds have been determined set default bounds
						m_boundingBoxMin.setConstant(-10.);						
						m_boundingBoxMax.setConstant(10.);	
					}
				if (m_dim == 3) {
					m_viewVertical = (PdVector)m_viewVerticalVector.elementAt(i);
					adjustViewer();
					m_displayOption.setAxesType(PgAxes.AXES_3DBOUNDINGBOX);
				} else {
					// 2D as default case.
					m_displayOption.setCameraProjection(0, 1);
					// Compute center of geometry and set it as interest point.
					PdVector interest = new PdVector(
						(m_boundingBoxMin.m_data[0]+m_boundingBoxMax.m_data[0])/2,
						(m_boundingBoxMin.m_data[1]+m_boundingBoxMax.m_data[1])/2,
						0.);	// z-coordinate should be 0 as center of interest in base coordinates.
					m_displayOption.setCameraInterest(0, interest);
					// Compute camera position in 3D.
					PdVector pos, diff;
					double dist;
					diff = PdVector.subNew(m_boundingBoxMax, m_boundingBoxMin);
					dist = diff.max();
					pos = new PdVector(
						(m_boundingBoxMax.m_data[0]+m_boundingBoxMin.m_data[0])/2,
						(m_boundingBoxMax.m_data[1]+m_boundingBoxMin.m_data[1])/2,
						dist);
					// Set initial camera.
					m_displayOption.setCameraPosition(0, pos);
					m_displayOption.setCameraRoll(0, 0.);
					m_displayOption.setCurrentCamera(1);
					m_displayOption.setCameraFieldOfView(0, 0.);
					m_displayOption.clearTag(12);
					m_displayOption.setAxesType(PgAxes.AXES_2DXY_CENTER);
				}
				m_displayOption.setOption(PvDisplayOption.SHOW_AUTOFIT, false);
				m_displayOption.setOption(PvDisplayOption.SHOW_AUTOCENTER, false);
				if (m_displayOption.getAxesType() != PgAxes.AXES_NONE) {
					m_displayOption.setNumRulers(m_dim);
					// Set axes label if available.
					for (int ii = 0; ii < m_dim; ii++) {
						if (m_displayOption.getAxesLabel() != null && m_displayOption.m_axesLabel.length > ii){
							if (m_displayOption.getAxesLabel()[ii] != null)
								m_displayOption.setRulerName(ii, m_displayOption.getAxesLabel()[ii]);
						}
						m_displayOption.setRulerMode(ii, 0);
						m_displayOption.showRuler(ii, true);
						m_displayOption.showRulerNumbers(ii, true);
						m_displayOption.showRulerHashingsNormal(ii, false);
						m_displayOption.showRulerHashingsUp(ii, false);
						m_displayOption.showRulerTicksMajor(ii, true);
						m_displayOption.showRulerTicksMinor(ii, true);
					}
				}	
			}
		}
	}	

	/** Create Color from Gray level.
     * Assumes a StreamTokenizer that is on the start of a color.
	 */
	private static Color readGrayLevel(StreamTokenizer tokenizer) {
		try {
			tokenizer.nextToken();
			double rgb = readNumber(tokenizer);
			tokenizer.nextToken();
			return new Color((float)rgb, (float)rgb, (float)rgb);
		} catch (Exception ex) {
				PsDebug.warning("Exception thrown: " + ex + " Line: " + tokenizer.lineno());
				return Color.gray;
		}
	}

	/** Read axes label.
	 * Initialize by first bracket,
     * Sets directly the axes label in Display options.
     * @param tokenizer Tokenizer to read from.
     * @param dim Spatial dimension
	 */
	private void readAxesLabel(StreamTokenizer tokenizer, int dim) {
	    try {
			// Skip to first open bracket
			tokenizer.nextToken();
			tokenizer.nextToken();
			tokenizer.nextToken();
			
			String[] axesLabel = new String[dim];
			
			// Check for others axes labels.
			if (tokenizer.ttype == tokenizer.TT_WORD) {
				// check for none input
				if ("None".equals(tokenizer.sval)) {
					for (int i = 0; i < dim; i++) {
						axesLabel[i] = "";
					}
					m_displayOption.setAxesLabel(axesLabel); // Set axis labels.
					m_displayOption.clearTag(9);
					return;
				} else {
					tokenizer.pushBack();
				}
			} 
			
			if (tokenizer.ttype == '{') { 
				// one label per axis, parse this list.
				m_displayOption.setTag(9);
				for (int i=0; i<dim; i++) {
					tokenizer.nextToken();
					if (tokenizer.ttype == tokenizer.TT_WORD && "None".equals(tokenizer.sval)) {
						axesLabel[i] = "";
					} else {
						// allow letters
						tokenizer.pushBack();
						// Get entry in brackets after read.
						axesLabel[i] = readString2(tokenizer);
					}
					tokenizer.ordinaryChar('\\');
					// bracket nesting depth inside the current label
					int depth = 1;
					while (depth != 0) {
						tokenizer.nextToken();
						
						if ((tokenizer.ttype == ',' && depth == 1) || tokenizer.ttype == '}' || tokenizer.ttype == ']') {
							depth--;
						} else if (tokenizer.ttype == '{' || tokenizer.ttype == '[') {
							depth++;
						}
						if (depth > 0) {
							if (tokenizer.ttype == tokenizer.TT_EOF) {
								PsDebug.warning("Missing closing bracket in Line: " + tokenizer.lineno());
								break;
							} else if (tokenizer.ttype == tokenizer.TT_WORD) {
								axesLabel[i] = axesLabel[i] + tokenizer.sval;
							} else if (tokenizer.ttype == tokenizer.TT_NUMBER) {
								tokenizer.pushBack();
								axesLabel[i] = axesLabel[i] + Double.toString(readNumber(tokenizer));
							} else if (tokenizer.ttype == '[') {
								axesLabel[i] = axesLabel[i] + "[";
							} else if (tokenizer.ttype == ']') {
								axesLabel[i] = axesLabel[i] + "]";
							} else if (tokenizer.ttype == ',') {
								axesLabel[i] = axesLabel[i] + ",";
							} else if (tokenizer.ttype == '*') {
								axesLabel[i] = axesLabel[i] + "*";
							} else if (tokenizer.ttype == '^') {
								axesLabel[i] = axesLabel[i] + "^";
							} else if (tokenizer.ttype == '{') {
								axesLabel[i] = axesLabel[i] + "{";
							} else if (tokenizer.ttype == '}') {
								axesLabel[i] = axesLabel[i] + "}";
							} else if (tokenizer.ttype == '(') {
								axesLabel[i] = axesLabel[i] + "(";
							} else if (tokenizer.ttype == ')') {
								axesLabel[i] = axesLabel[i] + ")";
							} else if (tokenizer.ttype == '-') {
								axesLabel[i] = axesLabel[i] + "-";
							} else if (tokenizer.ttype == '>') {
								axesLabel[i] = axesLabel[i] + ">";
							} else if (tokenizer.ttype == '/') {
								axesLabel[i] = axesLabel[i] + "/";
							} else if (tokenizer.ttype == '\\') {
								axesLabel[i] = axesLabel[i] + "\\";
							}
						}
					}
					tokenizer.whitespaceChars('\\', '\\');
				}
			} else {
				m_displayOption.setTag(9);
				for (int i = 0; i <  dim-1; i++) {
					axesLabel[i] = ""; 
				}
				// Get entry in brackets after read.
				axesLabel[dim-1] = readString2(tokenizer);
			}
			
			for (int i = 0; i < dim; i++)
			{
				if (axesLabel[i] != null && "".equals(axesLabel[i]))
				{	axesLabel[i] = null;	}
			}
			m_displayOption.setAxesLabel(axesLabel); // Set axis labels.
	    }
		catch(Exception ex) {
			PsDebug.warning("Exception thrown: " + ex+ " Line: " + tokenizer.lineno());
	    }
	}



    
    
    /** Read String enclosed by "".
     */
    private static String readString(StreamTokenizer st) {
	try {
	    String	curString;
	
	    // Reset special characters.
	    st.ordinaryChar('\\');
	    st.ordinaryChar(' ');
 	    // Read tokens until the next string character is found.
	    st.nextToken();
	    curString = new String("");
	    while(st.ttype != '\"') {
		if(st.ttype == StreamTokenizer.TT_EOF) {
		    PsDebug.warning("Missing closing bracket in Line: "+st.lineno());
		    return null;
		}
		if(st.ttype == StreamTokenizer.TT_WORD) curString = curString+(st.sval);
		else if(st.ttype == StreamTokenizer.TT_NUMBER) {
		    st.pushBack();
		    curString = curString+Double.toString(readNumber(st));
		}
		else if(st.ttype == ' ') curString = curString+(" ");
		else if(st.ttype == '[') curString = curString+("[");
		else if(st.ttype == ']') curString = curString+("]");
		else if(st.ttype == ',') curString = curString+(",");
		else if(st.ttype == '*') curString = curString+("*");
		else if(st.ttype == '^') curString = curString+("^");
		else if(st.ttype == '{') curString = curString+("{");
		else if(st.ttype == '}') curString = curString+("}");
		else if(st.ttype == '(') curString = curString+("(");
		else if(st.ttype == ')') curString = curString+(")");
		else if(st.ttype == '-') curString = curString+("-");
		else if(st.ttype == '>') curString = curString+(">");
		else if(st.ttype == '/') curString = curString+("/");
		else if(st.ttype == '\\') curString = curString+("\\");
		st.nextToken();
	    }
	    st.whitespaceChars(' ',' ');
	    st.whitespaceChars('\\','\\');
	    return curString;
	} catch (Exception e) {
	    PsDebug.warning("Exception thrown: "+e+" Line: "+st.lineno());
	    return "";
	}
    }

    public boolean isEnabledOptimization() {
		return true;
	}

    public boolean isKeyAnimation() {
	return	(m_bIsKeyAnimation);
    }


    /** Parse lighting settings.
    *  Lighting = True | False | "Ambient" | "Directional" | None | Automatic
    */
    private boolean parseLighting(StreamTokenizer st, PvDisplayOption ao, boolean bFirstGraphics) {
	try {
	    Color	color;
	    st.nextToken();    
	    st.nextToken();      //  '{'
	    // word "True" or "Directional",...
	    st.nextToken();
	    if(st.ttype != StreamTokenizer.TT_WORD) {
	    	if(st.ttype == '\"') {
	    	    st.nextToken();
	    		st.nextToken();
	    		int numLights= ao.getNumLights();
	        	for(int j=0; j<numLights; j++) {
	        	    ao.setLightColor(j,Color.white);
	        	    if(bFirstGraphics) {	        	    
		                for(int k=0;k<m_numGraphics-1;k++) {
		        	    	PvDisplayOption ao_g= (PvDisplayOption)(m_displayOptionVector.elementAt(k));
	        	    	    ao_g.setLightColor(j,Color.white);
		                }
	        	    }
	        	}
	    	    return true;
	        }
	        // Lighting -> {{"Ambient",...},{"Directional",...},...}
	        int depth= 1;
	        st.nextToken();
	    	ao.setNumLights(1);
		    ao.setLightIntensity(0,0.0);
		    if(bFirstGraphics) {		    
			    for(int k=0;k<m_numGraphics-1;k++) {
		        	PvDisplayOption ao_g= (PvDisplayOption)(m_displayOptionVector.elementAt(k));
		        	ao_g.setNumLights(1);
		        	ao_g.setLightIntensity(0,0.0);
			    }
		    }
		    // Index 0 is reserved for the ambient light.
		    int lightIndex= 0;
		    while(depth != 0) {
		        if(st.ttype == '{') {
	                st.nextToken();      // '{'
	                st.nextToken();        // skip '"'
	                if("Ambient".equals(st.sval)) {
			            st.nextToken();        // skip '"'
			            st.nextToken();        // skip ','
			            st.nextToken();        // skip '{'
			 		    color= readColor(st);
			            ao.setAmbientLight(color);
			 		    m_displayOption.setLightIntensity(0,1.0);
		        	    if(bFirstGraphics) {			 		    
			    		    for(int k=0;k<m_numGraphics-1;k++) {
		        			PvDisplayOption ao_g= (PvDisplayOption)(m_displayOptionVector.elementAt(k));
		        			ao_g.setAmbientLight(color);
			 			    ao_g.setLightIntensity(0,1.0);
			            }
				    }
			        st.nextToken();  //skip '}'
			        st.nextToken();  //skip ','
		        } else if(!"Directional".equals(st.sval)) {
                    // Other light types are skipped.
	                PsDebug.message("Skipping Light "+st.sval);
			        int level= 1;
			        while(level != 0) {
			    	    if(st.ttype == '{' )	    level++;
			    	    if(st.ttype == '}' )	    level--;
			    	    st.nextToken();
			        }
		        } else {
		        	lightIndex++;
	        	    st.nextToken();        // skip '"'
		            st.nextToken();        // skip ','
		            st.nextToken();        // skip '{'
			 	    color= readColor(st);
			 	    int lightReference= 0;
			        st.nextToken();        // skip '}'
			        st.nextToken();        // skip ','
				    boolean bMoveObserver= true;
			    	PdVector position= new PdVector(3);
			    	PdVector interest= new PdVector(3);
			    	boolean bPositionRead= false;
		            if(st.ttype=='{') {
		            	st.nextToken();
		            	if(st.ttype==StreamTokenizer.TT_NUMBER) {
			        	    // CameraDirectional -> {x,y,z}, {x,y,z}, ...
				            bMoveObserver= false;
		            	    st.pushBack();
		            	    parseVectorNB(st,position,3);
		            	    bPositionRead= true;
		            	}
			 		} else if((st.ttype == StreamTokenizer.TT_WORD)&&("Scaled".equals(st.sval)||"ImageScaled".equals(st.sval))) {
				        bMoveObserver= false;	 				
		            }
		            boolean bPositionBraced= false;
		            if(!bPositionRead) {
				        if(st.ttype==StreamTokenizer.TT_WORD) {
						    if("ImageScaled".equals(st.sval)) lightReference= 1;
						    st.nextToken();    	// skip '"',string
						    st.nextToken();        // skip ',',','
						    bPositionBraced= true;
					    }
		            	parseVectorNB(st,position,3);
				        if(bPositionBraced) {
						    st.nextToken();        // skip '}'
					    }
				    }
				    boolean bInterestBraced= false;
		            st.nextToken();        // skip '}'
		            st.nextToken();        // skip ','
			        if(st.ttype==StreamTokenizer.TT_WORD) {
					    if("ImageScaled".equals(st.sval)) lightReference= 1;
					    st.nextToken();    	// skip '"',string
					    st.nextToken();        // skip ',',','
					    bInterestBraced= true;
				    }
	            	parseVectorNB(st,interest,3);
	                if(bInterestBraced) {
					    st.nextToken();        // skip '}'
				    }
				    if(bMoveObserver)
					    st.nextToken();        // skip '}'
			        st.nextToken();        // skip '}'
				    ao.setNumLights(lightIndex+1);
				    ao.setLightType(lightIndex,1);
				    ao.setLightIntensity(lightIndex,1.0);
				    ao.setLightColor(lightIndex,color);
				    ao.setLightReference(lightIndex,lightReference);
			            ao.setLightPosition(lightIndex,position);
				    ao.setLightInterest(lightIndex,interest);
			            if(bFirstGraphics) {			    
				        for(int k=0;k<m_numGraphics-1;k++) {                        
				        	PvDisplayOption ao_g= (PvDisplayOption)(m_displayOptionVector.elementAt(k));
				    	ao_g.setNumLights(lightIndex+1);
				    	ao_g.setLightType(lightIndex,1);
				    	ao_g.setLightIntensity(lightIndex,1.0);
				    	ao_g.setLightColor(lightIndex,color);
				    	ao_g.setLightReference(lightIndex,lightReference);
				    	ao_g.setLightPosition(lightIndex,position);
				    	ao_g.setLightInterest(lightIndex,interest);

				        }
			            }
			        st.nextToken();
		        }
		    }
		    if(st.ttype == '}' ) {
		        depth--;
		        continue;
		    }
		    st.nextToken();
		}
	        return true;
	    }
	    if(!"True".equals(st.sval) && !"Automatic".equals(st.sval)) {
	        if("False".equals(st.sval) || "None".equals(st.sval)) {
	            ao.clearTag(22);
	            if(bFirstGraphics) {
	                for(int k=0;k<m_numGraphics-1;k++) {
	                    ((PvDisplayOption)(m_displayOptionVector.elementAt(k))).clearTag(22);
	                }
	                return true;
	            }
	        }
	    } else {
	        ao.setTag(22);
	        if(bFirstGraphics) {
	            for(int k=0;k<m_numGraphics-1;k++) {
	                ((PvDisplayOption)(m_displayOptionVector.elementAt(k))).setTag(22);
	            }
	            return true;
	        }
	    }
	    return true;
	} catch (Exception e) {
	    PsDebug.warning("Exception thrown: "+e+" Line: "+st.lineno());
	    return false;
	}
    }


    /** Parse and store a field of integers without curly braces.
     */
    private static PiVector parseIntVector(StreamTokenizer st) {
	double	x;
	int	vec_size;
	PiVector      vec;

	vec= new PiVector();
	try {
	    vec_size= 0;
	    st.nextToken();
	    while(true) {
		if( st.ttype == '}' ) break;
	    	st.nextToken();
		x= st.nval;
		vec_size++;
		vec.setSize(vec_size);
		vec.setEntry(vec_size-1,(int)x);
		st.nextToken();    //skip space
	    }
	} catch (Exception e) {
	    PsDebug.warning("parseIntVectorNB throw exception - st.ttype&sval:" +st.ttype+" "+st.sval);
	    PsDebug.warning("Exception thrown: "+e+" Line: "+st.lineno());
	    return null;
	}
	return vec;
    }

    // parse Polygon
    /**
     * Can be
     * 1.) {{point(k),.. ,point(j)},..,{....,point(l)}},
     * 2.) {point(1),..,point(j)},
     * or more exactly
     * 1.) GeometricScene -> {Polygon -> {{{x,y,z},..,{x,y,z}},{...},...}}, ...
     * 2.) ListCurve      -> {? -> {{x,y,z},..,{x,y,z}}}, ...
     */
    private static PiVector parsePolygonOrList(StreamTokenizer st, Vector vec, int dim) {
	int	vec_size, num_points;
	PiVector keys;
	
	vec_size= 0;
	keys= new PiVector(1);
	try {
			
	    // Parse Integer parameters
	    st.nextToken();      // '{'
	    st.nextToken();
	    st.nextToken();
	    if(st.ttype!='{') {
	        // 2.) polygon,polyline,...
			num_points= 0;
			boolean bFirstLoop= true;
			st.pushBack();
			while(st.ttype!='}') {
	    	    if(st.ttype==StreamTokenizer.TT_EOF) {
	    		    PsDebug.warning("Missing closing bracket in Line: "+st.lineno());
	    		    return null;
	    	    }
				// parse a point
				PdVector point = new PdVector(dim);
				if(bFirstLoop) {
				    bFirstLoop= false;
				    if(!parseVectorNB(st,point,dim)) return null;
				} else
				if(!parseVector(st,point,dim)) return null;
				vec.addElement(point);
				num_points++;
				// skip space or '}'
				st.nextToken();    //skip space
			}
			keys.m_data[0]= num_points;
		} else {
	        // 1.) complicated polygon
			vec_size= 0;
			boolean bFirstLoop= true;
			st.pushBack();
			while(st.ttype!='}') {
				if(bFirstLoop) {
				    bFirstLoop= false;
				} else {
	    	        st.nextToken();
				}
				num_points= 0;
				while(st.ttype!='}') {
	    		    if(st.ttype==StreamTokenizer.TT_EOF) {
	    			    PsDebug.warning("Missing closing bracket in Line: "+st.lineno());
	    			    return null;
	    		    }
					// parse a point
					PdVector point = new PdVector(dim);
					if(!parseVector(st,point,dim)) return null;
					vec.addElement(point);
					num_points++;
					// skip space
					st.nextToken();    //skip space
				}
				vec_size++;
				keys.setSize(vec_size);
				keys.m_data[vec_size-1]= num_points;
				// skip space
				st.nextToken();
			}
		}
	} catch (Exception e) {
	    PsDebug.warning("parsePolygonOrList throw exception - st.ttype&sval:" +st.ttype+" "+st.sval);
	    PsDebug.warning("Exception thrown: "+e+" Line: "+st.lineno());
	    return null;
	}
	return keys;
    }

    private void nextGraphics(int ind_graphics) {
      m_displayOption.setNumRulers(m_dim);      	
      if(m_bndBoxColor!=null) {
        m_displayOption.setBndBoxColor(m_bndBoxColor);
      } else {
      if(m_defaultColor != null) {
        m_displayOption.setBndBoxColor(m_defaultColor);
      }
      else {
        Color backgroundColor= m_displayOption.getBackgroundColor();
    	if(backgroundColor != null) {
          int red,green,blue;
    	  red= green= blue= 0;
    	  if(backgroundColor.getRed()<127)    red= 255;
    	  if(backgroundColor.getBlue()<127)   blue= 255;
    	  if(backgroundColor.getGreen()<127)  green= 255;
          m_displayOption.setBndBoxColor(new Color(red,green,blue));
    	} else {
    		m_displayOption.setBndBoxColor(Color.black);
    	}
      }}

      for(int i=0; i<m_dim; i++) {
        if(m_displayOption.getRulerColor(i)==null) {
          Color rulerColor;
          if(m_defaultColor != null) {
            rulerColor= m_defaultColor;
          } else {
            Color backgroundColor= m_displayOption.getBackgroundColor();
          	if(backgroundColor != null) {
          	  int red,green,blue;
          	  red= green= blue= 0;
          	  if(backgroundColor.getRed()<127)    red= 255;
          	  if(backgroundColor.getBlue()<127)   blue= 255;
          	  if(backgroundColor.getGreen()<127)  green= 255;
          	  rulerColor= new Color(red,green,blue);
            } else {
          	  rulerColor= Color.black;
            }
          }
          m_displayOption.setRulerColor(i,rulerColor);
        }
      }

      m_displayOptionVector.addElement(m_displayOption);
      PiVector arrayPosition= new PiVector(ind_graphics);
      if(ind_graphics == 1) {
	arrayPosition.m_data[0]= m_arrayCount0;
	m_arrayCount0++;
      } else if(ind_graphics > 1) {
	arrayPosition.setSize(2);
	arrayPosition.m_data[0]= m_arrayCount0;
	arrayPosition.m_data[1]= m_arrayCount1;
	m_arrayCount1++;
      }
      m_graphicsArrayPosition.addElement(arrayPosition);
      m_viewVerticalVector.addElement(PdVector.copyNew(m_viewVertical));
      m_defaultColorVector.addElement(m_defaultColor);
      m_bndBoxColorVector.addElement(m_bndBoxColor);
      if(m_boxRatio!=null)
      	m_boxRatioVector.addElement(PdVector.copyNew(m_boxRatio));
      else
		m_boxRatioVector.addElement(null);
      m_bGrayLevelVector.addElement(new Boolean(m_bGrayLevel));
      m_bBlackWhiteVector.addElement(new Boolean(m_bBlackWhite));
      m_displayOption= new PvDisplayOption();
      setDisplayDefault();
      m_numGraphics++;
    }



	private boolean readParametricSurface( StreamTokenizer tokenizer){
		boolean				showMesh = true;
		boolean				showSurface = true;
		boolean				showShading = true;
		boolean				foundColor = false;
		boolean				foundMeshColor = false;
		int					numUVlines = 0;
		int					countUVlines = 0;
		Vector				coord 	= new Vector();
		Vector[]			colors 	= new Vector[4];
		PdVector		 	point;
		int					i;
		double				uMin = 0, uMax = 0;
		double				vMin = 0, vMax = 0;
		double				deltaU = 0, deltaV = 0;
		Color				currentColor;
		Color				localGlobalEdgeColor = null;
		double				edgeThickness = 1.;
		PgJvxSrc			src;
		int					bracket = 1;
		int					numVertices;
		double				val;
		int					index;
        PiVector            elementFrontColor = new PiVector();
        PiVector            elementBackColor = new PiVector();
		Color[]				localColors = new Color[2];
		// geometry arrays read from Prolog or Epilog, stored together with this surface
		Vector				prologVector = new Vector();
		
		try{
			
			m_colorFunction = 0;
			m_bColorFunctionScaling = true;

			// colors[0], colors[1]: front and back colors,
			// colors[2], colors[3]: second front and back colors of SurfaceColor
			colors[0] = new Vector();
			colors[1] = new Vector();
			colors[2] = new Vector();
			colors[3] = new Vector();				
	
			tokenizer.parseNumbers();
			
			tokenizer.nextToken();				
			tokenizer.nextToken();				

			//Read the vertices
			while ( tokenizer.ttype != '}' ){
				tokenizer.nextToken();
				numUVlines++;
				int tmpNumU = countUVlines;
				countUVlines = 0;

				while ( tokenizer.ttype != '}' ){
					
					if ( tokenizer.ttype == StreamTokenizer.TT_EOF ){
						PsDebug.warning("Missing closing bracket in Line: "+tokenizer.lineno());
						return false;
					}
					
					countUVlines++;
					if ( m_dim == 3){
						//Read vertex in 3 dimensions
						point = new PdVector( 3);
                        coord.addElement( point);
                        point.m_data[2] = readNumber(tokenizer);
					} else if (m_dim == 2){
						//Read vertex in 2 dimensions
						val = readNumber(tokenizer);
						foundColor = true;
						// Colors given as double value
						for ( i = 0; i <= 3; i++)
							colors[i].addElement( new PdVector( val));
					}

					tokenizer.nextToken();
				}
					
				if ( numUVlines > 1 && tmpNumU != countUVlines){
					PsDebug.warning("Number of U-Lines not constant - V-Line: "+
									numUVlines+" Line: "+tokenizer.lineno());
					return false;
				}

				tokenizer.nextToken();
				
			} // ends reading vertices

			numVertices = countUVlines;
			
            tokenizer.nextToken();

            bracket = 1;
            
            // set defaults for options
			uMin = 1;
			uMax = numVertices;
			vMin = 1;
			vMax = numUVlines;

			//Read additional Options
			while ( bracket > 0 ){
				// disable reading of numbers to distinguish numbers
				// from minus sign
				tokenizer.ordinaryChar('-');
				
				if ( tokenizer.ttype == StreamTokenizer.TT_EOF ){
					PsDebug.warning( "PgMathLoader.readElementSet: ']' missing "
						+ "Line: " + tokenizer.lineno());
					return false;
				}
				if ( tokenizer.ttype == ']' ) bracket--;
				if ( tokenizer.ttype == '[' ) bracket++;
				
				if ( tokenizer.ttype == StreamTokenizer.TT_WORD ) {
					// General graphics options
					if ( readOptions( tokenizer) ) {
						// keep minus sign as ordinary character
						tokenizer.ordinaryChar('-');
					// check for mesh
					} else if ("Mesh".equals( tokenizer.sval)){
						tokenizer.nextToken();
						tokenizer.nextToken();
						tokenizer.nextToken();
						if ("True".equals( tokenizer.sval))
							showMesh = true;
						else showMesh = false;
					} else if ( "RGBColor".equals(tokenizer.sval)||
						"Hue".equals(tokenizer.sval) ||
						"GrayLevel".equals( tokenizer.sval) ) {
						// Colors given in rgb format
						// set the red green blue
						tokenizer.parseNumbers();
						// Colors given in RGB or Gray
						foundColor = true;
						currentColor = readColor( tokenizer);
						for ( i = 0; i <= 3; i++)
							colors[i].addElement( currentColor);
						elementFrontColor.addEntry( 1);
						elementBackColor.addEntry( 1);
					// check for SurfaceColor and set right colors
					} else if ("SurfaceColor".equals( tokenizer.sval)){
						tokenizer.parseNumbers();
						foundColor = true;
						local: {
							localColors[0] = null; localColors[1] = null;
							int id = readSurfaceColor( tokenizer, localColors);
							elementFrontColor.addEntry( id);
							elementBackColor.addEntry( id);
							for ( i = 0; i <= 1; i++)
								colors[i].addElement( localColors[0]);
							for ( i = 2; i <= 3; i++)
								colors[i].addElement( localColors[1]);
						}
					// check for facecolor and set right colors	
					} else if ("FaceForm".equals( tokenizer.sval)){
						// FaceForm [front, back]
						// Cmyk, GrayLevel, Hue, RGBColor or SurfaceColor
						tokenizer.nextToken();
						// Comma
						tokenizer.nextToken();
						if ( tokenizer.ttype != StreamTokenizer.TT_WORD ||
							(!"CMYKColor".equals( tokenizer.sval))&&
							(!"GrayLevel".equals( tokenizer.sval))&&
							(!"Hue".equals( tokenizer.sval))&&
							(!"RGBColor".equals( tokenizer.sval))&&
							(!"SurfaceColor".equals( tokenizer.sval))){
							PsDebug.warning("'CMYKColor', 'GrayLevel', "
								+"'Hue', 'RGBColor' or 'SurfaceColor' "
								+"expected in line "+tokenizer.lineno());
						}
						// we have front side color
						tokenizer.parseNumbers();
						foundColor = true;
						if ("SurfaceColor".equals( tokenizer.sval)){
							local: {
								localColors[0] = null; localColors[1] = null;
								int id = readSurfaceColor( tokenizer, localColors);
								elementFrontColor.addEntry( id);
								colors[0].addElement( localColors[0]);
								colors[2].addElement( localColors[1]);
							}
						} else {
							currentColor = readColor( tokenizer);
							colors[0].addElement( currentColor);
							colors[2].addElement( currentColor);
							elementFrontColor.addEntry( 1);
						}
						tokenizer.nextToken();
						// If comma, a back color follows
						if (tokenizer.ttype == ',') {
							tokenizer.nextToken();
							if (tokenizer.ttype != StreamTokenizer.TT_WORD ||
								(!"CMYKColor".equals(tokenizer.sval)) &&
								(!"GrayLevel".equals(tokenizer.sval)) &&
								(!"Hue".equals(tokenizer.sval)) &&
								(!"RGBColor".equals(tokenizer.sval)) &&
								(!"SurfaceColor".equals(tokenizer.sval))) {
								PsDebug.warning("'CMYKColor', 'GrayLevel', " +
									"'Hue', 'RGBColor' or 'SurfaceColor' " +
									"expected in line " +
									tokenizer.lineno());
							}
							// we have back side color too
							if ("SurfaceColor".equals(tokenizer.sval)) {
								local: {
									localColors[0] = null; localColors[1] = null;
									int id = readSurfaceColor( tokenizer, localColors);
									elementBackColor.addEntry( id);
									colors[1].addElement( localColors[0]);
									colors[3].addElement( localColors[1]);
								}
							} else {
								currentColor = readColor(tokenizer);
								colors[1].addElement( currentColor);
								colors[3].addElement( currentColor);
								elementBackColor.addEntry( 1);
							}
							tokenizer.nextToken();
						} else {
							// else back = front
							i = colors[0].size()-1;
							colors[1].addElement( colors[0].elementAt( i));
							colors[3].addElement( colors[2].elementAt( i));
							elementBackColor.addEntry( elementFrontColor.m_data[i]);
						}
					// Reset Edge color and similar for MeshStyle setting before PolyLine	
					} else if ("MeshStyle".equals( tokenizer.sval)){
						// { ... [Color] ..[Thickness] }
						tokenizer.nextToken();
						int bra = -1;
						tokenizer.nextToken();
						
						while ( bra != 0 ){
							if ( bra == -1) bra = 0;
							
							if ( tokenizer.ttype == StreamTokenizer.TT_EOF ){
								PsDebug.warning("Missing closing bracket in Line: "+
									tokenizer.lineno()); 
								return false;
							}
							tokenizer.nextToken();

							tokenizer.parseNumbers();
							if ( tokenizer.ttype == '{' ) {
								bra++;
							} else if ( tokenizer.ttype == '}') {
								bra--;
							} else if ( "RGBColor".equals( tokenizer.sval)||
								"CMYKColor".equals( tokenizer.sval) ||
								"Hue".equals( tokenizer.sval) ||
								"GrayLevel".equals( tokenizer.sval)){
								foundMeshColor = true;
								localGlobalEdgeColor = readColor(tokenizer);
							} else if ("Thickness".equals( tokenizer.sval)){
								tokenizer.nextToken();
								edgeThickness = 200 * readNumber(tokenizer);
								tokenizer.nextToken();
							} else if ("AbsoluteThickness".equals( tokenizer.sval)){
								tokenizer.nextToken();
								edgeThickness = readNumber(tokenizer);
								tokenizer.nextToken();
							}
						}
					// Reset Edge color and similar Setting before Polygon	
					} else if ("EdgeForm".equals( tokenizer.sval)){
						// [ ... [Color] ..[Thickness] ]
						tokenizer.nextToken();
						tokenizer.nextToken();

						if (tokenizer.ttype == ']')
							showMesh = false;

						while ( tokenizer.ttype != ']' ){

							if (tokenizer.ttype == StreamTokenizer.TT_WORD){

								if ( "RGBColor".equals( tokenizer.sval)||
									"CMYKColor".equals( tokenizer.sval) ||
									"Hue".equals( tokenizer.sval) ||
									"GrayLevel".equals( tokenizer.sval)){
									foundMeshColor = true;
									tokenizer.parseNumbers();
									localGlobalEdgeColor = readColor(tokenizer);
								}
								if ("Thickness".equals( tokenizer.sval)){
									tokenizer.nextToken();
									edgeThickness = 200 * readNumber(tokenizer);
									tokenizer.nextToken();
								}
								continue;
							}
							if ( tokenizer.ttype == StreamTokenizer.TT_EOF ){
								PsDebug.warning("Missing closing bracket in Line: "+
									tokenizer.lineno()); 
								return false;
							}
							
							tokenizer.nextToken();
						}
					//Read Range for Points
					} else if ("MeshRange".equals( tokenizer.sval)){
						//Check for either reading range from list or 'Automatic'
						tokenizer.nextToken();
						tokenizer.nextToken();
						tokenizer.nextToken();
						if ( tokenizer.ttype == StreamTokenizer.TT_WORD && "Automatic".equals( tokenizer.sval)) {
 							//Default values will be used
 						} else {
							tokenizer.parseNumbers();
 							// Read Min-Max for U
 							tokenizer.nextToken();
 							uMin = readNumber(tokenizer);
 							tokenizer.nextToken();
 							uMax = readNumber(tokenizer);
 							// Read Min-Max for V
 							tokenizer.nextToken();
 							tokenizer.nextToken();
 							tokenizer.nextToken();
 							vMin = readNumber(tokenizer);
 							tokenizer.nextToken();
 							vMax = readNumber(tokenizer);
 							// Read closing brackets
 							tokenizer.nextToken();
 							tokenizer.nextToken();
							// disable reading of numbers to distinguish numbers
							// from minus sign
							tokenizer.ordinaryChar('-');
 						}
					//Read Option HiddenSurface, if true elements are shown
					} else if ("HiddenSurface".equals( tokenizer.sval)){
						tokenizer.nextToken();
						tokenizer.nextToken();
						tokenizer.nextToken();
						if ("True".equals( tokenizer.sval))
							showSurface = true;
						else showSurface = false;
					// Read Option Shading, if true shade the elements individually
					} else if ("Shading".equals( tokenizer.sval)){
						tokenizer.nextToken();
						tokenizer.nextToken();
						tokenizer.nextToken();
						if ("True".equals( tokenizer.sval))
							showShading = true;
						else showShading = false;
					// Prolog, Epilog graphics
					} else if ("Prolog".equals( tokenizer.sval) || "Epilog".equals( tokenizer.sval)){
						i = m_dim;
						m_dim = 2;
                    	readPrologGraphics(tokenizer, prologVector);
                        m_dim = i;
					}
				}
				
				tokenizer.nextToken();
			}

			// In 2D the values belong to the elements,
			// one more vertex line is needed in each direction
			if ( m_dim == 2 ){
				numUVlines++;
				numVertices++;
				for ( i = 0; i < numUVlines*numVertices; i++ ){
					coord.addElement( new PdVector(2));
				}
			}

			deltaU = (uMax - uMin)/(numVertices - 1);
			deltaV = (vMax - vMin)/(numUVlines - 1);

			index = 0;
			// Add new SurfaceGeometry to m_geomArr and to GeomVector
			// This is done after finishing reading the surface
			src = new PgJvxSrc();
			src.setType( 33);
			src.setDimOfVertices( m_dim);
			src.setNumVertices( numUVlines*numVertices);
			PdVector[] vert = src.getVertices();

			for ( i = 0; i < numUVlines; i++ ){
				for ( int j = 0; j < numVertices; j++ ){
					vert[i*numVertices+j].copy( (PdVector)coord.elementAt( index));
					vert[i*numVertices+j].m_data[0] = (uMin + j*deltaU);
					vert[i*numVertices+j].m_data[1] = (vMin + i*deltaV);
					index++;
				}
			}

			// Building internal elements
			src.setDimOfElements( 4);
			// number of element
			src.setNumElements( (numUVlines-1)*(numVertices-1));
			
			src.assureNeighbours();
				
			PiVector[] elem = src.getElements();
			PiVector[] neigh = src.getNeighbours();
			index = 0;

			for ( int j = 0; j < numUVlines - 1; j++ ){
				for ( i = 0; i < numVertices - 1; i++ ){

					elem[index].m_data[0] = j*numVertices + i;
					elem[index].m_data[1] = (j+1)*numVertices + i;
					elem[index].m_data[2] = (j+1)*numVertices + i + 1;
					elem[index].m_data[3] = j*numVertices + i + 1;

					if ( j < numUVlines - 2 ){
						neigh[index].m_data[0] = index + numVertices - 1;
					}

					if ( i < numVertices - 2 ){
						neigh[index].m_data[1] = index + 1;
					}

					if ( j > 0 ){
						neigh[index].m_data[2] = index - numVertices + 1;
					}

					if ( i > 0 ){
						neigh[index].m_data[3] = index - 1;
					}
					
					index++;
				}
			}
			
			geomInitType( src);
			src.showEdges( showMesh);
			if ( m_dim == 3){
				src.showElements( showSurface);
				src.showElementColors( showShading);
				src.showElementBackColors( showShading);
                // Set the elementcolor of each element
				int colNum = (numUVlines-1)*(numVertices-1);
				Color colArrays[][] = new Color[4][];
				for ( i = 0; i <= 3; i++) colArrays[i] = new Color[colNum];
				if ( foundColor ){
					if ( colors[0].size() == colNum){
						for ( int j = 0; j < colNum; j++ ){
							for ( i = 0; i <= 3; i++) {
								colArrays[i][j] = (Color) colors[i].elementAt( j);
							}
						}
						src.setElementColors( colArrays[0]);
						src.setElementBackColors( colArrays[1]);
					} else {
					
						for ( i = 0; i <= 3; i++) {
							currentColor = (Color) colors[i].elementAt( 0);
							for ( int j = 0; j < colNum; j++ ){
								colArrays[i][j] = currentColor;
							}
						}
						src.setElementColors( colArrays[0]);
						src.setElementBackColors( colArrays[1]);					
					}
				} else {
					for ( int j = 0; j < colNum; j++ ){
						for ( i = 0; i <= 3; i++) {
							colArrays[i][j] = Color.white;
						}
					}
					src.setElementColors( colArrays[0]);
					src.setElementBackColors( colArrays[1]);					
				}
				
				if ( foundMeshColor ){
					src.setGlobalEdgeColor( localGlobalEdgeColor);
				} else if ( m_defaultColor != null){
					src.setGlobalEdgeColor( m_defaultColor);
				}
			// check for 2D
			} else if ( m_dim == 2){
				// convert into dim  = 2
				src.setDimOfVertices( 2);
				src.showElements( showSurface);
				src.showElementColors( showShading);
				src.showElementBackColors( showShading);
                // Set the elementcolor of each element
				Color[] colArray;
				colArray = new Color[(numUVlines-1)*(numVertices-1)];
				if ( foundColor ){
					if ( colors[0].size() == colArray.length){
						double offset = ((PdVector)colors[0].elementAt( 0)).m_data[0];
						// colors must be scaled to [0,1] range
						double smin = offset;
						double smax = offset;
						int jc = colArray.length;
						for ( int j = 0; j < jc; j++ ){
							val = ((PdVector)colors[0].elementAt( j)).m_data[0];
							if ( val > smax) smax = val;
							if ( val < smin) smin = val;
						}
						
						if (smin == smax) smax++;
						for ( int j = 0; j < jc; j++ ){
							val = ((PdVector)colors[0].elementAt( j)).m_data[0];
							if ( m_bColorFunctionScaling)val = (val - smin)/(smax - smin);
							// Define Color range here, colorfunction can be modified from script
							if ( m_colorFunction == 0)
								colArray[j] = new Color( (float)val, (float)val, (float)val);
							else
								colArray[j] = new Color( Color.HSBtoRGB( (float)val, 1f, 1f));
						}
						src.setElementColors( colArray);
						src.setElementBackColors( colArray);
					} else {
						
						for ( int j = 0; j < colArray.length; j++ ){
							colArray[j] = Color.gray;
						}
						src.setElementColors( colArray);
						src.setElementBackColors( colArray);
					}
				} else {
					for ( int j = 0; j < colArray.length; j++ ){
							colArray[j] = Color.gray;
					}
					src.setElementColors( colArray);
					src.setElementBackColors( colArray);
				}
				
				if ( foundMeshColor ){
					src.setGlobalEdgeColor( localGlobalEdgeColor);
				}
			}
			
	    	if ( !m_displayOption.hasTag( 22) && m_dim == 3){
                // color the elements by the average height of their vertices
				int extrude = src.getNumElements();
				Color[] topColor 	= new Color[extrude];
				Color[] botColor 	= new Color[extrude];
				double	smin,smax;
				double	offset = vert[0].m_data[2];
				
				smin = offset;
				smax = offset;
				for ( int j = 0; j < numUVlines*numVertices; j++ ){
					if ( vert[j].m_data[2] > smax) smax = vert[j].m_data[2];
					if ( vert[j].m_data[2] < smin) smin = vert[j].m_data[2];
				}
				
				double smindiff = smax - smin;
				double	aveColor;
				PiVector[] elements = src.getElements();
				PdVector[] vertices = src.getVertices();
				PiVector nn;
				int inum;
				double inumd;
				for ( int j = 0; j < extrude; j++ ){
					//ColorPerElement computed from height of vertices
					nn = elements[j];
					inum = nn.getSize();
					inumd = inum;
					aveColor = 0;
					for ( i = 0; i < inum; i++ ){
						aveColor = aveColor +	(vertices[nn.m_data[i]].m_data[2]);
					}
					aveColor = aveColor/inumd;
					if ( m_bColorFunctionScaling)val = (aveColor - smin)/smindiff;
					else val = aveColor;

						// Define Color range here, colorfunction can be modified from script
						if ( m_colorFunction == 0)
							topColor[j] = new Color( (float)val, (float)val, (float)val);
						else
							topColor[j] = new Color( Color.HSBtoRGB( (float)val, 1f, 1f));

					botColor[j] = topColor[j];
				}
				src.setElementColors( topColor);
				src.setElementBackColors( botColor);
			}
			
			// Set edge thickness
			src.setGlobalEdgeSize( edgeThickness);

			// This surface and any Prolog or Epilog graphics are held in m_geomArr. Each call replaces
			// the array before it is appended to m_graphicsVector.
			m_geomArr = new PgJvxSrc[1];
			m_geomArr[0] = src;
			appendPrologGraphics(prologVector);
			m_graphicsVector.addElement( m_geomArr);

            // keep minus sign as ordinary character
			tokenizer.ordinaryChar('-');

			// correct last line read to be able to read next object
			// by normal commands
			tokenizer.pushBack();
			
		} catch (Exception ex){
			PsDebug.warning( "Exception thrown: "+ex+" Line: "+tokenizer.lineno());
			return false;
		}

		return true;
    }


 
//	-----------------------------------------------------------------------------
	/**
	 * Parses integer values up to a closing brace.
	 */
	private static PiVector parseIntVectorNB(StreamTokenizer st) {
		PiVector values = new PiVector();
		try {
			int n = 0;
			while (st.ttype != '}') {
				st.nextToken();
				n++;
				values.setSize(n);
				values.setEntry(n - 1, (int) st.nval);
				st.nextToken();
			}
			return values;
		} catch (Exception ex) {
			PsDebug.warning("parseIntVectorNB throw exception - st.ttype&sval:" + st.ttype + " " + st.sval);
			PsDebug.warning("Exception thrown: " + ex + " Line: " + st.lineno());
			return null;
		}
	}

	//--------------------------------------------------
	// Generic Parser Utilities
	//--------------------------------------------------
	/**
	 * Parses values of any dimension without brackets, e.g. "vertices 307", and puts values into given vector
	 * of size n.
	 */
	private static boolean parseVector(StreamTokenizer st, PdVector values, int n) {
		int i;
		values.setSize(n);
		try {
			st.nextToken();
			boolean doReadOffset = false;
			if (st.ttype == StreamTokenizer.TT_WORD && st.sval.equals("Offset")) {
				doReadOffset = true;
				st.nextToken();
				st.nextToken();
				readNumber(st);
				st.nextToken();
				readNumber(st);
				st.nextToken();
				st.nextToken();
				st.nextToken();
			}
			for (i=0; i<n; ++i) {
				values.m_data[i] = readNumber(st);
				st.nextToken();
			}
			if (doReadOffset) {
				st.nextToken();
			}
			return true;
		} catch (Exception ex) {
			PsDebug.warning("parseVector throw exception - st.ttype&sval:" + st.ttype + " " + st.sval);
			PsDebug.warning("Exception thrown: " + ex + " Line: " + st.lineno());
			return false;
		}
	}

	//--------------------------------------------------
	// Color Parsers
	//--------------------------------------------------
	private static Color readHueColor(StreamTokenizer st) {
		try {
			st.nextToken();
			float h = (float)readNumber(st);
			float s = (float)1.0;
			float b = (float)1.0;
			st.nextToken();
			if (st.ttype == ',') {
				s = (float)readNumber(st);
				st.nextToken();
				b = (float)readNumber(st);
				st.nextToken();
			}
			return new Color(Color.HSBtoRGB(h, s, b));
		} catch (Exception ex) {
			PsDebug.warning("Exception thrown: " + ex + " Line: " + st.lineno());
			return Color.red;
		}
	}
	private static Color readCMYKColor(StreamTokenizer st) {
		PdVector color = new PdVector();
		if (parseVector(st, color, 4)) {
			return new Color((float)(1.0-(color.m_data[0]+color.m_data[3])),
					(float)(1.0-(color.m_data[1]+color.m_data[3])),
					(float)(1.0-(color.m_data[2]+color.m_data[3])));
		} else {
			PsDebug.warning("Reading of CMYKColor failed.");
			return Color.red;
		}
	}
	
	//--------------------------------------------------
	// Graphics Parsers
	//--------------------------------------------------
	private boolean readGraphics(StreamTokenizer st, boolean read_Coords) {
		return readGraphics(st, read_Coords, false);
	}
	/** Reads the graphics of a Prolog or Epilog and moves the geometry arrays it stores into prologVector. */
	private void readPrologGraphics(StreamTokenizer st, Vector prologVector) {
		int numStored = m_graphicsVector.size();
		if (readGraphics(st, false)) {
			while (m_graphicsVector.size() > numStored) {
				prologVector.addElement(m_graphicsVector.elementAt(numStored));
				m_graphicsVector.removeElementAt(numStored);
			}
		}
	}
	/** Appends the geometry arrays of prologVector to m_geomArr. */
	private void appendPrologGraphics(Vector prologVector) {
		for (int k = 0; k < prologVector.size(); k++) {
			PgJvxSrc[] geoms = (PgJvxSrc[]) prologVector.elementAt(k);
			PgJvxSrc[] all = new PgJvxSrc[m_geomArr.length + geoms.length];
			System.arraycopy(m_geomArr, 0, all, 0, m_geomArr.length);
			System.arraycopy(geoms, 0, all, m_geomArr.length, geoms.length);
			m_geomArr = all;
		}
	}
	
	//--------------------------------------------------
	// Misc
	//--------------------------------------------------
  public void setKeyAnimation(boolean deform){m_bIsKeyAnimation=deform;}
}
