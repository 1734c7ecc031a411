package jvx.numeric;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.objectGui.PsScanline;
import jv.vecmath.PdBary;
import jv.vecmath.PdBaryDir;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PgPolygonOnElementSet;
import jvx.geom.PwBary;
import jvx.geom.PwTexture;

/**
 * Class for creating linear integral convolution surface textures.
 */
public class PnLIC {

	/* geometry to be covered by texture */
	protected PgElementSet m_geom;

	/* maximum number of hits per pixel */
	protected int m_maxhits=3;

	/* class for applying runge kutta for calculating geodesics	 */
	protected PnGeodesicRK m_rk;

	/* placeholder for the accuracy of the ode integration */
	protected double m_integralh=1.0;

	/* size of texture in pixel */
	protected int m_width;
	protected int m_height;
	protected int[] m_pix;

	/* texture coordinates of elements in geom */
	protected PdVector m_texCoords[][];

	/* texture step length */
	protected double m_steplen;

	/* convolution width in pixels */
	protected int m_kernelwidth=100;
	/* minimum width */
	protected int m_minKernel=1;
	/* convolution width in world coordinates */
	protected double m_kernelwidthWorld=1;
	protected double m_minKernelWorld=0;
	/* fineness of noise */
	protected float m_coarseness=1f;
	/* member for generating noise */
	protected PnNoise m_noise=new PnNoise();

	/* private members for making the texture */
	private PgPolygonOnElementSet m_poly;
	private PiVector m_evalelem;
	private PdVector m_evalbary[];
	private int m_evalsize;

	private PiVector m_evalx;
	private PiVector m_evaly;
	private PdVector m_noiseCol;
	private PiVector m_kernelW;

	private int	m_nextKernelW;
	private int	m_nextPolySize;
	private	boolean m_bNextEdgeReached;
	private double m_kernelFac;
	private static final int m_maxIter=30;

	/* convenience object for looking up the texture coordinate */
	private PdBary m_point=new PdBary(3);
	private PdVector m_texPoint=new PdVector(2);
	private PdBary m_eval=new PdBary(3);

	private PdVector m_coord[];

	/* sets the weilding method to evaluate the geodesics */
	public void setRungeKutta(PnGeodesicRK rk) {
		m_rk=rk;
	}

	/* ask for the height of the calculated texture */
	public int getTextureHeight() {
		return m_height;
	}

	private void makeEvalXY(int idx, int glid) {
		int elem = m_evalelem.m_data[idx];
		m_coord = m_texCoords[elem];

		for (int i=0; i<3; i++) {
			m_eval.m_data[i]=m_evalbary[i].m_data[idx];
		}
		m_eval.getVertex(m_texPoint, m_coord[0], m_coord[1], m_coord[2]);
		/* map the texture coordinate of the evaluated point to pixel indices */
		m_evalx.m_data[glid]=(int)(m_texPoint.m_data[0]*(m_width-1-0.98)+0.99);
		m_evaly.m_data[glid]=(int)
				((1-m_texPoint.m_data[1])*(m_height-1-0.98)+.99);
	}

	/* gets a grayscale array according to the pixel-array
	 * if out is not null the values are put into out
	 */
	public int[] getPixArray(int[] out) {
		return getPixArray(out, /* median, for contrast */10.0);
	}

	public int[] getPixArray(int[] out, double median) {
		if (m_pix==null) return null;
		int i;
		if (out==null) out=new int[m_pix.length];
		int len=m_pix.length;
		if (len>out.length)len=out.length;
		int lookupTab[] = new int[256];
		int value=0, alpha=0;
		for (i=0;i<256; ++i) {
			/* lookup according to contrast */
			lookupTab[i]=(int)(256/(1+Math.exp(-median*(i-128)/256.0)));
		}
		for (i=0;i<len;++i) {
			// A stored pixel holds the hit count in the alpha byte and the summed averaged noise
			// below it. Dividing by the count gives the mean gray value, and a count of 0 is
			// treated as 1 to avoid dividing by zero.
			alpha=(m_pix[i]>>24)&0xff;
			value=(m_pix[i])&0xffffff;
			if (alpha==0) alpha=1;
			value/=alpha;
			if (value>=255) value=255;
			else if (value==0) value=0;
			else value=lookupTab[value];
			out[i]=0xff000000+(value<<16)+(value<<8)+(value);
		}
		return out;
	}

	/* sets all cells to zero */
	public void reset() {
		if (m_pix==null) return;
		for (int i=m_pix.length-1; i>=0; --i) {
			m_pix[i]=0;
		}
	}

	/* ask for the width of the calculated texture */
	public int getTextureWidth() {
		return m_width;
	}

	/**
	 * Constructor.
	 */
	public PnLIC() {
		m_poly = new PgPolygonOnElementSet(3);
	}

	/* constructs a Linear Integral Convolution object for the given
	 * geometry */
	public PnLIC(PgElementSet geom){
		this();
		setGeometry(geom);
	}

	/* constructs a Linear Integral Convolution object for the given
	 * geometry, texture size and runge-kutta object (flow field) */
	public PnLIC(PgElementSet geom, int texsize,PnGeodesicRK rk) {
		this(geom);
		setRungeKutta(rk);
		setSize(texsize);
	}

	/* big method: makes the lic pix-array for the element with index elem */
	/* the texture coordinates (m_texCoords) must be set before evaluating */
	public void makeElement(int elem) {
		/* first make the barycentric lookup table */
		PdVector coords[] = m_texCoords[elem];
		int len;
		// A triangle collapsed to a single texture point covers no pixels and is skipped.
		if ((coords[0].m_data[0]==coords[1].m_data[0])&&
				(coords[0].m_data[0]==coords[2].m_data[0])&&
				(coords[0].m_data[1]==coords[1].m_data[1])&&
				(coords[0].m_data[1]==coords[2].m_data[1]))
			return;
		/* resize the pixel array if necessary */
		if (m_pix==null || m_pix.length!=m_width*m_height) {
			m_pix = new int[m_width*m_height];
		}
		if (m_kernelwidthWorld>=0) {
			m_kernelwidth = (int)(m_kernelwidthWorld/m_steplen);
		}
		// The pixel kernel span above the minimum, scaled by texture step per integration step.
		// makeNextStep multiplies this by samples per step to get each kernel width.
		m_kernelFac = (m_steplen/m_integralh)*(m_kernelwidth-m_minKernel);
		len = m_evalx.getSize();

		int idx;
		/* scanline for the filling process */
		PsScanline scanline = new PsScanline();
		scanline.makeScanlines(
				(int)(coords[0].m_data[0]*(m_width-1)),
				(int)((1-coords[0].m_data[1])*(m_height-1)),
				(int)(coords[1].m_data[0]*(m_width-1)),
				(int)((1-coords[1].m_data[1])*(m_height-1)),
				(int)(coords[2].m_data[0]*(m_width-1)),
				(int)((1-coords[2].m_data[1])*(m_height-1)));

		int xa, xe, span, xm, ym, idx1;
		float a1, a2, a3, e1, e2, e3, da1, da2, da3;
		float avalue, increment;
		/* loop over all scanlines in this entry */
		for (int j=0;j<scanline.m_length;++j) {
			xa=scanline.m_xa[j]; xe=scanline.m_xe[j];
			/* span is the distance from start to end (inside element) */
			span=xe-xa;
			a1=scanline.m_aAnteile[0][j];
			a2=scanline.m_aAnteile[1][j];
			a3=scanline.m_aAnteile[2][j];
			e1=scanline.m_eAnteile[0][j];
			e2=scanline.m_eAnteile[1][j];
			e3=scanline.m_eAnteile[2][j];
			da1=(e1-a1)/span;
			da2=(e2-a2)/span;
			da3=(e3-a3)/span;
			ym=j+scanline.m_ymin;
			for (xm=xa;xm<=xe;++xm) {
				/* jump over non desired entries */
				if (xm+ym*m_width<0 || xm+ym*m_width>=m_pix.length) System.err.println("OUCH!");
				// Each pixel packs its hit count in the top byte and the summed noise in the low
				// 24 bits, so shifting by 24 reads the hit count. Pixels already hit more than
				// m_maxhits times are skipped, but the barycentric walk still advances.
				if ((m_pix[xm+ym*m_width]>>24)>m_maxhits) {
					a1+=da1;
					a2+=da2;
					a3+=da3;
					continue;
				}
				m_point.m_data[0]=a1;
				m_point.m_data[1]=a2;
				m_point.m_data[2]=a3;
				for (int i = 0; i<3; ++i) {
					if (m_point.m_data[i]<0) {
						m_point.m_data[i]=0;
						m_point.validate();
					}
				}
				m_rk.prepareSolve(m_poly, elem, m_point, m_integralh);

				int maxIter=0, queueFull=0, polyLen=0;
				/* number of already occupied pixels met on this curve */
				int colCnt=0;
				int nextEvalIdx=0;
				int nextSendIdx=0;
				avalue=0;

				/* make the next step according to the runge-kutta
				 * class and the averaging-table */
				makeNextStep();

				while(true) {
					/* test the end of old and beginning of new polynoms */
					int nPolySize=m_nextPolySize;
					int kernelW=m_nextKernelW;
					boolean bNextEdgeReached=m_bNextEdgeReached;

					/* test for buffer overflow */
					if (len < (polyLen+nPolySize+1)) {
						/* old and new polynoms together don't fit */
						if (m_evalsize > nPolySize+1) {
							len+=m_evalsize;
						} else {
							len+=nPolySize+1;
						}
						/* set new size of array */
						m_evalx.setSize(len);
						m_evaly.setSize(len);
						m_kernelW.setSize(len);
						m_noiseCol.setSize(len);
					}
					int polyEnd=polyLen+nPolySize;

					/* evaluate new polynoms */
					for (int i=polyLen;i<polyEnd;++i) {
						/* make x and y for pix array from the texcoord array */
						makeEvalXY(i-polyLen, i);

						float color = m_noise.intNoise(
								m_coarseness*m_evalx.m_data[i],
										m_coarseness*m_evaly.m_data[i]);
						/* store the noise value of this pixel */
						m_noiseCol.m_data[i]=color;
					}
					/* set the newly evaluated mesh-poly to polyLen */
					polyLen=polyEnd;

					/* put the kernelW for the following polys to kernelW */
					makeNextStep();

					/* set the kernelW for the (above) newly evaluated polys */
					increment=(float)(m_nextKernelW-kernelW)/nPolySize;
					avalue=kernelW;
					for (int i=0;i<nPolySize; ++i) {
						m_kernelW.m_data[nextSendIdx]=(int)avalue;
						avalue+=increment;
						++nextSendIdx;
					}

					/* send the new pixels to the pixel array */
					while ((nextEvalIdx!=nextSendIdx) && ((nextSendIdx-nextEvalIdx)>=m_kernelW.m_data[nextEvalIdx])) {
						idx=m_evalx.m_data[nextEvalIdx]+
						m_evaly.m_data[nextEvalIdx]*m_width;

						if ((m_pix[idx])>>24>m_maxhits) {
							// When the curve runs into more than m_maxhits saturated pixels, it
							// stops early, because further samples would mostly land on finished
							// pixels.
							if (colCnt>m_maxhits) {
								queueFull=1;
								break;
							} else ++colCnt;
						}

						avalue=0;
						idx1=nextEvalIdx+m_kernelW.m_data[nextEvalIdx];
						for (int i=nextEvalIdx;i<idx1;++i) {
							avalue+=m_noiseCol.m_data[i];
						}

						int tr=(int)(avalue/m_kernelW.m_data[nextEvalIdx]);
						/* add one hit in the alpha byte and the averaged noise */
						m_pix[idx]+=0x1000000+tr;
						/* first run through new element */
						if (nextEvalIdx==0 &&
								(m_evalx.m_data[0]!=xm ||
										m_evaly.m_data[0]!=ym)) {
							idx1=ym*m_width+xm;
							/* fix this texture coordinates (former element evaluated)*/
							m_pix[idx1]+=0x1000000+tr;
						}
						++nextEvalIdx;
						if (m_kernelW.m_data.length<=nextEvalIdx)System.err.println("brrR");
					}
					if (bNextEdgeReached||queueFull!=0) {
						if (bNextEdgeReached) {
							// At an edge or dead end no further samples arrive. The remaining
							// queued samples are averaged with indices wrapped modulo polyLen, so
							// the kernel reuses samples from the start of the curve.
							while (nextEvalIdx<polyLen) {
								/* set the rest to the backuped element */
								idx=m_evalx.m_data[nextEvalIdx]+
								m_evaly.m_data[nextEvalIdx]*m_width;
								idx1=m_kernelW.m_data[nextEvalIdx];
								float a=0;
								for (int i=nextEvalIdx;i<nextEvalIdx+idx1;++i) {
									a+=m_noiseCol.m_data[i%polyLen];
								}

								/* add one hit in the alpha byte and the averaged noise */
								m_pix[idx]+=0x1000000+
								(int)((a)/m_kernelW.m_data[nextEvalIdx]);
								/* first run through new element */
								if (nextEvalIdx==0 &&
										(m_evalx.m_data[0]!=xm ||
												m_evaly.m_data[0]!=ym)) {

									idx=ym*m_width+xm;
									/* fix this texture coordinates
									 * (former element evaluated)*/
									m_pix[idx]+=0x1000000+
									(int)((a)/m_kernelW.m_data[nextEvalIdx]);
								}
								++nextEvalIdx;
							}
						}
						break;
					}
				}
				a1+=da1; a2+=da2; a3+=da3;
			} /* for pixel */

			/* copy both directions from transparency for quality-fix */
			idx1=ym*m_width;
			// Each span's end values are added into the two pixels beyond each end of the row.
			// This covers the seam pixels that rounding leaves between neighbouring triangles.
			for (int i=1; i<=2;++i) {
				if (xa-i>=0) m_pix[idx1+xa-i]+=m_pix[idx1+xa];
				if (xe+i<m_width) m_pix[idx1+xe+i]+=m_pix[idx1+xe];
			}
		}/* loop over all scanlines */
		/* apply quality fix in both directions */
		if (scanline.m_length>=1) {
			ym=scanline.m_length+scanline.m_ymin;
			xm=scanline.m_xa[scanline.m_length-1];
			xa=scanline.m_xe[scanline.m_length-1];
			if (ym<m_height)
				for (int i=xm-2; i<=xa+2; ++i) {
					if (i>=0 && i<m_width)
						m_pix[ym*m_width+i]+=m_pix[(ym-1)*m_width+i];
				}
			ym=scanline.m_ymin-1;
			xm=scanline.m_xa[0];
			xa=scanline.m_xe[0];
			if (ym>=0)
				for (int i=xm-2; i<=xa+2; ++i) {
					if (i>=0 && i<m_width)
						m_pix[ym*m_width+i]+=m_pix[(ym+1)*m_width+i];
				}
		}
	}

	/* big method: makes the lic pix-array for the element with index elem */
	/* the texture coordinates (m_texCoords) must be set before evaluating */
	public void makeFastElement(int elem, PdVector[] velField,
			PdBaryDir[] velFieldB, double[] velLengths,
			PdVector[] texCoordsNew, boolean[] texUpd,
			boolean[] texCoordsNewB) {
		PiVector[] nbArrays = m_geom.getNeighbours();
		/* first make the barycentric lookup table */
		PdVector coords[] = m_texCoords[elem];
		if ((coords[0].m_data[0]==coords[1].m_data[0])&&
				(coords[0].m_data[0]==coords[2].m_data[0])&&
				(coords[0].m_data[1]==coords[1].m_data[1])&&
				(coords[0].m_data[1]==coords[2].m_data[1]))
			return;
		/* resize the pixel array if necessary */
		if (m_pix==null || m_pix.length!=m_width*m_height) {
			m_pix = new int[m_width*m_height];
		}
		m_noise.preComputeNoise(m_coarseness,0,0,m_width-1,m_height-1);

		/* scanline for the filling process */
		PsScanline scanline = new PsScanline();

		// texCoordsNew holds three pixel-space vertices per element, at 3*elem to 3*elem+2.
		// texCoordsNewB marks entries already filled, so each element is converted only once per
		// makeFastLIC.
		int elem2=3*elem;
		if ((texCoordsNew[elem2]==null)||(!texCoordsNewB[elem]))
		{
			if (texCoordsNew[elem2]==null)
			{
				texCoordsNew[elem2]=new PdVector(2);
				texCoordsNew[elem2+1]=new PdVector(2);
				texCoordsNew[elem2+2]=new PdVector(2);
			}
			PdVector v[] = m_texCoords[elem];
			texCoordsNew[elem2].set(
					(int)(v[0].m_data[0]*(m_width-1)),
					(int)((1-v[0].m_data[1])*(m_height-1)));
			texCoordsNew[elem2+1].set(
					(int)(v[1].m_data[0]*(m_width-1)),
					(int)((1-v[1].m_data[1])*(m_height-1)));
			texCoordsNew[elem2+2].set(
					(int)(v[2].m_data[0]*(m_width-1)),
					(int)((1-v[2].m_data[1])*(m_height-1)));
			texCoordsNewB[elem]=true;

		}

		scanline.makeScanlines(
				(int)texCoordsNew[elem2].m_data[0],
				(int)texCoordsNew[elem2].m_data[1],
				(int)texCoordsNew[elem2+1].m_data[0],
				(int)texCoordsNew[elem2+1].m_data[1],
				(int)texCoordsNew[elem2+2].m_data[0],
				(int)texCoordsNew[elem2+2].m_data[1]);

		// A negative world width means the pixel width is used instead. It is converted once here,
		// using this element's step length.
		if (m_kernelwidthWorld<0)
			m_kernelwidthWorld = m_steplen*m_kernelwidth;

		double barycentric[]=new double[3];
		double barycentricCopy[]=new double[3];
		/* field of the current element in pixel and barycentric coordinates */
		double[] velField_eData=null;
		double[] velFieldB_eData=null;
		int[] nbArrays_eData=null;

		double steps = m_integralh*10;

		/* element the walk is currently in */
		int evalElemNew=-1;
		/* element whose field data is currently loaded */
		int lastEvalElem=-2;
		double stepLength=0;
		double epsilon = 0.0000000001;
		double epsilonNeg = -epsilon;
		/* false if the field of the loaded element vanishes */
		boolean doStep=false;

		int ym=scanline.m_ymin;
		int idx=scanline.m_ymin*m_width;
		/* loop over all scanlines in this entry */
		for (int j=0;j<scanline.m_length;++j) {
			int xa=scanline.m_xa[j];
			int xe=scanline.m_xe[j];

			/* span is the distance from start to end (inside element) */
			double u=scanline.m_aAnteile[0][j];
			double v=scanline.m_aAnteile[1][j];
			double w=scanline.m_aAnteile[2][j];
			double deltaU=(scanline.m_eAnteile[0][j]-u)/(xe-xa);
			double deltaV=(scanline.m_eAnteile[1][j]-v)/(xe-xa);
			double deltaW=(scanline.m_eAnteile[2][j]-w)/(xe-xa);

			int pixIdx=idx+xa;

			for (int xm=xa;xm<=xe;++xm,u+=deltaU,v+=deltaV,w+=deltaW)
			{
				double xEd = xm;
				double yEd = ym;
				int noiseSum = m_noise.getPreComputedNoise((int)xEd,
						(int)yEd);
				int polyLen=1;
				double lengthEv=0;
				if (evalElemNew!=elem)
				{
					lastEvalElem=-1;
					evalElemNew=elem;
				}
				//Copy the Barycentric Coordinates, modifying them by velocity
				barycentric[0]=u;
				barycentric[1]=v;
				barycentric[2]=w;
				/* element the walk came from, not to be entered again */
				int evalElemOld=-1;

//				Main loop that walks through the field
				while (lengthEv<m_kernelwidthWorld)
				{
					if (lastEvalElem!=evalElemNew)
					{
						lastEvalElem=evalElemNew;

//						No field evaluated yet
						if ((velField[evalElemNew]==null)||(!texUpd[evalElemNew]))
						{
							//Calculate field direction directly on the element using the record
							//of the velocities as created by the rungekutta
							if (velFieldB[evalElemNew]==null)
								velFieldB[evalElemNew]= new PdBaryDir(3);

							m_rk.eval(evalElemNew, PdBary.TRIANGLE_CENTER,
									velFieldB[evalElemNew]);
							int c3=3*evalElemNew;
							velField[evalElemNew]=PdBaryDir.getVector(
									velField[evalElemNew],
									velFieldB[evalElemNew],
									texCoordsNew[c3],
									texCoordsNew[c3+1],
									texCoordsNew[c3+2]);

							velLengths[evalElemNew]=
								PwBary.norm(m_geom, evalElemNew,
										velFieldB[evalElemNew],false);
							if ((velLengths[evalElemNew]<epsilon)&&(velLengths[evalElemNew]>epsilonNeg))
							{
								velField[evalElemNew].m_data[0]=0d;
								velField[evalElemNew].m_data[1]=0d;
								velFieldB[evalElemNew].m_data[0]=0d;
								velFieldB[evalElemNew].m_data[1]=0d;
								velFieldB[evalElemNew].m_data[2]=0d;
							}
							else
							{
								// Both field forms are scaled so that one walk step covers
								// steps*m_steplen, whatever the field's magnitude. Near-zero
								// fields are zeroed instead, which stops the walk.
								velField[evalElemNew].multScalar(steps*m_steplen/velLengths[evalElemNew]);
								velFieldB[evalElemNew].multScalar(steps*m_steplen/velLengths[evalElemNew]);
							}

							texUpd[evalElemNew]=true;
						}
						velField_eData=velField[evalElemNew].m_data;
						velFieldB_eData=velFieldB[evalElemNew].m_data;
						nbArrays_eData=nbArrays[evalElemNew].m_data;
						if ((velField_eData[0]<epsilon)&&(velField_eData[0]>epsilonNeg)&&
								(velField_eData[1]<epsilon)&&(velField_eData[1]>epsilonNeg)) {
							doStep=false;
							break;
						}
						doStep=true;

//						Scale the vector up as if steps in which integrated
						stepLength=steps*m_steplen/velLengths[evalElemNew];
					}

					if (!doStep)
						break;

					xEd+=velField_eData[0];
					yEd+=velField_eData[1];

					for (int c=0;c<3;c++)
						barycentric[c]+=velFieldB_eData[c];

					noiseSum+=m_noise.getPreComputedNoise((int)xEd,
							(int)yEd);
					polyLen++;
					lengthEv+=stepLength;
					int c=-1;
					//Is there an Edge reached ?
					if (barycentric[0]<0)c=0;
					else if (barycentric[1]<0)c=1;
					else if (barycentric[2]<0)c=2;

					// The walk crosses only into a real neighbour, and never straight back into
					// the element it just came from, to avoid oscillating on one edge.
					if ((c!=-1)&&(nbArrays_eData[c]!=-1)&&
							(nbArrays_eData[c]!=evalElemOld))
					{
						evalElemOld=evalElemNew;
						evalElemNew=nbArrays_eData[c];

						nbArrays_eData=nbArrays[evalElemNew].m_data;
						if ((velFieldB_eData[c]>=epsilon)||(velFieldB_eData[c]<=epsilonNeg))
						{
							/* move back onto the crossed edge */
							double back=barycentric[c]/velFieldB_eData[c];
							barycentric[0]-=velFieldB_eData[0]*back;
							barycentric[1]-=velFieldB_eData[1]*back;
							barycentric[2]-=velFieldB_eData[2]*back;
							lengthEv-=m_steplen/velLengths[lastEvalElem]*back/2.0;
						}
						/* find the edge of the new element shared with the old one */
						int i=0;
						// Finds which edge of the new element faces the old one. The two remaining
						// coordinates are placed on the shared edge in swapped order, which
						// matches the reversed vertex order that adjacent triangles have along a
						// shared edge. The coordinate opposite that edge is set to zero and the
						// result is renormalised to sum 1.
						while (nbArrays[evalElemNew].m_data[i]!=lastEvalElem && ++i<3) {}
						barycentricCopy[i]=0;
						barycentricCopy[(i+1)%3]=barycentric[(c+2)%3];
						barycentricCopy[(i+2)%3]=barycentric[(c+1)%3];
						double sumBary=
							barycentricCopy[0]+barycentricCopy[1]+
							barycentricCopy[2];
						barycentric[0]=barycentricCopy[0]/sumBary;
						barycentric[1]=barycentricCopy[1]/sumBary;
						barycentric[2]=barycentricCopy[2]/sumBary;

						int c3=3*evalElemNew;
						if ((texCoordsNew[c3]==null)||
								(!texCoordsNewB[evalElemNew]))
						{
							if (texCoordsNew[c3]==null)
							{
								texCoordsNew[c3]=new PdVector(2);
								texCoordsNew[c3+1]=new PdVector(2);
								texCoordsNew[c3+2]=new PdVector(2);
							}
							PdVector v2[]=m_texCoords[evalElemNew];
							texCoordsNew[c3].set((int)Math.round(
									v2[0].m_data[0]*(m_width-1-0.98)
									+0.49),
									(int)Math.round((1-v2[0].m_data[1])*
											(m_height-1-0.98)+0.49));
							texCoordsNew[c3+1].set(
									(int)Math.round(v2[1].m_data[0]*
											(m_width-1-0.98)+0.49),
											(int)Math.round((1-v2[1].m_data[1])*
													(m_height-1-0.98)+0.49));
							texCoordsNew[c3+2].set(
									(int)Math.round(v2[2].m_data[0]*
											(m_width-1-0.98)+0.49),
											(int)Math.round((1-v2[2].m_data[1])*
													(m_height-1-0.98)+0.49));
						}
						// The pixel position is recomputed from the new element's own vertices, so
						// noise lookups continue in that element's texture patch.
						xEd=barycentric[0]*texCoordsNew[c3].m_data[0]
						                                           +barycentric[1]*texCoordsNew[c3+1].m_data[0]
						                                                                                     +barycentric[2]*texCoordsNew[c3+2].m_data[0];
						yEd=barycentric[0]*texCoordsNew[c3].m_data[1]
						                                           +barycentric[1]*texCoordsNew[c3+1].m_data[1]
						                                                                                     +barycentric[2]*texCoordsNew[c3+2].m_data[1];
					}
				}
				/* one hit in the alpha byte and the averaged noise */
				m_pix[pixIdx]=0x1000000+noiseSum/polyLen;
				pixIdx++;
			}/* for pixel */

			/* copy both directions from transparency for quality-fix */
			for (int i=1; i<=2;++i) {
				// Seam fill for the fast path copies the end values rather than adding them.
				if (xa-i>=0) m_pix[idx+xa-i]=m_pix[idx+xa];
				if (xe+i<m_width) m_pix[idx+xe+i]=m_pix[idx+xe];
			}
			ym++;
			idx+=m_width;
		}/* loop over all scanlines */
		/* apply quality fix in both directions */
		if (scanline.m_length>=1) {
			int yl=scanline.m_length+scanline.m_ymin;
			if (yl<m_height)
			{
				int xa=scanline.m_xa[scanline.m_length-1];
				int xe=scanline.m_xe[scanline.m_length-1];
				for (int i=xa-2; i<=xe+2; ++i) {
					if (i>=0 && i<m_width)
						m_pix[yl*m_width+i]+=m_pix[(yl-1)*m_width+i];
				}
			}
			yl=scanline.m_ymin-1;
			if (yl>=0)
			{
				int xa=scanline.m_xa[0];
				int xe=scanline.m_xe[0];
				for (int i=xa-2; i<=xe+2; ++i) {
					if (i>=0 && i<m_width)
						m_pix[yl*m_width+i]+=m_pix[(yl+1)*m_width+i];
				}
			}
		}
	}

	private void makeNextStep() {
		int polyLen=0;
		/* make the next step according to the runge-kutta class and
		 * the averaging-table */
		int tmp = m_poly.getNumVertices()-1;
		// The last vertex of the previous sub-polygon becomes the first of the next one, so
		// consecutive pieces join without a gap.
		m_poly.swap(0,tmp);
		m_poly.setNumVertices(1);
		double seclen=0;
		// Integrates until one texture step length is covered, the solver fails, or m_maxIter
		// steps are taken. Any of these ends the curve.
		for (m_bNextEdgeReached=false;
		!m_bNextEdgeReached && seclen<m_steplen; seclen+=m_rk.getStepLength()) {
			++polyLen;
			m_bNextEdgeReached=(!m_rk.nextStep()) || polyLen>=m_maxIter;
		}
		/* eval the subpolygon for averaging */
		m_nextPolySize=m_poly.eval(m_evalbary,m_evalelem,m_steplen);
		/* calculate kernelW for the new computation */
		m_nextKernelW=(int)(((m_kernelFac*m_nextPolySize)/polyLen)+m_minKernel);
		// Sub-polygons with one sample or none get kernel width 1 and at least one sample, so the
		// caller never divides by zero.
		if (m_nextPolySize<=1)
		{
			m_nextKernelW=1;
			if (m_nextPolySize<1) ++m_nextPolySize;
		}

	}

	public boolean setWorldConvolutionWidth(double kernelwidth){
		/* store the convolution width in world coordinates */
		m_kernelwidthWorld = kernelwidth;
		// Negative widths are stored but reported as false. makeElement then keeps the pixel
		// width, and makeFastElement derives a world width from it.
		if (kernelwidth<0) return false;
		return true;
	}

	public double getWorldConvolutionWidth(){
		/* return the m_kernelwidthWorld */
		return m_kernelwidthWorld;
	}


	/**
	 * Set triangulated geometry to be used for LIC rendering.
	 */
	public void setGeometry(PgElementSet geom) {

		if (geom.getDimOfElements()!= 3) {
			PsDebug.warning("geometry must be a triangulation");
			PgElementSet.triangulate(geom);
		}
		m_geom = geom;
		m_poly.setGeometry(m_geom );
	}

	/* sets the convolution width in pixels, widths below 1 are rejected */
	public boolean setConvolutionWidth(int kernelwidth) {
		if (kernelwidth<1) return false;
		m_kernelwidth = kernelwidth;
		return true;
	}

	public boolean setCoarseness(double grade) {
		if (grade<0||grade>1) {
			return false;
		}
		// Stored inverted: a grade of 0 gives the finest-scale noise factor of 1.
		m_coarseness=(float)(1-grade);
		return true;
	}

	public double getCoarseness() {
		return 1-m_coarseness;
	}

	public int getConvolutionWidth() {
		return m_kernelwidth;
	}

	public boolean setMinConvolutionWidth(int minwidth) {
		// The minimum may not exceed the current pixel kernel width. Otherwise m_kernelFac would
		// become negative.
		if (minwidth<1 || minwidth>m_kernelwidth) return false;
		m_minKernel=minwidth;
		return true;
	}

	public int getMinConvolutionWidth() {
		return m_minKernel;
	}

	/**
	 * Create LIC image.
	 */
	public void makeLIC() {
		reset();
		// Elements are processed in reverse index order. Pixels shared by several elements
		// accumulate hits up to m_maxhits.
		for (int i=m_geom.getNumElements()-1;i>=0; --i) {
			makeElement(i);
		}
	}
	/**
	 * Create LIC image.
	 */
	public void makeFastLIC() {
		reset();
		int elems = m_geom.getNumElements();
		PdVector[] velField = new PdVector[elems];
		PdBaryDir[] velFieldB = new PdBaryDir[elems];

		double[] velLengths = new double[elems];
		PdVector[] texCoordsNew = new PdVector[3*elems];
		boolean[] texUpd = new boolean[elems];
		boolean[] texCoordsNewB = new boolean[elems];
		int j;
		for (j=0;j<elems;j++){
			texUpd[j]=false;
			texCoordsNewB[j]=false;
		}

		for (int i=elems-1;i>=0; --i) {
			makeFastElement(i,velField,velFieldB,velLengths,
					texCoordsNew,texUpd,texCoordsNewB);
		}
	}
	/**
	 * Set size of the surface texture (pixels).
	 * @param size size of the texture (pixels)
	 */
	public void setSize(int size) {
		double map[] = PwTexture.makeElementTextureCoords(m_geom, size);
		m_texCoords = m_geom.getElementTextures();
		// A near-zero scale leaves the size, step length and buffers unchanged, because 1/map[0]
		// would blow up.
		if (map[0]<0.0000000001) {
			return;
		}
		/* calculate step length */
		m_steplen = 1.0/map[0];
		m_width = (int)map[1];
		m_height = (int)map[2];
		/* empty the pixel-array if it already has the needed size */
		if (m_pix!=null && m_pix.length==m_width*m_height) {
			reset();
		}
		/* set average size to preevaluate the lic-texture */
		m_evalsize = (m_width+m_height)/2;
		/* create three arrays for rk evaluation */
		m_evalbary = new PdVector[3];
		for (int i=0; i<3;++i) {
			m_evalbary[i] = new PdVector(m_evalsize);
		}
		/* create an array for the elements to evaluate on */
		m_evalelem = new PiVector(m_evalsize);
		/* create arrays to preevaluate the pixel coordinates */
		m_evalx = new PiVector(m_evalsize);
		m_evaly = new PiVector(m_evalsize);
		/* create the array for kernelWidths */
		m_kernelW = new PiVector(m_evalsize);
		/* create the array for noiseColors */
		m_noiseCol = new PdVector(m_evalsize);
	}

	/**
	 * Set step size of LIC integration.
	 * @param stepSize step size of LIC integration
	 */
	public void setStepSize(double stepSize) {
		m_integralh=stepSize;
	}

	/**
	 * Get step size of LIC integration.
	 * @return stepSize
	 */
	public double getStepSize() {
		return m_integralh;
	}
}
