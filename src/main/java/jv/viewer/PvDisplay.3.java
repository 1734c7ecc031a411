package jv.viewer;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.project.PgGeometryIf;
import jv.project.PvCameraIf;
import jv.project.PvDisplayIf;
import jv.project.PvGeometryListenerIf;
import jv.project.PvPickListenerIf;
import jv.project.PvViewerIf;
import jv.thirdParty.ruler.PgAxes;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/*****************************************************************************
* Canvas on which a scene of several geometries is displayed.
*
* A handler is responsible for the rotation, orthogonal zoom,
* and translation of the geometry seen by
* a camera which sends the computed scene into a buffer.
*****************************************************************************
*/
public final class PvDisplay extends Canvas
		implements PvDisplayIf, Runnable, KeyListener,
			MouseListener, MouseMotionListener, ActionListener, Serializable {

	/*
 	------------------------------------------------------------
 	variables
 	------------------------------------------------------------
	*/
	/**
	 * Inner render canvas.
	 */
	protected Canvas m_renderCanvas;

	/**
	 * Default foreground picture file.
  	 */
	public String m_defForegroundImageFile = "images/jvFrameDefault_sgl.gif";
	public String m_foregroundImageFile;

	/**
	 * Enabling direct selection of geometries incrementally as mouse moves across display.
	 */
	protected boolean m_bDirectSelect = false;


	/**
	 * Name in viewer.
	 */
	protected String m_name;

	/**
	 * Stored name length.
	 */
	private int m_nameLength;

	/**
	 * Font of display name.
	 */
	private Font m_nameFont;

	/**
	 * Content for handlers PsUpdateIf interfaces.
	 * In general, the parent is an applet or frame.
	 */
	protected transient PsUpdateIf m_parent;

	/**
	 * Viewer controlling this display
	 */
	protected transient PvViewerIf m_viewer;

	/**
	* The current light.
	*/
	protected PvLight m_currentLight;

	/**
	 * Light Panel.
	 */
	protected transient PsPanel m_lightPanel = null;

	/**
	 * List of cameras.
	 */
	protected Hashtable m_camera;

	/**
	* The current camera.
	*/
	protected PvCamera m_currentCamera;

	/**
	 * Camera Panel.
	 */
	protected transient PsPanel m_cameraPanel = null;

	/**
	 * Info Panel for display.
	 */
	protected transient PsPanel m_infoPanel = null;

	/**
	 * The geometry displayed on this canvas.
	 */
	protected PvScene m_scene;

	/**
	 * The currently active geometry.
	 */
	protected PvGeometry m_currentGeom;


	/**
	 * The user defined geometries.
	 */
	protected Hashtable m_specialGeom;

	/**
	 * Default major mode of operating in display.
	 */
	protected int m_defModeMajor;

	/**
	 * If true then actions only take place in local geometry coordinates.
	 */
	protected boolean m_bLocalTransform;

	/**
	* The geometry listener are informed about changes of the scene.
	*/
	protected transient Vector m_geometryListener;

	/**
	 * Pick focus allows to retain keyboard control for a picker.
	 */
	protected transient PvPickListenerIf m_pickFocus;

	/**
	* Vertex which has been picked.
	*/
	protected int m_pickedVertex;

	/**
	* Coordinate selected by last picking.
	*/
	protected PiVector m_pick;

	/**
	 * Foreground image for a viewer.
	 */
	protected transient Image m_foregroundImage;

	/**
	 * Temporary offscreen image for display.
	 */
	protected transient Image m_imageOff;

	/**
	 * Height of viewer screen.
	 */
	protected int m_nHeight = -1;

	/**
	 * Width of viewer screen.
	 */
	protected int m_nWidth = -1;

	/**
	 * Standard size of viewer if no size is specified.
	 */
	protected static Dimension m_defSize = new Dimension(300, 50);

	/**
	 * Visualization of viewer height.
	 */
	protected PuInteger m_height;

	/**
	 * Visualization of viewer widht.
	 */
	protected PuInteger m_width;

	/**
	 * View states of Display.
	 */
	protected long m_sceneFlags;

	/**
	 * Default   states of Display.
	 */
	protected long m_sceneDefaults;

	/**
	 * Initial   states of Display.
	 */
	protected long m_sceneInitials;

	/**
	 * Default camera type.
	 */
	protected int m_cameraDefault;

	/**
	* Multiplier for zooming of geometry.
	*/
	protected static float PS_ZOOM = 1000.0f;

	/**
	 * Color fore- and background.
	 */
	protected Color m_foregroundColorDefault;
	protected Color m_backgroundColorDefault;

	/**
	 * Animation thread for rendering.
	 */
	protected transient Thread m_thread;

	/**
	 * If true then lines are freely rotatable.
	 */
	protected boolean m_bMouseShiftConstraint = false;

	/**
	 * Maximum value for sleep time (per loop).
	 */
	protected PuInteger m_sleep;

	/**
	 * Display number of frames per second.
	 */
	protected boolean m_bFpsEnabled = false;


	/**
	 * Display copyright.
	 */
	private String m_copyright;

	private int m_copyrightLength;
	private Font m_copyrightFont;
	private Font m_infoFont;



	/**
	 * Image object to read image.
	 */
	private transient Image m_image;

	/**
	 * Default real height to width ratio of viewer.
	 * Value is defined for the h- and y- axis, i.e.
	 *    boxRatio[0] for x-axis
	 *    boxRatio[1] for y-axis
	 *    boxRatio[2] for z-axis
	 */
	protected PdVector m_defBoxRatio;

	/**
	 * Real height to width ratio of viewer.
	 * Value is defined for the h- and y- axis, i.e.
	 *    boxRatio[0] for x-axis
	 *    boxRatio[1] for y-axis
	 *    boxRatio[2] for z-axis
	 */
	protected PdVector m_boxRatio;


	/**
	 * Default clip bounds usage.
	 */
	protected int m_defClipBoundsType = 0;

	/**
	 * Clip bounds usage type.
	 */
	protected int m_clipBoundsType;


	private static int m_numDisplays = 0;



	/**
	 * Coordinate Axes or ruler object.
	 */
	protected PgAxes m_axes;


	/*
 	------------------------------------------------------------
 	methods
 	------------------------------------------------------------
	*/


	/**
	* Initialize the display.
 	*/
	public void init() {

		if (m_name == null || m_name.length() == 0)
			m_name = PsConfig.getMessage(24320)+" "+m_numDisplays;

		m_sleep.setDefBounds(0, 100, 1, 5);
		m_sleep.setDefValue(30);
		m_sleep.setEnabled(false);

		m_sleep.init();

		setEnabledUpdate(true);

		m_cameraDefault = 0;
		m_bLocalTransform = false;
		m_bMouseShiftConstraint = false;

		// A value of -1 marks the first call. The live flags are captured as the initial state at
		// that point. On any later call all geometries are removed and the captured initial flags
		// are applied again, with the major mode reset to 0.
		if (m_sceneInitials == -1) {
			m_sceneInitials = m_sceneFlags;
			setMajorMode(0);
		}else {
			// remove all geometries
			removeGeometries();
			m_defModeMajor = 0;
			init(m_sceneInitials);
		}
		setTransformationMode(0);
		createDefaultPopupItems();
	}

	/**
	* Initialize display configuration according to given flags.
	* @param flags initialisation flags.
	*/
	protected void init(long flags) {
		// The animation thread is stopped first, so the run loop is not rendering while the flags
		// below are changed one by one.
		stop();
		setForegroundColor(m_foregroundColorDefault);
		setBackgroundColor(m_backgroundColorDefault);
		m_clipBoundsType = m_defClipBoundsType;
		setEnabledClip((flags & 0x400000000L) != 0);
		setEnabledClipBounds((flags & 0x100000000L) != 0);

		// The camera is selected before the paint tags and sizes are applied. The calls at the end
		// of this method reset, update and size the bounding box through m_currentCamera, so it
		// has to be set here.
		selectCamera(m_cameraDefault);

		m_pickedVertex= -1;
		m_pick.setConstant(0);

		// Most tags are copied to the same bit that is tested in flags. Tag 8192 reads flag
		// 0x2000, which is the same bit written in hex.
		setPaintTag(1L,          (flags & 1L)          != 0);
		setPaintTag(2L,          (flags & 2L)          != 0);
		setPaintTag(4L,          (flags & 4L)          != 0);
		setPaintTag(8192L,       (flags & 0x2000L)     != 0);
		setPaintTag(16L,         (flags & 0x10L)       != 0);
		setPaintTag(256L,        (flags & 0x100L)      != 0);
		setPaintTag(1073741824L, (flags & 0x40000000L) != 0);
		setPaintTag(2048L,       (flags & 0x800L)      != 0);
		setEnabled3DLook((flags & 0x2000000000L)!= 0);

		setEnabledAdaptiveSize((flags & 0x4000000000L)!= 0);
		setEnabledAnimation((flags & 0x40000L) != 0);
		setEnabledAntiAlias((flags & 0x40L) != 0);
		showAxes(    (flags & 0x400L)     != 0);
		// When the axes flag is off, the axes object is also dropped, not only hidden, so the next
		// showAxes builds it again.
		if (!((flags & 0x400L)     != 0))
			setAxes(null);


		// setup of bounding box:
		showBndBox(  (flags & 0x80L)   != 0);
		setEnabledBoxRatio((flags & 0x200000000L) != 0);
		// The default box ratio is applied only when box-ratio mode is enabled. Otherwise
		// m_boxRatio keeps whatever value it had before.
		if (isEnabledBoxRatio())
			setBoxRatio(m_defBoxRatio);

		showBackgroundImage((flags & 0x20L)!= 0);
		showForegroundImage((flags & 0x4000000L)!= 0);

		showCamera   ((flags & 0x800000000L)      != 0);
		showCopyright((flags & 0x80000L)   != 0);
		showDepthcue(   (flags & 0x400000L)  != 0);
		setEnabledDoubleBuffer((flags & 0x1000000L) != 0);
		showEdgeAura((flags & 0x200000L)    != 0);
		showEdgesOnce( (flags & 0x100000L) != 0);
		setEnabledFillDisplay((flags & 0x40000000000L) != 0);

		showFrame((    flags & 0x200L)     != 0);
		showGrid((flags & 0x8000L) != 0);
		showInterest((flags&	0x1000000000L)  != 0);


		showMagnet(  (flags & 0x1000L)    != 0);
		setEnabledMagnetTmp(false);
		setEnabledPainters((flags & 0x10000L)    != 0);
		showTitle ( (  flags & 0x80000000L)    != 0);
		setEnabledZBuffer((flags & 0x20000L)  != 0);

		// The camera is reset, the bounding box recomputed and the camera updated only after every
		// flag is applied, so the view is fitted to the final configuration.
		setCurrentMajorMode(m_defModeMajor);
		showAllViews(	(flags & 0x8000000L)  != 0);
		m_currentCamera.reset();
		recomputeBndBox();
		m_currentCamera.update(m_currentCamera);
	}

	/**
	* Get camera info panel.
 	*/
	public PsPanel getCameraPanel() {
		// The panel is rebuilt whenever the configured language has changed, so its labels follow
		// the current language. If there is no camera, the stale or null panel is returned.
		if (m_cameraPanel == null
			|| !m_cameraPanel.getLanguage().equals(PsConfig.getLanguage()))
		{
			if (m_currentCamera != null)
				m_cameraPanel = m_currentCamera.getInfoPanel();
		}
		return m_cameraPanel;
	}


	/**
	* Get current light info panel.
 	*/
	public PsPanel getLightPanel() {
		if (m_lightPanel == null) {
			PvLight_IP p = new PvLight_IP();
			// The panel is attached to the light as its "Info" inspector only when the light has
			// none yet. In every other case it is bound to this display directly.
			if (m_currentLight != null && !m_currentLight.hasInspector("Info"))
				m_currentLight.addInspector("Info", p);
			else
				p.setDisplay(this);
			m_lightPanel = p;
		}
		return m_lightPanel;
	}

	/**
	 * Sets the height to width ratio of the bounding box.
	 * The new ratio is passed to the current camera and the axes.
	 * @param dNewBndBox new box values for visualizations, or null to remove the ratio.
	 */
	protected void setBoxRatioFromPanel(PdVector dNewBndBox) {
		// The first non-null ratio is cloned, and later ones are copied into that same vector. The
		// caller's vector is never kept, so changing it afterwards has no effect here.
		if (dNewBndBox == null)
			m_boxRatio = null;
		else if (m_boxRatio == null)
			m_boxRatio = (PdVector) dNewBndBox.clone();
		else
			m_boxRatio.copyArray(dNewBndBox);

		if (m_currentCamera != null)
			m_currentCamera.setBoxRatio(m_boxRatio);
		if (m_axes != null)
			m_axes.setBoxRatio(m_boxRatio);
	}

	/**
	* Check if automatic direct selection of geometries is on.
	* @return true if on.
	*/
	public boolean isEnabledDirectSelect() {
		return m_bDirectSelect;
	}


	/**
	* Stop animation thread and fps display if active.
	*/
	public void stop() {
		// Clearing m_thread is the only stop signal given here. The thread object itself is not
		// interrupted.
		if (m_thread != null) {
			m_thread = null;
		}
		if (m_bFpsEnabled) {
			m_bFpsEnabled = false;
			// The fps check box and label are reset only while the info panel is showing. If it is
			// hidden, only the flag is cleared.
			if (m_infoPanel != null && m_infoPanel.isShowing()) {
				((PvDisplay_IP) m_infoPanel).m_cFps.setState(m_bFpsEnabled);
				((PvDisplay_IP) m_infoPanel).m_lFps.setText(PsConfig.getMessage(24261));
				m_sleep.setEnabled(false);
			}
		}
	}

	/**
	* Enable or disable adaptive image size.
	* If adaptive size is enabled, the display automatically adapts to the
	* given screen size as much as possible.
	*/
	public void setEnabledAdaptiveSize(boolean bEnable) {
		setPaintTag(274877906944L,	bEnable);
	}

	/**
	* Check if external painters ared executed during display refresh in addition to predefined ones.
	*/
	public boolean isEnabledPainters() {
		return hasPaintTag(65536L);
	}

	/**
	* Remove all geometries from scene and announce it to all geometry listeners.
	*/
	protected void removeGeometriesDoIt() {
		// Each geometry is detached from this display before its container leaves the scene.
		// Listeners are told only about geometries that are not user defined.
		PvGeometry[] geoms = getGeometryContainers();
		if (geoms == null)
			return;

		for (int i=0; i<geoms.length; i++) {
			PgGeometryIf geom = geoms[i].getGeometry();
			geom.removeDisplay(this);
			m_scene.removeGeometry(geoms[i]);
			// m_specialGeom is read without a null check whenever listeners exist, so it has to be
			// non-null at that point.
			if (m_geometryListener != null && !m_specialGeom.contains(geom)) {
				Enumeration e = m_geometryListener.elements();
				while (e.hasMoreElements())
					((PvGeometryListenerIf)e.nextElement()).removeGeometry(geom);
			}
		}

		// reset current geometry afterwards
		setCurrentGeometry(null);
	}
	/**
	 * Delete a geometry from the listener.
	 * @param geom The geometry.
	 * @return false if the geometry is not registered, else true.
	 */
	private boolean removeGeometryDoIt(PgGeometryIf geom) {
		if (geom == null)
			return true;

		// A null geometry counts as a successful removal. An unregistered geometry returns false
		// and changes nothing.
		if (!containsGeometry(geom)) {
			PsDebug.message("geometry="+geom.getName()+" not registered in listener");
			return false;
		}


		geom.removeDisplay(this);
		PvGeometry container = m_scene.getGeometryContainer(geom);
		PvGeometry removed = m_scene.removeGeometry(container);
		if (m_geometryListener != null && !m_specialGeom.contains(geom)) {
			Enumeration e = m_geometryListener.elements();
			while (e.hasMoreElements())
				((PvGeometryListenerIf)e.nextElement()).removeGeometry(geom);
		}
		// The code compares m_currentGeom with the container that was just removed. When they
		// differ, the selection changes: to no geometry if the removal found nothing or was user
		// defined, otherwise to the removed geometry itself.
		if (m_currentGeom != removed) {
			if (removed == null
			 || removed.getGeometry() == null
			 || m_specialGeom.contains(removed))
				selectGeometry(null);
			else
				selectGeometry(removed.getGeometry());
		}
		checkIfZBufferIsRequired();
		return true;
	}

	/**
	 * Start animation thread if not already running.
	 */
	public void start() {
		// start Animation Thread if not already running
		if (m_thread == null) {
			// The thread is created only when none is stored, so repeated start calls never launch
			// a second render loop.
			m_thread = new Thread(this, PsConfig.getProgram()
				+": "+PsConfig.getMessage(12014));
			m_thread.setPriority(5);
			m_thread.start();
		}
	}


	/**
	 * Set scene on Burning Canvas.
	 */
	public void burn() {
		if (m_scene == null)
			return;
		// The burning flag is set only around this one paint call with a null Graphics. The scene
		// sees it as true only during this render.
		m_scene.m_bIsBurning = true;
		m_scene.paint(null, this);
		m_scene.m_bIsBurning = false;
	}

	/**
	* Check whether foreground image is shown.
	*/
	public boolean isShowingForegroundImage() {
		return hasPaintTag(67108864L);
	}

	/**
	* Display foreground picture in viewer.
	* @param bEnable true to display picture.
	*/
	public void showForegroundImage(boolean bEnable) {
		// Verify possible state change
		if (bEnable == isShowingForegroundImage())
			return;
		// The tag is stored before the image is loaded. The tag stays set even if loading fails
		// and returns early.
		setPaintTag(67108864L, bEnable);
		if (bEnable) {
			// Create foreground picture if not already created.
			if (m_foregroundImage != null)
				return;
			// When no file name is set, the default file is set through the setter instead of
			// being loaded directly in this branch.
			if (m_foregroundImageFile == null) {
				setForegroundImageFile(m_defForegroundImageFile);
			}else {
				Image foregroundImage= loadImage(m_renderCanvas,
								    m_foregroundImageFile);
				if (foregroundImage == null)
					return;
				setForegroundImage(foregroundImage);
			}
		}
	}

	/**
	* Get predefined foreground image.
	*/
	public Image getForegroundImage() {
		return m_foregroundImage;
	}

	/**
	* Set predefined foreground image.
	* @param	foregroundImage		The given foreground image.
	*/
	public void setForegroundImage(Image foregroundImage) {
		m_foregroundImage= foregroundImage;
	}

	/**
	 * Get image of viewer.
	*/
	public Image getImage() {
		return m_image;
	}

	/*****************************************************************************
	 * display elements
	 *****************************************************************************
	 */


	/**
	 * Scale copyright, name and info fonts by the given factor.
	 */
	private void resizeFonts(int iFactor) {
		Font f;
		f = PsConfig.getFont(0);
		m_copyrightFont = new Font(f.getName(),f.getStyle(),f.getSize()*iFactor);
		// Measured widths are taken from the scaled fonts. With a factor of 2, a 12-point base
		// font becomes 24 points, and the stored length doubles with it.
		m_copyrightLength = m_renderCanvas.getFontMetrics(m_copyrightFont).stringWidth(m_copyright);

		if (m_name != null) {
			f = PsConfig.getFont(4);
			m_nameFont = new Font(f.getName(),f.getStyle(),f.getSize()*iFactor);
			m_nameLength = m_renderCanvas.getFontMetrics(m_nameFont).stringWidth(m_name);
		}
		f = PsConfig.getFont(1);
		m_infoFont= new Font(f.getName(),f.getStyle(),f.getSize()*iFactor);
	}


	/**
	 * Updates image using graphics object according to image size.
	 * @param g Graphics to draw to.
	 * @param image Image to draw & scale.
	 * @param mode Mode how to draw: 0 centered, 1 best fit, 2 fit, 3 tiled.
	 * @param width Draw width.
	 * @param height Draw height.
	 * @param dScale Scale factor for width and height.
	 */
	private static void drawImage(Graphics g, Image image,
		int mode, int width, int height, double dScale)
	{

		// Adding 0.5 before the int cast rounds to the nearest pixel. For example, a scale of 1.5
		// times a width of 301 gives 451.5, which becomes 452.
		int iWindowWidth= (int) (dScale*width +0.5);
		int iWindowHeight=(int) (dScale*height+0.5);

		int iImageWidth= (int) (dScale*image.getWidth(null) +0.5);
		int iImageHeight=(int) (dScale*image.getHeight(null)+0.5);

		switch (mode) {
			case 0:
				g.drawImage(image,
					(iWindowWidth -iImageWidth) >> 1,
					(iWindowHeight-iImageHeight)>> 1,
					iImageWidth, iImageHeight, null);
				break;
			case 1:
				// The larger axis ratio decides the shrink. An image of 600x200 in a 300x300
				// window gives a ratio of 2, so it is drawn at 300x100 and centred. Smaller images
				// are never enlarged.
				double dRatio= Math.max((double) iImageWidth/(double) iWindowWidth,
								  (double) iImageHeight/(double) iWindowHeight);
				if (dRatio > 1.0) {
					iImageWidth= (int) (iImageWidth/dRatio);
					iImageHeight=(int) (iImageHeight/dRatio);
				}
				g.drawImage(image,
					(iWindowWidth-iImageWidth)>>1,
					(iWindowHeight-iImageHeight)>>1,
					iImageWidth, iImageHeight, null);
				break;
			case 2:
				g.drawImage(image, 0, 0, iWindowWidth, iWindowHeight, null);
				break;
			case 3:
				// One extra tile per axis covers the partial tile at the edge. A width of 300 with
				// 128-pixel tiles gives 3 columns. The tile size must be nonzero.
				int nX= 1 + iWindowWidth/iImageWidth;
				int nY= 1 + iWindowHeight/iImageHeight;
				for (int y=0; y<nY; ++y)
					for (int x=0; x<nX; ++x)
						g.drawImage(image, x*iImageWidth, y*iImageHeight, iImageWidth, iImageHeight, null);
				break;
		}
	}

	/**
	 * Resize all offscreen images.
	 */
	public boolean resizeImage() {
		// verify if recomputation is necessary
		if (isEnabledExternalRendering())
			return true;
		// check if there are good values
		Dimension size= getSize();
		// A zero-sized canvas, for example before layout, reports failure, and no buffers are
		// created.
		if (size.width == 0 || size.height == 0)
			return false;
		// check if already correct
		if (m_imageOff != null && size.width == m_nWidth && size.height == m_nHeight)
			return true;

		// The first real size seen replaces the shared static default size for all displays.
		if (m_nHeight ==-1) {
			m_defSize	= size;
		}
		m_nHeight= size.height;
  		m_nWidth = size.width;
		m_height.setValue(size.height);
		m_width .setValue(size.width);

		// enable size changes only if a parent frame is present:
		boolean bEnable = hasParentFrame() != null;
		m_height.setEnabled(bEnable);
		m_width .setEnabled(bEnable);

		// resize display buffers:
		resizeImagePick();

		// resize current off screen image (either double or non-double buffer):
		resizeImageOff();

		// resize anti-aliasing image images:
		resizeImageAA();

		return true;
	}

	private static String getModeMessage(String[] names, int modeNumber) {
		// A missing or too-short name array gives an empty string, not an exception. A negative
		// modeNumber still throws.
		if (names != null && names.length > modeNumber)
			return names[modeNumber];
		else
			return "";
	}


	/*****************************************************************************
	 * visibility modus switches
	 *****************************************************************************
	 */

	public void releasePickFocus() {
		m_pickFocus = null;
	}



	/**
	 * Checks existence of camera of specified type.
	 * @param cameraType type of camera.
	 * @return true if it exists.
	 */
	public boolean hasCamera(int cameraType) {
		// Types outside the CAMERA_NAME range are rejected with a warning, so the array lookup
		// below cannot throw.
		if (cameraType < 0 || PvCameraIf.CAMERA_NAME.length <= cameraType) {
			PsDebug.warning("camera type out of range = "+cameraType);
			return false;
		}
		if (m_camera.get(PvCameraIf.CAMERA_NAME[cameraType]) == null)
			return false;
		else
			return true;
	}

 	/**
	 * Destroys camera of specified type.
	 * @param cameraType camera type.
	 * @return true if successful.
	 */
	public boolean removeCamera(int cameraType) {
		if (cameraType < 0 || PvCameraIf.CAMERA_NAME.length <= cameraType)
			return false;
		if (m_camera.remove(PvCameraIf.CAMERA_NAME[cameraType]) == null)
			return false;
		else
			return true;
	}

	public void setParent(PsUpdateIf	parent)		{ m_parent= parent; }

	/**
	 * Set or clear a paint tag of the display.
	 * @param tag Tag to modify.
	 * @param bEnable true to set, false to clear the tag.
	 */
	public void setPaintTag(long tag, boolean bEnable) {
		if (bEnable) {
			// Enabling writes the tag into both the defaults and the live flags, so the two words
			// stay equal for every bit set through this method.
			m_sceneDefaults |= tag;
			m_sceneFlags    |= tag;
			if ((tag & 8L) != 0) {
				// Setting tag 8 copies this class's zoom multiplier into PvGeometry.PS_ZOOM,
				// truncated to an int, and returns before any other handling, so a mask combining
				// 8 with 0x800 never hides geometries.
				PvGeometry.PS_ZOOM = (int) PS_ZOOM;
				return;
			}
			// hide all visible geometries except the current and the user defined ones
			if ((tag & 1L) == 0 && (tag & 0x800L) != 0) {
				PvGeometry[] geoms = getGeometryContainers();
				if (geoms == null)
					return;
				for (int i=0; i<geoms.length; i++) {
					if (geoms[i].isVisible()) {
						PgGeometryIf geom = geoms[i].getGeometry();
						if (geoms[i] != m_currentGeom && !m_specialGeom.contains(geom)) {
							geoms[i].setVisible(false);
							geom.setVisible(false);
						}
					}
				}
				return;
			}
		}else {
			// PvGeometry.PS_ZOOM goes back to 1 only when tag 8 was set before this call. Clearing
			// a tag that was already clear leaves the shared zoom value alone.
			if (hasPaintTag(8L) && (tag & 8L) != 0)
				PvGeometry.PS_ZOOM = 1;
			m_sceneDefaults &= ~tag;
			m_sceneFlags    &= ~tag;
		}
	}



	/*****************************************************************************
	 * constructors
	 *****************************************************************************
	 */
	public PvDisplay()																{ this(null, null); }

	public PvDisplay(PvViewerIf viewer) {
		this(viewer.getApplet(), viewer.getFrame());
		m_viewer = viewer;
	}
}
