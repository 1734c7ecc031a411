package jvx.vector;

import java.awt.Color;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

import jv.geom.PgEdgeStar;
import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgTexture;
import jv.geom.PgVectorField;
import jv.number.PdColor;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.objectGui.PsScanline;
import jv.project.PgGeometry;
import jv.vecmath.PdBaryDir;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PgVertexStar;
import jvx.geom.PwBary;
import jvx.project.PjWorkshop;

/**
 *	Class computes rotation of vector field (integration along boundary of
 *	the dual cell) and divergence of vector field (integration of flux through
 *	the boundary of the dual cell) 
 */

public class PwRotDiv extends PjWorkshop {
	
	protected		PgElementSet	m_elemset = null;
	protected 		PuInteger		m_vecindex;		
	protected		PdColor			m_neg;
	protected		PdColor			m_zer;
	protected		PdColor			m_pos;
	protected		PuDouble		m_middle;
	protected		PuDouble		m_extension; 
	/** the curren element data based scalar field */
	protected		PdVector[]		m_scalarField;
	protected		int				m_fieldType;
	protected 		boolean 		m_bUseExistentTexture = false;

	/* constants */
	/** vertex pointwise rotation of vector field */
	public static final int		VERTEX_ROTATION = 0;
	/** rotation of vector field integrated along dual cell */
	public static final int		VERTEX_ROTATION_AREA = 1;
	/** edge pointwise rotation of vector field */
	public static final int		EDGE_ROTATION = 2;
	/** edge rotation of vector field integrated along dual cell */
	public static final int		EDGE_ROTATION_AREA = 3;
	/** vertex pointwise divergence of vector field */
	public static final int		VERTEX_DIVERGENCE = 4;
	/** divergence of vector field integrated along dual cell */
	public static final int		VERTEX_DIVERGENCE_AREA = 5;
	/** edge pointwise divergence of vector field */
	public static final int		EDGE_DIVERGENCE = 6;
	/** edge pointwise divergence of vector field integrated along dual cell*/
	public static final int		EDGE_DIVERGENCE_AREA = 7;
	/** vertex rotation of vector field integrated along boundary */
	public static final int		VERTEX_ROTATION_NOGAUSS = 8;
	/** divergence of vector field integrated along boundary */
	public static final int		VERTEX_DIVERGENCE_NOGAUSS = 9;

	/** Get current scalar field type. */
	public int getFieldType() {
		return m_fieldType;
	}
	
	/** 
	 *	Create a continuous, element based color scalar map on element set.
	 */
	private static void makeTextureFromScalarField(PgElementSet surface,
		java.awt.Color colneg, java.awt.Color colzer, java.awt.Color colpos,
			double middle, double extension, PdVector[] scalar)  {

		int				i, ind;
		int[]			rgb;
		double[]		col;
		PgTexture		texture;
		PdVector[][]	tcoord;
		double			val, xcoord;
		int				runlen, numElems;

		numElems = surface.getNumElements();
		texture = new PgTexture();

		runlen = 256;
		rgb = new int[4*runlen-2];
		col = new double[3];
		/* negative ramp */
		ind = 0;
		col[0] = colneg.getRed();
		col[1] = colneg.getGreen();
		col[2] = colneg.getBlue();
		double step1 = (colzer.getRed() - col[0])/ (runlen-1);
		double step2 = (colzer.getGreen() - col[1])/ (runlen-1);
		double	step3 = (colzer.getBlue() - col[2])/ (runlen-1);
		// Each row is written before the color is stepped. Row 0 is therefore exactly colneg and
		// row runlen-1 is colzer up to rounding. The color left in col afterwards is one step past
		// colzer.
		for (i = 0; i < runlen; i++) {
			rgb[ind] = 0xff000000 + (((int) col[0])<<16) + (((int) col[1])<<8) + (int) col[2];
			ind++;
			rgb[ind] = rgb[ind-1];
			ind++;
			col[0] += step1;
			col[1] += step2;
			col[2] += step3;
		}
		/* positive ramp, continues from the end of the negative ramp */
		step1 = (colpos.getRed() - col[0])/ (runlen-1);
		step2 = (colpos.getGreen() - col[1])/ (runlen-1);
		step3 = (colpos.getBlue() - col[2])/ (runlen-1);
		// The loop starts at 1 and steps before writing, so no extra row is added. The last row,
		// 2*runlen-2, reaches colpos.
		for (i = 1; i < runlen; i++) {
			col[0] += step1;
			col[1] += step2;
			col[2] += step3;
			rgb[ind] = 0xff000000 + (((int) col[0])<<16) + (((int) col[1])<<8) + (int) col[2];
			ind++;
			rgb[ind] = rgb[ind-1];
			ind++;
		}	

		texture.setImage(Toolkit.getDefaultToolkit().createImage(
				new MemoryImageSource(2, 2*runlen-1, rgb, 0, 2)));
		
		/* map scalar values to texture coordinates */
		tcoord = new PdVector[numElems][3];
		for (i = 0; i < numElems; i++) {
			xcoord = 0.0;
			for (ind = 0; ind < 3; ind++) {
				// The value middle maps to v = 0.5, middle+extension maps to 0 and
				// middle-extension maps to 1, which is the colneg row. Example: middle 0,
				// extension 3 and value 1.5 give v = 1-(0.25+0.5) = 0.25. A zero extension divides
				// by zero.
				val = 1-(0.5*(scalar[i].getEntry(ind)-middle)/extension+0.5);
				/* make coords in [0, 1]x[0, 1] */
				tcoord[i][ind] = new PdVector(
									xcoord, Math.max(0, Math.min(1, val)));
				// The corners get u = 0, 0.5 and 1. Both image columns are equal, so only v
				// decides the color.
				xcoord += 0.5;
			}
		}

		/* set texture */
		surface.setDimOfTextures(2);
		surface.assureElementTextures();	
		surface.setElementTextures(tcoord);
		surface.setTexture(texture);
	}

	/**
	 *	Color the vertices of a triangulated mesh by the vertex rotation:
	 *	the negative or positive color is mixed with the zero color
	 *	according to the relative size of the rotation.
	 */
	protected static void makeVertexColorFromRotation(PgElementSet surface,
			int vindex, java.awt.Color colneg, java.awt.Color colzer, 
			java.awt.Color colpos) {
	
		PdVector	vec;
		int			i;
	
		/* calculate rotation */
		vec = getVertexRotation(surface, vindex, null);
		// The three-argument overload returns one rotation per vertex index, or null when the
		// surface or field is unusable.
		if (vec == null)
			return;

		/* largest absolute value */
		double max = vec.max();
		double min = vec.min();
		max = Math.abs(max);
		min = Math.abs(min);
		if (min > max)
			max = min;

		// arrays for interpolation neg<->zero<->pos
		int[] 		lowerCol= new int[3];
		int[] 		middleCol= new int[3];
		int[] 		upperCol= new int[3];

		lowerCol[0] =  colneg.getRed(); 
		lowerCol[1] =  colneg.getGreen(); 
		lowerCol[2] =  colneg.getBlue();
		middleCol[0] =  colzer.getRed();
		middleCol[1] =  colzer.getGreen();
		middleCol[2] =  colzer.getBlue();
		upperCol[0] =  colpos.getRed();
		upperCol[1] =  colpos.getGreen();
		upperCol[2] =  colpos.getBlue();

		surface.showVertexColors(true);
			
		for (i = 0; i < vec.getSize(); i++) {
			double angle = vec.getEntry(i);
				
			// Example: rotations in [-4, 2] give max 4. A value of -2 is an even mix of colneg and
			// colzer, and a value of 2 is an even mix of colpos and colzer.
			double absAngle = Math.abs(angle)/max;
			double oneMinusAbsAngle = 1.0-absAngle;

            if (angle < 0) { // between neg and zer
                surface.setVertexColor(i,
                        new Color((int)(absAngle*lowerCol[0] + oneMinusAbsAngle*middleCol[0]),
                                (int)(absAngle*lowerCol[1] + oneMinusAbsAngle*middleCol[1]),
                                (int)(absAngle*lowerCol[2] + oneMinusAbsAngle*middleCol[2])
                        )
                );
            } else { // between zer and pos
                surface.setVertexColor(i,
                        new Color((int)(absAngle*upperCol[0] + oneMinusAbsAngle*middleCol[0]),
                                (int)(absAngle*upperCol[1] + oneMinusAbsAngle*middleCol[1]),
                                (int)(absAngle*upperCol[2] + oneMinusAbsAngle*middleCol[2])
                        )
                );
            }
		}
	}

	/** get the maximum value scalar field */
	public double getMaximumValue(){
		int i;
		// min holds the running maximum. An empty field returns negative infinity, and every entry
		// must be non-null.
		double min = Double.NEGATIVE_INFINITY;
		double max;

		if ( m_scalarField == null)
			return 0.0;

		// calculate maximal value
		for (i = 0; i < m_scalarField.length; i++) {
			max = m_scalarField[i].max();
			if(max > min) min = max;
		}

		return min;
	} // getMaximumValue()	
	
										
	/**
	 * Copies each triangle's three vertex values into its corner slots. Returns null for null
	 * input.
	 */
	private static PdVector[] scalarFromVertexToElementBased
			(PgElementSet surface, PdVector vertscalar) {

		if (vertscalar == null)
			return null;
	
		int numElems = surface.getNumElements();

		PdVector[]	elemscalar = new PdVector[numElems];
		PiVector[]	elems = surface.getElements();

		for (int i = 0; i < numElems; i++) {
			elemscalar[i] = new PdVector(3);
			for (int index = 0; index < 3; index++) {
				elemscalar[i].setEntry(index,
					vertscalar.getEntry(elems[i].getEntry(index)));
			}
		}

		return elemscalar;
	}				

	public PwRotDiv()  { 
		super(PsConfig.getMessage(48022));
		
		m_vecindex = new PuInteger(PsConfig.getMessage(54312),this);
		// The index is bounded to 0..0 until setGeometry calls updateFromElementSet with the
		// surface's field count.
		m_vecindex.setDefBounds(0,0,0,0);
		m_vecindex.setDefValue(0);
		m_vecindex.init();
		
		m_neg = new PdColor(PsConfig.getMessage(54313), null);
		m_neg.setColor(Color.red);
		m_zer = new PdColor(PsConfig.getMessage(54314), null);
		m_zer.setColor(Color.white);
		m_pos = new PdColor(PsConfig.getMessage(54315), null);
		m_pos.setColor(Color.green);
		m_middle = new PuDouble(PsConfig.getMessage(54316), null);
		m_middle.setDefBounds(-10., 10., 0.1, 0.5);
		m_middle.setDefValue(0.0);
		m_extension = new PuDouble(PsConfig.getMessage(54317), null);
		m_extension.setDefBounds(0., 10., 0.1, 0.5);
		m_extension.setDefValue(3.0);
		// init() runs here only when the object is exactly this class; a subclass has to call it
		// itself. selfClass caches the Class lookup.
		if (getClass() == (selfClass != null ? selfClass : (selfClass = classForName("jvx.vector.PwRotDiv"))))
			init();
	}

	/** Construct a texture map from an element based scalar field. */    
	public void makeTexture() {
		if (m_scalarField == null)
			return;
		// Only these types are drawn. Unknown values only log a warning.
		switch (m_fieldType) {
			case VERTEX_ROTATION :
			case VERTEX_ROTATION_AREA :
			case EDGE_ROTATION :
			case EDGE_ROTATION_AREA :
			case VERTEX_DIVERGENCE :
			case EDGE_DIVERGENCE :
			case VERTEX_DIVERGENCE_AREA :
			case EDGE_DIVERGENCE_AREA :
			case VERTEX_ROTATION_NOGAUSS :
			case VERTEX_DIVERGENCE_NOGAUSS :
				// With m_bUseExistentTexture set, the current image is recolored and its element
				// texture coordinates are used. Otherwise a new ramp texture and new coordinates
				// replace them.
				if (m_bUseExistentTexture)
					colorTextureFromScalarField(
						m_elemset,
						m_neg.getColor(),
						m_zer.getColor(),
						m_pos.getColor(),
						m_middle.getValue(),
						m_extension.getValue(),
						m_scalarField);
				else
					PwRotDiv.makeTextureFromScalarField(
						m_elemset,
						m_neg.getColor(),
						m_zer.getColor(),
						m_pos.getColor(),
						m_middle.getValue(),
						m_extension.getValue(),
						m_scalarField);
				break;
			default :
				PsDebug.warning("wrong 'fieldType'=" + m_fieldType + ", use constants from PwRotDiv.");
		}
	}

	protected static PgPointSet createPointSetFromZMaxMinCrit(
			PgElementSet surface, java.awt.Color colmax, java.awt.Color colmid,
			java.awt.Color colmin, double epserror) {
		// critical points of the last vertex coordinate at interior vertices:
		// local maxima, local minima and vertices where the neighbours along
		// the link change between above and below at least three times

		if (surface.getDimOfVertices() < 3)
			return null;

		PiVector		vertstar;
		int				i, j;
		int				nunk, cntbig, cntsmall, index, old, start;

		// The last vertex coordinate serves as the height.
		int zindex = surface.getDimOfVertices()-1;
		
		PgPointSet points = new PgPointSet(surface.getDimOfVertices());
		points.setModelMatrix(surface.getModelMatrix());
		points.assureVertexColors();
		points.showVertexColors(true);
		points.setName(PsConfig.getMessage(45058) + surface.getName()); // "critical points of "
		
		nunk = surface.getNumVertices();
		surface.assureVertexColors();
		PgVertexStar hmatrix = new PgVertexStar();
		PdVector vertex;
		PdVector[] vertices = surface.getVertices();
		int point = 0;
		PdVector pt = new PdVector(surface.getDimOfVertices());	
		for (i = 0; i < nunk; i++) {
if(i == 97)
	System.err.println("");
			hmatrix.makeVertexStar(surface, i, -1);
			vertstar = hmatrix.getLink();
			// Only vertices with a closed star, that is interior vertices, are classified.
			if (!hmatrix.isClosed())
				continue;

			/* compare the neighbours with value+-eps */
			vertex = vertices[i];
			// Both flags start at 1. Any neighbour not clearly below the vertex clears cntbig, and
			// any neighbour not clearly above clears cntsmall. A neighbour within epserror of the
			// vertex clears both.
			cntbig = cntsmall = 1;
			index = 0;
			double tmpval = vertex.getEntry(zindex); 
			double small = tmpval - epserror;
			double big   = tmpval + epserror;

			// old is the side of the last neighbour outside the eps band: +1 above, -1 below, 0
			// none yet. start is the side of the first such neighbour. Neighbours inside the band
			// do not count as changes.
			old = 0;
			start = 0;
			int len = vertstar.getSize();
			for (j = 0; j < len; j++) {
				tmpval = vertices[vertstar.getEntry(j)].getEntry(zindex);

				// vertex is not above all neighbours
				if (tmpval > small)
					cntbig = 0;
				// vertex is not below all neighbours
				if (tmpval < big)
					cntsmall = 0;

				// count changes between above and below
				if (tmpval > big && old < 0) {
					index++;
					old = 1;
				} else if (tmpval < small && old > 0) {
					index++;
					old = -1;
				} else if (old == 0) {
					if (tmpval > big)
						old = 1;
					else if (tmpval < small)
						old = -1;
					start = old;
				}
			}

			// change between last and first neighbour
			if (start != old)
				index++;

			// The vertex is kept as an extremum or when the side changes at least 3 times,
			// counting the wrap from the last neighbour to the first. Example: sides +, -, +, -
			// give 3 changes in the loop and 1 at the wrap, so index is 4 and the name is " 4".
			if (cntbig != 0 || cntsmall != 0 || index >= 3 ) {
				// add vertex
				pt.copy(vertex);
				if (cntbig != 0) {
					pt.setName(" +");
				} else if (cntsmall != 0) {
					pt.setName(" -");
				} else {
					pt.setName(" " + index);
				}
				points.addVertex(pt);
				// The coloring below tests the same conditions as this block, so point-1 is always
				// the point just added.
				point++; 
			}

			// color in accordance
			if (cntbig != 0)
				points.setVertexColor(point-1, colmin);
			else if (cntsmall != 0)
				points.setVertexColor(point-1, colmax);
			else if (index >= 3) {
				points.setVertexColor(point-1, colmid);
				points.setVertex(point-1, pt);
			}
		}

		return points;
	} // PgElementSet createPointSetFromZMaxMinCrit

	protected void makeEverythingVisible () {
		m_elemset.showElements(true);
		m_elemset.showElementTexture(true);
		m_elemset.update(null);
	}

	/**
	 *	Color a texture according to scalar field.
	 */
	public static void colorTextureFromScalarField(PgElementSet surface,
			Color colneg, Color colzer, Color colpos,
			double middle, double extension, PdVector[] rot)  {

		Image			texim;
		PgTexture		texture;
		float[][]		colspace;
		MediaTracker	tracker;
	
		String errorLead = "Could not fetch texture image";

		texture = surface.getTexture();
		if (texture == null) {
			PsDebug.warning(errorLead);
			return;
		}
		texim = texture.getImage();
	
		// This blocks until the texture image is fully loaded, because its size and pixels are
		// read next.
		tracker = new MediaTracker(new Panel());
		tracker.addImage(texim, 0);
		try { 						
			tracker.waitForAll();
		}
		catch (InterruptedException excpt) {
			PsDebug.warning(errorLead + ": "+excpt);
			return;
		}
	
		int w = texim.getWidth(null);
		int h = texim.getHeight(null);

		int pixels[] = new int[w * h];
		PixelGrabber pg = new PixelGrabber(texim, 0, 0, w, h, pixels, 0, w);
		try {
			pg.grabPixels();
		}
		catch (InterruptedException excpt) {
			PsDebug.warning(errorLead + ": "+excpt);
			return;
		}

		int ind;
		double			val;
		int				runlen;
	
		colspace = new float[3][3];
		int numElems = surface.getNumElements();

		double[] anteil = new double[3];
		double[] anteilschritt = new double[3];
		double avg;

		PsScanline slscan = new PsScanline();
		int scanlenpix;
		
		// for all faces
		for (int numFace = 0; numFace < numElems; numFace++) {
			/* construct colspace according to scalar value at the corners */
			for (ind = 0; ind < 3; ind++) {
				// get value at point
				double entry = rot[numFace].getEntry(ind);
				// restrict interval to [middle-extension, middle+extension]
				val = Math.min(Math.abs(entry-middle)/extension, 1.0);
				// val is the distance of the corner value from middle, measured in units of
				// extension and capped at 1. It weights colneg or colpos against colzer. Example:
				// middle 0, extension 3 and entry -1.5 give val 0.5, an even mix of colneg and
				// colzer.
				avg = 1.0-val;
				if (middle > entry) {
					colspace[ind][0] = (float)Math.min(((val*colneg.getRed()+avg*colzer.getRed())/255.0),1.0);
					colspace[ind][1] = (float)Math.min(((val*colneg.getGreen()+avg*colzer.getGreen())/255.0),1.0);
					colspace[ind][2] = (float)Math.min(((val*colneg.getBlue()+avg*colzer.getBlue())/255.0),1.0);
				}
				else {
					colspace[ind][0] = (float)Math.min(((val*colpos.getRed()+avg*colzer.getRed())/255.0),1.0);
					colspace[ind][1] = (float)Math.min(((val*colpos.getGreen()+avg*colzer.getGreen())/255.0),1.0);
					colspace[ind][2] = (float)Math.min(((val*colpos.getBlue()+avg*colzer.getBlue())/255.0),1.0);
				}
			}

			// The surface needs element texture coordinates. v is flipped because image row 0 is
			// the top, so v = 1 falls on row 0.
			PdVector[] texcoords = surface.getElementTexture(numFace);
			// get one scanline segments
			slscan.makeScanlines(
				// first corner
				(int)(texcoords[0].m_data[0]*(w-1)),
				(int)((1.0-(texcoords[0].m_data[1]))*(h-1)),
				// second corner
				(int)(texcoords[1].m_data[0]*(w-1)),
				(int)((1.0-(texcoords[1].m_data[1]))*(h-1)),
				// third corner
				(int)(texcoords[2].m_data[0]*(w-1)),
				(int)((1.0-(texcoords[2].m_data[1]))*(h-1)));
			
			int ys;
			// row of the current segment
			scanlenpix = slscan.m_ymin;

			// Each segment is one pixel row. Its barycentric weights are interpolated linearly
			// from the left end to the right end.
			for (ys = 0; ys < slscan.m_length; ys++) {	
				// index of the first pixel of the segment
				ind = scanlenpix*w + slscan.m_xa[ys];

				for (int k = 0; k < 3; k++) {
					anteil[k] = slscan.m_aAnteile[k][ys];
					// get delta for one pixel
					anteilschritt[k] = slscan.m_eAnteile[k][ys]-anteil[k];
					// A single-pixel segment keeps the full difference as its step, but the inner
					// loop then runs only once, so that step is never applied.
					if (slscan.m_xe[ys] > slscan.m_xa[ys])
						anteilschritt[k] /= (double)(slscan.m_xe[ys]-slscan.m_xa[ys]);
				}
					
				for (runlen = slscan.m_xa[ys]; runlen <= slscan.m_xe[ys]; runlen++) {
					// brightness of old pixel: largest rgb component
					double blrgb = Math.max( Math.max( (pixels[ind] & 0x00FF0000) >> 16, (pixels[ind] & 0x0000FF00) >> 8), (pixels[ind] & 0x000000FF));

					// new color
					double bm0 = Math.min(255.0, (colspace[0][0]*anteil[0]+colspace[1][0]*anteil[1]+colspace[2][0]*anteil[2])*255.0);
					double bm1 = Math.min(255.0, (colspace[0][1]*anteil[0]+colspace[1][1]*anteil[1]+colspace[2][1]*anteil[2])*255.0);
					double bm2 = Math.min(255.0, (colspace[0][2]*anteil[0]+colspace[1][2]*anteil[1]+colspace[2][2]*anteil[2])*255.0);
					// factor to adjust the new color to the brightness of the old pixel
					double brightness = blrgb/Math.max(bm0,Math.max(bm1,bm2));

					// The new color is scaled so its largest component equals the old pixel's
					// largest component, which keeps the shading of the existing texture. The
					// blended color needs a nonzero component, or the factor is infinite or NaN.
					// Example: an old maximum of 128 turns (255, 64, 0) into (128, 32, 0). The old
					// alpha byte is kept.
					pixels[ind] = (pixels[ind] & 0xFF000000)+
									(((int)(brightness*bm0)) << 16)+
									(((int)(brightness*bm1)) << 8)+
									((int)(brightness*bm2));
			
					ind++;

					for (int m=0; m < 3; m++) {
						anteil[m] += anteilschritt[m];
					}
				} // for all x between x intervall

				// This index is the start of the row just painted; the row counter advances only
				// after it.
				ind = scanlenpix*w;
				scanlenpix++;				
				// double lines left and right 
				for (int qx = 1; qx<=2; qx++) {
					// Each painted row is extended by copying its end pixels up to two pixels
					// outward, within the image width, so rounding the corners to whole pixels
					// leaves no unpainted gap beside the triangle.
					if (slscan.m_xa[ys]-qx >= 0) {
						pixels[ind+slscan.m_xa[ys]-qx] = pixels[ind+slscan.m_xa[ys]];
					}
					if (slscan.m_xe[ys]+qx < w) {
						pixels[ind+slscan.m_xe[ys]+qx] = pixels[ind+slscan.m_xe[ys]];
					}
				}
			} // for all y of Scanlines

			/* fill in missing pixel rows at upper & lower edge */
			if (slscan.m_length >= 1) {
				// The rows just below and above the triangle's span are copied from their
				// neighbours, within the image bounds. Both copies use the x range of the last
				// segment, widened by two.
				if ((ys=slscan.m_ymin+slscan.m_length) < h)
					for (ind = slscan.m_xa[slscan.m_length-1]-2; ind <= slscan.m_xe[slscan.m_length-1]+2; ind++) {
						if (ind >= 0 && ind < w)
							pixels[ys*w+ind] = pixels[(ys-1)*w+ind];
					}
				if ((ys=slscan.m_ymin-1) >= 0)
					for (ind = slscan.m_xa[slscan.m_length-1]-2; ind <= slscan.m_xe[slscan.m_length-1]+2; ind++) {
						if (ind >= 0 && ind < w)
							pixels[ys*w+ind] = pixels[(ys+1)*w+ind];
					}
			}
			}

		// write texture back
		texture.setImage(Toolkit.getDefaultToolkit().createImage(
				new MemoryImageSource(w, h, pixels, 0, w)));
							
		surface.setTexture(texture);
	}

	/**
	 *	Calculate vertex-wise integrated rotation of a vector field
	 *	for the given vertices.
	 *	Construct stars of the vertices.
	 *	 
	 *	@param		surface triangulated surface with element based vector field
	 */
	public static PdVector getVertexRotation(PgElementSet surface,
			int vindex, PiVector vertstar, PdVector rotation) {

		PgVertexStar	vstar = new PgVertexStar();
		PgVectorField	vect;
		PdVector		velems;
		PiVector		elemstar, vlinkinds;
		PdVector[]		vertices;
		PiVector[]		elems;
		int				i, j, index, nunk, no;

		if (surface == null) {
			PsDebug.warning("missing argument 'surface'");
			return null;
		}
		if (surface.getDimOfElements() != 3) {
			PsDebug.warning("'surface' not triangulated");
			return null;
		}
		/* test for existence of element based vector field on 'surface' */
		if ((surface.getNumVectorFields() <= vindex) || (vindex < 0)) {
			PsDebug.warning("non-existent vector field index="+vindex);
			return null;
		}
		vect = surface.getVectorField(vindex);
		// 1: element based
		if (vect.getBasedOn() != PgVectorField.ELEMENT_BASED) {
			PsDebug.warning("not element based vector field index="+vindex);
			return null;
		}
		
		if (vertstar == null) {
			PsDebug.warning("missing vertex indices");
			return null;
		}

		// Entry i of the result belongs to vertex vertstar[i], not to vertex i. A rotation vector
		// that is too short is grown; a longer one keeps its surplus entries unchanged.
		nunk = vertstar.getSize();
		if (rotation == null)
			rotation = new PdVector(nunk);
		if (rotation.getSize() < nunk)
			rotation.setSize(nunk);

		velems = new PdVector(surface.getDimOfVertices());
		vertices = surface.getVertices();
		elems = surface.getElements();
		
		double d;
		for (i = 0; i < nunk; i++) {
			d = 0;

			vstar.makeVertexStar(surface, vertstar.getEntry(i),-1);
			elemstar = vstar.getElement();
			vlinkinds = vstar.getVertexLocInd();

			// add up the integrals along the edges opposite to the vertex
			for (no = 0; no < elemstar.getSize(); no++) {
				// For a vertex at local index j, the opposite edge runs from corner j+1 to corner
				// j+2. The dot product with the element's constant vector is the line integral of
				// that field along the edge, and the sum over the star is the circulation around
				// the link.
				j = vlinkinds.getEntry(no);
				index = elemstar.getEntry(no);
				velems.sub(vertices[elems[index].getEntry((j+2)%3)],vertices[elems[index].getEntry((j+1)%3)]);
				d += PdVector.dot(velems, vect.getVector(index));
			}

			// The link of a boundary vertex is open, so the path is closed through the vertex
			// itself. One segment runs from the vertex to the first link vertex, using the first
			// element's field. The other runs from the last link vertex back to the vertex, using
			// the last element's field.
			if (!vstar.isClosed()) {
				// close the integration path through the boundary vertex
				index = elemstar.getEntry(0);
				j = vlinkinds.getEntry(0);
				velems.sub(vertices[elems[index].getEntry((j+1)%3)],vertices[vertstar.getEntry(i)]);
				d += PdVector.dot(velems, vect.getVector(index));

				index = elemstar.getLastEntry();
				j = vlinkinds.getLastEntry();
				velems.sub(vertices[vertstar.getEntry(i)],vertices[elems[index].getEntry((j+2)%3)]);
				d += PdVector.dot(velems, vect.getVector(index));
			}  
			rotation.setEntry(i, d);
		}
		
		return rotation;
	} // getVertexRotation(surface, vindex, vertstar, rotation)

	/**
	 *	Calculate vertex-wise integrated rotation of a vector field.
	 *	 
	 *	@param		surface triangulated surface with element based vector field
	 */
	public static PdVector getVertexRotation(PgElementSet surface,
			int vindex, PdVector rotation) {

		return getVertexRotation(surface, vindex, rotation, false, false);
	}

	/**
	 *	Calculate vertex-wise integrated rotation of a vector field.
	 *	@param	surface	triangulated surface
	 *	@param	vindex	vector field index
	 *	@param	rotation	result of rotation of vector field:
	 *			for each vertex vindex entry 
	 *	@param	computeAreas	Difference: divide by surface area of face fan.
	 *	@param	removeBoundaryTerms	Difference: Drop boundary terms when
	 *			analyzing a vertex at the boundary.
	 */
	public static PdVector getVertexRotation(PgElementSet surface,
			int vindex, PdVector rotation, boolean computeAreas, boolean removeBoundaryTerms) {

		PgVertexStar	vstar = new PgVertexStar();
		PgVectorField	vect;
		PdVector		velems;
		PiVector		elemstar, vlinkinds;
		PdVector[]		vertices;
		PiVector[]		elems;
		int				i, j, index, nunk, no;
		double			sumareas;

		if (surface == null) {
			PsDebug.warning("missing argument 'surface'");
			return null;
		}
		if (surface.getDimOfElements() != 3) {
			PsDebug.warning("'surface' not triangulated");
			return null;
		}
		/* test for existence of element based vector field on 'surface' */
		if ((surface.getNumVectorFields() <= vindex) || (vindex < 0)) {
			PsDebug.warning("non-existent vector field index="+vindex);
			return null;
		}
		vect = surface.getVectorField(vindex);
		// 1: element based
		if (vect.getBasedOn() != PgVectorField.ELEMENT_BASED) {
			PsDebug.warning("not element based vector field index="+vindex);
			return null;
		}
		
		nunk = surface.getNumVertices();
		if (rotation == null)
			rotation = new PdVector(nunk);
		if (rotation.getSize() < nunk)
			rotation.setSize(nunk);

		velems = new PdVector(surface.getDimOfVertices());
		vertices = surface.getVertices();
		elems = surface.getElements();
		
		double d;
		for (i = 0; i < nunk; i++) {
			d = 0;
			sumareas = 0;

			vstar.makeVertexStar(surface, i, -1);
			elemstar = vstar.getElement();
			vlinkinds = vstar.getVertexLocInd();

			// add up the integrals along the edges opposite to the vertex
			for (no = 0; no < elemstar.getSize(); no++) {
				// Same edge integral as in the vertex-list variant; here entry i belongs to vertex
				// i.
				j = vlinkinds.getEntry(no);
				index = elemstar.getEntry(no);
				if(computeAreas) {
					sumareas += surface.getAreaOfElement(index);					
				}
				velems.sub(vertices[elems[index].getEntry((j+2)%3)],vertices[elems[index].getEntry((j+1)%3)]);
				d += PdVector.dot(velems, vect.getVector(index));
			}			
			
			// removeBoundaryTerms drops the two closing segments and leaves only the open link
			// path.
			if (!vstar.isClosed() && !removeBoundaryTerms) {
				// close the integration path through the boundary vertex
				index = elemstar.getEntry(0);
				j = vlinkinds.getEntry(0);
				velems.sub(vertices[elems[index].getEntry((j+1)%3)],vertices[i]);
				d += PdVector.dot(velems, vect.getVector(index));

				index = elemstar.getLastEntry();
				j = vlinkinds.getLastEntry();
				velems.sub(vertices[i],vertices[elems[index].getEntry((j+2)%3)]);
				d += PdVector.dot(velems, vect.getVector(index));
			}

			// A vertex with an empty star has area sum 0, so this division gives NaN.
			if(computeAreas) {
				rotation.setEntry(i, d/sumareas);
			}
			else {
				rotation.setEntry(i, d);
			}
		}

		return rotation;

	} // getVertexRotation(surface, vindex, rotation)

	/**
	 *	Calculate edge-wise integrated rotation of a vector field.
	 */
	public static PdVector[] getEdgeRotation(PgElementSet surface,
			int vindex, PdVector[] rotation) {
		return getEdgeRotation(surface, vindex, rotation, false, false);
	}

	/**
	 *	Calculate edge-wise rotation of a vector field.
	 *	@param		surface triangulated surface with element based vector field
	 *	@param		vindex	field index
	 *	@param		rotation	result: row of element rotations
	 *	@param		computeAreas	Difference: divide by surface area of dual cell.
	 *	@param		removeBoundaryTerms	Difference: Keep the integrals of
	 *			boundary edges.
	 */
	public static PdVector[] getEdgeRotation(PgElementSet surface, int vindex,
			PdVector[] rotation, boolean computeAreas, boolean removeBoundaryTerms) {

		PgEdgeStar[]	estars;
		PgVectorField	vect;
		PdVector		velems;
		PiVector[]		elems;
		PdVector[]		vertices;
		int				i, j;
		int numElems;
		int[]			net;
		int[]			indi;
		double			d;
		int				valence;
		double			sumareas;

		if (surface == null) {
			PsDebug.warning("missing argument 'surface'");
			return null;
		}
		if (surface.getDimOfElements() != 3) {
			PsDebug.warning("'surface' not triangulated");
			return null;
		}
		/* test for existence of element based vector field on 'surface' */
		if ((surface.getNumVectorFields() <= vindex) || (vindex < 0)) {
			PsDebug.warning("non-existent vector field index="+vindex);
			return null;
		}
		vect = surface.getVectorField(vindex);
		// 1: element based
		if (vect.getBasedOn() != PgVectorField.ELEMENT_BASED) {
			PsDebug.warning("not element based vector field index="+vindex);
			return null;
		}
		
		numElems = surface.getNumElements();
		// An array of the wrong length is replaced, not resized. Vectors already present in a
		// matching array are overwritten in place.
		if (rotation == null || rotation.length != numElems)
			rotation = new PdVector[numElems];

		estars = surface.makeEdgeStars();

		velems = new PdVector(surface.getDimOfVertices());

		elems = surface.getElements();
		vertices = surface.getVertices();
		
		indi = new int[2];
		net = new int[2];

		for (i = 0; i < estars.length; i++) {
			valence = estars[i].getValence();
			d = 0;
			sumareas = 0;
		    // for all participating elements
			for (j = 0; j < 2 && j < valence; j++) {
				// Only the first two elements of an edge are used. A boundary edge has valence 1.
				indi[j] = estars[i].getElementInd(j);
				// get index of halfedge embedded in this element
				net[j] = estars[i].getNeighbourLocInd(j);
				if(computeAreas) {
					sumareas += surface.getAreaOfElement(indi[j]);
				}
				// integrate 2 triangles, boundary edges only if requested
				if (valence != 1 || removeBoundaryTerms) {
				    // The flag works the opposite way from the vertex functions: a boundary edge
				    // is integrated only when removeBoundaryTerms is true. Otherwise it keeps d =
				    // 0, though its area still counts.
				    velems.sub(vertices[elems[indi[j]].getEntry((net[j]+2)%3)],	vertices[elems[indi[j]].getEntry((net[j]+1)%3)]);
					// Each element subtracts its own field integrated along the shared edge in
					// that element's direction, from corner net+1 to corner net+2.
					d -= PdVector.dot(velems, vect.getVector(indi[j]));
				}
			}

			// store curl (elementbased)
			for (j = 0; j < 2 && j < valence; j++) {
				// The same value is stored in both elements, in each one at the local slot of the
				// edge.
				if (rotation[indi[j]] == null)
					rotation[indi[j]] = new PdVector(3);
				if(computeAreas)					
					rotation[indi[j]].setEntry(net[j], d/sumareas);
				else
					rotation[indi[j]].setEntry(net[j], d);
			}
		}
		/* convert edge values to corner values of the elements:
				c0 = e1 + e2 - e0
				c1 = e0 + e2 - e1
				c2 = e0 + e1 - e2
		*/
		for (i = 0; i < numElems; i++) {
			// Corner i lies opposite edge i, so these corner values define a linear function whose
			// value at the midpoint of edge i is e_i, since (c1+c2)/2 = e0. Example: e = (1, 2, 3)
			// gives c = (4, 2, 0), and the midpoint of edge 0 gets (2+0)/2 = 1. Every element must
			// have received its vector in the loop above.
			double val1 = rotation[i].getEntry(0);
			// The image is 2 pixels wide and 2*runlen-1 = 511 rows high, so it holds 4*runlen-2 =
			// 1022 pixels: 256 rows for the negative ramp and 255 for the positive one. Each row
			// is written twice, once per column. Row 0 holds colneg.
			double val2 = rotation[i].getEntry(1);
			double val3 = rotation[i].getEntry(2);

			rotation[i].setEntry(0, val2+val3-val1);
			rotation[i].setEntry(1, val1+val3-val2);
			rotation[i].setEntry(2, val1+val2-val3);
		}

		return rotation;
	} // getEdgeRotation(surface, vindex, rotation)

	/**
	 *	Calculate the divergence of a vector field.
	 */
	public static PdVector getVertexDivergence(PgElementSet surface,
			int vindex, PdVector divergence) {

		return getVertexDivergence(surface, vindex, divergence, false, false);
	}

	/**
	 *	Calculate the divergence of a vector field.
	 *	@param	surface	triangulated surface
	 *	@param	vindex	vector field index
	 *	@param	divergence	result of divergence of vector field:
	 *			for each vertex vindex entry
	 *	@param	computeAreas	Difference: divide by surface area of face fan.
	 *	@param	removeBoundaryTerms	Difference: Drop boundary terms when
	 *			analyzing a vertex at the boundary.
	 */
	public static PdVector getVertexDivergence(PgElementSet surface, int vindex,
			PdVector divergence, boolean computeAreas, boolean removeBoundaryTerms) {

		PgVertexStar	vstar = new PgVertexStar();
		PgVectorField	vect;
		PdVector		velems;
		PdBaryDir 		tvec;
		PiVector		elemstar, vlinkinds;
		PdVector[]		vertices;
		PiVector[]		elems;
		int				i, j, index, nunk, no;

		double			sumareas;

		if (surface == null) {
			PsDebug.warning("missing argument 'surface'");
			return null;
		}
		if (surface.getDimOfElements() != 3) {
			PsDebug.warning("'surface' not triangulated");
			return null;
		}
		/* test for existence of element based vector field on 'surface' */
		if ((surface.getNumVectorFields() <= vindex) || (vindex < 0)) {
			PsDebug.warning("non-existent vector field index="+vindex);
			return null;
		}
		vect = surface.getVectorField(vindex);
		// 1: element based
		if (vect.getBasedOn() != PgVectorField.ELEMENT_BASED) {
			PsDebug.warning("not element based vector field index="+vindex);
			return null;
		}
		
		nunk = surface.getNumVertices();
		if (divergence == null)
			divergence = new PdVector(nunk);
		if (divergence.getSize() < nunk)
			divergence.setSize(nunk);

		int dimOfVertices = surface.getDimOfVertices();
		velems = new PdVector(dimOfVertices);	

		tvec = new PdBaryDir(3);			

		vertices = surface.getVertices();
		elems = surface.getElements();
		
		double d;
		boolean firsttimeinit = true;
		for (i = 0; i < nunk; i++) {
			d = 0;
			sumareas = 0;

			vstar.makeVertexStar(surface, i, -1);
			elemstar = vstar.getElement();
			vlinkinds = vstar.getVertexLocInd();
			
			// flux through the edges opposite to the vertex
			for (no = 0; no < elemstar.getSize(); no++) {
				j = vlinkinds.getEntry(no);
				index = elemstar.getEntry(no);

				// edge direction rotated by -90 degrees in the element
				tvec.copyArray(PdBaryDir.TRIANGLE_EDGE[j]);
				// Edge j's direction is rotated by -90 degrees inside the element, giving a vector
				// normal to that edge. Its dot product with the constant element field is the flux
				// through the edge.
				PwBary.rotateInElement(surface, index, tvec, -0.5*Math.PI, tvec, firsttimeinit);
				// The init flag is true only for the first rotation of a call.
				firsttimeinit = false;
				PdBaryDir.getVector(velems, tvec, vertices[elems[index].getEntry(0)],
						vertices[elems[index].getEntry(1)], vertices[elems[index].getEntry(2)]);
				d += PdVector.dot(velems, vect.getVector(index));
				
				if(computeAreas)					
					sumareas += surface.getAreaOfElement(index);
			}

			if (!vstar.isClosed() && !removeBoundaryTerms) /* boundary */ {
				// flux through the boundary edges of the vertex star
				index = elemstar.getEntry(0);
				j = vlinkinds.getEntry(0);
				// This is the barycentric direction from the vertex at corner j to corner j+1, the
				// first link vertex. It matches the closing segment used for the rotation.
				tvec.m_data[j] = -1.0;
				tvec.m_data[(j+2)%3] = 0.0;
				tvec.m_data[(j+1)%3] = 1.0;
				PwBary.rotateInElement(surface, index, tvec, -0.5*Math.PI, tvec, firsttimeinit);
				PdBaryDir.getVector(velems, tvec, vertices[elems[index].getEntry(0)],
						vertices[elems[index].getEntry(1)], vertices[elems[index].getEntry(2)]);
				d += PdVector.dot(velems, vect.getVector(index));

				index = elemstar.getLastEntry();
				j = vlinkinds.getLastEntry();
				// This is the direction from corner j+2, the last link vertex, back to the vertex
				// at corner j.
				tvec.m_data[j] = 1.0;
				tvec.m_data[(j+2)%3] = -1.0;
				tvec.m_data[(j+1)%3] = 0.0;
				PwBary.rotateInElement(surface, index, tvec, -0.5*Math.PI, tvec, firsttimeinit);
				PdBaryDir.getVector(velems, tvec, vertices[elems[index].getEntry(0)],
						vertices[elems[index].getEntry(1)], vertices[elems[index].getEntry(2)]);
				d += PdVector.dot(velems, vect.getVector(index));
			}

			if(computeAreas) {
				d/=sumareas;
			}

			divergence.setEntry(i, d);
		} // for all participating vertices

		return divergence;
	} // getVertexDivergence(surface, vindex, result)

	/**
	 *	Calculate the edge-wise divergence of a vector field.
	 */
	public static PdVector[] getEdgeDivergence(PgElementSet surface,
			int vindex, PdVector[] divergence) {
		return getEdgeDivergence(surface, vindex, divergence, false, false);
	}

	/**
	 *	Calculate the edge-wise divergence of a vector field.
	 *	@param	surface	triangulated surface
	 *	@param	vindex	vector field index
	 *	@param	divergence	result of divergence of vector field:
	 *			three entries for each element
	 *	@param	computeAreas	Divide divergences on edges by area of the
	 *							adjacent elements.
	 *	@param	removeBoundaryTerms	Boundary edges are integrated too.
	 */
	public static PdVector[] getEdgeDivergence
			(PgElementSet surface, int vindex, PdVector[] divergence, boolean computeAreas, boolean removeBoundaryTerms) {

		PgEdgeStar[]	estars;
		PgVectorField	vect;
		PdVector		velems;
		PiVector[]		elems;
		PdVector[]		vertices;
		int				i, j;
		int numElems;
		int[]			net;
		int[]			indi;
		double			d;
		int				valence;
	
		PdBaryDir velemHelp = null;
		boolean firsttimeinit = true;

		double			sumareas;
		
		if (surface == null) {
			PsDebug.warning("missing argument 'surface'");
			return null;
		}
		if (surface.getDimOfElements() != 3) {
			PsDebug.warning("'surface' not triangulated");
			return null;
		}
		/* test for existence of element based vector field on 'surface' */
		if ((surface.getNumVectorFields() <= vindex) || (vindex < 0)) {
			PsDebug.warning("non-existent vector field index="+vindex);
			return null;
		}
		vect = surface.getVectorField(vindex);
		// 1: element based
		if (vect.getBasedOn() != PgVectorField.ELEMENT_BASED) {
			PsDebug.warning("not element based vector field index="+vindex);
			return null;
		}
		
		numElems = surface.getNumElements();
		if (divergence == null || divergence.length != numElems)
			divergence = new PdVector[numElems];

		estars = surface.makeEdgeStars();

		velems = new PdVector(surface.getDimOfVertices());

		elems = surface.getElements();
		vertices = surface.getVertices();
		
		indi = new int[2];
		net = new int[2];

		for (i = 0; i < estars.length; i++) {
			valence = estars[i].getValence();
			d = 0;

			sumareas = 0;

			for (j = 0; j < 2 && j < valence; j++) {
				indi[j] = estars[i].getElementInd(j);
				net[j] = estars[i].getNeighbourLocInd(j);

				if(computeAreas)					
					sumareas += surface.getAreaOfElement(indi[j]);
	
				// no integration along boundary edges unless requested
				if (valence > 1 || removeBoundaryTerms) {

					// Boundary edges contribute only when removeBoundaryTerms is true. Unlike
					// getEdgeRotation, the fluxes of both sides are added, not subtracted.
					if (velemHelp == null)
						velemHelp = new PdBaryDir(3);
					velemHelp.copyArray(PdBaryDir.TRIANGLE_EDGE[net[j]]);

					// edge direction rotated by -90 degrees in the element
					PwBary.rotateInElement(surface,indi[j], velemHelp, -0.5*Math.PI, velemHelp, firsttimeinit);
			 		firsttimeinit = false;
					// velems in global coord.
					PdBaryDir.getVector(velems, velemHelp, vertices[elems[indi[j]].getEntry(0)], vertices[elems[indi[j]].getEntry(1)], vertices[elems[indi[j]].getEntry(2)]);

					d += PdVector.dot(velems, vect.getVector(indi[j]));
				}
			}

			// store divergence (elementbased)
			for (j = 0; j < 2 && j < valence; j++) {
				if (divergence[indi[j]] == null)
					divergence[indi[j]] = new PdVector(3);
				if(computeAreas)
					divergence[indi[j]].setEntry(net[j], d/sumareas);
				else
					divergence[indi[j]].setEntry(net[j], d);
			}
		}
		
		/* convert edge values to corner values of the elements:
		 * c0 = e1 + e2 - e0
		 * c1 = e0 + e2 - e1
		 * c2 = e0 + e1 - e2
		 */
		for (i = 0; i < numElems; i++) {
			// This is the same conversion as in getEdgeRotation: linear interpolation of the
			// corner values reproduces the edge value at each edge midpoint.
			double val1 = divergence[i].getEntry(0);
			double val2 = divergence[i].getEntry(1);
			double val3 = divergence[i].getEntry(2);

			divergence[i].setEntry(0, val2+val3-val1);
			divergence[i].setEntry(1, val1+val3-val2);
			divergence[i].setEntry(2, val1+val2-val3);
		}

		return divergence;
	} // getEdgeDivergence(surface, vindex, divergence)

	/**
	 *	Notification - call back from parameters.
	 */
	public boolean update(Object event) { 
		// Changing the field index recomputes the current field type. setFieldType itself calls
		// update(this), and the super call then notifies with null.
		if (event==m_vecindex) {
			setFieldType(getFieldType());
			return super.update(null);
		}
		return super.update(event);
	}

	/** 
	 *	Loading a vector field from a template.
	 */
	public void setGeometry(PgGeometry geom) {
		if (!(geom instanceof PgElementSet)) {
			PsDebug.warning("argument 'geom' is no element set");
			return;
		}
		PgElementSet s = (PgElementSet)geom;
		int nvf = s.getNumVectorFields();
		if (nvf <= 0) {
			PsDebug.warning("argument 'geom' has no vector field");
			return;
		}
		// The first element-based field (based-on value 1) is chosen.
		int i;
		// find the first element based (1) vector field
		for (i = 0; i < nvf; i++)
			if (s.getVectorField(i).getBasedOn() == PgVectorField.ELEMENT_BASED)
				break;
		if (i >= nvf) {
			PsDebug.warning("argument 'geom' has no element based vector field");
			return;
		}
		super.setGeometry(geom);
		m_elemset = s;
		// This is set once element textures exist and never reset to false here.
		if (m_elemset.hasElementTextures())
			m_bUseExistentTexture = true;
		// The bounds are reset to 1..field count before the index is set. The index is one-based,
		// and every computation subtracts 1.
		updateFromElementSet();
		m_vecindex.setDefValue(i+1); // one based
		m_vecindex.setValue(i+1);
		// This runs last because it reads m_elemset and m_vecindex.
		setFieldType(VERTEX_ROTATION);
	}
	public void setColorExistentTexture(boolean use) {
		m_bUseExistentTexture = use;
	}
	public boolean getColorExistentTexture() {
		return m_bUseExistentTexture;
	}
	private static Class selfClass;
	/**
	 * A missing class is turned into the unchecked NoClassDefFoundError.
	 */
	private static Class classForName(String s) {
		Class result;
		try {
			result = Class.forName(s);
		} catch (ClassNotFoundException exc) {
			throw new NoClassDefFoundError(exc.getMessage());
		}
		return result;
	}

	/**
	 *	Construct a continuous texture map 
	 *		from element stars.
	 * 
	 *	@param	surface	Element set with vector field (element based).
	 *	@param	colneg	. color for negative curl
	 *	@param	colzer	. color for zero
	 *	@param	colpos	. color for positive curl
	 *	@param	middle	. curl for zero
	 *	@param	extension	. absolute value where max color is reached
	 *	@param	vindex		vector field index	
	 */    
	protected static void makeTextureFromVertexRotation(PgElementSet surface, 
			int vindex, Color colneg, Color colzero, Color colpos,
			double middle, double extension)  {

		PdVector	rotation;
        
		if (surface.getDimOfElements() != 3) {
			PsDebug.warning("'surface' not triangulated");
			return;
		}
		/* get vertex based rotation */
		rotation = getVertexRotation(surface, vindex, null);
		if (rotation == null)
			return;
    
		PwRotDiv.makeTextureFromScalarField(surface, colneg, colzero,
							colpos, middle, extension, 
							scalarFromVertexToElementBased(surface, rotation));
	} //makeTextureFromVertexRotation

	/**
	 *	Construct a continuous texture map 
	 *		from edge stars
	 *	@param	surface	Element set with vector field (element based).
	 */    
	protected static void makeTextureFromEdgeRotation(PgElementSet surface, 
			int vindex, Color colneg, Color colzero, Color colpos,
			double middle, double extension)  {

		PdVector[]	rotation;
        
		if (surface.getDimOfElements() != 3) {
			PsDebug.warning("'surface' not triangulated");
			return;
		}
		/* get edge based data */
		rotation = getEdgeRotation(surface, vindex, null);
		if (rotation == null)
			return;

		// Edge rotation already yields element-based corner values, so no vertex-to-element
		// conversion is needed.
		PwRotDiv.makeTextureFromScalarField(surface, colneg, colzero,
			colpos, middle, extension, rotation);

	} //makeTextureFromEdgeRotation

	/**
	 * Construct a continuous texture map
	 * from vertex-wise divergences integrated along dual cell boundary.
	 */    
	protected static void makeTextureFromVertexDivergence(PgElementSet surface,
			int vindex, Color colneg, Color colzero, Color colpos,
				double middle, double extension)  {

		PdVector	div;
        
		if (surface.getDimOfElements() != 3) {
			PsDebug.warning("'surface' not triangulated");
			return;
		}
		/* get vertex based divergence */
		div = getVertexDivergence(surface, vindex, null);
		if (div == null)
			return;
       
		PwRotDiv.makeTextureFromScalarField(surface, colneg, colzero,
			colpos, middle, extension, scalarFromVertexToElementBased(surface, div));
	} //makeTextureFromVertexdivergence

	/** Initialization, called by framework. */
	public void init() {
		m_middle.init();
		m_extension.init();
	}

	/** Vector fields might have changed, the newly added one has to be found. */
	protected void updateFromElementSet() {
		// The index range covers 1 to the number of vector fields on the surface.
		m_vecindex.setDefBounds(1, m_elemset.getNumVectorFields(), 1, 2);
		m_vecindex.setDefValue(1);
		m_vecindex.init();
	}

	/** Get the minimum value of the scalar field. */
	public double getMinimumValue(){
		if (m_scalarField == null)
			return 0.0;

		int i;
		// max holds the current entry's minimum. An empty field returns positive infinity.
		double max, min = Double.POSITIVE_INFINITY;

		// calculate minimal value
		for (i = 0; i < m_scalarField.length; i++) {
			max = m_scalarField[i].min();
			if(max < min) min = max;
		}

		return min;
	} /* minimumValue() */

	/** Generate the actual scalar field from parameters. */
	public void setFieldType(int fieldType) {
		// An unknown type returns before m_fieldType or m_scalarField change. A failed computation
		// leaves m_scalarField null, which makeTexture and the min/max getters treat as no field.
		switch (fieldType) {
			case VERTEX_ROTATION :
				PdVector vertRotation = PwRotDiv.getVertexRotation(
					m_elemset, m_vecindex.getValue()-1, null);
					m_scalarField = PwRotDiv.scalarFromVertexToElementBased(m_elemset,
					vertRotation);
				break;
			case VERTEX_ROTATION_AREA :
				vertRotation = PwRotDiv.getVertexRotation(
					m_elemset, m_vecindex.getValue()-1, null,
					true, false);
					m_scalarField = PwRotDiv.scalarFromVertexToElementBased(m_elemset,
					vertRotation);
				break;			
			case EDGE_ROTATION :
				m_scalarField = PwRotDiv.getEdgeRotation(
					m_elemset, m_vecindex.getValue()-1, null);
				break;
			case EDGE_ROTATION_AREA :
				m_scalarField = PwRotDiv.getEdgeRotation(
					m_elemset, m_vecindex.getValue()-1, null, true, false);
				break;
			case VERTEX_DIVERGENCE :
				PdVector vertDivergence = PwRotDiv.getVertexDivergence(
					m_elemset, m_vecindex.getValue()-1, null);
					m_scalarField = PwRotDiv.scalarFromVertexToElementBased(m_elemset,
					vertDivergence);
				break;
			case VERTEX_DIVERGENCE_AREA :
				vertDivergence = PwRotDiv.getVertexDivergence(
					m_elemset, m_vecindex.getValue()-1, null, true, false);
					m_scalarField = PwRotDiv.scalarFromVertexToElementBased(m_elemset,
					vertDivergence);
				break;
			case EDGE_DIVERGENCE :
				m_scalarField = PwRotDiv.getEdgeDivergence(
					m_elemset, m_vecindex.getValue()-1, null);
				break;
			case EDGE_DIVERGENCE_AREA :
				m_scalarField = PwRotDiv.getEdgeDivergence(
					m_elemset, m_vecindex.getValue()-1, null, true, false);
				break;
			case VERTEX_ROTATION_NOGAUSS :
				vertRotation = PwRotDiv.getVertexRotation(
					m_elemset, m_vecindex.getValue()-1, null, false, true);
					m_scalarField = PwRotDiv.scalarFromVertexToElementBased(m_elemset,
					vertRotation);
				break;		
			case VERTEX_DIVERGENCE_NOGAUSS :
				vertDivergence = PwRotDiv.getVertexDivergence(
					m_elemset, m_vecindex.getValue()-1, null, false, true);
					m_scalarField = PwRotDiv.scalarFromVertexToElementBased(m_elemset,
					vertDivergence);
				break;
			default :
				PsDebug.warning("wrong 'fieldType'=" + fieldType + ", use constants from PwRotDiv.");
				return;
		}

		m_fieldType = fieldType;
		update(this);
	} /* setFieldType() */

} // PwRotDiv
