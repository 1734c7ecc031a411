package jv.viewer;

import java.applet.Applet;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.MemoryImageSource;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;
import jv.number.PdColor;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;
import jv.project.PvDisplayIf;
import jv.project.PvPickEvent;
import jv.project.PvPickListenerIf;
import jv.project.PvViewerIf;
import jv.thirdParty.ruler.PgAxes;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * The Component PvDisplay is the standard 3D display. It projects the
 * scene with its lights, geometries and cameras into screen coordinates
 * and handles the interaction with mouse, keys and menus.
 * PvDisplay is derived from Canvas.
*/
public final class PvDisplay extends Canvas
implements PvDisplayIf, Runnable, 
			KeyListener, MouseListener, MouseMotionListener, 
			ActionListener, Serializable{

	// Constants
	public static final int RENDER_AWT			= 0;
	/**
	 * The render type values identify the rendering back end stored in m_renderType. That field is
	 * static, so the choice is shared by all displays.
	 */
	public static final int RENDER_PS			= 1;
	public static final int RENDER_GL			= 2;

	// Constants 
	protected static final boolean RENDER_COMPATIBLE = true;


	// Fields 
	public static int m_renderType			     = RENDER_AWT;
	/** Specific canvas for rendering. Needs not be identical to display. */
	protected Canvas	m_renderCanvas;
	/** Control variable for authentifiction as valid JavaView user. */
	protected static boolean m_bLicenseChecked 	= false;
	/** Valid JavaView license id. */
	protected static String m_license			= null;	


	/** Detected pick mode along with MOUSE_DOWN. */
	protected static final int MOUSE_PICKED		= 101;		
	/** Mouse mode. */
	private static final int MOUSE_DRAGGED		= 102;		
	/** Mouse mode. */	
	private static final int MOUSE_RELEASED		= 103;


	// Search paths for directories, URLs and classpath.
	protected String[]      m_searchPath;

	// *** Public Settings ***
	// Default main background image. 
	// In (jar-)archive or plane path relative to search paths.
	public String 		m_defBackgroundImageFile = "images/jvBackground.jpg";
	// Background image. Default or user defined. In (jar-)archive or plane path.
	public String 		m_backgroundImageFile;

	// Default main foreground image. 
	// In (jar-)archive or plane path relative to search paths.
	public String 		m_defForegroundImageFile = "images/jvFrameDefault_sgl.gif";
	// Foreground image. Default or user defined. In (jar-)archive or plane path.
	public String 		m_foregroundImageFile;


	/** Start bit for painting with 3D look. */
	protected static final long PAINT_3DLOOK			= 0x2000000000L;	// bit 37
	/** Start bit for painting with adaptive size. */
	protected static final long PAINT_ADAPTIVE_SIZE		= 0x4000000000L;	// bit 38
	/** Start bit for performing complete rendering. */
	protected static final long PAINT_ALL				= 1L;				// bit 0
	/** bit 27. */
	protected static final long PAINT_ALL_VIEWS			= 0x8000000L;		
	/** bit 6. */
	protected static final long PAINT_ANTIALIAS			= 0x40L;
	/** Start bit for painting animation.
	 * bit 18 */
	protected static final long PAINT_ANIMATION			= 0x40000L;
	/** Start bit for painting focus from outside. 
	 * bit 28. */
	protected static final long PAINT_FOCUS_ENABLED		= 0x10000000L;			
	/** Start bit for painting focus from inside. 
	 * bit 29. */
	protected static final long PAINT_FOCUS				= 0x20000000L;		
	/** Start bit for integer picking. 
	 * bit 30. */
	protected static final long PAINT_INTEGER_PICK		= 0x40000000L;			  
	/** bit 10. */
	protected static final long PAINT_AXES				= 0x400L;
	/** bit 1. */
	protected static final long PAINT_BACKGROUND		= 2L;			// bit 1
	/** Start bit for background image.
	 *  bit 5 */
	protected static final long PAINT_BACKGROUND_IMAGE	= 0x20L;
	/** Start bit for foreground image.
	 *  bit 26 */
	protected static final long PAINT_FOREGROUND_IMAGE	= 0x4000000L;
	/** Start bit for painting bounding box(es). 
	 *  bit 7*/
	protected static final long PAINT_BNDBOX			= 128L;
	/** Start bit for painting a border line.
	 *  bit 2
	 *  */
	protected static final long PAINT_BORDER			= 4L;
	/** bit 14. */
	protected static final long PAINT_CENTER			= 0x4000L;
	/** bit 13. */
	protected static final long PAINT_CLEAR_SCREEN		= 0x2000L;
	/** bit 19. */
	protected static final long PAINT_COPYRIGHT			= 0x80000L;			    	
	/** Start bit for painting a cross. */
	protected static final long PAINT_CROSS				= 16L;			// bit 4
	/** Start bit for painting depthcue. 
	 *  bit 22 */
	protected static final long PAINT_DEPTHCUE			= 0x400000L;
	/** bit 39. */
	protected static final long PAINT_DETAIL			= 0x8000000000L;	
	/** Start bit for painting double buffer. 
	 *  bit 24 */
	protected static final long PAINT_DOUBLE_BUFFER		= 0x1000000L; 
	/** Start bit for edge aura.
	 *  bit 21*/
	protected static final long PAINT_EDGE_AURA			= 0x200000L;
	/** Start bit for painting edges once. 
	 *  bit 20 */
	protected static final long PAINT_EDGES_ONCE		= 0x100000L;
	/** bit 42. */
	protected static final long PAINT_FILL_DISPLAY		= 0x40000000000L;
	/** Start bit for painting frame.
	  *  bit 9. */
	protected static final long PAINT_FRAME				= 0x200L;
	/** Start bit for painting grid. bit 15. */
	protected static final long PAINT_GRID				= 0x08000L;
	/** Start bit for painting camera position. bit 35. */
	protected static final long PAINT_CAMERA			= 0x800000000L;
	/** Start bit for painting camera interest. bit 36. */
	protected static final long PAINT_INTEREST			= 0x1000000000L;
	/** bit 8. */
	protected static final long PAINT_INFO				= 0x100L;
	/** Start bit for light.
	 *  bit 23 */
	protected static final long PAINT_LIGHT				= 0x800000L;
	/** Start bit for painting magnetic field. bit 12. */
	protected static final long PAINT_MAGNET			= 0x1000L;
	/** Start bit for painters algorithm. bit 16. */
	protected static final long PAINT_PAINTERS			= 0x10000L;
	/** bit 34. */
	protected static final long PAINT_CLIP				= 0x400000000L;
	/** bit 41. */
	protected static final long PAINT_CLIP_AUTO_BOUNDS	= 0x20000000000L;
	/** bit 32. */
	protected static final long PAINT_CLIP_BOUNDS		= 0x100000000L;
	/** bit 33. */
	protected static final long PAINT_BOX_RATIO			= 0x200000000L;
	/** bit 25*/
	protected static final long PAINT_EXT_RENDER		= 0x2000000L;	
	/** bit 11. */
	protected static final long PAINT_SINGLE			= 0x800L;
	/** bit 31. */
	protected static final long PAINT_TITLE				= 0x80000000L;
	/** bit 40. */
	protected static final long PAINT_URL				= 0x10000000000L;
	/** bit 17*/							
	protected static final long PAINT_ZBUFFER			= 0x20000L;
	/** Start bit for painting zoom. bit 3*/
	protected static final long PAINT_ZOOM				= 8L;


	/** Encoded action to reset the centroid to zero. */
	protected static final int ACTION_RESET  			= 0;
	/** Encoded action to send centroid to screen center. */
	protected static final int ACTION_CENTER 			= 1;
	/** Encoded action to move focus point to new pick point. */
	protected static final int ACTION_FOCUS 			= 2;
	/** start thread */
	protected static final int ACTION_START 			= 3;
	/** stop thread */
	protected static final int ACTION_STOP 				= 4;


	// Pick method
	protected int m_pickType;

	/** Mode of direct selection. */
	protected boolean m_bDirectSelect = false;

	/**
	 * These flags track whether the mouse is inside the display and whether a button is pressed.
	 */
	protected boolean m_bMouseInside = false;
	protected boolean m_bMouseDown = false;
	

	/** Name of frame painted in list at top. */
	protected String m_name;
	/** Length of m_name. */
	private int m_nameLength;
	/** Font for writing name. */
	private Font m_nameFont;

	/**
	 * These flags switch repainting and updating on or off.
	 */
	protected boolean m_bIsEnabledRepaint;
	protected boolean m_bIsEnabledUpdate;

	/** Switch inspection of lights, camera and background. */
	protected boolean m_bIsEnabledInspection;

	// Containers
	private transient Applet	m_applet;
	/**
	 * These container references are transient, so they are null after deserialization until they
	 * are set again.
	 */
	protected transient Frame	m_frame;
	protected transient PsUpdateIf 		m_parent;
	protected transient PvViewerIf 		m_viewer;

	// UI
	/** Save previous depthcue state. */
	protected boolean m_bSavedDepthcue;


	/**
	 * This grid array starts as null.
	 */
	protected PvGrid[] m_gridArr = null;

	/** Major orientation of grid. */
	protected int  m_gridOrient = 0;
	
	/** Lighting model. */
	protected int  m_lightingModel = 0;
	
	/** Light parameters of all lights. */
	protected Hashtable m_light;
	/** Current light. */
	protected PvLight m_currentLight;

	/** Viewer panel to set light parameters. */
	protected transient PsPanel  m_lightPanel = null;

	/** Viewer panel to set axes. */
	protected transient PsPanel  m_axesPanel = null;



	/** The camera evaluation parameters of all cameras. */
	protected Hashtable 	m_camera;		
	/** The current camera. */
	protected PvCamera		m_currentCamera;	

	/** Viewer panel to set camera parameters. */
	protected transient PsPanel		m_cameraPanel = null;

	/** Viewer panel to show information panel. */
	protected transient PsPanel		m_infoPanel = null;

	/** GView scene. */
	protected PvScene		m_scene;			
	/** The currently chosen geometry view. */
	protected PvGeometry	m_currentGeom;		
	/** 
	 * Name of last touched geometry.
	 */
	private String m_currentFrameName;

	/** Keep unique geometry view. */
	protected PgGeometryIf  m_geomIf;						
	/** Remember if we are yet in a centered state. */
	protected boolean 	 m_bCentered;		

	// Special geometries
	protected static final String GEOM_AXES  	= "axes frame";
	/**
	 * The special geometry names serve as keys of m_specialGeom. Each name must differ from the
	 * others, because a Hashtable holds only one geometry per key.
	 */
	protected static final String GEOM_AXES_0	= "x-axis";
	protected static final String GEOM_AXES_1	= "y-axis";
	protected static final String GEOM_AXES_2	= "z-axis";
	protected static final String GEOM_BNDBOX	= "bndbox";
	protected static final String GEOM_FRAME  	= "frame";
	protected static final String GEOM_XY_GRID 	= "xy-grid";
	protected static final String GEOM_CAMERA 	= "camera position";
	/**
	 * This is the key for the camera interest geometry, used exactly as spelled. A lookup must use
	 * this constant rather than retyping the text.
	 */
	protected static final String GEOM_INTEREST = "camera interes";
	/** A hashtable linking special geometry names to corresponding PgGeometryIf objects .*/
 	protected Hashtable m_specialGeom;

	/** The coordinate frame. */
	protected PgJvxSrc m_coordFrame;
	/** Labels of coordinate frame. */
	protected String[] m_coordFrameLabels = {"X","Y","Z","T","U","V","W"};

	// mode
	/** Current mode.
	 */
	protected int m_mode;
	/** User selected major mode in 3D. */
	protected int m_modeMajor;
	/** Default major mode in 3D. */
	protected int m_defModeMajor;
	/** Flag to indicate that local transformation is in effect.
	 */
	protected boolean m_bLocalTransform;
	/** Defines model camera state for perspective emulation and scaling. */
	protected PvModelCamera m_modelCamera;
	/** Transformation mode.
	 **/
	protected int m_transformationMode;
	/** Ambient dimension of the objects. 
	 */
	protected int m_ambientDim;
	/** Dimension of embedding space for this display.
	 */
	protected int m_ambientSpace = 3;
	/** Dimension of projection space of current projection mode.
	 */
	protected int m_ambientProj = 0;

	/** A vector containing all CameraListeners. */
	protected transient Vector 	m_cameraListener;
	/** A vector containing all implemented GeometryListeners. */
	protected transient Vector 	m_geometryListener;

	// Picking
	protected transient Vector m_pickListener;
	/** Pick listener having the focus. */
	protected transient PvPickListenerIf m_pickFocus;
	/** Marks picked vertex in local geometry. */
	protected int m_pickedVertex;
	/** Marks area of elements which are inside pick facet .*/
	protected PiVector m_pick;
	/** Marks bounding box of pick facet .*/
	protected PiVector m_markBox;
	/** Mouse position in pixels. */
	protected Point m_mousePos;	
	/** Mouse position in pixels relative to geometry bounds. */
	protected double[] m_mouseNormPos;
	
	/** Background image fit type. */
	protected int m_backgroundImageFit;
	/** Attribute for background image. */
	protected transient Image m_backgroundImage;			 
	/** Foreground image fit type. */
	protected int m_foregroundImageFit;
	/** Attribute for foreground image. */
	protected transient Image m_foregroundImage;       
	/** Connection to full res. off image.
	 */
	protected transient Image m_imageOff;			
	/**
	 * This is the z-buffer storage for the display. It is transient, so it is not serialized with
	 * the display.
	 */
	private transient int[][]	m_zBuffer;			
	
	/** Height of display in pixels. */
	protected int m_nHeight = -1;
	/** Width of display in pixels. */
	protected int m_nWidth = -1;
	/** Default size of display (300 x 50). */
	protected static Dimension m_defSize = new Dimension(300, 50);	

	/** JavaView specific preferred size of Component needed by the layout manager. */
	protected static Dimension m_preferredSize;

	/** JavaView specific preferred aspect ratio of display in pixels on screen. */
	protected boolean m_bAspect;
	/**
	 * This is the aspect ratio that applies when m_bAspect is set.
	 */
	protected double m_aspectRatio;
	/** Height of display as user property. */
	protected PuInteger m_height;
	/** Width of display as user property. */
	protected PuInteger m_width;

	// Storage for offscreen image.
	/** For offscreen rendering. */
	protected int m_heightOff = -1;
	/** For offscreen rendering. */
	protected int m_widthOff = -1;
	/** Dimension in pixels of pick area. */
	protected int m_heightPick;
	/** Dimension in pixels of pick area. */
	protected int m_widthPick;

	/** Flags of the enabled painting options, see the PAINT_* constants.
	 */
	protected long	m_sceneFlags;
	/**
	 * These hold the default and the initial paint flags, using the same PAINT_* bit encoding as
	 * m_sceneFlags.
	 */
	protected long	m_sceneDefaults;
	protected long	m_sceneInitials;
	/** Default camera. */
	protected int 		m_cameraDefault; 	


	// zoom factors
	protected static float PS_ZOOM = 1000.f;

	/** Initial foreground color. */
	protected PdColor m_foregroundColor;
	/** Initial background color. */
	protected PdColor m_backgroundColor;
	/**
	 * These are the default colors, stored as AWT colors rather than as PdColor.
	 */
	protected Color	  m_foregroundColorDefault;
	protected Color	  m_backgroundColorDefault;

	/** Switches showing of backface. */
	protected boolean m_bShowBackface;
	/**
	 * This flag controls tagging.
	 */
	protected boolean m_bEnableTag;
	/** Indicates if in the current state inserting elements in z-buffer is allowed. */
	private boolean m_bSaveEnableZBuffer;
	/** Indicates if z-buffer is required. 
	 */
	protected boolean m_bRequiresZBuffer;
	/** Flag if fast anti-aliasing is enabled.
	 */
	protected boolean m_bIsEnabledFastAA = true;
	/** Indicates if in the current state anti-aliasing is allowed. */	
	protected boolean m_bSaveEnableAntiAlias;
	/** Indicates that transparency is active. */
	private boolean  m_bShowTransparency = false;
	/** Indicates that zbuffer was not really switched off when it was not set. */
	private boolean  m_bZBufferWasRequired = false;
	/** Indicates if condition to apply fast zbuffer is satisfied. */
	protected static boolean m_bEnableFastZBuffer = false;
	/** Indicates if fast clipping with the frustum of the camera be performed. */
	protected static boolean m_bEnableFastClipping = true;

	/** The thread running this display. */
	protected transient Thread m_thread;
	/** Flag which indicates that thread is inside a drawing loop. */
	protected boolean m_bDrawing = false;

	/** Mouse shift constraint along x-axis. */
	protected static final int MOUSE_X_CONSTRAINT = 1;						
	/** Mouse shift constraint along y-axis. */
	protected static final int MOUSE_Y_CONSTRAINT = 2;	
	/** Holds the constrained axis of mouse shifts. */
	private int  m_mouseShiftConstraint;	
	/** Flag that enables the mouse shift constraint. */								
	protected boolean m_bMouseShiftConstraint = false;	

	/** Mouse position when button is released. */ 
	private int xUp;											
	/**
	 * Together with xUp, this is the mouse position when the button is released.
	 */
	private int yUp;
	/** Mouse position when button is down. */	
	private int xDown;											
	/**
	 * Together with xDown, this is the mouse position when the button is pressed.
	 */
	private int yDown;											
	/**
	 * This is true while a drag is in progress between press and release.
	 */
	private boolean bDrag = false;								

	/** Sleep time to give other processes more time for their jobs. */
	protected PuInteger m_sleep;		
	/** Flag which chooses to display frames per second. */
	protected boolean m_bFpsEnabled = false;
	/** Period. */
	private long m_period = 2;
	/**
	 * This counter goes with m_period when measuring the frame rate.
	 */
	private int m_pCount;										     

	/** Popup menu for quick menu point selection. */
	protected transient PopupMenu m_popup;								  

	// for avoiding synchronized key events and to ignore not defined keys
	private int m_prevKeyPress = -1;							  
	/**
	 * This starts at -1, meaning no key release has been recorded yet.
	 */
	private int m_prevKeyRelease = -1;							  

	// Copyright text painted in the display
	private String m_copyright;						        
	/**
	 * This is the length of m_copyright, kept separate from the string itself.
	 */
	private int m_copyrightLength;						        
	
	/** Font of copyright information. */
	private Font m_copyrightFont;					
	/** Font of information on frame rate and 3D camera angles. */
	private Font m_infoFont;									  

	// Anti-aliazing
	private transient PiVector m_pixAA;
	/**
	 * Together with m_pixAA and m_image, this source builds the anti-aliased image. Being
	 * transient, these are not serialized and must be rebuilt after deserialization.
	 */
	private transient MemoryImageSource m_misAA;	// Source which generates the map for anti-aliased images.
	/**
	 * A value of -1 means no chunk size has been set yet.
	 */
	private transient int m_misAAChunkSize = -1;	// Chunk size of memory image source.
	private transient Image m_image;				// Anti-aliased variant of off iamge.

	/** Offscreen rendering factor on image dimension of off image. 
	 */
	protected int m_offFac = 1;	
	/** Storage graphics object for offscreen device. */
	private transient Graphics m_gOff;	


	// 3D Options

	/** Saves with which edge the axes intersect bounding box. */
	protected PiVector m_axesEdge;
	/** Saves the color of the X, Y, Z- axes. */
	protected Color[] m_axesColor;
	/** Saves the size ratio in [0,1] of the axes to the bounding box. */
	protected PdVector m_axesSize;
	/**
	 * These are the bounding box color and size.
	 */
	protected Color m_bndBoxColor;
	protected double m_bndBoxSize;

	// Ratio of the bounding box.
	protected PdVector m_defBoxRatio;
	/**
	 * This box ratio goes with the default box ratio stored in m_defBoxRatio.
	 */
	protected PdVector m_boxRatio;
	// Control variables for enabling clipping of bounds.
 	protected int m_defClipBoundsType = 0;
	/**
	 * These are the clip bound type and the per-axis minimum and maximum bounds.
	 */
	protected  int m_clipBoundsType;
 	protected PuDouble[] m_clipBoundMin;
	protected PuDouble[] m_clipBoundMax;

	/**
	 * This counter is static, so it is shared by every display instance in the virtual machine.
	 */
	private static int m_numDisplays = 0;

	/**
	 * These arrays hold bounding box corners together with their transformed integer versions.
	 */
	private PdVector[] m_fullBox;
	private PiVector[] m_fullBoxTrans;
	private PiVector[]  m_boxTrans;
	
	/**
	 * These hold the camera and interest geometries. vTmp is a reusable vector with three
	 * components.
	 */
	PgJvxSrc m_cam;
	PgJvxSrc m_int;
	PdVector vTmp	 = new PdVector(3);

	// Dataset for rulers.
	protected PgAxes		m_axes;

	/**
	 * These hold the parent display, all displays, and the original bounds. All are transient.
	 */
	transient protected PvDisplay m_allParentDisp;
	transient protected PvDisplay[] m_allDisp;
	transient protected Rectangle m_origBnd;

	// boolean for checking if New Graphics is ON or not
	private boolean m_bNewGraphics = false;

	// Points of the stroke drawn in the display
	private PgJvxSrc m_strokeSet = null;
	// Stack for all the strokes drawn in the display
	private Vector m_drawnStroke = null;

	// Boolean var for detecting if JavaView is in painting mode
	private boolean m_bHandDrawing = false;

	
	/**
	 * These start at -1 to mark that no mouse position has been recorded yet.
	 */
	private int m_prevMouseX = -1;
	private int m_prevMouseY = -1;
	private int m_currMouseX = -1;
	private int m_currMouseY = -1;

	// Corner coordinates of the bounding cube in the display
	private int m_xCorner[] = new int[4];
	/**
	 * Together with m_xCorner, this holds four screen corner coordinates.
	 */
	private int m_yCorner[] = new int[4];

	// Value giving the size of the Stroke as realized by the user
	private int m_strokeSize = 10;

	// Pick event stored for adding an element from another display
	private PvPickEvent m_currentPick;
	/**
	 * This is the element index that goes with m_currentPick.
	 */
	private int m_currentElemInd;
	
	// special for snapping:
	private boolean m_bIsMousePressed  = false;
	/**
	 * These flags track the mouse state for snapping. m_bFirstAfterPick starts as true.
	 */
	private boolean m_bIsMouseDragged  = false;
	private boolean m_bFirstAfterPick  = true;

	// for Rotation
	private PdVector m_prevSteer       = new PdVector(3);

	// for do the Paint-Command:
	private boolean m_bHasDonePaint    = true;
	
	// Index of picked element
	private int m_pickedElement = -1;

	// for not showing too much in magnet mode:
	private boolean m_bIsShowingMagnetTmp = false;

	// for avoiding confict between mouse moved [==show vertices] and key handling.
	private boolean m_bSaveShowingVertices = false;
	/**
	 * This flag is paired with m_bSaveShowingVertices.
	 */
	private boolean m_bIsGlowingVertices   = false;

	// for avoiding confict between mouse moved [==show vertices] and key handling.
	private boolean m_bSaveShowingBndbox = false;
	/**
	 * This flag is paired with m_bSaveShowingBndbox.
	 */
	private boolean m_bIsGlowingBndbox   = false;

	// for adding new element in curve display
	private PiVector m_newElement;
	// Popup menu items
	private transient Vector		 m_popupMenuID = null;
	/**
	 * These menu items are transient and start as null until they are created.
	 */
	private transient MenuItem		 m_menuHelp = null;
	private transient MenuItem		 m_menuAbout = null;
	private transient MenuItem		 m_menuClose = null;
	private transient MenuItem		 m_menuExit = null;

	// Animation measure
	private double speed = .01;
	/**
	 * This is the measured frame rate, starting at 0.
	 */
	private double fps = 0.0;

	// ***********************************************
	// Messages describing the major and minor modes
	// ***********************************************
	protected static final String[] m_majorModeMessage = {PsConfig.getMessage(31000),PsConfig.getMessage(31001),PsConfig.getMessage(31002),
											  PsConfig.getMessage(31003),PsConfig.getMessage(31004),
	    									  PsConfig.getMessage(31005),PsConfig.getMessage(31006),
	    									  PsConfig.getMessage(31007),PsConfig.getMessage(31008),
											  PsConfig.getMessage(31009),PsConfig.getMessage(31010),
											  PsConfig.getMessage(31011),PsConfig.getMessage(31012),
	    									  PsConfig.getMessage(31013),PsConfig.getMessage(31014),													  
											  PsConfig.getMessage(31015),PsConfig.getMessage(31016),
											  PsConfig.getMessage(true,31000,"Rotate in xy-plane; drag up/down to adjust z-axis."),
											  PsConfig.getMessage(true,31000,"Draw annotations."),
											  PsConfig.getMessage(true,31000,"Fly camera mode"),
											  PsConfig.getMessage(true,31000,"Active URLs"),
											  PsConfig.getMessage(true,31000,"Detail information")
										  };
	/**
	 * The minor mode texts are built once, when the class is loaded, from the message ids 31017 to
	 * 31021 in order.
	 */
	protected static final String[] m_minorModeMessage = {PsConfig.getMessage(31017),PsConfig.getMessage(31018),PsConfig.getMessage(31019),
	     	   											  PsConfig.getMessage(31020),PsConfig.getMessage(31021)};

	/**
 	 * Returns if clipping is enabled.
	 */
	public boolean isEnabledClip(){
		// This reads the flag from the current camera, so m_currentCamera must be set before this
		// is called.
		return m_currentCamera.m_bEnableClip;
	}

	/**
 	 * Returns if clipping is enabled.
	 */
	public boolean isClip(){
		// This has the same result as isEnabledClip() and shares its requirement for a current
		// camera.
		return isEnabledClip();
	}

/********************************************************
 * Draw the outline of a pick rectangle.
 ********************************************************/
 private static void drawPickBox(Graphics g, Rectangle markBox) {
	// A null box only logs a warning and draws nothing, so a missing pick rectangle never
	// interrupts painting.
	if (markBox == null) {
		PsDebug.warning("missing mark box.");
		return;
	}
    // The right and bottom edges are x + width and y + height, so the outline encloses the full
    // rectangle. For x = 10 and width = 5, right is 15, and the top line covers the columns 10
    // through 15.
    int right = markBox.x + markBox.width;
    int bottom = markBox.y + markBox.height;
    // The four lines run clockwise from the top left corner, and each one ends where the next
    // begins, so the outline closes.
    g.drawLine(markBox.x, markBox.y, right, markBox.y);
    g.drawLine(right, markBox.y, right, bottom);
    g.drawLine(right, bottom, markBox.x, bottom);
    g.drawLine(markBox.x, bottom, markBox.x, markBox.y);
  }

}
