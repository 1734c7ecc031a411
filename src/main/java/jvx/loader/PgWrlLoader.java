package jvx.loader;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.Writer;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jv.geom.PgElementSet;
import jv.loader.PgAbstractLoader;
import jv.loader.PvDisplayOption;
import jv.number.PdColor;
import jv.number.PuDouble;
import jv.number.PuString;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgJvxSrc;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuReflect;

import jvx.geom.PwPlatonic;

/** 
 * This is a data file Loader for the formats "Virtual Reality Modeling Language". 
 * It can parse VRML 1.0 and VRML 2.0 data. VRML, the Virtual Reality Modeling Language, 
 * is the VR Internet standard of the Web3D Consortium. 
 * <br>
 * Typical VRML data file:<br>
 * <br>
 * <i>#VRML V1.0 ascii <br>
 * DEF Proto Info { <br>
 * string [ &quot;A 7 dimensional polytope.&quot; ] <br>
 * } <br>
 * DEF Roof1 Separator { <br>
 * Info {string [ &quot;Some information about the roof.&quot; ]} <br>
 * Material { <br>
 * ambientColor 0.4 0.4 0.4 <br>
 * diffuseColor 0.8 0 0 <br>
 * emissiveColor 0 0 0 <br>
 * specularColor 0.313725 0.313725 0.313725 <br>
 * } <br>
 * Coordinate3 { <br>
 * point [ <br>
 * -0.800048 1.90399e-05 1.00002,<br>
 * .<br>
 * .<br>
 * .<br>
 * 0.80081 2.90242e-06 -0.999165 <br>
 * ] <br>
 * } <br>
 * IndexedFaceSet { <br>
 * coordIndex [ <br>
 * 5 4 3 -1, <br>
 * .<br>
 * .<br>
 * .<br>
 * 5 4 7 3 -1 <br>
 * ] <br>
 * } <br>
 * }</i> <br>
 * <br>
 * The specific node classes of VRML 1.0 are <br>
 * 
 * <ul><li>Coordinate3
 * <li>Cube
 * <li>Info
 * <li>NormalBinding
 * <li>OrthographicCamera
 * <li>PerspectiveCamera
 * <li>Separator
 * <li>ShapeHints
 * </ul>
 * Other nodes of a VRML 1.0 file are parsed as VRML 2.0 nodes.
 * <br>
 * The implemented node classes of VRML 2.0 are: <br>
 * <br>
 * Grouping nodes: Anchor, Billboard, Collision, Group, Switch, Transform<br>
 * <br>
 * Shape nodes: Shape, Appearance, Material, ImageTexture<br>
 * <br>
 * Body/Geometry nodes: IndexedFaceSet, IndexedLineSet, PointSet, ElevationGrid, Box, Cone, 
 * Cylinder, Sphere, Color, Coordinate, Normal, TextureCoordinate<br>
 * <br>
 * Light Sources nodes: DirectionalLight, PointLight, SpotLight<br>
 * <br>
 * Other nodes: Background, NavigationInfo, Viewpoint, WorldInfo<br>
 * <br>
 * SharedNodes: DEF/USE keywords<br>
 * <br>
 * The loader maps geometry nodes to PgJvxSrc. Lights, cameras, background and 
 * titles are mapped to PvDisplayOption.<br>
 * <br>
 * Remark: The dynamic behavior described in VRML2.0 (e.g. ROUTE, PROTO, 
 * etc.) is not supported.<br>
 */
public final class PgWrlLoader extends PgAbstractLoader {

    protected String m_currentName;
     
    // holds the current name set by an Info node entry.

    private static final String StrSpace = " "; // string for space symbol

    private static final String StrNL = "\n"; // string for newline symbol

    private static final String Str1CBracket = "}\n"; // string for closing curly bracket

    private static final String Str1Bracket = "]\n"; // string for closing square bracket

    private static final String StrNegOne = "-1"; // string for index termination symbol in .wrl.

    private static final String Str1Zero = "0"; // string for 1 dimensional zero filling

    private static final String Str2Zero = "0 0"; // string for 2 dimensional zero filling

    private static final String Str3Zero = "0 0 0"; // string for 3 dimensional zero filling

    private static final String Str3One = "1 1 1"; // string for 3 dimensional one filling of a missing color

    private static final String FALSE = "FALSE\n"; // string for "FALSE"

    private static final String TRUE = "TRUE\n"; // string for "TRUE"

    // NormalBinding internal tokens

    private static final int DEFAULT = 0;

    private static final int OVERALL = 1;

    private static final int PER_VERTEX = 2;

    private static final int PER_VERTEX_INDEXED = 3;

    private static final int PER_FACE = 4;

    private static final int PER_FACE_INDEXED = 5;

    private static final int PER_PART = 6;

    private static final int PER_PART_INDEXED = 7;

    // ShapeHints internal tokens

    private static final int UNKNOWN_ORDERING = 20;

    private static final int CLOCKWISE = 21;

    private static final int COUNTERCLOCKWISE = 22;

    private static final int UNKNOWN_SHAPE_TYPE = 23;

    private static final int SOLID = 24;

    private static final int CONVEX = 26;

    // VRML 1.0 globals

    private boolean m_bVRML_1_MODE = false;

    private Color m_colorDiffuse;

    private Color m_colorEmissive;

    private Color m_colorSpecular;

    private Double m_shininess;

    private Double m_transparency;

    private PdVector m_vertex[];

    private Color m_color[];

    private int m_normalBinding = PER_VERTEX_INDEXED; // that's what is expected by default in VRML 1.0.

    private double m_creaseAngle = 0.;

    // the hashtable with all defined nodes that can be accessed (USE) later.

    private Hashtable m_namedItems;

    // the hashtable with all geometries.

    private Hashtable m_geometries;

    /** 
     * Draw Transform node containing the shape of the given geometry, 
     * built from the model matrix of the geometry.
     */
    protected static void drawTransform( StringBuffer out, PgJvxSrc src ) {
        out.append( "Transform {\n" );
        // The uniform scale is taken from the length of the first column. Dividing the matrix by
        // it leaves the pure rotation for getRotation, so a non-uniform scale is written as
        // uniform. A copy is divided, so the geometry keeps its matrix.
        PdMatrix mat = PdMatrix.copyNew( src.getModelMatrix() );
        double scale = mat.getColumn( 0 ).length();
        PdVector transl = mat.getColumn( 3 );
        // Truncating the fourth column to 3 entries keeps only the translation.
        transl.setSize( 3 );
        mat.multScalar( 1.0 / scale );
        PdVector axis = new PdVector( 3 );
        Double angle = PuReflect.getRotation( mat, axis );
        out.append( "rotation    " + axis.getEntry( 0 ) + StrSpace
                + axis.getEntry( 1 ) + StrSpace + axis.getEntry( 2 ) + StrSpace
                + angle.floatValue() + StrNL );
        String trans = String.valueOf( ( float ) scale );
        out.append( "scale       " + trans + StrSpace + trans + StrSpace + trans
                + StrNL );
        out
                .append( "translation " + transl.getEntry( 0 ) + StrSpace
                        + transl.getEntry( 1 ) + StrSpace + transl.getEntry( 2 )
                        + StrNL );
        // children
        out.append( "children [\n" );
        drawShape( out, src );
        out.append( "]\n" );
        out.append( Str1CBracket ); // closing the Transform node.

    }

    /**
     * Parse the input contents and extract the geometries contained inside.
     */
    protected synchronized PgJvxSrc[] parse( BufferedReader input ) {
        // read VRML standard header of stream.
        try {
            String line = input.readLine();
            if( line == null || !line.startsWith( "#VRML" ) ) {
                PsDebug.warning( "not a a VRML stream" );
                return null;
            }
            if( line.startsWith( "#VRML V1.0" ) ) {
                PsDebug.warning( "Parsing of VRML 1.0 format not fully supported." );
                m_bVRML_1_MODE = true;
            }
        } catch( java.io.IOException ioex ) {
            PsDebug.warning( "Failed to parse header of VRML reader" );
            return null;
        }

        // set stream tokenizer.
        StreamTokenizer st = new StreamTokenizer( input );
        // The tokenizer is reconfigured so that numbers arrive as TT_WORD tokens, never TT_NUMBER.
        // Every parser reads st.sval and checks for TT_WORD, so removing the digit, sign or dot
        // word settings would make every numeric read return null.
        st.eolIsSignificant( false );
        st.commentChar( '#' );
        // Quotes start out as ordinary characters. Only parseString and parseMFString switch them
        // to quote characters, and they switch them back afterwards.
        st.ordinaryChar( '\"' );
        st.ordinaryChar( '-' );
        st.ordinaryChar( '+' );
        st.ordinaryChar( '.' );
        st.ordinaryChars( '0', '0' );
        st.ordinaryChars( '1', '9' );
        st.wordChars( '^', '^' );
        st.wordChars( '&', '&' );
        st.wordChars( '$', '$' );
        st.wordChars( '(', '(' );
        st.wordChars( ')', ')' );
        st.wordChars( '~', '~' );
        st.wordChars( '@', '@' );
        st.wordChars( '-', '-' );
        st.wordChars( '+', '+' );
        st.wordChars( '*', '*' );
        st.wordChars( '0', '0' );
        st.wordChars( '1', '9' );
        st.wordChars( '.', '.' );
        st.wordChars( ',', ',' );
        st.wordChars( ';', ';' );
        st.wordChars( '_', '_' );
        st.wordChars( ':', ':' );
        // Commas and '=' count as whitespace, so "1 2 3, 4 5 6" reads as a flat run of words. The
        // comma is declared a word char above first, and this later call overrides that.
        st.whitespaceChars( ',', ',' );
        st.whitespaceChars( '=', '=' );

        // no names defined so far.
        m_namedItems = new Hashtable();
        // no geometries added so far.
        m_geometries = new Hashtable();
        // default material color of VRML 1.0.
        if( m_bVRML_1_MODE ) {
            m_colorDiffuse = Color.white;
        }
        // start parsing
        parseVrml( st, null );

        // fill geometry array.
        PgJvxSrc[] array = null;
        // The array order follows Hashtable enumeration, not file order. Geometries with the same
        // name overwrite each other, so only the last one with a given name survives.
        if( m_geometries.size() > 0 ) {
            array = new PgJvxSrc[m_geometries.size()];
            int idx = 0;
            Enumeration enumerator = m_geometries.elements();
            while( enumerator.hasMoreElements() ) {
                array[idx++] = ( PgJvxSrc ) enumerator.nextElement();
            }
        }
        // erase temporary hashtables.
        m_namedItems = null;
        m_geometries = null;
        // VRML 1.0 state is reset only for the fields listed here. The shininess, specular color,
        // transparency, normal binding and crease angle values set by one parse stay on the
        // instance until the next Separator reset.
        if( m_bVRML_1_MODE ) {
            m_bVRML_1_MODE = false;
            m_vertex = null;
            m_color = null;
            m_colorDiffuse = null;
            m_colorEmissive = null;
        }
        return array;
    }

    /** 
     * Parse textImage and extract filename assigned to it.
     */
    private static String parseTexImage( StreamTokenizer st ) throws IOException {

    	String[] texUrl = null;
    	String url = null;
    	st.nextToken();
        if( "ImageTexture".equals( st.sval ) ) { //ImageTexture
            st.nextToken(); // {

            while( true ) {
                url = parseWord( st ); // either url or repeatS or something else.

                if( url == null ) {
                    break;
                }

                if( url.equals( "url" ) ) {
                	texUrl = parseMFString( st );
                } else if( url.equals( "repeatS" ) ) {
                    parseBoolean( st );
                } else if( url.equals( "repeatT" ) ) {
                    parseBoolean( st );
                }
            }
            if (texUrl != null)
            	url = texUrl[0];
        } else if( "MovieTexture".equals( st.sval ) ) { //MovieTexture
            // not yet supported.
            PsDebug.warning( "movie texture not supported yet." );
            return null;
        } else if( "PixelTexture".equals( st.sval ) ) { //PixelTexture
            // not yet supported.
            PsDebug.warning( "pixel texture not supported yet." );
            return null;
        } else {
            throw new java.io.IOException( "failed parsing texture image" );
        }
    	return url;
    }

    /**
     * Parse ColorSet statement and extract the colors in the given array.
     */
    private Hashtable parseColorSet( StreamTokenizer st ) throws IOException {
        st.nextToken();
        if( !"Color".equals( st.sval ) ) {
            throw new IOException( st.toString() );
        }
        st.nextToken(); // {
        st.nextToken(); // color.

        Color[] cArray = parseMFColor( st );
        if( cArray == null ) {
            return null;
        }
        if( m_bVRML_1_MODE ) {
            m_color = cArray;
        }
        Hashtable item = new Hashtable();
        item.put( "color", cArray ); // store array of colors
        st.nextToken(); // }
        return item;
    }

    /**
     * Draw Pointset of given element set.
     */
    protected static void drawPointSet( StringBuffer out, PgJvxSrc src ) {
        out.append( "geometry PointSet {\n" );
        // coords
        createCoord( out, src.getDimOfVertices(), src.getNumVertices(), src
                .getVertices() );
        boolean pervertexcolured = src.getVertexColors() == null ? false : true;
        if( pervertexcolured ) {
            createColors( out, src.getNumVertices(), src.getVertexColors() );
        }
        out.append( Str1CBracket ); // closing the PointSet node.

    }

    /**
     * This overload is for element sets and sets no shininess. The current name is used once and
     * then cleared.
     */
    private void assignVRML1Globals( PgElementSet cmplx ) {
        if( m_currentName != null ) {
            cmplx.setName( m_currentName );
            m_currentName = null;
        }
        if( m_colorDiffuse != null ) {
            cmplx.setGlobalElementColor( m_colorDiffuse );
        }

        if( m_colorSpecular != null ) {
            cmplx.setSpecularColor( m_colorSpecular );
        }
        if( m_transparency != null ) {
            cmplx.setTransparency( m_transparency );
            if( m_transparency > 0. ) {
                cmplx.showTransparency( true );
            }
        }
    }

    /**
     * Parse boolean and return object if successful.
     */
    private static Boolean parseBoolean( StreamTokenizer st ) throws IOException {
        if( st.nextToken() != StreamTokenizer.TT_WORD ) {
            return null; // parsing not successful.
        }
        // Any word other than a case-insensitive "true" yields FALSE. A non-word token yields
        // null, which the many callers that unbox directly turn into a NullPointerException.
        return new Boolean( st.sval != null
                && st.sval.equalsIgnoreCase( "true" ) ); // return true or false.
    }

    /**
     * Read VRML data from reader.
     */
    public PgJvxSrc[] read( BufferedReader reader ) {
        if( reader == null ) {
            PsDebug.warning( "missing buffered reader" );
            return null;
        }
        PgJvxSrc[] geometries = parse( reader );
        if( geometries == null ) {
            PsDebug.warning( "error when parsing reader" );
            return null;
        }
        return geometries;
    }

    /**
     * Parse IndexedLineSet statement and extract the vertices & co. in the given array.
     */
    private Hashtable parseIndexedLineSet( String name, StreamTokenizer st )
            throws IOException {
        // key word 'IndexedLineSet'.
        st.nextToken();

        if( !"IndexedLineSet".equals( st.sval ) ) {
            throw new IOException( st.toString() );
        }
        st.nextToken(); // {

        // prepare all possible items.
        Color[] color = null;
        PdVector[] coord = null;
        PiVector[] colorIndex = null;
        boolean colorPerVertex = true;
        PiVector[] coordIndex = null;
        PgJvxSrc cmplx;
        cmplx = new PgJvxSrc();
        if( name != null ) {
            cmplx.setName( name );
        }

        if( m_bVRML_1_MODE ) {
            if( name != null )
                m_currentName = null; // once used, the currentname must not be used again.
            assignVRML1Globals( cmplx );
        }
        // Type 32 marks a polygon set. It is exported as an IndexedLineSet and uses the polygon
        // colors.
        cmplx.setType( 32 );
        cmplx.showEdges( true );
        cmplx.showPolygons( true );
        // parse field of IndexedLineSet.
        Hashtable item = new Hashtable();
        while( true ) {
            String key = parseWord( st ); // either Coordinate or CoordIndex or Color or ....

            if( key == null ) {
                break;
            }

            if( key.equals( "coord" ) ) {
                Hashtable info = parseSFNode( st );
                if( info == null ) {
                    return null;
                }
                coord = ( PdVector[] ) info.get( "point" );
            } else if( key.equals( "coordIndex" ) ) {
                coordIndex = parseElementArray( st );
            } else if( key.equals( "color" ) ) {
                Hashtable info = parseSFNode( st );
                if( info == null ) {
                    return null;
                }
                color = ( Color[] ) info.get( "color" );
            } else if( key.equals( "colorPerVertex" ) ) {
                colorPerVertex = parseBoolean( st ).booleanValue();
                item.put( "colorPerVertex", Boolean.valueOf( colorPerVertex ) );
            } else if( key.equals( "colorIndex" ) ) {
                if( !colorPerVertex ) {
                    colorIndex = PiVector.realloc( null, 1 );
                    int dimfield = 1000;
                    if( coordIndex != null )
                        dimfield = coordIndex.length;
                    st.nextToken(); // [
                    colorIndex[0] = parseIntegerArray( st, dimfield );
                    st.nextToken(); // ]
                } else {
                    colorIndex = parseElementArray( st );
                }
            } else {
                st.pushBack();
                parseUnknown( st );
            }
        }

        if( m_bVRML_1_MODE ) {
            // Assign vertices.
            if( m_vertex != null ) {
                cmplx.setNumVertices( m_vertex.length );
                cmplx.setVertices( m_vertex );
            }

            // Assign elements.
            if( coordIndex != null ) {
                cmplx.setNumPolygons( coordIndex.length );
                cmplx.setPolygons( coordIndex );
            } else {
                PsDebug.warning( "missing polygon array in IndexedFaceSet" );
            }

            if( m_color != null ) {
                if( m_color.length == cmplx.getNumVertices() ) {
                    cmplx.setVertexColors( m_color );
                    cmplx.showVertexColors( true );
                } else if( m_color.length == cmplx.getNumPolygons() ) {
                    cmplx.setPolygonColors( m_color );
                    cmplx.showPolygonColors( true );
                } else {
                    PsDebug
                            .warning( "length of color and vertex/polygon arrays differ" );
                }
            } else if( m_colorDiffuse != null ) {
                cmplx.setGlobalPolygonColor( m_colorDiffuse );
            } else if( m_colorEmissive != null ) {
                cmplx.setGlobalPolygonColor( m_colorEmissive );
            }
        }

        else {
            // Assign vertices.
            if( coord != null ) {
                cmplx.setNumVertices( coord.length );
                cmplx.setVertices( coord );
            } else {
                PsDebug.warning( "missing vertex array" );
            }

            // Assign elements.
            if( coordIndex != null ) {
                cmplx.setNumPolygons( coordIndex.length );
                cmplx.setPolygons( coordIndex );
            } else {
                PsDebug.warning( "missing polygon array" );
            }

            // Insert colors after reading all vertices.
            if( color != null ) {
                int numElements = cmplx.getNumPolygons();
                if( !colorPerVertex ) {
                    // extract colors per element.
                    if( colorIndex != null ) {
                        if( colorIndex[0] != null
                                && colorIndex[0].getSize() >= numElements ) {
                            Color[] eleColor = new Color[numElements];
                            for( int ii = 0; ii < numElements; ++ii ) {
                                eleColor[ii] = color[colorIndex[0].m_data[ii]];
                            }
                            cmplx.setPolygonColors( eleColor );
                            cmplx.showPolygonColors( true );
                        } else {
                            PsDebug
                                    .warning( "colorIndex array missing or smaller than polygon array" );
                        }
                    } else
                    // No color index given. Assume direct coloring of elements.
                    {
                        cmplx.setPolygonColors( color );
                        cmplx.showPolygonColors( true );
                    }
                } else {
                    // Extract colors per vertex.
                    if( colorIndex != null ) {
                        // This compares the number of index lists to the polygon count. Each
                        // polygon's color is the plain mean of the colors its indices name.
                        if( colorIndex.length >= numElements ) {
                            // color of each polygon is the mean of its vertex colors.
                            Color[] polygonColors = new Color[numElements];
                            float r, g, b;
                            int zz;
                            for( int ii = 0; ii < numElements; ++ii ) {
                                r = 0;
                                g = 0;
                                b = 0;
                                zz = colorIndex[ii].getSize();
                                for( int jj = 0; jj < zz; jj++ ) {
                                    r += color[( colorIndex[ii].m_data[jj] )]
                                            .getRed();
                                    g += color[( colorIndex[ii].m_data[jj] )]
                                            .getGreen();
                                    b += color[( colorIndex[ii].m_data[jj] )]
                                            .getBlue();
                                }
                                polygonColors[ii] = new Color( r / ( zz * 255 ), g
                                        / ( zz * 255 ), b / ( zz * 255 ) );
                            }
                            cmplx.setPolygonColors( polygonColors );
                            cmplx.showPolygonColors( true );
                        } else {
                            PsDebug
                                    .warning( "colorIndex array smaller than element array" );
                        }
                    }
                    // no colorIndex defined, assume color per vertex.
                    else {
                        cmplx.setVertexColors( color );
                        cmplx.showPolygonColors( true );
                        cmplx.showSmoothElementColors( true );
                        cmplx.showElementFromVertexColors( true );
                        cmplx.showEdgeColorFromVertices( true );
                    }

                }
            }
        }

        // store geometry
        m_geometries.put( cmplx.getName(), cmplx );
        item.put( "geometry", cmplx );
        return item;
    }

    /**
     * Assign all globals to the geometry.
     */
    private void assignVRML1Globals( PgJvxSrc cmplx ) {
        if( m_currentName != null ) {
            cmplx.setName( m_currentName );
            m_currentName = null;
        }
        if( m_colorDiffuse != null ) {
            cmplx.setGlobalElementColor( m_colorDiffuse );
        }

        if( m_colorSpecular != null ) {
            cmplx.setSpecularColor( m_colorSpecular );
        }
        if( m_shininess != null ) {
            cmplx.setShininess( m_shininess );
        }
        if( m_transparency != null ) {
            cmplx.setTransparency( m_transparency );
            if( m_transparency > 0. ) {
                cmplx.showTransparency( true );
            }
        }
    }

    /**
     * Parse Billboard statement and extract the parameters in the given array.
     */
    private Hashtable parseBillboard( StreamTokenizer st, Vector lst )
            throws IOException {
        // key word 'Billboard'.
        st.nextToken();

        if( !"Billboard".equals( st.sval ) ) { // Billboard
            throw new IOException( st.toString() );
        }

        if( st.nextToken() != '{' )
            return null;
        Vector children = new Vector();
        // parse field of Billboard.
        Hashtable item = new Hashtable();
        while( true ) {
            String key = parseWord( st ); // either children or something else.

            if( key == null ) {
                break;
            }

            if( key.equals( "axisOfRotation" ) ) {
                PdVector xr = parsePdVector( st, 3 ); // axisOfRotation
                if( xr != null ) {
                    item.put( "axisOfRotation", xr );
                }
            } else if( key.equals( "children" ) ) {
                item.put( "children", parseMFNode( st, children ) ); // children.
            } else if( key.equals( "bboxCenter" ) ) {
                PdVector xr = parsePdVector( st, 3 ); // bboxCenter
                if( xr != null ) {
                    item.put( "bboxCenter", xr );
                }
            } else if( key.equals( "bboxSize" ) ) {
                PdVector xr = parsePdVector( st, 3 ); // bboxSize
                if( xr != null ) {
                    item.put( "bboxSize", xr );
                }
            } else {
                st.pushBack();
                Hashtable info = parseSFNode( st ); // identifier of successive info.

                if( info != null ) {
                    item.put( key, info );
                }
            }
        }

        // add all detected children to given list
        if( lst != null ) {
            Enumeration en = children.elements();
            while( en.hasMoreElements() ) {
                lst.addElement( en.nextElement() );
            }
        }
        return item;
    }

    /**
     * Draw Normals.
     */
    protected static void createNormals( StringBuffer out, int dim, int num,
            PdVector[] normals ) {
        out.append( "normal Normal {\n" );
        out.append( "vector [\n" );
        // prepare getting of data arrays.
        double[] resArr;
        for( int i = 0; i < num; i++ ) {
            resArr = normals[i].m_data;
            if( dim < 1 ) {
                out.append( Str3Zero );
            }
            // store all parameters in a row
            else {
                out.append( ( float ) resArr[0] );
                out.append( StrSpace );
                if( dim < 2 ) {
                    out.append( Str2Zero );
                } else {
                    out.append( ( float ) resArr[1] );
                    out.append( StrSpace );
                    if( dim < 3 ) {
                        out.append( Str1Zero );
                    } else {
                        out.append( ( float ) resArr[2] );
                    }
                }
            }
            if( i < num - 1 )
                out.append( "," );
            out.append( StrNL );
        }
        // closing Normal section.
        out.append( Str1Bracket );
        out.append( Str1CBracket );
    }

    /**
     * Parse DirectionalLight statement and add a light to the display options.
     */
    private Hashtable parseDirectionalLight( String name, StreamTokenizer st )
            throws IOException {
        // key word 'DirectionalLight'.
        st.nextToken();
        if( !"DirectionalLight".equals( st.sval ) ) {
            throw new IOException( st.toString() );
        }
        st.nextToken(); // {

        // prepare light source.

        if( m_displayOption == null ) {
            m_displayOption = new PvDisplayOption();
        }

        int light = m_displayOption.getNumLights();
        m_displayOption.setNumLights( light + 1 );
        if( name != null ) {
            m_displayOption.setLightName( light, name );
        }
        m_displayOption.setLightType( light, 1 );
        m_displayOption.setLightIntensity( light, 1. );
        m_displayOption.setLightColor( light, Color.white );
        m_displayOption.setLightInterest( light, new PdVector( 0., 0., 0. ) );
        m_displayOption.setLightPosition( light, new PdVector( 0., 0., 1. ) );
        m_displayOption.setLightSwitchedOn( light, true );

        // parse parameters of DirectionalLight node.
        Hashtable item = new Hashtable();
        while( true ) {
            String key = parseWord( st ); // either direction or color or ...

            if( key == null ) {
                break;
            }

            if( key.equals( "ambientIntensity" ) )
                continue;

            if( key.equals( "color" ) ) {
                Color col = parseColor( st );
                m_displayOption.setLightColor( light, col );
                item.put( "color", col );

            } else if( key.equals( "direction" ) ) {
                PdVector dir = parsePdVector( st, 3 );
                // normalize direction.
                if( !dir.normalize() ) {
                    PsDebug.warning( "normalization of light direction failed." );
                    continue;
                }
                // VRML direction points into scene, JavaView light position to an observer.
                dir.multScalar( -1. );
                m_displayOption.setLightPosition( light, dir );
                dir.multScalar( -1. );
                item.put( "direction", dir );

            } else if( key.equals( "intensity" ) ) {
                Double intens = parseDouble( st );
                m_displayOption.setLightIntensity( light, intens.doubleValue() );
                item.put( "intensity", intens );

            } else if( key.equals( "on" ) ) {
                Boolean on = parseBoolean( st );
                m_displayOption.setLightSwitchedOn( light, on.booleanValue() );
                item.put( "on", on );

            } else {
                continue; // ignore other fields.
            }
        }
        // switch lighting on when done.
        if( m_displayOption.isLightSwitchedOn( light ) ) {
            m_displayOption.setLightingModel( 1 );
        }

        return item;
    }

    /**
     * Parse Box statement and create a scaled cube.
     */
    private Hashtable parseBox( String name, StreamTokenizer st )
            throws IOException {
        // key word 'Box'.
        st.nextToken();

        if( !"Box".equals( st.sval ) ) {
            throw new IOException( st.toString() );
        }
        st.nextToken(); // {

        // prepare all possible items.
        PgJvxSrc cmplx;
        PdVector size = new PdVector( 2., 2., 2. );

        // parse field of Box.
        Hashtable item = new Hashtable();
        while( true ) {
            String key = parseWord( st ); // either size or something else.

            if( key == null ) {
                break;
            }

            if( key.equals( "size" ) ) {
                size = parsePdVector( st, 3 );
                item.put( "size", size );

            } else {
                st.pushBack();
                parseUnknown( st );
            }
        }

        // compute cube according to Sizes.
        PwPlatonic lattice = new PwPlatonic();
        lattice.setSolidType( PwPlatonic.CUBE );
        lattice.compute();
        PgElementSet geometry = ( PgElementSet ) lattice.getGeometry();
        // The reference cube's extent is measured rather than assumed, so the scale sizes it to
        // exactly size.x by size.y by size.z. The defaults of 2 give a cube from -1 to 1.
        PdVector[] bounds = geometry.getBounds();
        PdVector diff = PdVector.subNew( bounds[1], bounds[0] );
        // apply scaling to cube.
        PdMatrix scale = new PdMatrix( 4 );
        scale.setIdentity();
        for( int i = 0; i < 3; i++ ) {
            scale.setEntry( i, i, size.getEntry( i ) / diff.getEntry( i ) );
        }
        // The scale is baked into the vertices and the matrix is cleared, so the geometry ends up
        // with no model matrix.
        geometry.setModelMatrix( scale );
        geometry.applyModelingMatrix();
        geometry.setModelMatrix( null );

        // finish conversion from pgElementSet to PgJvxSrc.
        cmplx = geometry.getJvx();
        if( name != null ) {
            cmplx.setName( name );
        }
        if( m_bVRML_1_MODE ) {
            if( name != null )
                m_currentName = null; // once used, the currentname must not be used again.
            assignVRML1Globals( cmplx );
        }
        cmplx.setType( 33 );
        cmplx.showEdges( false );
        // store geometry
        m_geometries.put( cmplx.getName(), cmplx );
        item.put( "geometry", cmplx );
        return item;
    }

    /**
     * Parse double and return object if successful.
     */
    private static Double parseDouble( StreamTokenizer st ) throws IOException {
        if( st.nextToken() != StreamTokenizer.TT_WORD ) {
            return null; // parsing not successful.
        }
        // parse double value.
        return new Double( PuDouble.parseDouble( st.sval ) );
    }

    /**
     * Parse Sphere statement and create a sphere.
     */
    private Hashtable parseSphere( String name, StreamTokenizer st )
            throws IOException {
        // key word 'Sphere'.
        st.nextToken();

        if( !"Sphere".equals( st.sval ) ) {
            throw new IOException( st.toString() );
        }
        st.nextToken(); // {

        // prepare all possible items.
        PgElementSet geometry;
        double size = 1.;
        PgJvxSrc cmplx;
        // parse field of Sphere.
        Hashtable item = new Hashtable();
        while( true ) {
            String key = parseWord( st ); // either radius or something else.

            if( key == null ) {
                break;
            }

            if( key.equals( "radius" ) ) {
                Double dm = parseDouble( st );
                size = dm.doubleValue();
                item.put( "radius", dm );
            } else {
                st.pushBack();
                parseUnknown( st );
            }
        }

        // compute sphere with given radius.
        geometry = new PgElementSet( 3 );
        geometry.computeSphere( 17, 9, size );
        // finish conversion from pgElementSet to PgJvxSrc.
        cmplx = geometry.getJvx();
        if( name != null ) {
            cmplx.setName( name );
        }
        if( m_bVRML_1_MODE ) {
            if( name != null )
                m_currentName = null; // once used, the currentname must not be used again.
            assignVRML1Globals( cmplx );
        }
        cmplx.setType( 33 );
        cmplx.showEdges( false );
        // store geometry
        m_geometries.put( cmplx.getName(), cmplx );
        item.put( "geometry", cmplx );
        return item;
    }

    /**
     * Parse PointLight statement and add a light to the display options.
     */
    private Hashtable parsePointLight( String name, StreamTokenizer st )
            throws IOException {
        // key word 'PointLight'.
        st.nextToken();
        if( !"PointLight".equals( st.sval ) ) {
            throw new IOException( st.toString() );
        }
        st.nextToken(); // {

        // prepare light source.

        if( m_displayOption == null ) {
            m_displayOption = new PvDisplayOption();
        }

        int light = m_displayOption.getNumLights();
        m_displayOption.setNumLights( light + 1 );
        if( name != null ) {
            m_displayOption.setLightName( light, name );
        }
        m_displayOption.setLightType( light, 2 );
        m_displayOption.setLightIntensity( light, 1. );
        m_displayOption.setLightColor( light, Color.white );
        m_displayOption.setLightInterest( light, new PdVector( 0., 0., 0. ) );
        m_displayOption.setLightPosition( light, new PdVector( 0., 0., 0. ) );
        m_displayOption.setLightSwitchedOn( light, true );

        // a large falloff, since VRML lights reach up to their radius.
        m_displayOption.setLightFalloff( light, 100. );

        // parse parameters of PointLight node.
        Hashtable item = new Hashtable();
        while( true ) {
            String key = parseWord( st ); // either location or color or ...

            if( key == null ) {
                break;
            }

            if( key.equals( "ambientIntensity" ) )
                continue;

            if( key.equals( "color" ) ) {
                Color col = parseColor( st );
                m_displayOption.setLightColor( light, col );
                item.put( "color", col );

            } else if( key.equals( "intensity" ) ) {
                Double intens = parseDouble( st );
                m_displayOption.setLightIntensity( light, intens.doubleValue() );
                item.put( "intensity", intens );

            } else if( key.equals( "location" ) ) {
                PdVector pos = parsePdVector( st, 3 );
                m_displayOption.setLightPosition( light, pos );
                item.put( "location", pos );

            } else if( key.equals( "on" ) ) {
                Boolean on = parseBoolean( st );
                m_displayOption.setLightSwitchedOn( light, on.booleanValue() );
                item.put( "on", on );

            } else if( key.equals( "radius" ) ) {
                Double rad = parseDouble( st );
                m_displayOption.setLightFalloff( light, rad.doubleValue() );
                item.put( "radius", rad );

            } else {
                continue; // ignore other fields.
            }
        }
        // switch lighting on when done.
        if( m_displayOption.isLightSwitchedOn( light ) ) {
            m_displayOption.setLightingModel( 1 );
        }

        return item;
    }

    /**
     * Parse SpotLight statement and add a light to the display options.
     */
    private Hashtable parseSpotLight( String name, StreamTokenizer st )
            throws IOException {
        // key word 'SpotLight'.
        st.nextToken();
        if( !"SpotLight".equals( st.sval ) ) {
            throw new IOException( st.toString() );
        }
        st.nextToken(); // {

        // prepare light source.

        if( m_displayOption == null ) {
            m_displayOption = new PvDisplayOption();
        }

        int light = m_displayOption.getNumLights();
        m_displayOption.setNumLights( light + 1 );
        if( name != null ) {
            m_displayOption.setLightName( light, name );
        }
        m_displayOption.setLightType( light, 3 );
        m_displayOption.setLightIntensity( light, 1. );
        m_displayOption.setLightColor( light, Color.white );
        m_displayOption.setLightAngle( light, 0.5 * Math.PI );//default angle of spotlight

        m_displayOption.setLightCorona( light, 0. );
        m_displayOption.setLightInterest( light, new PdVector( 0., 0., -1. ) );
        m_displayOption.setLightPosition( light, new PdVector( 0., 0., 0. ) );
        m_displayOption.setLightSwitchedOn( light, true );
        // default: large falloff (like cutoff in vrml).
        m_displayOption.setLightFalloff( light, 100. );

        // parse parameters of SpotLight node.
        Hashtable item = new Hashtable();
        while( true ) {
            String key = parseWord( st ); // either direction or color or ...

            if( key == null ) {
                break;
            }

            if( key.equals( "ambientIntensity" ) )
                continue;

            if( key.equals( "color" ) ) {
                Color col = parseColor( st );
                m_displayOption.setLightColor( light, col );
                item.put( "color", col );

            } else if( key.equals( "intensity" ) ) {
                Double intens = parseDouble( st );
                m_displayOption.setLightIntensity( light, intens.doubleValue() );
                item.put( "intensity", intens );

            } else if( key.equals( "beamWidth" ) ) {
                Double angle = parseDouble( st );
                m_displayOption.setLightAngle( light, angle.doubleValue() );
                item.put( "beamWidth", angle );

            } else if( key.equals( "cutOffAngle" ) ) {
                Double cutoff = parseDouble( st );
                // cutOffAngle is written into the light intensity, replacing any intensity set
                // earlier in the node.
                m_displayOption.setLightIntensity( light, cutoff.doubleValue() );
                item.put( "cutOffAngle", cutoff );

            } else if( key.equals( "direction" ) ) {
                PdVector dir = parsePdVector( st, 3 );
                // normalize direction.
                if( !dir.normalize() ) {
                    PsDebug.warning( "normalization of light direction failed." );
                    continue;
                }
                // also we need to correct the target point now!
                PdVector target = PdVector.addNew( m_displayOption
                        .getLightPosition( light ), dir );
                m_displayOption.setLightInterest( light, target );
                item.put( "direction", dir );

            } else if( key.equals( "location" ) ) {
                // keep the direction while moving the light.
                PdVector dir = PdVector.subNew( m_displayOption
                        .getLightInterest( light ), m_displayOption
                        .getLightPosition( light ) );
                PdVector pos = parsePdVector( st, 3 );
                m_displayOption.setLightPosition( light, pos );
                PdVector target = PdVector.addNew( pos, dir );
                m_displayOption.setLightInterest( light, target );
                item.put( "location", pos );

            } else if( key.equals( "on" ) ) {
                Boolean on = parseBoolean( st );
                m_displayOption.setLightSwitchedOn( light, on.booleanValue() );
                item.put( "on", on );

            } else if( key.equals( "radius" ) ) {
                Double rad = parseDouble( st );
                m_displayOption.setLightFalloff( light, rad.doubleValue() );
                item.put( "radius", rad );

            } else {
                continue; // ignore other fields.
            }
        }
        // switch lighting on when done.
        if( m_displayOption.isLightSwitchedOn( light ) ) {
            m_displayOption.setLightingModel( 1 );
        }

        return item;
    }

    /**
     * Parse integer array.
     */
    private static PiVector parseIntegerArray( StreamTokenizer st, int dim )
            throws IOException {
        // parse parameters.
        PiVector array = new PiVector( dim );
        try {
            for( int i = 0; i < dim; i++ ) {
                // Exactly dim indices must follow. One fewer, for example because of the closing
                // ']', returns null, and that ']' has then been consumed.
                if( st.nextToken() != StreamTokenizer.TT_WORD ) {
                    return null; // parsing not successful.
                }
                // parse integer value.
                array.setEntry( i, Integer.parseInt( st.sval ) );
            }
        } catch( NumberFormatException nfe ) {
            PsDebug.warning( "wrong format in integer string = " + st.sval );
            return null;
        }
        return array;
    }

    /**
     * Parse word and return string if successful.
     */
    private static String parseWord( StreamTokenizer st ) throws IOException {
        if( st.nextToken() != StreamTokenizer.TT_WORD ) {
            return null; // parsing not successful.
        }
        return st.sval;
    }

    /**
     * Parse vrml statement and return key if successfull.
     */
    private Hashtable parseVrml( StreamTokenizer st, Hashtable table ) {
        Hashtable item = new Hashtable();

        try {
            while( true ) {
                // Only words may start a top-level statement. A stray '{', '[' or '}' at this
                // level aborts the whole parse, and the geometries collected so far are still
                // returned by parse().
                switch( st.nextToken() ) {
                case StreamTokenizer.TT_WORD:
                    st.pushBack(); // push back identifier for next parsing.

                    Hashtable field = parseSFNode( st ); // read and store field, identifier of one or several vrml structures, e.g. geometry/background/light etc.

                    // is it a geometry node?
                    if( field != null ) {
                        String key = ( String ) field.get( "vrmlType" );
                        if( key != null ) {
                            item.put( key, field );
                        } else {
                            PsDebug.warning( "missing vrml type." );
                        }
                    }
                    break;
                case StreamTokenizer.TT_EOF:
                    return item;
                default:
                    throw new IOException( st.toString() );
                }
            }

        } catch( java.io.IOException ioe ) {
            PsDebug
                    .warning( ioe,
                            "Parsing broke abnormally\n\tIOException thrown e = "
                                    + ioe );
        }
        return null;
    }

    /**
     * Parse Appearance statement and extract material and texture.
     */
    private Hashtable parseAppearance( StreamTokenizer st ) throws IOException {
        // key word 'Appearance'.
        st.nextToken();
        if( !"Appearance".equals( st.sval ) ) {
            throw new IOException( st.toString() );
        }
        st.nextToken(); // {

        // parse parameters of Appearance node.
        Hashtable item = new Hashtable();
        while( true ) {
            String key = parseWord( st ); // either material or textureTransform or ...

            if( key == null ) {
                break;
            }

            if( key.equals( "material" ) ) { // material
                // material not stored yet, read now.
                Hashtable mat = parseSFNode( st );
                if( mat == null ) {
                    throw new IOException();
                }
                item.put( "material", mat );
            } else if( key.equals( "texture" ) ) { // texture image

                String imageName = parseTexImage( st );
                if( imageName == null ) {
                    throw new IOException( "parsing texture image failed" );
                }
                item.put( "texture", imageName );

            } else if( key.equals( "textureTransform" ) ) {
                // not yet implemented, skipped.
                parseUnknown( st );

            } else {
                // unknown identifiers are an error.
                throw new IOException( st.toString() );
            }
        }
        return item;
    }

    /**
     * Parse vertex array.
     */
    private static PdVector[] parseVertexArray( StreamTokenizer st, int dim )
            throws IOException {

    	st.nextToken(); // key word 'point' or 'vector'.
    	String key = st.sval;
        if( key == null || !( key.equals( "point" ) || key.equals( "vector" ) ) ) {
            throw new IOException( st.toString() );
        }

        st.nextToken(); // [

        // read vertex coordinates.
        Vector list = new Vector();
        PdVector v = null;
        // The loop stops at the first token that is not a full dim-tuple of words, which is
        // normally ']'. That token is consumed, so no separate read of ']' follows. A trailing
        // partial tuple is dropped.
        while( ( v = parsePdVector( st, dim ) ) != null ) {
            list.addElement( v );
        }
        int size = list.size();
        if( size == 0 ) {
            return null;
        }
        PdVector[] vertices = new PdVector[size];

        // create vector array from list.
        for( int i = 0; i < size; i++ ) {
            vertices[i] = ( PdVector ) list.elementAt( i );
        }
        return vertices;
    }

    /**
     * Parse array of elements with variable length.
     */
    private static PiVector[] parseElementArray( StreamTokenizer st )
            throws IOException {
        st.nextToken(); // [

        // read element indices.
        Vector list = new Vector();
        PiVector el = null;
        // The 4 is only an initial capacity. parsePiVector grows the vector until it reaches -1 or
        // a non-word token, so faces of any valence are read.
        while( ( el = parsePiVector( st, 4 ) ) != null ) {
            list.addElement( el );
        }
        int size = list.size();
        if( size == 0 ) {
            return null;
        }
        PiVector[] elementArray = new PiVector[size];

        // create element array from list.
        for( int i = 0; i < size; i++ ) {
            elementArray[i] = ( PiVector ) list.elementAt( i );
        }
        return elementArray;
    }

    /**
     * Draw Element Material.
     */
    protected static void createMaterial( StringBuffer out, PgJvxSrc cmplx ) {
        out.append( "material Material {\n" );
        // surface coloring.
        if( cmplx.getType() == 30 ) // must be a point set
        {
            out.append( "emissiveColor " );
            appendColor( out, cmplx.getGlobalVertexColor() );
        } else if( cmplx.getType() == 31
                || cmplx.getType() == 32 ) {
            out.append( "emissiveColor " );
            appendColor( out, cmplx.getGlobalPolygonColor() );
        } else if( cmplx.getType() == 33 ) {
            out.append( "diffuseColor " );
            appendColor( out, cmplx.getGlobalElementColor() );
        }
        if( cmplx.isShowingTransparency() && cmplx.getTransparency() > 0. ) {
            out.append( "transparency " + cmplx.getTransparency() );
        }

        // closing Material section.
        out.append( Str1CBracket );
    }

    /**
     * Parse "string" until next string-qualifier symbol is found.
     */
    private static String parseString( StreamTokenizer st ) throws IOException {
        // treat quotes as string qualifiers.
        st.quoteChar( '\"' );
        // read the quoted string.
        st.nextToken();

        // Quote mode is restored only on success. If this throws, quotes stay quote characters for
        // the aborted remainder of the parse.
        if( st.ttype != '\"' ) {
            throw new IOException( "missing quotes around string." );
        }
        // treat quotes as command characters.
        st.ordinaryChar( '\"' );

        // return string.
        return st.sval;
    }

    /**
     * Parse vrml statement and return key if successfull.
     */
    private Hashtable parseCoordinate( StreamTokenizer st ) throws IOException {
        Hashtable item = null; // as long as no vrml coord statement detected.

        // key word 'Coordinate' or 'Coordinate3'.
        st.nextToken();
        if( !"Coordinate".equals( st.sval ) && !"Coordinate3".equals( st.sval ) ) {
            throw new IOException( st.toString() ); //( Coordinate or Coordinate3 wanted )

        }

        st.nextToken(); // {

        // read vertex coordinates.
        PdVector[] vertices = parseVertexArray( st, 3 );
        if( vertices == null ) {
            return null;
        }
        if( m_bVRML_1_MODE ) {
            m_vertex = vertices;
        }
        // store vertices into items.
        item = new Hashtable();
        item.put( "point", vertices );
        // next is closing bracket of the node.
        st.nextToken();
        return item;
    }

    /**
     * Parse Cube statement and create a scaled cube.
     */
    private Hashtable parseCube( String name, StreamTokenizer st )
            throws IOException {
        // key word 'Cube'.
        st.nextToken();
        if( !"Cube".equals( st.sval ) ) {
            throw new IOException( st.toString() );
        }
        st.nextToken(); // {

        // prepare all possible items.
        PgJvxSrc cmplx;
        PdVector size = new PdVector( 2., 2., 2. );

        // parse field of Cube.
        Hashtable item = new Hashtable();
        while( true ) {
            String key = parseWord( st ); // either width ...

            if( key == null ) {
                break;
            }

            if( key.equals( "width" ) ) {
                Double dm = parseDouble( st );
                size.setEntry( 0, dm.doubleValue() );
                item.put( "width", dm );

            } else if( key.equals( "height" ) ) {
                Double dm = parseDouble( st );
                size.setEntry( 1, dm.doubleValue() );
                item.put( "height", dm );

            } else if( key.equals( "depth" ) ) {
                Double dm = parseDouble( st );
                size.setEntry( 2, dm.doubleValue() );
                item.put( "depth", dm );

            } else {
                st.pushBack();
                parseUnknown( st );
            }
        }

        // compute cube according to Sizes.
        PwPlatonic lattice = new PwPlatonic();
        lattice.setSolidType( PwPlatonic.CUBE );
        lattice.compute();
        PgElementSet geometry = ( PgElementSet ) lattice.getGeometry();
        PdVector[] bounds = geometry.getBounds();
        PdVector diff = PdVector.subNew( bounds[1], bounds[0] );
        // apply scaling to cube.
        PdMatrix scale = new PdMatrix( 4 );
        scale.setIdentity();
        for( int i = 0; i < 3; i++ ) {
            scale.setEntry( i, i, size.getEntry( i ) / diff.getEntry( i ) );
        }
        geometry.setModelMatrix( scale );
        geometry.applyModelingMatrix();
        geometry.setModelMatrix( null );
        // finish conversion from pgElementSet to PgJvxSrc.
        cmplx = geometry.getJvx();
        if( name != null ) {
            cmplx.setName( name );
        }
        if( m_bVRML_1_MODE ) {
            if( name != null )
                m_currentName = null; // once used, the currentname must not be used again.
            assignVRML1Globals( cmplx );
        }
        cmplx.setType( 33 );
        cmplx.showEdges( false );
        // store geometry
        m_geometries.put( cmplx.getName(), cmplx );
        item.put( "geometry", cmplx );
        return item;
    }

    /**
     * Parse Shape statement and apply its appearance to the geometry.
     */
    private Hashtable parseShape( StreamTokenizer st, Vector lst )
            throws IOException {
        // key word 'Shape'.
        st.nextToken();
        if( !"Shape".equals( st.sval ) ) { // Shape
            throw new IOException( st.toString() );

        }
        st.nextToken(); // {

        // fields of shape node.
        Hashtable appearance = null;
        Hashtable geom = null;
        // parse field of shape node.
        Hashtable item = new Hashtable();
        while( true ) {
            String key = parseWord( st ); // either appearance or geometry or something else.

            if( key == null ) {
                break;
            }

            if( key.equals( "appearance" ) ) {
                // appearance
                appearance = parseSFNode( st );
                if( appearance == null ) {
                    throw new IOException( "failed parsing appearance" );
                }
                item.put( "appearance", appearance );
            } else if( key.equals( "geometry" ) ) {
                // geometry node
                geom = parseSFNode( st );
                if( geom != null ) {
                    item.put( "geometry", geom );

                }
            } else {
                throw new IOException( st.toString() );
            }
        }

        // assign globals to geometry node.
        if( geom != null ) {
            PgJvxSrc cmplx = ( PgJvxSrc ) geom.get( "geometry" ); // get geometries from set node.

            if( cmplx == null ) {
                throw new IOException( "failed parsing geometry" );
            }
            if( lst != null )
                lst.addElement( cmplx );
            // got geometry, set global attributes.
            if( appearance != null ) {
                // apply to all vertices etc.
                Hashtable mat = ( Hashtable ) appearance.get( "material" );
                if( mat != null ) {
                    // material detected, assign.
                    Color col1 = ( Color ) mat.get( "diffuseColor" );
                    Color col2 = ( Color ) mat.get( "emissiveColor" );
                    Double sh = ( Double ) mat.get( "shininess" );
                    Color scol = ( Color ) mat.get( "specularColor" );
                    Double transp = ( Double ) mat.get( "transparency" );

                    // set colors.
                    if( cmplx.getType() == 30 ) // if PointSet
                    {
                        if( col2 != null ) {
                            cmplx.setGlobalVertexColor( col2 );
                        }
                    }

                    else if( cmplx.getType() == 32 ) {

                        if( col2 != null ) {
                            cmplx.setGlobalPolygonColor( col2 );
                        }
                    }

                    else if( cmplx.getType() == 33 ) {
                        if( col1 != null ) {
                            cmplx.setGlobalElementColor( col1 );
                        }

                        if( scol != null ) {
                            cmplx.setSpecularColor( scol );
                        }
                    }

                    // for all, shininess and transparencies.
                    if( sh != null ) {
                        cmplx.setShininess( sh );
                    }
                    if( transp != null ) {
                        cmplx.setTransparency( transp );
                        if( transp.doubleValue() > 0. ) {
                            cmplx.showTransparency( true );
                        }
                    }
                }

                // Add texture image.
                String texImage = ( String ) appearance.get( "texture" );
                if( texImage != null ) {
                    cmplx.setTextureImageName( texImage );
                }

                // check for textureTransform.
                Hashtable texTrafo = ( Hashtable ) appearance.get( "textureTransform" );
                if( texTrafo != null ) {
                    // no texture transformation for the moment.
                    PsDebug.warning( "textureTransform not supported yet." );
                }
            }
        }
        return item;
    }

    /**
     * Parse Switch statement.
     */
    private Hashtable parseSwitch( StreamTokenizer st, Vector lst )
            throws IOException {
        Hashtable item = new Hashtable();
        Hashtable field; // the temporary field node.
        int choiceId = 0;

        // key word 'Switch'.
        st.nextToken();
        if( !"Switch".equals( st.sval ) ) {
            throw new IOException( st.toString() );

        }
        st.nextToken(); // {

        // parse field of Switch node.
        while( true ) {
            String key = parseWord( st ); // either choice/whichChild/whichChoice or something else with '{'

            if( key == null ) {
                break;
            }

            if( key.equals( "choice" ) ) {
                // fill choice array.
                item.put( "choice", parseMFNode( st, lst ) );

            } else if( key.equals( "whichChoice" ) ) {
                Integer wch = parseInteger( st );
                item.put( "whichChoice", wch );

            } else if( key.equals( "whichChild" ) ) {
                Integer wch = parseInteger( st );
                item.put( "whichChild", wch );

            } else {
                st.pushBack();
                field = parseSFNode( st ); // identifier of successive switch statement.

                if( field != null ) {
                    item.put( "choice_" + choiceId++, field );

                }
            }
        }

        return item;
    }

    /**
     * Draw ElementSet of given element set.
     */
    protected static void drawElementSet( StringBuffer out, PgJvxSrc src ) {
        out.append( "geometry IndexedFaceSet {\n" );

        if( src.isShowingSmoothLighting() || src.isShowingSmoothElementColors() ) {
            out.append( "creaseAngle " + src.getCreaseAngle() + StrNL );
        }

        // Faces are always written as two-sided, whatever the source shows.
        out.append( "solid " + FALSE );

        // coords
        createCoord( out, src.getDimOfVertices(), src.getNumVertices(), src
                .getVertices() );
        if( src.getVertexColors() != null && src.isShowingElementFromVertexColors() ) {
            createColors( out, src.getNumVertices(), src.getVertexColors() );
        }

        // normals
        if( src.getVertexNormals() != null ) {
            out.append( "normalPerVertex " + TRUE );
            createNormals( out, src.getDimOfVertices(), src.getNumVertices(), src
                    .getVertexNormals() );
        } else if( src.getElementNormals() != null ) {
            out.append( "normalPerVertex " + FALSE );
            createNormals( out, src.getDimOfVertices(), src.getNumElements(), src
                    .getElementNormals() );
        }

        // textures
        if( src.getVertexTextures() != null ) {
            createTextureCoord( out, src.getDimOfTextures(), src.getNumVertices(), src
                    .getVertexTextures() );
        } else if( src.getElementTextures() != null ) {
            createTextureCoord( out, src.getDimOfTextures(), src.getNumElements(), src
                    .getElementTextures() );
        }

        // elements.
        createIdxCoord( out, src.getNumElements(), src.getElements() );
        // colors of elements.

        if( src.isShowingElementColors() || src.isShowingSmoothElementColors() ) {
            if( src.isShowingElementFromVertexColors() ) {
                // color per vertex ('smooth illumination')
                out.append( "colorPerVertex " + TRUE );
            } else
            // colorize elements.
            {
                out.append( "colorPerVertex " + FALSE );
                createColors( out, src.getNumElements(), src.getElementColors() );
            }
        }

        // texture elements.
        if( src.getElementTextures() != null ) {
            createTextureIdxCoord( out, src.getNumElements(), src.getElements() );
        }

        out.append( Str1CBracket ); // closing the IndexedFaceSet node.

    }

    /**
     * Parses the separator statement.
     * The separator node stores instructions that are only valid within 
     * (affects all successive Nodes) the defined node.
     * At the end of a separator, the global attributes are reset to their defaults.
     */
    private Hashtable parseSeparator( StreamTokenizer st ) throws IOException {

        // key word 'Separator'.
        st.nextToken();
        if( !"Separator".equals( st.sval ) ) {
            throw new IOException( st.toString() );
        }
        Hashtable field; // the temporary field node.
        Hashtable item = new Hashtable();
        String key;
        st.nextToken(); // read {

        while( true ) {
            st.nextToken();
            key = st.sval;

            // Any non-word token ends the Separator, normally its '}'. At that point the VRML 1.0
            // material and binding state goes back to the defaults, so attributes never leak past
            // the closing bracket.
            if( key == null ) {
                // reset globals.
                m_colorDiffuse = Color.white;
                m_colorEmissive = null;
                m_colorSpecular = null;
                m_shininess = null;
                m_transparency = null;
                m_normalBinding = PER_VERTEX_INDEXED;
                m_creaseAngle = 0.;
                break;
            } else if( key.equals( "renderCulling" ) ) {
                parseWord( st ); // 'on' or 'off', ignored.

            } else {
                st.pushBack();
                field = parseSFNode( st ); // identifier of successive info.

                if( field != null ) {
                    key = ( String ) field.get( "vrmlType" );
                    if( key != null ) {
                        item.put( key, field );
                    } else {
                        PsDebug.warning( "missing vrml type" );
                    }
                }
            }
        }
        return item;
    }

    /**
     * Parse Cylinder statement and create a cylinder.
     */
    private Hashtable parseCylinder( String name, StreamTokenizer st )
            throws IOException {
        // key word 'Cylinder'.
        st.nextToken();
        if( !"Cylinder".equals( st.sval ) ) {
            throw new IOException( st.toString() );
        }
        st.nextToken(); // {

        // prepare all possible items.
        double height = 2.;
        double radius = 1.;
        boolean side = true;
        boolean bottom = true;
        boolean top = true;

        // parse field of Cylinder.
        Hashtable item = new Hashtable();
        while( true ) {
            String key = parseWord( st ); // either radius or height or side or ....

            if( key == null ) {
                break;
            }

            if( key.equals( "radius" ) ) {
                Double rad = parseDouble( st );
                radius = rad.doubleValue();
                item.put( "radius", rad );

            } else if( key.equals( "height" ) ) {
                Double height0 = parseDouble( st );
                height = height0.doubleValue();
                item.put( "height", height0 );

            } else if( key.equals( "side" ) ) {
                side = parseBoolean( st ).booleanValue();
                item.put( "side", Boolean.valueOf( side ) );

            } else if( key.equals( "bottom" ) ) {
                bottom = parseBoolean( st ).booleanValue();
                item.put( "bottom", Boolean.valueOf( bottom ) );

            } else if( key.equals( "top" ) ) {
                top = parseBoolean( st ).booleanValue();
                item.put( "top", Boolean.valueOf( top ) );

            } else {
                st.pushBack();
                parseUnknown( st );
            }
        }

        if( !side && !bottom && !top ) {
            PsDebug
                    .warning( "cylinder has no visible faces, no cylinder allocated." );
            return item;
        }

        // compute cylinder
        PgElementSet side_el = null;
        PgElementSet bottom_el = null;
        PgElementSet top_el = null;
        PgElementSet cylinder;
        if( side ) {
            side_el = new PgElementSet( 3 );
            side_el.computeCylinder( 17, 2, radius, height );
        }
        // add disc at bottom and top end.
        if( bottom ) {
            bottom_el = new PgElementSet( 3 );
            bottom_el.computeDisk( 2, 17, radius );
            // The bottom disk is flipped so that its normal points outward, away from the top,
            // before it is moved to z = -height/2.
            bottom_el.flipOrientation();
            PdMatrix trafo = new PdMatrix( 4 );
            trafo.setIdentity();
            trafo.setEntry( 2, 3, -height / 2. );
            bottom_el.setModelMatrix( trafo );
            bottom_el.applyModelingMatrix();
            bottom_el.setModelMatrix( null );
        }

        if( top ) {
            top_el = new PgElementSet( 3 );
            top_el.computeDisk( 2, 17, radius );
            PdMatrix trafo = new PdMatrix( 4 );
            trafo.setIdentity();
            trafo.setEntry( 2, 3, height / 2. );
            top_el.setModelMatrix( trafo );
            top_el.applyModelingMatrix();
            top_el.setModelMatrix( null );
        }
        if( side ) {
            cylinder = side_el;
            if( bottom )
                cylinder.merge( bottom_el );
            if( top )
                cylinder.merge( top_el );
        } else if( bottom ) {
            cylinder = bottom_el;
            if( top )
                cylinder.merge( top_el );
        } else {
            cylinder = top_el; // since we know we got at least one true.
        }
        // Rotating -90 degrees about x turns the z-aligned cylinder into VRML's y-aligned one,
        // with the top at +height/2 on y.
        cylinder.close();
        // rotate about the x-axis into standard vrml position.
        PdVector p1 = new PdVector( 0., 0., 0. );
        PdVector p2 = new PdVector( 1., 0., 0. );
        cylinder.setModelMatrix( PuReflect.rotateLine( p1, p2, -Math.PI / 2. ) );
        cylinder.applyModelingMatrix();
        cylinder.setModelMatrix( null );

        // finish conversion from pgElementSet to PgJvxSrc.
        PgJvxSrc cmplx = cylinder.getJvx();
        if( name != null ) {
            cmplx.setName( name );
        }
        if( m_bVRML_1_MODE ) {
            if( name != null )
                m_currentName = null; // once used, the currentname must not be used again.
            assignVRML1Globals( cmplx );
        }
        cmplx.setType( 33 );
        cmplx.showEdges( false );
        // store geometry
        m_geometries.put( cmplx.getName(), cmplx );
        item.put( "geometry", cmplx );
        return item;
    }

    /**
     * Parse collision statement.
     */
    private Hashtable parseCollision( StreamTokenizer st, Vector lst )
            throws IOException {
        // key word 'Collision'.
        st.nextToken();

        if( !"Collision".equals( st.sval ) ) {
            throw new IOException( st.toString() );
        }

        if( st.nextToken() != '{' )
            return null;
        Vector children = new Vector();
        // parse field of Collision.
        Hashtable item = new Hashtable();
        while( true ) {
            String key = parseWord( st ); // either children or something else.

            if( key == null ) {
                break;
            }

            if( key.equals( "children" ) ) {
                item.put( "children", parseMFNode( st, children ) ); // children.
            } else if( key.equals( "collide" ) ) {
                Boolean bool = parseBoolean( st ); // collide
                if( bool != null ) {
                    item.put( "collide", bool );
                }
            } else if( key.equals( "bboxCenter" ) ) {
                PdVector xr = parsePdVector( st, 3 ); // bboxCenter
                if( xr != null ) {
                    item.put( "bboxCenter", xr );
                }
            } else if( key.equals( "bboxSize" ) ) {
                PdVector xr = parsePdVector( st, 3 ); // bboxSize
                if( xr != null ) {
                    item.put( "bboxSize", xr );
                }
            } else {
                st.pushBack();
                Hashtable info = parseSFNode( st ); // identifier of successive info.

                if( info != null ) {
                    item.put( key, info );
                }
            }
        }

        // add all detected children to given list
        if( lst != null ) {
            Enumeration en = children.elements();
            while( en.hasMoreElements() ) {
                lst.addElement( en.nextElement() );
            }
        }
        return item;
    }

    /**
     * Parse vrml Background statement and set the background color.
     */
    private Hashtable parseBackground( StreamTokenizer st ) throws IOException {
        // key word 'Background'.
        st.nextToken();
        if( !"Background".equals( st.sval ) ) {
            throw new IOException( st.toString() );
        }
        st.nextToken(); // {

        // parse parameters of Background node.
        Hashtable item = new Hashtable();
        Color bgCol = Color.black;
        while( true ) {
            String key = parseWord( st ); // either skyColor or something else.

            if( key == null ) {
                break;
            }

            // Only the first sky color becomes the background. If none is given, it stays black.
            if( key.equals( "skyColor" ) ) { // skyColor 0.0 0.2 0.7
                Color[] bg = parseMFColor( st );
                if( bg != null && bg.length > 0 ) {
                    bgCol = bg[0];
                }

                item.put( "skyColor", bg );
            } else {
                // skip other identifiers.
                st.pushBack();
                parseUnknown( st );
            }
        }
        if( m_displayOption == null ) {
            m_displayOption = new PvDisplayOption();
        }
        m_displayOption.setBackgroundColor( bgCol );
        return item;
    }

    /**
     * Create vrml color.
     */
    private static Color parseColor( StreamTokenizer st ) throws IOException {
        // vrml color. parse vector with 3 entries.
        int dim = 3;
        float[] resArr = new float[dim];

        for( int i = 0; i < dim; i++ ) {
            if( st.nextToken() != StreamTokenizer.TT_WORD ) {
                return null; // parsing not successful.
            }
            // parse double value.
            resArr[i] = ( float ) PuDouble.parseDouble( st.sval );
        }
        return new Color( resArr[0], resArr[1], resArr[2] );
    }

    /**
     * Parse NavigationInfo and create a headlight if requested.
     */
    private Hashtable parseNavigationInfo( StreamTokenizer st )
            throws IOException {
        // key word 'NavigationInfo'.
        st.nextToken();
        if( !"NavigationInfo".equals( st.sval ) ) {
            throw new IOException( st.toString() );
        }

        st.nextToken(); // {

        // parse fields of navigationInfo node.
        Hashtable item = null;
        PdVector avatar = new PdVector( 0.25, 1.6, 0.75 );
        boolean headlight = true;
        String[] type = { "Walk" };

        while( true ) {
            // start new hashtable.
            item = new Hashtable();
            String key = parseWord( st ); // either avatarSize or headlight ...

            if( key == null ) {
                break;
            }

            if( key.equals( "avatarSize" ) ) {
                st.nextToken();
                avatar = parsePdVector( st );
                // A shorter or longer avatarSize list is forced to 3 entries.
                avatar.setLength( 3.0 );
                item.put( "avatarSize", avatar ); // fill 'avatarSize' array.
                st.nextToken(); // ']'

            } else if( key.equals( "headlight" ) ) {
                headlight = parseBoolean( st ).booleanValue();
                item.put( "headlight", Boolean.valueOf( headlight ) );

            } else if( key.equals( "speed" ) ) {
                item.put( "speed", parseDouble( st ) );
            } else if( key.equals( "type" ) ) {
                type = parseMFString( st );
                item.put( "type", type );
            } else if( key.equals( "visibilityLimit" ) ) {
                item.put( "visibilityLimit", parseDouble( st ) );

            }
        }

        // create default light 'HEADLIGHT' for walkthrough type navigation.

        if( headlight ) {
            if( m_displayOption == null ) {
                m_displayOption = new PvDisplayOption();
            }
            int light = m_displayOption.getNumLights();
            m_displayOption.setNumLights( light + 1 );
            m_displayOption.setLightType( light, 5 );
            m_displayOption.setLightIntensity( light, 0.8 );
            m_displayOption.setLightColor( light, Color.white );
            m_displayOption.setLightSwitchedOn( light, true );
        }

        return item;
    }

    /**
     * Parse worldInfo.
     */
    private Hashtable parseWorldInfo( StreamTokenizer st ) throws IOException {
        // key word 'WorldInfo'.
        st.nextToken();
        if( !"WorldInfo".equals( st.sval ) ) {
            throw new IOException( st.toString() );
        }

        String title = null;
        String info = null;

        // parse fields of worldInfo node.
        Hashtable item = new Hashtable();

        st.nextToken(); // {

        while( true ) {
            String key = parseWord( st ); // either info or title or ...

            if( key == null ) {
                break;
            }

            if( key.equals( "info" ) ) {
                // parse "info" string multi-array.
                String[] string = parseMFString( st );
                if( string != null && string.length > 0 ) {
                    info = PuString.mergeStrings( string, "\n" );
                    item.put( "info", info ); // store info key.
                }
            } else if( key.equals( "title" ) ) {
                // parse title string.
                title = parseString( st );
                if( title != null ) {
                    item.put( "title", title ); // store title key.
                }
            }
        }

        // add title and info.
        if( info != null || title != null ) {
            if( m_displayOption == null ) {
                m_displayOption = new PvDisplayOption();
            }
            if( info != null ) {
                m_displayOption.setAbstract( info );
            }
            if( title != null ) {
                m_displayOption.setTitle( title );
            }
        }
        return item;
    }

    /**
     * Parse viewpoint.
     */
    private Hashtable parseViewpoint( StreamTokenizer st ) throws IOException {
        // key word 'Viewpoint'.
        st.nextToken();
        if( !"Viewpoint".equals( st.sval ) ) {
            throw new IOException( st.toString() );
        }

        // skip {
        st.nextToken();

        double fov = 0.785398;
        PdMatrix rot = new PdMatrix( 3 );
        rot.setIdentity();
        PdVector pos = new PdVector( 0., 0., 10. );
        String descr = "";

        // parse fields of viewpoint node.

        Hashtable item = new Hashtable();
        while( true ) {
            // start new hashtable.
            item = new Hashtable();
            String key = parseWord( st ); // either fieldOfView or orientation or ...

            if( key == null ) {
                break;
            }

            if( key.equals( "fieldOfView" ) ) {
                Double degree = parseDouble( st );
                fov = degree.doubleValue();
                item.put( "fieldOfView", degree );

            } else if( key.equals( "jump" ) ) {
                // jump between cameras, not yet implemented.
                item.put( "jump", parseBoolean( st ) );

            } else if( key.equals( "orientation" ) ) {
                PdVector axis = parsePdVector( st, 3 );
                Double angle = parseDouble( st );
                // create new orientation around view axis.
                boolean ok = PuReflect.makeRotation( rot, axis, angle.doubleValue() );
                if( ok ) {
                    item.put( "rotation", rot );
                }
            } else if( key.equals( "position" ) ) {
                pos = parsePdVector( st, 3 );
                item.put( "position", pos );
            } else if( key.equals( "description" ) ) {
                descr = parseString( st );
                item.put( "description", descr );
            }
        }

        // find orientation and interest point.
        PdVector toVec = new PdVector( 0., 1., 0. );
        PdVector viewAxis = new PdVector( 0., 0., -1. );
        toVec.leftMultMatrix( rot );
        viewAxis.leftMultMatrix( rot );
        PdVector interest = PdVector.addNew( pos, viewAxis );

        // roll angle found from to vec and standard y axis. sign from view axis (orientation).
        PdVector test = new PdVector( 0., 0., 1. );
        // The roll is measured from the part of +z that is orthogonal to the view axis, and its
        // sign is taken from the view axis.
        PdVector yArc = test.orthogonalPart( null, viewAxis );
        double roll = PdVector.angleWithOrientation( toVec, yArc, viewAxis );
        // convert angle from radians to degrees.
        roll *= 180. / Math.PI;

        // Create new camera.
        if( m_displayOption == null ) {
            m_displayOption = new PvDisplayOption();
        }

        int camera = m_displayOption.getNumCameras();
        m_displayOption.setNumCameras( camera + 1 );
        m_displayOption.setCameraPosition( camera, pos );
        m_displayOption.setCameraInterest( camera, interest );
        m_displayOption.setCameraRoll( camera, roll );
        m_displayOption.setCameraFieldOfView( camera, fov );
        // The projection index is set to the camera index.
        m_displayOption.setCameraProjection( camera, camera ); // projection == camera !!!

        m_displayOption.setCameraName( camera, descr );
        return item;
    }

    /**
     * Parse array selector with multiple nodes.
     */
    private Hashtable parseMFNode( StreamTokenizer st, Vector vec )
            throws IOException {
        Hashtable item = new Hashtable();
        Hashtable info; // the temporary field node.
        int numOpenNodes = 0; // count number list elements.

        while( true ) {
            // A single child node without brackets returns right after it is parsed. A '[' list
            // returns when the matching ']' brings the open count back to zero.
            switch( st.nextToken() ) {
            case StreamTokenizer.TT_WORD:
                st.pushBack();
                info = parseSFNode( st, vec );

                // parse single SFNode and read next.
                if( info != null ) {
                    item.put( ( String ) info.get( "vrmlType" ), info );
                }
                // Nodes are parsed while numOpenNodes is still 0 only when no '[' came first. In
                // that case exactly one node is read.
                if( numOpenNodes == 0 ) {
                    // got single child.
                    return item;
                }
                break;
            case '[':
                // got list of children.
                numOpenNodes++;
                break;
            case ']':
                // end of multiple field node.
                numOpenNodes--;
                if( numOpenNodes == 0 ) {
                    // if number open ']' brackets equals zero, the list if finished.
                    return item;
                }
                break;
            default:
                throw new IOException( st.toString() );
            }
        }
    }

    /**
     * Parse elevation grid.
     */
    private Hashtable parseElevationGrid( String name, StreamTokenizer st )
            throws IOException {
        // key word 'ElevationGrid'.
        st.nextToken();
        if( !"ElevationGrid".equals( st.sval ) ) {
            throw new IOException( st.toString() );
        }

        st.nextToken(); // {

        Hashtable item;
        // grid geometry and coloring.
        PdVector height = null;
        boolean colorPerVertex = true;
        Color[] color = null;
        PdVector[] texCoord = null;
        boolean normalPerVertex = true;
        PdVector[] normal = null;
        int xDim = 0;
        int zDim = 0;
        double xSpacing = 0.;
        double zSpacing = 0.;
        // create general grid.
        PgElementSet grid;
        // read and parse grid geometry and coloring.
        item = new Hashtable();
        while( true ) {
            String key = parseWord( st ); // either color or colorPerVertex or ...

            if( key == null ) {
                break;
            }

            if( key.equals( "color" ) ) {
                // parse color node.
                Hashtable resultSet = parseSFNode( st );
                if( resultSet == null ) {
                    return null;
                }
                color = ( Color[] ) resultSet.get( "color" );

            } else if( key.equals( "normal" ) ) {
                // parse normal node.
                Hashtable resultSet = parseSFNode( st );
                if( resultSet == null ) {
                    return null;
                }
                normal = ( PdVector[] ) resultSet.get( "vector" );

            } else if( key.equals( "texCoord" ) ) {
                // parse texture coordinate node.
                Hashtable resultSet = parseSFNode( st );
                if( resultSet == null ) {
                    return null;
                }
                texCoord = ( PdVector[] ) resultSet.get( "point" );
                if( texCoord == null ) {
                    return null;
                }
            } else if( key.equals( "height" ) ) {
                // parse height field.
                st.nextToken(); // '['
                height = parsePdVector( st );
                st.nextToken(); // ']'
                if( height == null ) {
                    return null;
                }

            } else if( key.equals( "ccw" ) ) {
                item.put( "ccw", parseBoolean( st ) );

            } else if( key.equals( "colorPerVertex" ) ) {
                colorPerVertex = parseBoolean( st ).booleanValue();
                item.put( "colorPerVertex", Boolean.valueOf( colorPerVertex ) );

            } else if( key.equals( "creaseAngle" ) ) {
                // crease angle is read but not used.
                parseDouble( st );

            } else if( key.equals( "normalPerVertex" ) ) {
                normalPerVertex = parseBoolean( st ).booleanValue();
                item.put( "normalPerVertex", Boolean.valueOf( normalPerVertex ) );

            } else if( key.equals( "solid" ) ) {
                item.put( "solid", parseBoolean( st ) );

            } else if( key.equals( "xDimension" ) ) {
                xDim = parseInteger( st ).intValue();

            } else if( key.equals( "xSpacing" ) ) {
                xSpacing = parseDouble( st ).doubleValue();

            } else if( key.equals( "zDimension" ) ) {
                zDim = parseInteger( st ).intValue();

            } else if( key.equals( "zSpacing" ) ) {
                zSpacing = parseDouble( st ).doubleValue();
            } else {
                // skip unknown identifiers.
                st.pushBack();
                parseUnknown( st );
            }
        }

        if( xDim < 2 || zDim < 2 ) {
            PsDebug.warning( "dimension too small, no grid allocated" );
            return null;
        }
        // The grid product is computed as a long, so a large xDim*zDim cannot wrap and pass the
        // size check.
        if( height == null || ( long ) xDim * ( long ) zDim > height.getSize() ) {
            PsDebug.warning( "height array missing or smaller than grid, no grid allocated" );
            return null;
        }

        // create height field first.
        grid = new PgElementSet( 3 );
        if( name != null ) {
            grid.setName( name );
        }
        if( m_bVRML_1_MODE ) {
            if( name != null )
                m_currentName = null; // once used, the currentname must not be used again.
            assignVRML1Globals( grid );
        }
        grid.setType( 33 );

        // set xDim*zDim vertices
        int count = 0;
        int numVer = xDim * zDim;
        grid.setNumVertices( numVer );
        // Vertices are laid out row by row in x, with index = x + z*xDim. For xDim=3, vertex 4 is
        // (x=1,z=1) and takes height[4].
        for( int z = 0; z < zDim; z++ ) {
            for( int x = 0; x < xDim; x++ ) {
                // v_index = x + z * xDim;
                grid.setVertex( count, x * xSpacing, height.getEntry( count ), z
                        * zSpacing );
                count++;
            }
        }

        // set up elements (always quadrilaterals)
        int numQuad = ( zDim - 1 ) * ( xDim - 1 );
        grid.setNumElements( numQuad );
        grid.setDimOfElements( 4 );
        grid.showEdges( false );
        grid.makeQuadrConn( zDim, xDim );

        // apply colors.
        if( color != null ) {
            // color solely per vertex.
            if( colorPerVertex && color.length < numVer ) {
                PsDebug.warning( "color array smaller than number of vertices." );
            } else if( colorPerVertex ) {
                grid.setVertexColors( color );
                grid.showVertexColors( true );
                // create one color per element as the mean of the four vertex colors.
                Color[] elColor = new Color[numQuad];
                float[] sum = new float[3];
                int[] col = new int[3];
                int valence = 4;
                int colProt;
                int ii;
                PiVector elem;
                for( int idx = 0; idx < numQuad; idx++ ) {
                    for( int jj = 0; jj < 3; jj++ )
                        sum[jj] = 0;
                    elem = grid.getElement( idx );
                    for( int kk = 0; kk < valence; kk++ ) {
                        // The element color is the mean of the four corner colors. For corners
                        // with red 255,255,0,0 the red part is 510/(4*255) = 0.5.
                        colProt = color[elem.m_data[kk]].getRGB();
                        col[0] = ( ( colProt >> 16 ) & 0xFF );
                        col[1] = ( ( colProt >> 8 ) & 0xFF );
                        col[2] = ( ( colProt ) & 0xFF );

                        for( ii = 0; ii < 3; ++ii ) {
                            sum[ii] += col[ii];
                        }
                    }
                    // divide sum by valence and normalization factor 
                    for( ii = 0; ii < 3; ++ii ) {
                        sum[ii] /= ( valence * 255 );
                    }
                    elColor[idx] = new Color( sum[0], sum[1], sum[2] );
                }
                grid.setElementColors( elColor );
                grid.showElementColors( true );
                grid.showSmoothElementColors( true );
                // needed for export to vrml.
                grid.showElementFromVertexColors( true );
            } else
            // color per quadrangle
            {
                grid.setElementColors( color );
                grid.showElementColors( true );
            }
        }

        // apply normals.
        if( normal != null ) {
            if( normalPerVertex ) {
                grid.setVertexNormals( normal );
            } else {
                grid.setElementNormals( normal );
            }
        }

        // apply texture coordinates.
        if( texCoord != null ) {
            if( texCoord.length >= numVer ) {
                grid.setVertexTextures( texCoord );
                grid.showVertexTexture( true );
            } else {
                PsDebug.warning( "texCoord array smaller than number of vertices." );
            }
        }

        PgJvxSrc cmplx = grid.getJvx();
        m_geometries.put( grid.getName(), cmplx );
        item.put( "geometry", cmplx );
        return item;
    }

    /**
     * Draw Element Coordinates.
     */
    protected static void createIdxCoord( StringBuffer out, int num, PiVector[] idxArr ) {
        out.append( "coordIndex [\n" );
        for( int i = 0; i < num; i++ ) {
            // prepare getting of data arrays.
            int resArr[] = idxArr[i].m_data;
            for( int j = 0; j < resArr.length; ++j ) {
                out.append( resArr[j] );
                // Long faces are wrapped after every 11 indices, and never before the closing -1.
                out.append( j < resArr.length - 1
                        && ( j % 11 == 10 ) ? StrNL
                        : StrSpace );
            }
            out.append( StrNegOne ); // index list of each face is terminated by -1.

            // last item, no comma.
            if( i < num - 1 )
                out.append( "," );
            out.append( StrNL );
        }
        out.append( Str1Bracket );
    }

    /**
     * Parse array of word.
     */
    private static String[] parseMFString( StreamTokenizer st )
            throws IOException {

        st.quoteChar( '\"' );
        boolean arr = true;
        // A bare string is allowed as a one-element value. The token after the last string is
        // pushed back, and when arr is true the ']' is then read.
        if( st.nextToken() != '[' ) {
            // no list.
            st.pushBack();
            arr = false;
        }
        Vector vec = new Vector();

        // read first item.
        st.nextToken();
        if( st.ttype != '\"' ) {
            throw new IOException( "missing quotes around first string." );
        }
        // Empty strings are dropped, so a list of only "" returns an empty array rather than null.
        if( ( st.sval != null ) && !"".equals( st.sval ) ) {
            vec.addElement( st.sval );
        }
        while( st.nextToken() == '\"' ) {
            if( ( st.sval != null ) && !"".equals( st.sval ) ) {
                vec.addElement( st.sval );
            }
        }
        st.pushBack(); // in order not to skip next '}'.
        if( arr ) {
            // parse closing ']'.
            st.nextToken();
        }
        st.ordinaryChar( '\"' );

        int num = vec.size();
        if( num == 0 ) {
            return new String[0];
        }
        String[] arr2 = new String[num];

        // create vector array from list.
        for( int i = 0; i < num; i++ ) {
            arr2[i] = ( String ) vec.elementAt( i );
        }
        return arr2;
    }

    /**
     * Parse NormalBinding.
     */
    private Hashtable parseNormalBinding( StreamTokenizer st )
            throws IOException {
        String key0;
        // key word 'NormalBinding'.
        st.nextToken();
        if( !"NormalBinding".equals( st.sval ) ) {
            throw new IOException( st.toString() );
        }
        st.nextToken(); // {

        // key word 'value'.
        key0 = parseWord( st );
        if( !"value".equals( key0 ) ) {
            throw new IOException( st.toString() );
        }

        // finally parse value key.
        key0 = parseWord( st );
        if( key0 == null ) {
            throw new IOException( st.toString() );
        }

        if( key0.equals( "OVERALL" ) ) {
            m_normalBinding = OVERALL;
        } else if( key0.equals( "DEFAULT" ) ) {
            m_normalBinding = DEFAULT;
        } else if( key0.equals( "PER_VERTEX" ) ) {
            m_normalBinding = PER_VERTEX;
        } else if( key0.equals( "PER_VERTEX_INDEXED" ) ) {
            m_normalBinding = PER_VERTEX_INDEXED;
        } else if( key0.equals( "PER_FACE" ) ) {
            m_normalBinding = PER_FACE;
        } else if( key0.equals( "PER_FACE_INDEXED" ) ) {
            m_normalBinding = PER_FACE_INDEXED;
        } else if( key0.equals( "PER_PART" ) ) {
            m_normalBinding = PER_PART;
        } else if( key0.equals( "PER_PART_INDEXED" ) ) {
            m_normalBinding = PER_PART_INDEXED;
        }
        // store value into hashtable.
        Hashtable item = new Hashtable();
        item.put( "normalBinding", new Integer( m_normalBinding ) );
        st.nextToken(); // read '}'.
        return item;
    }

    /**
     * Draw Shape node as element set, polygon set or point set.
     */
    protected static void drawShape( StringBuffer out, PgJvxSrc src ) {
        out.append( "Shape {\n" );
        // The exported node follows the data present: faces first, then polygons, and a point set
        // as the fallback.
        if( src.getNumElements() > 0 ) {
            drawElementSet( out, src );
        } else if( src.getNumPolygons() > 0 ) {
            drawPolygonSet( out, src );
        } else {
            drawPointSet( out, src );
        }
        createAppearance( out, src );
        out.append( Str1CBracket );
    }

    /**
     * Parse TextureCoordinate.
     */
    private Hashtable parseTextureCoordinate( StreamTokenizer st )
            throws IOException {
        Hashtable item = null; // as long as no vrml coord statement detected.

        // key word 'TextureCoordinate'.
        st.nextToken();
        if( !"TextureCoordinate".equals( st.sval ) ) {
            throw new IOException( st.toString() ); //( TextureCoordinate wanted )
        }
        st.nextToken(); // {

        // read texture coordinates.
        PdVector[] mapCoord = parseVertexArray( st, 2 );
        if( mapCoord == null ) {
            return null;
        }

        // store coordinates into items.
        item = new Hashtable();
        item.put( "point", mapCoord );
        // next is closing bracket of the node.
        st.nextToken();
        return item;
    }

    /**
     * Write out geometry.
     */
    public boolean write( Writer write, PgJvxSrc src[] ) throws IOException {

        if( src == null || src.length == 0 || src[0] == null ) {
            PsDebug.warning( "missing geometry" );
            return false;
        }

        // Write head.

        write.write( "#VRML V2.0 utf8\n" );
        write.write( "# Produced with JavaView v." + PsConfig.getVersion() + "\n" );
        write.write( "# JavaView is " + PsConfig.getCopyright() + ", "
                + PsConfig.getHomepage() + "\n" );
        write.write( "# by " + PsConfig.getAuthors() + "\n" );
        write.write( "#     File Format = WRL\n" );
        write.write( "#     Date        = " + new Date().toString() + "\n" );
        write.write( "#     Scene Title = " + src[0].getTitle() + "\n" );
        write.write( "#\n" );

        for( int i = 0; i < src.length; i++ ) {
            if( src[i] != null ) {
                write.write( "#     Geometry    = " + src[i].getName() + "\n" );
                write.write( "#     Number of Vertices = " + src[i].getNumVertices() + "\n" );
                if( src[i].getType() == 32 ) {
                    write.write( "#     Number of Polygons = " + src[i].getNumPolygons() + "\n" );
                }

                if( src[i].getType() == 33 ) {
                    write.write( "#     Number of Elements = " + src[i].getNumElements() + "\n" );
                }
            }
        }
        write.write( "#\n# End of Header\n" );

        // parameters of the NavigationInfo node.
        write.write( "NavigationInfo {\n" );
        write.write( "   headlight TRUE\n" ); // TRUE to generate vrml files that have a headlight resembling javaView.
        write.write( "   type      [ \"EXAMINE\", \"WALK\", \"ANY\" ]\n" ); // Sets initial navigation (Exam./Walk)

        write.write( "}\n" );
        // The begin of the Grouping node.
        write.write( "Group {\n" );
        write.write( "children [\n" );

        // Write line and triangle/polygon sets.
        for( int i = 0; i < src.length; i++ ) {

            if( src[i] != null ) {
                // write a PgJvxSrc Shape node.
                StringBuffer dumpString = new StringBuffer( "" );

                // Sources with a model matrix are wrapped in a Transform, so their vertices are
                // written untransformed.
                if( src[i].hasModelMatrix() ) {
                    drawTransform( dumpString, src[i] );
                } else {
                    drawShape( dumpString, src[i] );
                }
                write.write( dumpString.toString() );
            }
        }

        // End of the children list and of the Group node.

        write.write( "]\n" );
        write.write( Str1CBracket );

        return true;
    }

    /**
     * Parse integer statement and return integer if successfull.
     */
    private static PiVector parsePiVector( StreamTokenizer st, int dim )
            throws IOException {
        // parse integer vector string.
        PiVector array = new PiVector( dim );
        try {
            int i = 0;
            while( true ) {
                if( st.nextToken() != StreamTokenizer.TT_WORD ) {
                    if( i != 0 ) {
                        st.pushBack(); // push back identifier for next parsing.
                        array.setSize( i );
                        return array;
                    }
                    return null; // parsing not successful.
                }
                int entry = Integer.parseInt( st.sval );
                // A -1 ends the face and is consumed. A non-word token such as ']' is pushed back,
                // so the caller's loop sees it and stops on an empty return.
                if( entry == -1 ) {
                    // -1 terminates array.
                    array.setSize( i );
                    return array;
                }
                // store integer value.
                array.setEntry( i++, entry );
            }
        } catch( NumberFormatException nfe ) {
            PsDebug.warning( "wrong format in integer string = " + st.sval );
            return null;
        }
    }

    /**
     * Parse statement for possibly preceeding '-' and return integerobject if successfull.
     */
    private static Integer parseInteger( StreamTokenizer st ) throws IOException {
        int result;

        if( st.nextToken() != StreamTokenizer.TT_WORD ) {
            return null; // parsing not successful.
        }
        // parse integer value including possible '-' or '+'.
        try {
            result = Integer.parseInt( st.sval );
        } catch( NumberFormatException nfe ) {
            PsDebug.warning( "wrong format in integer string = " + st.sval );
            return null;
        }

        return new Integer( result );
    }

    /**
     * Parse Transform node.
     */
    private Hashtable parseTransform( StreamTokenizer st, Vector lst )
            throws IOException {
        // key word 'Transform'.
        st.nextToken();

        if( !"Transform".equals( st.sval ) ) {
            throw new IOException( st.toString() );
        }

        // standard scale of rotation, no initial scaling.
        PdVector center = null;
        PdVector rotation = null;
        PdVector scale = null;
        PdVector scaleOrientation = null;
        PdVector translation = null;

        // transformation to be computed.
        int trafoFound = 0;
        PdMatrix centerTrafo_neg = null;
        PdMatrix rotationTrafo = null;
        PdMatrix scaleTrafo = null;
        PdMatrix scaleOrientationTrafo = null;
        PdMatrix translTrafo = null;
        PdMatrix centerTrafo = null;
        PdMatrix scaleOrientationTrafo_inv = null;

        Vector vec = new Vector();

        Hashtable item = new Hashtable();

        int numOpenNodes = 0;

        while( true ) {
            // The Transform body is scanned by brace depth instead of parseWord loops, because the
            // opening '{' is counted here as well. A field name that parses a value but fails its
            // && condition falls through and is silently ignored.
            switch( st.nextToken() ) { // children / rotation etc. or something else.
            case StreamTokenizer.TT_WORD:
                String key = st.sval;
                if( key.equals( "children" ) ) {
                    item.put( "children", parseMFNode( st, vec ) );
                } else if( key.equals( "center" ) && ( center = parsePdVector( st, 3 ) ) != null ) { // center
                    item.put( "center", center );
                    centerTrafo = PuReflect.translate( center );
                    center.multScalar( -1. );
                    centerTrafo_neg = PuReflect.translate( center );
                    trafoFound = 1;
                } else if( key.equals( "rotation" )
                        && ( rotation = parsePdVector( st, 4 ) ) != null ) { // rotation  
                    item.put( "rotation", rotation );
                    PdVector p0 = new PdVector( 3 );
                    double angle = rotation.getEntry( 3 );
                    rotation.setSize( 3 );
                    rotationTrafo = PuReflect.rotateLine( p0, rotation, angle );
                    trafoFound = 1;
                } else if( key.equals( "scale" ) && ( scale = parsePdVector( st, 3 ) ) != null ) { // scale
                    scaleTrafo = PuReflect.scale( scale );
                    item.put( "scale", scale );
                    trafoFound = 1;
                } else if( key.equals( "scaleOrientation" )
                        && ( scaleOrientation = parsePdVector( st, 4 ) ) != null ) { // scaleOrientation
                    item.put( "scaleOrientation", scaleOrientation );
                    PdVector p0 = new PdVector( 3 );
                    scaleOrientationTrafo = PuReflect.rotateLine( p0, scaleOrientation,
                            scaleOrientation.getEntry( 3 ) );
                    scaleOrientationTrafo_inv = PuReflect.rotateLine( p0,
                            scaleOrientation, -scaleOrientation.getEntry( 3 ) );
                    trafoFound = 1;
                } else if( key.equals( "translation" )
                        && ( translation = parsePdVector( st, 3 ) ) != null ) { // translation
                    item.put( "translation", translation );

                    translTrafo = PuReflect.translate( translation );
                    trafoFound = 1;

                } else if( key.equals( "bboxCenter" ) ) {
                    PdVector bboxCenter = parsePdVector( st, 3 );
                    if( bboxCenter != null ) {
                        item.put( "bboxCenter", bboxCenter );
                    }

                } else if( key.equals( "bboxSize" ) ) {
                    PdVector bboxSize = parsePdVector( st, 3 );
                    if( bboxSize != null ) {
                        item.put( "bboxSize", bboxSize );
                    }
                }
                break;
            case '{':
                numOpenNodes++;
                break;
            case '}':
                numOpenNodes--;
                if( numOpenNodes <= 0 ) {
                    // finished parsing of transform node.
                    // compute total transformation from field members of node.
                    // the value 'null' means identity matrix, i.e. no transformation applied.
                    PdMatrix total = null;
                    PdMatrix mat;
                    // if any transformation found, compute it.
                    if( trafoFound != 0 ) {
                        total = new PdMatrix( 4 );
                        total.setIdentity();

                        if( center != null )
                            total.leftMult( centerTrafo_neg );
                        if( scaleOrientation != null )
                            total.leftMult( scaleOrientationTrafo_inv );
                        if( scale != null )
                            total.leftMult( scaleTrafo );
                        if( scaleOrientation != null )
                            total.leftMult( scaleOrientationTrafo );
                        if( rotation != null )
                            total.leftMult( rotationTrafo );
                        if( center != null )
                            total.leftMult( centerTrafo );
                        if( translation != null )
                            total.leftMult( translTrafo );

                        // now add trafo to hashtable.
                        item.put( "transform", total );
                    }

                    // add trafo to all geometries.
                    if( trafoFound != 0 ) {
                        Enumeration copy = vec.elements();
                        while( copy.hasMoreElements() ) {
                            PgJvxSrc srcCopy = ( PgJvxSrc ) copy.nextElement();
                            // An existing child matrix is combined as total * child, so nested
                            // transforms apply from the innermost outward. The getModelMatrix
                            // result is mutated in place.
                            if( srcCopy.hasModelMatrix() ) {
                                mat = srcCopy.getModelMatrix();
                                mat.leftMult( total ); // combine matrices
                            } else {
                                // setModelMatrix copies total, so each child holds its own
                                // matrix and a later in-place leftMult changes only that child.
                                mat = total; // just add new trafo
                            }
                            srcCopy.setModelMatrix( mat );
                        }
                    }
                    // add all detected children to given list
                    if( lst != null ) {
                        Enumeration en = vec.elements();
                        while( en.hasMoreElements() ) {
                            lst.addElement( ( PgJvxSrc ) en.nextElement() );
                        }
                    }

                    return item;
                }
                break;
            default:
                throw new IOException( st.toString() );
            }
        }

    }

    /**
     * Parse shape hints.
     */
    private Hashtable parseShapeHints( StreamTokenizer st ) throws IOException {
        // fill Hashtable of detected entries.
        Hashtable vec = new Hashtable();
        String key0;

        // key word 'ShapeHints'.
        st.nextToken();
        if( !"ShapeHints".equals( st.sval ) ) {
            throw new IOException( st.toString() );
        }
        st.nextToken(); //  {

        // variables with default values.

        int vertexOrdering = UNKNOWN_ORDERING;
        int shape = UNKNOWN_SHAPE_TYPE;
        int faceType = CONVEX;
        double creaseAngle = 0.5;
        while( ( key0 = parseWord( st ) ) != null ) {
            if( key0.equals( "vertexOrdering" ) ) {
                // parse ordering value.
                key0 = parseWord( st );
                if( "CLOCKWISE".equals( key0 ) ) {
                    vertexOrdering = CLOCKWISE;
                } else if( "COUNTERCLOCKWISE".equals( key0 ) ) {
                    vertexOrdering = COUNTERCLOCKWISE;
                }
                vec.put( "vertexOrdering", new Integer( vertexOrdering ) );

            } else if( key0.equals( "shapeType" ) ) {
                // parse shape type.
                key0 = parseWord( st );
                if( "SOLID".equals( key0 ) ) {
                    shape = SOLID;
                }
                vec.put( "shapeType", new Integer( shape ) );
            } else if( key0.equals( "faceType" ) ) {
                // parse face type.
                key0 = parseWord( st );
                if( "CONVEX".equals( key0 ) ) {
                    faceType = CONVEX;
                }
                vec.put( "faceType", new Integer( faceType ) );
            } else if( key0.equals( "creaseAngle" ) ) {
                // parse crease angle
                Double creaseAng = parseDouble( st );
                m_creaseAngle = creaseAng.doubleValue();
                vec.put( "creaseAngle", creaseAng );
            }
        }
        return vec;
    }

    /**
     * Parse IndexedFaceSet statement and extract the vertices & co. in the given array.
     */
    private Hashtable parseIndexedFaceSet( String objName, StreamTokenizer st )
            throws IOException {
        // key word 'IndexedFaceSet'.
        st.nextToken();

        if( !"IndexedFaceSet".equals( st.sval ) ) {
            throw new IOException( st.toString() );
        }
        st.nextToken(); // {

        // prepare all possible items.
        Color[] color = null;
        PdVector[] coord = null;
        PdVector[] normal = null;
        PdVector[] texCoord = null;
        PiVector[] colorIndex = null;
        boolean colorPerVertex = true;
        PiVector[] coordIndex = null;
        double creaseAngle = 0.;
        PiVector[] normalIndex = null;
        boolean normalPerVertex = true;
        PiVector[] texCoordIndex = null;

        // In VRML 1.0 the per-vertex normal default comes from the most recent NormalBinding. The
        // crease angle comes from ShapeHints and is used only when nonzero.
        if( m_bVRML_1_MODE ) {
            normalPerVertex = ( m_normalBinding == PER_VERTEX || m_normalBinding == PER_VERTEX_INDEXED );

            if( m_creaseAngle != 0. )
                creaseAngle = m_creaseAngle;
        }

        PgJvxSrc cmplx;
        cmplx = new PgJvxSrc();
        if( objName != null ) {
            cmplx.setName( objName );
        }
        if( m_bVRML_1_MODE ) {
            if( objName != null )
                m_currentName = null; // once used, the currentname must not be used again.
            assignVRML1Globals( cmplx );
        }
        cmplx.setType( 33 );
        cmplx.showEdges( false ); // default.

        // parse field of IndexedFaceSet.
        Hashtable item = new Hashtable();
        while( true ) {
            String key = parseWord( st ); // either Coordinate or CoordIndex or Normal or ....

            if( key == null ) {
                break;
            }

            if( key.equals( "coord" ) ) {
                Hashtable info = parseSFNode( st );
                if( info == null ) {
                    return null;
                }
                coord = ( PdVector[] ) info.get( "point" );
            } else if( key.equals( "coordIndex" ) ) {
                coordIndex = parseElementArray( st );
            } else if( key.equals( "color" ) ) {
                Hashtable info = parseSFNode( st );
                if( info == null ) {
                    return null;
                }
                color = ( Color[] ) info.get( "color" );
            } else if( key.equals( "colorPerVertex" ) ) {
                colorPerVertex = parseBoolean( st ).booleanValue();
                item.put( "colorPerVertex", Boolean.valueOf( colorPerVertex ) );
            } else if( key.equals( "colorIndex" ) ) {
                // With colorPerVertex already false, colorIndex is one flat list holding a single
                // index per face. Otherwise it is a -1 terminated list per face. The result
                // depends on whether colorPerVertex appears before colorIndex in the file.
                if( !colorPerVertex ) {
                    colorIndex = PiVector.realloc( null, 1 );
                    // When coordIndex has not been read yet, at most 1000 face indices are read.
                    // parseIntegerArray returns null if the list is shorter than the bound, and
                    // the warning later reports that.
                    int dimfield = 1000;
                    if( coordIndex != null )
                        dimfield = coordIndex.length;
                    st.nextToken(); // [
                    colorIndex[0] = parseIntegerArray( st, dimfield );
                    st.nextToken(); // ]
                } else {
                    colorIndex = parseElementArray( st );
                }
            } else if( key.equals( "normal" ) ) {
                Hashtable info = parseSFNode( st );
                if( info == null ) {
                    return null;
                }
                normal = ( PdVector[] ) info.get( "vector" );
            } else if( key.equals( "normalPerVertex" ) ) {
                normalPerVertex = parseBoolean( st ).booleanValue();
                item.put( "normalPerVertex", Boolean.valueOf( normalPerVertex ) );
            } else if( key.equals( "normalIndex" ) ) {
                // This has the same order dependence as colorIndex: normalPerVertex must come
                // before normalIndex to be honored.
                if( !normalPerVertex ) {
                    normalIndex = PiVector.realloc( null, 1 );
                    int dimfield = 1000;
                    if( coordIndex != null )
                        dimfield = coordIndex.length;
                    st.nextToken(); // [
                    normalIndex[0] = parseIntegerArray( st, dimfield ); // one index for each face.
                    st.nextToken(); // ]
                } else {
                    normalIndex = parseElementArray( st );
                }
            } else if( key.equals( "texCoord" ) ) {
                Hashtable info = parseSFNode( st );
                if( info == null ) {
                    return null;
                }
                texCoord = ( PdVector[] ) info.get( "point" );

                if( texCoord == null ) {
                    return null;
                }
            } else if( key.equals( "texCoordIndex" ) ) {
                texCoordIndex = parseElementArray( st );

            } else if( key.equals( "ccw" ) ) {
                item.put( "ccw", parseBoolean( st ) );

            } else if( key.equals( "convex" ) ) {
                item.put( "convex", parseBoolean( st ) );

            } else if( key.equals( "creaseAngle" ) ) {
                creaseAngle = parseDouble( st ).doubleValue();

            } else if( key.equals( "solid" ) ) {
                item.put( "solid", parseBoolean( st ) );

            } else {
                // skip unknown identifiers.
                st.pushBack();
                parseUnknown( st );
            }
        }

        cmplx.setCreaseAngle( creaseAngle );

        if( m_bVRML_1_MODE ) {
            if( m_vertex != null ) {
                cmplx.setNumVertices( m_vertex.length );
                cmplx.setVertices( m_vertex );
            }

            if( coordIndex != null ) {
                cmplx.setNumElements( coordIndex.length );
                cmplx.setElements( coordIndex );
            } else {
                PsDebug.warning( "missing element array" );
            }

            if( m_color != null ) {
                if( m_color.length == cmplx.getNumVertices() ) {
                    cmplx.setVertexColors( m_color );
                    cmplx.showVertexColors( true );
                } else if( m_color.length == cmplx.getNumElements() ) {
                    cmplx.setElementColors( m_color );
                    cmplx.showElementColors( true );
                } else {
                    PsDebug
                            .warning( "length of color and vertex/element arrays differ" );
                }
            } else if( m_colorDiffuse != null ) {
                cmplx.setGlobalElementColor( m_colorDiffuse );
            } else if( m_colorEmissive != null ) {
                cmplx.setGlobalElementColor( m_colorEmissive );
            }
        }

        else {
            // Assign vertices.
            if( coord != null ) {
                cmplx.setNumVertices( coord.length );
                cmplx.setVertices( coord );
            } else {
                PsDebug.warning( "missing vertex array" );
            }

            // Assign elements.
            if( coordIndex != null ) {
                cmplx.setNumElements( coordIndex.length );
                cmplx.setElements( coordIndex );
            } else {
                PsDebug.warning( "missing element array" );
            }

            // Insert colors after reading all vertices.
            if( color != null ) {
                int numElements = cmplx.getNumElements();
                if( !colorPerVertex ) {
                    // extract colors per element.
                    if( colorIndex != null ) {
                        if( colorIndex[0] != null
                                && colorIndex[0].getSize() >= numElements ) {
                            Color[] eleColor = new Color[numElements];
                            for( int ii = 0; ii < numElements; ++ii ) {
                                eleColor[ii] = color[colorIndex[0].m_data[ii]];
                            }
                            cmplx.setElementColors( eleColor );
                            cmplx.showElementColors( true );
                        } else {
                            PsDebug
                                    .warning( "colorIndex array missing or smaller than element array" );
                        }
                    } else
                    // No color index given. Assume direct coloring of elements.
                    {
                        cmplx.setElementColors( color );
                        cmplx.showElementColors( true );
                    }
                } else {
                    // Extract colors per vertex.
                    PiVector[] indexArray;
                    // Without a colorIndex, the colors are looked up through the coordinate
                    // indices, so color[i] belongs to vertex i.
                    if( colorIndex != null )
                        indexArray = colorIndex;
                    else
                        indexArray = coordIndex;
                    int numVert = cmplx.getNumVertices();
                    if( indexArray != null ) {
                        // create color per element first, and accumulate colors per vertex.
                        PiVector[] colorCoords = PiVector.realloc( null, numVert, 3 );
                        int[] count = new int[numVert];
                        Color[] elementColors = new Color[numElements];
                        int[] colorCoord = new int[3];
                        int[] hexColor = new int[3];
                        int zz;
                        int vertIdx;
                        for( int ii = 0; ii < numElements; ++ii ) {
                            for( int jj = 0; jj < 3; jj++ )
                                colorCoord[jj] = 0;

                            zz = indexArray[ii].getSize();
                            for( int jj = 0; jj < zz; jj++ ) {
                                vertIdx = indexArray[ii].m_data[jj];
                                // count tracks how many faces touch each vertex. Vertex colors
                                // become the mean over those incidences, and vertices in no face
                                // keep a null color. For example, a vertex seen in 3 faces with
                                // red sums 255+255+0 gets (510/3 + 0.5) = 170.
                                ++count[vertIdx];

                                // assign colors.
                                int colProt = color[vertIdx].getRGB();
                                hexColor[0] = ( ( colProt >> 16 ) & 0xFF );
                                hexColor[1] = ( ( colProt >> 8 ) & 0xFF );
                                hexColor[2] = ( ( colProt ) & 0xFF );

                                for( int kk = 0; kk < 3; kk++ ) {
                                    colorCoords[vertIdx].m_data[kk] += hexColor[kk];
                                    colorCoord[kk] += hexColor[kk];
                                }
                            }
                            // normalize color of element.
                            for( int kk = 0; kk < 3; kk++ ) {
                                // This is integer division before rounding, so the +0.5f has no
                                // effect. With sums 255+0+0 over zz=2 the result is 127.
                                colorCoord[kk] = ( int ) ( colorCoord[kk] / zz + 0.5f );
                            }
                            elementColors[ii] = new Color( colorCoord[0], colorCoord[1],
                                    colorCoord[2] );
                        }
                        cmplx.setElementColors( elementColors );
                        cmplx.showElementColors( true );
                        // assign averaged color for all vertices
                        // normalize color of each vertex.
                        Color[] vertColor = new Color[numVert];
                        for( vertIdx = 0; vertIdx < numVert; ++vertIdx ) {
                            if( count[vertIdx] != 0 ) {
                                for( int kk = 0; kk < 3; kk++ ) {
                                    colorCoords[vertIdx].m_data[kk] = ( int ) ( ( float ) colorCoords[vertIdx].m_data[kk]
                                            / count[vertIdx] + 0.5f );
                                }
                                vertColor[vertIdx] = new Color(
                                        colorCoords[vertIdx].m_data[0],
                                        colorCoords[vertIdx].m_data[1],
                                        colorCoords[vertIdx].m_data[2] );
                            }
                        }
                        cmplx.setVertexColors( vertColor );
                    } else {
                        PsDebug.warning( "colorIndex array smaller than vertex array" );
                    }
                    // real vertex colors are allocated if numbers of vertices and colors are equal.
                    if( color.length == numVert ) {
                        cmplx.setVertexColors( color );
                        cmplx.showVertexColors( true );
                        cmplx.showSmoothElementColors( true );
                        cmplx.showElementFromVertexColors( true );
                    }
                }
            }
            // Insert and assign texture coordinates.
            if( texCoord != null ) {
                int numVer = cmplx.getNumVertices();
                int numEl = cmplx.getNumElements();
                if( texCoordIndex == null ) {
                    if( texCoord.length >= numVer ) {
                        cmplx.setVertexTextures( texCoord );
                        cmplx.showVertexTexture( true );
                    } else {
                        PsDebug.warning( "texCoord array smaller than number of vertices." );
                    }

                } else {
                    if( texCoordIndex.length >= numEl ) {
                        // allocate texture coordinates per element.
                        PdVector[][] elemTxCoord = new PdVector[numEl][];
                        // per element.
                        for( int ii = 0; ii < numEl; ++ii ) {
                            int zz = texCoordIndex[ii].getSize();
                            elemTxCoord[ii] = new PdVector[zz];
                            for( int jj = 0; jj < zz; ++jj ) {
                                elemTxCoord[ii][jj] = texCoord[( texCoordIndex[ii].m_data[jj] )];
                            }
                        }
                        cmplx.setElementTextures( elemTxCoord );
                        cmplx.showElementTexture( true );
                    }

                    else {
                        PsDebug.warning( "texCoordIndex array smaller than element array" );
                    }
                }
            }

        }

        // insertion of normals, always stored per element, even if given per vertex.

        if( normal != null ) {
            int numEl = cmplx.getNumElements();
            if( !normalPerVertex ) {
                if( normalIndex != null ) {
                    // extract normals per element.
                    if( normalIndex[0] != null
                            && normalIndex[0].getSize() >= numEl ) {
                        PdVector[] eleNormal = PdVector.realloc( null, numEl, 3 );
                        for( int ii = 0; ii < numEl; ii++ ) {
                            eleNormal[ii].copyArray( normal[( normalIndex[0].m_data[ii] )] );
                        }
                        cmplx.setElementNormals( eleNormal );
                    }

                    else {
                        PsDebug
                                .warning( "normalIndex array missing or smaller than element array" );
                    }
                } else {
                    cmplx.setElementNormals( normal );
                }
            }

            else {
                // Without a normalIndex, the normals are looked up through the coordinate indices.
                if( normalIndex == null )
                    normalIndex = coordIndex;
                // average normals per vertex.
                if( normalIndex != null ) {
                    if( normalIndex.length >= numEl ) {
                        // all vertex normals of a face are averaged into one element normal.
                        PdVector[] eleNormal = PdVector.realloc( null, numEl, 3 );
                        for( int ii = 0; ii < numEl; ii++ ) {
                            int vert = normalIndex[ii].getSize();
                            // go through each vertex of the element and add the corresponding normal.
                            for( int jj = 0; jj < vert; jj++ )
                                eleNormal[ii].add( normal[( normalIndex[ii].m_data[jj] )] );
                            // normalize
                            eleNormal[ii].normalize();
                        }
                        cmplx.setElementNormals( eleNormal );
                    }

                    else {
                        PsDebug.warning( "normalIndex array smaller than element array" );
                    }
                } else {
                    cmplx.setElementNormals( normal );
                }
            }
        }
        m_geometries.put( cmplx.getName(), cmplx );
        item.put( "geometry", cmplx );
        return item;
    }

    /**
     * Parse PointSet.
     */
    private Hashtable parsePointSet( String name, StreamTokenizer st )
            throws IOException {
        // key word 'PointSet'.
        st.nextToken();
        if( !"PointSet".equals( st.sval ) ) {
            throw new IOException( st.toString() );
        }
        st.nextToken(); // {

        PdVector[] coords = null;
        Color[] color = null;

        // parse field of geometry node.
        Hashtable item = new Hashtable();
        while( true ) {
            String key = parseWord( st ); // either color or coord.

            if( key == null ) {
                break;
            }

            if( key.equals( "coord" ) ) {
                Hashtable info = parseSFNode( st );
                if( info == null ) {
                    return null;
                }

                coords = ( PdVector[] ) info.get( "point" );
            } else if( key.equals( "color" ) ) { // parse color node.
                Hashtable info = parseSFNode( st );
                if( info == null ) {
                    return null;
                }
                color = ( Color[] ) info.get( "color" );
            } else {
                // skip unknown identifiers.
                st.pushBack();
                parseUnknown( st );
            }
        }

        // add point set to geometry in PgJvxSrc.
        PgJvxSrc cmplx;
        cmplx = new PgJvxSrc();
        if( name != null ) {
            cmplx.setName( name );
        }
        if( m_bVRML_1_MODE ) {
            if( name != null )
                m_currentName = null; // once used, the currentname must not be used again.
            assignVRML1Globals( cmplx );
        }
        cmplx.setType( 30 );
        // make vertices to be shown.
        cmplx.showVertices( true );
        // in VRML 1.0 take coordinates, colors and globals from the current state.

        if( m_bVRML_1_MODE ) {
            // In VRML 1.0 the coordinates and colors always come from the latest Coordinate3 and
            // Color, replacing anything read inside the node.
            coords = m_vertex;
            color = m_color;
            if( m_colorDiffuse != null ) {
                cmplx.setGlobalVertexColor( m_colorDiffuse );
            } else if( m_colorEmissive != null ) {
                cmplx.setGlobalVertexColor( m_colorEmissive );
            }
        }

        // set vertices.
        if( coords != null ) {
            cmplx.setNumVertices( coords.length );
            cmplx.setVertices( coords );
        } else {
            PsDebug.warning( "missing vertex array" );
        }
        // set colors per vertex.
        if( color != null ) {
            // The colors are used only if there are at least as many as vertices. Surplus colors
            // are accepted.
            if( color.length < cmplx.getNumVertices() ) {
                PsDebug.warning( "color array smaller than vertex array" );
            }

            else {
                cmplx.setVertexColors( color );
                cmplx.showVertexColors( true );
            }
        }
        // store geometry
        m_geometries.put( cmplx.getName(), cmplx );
        item.put( "geometry", cmplx );
        return item;
    }

    /**
     * Parse Material statement and extract the colors in the given array.
     */
    private Hashtable parseMaterial( StreamTokenizer st ) throws IOException {

        Hashtable item = new Hashtable();

        // key word 'Material'.
        st.nextToken();
        if( !"Material".equals( st.sval ) ) {
            throw new IOException( st.toString() );

        }
        st.nextToken(); // {

        // parse parameters of Material node.
        while( true ) {
            String key = parseWord( st ); // either diffuseColor or transparency or ...

            if( key == null ) {
                break;
            }

            if( key.equals( "ambientIntensity" ) ) {
                Double dm = parseDouble( st );
                item.put( "ambientIntensity", dm );

            } else if( key.equals( "diffuseColor" ) ) {
                // Material also writes the VRML 1.0 globals, so in 2.0 mode these colors remain on
                // the loader, though only 1.0 paths read them.
                m_colorDiffuse = parseColor( st );
                item.put( "diffuseColor", m_colorDiffuse );

            } else if( key.equals( "emissiveColor" ) ) {
                m_colorEmissive = parseColor( st );
                item.put( "emissiveColor", m_colorEmissive );

            } else if( key.equals( "shininess" ) ) {
                m_shininess = parseDouble( st );
                item.put( "shininess", m_shininess );
            } else if( key.equals( "specularColor" ) ) {
                m_colorSpecular = parseColor( st );
                item.put( "specularColor", m_colorSpecular );

            } else if( key.equals( "transparency" ) ) {
                m_transparency = parseDouble( st );
                item.put( "transparency", m_transparency );

            }
        }

        return item;
    }

    /**
     * Draw PolygonSet of given element set.
     */
    protected static void drawPolygonSet( StringBuffer out, PgJvxSrc src ) {

        out.append( "geometry IndexedLineSet {\n" );

        // coords
        createCoord( out, src.getDimOfVertices(), src.getNumVertices(), src
                .getVertices() );
        if( src.getVertexColors() != null ) {
            createColors( out, src.getNumVertices(), src.getVertexColors() );
        }

        // polygons
        createIdxCoord( out, src.getNumPolygons(), src.getPolygons() );

        if( src.isShowingPolygonColors() || src.isShowingSmoothElementColors() ) {
            if( src.isShowingElementFromVertexColors() || src.isShowingEdgeColorFromVertices() ) {
                // color per vertex ('smooth illumination')
                out.append( "colorPerVertex " + TRUE );
            } else
            // colorize polygons.
            {
                out.append( "colorPerVertex " + FALSE );
                createColors( out, src.getNumPolygons(), src.getPolygonColors() );
            }
        }

        out.append( Str1CBracket );
    }

    /**
     * Draw Element Colors.
     */
    protected static void createColors( StringBuffer out, int num, Color[] colArr ) {
        out.append( "color Color {\n" );
        out.append( "color [\n" );

        // prepare getting of data arrays.
        for( int i = 0; i < num; i++ ) {
            Color col = null;
            // This always holds inside the loop. A null color slot is written as white.
            if( i < num )
                col = colArr[i];
            if( col == null ) {
                out.append( Str3One );
            }
            // store all parameters in a row
            else {
                float resArr[] = { col.getRed() / 255f, col.getGreen() / 255f,
                        col.getBlue() / 255f };
                out.append( resArr[0] );
                out.append( StrSpace );
                out.append( resArr[1] );
                out.append( StrSpace );
                out.append( resArr[2] );
            }
            if( i < num - 1 )
                out.append( "," );
            out.append( StrNL );
        }
        // closing Colors section.
        out.append( Str1Bracket );
        out.append( Str1CBracket );
    }

    /**
     * Parse unknown vrml item and return.
     */
    private static Hashtable parseUnknown( StreamTokenizer st )
            throws IOException {

        // report the skipped identifier.
        st.nextToken();
        if( st.sval != null ) {
            PsDebug.warning( "parsing not implemented of identifier = " + st.sval
                    + " (line = " + st.lineno() + ")" );
        }

        // read everything until matching closing bracket is found.
        int numOpenNodes = 0;
        // Skipping starts at depth 0. The first '{' or '[' after the skipped word opens the count,
        // and the matching close returns. A field with a plain value and no brackets makes this
        // consume tokens up to the enclosing node's closing bracket.
        while( true ) {
            switch( st.nextToken() ) {
            case '{':
                numOpenNodes++;
                break;
            case '[':
                numOpenNodes++;
                break;
            case '}':
                // end of node.
                numOpenNodes--;
                if( numOpenNodes == 0 ) {
                    return null;
                }
                break;
            case ']':
                // end of multiple field node.
                numOpenNodes--;
                if( numOpenNodes == 0 ) {
                    return null;
                }
                break;
            case StreamTokenizer.TT_EOF:
                if( numOpenNodes != 0 ) {
                    PsDebug.warning( "numOpenNodes = " + numOpenNodes
                            + "\n\tnum of lines  = " + st.lineno() );
                }
                return null;
            }
        }
    }

    /**
     * Parse NormalArray.
     */
    private Hashtable parseNormal( StreamTokenizer st ) throws IOException {
        Hashtable item = null; // as long as no vrml normal statement detected.

        // key word 'Normal'.
        st.nextToken();
        if( !"Normal".equals( st.sval ) ) {
            throw new IOException( st.toString() ); //( Normal wanted )

        }
        st.nextToken(); // {

        // read normal vectors.
        PdVector[] normals = parseVertexArray( st, 3 );
        if( normals == null ) {
            return null;
        }

        // store normals into items.
        item = new Hashtable();
        item.put( "vector", normals );
        // next is closing bracket of the node.
        st.nextToken();
        return item;
    }

    /**
     * Parse parallel projection and create correspondent camera.
     */
    private Hashtable parseOrthographicCamera( String name, StreamTokenizer st )
            throws IOException {
        // key word 'OrthographicCamera'.
        st.nextToken();
        if( !"OrthographicCamera".equals( st.sval ) ) {
            throw new IOException( st.toString() );
        }
        st.nextToken(); // {

        // prepare all possible items.
        if( m_displayOption == null ) {
            m_displayOption = new PvDisplayOption();
        }
        PdVector pos = new PdVector( 0., 0., 1. );
        // This rot is 4x4, while the Viewpoint and perspective cameras use 3x3 for the same
        // makeRotation and leftMultMatrix calls.
        PdMatrix rot = new PdMatrix( 4 );

        rot.setIdentity();

        // parse field of OrthographicCamera.
        Hashtable item = new Hashtable();
        while( true ) {
            String key = parseWord( st ); // either ...

            if( key == null ) {
                break;
            }

            if( key.equals( "position" ) ) {
                pos = parsePdVector( st, 3 );
                item.put( "position", pos );
            } else if( key.equals( "orientation" ) ) {
                PdVector axis = parsePdVector( st, 3 );
                Double angle = parseDouble( st );
                // create new orientation around view axis.
                boolean ok = PuReflect.makeRotation( rot, axis, angle.doubleValue() );
                if( ok ) {
                    item.put( "rotation", rot );
                }
            } else if( key.equals( "focalDistance" ) ) {
                item.put( "focalDistance", parseDouble( st ) );
            } else if( key.equals( "height" ) ) {
                item.put( "height", parseDouble( st ) );
            }
        }

        // find orientation and interest point.
        PdVector toVec = new PdVector( 0., 1., 0. );
        PdVector viewAxis = new PdVector( 0., 0., -1. );
        toVec.leftMultMatrix( rot );
        viewAxis.leftMultMatrix( rot );
        PdVector interest = PdVector.addNew( pos, viewAxis );

        // roll angle found from to vec and standard y axis. sign from view axis (orientation).
        PdVector test = new PdVector( 0., 0., 1. );
        PdVector yArc = test.orthogonalPart( null, viewAxis );
        double roll = PdVector.angleWithOrientation( toVec, yArc, viewAxis );

        // convert angle from radians to degrees.
        roll *= 180. / Math.PI;

        // create camera with parallel projection
        int cam = m_displayOption.getNumCameras();
        m_displayOption.setNumCameras( cam + 1 );
        if( name != null ) {
            m_displayOption.setCameraName( cam, name );
        }
        m_displayOption.setCameraProjection( cam, 1 );
        m_displayOption.setCameraInterest( cam, interest );
        m_displayOption.setCameraPosition( cam, pos );
        // A field of view of 0 goes with the parallel projection 1. Here no view angle is read
        // from the file.
        m_displayOption.setCameraFieldOfView( cam, 0. );
        m_displayOption.setCameraRoll( cam, roll );

        return item;
    }

    /**
     * Parse perspective projection and create correspond camera.
     */
    private Hashtable parsePerspectiveCamera( String name, StreamTokenizer st )
            throws IOException {
        // key word 'PerspectiveCamera'.
        st.nextToken();
        if( !"PerspectiveCamera".equals( st.sval ) ) {
            throw new IOException( st.toString() );
        }
        st.nextToken(); // {

        // prepare all possible items.
        if( m_displayOption == null ) {
            m_displayOption = new PvDisplayOption();
        }
        PdVector pos = new PdVector( 0., 0., 1. );
        PdMatrix rot = new PdMatrix( 3 );

        rot.setIdentity();

        // parse field of PerspectiveCamera.
        Hashtable item = new Hashtable();
        while( true ) {
            String key = parseWord( st ); // either ...

            if( key == null ) {
                break;
            }

            if( key.equals( "position" ) ) {
                pos = parsePdVector( st, 3 );
                item.put( "position", pos );
            } else if( key.equals( "orientation" ) ) {
                PdVector axis = parsePdVector( st, 3 );
                Double angle = parseDouble( st );
                // create new orientation around view axis.
                boolean ok = PuReflect.makeRotation( rot, axis, angle.doubleValue() );
                if( ok ) {
                    item.put( "rotation", rot );
                }
            } else if( key.equals( "focalDistance" ) ) {
                item.put( "focalDistance", parseDouble( st ) );
            } else if( key.equals( "height" ) ) {
                item.put( "height", parseDouble( st ) );
            }
        }

        // find orientation and interest point.
        PdVector toVec = new PdVector( 0., 1., 0. );
        PdVector viewAxis = new PdVector( 0., 0., -1. );
        toVec.leftMultMatrix( rot );
        viewAxis.leftMultMatrix( rot );
        PdVector interest = PdVector.addNew( pos, viewAxis );

        // roll angle found from to vec and standard y axis. sign from view axis (orientation).
        PdVector test = new PdVector( 0., 0., 1. );
        PdVector yArc = test.orthogonalPart( null, viewAxis );
        double roll = PdVector.angleWithOrientation( toVec, yArc, viewAxis );
        // convert angle from radians to degrees.
        roll *= 180. / Math.PI;

        // create camera with perspective projection
        int cam = m_displayOption.getNumCameras();
        m_displayOption.setNumCameras( cam + 1 );
        if( name != null ) {
            m_displayOption.setCameraName( cam, name );
        }
        m_displayOption.setCameraProjection( cam, 0 );
        m_displayOption.setCameraInterest( cam, interest );
        m_displayOption.setCameraPosition( cam, pos );
        m_displayOption.setCameraFieldOfView( cam, 0.5 );
        m_displayOption.setCameraRoll( cam, roll );

        return item;
    }

    /**
     * Parse a single color or a list of colors enclosed in '[' ... ']'.
     */
    private static Color[] parseMFColor( StreamTokenizer st ) throws IOException {
        Color col;
        // A single color appears without brackets. A list runs until parseColor fails on the ']',
        // which it consumes.
        if( st.nextToken() != '[' ) {
            // no list.
            st.pushBack();
            col = parseColor( st );
            if( col == null )
                return null;
            Color[] arr = { col };
            return arr;
        }

        // parse list entries.
        Vector vec = new Vector();
        while( ( col = parseColor( st ) ) != null ) {
            vec.addElement( col );
        }
        // read colors.
        int num = vec.size();
        if( num == 0 ) {
            return null;
        }
        Color[] arr = new Color[num];

        // create vector array from list.
        for( int i = 0; i < num; i++ ) {
            arr[i] = ( Color ) vec.elementAt( i );
        }
        return arr;
    }

    /**
     * Append color as float triple.
     */
    private static void appendColor( StringBuffer out, Color col ) {
        if( col == null ) {
            out.append( Str3One );
        } else {
            String vec = PdColor.toStringAsFloat( col, " " );
            out.append( vec );
        }
        out.append( StrNL );
    }

    /**
     * Parse vrml Info statement.
     * An unnamed Info sets the name of the next geometry, a named Info 
     * 'BackgroundColor' or 'Title' sets the corresponding display option.
     */
    private Hashtable parseInfo( String name, StreamTokenizer st )
            throws IOException {
        // key word 'Info'.
        st.nextToken();
        if( !"Info".equals( st.sval ) ) {
            throw new IOException( st.toString() );
        }
        st.nextToken(); // {

        // parse 'Info' statement.
        Hashtable item = new Hashtable();
        while( true ) {
            String key = parseWord( st ); // either string or something else.

            if( key == null ) {
                break;
            }
            // check for string
            if( key.equalsIgnoreCase( "string" ) ) {
                // An unnamed Info names the next geometry that is created. After a DEF, only
                // BackgroundColor and Title have an effect.
                if( name == null ) {
                    // name of the next geometry.
                    m_currentName = parseString( st );
                } else {
                    if( "BackgroundColor".equalsIgnoreCase( name ) ) {
                        // This reads past the opening quote. The color words are parsed as plain
                        // tokens and then the closing quote is read.
                        st.nextToken();
                        Color color = parseColor( st );
                        st.nextToken();
                        if( m_displayOption == null ) {
                            m_displayOption = new PvDisplayOption();
                        }
                        m_displayOption.setBackgroundColor( color );

                    } else if( "Title".equalsIgnoreCase( name ) ) {
                        // set title of Displayoptions
                        String title = parseString( st );
                        if( m_displayOption == null ) {
                            m_displayOption = new PvDisplayOption();
                        }
                        m_displayOption.setTitle( title );

                    } else {
                        parseString( st );// parse (but ignore) string for unknown 'Info' node.
                    }

                }
            } else {
                // skip unknown identifiers.
                st.pushBack();
                parseUnknown( st );
            }
        }
        return item;
    }

    /**
     * Draw "coordinates" of set.
     */
    protected static void createCoord( StringBuffer out, int dim, int num,
            PdVector[] coord ) {
        out.append( "coord Coordinate {\n" );
        out.append( "point [\n" );
        // prepare getting of data arrays.
        double[] resArr;

        for( int i = 0; i < num; i++ ) {
            resArr = coord[i].m_data;
            if( dim < 1 ) {
                out.append( Str3Zero );
            }
            // store all parameters in a row
            else {
                out.append( ( float ) resArr[0] );
                out.append( StrSpace );
                if( dim < 2 ) {
                    out.append( Str2Zero );
                } else {
                    out.append( ( float ) resArr[1] );
                    out.append( StrSpace );
                    if( dim < 3 ) {
                        out.append( Str1Zero );
                    } else {
                        out.append( ( float ) resArr[2] );
                    }
                }
            }
            if( i < num - 1 )
                out.append( "," );
            out.append( StrNL );
        }
        // closing Coordinate section.
        out.append( Str1Bracket );
        out.append( Str1CBracket );
    }

    /**
     * Draw texture coordinate indices, numbered consecutively per element vertex.
     */
    protected static void createTextureIdxCoord( StringBuffer out, int num,
            PiVector[] idxArr ) {

        out.append( "texCoordIndex [\n" );
        int idx = 0;
        // prepare getting of data arrays.
        for( int i = 0; i < num; i++ ) {
            int[] resArr = idxArr[i].m_data;
            for( int j = 0; j < resArr.length; ++j ) {
                // The texture indices count up across all faces and match the flat order in which
                // createTextureCoord writes the per-element coordinates.
                out.append( idx++ );
                out.append( j < resArr.length - 1
                        && ( j % 11 == 10 ) ? StrNL
                        : StrSpace );
            }
            out.append( StrNegOne ); // index list of each face is terminated by -1.

            // last item, no comma.
            if( i < num - 1 )
                out.append( "," );
            out.append( StrNL );
        }
        out.append( Str1Bracket );
    }

    /**
     * Parse Cone statement and create a cone.
     */
    private Hashtable parseCone( String name, StreamTokenizer st )
            throws IOException {
        // key word 'Cone'.
        st.nextToken();
        if( !"Cone".equals( st.sval ) ) {
            throw new IOException( st.toString() );
        }
        st.nextToken(); // {

        // prepare all possible items.
        PgJvxSrc cmplx;
        double height = 2.;
        double radius = 1.;
        boolean side = true;
        boolean bottom = true;

        // parse field of Cone.
        Hashtable item = new Hashtable();
        while( true ) {
            String key = parseWord( st ); // either radius or height or side or ....

            if( key == null ) {
                break;
            }

            if( key.equals( "bottomRadius" ) ) {
                Double rad = parseDouble( st );
                radius = rad.doubleValue();
                item.put( "bottomRadius", rad );
            } else if( key.equals( "height" ) ) {
                Double height0 = parseDouble( st );
                height = height0.doubleValue();
                item.put( "height", height0 );

            } else if( key.equals( "side" ) ) {
                side = parseBoolean( st ).booleanValue();
                item.put( "side", Boolean.valueOf( side ) );

            } else if( key.equals( "bottom" ) ) {
                bottom = parseBoolean( st ).booleanValue();
                item.put( "bottom", Boolean.valueOf( bottom ) );
            } else {
                st.pushBack();
                parseUnknown( st );
            }
        }

        if( !side && !bottom ) {
            PsDebug.warning( "cone has no visible faces, no cone allocated." );
            return item;
        }
        // compute cone.
        PgElementSet side_el = null;
        PgElementSet bottom_el = null;
        PgElementSet cone = null;
        if( side ) {
            side_el = new PgElementSet( 3 );
            side_el.computeCone( 17, 2, radius, height );
        }
        // add disc at bottom end.
        if( bottom ) {
            bottom_el = new PgElementSet( 3 );
            bottom_el.computeDisk( 2, 17, radius );
            bottom_el.flipOrientation();
            // shift bottom_el.
            PdMatrix trafo = new PdMatrix( 4 );
            trafo.setIdentity();
            trafo.setEntry( 2, 3, -height / 2. );
            bottom_el.setModelMatrix( trafo );
            bottom_el.applyModelingMatrix();
            bottom_el.setModelMatrix( null );
        }

        // close() runs only when the side and bottom are merged. A lone side or lone bottom stays
        // open.
        if( side && bottom ) {
            side_el.merge( bottom_el );
            side_el.close();
            cone = side_el;
        } else if( side ) {
            cone = side_el;
        } else if( bottom ) {
            cone = bottom_el;
        }
        // rotate about the x-axis into standard vrml position.
        PdVector p1 = new PdVector( 0., 0., 0. );
        PdVector p2 = new PdVector( 1., 0., 0. );
        cone.setModelMatrix( PuReflect.rotateLine( p1, p2, -Math.PI / 2. ) );
        cone.applyModelingMatrix();
        cone.setModelMatrix( null );

        // finish conversion from pgElementSet to PgJvxSrc.
        cmplx = cone.getJvx();
        if( name != null ) {
            cmplx.setName( name );
        }
        if( m_bVRML_1_MODE ) {
            if( name != null )
                m_currentName = null; // once used, the currentname must not be used again.
            assignVRML1Globals( cmplx );
        }
        cmplx.setType( 33 );
        cmplx.showEdges( false );
        // store geometry
        m_geometries.put( cmplx.getName(), cmplx );
        item.put( "geometry", cmplx );
        return item;
    }

    /**
     * Parse Anchor.
     */
    private Hashtable parseAnchor( StreamTokenizer st, Vector lst )
            throws IOException {
        // key word 'Anchor'.
        st.nextToken();

        if( !"Anchor".equals( st.sval ) ) {
            throw new IOException( st.toString() );
        }

        if( st.nextToken() != '{' )
            return null;
        Vector children = new Vector();
        // parse field of Anchor.
        Hashtable item = new Hashtable();
        while( true ) {
            String key = parseWord( st ); // either children or something else.

            if( key == null ) {
                break;
            }

            if( key.equals( "children" ) ) {
                item.put( "children", parseMFNode( st, children ) ); // children.
            } else if( key.equals( "description" ) ) {
                String descr = parseString( st );
                if( descr != null ) {
                    item.put( "description", descr );
                }
            } else if( key.equals( "parameter" ) ) {
                String[] param = parseMFString( st ); // parameter
                if( param != null && param.length > 0 && param[0] != null ) {
                    item.put( "parameter", param[0] );
                }
            } else if( key.equals( "url" ) ) {
                String[] param = parseMFString( st ); // url
                if( param != null && param.length > 0 && param[0] != null ) {
                    item.put( "url", param[0] ); // store first item.
                }
            } else if( key.equals( "bboxCenter" ) ) {
                PdVector xr = parsePdVector( st, 3 ); // bboxCenter
                if( xr != null ) {
                    item.put( "bboxCenter", xr );
                }
            } else if( key.equals( "bboxSize" ) ) {
                PdVector xr = parsePdVector( st, 3 ); // bboxSize
                if( xr != null ) {
                    item.put( "bboxSize", xr );
                }
            } else {
                st.pushBack();
                Hashtable info = parseSFNode( st ); // identifier of successive info.

                if( info != null ) {
                    item.put( key, info );
                }
            }
        }
        if( lst != null ) {
            Enumeration en = children.elements();
            while( en.hasMoreElements() ) {
                lst.addElement( en.nextElement() );
            }
        }
        return item;
    }

    /**
     * Parse fields (FieldSingleValue) of node and return Hashtable.
     */
    private Hashtable parseSFNode( StreamTokenizer st ) throws IOException {
        return parseSFNode( st, null );
    }

    /**
     * Parse fields (FieldSingleValue) of node and return Hashtable.
     */
    private Hashtable parseSFNode( StreamTokenizer st, Vector lst )
            throws IOException {
        // In VRML 1.0 mode the 1.0 node names are tried first. Any other name falls through to the
        // VRML 2.0 table because isVrmlType is cleared.
        boolean isVrmlType; // true while the node was handled as VRML 1.0 node.
        //parse fields for specific node.
        switch( st.nextToken() ) {
        case StreamTokenizer.TT_WORD:
            // node entry or field are indicated by name.
            String key = st.sval;
            String objName = null; // no name specified so far.

            // for geometry support.
            Hashtable item = null;

            // check for keywords 'DEF' or 'USE' and create item corresponding to geometry node.
            if( key.equals( "DEF" ) ) {
                // key word 'DEF' found, retrieve name.
                objName = parseWord( st ); // just read in the name.
                st.nextToken(); // read sval that must now be node class.

                key = st.sval; // store node class in sval.
            }
            else if( key.equals( "PROTO" ) ) {
                PsDebug.warning( "identifier not supported, key = " + key
                        + " (line = " + st.lineno() + ")" );
                // A PROTO is skipped as its name, then a '[...]' interface block, then a '{...}'
                // body, each balanced by parseUnknown.
                parseWord( st );
                parseUnknown( st );
                parseUnknown( st );
                return null;

            }

            else if( key.equals( "ROUTE" ) ) {
                PsDebug.warning( "identifier not supported, key = " + key
                        + " (line = " + st.lineno() + ")" );
                // A ROUTE is skipped as three words. Under the tokenizer settings "A.f TO B.g"
                // forms exactly three words.
                parseWord( st );
                parseWord( st );
                parseWord( st );
                return null;
            }

            // 'USE' - return object with given name.
            else if( key.equals( "USE" ) ) {
                objName = parseWord( st );
                if( objName != null ) {
                    // USE returns the very Hashtable stored for DEF, not a copy. Its geometry is
                    // the same PgJvxSrc object, so a later transform applied to it affects every
                    // use.
                    item = ( Hashtable ) m_namedItems.get( objName );
                }
                if( item == null ) {
                    PsDebug.warning( "named node not found in hashtable, name = "
                            + objName + " (line = " + st.lineno() + ")" );
                }
                return item;
            }

            // push back read in node name from key.
            st.pushBack();

            isVrmlType = m_bVRML_1_MODE;

            // nodes specific to vrml 1.0.
            if( m_bVRML_1_MODE ) {

                if( key.equals( "Separator" ) ) {
                    item = parseSeparator( st );
                } else if( key.equals( "Info" ) ) {
                    item = parseInfo( objName, st );
                } else if( key.equals( "NormalBinding" ) ) {
                    item = parseNormalBinding( st );
                } else if( key.equals( "Coordinate3" ) ) {
                    item = parseCoordinate( st );
                } else if( key.equals( "Cube" ) ) {
                    item = parseCube( objName, st );
                } else if( key.equals( "ShapeHints" ) ) {
                    item = parseShapeHints( st );
                } else if( key.equals( "OrthographicCamera" ) ) {
                    item = parseOrthographicCamera( objName, st );
                } else if( key.equals( "PerspectiveCamera" ) ) {
                    item = parsePerspectiveCamera( objName, st );
                } else
                    isVrmlType = false;
            }

            // vrml 2.0 nodes, also used for nodes not handled above.
            if( !isVrmlType ) {

                if( key.equals( "Appearance" ) ) {
                    item = parseAppearance( st );
                } else if( key.equals( "DirectionalLight" ) ) {
                    item = parseDirectionalLight( objName, st );
                } else if( key.equals( "PointLight" ) ) {
                    item = parsePointLight( objName, st );

                } else if( key.equals( "SpotLight" ) ) {
                    item = parseSpotLight( objName, st );

                } else if( key.equals( "Background" ) ) {
                    item = parseBackground( st );
                } else if( key.equals( "Material" ) ) {
                    item = parseMaterial( st );
                } else if( key.equals( "Shape" ) ) {
                    item = parseShape( st, lst );

                } else if( key.equals( "Switch" ) ) {
                    item = parseSwitch( st, lst );

                } else if( key.equals( "Anchor" ) ) {
                    item = parseAnchor( st, lst );
                } else if( key.equals( "Billboard" ) ) {
                    item = parseBillboard( st, lst );

                } else if( key.equals( "Collision" ) ) {
                    item = parseCollision( st, lst );

                } else if( key.equals( "Group" ) ) {
                    item = parseGroup( st, lst );

                } else if( key.equals( "Transform" ) ) {
                    item = parseTransform( st, lst );

                } else if( key.equals( "Color" ) ) {
                    item = parseColorSet( st );
                } else if( key.equals( "Coordinate" ) ) {
                    item = parseCoordinate( st );
                } else if( key.equals( "Normal" ) ) {
                    item = parseNormal( st );
                } else if( key.equals( "TextureCoordinate" ) ) {
                    item = parseTextureCoordinate( st );
                } else if( key.equals( "WorldInfo" ) ) {
                    item = parseWorldInfo( st );
                } else if( key.equals( "NavigationInfo" ) ) {
                    item = parseNavigationInfo( st );
                } else if( key.equals( "Viewpoint" ) ) {
                    item = parseViewpoint( st );
                } else if( key.equals( "Box" ) ) {
                    item = parseBox( objName, st );
                } else if( key.equals( "Cone" ) ) {
                    item = parseCone( objName, st );
                } else if( key.equals( "Cylinder" ) ) {
                    item = parseCylinder( objName, st );
                } else if( key.equals( "ElevationGrid" ) ) { // height map
                    item = parseElevationGrid( objName, st );
                } else if( key.equals( "IndexedFaceSet" ) ) {
                    item = parseIndexedFaceSet( objName, st );
                } else if( key.equals( "IndexedLineSet" ) ) { // indexed polygon
                    item = parseIndexedLineSet( objName, st );
                } else if( key.equals( "PointSet" ) ) {
                    item = parsePointSet( objName, st );

                } else if( key.equals( "Sphere" ) ) {
                    item = parseSphere( objName, st );

                } else { // unknown identifiers.
                    parseUnknown( st );
                }
            }

            // store item with respect to its VRML type.
            if( item != null ) {
                // The vrmlType key is written into the item after parsing, so items reached
                // through USE keep the type recorded at their DEF.
                item.put( "vrmlType", key );
                if( objName != null ) {
                    // store item in global hashtable of named nodes.
                    m_namedItems.put( objName, item );
                }
            }
            return item;

        default:
            throw new IOException( st.toString() );
        }

    }

    /**
     * Draw texture coordinates given per vertex.
     */
    protected static void createTextureCoord( StringBuffer out, int dim, int num,
            PdVector[] texCoord ) {
        out.append( "texCoord TextureCoordinate {\npoint [\n" );
        for( int i = 0; i < num; i++ ) {
            int size = texCoord[i].getSize();
            double[] resArr = texCoord[i].m_data;
            for( int j = 0; j < size; j++ ) {
                out.append( ( float ) resArr[j] );
                out.append( StrSpace );
            }
            if( i < num - 1 )
                out.append( "," );
            out.append( StrNL );
        }
        out.append( Str1Bracket );
        out.append( Str1CBracket );
    }

    /**
     * Draw texture coordinates given per element vertex.
     */
    protected static void createTextureCoord( StringBuffer out, int dim, int num,
            PdVector[][] texCoord ) {
        out.append( "texCoord TextureCoordinate {\npoint [\n" );
        for( int i = 0; i < num; i++ ) {
            for( int j = 0; j < texCoord[i].length; j++ ) {
                int size = texCoord[i][j].getSize();
                double[] resArr = texCoord[i][j].m_data;
                for( int k = 0; k < size; k++ ) {
                    out.append( ( float ) resArr[k] );
                    out.append( StrSpace );
                }
                // last item, no comma.
                if( i != num - 1 || j != texCoord[i].length - 1 )
                    out.append( "," );
                out.append( StrNL );
            }
        }
        out.append( Str1Bracket );
        out.append( Str1CBracket );
    }

    /**
     * Draw Appearance with material and texture image.
     */
    protected static void createAppearance( StringBuffer out, PgJvxSrc src ) {
        out.append( "appearance Appearance {\n" );
        createMaterial( out, src );
        String texImage = src.getTextureImageName();
        if( texImage != null ) {
            out.append( "texture ImageTexture {\n" );
            out.append( "url     [ \"" + texImage + "\" ]\n" );
            out.append( "repeatS " + TRUE );
            out.append( "repeatT " + TRUE );
            out.append( Str1CBracket );
        }
        out.append( Str1CBracket );
    }

    /**
     * Parse Group node.
     */
    private Hashtable parseGroup( StreamTokenizer st, Vector lst )
            throws IOException {
        // key word 'Group'.
        st.nextToken();

        if( !"Group".equals( st.sval ) ) {
            throw new IOException( st.toString() );
        }

        if( st.nextToken() != '{' )
            return null;
        Vector children = new Vector();
        // parse field of Group.
        Hashtable item = new Hashtable();
        while( true ) {
            String key = parseWord( st ); // either children or something else.

            if( key == null ) {
                break;
            }

            if( key.equals( "children" ) ) {
                item.put( "children", parseMFNode( st, children ) ); // children.
            } else if( key.equals( "bboxCenter" ) ) {
                PdVector xr = parsePdVector( st, 3 ); // bboxCenter
                if( xr != null ) {
                    item.put( "bboxCenter", xr );
                }
            } else if( key.equals( "bboxSize" ) ) {
                PdVector xr = parsePdVector( st, 3 ); // bboxSize
                if( xr != null ) {
                    item.put( "bboxSize", xr );
                }
            } else if( key.equals( "Separator" ) ) {
                st.pushBack();
                Hashtable sep = parseSeparator( st );
                if( sep != null ) {
                    item.put( "Separator", sep );
                }
            } else {
                st.pushBack();
                Hashtable info = parseSFNode( st ); // identifier of successive info.

                if( info != null ) {
                    item.put( key, info );
                }
            }
        }
        // add all detected children to given list
        if( lst != null ) {
            Enumeration en = children.elements();
            while( en.hasMoreElements() ) {
                lst.addElement( en.nextElement() );
            }
        }
        return item;
    }

    /**
     * Create PdVector vector from stream tokenizer.
     */
    private static PdVector parsePdVector( StreamTokenizer st, int dim )
            throws IOException {
        // parse parameters.
        double resArr;
        PdVector vec = new PdVector( dim );
        try {
            for( int i = 0; i < dim; i++ ) {
                if( st.nextToken() != StreamTokenizer.TT_WORD ) {
                    return null; // parsing not successful.
                }
                // parse double value.
                resArr = PuDouble.parseDouble( st.sval );
                vec.setEntry( i, resArr );
            }
        } catch( NumberFormatException nfe ) {
            PsDebug.warning( "wrong format in double string = " + st.sval );
            return null;
        }
        return vec;
    }

    /**
     * Parse as long as possible, i.e. at least one item must be read.
     */
    private static PdVector parsePdVector( StreamTokenizer st )
            throws IOException {
        // parse parameters.
        double resArr;

        PdVector vec = new PdVector();
        try {
            int i = 0;
            while( true ) {
                // The token that stops the scan is pushed back so the caller can consume the
                // closing bracket. An empty list returns null.
                if( st.nextToken() != StreamTokenizer.TT_WORD ) {
                    st.pushBack();
                    if( i != 0 ) {
                        vec.setSize( i );
                        return vec;
                    }
                    return null; // parsing not successful.
                }

                // parse double value.
                resArr = PuDouble.parseDouble( st.sval );

                vec.setEntry( i++, resArr );
            }
        } catch( NumberFormatException nfe ) {
            PsDebug.warning( "wrong format in double string = " + st.sval );
            return null;
        }

    }
}
