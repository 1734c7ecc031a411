package jv.number;

import java.awt.Color;

import jv.object.PsDebug;
import jv.object.PsObject;
import jv.object.PsUpdateIf;
import jv.vecmath.PuData;

/**
*	This class is a model for color constants and calculations.
*	Colors are stored as integer components with HSV or RGB space in mind.
*	To get the values as integer use getEntry().
*	To get the values as Color use the method getColor().<br>
*	All color components are stored as integer values in the range 0 to 255.
*/
public final class PdColor extends PsObject {

	private static final int MIN_VALUE = 0;
	private static final int MAX_VALUE = 255;
	private static final int m_numDefColors = 3;

	/** Storage for colors as integer values. */
	protected int m_data[];

	/** Flag whether the color is enabled. */
	protected boolean m_enabled = true;

	/** Flag whether the alpha value is used. */
	protected boolean m_bHasAlpha;
	/**
	 * Reported by getAlpha() only while m_bHasAlpha is set.
	 */
	protected int m_alpha;

	///////////////////////////////////////////////////
	//	construction and initialization				//
	///////////////////////////////////////////////////
	/** 
	* Construct default color with three components and without alpha.
	* The size can be changed via the method setSize().
	*/
	public PdColor() {
		this(3, false);
	}

	/**
	* Construct color with given number of components.
	* Use setColor() to get a color as Color or set() to set a value of three integers 
	* in the range 0 to 255 as the R, G and B components of a color.
	* The size can be changed via the method setSize().
	* @param size: is the number of components of the color.
	* @param hasAlpha: allow manipulation of transparency component.
	*/
	public PdColor(int size, boolean hasAlpha) {
		// Alpha and size must be set before init(), because setConstant() walks m_data.
		enableAlpha(hasAlpha);
		setSize(size);
		init();
	}

	/**
	 * The parent is optional. The color starts with three components and no alpha.
	 */
	public PdColor(String name, PsUpdateIf parent) {
		setName(name);
		if (parent != null)
			setParent(parent);
		enableAlpha(false);
		setSize(3);
		init();
	}

	/**
	*	Set initial default values.
	*/
	public void init() {
		super.init();
		setConstant(0);
	}

	///////////////////////////////////////////////////
	//	color creation and conversion					//
	///////////////////////////////////////////////////
	/** 
	* Create a color integer from separated alpha, R, G, B bytes. 
	* @param alpha,r,g,b: are in the range 0 to 255, giving the alpha, red, green and blue component.
	*/
	public static int getColor(int alpha, int r, int g, int b) {
		// Components are not masked, so values outside 0 to 255 spill into neighbouring bytes. An
		// alpha of 255 sets bit 31 and makes the result negative. For example,
		// (255,0x12,0x34,0x56) gives 0xFF123456.
		return alpha << 24 | r << 16 | g << 8 | b;
	}

	/** 
	* Create a color integer from bytes, whereas alpha is in a separate variable.
	* @param alpha: is in the range 0 to 255 as the alpha component of a color.
	* @param rgb is an array containing values in the range 0 to 255, giving the red,
	* green and blue component of a color.
	*/
	public static int getColor(int alpha, int rgb[]) {
		return alpha << 24 | rgb[0] << 16 | rgb[1] << 8 | rgb[2];
	}

	/** 
	* Create a Color from separated bytes given in the values array. 
	*/
	public Color getColor() {
		// Color rejects components outside 0 to 255 with an IllegalArgumentException, so the
		// stored values must stay in that range.
		if (m_data.length < 3) {
			PsDebug.warning("too small number of components == "+getSize());
			return null;
		}
		Color aColor = new Color(m_data[0], m_data[1], m_data[2]);
		return aColor;
	}

	/** 
	* Set the red, green and blue components from the given color.
	* @param aColor: is the color to take the components from.
	*/
	public void setColor(Color aColor) {
		if (aColor == null) {
			PsDebug.warning("missing aColor");
			return;
		}
		// getRGB() returns ARGB. Its alpha byte is discarded and m_alpha is left unchanged.
		int argb = aColor.getRGB();
		set((argb >> 16) & 0xff, (argb >> 8) & 0xff, argb & 0xff);
		updatePanels(this);
	}

	/**
	* Check if this can be considered to be equal to the given aColor.
	* @param aColor is the color to compare with this.
	* @return true when this color is equal to the given aColor.
	*/
	public boolean equals(Color aColor) {
		int size = m_data.length;
		// An empty color counts as equal to null. Only red, green and blue are compared, and extra
		// components and alpha are ignored.
		if ((aColor == null) && (size == 0))
			return true;
		else if (aColor == null)
			return false;
		else if (size < 3)
			return false;
		else if (getRed() == aColor.getRed() 
			  && getGreen() == aColor.getGreen() 
			  && getBlue() == aColor.getBlue())
			return true;
		else
			return false;
	}

	/**
	* Check if this can be considered to be equal to the given aColor.
	* @param aColor is the color to compare with this.
	* @return true when this color is equal to the given aColor.
	*/
	public boolean equals(PdColor aColor) {
		int size = m_data.length;
		if ((aColor == null) && (size == 0))
			return true;
		else if (aColor == null)
			return false;
		else if (size != aColor.getSize())
			return false;
		
		// Only the components are compared. The alpha flag and value play no part.
		for (int i=size-1; i>= 0; i--) {
			if (m_data[i] != aColor.m_data[i])
				return false;
		}
		return true;
	}

	/** get red component in the range 0 to 255 */
	public int getRed() {
		if (m_data.length < 1)
			return 0;
		return m_data[0];
	}

	/** get green component in the range 0 to 255 */
	public int getGreen() {
		if (m_data.length < 2)
			return 0;
		return m_data[1];
	}

	/** get blue component in the range 0 to 255 */
	public int getBlue() {
		if (m_data.length < 3)
			return 0;
		return m_data[2]; 
	}

	/** get alpha component in the range 0 to 255 */
	public int getAlpha() {
		// This returns 0 while alpha is disabled, even if m_alpha holds a value.
		if (m_bHasAlpha == false)
			return 0;
		return m_alpha;
	}

	/** 
	* get grey component in the range 0 to 255 
	* (if color has only one component)
	*/
	public int getGrey() {
		// Only single-component colors have a grey value; all others return 0.
		if (m_data.length != 1)
			return 0;
		return m_data[0];
	}

	/** get array entry at index aIndex */
	public int getEntry(int aIndex) {
		// An out-of-range index only warns and yields 0.
		if (aIndex < 0 || m_data.length <= aIndex)
			PsDebug.warning("index="+aIndex+" out of range");
		else
			return m_data[aIndex];
		return 0;
	}

	/** set array entry at index aIndex */
	public void setEntry(int aIndex, int aValue) {
		if (aIndex < 0 || m_data.length <= aIndex)
			PsDebug.warning("index="+aIndex+" out of range");
		else
			m_data[aIndex] = aValue;
	}

	/** set array entry at index aIndex from a value in the range 0 to 1 */
	public void setEntry(int aIndex, double aValue) {
		// The value is rounded to nearest. For example, 0.5 gives 127.5 + 0.5, stored as 128.
		setEntry(aIndex, (int)((MAX_VALUE * aValue) + 0.5));
	}

	/** get index of maximum entry */
	public int indexOfMax() {
		// Ties keep the first index. An empty or all-zero color yields 0.
		int index = 0;
		int max = 0;
		for (int i=0; i<m_data.length; i++) {
			if (m_data[i] > max) {
				max = m_data[i];
				index = i;
			}
		}	
		return index;
	}

	/** get index of minimum entry */
	public int indexOfMin() {
		int index = 0;
		// The scan starts at 255, so an all-255 or empty color yields index 0.
		int min = 255;
		for (int i=0; i<m_data.length; i++) {
			if (m_data[i] < min) {
				min = m_data[i];
				index = i;
			}
		}	
		return index;
	}

	/** get maximum entry */
	public int max() {
		// An empty color yields 0 here and 255 in min().
		int max = 0;
		for (int i=0; i<m_data.length; i++) {
			if (m_data[i] > max)
				max = m_data[i];
		}
		return max;
	}

	/** get minimum entry */
	public int min() {
		int min = 255;
		for (int i=0; i<m_data.length; i++) {
			if (m_data[i] < min)
				min = m_data[i];
		}
		return min;
	}

	/**
	* this = (factor1*aColor2 + factor2*aColor1), clamped to the range 0 to 255.
	* Negative factors are replaced by their absolute values.
	* @param factor1, factor2: are the weights of the two colors.
	*/
	public void blend(double factor1, PdColor aColor2, double factor2, PdColor aColor1) {
		if (factor1 < 0)
			factor1 = -factor1;
		if (factor2 < 0)
			factor2 = -factor2;
		// The loop runs over this color's size, so both sources need at least as many components.
		// Sums are truncated before clamping. For example, 0.5*200 + 0.5*100 = 150.
		for (int i=0; i<m_data.length; i++) {
			int col = (int)(factor1 * aColor2.m_data[i] + factor2 * aColor1.m_data[i]);
			if (col <= MIN_VALUE)
				m_data[i] = MIN_VALUE;
			else if (col >= MAX_VALUE)
				m_data[i] = MAX_VALUE;
			else
				m_data[i] = col;
		}
	}

	/** this = (aBase + factor*aColor), clamped to the range 0 to 255. */
	public void blendBase(PdColor aBase, double factor, PdColor aColor) {
		// aBase is passed as the first color with weight 1.0.
		blend(1.0, aBase, factor, aColor);
	}

	/**
	* Blend two color integers component wise including alpha,
	* each component clamped above at 255.
	*/
	public static int blend(double factor1, int argb1, double factor2, int argb2) {
		int CA = (int)(factor1 * ((argb1 >> 24) & 0xff) + factor2 * ((argb2 >> 24) & 0xff));
		int CR = (int)(factor1 * ((argb1 >> 16) & 0xff) + factor2 * ((argb2 >> 16) & 0xff));
		int CG = (int)(factor1 * ((argb1 >> 8)  & 0xff) + factor2 * ((argb2 >> 8)  & 0xff));
		int CB = (int)(factor1 * ((argb1)       & 0xff) + factor2 * ((argb2)       & 0xff));
		if (CA > 0xff)
			CA = 0xff;
		if (CR > 0xff)
			CR = 0xff;
		if (CG > 0xff)
			CG = 0xff;
		if (CB > 0xff)
			CB = 0xff;
		return (CA<<24) | (CR<<16) | (CG<<8) | CB;
	}

	/**
	* Blend two colors, each component clamped above at 255.
	* Negative factors are replaced by their absolute values.
	* @return null if one of the colors is missing.
	*/
	public static Color blend(double factor1, Color aColor1, double factor2, Color aColor2) {
		if (aColor1 == null || aColor2 == null)
			return null;
		if (factor1 < 0)
			factor1 = -factor1;
		if (factor2 < 0)
			factor2 = -factor2;
		int rgb1 = aColor1.getRGB();
		int rgb2 = aColor2.getRGB();
		int CR = (int)(factor1 * ((rgb1 >> 16) & 0xff) + factor2 * ((rgb2 >> 16) & 0xff));
		int CG = (int)(factor1 * ((rgb1 >> 8)  & 0xff) + factor2 * ((rgb2 >> 8)  & 0xff));
		int CB = (int)(factor1 * ((rgb1)       & 0xff) + factor2 * ((rgb2)       & 0xff));
		if (CR > 0xff)
			CR = 0xff;
		if (CG > 0xff)
			CG = 0xff;
		if (CB > 0xff)
			CB = 0xff;
		return new Color(CR, CG, CB);
	}

	///////////////////////////////////////////////////
	//	color enabling									//
	///////////////////////////////////////////////////
	/** check if enabled */
	public boolean isEnabled() { return m_enabled; }

	/** enable color and update panels on change */
	public void setEnabled(boolean enabled) {
		// Panels are updated only when the flag actually changes.
		if (m_enabled == enabled)
			return;
		m_enabled = enabled;
		updatePanels(this);	
	}

	///////////////////////////////////////////////////
	//	geometry and dimension							//
	///////////////////////////////////////////////////
	public boolean hasAlpha() {
		return m_bHasAlpha; 
	}

	/** 
	* enable alpha component.
	*/
	public void enableAlpha(boolean enable) {
		m_bHasAlpha = enable;
	}

	/** set alpha component in range 0 to 255. */
	public void setAlpha(int alpha) {
		m_alpha = alpha;
	}

	public void setAlpha(double val) {
		// The value is rounded to nearest: 1.0 gives 255.
		setAlpha((int)((MAX_VALUE * val) + 0.5));
	}

	/** get the number of components. */
	public int getSize() {
		return m_data.length;
	}

	/**
	* Set the number of components.
	* @param numComponents: is the number of components which shall be set.
	*/
	public void setSize(int numComponents) {
		// The array is reallocated only when the size actually changes.
		if (m_data == null || m_data.length != numComponents)
			m_data = PuData.realloc(m_data, numComponents);
	}

	///////////////////////////////////////////////////
	//	values and data arrays							//
	///////////////////////////////////////////////////
	/** set data area to constant color */
	public void setConstant(int aValue) {
		for (int i=0; i<m_data.length; i++)
			m_data[i] = aValue;
	}

	/**
	* Set the three color components.
	* @param v0,v1,v2: the color components with v0 = red, v1 = green and v2 = blue.
	*/
	public void set(int v0, int v1, int v2) {
		// With fewer than three components nothing is changed.
		if (m_data.length < 3)
			PsDebug.warning("too small number of components == "+getSize());
		else {
			m_data[0] = v0;
			m_data[1] = v1;
			m_data[2] = v2;
		}
	}

	/**
	* Set the three color components and the alpha value.
	* @param v0,v1,v2: the color components with v0 = red, v1 = green and v2 = blue.
	* @param alpha: the transparency.
	*/
	public void set(int v0, int v1, int v2, int alpha) {
		set(v0,v1,v2);
		setAlpha(alpha);
	}

	/** Set a value to value0. */
	public void set(int value) {
		// Only the first component is set; the others are left unchanged.
		if (m_data.length < 1)
			PsDebug.warning("too small number of components == "+getSize());
		else
			m_data[0] = value;
	}

	public void set(double v0, double v1, double v2) {
		set((int)((MAX_VALUE * v0) + 0.5),
			(int)((MAX_VALUE * v1) + 0.5),
			(int)((MAX_VALUE * v2) + 0.5));
	}

	public void set(double v0, double v1, double v2, double v3) {
		set(v0, v1, v2);
		setAlpha(v3);
	}
	
	public void set(double value) {
		set((int)((MAX_VALUE * value) + 0.5));
	}
	
	/**
	* Copy values to array aValues.
	* @param aValues: is an array.
	* @param num_Obs: must be the number of color components to copy.
	*/
	public void copy(int aValues[], int num_Obs) {
		if (aValues == null) {
			PsDebug.warning("missing argument array");
			return;
		}
		// An exact size match is required; a larger destination is also refused.
		if (m_data.length != num_Obs) {
			PsDebug.warning("missing space in destination");
			return;
		}
		System.arraycopy(m_data, 0, aValues, 0, num_Obs);
	}

	/**
	* Set values from array aValues with entries in the range 0 to 1.
	* @param aValues: is an array.
	* @param num_Obs: must be the number of color components to copy.
	*/
	public void copy(double aValues[], int num_Obs) {
		if (aValues == null) {
			PsDebug.warning("missing argument array");
			return;
		}
		if (m_data.length != num_Obs) {
			PsDebug.warning("missing space in destination");
			return;
		}
		// The value is truncated, not rounded as in setEntry(). For example, 0.5 gives 127.
		for (int i=0; i<num_Obs; i++)
			m_data[i] = (int)(MAX_VALUE * aValues[i]);
	}

	/**
	* Copy the passed dataSrc data into destination dataDest.
	* This only works, if both fields (destination and source) are of sufficient size.
	* Warning if copying to destination is impossible.
	*	No size change happens.
	*	@return true when successfull otherwise false.
	*	@param dataDest: destination to where the values shall be copied.
	*	@param destPos: position inside destination from where to start inserting source.
	*	@param dataSrc: source from where to copy the values.
	*	@param srcPos: position inside source from where to start copying values.
	*	@param num_Obs: the number of values to copy. 
	*/
	public static boolean copy(Color dataDest[], int destPos,
						Color dataSrc[], int srcPos, int num_Obs) {
		if (dataDest == null || dataDest.length < destPos + num_Obs) {
			PsDebug.warning("missing space in dataDest");
			return false;
		}
		else if (dataSrc == null || dataSrc.length < srcPos + num_Obs) {
			PsDebug.warning("missing space in dataSrc", dataSrc);
			return false;
		}
		// References are copied, so both arrays share the same Color instances.
		for (int i=0; i<num_Obs; i++)
			dataDest[destPos+i] = dataSrc[srcPos+i];
		return true;
	}

	/**
	* Copy the values of the passed dataSrc colors into the colors of destination dataDest.
	* This only works, if both fields (destination and source) are of sufficient size.
	* Warning if copying to destination is impossible.
	*	No size change happens.
	*	@return true when successfull otherwise false.
	*	@param dataDest: destination to where the values shall be copied.
	*	@param destPos: position inside destination from where to start inserting source.
	*	@param dataSrc: source from where to copy the values.
	*	@param srcPos: position inside source from where to start copying values.
	*	@param num_Obs: the number of values to copy. 
	*/
	public static boolean copy(PdColor dataDest[], int destPos,
						PdColor dataSrc[], int srcPos, int num_Obs) {
		if (dataDest == null || dataDest.length < destPos + num_Obs) {
			PsDebug.warning("missing space in dataDest");
			return false;
		}
		else if (dataSrc == null || dataSrc.length < srcPos + num_Obs) {
			PsDebug.warning("missing space in dataSrc", dataSrc);
			return false;
		}
		// The destination entries must already exist. Values are copied into them, and each
		// entry's size must match its source.
		for (int i=0; i<num_Obs; i++)
			dataDest[destPos+i].copy(dataSrc[srcPos+i]);
		return true;
	}

	/*
	* Copy data from aColor to this.
	* @param aColor: is the instance to copy to this.
	*/
	public void copy(PdColor aColor) {
		if (aColor == null) {
			PsDebug.warning("missing argument color");
			return;
		}
		int size = aColor.getSize();
		if (m_data.length != size) { 
			PsDebug.warning("argument color has different size");
			return;
		}
		// The alpha flag is copied, but the m_alpha value is not.
		m_bHasAlpha 	= aColor.m_bHasAlpha;
		System.arraycopy(aColor.m_data, 0, m_data, 0, size);
		super.copy(aColor);
	}

	/*
	* Create a real copy of aColor.
	* @param aColor: is the instance to copy.
	*/
	public static PdColor copyNew(PdColor aColor) {
		if (aColor == null) {
			PsDebug.warning("missing argument color");
			return null;
		}
		// The new instance gets the same size, so the size check in copy() passes.
		PdColor auNewColor = new PdColor(aColor.getSize(), aColor.m_bHasAlpha);
		auNewColor.copy(aColor);
		return auNewColor;
	}

	/**
	* Create a new array containing copies of the given colors.
	* @param aColor: is the array to copy.
	*/
	public static PdColor[] copyNew(PdColor aColor[]) {
		if (aColor == null) {
			PsDebug.warning("missing argument");
			return null;
		}
		return copyNew(aColor, aColor.length);
	}

	/**
	* Create a new array containing copies of the given colors.
	* @param aColor: is the array to copy.
	* @param v_data: the number of colors to copy.
	*/
	public static PdColor[] copyNew(PdColor aColor[], int v_data) {
		if (aColor == null) {
			PsDebug.warning("missing argument");
			return null;
		}
		// v_data must not exceed aColor.length. Null entries yield null entries with a warning.
		PdColor auNew[] = new PdColor[v_data];
		for (int i=0; i<v_data; i++)
			auNew[i] = copyNew(aColor[i]);
		return auNew;
	}

	/**
	* Create a new array containing the given colors.
	* @param aColor: is the array to copy.
	* @param v_data: the number of colors to copy.
	*/
	public static Color[] copyNew(Color aColor[], int v_data) {
		if (aColor == null) {
			PsDebug.warning("missing argument");
			return null;
		}
		Color auNew[] = new Color[v_data];
		for (int i=0; i<v_data; i++)
			auNew[i] = aColor[i];
		return auNew;
	}


	/**
	* Create a new array containing the given colors.
	* @param aColor: is the array to copy.
	*/
	public static Color[] copyNew(Color aColor[]) {
		if (aColor == null) {
			PsDebug.warning("missing argument");
			return null;
		}
		return copyNew(aColor, aColor.length);
	}

	/**
	* Create the result of this method as unique clone of this instance.
	* @return clone of this instance.
	*/
	public Object clone() {
		PdColor aClone = (PdColor)super.clone();
		if (aClone != null)
			aClone.m_data = (int[])m_data.clone();
		return aClone;
	}

	///////////////////////////////////////////////////
	//	color array handling							//
	///////////////////////////////////////////////////
	public static Color[] realloc(Color aColor[], int v_data) {
		// The same array is returned when the length already matches. Added slots are filled with
		// black.
		if (aColor != null && aColor.length == v_data)
			return aColor;
		Color auNew[] = new Color[v_data];
		int min = 0;
		if (aColor != null) {
			min = Math.min(aColor.length, v_data);
			if (min != 0)
				System.arraycopy(aColor, 0, auNew, 0, min);
		}
		for (int i=min; i<v_data; i++)
			auNew[i] = Color.black;
		return auNew;
	}

	/**
	* Realloc drops the residual values which can not fit into the smaller field.
	* @param oldSize: the number of colors of the resulting array.
	* @param newSize: the number of components of each color.
	*/
	public static PdColor[] realloc(PdColor aColor[], int oldSize, int newSize) {
		return realloc(aColor, oldSize, newSize, false);
	}

	/**
	* Realloc drops the residual values which can not fit into the smaller field.
	* @param oldSize: the number of colors of the resulting array.
	* @param newSize: the number of components of each color.
	*/
	public static PdColor[] realloc(PdColor aColor[], int oldSize, int newSize, boolean hasAlpha) {
		// The existing array is reused and each entry is resized in place, so all entries must be
		// non-null. oldSize is the array length and newSize is the number of components per color.
		if (aColor != null && aColor.length == oldSize) {
			// Use same array if length already correct.
			for (int i=0; i<aColor.length; i++) {
				aColor[i].enableAlpha(hasAlpha);
				aColor[i].setSize(newSize);
			}
			return aColor;
		}
		PdColor auNew[] = new PdColor[oldSize];
		int min = 0;
		if (aColor == null)
			min = 0;
		else {
			min = Math.min(aColor.length, oldSize);
			// Only references are copied, so the entries resized below are shared with the old
			// array.
			System.arraycopy(aColor, 0, auNew, 0, min);
		}
		for (int i=0; i<min; i++) {
			if (auNew[i].m_bHasAlpha != hasAlpha)
				auNew[i].enableAlpha(hasAlpha);
			if (auNew[i].getSize() != newSize)
				auNew[i].setSize(newSize);
		}
		for (int i=min; i<oldSize; i++)
			auNew[i] = new PdColor(newSize, hasAlpha);
		return auNew;
	}

	///////////////////////////////////////////////////
	//	color conversions								//
	///////////////////////////////////////////////////
	/** Determine string representation of color. */
	public static String toString(Color aColor, String aSeparator) {
		if (aColor == null)
			return null;
		int argb = aColor.getRGB();
		// Alpha is omitted. For example, orange with "," gives "255,200,0".
		return (new StringBuffer()).append(argb >> 16 & 0xff).
				append(aSeparator).append(argb >> 8 & 0xff).
				append(aSeparator).append(argb & 0xff).toString();
	}

	/** Determine float string representation of color. */
	public static String toStringAsFloat(Color aColor, String seps) {
		if (aColor == null)
			return null;
		// For example, 255 gives 1.0 and 128 gives 0.5019608.
		float denom = 255F;
		int argb = aColor.getRGB();
		return
			String.valueOf((float)(argb >> 16 & 0xff)/denom)+seps+
			String.valueOf((float)(argb >> 8 & 0xff)/denom)	+seps+
			String.valueOf((float)(argb & 0xff)/denom);
	}

	/**
	* Convert from HSV to standard RGB.
	* @param rgb: is the resulting rgb that shall be stored in target.
	* @param hsv: is the source color in hsv geometry.
	*/
	public static void hsv2rgb(PdColor rgb, PdColor hsv) {
		rgb.setColor(hsv2rgb(hsv.m_data[0], hsv.m_data[1], hsv.m_data[2]));
	}

	/**
	* Convert from HSV to standard RGB.
	* @param hsv: is the source color in hsv geometry.
	*/
	public static Color hsv2rgb(Color hsv) {
		return hsv2rgb(hsv.getRed(), hsv.getGreen(), hsv.getBlue());
	}

	/**
	* Convert from HSV to standard RGB.
	*/
	public static Color hsv2rgb(int h, int s, int v) {
		return new Color(hsv2rgbAsInt(h, s, v));
	}

	/**
	* Convert from HSV to an opaque RGB color integer.
	* All components are in the range 0 to 255.
	*/
	public static int hsv2rgbAsInt(int oH, int oS, int oV) {
		// The result is always opaque, because the top byte is set in every branch.
		int alpha = 0xff000000;
		// Zero saturation yields a grey of value V, and the hue is ignored.
		if (oS == 0)
			return alpha | (oV << 16) | (oV << 8) | oV;
		// Hue 0 to 255 is scaled by 6/256, so the sector index stays in 0 to 5. For example,
		// oH=128 gives h=3.0, which is sector 3 with fract 0. The default branch is reached only
		// for a hue outside 0 to 255.
		float h = (float)(oH * 6.0 / 256.0);	// Hue scaled to the six sectors.
		int index = (int)h;
		float fract = h - index;
		// sv is V*S/255. For example, V=200 and S=255 give sv=200, so apart=0, which is the fully
		// saturated minimum component.
		float sv = (float)(oV * oS / 255.0);
		int apart = (int)(oV - sv);
		int bpart = (int)(oV - fract * sv);
		int cpart = (int)(oV - (1.0 - fract) * sv);

		switch (index) {
			case 0: return alpha | (oV << 16) | (cpart << 8) | apart;
			case 1: return alpha | (bpart << 16) | (oV << 8) | apart;
			case 2: return alpha | (apart << 16) | (oV << 8) | cpart;
			case 3: return alpha | (apart << 16) | (bpart << 8) | oV;
			case 4: return alpha | (cpart << 16) | (apart << 8) | oV;
			case 5: return alpha | (oV << 16) | (apart << 8) | bpart;
			default: return alpha;
		}
	}

	/**
	* Convert from RGB to HSV.
	* @param hsv: is the resulting hsv that shall be stored in target.
	* @param rgb: is the source color in rgb geometry.
	*/
	public static void rgb2hsv(PdColor hsv, PdColor rgb) {
		int max = rgb.max();
		int min = rgb.min();

		// Value is the largest component and saturation is scaled to 0 to 255 with rounding. For
		// example, max=200 and min=50 give (150*255/200)+0.5 = 191.75, stored as 191. The hue
		// below is scaled to the range 0 up to below 256. Both colors need at least three
		// components.
		hsv.m_data[2] = max;
		if (max	== 0)
			hsv.m_data[1] = 0;
		else
			hsv.m_data[1] = (int) ((max-min)*255.0/max + 0.5);
		// A zero saturation covers black and greys. In that case delta is 0, so hue is set to 0
		// instead of dividing.
		if (hsv.m_data[1] == 0)
			hsv.m_data[0] = 0;
		else {
			double d = 0;
			double delta = max-min;
			if (rgb.m_data[0] == max)
				d = (rgb.m_data[1]-rgb.m_data[2])/delta;
			else if (rgb.m_data[1] == max)
				d = 2.0 + (rgb.m_data[2]-rgb.m_data[0])/delta;
			else
				d = 4.0 + (rgb.m_data[0]-rgb.m_data[1])/delta;
			d = d*256.0/6.0;
			// d is negative when red is the maximum and blue exceeds green. Adding 256 wraps it
			// into 0 to 256.
			if (d < 0)
				d = d + 256.0;
			hsv.m_data[0] = (int)d;
		}
	}

	/**
	* Convert a Color from RGB-space to HSL space representation.
	* The resulting color holds hue, lightness and saturation in this order.
	* @param r,g,b: are in the range 0 to 255, giving the red, green and blue component.
	*/
	public static Color rgb2hsl(int r, int g, int b) {
		double red = r/255.0;
		double green = g/255.0;
		double blue = b/255.0;
		double min = Math.min(Math.min(red, green), blue);
		double max = Math.max(Math.max(red, green), blue);
		
		double l = (max + min) / 2.0;
		double s;
		double h;
		
		if (max == min)	{
			s = 0.0;
			h = 0.0;
		}
		else {
			if (l <= 0.5)
				s = (max - min) / (max + min);
			else
				s = (max - min) / (2.0 - max - min);
			
			double delta = max - min;
			
			if (red == max)
				h = (green - blue) / delta;
			else if (green == max)
				h = 2 + (blue - red) / delta;
			else
				h = 4 + (red - green) / delta;
			
			h /= 6.0;
			
			if (h < 0)
				h += 1;
		}
		// The hue, lightness and saturation are returned in the red, green and blue slots of a
		// Color, each truncated to 0 to 255.
		return new Color((int)(h*255), (int)(l*255), (int)(s*255));
	}

	/**
	* Compute a color component from the two HSL helper values for a hue in degrees.
	*	@param n1: is the lower helper value.
	*	@param n2: is the upper helper value.
	*	@param h: is the hue in degrees, shifted once into the range 0 to 360.
	*/
	private static double value(double n1, double n2, double h) {
		// The hue is shifted only once, so it must lie between -360 and 720.
		if (h < 0)
			h += 360;
		if (h > 360)
			h -= 360;	
		if (h < 60)
			return (n1 + (n2-n1)*h/60);
		else if (h < 180)
			return (n2);
		else if (h < 240)
			return (n1 + (n2-n1)*(240-h)/60);
		else 
			return (n1);
	}

	/**
	* Convert from HSL space representation to RGB.
	* The components are expected in the order produced by rgb2hsl(),
	* each in the range 0 to 255.
	*/
	public static Color hsl2rgb(int iH, int iS, int iL) {
		Color aColor;
		double q, p, h;
		double r=0, g=0, b=0;

		// The hue is rescaled from 0 to 255 into degrees. For example, iH=128 gives about 180.7.
		h = iH / 255.0 * 360.0;
		double s = iS/255.0;
		double l = iL/255.0;

		if (s < 0.5)
			q = s * (1 + l);
		else		// Values >= 0.5.
			q = s + l - s * l;
		
		p = 2 * s - q;

		// With zero lightness every component takes the saturation value directly.
		if (l == 0) {
			r = s; 
			g = s; 
			b = s;
		}
		else {
			r = value(p, q, h + 120);	// Hue shift for primary color.
			g = value(p, q, h);
			b = value(p, q, h - 120);
		}
		aColor = new Color((int)(r*255), (int)(g*255), (int)(b*255));
		return aColor;
	}

	/**
	* Convert from YIQ-space representation to RGB.
	* @param y,i,q: are the source values, all in range 0 to 255.
	*/
	public static Color yiq2rgb(int y, int i, int q) {
		double yy = y/255.0;
		// The input 0 to 255 is mapped to -0.596 to +0.596: i=0 gives -0.596 and i=255 gives
		// +0.596.
		double ii = (2*(i/255.0) - 1)*0.596;	// adjust value range 0 to 1 to range -0.6 to +0.6
		double qq = (2*(q/255.0) - 1)*0.522;	//						   -0.5 to +0.5
		// Each result is clamped to 0 to 1, so the Color constructor always receives 0 to 255.
		double r = Math.min(1.0, Math.max(0, yy + 0.956*ii + 0.623*qq));
		double g = Math.min(1.0, Math.max(0, yy - 0.272*ii - 0.648*qq));
		double b = Math.min(1.0, Math.max(0, yy - 1.105*ii + 1.703*qq));
		return new Color((int)(r*255), (int)(g*255), (int)(b*255));
	}

	/** 
	* Convert to YIQ-space representation.
	* @param r,g,b: are the source values red, green and blue
	* all in the range 0 to 255.
	*/
	public static Color rgb2yiq(int r, int g, int b) {
		double rr = r/255.0;
		double gg = g/255.0;
		double bb = b/255.0;
		double y = 0.299*rr + 0.587*gg + 0.114*bb;		// luminance
		// Dividing by 0.596 normalises the result to -1 to 1, and (1+i)/2 maps it to 0 to 1. This
		// is the inverse of the mapping in yiq2rgb().
		double i = (0.596*rr - 0.274*gg - 0.322*bb)/0.596;
		i = (1+i)/2.0;
		double q = (0.211*rr - 0.522*gg + 0.311*bb)/0.522;
		q = (1+q)/2.0;
		return new Color((int)(y*255), (int)(i*255), (int)(q*255));
	}

	/** 
	* Convert from CMYK-space representation to RGB.
	* @param c,m,y,k: are the source values cyan, magenta, yellow and key
	* all in the range 0 to 255.
	*/
	public static Color cmyk2rgb(int c, int m, int y, int k) {
		// For the output of rgb2cmyk() this restores the source. For example, 255-(100+55) = 100.
		return new Color(255 - (c + k), 255 - (m + k), 255 - (y + k));
	}

	/** 
	* Convert to CMYK-space representation.
	* @param r,g,b: are the source values red, green and blue
	* all in the range 0 to 255.
	* @return result field where first 4 entries are according to CMYK.
	*/
	public static int[] rgb2cmyk(int r, int g, int b) {
		int c = 255 - r;
		int m = 255 - g;
		int y = 255 - b;
		// K is the smallest of c, m and y. For example, rgb (100,150,200) gives c,m,y =
		// 155,105,55, so k=55 and the result is 100,50,0,55.
		int k = Math.min(Math.min(c, m), y);

		int cmyk[] = new int[4];
		cmyk[0] = c - k;
		cmyk[1] = m - k;
		cmyk[2] = y - k;
		cmyk[3] = k;

		return cmyk;
	}

	/**
	* Get maximum component for grey shift.
	* @param rgb: is the source color in rgb geometry as 0RGB (HTML notation).
	*/
	public static int getMax(int rgb) {
		// The alpha byte is ignored.
		int CR = (rgb >> 16) & 0xff;	// Component colors.
		int CG = (rgb >> 8) & 0xff;
		int CB = (rgb) & 0xff;

		int max = CR;
		if (CG > max)
			max = CG;
		if (CB > max)
			max = CB;
		return max;
	}

	/**
	* Get minimum component for grey shift.
	* @param rgb: is the source color in rgb geometry.
	*/
	public static int getMin(int rgb) {
		int CR = (rgb >> 16) & 0xff;	// Component colors.
		int CG = (rgb >> 8) & 0xff;
		int CB = (rgb) & 0xff;

		int min = CR;
		if (CG < min)
			min    = CG;
		if (CB < min)
			min    = CB;
		return min;
	}

	/**
	* Get lighter color by moving each component halfway towards white.
	* @param color: is the color to brighten.
	*/
	public static Color brighter(Color color) {
		int rgb = color.getRGB();
		// Each component becomes 127 plus half its value: 0 gives 127 and 255 gives 254, so pure
		// white is never reached.
		return new Color(127 + ((rgb >> 16 & 0xff) >> 1), 
					127 + ((rgb >> 8 & 0xff) >> 1), 
					127 + ((rgb & 0xff) >> 1));
	}

	/** 
	* Calculate slightly modified color.
	* @param rgb: is the source color.
	* @param factor: is the scaling factor in units of 1/256 for all color components:
	*   factor < 255: darker color.
	*   factor > 255: brighter color.
	*/
	public static int getDimmedColor(int rgb, int factor) {
		// Factor 255 returns the input unchanged, yet other factors divide by 256. So 254 applied
		// to 255 gives 253, while 256 reproduces the component exactly.
		if (factor == MAX_VALUE)
			return rgb;
		int rgba = rgb & 0xff000000;	// Fixed alpha value.
		// Only the alpha byte remains, and all color components are zero.
		if (factor <= 0)
			return rgba;
		int CR = (rgb >> 16) & 0xff;
		int CG = (rgb >> 8)  & 0xff;
		int CB = (rgb) 		 & 0xff;

		// For example, CR=200 with factor 128 gives 25600>>8 = 100.
		CR = (factor * CR)>>8;			// with shift we get factor/256.
		CG = (factor * CG)>>8;			// with shift we get factor/256.
		CB = (factor * CB)>>8;			// with shift we get factor/256.

		// With factor at most 255 each product shifted by 8 stays below 256, so clamping is needed
		// only for larger factors.
		if (factor > 255) {
			if (CR > 0xff)
				CR = 0xff;
			if (CG > 0xff)
				CG = 0xff;
			if (CB > 0xff)
				CB = 0xff;
		}
		return rgba | (CR<<16) | (CG<<8) | (CB);
	}

	/**
	* Calculate slightly modified color from array.
	* @param argb: is the source color as array of alpha, red, green and blue.
	* @param factor: is the scaling factor in units of 1/256 for all color components:
	*   factor <= 0: only the alpha value remains.
	*   factor > 255: brighter color.
	*/
	public static int getDimmedColor(int argb[], int factor) {
		// The array holds alpha, red, green and blue at indices 0 to 3. The alpha is shifted
		// unmasked.
		int rgba = argb[0]<<24;		// Fixed alpha value.
		if (factor <= 0)
			return rgba;
		int CR = argb[1];
		int CG = argb[2];
		int CB = argb[3];

		// With factor 255 the components are packed without scaling or clamping.
		if (factor == MAX_VALUE)
			return rgba | (CR<<16) | (CG<<8) | (CB);

		CR = (factor * CR)>>8;				// with shift we get factor/256.
		CG = (factor * CG)>>8;				// with shift we get factor/256.
		CB = (factor * CB)>>8;				// with shift we get factor/256.

		if (factor > MAX_VALUE) {
			if (CR > 0xff)
				CR = 0xff;
			if (CG > 0xff)
				CG = 0xff;
			if (CB > 0xff)
				CB = 0xff;
		}
		return rgba | (CR<<16) | (CG<<8) | (CB);
	}

	/**
	* Calculate slightly modified color. Same as combination of getRGB() and new Color().
	* @param aColor: is the original color.
	* @param fact: is the scaling factor in units of 1/256 for all color components:
	*   fact < 255: darker color.
	*   fact > 255: brighter color.
	*/
	public static Color getDimmedColor(Color aColor, int fact) {
		int rgb = 0,		// Temporary value storage.
			CR, CG, CB;

		// Factor 255 returns the same instance, not a copy.
		if (fact == MAX_VALUE)
			return aColor;
		// Unlike the integer variants, this returns opaque black and drops the alpha.
		if (fact <= 0)
			return Color.black;

		rgb = aColor.getRGB();

		int rgba = rgb & 0xff000000;	// Fixed alpha value.
		CR = (rgb >> 16) & 0xff;
		CG = (rgb >> 8)  & 0xff;
		CB = (rgb) & 0xff;

		CR = (fact * CR)>>8; 		// shift means producing fact/256.
		CG = (fact * CG)>>8; 		// shift means producing fact/256.
		CB = (fact * CB)>>8; 		// shift means producing fact/256.

		if (fact > 1) {
			if (CR > 0xff)
				CR = 0xff;
			if (CG > 0xff)
				CG = 0xff;
			if (CB > 0xff)
				CB = 0xff;
		}
		// Color(int) builds an opaque color, so the alpha bits kept in rgba do not carry over.
		Color aNewColor = new Color(0xffffffff & (rgba | (CR<<16) | (CG<<8) | (CB)));
		return aNewColor;
	}

	/**
	* Calculate slightly modified or totally new color.
	* @param rgb: is the original color.
	* @param fact: is the scaling factor for all color components:
	*   fact < 1: darker color.
	*   fact > 1: brighter color.
	*/
	public static int getDimmedColor(int rgb, double fact) {
		int rgba,		// Temporary value storage.
			CR, CG, CB;

		if (fact == 1.0)
			return rgb;
		rgba = rgb & 0xff000000;	// Fixed alpha value.
		if (fact <= 0.0)
			return rgba;
		// Components are truncated. For example, 0.5 applied to 255 gives 127.
		CR = (int)(fact * ((rgb >> 16) & 0xff));
		CG = (int)(fact * ((rgb >> 8)  & 0xff));
		CB = (int)(fact * ((rgb)	   & 0xff));

		if (fact > 1) {
			if (CR > 0xff)
				CR = 0xff;
			if (CG > 0xff)
				CG = 0xff;
			if (CB > 0xff)
				CB = 0xff;
		}
		return rgba | (CR<<16) | (CG<<8) | (CB);
	}

	/** 
	* Calculate slightly modified or totally new color. Same as combination of getRGB() and new Color().
	* @param aColor: is the original color.
	* @param factor: is the shading factor between black and the original color.
	*/
	public static Color getDimmedColor(Color aColor, double factor) {
		// For example, factor 0.5 gives 128, and factor 1.0 gives 255, which returns aColor
		// itself.
		return getDimmedColor(aColor, (int)((MAX_VALUE * factor)+0.5));
	}

	/**
	* Calculate modified color where each component is multiplied by factor and
	* offset is added, clamped to the range 0 to 255.
	* Same as combination of getRGB() and new Color().
	* @param aColor: is the original color.
	* @param factor: is the scaling factor of the color components.
	* @param offset: is the value to add to each color component.
	*/
	public static Color getDimmedColor(Color aColor, double factor, double offset) {
		int rgb,		// Temporary value storage.
			rgba,		// Fixed alpha value.
			CR, CG, CB;
		
		rgb = aColor.getRGB();
		rgba = rgb & 0xff000000;	// Fixed alpha value.
		
		// For example, factor 0.5 with offset 64 maps 200 to 164. Results are then clamped at both
		// ends.
		CR = (int)(offset + factor*((rgb >> 16) & 0xff));
		CG = (int)(offset + factor*((rgb >> 8)  & 0xff));
		CB = (int)(offset + factor*((rgb)	   & 0xff));

		if (CR < 0)
			CR = 0;
		if (CG < 0)
			CG = 0;
		if (CB < 0)
			CB = 0;
		if (CR > 0xff)
			CR = 0xff;
		if (CG > 0xff)
			CG = 0xff;
		if (CB > 0xff)
			CB = 0xff;
		Color aNewColor = new Color(0xffffffff & (rgba | (CR<<16) | (CG<<8) | (CB)));
		return aNewColor;
	}

	/**
	* Calculate modified color where each component is multiplied by factor and
	* offset is added, clamped to the range 0 to 255.
	* @param rgb: is the original color.
	* @param factor: is the scaling factor of the color components.
	* @param offset: is the value to add to each color component.
	*/
	public static int getDimmedColor(int rgb, double factor, double offset) {
		int CR, CG, CB;
		
		CR = (int)(offset + factor*((rgb >> 16) & 0xff));
		CG = (int)(offset + factor*((rgb >> 8)  & 0xff));
		CB = (int)(offset + factor*((rgb)	   & 0xff));

		if (CR < 0)
			CR = 0;
		if (CG < 0)
			CG = 0;
		if (CB < 0)
			CB = 0;
		if (CR > 0xff)
			CR = 0xff;
		if (CG > 0xff)
			CG = 0xff;
		if (CB > 0xff)
			CB = 0xff;
		return (rgb & 0xff000000) | (CR<<16) | (CG<<8) | CB;
	}

	/**
	* Return color2 if it differs sufficiently from color1 with respect to scale,
	* otherwise aTextColor. Returns color2 if color1 is missing.
	*/
	public static Color getXORColor(Color color1, Color color2, Color aTextColor, int scale) {
		if (color1 == null)
			return color2;
		
		final int MAX_BLOCK = 0xff;
		int rgb1 = color1.getRGB();
		int rgb2 = color2.getRGB();
		int delR = Math.abs((rgb1 >> 16 & MAX_BLOCK) - (rgb2 >> 16 & MAX_BLOCK));
		int delG = Math.abs((rgb1 >> 8  & MAX_BLOCK) - (rgb2 >> 8  & MAX_BLOCK));	// 8 Bits
		int delB = Math.abs((rgb1       & MAX_BLOCK) - (rgb2       & MAX_BLOCK));
		int max  = Math.max(Math.max(delR, delG), delB);
		if (((delR + delG + delB < scale) || 2 * max < scale))
			return aTextColor;
		return color2;
	}

	///////////////////////////////////////////////////
	//	string handling									//
	///////////////////////////////////////////////////
	/** Check and parse string for color value. */
	public static Color parseColor(String aString) {
		Color aColor = null;
		if (aString == null) {
			PsDebug.warning("missing color string.");
			return null;
		}
		try {
			// Only the exact form "#RRGGBB" is accepted. There is no alpha, and six hex digits
			// always fit into an int.
			if (aString.startsWith("#")) {
				if (aString.length() != 7) {
					PsDebug.warning("wrong format in color = "+aString);
					return null;
				}
				int color = Integer.parseInt(aString.substring(1), 16);
				aColor = new Color((color >>> 16) & 0xff, (color >>> 8) & 0xff, color & 0xff);
			}
			else {	// Syntax for colors based on separators.
				char cSeparator = ' ';	// Blank as separator.
				// Separator priority is comma, then semicolon, then blank.
				if (aString.indexOf(",") != -1)
					cSeparator = ',';
				else if (aString.indexOf(";") != -1)
					cSeparator = ';';

				boolean integer = false;
				// A dot anywhere switches all three fields to float parsing. Floats are then
				// expected in 0 to 1, integers in 0 to 255.
				if (aString.indexOf(".") != -1)
					integer = false;	// Float
				else
					integer = true;		// Integer.

				String aField[] = PuString.splitString(aString, cSeparator);
				if (integer == true) {
					int val1 = Integer.parseInt(aField[0]);
					int val2 = Integer.parseInt(aField[1]);
					int val3 = Integer.parseInt(aField[2]);
					aColor = new Color(val1, val2, val3);
				}
				else {
					float val1 = Float.valueOf(aField[0]).floatValue();
					float val2 = Float.valueOf(aField[1]).floatValue();
					float val3 = Float.valueOf(aField[2]).floatValue();
					aColor = new Color(val1, val2, val3);
				}
			}
		}
		catch (NumberFormatException aExc) {
			PsDebug.warning("wrong number format in color = "+aString);
			aColor = null;
		}
		catch (IllegalArgumentException aExc) {
			PsDebug.warning("wrong value in color = "+aString);
			aColor = null;
		}
		catch (ArrayIndexOutOfBoundsException aExc) {
			PsDebug.warning("wrong number of components in color = "+aString);
			aColor = null;
		}
		return aColor;
	}

	/** Get color of the given name, black if the name is missing or unknown. */
	public static Color getColorFromName(String aName) {
		// Null and unknown names both give black.
		if (aName == null || aName.equalsIgnoreCase("black"))
			return Color.black;
		else if (aName.equalsIgnoreCase("white"))
			return Color.white;
		else if (aName.equalsIgnoreCase("red"))
			return Color.red;
		else if (aName.equalsIgnoreCase("blue"))
			return Color.blue;
		else if (aName.equalsIgnoreCase("green"))
			return Color.green;
		else if (aName.equalsIgnoreCase("cyan"))
			return Color.cyan;
		else if (aName.equalsIgnoreCase("darkGray") || aName.equalsIgnoreCase("darkGrey"))
			return Color.darkGray;
		else if (aName.equalsIgnoreCase("gray") || aName.equalsIgnoreCase("grey"))
			return Color.gray;
		else if (aName.equalsIgnoreCase("lightGray") || aName.equalsIgnoreCase("lightGrey"))
			return Color.lightGray;
		else if (aName.equalsIgnoreCase("magenta"))
			return Color.magenta;
		else if (aName.equalsIgnoreCase("orange"))
			return Color.orange;
		else if (aName.equalsIgnoreCase("pink"))
			return Color.pink;
		else if (aName.equalsIgnoreCase("yellow"))
			return Color.yellow;
		return Color.black;
	}

	/**
	* Get color of the given name. Names may be prefixed by "dark", "light" or "bright".
	* @return null if the name is unknown.
	*/
	public static Color parseNamedColor(String aName) {
		Color aColor = parseNamedColor_doIt(aName);
		if (aColor != null)
			return aColor;
		// The full name is tried first, so "darkGray" maps directly. A name such as "darkred"
		// falls back to Color.red.darker().
		if (aName.regionMatches(true, 0, "dark", 0, 4)) {
			Color aBase = parseNamedColor_doIt(aName.substring(4));
			if (aBase != null)
				return aBase.darker();
		}
		else if (aName.regionMatches(true, 0, "light", 0, 5)) {
			Color aBase = parseNamedColor_doIt(aName.substring(5));
			if (aBase != null)
				return aBase.brighter();
		}
		else if (aName.regionMatches(true, 0, "bright", 0, 6)) {
			Color aBase = parseNamedColor_doIt(aName.substring(6));
			if (aBase != null)
				return aBase.brighter();
		}
		return null;
	}

	/** Get color of the given name without prefixes, null if unknown. */
	private static Color parseNamedColor_doIt(String aName) {
		if (aName.equalsIgnoreCase("black"))
			return Color.black;
		else if (aName.equalsIgnoreCase("blue"))
			return Color.blue;
		else if (aName.equalsIgnoreCase("cyan"))
			return Color.cyan;
		else if (aName.equalsIgnoreCase("green"))
			return Color.green;
		else if (aName.equalsIgnoreCase("gray"))
			return Color.gray;
		else if (aName.equalsIgnoreCase("darkGray"))
			return Color.darkGray;
		else if (aName.equalsIgnoreCase("lightGray"))
			return Color.lightGray;
		else if (aName.equalsIgnoreCase("grey"))
			return Color.gray;
		else if (aName.equalsIgnoreCase("darkGrey"))
			return Color.darkGray;
		else if (aName.equalsIgnoreCase("lightGrey"))
			return Color.lightGray;
		else if (aName.equalsIgnoreCase("magenta"))
			return Color.magenta;
		else if (aName.equalsIgnoreCase("orange"))
			return Color.orange;
		else if (aName.equalsIgnoreCase("pink"))
			return Color.pink;
		else if (aName.equalsIgnoreCase("red"))
			return Color.red;
		else if (aName.equalsIgnoreCase("white"))
			return Color.white;
		else if (aName.equalsIgnoreCase("yellow"))
			return Color.yellow;
		return null;
	}

}
