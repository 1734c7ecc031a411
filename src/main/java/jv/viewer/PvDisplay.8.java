package jv.viewer;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MenuContainer;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.MemoryImageSource;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;
import jv.number.PuString;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometryIf;
import jv.project.PvDisplayIf;
import jv.project.PvGeometryListenerIf;
import jv.project.PvLightIf;
import jv.project.PvPickListenerIf;
import jv.thirdParty.ruler.PgAxes;
import jv.vecmath.P_Vector;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Displays a scene, and performs interactive rotation and translation.
 * Rotates and translates the camera and a general model located
 * at its look-at point using mouse movements.
 */
public final class PvDisplay extends Canvas
	implements PvDisplayIf, Runnable, KeyListener, MouseListener,
						MouseMotionListener, ActionListener, Serializable {

	/**
	 * The type of rendering supported by this display.
	 */
	public static int m_renderType = 0;

	/**
	* The rendering canvas used to set up a local render canvas.
	*/
	protected Canvas m_renderCanvas;

	/** Default initial background image file. */
	public String m_defBackgroundImageFile = "images/jvBackground.jpg";

	/** Actual used background image file. A null means unspecified. */
	public String m_backgroundImageFile;

	/** Type of last pick action. */
	 protected int	m_pickType;

	/** Internal update enable flag. */
	protected boolean	m_bIsEnabledUpdate;

	/**
	 * All available lights in scene.
	 * Hashtable key = name (String) , value = light.
	 */
	protected Hashtable m_light;

	/** One of all available lights is active. */
	protected PvLight m_currentLight;

	/**
	 * All available cameras in scene.
	 * Hashtable key = name (String) , value = camera (PvCamera).
	 */
	protected Hashtable m_camera;

	/** One of all available cameras is active. */
	protected PvCamera m_currentCamera;

	/** Scene to paint on this display. */
	protected PvScene m_scene;

	/** Current geometry container. */
	protected PvGeometry m_currentGeom;

	/** Current geometry. */
	protected PgGeometryIf m_geomIf;

	/**
	 * Container with special geometries for display which
	 * are excluded from the general scene geometries.
	 * Key:   name of geometry (String)
	 * Value: special geometry.
	 */
	protected Hashtable	m_specialGeom;

	/** Handling of model & view transformations. */
	protected PvModelCamera m_modelCamera;

	/** Ambient coordinate space dimension. */
	protected int m_ambientDim;

	/** Ambient coordinate space type. */
	protected int m_ambientSpace = 3;

	/** Geometry Listeners to inform about geometry selections. */
	protected transient Vector m_geometryListener;

	/** Pick listeners to inform about pick events. */
	protected transient Vector m_pickListener;

	/** Last picked vertex index in current geometry. */
	protected int	m_pickedVertex;

	/** Background image of the display. */
	protected transient Image m_backgroundImage;

	/** Offscreen image. */
	protected transient Image	m_imageOff;

	/** Z-Buffer stored from last rendering. */
	private transient int[][] m_zBuffer;

	/** Actual height of image. Values < 0 indicates undefined value. */
	protected int m_nHeight = -1;

	/** Actual width of image. Values < 0 indicates undefined value. */
	protected int m_nWidth = -1;

	/** Preferred size of this viewer. */
	protected static Dimension m_preferredSize;

	/** Actual height of offScreen image considering insets. */
	protected int m_heightOff = -1;

	/** Actual width of offScreen image considering insets. */
	protected int m_widthOff = -1;

	/** Scene flags. */
	protected long	m_sceneFlags;

	/** Saved z-buffer enable state. */
	private boolean	m_bSaveEnableZBuffer;

	/** Static flag for fast z-buffering. */
	protected static boolean m_bEnableFastZBuffer = false;

	// Popup Menu
	/** Popup menu for this viewer. */
	protected transient PopupMenu	m_popup;

	// Misc. attributes.
	/** Font used to paint info strings (color etc.). */
	private Font m_infoFont;

	// Antialias variables.
	/** Pixel image for anti aliasing. */
	private transient PiVector m_pixAA;

	/** Memory image for anti aliasing. */
	private transient MemoryImageSource m_misAA;

	/** Memory image chunk size for anti aliasing. */
	private transient int m_misAAChunkSize = -1;

	/** Load/update version of Memory image source for anti aliasing. */
	private transient Image m_image;

	// Bounding box variables.
	/** Default ratio of bounding box size. */
	protected PdVector m_defBoxRatio;

	/**
	 * Current ratio of bounding box size.
	 * m_boxRatio = null indicates off else box ratio.
	 */
	protected PdVector m_boxRatio;

	/**
	 * Points of original full bounding box used for box ratio computation.
	 */
	private PiVector[] m_fullBoxTrans;

	/**
	 * Projected points of bounding box used for box ratio computation
	 */
	private PiVector[] m_boxTrans;

	/** Axes geometry to paint around the scene. */
	protected PgAxes m_axes;

	/**
	 * All display instances of the viewer.
	 */
	protected transient PvDisplay[] m_allDisp;

	/** Action events of the popup menu items registered with this display. */
	private transient Vector m_popupMenuID = null;

	///////////////////////////////////////////////////////////
	// general methods

	/**
	 * Enable internal use of ZBUFFER-values. This ensures
	 * that new drawings have no conflict to existing displays.
	 */
	public void setEnabledZBuffer(boolean bEnable)	{
		// Returning early keeps the paint tag, saved state and buffer unchanged when nothing
		// changes, so repeated calls do not reallocate or reset the scene image source.
		if(isEnabledZBuffer()==bEnable)	// no change
			return;
		// mark scene for repaint
		setPaintTag(131072L,bEnable);
	    m_bSaveEnableZBuffer	= bEnable;
		if( bEnable )
			assureZBuffer( m_widthOff, m_heightOff );
		else {
			// Dropping the buffer frees its memory; the scene's memory image source is reset so
			// the next paint does not reuse data rendered with depth testing.
			m_zBuffer	= null;
			if(m_scene!=null)
				m_scene.resetMIS();
		}
	}

	/**
	 * Provide internal ZBUFFER-values.
	 * @return	Actual ZBuffer-values.
	 */
	protected int[][] getZBuffer()	{
		return m_zBuffer;
	}

	/**
	* Sets the fast Z-Buffer capabilities in a static way.
	* By default it is disabled.
	*/
	public static void setEnabledFastZBuffer(boolean bEnable)	{
		// The state is shared by all running viewers.
		m_bEnableFastZBuffer = bEnable;
	}

	/**
	 * Sets fill display.
	 * @param bEnable true show fill display.
	 */
	public void setEnabledFillDisplay( boolean bEnable) {
		if( bEnable == this.isEnabledFillDisplay()) return;
		setPaintTag(4398046511104L,bEnable);
		Enumeration camera = m_camera.elements();
		while( camera.hasMoreElements())
			((PvCamera)camera.nextElement()).setEnabledFillDisplay(bEnable);
	}

	/**
	 * Reset Z-buffer to unused values.
	 */
	protected void resetZBuffer()	{
		assureZBuffer( m_widthOff, m_heightOff );
		// Each visible row is overwritten from the template row at index m_heightOff, so
		// assureZBuffer must run first; it guarantees that row exists whenever both sizes are
		// positive.
		for( int i=0; i<m_heightOff; i++)
			System.arraycopy( m_zBuffer[m_heightOff], 0, m_zBuffer[i], 0, m_widthOff);
	}

	/**
	 * Ensure that the Z-buffer is allocated and has the given size.
	 * The extra last row holds the reset values.
	 */
	private void assureZBuffer( int nWidth, int nHeight )	{

		// A zero or negative size leaves any existing buffer untouched, including null, so callers
		// must not assume allocation after this call.
		if( nWidth <= 0 || nHeight <= 0)
			return;
		if( m_zBuffer!=null)	{
			// The buffer is kept only when both the row count (height plus the template row) and
			// the row width match; any mismatch reallocates and discards old depth values.
			if( m_zBuffer.length==nHeight+1)	{
				if( m_zBuffer[0].length==nWidth)
					return;	// size fits already
			}
		}
		// Allocates one row more than the visible height; the extra last row holds
		// Integer.MIN_VALUE in every column and is the template that resetZBuffer copies from. A
		// 200x100 panel gets 101 rows of 200 ints.
		m_zBuffer	= new int [nHeight+1][nWidth];
		for( int i=0; i<nWidth; i++)
			m_zBuffer[nHeight][i]	= Integer.MIN_VALUE;
	}

	/**
	 * Change the preferred size for this  viewer.
	 */
	public void setPreferredSize( Dimension dim ) {
		if( dim==null) {
			m_preferredSize = null;
			return;
		}
		// A copy is stored so later changes to the caller's Dimension do not affect the shared
		// preferred size.
		m_preferredSize	= new Dimension(dim);
	}


	/**
	 * Return a sequential list of all geometries including
	 * all leafs of assemblies.
	 * @return  all geometries for rendering.
	 */
	protected PvGeometry[] getGeometryContainers()	{

		// get all geometries including special geometries
		PvGeometry[] cont = getAllGeometryContainers();

		if( cont==null)
			return null;

		// count normal geometries
		int num = 0;
		int i;
		for( i = 0; i<cont.length; i++)
			if( !m_specialGeom.contains(cont[i].getGeometry()) )
				num++;
		// Returns null rather than an empty array when all geometries are special.
		if( num==0)
			return null;
		PvGeometry[] out = new PvGeometry[num];

		// fill normal geometries
		int j = 0;
		for( i = 0; i<cont.length; i++)
			if( !m_specialGeom.contains(cont[i].getGeometry()) )
				out[j++] = cont[i];
		return out;
	}

	//////////////////////////////////////////////////////////////////////////
	// size methods

	/**
	 * Returns the minimal dimensions of this display.
	 */
	public Dimension getMinimumSize() {
		// Always reports 350 by 350, ignoring the render canvas size apart from reusing its
		// Dimension object.
		Dimension dim = m_renderCanvas.getPreferredSize();
		dim.width = 350;  dim.height = 350;
		return dim;
	}

	/**
	 * Returns the preferred dimensions of this display using
	 * either the global or the local preferred size.
	 */
	public Dimension getPreferredSize() {
		Dimension dim;
		if( m_renderType != 2)
			dim = super.getPreferredSize();
		else
			dim = m_renderCanvas.getPreferredSize();
		// The static preferred size is shared by all displays; without it every display prefers
		// 350 by 350.
		if( m_preferredSize!=null) {
			dim.width = m_preferredSize.width;
			dim.height = m_preferredSize.height;
		} else {
			dim.width = 350;
			dim.height = 350;
		}
		return dim;
	}

	/**
	 * Resizes the internal image used for antialising when
	 * the size of this canvas is changed.
	 */
	private void resizeImageAA() {

		// Without anti aliasing, or with tag 8 set, the antialias image is simply the offscreen
		// image.
		if( !isEnabledAntiAlias() || hasPaintTag(8L)) {

			if( m_image!=m_imageOff)
				m_image = m_imageOff;
			return;
		}

		if( m_nWidth <= 0 || m_nHeight <= 0)
			return;

		// The pixel buffer and image source are rebuilt only when the size or scanline width
		// changes; otherwise the existing image keeps being updated.
		if( m_pixAA == null || m_pixAA.getSize() != m_nWidth*m_nHeight
								|| m_misAAChunkSize!=m_nWidth) {
			m_pixAA  = new PiVector( m_nWidth * m_nHeight);
			m_misAAChunkSize = m_nWidth;
			// Setup an empty array.
			m_misAA  = new MemoryImageSource(m_nWidth, m_nHeight, m_pixAA.m_data, 0, m_nWidth);
			// Animated mode lets later pixel changes be sent to the same image without creating a
			// new one.
			m_misAA.setAnimated(true); 
			// Generate an image AA offscreen.
			m_image = m_renderCanvas.createImage(m_misAA);
			
			if(!isEnabledAntiAlias() || hasPaintTag(8L))
				return;
			
			updateMIS_aa();
		}
	}

	/**
	 * gets scene title.
	 */
	public String getSceneTitle() {
		return m_scene.getName();
	}

	/**
	 * Sets scene title.
	 */
	public void setSceneTitle( String name) {
		m_scene.setName(name);
	}

//////////////////////////////////////////////////////////////////////////
// view

	/**
	 * Same as PvDisplay.isShowingBackgroundImage().
	 */
	public boolean isShowingBackImage() {
		return isShowingBackgroundImage();
	}

	/**
	 * Gets show background image status.
	 */
	public boolean isShowingBackgroundImage() {
		if( hasPaintTag( 32L) )
			return true;
		else
			return false;
	}

	/**
	 * Show background image.
	 */
	public void showBackgroundImage( boolean bShow) {
		if( bShow == isShowingBackgroundImage()) return;
		setPaintTag( 32L,bShow);
		if( bShow) {
			if( m_backgroundImage != null) return;
			// Without a chosen file the default file is used and loading is left to
			// setBackgroundImageFile.
			if( m_backgroundImageFile==null) {
				setBackgroundImageFile( m_defBackgroundImageFile);
				return;
			}
			Image bckImage = loadImage( m_renderCanvas, m_backgroundImageFile);
			if( bckImage == null) return;
			setBackgroundImage( bckImage);
		}
	}

	/**
	 * Provides the background image.
	 */
	public Image getBackgroundImage() {
		return m_backgroundImage;
	}

	/**
	 * Sets background image.
	 */
	public void setBackgroundImage( Image image) {
		m_backgroundImage = image;
	}


	/**
	 * Fits the camera for this viewer to the geometry.
	 */
	public boolean fit() {
		return fit( m_currentCamera);
	}

	/**
	* Gets status for depthcue.
	* Depthcue is only allowed in combination with perspective projection.
	*/
	public boolean isShowingDepthcue() {
		// Depth cue is reported only for projection mode 0, whatever the tag says.
		if( m_currentCamera.getProjectionMode() != 0)
			return false;
		if( hasPaintTag(4194304L)) {
			return true;
		}
		else
			return false;
	}

	/**
	 * Shows depthcue.
	 * @param bShow true = show depthcue, false = do not show depthcue.
	 */
	public void showDepthcue( boolean bShow) {
		setPaintTag(4194304L ,bShow);
	}

	/**
	 * Fits the given camera to the geometry.
	 */
	public boolean fit( PvCamera camera) {
		if ( m_scene == null)	return false;
		// Fitting needs a valid offscreen height because the panel aspect ratio divides by it.
		if( m_heightOff<=0)		return false;
		PdVector[] bnd = getFullBounds();
		if( bnd==null)
			return false;

		// Compute new cam point operator.
		camera.setInterest( PdVector.blendNew(0.5, bnd[0], 0.5, bnd[1]));

		// Compute new cam orientation.
		if (getTransformationMode()!=0)	{
			m_modelCamera.setCurrentView(camera.m_view, camera.m_viewInv); // set view matrix only
		}

		// With box ratio enabled the camera distance is derived from the projected box in
		// orthographic view; otherwise the camera fits a sphere whose radius is the box diagonal.
		if( isEnabledBoxRatio()) {
			// calculate distance for symmetric field of view to fit orthogonal box.
			// check whether any bounding box exist
			if( PdVector.sqrDist(bnd[0], bnd[1]) > 1.e-10) {
				// calculate distance from scene extension
				// get field of view
				double fov = camera.getFieldOfView();

				// set orthogonal view
				if( fov!=0.)
					camera.setFieldOfView(0.);

				// project bounding box to panel
				m_boxTrans = projectBndBox( m_fullBoxTrans, bnd);

				// get ratio of dimension of transformed box
				double xRangeTrans = m_boxTrans[1].getEntry(0)-m_boxTrans[0].getEntry(0);
				double yRangeTrans = m_boxTrans[1].getEntry(1)-m_boxTrans[0].getEntry(1);
				// A flat box with yRangeTrans of zero gives an infinite or NaN ratio; the
				// comparison below then takes the y branch or the x branch depending on the sign.
				double rBox 	   = xRangeTrans/yRangeTrans;

				// get ratio of panel dimension
				double rPanel = (double)m_widthOff/(double)m_heightOff;

				double dist = camera.getDist();
				double s;
				// The scale s is pixels per model unit along the dominant axis. For a 400x200
				// panel (rPanel 2) and a box projecting to 10 by 2 units, rBox is 5, so s = 400/10
				// = 40.
				if( rBox > rPanel ) // x dominant
					s = m_widthOff / xRangeTrans;
				else
					s = m_heightOff / yRangeTrans;

				if( s<1.e-10)
					return false;

				double border = 1.2; // 20% border

				// add some more border for title and copyright string
				if( isShowingCopyright()||isShowingTitle())
					border  += 0.1;

				// The distance is changed only when it would move by more than one percent; with
				// border 1.2 and s 40, the distance becomes 1.2*dist/40.
				if( Math.abs(border/s-1.)>0.01)	{
					camera.setDist( border*dist/s);
				}
				// The field of view is set to zero only to project the box; the original value is
				// put back after the distance is computed.
				if( fov!=0.)
					camera.setFieldOfView(fov);	// restore field of view
			} else	{
				// we have no bounding box yet and thus have to take some reasonable value.
				camera.setDist(10.);
			}
		}	else	{
			// compute radius of bounding sphere
			double radius = PdVector.dist( bnd[0], bnd[1] );

			// Degenerate bounds of a single point cannot define a radius, so fitting fails and the
			// camera is left unchanged.
			if (radius<1.e-10)
				return false;
			camera.fit(radius);
		}

		camera.updatePanels( camera);

		updateCameraListener( 101);
		return true;
	}

	////////////////////////////////////////////////////////////////////////
	// Background methods
	////////////////////////////////////////////////////////////////////////

	/**
	* Same as PvDisplay.showBackgroundImage( boolean).
	*/
	public void showBackImage( boolean bShow) {
		showBackgroundImage( bShow);
	}

	/**
	* Sets background image file.
	* Same as PvDisplay.setBackgroundImageFile( String).
	*/
	public void setBackgroundImage( String fileName) {
		setBackgroundImageFile( fileName);
	}

	// Scene flag methods
	/**
	 * Convenience method for accessing scene flags.
	 * This method will return true if the passed constant is set
	 * in the scene flag, false otherwise.
	 */
	public boolean hasPaintTag( long tag) {
		if( (m_sceneFlags&tag) ==0)
			return false;
		else
			return true;
	}

	////////////////////////////////////////////////////////////////////////
	// popup menu methods
	////////////////////////////////////////////////////////////////////////

	/**
	 * Removes the listeners of the registered menu items, clears the
	 * popup menu and detaches it from its parent.
	 */
	public void clearPopupMenu() {

		if( m_popupMenuID == null)
			return;

		int  len = m_popupMenuID.size();
		// Each stored event's source is the menu item whose listener this display registered.
		for( int i = 0; i<len; i++) {
			((MenuItem)((ActionEvent)m_popupMenuID.elementAt(
				i)).getSource()).removeActionListener( this);
		}
		m_popupMenuID = null;
		if( m_popup != null) {
			m_popup.removeAll();
			MenuContainer mContainer = m_popup.getParent();
			if( mContainer != null)
				mContainer.remove( m_popup);
			m_popup   = null;
		}
	}

	///////////////////////////////////////////////////////////////////////
	// axes methods
	///////////////////////////////////////////////////////////////////////

	/**
	 * Gets display axes for scene status.
	 */
	public boolean isShowingAxes() {
		if( hasPaintTag( 1024L) )
			return true;
		else
			return false;
	}

	/**
	 * Shows display axes for scene.
	 */
	public void showAxes( boolean bShow) {
		if( bShow == this.isShowingAxes()) return;
		setPaintTag( 1024L,bShow);
		if( bShow) {
			// Axes are created lazily on first show and registered on every show.
			if( !hasAxes()) createAxes();
			this.registerAxes();
		}	else {
			unregisterAxes();
		}
		update(this);
	}

	/**
	 * Gets display axes for scene.
	 */
	public PgAxes getAxes() {
		return m_axes;
	}

	/**
	 * Sets axes object.
	 */
	public void setAxes( PgAxes axes)	{
		// Any previous axes are unregistered before replacement; passing null also turns axes
		// display off.
		if( m_axes == axes)	return;
		if( m_axes != null)	{
			unregisterAxes();
			m_axes		= null;
		}
		if( axes == null)	{
			this.showAxes( false);
			if( m_axes != null)	{
				m_axes.setDisplay( null);
				m_axes		= null;
			}
		}
		else {
			m_axes			= axes;
			m_axes.setDisplay( this);
			this.registerAxes();
			recomputeAxes();
		}
	}

	////////////////////////////////////////////////////////////////////////
	// public get methods
	////////////////////////////////////////////////////////////////////////

	/**
	 * Provide number of lights.
	 */
	public int getNumLights() {
		if ( m_light == null ) 	return 0;
		else					return m_light.size();
	}

	/**
	 * Gets ambient coordinate space.
	 */
	public int getAmbientSpace() {

		if( m_currentGeom!=null) {
			// Reading the space syncs this display with the current geometry, so a getter call can
			// change m_ambientDim.
			if( m_ambientSpace != m_currentGeom.getAmbientSpace())
				setAmbientSpace( m_currentGeom.getAmbientSpace());
		}
		return m_ambientSpace;
	}

	/**
	 * Sets ambient coordinate space for current geometry.
	 */
	public void setAmbientSpace( int space)	{

		if( m_currentGeom!=null) {
			if( m_currentGeom.getAmbientSpace() != space) {
				m_currentGeom.setAmbientSpace(space);
				if(m_geomIf!=null)
					m_geomIf.setAmbientSpace(space);
			}
		}
		// Maps each space code to its coordinate dimension; any code not listed, including 3,
		// falls back to dimension 3.
		switch( space) {
		case 0:
			m_ambientDim = 1;
			break;
		case 1:
		case 2:
			m_ambientDim = 2;
			break;
		case 6:
		case 7:
		case 8:
			m_ambientDim = 4;
			break;
		case 9:
		case 10:
		case 11:
			m_ambientDim = 5;
			break;
		default:
			m_ambientDim = 3;
			break;
		}
		m_ambientSpace = space;
	}

	////////////////////////////////////////////////////////////////////////
	// public set methods
	////////////////////////////////////////////////////////////////////////

	/**
	 * Enables or disables updating of the display.
	 */
	public void setEnabledUpdate( boolean bUse) {
		m_bIsEnabledUpdate = bUse;
	}

	/**
	 * Gets pick type.
	 * @return the pick type.
	 */
	public int getPickType() {
		return m_pickType;
	}

	/**
	 * Sets pick Type.
	 * @param pickType the pick type to set.
	 */
	public void setPickType( int pickType) {
		m_pickType = pickType;
	}

	/**
	 * Transformed position and direction from world into model frame.
	 * pos, 			vector to transform
	 * dir, 			vector to transform
	 */
	private void getModelFromWorld( PvGeometry geom, PdVector pos, PdVector dir) {
		if( geom==null)
			return;
		getModelFromWorld( geom.getGeometry(), pos, dir);
	}

	/**
	 * Transformed position and direction from world into model frame.
	 * pos, 			vector to transform
	 * dir, 			vector to transform
	 */
	private void getModelFromWorld( PgGeometryIf geom, PdVector pos, PdVector dir) {
		if( geom==null)
			return;
		PdMatrix m;
		if( geom.hasModelMatrix()) {
			m = new PdMatrix( 4);
			m.invert34( geom.getModelMatrix());
			if( pos != null)
				pos.leftMultMatrix( m);
			if( dir != null)
				dir.leftMultMatrix( m);
		}

		if( pos == null)
			return;

		// round position to pixel coordinates
		if( hasPaintTag(1073741824L) ) {
			int length = pos.getSize();
			for (int i = 0; i<length; i++)
				pos.setEntry(i,Math.rint(pos.getEntry(i)));
		}
	}

	/**
	 * Gets all geometries saved for rendering except special geometries.
	 */
	public PgGeometryIf[] getGeometries() {
		PvGeometry[] cont = getGeometryContainers();
		if( cont==null || cont.length==0)
			return null;
		PgGeometryIf[] geom = new PgGeometryIf[ cont.length];
		if( geom.length==0)
		 	return null;
		for( int i = 0; i<cont.length; i++)
			geom[i] = cont[i].getGeometry();
		return  geom;
	}

	/**
	 * Gets whether clipping to bounds is enabled.
	 */
	public boolean isEnabledClipBounds() {
		if( hasPaintTag(4294967296L) )
			return true;
		else
			return false;
	}	

	/** Draws detail information for a vertex.
	  * The vertex is picked in the current geometry.
	  * @param screenX	screen coordinate.
	  * @param screenY	screen coordinate.
	  */
	private void drawDetail( Graphics g, int screenX, int screenY, int scale) {
		if( m_currentGeom == null)
			return;
		int width	= m_nWidth*scale;
		int height	= m_nHeight*scale;
		screenX *= scale;
		screenY *= scale;
		// Get picked vertex information into geometry - curve or surface.
		int vertex = m_currentGeom.pickVertex( pick2Offscreen(screenX,screenY), 12);
		// The previously picked vertex is released before remembering the new one, so at most one
		// vertex holds the pick state; -1 means none was hit.
		if( vertex != m_pickedVertex ) {
			m_currentGeom.releaseVertex( m_pickedVertex, 12);
			m_pickedVertex = vertex;
		}
		if( m_pickedVertex==-1)
			return;

		// get vertex info
		P_Vector point 	= m_currentGeom.getVertex( m_pickedVertex);

		// compile string to display
		String info = "";
		if( hasPaintTag(1099511627776L)) {	// here attribute is taken for display
			String s = point.getURL();
			if( s!=null && s.length()>0) {
				info    = info + PsConfig.getMessage( 24417)+s+"\n";
			}
		}
		if( hasPaintTag(549755813888L)) {
			String s = point.getDetail();
			if( s!=null && s.length()>0) {
				info    = info + PsConfig.getMessage(24418)+s+"\n";
			}
		}
		if( PuString.isEmpty( info))
			return;

		// trim ending '\n'
		if( info.endsWith("\n"))
			info = info.substring(0, info.length()-1);

		// Text is split into lines of at most 25 characters, matching the minimum box width of 25
		// digit widths below.
		String lines[]	= PuString.splitString( info, 25);

		g.setFont( m_infoFont);
		FontMetrics metrics	= g.getFontMetrics();
		int lineHeight = metrics.getHeight();

		// get maximal width of all strings
		int tagWidth	= 25*metrics.charWidth('0');
		for( int i = 0; i<lines.length; i++)
			tagWidth	= Math.max( tagWidth, metrics.stringWidth(lines[i]) );

		int shiftX	= 7*scale;
		int shiftY	= 7*scale;
		int border	= 3*scale;
		// The tag is shifted left or up so the box plus border, offset and a 5 pixel margin stays
		// inside the scaled display.
		screenX	= Math.min( screenX, width -tagWidth -2*border -shiftX -5*scale);
		screenY	= Math.min( screenY, height-lines.length*lineHeight -2*border -shiftY -5*scale);

		g.setColor(Color.white);
		g.fillRect( screenX+shiftX, screenY+shiftY, tagWidth+2*border, lines.length*lineHeight+border);
		g.setColor(Color.black);
		for( int i=0; i<lines.length; i++)
			g.drawString( lines[i], screenX+shiftX+border, screenY+shiftY -border +(i+1)*lineHeight);
	}

	/**
	 * Gets registered geometry listener status.
	 */
	public boolean hasGeometryListener( PvGeometryListenerIf listener) {
		if( m_geometryListener==null)
			return false;
		else
			return m_geometryListener.contains( listener);
	}

	/**
	 * Remove geometry listener.
	 * @return  return true when listener was removed.
	 */
	public boolean removeGeometryListener(PvGeometryListenerIf listener)	{
		if( m_geometryListener==null)
			return false;
		else
			return m_geometryListener.removeElement(listener);
	}

	/**
	 * Add pick listener.
	 */
	public void addPickListener(PvPickListenerIf listener) {
		// Duplicates are refused with a warning, but only once the list exists.
		if( m_pickListener==null)
			m_pickListener = new Vector();
		else if( hasPickListener(listener)) {
			PsDebug.warning( "listener = "+listener.getName()+" of listener already used.");
			return;
		}
		m_pickListener.addElement(listener);
	}

	/**
	 * Add JV key event listener.
	 */
	public void addKeyListener( KeyListener listener ) {
		// With render type 2 input goes to the separate render canvas, so key listeners are
		// attached there.
		if( m_renderType != 2 )
			super.addKeyListener(listener);
		else
			m_renderCanvas.addKeyListener(listener);
	}

	/**
	 * Gets copyright status.
	 */
	public boolean isShowingCopyright() {
		if( hasPaintTag( 524288L) )
			return true;
		else
			return false;
	}

	/**
	 * Shows copyright in scene image.
	 */
	public void showCopyright( boolean bShow) {
		setPaintTag( 524288L,bShow);
	}

	/**
	 * Adds a light to the scene as a special geometry.
	 */
	public boolean addLight(PvLightIf light){
		if (light == null) {
			PsDebug.warning("missing argument");
			return false;
		}
		// check light group
		if( hasLight(light) || (m_light!=null && m_light.get(light.getName())!= null)) {
			PsDebug.warning("light already registered in scene");
			return false;
		}
	
		if ( m_light == null)
			m_light = new Hashtable(2);

		Random random     = new Random(); 	// random generator
		// The shift pair clears the low 16 bits of the time, so keys made within about 65 seconds
		// share this prefix and differ only by the random suffix.
		long   millis     = System.currentTimeMillis() >>> 16 << 16;
		String key	   	= "light"+String.valueOf(millis)+String.valueOf(random.nextInt());
		// The light is stored under the generated key, not its name; the name is only used above
		// to refuse a second light whose name is already a key.
		m_light.put(key,light);
		// select any light as current light
		if( m_currentLight ==null)
			selectLight(light);
		// add special geometry
		m_specialGeom.put( key, light);
		// use geometry addition
		addGeometry( light, 1, true);
		// get current container and mark as special
		PvGeometry cont	= m_scene.getGeometryContainer( light);
		// The container is looked up after addGeometry, so the light must already be in the scene
		// here; lights are excluded from clipping and depth cue.
		cont.setSpecial(true);
		cont.m_bIsClippable = false;
		cont.m_bShowDepthcue = false;
		return true;
	}

	/**
	 * Gets bounding box ratio.
	 * Gets box ratio, a scalar multiplied with the box size defined by
	 * the bounding box of the scene defining the camera center of interest.
	 */
	public PdVector getBoxRatio() {
		return m_boxRatio;
	}

	/**
	 * Sets bounding box ratio.
	 * Sets box ratio as scalar multiplied with the box size defined by
	 * the bounding box of the scene defining the camera center of interest.
	 * Applying the box ratio violates the isometric view ratios of
	 * the scene.
	 */
	public void setBoxRatio(PdVector ratio) {
		setBoxRatioFromPanel(ratio);
		// The default ratio follows the new ratio, or resets to all ones when box ratio is turned
		// off.
		if (m_boxRatio!= null) {
			m_defBoxRatio.copyArray(m_boxRatio);
		}	else 	{
			m_defBoxRatio.setConstant(1.0);
		}
	}

	/**
	 * Enables box ratio.
	 * @param bEnable true=set box ration, false=Default none box ratio.
	 */
	public void setEnabledBoxRatio(boolean bEnable) {
		setPaintTag(8589934592L,bEnable);
		// Enabling without an explicit ratio starts from a copy of the default ratio, so later
		// edits do not change the default.
		if(bEnable &&  m_boxRatio==null)
			m_boxRatio = (PdVector)m_defBoxRatio.clone();
		if( m_currentCamera!=null) {
			m_currentCamera.setBoxRatio(m_boxRatio);
			m_currentCamera.setEnabledBoxRatio(bEnable);
		}
		// set bounding box and ratio to axes - no update.
		if(m_axes!=null) {
			m_axes.setEnabledBoxRatio(bEnable);
			m_axes.setBoxRatio(m_boxRatio);
		}
	}

	/**
	 * Remove first geometry from list with first match to this geometry.
	 */
	public boolean removeGeometry( PgGeometryIf geom)	{
		boolean mayBeUndoAble;
		synchronized( m_scene) {
			if(isShowingAllViews()) {
				int i = 0;
				// The do-while visits exactly indices 0 to 3, so m_allDisp must hold at least four
				// displays when all views are shown; this display is skipped and handled last.
				do {
					if( m_allDisp[i] != this
						&& m_allDisp[i].containsGeometry( geom) ) {
						m_allDisp[i].removeGeometryDoIt(geom);
						m_allDisp[i].update(m_allDisp[i]);
					}
				}	while( ++i < 4);
			}
			// Only the result for this display is returned; removals in the other views do not
			// affect it.
			mayBeUndoAble	= removeGeometryDoIt(geom);
		}
		return	mayBeUndoAble;
	}

	/** Gets current selected geometry.
	  * @return 1st selected geometry.
	  */
	public PgGeometryIf getSelectedGeometry()	{
		if(m_currentGeom==null)
			return null;
		return m_currentGeom.getGeometry();
	}
}
