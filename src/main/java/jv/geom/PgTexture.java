package jv.geom;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;

import jv.number.PdColor;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.objectGui.PsImage;
import jv.vecmath.PdVector;

/**
* Texture Mapping information for surface. Includes any information as path of texture image, suitable sub rectangle
* within image to be mapped onto object as well as some rendering information.
*/
public class PgTexture extends PsObject {

	/**
	* Path of texture image.
	*/
	protected String m_imageName;

	/**
	* Texture image.
	*/
	protected transient Image m_image;

	/**
	* Pixels of the selected sub rectangle of the texture image.
	*/
	protected transient int[] m_pixel;

	/**
	* Minimal value in u-direction in texture image to map onto object.
	*/
	protected PuInteger m_uMin;

	/**
	* Minimal value in v-direction in texture image to map onto object.
	*/
	protected PuInteger m_vMin;

	/**
	* Maximal value in u-direction in texture image to map onto object.
	*/
	protected PuInteger m_uMax;

	/**
	* Maximal value in v-direction in texture image to map onto object.
	*/
	protected PuInteger m_vMax;

	/**
	* Number of repetitions of texture image in u and v direction.
	*/
	protected java.awt.Dimension m_tiling;

	/**
	* Type of filter used for texture pixels.
	*/
	protected int m_filterType;
	public final static int FILTER_DIRECT				= 0;  // direct without filtering.
	public final static int FILTER_LINEAR				= 1;  // linear interpolation
	public final static int FILTER_QUADRATIC			= 2;  // quadratic approximation.

	/**
	* Mode how texture colors are blended with object colors.
	*/
	protected int m_blendingMode;
	public final static int BLEND_REPLACE		= 0;
	public final static int BLEND_MATERIAL		= 1;

	/**
	* Side of object on which texture is to be mapped.
	*/
	protected int m_surfaceSide;

	/**
	* How to deal with areas outside [0,1]x[0,1].
	*/
	protected int m_periodic;

	/**
	* Allow translation of texture image.
	*/
	protected boolean m_bMoveTexture;

	/**
	* Help field for storing original distance between min and max u or v-value when texture is moved.
	*/
	protected java.awt.Dimension m_sector;

	/**
	* Texture image bounds. Array of exactly two 2-dimensional Vectors
	* which tells which part of texture image
	* is to be wrapped around surface.
	*/
	protected PdVector[] m_textureImageBnd;

	/**
	* Flag is set to true if current m_pixel array is up-to-date with changed
	* u and v bounds.
	*/
	protected boolean m_bValidPixels;


	/**
	* Get current type of filter. Type is defined as one of constants
	* FILTER_DIRECT, FILTER_LINEAR, FILTER_QUADRATIC.
	*/
	public int getFilterType() {
		return m_filterType;
	}

	/**
	* Set current type of filter to be used, can get FILTER_DIRECT, FILTER_LINEAR, FILTER_QUADRATIC.
	*/
	public void setFilterType(int filterType) {
		m_filterType = filterType;
	}

	/**
	* Enables the translation of texture image bounds (set/reset flag if texture moves with object)
	*/
	public void setEnabledMove (boolean bStatus) {
		m_bMoveTexture = bStatus;
		// Record the current window size so that later changes to the min values can keep it
		// fixed. uMax and vMax are disabled below because they are then derived, not edited.
		if (m_bMoveTexture)
			m_sector = new java.awt.Dimension(m_uMax.getValue()-m_uMin.getValue(),
						m_vMax.getValue()-m_vMin.getValue());
		else
			m_sector = null;
		m_uMax.setEnabled(!m_bMoveTexture);
		m_vMax.setEnabled(!m_bMoveTexture);
	}

	/**
	* Get number of repetition (tiling) of texture in v direction.
	*/
	public int getHeightTiling() {
		return m_tiling.height;
	}

	/**
	* Get the name of the image file.
	*/
	public String getImageName() {
		return m_imageName;
	}

	/**
	* Set the name of the image file.
	*/
	public void setImageName(String imageFileName) {
		m_imageName = imageFileName;
	}

	/**
	* Is texture translation enabled ?
	*/
	public boolean isEnabledMove () {
		return m_bMoveTexture;
	}

	/**
	* Get how to deal with areas outside [0,1]x[0,1].
	*/
	public int getPeriodic() {
		return m_periodic;
	}

	/**
	* Specify how to deal with areas outside [0,1]x[0,1].
	*/
	public void setPeriodic(int periodic) {
		m_periodic = periodic;
	}

	private transient boolean m_bIsUpdateSender = false;

	/**
	* Receiver method for update() request by any other object.
	* The parameter event indicates the object sending this request.
	* Notifies parent and eventually JavaView about any changes of itself.
	*/
	public boolean update (Object event) {
		if (event == null)
			return super.update(event);
		// Ignore circular updates.
		if (m_bIsUpdateSender)
			return true;
		if (event == this) {    // own update request.
			// Set the sender flag while the four fields update themselves, so their callbacks into
			// update() return early and do not recompute pixels or shift the max values again.
			m_bIsUpdateSender = true;
			m_uMin.update(m_uMin);
			m_vMin.update(m_vMin);
			m_uMax.update(m_uMax);
			m_vMax.update(m_vMax);
			m_bIsUpdateSender = false;
			return super.update(this);
		}
		if (event == m_uMin) {
			m_bValidPixels = false;
			if (m_bMoveTexture) {
				// With moving enabled, uMax follows uMin at the width stored in m_sector. For
				// example, uMin 0 and uMax 100 give width 100, so moving uMin to 30 sets uMax to
				// 130.
				m_uMax.setValue(m_uMin.getValue() + m_sector.width);
			}
			return super.update(this);
		}
		if (event == m_vMin) {
			m_bValidPixels = false;
			if (m_bMoveTexture) {
				m_vMax.setValue(m_vMin.getValue() + m_sector.height);
			}
			return super.update(this);
		}
		if (event == m_uMax) {
			m_bValidPixels = false;
			return super.update(this);
		}
		if (event == m_vMax) {
			m_bValidPixels = false;
			return super.update(this);
		}
		return super.update(event);
	}


	/**
	* Get int array for image pixels. Updates pixel array, if necessary.
	*/
	protected int[] getPixels () {
		if (m_image==null) {
			PsDebug.warning("missing image");
			return null;
		}
		// The pixels are fetched again only after a change to the bounds or the image. The scan
		// width equals the window width, so rows are packed without gaps.
		if (m_bValidPixels == false) {
			int width;
			width = getUMax()-getUMin();
			m_pixel = PsImage.getPixels(m_image,
								getUMin(), getVMin(),
								getUMax()-getUMin(), getVMax()-getVMin(),
								null, 0, width);
			m_bValidPixels = true;
		}
		return m_pixel;
	}

	/**
	* Get texture side on object onto which texture is to be mapped.
	*/
	public int getTextureSide () {
		return m_surfaceSide;
	}

	/**
	* Set texture side on object onto which texture is to be mapped.
	*/
	public void setTextureSide (int side) {
		m_surfaceSide = side;
	}

	/**
	* Set the name of the texture image file.
	*/
	public void setImage (String filename) {
		m_imageName = filename;
	}

	/**
	* Get texture's image.
	*/
	public java.awt.Image getImage() {
		return m_image;
	}

	/**
	* Set texture image to be taken for texture mapping.
	*/
	public void setImage (java.awt.Image image) {
		m_image = image;
		// A null image also drops the cached pixels, so getPixels cannot return pixels of an
		// earlier image.
		if (m_image == null) {
			m_pixel = null;
			return;
		}
		int width  = m_image.getWidth(null);
		int height = m_image.getHeight(null);
		// The field bounds must be reset before the values are set, so that min and max values fit
		// the new image. The relative bounds are then scaled to pixels. For example, 0.25 on a
		// width of 400 gives 100.
		setImageSize(width, height);               // Adapt sizes.
		PdVector [] bound = m_textureImageBnd;
		// The u and v values are truncated toward zero, not rounded.
		setUMin((int)(width  * bound[0].getEntry(0)));
		setVMin((int)(height * bound[0].getEntry(1)));
		setUMax((int)(width  * bound[1].getEntry(0)));
		setVMax((int)(height * bound[1].getEntry(1)));
		// Texture has changed.
		m_bValidPixels = false;
	}

	/**
	* Clone <code>PgTexture</code> object.
	* <br>
	* Texture image is copied by reference.
	* Texture pixels are cloned.
	*/
	public Object clone () {
		try {
		PgTexture texture = (PgTexture)super.clone();
		if (texture == null)
			return null;
		// Image is only copied by reference.

		// Clone pixels.
		if (m_pixel != null)
			texture.m_pixel = (int [])m_pixel.clone();

		// Copy min and max pixel coordinate range values.
		texture.m_uMin = (PuInteger)m_uMin.clone();
		// The cloned integer fields must point to the clone as parent, or their updates would
		// reach this texture instead of the clone.
		texture.m_uMin.setParent(texture);
		texture.m_vMin = (PuInteger)m_vMin.clone();
		texture.m_vMin.setParent(texture);
		texture.m_uMax = (PuInteger)m_uMax.clone();
		texture.m_uMax.setParent(texture);
		texture.m_vMax = (PuInteger)m_vMax.clone();
		texture.m_vMax.setParent(texture);

		// Copy texture image bounds.
		texture.m_textureImageBnd = PdVector.copyNew(m_textureImageBnd);

		// Copy tiling into a new Dimension so that setTiling on the clone does not change this
		// texture's tiling.
		texture.m_tiling = new java.awt.Dimension(m_tiling);
		// m_sector is only non-null while moving is enabled, so the clone gets a copy only in that
		// case.
		if (m_sector != null) {
			texture.m_sector = new java.awt.Dimension(m_sector);
		}
		return texture;
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	/**
	* Get length of texture image sub window in u direction as (umax-umin).
	*/
	public int getWidth () {
		return m_uMax.getValue()-m_uMin.getValue();
	}

	/**
	* Get number of repetition (tiling) of texture in u and v direction.
	*/
	public java.awt.Dimension getTiling() {
		return m_tiling;
	}

	/**
	* Set number of repetition (tiling) of texture in u and v direction.
	*/
	public void setTiling(java.awt.Dimension tile) {
		if (tile == null) {
			PsDebug.warning("missing argument repeat");
			return;
		}
		setTiling(tile.width, tile.height);
	}

	/**
	* Set number of repetition (tiling) of texture in u and v direction.
	*/
	 public void setTiling (int widthNum, int heightNum) {
		// The width is checked first and is already stored if only the height turns out invalid.
		if (widthNum < 1) {
			PsDebug.warning("argument width must be >=1, width = " +widthNum);
			return;
		}
		m_tiling.width = widthNum;
		if (heightNum < 1) {
			PsDebug.warning("argument height must be >=1, height = " +heightNum);
			return;
		}
		m_tiling.height = heightNum;
	 }

	/**
	* Get blending mode for texture colors and object colors.
	* Possible are: BLEND_REPLACE, BLEND_MATERIAL
	*/
	public int getBlendingMode () {
		return m_blendingMode;
	}

	/**
	* Set blending mode for texture colors and object colors.
	* Possible are: BLEND_REPLACE, BLEND_MATERIAL
	*/
	public void setBlendingMode (int mode) {
		m_blendingMode = mode;
	}

	/**
	* Get texture image bounds defined in relative coordinates between
	* 0 and 1.
	*/
	public PdVector[] getTextureImageBnd() {
		PdVector [] bound = m_textureImageBnd;
		if (m_image == null)
			return bound;
		int width  = m_image.getWidth(null);
		int height = m_image.getHeight(null);
		// The relative bounds are refreshed from the pixel values only for an image with a known
		// positive size. Otherwise the stored bounds are returned as they are. The returned array
		// is the internal one.
		if (width > 0 && height > 0) {
			bound[0].setEntry(0, (double)getUMin()/width);
			bound[0].setEntry(1, (double)getVMin()/height);
			bound[1].setEntry(0, (double)getUMax()/width);
			bound[1].setEntry(1, (double)getVMax()/height);
		}
		return bound;
	}

	/**
	* Set texture image bounds defined in relative coordinates between
	* 0 and 1.
	*/
	public void setTextureImageBnd (PdVector[] bound) {
		// A null argument resets the bounds to the full image, from (0,0) to (1,1).
		if (bound == null) {
			m_textureImageBnd[0].set(0.0, 0.0);
			m_textureImageBnd[1].set(1.0, 1.0);
		}
		else {
			if (bound.length != 2 || bound[0]==null || bound[1]==null) {
				PsDebug.warning("missing or void length of texture image bounds");
				return;
			}
			if (bound[0].getSize() != 2 || bound[1].getSize() != 2) {
				PsDebug.warning("dimension of bounds != 2.");
				return;
			}
			m_textureImageBnd[0].copy(bound[0]);
			m_textureImageBnd[1].copy(bound[1]);
		}
		// Without an image, only the relative bounds are stored. The pixel fields are derived from
		// them once an image is set.
		if (m_image == null)
			return;
		int width  = m_image.getWidth(null);
		int height = m_image.getHeight(null);
		setUMin((int)(width  * m_textureImageBnd[0].getEntry(0)));
		setVMin((int)(height * m_textureImageBnd[0].getEntry(1)));
		setUMax((int)(width  * m_textureImageBnd[1].getEntry(0)));
		setVMax((int)(height * m_textureImageBnd[1].getEntry(1)));
	}

	/**
	* Construct object based on default values.
	*/
	public PgTexture () {
		m_uMin				= new PuInteger(PsConfig.getMessage(24084), this);
		m_vMin				= new PuInteger(PsConfig.getMessage(24085), this);
		m_uMax				= new PuInteger(PsConfig.getMessage(24086), this);
		m_vMax				= new PuInteger(PsConfig.getMessage(24087), this);
		m_image				= null;
		m_filterType		= FILTER_DIRECT;    // default.
		m_blendingMode		= BLEND_MATERIAL;   // default.
		m_surfaceSide		= 3;                // default.
		m_periodic			= 3;                // default.
		m_bMoveTexture		= false;
		m_textureImageBnd	= PdVector.realloc(null, 2, 2);
		m_tiling			= new java.awt.Dimension(1,1);
		// init() runs here only for this exact class. Subclasses are left to call it themselves
		// once their own fields exist.
		if (getClass()==PgTexture.class) {
            init();}
	}

	/**
	* Blend (make linear combination) of two textures to overwrite actual one.
	*/
	public boolean blend (double factor1, PgTexture gen1,
							double factor2, PgTexture gen2) {
		if (gen1 == null || gen2 == null) {
			// With only one source given, that source is copied, but false is still returned.
			if (gen1 != null)
				copy(gen1);
			else if (gen2 != null)
				copy(gen2);
			else
				PsDebug.warning("missing arguments");
			return false;
		}
		// The factors are used as absolute values, so negative weights act like positive ones.
		factor1 = Math.abs(factor1);
		factor2 = Math.abs(factor2);
		// When the factors are equal, gen2 counts as dominant. The discrete settings such as
		// filter, blend mode, image and move flag come from the dominant texture.
		PgTexture dom = factor1 > factor2 ? gen1 : gen2;

		// Pixels are blended one by one only when both sources hold pixel arrays of equal length.
		// Otherwise the image is taken from the dominant texture and the pixels are rebuilt on
		// demand.
		if (gen1.m_pixel != null && gen2.m_pixel != null &&
					gen1.m_pixel.length == gen2.m_pixel.length) {
			int length = gen1.m_pixel.length;
			if (m_pixel == null || m_pixel.length != length)
				m_pixel = new int[length];
			// Blend pixels.
			for (int i = 0; i < length; i++) {
				m_pixel[i] = PdColor.blend(factor1, gen1.m_pixel[i],
											factor2, gen2.m_pixel[i]);
			}
			// Pixels are up-to-date.
			m_bValidPixels = true;
		}
		else {
			m_imageName = dom.m_imageName;
			m_image		= dom.m_image;
			m_pixel		= null;
			m_bValidPixels = false;
		}
		m_uMin.blend(factor1, gen1.m_uMin, factor2, gen2.m_uMin);
		m_vMin.blend(factor1, gen1.m_vMin, factor2, gen2.m_vMin);
		m_uMax.blend(factor1, gen1.m_uMax, factor2, gen2.m_uMax);
		m_vMax.blend(factor1, gen1.m_vMax, factor2, gen2.m_vMax);

		// The tiling is rounded to the nearest integer. For example, factors 0.5 and 0.5 with
		// tilings 1 and 2 give 1.5 + 0.5 = 2. A result below 1 is rejected by setTiling and leaves
		// the old value.
		setTiling((int)(factor1*gen1.m_tiling.width + factor2*gen2.m_tiling.width + 0.5),
			 (int)(factor1*gen1.m_tiling.height + factor2*gen2.m_tiling.height + 0.5));
		m_filterType = dom.m_filterType;
		m_blendingMode = dom.m_blendingMode;
		int i = 0;
		do {
			m_textureImageBnd[i].blend(factor1, gen1.m_textureImageBnd[i],
										factor2, gen2.m_textureImageBnd[i]);
		} while(++i < 2);
		// This is called last, so m_sector is computed from the already blended min and max
		// values.
		setEnabledMove(dom.isEnabledMove());
		return true;
	}

	/**
	* Adapt default values and bounds of intfields according to image size.
	*/
	private void setImageSize(int width, int height) {
		// The min values may go as far as minus the image size and the max values up to twice the
		// size, so that the window can be shifted past the image edges.
		m_uMin.setDefBounds(-width, width, 5, 10);
		m_uMin.setDefValue(0);
		m_uMin.init();
		m_vMin.setDefBounds(-height, height, 5, 10);
		m_vMin.setDefValue(0);
		m_vMin.init();
		m_uMax.setDefBounds(0, 2*width, 5, 10);
		m_uMax.setDefValue(width);
		m_uMax.init();
		m_vMax.setDefBounds(0, 2*height, 5, 10);
		m_vMax.setDefValue(height);
		m_vMax.init();
	}

	/**
	* Try to load image, using the frame of the application as component.
	*/
	public Image loadImage() {
		return loadImage(PsConfig.getFrame());
	}

	/**
	* Get minimal value in u-direction in texture image to map onto object.
	*/
	public int getUMin() {
		return m_uMin.getValue();
	}

	/**
	* Set minimal value in u-direction in texture image to map onto object.
	*/
	public void setUMin(int min) {
		m_bValidPixels = false;
		m_uMin.setValue(min);
	}

	/**
	* Get minimal value in v-direction in texture image to map onto object.
	*/
	public int getVMin() {
		return m_vMin.getValue();
	}

	/**
	* Set minimal value in v-direction in texture image to map onto object.
	*/
	public void setVMin(int min) {
		m_bValidPixels = false;
		m_vMin.setValue(min);
	}

	/**
	* Try to load image explicitely.
	*/
	public Image loadImage(Component comp) {
		if (m_imageName == null) {
			PsDebug.warning( "missing image name in tecture, must be assigned first.");
			return null;
		}
		java.awt.Image image = PsImage.getImage(m_imageName);
		// When no component is given, the application frame is used to load the image.
		if (comp == null)
			comp		= PsConfig.getFrame();
		if (PsImage.loadImage(comp, image) == false) {
			PsDebug.warning("failed loading image = "+m_imageName);
			return null;
		}
		setImage(image);
		return image;
	}

	/**
	* Get number of repetition (tiling) of texture in u direction.
	*/
	public int getWidthTiling() {
		return m_tiling.width;
	}

	/**
	* Copy data of given texture into me.
	*/
	public void copy (PgTexture texture) {
		try {
		super.copy(texture);
		if (texture == null)
			return;
		m_imageName = texture.m_imageName;
   		m_image = texture.m_image;
		// Pixels are taken over only if they are valid in the source. A stale array would be
		// useless, so the pixels are cleared and rebuilt later.
		if (texture.m_pixel != null && texture.m_bValidPixels) {
			int length = texture.m_pixel.length;
			// An existing array of equal length is reused instead of being allocated again.
			if (m_pixel != null && m_pixel.length == length) {
				System.arraycopy(texture.m_pixel, 0, m_pixel, 0, length);
			}
			else {
				m_pixel = (int[])texture.m_pixel.clone();
			}
			// Pixels are up-to-date.
			m_bValidPixels = true;
		}
		else {
			m_pixel = null;
			m_bValidPixels = false;
		}
		m_uMin.copy(texture.m_uMin);
		m_vMin.copy(texture.m_vMin);
		m_uMax.copy(texture.m_uMax);
		m_vMax.copy(texture.m_vMax);
		m_tiling.setSize(texture.m_tiling);
		m_periodic = texture.m_periodic;
		m_filterType = texture.m_filterType;
		m_blendingMode = texture.m_blendingMode;
		m_surfaceSide = texture.m_surfaceSide;
		PdVector.copy(m_textureImageBnd, 0, texture.m_textureImageBnd, 0, 2);
		// This is called after the bounds are copied, so m_sector matches the copied window.
		setEnabledMove(texture.isEnabledMove());
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	/**
	* Get length of texture image sub window in v direction as (vmax-vmin).
	*/
	public int getHeight () {
		return m_vMax.getValue()-m_vMin.getValue();
	}

	/**
	* Initialize all relevant information.
	*/
	public void init() {
		super.init();
		m_textureImageBnd[0].set(0.0, 0.0);
		m_textureImageBnd[1].set(1.0, 1.0);
		// If no image is set, the field ranges are sized for a 1280 by 1024 image.
		int width = 1280;
		int height = 1024;
		if (m_image != null) {
			width = m_image.getWidth(null);
			height = m_image.getHeight(null);
		}
		m_bValidPixels = false;
		m_tiling.setSize(1, 1);
		setImageSize(width, height);
	}

	/**
	* Get maximal value in u-direction in texture image to map onto object.
	*/
	public int getUMax() {
		return m_uMax.getValue();
	}

	/**
	* Set maximal value in u-direction in texture image to map onto object.
	*/
	public void setUMax(int max) {
		m_bValidPixels = false;
		m_uMax.setValue(max);
	}

	/**
	* Get maximal value in v-direction in texture image to map onto object.
	*/
	public int getVMax() {
		return m_vMax.getValue();
	}

	/**
	* Set maximal value in v-direction in texture image to map onto object.
	*/
	public void setVMax(int max){
		m_bValidPixels = false;
		m_vMax.setValue(max);
	}

	/**
	* Rethrow any throwable unchanged, without declaring it.
	*/
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The unchecked cast lets a checked exception pass through without being declared.
		throw (T) thrown;
	}
}
