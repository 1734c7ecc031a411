package jv.thirdParty.ruler;

import java.awt.Color;
import java.awt.Font;
import java.text.NumberFormat;

import jv.number.PdColor;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.project.PgJvxSrc;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
* PgRuler extends PgJvxSrc and 
* defines methods to construct a ruler (a
* line with hashings and labels denoting parameter values) in 3D space.
*/

public final class PgRuler extends PgJvxSrc {

  public static final int HASH_FIXED         = 0;
  public static final int MODE_FIXED         = 0;
  public static final int HASH_PARTITIONED   = 1;
  public static final int MODE_PARTITIONED   = 1;
   
  private static final int MIN               = 0;
  private static final int MAX               = 1;
  private static final int NORMALHP1         = 0;
  private static final int NORMALHP2         = 1;
  private static final int UPHP1             = 2;
  private static final int UPHP2             = 3;
  
  public static final int NORMAL_DIRECTION   = 0;
  public static final int UP_VECTOR_DIRECTION = 1;
  
  public static final int RULER_NAME_ALIGN_LEFT   = 0;
  public static final int RULER_NAME_ALIGN_RIGHT  = 1;
  public static final int RULER_NAME_ALIGN_CENTER = 2;

  protected int         m_hashMode; //Specifies the hashing mode
  protected boolean     m_bMajorMode; //hashing mode
  protected boolean     m_bMinorMode; //hashing mode
  
  protected boolean     m_bHashInNormalDir; // Show hashings in direction of normal.
  protected boolean     m_bHashInUpDir;     // Show hashings in direction of up vector.
  
  protected boolean          m_bShowLabels; // Shows labels of hashes.
  protected boolean          m_bShowArrow;  // Show the end of the ruler with an arrow.
  
  protected String      m_rulerName;
  protected boolean     m_bShowRulerName;
  protected int         m_rulerNamePos;
  
  private   PdVector    m_minMax;	//{mimimum parameter value, maximum parameter value}

  protected PdVector    m_origin;           // Origin of ruler.
  protected PdVector    m_normalOffset;     // Offset of hashings in normal direction.
  protected PdVector    m_upOffset;         // Offset of hashings in direction of up vector.
  protected PdVector    m_v;                // Direction of ruler.
  protected PdVector    m_n;                // Normal.
  protected PdVector    m_u;                // Up Vector.

  protected boolean     m_bAutoBounds;      // Enabled automatic bounds settings.
  protected boolean     m_bAutoHashing;     // Enabled automatic generation of hashings.
  protected boolean     m_bAutoLayout;      // Enabled automatic layout of ruler ends.
  
  protected double[]    m_minorHashExtent;  // Extent of minor hashings in normal and up direction.
  protected double[]    m_majorHashExtent;  // Extent of major hashings in normal and up direction.
  protected Color       m_majorHashExtentColor; // Color of major hashings.
  protected Color       m_minorHashExtentColor; // Color of minor hashings.
  
  protected PuInteger   m_numMajorHashings;    // Number of major partitions.
  protected PuInteger   m_numMinorHashings;    // Number of minor partitions.
  
  protected PuDouble    m_majorHashUnits;   // Size of major partitions.
  protected PuDouble    m_minorHashUnits;   // Size of minor partitions.
  
  protected PuDouble    m_bndMin;           // Minimum bound.
  protected PuDouble    m_bndMax;           // Maximum bound.

  protected PdColor     m_edgeColor;        // Color of hashings.
  protected PuDouble    m_edgeSize;         // Size of hashing lines.
  
	private   double      m_defMin           = -10; // Default minimum bound.
	private   double      m_defMax           =  10; // Default maximum bound.
  
  private   double      m_defMajorHashUnit = 5;   // Default size of major units.
  private   double      m_defMinorHashUnit = 1;   // Default size of minor units.
  
  private   int         m_defNumMajorHashings   = 5;
  private   int         m_defNumMinorHashings   = 2;
  
  protected double      m_defhMajor        = 0.4; // Default size of major hashings.
  protected double      m_defhMinor        = 0.2; // Default size of minor hashings
  
  private boolean       m_defbHashInNormalDir = true; // Default that major and minor hashings 
                                                      // are shown in direction of normal.
  private boolean       m_defbHashInUpDir  = false; // Default that major and minor hashings 
                                                      // are shown in direction of up vector.
    
  private Color         m_defhMajorColor   = Color.blue;          // Default color of major hashings.
  private Color         m_defhMinorColor   = new Color(127,127,255); // Default color of minor hashings.
  
  protected boolean     m_bHasGrid         = false; // Indicates that hashings are to be shown without
                                           // weighting relative to other hashes.
  protected boolean     m_bHashCentered    = false; // Indicates that hashings have to be centered with respect 
                                           // to base center point.
  
  private PdVector      m_hashBase; // Temporary helper.
  private PdVector      m_hashTip;  // Temporary helper.
  private PdVector      m_hashOrigin; // Temporary helper.
  
  private double[]      m_majorHashing;
  private double[]      m_minorHashing;

  protected double      m_ratio;    // Ratio of minor and maj hashings. Default is 1.0;

  /* ///////////////////////// PgRuler methods ////////////////////////// */

	public double getMaxParameter() {
		 return m_minMax.getEntry(MAX);
	}
	
  /**
  * Set the origin of the ruler, i.e. the starting point of the range.
  */
  public void setOrigin(double x, double y, double z) {
    m_origin.set(x, y, z);
  }
  
  /**
  * Set the origin of the ruler, i.e. the starting point of the range.
  */
  public void setOrigin(PdVector origin) {
    m_origin.copyArray(origin);
  }
  
  /**  
  * Return whether minor hashings are displayed or not.
  * @return <code>True</code>  If minor hashings are displayed.
  *                            <code>False</code> Otherwise.
  */
  public boolean isShowingMinorHashings() {
    return m_bMinorMode;
  }
  
  /**
  * Enable or disable the display of minor hash markers, 
  * i.e. whether are minor hashings are visible or not at all.
  * @param bShowHashings   <code>True</code>  Shows minor hashings.
  *                        <code>False</code> Does not show minor hashings.
  */
  public void showMinorHashings(boolean bShowHashings) {
    m_bMinorMode = bShowHashings;
  }
  
  /**
  * Set the color of major hashings.
  */
  public void setMajorColor(Color col) {
    m_majorHashExtentColor = col;
  }
  
  /**
  * Return whether labels are displayed for the major hashings.
  * @return <code> True </code> if labels are displayed, 
  *                             no labels if <code>False</code>.
  */
  public boolean isShowingLabels() {
    return m_bShowLabels;
  }
  
  /**
  * Enable the display of labels for the major hashings.
  * @param bLabels    <code>True</code>  Show labels for
  *                                          major hashings.
  *                        <code>False</code> Do not show labels.
  */
  public void showLabels(boolean bLabels) {
    m_bShowLabels = bLabels;
  }
  
  /**
  * Set the colour of minor hashings.
  */
  public void setMinorColor(Color col) {
    m_minorHashExtentColor = col;
  }
  
  /**
  * In partitioned hashing mode set the number of partitions of major
  * and minor partitions.
  * @param numMajorPartitions Number of major partitions.
  * @param numMinorPartitions Number of minor partitions between 2 major partitions.
  */
  public void setPartitionedHashing(int numMajorPartitions, int numMinorPartitions) {
    m_numMajorHashings.setValue(numMajorPartitions);
    m_numMinorHashings.setValue(numMinorPartitions);
  }
  
  /**
  * Enable or disable the automatic generation of hashings.
  * @param bAuto  <code>True</code> to enable automatic hashing.
  */
  public void setEnabledAutoHashing(boolean bAuto){
    m_bAutoHashing = bAuto;
  }
  
  /**
  * Select the start up vector, i.e. the up vector of the ruler.
  * @param upVector   Up vector of ruler.
  */
  public void setUpVector(PdVector upVector) {
    m_u.copyArray(upVector);
    m_u.normalize();
  }
  
  /**
  * Set the offset of the hashings in normal direction,
  * i.e. in direction of the normal vector.
  * @param x    First component of offset in normal direction.
  * @param y    Second component of offset in normal direction.
  * @param z    Third component of offset in normal direction.
  */
  public void setHashOffsetInNormalDir(double x, double y, double z) {
    m_normalOffset.m_data[0] = x;
    m_normalOffset.m_data[1] = y;
    // The z component is written only in spaces above 2D, because the offset has only spaceDim
    // entries.
    if (m_dim > 2) m_normalOffset.m_data[2] = z;
  }
  
  /**
  * Set the offset of the hashings in up direction, 
  * i.e. in direction of the up vector.
  * @param x    First component of offset in up direction.
  * @param y    Second component of offset in up direction.
  * @param z    Third component of offset in up direction.
  */
  public void setHashOffsetInUpDir(double x, double y, double z) {
    m_upOffset.m_data[0] = x;
    m_upOffset.m_data[1] = y;
    if (m_dim > 2) m_upOffset.m_data[2] = z;
  }
  
  /**
  * Return whether or not the name of the ruler is displayed.
  * @return <code>True</code>  If the name is displayed.
  *                               <code>False</code> Otherwise.
  */
  public boolean isShowingRulerName() {
    return m_bShowRulerName;
  }
  
  /**
  * Enabled/disable the display of the name of the ruler. 
  * @param bShowRulerName    <code>True</code>  Show ruler name.
  *                      <code>False</code> Don't show ruler name.
  */
  public void showRulerName(boolean bShowRulerName) {
    m_bShowRulerName = bShowRulerName;
  }
  
  /**
  * Return the name of the ruler.
  * @return   Name of ruler.
  */
  public String getRulerName() {
    return m_rulerName;
  }
  
  /**
  * Set the name of the ruler. 
  * @param name    Name of ruler.
  */
  public void setRulerName(String name) {
    // The geometry name changes only for a non-empty name. The ruler name itself is stored even
    // when it is null or empty.
    if (name != null && !name.equals("")) {
      setName(name);
    }
    m_rulerName = name;
  }
  
  /**
  * Set the name and the position of the ruler. 
  * @param name     Name of ruler.
  * @param align    Position at which the name is displayed relative to the 
  *                 ruler direction.<br>
  *       <ul>
  *                 <code>RULER_NAME_ALIGN_LEFT</code>   Name is set at start vertex.
  *                 <code>RULER_NAME_ALIGN_RIGHT</code>  Name is set at end vertex.
  *                 <code>RULER_NAME_ALIGN_CENTER</code> Name is set between start vertex 
  *                                          and end vertex.
  *       </ul>
  */
  public void setRulerName(String name, int align) {
    setRulerName(name);
    m_rulerNamePos = align;
  }
  
  /**
  * Set the name of the ruler and enable/disable its display. 
  * @param name        Name of ruler.
  * @param bShowName   <code>True</code>  Show ruler name.
  *                        <code>False</code> Don't show ruler name.
  */
  public void setRulerName(String name, boolean bShowName) {
    setRulerName(name);
    showRulerName(bShowName);
  }
  
  /**
  * Set the name of the ruler and its alignment direction. 
  * @param name        Name of ruler.
  * @param align       Where the label is to be placed along the 
  *                    ruler.
  *       <ul>
  *                    <code>RULER_NAME_ALIGN_LEFT</code>  Name is set at start vertex.
  *                    <code>RULER_NAME_ALIGN_RIGHT</code> Name is set at end vertex.
  *                    <code>RULER_NAME_ALIGN_CENTER</code> Name is set at center of ruler.
  *       </ul>
  * @param bShowName   <code>True</code>  Show ruler name.
  *                        <code>False</code> Don't show ruler name.
  */
  public void setRulerName(String name, int align,boolean bShowName) {
  	setRulerName(name);
  	showRulerName(bShowName);
  	m_rulerNamePos = align;
  }
  
  /**
  * Set the minimum and maximum axis parameter values of the ruler.
  * The bounds of the spin boxes for major and minor units are adjusted.
  */
  public void setMinMax(double min, double max) {
    // Unchanged bounds return early, so the spin box bounds and values below are not touched
    // again.
    if(m_minMax.m_data[MIN] == min && m_minMax.m_data[MAX] == max) return;
    
    m_minMax.m_data[MIN] = min;
    m_minMax.m_data[MAX] = max;
    
    /* Update bounds of spin box for major units. */
    double lineIncr = m_majorHashUnits.getLineIncr();
    double pageIncr = m_majorHashUnits.getPageIncr();
    // Line and page increments are raised to at least 1/1000 and 1/100 of the range. For a range
    // of 20, this gives 0.02 and 0.2.
    if (lineIncr < (max - min)/1000) lineIncr = (max - min)/1000;
    if (pageIncr < (max - min)/100)  pageIncr = (max - min)/100;
    m_majorHashUnits.setBounds(
      Math.min(m_majorHashUnits.getValue()/10, 0.1),
      (max - min),lineIncr, pageIncr
    );
    // A unit smaller than the page increment is raised to ten page increments, so a wide range
    // does not produce a huge number of hashes.
    if (m_majorHashUnits.getValue() < pageIncr) {
      m_majorHashUnits.setValue(10*pageIncr);
    }
    
    /* Update bounds of spin box for minor units. */
    lineIncr = m_minorHashUnits.getLineIncr();
    pageIncr = m_minorHashUnits.getPageIncr();
    if (lineIncr < (max - min)/1000) lineIncr = (max - min)/1000;
    if (pageIncr < (max - min)/100)  pageIncr = (max - min)/100;
    m_minorHashUnits.setBounds(
      Math.min(m_minorHashUnits.getValue()/10, 0.01),            
      max - min, lineIncr, pageIncr
    );
    if (m_minorHashUnits.getValue() < pageIncr) {
      m_minorHashUnits.setValue(10*pageIncr);
    }
  }
  
  /**
  * Calculates major and minor hashings for the given geometry of the ruler.
  */
  protected void computeHashings() {

    // Do nothing, if not visible.
    if (isVisible() == false) return;
    
    // Clear geometry, if range is empty.
    double min = m_minMax.getEntry(MIN);
    double max = m_minMax.getEntry(MAX);
    // An empty or inverted range clears all geometry instead of drawing a degenerate ruler. The
    // later steps assume that max - min is positive, since they take its logarithm and span it
    // with hashes.
    if (min >= max) {
      setNumVertices(0);
      setNumPolygons(0);
      return;
    }
    
    /* Determine number of hashings and allocate memory (and 
       number of end point and labels). */
    int nMajorHashings = 0;
    int nMinorHashings = 0;
    
    double dunit =0.0;
    double dminor=0.0;
    if									(m_hashMode == MODE_FIXED) {
    	dunit = m_majorHashUnits.getValue();
        dminor = m_minorHashUnits.getValue();
        if  (m_bMajorMode)                  {
            // In fixed mode, major hashes may sit on min and max. Minor hashes are then placed
            // strictly between neighbouring majors, and between each end and the first or last
            // major, so no minor hash lands on a major one.
            nMajorHashings = hashInterval(nMajorHashings,m_majorHashing,dunit,min,true,max,true);
            if  (m_bMinorMode)              {
                if          (nMajorHashings != 0)	{
                    // The two end gaps are filled first and the inner gaps afterwards. As a
                    // result, m_minorHashing is not sorted along the axis.
                    nMinorHashings = hashInterval(nMinorHashings,m_minorHashing,dminor,min,false,m_majorHashing[0],false);
                    nMinorHashings = hashInterval(nMinorHashings,m_minorHashing,dminor,m_majorHashing[nMajorHashings-1],false,max,false);
                    for (int i=1; i<nMajorHashings; i++)
                        nMinorHashings = hashInterval(nMinorHashings,m_minorHashing,dminor,m_majorHashing[i-1],false,m_majorHashing[i],false);
                }
                else nMinorHashings = hashInterval(nMinorHashings,m_minorHashing,dminor,min,true,max,true);
            }				
        }
        else if(m_bMinorMode)               {
            nMinorHashings = hashInterval(nMinorHashings,m_minorHashing,dminor,min,true,max,true);
        }
    }
    else                                                           {
        if  (m_bMajorMode)                  {
            int np = m_numMajorHashings.getValue();
            nMajorHashings = partitionInterval(nMajorHashings,m_majorHashing,np,min,true,max,true);
            if  (m_bMinorMode)              {
                np = m_numMinorHashings.getValue();
                // The loop starts at 1 because each pass fills the open gap between major hashes
                // i-1 and i. Outside the outermost majors no minor hashes are added, and those
                // majors lie on min and max here.
                for (int i=1; i<nMajorHashings; i++)
                    nMinorHashings = partitionInterval(nMinorHashings,m_minorHashing,np,m_majorHashing[i-1],false,m_majorHashing[i],false);
            }				
        }
        else if(m_bMinorMode)                {
            // With only minor hashes, the point count matches what major and minor together would
            // give. For example, 5 majors and 2 minors give (5+1)*(2+1)-1 = 17 inner points, so
            // the range splits into 18 equal parts.
            int np = (m_numMajorHashings.getValue()+1)*(m_numMinorHashings.getValue()+1)-1;
            nMinorHashings = partitionInterval(nMinorHashings,m_minorHashing,np,min,true,max,true);
        }
	}

    // The count starts at 1 for the ruler line itself. It then adds one polygon per hash in each
    // enabled direction, one per major label and one for the name. The drawing passes below must
    // fill exactly these slots in the same order: ruler line, labels, up-direction hashes,
    // normal-direction hashes, name.
    int numLabels = 1;
    if (m_bHashInNormalDir) numLabels += nMajorHashings + nMinorHashings;
    if (m_bHashInUpDir)     numLabels += nMajorHashings + nMinorHashings;
    if (m_bShowLabels)      numLabels += nMajorHashings;
    /** Add one more point for label of ruler name. */
    if (isShowingRulerName()) numLabels++;
    
    // Each polygon is a two-vertex line, so every polygon, including the ruler line, the label
    // polygons and the name polygon, needs exactly two vertices.
    int numPoints   = 2 * numLabels;
    
    // Names from a previous pass would otherwise stay on reused vertices and polygons. A vertex
    // that held a label before could keep showing it after the layout shifts.
    resetVertices();
    
    setNumVertices(numPoints);
    setNumPolygons(numLabels);
    
    PdVector [] points     = getVertices();
    PiVector [] polygons   = getPolygons();
    Color [] polygonColors = getPolygonColors();
    
    // Arrange labels.
    NumberFormat nf = NumberFormat.getInstance(PsConfig.getLocale());
    nf.setMaximumFractionDigits(1);
    // The fraction digits grow as the range shrinks. For a range of 20, log(20) ≈ 3.0, so one
    // digit is used. For a range of 0.1, log(0.1) ≈ -2.3, so 2+2 = 4 digits are used. The extra
    // digits are capped at 10.
    double range = Math.log(Math.abs((max - min)));
    if (range < 1.0) {
      nf.setMaximumFractionDigits(2+(int)Math.min(Math.abs(range),10));
    }
        
    // Create end point in direction of ruler.
    PdVector vEnd = m_v;
    
    int iPo  = 0;
    int iPoly = 0;
    
    /* Create ruler polygon, i.e. one line for ruler. */
    polygons[iPoly].set(iPo, iPo+1);
    
    // Set polygon color for ruler line.
    polygonColors[iPoly++] = m_majorHashExtentColor;
        
    /* ////////////////////////////// 
       Calculate vertices of ruler.
       ////////////////////////////// */
    
    /* Calculate end vertices of ruler, i.e. start and end point of axis. */
    points[iPo++].blendBase(m_origin, min, vEnd);
    points[iPo++].blendBase(m_origin, max, vEnd);
    
    /* //////////////////////////////////////////////////////////////////////////////////// 
       Calculate vertices of major hashings along axis for label display.
       //////////////////////////////////////////////////////////////////////////////////// */
    
    if (m_bShowLabels) {
      // Calculate local origin of hashes. Default origin lies at beginning of axis.
      double factor = 1.0;
      // The label origin resets to the ruler origin on every pass. It then shifts by half the hash
      // extent only when centred hashing is on.
      m_hashOrigin.copy(m_origin);
      if (m_bHashCentered && !m_bHasGrid) {
        if (m_bHashInUpDir) {
          double val = (m_majorHashExtent[UPHP2] - m_majorHashExtent[UPHP1])/factor/2.0;
          m_hashOrigin.blendBase(m_origin, -val, m_u);
        }
        else if (m_bHashInNormalDir) {
          double val = (m_majorHashExtent[NORMALHP2] - m_majorHashExtent[NORMALHP1])/factor/2.0;
          m_hashOrigin.blendBase(m_origin, -val, m_n);
        }
      }
      
      // Create only hashes showing labels with coordinate values.
      for (int i=0; i < nMajorHashings; i++) {
        polygons[iPoly].set(iPo, iPo+1);
        
        // Set polygon color for hash.
        polygonColors[iPoly++] = m_majorHashExtentColor;
        
        points[iPo].setName(nf.format(m_majorHashing[i]));
        // Both vertices of a label polygon share one point on the axis, so the polygon carries
        // only the label text and draws as a zero-length line.
        points[iPo++].blendBase(m_hashOrigin, m_majorHashing[i], vEnd);
        points[iPo++].blendBase(m_hashOrigin, m_majorHashing[i], vEnd);
      }
    }
    
    /* //////////////////////////////////////////////////////////////////////////////////// 
       Calculate vertices of hashing in up direction.
       //////////////////////////////////////////////////////////////////////////////////// */
    
    PdVector base = m_hashBase;
    PdVector tip  = m_hashTip;

    if (m_bHashInUpDir) {
      // Calculate local origin of hashes. Default origin lies at beginning of axis.
      double factor = 1.0;
      // The up-direction and normal-direction passes each rebuild m_hashOrigin from m_origin plus
      // their own offset. Their order therefore does not matter.
      m_hashOrigin.add(m_origin, m_upOffset);
      
      if (m_bHashCentered && !m_bHasGrid) {
        double val = (m_majorHashExtent[UPHP2] - m_majorHashExtent[UPHP1])/factor/2.0;
        // Centred hashes are symmetric about the axis with half-length (end - begin)/2. Otherwise
        // they run from the begin extent to the end extent along the direction vector.
        base.blendBase(m_hashOrigin, -val, m_u);
        tip.blendBase(m_hashOrigin,   val, m_u);
      }
      else {
        base.blendBase(m_hashOrigin, m_majorHashExtent[UPHP1]/factor, m_u);
        tip.blendBase(m_hashOrigin,  m_majorHashExtent[UPHP2]/factor, m_u);
      }
      
      // Create major hashes.
      for (int i=0; i < nMajorHashings; i++) {
        polygons[iPoly].set(iPo, iPo+1);
        
        // Set polygon color for hash.
        polygonColors[iPoly++] = m_majorHashExtentColor;
        
        points[iPo++].blendBase(base, m_majorHashing[i], vEnd);
        points[iPo++].blendBase(tip,  m_majorHashing[i], vEnd);
      }
      
      if (m_bHashCentered && !m_bHasGrid) {
        double val = (m_minorHashExtent[UPHP2] - m_minorHashExtent[UPHP1])/factor/2.0;
        base.blendBase(m_hashOrigin, -val, m_u);
        tip.blendBase(m_hashOrigin,   val, m_u);
      }
      else {
        base.blendBase(m_hashOrigin, m_minorHashExtent[UPHP1]/factor, m_u);
        tip.blendBase(m_hashOrigin,  m_minorHashExtent[UPHP2]/factor, m_u);
      }
      
      // Create minor hashes.
      for (int i=0; i < nMinorHashings; i++) {
        polygons[iPoly].set(iPo, iPo+1);
        
        // Hash color.
        polygonColors[iPoly++] = m_minorHashExtentColor;
        
        points[iPo++].blendBase(base, m_minorHashing[i], vEnd);
        points[iPo++].blendBase(tip,  m_minorHashing[i], vEnd);
      }
    }  // End up direction.

    /* //////////////////////////////////////////////////////////////////////////////////// 
       Calculate vertices of hashing in normal direction.
       //////////////////////////////////////////////////////////////////////////////////// */
    
    if (m_bHashInNormalDir) {
      // Calculate local origin of hashes. Default origin lies at beginning of axis.
      double factor = 1.0;
      m_hashOrigin.add(m_origin, m_normalOffset);

      if (m_bHashCentered && !m_bHasGrid) {
        double val = (m_majorHashExtent[NORMALHP2] - m_majorHashExtent[NORMALHP1])/factor/2.0;
        base.blendBase(m_hashOrigin, -val, m_n);
        tip.blendBase(m_hashOrigin,   val, m_n);
      }
      else {
        base.blendBase(m_hashOrigin, m_majorHashExtent[NORMALHP1]/factor, m_n);
        tip.blendBase(m_hashOrigin,  m_majorHashExtent[NORMALHP2]/factor, m_n);
      }
      
      for (int i=0; i < nMajorHashings; i++) {
        polygons[iPoly].set(iPo, iPo+1);
        // Hash color.
        polygonColors[iPoly++] = m_majorHashExtentColor;
        
        points[iPo++].blendBase(base, m_majorHashing[i], vEnd);
        points[iPo++].blendBase(tip,  m_majorHashing[i], vEnd);
      }
      
      if (m_bHashCentered && !m_bHasGrid) {
        double val = (m_minorHashExtent[NORMALHP2] - m_minorHashExtent[NORMALHP1])/factor/2.0;
        base.blendBase(m_hashOrigin, -val, m_n);
        tip.blendBase(m_hashOrigin,   val, m_n);
      }
      else {
        base.blendBase(m_hashOrigin, m_minorHashExtent[NORMALHP1]/factor, m_n);
        tip.blendBase(m_hashOrigin,  m_minorHashExtent[NORMALHP2]/factor, m_n);
      }
      
      for (int i=0; i < nMinorHashings; i++) {
        polygons[iPoly].set(iPo, iPo+1);
        // Hash color.
        polygonColors[iPoly++] = m_minorHashExtentColor;
        
        points[iPo++].blendBase(base, m_minorHashing[i], vEnd);
        points[iPo++].blendBase(tip,  m_minorHashing[i], vEnd);
      }
    }  // End normal direction.
    
    /* //////////////////////////////////////////////////////////////////////////////////// 
       Calculate label of ruler.
       //////////////////////////////////////////////////////////////////////////////////// */
    
    if (isShowingRulerName()) {
      double pos = min;
      // Start alignment.
      switch (m_rulerNamePos) {
        case RULER_NAME_ALIGN_RIGHT:   pos = max;              break;
        case RULER_NAME_ALIGN_LEFT:    pos = min;              break;
        case RULER_NAME_ALIGN_CENTER:  pos = (min+max) / 2.0;  break;
        default: pos = min;
      }
      
      polygons[iPoly].set(iPo, iPo+1);
      polygons[iPoly].setName(getRulerName());
      
      // Set polygon color for ruler name.
      polygonColors[iPoly] = m_majorHashExtentColor;
        
      /* Both vertices of the name polygon lie at the name position. */
      points[iPo].blendBase(m_origin, pos, vEnd);
      points[iPo+1].copy(points[iPo]);
    }

  }

  /**
  * Enable or disable automatic bounds, which disables or enables
  * the manual bound controls.
  */
  public void setEnabledAutoBounds(boolean bAuto){
    m_bAutoBounds = bAuto;
    m_bndMin.setEnabled(!bAuto);
    m_bndMax.setEnabled(!bAuto);
  }
  
  /* //////////////////////////////////////////////////
     // PgGeometry overwritten methods.             //
     ////////////////////////////////////////////////// */
  
	/**
	* Initialize parameters of PgRuler.
	*/
   public void init() {
    // This runs from the constructor as well as on reset, and restores every display and hashing
    // default before recomputing.
    super.init();
    setDimOfPolygons(2);
    
    /* Set default directions of hashings. */
    m_bHashInNormalDir = m_defbHashInNormalDir;
    m_bHashInUpDir     = m_defbHashInUpDir;
    m_hashMode         = HASH_FIXED;
    
    m_bMajorMode       = true;
    m_bMinorMode       = true;
    
    m_bShowLabels      = true;
    
    showRulerName(false);
    
    /* Set default bounds for edge size. */
    m_edgeSize.init();
    m_edgeSize.setValue(1);
		m_edgeSize.setBounds(0, 10, 1, 2);
    
    /* Set default parameters. */
    m_majorHashExtent[NORMALHP1] = 0.0;
    m_majorHashExtent[NORMALHP2] = m_defhMajor;
    m_majorHashExtent[UPHP1]     = 0.0;
    m_majorHashExtent[UPHP2]     = m_defhMajor;
    m_minorHashExtent[NORMALHP1] = 0.0;
    m_minorHashExtent[NORMALHP2] = m_defhMinor;
    m_minorHashExtent[UPHP1]     = 0.0;
    m_minorHashExtent[UPHP2]     = m_defhMinor;

    m_majorHashExtentColor       = m_defhMajorColor;
    m_minorHashExtentColor       = m_defhMinorColor;
    
    m_numMajorHashings.setDefValue(m_defNumMajorHashings);
    m_numMajorHashings.init();
    m_numMinorHashings.setDefValue(m_defNumMinorHashings);
    m_numMinorHashings.init();

    m_majorHashUnits.setDefBounds(0.1, 50, 0.1, 1.0);
    m_majorHashUnits.setDefValue(m_defMajorHashUnit);
    m_majorHashUnits.init();
    
    m_minorHashUnits.setDefBounds(0.01, 10, 0.1, 1.0);
    m_minorHashUnits.setDefValue(m_defMinorHashUnit);
    m_minorHashUnits.init();

    /* Set default parameters. */
    m_minMax.m_data[MIN] = m_defMin;
    m_minMax.m_data[MAX] = m_defMax;
    
    /* Display settings. */
    showIndices(true);
    showVertices(true);
    setGlobalVertexSize(0.);
    setGlobalPolygonSize(1.0);
    setEnabledIndexLabels(false);

    showPolygons(true);
    setGlobalPolygonColor(m_defhMajorColor);
    showPolygonColors(true);
    
    /* Compute hashings. */
    assurePolygonColors();
    computeHashings();
  }


  /**
  * Set end point of ruler and the normal at the 
  * end point of the ruler.
  */
  public void setEndPoint(PdVector endpoint, PdVector normal) {
    // The direction is the vector from origin to endpoint, and the ruler then runs from 0 to that
    // distance. The origin must therefore be set before this call.
    m_v.sub(endpoint, m_origin);
    setDirection(m_v);
    m_minMax.setEntry(MIN, 0.0);
    m_minMax.setEntry(MAX, PdVector.dist(endpoint, m_origin));
    
    // In 3D the normal is perpendicular to both the given normal and the direction. Otherwise a
    // normal is chosen from whichever component of the direction is near zero. The normal argument
    // is then unused.
    if (endpoint.getSize() == 3) {
      m_n.cross(normal, m_v);
      setNormal(m_n);
    }
    else {
      if (Math.abs(m_v.m_data[1]) < 1.0e-3) {
        setNormal(m_v.m_data[2], 0.0, m_v.m_data[0]);
      }
      else if (Math.abs(m_v.m_data[0]) < 1.0e-3) {
        setNormal(0.0, -m_v.m_data[2], m_v.m_data[1]);
      }
      else if (Math.abs(m_v.m_data[2]) < 1.0e-3) {
        setNormal(-m_v.m_data[1], m_v.m_data[0], 0.0);
      }
      else {
        setNormal(0.0, 0.0, 1.0);
      }
    }
  }
  
  /**
  * Put hashings spaced by 'dh' into the interval between lower and upper
  * bound, starting at index i of the hashes array. If iMin (iMax) is true, 
  * a hashing may lie on the lower (upper) bound, otherwise the first (last) 
  * hashing lies strictly inside the interval.
  * @return index after the last stored hashing.
  */
  protected static int hashInterval(int i, double[] hashes, double dh,double lb, boolean iMin,double ub, boolean iMax) {
    // The relative eps absorbs round-off when stepping by dh, so that a hash falling exactly on
    // the upper limit is still emitted.
    double eps = dh*0.00000001;
    double eps1 = 0.000001;
    
    // set lower bound
    double off = (iMin) ? dh*Math.ceil(lb/dh) : dh*Math.floor((lb+dh)/dh);
    // set upper bound
    double lim = (iMax) ? dh*Math.floor(ub/dh) : dh*Math.ceil((ub-dh)/dh);
    
    // Storing stops at the array length, which is 1000 in the constructor. A very small dh
    // therefore truncates the hashes silently instead of overflowing. A dh of zero or less is not
    // guarded against.
    for (double hash = off; hash < lim+eps && i < hashes.length; i++, hash+=dh) {
      // The value passes through float, so hashes keep only float precision even though they are
      // stored as doubles.
      hashes[i] = (float)(hash+eps);
      // Values within 1e-6 of zero become exactly 0. This keeps a label near the origin from
      // printing as a tiny nonzero number or a negative zero.
      if (hashes[i] > -eps1 && hashes[i] < eps1) {
        hashes[i] = 0;
      }

    }
    return i;	// returns number of hashings
  }

  /**
  * Split the interval between lower and upper bound into (n+1) equal parts
  * and store the partition points starting at index i of the hashes array.
  * The lower (upper) bound itself is included only if iMin (iMax) is true.
  * @return index after the last stored hashing.
  */
  protected int partitionInterval(int i, double[] hashes,  int n, double lb, boolean iMin, double ub, boolean iMax) {
    double eps = 0.0000001;
    // For n partitions the interval splits into n+1 steps. For lb = 0, ub = 10 and n = 4, dh = 2
    // and the inner points are 2, 4, 6 and 8.
    double dh = (ub - lb)/((double)(n+1));

    // Excluding a bound is done by moving it one step inward, so the loop never needs its own
    // check.
    if (!iMin) lb += dh;
    if (!iMax) ub -= dh;

    // The small eps lets the upper bound itself pass the <= test despite accumulated round-off.
    // Storing is capped at the array length.
    for (double hash = lb; hash <= ub +eps && i < hashes.length; hash += dh)
      hashes[i++] = (float)(hash+eps);

    return i;	
  }
  
  /**
  * Set global default color for all polygons (and lines)
  * of curve.
  */
  public void setGlobalPolygonColor(Color col) {
    super.setGlobalPolygonColor(col);
    
    /* Set major hashing color. */
    m_majorHashExtentColor = col;
    
    /* Set minor hashing color. */
    m_minorHashExtentColor = PdColor.brighter(col);
    
    // Update interface.
    m_defhMajorColor = col;
    // The minor colour is always derived as a brighter version of the major colour. Any separate
    // minor colour set earlier is overwritten.
    m_defhMinorColor = PdColor.brighter(col);
    m_edgeColor.setColor(col);
  }

  /**
  * Set the label attributes of the hashing labels.
  * @param labelMode   Label placement.
  * @param fontStyle   Style of the label fonts.
  * @param fontNumber  Font id or number defining fontsize.  
  * @param alignment   Label alignment.
  */
  public void setHashLabel(int labelMode, int fontStyle, int fontNumber, int alignment) {
    setLabelAttribute(0, labelMode, fontStyle, fontNumber, alignment, 0);
  }
  
  /**
  * Set direction of ruler, i.e. a vector from start point to 
  * end point of ruler.
  */
  public void setDirection(PdVector direction) {
    
    m_v.copyArray(direction);
    m_v.normalize();
    // The up vector exists only when the dimension is above 2, because the constructor allocates
    // m_u only then. It is rebuilt as v × n on every change of v or n.
    if (m_dim > 2) m_u.cross(m_v, m_n);
  }

  /**
  * Set direction of ruler, i.e. a vector from start point to 
  * end point of ruler.
  */
  public void setDirection(double v1, double v2, double v3) {
    m_v.set(v1, v2, v3);
    m_v.normalize();
    if (m_dim > 2) m_u.cross(m_v, m_n);
  }
  
  /**
  * Set height and depth of major hashings around normal or up vector.
  * @param hbegin    Height of begin of hashing.
  * @param hend      Height of end  of hashing.
  * @param mode  Select hashing height around normal<br>
  *              or around up vector.<br>
  *     <ul>
  *     <code>NORMAL_DIRECTION</code>   Hashings in normal direction.
  *     <code>UP_VECTOR_DIRECTION</code> Hashings in vector up direction.
  *     </ul>
  */
  public void setMajorHashSize(double hbegin, double hend, int mode) {
    if (mode == NORMAL_DIRECTION) {
      m_majorHashExtent[NORMALHP1]    = hbegin;
      m_majorHashExtent[NORMALHP2]    = hend;
    }
    else if (mode == UP_VECTOR_DIRECTION) {
      m_majorHashExtent[UPHP1]        = hbegin;
      m_majorHashExtent[UPHP2]        = hend;
    }
  }
  
  /**
  * Return the size of major hashing units.
  */
  public double getMajorUnit() {
    return m_majorHashUnits.getValue();
  }

  /**
  * Set the alignment of the name of the ruler.
  * @param align       Where the label is to be placed either at start point
  *                    or at end point of ruler or at center of ruler.
  *       <ul>
  *                    <code>RULER_NAME_ALIGN_LEFT</code>  Left aligned at start vertex.
  *                    <code>RULER_NAME_ALIGN_RIGHT</code> Right aligned at end vertex.
  *                    <code>RULER_NAME_ALIGN_CENTER</code> Center aligned.
  *       </ul>
  */
  public void setNameAlignment(int align, int alignHorizontal, int alignVertical, int motionDirection ) {
    m_rulerNamePos = align;
    setLabelAttribute(2, alignVertical, motionDirection, alignHorizontal, 2, 3); 
  }
  
  /**
  * Return whether or not the hashings are computed automatically.
  */
  public boolean isEnabledAutoHashing() {
    return m_bAutoHashing;
  }

  /** 
  * Clear the names of all allocated vertices and polygons.
  */
  protected void resetVertices() {
    for (int i = 0; i < m_maxNumVertices; i++)
      if (m_vertex[i] != null) {
        m_vertex[i].setName("");
      }
    for (int j = 0; j < m_maxNumPolygons; j++) {
      if (m_polygon[j] != null) { 
        m_polygon[j].setName("");
      }
    }
  }
  
  /**
  * Return number of major partitions.
  */
  public int getNumMajorPartitions() {
    return m_numMajorHashings.getValue();
  }

  /**
  * Update ruler, i.e. calculate hashings.
  */
  public boolean update(Object event) {
    
    if (event == this) {
    
      computeHashings();
      
      return super.update(this);
    }
    else if (event == m_minorHashUnits) {
      
      computeHashings();
      
      return super.update(this);
    }
    else if (event == m_majorHashUnits) {
      
      computeHashings();
            
      return super.update(this);
    }
    else if (event == m_numMajorHashings || event == m_numMinorHashings) {
      
      // The partition spin boxes are capped at twice the maximum parameter, truncated to an int.
      // For a max of 10 the cap is 20. A max of zero or less gives an upper bound of zero or
      // below.
      int nPart = new Double(2*m_minMax.getEntry(MAX)).intValue();
      
      m_numMajorHashings.setBounds(0, nPart);
      m_numMinorHashings.setBounds(0, nPart);
      
      computeHashings();
      
      return super.update(this);
    }
    else if (event == m_bndMin || event == m_bndMax) {
      
      // Bound changes recompute through the self event path, so all recomputation stays in one
      // place.
      setMinMax(m_bndMin.getValue(), m_bndMax.getValue());
      return update(this);
    }
    else if (event == m_edgeColor) {
      
      setGlobalPolygonColor(m_edgeColor.getColor());
      return update(this);
    }
    else if (event == m_edgeSize) {
      
      setGlobalPolygonSize(m_edgeSize.getValue());
      return update(this);
    }
    else
      return super.update(event);
  }
  
  /**
  * Return whether hashings are shown in direction of normal.
  * @return   <code>True</code>  If hashings are shown in 
  *                            direction of normal.
  *                            <code>False</code> Otherwise.
  */
  public boolean isShowingHashingsInNormalDir() {
    return m_bHashInNormalDir;
  }

  /**
  * Return whether hashings are shown in direction of up vector.
  * @return   <code>True</code>  If hashings are shown in 
  *                            direction of up vector.
  *                            <code>False</code> Otherwise.
  */
  public boolean isShowingHashingsInUpDir() {
    return m_bHashInUpDir;
  }
  
  /**
  * Enable/disable the display of hashings in direction of normal.
  * If enabled hashings are shown in direction of normal.
  * @param bNormal  <code>True</code>  Show hashings in direction of normal.
  *                      <code>False</code> Do not show hashings in direction of normal.
  */
  public void showHashingsInNormalDir(boolean bNormal) {
    m_bHashInNormalDir = bNormal;
  }

  /**
  * Enable/disable the display of hashings in direction of vector up.
  * If enabled hashings are shown in direction of vector up.
  * @param bUp   <code>True</code>  Show hashings in direction of up or 
  *                      <code>False</code> Do not show hashings in direction of up.
  */
  public void showHashingsInUpDir(boolean bUp) {
    m_bHashInUpDir = bUp;
  }
  
  
  /**
  * Return minimal axis value of ruler.
  */
  public double getMinParameter() {
    return m_minMax.getEntry(MIN);
  }

  /**
  * Return whether or not the bounds are computed automatically.
  */
  public boolean isEnabledAutoBounds() {
    return m_bAutoBounds;
  }

  
  /**  
  * Return whether major hashings are displayed or not.
  * @return <code>True</code> If major hashings are displayed.
  *                           <code>False</code> Otherwise.
  */
  public boolean isShowingMajorHashings() {
    return m_bMajorMode;
  }
  
  /**
  * Enable or disable the display of major hash markers, 
  * i.e. whether are major hashings are visible or not at all.
  * @param bShowHashings   <code>True</code>  Shows major hashings.
  *                        <code>False</code> Does not show major hashings.
  */
  public void showMajorHashings(boolean bShowHashings) {
    m_bMajorMode = bShowHashings;
  }
  
  /**
  * Constructs a default ruler (a line with
  * hashings and labels denoting parameter values) in 3D space.
  */
  public PgRuler() {
    this(3);
  }

  /**
  * Constructs a default ruler (a line with
  * hashings and labels denoting parameter values) in space of given dimension.
  */
  public PgRuler(int spaceDim) {
    super(spaceDim);
    
    /* Set tag of geometry. */
    setTag(10);
    
    /* Set state flag of geometry. */
    setState(151, true);
    
    /* Default label attributes. */
    setLabelAttribute(2, 0, 0, 0, 0, 3);
    
    /* Default labels size equals size of default command font. */
    Font commandFont = PsConfig.getFont(PsConfig.FONT_HEADER2);
    setLabelSize(2, commandFont.getSize());
    setLabelStyle(2, commandFont.getStyle());

    /* Allocate parameters. */
    m_origin =      new PdVector(spaceDim);
    m_normalOffset= new PdVector(spaceDim);
    m_upOffset    = new PdVector(spaceDim);
    m_minMax      = new PdVector(2);
    
    /* Do not show an arrow at the end of the ruler by default. */
    m_bShowArrow  = false;
    
    m_hashBase    = new PdVector(spaceDim);
    m_hashTip     = new PdVector(spaceDim);
    m_hashOrigin  = new PdVector(spaceDim);
    
    // Default directions:  v points along x axis, n along y and u along z.
    m_v           = new PdVector(3);
    m_v.setEntry(0, 1.0);
    m_n           = new PdVector(3);
    m_n.setEntry(1, 1.0);
    
    if (spaceDim > 2) {
      m_u         = new PdVector(3);
      m_u.setEntry(2, 1.0);
    }
    
    m_ratio = 1.;
    
    /* Allocate number of bounds. */
    m_bndMin      = new PuDouble(PsConfig.getMessage(true, 24000, "Min"),this);
    m_bndMax      = new PuDouble(PsConfig.getMessage(true, 24000, "Max"),this);
    m_edgeColor   = new PdColor("Color", this);
    m_edgeSize    = new PuDouble("Thickness", this); 

    m_minorHashExtent= new double[ 4 ];
    m_majorHashExtent= new double[ 4 ];
    
    // These fixed 1000-slot buffers are the hard limit on the number of hashes of each kind that
    // are computed per pass.
    m_majorHashing= new double[1000];
    m_minorHashing= new double[1000];
    
    
    /*Add automatic construction and bounds manipulation of hashings. */
    m_majorHashUnits  = new PuDouble(PsConfig.getMessage(24191), this);
    m_minorHashUnits  = new PuDouble(PsConfig.getMessage(24192), this);
    
    m_numMajorHashings= new PuInteger(PsConfig.getMessage(24193), this);
    m_numMinorHashings= new PuInteger(PsConfig.getMessage(24194), this);
    
    m_rulerNamePos = RULER_NAME_ALIGN_RIGHT;
    
    /* Initialize parameter sets. */
    init();
  }

  /** 
   * Constructs a ruler (a line with hashmarkers 
   * and labels denoting parameter values) in 3D.
   * @param direction required direction vector of ruler (start point &rarr; endpoint).
   * @param normal    normal vector of ruler.
   */
  public PgRuler(PdVector direction, PdVector normal) {
    this(3);
    
    setDirection(direction);
    setNormal(normal);
    // This repeats the up-vector update that setNormal already does when the dimension is above 2.
    m_u.cross(m_v, m_n);
  }
  
  /**
  * Returns minimum unit of minor hashings.
  */
  public double getMinorUnit() {
    return m_minorHashUnits.getValue();
  }

  /**
  * Return hashing mode of ruler.
  */

  public int getHashMode() {
    return m_hashMode;
  }
  
  /**
  * Set hashing mode of ruler.
  */
  public void setHashMode(int mode) {
    m_hashMode = mode;
  }
  
  /**
  * Return hashing mode of ruler.
  */

  public int getMode() {
    return getHashMode();
  }
  
  /**
  * Set hashing mode of ruler.
  */
  public void setMode(int mode) {
    setHashMode(mode);
  }
  
  /**
  * Set height and depth of minor hashings around normal or up vector.
  * @param hbegin Height of begin of hashing.
  * @param hend   Height of end   of hashing.
  * @param mode   Select hashing height around normal or up vector.
  * <ul>
  * <li>NORMAL_DIRECTION   Hashings in normal direction.
  * </li>
  * <li> UP_VECTOR_DIRECTION Hashings in vector up direction.
  * </li>
  * </ul>
  */
  public void setMinorHashSize(double hbegin, double hend, int mode) {
    if (mode == NORMAL_DIRECTION) {
      m_minorHashExtent[NORMALHP1]= hbegin;
      m_minorHashExtent[NORMALHP2]= hend;
    }
    if (mode == UP_VECTOR_DIRECTION) {
      m_minorHashExtent[UPHP1]    = hbegin;
      m_minorHashExtent[UPHP2]    = hend;
    }
  }
  
  /**
  * Return whether or not the end of the ruler is decorated with an arrow.
  * @return <code>True</code>  If the arrow is shown.
  *                            <code>False</code> Otherwise.
  */
  public boolean isShowingArrow() {
    return m_bShowArrow;
  }
  
  /**
  * Enable the display of an arrow at the top of the ruler.
  * @param bArrow    <code>True</code> To show the arrow.
  *                  <code>False</code> Do not show the arrow.
  */  
  public void showArrow(boolean bArrow) {
    m_bShowArrow = bArrow;
  }
  
  /**
  * Select the normal direction of the ruler.
  */
  public void setNormal(double n1, double n2, double n3) {
    m_n.set(n1, n2, n3);
    m_n.normalize();
    if (m_dim > 2) m_u.cross(m_v, m_n);
  }

  /**
  * Select the normal direction of the ruler.
  */
  public void setNormal(PdVector normal) {
    m_n.copyArray(normal);
    m_n.normalize();
    if (m_dim > 2) m_u.cross(m_v, m_n);
  }

  /**
  * In fixed hashing mode set the spacing of major and minor hashings.
  * @param hashUnit Spacing of major hashings.
  * @param minorhashUnit Spacing of minor hashings.
  */
  public void setFixedHashing(double hashUnit, double minorhashUnit) {
    
    // Check and update bounds of spin boxes for hashing.
    if (hashUnit >= m_majorHashUnits.getMax() - 0.5) {
      // When a requested unit nears the current maximum, the bounds are widened to twice that
      // unit, so the value set below is not clamped.
      m_majorHashUnits.setBounds(
        Math.min(hashUnit/10.0, 0.1), 2*hashUnit
      );
    }
    if (minorhashUnit >= m_minorHashUnits.getMax() - 0.5) {
      // The upper bound for the minor unit is derived from the major unit, not from minorhashUnit.
      m_minorHashUnits.setBounds(
        Math.min(minorhashUnit/10.0, 0.01), 2*hashUnit
      );
    }
    m_majorHashUnits.setValue(hashUnit);
    m_majorHashUnits.setLineIncr(hashUnit/50);
    m_majorHashUnits.setPageIncr(hashUnit/10);
    m_majorHashUnits.updatePanels(m_majorHashUnits);
    
    m_minorHashUnits.setValue(minorhashUnit);
    m_minorHashUnits.setLineIncr(minorhashUnit/50);
    m_minorHashUnits.setPageIncr(minorhashUnit/10);
    m_minorHashUnits.updatePanels(m_minorHashUnits);
  }
  
  /**
  * Return whether or not fixed hashing mode is enabled.
  */
  public boolean isShowingFixedMode() {
    if (m_hashMode != MODE_FIXED) return false;
    return true;
  }
  
  /**
  * Enable fixed hashing mode.
  * @param bFixed    <code>True</code>  Enable fixed hashing mode.
  *                  <code>False</code> Disable fixed hashing mode, i.e. enable
  *                                     partitioned hashing mode.
  */
  public void showFixedMode(boolean bFixed) {
    if (bFixed) {
      setHashMode(MODE_FIXED);
    }
    else {
      setHashMode(MODE_PARTITIONED);
    }
  }
  
  /**
  * Return number of minor partitions.
  */
  public int getNumMinorPartitions() {
    return m_numMinorHashings.getValue();
  }
  
  /**
  * Sets the size of the polygon edges of the whole curve and
  * updates the thickness control.
  * @param size  Size of polygons.
  */
  public void setGlobalPolygonSize(double size) {
    super.setGlobalPolygonSize(size);
    m_edgeSize.setValue(size);
  }

  /**
  * Reset global default sizes of hashings to default values.
  * @param mode      Mode of hashing height around normal and up vector.
  *     <ul>
  *     <li> <code>NORMAL_DIRECTION</code>   Hashings are 
  *                                          shown only around normal.
  *     </li>
  *     <li> <code>UP_VECTOR_DIRECTION</code> Hashings are 
  *                                        shown only around up vector.
  *     </li>
  *     </ul>
  */
	public void setDefaultHashSizes(int mode) {
		if (mode == NORMAL_DIRECTION) {
			m_majorHashExtent[NORMALHP1] = 0.0;
			m_majorHashExtent[NORMALHP2] = m_defhMajor; 
			m_minorHashExtent[NORMALHP1] = 0.0;
			m_minorHashExtent[NORMALHP2] = m_defhMinor; 
      
      m_bHashInNormalDir = true;
      m_bHashInUpDir     = false;
		} 
		else if (mode == UP_VECTOR_DIRECTION) {
			m_majorHashExtent[UPHP1]     = 0.0;
			m_majorHashExtent[UPHP2]     = m_defhMajor; 
			m_minorHashExtent[UPHP1]     = 0.0;
			m_minorHashExtent[UPHP2]     = m_defhMinor; 
      
      m_bHashInNormalDir = false;
      m_bHashInUpDir     = true;
		}
	}
}
