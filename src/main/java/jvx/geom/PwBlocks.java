package jvx.geom;

import java.awt.Color;
import java.awt.Image;
import java.util.Random;
import java.util.Vector;

import jv.geom.PgElementSet;
import jv.geom.PgTexture;
import jv.geom.PuCleanMesh;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.objectGui.PsImage;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.project.PjWorkshop;

/**
 * Workshop that rebuilds a triangle surface as a set of axis-aligned cubes on a regular grid
 * spanning the bounding box, then colors and textures each cube face.
 */
public class PwBlocks extends PjWorkshop{		
	
	/** Default texture image for blocks. */
	public static String	m_defBlocks			= "images/jvTextureBlocks.jpg";

	private PdVector	m_cubeSize;
	private PdVector	m_min;
	private int			m_dim;
	private int[]		m_discr;
	private Random		m_random;


/**
* Compute integer coordinates of vertex in regular constant block grid
* with respect to actual bounding box.
* The lower leftmost point gets zero coordinates loications are rounded
* to closests integer.
*/
private int [] getIntCoordinates(PdVector vec){
	// Position relative to the grid origin; reset() must have set m_min and m_cubeSize first or
	// this fails on null.
	PdVector v = PdVector.subNew(vec,m_min);
	int [] intCoords	= new int[m_dim];
	
	for (int i=0; i<m_dim; i++){
		// Rounds to the nearest grid index by stepping up while the half-cell boundary lies below
		// the value. Example: cube size 0.2 and offset 0.35 stop at index 2, since 0.2*1.5=0.3 <
		// 0.35 but 0.2*2.5=0.5 is not. A zero cube size with a positive offset never stops.
		while ((m_cubeSize.m_data[i]*(intCoords[i]+0.5)) < v.m_data[i]){
			intCoords[i]++;
		}
	}
	
	return intCoords;
}

	
/**
* Set left lower corner of grid to minimum.
* Set block size as difference of maximum to minimum
* divided by discretization (m_discr).
*/
	public void reset() {
		// Bounds are read from the current geometry, so reset() must run after setGeometry() and
		// before blocks().
		PdVector [] bounds	= m_geom.getBounds();
		m_min				= bounds[0];
		m_cubeSize			= new PdVector(m_dim);
		for (int i=0; i<m_dim; i++){
			// Each cell is the extent divided by the step count. Example: extent 2.0 with m_discr
			// 10 gives 0.2, so index 10 lands on the maximum. A flat extent gives zero size.
			m_cubeSize.m_data[i]	= (bounds[1].m_data[i]-m_min.m_data[i])/m_discr[i];
		}
	}

	
/** 
* Compute vertex location in real coordinates from integer coordinates.
* Vertex locations are interpolated along grid between minimum and maximum
* of geometry.
* Note that the maximum is located at point where the coordinate
* of every dimension reaches m_discr[i].
*/
private PdVector getVertexFromInt(int [] intCoords){
		PdVector vec		= new PdVector(m_dim);
        for (int i=0; i<m_dim; i++){
			// Inverse of getIntCoordinates: index times cell size from the minimum, so snapped
			// vertices lie on grid nodes.
			vec.m_data[i]	= m_min.m_data[i]+intCoords[i]*m_cubeSize.m_data[i];
		}
		
		return vec;
}

	
/**
* Constructor.
*/
public PwBlocks() {
	super(PsConfig.getMessage(51064));
	// Only the exact class calls init(), so a subclass can run its own initialisation instead.
	if (getClass() == PwBlocks.class)
		init();
}


/** 
* Return array of used blocks in grid.
* The array elements number of block steps in each dimension
* and located at lower left corner of block.
*/
public boolean [][][] getUsedBlocks (int [][] intCoords){
	// One extra slot per axis, because indices run from 0 to m_discr inclusive. The axes 0 to 2
	// are used directly, so vertices must be three-dimensional.
	boolean [][][] usedBlocks	= new boolean [m_discr[0]+1][m_discr[1]+1][m_discr[2]+1];
	PgElementSet geom			= (PgElementSet)m_geom;
	int numEl					= geom.getNumElements();
	PiVector el;
	// these are the local coordinates given to PgElementSet:
	int vertexCoords[][]		= new int[3][];
	// these are the local block position, i.e cube number:
	int cubeD[]					= new int[3];
	// these are the local relative coordinates in range 0..1.
	int intCubeCoord[][]		= new int[3][];
	// local variable array to store relative position on used blocks:
	boolean [][][] localBlocks	= new boolean[2][2][2];
	
	for (int i=0; i<numEl; i++){
		el		= geom.getElement(i);
		
		for (int j=0; j<3; j++){
			// reset vector cube position of block:
			cubeD[j]		= 0;
		}
		
		for (int j=0; j<3; j++){
			// get coords from pairs
			vertexCoords[j]		= intCoords[el.m_data[j]];
			// save relative position on cube
			intCubeCoord[j]		= new int[3];
			// sum the block coordinates:
			for (int k=0; k<3; k++){
				// Sums the three vertex indices per axis; the sum divided by 3 below is the lower
				// corner of the 2x2x2 cell block assumed to hold the triangle.
				cubeD[k]		+= vertexCoords[j][k];
			}
		}
		
		for (int j=0; j<3; j++){
			// compute block position:
			cubeD[j]			/= 3;
			// save relative vertex coordinates on cube:
			for (int k=0; k<3; k++){			
				// Offsets are assumed to be 0 or 1. That holds because blocks() refines until
				// adjacent vertices differ by at most 1 per axis; other input can index outside
				// localBlocks.
				intCubeCoord[k][j]	= vertexCoords[k][j] - cubeD[j];
			}
		}
	
		// initialize cube to false:
		for (int j=0; j<2; j++){
			for (int k=0; k<2; k++){
				for (int l=0; l<2; l++){
					localBlocks[j][k][l] = false;
				}
			}
		}
		
		// look at each vertex in triangle again:
		// set blocks in reference to coordinate to used:
		for (int j=0; j<3; j++){
		// Marks which corner of the local 2x2x2 block each vertex occupies.
		localBlocks[intCubeCoord[j][0]][intCubeCoord[j][1]][intCubeCoord[j][2]] = true;
		}
		// look at each eight block of the local cube:
		for (int i1=0; i1<2; i1++){
			for (int j=0; j<2; j++){
				for (int k=0; k<2; k++){
					// if one block is true mark block as used of the grid blocks:
					if (localBlocks[i1][j][k]){
						// Copies the marked corners into the global grid, shifted by the block
						// corner.
						usedBlocks[cubeD[0]+i1][cubeD[1]+j][cubeD[2]+k] = true;
					}
				}
			}
		}
	} // for all triangles
	return usedBlocks;
}


/**
* Set discretization to given value in all directions.
*/
public void setDiscr (int d) {
	// A zero or negative count would make the cell size in reset() infinite or negative.
	if (d<1) {
		PsDebug.warning("discretization out of range = "+d);
		return;
	}
	for (int i=0; i<m_dim; i++){
		m_discr[i]		= d;
	}
}


/**
* Set discretization to given value in certain direction.
*/
public void setDiscr (int direction, int d) {
	// Rejects an out-of-range axis before it can index m_discr; a negative axis is not checked.
	if (direction >= m_dim || d<1) {
		PsDebug.warning("parameter out of range");
		return;
	}
	m_discr[direction]	= d;
}

 
private Color randomColor (Color first, Color second) {
	// Picks one of five colors; the abs and modulo give 0 to 4, and 4 leaves black. These five
	// colors are the only ones makeCubes() maps to texture tiles.
	int ran = Math.abs(m_random.nextInt())%5;
	Color col	= Color.black;
	if (ran == 0)  col = Color.white;
	if (ran == 1)  col = Color.blue;
	if (ran == 2)  col = Color.red;
	if (ran == 3)  col = Color.yellow;
	
	// About a 1 in 20 chance to copy the second neighbour's color.
	if (second!= null && ((Math.abs(m_random.nextInt())%20) < 1)){
		col = second;
	}
	// Checked last, so a 1 in 2 chance to copy the first neighbour overrides both earlier choices.
	// This forms runs of equal color.
	if (first != null && ((Math.abs(m_random.nextInt())%2) < 1)){
		col = first;
	}

	return col;
}


public void setGeometry(PgElementSet geom) {
	super.setGeometry(geom);
	m_random		= new Random();
	// The discretization array is sized by vertex dimension and reset to 10 per axis whenever new
	// geometry is set.
	m_dim			= m_geom.getDimOfVertices();
	m_discr			= new int [m_dim];
	for (int i = 0; i < m_dim; i++) {
		m_discr[i]	= 10;
	}
}

/**
 * Splits triangles until every edge spans at most one grid step per axis, snaps vertices to the
 * grid, then replaces the mesh with cube faces. Returns the integer coordinates of all vertices.
 */
public int [][] blocks(){
	PgElementSet geom					= (PgElementSet)m_geom;
	// Check if field is a surface:
	if (geom.getDimOfElements() != 3){
		// The splitting below assumes three-vertex elements.
		PgElementSet.triangulate(geom);
	}
	
	int numVertices						= geom.getNumVertices();
	int numElements						= geom.getNumElements();
	
	Vector vertexFactor1Factor2List			= new Vector();
	Vector vertexFactor1Factor2CoordList	= new Vector();
	for (int i=0; i<numVertices; i++){
		vertexFactor1Factor2List.addElement(m_geom.getVertex(i));
		vertexFactor1Factor2CoordList.addElement(
				getIntCoordinates(geom.getVertex(i)));
	}
	
	// create vectors for elements and neighbours
	Vector elementVecList			= new Vector();
	Vector elementNbVecList			= new Vector();
	for (int i=0; i<numElements; i++){
		elementVecList.addElement(geom.getElement(i));
		elementNbVecList.addElement(geom.getNeighbour(i));
	}

	// variables for loops below:
	int elementNum					= 0;
	// Index that the next new midpoint vertex will get; it is advanced once per split.
	int newIndex					= vertexFactor1Factor2List.size();
	int newElementNum				= numElements;
	int second1						= -1;
	boolean secondTri				= false;
	
	// loop over elements to create new points,
	// elements and neighbours
	while (elementNum < elementVecList.size()){
		// An element stays at the same index while it is split; its edges are rechecked until none
		// is too long, and only then does the loop move on.
		boolean refined				= false;
		PiVector tri				= (PiVector)elementVecList.elementAt(elementNum);
		for (int i=0; i<3; i++){
			boolean toBeRefined		= false;
			// if one difference of factor1 or factor2 coordinates is greater
			// than 1 refine the actual element:
			for (int k=0; k<m_dim; k++){
				// Edge i is the one opposite vertex i, between vertices i+1 and i+2. A difference
				// above 1 in any axis means the edge skips a grid cell.
				if (1<Math.abs(((int [])vertexFactor1Factor2CoordList.elementAt(tri.m_data[(i+1)%3]))[k]-
					((int [])vertexFactor1Factor2CoordList.elementAt(tri.m_data[(i+2)%3]))[k]) )  {
					toBeRefined		= true;
					break;
				}
			}
			
			// Now refine actual element and split opposite edge:
			if (toBeRefined){

				PiVector triNb			= (PiVector)elementNbVecList.elementAt(elementNum);

				// Create new point:
				vertexFactor1Factor2List.addElement(PdVector.blendNew(0.5,
						(PdVector)vertexFactor1Factor2List.elementAt(tri.m_data[(i+1)%3]),
						0.5,
						(PdVector)vertexFactor1Factor2List.elementAt(tri.m_data[(i+2)%3])));

				vertexFactor1Factor2CoordList.addElement(getIntCoordinates(
						(PdVector)vertexFactor1Factor2List.elementAt(newIndex)));
								
				// Create neigbbourElement of new element between triangle and its neighbour:
				int neighbour = triNb.m_data[i];
				
				// Rotated copies put the split edge in a fixed position, so the rewiring below
				// uses the same slots whatever i was.
				PiVector newTri		= (PiVector)tri.clone();
				PiVector newTriNb	= (PiVector)triNb.clone();
				for (int k=0; k<3; k++){
					newTri.m_data[k]	= tri.m_data[(i+1+k)%3];
					newTriNb.m_data[k]	= triNb.m_data[(i+1+k)%3];				
				}
				for (int k=0; k<2; k++){
					triNb.m_data[k]	= newTriNb.m_data[k+1];
					tri.m_data[k+1]	= newTri.m_data[(k+2)%3];
				}
				
				// The element keeps the half holding vertex i+2, and the new element gets the half
				// holding vertex i+1. Both share the midpoint at slot 0 and see each other as
				// neighbours.
				triNb.m_data[2]		= newElementNum;
				newTri.m_data[0]	= newIndex;				
				tri.m_data[0]		= newIndex;
				newTriNb.m_data[(1)]= elementNum;
				
				// Handle neighbour of new triangle
				if (newTriNb.m_data[0] != -1){
					// The outer neighbour that now borders the new element must point to
					// newElementNum instead of elementNum.
					PiVector otherNbNb	= (PiVector)elementNbVecList.elementAt(newTriNb.m_data[0]);
					// replace neighbour in opposite element
					for (int k=0; k<3; k++){
						if (otherNbNb.m_data[k] == elementNum){
							otherNbNb.m_data[k]	= newElementNum;
						}
					}
				}
				
				// Store new data
				elementVecList.addElement(newTri);
				elementNbVecList.addElement(newTriNb);				

				// Check if neighbour is triangle,
				// is so split neighbour triangle too:
				if (neighbour != -1){
					PiVector neighbTri		= (PiVector)elementVecList.elementAt(neighbour);
					PiVector neighbTriNb	= (PiVector)elementNbVecList.elementAt(neighbour);


					// new triangle switches neighbour between original
					// triangle and neighbour with global index newElementNum.
					// create second element,
					// fill in neighbours with global numbers and 
					// change adjacent neighbour relation to new element.
					for (int k=0; k<3; k++){
						// Finds the neighbour's edge shared with the element. Its vertices may
						// come in either order, and secondTri records which order was found.
						if ((neighbTriNb.m_data[k] == elementNum) &&
								/* first for original neighbour */
								((neighbTri.m_data[(k+1)%3]==tri.m_data[2] &&
								neighbTri.m_data[(k+2)%3]==newTri.m_data[1]) ||
								/* second for by neighbour generated neighbour */
								(neighbTri.m_data[(k+1)%3]==newTri.m_data[1] &&
								neighbTri.m_data[(k+2)%3]==tri.m_data[2]))
								) {
							second1			= k;
							if ((neighbTri.m_data[(k+1)%3]==tri.m_data[2]) &&
								neighbTri.m_data[(k+2)%3]==newTri.m_data[1]){
								secondTri	= false;	// original neighbour
							} else {
								secondTri	= true;		// newly created neighbour
							}	
							break;
						}
					}

					// use cloned neigbhbour triangle to accept 
					// data to be replaced
					PiVector neighbTri2		= (PiVector)neighbTri.clone();
					PiVector neighbTriNb2	= (PiVector)neighbTriNb.clone();

					if (secondTri){
						// create second new element as copy of neighbour
						// triangle. connect second new element to original neighbours
						// and to original neighbour elements.
						for (int k=0; k<3; k++) {
							neighbTri2.m_data[k]	= neighbTri.m_data[(second1+2+k)%3];
							neighbTriNb2.m_data[k]	= neighbTriNb.m_data[(second1+2+k)%3];
						}

						// Adjust first neighbour element with neighbour adjacent to
						// known element. Beware of turning elements.
						for (int k=0; k<2; k++) {
							neighbTriNb.m_data[(k+2)%3]	= neighbTriNb2.m_data[k+1];
							neighbTri.m_data[k+1]		= neighbTri2.m_data[k];
						}

						// connect neighbours of first neighbour element and the already
						// split original element and triangle
						neighbTriNb.m_data[1]		= newElementNum+1;
						neighbTriNb2.m_data[2]		= neighbour;
						neighbTriNb2.m_data[1]		= newElementNum;
					} else {
						// create second new element as copy of neighbour
						// triangle. connect second new element to original neighbours
						// and to original neighbour elements.
						for (int k=0; k<3; k++) {
							neighbTri2.m_data[k]	= neighbTri.m_data[(second1+1+k)%3];
							neighbTriNb2.m_data[k]	= neighbTriNb.m_data[(second1+1+k)%3];

						}
						
						// Adjust first neighbour element with neighbour adjacent to known 
						// element. Beware of turning elements.
						for (int k=0; k<2; k++) {
							neighbTriNb.m_data[k]	= neighbTriNb2.m_data[k+1];
							neighbTri.m_data[k+1]	= neighbTri2.m_data[(k+2)%3];
						}
						
						// connect neighbours of first neighbour element and the already
						// split original element and triangle
						neighbTriNb.m_data[2]		= newElementNum+1;
						neighbTriNb2.m_data[1]		= neighbour;
						neighbTriNb2.m_data[2]		= newElementNum;
					}
					
					// Finally change connectivitz between formerly on position 0 opposed
					// element and element which would be split.
					if (neighbTriNb2.m_data[0] != -1){
						PiVector toReplace	= (PiVector)elementNbVecList.elementAt(neighbTriNb2.m_data[0]);
						for (int k=0; k<3; k++){
							if (toReplace.m_data[k] == neighbour){
								toReplace.m_data[k]	= newElementNum+1;
							}
						}
					}
					
					neighbTri.m_data[0]		= newIndex;
					neighbTri2.m_data[0]	= newIndex;
					
					// Store new data of second triangle.
					elementVecList.addElement(neighbTri2);
					elementNbVecList.addElement(neighbTriNb2);
					// The second new element uses one number, so the shared counter skips past it
					// before the final increment.
					newElementNum++;
										
					// Adjust neighbour of newly created element to new triangle between
					// original element and its neighbour
					newTriNb.m_data[(2)]	= newElementNum;
				}
				// finished with splitting triangle and neighbour take next number.
				newElementNum++;
				newIndex++;
				// the remaining edges are checked too, and the element
				// is visited again until none of its edges is split.
				refined			= true;
			}
		}
		if (!refined){
			elementNum++;
		}
	}

	int numCoords			= vertexFactor1Factor2CoordList.size();
	// ok, write data from vector into PgElementSet:
	geom.setNumVertices(numCoords);
	for (int i=0; i<numCoords; i++){
		// Vertices are written back snapped to grid nodes, not at their blended positions.
		geom.setVertex(i,getVertexFromInt((int [])vertexFactor1Factor2CoordList.elementAt(i)));
	}
	
	int numEl			= elementVecList.size();
	geom.setNumElements(numEl);
	PiVector [] tmpEl	= new PiVector[numEl];
	PiVector [] tmpElNb	= new PiVector[numEl];
	for (int i=0; i<numEl; i++){
		tmpEl[i]		= (PiVector)elementVecList.elementAt(i);
		tmpElNb[i]		= (PiVector)elementNbVecList.elementAt(i);
	}
	geom.setElements(tmpEl);
	geom.setNeighbours(tmpElNb);
	
	int [][] nodeFactor1Factor2CoordList	= new int [numCoords][];
	for (int i=0; i<numCoords; i++){
		nodeFactor1Factor2CoordList[i]	= (int [])vertexFactor1Factor2CoordList.elementAt(i);
	}
	
	// Replaces the triangle mesh with cube faces; the returned coordinates describe the triangle
	// mesh before that replacement.
	makeCubes(nodeFactor1Factor2CoordList);
	
	return nodeFactor1Factor2CoordList;
}



private void makeCubes(int [][] intCoords){
	// These numbers define ID position of element according to
	// which face is replaced, their position corresponds to the
	// position in which the face is used in a cube:
	final int iX1			= 0;	/* left */
	final int iXN			= 1;	/* right */
	final int iY1			= 2;	/* bottom */
	final int iYN			= 3;	/* top */
	final int iZ1			= 4;	/* front */
	final int iZN			= 5;	/* rear */
	
	// Cube generation and getUsedBlocks index exactly three axes.
	if (m_dim != 3){
		PsDebug.warning("dimension of vertices must be 3, m_dim = "+m_dim);
		return;
	}

	// generate array which cubes are used
	boolean [][][] usedBlocks	= getUsedBlocks(intCoords);
	
	// create vectors for points, faces and face id's
	Vector newVertexVecList		= new Vector();
	Vector newElementVecList	= new Vector();
	Vector elementIDVecList		= new Vector();
	// Colors start as null, so a missing neighbour cube reads as null and imposes no color.
	Color [][][]	cubeColor	= new Color[m_discr[0]+1][m_discr[1]+1][m_discr[2]+1];

	for (int x=0; x<=m_discr[0]; x++){
		for (int y=0; y<=m_discr[1]; y++){
			for (int z=0; z<=m_discr[2]; z++){
				if (usedBlocks[x][y][z]){
					int count	= newVertexVecList.size();
					// create verties at (0.5,0.5,0.5) neighbourhood
					for (int k=0; k<2; k++){
						for (int l=0; l<2; l++){
							for (int m=0; m<2; m++){
								// Eight corners ordered by bit pattern: offset x*4 + y*2 + z.
								// Cubes are centered on grid nodes, one cell wide.
								newVertexVecList.addElement(new PdVector(
									m_min.m_data[0]+
										m_cubeSize.m_data[0]*(x-0.5+k),
									m_min.m_data[1]+
										m_cubeSize.m_data[1]*(y-0.5+l),
									m_min.m_data[2]+
										m_cubeSize.m_data[2]*(z-0.5+m)
									));
							}
						}
					}
					
					// A face is emitted only where no used cube lies across it, so inner faces
					// between cubes are left out.
					if (x==0 || !usedBlocks[x-1][y][z]) {
						newElementVecList.addElement(new PiVector(
							count,
							count+1,
							count+3,
							count+2
							));
						elementIDVecList.addElement(new PiVector(x, y, z, iX1));
					}
						
					if ((x==m_discr[0]) || !usedBlocks[x+1][y][z]) {
						newElementVecList.addElement(new PiVector(
							count+4,
							count+6,
							count+7,
							count+5
							));
						elementIDVecList.addElement(new PiVector(x, y, z, iXN));
					}
						
					if ((y==0) || !usedBlocks[x][y-1][z]) {
						newElementVecList.addElement(new PiVector(
							count,
							count+4,
							count+5,
							count+1
							));
						elementIDVecList.addElement(new PiVector(x, y, z, iY1));
					}
						
					if ((y==m_discr[1]) || !usedBlocks[x][y+1][z]) {
						newElementVecList.addElement(new PiVector(
							count+2,
							count+3,
							count+7,
							count+6
							));
						elementIDVecList.addElement(new PiVector(x, y, z, iYN));
					}
						
					if ((z==0) || !usedBlocks[x][y][z-1]) {
						newElementVecList.addElement(new PiVector(
							count,
							count+2,
							count+6,
							count+4
							));
						elementIDVecList.addElement(new PiVector(x, y, z, iZ1));
					}
						
					if ((z==m_discr[2]) || !usedBlocks[x][y][z+1]) {
						newElementVecList.addElement(new PiVector(
							count+1,
							count+5,
							count+7,
							count+3
							));
						elementIDVecList.addElement(new PiVector(x, y, z, iZN));
					}
						
					if (x==0){
						if (y==0){
							cubeColor[x][y][z]	= randomColor(null,null);
						} else {
							cubeColor[x][y][z]	= randomColor(cubeColor[x][y-1][z],null);
						}
					} else {
						if (y==0){
							cubeColor[x][y][z]	= randomColor(cubeColor[x-1][y][z],null);
						} else {
							if (cubeColor[x-1][y][z] == null){
								cubeColor[x][y][z]	= randomColor(cubeColor[x][y-1][z],null);
							} else if (cubeColor[x][y-1][z] == null){
								cubeColor[x][y][z]	= randomColor(cubeColor[x-1][y][z],null);
							} else {
								// Alternating slices in z swap which neighbour gets the 1 in 2
								// preference, so neither direction always dominates.
								if ((z % 2) == 0){
									cubeColor[x][y][z]	= randomColor(cubeColor[x-1][y][z],
										cubeColor[x][y-1][z]);									
								} else {
									cubeColor[x][y][z]	= randomColor(cubeColor[x][y-1][z],
										cubeColor[x-1][y][z]);
								}
							}
						}
					}
				}
			}
		}
	}
	
	PgElementSet geom			= (PgElementSet)m_geom;
	
	// generate PgElementSet from faces, switch to dimOfElements = 4
	int numVertices				= newVertexVecList.size();
	int numElements				= newElementVecList.size();
	geom.setNumVertices(numVertices);
	for (int i=0; i<numVertices; i++){
		geom.setVertex(i,(PdVector)newVertexVecList.elementAt(i));
	}
	geom.setNumElements(numElements);
	// Change to quadrangle elements:
	geom.setDimOfElements(4);
	
	// add colors
	geom.assureElementColors();

	// load default textire.
	geom.assureElementTextures();
	PgTexture texture = new PgTexture();
	// Texture path relative to the code base; a failed load only logs a warning and leaves faces
	// untextured.
	texture.setImageName(PsConfig.getCodeBase()+m_defBlocks);
	// get image (this way memory is handled correctly).
	Image image		= PsImage.getImage(texture.getImageName());
	if (!PsImage.loadImage(PsConfig.getFrame(), image)) {
		PsDebug.warning("failed loading image = "+texture.getImageName());
	}
	texture.setImage(image);
	if (image == null) {
		PsDebug.warning("loading default texture failed, use texture panel.");
	}
	geom.setTexture(texture);

	
	for (int i=0; i<numElements; i++){
		geom.setElement(i,(PiVector)newElementVecList.elementAt(i));
		PiVector id							= (PiVector) elementIDVecList.elementAt(i);
		geom.setElementColor(i,				cubeColor[id.m_data[0]][id.m_data[1]][id.m_data[2]]);
		
		/* Determine pixel coordinates for list of known colors and
		textures*/
		PdVector []texCoord					= new PdVector[4];
		// The texture is split into five 0.2-wide columns, one per color. Rows are 0.7 to 1 for
		// top faces, 0 to 0.3 for bottom faces and 0.3 to 0.7 for sides. Colors are compared by
		// reference to the Color constants that randomColor returns.
		if (cubeColor[id.m_data[0]][id.m_data[1]][id.m_data[2]]	==
				Color.black){
			/* black */
			if (id.m_data[3] == iZN){
				// top position of black:
				texCoord[0]		= new PdVector(0, 1);
				texCoord[1]		= new PdVector(0, 0.7);
				texCoord[2]		= new PdVector(0.2, 0.7);
				texCoord[3]		= new PdVector(0.2, 1);
			} else if (id.m_data[3] == iZ1){
				// bottom position of black:
				texCoord[0]		= new PdVector(0, 0.3);
				texCoord[1]		= new PdVector(0, 0);
				texCoord[2]		= new PdVector(0.2, 0);
				texCoord[3]		= new PdVector(0.2, 0.3);
			} else {
				// middle position of black:
				texCoord[0]		= new PdVector(0, 0.7);
				texCoord[1]		= new PdVector(0, 0.3);
				texCoord[2]		= new PdVector(0.2, 0.3);
				texCoord[3]		= new PdVector(0.2, 0.7);
			}			
		} else if (cubeColor[id.m_data[0]][id.m_data[1]][id.m_data[2]]	==
				Color.blue){
			/* blue */
			if (id.m_data[3] == iZN){
				// top position of blue:
				texCoord[0]		= new PdVector(0.2, 1);
				texCoord[1]		= new PdVector(0.2, 0.7);
				texCoord[2]		= new PdVector(0.4, 0.7);
				texCoord[3]		= new PdVector(0.4, 1);
			} else if (id.m_data[3] == iZ1){
				// bottom position of blue:
				texCoord[0]		= new PdVector(0.2, 0.3);
				texCoord[1]		= new PdVector(0.2, 0);
				texCoord[2]		= new PdVector(0.4, 0);
				texCoord[3]		= new PdVector(0.4, 0.3);
			} else {
				// middle position of blue:
				texCoord[0]		= new PdVector(0.2, 0.7);
				texCoord[1]		= new PdVector(0.2, 0.3);
				texCoord[2]		= new PdVector(0.4, 0.3);
				texCoord[3]		= new PdVector(0.4, 0.7);
			}			
		} else if (cubeColor[id.m_data[0]][id.m_data[1]][id.m_data[2]]	==
				Color.red){
			/* red */
			if (id.m_data[3] == iZN){
				// top position of red:
				texCoord[0]		= new PdVector(0.4, 1);
				texCoord[1]		= new PdVector(0.4, 0.7);
				texCoord[2]		= new PdVector(0.6, 0.7);
				texCoord[3]		= new PdVector(0.6, 1);
			} else if (id.m_data[3] == iZ1){
				// bottom position of red:
				texCoord[0]		= new PdVector(0.4, 0.3);
				texCoord[1]		= new PdVector(0.4, 0);
				texCoord[2]		= new PdVector(0.6, 0);
				texCoord[3]		= new PdVector(0.6, 0.3);
			} else {
				// middle position of red:
				texCoord[0]		= new PdVector(0.4, 0.7);
				texCoord[1]		= new PdVector(0.4, 0.3);
				texCoord[2]		= new PdVector(0.6, 0.3);
				texCoord[3]		= new PdVector(0.6, 0.7);
			}			
		} else if (cubeColor[id.m_data[0]][id.m_data[1]][id.m_data[2]]	==
				Color.white){
			/* white */
			if (id.m_data[3] == iZN){
				// top position of white:
				texCoord[0]		= new PdVector(0.6, 1);
				texCoord[1]		= new PdVector(0.6, 0.7);
				texCoord[2]		= new PdVector(0.8, 0.7);
				texCoord[3]		= new PdVector(0.8, 1);
			} else if (id.m_data[3] == iZ1){
				// bottom position of white:
				texCoord[0]		= new PdVector(0.6, 0.3);
				texCoord[1]		= new PdVector(0.6, 0);
				texCoord[2]		= new PdVector(0.8, 0);
				texCoord[3]		= new PdVector(0.8, 0.3);
			} else {
				// middle position of white:
				texCoord[0]		= new PdVector(0.6, 0.7);
				texCoord[1]		= new PdVector(0.6, 0.3);
				texCoord[2]		= new PdVector(0.8, 0.3);
				texCoord[3]		= new PdVector(0.8, 0.7);
			}			
		} else if (cubeColor[id.m_data[0]][id.m_data[1]][id.m_data[2]]	==
				Color.yellow){
			/* yellow */
			if (id.m_data[3] == iZN){
				// top position of yellow:
				texCoord[0]		= new PdVector(0.8, 1);
				texCoord[1]		= new PdVector(0.8, 0.7);
				texCoord[2]		= new PdVector(1, 0.7);
				texCoord[3]		= new PdVector(1, 1);
			} else if (id.m_data[3] == iZ1){
				// bottom position of yellow:
				texCoord[0]		= new PdVector(0.8, 0.3);
				texCoord[1]		= new PdVector(0.8, 0);
				texCoord[2]		= new PdVector(1, 0);
				texCoord[3]		= new PdVector(1, 0.3);
			} else {
				// middle position of yellow:
				texCoord[0]		= new PdVector(0.8, 0.7);
				texCoord[1]		= new PdVector(0.8, 0.3);
				texCoord[2]		= new PdVector(1, 0.3);
				texCoord[3]		= new PdVector(1, 0.7);
			}			
		}
		
		geom.setElementTexture(i,texCoord);
	}

	// show colors
	geom.showElementTexture(true);
	geom.showElementColors(true);
	
	// generate neighbours
	geom.makeNeighbour();
	
	// compute normals for sake of PgElementSet
	if (geom.hasElementNormals()){
		geom.makeElementNormals();
	}
	if (geom.hasVertexNormals()){
		geom.makeVertexNormals();
	}		
		
	// Adjacent cubes each create their own copies of shared corners; merging near-equal vertices
	// joins them into one mesh.
	PuCleanMesh.identifyVertices(geom, 1.e-10);
}

}
