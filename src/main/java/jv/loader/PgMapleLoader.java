package jv.loader;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.Writer;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import jv.number.PdColor;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsUtil;
import jv.project.PgGeometry;
import jv.project.PgJvxSrc;
import jv.thirdParty.ruler.PgAxes;
import jv.vecmath.P_Vector;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
  * This class reads and writes the Maple-Graphics data format, i.e. the
  * PLOT and PLOT3D structures of Maple.
  * The format is often used for data visualization and not for exchange of
  * geometric objects. One expects each parameter of the format to have a
  * certain value and one does little error checking. The parser is only a
  * reasonable attempt to parse MAPLE-Graphics format raw data.
  */

public final class PgMapleLoader extends PgAbstractLoader {
	/**
	 * axesLabels = [xLabel][,yLabel][,zLabel]
	 */
	protected String             m_axesLabels[];
	/**
	 * 'box', 'boxed'   surrounds scene with a box.<br><br>
	 * 'frame'          draws only the left and lower edges of scene.<br><br>
	 * 'normal'         draws coordinate axes in scene.<br>
	 * 'none'           suppresses axes-drawing.
	 */
	protected String             m_axesStyle;
	/**
	 * 'LIGHT_1', 'LIGHT_2', 'LIGHT_3'   three colored directional lights.<br>
	 * 'LIGHT_4'   one white directional light.<br>
	 * 'none'      no lighting model.
	 */
	protected String             m_lightModel;
	/**
	 * LIGHT( [phi, theta], [red, green, blue] ) for every light.
	 */
	protected Vector             m_lightColor;
	protected Vector             m_lightPosition;
	/**
	 * Color for scene, to be used for plots with no COLOUR() entry.
	 */
	protected Color				 m_sceneColor;
	/**
	 * [phi, theta] of the camera.
	 */
	protected double[]           m_sceneOrientation;
	/**
	 * Projection value: 1 is orthogonal, smaller values give a perspective
	 * view ('NORMAL' is 0.5, 'FISHEYE' is 0).
	 */
	protected double             m_sceneProjection;
	/**
	 * 'XYZ', 'XY', 'Z', 'ZGREYSCALE', 'ZGRAYSCALE', 'ZHUE', 'NONE'
	 */
	protected String             m_sceneShading;
	/**
	 * {'unconstrained', 'constrained'}, a missing value is treated as 'unconstrained'
	 */
	protected String             m_sceneScaling;
	/**
	 * Bounds of the view, [[x0,x1], [y0,y1], [z0,z1]].
	 */
	protected PdVector           m_sceneView[];
	/**
	 * {'PATCH', 'PATCHNOGRID', 'CONTOUR', 'HIDDEN', 'LINE', 'POINT'}.
	 * Used for plots which do not specify their own 'STYLE'.
	 */
	protected String             m_sceneStyle;
	protected double             m_sceneThickness = 0.;
	/**
	 * 'TITLE' is a string ("TITLE(string)" or string"). string must be
	 * enclosed in either quotation marks (") (grave marks (') or left quotation
	 * marks (`) can be used instead).
	 */
	protected String 		 m_sceneTitle;
	protected String 		 m_sceneTitleFont;
	
	protected Vector		 m_geomVec;
	protected Vector         m_geomColor;
	protected Vector         m_geomStyle;
	protected Vector         m_geomThickness;
	protected Vector         m_geomTitle;
	/**
	 * Number of geometries read.
	 */
	protected int            m_numGeoms;
	protected int            m_numKeys;
	private   int            m_numGeomStep;
	private   Vector         m_numGeomsPerStep;

	protected double         m_transparency = -1.0;
	protected double         m_roll;

	// Constructors
	// ************

/**
 * Setup loader.
 */
public PgMapleLoader() {
	m_roll         = 0.0;
	m_transparency = -1.0;
}


//// Parse Maple-Grahics-Raw-Data

// read a two-dimensional array of doubles "[[a,b,..],[c,d,..],..]",
// returns number of lines and number of entries per line
private static int[] parse2ArrayOfDoubles(StreamTokenizer st, Vector pointVec) throws IOException {
	// Collects all values row by row into pointVec and checks that every row has the same length.
	// A ragged row throws instead of giving a wrong grid.
	int    numLines  = 0;
	int    numVLines = 0, vLinesBefore;
	double v;

	st.nextToken();		// skip the first '['
	while (st.ttype != ']') {
		st.nextToken();		// is starting '['
		numLines++;
		vLinesBefore = numVLines;
		numVLines    = 0;
		while (st.ttype != ']') {
			numVLines++;
			v = PuDouble.parseDouble(st);
			pointVec.addElement(new Double(v));		
			st.nextToken();       // skip ',' (or ']' at the end)
		}
		// The first row has no predecessor to compare with, so the check starts at row two.
		if (numLines>1 && vLinesBefore !=numVLines) {
			throw new IOException("numVLines differ");
		}
		st.nextToken();       // skip ']' (or ',' after line)
	}
	return new int[] { numLines, numVLines };
}

/**
 * Parses the picture, i.e. all PLOT and PLOT3D structures.
 */
private boolean parse(BufferedReader reader) {
	// Top-level loop: dispatches PLOT/PLOT3D blocks and tracks bracket and brace nesting. It
	// returns true only at EOF with both levels balanced. Any IOException is logged and turned
	// into false.
	StreamTokenizer  st;
	int              level = 0, parLevel = 0;

	st = new StreamTokenizer(reader);
	// Brackets, parentheses and operators must be single-character tokens, because the sub-parsers
	// compare ttype against these characters.
	st.ordinaryChar('[');
	st.ordinaryChar(']');
	st.ordinaryChar('(');
	st.ordinaryChar(')');
	st.ordinaryChar('*');
	st.ordinaryChar('^');
	st.ordinaryChar('/');
	st.ordinaryChar(',');
	// '_' is made ordinary and then a word character, so names like LIGHT_1 stay one word.
	st.ordinaryChar('_');
	st.wordChars   ('_','_');
	st.commentChar('#');
	st.parseNumbers();
	st.eolIsSignificant(false);     // treat end of line as white space
	st.whitespaceChars('\\','\\');  // ignore backslashes (used as continuation symbol)
	st.quoteChar('`');
	st.quoteChar('"');
	st.quoteChar('\'');

	// Defaults used when the file gives no SHADING or PROJECTION: XYZ coloring and an orthogonal
	// camera.
	m_sceneShading  = "XYZ";    // Default maple options
	m_sceneProjection = 1.;
	try {
		while (true) {
			switch (st.nextToken()) {
				case StreamTokenizer.TT_WORD:
					if ("PLOT".equalsIgnoreCase(st.sval)) {
						m_geomVec = readGraphics(st, 2, m_geomVec);
						if (m_geomVec == null) {
							throw new IOException("failed reading PLOT");
						}
					} else if ("PLOT3D".equalsIgnoreCase(st.sval)) {
						m_geomVec = readGraphics(st, 3, m_geomVec);
						if (m_geomVec == null) {
							throw new IOException("failed reading PLOT3D");
						}
					} else {
						PsDebug.warning("Unknown command:"+st.sval);
					}
					break;
				case StreamTokenizer.TT_EOF:
					// Unbalanced braces are reported first, then unbalanced brackets.
					if (level != 0) {
						throw new IOException("'}' missing");
					} else if (parLevel != 0) {
						throw new IOException("']' missing");
					} else {
						return true;
					}
					// Punctuation symbols to be ignored
				case ';':
				case ',':
					break;
				case '[':
					++parLevel;
					break;
				case ']':
					--parLevel;
					if (parLevel <0) {
						throw new IOException("More ']' than '['");
					}
					break;
				case '{':
					++level;
					break;
				case '}':
					--level;
					if (level <0) {
						throw new IOException("More '}' than '{'");
					}
					break;
				// Any other token at top level, such as a stray number, aborts the parse.
				default:		//abnormal termination
					throw new IOException("parsing broke abnormally");
			}
		}
	} catch(IOException ex) {
		PsDebug.warning("Exception thrown = " +ex.toString()
			+"\n\tparsing broke abnormally in line=" +st.lineno()
			+",\n\treading st.sval=" +st.sval +",\n\tst.ttype=" +st.ttype);
		return false;
	}
}

// read a range "a0 .. a1" without the []
private static double[] parseDoubleRange(StreamTokenizer st) throws IOException {
	// Reads "a .. b" through PuDouble. The two nextToken calls skip the range dots between the
	// bounds.
	double bnds[] = new double[2];
	bnds[0] = PuDouble.parseDouble(st);
	st.nextToken();
	st.nextToken();
	bnds[1] = PuDouble.parseDouble(st);
	return bnds;
}

/**
* Parse view in a .plt file if present. If "DEFAULT" is specified then 
* the bounds of this direction are not set.
* VIEW(xMin .. xMax, yMin .. yMax, zMin .. zMax)
*/
private static double[][] parseView(StreamTokenizer st) throws IOException {
	// Returns one to three ranges. A null entry means DEFAULT, i.e. that axis stays unbounded.
	// Parsing stops early at ')' or on an unexpected token, so the array may be shorter than
	// three.
	double xBnds[] = null, yBnds[] = null, zBnds[] = null;
	st.nextToken();    // skip 'VIEW'
	st.nextToken();    // skip '('
	st.nextToken();    // xBnds
	if (st.ttype == StreamTokenizer.TT_NUMBER) {
		// The number is pushed back because parseDoubleRange reads the lower bound itself.
		st.pushBack();
		xBnds = parseDoubleRange(st);
	} else if (st.sval == null || !st.sval.equalsIgnoreCase("DEFAULT")) {
		PsDebug.warning("error in xBnds in VIEW at" +st.lineno());
		return new double[][] { xBnds };
	}

	// maple may stop here indicating that the rest is set to DEFAULT
	st.nextToken();    // ',' 
	// Maple may close VIEW after the x range, leaving y and z at DEFAULT.
	if (st.ttype == ')') {
		return new double[][] { xBnds };
	} 

	st.nextToken();
	if (st.ttype == StreamTokenizer.TT_NUMBER) {
		st.pushBack();
		yBnds = parseDoubleRange(st);	// yBnds
	} else if (st.sval == null || !st.sval.equalsIgnoreCase("DEFAULT")) {
		PsDebug.warning("error in yBnds in VIEW at" +st.lineno());
		return new double[][] { xBnds, yBnds };
	}

	st.nextToken();    // ',' 
	if (st.ttype == ')') {
		return new double[][] { xBnds, yBnds };
	} 

	st.nextToken();
	if (st.ttype == StreamTokenizer.TT_NUMBER) {
		st.pushBack();
		zBnds = parseDoubleRange(st);	// zBnds
	} else if (st.sval == null || !st.sval.equalsIgnoreCase("DEFAULT")) {
		PsDebug.warning("error in zBnds in VIEW at" +st.lineno());
		return new double[][] { xBnds, yBnds, zBnds };
	}

	st.nextToken();
	if (st.ttype != ')') {
		PsDebug.warning("expected closing ')' in VIEW at" +st.lineno());
		return new double[][] { xBnds, yBnds, zBnds };
	}

	return new double[][] { xBnds, yBnds, zBnds };
}

//// Read Maple-Graphics-Raw-Data

/**
 * Read whole picture.
 */
public static PgJvxSrc[] read(String filename) {
	// Opens the file, parses it with a fresh loader, and names unnamed geometries "base[i]" by
	// index. The reader is closed whatever the parse result. It returns null if the file cannot be
	// opened.
	BufferedReader reader  = PsUtil.open(filename);
	PgJvxSrc  geoms[] = null;
	int i;

	if (reader == null) {
		PsDebug.warning("could not open = " +filename);
		return null;
	}     
	PgMapleLoader mapleLoader = new PgMapleLoader();
	geoms = mapleLoader.read(reader);
	if (geoms != null)
		for (i=0; i<geoms.length; i++) 
			if (geoms[i] != null && geoms[i].getName() == null)
				geoms[i].setName(PsUtil.getFileBaseName(filename) +"["+i+"]");
	try {
		reader.close();
	} catch (IOException e) {
	}
	return geoms;
}

/**
 * Read whole picture.
 */
public PgJvxSrc[] read(BufferedReader reader) {
	// Reset here. Only an ANIMATE keyword in the data sets it again.
	m_bIsAnimation = false;

	if (reader == null) {
		PsDebug.warning("missing reader");
		return (null);
	}

	// parse the .plt file
	m_geomVec = new Vector();
	m_numGeoms = 0;
	if (parse(reader) == false) {
		PsDebug.warning("error during parsing of reader");
		return null;
	}
	if (m_numGeoms == 0) {
		PsDebug.warning("missing geometries");
		return null;
	}
	// Copies the parsed geometries into the array and finds a common vertex dimension. The
	// dimension becomes -1 if geometries differ.
	m_geomArr = new PgJvxSrc[m_numGeoms];
	Enumeration geomEnum = m_geomVec.elements();
	int geomDim = 0, geomCount = 0;
	while (geomEnum.hasMoreElements()) {
		m_geomArr[geomCount] = (PgJvxSrc)geomEnum.nextElement();
		if (geomDim == 0)
			geomDim = m_geomArr[geomCount].getDimOfVertices();
		else
			if (geomDim != m_geomArr[geomCount].getDimOfVertices())
				geomDim = -1;

		switch (m_geomArr[geomCount].getType()) {
			// Type 30 is a point set, so its vertices must be visible to show anything.
			case 30:		// point set
				m_geomArr[geomCount].showVertices(true);
				break;
			case 33:		// element set
				// -1 is the "no TRANSPARENCY given" marker set in the constructor.
				if (m_transparency != -1.0) {
					m_geomArr[geomCount].setTransparency(m_transparency);
					m_geomArr[geomCount].showTransparency(true);
				}
				m_geomArr[geomCount].assureNeighbours();
				break;
		}
		geomCount++;
	}
	// display options are only set for scenes of dimension 2 or 3
	if (geomDim != 2 && geomDim != 3) return m_geomArr;


	// make display options according to parameters and plot size
	m_displayOption = new PvDisplayOption();
	if (m_sceneTitle != null) {
		m_displayOption.setTitle(m_sceneTitle);
		m_displayOption.setTag(33);
	}

	// check fixed bounding view or instead bound entire scene
	boolean bndsByView       = (null!=m_sceneView);
	// A missing SCALING counts as unconstrained.
	boolean bndsbyScene      = ((null==m_sceneScaling)
		|| m_sceneScaling.equalsIgnoreCase("UNCONSTRAINED"));
	PdVector bndsLow         = new PdVector(geomDim);
	PdVector bndsHigh        = new PdVector(geomDim);
	if (bndsByView || bndsbyScene) {
		// collect the bounds of all geometries, or of all animation keys
		PdVector lows[]  = new PdVector[m_numGeoms];
		PdVector highs[] = new PdVector[m_numGeoms];
		int numBounds = 0;
		// With animation, the bounds are taken over every key frame so the view does not jump
		// between frames. lows and highs are sized by m_numGeoms, which counts geometries of all
		// steps.
		if (m_bIsAnimation && m_animArr != null) {
			for (int key=0; key<m_numKeys; key++) {
				int numInKey = m_animArr[key].length;
				for (int j=0; j<numInKey; j++) {
					PdVector bounds[] = m_animArr[key][j].getBounds();
					if (bounds != null) {
						lows[numBounds]  = bounds[0];
						highs[numBounds] = bounds[1];
						numBounds++;
					}
				}
			}
		} else {
			for (int j=0; j<m_numGeoms; j++) {
				PdVector bounds[] = m_geomArr[j].getBounds();
				if (bounds != null) {
					lows[numBounds]  = bounds[0];
					highs[numBounds] = bounds[1];
					numBounds++;
				}
			}
		}
		if (numBounds > 0) {
			PdVector.min(bndsLow, lows, numBounds);
			PdVector.max(bndsHigh, highs, numBounds);
		} else {
			// No geometry had bounds, so a fixed [-10,10] box is used to keep the ratios finite.
			bndsLow.setConstant(-10.0);
			bndsHigh.setConstant(10.0);
		}
	}

	m_displayOption.setOption(PvDisplayOption.SHOW_BOX_RATIO, bndsbyScene);
	m_displayOption.setOption(PvDisplayOption.SHOW_FILL_DISPLAY, bndsbyScene);

	// Maple boundBox is just determined by coords; labels get what they get
	PdVector boxRatio = new PdVector(3);
	// Unconstrained scaling stretches each axis to the longest extent. For example, extents 2, 4,
	// 1 give a max of 4 and ratios 2, 1, 4.
	if (bndsbyScene) {
		boxRatio.setConstant(1.0);	// bounding box will be correct
		double maxDiff = 0.0, theDiff;
		for (int i=0; i<geomDim; i++) {
			// A VIEW range replaces the data extent, unless its lower bound is still the -infinity
			// "unset" marker.
			if (bndsByView && m_sceneView[i].getEntry(0) != Double.NEGATIVE_INFINITY)
				theDiff = m_sceneView[i].getEntry(1) - m_sceneView[i].getEntry(0);
			else
				theDiff = bndsHigh.m_data[i] - bndsLow.m_data[i];
			// Near-zero extents keep ratio 1 to avoid division by zero. The later division then
			// gives maxDiff, not infinity.
			if (Math.abs(theDiff) > 1e-10) { // not degenerate
				boxRatio.setEntry(i, theDiff);
			}
			if (theDiff > maxDiff)
				maxDiff = theDiff;
		}
		for (int i=0; i<geomDim; i++)
			boxRatio.setEntry(i, maxDiff / boxRatio.getEntry(i));
		m_displayOption.setBoxRatio(boxRatio);
	} else
		m_displayOption.setBoxRatio(null);

	// check if fixed/cutted view was called, i.e., 
	// there are restricted boundingbox constraints 
	if (bndsByView) {
		boolean restrBnds = false;
		for (int i=0; i<geomDim; i++) {
			// Axes where VIEW is looser than the data are tightened to the data bounds. Any axis
			// cut by VIEW marks the scene as clipped.
			if (m_sceneView[i].getEntry(0) > bndsLow.m_data[i]
			|| m_sceneView[i].getEntry(1) < bndsHigh.m_data[i])
				restrBnds = true;
			else {
				m_sceneView[i].setEntry(0, bndsLow.m_data[i]);
				m_sceneView[i].setEntry(1, bndsHigh.m_data[i]);
			}
		}
        // activate the clippings (if such viewbox constraints were found)
		for (int i=0; i<geomDim; i++)
			m_displayOption.setClipBounds(i, m_sceneView[i].m_data);
		m_displayOption.setOption(PvDisplayOption.SHOW_CLIP_BOUNDS, restrBnds);
	} // end view

	// set scene background color
	m_displayOption.setBackgroundColor(Color.white);

	// set Camera option
	m_displayOption.setNumCameras(1);
	if (geomDim == 2) {
		m_displayOption.setCameraProjection(0, 1);
		m_displayOption.setCameraInterest(0, new PdVector(0.0,0.0,0.0)); 
		m_displayOption.setCameraPosition(0, new PdVector(0.,0.,1.));
		m_displayOption.setCurrentCamera(1);

		if (m_axesStyle != null) {        	
			m_displayOption.setOption(PvDisplayOption.SHOW_AXES,
				!m_axesStyle.equalsIgnoreCase("none"));
			if (m_axesStyle.equalsIgnoreCase("frame"))
				m_displayOption.setAxesType(PgAxes.AXES_2DXY_CORNER);
			else if (m_axesStyle.equalsIgnoreCase("box")
					|| m_axesStyle.equalsIgnoreCase("boxed")) {
				m_displayOption.setAxesType(PgAxes.AXES_2DXY_CORNER);
				m_displayOption.setOption(PvDisplayOption.SHOW_BOUNDING_BOX, true);
			} else if (m_axesStyle.equalsIgnoreCase("normal")) {
				m_displayOption.setAxesType(PgAxes.AXES_2DXY_CENTER);
			} else
				m_displayOption.setAxesType(PgAxes.AXES_NONE);
		}
		else {	//default
			m_displayOption.setOption(PvDisplayOption.SHOW_AXES, true);
			m_displayOption.setAxesType(PgAxes.AXES_2DXY_CENTER); 
		}
	} //end dim==2
	else
	if (geomDim == 3) { 
		PdVector vec;
		double roll = 0.;
		if (m_sceneOrientation == null)
			vec = new PdVector(0.5, 0.5, 0.7071);
		else {
			vec = getPosition(m_sceneOrientation[0], m_sceneOrientation[1]);
			// Looking straight down or up the z axis, the camera roll follows phi so the xy
			// orientation matches Maple. A negative theta flips the camera upside down.
			if (m_sceneOrientation[1] == 0.0)
				roll = 90. +m_sceneOrientation[0];
			else if (m_sceneOrientation[1] == 180.0)
				roll = 90. -m_sceneOrientation[0];
			else if (m_sceneOrientation[1] < 0)
				roll = 180.;
		}
		// With unconstrained scaling, the box ratios rescale the axes, so the camera direction is
		// divided by the same ratios.
		if (bndsbyScene) {
			// additionally correct the camera according to the 
			// rescaled box that surrounds the boundingbox
			for (int i=0; i<3; i++)
				vec.setEntry(i, vec.getEntry(i) / boxRatio.getEntry(i));
		}
		m_displayOption.setCameraPosition(0, vec);
		m_displayOption.setCameraProjection(0, 0);
		m_displayOption.setCameraInterest(0, new PdVector(0.0,0.0,0.0));
		m_displayOption.setEnabledCameraClip(0, false);
		// Projection 1 (orthogonal) gives field of view 0. Projection 0.5 (NORMAL) gives 4*0.25 =
		// 1. Projection 0 (FISHEYE) gives 4.
		m_displayOption.setCameraFieldOfView(0, 
			  4.0 * (m_sceneProjection-1.0)*(m_sceneProjection-1.0));
		m_displayOption.setCameraRoll(0, roll);

		m_displayOption.setCurrentCamera(0);
		m_displayOption.setCameraNearClip(0, 0.);
		m_displayOption.setCameraFarClip(0, 0.);		//unset back clipping
		if (m_axesStyle != null) {
			m_displayOption.setOption(PvDisplayOption.SHOW_AXES,
				!m_axesStyle.equalsIgnoreCase("none"));
			if (m_axesStyle.equalsIgnoreCase("frame")) 
				m_displayOption.setAxesType(PgAxes.AXES_3DBOUNDINGBOX);
			else if (m_axesStyle.equalsIgnoreCase("box")
					|| m_axesStyle.equalsIgnoreCase("boxed")) {
				m_displayOption.setAxesType(PgAxes.AXES_3DBOUNDINGBOX);
				m_displayOption.setOption(PvDisplayOption.SHOW_BOUNDING_BOX, true);
			} else if (m_axesStyle.equalsIgnoreCase("normal")) {
				m_displayOption.setAxesType(PgAxes.AXES_3DCENTRAL);
			} else	//none
				m_displayOption.setAxesType(PgAxes.AXES_NONE);
		} else {
			m_displayOption.setOption(PvDisplayOption.SHOW_AXES, false);
			m_displayOption.setAxesType(PgAxes.AXES_NONE);
		}
	} // end dim==3       
	m_displayOption.setOption(PvDisplayOption.SHOW_DEPTHCUE, false); 

	// set lighting option
	int numLights = m_lightColor.size();

	// Lighting is on if explicit LIGHT entries exist or a model other than "none" is named.
	if (numLights > 0 || m_lightModel != null 
		&& !m_lightModel.equalsIgnoreCase("none")) {       
		m_displayOption.setLightingModel(1);
		int lightCount   = 0;
		double intensity = 0.2;
		if (m_lightModel != null 
			&& !m_lightModel.equalsIgnoreCase("none")) { 
			if (m_lightModel.equalsIgnoreCase("LIGHT_1")) {
				lightCount = 3;
				intensity  = 0.5;
			} else if (m_lightModel.equalsIgnoreCase("LIGHT_2")) {
				lightCount = 3;
				intensity  = 0.5;
			} else if (m_lightModel.equalsIgnoreCase("LIGHT_3")) {
				lightCount = 3;
				intensity  = 0.5;
			} else if (m_lightModel.equalsIgnoreCase("LIGHT_4")) {
				lightCount = 1;
				intensity  = 0.6;
			}
		} 
		int lIndex = 0;
		// Slots: one ambient, then the model's lights, then the explicit lights, in that order.
		// lIndex must follow the same order.
		m_displayOption.setNumLights(numLights +lightCount +1);
		// and put one additional ambient light 
		m_displayOption.setLightName(lIndex, "Ambient");
		m_displayOption.setLightColor(lIndex, Color.white);
		m_displayOption.setLightIntensity(lIndex, intensity);
		m_displayOption.setLightType(lIndex, 0);
		m_displayOption.setLightPosition(lIndex, getLightPosition(90., 0.));
		m_displayOption.setLightReference(lIndex, 1);
		m_displayOption.setLightShading(lIndex, 1);
		lIndex++;      
		if (m_lightModel != null 
			&& !m_lightModel.equalsIgnoreCase("none")) {
			if (m_lightModel.equalsIgnoreCase("LIGHT_1")) {
				m_displayOption.setLightName(lIndex, "Green");
				m_displayOption.setLightColor(lIndex, Color.green);
				m_displayOption.setLightPosition(lIndex, getLightPosition(90., -45.));
				m_displayOption.setLightIntensity(lIndex, 0.9);
				m_displayOption.setLightReference(lIndex, 1);
				m_displayOption.setLightShading(lIndex, 1);
				m_displayOption.setLightType(lIndex, 1);
				lIndex++;  
				m_displayOption.setLightName(lIndex, "Blue");
				m_displayOption.setLightColor(lIndex, Color.blue);
				m_displayOption.setLightPosition(lIndex, getLightPosition(-45., 45.));
				m_displayOption.setLightIntensity(lIndex, 0.9);
				m_displayOption.setLightReference(lIndex, 1);
				m_displayOption.setLightShading(lIndex, 1);
				m_displayOption.setLightType(lIndex, 1);
				lIndex++;  
				m_displayOption.setLightName(lIndex, "Red");
				m_displayOption.setLightColor(lIndex, Color.red);
				m_displayOption.setLightPosition(lIndex, getLightPosition(45., 90.));
				m_displayOption.setLightIntensity(lIndex, 0.9);
				m_displayOption.setLightReference(lIndex, 1);
				m_displayOption.setLightShading(lIndex, 1);
				m_displayOption.setLightType(lIndex, 1);
				lIndex++;
			} else if (m_lightModel.equalsIgnoreCase("LIGHT_2")) {
				m_displayOption.setLightName(lIndex, "Red");
				m_displayOption.setLightColor(lIndex, Color.red);
				m_displayOption.setLightPosition(lIndex, getLightPosition(90., 45.));
				m_displayOption.setLightIntensity(lIndex, 0.9);
				m_displayOption.setLightReference(lIndex, 1);
				m_displayOption.setLightShading(lIndex, 1);
				m_displayOption.setLightType(lIndex, 1);
				lIndex++;  
				m_displayOption.setLightName(lIndex, "Green");
				m_displayOption.setLightColor(lIndex, Color.green);
				m_displayOption.setLightPosition(lIndex, getLightPosition(45., 45.));
				m_displayOption.setLightIntensity(lIndex, 0.9);
				m_displayOption.setLightReference(lIndex, 1);
				m_displayOption.setLightShading(lIndex, 1);
				m_displayOption.setLightType(lIndex, 1);
				lIndex++;  
				m_displayOption.setLightName(lIndex, "Blue");
				m_displayOption.setLightColor(lIndex, Color.blue);
				m_displayOption.setLightPosition(lIndex, getLightPosition(-45., 90.));
				m_displayOption.setLightIntensity(lIndex, 0.9);
				m_displayOption.setLightReference(lIndex, 1);
				m_displayOption.setLightShading(lIndex, 1);
				m_displayOption.setLightType(lIndex, 1);
				lIndex++;
			} else if (m_lightModel.equalsIgnoreCase("LIGHT_3")) {
				m_displayOption.setLightName(lIndex, "Blue");
				m_displayOption.setLightColor(lIndex, Color.blue);
				m_displayOption.setLightPosition(lIndex, getLightPosition(45., 45.));
				m_displayOption.setLightIntensity(lIndex, 0.9);
				m_displayOption.setLightReference(lIndex, 1);
				m_displayOption.setLightShading(lIndex, 1);
				m_displayOption.setLightType(lIndex, 1);
				lIndex++;  
				m_displayOption.setLightName(lIndex, "Green");
				m_displayOption.setLightColor(lIndex, Color.green);
				m_displayOption.setLightPosition(lIndex, getLightPosition(45., 45.));
				m_displayOption.setLightIntensity(lIndex, 0.9);
				m_displayOption.setLightReference(lIndex, 1);
				m_displayOption.setLightShading(lIndex, 1);
				m_displayOption.setLightType(lIndex, 1);
				lIndex++;  
				m_displayOption.setLightName(lIndex, "Red");
				m_displayOption.setLightColor(lIndex, Color.red);
				m_displayOption.setLightPosition(lIndex, getLightPosition(135., 0.));
				m_displayOption.setLightIntensity(lIndex, 0.9);
				m_displayOption.setLightReference(lIndex, 1);
				m_displayOption.setLightShading(lIndex, 1);
				m_displayOption.setLightType(lIndex, 1);
				lIndex++;
			} else if (m_lightModel.equalsIgnoreCase("LIGHT_4")) {
				m_displayOption.setLightName(lIndex, "Light-Grey");
				m_displayOption.setLightColor(lIndex, Color.white);
				m_displayOption.setLightPosition(lIndex, getLightPosition(60., 85.));
				m_displayOption.setLightIntensity(lIndex, 0.8);
				m_displayOption.setLightReference(lIndex, 1);
				m_displayOption.setLightShading(lIndex, 1);
				m_displayOption.setLightType(lIndex, 1);
				lIndex++;
			} else {        	
				PsDebug.warning("unknown lighting model = " +m_lightModel);
			}
		} 
		// lights given explicitly in the scene
		if (numLights > 0) {
			for (int i=0; i<numLights; i++) {         
				Color color = (Color)m_lightColor.elementAt(i);
				m_displayOption.setLightName(lIndex, "Light["+lIndex+"] ("+PdColor.toString(color,", ")+")");
				m_displayOption.setLightColor(lIndex, color);
				m_displayOption.setLightPosition(lIndex, (PdVector)m_lightPosition.elementAt(i));
				m_displayOption.setLightIntensity(lIndex, 0.8);
				m_displayOption.setLightReference(lIndex, 1);
				m_displayOption.setLightShading(lIndex, 1);
				m_displayOption.setLightType(lIndex, 1);
				lIndex++;  
			}
		}
	} else
		m_displayOption.setLightingModel(0);

	// init and default and adjusting
	m_displayOption.setOption(PvDisplayOption.SHOW_AUTOFIT, true);
	m_displayOption.setAxesLabel(m_axesLabels);
	// Rulers are set up only when some axes style is drawn; -1 means no axes.
	if (m_displayOption.getAxesType() != PgAxes.AXES_NONE) {
		// default is ruler
		m_displayOption.setNumRulers(geomDim);
		for (int i=0; i<geomDim; i++) {
			boolean showLabel = (m_axesLabels != null && i < m_axesLabels.length && m_axesLabels[i] != null);
			if (showLabel)
				m_displayOption.setRulerName(i, m_axesLabels[i]);
			m_displayOption.showRulerName(i, showLabel);
			m_displayOption.setRulerMode(i, 0);
			m_displayOption.showRuler(i, true);
			m_displayOption.showRulerNumbers(i, true);
			m_displayOption.showRulerHashingsNormal(i, false);
			m_displayOption.showRulerHashingsUp(i, false);
			m_displayOption.showRulerTicksMajor(i, true);
			m_displayOption.showRulerTicksMinor(i, true);
		}
	}
	
	return m_geomArr;
}

/**
 * Get all geometries of the file, ordered by animation steps.
 * @return all geometries of the file
 */
public PgJvxSrc[][] getAnimations() {
	// Splits the flat geometry vector into steps, using the per-step counts recorded at each ']'
	// of the ANIMATE block.
	if (!isAnimation() || m_numGeomsPerStep == null)
		return null;
	int vSize = m_numGeomsPerStep.size();
	m_animArr = new PgJvxSrc[vSize][];
	int numInStep, gCnt = 0;
	for (int i=0; i<vSize; ++i) {
		numInStep = (Integer)m_numGeomsPerStep.elementAt(i);
		m_animArr[i] = new PgJvxSrc[numInStep];
		for (int j=0; j<numInStep; ++j)
			m_animArr[i][j] = (PgJvxSrc)m_geomVec.elementAt(gCnt++);
	}
	return m_animArr;
}


//// Write Maple-Grahics-Raw-Data

/**
 * Write geometries as PLOT or PLOT3D structure.
 */
public boolean write(Writer writer, PgJvxSrc[] geoms) throws IOException {
	// All geometries must be non-null before anything is written, so a failure never leaves a
	// partial file.
	if (geoms == null || geoms.length == 0) {
		PsDebug.warning("missing geometry");
		return false;
	}
	m_numGeoms = geoms.length;
	for (int i=0; i<m_numGeoms; i++) {
		if (geoms[i] == null) {
			PsDebug.warning("missing geometry["+i+"]");
			return false;
		}
	}
	writer.write("# Produced with JavaView v." +PsConfig.getVersion() +"\n");
	writer.write("# JavaView is " +PsConfig.getCopyright() +", " +PsConfig.getHomepage() +"\n");
	writer.write("# by " +PsConfig.getAuthors() +"\n");
	writer.write("#    File Format           = Maple Graphics MPL\n");
	writer.write("#    Date                  = " +new Date().toString() +"\n");
	writer.write("#    Number of Geometries  = " +m_numGeoms +"\n");
	for (int i=0; i<m_numGeoms; i++) {
		PgJvxSrc geom = geoms[i];
		writer.write("#    Geometry[" +String.valueOf(i) +"]           = " +geom.getName() +"\n");
		int numVertices = geom.getNumVertices();
		writer.write("#    Number of Vertices    = " +numVertices +"\n");
		int numElements = geom.getNumElements();
		if (numElements > 0)
			writer.write("#    Number of Elements    = " +numElements +"\n");
		int numPolygons = geom.getNumPolygons();
		if (numPolygons > 0)
			writer.write("#    Number of Polygons    = " +numPolygons +"\n");
	}
	writer.write("# End of Header\n");

	// The first geometry decides PLOT or PLOT3D. Later geometries of another dimension are
	// skipped.
	int dim = geoms[0].getDimOfVertices();
	if (dim == 3)
		writer.write("PLOT3D(");
	else
		writer.write("PLOT(");
	boolean bFirst = true;
	if (geoms[0].isShowingName()) {
		writer.write("TITLE(\"" +geoms[0].getName() +"\")");
		bFirst = false;
	}
	String style = null;
	for (int i=0; i<m_numGeoms; i++) {
		PgJvxSrc geom = geoms[i];
		if (geom.getDimOfVertices() != geoms[0].getDimOfVertices()) {
			PsDebug.warning("found geometries with different dimension in same scene,geometries incompatible with first geometry are skipped");
			continue;
		}
		if (bFirst)
			bFirst = false;
		else
			writer.write(",\n");
		PdVector verts[] = geom.getVertices();
		int numVertices = geom.getNumVertices();
		int numElements = geom.getNumElements();
		int numPolygons = geom.getNumPolygons();
		// Polygons take priority over elements. A geometry with both is written only as CURVES.
		if (numPolygons > 0) {
			writer.write("CURVES(");
			PiVector polygons[] = geom.getPolygons();
			for (int j=0; j<numPolygons; j++) {
				if (j > 0)
					writer.write(",\n");
				writer.write("[");
				int size = polygons[j].getSize();
				for (int k=0; k<size; k++) {
					if (k > 0)
						writer.write(",");
					writer.write(writeVertex(verts[polygons[j].m_data[k]]));
				}
				writer.write("]");
			}
			writer.write(",\n");
			if (geom.isShowingPolygonColors())
				writeColors(writer, geom.getPolygonColors(), numPolygons);
			else
				writer.write(writeColor(geom.getGlobalPolygonColor()));
			if (geom.getGlobalPolygonSize() > 1.0)
				writer.write(",THICKNESS(" +(int)geom.getGlobalPolygonSize() +")");
			if (geom.isShowingPolygons())
				style = "PATCH";
			else
				style = "POINT";
			// With several geometries, each carries its own STYLE. A single geometry gets it as a
			// scene option after the loop.
			if (m_numGeoms > 1)
				writer.write(",STYLE(" +style +")");
			writer.write(")");
		} else if (numElements > 0) {
			writer.write("POLYGONS(");
			PiVector elements[] = geom.getElements();
			for (int j=0; j<numElements; j++) {
				if (j > 0)
					writer.write(",\n");
				writer.write("[");
				int size = elements[j].getSize();
				for (int k=0; k<size; k++) {
					if (k > 0)
						writer.write(",");
					writer.write(writeVertex(verts[elements[j].m_data[k]]));
				}
				writer.write("]");
			}
			writer.write(",\n");
			if (geom.isShowingElementColors())
				writeColors(writer, geom.getElementColors(), numElements);
			else if (geom.isShowingElements())
				writer.write(writeColor(geom.getGlobalElementColor()));
			else
				writer.write(writeColor(geom.getGlobalEdgeColor()));
			if (geom.getGlobalEdgeSize() > 1.0)
				writer.write(",THICKNESS(" +(int)geom.getGlobalEdgeSize() +")");
			if (geom.isShowingElements() && geom.isShowingEdges())
				style = "PATCH";
			else if (geom.isShowingElements() && !geom.isShowingEdges())
				style = "PATCHNOGRID";
			else if (!geom.isShowingElements() && geom.isShowingEdges())
				style = "LINE";
			else
				style = "POINT";
			if (m_numGeoms > 1)
				writer.write(",STYLE(" +style +")");
			writer.write(")");
		}
		if (numVertices > 0 && geom.isShowingVertices()) {
			if (numPolygons > 0 || numElements > 0)
				writer.write(",\n");
			writer.write("POINTS(");
			for (int j=0; j<numVertices; j++) {
				if (j > 0)
					writer.write(",\n");
				writer.write(writeVertex(verts[j]));
			}
			writer.write(",\n");
			if (geom.isShowingVertexColors())
				writeColors(writer, geom.getVertexColors(), numVertices);
			else
				writer.write(writeColor(geom.getGlobalVertexColor()));
			if (geom.getGlobalVertexSize() > 1.0)
				writer.write(",SYMBOL(CIRCLE," +2*(int)geom.getGlobalVertexSize() +")");
			else
				writer.write(",SYMBOL(CIRCLE)");
			writer.write(")");
		}
	}
	// a single geometry gets its style as scene option
	if (m_numGeoms == 1 && style != null)
		writer.write(",STYLE(" +style +")");
	// CONSTRAINED keeps the written proportions when the file is read back.
	writer.write(",SCALING(CONSTRAINED)");
	if (dim == 3)
		writer.write(",LIGHTMODEL(LIGHT_3)");
	writer.write(");");
	return true;
}

//######################################################
// auxiliary static Method for coloring and shading
//######################################################

protected static boolean makePolygonColorsFromZHue(PgJvxSrc g, PdVector bounds[]) {
	int numP = g.getNumPolygons();
	if (numP == 0) {
		return true;
	} 
	int dimV = g.getDimOfVertices();
	if (dimV == 0)
		return false;
	// Colors by z in 3D, or by the last coordinate in lower dimensions.
	int dir   = Math.min(2, dimV-1);
	g.assurePolygonColors();
	PdVector  verts[]   = g.getVertices();
	PiVector  indices[] = g.getPolygons();
	Color     colors[]  = g.getPolygonColors();
	PdVector  pPos      = new PdVector(dimV);
	float	  k;
	
	float inc = (float)(bounds[1].m_data[dir] - bounds[0].m_data[dir]);
	// A flat or inverted range uses 1 as divisor so k stays finite; it is clamped to [0,1]
	// afterwards.
	if (inc < 1e-10)
		inc = 1.f;
	for (int i=0; i<numP; i++) {
		pPos = PgGeometry.getCenterOfElement(pPos, verts, indices[i].m_data);	
		k = (float)((pPos.m_data[dir] -bounds[0].m_data[dir]) / inc);
		if (k < 0.f)
			k = 0.f;
		else if (k > 1.f)
			k = 1.f;
		// k=0 gives hue 5/6 (magenta side) and k=1 gives hue 0 (red).
		colors[i] = new Color(Color.HSBtoRGB(0.83333f*(1-k), 1.0f, 1.0f));	//hue between 0 and 5/6
	}
	return true;
}

/**
 * Parses AXESLABELS(xLabel, yLabel[, zLabel]), font and orientation
 * options are skipped.
 */
private static String[] parseAxesLabels(StreamTokenizer st) throws IOException {
	st.nextToken();	// skip 'AXESLABELS'
	st.nextToken();	// skip '('
	String xLabel = parseString(st);
	st.nextToken();	// skip ','
	String yLabel = parseString(st);
	st.nextToken();
	if (st.ttype == ')')
		return new String[] { xLabel, yLabel };
	int numLabels = 2;
	String zLabel = "";
	// Extra arguments are FONT options, orientation keywords with their value, or a third label.
	while (st.ttype == ',') {
		st.nextToken();
		st.pushBack();
		if (st.ttype == StreamTokenizer.TT_WORD && st.sval.equalsIgnoreCase("FONT")) {
			parseUnknown(st);
			st.nextToken();
			continue;
		}
		if (st.ttype == StreamTokenizer.TT_WORD
			&& (st.sval.equalsIgnoreCase("DEFAULT")
				|| st.sval.equalsIgnoreCase("HORIZONTAL")
				|| st.sval.equalsIgnoreCase("VERTICAL"))) {
			st.nextToken();
			st.nextToken();
			continue;
		}
		zLabel = parseString(st);
		numLabels++;
		st.nextToken();
	}
	if (st.ttype == ')') {
		if (numLabels == 2)
			return new String[] { xLabel, yLabel };
		return new String[] { xLabel, yLabel, zLabel };
	}
	throw new IOException("unable to parse axesLabels.");
}

/**
 * Returns a color as string "COLOUR(RGB,r, g, b)".
 */
private static String writeColor(Color color) {
	if (color == null) {
		PsDebug.warning("missing color");
		return null;
	}
	StringBuffer sbuffer = new StringBuffer("COLOUR(RGB,");
	sbuffer.append(String.valueOf(color.getRed()/255.f)
		+", " +String.valueOf(color.getGreen()/255.f)
		+", " +String.valueOf(color.getBlue()/255.f) +")");
	return sbuffer.toString();
}

/**
 * Parses a number, Float(infinity) and Float(-infinity) are mapped to +-1000,
 * other words are skipped and return 1000.
 */
private static double parseDouble(StreamTokenizer st) throws IOException {
	st.nextToken();
	double value;
	// Words stand for symbolic values. Float(infinity) maps to 1000, Float(-infinity) to -1000,
	// and any other word to 1000.
	if (st.ttype == StreamTokenizer.TT_WORD) {
		value = 1000.0;
		if (st.sval.equalsIgnoreCase("Float")) {
			st.nextToken();	// skip '('
			st.nextToken();
			if (st.ttype == '-') {
				st.nextToken();
				value = -1000.0;
			}
			st.nextToken();	// skip ')'
		} else {
			st.pushBack();
			parseUnknown(st);
		}
	} else {
		st.pushBack();
		value = PuDouble.parseDouble(st);
	}
	return value;
}

/**
 * Called for color format: RGB
 */
private static Color[] parseColorArray(StreamTokenizer st, int nSceneDim) throws IOException {
	double			 values[];
	Color[]          colors;
	float            fGet[];
	double[]         bnds;
	int  			 i, j, n;

	st.nextToken();
	st.nextToken();
	bnds = parseRange(st);
	// The first range gives the number of colors n, which is its decoded upper bound.
	n    = (int)bnds[1];

	st.nextToken(); 
	st.nextToken();
	// A '[' here means a single color vector of n entries instead of a list of colors.
	if (st.ttype == '[') {
		// a single color
		values  = new double[n];
		for (j=0; j<n; j++) {
			values[j] = PuDouble.parseDouble(st);
			st.nextToken();	// skip ','
		}
		// and skip the end of the vector parameter
	    st.nextToken();
	    String sName = "";
	    while (st.ttype != ')') {
	    	sName += parseUnknown(st);
	    	st.nextToken();
	    }
	    // Only three-entry vectors become RGB colors. Any other length falls back to white, so the
	    // caller always gets one color.
	    if (n == 3)
	        return new Color[] { new Color((float)values[0], (float)values[1], 
			                               (float)values[2])};
	    else // other dimensions are not supported
	        return new Color[] { Color.white };
		
	}
	// else list of colors
	st.pushBack();
	bnds = parseRange(st);
	// The second range gives the number of components per color and replaces the caller's value.
	nSceneDim = (int)bnds[1];

	st.nextToken();
	colors  = new Color[n];
	fGet    = new float[nSceneDim];
	st.nextToken(); 
	for (i=0; i<n; i++) {
		st.nextToken(); 
		for (j=0; j<nSceneDim; j++) {
			// get colour entry
			fGet[j] = (float)PuDouble.parseDouble(st);    
			st.nextToken();	// skip ','
		}
		// Only RGB triples are decoded. Other component counts give white, so the array always
		// holds n colors.
		if (nSceneDim == 3)
			colors[i] = new Color(fGet[0], fGet[1], fGet[2]);
		else	// other dimensions are not supported
			colors[i] = Color.white;
		st.nextToken(); 	// skip '],'
	}
	// and skip the end of the vector parameter
	st.nextToken();
    // Remaining Array options up to ')' are consumed and discarded so the caller continues after
    // the Array.
    String sName = "";
    while (st.ttype != ')') {
    	sName += parseUnknown(st);
    	st.nextToken();
	}
    return colors;
}

/** Maple Graphics usually begin GOPdrawlist with label (vector) from [1..n],
 *  followed by draw ranges [1..m], followed by the vector_list.
 *  Returns the lower bound and the decoded upper bound of a range.
 */
private static double[] parseRange(StreamTokenizer st) throws IOException {
	// Decodes a range token sequence "a .. b". With dots ordinary, the tokenizer splits ".." and
	// the upper bound into separate numbers, so the upper bound is rebuilt from the pieces, e.g.
	// tokens 1, 0.5 give 10*0.5 = 5 and tokens 1, 0.8, 0 give 10*8+0 = 80. A trailing non-number
	// is pushed back for the caller.
	double aEntry0 = PuDouble.parseDouble(st);
    double aEntry1 = PuDouble.parseDouble(st);
    double aEntryMax;
    
    st.nextToken();
    if (st.ttype == StreamTokenizer.TT_NUMBER) {
    	st.pushBack();
        double aEntry2 = PuDouble.parseDouble(st);
        st.nextToken();
        if (st.ttype == StreamTokenizer.TT_NUMBER) {
        	st.pushBack();
	        double aEntry3 = PuDouble.parseDouble(st);
	        st.nextToken();
	        // Two extra numbers after the dots: the tens digit and the units digit, e.g. 8 and 0
	        // give 80.
	        aEntryMax = 10.0 * aEntry2 + aEntry3;
	    } else if (aEntry1 == 0.0) {
	    	aEntryMax = 10.0 * aEntry2;
	    } else {
	    	aEntryMax = 10.0 * aEntry1 + aEntry2;
	    }  
    } else {
	    // Only the fractional piece was read, e.g. ".5" read as 0.5 gives an upper bound of 5.
	    aEntryMax = aEntry1 * 10.0;
	}
    // The token that ended the range is returned to the stream so the caller sees its ',' or ')'.
    st.pushBack();
	return new double[] { aEntry0, aEntryMax };
}


/**
 * Make color of each polygon depending on its z position.
 * @param g Geometry.
 * @param cLow is the color of lowest z value
 * @param cHigh is the color of top z value
 * @param bounds are the two bounds.
 */
protected static boolean makePolygonColorsFromZ(PgJvxSrc g, Color cLow, Color cHigh, PdVector bounds[]) {
	int numP = g.getNumPolygons();
	if (numP == 0) {
		return true;
	} 
	int dimV = g.getDimOfVertices();
	if (dimV == 0)
		return false;
	g.assurePolygonColors();
	PdVector  verts[]   = g.getVertices();
	PiVector  indices[] = g.getPolygons();
	Color     colors[]  = g.getPolygonColors();
	PdVector  pPos      = new PdVector(dimV);
	int dir   = Math.min(2, dimV-1);
	float	  k;
	
	float inc = (float)(bounds[1].m_data[dir] - bounds[0].m_data[dir]);
	if (inc < 1e-10)
		inc = 1.f;
	for (int i=0; i<numP; i++) {
		pPos = PgGeometry.getCenterOfElement(pPos, verts, indices[i].m_data);	
		k = (float)((pPos.m_data[dir] -bounds[0].m_data[dir]) / inc);
		if (k < 0.f)
			k = 0.f;
		else if (k > 1.f)
			k = 1.f;
		colors[i] = PdColor.blend(1.f-k, cLow, k, cHigh);
	}
	return true;
}

/**
 * Recompute the colors of the elements depending on their position.
 * @param cLow Color associated with smallest value of selected coordinate.
 * @param cHigh Color associated with largest value of selected coordinate.
 * @param bounds bounds of the selected coordinate of all geometries.
 */
protected static boolean makeElementColorsFromZ(PgJvxSrc g, Color cLow, Color cHigh, PdVector bounds[]) {
	int numE = g.getNumElements();
	if (numE == 0) {
		return true;
	} 
	int dimV = g.getDimOfVertices();
	if (dimV == 0)
		return false;
	g.assureElementColors();
	PdVector  verts[]   = g.getVertices();
	PiVector  indices[] = g.getElements();
	Color     colors[]  = g.getElementColors();
	PdVector  pPos      = new PdVector(dimV);
	int dir   = Math.min(2, dimV-1);
	float	  k;
	
	float inc = (float)(bounds[1].m_data[dir] - bounds[0].m_data[dir]);
	if (inc < 1e-10)
		inc = 1.f;
	for (int i=0; i<numE; i++) {
		pPos = PgGeometry.getCenterOfElement(pPos, verts, indices[i].m_data);	
		k = (float)((pPos.m_data[dir] -bounds[0].m_data[dir]) / inc);
		if (k < 0.f)
			k = 0.f;
		else if (k > 1.f)
			k = 1.f;
		colors[i] = PdColor.blend(1.f-k, cLow, k, cHigh);
	}
	return true;
}


/**
 * Recompute the colors of the vertices depending on their position.
 * @param cLow Color associated with smallest value of selected coordinate.
 * @param cHigh Color associated with largest value of selected coordinate.
 * @param bounds bounds of the selected coordinate of all geometries.
 */
public static boolean makeVertexColorsFromZ(PgJvxSrc g, Color cLow, Color cHigh, PdVector bounds[]) {
	int numV = g.getNumVertices();
	if (numV == 0) {
		return true;
	} 
	int dimV = g.getDimOfVertices();
	if (dimV == 0)
		return false;
	g.assureVertexColors();
	PdVector  verts[]   = g.getVertices();
	Color     colors[]  = g.getVertexColors();
	int dir   = Math.min(2, dimV-1);
	float	  k;
	float inc = (float)(bounds[1].m_data[dir] - bounds[0].m_data[dir]);
	if (inc < 1e-10)
		inc = 1.f;
	for (int i=0; i<numV; i++) {
		k = (float)(verts[i].m_data[dir] -bounds[0].m_data[dir]) / inc;
		if (k < 0.f)
			k = 0.f;
		else if (k > 1.f)
			k = 1.f;
		colors[i] = PdColor.blend(1.f-k, cLow, k, cHigh);
	}
	return true;
}


/** Skips an unknown entry up to the next ',' or the closing ')'.
*/
private static String parseUnknown(StreamTokenizer st) throws IOException {
	// Always returns an empty string. Callers append it to sFail, which therefore stays empty.
	String sUnknown = "";

	st.nextToken();
	st.nextToken();
	// Two tokens are consumed first: the name and what follows it. A bare name directly followed
	// by ',' or ')' has nothing more to skip.
	if (st.ttype == ',' || st.ttype == ')') {
		// nothing to be skipped
		st.pushBack();
	} else if (st.ttype == '(') {
		// skip until the matching ')'
		int level = 1;
		while (level != 0) {
			st.nextToken();
			if (st.ttype == StreamTokenizer.TT_EOF)
				throw new IOException("')' missing, premature end of file.");
			if (st.ttype == '(')
				level++;
			else if (st.ttype == ')')
				level--;
		}
	} else {
		// skip untill the next ',' or an unmatched ')' or ']'
		int bracketLevel  = 0,  // '[' nesting
		  parenthesisLevel = 0; // '(' nesting
    	while (st.ttype != ','
    		&& bracketLevel >= 0 && parenthesisLevel >= 0) {
	    	st.nextToken();
	    	if (st.ttype == '(') {
				parenthesisLevel++;
	    	} else if (st.ttype == ')') {
				parenthesisLevel--;
		    } else if (st.ttype == '[') {		
				bracketLevel++;
		    } else if (st.ttype == ']') {
				bracketLevel--;
    		} else if (st.ttype == StreamTokenizer.TT_EOF) {
	        	throw new IOException("premature end of file.");
	    	}
	    }
        // The separator or closing bracket is left for the caller, which uses it to end its own
        // loop.
        if (st.ttype == ','
        	|| st.ttype == ')'
        	|| st.ttype == ']')
           st.pushBack();
	}       	            
    return sUnknown;
}


/** Parse an option of a plot entity like STYLE, COLOUR, TITLE, SCALING or THICKNESS.
	@param geoNum index of the current geometry
	@return false if the next token is not a plot option
*/
private boolean parsePlotOptions(StreamTokenizer st, int geoNum) throws IOException {

	// The option vectors must reach geoNum before setElementAt, which would throw for an index
	// past the end.
	m_geomColor.setSize(geoNum+1);	
	m_geomStyle.setSize(geoNum+1);	
	m_geomThickness.setSize(geoNum+1);	
	m_geomTitle.setSize(geoNum+1);	

	if (st.sval == null)
		return false;
	//S T Y L E
	if ("STYLE".equalsIgnoreCase(st.sval)) {
		m_geomStyle.setElementAt(parseString(st, "STYLE"), geoNum);
    //C O L O U R S
	} else if ("COLOUR".equalsIgnoreCase(st.sval)
		 || "COLOR".equalsIgnoreCase(st.sval)) {
		Color colors[] = parseColor(st, geoNum);
		if (colors != null)
			m_geomColor.setElementAt(colors, geoNum);
	//T I T L E
	} else if ("TITLE".equalsIgnoreCase(st.sval)) {
		st.nextToken();	// skip 'TITLE'
		m_geomTitle.setElementAt(parseString(st), geoNum);
		st.nextToken();	// skip ')'
	//S C A L I N G
	} else if ("SCALING".equalsIgnoreCase(st.sval)) {
		m_sceneScaling = parseString(st, "SCALING");
	//T H I C K N E S S
	} else if ("THICKNESS".equalsIgnoreCase(st.sval)) {
		st.nextToken();       // skip 'THICKNESS'
		st.nextToken();       // skip '('
		double thickness = PuDouble.parseDouble(st);
		m_geomThickness.setElementAt(new Double(thickness), geoNum); 
		st.nextToken();       // skip ')'
	} else { // unknown
		return false;
	}
	// skip till (including) the next , or )
	st.nextToken();
	return true;
}

/**
 * Reads LIGHT(phi, theta, r, g, b). The angles become a direction via getLightPosition. The color
 * components are floats in [0,1] for the Color constructor.
 */
private static void parseLight(StreamTokenizer st, Vector lightColorVec, Vector lightPosVec) throws IOException {
	// LIGHT(phi, theta, red, green, blue)
	st.nextToken();
	st.nextToken();
	// get light direction
	double angles[] = new double[2];
	for (int i=0; i<2; i++) {
		angles[i] = PuDouble.parseDouble(st);
		st.nextToken(); //skip ','
	}
	PdVector lightPos = getLightPosition(angles[0], angles[1]);
	
	// get light color
	float fGet[] = new float[3];
	for (int i=0; i<3; i++) {
		// get colour entry
		fGet[i] = (float)PuDouble.parseDouble(st);  
		st.nextToken();	// skip ','
	}
	Color lightColor = new Color(fGet[0], fGet[1], fGet[2]);

	lightPosVec.addElement(lightPos);
	lightColorVec.addElement(lightColor);
}


/**
 * Recompute the colors of the elements depending on their position.
 */
protected static boolean makeElementColorsFromZHue(PgJvxSrc g, PdVector bounds[]) {
	int numE = g.getNumElements();
	if (numE == 0) {
		return true;
	} 
	int dimV = g.getDimOfVertices();
	if (dimV == 0)
		return false;
	g.assureElementColors();
	PdVector  verts[]   = g.getVertices();
	PiVector  indices[] = g.getElements();
	Color     colors[]  = g.getElementColors();
	PdVector  pPos      = new PdVector(dimV);
	int dir = Math.min(2, dimV-1);
	float	  k;	
	float inc = (float)(bounds[1].m_data[dir] - bounds[0].m_data[dir]);
	if (inc < 1e-10)
		inc = 1.f;
	for (int i=0; i<numE; i++) {
		pPos = PgGeometry.getCenterOfElement(pPos, verts, indices[i].m_data);	
		k = (float)((pPos.m_data[dir] -bounds[0].m_data[dir]) / inc);
		if (k < 0.f)
			k = 0.f;
		else if (k > 1.f)
			k = 1.f;
		colors[i] = new Color(Color.HSBtoRGB(0.83333f*(1-k), 1.0f, 1.0f));	//hue between 0 and 5/6
	}
	return true;
}

/**
 * Recompute the colors of the vertices depending on their position.
 */
public static boolean makeVertexColorsFromZHue(PgJvxSrc g, PdVector bounds[]) {
	int numV = g.getNumVertices();
	if (numV == 0) {
		return true;
	} 
	int dimV = g.getDimOfVertices();
	if (dimV == 0)
		return false;
	g.assureVertexColors();
	PdVector  verts[]   = g.getVertices();
	Color     colors[]  = g.getVertexColors();
	int dir   = Math.min(2, dimV-1);

	float	  k;
	float inc = (float)(bounds[1].m_data[dir] - bounds[0].m_data[dir]);
	if (inc < 1e-10)
		inc = 1.f;
	for (int i=0; i<numV; i++) {
		k = (float)(verts[i].m_data[dir] -bounds[0].m_data[dir]) / inc;
		if (k < 0.f)
			k = 0.f;
		else if (k > 1.f)
			k = 1.f;
		colors[i] = new Color(Color.HSBtoRGB(0.83333f*(1-k), 1.0f, 1.0f));	//hue between 0 and 5/6
	}
	return true;
}



//######################################################
// Some useful auxiliary static Methods
//######################################################

private static String parseString(StreamTokenizer st, String sName) throws IOException {
	st.nextToken(); // skip NAME
	st.nextToken(); // skip '('
	st.nextToken(); // value
	// Returns sval, which is null when the value is a number instead of a word or quoted string.
	String sGet = st.sval;
	st.nextToken();	// skip ')'
	return sGet;
}

/**
 * Reads a point with given number of coordinates, "[x,y,..]".
 */
private static PdVector parsePoint(StreamTokenizer st, int dim) throws IOException {
	PdVector point = new PdVector(dim);
	st.nextToken();	// skip '['
	for (int i=0; i<dim; i++) {
		point.m_data[i] = parseDouble(st);
		st.nextToken();	// skip ',' or ']'
	}
	return point;
}

/**
 * Reads a point of arbitrary size.
 */
private static PdVector parsePoint(StreamTokenizer st) throws IOException {
	// The loop stops on '[' rather than ']', unlike the dim-sized overload.
	int size = 10;
	int numEntries = 0;
	PdVector point = new PdVector(size);
	st.nextToken();
	while (st.ttype != '[') {
		if (numEntries == size) {
			size *= 2;
			point.setSize(size);
		}
		point.m_data[numEntries++] = parseDouble(st);
		st.nextToken();
	}
	point.setSize(numEntries);
	return point;
}

private static String parseString(StreamTokenizer st) throws IOException {
	String sRet = "";
    // Digits, '.' and '-' are made ordinary so labels like "x-1.5" keep their text. parseNumbers
    // restores number parsing on every exit, including the EOF throw.
    st.ordinaryChar('0');                        // don't parse numbers
    st.ordinaryChars('1','9');  	             // don't parse numbers
    st.ordinaryChar('.');                        // don't parse numbers
    st.ordinaryChar('-');                        // don't parse numbers
    st.nextToken(); // skip quotes
	while (st.ttype != ')' && st.ttype != ',') {
		if (st.ttype == StreamTokenizer.TT_EOF || st.ttype == StreamTokenizer.TT_EOL) {
			st.parseNumbers();
			throw new IOException("')' missing end of string, premature end of file.");
		}
		if (st.ttype == StreamTokenizer.TT_WORD
			|| st.ttype == '`' 
			|| st.ttype == '"'
			|| st.ttype == '\'')
			sRet += st.sval;
		else if (st.ttype == StreamTokenizer.TT_NUMBER) 
			sRet += Double.toString(PuDouble.parseDouble(st));
		else if (st.ttype == '^')
			sRet += "^";
		else if (st.ttype == '*')
			sRet += "*";
		else if (st.ttype == '+')
			sRet += "+";
		else if (st.ttype == '-')
			sRet += "-";
		else if (st.ttype == '.')
			sRet += ".";
		else if (st.ttype == '/')
			sRet += "/";
		else if (st.ttype == ':')
			sRet += ":";
		else if (st.ttype == ';')
			sRet += ";";
		else if (st.ttype == '<')
			sRet += "<";
		else if (st.ttype == '=')
			sRet += "=";
		else if (st.ttype == '>')
			sRet += ">";
		else if (st.ttype == '?')
			sRet += "?";
		else if (st.ttype == '@')
			sRet += "@";
		else if (st.ttype == '!')
			sRet += "!";
		else if (st.ttype == '#')
			sRet += "#";
		else if (st.ttype == '$')
			sRet += "$";
		else if (st.ttype == '%')
			sRet += "%";
		else if (st.ttype == '&')
			sRet += "&";
		else if (st.ttype == '{')
			sRet += "{";
		else if (st.ttype == '}')
			sRet += "}";
		else if (st.ttype == '~')
			sRet += "~";
		else if (st.ttype == '\u00a9')
			sRet += "\u00a9";
		else	// white space and illegal characters become blanks
	 		sRet += " ";
		st.nextToken();
    }
	// The terminating ')' or ',' is left for the caller.
	st.pushBack();
	st.parseNumbers();
	return sRet;
}


/** Write a set of colours.<br>
*  A colours=[color1[[,color2[,...]]] is written preceded by COLOUR(RGB
*/
private static boolean writeColors(Writer writer, Color[] colors, int numNeeded) throws IOException {
	// Writes nothing if fewer colors than needed exist, so no COLOUR entry is left half-written.
	if (colors == null || colors.length < numNeeded) {
		PsDebug.warning("missing colors");
		return false;
	} else {
		int k;
		writer.write("COLOUR(RGB");
		for (k=0; k<numNeeded; k++) {
			writer.write(",\n" +String.valueOf(colors[k].getRed()/255.f)
				+","   +String.valueOf(colors[k].getGreen()/255.f)				
				+","   +String.valueOf(colors[k].getBlue()/255.f));				
		}
		writer.write(")");
	}
	return true;
}

/**
 * Reads a two-dimensional array of points "[[p00,p01,..],[p10,p11,..],..]",
 * returns number of lines and number of points per line.
 */
private static int[] parse2ArrayOfPoints(StreamTokenizer st, Vector pointVec, int dim) throws IOException {
	// Same row-length rule as parse2ArrayOfDoubles, but each entry is a point of dim coordinates.
	// Non-bracket items between rows are skipped.
	int numLines  = 0;
	int numVLines = 0, vLinesBefore;
	st.nextToken();		// skip the first '['
	while (st.ttype != ']') {
		st.nextToken();
		// Peek only: the bracket decides whether a row follows or an option to skip.
		st.pushBack();
		if (st.ttype == '[') {
			numLines++;
			vLinesBefore = numVLines;
			numVLines    = 0;
			st.nextToken();	// skip '['
			while (st.ttype != ']') {
				pointVec.addElement(parsePoint(st, dim));
				numVLines++;
				st.nextToken();
			}
			if (numLines>1 && vLinesBefore != numVLines) {
				throw new IOException("numVLines differ");
			}
		} else {
			parseUnknown(st);
		}
		st.nextToken();
	}
	return new int[] { numLines, numVLines };
}


/** Returns a formatted version of a vertex.<br>
*  A vertex=[x,y,z] is returned as a string: {@code [x,y,z]}. Values
* are returned as Float. Only the first three coordinates are written.
*/
private static String writeVertex(PdVector vertex) {
	if (vertex == null) {
		PsDebug.warning("missing vertex");
		return null;
	} else {
		int vdim = vertex.getSize(), k;
		if (vdim < 2) { 	
			PsDebug.warning("dimension of vertex smaller than 2, return emtpy string.");
			return "";
		} else if (vdim > 3) {   
			PsDebug.warning("dimension of vertex larger than 3, truncated.");
			vdim = 3;
		} 
		StringBuffer sbuffer = new StringBuffer("[" +String.valueOf((float)vertex.m_data[0]));
		for (k=1; k<vdim; k++) {
			sbuffer.append(",");
			// Tiny values are written as 0 to avoid float noise like 1.0E-17 in the output.
			if (Math.abs(vertex.m_data[k]) > 1e-10) 
				sbuffer.append((float)vertex.m_data[k]);
			else
				sbuffer.append(0.f);
		}	  	
		sbuffer.append("]");
		return sbuffer.toString();
	}
}



protected static boolean makeElementColorsFromXYZ(PgJvxSrc g, int geomDim, PdVector bounds[]) {
	int numE = g.getNumElements();
	if (numE == 0) {
		return true;
	} 
	int dimV = g.getDimOfVertices();
	if (dimV == 0)
		return false;
	int n;
	g.assureElementColors();
	PdVector  verts[]   = g.getVertices();
	PiVector  indices[] = g.getElements();
	Color     colors[]  = g.getElementColors();
	PdVector  pPos      = new PdVector(dimV);
	n = Math.min(geomDim, dimV);
	double increment[] = PdVector.subNew(bounds[1], bounds[0]).m_data;
	for (int i=0; i<n; i++)
		if (increment[i] < 1e-10)
			increment[i] = 1.;	
	// compute for each element its representative
	float k[] = new float[n];
	for (int i=0; i<numE; i++) {
		pPos = PgGeometry.getCenterOfElement(pPos, verts, indices[i].m_data);	
		for (int j=0; j<n; j++) {
			k[j] = (float)((pPos.m_data[j] -bounds[0].m_data[j]) / increment[j]);
			if (k[j] < 0.f)
				k[j] = 0.f;
			else if (k[j] > 1.f)
				k[j] = 1.f;
		}
		if (n == 1)
			colors[i] = new Color(k[0], 0.f, 1.f-k[0]);
		else if (n == 2)
			colors[i] = new Color(220, 78 +(int)(k[0]*(250-78)), 29 +(int)(k[1]*(229-29)));
		else if (n == 3)
			colors[i] = new Color(k[0], k[1], k[2]);
	}
	return true;
}

public static boolean makeEdgeColorsFromXYZ(PgJvxSrc g, int geomDim, PdVector bounds[]) {
	int numE = g.getNumEdges();
	if (numE == 0) {
		return true;
	} 
	int dimV = g.getDimOfVertices();
	if (dimV == 0)
		return false;
	int n;
	g.assurePolygonColors();
	PdVector  verts[]   = g.getVertices();
	PiVector  indices[] = g.getPolygons();
	Color     colors[]  = g.getPolygonColors();
	PdVector  pPos      = new PdVector(dimV);
	// Midpoints use only the first two vertex indices of each polygon.
	n = Math.min(geomDim, dimV-1);
	double increment[] = PdVector.subNew(bounds[1], bounds[0]).m_data;
	for (int i=0; i<n; i++)
		if (increment[i] < 1e-10)
			increment[i] = 1.;	
	// compute for each edge its midpoint
	float k[] = new float[n];
	for (int i=0; i<numE; i++) {
		pPos.blend(0.5, verts[indices[i].m_data[0]], 0.5, verts[indices[i].m_data[1]]);	
		for (int j=0; j<n; j++) {
			k[j] = (float)((pPos.m_data[j] -bounds[0].m_data[j]) / increment[j]);
			if (k[j] < 0.f)
				k[j] = 0.f;
			else if (k[j] > 1.f)
				k[j] = 1.f;
		}
		if (n == 1)
			colors[i] = new Color(k[0], 0.f, 1.f-k[0]);
		else if (n == 2)
    		colors[i] = new Color(k[0], k[1], 0.f);
		else if (n == 3)
    		colors[i] = new Color(k[0], k[1], k[2]);
	}
	return true;
}


public static boolean makeVertexColorsFromXYZ(PgJvxSrc g, int geomDim, PdVector bounds[]) {
	int numV = g.getNumVertices();
	if (numV == 0) 
		return true;
	int dimV = g.getDimOfVertices();
	if (dimV == 0)
		return false;
	g.assureVertexColors();
	PdVector  verts[]   = g.getVertices();
	Color     colors[]  = g.getVertexColors();
	double increment[]  = PdVector.subNew(bounds[1], bounds[0]).m_data;
	// Covers all vertex coordinates, so bounds must have at least dimV entries.
	for (int i=0; i<dimV; i++)
		if (increment[i] < 1e-10)
			increment[i] = 1.;
	int n = Math.min(geomDim, dimV);
	float k[] = new float[n];
	for (int i=0; i<numV; i++) {
		for (int j=0; j<n; j++) {
			k[j] = (float)((verts[i].m_data[j] -bounds[0].m_data[j]) / increment[j]);
			if (k[j] < 0.f)
				k[j] = 0.f;
			else if (k[j] > 1.f)
				k[j] = 1.f;
		}
		if (n == 1)
			colors[i] = new Color(k[0], 0.f, 1.f-k[0]);
		else if (n == 2)
    		colors[i] = new Color(k[0], k[1], 0.f);
		else if (n == 3 )
			colors[i] = new Color(k[0], k[1], k[2]);
	}
	return true;
}


public static boolean makePolygonColorsFromXYZ(PgJvxSrc g, int geomDim, PdVector bounds[]) {
	int numP = g.getNumPolygons();
	if (numP == 0) 
		return true;
	int dimV = g.getDimOfVertices();
	if (dimV == 0)
		return false;
	g.assurePolygonColors();
	PdVector  verts[]   = g.getVertices();
	PiVector  polys[]   = g.getPolygons();
	Color     colors[]  = g.getPolygonColors();
	PdVector  pPos      = new PdVector(dimV);
	int n = Math.min(geomDim, dimV);
	double increment[]  = PdVector.subNew(bounds[1], bounds[0]).m_data;
	for (int i=0; i<n; i++)
		if (increment[i] < 1e-10)
			increment[i] = 1.;
	// compute for each polygon its representative
	float k[] = new float[n];
	for (int i=0; i<numP; i++) {
		pPos = PgGeometry.getCenterOfElement(pPos, verts, polys[i].m_data);	
		for (int j=0; j<n; j++) {
    		k[j] = (float)((pPos.m_data[j] -bounds[0].m_data[j]) / increment[j]);
			if (k[j] < 0.f)
				k[j] = 0.f;
			else if (k[j] > 1.f)
				k[j] = 1.f;
		}
		if (n == 1)
			colors[i] = new Color(k[0], 0.f, 1.f-k[0]);
		else if (n == 2)
    		colors[i] = new Color(k[0], k[1], 0.f);
		else if (n == 3)
    		colors[i] = new Color(k[0], k[1], k[2]);
	}
	return true;
}


/** Read a set of colours in format [color1[[,color2[,...]]].<br>
*  Colours may come as RGB or HUE, or as name of a shading scheme
*  which is stored and null is returned.
*/
private Color[] parseColor(StreamTokenizer st, int geomNum) throws IOException {
    //C O L O U R
	st.nextToken();	// skip 'COLOUR'
	st.nextToken();	// skip '('
	st.nextToken();	// color type

	// A non-word color type is rewound and the whole COLOUR(...) entry is skipped.
	if (st.sval == null) {
		st.pushBack();
		st.pushBack();
		st.pushBack();
		parseUnknown(st);
		PsDebug.warning("failed parsing color at " +st.lineno());
		return null;
	}
	//R G B
	Vector colorVec = new Vector();
	if (st.sval.equalsIgnoreCase("RGB")) {
		st.nextToken();		// skip ,
		PdColor color = new PdColor();
		color.setSize(3);
		st.nextToken();

		// Peek only. An Array or the first number is read again by the branch below.
		st.pushBack();
		if (st.sval != null && st.sval.equalsIgnoreCase("Array")) {
			Color theColors[] = parseColorArray(st, 1);
		    for (int i=0; i<theColors.length; i++) {
		    	colorVec.addElement(theColors[i]);
		    } 
			st.nextToken();
		} else if (st.ttype == StreamTokenizer.TT_NUMBER) {
			int dimColor = 3;
			for (int i=0; i<dimColor; i++) {
				color.setEntry(i, PuDouble.parseDouble(st));
				st.nextToken();
			}
			colorVec.addElement(color.getColor());
			// maple may continue with further colors
			if (st.ttype == ',') {
				while (st.ttype != ')') {
					for (int i=0; i<dimColor; i++) {
						color.setEntry(i, PuDouble.parseDouble(st));
						st.nextToken();
					}
					colorVec.addElement(color.getColor());
				}
			}
		}
      //H U E
	} else if (st.sval.equalsIgnoreCase("HUE")) {
		st.nextToken();		// skip ,
		Color color = PdColor.hsv2rgb(
			(int)(255.*PuDouble.parseDouble(st)), 255, 255);
		st.nextToken();
		colorVec.addElement(color);
		// maple may continue with further hue values
		if (st.ttype == ',') {
			while (st.ttype != ')') {
				colorVec.addElement(PdColor.hsv2rgb(
					(int)(255.*PuDouble.parseDouble(st)), 255, 255));
				st.nextToken();
			}
		}
      // shading schemes
	} else if (st.sval.equalsIgnoreCase("NONE")
		|| st.sval.equalsIgnoreCase("XYZ" )
		|| st.sval.equalsIgnoreCase("XY"  )
		|| st.sval.equalsIgnoreCase("Z"  )
		|| st.sval.equalsIgnoreCase("ZGREYSCALE" )
		|| st.sval.equalsIgnoreCase("ZGRAYSCALE" )
		|| st.sval.equalsIgnoreCase("ZHUE" )
		|| st.sval.equalsIgnoreCase("XYZSHADING")
		|| st.sval.equalsIgnoreCase("XYSHADING"  )
		|| st.sval.equalsIgnoreCase("ZSHADING")) {
		// Shading names are stored instead of colors. Index -1 marks the scene-level COLOUR, a
		// geometry index its own entry. readGraphics later tells them apart by type.
		if (geomNum == -1)
			m_sceneShading = st.sval;
		else 
			m_geomColor.setElementAt(st.sval, geomNum);
		st.nextToken();		// skip ')'
		return null;
	} else {		
		PsDebug.warning("failed parse color at " +st.lineno(), 
			", unknown option "+st.sval);
	}
	int numColors = colorVec.size();
	if (numColors == 0) 
		return null;
	Color[] colors = new Color[numColors];
	for (int i=0; i<numColors; i++)
		colors[i] = (Color)colorVec.elementAt(i);
	return colors;
}


/**
 * Parses one PLOT/PLOT3D block until its parentheses balance, appending geometries to args. It
 * then applies names, colors, styles, thickness and the VIEW bounds. The per-geometry option
 * vectors are indexed like args.
 */
protected Vector readGraphics(StreamTokenizer st, int geomDim, Vector args) throws IOException {
	// for assigning to arguments
	Vector    coordList,	// list of coords 
			  polyList, 	// list of vertex indices for each polygon
			  curveList;	// list of vertex indices for each curve
	int       plotLevel = 0; 		//current entities
	String    sFail     = "";
	coordList   = new Vector();
	polyList    = new Vector();
	curveList   = new Vector();
	m_geomColor = new Vector();
	m_geomStyle = new Vector();
	m_geomThickness = new Vector();
	m_geomTitle = new Vector();
	m_lightColor = new Vector();
	m_lightPosition = new Vector();
	
	double[][]  views = null;
	double[]    bnds;

	// symbol options for points and curves
	String symbolName = null;
	double symbolSize = -1.;

	// parse the geometries
	do {
		st.nextToken();
		if (st.ttype == ')') {		// check plot end
            plotLevel--;
		} else if (st.ttype == '(') {			// check plot start
            plotLevel++;
		} else if (st.ttype == '[') {			// check range
		} else if (st.ttype == ']') {
			// end of an animation step
            if (isAnimation()) {
            	// Inside ANIMATE each ']' closes one frame and records how many geometries it
            	// added.
            	++m_numKeys;
            	m_numGeomsPerStep.addElement(new Integer(m_numGeomStep));
            	m_numGeomStep = 0;
            }
		} else if (st.ttype == ',') {
			// ignore comma as params separator
		} else if (st.ttype != StreamTokenizer.TT_WORD) {
			throw new IOException("Graphics primitive identifyer expected");
		//P O L Y G O N S  
		} else if ("POLYGONS".equalsIgnoreCase(st.sval)) {	// new polygon list
			st.nextToken();		// skip (
			int newCurve  = 0;
			while (st.ttype != ')') {

				// check plotoptions first
				st.nextToken();
				st.pushBack();
				// Options are checked first. A matching option consumes its tokens, so the loop
				// starts over at the next entry.
				if (parsePlotOptions(st, m_numGeoms) == true) {
					continue;
				}

				if (st.ttype == '[') {	// new polygon  polys:=[p1,p2,...]
					int numVertices = 0;
					st.nextToken();	// skip '['
					while (st.ttype != ']') {
						coordList.addElement(parsePoint(st, geomDim));
						++numVertices;
						st.nextToken();	
					}
					PiVector vindices = new PiVector(numVertices);
					// Indices are local to this POLYGONS entity, because coordList is cleared when
					// the geometry is built.
					for (int i=0; i<numVertices; i++)
						vindices.setEntry(i, newCurve +i);
					newCurve += numVertices;
					polyList.addElement(vindices); 
				} else if ("Array".equalsIgnoreCase(st.sval)
				 	|| "hfarray".equalsIgnoreCase(st.sval)) {  
					while ("Array".equalsIgnoreCase(st.sval)
					 	|| "hfarray".equalsIgnoreCase(st.sval)) {
						int numVertices = 0;

						st.nextToken();	// skip 'Array'
						st.nextToken();	// skip '('
						parseRange(st);
						st.nextToken();	// skip ','
						parseRange(st);
						
						st.nextToken();	// skip ','
						st.nextToken();	// skip '['
						while (st.ttype != ']') {
							coordList.addElement(parsePoint(st, geomDim));
							++numVertices;
							st.nextToken();	// skip ',' or '],'
						}
						st.nextToken();	// skip ',' after polygon or ')'
						while (st.ttype != ')') {
							sFail += parseUnknown(st);
							st.nextToken();	
						}

						PiVector vindices = new PiVector(numVertices);
						for (int i=0; i<numVertices; i++)
							vindices.setEntry(i, newCurve +i);
						newCurve += numVertices;
						polyList.addElement(vindices); 
					}
				} else if (st.ttype != ',') { 
					String sUnknown = parseUnknown(st);
					sFail += sUnknown;
				}
				st.nextToken();
			} // while polygon
			if (polyList.size() != 0) {
				PgJvxSrc patchgeom = new PgJvxSrc();
				patchgeom.setType(33);
				patchgeom.setDimOfVertices(geomDim);
				patchgeom.setNumVertices(coordList.size());
				int jCount = 0;
				Enumeration verts = coordList.elements();
				while (verts.hasMoreElements()) 
				    patchgeom.setVertex(jCount++, (PdVector)verts.nextElement());
				coordList.removeAllElements();
		
				patchgeom.setDimOfElements(-1); 
				patchgeom.setNumElements(polyList.size()); 
				jCount = 0;
				Enumeration polys = polyList.elements();
				while (polys.hasMoreElements()) 
				    patchgeom.setElement(jCount++, (PiVector)polys.nextElement());
				polyList.removeAllElements();
				addGeometry(patchgeom);
			}
		//C U R V E S
		} else if ("CURVES".equalsIgnoreCase(st.sval)) {	// new curve list
			st.nextToken();		// skip (
			int newCurve  = 0;
			while (st.ttype != ')') {

				// check plotoptions first
				st.nextToken();
				st.pushBack();
				if (parsePlotOptions(st, m_numGeoms) == true) {
					continue;
				}

				if (st.ttype == '[') {	// new curve  curves:=[p1,p2,...]
					int numVertices = 0;
					st.nextToken();	// skip '['
					while (st.ttype != ']') {
						coordList.addElement(parsePoint(st, geomDim));
						++numVertices;
						st.nextToken();	
					}
					PiVector vindices = new PiVector(numVertices);
					for (int i=0; i<numVertices; i++)
						vindices.setEntry(i, newCurve +i);
					newCurve += numVertices;
					curveList.addElement(vindices); 
				} else if ("Array".equalsIgnoreCase(st.sval)) { 
					int numVertices = 0;

					st.nextToken();	// skip 'Array'
					st.nextToken();	// skip '('
					parseRange(st);
					st.nextToken();	// skip ','
					parseRange(st);
					
					st.nextToken();	// skip ','
					st.nextToken();	// skip '['
					while (st.ttype != ']') {
						coordList.addElement(parsePoint(st, geomDim));
						++numVertices;
						st.nextToken();	// skip ',' or '],'
					}
					st.nextToken();	// skip ',' after curve or ')'
					while (st.ttype != ')') {
						sFail += parseUnknown(st);
						st.nextToken();	
					}

					PiVector vindices = new PiVector(numVertices);
					for (int i=0; i<numVertices; i++)
						vindices.setEntry(i, newCurve +i);
					newCurve += numVertices;
					curveList.addElement(vindices); 
				} else { 
					String sUnknown = parseUnknown(st);
					sFail += sUnknown;
				}
				st.nextToken();
			} // while curve

			// make a curves type in JvxSrc
			PgJvxSrc curveGeom = new PgJvxSrc();
			curveGeom.setType(32);
			curveGeom.setDimOfVertices(geomDim);
			curveGeom.setNumVertices(coordList.size());
			int jCount = 0;
			Enumeration verts = coordList.elements();
			while (verts.hasMoreElements()) 
			    curveGeom.setVertex(jCount++, (PdVector)verts.nextElement());
			coordList.removeAllElements();
			curveGeom.setDimOfPolygons(-1); 
			curveGeom.setNumPolygons(curveList.size()); 
			jCount = 0;
			Enumeration polys = curveList.elements();
			while (polys.hasMoreElements()) 
			    curveGeom.setPolygon(jCount++, (PiVector)polys.nextElement());
			curveList.removeAllElements();
			addGeometry(curveGeom);
	//P O I N T S  
		} else if ("POINTS".equalsIgnoreCase(st.sval)) {
			st.nextToken();		// skip (
			while (st.ttype != ')') {
                st.nextToken();
		        st.pushBack(); 
		
 		        // check plotoptions first
				if (parsePlotOptions(st, m_numGeoms) == true) {
					continue;
				} 
		
				// read vertex
				if (st.ttype == '[') {
					coordList.addElement(parsePoint(st, geomDim));
				} else { 
				 	sFail += parseUnknown(st);
				}
				st.nextToken();
			} // while POINTS list
			// make an point type in JvxSrc
			PgJvxSrc pointGeom = new PgJvxSrc();
			pointGeom.setType(30);
			pointGeom.setDimOfVertices(geomDim);
			pointGeom.setNumVertices(coordList.size());
			int jCount = 0;
			Enumeration verts = coordList.elements();
			while (verts.hasMoreElements()) 
			    pointGeom.setVertex(jCount++, (PdVector) verts.nextElement());
			coordList.removeAllElements();
			addGeometry(pointGeom);
	//T E X T -- LABELS  
		} else if ("TEXT".equalsIgnoreCase(st.sval)) {
			st.nextToken();		// skip (

			String labelname = null;
			// last read position, receives a following label
			P_Vector newVec = null;
			// label alignment, 1 is centered
			int hAlign = 1;
			int vAlign = 1;

			while (st.ttype != ')') {
                st.nextToken();
		        st.pushBack(); 
		
		         // check plotoptions first
				if (parsePlotOptions(st, m_numGeoms) == true) {
					continue;
				} 
		
				// read position
				if (st.ttype == '[') {
    				// A position followed by a string labels that vertex. The last label also
    				// names the whole point set.
    				newVec = parsePoint(st, geomDim);
					coordList.addElement(newVec);	// save vertex
   					st.nextToken();
					int nxtTT = st.nextToken();
					if (nxtTT == StreamTokenizer.TT_WORD 
						|| st.ttype == '"'
						|| st.ttype == '\''
						|| st.ttype == '`') {          // string is coming
						labelname = st.sval;
						newVec.setName(labelname);      // save label
					}
				} else if (st.ttype == '"'
					|| st.ttype == '\''
					|| st.ttype == '`') {          // string is coming
   					st.nextToken();	// get label
				    if (newVec != null)
    				    newVec.setName(st.sval);
				    else
				        PsDebug.warning(
				            "text position must occur before label, line = "
				                        +st.lineno());
				} else if (st.ttype == StreamTokenizer.TT_WORD
					&& st.sval.startsWith("ALIGN")) {       // ALIGN...
					// read label position in relation to vertex
   					st.nextToken();
				    if (st.sval.equalsIgnoreCase("ALIGNABOVE")) 
				    	vAlign = 0;
				    else if (st.sval.equalsIgnoreCase("ALIGNBELOW")) 
				    	vAlign = 2;
				    else if (st.sval.equalsIgnoreCase("ALIGNLEFT")) 
				    	hAlign = 2;
				    else if (st.sval.equalsIgnoreCase("ALIGNRIGHT")) 
				    	hAlign = 0;
   				} else {
				    sFail += parseUnknown(st);
				}
				st.nextToken();
			} // while TEXT entity
			// make a JvxSrc POINT for the new vertex
			PgJvxSrc pointGeom = new PgJvxSrc();
			pointGeom.setType(30);
			pointGeom.setDimOfVertices(geomDim);
			pointGeom.setNumVertices(coordList.size());
			int jCount = 0;
			Enumeration verts = coordList.elements();
			while (verts.hasMoreElements()) 
			    pointGeom.setVertex(jCount++, (PdVector) verts.nextElement());
			coordList.removeAllElements();

			// set the labelname
			if (labelname != null) {
				pointGeom.setName(labelname);
			    // set alignment of labels
				pointGeom.setLabelAttribute(0, 4, 4, hAlign, vAlign, 3);

				// set label color
				if (m_geomColor.size() > m_numGeoms) {
					Object obj = m_geomColor.elementAt(m_numGeoms);
					Color color = null;
					if (obj != null
						 && (obj instanceof Color[])) {
						Color[] colors = (Color[])obj;
						if (colors.length == 1) {
							color = colors[0];
						}
					}
					if (color != null) {
						pointGeom.setLabelColor(5, color);
						pointGeom.setLabelColor(0, color);
					}
				}
			}
			pointGeom.showIndices(true);
			pointGeom.setGlobalVertexSize(0.0);
		
			addGeometry(pointGeom);
	//G R I D   -- height values over a regular grid
		} else if ("GRID".equalsIgnoreCase(st.sval)) {  
			st.nextToken();         // token for ( expected
			int dimCx = 0, dimCy = 0;
			double aRange1 = 0.0, aRange2 = 0.0, bRange1 = 0.0, bRange2 = 0.0;
			
			while (st.ttype != ')') {
                st.nextToken();
		        st.pushBack(); 
		
		        // check plotoptions first
				if (parsePlotOptions(st, m_numGeoms) == true) {
					continue;
				} 
		
	  	        if (st.ttype == StreamTokenizer.TT_NUMBER) {
	    			// provided parameter ranges
					bnds = parseRange(st); 
	            	aRange1 = bnds[0];
					aRange2 = bnds[1];
                	st.nextToken();         //  ", "
					bnds = parseRange(st); 
	  				bRange1 = bnds[0];
					bRange2 = bnds[1];
				} else if ("Array".equalsIgnoreCase(st.sval)
				 	|| "hfarray".equalsIgnoreCase(st.sval)) { // Array(1..80,1..40
                	st.nextToken();         //  "Array"
					st.nextToken();         //  "("
					parseRange(st);
					st.nextToken();         //  ","
					parseRange(st);
                	st.nextToken();         //  ","

					// accumulate height values into a vector
					int dims[] = parse2ArrayOfDoubles(st, coordList);
					if (dims != null) {
						dimCx = dims[0];
						dimCy = dims[1];
					}
                	st.nextToken();
                	
					// ignore options of the Array command
					while (st.ttype != ')') {
						sFail += parseUnknown(st);
						st.nextToken();	
					}
				} else if (st.ttype == '[') { // provided an array as 2D array
					int dims[] = parse2ArrayOfDoubles(st, coordList);
					if (dims != null) {
						dimCx = dims[0];
						dimCy = dims[1];
					}
                } else {
					sFail      += parseUnknown(st);
                }
				st.nextToken();
			} // while parse GRID name
			// make a surface JvxSrc and get neighbours
			if (dimCx != 0 && dimCy != 0) {
				int vIndex = 0;
				PgJvxSrc curSurface = new PgJvxSrc();
				curSurface.setType(33);
				curSurface.setDimOfVertices(3);
				curSurface.setNumVertices(dimCx*dimCy);

				// set up vertices
				double xStep = (aRange2 -aRange1)/(dimCx -1);
				double yStep = (bRange2 -bRange1)/(dimCy -1);
				for (int i=0; i<dimCx; i++) 	//x 
					for (int j=0; j<dimCy; j++) { //y
						Double z = (Double)coordList.elementAt(vIndex);
						curSurface.getVertex(vIndex++).set(aRange1 +i*xStep, bRange1 +j*yStep, z.doubleValue());
					}
				coordList.removeAllElements();

				// setup quadrilateral elements and their neighbours
				curSurface.setDimOfElements(4);	                 
				curSurface.setNumElements((dimCx-1)*(dimCy-1));	                 
	 			curSurface.assureNeighbours();
				int cnt = 0;
				PiVector neighbours[] = curSurface.getNeighbours();
				// Quads are laid out row-major over the grid, dimCy-1 per x row. Neighbour slots
				// are: 0 next x, 1 next y, 2 previous x, 3 previous y. Border slots keep their
				// value from assureNeighbours.
				for (int xCount=0; xCount<dimCx-1; xCount++) {		//x-counter
					for (int yCount=0; yCount<dimCy-1; yCount++) {
				    	if (xCount < dimCx-2)
					    	neighbours[cnt].m_data[0] = cnt +dimCy -1;
				    	if (yCount < dimCy-2)
					    	neighbours[cnt].m_data[1] = cnt +1;
				    	if (xCount > 0)
					    	neighbours[cnt].m_data[2] = cnt -dimCy +1;
				    	if (yCount > 0)
					    	neighbours[cnt].m_data[3] = cnt -1;
						curSurface.getElement(cnt++).set(xCount*dimCy +yCount, (xCount+1)*dimCy +yCount,
							(xCount+1)*dimCy +yCount +1, xCount*dimCy +yCount +1);
					}
				}
				// Default names starting with Grid or Mesh are stored, but later not shown.
				if (m_geomTitle.elementAt(m_numGeoms) == null) 
					m_geomTitle.setElementAt("Grid"+"["+m_numGeoms+"]", m_numGeoms);
				addGeometry(curSurface);
			}
		//M E S H   -- two-dimensional array of points
		} else if ("MESH".equalsIgnoreCase(st.sval)) {  
			st.nextToken();         // token for ( expected
			int dimCx = 0, dimCy = 0;
			
			while (st.ttype != ')') {
				st.nextToken();
		        st.pushBack(); 
		
      			// check plotoptions first
				if (parsePlotOptions(st, m_numGeoms) == true) {
					continue;
				}
		
  				if ("Array".equalsIgnoreCase(st.sval)
				 	|| "hfarray".equalsIgnoreCase(st.sval)) { // Array(1..80,1..40,1..3
                	st.nextToken();         //  "Array"
					st.nextToken();         //  "("
					parseRange(st);
					st.nextToken();         //  ","
					parseRange(st);
					st.nextToken();         //  ","
					parseRange(st);
                	st.nextToken();         //  ","
					int dims[] = parse2ArrayOfPoints(st, coordList, geomDim);
					if (dims != null) {
						dimCx = dims[0];
						dimCy = dims[1];
					}
					st.nextToken();
					// ignore options of the Array command
					while (st.ttype != ')') {
						sFail += parseUnknown(st);
						st.nextToken();	
					}
				} else if (st.ttype == '[') { // provided an array as 2D array
  					int dims[] = parse2ArrayOfPoints(st, coordList, geomDim);
					if (dims != null) {
						dimCx = dims[0];
						dimCy = dims[1];
					}
  				} else {
					sFail += parseUnknown(st);
				}
				st.nextToken();
			} // while MESH-entity

			if (dimCx != 0 && dimCy != 0) {
				PgJvxSrc curSurface = new PgJvxSrc();
				curSurface.setType(33);
				curSurface.setDimOfVertices(geomDim);
				curSurface.setNumVertices(coordList.size());

				// set up vertices
				Enumeration coords = coordList.elements();
				int coordCount   = 0;
				while (coords.hasMoreElements()) 
				    curSurface.setVertex(coordCount++, (PdVector) coords.nextElement());
				coordList.removeAllElements();

				// setup quadrilateral elements and their neighbours
				curSurface.setDimOfElements(4);	                 
				curSurface.setNumElements((dimCx-1)*(dimCy-1));	                 
	 			curSurface.assureNeighbours();
				int cnt = 0;
				PiVector neighbours[] = curSurface.getNeighbours();
				for (int xCount=0; xCount<dimCx-1; xCount++) {		//x-counter
					for (int yCount=0; yCount<dimCy-1; yCount++) {
				    	if (xCount < dimCx-2)
					    	neighbours[cnt].m_data[0] = cnt +dimCy -1;
				    	if (yCount < dimCy-2)
					    	neighbours[cnt].m_data[1] = cnt +1;
				    	if (xCount > 0)
					    	neighbours[cnt].m_data[2] = cnt -dimCy +1;
				    	if (yCount > 0)
					    	neighbours[cnt].m_data[3] = cnt -1;
						curSurface.getElement(cnt++).set(xCount*dimCy +yCount, (xCount+1)*dimCy +yCount,
							(xCount+1)*dimCy +yCount +1, xCount*dimCy +yCount +1);
					}
				}
				if (m_geomTitle.elementAt(m_numGeoms) == null) 
					m_geomTitle.setElementAt("Mesh"+"["+m_numGeoms+"]", m_numGeoms);
				addGeometry(curSurface);
			}
      //I S O S U R F A C E
		} else if ("ISOSURFACE".equalsIgnoreCase(st.sval)) {
			PsDebug.warning("JavaView can not parse ISOSURFACE plot yet, line = " 
				+st.lineno()); 
	      	st.pushBack();
	    	String sUnknown = parseUnknown(st);
	    	sFail += sUnknown;
	// A N I M A T E  
		} else if ("ANIMATE".equalsIgnoreCase(st.sval)) {  
			m_bIsAnimation = true;
			m_numGeomsPerStep = new Vector();
		//A X E S L A B E L S      
		} else if ("AXESLABELS".equalsIgnoreCase(st.sval)) { 
			st.pushBack();
			m_axesLabels = parseAxesLabels(st);

    	//A X E S S T Y L E 
		} else if ("AXESSTYLE".equalsIgnoreCase(st.sval)) {  
			st.pushBack();
			m_axesStyle = parseString(st, "AXESSTYLE");
        //C O L O R S
		} else if ("COLOR".equalsIgnoreCase(st.sval)
			 || "COLOUR".equalsIgnoreCase(st.sval)) {
			st.pushBack();
			Color colors[] = parseColor(st, -1);
			// maple may send more than one scene colors
			if (colors != null && colors.length == 1)
				m_sceneColor = colors[0];
      //L I G H T          
		} else if ("LIGHT".equalsIgnoreCase(st.sval)) {
			st.pushBack();
			parseLight(st, m_lightColor, m_lightPosition);
        //L I G H T M O D E L 
		} else if ("LIGHTMODEL".equalsIgnoreCase(st.sval)) { 
			st.pushBack();
			m_lightModel = parseString(st, "LIGHTMODEL");
        //  O R I E N T A T I O N           
		} else if ("ORIENTATION".equalsIgnoreCase(st.sval)) {
			st.pushBack();
			m_sceneOrientation = parseOrientation(st);
        //P R O J E C T I O N 
		} else if ("PROJECTION".equalsIgnoreCase(st.sval)) {
			st.pushBack();
			m_sceneProjection = parseProjection(st);
        //S C A L I N G
		} else if ("SCALING".equalsIgnoreCase(st.sval)) {
			st.pushBack();
			m_sceneScaling = parseString(st, "SCALING");
        //S H A D I N G
		} else if ("SHADING".equalsIgnoreCase(st.sval)) {
			st.pushBack();
			m_sceneShading = parseString(st, "SHADING");
        //S T Y L E
		} else if ("STYLE".equalsIgnoreCase(st.sval)) {
			st.pushBack();
			m_sceneStyle = parseString(st, "STYLE");
		//S Y M B O L
		} else if ("SYMBOL".equalsIgnoreCase(st.sval)) {
			st.pushBack();
			symbolName  = parseString(st, "SYMBOL");
			symbolSize = PuDouble.parseDouble(st);
			st.nextToken();// skip ')'
		//T H I C K N E S S
		} else if ("THICKNESS".equalsIgnoreCase(st.sval)) {
			// The '(' is skipped here without pushBack, unlike the other scene options.
			st.nextToken();	// skip '('

			m_sceneThickness = PuDouble.parseDouble(st);
			st.nextToken();	// skip ')'

		//T I T L E
		} else if ("TITLE".equalsIgnoreCase(st.sval)) {
			st.nextToken();		// skip '('
			m_sceneTitle = parseString(st);
			st.nextToken();		// skip ')'

		//T I T L E F O N T
		} else if ("TITLEFONT".equalsIgnoreCase(st.sval)) {
			st.pushBack();
			m_sceneTitleFont = parseString(st, "TITLEFONT");
		
		//T R A N S P A R E N C Y				
		} else if ("TRANSPARENCY".equalsIgnoreCase(st.sval)) {
			st.nextToken();		// skip '('
			m_transparency  = PuDouble.parseDouble(st);
			st.nextToken();		// skip ')'

		//V I E W
		} else if ("VIEW".equalsIgnoreCase(st.sval)) {
			st.pushBack();	
			views = parseView(st);

		} else {	//read something unknown
			st.pushBack();
			String sUnknown = parseUnknown(st);
			sFail += sUnknown;
		} 
	} while (plotLevel > 0);

	int numOfGeoms = args.size();

	boolean sceneShading = (m_sceneShading != null);

	PdVector sceneBounds[] = null;
	// The shared bounding box over all geometries lets colors match across geometries. Shading is
	// dropped if no geometry has bounds.
	if (sceneShading) {
		// find bounding box of all geometries
		sceneBounds = PdVector.realloc(null, 2, 3);
		sceneBounds[0].setConstant(Double.MAX_VALUE);
		sceneBounds[1].setConstant(Double.NEGATIVE_INFINITY);
		PdVector bounds[];
		int numGeoms = 0;
		for (int j=0; j<numOfGeoms; j++) {
			PgJvxSrc scene = (PgJvxSrc)args.elementAt(j);
			if (scene == null)
				continue;
			bounds = scene.getAmbientBounds();
			if (bounds == null)
				continue;
			numGeoms++;
			sceneBounds[0].min(bounds[0]);
			sceneBounds[1].max(bounds[1]);
		}
		if (numGeoms == 0)
			sceneShading = false;
	}


	for (int j=0; j<numOfGeoms; j++) {
		PgJvxSrc scene = (PgJvxSrc)args.elementAt(j);
		if (scene == null)
			continue;

		// Geometry name assignments, names of Mesh and Grid are kept but not shown
		String sName = (String)m_geomTitle.elementAt(j);
		// Titles given explicitly are shown. Otherwise a name comes from the scene title (single
		// geometry) or from the type and index.
		if (sName == null ||
			 !sName.startsWith("Mesh") && !sName.startsWith("Grid")) {
			if (sName != null)
				scene.showName(true);
			else if (m_sceneTitle != null && numOfGeoms == 1)
				sName = m_sceneTitle;
			else if (scene.getType() == 33)
				sName = "ElementSet["+j+"]";
			else if (scene.getType() == 32)
				sName = "PolygonSet["+j+"]";
			else if (scene.getType() == 31)
				sName = "Polygon["+j+"]";
			else if (scene.getType() == 30)
				sName = "PointSet["+j+"]";
			else
				sName = "Geometry["+j+"]";
		}
		scene.setName(sName);

		// Colors for geometry
		sName = null;
		Object shadeParm = m_geomColor.elementAt(j);
		Color[] argCol  = null;
		Color   argColor = null;
		if (shadeParm !=  null) {
			if ((shadeParm instanceof String)) {
				sName = (String)shadeParm;
			} else {
				argCol = (Color[])shadeParm;
				if (argCol.length == 1) 
					argColor = argCol[0];
			}
		} else	//(shadeParm == null)
			argColor= m_sceneColor;

		// use scene shading if geometry has no own shading
		if (sName == null && sceneShading   
		    && scene.getDimOfVertices() == 3) {
			sName = m_sceneShading;
		}

		// A list of colors is applied per vertex or per element, depending on which count it
		// matches.
		if (argCol != null && argCol.length > 1) {
			if (scene.getType() == 33) {
				if (argCol.length == scene.getNumVertices()) {
					scene.setVertexColors(argCol);
					scene.showVertexColors(true);
					scene.showElementFromVertexColors(true);
					scene.showElementColors(true);
				} else if (argCol.length == scene.getNumElements()) {
					scene.setElementColors(argCol);
					scene.showElementColors(true);
				}
			} else if (scene.getType() == 32) {  
				scene.setPolygonColors(argCol);
				scene.showPolygonColors(true);
			} else if (scene.getType() == 31) {  
				scene.setPolygonColors(argCol);
				scene.showEdgeColors(true);
			} else if (scene.getType() == 30) {
				scene.setVertexColors(argCol);
				scene.showVertexColors(true);
			}

		} else if (argColor != null) {
			if (scene.getType() == 33) { 
				scene.setGlobalElementColor(argColor);
			} else if (scene.getType() == 32) {  
				scene.setGlobalPolygonColor(argColor);
			} else if (scene.getType() == 31) {  
				scene.setGlobalEdgeColor(argColor);
			} else if (scene.getType() == 30) {
				scene.setGlobalVertexColor(argColor);
			}
		} else if (sName != null) {
			scene.showSmoothElementColors(true);
			if (scene.getType() == 33) { // make coloring
				if (sName.equalsIgnoreCase("NONE")) {
					scene.setGlobalElementColor(Color.white);
					scene.showSmoothElementColors(false);
				//X Y Z
				} else if (sName.equalsIgnoreCase("XYZ")
					||	   sName.equalsIgnoreCase("XYZSHADING") ) {	
					makeElementColorsFromXYZ(scene, 3, sceneBounds);
					scene.showElementColors(true);
				//X Y
				} else if (sName.equalsIgnoreCase("XY")
					||	   sName.equalsIgnoreCase("XYSHADING") ) {	
					makeElementColorsFromXYZ(scene, 2, sceneBounds);
					scene.showElementColors(true);
				//Z
				} else if (sName.equalsIgnoreCase("Z")
					||	   sName.equalsIgnoreCase("ZSHADING") ) {	
					makeElementColorsFromZ(scene, Color.blue, Color.red, sceneBounds);
					scene.showElementColors(true);
				//ZHUE
				} else if (sName.equalsIgnoreCase("ZHUE")) {	
					makeElementColorsFromZHue(scene, sceneBounds);
					scene.showElementColors(true);
				//ZGREYSCALE
				} else if (sName.equalsIgnoreCase("ZGREYSCALE")
					||	   sName.equalsIgnoreCase("ZGRAYSCALE") ){
					makeElementColorsFromZ(scene, Color.black, Color.white, sceneBounds);
					scene.showElementColors(true);
				} else
			    	PsDebug.warning("Scene shading = " +sName +" is not supported yet");
			} else if (scene.getType() == 32) { 
				if (sName.equalsIgnoreCase("NONE")) {
					scene.setGlobalPolygonColor(Color.black);
					scene.showSmoothElementColors(false);
				//X Y Z
				} else if (sName.equalsIgnoreCase("XYZ")
					||	   sName.equalsIgnoreCase("XYZSHADING") ){	
					makePolygonColorsFromXYZ(scene, 3, sceneBounds);
					scene.showPolygonColors(true);
					makeVertexColorsFromXYZ(scene, 3, sceneBounds);
					scene.showElementFromVertexColors(true);
				//X Y
				} else if (sName.equalsIgnoreCase("XY")
					||	   sName.equalsIgnoreCase("XYSHADING") ) {	
					makePolygonColorsFromXYZ(scene, 2, sceneBounds);
					scene.showPolygonColors(true);
					makeVertexColorsFromXYZ(scene, 2, sceneBounds);
					scene.showElementFromVertexColors(true);
				//Z
				} else if (sName.equalsIgnoreCase("Z")
					||	   sName.equalsIgnoreCase("ZSHADING") ){	
					makePolygonColorsFromZ(scene, Color.blue, Color.red, sceneBounds);
					scene.showPolygonColors(true);
					makeVertexColorsFromZ(scene, Color.blue, Color.red, sceneBounds);
					scene.showElementFromVertexColors(true);
				//ZHUE
				} else if (sName.equalsIgnoreCase("ZHUE")) {	
					makePolygonColorsFromZHue(scene, sceneBounds); 
					scene.showPolygonColors(true);
					makeVertexColorsFromZHue(scene, sceneBounds);
					scene.showElementFromVertexColors(true);
				//ZGREYSCALE
				} else if (sName.equalsIgnoreCase("ZGREYSCALE")
					||	   sName.equalsIgnoreCase("ZGRAYSCALE") ){
					makePolygonColorsFromZ(scene, Color.black, Color.white, sceneBounds);
					scene.showPolygonColors(true);
					makeVertexColorsFromZ(scene, Color.blue, Color.red, sceneBounds);
					scene.showElementFromVertexColors(true);
				} else
			    	PsDebug.warning("Scene shading = " +sName +" is not supported yet");
			} else if (scene.getType() == 31) { 
				makeEdgeColorsFromXYZ(scene, 3, sceneBounds);
				scene.showEdgeColors(true);
			} else if (scene.getType() == 30) {
				if (sName.equalsIgnoreCase("NONE")) {
					scene.showSmoothElementColors(false);
				} else if (sName.equalsIgnoreCase("XYZ")
					||	   sName.equalsIgnoreCase("XYZSHADING") ){	
					makeVertexColorsFromXYZ(scene, 3, sceneBounds);
					scene.showElementFromVertexColors(true);
				} else if (sName.equalsIgnoreCase("XY")
					||	   sName.equalsIgnoreCase("XYSHADING") ) {	
					makeVertexColorsFromXYZ(scene, 2, sceneBounds);
					scene.showElementFromVertexColors(true);
				} else if (sName.equalsIgnoreCase("Z")
					||	   sName.equalsIgnoreCase("ZSHADING") ){	
					makeVertexColorsFromZ(scene, Color.blue, Color.red, sceneBounds);
					scene.showElementFromVertexColors(true);
				//ZHUE
				} else if (sName.equalsIgnoreCase("ZHUE")) {	
					makeVertexColorsFromZHue(scene, sceneBounds);
					scene.showElementFromVertexColors(true);
				//ZGREYSCALE
				} else if (sName.equalsIgnoreCase("ZGREYSCALE")
					||	   sName.equalsIgnoreCase("ZGRAYSCALE") ){
					makeVertexColorsFromZ(scene, Color.black, Color.white, sceneBounds);
					scene.showElementFromVertexColors(true);
				} else
			    	PsDebug.warning("Scene shading = " +sName +" is not supported yet");
			}
		}

		//handle style
		
		sName = (String)m_geomStyle.elementAt(j);
		if (sName == null)
			sName = m_sceneStyle;
		if (scene.getType() == 33) {
			scene.showElements(true);
			scene.showEdges(true);
			scene.showVertices(false);
			if (sName == null 
			    || sName.equalsIgnoreCase("PATCH")
			    || sName.equalsIgnoreCase("PATCHCONTOUR")) {
				scene.showVertices(false);
		    } else if (sName.equalsIgnoreCase("HIDDEN")) {
				scene.setGlobalElementColor(Color.white);
				scene.showVertices(false);
				if (argColor != null)
					scene.setGlobalEdgeColor(argColor);
			}  else if (sName.equalsIgnoreCase("PATCHNOGRID")) {
				scene.showEdges(false);
			} else if (sName.equalsIgnoreCase("LINE")
				||	   sName.equalsIgnoreCase("WIREFRAME")
				||	   sName.equalsIgnoreCase("CONTOUR")) {
				scene.showElements(false);
				if (argColor != null)
					scene.setGlobalEdgeColor(argColor);
			} else if (sName.equalsIgnoreCase("POINT")) {
				scene.showElements(false);
				scene.showEdges(false);
				scene.showVertices(true);
				if (argColor != null)
					scene.setGlobalVertexColor(argColor);
			}
			
		} else if (scene.getType() == 32) {  
			scene.showPolygons(true);
			scene.showVertices(false);
			if (sName != null && sName.equalsIgnoreCase("POINT")) {
				scene.showPolygons(false);
				scene.showVertices(true);
				if (argColor != null) {
					scene.setGlobalVertexColor(argColor);
				}
			}
		} else if (scene.getType() == 31) {  
			scene.showPolygons(true);
			scene.showVertices(false);
			if (sName != null && sName.equalsIgnoreCase("POINT")) {
				scene.showPolygons(false);
				scene.showVertices(true);
				if (argColor != null) {
					scene.setGlobalVertexColor(argColor);
				}
			}
		} else if (scene.getType() == 30) {
			scene.showVertices(true);
			if (sName != null 
			    && !sName.equalsIgnoreCase("POINT"))
				scene.showVertices(false);
		}
		// The SYMBOL size is mapped to a vertex size, e.g. size 6 gives 3.
		if (symbolName != null
		    && symbolSize != -1.)
			scene.setGlobalVertexSize(symbolSize/3. +1.);

		double thickness = m_sceneThickness;
		Object tn = m_geomThickness.elementAt(j);
		if (tn != null)
			thickness = (Double)tn;
		if (thickness > 0.) {
			if (scene.getType() == 33)
				scene.setGlobalEdgeSize(thickness);
			else if (scene.getType() == 32)
				scene.setGlobalPolygonSize(thickness);
			else  if (scene.getType() == 31)
				scene.setGlobalEdgeSize(thickness);
			else if (scene.getType() == 30)
				scene.setGlobalVertexSize(thickness);
		}
	} //end args loop

	if (views == null)
		return args;

	m_sceneView = PdVector.realloc(null, 3, 2);
	for (int i=0; i<3; i++)
		m_sceneView[i].set(Double.NEGATIVE_INFINITY, Double.MAX_VALUE);
	int dim = views.length;
	// A single VIEW range bounds z, not x.
	if (dim == 1) {
		// a single range bounds the z-direction
		if (views[0] != null) 
			m_sceneView[2].set(views[0][0], views[0][1]);
	} else {
		for (int i=0; i<dim; i++) 
			if (views[i] != null) 
				m_sceneView[i].set(views[i][0], views[i][1]);
	}
	return args;
}

/**
 * Every new geometry grows the per-geometry option vectors, so index m_numGeoms is valid for the
 * next one.
 */
private void addGeometry(PgJvxSrc geom) {
	m_numGeomStep++;
	m_numGeoms++;
	m_geomVec.addElement(geom);
	m_geomColor.setSize(m_numGeoms);
	m_geomStyle.setSize(m_numGeoms);
	m_geomThickness.setSize(m_numGeoms);
	m_geomTitle.setSize(m_numGeoms);
}


/**
 * Converts [phi, theta] into vector.
 * @param phi is angle in xy-plane
 * @param theta is height angle
 */
private static PdVector getPosition (double phi, double theta) {
	double tx, ty, tz;
	phi   *= Math.PI / 180.;
	theta *= Math.PI / 180.;
	tx = Math.cos(phi) * Math.sin(theta);
	ty = Math.sin(phi) * Math.sin(theta);
	tz = Math.cos(theta);
	return new PdVector(tx, ty, tz);
}


/**
 * Converts [phi, theta] of a light into vector.
 * @param phi first angle
 * @param theta second angle
 */
private static PdVector getLightPosition (double phi, double theta) {
	double tx, ty, tz;
	phi   *= Math.PI / 180.;
	theta *= Math.PI / 180.;
	// Uses an axis convention different from getPosition: phi measures from the y axis.
	tx = Math.sin(theta) * Math.sin(phi);
	ty = Math.cos(phi);
	tz = Math.cos(theta) * Math.sin(phi);
	return new PdVector(tx, ty, tz);
}


/** read orientation information in format
* ORIENTATION(phi, theta)
*/
private static double[] parseOrientation(StreamTokenizer st) throws IOException {
	st.nextToken();	// skip 'ORIENTATION'
	st.nextToken();	// skip '('
	double angles[] = new double[2];
	// get [phi, theta] of camera 
	angles[0] = PuDouble.parseDouble(st);
	st.nextToken();	// skip ','
	angles[1] = PuDouble.parseDouble(st);
	st.nextToken();	// skip ')'
	return angles;
}

/** read projection information in format
* PROJECTION(value) or PROJECTION(phi, theta, value)
*/
private double parseProjection(StreamTokenizer st) throws IOException {
	st.nextToken();
	st.nextToken(); 			
	st.nextToken();
	double projection = 1;
	if (st.ttype == StreamTokenizer.TT_NUMBER) {
		st.pushBack();						// parse a number
		projection  = PuDouble.parseDouble(st);
	} else if (st.sval == null) {			// parse an unknown
		PsDebug.warning(
			"error in PROJECTION at" +st.lineno());
		return 1;
	} else if (st.sval.equalsIgnoreCase("ORTHOGONAL")) {
		projection = 1.;			        // parse a known option
	} else if (st.sval.equalsIgnoreCase("NORMAL")) {
		projection = .5;			        // parse a known option
	} else if (st.sval.equalsIgnoreCase("FISHEYE")) {
		projection = .0;			        // parse a known option
	}


	st.nextToken(); 			// skip ',' or ')' 
	// A comma means three arguments. The first two were orientation angles, and the projection
	// value comes last.
	if (st.ttype == ',') { 		// orientation angles precede the projection value
		m_sceneOrientation = new double[2];
		m_sceneOrientation[0] = projection;
		m_sceneOrientation[1] = PuDouble.parseDouble(st);
		st.nextToken();			// skip ','
		projection = PuDouble.parseDouble(st);
		st.nextToken();			// skip ')'
	}
	return projection;
}
}
