package jvx.surface;

import java.util.Enumeration;

import jv.geom.PgElementSet;
import jv.geom.PuCleanMesh;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PvDisplayIf;
import jv.vecmath.PiVector;

public class PgGenusSurface extends PgElementSet {

	/**
	 * @category Constants 
	 */
	public static int TYPE_HOLES_IN_A_ROW    = 0;
	public static int TYPE_HOLES_ON_A_CIRCLE = 1;

	/**
	 * @category Parameter 
	 */
	protected PuInteger m_genus;
	protected PuDouble  m_xSize;
	protected PuDouble  m_ySize;
	protected PuDouble  m_zSize;
	protected PuDouble  m_holeBySize;
	protected PuDouble  m_ySizeOfHole;
	protected PuDouble  m_radius;
	protected PuDouble  m_radius1;
	protected PuDouble  m_radius2;

	protected int		m_defGenus;
	protected double	m_defxSize;
	protected double	m_defHoleBySize;
	protected double	m_defYSizeOfHole;
	protected int		m_type;
	protected double	m_oldQuot;
 	protected boolean 	m_bfitSurface;

	/**
	 * Default Constructor. 
	 */
	public PgGenusSurface() {
		super(3);
		setTag(10);
		m_defGenus		= 3;
		m_defxSize		= 5.0;
		m_defHoleBySize		= 0.35;
		m_defYSizeOfHole	= 0.35;
		m_oldQuot			= m_defxSize/m_defGenus;
		m_type				= TYPE_HOLES_IN_A_ROW;

		m_genus			= new PuInteger(PsConfig.getMessage(54341), this);
		m_holeBySize    = new PuDouble (PsConfig.getMessage(54498), this);
		m_ySizeOfHole   = new PuDouble (PsConfig.getMessage(54499), this);
		m_xSize			= new PuDouble (PsConfig.getMessage(54342), this);
		m_ySize 		= new PuDouble (PsConfig.getMessage(54285), this);
		m_zSize 		= new PuDouble (PsConfig.getMessage(54286), this);
		m_radius 		= new PuDouble (PsConfig.getMessage(54399), this);
		m_radius1  		= new PuDouble (PsConfig.getMessage(54400), this);
		m_radius2 		= new PuDouble (PsConfig.getMessage(54401), this);

		if (getClass() == PgGenusSurface.class)
			init();
	}
	
	public void init() {
		super.init();
		m_bfitSurface = false;
		
		// define min, max, quantD, quantP values in PuDouble
		m_genus.setDefBounds(		1,			10,			1,			2);
		m_genus.setDefValue(3);
		m_genus.init();
		m_holeBySize.setDefBounds(	0.01,		0.49,		0.01,		0.1);
		m_holeBySize.setDefValue(m_defHoleBySize);
		m_holeBySize.init();
		m_ySizeOfHole.setDefBounds(	0.01,		0.49,		0.01,		0.1);
		m_ySizeOfHole.setDefValue(m_defYSizeOfHole);
		m_ySizeOfHole.init();
		m_xSize.setDefBounds(		0.0,		20.0,		0.1,		0.5);
		m_xSize.setDefValue(m_defxSize);
		m_xSize.init();
		m_ySize.setDefBounds(		0.0,		10.0,		0.1,		0.5);
		// Default y size is the x size divided by the genus, rounded to one decimal: 5.0/3 gives
		// 1.7.
		m_ySize.setDefValue(Math.round(10.0/m_defGenus*m_defxSize) / 10.0);
		m_ySize.init();
		m_zSize.setDefBounds(		0.0,		10.0,		0.1,		0.5);
		// Default z size is a third of the default y size, rounded to one decimal: 5.0/3/3 gives
		// 0.6.
		m_zSize.setDefValue(Math.round(10.0/m_defGenus/3.0*m_defxSize) / 10.0);
		m_zSize.init();
		m_radius.setDefBounds(		0.0,		20.0,		0.1,		1.0);
		m_radius.setDefValue(m_defxSize);
		m_radius.init();
		m_radius1.setDefBounds(	    0.0,		1.0,		0.01,		0.1);
		m_radius1.setDefValue(0.3);
		m_radius1.init();
		m_radius2.setDefBounds(		0.0,		1.0,		0.01,		0.1);
		m_radius2.setDefValue(0.5);
		m_radius2.init();
		
		setOrderingOfHoles(TYPE_HOLES_IN_A_ROW);
		computeSurface();
		
		if(m_bfitSurface)
			fitSurface();

	}

	public void computeSurface() {
		int i, j, k;
		double holeByWidth;
		double ySize;
		double zSize;
		int numHoles= m_genus.getValue();
		double angleDiff, radius, radius1, radius2, radius3, sina, cosa;
		if (numHoles <= 0) return;
		// With fewer than three holes the circle layout is not built, so genus 1 or 2 always uses
		// the row layout, whatever m_type says.
		if (m_type == TYPE_HOLES_IN_A_ROW || numHoles < 3) {
			// Row layout: 4 vertices for the closing end at x=0, then 12 per hole, so the last 4
			// of hole j are shared as the first 4 of hole j+1.
			int rowPointsNum      =4;
			int holePointsNum     =3*rowPointsNum;
			int rowElementsNum    =8;
			int holeElementsNum   =rowElementsNum+6;
			setNumVertices(rowPointsNum+holePointsNum*numHoles);
			// Each hole adds 14 quads; the 2 extra quads cap both ends. Genus 3 gives 40 vertices
			// and 44 elements.
			setNumElements(2+holeElementsNum*numHoles);

			// Each hole takes an equal slice of the x size: x size 5.0 and genus 3 give a slice
			// width of about 1.667.
			holeByWidth  = 1.0/numHoles * m_xSize.getValue();
			ySize        = m_ySize.getValue();
			zSize        = m_zSize.getValue();
			for(i=0; i<4; i++) {
				m_vertex[i].m_data[0]=                     0.0;
				m_vertex[i].m_data[1]=                     (i/2)*ySize;
				m_vertex[i].m_data[2]=                     (i%2)*zSize;
			}
			// xDiff and yDiff set the solid margin around each hole; a hole fraction of 0.35
			// leaves a margin of 0.65 of the slice on each side, so the hole occupies the middle
			// 0.35 minus overlap. Values above 0.5 would make the margins cross, which is why the
			// bounds stop at 0.49.
			double xDiff = (1.0-m_holeBySize   .getValue())*holeByWidth;
			double yDiff = (1.0-m_ySizeOfHole  .getValue())*ySize;

			for(j=0; j<numHoles; j++) {
				for(i=0; i<4; i++)
					m_vertex[rowPointsNum+holePointsNum*j+i].m_data[0]=  (j+1)*holeByWidth -xDiff;
				for(i=4; i<8; i++)
					m_vertex[rowPointsNum+holePointsNum*j+i].m_data[0]=  (j  )*holeByWidth +xDiff;
				for(i=8; i<12; i++)
					m_vertex[rowPointsNum+holePointsNum*j+i].m_data[0]=  (j+1)*holeByWidth;
				for(i=0; i<holePointsNum; i++) {
					// Vertices come in pairs (i>>1) sharing x and y, with i%2 choosing bottom
					// (z=0) or top (z = z size).
					switch (i>>1) {
					  case 0:
					  case 2: m_vertex[rowPointsNum+holePointsNum*j+i].m_data[1]=  ySize-yDiff;
					          break;
					  case 1:
					  case 3: m_vertex[rowPointsNum+holePointsNum*j+i].m_data[1]=  yDiff;
					          break;
					  case 4: m_vertex[rowPointsNum+holePointsNum*j+i].m_data[1]=  0.0;
					          break;
					  case 5: m_vertex[rowPointsNum+holePointsNum*j+i].m_data[1]=  ySize;
					          break;
					}
					m_vertex[rowPointsNum+holePointsNum*j+i].m_data[2]=  (i%2)*zSize;
				}							
				// Element indices are relative to the start of hole j and reach up to +15, i.e.
				// into the first four vertices of the next slice; the first 4 vertices of the
				// whole array play that role for hole 0 because of the offset by rowPointsNum in
				// the vertex loop but not here.
				setElement(j*holeElementsNum,j*holePointsNum     ,j*holePointsNum+12,j*holePointsNum+13,j*holePointsNum+1);
				setElement(j*holeElementsNum+1,   j*holePointsNum+2  ,j*holePointsNum+3,j*holePointsNum+15,j*holePointsNum+14);
				setElement(j*holeElementsNum+2,   j*holePointsNum+4  ,j*holePointsNum+5,j*holePointsNum+9,j*holePointsNum+8);
				setElement(j*holeElementsNum+3,   j*holePointsNum+6  ,j*holePointsNum+10,j*holePointsNum+11,j*holePointsNum+7);
				setElement(j*holeElementsNum+4,   j*holePointsNum+4  ,j*holePointsNum+6,j*holePointsNum+7,j*holePointsNum+5);
				setElement(j*holeElementsNum+5,   j*holePointsNum+8  ,j*holePointsNum+9,j*holePointsNum+11,j*holePointsNum+10);
				setElement(j*holeElementsNum+6,   j*holePointsNum  ,j*holePointsNum+4,j*holePointsNum+8,j*holePointsNum+12);
				setElement(j*holeElementsNum+7,   j*holePointsNum+12,j*holePointsNum+8,j*holePointsNum+10,j*holePointsNum+14);
				setElement(j*holeElementsNum+8,   j*holePointsNum+14,j*holePointsNum+10,j*holePointsNum+6,j*holePointsNum+2);
				setElement(j*holeElementsNum+9,   j*holePointsNum+2  ,j*holePointsNum+6,j*holePointsNum+4,j*holePointsNum);
				setElement(j*holeElementsNum+10,  j*holePointsNum+1  ,j*holePointsNum+13,j*holePointsNum+9,j*holePointsNum+5);
				setElement(j*holeElementsNum+11,  j*holePointsNum+13 ,j*holePointsNum+15,j*holePointsNum+11,j*holePointsNum+9);
				setElement(j*holeElementsNum+12,  j*holePointsNum+15 ,j*holePointsNum+3,j*holePointsNum+7,j*holePointsNum+11);
				setElement(j*holeElementsNum+13,  j*holePointsNum+3  ,j*holePointsNum+1,j*holePointsNum+5,j*holePointsNum+7);
			}

			// Cap of the x=0 end, using the first four vertices.
			setElement(numHoles*holeElementsNum,0,1,3,2);
			// Cap of the far end, using the last four vertices, which lie at x equal to the full x
			// size.
			setElement(numHoles*holeElementsNum+1,numHoles*holePointsNum,numHoles*holePointsNum+2,
			                                              numHoles*holePointsNum+3,numHoles*holePointsNum+1);
			makeNeighbour();
		} else {
			if (m_type == TYPE_HOLES_ON_A_CIRCLE) {
				radius        = m_radius .getValue();
				// The circle is split into 3 sectors per hole; each hole uses sector angles 3k+1
				// and 3k+2 for its two walls and 3k+3 for the spoke between holes.
				angleDiff     = 2.0*Math.PI/(numHoles*3);
				// The inner boundary of the ring is fixed at a tenth of the radius; m_radius1 and
				// m_radius2 are fractions of the radius, so they must satisfy 0.1 < inner < outer
				// < 1 for the hole to sit inside the ring.
				radius1       = 0.1*radius;
				radius2       = m_radius1.getValue()*radius;
				radius3       = m_radius2.getValue()*radius;
				zSize         = m_zSize.getValue ();
				
				setNumVertices(4+12*numHoles);
				// One quad fewer per hole than the row layout, plus two polygons for the inner
				// wall at the top and bottom.
				setNumElements(2+13*numHoles);

				// Vertices 0 to 3 sit at angle zero; the spoke vertices of the last hole (angle
				// 2π) land on the same points and are merged afterwards.
				m_vertex[0].m_data[0]=0.0;
				m_vertex[0].m_data[1]=radius1;
				m_vertex[0].m_data[2]=0.0;
				m_vertex[1].m_data[0]=0.0;
				m_vertex[1].m_data[1]=radius1;
				m_vertex[1].m_data[2]=zSize;
				m_vertex[2].m_data[0]=0.0;
				m_vertex[2].m_data[1]=radius;
				m_vertex[2].m_data[2]=0.0;
				m_vertex[3].m_data[0]=0.0;
				m_vertex[3].m_data[1]=radius;
				m_vertex[3].m_data[2]=zSize;
				
				for(k=0; k<numHoles; k++) {
					sina=Math.sin((3*k+1)*angleDiff);
					cosa=Math.cos((3*k+1)*angleDiff);
					m_vertex[4+k*12].m_data[0]=sina*radius2;
					m_vertex[4+k*12].m_data[1]=cosa*radius2;
					m_vertex[4+k*12].m_data[2]=0.0;
					m_vertex[5+k*12].m_data[0]=sina*radius2;
					m_vertex[5+k*12].m_data[1]=cosa*radius2;
					m_vertex[5+k*12].m_data[2]=zSize;
					m_vertex[6+k*12].m_data[0]=sina*radius3;
					m_vertex[6+k*12].m_data[1]=cosa*radius3;
					m_vertex[6+k*12].m_data[2]=0.0;
					m_vertex[7+k*12].m_data[0]=sina*radius3;
					m_vertex[7+k*12].m_data[1]=cosa*radius3;
					m_vertex[7+k*12].m_data[2]=zSize;
					sina=Math.sin((3*k+2)*angleDiff);
					cosa=Math.cos((3*k+2)*angleDiff);
					m_vertex[8+k*12].m_data[0]=sina*radius2;
					m_vertex[8+k*12].m_data[1]=cosa*radius2;
					m_vertex[8+k*12].m_data[2]=0.0;
					m_vertex[9+k*12].m_data[0]=sina*radius2;
					m_vertex[9+k*12].m_data[1]=cosa*radius2;
					m_vertex[9+k*12].m_data[2]=zSize;
					m_vertex[10+k*12].m_data[0]=sina*radius3;
					m_vertex[10+k*12].m_data[1]=cosa*radius3;
					m_vertex[10+k*12].m_data[2]=0.0;
					m_vertex[11+k*12].m_data[0]=sina*radius3;
					m_vertex[11+k*12].m_data[1]=cosa*radius3;
					m_vertex[11+k*12].m_data[2]=zSize;
					sina=Math.sin((3*k+3)*angleDiff);
					cosa=Math.cos((3*k+3)*angleDiff);
					m_vertex[12+k*12].m_data[0]=sina*radius1;
					m_vertex[12+k*12].m_data[1]=cosa*radius1;
					m_vertex[12+k*12].m_data[2]=0.0;
					m_vertex[13+k*12].m_data[0]=sina*radius1;
					m_vertex[13+k*12].m_data[1]=cosa*radius1;
					m_vertex[13+k*12].m_data[2]=zSize;
					m_vertex[14+k*12].m_data[0]=sina*radius;
					m_vertex[14+k*12].m_data[1]=cosa*radius;
					m_vertex[14+k*12].m_data[2]=0.0;
					m_vertex[15+k*12].m_data[0]=sina*radius;
					m_vertex[15+k*12].m_data[1]=cosa*radius;
					m_vertex[15+k*12].m_data[2]=zSize;
					setElement(13*k   ,k*12+2,k*12+3,k*12+15,k*12+14);
					setElement(1+13*k   ,k*12+4,k*12+5,k*12+9,k*12+8);
					setElement(2+13*k   ,k*12+10,k*12+8,k*12+9,k*12+11);
					setElement(3+13*k   ,k*12+10,k*12+11,k*12+7,k*12+6);
					setElement(4+13*k   ,k*12+4,k*12+6,k*12+7,k*12+5);
					setElement(5+13*k   ,k*12+1,k*12+13,k*12+9,k*12+5);
					setElement(6+13*k   ,k*12+13,k*12+15,k*12+11,k*12+9);
					setElement(7+13*k   ,k*12+15,k*12+3,k*12+7,k*12+11);
					setElement(8+13*k   ,k*12+3,k*12+1,k*12+5,k*12+7);
					setElement(9+13*k   ,k*12,k*12+4,k*12+8,k*12+12);
					setElement(10+13*k  ,k*12+12,k*12+8,k*12+10,k*12+14);
					setElement(11+13*k  ,k*12+14,k*12+10,k*12+6,k*12+2);
					setElement(12+13*k  ,k*12+2,k*12+6,k*12+4,k*12);
				}

				// Bottom face of the inner wall: a polygon through the inner spoke vertex of each
				// sector at z=0.
				PiVector indices=new PiVector(numHoles);
				for(k=0; k<numHoles; k++)
					indices.m_data[k]=k*12;
				
				setElement(numHoles*13, indices);
				
				// The top polygon runs in reverse order so its orientation is opposite to the
				// bottom one.
				for(k=(numHoles-1); k>=0; k--)
					indices.m_data[(numHoles-1)-k]=k*12+1;
				
				setElement(numHoles*13+1,indices);
				makeNeighbour();
				
				// Merge coincident vertices.
				PuCleanMesh.identifyVertices(this, 1e-10);
			
			} // Type holes on circle
		
		} // set surface

				
		// Normals are rebuilt after every change of geometry, for both layouts.
		makeElementNormals();
		makeVertexNormals();
	}

	protected void fitSurface() {
		Enumeration	enumeration;
		PvDisplayIf	display;
		if(m_displayList != null) {
			enumeration=m_displayList.elements();
			while (enumeration.hasMoreElements()) {
				display=(PvDisplayIf)enumeration.nextElement();
				display.fit();
			}
		}
	}


	/**
	 * Get real YSize.
	 * @return double
	 */
	public double getYSize() {
		return  m_ySize.getValue();
	}

	/**
	 * Set real YSize.
	 */
	public void setYSize(double ySize) {
		m_ySize.setValue(ySize);
	}

	/**
	 * Get real ZSize (hole thickness).
	 * @return double
	 */
	public double getZSize() {
		return  m_zSize.getValue();
	}

	/**
	 * Set real ZSize.
	 */
	public void setZSize(double zSize) {
		m_zSize.setValue(zSize);
	}

	/**
	 * Get current genus.
	 * @return int
	 */
	public int getGenus() {
		return m_genus.getValue();
	}

	/**
	 * Set new genus. 
	 * @param genus int
	 */
	public void setGenus(int genus) {
		m_genus.setValue(genus);
	}

	/**
	 * Get radius of surface for ordering of holes on a circle, should be set first
	 * before order of holes is set.
	 * @return double
	 */
	public double getRadiusOfSurface() {
		return m_radius.getValue();
	}

	/**
	 * Set global radius of surface for ordering of holes on a circle, 
	 * should be set first before order of holes is set.
	 * @param radius double
	 */
	public void setRadiusOfSurface(double radius) {
		m_radius.setValue(radius);
	}
	
	/**
	 * Get bordering radius of inner (smaller) circle for ordering of holes on a circle, 
	 * should be set first before order of holes is set.
	 * @return double
	 */
	public double getInnerBorderOfHoles() {
		return m_radius1.getValue();
	}

	/**
	 * Set bordering radius of inner (smaller) circle for ordering of holes on a circle, 
	 * should be set first before order of holes is set.
	 * @param radius double
	 */
	public void setInnerBorderOfHoles(double radius) {
		m_radius1.setValue(radius);
	}
	
	/**
	 * Get bordering radius of outer (larger) circle for ordering of holes on a circle, 
	 * should be set first before order of holes is set.
	 * @return double
	 */
	public double getOuterBorderOfHoles() {
		return m_radius2.getValue();
	}

	/**
	 * Set bordering radius of outer (larger) circle for ordering of holes on a circle, 
	 * should be set first before order of holes is set.
	 * @param radius double
	 */
	public void setOuterBorderOfHoles(double radius) {
		m_radius2.setValue(radius);
	}

	/**
	 * Get size of holes in xy-dimension, only valid for holes order in a row.
	 * @return double
	 */
	public double getSizeOfHoles() {
		return m_holeBySize.getValue();
	}

	/**
	 * Set size of holes in xy-dimension, only valid for holes order in a row.
	 * @param size double
	 */
	public void setSizeOfHoles(double size) {
		// Sets both the x and y hole fractions to the same value.
		m_holeBySize.setValue(size);
		m_ySizeOfHole.setValue(size);
	}

	/**
	 * Get size of holes in x-dimension, only valid for holes order in a row.
	 * @return double
	 */
	public double getXSizeOfHoles() {
		return m_holeBySize.getValue();
	}

	/**
	 * Set size of holes in x-dimension, only valid for holes order in a row.
	 * @param size double
	 */
	public void setXSizeOfHoles(double size) {
		m_holeBySize.setValue(size);
	}

	/**
	 * Get size of holes in y-dimension, only valid for holes order in a row.
	 * @return double
	 */
	public double getYSizeOfHoles() {
		return m_ySizeOfHole.getValue();
	}

	/**
	 * Set size of holes in y-dimension, only valid for holes order in a row.
	 * @param size double
	 */
	public void setYSizeOfHoles(double size) {
		m_ySizeOfHole.setValue(size);
	}

	/**
	 * Get size of whole surface in x-dimension, only valid for holes order in a row.
	 * @return double
	 */
	public double getXSize() {
		return m_xSize.getValue();
	}

	/**
	 * Set size of whole surface in x-dimension, only valid for holes order in a row.
	 * @param size double
	 */
	public void setXSize(double size) {
		m_xSize.setValue(size);
	}

	/**
	 * Get ordering of holes.
	 * @return int
	 */
	public int getOderingOfHoles() {
		return m_type;
	}

	/**
	 * Set ordering of holes.
	 * @param type int
	 */
	public void setOrderingOfHoles(int type) {
		// Switching layout only toggles which parameters are editable and rebuilds; values of the
		// disabled parameters are kept.
		if (type == TYPE_HOLES_IN_A_ROW) {
			m_type = TYPE_HOLES_IN_A_ROW;
			// Enable parameters.
			if (!m_xSize.isEnabled()) 			m_xSize.setEnabled(true);
			if (!m_ySize.isEnabled()) 			m_ySize.setEnabled(true);
			if (!m_zSize.isEnabled()) 			m_zSize.setEnabled(true);
			if (!m_holeBySize.isEnabled()) 		m_holeBySize.setEnabled(true);
			if (!m_ySizeOfHole.isEnabled()) 	m_ySizeOfHole.setEnabled(true);
			if ( m_radius.isEnabled()) 			m_radius.setEnabled(false);
			if ( m_radius1.isEnabled())  		m_radius1.setEnabled(false);
			if ( m_radius2.isEnabled()) 		m_radius2.setEnabled(false);
			// Compute surface.
			computeSurface();
			return;
		}
		if (type == TYPE_HOLES_ON_A_CIRCLE) {
			m_type = TYPE_HOLES_ON_A_CIRCLE;
			// Disable unneeded parameters.
			if ( m_xSize.isEnabled()) 			m_xSize.setEnabled(false);
			if ( m_ySize.isEnabled()) 			m_ySize.setEnabled(false);
			if (!m_zSize.isEnabled()) 			m_zSize.setEnabled(true);
			if ( m_holeBySize.isEnabled()) 		m_holeBySize.setEnabled(false);
			if ( m_ySizeOfHole.isEnabled()) 	m_ySizeOfHole.setEnabled(false);
			if (!m_radius.isEnabled()) 			m_radius.setEnabled(true);
			if (!m_radius1.isEnabled()) 		m_radius1.setEnabled(true);
			if (!m_radius2.isEnabled()) 		m_radius2.setEnabled(true);
			// Compute surface.
			computeSurface();
			return;
		}
		// Unknown types leave m_type and the mesh unchanged.
		PsDebug.warning("Cannot set order of holes, unknown ordering.");
	}
	
	
	/**
	 * Method to handle user input.
	 * @param source java.lang.Object
	 * @return boolean
	 */
	public boolean update(Object source) {
		if((source == m_genus) 
		        || (source == m_xSize)
		        || (source == m_ySize)
		        || (source == m_zSize)
		        || (source == m_holeBySize)
		        || (source == m_ySizeOfHole)
		        || (source == m_radius)
		        || (source == m_radius1)
		        || (source == m_radius2)) {

			int genus= m_genus.getValue();
			// Changing the genus keeps the width per hole constant by rescaling the x size: with
			// per-hole width 5.0/3, genus 4 gives an x size of about 6.67.
			if ((source == m_genus) && m_type == TYPE_HOLES_IN_A_ROW) {
				m_xSize     .setValue(m_oldQuot*genus);
				m_xSize     .updatePanels(m_xSize);
			}
			// A new x size updates the stored per-hole width, used the next time the genus
			// changes.
			if ((source == m_xSize) && m_type == TYPE_HOLES_IN_A_ROW)
				m_oldQuot=m_xSize.getValue()/(double)genus;

			// Compute genus surface.
			computeSurface();
			// Passes this object upward so displays and listeners of the geometry refresh; the
			// source is not one of the parameters, so it falls through to the superclass.
			update(this);
			if(m_bfitSurface)
				fitSurface();
			return true; // Handled this action.
		}
		else return super.update(source); // action not handled
	}
}
