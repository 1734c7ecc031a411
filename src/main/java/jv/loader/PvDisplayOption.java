/*
 * Holds every setting of a 3D display as plain data so it can be read from one display and later
 * applied to another. On/off options live as tags keyed by the SHOW_ constants, while cameras,
 * lights, rulers and clip bounds live in parallel per-index arrays. setOptions reads a live
 * PvDisplayIf, with its cameras, lights and axes, into these fields, and configure pushes them
 * back in a fixed order with updates disabled for most of the work. Indexed camera, light and
 * ruler setters grow the parallel arrays on demand through the assure helpers and setNumCameras,
 * setNumLights and setNumRulers; the indexed getters read the arrays directly and need the index
 * to exist already. getCameraMatrix and setCameraMatrix convert a camera between position,
 * interest and roll and a 4x4 frame matrix.
 */
package jv.loader;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;

import jv.number.PdColor;
import jv.object.PsDebug;
import jv.project.PvCameraIf;
import jv.project.PvDisplayIf;
import jv.project.PvLightIf;
import jv.rsrc.PsAuthorInfo;
import jv.thirdParty.ruler.PgAxes;
import jv.thirdParty.ruler.PgRuler;
import jv.vecmath.P_Vector;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuData;
import jv.vecmath.PuVectorGeom;
import jv.viewer.PvDisplay;
import jv.viewer.PvLight;

/**
 * Class describing all possible options for an object of class PvDisplay.
 * 
 */
public final class PvDisplayOption extends P_Vector {

	/**
	 * Default constructor allocates all options.
	 */
	public PvDisplayOption() {

		// set defaults
		setOption(SHOW_ANTIALIAS, false);
		setOption(SHOW_ADAPTIVE_SIZE, false);
		setOption(SHOW_AUTOCENTER, false);
		setOption(SHOW_AUTOFIT, false);
		setOption(SHOW_AUTOROTATE, false);
		setOption(SHOW_AXES, false);
		setOption(SHOW_AXES_AUTO_BOUNDS, true);
		setOption(SHOW_AXES_AUTO_CONFIGURE, true);
		// SHOW_AXES_AUTO_HASHING has the same value as SHOW_AXES_AUTO_CONFIGURE, so this line sets
		// the same tag as the line above it.
		setOption(SHOW_AXES_AUTO_HASHING, true);
		setOption(SHOW_AXES_AUTO_LAYOUT, true);
		// These defaults go through setOption while m_numRulers is still 0, so the copying of
		// SHOW_AXES_LABEL and SHOW_AXES_NAME into ruler flags touches no ruler here; rulers added
		// later read these tags in setNumRulers.
		setOption(SHOW_AXES_LABEL, true);
		setOption(SHOW_AXES_NAME, true);
		setOption(SHOW_BACKGROUND_IMAGE, false);
		setOption(SHOW_BOUNDING_BOX, false);
		setOption(SHOW_BOX_RATIO, false);
		setOption(SHOW_BORDER, true);
		setOption(SHOW_CENTER, false);
		setOption(SHOW_CLEAR_SCREEN, true);
		setOption(SHOW_CLIP_AUTO_BOUNDS, true);
		setOption(SHOW_CLIP_BOUNDS, false);
		setOption(SHOW_COPYRIGHT, false);
		setOption(SHOW_CROSS, false);
		setOption(SHOW_DEPTHCUE, true);
		setOption(SHOW_DIRECT_SELECT, false);
		setOption(SHOW_DOUBLEBUFFER, true);
		setOption(SHOW_DRAWING, true);
		setOption(SHOW_EDGE_AURA, false);
		setOption(SHOW_EDGES_ONCE, true);
		setOption(SHOW_FILL_DISPLAY, false);
		setOption(SHOW_FOREGROUND_IMAGE, false);
		setOption(SHOW_FRAME, false);
		setOption(SHOW_INFO, false);
		setOption(SHOW_INTEGER_PICK, false);
		setOption(SHOW_LIGHTING, false);
		setOption(SHOW_LOCAL_TRANSFORM, false);
		setOption(SHOW_MAGNET, false);
		setOption(SHOW_SINGLE, false);
		setOption(SHOW_SORTING, true);
		setOption(SHOW_TITLE, false);
		setOption(SHOW_VISIBLE, true);
		setOption(SHOW_XY_GRID, false);
		setOption(SHOW_XZ_GRID, false);
		setOption(SHOW_YZ_GRID, false);
		setOption(SHOW_ZBUFFER, false);
		setOption(SHOW_3DLOOK, false);

		// allocate default values.
		m_dim = 3;
		// With m_dim at 3, setNumCameras and setNumLights later allocate 3-entry position and
		// interest vectors for every camera and light.
		m_majorMode = 0;
		m_transformMode = 0;
		m_axesCoordSystem = 0;
		m_axesType = PgAxes.AXES_3DBOUNDINGBOX;
		// Three default labels, one per coordinate axis; configure hands them to the axes through
		// setNames only while this array is non-null.
		m_axesLabel = new String[3];
		m_axesLabel[0] = "x";
		m_axesLabel[1] = "y";
		m_axesLabel[2] = "z";
		// Six flags, all false after allocation; configure passes them to axes.setHashingsFlags
		// whenever the array is not null.
		m_bAxesShowHashingFlags = new boolean[6];
		m_bndBoxSize = 1.;
		// -1 marks that no clip bounds have been stored yet; the first setClipBounds call with a
		// non-null range switches it to 0.
		m_clipBoundsType = -1;
		m_lightingModel = 0;
		m_backgroundImageFit = 2;
		m_foregroundImageFit = 2;
		// Array position and array size are only stored and returned here; configure does not read
		// either of them.
		m_arrayPosition = 1;
		m_arraySize = new Dimension(1, 1);
	}

	/////////////////////////////////////////////////////////////////
	// display options
	/////////////////////////////////////////////////////////////////

	/** Default version of m_scene. */
	protected String m_version = "0.99";

	/** Default version of m_scene. */
	protected String m_versionType = "dump";

	/** Scene title. */
	protected String m_title;

	/** Author information. */
	protected PsAuthorInfo m_authorInfo;
	/**
	 * Free text kept through setAbstract and getAbstract; neither configure nor setOptions reads
	 * or writes it.
	 */
	protected String m_abstract;

	/** Scene dimension. */
	protected int m_dim;

	/////////////////////////////////////////////////////////////////
	// axes data
	/////////////////////////////////////////////////////////////////

	/**
	 * Display axes (i.e. rulers).
	 */
	protected PgAxes m_axes;

	/**
	 * Axes labels.
	 */
	protected String m_axesLabel[];

	/**
	 * Coordinate system mode
	 */
	protected int m_axesCoordSystem;

	/**
	 * Axes titles.
	 */
	protected String m_axesTitle[];

	/**
	 * Axes type.
	 */
	protected int m_axesType;

	/**
	 * Show axes hasing flags.
	 */
	protected boolean m_bAxesShowHashingFlags[];

	/**
	 * Number of rulers, e.g. for axes.
	 */
	protected int m_numRulers;

	/**
	 * Show ruler flags.
	 */
	protected boolean m_bShowRuler[];

	/**
	 * Ruler drawing mode.
	 */
	protected int m_rulerMode[];

	/**
	 * Ruler names.
	 */
	protected String m_rulerName[];

	/**
	 * Show ruler names flags.
	 */
	protected boolean m_bShowRulerName[];

	/**
	 * Show ruler arrow flags.
	 */
	protected boolean m_bShowRulerArrow[];

	/**
	 * Show ruler numbers flags.
	 */
	protected boolean m_bShowRulerNumbers[];

	/**
	 * Show ruler hashings in normal direction flags.
	 */
	protected boolean m_bShowRulerHashingsNormal[];

	/**
	 * Show ruler hashings in up direction flags.
	 */
	protected boolean m_bShowRulerHashingsUp[];

	/**
	 * Show ruler major ticks flags.
	 */
	protected boolean m_bShowRulerTicksMajor[];

	/**
	 * Show ruler minor ticks flags.
	 */
	protected boolean m_bShowRulerTicksMinor[];

	/**
	 * Minimum ruler values data.
	 */
	protected double m_rulerMinValue[];

	/**
	 * Maximum ruler values data.
	 */
	protected double m_rulerMaxValue[];

	/**
	 * Ruler hashing minor units.
	 */
	protected double m_rulerMinorHashUnit[];

	/**
	 * Ruler hashing major units.
	 */
	protected double m_rulerMajorHashUnit[];

	/**
	 * Number of partitions/hashings between major ticks.
	 */
	protected int m_rulerNumMinorHashings[];

	/**
	 * Number of major partitions/hashings.
	 */
	protected int m_rulerNumMajorHashings[];

	// *** Preview Image for DisplayOption displays ***
	protected Image m_previewImage;

	// *** Display specific data ***

	/** Transform mode. */
	protected int m_transformMode;

	/** Direct select flag. */
	protected boolean m_bDirectSelect;

	/** Major mode of display. */
	protected int m_majorMode;

	/** Cameras data. */
	protected int m_numCameras;
	/**
	 * Holds a camera projection mode rather than an index into the camera arrays: setOptions
	 * stores the projection mode of the display's current camera here, and configure passes it to
	 * selectCamera.
	 */
	protected int m_currentCamera;
	/**
	 * The camera arrays from here on are parallel, each of length m_numCameras, and are resized
	 * together only by setNumCameras.
	 */
	protected String m_cameraName[];
	/**
	 * Entry i is the projection mode configure uses to look up the display camera for stored
	 * camera i, so two entries with the same mode address one display camera and the later one
	 * wins.
	 */
	protected int m_cameraProjection[];
	protected PdVector m_cameraPosition[];
	protected PdVector m_cameraInterest[];
	protected double m_cameraRoll[];
	protected double m_cameraFieldOfView[];
	protected boolean m_bCameraEnableClip[];
	protected double m_cameraNearClip[];
	protected double m_cameraFarClip[];
	protected boolean m_bCameraSceneRatio[];
	protected boolean m_bCameraFillDisplay[];

	/** Current lighting model. */
	protected int m_lightingModel;

	/** Lights data. */
	protected int m_numLights;
	/**
	 * Index into the light arrays; configure selects the light it builds at this index, and
	 * setOptions sets it to the position of the display's selected light.
	 */
	protected int m_selectedLight;
	/**
	 * Parallel light arrays of length m_numLights, resized together by setNumLights; for angle,
	 * corona and falloff the value -1 tells configure to leave the new light's own value in place.
	 */
	protected String m_lightName[];
	protected int m_lightType[];
	protected PdVector m_lightPosition[];
	protected PdVector m_lightInterest[];
	protected Color m_lightColor[];
	protected boolean m_bLightSwitchedOn[];
	protected boolean m_bLightVisible[];
	protected int m_lightReference[];
	protected int m_lightShading[];
	protected double m_lightIntensity[];
	protected boolean m_bLightHighlight[];
	protected double m_lightAngle[];
	protected double m_lightCorona[];
	protected double m_lightExponent[];
	protected double m_lightFalloff[];
	
	//*** Search Paths ***
	protected String m_searchPath[];

	/** Background color and image data. */
	protected Color m_backgroundColor;
	protected int m_backgroundImageFit;
	/**
	 * Both the file name and the loaded image are kept; configure passes the fit mode, the file
	 * and the image to the display one after another.
	 */
	protected String m_backgroundImageFile;
	protected Image m_backgroundImage;

	/** Foreground color and image data. */
	protected Color m_foregroundColor;
	protected int m_foregroundImageFit;
	protected String m_foregroundImageFile;
	protected Image m_foregroundImage;

	/** position of window. */
	protected Point m_windowPosition;

	/** Dimension of window. */
	protected Dimension m_windowSize;

	/** Array display position. */
	protected int m_arrayPosition;

	/** Array display size. */
	protected Dimension m_arraySize;

	/////////////////////////////////////////////////////////////////
	// visualizations attributes
	/////////////////////////////////////////////////////////////////

	/**
	 * Edge of the axes.
	 */
	protected PiVector m_axesEdge;

	/**
	 * Color of the rulers.
	 */
	protected Color m_rulerColor[];

	/**
	 * Thickness of the rulers.
	 */
	protected double m_rulerSize[];

	/** Bounding box color. */
	protected Color m_bndBoxColor;

	/** Scale factor for size of bounding box. */
	protected double m_bndBoxSize;

	/** Bounding box aspect ratio. */
	protected PdVector m_bndBoxRatio;

	/** Clip bounds bounding box. */
	protected PdVector m_clipBounds[];

	/** Clip bounds type. */
	protected int m_clipBoundsType;

	/** Center of view. */
	protected PdVector m_viewCenter;

	/**
	 * Get bounds of clipping slab of specified index.
	 * @param Index of bounds to be returned, allowed 0,1,2.
	 * @return 2D array or null.
	 */
	public double[] getClipBounds(int index) {
		// Builds a new two-entry array of lower and upper bound for one axis, so changing the
		// result does not alter the stored bounds; null means no bounds were ever stored, they
		// were dropped, or the index lies past the stored length.
		double range[] = null;
		// m_clipBounds[0] holds the lower bound of each axis and m_clipBounds[1] the upper bound,
		// both with the three entries allocated in setClipBounds.
		if (m_clipBounds != null && m_clipBounds[0].getSize() > index) {
			range = new double[2];
			range[0] = m_clipBounds[0].getEntry(index);
			range[1] = m_clipBounds[1].getEntry(index);
		}
		return range;
	}

	/**
	 * Set clipping slab bounds of specified index. Can be done for all
	 * possible 3 indices:
	 * 
	 * @param index
	 *            [in], dimension of slab.
	 * @param range
	 *            [in], array of 2 entries, range[0]=bndMin,
	 *            range[1]=bndMax
	 */
	public void setClipBounds(int index, double range[]) {
		// Only axes 0, 1 and 2 are accepted because the bound vectors are allocated with three
		// entries below.
		if (index < 0 || 2 < index) {
			PsDebug.warning("index out of range [0," + 2 + "], " + "index = "
					+ index);
			return;
		}
		// A null range discards the bounds of all three axes, not only the given one, after which
		// getClipBounds returns null for every index; m_clipBoundsType keeps its value.
		if (range == null) {
			m_clipBounds = null;
			return;
		}
		// Only the first two entries are read, so longer arrays are accepted and the extra entries
		// ignored.
		if (range.length < 2) {
			PsDebug.warning("range array too small");
			return;
		}
		// On first use both bound vectors get three entries, the lower filled with negative
		// infinity and the upper with Double.MAX_VALUE, so axes not yet set keep those extremes.
		// Example: setClipBounds(1, {-2, 2}) on empty bounds yields lower (-inf, -2, -inf) and
		// upper (MAX, 2, MAX).
		if (m_clipBounds == null) {
			m_clipBounds = PdVector.realloc(m_clipBounds, 2, 3);
			m_clipBounds[0].setConstant(Double.NEGATIVE_INFINITY);
			m_clipBounds[1].setConstant(Double.MAX_VALUE);
		}
		m_clipBounds[0].setEntry(index, range[0]);
		m_clipBounds[1].setEntry(index, range[1]);

		// Storing a range turns the 'no bounds' marker -1 into type 0; a type already set through
		// setClipBoundsType is left alone.
		if (m_clipBoundsType == -1)
			m_clipBoundsType = 0;
	}

	/////////////////////////////////////////////////////////////////
	// visualizations attributes continued
	// PvDisplay and PgDisplay options
	// show hide options (most of them evaluated by PvDisplay)
	/////////////////////////////////////////////////////////////////

	public static final int SHOW_ANTIALIAS = 1;
	public static final int SHOW_AUTOCENTER = 2;
	public static final int SHOW_AUTOFIT = 3;
	public static final int SHOW_AUTOROTATE = 4;
	public static final int SHOW_AXES = 5;

	/**
	 * The axes constants do not follow the numbering of the others: SHOW_AXES_AUTO_CONFIGURE and
	 * SHOW_AXES_AUTO_HASHING both equal 41, and SHOW_AXES_NUMBERS and SHOW_AXES_LABEL both equal
	 * 6, so each pair reads and writes one shared tag.
	 */
	public static final int SHOW_AXES_AUTO_BOUNDS = 42;
	public static final int SHOW_AXES_AUTO_CONFIGURE = 41;
	public static final int SHOW_AXES_AUTO_HASHING = 41;
	public static final int SHOW_AXES_AUTO_LAYOUT = 43;
	public static final int SHOW_AXES_NAME = 9;
	public static final int SHOW_AXES_NUMBERS = 6;
	public static final int SHOW_AXES_LABEL = 6;
	public static final int SHOW_AXES_TITLE = 999991111;
	public static final int SHOW_BACKGROUND_IMAGE = 10;
	public static final int SHOW_BORDER = 11;
	public static final int SHOW_BOUNDING_BOX = 12;
	public static final int SHOW_CENTER = 13;
	public static final int SHOW_CROSS = 14;
	public static final int SHOW_DEPTHCUE = 15;
	public static final int SHOW_DOUBLEBUFFER = 16;
	public static final int SHOW_DRAWING = 17;
	public static final int SHOW_EDGE_AURA = 18;
	public static final int SHOW_FOREGROUND_IMAGE = 19;
	public static final int SHOW_FRAME = 20;
	public static final int SHOW_INFO = 21;
	public static final int SHOW_LIGHTING = 22;
	public static final int SHOW_MAGNET = 23;
	public static final int SHOW_SINGLE = 24;
	public static final int SHOW_SORTING = 25;
	public static final int SHOW_VISIBLE = 26;
	public static final int SHOW_XY_GRID = 27;
	public static final int SHOW_XZ_GRID = 28;
	public static final int SHOW_YZ_GRID = 29;
	public static final int SHOW_ZBUFFER = 30;

	/**
	 * Every value here is a tag index for setOption and getOption; a new option needs a value not
	 * yet used, since a repeated value shares its tag with the other name.
	 */
	public static final int SHOW_LOCAL_TRANSFORM = 31;
	public static final int SHOW_DIRECT_SELECT = 32;
	public static final int SHOW_TITLE = 33;
	public static final int SHOW_COPYRIGHT = 34;
	public static final int SHOW_BOX_RATIO = 35;
	public static final int SHOW_FILL_DISPLAY = 46;
	public static final int SHOW_CLIP_BOUNDS = 36;
	public static final int SHOW_CLIP_AUTO_BOUNDS = 45;
	public static final int SHOW_3DLOOK = 37;
	public static final int SHOW_ADAPTIVE_SIZE = 38;
	public static final int SHOW_INTEGER_PICK = 39;
	public static final int SHOW_EDGES_ONCE = 40;

	public static final int SHOW_CLEAR_SCREEN = 44;

	/**
	 * Set option of specified to param.
	 * @param: index int, index of option.
	 * @param: param, setting value (true or false).
	 */
	public void setOption(int index, boolean param) {
		// The tag itself is the stored value of the option; getOption reads it back through
		// hasTag.
		if (param)
			setTag(index);
		else
			clearTag(index);
		// The axes label and name options also copy the new value into the matching flag of every
		// existing ruler, so a later configure shows or hides numbers and names on all rulers
		// alike; SHOW_AXES_NUMBERS has the label's value and triggers the same copy.
		if (index == SHOW_AXES_LABEL) {
			for (int i = 0; i < m_numRulers; i++)
				showRulerNumbers(i, param);
		} else if (index == SHOW_AXES_NAME) {
			for (int i = 0; i < m_numRulers; i++)
				showRulerName(i, param);
		}
	}

	/**
	 * Get option of specified index.
	 * @param: index int, index of option.
	 * @return: value of option, true or false.
	 */
	public boolean getOption(int index) {
		return hasTag(index);
	}

	/////////////////////////////////////////////////////////////////
	// get methods for central (not protected) options of this class
	/////////////////////////////////////////////////////////////////

	/**
	 * Get title of scene.
	 * @return: title of given scene.
	 */
	public String getTitle() {
		return m_title;
	}
	/**
	 * Get majorMode of display
	 * 
	 */
	public int getMajorMode() {
		return m_majorMode;
	}

	/**
	 * set majorMode of display
	 */
	public void setMajorMode(int mode) {
		m_majorMode = mode;
	}

	/**
	 * Get name of camera with specified index.
	 * @return: name of camera array.
	 */
	public String getCameraName(int index) {
		// Indexed getters read the arrays directly: an index at or above the current count ends in
		// an ArrayIndexOutOfBoundsException, and a call before any camera was allocated in a
		// NullPointerException, rather than a warning.
		return m_cameraName[index];
	}

	public int getCameraProjection(int index) {
		return m_cameraProjection[index];
	}

	/**
	 * Get current camera of display.
	 * @return current camera of display.
	 */
	public int getCurrentCamera() {
		return m_currentCamera;
	}

	public int getNumCameras() {
		return m_numCameras;
	}
	
	public int getNumLights(){
		return m_numLights;
	}
	
	/**
	 * Returns the held array itself, so changes by the caller alter the stored flags; setAxesHash,
	 * by contrast, stores a clone.
	 */
	public boolean[] getAxesHash(){
		return m_bAxesShowHashingFlags;
	}
	
	/**
	 * Returns 2 for the seven planar axes types tested below, the 2D bounding box and the center
	 * and corner variants for the xy, yz and zx planes, and 3 for any other type, AXES_NONE
	 * included.
	 */
	public int getDimAxes(){
		int dim = 3;
		if (m_axesType == PgAxes.AXES_2DBOUNDINGBOX){
			dim = 2;
		}
		else if (m_axesType == PgAxes.AXES_2DXY_CENTER){
			dim = 2;
		}
		else if (m_axesType == PgAxes.AXES_2DYZ_CENTER){
			dim = 2;
		}
		else if (m_axesType == PgAxes.AXES_2DZX_CENTER){
			dim = 2;
		}
		else if (m_axesType == PgAxes.AXES_2DXY_CORNER){
			dim = 2;
		}	
		else if (m_axesType == PgAxes.AXES_2DYZ_CORNER){
			dim = 2;
		}
		else if (m_axesType == PgAxes.AXES_2DZX_CORNER){
			dim = 2;
		}
		return dim;
	}
	
	public int getAxesCoordSystem(){
		return m_axesCoordSystem;
		
	}
	
	public String[] getAxesLabel(){
		return m_axesLabel;
	}

	public PdVector getCameraInterest(int index) {
		return m_cameraInterest[index];
	}

	public double getCameraFieldOfView(int index) {
		return m_cameraFieldOfView[index];
	}

	/**
	 * Get angle of camera with specified index.
	 * @return: angle of camera array.
	 */
	public double getCameraAngle(int index) {
		// Angle and field of view are one stored value, read and written through the field-of-view
		// accessors.
		return getCameraFieldOfView(index);
	}

	/**
	 * Get roll of camera with specified index.
	 * @return: roll of camera array.
	 */
	public double getCameraRoll(int index) {
		return m_cameraRoll[index];
	}

	public double getCameraNearClip(int index) {
		return m_cameraNearClip[index];
	}

	public double getCameraFarClip(int index) {
		return m_cameraFarClip[index];
	}

	public int getLightingModel() {
		return m_lightingModel;
	}
	
	public String getLightName(int index){
		return m_lightName[index];
	}
	
	/**
	 * Get position of light with specified index.
	 * @return: position of light array.
	 */
	public PdVector getLightPosition(int index){
		return m_lightPosition[index];
	}
	
	public PdVector getLightInterest(int index){
		return m_lightInterest[index];
	}

	public Color getLightColor(int index) {
		return m_lightColor[index];
	}

	public double getLightIntensity(int index) {
		return m_lightIntensity[index];
	}
	
	public int getLightReference(int index){
		return m_lightReference[index];
	}

	public Color getBackgroundColor() {
		return m_backgroundColor;
	}

	public Color getForegroundColor() {
		return m_foregroundColor;
	}

	public Dimension getWindowSize() {
		return m_windowSize;
	}

	/**
	 * Builds a frame from the stored position, interest and roll in degrees of camera index, which
	 * must already exist because the getters used here do not grow the arrays.
	 */
	public PdMatrix getCameraMatrix(int index) {
		PdVector interest = getCameraInterest(index);
		PdVector position = getCameraPosition(index);

		// viewing direction of the camera
		PdVector cameraZ = PdVector.subNew(interest, position);
		// cameraZ is the unit direction from the camera position toward its point of interest.
		cameraZ.normalize();

		PdVector up = new PdVector(0.0, 0.0, 1.0);
		PdVector cameraX = new PdVector(3);

		// assure y axis not parallel to viewing direction,
		// try up to three possible up directions
		PdVector cameraY = up.orthogonalPart(null, cameraZ);
		// orthogonalPart strips the component of up along cameraZ; when normalize reports failure,
		// as when looking straight along the z axis, up becomes (0,1,1), then (0,1,2), then
		// (0,1,3). Example: with cameraZ (0,0,1) the first try fails and (0,1,1) yields the y axis
		// (0,1,0).
		if (!cameraY.normalize()) {
			up.m_data[1] += 1.0;
			cameraY = up.orthogonalPart(null, cameraZ);
			if (!cameraY.normalize()) {
				up.m_data[2] += 1.0;
				cameraY = up.orthogonalPart(null, cameraZ);
				if (!cameraY.normalize()) {
					up.m_data[2] += 1.0;
					cameraY = up.orthogonalPart(null, cameraZ);
				}
			}
		}

		// rotate y axis by the camera roll around the viewing direction
		up.copy(cameraY);
		// up now holds the unrotated y axis and serves as the point rotated into cameraY around
		// cameraZ; the roll is converted from degrees to radians first.
		PuVectorGeom.rotatePointAroundVector(cameraY, up, cameraZ,
				getCameraRoll(index) * Math.PI / 180.0);
		// The x axis is cameraZ cross cameraY, completing a right-handed frame with the rolled y
		// axis.
		cameraX.cross(cameraZ, cameraY);

		// rows: cameraX, cameraY, -cameraZ scaled by distance, interest
		PdMatrix m = new PdMatrix(4);
		// Each axis row is scaled by the distance from position to interest so setCameraMatrix can
		// recover the position from row 2. Example: position (0,-10,0), interest at the origin and
		// roll 0 give cameraZ (0,1,0), y axis (0,0,1), x axis (1,0,0), and rows (10,0,0),
		// (0,0,10), (0,-10,0) and (0,0,0,1).
		double rLength = PdVector.dist(position, interest);
		for (int i = 0; i < 3; i++) {
			m.m_data[0][i] = rLength * cameraX.m_data[i];
			m.m_data[1][i] = rLength * cameraY.m_data[i];
			m.m_data[2][i] = -rLength * cameraZ.m_data[i];
			m.m_data[3][i] = interest.m_data[i];
		}

		// Only the last row gets a homogeneous 1; the fourth column of the three axis rows is not
		// written in this method.
		m.m_data[3][3] = 1.0;

		return m;
	}

	/**
	 * Set camera position, interest and roll from a matrix
	 * of the form returned by getCameraMatrix.
	 */
	public void setCameraMatrix(int index, PdMatrix m) {
		PdVector interest = new PdVector(3);
		PdVector cameraZ = new PdVector(3);
		PdVector cameraY = new PdVector(3);
		PdVector cameraX = new PdVector(3);
		PdVector column = new PdVector(3);
		// Reads the layout written by getCameraMatrix: rows 0 and 1 are the scaled x and y axes,
		// the negated row 2 is the viewing vector whose length is the camera distance, row 3 is
		// the interest, and column collects the third entry of rows 0 to 2.
		for (int i = 0; i < 3; i++) {
			cameraX.m_data[i] = m.m_data[0][i];
			cameraY.m_data[i] = m.m_data[1][i];
			cameraZ.m_data[i] = -m.m_data[2][i];
			interest.m_data[i] = m.m_data[3][i];
			column.m_data[i] = m.m_data[i][2];
		}
		// Because row 2 carries the distance, interest minus the viewing vector gives the position
		// back; for the example matrix that is (0,0,0) - (0,10,0) = (0,-10,0). The setters grow
		// the camera arrays if index is new.
		setCameraPosition(index, PdVector.subNew(interest, cameraZ));
		setCameraInterest(index, interest);
		// The roll is the angle whose cosine is entry 1 of column after entry 2 is zeroed and the
		// rest normalized, so it lies between 0 and 180 degrees; in the example, column (0,10,0)
		// becomes (0,1,0) and gives roll 0.
		column.setEntry(2, 0.0);
		column.normalize();
		setCameraRoll(index, Math.acos(column.getEntry(1)) * 180.0 / Math.PI);
	}

	public PdVector getCameraPosition(int index) {
		return m_cameraPosition[index];
	}

	public Image getBackgroundImage() {
		return m_backgroundImage;
	}
	
	public PgAxes getAxes(){
		return m_axes;
	}

	/////////////////////////////////////////////////////////////////
	// set methods for central (not protected) options of this class
	/////////////////////////////////////////////////////////////////

	/**
	 * Set title of scene.
	 * @param: title of given scene.
	 */
	public void setTitle(String title) {
		m_title = title;
	}

	/**
	 * Set current camera of display.
	 * @param: current camera of display.
	 */
	public void setCurrentCamera(int currentCamera) {
		m_currentCamera = currentCamera;
	}
	
	
	public void setAxesCoordSystem(int coordSystem)
	{
		m_axesCoordSystem = coordSystem;
	}
	
	/**
	 * A null array clears the labels, and configure then skips axes.setNames; otherwise a clone is
	 * stored, so later changes to the caller's array do not reach this option.
	 */
	public void setAxesLabel(String labels[])
	{
		if (labels == null) {
			m_axesLabel = null;
			return;
		}
		m_axesLabel = (String []) labels.clone();
		
	}
	
	public void setAxesHash(boolean showHash[])
	{
		// A null array is ignored and leaves the current flags in place, unlike setAxesLabel,
		// which clears its field on null.
		if (showHash == null)
			return;
		m_bAxesShowHashingFlags = (boolean[]) showHash.clone();
	}

	public PiVector getAxesEdge() {
		return m_axesEdge;
	}

	public void setAxesEdge(PiVector axesEdge) {
		m_axesEdge = axesEdge;
	}

	/**
	 * Set name of camera with specified index.
	 * @param: name of camera array.
	 */
	public void setCameraName(int index, String name) {
		// Indexed camera setters grow the camera arrays through assureCameraIndex when index is
		// past the end, so setting index 3 with one camera stored leaves four cameras; a negative
		// index only logs a warning and stores nothing.
		if (!assureCameraIndex(index))
			return;
		m_cameraName[index] = name;
	}

	public void setCameraProjection(int index, int projection) {
		if (!assureCameraIndex(index))
			return;
		m_cameraProjection[index] = projection;
	}

	public void setCameraInterest(int index, PdVector interest) {
		if (!assureCameraIndex(index))
			return;
		m_cameraInterest[index].copy(interest);
	}

	public void setCameraPosition(int index, PdVector position) {
		if (!assureCameraIndex(index))
			return;
		m_cameraPosition[index].copy(position);
	}

	public void setCameraFieldOfView(int index, double fieldOfView) {
		if (!assureCameraIndex(index))
			return;
		m_cameraFieldOfView[index] = fieldOfView;
	}

	/**
	 * Set angle of camera with specified index.
	 * @param: angle of camera array.
	 */
	public void setCameraAngle(int index, double angle) {
		setCameraFieldOfView(index, angle);
	}

	/**
	 * Set roll of camera with specified index.
	 * @param: roll of camera array.
	 */
	public void setCameraRoll(int index, double roll) {
		if (!assureCameraIndex(index))
			return;
		m_cameraRoll[index] = roll;
	}

	public void setCameraNearClip(int index, double nearClip) {
		if (!assureCameraIndex(index))
			return;
		m_cameraNearClip[index] = nearClip;
	}

	public void setCameraFarClip(int index, double farClip) {
		if (!assureCameraIndex(index))
			return;
		m_cameraFarClip[index] = farClip;
	}

	public void setLightingModel(int lightingModel) {
		this.m_lightingModel = lightingModel;
	}

	/**
	 * Set position of light with specified index.
	 * @param: position of light array.
	 */
	public void setLightPosition(int index, PdVector position) {
		if (!assureLightIndex(index))
			return;
		// The given vector object itself is stored in the array, so later changes by the caller
		// show in this option; configure hands it on to the rebuilt light.
		m_lightPosition[index] = position;
	}
	
	/**
	 * Set interest of light with specified index.
	 * @param: interest of light array.
	 */
	public void setLightInterest(int index, PdVector interest) {
		if (!assureLightIndex(index))
			return;
		m_lightInterest[index] = interest;
	}	

	public void setLightColor(int index, Color color) {
		if (!assureLightIndex(index))
			return;
		m_lightColor[index] = color;
	}

	public void setLightIntensity(int index, double intensity) {
		if (!assureLightIndex(index))
			return;
		m_lightIntensity[index] = intensity;
	}

	public void setBackgroundColor(Color color) {
		m_backgroundColor = color;
	}

	public void setForegroundColor(Color color) {
		m_foregroundColor = color;
	}

	public void setBackgroundImage(Image image) {
		m_backgroundImage = image;
	}

	public void setWindowSize(Dimension windowSize) {
		m_windowSize = windowSize;
	}

	public void setWindowSize(int width, int height) {
		setWindowSize(new Dimension(width, height));
	}
	
	public void setAxes(PgAxes axes){
		m_axes = axes;
	}

	public void setAxesType(int type){
		m_axesType = type;
	}
	
	public int getAxesType(){
		return m_axesType;
	}
	
	/**
	 * Negative counts are rejected and an unchanged count is a no-op. Otherwise every per-ruler
	 * array is resized to the new count, and each newly added ruler then gets its name and
	 * number flags from the axes options and a size of 1; rulers that already existed keep theirs.
	 */
	public void setNumRulers(int numRulers){
		if (numRulers < 0) {
			PsDebug.warning("num = " + numRulers + " < 0");
			return;
		}
		if (numRulers == m_numRulers)
			return;

		int oldNumRulers = m_numRulers;
		// m_numRulers is updated before the reallocation because showRulerName and
		// showRulerNumbers in the loop below go through assureRulerIndex, which must see each new
		// index as in range instead of calling back into setNumRulers.
		m_numRulers = numRulers;

		m_rulerMode = PuData.realloc(m_rulerMode, m_numRulers);
		m_rulerColor = PdColor.realloc(m_rulerColor, m_numRulers);
		m_rulerSize = PuData.realloc(m_rulerSize, m_numRulers);

		m_rulerName = PuData.realloc(m_rulerName, m_numRulers);
		m_bShowRulerName = PuData.realloc(m_bShowRulerName, m_numRulers);
		m_bShowRulerArrow = PuData.realloc(m_bShowRulerArrow, m_numRulers);
		m_bShowRulerNumbers = PuData.realloc(m_bShowRulerNumbers, m_numRulers);
		m_bShowRulerHashingsNormal = PuData.realloc(m_bShowRulerHashingsNormal, m_numRulers);
		m_bShowRulerHashingsUp = PuData.realloc(m_bShowRulerHashingsUp, m_numRulers);
		m_bShowRulerTicksMajor = PuData.realloc(m_bShowRulerTicksMajor, m_numRulers);
		m_bShowRulerTicksMinor = PuData.realloc(m_bShowRulerTicksMinor, m_numRulers);
		m_bShowRuler = PuData.realloc(m_bShowRuler, m_numRulers);
		m_rulerMinValue = PuData.realloc(m_rulerMinValue, m_numRulers);
		m_rulerMaxValue = PuData.realloc(m_rulerMaxValue, m_numRulers);
		m_rulerMinorHashUnit = PuData.realloc(m_rulerMinorHashUnit, m_numRulers);
		m_rulerMajorHashUnit = PuData.realloc(m_rulerMajorHashUnit, m_numRulers);
		m_rulerNumMinorHashings = PuData.realloc(m_rulerNumMinorHashings, m_numRulers);
		m_rulerNumMajorHashings = PuData.realloc(m_rulerNumMajorHashings, m_numRulers);

		for (int i = oldNumRulers; i < m_numRulers; i++) {
			showRulerName(i, getOption(SHOW_AXES_NAME));
			showRulerNumbers(i, getOption(SHOW_AXES_LABEL));
			m_rulerSize[i] = 1.;
		}
		
	}
	
	public int getRulerNumMinorHashings(int index){
		return m_rulerNumMinorHashings[index];
	}
	
	/**
	 * Indexed ruler setters grow the ruler arrays through assureRulerIndex; the matching getters
	 * do not, and fail on an index at or past m_numRulers.
	 */
	public void setRulerNumMinorHashings(int index,int numHash){
		if (!assureRulerIndex(index))
			return;
		m_rulerNumMinorHashings[index] = numHash;
	}
	
	public int getRulerNumMajorHashings(int index){
		return m_rulerNumMajorHashings[index];
	}
	
	public void setRulerNumMajorHashings(int index,int numHash){
		if (!assureRulerIndex(index))
			return;
		m_rulerNumMajorHashings[index] = numHash;
	}
	//RulerSize
	public double getRulerSize(int index){
		return m_rulerSize[index];
	}
	/**
	 * New rulers start with size 1 from setNumRulers; configure also uses ruler 0's size as the
	 * size of the whole axes.
	 */
	public void setRulerSize(int index, double size){
		if (!assureRulerIndex(index))
			return;
		m_rulerSize[index] = size;
	}
	//RulerName
	public String getRulerName(int index){
		return m_rulerName[index];
	}
	//RulerName
	public void setRulerName(int index, String name){
		if (!assureRulerIndex(index))
			return;
		m_rulerName[index] = name;
	}
	//Show Names
	public boolean isShowingRulerName(int index){
		return m_bShowRulerName[index];
	}
	/**
	 * Besides direct calls, setOption with SHOW_AXES_NAME and the growth loop in setNumRulers
	 * write this flag for rulers.
	 */
	public void showRulerName(int index, boolean flag){
		if (!assureRulerIndex(index))
			return;
		m_bShowRulerName[index] = flag;
	}	
	//Show RulerArrow
	public boolean isShowingRulerArrow(int index){
		return m_bShowRulerArrow[index];
	}
	public void showRulerArrow(int index, boolean flag){
		if (!assureRulerIndex(index))
			return;
		m_bShowRulerArrow[index] = flag;
	}	
		
	//bShowRulerNumbers
	public boolean isShowingRulerNumbers(int index){
		return m_bShowRulerNumbers[index];
	}
	public void showRulerNumbers(int index, boolean flag){
		if (!assureRulerIndex(index))
			return;
		m_bShowRulerNumbers[index] = flag;
	}
	//ShowRulerHashingsNormal
	public boolean isShowingRulerHashingsNormal(int index){
		return m_bShowRulerHashingsNormal[index];
	}
	public void showRulerHashingsNormal(int index, boolean flag){
		if (!assureRulerIndex(index))
			return;
		m_bShowRulerHashingsNormal[index] = flag;
	}
	//ShowRulerHashingsUp
	public boolean isShowingRulerHashingsUp(int index){
		return m_bShowRulerHashingsUp[index];
	}
	public void showRulerHashingsUp(int index, boolean flag){
		if (!assureRulerIndex(index))
			return;
		m_bShowRulerHashingsUp[index] = flag;
	}
	//ShowRulerTicksMajor
	public boolean isShowingRulerTicksMajor(int index){
		return m_bShowRulerTicksMajor[index];
	}
	public void showRulerTicksMajor(int index, boolean flag){
		if (!assureRulerIndex(index))
			return;
		m_bShowRulerTicksMajor[index] = flag;
	}
	//ShowRulerTicksMinor
	public boolean isShowingRulerTicksMinor(int index){
		return m_bShowRulerTicksMinor[index];
	}
	public void showRulerTicksMinor(int index, boolean flag){
		if (!assureRulerIndex(index))
			return;
		m_bShowRulerTicksMinor[index] = flag;
	}
	//RulerMinValue
	public double getRulerMinValue(int index){
		return m_rulerMinValue[index];
	}
	/**
	 * Stored minimum and maximum values reach the display only when SHOW_AXES_AUTO_BOUNDS is off,
	 * both as whole-axes bounds and per ruler.
	 */
	public void setRulerMinValue(int index, double minValue){
		if (!assureRulerIndex(index))
			return;
		m_rulerMinValue[index] = minValue;
	}	
	
	//RulerMaxValue
	public double getRulerMaxValue(int index){
		return m_rulerMaxValue[index];
	}
	public void setRulerMaxValue(int index, double maxValue){
		if (!assureRulerIndex(index))
			return;
		m_rulerMaxValue[index] = maxValue;
	}
	
	//RulerMinorHashUnit
	public double getRulerMinorHashUnit(int index){
		return m_rulerMinorHashUnit[index];
	}
	/**
	 * Hash units and partition counts reach the display only when SHOW_AXES_AUTO_CONFIGURE is off;
	 * ruler 0's values also set the hashing of the whole axes.
	 */
	public void setRulerMinorHashUnit(int index, double minorHashUnit){
		if (!assureRulerIndex(index))
			return;
		m_rulerMinorHashUnit[index] = minorHashUnit;
	}	
	
	//RulerMajorHashUnit
	public double getRulerMajorHashUnit(int index){
		return m_rulerMajorHashUnit[index];
	}
	public void setRulerMajorHashUnit(int index, double majorHashUnit){
		if (!assureRulerIndex(index))
			return;
		m_rulerMajorHashUnit[index] = majorHashUnit;
	}
	//ShowRuler
	public boolean isShowingRuler(int index){
		return m_bShowRuler[index];
	}
	public void showRuler(int index, boolean flag){
		if (!assureRulerIndex(index))
			return;
		m_bShowRuler[index] = flag;
	}	
	
	//RulerMode
	public int getRulerMode(int index){
		return m_rulerMode[index];
	}
	/**
	 * The mode is passed unchanged to the ruler's setHashMode in configure.
	 */
	public void setRulerMode(int index, int mode){
		if (!assureRulerIndex(index))
			return;
		m_rulerMode[index] = mode;
	}

	public int getNumRulers(){
		return m_numRulers;
	}
	
	//Color
	public Color getRulerColor(int index){
		return m_rulerColor[index];
	}
	/**
	 * Ruler 0's color also becomes the color of the whole axes in configure, before each ruler
	 * gets its own color.
	 */
	public void setRulerColor(int index, Color color){
		if (!assureRulerIndex(index))
			return;
		m_rulerColor[index] = color;
	}

	/**
	 * Light getters read the arrays directly, so the index must be below m_numLights.
	 */
	public boolean isLightSwitchedOn(int index){
		return m_bLightSwitchedOn[index];
	}
	
	public boolean isLightVisible(int index){
		return m_bLightVisible[index];
	}
	public boolean isLightHighlight(int index){
		return m_bLightHighlight[index];
	}
	
	public int getLightType(int index){
		return m_lightType[index];
	}
	
	public int getLightShading(int index){
		return m_lightShading[index];
	}

	public void setLightShading(int index, int shading) {
		if (!assureLightIndex(index))
			return;
		m_lightShading[index] = shading;
	}

	public void setLightReference(int index, int reference) {
		if (!assureLightIndex(index))
			return;
		m_lightReference[index] = reference;
	}
	
	public int getTransformMode(){
		return m_transformMode;
	}

	public void setTransformMode(int transformMode) {
		m_transformMode = transformMode;
	}
	
	//Light Falloff
	public double getLightFalloff(int index){
		return m_lightFalloff[index];
	}
	public void setLightFalloff(int index, double falloff){
		if (!assureLightIndex(index))
			return;
		m_lightFalloff[index] = falloff;
	}
	
	public double getLightAngle(int index){
		return m_lightAngle[index];
	}

	public void setLightAngle(int index, double angle) {
		if (!assureLightIndex(index))
			return;
		m_lightAngle[index] = angle;
	}
	
	public double getLightCorona(int index){
		return m_lightCorona[index];
	}

	public void setLightCorona(int index, double corona) {
		if (!assureLightIndex(index))
			return;
		m_lightCorona[index] = corona;
	}
	
	public double getLightExponent(int index){
		return m_lightExponent[index];
	}

	public int getSelectedLight() {
		return m_selectedLight;
	}

	public void setSelectedLight(int selectedLight) {
		m_selectedLight = selectedLight;
	}

	public String[] getSearchPaths(){
		return m_searchPath;
	}
	
	/**
	 * Stores the caller's array itself; configure passes it on only when the display is a
	 * PvDisplay.
	 */
	public void setSearchPaths(String searchPaths[]){
		m_searchPath = searchPaths;
	}
	
	
	/**
	 * Set properties of display according to stored options.
	 */
	public void configure(PvDisplayIf display) {
		if (display == null) {
			PsDebug.warning("missing display");
			return;
		}
		// Name and title are pushed only when set, so a null here leaves the display's own name
		// and title in place.
		if (this.getName() != null)
			display.setName(this.getName());
		if (this.getTitle() != null)
			display.setSceneTitle(this.getTitle());
		// Paint tag 1, the tag SHOW_DRAWING maps to, is cleared and updates are disabled while the
		// settings below are applied; updates come back on after the cameras are set, and tag 1 is
		// set again as the very last step whatever SHOW_DRAWING holds.
		display.setPaintTag(1L, false);
		display.setEnabledUpdate(false);

		if (getBndBoxColor() != null)
			display.setBndBoxColor(getBndBoxColor());
		display.setBndBoxSize(getBndBoxSize());
		display.setBoxRatio(getBoxRatio());
		display.setEnabledAntiAlias(this.getOption(SHOW_ANTIALIAS));
		display.setEnabledAnimation(this.getOption(SHOW_AUTOROTATE));
		// Search paths are set only on the PvDisplay class, not through the PvDisplayIf interface.
		if (display instanceof PvDisplay)
			((PvDisplay) display).setSearchPaths(getSearchPaths());
		if (this.getBackgroundColor() != null)
			display.setBackgroundColor(this.getBackgroundColor());
		display.setBackgroundImageFit(m_backgroundImageFit);
		display.setBackgroundImageFile(this.getBackgroundImageFile());
		display.setBackgroundImage(this.getBackgroundImage());
		display.showBackgroundImage(this.getOption(SHOW_BACKGROUND_IMAGE));
		// Paint-tag bits pair with options the same way here and in setOptions: 4 border, 16384
		// center, 8192 clear screen, 16 cross, 1 drawing, 256 info and 2048 single; changing one
		// side needs the same change on the other.
		display.setPaintTag(4L, this.getOption(SHOW_BORDER));
		display.setEnabledBoxRatio(this.getOption(SHOW_BOX_RATIO));
		display.setPaintTag(16384L, this.getOption(SHOW_CENTER));
		display.setPaintTag(8192L, this.getOption(SHOW_CLEAR_SCREEN));
		display.setEnabledClipBounds(this.getOption(SHOW_CLIP_BOUNDS));
		display.showCopyright(this.getOption(SHOW_COPYRIGHT));
		display.setPaintTag(16L, this.getOption(SHOW_CROSS));
		display.showDepthcue(this.getOption(SHOW_DEPTHCUE));
		display.setEnabledDirectSelect(this.getOption(SHOW_DIRECT_SELECT));
		display.setEnabledDoubleBuffer(this.getOption(SHOW_DOUBLEBUFFER));
		display.setPaintTag(1L, this.getOption(SHOW_DRAWING));
		display.showEdgeAura(this.getOption(SHOW_EDGE_AURA));
		display.showEdgesOnce(this.getOption(SHOW_EDGES_ONCE));
		display.setEnabledFillDisplay(this.getOption(SHOW_FILL_DISPLAY));
		if (this.getForegroundColor() != null)
			display.setForegroundColor(this.getForegroundColor());
		display.setForegroundImageFit(m_foregroundImageFit);
		display.setForegroundImageFile(this.getForegroundImageFile());
		display.setForegroundImage(this.getForegroundImage());
		display.showForegroundImage(this.getOption(SHOW_FOREGROUND_IMAGE));
		display.setPaintTag(256L, this.getOption(SHOW_INFO));
		display.setEnabledIntegerPick(this.getOption(SHOW_INTEGER_PICK));
		display.setEnabledLocalTransform(this
				.getOption(SHOW_LOCAL_TRANSFORM));
		display.showMagnet(this.getOption(SHOW_MAGNET));
		display.setPaintTag(2048L, this.getOption(SHOW_SINGLE));
		display.setEnabledPainters(this.getOption(SHOW_SORTING));
		display.showTitle(this.getOption(SHOW_TITLE));
		display.setEnabledZBuffer(this.getOption(SHOW_ZBUFFER));
		display.setEnabledBoxRatio(this.getOption(SHOW_BOX_RATIO));
		display.setEnabledClipBounds(this.getOption(SHOW_CLIP_BOUNDS));
		display.setEnabledClipAutoBounds(this.getOption(SHOW_CLIP_AUTO_BOUNDS));
		display.setEnabled3DLook(this.getOption(SHOW_3DLOOK));
		display.setEnabledAdaptiveSize(this.getOption(SHOW_ADAPTIVE_SIZE));

		display.setMajorMode(getMajorMode());
		display.setTransformationMode(getTransformMode());

		// getClipBounds returns null for an axis without stored bounds, and that null is handed to
		// the display as it is.
		display.setClipBoundsType(getClipBoundsType());
		for (int i = 0; i < 3; i++) {
			display.setClipBounds(i, getClipBounds(i));
		}

		// Auto-centering is switched off only when neither auto-center nor auto-fit is requested;
		// the actual center or fit runs later, after the window size is applied.
		if (!getOption(SHOW_AUTOCENTER) && !getOption(SHOW_AUTOFIT))
			display.setAutoCenter(false);

		// check if camera of current projection mode exists.
		display.selectCamera(getCurrentCamera());

		// set camera parameters
		for (int i = 0; i < m_numCameras; i++) {
			// Stored cameras are matched to display cameras by projection mode, selecting a
			// missing mode before asking getCamera for it; the current camera is selected again
			// after the loop so these selections do not decide which camera ends up active.
			PvCameraIf camera = null;
			if (!display.hasCamera(m_cameraProjection[i]))
				display.selectCamera(m_cameraProjection[i]);
			camera = display.getCamera(m_cameraProjection[i]);
			if (m_cameraName[i] != null)
				camera.setName(m_cameraName[i]);
			camera.setBoxRatio(getBoxRatio());
			camera.setEnabledBoxRatio(this.getOption(SHOW_BOX_RATIO));
			camera.setInterest(m_cameraInterest[i]);
			camera.setPosition(m_cameraPosition[i]);
			camera.setFieldOfView(m_cameraFieldOfView[i]);
			camera.setRoll(m_cameraRoll[i]);
			camera.setEnabledClip(isEnabledCameraClip(i));
			camera.setNearClip(this.getCameraNearClip(i));
			camera.setFarClip(this.getCameraFarClip(i));
			camera.setEnabledSceneRatio(this.isEnabledCameraSceneRatio(i));
			camera.update(camera);
		}
		// set selected final time.
		display.selectCamera(getCurrentCamera());
		// Updates are switched back on before the bounding box, frame and grid are shown and
		// before the lights are rebuilt.
		display.setEnabledUpdate(true);
		display.showBndBox(this.getOption(SHOW_BOUNDING_BOX));
		display.showFrame(this.getOption(SHOW_FRAME));
		display.showGrid(this.getOption(SHOW_XY_GRID));

		// set lights
		PvLight selectedLight = null;
		// All display lights are removed first, then one new PvLight is added per stored index,
		// with its type, name, reference, shading, position, color and flags taken from the
		// arrays.
		display.removeLights();
		for (int i = 0; i < m_numLights; i++) {
			int type = this.getLightType(i);
			PvLight light = new PvLight(display, type);
			if (m_lightName[i] != null)
				light.setName(m_lightName[i]);
			int reference = this.getLightReference(i);
			light.setReference(reference);
			int shading = this.getLightShading(i);
			light.setShading(shading);
			light.setPosition(this.getLightPosition(i));
			light.setInterest(this.getLightInterest(i));
			light.setColor(this.getLightColor(i));
			light.setSwitchedOn(this.isLightSwitchedOn(i));
			light.setVisible(this.isLightVisible(i));
			light.setHighlight(this.isLightHighlight(i));
			light.setIntensity(this.getLightIntensity(i));
			// The value -1, which setNumLights gives to new entries, is skipped for angle, corona
			// and falloff, leaving the light's own value; exponent has no such marker and is
			// always passed.
			if (this.getLightAngle(i) != -1.)
				light.setAngle(this.getLightAngle(i));
			if (this.getLightCorona(i) != -1.)
				light.setCorona(this.getLightCorona(i));
			light.setExponent(this.getLightExponent(i));

			if (this.getLightFalloff(i) != -1.)
				light.setFalloff(this.getLightFalloff(i));
			display.addLight(light);
			// The light built at m_selectedLight is selected after all lights are added; an index
			// outside the stored range selects no light.
			if (i == m_selectedLight)
				selectedLight = light;
		}
		if (selectedLight != null)
			display.selectLight(selectedLight);
		// set lighting model
		display.setLightingModel(getLightingModel());

		// The window position is applied only when the display has a frame component and a
		// position was stored.
		Component comp = display.getFrame();
		if (comp != null) {
			// set the saved screen position of this view.
			Point p = getWindowPosition();
			if (p != null) {
				comp.setLocation(p);
			}
		}
		
		Dimension dim = this.getWindowSize();
		if (dim != null)
			display.setSizeWithinFrame(dim.width, dim.height);
		// Center and fit run after the size is set so they work on the final display size, and
		// before saveAsDefault so the saved camera defaults include their result.
		if (this.getOption(SHOW_AUTOCENTER))
			display.center();
		if (this.getOption(SHOW_AUTOFIT))
			display.fit();
		
		// Each configured camera is looked up again by projection mode and its current state saved
		// as its default.
		for (int i = 0; i < m_numCameras; i++){
			PvCameraIf camera = display.getCamera(m_cameraProjection[i]);
			camera.saveAsDefault();
		}
		
		if (display instanceof PvDisplay){
			PvDisplay pvDisplay = (PvDisplay) display;
			// Axes are shown only for a PvDisplay whose stored axes type is not AXES_NONE and
			// whose SHOW_AXES option is set; otherwise they are hidden and none of the ruler data
			// is applied.
			boolean bAxesVisible = (((m_axesType != PgAxes.AXES_NONE) && this.getOption(SHOW_AXES)));
			pvDisplay.showAxes(bAxesVisible);
			if (bAxesVisible){
				PgAxes axes = pvDisplay.getAxes();
				// Ruler data is applied only when the display has an axes object and at least one
				// ruler is stored; recomputeAxes runs in either case while axes are visible.
				if (axes != null && m_numRulers > 0){
					axes.reset();
					axes.setDisplay(pvDisplay);
					if (m_bAxesShowHashingFlags != null)
						axes.setHashingsFlags(m_bAxesShowHashingFlags);
					axes.setCoordSystem(getAxesCoordSystem());
					axes.setNumRulers(m_numRulers);
					if (m_axesLabel != null)
						axes.setNames(m_axesLabel);
					
					axes.showNames(getOption(SHOW_AXES_NAME));
					axes.showLabels(getOption(SHOW_AXES_LABEL));
					axes.setMode(m_axesType);
					axes.setEnabledAutoBounds(getOption(SHOW_AXES_AUTO_BOUNDS));
					// Auto hashing is driven by SHOW_AXES_AUTO_CONFIGURE, which shares its tag
					// with SHOW_AXES_AUTO_HASHING, the option setOptions stores from the axes.
					axes.setEnabledAutoHashing(getOption(SHOW_AXES_AUTO_CONFIGURE));
					axes.setEnabledAutoLayout(getOption(SHOW_AXES_AUTO_LAYOUT));
				
					PgRuler rulers[] = axes.getAxes();
					if (rulers != null){
						// The whole-axes color and size come from ruler 0; each ruler's own color
						// and size are then set in the loop below.
						if (m_numRulers > 0){
							axes.setAxesColor(getRulerColor(0));
							axes.setAxesSize(getRulerSize(0));
						}
						// With auto bounds off, the per-ruler minimum and maximum arrays become
						// the two corners of the axes bounds; minima (0,0,0) and maxima (1,2,3)
						// give bounds from (0,0,0) to (1,2,3).
						if (!getOption(SHOW_AXES_AUTO_BOUNDS)){
							PdVector minVector = new PdVector(m_rulerMinValue);
							PdVector maxVector = new PdVector(m_rulerMaxValue);
							axes.setBounds(new PdVector[] {minVector, maxVector});
						}
						// Fixed and partitioned hashing for the whole axes use ruler 0's units and
						// counts when auto configure is off.
						if (m_numRulers > 0 && !getOption(SHOW_AXES_AUTO_CONFIGURE)){
							axes.setFixedHashings(getRulerMajorHashUnit(0), getRulerMinorHashUnit(0));
							axes.setPartitionedHashing(getRulerNumMajorHashings(0), getRulerNumMinorHashings(0));
						}
						// rulers is indexed up to m_numRulers, so it must hold at least that many
						// entries after axes.setNumRulers.
						for (int i = 0; i < m_numRulers; i++){
							if (getRulerName(i) != null)
								rulers[i].setRulerName(getRulerName(i));
							rulers[i].showRulerName(isShowingRulerName(i));
							rulers[i].showArrow(isShowingRulerArrow(i));
							rulers[i].showLabels(isShowingRulerNumbers(i));
							rulers[i].setHashMode(getRulerMode(i));
							rulers[i].setGlobalPolygonColor(getRulerColor(i));
							rulers[i].setGlobalPolygonSize(getRulerSize(i));
							rulers[i].showHashingsInNormalDir(isShowingRulerHashingsNormal(i));
							rulers[i].showHashingsInUpDir(isShowingRulerHashingsUp(i));
							rulers[i].showMajorHashings(isShowingRulerTicksMajor(i));
							rulers[i].showMinorHashings(isShowingRulerTicksMinor(i));

							rulers[i].setVisible(isShowingRuler(i));
							if (!getOption(SHOW_AXES_AUTO_BOUNDS))
								rulers[i].setMinMax(getRulerMinValue(i), getRulerMaxValue(i));
							if (!getOption(SHOW_AXES_AUTO_CONFIGURE)){
								rulers[i].setFixedHashing(getRulerMajorHashUnit(i), getRulerMinorHashUnit(i));
								rulers[i].setPartitionedHashing(getRulerNumMajorHashings(i), getRulerNumMinorHashings(i));													
							}
						}//for i
					}//if rulers != null
				}//if axes != null && numRulers > 0
				pvDisplay.recomputeAxes();
			}//if bAxesVisible
		}//if display instance of PvDisplay
		display.setPaintTag(1L, true);
	}

	/**
	 * Store the current properties of the display as options.
	 */
	public void setOptions(PvDisplayIf display) {
		if (display == null) {
			PsDebug.warning("missing display");
			return;
		}
		// The title is stored even when null, whereas configure skips a null title.
		setTitle(display.getSceneTitle());
		setName(display.getName());

		// Each option is read with the accessor that configure uses to write it, and the paint-tag
		// options test the same bits.
		setOption(SHOW_ANTIALIAS, display.isEnabledAntiAlias());
		setOption(SHOW_AUTOROTATE, display.isEnabledAnimation());
		setOption(SHOW_AXES, display.isShowingAxes());
		// Background color, image and file are stored as returned, null included; configure keeps
		// the display's own color when the stored one is null but passes image and file on as they
		// are.
		setBackgroundColor(display.getBackgroundColor());
		setOption(SHOW_BACKGROUND_IMAGE, display.isShowingBackgroundImage());
		setBackgroundImageFit(display.getBackgroundImageFit());
		setBackgroundImageFile(display.getBackgroundImageFile());
		setBackgroundImage(display.getBackgroundImage());
		setOption(SHOW_BOUNDING_BOX, display.isShowingBndBox());
		setOption(SHOW_BORDER, display.hasPaintTag(4L));
		setOption(SHOW_BOX_RATIO, display.isEnabledBoxRatio());
		setOption(SHOW_CENTER, display.hasPaintTag(16384L));
		setOption(SHOW_CLEAR_SCREEN, display.hasPaintTag(8192L));
		setOption(SHOW_CLIP_AUTO_BOUNDS, display.isEnabledClipAutoBounds());
		setOption(SHOW_CLIP_BOUNDS, display.isEnabledClipBounds());
		setOption(SHOW_COPYRIGHT, display.isShowingCopyright());
		setOption(SHOW_CROSS, display.hasPaintTag(16L));
		setOption(SHOW_DEPTHCUE, display.isShowingDepthcue());
		setOption(SHOW_DIRECT_SELECT, display.isEnabledDirectSelect());
		setOption(SHOW_DOUBLEBUFFER, display.isEnabledDoubleBuffer());
		setOption(SHOW_DRAWING, display.hasPaintTag(1L));
		setOption(SHOW_EDGE_AURA, display.isShowingEdgeAura());
		setOption(SHOW_EDGES_ONCE, display.isShowingEdgesOnce());
		setOption(SHOW_FILL_DISPLAY, display.isEnabledFillDisplay());
		setForegroundColor(display.getForegroundColor());
		setOption(SHOW_FOREGROUND_IMAGE, display.isShowingForegroundImage());
		setForegroundImageFit(display.getForegroundImageFit());
		setForegroundImageFile(display.getForegroundImageFile());
		setForegroundImage(display.getForegroundImage());
		setOption(SHOW_FRAME, display.isShowingFrame());
		setOption(SHOW_INFO, display.hasPaintTag(256L));
		setOption(SHOW_INTEGER_PICK, display.isEnabledIntegerPick());
		setOption(SHOW_LOCAL_TRANSFORM, display.isEnabledLocalTransform());
		setOption(SHOW_MAGNET, display.isShowingMagnet());
		setOption(SHOW_SINGLE, display.hasPaintTag(2048L));
		setOption(SHOW_SORTING, display.isEnabledPainters());
		setOption(SHOW_TITLE, display.isShowingTitle());
		setOption(SHOW_XY_GRID, display.isShowingGrid());
		setOption(SHOW_ZBUFFER, display.isEnabledZBuffer());
		setOption(SHOW_3DLOOK, display.isEnabled3DLook());
		setOption(SHOW_ADAPTIVE_SIZE, display.isEnabledAdaptiveSize());

		setMajorMode(display.getMajorMode());
		setTransformMode(display.getTransformationMode());

		setBndBoxColor(display.getBndBoxColor());
		setBndBoxSize(display.getBndBoxSize());
		setBoxRatio(display.getBoxRatio());
		setClipBoundsType(display.getClipBoundsType());
		// If the display returns null for an axis, setClipBounds(i, null) drops the bounds of all
		// three axes, including any stored for lower indices earlier in this loop.
		for (int i = 0; i < 3; i++) {
			setClipBounds(i, display.getClipBounds(i));
		}

		// get camera parameters
		PvCameraIf cameras[] = display.getCameras();
		// m_numCameras becomes the display's camera count before the loop fills each entry by
		// index.
		int numCameras = cameras.length;
		setNumCameras(numCameras);
		for (int i = 0; i < numCameras; i++) {
			setCameraName(i, cameras[i].getName());
			setCameraProjection(i, cameras[i].getProjectionMode());
			setCameraPosition(i, cameras[i].getPosition());
			setCameraInterest(i, cameras[i].getInterest());
			setCameraFieldOfView(i, cameras[i].getFieldOfView());
			setCameraRoll(i, cameras[i].getRoll());
			setEnabledCameraClip(i, cameras[i].isEnabledClip());
			setCameraNearClip(i, cameras[i].getNearClip());
			setCameraFarClip(i, cameras[i].getFarClip());
			setEnabledCameraSceneRatio(i, cameras[i].isEnabledSceneRatio());
		}
		// The projection mode of the display's current camera is stored, matching how configure
		// selects it; with no current camera the old value stays.
		PvCameraIf currentCamera = display.getCamera();
		if (currentCamera != null)
			setCurrentCamera(currentCamera.getProjectionMode());

		// get lights
		setLightingModel(display.getLightingModel());
		PvLightIf lights[] = display.getLights();
		// The selected light is found by object identity while copying; if none matches,
		// m_selectedLight keeps its previous value.
		PvLightIf selectedLight = display.getSelectedLight();
		int numLights = display.getNumLights();
		setNumLights(numLights);
		for (int i = 0; i < numLights; i++) {
			// setLightType runs before the reference and highlight setters because it forces
			// reference 1 for type 5 and highlight on for type 2; the later calls then overwrite
			// those with the display light's own values.
			setLightType(i, lights[i].getLightType());
			setLightName(i, lights[i].getName());
			setLightReference(i, lights[i].getReference());
			setLightShading(i, lights[i].getShading());
			setLightPosition(i, lights[i].getPosition());
			setLightInterest(i, lights[i].getInterest());
			setLightColor(i, lights[i].getColor());
			setLightSwitchedOn(i, lights[i].isSwitchedOn());
			setLightVisible(i, lights[i].isVisible());
			setLightIntensity(i, lights[i].getIntensity());
			setLightHighlight(i, lights[i].isHighlight());
			setLightExponent(i, lights[i].getExponent());
			setLightAngle(i, lights[i].getAngle());
			setLightCorona(i, lights[i].getCorona());
			setLightFalloff(i, lights[i].getFalloff());
			if (lights[i] == selectedLight)
				m_selectedLight = i;
		}

		// Without a frame the stored position is cleared, so configure later leaves the window
		// where it is.
		Component comp = display.getFrame();
		if (comp != null)
			setWindowPosition(comp.getLocation());
		else
			setWindowPosition(null);
		setWindowSize(display.getSize());

		// get axes
		setAxes(display instanceof PvDisplay ? ((PvDisplay) display).getAxes() : null);
		if (m_axes != null) {
			// Labels and hashing flags are stored as the arrays the axes return, without the clone
			// that setAxesLabel and setAxesHash make.
			m_axesLabel = m_axes.getNames();
			m_bAxesShowHashingFlags = m_axes.getHashingFlags();
			setAxesCoordSystem(m_axes.getCoordSystem());
			setAxesType(m_axes.getMode());
			setOption(SHOW_AXES_AUTO_BOUNDS, m_axes.isEnabledAutoBounds());
			setOption(SHOW_AXES_AUTO_HASHING, m_axes.isEnabledAutoHashing());
			setOption(SHOW_AXES_AUTO_LAYOUT, m_axes.isEnabledAutoLayout());
			setOption(SHOW_AXES_LABEL, m_axes.isShowingLabels());
			setOption(SHOW_AXES_NAME, m_axes.isShowingNames());
			// setNumRulers resizes the per-ruler arrays to the axes' count before the loop fills
			// them; rulers added there first take their name and number flags from the options
			// stored just above.
			setNumRulers(m_axes.getNumRulers());
			PgRuler rulers[] = m_axes.getAxes();
			if (rulers != null) {
				for (int i = 0; i < m_numRulers; i++) {
					setRulerName(i, rulers[i].getRulerName());
					showRulerName(i, rulers[i].isShowingRulerName());
					showRulerArrow(i, rulers[i].isShowingArrow());
					showRulerNumbers(i, rulers[i].isShowingLabels());
					setRulerMode(i, rulers[i].getHashMode());
					setRulerColor(i, rulers[i].getGlobalPolygonColor());
					setRulerSize(i, rulers[i].getGlobalPolygonSize());
					showRulerHashingsNormal(i, rulers[i].isShowingHashingsInNormalDir());
					showRulerHashingsUp(i, rulers[i].isShowingHashingsInUpDir());
					showRulerTicksMajor(i, rulers[i].isShowingMajorHashings());
					showRulerTicksMinor(i, rulers[i].isShowingMinorHashings());
					showRuler(i, rulers[i].isVisible());
					setRulerMinValue(i, rulers[i].getMinParameter());
					setRulerMaxValue(i, rulers[i].getMaxParameter());
					setRulerMinorHashUnit(i, rulers[i].getMinorUnit());
					setRulerMajorHashUnit(i, rulers[i].getMajorUnit());
					setRulerNumMinorHashings(i, rulers[i].getNumMinorPartitions());
					setRulerNumMajorHashings(i, rulers[i].getNumMajorPartitions());
				}
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////
	// Private utility classes.
	//////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Assure that specified light index exists by allocating a sufficient
	 * number of lights if needed.
	 */
	private boolean assureLightIndex(int index) {
		if (index < 0) {
			PsDebug.warning("index = " + index + " < 0");
			return false;
		} else if (index < m_numLights)
			return true;
		else {
			// Growing to index + 1 makes index the last valid entry; index 2 with one light grows
			// to three lights, the two new ones with the setNumLights defaults.
			setNumLights(index + 1);
			return true;
		}
	}

	/**
	 * Assure that specified camera index exists by allocating a sufficient
	 * number of cameras if needed.
	 */
	private boolean assureCameraIndex(int index) {
		if (index < 0) {
			PsDebug.warning("index = " + index + " < 0");
			return false;
		} else if (index < m_numCameras)
			return true;
		else {
			setNumCameras(index + 1);
			return true;
		}
	}
	
	/**
	 * Same rule as the camera and light versions: a negative index warns and fails, an index past
	 * the end grows the ruler arrays to index + 1 through setNumRulers.
	 */
	private boolean assureRulerIndex(int index) {
		if (index < 0) {
			PsDebug.warning("index = " + index + " < 0");
			return false;
		} else if (index < m_numRulers)
			return true;
		else {
			setNumRulers(index + 1);
			return true;
		}
	}

	/**
	 * Set number of cameras.
	 */
	public void setNumCameras(int num) {
		if (num < 0) {
			PsDebug.warning("num = " + num + " < 0");
			return;
		}
		// An unchanged count returns early and leaves every array as it is; otherwise each camera
		// array is reallocated to the new count.
		if (num == m_numCameras)
			return;
		m_numCameras = num;
		// New entries take the defaults given here: projection 0, field of view 0, roll 0,
		// clipping off with near 10 and far -10, scene ratio off; positions and interests get
		// m_dim entries.
		m_cameraName = PuData.realloc(m_cameraName, m_numCameras);
		m_cameraProjection = PuData.realloc(m_cameraProjection, m_numCameras,
				0);
		m_cameraPosition = PdVector.realloc(m_cameraPosition, m_numCameras,
				m_dim);
		m_cameraInterest = PdVector.realloc(m_cameraInterest, m_numCameras,
				m_dim);

		m_cameraFieldOfView = PuData.realloc(m_cameraFieldOfView, m_numCameras,
				0.0);
		m_cameraRoll = PuData.realloc(m_cameraRoll, m_numCameras, 0.0);
		m_bCameraEnableClip = PuData.realloc(m_bCameraEnableClip, m_numCameras, false);
		m_cameraNearClip = PuData.realloc(m_cameraNearClip, m_numCameras, 10.0);
		m_cameraFarClip = PuData.realloc(m_cameraFarClip, m_numCameras, -10.0);
		m_bCameraSceneRatio = PuData.realloc(m_bCameraSceneRatio,
				m_numCameras, false);

	}

	/**
	 * Set number of lights.
	 */
	public void setNumLights(int num) {
		if (num < 0) {
			PsDebug.warning("number = " + num + " < 0");
			return;
		}

		if (num == m_numLights)
			return;

		m_numLights = num;
		// New lights default to switched on, not visible, no highlight, intensity 0.8 and exponent
		// 10, with angle, corona and falloff at -1 so configure leaves those to the light itself.
		m_lightName = PuData.realloc(m_lightName, m_numLights);
		m_lightType = PuData.realloc(m_lightType, m_numLights);
		m_lightShading = PuData.realloc(m_lightShading, m_numLights, 0);
		m_lightReference = PuData.realloc(m_lightReference, m_numLights, 0);
		m_lightPosition = PdVector.realloc(m_lightPosition, m_numLights,
				m_dim);
		m_lightInterest = PdVector.realloc(m_lightInterest, m_numLights,
				m_dim);
		m_lightColor = PdColor.realloc(m_lightColor, m_numLights);
		m_bLightSwitchedOn = PuData.realloc(m_bLightSwitchedOn, m_numLights, true);
		m_bLightVisible = PuData.realloc(m_bLightVisible, m_numLights, false);
		m_bLightHighlight = PuData.realloc(m_bLightHighlight, m_numLights, false);
		m_lightIntensity = PuData.realloc(m_lightIntensity, m_numLights, 0.8);
		m_lightAngle = PuData.realloc(m_lightAngle, m_numLights, -1.);
		m_lightCorona = PuData.realloc(m_lightCorona, m_numLights, -1.);
		m_lightExponent = PuData.realloc(m_lightExponent, m_numLights, 10.);
		m_lightFalloff = PuData.realloc(m_lightFalloff, m_numLights, -1.);

	}

	/**
	 * Set position of window on screen.
	 */
	public void setWindowPosition(Point position) {
		m_windowPosition = position;
	}

	/**
	 * Set position of window on screen.
	 */
	public void setWindowPosition(int x, int y) {
		setWindowPosition(new Point(x, y));
	}

	/**
	 * Get position of window on screen.
	 */
	public Point getWindowPosition() {
		return m_windowPosition;
	}

	/**
	 * Set preview image.
	 */
	public void setPreviewImage(Image image) {
		m_previewImage = image;
	}

	/**
	 * Get preview image.
	 */
	public Image getPreviewImage() {
		return m_previewImage;
	}

	/**
	 * Ambient light is the first light in list that has type 0.
	 */
	public Color getAmbientLight() {
		// Only the first type-0 light counts: its color dimmed by its own intensity is returned,
		// and black when no light has type 0.
		for (int i = 0; i < m_numLights; i++)
			if (getLightType(i) == 0)
				return PdColor.getDimmedColor(getLightColor(i),
						getLightIntensity(i));
		return Color.black;
	}

	/**
	 * First light in the list with type 0 is chosen.
	 */
	public void setAmbientLight(Color color) {
		// Only the color changes; the intensity that getAmbientLight dims by stays, and no light
		// is created when none has type 0.
		for (int i = 0; i < m_numLights; i++) {
			if (getLightType(i) == 0) {
				setLightColor(i, color);
				return;
			}
		}
		PsDebug.warning("missing ambient light, allocate before usage.");
	}

	public void setForegroundImageFile(String foregroundImageFile) {
		m_foregroundImageFile = foregroundImageFile;
	}

	public String getForegroundImageFile() {
		return m_foregroundImageFile;
	}

	public void setForegroundImage(Image foregroundImage) {
		m_foregroundImage = foregroundImage;
	}

	public Image getForegroundImage() {
		return m_foregroundImage;
	}

	public int getForegroundImageFit() {
		return m_foregroundImageFit;
	}

	public void setForegroundImageFit(int foregroundImageFit) {
		this.m_foregroundImageFit = foregroundImageFit;
	}

	/**
	 * The vector is stored and returned as the same object; configure hands it to the display and
	 * to every camera.
	 */
	public PdVector getBoxRatio() {
		return m_bndBoxRatio;
	}

	public void setBoxRatio(PdVector boxRatio) {
		m_bndBoxRatio = boxRatio;
	}

	public void setAbstract(String abs) {
		m_abstract = abs;
	}

	public String getAbstract() {
		return m_abstract;
	}

	public PsAuthorInfo getAuthorInfo() {
		return m_authorInfo;
	}

	public void setAuthorInfo(PsAuthorInfo authorInfo) {
		m_authorInfo = authorInfo;
	}

	/**
	 * Array postion of window.
	 * @return int value, window position.
	 */
	public int getArrayPosition() {
		return m_arrayPosition;
	}

	/**
	 * Set array postion of window.
	 * @param position: int value.
	 */
	public void setArrayPosition(int position) {
		this.m_arrayPosition = position;
	}

	/**
	 * Get Array size of window.
	 */
	public Dimension getArraySize() {
		return m_arraySize;
	}

	/**
	 * Set array size of window.
	 */
	public void setArraySize(Dimension arraySize) {
		this.m_arraySize = arraySize;
	}


	/**
	 * Get Clip Bounds Type.
	 */
	public int getClipBoundsType() {
		return m_clipBoundsType;
	}

	/**
	 * Set Clip Bounds Type.
	 */
	public void setClipBoundsType(int boundsType) {
		m_clipBoundsType = boundsType;
	}

	public String getVersion() {
		return m_version;
	}

	public void setVersion(String version) {
		m_version = version;
	}

	public String getVersionType() {
		return m_versionType;
	}

	public void setVersionType(String versionType) {
		m_versionType = versionType;
	}

	/**
	 * Get background image file.
	 */
	public String getBackgroundImageFile() {
		return m_backgroundImageFile;
	}

	/**
	 * Set background image file.
	 * @param backgroundImageFile: String, background image file.
	 */
	public void setBackgroundImageFile(String backgroundImageFile) {
		m_backgroundImageFile = backgroundImageFile;
	}

	/**
	 * Get background image fit.
	 */
	public int getBackgroundImageFit() {
		return m_backgroundImageFit;
	}

	/**
	 * Set background image fit.
	 */
	public void setBackgroundImageFit(int backgroundImageFit) {
		m_backgroundImageFit = backgroundImageFit;
	}

	/** Color of the bounding box. */
	public Color getBndBoxColor() {
		return m_bndBoxColor;
	}

	/** Scale factor for size of bounding box; default: 1.0. */
	public double getBndBoxSize() {
		return m_bndBoxSize;
	}

	/**
	 * Color of the bounding box, if Color is null the display keeps its
	 * color. Update not automatically.
	 */
	public void setBndBoxColor(Color boxColor) {
		m_bndBoxColor = boxColor;
	}

	/** Scale factor for size of bounding box. */
	public void setBndBoxSize(double boxSize) {
		m_bndBoxSize = boxSize;
	}

	public void setLightName(int index, String lightName) {
		if (!assureLightIndex(index))
			return;
		m_lightName[index] = lightName;	
	}

	public void setLightType(int index, int lightType) {
		if (!assureLightIndex(index))
			return;
		m_lightType[index] = lightType;
		// Type 5 forces reference 1 and type 2 turns highlight on; other types leave both as they
		// were, and a later setLightReference or setLightHighlight call overrides either.
		if (lightType == 5)
			m_lightReference[index] = 1;
		else if (lightType == 2)
			m_bLightHighlight[index] = true;
	}

	/**
	 * The clip and scene ratio flags of stored camera index are handed to the matching display
	 * camera in configure.
	 */
	public void setEnabledCameraClip(int index, boolean enabledClip) {
		if (!assureCameraIndex(index))
			return;
		m_bCameraEnableClip[index] = enabledClip;
	}

	public void setEnabledCameraSceneRatio(int index, boolean sceneRatio) {
		if (!assureCameraIndex(index))
			return;
		m_bCameraSceneRatio[index] = sceneRatio;
	}

	public boolean isEnabledCameraClip(int index) {
		return m_bCameraEnableClip[index];
	}

	public boolean isEnabledCameraSceneRatio(int index) {
		return m_bCameraSceneRatio[index];
	}
	
	public void setLightHighlight(int index, boolean bHighlight) {
		if (!assureLightIndex(index))
			return;
		m_bLightHighlight[index] = bHighlight;
	}
	
	public void setLightSwitchedOn(int index, boolean bOn) {
		if (!assureLightIndex(index))
			return;
		m_bLightSwitchedOn[index] = bOn;
	}	
	
	public void setLightVisible(int index, boolean bVisible) {
		if (!assureLightIndex(index))
			return;
		m_bLightVisible[index] = bVisible;
	}	
	
	public void setLightExponent(int index, double exponent) {
		if (!assureLightIndex(index))
			return;
		m_lightExponent[index] = exponent;
	}
	
	
    
}
