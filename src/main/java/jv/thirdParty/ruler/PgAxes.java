package jv.thirdParty.ruler;

import java.awt.Color;

import jv.number.PdColor;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.project.PvCameraEvent;
import jv.project.PvCameraListenerIf;
import jv.project.PvDisplayIf;
import jv.vecmath.PdVector;

/**
 * This class implements a group of axes in form of a triple of rulers whose layout is defined
 * by the bounding box of the displayed geometry and by the viewing direction of the camera.
 * Linked to a camera the axes adjust their layout to the viewer.
 * The specification of the hashing of the rulers can be done individually for each ruler. However, 
 * it is preferrable to steer this group through the given interface.
 */

public final class PgAxes extends PgGeometry					
					      implements PvCameraListenerIf           
{ 
	// Constants:
	/** constant for no axes */
	public final static int AXES_NONE			 =   -1;
	/** constant for central axes showing all 3 dimensions */	
	public final static int AXES_3DCENTRAL		 =    0;
	/** constant for corner axes showing all 3 dimensions */	
	public final static int AXES_3DCORNER		 =    1;
	/** constant for bounding box axes showing all 3 dimensions */	
	public final static int AXES_3DBOUNDINGBOX	 =    2;
	/** constant for central axes showing xy-axes only */	
	public final static int AXES_2DXY_CENTER	 =    3;
	/** constant for central axes showing yz-axes only */	
	public final static int AXES_2DYZ_CENTER	 =    4;
	/** constant for central axes showing zx-axes only */	
	public final static int AXES_2DZX_CENTER	 =    5;
	/** constant for corner axes showing xy-axes only */	
	public final static int AXES_2DXY_CORNER	 =    6;
	/** constant for corner axes showing yz-axes only */	
	public final static int AXES_2DYZ_CORNER	 =    7;
	/** constant for corner axes showing zx-axes only */	
	public final static int AXES_2DZX_CORNER	 =    8;
	/** constant for 2D bounding box axes */	
	public final static int AXES_2DBOUNDINGBOX	 =    9;
	
	/** constant for adjusting of display transformation */	
	public final static int COORD_ADJUST		 =    0;		
	/** constant to ignore display transformation */	
	public final static int COORD_SCENE			 =    1;		
	/** constant for transformation by model matrix */	
	public final static int COORD_MODEL		 	 =    2;	
	/** constant for transformation by ambient light matrix */	
	public final static int COORD_AMBIENT		 =    3;		

	/** Number of hashings used to compute an optimal scale. */	
	public static int	OPT_HASH_NUMBER				= 8;	
	/** Standard ratio between major and minor hashings. */	
	public static double OPT_HASH_RATIO				= 4.0;	

	/** Index of hashing flag of x-axis in normal direction. */
	protected final static int XN	=   0;
	/** Index of hashing flag of x-axis in up direction. */
	protected final static int XUP	=	1;	
	/** Index of hashing flag of y-axis in normal direction. */
	protected final static int YN	=	2;	
	/** Index of hashing flag of y-axis in up direction. */
	protected final static int YUP	=   3;	
	/** Index of hashing flag of z-axis in normal direction. */
	protected final static int ZN	=   4;
	/** Index of hashing flag of z-axis in up direction. */
	protected final static int ZUP	=   5;	
	/** Index of the minimum bound. */
	protected final static int MIN	=   0;	
	/** Index of the maximum bound. */
	protected final static int MAX	=   1;	
	/** Index of x-coordinate. */
	protected final static int X	=   0;	
	/** Index of y-coordinate. */
	protected final static int Y	=   1;
	/** Index of z-coordinate. */
	protected final static int Z	=   2;	
	/** Hashing in normal direction. */
	protected final static int N	=   0;	
	/** Hashing in up direction. */
	protected final static int U	=   1;	
	/** Hashing in negative normal direction. */
	protected final static int NEGN =  -1;
	/** Hashing in negative up direction. */
	protected final static int NEGU =  -2;
	
	protected final double defScale				=  1.;
	protected final int xoff					=  7;
	protected final int yoff					=  4;
	/**
	 * Each alignment array holds the four arguments passed to PgRuler.setNameAlignment.
	 */
	protected final int[] STD_ALIGN        = {1, 0, 7, 4};
	protected final int[] STD_ALIGN_X      = {1, 0, xoff, yoff};
	protected final int[] STD_ALIGN_Y      = {1, 2, -2*xoff, -4*yoff};
	protected final int[] STD_ALIGN_Z      = {1, 2, -3*xoff, 0};
  
  // Member variables:
  
	/** 
	 * Coordinate system in which the bounding box and thus the rulers are created. Compare COORD_* constants.
	 **/	
	protected int					m_coordSystem;			
	/** Camera type of display.	 */	
	protected int					m_cameraType;			

	/** Link to display owning the ruler.	 */	
	protected PvDisplayIf 			m_display;				
	/** Mode on the arrangement of the axes. Compare index constants of PgAxes.	 */	
	protected int					m_mode;					
	/** Dimension mode indicating the number of axes displayed. 2D or 3D */	
	protected int					m_dimMode;				
	/** Number of rulers.	 */	
	protected int					m_numAxis;				

    /**
     * Array of ruler geometries measuring the parameter domain. These rulers are mantained
	 * along the edges of the bounding box of the target geometry. 
     */
	protected PgRuler[]				m_axis;					
	/**  Default names of the axes.	 */	
	private final String[]    m_defAxisLabel				= {"x", "y", "z"};	
	/** 
	 * Flags which indicate which hashings to show in normal and up direction of each axis. 
	 **/
	protected boolean[]				m_showHashingFlags;		
	/** Hash mode for all axes. Either fixed or budged. Same definition as in PgRuler.	 */	
	protected int 					m_hashMode;				
	/** Flag to show all major hashings or only the boundary values.	 */	
	protected boolean 				m_bShowAllMajors;		
	/** Flag to show all minor hashings or only the boundary values.	 */	
	protected boolean 				m_bShowAllMinors;		
	/** Flag to show major labels.	 */	
	protected boolean 				m_bShowLabels;			
	/** Flag to show the names of the rulers.	 */	
	protected boolean				m_bShowRulerNames;		
	/** Flag stating to adjust the bounds of the rulers automatically to the displayed 
	  * object. Initially true.	 */	
	protected boolean 				m_bAutoBounds;			
	/** Flag stating to adjust the hashings of the rulers automatically to the size of the displayed 
	  * object whenever necessary. Initially true. */
	protected boolean 				m_bAutoHashing;			
	/** Flag stating to configure rulers automatically according to the alignment of the camera. */	
	protected boolean 				m_bAutoLayout;			

	/** Scaling factor for optimal hashings. Is updated according to the typical size of the current
	 * geometry. Initially 1.0.	 */	
	protected double 				m_scale;				
	/** Number of major partitions of the first axis.	 */	
	protected PuInteger				m_numMajorHashings;		
	/** Number of minor partitions of the first axis.	 */	
	protected PuInteger 			m_numMinorHashings;		
	/** Number of  major units of the first axis.	 */	
	protected PuDouble				m_majorHashUnits;		
	/** Number of minor units of the first axis.	 */	
	protected PuDouble 				m_minorHashUnits;		

	/** Bounds of the target geometry.	 */	
	protected PdVector[] 			m_bndbox;				
	/** Display bounds of the target geometry. */	
	protected PdVector[] 			m_bndboxDisp;			
	/** Array of minimum bounds of the target geometry. Contains links to corresponding entry in m_axis.	 */	
	protected PuDouble[] 			m_bndMin;				
	/** Array of maximum bounds of the target geometry. Contains links to corresponding entry in m_axis.	 */	
	protected PuDouble[] 			m_bndMax;				
	/** Viewing direction of the camera.	 */	
	protected PdVector 				m_viewVect;				
	/** Box ratios of the object if displayed in box ratio mode.	 */	
	protected PdVector 				m_boxRatio;				
	/** Flag to enable box ratio mode.	 */	
	protected boolean 				m_bEnableBoxRatio;		

	/** Color of bounding box if it exists.	 */	
	protected PdColor 				m_bndBoxColor;			
	/** Index of color.	 */	
	protected int     				m_indexOfColor;			
	/** Color of axes.	 */	
	protected PdColor 				m_axesColor;			
	/** Thickness of axes.	 */	
	protected PuDouble 				m_axesSize;				
  
	 /** State of axes. Used for temporary on/off. Initially false. */	
	protected boolean 				m_bEnabledX;			
	 /** State of axes. Used for temporary on/off. Initially false. */	
	protected boolean 				m_bEnabledY;			
	/** State of axes. Used for temporary on/off. Initially false. */	
	protected boolean 				m_bEnabledZ;			
	/** State of Grid. Used for temporary on/off. Initially false. */	
	protected boolean				m_bEnabledGridXY;		
	/** State of Grid. Used for temporary on/off. Initially false. */	
	protected boolean 	   			m_bEnabledGridYZ;		
	/** State of Grid. Used for temporary on/off. Initially false. */	
	protected boolean 				m_bEnabledGridZX;		

    // Constructor:
	   
  /**
   * Creates a default group of axes for display.
   */
	public PgAxes (int dim)  
	{ 
	  super(dim);

	  // set tag of geometry type.
	  setTag(10);

	  // set name of the object.
	  setName(PsConfig.getMessage(15019));
    
	  m_numAxis					= 3; 
	  m_dimMode					= 2;
 
	  m_cameraType				= 0;
       
	  // create arrays.
	  m_showHashingFlags		= new boolean[6];
	  m_axis					= new PgRuler[m_numAxis];
	  PdVector vec = new PdVector(m_numAxis);
	  PdVector normal = new PdVector(m_numAxis);
	  for (int i = 0; i < m_numAxis; i ++)
	  {
	    m_axis[i] = new PgRuler (m_numAxis);
	    // Set different direction for each axis.
	    vec.setConstant(0.);
	    vec.setEntry(i, 1.);
	    m_axis[i].setDirection(vec);
	    // Set normal for clearness.
	    normal.setConstant(0.);
	    // Each ruler's normal is the next coordinate axis in cyclic order: x gets y, y gets z and
	    // z gets x. This is what N refers to in the hashing calls, while U is the third axis.
	    normal.setEntry((i+1)%m_numAxis, 1.);
	    m_axis[i].setNormal(normal);
	    m_axis[i].setVisible(false);
	  }
	  m_bEnabledX				= false;
	  m_bEnabledY				= false;
	  m_bEnabledZ				= false;
	  m_bEnabledGridXY			= false;
	  m_bEnabledGridYZ			= false;
	  m_bEnabledGridZX			= false;
    
	  m_viewVect				= new PdVector(0., 0., -1.);
	  // This creates two rows of 3 entries, indexed by MIN and MAX.
	  m_bndbox					= PdVector.realloc(null, 2, 3);
	  m_bndboxDisp				= PdVector.realloc(null, 2, 3);
	  m_bndMin					= new PuDouble[m_numAxis];
	  m_bndMax					= new PuDouble[m_numAxis];
	  // Get the max/min values
	  for (int i = 0; i < m_numAxis; i ++)
	  {
	    // The bound controls are the rulers' own PuDouble objects, shared rather than copied, so
	    // edits reach both the group and the ruler. This group listens for the changes.
	    m_axis[i].m_bndMin.setName(m_defAxisLabel[i]+"-"+PsConfig.getMessage(true, 24000, "Min"));
	    m_bndMin[i] = m_axis[i].m_bndMin;
	    m_bndMin[i].addUpdateListener(this);
	    
	    m_axis[i].m_bndMax.setName(m_defAxisLabel[i]+"-"+PsConfig.getMessage(true, 24000, "Max"));
	    m_bndMax[i] = m_axis[i].m_bndMax;
	    m_bndMax[i].addUpdateListener(this);
	  }

	  m_bndBoxColor				= new PdColor(PsConfig.getMessage(true, 24000, "Bounding Box"), this);
	  m_axesColor				= new PdColor(PsConfig.getMessage(true, 24000, "Color"), this);
	  m_axesSize				= new PuDouble(PsConfig.getMessage(true, 24000, "Thickness"), this);
	  m_majorHashUnits			= new PuDouble(PsConfig.getMessage(24191), this);
	  m_minorHashUnits			= new PuDouble(PsConfig.getMessage(24192), this);
	  m_numMajorHashings		= new PuInteger(PsConfig.getMessage(24193), this);
	  m_numMinorHashings		= new PuInteger(PsConfig.getMessage(24194), this);      
	  init();
    }
    
    // Access methods:
        
    /**
	 * Tests if the status of the axes (showing or not) is on.
     * @return true if the axes are turned on, false otherwise.
     */
    public boolean isShowing()
    { 
	  if (m_display == null)
	    return false;
	  else
	    return m_display.isShowingAxes();
    }
    
    /**
	 * Sets the status of the axes (showing or not).
     * @param mode is a Boolean value to decide if the axes are turned on or off.
	 */
    public void setShowing(boolean mode)
    { 
	  // This returns early when the state is unchanged, so the display is not asked to toggle
	  // again.
	  if (mode == isShowing())
	    return;
	  if (m_display != null)
	    m_display.showAxes(mode);
    }
    
    /**
	 * Tests if the 2D XY-grid of the 3D axes should be visible.
    * @return true if the 2D XY-grid should be visible.
    */
    public boolean isShowingXYGrid()
    { 
      if (m_showHashingFlags[XN] && m_showHashingFlags[YUP])
        return true;
      else
        return false;        
    }
    
    /**
	 * Enables/disables the 2D XY-grid of the 3D axes.
     * @param mode is a Boolean value to decide if the 2D XY-grid should be enabled.
     */
    public void showXYGrid(boolean mode)
    { 
	  m_bEnabledGridXY	= mode;
      m_showHashingFlags[XN] = mode;
      m_showHashingFlags[YUP] = mode;
    }
    
    /**
	 * Tests if the 2D YZ-grid of the 3D axes should be visible.
     * @return true if the 2D YZ-grid should be visible.
	 */
    public boolean isShowingYZGrid()
    { 
      if (m_showHashingFlags[YN] && m_showHashingFlags[ZUP])
        return true;
      else
        return false;   
    }
    
    /**
	 * Enables/disables the 2D YZ-grid of the 3D axes.
     * @param mode is a Boolean value to decide if the 2D YZ-grid should be enabled.
	 */
    public void showYZGrid(boolean mode)
    { 
	  m_bEnabledGridYZ	= mode;
      m_showHashingFlags[YN] = mode;
      m_showHashingFlags[ZUP] = mode;
    }
    
    /**
	 * Tests if the 2D ZX-grid of the 3D axes should be visible.
     * @return true if the 2D ZX-grid should be visible.
	 */
    public boolean isShowingZXGrid()
    { 
      if (m_showHashingFlags[ZN] && m_showHashingFlags[XUP])
        return true;
      else
        return false;      
    }
    
    /**
	 * Enables/disables the 2D ZX-grid of the 3D axes.
     * @param mode is a Boolean value to decide if the 2D ZX-grid should be enabled.
	 */
    public void showZXGrid(boolean mode)
    { 
	  m_bEnabledGridZX	= mode;
      m_showHashingFlags[ZN] = mode;
      m_showHashingFlags[XUP] = mode;
    }
    
    /**
     * Temporarily shows or hides the XY-grid without changing the stored grid state.
     * @param mode true to show the grid
     */
    private void showXYGridTemp(boolean mode)
    { 
      m_showHashingFlags[XN] = mode;
      m_showHashingFlags[YUP] = mode;
    }

	/**
     * Temporarily shows or hides the YZ-grid without changing the stored grid state.
     * @param mode true to show the grid
     */
    private void showYZGridTemp(boolean mode)
    { 
      m_showHashingFlags[YN] = mode;
      m_showHashingFlags[ZUP] = mode;
    }

	/**
     * Temporarily shows or hides the ZX-grid without changing the stored grid state.
     * @param mode true to show the grid
     */
    private void showZXGridTemp(boolean mode)
    { 
      m_showHashingFlags[ZN] = mode;
      m_showHashingFlags[XUP] = mode;
    }

    /**
     * Returns the flags which indicate which hashings are shown.
     * @return array of hashing flags
     */
    public boolean[] getHashingFlags()
    { return m_showHashingFlags; }

    /**
     * Sets the flags which indicate which hashings are shown and updates the grid states.
     * @param flags array of at least 6 flags
     */
    public void setHashingsFlags(boolean[] flags)
    {
      // Six flags are required, one for each of XN, XUP, YN, YUP, ZN and ZUP.
      if (flags == null || flags.length < 6)
      {
        PsDebug.warning("flags array to small");
        return;
      }
      for (int i = 0; i < 6; i++)
        m_showHashingFlags[i] = flags[i];
      // The stored grid states are derived from the new flags, so that a later temporary hide and
      // show restores them.
      m_bEnabledGridXY = isShowingXYGrid();
      m_bEnabledGridYZ = isShowingYZGrid();
      m_bEnabledGridZX = isShowingZXGrid();
    }

    /**
	 * Returns the labels currently shown by the axes.
     * @return array of Strings with the labels written at the axes.
	 */
    public String[] getLabels()
    { 
	  return getNames(); 
    }
    
    /**
	 * Sets label names to the axes.
     * @param labels is the array of Strings to set as labels for the axes.
	 */
    public void setLabels(String[] labels)
    { 
	  setNames(labels); 
    }
    
    /**
	 * Returns the names of the axes.
     * @return array of Strings with the names of the axes.
     */
    public String[] getNames()
    { 
	  int i, size;
	  size = m_numAxis;
      String[] labels = new String[size];
      for (i = 0; i < size; i++) 
        labels[i] = m_axis[i].getRulerName();
      return labels;
    }
    
    /**
	 * Sets names to the axes.
     * @param names is the array of names of the axes.
     */
    public void setNames(String[] names)
    { 
	  if (names == null)
      {
	    PsDebug.warning("missing array of axis names.");
	    return;
      }
	  if (names.length < m_numAxis)
	  { }
	  int i, size;
	  // A shorter array renames only the first axes. Null entries keep the current name.
	  size = Math.min(m_numAxis, names.length);
	  for (i = 0; i < size; i++)
	    if (names[i] != null)
	      m_axis[i].setRulerName(names[i]);
    }

    /**
     * Tests if the names of the axes are shown.
     * @return true if names are shown.
     */
    public boolean isShowingNames()
    { return m_bShowRulerNames; }

    /**
     * Shows or hides the names of all axes.
     * @param mode set true to show names
     */
    public void showNames(boolean mode)
    {
      for (int i = 0; i < m_numAxis; i++)
        m_axis[i].showRulerName(mode);
      m_bShowRulerNames = mode;
    }

    /**
	 * Sets labels styles for all axes.
     * @param style to decide if the labels of the rulers should be shown as fixed,  budges or both.  
     * Same definition as in PgRuler.
     */
    public void setLabelStyles(int style)
    { 
      int i;
      for (i = 0; i < m_numAxis; i++)
  	    m_axis[i].setLabelStyle(0, style);
    }

    
    /**
	 * Sets color for all labels.
     * @param color color of the labels.
     */
    public void setLabelColors(Color color)
    { 
      int i;
      for (i = 0; i < m_numAxis; i++)
  	    m_axis[i].setLabelColor(0, color);
    }

    /**
     * Sets the color of all axes.
     * @param color color of the axes.
     */
    public void setAxesColor(Color color)
    {
      if (m_axesColor == null)
        return;
      m_axesColor.setColor(color);
      for (int i = 0; i < m_numAxis; i++)
        m_axis[i].setGlobalPolygonColor(color);
    }

    /**
     * Sets the thickness of all axes.
     * @param size thickness of the axes.
     */
    public void setAxesSize(double size)
    {
      if (m_axesSize == null)
        return;
      m_axesSize.setValue(size);
      for (int i = 0; i < m_numAxis; i++)
        m_axis[i].setGlobalPolygonSize(size);
    }

    /**
     * Tests if the alignment of the axes is automatically adjusted due to the camera location.
     * @return true if auto layout mode is set.
     */
    public boolean isEnabledAutoLayout()
    { return m_bAutoLayout;}
    
    /**
	 *  Sets the automatic adjustment of the alignment of the axes due to the camera location.
     * @param mode as to the automatic layout of the axes.
     */
    public void setEnabledAutoLayout(boolean mode)
    { 
	  m_bAutoLayout = mode;
    }
    
    /**
	 * Tests if the axes adjust themselves automatically to the displayed object when it is transformed.
     * @return true if auto configure mode is set.
	 */
    public boolean isEnabledAutoConfigure()
    { return isEnabledAutoHashing();}
    
	/**
     * Activates the checking if the axes adjust themselves automatically to the displayed object 
     * when it is transformed.
     * @param mode as to the automatic reconfiguration of the axes.
	 */
    public void setEnabledAutoConfigure(boolean mode)
    { 
      setEnabledAutoHashing(mode); 
    }
    
    /**
     * Sets all the rulers adjust themselves automatically to the displayed object when it is transformed.
     * @param mode as to the automatic reconfiguration of the axes.
     */
    public void setAutoConfigure(boolean mode)
    {   setEnabledAutoHashing(mode);  }

    /**
     * Returns the current coordinate system in which the axes are designed.
     * @return coordinate system
     */
    public int getCoordSystem()
    { return m_coordSystem; }
    
    /**
     * Specifies the coordinate system in which the axes are designed.
     * @param type indicates coordinate system
     */
    public void setCoordSystem(int type)
    { m_coordSystem = type; }
    
    /**
	 * Computes an optimal scale of the hashings for a given range. The scale is rounded
     * to 1, 2, 4 or 5 times a power of ten.
     * @param num number of hashings
     * @param scale current scale, overwritten by the computation
     * @param range length of the range
     * @return new computed scale
     */
    protected static double computeOptimalScale(int num, double scale, double range)
    {
	  // Derive proposed scale from range.
	  scale = range/(num-1);
	  // Check if range is very small.
	  int isSmall = 0;
	  // The proposal is the spacing that splits the range into num-1 equal steps, so num must be
	  // at least 2. Spacings below 0.75 are inverted so that the same 1, 2, 4, 5 table can be used
	  // for small ranges. For example, range 0.1 with num 8 gives 0.0143, which is inverted to 70,
	  // snapped to 50 and returned as 0.02.
	  if (scale < 0.75)
      {
	    isSmall = 1;
	    scale = 1./scale;
	  }
	  boolean found = false;
	  double decValue = 1.;
	  // Check all cases until final scale is found.
	  while (found == false)
	  {
	    // Each band maps to a round multiple of decValue. For example, range 10 with num 8 gives
	    // 10/7 = 1.43, which lies in (0.75, 1.5] and becomes 1.
	    if ((0.75*decValue < scale) && (scale <= 1.5*decValue))
        {
	      scale  = 1*decValue;
	      found = true;
	    } 
	    else if ((1.5*decValue < scale) && (scale <= 3*decValue))
        {
	      scale  = 2*decValue;
	      found = true;
	    } 
	    else if ((3*decValue < scale) && (scale <= 4.5*decValue))
        {
	      scale  = 4*decValue;
	      found = true;
	    } 
	    else if ((4.5*decValue < scale) && (scale <= 7.5*decValue))
        {
	      scale  = 5*decValue;
	      found = true;
	    } 
	    else
        {
	      // This moves to the next decade when no band matched. Past 1e6 the search stops and
	      // falls back to a scale of 1.
	      decValue *= 10.;
	      if (decValue > 1.e6)
          {
	        PsDebug.warning("cannot find interval of suggested scale.");
	        scale  = 1.;
	        found = true;
	      }
	    }
	  }
	  
	  // This undoes the inversion, so small ranges get reciprocal steps such as 0.5, 0.25, 0.2 or
	  // 0.1.
	  if (isSmall == 1)
	    scale = 1./scale;
	  
	  return scale;
  }

    /**
	 * Set the alignment of the names of the axes.
     * @param alignX arrays of 4 entries for alignment of x-axis
     * @param alignY arrays of 4 entries for alignment of y-axis
     * @param alignZ arrays of 4 entries for alignment of z-axis
     */
    public void setNameAlignments(int[] alignX, int[] alignY, int[] alignZ)
    {
	  m_axis[X].setNameAlignment(alignX[0], alignX[1], alignX[2], alignX[3]);
	  m_axis[Y].setNameAlignment(alignY[0], alignY[1], alignY[2], alignY[3]);
	  if (m_numAxis > 2)
	  m_axis[Z].setNameAlignment(alignZ[0], alignZ[1], alignZ[2], alignZ[3]);
    }

    /**
     * Checks the hashings of the rulers according to the camere position and changes 
     * the hashings if it was necessary.
     */
    protected void constructAxes()
    { 
      int i;

	  if (m_bEnableBoxRatio)
	  {
	    for (i = 0; i < m_numAxis; i++)
		  m_axis[i].m_ratio = m_boxRatio.getEntry(i);
	  }
	  else
        for (i = 0; i < m_numAxis; i++)
	      m_axis[i].m_ratio = 1.;
	  
	  for (i = 0; i < m_numAxis; i++)
	    m_axis[i].m_bHasGrid = false;

	  if (m_bAutoLayout)
      {
        switch (m_mode)
        {
		  case AXES_3DCORNER:
		  case AXES_3DCENTRAL:
		  case AXES_3DBOUNDINGBOX:
			setEnabledAxes(true, true, true);
			break;

		  case AXES_2DXY_CENTER:
		  case AXES_2DXY_CORNER:
		    setEnabledAxes(true, true, false);
			break;

          case AXES_2DYZ_CENTER:
		  case AXES_2DYZ_CORNER:
			setEnabledAxes(false, true, true);
			break;

          case AXES_2DZX_CENTER:
		  case AXES_2DZX_CORNER:
			setEnabledAxes(true, false, true);
			break;

		  default:
			setEnabledAxes(true, true, true);
      		break;
		}
      }
    
	  for (i = 0; i < m_numAxis; i++)
	    m_axis[i].setHashOffsetInNormalDir(0, 0, 0);
	  for (i = 0; i < m_numAxis; i++)
	    m_axis[i].setHashOffsetInUpDir(0, 0, 0);

      m_axis[X].showHashingsInUpDir(m_showHashingFlags[XUP]);
      m_axis[X].showHashingsInNormalDir(m_showHashingFlags[XN]);
      m_axis[Y].showHashingsInUpDir(m_showHashingFlags[YUP]);
      m_axis[Y].showHashingsInNormalDir(m_showHashingFlags[YN]);
      if (m_numAxis > 2)
	  {
        m_axis[Z].showHashingsInUpDir(m_showHashingFlags[ZUP]);
        m_axis[Z].showHashingsInNormalDir(m_showHashingFlags[ZN]);
	  }

	  switch (m_mode)
	  {
		case AXES_3DCENTRAL:
			modeCentral();
			break;

		case AXES_3DCORNER:
			modeCorner();
			break;
	
		case AXES_3DBOUNDINGBOX:
			modeBoundingBox();
			break;

		case AXES_2DXY_CENTER:
			modeCentral();
			if (m_bAutoLayout)
              setNameAlignments(STD_ALIGN_X, STD_ALIGN_Y, STD_ALIGN);
			break;

		case AXES_2DYZ_CENTER:
			modeCentral();
			if (m_bAutoLayout)
			{
			  setNameAlignments(STD_ALIGN, STD_ALIGN, STD_ALIGN_Z);
  			  setHashingsForUninvolvedAxes(N, N, U);
			}
			break;
								
		case AXES_2DZX_CENTER:
			modeCentral();
			if (m_bAutoLayout)
			{
			  setNameAlignments(STD_ALIGN, STD_ALIGN, STD_ALIGN_Z);
  			  setHashingsForUninvolvedAxes(U, N, N);
			}
			break;
								
		case AXES_2DXY_CORNER:
			modeCorner();
			if (m_bAutoLayout)
              setNameAlignments(STD_ALIGN_X, STD_ALIGN_Y, STD_ALIGN);
			break;
				
		case AXES_2DYZ_CORNER:
			modeCorner();
			if (m_bAutoLayout)
			{
			  setNameAlignments(STD_ALIGN, STD_ALIGN, STD_ALIGN_Z);
			  setHashingsForUninvolvedAxes(N, N, U);
			}
			break;
							
		case AXES_2DZX_CORNER:
			modeCorner();
			if (m_bAutoLayout)
			{
              setNameAlignments(STD_ALIGN, STD_ALIGN, STD_ALIGN_Z);
              setHashingsForUninvolvedAxes(U, N, N);
			}
			break;
						
		default:
			modeCentral();
			break;
	  }

    }
    
    /**
	 * Adjust the hashings of the axes which are not involved in the current axes alignment.
     * @param xAxisDir hashing direction of x-axis (N, U, NEGN or NEGU)
     * @param yAxisDir hashing direction of y-axis (N, U, NEGN or NEGU)
     * @param zAxisDir hashing direction of z-axis (N, U, NEGN or NEGU)
	 */
    protected void setHashingsForUninvolvedAxes(int xAxisDir, int yAxisDir, int zAxisDir)
    {
	  double xl = 0;
	  double yl = 0;
	  double zl = 0;

	  if (m_numAxis > 2)
	    zl = m_bndbox[MAX].getEntry(2) - m_bndbox[MIN].getEntry(2);
	  xl = m_bndbox[MAX].getEntry(0) - m_bndbox[MIN].getEntry(0);
	  yl = m_bndbox[MAX].getEntry(1) - m_bndbox[MIN].getEntry(1);

	  
	  // Edge lengths are scaled into displayed proportions. Ratios near zero are ignored so that a
	  // length is not wiped out.
	  if (m_bEnableBoxRatio)
	  {
		if (Math.abs(m_boxRatio.getEntry(0)) > 1.e-10)
		xl *= m_boxRatio.getEntry(0);
		if (Math.abs(m_boxRatio.getEntry(1)) > 1.e-10)
		yl *= m_boxRatio.getEntry(1);
		if (Math.abs(m_boxRatio.getEntry(2)) > 1.e-10)
		zl *= m_boxRatio.getEntry(2);
	  }

	  // The hash length scales with half the sum of the box edges. For example, edges 2, 2, 2 give
	  // len 3, a major hash of 0.09 and a minor hash of 0.06.
	  double len = (xl + yl + zl)/2;

	  double majorSize = 0;
	  double minorSize = 0;
	  if (m_dimMode < 3)
	  {
		majorSize = 0.03*len;
		minorSize = 0.02*len;
	  }
	  else
	  {
	    majorSize = 0.03*len;
	    minorSize = 0.02*len;
	  }

	  PgRuler  xAxis = m_axis[0];
	  PgRuler  yAxis = m_axis[1];
	  PgRuler  zAxis = null;
	  if (m_numAxis > 2)
	    zAxis = m_axis[2];

	  // Only axes that do not already draw a grid get short hashings, in the requested direction.
	  // Negative sizes flip them to the opposite side.
	  if(!m_showHashingFlags[XUP] && !m_showHashingFlags[XN])
      {
		double factor = 1.;
		if (m_bEnableBoxRatio)
		{
		  // The hash extends along the y direction for N and the z direction for U, so dividing by
		  // that axis' ratio keeps its displayed length equal for all axes.
		  if ((xAxisDir == N || xAxisDir == NEGN) && Math.abs(m_boxRatio.getEntry(1)) > 1.e-10)
		    factor = m_boxRatio.getEntry(1);
		  if ((xAxisDir == U || xAxisDir == NEGU) && Math.abs(m_boxRatio.getEntry(2)) > 1.e-10)
		    factor = m_boxRatio.getEntry(2);
		}
	    switch (xAxisDir)
	    {
		  case NEGU:
		    xAxis.setMajorHashSize(0, -majorSize/factor, U);
		    xAxis.setMinorHashSize(0, -minorSize/factor, U);
		    xAxis.showHashingsInUpDir(true);
		    break;
		  case NEGN:
		    xAxis.setMajorHashSize(0, -majorSize/factor, N);
		    xAxis.setMinorHashSize(0, -minorSize/factor, N);
		    xAxis.showHashingsInNormalDir(true);
		    break;
		  case N:
		    xAxis.setMajorHashSize(0,  majorSize/factor, N);
		    xAxis.setMinorHashSize(0, minorSize/factor, N);
		    xAxis.showHashingsInNormalDir(true);
		    break;
		  case U:
		    xAxis.setMajorHashSize(0, majorSize/factor, U);
		    xAxis.setMinorHashSize(0, minorSize/factor, U);
		    xAxis.showHashingsInUpDir(true);
		    break;
		  default:
		    break;
          }
	  }

	  if(!m_showHashingFlags[YUP] && !m_showHashingFlags[YN])
      {
		double factor = 1.;
		if (m_bEnableBoxRatio)
		{
		  if ((yAxisDir == N || yAxisDir == NEGN) && Math.abs(m_boxRatio.getEntry(2)) > 1.e-10)
		    factor = m_boxRatio.getEntry(2);
		  if ((yAxisDir == U || yAxisDir == NEGU) && Math.abs(m_boxRatio.getEntry(0)) > 1.e-10)
		    factor = m_boxRatio.getEntry(0);
		}
	    switch (yAxisDir)
	    {
	    case NEGU:
		  yAxis.setMajorHashSize(0, -majorSize/factor, U);
		  yAxis.setMinorHashSize(0, -minorSize/factor, U);
		  yAxis.showHashingsInUpDir(true);
		  break;
		case NEGN:
		  yAxis.setMajorHashSize(0, -majorSize/factor, N);
		  yAxis.setMinorHashSize(0, -minorSize/factor, N);
		  yAxis.showHashingsInNormalDir(true);
		  break;
		case N:
		  yAxis.setMajorHashSize(0,  majorSize/factor, N);
		  yAxis.setMinorHashSize(0,  minorSize/factor, N);
		  yAxis.showHashingsInNormalDir(true);
		  break;
		case U:
		  yAxis.setMajorHashSize(0,  majorSize/factor, U);
		  yAxis.setMinorHashSize(0,  minorSize/factor, U);
		  yAxis.showHashingsInUpDir(true);
		  break;
		default:
		  break;
          }
	  }

	  if (m_numAxis > 2)
	  {
		if(!m_showHashingFlags[ZUP] && !m_showHashingFlags[ZN])
		{
		  double factor = 1.;
		  if (m_bEnableBoxRatio)
		  {
			if ((zAxisDir == N || zAxisDir == NEGN) && Math.abs(m_boxRatio.getEntry(0)) > 1.e-10)
			  factor = m_boxRatio.getEntry(0);
			if ((zAxisDir == U || zAxisDir == NEGU) && Math.abs(m_boxRatio.getEntry(1)) > 1.e-10)
			  factor = m_boxRatio.getEntry(1);
		  }
		  switch (zAxisDir)
		  {
		  case NEGU:
			zAxis.setMajorHashSize(0, -majorSize/factor, U);
			zAxis.setMinorHashSize(0, -minorSize/factor, U);
			zAxis.showHashingsInUpDir(true);
			break;
		  case NEGN:
			zAxis.setMajorHashSize(0, -majorSize/factor, N);
			zAxis.setMinorHashSize(0, -minorSize/factor, N);
			zAxis.showHashingsInNormalDir(true);
			break;
		  case N:
			zAxis.setMajorHashSize(0,  majorSize/factor, N);
			zAxis.setMinorHashSize(0,  minorSize/factor, N);
			zAxis.showHashingsInNormalDir(true);
			break;
	  	  case U:
			zAxis.setMajorHashSize(0,  majorSize/factor, U);
			zAxis.setMinorHashSize(0,  minorSize/factor, U);
			zAxis.showHashingsInUpDir(true);
			break;
		  default:
			break;
          }
		}
	  }
    } 

	/**
	 * Returns the axes of the group.
	 * @return array of rulers
	 */
	public PgRuler[] getAxes()
	{ return m_axis; }

	/**
	 * Adjust the hashings of xyz-axes in the display mode Corner.
	 */
	protected void modeCorner()
	{
	  int i;
	  // Store the actual bounding box parameters.
	  for (i = 0; i < m_numAxis; i++)
	    m_axis[i].setMinMax(m_bndbox[MIN].getEntry(i),m_bndbox[MAX].getEntry(i));

	  PgRuler  xAxis = m_axis[X];
	  PgRuler  yAxis = m_axis[Y];
	  PgRuler  zAxis = null;
	  if (m_numAxis > 2)
	    zAxis = m_axis[Z];
	  
	  double xl = xAxis.getMaxParameter() - xAxis.getMinParameter();
	  double yl = yAxis.getMaxParameter() - yAxis.getMinParameter();
	  double zl = 0;

	  if (m_numAxis > 2)
	    zl = zAxis.getMaxParameter() - zAxis.getMinParameter();

	  if(m_showHashingFlags[XN] && m_showHashingFlags[YUP])
      {
        // For a grid, each hash is as long as the partner axis' span, so the major and minor
        // hashings of the two axes form grid lines across the box face.
        xAxis.setMinorHashSize(0, yl, N);
        yAxis.setMinorHashSize(0, xl, U);
        xAxis.setMajorHashSize(0, yl, N);
        yAxis.setMajorHashSize(0, xl, U);
	  }
	  if(m_showHashingFlags[YN] && m_showHashingFlags[ZUP])
      {
        yAxis.setMinorHashSize(0, zl, N);
        zAxis.setMinorHashSize(0, yl, U);
        yAxis.setMajorHashSize(0, zl, N);
        zAxis.setMajorHashSize(0, yl, U);
	  }
	  if(m_showHashingFlags[ZN] && m_showHashingFlags[XUP])
      {
        zAxis.setMinorHashSize(0, xl, N);
        xAxis.setMinorHashSize(0, zl, U);
        zAxis.setMajorHashSize(0, xl, N);
        xAxis.setMajorHashSize(0, zl, U);
	  }

	  // The quadrant of the view direction in the xy-plane picks the box corner where the three
	  // axes meet. The origin coordinate along each axis' own direction is left at 0.
	  if (m_viewVect.getEntry(X) <= 0 && m_viewVect.getEntry(Y) <= 0)
      {
		xAxis.setOrigin(0,m_bndbox[MIN].getEntry(1),m_bndbox[MIN].getEntry(2));
		yAxis.setOrigin(m_bndbox[MIN].getEntry(0),0,m_bndbox[MIN].getEntry(2));
		zAxis.setOrigin(m_bndbox[MIN].getEntry(0),m_bndbox[MIN].getEntry(1),0);

		int[] alignX = {1, 1, -xoff,  yoff};
		int[] alignY = {1, 0, xoff, yoff};
		int[] alignZ = {1, 0, -yoff,  -xoff};

		setNameAlignments( alignX,  alignY,  alignZ);
          
		setHashingsForUninvolvedAxes(N, U, U);
      }
	  else if (m_viewVect.getEntry(X) <= 0 && m_viewVect.getEntry(Y) > 0)
	  {
		xAxis.setOrigin(0,m_bndbox[MAX].getEntry(1),m_bndbox[MIN].getEntry(2));
		yAxis.setOrigin(m_bndbox[MIN].getEntry(0),0,m_bndbox[MIN].getEntry(2));
		zAxis.setOrigin(m_bndbox[MIN].getEntry(0),m_bndbox[MAX].getEntry(1),0);

  	    int[] alignX = {1, 0, xoff, yoff};
		int[] alignY = {0, 1, -xoff, yoff};
		int[] alignZ = {1, 0, -yoff,  -xoff};

		setNameAlignments( alignX,  alignY,  alignZ);

		// When the axes lie on the max edge, the grid hashings are shifted back by the box extent
		// so that they still cover the box.
		if(m_showHashingFlags[XN] && m_showHashingFlags[YUP])
          xAxis.setHashOffsetInNormalDir(0,-yl,0);
		if(m_showHashingFlags[YN] && m_showHashingFlags[ZUP])
		  zAxis.setHashOffsetInUpDir(0,-yl,0);
          setHashingsForUninvolvedAxes(NEGN, U, N);
		}
	    else if (m_viewVect.getEntry(X) > 0 && m_viewVect.getEntry(Y) <= 0)
		{
		  xAxis.setOrigin(0,m_bndbox[MIN].getEntry(1),m_bndbox[MIN].getEntry(2));
		  yAxis.setOrigin(m_bndbox[MAX].getEntry(0),0,m_bndbox[MIN].getEntry(2));
		  zAxis.setOrigin(m_bndbox[MAX].getEntry(0),m_bndbox[MIN].getEntry(1),0);

		  int[] alignX = {0, 0, xoff, yoff};
		  int[] alignY = {1, 1, -xoff, yoff};
		  int[] alignZ = {1, 0, -yoff,  -xoff};

		  setNameAlignments( alignX,  alignY,  alignZ);
		  
		  if(m_showHashingFlags[XN] && m_showHashingFlags[YUP])
			yAxis.setHashOffsetInUpDir(-xl,0,0);
		  if(m_showHashingFlags[ZN] && m_showHashingFlags[XUP])
			zAxis.setHashOffsetInNormalDir(-xl,0,0);
          setHashingsForUninvolvedAxes(N, NEGU, NEGN);
		}
		else
        {
          xAxis.setOrigin(0,m_bndbox[MAX].getEntry(1),m_bndbox[MIN].getEntry(2));
          yAxis.setOrigin(m_bndbox[MAX].getEntry(0),0,m_bndbox[MIN].getEntry(2));
          zAxis.setOrigin(m_bndbox[MAX].getEntry(0),m_bndbox[MAX].getEntry(1),0);

		  int[] alignX = {0, 1, -xoff,  yoff};
		  int[] alignY = {0, 0, xoff, yoff};
		  int[] alignZ = {1, 0, -yoff,  -xoff};

		  setNameAlignments( alignX,  alignY,  alignZ);

		  if(m_showHashingFlags[XN] && m_showHashingFlags[YUP])
          {
            xAxis.setHashOffsetInNormalDir(0,-yl,0);
            yAxis.setHashOffsetInUpDir(-xl,0,0);
		  }
		  if(m_showHashingFlags[ZN] && m_showHashingFlags[XUP])
			zAxis.setHashOffsetInNormalDir(-xl,0,0);
		  if(m_showHashingFlags[YN] && m_showHashingFlags[ZUP])
			zAxis.setHashOffsetInUpDir(0,-yl,0);
		
		  setHashingsForUninvolvedAxes(NEGN, NEGU, NEGU);
		}
	}

	/**
	 * Adjust the hashings of xyz-axes in the display mode Central.
	 */
	protected void modeCentral()
	{
	  int i;
	  // Take the center of cube.
	  PdVector origin = new PdVector(0., 0., 0.);
	  double a, b;
	  for (i = 0; i < 3; i++)
      {
		a = m_bndbox[MIN].getEntry(i);
		b = m_bndbox[MAX].getEntry(i);
		// The origin is 0 where 0 lies inside the range, otherwise the box end closest to 0. For
		// example, [2, 5] gives 2 and [-4, -1] gives -1.
		if (a < 0 && 0 < b)
		  // Take 0 as center if 0 is in range.
		  origin.setEntry(i, 0.);
		else if (b < 0)
		  // Take max value if both values are negative.
		  origin.setEntry(i, b);
		else if (a > 0)
		  // Take min value if both values are positive.
		  origin.setEntry(i, a);
	  }

	  // In 2D modes, the coordinate normal to the plane is pinned to the box minimum, so the axes
	  // lie on the back face.
	  if(m_mode == AXES_2DXY_CENTER)
		origin.setEntry(2, m_bndbox[MIN].getEntry(2));
	  else if(m_mode == AXES_2DYZ_CENTER)
		origin.setEntry(0, m_bndbox[MIN].getEntry(0));
	  else if(m_mode == AXES_2DZX_CENTER)
		origin.setEntry(1, m_bndbox[MIN].getEntry(1));
	  else if(m_mode == AXES_2DXY_CORNER)
		origin.setEntry(2, m_bndbox[MIN].getEntry(2));
	  else if(m_mode == AXES_2DYZ_CORNER)
		origin.setEntry(0, m_bndbox[MIN].getEntry(0));
	  else if(m_mode == AXES_2DZX_CORNER)
		origin.setEntry(1, m_bndbox[MIN].getEntry(1));
	  for (i = 0; i < m_numAxis; i++)
      {
		m_axis[i].setOrigin(origin);

		// Each ruler runs along its own coordinate, so that entry of its origin must be 0, with
		// the extent given by setMinMax.
		m_axis[i].m_origin.setEntry(i, 0);
		// Store the actual bounding box parameters.
		m_axis[i].setMinMax(m_bndbox[MIN].getEntry(i),m_bndbox[MAX].getEntry(i));
	  }

	  PgRuler  xAxis = m_axis[0];
	  PgRuler  yAxis = m_axis[1];
	  PgRuler  zAxis = null;
	  if (m_numAxis > 2)
	    zAxis = m_axis[2];

	  // Check for xy-axes.
	  if(m_showHashingFlags[XN] && m_showHashingFlags[YUP])
	  {
	    xAxis.m_bHasGrid = true;
		yAxis.m_bHasGrid = true;

		// Central grids reach from the origin to both ends of the partner axis. For this reason
		// both signed distances are passed.
		xAxis.setMinorHashSize(yAxis.getMaxParameter() - origin.getEntry(1),
								     yAxis.getMinParameter() - origin.getEntry(1), N);
		xAxis.setMajorHashSize(yAxis.getMaxParameter() - origin.getEntry(1),
							         yAxis.getMinParameter() - origin.getEntry(1), N);

		yAxis.setMinorHashSize(xAxis.getMaxParameter() - origin.getEntry(0),
							         xAxis.getMinParameter() - origin.getEntry(0), U);
		yAxis.setMajorHashSize(xAxis.getMaxParameter() - origin.getEntry(0),
							         xAxis.getMinParameter() - origin.getEntry(0), U);
	  }
	  // Check for yz-axes.
	  if(m_showHashingFlags[YN] && m_showHashingFlags[ZUP])
	  {
		yAxis.m_bHasGrid = true;
		zAxis.m_bHasGrid = true;

		yAxis.setMinorHashSize(zAxis.getMaxParameter() - origin.getEntry(2),
								     zAxis.getMinParameter() - origin.getEntry(2), N);
		yAxis.setMajorHashSize(zAxis.getMaxParameter() - origin.getEntry(2),
								     zAxis.getMinParameter() - origin.getEntry(2), N);

		zAxis.setMinorHashSize(yAxis.getMaxParameter() - origin.getEntry(1),
								     yAxis.getMinParameter() - origin.getEntry(1), U);
		zAxis.setMajorHashSize(yAxis.getMaxParameter() - origin.getEntry(1),
								     yAxis.getMinParameter() - origin.getEntry(1), U);
	  }
	  // Check for zx-axis.
	  if(m_showHashingFlags[ZN] && m_showHashingFlags[XUP])
	  {
		zAxis.m_bHasGrid = true;
		xAxis.m_bHasGrid = true;
	
		zAxis.setMinorHashSize(xAxis.getMaxParameter() - origin.getEntry(0),
								     xAxis.getMinParameter() - origin.getEntry(0), N);
		zAxis.setMajorHashSize(xAxis.getMaxParameter() - origin.getEntry(0),
								     xAxis.getMinParameter() - origin.getEntry(0), N);

		xAxis.setMinorHashSize(zAxis.getMaxParameter() - origin.getEntry(2),
								     zAxis.getMinParameter() - origin.getEntry(2), U);
		xAxis.setMajorHashSize(zAxis.getMaxParameter() - origin.getEntry(2),
								     zAxis.getMinParameter() - origin.getEntry(2), U);
	  }

    if (m_viewVect.getEntry(X) <= 0 && m_viewVect.getEntry(Y) <= 0)
    {
		int[] alignX = {1, 2, -xoff,  yoff};
		int[] alignY = {1, 0, xoff, yoff};
		int[] alignZ = {1, 0, -yoff,  -xoff};
		// When the camera looks along +z, the z-axis name is moved to the other side and further
		// out.
		if (m_viewVect.getEntry(Z) > 0)
		{
		  alignZ[0] = 0;
		  alignZ[3] = 2*xoff;
		}
		setNameAlignments( alignX,  alignY,  alignZ);
	}
    else if (m_viewVect.getEntry(X) <= 0 && m_viewVect.getEntry(Y) > 0)
    {
		int[] alignX = {1, 0, xoff, yoff};
		int[] alignY = {0, 2, -xoff,  yoff};
		int[] alignZ = {1, 0, -yoff,  -xoff};
		if (m_viewVect.getEntry(Z) > 0)
		{
		  alignZ[0] = 0;
		  alignZ[3] = 2*xoff;
		}
		setNameAlignments( alignX,  alignY,  alignZ);

	}
    else if (m_viewVect.getEntry(X) > 0 && m_viewVect.getEntry(Y) <= 0)
	{
		int[] alignX = {0, 0, xoff,  yoff};
		int[] alignY = {1, 2, -xoff, yoff};
		int[] alignZ = {1, 0, -yoff,  -xoff};
		if (m_viewVect.getEntry(Z) > 0)
		{
		  alignZ[0] = 0;
		  alignZ[3] = 2*xoff;
		}
		setNameAlignments( alignX,  alignY,  alignZ);
	}
	else
	{
		int[] alignX = {0, 2, -xoff,  yoff};
		int[] alignY = {0, 0, xoff, yoff};
		int[] alignZ = {1, 0, -yoff,  -xoff};
		if (m_viewVect.getEntry(Z) > 0)
		{
		  alignZ[0] = 0;
		  alignZ[3] = 2*xoff;
		}
		setNameAlignments( alignX,  alignY,  alignZ);
    }
      
	// Axes without a grid always get short hashings, in the normal direction for x and z and the
	// up direction for y.
	setHashingsForUninvolvedAxes(N, U, N);
  }
  
	/**
	 * Adjust the hashings of xyz-axes in the display mode Bounding Box.
	 */
	protected void modeBoundingBox()
	{
	  int i;
	  // Store actual bounding box parameters.
	  for (i = 0; i < m_numAxis; i++)
	    m_axis[i].setMinMax(m_bndbox[MIN].getEntry(i),m_bndbox[MAX].getEntry(i));

	  PgRuler  xAxis = m_axis[X];
	  PgRuler  yAxis = m_axis[Y];
	  PgRuler  zAxis = null;
	  if (m_numAxis > 2)
	    zAxis = m_axis[Z];

	  double xl = xAxis.getMaxParameter() - xAxis.getMinParameter();
	  double yl = yAxis.getMaxParameter() - yAxis.getMinParameter();
	  double zl = 0;
	  if (m_numAxis > 2)
	    zl = zAxis.getMaxParameter() - zAxis.getMinParameter();

	  // Check for xy-axes.
	  if(m_showHashingFlags[XN] && m_showHashingFlags[YUP])
	  {
        xAxis.setMinorHashSize(0, yl, N);
        yAxis.setMinorHashSize(0, xl, U);
        xAxis.setMajorHashSize(0, yl, N);
        yAxis.setMajorHashSize(0, xl, U);
	  }
	  // Check for yz-axes.
	  if(m_showHashingFlags[YN] && m_showHashingFlags[ZUP])
	  {
        yAxis.setMinorHashSize(0, zl, N);
        zAxis.setMinorHashSize(0, yl, U);
        yAxis.setMajorHashSize(0, zl, N);
        zAxis.setMajorHashSize(0, yl, U);
	  }
	  // Check for zx-axes.
	  if(m_showHashingFlags[ZN] && m_showHashingFlags[XUP])
      {
        zAxis.setMinorHashSize(0, xl, N);
        xAxis.setMinorHashSize(0, zl, U);
        zAxis.setMajorHashSize(0, xl, N);
        xAxis.setMajorHashSize(0, zl, U);
      }
	  

	  // This evaluates to 10 pixels, the offset used for name labels in bounding box mode.
	  int offSet = (int)Math.ceil(5.);
	  offSet *= 2;
	  // The signs of the view direction's x and y select one of four quadrants. Axes are placed on
	  // box edges and labels are turned according to the quadrant, so that they sit on the side
	  // away from the viewer.
	  if ( m_viewVect.getEntry(X) <= 0 && m_viewVect.getEntry(Y) <= 0)
      {
		xAxis.setOrigin(0,m_bndbox[MAX].getEntry(1),m_bndbox[MIN].getEntry(2));
		yAxis.setOrigin(m_bndbox[MAX].getEntry(0),0,m_bndbox[MIN].getEntry(2));
		zAxis.setOrigin(m_bndbox[MAX].getEntry(0),m_bndbox[MIN].getEntry(1),0);

		int[] alignX = {2, 0, offSet,  offSet};
		int[] alignY = {2, 2, -offSet,  offSet};
		int[] alignZ = {2, 2, -offSet, offSet};

		setNameAlignments( alignX,  alignY,  alignZ);

		if(m_showHashingFlags[XN] && m_showHashingFlags[YUP])
        {
		  xAxis.setHashOffsetInNormalDir(0,-yl,0);
 		  yAxis.setHashOffsetInUpDir(-xl,0,0);	
   		}
		if(m_showHashingFlags[ZN] && m_showHashingFlags[XUP])
        zAxis.setHashOffsetInNormalDir(-xl,yl,0);
		setHashingsForUninvolvedAxes(NEGN, NEGU, U);
	  }
	  else if (m_viewVect.getEntry(X) <= 0 && m_viewVect.getEntry(Y) > 0)
    {
		xAxis.setOrigin(0,m_bndbox[MIN].getEntry(1),m_bndbox[MIN].getEntry(2));
		yAxis.setOrigin(m_bndbox[MAX].getEntry(0),0,m_bndbox[MIN].getEntry(2));
		zAxis.setOrigin(m_bndbox[MIN].getEntry(0),m_bndbox[MIN].getEntry(1),0);

		int[] alignX = {2, 2, -offSet,  offSet};
		int[] alignY = {2, 0, offSet,  offSet};
		int[] alignZ = {2, 2, -offSet, offSet};

		setNameAlignments( alignX,  alignY,  alignZ);

		if(m_showHashingFlags[XN] && m_showHashingFlags[YUP])
		  yAxis.setHashOffsetInUpDir(-xl,0,0);
		if(m_showHashingFlags[YN] && m_showHashingFlags[ZUP])
		zAxis.setHashOffsetInUpDir(xl,0,0);
			setHashingsForUninvolvedAxes(N, NEGU, N);
	  }
	  else if (m_viewVect.getEntry(X) > 0 && m_viewVect.getEntry(Y) <= 0)
      {
		xAxis.setOrigin(0,m_bndbox[MAX].getEntry(1),m_bndbox[MIN].getEntry(2));
		yAxis.setOrigin(m_bndbox[MIN].getEntry(0),0,m_bndbox[MIN].getEntry(2));
		zAxis.setOrigin(m_bndbox[MAX].getEntry(0),m_bndbox[MAX].getEntry(1),0);

		int[] alignX = {2, 2, -offSet,  offSet};
		int[] alignY = {2, 0, offSet,  offSet};
		int[] alignZ = {2, 2, -offSet, offSet};

		setNameAlignments( alignX,  alignY,  alignZ);

        if(m_showHashingFlags[XN] && m_showHashingFlags[YUP])
          xAxis.setHashOffsetInNormalDir(0,-yl,0);
		  if(m_showHashingFlags[ZN] && m_showHashingFlags[XUP])
            zAxis.setHashOffsetInNormalDir(-xl,0,0);
		  if(m_showHashingFlags[YN] && m_showHashingFlags[ZUP])
            zAxis.setHashOffsetInUpDir(-xl,-yl,0);
			setHashingsForUninvolvedAxes(NEGN, U, NEGN);
	  }
	  else
      {
        xAxis.setOrigin(0,m_bndbox[MIN].getEntry(1),m_bndbox[MIN].getEntry(2));
        yAxis.setOrigin(m_bndbox[MIN].getEntry(0),0,m_bndbox[MIN].getEntry(2));
        zAxis.setOrigin(m_bndbox[MIN].getEntry(0),m_bndbox[MAX].getEntry(1),0);
        
		int[] alignX = {2, 0, offSet,  offSet};
		int[] alignY = {2, 2, -offSet,  offSet};
		int[] alignZ = {2, 2, -offSet, offSet};

		setNameAlignments( alignX,  alignY,  alignZ);

	    if(m_showHashingFlags[ZN] && m_showHashingFlags[XUP])
          zAxis.setHashOffsetInNormalDir(0,-yl,0);
        if(m_showHashingFlags[YN] && m_showHashingFlags[ZUP])
		  zAxis.setHashOffsetInUpDir(0,-yl,0);
		  setHashingsForUninvolvedAxes(N, U, NEGU);
	  }
	}
  
  
  /**
	 * Sets the automatic adjustment of the hashings of the axes to the displayed object when it is transformed.
     * @param mode is true or false
	 */
  public void setEnabledAutoHashing(boolean mode)
  { 
    if (m_bAutoHashing == mode)
	  return;

    m_bAutoHashing = mode;
	
    // While auto hashing is on, the manual unit and partition controls of the group and of each
    // ruler are disabled.
    m_majorHashUnits.setEnabled(!mode);
    m_minorHashUnits.setEnabled(!mode);
    m_numMajorHashings.setEnabled(!mode);
    m_numMinorHashings.setEnabled(!mode);

    int i;
    // This loops over three rulers, the fixed count set in the constructor.
    for (i = 0; i < 3; i++)
    {
      m_axis[i].m_majorHashUnits.setEnabled(!mode);
      m_axis[i].m_minorHashUnits.setEnabled(!mode);
      m_axis[i].m_numMajorHashings.setEnabled(!mode);
      m_axis[i].m_numMinorHashings.setEnabled(!mode);
    }
  }
  
  
  /**
	 * Tests if the hashing of the axes adjusts itself automatically to the displayed object when it is transformed.
     * @return true if auto configure mode is set.
	 */
  public boolean isEnabledAutoHashing()
  { return m_bAutoHashing;}

  /**
     * Tests if the bounds of the axes are set automatically due to selected object.
     * @return isEnabledAutoBounds ( boolean )
     */
    public boolean isEnabledAutoBounds()
    { return m_bAutoBounds;}
    
    /**
     * Sets the automatic adjustment of the bounds of the axes according to selected object.
     * @param mode set to true for auto adjust bounds.
     */
    public void setEnabledAutoBounds(boolean mode)
    { 
      if (m_bAutoBounds == mode)
		return;
	
      m_bAutoBounds = mode;
    
      int i;
      for (i = 0; i < m_numAxis; i++)
      {
        // Bound sliders can only be edited while auto bounds is off.
        m_bndMin[i].setEnabled(!mode);
        m_bndMax[i].setEnabled(!mode);
      }
	
      // Turning auto bounds back on restores the last display bounds, discarding values edited in
      // the sliders.
      if (m_bAutoBounds)
        setBounds(m_bndboxDisp);
    
      constructAxes();
    }
    
    /**
     * Sets the boundaries of the current geometry. Does nothing if the bounds are null.
     * @param newBounds 	holder which contains the new box
     */
    public void setBounds(PdVector[] newBounds)
	{
	  if (newBounds == null)
		return;
	
	  // Keep the display bounds in a seperate array.
	  PdVector.copy(m_bndboxDisp, 0, newBounds, 0, 2);

 	  // Both arrays get the new bounds. m_bndbox may later be edited through the sliders, while
 	  // m_bndboxDisp keeps the display bounds for when auto bounds is switched on again.
 	  PdVector.copy(m_bndbox, 0, newBounds, 0, 2);

	  double m0, m1, a, b;
	  for (int i = 0; i < m_numAxis; i++)
	  {
		a = m_bndbox[MIN].getEntry(i);
		b = m_bndbox[MAX].getEntry(i);
		
		double factor = (b-a);
		// A box with zero or negative extent along an axis uses a factor of 1, so that the slider
		// range does not collapse.
		if (factor < 1.e-10)
		  factor = 1.;
		
		m0 = factor/10; 
		m1 = factor/100;

		// Each slider may move five box extents beyond either end, with steps of 1/100 and 1/10 of
		// the extent. For example, [0, 2] gives a range of -10..12, with steps 0.02 and 0.2.
		m_bndMin[i].setBounds(a-5*factor, b+5*factor, m1, m0);
		m_bndMin[i].setValue(m_bndbox[MIN].getEntry(i));

		m_bndMax[i].setBounds(a-5*factor, b+5*factor, m1, m0);
		m_bndMax[i].setValue(m_bndbox[MAX].getEntry(i));
	  }
    }
    
    
	/**
	 * Changes visibility of all the axes.
     * @param enabledX true to enable the x-axis
     * @param enabledY true to enable the y-axis
     * @param enabledZ true to enable the z-axis
	 */
	protected void setEnabledAxes(boolean enabledX, boolean enabledY, boolean enabledZ)
	{

	  // Camera types 1, 2 and 3 are the planar views that setCameraType maps to the XY, ZX and YZ
	  // modes. Each hides the axis normal to its plane.
	  switch (m_cameraType)
    {
	    case 1:
       	  enabledZ = false;
		break;
		
	    case 2:
        enabledY = false;
		break;
		
	    case 3:
  	    enabledX = false;
		break;
          
	default:
		if (m_bAutoBounds)
		{
		  // Hide an axis which points towards the viewer.
		  if (enabledX && (1. - Math.abs(m_viewVect.getEntry(0))) < 0.002)
			enabledX = false;
		  else if (enabledY && (1. - Math.abs(m_viewVect.getEntry(1))) < 0.002)
		    enabledY = false;
		  else if (enabledZ && (1. - Math.abs(m_viewVect.getEntry(2))) < 0.002)
			enabledZ = false;
        }  
		
		break;
	  }

	  // Check current status.
	  if (m_numAxis > 0)  
	    this.m_bEnabledX = m_axis[0].isVisible();
	  if (m_numAxis > 1)  
	    this.m_bEnabledY = m_axis[1].isVisible();
	  if (m_numAxis > 2)  
	    this.m_bEnabledZ = m_axis[2].isVisible();
    
      // If nothing has changed then exit.
      if (this.m_bEnabledX == enabledX && this.m_bEnabledY == enabledY &&
		  this.m_bEnabledZ == enabledZ)
		  return;
      
	  // A grid is drawn only while both of its axes are visible. The stored m_bEnabledGrid* states
	  // are kept, so the grid comes back when the axes reappear.
	  showXYGridTemp(enabledX && enabledY && this.m_bEnabledGridXY);
	  showYZGridTemp(enabledY && enabledZ && this.m_bEnabledGridYZ);
	  showZXGridTemp(enabledZ && enabledX && this.m_bEnabledGridZX);
 	  // The visibility is also compared with the ruler itself, so an out-of-sync ruler is
 	  // corrected even when the cached flag already matches.
 	  if (this.m_bEnabledX != enabledX || m_axis[0].isVisible() != enabledX)
      {
		m_axis[0].setVisible(enabledX);
		this.m_bEnabledX = enabledX;
	  }
	  if (this.m_bEnabledY != enabledY || m_axis[1].isVisible() != enabledY)
      {
		m_axis[1].setVisible(enabledY);
		this.m_bEnabledY = enabledY;
	  }
	  if (m_numAxis > 2)
      {
		if (this.m_bEnabledZ != enabledZ || m_axis[2].isVisible() != enabledZ)
        {
		  m_axis[2].setVisible(enabledZ);
		  this.m_bEnabledZ = enabledZ;
		}
	  }
	}
	
	/**
	 * Returns the bounds of the geometry.
     * @return bounding box (PdVector[])
     */
    public PdVector[] getBounds()
    { 
		PdVector[] bnds = super.getBounds(); 
		// The base bounds array is filled with the axes' own box rather than with bounds of any
		// drawn elements.
		PdVector.copy(bnds, 0, m_bndbox, 0, 2);
		return bnds;
    }
   
  /**
   * Sets the label size of all axes.
   * @param size size of the labels.
   */
    public void setLabelSize(int size)
	{
	  int i;
      for (i = 0; i < m_numAxis; i++)
	    m_axis[i].setLabelSize(0, size);
    }

  /**
     * This method is a dummy only due to downcompatiblity. Use setNames() instead.
     * Sets the titles of all axes.
   * @param titles 	array of titles
	 */
    public void setTitles(String[] titles)
	{ setNames(titles); }
  
	/**
   	 * This method is a dummy only due to downcompatiblity. Use getNames() instead.
   * Returns the titles of all axes.
   * @return array of titles
     */
    public String[] getTitles()
	{ return getNames();  }
  
  /**
   * This method is a dummy only due to downcompatiblity.
   * Shows the titles of all axes.
   * @param show 	set true to show titles
	 */
    public void showTitles(boolean show)
    { 
      showNames(show);
	}

    
    /**
     * Tests if the hashings of the axes are in fixed mode.
     * @return true if the modes is in fixed.
     */
    public boolean isShowingFixedMode()
    { 
      if (m_hashMode != PgRuler.MODE_FIXED)
        return false;
      else
        return true;
    }
    
    /**
	 * Switches the mode of the axes from fixed size to budge.   
	 * @param  mode true for fixed mode
     */
    public void showFixedMode(boolean mode)
    { 
	  // Hash mode 0 is fixed and 1 is budge, matching isShowingFixedMode.
	  setHashMode(mode ? 0 : 1); 
	}

    
  /**
	 * This method is used to get the camera configurations by which the axes configurate themselves 
	 * automatically.
     * @param event camera event of the current camera.	
	 */
	public void pickCamera(PvCameraEvent event)
	{ 
      if (!m_bAutoLayout)
		return;
	  // The view direction is stored even if the mode does not reconfigure, so the next
	  // constructAxes uses it.
	  m_viewVect.copy(event.getViewDir());

	  // Only these modes follow the camera. Central modes keep their layout when the view turns.
	  if (m_mode == AXES_3DBOUNDINGBOX || m_mode == AXES_3DCORNER || m_mode == AXES_NONE)
	  {
		configure(m_bndbox, m_viewVect);
		update(this);
	  }
	}
	
    
  /**
   * This method is used to get the camera configurations by which the axes configurate themselves 
     * automatically.
     * @param event camera event of the current camera.	
	 */
	public void dragCamera(PvCameraEvent event)
	{ pickCamera(event); }
    
	/**
	 * Initializes the ruler. Calls init of base, sets parameters and updates the ruler.
	 */
    public void init()
    { 
      super.init();

	  int i;
	  for (i = 0; i < m_showHashingFlags.length; i++)
		  m_showHashingFlags[i] = false;

	  m_mode 						= AXES_3DCORNER;
	  // m_mode is first set to a different value so that setMode does not return early on an
	  // unchanged mode and skip its setup.
	  setMode(AXES_3DCENTRAL);
	  
	  setCoordSystem(COORD_ADJUST);
	
      m_scale 						= defScale;

      m_bAutoLayout					= true;
      // The flag is preset to the opposite value so that the setter does not return early and does
      // enable or disable the dependent controls.
      m_bAutoHashing				= false;
      setEnabledAutoHashing(true);
      // The same trick is used here, so that the bound sliders are disabled and the display bounds
      // are applied.
      m_bAutoBounds					= false;
      setEnabledAutoBounds(true);

	  m_boxRatio				= null;	
	  m_bEnableBoxRatio			= false;

	  
	  m_indexOfColor				= -1;

	  for (i = 0; i < m_numAxis; i++)
  	    m_axis[i].init();

	  // The axes color control starts from the first ruler's default color.
	  m_axesColor.setColor(m_axis[0].getGlobalPolygonColor());

	  m_axis[X].setHashLabel(0, 3, 1, 2);
	  m_axis[Y].setHashLabel(0, 3, 1, 2);
	  if (m_numAxis > 2)
		m_axis[Z].setHashLabel(-5, 0, 2, 1);

	  // The initial minor spacing is half of the major spacing. Auto configure later uses a
	  // quarter.
	  setFixedHashings(m_scale, m_scale/2.);
	  setNames(m_defAxisLabel);
      showNames(true);

	  m_axesSize.setDefBounds(0.,   10., 1.0, 2.0);
	  m_axesSize.setDefValue(1.);
	  m_axesSize.init();
	  m_majorHashUnits.setDefBounds(0.1,   60., 0.1, 1.0);
	  m_majorHashUnits.setDefValue(m_axis[0].getMajorUnit());
	  
	  m_majorHashUnits.init();
	  m_minorHashUnits.setDefValue(m_axis[0].getMinorUnit());
	  m_minorHashUnits.setDefBounds(0.1,   30., 0.1, 1.0);
	  m_minorHashUnits.init();
	  m_numMajorHashings.setDefValue(m_axis[0].getNumMajorPartitions());
	  m_numMajorHashings.setDefBounds(0, 60, 1, 2);
	  m_numMajorHashings.init();
	  m_numMinorHashings.setDefValue(m_axis[0].getNumMinorPartitions());
	  m_numMinorHashings.setDefBounds(0, 30, 1, 2);
	  m_numMinorHashings.init();
	  m_hashMode					= m_axis[0].getHashMode();

	  m_bShowAllMajors				= m_axis[X].isShowingMajorHashings();
	  m_bShowAllMinors				= m_axis[X].isShowingMinorHashings();
	  m_bShowLabels				= m_axis[X].isShowingLabels();
    }
    	
	/**
     * Updates the display of the axes.
	 * @param source is the target of the event.
	 */	 
    public boolean update(Object source)
    { 
      // Self updates rebuild the geometry. Updates from the owned controls apply their value, and
      // then fall back to a self update.
      if (source == this)
      {
	    // Check if boxratio has changed.
		if (m_display != null)
	    {
		  // The box ratio is read from the display on each rebuild, so that a change made in the
		  // display is picked up.
		  m_bEnableBoxRatio				= m_display.isEnabledBoxRatio(); 
 		  m_boxRatio				= m_display.getBoxRatio();
		}
		constructAxes();
  	    if (m_display != null && m_display.containsGeometry(this))
        {
		  boolean repaint = m_display.isEnabledRepaint();
		  if (!repaint)
		  {
            for (int i = 0; i < m_numAxis; i++)
              m_axis[i].update(m_axis[i]);
		  }
		  else
		  {	
  		    // Repainting is suspended while the rulers update one by one and then restored. This
  		    // leaves a single repaint through super.update.
  		    m_display.setEnabledRepaint(false);
            for (int i = 0; i < m_numAxis; i++)
              m_axis[i].update(m_axis[i]);
  		    m_display.setEnabledRepaint(repaint);
		  }
          return super.update(this);
	    }
	    else
	      return true;
	  }
	  else if (source == m_majorHashUnits || source == m_minorHashUnits)
	  {
	    // Both unit controls are applied together, whichever of them fired.
	    setFixedHashings(m_majorHashUnits.getValue(), m_minorHashUnits.getValue());
        return update(this);
	  }
	  else if (source == m_numMajorHashings || source == m_numMinorHashings)
	  {
	    setPartitionedHashing(m_numMajorHashings.getValue(), m_numMinorHashings.getValue());
        return update(this);
	  }
   	  else if (source == m_axesColor)
	  {
	    // Set new color to all axes.
	    for (int i = 0; i < m_numAxis; i++)
        {
  	      m_axis[i].setGlobalPolygonColor(m_axesColor.getColor());
          m_axis[i].update(m_axis[i]);
	    }
	    return true;
	  }
  	  else if (source == m_axesSize)
	  {
	    // Set new thickness to all axes.
	    for (int i = 0; i < m_numAxis; i++)
        {
  	      m_axis[i].setGlobalPolygonSize(m_axesSize.getValue());
          m_axis[i].update(m_axis[i]);
	    }
	    return true;
	  }
	  else if(source == m_bndBoxColor)
	  {
	    m_display.setBndBoxColor(m_bndBoxColor.getColor());
	    m_display.update(m_display);
	    return true;
	  }
      else 
      {
        int i;
        for (i = 0; i < m_numAxis; i++)
        {
		  if (source == m_bndMin[i])
		  {
		    double value = m_bndMin[i].getValue();
		    m_bndbox[MIN].setEntry(i, value);
		    // Raising the minimum above the maximum drags the maximum along with it, so min <= max
		    // holds.
		    if (value > m_bndMax[i].getValue())
			{
		      m_bndbox[MAX].setEntry(i, value);
			  m_bndMax[i].setValue(value);
			}
		    break;
		  }
		  else if (source == m_bndMax[i])
		  {
		    double value = m_bndMax[i].getValue();
		    m_bndbox[MAX].setEntry(i, value);
		    // Lowering the maximum below the minimum drags the minimum along with it.
		    if (value < m_bndMin[i].getValue())
			{
		      m_bndbox[MIN].setEntry(i, value);
			  m_bndMin[i].setValue(value);
			}
		    break;
		  }
        }
		// Source is none of the bounds.
		if (i >= m_numAxis)
		  return super.update(source);
		
		// In 2D modes the coordinate normal to the plane is collapsed to its minimum, so the box
		// stays flat.
		switch (m_mode)
		{
		  case AXES_2DXY_CENTER:
		  case AXES_2DXY_CORNER:
			m_bndMax[2].setValue(m_bndMin[2].getValue());
		    m_bndbox[MAX].setEntry(2, m_bndMin[2].getValue());
			break;

		  case AXES_2DYZ_CENTER:
		  case AXES_2DYZ_CORNER:
			m_bndMax[0].setValue(m_bndMin[0].getValue());
		    m_bndbox[MAX].setEntry(0, m_bndMin[0].getValue());
			break;

		  case AXES_2DZX_CENTER:
		  case AXES_2DZX_CORNER:
			m_bndMax[1].setValue(m_bndMin[1].getValue());
		    m_bndbox[MAX].setEntry(1, m_bndMin[1].getValue());
			break;

		}
              
		// Reconfigure if necessary
		if (m_bAutoHashing && !m_bAutoBounds)
		  configure(null, null);
          
	    return update(this);
	  }
	}
  
 	/**
     * Returns the mode which decides if Labels of all rules are shown either fixed as default or by alternating.
   * @return mode.
 	 */
	public int getHashMode()
	{ return m_hashMode; }
  
 	/**
   * Sets the hash mode of all axes.
   * @param mode 	hash mode, same definition as in PgRuler
 	 */
    public void setHashMode(int mode)
    { 
	  int i;
	  m_hashMode = mode;
      for (i = 0; i < m_numAxis; i++)
		m_axis[i].setHashMode(mode);
    }
    
 	/**
   * Returns the option that major hashings are shown or not for all axes.
   * @return indicates if major hashings are shown or not
 	 */
	public boolean isShowingMajorHashings()
	{ return m_bShowAllMajors; }
  
  /**
   * Sets the option that major hashings are shown or not for all axes.
   * @param mode 	is true if major hashings should be shown for all axes.
 	 */
    public void showMajorHashings(boolean mode)
    { 
      m_bShowAllMajors = mode;
	  
      for (int i = 0; i < m_numAxis; i++)
		m_axis[i].showMajorHashings(mode);
	}
	
 	/**
   * Returns the option that minor hashings are shown or not for all axes.
   * @return indicates if minor hashings are shown or not
 	 */
    public boolean isShowingMinorHashings()
    { return m_bShowAllMinors; }
        
  /**
   * Sets the option that minor hashings are shown or not for all axes.
   * @param mode 	is true if minor hashings should be shown for all axes.
 	 */
    public void showMinorHashings(boolean mode)
    { 
      m_bShowAllMinors = mode;
	  
      for (int i = 0; i < m_numAxis; i++)
		m_axis[i].showMinorHashings(mode);
    }
    
 	/**
   * Returns the option if numbers for major hashes are shown or not.
   * @return show 	indicates if numbers for major hashes are shown
 	 */
  	public boolean isShowingLabels()
	{ return m_bShowLabels; }

 	/**
     * Sets the option that numbers for major hashes are shown or not.
   * @param mode 	is set to true which indicates if numbers for major hashes are shown
 	 */
    public void showLabels(boolean mode)
    { 
      m_bShowLabels = mode;

      for (int i = 0; i < m_numAxis; i++)
		m_axis[i].showLabels(mode);
    }
  
	/**
   * Set mode for all rulers. This parameter denotes the arrangement, the bounds and 
   * the rotation of the axes.
   * @param mode 	mode of the axes arrangement
	*/
  public void setMode(int mode)
  { 
    if (m_mode == mode)
	  return;
    m_mode = mode;

    if (m_bAutoBounds && m_bndboxDisp != null)
	  setBounds(m_bndboxDisp);

    m_axis[X].setHashLabel(0, 3, 1, 2);
    m_axis[Y].setHashLabel(0, 3, 1, 2);
	if (m_numAxis > 2)
	  m_axis[Z].setHashLabel(-5, 0, 2, 1);

	boolean bIsCentralMode = false;
	switch (m_mode)
    {
	  // This falls through on purpose. The central variant only sets bIsCentralMode and then
	  // shares the cases below.
	  case PgAxes.AXES_3DCENTRAL:
		bIsCentralMode = true;		
	  case PgAxes.AXES_3DCORNER:
	  case PgAxes.AXES_3DBOUNDINGBOX:
		m_dimMode = 3;
		break;

	  case PgAxes.AXES_2DXY_CENTER:
		bIsCentralMode = true;		
 	  case PgAxes.AXES_2DXY_CORNER:
		m_axis[X].setHashLabel(0, 3, 1, 2);
		m_axis[Y].setHashLabel(-3, 0, 2, 1);
		break;

	  default:		
  		m_dimMode = 2;		
		break;
	}

	for (int i = 0; i < m_numAxis; i++)
    {
  	  m_bndMin[i].setEnabled(!m_bAutoBounds);
  	  m_bndMax[i].setEnabled(!m_bAutoBounds);
  	}
	// In 2D modes, the maximum slider of the normal coordinate is disabled, because update forces
	// it to equal the minimum.
	switch (m_mode)
    {
	  case PgAxes.AXES_2DXY_CENTER:
		bIsCentralMode = true;
	  case PgAxes.AXES_2DXY_CORNER:
  	    m_bndMax[2].setEnabled(false);
	    break;
	
	  case PgAxes.AXES_2DYZ_CENTER:
		bIsCentralMode = true;
	  case PgAxes.AXES_2DYZ_CORNER:
    	m_bndMax[0].setEnabled(false);
  	    break;

	  case PgAxes.AXES_2DZX_CENTER:
		bIsCentralMode = true;
	  case PgAxes.AXES_2DZX_CORNER:
   	    m_bndMax[1].setEnabled(false);
	    break;
	}

	for (int i = 0; i < m_numAxis; i++)
	  m_axis[i].m_bHashCentered = bIsCentralMode;

	// Drawing order of the rulers in the display.
	int order = 1;
    // Corner axes are drawn with order 2 and all other modes with order 1.
    if (m_mode == AXES_3DCORNER)
		order = 2;
	
	if (m_display != null)
    {
	  for (int i = 0; i < m_numAxis; i++)
      {
        if (m_display.containsGeometry(m_axis[i]))
          // Reset drawing order
          m_display.setDrawingOrder(order, m_axis[i]);
      }
    }
  }

	/**
   * Returns the mode of the axes arrangement.
   * @return mode.
 	 */
	public int getMode()
	{ return m_mode; }

	/**
	 * Sets the camera type of the display and adapts the mode of the axes.
	 * @param type camera type of the display
	 */
	public void setCameraType(int type)
	{
	  if (m_cameraType == type)
	    return;
	  // Camera types outside 0..3 pass AXES_NONE, -1, to setMode.
	  int mode = -1;
	  m_cameraType = type;
	  switch (m_cameraType)
	  {
	    case 0:
 		  	mode = PgAxes.AXES_3DBOUNDINGBOX;
		  	break;

	    case 1:
		    mode = PgAxes.AXES_2DXY_CENTER;
		  	break;

	    case 2:
		  	mode = PgAxes.AXES_2DZX_CENTER;
			break;

	    case 3:
			mode = PgAxes.AXES_2DYZ_CENTER;
			break;
		}
		setMode(mode);
		
	}
	
	/**
	 * Configures the rulers due to new bounds and viewing direction, and adjusts the hashings.
	 * @param bnds the bounding box of the target geometry.
	 * @param viewVect the viewing direction of the camera.
	 */
	public void configure(PdVector[] bnds, PdVector viewVect)
	{
	  // Reconfigure the rulers if autobounds is on.
	  if (m_bAutoBounds)
      {
        setBounds(bnds);
		if (viewVect != null)
  	      m_viewVect.copy(viewVect);
	  }

	  // Return if autohashing is off.    
      if (!m_bAutoHashing)
		return;
	  
	  int i;

	  if (!m_bEnableBoxRatio)
      {
        double xl = m_bndbox[MAX].getEntry(X) - m_bndbox[MIN].getEntry(X);
        double yl = m_bndbox[MAX].getEntry(Y) - m_bndbox[MIN].getEntry(Y);
        double zl = m_bndbox[MAX].getEntry(Z) - m_bndbox[MIN].getEntry(Z);
	    // The largest edge, scaled by the box ratio when that mode is on, sets one common spacing
	    // for all axes.
	    double diagLength = nonZeroMax(xl, yl, zl);
	    // Degenerate or empty boxes keep their current hashings.
	    if (diagLength < 1.e-7) 
		  return;
        double newScale = computeOptimalScale(OPT_HASH_NUMBER, m_scale, diagLength);
	    // When the scale is unchanged and every ruler already uses it, with minor units a quarter
	    // of the major units, nothing is reset.
	    if (newScale == m_scale && m_majorHashUnits.getValue() == m_scale &&
	        m_axis[0].m_majorHashUnits.getValue() == m_scale &&
 	        m_axis[1].m_majorHashUnits.getValue() == m_scale &&
	        m_axis[2].m_majorHashUnits.getValue() == m_scale &&
		    m_axis[0].m_minorHashUnits.getValue() == m_scale/OPT_HASH_RATIO &&
			m_axis[1].m_minorHashUnits.getValue() == m_scale/OPT_HASH_RATIO &&
	        m_axis[2].m_minorHashUnits.getValue() == m_scale/OPT_HASH_RATIO)
		  return;
	    m_scale = newScale;

	    // This widens the slider ranges to ten and two times the new scale.
	    m_majorHashUnits.setBounds(0, 10*m_scale);
	    m_minorHashUnits.setBounds(0, 2*m_scale);
	  
	    // Adjust the hashings to the autoscale.
 	    setFixedHashings(m_scale, m_scale/OPT_HASH_RATIO);  
	  }
	  else
      {
	    for (i = 0; i < m_numAxis; i++)
        {
	      // With box ratio, each axis gets its own spacing from its own extent. Axes of near-zero
	      // length are skipped.
	      double len = Math.abs(m_bndbox[MAX].getEntry(i) - m_bndbox[MIN].getEntry(i));
          if (len < 1.e-7) 
		    continue;
          double majorHash = m_axis[i].m_majorHashUnits.getValue();
          double newScale = computeOptimalScale(OPT_HASH_NUMBER, majorHash, len);
	      if (newScale != majorHash)
          { 
	        m_axis[i].setFixedHashing(newScale, newScale/OPT_HASH_RATIO);
			// Only the x-axis drives the shared unit controls.
			if (i == 0)
			{  
              m_majorHashUnits.setBounds(0, 10*newScale);
	          m_minorHashUnits.setBounds(0, 2*newScale);

		      // Adjust the hashings to the autoscale.
		      setFixedHashings(newScale, newScale/OPT_HASH_RATIO);  
			}
           } 
        }
      }
  }

	/**
	 * Computes the maximum of three values, each scaled by the box ratio if box ratio mode is enabled.
	 * @param dx x vector component
	 * @param dy y vector component 
	 * @param dz z vector component
	 */
	private double nonZeroMax(double dx, double dy, double dz)
	{
	  // Box ratio entries are used as given here, with no near-zero check.
	  if (m_bEnableBoxRatio)
	  {
		dx *= m_boxRatio.getEntry(0);
		dy *= m_boxRatio.getEntry(1);
		dz *= m_boxRatio.getEntry(2);
	  }
	  // The name notwithstanding, this is just the largest of the three, possibly scaled, values.
	  return Math.max(Math.max(dx, dy), dz);
  }


    /**
	 * Sets the box ration mode.
     * @param mode  set to true iff box ration mode should be activated
     */
    public void setEnabledBoxRatio(boolean mode)
    { 
      if (m_bEnableBoxRatio == mode)
		return;
	
      m_bEnableBoxRatio = mode;
    }
    
    /**
     * Sets the box ratios of the object currently displayed in box ration mode.
     * @param boxRatio  vector giving the ratio between the x-,y-,z-axes.
     */
    public void setBoxRatio(PdVector boxRatio)
    { m_boxRatio = boxRatio; }


  /**
	 * Sets the display which shows the axes.
	 * @param display is the display of the axes.
	 */
	public void setDisplay(PvDisplayIf display)
	{ 
      m_display = display; 
	  if (m_display != null)
      {
  	    m_bEnableBoxRatio				= m_display.isEnabledBoxRatio();
    	m_boxRatio				= m_display.getBoxRatio();
        m_bndBoxColor.setColor(m_display.getBndBoxColor());
	  }
	}

	/**
	  * Sets the number of major and minor partitions of the axes.
	  * @param columns number of major partitions
	  * @param rows number of minor partitions
	  */
	public void setPartitionedHashing(int columns, int rows)
	{
	  // In box ratio mode, configure sets per-ruler hashings, so only the shared controls are
	  // updated here.
	  if(!m_bEnableBoxRatio)
      {
        for (int i = 0; i < m_numAxis; i++)
  	      m_axis[i].setPartitionedHashing(columns, rows);
      }
	  m_numMajorHashings.setValue(columns);
	  m_numMinorHashings.setValue(rows);
    }

	
	/**
	  * Sets the distances of the major and minor hashings of the axes.
	  * @param units distance of major hashings
	  * @param numbers distance of minor hashings
	  */
	public void setFixedHashings(double units, double numbers)
	{
	  // The shared slider values are kept in step even when box ratio mode leaves the rulers
	  // untouched.
	  if(!m_bEnableBoxRatio)
      {
        for (int i = 0; i < m_numAxis; i++)
  	      m_axis[i].setFixedHashing(units, numbers);
      }
	  // Check if the current bounds (for slider display) have to be adapted. 
	  if (units >= m_majorHashUnits.getMax()-0.5)
	    m_majorHashUnits.setBounds(Math.min(units/10, 0.1), 2*units);
	  if (numbers >= m_minorHashUnits.getMax()-0.5)
	    m_minorHashUnits.setBounds(Math.min(numbers/10, 0.01), 2*units);
	  m_majorHashUnits.setValue(units);
	  m_majorHashUnits.setLineIncr(units/50);
	  m_majorHashUnits.setPageIncr(units/10);
	  m_majorHashUnits.updatePanels(m_majorHashUnits);
	  m_minorHashUnits.setValue(numbers);
	  m_minorHashUnits.setLineIncr(numbers/50);
	  m_minorHashUnits.setPageIncr(numbers/10);
	  m_minorHashUnits.updatePanels(m_minorHashUnits);
    }

	
	/**
	  * Resets the axes. 
	  */
	public void reset()
	{
	  // init resets the flags and mode first. Then the geometry is rebuilt, and hashings are
	  // recomputed for the new layout.
	  init();

	  constructAxes();	
	  for(int i = 0; i < m_numAxis; i++)
        m_axis[i].computeHashings();
	}
  
  /**
	 * Returns the number of rulers in this group.
     * @return number of rulers
     */
	public int getNumRulers()
	{ return m_numAxis; }

	/**
     * This method is a dummy only which should not be able to be set by the user. 
     * The number of rulers always stays 3.
     * @param num requested number of rulers
     */
	public void setNumRulers(int num)
	{
	  m_numAxis = num;
	  m_numAxis = 3;
	}
}
