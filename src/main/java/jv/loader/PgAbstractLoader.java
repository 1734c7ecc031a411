package jv.loader;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Writer;
import java.util.BitSet;

import jv.object.PsDebug;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;

/**
 * Base class for all importers that implement the <code>PgLoaderIf</code> interface.
 * <p>
 * Importers are fully functional only if the derived class overwrites the following methods:
 * <p>
 * <code>setGeometryOption()</code> - to react on the geometry options<br>
 * <code>read(BufferedReader)</code> - for reading the geometry<br>
 * <code>write(Writer, geomArr[])</code> - for writing geometry
 * <p>
 * There is currently no provision for reading animations.
 */
public class PgAbstractLoader implements PgLoaderIf {

// Instance Variables:

  // Options
  //------------------------------------------------

  /** Indicator for enabling optimization of read geometry. <br>  */
  protected boolean             m_bIsEnabledOptimization  = false;

  /** Indicator for geometries to be loaded as animation sequence. */
  protected boolean             m_bIsAnimation = false;

  // Data Storage
  //-------------------------------------------------

  /** Storage area for geometries to be read. */
  protected PgJvxSrc[]          m_geomArr;

  /** Storage area for animations to be read. */
  protected PgJvxSrc[][]        m_animArr;

  /**
   * Storage area for specialized geometries.
   * Array may contain null entries.
   */
  protected PgGeometryIf[]      m_specialArr;

  // Storage for Information gathered during Parsing
  //-----------------------------------------------------

  /** Display options. */
  protected PvDisplayOption m_displayOption;

  /** Geometry options. */
  protected BitSet m_geometryOption;

// Methods:

// Option Settings
//------------------------------------------------------------

  /** 
   * Inquire whether optimized geometry storage is enabled.
   */
  public boolean isEnabledOptimization() {
    return m_bIsEnabledOptimization;
  }

  /** 
   * Set option to read special geometry types from data
   * instead of PJvxSource. 
   * The parameter may e.g. single out a surface patch set of
   * according connectivity.
   */
  public void setGeometryOption(BitSet option) {
    // The bit set is stored as given, not copied, so later changes by the caller are seen here.
    m_geometryOption = option;
  }


// Input
// ------------------------------------------------------------------

  /**
   * Loads geometries from buffer reader data by parsing.
   * Geometries are stored in a PgJvxSrc or its derivative.
   * <br> Derived class must implement.
   * @param br BufferedReader of loaded file.
   * @return one or more readly allocated and filled geometries.
   */
  public PgJvxSrc[] read(BufferedReader br) {
    // Base behaviour returns the last stored array, or null if nothing was loaded yet; a subclass
    // must replace this to actually parse.
    return m_geomArr;
  }

  /**
   * Loads geometries from data input data by parsing.
   * The base class implemenation does not support this option.
   * <br> Derived class may implement.
   * @param dis DataInputStream of loaded file.
   * @return one or more readly allocated and filled geometries.
   */
  public PgJvxSrc[] read(DataInputStream dis) {
    PsDebug.error("method not implemented yet.");
    // Null signals failure in the same way load treats a null read result.
    return null;
  }

  /**
   * Load geometries from buffered reader data by parsing.
   * @return true if geometries have been read.
   */
  public boolean load(BufferedReader br) {
    // The reader is handed on unchanged; the base read returns whatever m_geomArr already holds,
    // so without a subclass this keeps the previous result rather than clearing it.
    m_geomArr = read(br);
    // A null result from read counts as failure; an empty array still counts as success here.
    if (m_geomArr == null)
      return false;
    return true;
  }

  /**
   * Return parsed animation geometries of last read file.
   * Derived class may implement.
   * @return animation geoms if derived class loads animation geoms.
   * Returns null if derived class does not load animation geoms.
   */
  public PgJvxSrc[][] getAnimations() {
    return m_animArr;
  }

  /**
   * Return parsed geometries of last read file.
   * Derived class must implement.
   * @return  geometries if derived class loads geoms,
   * return null if derived class loads animation geoms.
   */
  public PgJvxSrc[]  getGeometries() {
    return m_geomArr;
  }

  /**
   * Return the specialized geometries.
   * @return specialized geometries, may be null.
   */
  public PgGeometryIf[]  getSpecializedGeometries() {
    return m_specialArr;
  }

  /**
   * Retrieve the display options of read geometry.
   * Derived class must implement.
   */
  public PvDisplayOption getDisplayOption() {
    return m_displayOption;
  }

  /**
   * Set display options.
   * @param option display options.
   */
  public void setDisplayOption(PvDisplayOption option) {
    m_displayOption= option;
  }


// Output
// ------------------------------------------------------------------

  /**
   * Set animation flag for loading animation.
   * Derived class may implement in case it supports animations.
   */
  public void setAnimation(boolean flag) {
    m_bIsAnimation = flag;
  }

  /**
   * Inquire animation flag for loading animation.
   * Derived class may implement in case it supports animations.
   * @return true loading is animation.
   */
  public boolean isAnimation() {
    return m_bIsAnimation;
  }

  /**
   * Store file to.
   * @param geomArr array of geometries of length 1 or animations frames.
   * @return true on success
   */
  public boolean write(Writer wr, PgJvxSrc[] geomArr) throws IOException {
    // Null, empty, or a null first entry all report missing geometry before the unsupported-format
    // error, so callers see the more specific warning.
    if(geomArr == null || geomArr.length == 0 || geomArr[0]==null) {
      PsDebug.warning("missing geometry");
      return false;
    }
    PsDebug.error("method not implemented yet.");
    return false;
  }

  /**
   * Write file. Derived importers may implement.
   * @param geomArr array of geometries of length 1 or animations frames.
   * @return true on success
   */
  public boolean write(DataOutputStream dos, PgJvxSrc[] geomArr) throws IOException {
    // Same input guard as the Writer variant; only the first entry is checked, later frames may
    // still be null.
    if(geomArr == null || geomArr.length == 0 || geomArr[0]==null) {
      PsDebug.warning("missing geometry");
      return false;
    }
    PsDebug.error("method not implemented yet.");
    return false;
  }
}
