package jv.geom;

import java.awt.Color;
import java.util.Vector;

import jv.number.PdColor;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Class PgElementSet describes a set of elements/polygons. Each element has its own
 * number of vertices associated to it, so elements may have different shapes,
 * like triangle and quadrangle elements etc. (mixed element set).
 */

public class PgElementSet extends PgPointSet
{			
	protected int				m_numElements;		// number of elements
	protected int				m_maxNumElements;	// allocated number of elements
	protected PiVector[]		m_element;			// vertex indices of elements

    protected Color[]			m_elementColor;		// color of elements
	protected Color[]			m_elementBackColor;	// backcolor of elements

				// Neighbour list of elements.
				// For each element a vector is entered which has the same number
				// of entries as the element has vertices.	
				// Elements which do not have a neighbour over one of its edges,
				// contain a -1 entry.
	protected PiVector[]		m_neighbour;		// neighbour list
	protected PgBndPolygon[]	m_bndList;			// list of boundaries
	protected PgBndPolygon		m_selectedBndPolygon;	// active boundary
	protected PiVector[]		m_elementSaved;	// temporary storage of elements
	protected boolean			m_bEnableEdges;	// flag is true when edges are stored
	protected int				m_numEdgeStars;	// number of edge stars
	protected Color[]			m_edgeColor;	// color of edges

	protected boolean			m_bShowEdgeColorFromElements;	// show edge color
	protected boolean			m_bShowEdgeColorFromVertices;	// show edge color
	protected boolean			m_bShowElementBackColors;		// back faces use back color

	
	/**
	 * Make element colors from axis xyz.
	 */
	public boolean makeElementColorsFromXYZ() {	
		if (m_numElements == 0)
			return true;
		if (m_dim == 0)
			return false;
		PdVector[] bounds = this.getAmbientBounds();
		if (bounds == null)
			return true;
		assureElementColors();
		Color[] color = getElementColors();
		PdVector	pos		= new PdVector(m_dim);
		PdVector	center  = new PdVector(m_dim);
		// Per-axis extent of the bounding box; axes with extent below 1e-10 use 1 so flat geometry
		// does not divide by zero.
		double[] af = PdVector.subNew(bounds[1], bounds[0]).m_data;
		for (int i = 0; i < m_dim; i++)
			if (af[i] < 1e-10)	af[i] = 1.;		
		// Only the first three coordinates map to red, green and blue; with one coordinate it
		// blends blue to red.
		int nbCol = Math.min(3, m_dim);
		float[] comp = new float[nbCol];
		for (int i = 0; i < m_numElements; i++) {
			pos.sub(
				PgGeometry.getCenterOfElement(
					center, m_vertex, m_element[i].m_data),
				bounds[0]);
			for (int j = 0; j < nbCol; j++)
				comp[j] = (float) (pos.m_data[j] / af[j]);
			if (nbCol == 1) {
				color[i]= new Color(comp[0], 0f, 1f-comp[0]);
			} else if (nbCol == 2) {
				color[i]= new Color(comp[0], comp[1], 0f);
			} else if (nbCol == 3) 	{
				color[i]= new Color(comp[0], comp[1], comp[2]);
			}
		}
		return true;
	}

	/**
	* Remove boundary structure from this geometry.
	* Delete boundary list but retain boundary polygon geometries.
	*/
	public void removeBoundaries() {
		if(m_bndList == null)
			return;
		for(int i = 0; i < m_bndList.length; i++)
			m_bndList[i].setGeometry(null);
		m_selectedBndPolygon = null;
		m_bndList = null;
	}	
	
	/**
	* Remove deleted boundary polygons from boundary list.
	*/
	public int removeDeletedBoundaries(){
		if(m_bndList == null)
			return 0;
		int count=0;
		for (int i = 0; i < m_bndList.length; i++) {
            // Tag 2 marks a boundary polygon as deleted; only untagged ones are kept.
            if(!m_bndList[i].hasTag(2))
				count++;
		}
		PgBndPolygon[] temp = m_bndList;
		if(count!=m_bndList.length) {
			m_bndList = new PgBndPolygon[count];
			count=0;
			for(int i = 0; i < temp.length; i++) {
	            if(temp[i].hasTag(2)) {
					// Deleted polygons are detached from this geometry, and a selection pointing
					// at one is cleared.
					temp[i].setGeometry(null);
					if(this.m_selectedBndPolygon == temp[i])
						this.m_selectedBndPolygon = null;
				} else
					this.m_bndList[count++] = temp[i];
			}
        }
		// If the selection was cleared or never set, the first remaining boundary becomes
		// selected.
		if(this.m_selectedBndPolygon == null && count > 0)
			this.m_selectedBndPolygon = this.m_bndList[0];

		// return the number of freed bnd polygons.
		return temp.length - count;
	}

	/**
	 * Tell wether edge colors are assigned from elements.
	 */
	public boolean isShowingEdgeColorFromElements() {
		return m_bShowEdgeColorFromElements;
	}
	
	/**
	 * Show edge colors from elements.
	 */
	public void showEdgeColorFromElements(boolean bFlag) {
		m_bShowEdgeColorFromElements = bFlag;
		// Edge colors from elements and from vertices are mutually exclusive; enabling this one
		// turns the other off.
		if (bFlag && m_bShowEdgeColorFromVertices)
			m_bShowEdgeColorFromVertices = false;
	}


	/**
	* Fix all boundary polygons which means to set conditions on all bnd poly vertices
	* to be fixed.
	*/
	public void fixBoundaries()
	{
		PgBndPolygon[] bnds = getBoundaries();
		if(bnds == null)
			return;
		for(int i = 0; i < bnds.length; i++) {
			if(bnds[i] == null)
				continue;
			PgBndConstraint bndCondition = new PgBndConstraint(getDimOfVertices());
			// Shape 3 is the constraint shape applied to every boundary polygon; null entries are
			// skipped.
			bndCondition.setShape(3);
			bnds[i].setBndConstraint(bndCondition);
		}
	}	
	
	/**
	 * Get saved element array, if any.
	 */
	public PiVector[] getSavedElements() {
		return m_elementSaved;
	}

	/**
	* Do we have edge colors ?
	*/
	public boolean hasEdgeColors(){
		// Edge colors count only if their length equals the current number of edge stars.
		if(m_edgeColor!=null && m_edgeColor.length==m_numEdgeStars)
			return true;
		return false;
	}
	
	/**
	* Remove edge colors, if any. 
	*/
	public void removeEdgeColors(){
		setEdgeColors(null);
	}
		    
	/**
	* Get the back side color of elements.
	*/
	public Color[] getElementBackColors(){
		return m_elementBackColor;
	}
	
	/**
	 * Do we have some boundary polygons ?
	 */
	public boolean hasBoundary(){
		if(this.getNumBoundaries()<=0)
			return false;
		return true;
	}
	
	/**
	 * Tell wether element back colors are used to render element back faces.
	 */
	public boolean isShowingElementBackColors() {
		return m_bShowElementBackColors;
	}
	
	/**
	 * Show element back colors to render back faces using back colors.
	 */
	public void showElementBackColors(boolean bFlag) {
		m_bShowElementBackColors = bFlag;
	}
	
	/**
	* Do we have element colors ?
	*/
	public boolean hasElementColors(){
		// Element colors count only if sized to the allocated capacity, not to m_numElements.
		if(m_elementColor!=null && m_elementColor.length==m_maxNumElements)
			return true;
		return false;
	}

	/**
	* Assure that elementBackColor array has suitable length.
	*/
	public void assureElementBackColors(){
		if(m_elementBackColor==null || m_elementBackColor.length!=m_maxNumElements)
			m_elementBackColor = PdColor.realloc(m_elementBackColor, m_maxNumElements);
	}

	/**
	* Make edge list from neighbour list.
	* Returns null if data structure is inconsistent.
	* Note: This method sorts edgeStars by increasing first vertex index.
	*/
	public PgEdgeStar[] makeEdgeStarsFromNeighbour() {
		if(m_numElements<1)
			return null;
		if(m_neighbour == null || m_neighbour.length< m_numElements)
			return null;
		if(!checkNeighbour(false))
			return null;
		Vector[] starList;
		PgEdgeStar[] edgeStars = null;
		int numEdgeStars=0;
		int[] pair=new int[2];
		// numVert is one past the largest vertex index used by any element, so starList can be
		// indexed by vertex.
		int numVert=0;
		for(int i=0; i<m_numElements; i++){
			int numElementVert = m_element[i].getSize();
			for(int j=0; j<numElementVert; j++)
				if(m_element[i].m_data[j]>=numVert)
					numVert=m_element[i].m_data[j]+1;
		}
		starList = new Vector[numVert];
		// count edges
		for(int i=0; i<m_numElements; i++) {
			int numElementVert = m_element[i].getSize();
			// A neighbour vector whose size differs from its element aborts the whole build with
			// null.
			if(m_neighbour[i].getSize()!=numElementVert)
				return null;
			for(int j=0; j<numElementVert; j++) {
				// The neighbour across edge (j, j+1) is stored at index j-1, the slot of the
				// vertex opposite that edge; for a triangle with j=0 the index is 2.
				int nb = m_neighbour[i].m_data[(j+numElementVert-1)%numElementVert];
				// Each interior edge is emitted only by the element with the smaller index, so a
				// shared edge yields one edge star; border edges (nb == -1) are always emitted.
				if ((nb != -1) && (nb < i))
					continue; // not a border edge, already handled
				// get sorted vertex indices
				pair[0]=m_element[i].m_data[j];
				pair[1]=m_element[i].m_data[(j+1)%numElementVert];
				// Vertex pair is sorted so the star is filed under its smaller vertex index,
				// giving the ascending order of the output list.
				if(pair[0]>pair[1]){
					int tmpI    = pair[0];
					pair[0]= pair[1];
					pair[1]= tmpI;
				}
				numEdgeStars++;
				PgEdgeStar edgeStar = new PgEdgeStar(pair[0], pair[1]);
				// Elements are recorded with the local index of the vertex opposite the edge,
				// matching the neighbour-slot convention.
				edgeStar.addElement(i, (j-1+numElementVert)%numElementVert);
				if (nb != -1)
					edgeStar.addElement(nb, getOppVertexLocInd(i, (j-1+numElementVert)%numElementVert));
				if(starList[pair[0]]==null)
					starList[pair[0]]=new Vector();
				starList[pair[0]].addElement(edgeStar);
			}
		}
		int countEdges=0;
		if (m_bEnableEdges) {
			setNumEdgeStars(numEdgeStars);
			edgeStars = getEdgeStars();
		} else {
			setNumEdgeStars(0);
			edgeStars = new PgEdgeStar[numEdgeStars];
		}
		for(int i=0; i<numVert; i++){
			if(starList[i]==null)
				continue;
			int vecSize=starList[i].size();
			for(int j=0; j<vecSize; j++){
				// Existing edge star objects from getEdgeStars() are overwritten by copy, so the
				// allocated array is reused rather than replaced.
				if(edgeStars[countEdges]!=null)
					edgeStars[countEdges].copy((PgEdgeStar)starList[i].elementAt(j));
				else
					edgeStars[countEdges]= (PgEdgeStar)starList[i].elementAt(j);
				countEdges++;
			}
		}
		if (m_bEnableEdges)
			makeElementEdges();
		// Only a warning; the possibly inconsistent array is still returned.
		if(countEdges!= numEdgeStars){
			PsDebug.warning("numEdgeStars is wrong, edge list is void");
			PsDebug.warning("\t numEdgeStars = "+numEdgeStars+", countEdges = "+ countEdges);
		}
		return edgeStars;
	}

	/**
	 * Remove element colors, if any. 
	 */
	public void removeElementColors() {
		setElementColors(null);
	}
				
	/**
	* Remove element backcolors, if any. 
	*/
	public void removeElementBackColors(){
		setElementBackColors(null);
	}
	
	/**
	* Set the backside color of elements.
	*/
	public void setElementBackColors(Color[] color){
		// With instance sharing the array is stored by reference, without length check or copy.
		if(m_bInstanceSharing) {
			m_elementBackColor = color;
			return;
		}
		if(color==null) {
			m_elementBackColor = null;
			return;
		}
		// Arrays shorter than m_numElements are rejected with a warning and the old colors remain.
		if(color.length<m_numElements) {
			PsDebug.warning("void length of color array");
			return;
		}
		if(m_elementBackColor==null || m_numElements>m_elementBackColor.length)
			assureElementBackColors();
		PdColor.copy(m_elementBackColor, 0, color, 0, m_numElements);
	}

	/** 
	 * Check neighbour list for topological correctness. 
	 * The links are checked against neighbour mismatches both ways as well as against out of range indices. 
	 * @return boolean		true if no error occured.
	 */
	public boolean checkNeighbour() {
		return checkNeighbour(true);
	}	
	
	/** 
	 * Close surface by merging boundary polygons and making them neighbours.
	 * Condition is that boundary var has boundary polygons from a surface.
	 * Used e.g. to close surfaces to solids.
	 */
	public boolean close() {
		if(m_bndList==null || m_bndList.length==0)
			return false;
		if(m_numVertices<2){
			PsDebug.warning("less than 2 vertices in " + getName());
			return false;
		}
		
		double tol = 1e-2; // tolerance
		int numShrinked = 1;
		int nPoly = m_bndList.length;
		double[] polyLength = new double[nPoly];
		int nInactiveBnd = 0;
		for(int i=0; i<nPoly; i++)
			if(!m_bndList[i].hasTag(2)) {
				nInactiveBnd++;
				polyLength[i] = m_bndList[i].getLength();
				// Polygon length is capped at 1, so the matching tolerance is at most 1e-2.
				if(polyLength[i]>1)
					polyLength[i] = 1.0;
			}
		// merge boundaries which should be joined
		for(int i = 0; i<nPoly; i++){
			if(m_bndList[i].hasTag(2)) continue;
			for(int j = i+1; j<nPoly; j++){
				if(m_bndList[j].hasTag(2)) continue;
				// Tolerance is the shorter length times tol; lengths 0.5 and 2 give 0.5 * 0.01 =
				// 0.005.
				int idMode=m_bndList[i].bndcmp(m_bndList[j], Math.min(polyLength[i], polyLength[j])*tol);
				if(idMode!=0) {
					m_bndList[i].bnd_id(m_bndList[j], idMode);
					// Both matched polygons are tagged 2 so later passes skip them and
					// removeDeletedBoundaries drops them.
					m_bndList[i].setTag(2);
					m_bndList[j].setTag(2);
				}
			}
		}
		// eventually shrink short bnd polygons
		if(numShrinked==1){
			for(int i=0; i<nPoly; i++){
				if(m_bndList[i].hasTag(2)) continue;
				// Polygons that bndtst reports as 1 at this tolerance are shrunk and marked
				// deleted.
				if(m_bndList[i].bndtst(tol)==1){
					m_bndList[i].bnd_shrink();
					m_bndList[i].setTag(2);
				}	
			}
		}
		// make sure'ya assigned the vertices of our boundaries
		for(int j=0; j<nPoly; j++)
			if((m_bndList[j]!=null) && !m_bndList[j].hasTag(2)){
				m_bndList[j].assignVertices();
			}
		// paste all remaining boundaries
		for(int i = 0; i<nPoly; i++){
			if(m_bndList[i].hasTag(2)) continue;
			for(int j = 0; j<i; j++){
				if(m_bndList[j].hasTag(2)) continue;
				int pasteMode=m_bndList[i].bnd_cmp_paste(m_bndList[j], 
					Math.min(polyLength[i], polyLength[j])*tol);
				if(pasteMode!=0){
					if(m_bndList[i].bnd_paste(m_bndList[j], pasteMode)){
						m_bndList[j].setTag(2);
					}
				}
			}
		}
		// make sure'ya assigned the vertices of all boundaries
		for(int i = 0; i<nPoly; i++)
			if((m_bndList[i]!=null) && !m_bndList[i].hasTag(2)){
				m_bndList[i].assignVertices();
			}
		// clean boundary list by removing deleted boundary polygons
		int removed = removeDeletedBoundaries();
		if(removed>0) {
		}
		
		// remove unused vertices from the geometry
		removeUnusedVertices();
		return true;
	}
	
	/**
	 * Make elementColors from vertical Z position.
	 * Uses the z-coordinate, or the last coordinate in lower dimensions.
	 */
	public boolean makeElementColorsFromZ() {	
		if (m_numElements == 0)
			return true;
		if (m_dim == 0)
			return false;
		PdVector[] bounds = this.getAmbientBounds();
		if (bounds == null)
			return true;
		// Height axis is z, or the last axis when the dimension is below 3; for m_dim = 2 zId is
		// 1.
		int zId = Math.min(2, m_dim-1);
		assureElementColors();
		Color[] color = getElementColors();
		PdVector	pos		= new PdVector(m_dim);
		PdVector	center  = new PdVector(m_dim);

		float height;
		float diff = (float) (bounds[1].m_data[zId]-bounds[0].m_data[zId]);
		if (diff < 1e-10) diff = 1f;		
		for (int i = 0; i < m_numElements; i++) {
			pos.sub(
				PgGeometry.getCenterOfElement(
					center, m_vertex, m_element[i].m_data),
				bounds[0]);
			// Height is clamped to [0,1] before building the color; for bounds 2..6 and center z =
			// 5, height is 0.75.
			height  = (float) pos.m_data[zId]/diff;
			if(height<0.)
				height=0f;
			else
				if(height>1.)
					height=1.f;
			color[i]= new Color(height, 0f, 1f-height);
		}
		return true;
	}

	/**
	 * Make elementColors from vertical Z position with hue ranging from magenta=low to red=high.
	 * Uses the z-coordinate, or the last coordinate in lower dimensions.
	 */
	public boolean makeElementColorsFromZHue() {	
		if (m_numElements == 0)
			return true;
		if (m_dim == 0)
			return false;
		PdVector[] bounds = this.getAmbientBounds();
		if (bounds == null)
			return true;
		int zId = Math.min(2, m_dim-1);
		assureElementColors();
		Color[] color = getElementColors();
		PdVector	pos		= new PdVector(m_dim);
		PdVector	center  = new PdVector(m_dim);

		float height;
		float diff = (float) (bounds[1].m_data[zId]-bounds[0].m_data[zId]);
		if (diff < 1e-10) diff = 1f;		
		for (int i = 0; i < m_numElements; i++) {
			pos.sub(
				PgGeometry.getCenterOfElement(
					center, m_vertex, m_element[i].m_data),
				bounds[0]);
			height  = (float) pos.m_data[zId]/diff;
			if(height<0.)
				height=0f;
			else
				if(height>1.)
					height=1.f;
			// Hue 0.83333 (magenta) at height 0 falls linearly to hue 0 (red) at height 1.
			color[i]= new Color(Color.HSBtoRGB(0.83333f*(1f-height), 1f, 1f));
		}
		return true;
	}

	/**
	* Compute rotation data associated to this polygon and index,
	* with an additional call to make quadrangles as well as bnd quadrangle polygons.
	*/
	public void computeRotation(PgPolygon poly, int dir) {
		// Rotation needs at least 3 coordinates per vertex; lower dimensions only warn and leave
		// the geometry unchanged.
		if(m_dim<3){
			PsDebug.warning("vertex dimension = "+m_dim+" too small.");
			return;
		}
		super.computeRotation(poly, dir);
		int size = poly.getNumVertices();
		// Make quadrangles.
		makeQuadrConn(dir, size);
		// Make quadrangular boundary polygons associated to poly.
		makeQuadrBnd(dir, size);
	}
	
	/** 
	 * Check neighbour list for topological correctness. 
	 * The links are checked against neighbour mismatches both ways as well as against out of range indices. 
	 * @param bVerbose	flag controls whether messages are generated or not.
	 * @return boolean	true if no error occured.
	 */
	public boolean checkNeighbour(boolean bVerbose) {
		if(m_numElements == 0)
			return true;
		if(m_neighbour == null) {
			if(bVerbose) PsDebug.warning("missing neighbour information");
			return false;
		}
		int backInd=-1;
		boolean ok = true;
		StringBuffer msg = null;
		final int MAX_SIZE = 50000;
		
		if(bVerbose) msg = new StringBuffer("");
		
		for(int i= 0; i<m_numElements; i++){
			// get out quick at sight of long message
			if(bVerbose && !ok && msg.length()>MAX_SIZE) {
				msg.append("---- message exceeded max message size, message truncated -----\n");
				break;
			}
		
			int size = m_element[i].getSize();
			// neighbour vector has not same number of components than element vector
			if(size != m_neighbour[i].getSize()) {
				ok = false;
				if(bVerbose) {
					msg.append(PsConfig.getMessage(33009)+"\n");
					msg.append("\t" + PsConfig.getMessage(33010) + " = " + i + " " 
						+ PsConfig.getMessage(33011) + " = " + size + "\n");
					msg.append("\t" + PsConfig.getMessage(33012) + " = " 
						+ m_neighbour[i].getSize() + "\n");
				}
			} 
			// check if for each defined neighbour one has exactly the entry vertices in reverse order
			int j;
			for(j=0; j<size; j++){
				int ind = m_neighbour[i].m_data[j];
				// no neighbour ??
				if(ind == -1)
					continue;
				// an element must not be its own neighbour
				if(ind == i) { // corrupt !
					ok = false;
					if(bVerbose) {
						msg.append("element has itself as neighbour\n");
						msg.append("\t"+PsConfig.getMessage(33010) + " = " + i 
							+ " " + PsConfig.getMessage(33013) + " = " + m_element[i].m_data[j]+"\n");
						// for this case we print out the entire element for which the error occured 
						for(int k=0; k<size; k++) {
							msg.append("\t"+PsConfig.getMessage(33010)+"["+i+"]["+k+"] = " + m_element[i].m_data[k] 
								+ ", neighbour[" + i + "][" + k + "] = " + m_neighbour[i].m_data[k] + "\n");
						}
					}
				} else if(ind < m_numElements) { // otherwise the neighbour must have elem[ind] == this elem
					boolean match = false;   
					// check for reversed order match
					int nbSize = m_neighbour[ind].getSize();
					for(int k=0;k<nbSize;k++) {
						if(m_neighbour[ind].m_data[k]==i) {
							// Check if edge matches. Edge is given by elem[i][j+1] elem[i][j+2].
							// Allow element orientation to change. There are 2 possible matches.
							if((m_element[i].m_data[(j+1)%size]==m_element[ind].m_data[(k+2)%nbSize]&&
								m_element[i].m_data[(j+2)%size]==m_element[ind].m_data[(k+1)%nbSize]) ||
								(m_element[i].m_data[(j+1)%size]==m_element[ind].m_data[(k+1)%nbSize] &&
								m_element[i].m_data[(j+2)%size]==m_element[ind].m_data[(k+2)%nbSize])) {
								match = true;
								backInd = k;
								break;
							}
						}
					}
					if(!match){
						ok = false;
						if(bVerbose) {
							msg.append(PsConfig.getMessage(33015)+"\n");
							msg.append("\t"+PsConfig.getMessage(33010)+" = " + i + " " + PsConfig.getMessage(33013) + " = " + m_element[i].m_data[j]+"\n");
							for(int k=0;k<size;k++)
								msg.append("\t"+PsConfig.getMessage(33010)+"["+i+"]["+k+"] = " + m_element[i].m_data[k] + ", " + PsConfig.getMessage(33016) + "[" + i + "][" + k + "] = " + m_neighbour[i].m_data[k] + "\n");
							// match is always false inside this block, so only the second message
							// is appended.
							if (match)
								msg.append("\t" + PsConfig.getMessage(33010) + " = " + ind + " " + PsConfig.getMessage(33013) + " = " + m_element[ind].m_data[backInd] + "\n");
							else
								msg.append("\t" + PsConfig.getMessage(33010) + " = " + ind + " " + PsConfig.getMessage(33017) + "\n");
							for (int k = 0; k < nbSize; k++)
								msg.append("\t" + PsConfig.getMessage(33010) + "[" + ind + "][" + k + "] = " + m_element[ind].m_data[k] + ", " + PsConfig.getMessage(33016) + "[" + ind + "][" + k + "] = " + m_neighbour[ind].m_data[k] + "\n");
						}
					}
				} else {
					ok = false;
					if(bVerbose) {
						msg.append(PsConfig.getMessage(33014)+"\n");
						msg.append("\t"+PsConfig.getMessage(33010)+" = " + i + " " + PsConfig.getMessage(33013) + " = " + m_element[i].m_data[j] + " >= m_numElements.\n");
						for(int k=0; k<size; k++) 
							msg.append("\t"+PsConfig.getMessage(33010)+"["+i+"]["+k+"] = " + m_element[i].m_data[k] + ", neighbour[" + i + "][" + k + "] = " + m_neighbour[i].m_data[k] + "\n");
					}
				}
			}
			// without messages the first faulty element settles the result
			if(!bVerbose && !ok)
				break;
		}
		
		if(bVerbose) {
			// a few errors
			if(!ok)
				PsDebug.message(msg.toString());
			else
				PsDebug.message(PsConfig.getMessage(33018));
		}
		return ok;
	}
	
	/**
	 * Set directly the saved elements.
	 */
	public void setSavedElements(PiVector[] elOld) {
		if(elOld == null)
			m_elementSaved = null;
		else if(m_elementSaved == null)
			m_elementSaved = PiVector.copyNew(elOld, m_numElements);
		else {
			m_elementSaved = PiVector.realloc(m_elementSaved, elOld.length);
			PiVector.copy(m_elementSaved, 0, elOld, 0, elOld.length);	
		}
	}
}
