package jvx.geom;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PuCleanMesh;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuMath;

import jvx.project.PjWorkshop;

/**
 * Workshop that marks or merges coincident vertices, edge-adjacent elements with nearly parallel
 * normals, and flat closed vertex stars; reset restores the geometry from the saved copy.
 */
public class PwIdentify extends PjWorkshop
{
	public PwIdentify() {
		super(PsConfig.getMessage(51066));
		// init runs only when the runtime class is exactly PwIdentify, so a subclass constructor
		// can call init itself after its own setup without it running twice.
		if (getClass() == (PwIdentify.pwIdentifyClass != null ? PwIdentify.pwIdentifyClass
				: (PwIdentify.pwIdentifyClass = loadClass("jvx.geom.PwIdentify")))) init();
	}

	public void ok() {
		close();
	}

	public void close() {
		// Tags set by the mark methods would otherwise stay on the geometry after the workshop
		// closes.
		removeMarks(m_geom);
		update(this);
		super.close();
	}

	public void reset() {
		super.reset();
		m_geom.copy(m_geomSave);
		update(this);
	}

	public void markVertices( double tolerance) {
		markVertices( (PgPointSet)m_geom, tolerance);
	}

	/**
	 * Returns -1 when the geometry is not an element set, unlike the static variant, which returns
	 * 0 for null.
	 */
	protected int markFlatEdges( double tol) {
		if ((m_geom instanceof PgElementSet) == false) {
			PsDebug.warning("geometry must be an element set");
			return -1;
		}
		return markFlatEdges( (PgElementSet)m_geom, tol);
	}

	protected int markFlatRegions( double tol) {
		if ((m_geom instanceof PgElementSet) == false) {
			PsDebug.warning("geometry must be an element set");
			return -1;
		}
		return markFlatRegions( (PgElementSet)m_geom, tol);
	}

	protected int identifyFlatEdges( double tol) {
	  if ((m_geom instanceof PgElementSet) == false) {
		  PsDebug.warning("geometry must be an element set");
		  return -1;
	  }
	  return identifyFlatEdges( (PgElementSet)m_geom, tol);
	}

	protected int identifyFlatRegions( double tol) {
		if ((m_geom instanceof PgElementSet) == false) {
			PsDebug.warning("geometry must be an element set");
			return -1;
		}
		return identifyFlatRegions( (PgElementSet)m_geom, tol);
	}

	protected int identifyVertices( double tol) {
		return PuCleanMesh.identifyVertices( (PgPointSet)m_geom, tol, true);
	}

	public void removeMarks() {
		removeMarks(m_geom);
	}

	/**
	 * Tags every vertex lying within tolerance of another in each coordinate, including the first
	 * vertex of each group; no vertices are merged.
	 */
	public static void markVertices( PgPointSet pgSet, double tolerance) {
		if (pgSet == null || pgSet.getNumVertices() == 0) return;
		PdVector[] bnd = pgSet.getAmbientBounds();
		if (bnd == null) return;
		int dimAmbient = pgSet.getDimOfVertices();
		int numVertices = pgSet.getNumVertices();
		PdVector[] allVtx = pgSet.getVertices();
		int[] matching = new int[numVertices];
		int[] sorting = new int[numVertices];
		// Unit diagonal of the bounding box; points close in space have projections within
		// tolerance*sqrt(dim) of each other, so the sorted scan can stop early.
		PdVector direction = PdVector.subNew(bnd[1], bnd[0]);
		direction.setLength(1.);

		// determine scalar project of all points to bounding box diagonal.
		double[] projection = new double[numVertices];
		for (int i=0; i<numVertices; i++) {
			matching[i] = i;
			projection[i] = PdVector.dot(direction, allVtx[i]);
		}

		// sort according to projection
		PuMath.heapsort(numVertices, projection, sorting);

		// identify points
		int matchCount;
		for (int i=0; i<numVertices; i++) {
			// Vertices already matched to an earlier one are skipped, so each group gets a single
			// representative, the one with the lowest projection.
			if (matching[sorting[i]] != sorting[i]) continue;
			for (int j=i+1; j<numVertices; j++) {
				// Stops at the first projection more than tolerance beyond the current one; the
				// cut is one-sided because the scan only looks forward in sorted order.
				if (projection[sorting[j]] > projection[sorting[i]]+tolerance)
					break;
				matchCount = 0;
				// Per-coordinate test (a box, not a sphere): points at (0,0) and (0.9,0.9) with
				// tolerance 1 match although their distance is about 1.27.
				for (int k=0; k<dimAmbient; k++) {
					if ((Math.abs(allVtx[sorting[i]].m_data[k]-allVtx[sorting[j]].m_data[k])) > tolerance)
						break;
					matchCount++;
				}
				if (matchCount == dimAmbient) {
					matching[sorting[j]] = sorting[i];
				}
			}
		}

		// mark all vertices which coincide with another vertex.
		removeMarks(pgSet);
		for (int i=0; i<numVertices; i++) {
			if (matching[i] != i) {
				pgSet.setTagVertex(i, 1);
				pgSet.setTagVertex(matching[i], 1);
			}
		}
	}

	/**
	 * Pairs each element with at most one higher-numbered neighbour whose normal angle is within
	 * tolerance. Both get tag 1, the absorbed neighbour also tag 2. Returns the number of absorbed
	 * neighbours, with tag 2 cleared again.
	 */
	public static int markFlatEdges( PgElementSet pgSet, double tolerance) {

		if (pgSet == null) return( 0);
		removeMarks(pgSet);

		// get private copies of needed data fields.
		int nelem = pgSet.getNumElements();
		PiVector[]   elements		= pgSet.getElements();
		PiVector[]   neighbours		= pgSet.getNeighbours();
		if (pgSet.hasElementNormals() == false) pgSet.makeElementNormals();
		PdVector[]   eNormals		= pgSet.getElementNormals();

		// build and initialize summit field
		PiVector   ownersOf			= new PiVector(nelem);
		for (int ielem=0; ielem<nelem; ielem++)
			ownersOf.setEntry(ielem, ielem);

		// loop over elements and mark elements with common edges with close normals.
		int neighb;

		for (int ielem=0; ielem<nelem; ielem++) {

			// is element a summit?
			if (pgSet.hasTagElement(ielem, 2)) continue;

			int dim=elements[ielem].getSize();

			for (int i=0; i<dim; i++) {

				neighb = neighbours[ielem].getEntry(i);

				// to avoid repetition we check only neighbours with higher number (except if already tested).
				if (neighb < ielem || pgSet.hasTagElement(neighb, 2)) continue;

				// check normal angle.
				if (Math.abs(PdVector.angle(eNormals[ielem], eNormals[neighb])) > tolerance) continue;

				pgSet.setTagElement(ielem, 1);
				pgSet.setTagElement(neighb, 1);
				pgSet.setTagElement(neighb, 2);
				// Only one neighbour per element is taken, so a pass merges pairs rather than
				// whole regions.
				break;
			}
		}

		// count and release the merged neighbours.
		int newnelem = 0;
		for (int ielem=0; ielem<nelem; ielem++) {
			if (pgSet.hasTagElement(ielem, 2)) {
				pgSet.clearTagElement(ielem, 2);
				newnelem++;
			}
		}
		return( newnelem);
	}

	/**
	 * Merges each element with at most one flat neighbour across the shared edge, then deletes the
	 * absorbed elements. Returns the number removed.
	 */
	public static int identifyFlatEdges( PgElementSet pgSet, double tolerance) {

		if (pgSet == null) return( 0);

		removeMarks(pgSet);

		// get private copies of needed data fields.
		int nelem = pgSet.getNumElements();
		PiVector[]   elements		= pgSet.getElements();
		PiVector[]   neighbours		= pgSet.getNeighbours();
		if (pgSet.hasElementNormals() == false) pgSet.makeElementNormals();
		PdVector[]   eNormals		= pgSet.getElementNormals();

		// build and initialize summit field
		PiVector   ownersOf			= new PiVector(nelem);
		for (int ielem=0; ielem<nelem; ielem++)
			ownersOf.setEntry(ielem, ielem);

		// loop over elements and identify elements with common edges with close normals.
		int neighb, neighbIndex, neighbSize, i1, iown, fldSize=0, oldSize;

		for (int ielem=0; ielem<nelem; ielem++) {

			// is element a summit?
			if (pgSet.hasTagElement(ielem, 2)) continue;
			iown = ielem;

			// go through neighbours to identify if it is a summit...
			int dim=elements[ielem].getSize();

			for (int i=0; i<dim; i++) {

				neighb = neighbours[ielem].getEntry(i);

				// to avoid repetition we check only neighbours with higher number (except if already tested).
				if (neighb < ielem || pgSet.hasTagElement(neighb, 2)) continue;

				// check normal angle.
				if (Math.abs(PdVector.angle(eNormals[ielem], eNormals[neighb])) > tolerance) continue;

				// rebuild element with neighbour merged onto ielem
				i1 = pgSet.getOppVertexLocInd(ielem, i);
				neighbSize = elements[neighb].getSize();

				oldSize	= dim;
				// The merged polygon keeps all vertices of both elements minus the two on the
				// shared edge: two triangles give a quad, 3+3-2=4.
				dim += neighbSize-2;
				fldSize = 0;
				PiVector newElem = new PiVector(dim);
				PiVector newNeigh = new PiVector(dim);

				if (true) {

					for (int j=0; j<oldSize; j++) {
						// Starts two past the shared edge so the shared edge's vertices come out
						// at the end of the old vertex run.
						neighbIndex = (i+2+j)%oldSize;
						newElem.setEntry(fldSize, elements[ielem].getEntry(neighbIndex));
						newNeigh.setEntry(fldSize++, neighbours[ielem].getEntry(neighbIndex));
					}

					for (int j=0; j<neighbSize-2; j++) {
						newElem.setEntry(fldSize++, elements[neighb].getEntry((i1+3+j)%neighbSize));
						newNeigh.setEntry(oldSize+j-2, neighbours[neighb].getEntry((i1+1+j)%neighbSize));
					}
					newNeigh.setEntry(fldSize-2, neighbours[neighb].getEntry((i1-1+neighbSize)%neighbSize));
					newNeigh.setEntry(fldSize-1, neighbours[ielem].getEntry((i+1)%oldSize));
				}

				pgSet.setElement(ielem, newElem);
				// Records the absorption so neighbour references to neighb can be redirected to
				// ielem below.
				ownersOf.setEntry(neighb, iown);
				pgSet.setNeighbour(ielem, newNeigh);
				pgSet.setTagElement(neighb, 2);
				break;
			}
		}

		// update numElements vertices and references.
		int newnelem = 0;
		for (int ielem=0; ielem<nelem; ielem++) {

			// is element a valid element (not summit)?
			if (pgSet.hasTagElement(ielem, 2) == false) {
				int dim=elements[ielem].getSize();

				for (int j=0; j<dim; j++) {
					neighbIndex = neighbours[ielem].getEntry(j);
					if (neighbIndex != -1)
						neighbours[ielem].setEntry(j, ownersOf.getEntry(neighbIndex));
				}
			} else {
				// Absorbed elements are cleared before removeMarkedElements deletes them.
				neighbours[ielem].setConstant(-1);
				newnelem++;
			}
		}

		// clean up element set
		pgSet.removeMarkedElements();
		pgSet.assureDimOfElements();

		return( newnelem);
	}

	/**
	 * Marks each low-curvature vertex with a closed star (tag 1) and the elements of its star
	 * (tags 1 and 2), except the element where it was found. Returns the number of star elements
	 * tagged.
	 */
	public static int markFlatRegions( PgElementSet pgSet, double tolerance) {

		if (pgSet == null) return( 0);
		removeMarks(pgSet);

		// get private copies of needed data fields.
		int dim, neighbIndex, itag;
		int nvert = pgSet.getNumVertices();
		int nelem = pgSet.getNumElements();
		PiVector[]   elements		= pgSet.getElements();
		PiVector[]   neighbours		= pgSet.getNeighbours();

		PiVector tempLink;
		PiVector[]   links		= new PiVector[nelem];

		// build and initialize "vintage" field.
		//    any integer value > 0 identifies a valid classification.
		// initialize it to 0, meaning all vertices have not yet been classified.
		int vintage = 1;
		int unclassified = 0;
		PiVector   vintages		    = new PiVector(nvert);
		vintages.setConstant(unclassified);

		// allocate and compute curvature
		PdVector curvature = new PdVector(nvert);
		PwCurvature.getGaussCurvature( pgSet, curvature);

		PgVertexStar neighbVertices = new PgVertexStar();

		// loop over elements and identify elements where all vertices have just one old or non visited owner.
		for (int ielem=0; ielem<nelem; ielem++) {

			// is element a ok (or summit) ?
			if (pgSet.hasTagElement(ielem, 2)) {
				continue;
			}

			// check if all vertices are n-valences vertices all below the same summit
			dim=elements[ielem].getSize();
			for (int i=0; i<dim; i++) {

				// Skips the vertex when an adjacent edge lies on the boundary, since its star
				// cannot be closed.
				if (neighbours[ielem].getEntry((i-2+dim)%dim) == -1 ||
					neighbours[ielem].getEntry((i-1+dim)%dim) == -1) continue;

				neighbIndex = elements[ielem].getEntry(i);
				// A vertex already in an accepted star or its link is not taken again, so accepted
				// stars do not overlap.
				if (vintages.getEntry(neighbIndex) == vintage) continue;

				neighbVertices.makeVertexStar(pgSet, neighbIndex, ielem);

				// is this a closed vertex star ?
				if (neighbVertices.isClosed() == false) continue;

				// has it low curvature?
				if (Math.abs(curvature.getEntry(neighbIndex)) > tolerance) continue;

				pgSet.setTagVertex(neighbIndex, 1);

				// build link to hold vertex
				tempLink = neighbVertices.getLink();
				links[ielem] = tempLink;

				// mark vertices in star and link
				dim=links[ielem].getSize();
				for (int j=0; j<dim; j++)
					vintages.setEntry(links[ielem].getEntry(j), vintage);
				vintages.setEntry(neighbIndex, vintage);

				// mark valid summit elements
				tempLink = neighbVertices.getElement();
				dim = tempLink.getSize();
				for (int j=0; j<dim; j++){
					itag = tempLink.getEntry(j);
					pgSet.setTagElement(itag, 2);
					pgSet.setTagElement(itag, 1);
				}
				// The element that found the star is not counted among the star elements.
				pgSet.clearTagElement(ielem, 2);
				pgSet.clearTagElement(ielem, 1);
				break;
			}
		}

		int newnelem = 0;
		for (int ielem=0; ielem<nelem; ielem++) {
			if (pgSet.hasTagElement(ielem, 2) == true) {
				pgSet.clearTagElement(ielem, 2);
				newnelem++;
			}
		}
		return( newnelem);
	}

	/**
	 * Replaces each flat closed vertex star by one polygon, its link, and deletes the other star
	 * elements. Only triangle meshes are accepted; returns the number of deleted elements.
	 */
	public static int identifyFlatRegions( PgElementSet pgSet, double tolerance) {

		// flat regions are 1-closed triangle regions with low curvature.

		if (pgSet == null) return( 0);
		if (pgSet.getDimOfElements() != 3) {
			PsDebug.error("Geometry must be triangulated");
			return 0;
		}

		// get private copies of needed data fields.
		int dim0, dim, neighbIndex, itag;
		int nvert = pgSet.getNumVertices();
		int nelem = pgSet.getNumElements();
		PiVector[]   elements		= pgSet.getElements();
		PiVector[]   neighbours		= pgSet.getNeighbours();

		PiVector tempLink;
		PiVector[]   links		= new PiVector[nelem];

		// build and initialize "vintage" field.
		//    any integer value > 0 identifies a valid classification.
		// initialize it to 0, meaning all vertices have not yet been classified.
		int vintage = 1;
		int unclassified = 0;
		PiVector   vintages		    = new PiVector(nvert);
		vintages.setConstant(unclassified);

		// allocate summit validator
		PiVector   ownersOf			= new PiVector(nelem);
		for (int ielem=0; ielem<nelem; ielem++)
			ownersOf.setEntry(ielem, ielem);

		// allocate and compute curvature
		PdVector curvature = new PdVector(nvert);
		PwCurvature.getGaussCurvature( pgSet, curvature);

		PgVertexStar neighbVertices = new PgVertexStar();

		// loop over elements and identify elements where all vertices have just one old or non visited owner.
		for (int ielem=0; ielem<nelem; ielem++) {
 
			// is element a ok (or summit) ?
			if (pgSet.hasTagElement(ielem, 2)) {
				continue;
			}

			// check if any vertex is a n-valences vertices below an unseen summit
			dim0=elements[ielem].getSize();
			for (int i=0; i<dim0; i++) {

				if (neighbours[ielem].getEntry((i-2+dim0)%dim0) == -1 ||
					neighbours[ielem].getEntry((i-1+dim0)%dim0) == -1) continue;

				neighbIndex = elements[ielem].getEntry(i);
				if (vintages.getEntry(neighbIndex) == vintage) continue;

				neighbVertices.makeVertexStar(pgSet, neighbIndex, ielem);

				// is this a closed vertex star ?
				if (neighbVertices.isClosed() == false) continue;

				// has it low curvature?
				if (Math.abs(curvature.getEntry(neighbIndex)) > tolerance) continue;

				// build link to hold vertex
				tempLink = (PiVector)neighbVertices.getLink().clone();
				links[ielem] = tempLink;

				// mark vertices in star and link
				dim=links[ielem].getSize();
				for (int j=0; j<dim; j++)
					vintages.setEntry(links[ielem].getEntry(j), vintage);
				vintages.setEntry(neighbIndex, vintage);

				// mark valid summit elements and assign them to their owner
				tempLink = neighbVertices.getElement();
				dim = tempLink.getSize();
				for (int j=0; j<dim; j++) {
					itag = tempLink.getEntry(j);
					pgSet.setTagElement(itag, 2);
					// References to deleted star elements are redirected to the element that keeps
					// the link polygon.
					ownersOf.setEntry(itag, ielem);
				}
				pgSet.clearTagElement(ielem, 2);
				break;
			}
		}

		// Elements now have mixed sizes; assureDimOfElements recomputes the dimension after
		// removal.
		pgSet.setDimOfElements(-1);

		// update numElements vertices and references.
		int newnelem = 0;
		for (int ielem=0; ielem<nelem; ielem++) {

			// is element a valid element (not summit)?
			if (pgSet.hasTagElement(ielem, 2) == false) {
				dim=elements[ielem].getSize();
				int nref = -1;
				for (int i=0; i<dim; i++) {

					neighbIndex = neighbours[ielem].getEntry(i);
					if (neighbIndex != -1) {

						nref = ownersOf.getEntry(neighbIndex);
						neighbours[ielem].setEntry(i, nref);
					}
				}
				if (links[ielem] != null) {
					// replace element by the link of its flat vertex star
					pgSet.setElement(ielem, links[ielem]);
				}
			} else {
				newnelem++;
			}
		}

		// compress element set and rebuild neighbour info.
		pgSet.removeMarkedElements();
		pgSet.assureDimOfElements();
		// Neighbours are rebuilt because the link polygons have more edges than the triangles
		// whose neighbour lists were kept.
		pgSet.makeNeighbour();

		return( newnelem);
	}

	/**
	 * Clears vertex tag 1 and element tags 1 and 2; also used before marking so stale tags do not
	 * count.
	 */
	public static void removeMarks( PgGeometry pgGeom) {

		if (pgGeom == null) return;

		if (pgGeom instanceof PgPointSet) {
			PgPointSet pgSet = (PgPointSet)pgGeom;

			int nvert = pgSet.getNumVertices();
			for (int ipnt=0; ipnt<nvert; ipnt++) {
				pgSet.clearTagVertex(ipnt, 1);
			}
		}

		if (pgGeom instanceof PgElementSet) {
			PgElementSet pgSet = (PgElementSet)pgGeom;

			int nelem = pgSet.getNumElements();
			for (int izon=0; izon<nelem; izon++) {
				pgSet.clearTagElement(izon, 2);
				pgSet.clearTagElement(izon, 1);
			}
		}
	}

	private static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch(ClassNotFoundException e) {
			// A missing class is reported as an Error, not a checked exception, so the constructor
			// need not declare it.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	private static Class pwIdentifyClass;
}
