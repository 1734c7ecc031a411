package jvx.geom;

import java.awt.Color;
import java.util.Vector;

import jv.geom.PgBndPolygon;
import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.number.PdColor;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuMath;

import jvx.project.PjWorkshop;

/**
* PwLocalButterfly provides the user functionality to mark triangles and 
* subdivide them locally according to the Butterfly, Loop or planar scheme.
*/
public class PwLocalButterfly extends PjWorkshop {

/**
 * Reference to current element set.
 */
protected PgElementSet m_elementSet;

/**
 * Number of elements (entries in element and neighbour list). 
 */
private int m_noe;

/**
 * Number of vertices of the element set.
 */
private int m_nov;

/**
 * Intermediate total number of vertices on levels including refinement if
 * called during refinement
 */
private int m_novAll;

/**
 * Number of elements at start of subdivision or refinement
 */
private int m_origNoe;

/**
 * List of vertices.
 */
private Vector m_vertex;

/**
 * List of vertex corresponding to midpoint insert in recursive tree.
 */
private Vector m_vertexInsert;

/**
 * List of simple averages for computation of subdivision weights.
 */
private Vector m_vertexCOG;

/**
 * Vector of integer arrays for tracing refinement level, permanent index, ...
 */
private Vector m_vertexInfo;

/**
 * Index of int list of vertexInfo_list corresponding to index of vertex in element set
 */
private static int INDEX 
    = 0;

/**
 * Index of int list of vertexinfo_list corresponding to refinement level
 */
private static int REFINEMENT_GRADE 
    = 1;

/**
 * Index of int list of vertexinfo_list corresponding to subdivision level
 */
private static int SUBDIVISION_GRADE 
    = 2;

/**
 * Vertex first parent in vertex info list
 */
private static int PARENT_EDGE_0 = 3;

/**
 * Vertex second parent in vertex info list
 */
private static int PARENT_EDGE_1 = 4;

/**
 * Position type  of vertex
 */
private static int POSITION = 5;

/**
 * Type of vertex
 */
private static int BOUNDARY = 0;

/**
 * Type of vertex
 */
private static int INTERIOR = 1;

/**
 * Index where neighbourhood  starts
 */
private static int NN_START = 6;

private int m_subdivisionScheme 
    = BUTTERFLY;

/**
 * Option for flat subdivision.
 */
public static int PLANAR    = 0;

/**
 * Option for Butterfly subdivision.
 */
public static int BUTTERFLY = 1;

/**
 * Option for Loop subdivision.
 */
public static int LOOP      = 2; 

/**
 * Debug flag: name vertices by their refinement and subdivision level.
 */
boolean m_bVertexNameByLevel = false;

/**
 * Vector of integer arrays for tracing triangle Info
 */
private Vector m_triangleInfo;

/**
 * Tags of TriangleInfo
 */
private static int TRIANGLE_TYPE = 0;

/**
 * Type of triangle and neighbourhood relationship
 */
private static int START       = 0;
private static int RIGHT       = 1;
private static int LEFT        = 2;
private static int R_RIGHT     = 3;   
private static int L_LEFT      = 4;

/**
 * Boundary information.
 */
private boolean  	m_bHasBoundary;
private PiVector[] 	m_boundary;

/**
 * Element texture information.
 */
private boolean   	m_bHasElementTexture;
private Vector		m_elementTexture;

/**
 * Element color information.
 */
private boolean   	m_bHasElementColors;
private Vector		m_elementColor;

/**
 * Element back color information.
 */
private boolean   	m_bHasElementBackColors;
private Vector		m_elementBackColor;

/**
 * Element normal information.
 */
private boolean   	m_bHasElementNormals;
private Vector		m_elementNormal;

/**
 * Vector field information.
 */
private int       	m_numVectorFields;
private Vector[]  	m_vectorField;
private int[] 		m_vectorFieldIsBasedOn;

/**
 * Vertex texture information.
 */
private boolean  	m_bHasVertexTexture;
private Vector	    m_vertexTexture;

/**
 * Vertex color information.
 */
private boolean 	m_bHasVertexColors;
private Vector		m_vertexColor;

/**
 * Vertex normal information.
 */
private boolean 	m_bHasVertexNormals;
private Vector		m_vertexNormal;

/**
 * Curvature threshold for marking elements.
 */
public PuDouble m_tolerance;

/**
 * Maximal number of subdivision steps in one sequence.
 */
public PuInteger m_maxNumSteps;

/** Percentage of elements selected for refinement. */
public PuDouble m_percentage;

/**
 * Indicates, whether element selection is done by hand.
 */
 public static final int HAND                    =  0;

/**
 * Indicates, whether element selection is done by curvature.
 */
public static final int CURVATURE               =  1;

/**
 * Indicates, whether element selection is done by area.
 */
public static final int AREA                    =  2;

/**
 * Indicates, how element selection is done.
*/
public int m_markBy                             =  HAND;

/**
 * Reference to interactive panel.
 */
protected PwLocalButterfly_IP m_ip;

/**
 * Returns the index of the vertex on the edge between v0 and v1.
 * The vertex and its neighbourhood information are created if the
 * edge has not been refined yet.
 */
private int refineEdge(int v0, int v1) {
	int[] s = new int[2];
	s[0] = v0;
	s[1] = v1;
	int[][] nn = new int[2][];
	int[] count = new int[2];
	int k = 0;
	do
		{
		nn[k] = (int[])m_vertexInfo.elementAt(s[k]);
		count[k] = nn[k].length;
		}while(++k < 2);

	// edge has already been refined if v1 is no direct neighbour of v0
	boolean refined = true;
	for(int i = NN_START; i < count[0]; i++)
		{
		if(nn[0][i] == s[1])
			{
			refined = false;
			break;
			}
		}
	// The new vertex sits one refinement level above the finer of its two parents; e.g. parents at
	// levels 0 and 2 give level 3.
	int level = Math.max(nn[0][REFINEMENT_GRADE], nn[1][REFINEMENT_GRADE]) + 1;
	if(refined)
		{
		// find the existing vertex among the neighbours of v0
		for(int i = NN_START; i < count[0]; i++)
			{
			int search = nn[0][i];
			if(search != -1)
				{
				int[] t = (int[])m_vertexInfo.elementAt(search);
				// Descend from a finer neighbour towards its coarse ancestor by following the
				// parent with the higher refinement level, until the vertex is no finer than the
				// wanted level.
				while(t[REFINEMENT_GRADE] > level)
					{
					if(((int[])m_vertexInfo.elementAt(t[PARENT_EDGE_0]))[REFINEMENT_GRADE]
						> ((int[])m_vertexInfo.elementAt(t[PARENT_EDGE_1]))[REFINEMENT_GRADE])
						search = t[PARENT_EDGE_0];
					else
						search = t[PARENT_EDGE_1];
					t = (int[])m_vertexInfo.elementAt(search);
					}
				// The parent pair may be stored in either order, so both orders are accepted.
				if(t[PARENT_EDGE_0] == s[0] && t[PARENT_EDGE_1] == s[1] ||
					t[PARENT_EDGE_0] == s[1] && t[PARENT_EDGE_1] == s[0])
					return search;
				}
			}
		// Reaching here means the neighbourhood was inconsistent; vertex 0 is returned so that
		// callers keep running, not because it is the right vertex.
		PsDebug.warning("Index of existing vertex not found.");
		return 0;
		}

	int[] info;
	// A boundary edge vertex keeps four neighbour slots (two parents, two side vertices), an
	// interior one six; POSITION stays 0, which is BOUNDARY, unless set here.
	if(edgeIsBoundary(nn[0], s[1]))
		info = new int[NN_START+4];
	else
		{
		info = new int[NN_START+6];
		info[POSITION] = INTERIOR;
		}
	// INDEX stays -1 until refineTriangle assigns an element set index; vertices with -1 are
	// skipped when the mesh is written back.
	info[INDEX]             = -1;
	info[REFINEMENT_GRADE]  = level;
	info[SUBDIVISION_GRADE] = level;
	info[PARENT_EDGE_0]     = s[0];
	info[PARENT_EDGE_1]     = s[1];
	// Slots NN_START and NN_START+3 hold the parents, so the ring reads parent, side, side,
	// parent, side, side.
	info[NN_START]          = s[0];
	info[NN_START+3]        = s[1];

	// position of the other parent in the neighbourhood of each parent
	int[] sIndex = new int[2];
	k = 0;
	do
		{
		sIndex[k] = -1;
		for(int i = NN_START; i < count[k]; i++)
			{
			if(nn[k][i] == s[1-k])
				{
				sIndex[k] = i;
				break;
				}
			}
		}while(++k < 2);

	// The butterfly stencil must be collected before the parents' neighbourhoods are rewritten
	// below, because it searches those neighbourhoods for the other parent.
	int[][] butterfly = getButterflyVertices(s, sIndex, nn, info[POSITION] == INTERIOR);

	// the new vertex replaces the other parent in the neighbourhood
	k = 0;
	do
		{
		// m_novAll is the index the new vertex will get when appended to m_vertexInfo further
		// down; the two must stay in step.
		nn[k][sIndex[k]] = m_novAll;
		}while(++k < 2);

	// insert new vertex into boundary polygon
	if(info[POSITION] == BOUNDARY && m_bHasBoundary)
		{
		int numBoundaries = m_boundary.length;
		boolean found = false;
		for(int b = 0; b < numBoundaries && !found; b++)
			{
			int lenPoly = m_boundary[b].getSize();
			for(int i = 0; i < lenPoly-1; i++)
				{
				// The boundary polygon may run in either direction along the edge, so both orders
				// are matched and the new vertex is inserted between them.
				if(m_boundary[b].m_data[i] == s[0] && m_boundary[b].m_data[i+1] == s[1] ||
					m_boundary[b].m_data[i] == s[1] && m_boundary[b].m_data[i+1] == s[0])
					{
					// Entries after the edge are shifted one place to the right to make room for
					// the new vertex.
					m_boundary[b].setSize(lenPoly+1);
					for(int j = lenPoly; j > i+1; j--)
						m_boundary[b].m_data[j] = m_boundary[b].m_data[j-1];
					m_boundary[b].m_data[i+1] = m_novAll;
					found = true;
					break;
					}
				}
			}
		}

	// neighbour positions beside the refined edge
	int[][] side = new int[2][2];
	k = 0;
	do
		{
		// Neighbours on each side of the refined edge in the parent ring; an interior ring wraps
		// around, a boundary ring ends and gives -1.
		if(sIndex[k] == count[k]-1)
			{
			if(info[POSITION] == INTERIOR)
				side[k][1] = NN_START;
			else
				side[k][1] = -1;
			}
		else
			side[k][1] = sIndex[k]+1;
		if(sIndex[k] == NN_START)
			{
			if(info[POSITION] == INTERIOR)
				side[k][0] = count[k]-1;
			else
				side[k][0] = -1;
			}
		else
			side[k][0] = sIndex[k]-1;
		}while(++k < 2);
	k = 0;
	do
		{
		int m = 0;
		do
			{
			if(side[k][m] != -1)
				side[k][m] = nn[k][side[k][m]];
			}while(++m < 2);
		}while(++k < 2);

	// bring side vertices to the level of the new vertex and find their coarse ends
	int[][] coarse = new int[2][2];
	k = 0;
	do
		{
		int m = 0;
		do
			{
			if(side[k][m] != -1)
				{
				int[] t = (int[])m_vertexInfo.elementAt(side[k][m]);
				// Side vertices finer than the new level are walked back towards the parent s[k]
				// until they reach the new level.
				while(t[REFINEMENT_GRADE] > level)
					{
					if(t[PARENT_EDGE_0] == s[k])
						side[k][m] = t[PARENT_EDGE_1];
					else
						side[k][m] = t[PARENT_EDGE_0];
					t = (int[])m_vertexInfo.elementAt(side[k][m]);
					}
				// A side vertex at exactly the new level is itself an edge midpoint; its far
				// parent is the coarse end used to match triangles. A coarser one is kept only as
				// a coarse end and no longer counts as a side vertex.
				if(t[REFINEMENT_GRADE] == level)
					{
					if(t[PARENT_EDGE_0] == s[k])
						coarse[k][m] = t[PARENT_EDGE_1];
					else
						coarse[k][m] = t[PARENT_EDGE_0];
					}
				else
					{
					coarse[k][m] = side[k][m];
					side[k][m] = -1;
					}
				}
			else
				coarse[k][m] = -1;
			}while(++m < 2);
		}while(++k < 2);

	// side vertices sharing a coarse end form the triangles around the new vertex
	int[][] common = new int[2][2];
	k = 0;
	do
		{
		int m = 0;
		do
			{
			common[k][m] = -1;
			}while(++m < 2);
		}while(++k < 2);
	boolean found = false;
	int i = 0;
	do
		{
		int j = 0;
		do
			{
			// Side vertices from both parents that share a coarse end belong to the same triangle
			// around the new vertex; the first match fills column 0, a second one column 1.
			if(coarse[0][i] == coarse[1][j] && coarse[0][i] != -1)
				{
				if(found)
					{
					common[0][1] = side[0][i];
					common[1][1] = side[1][j];
					}
				else
					{
					found = true;
					common[0][0] = side[0][i];
					common[1][0] = side[1][j];
					}
				}
			}while(++j < 2);
		}while(++i < 2);
	info[NN_START+1] = common[0][0];
	info[NN_START+2] = common[1][0];
	if(info[POSITION] == INTERIOR)
		{
		info[NN_START+4] = common[1][1];
		info[NN_START+5] = common[0][1];
		}

	// register the new vertex in the neighbourhood of the common vertices
	k = 0;
	do
		{
		int m = 0;
		do
			{
			// Column 1 belongs to the second triangle, which only exists for an interior edge.
			if((m == 0 || info[POSITION] == INTERIOR) && common[k][m] != -1)
				{
				int[] t = (int[])m_vertexInfo.elementAt(common[k][m]);
				// If only one side vertex was found for this triangle, the slot is chosen by which
				// parent links to s[k]; otherwise by where the partner common vertex already sits
				// in its ring.
				if(common[1-k][m] == -1)
					{
					if(t[NN_START+1] == -1 && t[NN_START+2] == -1)
						{
						if(t[PARENT_EDGE_0] == s[k])
							t[NN_START+1] = m_novAll;
						else
							t[NN_START+2] = m_novAll;
						}
					else if(t[PARENT_EDGE_1] == s[k])
						t[NN_START+4] = m_novAll;
					else
						t[NN_START+5] = m_novAll;
					}
				else if(t[PARENT_EDGE_0] == s[k])
					{
					if(t[NN_START+2] == common[1-k][m])
						t[NN_START+1] = m_novAll;
					else
						t[NN_START+5] = m_novAll;
					}
				else if(t[NN_START+1] == common[1-k][m])
					t[NN_START+2] = m_novAll;
				else
					t[NN_START+4] = m_novAll;
				}
			}while(++m < 2);
		}while(++k < 2);

	// The vertex info is appended before computeVertex runs, so computeVertex's parallel lists get
	// the entry at the same index m_novAll.
	int newIndex = m_novAll;
	m_vertexInfo.addElement(info);
	m_novAll++;
	// computeVertex appends position and attribute data to the parallel vertex lists, which keeps
	// them indexed alike with m_vertexInfo.
	computeVertex(butterfly, info[POSITION] == INTERIOR, info[REFINEMENT_GRADE]);
	return newIndex;
	}

/**
* Reset geometry to last original state, i.e. do local and global reset.
*/
public void reset() {
		// Without geometry there is nothing to restore.
		if(m_geom == null) {
			return;
	}
	if(m_ip!=null)
		m_ip.enableCheckboxes();
	// Restores the saved geometry and rebuilds all vertex and triangle info from it; marks are
	// then recomputed with the current selection mode.
	m_geom.copy(m_geomSave);
	init();
	if (m_markBy == CURVATURE)
		update(m_tolerance);
	else
		if  (m_markBy == AREA)
			update(m_percentage);
	}

/**
 * Default constructor initializing subdivision scheme to Butterfly.
 */
public PwLocalButterfly() {
	// Slider bounds below: tolerance 0 to 1, steps 1 to 20, percentage 0 to 100.
	super(PsConfig.getMessage(54433));

	m_subdivisionScheme = BUTTERFLY;

	m_vertex 	      	 = new Vector();
	m_vertexInsert       = new Vector();
	m_vertexCOG          = new Vector();
	m_vertexInfo         = new Vector();
	m_triangleInfo		 = new Vector();
	m_elementTexture     = new Vector();
	m_elementColor       = new Vector();
	m_elementBackColor   = new Vector();
	m_elementNormal      = new Vector();
	m_vertexTexture      = new Vector();
	m_vertexColor        = new Vector();
	m_vertexNormal       = new Vector();
		
	m_tolerance = new PuDouble(PsConfig.getMessage(54434),this);
	m_tolerance.setDefBounds( 0., 1., 0.01, 0.1);
	m_tolerance.init();
	m_tolerance.setValue(0.1);

	m_maxNumSteps = new PuInteger(PsConfig.getMessage(54435),this);
	m_maxNumSteps.setDefBounds(1,20,1,5);
	m_maxNumSteps.init();
	m_maxNumSteps.setValue(5);

	m_percentage = new PuDouble(PsConfig.getMessage(54436), this);
	m_percentage.setDefBounds( 0., 100., 1., 10.);
	m_percentage.init();
	m_percentage.setValue(10.0);
	}

/**
 * Iterative curvature based subdivision of marked elements.
 * Makes at most <B>maxNumSteps</B> subdivision steps; after each step
 * those triangles are marked which have a vertex whose curvature exceeds
 * <B>tolerance</B>. Stops early if no triangle is marked.
 */
public void refineByCurvature() {
	int count    = 0;
	int maxSteps = m_maxNumSteps.getValue();
	int numMarks = 1;
		
	// numMarks starts at 1 so the loop runs at least once; the first refine uses the marks already
	// set.
	while (numMarks > 0 && count < maxSteps) {
		refine();
		numMarks = markByCurvature();
		count++;
		}
	}

/**
 * Check for current geometry, whether triangles are curved too much and
 * mark them correspondingly.
 * @return number of newly marked elements.
 */
private int markByCurvature() {
	double tolerance 	= m_tolerance.getValue();
	// Curvature is indexed by vertex, so it needs m_nov entries.
	PdVector curvature 	= new PdVector(m_nov);
	PwCurvature.getGaussCurvature(m_elementSet,curvature);
	
	// boundary vertices count with double curvature.
	m_elementSet.markBoundary();
	// Tag 14 is tested to find boundary vertices after markBoundary; their curvature is doubled.
	for(int v = 0; v < m_nov; v++)
		if(m_elementSet.hasTagVertex(v, 14))
				curvature.m_data[v] *= 2.0;

	// we also don't want markings at ends of boundary polygons.
	if(m_bHasBoundary)
		{
		int numBoundaries = m_boundary.length;
		for(int b = 0; b < numBoundaries; b++) {
			// get size of polygon
			int lenPoly = m_boundary[b].getSize();
			// The first and last vertex of each boundary polygon get curvature zero and so never
			// cause a mark; an empty polygon would fail here with lenPoly-1 equal to -1.
			curvature.m_data[m_boundary[b].m_data[0]] = 0.0;
			curvature.m_data[m_boundary[b].m_data[lenPoly-1]] = 0.0;
			}
		}

	// unselect all
	for (int i = 0; i < m_noe; i++)	{
		m_elementSet.clearTagElement(i,1);
		}

	int count = 0;
	for(int i = 0; i < m_noe; i++) {
		// A triangle is marked when any of its three vertices exceeds the tolerance in absolute
		// value.
		if(Math.abs(curvature.m_data[m_elementSet.getElement(i).m_data[0]])
			 > tolerance  ||
			Math.abs(curvature.m_data[m_elementSet.getElement(i).m_data[1]]) 
					>tolerance ||
			Math.abs(curvature.m_data[m_elementSet.getElement(i).m_data[2]]) 
					> tolerance) {
			m_elementSet.setTagElement(i, 1);
			count++;
			}
		}
	return count; // number of newly selected marks;
	}

/**
 * Returns true if the edge from a vertex to a neighbour is a boundary edge.
 * @param s vertex info of the first vertex.
 * @param next index of the second vertex.
 */
private boolean edgeIsBoundary(int[] s, int next) {
	// An edge is a boundary edge only if the first vertex is a boundary vertex and the neighbour
	// sits at an end of its open ring: the first slot, or the last slot for an original vertex, or
	// slot NN_START+3 for an inserted vertex whose ring has the parent there.
	if(s[POSITION] == BOUNDARY)
		if(	(s[NN_START] == next) ||
			(s[REFINEMENT_GRADE]==0 && s[s.length-1] == next) ||
			(s[REFINEMENT_GRADE]>0  && s[NN_START+3] == next))
			return true;
		else
			return false;
	else
		return false;
	}

/**
 * Make the GUI operations available and do what the GUI demands.
 * @param what indicates, what option was pressed by a user.
 */
public boolean update(Object what) {
	if(what == m_percentage)
		{	
		markBySize();
		return m_elementSet.update(m_elementSet);
		}
		
	if(what == m_tolerance)
		{
		markByCurvature();
		return m_elementSet.update(m_elementSet);
		}

	// Changing the step count only takes effect on the next refinement, so nothing is updated
	// here.
	if(what == m_maxNumSteps)
		{
		return true;
		}

	return super.update(what);
	}

/**
 * Compute the closed form position for vertex at level.
 *@param vIndex index of vertex
 *@param level  level of subdivision at which to change.
 */
private PdVector positionForLevel(int vIndex, int level) {
	int[] s 		= (int[])m_vertexInfo.elementAt(vIndex);
	// dLevel is how many Loop steps the vertex has gone through since it was inserted; zero
	// returns a copy of its insertion position.
	int dLevel 		= level - s[REFINEMENT_GRADE];
	double beta;
	PdVector temp;
		
	if(dLevel == 0)
		return PdVector.copyNew((PdVector)m_vertexInsert.elementAt(vIndex));
	else
		{
		if(s[POSITION] == INTERIOR)
			{
			// kay is the valence, the number of ring entries after NN_START.
			int kay = s.length-NN_START;
			// Loop weight for valence kay; e.g. kay = 6 gives alpha = 0.375 + 0.25*0.5 = 0.5 and
			// omega = 0.625 - 0.25 = 0.375.
			double alpha = 0.375+0.25*Math.cos(2.0*Math.PI/kay);
			double omega = 0.625-alpha*alpha;
			beta =  -0.625+omega;
			for(int i=1; i < dLevel; i++)
				beta *= 0.625-omega;
			// Closed form of the blend towards the ring average after dLevel steps; with kay = 6
			// and dLevel = 1, beta = (-0.25+1)/0.75*0.375 = 0.375.
			beta = (beta+1.)/(0.375+omega)*omega;
			temp = 
				PdVector.blendNew(1.-beta, 
					(PdVector)m_vertexInsert.elementAt(vIndex), 
					beta, 
					(PdVector)m_vertexCOG.elementAt(vIndex));
			return temp;
			}
		else
			{
			beta   = 4.0;
			for(int i=1; i < dLevel; i++)
				beta *= 4;
			// Boundary vertices use a fixed rule: dLevel = 1 gives beta = 3/12 = 0.25, dLevel = 2
			// gives 15/48 = 0.3125, tending towards 1/3.
			beta   = (beta-1.)/(3.*beta);
			temp = 
				PdVector.blendNew(1.-beta, 
					(PdVector)m_vertexInsert.elementAt(vIndex), 
					beta, 
					(PdVector)m_vertexCOG.elementAt(vIndex));
			return temp;
			}
		}
	} 

/**
 * Set the geometry to be subdivided. This is the default initialisation method.
 */
public void setGeometry(PgElementSet geom) {
	super.setGeometry(geom);
	m_elementSet = geom;
	// All vertex and triangle info is rebuilt for the new geometry.
	init();
	}

/**
 * Get the vertices needed for the butterfly computation.
 *@param s the index of the existing original edge
 *@param sIndex side Indices of the new vertex in neighbourhood
 *@param nn neighbourhood 
 *@param interior side flag for left and right triangle outside of boundary 
 */
private int[][] getButterflyVertices(int[] s, int[] sIndex, int[][] nn, 
		boolean interior) {

// BOUND marks a stencil place that lies past a boundary; it is -2 so it stays apart from -1, which
// means a neighbour not yet found.
int BOUND    =  -2;
int[][] vertices = new int[2][]; 

int[] count = new int[2];int k = 0;
do 
	{
	count[k] = nn[k].length;
	}while(++k < 2);

// bnn[k] holds two ring neighbours before and two after the other parent in the ring of parent k:
// places 0 and 1 on one side, 2 and 3 on the other.
int[][] bnn = new int[2][4]; 
k = 0;
do
	{
	// The other parent is first in the ring, so the neighbours before it wrap to the end of an
	// interior ring or lie past a boundary.
	if(sIndex[k] == NN_START )
		{
		// first vertex in nn assumed to be clockwise one
		if(interior)
			{
			bnn[k][0] = nn[k][count[k]-2];
			bnn[k][1] = nn[k][count[k]-1];
			}
		else
			{
			bnn[k][0] = BOUND;
			bnn[k][1] = BOUND;
			}
		}
	else
		if(sIndex[k] == NN_START+1)
			{
			bnn[k][1] = nn[k][NN_START];
			if(edgeIsBoundary(nn[k], bnn[k][1]))
				bnn[k][0] = BOUND;
			else
				bnn[k][0] = nn[k][count[k]-1];
			}
		else
			{
			bnn[k][0] = nn[k][sIndex[k]-2];
			bnn[k][1] = nn[k][sIndex[k]-1];
			}
		
	if(sIndex[k] == count[k]-1)
		{
		if(interior)
			{
			bnn[k][3] = nn[k][NN_START+1];
			bnn[k][2] = nn[k][NN_START];
			}
		else
			{
			bnn[k][3] = BOUND;
			bnn[k][2] = BOUND;
			}
		}
	else
		if(sIndex[k] == count[k]-2)
			{
			// first vertex in nn assumed to be clockwise one
			bnn[k][2] = nn[k][count[k]-1];
			if(edgeIsBoundary(nn[k], bnn[k][2]))
				bnn[k][3] = BOUND;
			else
				bnn[k][3] = nn[k][NN_START];
			}
		else
			{
			bnn[k][3] = nn[k][sIndex[k]+2];
			bnn[k][2] = nn[k][sIndex[k]+1];
			}
	}while(++k<2);

// When both parents share a level, all stencil vertices are taken to that level; otherwise the
// coarse side is lifted to the fine side below.
if(nn[0][REFINEMENT_GRADE] == nn[1][REFINEMENT_GRADE])
	{
	// bring neighbours to the level of the parent vertices
	k = 0;
	do
		{
		int l=0;
		do
			{
			// Only real vertices are walked down; BOUND (-2) and not found (-1) are skipped.
			if(bnn[l][k]> -1) //is not a boundary or -1
				{
				int search = bnn[l][k]; 
				int[] t = (int[])m_vertexInfo.elementAt(search);
				while(t[REFINEMENT_GRADE] > nn[0][REFINEMENT_GRADE])
					{ 
					if(t[PARENT_EDGE_0] == s[l])
						search = t[PARENT_EDGE_1]; 
					else 
						search = t[PARENT_EDGE_0]; 
					t = (int[])m_vertexInfo.elementAt(search);
					}
				bnn[l][k] = search;
				}
			}while(++l<2);
		}while(++k<4);
		
	// After refinement, stencil places that resolved to -1 are edges not yet split; they are split
	// here, which can recursively create more vertices.
	if(nn[0][REFINEMENT_GRADE] != 0) 
		{
		// if refinement has taken place refine the left and right vertices
		if(bnn[0][1] == bnn[1][1] && bnn[0][1] == -1)
			{
			bnn[0][1] = refineEdge(bnn[0][0],bnn[1][0]);
			bnn[1][1] = bnn[0][1];
			}
		else if(bnn[0][1] == bnn[1][2] && bnn[0][1] == -1)
			{
			bnn[0][1] = refineEdge(bnn[0][0],bnn[1][3]);
			bnn[1][2] = bnn[0][1];
			}

		if(bnn[0][2] == bnn[1][2] && bnn[0][2] == -1)
			{
			bnn[0][2] = refineEdge(bnn[0][3],bnn[1][3]);
			bnn[1][2] = bnn[0][2];
			}
		else if(bnn[0][2] == bnn[1][1] && bnn[0][2] == -1)
			{
			bnn[0][2] = refineEdge(bnn[0][3],bnn[1][0]);
			bnn[1][1] = bnn[0][2];
			}

		k = 0;
		int neighbour;
		do
			{
			int m = 0;
			do
				{
				// Outer places 0 and 3 still missing are filled by splitting an edge of the inner
				// neighbour bnn[k][1+m].
				if(bnn[k][m*3] == -1)
					{
					neighbour = -1;
					int[] t = (int[])m_vertexInfo.elementAt(bnn[k][1+m]);
					int length = t.length;

					// A valence-3 interior inner vertex seen from the second parent gets its outer
					// vertex from the first parent's stencil instead of a search.
					if(k == 1 && length == NN_START+3 && t[POSITION]==INTERIOR)
						{
						if(bnn[k][1+m] == bnn[(k+1)%2][1])
							{
							bnn[k][m*3] = bnn[(k+1)%2][0];
							}
						else
							{
							bnn[k][m*3] = bnn[(k+1)%2][3];
							}
						}
					else
						{
						for(int i = NN_START; i < length; i++)
							{
							int search = t[i];
							if(t[i]!= -1)
								{
								int[] tt = (int[])m_vertexInfo.elementAt(search);
								while(tt[REFINEMENT_GRADE]>nn[0][REFINEMENT_GRADE])
									{ 
									if(tt[PARENT_EDGE_0] == bnn[k][1+m])
										search = tt[PARENT_EDGE_1]; 
									else 
										search = tt[PARENT_EDGE_0]; 
									tt = (int[])m_vertexInfo.elementAt(search);
									}
								}
							// search ends as the coarse ancestor of ring entry i; the place where
							// it equals the parent gives the side from which to pick the edge to
							// split.
							if(search == s[k]) // found side
								{
								neighbour = i;
								break;
								}
							}
		
						// have index of s[k] in neighbourhood of bnn[k][1+m]
						int side;
						if(neighbour == NN_START)
							{
							if(((int[])m_vertexInfo.elementAt(t[NN_START+1]))[REFINEMENT_GRADE] 
									< nn[0][REFINEMENT_GRADE])
								side = NN_START+1;
							else
								side = length-1;
							}
						else if(((int[])m_vertexInfo.elementAt(t[neighbour-1]))[REFINEMENT_GRADE] 
								< nn[0][REFINEMENT_GRADE])
							side = neighbour-1;
						else if(neighbour == length-1)
							side = NN_START;
						else
							side = neighbour+1;
					
						int newVertex = refineEdge(bnn[k][1+m], t[side]);
						
						int[] tt = (int[])m_vertexInfo.elementAt(newVertex);
						// Splitting is repeated until the new vertex is no finer than the parents'
						// level.
						while(tt[REFINEMENT_GRADE] > nn[0][REFINEMENT_GRADE])
							{ 
							newVertex = refineEdge(bnn[k][1+m],newVertex);
							tt = (int[])m_vertexInfo.elementAt(newVertex);
							}
						bnn[k][m*3] = newVertex;
						}
					}
				}while(++m<2);
			}while(++k<2);
		}
	}
else
	{ //parent vertices of s are on different levels!
	int coarse, fine, neighbour;

	if(nn[0][REFINEMENT_GRADE] < nn[1][REFINEMENT_GRADE])
		{
		coarse =  0;
		fine   =  1;
		}
	else
		{
		coarse = 1;
		fine   = 0;
		}

	// bring the coarse vertices to the finer parent level
	k = 0;
	do
		{
		if(bnn[coarse][k]!=BOUND)
			{
			neighbour = bnn[coarse][k];
			int[] t = (int[])m_vertexInfo.elementAt(neighbour);
			while(t[REFINEMENT_GRADE] > nn[fine][REFINEMENT_GRADE])
				{ 
				if(t[PARENT_EDGE_0] == s[coarse])
					neighbour = t[PARENT_EDGE_1]; 
				else 
					neighbour = t[PARENT_EDGE_0]; 
				t = (int[])m_vertexInfo.elementAt(neighbour);
				}	
			
			// A coarse-side vertex still coarser than the fine parent is lifted by splitting its
			// edge to the coarse parent.
			if(t[REFINEMENT_GRADE] < nn[fine][REFINEMENT_GRADE])
				neighbour = refineEdge(neighbour, s[coarse]);
			bnn[coarse][k] = neighbour;
			}
		}while(++k<4);

	k = 0;
	do
		{
		if(bnn[fine][3*k] > -1)
			{
			int search = bnn[fine][3*k]; 
			int[] t = (int[])m_vertexInfo.elementAt(search);
			while(t[REFINEMENT_GRADE] > nn[fine][REFINEMENT_GRADE])
				{ 
				if(t[PARENT_EDGE_0] == s[fine])
					search = t[PARENT_EDGE_1]; 
				else 
					search = t[PARENT_EDGE_0]; 
				t = (int[])m_vertexInfo.elementAt(search);
				}
			bnn[fine][3*k] = search;
			}
		}while(++k < 2);

	// If an outer place on the fine side is still missing, it is made by splitting between the
	// fine parent's other parent and a coarse end on the fitting side.
	if(bnn[fine][0] ==-1 || bnn[fine][3] ==-1)
		{ //bnn[coarse : 0-3] should have side on fine level!
		int fineSide = -1;
		int[] t = (int[])m_vertexInfo.elementAt(s[fine]);
		if(t[PARENT_EDGE_0] == s[coarse])
			fineSide = t[PARENT_EDGE_1]; 
		else 
			fineSide = t[PARENT_EDGE_0]; 

		int coarse1 = -1, coarse2 = -1;
		if(bnn[coarse][1] != BOUND) //There are neighbours on the coarse level 
			{  
			t = (int[])m_vertexInfo.elementAt(bnn[coarse][1]);
			if(t[PARENT_EDGE_0] == s[coarse])
				coarse1 = t[PARENT_EDGE_1]; 
			else 
				coarse1 = t[PARENT_EDGE_0]; 
			}

		if(bnn[coarse][2] != BOUND)
			{
			t = (int[])m_vertexInfo.elementAt(bnn[coarse][2]);
			if(t[PARENT_EDGE_0] == s[coarse])
				coarse2 = t[PARENT_EDGE_1]; 
			else 
				coarse2 = t[PARENT_EDGE_0]; 
			}
		
		if(bnn[fine][0] > -1)
			{ 
			t = (int[])m_vertexInfo.elementAt(bnn[fine][0]);
			if(t[PARENT_EDGE_0] == coarse1 || t[PARENT_EDGE_1] == coarse1)
				bnn[fine][3] = refineEdge(fineSide, coarse2);
			else
				bnn[fine][3] = refineEdge(fineSide, coarse1);
			}
		else if(bnn[fine][3] > -1)
			{ 
			t = (int[])m_vertexInfo.elementAt(bnn[fine][3]);
			if(t[PARENT_EDGE_0] == coarse1 || t[PARENT_EDGE_1] == coarse1)
				bnn[fine][0] = refineEdge(fineSide, coarse2);
			else
				bnn[fine][0] = refineEdge(fineSide, coarse1);
			}
		else
			{
			if(bnn[fine][3] != BOUND)
				if(coarse2!=-1)
					bnn[fine][3] = refineEdge(fineSide, coarse2);
				else
					bnn[fine][3] = refineEdge(fineSide, coarse1);
			
			if(bnn[fine][0] != BOUND)
				if(coarse1!=-1)
					bnn[fine][0] = refineEdge(fineSide, coarse1);
				else
					bnn[fine][0] = refineEdge(fineSide, coarse2);
			}
		}

	// Inner places on the fine side copy the coarse side's inner places; the order is swapped when
	// the triangle sharing a parent lies on the other side.
	if(bnn[fine][0] != BOUND) 
		{
		int[] t = (int[])m_vertexInfo.elementAt(bnn[fine][0]);
		if(bnn[coarse][1] != BOUND)
			{
			int[] t2 = (int[])m_vertexInfo.elementAt(bnn[coarse][1]);
			if(t[PARENT_EDGE_0] == t2[PARENT_EDGE_0]||
			   t[PARENT_EDGE_1] == t2[PARENT_EDGE_0]||
			   t[PARENT_EDGE_0] == t2[PARENT_EDGE_1]||
			   t[PARENT_EDGE_1] == t2[PARENT_EDGE_1])
				{
				bnn[fine][1] = bnn[coarse][1];
				bnn[fine][2] = bnn[coarse][2];
				}
			else 
				{
				bnn[fine][1] = bnn[coarse][2];
				bnn[fine][2] = bnn[coarse][1];
				}
			}
		else
			{
			int[] t2 = (int[])m_vertexInfo.elementAt(bnn[coarse][2]);
			if(t[PARENT_EDGE_0] == t2[PARENT_EDGE_0]||
			   t[PARENT_EDGE_1] == t2[PARENT_EDGE_0]||
			   t[PARENT_EDGE_0] == t2[PARENT_EDGE_1]||
			   t[PARENT_EDGE_1] == t2[PARENT_EDGE_1])
				{
				bnn[fine][1] = bnn[coarse][2];
				bnn[fine][2] = bnn[coarse][1];
				}
			else 
				{
				bnn[fine][1] = bnn[coarse][1];
				bnn[fine][2] = bnn[coarse][2];
				}
			}
		}
	else if(bnn[fine][3] != BOUND) 
		{
		int[] t = (int[])m_vertexInfo.elementAt(bnn[fine][3]);
		if(bnn[coarse][1] != BOUND)
			{
			int[] t2 = (int[])m_vertexInfo.elementAt(bnn[coarse][1]);
			if(t[PARENT_EDGE_0] == t2[PARENT_EDGE_0]||
			   t[PARENT_EDGE_1] == t2[PARENT_EDGE_0]||
			   t[PARENT_EDGE_0] == t2[PARENT_EDGE_1]||
			   t[PARENT_EDGE_1] == t2[PARENT_EDGE_1])
				{
				bnn[fine][1] = bnn[coarse][2];
				bnn[fine][2] = bnn[coarse][1];
				}
			else 
				{
				bnn[fine][1] = bnn[coarse][1];
				bnn[fine][2] = bnn[coarse][2];
				}
			}
		else
			{
			int[] t2 = (int[])m_vertexInfo.elementAt(bnn[coarse][2]);
			if(t[PARENT_EDGE_0] == t2[PARENT_EDGE_0]||
			   t[PARENT_EDGE_1] == t2[PARENT_EDGE_0]||
			   t[PARENT_EDGE_0] == t2[PARENT_EDGE_1]||
			   t[PARENT_EDGE_1] == t2[PARENT_EDGE_1])
				{
				bnn[fine][1] = bnn[coarse][1];
				bnn[fine][2] = bnn[coarse][2];
				}
			else 
				{
				bnn[fine][1] = bnn[coarse][2];
				bnn[fine][2] = bnn[coarse][1];
				}
			}
		}
	else
		{
		// Both outer places past a boundary: the order of the inner places cannot be tested and is
		// kept.
		bnn[fine][1] = bnn[coarse][1];  // bound or not
		bnn[fine][2] = bnn[coarse][2];  // doesn't matter!
		}
	}

if(!interior)
	{
	k = 0; 
	do
		{
		vertices[k] = new int[2];

		// For a boundary edge the stencil per side is the other parent and the next boundary
		// neighbour of s[k].
		vertices[k][0] = s[(k+1)%2];
		
		int[] ss = (int[])m_vertexInfo.elementAt(s[k]);
		if(ss[NN_START] == s[(k+1)%2])
			vertices[k][1] = ss[ss.length-1];
		else
			vertices[k][1] = ss[NN_START];

		// level range for the boundary neighbour
		int[] t = (int[])m_vertexInfo.elementAt(vertices[k][0]);
		int minLevel, maxLevel;
		// The boundary neighbour is brought into the level range that fits the other parent:
		// coarser than s[k] when the other parent is coarser, else exactly the other parent's
		// level.
		if(t[REFINEMENT_GRADE] < ss[REFINEMENT_GRADE])
			{
			minLevel = 0;
			maxLevel = ss[REFINEMENT_GRADE]-1;
			}
		else
			{
			minLevel = t[REFINEMENT_GRADE];
			maxLevel = minLevel;
			}

		int[] nss = (int[])m_vertexInfo.elementAt(vertices[k][1]);
		while(nss[REFINEMENT_GRADE] > maxLevel)
			{
			if(nss[PARENT_EDGE_0] == s[k])
				vertices[k][1] = nss[PARENT_EDGE_1]; 
			else 
				vertices[k][1] = nss[PARENT_EDGE_0]; 
			nss = (int[])m_vertexInfo.elementAt(vertices[k][1]);
			}
		while(nss[REFINEMENT_GRADE] < minLevel)
			{
			vertices[k][1] = refineEdge(vertices[k][1],s[k]);
			nss = (int[])m_vertexInfo.elementAt(vertices[k][1]);
			}
		}while(++k<2);
	}
else // have interior edge so have two triangles which will be divided 
	{ 
	k = 0;
	do
		{
		// Only original interior vertices use a valence-specific stencil; all others use the five
		// point stencil.
		if(nn[k][REFINEMENT_GRADE] == 0 && nn[k][POSITION] == INTERIOR) 
			{
			if(nn[k].length == NN_START+3)
				{ // valence 3
				vertices[k] = new int[3];
				vertices[k][0] = s[(k+1)%2];
				vertices[k][1] = bnn[k][1];
				vertices[k][2] = bnn[k][2];
				}
			else if(nn[k].length == NN_START+4)
				{ // valence 4
				vertices[k] = new int[4];
				vertices[k][0] = s[(k+1)%2];
				vertices[k][1] = bnn[k][1];
				vertices[k][2] = bnn[k][0];
				vertices[k][3] = bnn[k][2];
				}
			else if(nn[k].length == NN_START+5)
				{ // valence 5
				vertices[k] = new int[5];
				vertices[k][0] = s[(k+1)%2];
				vertices[k][1] = bnn[k][2];
				vertices[k][2] = bnn[k][3];
				vertices[k][3] = bnn[k][0];
				vertices[k][4] = bnn[k][1];
				}
			else // general valence: take the whole ring
				{ 
				int kay = nn[k].length-NN_START;

				vertices[k] = new int[kay];
				vertices[k][0] = s[(k+1)%2];
				vertices[k][1] = bnn[k][2];
				vertices[k][2] = bnn[k][3];
				vertices[k][kay-2] = bnn[k][0];
				vertices[k][kay-1] = bnn[k][1];

				// get remaining vertices from nn on the level of the other parent
				for(int j=3; j < kay-2; j++)
					{
					// The rest of the ring is read in order starting from the other parent,
					// wrapping modulo kay, and moved to the other parent's level.
					int search = nn[k][NN_START+(sIndex[k]-NN_START+j)%kay];
					int[] tt = (int[])m_vertexInfo.elementAt(search);
					while(tt[REFINEMENT_GRADE] > 
								nn[(k+1)%2][REFINEMENT_GRADE])
						{ // need to go to the coarser level!
						if(tt[PARENT_EDGE_0] == s[k])
							search = tt[PARENT_EDGE_1]; 
						else 
							search = tt[PARENT_EDGE_0]; 
						tt = (int[])m_vertexInfo.elementAt(search);
						}

					while(tt[REFINEMENT_GRADE] < nn[(k+1)%2][REFINEMENT_GRADE])
						{// need to go to the finer level!
						search = refineEdge(search, s[k]); 
						tt = (int[])m_vertexInfo.elementAt(search);
						}
					vertices[k][j] = search;
					}
				}
			}
		else // on lower level go with 5-alg. (or at boundary)
			{
			vertices[k] = new int[5];
			vertices[k][0] = s[(k+1)%2];
			vertices[k][1] = bnn[k][2];
			vertices[k][2] = bnn[k][3];
			vertices[k][3] = bnn[k][0];
			vertices[k][4] = bnn[k][1];
			}
		}while(++k < 2);
	}
return vertices;
	}

/**
 * Set the subdivision type for geometry refinement.
*/
public void setScheme(int s) {
	// Changing scheme rebuilds all vertex data, since Loop keeps extra lists.
	m_subdivisionScheme = s;
	init();
	}

/**
 * Mark largest elements up to a percentage.
*/
public void markBySize() {
	// compute percentage of elements to be marked.
	int count = (int) (m_percentage.getValue()*m_noe)/100;
	if(count > m_noe)
		count = m_noe;
	if (count < 0)
		count = 0;
	double[] area = new double[m_noe];
	for(int i = 0; i < m_noe; i++) 
		area[i] = m_elementSet.getAreaOfElement(i);

	// now sort by size
	int[] index = new int[m_noe];
	// heapsort fills index in ascending area order, so the largest elements are at the end.
	PuMath.heapsort(m_noe, area, index);

	// mark largest ones.
	for(int i = m_noe-1; i >= m_noe-count; i--)
		m_elementSet.setTagElement(index[i],1);
	for(int i = m_noe - count-1; i >= 0; i--)
		m_elementSet.clearTagElement(index[i],1);
	}

public void unselectAllElements() {
	for (int i = 0; i < m_noe; i++)	{
		m_elementSet.clearTagElement(i,1);
		}
	}

/**
 * Perform global ok operation.
 * Removes the selection marks of all elements, calls ok() on the super
 * class and updates the element set.
 */
public void ok() {
	// remove marking on all elements
	int numElements = m_elementSet.getNumElements();
	for(int i = 0; i < numElements; i++)
		{
		m_elementSet.clearTagElement(i,1);
		}

	// then do all the generic cleanup.
	super.ok();
	// make changes known to filters
	m_elementSet.update(m_elementSet);
	}


/**
 * Initialise subdivision scheme.
 * Construct initial vertex and neighbourhood information.
 */
public void init() {
	super.init();
	
	// The scheme only handles triangles, so other element sets are triangulated first.
	if (m_elementSet.getDimOfElements() != 3)
		PgElementSet.triangulate(m_elementSet);
	
	// Neighbour info drives every step of refinement, so it is rebuilt if it does not check out.
	if (!m_elementSet.checkNeighbour(false)) {
		PsDebug.warning ("Neighbourhood information not correct.");
		m_elementSet.makeNeighbour();
		}
	
	// Save boundary information.
	m_bHasBoundary = m_elementSet.hasBoundary();
	if(m_bHasBoundary)
		{
		PgBndPolygon[] bndPoly = m_elementSet.getBoundaries();
		int numBoundaries = bndPoly.length;
		m_boundary = new PiVector[numBoundaries];
		for(int i = 0; i < numBoundaries; i++) 
		  	{
			// The boundary copies are cut to the real vertex count so later inserts grow them from
			// there.
			m_boundary[i] = PiVector.copyNew(bndPoly[i].getVertexInd());
			m_boundary[i].setSize(bndPoly[i].getNumVertices());
			}
		}

	// Collect all information.
	m_noe    = m_elementSet.getNumElements();
	m_origNoe= m_noe;
	m_nov    = m_elementSet.getNumVertices();
	m_novAll = m_nov;

	// Construct vertex list and vertex neighbourhood information list.
	m_vertex.removeAllElements();
	m_vertexInsert.removeAllElements();
	m_vertexCOG.removeAllElements();
	m_vertexInfo.removeAllElements();
	m_triangleInfo.removeAllElements();
	PgVertexStar link = new PgVertexStar();

	// Save an element for all vertices.
	boolean[] treated 	 = new boolean[m_nov];
	for (int i = 0; i < m_nov; i++) {
		treated[i] = false;
		}
	int[] neighbour  = new int[m_nov];
	
	// Records for each vertex one element containing it, the start for building its vertex star.
	for (int i = 0; i< m_noe; i++) {
		PiVector temp = m_elementSet.getElement(i);
		int j = 0;
		do {
			if (!treated[temp.m_data[j]]) {
				treated[temp.m_data[j]]  = true;
				neighbour[temp.m_data[j]]= i;
				}
			}while (++j < 3);
		// triangle info: type, vertices and neighbours
		PiVector elemNeigh   = m_elementSet.getNeighbour(i);
		// Triangle info layout: type, three vertices, three neighbours.
		int[] info     = new int[7];
		info[TRIANGLE_TYPE] = START;
		info[1] 	   = temp.m_data[0];
		info[2] 	   = temp.m_data[1];
		info[3] 	   = temp.m_data[2];
		info[4]        = elemNeigh.m_data[0];
		info[5]        = elemNeigh.m_data[1];
		info[6]        = elemNeigh.m_data[2];
		m_triangleInfo.addElement(info);
		}

	// Save element information.
	m_bHasElementTexture = m_elementSet.hasElementTextures();
	m_elementTexture.removeAllElements();
	if(m_bHasElementTexture) {
		for(int i = 0; i < m_noe; i++)
			m_elementTexture.addElement(m_elementSet.getElementTexture (i));
		}
	m_bHasElementColors = m_elementSet.hasElementColors();
	m_elementColor.removeAllElements();
	m_bHasElementBackColors = m_elementSet.hasElementBackColors();
	m_elementBackColor.removeAllElements();
	if(m_bHasElementColors) {
		for(int i = 0; i < m_noe; i++) {
			m_elementColor.addElement(m_elementSet.getElementColor(i));
			}
		}
	if(m_bHasElementBackColors) {
		for(int i = 0; i < m_noe; i++) {
			m_elementBackColor.addElement(m_elementSet.getElementBackColor(i));
			}
		}
	m_bHasElementNormals = m_elementSet.hasElementNormals();
	m_elementNormal.removeAllElements();
	if(m_bHasElementNormals) {
		for(int i = 0; i < m_noe; i++)
			m_elementNormal.addElement(m_elementSet.getElementNormal(i));
		}
	m_numVectorFields = m_elementSet.getNumVectorFields();
	m_vectorField = new Vector[m_numVectorFields];
	m_vectorFieldIsBasedOn = new int[m_numVectorFields];
	for(int f = 0; f < m_numVectorFields; f++) {
		PgVectorField vecField = m_elementSet.getVectorField(f);
		m_vectorFieldIsBasedOn[f] = vecField.getBasedOn();
		m_vectorField[f] = new Vector();
		if(m_vectorFieldIsBasedOn[f] == 1) { // based on elements
			for(int i = 0; i < m_noe; i++)
				m_vectorField[f].addElement(vecField.getVector(i));
			}
		else {
			for(int i = 0; i < m_nov; i++)
				m_vectorField[f].addElement(vecField.getVector(i));
			}
		}

	// now construct vertices and vertex info.
	int valence;
	for (int i =  0; i < m_nov; i++) {
		link.makeVertexStar (m_elementSet, i, neighbour[i]);
		PiVector temp3=link.getLink();
		valence        = temp3.getSize();

		// Vertex info layout: the six fixed fields up to POSITION, then the ring of neighbours in
		// link order.
		int[] info = new int[NN_START+valence];
		info[INDEX]       = i;

		info[REFINEMENT_GRADE]    = 0;
		info[SUBDIVISION_GRADE]    = 0;
		info[PARENT_EDGE_0]    = -1;
		info[PARENT_EDGE_1]    = -1;
		
		if (link.isClosed())
			info[POSITION] = INTERIOR;
		else
			info[POSITION] = BOUNDARY;
		
		for(int j = 0; j < valence; j++) 
			info[NN_START+j] = temp3.m_data[j];

		m_vertexInfo.addElement(info);
	
		// Loop keeps insertion positions and ring averages instead of final positions; the
		// positions are built in refine.
		if (m_subdivisionScheme != LOOP)
		m_vertex.addElement(m_elementSet.getVertex(i));
	
		if (m_subdivisionScheme == LOOP) {
			m_vertexInsert.addElement
				(PdVector.copyNew(m_elementSet.getVertex(i)));
		
			int j;
			PdVector temp2;
			temp2 = new PdVector(m_elementSet.getDimOfVertices());
			temp2.setConstant(0.0);
			if (info[POSITION] == INTERIOR)	{
				for (j =  0; j < valence; j++)
					temp2.add(m_elementSet.getVertex(temp3.m_data[j]));
				temp2.multScalar(1./valence);
				}
			else {
			// Boundary vertices average only the two ends of their open link.
			temp2=PdVector.blendNew(0.5,
				m_elementSet.getVertex(temp3.m_data[0]),
				0.5,
				m_elementSet.getVertex(temp3.m_data[temp3.getSize()-1]));
				}
			m_vertexCOG.addElement(temp2);
			}
		} // endfor all vertices.

	// Save vertex information.
	m_bHasVertexTexture = m_elementSet.hasVertexTextures();
	m_vertexTexture.removeAllElements();
	if(m_bHasVertexTexture)	{
		for(int i = 0; i < m_nov; i++)
			m_vertexTexture.addElement(m_elementSet.getVertexTexture (i));
		}
	m_bHasVertexColors = m_elementSet.hasVertexColors();
	m_vertexColor.removeAllElements();
	if(m_bHasVertexColors) {
		for(int i = 0; i < m_nov; i++) {
			m_vertexColor.addElement(m_elementSet.getVertexColor(i));
			}
		}
	m_bHasVertexNormals = m_elementSet.hasVertexNormals();
	m_vertexNormal.removeAllElements();
	if(m_bHasVertexNormals) {
		for(int i = 0; i < m_nov; i++)
			m_vertexNormal.addElement(m_elementSet.getVertexNormal(i));
		}
	}

/**
 * Subdivide geometry and reinitialise it.
 */
public void refine() {
	
	// Only the triangles that existed before this step are visited; new ones are handled inside
	// refineTriangle.
	for (int tr = 0; tr < m_origNoe; tr++) {
		// if tr has to be subdivided call method for the refinement
		if (m_elementSet.hasTagElement(tr,1)) {
			refineTriangle(tr);// recursively all successors are performed
			}
		}
	
	// from per triangle info to per element info
	m_elementSet.setNumElements(m_noe);
	PiVector[] vertexupdate=new PiVector[m_noe];
	PiVector[] neighbourupdate=new PiVector[m_noe];
	for (int ctria =  0; ctria < m_noe; ctria++) {
		int[] s=(int[]) m_triangleInfo.elementAt(ctria);
		// Triangle info stores vertex info indices; they are mapped to element set indices through
		// INDEX.
		vertexupdate[ctria]= new PiVector(
				((int[])(m_vertexInfo.elementAt(s[1])))[INDEX],
				((int[])(m_vertexInfo.elementAt(s[2])))[INDEX],
				((int[])(m_vertexInfo.elementAt(s[3])))[INDEX]);
		neighbourupdate[ctria]= new PiVector(s[4],s[5],s[6]);

		// For Loop, each vertex of a triangle is raised to the highest refinement level among its
		// corners, which decides its position.
		if (m_subdivisionScheme == LOOP)
			{
			int level=0;
			for (int k =  0; k < 3; k++)
			if (((int[]) m_vertexInfo.elementAt(s[1+k]))[REFINEMENT_GRADE]> level)
				level=((int[])(m_vertexInfo.elementAt(s[1+k])))[REFINEMENT_GRADE];

			for(int k=0; k<3;k++)
				{
				if(((int[])(m_vertexInfo.elementAt(s[1+k])))[SUBDIVISION_GRADE] < level)
					((int[])(m_vertexInfo.elementAt(s[1+k])))[SUBDIVISION_GRADE] = level;
				}
			}
		}
	
	m_elementSet.setElements(vertexupdate);
	m_elementSet.setNeighbours(neighbourupdate);
	
	// from per vertex info to per vertex info
	m_elementSet.setNumVertices(m_nov);
	if (m_subdivisionScheme == LOOP)
		m_vertex.removeAllElements();
	// All vertex infos are walked, but only those with an INDEX are written into the element set.
	for(int cvert=0;cvert<m_novAll;cvert++) {
		int[] s=(int[]) m_vertexInfo.elementAt(cvert);
		if (m_subdivisionScheme == LOOP)
			m_vertex.addElement(positionForLevel(cvert,s[SUBDIVISION_GRADE]));
		if (m_bVertexNameByLevel) 
         	((PdVector)(m_vertex.elementAt(cvert))).setName
			("" + s[REFINEMENT_GRADE] + "/" 
				+ s[SUBDIVISION_GRADE]);
		if (s[INDEX]!=-1) {
			m_elementSet.setVertex (s[INDEX], (PdVector)m_vertex.elementAt(cvert));
			}
		}
	
	// now refine boundary polygons
	if(m_bHasBoundary)
		{
		int numBoundaries = m_boundary.length;
		PgBndPolygon[] bndPoly = m_elementSet.getBoundaries();

		for(int b = 0; b < numBoundaries; b++) {
			// first determine number of nodes in polygon after refinement
			int oldLenPoly = m_boundary[b].getSize();
			int count = 0;
			// Vertices inserted on the boundary but not used by any triangle have INDEX -1 and are
			// left out of the polygon.
			for(int i=0; i<oldLenPoly; i++) {
				int[] s = (int[])m_vertexInfo.elementAt(m_boundary[b].m_data[i]);
				if (s[INDEX] > (-1))
					count++;
				}

			bndPoly[b].setNumVertices(count);
			PiVector vecBegin = bndPoly[b].getVertexInd();
			int j = 0;
			for(int i = 0; i < oldLenPoly; i++) {			
				int[] s = (int[])m_vertexInfo.elementAt(m_boundary[b].m_data[i]);
				if (s[INDEX] > (-1))
					vecBegin.m_data[j++] = s[INDEX];
				}

			bndPoly[b].assignVertices();
			bndPoly[b].makeElementInd();
			}
		}

	// set element texture information
	if(m_bHasElementTexture) {
		for(int i = 0; i < m_noe; i++)
			m_elementSet.setElementTexture(i, (PdVector[]) m_elementTexture.elementAt(i));
		}
	if(m_bHasElementColors)	{
		m_elementSet.assureElementColors();
		for(int i = 0; i < m_noe; i++)
			m_elementSet.setElementColor(i, (Color) m_elementColor.elementAt(i));
		}
	if(m_bHasElementBackColors) 	{
		m_elementSet.assureElementBackColors();
		for(int i = 0; i < m_noe; i++)
			m_elementSet.setElementBackColor(i, (Color) m_elementBackColor.elementAt(i));
		}
	if(m_bHasElementNormals) {
		m_elementSet.makeElementNormals();
		}
	// set vector field information
	for(int f = 0; f < m_numVectorFields; f++) {
		PgVectorField vecField = m_elementSet.getVectorField(f);
		if(m_vectorFieldIsBasedOn[f] == 1) { // based on elements
			vecField.setNumVectors(m_noe);
			for(int i = 0; i < m_noe; i++)
				vecField.setVector(i, (PdVector) m_vectorField[f].elementAt(i));
			}
		else {
			vecField.setNumVectors(m_nov);
			for(int i = 0; i < m_novAll; i++) {
				int[] s = (int[]) m_vertexInfo.elementAt(i);
				if (s[INDEX]>-1)
					vecField.setVector(s[INDEX], (PdVector)m_vectorField[f].elementAt(i));
				}
			}
		}

	// set vertex texture information
	if(m_bHasVertexTexture)	{
		m_elementSet.assureVertexTextures();
		for(int i = 0; i < m_novAll; i++)	{
			int[] s = (int[]) m_vertexInfo.elementAt(i);
			if (s[INDEX]>-1) {
				m_elementSet.setVertexTexture(s[INDEX], (PdVector)m_vertexTexture.elementAt(i));
				}
			}
		}
	// set vertex color information
	if(m_bHasVertexColors) {
		m_elementSet.assureVertexColors();
		for(int i = 0; i < m_novAll; i++)	{
			int[] s = (int[]) m_vertexInfo.elementAt(i);
			if(s[INDEX]>-1) {
				m_elementSet.setVertexColor(s[INDEX], (Color) m_vertexColor.elementAt(i));
				}
			}
		}
	if(m_bHasVertexNormals) 	{
		m_elementSet.makeVertexNormals();
		}
	
	m_elementSet.update(m_elementSet);
	// The next step may refine every triangle now present.
	m_origNoe=m_noe;
	}

/**
 * Cancel changes on the element set having changed it back to the state before subdivision.
 */
public void cancel() {
	// remove marking on all elements
	int numElements = m_elementSet.getNumElements();
	for(int i = 0; i < numElements; i++)
		{
		m_elementSet.clearTagElement(i,1);
		}

	// then do all the generic cleanup.
	super.cancel();
	}

/**
 * Compute position and vertex data of a new edge vertex according to the current scheme.
 *@param vertices the side indices of the neighbourhood
 *@param interior side flag for left and right triangle outside of boundary 
 *@param level of subdivision.
 */
private void computeVertex(int[][] vertices, boolean interior, int level) {
int s,c;

double[][] beta = new double[2][];
PdVector tsum = null;

// Butterfly weights for each side; vertices[s][0] is the opposite parent and gets the main weight.
if(m_subdivisionScheme == BUTTERFLY)
	{

	boolean[] uneven = new boolean[2];
	if(interior)
		{// compute  properties

		s = 0;
		do
			{
			beta[s]= new double[vertices[s].length];
			int[] nn = (int[])m_vertexInfo.elementAt(vertices[(s+1)%2][0]);
			if(nn[REFINEMENT_GRADE] == 0 && nn[POSITION] == INTERIOR) 
				{// old interior node 
				if(vertices[s].length == 3)
					{// valence 3
					uneven[s] = false;
					// Valence 3 weights 5/12, -1/12, -1/12 sum to 1/4.
					beta[s][0] = 0.4166666666666667;
					beta[s][1] = -0.0833333333333333333;
					beta[s][2] = -0.0833333333333333333;
					}
				else if(vertices[s].length == 4)
					{// valence 4
					uneven[s] = false;
					beta[s][0] = 0.375;
					beta[s][1] = 0.0;
					beta[s][2] = -0.125;
					beta[s][3] = 0.0;
					}
				else if(vertices[s].length == 6)
					{// mod. 5-scheme  
					uneven[s] = true;
					beta[s][0] = 0.5;
					beta[s][1] = 0.0625;
					beta[s][2] = -0.0625;
					beta[s][3] = 0.0;
					beta[s][4] =-0.0625;
					beta[s][5] = 0.0625;
					}
				else
					{// general valence
					// General valence weights; after adding 0.75 and halving, the two sides blend
					// to a weight sum of 1.
					int kay = vertices[s].length;
					uneven[s] = false;
					for(int i=0; i<kay;i++)
						{
						beta[s][i] = (0.25+
							 Math.cos(2.0*Math.PI*i/kay)+
							 Math.cos(4.0*Math.PI*i/kay)/2.)/kay;
						}
					}
				}
			else
				{
				uneven[s] = true;
				beta[s][0] = 0.5;
				beta[s][1] = 0.0625;
				beta[s][2] = -0.0625;
				beta[s][3] = -0.0625;
				beta[s][4] = 0.0625;
				// weights of missing vertices are moved to their neighbours
				if(vertices[s][2]<0)
					beta[s][1] += beta[s][2];
				if(vertices[s][3]<0)
					beta[s][4] += beta[s][3];
				if(vertices[s][1]<0)
					beta[s][4] += beta[s][1];
				if(vertices[s][4]<0)
					beta[s][1] += beta[s][4];
				}
			}while(++s<2);

		// only one side uses the 5 point scheme: use the 3 point scheme for it
		s = 0;
		do
			{
			// If only one side uses the five point stencil, it is replaced by weight 0.75 on the
			// parent, balancing the other side after halving.
			if(uneven[s] && !uneven[(s+1)%2])
				{
				beta[s][0] = 0.75;
				for(int i = 1; i < beta[s].length; i++)
					beta[s][i] = 0.0;
				}
			}while(++s<2);

		// Both sides on special stencils: add the parent weight 0.75 and halve so the two sides
		// sum to 1.
		if(!uneven[0] && !uneven[1])
			{
			beta[0][0] +=  0.75;
			beta[1][0] +=  0.75;
			for(s= 0;s<2;s++)
				for(int i=0; i<beta[s].length; i++)
					{
					beta[s][i] /= 2.0;
					}
			}

		}
	else
		{ //not interior
		s = 0;
		do
			{
			beta[s] = new double[2];
			// Four point boundary rule: 9/16 on each parent and -1/16 on each next boundary
			// vertex.
			beta[s][0] = 0.5625;
			beta[s][1] = -0.0625;
			}while(++s<2);

		if(m_bHasBoundary)
			{
			// find out, whether this vertex is a corner
			int s2, numBoundaries = m_boundary.length;
			s = 0;
			do
				{
				for(s2 = 0; s2 < numBoundaries; s2++)
					{
					int lenPoly = m_boundary[s2].getSize();
					// At a polygon end the outer weight is moved to the parent on the other side.
					if(	m_boundary[s2].m_data[0] == vertices[s][0] || 
						m_boundary[s2].m_data[lenPoly-1] == vertices[s][0])
						{// hop over near boundary vertex of modified subdivision
						beta[s][0] += beta[(s+1)%2][1];
						beta[(s+1)%2][1] = 0.0;
						}
					}
				}while(++s<2);
			}
		}

	// The same weights are used for vector fields, textures, colours and normals so that all
	// parallel lists get one entry per new vertex.
	tsum = PdVector.blendNew(beta[0][0], 
			(PdVector)m_vertex.elementAt(vertices[0][0]), 
			beta[1][0], (PdVector)m_vertex.elementAt(vertices[1][0]));
	s = 0;
	do
		{
		for(c=1; c < vertices[s].length; c++)
			{
			if(vertices[s][c]>-1)
				tsum.blendBase(tsum, beta[s][c], 
					(PdVector)m_vertex.elementAt(vertices[s][c]));
			}
		}while(++s<2);
	
//------------------------------------------------------------------------
// treat additional vectorfields, if they exist with butterfly coefficients
//------------------------------------------------------------------------

	for(int f = 0; f < m_numVectorFields; f++) 
		{
		if(m_vectorFieldIsBasedOn[f] == 0) // based on vertices
			{
			PdVector vField = PdVector.blendNew(beta[0][0], 
				(PdVector) m_vectorField[f].elementAt(vertices[0][0]), 
				beta[1][0], (PdVector) m_vectorField[f].elementAt(vertices[1][0]));

			s = 0;
			do
				{
				for(c=1; c < vertices[s].length; c++)
					{
					if(vertices[s][c]>-1)
						vField.blendBase(
							vField, beta[s][c], 
							(PdVector) m_vectorField[f].elementAt(vertices[s][c]));
					}
				}while(++s<2);
			m_vectorField[f].addElement(vField);
			}
		} // last vector field

//-------------------------------------	
// treat vertex textures 
//-------------------------------------	

	if(m_bHasVertexTexture) 
		{
		PdVector vertexor = PdVector.blendNew(beta[0][0], 
			(PdVector) m_vertexTexture.elementAt(vertices[0][0]), 
			beta[1][0], (PdVector) m_vertexTexture.elementAt(vertices[1][0]));
	
		s = 0;
		do
			{
			for(c=1; c < vertices[s].length; c++)
				{
				if(vertices[s][c]>-1)
					vertexor.blendBase(
						vertexor, beta[s][c], 
						(PdVector) m_vertexTexture.elementAt(vertices[s][c]));
				}
			}while(++s<2);	
		m_vertexTexture.addElement(vertexor);
		}
//---------------------------------
// treat vertex colors 
//---------------------------------	

	if(m_bHasVertexColors) 
		{
		Color vertexor = PdColor.blend(beta[0][0], 
			(Color) m_vertexColor.elementAt(vertices[0][0]), 
			beta[1][0], (Color) m_vertexColor.elementAt(vertices[1][0]));
	
		s = 0;
		do
			{
			for(c=1; c < vertices[s].length; c++)
				{
				if(vertices[s][c]>-1)
					vertexor = PdColor.blend(1.0, vertexor, beta[s][c], 
						(Color) m_vertexColor.elementAt(vertices[s][c]));
				}
			}while(++s<2);	

		m_vertexColor.addElement(vertexor);

		}
//---------------------------------
// treat vertex normals 
//---------------------------------
		
	if(m_bHasVertexNormals) 
		{
		PdVector vertexor = PdVector.blendNew(beta[0][0], 
			(PdVector) m_vertexNormal.elementAt(vertices[0][0]), 
			beta[1][0], (PdVector) m_vertexNormal.elementAt(vertices[1][0]));

		s = 0;
		do	
			{
			for(c=1; c < vertices[s].length; c++)
				{
				if(vertices[s][c]>-1)
					vertexor.blendBase(
						vertexor, beta[s][c], 
						(PdVector) m_vertexNormal.elementAt(vertices[s][c]));
				}
			}while(++s<2);
		// A blend of unit normals is not unit length, so it is normalized.
		vertexor.normalize();		
		m_vertexNormal.addElement(vertexor);
		}
	}
else if(m_subdivisionScheme == LOOP) 
	{
	Object flag = null;
	beta = new double[2][3];
	if(interior)
		{
		// Loop edge rule: 3/8 on each parent and 1/16 on each of the four opposite vertices.
		beta[0][0] = 0.375;
		beta[1][0] = 0.375;
		beta[0][1] = 0.0625;
		beta[1][1] = 0.0625;
		beta[0][2] = 0.0625;
		beta[1][2] = 0.0625;
		}
	else
		{
		beta[0][0] = 0.5;
		beta[1][0] = 0.5;
		beta[0][1] = 0.0;
		beta[1][1] = 0.0;
		beta[0][2] = 0.0;
		beta[1][2] = 0.0;
		}
	tsum = PdVector.blendNew( beta[0][0], 
			 positionForLevel(vertices[0][0],level-1), 
			 beta[1][0], positionForLevel(vertices[1][0],level-1));
	s = 0;
	do
		{
		if(vertices[s][1]> -1)
			tsum.blendBase(
				tsum, beta[s][1], positionForLevel(vertices[s][1],level-1));
		if(vertices[s][vertices[s].length-1]> -1)
			tsum.blendBase(tsum, beta[s][2], 
				positionForLevel(vertices[s][vertices[s].length-1],level-1));
		} while(++s<2);
	// m_vertexInsert keeps the position at insertion; positionForLevel blends it with m_vertexCOG
	// for later levels.
	m_vertexInsert.addElement(tsum);

// here also 4 butterfly-ish coefficients are used one ring around 
	beta = new double[2][5];
	double[][] delta = new double[2][5];
	if(interior)
		{
		delta[0][0] = 0.16666666666666666666666;
		delta[1][0] = 0.16666666666666666666666;
		for( s=0;s<2; s++)
			for( c=1;c<5;c++)
				delta[s][c] = 0.0;
		// Ring average weights depend on whether each of the four triangle sides lies on a
		// boundary.
		if(edgeIsBoundary((int[])m_vertexInfo.elementAt(vertices[0][0]), vertices[1][1]))
			{// left side of left triangle
			delta[0][0] += 1.0/18.0;
			delta[1][1] += 1.0/18.0;
			beta[0][0] += 1.0/36.0;
			beta[1][1] += 1.0/36.0;
			}
		else
			{
			beta[0][0] += 0.0625;
			beta[1][1] += 0.0625;
			beta[1][0] += 1.0/48.0;
			beta[1][3] += 1.0/48.0;
			}
		if(edgeIsBoundary((int[])m_vertexInfo.elementAt(vertices[0][0]), vertices[1][vertices[1].length-1]))
			{// right side of left triangle
			delta[0][0] += 1.0/18.0;
			delta[1][2] += 1.0/18.0;
			beta[0][0] += 1.0/36.0;
			beta[1][2] += 1.0/36.0;
			}
		else
			{
			beta[0][0] += 0.0625;
			beta[1][2] += 0.0625;
			beta[1][0] += 1.0/48.0;
			beta[1][4] += 1.0/48.0;
			}
		if(edgeIsBoundary((int[])m_vertexInfo.elementAt(vertices[1][0]), vertices[0][1]))
			{// left side of right triangle
			delta[1][0] += 1.0/18.0;
			delta[0][1] += 1.0/18.0;
			beta[1][0] += 1.0/36.0;
			beta[0][1] += 1.0/36.0;
			}
		else
			{
			beta[1][0] += 0.0625;
			beta[0][1] += 0.0625;
			beta[0][0] += 1.0/48.0;
			beta[0][3] += 1.0/48.0;
			}
		if(edgeIsBoundary((int[])m_vertexInfo.elementAt(vertices[1][0]), vertices[0][vertices[0].length-1]))
			{// right side of right triangle
			delta[1][0] += 1.0/18.0;
			delta[0][2] += 1.0/18.0;
			beta[1][0] += 1.0/36.0;
			beta[0][2] += 1.0/36.0;
			}
		else
			{
			beta[1][0] += 0.0625;
			beta[0][2] += 0.0625;
			beta[0][0] += 1.0/48.0;
			beta[0][4] += 1.0/48.0;
			}
		}
	else
		{
		delta[0][0] = 1.0/3.0;
		delta[1][0] = 1.0/3.0;
		for( s=0; s<2; s++)
			for( c=1; c<5; c++)
				delta[s][c] = 0.0;
		beta[0][0] = 1.0/6.0;
		beta[1][0] = 1.0/6.0;
		for( s=0; s<2; s++)
			for( c=1; c<5; c++)
				beta[s][c] = 0.0;
		}

	tsum = PdVector.blendNew( delta[0][0],
			 positionForLevel(vertices[0][0],level), 
			 delta[1][0], positionForLevel(vertices[1][0],level));
	tsum.blendBase(tsum, beta[0][0], positionForLevel(vertices[0][0],level-1));
	tsum.blendBase(tsum, beta[1][0], positionForLevel(vertices[1][0],level-1));
	if(interior)
		{
		s = 0;
		do
			{
			if(vertices[s][1]> -1)
				{			
				tsum.blendBase(
					tsum, beta[s][1], positionForLevel(vertices[s][1],level-1));
				tsum.blendBase(
					tsum, delta[s][1], positionForLevel(vertices[s][1],level));
				}
			if(vertices[s][vertices[s].length-1]> -1)
				{
				tsum.blendBase(
					tsum, beta[s][2], positionForLevel(vertices[s][vertices[s].length-1],level-1));
				tsum.blendBase(
					tsum, delta[s][2], positionForLevel(vertices[s][vertices[s].length-1],level));
				}
			if(vertices[s][2]> -1)
				{
				tsum.blendBase(
					tsum, beta[s][3], positionForLevel(vertices[s][2],level-1));
				tsum.blendBase(
					tsum, delta[s][3], positionForLevel(vertices[s][2],level));
				}
			if(vertices[s][vertices[s].length-2]> -1)
				{
				tsum.blendBase(
					tsum, beta[s][4], positionForLevel(vertices[s][vertices[s].length-2],level-1));
				tsum.blendBase(
					tsum, delta[s][4],  positionForLevel(vertices[s][vertices[s].length-2],level));
				}
			} while(++s<2);
		}
	m_vertexCOG.addElement(tsum);


//--------------------------------------------
// treat additional vectorfields (simplest rule) 
//--------------------------------------------
	for(int f = 0; f < m_numVectorFields; f++) 
		{
		if(m_vectorFieldIsBasedOn[f] == 0) // based on vertices
			{
			PdVector vField = PdVector.blendNew(0.5, 
				(PdVector) m_vectorField[f].elementAt(vertices[0][0]), 
				0.5, (PdVector) m_vectorField[f].elementAt(vertices[1][0]));
			m_vectorField[f].addElement(vField);
			}
		}

//---------------------------------
// treat vertex textures 
//---------------------------------	

	if(m_bHasVertexTexture) 
		{// mid point rule for vertex texture
		PdVector vertexor = PdVector.blendNew(0.5, 
			(PdVector) m_vertexTexture.elementAt(vertices[0][0]), 
			0.5, (PdVector) m_vertexTexture.elementAt(vertices[1][0]));
		m_vertexTexture.addElement(vertexor);
		}

//---------------------------------
// treat vertexcolors 
//---------------------------------	

	if(m_bHasVertexColors) 
		{// mid point rule for vertex colors
		Color vertexor = PdColor.blend(0.5, 
			(Color) m_vertexColor.elementAt(vertices[0][0]), 
			0.5, (Color) m_vertexColor.elementAt(vertices[1][0]));
		m_vertexColor.addElement(vertexor);

		}
//---------------------------------
// treat vertex normals 
//---------------------------------
		
	if(m_bHasVertexNormals) 
		{// mid point rule for vertex normals
		PdVector vertexor = PdVector.blendNew(0.5, 
			(PdVector) m_vertexNormal.elementAt(vertices[0][0]), 
			0.5, (PdVector) m_vertexNormal.elementAt(vertices[1][0]));
		vertexor.normalize();		
		m_vertexNormal.addElement(vertexor);
		}
	}
else //planar case
	{ 
	// vertexcoordinates at mid point
	tsum = PdVector.blendNew(0.5, 
			(PdVector)m_vertex.elementAt(vertices[0][0]), 
			0.5, (PdVector)m_vertex.elementAt(vertices[1][0]));
	
//--------------------------------------------------
// treat additional vectorfields (simplest rule) 
//--------------------------------------------------
	for(int f = 0; f < m_numVectorFields; f++) 
		{
		if(m_vectorFieldIsBasedOn[f] == 0) // based on vertices
			{
			PdVector vField = PdVector.blendNew(0.5, 
				(PdVector) m_vectorField[f].elementAt(vertices[0][0]), 
				0.5, (PdVector) m_vectorField[f].elementAt(vertices[1][0]));
			m_vectorField[f].addElement(vField);
			}
		}
//---------------------------------
// treat vertex textures 
//---------------------------------	

	if(m_bHasVertexTexture) 
		{// mid point rule for vertex texture
		PdVector vertexor = PdVector.blendNew(0.5, 
			(PdVector) m_vertexTexture.elementAt(vertices[0][0]), 
			0.5, (PdVector) m_vertexTexture.elementAt(vertices[1][0]));
		m_vertexTexture.addElement(vertexor);
		}
//---------------------------------
// treat vertex colors 
//---------------------------------	

	if(m_bHasVertexColors) 
		{// mid point rule for vertex colors
		Color vertexor = PdColor.blend(0.5, 
			(Color) m_vertexColor.elementAt(vertices[0][0]), 
			0.5, (Color) m_vertexColor.elementAt(vertices[1][0]));
		m_vertexColor.addElement(vertexor);
		}
//---------------------------------
// treat vertex normals 
//---------------------------------
		
	if(m_bHasVertexNormals) 
		{// mid point rule for vertex normals
		PdVector vertexor = PdVector.blendNew(0.5, 
			(PdVector) m_vertexNormal.elementAt(vertices[0][0]), 
			0.5, (PdVector) m_vertexNormal.elementAt(vertices[1][0]));
		vertexor.normalize();		
		m_vertexNormal.addElement(vertexor);
		}
	}		

// Loop positions are built later from insert and average lists, so only other schemes store tsum
// now.
if(m_subdivisionScheme != LOOP)
	m_vertex.addElement(tsum);
	}

/**
 * Bisect a triangle and propagate the bisection along the chain of
 * neighbouring triangles which share the new vertex.
 */
private void refineTriangle(int tri) {
	int[] s;	// Information of triangle to be refined.
	int eindex;	  // vertex on the edge to be subdivided.

	// mark Triangle as touched.
	if (tri<m_origNoe) 
		m_elementSet.clearTagElement(tri,1);
	
	s=(int[])m_triangleInfo.elementAt(tri); 

	int nextTri = s[4]; // index of neighbour triangle.
	
	if (nextTri != (-1)) {
		// if neighbour is not of matching position refine that triangle first.
		int[] neighbour=(int[]) m_triangleInfo.elementAt(nextTri);
	
		// A triangle whose neighbour is not its matching partner is refined after that neighbour,
		// so the shared edge is split once.
		if ((s[TRIANGLE_TYPE]==R_RIGHT && neighbour[TRIANGLE_TYPE]!=L_LEFT) ||
			(s[TRIANGLE_TYPE]==L_LEFT && neighbour[TRIANGLE_TYPE]!=R_RIGHT))
				{
				refineTriangle(nextTri);
				nextTri=s[4];
				neighbour=(int[]) m_triangleInfo.elementAt(nextTri);
				}
		}


	// if i'm left_left or right_right edge may already exist
 	if (s[TRIANGLE_TYPE]==R_RIGHT ||
		s[TRIANGLE_TYPE]==L_LEFT) 
		{
		// The edge midpoint is the vertex shared with the partner's apex.
		int temp[]=(int[]) m_triangleInfo.elementAt(nextTri);
		eindex=refineEdge(s[1],temp[1]);
		}
	else 
		{
	 	eindex=refineEdge(s[2],s[3]);
		}


	//	 increase global node counter
	((int[])m_vertexInfo.elementAt(eindex))[INDEX]=m_nov;
	m_nov++;
	
	// refine this triangle.
	int changedTriangleNoe= tri;
	int	refinedTriangleNoe= m_noe;

	int newTri[] = new int[7];
	// LEFT/RIGHT INFO UPDATE

	if(s[TRIANGLE_TYPE] == START) 
		{s[TRIANGLE_TYPE]=RIGHT; newTri[TRIANGLE_TYPE]=LEFT;}      
	else if(s[TRIANGLE_TYPE] == LEFT) 
		{s[TRIANGLE_TYPE]=START; newTri[TRIANGLE_TYPE]=L_LEFT;}      
	else if(s[TRIANGLE_TYPE] == RIGHT)
		{s[TRIANGLE_TYPE]=R_RIGHT;  newTri[TRIANGLE_TYPE]=START;}    	
	else if(s[TRIANGLE_TYPE] == L_LEFT || s[TRIANGLE_TYPE] == R_RIGHT)
		{s[TRIANGLE_TYPE]=LEFT; newTri[TRIANGLE_TYPE]=RIGHT;}		  

	// VERTEX UPDATE
	// first insert intermediate node in new triangle
	newTri[1] 	= eindex;

	// now shift vertices of existing triangle.
		newTri[2]=s[1];
		newTri[3]=s[2];
		s[2]= s[3];
		s[3]= s[1];
		s[1]= eindex;

	// NEIGHBOUR UPDATE : neighbour across s[6] now borders the new triangle.
	if (s[6]!=-1) {
		// The neighbour across s[6] now borders the new triangle, so its back link is redirected.
		int[] temp=(int[]) m_triangleInfo.elementAt(s[6]);
		for (int kkk= 4; kkk<7; kkk++) 
			if (temp[kkk]==changedTriangleNoe) 
				{
				temp[kkk]=refinedTriangleNoe;
				break;
				}
		}
	
	newTri[4] = s[6]; 
	s[4] = s[5];
	newTri[6]=changedTriangleNoe; 
	s[5] =  refinedTriangleNoe;

	m_triangleInfo.addElement(newTri);
	m_noe	  += 1;

	// TEXTURE
	if(m_bHasElementTexture) 
		{
		PdVector temp[] = (PdVector[])(m_elementTexture.elementAt(changedTriangleNoe));
		//new interpolated texture
		
		PdVector[] temp2 = new  PdVector[3];

		// The new triangle's texture corner at eindex is the midpoint of the split edge's texture
		// coordinates.
		temp2[0] = PdVector.blendNew(0.5,temp[1],0.5,temp[2]);
		temp2[1] = PdVector.copyNew(temp[0]); 
		temp2[2] = temp[1];
		
		//correction of old texture according to scheme
		temp[1]= temp[2];
		temp[2]= temp[0];
		temp[0]= PdVector.copyNew(temp2[0]);

		m_elementTexture.addElement(temp2);

		}

	// COLORS
	if(m_bHasElementColors) 
		{
		m_elementColor.addElement(m_elementColor.elementAt(changedTriangleNoe));
		}
	if(m_bHasElementBackColors) 
		{
		m_elementBackColor.addElement(m_elementBackColor.elementAt(changedTriangleNoe));
		}

	// NORMALS
	if(m_bHasElementNormals) 
		{
		m_elementNormal.
		addElement(PdVector.copyNew((PdVector)(m_elementNormal.elementAt(changedTriangleNoe))));
		}

	// VECTORFIELDS
	for(int f = 0; f < m_numVectorFields; f++) 
		if(m_vectorFieldIsBasedOn[f] == 1) // based on elements
			m_vectorField[f].addElement(
				PdVector.copyNew((PdVector)(m_vectorField[f].elementAt(changedTriangleNoe))));

	// go over all successor triangles 
	// that insert the eindex as a new vertex.
	while(true) 
		{
		// The split edge is on the boundary: the open sides of both halves get no neighbour.
		if (nextTri == -1)
			{
			// opposite side has no neighbour
			if (s[1]==eindex)  {s[6]= -1;} else {s[4]= -1;}
			if (newTri[1]==eindex)  {newTri[5]= -1; return;}
			newTri[4]= -1;
			return;
			}

		if (nextTri<m_origNoe && m_elementSet.hasTagElement(nextTri,1)) 
			m_elementSet.clearTagElement(nextTri,1);
		
		int[] n=(int[]) m_triangleInfo.elementAt(nextTri); 
		int next=n[4]; // index of neighbour triangle.

		// The neighbour points back at the triangle just split, so it needs only one bisection and
		// the chain ends.
		if (next == changedTriangleNoe)
			{// last triangle of the chain: simple bisection
			int changedTriangleNoe1	= nextTri;
			int	refinedTriangleNoe1	= m_noe;
			int newTri1[] = new int[7];

			if(n[TRIANGLE_TYPE] == START) 
				{n[TRIANGLE_TYPE]=RIGHT; newTri1[TRIANGLE_TYPE]=LEFT;}      
			else if(n[TRIANGLE_TYPE] == LEFT) 
				{n[TRIANGLE_TYPE]=START; newTri1[TRIANGLE_TYPE]=L_LEFT;}      
			else if(n[TRIANGLE_TYPE] == RIGHT)
				{n[TRIANGLE_TYPE]=R_RIGHT;  newTri1[TRIANGLE_TYPE]=START;}    	
			else if(n[TRIANGLE_TYPE] == L_LEFT || n[TRIANGLE_TYPE] == R_RIGHT)
				{n[TRIANGLE_TYPE]=LEFT; newTri1[TRIANGLE_TYPE]=RIGHT;}		  

			newTri1[1]=eindex;
			newTri1[2]=n[1];
			newTri1[3]=n[2];
			n[2]=n[3];
			n[3]=n[1];
			n[1]=eindex;

			if (n[6]!=-1) {
				int[] temp=(int[]) m_triangleInfo.elementAt(n[6]);
				for (int kkk= 4; kkk<7; kkk++) 
					if (temp[kkk]==nextTri) 
						{
						temp[kkk]=refinedTriangleNoe1;
						break;
						}
				}
			newTri1[4]=n[6];
			n[4]=n[5];
			newTri1[6]=changedTriangleNoe1;
			n[5]=refinedTriangleNoe1;

			// Which half of the neighbour borders which half here depends on whether the vertex
			// s[2] or s[3] is shared.
			if (s[2]!=n[2] && s[3]!=n[2])
				{
				if (s[1]==eindex) s[6]=refinedTriangleNoe1; else s[4]=refinedTriangleNoe1;
				if (newTri[1]==eindex) newTri[5]=changedTriangleNoe1; else newTri[4]=changedTriangleNoe1;
				n[6]=refinedTriangleNoe;
				newTri1[5]=changedTriangleNoe;
				}
			else
				{
				if (s[1]==eindex) s[6]=changedTriangleNoe1; else s[4]=changedTriangleNoe1;
				if (newTri[1]==eindex) newTri[5]=refinedTriangleNoe1; else newTri[4]=refinedTriangleNoe1;
				n[6]=changedTriangleNoe;
				newTri1[5]=refinedTriangleNoe;
				}

			m_triangleInfo.addElement(newTri1);
			m_noe	  += 1;

			// TEXTURE
			if(m_bHasElementTexture) 
				{
				PdVector tex[] = (PdVector[])(m_elementTexture.elementAt(nextTri));
				PdVector[] tex1 = new  PdVector[3];

				tex1[0] = PdVector.blendNew(0.5,tex[1],0.5,tex[2]);
				tex1[1] = PdVector.copyNew(tex[0]); 
				tex1[2] = tex[1];

				tex[1]= tex[2];
				tex[2]= tex[0];
				tex[0]= PdVector.copyNew(tex1[0]);

				m_elementTexture.addElement(tex1);
				}

			// COLORS
			if(m_bHasElementColors) 
				m_elementColor.addElement(m_elementColor.elementAt(nextTri));
			if(m_bHasElementBackColors) 
				m_elementBackColor.addElement(m_elementBackColor.elementAt(nextTri));

			// NORMALS
			if(m_bHasElementNormals) 
				m_elementNormal.
					addElement(PdVector.copyNew((PdVector)(m_elementNormal.elementAt(nextTri))));

			// VECTORFIELDS
			for(int f = 0; f < m_numVectorFields; f++) 
				if(m_vectorFieldIsBasedOn[f] == 1) // based on elements
					m_vectorField[f].
						addElement(PdVector.copyNew((PdVector)(m_vectorField[f].elementAt(nextTri))));
			return;
			}

		// get the vertex on the edge of the next triangle to be bisected.
		int eindexNext;
		// The next triangle's own split edge vertex; for doubled types it is the midpoint towards
		// its partner's apex.
		if (n[TRIANGLE_TYPE]!=R_RIGHT && n[TRIANGLE_TYPE]!=L_LEFT) 
			{
			eindexNext=refineEdge(n[2],n[3]);
			}
		else
			{
			int[] temp=(int[]) m_triangleInfo.elementAt(next);
			int eindexTemp;
			if (temp[TRIANGLE_TYPE]!=L_LEFT && temp[TRIANGLE_TYPE]!=R_RIGHT)
				eindexTemp=refineEdge(temp[2],temp[3]);
			else
				eindexTemp=temp[1];
			eindexNext=refineEdge(n[1],eindexTemp);
			}

		//	 increase global node counter
		((int[])m_vertexInfo.elementAt(eindexNext))[INDEX]=m_nov;
		m_nov++;

		// The chain entered through side 6 or side 5; either way the triangle is cut into three,
		// with two new triangles appended.
		if(n[6]==changedTriangleNoe) 
			{// triangle is split into three
			int changedTriangleNoe1	= nextTri;
			int	refinedTriangleNoe1	= m_noe;
			int	refinedTriangleNoe2	= m_noe+1;
		
			int newTri1[] = new int[7];
			int newTri2[] = new int[7];

			if(n[TRIANGLE_TYPE] == START)  
				{n[TRIANGLE_TYPE]=RIGHT; newTri1[TRIANGLE_TYPE]=START;  newTri2[TRIANGLE_TYPE]=L_LEFT;}      
			else if(n[TRIANGLE_TYPE] == LEFT) 
				{n[TRIANGLE_TYPE]=START; newTri1[TRIANGLE_TYPE]=LEFT; newTri2[TRIANGLE_TYPE]=RIGHT;}      
			else if(n[TRIANGLE_TYPE] == RIGHT)
				{n[TRIANGLE_TYPE]=R_RIGHT;  newTri1[TRIANGLE_TYPE]=RIGHT; newTri2[TRIANGLE_TYPE]=LEFT;}    	
			else if(n[TRIANGLE_TYPE] == L_LEFT || n[TRIANGLE_TYPE] == R_RIGHT)
				{n[TRIANGLE_TYPE]=LEFT; newTri1[TRIANGLE_TYPE]=R_RIGHT; newTri2[TRIANGLE_TYPE]=START;}		  

			// VERTEX UPDATE
			newTri1[1] 	= eindex;
			newTri1[2] 	= n[2];
			newTri1[3] 	= eindexNext;
			newTri2[1] 	= eindex;
			newTri2[2] 	= eindexNext;
			newTri2[3] 	= n[1];
			n[2] = n[3];
			n[3] = n[1];
			n[1] = eindexNext;

			// NEIGHBOUR UPDATE
			newTri2[4]=changedTriangleNoe1;
			n[4]=n[5];
			newTri1[5]=refinedTriangleNoe2;
			newTri2[6]=refinedTriangleNoe1;
			n[5]=refinedTriangleNoe2;

			if (s[2]!=n[3] && s[3]!=n[3])
				{
				if (s[1]==eindex) s[6]=refinedTriangleNoe1; else s[4]=refinedTriangleNoe1;
				if (newTri[1]==eindex) newTri[5]=refinedTriangleNoe2; else newTri[4]=refinedTriangleNoe2;
				newTri2[5]=refinedTriangleNoe;
				newTri1[6]=changedTriangleNoe;
				}
			else
				{
				if (s[1]==eindex) s[6]=refinedTriangleNoe2; else s[4]=refinedTriangleNoe2;
				if (newTri[1]==eindex) newTri[5]=refinedTriangleNoe1; else newTri[4]=refinedTriangleNoe1;
				newTri2[5]=changedTriangleNoe;
				newTri1[6]=refinedTriangleNoe;
				}

			m_triangleInfo.addElement(newTri1);
			m_triangleInfo.addElement(newTri2);
			m_noe	  += 2;

			// TEXTURE
			if(m_bHasElementTexture) 
				{
				PdVector tex[] = (PdVector[])(m_elementTexture.elementAt(nextTri));

				PdVector[] tex1 = new  PdVector[3];
				PdVector[] tex2 = new  PdVector[3];

				tex1[0] = PdVector.blendNew(0.5,tex[0],0.5,tex[1]);
				tex1[1] = tex[1]; 
				tex1[2] = PdVector.blendNew(0.5,tex[1],0.5,tex[2]);

				tex2[0] = PdVector.copyNew(tex1[0]);
				tex2[1] = PdVector.copyNew(tex1[2]); 
				tex2[2] = PdVector.copyNew(tex[0]);

				//correction of old texture according to scheme
				tex[1]= tex[2];
				tex[2]= tex[0];
				tex[0]= PdVector.copyNew(tex1[2]);

				m_elementTexture.addElement(tex1);
				m_elementTexture.addElement(tex2);
				}

			// COLORS
			if(m_bHasElementColors) 
				{
				m_elementColor.addElement(m_elementColor.elementAt(nextTri)); 
				m_elementColor.addElement(m_elementColor.elementAt(nextTri));
				}
			if(m_bHasElementBackColors) 
				{
				m_elementBackColor.addElement(m_elementBackColor.elementAt(nextTri)); 
				m_elementBackColor.addElement(m_elementBackColor.elementAt(nextTri));
				}

			// NORMALS
			if(m_bHasElementNormals) 
				{
				m_elementNormal.
					addElement(PdVector.copyNew((PdVector)(m_elementNormal.elementAt(nextTri))));
				m_elementNormal.
					addElement(PdVector.copyNew((PdVector)(m_elementNormal.elementAt(nextTri))));
				}

			// VECTORFIELDS
			for(int f = 0; f < m_numVectorFields; f++) 
				if(m_vectorFieldIsBasedOn[f] == 1) // based on elements
					{
					m_vectorField[f].
						addElement(PdVector.copyNew((PdVector)(m_vectorField[f].elementAt(nextTri))));
					m_vectorField[f].
						addElement(PdVector.copyNew((PdVector)(m_vectorField[f].elementAt(nextTri))));
					}

			// Walk on to the next triangle with the one just changed as predecessor.
			changedTriangleNoe = changedTriangleNoe1;
			refinedTriangleNoe = refinedTriangleNoe1;
			s = n;
			newTri = newTri1;
			}
		else
			if (n[5]==changedTriangleNoe)
				{// triangle is split into three
				int changedTriangleNoe1	= nextTri;
				int	refinedTriangleNoe1	= m_noe;
				int	refinedTriangleNoe2	= m_noe+1;
		
				int newTri1[] = new int[7];
				int newTri2[] = new int[7];

				if(n[TRIANGLE_TYPE] == START)  
					{n[TRIANGLE_TYPE]=START;  newTri1[TRIANGLE_TYPE]=LEFT; newTri2[TRIANGLE_TYPE]=R_RIGHT;}      
				else if(n[TRIANGLE_TYPE] == LEFT) 
					{n[TRIANGLE_TYPE]=LEFT; newTri1[TRIANGLE_TYPE]=L_LEFT; newTri2[TRIANGLE_TYPE]=RIGHT;}      
				else if(n[TRIANGLE_TYPE] == RIGHT)
					{n[TRIANGLE_TYPE]=RIGHT;  newTri1[TRIANGLE_TYPE]=START; newTri2[TRIANGLE_TYPE]=LEFT;}    	
				else if(n[TRIANGLE_TYPE] == L_LEFT || n[TRIANGLE_TYPE] == R_RIGHT)
					{n[TRIANGLE_TYPE]=L_LEFT; newTri1[TRIANGLE_TYPE]=RIGHT; newTri2[TRIANGLE_TYPE]=START;}		  

				// VERTEX UPDATE
				newTri1[1] 	= eindexNext;
				newTri1[2] 	= n[1];
				newTri1[3] 	= n[2];
 
				newTri2[1] 	= eindex;
				newTri2[2] 	= n[1];
				newTri2[3] 	= eindexNext;
				n[2] = eindexNext;
				n[1] = eindex;

				// NEIGHBOUR UPDATE
				newTri2[4]=refinedTriangleNoe1;
				if (n[6] != -1) {
					int[] temp=(int[]) m_triangleInfo.elementAt(n[6]);
					for (int kkk= 4; kkk<7; kkk++) 
						if (temp[kkk]==nextTri) 
							{
							temp[kkk]=refinedTriangleNoe1;
							break;
							}
					}
				newTri1[4]=n[6];
				n[6]=refinedTriangleNoe2;
				newTri1[6]=refinedTriangleNoe2;
				newTri2[5]=changedTriangleNoe1;

				if (s[2]!=n[3] && s[3]!=n[3])
					{
					if (s[1]==eindex) s[6]=refinedTriangleNoe2; else s[4]=refinedTriangleNoe2;
					if (newTri[1]==eindex) newTri[5]=changedTriangleNoe1; else newTri[4]=changedTriangleNoe1;
					newTri2[6]=changedTriangleNoe;
					n[5]=refinedTriangleNoe;
					}
				else
					{
					if (s[1]==eindex) s[6]=changedTriangleNoe1; else s[4]=changedTriangleNoe1;
					if (newTri[1]==eindex) newTri[5]=refinedTriangleNoe2; else newTri[4]=refinedTriangleNoe2;
					newTri2[6]=refinedTriangleNoe;
					n[5]=changedTriangleNoe;
					}

				m_triangleInfo.addElement(newTri1); 
				m_triangleInfo.addElement(newTri2); 
				m_noe	  += 2;


				// TEXTURE
				if(m_bHasElementTexture) 
					{
					PdVector tex[] = (PdVector[])(m_elementTexture.elementAt(nextTri));

					PdVector[] tex1 = new  PdVector[3];
					PdVector[] tex2 = new  PdVector[3];

					tex1[0] = PdVector.blendNew(0.5,tex[1],0.5,tex[2]);
					tex1[1] = PdVector.copyNew(tex[0]); 
					tex1[2] = tex[1];

					tex2[0] = PdVector.blendNew(0.5,tex[0],0.5,tex[2]);
					tex2[1] = tex[0]; 
					tex2[2] = PdVector.copyNew(tex1[0]);

					//correction of old texture according to scheme
					tex[0]= PdVector.copyNew(tex2[0]);
					tex[1]= PdVector.copyNew(tex2[2]);

					m_elementTexture.addElement(tex1);
					m_elementTexture.addElement(tex2);

					}

					// COLORS
				if(m_bHasElementColors) 
					{
					m_elementColor.addElement(m_elementColor.elementAt(nextTri)); 
					m_elementColor.addElement(m_elementColor.elementAt(nextTri));
					}
				if(m_bHasElementBackColors) 
					{
					m_elementBackColor.addElement(m_elementBackColor.elementAt(nextTri)); 
					m_elementBackColor.addElement(m_elementBackColor.elementAt(nextTri));
					}

					// NORMALS
				if(m_bHasElementNormals) 
					{
					m_elementNormal.
						addElement(PdVector.copyNew((PdVector)(m_elementNormal.elementAt(nextTri))));
					m_elementNormal.
						addElement(PdVector.copyNew((PdVector)(m_elementNormal.elementAt(nextTri))));
					}

					// VECTORFIELDS
				for(int f = 0; f < m_numVectorFields; f++) 
					if(m_vectorFieldIsBasedOn[f] == 1) // based on elements
						{
						m_vectorField[f].addElement(PdVector.copyNew((PdVector)(m_vectorField[f].elementAt(nextTri))));
						m_vectorField[f].addElement(PdVector.copyNew((PdVector)(m_vectorField[f].elementAt(nextTri))));
						}

				changedTriangleNoe = changedTriangleNoe1;
				refinedTriangleNoe = refinedTriangleNoe1;
				s = n;
				newTri = newTri1;
				}

		eindex = eindexNext;
		nextTri = next;
		}//end while 
	}


}
