package jvx.loader;

import jv.object.PsObject;

/**
* This class defines parameters of the JavaView compression algorithm.
*/
public class PsJvzConfig extends PsObject {
	// static fields to define resolution constants
	public static final int RESOLUTION_AUTOMATIC= -1;
	/**
	 * These values are mantissa bits used to quantize doubles; AUTOMATIC (-1) and LOSSLESS (0) are
	 * modes, not bit counts.
	 */
	public static final int RESOLUTION_LOSSLESS=   0;
	/**
	 * PsJvzConfig_IP lists these levels in its resolution choice, and the order of that list has
	 * to stay in step with these constants.
	 */
	public static final int RESOLUTION_MEDIUM= 	  12;
	public static final int RESOLUTION_HIGH=	  16;
	public static final int RESOLUTION_INVISIBLE= 20;
	public static final int RESOLUTION_FLOAT=	  24;
	public static final int RESOLUTION_OVERKILL=  32;
	public static final int RESOLUTION_DOUBLE=	  52;
	/**
	 * Every setting in this class is static, so it is shared by all instances and a change made in
	 * any editor affects all of them.
	 */
	protected static int    m_doubleResolution= RESOLUTION_AUTOMATIC;
	
	/**
	 * Vertex and element ordering are off by default; the attribute flags below are on by default.
	 */
	protected static boolean m_bStoreVertexIndices		= false;
	protected static boolean m_bStoreElementIndices		= false;
	protected static boolean m_bStoreVertexColors		= true;
	protected static boolean m_bStoreLocalIndex			= false;
	protected static boolean m_bStoreVertexNormals		= true;
	protected static boolean m_bStoreVertexTextures		= true;
	protected static boolean m_bStoreVertexVF			= true;
	protected static boolean m_bStoreElementColors		= true;
	protected static boolean m_bStoreElementBackColors	= true;
	protected static boolean m_bStoreElementNormals		= true;
	protected static boolean m_bStoreElementTextures	= true;
	protected static boolean m_bStoreElementVF			= true;
	
	/**
	 * This is a compile-time constant that is always false.
	 */
	public static final boolean bSHOW_TIMINGS = false;


	/**
	* Set element normals flag.
	* @param val boolean.
	*/
	public static void setStoreElementNormals(boolean val) {
		m_bStoreElementNormals= val;
	}

	/**
	* Test flag for element normals.
	* @return boolean.
	*/
	public static boolean getStoreElementNormals() {
		return m_bStoreElementNormals;
	}

	/**
	* Set texture element flag.
	* @param val boolean.
	*/
	public static void setStoreElementTextures(boolean val) {
		m_bStoreElementTextures= val;
	}

	/**
	* Test element texture flag.
	* @return boolean.
	*/
	public static boolean getStoreElementTextures() {
		return m_bStoreElementTextures;
	}

	/**
	* Set flag for valueFields defined on elements.
	* @param val boolean.
	*/
	public static void setStoreElementVF(boolean val) {
		m_bStoreElementVF= val;
	}

	/**
	* Test flag for element VF fields.
	* @return boolean.
	*/
	public static boolean getStoreElementVF() {
		return m_bStoreElementVF;
	}




	/**
	* Set local index flag.
	* @param val boolean.
	*/
	public static void setStoreLocalIndex(boolean val) {
		m_bStoreLocalIndex= val;
	}

	/**
	* Test flag of local index.
	* @return boolean.
	*/
	public static boolean getStoreLocalIndex() {
		return m_bStoreLocalIndex;
	}

	/**
	* Set vertex index flag.
	* @param val boolean.
	*/
	public static void setStoreVertexIndices(boolean val) {
		m_bStoreVertexIndices= val;
	}

	/**
	* Set resolution for double coordinate quantization in mantissa bits.
	* @param resolution int.
	*/
	public static void setDoubleResolution(int resolution) {
		// Any int is accepted without a check; the editor shows only the listed constants, and for
		// any other value it leaves the choice unchanged.
		m_doubleResolution= resolution;
	}

	/**
	* Get resolution for double coordinate quantization in mantissa bits.
	* @return int.
	*/
	public static int getDoubleResolution() {
		return m_doubleResolution;
	}

	/**
	* Test vertex index flag.
	* @return boolean.
	*/
	public static boolean getStoreVertexIndices() {
		return m_bStoreVertexIndices;
	}

	/**
	* Set vertex texture flag.
	* @param val boolean.
	*/
	public static void setStoreVertexTextures(boolean val) {
		m_bStoreVertexTextures= val;
	}

	/**
	* Test vertex textures flag.
	* @return boolean.
	*/
	public static boolean getStoreVertexTextures() {
		return m_bStoreVertexTextures;
	}

	/**
	* Set vertex colors flag.
	* @param val boolean.
	*/
	public static void setStoreVertexColors(boolean val) {
		m_bStoreVertexColors= val;
	}

	/**
	* Construct object.
	*/
	public  PsJvzConfig () {
	// If ONLY the current class is instantiated, then call the init() method.
	// init() serves the derivation by subclasses:
	// If a subclass constructor is called, it in turn will call the
	// corresponding init() method.
		if ( this.getClass() == PsJvzConfig.class ) {
			// Subclass constructors call their own init, so running init here only for this exact
			// class keeps it from running twice.
			init();
		}
	}

	/**
	* Test vertex colors flag.
	* @return boolean.
	*/
	public static boolean getStoreVertexColors() {
		return m_bStoreVertexColors;
	}

	/**
	* Initialization.
	*/
	public void init() {
		super.init();
	}

	/**
	* Set element indices flag.
	* @param val boolean.
	*/
	public static void setStoreElementIndices(boolean val) {
		m_bStoreElementIndices= val;
	}

	/**
	* Test element indices flag.
	* @return boolean.
	*/
	public static boolean getStoreElementIndices() {
		return m_bStoreElementIndices;
	}

	/**
	* Set vertex normals flag.
	* @param val boolean.
	*/
	public static void setStoreVertexNormals(boolean val) {
		m_bStoreVertexNormals= val;
	}

	/**
	* Test vertex normals flag.
	* @return boolean.
	*/
	public static boolean getStoreVertexNormals() {
		return m_bStoreVertexNormals;
	}

	/**
	* Set element colors flag.
	* @param val boolean.
	*/
	public static void setStoreElementColors(boolean val) {
		m_bStoreElementColors= val;
	}

	/**
	* Test element colors flag.
	* @return boolean.
	*/
	public static boolean getStoreElementColors() {
		return m_bStoreElementColors;
	}

	/**
	* Set element backColors flag.
	* @param val boolean.
	*/
	public static void setStoreElementBackColors(boolean val) {
		m_bStoreElementBackColors= val;
	}

	/**
	* Test element backColors flag.
	* @return boolean.
	*/
	public static boolean getStoreElementBackColors() {
		return m_bStoreElementBackColors;
	}

	/**
	* Set flag for valueFields defined on vertices.
	* @param val boolean.
	*/
	public static void setStoreVertexVF(boolean val) {
		m_bStoreVertexVF= val;
	}

	/**
	* Test flag for VF fields.
	* @return boolean.
	*/
	public static boolean getStoreVertexVF() {
		return m_bStoreVertexVF;
	}


}
