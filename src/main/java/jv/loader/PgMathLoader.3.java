package jv.loader;

import java.awt.Color;
import java.io.StreamTokenizer;
import java.util.Vector;

import jv.number.PdColor;
import jv.object.PsDebug;
import jv.project.PgJvxSrc;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Mather Loader is a specific loader for Mather 3D graphics files. In principle
 * this loader might also be used for other graphics packages which use
 * Mather-like data input.
 */
public final class PgMathLoader extends PgAbstractLoader {

  /** Minimum dimension vector of bounding box of scene. */
  protected PdVector m_boundingBoxMin;

  /** Maximum dimension vector of bounding box of scene. */
  protected PdVector m_boundingBoxMax;

  /** Vertical view vector. */
  protected PdVector m_viewVertical;

  /** Default color appied to all embedded geometries. */
  protected Color m_defaultColor;

  /** Default color appied to show color for bounding box. */
  protected Color m_bndBoxColor;

  /** Box ratios. */
  protected PdVector m_boxRatio;

  /** Local gray level interpretation option */
  private boolean m_bGrayLevel = false;

  /** Local black white (only) interpretation option */
  private boolean m_bBlackWhite = false;



  /**
   * Parse a color RGB triple and return it as color.
   * @return Color as read from input
   */
  private static Color readRGBColor( StreamTokenizer st) {
    PdVector rgbVector = new PdVector();
    // The components are passed as floats, so each is expected in the range 0 to 1; if no triple
    // can be parsed, red is returned.
    if( parseVector( st,rgbVector,3)) {
      return new Color((float)rgbVector.m_data[0],(float)rgbVector.m_data[1],(float)rgbVector.m_data[2]);
    }
    return Color.red;
  }



  /** Read shading parameters. */
  private static int readSurfaceColor( StreamTokenizer st, Color[] surfColor) {
    try {
      // Two tokens are consumed before the color keyword is expected.
      st.nextToken();
      st.nextToken();
      // The second color defaults to the first and the alpha value to 1 when the optional
      // comma-separated parts are missing.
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
      // Returns the alpha value; 1 is also returned when reading throws.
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
    if( color == null) {
      PsDebug.warning("missing color");
      // A null color gives null as result, after a warning.
      return null;
    }
    return "RGBColor["+PdColor.toStringAsFloat(color,", ")+"]";
  }



  /**
   * Parse a Mather vector as color as read from tokenizer and return.
   * @return Color as read from data file
   */
  private static Color readColor( StreamTokenizer st) {
    // Only a warning is given here; dispatch still runs and any unknown keyword yields white.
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
    // Clears the state of a previous file so that each read starts from the same defaults.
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
    m_displayOption.setCameraPosition( 0, new PdVector( 1.3,-2.4,2.));
    m_displayOption.setCameraProjection( 0, 0);
    m_displayOption.setCameraInterest( 0, new PdVector( 0.5,0.5,0.5));
    m_displayOption.setEnabledCameraClip( 0, false);
    m_displayOption.setCameraFieldOfView( 0, 0.5);
    m_displayOption.setCameraRoll( 0, 0.);
    m_displayOption.setCurrentCamera( 0);
    m_displayOption.setCameraNearClip( 0, 0.);
    m_displayOption.setCameraFarClip( 0, 0.);
    // The z axis is the upright direction; adjustViewer scales it by the bounding box.
    m_viewVertical  = new PdVector( 0.,0.,1.);

    // Mather does not display axes.
    PiVector axesEdge = new PiVector( 6);
    // A zero edge vector of length 6 switches the axes off.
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
    try {
      st.nextToken();
      if( st.ttype != StreamTokenizer.TT_NUMBER) {
        PsDebug.warning( "Number expected Line: "+st.lineno());
      }
      double f = st.nval;
      // Making 'E' and 'e' ordinary splits a number like 1.5E3 into the number and a separate
      // exponent token; every exit path below turns them back into word characters so later
      // keywords still read as words.
      st.ordinaryChar('E');
      st.ordinaryChar('e');
      st.nextToken();
      // Mather writes exponents as 1.5*^-3, which is read here as 1.5 times 10 to the power -3,
      // giving 0.0015.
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
    // 0 is returned if the tokenizer throws.
    return 0.;
  }



  /**
   * Obtain a vertex from the point set.
   * @param v Point given as D-dimensional vector.
   * @return the string as reread by Mather.
   */
  private static String writeVertex( PdVector v) {
    if( v==null) {
      PsDebug.warning("missing vertex");
      return null;
    }
    int d = v.getSize();
    // Fewer than two coordinates yield an empty string; more than three are cut to the first
    // three.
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
      // Values of magnitude up to 1e-10 are written as "0." so tiny rounding residues do not
      // appear in exponent form.
      if( Math.abs(v.m_data[i])>1.e-10)
        sb.append((float)v.m_data[i]);
      else
        sb.append("0.");
    }
    sb.append("}");

    // Convert exponent notation to Mather format, e.g. 1.0E-5 to 1.0*^-5.
    for( int i=0; i<sb.length(); i++) {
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
      // Element normals are only computed when none exist yet and the vertices are
      // three-dimensional.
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
    int total = 0;
    try {
      // Two tokens are read to look ahead; the second tells a list, which starts with '{', from a
      // single vector.
      st.nextToken(); st.nextToken();
      if( st.ttype == '{') {
        // The opening bracket is pushed back so that parseVector sees a complete bracketed vector.
        st.pushBack();
        while( st.ttype != '}') {
          if( st.ttype == StreamTokenizer.TT_EOF) {
            PsDebug.warning("Missing closing bracket in Line: "+st.lineno());
            // Any failure returns 0, while vectors already added to store stay there.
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
    int total = 0;
    try {
      st.nextToken(); st.nextToken();
      // A number directly after the opening tokens means a single polygon; anything else is read
      // as a list of polygons.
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
    PdVector camInterest = m_displayOption.getCameraInterest(0);
    PdVector camPosition = m_displayOption.getCameraPosition(0);

    PdVector bndBox = PdVector.subNew( m_boundingBoxMax, m_boundingBoxMin);
    m_boxRatio = m_displayOption.getBoxRatio();
    if( m_boxRatio != null) {
      // Scale camera position relative to the smallest nonzero box ratio.
      double maxVal = m_boxRatio.m_data[0]+m_boxRatio.m_data[1]+m_boxRatio.m_data[2];
      for( int i = 0; i<3; i++) {
        if( m_boxRatio.m_data[i] != 0. && m_boxRatio.m_data[i]<maxVal)
          maxVal = m_boxRatio.m_data[i];
      }
      for( int i = 0; i<3; i++) {
        if( m_boxRatio.m_data[i] != 0.) {
          // Each axis is divided by its ratio relative to the smallest one, e.g. ratios (1,2,0)
          // give scales 1 and 2, so the y coordinate of the camera is halved and z stays
          // unchanged.
          double scale = m_boxRatio.m_data[i]/maxVal;
          camPosition.m_data[i] /= scale;
        }
      }
    }

    // Adjust camera interest to fit the geometry box.
    // bndBox might be 0 in some dimensions, then it is set to 1.
    for( int i = 0; i<3; i++) {
      m_viewVertical.m_data[i] *= bndBox.m_data[i];
      double val = camInterest.m_data[i];
      // The stored interest is read as a relative position inside the box: 0 maps to the minimum,
      // 1 to the maximum and 0.5 to the center.
      camInterest.m_data[i] = (1.-val)*m_boundingBoxMin.m_data[i]+val*m_boundingBoxMax.m_data[i];
      // Enlarge bounding box if center out of camera interest.
      bndBox.m_data[i] *= (1.+2.*Math.abs(0.5-val));
      // A flat axis would give a zero box extent and pull the camera onto the interest point, so
      // it is replaced by 1.
      if( bndBox.m_data[i] == 0.) bndBox.m_data[i] = 1.;
    }

    // Adjust field of view to fit camera position.
    double fieldOfView;
    // Example: a camera at distance 2.5 gives camDist 2 and a field of view of 0.5; distances up
    // to 0.5 fall back to 0.5 to avoid dividing by zero or a negative value.
    double camDist = camPosition.length()-0.5;
    if( camDist < 1.e-10)
      fieldOfView = 0.5;
    else
      fieldOfView = 1./camDist;
    m_displayOption.setCameraFieldOfView( 0, fieldOfView);

    // Compute distance in relation to bounding box.
    camPosition.normalize();
    // The direction of the default position is kept, but its distance becomes the diagonal of the
    // enlarged box, measured from the interest point.
    camPosition.multScalar( bndBox.length());
    camPosition.add( camInterest);

    // Compute roll angle to have the vertical view vector upright.
    PdVector camLook = PdVector.subNew( camPosition, camInterest);
    camLook.normalize();
    PdVector camOrtho = new PdVector( 0.,0.,1.);
    PdVector camLeft = camOrtho.orthogonalPart( null, camLook);
    // The z axis fails as reference when the view looks straight along it, so other reference
    // vectors are tried until one gives a nonzero orthogonal part.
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
    // Negated and converted from radians to degrees, since the camera roll is set in degrees.
    double rollAngle = -PdVector.angleWithOrientation( viewRefVector, camOrtho, camLook);
    rollAngle *= 180./Math.PI;
    m_displayOption.setCameraRoll( 0, rollAngle);

    // Update reference and shading of lights of type 1.
    int numLights = m_displayOption.getNumLights();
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
    // Shorthand for the two-argument form with the flag false.
    return readOptions( st,false);
  }



}
