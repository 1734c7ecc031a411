package jvx.geom;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.MemoryImageSource;

import jv.geom.PgElementSet;
import jv.geom.PgTexture;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.objectGui.PsImage;
import jv.vecmath.PdBaryDir;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuMath;
import jv.viewer.PvDisplay;

import jvx.project.PjWorkshop;

/**
* Workshop with functionality for element textures.
*/

public class PwTexture  extends PjWorkshop {
	public static String m_defQuadTexture  	= "images/jvTextureSquareOpaque_sgl.gif"; 
	public static String m_defTriTexture 	= "images/jvTextureTriangleOpaque_med.jpg";
	public static String m_defDijkstraTexture = "images/jvTextureDijkstra.gif";

	// Parameters
	protected PgElementSet m_geom;
	protected PuInteger		m_LICSize;
	protected Dimension		m_textureSize = new Dimension(0,0);
	private static int VGAP = 8;

/*************** CONSTRUCTOR SECTION ***************************/

	public	PwTexture()	{
		super(PsConfig.getMessage(51050));
		m_LICSize = new PuInteger(PsConfig.getMessage(54110), this);
		// If this very class is initialized call init()
		if (this.getClass()==classForName("jvx.geom.PwTexture"))
			init();
	}

/*************** ALGORITHM SECTION ***************************/

	/**
	 * Create a default texture map (a Dijkstra image) for PgElementSet 
	 * geom. Texture coordinates follow the Dijkstra distance to the vertices tagged with tag 1.
	 */
	public static void makeDijkstraTexture(PgElementSet geom)	{
		// The corner logic below indexes three vertices per element, so the mesh is triangulated
		// first.
		if(geom.getDimOfElements()!=3)
			PgElementSet.triangulate(geom);
			
		// Create a new texture if no texture present.
		PgTexture texture= geom.getTexture();
		if(texture==null)	{
			texture= new PgTexture();
		}
		
		String str= PsConfig.getCodeBase()+m_defDijkstraTexture;
		texture.setImageName(str);

		// Now load image.
		PsImage textureImage= new PsImage(str);
		textureImage.loadImage();
		Image image= textureImage.getImage();
		if(image!=null)	{ 
			texture.setImage(image);
		}

		// Attach new texture to PgElementSet.
		geom.setTexture(texture);

		// Assure existence of elementTextures.
		geom.assureElementTextures();
		
		// create sources from tagged vertices
		int nbElements	= geom.getNumElements();
		int nbVertices	= geom.getNumVertices();
		int nbSources	= 0;
		for(int i= 0; i<nbVertices; i++)
			if(geom.hasTagVertex(i,1))
				nbSources++;
		PiVector sources= new PiVector();
		if (nbSources != 0) {
			sources.setSize(nbSources);
			for(int i= 0, j= 0; i<nbVertices; i++)
				if(geom.hasTagVertex(i,1))
					sources.m_data[j++]= i;
		} else {
			// With no vertex tagged 1, vertex 0 is the only source, so distances are always
			// defined.
			sources.setSize(1);
			sources.m_data[0]= 0;
		}
		
		PdVector[][]  elementTextures	= geom.getElementTextures();
		PiVector distance	= PwGeodesic.getDijkstraDistance(geom, sources);
		PiVector element;
		
		for(int i= 0; i<nbElements; i++) {
			element= geom.getElement(i);
			// find the element vertex with the smallest distance
			int j= 0;
			// j becomes the vertex with the smallest distance, the lower index winning ties; k and
			// l follow it cyclically, so the orientation is kept.
			if (distance.m_data[element.m_data[1]]<distance.m_data[element.m_data[j]]) j= 1;
			if (distance.m_data[element.m_data[2]]<distance.m_data[element.m_data[j]]) j= 2;
			int k= (j+1)%3;
			int l= (j+2)%3;
			// check if situation is special
			if( (distance.m_data[element.m_data[k]]==distance.m_data[element.m_data[j]]) && 
				(distance.m_data[element.m_data[l]]==distance.m_data[element.m_data[j]]) 
			) {
				elementTextures[i][j].set( 0.0, 0.0);
				elementTextures[i][k].set( 0.5, 0.01);
				elementTextures[i][l].set( 1.0, 0.0);
			} else
			if(distance.m_data[element.m_data[k]]==distance.m_data[element.m_data[j]])	{
				elementTextures[i][j].set( 0.0, 0.0);
				elementTextures[i][k].set( 1.0, 0.0);
				elementTextures[i][l].set( 0.5, 1.0);
			} else
			if(distance.m_data[element.m_data[l]]==distance.m_data[element.m_data[j]]) {
				elementTextures[i][j].set( 0.0, 0.0);
				elementTextures[i][k].set( 0.5, 1.0);
				elementTextures[i][l].set( 1.0, 0.0);
			} else	{
				elementTextures[i][j].set( 0.5, 0.0);
				elementTextures[i][k].set( 1.0, 1.0);
				elementTextures[i][l].set( 0.0, 1.0);
			}
		}
		geom.showElementTexture(true);
	}
	

////
//// auxiliary function
//// returns the height of the next row, given by the highest waiting element
////

	private static int newRow(
		boolean[] wait,
		PdVector	h,
		int[]		sort,
		int 		VGAP
	) {
		// Returns the height of the tallest triangle still waiting plus VGAP; it assumes at least
		// one entry of wait is true, otherwise the scan runs past the end of sort.
		int 	index= 0, min= 0;
		double 	m= 0.0;
		
		while(!wait[sort[index]]) { index++; };
		min= (int)h.m_data[sort[index]]+VGAP;
		
		return min;
	}



	/**
	 *	Pack the triangles of all elements row by row into a texture image
	 *	and assign non-overlapping element texture coordinates.
	 *	Returns the scaling factor, the width and the height of the image in pixels.
	 */

	public static double[] makeElementTextureCoords (
		PgElementSet geom, int size)	{
		
		// Set dimension of textures.
		geom.setDimOfTextures(2);

		// Assure that dimension is right and create texture if not nec.
		geom.assureElementTextures();

		int nbElements= geom.getNumElements();
		// An empty mesh returns {0,0,0}; burn treats a factor below 1e-10 as nothing to draw.
		if (nbElements==0) return new double[3];

	////
	//// data
	////

		double		maxNorm= 0.0, maxHeight= 0.0;
		// Per-element measures are first in model units and are converted to pixels below through
		// factor = size/maxNorm, so the longest edge in the mesh spans size pixels.
		PiVector	lk= new PiVector (nbElements);	// index of largest side per element
		PdVector	ll= new PdVector (nbElements),	// length of largest side per element
					lj= new PdVector (nbElements),	// projection of opposite corner onto largest side
					h = new PdVector (nbElements),	// height of triangle per element
					la= new PdVector (nbElements),	// slope per element (angle)
					lb= new PdVector (nbElements),	// slope per element (angle)
					a = new PdVector (nbElements);	// area of triangle per element
		PdBaryDir	ba= new PdBaryDir(3),
					bb= new PdBaryDir(3);


	////
	//// compute:  texture boxes
	////
	
		// construct bounding box for all elements
		
		for(int i= 0; i<nbElements; i++)	{
		
			// find the largest side
			
			lk.m_data[i]= 0;
			ll.m_data[i]= 0.0;
			
			for(int k= 0; k<3; k++)	{
				ba.m_data[k]				=  0.0;
				ba.m_data[(k+1)%3]			=  1.0;
				ba.m_data[(k+2)%3]			= -1.0;
				
				double norm= PwBary.norm(geom, i,ba, k==0);
			
				if(norm>ll.m_data[i])
					{ lk.m_data[i]= k; ll.m_data[i]= norm; }
					
				if(norm>maxNorm) maxNorm= norm;
				}
				
				
			int k= lk.m_data[i];
			
			// scalarproduct for distance of other corner to this side

			ba.m_data[k]		=  0.0;
			ba.m_data[(k+1)%3]	=  1.0;
			ba.m_data[(k+2)%3]	= -1.0;
			bb.m_data[k]		=  1.0;
			bb.m_data[(k+1)%3]	=  0.0;
			bb.m_data[(k+2)%3]	= -1.0;
			
			lj .m_data[i] = PwBary.scalar(geom, i,ba, bb, false)/ll.m_data[i];
		
			// same (trickier) for height over this side
		
			double     mb = PwBary.norm(geom, i,bb, false);
			double     mj = mb*mb - lj.m_data[i]*lj.m_data[i];
			// Rounding can make the squared height slightly negative for degenerate triangles;
			// clamping keeps sqrt from returning NaN.
			if (mj < 0) mj = 0;
			h.m_data[i]= Math.sqrt (mj);
			
			if (h.m_data[i] > maxHeight)
				maxHeight = h.m_data[i];
			
			// the angles "a" and "b" of the box
		
			if (lj.m_data[i] < 1.0e-10) {
				la.setEntry (i, Math.PI/2.0);
				}
			else
				{ la.setEntry (i, Math.atan (h.m_data[i]/lj.m_data[i]));	}
		
			mb = ll.m_data[i]-lj.m_data[i];
			if (mb < 1.0e-10)
				{ lb.setEntry (i, Math.PI/2.0); }
			else
				{ lb.setEntry (i, Math.atan (h.m_data[i]/mb)); }
			
		}


	// Compute scaling factor for pixel based.	
	double factor= size/maxNorm;

	for(int i= 0; i<nbElements; i++)	{
		ll.m_data[i]= Math.ceil(factor*ll.m_data[i]);	// absolute length of largest side per element
		lj.m_data[i]= Math.ceil(factor*lj.m_data[i]);	// absolute projection onto largest side
		h .m_data[i]= Math.ceil(factor*h .m_data[i]);	// absolute height of triangle per element
		a .m_data[i]= ll.m_data[i]*h.m_data[i]/2.0;		// absolute area of triangle per element
	}


//
//// compute placement of texture boxes
//
	
	// find decreasing height order
	
	int[] sortedHeight= new int[nbElements];
	PuMath.heapsort (nbElements, h.m_data, sortedHeight);
	int i;
	// heapsort yields ascending height order; reversing in place makes sortedHeight list elements
	// from tallest to shortest, which newRow and the first-row height rely on.
	for(i= 0; i<nbElements/2; i++)	{
		int tempi= sortedHeight[i];
		sortedHeight[i]= sortedHeight[nbElements-1-i];
		sortedHeight[nbElements-1-i]= tempi;
	}
	
	// noncolliding placement of boxes
	
	int     wdth= 0;
	PiVector[][]	texpos	= new PiVector[nbElements][3];
	int 	hgap	=12;	// horizontal gap between neighbouring boxes
	boolean[] wait= new boolean[nbElements];


	// mark triangles of size 0 as not to place them 

	int todo=nbElements;
	for(i= 0; i<nbElements; i++)	{
		if((h.m_data[sortedHeight[i]]<1.0e-10) || (ll.m_data[sortedHeight[i]]<1.0e-10))	{
			todo--;
			wait[sortedHeight[i]]=false; 
			texpos[sortedHeight[i]][0]= new PiVector (0,0);
			texpos[sortedHeight[i]][1]= new PiVector (0,0);
			texpos[sortedHeight[i]][2]= new PiVector (0,0);
		}
		else wait[sortedHeight[i]]=true;
	}


	// determine optimum width that is not too large
	
	double	width= 0.0;

	for (i = 0; i < nbElements; i++)
		width += 2.0*ll.m_data[i]/3.0;

	double incr= width/2.0;
	// total height of all rows for the current width
	double l_lj= h.m_data[sortedHeight[0]];
	// If the tallest triangle has zero height, every triangle was skipped above and the width
	// search is bypassed.
	if(l_lj>1.0e-10)	{
		// Bisection on the row width: it stops once the summed row heights lie between 2/3 and 1.5
		// times the width, giving a roughly square image; incr halves each step, so the width
		// settles.
		while ( (width > 1.5 * l_lj) || 
			(width < 2.0 * l_lj/3.0) )	{ 
		
			if(width>1.5 * l_lj)
				width -= incr;
			else
				width += incr;
			incr/=2.0;
			l_lj= 0;
			double w= 0;
			for (i = 0; i < nbElements; i++) {
				// Each triangle is assumed to use about 2/3 of its longest side, since neighbours
				// in a row interlock upside down; a new row starts whenever the running width
				// passes the target.
				w += 2*ll.m_data[sortedHeight[i]]/3.0;
				if(w>width)	{ l_lj += h.m_data[sortedHeight[i]]; w= 0; }
			} 
		}
	}
	
	
	////
	//// now, place boxes with slope and height of widest box feature
	////
	
	int 	n= 0;
	int 	dgap	= VGAP/2;	// vertical offset of current row
	int		dim_l= 0, dim_r= 0;	// occupied width of current row at bottom and top

	// get height of first row

	if (todo==0) return new double[3];
	int		pop_2	= newRow (wait, h, sortedHeight, VGAP);
	int		hgtErr	= pop_2;	// total height of all rows
	n++;
	int l = 100;
	
	while (todo>0) {
		// need new row, i.e. dimensions exceeded?

		if ((dim_l > width) || (dim_r > width)) {
			if (dim_l > wdth) wdth= dim_l;
			if (dim_r > wdth) wdth= dim_r;

			dgap	= hgtErr + VGAP/2;
			dim_l	= 0;
			dim_r	= 0;
			pop_2	= newRow (wait, h, sortedHeight, VGAP);
			hgtErr	+= pop_2;
			n++;
			continue;
		}

		// pop_1 is the usable row height without the vertical gap; every triangle in the row fits
		// under it, because rows are opened at the height of the tallest waiting triangle.
		int pop_1	= pop_2 - VGAP;

		// dim_l and dim_r are the filled widths at the bottom and top of the row; the side that
		// lags behind gets the next triangle, alternating upright and inverted ones so that they
		// interlock.
		if (dim_l > dim_r) {
			// slope is the angle of the free edge left by the last triangle; a candidate whose
			// base angle is smaller leaves a gap, and a larger one is pushed right until it
			// touches.
			double slope = Math.atan ((double)pop_1 / (dim_l - dim_r));
			double err = Double.MAX_VALUE;
			int k		= -1;
			int side	= 0;
			int count	= 0;
			// Only the first l (100) waiting triangles, in decreasing height, are scored per step,
			// which bounds the cost of each placement.
			for (i = 0; i < nbElements && count <= l; i++) {
				int idx= sortedHeight[i];
				if (!wait[idx])
					continue;
				count++;

				// calculate the demands of an item on a shelf

				double waste0;
				if (lb.m_data[idx] < slope)
				{
					int reach = (int)(dim_r+hgap+ll.m_data[idx]-lj.m_data[idx]*pop_1/h.m_data[idx]);
					// The score is the row area used (a trapezoid of height pop_1) minus the
					// triangle's own area, so lower means less waste; side 0 and side 1 try the
					// triangle mirrored both ways.
					if (reach <= dim_l) waste0= pop_1*(hgap+ll.m_data[idx])/2.0-a.m_data[idx];
					else				waste0= pop_1*((hgap+ll.m_data[idx]-reach+dim_l-1.0)/2.0+reach-dim_l+1.0)-a.m_data[idx];
				}
				else waste0= pop_1*(hgap+(dim_l-dim_r)*h.m_data[idx]/pop_1+lj.m_data[idx])/2.0-a.m_data[idx];
				if (waste0 < err) {
					err = waste0;
					k = idx;
					side = 0;
				}
				
				double waste1;
				if (la.m_data[idx] < slope)
				{
					int reach = (int)(dim_r+hgap+lj.m_data[idx]*pop_1/h.m_data[idx]);
					if (reach <= dim_l) waste1= pop_1*(hgap+ll.m_data[idx])/2.0-a.m_data[idx];
					else				waste1= pop_1*((hgap+ll.m_data[idx]-reach+dim_l-1.0)/2.0+reach-dim_l+1.0)-a.m_data[idx];
				}
				else waste1= pop_1*(hgap+(dim_l-dim_r)*h.m_data[idx]/pop_1+ll.m_data[idx]-lj.m_data[idx])/2.0-a.m_data[idx];
				if (waste1 < err) {
					err = waste1;
					k = idx;
					side = 1;
				}
			}

			if(k==-1)	{
				throw new IllegalStateException("OUCH!!!");
			}

			// states
			int corner= lk.m_data[k];
			int up=1, down=2;
			double hook= lj.m_data[k];
			// corner is the vertex opposite the longest side; hook is its distance along that side
			// from the vertex touching the previous triangle, which is mirrored for side 1.
			if (side != 0) { up=2; down=1; hook= ll.m_data[k]-lj.m_data[k]; }

			if(((lb.m_data[k] < slope) && side==0) || ((la.m_data[k] < slope) && side!=0)) {
				texpos[k][(corner+up)%3]= new PiVector (dim_r+hgap/2, pop_1+dgap);
				texpos[k][(corner+down)%3]= new PiVector (dim_r+hgap/2+(int)ll.m_data[k], pop_1+dgap);
				texpos[k][corner]= new PiVector (dim_r+hgap/2+(int)(ll.m_data[k]-hook), pop_1+dgap-(int)h.m_data[k]);
			}
			else    {
				texpos[k][(corner+up)%3]= new PiVector ((int)(dim_r+hgap/2+(dim_l-dim_r)*h.m_data[k]/pop_1+hook-ll.m_data[k]), pop_1+dgap);
				texpos[k][(corner+down)%3]= new PiVector ((int)(dim_r+hgap/2+(dim_l-dim_r)*h.m_data[k]/pop_1+hook), pop_1+dgap);
				texpos[k][corner]= new PiVector ((int)(dim_r+hgap/2+(dim_l-dim_r)*h.m_data[k]/pop_1), pop_1+dgap-(int)h.m_data[k]);
			}

			// Rows are filled left to right; the new bottom and top extents come from the
			// triangle's right edge so the next triangle can slide against it.
			dim_l	= (int)Math.max(dim_l+hgap/2, texpos[k][(corner+down)%3].m_data[0]-hook*pop_1/h.m_data[k]+hgap/2);
			dim_r	= texpos[k][(corner+down)%3].m_data[0]+hgap/2;
			wait[k] = false; todo--;
			continue;
		}
			
		double slope;
		if (dim_l != dim_r)
			slope = Math.atan ((double)pop_1 / (dim_r - dim_l));
		else
			slope = Math.PI/2.0;
		double err = Double.MAX_VALUE;
		int k		= -1;
		int side	= 0;
		int count	= 0;
		for (i = 0; i < nbElements && count <= l; i++) {
			int idx= sortedHeight[i];
			if (!wait[idx])
				continue;
			count++;

			// calculate the demands of an item on a shelf

			double waste0;
			if (la.m_data[idx] < slope)
			{
				int reach = (int)(dim_l+hgap+ll.m_data[idx]-(ll.m_data[idx]-lj.m_data[idx])*pop_1/h.m_data[idx]);
				if (reach <= dim_r) waste0= pop_1*(hgap+ll.m_data[idx])/2.0-a.m_data[idx];
				else				waste0= pop_1*((hgap+ll.m_data[idx]-reach+dim_r-1.0)/2.0+reach-dim_r+1.0)-a.m_data[idx];
			}
			else waste0= pop_1*(hgap+(dim_r-dim_l)*h.m_data[idx]/pop_1+ll.m_data[idx]-lj.m_data[idx])/2.0-a.m_data[idx];
			if (waste0 < err) {
				err = waste0;
				k = idx;
				side = 0;
			}
			
			double waste1;
			if (lb.m_data[idx] < slope)
			{
				int reach = (int)(dim_r+hgap+ll.m_data[idx]-lj.m_data[idx]*pop_1/h.m_data[idx]);
				if (reach <= dim_l) waste1= pop_1*(hgap+ll.m_data[idx])/2.0-a.m_data[idx];
				else				waste1= pop_1*((hgap+ll.m_data[idx]-reach+dim_l-1.0)/2.0+reach-dim_l+1.0)-a.m_data[idx];
			}
			else waste1= pop_1*(hgap+(dim_l-dim_r)*h.m_data[idx]/pop_1+lj.m_data[idx])/2.0-a.m_data[idx];
			if (waste1 < err) {
				err = waste1;
				k = idx;
				side = 1;
			}
		}
		
		if(k==-1)	{
			throw new IllegalStateException("OUCH (2)!!!");
		}

		// states
		int corner= lk.m_data[k];
		int up=1, down=2;
		double hook= lj.m_data[k];
		if (side != 0) { up=2; down=1; hook= ll.m_data[k]-lj.m_data[k]; }

		if(((la.m_data[k] < slope) && side==0) || ((lb.m_data[k] < slope) && side==1)) {
			texpos[k][(corner+down)%3]= new PiVector (dim_l+hgap/2, dgap);
			texpos[k][(corner+up)%3]= new PiVector (dim_l+hgap/2+(int)ll.m_data[k], dgap);
			texpos[k][corner]= new PiVector (dim_l+hgap/2+(int)hook, dgap+(int)h.m_data[k]);
		}
		else    {
			texpos[k][(corner+down)%3]= new PiVector ((int)(dim_l+hgap/2+(dim_r-dim_l)*h.m_data[k]/pop_1-hook), dgap);
			texpos[k][(corner+up)%3]= new PiVector ((int)(dim_l+hgap/2+(dim_r-dim_l)*h.m_data[k]/pop_1-hook+ll.m_data[k]), dgap);
			texpos[k][corner]= new PiVector ((int)(dim_l+hgap/2+(dim_r-dim_l)*h.m_data[k]/pop_1), dgap+(int)h.m_data[k]);
		}
		
		dim_l	= texpos[k][(corner+up)%3].m_data[0]+hgap/2;
		dim_r	= (int)Math.max(dim_r+hgap/2, texpos[k][(corner+up)%3].m_data[0]-(ll.m_data[k]-hook)*pop_1/h.m_data[k]+hgap/2);
		wait[k] = false; todo--;
	}

	// include the last row in the total width
	if (dim_l > wdth) wdth= dim_l;
	if (dim_r > wdth) wdth= dim_r;

	// normalize pixel positions to texture coordinates

	double	scaleY = 1.0/hgtErr;
	double	scaleX = 1.0/wdth;
	PdVector[][] texCoords= new PdVector[nbElements][3];
	for(int q= 0; q<nbElements; q++)	{
		for(int v= 0; v<3; v++)
			texCoords[q][v]= new PdVector(texpos[q][v].m_data[0]*scaleX, 1.0-texpos[q][v].m_data[1]*scaleY);
	}
	geom.setElementTextures(texCoords);
	
	  // Result: [0] model-to-pixel factor, [1] image width, [2] image height in pixels.
	  double[] dw= new double[3];
	  
	  dw[0]= factor;
	  dw[1]= wdth;
	  dw[2]= hgtErr;
	  
	  return dw;
	}






/*************** EVENT SECTION ********************************/

	public boolean update(Object event) {
		// A null event still reaches the superclass twice, once here and once on the final return.
		if (event == null)
			super.update(null); // forward
		else if (event == m_LICSize)
			return true;
		return super.update(event);
	}

	public void setGeometry(PgElementSet geom) {
		super.setGeometry(geom);
		// Triangulation mutates the passed geometry before it is stored.
		if(geom.getDimOfElements()!=3)	{
			PsDebug.warning("geometry must be a triangulation");
			PgElementSet.triangulate(geom);
		}
		m_geom = geom;
	}

/*************** ACTION SECTION ***************************/

	/**
	* Burn geometry to Display.
	*/
	public void burn()	{
		if (m_geom == null) {
			PsDebug.warning("missing geometry");
			return;
		}

		PvDisplay display	= (PvDisplay)getDisplay();
		if (display == null)	{
			PsDebug.warning("missing display");
			return;
		}
		int liczb= m_LICSize.getValue();

		double	bbox[]= makeElementTextureCoords(m_geom, liczb);
	
		PgTexture		texture;

		if(bbox[0]<1.0e-10) return;
		int wdth= (int)bbox[1];
		int hght= (int)bbox[2];

		// The image is a blank buffer of exactly the packed size, so the element texture
		// coordinates map onto it one to one.
		int data[]= new int[wdth*hght];
		texture= new PgTexture();
		texture.setImage(PsConfig.getFrame().createImage(new MemoryImageSource(wdth, hght, data, 0, wdth)));
		m_geom.setTexture(texture);
		m_geom.showElementTexture(true);
		
		m_geom.update(m_geom);
		display.burn();
		display.repaint();

	}
    
	/**
	 * A failed lookup becomes an Error rather than a checked exception, so the constructor needs
	 * no throws clause.
	 */
	private static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

   public int getLicSize()			{ return m_LICSize.getValue(); }
   public void setLicSize(int size) { m_LICSize.setValue(size); }

	/**
	 * Init <code>PwTexture</code>.
	 */
	public void init() {
		super.init();
		// The LIC size, which becomes the size argument of the packing, is bounded to 10..500 with
		// a default of 40.
		m_LICSize.setDefBounds(10,500,5,50);
		m_LICSize.setDefValue(40);
		m_LICSize.init();
	}

   
   /**
	 * Create a default texture map for PgElementSet geom.
	 */
	public static void makePatchTexture(PgElementSet geom)	{
		// Check if texture was assigned already.	
		if(geom.getTexture()==null)	{
			// Read default texture
			
			PgTexture texture= new PgTexture();
			String str= PsConfig.getCodeBase();
			if(geom.getDimOfElements()==3)
				str+= m_defTriTexture;
			else
				str+= m_defQuadTexture;

			texture.setImageName(str);

			// Load image
			PsImage	textureImage= new PsImage(str);
			textureImage.loadImage();
			Image image= textureImage.getImage();
			
			// Check integrity
			if(image!=null)
				texture.setImage(image);

			// Attach texture to PgElementSet
			geom.setTexture(texture);
		}

		// Assure existence of elementTextures
		geom.assureElementTextures();

		// Create some texture positions.	
		int nElements = geom.getNumElements();
		PdVector[][] elementTextures = geom.getElementTextures();

		switch(geom.getDimOfElements())	{
		case 3:
			for(int i= 0; i<nElements; i++)	{
				elementTextures[i][0].set(0.0,0.0);
				elementTextures[i][1].set(1.0,0.0);
				elementTextures[i][2].set(0.5,1.0);
			}
			break;
		case 4:
			for(int i= 0; i<nElements; i++)	{
				elementTextures[i][0].set(1.0,0.0);
				elementTextures[i][1].set(0.0,0.0);
				elementTextures[i][2].set(0.0,1.0);
				elementTextures[i][3].set(1.0,1.0);
			}
			break;
		case 5:
			for(int i= 0; i<nElements; i++)	{
				elementTextures[i][0].set(0.3,0.0);
				elementTextures[i][1].set(0.6,0.0);
				elementTextures[i][2].set(1.0,0.6);
				elementTextures[i][3].set(0.5,1.0);
				elementTextures[i][4].set(0.0,0.6);
			}
			break;
		case 6:
			for(int i= 0; i<nElements; i++)	{
				elementTextures[i][0].set(0.25,0.0);
				elementTextures[i][1].set(0.75,0.0);
				elementTextures[i][2].set(1.0,0.5);
				elementTextures[i][3].set(0.75,1.0);
				elementTextures[i][4].set(0.25,1.0);
				elementTextures[i][5].set(0.0,0.5);
			}
			break;
		case 8:
			for(int i= 0; i<nElements; i++)	{
				elementTextures[i][0].set(0.3,0.0);
				elementTextures[i][1].set(0.6,0.0);
				elementTextures[i][2].set(1.0,0.3);
				elementTextures[i][3].set(1.0,0.6);
				elementTextures[i][4].set(0.6,1.0);
				elementTextures[i][5].set(0.3,1.0);
				elementTextures[i][6].set(0.0,0.6);
				elementTextures[i][7].set(0.0,0.3);
			}
			break;
		// Mixed meshes: triangles and other polygons get a corner layout; elements with more than
		// 4 vertices set only their first four entries, and elements with fewer than 3 are left as
		// they are.
		default:
			for(int i= 0; i<nElements; i++)	{
				int dim= geom.getDimOfElement(i);
				if(dim>=3)	{
					if(dim==3)	{
						elementTextures[i][0].set(1.0,0.0);
						elementTextures[i][1].set(0.0,0.0);
						elementTextures[i][2].set(0.0,1.0);
					} else	{
						elementTextures[i][0].set(1.0,0.0);
						elementTextures[i][1].set(0.0,0.0);
						elementTextures[i][2].set(0.0,1.0);
						elementTextures[i][3].set(1.0,1.0);
					}
				}
			}
			break;
		}

		// Show the element texture.
		geom.showElementTexture(true);
	}

}
