package jv.viewer;

import java.applet.Applet;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.IOException;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import jv.number.PdColor;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsMainFrame;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.project.PgGeometryIf;
import jv.project.PvDisplayIf;
import jv.project.PvLightIf;
import jv.project.PvPickEvent;
import jv.project.PvPickListenerIf;
import jv.project.PvViewerIf;
import jv.thirdParty.ruler.PgAxes;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
* The class PvDisplay displays a scene and camera in a canvas.
* Implemented event listeners are of type MouseListener, MouseMotionListener and
* KeyListener.
*/
public final class PvDisplay extends Canvas
							 implements PvDisplayIf, Runnable,
							 			KeyListener,
										MouseListener, MouseMotionListener,
										ActionListener, Serializable
{ 
	/**
	 * Rendering type of display.
	 */
	public static int m_renderType			= 0;

	/**
	 *  Canvas used for rendering.
	 */
	protected Canvas m_renderCanvas;

	protected boolean m_bMouseInside		= false;

	/**
	 * display name.
	 */
	protected String  m_name;
	private   int	  m_nameLength;
	private	  Font	  m_nameFont;

	/**
	 * display mode.
	 */
	protected boolean m_bIsEnabledRepaint;
	protected boolean m_bIsEnabledInspection;

	/**
	 * Applet containing the display.
	 */
	private transient Applet	m_applet;

	/**
	 * The parent containing the panel.
	 */
	protected transient PsUpdateIf	m_parent;

	/**
	 * Current viewer.
	 */
	protected transient PvViewerIf	m_viewer;

	/**
	 * Rendering information of display.
	 */
	protected int		     m_lightingModel	= 0;

	/**
	 * Light sources.
	 */
	protected Hashtable 	 m_light;

	/**
	 * The current light panel if open.
	 */
	protected transient PsPanel 	 m_lightPanel = null;


	/**
	 * Reference on active camera.
	 */
	protected PvCamera m_currentCamera;

	/**
	 * The information panel if open.
	 */
	protected transient PsPanel 	 m_infoPanel  = null;

	/**
	 * Reference on scene.
	 */
	protected PvScene m_scene;

	/**
	 * Current geometry the camera is applied to.
	 * Set to null if no geometry selected.
	 */
	protected PvGeometry m_currentGeom;

	/**
	 * List of geometry entities with special treatment in PvDisplay.
	 * This are lights.
	 */
	protected Hashtable m_specialGeom;

	/**
	 * Camera used for interactive transformation of geometries.
	 */
	protected PvModelCamera m_modelCamera;

	/**
	 * List of pick listener.
	 */
	protected transient Vector	m_pickListener;

	/**
	 * Focus right now.
	 */
	protected transient PvPickListenerIf m_pickFocus;

	/**
	 * Resize method for background image.
	 */
	protected int		m_backgroundImageFit;

	/**
	 * Height of scene.
	 */
	protected int	 	m_nHeight = -1;
	/**
	 * Width of scene.
	 */
	protected int 		m_nWidth = -1; 

	/**
	 * Foreground color of display.
	 */
	protected PdColor	m_foregroundColor;

	/**
	 * Default foreground color of display.
	 */
	protected Color		m_foregroundColorDefault;

	/**
	 * Show Coordinates of Vertices.
	 */
	protected boolean	m_bEnableTag;

	/**
	 * Thread for animation in PvDisplay.
	 */
	protected transient Thread		m_thread;

	/**
	 * True while painting.
	 */
	protected boolean m_bDrawing			= false;

	/**
	 * Constraint of mouse translation.
	 */
	private int		  m_mouseShiftConstraint;

	/**
	 * Integer variable for the sleep time of thread.
	 */
	protected PuInteger m_sleep;


	/**
	 * Measure frames per second of the animation thread.
	 */
	protected boolean 	m_bFpsEnabled 		= false;
	private long		m_period			= 2;
	private int			m_pCount;

	/**
	 * Interchange image for double buffering and anti-aliasing.
	 */
    private transient Image	m_image; 

	/**
	 * Default clip Bounds type of display.
	 */
	protected int   	m_defClipBoundsType		= 0;
	/**
	 * Current clip Bounds type of display.
	 */
	protected int   	m_clipBoundsType;
	/**
	 * Minimum scene clipping bound.
	 */
	protected PuDouble[] m_clipBoundMin;
	/**
	 * Maximum scene clipping bound.
	 */
	protected PuDouble[] m_clipBoundMax;

	/**
	 *  Axes which are drawn if selected.
	 */
	protected PgAxes	m_axes;


	/**
	 * Array of points from a freehand drawing stroke.
	 */
	private Vector m_drawnStroke = null;

	/**
	 * true while freehand drawing strokes.
	 */
	private boolean m_bHandDrawing = false;

	/** position of previous mouse loc */
	private int m_prevMouseX=-1, m_prevMouseY=-1;
	/** position of current mouse loc */
	private int m_currMouseX=-1, m_currMouseY=-1;

	/** Coordinates of first 4 points in a stroke */
	private int  m_xCorner[] = new int[4];
	private int  m_yCorner[] = new int[4];

	/** size of freehand marker */
	private int  m_strokeSize=10;

	/** previous steering direction running in Fly mode */
	private PdVector m_prevSteer = new PdVector(3);

	/** true while repaint not yet finished */
	private boolean m_bHasDonePaint = true;

	/** true for the moment magnet is on and will be off for next interaction */
	private boolean m_bIsShowingMagnetTmp = false;

	/**
	 * Object for Popup menu used for selecting interactions.
	 */
	private transient Vector m_popupMenuID = null;

	/**
	 * Menu item, opening help.
	 */
	private transient MenuItem  	m_menuHelp  = null;

	/**
	 * Menu item, opening about dialog.
	 */
	private transient MenuItem  	m_menuAbout  = null;

	/**
	 * Menu item, closing viewer.
	 */
	private transient MenuItem  	m_menuClose  = null;

	/**
	 * Menu item, exiting viewer.
	 */
	private transient MenuItem  	m_menuExit   = null;

	/** Step size of camera movement in Fly mode. */
	private double speed = 0.01;

	/** Measured frames per second. */
	private double fps = 0.0;

	// -------------------------------------------------------------------
	// Interface Runnable
	// -------------------------------------------------------------------

	/**
	 * Run camera and translate it if animation is selected.
	 */
	public void run()
	{
		// Frame counting only runs if m_bFpsEnabled is already true when the thread starts;
		// enabling it later measures from last = 0, so the first average covers the whole epoch
		// time and is near zero.
		double now, last=0.0;
		/* Determine frames per second */
		if (m_bFpsEnabled) {
			m_pCount = 0;
			last = (new Date()).getTime();
		}
		// The loop ends once m_thread is set to null from outside; the check after the animation
		// step skips the sleep so a stop request takes effect at once.
		while( m_thread != null) {
			// No animation step is taken while paint() is running, so the camera is never moved
			// halfway through drawing a frame.
			if (!m_bDrawing) {
				if( isEnabledAnimation()) {
					boolean b;
					if (isEnabledLocalTransform()){
						b = true;
					}
					else {
						// Without a local transform, the flag passed on is true only for camera
						// mode 17 with projection mode 0 and shift constraint 2.
						b = m_currentCamera.getMode()==17 &&
						 	m_currentCamera.getProjectionMode() ==0 &&
							m_mouseShiftConstraint == 2;
					}
					if (getTransformationMode() == 0) {
						m_currentCamera.mouseAnimate(b);
					}
					else {
						m_modelCamera.mouseAnimate();
					}

					// trigger update messages from viewer to listeners.
					boolean bClear = hasPaintTag(1L);
					// Paint tag 1 is cleared while listeners are told of the camera change, so
					// their updates do not paint the display; the old value is put back after.
					setPaintTag(1L, false);
					updateCameraListener(101);
					setPaintTag(1L, bClear);

					repaint();
				}
				else if( getMajorMode() == 19) {
					// The interest point is cloned because it is changed in place below; the
					// position is only read.
					PdVector interest = (PdVector)m_currentCamera.getInterest().clone();
					PdVector position  = m_currentCamera.getPosition();
					// The new interest is first blended towards the previous steering direction,
					// then pushed away from the camera by the factor speed. With speed 0.01 the
					// result is 1.01*interest - 0.01*position, a step of 1% of the
					// camera-to-interest distance.
					interest.blendBase(interest, 0.1, m_prevSteer);
					interest.blend(1.0 + speed, interest, -speed, position);
					m_currentCamera.setInterest( interest);
					// The up vector is cloned before setViewDir and set again afterwards, so
					// changing the view direction does not also change it.
					PdVector upVec = (PdVector)m_currentCamera.getUpVector().clone();
					PdVector viewDir = PdVector.subNew(interest, position);
					// If interest and position coincide the view direction cannot be normalized
					// and run() returns, which ends the animation thread for good.
					if (!viewDir.normalize())
						return;
					m_currentCamera.setViewDir(viewDir);
					m_currentCamera.setUpVector( upVec);
					m_currentCamera.update(m_currentCamera);
				}
				else {
					repaint();
				}
			}
			if( m_thread == null) break;
			try {
				// The pause comes from m_sleep in milliseconds; an interrupt only shortens this
				// pause and does not stop the loop.
				Thread.sleep( m_sleep.getValue());
			} catch( InterruptedException e) {;}
			if (m_bFpsEnabled) {
				now = (new Date()).getTime();
				// The rate is refreshed at most every m_period seconds. Each new measurement is
				// averaged with the previous fps, so a jump is only half shown at first.
				if (now - last > m_period * 1000) {
					fps = (fps+(m_pCount)/((now-last)/1000.0))/2.0;
					if (m_infoPanel != null && m_infoPanel.isShowing()) {
						((PvDisplay_IP)m_infoPanel).m_lFps.setText(
								String.valueOf((int)(fps*100)/100.0 ));
					}
					last = now;
					m_pCount = 0;
				}
			}
		}
	}

	/**
	 * Return the bounding box of the scene.
	 * The bounding box of the scene seen is different to the one
	 * of the scene only if one of then axes limits exceed
	 * the scene limits.
	 * Take clipping bounds into account also.
	 */
	private PdVector[] getFullBounds() {
		// The bounds from the scene are changed in place below, so the caller receives the widened
		// or clipped values.
		PdVector bounds[] = m_scene.getBounds();
		if( bounds == null) return null;
		if( hasAxes() && isShowingAxes()) {
			PdVector axesBounds[] = m_axes.getBounds();
			// Only the first three coordinates, x, y and z, are merged.
			for( int i = 0; i < 3; i++) {
				if( axesBounds[0].getEntry(i) < bounds[0].getEntry(i))
					bounds[0].setEntry(i, axesBounds[0].getEntry(i));
				if( axesBounds[1].getEntry(i) > bounds[1].getEntry(i))
					bounds[1].setEntry(i, axesBounds[1].getEntry(i));
			}
		}
		// Clipping runs after the axes merge, so clip bounds also cut off axes that stick out past
		// them.
		if( isEnabledClipBounds()) {
			for( int i = 0; i < 3; i++) {
				if( bounds[0].getEntry(i) < m_clipBoundMin[i].getValue())
						bounds[0].setEntry(i, m_clipBoundMin[i].getValue());
				if( bounds[1].getEntry(i) > m_clipBoundMax[i].getValue())
						bounds[1].setEntry(i, m_clipBoundMax[i].getValue());
			}
		}
		return bounds;
	}

	/**
	 * Paint tag 8192 holds the clear-screen state.
	 */
	public boolean isEnabledClearScreen()	{return hasPaintTag(8192L);}

	/**
	 * Send mark pick event to attached listeners.
	 */
	private void informMarkListener( boolean bMark, PgGeometryIf geom, PiVector markBox) {
		// Create picked event and distribute it.
		PvPickEvent event = new PvPickEvent( 3);
		event.setSource( this);
		event.setGeometry( geom);
		event.setMarkBox( markBox );
		PdVector marker[] = markBox2World( markBox);
		event.setMarkBoxWorld(marker );

		// A listener holding the pick focus gets the event alone; the other pick listeners are
		// only told when no focus is set.
		if(    m_pickFocus != null) {
			if( bMark)	m_pickFocus.markVertices( event);
			else 		m_pickFocus.unmarkVertices( event);
		}
		else if( m_pickListener != null) {
			for( Enumeration elements = m_pickListener.elements(); elements.hasMoreElements();) {
				PvPickListenerIf pickListener = (PvPickListenerIf)elements.nextElement();
				if( bMark)	pickListener.markVertices( event);
				else 		pickListener.unmarkVertices( event);
			}
		} else 							  return;
	}
	// ------------------------------------------------------------------------

	/**
	 * Reset the model transformation.
	 */
	public void resetTransformModel() {
		// One identity matrix object is handed to both the model camera and the current geometry.
		PdMatrix identity = new PdMatrix(4);
		identity.setIdentity();
		if (m_modelCamera != null) {
			// The model camera takes the current view first, so it works in the frame of the
			// active camera when it is reset.
			m_modelCamera.setCurrentView(m_currentCamera.m_view, m_currentCamera.m_viewInv);
			m_modelCamera.setModelMatrix(identity);
			m_modelCamera.getAmbientMatrix().setIdentity();
			m_modelCamera.getAmbientInvMatrix().setIdentity();
		}
		if (m_currentGeom!=null && m_currentGeom.hasModelMatrix()) { 
			m_currentGeom.setModelMatrix(identity);
			// Geometry listeners are told only if the model matrix was reset; resetting only the
			// ambient matrices sends no update.
			m_currentGeom.getGeometry().update(null);
		}
		if( m_currentGeom!=null && m_currentGeom.hasAmbientMatrix()) {
			m_currentGeom.getAmbientMatrix().setIdentity();
			m_currentGeom.getAmbientInvMatrix().setIdentity();
		}
		setEnabledLocalTransform( false);
	}

	 // Remove all lights and create high quality light setup.
    protected void createDefaultHighlight() {
		// Add default lights.
		removeLights();
		// Three lights are added after the old ones are removed, with intensities 0.5, 0.1 and
		// 0.4. Only the third has a highlight, with exponent 30.
		PvLight light  = new PvLight( this, 5);
		light.setName(PsConfig.getMessage(24415));
		light.setColor(Color.white);
		light.setIntensity(0.5);
		addLight( light);

		light  = new PvLight( this, 0);
		light.setName(PsConfig.getMessage(24232));
		light.setColor(Color.white);
		light.setIntensity(0.1);
		addLight( light);

		light  = new PvLight( this, 2);
		light.setName(PsConfig.getMessage(24295));
		light.setShading(2);
		light.setColor(Color.white);
		light.setHighlight( true);
		light.setIntensity(0.4);
		light.setExponent( 30.0);
		addLight( light);

		if( m_lightPanel != null) {
			m_lightPanel.update( this);
		}
		// Only the last light added, the highlight light, is updated here.
		light.update( light);
    }

	/**
	 * Activate Tags for display (i.e. Vertex Coordinates)
	 */
	public void setEnabledTags( boolean bTags) {
		m_bEnableTag = bTags;
	}


	/**
	 * Draws a plus-shaped cross whose arms reach size pixels out from (x, y) on each side.
	 */
	private static void drawCross( Graphics g, int size, int x, int y) {
		g.drawLine( x-size, y, x+size, y);
		g.drawLine( x, y-size, x, y+size);
	}
	// ------------------------------------------------------------------------


	// ------------------------------------------------------------------------
	// Member Functions
	// ------------------------------------------------------------------------

	/**
	 * Return display mode of display.
	 */
	public boolean isEnabledInspection() {
		return m_bIsEnabledInspection;
	}

	/**
	 * Return fitting mode of background image.
	 */
	public int  getBackgroundImageFit()  {
		return m_backgroundImageFit;
	}

	/**
	 * Set fitting mode of background image.
	 */
	public void setBackgroundImageFit( int value)  {
		m_backgroundImageFit = value;
	}

	/**
	 * Return viewer for the display if any. Else return null.
	 */
	public PvViewerIf getViewer()  {
		return m_viewer;
	}

	/**
	 * Set viewer for the display.
	 */
	public void setViewer( PvViewerIf viewer)  {
		m_viewer = viewer;
	}

	/**
	 * Return the father of the panel.
	 */
	public PsUpdateIf getFather() {
		return m_parent;
	}


	/**
	 * Return type of clipping bounds of display.
	 */
	public int getClipBoundsType()	{
		return m_clipBoundsType;
	}

	/**
	 * Set type of clipping bounds of display.
	 */
	public void setClipBoundsType( int type)	{
		// The default type is set too, so later resets of the clip bounds type return to this
		// value.
		m_defClipBoundsType = type;
		m_clipBoundsType = type;
	}

	/**
	 * Return current camera's projection type.
	 * Returned is the Projection Mode of camera.
	 */
	protected int getCurrentCameraType()	{
		// Without a camera this warns and returns projection mode 0 so callers can go on.
		if( m_currentCamera == null)  {
			PsDebug.warning("current camera missing.");
			return 0;
		}
		return m_currentCamera.getProjectionMode();
	}

	/*
	 * Handler from interface MouseListener
	 */
	public void mouseEntered( MouseEvent event) { 
		m_bMouseInside = true;
		if (hasPaintTag (268435456L)) {
		}
	}

	/**
	 * Handle events from popup menu.
	 */
	public void actionPerformed(ActionEvent event) {
		Object source 	= event.getSource();
		int cmd = -1;

		// Each stored ActionEvent links a menu item (its source) to a command ID. If no item
		// matches, cmd stays -1 and the menu items below are compared by identity.
		if( m_popupMenuID != null) {
			int nSize = m_popupMenuID.size();
			for (int i = 0; i < nSize; i++) {
				ActionEvent e = (ActionEvent)m_popupMenuID.elementAt(i);
				if (e.getSource() == source)
					cmd = e.getID();
			}
		}

		// undo temporary magnet switch
		if (m_bIsShowingMagnetTmp) {
			// A magnet switched on only for one interaction is switched off by any menu choice,
			// before the new mode is set.
			setEnabledMagnetTmp( false);
		}


		if( cmd == 20500) {
			setCurrentMajorMode( 0);
		}
		else if( cmd == 20501) {
			setCurrentMajorMode( 17);
		}
		else if( cmd == 20502) {
			setCurrentMajorMode( 1);
		}
		else if( cmd == 20504) {
			setCurrentMajorMode( 3);
		}
		else if( cmd == 20506) {
			// Mode 5 turns the magnet on only for now; the next menu choice turns it off again.
			setCurrentMajorMode( 5);
			// Display magnet switch in display and not only in dialog display/switch.
			setEnabledMagnetTmp( true);
		}
		else if( cmd == 102) {
			if( m_viewer != null) {
				m_viewer.newDisplay();
			} 
			else {
				// Without a viewer a new display is made in its own frame, and this display's
				// settings are copied to it.
				PvDisplay dsp = new PvDisplay( m_applet, null);
				PsMainFrame  frame = new PsMainFrame( m_renderCanvas, PsConfig.getProgram(), null);
				dsp.setFrame( frame);
				configure( dsp);
				frame.setInnerBounds( 50, 50, 320, 256);
				frame.setVisible(true);
			}
		}
		else if( cmd == 41) {
			if( m_viewer != null) {
				m_viewer.showDialog( 35);
			}
		}
		else if( cmd == 2) {
			if( m_viewer != null) {
				m_viewer.showDialog( 34);
			}
		}
		else if( source == m_menuHelp) {
			if( m_viewer != null) {
				m_viewer.showDialog( 36);
			}
			// Open a second browser window.
			else if( !PsConfig.isApplication() && m_applet != null) {
				boolean done = false;
				try {
					// The help page is fetched once to test that it exists before the browser is
					// asked to show it; if that fails, help.html in the code base is tried next.
					URL url = new URL( PsConfig.getCodeBase()+PsConfig.HELP_HTML);
					url.openConnection();
					url.openStream();
					m_applet.getAppletContext().showDocument( url,
															  PsConfig.getMessage(24257));
					done = true;
				} catch( MalformedURLException e) {
					PsDebug.warning("MalformedURLException when accessing viewer help");
				} catch( IOException e) {
					PsDebug.warning("IOException, could not open connection");
				} catch( Exception e) {
					PsDebug.warning("file not found = "+PsConfig.HELP_HTML);
				}
				if( !done) {
					try {
						URL url = new URL( PsConfig.getCodeBase()+"help.html");
						url.openConnection();
						url.openStream();
						m_applet.getAppletContext().showDocument( url,
																  PsConfig.getMessage(24257));
					} catch( MalformedURLException e) {
						PsDebug.warning("MalformedURLException when accessing viewer help");
					} catch( IOException e) {
						PsDebug.warning("IOException, could not open connection");
					} catch( Exception e) {
						PsDebug.warning("file not found = "+PsConfig.HELP_HTML);
					}
				}
			}
		}
		else if( source == m_menuAbout) {
			if( m_viewer != null) {
				m_viewer.showDialog( 31);
			}
		}
		else if( source == m_menuClose) {
			Frame frame = hasParentFrame();
			if( frame != null) {
				// The display leaves the viewer before its frame is disposed, so the viewer keeps
				// no display whose frame is gone.
				if( m_viewer != null && m_viewer.hasDisplay( this))
						m_viewer.removeDisplay( this);
				frame.dispose();
			}
		}
		else if( source == m_menuExit) {
			if( m_viewer != null) {
				m_viewer.destroy();
			}
			else {
				// Without a viewer, exit ends the whole Java process.
				System.exit(0);
			}
		}
	}

 	/**
 	 * Return world coordinates of the four corners of a mark box,
 	 * followed by the two picked points at its center.
 	 */
 	private PdVector[] markBox2World(PiVector markBox)	{

 		// get vertices which define the markBox
		PdVector marker[] = PdVector.realloc( null, 6, 4);

		// The corners are found from the min and max of the box coordinates, so the box may have
		// been dragged in any direction. The order is top-left, top-right, bottom-right,
		// bottom-left in screen space.
		PdVector worldPoints[] =getWorldFromPickPos(
			(markBox.m_data[0] < markBox.m_data[2]) ? markBox.m_data[0] : markBox.m_data[2],		// int xPos
			(markBox.m_data[1] < markBox.m_data[3]) ? markBox.m_data[1] : markBox.m_data[3],		// int yPos
			0);														// int nType
   		marker[0].copy( worldPoints[0]);


		worldPoints =getWorldFromPickPos(
			(markBox.m_data[0] > markBox.m_data[2]) ? markBox.m_data[0] : markBox.m_data[2],		// int xPos
			(markBox.m_data[1] < markBox.m_data[3]) ? markBox.m_data[1] : markBox.m_data[3],		// int yPos
			0);														// int nType
   		marker[1].copy( worldPoints[0]);

		worldPoints =getWorldFromPickPos(
			(markBox.m_data[0] > markBox.m_data[2]) ? markBox.m_data[0] : markBox.m_data[2],		// int xPos
			(markBox.m_data[1] > markBox.m_data[3]) ? markBox.m_data[1] : markBox.m_data[3],		// int yPos
			0);														// int nType
   		marker[2].copy( worldPoints[0]);

		worldPoints =getWorldFromPickPos(
			(markBox.m_data[0] < markBox.m_data[2]) ? markBox.m_data[0] : markBox.m_data[2],		// int xPos
			(markBox.m_data[1] > markBox.m_data[3]) ? markBox.m_data[1] : markBox.m_data[3],		// int yPos
			0);														// int nType
   		marker[3].copy( worldPoints[0]);

  		// The center is the integer mean of both corners, e.g. x 10 and 21 give 15. Both points
  		// picked there, in reverse order, give the cutting plane.
  		worldPoints =getWorldFromPickPos(
			(markBox.m_data[0]+markBox.m_data[2])>>1,								// int xPos
			(markBox.m_data[1]+markBox.m_data[3])>>1,								// int yPos
			0);															// int nType

  			// get vertices which define the cutting plane
  		marker[4].copy( worldPoints[1]);
  		marker[5].copy( worldPoints[0]);

		// Convert vertices to length 3 PdVectors.
		for( int i=0, iSize=marker.length; i<iSize; i++)
			marker[i].setSize( 3);

      // The picks give vectors of length 4; the loop above cuts them to 3, so all six entries are
      // 3D points.
      return marker;
  	}

	public String getName()				{return m_name;}
	public void   setName(String name) { 
		m_name= name; 
		// The pixel width of the name is stored for drawing the title. A null name hides the title
		// instead.
		if( m_name != null) {
			m_nameFont	   = PsConfig.getFont(0);
			m_nameLength   = m_renderCanvas.getFontMetrics(m_nameFont).stringWidth(m_name);
		}
		else 
			showTitle( false);
	}

	public void setEnabledClip( boolean bClip) {
		// The clip state is kept both in paint tag 17179869184 and in the current camera, so both
		// must be set together.
		setPaintTag(17179869184L, bClip);
		m_currentCamera.m_bEnableClip= bClip;
	}
	public void enableClip( boolean bClip) {setEnabledClip( bClip);}
	public double getNearClip() {return m_currentCamera.m_nearClip.getValue();}
	public void   setNearClip(double nearClip) {m_currentCamera.m_nearClip.setValue(nearClip);}

	/*
	 *  Fill popup menu with default items.
	 */
	private void createDefaultPopupItems() {
		// Empty the popup menu first, if present and already filled.
		clearPopupMenu();
		// Entries with ID 0 act as separators between the mode group, the display and dialog
		// items, and the rest.
		addPopupItem( 20500);
		addPopupItem( 20501);
		addPopupItem( 20502);
		addPopupItem( 20504);
		addPopupItem( 20506);
		addPopupItem( 0);
		addPopupItem( 102);
		addPopupItem( 2);
		addPopupItem( 0);
	}

	// -------------------------------------------------------------------
	/**
	 * Return a string describing if switch magnet is on or off.
	 */
	private static final String isSwitchedOnOff(boolean bOn)
	{
		String str = "";
		// The same message key 31000 is used for both states; only the fallback text differs.
		if( bOn)  str = " "+PsConfig.getMessage(true, 31000, "is switched ON");
		else 	  str = " "+PsConfig.getMessage(true, 31000, "is switched OFF");
		return str;
	}


	// -------------------------------------------------------------------
	/**
	 * Return actual lighting model.
	 */
	public int  getLightingModel()	{return m_lightingModel;}

	/**
	 * Set actual lighting model.
	 */
	public void setLightingModel( int model)	{
		m_lightingModel = model;
		// With no lights, only the model is stored. The special-geometry lists change when lights
		// exist.
		if( m_light == null || m_light.size() == 0) return;

		// Add lights to or remove them from the special geometry list of display.
		Enumeration  names  = m_light.keys();
		while( names.hasMoreElements()) {
			String key 	        = (String)names.nextElement();
			PvLightIf light = (PvLightIf) m_light.get(key);

			// In lighting model 1 the lights are also scene geometry, so they can be seen and
			// picked; any other model removes them again.
			if (m_lightingModel == 1) {
				if( !m_specialGeom.containsKey( key))
					m_specialGeom.put( key, light);
				if( !containsGeometry( light)) addGeometry( light, 1, true);
			}
			else {
				if( m_specialGeom.containsKey( key))    
									  m_specialGeom.remove( key);
				if( containsGeometry( light))  removeGeometry(light);
			}
		}
	}

	/**
	 * Return Render Repaint state.
	 */
	public boolean isEnabledRepaint()	{return m_bIsEnabledRepaint;}

	// The following methods draw the whole stuff for the polygons.
	public  void  paint(Graphics g) {
		// Return if painting to screen is disabled.
		if( !hasPaintTag( 1L)) return;

		// The animation thread checks m_bDrawing, so every return after this point must set it
		// back to false.
		m_bDrawing = true;

		// draw the current segment of a freehand stroke
		if (m_bHandDrawing) {

			// During a freehand stroke only the newest segment is drawn and the rest of the scene
			// is not repainted. A segment needs a previous point, so the first point of a stroke
			// is not stored.
			if (!(m_currMouseX == -1)) {


  				g.setColor(getForegroundColor());
  				if (!(m_prevMouseX == -1)) {
  					PvGeometry.drawLineThick(g, m_strokeSize, m_xCorner, m_yCorner, m_prevMouseX, m_prevMouseY, m_currMouseX, m_currMouseY, true);
  					m_drawnStroke.addElement(new Point(m_currMouseX,  m_currMouseY));
  				}

   				m_bDrawing = false;
  				return;
			}
		}

		if( resizeImage()) {
			// Without double buffering or anti-aliasing, or before an image exists, the geometry
			// is painted straight to g.
			if( !(isEnabledDoubleBuffer()|| isEnabledAntiAlias()) ||	 m_image == null) {
				paintGeom( g);
			}
			else {
				// Draw Image from buffer.
				g.drawImage( m_image, 0, 0, null);
				if( isEnabledAntiAlias()) {
					// Overlay text is drawn again on top of the anti-aliased image.
					drawOverlayText( g, m_nWidth, m_nHeight, 1);
				}
			}
		}
		m_bDrawing = false;
	}

 	/**
	 * Get foreground color of canvas.
	 */
	public Color getForegroundColor()				{return m_foregroundColor.getColor();}

	/**
	 * Set Foreground color.
	 */
 	public void setForegroundColor( Color color)
 	{
		m_foregroundColorDefault = color;
		m_foregroundColor.setColor( color);
		// For render type 2 the color and repaints go to the separate render canvas, not to this
		// one.
		if( m_renderType != 2) {
			super.setForeground(color);
		}
		else {
			m_renderCanvas.setForeground(color);
		}
 	}

 	/**
	 * Paint canvas. 
	 */
	public void repaint()	{
		if( m_renderType != 2) {
			super.repaint();
		}
		else {
			// The image is resized before the render canvas repaints, and m_bHasDonePaint is set
			// before the repaint request.
			resizeImage();
			m_bHasDonePaint = true;
			m_renderCanvas.repaint();
		}
	}

	public boolean isEnabledExternalRendering() { 
		return hasPaintTag (33554432L);
	}


} // End of Class Display
