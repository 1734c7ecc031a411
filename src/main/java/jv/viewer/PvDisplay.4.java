package jv.viewer;

import java.applet.Applet;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import jv.number.PdColor;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsUtil;
import jv.project.PgGeometryIf;
import jv.project.PvCameraEvent;
import jv.project.PvCameraListenerIf;
import jv.project.PvDisplayIf;
import jv.project.PvPickEvent;
import jv.thirdParty.ruler.PgAxes;
import jv.thirdParty.ruler.PgRuler;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Viewer to display one or more geometries. The PvDisplay provides a canvas to
 * display geometries, handles picking and camera interaction and supplies
 * axes, frame, bounding box, grids and clipping bounds for the display.
 */
public final class PvDisplay extends Canvas implements PvDisplayIf, Runnable,
		KeyListener, MouseListener, MouseMotionListener, ActionListener,
		Serializable {
	// ---------------------------------------------------------------------
	// more class variables
	// ---------------------------------------------------------------------	

	/** Type of graphics rendering used, default is 0. Type 2 uses an OpenGL canvas. */
	public static int m_renderType = 0; 

	/** Canvas used for rendering: this display, or an OpenGL canvas for render type 2. */
	protected Canvas m_renderCanvas; 
	
	/** Indicates if the license has been checked when running as application. */
	protected static boolean m_bLicenseChecked = false;
	
	/** License string. */
	protected static String m_license = null; 

	// ---------------------------------------------------------------------
	// more instance variables
	// ---------------------------------------------------------------------	

	/** Pick type of display. */
	protected int m_pickType;

	/** PvDisplay name. */
	protected String m_name;

	/** PvDisplay is enabled to be repainted (default true). */
	protected boolean m_bIsEnabledRepaint;

	/** PvDisplay is enabled to be updated (default true). */
	protected boolean m_bIsEnabledUpdate;

	/** Applet containing the display, if any. */
	private transient Applet m_applet;

	/** Frame where the display is part of (standalone application). */
	protected transient Frame m_frame;

	/** Saved depthcue flag. */
	protected boolean m_bSavedDepthcue;

	/**
	 * Array of grid objects to optionally display a plane grid in x, y or z
	 * direction.
	 */
	protected PvGrid[] m_gridArr;

	/**
	 * Collection of cameras. Each camera is a view of a scene. Only one camera
	 * is active at a time.
	 */
	protected Hashtable m_camera;

	/** Active camera that defines the viewing into the scene. */
	protected PvCamera m_currentCamera;

	/** All graphical objects included in the display. */
	protected PvScene m_scene;

	/** Current geometry container. */
	protected PvGeometry m_currentGeom;

	/** Center specified geometry on initialization. */
	protected boolean m_bCentered;

	/**
	 * Special geometries. These represent auxiliary items like frame, axes
	 * and bounding box.
	 */
	protected Hashtable m_specialGeom;

	/**
	 * Current mode of display.
	 * @see #setMinorMode
	 */
	protected int m_mode;

	/** Major interaction mode. */
	protected int m_modeMajor;

	/** Geometry modelCamera doing the incremental model changes. */
	protected PvModelCamera m_modelCamera;

	/**
	 * Spatial dimension in which picking shall occur (both for object
	 * inspection and for camera manipulation). Default is 3D.
	 */
	protected int m_ambientSpace = 3;

	/** Projection mode for picking and camera manipulation. */
	protected int m_ambientProj = 0;

	/** Collection of registered camera listeners. */
	protected transient Vector m_cameraListener;

	/** Picked vertex of current geometry. */
	protected int m_pickedVertex;

	/**
	 * Two end points of a pick line in screen coordinates and depth coordinate.
	 */
	protected PiVector m_pick;

	/**
	 * Four corner points of a marking open box in the display in pixel
	 * coordinates.
	 */
	protected PiVector m_markBox;

	/** Position of mouse in pixel coordinates. */
	protected Point m_mousePos;

	/** Position of mouse in normalized coordinates. */
	protected double[] m_mouseNormPos;

	/** Default size of canvas. */
	protected static Dimension m_defSize = new Dimension(300, 50);

	/** Use aspect ratio for canvas rather than fixed pixel size m_defSize. */
	protected boolean m_bAspect;

	/** Aspect ratio for canvas size (width/height). */
	protected double m_aspectRatio;

	/** Desired height in pixels. */
	protected PuInteger m_height;

	/** Desired width in pixels. */
	protected PuInteger m_width;

	/** Default settings of scene flags. */
	protected long m_sceneDefaults;

	/** Flags reflecting the states of toggles in the viewer. */
	protected long m_sceneFlags;
	
	/** Initial settings of scene flags. */
	protected long m_sceneInitials;

	/** Color of font for setForegroundColor. */
	protected PdColor m_foregroundColor;

	/** Color of background for setBackgroundColor. */
	protected PdColor m_backgroundColor;

	/** Set true if Z-Buffering shall be active for rendering. */
	protected boolean m_bRequiresZBuffer;

	/** Sleep time. */
	protected PuInteger m_sleep;

	/** String of copyright holder. */
	private String m_copyright;

	/** String width of copyright holder. */
	private int m_copyrightLength;

	/** Font used for copyright text. */
	private Font m_copyrightFont;

	/** Font used for info text. */
	private Font m_infoFont;

	/** Edge of axes. */
	protected PiVector m_axesEdge;

	/** Size of axes in x, y, and z direction. */
	protected PdVector m_axesSize;

	/** Color of bounding box. */
	protected Color m_bndBoxColor;

	/** Size of bounding box. */
	protected double m_bndBoxSize;

	/** Default box ratio. */
	protected PdVector m_defBoxRatio;

	/** Default clipping bounds type given to each geometry container. */
	protected int m_defClipBoundsType = 0;
	
	/** Clipping bounds type to be used for all geometries of the display. */
	protected int m_clipBoundsType;

	/** Clipping bounds minimum. */
	protected PuDouble[] m_clipBoundMin;

	/** Clipping bounds maximum. */
	protected PuDouble[] m_clipBoundMax;

	/** Total number of displays. */
	private static int m_numDisplays = 0;
	
	/** Object to show axes. */
	protected PgAxes m_axes;
	
	
	
	// ---------------------------------------------------------------------
	// new methods
	// ---------------------------------------------------------------------	

	/**
	 * Create a display within the given applet or frame and initialize all
	 * settings with default values.
	 */
	public PvDisplay(Applet applet, Frame frame) {
		m_numDisplays++;
		m_name = "";
		// The license flag is static, so only the first display created in an application writes
		// the placeholder string; later displays and applets skip it.
		if (!m_bLicenseChecked && PsConfig.isApplication()) {
			m_license = "license not checked by viewer";
			m_bLicenseChecked = true;
		}
		switch (m_renderType) {
			case 0:
			case 1:
				// This test is always true inside cases 0 and 1, so types 0 and 1 both render on
				// this canvas.
				if (m_renderType != 2) {
					m_renderCanvas = this;
					// The mask enables key and mouse events on this canvas so that the listeners
					// added below receive them.
					enableEvents(48L);
				}
				break;
			case 2:
				// The OpenGL canvas is loaded by name through reflection. The cast and setDisplay
				// assume the class exists and implements PvDisplayCanvasIf, and it is told which
				// display owns it.
				m_renderCanvas = (Canvas) PsUtil.newInstance("devGL.viewer.PvGLCanvas");
				((PvDisplayCanvasIf) m_renderCanvas).setDisplay(this);
				break;
			default:
				break;
		}
		// Any render type other than 0, 1 or 2 leaves m_renderCanvas null, and these calls then
		// throw a NullPointerException.
		m_renderCanvas.addKeyListener(this);
		m_renderCanvas.addMouseListener(this);
		m_renderCanvas.addMouseMotionListener(this);
		// The focus traversal method is looked up by reflection, so construction still works where
		// the method is absent. Turning it off lets Tab and similar keys reach keyPressed instead
		// of moving focus.
		Class[] argTypes = {boolean.class};
		Object[] args = {Boolean.FALSE};
		try {
			getClass().getMethod("setFocusTraversalKeysEnabled", argTypes).invoke(this, args);
		} catch (SecurityException | IllegalArgumentException | NoSuchMethodException
				| InvocationTargetException | IllegalAccessException e) {
			// ignored if the method is not available
		}
		m_bAspect = false;
		m_aspectRatio = 1.25;
		m_bIsEnabledRepaint = true;
		m_bIsEnabledUpdate = true;
		m_defBoxRatio = new PdVector(1.0, 1.0, 1.0);
		// The default box ratio must exist before setBoxRatio, which may compare against it.
		setBoxRatio(new PdVector(1.0, 1.0, 1.0));
		m_frame = frame;
		m_applet = applet;
		m_specialGeom = new Hashtable(3);
		m_camera = new Hashtable(4);
		// The camera table must hold at least one camera before selectCamera(0) runs further down.
		addCamera("Perspective", new PvCamera(this, 0));
		m_foregroundColor = new PdColor(PsConfig.getMessage(24252), this);
		m_backgroundColor = new PdColor(PsConfig.getMessage(24253), this);
		m_pickType = 5;
		m_pick = new PiVector(3);
		m_pickedVertex = -1;
		m_markBox = new PiVector(4);
		m_mousePos = new Point();
		m_mouseNormPos = new double[2];
		m_bndBoxColor = Color.blue;
		m_bndBoxSize = 1.0;
		m_axesEdge = null;
		m_axesSize = new PdVector(3);
		m_axesSize.setConstant(1.0);
		m_defClipBoundsType = 0;
		m_clipBoundsType = 0;
		m_clipBoundMin = null;
		m_clipBoundMax = null;
		m_gridArr = new PvGrid[3];
		m_copyright = PsConfig.getCopyright() + ", " + PsConfig.getProgram()
				+ " v." + PsConfig.getVersion();
		m_copyrightFont = PsConfig.getFont(0);
		m_copyrightLength = m_renderCanvas.getFontMetrics(m_copyrightFont).stringWidth(m_copyright);
		m_infoFont = PsConfig.getFont(1);
		m_scene = new PvScene();
		m_sleep = new PuInteger(PsConfig.getMessage(24254), this);
		m_height = new PuInteger(PsConfig.getMessage(24255), this);
		// Height is bounded to 0..1024 and width to 0..1280, with default values taken from
		// m_defSize (300 x 50).
		m_height.setDefBounds(0, 1024, 1, 10);
		m_height.setDefValue(m_defSize.height);
		m_height.init();
		m_width = new PuInteger(PsConfig.getMessage(24256), this);
		m_width.setDefBounds(0, 1280, 1, 10);
		m_width.setDefValue(m_defSize.width);
		m_width.init();
		// Calling this with the current field value runs its side effects for the default 3D
		// ambient space.
		setAmbientSpace(m_ambientSpace);
		setForegroundColor(Color.black);
		// An applet's own background is used only when not running as an application. Otherwise
		// the display uses a light grey of 225, 225, 225.
		if (!PsConfig.isApplication() && m_applet != null && m_applet.getBackground() != null) {
			setBackgroundColor(m_applet.getBackground());
		} else {
			setBackgroundColor(new Color(225, 225, 225));
		}
		selectCamera(0);
		// The flags are cleared before the setter calls below, so every toggle starts from a known
		// zero state.
		m_sceneFlags = 0L;
		m_sceneDefaults = 0L;
		setPaintTag(285220871L, true);
		setEnabledZBuffer(false);
		m_bRequiresZBuffer = false;
		setEnabledInspection(true);
		setEnabledAnimation(false);
		showBackgroundImage(false);
		showForegroundImage(false);
		setBackgroundImageFit(2);
		setForegroundImageFit(2);
		showBndBox(false);
		showCopyright(false);
		showTitle(false);
		showDepthcue(true);
		showEdgeAura(false);
		showEdgesOnce(true);
		showFrame(false);
		showAxes(false);
		showGrid(false);
		setEnabledFillDisplay(false);
		setEnabledAntiAlias(false);
		setEnabled3DLook(false);
		setEnabledAdaptiveSize(false);
		setPaintTag(33554432L, false);
		setEnabledPainters(true);
		setEnabledClip(false);
		setEnabledClipAutoBounds(true);
		setEnabledClipBounds(false);
		setEnabledBoxRatio(false);
		setLightingModel(1);
		// The depthcue setting is saved here and then switched off. m_bSavedDepthcue can later
		// restore the value that showDepthcue(true) set just above.
		m_bSavedDepthcue = isShowingDepthcue();
		showDepthcue(false);
		createDefaultLights();
		// OpenGL rendering does its own buffering, so double buffering of the display is turned
		// off.
		if (m_renderType == 2) {
			setEnabledDoubleBuffer(false);
		}
		// The value -1 marks the initial scene flags as not yet captured.
		m_sceneInitials = -1L;
		init();
	}

	/**
	 * Get the pick event at the given screen position using the display's
	 * current pick type.
	 * @param posX screen x position of picked point
	 * @param posY screen y position of picked point
	 */
	public PvPickEvent getPickEvent(int posX, int posY) {
		return getPickEvent(posX, posY, getPickType());
	}

	/**
	 * Get the pick event at the given screen position. Bit 1 of the pick type
	 * picks the current geometry, bit 2 all other geometries, bit 4 the plane
	 * z=0 if nothing else was hit.
	 */
	public PvPickEvent getPickEvent(int posX, int posY, int pickType) {
		// The pick depth is the camera SIZE scaled by Z_STRETCH and truncated to int. The returned
		// array holds the view base, the view direction and a pick vertex.
		PdVector[] pickPos = getWorldFromPickPos(posX, posY,
				(int)(PvCamera.SIZE * PvCamera.Z_STRETCH));

		PdVector viewBase = new PdVector(3);
		PdVector viewDir = new PdVector(3);
		PdVector pickVertex = new PdVector(3);

		// initialize pick entities.
		viewBase.copyArray(pickPos[0]);

		viewDir.copyArray(pickPos[1]);
		viewDir.normalize();
		
		pickVertex.copyArray(pickPos[2]);

		// intersect all geoms and select intersection geom which is closest
		// to eye point
		PvPickEvent intersection = null;
		PvPickEvent pick = null;
		if (m_currentGeom != null && m_currentGeom.isVisible()
				&& (pickType & 1) != 0) {
			// Containers of type 33 need the screen position to compute their own intersection.
			// All other types intersect their geometry with the world-space line.
			if (m_currentGeom.getType() == 33) {
				intersection = m_currentGeom.intersectionWithLine(posX, posY, viewBase,
						viewDir);
			}
			else {
				intersection = m_currentGeom.getGeometry().intersectionWithLine(
						viewBase, viewDir);
			}
			double sizeHint = m_currentGeom.getDiameter();
			// A hit is rejected when it lies more than 1/20 of the geometry diameter from the pick
			// line. For example, with diameter 2.0 any horizontal distance above 0.1 discards the
			// hit.
			if (intersection != null && intersection.getHorDistance() > sizeHint / 20.) {
				// intersection is too far from pick line, invalidate point
				intersection = null;
			}
		}
		if ((pickType & 2) != 0) {
			// loop through all geomCont
			PvGeometry[] altPickList = getAllGeometryContainers();
			if (altPickList != null) {
				// try to pick on all geoms, not just m_currentGeom
				for (int i = 0; i < altPickList.length; i++) {
					// The current geometry is skipped here because bit 1 already handled it. It
					// cannot win twice, and it is not retested when bit 1 is off.
					if (altPickList[i] != m_currentGeom
							&& altPickList[i].isVisible()) {
						pick = null;
						if (altPickList[i].getType() == 33) {
							pick = altPickList[i].intersectionWithLine(posX,
									posY, viewBase, viewDir);
						}
						else {
							pick = altPickList[i].getGeometry()
									.intersectionWithLine(viewBase, viewDir);
						}
						if (pick != null) {
							double sizeHint = altPickList[i].getDiameter();
							// The same 1/20 diameter tolerance applies here. Among the accepted
							// hits, the one nearest the eye (smallest getDistance) wins.
							if (!(pick.getHorDistance() > sizeHint / 20.)
									&& (intersection == null
									|| pick.getDistance() < intersection
											.getDistance())) {
								// found an intersection with smaller distance
								// to eye
								intersection = pick;
							}
						}
					}
				}
			}
		}
		// The z=0 plane is a fallback only, used when no geometry produced a hit.
		if (intersection == null && (pickType & 4) != 0) {
			// intersect with plane z=0
			intersection = new PvPickEvent(3);
			PdVector pickPoint = intersection.getVertex();
			double invlength = viewDir.getEntry(2);
			// A view direction nearly parallel to z=0 has no usable intersection, so the line
			// parameter is not computed and the point keeps its initial value.
			if (Math.abs(invlength) > 1.e-10) {
				// not a parallel viewDir
				invlength = -viewBase.getEntry(2) / invlength;
				pickPoint.blendBase(viewBase, invlength, viewDir);
			}
			intersection.setVertex(pickPoint);
			// This second call replaces the vertex set just above, so the event carries the pick
			// position vertex rather than the plane point.
			intersection.setVertex(pickVertex);
			intersection.setDistance(0);
			intersection.setViewBase(viewBase);
			intersection.setViewDir(viewDir);
		}
		if (intersection != null) {
			// add more information to pickEvent
			intersection.setLocation(new Point(posX, posY));
			intersection.setSource(this);
		}
		return intersection;
	}

	/**
	 * Set the current major mode of interaction. setCurrentMajorMode
	 * automatically releases the current minor mode if current major mode is not
	 * the one released.
	 * @param mode major mode index
	 */
	protected void setCurrentMajorMode(int mode) {
		m_modeMajor = mode;
		// release current minor mode which changes if other major mode is
		// selected
		if (m_modeMajor != m_mode) {
			releaseMinorMode(m_mode);
		}
		setMinorMode(m_modeMajor);
		PsDebug.showStatus(getModeMessage(m_majorModeMessage, mode));
	}

	/**
	 * Unregister the axes objects and frames as well as the camera listener.
	 */
	private void unregisterAxes() {
		// Axes are present only when the "axes frame" key exists. Without this check, m_axes could
		// be null below.
		if (!m_specialGeom.containsKey("axes frame")) {
			// no axes added
			return;
		}
		
		PgRuler[] rulerArr=m_axes.getAxes();
		
		if (rulerArr!=null){
			for (int i=0; i<rulerArr.length;i++){
				// Each ruler is stored under the key "axes frame_i". These keys must match the
				// ones used in updateTransMatrix.
				String key = "axes frame"+"_"+String.valueOf(i);
				removeGeometry(rulerArr[i]);
				m_specialGeom.remove(key);
			}
		}
		
		removeCameraListener(m_axes);

		// remove geometry
		removeGeometry(m_axes);

		m_specialGeom.remove("axes frame");
		//special treatment to make sure axes panel gets new comboData
		m_axes.updatePanels(m_axes);
	}

	/**
	 * Get array of all geometry containers currently in viewer.
	 */
	protected PvGeometry[] getAllGeometryContainers() {
		return m_scene.getAllGeometryContainers();
	}

	/**
	 * Test whether anti aliasing is enabled.
	 * @return false anti aliasing disabled
	 */
	public boolean isEnabledAntiAlias() {
		return hasPaintTag(64L);
	}

	/**
	 * Update transformation matrix of the current geometry and enable or
	 * disable the model transformation of frame, bounding box and axes.
	 */
	private void updateTransMatrix(boolean bNoGeomChange) {
		// Transformation mode 0 is ambient. In that mode the geometry model matrix is never
		// changed, and the special objects are not put in model mode.
		boolean bAmbient = getTransformationMode() == 0;
		if (bAmbient) {
			bNoGeomChange = true;
		}
		if (!bNoGeomChange && m_currentGeom != null) {
			// set the new model matrix to the current geometry
			m_currentGeom.setModelMatrix(m_modelCamera.getModelMatrix());
			if (getTransformationMode() == 2) {
				m_currentGeom.setAmbientMatrix(m_modelCamera
						.getAmbientMatrix(), m_modelCamera
						.getAmbientInvMatrix());
				m_currentGeom.setAmbientProjection(m_ambientProj);
			}
			// suppress event distribution during the update
			boolean oldUpdate = isEnabledUpdate();
			setEnabledUpdate(false);
			// apply changes for camera of current geometry
			m_currentGeom.getGeometry().update(m_currentGeom.getGeometry());
			setEnabledUpdate(oldUpdate);
		}
		boolean virtmode = !bAmbient;
		if (isShowingFrame()) {
			setEnabledModelOfSpecial((PgGeometryIf) m_specialGeom.get("frame"),
					virtmode);
		}
		if (isShowingBndBox()) {
			setEnabledModelOfSpecial((PgGeometryIf) m_specialGeom.get("bndbox"), 
					virtmode);
		}
		if (isShowingAxes() && m_axes != null) {
			int axesCoord = m_axes.getCoordSystem();
			// Only coordinate systems 0 and 2 let the axes follow the model transformation. The
			// three ruler keys assume exactly three rulers.
			if (axesCoord == 0
					|| axesCoord == 2) {
				setEnabledModelOfSpecial((PgGeometryIf) m_specialGeom
						.get("axes frame"), virtmode);
				
				String key0 = "axes frame"+"_"+String.valueOf(0);
				String key1 = "axes frame"+"_"+String.valueOf(1);
				String key2 = "axes frame"+"_"+String.valueOf(2);
				setEnabledModelOfSpecial((PgGeometryIf) m_specialGeom
						.get(key0), virtmode);
				setEnabledModelOfSpecial((PgGeometryIf) m_specialGeom
						.get(key1), virtmode);
				setEnabledModelOfSpecial((PgGeometryIf) m_specialGeom
						.get(key2), virtmode);
			}
		}
	}

	/**
	 * Enable or disable automatic centering of geometries.
	 */
	public void setAutoCenter(boolean enabled) {
		// The field stores the inverse of the argument: enabling auto-centering clears
		// m_bCentered.
		m_bCentered = !enabled;
	}

	/**
	 * Add a camera listener to display. This listener is then invoked if a mouse
	 * event for moving or selecting a camera happens.
	 */
	public void addCameraListener(PvCameraListenerIf listener) {
		// When the list is first created, the duplicate check is skipped because the list is
		// empty. Later duplicates are warned about and ignored.
		if (m_cameraListener == null) {
			m_cameraListener = new Vector();
		}
		else if (hasCameraListener(listener)) {
			PsDebug
					.warning("listener = " + listener.getName()
							+ " of listener already used.");
			return;
		}
		// add listener to list
		m_cameraListener.addElement(listener);
	}

	public int getNumGeometries() {
		PgGeometryIf[] geometries = getGeometries();
		return geometries == null ? 0 : geometries.length;
	}

	/**
	 * Get array of visible geometries in this viewer. Container of non-visible
	 * geoms are not returned.
	 */
	public PgGeometryIf[] getVisibleGeometries() {
		PvGeometry[] geomLinkArr = getGeometryContainers();
		// The result is null, never an empty array, when there are no containers or none is
		// visible.
		if (geomLinkArr == null || geomLinkArr.length == 0)
			return null;
		int nGeoms = 0;
		for (int i = 0; i < geomLinkArr.length; i++) {
			if (geomLinkArr[i].isVisible()) {
				nGeoms++;
			}
		}
		if (nGeoms == 0)
			return null;
		PgGeometryIf[] geometries = new PgGeometryIf[nGeoms];
		// The second pass must use the same isVisible test as the counting pass, or j would
		// overrun or underfill the array.
		for (int i = 0, j = 0; i < geomLinkArr.length; i++) {
			if (geomLinkArr[i].isVisible())
				geometries[j++] = geomLinkArr[i].getGeometry();
		}
		return geometries;
	}

	/**
	 * Get the grid increments from a previously selected grid orientation.
	 * @param gridOrient grid orientation index: 0 = x, 1 = y, 2 = z
	 * @return grid increments array in respective plane
	 */
	public PdVector getGridIncrements(int gridOrient) {
		if (gridOrient < 0
				|| gridOrient > 2) {
			PsDebug.warning("grid orientation out of bounds, gridOrient = "
					+ gridOrient);
			return null;
		}
		if (m_gridArr == null || m_gridArr[gridOrient] == null)
			return null;
		return m_gridArr[gridOrient].getGridIncrements();
	}

	/**
	 * Set the grid increments for a previously selected grid orientation.
	 * @param gridOrient grid orientation index: 0 = x, 1 = y, 2 = z
	 * @param increments grid increments array in respective plane
	 */
	public void setGridIncrements(int gridOrient, PdVector increments) {
		if (gridOrient < 0
				|| gridOrient > 2) {
			PsDebug.warning("grid orientation out of bounds, gridOrient = "
					+ gridOrient);
			return;
		}
		if (m_gridArr == null || m_gridArr[gridOrient] == null)
			return;
		// The grid is recomputed and updated straight away so that the new spacing shows on the
		// next repaint.
		m_gridArr[gridOrient].setGridIncrements(increments);
		m_gridArr[gridOrient].compute();
		m_gridArr[gridOrient].update(null);
	}

	/**
	 * Get array of all geometries in this viewer. Geometries in geometry
	 * containers not shown are also returned.
	 */
	protected PgGeometryIf[] getAllGeometries() {
		PvGeometry[] geomLinkArr = getAllGeometryContainers();
		if (geomLinkArr == null)
			return null;
		PgGeometryIf[] geometries = new PgGeometryIf[geomLinkArr.length];
		for (int i = 0; i < geomLinkArr.length; i++) {
			geometries[i] = geomLinkArr[i].getGeometry();
		}
		return geometries;
	}

	// ---------------------------------------------------------------------
	// Clipping bounds methods
	// ---------------------------------------------------------------------
	/**
	 * Test for enabled automatically adapted clipping bounds.
	 * @return true if automatically adapted clipping bounds are enabled.
	 */
	public boolean isEnabledClipAutoBounds() {
		return hasPaintTag(2199023255552L);
	}

	/**
	 * Enable or disable clipping bounds.
	 */
	public void setEnabledClipBounds(boolean enabled) {
		setPaintTag(4294967296L, enabled);
		// Disabling only clears the flag. Existing bounds objects are kept with their values, so
		// re-enabling restores them.
		if (enabled==false) return;
		// assure available PuDouble bounds
		assureClipBounds();
	}

	/**
	 * Get minimum and maximum bounds for clipping.
	 * @param index index of direction, 0 = clipping in x, 1 = clipping in y, 2 =
	 *            clipping in z
	 * @return array of 2 for min and max
	 */
	public double[] getClipBounds(int index) {
		if (index < 0 || 2 < index) {
			PsDebug.warning("index out of range [0,2], index = " + index);
			return null;
		}
		// A disabled side is unbounded. The minimum is negative infinity, but the maximum is
		// Double.MAX_VALUE rather than positive infinity.
		double min = Double.NEGATIVE_INFINITY;
		double max = Double.MAX_VALUE;
		if (m_clipBoundMin != null && m_clipBoundMin[index] != null
				&& m_clipBoundMin[index].isEnabled()) {
			min = m_clipBoundMin[index].getValue();
		}
		if (m_clipBoundMax != null && m_clipBoundMax[index] != null
				&& m_clipBoundMax[index].isEnabled()) {
			max = m_clipBoundMax[index].getValue();
		}
		return new double[] {min, max};
	}

	/**
	 * Set minimum and maximum bounds for clipping.
	 * @param index index of direction, 0 = clipping in x, 1 = clipping in y, 2 =
	 *            clipping in z
	 * @param bounds array of 2 for min and max or null to disable this clipping
	 */
	public void setClipBounds(int index, double[] bounds) {
		if (index < 0 || 2 < index) {
			PsDebug.warning("index out of range [0,2], index = " + index);
			return;
		}
		// A null argument disables both sides for this axis only. Bounds that were never created
		// are left alone.
		if(bounds == null) {
			if ((m_clipBoundMin != null && m_clipBoundMin[index] != null)) {
				m_clipBoundMin[index].setEnabled(false);
			}
			if ((m_clipBoundMax != null && m_clipBoundMax[index] != null)) {
				m_clipBoundMax[index].setEnabled(false);
			}
			return;
		}
		if (bounds.length < 2) {
			PsDebug.warning("range array too small");
			return;
		}
		// assure available PuDouble bounds
		assureClipBounds();
		// Only bounds[0] and bounds[1] are read, and the code does not check that min is at most
		// max.
		if (!m_clipBoundMin[index].isEnabled())
			m_clipBoundMin[index].setEnabled(true);
		m_clipBoundMin[index].setValue(bounds[0]);
		if (!m_clipBoundMax[index].isEnabled())
			m_clipBoundMax[index].setEnabled(true);
		m_clipBoundMax[index].setValue(bounds[1]);
	}

	/**
	 * Assure availability of clipping bounds.
	 */
	private void assureClipBounds() {
		// The bounds are created lazily and all start disabled, so clipping is unchanged until
		// setClipBounds enables a side.
		if (m_clipBoundMin == null) {
			m_clipBoundMin = new PuDouble[3];
			m_clipBoundMin[0] = new PuDouble(PsConfig.getMessage(24355),
					this);
			m_clipBoundMin[1] = new PuDouble(PsConfig.getMessage(24356),
					this);
			m_clipBoundMin[2] = new PuDouble(PsConfig.getMessage(24357),
					this);
			for (int i = 0; i < 3; i++) {
				m_clipBoundMin[i].setEnabled(false);
			}
		}
		if (m_clipBoundMax == null) {
			m_clipBoundMax = new PuDouble[3];
			m_clipBoundMax[0] = new PuDouble(PsConfig.getMessage(24358),
					this);
			m_clipBoundMax[1] = new PuDouble(PsConfig.getMessage(24359),
					this);
			m_clipBoundMax[2] = new PuDouble(PsConfig.getMessage(24360),
					this);
			for (int i = 0; i < 3; i++) {
				m_clipBoundMax[i].setEnabled(false);
			}
		}
	}

	/**
	 * Update transformation, axes and camera geometry and notify camera
	 * listeners. State 101 notifies a camera pick, 102 a camera drag and
	 * 103 notifies no listener.
	 */
	protected void updateCameraListener(int state) {
		updateTransMatrix(false);
		// A camera pick (state 101) does not change the view, so recomputing the axes is skipped.
		if (isShowingAxes() && state != 101) {
			recomputeAxes();
		}
		if (isShowingCamera()) {
			recomputeCamera();
			recomputeInterest();
		}
		if (m_currentCamera == null) {
			return;
		}
		if (m_cameraListener == null || m_cameraListener.size() == 0) {
			return;
		}
		// A single event is built and shared by all listeners. Its vertex is the world-space view
		// base at the mouse position, cut to three coordinates.
		PvCameraEvent event = new PvCameraEvent(this, 3);
		event.setCamera(m_currentCamera);
		event.setLocation(m_mousePos);
		PdVector[] pickPos = getWorldFromPickPos(m_mousePos.x, m_mousePos.y,
				(int)(PvCamera.SIZE * PvCamera.Z_STRETCH));
		pickPos[0].setSize(3);
		event.setVertex(pickPos[0]);
		Enumeration enumeration = m_cameraListener.elements();
		while (enumeration.hasMoreElements()) {
			if (state == 101) {
				((PvCameraListenerIf) enumeration.nextElement()).pickCamera(event);
			}
			else if (state == 102) {
				((PvCameraListenerIf) enumeration.nextElement()).dragCamera(event);
			}
			else {
				// An unknown state returns on the first pass of the loop, so no listener is
				// notified. State 103 does the same but without the warning.
				if (state != 103) {
					PsDebug.warning("unknown state = " + state);
				}
				return;
			}
		}
	}

	/**
	 * Check whether the given geometry is contained in the display.
	 */
	public boolean containsGeometry(PgGeometryIf geometry) {
		if (geometry == null) {
			PsDebug.warning("missing argument");
			return false;
		}
		return m_scene.containsGeometry(geometry);
	}

}
