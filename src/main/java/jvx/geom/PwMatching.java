package jvx.geom;

import java.util.Random;
import java.util.Vector;

import jv.geom.PgBndPolygon;
import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.number.PdColor;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.vecmath.PiVector;

import jvx.project.PjWorkshop;

/**
 * Pairs each triangle of a mesh with one edge neighbour, treating triangles as graph vertices
 * joined across shared edges, so that matched pairs can be merged into quadrangles.
 */
public class PwMatching extends
		PjWorkshop {

	protected PgElementSet m_elementSet;

	// work arrays
	private int m_matching[]; // matching[v] = u iff v and u are matched
	/**
	 * Element count the work arrays are sized for; matchAllInner lowers it again after the
	 * hole-filling triangles are dropped.
	 */
	private int m_noe;
	private int m_numUnmatched; // number of vertices not yet matched
	/**
	 * Queue of candidate edges to explore, each a triple {outer vertex, neighbour, root of outer
	 * vertex}; entries whose stored root no longer matches are skipped when taken from the queue.
	 */
	private Vector m_outer; // entries {outer vertex, neighbour, root of outer vertex}
	/**
	 * Edges that reached an inner vertex of another tree; rematch moves them back to the queue or
	 * drops them once the trees change.
	 */
	private Vector m_refusedOuter;

	// two additional arrays needed for rematching the subpath
	// (i,root(i)] iPreviousOuter[i] is the unique vertex
	// such the triangle (i,matching[i],iPreviousOuter[i])
	// was contained in the python tree which is removed when
	// vertex i is matched.
	// oDeviation[j] is the outer vertex (j,oDeviation[j],x)
	// which leads to the last deviation from a path (i,matching[i],...,root(i))
	private int m_iPreviousOuter[];
	/**
	 * Stays -1 when no outer vertex branches off the path above a vertex; markPath then follows
	 * m_iPreviousOuter instead.
	 */
	private int m_oDeviation[];
	/**
	 * Scratch links set by markPath; entries must be -1 again before the next path is marked,
	 * since createBlossom and rematch read them as path steps.
	 */
	private int m_currentWay[]; // for rematching
	private int m_root[];
	private int m_triangleType[];

	/**
	 * UNUSED shares -1 with the "no vertex" marker, which is why rematch can store it in m_root,
	 * m_oDeviation and m_iPreviousOuter.
	 */
	private static final int UNUSED = -1;
	private static final int ROOT = 0;
	private static final int INNER = 1;
	private static final int OUTER = 2;

	/**
	 * One of CONSERVATIVE, DIJKSTRA, GREEDY or NONE; any other value, NONE included, skips the
	 * pre-matching and leaves the whole job to the augmenting search.
	 */
	private int m_preMatching = CONSERVATIVE;
	public final static int CONSERVATIVE = 0;
	public final static int DIJKSTRA = 1;
	public final static int GREEDY = 2;
	public final static int NONE = 3;

	/**
	 * Queues one candidate edge for each neighbour of vertex, except across a boundary (-1), back
	 * to its own match, or back to the outer vertex it was reached from.
	 */
	private void makeOuter(int vertex) {
		PiVector nbrs = m_elementSet.getNeighbour(vertex);

		for (int i = 0; i < 3; i++) {
			if (nbrs.m_data[i] == -1)
				continue;
			if (m_matching[nbrs.m_data[i]] == vertex)
				continue;
			if (nbrs.m_data[i] == -1)
				continue;
			if (nbrs.m_data[i] == m_iPreviousOuter[vertex])
				continue;
			int newOuter[] = new int[3];
			newOuter[0] = vertex;
			newOuter[1] = nbrs.m_data[i];
			newOuter[2] = m_root[vertex]; // In principle not needed in practice
											// one can stop when blossom is
											// found.
			m_outer.addElement(newOuter);
		}
	}

	/*----------------------------------------------------------------------.
	 | matchAllInner() |
	 `----------------------------------------------------------------------*/
	/**
	 * Match all as much as possible, the unmatched vertices will not be
	 * connected.
	 */
	public void matchAllInner() {
		// Element count before closeHoles adds triangles; matches and neighbour links to any index
		// at or above it are removed afterwards.
		int noe = m_noe;
		PgBndPolygon[] poly = null;
		boolean hb = false;
		if (m_elementSet.hasBoundary()) {
			hb = true;
			// Boundaries are cloned first because closing holes changes them, and they are put
			// back after the added elements are cut off.
			poly = (PgBndPolygon[]) PsObject.clone(m_elementSet.getBoundaries());
		}
		PwCleanMesh.closeHoles(m_elementSet);

		/* make matching */
		init();

		if (m_preMatching == CONSERVATIVE)
			conservativeMatching();
		else if (m_preMatching == DIJKSTRA)
			dijkstraMatching();
		else if (m_preMatching == GREEDY)
			greedyMatching();

		setRoots(); // outer is filled in setRoots()

		// Each successful findMatching matches two vertices, so one leftover vertex can never be
		// matched; stop at fewer than two or when no augmenting path remains.
		while (m_numUnmatched >= 2) {

			boolean success = findMatching();
			if (!success)
				break;
		}

		// drop references to the elements added when closing the holes
		for (int i = 0; i < noe; i++) {
			if (m_matching[i] >= noe)
				m_matching[i] = -1;
			PiVector nbr = m_elementSet.getNeighbour(i);
			int j = 0;
			do {
				if (nbr.m_data[j] >= noe)
					nbr.m_data[j] = -1;
			} while (++j < 3);
		}
		// Works only because closeHoles appends its triangles after the first noe elements, so
		// truncating removes exactly them.
		m_elementSet.setNumElements(noe);
		m_noe = noe;

		turnTriangles();

		if (hb)
			m_elementSet.setBoundary(poly);

		m_elementSet.update(m_elementSet);
		// Rebuilds the work arrays for the shortened element set, as those arrays still have the
		// length of the closed mesh.
		init();
	}

	// merge Blossom in place
	private void createBlossom(int v, int u) {

		int newRoot = m_root[v];
		int vu[] = { v, u };
		int blossomNewRoot = -1; /* not found yet */
		int way[][] = new int[2][];
		for (int i = 0; i < 2; i++) {
			markPath(vu[i], newRoot);

			/* store path */
			int j, k = vu[i];
			int l = 1;
			while (k != newRoot) {
				// Each step adds a vertex and its match, so a path with s steps has l = 2s+1
				// entries, e.g. two steps give 5.
				l += 2;
				// The first vertex met with no root set becomes the blossom's own top; if none is
				// met the tree root is used.
				if (blossomNewRoot == -1 && m_root[k] == -1)
					blossomNewRoot = k;

				/* any former root becomes an inner vertex */
				m_root[k] = -1;
				k = m_currentWay[m_matching[k]];
			}

			way[i] = new int[l];

			k = vu[i];
			for (j = 0; k != newRoot; j++) {
				way[i][j] = k;
				j++;
				way[i][j] = m_matching[k];
				k = m_currentWay[m_matching[k]];
			}
			way[i][j] = k;

			// Clears only the even entries, the vertices on the path, so the next markPath starts
			// from unset links.
			for (j = 0; j < l; j += 2)
				m_currentWay[way[i][j]] = -1;
		}

		/* put the vertices on the paths */
		for (int i = 0; i < 2; i++) {
			int j;
			/* make all vertices root */
			int l = way[i].length;
			for (j = 0; j < l; j += 2)
				m_root[way[i][j]] = newRoot;
		}
		if (blossomNewRoot == -1) // no new root on paths, no outer found
			blossomNewRoot = newRoot;

		/*
		 * turn the inner vertices on the paths into outer vertices and
		 * record their deviations
		 */
		for (int i = 0; i < 2; i++) {
			int j = 0;
			int ver = vu[i];
			int nextVer;
			int lastDeviation;
			boolean laterOuterFound;

			if (m_iPreviousOuter[vu[i]] != -1)
				// inner node without outer above
				// nodes will have ancester deviation==vu[i]
				// to check innerness and outerness on paths
				lastDeviation = vu[i];
			else
				lastDeviation = -1; // no outer above

			laterOuterFound = true;
			/* go up the path until the new root is reached */
			while (ver != blossomNewRoot) {
				j += 2;
				nextVer = way[i][j];

				if (nextVer != blossomNewRoot) {
					if (m_iPreviousOuter[nextVer] == -1)
						m_iPreviousOuter[nextVer] = m_matching[ver];
				}

				if (m_triangleType[m_matching[ver]] == INNER) {
					/* mark it as an outer vertex */
					m_triangleType[m_matching[ver]] = OUTER;
					makeOuter(m_matching[ver]);
					m_oDeviation[m_matching[ver]] = lastDeviation;
					if (laterOuterFound) {
						laterOuterFound = false;
						lastDeviation = -1;
					}
				} else if (!laterOuterFound) {
					laterOuterFound = true;
					lastDeviation = ver;
				}
				ver = nextVer;
			}
		}

		/* reset iPreviousOuter for intermediate vertcies */
		for (int i = 0; i < 2; i++) {
			// An end point of the closing edge that had no predecessor now gets the other end
			// point, which gives markPath a way back across the blossom.
			if (vu[i] != blossomNewRoot)
				if (m_iPreviousOuter[vu[i]] == -1)
					m_iPreviousOuter[vu[i]] = vu[(i + 1) % 2];
		}
	}

	/*----------------------------------------------------------------------.
	 | reset() |
	 `----------------------------------------------------------------------*/
	/**
	 * Reset geometry: restore the saved geometry.
	 */
	public void reset() {
		// Restores the saved copy first, then copies it into the element set so both refer to the
		// same state before the arrays are rebuilt.
		m_geom.copy(m_geomSave);
		m_elementSet.copy(m_geom);
		m_elementSet.update(m_elementSet);
		// rebuild all auxilliary data.
		init();
	}

	/*----------------------------------------------------------------------.
	 | greedyMatching() |
	 `----------------------------------------------------------------------*/
	/**
	 * Matches greedy the vertices with unmatched neighbours
	 */
	public void greedyMatching() {
		PiVector nbrs;
		for (int i = 0; i < m_noe; i++) {
			nbrs = m_elementSet.getNeighbour(i);
			// A vertex already matched, even by an earlier iteration of this loop, is left alone;
			// the first free neighbour in index order wins.
			if (m_matching[i] != -1)
				continue;
			int j = 0;
			do {
				if (nbrs.m_data[j] == -1)
					continue;
				if (m_matching[nbrs.m_data[j]] == -1) {
					m_matching[nbrs.m_data[j]] = i;
					m_matching[i] = nbrs.m_data[j];
					break;
				}
			} while (++j < 3);
		}
	}

	// constructor
	public PwMatching() {
		super(PsConfig.getMessage(54441));
		// Subclasses call init themselves after setting up their own state.
		if (getClass() == PwMatching.class)
			init();
	}

	/*----------------------------------------------------------------------.
	 | conservativeMatching() |
	 `----------------------------------------------------------------------*/
	/**
	 * Matches the vertices with best neighbours which have the same partner
	 */

	public void conservativeMatching() {
		// Starts from an empty matching, discarding any earlier result.
		for (int i = 0; i < m_noe; i++)
			m_matching[i] = -1;
		for (int i = 0; i < m_noe; i++) {
			if (m_matching[i] != -1)
				continue;
			int y = m_elementSet.getNeighbour(i).m_data[0];
			if (y == -1)
				continue;
			// Pairs i and y only if each lists the other as its first neighbour, so no vertex can
			// end up with two partners.
			if (m_elementSet.getNeighbour(y).m_data[0] == i) {
				m_matching[i] = y;
				m_matching[y] = i;
			}
		}
		greedyMatching();
	}

	/*----------------------------------------------------------------------.
	 | setRoots() |
	 `----------------------------------------------------------------------*/
	/**
	 * Makes root of every free vertex itself, root[i]=i,m_triangleType[i]=0
	 * called from match()
	 */
	protected void setRoots() {
		// Every free vertex becomes the root of its own tree and adds its edges to the queue; the
		// path data is cleared for every vertex.
		m_numUnmatched = 0;
		for (int i = 0; i < m_noe; i++) {
			if (m_matching[i] == -1) {
				m_numUnmatched++;
				m_triangleType[i] = ROOT;
				m_root[i] = i;
				makeOuter(i);
			} else {
				m_root[i] = -1;
				m_triangleType[i] = UNUSED;
			}
			m_iPreviousOuter[i] = -1;
			m_oDeviation[i] = -1;
			m_currentWay[i] = -1;
		}
	}

	/*----------------------------------------------------------------------.
	 | makeQuadrangulation() |
	 `----------------------------------------------------------------------*/
	/**
	 * MakeQuadrangulation by matching
	 */
	public void makeQuadrangulation() {

		int dim = 0; // the number of elements left unpaired
		PiVector ep = null;
		PiVector np = null;
		PiVector po = null;
		PgVectorField vf = null;

		PiVector nbs[] = new PiVector[m_noe];
		PiVector np1;
		int newIndex[] = new int[m_noe];
		for (int i = 0; i < m_noe; i++) {
			np = m_elementSet.getNeighbour(i);
			nbs[i] = np;

			// Tag 2 marks a triangle already merged into an earlier one; it keeps newIndex
			// pointing to the triangle it was merged into.
			if (m_elementSet.hasTagElement(i, 2))
				continue;

			newIndex[i] = i;

			// Counts triangles that stay unpaired; any such triangle makes the result a mixed mesh
			// instead of pure quadrangles.
			if (np.getSize() != 3)
				++dim;
			else if (np.m_data[0] == -1)
				++dim;
			else {
				int j = np.m_data[0];
				np1 = m_elementSet.getNeighbour(j);
				if (np1.getSize() != 3)
					++dim;
				else {
					// Merges only when both triangles list each other first, which turnTriangles
					// ensures for matched pairs.
					if (np1.m_data[0] != i)
						++dim;
					else {
						// add quadrangle of triangle pair i,j
						ep = m_elementSet.getElement(i);
						po = m_elementSet.getElement(j);
						boolean turn = true;
						if (ep.m_data[1] == po.m_data[1])
							// both triangles have the same orientation
							turn = false;
						if (m_elementSet.getDimOfElements() == 3)
							m_elementSet.setDimOfElements(-1);

						// Neighbours of the quad: the two outer edges of j, then the two of i;
						// their order depends on whether j's vertices run the same way as i's.
						if (turn)
							nbs[i] = new PiVector(np1.m_data[1], np1.m_data[2],
									np.m_data[1], np.m_data[2]);
						else
							nbs[i] = new PiVector(np1.m_data[2], np1.m_data[1],
									np.m_data[1], np.m_data[2]);

						// Places j's far vertex between i's vertices 1 and 2, giving the quad i0,
						// i1, j0, i2.
						m_elementSet.setElement(i, new PiVector(ep.m_data[0],
								ep.m_data[1], po.m_data[0], ep.m_data[2]));
						m_elementSet.setTagElement(j, 2); // marked for removal
						newIndex[j] = i;
						if (m_elementSet.hasElementNormals()) {
							m_elementSet.getElementNormal(i).blend(0.5,
									m_elementSet.getElementNormal(i), 0.5,
									m_elementSet.getElementNormal(j));
						}

						int noOfVF = m_elementSet.getNumVectorFields();
						if (noOfVF > 0) {
							for (int k = 0; k < noOfVF; ++k) {
								vf = m_elementSet.getVectorField(k);
								// element based vector fields
								if (vf.getBasedOn() == PgVectorField.ELEMENT_BASED)
									vf.getVector(i).blend(0.5,
											vf.getVector(i), 0.5,
											vf.getVector(j));
							}
						}
						if (m_elementSet.hasElementColors()) {
							m_elementSet.setElementColor(i, PdColor.blend(0.5,
									m_elementSet.getElementColor(i), 0.5,
									m_elementSet.getElementColor(j)));
						}
						if (m_elementSet.hasElementBackColors()) {
							m_elementSet.setElementBackColor(i, PdColor.blend(
									0.5, m_elementSet.getElementBackColor(i),
									0.5, m_elementSet.getElementBackColor(j)));
						}
					}
				}
			}

		}

		if (m_elementSet.hasElementTextures()) {
			m_elementSet.assureElementTextures();
		}

		// renumber indices in nbs
		for (int i = 0; i < m_noe; i++) {
			// Rewrites every neighbour index into the merged numbering, so links to a removed
			// triangle point to the quad that took it in.
			int s = nbs[i].getSize();
			for (int j = 0; j < s; j++)
				if (nbs[i].m_data[j] != -1)
					nbs[i].m_data[j] = newIndex[nbs[i].m_data[j]];
		}

		m_elementSet.setNeighbours(nbs);
		// remove marked elements
		m_elementSet.removeMarkedElements();

		// A dimension of 4 is set only when every triangle found its partner; otherwise -1 marks
		// mixed element sizes.
		if (dim == 0)
			m_elementSet.setDimOfElements(4);
		else
			m_elementSet.setDimOfElements(-1);

		m_elementSet.update(m_elementSet);
	}

	/*----------------------------------------------------------------------.
	 | scrambleTriangles() |
	 `----------------------------------------------------------------------*/
	/**
	 * changes orientation of triangles randomly (test)
	 */
	public void scrambleTriangles() {
		int index = -1;
		Random r = new Random();

		for (int i = 0; i < m_noe; i++) {
			// Chooses 0, 1 or 2 shifts for each triangle; vertices and neighbours are rotated
			// together so each neighbour still faces the same edge.
			index = Math.abs(r.nextInt()) % 3;
			PiVector ep;
			PiVector np;
			int k;
			if (index == 1) {
				ep = m_elementSet.getElement(i);
				np = m_elementSet.getNeighbour(i);
				k = ep.m_data[0];
				ep.m_data[0] = ep.m_data[1];
				ep.m_data[1] = ep.m_data[2];
				ep.m_data[2] = k;
				k = np.m_data[0];
				np.m_data[0] = np.m_data[1];
				np.m_data[1] = np.m_data[2];
				np.m_data[2] = k;
			} else if (index == 2) {
				ep = m_elementSet.getElement(i);
				np = m_elementSet.getNeighbour(i);
				k = ep.m_data[0];
				ep.m_data[0] = ep.m_data[2];
				ep.m_data[2] = ep.m_data[1];
				ep.m_data[1] = k;
				k = np.m_data[0];
				np.m_data[0] = np.m_data[2];
				np.m_data[2] = np.m_data[1];
				np.m_data[1] = k;
			}
		}
	}

	/*----------------------------------------------------------------------.
	 | rematch() |
	 `----------------------------------------------------------------------*/
	/**
	 * @param u
	 *            first vertex of subpath to join
	 * @param v
	 *            second vertex of subpath to join
	 */
	private void rematch(int u, int v) {
		// Flips matched and unmatched edges along the path from each of u and v to its root, then
		// matches u with v, which adds one matched pair.
		int oldMatch;
		int vu[] = { u, v };
		for (int i = 0; i < 2; i++) { /*--- rematch vertices ---*/
			int newMatch = vu[i];
			int oldRoot = m_root[newMatch];
			markPath(vu[i], oldRoot);
			oldMatch = m_matching[newMatch];
			/* set match vertices along the path to the old root */
			while (newMatch != oldRoot) {
				int partner = oldMatch;
				newMatch = m_currentWay[partner];
				oldMatch = m_matching[newMatch];
				m_matching[newMatch] = partner;
				m_matching[partner] = newMatch;
				m_triangleType[newMatch] = UNUSED;
				m_triangleType[partner] = UNUSED;
				m_oDeviation[newMatch] = UNUSED;
				m_oDeviation[partner] = UNUSED;
				m_iPreviousOuter[newMatch] = UNUSED;
				m_iPreviousOuter[partner] = UNUSED;
				m_root[newMatch] = UNUSED;
				m_root[partner] = UNUSED;
				m_currentWay[newMatch] = -1;
				m_currentWay[partner] = -1;
			}
			m_matching[vu[i]] = vu[(i + 1) % 2];
			m_triangleType[vu[i]] = UNUSED;
			m_oDeviation[vu[i]] = -1;
			m_iPreviousOuter[vu[i]] = -1;
			m_currentWay[vu[i]] = -1;
		}
		/*
		 * Move refused outers between still unconnected trees back to the
		 * outer list, drop the ones that became obsolete
		 */
		for (int i = m_refusedOuter.size() - 1; i >= 0; --i) {
			int outer[] = (int[]) m_refusedOuter.elementAt(i);
			// Keeps a refused edge if it still joins two distinct unmatched trees; otherwise drops
			// it only when its stored root was just used or is matched, or leaves it for later.
			if (((m_root[outer[1]] != m_root[vu[0]]) && (m_root[outer[1]] != m_root[vu[1]]) && (m_root[outer[1]] != -1))
					|| (m_root[outer[0]] == m_root[vu[0]]) || (m_root[outer[0]] == m_root[vu[1]])
					|| (m_matching[outer[2]] != -1)) {
				if ((outer[2] == m_root[vu[0]]) || (outer[2] == m_root[vu[1]]) || (m_matching[outer[2]] != -1))
					m_refusedOuter.removeElementAt(i);
			} else {
				m_outer.addElement(outer);
				m_refusedOuter.removeElementAt(i);
			}
		}

		m_root[vu[0]] = -1;
		m_root[vu[1]] = -1;
		// Both roots that were just used are now matched.
		m_numUnmatched -= 2;
	}

	/*----------------------------------------------------------------------.
	 | match() |
	 `----------------------------------------------------------------------*/
	/**
	 * Match the vertices pairwise.
	 */
	public void match() {
		if (m_preMatching == CONSERVATIVE)
			conservativeMatching();
		else if (m_preMatching == DIJKSTRA)
			dijkstraMatching();
		else if (m_preMatching == GREEDY)
			greedyMatching();

		setRoots(); // outer is filled in setRoots()

		while (m_numUnmatched >= 2) {
			boolean success = findMatching();
			if (success == false)
				break;
		}

		// Turn triangles and rebuild some stuff.
		turnTriangles();
		m_elementSet.update(m_elementSet);
	}

	/*----------------------------------------------------------------------.
	 | markPath() |
	 `----------------------------------------------------------------------*/
	/**
	 * Create a path joining v and nAbs in the python tree and store the path
	 * in currentWay.
	 * 
	 * @param v
	 *            vertex whose root is searched
	 * @param nAbs
	 *            vertex indicating root in computed matching m_matching.
	 */
	private void markPath(int v, int nAbs) {

		if (v == nAbs)
			return;
		if (m_matching[v] == nAbs)
			// entered from vertex which started at root
			return;

		int n = v;

		do { // search for outer vertex in P(n,nAbs),

			if (m_oDeviation[n] == -1)
			// no outer vertex in that path
			{
				m_currentWay[m_matching[n]] = m_iPreviousOuter[m_matching[n]];
				m_currentWay[m_currentWay[m_matching[n]]] = m_matching[n];
				// continue with the preceding outer vertex
				n = m_currentWay[m_matching[n]];
			} else // follow the deviation
			{
				// Marks the part up to the deviation first, then leaves the deviating outer vertex
				// across its third edge, the one that is neither its match nor its predecessor,
				// and keeps going.
				markPath(m_oDeviation[n], m_matching[n]);

				PiVector nbrs = m_elementSet.getNeighbour(m_oDeviation[n]);
				int j = 0;
				do {
					if (nbrs.m_data[j] == m_matching[m_oDeviation[n]])
						continue;
					if (nbrs.m_data[j] == m_iPreviousOuter[m_oDeviation[n]])
						continue;
					m_currentWay[nbrs.m_data[j]] = m_oDeviation[n];
					m_currentWay[m_oDeviation[n]] = nbrs.m_data[j];
					markPath(nbrs.m_data[j], nAbs);
					return;
				} while (++j < 3);
				return;

			}

		} while (n != nAbs);
		// P(n,nAbs) is finished and all facets are stored in currentWay

	}

	/*----------------------------------------------------------------------.
	 | setPreMatching() |
	 `----------------------------------------------------------------------*/
	/**
	 * Set the premaching method. Constant CONSERVATIVE, DIJKSTRA, GREEDY
	 * @param iNum int
	 */
	public void setPreMatching(int iNum) {
		m_preMatching = iNum;
	}

	/*----------------------------------------------------------------------.
	 | setGeometry() |
	 `----------------------------------------------------------------------*/
	/**
	 * Set the geometry to be matched.
	 * @param rGeom jv.geom.PgElementSet
	 */
	public void setGeometry(PgElementSet rGeom) {
		m_elementSet = rGeom;
		super.setGeometry(rGeom);
		init();
	}
	/*----------------------------------------------------------------------.
	 | dijkstraMatching() |
	 `----------------------------------------------------------------------*/
	/**
	 * Matches the vertices with the help of the dijkstra distance from the
	 * selected vertices, then matches the rest greedy.
	 */
	public void dijkstraMatching() {
		// Tag 1 selects start vertices; without any, vertex 0 is used.
		int vrt = m_elementSet.getNumVertices();

		int numpseltrue = 0;
		int pselfirst = 0;

		// tag 1: selected vertices
		for (int i = 0; i < vrt; i++)
			if (m_elementSet.hasTagVertex(i, 1))
				numpseltrue++;

		PiVector startVector = new PiVector();
		if (numpseltrue != 0) {
			startVector.setSize(numpseltrue);
			int j = 0;
			for (int i = 0; i < vrt; i++)
				if (m_elementSet.hasTagVertex(i, 1)) {
					startVector.m_data[j] = i;
					j++;
				}
		} else {
			startVector.setSize(1);
			startVector.m_data[0] = pselfirst;
		}

		// up to now: startVector contains all indices of selected points
		// if there arent any selected vertces it is containing the index 0

		PiVector dd = PwGeodesic.getDijkstraDistance(m_elementSet, startVector);

		for (int i = 0; i < m_noe; i++) {
			m_matching[i] = -1;
		}

		PiVector ep, en;
		for (int i = 0; i < m_noe; i++) {
			// match across the edge opposite to the vertex with minimal or
			// maximal distance
			ep = m_elementSet.getElement(i);
			en = m_elementSet.getNeighbour(i);
			int j = 0;
			do {
				// Picks the edge opposite a vertex whose distance is strictly below or above both
				// others; with equal distances no neighbour is chosen.
				if ((dd.m_data[ep.m_data[j]] < dd.m_data[ep.m_data[(j + 1)
						% 3]])
						&& (dd.m_data[ep.m_data[j]] < dd.m_data[ep.m_data[(j + 2)
								% 3]])
						|| (dd.m_data[ep.m_data[j]] > dd.m_data[ep.m_data[(j + 1)
								% 3]])
						&& (dd.m_data[ep.m_data[j]] > dd.m_data[ep.m_data[(j + 2)
								% 3]]))
					m_matching[i] = en.m_data[j];
			} while (++j < 3);
		}
		// filter points without nbrs with the same atribute
		for (int i = 0; i < m_noe; i++) {
			// Keeps only mutual choices, so each pair agrees and m_matching stays symmetric.
			if ((m_matching[i] != -1)
					&& (m_matching[m_matching[i]] != i))
				m_matching[i] = -1;
		}
		/*
		 * match the remaining triangles greedy
		 */
		greedyMatching();
	}

	/*----------------------------------------------------------------------.
	 | findMatching() |
	 `----------------------------------------------------------------------*/
	/**
	 * Matches triangle neighbors using the list outer, rematch vertices or
	 * create blossom.
	 * 
	 * @return true if match found, false otherwise
	 */
	protected boolean findMatching() {

		/* unvisited outer vertex * with unused/root/outer neighbour */
		while (!m_outer.isEmpty()) {
			// Queue is taken first in, first out, so trees grow breadth first.
			int[] outerTriangle = (int[]) m_outer.elementAt(0);
			m_outer.removeElementAt(0);

			int outerPoint = outerTriangle[0];
			// skip if the root has changed or the root is already matched
			if (outerTriangle[2] != m_root[outerPoint] || m_matching[m_root[outerPoint]] != -1)
				continue;

			int innerPoint = outerTriangle[1];
			// innerPoint is unused or belongs to an already matched tree
			if (((m_triangleType[innerPoint] != UNUSED)
					&& (m_matching[m_root[innerPoint]] != -1))
					|| (m_triangleType[innerPoint] == UNUSED)) {
				// Relies on the vertex being matched; an unused vertex always has a partner here,
				// as only roots have none.
				int innerOfMatch = m_matching[innerPoint];
				m_iPreviousOuter[innerOfMatch] = -1;
				m_oDeviation[innerPoint] = -1;
				m_oDeviation[innerOfMatch] = -1;
				m_currentWay[innerPoint] = -1;
				m_currentWay[innerOfMatch] = -1;
				m_triangleType[innerPoint] = INNER;
				m_triangleType[innerOfMatch] = OUTER;
				m_iPreviousOuter[innerPoint] = outerPoint;
				m_root[innerPoint] = m_root[outerPoint];
				m_root[innerOfMatch] = m_root[outerPoint];

				makeOuter(innerOfMatch);

				continue; // tree extended, skip to next outer vertex
			}
			// innerPoint is an inner vertex of a tree
			if ((m_triangleType[innerPoint] != OUTER) && (m_triangleType[innerPoint] != ROOT)) {
				// An inner vertex of another tree gives no augmenting path now, but may later; it
				// is kept in m_refusedOuter.
				if (m_root[outerPoint] != m_root[innerPoint])
					m_refusedOuter.addElement(outerTriangle); // incompatible Tree
															// found
				continue;
			}

			// same tree -> blossom found
			if (m_root[outerPoint] == m_root[innerPoint]) {
				createBlossom(outerPoint, innerPoint);
				continue;
			}
			// other tree -> rematch
			rematch(outerPoint, innerPoint);
			// Returns after one augmentation so the caller can check the count of free vertices
			// again.
			return true;
		}
		return false;

	}

	/*----------------------------------------------------------------------.
	 | turnTriangles() |
	 `----------------------------------------------------------------------*/
	/**
	 * After the matching is found, turn triangles such that the matched
	 * neighbour is at the first position.
	 */
	public void turnTriangles() {
		PiVector ep;
		PiVector np;
		int k;
		int l = -1;
		for (int i = 0; i < m_noe; i++) {
			np = m_elementSet.getNeighbour(i);
			// An unmatched triangle falls back to a rotation of 0, which leaves it unchanged.
			if (m_matching[i] == -1)
				l = 0;
			int j = 0;
			do {
				if (np.m_data[j] == m_matching[i]) {
					l = j;
					break;
				}
			} while (++j < 3);

			// Rotates so the matched neighbour comes first; makeQuadrangulation depends on both
			// partners holding each other at position 0.
			if (l == 1) {
				ep = m_elementSet.getElement(i);
				k = ep.m_data[0];
				ep.m_data[0] = ep.m_data[1];
				ep.m_data[1] = ep.m_data[2];
				ep.m_data[2] = k;
				k = np.m_data[0];
				np.m_data[0] = np.m_data[1];
				np.m_data[1] = np.m_data[2];
				np.m_data[2] = k;
			} else if (l == 2) {
				ep = m_elementSet.getElement(i);
				k = ep.m_data[0];
				ep.m_data[0] = ep.m_data[2];
				ep.m_data[2] = ep.m_data[1];
				ep.m_data[1] = k;
				k = np.m_data[0];
				np.m_data[0] = np.m_data[2];
				np.m_data[2] = np.m_data[1];
				np.m_data[1] = k;
			}
		}
	}

	/*----------------------------------------------------------------------.
	 | init() |
	 `----------------------------------------------------------------------*/
	/**
	 * Do the local initializations. Check for existence of needed user input
	 * and init accordingly. Free all old dependent data for the next run.
	 */
	public void init() {
		super.init();

		if (m_elementSet == null)
			return;
		if (m_elementSet.getDimOfElements() != 3)
			PsDebug
					.warning("Geometry is not triangulated.");
		// Neighbour data must be valid before any matching, since every step walks it.
		if (!m_elementSet.checkNeighbour(false))
			m_elementSet.makeNeighbour();
	
		// All work arrays are sized to the element count, so they must be rebuilt whenever that
		// count changes.
		m_noe = m_elementSet.getNumElements();
		m_matching = new int[m_noe];
		m_iPreviousOuter = new int[m_noe];
		m_oDeviation = new int[m_noe];
		m_currentWay = new int[m_noe];
		m_root = new int[m_noe];
		m_triangleType = new int[m_noe];

		for (int i = 0; i < m_noe; i++) {
			m_matching[i] = -1;
			m_iPreviousOuter[i] = -1;
			m_oDeviation[i] = -1;
			m_currentWay[i] = -1;
			m_root[i] = -1;
			m_triangleType[i] = UNUSED;
		}

		m_outer = new Vector();
		m_refusedOuter = new Vector();

	}
}
