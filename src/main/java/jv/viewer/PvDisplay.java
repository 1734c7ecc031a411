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
import java.awt.Component;
import java.awt.event.MouseEvent;
import jv.objectGui.PsImage;
import jv.project.PvLightIf;
import jv.vecmath.P_Vector;
import java.util.Enumeration;
import jv.project.PvCameraIf;
import jv.project.PvGeometryListenerIf;
import java.lang.reflect.InvocationTargetException;
import jv.object.PsUtil;
import jv.project.PvCameraEvent;
import jv.project.PvCameraListenerIf;
import jv.thirdParty.ruler.PgRuler;
import java.awt.Cursor;
import java.awt.event.KeyEvent;
import jv.vecmath.PdMatrix;
import jv.vecmath.PuReflect;
import java.awt.FontMetrics;
import java.awt.MenuContainer;
import java.awt.event.ActionEvent;
import java.util.Random;
import jv.number.PuString;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import jv.object.PsMainFrame;
import jv.rsrc.PsJavaView;
import jv.loader.PvDisplayOption;
import java.awt.event.InputEvent;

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


    
    //------------------------------------------------------------------------
	/** Define the reaction on a mouse button being released. This
	 * method is called internally by the system (PvDisplay implements MouseListener interface).
	 *
	 * There are different reactions on this according to the current
	 * mode of PvDisplay.
	 **/

    public void mouseReleased(MouseEvent event) {
        // A release with no matching press is ignored, so the mode handling below only runs for a
        // press this display has seen.
        if (!m_bIsMousePressed) return;
		// In hand-drawing mode the release only closes the current stroke. It returns before the
		// pressed flag, anti-aliasing and mode handling below are touched.
		if(m_bHandDrawing){
			// Resetting the previous position to -1 means the next stroke does not start with a
			// segment joined to the end of this one.
			m_prevMouseX=-1;
			m_prevMouseY=-1;
			
			int nSize= m_drawnStroke.size();
			// An empty stroke adds no polygon to the stroke set.
			if (nSize == 0) return;
			
			// New vertices are appended after those already stored. For example, with 10 vertices
			// in the set, three picked points get the indices 10, 11 and 12.
			int nCount= m_strokeSet.getNumVertices();
			
			PiVector inds = new PiVector(nSize);
			for (int i=0;i<nSize;i++){ // collect possibly new vertices and indices
				Point p= (Point)m_drawnStroke.elementAt(i);
				// Only stroke points that hit geometry add a vertex and set an entry of the
				// polygon; points that miss are skipped.
				PvPickEvent pe= getPickEvent(p.x, p.y, 4);
				if(pe != null){
					m_strokeSet.addVertex(pe.getVertex());
					inds.setEntry(i,nCount);
					nCount++;
				}
			}
			
			m_strokeSet.addPolygon(inds);
			return;
		}
		
        m_bIsMousePressed = false;
        m_bMouseDown = false;

        // When fast anti-aliasing was turned off during interaction, it is restored here if it was
        // saved as on. The repaint is then needed to draw the final image.
        if(m_bIsEnabledFastAA && isEnabledAntiAlias() != m_bSaveEnableAntiAlias && isEnabledClearScreen()) {
            if(m_bSaveEnableAntiAlias)
                setEnabledAntiAlias(true);
            repaint();
        }

        int nModifiers= event.getModifiers();
        // A right click without dragging opens the popup menu. The release is not a popup
        // trigger on every platform (X11 triggers on press), so it is not asked for.
        if ((nModifiers & MouseEvent.BUTTON3_MASK) != 0 && !m_bIsMouseDragged) {
            PsDebug.popStatus();
            showPopupMenu(event);
            return;
        }

        int xMousePr, yMousePr;
        xMousePr= event.getX();
        yMousePr= event.getY();
        // Entries 2 and 3 of the mark box take the release corner. Entries 0 and 1 hold the other
        // corner, and the modes below compare the two corners.
        m_markBox.m_data[2]= xMousePr;
        m_markBox.m_data[3]= yMousePr;
        m_mousePos.x= xMousePr;
        m_mousePos.y= yMousePr;
		// This test uses the previous up and down positions before they are overwritten. A
		// movement of at most 2 pixels in either direction is not treated as a drag.
		if((Math.abs(xUp - xDown) <= 2)|| (Math.abs(yUp - yDown) <= 2)){
      		bDrag = false;
		}
		xUp = xMousePr;
		yUp = yMousePr;
        // Pop back to major mode if major mode task was interrupted.
        
        if ((nModifiers & MouseEvent.BUTTON2_MASK) != 0){ // ==> must be on the middle mouse button
            PsDebug.popStatus();
            setMinorMode(m_modeMajor);
            m_currentCamera.mouseReleased(m_mousePos.x, m_mousePos.y);
            return;
        }
        // Releasing the right button after a drag also returns to the major mode and lets the
        // camera finish the motion.
        if ((m_bIsMouseDragged)
            && (nModifiers & MouseEvent.BUTTON3_MASK) != 0) {
            PsDebug.popStatus();
            setMinorMode(m_modeMajor);
            m_currentCamera.mouseReleased(m_mousePos.x, m_mousePos.y);
            return;
       }

       // Modes 6 and 8 need only the drag flag cleared on release.
       if (m_mode==6){
            bDrag = false;
            return;
       }

       if (m_mode==8){
            bDrag = false;
            return;
       }
        
        if (m_mode==5){
            // The vertex grabbed at press time is released and the geometry's listeners are
            // updated. No vertex was picked when the index is -1.
            if (m_currentGeom != null && m_pickedVertex > -1){
                m_currentGeom.releaseVertex(m_pickedVertex, 11);
                if (m_geomIf != null) 
                    m_geomIf.update(m_geomIf);
            }
            bDrag = false;
            return;
		}

        // Remove the picked geometry from the display.
        if (m_mode==14){
            // The geometry under the cursor is removed. The axes and bounding box are then
            // recomputed so they no longer include it.
            PvPickEvent pe= getPickEvent(xMousePr, yMousePr, 3);
            if (pe == null)
                return;
            PgGeometryIf geom= pe.getGeometry();
            if (geom == null)
                return;
            removeGeometry(geom);
            if (isShowingAxes())
                recomputeAxes();
            if (isShowingBndBox())
                recomputeBndBox();
            update(this);
            return;
        }
        
        // Create selection from internally stored selection box.
        if (m_mode==9){
            
            if (m_currentGeom!=null) {
                  // Equal corners mean a click rather than a drag. A click marks the single vertex
                  // found by pickVertex; a drag tags every vertex inside the box.
                  if ((m_markBox.m_data[0]==m_markBox.m_data[2])
                       && (m_markBox.m_data[1]==m_markBox.m_data[3])) {
                                          // Just one point
                                          // selected
                     m_currentGeom.pickVertex(pick2Offscreen(xMousePr,yMousePr),
                                          1); // ON CLICK
                                          // mark vertex found by pickVertex()
                  }
                  else {
                     m_currentGeom.tagVertices(markBox2Offscreen(
                                             m_markBox.m_data),
                                          1); // ON DRAG
                                          // mark vertices within markbox
                  }
            }

            if (m_geomIf!=null)
                  m_geomIf.update(m_geomIf);

            bDrag= false;
            repaint();
            // Listeners are told about the marking before the box is reset to zero, so they still
            // see the marked corners.
            informMarkListener(true, m_geomIf,m_markBox);
            // Zeroing the box keeps it from being drawn or reused at the next release.
            m_markBox.setConstant(0);
            return;

        }
        if (m_mode==10){
            
            if(m_currentGeom == null)
              // nothing to do without geometry
              return;

            // On a click, the tags of the element under the cursor are cleared. A drag tags all
            // polygons or elements inside the box.
            if ((m_markBox.m_data[0]==m_markBox.m_data[2])
                 && (m_markBox.m_data[1]==m_markBox.m_data[3])) {
                // do what ever necessary for a mouse click
                if(m_currentElemInd == -1)
                  return;

                switch(m_currentGeom.getType()){
                  case 32 : {
                      P_Vector poly = m_geomIf.getPolygon(m_currentElemInd);     
                      if (poly == null)
                        return;

                      if (m_mode == 10 && poly.hasTag(1) || poly.hasTag(12) || poly.hasTag(11)) {
                        poly.clearTag(1);
                        poly.clearTag(12);
                        poly.clearTag(11);
                      }
                      break;
                  }
                  case 33 : {
                      P_Vector elem = m_geomIf.getElement(m_currentElemInd);
                      if (elem == null)
                        return;

                      if (m_mode == 10 && elem.hasTag(1) || elem.hasTag(12) || elem.hasTag(11)) {
                        elem.clearTag(1);
                        elem.clearTag(12);
                        elem.clearTag(11);
                      }
                      break;
                  }
                  default:
                      break;
                }                                
            } else {
                switch(m_currentGeom.getType()){
                  case 31:
                  case 32:
                      m_currentGeom.tagPolygons(
                     markBox2Offscreen(m_markBox.m_data));
                      break;
                  case 33: m_currentGeom.tagElements(
                     markBox2Offscreen(m_markBox.m_data)); break;

                  // Only the geometry types listed here can be tagged. Other types return before
                  // listeners are informed.
                  default: PsDebug.warning("unknown geometry type");
                      return;
                }          
            }

            if (m_geomIf!=null)
                  m_geomIf.update(m_geomIf);

            bDrag= false;
            repaint();
            informMarkListener(true, m_geomIf,m_markBox);
            m_markBox.setConstant(0);
            return;
        }
        if (m_mode==11){
            
            if(m_currentGeom != null) {
                switch(m_currentGeom.getType()){ 
                  case 32:
                    m_currentGeom.untagPolygons(
                         markBox2Offscreen(m_markBox.m_data));
                      break;
                  case 33: 
                    m_currentGeom.untagElements(
                         markBox2Offscreen(m_markBox.m_data)); break;

                      default: PsDebug.warning("unknown geometry type");
                    return;
                }          
            }

            if (m_geomIf!=null)
                  m_geomIf.update(m_geomIf);

            bDrag= false;
            repaint();
            // The flag false tells the mark listeners that the box removed tags rather than set
            // them.
            informMarkListener(false, m_geomIf,m_markBox);
             m_markBox.setConstant(0);
            return;
        }
        if (m_mode==2){
            bDrag= false;
            // Set camera interest region around markBox, set view direction.
            
            int xSz=Math.abs(m_markBox.m_data[2]-m_markBox.m_data[0]);
            int ySz=Math.abs(m_markBox.m_data[3]-m_markBox.m_data[1]);
            // Of the world-space box, entries 0 and 2 are used as the corners, entry 4 as the view
            // direction and entry 5 as the new interest.
            PdVector[] markBox= markBox2World(m_markBox);
            PdVector interest= PdVector.blendNew(0.5,markBox[0], 0.5,markBox[2]);
            PdVector dir;
            double dist= PdVector.dist(markBox[0],markBox[2]);
            // A box under 3 pixels on either side, or one with almost no world extent, is handled
            // as a click. The interest moves to the picked vertex if there is one, otherwise to
            // the box center. The camera distance is shortened by the interest offset along the
            // view direction, scaled by the field of view.
            if (dist<1.e-4 || xSz<3 || ySz < 3){
                if (m_currentPick!=null)
                    interest.copy( m_currentPick.getVertex());
                double dist1=m_currentCamera.getFieldOfView()
                             *PdVector.dotDir(m_currentCamera.getViewDir(),
                             m_currentCamera. getInterest(),interest);
                dist= m_currentCamera.getDist()-dist1;
                m_currentCamera.setInterest(interest);
                m_currentCamera.setDist(dist);
                m_currentCamera.update(m_currentCamera);
                repaint();
                return;
            }
            dir= markBox[4];
            m_currentCamera.setInterest(markBox[5]);
            double fov= m_currentCamera.getFieldOfView();
            final double ZOOM_OUT=1.1;
            // With a nonzero field of view the camera also turns to the box direction and fits
            // twice the box diagonal. Without perspective it fits the diagonal itself. Both
            // include a 10% margin; for example a diagonal of 2 fits 4.4 in perspective and 2.2
            // otherwise.
            if (fov!=0){
                m_currentCamera.setViewDir(dir);
                m_currentCamera.fit(ZOOM_OUT*dist*2.0);
            } else
                m_currentCamera.fit(ZOOM_OUT*dist);
            // In a transformation mode other than 0 the model camera must follow the new view.
            if (getTransformationMode()!=0)
               m_modelCamera.setCurrentView(m_currentCamera.m_view,
                                            m_currentCamera.m_viewInv);
            m_currentCamera.update(m_currentCamera);
            updateCameraListener(MOUSE_RELEASED);
            repaint();
            m_markBox.setConstant(0);
            return;

        }
        if (m_mode==12){

            // Unmark stored selection.
            if (m_currentGeom!=null) {
               // A click unmarks one vertex by releasing all three tags it may carry. A drag
               // untags every vertex inside the box.
               if ((m_markBox.m_data[0]==m_markBox.m_data[2])
                    && (m_markBox.m_data[1]==m_markBox.m_data[3])) {
                    // Just one point selected
                    int vertexIndex= m_currentGeom.pickVertex(pick2Offscreen(xMousePr,yMousePr), 1);
                    if (vertexIndex != -1) {
                        m_currentGeom.releaseVertex(vertexIndex, 1);
                        m_currentGeom.releaseVertex(vertexIndex, 12);
                        m_currentGeom.releaseVertex(vertexIndex, 11);
                    }
                } else {
                    m_currentGeom.untagVertices(
                                           markBox2Offscreen(m_markBox.m_data));
                }
                     
            }

            if (m_geomIf!=null)
                  m_geomIf.update(m_geomIf);

            bDrag= false;
            repaint();
            informMarkListener(false, m_geomIf, m_markBox);
            m_markBox.setConstant(0);

        } 
    }

    /**
     * Resize the parent frame such that this canvas gets the given size.
     */
    public void setSizeWithinFrame(int width, int height) {
        // Negative sizes are rejected; a size of 0 is accepted.
        if (height >= 0 && width >= 0) {
            Frame frame = hasParentFrame();
            if (frame == null)
                return;
            // Before the canvas size is known, the frame is validated first so that its current
            // size is up to date.
            if (m_nWidth < 0 || m_nHeight < 0)
                frame.validate();
            Dimension size = frame.getSize();
            int dw;
            int dh;
            // The difference between frame and canvas is the space taken by decorations. For
            // example, an 820x640 frame with an 800x600 canvas gives 20 and 40, so a request for
            // 400x300 sets the frame to 420x340.
            if (m_nWidth >= 0 && m_nHeight >= 0) {
                dw = size.width - m_nWidth;
                dh = size.height - m_nHeight;
            } else {
                dw = size.width - width;
                dh = size.height - height;
            }
            frame.setSize(dw + width, dh + height);
            resizeImage();
            frame.validate();
            return;
        }
        PsDebug.warning("value <= 0");
    }

    private void recomputeFrame(int dim, int ambientSpace, int ambientProj) {
        // The coordinate frame exists only after showFrame(true).
        if (m_coordFrame == null) {
            PsDebug.warning("missing coordinate frame, must call showFrame(true) before.");
            return;
        }
        m_coordFrame.setAmbientSpace(ambientSpace);
        m_coordFrame.setAmbientProjection(ambientProj);
        // If the dimension is unchanged, only the ambient settings are applied and the geometry is
        // kept.
        if (m_coordFrame.getDimOfVertices() == dim && m_coordFrame.getNumPolygons() == dim)
            return;
        m_coordFrame.setDimOfVertices(dim);
        // Vertex 0 is the origin and vertex i+1 ends axis i. For example, a dimension of 3 gives 4
        // vertices and the polygons {0,1}, {0,2} and {0,3}.
        m_coordFrame.setNumVertices(dim + 1);
        m_coordFrame.setDimOfPolygons(2);
        m_coordFrame.setNumPolygons(dim);
        // One axis from the origin to each unit vertex.
        for (int i = 0; i < dim; i++) {
            PdVector vertex = m_coordFrame.getVertex(i + 1);
            vertex.setEntry(i, PvCamera.SIZE / 10.0);
            // The labels cover at most 7 axes, so a larger dimension runs past the end of the
            // label array.
            vertex.setName(m_coordFrameLabels[i]);
            m_coordFrame.getPolygon(i).set(0, i + 1);
        }
    }

    public PvLightIf getLight() {
        return m_currentLight;
    }

    public boolean selectLight(PvLightIf pli) {
        // A light that does not belong to this display is refused. A null light is accepted and
        // clears the selection.
        if (pli != null && !hasLight(pli))
            return false;
        m_currentLight = (PvLight) pli;
        if (m_currentLight == null) {
            if (m_lightPanel != null)
                m_lightPanel.setParent(null);
            return true;
        }
        if (m_lightPanel != null) {
            // The panel is attached as the "Info" inspector the first time. Later it is only
            // re-parented and refreshed.
            if (!m_currentLight.hasInspector("Info")) {
                m_currentLight.addInspector("Info", m_lightPanel);
            } else {
                m_lightPanel.setParent(m_currentLight);
                m_lightPanel.update(m_currentLight);
            }
        }
        return true;
    }

    public Color getBackgroundColor() {
        return m_backgroundColor.getColor();
    }

    public void setBackgroundColor(Color color) {
        // The color is kept as the default. With render type 2 it goes to the render canvas
        // instead of this canvas.
        m_backgroundColorDefault = color;
        m_backgroundColor.setColor(color);
        if (m_renderType != RENDER_GL) {
            super.setBackground(color);
            return;
        }
        m_renderCanvas.setBackground(color);
    }

    protected void paintGeom(Graphics graphics) {
        // With render type 2, painting is delegated entirely to the render canvas.
        if (m_renderType == RENDER_GL) {
            m_renderCanvas.paint(graphics);
            m_bHasDonePaint = true;
            return;
        }
        // Without paint tag 1 nothing is drawn.
        if (!hasPaintTag(PAINT_ALL))
            return;
        boolean bZoom = hasPaintTag(PAINT_ZOOM);
        // The background is filled and the background image drawn only when tag 8192 is set or a
        // new graphics was installed. The fill is skipped when tag 8 is set.
        if (hasPaintTag(PAINT_CLEAR_SCREEN) || m_bNewGraphics) {
            m_bNewGraphics = false;
            if (hasPaintTag(PAINT_BACKGROUND) && !bZoom) {
                graphics.setColor(m_backgroundColor.getColor());
                graphics.fillRect(0, 0, m_widthOff, m_heightOff);
                graphics.setColor(m_foregroundColor.getColor());
            }
            if (isShowingBackgroundImage() && m_backgroundImage != null)
                drawImage(graphics, m_backgroundImage, m_backgroundImageFit, m_nWidth, m_nHeight, m_offFac);
        }
        synchronized (m_scene) {
            // The z-buffer is reset before the scene is prepared for the new image size.
            if (isEnabledZBuffer() || m_bEnableFastZBuffer && m_bSaveEnableZBuffer) {
                resetZBuffer();
                m_scene.assureMIS_new(m_widthOff, m_heightOff, this, m_bShowTransparency);
            }
            if (m_scene != null && (m_currentGeom != null || m_specialGeom.size() > 0))
                m_scene.paint(graphics, this);
            m_pCount++;
            // With anti-aliasing and external rendering, the overlay text is drawn before the
            // z-buffer image. Without anti-aliasing it is drawn after it.
            if (isEnabledAntiAlias() && isEnabledExternalRendering())
                drawOverlayText(graphics, m_widthOff, m_heightOff, m_offFac);
            if (isEnabledZBuffer() || m_bEnableFastZBuffer && m_bSaveEnableZBuffer)
                m_scene.drawMIS_new(graphics, this);
            if (!isEnabledAntiAlias())
                drawOverlayText(graphics, m_widthOff, m_heightOff, m_offFac);
        }
        m_bHasDonePaint = true;
    }

    /**
     * Convert pixel coordinates to normalized coordinates, relative to the shorter side.
     */
    protected static void normalizedCoords(double[] coords, int x, int y, int width, int height) {
        // Pixel centers are used, and y is flipped so that it grows upward.
        double xPix = x + 0.5;
        double yPix = height - 1.0 - y - 0.5;
        double minSize = Math.min(width, height);
        // A zero-sized canvas maps every pixel to the origin.
        if (minSize < 1e-10) {
            coords[1] = 0.0;
            coords[0] = 0.0;
            return;
        }
        // The shorter side maps to about [-1,1] and the result is centered. For example, with
        // width 201 and height 101, pixel (100,50) maps to about (0.03, 0.0).
        coords[0] = 2.0 / (minSize - 1.0) * xPix - (width - 1.0) / minSize;
        coords[1] = 2.0 / (minSize - 1.0) * yPix - (height - 1.0) / minSize;
    }

    private void setEnabledMagnetTmp(boolean flag) {
        if (m_bIsShowingMagnetTmp == flag)
            return;
        // The temporary magnet display can only be switched on the platform with OS id 0;
        // elsewhere the call has no effect.
        if (PsConfig.getOSId() != PsConfig.OS_WIN)
            return;
        m_bIsShowingMagnetTmp = flag;
    }

    public static void setEnabledFastClipping(boolean flag) {
        m_bEnableFastClipping = flag;
    }

    public boolean isEnabledLocalTransform() {
        return m_bLocalTransform;
    }

    public boolean isShowingFrame() {
        return hasPaintTag(PAINT_FRAME);
    }

    public void showFrame(boolean flag) {
        // Repeating the current state does nothing, so the frame is never created twice.
        if (flag == isShowingFrame())
            return;
        setPaintTag(PAINT_FRAME, flag);
        if (flag) {
            // A single frame geometry is stored under the key "frame" among the special
            // geometries.
            if (!m_specialGeom.containsKey("frame")) {
                m_coordFrame = new PgJvxSrc();
                m_coordFrame.setName(PsConfig.getMessage(15022));
                m_coordFrame.setState(151, true);
                m_coordFrame.showVertices(true);
                m_coordFrame.showPolygons(true);
                m_coordFrame.showPolygonEndArrow(true);
                m_coordFrame.setEnabledIndexLabels(false);
                m_coordFrame.showIndices(true);
                m_coordFrame.setGlobalPolygonSize(1.0);
                m_coordFrame.setGlobalPolygonColor(Color.black);
                recomputeFrame(m_ambientDim, m_ambientSpace, m_ambientProj);
                m_specialGeom.put("frame", m_coordFrame);
                addGeometry(m_coordFrame, 1, true);
                PvGeometry geomContainer = m_scene.getGeometryContainer(m_coordFrame);
                // The frame is not clipped and is placed at a fixed screen position, so the axes
                // stay visible.
                geomContainer.m_bIsClippable = false;
                geomContainer.setPosition(100, 100);
                updateTransMatrix(true);
            }
        } else if (m_specialGeom.containsKey("frame")) {
            removeGeometry((PgGeometryIf) m_specialGeom.get("frame"));
            m_specialGeom.remove("frame");
            m_coordFrame = null;
        }
        update(this);
    }

    public Frame getFrame() {
        return m_frame;
    }

    public void setFrame(Frame frame) {
        m_frame = frame;
    }

    /**
     * Move the interest marker to the current camera interest.
     */
    protected void recomputeInterest() {
        if (m_currentCamera == null)
            return;
        PgJvxSrc interestGeom = m_int;
        if (interestGeom == null)
            return;
        // The marker has six vertices around the interest, each offset by d = SIZE/20 along one
        // axis.
        double d = 0.5 * PvCamera.SIZE / 10.0;
        PdVector interest = m_currentCamera.getInterest();
        interestGeom.setVertex(0, interest);
        interestGeom.getVertex(1).add(interest, new PdVector(-d, 0.0, 0.0));
        interestGeom.getVertex(2).add(interest, new PdVector(d, 0.0, 0.0));
        interestGeom.getVertex(3).add(interest, new PdVector(0.0, -d, 0.0));
        interestGeom.getVertex(4).add(interest, new PdVector(0.0, d, 0.0));
        interestGeom.getVertex(5).add(interest, new PdVector(0.0, 0.0, -d));
        interestGeom.getVertex(6).add(interest, new PdVector(0.0, 0.0, d));
        if (m_scene != null) {
            PvGeometry geomContainer = m_scene.getGeometryContainer(interestGeom);
            if (geomContainer != null) {
                // With a single view only this display's container is updated. When all views are
                // shown, the geometry itself is updated so every view follows.
                if (!isShowingAllViews()) {
                    geomContainer.update(interestGeom);
                    return;
                }
                interestGeom.update(interestGeom);
            }
        }
    }

    /**
     * Load an image, trying the name itself, then relative to the code base,
     * then relative to each entry of the search path.
     */
    protected Image loadImage(Component component, String fileName) {
        if (fileName == null)
            return null;
        // The name is tried first as given, then relative to the code base, then after each search
        // path prefix in order. The first image that loads is returned, and null is returned if
        // none loads.
        Image image = PsImage.getImage(fileName);
        boolean bLoaded = PsImage.loadImage(component, image);
        if (!bLoaded) {
            image = PsImage.getImage(PsConfig.getCodeBase() + fileName);
            bLoaded = PsImage.loadImage(component, image);
        }
        if (!bLoaded && m_searchPath != null) {
            for (int i = 0; i < m_searchPath.length; i++) {
                image = PsImage.getImage(m_searchPath[i] + fileName);
                bLoaded = PsImage.loadImage(component, image);
                if (bLoaded)
                    break;
            }
        }
        if (!bLoaded) {
            PsDebug.warning("failed loading image = " + fileName);
            return null;
        }
        return image;
    }

    public void setEnabledDirectSelect(boolean flag) {
        m_bDirectSelect = flag;
        // Direct selection uses transformation mode 1; switching it off returns to mode 0.
        if (m_bDirectSelect)
            setTransformationMode(1);
        else
            setTransformationMode(0);
        if (m_currentCamera != null)
            m_currentCamera.update(m_currentCamera);
    }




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
		setEnabledClip((flags & PAINT_CLIP) != 0);
		setEnabledClipBounds((flags & PAINT_CLIP_BOUNDS) != 0);

		// The camera is selected before the paint tags and sizes are applied. The calls at the end
		// of this method reset, update and size the bounding box through m_currentCamera, so it
		// has to be set here.
		selectCamera(m_cameraDefault);

		m_pickedVertex= -1;
		m_pick.setConstant(0);

		setPaintTag(PAINT_ALL,          (flags & PAINT_ALL)          != 0);
		setPaintTag(PAINT_BACKGROUND,          (flags & PAINT_BACKGROUND)          != 0);
		setPaintTag(PAINT_BORDER,          (flags & PAINT_BORDER)          != 0);
		setPaintTag(PAINT_CLEAR_SCREEN,       (flags & PAINT_CLEAR_SCREEN)     != 0);
		setPaintTag(PAINT_CROSS,         (flags & PAINT_CROSS)       != 0);
		setPaintTag(PAINT_INFO,        (flags & PAINT_INFO)      != 0);
		setPaintTag(PAINT_INTEGER_PICK, (flags & PAINT_INTEGER_PICK) != 0);
		setPaintTag(PAINT_SINGLE,       (flags & PAINT_SINGLE)      != 0);
		setEnabled3DLook((flags & PAINT_3DLOOK)!= 0);

		setEnabledAdaptiveSize((flags & PAINT_ADAPTIVE_SIZE)!= 0);
		setEnabledAnimation((flags & PAINT_ANIMATION) != 0);
		setEnabledAntiAlias((flags & PAINT_ANTIALIAS) != 0);
		showAxes(    (flags & PAINT_AXES)     != 0);
		// When the axes flag is off, the axes object is also dropped, not only hidden, so the next
		// showAxes builds it again.
		if (!((flags & PAINT_AXES)     != 0))
			setAxes(null);


		// setup of bounding box:
		showBndBox(  (flags & PAINT_BNDBOX)   != 0);
		setEnabledBoxRatio((flags & PAINT_BOX_RATIO) != 0);
		// The default box ratio is applied only when box-ratio mode is enabled. Otherwise
		// m_boxRatio keeps whatever value it had before.
		if (isEnabledBoxRatio())
			setBoxRatio(m_defBoxRatio);

		showBackgroundImage((flags & PAINT_BACKGROUND_IMAGE)!= 0);
		showForegroundImage((flags & PAINT_FOREGROUND_IMAGE)!= 0);

		showCamera   ((flags & PAINT_CAMERA)      != 0);
		showCopyright((flags & PAINT_COPYRIGHT)   != 0);
		showDepthcue(   (flags & PAINT_DEPTHCUE)  != 0);
		setEnabledDoubleBuffer((flags & PAINT_DOUBLE_BUFFER) != 0);
		showEdgeAura((flags & PAINT_EDGE_AURA)    != 0);
		showEdgesOnce( (flags & PAINT_EDGES_ONCE) != 0);
		setEnabledFillDisplay((flags & PAINT_FILL_DISPLAY) != 0);

		showFrame((    flags & PAINT_FRAME)     != 0);
		showGrid((flags & PAINT_GRID) != 0);
		showInterest((flags&	PAINT_INTEREST)  != 0);


		showMagnet(  (flags & PAINT_MAGNET)    != 0);
		setEnabledMagnetTmp(false);
		setEnabledPainters((flags & PAINT_PAINTERS)    != 0);
		showTitle ( (  flags & PAINT_TITLE)    != 0);
		setEnabledZBuffer((flags & PAINT_ZBUFFER)  != 0);

		// The camera is reset, the bounding box recomputed and the camera updated only after every
		// flag is applied, so the view is fitted to the final configuration.
		setCurrentMajorMode(m_defModeMajor);
		showAllViews(	(flags & PAINT_ALL_VIEWS)  != 0);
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
		setPaintTag(PAINT_ADAPTIVE_SIZE,	bEnable);
	}

	/**
	* Check if external painters ared executed during display refresh in addition to predefined ones.
	*/
	public boolean isEnabledPainters() {
		return hasPaintTag(PAINT_PAINTERS);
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
		return hasPaintTag(PAINT_FOREGROUND_IMAGE);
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
		setPaintTag(PAINT_FOREGROUND_IMAGE, bEnable);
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
		f = PsConfig.getFont(PsConfig.FONT_TEXT);
		m_copyrightFont = new Font(f.getName(),f.getStyle(),f.getSize()*iFactor);
		// Measured widths are taken from the scaled fonts. With a factor of 2, a 12-point base
		// font becomes 24 points, and the stored length doubles with it.
		m_copyrightLength = m_renderCanvas.getFontMetrics(m_copyrightFont).stringWidth(m_copyright);

		if (m_name != null) {
			f = PsConfig.getFont(PsConfig.FONT_HEADER4);
			m_nameFont = new Font(f.getName(),f.getStyle(),f.getSize()*iFactor);
			m_nameLength = m_renderCanvas.getFontMetrics(m_nameFont).stringWidth(m_name);
		}
		f = PsConfig.getFont(PsConfig.FONT_FIXED);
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
			if ((tag & PAINT_ZOOM) != 0) {
				// Setting tag 8 copies this class's zoom multiplier into PvGeometry.PS_ZOOM,
				// truncated to an int, and returns before any other handling, so a mask combining
				// 8 with 0x800 never hides geometries.
				PvGeometry.PS_ZOOM = (int) PS_ZOOM;
				return;
			}
			// hide all visible geometries except the current and the user defined ones
			if ((tag & PAINT_ALL) == 0 && (tag & PAINT_SINGLE) != 0) {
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
			if (hasPaintTag(PAINT_ZOOM) && (tag & PAINT_ZOOM) != 0)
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
			case RENDER_AWT:
			case RENDER_PS:
				// This test is always true inside cases 0 and 1, so types 0 and 1 both render on
				// this canvas.
				if (m_renderType != RENDER_GL) {
					m_renderCanvas = this;
					// The mask enables key and mouse events on this canvas so that the listeners
					// added below receive them.
					enableEvents(48L);
				}
				break;
			case RENDER_GL:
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
		m_copyrightFont = PsConfig.getFont(PsConfig.FONT_TEXT);
		m_copyrightLength = m_renderCanvas.getFontMetrics(m_copyrightFont).stringWidth(m_copyright);
		m_infoFont = PsConfig.getFont(PsConfig.FONT_FIXED);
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
		setPaintTag(PAINT_EXT_RENDER, false);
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
		if (m_renderType == RENDER_GL) {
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
		return hasPaintTag(PAINT_ANTIALIAS);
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
		return hasPaintTag(PAINT_CLIP_AUTO_BOUNDS);
	}

	/**
	 * Enable or disable clipping bounds.
	 */
	public void setEnabledClipBounds(boolean enabled) {
		setPaintTag(PAINT_CLIP_BOUNDS, enabled);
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
		if (isShowingAxes() && state != MOUSE_PICKED) {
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
			if (state == MOUSE_PICKED) {
				((PvCameraListenerIf) enumeration.nextElement()).pickCamera(event);
			}
			else if (state == MOUSE_DRAGGED) {
				((PvCameraListenerIf) enumeration.nextElement()).dragCamera(event);
			}
			else {
				// An unknown state returns on the first pass of the loop, so no listener is
				// notified. State 103 does the same but without the warning.
				if (state != MOUSE_RELEASED) {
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




/**
 * Handle key press events for toggling display options and selecting modes.
 * 
 * @param   e  Indicates a key press-event.
 */
public void keyPressed(KeyEvent e)  {
    int  key = e.getKeyCode();
    // Ignore pure modifier keys.
    if(key == KeyEvent.VK_SHIFT || key == KeyEvent.VK_CONTROL)
        return;
    // Changes with <ctrl> key input are executed.
    if(e.isControlDown())   {
        // Ctrl combinations reset the cursor before handling, whatever mode cursor was set
        // earlier.
        m_renderCanvas.setCursor( Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        switch(key) {
        // --- switch to next geometry
        case KeyEvent.VK_TAB:   { 
            // check for other geometries
            PgGeometryIf oldGeom = getSelectedGeometry();
            PvGeometry[] gc = getGeometryContainers();
            // With no geometry containers there is nothing to cycle through.
            if(gc == null)  return;
            int icur = -1;
            for(int i = 0; i < gc.length; i++)   {
                if(oldGeom == gc[i].getGeometry() )   {
                    icur = i;
                    break;
                }
            }
            if(icur != -1)  {
                PgGeometryIf newGeom = null; 
                PgGeometryIf geom;
                // switch to geometry
                int i, ii;
                int direction = e.isShiftDown()?-1:1;
                // The loop visits every other container at most once, so it ends even if none
                // qualifies.
                for(i = 0; i < gc.length; i++)    {
                    // Steps away from the current index in the chosen direction, wrapping at both
                    // ends; adding gc.length keeps the operand non-negative for backward steps.
                    // With 4 containers, icur=0 and Shift held, i=0 gives (0-1+4)%4=3, then 2,
                    // then 1.
                    ii  = (icur+ direction*(i+1) +gc.length)%gc.length;
                    geom = gc[ii].getGeometry();  
                    // The previously selected geometry and registered special geometries are never
                    // chosen by cycling.
                    if(geom == oldGeom || m_specialGeom.contains(geom)) continue;
                    // check if geom already visible or not.
                    if(!geom.isVisible() && !hasPaintTag(PAINT_SINGLE))    {
                        if(newGeom == null) newGeom = geom;
                        continue;
                    }
                    // select immediately.
                    selectGeometry(geom);
                    update(this);
                    return;
                }
            }
            // otherwise select the first geometry
            if(gc.length > 0 && gc[0] != null)    {
                PgGeometryIf geom = gc[0].getGeometry();
                if(geom != oldGeom)    {
                    selectGeometry(geom);
                    update(this);
                    return;
                }
            }
        }   break;
        case KeyEvent.VK_Y:   {
            if(e.isShiftDown()) {
                init();
                update(this);
                return;
            }
        }   break;
        case KeyEvent.VK_W: {
            boolean bShow = true;
            // bShow is always true here, so Ctrl-W only ever switches frame timing and the
            // animation thread on.
            m_sleep.setEnabled(bShow);
            m_bFpsEnabled = bShow;
            if(m_bFpsEnabled)   start();
            else                stop();
        }
            return;
        }
        // Ctrl keys never fall through to the plain and shift handling below, even when unhandled.
        return;
    }
    // Changes of camera and geometry data are skipped at key repeat.
    if(key == m_prevKeyPress)  {
        // Auto-repeat of the same key is dropped, except Y, which may repeat.
        if(key != KeyEvent.VK_Y)  return;
    }
    m_prevKeyPress      = key;
    m_prevKeyRelease    = -1;
    // Key actions reuse the mouse-driven camera code, so the last mouse position is fed in as if a
    // button were pressed there.
    m_currentCamera.mousePressed(m_mousePos.x, m_mousePos.y);   // For non-mouse activity
    if(getTransformationMode() != 0)
        m_modelCamera.mousePressed(m_mousePos.x, m_mousePos.y); // non-mouse activity
    // Key handlers may alter the scene defaults temporarily; they are put back just before the
    // repaint.
    long savedDefaults = m_sceneDefaults;          // Restored after key handling.
    // indicates that the display must be repainted.
    boolean  bChanged = true;
    // --- If shift-key is down, a fixed function is executed.
    if(e.isShiftDown())   {
        switch(key)   {
        case KeyEvent.VK_H:
            // Paint tag 256 toggles the help status; turning it off restores the message of the
            // current major mode.
            if(hasPaintTag(PAINT_INFO)) {
                PsDebug.showStatus(getModeMessage(m_majorModeMessage, getMajorMode()));
                setPaintTag(PAINT_INFO, false);
            }
            else {
                PsDebug.showStatus(getModeMessage(m_majorModeMessage, 7));
                setPaintTag(PAINT_INFO, true);
            }
            break;
        case KeyEvent.VK_G:   {
            showGrid(!isShowingGrid());
            PsDebug.pushStatus("Grid"+isSwitchedOnOff(isShowingGrid()), 1);
        }   break;
        case KeyEvent.VK_F:
            showFrame(!isShowingFrame());
            PsDebug.pushStatus("Frame"+isSwitchedOnOff(isShowingFrame()), 1);
            break;
        case KeyEvent.VK_E: {
            showEdgeAura(!isShowingEdgeAura());
            PsDebug.pushStatus("Edge aura"+isSwitchedOnOff(isShowingEdgeAura()), 1);
        }   break;
        case KeyEvent.VK_S:    
            setEnabledAntiAlias(!isEnabledAntiAlias());
            PsDebug.pushStatus("Anti-alias"+isSwitchedOnOff(isEnabledAntiAlias()), 1);
            break;
        case KeyEvent.VK_T: {
            setEnabledTags(!isEnabledTags());
            PsDebug.pushStatus(PsConfig.getMessage(31024)+" = "+isEnabledTags(), 1);
            // Returns without the shared update, so the scene defaults are not restored and no
            // repaint is requested for this key.
            return;
        }
        case KeyEvent.VK_K:
            // The first Shift-K creates a fresh stroke container; the second adds the collected
            // strokes as a geometry. The else branch relies on a prior start having set
            // m_strokeSet.
            m_bHandDrawing = !m_bHandDrawing;
            if(m_bHandDrawing)   {  // Start hand drawing
                m_drawnStroke   = new Vector();
                m_strokeSet     = new PgJvxSrc(3);
                m_strokeSet.init();
                m_strokeSet.setType(32);
                m_strokeSet.showVertices(false);
                m_strokeSet.showPolygons(true);
            } else  {   // Stop hand drawing
                m_strokeSet.setGlobalPolygonColor( this.getForegroundColor());
                m_strokeSet.setGlobalPolygonSize( m_strokeSize);
                addGeometry(m_strokeSet);
                m_drawnStroke=null;
            }
            PsDebug.pushStatus("Hand drawing"+isSwitchedOnOff(m_bHandDrawing), 1);
            break;
        case KeyEvent.VK_X:
            showAxes(!isShowingAxes());
            PsDebug.pushStatus(PsConfig.getMessage(true, 31000, "Axis")+
                               isSwitchedOnOff(isShowingAxes()), 1);
            break;
        case KeyEvent.VK_M:
            showMagnet(!isShowingMagnet());
            PsDebug.pushStatus(PsConfig.getMessage(true, 31000, "Magnet")+
                               isSwitchedOnOff(isShowingMagnet()), 1);
            break;
        case KeyEvent.VK_C:     // Toggle cross
            setPaintTag(PAINT_CROSS, !hasPaintTag(PAINT_CROSS));
            PsDebug.pushStatus("Cross"+isSwitchedOnOff(hasPaintTag(PAINT_CROSS)), 1);
            break;
        case KeyEvent.VK_B:
            showBndBox(!isShowingBndBox());
            PsDebug.pushStatus("Bounding box"+isSwitchedOnOff(isShowingBndBox()), 1);
            break;
        case KeyEvent.VK_L: {
            setPaintTag(PAINT_BORDER, !hasPaintTag(PAINT_BORDER));
            PsDebug.pushStatus(PsConfig.getMessage(true, 31000, "Border")+
                               isSwitchedOnOff(hasPaintTag(PAINT_BORDER)), 1);
        }   break;
        case KeyEvent.VK_O: {
            boolean bSelect = !isEnabledDirectSelect();
            setEnabledDirectSelect(bSelect);
            // Each geometry is asked for its model matrix once when direct selection is switched
            // on.
            if(bSelect) {   // Query model matrices of all geometries
                PvGeometry[] gc = m_scene.getAllGeometryContainers();
                if(gc != null)
                    for(int i=0; i<gc.length; i++) {
                        gc[i].getGeometry().getModelMatrix();
                    }
            }
            PsDebug.showStatus(PsConfig.getMessage(true, 31000, "Direct selection")+
                               isSwitchedOnOff(isEnabledDirectSelect()));
        }   break;
        case KeyEvent.VK_P: {
            setEnabledPainters(!isEnabledPainters());
            PsDebug.pushStatus(PsConfig.getMessage(true, 31000, "Painters")+
                               isSwitchedOnOff(isEnabledPainters()), 1);
        }   break;
        case KeyEvent.VK_R: {
            showCopyright(!isShowingCopyright());
            PsDebug.pushStatus("Copyright"+isSwitchedOnOff(isShowingCopyright()), 1);
        }   break;
        case KeyEvent.VK_J:
            boolean bLighting = getLightingModel() == 1;
            // Switching to lighting model 1 saves and disables depth-cueing; switching back
            // restores it only if it had been on.
            if(bLighting) {
                setLightingModel(0);
                if(m_bSavedDepthcue)
                    showDepthcue(m_bSavedDepthcue);
            } else {
                setLightingModel(1);
                m_bSavedDepthcue = isShowingDepthcue();
                showDepthcue(false);
                // Default lights are created only when none exist, so repeated toggling does not
                // duplicate them.
                if(m_light==null || m_light.size()==0)
                    createDefaultLights();  // Needs only to be created once.
            }
            PsDebug.pushStatus("Lighting"+isSwitchedOnOff(getLightingModel() == 1), 1);
            break;
        case KeyEvent.VK_Z:
            // Z-Buffer can't be switched off if it is required.
            if(m_bRequiresZBuffer)  return;
            setEnabledZBuffer(!isEnabledZBuffer());
            PsDebug.pushStatus(PsConfig.getMessage(true, 31000, "Z-Buffer")+
                               isSwitchedOnOff(isEnabledZBuffer()), 1);
            break;
        case KeyEvent.VK_U:
            setMinorMode(11);
            PsDebug.pushStatus(getModeMessage(m_majorModeMessage, m_mode));
            break;
        case KeyEvent.VK_I:
            showBackgroundImage(!isShowingBackgroundImage());
            PsDebug.pushStatus("Background image"+isSwitchedOnOff(isShowingBackgroundImage()), 1);
            break;
        case KeyEvent.VK_V:
            setEnabledFastClipping(!isEnabledFastClipping());
            PsDebug.pushStatus(PsConfig.getMessage(true, 31000, "Fast-clipping")+
                               isSwitchedOnOff(isEnabledFastClipping()), 1);
            break;
        case KeyEvent.VK_A:
            showEdgeAura(!isShowingEdgeAura());
            PsDebug.pushStatus("Edge aura"+isSwitchedOnOff(isShowingEdgeAura()), 1);
            break;
        case KeyEvent.VK_D:
            showDepthcue(!isShowingDepthcue());
            PsDebug.pushStatus("Depthcue"+isSwitchedOnOff(isShowingDepthcue()), 1);
            break;
        case KeyEvent.VK_Q:
            showTitle(!isShowingTitle());
            PsDebug.pushStatus("Title"+isSwitchedOnOff(isShowingTitle()), 1);
            break;
        case KeyEvent.VK_Y:     // Stop view flight
            // Flight is stopped only when an animation thread is running; otherwise Shift-Y does
            // nothing visible.
            if(m_thread != null)  {
                setMajorMode(0);
                stop();
                PsDebug.pushStatus(getModeMessage(m_majorModeMessage, m_mode));
            }
            break;
        default:
            // Unhandled shift keys leave the state untouched, with no update or repaint.
            return;
        }
        // Every handled shift key refreshes the display, in addition to the repaint below.
        update(this);
    } else {        // --- --- no shift-key is down --- ---
        // Plain keys repaint only where a case sets bChanged.
        bChanged = false;
        int level = 1;
        switch(key) {
        case KeyEvent.VK_BACK_SPACE:
        case KeyEvent.VK_DELETE:
            setMinorMode(14);
            PsDebug.pushStatus(getModeMessage(m_majorModeMessage, 14));
            // Returns early, so delete mode skips restoring defaults and the repaint.
            return;
        case KeyEvent.VK_UP:            // Increase flight speed
            // Flight speed changes only during view flight (major mode 19). It is not clamped, so
            // repeated Down presses can make it zero or negative.
            if(getMajorMode() == 19) {
                speed += 0.004;
                PsDebug.pushStatus(PsConfig.getMessage(true, 31000, "Icrement flight speed")+
                                   " speed="+String.valueOf(speed), level);
            }
            break;
        case KeyEvent.VK_DOWN:          // Decrease flight speed
            if(getMajorMode() == 19) {
                speed -= 0.004;
                PsDebug.pushStatus(PsConfig.getMessage(true, 31000, "Decrement flight speed")+
                                   " speed="+String.valueOf(speed), level);
            }
            break;
        case KeyEvent.VK_M: {
            setMinorMode(9);
            PsDebug.pushStatus(getModeMessage(m_majorModeMessage, m_mode));
            break;
        }
        case KeyEvent.VK_R: {
            reset();
            update(this);
            PsDebug.pushStatus(getModeMessage(m_minorModeMessage, 0));
            break;
        }
        case KeyEvent.VK_S:
            setMinorMode(1);
            PsDebug.pushStatus(getModeMessage(m_majorModeMessage, m_mode));
            break;
        case KeyEvent.VK_N:
            setMinorMode(10);
            PsDebug.pushStatus(getModeMessage(m_majorModeMessage, m_mode));
            break;
        case KeyEvent.VK_Z:
            setMinorMode(4);
            bChanged = true;
            PsDebug.pushStatus(getModeMessage(m_majorModeMessage, m_mode));
            break;
        case KeyEvent.VK_X: {
            setMinorMode(2);
            PsDebug.pushStatus(getModeMessage(m_majorModeMessage, m_mode));
            break;
        }
        case KeyEvent.VK_I:
            setMinorMode(6);
            PsDebug.pushStatus(getModeMessage(m_majorModeMessage, m_mode));
            // Returns early, like K below, skipping the restore of scene defaults and the repaint.
            return;
        case KeyEvent.VK_K: {
            setMinorMode(8);
            PsDebug.pushStatus(getModeMessage(m_majorModeMessage, m_mode));
            return;
        }
        case KeyEvent.VK_V:
            setMinorMode(17);
            PsDebug.pushStatus(getModeMessage(m_majorModeMessage, m_mode));
            break;
        case KeyEvent.VK_T:
            setMinorMode(3);
            PsDebug.pushStatus(getModeMessage(m_majorModeMessage, m_mode));
            break;
        case KeyEvent.VK_Q:
            PsDebug.pushStatus(getModeMessage(m_minorModeMessage, 4), level);
            setEnabledAnimation(false);
            update(this);
            break;
        case KeyEvent.VK_W:
            PsDebug.pushStatus(getModeMessage(m_minorModeMessage, 3), level);
            setEnabledAnimation(true);
            update(this);
            bChanged = true;
            break;                                  
        case KeyEvent.VK_Y:       // Start view flight
            setMajorMode(19);
            // Starts a thread only if none is running, so repeated Y presses do not spawn more
            // threads.
            if(m_thread == null)  {
                start( );
                PsDebug.pushStatus(getModeMessage(m_majorModeMessage, m_mode)+" - Stop with <shift-y>!");
            }
            break;
        case KeyEvent.VK_F:
            fit();
            bChanged = true;
            PsDebug.pushStatus(getModeMessage(m_minorModeMessage, 2));
            break;
        case KeyEvent.VK_C:
            PsDebug.pushStatus(getModeMessage(m_minorModeMessage, 1));
            center( );
            bChanged = true;
            break;
        case KeyEvent.VK_P:
            setMinorMode(5);
            PsDebug.pushStatus(getModeMessage(m_majorModeMessage, m_mode));
            break;
        case KeyEvent.VK_U:
            setMinorMode(12);
            PsDebug.pushStatus(getModeMessage(m_majorModeMessage, m_mode));
            break;
        case KeyEvent.VK_G: {   // Toggle temporary magnet
            // Paint tag and temporary magnet are toggled together, so they stay in step.
            boolean vis = !hasPaintTag(PAINT_DETAIL);
            setPaintTag(PAINT_DETAIL, vis);
            setEnabledMagnetTmp( vis);
            setMinorMode(21);
            bChanged = true;
            PsDebug.pushStatus(getModeMessage(m_majorModeMessage, 21));
        } break;
        case KeyEvent.VK_H: {
            boolean bShow = !hasPaintTag(PAINT_INFO);
            // Hiding help pops the status message pushed when it was shown.
            if(!bShow) {
                PsDebug.popStatus();
            }
            else {
                PsDebug.pushStatus(getModeMessage(m_majorModeMessage, 7));
            }
            setPaintTag(PAINT_INFO, bShow);
            bChanged = true;
        } break;
        case KeyEvent.VK_J: {
            // Shares the temporary magnet with G but uses a separate paint tag.
            boolean vis = !hasPaintTag(PAINT_URL);
            setPaintTag(PAINT_URL, vis);
            setEnabledMagnetTmp( vis);
            setMinorMode(20);
            bChanged = true;
            PsDebug.pushStatus(getModeMessage(m_majorModeMessage, m_mode));
        } break;
        case KeyEvent.VK_A:
            setMinorMode(13);
            bChanged = true;
            PsDebug.pushStatus(getModeMessage(m_majorModeMessage, 13));
            break;
        case KeyEvent.VK_B:
            setMinorMode(22);
            bChanged = true;
            PsDebug.pushStatus(getModeMessage(m_majorModeMessage, 22));
            break;
        case KeyEvent.VK_D: {   // --- make reflection of visible geometries
            setMinorMode(15);
            PsDebug.pushStatus(getModeMessage(m_majorModeMessage, 15));
            if(m_currentGeom == null)   {
                PsDebug.warning("missing selected geometry");
                break;
            }
            // The tagged vertices define the reflection: 1 gives a point, 2 a line, 3 a plane.
            PiVector selVerts = m_currentGeom.getTaggedVertices();
            if(selVerts == null || selVerts.getSize() == 0)   {
                PsDebug.warning("missing selected vertices");
                break;
            }
            int nv = selVerts.getSize();
            PdVector[] pt = new PdVector[nv];
            for(int i = 0; i < nv; i++)
                pt[i] = m_currentGeom.getVertex(selVerts.getEntry(i));
            // Tags are cleared before the count is checked, so even a rejected selection of 4 or
            // more is untagged.
            m_currentGeom.untagAllVertices();
            PdMatrix rm = null;
            boolean inSubspace = true;
            switch(nv)  {
            case 1:    // single point
                // Point reflection keeps the result in the subspace; line and plane maps do not.
                rm = PuReflect.pointReflect(pt[0]);
                inSubspace = true;
                break;
            case 2: { // line
                // Direction of the line from the first to the second selected point.
                PdVector v = PdVector.subNew(pt[1], pt[0]);
                rm = PuReflect.rotateLine(pt[0], v);
                inSubspace = false;
            } break;
            case 3: // plane
                rm = PuReflect.planeReflect(pt[0], pt[1], pt[2]);
                inSubspace = false;
                break;
            // No matrix is built, so nothing is added, yet bChanged still forces a repaint.
            default:    // more than 3 points not supported
                PsDebug.warning("too many selected vertices");
                break;
            }
            if(rm != null)  {
                PvGeometry[] gc = getGeometryContainers();
                if(gc != null)  {
                    // Reflected copies are added while looping over the array taken beforehand, so
                    // the new geometries are not reflected again.
                    for(int i = 0; i < gc.length; i++) {
                        if(gc[i].isVisible())
                            addGeometry(gc[i].getGeometry().reflect(rm, inSubspace, (rm.det33() < 0)));
                    }
                    update(this);
                }
            }
            bChanged = true;
        }   break;
        case KeyEvent.VK_E:     // Start creation of a new element
            if(m_currentGeom == null)   {
                PsDebug.warning("missing selected geometry");
                break;
            }
            setMinorMode(16);
            // Starts an empty index list for the element, to be filled by later picks.
            m_newElement = new PiVector();
            bChanged = true;
            PsDebug.pushStatus(getModeMessage(m_majorModeMessage, m_mode));
            break;
        case KeyEvent.VK_O:
            setMinorMode(0);
            PsDebug.pushStatus(getModeMessage(m_majorModeMessage, m_mode));
            break;
        default:
            return;
        }   // switch(key)
    }   // if(e.isShiftDown())

    // Restore scene defaults.
    this.m_sceneDefaults = savedDefaults;

    // Any drag in progress is cancelled by a key press.
    bDrag = false;
    if(bChanged)
        repaint();              // redraw canvas with new configuration
}


/**
 * Set current geometry and update dependent state.
 * @param currentGeom current active geometry.
 */
private synchronized void setCurrentGeometry(PvGeometry currentGeom)   {
    // A null argument clears both the container and its interface, so the title is cleared below.
    if(currentGeom == null) {
        m_currentGeom = null;
        m_geomIf = null;
    } else  {
        // With paint tag 2048 set, the previously current geometry is hidden when another one is
        // selected, unless it is special. Only one geometry then stays shown.
        if(hasPaintTag(PAINT_SINGLE) && m_currentGeom != null && m_currentGeom != currentGeom)   {
            PgGeometryIf geom = m_currentGeom.getGeometry();
            if(!m_specialGeom.contains(geom))    {
                if(geom.isVisible()) geom.setVisible(false);
                if(m_currentGeom.isVisible()) m_currentGeom.setVisible(false);
            }
        }
        m_currentGeom = currentGeom;
        // make visible in case this is requested
        if(hasPaintTag(PAINT_SINGLE) && !m_currentGeom.isVisible() && !m_currentGeom.isSpecial())
            m_currentGeom.setVisible(true);

        m_geomIf = m_currentGeom.getGeometry();
    }
    // update axes, bndBox...
    if(m_currentGeom != null && isShowingAxes())
        recomputeAxes();
    if(m_currentGeom != null && isShowingBndBox())
        recomputeBndBox();

    if(m_currentGeom == null)
        setFrameTitle(null);
    else
        setFrameTitle(m_geomIf.getName());
}


/**
 * Return all cameras which are installed for this display.
 * @return an array of all stored cameras.
 */
public PvCameraIf[] getCameras()    {
    // The array is sized first, so the enumeration fills it completely. The order follows the
    // Hashtable and is not fixed.
    PvCameraIf[] cams = new PvCameraIf[m_camera.size()];
    int i = 0;
    for(Enumeration e = m_camera.elements() ; e.hasMoreElements() ;)    {
        cams[i++] = (PvCameraIf)e.nextElement();
    }
    return cams;
}

/**
 * This method is called during camera animation mode.
 * @return always true.
 */
public boolean incrementAutoRotation()  {
    // Advances the camera animation by one step and notifies camera listeners with code 101.
    m_currentCamera.mouseAnimateGeometry();
    updateCameraListener(MOUSE_PICKED);

    return true;
}

/**
 * Give a command to enable and disable of animation thread.
 */
public void setEnabledAnimation(boolean b)  {
    // The paint tag records the animation state before the thread is started or stopped.
    setPaintTag(PAINT_ANIMATION, b);
    if(b)
            start();
    else    stop();
}

/**
 * Return ambient projection of current geometry, if any.
 * @return the ambient projection.
 */
public int getAmbientProjection()   {
    // When a current geometry exists, its value overwrites the cached one; otherwise the last
    // cached value is returned.
    if(m_currentGeom != null)
        m_ambientProj = m_currentGeom.getAmbientProjection();
    return m_ambientProj;
}

/**
 * Set ambient projection of current geometry.
 * @param m_ambientProj ambient projection of geometry.
 */
public void setAmbientProjection(int m_ambientProj)   {
    // The value is given to both the container and its geometry and is always cached, even with no
    // current geometry.
    if(m_currentGeom != null) {
        m_currentGeom.setAmbientProjection( m_ambientProj);
        if(m_geomIf != null)
            m_geomIf.setAmbientProjection( m_ambientProj);
    } 
    this.m_ambientProj = m_ambientProj;
}


	
	/**
	 * Enable hardware cleaning of screen.
	 */
	public void setEnabledClearScreen(boolean enable) {
		setPaintTag(PAINT_CLEAR_SCREEN, enable);

	}

	/**
	 * Compute box on offscreen image based on box on screen.
	 */
	protected Rectangle markBox2Offscreen(int[] boxOnScreen) {
		Rectangle rect = new Rectangle();
		// Screen corners may be given in any order; min and abs normalize them, and every value is
		// scaled by m_offFac. Example: corners (10,40) and (4,20) with m_offFac 2 give x 8, y 40,
		// width 12, height 40.
		rect.x = Math.min(boxOnScreen[0], boxOnScreen[2]) * m_offFac;
		rect.y = Math.min(boxOnScreen[1], boxOnScreen[3]) * m_offFac;
		rect.width = Math.abs(boxOnScreen[2] - boxOnScreen[0]) * m_offFac;
		rect.height = Math.abs(boxOnScreen[3] - boxOnScreen[1]) * m_offFac;
		return rect;
	}

	/**
	 * Compute box on offscreen image based on pick point on screen.
	 */
	private Rectangle pick2Offscreen(int x, int y) {
		// Compute size of marker box around mouse point.
		int edgeBorig = 3;
		int edgeB;
		if (m_currentGeom != null) {
			edgeB = (int) m_currentGeom.getGlobalVertexSize();
			// A marker smaller than 3 pixels would make small vertices hard to hit, so the vertex
			// size can only widen the box.
			edgeB = Math.max(edgeBorig, edgeB);
		} else {
			edgeB = edgeBorig;
		}

		// The half size is scaled with the same factor as the point so the marker covers the same
		// screen area on an enlarged offscreen image. Example: vertex size 5 and m_offFac 2 give a
		// half size of 10 around (2x, 2y), i.e. a 20 by 20 box.
		int edgeBOff = edgeB * m_offFac;
		// Check on offscreen rendering.
		int xOff = x * m_offFac;
		int yOff = y * m_offFac;
		// Mark around current point.
		return new Rectangle(xOff - edgeBOff, yOff - edgeBOff, 2 * edgeBOff,
				2 * edgeBOff);
	}

	/**
	 * Get bounding box color.
	 */
	public Color getBndBoxColor() {
		return m_bndBoxColor;
	}

	/**
	 * Set bounding box color.
	 */
	public void setBndBoxColor(Color color) {
		if (color == null) {
			PsDebug.warning("missing bounding box color");
			return;
		}
		m_bndBoxColor = color;
		PgJvxSrc bndBox = (PgJvxSrc) m_specialGeom.get("bndbox");
		if (bndBox != null) {
			bndBox.setGlobalEdgeColor(color);
		}
		if (bndBox != null && m_scene != null) {
			PvGeometry geomCont = m_scene.getGeometryContainer(bndBox);
			geomCont.setGlobalEdgeColor(color);
		}
	}

	/**
	 * Recompute frame and axes for current selected geometry.
	 */
	public void recomputeAxes() {
		if (m_axes == null) {
			return;
		}
		if (m_currentGeom == null) {
			return;
		}
		int coordSystem = m_axes.getCoordSystem();
		PdVector[] bounds;
		// Per geometry bounds are used for coordinate systems other than 0 and 1, or when a
		// transformation mode other than 0 is active; otherwise the whole scene's bounds are used.
		if (coordSystem != 0 && coordSystem != 1
				|| getTransformationMode() != 0) {
			bounds = m_currentGeom.getBounds();
		} else {
			// Get complete scene bounds for multi geometry scenes.
			bounds = m_scene.getBounds();
		}
		if (bounds == null) {
			return;
		}
		// Check if bounding box needs to be clipped against clipping bounds.
		if (isEnabledClipBounds()) {
			for (int i = 0; i < 3; i++) {
				if (bounds[0].getEntry(i) < m_clipBoundMin[i].getValue())
					bounds[0].setEntry(i, m_clipBoundMin[i].getValue());
				if (bounds[1].getEntry(i) > m_clipBoundMax[i].getValue())
					bounds[1].setEntry(i, m_clipBoundMax[i].getValue());
			}
		}
		// get viewing direction and transmit to axes.
		PdVector viewDir = null;
		if (m_currentCamera != null) {
			viewDir = m_currentCamera.getViewDir();
		}
		// viewDir stays null when no camera is current; it is passed on as null.
		m_axes.configure(bounds, viewDir);
		m_axes.update(m_axes);
	}

	/**
	 * Check, if given light is registered.
	 */
	public boolean hasLight(PvLightIf light) {
		if (m_light == null || light == null) {
			return false;
		}
		return m_light.contains(light);
	}

	/**
	 * Remove light from list of lights, m_light. If light belongs to active
	 * geometry it is removed there.
	 * @param light
	 *            light to remove
	 */
	public boolean removeLight(PvLightIf light) {
		if (m_light == null || !hasLight(light)) {
			return false;
		}
		// The light is stored by name, so the key has to be found by identity before it can be
		// removed.
		String name = getRegisteredNameOfLight(light);
		if (name != null) {
			m_light.remove(name);
			// in case we have the selected light remove also from geom in scene.
			if (containsGeometry(light)) {
				removeGeometry(light);
			}
			if (m_specialGeom.containsKey(name)) {
				m_specialGeom.remove(name);
			}
		}
		// The selected light is replaced by an arbitrary remaining light from the hashtable, or by
		// null if none is left.
		if (m_currentLight == light) {
			PvLight newLight = null;
			if (m_light.size() > 0) {
				newLight = ((PvLight) m_light.elements().nextElement());
			}
			selectLight(newLight);
		}
		return true;
	}

	/**
	 * Provides access to currently selected light PuGeometryIf. The light may
	 * be local, i.e. part of the current global model or it may be global, i.e.
	 * part of the default, selected, camera.
	 */
	public PvLightIf getSelectedLight() {
		return m_currentLight;
	}

	/**
	 * For a given light find its name, if registered.
	 */
	private String getRegisteredNameOfLight(PvLightIf light) {
		if (m_light == null) {
			return null;
		}
		Enumeration keys = m_light.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			// Lights are compared by reference, not by equals.
			if (light == m_light.get(key)) {
				return key;
			}
		}
		return null;
	}

	/**
	 * Register axes geometry to scene and the manipulators. The axes will be
	 * chosen from the current camera if available.
	 */
	private void registerAxes() {
		// update camera type as well
		if (m_currentCamera != null) {
			m_axes.setCameraType(m_currentCamera.getProjectionMode());
		}
		// Register single axes, their position in the scene depends on the
		// mode of the axes.
		PgRuler[] axes = m_axes.getAxes();
		int mode = m_axes.getMode();
		for (int i = 0; i < axes.length; i++) {
			// Each ruler is stored under its own indexed name so it can be found and removed
			// later.
			m_specialGeom.put("axes frame" + "_" + String.valueOf(i), axes[i]);
			// In axes mode 1 the rulers are added with drawing order 2, otherwise with order 1.
			if (mode == 1) {
				addGeometry(axes[i], 2, true);
			} else {
				addGeometry(axes[i], 1, true);
			}
			PvGeometry container = m_scene.getGeometryContainer(axes[i]);
			// Axes are excluded from clipping so they stay visible when clip bounds are active.
			container.m_bIsClippable = false;
		}
		// Provide scene geometry and coordinate frame with clipping flag.
		m_specialGeom.put("axes frame", m_axes);
		addGeometry(m_axes, 1, true);
		PvGeometry container = m_scene.getGeometryContainer(m_axes);
		container.m_bIsClippable = false;
		// The check keeps the axes from being registered twice as camera listener.
		if (!hasCameraListener(m_axes)) {
			addCameraListener(m_axes);
		}
		updateCameraListener(MOUSE_DRAGGED);
	}

	/** Returns mode to select vertex by pixel or by float position. */
	public boolean isEnabledIntegerPick() {
		return hasPaintTag(PAINT_INTEGER_PICK);
	}

	// -----------------------------------------------------
	// Methods from MouseListener and others.
	// -----------------------------------------------------
	/**
	 * Invoked when the mouse changes position over the viewing area.
	 */
	public void mouseMoved(MouseEvent evt) {
		int x = evt.getX();
		int y = evt.getY();
		// Positions rejected by updatePosition leave all mouse state untouched.
		if (!updatePosition(x, y)) {
			return;
		}

		m_mousePos.x = x;
		m_mousePos.y = y;
		if (bDrag) {
			// Animation starts only if the mouse moved since the button was released; the drag
			// flag is cleared after the first move either way.
			if (Math.abs(xUp - x) > 0 || Math.abs(yUp - y) > 0) {
				if (isEnabledAnimation()) {
					start();
				}
			}
			bDrag = false;
		}

		// Repaint on every motion if requested.
		if (hasPaintTag(PAINT_INFO)) {
			repaint();
		}

		// check if current vertex is selectable.
		if (m_currentGeom != null
				&& (isShowingMagnet() || m_bIsShowingMagnetTmp)) {
			// check current point to be close to some vertex.
			int indPick = m_currentGeom.pickVertex(pick2Offscreen(x, y), 12);
			// Deselect old vertex and select new vertex.
			if (indPick != m_pickedVertex) {
				m_currentGeom.releaseVertex(m_pickedVertex, 12);
				m_pickedVertex = indPick;
				repaint();
			}
			// check if geometry elements should be highlighted
			if (hasPaintTag(PAINT_URL)) {
				int indPickEl = -1;
				// determine element to highlight, if any
				PvPickEvent ev = getPickEvent(x, y);
				// Without a pick event on the current geometry the highlighted element stays as it
				// is.
				if (ev == null) {
					return;
				}
				if (m_currentGeom == null
						|| m_currentGeom.getGeometry() != ev.getGeometry()) {
					return;
				}
				indPickEl = ev.getElementInd();
				if (indPickEl != m_pickedElement) {
					// deselect old element and select new element.
					switch (m_currentGeom.getType()) {
					case 31:
					case 32:
						m_currentGeom.releasePolygon(m_pickedElement, 12);
						m_currentGeom.pickPolygon(indPickEl, 12);
						break;
					case 33:
						// remove old, add new
						m_currentGeom.releaseElement(m_pickedElement, 12);
						m_currentGeom.pickElement(indPickEl, 12);
						break;
					default:
						PsDebug.warning("unknown geometry type");
						return;
					}
					m_pickedElement = indPickEl;
					repaint();
				}
			}
		}

	}

	/**
	 * Set interest, i.e. center point of scene, to center point of scene's
	 * bounding box.
	 */
	public void center() {
		if (m_scene == null) {
			return;
		}
		PdVector[] bounds = getFullBounds();
		if (bounds == null) {
			return;
		}
		// The interest is the midpoint of the full bounds. Example: corners (0,0,0) and (4,2,6)
		// give (2,1,3).
		PdVector center = PdVector.blendNew(0.5, bounds[0], 0.5, bounds[1]);
		m_currentCamera.setInterest(center);
		m_currentCamera.updatePanels(m_currentCamera);
		// The model camera view is copied only in a transformation mode other than 0.
		if (getTransformationMode() != 0) {
			m_modelCamera.setCurrentView(m_currentCamera.m_view,
					m_currentCamera.m_viewInv);
		}
		updateCameraListener(MOUSE_PICKED);
	}

	/**
	 * Check if a pick listener is registered.
	 */
	public boolean hasPickListener(PvPickListenerIf listener) {
		if (m_pickListener == null) {
			return false;
		}
		return m_pickListener.contains(listener);
	}

	/**
	 * Remove pick listener in case it is listed.
	 */
	public boolean removePickListener(PvPickListenerIf listener) {
		if (m_pickListener == null) {
			return false;
		} else {
			return m_pickListener.removeElement(listener);
		}
	}

	/**
	 * Removes the specified keyboard listener so that it no longer receives
	 * keyboard events from this component.
	 */
	public void removeKeyListener(KeyListener l) {
		// With render type 2 the key listeners belong to the render canvas instead of this canvas.
		if (m_renderType != RENDER_GL) {
			super.removeKeyListener(l);
		} else {
			m_renderCanvas.removeKeyListener(l);
		}
	}

	/**
	 * Invoked when a key has been released.
	 */
	public void keyReleased(KeyEvent evt) {
		// Do not handle buttons on demand.
		int key = evt.getKeyCode();
		// Shift and Control releases only clear the pressed key memory, so a modifier does not end
		// the current mode.
		if (key == KeyEvent.VK_SHIFT || key == KeyEvent.VK_CONTROL) {
			m_prevKeyPress = -1;
			return;
		}
		// Take only first key in case several are reported
		if (key == m_prevKeyRelease) {
			return;
		}
		m_prevKeyRelease = key;
		m_prevKeyPress = -1;
		// Releasing a key leaves the temporary minor mode and resumes the major transformation
		// mode.
		releaseMinorMode(m_mode);
		setMinorMode(m_modeMajor);
		m_currentCamera.mouseReleased(m_mousePos.x, m_mousePos.y);
		PsDebug.popStatus();
		bDrag = false;

		if (evt.isShiftDown()) {
			switch (key) {
			case KeyEvent.VK_G: {
				// Disable magnet tool.
				setEnabledMagnetTmp(false);
				break;
			}
			case KeyEvent.VK_J: {
				// Disable magnet tool.
				setEnabledMagnetTmp(false);
				break;
			}
			default: {
				break;
			}
			}
		} else {
			switch (key) {
			case KeyEvent.VK_E: {
				// Add new vertices to geometry as new element if valid.
				if (m_currentGeom == null) {
					PsDebug.warning("missing selected geometry");
					return;
				}
				// An element needs at least two vertices; shorter pending elements are thrown
				// away.
				if (m_newElement != null && m_newElement.getSize() > 1) {
					// Register new element to geometry.
					m_currentGeom.addGeometryElement(m_newElement);
					m_currentGeom.untagAllVertices();
					// Update geometry.
					m_geomIf.update(m_geomIf);
				}
				// The pending element is dropped in every case so the next drawing starts fresh.
				m_newElement = null;
				break;
			}
			case KeyEvent.VK_G: {
				// Disable the tool's paint tag and the magnet tool.
				setPaintTag(PAINT_DETAIL, false);
				setEnabledMagnetTmp(false);
				break;
			}
			case KeyEvent.VK_J: {
				// Disable element highlighting and the magnet tool.
				setPaintTag(PAINT_URL, false);
				setEnabledMagnetTmp(false);
				break;
			}
			case KeyEvent.VK_U:
			case KeyEvent.VK_X: {
				repaint();
				break;
			}
			default: {
				break;
			}
			}
		}
	}

	/**
	 * @return Returns the far clipping plane of the camera. See PvModelCamera
	 *         for documentation.
	 */
	public double getFarClip() {
		return m_currentCamera.m_farClip.getValue();
	}

	/**
	 * @param farClip
	 *            Sets the far clipping plane of the camera. See PvModelCamera
	 *            for documentation.
	 */
	public void setFarClip(double farClip) {
		m_currentCamera.m_farClip.setValue(farClip);
	}

	/**
	 * Select some geometry. If this geometry is part of the scene it will be
	 * selected accordingly and all geometry adjustments will be made. If null
	 * is passed, no geoemtry is selcted and possible local light sources will
	 * be switched off.
	 */
	public boolean selectGeometry(PgGeometryIf newGeom) {
		// Check if geometry exists.
		if (newGeom != null && !containsGeometry(newGeom)) {
			return false;
		}
		if (newGeom == getSelectedGeometry()) {
			return true;
		}
		setCurrentGeometry(m_scene.getGeometryContainer(newGeom));
		if (m_currentGeom != null) {
			if (getTransformationMode() == 1) {
				// Copy the geometry model matrix.
				m_modelCamera.setModelMatrix(m_currentGeom.getModelMatrix());
				updateTransMatrix(true);
			} else if (getTransformationMode() == 2) {
				if (m_currentGeom.hasAmbientMatrix()) {
					m_modelCamera.setAmbientMatrix(
							m_currentGeom.getAmbientMatrix(),
							m_currentGeom.getAmbientInvMatrix());
				} else {
					// Without an ambient matrix the ambient transformation mode cannot be kept, so
					// the mode falls back to 0.
					setTransformationMode(0);
				}
				updateTransMatrix(true);
			}
			if (getAmbientSpace() != m_currentGeom.getAmbientSpace()) {
				setAmbientSpace(m_currentGeom.getAmbientSpace());
			}
			if (getAmbientProjection() != m_currentGeom
					.getAmbientProjection()) {
				setAmbientProjection(m_currentGeom.getAmbientProjection());
			}
			if (isShowingFrame()
					&& m_ambientDim != m_coordFrame.getDimOfVertices()) {
				// Update frame when ambient dimension has changed.
				recomputeFrame(m_ambientDim, m_ambientSpace, m_ambientProj);
				update(m_coordFrame);
			}

		} else { // no selected geometry
			// Without a selection the model camera is dropped after switching back to mode 0.
			if (m_modelCamera != null) {
				setTransformationMode(0);
				m_modelCamera = null;
			}
		}
		if (isEnabledInspection() && m_viewer != null) {
			m_viewer.setGeometry(newGeom);
		}
		m_scene.selectGeometry(m_currentGeom);

		// Inform all listeners.
		// .............................
		if (m_geometryListener != null && newGeom != null
				&& !m_specialGeom.contains(newGeom)) {
			Enumeration e = m_geometryListener.elements();
			while (e.hasMoreElements()) {
				PvGeometryListenerIf listener = (PvGeometryListenerIf) e
						.nextElement();
				listener.selectGeometry(newGeom);
			}
		}
		// Inform all pickListeners.
		// .............................
		if (m_pickListener != null && newGeom != null
				&& !m_specialGeom.contains(newGeom)) {
			Enumeration e = m_pickListener.elements();
			while (e.hasMoreElements()) {
				PvPickListenerIf pickListener = (PvPickListenerIf) e
						.nextElement();
				pickListener.selectGeometry(newGeom);
			}
		}
		m_currentCamera.updatePanels(m_currentCamera);
		return true;
	}

	/**
	 * Translate base of pick point until it is parallel to direction.
	 */
	private static void projectBaseToGeometry(PdVector base, PdVector dir) {
		if (base == null || dir == null) {
			return;
		}
		// The base is moved along dir to the plane where its third coordinate is zero. Example:
		// base z 4 and dir z -2 give a step of 2 times dir.
		if (Math.abs(dir.getEntry(2)) > 1.e-9) {
			base.blendBase(base, -base.getEntry(2) / dir.getEntry(2), dir);
		} else {
			PsDebug.warning("horizontal pick direction");
			// A direction with near zero third component would give a huge step, so the third
			// coordinate is set to zero instead.
			base.setEntry(2, 0.);
		}
	}

	// -----------------------------------------------------
	// Methods to render offscreen.
	// -----------------------------------------------------
	/**
	 * Render onto the graphics of the render canvas.
	 */
	public void render() {
		// Rendering takes the graphics of the render canvas, so that canvas must exist.
		update(m_renderCanvas.getGraphics());
	}

	/**
	 * Activate inspection window.
	 */
	public void setEnabledInspection(boolean active) {
		m_bIsEnabledInspection = active;
	}
	
	/**
	 * Enable 3D look for all scene geometries which support a 3D look, for the
	 * others currently ignored.
	 */
	public void setEnabled3DLook(boolean enable) {
		setPaintTag(PAINT_3DLOOK, enable);
	}

	/**
	 * Update drawing order for given geometry.
	 */
	public void setDrawingOrder(int order, PgGeometryIf geom) {
		// Check if geometry exists.
		if (!containsGeometry(geom)) {
			// geometry not registered
			if (geom != null) {
				PsDebug.warning("geometry=" + geom.getName()
						+ " not registered in listener");
			}
			return;
		}
		PvGeometry container = m_scene.getGeometryContainer(geom);
		// The container is removed and added again so the scene re-sorts it by its new drawing
		// order.
		m_scene.removeGeometry(container);
		container.setDrawingOrder(order);
		m_scene.addGeometry(container);
		return;
	}

	/**
	 * Check on dynamic animation.
	 */
	public boolean isEnabledAnimation() {
		return hasPaintTag(PAINT_ANIMATION);
	}

	/**
	 * Returns position of parent frame of the display, or null if the display
	 * has no parent frame.
	 */
	public Point getPosition(int width, int height) {
		Component parent = hasParentFrame();
		if (parent == null) {
			return null;
		}
		return parent.getLocation();
	}

	/**
	 * Set position of parent frame of the display. Nothing happens if the
	 * display has no parent frame.
	 */
	public void setPosition(int x, int y) {
		Component parent = hasParentFrame();
		if (parent == null) {
			return;
		}
		parent.setLocation(x, y);
	}

	/**
	 * Get fitting state of foreground image. The tags PvDisplayIf.FIT_... The
	 * image fit mode is only activated when a foreground image is included in
	 * the background of the viewing frame.
	 */
	public int getForegroundImageFit() {
		return m_foregroundImageFit;
	}

	/**
	 * Set fitting state of foreground image. The tags PvDisplayIf.FIT_..., The
	 * image fit mode is only activated when a foreground image is included in
	 * the background of the viewing frame.
	 */
	public void setForegroundImageFit(int fit) {
		m_foregroundImageFit = fit;
	}

	/**
	 * Set enabling of repaints.
	 */
	public void setEnabledRepaint(boolean on) {
		m_bIsEnabledRepaint = on;
	}

	/**
	 * Internal method to check whether currently installed geometries need
	 * explicit setting of the Z-Buffer. If the zbuffer was initiated for the
	 * current scene it will be automatically cleared for a new scene where it
	 * is not mandatory.
	 */
	private boolean checkIfZBufferIsRequired() {
		// Both flags are reset first so they describe only the geometries installed now.
		m_bShowTransparency = false;
		m_bRequiresZBuffer = false;
		PvGeometry[] containers = getAllGeometryContainers();
		for (int i = 0; i < containers.length; i++) {
			if (containers[i].m_bShowTransparencyOrig) {
				// on installation all local modes are reset to global
				m_bShowTransparency = true;
				m_bRequiresZBuffer = true;
				break;
			}
			// Any of states 103 or 100 or a transparency flag forces the zbuffer, and the loop
			// stops at the first one; textures set the flag but the loop goes on.
			if (containers[i].getState(103)) {
				// set zbuffer and skip further steps.
				m_bRequiresZBuffer = true;
				break;
			}
			if (containers[i].getState(100)) {
				// set zbuffer and skip further steps.
				m_bRequiresZBuffer = true;
				break;
			}
			if (containers[i].isShowingVertexTexture()) {
				m_bRequiresZBuffer = true;
			}
			if (containers[i].isShowingElementTexture()) {
				m_bRequiresZBuffer = true;
			}
		}
		if (isEnabled3DLook()) {
			m_bRequiresZBuffer = true;
		}
		// The zbuffer is switched off again only if this method switched it on itself; a zbuffer
		// enabled elsewhere is left alone.
		if (m_bRequiresZBuffer && !isEnabledZBuffer()) {
			setEnabledZBuffer(true);
			m_bZBufferWasRequired = true;
		} else if (!m_bRequiresZBuffer && m_bZBufferWasRequired) {
			setEnabledZBuffer(false);
			m_bZBufferWasRequired = false;
		} else {
			// no implicit zbuffer change
			return false;
		}
		return true;
	}

	/**
	 * No clipping or fast clipping.
	 * @return true if fast clipping is enabled.
	 */
	public static boolean isEnabledFastClipping() {
		return m_bEnableFastClipping;
	}

	/**
	 * Enable external rendering.
	 */
	public void setEnabledExternalRendering(boolean active) {
		setPaintTag(PAINT_EXT_RENDER, active);
		if (active) {
			// Fonts are scaled by the offscreen factor while rendering externally and restored to
			// size 1 afterwards.
			resizeFonts(m_offFac);
		} else {
			resizeFonts(1);
		}
		// simple rendering to screen
		if (!active) {
			// Returning to screen rendering takes the offscreen size from the width and height
			// values and resizes the images.
			m_nWidth = m_width.getValue();
			m_nHeight = m_height.getValue();
			resizeImageOff();
			resizeImageAA();
			return;
		}
	}

	/**
	 * Make vertices glow, i.e. show vertices of the current geometry while
	 * active if they were not shown before.
	 */
	private void glowVertices(boolean active) {
		if (m_bIsGlowingVertices == active) {
			return;
		}
		if (m_currentGeom == null) {
			return;
		}
		if (active) {
			// The earlier vertex state is saved only on activation so deactivation can see it.
			m_bSaveShowingVertices = m_currentGeom.getState(50);
		}
		m_bIsGlowingVertices = active;
		// If vertices were shown already, their state is left alone both when glowing starts and
		// when it ends.
		if (m_bSaveShowingVertices) {
			return;
		}
		m_currentGeom.setStateFromDisplay(50, active);
		m_geomIf.update(null);
		repaint();
	}

	/**
	 * Check, whether interest mark for current camera is displayed.
	 */
	public boolean isShowingInterest() {
		return hasPaintTag(PAINT_INTEREST);
	}

	/**
	 * Show interest mark for current camera.
	 */
	public void showInterest(boolean active) {
		// Check if flag changes.
		if (active == isShowingInterest()) {
			return;
		}
		setPaintTag(PAINT_INTEREST, active);
		if (active) {
			// The mark is created only once; later calls reuse the stored geometry.
			if (!m_specialGeom.containsKey("camera interes")) {
				PgJvxSrc inter = new PgJvxSrc();
				inter.setDimOfVertices(3);
				inter.setName(PsConfig.getMessage(15026));
				inter.showPolygons(true);
				inter.setGlobalPolygonSize(m_bndBoxSize);
				inter.setGlobalPolygonColor(Color.red.darker());
				// Make cross mark.
				inter.setDimOfVertices(3);
				// The cross has seven vertices: vertex 0 is the center and each polygon joins it
				// to two outer vertices, one per axis.
				inter.setNumVertices(7);
				inter.setDimOfPolygons(3);
				inter.setNumPolygons(3);
				inter.getPolygon(0).set(1, 0, 2);
				inter.getPolygon(1).set(3, 0, 4);
				inter.getPolygon(2).set(5, 0, 6);
				m_int = inter;
				addGeometry(inter, 0, true);
				PvGeometry container = m_scene.getGeometryContainer(inter);
				container.m_bIsClippable = false;
			}
			recomputeInterest();
			updateTransMatrix(true);
		} else { // disable interest
			// The mark may be stored both in the special list and in m_int, so both are removed.
			if (m_specialGeom.containsKey("camera interes")) {
				removeGeometry((PgGeometryIf) m_specialGeom
						.get("camera interes"));
				m_specialGeom.remove("camera interes");
			}
			if (m_int != null) {
				removeGeometry(m_int);
				m_int = null;
			}
		}
		update(this);
	}

	/**
	 * Return true if 3D look is enabled.
	 */
	public boolean isEnabled3DLook() {
		return hasPaintTag(PAINT_3DLOOK);
	}

 // vertices of the element being created


  //=============================================================================
  protected void recomputeBndBox() {
    PdVector[] bounds;
    // The bounding box geometry is stored under the key "bndbox"; without it, or when the current
    // geometry is the box itself, nothing is recomputed.
    PgJvxSrc boxGeom = (PgJvxSrc) m_specialGeom.get("bndbox");
    if(boxGeom == null)
      return;
    if(
       (m_currentGeom == null) 
       || (m_currentGeom.getGeometry() == boxGeom)
      ) {
      return;
    }
    // In transformation mode 0, fixed axes bounds take priority over scene bounds; any other mode
    // uses the current geometry's own bounds.
    if(getTransformationMode() == 0) {
      if(hasAxes() && !m_axes.isEnabledAutoBounds())
        bounds = m_axes.getBounds();
      else
        bounds = m_scene.getBounds();
    }
    else {
      bounds = m_currentGeom.getBounds();
    }
    if(bounds == null)
      return;

      // Ensure that the bounds are not exceeding the clipping bounds.
    if(isEnabledClipBounds()) {
      // Bounds are clamped component-wise to the clip range, and the returned bound vectors are
      // modified in place.
      for(int i=0; i<3; i++) {
        if(bounds[0].getEntry(i) < m_clipBoundMin[i].getValue())
          bounds[0].setEntry(i, m_clipBoundMin[i].getValue());
        if(bounds[1].getEntry(i) > m_clipBoundMax[i].getValue())
          bounds[1].setEntry(i, m_clipBoundMax[i].getValue());
      }
    }
    if(m_currentCamera.isEnabledSceneRatio()) {
      // The ratio is reset to 1.0 before the full bounds are read and is then replaced by width
      // over height, e.g. width 4 and height 2 give 2.0, scaled first by the box ratio when that
      // is enabled.
      m_currentCamera.setSceneRatio(1.0);
      PdVector[] fullBnds = getFullBounds();
      double dX = fullBnds[1].getEntry(0) - fullBnds[0].getEntry(0);
      double dY = fullBnds[1].getEntry(1) - fullBnds[0].getEntry(1);
      if(isEnabledBoxRatio()) {
        dX *= m_boxRatio.getEntry(0);
        dY *= m_boxRatio.getEntry(1);
      }
      double ratio = dX / dY;
      m_currentCamera.setSceneRatio(ratio);
    }
    if(boxGeom.isShowingBackface()) { // box needs to be front shaded, no back
      boxGeom.showBackface(false);
    }
    // Corner layout: 0 to 3 form the face at minimum z and 4 to 7 the face at maximum z; vertex 0
    // is the minimum corner and vertex 6 the maximum corner, going counterclockwise in x and y.
    boxGeom.setVertex(0, bounds[0]);
    boxGeom.getVertex(1).set(bounds[1].m_data[0], bounds[0].m_data[1], bounds[0].m_data[2]);
    boxGeom.getVertex(2).set(bounds[1].m_data[0], bounds[1].m_data[1], bounds[0].m_data[2]);
    boxGeom.getVertex(3).set(bounds[0].m_data[0], bounds[1].m_data[1], bounds[0].m_data[2]);
    boxGeom.getVertex(4).set(bounds[0].m_data[0], bounds[0].m_data[1], bounds[1].m_data[2]);
    boxGeom.getVertex(5).set(bounds[1].m_data[0], bounds[0].m_data[1], bounds[1].m_data[2]);
    boxGeom.setVertex(6, bounds[1]);
    boxGeom.getVertex(7).set(bounds[0].m_data[0], bounds[1].m_data[1], bounds[1].m_data[2]);
    // Element normals are rebuilt because the corner positions changed.
    boxGeom.makeElementNormals();
    if(m_scene != null) {
      PvGeometry boxGeom_ = m_scene.getGeometryContainer(boxGeom);
      if(boxGeom_ != null) boxGeom_.update(boxGeom);
    }
  }
  //-----------------------------------------------------------------------------
  /** Returns the panel to modify the currently shown axes geometry.
   * Axes are created if not yet existing.
   * @return PsPanel panel with axes controls.
   */
   public PsPanel getAxisPanel() {
    if(!hasAxes()) createAxes();
    return m_axes.getControlPanel();
    
   }
  //-----------------------------------------------------------------------------
  /** Returns the panel to modify the specified axes geometry.
   * Axes are created if not yet existing.
   * @param dir int axis direction.
   * @return PsPanel panel with axes controls.
   */
   public PsPanel getAxisPanel(final int dir) {
    if(!hasAxes()) {
      createAxes();
    }
    PgRuler[] rulers = m_axes.getAxes();
    int        index;
    // Direction 25 maps to ruler 2, direction 24 to ruler 1, and every other value to ruler 0.
    if (dir == 25) index = 2;
    else if (dir == 24)  index = 1;
    else index = 0;
    return rulers[index].getControlPanel();
  }
  //=============================================================================
  // AUXILIAIRY METHODS
  //=============================================================================
  
  //-----------------------------------------------------------------------------
  private boolean resizeImageOff() { 
    // Negative sizes are the initial -1 values, so there is nothing to resize yet and the call
    // reports success.
    if ( m_nWidth < 0 ||  m_nHeight < 0) return true;  // Dimensions not yet set.
    // The offscreen buffer is m_offFac times the canvas size, e.g. factor 2 on a 400x300 canvas
    // gives 800x600; nothing is rebuilt when that size already matches and an image exists.
    if ( m_widthOff == m_offFac*m_nWidth &&  m_heightOff == m_offFac*m_nHeight && m_imageOff != null) return true;
    m_widthOff = m_offFac*m_nWidth;
    m_heightOff = m_offFac*m_nHeight;
    // The offscreen size is stored before this check, but the image is dropped, so the next call
    // with the same zero size repeats the work and again returns false.
    if(m_nWidth == 0 || m_nHeight == 0) {
      m_imageOff = null;
      return false;  // one at least is zero, can't create image.
    }
    m_currentCamera.resizeImage(m_widthOff, m_heightOff); 
    if(getTransformationMode() != 0) 
      m_modelCamera.resizeImage(m_widthOff, m_heightOff);
    if(isEnabledZBuffer()) assureZBuffer(m_widthOff, m_heightOff);
    if(m_currentGeom != null) {
      setFrameTitle(m_currentGeom.getGeometry().getName());
      // The flag is set before fitting, so the one-time fit, center and default-saving runs only
      // once while it stays true.
      if(!m_bCentered) { 
        m_bCentered = true;
        fit();  // call twice to ensure correct adaption of clipping values
        fit();  // to current frame size.
        center();
        saveCameraDefaults();
      }
    }
    if(isEnabledDoubleBuffer() || isEnabledAntiAlias()) { // create image of same size as current renderer canvas.
      m_imageOff = m_renderCanvas.createImage(m_widthOff, m_heightOff);
      if(m_imageOff == null) return false; // can't create an image, e.g. no backbuffer.
      m_gOff = m_imageOff.getGraphics();
      m_bNewGraphics = true;
      // m_bDrawing stays true during the offscreen paint, so drag handling in modes 6 and 8
      // ignores events until the paint finishes.
      m_bDrawing = true;
      paintGeom(m_gOff);
      m_bDrawing = false;
    }
    return true;
  }
  //-----------------------------------------------------------------------------
  /** Resets the display to the scene defaults.
   */
  public void reset() {
    init(m_sceneDefaults);
  }  
  //-----------------------------------------------------------------------------
  /** Invoked when the mouse button has been clicked 
   * (pressed and released) on a component.
   * @param e MouseEvent contains info (time, coords) of the event.
   */
  public void mouseClicked(MouseEvent e) {
    if ( e.isPopupTrigger() ) {
      showPopupMenu( e );
      return;
    }
  }
  //-----------------------------------------------------------------------------
  /** Invoked for MouseEvents when mouse moves while pressed.
   * @param e MouseEvent contains info (time, coords) of the event.
   */
  public void mouseDragged(MouseEvent e) {
    m_bIsMouseDragged = true;
    int x = e.getX();
    int y = e.getY();
   
    if ( m_bHandDrawing ) {
      m_prevMouseX = m_currMouseX;
      m_prevMouseY = m_currMouseY;
      m_currMouseX = x;
      m_currMouseY = y;
      repaint();
      return;
    }
    
    // Drag events are throttled: while the previous repaint has not completed, the event only asks
    // for another repaint and is otherwise dropped.
    if ( !m_bHasDonePaint ) {
      repaint();
      return;
    }
    m_bHasDonePaint = false;

    if ( !m_bIsMousePressed ) return;
    // The first drag after a pick is consumed and only sleeps m_sleep milliseconds, so a small
    // wobble right after picking does not move anything.
    if ( m_bFirstAfterPick ) {
      m_bFirstAfterPick = false;
      try {Thread.sleep( m_sleep.getValue() );}
      catch ( InterruptedException exc ) {}
      return;
    }

    int modif = e.getModifiers();
    // The modifier keys are checked on every drag event; ALT selects minor mode 3 and META selects
    // minor mode 1.
    if ( (modif & MouseEvent.ALT_MASK) != 0 ) {
      setMinorMode( 3 );
    }
    else if ( (modif & MouseEvent.META_MASK) != 0 ) {
      setMinorMode( 1 );
    }

    if ( !updatePosition(x,y) ) return;

    if ( e.isShiftDown() || m_mode == 17 ) {
      // The axis is decided once per shift-drag from the displacement since the press, e.g. dx 30,
      // dy 10 gives 2, which locks y to yDown; dx 5, dy 20 gives 1, which locks x.
      if ( !m_bMouseShiftConstraint ) { // first time when shift pressed
        m_mouseShiftConstraint =     // decide between horizontal
           (Math.abs(x-xDown) >= Math.abs(y-yDown)) // and vertical constraint.
        ? 2 : 1;
        m_bMouseShiftConstraint = true;
      }
      // In modes 9, 12, 10, 11 and 2 the axis is decided but not applied.
      if ( m_bMouseShiftConstraint 
        && m_mode != 9
        && m_mode != 12
        && m_mode != 10
        && m_mode != 11 
        && m_mode != 2) {        
        // mouse shift constraint switched on
        if ( m_mouseShiftConstraint == 2 ) {
          y = yDown;
        }
        else {
          x = xDown;
        }
      }
    }
    // maintain proportion of width and height when marking a box
    if ( m_mode == 2 ) {
      // The marked box keeps the canvas aspect ratio. For example, 400x200 gives prop 2; a drag of
      // dx 10 and dy 20 has 10 < 40, so x becomes x0 + 40 on the side of the drag.
      double prop = (double) m_nWidth / (double) m_nHeight;
      int dXreq = Math.abs( x-m_markBox.m_data[0] );
      int dYreq = Math.abs( y-m_markBox.m_data[1] );
      if ( dXreq < prop*dYreq ) {
        if ( x >= m_markBox.m_data[0] ) {
          x = m_markBox.m_data[0] + (int) (prop*dYreq);
        }
        else {
          x = m_markBox.m_data[0] - (int) (prop*dYreq);
        }
      }
      else {
        if ( y >= m_markBox.m_data[1] ) {
          y = m_markBox.m_data[1] + (int) (dXreq/prop);
        }
        else {
          y = m_markBox.m_data[1] - (int) (dXreq/prop);
        }
      }
    }
    // The box end corner is written after the constraints, so it holds the adjusted point, not the
    // raw mouse position.
    m_markBox.m_data[2] = x;
    m_markBox.m_data[3] = y;
    
    // Mouse deltas are taken against the previous stored position before it is overwritten.
    int     dxMouse = x - m_mousePos.x;
    int     dyMouse = y - m_mousePos.y;
    m_mousePos.x = x;
    m_mousePos.y = y;
    normalizedCoords( m_mouseNormPos, x,y,m_widthPick,m_heightPick ); 
    
    if ( m_mode != 13 && m_mode != 16 ) {
      if ( m_mode == 19 ) { // steer the camera towards the mouse movement
        if ( m_currentCamera == null ) return;
        // The steering target is the world point under an offset of ten times the mouse delta from
        // the pick viewport center, at depth 0.
        PdVector[] posPair = getWorldFromPickPos( (int) (10.0*dxMouse + m_widthPick/2.0),
                                                  (int) (10.0*dyMouse + m_heightPick/2.0), 0 );
        posPair[0].setSize(3);
        // The new target is blended with the previous steering direction to smooth the motion, and
        // the stored direction is renewed relative to the current interest.
        posPair[0].blendBase(posPair[0], 0.5, m_prevSteer);
        m_prevSteer.sub(posPair[0], m_currentCamera.getInterest());
        posPair[0].blendBase(m_currentCamera.getInterest(), 0.1, m_prevSteer);
        PdVector direction = PdVector.subNew(posPair[0], m_currentCamera.getPosition());
        // If the target coincides with the camera position, the direction cannot be normalized and
        // the step is skipped.
        if ( !direction.normalize() ) return;
        m_currentCamera.setInterest(posPair[0]);
        // The up vector is copied before setViewDir and restored afterwards, so changing the view
        // direction keeps the previous up vector.
        PdVector upVector = (PdVector) m_currentCamera.getUpVector().clone();
        m_currentCamera.setViewDir(direction);
        m_currentCamera.setUpVector(upVector);
        m_currentCamera.update(m_currentCamera);
        updateCameraListener(MOUSE_DRAGGED);
      }
      else if ( m_mode == 6 ) {
        if ( m_bDrawing  ) return;      
        if ( m_pickListener != null && m_pickListener.size() > 0 || m_pickFocus != null ) {
          PvPickEvent pickEvent = getPickEvent( x, y );
          if ( pickEvent == null ) return;
          if ( m_pickFocus != null )
            m_pickFocus.dragInitial(pickEvent);
          else if ( m_pickListener != null ) {
            Enumeration enumer = m_pickListener.elements();
            while ( enumer.hasMoreElements() )
              ((PvPickListenerIf) enumer.nextElement()).dragInitial(pickEvent);
          }
        }
        if ( !hasPaintTag(PAINT_CROSS) 
          && !hasPaintTag(PAINT_INFO) ) return;
      }
      else if ( m_mode == 8 ) {
        if ( m_bDrawing  ) return;      
        if ( m_pickListener != null && m_pickListener.size() > 0 || m_pickFocus != null ) {
          PvPickEvent pickEvent = getPickEvent( x, y );
          if ( pickEvent == null ) return;
          if ( m_pickFocus != null )
            m_pickFocus.dragDisplay(pickEvent);
          else if ( m_pickListener != null ) {
            Enumeration enumer = m_pickListener.elements();
            while ( enumer.hasMoreElements() )
              ((PvPickListenerIf) enumer.nextElement()).dragDisplay(pickEvent);
          }
        }
        if ( !hasPaintTag(PAINT_CROSS) 
          && !hasPaintTag(PAINT_INFO) ) return;
      }
      else if ( m_mode == 5 ) { // drag the picked vertex
        // -1 marks that no vertex is picked; hidden geometry is never edited.
        if ( m_pickedVertex == -1 || m_currentGeom == null ) return;
        if (!m_currentGeom.isVisible()) return;
        PdVector[] posPairW = getWorldFromPickPos( x, y, m_pick.getEntry(2) );
        getModelFromWorld(m_currentGeom, posPairW[0], posPairW[1]);
        // Two-dimensional vertices are projected back onto the geometry's base plane before use.
        if(m_currentGeom.getDimOfVertices() == 2) 
          projectBaseToGeometry(posPairW[0], posPairW[1]);
        PiVector tagged = null;
        if(isEnabledTags()
           && ((tagged = m_currentGeom.getTaggedVertices())!= null)
           && (tagged.getSize() != 0)) {
          // shift of the picked vertex, applied to all tagged vertices
          PdVector len = PdVector.copyNew(posPairW[0]);
          len.setSize(m_currentGeom.getDimOfVertices());
          len.sub(m_currentGeom.getVertex(m_pickedVertex));
          int t;
          int size = tagged.getSize();
          // Every tagged vertex receives the same shift, so the tagged set moves rigidly with the
          // picked vertex.
          for(int i = 0; i < size; i++) {
            t = tagged.getEntry(i);
            PdVector vt = m_currentGeom.getVertex(t);
            vt.add(len);
            m_currentGeom.setGeometryVertex(t, vt);
          }
          // The picked vertex is set directly to the pointer position afterwards, so it ends
          // exactly there even if it was also tagged and shifted in the loop.
          if(m_pickedVertex > -1)
            m_currentGeom.setGeometryVertex(m_pickedVertex,posPairW[0]);
        } else {
          m_currentGeom.setGeometryVertex(m_pickedVertex, posPairW[0]);
          // Without tags, only the picked vertex moves and gets tag 11; showMagnet(false) releases
          // tags 11 and 12 again.
          m_currentGeom.setTagVertex(m_pickedVertex, 11);
        }
        
        // A pick focus receives the event exclusively; listeners are informed only when no focus
        // is set.
        if ( m_pickFocus != null )
          m_pickFocus.dragVertex( m_geomIf, m_pickedVertex, posPairW[0] );
        else if ( m_pickListener != null ) {
          Enumeration enumer = m_pickListener.elements();
          while ( enumer.hasMoreElements() )
            ((PvPickListenerIf) enumer.nextElement()).dragVertex( m_geomIf, m_pickedVertex, posPairW[0] );
        }
          
        if ( m_geomIf != null ) m_geomIf.update( m_geomIf );
        if ( isShowingAxes() ) recomputeAxes();
      }
      else if (m_mode != 9  &&
               m_mode != 10 &&
               m_mode != 2  &&
               m_mode != 12 &&
               m_mode != 11) {  // Rotate, pan, zoom etc.
        if (getTransformationMode() == 0) {
          m_currentCamera.mouseDragged( x, y, m_bMouseShiftConstraint, m_mouseShiftConstraint );
          m_currentCamera.updatePanels(m_currentCamera);
        }
        else {
          m_modelCamera.mouseDragged( x, y, m_bMouseShiftConstraint, m_mouseShiftConstraint );
          m_modelCamera.updatePanels(m_modelCamera);
        }
        updateCameraListener(MOUSE_DRAGGED);
        bDrag = true;
      }
    }
    else {
      // add a new vertex
      PdVector[] posPair = getWorldFromPickPos( x, y, 0 );
      getModelFromWorld(m_currentGeom, posPair[0], posPair[1]);
      // Modes 13 and 16 add a new vertex on every drag event; mode 16 additionally tags it with 1,
      // and each index is appended to the element under construction.
      m_pickedVertex = m_currentGeom.addGeometryVertex(posPair[0]);
      if ( m_mode == 16 )
        m_currentGeom.setTagVertex(m_pickedVertex, 1);
      // The status line prints entries 0 to 3 of the world position.
      PsDebug.showStatus(PsConfig.getMessage(31022)+"["+m_pickedVertex+"] = ("+posPair[0].m_data[0]+","+posPair[0].m_data[1]+","+posPair[0].m_data[2]+","+posPair[0].m_data[3]);
      if ( m_newElement != null ) m_newElement.addEntry(m_pickedVertex);
      if ( m_geomIf != null ) m_geomIf.update( m_geomIf );
      if ( isShowingAxes() ) recomputeAxes();
    }
    repaint();
  }
  //-----------------------------------------------------------------------------
  /** Returns true if the magnet is shown.
   * @return boolean 
   */
  public boolean isShowingMagnet() {
    return hasPaintTag(PAINT_MAGNET);
  }
  //-----------------------------------------------------------------------------
  /** Shows or hides the magnet. Hiding releases the picked vertex.
   */
  public void showMagnet(boolean set) {
    // Setting the current state again does nothing. Hiding clears the picked vertex only when a
    // current geometry exists to release its tags.
    if(set == isShowingMagnet()) 
      return;
    if(!set) {   // terminate pick process, release tag.
      if(m_pickedVertex != -1) {  
        if(m_currentGeom != null) {
          m_currentGeom.releaseVertex(m_pickedVertex, 12);
          m_currentGeom.releaseVertex(m_pickedVertex, 11);
          m_pickedVertex = -1;
        }
      }
    }
    setPaintTag(PAINT_MAGNET, set);
  }
  //-----------------------------------------------------------------------------
  /** Retrieves all search paths for relatively stored files such as texture
   * files, plugin resource bundles etc.
   * @return String[] array of search path strings.
   */
  public String[] getSearchPaths( ) {    
    return  m_searchPath;
  }
  //-----------------------------------------------------------------------------
  /** Sets the search paths
   * for relatively stored files such as texture
   * files, plugin resource bundles etc.
   * @param paths String[] array of paths (directories).
   */
  public void setSearchPaths( String[] paths ) {  
    m_searchPath = paths;
  }

  //=============================================================================
  // METHODS FOR BOUNDING BOX
  //=============================================================================
  /** Returns whether adaptive size is enabled.
   * @return boolean true if the display runs in adaptive mode.
   */
  public boolean  isEnabledAdaptiveSize() {
    // Adaptive size is stored as a paint tag bit, not as a field.
    return hasPaintTag(PAINT_ADAPTIVE_SIZE);
  }
  //-----------------------------------------------------------------------------
  /** Returns the size of the global bounding box.
   * @return double size of the bounding box.
   */      
  public double getBndBoxSize() {
    return m_bndBoxSize;
  }
  //-----------------------------------------------------------------------------
  /** Sets the size of the global bounding box, which is
   * used as global edge size of the bounding box geometry.
   * @param size double
   */      
  public void setBndBoxSize(double size) {
    m_bndBoxSize = size;
    PgJvxSrc box = (PgJvxSrc)m_specialGeom.get("bndbox");
    if(box != null) { 
      box.setGlobalEdgeSize(size);
    }
  }
  //-----------------------------------------------------------------------------
  /** Adds a camera to the list of current cameras. 
   * @param name String name of the camera to be added.
   * @param camera PvCamera to be added to the renderer.
   * @return int index of the camera name, or -1 on failure.
   */      
  public int addCamera( String name, PvCamera camera ) {
    if ( name == null || camera == null ) {
      PsDebug.warning("missing arguments");
      return -1;
    }
    int cameraIndex = -1;
    // Only names found in CAMERA_NAME are accepted, and their index is returned. Adding an
    // existing name replaces the stored camera.
    for ( int i=0; i<PvCameraIf.CAMERA_NAME.length; i++ )
      if ( PvCameraIf.CAMERA_NAME[i].equals(name) ) {
        cameraIndex = i;
        break;
      }
    if ( cameraIndex == -1 ) return -1;
    m_camera.put( name, camera );
    camera.setParent(this);
    camera.setName( name );
    return cameraIndex;
  }
  
  //-----------------------------------------------------------------------------
  /** Toggels the glowing state of the special bounding box.
   * @param glow true when glown.
   */      
  private void glowBndbox(final boolean glow) {
      // The visibility of the box before glowing is remembered; if the box was already shown,
      // glowing leaves it visible and unchanged.
      if (m_bIsGlowingBndbox == glow) return;
      if (glow) m_bSaveShowingBndbox = isShowingBndBox();
      m_bIsGlowingBndbox = glow;
      if (m_bSaveShowingBndbox) return;
      showBndBox(glow);
      repaint();
  }
  //-----------------------------------------------------------------------------
  /** Returns the transformation mode, i.e. whether current geometry is transformed
   * into model coordinate system.
   * @return int transformation mode, 0 if no model transformation is used.
   */
  public int getTransformationMode() {
    return m_transformationMode;
  }
  //-----------------------------------------------------------------------------
  /** Sets the transformation mode, i.e. whether current geometry is transformed
   * into the according coordinate system.
   * @param mode see also getTransformationMode
   */
  public void setTransformationMode(final int mode) {
    m_transformationMode = mode;

    // Mode 0 discards the model camera. Other modes create it if needed and copy the projection,
    // mode, image sizes and view from the current camera.
    if(m_transformationMode == 0) {
      m_modelCamera = null;
    } else {
      if(m_modelCamera == null) {
        m_modelCamera = new PvModelCamera(this);
      }
      m_modelCamera.setProjectionMode(m_currentCamera.getProjectionMode());
      m_modelCamera.setMode(m_mode);
      m_modelCamera.setTransformationMode(m_transformationMode);
      m_modelCamera.resizeImage(m_nWidth, m_nHeight);
      m_modelCamera.resizeImagePick(m_widthPick, m_heightPick);    
      m_modelCamera.setCurrentView(m_currentCamera.m_view, m_currentCamera.m_viewInv);
      if(m_currentGeom == null) 
        return;
      if (m_transformationMode != 0) {
        m_modelCamera.setModelMatrix(m_currentGeom.getModelMatrix());
      }
      // Only mode 2 additionally passes the ambient matrix and its inverse.
      if (m_transformationMode == 2) {
        m_modelCamera.setAmbientMatrix(m_currentGeom.getAmbientMatrix(),
                                       m_currentGeom.getAmbientInvMatrix());
      }
    }
    if(isShowingAxes()) recomputeAxes();
    if(isShowingBndBox()) recomputeBndBox();
    // The frame is rebuilt only when its vertex dimension differs from the ambient dimension.
    if(isShowingFrame() && m_coordFrame != null && m_ambientDim != m_coordFrame.getDimOfVertices()) {
      recomputeFrame(m_ambientDim, m_ambientSpace, m_ambientProj);
      update(m_coordFrame);
    }
  }
  //=============================================================================
  // MODE METHODS
  //=============================================================================

  //---------------------------------------------------------------------------
  /** Sets the default major mode and makes it the current major mode.
   * @param mode int major mode
   */
  public void setMajorMode(final int mode	) {
    m_defModeMajor = mode;
    setCurrentMajorMode(m_defModeMajor);
  }
  //---------------------------------------------------------------------------
  /** Returns the current mode.
   * @return mode int current mode
   */
  public int getMajorMode(	) {
    return m_mode;
  }

  //-----------------------------------------------------------------------------
  /** Releases a temporarily activated mode.
   * @param mode
   */
  private void releaseMinorMode( final int mode ) {
    // A mismatch only warns; the release acts on the current mode. Only modes 5, 9, 13 and 16
    // reach the magnet switch-off, and 13 and 16 also stop vertex glowing.
    if ( m_mode != mode)
      PsDebug.warning("current minor mode does not match release minor mode request.");
     switch ( m_mode ) {
    case 5:  
    case 9:
      break;
    case 13:
    case 16:
      glowVertices(false);
    break;
    default:
      return;
    }
    setEnabledMagnetTmp( false );
  }
  
  //-----------------------------------------------------------------------------
  /** Activate / deactivate double buffering switch.
  * @param set boolean switch on or off.
  */
  public void setEnabledDoubleBuffer(boolean set) {
    setPaintTag(PAINT_DOUBLE_BUFFER, set);
    if(isEnabledAntiAlias())
      return;
  }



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
		setPaintTag(PAINT_ZBUFFER,bEnable);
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
		setPaintTag(PAINT_FILL_DISPLAY,bEnable);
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
		if( m_renderType != RENDER_GL)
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
		if( !isEnabledAntiAlias() || hasPaintTag(PAINT_ZOOM)) {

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
			
			if(!isEnabledAntiAlias() || hasPaintTag(PAINT_ZOOM))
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
		if( hasPaintTag( PAINT_BACKGROUND_IMAGE) )
			return true;
		else
			return false;
	}

	/**
	 * Show background image.
	 */
	public void showBackgroundImage( boolean bShow) {
		if( bShow == isShowingBackgroundImage()) return;
		setPaintTag( PAINT_BACKGROUND_IMAGE,bShow);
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
		if( hasPaintTag(PAINT_DEPTHCUE)) {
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
		setPaintTag(PAINT_DEPTHCUE ,bShow);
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

		updateCameraListener( MOUSE_PICKED);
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
		if( hasPaintTag( PAINT_AXES) )
			return true;
		else
			return false;
	}

	/**
	 * Shows display axes for scene.
	 */
	public void showAxes( boolean bShow) {
		if( bShow == this.isShowingAxes()) return;
		setPaintTag( PAINT_AXES,bShow);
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
		if( hasPaintTag(PAINT_INTEGER_PICK) ) {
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
		if( hasPaintTag(PAINT_CLIP_BOUNDS) )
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
		if( hasPaintTag(PAINT_URL)) {	// here attribute is taken for display
			String s = point.getURL();
			if( s!=null && s.length()>0) {
				info    = info + PsConfig.getMessage( 24417)+s+"\n";
			}
		}
		if( hasPaintTag(PAINT_DETAIL)) {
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
		if( m_renderType != RENDER_GL )
			super.addKeyListener(listener);
		else
			m_renderCanvas.addKeyListener(listener);
	}

	/**
	 * Gets copyright status.
	 */
	public boolean isShowingCopyright() {
		if( hasPaintTag( PAINT_COPYRIGHT) )
			return true;
		else
			return false;
	}

	/**
	 * Shows copyright in scene image.
	 */
	public void showCopyright( boolean bShow) {
		setPaintTag( PAINT_COPYRIGHT,bShow);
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
		setPaintTag(PAINT_BOX_RATIO,bEnable);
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
					boolean bClear = hasPaintTag(PAINT_ALL);
					// Paint tag 1 is cleared while listeners are told of the camera change, so
					// their updates do not paint the display; the old value is put back after.
					setPaintTag(PAINT_ALL, false);
					updateCameraListener(MOUSE_PICKED);
					setPaintTag(PAINT_ALL, bClear);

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
	public boolean isEnabledClearScreen()	{return hasPaintTag(PAINT_CLEAR_SCREEN);}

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
		if (hasPaintTag (PAINT_FOCUS_ENABLED)) {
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
			m_nameFont	   = PsConfig.getFont(PsConfig.FONT_TEXT);
			m_nameLength   = m_renderCanvas.getFontMetrics(m_nameFont).stringWidth(m_name);
		}
		else 
			showTitle( false);
	}

	public void setEnabledClip( boolean bClip) {
		// The clip state is kept both in paint tag 17179869184 and in the current camera, so both
		// must be set together.
		setPaintTag(PAINT_CLIP, bClip);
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
		if( !hasPaintTag( PAINT_ALL)) return;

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
		if( m_renderType != RENDER_GL) {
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
		if( m_renderType != RENDER_GL) {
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
		return hasPaintTag (PAINT_EXT_RENDER);
	}



	/**
	 * Show information about the picked vertex and geometry at the given mouse position.
	 */
	private void drawInfo(Graphics g, int x, int y, int scale) {
		int width  = m_nWidth*scale;
		int height = m_nHeight*scale;
		int sx = x*scale;
		int sy = y*scale;
		String text = "";
		boolean bNoGeometry = false;
		if (m_currentGeom == null)
			return;
		PvPickEvent pickEvent = getPickEvent(x, y);
		if (pickEvent == null)
			return;
		PgGeometryIf geom = pickEvent.getGeometry();
		if (geom == null) {
			bNoGeometry = true;
			geom = m_currentGeom.getGeometry();
		} else if (m_currentGeom.getGeometry() != geom) {
			return;
		}
		PdVector vertex = pickEvent.getVertex();
		int vertexInd = -1;
		// With the magnet shown, the nearest vertex within 12 offscreen pixels replaces the picked
		// point, and its index is printed.
		if (isShowingMagnet() || m_bIsShowingMagnetTmp)
			vertexInd = m_scene.getGeometryContainer(geom).pickVertex(pick2Offscreen(sx, sy), 12);
		if (vertexInd > -1) {
			vertex = geom.getVertex(vertexInd);
			text = text + PsConfig.getMessage(24265) + "[" + vertexInd + "] = ";
		} else {
			text = text + PsConfig.getMessage(24263) + " = ";
		}
		if (vertex != null) {
			for (int i=0; i<vertex.getSize(); i++)
				text = text + "\n  " + (float)vertex.getEntry(i);
		} else {
			text = text + PsConfig.getMessage(24264);
		}
		text = text + "\n" + PsConfig.getMessage(24228) + " = " + String.valueOf((float)pickEvent.getDistance());
		if (geom != null) {
			text = text + "\n" + PsConfig.getMessage(24262) + " = " + geom.getName();
			text = text + "\n";
			if (pickEvent.getElementInd() != -1)
				text = text + PsConfig.getMessage(24032) + " = " + pickEvent.getElementInd();
			text = text + "\n";
			if (pickEvent.getVertexInd() > -1)
				text = text + PsConfig.getMessage(24265) + " = " + pickEvent.getVertexInd();
		}
		String[] lines = PuString.splitString(text, '\n');
		g.setFont(m_infoFont);
		FontMetrics fm = g.getFontMetrics();
		int lineHeight = fm.getHeight();
		int boxWidth = 25*fm.charWidth('0');
		for (int i=0; i<lines.length; i++)
			boxWidth = Math.max(boxWidth, fm.stringWidth(lines[i]));
		int offX   = 7*scale;
		int offY   = 7*scale;
		int margin = 3*scale;
		// Keep the info box inside the display
		int left = Math.min(sx, width - boxWidth - 2*margin - offX - 5*scale);
		int top  = Math.min(sy, height - lines.length*lineHeight - 2*margin - offY - 5*scale);
		g.setColor(Color.white);
		g.fillRect(left+offX, top+offY, boxWidth+2*margin, lines.length*lineHeight+margin);
		g.setColor(Color.black);
		for (int i=0; i<lines.length; i++)
			g.drawString(lines[i], left+offX+margin, top+offY-margin+(i+1)*lineHeight);
		if (vertex != null) {
			// Mark the picked vertex
			if (!bNoGeometry && geom != null && geom.hasModelMatrix()) {
				PdMatrix modelMat = geom.getModelMatrix();
				// This turns the vertex into homogeneous form and applies the model matrix in
				// place. The vertex object from the pick event or the geometry is modified, not a
				// copy.
				vertex.setSize(4);
				vertex.setEntry(3, 1.);
				vertex.leftMultMatrix(modelMat);
			}
			int[] pos = getOffscreenFromWorld(vertex);
			// Offscreen positions are divided by m_offFac and multiplied by scale to get drawing
			// coordinates.
			for (int i=0; i<pos.length; i++)
				pos[i] = pos[i]*scale/m_offFac;
			g.setColor(Color.red);
			g.drawOval(pos[0]-5*scale, pos[1]-5*scale, 10*scale, 10*scale);
			drawCross(g, 5*scale, pos[0], pos[1]);
		}
	}

	/**
	* Return true if the fill display paint tag is set.
	*/
	public boolean isEnabledFillDisplay()
	{ 	return hasPaintTag(PAINT_FILL_DISPLAY);
	}

	/**
	* Show informations about geometry .
	*/
	protected void drawOverlayText(Graphics g, int w, int h, int scale) {
		boolean bIsFilling  = hasPaintTag(PAINT_ZOOM);
		// When the display is filled, text positions are multiplied by PS_ZOOM (1000), and all
		// decorations tied to the mouse are skipped.
		int xScale = 1;
		if (bIsFilling)
			xScale = (int)PS_ZOOM;
		if (hasPaintTag(PAINT_INFO) && !bIsFilling)
			drawInfo(g, m_mousePos.x, m_mousePos.y, scale);
		if ((hasPaintTag(PAINT_DETAIL)||hasPaintTag(PAINT_URL))
		&& !bIsFilling)
			drawDetail(g,m_mousePos.x, m_mousePos.y, scale);
		g.setColor(m_foregroundColor.getColor());	
		// The rubber-band pick box is drawn only while the mouse button is held in one of these
		// marking modes.
		if ((m_mode==9
		  || m_mode==12
		  || m_mode==10
		  || m_mode==11
		  || m_mode==2)
		  && m_bMouseDown) 
			drawPickBox(g, markBox2Offscreen(m_markBox.m_data));
		if (hasPaintTag(PAINT_CROSS) && !bIsFilling)
			drawCross(g, 2*scale, m_mousePos.x*scale, m_mousePos.y*scale);
		if (isShowingForegroundImage() && m_foregroundImage != null)
			drawImage(g, m_foregroundImage, m_foregroundImageFit, m_nWidth, m_nHeight, scale);

		// A bounding-box glow lasts only one repaint; it is switched off here.
		if (m_bIsGlowingBndbox)
		{
			glowBndbox(false);	
		}

		if (isShowingTitle())  
		{											
			g.setColor(PdColor.getXORColor(m_backgroundColor.getColor(), Color.black, Color.white, 90));
			g.setFont(m_copyrightFont);
			g.drawString(getName(), xScale*(w  - m_nameLength)/2, xScale*(15*scale));
		}

		if (isShowingCopyright())  
		{											
			g.setColor(PdColor.getXORColor(m_backgroundColor.getColor(), Color.black, Color.white, 90));
			g.setFont(m_copyrightFont);
			g.drawString(m_copyright, xScale*(w  - m_copyrightLength)/2, xScale*(h - 10*scale));
		}

		if (m_license != null)
		{
			g.setColor(PdColor.getXORColor(m_backgroundColor.getColor(), Color.red, Color.white, 90));
			g.setFont(m_copyrightFont);
			g.drawString(m_license, xScale*(15*scale), xScale*(30*scale));
			g.drawString("register at www.viewer-registration.example", xScale*(15*scale), xScale*(45*scale));
		}
		if (hasPaintTag(PAINT_BORDER)&& !bIsFilling)		   // decorate the border
			PsPanel.drawBorder(g, PsPanel.BORDER_SUNK, new Rectangle(0,0,w,h));
		if (hasPaintTag(PAINT_FOCUS)&& !bIsFilling) 
			PsPanel.drawBorder(g, PsPanel.BORDER_LINE, new Rectangle(0,0,w,h), Color.red);
		// check if we have to show FPS
		if (m_bFpsEnabled) {
			g.setColor(PdColor.getXORColor(m_backgroundColor.getColor(), Color.black, Color.white, 90));
			g.setFont(m_infoFont);	
			// Show fps 
			g.drawString("fps = " + String.valueOf(((int)(fps*100))/100.0),	xScale*(15*scale), xScale*(15*scale));
		}
	}

	/**
	 * Return true if edges have only to be shown for one time.
	 */
	public boolean isShowingEdgesOnce() {
		return hasPaintTag(PAINT_EDGES_ONCE);
	}
	/**
	 * showing edges only once.
	 */									  
	public void showEdgesOnce(boolean show) {
		setPaintTag(PAINT_EDGES_ONCE, show);
	}
	/**
	 * Choose rendering method.
	 */
	public void setEnabledLocalTransform(boolean bVal) {
		m_bLocalTransform = bVal;
	}

	/**
	* Return parent frame window if 3D viewing component is inside a frame
	* else return null.
	*/
	protected Frame hasParentFrame() {
		// Only a PsMainFrame ancestor is returned. The search stops with null at the first other
		// Frame, so an outer main frame above a plain Frame is never found.
		Component parent = m_renderCanvas.getParent();
		while (parent!=null) {
			if (parent instanceof PsMainFrame) {
				return (Frame)parent;
			}
			if (parent instanceof Frame) {
				return null;
			}
			parent = parent.getParent();
		}
		return null;
	}

    /**
	 * Return true if bounding box is displayed.
	 */
	public boolean isShowingBndBox() {
		return hasPaintTag(PAINT_BNDBOX);
	}
	/**
	 * Show a bounding box around the geometry.
	 */									  
	public void showBndBox(boolean show){
		// An unchanged state returns at once. This prevents the box geometry from being added
		// twice.
		if (show==isShowingBndBox()) {
			return;
		}
		setPaintTag(PAINT_BNDBOX, show);
		if (show) {
			// Create bounding box geometry
			if (!m_specialGeom.containsKey("bndbox")) {
				PgJvxSrc jvx = new PgJvxSrc();
				jvx.setDimOfVertices(3);
				jvx.setName(PsConfig.getMessage(15023));
				jvx.setState(151, true);
				jvx.showElements(false);
				jvx.showEdges(true);
				jvx.setGlobalEdgeSize(m_bndBoxSize);
				jvx.setGlobalEdgeColor(m_bndBoxColor);
				jvx.setDimOfVertices(3);
				jvx.setNumVertices(8);
				jvx.setDimOfElements(3);
				jvx.setNumElements(6);
				jvx.getElement(0).set(0,3,2,1);
				jvx.getElement(1).set(0,1,5,4);
				jvx.getElement(2).set(1,2,6,5);
				jvx.getElement(3).set(2,3,7,6);
				jvx.getElement(4).set(3,0,4,7);
				jvx.getElement(5).set(4,5,6,7);
				m_specialGeom.put("bndbox", jvx);
				addGeometry(jvx, 3, true);
			}
			// The box is recomputed before the transform update so that the new matrix sees
			// current corners.
			recomputeBndBox();
			updateTransMatrix(true);
		} else {
			// Remove bounding box geometry.
			if (m_specialGeom.containsKey("bndbox")) {
				removeGeometry((PgGeometryIf)m_specialGeom.get("bndbox"));
				m_specialGeom.remove("bndbox");
			}
		}
		update(this);
	}

	/**
	* Return handle to its corresponding info panel.
	*/ 
	public PsPanel getInfoPanel() {
		// The panel is rebuilt whenever the configured language differs from the one it was built
		// with, so its labels follow language changes.
		if (m_infoPanel==null || !m_infoPanel.getLanguage().equals(PsConfig.getLanguage())) {
			m_infoPanel = new PvDisplay_IP();
			m_infoPanel.setParent(this);
			m_infoPanel.update(this);
		}
		return m_infoPanel;
	}

    /**
	 * Projects a 3D bounding box (jv.vecmath.PdVector) to 2D (PiVector)space.
	 * Output box allocated by this function.
	 */
	private  PiVector[] projectBndBox(PiVector[] res, PdVector[] box) {
		int v;
		if (	 m_fullBox == null ) 	{
			m_fullBox      = PdVector.realloc(null, 8, 3);
			m_fullBoxTrans = PiVector.realloc(null, 8, 3);
			m_boxTrans 	   = PiVector.realloc(null, 2, 3);
		} 

		// box[0] is the minimum corner and box[1] the maximum. Corners 0 to 3 lie on the z-minimum
		// face and 4 to 7 on the z-maximum face, in the same winding. This matches the faces built
		// in showBndBox, so the order must not change.
		m_fullBox[0].copy(box[0]);
		m_fullBox[1].set(box[1].m_data[0], box[0].m_data[1], box[0].m_data[2]);
		m_fullBox[2].set(box[1].m_data[0], box[1].m_data[1], box[0].m_data[2]);
		m_fullBox[3].set(box[0].m_data[0], box[1].m_data[1], box[0].m_data[2]);
		m_fullBox[4].set(box[0].m_data[0], box[0].m_data[1], box[1].m_data[2]);
		m_fullBox[5].set(box[1].m_data[0], box[0].m_data[1], box[1].m_data[2]);
		m_fullBox[6].copy(box[1]);
		m_fullBox[7].set(box[0].m_data[0], box[1].m_data[1], box[1].m_data[2]);
		PdMatrix matTrans = getTransMatrix(1);

		v = 0;
		do {
			projectBndBox(m_fullBoxTrans[v], m_fullBox[v], matTrans);
			v += 1;
		} while (v<8);

		PiVector.min(m_boxTrans[0], m_fullBoxTrans, 8);
		PiVector.max(m_boxTrans[1], m_fullBoxTrans, 8);
		return m_boxTrans;

	} 

	/**
	 * Projects one point with the 4x4 matrix into integer pixel coordinates. A nonzero entry at
	 * row 3, column 2 marks a perspective matrix, and only then are x and y divided by the
	 * homogeneous coordinate. The z result is never divided.
	 */
	private static void projectBndBox(PiVector res, PdVector p, PdMatrix mat) {
		
		int i;
		boolean bHomogen;

		bHomogen = mat.m_data[3][2] != 0;

		if (bHomogen) { 
			// denom is row 3 of the matrix applied to (p, 1). If its magnitude is not above 1e-8,
			// the division is skipped and the undivided values are used, so a point on the eye
			// plane gives no division by zero.
			double denom  = mat.m_data[3][3];
			i = 0;
			do {	
				denom += mat.m_data[3][i] * p.m_data[i];
				i += 1;
			} while (i<3);
			bHomogen = Math.abs(denom) > 1.e-8;

			i = 0;
			do {
				double z = mat.m_data[i][3];
				int j = 0;
				do {
					z += mat.m_data[i][j]	*	p.m_data[j];
					j += 1;
				} while (j<3);		
				if ((i < 2) && bHomogen) {
					// Adding .3 and casting truncates toward zero. For example z = 10.6 and denom
					// = 2 give 5.3 + .3 = 5.6, stored as 5. The affine branch adds .5 instead, so
					// the two branches round differently.
					res.m_data[i] = (int) (z / denom + .3);
				} else  {
					res.m_data[i] = (int) (z + .3);
				}
				i += 1;
			} while (i<3);
		} else {
			i = 0;
			do {
				double z = mat.m_data[i][3];
				int j = 0;
				do {
					z += mat.m_data[i][j]	*	p.m_data[j];
					j += 1;
				} while (j<3);		
				res.m_data[i] = (int) (z + .5);
				i += 1;
			} while (i<3);
		}
	}

	public void requestPickFocus(PvPickListenerIf listener) {	
		m_pickFocus = listener;
	}

	/**
	 * Mouse listener: Called if the mouse leaves the canvas.
	 */
	public void mouseExited(MouseEvent e) {
		m_bMouseInside = false;
	}


	/**
	 * Return true when geometry edges are enhanced.
	 */
	public boolean isShowingEdgeAura() {
		return hasPaintTag(PAINT_EDGE_AURA);
	}
	/**
	 * Enable geometry edges enhancement.
	 */									  
	public void showEdgeAura(boolean show) {
		setPaintTag(PAINT_EDGE_AURA, show);
	}

	/**
	*	Compute the vertices of the camera geometry
	*	for the current camera.
	*/
	protected void recomputeCamera() {
		// Camera geometry has 11 vertices: a box, a base square, a center point, an up marker and
		// a point toward the viewing direction. They are built in camera space and then mapped to
		// world space by the inverse view matrix.
		if (m_currentCamera == null)
			return;
		if (m_cam == null) 
			return;

		double scale = m_currentCamera.getScale();
		double w2 = scale*.5*PvCamera.SIZE/10;
		double z2 = scale*2.*PvCamera.SIZE/10;
		double dz = PvCamera.SIZE;

		m_cam.getVertex(0).set(-w2,-w2, dz+z2);
		m_cam.getVertex(1).set(w2,-w2, dz+z2);
		m_cam.getVertex(2).set(w2,w2, dz+z2);
		m_cam.getVertex(3).set(-w2,w2, dz+z2);
		m_cam.getVertex(4).set(-w2,-w2,dz);
		m_cam.getVertex(5).set(w2,-w2,dz);
		m_cam.getVertex(6).set(w2,w2,dz);
		m_cam.getVertex(7).set(-w2,w2,dz);
		m_cam.getVertex(8).set( 0, 0, dz);
		m_cam.getVertex(9).set( 0, 2.*w2, dz);
		m_cam.getVertex(10).set( 0, 0, dz-z2);

		PdMatrix viewInv = m_currentCamera.m_viewInv;
		{ int i = 0;
		  do {
			PdVector vec = m_cam.getVertex(i);
			// leftMultAffin writes into vec, so the source is first copied into the reused vTmp.
			vTmp.copyArray(vec);
			vec.leftMultAffin(viewInv, vTmp, true);	
			i += 1;												
		} while (i<11);
		} 
	
		if (m_scene != null) {
			PvGeometry cont = m_scene.getGeometryContainer(m_cam);	// Get camera geometry container
			if (cont != null) {
				// With all views shown, the camera geometry itself is updated so that every
				// display shows it; otherwise only this display's container is updated.
				if (!isShowingAllViews()) 
					cont.update(m_cam);							// Repaint camera in viewer component
				else
					m_cam.update(m_cam);			// Repaint camera in viewer component
			}
		}
	}

	public Dimension getSize() {
		Dimension dim;
		// In render type 2 the size comes from the external render canvas, not from this
		// component.
		if (m_renderType!=RENDER_GL) {
			dim 	= super.getSize();
		} else {
			dim     = m_renderCanvas.getSize();
		}
		return dim;
	}

	// get-Functions ---------------------------------------------


	/**
	 * Return true if double buffering is enabled.
	 */
	public boolean isEnabledDoubleBuffer() {
		return hasPaintTag(PAINT_DOUBLE_BUFFER);
	}
	/**
	 * Return true if the Z-Buffer alorithm is enabled.
	 */
	public boolean isEnabledZBuffer() {
		return hasPaintTag(PAINT_ZBUFFER);
	}
	/**
	 * Returns if fast Z-Buffer is enabled.
	 */
	public static boolean isEnabledFastZBuffer() {
		return m_bEnableFastZBuffer;
	}


	// set-Functions ---------------------------------------------


	public static void setDefaultSize(Dimension defaultSize) {
		// The values are copied into the shared static default; the argument is not kept.
		m_defSize.height = defaultSize.height;
		m_defSize.width = defaultSize.width;
	}

	/**
	*	Set the 3D image rendering size.
	*/
	public void setExternalRenderSize(int imWidth, int imHeight) {
		// Only negative sizes are rejected; zero is accepted. Both offscreen images are resized
		// after the size changes.
		if (imHeight<0 || imWidth<0) {
			PsDebug.warning("value <= 0");
			return;
		}							
		m_nWidth  = imWidth;
		m_nHeight = imHeight;
		resizeImageOff();
		resizeImageAA();
	}


	/**
	* Adds item in popup menu
	*/
	public void addPopupItem(int id) {
		String label;
		// Unknown ids log a warning and add nothing. Ids 2 and 41 are silently skipped when
		// control or console use is disabled. Several ids share one label.
		switch (id) {
		case 0:
			label = "";
			break;
		case 2:
			if (!PsJavaView.m_bControlUsable)
				return;
			label = PsConfig.getMessage(21191);
			break;
		case 41:
			if (!PsJavaView.m_bConsoleUsable)
				return;
			label = PsConfig.getMessage(21167);
			break;
		case 102:
			label = PsConfig.getMessage(21189);
			break;
		case 20500:
			label = PsConfig.getMessage(21185);
			break;
		case 20501:
			label = PsConfig.getMessage(21226);
			break;
		case 20502:
			label = PsConfig.getMessage(21186);
			break;
		case 20503:
			label = PsConfig.getMessage(21186);
			break;
		case 20504:
			label = PsConfig.getMessage(21187);
			break;
		case 20505:
			label = PsConfig.getMessage(21187);
			break;
		case 20506:
			label = PsConfig.getMessage(21188);
			break;
		case 20507:
			label = PsConfig.getMessage(21189);
			break;
		case 20508:
			label = PsConfig.getMessage(21167);
			break;
		case 20509:
			label = PsConfig.getMessage(21191);
			break;
		case 20510:
			label = PsConfig.getMessage(21183);
			break;
		case 20511:
			label = PsConfig.getMessage(21192);
			break;
		case 20512:
			label = PsConfig.getMessage(21183);
			break;
		case 20513:
			label = PsConfig.getMessage(21103);
			break;
		case 20514:
			label = PsConfig.getMessage(21153);
			break;
		case 20515:
			label = PsConfig.getMessage(21153);
			break;
		case 20516:
			label = PsConfig.getMessage(21153);
			break;
		default:
			PsDebug.warning("unknown popup menu ID = "+String.valueOf(id));
			return;
		}	
		if (m_popupMenuID==null) 
			m_popupMenuID = new Vector();
		MenuItem item = new MenuItem(label);
		item.addActionListener(this);
		// The stored event carries the menu id as its event id, and that is what distinguishes
		// items with equal labels.
		ActionEvent ev	= new ActionEvent(item, id, label);
		m_popupMenuID.addElement(ev);
	}

	/**
	 * Enable/disable the default painters.
	 */									  
	public void setEnabledPainters(boolean show) {
		setPaintTag(PAINT_PAINTERS, show);
	}



	/**
	 * Returns at once when the mode is unchanged, so the cursor, the roll snap and the magnet/glow
	 * switches below run only on a real mode change.
	 */
	private void setMinorMode(int newMode){
		if(m_mode==newMode)
			return;
		m_mode=newMode;
		// set cursor according to mode
		switch(m_mode) {
			case 0:
				m_renderCanvas.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				break;
			case 1:
				m_renderCanvas.setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
				break;
			case 2:
			case 5:
			case 6:
			case 8:
			case 9:
			case 12:
			case 13:
			case 16:
			case 18:
			case 19:
			case 20:
			case 21:
			case 22:
				m_renderCanvas.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
				break;
			case 3:
				m_renderCanvas.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
				break;
			case 4:
				m_renderCanvas.setCursor(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
				break;
			case 17:
				m_renderCanvas.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				// snap roll to 0, 180 or -180 degrees
				double roll=m_currentCamera.getRoll();
				// Mode 17 snaps the roll to the nearest of 0, 180 or -180 degrees; a roll of 45
				// becomes 0, 120 becomes 180, -135 becomes -180. A roll already at a snap value
				// leaves the camera untouched and skips the update.
				if(roll!=0.&& Math.abs(roll)<=90.){
					m_currentCamera.setRoll(0.);
				} else if(roll!=180. && roll>90.){
					m_currentCamera.setRoll(180.);
				} else if(roll!=-180. && roll<-90.){
					m_currentCamera.setRoll(-180.);
				} else
					break;
				// Only reached when the roll was actually changed, so listeners are notified once
				// per snap.
				m_currentCamera.update(m_currentCamera);
				break;
			default:
				m_renderCanvas.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				break;
		}
		// Camera and model camera must carry the same mode as the display; the model camera is
		// touched only when a transformation mode other than 0 is active.
		if(m_currentCamera!=null)
			m_currentCamera.setMode(m_mode);
		if(getTransformationMode()!=0)
			m_modelCamera.setMode(m_mode);

		switch(m_mode){
			case 13:
			case 16:
				// Modes 13 and 16 fall through into 5 and 9, so they both light up the vertices
				// and enable the temporary magnet, while 5 and 9 only enable the magnet.
				glowVertices(true);
				// fall through
			case 5:
			case 9:
					setEnabledMagnetTmp(true);
				break;
			default:
				break;
		}
	}

// Compute world coordinates of a picked display position: the point at the given depth,
// the direction of the pick ray, and the point at depth zero.
	private PdVector[] getWorldFromPickPos(int pickedX, int pickedY, int eyeDistance){
		if(m_currentCamera==null){
			PsDebug.warning("missing current camera");
			return null;
		}

		// Field of view scaled by PvCamera.SIZE; a value of 0 means no perspective divide is
		// applied below.
		double fov=m_currentCamera.getFieldOfView()/PvCamera.SIZE;

		// Display coordinates are scaled by m_offFac so the pick position matches the off-screen
		// image resolution.
		PdVector pos=new PdVector(pickedX*m_offFac,pickedY*m_offFac,eyeDistance,1.);
		// A second point 10 units nearer along depth gives the ray direction once the first point
		// is subtracted.
		PdVector dir=new PdVector(pickedX*m_offFac,pickedY*m_offFac,eyeDistance-10.,1.);
		PdVector pos0=new PdVector(pickedX*m_offFac,pickedY*m_offFac,0.,1.);
		pos.leftMultMatrix(m_currentCamera.m_transInv);
		dir.leftMultMatrix(m_currentCamera.m_transInv);
		pos0.leftMultMatrix(m_currentCamera.m_transInv);
		// With perspective the homogeneous coordinate is no longer 1 after the inverse transform,
		// so all four entries are divided by it; the fourth entry ends at 1.
		if(fov!=0){
			for(int i=0; i<4; i++){
				pos.m_data[i]/=pos.m_data[3];
				dir.m_data[i]/=dir.m_data[3];
				pos0.m_data[i]/=pos0.m_data[3];
			}
		}
		// dir becomes the difference of the two transformed points, so it is a direction, not a
		// position.
		dir.sub(pos);
		return new PdVector[]{pos,dir,pos0};
	}

// show the popup menu
	private void showPopupMenu(MouseEvent event) {
		// The previous popup is emptied and detached from its parent before a new one is built, so
		// menu items are not shared between two popups.
		if(m_popup!=null){
			m_popup.removeAll();
			MenuContainer old=m_popup.getParent();
			if(old!=null)
				old.remove(m_popup);
			m_popup=null;
		}
		m_popup= new PopupMenu(PsConfig.getMessage(21184));

		// add the registered menu entries
		if(m_popupMenuID!=null){
			int len=m_popupMenuID.size();
			for(int i=0; i<len; i++){
				ActionEvent act=(ActionEvent)m_popupMenuID.elementAt(i);
				int id=act.getID();
				// A registered event with id 0 stands for a separator; its source is not used.
				if(id==0)
					m_popup.addSeparator();
				// entries 41 and 2 are skipped if no viewer is attached
				else if(m_viewer==null && (id==41 || id==2)){
				}
				else{
					// The menu item is taken from the event source, so every non-separator entry
					// must carry a MenuItem as its source.
					MenuItem item=(MenuItem)act.getSource();
					m_popup.add(item);
				}
			}
		}
		m_menuHelp=new MenuItem(PsConfig.getMessage(21192));
		m_menuHelp.addActionListener(this);
		m_popup.add(m_menuHelp);
		if(m_viewer!=null){
			m_menuAbout=new MenuItem(PsConfig.getMessage(21183));
			m_menuAbout.addActionListener(this);
			m_popup.add(m_menuAbout);
		}
		if(hasParentFrame()!=null){
			m_menuClose=new MenuItem(PsConfig.getMessage(21103));
			m_menuClose.addActionListener(this);
			// Close is offered only for displays other than the viewer's main display.
			if(m_viewer!=null && this!=((PvViewer)m_viewer).m_mainDisplay)
				m_popup.add(m_menuClose);
		}
		if(PsConfig.isApplication()){
			m_menuExit=new MenuItem(PsConfig.getMessage(21153));
			m_menuExit.addActionListener(this);
			m_popup.add(m_menuExit);
		}
		// The popup is attached to the canvas's parent when there is one, else to the canvas
		// itself, and opened at the mouse position.
		Component c=m_renderCanvas.getParent();
		if(c==null)
			c=m_renderCanvas;
		c.add(m_popup);
		m_popup.show(m_renderCanvas,event.getX(),event.getY());
	}

	/**
	 * 	Query if grid is shown.
	 */
	public boolean isShowingGrid(){
		return hasPaintTag(PAINT_GRID);
	}

	/**
	*	Set grid mode.
	* @param flag boolean   if true the grid shall be shown.
	*/
	public void showGrid(boolean flag){
// if already switched no action needed
		if(flag==isShowingGrid())
			return;

		if(flag){ // switch on
			// The grid is created once and kept in m_specialGeom under "xy-grid", so switching on
			// again does not add a second grid.
			if(!m_specialGeom.containsKey("xy-grid")){
				PvGrid gridXY = new PvGrid(3);
				m_gridArr[0]=gridXY;
				gridXY.compute();
				gridXY.setName(PsConfig.getMessage(15021));
				m_specialGeom.put("xy-grid",gridXY);
				this.addGeometry(gridXY,2,true);
			}
		}else{ // switch off
			if(m_specialGeom.containsKey("xy-grid")){
				removeGeometry((PgGeometryIf)m_specialGeom.get("xy-grid"));
				m_specialGeom.remove("xy-grid");
			}
		}

		// The paint tag is set after the geometry change so that isShowingGrid reflects the new
		// state.
		setPaintTag(PAINT_GRID, flag);
		update(this); // change appearance
	}

	public void keyTyped(KeyEvent event){
	}

// null if none
	public String getForegroundImageFile(){
		return m_foregroundImageFile;
	}
	public void setForegroundImageFile(String file){
		// Nothing happens when the file name is unchanged, including both being null.
		if(
			(m_foregroundImageFile==null && file==null)
			||
			(m_foregroundImageFile!=null && file!=null && m_foregroundImageFile.equals(file))
		) return;
		if(file==null){
			setForegroundImage(null);
		}else{
			Image img=null;
			// The image is loaded only while the foreground image is shown; if loading fails the
			// old file name and image stay in place.
			if(isShowingForegroundImage()){
				img=loadImage(m_renderCanvas, file);
				if(img==null){
						return;
				}
			}
			setForegroundImage(img);
		}
		m_foregroundImageFile=file;
	}
	
	/**
	 * 	Query if multiple views are activated on display. 
	 */	
	public boolean isShowingAllViews(){
		return hasPaintTag(PAINT_ALL_VIEWS);
	}

	/**
	*	switches to view all mode and creates three more separate views. 
	*/
	public void showAllViews(boolean flag){
	// if already switched no action needed
		if(flag==isShowingAllViews())	
			return;
		if(flag){
			if(m_viewer==null)
				return;
			// Slot 0 is always this display; slots 1 to 3 receive new displays created through the
			// viewer.
			m_allDisp	  = new PvDisplay[4];
			m_allDisp[0]  = this;
			m_allDisp[0].setPaintTag(PAINT_FOCUS_ENABLED, false);
			m_allDisp[0].setPaintTag(PAINT_FOCUS,  true);
			int m1, m2, shift;
			m1 = m_currentCamera.getProjectionMode();
			// Each view gets half the width and height; a frame of 800x600 is shrunk to 400x300
			// and the three new frames fill the other quarters.
			shift  = m_nWidth >> 1;
			int shiftHeight  = m_nHeight >> 1;
			
			if(m_frame!=null){
				m_origBnd=m_frame.getBounds();
				shift=m_origBnd.width>>1;
				shiftHeight=m_origBnd.height>>1;
				m_frame.setBounds(new Rectangle(m_origBnd.x, m_origBnd.y, shift, shiftHeight));
			}

            for (int i=1; i<4; i++){
							m_allDisp[i] = (PvDisplay)m_viewer.newDisplay(PsConfig.getMessage(24238)+": "+PvCameraIf.CAMERA_NAME[i], true, false);
                m_allDisp[i].setPaintTag(PAINT_FOCUS_ENABLED, false);
                configure(m_allDisp[i]);	// configures all paintTags among others
                // The new views use the three camera types following the current one, modulo 4;
                // with current camera 2 they get 3, 0 and 1.
                m2 = (m1 + i)%4;
              	m_allDisp[i].selectCamera(m2);
							Frame f;
							if((f=m_allDisp[i].getFrame()) != null){
								f.pack();
								switch(i) {
									case(1):
										f.setBounds(m_origBnd.x+shift,       m_origBnd.y,           shift,shiftHeight);
										break;
									case(2):
										f.setBounds(m_origBnd.x,             m_origBnd.y+shiftHeight,   shift,shiftHeight);
										break;
									case(3):
										f.setBounds(m_origBnd.x+shift,       m_origBnd.y+shiftHeight,   shift,shiftHeight);
										break;
								}
								f.setVisible(true);
						}
        		}
          	// The child displays are tagged and linked back to this parent only after all three
          	// exist, so each shares the same array.
          	for (int i=1; i<4; i++){
            		m_allDisp[i].setPaintTag(PAINT_ALL_VIEWS , true);
          			m_allDisp[i].m_allParentDisp = this;
            		m_allDisp[i].m_allDisp=m_allDisp;
						}

        } else { // all view off
          for (int i=1; i<4; i++) m_allDisp[i].setPaintTag(PAINT_ALL_VIEWS,  false);
          // Switching off from a child view is forwarded to the parent, which disposes the child
          // frames and restores its own bounds.
          if (this.m_allParentDisp != null) {
            m_allParentDisp.showAllViews(false);
          } else {
            setPaintTag(PAINT_ALL_VIEWS, false);
            int i = 1;
            do {
							Frame f = m_allDisp[i].getFrame();
							if(f!=null){
								PvViewer v=(PvViewer)m_allDisp[i].getViewer();
								if(v!=null)
									v.removeFrame(f);
		          	f.dispose();
							}
          	} while(++i < 4);
						if(m_origBnd!=null&&m_frame!=null){
							m_frame.setBounds(m_origBnd);
						}
  		      m_allDisp=null;
						m_origBnd=null;
          }
				// change display to this only if inspection mode on
          if (isEnabledInspection() && m_viewer!=null)
	      			m_viewer.selectDisplay(this);
        }
        // Set again at the end so the tag matches the flag on every path, including the parent's
        // early tag reset.
        setPaintTag(PAINT_ALL_VIEWS, flag);
    }

	/**
	 * Return the rendering canvas.
	 */
	public Canvas 	getCanvas(){
		return m_renderCanvas;
	}
//
// -- remove all geometries from the display
	public void removeGeometries(){
		// Holds the scene lock while clearing, so the other views in all-views mode are emptied
		// together with this one.
		synchronized(m_scene){
			if (isShowingAllViews()) {
      	int i = 0;
        do {
	        if (m_allDisp[i] != this) {
		       	m_allDisp[i].removeGeometriesDoIt();
			    	m_allDisp[i].update(m_allDisp[i]);
					}
    		} while(++i < 4);
  		}

			removeGeometriesDoIt();
		}
	}

	/**
	 * 	Return object of active camera view.
	 */
	public PvCameraIf getCamera(){
		return m_currentCamera;
	}

	/**
	 * 	Returns a camera.
	 * @param type     type of camera, see PvCamera.
	 */
	public PvCameraIf getCamera(int type){
		// Types outside CAMERA_NAME fall back to the current camera with a warning instead of
		// returning null.
		if(type>=0 && PvCameraIf.CAMERA_NAME.length>type){
			return (PvCamera)m_camera.get(PvCameraIf.CAMERA_NAME[type]);
		}
		PsDebug.warning("camera type out of range = "+type);
		return m_currentCamera;
	}

	/**
	 * 	Selects a new camera for display geometries.
	 * @param type     type of camera.
	 * @return         true if successful.
	 */
	public boolean selectCamera(int type){
		if(type<0 ||PvCameraIf.CAMERA_NAME.length<=type)
			return false;
		boolean isNew=false;
		// A camera for the type is created on first use; only then is it fitted, centered and its
		// defaults saved.
		if(getCamera(type)==null){
			isNew=true;
			this.addCamera(PvCameraIf.CAMERA_NAME[type], new PvCamera(this, type));
		}

		m_currentCamera=(PvCamera)getCamera(type);
		// For camera type 1 the scene ratio is the width over height of the bounds, optionally
		// scaled by the box ratio; a width of 4 over height 2 gives 2. A height at or below 1e-10
		// keeps ratio 1.
		if(type==1){
			if(m_currentCamera.isEnabledSceneRatio()){
			// compute useful scene ratio
				m_currentCamera.setSceneRatio(1.0);
				PdVector[] bnd = getFullBounds();
				if(bnd!=null){
					double dx = bnd[1].getEntry(0)-bnd[0].getEntry(0);
					double dy = bnd[1].getEntry(1)-bnd[0].getEntry(1);
					if(isEnabledBoxRatio()){
						dx *= m_boxRatio.getEntry(0);
						dy *= m_boxRatio.getEntry(1);
					}
					if(dy>1.e-10)
						m_currentCamera.setSceneRatio(dx/dy);
				}
			}
		}

			m_currentCamera.setEnabledFillDisplay(isEnabledFillDisplay());
			m_currentCamera.setEnabledBoxRatio(isEnabledBoxRatio());
			m_currentCamera.setBoxRatio(getBoxRatio());
			m_currentCamera.resizeImage( m_widthOff,m_heightOff);
			m_currentCamera.resizeImagePick(m_widthPick,m_heightPick);

// switch to appropriate mode in display and camera
			m_currentCamera.setMode(m_mode);
			if(getTransformationMode()!=0){
				m_modelCamera.setCurrentView(m_currentCamera.m_view,m_currentCamera.m_viewInv);
				m_modelCamera.setProjectionMode(type);
			}
			if(isNew)
				fit();
			if(isNew)
				center();
			if(isNew)
				saveCameraDefaults();//	default values restored by reset camera
			if(m_cameraPanel!=null){
				if(!m_currentCamera.hasInspector("Info"))
					m_currentCamera.addInspector("Info",m_cameraPanel);
				else{
					m_cameraPanel.setParent(m_currentCamera);
					m_cameraPanel.update(m_currentCamera);
				}
			}
			updateCameraListener(MOUSE_PICKED);
		// The selected type becomes the default camera of this display.
		m_cameraDefault=type;
		if(hasAxes())
			m_axes.setCameraType(type);
		return true;
	}
	/**
	 * Return label of the specified coordinate frame component.
	 * @param index  0,..number of dimension-1
	 */
	public String getFrameLabel(int index){
		if(index<0 || index>=m_coordFrameLabels.length){
			PsDebug.warning("wrong index="+index);
			return null;
		}
		return m_coordFrameLabels[index];
	}

 	 /**
     * Label coordinate frame with the specified label of the specified component.
     * @param index  0,..number of dimension-1
     * @param label X,Y,Z or u,v,w
     */
    public void setFrameLabel(int index, String label){
		if(index<0 || index>=m_coordFrameLabels.length){
			PsDebug.warning("wrong index="+index);
			return;
		}
		if(label==null){
			PsDebug.warning("label==null, ignoring");
			return;
		}
		m_coordFrameLabels[index]=label;
		// The coordinate frame is rebuilt only if it already exists, so new labels show at once.
		if(m_coordFrame!=null){
			recomputeFrame(m_ambientDim, m_ambientSpace,m_ambientProj);
			m_coordFrame.update(null);
		}
	}

	/**
	 * 	Return state of camera emulation.
	 */
	public boolean isShowingCamera(){
		return hasPaintTag(PAINT_CAMERA);
	}

	/**
	* Switch on camera rendering
	 */
	public void showCamera(boolean flag){
// if already switched no action needed
		if(flag==isShowingCamera())
			return;
		// The tag is set before building the camera geometry so recomputeCamera sees it switched
		// on.
		setPaintTag(PAINT_CAMERA, flag);

		if(flag){
			if(!m_specialGeom.containsKey("camera position")){
				PgJvxSrc cam = new PgJvxSrc();
				cam.setType(32);
				cam.setDimOfVertices(3);
				cam.setName(PsConfig.getMessage(15027));
				cam.showPolygons(true);
				cam.setGlobalPolygonSize(m_bndBoxSize);
				cam.setGlobalPolygonColor(Color.green.darker());
				cam.showElements(false);
				cam.showEdges(true);
				cam.setGlobalEdgeSize(m_bndBoxSize);
				cam.setGlobalEdgeColor(m_bndBoxColor);

				cam.setDimOfVertices(3);
				// Eleven vertices: eight form the box of five quad faces, vertex 8 is the apex of
				// two line polygons ending at 9 and 10.
				cam.setNumVertices(11);
				cam.setDimOfPolygons(2);
				cam.setNumPolygons(2);
				cam.getPolygon(0).set(8, 9);
				cam.getPolygon(1).set(8, 10);
				cam.setDimOfElements(4);
				cam.setNumElements(5);
				cam.getElement(0).set(0, 1, 2, 3);
				cam.getElement(1).set(1, 0, 4, 5);
				cam.getElement(2).set(2, 1, 5, 6);
				cam.getElement(3).set(3, 2, 6, 7);
				cam.getElement(4).set(0, 3, 7, 4);
				m_cam=cam;
				addGeometry(cam,1,true);
				// The camera geometry is excluded from clipping.
				m_scene.getGeometryContainer(cam).m_bIsClippable=false;
			}
			recomputeCamera();
			updateTransMatrix(true);
		}else{
			if(m_specialGeom.containsKey("camera position")){
				removeGeometry((PgGeometryIf)m_specialGeom.get("camera position"));
				m_specialGeom.remove("camera position");
			}
			if(m_cam!=null){
				removeGeometry(m_cam);
				m_cam=null;
			}
		}
		update(this); // change appearance, but not coordinates
	}

	/**
	 * 	Configure the specified display according to the options of this
	 * 	display.
	 */
	public void configure(PvDisplayIf display){
		PgGeometryIf[] geoms = getGeometries();
		if(geoms!=null){
			for(int i=0;i<geoms.length;i++)
				display.addGeometry(geoms[i]);
			PgGeometryIf selected=getSelectedGeometry();
			if(selected!=null && display.containsGeometry(selected))
				display.selectGeometry(selected);
		}
	// add display listeners
		Enumeration e;
		if(m_geometryListener!=null && m_geometryListener.size()>0){
			e = m_geometryListener.elements();
			while(e.hasMoreElements()){
				PvGeometryListenerIf listener=(PvGeometryListenerIf)e.nextElement();
				display.addGeometryListener(listener);
			}
		}
		if(m_cameraListener!=null && m_cameraListener.size()>0){
			e = m_cameraListener.elements();
			while(e.hasMoreElements()){
				PvCameraListenerIf listener=(PvCameraListenerIf)e.nextElement();
				display.addCameraListener(listener);
			}
		}
		if(m_pickListener!=null && m_pickListener.size()>0){
			e = m_pickListener.elements();
			while(e.hasMoreElements()){
				PvPickListenerIf listener=(PvPickListenerIf)e.nextElement();
				display.addPickListener(listener);
			}
		}
		// Window position and size are cleared so the target display keeps its own frame
		// placement; its name is kept if it has one.
		PvDisplayOption options = new PvDisplayOption();
		options.setOptions(this);
		options.setWindowPosition(null);
		options.setWindowSize(null);
		String name = display.getName();
		if(name!=null)
			options.setName(name);
		options.configure(display);
	}

	/**
	 * 	Query if axes are defined in current display.
	 */
	public boolean hasAxes(){
		if(m_axes==null)
			return false;
		else
			return true;
	}

	/*
	 * Create axes for the Display and compute them.
	 */
	private void createAxes(){
		if(m_axes!=null)
			return;
		m_axes = new PgAxes(3);
		m_axes.showNames(true);
		m_axes.setName(PsConfig.getMessage(15019));
		m_axes.setDisplay(this);
		if(m_axesPanel!=null)
			m_axes.addInspector("Config",m_axesPanel);
		recomputeAxes();
	}

	/**
	 * 	Check if extent of bounding box shall be forced to prescribed extent.
	 */
	public boolean isEnabledBoxRatio(){
		return hasPaintTag(PAINT_BOX_RATIO);
	}

	/**
	* Return dimension of the ambient space.
	*/
	protected int getAmbientDim(){
		return m_ambientDim;
	}

	/**
	* Return mode for displaying images.
	*/
	public int getImageFitMode(){
		return getBackgroundImageFit();
	}

	/**
	* Set mode for displaying images.
	*/
	public void setImageFitMode(int mode){
		setBackgroundImageFit(mode);
	}

    /**
     * Return light of current light set.
     */
    public PvLightIf[] getLights(){
  	    if(m_light==null)
        	return null;
        PvLightIf[] l = new PvLightIf[m_light.size()];
        int i=0;
        // Each light is projected before being returned; the array order follows the Hashtable
        // enumeration.
        for(Enumeration e=m_light.elements(); e.hasMoreElements();){
			l[i] = (PvLightIf)e.nextElement();
			((PvLight)l[i]).project();
			i++;
		}
        return l;
    }



    /**
     * Setup 3 colored lights (red, green and blue) at initial position.
     */
    protected void createRGBLights() {
        // Replaces any existing lights so repeated calls never accumulate duplicates.
        removeLights();

        PvLight light = new PvLight(this, 1);
        light.setReference(1);
        light.setName(PsConfig.getMessage(24258));
        light.setColor(Color.red);
        light.setPosition(-5.0, 2.0, 5.0);
        light.setInterest(0.0, 0.0, 0.0);
        addLight(light);

        PvLight light1 = new PvLight(this, 1);
        light1.setReference(1);
        light1.setName(PsConfig.getMessage(24259));
        light1.setColor(Color.green);
        light1.setPosition(0.0, -5.0, 10.0);
        light1.setInterest(0.0, 0.0, 0.0);
        addLight(light1);

        PvLight light2 = new PvLight(this, 1);
        light2.setReference(1);
        light2.setName(PsConfig.getMessage(24260));
        light2.setColor(Color.blue);
        light2.setPosition(5.0, 2.0, 5.0);
        light2.setInterest(0.0, 0.0, 0.0);
        addLight(light2);
        if (m_lightPanel != null)
            m_lightPanel.update(this);

        // send update at last one to init properly.
        light2.update(light2);
    }

    /**
     * Update image for anti aliasing. Pixels of the oversampled offscreen image are
     * blurred by a weighted average of 3 by 3 pixels.
     */
    protected void updateMIS_aa() {
        if (m_nWidth < 0 || m_nHeight < 0)
            return;

        // The output buffer must match the display size exactly; a stale buffer from an earlier
        // size is skipped instead of written past its end.
        if (m_pixAA == null || m_pixAA.getSize() != m_nWidth * m_nHeight) {
            return;
        }

        int w = m_widthOff;
        int h = m_heightOff;
        int[] pixAA = PsImage.getPixels(m_imageOff);
        // The offscreen pixels must cover the full oversampled size w * h, otherwise the index
        // arithmetic below would leave the array.
        if (pixAA == null || pixAA.length != w * h)
            return;
        int[] pixInAA = m_pixAA.m_data;
        int iFac = m_offFac;
        int ind = 0;
        // This branch is dead code (constant false), so the 3 by 3 weighted filter below is the
        // one always used; the 2 by 2 path reads pixels at i+1 and start+w, which only stays in
        // range when m_offFac is 2.
        if (false) {
            // Average of 2 by 2 pixels, >> 2 means same as dividing by 4
            int start = 0;
            for (int j = 0; j < h; j += iFac) {
                for (int i = 0; i < w; i += iFac) {
                    int p00 = pixAA[start + i];
                    int r = p00 >> 16 & 255;
                    int g = p00 >> 8 & 255;
                    int b = p00 & 255;
                    int p10 = pixAA[start + i + 1];
                    r += p10 >> 16 & 255;
                    g += p10 >> 8 & 255;
                    b += p10 & 255;
                    int p01 = pixAA[start + w + i];
                    r += p01 >> 16 & 255;
                    g += p01 >> 8 & 255;
                    b += p01 & 255;
                    int p11 = pixAA[start + w + i + 1];
                    r += p11 >> 16 & 255;
                    g += p11 >> 8 & 255;
                    b += p11 & 255;

                    // Antialias the four pixels
                    pixInAA[ind] = 0xff000000 | (r >> 2 & 255) << 16 | (g >> 2 & 255) << 8 | (b >> 2);
                    ind++;
                }
                start += 2 * w;
            }

        } else {
            // Weights: 1 for corners, 2 for edges, 4 for the center, >> 4 divides by 16
            int start = 0;
            // One output row consumes two source rows, so the row stride equals the oversampling
            // factor 2; with m_offFac 2, a 400 pixel wide offscreen image gives next = 800.
            int next = 2 * w;
            // Stopping at h - 2 and w - 2 keeps the 3 by 3 window, which reads up to start + next
            // + i + 2, inside the source array.
            for (int j = 0; j < h - 2; j += iFac) {
                for (int i = 0; i < w - 2; i += iFac) {
                    int p00 = pixAA[start + i];
                    int r = p00 >> 16 & 255;
                    int g = p00 >> 8 & 255;
                    int b = p00 & 255;
                    int p20 = pixAA[start + i + 2];
                    r += p20 >> 16 & 255;
                    g += p20 >> 8 & 255;
                    b += p20 & 255;
                    int p02 = pixAA[start + next + i];
                    r += p02 >> 16 & 255;
                    g += p02 >> 8 & 255;
                    b += p02 & 255;
                    int p22 = pixAA[start + next + i + 2];
                    r += p22 >> 16 & 255;
                    g += p22 >> 8 & 255;
                    b += p22 & 255;
                    int p10 = pixAA[start + i + 1];
                    r += (p10 >> 16 & 255) << 1;
                    g += (p10 >> 8 & 255) << 1;
                    b += (p10 & 255) << 1;
                    int p01 = pixAA[start + w + i];
                    r += (p01 >> 16 & 255) << 1;
                    g += (p01 >> 8 & 255) << 1;
                    b += (p01 & 255) << 1;
                    int p21 = pixAA[start + w + i + 2];
                    r += (p21 >> 16 & 255) << 1;
                    g += (p21 >> 8 & 255) << 1;
                    b += (p21 & 255) << 1;
                    int p12 = pixAA[start + next + i + 1];
                    r += (p12 >> 16 & 255) << 1;
                    g += (p12 >> 8 & 255) << 1;
                    b += (p12 & 255) << 1;
                    int p11 = pixAA[start + w + i + 1];
                    r += (p11 >> 16 & 255) << 2;
                    g += (p11 >> 8 & 255) << 2;
                    b += (p11 & 255) << 2;

                    // Antialias the nine pixels
                    pixInAA[ind] = 0xff000000 | (r >> 4 & 255) << 16 | (g >> 4 & 255) << 8 | (b >> 4);
                    ind++;
                }
                // the last pixel
                pixInAA[ind] = pixAA[start + next - 1];
                ind++;

                start += next;
            }
            // Last line
            int last = start + w;

            for (int i = 1; i < w; i += iFac) {
                pixInAA[ind] = pixAA[last + i];
                ind++;
            }
        }
        // Tells the MemoryImageSource that the pixel buffer changed, so m_image reflects the
        // filtered pixels.
        m_misAA.newPixels();
    }

    /**
     * Handles updates from geometries, panels and parameters of this display.
     * @param objUpd object causing this update.
     */
    public boolean update(Object objUpd) {
        // Returns true even when updates are disabled, so callers treat the update as handled.
        if (!isEnabledUpdate())
            return true;
        // updates of the sleep parameter are ignored.
        if (objUpd == m_sleep)
            return true;

        // First check if the update comes from one of the geometries.
        PvGeometry[] geom = getAllGeometryContainers();
        if (geom != null && geom.length > 0) {
            for (int i = 0; i < geom.length; i++) {
                if (geom[i].getGeometry() == objUpd) {
                    // The update comes indeed from one of the geometries.
                    synchronized (m_scene) {
                        geom[i].update(objUpd);
                        // In case that the geom is currently the active one we
                        // display also its geometry attributes.
                        if (m_currentGeom == geom[i]) {
                            // The object name might have been changed,
                            // so reset the label.
                            if (this.m_geomIf == null)
                                setFrameTitle(null);
                            else
                                setFrameTitle(m_geomIf.getName());

                            // Check if the ambient changed.
                            if (m_currentGeom.getAmbientSpace() != m_ambientSpace) {
                                // The coordinate frame depends on the ambient space, so it is
                                // rebuilt only after the new space is set.
                                setAmbientSpace(m_currentGeom.getAmbientSpace());
                                // Update the coordinate frame
                                if (isShowingFrame()) {
                                    recomputeFrame(m_ambientDim, m_ambientSpace, m_ambientProj);
                                    m_coordFrame.update(null);
                                }
                            }
                            // Check if the ambient projection changed.
                            if (m_currentGeom.getAmbientProjection() != m_ambientProj) {
                                setAmbientProjection(m_currentGeom.getAmbientProjection());
                            }
                            // Initialize the model transform of the camera from
                            // the active geometry.
                            if (getTransformationMode() == 1) {
                                // If the geometry has a model matrix then apply it to
                                // the model camera.
                                if (m_currentGeom.hasModelMatrix()) {
                                    m_modelCamera.setModelMatrix(m_currentGeom.getModelMatrix());
                                } else {
                                    // Since this one has no model transform switch off
                                    // transformation manipulation.
                                    setTransformationMode(0);
                                }
                                updateTransMatrix(true);
                            }
                            if (getTransformationMode() == 2) {
                                // If the geometry has an ambient matrix then apply it to
                                // the model camera.
                                if (m_currentGeom.hasAmbientMatrix()) {
                                    m_modelCamera.setAmbientMatrix(m_currentGeom.getAmbientMatrix(),
                                            m_currentGeom.getAmbientInvMatrix());
                                } else {
                                    // Since this one has no ambient transform switch off
                                    // transformation manipulation.
                                    setTransformationMode(0);
                                }
                                updateTransMatrix(true);
                            }

                            // recompute all bounding sensitive items.
                            if (m_cameraPanel != null && m_cameraPanel.isShowing()) {
                                m_cameraPanel.update(m_currentCamera);
                            }
                            // Special geometries such as the axes themselves are excluded so their
                            // own updates do not trigger another recompute of the axes or box.
                            if (isShowingAxes() && !m_specialGeom.contains(objUpd)) {
                                recomputeAxes();
                            }
                            if (isShowingBndBox() && !m_specialGeom.contains(objUpd)) {
                                recomputeBndBox();
                            }
                        }
                        m_scene.update(geom[i]);
                    }
                    if (m_infoPanel != null && m_infoPanel.isShowing()) {
                        m_infoPanel.update(this);
                    }
                    // Each geometry object appears in one container, so the search stops at the
                    // first match.
                    break;
                }
            }
        }

        // Check if the update comes from the selected axes.
        if (m_axes != null && objUpd == m_axes) {
            if (isShowingBndBox()) {
                recomputeBndBox();
            }
        }

        // The check runs for every update so the info panel shows the current z buffer
        // requirement.
        boolean bRequired = checkIfZBufferIsRequired();
        if (bRequired && m_infoPanel != null && m_infoPanel.isShowing()) {
            m_infoPanel.update(this);
        }

        if (objUpd == this) {
            if (!bRequired && m_infoPanel != null && m_infoPanel.isShowing())
                m_infoPanel.update(this);
            else if (m_lightPanel != null && m_lightPanel.isShowing() && m_currentLight != null)
                m_lightPanel.update(m_currentLight);
            else if (m_axesPanel != null && m_axesPanel.isShowing() && m_axes != null)
                m_axesPanel.update(m_axes);
        } else if (objUpd == m_infoPanel) {
            ;
        } else if (objUpd == m_currentCamera) {
            updateCameraListener(MOUSE_DRAGGED);
        } else if (objUpd == m_currentLight
                || objUpd == m_backgroundColor
                || objUpd == m_foregroundColor) {
            // nothing to do, repaint follows
        } else if (objUpd == m_height || objUpd == m_width) {
            // Set height and width and adjust their aspect relation if required.
            int iWidth = m_width.getValue();
            int iHeight = m_height.getValue();
            if (m_bAspect) {
                if (objUpd == m_width) {
                    // Keeps width / height fixed; with ratio 1.5 and width 600 the height becomes
                    // 400, truncated toward zero.
                    iHeight = (int) (iWidth / m_aspectRatio);
                } else {
                    iWidth = (int) (iHeight * m_aspectRatio);
                }
            }
            setSizeWithinFrame(iWidth, iHeight);
        } else if (m_clipBoundMin != null) {
            // loop over all components
            boolean bUpdate = false;
            int i = 0;
            // Only three clip components are checked, so m_clipBoundMin and m_clipBoundMax must
            // hold at least 3 entries each.
            do {
                if (objUpd == m_clipBoundMin[i]) {
                    bUpdate = true;
                    // Keeps min <= max per component by moving the opposite bound, never by
                    // rejecting the new value.
                    if (m_clipBoundMin[i].getValue() > m_clipBoundMax[i].getValue()) {
                        m_clipBoundMax[i].setValue(m_clipBoundMin[i].getValue());
                    }
                    break;
                } else if (objUpd == m_clipBoundMax[i]) {
                    bUpdate = true;
                    if (m_clipBoundMax[i].getValue() < m_clipBoundMin[i].getValue()) {
                        m_clipBoundMin[i].setValue(m_clipBoundMax[i].getValue());
                    }
                    break;
                }
            } while (++i < 3);
            if (bUpdate) {
                if (isShowingAxes()) {
                    recomputeAxes();
                }
                if (isShowingBndBox()) {
                    recomputeBndBox();
                }
            }
        }

        if (isEnabledRepaint()) {
            repaint();
        }
        return true;
    }

    public boolean isEnabledUpdate() {
        return m_bIsEnabledUpdate;
    }

    /**
     * Paint geometry at double buffered images.
     * @see #paintGeom(Graphics)
     */
    public void update(Graphics g) {
        if (g == null) {
            PsDebug.error("Casting required in PvDisplay.update" + "((Object)null) when calling with null argument.");
            return;
        }
		// In hand drawing mode update delegates to paint and skips double buffering and anti
		// aliasing.
		if(m_bHandDrawing) {
			paint(g);
			return;
		}
		else
        if (!hasPaintTag(PAINT_ALL))
        {
            return;
        }
        // Marks drawing in progress; it is cleared at the end also when resizeImage fails.
        m_bDrawing = true;
        // make sure that we only compute if we have reasonable size.
        if (resizeImage()) {
            boolean bEnableAntiAlias = isEnabledAntiAlias();
            // Paints directly only when neither double buffering nor anti aliasing needs the
            // offscreen image.
            if (!isEnabledDoubleBuffer() && !bEnableAntiAlias) {
                paintGeom(g);
            } else {
                paintGeom(m_gOff);
                // Paint tag 8 suppresses the filtering step, leaving m_image with the previous
                // filtered pixels.
                if (bEnableAntiAlias && !hasPaintTag(PAINT_ZOOM)) {
                    updateMIS_aa();
                }

                if (m_image != null && !isEnabledExternalRendering())
                    g.drawImage(m_image, 0, 0, null);
                // text is not displayed in case of externally rendered images.
                if (bEnableAntiAlias && !isEnabledExternalRendering())
                {
                    // Draw also overlay text if required.
                    drawOverlayText(g, m_nWidth, m_nHeight, 1);
                }
                if (bEnableAntiAlias && !hasPaintTag(PAINT_ZOOM) && hasPaintTag(PAINT_BORDER)) {
                    PsPanel.drawBorder(g, PsPanel.BORDER_SUNK, new Rectangle(0, 0, m_widthOff, m_heightOff));
                }

            }
        }

        m_bDrawing = false;
    }

    /**
     * Return the matrix according to given type.
     * @param id index of matrix type.
     */
    public PdMatrix getTransMatrix(int id) {
        // Several ids return the same matrix: 0 and 1, 16 and 32, 2000 and 2001, 2003 and 2004.
        // Model and ambient ids return null while no model camera exists.
        switch (id) {
            case 0:
                return m_currentCamera.m_trans;
            case 1:
                return m_currentCamera.m_trans;
            case 2:
                return m_currentCamera.m_proj;
            case 4:
                return m_currentCamera.m_view;
            case 8:
                if (m_modelCamera == null)
                    return null;
                return m_modelCamera.getModelMatrix();
            case 16:
                return m_currentCamera.m_transInv;
            case 32:
                return m_currentCamera.m_transInv;
            case 64:
                return m_currentCamera.m_projInv;
            case 128:
                return m_currentCamera.m_viewInv;
            case 256:
                if (m_modelCamera == null)
                    return null;
                return m_modelCamera.getModelInvMatrix();
            case 512:
                if (m_modelCamera == null)
                    return null;
                return m_modelCamera.getAmbientMatrix();
            case 1024:
                if (m_modelCamera == null)
                    return null;
                return m_modelCamera.getAmbientInvMatrix();
            case 2000:
                return m_currentCamera.m_transNon;
            case 2001:
                return m_currentCamera.m_transNon;
            case 2002:
                return m_currentCamera.m_projNon;
            case 2003:
                return m_currentCamera.m_transNonInv;
            case 2004:
                return m_currentCamera.m_transNonInv;
            case 2005:
                return m_currentCamera.m_projNonInv;
            default:
                PsDebug.warning("unknown matrix type.");
                return null;
        }
    }

    /**
     * Set the matrix of the current camera according to given type.
     * @param id index of matrix type.
     * @param trans matrix to set.
     */
    public void setTransMatrix(int id, PdMatrix trans) {
        // Without a camera the call is ignored and no listener is notified.
        if (m_currentCamera == null)
            return;

        m_currentCamera.setTransMatrix(id, trans);
        updateCameraListener(MOUSE_PICKED);
    }

    /**
     * Check if the title is shown.
     */
    public boolean isShowingTitle() {
        return hasPaintTag(PAINT_TITLE);
    }

    /**
     * Set the corresponding flag in paintTag.
     * @param bShow flag if title be shown.
     */
    public void showTitle(boolean bShow) {
        setPaintTag(PAINT_TITLE, bShow);
    }

    /**
     * Get the file name of the background image.
     */
    public String getBackgroundImageFile() {
        return m_backgroundImageFile;
    }

    /**
     * Define the background image by its file name.
     */
    public void setBackgroundImageFile(String file) {
        // Returns early when the file name is unchanged, including both null, so the image is not
        // reloaded.
        if ((this.m_backgroundImageFile == null && file == null) || (this.m_backgroundImageFile != null && file != null && this.m_backgroundImageFile.equals(file)))
            return;

        if (file == null) {
            // Image should definitely removed.
            setBackgroundImage((Image) null);
        } else {
            Image img = null;
            // Setting a background image file but image is not shown so we
            // do not load it but leave this lazy.

            if (isShowingBackgroundImage()) {
                // The image is only loaded when it is shown; a failed load returns before the file
                // name is stored, so the old name and image remain.
                img = loadImage(m_renderCanvas, file);
                if (img == null)
                    return;
            }
            setBackgroundImage(img);
        }
        // all loading done successfully, so store file.
        this.m_backgroundImageFile = file;
    }

    /**
     * Set if anti aliasing improves the quality of the image on expense of compute
     * time.
     */
    public void setEnabledAntiAlias(boolean bEnable) {
        setPaintTag(PAINT_ANTIALIAS, bEnable);
        m_bSaveEnableAntiAlias = bEnable;
        if (bEnable) {
            // Offscreen image is rendered at twice the size.
            m_offFac = 2;
        } else {
            m_offFac = 1;
            // Dropping the anti alias buffers forces updateMIS_aa to skip until they are rebuilt
            // for the current size.
            m_pixAA = null;
            m_misAA = null;
            m_misAAChunkSize = -1;
        }
        // Both images depend on m_offFac, so they are resized after it changes; the offscreen
        // image first since the anti alias image is derived from it.
        resizeImageOff();
        resizeImageAA();
    }

    //------------------------------------------------------------------
    // Title related methods.
    //------------------------------------------------------------------
    /**
     * Compute and set the frame or window title. This is usually the name of
     * the current geometry.
     */
    private void setFrameTitle(String str) {
        // A null title is always applied, so the frame can be reset even when the name is
        // unchanged.
        if (str != null && m_currentFrameName != null
                && m_currentFrameName.equals(str))
            return;

        m_currentFrameName = str;
        Frame f = hasParentFrame();
        if (f == null) {
            // No frame set yet.
            return;
        }
        if (m_currentFrameName != null)
            f.setTitle(m_currentFrameName + " - "
                    + PsConfig.getProgramAndVersion());
        else
            f.setTitle(PsConfig.getProgramAndVersion() + ": ");
    }

    /**
     * Method to check if the camera listener has already been added to the list of listeners.
     * @param listener listener to check.
     * @return true if the given camera listener is added already.
     * @see PvCameraListenerIf
     */
    public boolean hasCameraListener(PvCameraListenerIf listener) {
        if (m_cameraListener == null)
            return false;
        else
            return m_cameraListener.contains(listener);
    }

    /**
     * This method allows to remove the given camera listener from this display.
     * @return true if the given camera listener has been found and removed.
     * @see PvCameraListenerIf
     */
    public boolean removeCameraListener(PvCameraListenerIf listener) {
        if (m_cameraListener == null)
            return false;
        else
            return m_cameraListener.removeElement(listener);
    }

    //---------------------------------------------------------------
    // Geometry Listener methods.
    //---------------------------------------------------------------
    /**
     * This method allows to add the given geometry listener to this display.
     * @param listener listener to add to this display.
     * @see PvGeometryListenerIf
     */
    public void addGeometryListener(final PvGeometryListenerIf listener) {
        // A listener is never added twice; the duplicate check is skipped only when the list was
        // just created and is empty.
        if (m_geometryListener == null)
            m_geometryListener = new Vector();
        else if (hasGeometryListener(listener)) {
            PsDebug.warning("listener = " + listener.getName() + " of listener already used.");
            return;
        }
        m_geometryListener.addElement(listener);
    }

    /**
     * Set if the box should be recomputed automatically.
     */
    public void setEnabledClipAutoBounds(boolean bAuto) {
        setPaintTag(PAINT_CLIP_AUTO_BOUNDS, bAuto);
    }

    /**
     * Set if modelMatrix is transformed.
     */
    private void setEnabledModelOfSpecial(PgGeometryIf geoIf, boolean bEnable) {
        // get container.
        if (geoIf == null)
            return;
        PvGeometry container = m_scene.getGeometryContainer(geoIf);
        if (container == null)
            return;
        // Disabling clears the matrices on both the container and its geometry so neither keeps a
        // stale transform.
        if (!bEnable) {
            // Disable model transformation by giving null matrix.
            container.setModelMatrix(null);
            container.setAmbientMatrix(null, null);
            // Also reset the matrices of the geometry.
            geoIf = container.getGeometry();
            if (geoIf == null)
                return;
            geoIf.setModelMatrix(null);
            geoIf.setAmbientMatrix(null, null);
        } else {
            // Enable model transformation:
            // check source for a model matrix.
            PdMatrix modelMat, ambMat, ambInvMat;
            ambMat = ambInvMat = null;
            // The current geometry takes priority over the model camera as source of the matrices;
            // with neither present nothing changes.
            if (m_currentGeom != null) {
                if (getTransformationMode() == 2) {
                    ambMat = m_currentGeom.getAmbientMatrix();
                    ambInvMat = m_currentGeom.getAmbientInvMatrix();
                }
                modelMat = m_currentGeom.getModelMatrix();
            } else if (m_modelCamera != null) {
                if (getTransformationMode() == 2) {
                    ambMat = m_modelCamera.getAmbientMatrix();
                    ambInvMat = m_modelCamera.getAmbientInvMatrix();
                }
                modelMat = m_modelCamera.getModelMatrix();
            } else
                return;
            // set model matrix of container.
            container.setModelMatrix(modelMat);
            // Ambient matrices are only carried in mode 2; in other modes they are cleared so no
            // old ambient transform stays.
            if (getTransformationMode() == 2) {
                container.setAmbientMatrix(ambMat, ambInvMat);
                container.setAmbientProjection(m_ambientProj);
            } else
                container.setAmbientMatrix(null, null);
            // set model matrix of geometry
            geoIf = container.getGeometry();
            if (geoIf == null)
                return;
            // set model matrix.
            geoIf.setModelMatrix(modelMat);
            if (getTransformationMode() == 2) {
                geoIf.setAmbientMatrix(ambMat, ambInvMat);
                geoIf.setAmbientProjection(m_ambientProj);
            } else
                geoIf.setAmbientMatrix(null, null);
        }
    }

    /**
     * Add the given geometry to the scene. If all views are shown, the geometry
     * is also added to the other displays.
     * @see jv.viewer.PvGeometry
     */
    public boolean addGeometry(PgGeometryIf geomIf) {
        // Locks the scene for the whole addition so concurrent geometry updates do not see a half
        // added geometry.
        synchronized (m_scene) {
            try {
                if (isShowingAllViews()) {
                    // Add geometry to all other disps and tell them to update.
                    for (int i = 0; i < 4; i++) {
                        if (m_allDisp[i] != this) {
                            m_allDisp[i].addGeometry(geomIf, 0, false);
                            m_allDisp[i].update(m_allDisp[i]);
                        }
                    }
                }
                return addGeometry(geomIf, 0, false);
            } catch (OutOfMemoryError e) {
                PsDebug.outOfMemory(e);
                return false;
            }
        }
    }



	private boolean addGeometry(PgGeometryIf geomIf, int drawOrder, boolean bAsMarker) {
		if (geomIf == null) {
			PsDebug.warning("missing geometry.");
			return false;
		}
		// check if already registered.
		if (this.containsGeometry(geomIf) == true)
			return true;
		// notify geometry
		geomIf.addDisplay(this);
		
		PvGeometry geom = new PvGeometry(geomIf.getDimOfVertices());
		geom.setDrawingOrder(drawOrder);
		geom.setDisplay(this);
		geom.setGeometry(geomIf);
		geom.setSpecial(bAsMarker);
		
		m_scene.addGeometry(geom);
		// Adding to the scene comes first, so a count of 1 here means this is the first geometry
		// in the scene.
		if (m_scene.m_numGeometries == 0 && bAsMarker == true) {
		}
		// The first non-marker geometry becomes current. The view is fitted to it only once, and
		// that camera is saved as the default for later resets.
		if (m_scene.m_numGeometries == 1 && bAsMarker == false) {
			// if a new geometry is inserted the first time, make it current.
			this.selectGeometry(geomIf);;
			if (!m_bCentered && this.fit()) {
				m_bCentered = true;
				saveCameraDefaults();
			}
		}
		// notify all geometry listeners of the new geometry
		if (m_geometryListener!=null && !m_specialGeom.contains(geomIf)) {
			Enumeration enm = m_geometryListener.elements();
			while (enm.hasMoreElements())
				((PvGeometryListenerIf)enm.nextElement()).addGeometry(geomIf);
		}
		// ZBuffer check only for non-special geometries:
		if (!bAsMarker)
			checkIfZBufferIsRequired();
		return true;
	}
	
	// >>>>>>>>>>>>>>>>> PvDisplayIf Interface <<<<<<<<<<<<<<<<<<<<<
	
	
	
	/**
	 * isEnabledTags.
	 */
	public boolean isEnabledTags() {
		return m_bEnableTag;
	}


	/**
	 * AutoRotation.
	 */
	public void setAutoRotation(PdVector normal, double dAngle) {
		if (!PuReflect.makeRotation(m_currentCamera.m_incrView, normal, dAngle))
				return;	
		
		// In camera mode (0) the inverse of the view increment is stored on the view camera. In
		// any other mode it goes to the model camera. For a rotation, the transpose is the
		// inverse.
		if (getTransformationMode() == 0)
			m_currentCamera.m_incrViewInv.transpose(m_currentCamera.m_incrView);
		else
			m_modelCamera.m_incrModelInv.transpose(m_currentCamera.m_incrView);
	}
	 
	  /**
     * getGridOrientation.
     */
    public int getGridOrientation() {
	return m_gridOrient;
    }

    /**
     * setGridOrientation.
     * possible values are 0, 1 and 2.
     */
    public void setGridOrientation(int gridOrient) {
		// Only orientations 0, 1 and 2 are accepted. Anything else is reported and the current
		// orientation is kept.
		if ((gridOrient < 0) || (gridOrient > 2)) {
			PsDebug.warning("grid orientation out of bounds, gridOrient = " + gridOrient);
			return;
		}
		// A missing grid leaves m_gridOrient unchanged.
		if (m_gridArr == null || m_gridArr[gridOrient] == null)
		    return;
		m_gridOrient = gridOrient;
		m_gridArr[gridOrient].compute();
		m_gridArr[gridOrient].update(null);
	}

	/**
	 * Update at new image position.
	 */
	protected boolean updatePosition(int newX, int newY) {
		// This returns false while the pick image has no size, or when the position has not
		// changed, so callers can skip work.
		if (m_widthPick == 0 || m_heightPick == 0)
			return false;
		if (m_mousePos.x == newX && m_mousePos.y == newY)
			return false;
		return true;
	}

	
	// >>>>>>>>>>>>>>>>> MouseListenerIf Interface <<<<<<<<<<<<<<<<<<<<<
	public void mousePressed(MouseEvent event) {
		m_bIsMousePressed = true;
		m_bIsMouseDragged = false;
		int x = event.getX();
		int y = event.getY();
		// Presses outside the pick image, or before it has a size, are ignored. This keeps later
		// index and pixel use within the width and height of the pick image.
		if (!(m_bMouseInside && m_widthPick != 0 && m_heightPick != 0 && x >= 0 && y >= 0 && m_widthPick > x && m_heightPick > y))
			return;

		// Hand drawing takes over the press completely. The stroke restarts at this point and no
		// picking or camera handling happens.
		if (m_bHandDrawing) {
			// start a new stroke
			m_prevMouseX = -1;
			m_prevMouseY = -1;
			m_currMouseX = x;
			m_currMouseY = y;
 			m_drawnStroke.removeAllElements();
			m_drawnStroke.addElement(new Point (m_currMouseX, m_currMouseY));

			return;
		}

		// if some geometry is selected, instantanously follow hyperlink
		if (m_currentGeom != null) {
			// if displayed geometry should be showed with URL (external application)...
			if (hasPaintTag(PAINT_URL)) {
				String url = null;				
				switch (m_currentGeom.getType()) {
					case 31:						
					case 32:
						if ( (m_pickedVertex > -1) && (m_currentGeom.getVertex(m_pickedVertex).getURL() != null)) {
							url = m_currentGeom.getVertex(m_pickedVertex).getURL();
						} else if ( (m_pickedElement > -1) && (m_currentGeom.getPolygon(m_pickedElement).getURL() != null) ) {
							url = m_currentGeom.getPolygon(m_pickedElement).getURL();
						}							
						break;
					case 33:
						if ( (m_pickedVertex > -1) && (m_currentGeom.getVertex(m_pickedVertex).getURL() != null)) {
							url = m_currentGeom.getVertex(m_pickedVertex).getURL();
						} else if ( (m_pickedElement > -1) && (m_currentGeom.getElement(m_pickedElement).getURL() != null) ) {
							url = m_currentGeom.getElement(m_pickedElement).getURL();
						}													
						break;
					default:
						PsDebug.warning("unknown geometry type");
						return;
				}
				// A press with no URL on the picked vertex or element does nothing else. Magnet
				// release, picking and camera setup are all skipped.
				if (url == null)
					return;
				// Inside an applet the URL is opened through the browser's applet context.
				// Otherwise an external process is started. A malformed URL or a failed process
				// start ends the press silently.
				if (PsConfig.isApplication() == false && PsConfig.getApplet() != null) {
					// application not in standalone mode but running within applet context
					URL browserUrl;
					try {
						browserUrl = new URL (url);
						PsConfig.getApplet().getAppletContext().showDocument(browserUrl, "_blank");
					} catch (MalformedURLException e) {
						return;
					}					
				} else {
					// standalone :
					Runtime runtime = Runtime.getRuntime();
					try {
						runtime.exec(new String[] {"iexplore", url});
					} catch (IOException e) {
						return;
					}
				}
			}
			if ( (isShowingMagnet() || m_bIsShowingMagnetTmp) && m_pickedVertex > -1 && m_currentGeom.hasTagVertex(m_pickedVertex, 12) ) {
				m_currentGeom.releaseVertex(m_pickedVertex, 12);	
				this.repaint();
			}								
		}
		m_currentPick = null;
		m_currentElemInd = -1;

		// do fast antialising:
		if (m_bIsEnabledFastAA == true && this.isEnabledAntiAlias() == true && isEnabledClearScreen() ) {
			boolean enableAntiAlias = this.isEnabledAntiAlias();
			if ( enableAntiAlias ) {
				this.setEnabledAntiAlias(false);
				m_bSaveEnableAntiAlias = enableAntiAlias;
			}
		}
		m_bFirstAfterPick = true;;

		//No mouse shift constraint yet
		m_bMouseShiftConstraint = false;
		// Initialize references for drag mode
		m_pickedVertex = -1;
		bDrag = false;

		if (isEnabledInspection() && m_viewer != null && m_viewer.getDisplay() != this) {
			// some other display registered with viewer; select this display
			// instead the other one.
			m_viewer.selectDisplay(this);
		}
		m_mousePos.x = x;
		m_mousePos.y = y;
		m_bMouseDown  = true;
		// initialize markBox.
		xDown = x;
		yDown = y;
  		// The mark box starts as a point, (x, y, x, y), and grows as the mouse is dragged.
  		m_markBox.m_data[0] = x; m_markBox.m_data[1] = y;
 		m_markBox.m_data[2] = x; m_markBox.m_data[3] = y;
		// walkthru thread needs to be stopped:
		if (m_thread != null && this.getMajorMode() != 19) {
			this.stop();
		}
		// check if mouse was pressed over geometry (not only its bounding box):
		if (event.isControlDown() || isEnabledDirectSelect() || m_mode == 2 ) {
			// get geometry containers:
			PvGeometry[] geoCont = this.getAllGeometryContainers();;
			
 			if (geoCont == null || geoCont.length == 0) { 				
 				return;
			}
 			
			// Loop over all geometries, get closest one per geometry if any, find closest one after that:
			PdVector distances = new PdVector(geoCont.length);
 			PdVector horDistances = new PdVector(geoCont.length);

            // Starting at Double.MAX_VALUE makes the first hit always beat the minimum, and lets
            // the code tell an empty pick apart from a real one.
            distances.setConstant(Double.MAX_VALUE);
            horDistances.setConstant(Double.MAX_VALUE);

			// closestGeomInd stays 0 when nothing is hit. The checks against Double.MAX_VALUE
			// below stop geometry 0 from being selected in that case.
			int closestGeomInd = 0;
			PvPickEvent pe;
			for (int i=0; i < geoCont.length; i++) {
				if ( ! geoCont[i].isVisible() )
					continue;
				PdVector[] baseVec = this.getWorldFromPickPos(x, y, (int)(PvCamera.SIZE*PvCamera.Z_STRETCH));  // scale z

				baseVec[0].setSize(3); baseVec[1].setSize(3);
				
				if (geoCont[i].getType() == 33)
					// pE = intersection of direction line with offscreen area:
					pe = geoCont[i].intersectionWithLine(x, y, baseVec[0], baseVec[1]);
				else {
					// Intersect line with geometry and store closest point to line:
					pe = geoCont[i].getGeometry().intersectionWithLine(baseVec[0], baseVec[1]);
				}
				
				if ( pe!=null ) {
					double dist = pe.getDistance();
					double horDist = pe.getHorDistance();
					double currMinDist = horDistances.min();

					// A geometry wins outright only if its horizontal distance beats the current
					// minimum by more than 1e-10. Values within that tolerance count as a tie and
					// are settled by the distance along the line instead.
					if (horDist < currMinDist - 1.e-10) {
						m_currentPick = pe;
						closestGeomInd = i;
					} else if (horDist < currMinDist + 1.e-10) {
						// if horizontal distance is the same for both -> compare distances:
						for (int j=0; j < i; j++) {
							if (horDistances.getEntry(j) < currMinDist + 1.e-10) {
								if (dist < m_currentPick.getDistance()) {
									m_currentPick = pe;
									closestGeomInd = i;
								}
							}
						}
					}
			
					// Only geometries that produced a pick event get real entries. All others keep
					// Double.MAX_VALUE, which the selection code below treats as "nothing picked".
					distances.setEntry(i, dist);
					horDistances.setEntry(i, horDist);
				}
		    }
			// In mode 2 only m_currentPick is computed. Selection and the camera press that
			// follows are skipped.
			if (m_mode == 2) {
				return;
			}
			if (!isEnabledDirectSelect()) {
				if (distances.getEntry(closestGeomInd) != Double.MAX_VALUE &&
				  (selectGeometry(geoCont[closestGeomInd].getGeometry()) == true) ) {
					this.update(this);
				}
			} else {
				// With direct select, hitting a geometry switches to model transformation mode
				// (1). Missing every geometry switches back to camera mode (0), so the mouse moves
				// either the selection or the whole view.
				if (distances.getEntry(closestGeomInd) != Double.MAX_VALUE) {
					if (getTransformationMode() != 1) {
						setTransformationMode(1);
					}
					if (selectGeometry(geoCont[closestGeomInd].getGeometry()) == true) {
						this.update(this);
					}
				} else { // nothing picked
					if (getTransformationMode() != 0) {
						setTransformationMode(0);
						this.update(this);
					}
				}
			}
		}

		// Cameras need mouse position to rotate/pan/move around:
		m_currentCamera.mousePressed(x, y);
		if (getTransformationMode() != 0) {
			// This line reads m_currentGeom without a null check whenever the transformation mode
			// is not 0.
			m_modelCamera.m_geomCenter.copyArray(m_currentGeom.getCenter());

			if (m_mode == 0) {
				// Set modeling point in geometry center in direct select mode:
				if (isEnabledDirectSelect() && m_currentGeom != null) {
					m_modelCamera.m_xGeomCenter = m_currentGeom.m_centerTrans.m_data[0];
					m_modelCamera.m_yGeomCenter = m_currentGeom.m_centerTrans.m_data[1];
				} else {
					// center of the display
					m_modelCamera.m_xGeomCenter = (int)( m_widthPick/2 + .5);
					m_modelCamera.m_yGeomCenter = (int)( m_heightPick/2 + .5);
				}
			}

			m_modelCamera.mousePressed(x, y);
		}
		this.updateCameraListener(MOUSE_PICKED);
		
		// Set ModelMouse properties for modeling (if via click or control key):
		int mods = event.getModifiers();		
		// The middle and right buttons only re-anchor the cameras and show a status message. The
		// mode-specific handling below is reached with the left button only.
		if ((mods & InputEvent.BUTTON2_MASK) != 0) { // middle mouse button
			m_currentCamera.mousePressed(m_mousePos.x, m_mousePos.y);
			if (getTransformationMode() != 0){
				m_modelCamera.mousePressed(m_mousePos.x, m_mousePos.y);
			}
			PsDebug.pushStatus(getModeMessage(m_majorModeMessage, 3));
			return;
		} else if ((mods & InputEvent.BUTTON3_MASK) != 0) { // right mouse button
			m_currentCamera.mousePressed(m_mousePos.x, m_mousePos.y);
			if (getTransformationMode() != 0){
			    	m_modelCamera.mousePressed(m_mousePos.x, m_mousePos.y);
			}
			PsDebug.pushStatus(getModeMessage(m_majorModeMessage, 1));
			return;
		}

		// take care of adding points/vectors and move if in appropriate mode.
		if (m_mode == 13 || m_mode==16) {
			if (m_currentGeom == null) {
				return;
			}
			// check if close to a vertex
			m_pickedVertex = m_currentGeom.pickVertex(this.pick2Offscreen(x, y), 1);
			if (m_pickedVertex == -1) {
				// point not close to another vertex/tip of vector, 
				// add new vector to geometry.
				// get world coord of this point:
				PdVector[] pair = this.getWorldFromPickPos(x, y, 0);
				getModelFromWorld(m_currentGeom, pair[0], pair[1]);
				// modify position of base point for 2D geometries:
				if (m_currentGeom.getDimOfVertices() == 2)
					projectBaseToGeometry(pair[0], pair[1]);
				// add position to geometry
				m_pickedVertex = m_currentGeom.addGeometryVertex(pair[0]);
				if (m_mode == 16)
					m_currentGeom.setTagVertex(m_pickedVertex, 1);
				PsDebug.showStatus(PsConfig.getMessage(31022) + "[" + m_pickedVertex + "] = (" + pair[0].m_data[0] + "," + pair[0].m_data[1] + "," + pair[0].m_data[2] + "," + pair[0].m_data[3]);
			} else {
				// point was close to vertex, take this vertex and move it if mouse dragged
				m_pick.copyArray(m_currentGeom.m_vertexTrans[m_pickedVertex]);
			}
			if (m_newElement != null) {
				// Add vertex to new element if not yet there:
				if (m_newElement.getIndexOf(m_pickedVertex) != -1) {
					PsDebug.warning("vertex already contained in new element, ind = " + String.valueOf(m_pickedVertex));
					return;
				}
				m_newElement.addEntry(m_pickedVertex);
			}
			if (m_geomIf != null)
				m_geomIf.update(m_geomIf);
			if (this.isShowingAxes() == true)
				this.recomputeAxes();
			this.repaint();			
			
		// pick operation
		} else if (m_mode == 6) {
			if ((m_pickListener == null || m_pickListener.size() == 0) && m_pickFocus == null)
				return;
			PvPickEvent pe = this.getPickEvent(x,y);
			if (pe == null) {
				PsDebug.warning("missing pick event");
				return;
			}
			if (m_pickFocus != null)
				// if there is an active pick focus, use it
				m_pickFocus.pickInitial(pe);
			else { // broadcast pick event
				Enumeration enm = m_pickListener.elements();
				while (enm.hasMoreElements())
					((PvPickListenerIf)enm.nextElement()).pickInitial(pe);
			}
		// color pick operation by catching the mouse position:
		} else if (m_mode == 8) {
			if ((m_pickListener == null || m_pickListener.size() == 0) && m_pickFocus == null)
				return;
			PvPickEvent pe = this.getPickEvent(x,y);
			if (pe == null) {
				PsDebug.warning("missing pick event");
				return;
			}
			if (m_pickFocus != null)
				// if there is an active pick focus, use it
				m_pickFocus.pickDisplay(pe);
			else { // broadcast pick event
				Enumeration enm = m_pickListener.elements();
				while (enm.hasMoreElements())
					((PvPickListenerIf)enm.nextElement()).pickDisplay(pe);
			}
			
		// select element operation
		} else if (m_mode == 10 || m_mode == 11) {
			if (m_currentGeom == null)
				return;
			PvPickEvent pe = this.getPickEvent(x,y);
			if (pe == null) {
				PsDebug.warning("missing pick event");
				return;
			}
			// do not overrule direct select (and hence change the mode)
			if ( m_currentGeom.getGeometry() != pe.getGeometry() )
				return;
			m_currentElemInd = pe.getElementInd();
			if (m_currentElemInd == -1)
				return;
			switch (m_currentGeom.getType()) { 
			    case 32 :
					P_Vector tri = m_geomIf.getPolygon(m_currentElemInd);
					if (tri == null) return;
					// Mode 11 clears a selected element, and elements tagged 12 or 11 are always
					// cleared. Mode 10 sets tag 1 only when it is not already set.
					if ( (m_mode == 11 && tri.hasTag(1)) || tri.hasTag(12) || tri.hasTag(11)) {
						// clear the selection tags of the element.
						tri.clearTag(1);
						tri.clearTag(12);
						tri.clearTag(11);
						m_currentElemInd = -1;
					} else if (m_mode == 10 && !tri.hasTag(1)) {
						tri.setTag(1);
						m_currentElemInd = -1;
					}
				    break;
			    case 33:
					P_Vector el = m_geomIf.getElement(m_currentElemInd);
					if (el == null) return;
					if ( (m_mode == 11 && el.hasTag(1)) || el.hasTag(12) || el.hasTag(11)) {
						// clear the selection tags of the element.
						el.clearTag(1);
						el.clearTag(12);
						el.clearTag(11);
						m_currentElemInd = -1;
					} else if (m_mode == 10 && !el.hasTag(1)) {
						el.setTag(1);
						m_currentElemInd = -1;
					}
					break; 
				default:
					PsDebug.warning("unknown geometry type");
					return;
		   }
		   m_geomIf.update( m_geomIf );
		   bDrag = false;			
  		   this.repaint();
		} else if (m_mode == 5) {	
			if (m_currentGeom == null)
				return;
			m_pickedVertex = m_currentGeom.pickVertex(this.pick2Offscreen(x, y), 11);
			if (m_pickedVertex == -1)
				return;
			this.m_pick.copyArray(m_currentGeom.m_vertexTrans[m_pickedVertex]);
			PdVector vert = m_currentGeom.getVertex(m_pickedVertex);
			if (m_pickFocus != null)
				m_pickFocus.pickVertex(m_geomIf, m_pickedVertex, vert);
			else if (m_pickListener != null) {
				Enumeration enm = m_pickListener.elements();
				while (enm.hasMoreElements())
					((PvPickListenerIf)enm.nextElement()).pickVertex(m_geomIf, m_pickedVertex, vert);
			}
			if (m_geomIf != null)
				m_geomIf.update(m_geomIf);
			repaint();

		// start a walk through
		} else if (m_mode == 19) {
			m_prevSteer.setConstant(0.);
			if (m_currentCamera == null)
				return;
		}
	}
	/**
	 * Stores current camera values as default.
	 */
	public void saveCameraDefaults() {
		if (m_currentCamera == null)
			return;
		m_currentCamera.saveAsDefault();
	}

	/**
	 * Set new size of image. Especially resize if needed.
	 */
	private void resizeImagePick() {
		// Negative sizes mean the canvas has not been measured yet, and the size stays at its
		// initial -1.
		if (m_nWidth < 0 || m_nHeight < 0)
			return;
		// resize if size has changed only...
		if ((m_widthPick == m_nWidth) && (m_heightPick == m_nHeight))
				return;
		m_widthPick = m_nWidth;
		m_heightPick = m_nHeight;
		m_currentCamera.resizeImagePick(m_widthPick, m_heightPick);		
		// The model camera is resized only outside camera mode (0).
		if (getTransformationMode() != 0)
			m_modelCamera.resizeImagePick(m_widthPick, m_heightPick);
	}
	
	/**
	 * Removes all lights.
	 */
	 public void removeLights() {
		 if (m_light == null || m_light.size() == 0)
			 return;
		 // Each light is removed while the hashtable is being enumerated.
		 Enumeration enm = m_light.elements();
		 while (enm.hasMoreElements())
			 this.removeLight((PvLightIf)enm.nextElement());
	 }
	
	/**
	 * EnabledIntegerPick.
	 */
	public void setEnabledIntegerPick(boolean value) {
		this.setPaintTag(PAINT_INTEGER_PICK, value);
	}

	/**
	 * CreateDefaultLights.
	 */
	protected void createDefaultLights() {
		// clear lights first
		removeLights();

		PvLight light;
		
		// make first light:
		light = new PvLight(this, 5);
		light.setName(PsConfig.getMessage(24415));
		light.setColor(Color.white);
		light.setIntensity(.8);
		this.addLight(light);

		// make second light:
		light = new PvLight(this, 6);
		light.setName(PsConfig.getMessage(24416));
		light.setColor(Color.white);
		light.setIntensity(.3);
		this.addLight(light);
		
		if (m_lightPanel != null) {
			m_lightPanel.update(this);
		}		
		// Only the second light is updated directly. The first was updated when it was added.
		light.update(light);
	}

	/**
	 * getOffScreenFromWorld.
     * @param vec3 World coordinates of point. 
     * @return Offscreen values of the point: x, y and z-offscreen coordinate of point.
	 */
	private int[] getOffscreenFromWorld(PdVector vec3) {
		// Transform to camera coordinate system and to pick coordinates:
		PdVector vertVec = PdVector.copyNew(vec3);
		// Extend to homogeneous format:
		int dim = vertVec.getSize();
		// A vector that is not of size 4 is padded with zeros and its fourth entry is set to 1. A
		// 3-vector (x, y, z) becomes (x, y, z, 1), so the camera matrix can apply translation as
		// well.
		if (dim != 4) {
			vertVec.setSize(4);
			for (int i = dim; i < 4; i++)
				vertVec.setEntry(i, 0.);
			vertVec.setEntry(3, 1.);
		}
		vertVec.leftMultMatrix(m_currentCamera.m_trans);

		// dehomogenize
		if (vertVec.m_data[3] != 1.0)
			for (int i=0; i<4; i++)
				vertVec.m_data[i] /= vertVec.m_data[3];
		
		// Casting to int truncates toward zero, so -0.7 and 0.7 both become 0; callers get whole
		// pixel coordinates plus a truncated depth value.
		return new int[] { (int)vertVec.getEntry(0), (int)vertVec.getEntry(1), (int)vertVec.getEntry(2)}; 
	}
}
