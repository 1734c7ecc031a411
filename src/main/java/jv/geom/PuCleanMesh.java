package jv.geom;

import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuMath;

/**
 * Static methods to clean meshes: identification of coinciding vertices and removal of
 * degenerate elements.
 */
public final class PuCleanMesh {
	/** Tag of vertices and elements to be removed by removeMarkedVertices/-Elements. */
	private static final int	TAG_REMOVE	= 2;
	/** Default tolerance of identifyVertices(PgPointSet). */
	private static final double	DEFAULT_TOL	= 1.e-10;

	private PuCleanMesh() {}

	/** Identify vertices of a point set or subclass whose distance is at most 1.e-10. */
	public static int identifyVertices(PgGeometry geom) {
		// Also gives 0 for null.
		if (!(geom instanceof PgPointSet))
			return 0;
		return identifyVertices((PgPointSet)geom, DEFAULT_TOL, false);
	}
	/** Identify vertices whose distance is at most tol. */
	public static int identifyVertices(PgPointSet geom, double tol) {
		return identifyVertices(geom, tol, false);
	}
	/**
	 * Identify vertices whose distance is at most tol: each group of coinciding vertices is
	 * replaced by one vertex, indices of elements, boundaries and polygons are adjusted and the
	 * superfluous vertices are removed. In a single polygon only successive vertices are
	 * identified.
	 * @param	bAverage	if true the remaining vertex is moved to the average of its group,
	 *							else it keeps the position of the first vertex of the group.
	 * @return	number of removed vertices.
	 */
	public static int identifyVertices(PgPointSet geom, double tol, boolean bAverage) {
		if (geom == null) {
			PsDebug.warning("missing geometry");
			return 0;
		}
		int n = geom.getNumVertices();
		if (n < 2)
			return 0;
		PdVector[] v = geom.getVertices();
		int[] map = new int[n];
		for (int i=0; i<n; i++)
			map[i] = i;
		if (geom instanceof PgPolygon) {
			// Each vertex is compared with the first vertex of the current run, not with its
			// predecessor. A slowly drifting chain is therefore not merged completely.
			for (int i=1; i<n; i++)
				if (v[i].dist(v[map[i-1]]) <= tol)
					map[i] = map[i-1];
		} else {
			int dim = geom.getDimOfVertices();
			// sort along the diagonal direction, then compare only nearby projections
			double[] proj = new double[n];
			// Projection onto the unit diagonal (1,...,1)/sqrt(dim), e.g. (1,2,3) gives 6/sqrt(3).
			// Projections differ by at most the distance, so the break below loses no pair within
			// tol.
			double s = 1./Math.sqrt(dim);
			for (int i=0; i<n; i++) {
				double p = 0.;
				for (int k=0; k<dim; k++)
					p += v[i].m_data[k];
				proj[i] = p*s;
			}
			int[] sort = new int[n];
			// The break below requires sort to list the indices by increasing proj.
			PuMath.heapsort(n, proj, sort);
			for (int a=0; a<n; a++) {
				int i = sort[a];
				// Vertices already merged are not used as centres. A group holds vertices within
				// tol of its first member, so merging is not transitive.
				if (map[i] != i)
					continue;
				for (int b=a+1; b<n; b++) {
					int j = sort[b];
					if (proj[j] > proj[i]+tol)
						break;
					if (map[j] == j && v[i].dist(v[j]) <= tol)
						map[j] = i;
				}
			}
		}
		// the vertex of smallest index represents its group
		int[] first = new int[n];
		// first[r] = n marks an unset group. Example: map [2,1,2] gives first[2] = 0, and map
		// becomes [0,1,0].
		for (int i=0; i<n; i++)
			first[i] = n;
		for (int i=0; i<n; i++)
			first[map[i]] = Math.min(first[map[i]], i);
		for (int i=0; i<n; i++)
			map[i] = first[map[i]];
		int numRemoved = 0;
		for (int i=0; i<n; i++)
			if (map[i] != i)
				numRemoved++;
		if (numRemoved == 0)
			return 0;
		if (bAverage) {
			int[] count = new int[n];
			PdVector[] sum = new PdVector[n];
			for (int i=0; i<n; i++) {
				int r = map[i];
				if (sum[r] == null)
					sum[r] = new PdVector(v[r].getSize());
				sum[r].add(v[i]);
				count[r]++;
			}
			for (int i=0; i<n; i++)
				if (map[i] == i && count[i] > 1) {
					sum[i].multScalar(1./count[i]);
					// The representative is moved in place, since only marked vertices are
					// removed.
					v[i].copyArray(sum[i]);
				}
		}
		// redirect indices to the remaining vertices
		if (geom instanceof PgElementSet) {
			PgElementSet set = (PgElementSet)geom;
			PiVector[] elem = set.getElements();
			// Only the first getNumElements entries are used; the array may be longer.
			for (int e=0; e<set.getNumElements(); e++)
				remap(elem[e], map);
			PgBndPolygon[] bnd = set.getBoundaries();
			for (int b=0; bnd!=null && b<bnd.length; b++)
				remap(bnd[b].getVertexInd(), map);
		} else if (geom instanceof PgPolygonSet) {
			PgPolygonSet set = (PgPolygonSet)geom;
			PiVector[] poly = set.getPolygons();
			for (int p=0; p<set.getNumPolygons(); p++)
				remap(poly[p], map);
		}
		// Tags are cleared on kept vertices so that a stale TAG_REMOVE does not delete them.
		for (int i=0; i<n; i++) {
			if (map[i] != i)
				v[i].setTag(TAG_REMOVE);
			else
				v[i].clearTag(TAG_REMOVE);
		}
		geom.removeMarkedVertices();
		// Neighbours are rebuilt only if they existed, because removal renumbered the vertices.
		if (geom instanceof PgElementSet && ((PgElementSet)geom).getNeighbours() != null)
			((PgElementSet)geom).makeNeighbour();
		return numRemoved;
	}
	private static void remap(PiVector ind, int[] map) {
		if (ind == null)
			return;
		for (int j=0; j<ind.getSize(); j++) {
			int k = ind.m_data[j];
			// Indices outside the vertex range, e.g. -1, are left unchanged.
			if (k >= 0 && k < map.length)
				ind.m_data[j] = map[k];
		}
	}
	/** Number of distinct indices among the vertex indices of an element. */
	private static int numDistinct(PiVector elem) {
		int size = elem.getSize();
		int num = 0;
		for (int j=0; j<size; j++) {
			boolean bNew = true;
			for (int k=0; k<j && bNew; k++)
				if (elem.m_data[k] == elem.m_data[j])
					bNew = false;
			if (bNew)
				num++;
		}
		return num;
	}
	/** Number of elements which use a vertex more than once or have less than three vertices. */
	public static int getNumDegenerateElements(PgElementSet geom) {
		if (geom == null)
			return 0;
		PiVector[] elem = geom.getElements();
		int num = 0;
		for (int e=0; e<geom.getNumElements(); e++)
			if (elem[e].getSize() < 3 || numDistinct(elem[e]) < elem[e].getSize())
				num++;
		return num;
	}
	/**
	 * Remove degenerate elements: elements with less than three distinct vertices are removed,
	 * in other elements repeated vertices are dropped.
	 * @return	number of removed elements.
	 */
	public static int removeDegenerateElements(PgElementSet geom) {
		if (geom == null)
			return 0;
		PiVector[] elem = geom.getElements();
		int ne = geom.getNumElements();
		int numRemoved = 0;
		boolean bChanged = false;
		for (int e=0; e<ne; e++) {
			PiVector el = elem[e];
			int size = el.getSize();
			int distinct = numDistinct(el);
			// Also catches elements with fewer than three entries.
			if (distinct < 3) {
				el.setTag(TAG_REMOVE);
				numRemoved++;
			} else {
				el.clearTag(TAG_REMOVE);
				if (distinct < size) {
					// drop cyclically repeated successive vertices, then any other repetition
					int[] d = new int[size];
					int m = 0;
					// Keeps the first occurrence of each index in order. Example: [0,1,1,2] and
					// [0,1,0,2] both become [0,1,2].
					for (int j=0; j<size; j++) {
						boolean bSeen = false;
						for (int k=0; k<m && !bSeen; k++)
							if (d[k] == el.m_data[j])
								bSeen = true;
						if (!bSeen)
							d[m++] = el.m_data[j];
					}
					el.setSize(m);
					System.arraycopy(d, 0, el.m_data, 0, m);
					bChanged = true;
				}
			}
		}
		// Removal happens after the loop, so indices e stay valid while iterating.
		if (numRemoved > 0)
			geom.removeMarkedElements();
		// Neighbours are rebuilt also if only sizes changed, since element edges changed.
		if ((numRemoved > 0 || bChanged) && geom.getNeighbours() != null)
			geom.makeNeighbour();
		return numRemoved;
	}
}
