package jvx.geom;

import jv.geom.PgElementSet;
import jv.geom.PgPolygon;
import jv.object.PsDebug;
import jv.vecmath.PdBary;
import jv.vecmath.PdBaryDir;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

import jvx.numeric.PnStraightestGeodesic;

/**
 * PwBary is a utility class for barycentric coordinates. It provides a set of algorithms for use with
 * barycentric points and vectors,
 * 	e.g. in continuous vector field computation on elements.<p>
 * 
 * Note: The efficiency of algorithms that use more than one element might be increased by caching
 * the following:<br>  
 * 	- element indices of adjacent elements (for computing a star)<br>    
 * 	- local vertex indices (i.e. indices 0, 1 or 2 in the element index array) of the vertices of
 * 	the corresponding dual edges<br>
 * 	- information about geometry (i.e. edge length, angles)<p>
 */
public final class PwBary {

	// cache for scalar multiply
	private static PgElementSet m_prevGeom = null;
	private static int	     	m_prevElement = -1;
	private static double	m_xx, m_yy, m_zz;

	private static final double m_eps = 1e-10;
	
	// cache for transformation
	private static PdBaryDir m_tmpEdge1 = new PdBaryDir(3);
	private static PdBaryDir m_tmpEdge2 = new PdBaryDir(3);
	private static PdBaryDir m_tmpEdge3 = new PdBaryDir(3);
	private static PdBaryDir m_tmpEdge4 = new PdBaryDir(3);

	// cache for projection
	private static PdVector[] m_projVert = null;
	private static PdVector m_projN = new PdVector();

	// cache for rotations around a vertex
	private static PdVector m_rotVertAngles = new PdVector();
	private static PgVertexStar m_rotVertStar = new PgVertexStar();
	private static PdBaryDir m_rotVertEdge = new PdBaryDir(3);
	private static PdBaryDir m_rotVertHalf = new PdBaryDir(3);
	private static PdBaryDir m_rotVertNormal = new PdBaryDir(3);
	
	// cache for oriented angles
	private static PdBaryDir m_angleEdge = new PdBaryDir(3);
	private static double[] m_angleOriented = new double[2];
	private static PdBaryDir[] m_angleVectors = new PdBaryDir[2];

	// message
	private static final String errormsg = "Elements degenerated in element set.";

	/**
	 * Creates a geodesic representation of the specified tangent vector.
	 * 
	 * @param geom information about geometry
	 * @param elemInd index of element
	 * @param dirVec tangential direction at the specified vertex of the element
	 * @param vertInd local index of vertex in element to point to (0..2)
	 * @param elementIndices empty array for returned indices of adjacent elements
	 * @param locIndOfElemEdges local indices of opposite edges (0..2)
	 * @return an array with barycentric directions on geodesic edge on the elements
	 * that are adjacent to the specified vertex
	 */
	public static PdBaryDir[] getGeodRepresentation(PgElementSet geom, int elemInd, PdBaryDir dirVec, int vertInd, PiVector elementIndices, PiVector locIndOfElemEdges) {
		if (geom == null) {
			PsDebug.warning("Missing geometry.");
			return null;
		}
		if (dirVec == null || dirVec.getSize()!= 3) {
			PsDebug.warning("Missing vector.");
			return null;
		}
		if (elemInd < 0 || elemInd >= geom.getNumElements()) {
			PsDebug.warning("Invalid element.");
			return null;
		}
		if (vertInd < 0 || vertInd >= 3) {
			PsDebug.warning("Invalid vertex.");
			return null;
		}

		// compute vertex star
		final PgVertexStar star = new PgVertexStar();
		star.makeVertexStar(geom, geom.getElement(elemInd).m_data[vertInd], elemInd);
		elementIndices.setSize(star.getElement().getSize());
		elementIndices.copy(star.getElement());

		// prepare data structure
		final PdBaryDir[] geodVector = new PdBaryDir[star.getSize()];

		
		// length of precomputed vector
		final double norm = norm(geom, elemInd, dirVec, true);
		if (norm < m_eps) {
			// prepare output
			for (int i = 0; i < geodVector.length; i++)
				geodVector[i] = new PdBaryDir(0.0, 0.0, 0.0);
			return geodVector;
		}

		final PdVector vertAngles = new PdVector();

		// angle sum
		double angleSum = getVertexAngles(star, geom, vertAngles);
		// angle gap of an open star
		final double angleSumClosed = 2.0 * Math.PI - angleSum;
		if (!star.isClosed())
			angleSum = 2.0 * Math.PI;
		
		// insert geodesic vector on first element of star
		final int firstElemInd = star.getFirstElemInd();
		
		// auxiliary data structures
		final PdBaryDir edge = new PdBaryDir(3);

		// load local index of geodesic
		edge.m_data[vertInd] = 1;
		edge.m_data[(vertInd + 1) % 3] = 0;
		edge.m_data[(vertInd + 2) % 3] = -1;

		// get oriented angle of direction to local geodesic (in range [0, 2 * Math.PI]
		double cosOfOriAngle = scalar(geom, elemInd, dirVec, edge, false) / norm;
		final double localNorm = norm(geom, elemInd, edge, false);
		if (localNorm < m_eps) {
			PsDebug.warning("Edges degenerated in element set.");
			return null;
		}
		cosOfOriAngle /= localNorm;

		// clamp against rounding errors before acos, e.g. cosOfOriAngle=1.0000000000000002
		if (cosOfOriAngle > 1.0)
			cosOfOriAngle = 1.0;
		else if (cosOfOriAngle < -1.0)
			cosOfOriAngle = -1.0;

		double	orientedAngle = Math.acos(cosOfOriAngle);
		if (dirVec.m_data[(vertInd + 1) % 3] > 0.0)
			orientedAngle = 2.0 * Math.PI - orientedAngle;

		// save precomputed vector
		geodVector[firstElemInd] = new PdBaryDir(3);
		geodVector[firstElemInd].copy(dirVec);
		
		// save local geometry indices for computation of angles
		locIndOfElemEdges.setSize(star.getVertexLocInd().getSize());
		locIndOfElemEdges.copy(star.getVertexLocInd());

		// traverse star of vertex
		double rotatedAngle = 0.0;

		// traverse elements of star of vertex in positive direction
		PdBaryDir geodVecEdges = new PdBaryDir(3), geodVecEdgesNew = new PdBaryDir(3);
		for (int i = firstElemInd + 1; i < firstElemInd + star.getSize(); i++) {
			// get recent and new element index
			final int j = i % star.getSize();
			final int kOld = j;
			// This fires once, when the traversal wraps from the last star element to index 0. It
			// is where an open star has its gap, so the gap is added to the rotation there.
			if (!star.isClosed() && i == star.getSize())
				rotatedAngle += angleSumClosed;

			// geometric information of local vertex
			final int k = locIndOfElemEdges.m_data[j];

			// compute local edge vector
			edge.m_data[k] = -1.0;
			edge.m_data[(k + 1) % 3] = 1.0;
			edge.m_data[(k + 2) % 3] = 0; 

			// normalize edge
			final double normEdges = norm(geom, elementIndices.m_data[kOld], edge, false);
			if (normEdges < m_eps) {
				PsDebug.warning("Edges degenerated in element set.");
				return null;
			}
			edge.multScalar(1.0 / normEdges);

			// second edge adjacent to vertex
			final PdBaryDir vecLoc = new PdBaryDir(3);
			vecLoc.m_data[k] = -1.0;
			vecLoc.m_data[(k + 1) % 3] = 0;
			vecLoc.m_data[(k + 2) % 3] = 1; 

			// project second edge on first edge and substract result
			final PdBaryDir normD = new PdBaryDir(3);
			normD.copy(edge);
			normD.multScalar(-1.0 * scalar(geom, elementIndices.m_data[kOld], vecLoc, edge, false));
			normD.m_data[0] += vecLoc.m_data[0];
			normD.m_data[1] += vecLoc.m_data[1];
			normD.m_data[2] += vecLoc.m_data[2];

			// normalize normal vector
			final double normNorm = norm(geom, elementIndices.m_data[kOld], normD, false);
			if (Math.abs(normNorm) < m_eps) {
				PsDebug.warning("Edges degenerated in geometry.");
				return null;
			}
			normD.multScalar(1.0 / normNorm);

			// compute rotation of geodesic vector
			final double theta = angleSum / 2.0 - rotatedAngle - orientedAngle;
			geodVecEdgesNew = new PdBaryDir(3);
			geodVecEdgesNew.copy(edge);
			geodVecEdgesNew.multScalar(Math.cos(theta));
			geodVecEdges.copy(normD);
			geodVecEdges.multScalar(Math.sin(theta));
			geodVecEdgesNew.m_data[0] += geodVecEdges.m_data[0];
			geodVecEdgesNew.m_data[1] += geodVecEdges.m_data[1];
			geodVecEdgesNew.m_data[2] += geodVecEdges.m_data[2];

			// scale resulting vector to length of input vector
			geodVecEdgesNew.multScalar(norm);
			geodVector[j] = new PdBaryDir(3);
			geodVector[j].copy(geodVecEdgesNew);

			// add added rotated angle
			rotatedAngle += vertAngles.m_data[j];
		}

		// return result
		return geodVector;
	}

	/**
	 * Projects a point in ambient space onto the closest point of the element set.
	 * @param geom
	 * @param vector the given point in ambiend space
	 * @param output on return the closest barycentric point
	 * @return if <code>output</code> is not null the computed barycentric point, else a new barycentric point
	 */
	public static PdBary projectOntoElementSet(PgElementSet geom, PdVector vector,  PdBary output) {
		
		// check output parameter
    	if (output == null)
    		output = new PdBary(3);
    	else
    		output.setSize(3);

		final int numElements = geom.getNumElements();
		double minDist = Double.POSITIVE_INFINITY;
		final PdBary cand = new PdBary(3);
		final PdVector candNormal = new PdVector(3);
		// The distance to the element plane never exceeds the true distance to the element. So any
		// element whose plane is at least minDist away is skipped without projecting.
		for (int i = 0; i < numElements; i++) {
			// check distance to element plane against precomputed distance
			double dist = Math.abs(PuVectorGeom.distOfPointToPlane(vector, geom.getVertex(geom.getElement(i).m_data[0]), geom.getElementNormal(i)));
			if (dist >= minDist)
				continue;
			else {
				// compute projection onto element
				projectOntoElement(geom, i, vector, cand);
				// A projection that lands inside already has the plane distance as its true
				// distance. Only outside points are clamped and measured again in ambient space.
				if (!cand.isInside()) {
					// compute projection onto element
					cand.projectToInside();
					// retrieve vector
					cand.getVertex(candNormal, geom.getVertex(geom.getElement(i).m_data[0]), geom.getVertex(geom.getElement(i).m_data[1]), geom.getVertex(geom.getElement(i).m_data[2]));
					// compute (real!) distance
					dist = candNormal.dist(vector);
				}
				if (dist < minDist) {
					minDist = dist;
					output.copy(cand);
				}
			}
		}
		
		// Null results only when no element improved on infinity, for example an empty element
		// set.
		if (minDist == Double.POSITIVE_INFINITY)
			return null;
		else
			return output;
	}
	
	/**
	 * Creates barycentric point that lies on the specified vertex of the specified element.
	 * 
	 * @param elemInd element index
	 * @param vertInd local vertex index (0..2)
	 * @return Barycentric coordinates of the specified vertex
	 */
	public static PdBary newVertexBary(int elemInd, int vertInd) {
		final PdBary bary = new PdBary(3);
		bary.setElementInd(elemInd);
		bary.m_data[0] = 0.0;
		bary.m_data[vertInd] = 1.0;
		return bary;
	}

	/**
	 * Computes norm of a tangent vector specified by barycentric coordinates on a specified triangle of a geometry.
	 * 
	 * @param geom geometry to use
	 * @param elemInd index of element
	 * @param dirVec vector to compute norm
	 * @return norm of vector
	 */
	public static double norm(PgElementSet geom, int elemInd, PdBaryDir dirVec, boolean forceRecompute) {
		double[] vi, vj, vk;
		final double norm;

		if (elemInd < 0 || elemInd >= geom.getNumElements()) {
			PsDebug.warning("Not a valid element index " + elemInd + ".");
			return 0.0;
		}
			
		// use cached values if possible
		if (forceRecompute || !(m_prevGeom == geom && m_prevElement == elemInd)) {
			// get vector indices of vertices of current element in geometry
			final PiVector ik = geom.getElement(elemInd);
			
			// get coordinates of vertices in the current element in the current geometry
			vi = geom.getVertex(ik.m_data[0]).m_data;
			vj = geom.getVertex(ik.m_data[1]).m_data;
			vk = geom.getVertex(ik.m_data[2]).m_data;
	
			// compute the three metric components on the element
			double l0 = 0;
			double l1 = 0;
			double l2 = 0;
	
			// get dimension of geometry
			final int dim = geom.getDimOfVertices();	

			// squared edge lengths
			for (int j = 0; j < dim; j++) {
				final double xx0 = vj[j] - vk[j];
				final double xx1 = vk[j] - vi[j];
				final double xx2 = vi[j] - vj[j];
				
				l0 += xx0 * xx0;
				l1 += xx1 * xx1;
				l2 += xx2 * xx2;
			}
			
			// This builds the element metric from the squared edge lengths, where l0 is the length
			// opposite vertex 0. For a direction whose coordinates sum to zero, |v|^2 = x^2*m_xx +
			// y^2*m_yy + z^2*m_zz. For example, take the unit right triangle (0,0),(1,0),(0,1):
			// l0=2, l1=1, l2=1, lh=2, so m_xx=0, m_yy=1, m_zz=1. Then v=(-1,1,0) has norm 1, which
			// is edge p0->p1. The formula only holds for directions, not for points.
			final double lh = 0.5 * (l0 + l1 + l2);
			PwBary.m_xx = lh - l0;
			PwBary.m_yy = lh - l1;
			PwBary.m_zz = lh - l2;
			PwBary.m_prevGeom = geom;
			PwBary.m_prevElement = elemInd;
		}

		final double x = dirVec.m_data[0];
		final double y = dirVec.m_data[1];
		final double z = dirVec.m_data[2];
		final double vvLocal = x * x * PwBary.m_xx + y * y * PwBary.m_yy + z * z * PwBary.m_zz;
		if (vvLocal > 0.0)
			norm = Math.sqrt(vvLocal);
		else
			norm = 0.0;
		return norm;
	}

	/**
	 * Gets barycentric description of a point that is defined w.r.t. a specified element on another element if possible
	 *  (this is only possible if the point lies on a vertex or edge of the given element).
	 * This method serves a convenience if references to vertices/edges are used and should be described w.r.t. another element.
	 * 
	 * @param geom information about geometry
	 * @param bary point in barycentric coordinate system referecing to a geometry element
	 * @param otherElemInd new index of element to describe same point. On return the bary description referes to this element
	 * on vertex: find appropriate vertex and reference to that
	 * on edge: if edge (index=bary.m_data[i]) is inner edge, reference to same edge in other element
	 * @return true if the point could be described w.r.t. the other element
	 */
	public static boolean makeBaryDescription(PgElementSet geom, PdBary bary, int otherElemInd, double eps) {
		if (bary.getElementInd() == otherElemInd)
			return true;
		
		/*
		 * is point on vertex
		 */
		int vert = bary.isOnVertex(eps);
		if (vert >= 0) {
			// get global vertex index
			final int vertInd = geom.getElement(bary.getElementInd()).m_data[vert];
			
			// find vertex in another element
			final int localInd = geom.getElement(otherElemInd).getIndexOf(vertInd);

			if (localInd < 0)
				return false;
			
			// that's all
			bary.set(otherElemInd, 0.0, 0.0, 0.0);
			bary.m_data[localInd] = 1.0;
			
			return true;
		}
		
		/*
		 * is point on edge
		 */
		int edge = bary.isOnEdge(eps);	
		if (edge >= 0) {

			if (geom.getNeighbour(bary.getElementInd()).m_data[edge] != otherElemInd)
					return false;
					
			// treat as outer point
			bary.m_data[edge] = 0.0;
			PwBary.changeBarycentricOnEdge(geom, bary, edge);
			return true;
		}

		return false;
	}

	/**
	 * Projects a barycentric point on the closest point on the closest edge of its surrounding element that lies inside.
	 * Hence the point will be a vertex or edge point.
	 * 
	 * @param geom information about geometry
	 * @param bary point to project onto edge
	 */
	public static void projectToInside(PgElementSet geom, PdBary bary) {
		// get index of smallest entry in barycentric coordinate
		int ind = 2;
		while (bary.m_data[ind] >= 0.0)
			ind--;

		// seek also at another edge if point is not a vertex
		int otherInd = ind - 1;
		while (otherInd != -1 && bary.m_data[otherInd] >= 0.0)
			otherInd--;

		// project onto most appropriate edge
		PwBary.projectOntoElementEdge(geom, bary, ind);


		// project result to inside (prevents numerical aberrations)
		bary.projectToInside();

		// check if point lies on a vertex
		final int vertInd = PwBary.liesOnVertex(bary);

		if (otherInd != -1 && vertInd >= 0 && vertInd != ind && vertInd != otherInd) {
			PwBary.projectOntoElementEdge(geom, bary, otherInd);
			bary.projectToInside();
		}
	}

	/**
	 * Rotates first direction to second direction and computes oriented angle between both directions.
	 * Both directions are given w.r.t the surface
	 * @param geom the surface
	 * @param baryVector1 the source direction
	 * @param baryVector2 the target direction
	 * @param forceCompute compute norms again
	 * @return oriented angle between both directions
	 */
	public static double getOrientedAngleAtVertex(PgElementSet geom, int elemInd1, PdBaryDir baryVector1, int vertInd1, int elemInd2, PdBaryDir baryVector2, int vertInd2, boolean forceCompute) {
		PgVertexStar vs = new PgVertexStar();
		vs.makeVertexStar(geom, geom.getElement(elemInd1).getEntry(vertInd1), elemInd1);
		int vsSize = vs.getSize();
		PiVector vsElem = vs.getElement();
		
		boolean swap = false;
		int ind = 0;
		// if not closed, we may have swapped elements
		if (!vs.isClosed()) {
			// get positions of elements
			int e1= -1, e2= -1;
			for (int i = 0; i < vsSize; i++) {
				int val = vsElem.getEntry(i);
				if (val == elemInd1) 
					e1 = i;
				else if (val == elemInd2)
					e2 = i;
			}

			// check elements
			if (e1 == -1 || e2 == -1) {
				PsDebug.warning("wrong elem indices");
				return 0.0;
			}

			// check for swapping
			if (e2 < e1) {
				// swap input parameters
				swap = true;
				
				PdBaryDir baryVectorTmp = baryVector1;
				baryVector1 = baryVector2;
				baryVector2 = baryVectorTmp;

				int elemIndTmp = elemInd1;				
				elemInd1 = elemInd2;				
				elemInd2 = elemIndTmp;				

				int vertIndTmp = vertInd1;				
				vertInd1 = vertInd2;				
				vertInd2 = vertIndTmp;
				
				ind = e2;
			} else
				ind = e1;
			
		}

		// compute angles
		PdVector vertAngles = new PdVector();

		// angle sum
		double angleSum = getVertexAngles(vs, geom, vertAngles);
				
		double orientedAngle = 0.0;

		// part of angle before ind
		PdBaryDir dirVertEdgeTmp = new PdBaryDir(3);
		dirVertEdgeTmp.copy(PdBaryDir.TRIANGLE_EDGE[(vertInd1 + 1) % 3]);
		dirVertEdgeTmp.multScalar(-1.0);
		double angletmp1 = getOrientedAngle(geom, elemInd1, baryVector1, dirVertEdgeTmp, forceCompute);
		if (angletmp1 < 0)
			angletmp1 += 2 * Math.PI;
		
		orientedAngle += angletmp1;			
			
		// add all angles inbetween
		ind++;
		// default: rotate usual direction (positive orientation)
		while (ind < vsSize && vsElem.getEntry(ind) != elemInd2) {
			orientedAngle += vertAngles.getEntry(ind);
			ind++;
		}

		// add part of angle after ind
		angletmp1 = getOrientedAngle(geom, elemInd2, PdBaryDir.TRIANGLE_EDGE[(vertInd2 + 2) % 3], baryVector2, false);
		if (angletmp1 < 0)
			angletmp1 += 2 * Math.PI;
		
		orientedAngle += angletmp1 ;			

		// After a swap, the sum was measured from the second to the first direction, so it is
		// negated. In both cases it is rescaled by 2*PI/angleSum to map the cone angle to a flat turn.
		// For example, with an angle sum of PI, PI/2 becomes PI.
		if (swap)
			orientedAngle *= -1;
		// correction, must sum orientedAngle to angleSum
		orientedAngle *= 2.0 * Math.PI / angleSum;
			
		return orientedAngle;
	}

	/**
	 * Computes, for each element of the vertex star around the specified corner, the accumulated angle
	 * from the specified direction. The elements are listed starting at the element of the direction.

	 * @param geom information about geometry
	 * @param elemInd index of element
	 * @param bary barycentric direction
	 * @param vertInd local vertex index of corner (0..2)
	 * @param elementIndices empty array for returned indices of adjacent elements
	 * @param locIndOfElemEdges local indices of opposite edges (0..2)
	 * @param orthDist empty array for returned accumulated angles per element of the star
	 * @return value of geometric angle sum at vertex
	 */
	public static double getTransRepresentationValues(PgElementSet geom, int elemInd, PdBaryDir bary, int vertInd, PiVector elementIndices, PiVector locIndOfElemEdges, PdVector orthDist) {
		if (geom == null) {
			PsDebug.warning("Missing geometry.");
			return 0;
		}
		if (bary == null || bary.getSize()!= 3) {
			PsDebug.warning("Missing vector.");
			return 0;
		}
		if (elemInd < 0 || elemInd >= geom.getNumElements()) {
			PsDebug.warning("Invalid element.");
			return 0;
		}

		// compute vertex star
		final PgVertexStar star = new PgVertexStar();
		star.makeVertexStar(geom, geom.getElement(elemInd).m_data[vertInd], elemInd);

		final int firstElemInd = star.getFirstElemInd();

		// rotate element indices and global vertex indices
		final int starSize = star.getElement().getSize();
		locIndOfElemEdges.setSize(starSize);
		elementIndices.setSize(starSize);
		for (int i = 0; i < starSize; i++) {
			elementIndices.setEntry(i, star.getElement().getEntry((i + firstElemInd) % starSize));
			locIndOfElemEdges.setEntry(i, star.getVertexLocInd().getEntry((i + firstElemInd) % starSize));
		}
		
		// compute vertAngles
		PdVector vertAngles = new PdVector();
		
		// angle sum
		double angleSum = getVertexAngles(star, geom, vertAngles);
		double angleSumClosed = 2.0 * Math.PI - angleSum;
		if (!star.isClosed()) {
			angleSum = 2.0 * Math.PI;
		}

		/*
		 * calc angle between the first edge (corner vertInd to opposite edge (vertInd+2) %3) and argument vector
		 */
		PdBaryDir opposite = new PdBaryDir(3);
		opposite.m_data[vertInd] = -1.0;
		opposite.m_data[(vertInd+1)%3] = 0.0;
		opposite.m_data[(vertInd+2)%3] = 1.0;
		
		double currAngle = 0.0;
		double length = PwBary.norm(geom, elemInd, bary, true);
		if (length >= PwBary.m_eps)
			currAngle = getOrientedAngle(geom, elemInd, bary, opposite, false);
		
		orthDist.setSize(starSize);
		// Entry 0 stacks the direction's offset on the angles of all other elements (angleSum
		// minus its own corner). Later entries accumulate from currAngle, with the open star gap
		// added at the wrap.
		orthDist.setEntry(0, angleSum - vertAngles.m_data[firstElemInd] + currAngle);
		
		// traverse elements of star of vertex in positive direction
		for (int i = firstElemInd + 1; i < firstElemInd + star.getSize(); i++) {
			// get recent and new element index
			int j = i % star.getSize();
			
			// consider angle gap of open stars
			if (!star.isClosed() && i == star.getSize()) {
				currAngle += angleSumClosed;
			}
			
			orthDist.setEntry(i - firstElemInd, currAngle);
			currAngle += vertAngles.m_data[j];
		}

		return angleSum;
	}

	/**
	 * Translates the vertices of the given polygon along straightest geodesics on its geometry.
	 * 
	 * @param poly input and result data structure
	 * @param startingDirections starting tangent directions at polygon vertices
	 * @param startingElementIndices indices of elements where starting tangent directions should live
	 * @param angleLengthRatios scale factors of the starting tangent directions
	 */
	public static void translatePolygonOnElementSet(PgPolygonOnElementSet poly, PdBaryDir[] startingDirections, PiVector startingElementIndices, PdVector angleLengthRatios) {
		// get poly info
		final PgElementSet geom = poly.getGeometry();
		final PnStraightestGeodesic sg = new PnStraightestGeodesic(geom, false);
		final int numVertices = poly.getNumVertices();

		// barycentric positions of polygon vertices
		final PdBary[] bary = poly.getVertexBary();
		
		// cache for transitions and transformations
		final PdBary myBaryCache = new PdBary(3);
		final PdBaryDir myBaryDirCache = new PdBaryDir(3);

		// transport vectors
		for (int i = 0; i < numVertices; i++) {
			// get starting vector data
			int sind = startingElementIndices.getEntry(i);
			PdBary startBary;

			// we need to transform bary to different element
			if (sind != bary[i].m_elementInd) {
				startBary = myBaryCache;

				// check validity of starting data
				if (sind < 0)
					continue;

				if (!transformBary(geom, bary[i].m_elementInd, bary[i], sind, startBary)) {
					PsDebug.warning("incompatible vector field and polygon");
					return;
				}
			 } else {
				// there is no transformation
				startBary = bary[i];
			}

			// translate each vertex and modify m_vertexBary of result
			myBaryDirCache.multScalar(startingDirections[i], angleLengthRatios.getEntry(i));
			sg.eval(startBary, myBaryDirCache, bary[i]);

		}
		
	}

	/**
	 * Computes the barycentric point that represents the specified vertex w.r.t. the specified element.
	 * 
	 * @param geometry the geometry with the elements
	 * @param index the global index of the vertex
	 * @param elementIndex the index of the element
	 * @return the barycentric point
	 */
	public static PdBary vertexToBary(PgElementSet geometry, int index, int elementIndex) {
		int idx = geometry.getElement(elementIndex).getIndexOf(index);
		if (idx < 0) {
			PsDebug.warning("Given element is not adjacent to vertex");
			return null;
		}
		PdBary ret = new PdBary(3);
		ret.set(elementIndex, 0, 0, 0);
		ret.m_data[idx] = 1.0f;
		return ret;
	}

	/**
	 * Converts the given barycentric position that may be a vertex or edge point in a barycentric representataions w.r.t all elements that are incident to the point.
	 * If bary is not a vertex or edge point, then the result has the same barycentric point as bary.
	 * @param geom the geometry
	 * @param bary the barycentric position
	 * @param eps allowed diviation to be vertex
	 * @return the new barycentric representations
	 */
	public static PdBary[] getBaryDescriptions(PgElementSet geom, PdBary bary, double eps) {
		int vIndex = bary.isOnVertex(eps);
		if (vIndex >= 0) {
			// bary is on a vertex

			// create vertex star
			PgVertexStar star = new PgVertexStar();
			star.makeVertexStar(geom, geom.getElement(bary.getElementInd()).m_data[vIndex], bary.getElementInd());

			// get star array of adjacent elements and local indices
			PiVector locInd = star.getVertexLocInd();
			PiVector elems = star.getElement();

			PdBary[] ret = new PdBary[locInd.getSize()];
			for (int i = 0; i < ret.length; i++)
				ret[i] = PwBary.newVertexBary(elems.m_data[i], locInd.m_data[i]);
			
			return ret;
		} else {
			int eIndex = -1;
			for (int i = 0; i < 3; i++)
				if (Math.abs(bary.m_data[i]) < eps)
					eIndex = i;

			if (eIndex < 0) {
				PdBary[] ret = new PdBary[1];
				ret[0] = new PdBary(3);
				ret[0].copy(bary);
				return ret;
			} else {
				
				PdBary[] ret = new PdBary[2];
				ret[0] = new PdBary(3);
				ret[0].copy(bary);
	
				ret[1] = new PdBary(3);
				ret[1].copy(bary);
				changeBarycentricOnEdge(geom, ret[1], eIndex);
				
				return ret;
			}
		}
	}

	/**
	 * Projects a barycentric point on an edge of a triangle.
	 * 
	 * @param geom information about geometry
	 * @param bary point to project onto edge, on return the location of bary on edge
	 * @param edgeInd index of edge [0..2]
	 */
	public static void projectOntoElementEdge(PgElementSet geom, PdBary bary, int edgeInd) {
		// save indices in element of vertices defining the edge
		final int localInd0 = edgeInd;
		final int localInd1 = (edgeInd + 1)%3;
		final int localInd2 = (edgeInd + 2)%3;

		// save element indices of projection edge
		final int i0 = geom.getElement(bary.getElementInd()).m_data[localInd1];
		final int i1 = geom.getElement(bary.getElementInd()).m_data[localInd2];
		
		// get form
		final PdVector v0 = geom.getVertex(geom.getElement(bary.getElementInd()).m_data[localInd0]);
		final PdVector v1 = geom.getVertex(i0);
		final PdVector v2 = geom.getVertex(i1);

		// get scalar products
		final double dtp0 = bary.m_data[localInd0] * PdVector.dot(v1, v2, v0) + bary.m_data[localInd2] * PdVector.dot(v1, v2, v2);
		final double dtp1 = PdVector.sqrDist(v1, v2);
		
		// assure non null division
		if (dtp1 <= m_eps) {
			// edge degenerated, should not occur
			PsDebug.warning("Degenerated triangle");
			return;
		}

		final double factor = dtp0 / dtp1;
		bary.m_data[localInd0] = 0.0;
		bary.m_data[localInd1] = 1.0 - factor;			
		bary.m_data[localInd2] = factor;			
	}


	/**
	 * Projects an existing PdBary pb on facet given by edgeInd.
	 * Assume that this is an inner triangle.
	 * @param edgeInd facet on which barycentric coordinate system should be projected [0..2]
	 */
	public static void projectOntoElementEdge(int edgeInd, PdBary pb) {
		int ind0 = edgeInd;									// indices of vertices
		int ind1 = (edgeInd + 1) % 3;
		int ind2 = (edgeInd + 2) % 3;

		// the projection [0 0 -x]
		pb.m_data[ind0] = 0.0;

		// the positive rest
		double sum = 1.0 / (pb.m_data[ind1] + pb.m_data[ind2]);
		pb.m_data[ind1] *= sum;								// remaining barycentric coordinates get normalized to 1.0 too 
		pb.m_data[ind2] *= sum;

		// last check
		if (pb.m_data[ind1] < 0.0) {
			pb.m_data[ind1] = 0.0;
			pb.m_data[ind2] = 1.0;			
		} else if (pb.m_data[ind2] < 0.0) {
			pb.m_data[ind2] = 0.0;
			pb.m_data[ind1] = 1.0;			
		}

		// result is always inside
		pb.projectToInside();
	}
	
	/**
	 * Rotates the specified vector of a point on an edge, continuing in the neighbour element if the rotation
	 * crosses the edge.
	 * 
	 * @param geom information about surface
	 * @param srcElemInd source element index
	 * @param bary input vector
	 * @param edgeLoc local index of the edge the point lies on
	 * @param rotVec output result of rotation
	 * @param origBary point on the edge, on return described in the neighbour if the rotation continued there
	 * @param angle angle to rotate in radians
	 * @param force recompute cached element metric
	 * @return index of element of the rotated vector, or -1 if there is no neighbour or edges are degenerated
	 */
	public static int rotateAtEdge(PgElementSet geom, int srcElemInd, PdBaryDir bary, int edgeLoc, PdBaryDir rotVec, PdBary origBary, double angle, boolean force) {
		// normalize the angle
		while (angle < 0)
			angle += 2 * Math.PI;
		while (angle > 2 * Math.PI)
			angle -= 2 * Math.PI; 
		
		// get oriented angle of direction to local geodesic (in range [0, 2 * Math.PI]
		PdBaryDir edge =  new PdBaryDir(3);
		edge.copy(PdBaryDir.TRIANGLE_EDGE[edgeLoc]);
		edge.multScalar(-1);

		double origOrientedAngle = getOrientedAngle(geom, srcElemInd, bary, edge, force);
		
		if (origOrientedAngle < 0)
			origOrientedAngle += 2 * Math.PI;

		// need to rotate in next element
		if (angle - origOrientedAngle > 0 && angle - origOrientedAngle < Math.PI) {			
			// remaining angle to rotate in neighbour element
			final double phiOld = angle - origOrientedAngle;

			// determine neighbour of srcElem
			final int newElemInd = geom.getNeighbour(srcElemInd).m_data[edgeLoc];
			if (newElemInd == -1)
				return newElemInd;

			// local index of the opposite vertex in the neighbour element
			final int orientation = geom.getOppVertexLocInd(srcElemInd, edgeLoc);

			// rotate remaining angle starting at the shared edge
			rotateInElement(geom, newElemInd, PdBaryDir.TRIANGLE_EDGE[orientation], phiOld, rotVec, false);
			// set rotated vector to vector length of original vector
			final double len1 = PwBary.norm(geom, newElemInd, rotVec, false); 
			if (len1 < m_eps) {
				PsDebug.warning("degenerated edges");
				return -1;
			}
				
			rotVec.multScalar(1.0 / len1);
			
			// make vector again as long as before
			rotVec.multScalar(PwBary.norm(geom, srcElemInd, bary, false));

			// The edge point is rewritten into the neighbour's ordering so that origBary matches
			// the returned element. Its element index is left to the caller.
			changeBarycentricOnEdge(origBary, edgeLoc, orientation);

			return newElemInd;
		} else {
			// rotate in same element and return
			rotateInElement(geom, srcElemInd, bary, angle, rotVec, false);
			
			return srcElemInd;
		}

	}

	/**
	 * Determines if a given barycentric position lies on an edge of the element.
	 * @param bary barycentric position
	 * @return local index of edge [0..2] if point lies on an edge, else -1
	 */
	public static int liesOnEdge(PdBary bary) {
		if (bary == null) {
			PsDebug.warning("missing bary position");
			return -1;
		}

		int size = bary.getSize();
		int numOfZero = 0;
		int zeroPos = -1;
		// Exactly one near-zero entry marks an edge. Two near-zero entries form a vertex, and this
		// returns -1 for it.
		for (int i = size - 1; i >= 0; i--) {
			if (Math.abs(bary.m_data[i]) < m_eps) {
				zeroPos = i;
				numOfZero++;
			}
		}		
		
		// is necessary and sufficient: at exactly one entry must be on boundary
		if (numOfZero == 1)
			return zeroPos;
		
		return -1;	
	}

	/**
	 * Gets flag if the specified direction shows inside of the triangle.
	 * 
	 * @param localDir local direction
	 * @param vertInd vertex index to test
	 * @return true if specified direction shows inside of element 
	 */
	public static boolean showsIntoElement(PdBaryDir localDir, int vertInd) {
		if (localDir == null || localDir.getSize() != 3) {
			PsDebug.warning("wrong direction");
			return false;
		}

		// At corner vertInd, an inward direction leaves that corner (entry 0 or less) and grows
		// the other two (entries 0 or more).
		if (localDir.m_data[vertInd] <= 0 && localDir.m_data[(vertInd + 1) % 3] >= 0 && localDir.m_data[(vertInd + 2) % 3] >= 0)
			return true;
		
		return false;
	}

	/**
	 * Converts direction vector in barycentric coordinates to vector in 3d (or higher dim) euclidian coordinate system.
	 * @param vector output parameter, if null a new vector is created
	 * @param geom the geometry
	 * @param localV the direction vector
	 * @return resulting vector of input parameter null then new vector
	 */
	public static PdVector getVector(PdVector vector, PgElementSet geom, PdBaryDir localV) {
		int elem = localV.getElementInd();
		if (elem < 0 || elem >= geom.getNumElements()) {
			PsDebug.warning("Element index out of bounds.");
			return null;
		}

		final PiVector indices = geom.getElement(elem);
		if (indices.getSize() != 3) {
			PsDebug.warning("Element is not a triangle."); 
			return null;
		}
		
		return PdBaryDir.getVector(vector, localV, geom.getVertex(indices.m_data[0]), geom.getVertex(indices.m_data[1]), geom.getVertex(indices.m_data[2]));
	}

	/**
	 * Converts barycentric coordinates to vector in 3d (or higher dim) euclidian coordinate system.
	 * @param vector output parameter, if null a new vector is created
	 * @param geom the geometry
	 * @param localV the vertex 
	 * @return resulting vector of input parameter null then new vector
	 */
	public static PdVector getVertex(PdVector vector, PgElementSet geom, PdBary localV) {
		int elem = localV.getElementInd();
		if (elem < 0 || elem >= geom.getNumElements()) {
			PsDebug.warning("Element index out of bounds.");
			return null;
		}

		final PiVector indices = geom.getElement(elem);
		if (indices.getSize() != 3) {
			PsDebug.warning("Element is not a triangle."); 
			return null;
		}
		
		return localV.getVertex(vector, geom.getVertex(indices.m_data[0]), geom.getVertex(indices.m_data[1]), geom.getVertex(indices.m_data[2]));
	}

	/**
	 * Converts barycentric coordinates to vector in 3d (or higher dim) euclidian coordinate system.
	 * @param vector output parameter, if null a new vector is created
	 * @param poly the polygon
	 * @param localV the vertex 
	 * @return resulting vector of input parameter null then new vector
	 */
	public static PdVector getVertex(PdVector vector, PgPolygon poly, PdBary localV) {
		int con = localV.getElementInd();
		if (con < 0 || con >=  poly.getNumEdges()) {
			PsDebug.warning("Edge index out of bounds.");
			return null;
		}

		final int size = poly.getNumVertices();
		if (size < 2) {
			PsDebug.warning("Polygon has less than two vertices."); 
			return null;
		}
		
		// (con+1)%size closes the polygon, so edge size-1 runs from the last vertex back to vertex
		// 0.
		return localV.getVertex(vector, poly.getVertex(con), poly.getVertex((con + 1) % size));
	}

	/**
	 * Computes the angle sum of all inner angles of a specified vertex and
	 * writes the value of each single angle to an array avoiding multiple computations.
	 * 
	 * @param vertexStar star of referenced vertex
	 * @param geom information about geometry
	 * @param angles on return contains angle values at vertex
	 * @return angle sum at specified vertex
	 */
	public static double getVertexAngles(PgVertexStar vertexStar, PgElementSet geom, PdVector angles) {
		// get vector star
		final PiVector elemInd = vertexStar.getElement();
		final PiVector locEdgeInd = vertexStar.getVertexLocInd();
		final int starSize = elemInd.m_data.length;

		if (angles == null) {
			angles = new PdVector(starSize);
		} else if (angles.m_data == null || angles.m_data.length != starSize){
			angles.setSize(starSize);
		}

		double sum = 0.0;
		// Only the first corner forces the metric to be rebuilt. Later calls refresh the cache
		// themselves whenever the element index changes.
		boolean forceCompute = true;		
		// for each element of the star
		for(int i = 0; i < starSize; i++) {
			// get edge locEdgeInd of recent vertex
			int k = locEdgeInd.m_data[i];

			// compute barycentric representation of first edge adjacent to vertex
			m_tmpEdge1.m_data[k] = -1;
			m_tmpEdge1.m_data[(k + 1) % 3] = 1;
			m_tmpEdge1.m_data[(k + 2) % 3] = 0;

			// get second edge adjacent to vertex
			m_tmpEdge2.m_data[k] = -1;
			m_tmpEdge2.m_data[(k+1)%3] = 0;
			m_tmpEdge2.m_data[(k+2)%3] = 1;

			double cosAngle = scalar(geom, elemInd.m_data[i], m_tmpEdge1, m_tmpEdge2, forceCompute);
			// reset forceCompute
			if (forceCompute)
				forceCompute = false;

			cosAngle /= norm(geom, elemInd.m_data[i], m_tmpEdge1, forceCompute);
			cosAngle /= norm(geom, elemInd.m_data[i], m_tmpEdge2, forceCompute);
			
			// clamp against rounding errors before acos, e.g. cosAngle=1.0000000000000002
			if (cosAngle > 1.0)
				cosAngle = 1.0;
			else if (cosAngle < -1.0)
				cosAngle = -1.0;

			final double angle = Math.acos(cosAngle);			
			angles.m_data[i] = angle;
			sum += angle;
		}

		return sum;
	}

	/**
	 * Projects a vertex on a polygon and gives the barycentric coordinates of this points, also the edge containing this point is given.
	 * @param pt input vector which should be projected
	 * @param poly on which the vertex pt should be projected
	 * @param baryResult empty bary coordinate for return, has element index of recent edge
	 * @return squared distance from pt to poly
	 */
	public static double projectOntoPolygon(PdVector pt, PgPolygon poly, PdBary baryResult) {
		// loop over all edges for minimization

		int numEdges = poly.getNumEdges();
		int numVertices = poly.getNumVertices();
		// Squared distances are compared, and the minimum is returned squared. With no edges,
		// Double.MAX_VALUE is returned and baryResult stays unchanged.
		double minDist = Double.MAX_VALUE;
		PdBary tmpBary = new PdBary(2);
		PdVector tmpVector = new PdVector(3);
		PdVector v1, v2;
		for (int i = 0; i < numEdges; i++) {
			v1 = poly.getVertex(i);
			v2 = poly.getVertex((i + 1) % numVertices);
			
			PdBary.getBary(tmpBary, pt, v1, v2);
			tmpBary.projectToInside();
			
			tmpBary.getVertex(tmpVector, v1, v2);
			double dist = tmpVector.sqrDist(pt);
			
			if (dist < minDist) {
				minDist =  dist;
				baryResult.copy(tmpBary);
				baryResult.setElementInd(i);
			}
		}
		return minDist;
	}

	/**
	 * Computes unit normal directions at the vertices of a polygon on an element set.
	 * At inner vertices the direction bisects the angle between the adjacent edges,
	 * at the first and last vertex the edge direction is rotated by PI/2.
	 * 
	 * @param poly	input polygon
	 * @param normalVecs	output array of normal directions, created if null or of wrong length
	 * @param indices	on return the element indices of the normal directions
	 * @return normal directions at all vertices, or null if the polygon is invalid or degenerated to a point
	 */
	public static PdBaryDir[] computeNormals(PgPolygonOnElementSet poly, PdBaryDir[] normalVecs, PiVector indices) {
		// init input parameter
		final int size = poly.getNumVertices();
		if (normalVecs == null || normalVecs.length != size) {
			normalVecs = new PdBaryDir[size];
			for (int i = 0; i < size; i++) {
				normalVecs[i] = new PdBaryDir(3);
			}
		}
		if (indices == null)
			indices = new PiVector(size);
		else if (indices.getSize() != size)
			indices.setSize(size);
		
		// polygon is degenerated
		if (size < 2) {
			if (size == 1)
				normalVecs[0].setZero();
			return normalVecs;
		}
		
		// needed data structures
		final PgElementSet geom = poly.getGeometry();
		final PdBary b1 = new PdBary(3);
		final PdBary b2 = new PdBary(3);
		final PdBary b3 = new PdBary(3);
		final PdBary b4 = new PdBary(3);
		PdBaryDir dir = new PdBaryDir(3);
		PdBaryDir dir2 = new PdBaryDir(3);

		// compute first normal vector
		int e1, ind;
		int lastInd = size -1;
		double len;
		ind = 0;
		// Coincident vertices are skipped until a nonzero direction is found. forceRecompute is
		// true only for the first pair, and later norms reuse or refresh the cache by element
		// index.
		do {
			ind++;
			e1 = PwBary.equalizeElementIndex(poly, 0, ind, b1, b2);
			dir.sub(b2, b1);
			if (e1 == -1) {
				PsDebug.warning("vertices must have common elements - wrong PgPolygonOnElementSet");
				return null;
			}
			len = PwBary.norm(geom, e1, dir, ind == 1);
		} while (ind < (size - 1) && len < m_eps);
		
		// if vertices lie in one point, cancel calculation of normals
		if (len < m_eps) {
			PsDebug.warning("polygon is degenerated to point");
			return null;
		}
		
		int vertLoc, edgeLoc, rotElem;
		if ((vertLoc = PwBary.liesOnVertex(b1)) != -1) {
			// rotate at vertex
			rotElem = PwBary.rotateAtVertex(geom, e1, vertLoc, dir, normalVecs[0], b1, Math.PI/2);
			if (rotElem < 0) {
				PwBary.rotateInElement(geom, e1, dir, Math.PI / 2, normalVecs[0], true); 
				rotElem = e1;
			}
			indices.setEntry(0, rotElem);
		} else if ((edgeLoc = PwBary.getEdgeIndex(b1)) != -1) {
			rotElem = PwBary.rotateAtEdge(geom, e1, dir, edgeLoc, normalVecs[0], b1, Math.PI/2, true);
			if (rotElem < 0) {
				PwBary.rotateInElement(geom, e1, dir, Math.PI / 2, normalVecs[0], false); 
				rotElem = e1;
			}
			indices.setEntry(0, rotElem);
		} else {
			PwBary.rotateInElement(geom, e1, dir, Math.PI / 2, normalVecs[0], true); 
			indices.setEntry(0, e1);
		}
	
		// in case of degenerating vertices and close poly
		// copy same direction to degenerated vertices
		for (int i = 1; i < ind; i++) {
			indices.setEntry(i, indices.getEntry(0));
			normalVecs[i].copy(normalVecs[0]);
		}
		
		// traverse inner vertices of poly
		double angle;
		for (int i = ind; i < (size - 1); ) {
			// get index of points that faces same position in geometry
			lastInd = i;
			do {
				lastInd++;
				e1 = PwBary.equalizeElementIndex(poly, i, lastInd, b1, b2);
				dir.sub(b2, b1);
				if (e1 == -1) {
					PsDebug.warning("vertices must have common elements - wrong PgPolygonOnElementSet");
					return null;
				}
				
				len = PwBary.norm(geom, e1, dir, lastInd == 1);
			} while (lastInd < (size - 1) && len < m_eps);

			// remaining vertices coincide, treat current vertex as last vertex
			if (len < m_eps) {
				lastInd = i;
				break;
			}
			
			// compute index of neighbour
			int e2 = PwBary.equalizeElementIndex(poly, i, i - 1, b3, b4);
			dir2.sub(b4, b3);
			if (e2 == -1) {
				PsDebug.warning("vertices must have common elements - wrong PgPolygonOnElementSet");
				return null;
			}
			
			// check if vertex lies on a vertex of the geometry
			if ((vertLoc = PwBary.liesOnVertex(b1)) != -1) {
				// oriented angle between both edge directions at the vertex
				angle = PwBary.getOrientedAngleAtVertex(geom, e1, dir, vertLoc, e2, dir2, PwBary.liesOnVertex(b3), false);
				
				// rotate at vertex and rotate angle / 2 in e1
				rotElem = PwBary.rotateAtVertex(geom, e1, vertLoc, dir, normalVecs[i], b1, angle / 2);
				if (rotElem < 0) {
					PwBary.rotateInElement(geom, e1, dir, angle / 2, normalVecs[i], false); 
					rotElem = e1;
				}
				indices.setEntry(i, rotElem);
			} else if ((edgeLoc = PwBary.getEdgeIndex(b1)) != -1) {
				angle = PwBary.getOrientedAngleAtEdge(geom, e1, dir, edgeLoc, e2, dir2, getEdgeIndex(b3), false);

				// rotate at edge and rotate angle / 2 in e1
				rotElem = PwBary.rotateAtEdge(geom, e1, dir, edgeLoc, normalVecs[i], b1, angle / 2, false);
				if (rotElem < 0) {
					PwBary.rotateInElement(geom, e1, dir, angle / 2, normalVecs[i], false); 
					rotElem = e1;
				}
				indices.setEntry(i, rotElem);
			} else {
				angle = PwBary.getOrientedAngle(geom, e1, dir, dir2, false);
				// rotate by half of the oriented angle between both edge directions
				if (angle < 0)
					angle += 2 * Math.PI;
				
				angle /= 2;
				
				PwBary.rotateInElement(geom, e1, dir, angle, normalVecs[i], false); 
				indices.setEntry(i, e1);
			}

			//  in case of degenerating vertices
			// copy same direction to degenerated vertices
			for (int j = i + 1; j < lastInd; j++) {
				indices.setEntry(j, indices.getEntry(i));
				normalVecs[j].copy(normalVecs[i]);
			}
			
			// This is net i = lastInd: the next iteration starts at the first vertex that is not
			// coincident.
			i = lastInd - 1;
			i++; // increment since one point at least is tested here!
		}

		// compute last normal by rotating the direction to the previous vertex by -PI/2
		e1 = PwBary.equalizeElementIndex(poly, lastInd, lastInd - 1, b1, b2);
		dir.sub(b2, b1);
		if (e1 == -1) {
			PsDebug.warning("vertices must have common elements - wrong PgPolygonOnElementSet");
			return null;
		}
	
		if ((vertLoc = PwBary.liesOnVertex(b1)) != -1) {
			rotElem = PwBary.rotateAtVertex(geom, e1, vertLoc, dir, normalVecs[lastInd], b1, -Math.PI/2);
			if (rotElem < 0) {
				PwBary.rotateInElement(geom, e1, dir, -Math.PI / 2, normalVecs[lastInd], false); 
				rotElem = e1;
			}
			indices.setEntry(lastInd, rotElem);
		} else if ((edgeLoc = PwBary.getEdgeIndex(b1)) != -1) {
			rotElem = PwBary.rotateAtEdge(geom, e1, dir, edgeLoc, normalVecs[lastInd], b1, -Math.PI/2, false);
			if (rotElem < 0) {
				PwBary.rotateInElement(geom, e1, dir, -Math.PI / 2, normalVecs[lastInd], false); 
				rotElem = e1;
			}
			indices.setEntry(lastInd, rotElem);
		} else {
			PwBary.rotateInElement(geom, e1, dir, -Math.PI / 2, normalVecs[lastInd], false); 
			indices.setEntry(lastInd, e1);
		}

		// in case of degenerating vertices
		// copy same direction to degenerated vertices
		for (int j = lastInd + 1; j < size; j++) {
			indices.setEntry(j, indices.getEntry(lastInd));
			normalVecs[j].copy(normalVecs[lastInd]);
		}

		// Every normal is scaled to unit length in the metric of its own element. A degenerate one
		// is reported and left unscaled.
		for (int i = 0; i < size; i++) {
			double normLocal = PwBary.norm(geom, indices.getEntry(i), normalVecs[i], false);
			if (normLocal < m_eps) {
				PsDebug.warning("degenerated normal at position " + i);
			} else
				normalVecs[i].multScalar(1 / normLocal);
		}
		
		return normalVecs;
	}

	/**
	 * Describes a barycentric point that lies on a vertex or edge of element initialInd
	 * w.r.t. the adjacent element finalInd.
	 * @param geom information about geometry
	 * @param initialInd initial element index
	 * @param initialBary initial barycentric coordinates
	 * @param finalInd final element index
	 * @param finalBary output parameter for final barycentric coordinates
	 * @return true if transition was successful, else false
	 */
	public static boolean transformBary(PgElementSet geom, int initialInd, PdBary initialBary, int finalInd, PdBary finalBary) {
		if (finalInd < 0)
			return false;
		
		// is input barycentric coord. a vertex?
		int vertInd = PwBary.liesOnVertex(initialBary);
		
		if (vertInd != -1) {
			
			// point insists on a vertex of old element
			vertInd = geom.getElement(initialInd).getEntry(vertInd);
			
			// is result barycentric coord. adjacent
			PiVector iVec = geom.getElement(finalInd);
			if (iVec == null)
				return false; 
			
			// determine corner of barycentric coord.
			int thisVert = -1;
			for (int i = iVec.getSize() - 1; i >= 0; i--)
				if (iVec.getEntry(i) == vertInd) {
					thisVert = i;
					break;
				}
				
			if (thisVert == -1)
				return false;

			// copy transformed barycentric coordinate
			finalBary.copy(PdBary.TRIANGLE_VERTEX[thisVert]);
			finalBary.setElementInd(finalInd);

			return true;
		} else {
			// get edge index of current bary
			int edgeInd = PwBary.getEdgeIndex(initialBary);
			if (edgeInd == -1)
				return false;
			
			// final element must be the neighbour across this edge
			if (finalInd != geom.getNeighbour(initialInd).getEntry(edgeInd))
				return false;

			// describe the edge point in the neighbour element
			finalBary.copy(initialBary);
			changeBarycentricOnEdge(finalBary, edgeInd, geom.getOppVertexLocInd(initialInd, edgeInd));
			finalBary.setElementInd(finalInd);
			
			return true;
		}
	}

	/**
	 * Computes the difference of two barycentric points written in the same element.
	 * 
	 * @param geom information about geometry
	 * @param bary
	 * @param baryArg
	 * @param result difference written in the same element
	 * @return difference as bary dir written in the same element or null if error occurs
	 */
	public static PdBaryDir subBary(PgElementSet geom, PdBary bary, PdBary baryArg, PdBaryDir result) {
		if (PwBary.makeCommonBaryDescription(geom, bary, baryArg, m_eps)) {
			if (result == null)
				result = new PdBaryDir(bary.getSize());
				
			result.sub(bary, baryArg);
			return result;
		} else
			return null;
	}

	/**
	 * Gets the edge index for a baycentric coordinate. If the given bary is not on edge, -1 is returned.
	 * @param bary
	 * @return local index of the first zero coordinate, or -1
	 */
	public static int getEdgeIndex(PdBary bary) {
		int edgeInd = -1;

		// check if current node is on facet
		final int size = bary.getSize();
		// The first near-zero entry wins, so for a vertex point the lower of its two edges is
		// returned.
		for (int i = 0; i < size; i++) {
			if (bary.m_data[i] < m_eps && bary.m_data[i] > -m_eps) {
				edgeInd = i;
				break;
			}
		}
		return edgeInd;
	}

	/**
	 * Finds an element that contains both specified polygon vertices and writes their barycentric
	 * descriptions w.r.t. this element.
	 * 
	 * @param poly polygon on element set
	 * @param vertInd1 index of first polygon vertex
	 * @param vertInd2 index of second polygon vertex
	 * @param bary1 on return the description of the first vertex
	 * @param bary2 on return the description of the second vertex
	 * @return index of common element, or -1 if there is none
	 */
	public static int equalizeElementIndex(PgPolygonOnElementSet poly, int vertInd1, int vertInd2, PdBary bary1, PdBary bary2) {
		final PgElementSet geom = poly.getGeometry();
		final PiVector[] elements = geom.getElements();
		final PiVector[] neighbours = geom.getNeighbours();
		final int[] vertInd = {vertInd1, vertInd2};
		final PdBary[] bary = {bary1, bary2};
		final PiVector[] candidates = new PiVector[2];
		final PgVertexStar[] stars = new PgVertexStar[2];
		final int[] edgeInd = {-1, -1};

		// collect elements incident to each polygon vertex
		for (int k = 0; k < 2; k++) {
			candidates[k] = new PiVector();
			final int elemInd = poly.getVertexElemInd(vertInd[k]);
			final PdBary vertBary = poly.getVertexBary(vertInd[k]);
			final int vertLoc = PwBary.liesOnVertex(vertBary);
			if (vertLoc >= 0) {
				stars[k] = new PgVertexStar();
				stars[k].makeVertexStar(geom, elements[elemInd].m_data[vertLoc], elemInd);
				candidates[k].setSize(stars[k].getSize());
				candidates[k].copyArray(stars[k].getElement());
			} else if ((edgeInd[k] = PwBary.getEdgeIndex(vertBary)) != -1) {
				candidates[k].setSize(2);
				candidates[k].m_data[0] = elemInd;
				candidates[k].m_data[1] = neighbours[elemInd].m_data[edgeInd[k]];
			} else {
				candidates[k].setSize(1);
				candidates[k].m_data[0] = elemInd;
			}
		}

		// find common element
		final int[] pos = {-1, -1};
		int commonElem = -1;
		final int size1 = candidates[0].getSize();
		final int size2 = candidates[1].getSize();
		// Only the inner loop breaks, so a later outer index can overwrite an earlier match. -1
		// entries are skipped because they mark a missing neighbour on the boundary.
		for (int i = 0; i < size1; i++) {
			for (int j = 0; j < size2; j++) {
				if (candidates[0].m_data[i] == candidates[1].m_data[j] && candidates[0].m_data[i] != -1) {
					pos[0] = i;
					pos[1] = j;
					commonElem = candidates[0].m_data[i];
					break;
				}
			}
		}
		if (commonElem < 0)
			return -1;

		// describe both vertices w.r.t. the common element
		for (int k = 0; k < 2; k++) {
			if (pos[k] == 0 && stars[k] == null) {
				bary[k].copy(poly.getVertexBary(vertInd[k]));
			} else if (stars[k] != null) {
				bary[k].copy(PdBary.TRIANGLE_VERTEX[stars[k].getVertexLocInd().getEntry(pos[k])]);
			} else {
				bary[k].copy(poly.getVertexBary(vertInd[k]));
				changeBarycentricOnEdge(bary[k], edgeInd[k], geom.getOppVertexLocInd(poly.getVertexElemInd(vertInd[k]), edgeInd[k]));
			}
		}
		return commonElem;
	}

	/**
	 * Computes the oriented angle from the first to the second direction within the specified element.
	 * 
	 * @param geom information about geometry
	 * @param elemInd index of element
	 * @param dirVec1 first direction
	 * @param dirVec2 second direction
	 * @param forceRecompute recompute cached element metric
	 * @return oriented angle in [-PI, PI], or negative infinity if an edge or a direction is degenerated
	 */
	public static double getOrientedAngle(PgElementSet geom, int elemInd, PdBaryDir dirVec1, PdBaryDir dirVec2, boolean forceRecompute) {
		// Negative infinity marks a degenerate edge or direction. Callers that add 2*PI when the
		// result is negative keep an infinite value in that case.
		final double invalid = Double.NEGATIVE_INFINITY;

		// reference edge of element
		m_angleEdge.m_data[0] = 0.0;
		m_angleEdge.m_data[1] = -1.0;
		m_angleEdge.m_data[2] = 1.0;
		final double edgeNorm = norm(geom, elemInd, m_angleEdge, forceRecompute);
		if (edgeNorm < m_eps) {
			PsDebug.warning("Edges degenerated.");
			return invalid;
		}
		m_angleEdge.multScalar(1.0 / edgeNorm);

		m_angleVectors[0] = dirVec1;
		m_angleVectors[1] = dirVec2;
		for (int i = 0; i < 2; i++) {
			// angle of direction to reference edge
			m_angleOriented[i] = scalar(geom, elemInd, m_angleVectors[i], m_angleEdge, false);
			final double dirNorm = norm(geom, elemInd, m_angleVectors[i], false);
			if (dirNorm < m_eps) {
				PsDebug.warning("Vector degenerated no." + i + ".");
				if (m_angleVectors[i] != null)
					PsDebug.warning(m_angleVectors[i].toShortString());
				return invalid;
			}
			m_angleOriented[i] /= dirNorm;
			if (m_angleOriented[i] > 1.0)
				m_angleOriented[i] = 1.0;
			else if (m_angleOriented[i] < -1.0)
				m_angleOriented[i] = -1.0;
			m_angleOriented[i] = Math.acos(m_angleOriented[i]);

			// sign of first coordinate gives the orientation
			if (m_angleVectors[i].m_data[0] < 0.0)
				m_angleOriented[i] *= -1.0;
		}

		// normalize difference to [-PI, PI]
		double angle = m_angleOriented[1] - m_angleOriented[0];
		while (angle > Math.PI)
			angle -= 2.0 * Math.PI;
		while (angle < -Math.PI)
			angle += 2.0 * Math.PI;
		return angle;
	}

	/**
	 * Computes the scalar product of two tangent vectors specified by barycentric coordinates on a specified triangle of a geometry.
	 * 
	 * @param geom geometry to use
	 * @param elemInd index of element
	 * @param dirVec1 first vector
	 * @param dirVec2 second vector
	 * @param forceRecompute recompute cached element metric
	 * @return scalar product of both vectors
	 */
	public static double scalar(PgElementSet geom, int elemInd, PdBaryDir dirVec1, PdBaryDir dirVec2, boolean forceRecompute) {
		if (elemInd < 0 || elemInd >= geom.getNumElements()) {
			PsDebug.warning("Not a valid element index " + elemInd + ".");
			return 0.0;
		}

		// use cached values if possible
		if (forceRecompute || m_prevGeom != geom || m_prevElement != elemInd) {
			final PiVector ik = geom.getElement(elemInd);
			final PdVector vi = geom.getVertex(ik.m_data[0]);
			final PdVector vj = geom.getVertex(ik.m_data[1]);
			final PdVector vk = geom.getVertex(ik.m_data[2]);
			final int dim = vi.getSize();

			// squared edge lengths
			double l0 = 0;
			double l1 = 0;
			double l2 = 0;
			for (int j = 0; j < dim; j++) {
				final double xx0 = vj.m_data[j] - vk.m_data[j];
				final double xx1 = vk.m_data[j] - vi.m_data[j];
				final double xx2 = vi.m_data[j] - vj.m_data[j];

				l0 += xx0 * xx0;
				l1 += xx1 * xx1;
				l2 += xx2 * xx2;
			}

			final double lh = 0.5 * (l0 + l1 + l2);
			PwBary.m_xx = lh - l0;
			PwBary.m_yy = lh - l1;
			PwBary.m_zz = lh - l2;
			PwBary.m_prevGeom = geom;
			PwBary.m_prevElement = elemInd;
		}

		final double[] v = dirVec1.m_data;
		final double[] w = dirVec2.m_data;
		return v[0] * w[0] * PwBary.m_xx + v[1] * w[1] * PwBary.m_yy + v[2] * w[2] * PwBary.m_zz;
	}

	/**
	 * Creates a representation of the specified tangent vector on all elements adjacent to the specified vertex
	 * by projecting the vector in ambient space onto each element.
	 * 
	 * @param geom information about geometry
	 * @param elemInd index of element
	 * @param dirVec tangential direction at the specified vertex of the element
	 * @param vertInd local index of vertex in element (0..2)
	 * @param elementIndices empty array for returned indices of adjacent elements
	 * @param locIndOfElemEdges local indices of opposite edges (0..2)
	 * @return an array with barycentric directions on the elements adjacent to the specified vertex
	 */
	public static PdBaryDir[] getProjRepresentation(PgElementSet geom, int elemInd, PdBaryDir dirVec, int vertInd, PiVector elementIndices, PiVector locIndOfElemEdges) {
		if (geom == null) {
			PsDebug.warning("Missing geometry.");
			return null;
		}
		if (dirVec == null || dirVec.getSize()!= 3) {
			PsDebug.warning("Missing vector.");
			return null;
		}
		if (elemInd < 0 || elemInd >= geom.getNumElements()) {
			PsDebug.warning("Invalid element.");
			return null;
		}
		if (vertInd < 0 || vertInd >= 3) {
			PsDebug.warning("Invalid vertex.");
			return null;
		}

		// compute vertex star
		final PgVertexStar star = new PgVertexStar();
		star.makeVertexStar(geom, geom.getElement(elemInd).m_data[vertInd], elemInd);
		final int firstElemInd = star.getFirstElemInd();
		elementIndices.setSize(star.getElement().getSize());
		elementIndices.copy(star.getElement());
		locIndOfElemEdges.setSize(star.getVertexLocInd().getSize());
		locIndOfElemEdges.copy(star.getVertexLocInd());

		final PdBaryDir[] projVector = new PdBaryDir[star.getSize()];
		final PiVector[] elements = geom.getElements();
		final PdVector[] vertices = geom.getVertices();
		final int dim = geom.getDimOfVertices();

		// direction in ambient space
		final PdVector vec = new PdVector(dim);
		for (int j = 0; j < dim; j++)
			vec.m_data[j] = 0.0;
		for (int j = 0; j < dim; j++) {
			// The barycentric direction is mapped to ambient space as sum d_k*p_k, which is a pure
			// vector when the coordinates sum to zero. It is then projected into each other star
			// element, while the source element keeps the exact input.
			for (int k = 0; k < 3; k++)
				vec.m_data[j] += dirVec.m_data[k] * vertices[elements[elemInd].m_data[k]].m_data[j];
		}

		// project direction onto each element of the star
		for (int i = 0; i < projVector.length; i++) {
			if (i == firstElemInd) {
				projVector[i] = new PdBaryDir(3);
				projVector[i].copy(dirVec);
			} else {
				projVector[i] = new PdBaryDir(3);
				projectOntoElement(geom, elementIndices.m_data[i], vec, projVector[i]);
			}
		}
		return projVector;
	}

	/**
	 * Computes the oriented angle between two directions at a point on an edge, where the
	 * directions are given w.r.t. the two elements adjacent to the edge.
	 * 
	 * @param geom the surface
	 * @param elemInd1 element of the first direction
	 * @param baryVector1 the source direction
	 * @param edgeInd1 local edge index in the first element
	 * @param elemInd2 element of the second direction
	 * @param baryVector2 the target direction
	 * @param edgeInd2 local edge index in the second element
	 * @param forceCompute compute norms again
	 * @return oriented angle between both directions
	 */
	public static double getOrientedAngleAtEdge(PgElementSet geom, int elemInd1, PdBaryDir baryVector1, int edgeInd1, int elemInd2, PdBaryDir baryVector2, int edgeInd2, boolean forceCompute) {
		double orientedAngle = 0.0;

		// part of angle in first element
		PdBaryDir dirEdgeTmp = new PdBaryDir(3);
		dirEdgeTmp.copy(PdBaryDir.TRIANGLE_EDGE[edgeInd1]);
		dirEdgeTmp.multScalar(-1.0);
		double angletmp = getOrientedAngle(geom, elemInd1, baryVector1, dirEdgeTmp, forceCompute);
		if (angletmp < 0)
			angletmp += 2 * Math.PI;

		orientedAngle += angletmp;

		// part of angle in second element
		angletmp = getOrientedAngle(geom, elemInd2, PdBaryDir.TRIANGLE_EDGE[edgeInd2], baryVector2, false);
		if (angletmp < 0)
			angletmp += 2 * Math.PI;

		return orientedAngle + angletmp;
	}

	/**
	 * Rewrites the coordinates of an edge point from edge edgeInd of one element to edge newEdgeInd of the neighbour element.
	 * The element index is not changed.
	 * 
	 * @param bary edge point
	 * @param edgeInd local edge index in the current element
	 * @param newEdgeInd local edge index in the neighbour element
	 */
	public static void changeBarycentricOnEdge(PdBary bary, int edgeInd, int newEdgeInd) {
		final double b1 = bary.m_data[(edgeInd + 1) % 3];
		final double b2 = bary.m_data[(edgeInd + 2) % 3];
		bary.m_data[newEdgeInd] = 0.0;
		bary.m_data[(newEdgeInd + 1) % 3] = b2;
		bary.m_data[(newEdgeInd + 2) % 3] = b1;
	}

	/**
	 * Describes a point on the specified edge w.r.t. the neighbour element across this edge.
	 * 
	 * @param geom information about geometry
	 * @param bary edge point, on return described in the neighbour element
	 * @param edgeInd local edge index
	 * @return local index of the opposite vertex in the neighbour element, or -1 if there is no neighbour
	 */
	public static int changeBarycentricOnEdge(PgElementSet geom, PdBary bary, int edgeInd) {
		final int elemInd = bary.getElementInd();
		final PiVector elem = geom.getElement(elemInd);
		final int v1 = elem.m_data[(edgeInd + 1) % 3];
		final int v2 = elem.m_data[(edgeInd + 2) % 3];
		final int neighbour = geom.getNeighbour(elemInd).m_data[edgeInd];
		if (neighbour < 0)
			return -1;

		// local indices of edge vertices in neighbour
		final PiVector neighbourElem = geom.getElement(neighbour);
		final int loc1 = neighbourElem.getIndexOf(v1);
		final int loc2 = neighbourElem.getIndexOf(v2);
		final int oppLoc = 3 - loc1 - loc2;

		final double b1 = bary.m_data[(edgeInd + 1) % 3];
		final double b2 = bary.m_data[(edgeInd + 2) % 3];
		bary.m_data[loc1] = b1;
		bary.m_data[loc2] = b2;
		bary.m_data[oppLoc] = 0.0;
		bary.m_elementInd = neighbour;
		bary.validate();
		return oppLoc;
	}

	/**
	 * Transfers a direction to the neighbour element across the specified edge by rotating it around the edge.
	 * 
	 * @param geom information about geometry
	 * @param dir direction, on return described in the neighbour element
	 * @param edgeInd local edge index
	 * @return true if the direction was transferred
	 */
	public static boolean changeBarycentricOnEdge(PgElementSet geom, PdBaryDir dir, int edgeInd) {
		final PdVector vec = getVector(null, geom, dir);
		final int elemInd = dir.getElementInd();
		if (elemInd < 0) {
			PsDebug.warning("No element index given");
			return false;
		}
		final int neighbour = geom.getNeighbour(elemInd).m_data[edgeInd];
		if (neighbour < 0)
			return false;

		final PiVector elem = geom.getElement(elemInd);
		final int v1 = elem.m_data[(edgeInd + 1) % 3];
		final PdVector edge = PdVector.subNew(geom.getVertex(elem.m_data[(edgeInd + 2) % 3]), geom.getVertex(v1));
		edge.normalize();

		// angle of direction to edge, then rotate edge by this angle in neighbour
		final double angle = -PdVector.angleWithOrientation(vec, edge, geom.getElementNormal(elemInd));
		edge.multScalar(vec.length());
		PuVectorGeom.rotatePointAroundVector(edge, edge, geom.getElementNormal(neighbour), angle);
		return projectOntoElement(geom, neighbour, edge, dir);
	}

	/**
	 * Makes a common barycentric representation for p1 and p2 if possible.
	 * If the method returns true, then p1 and p2 contain the "same" barycentric representation on output,
	 *   i.e. they contain always the barycentric representation in one common element.
	 * If the method returns false, then writing a common representation is impossible, e.g. because
	 *   there does not exist a common neighbour element in this case.
	 * 
	 * Please note that the computation of common representations is rather expensive.
	 * 
	 * @param geom
	 * @param p1
	 * @param p2
	 * @param eps tolerance parameter (for accuracy of check on vertices and edges)
	 * @return true if a common representation was found
	 */
	public static boolean makeCommonBaryDescription(PgElementSet geom, PdBary p1, PdBary p2, double eps) {
		PdBary[] bary1, bary2;

		// get bary descriptions
		bary1 = getBaryDescriptions(geom, p1, eps);
		bary2 = getBaryDescriptions(geom, p2, eps);
		
		int numDesc1 = bary1.length;
		int numDesc2 = bary2.length;
		
		// get current element index
		int elemInd = p1.getElementInd();
		
		// find common
		for (int i = 0; i < numDesc2; i++)
			if(bary2[i].m_elementInd == elemInd) {
				p2.copy(bary2[i]);
				return true;
			}

		// now p1 and p2 have different element index, hence we must search over all possible bary descriptions of p1 (bary1)
		elemInd = p2.getElementInd();

		for (int i = 0; i < numDesc1; i++)
			if(bary1[i].m_elementInd == elemInd) {
				p1.copy(bary1[i]);
				return true;
			}

		for (int i = 0; i < numDesc1; i++)
			for (int j = 0; j < numDesc2; j++)
				if(bary1[i].m_elementInd == bary2[j].m_elementInd) {
					p1.copy(bary1[i]);
					p2.copy(bary2[j]);
					return true;
				}

		return false;
	}

	/**
	 * Projects a ambiend space vector for its orthogonal projection on triangle at barycentric coordinates.
	 * @param geom
	 * @param elem the element index
	 * @param pos 3D-vector
	 * @param output on return the barycentric description
	 */
	public static boolean projectOntoElement(PgElementSet geom, int elem, PdVector pos, PdBaryDir output) {

		// check input parameters
		if (geom == null) {
			PsDebug.warning("Missing geometry.");
			return false;
		} else if (pos == null) {
			PsDebug.warning("Missing vector.");
			return false;
		} else if (output == null) {
			PsDebug.warning("Missing output variable.");
			return false;
		}

		final PiVector[] elements = geom.getElements();
		final PdVector[] vertices = geom.getVertices();
		final int dim = geom.getDimOfVertices();

		// initialize cache if necessary
		if (m_projVert == null) {
			m_projVert = new PdVector[3];
			for (int i = 0; i < 3; i++)
				m_projVert[i] = new PdVector(dim);
		}

		// compute difference of vertices/points and normal vector
		for (int i = 0; i < 3; i++) {
			m_projVert[i].setSize(vertices[elements[elem].m_data[i]].getSize());
			m_projVert[i].copy(vertices[elements[elem].m_data[i]]);
		}
		m_projVert[1].sub(m_projVert[0]);
		m_projVert[2].sub(m_projVert[0]);

		// compute normal of pos in element plane
		m_projN.setSize(dim);
		for (int i = 0; i < dim; i++)
			m_projN.m_data[i] = 0;

		// do cross product if possible, else assume that pos is orthogonal to the element (i.e. the normal is pos)
		if (dim == 3) {
			m_projN.cross(m_projVert[1], m_projVert[2]);
			double norm = m_projN.length();
			if (norm < m_eps) {
				PsDebug.warning(errormsg);
				return false;
			}
			m_projN.multScalar(1.0 / norm);
			double dtp = PdVector.dot(m_projN, pos);
			m_projN.multScalar(-dtp);
			m_projN.add(pos);
		} else if (dim < 3)
			m_projN.copy(pos);
		
		// stuff for the projection
		double dtp = m_projVert[1].sqrLength();
		if (dtp < m_eps) {
			PsDebug.warning(errormsg);
			return false;
		}
		double d1 = PdVector.dot(m_projN, m_projVert[1]) / dtp;
		final double ratio = PdVector.dot(m_projVert[2], m_projVert[1]) / dtp;
		m_projVert[1].multScalar(-ratio);
		m_projVert[2].add(m_projVert[1]);
		dtp = m_projVert[2].sqrLength();
		if (dtp < m_eps) {
			PsDebug.warning(errormsg);
			return false;
		}
		final double d2 = PdVector.dot(m_projN, m_projVert[2])/dtp;

		output.setSize(3);
		output.setElementInd(elem);
		// The three coordinates sum to zero: (-d1-d2+d2*r)+(d1-d2*r)+d2=0. So the output is a
		// direction, not a point. d1 and d2 are the coefficients along edge p0->p1 and along the
		// part of p0->p2 orthogonal to it, found by Gram–Schmidt with r=ratio.
		output.m_data[0] = -d1 - d2 + d2 * ratio;
		output.m_data[1] = d1 - d2 * ratio;
		output.m_data[2] = d2;

		return true;

	}

	/**
	 * Projects a point in ambient space onto the specified element along the element normal.
	 * @param geom
	 * @param elem the element index
	 * @param pos 3D-vector
	 * @param output on return the barycentric description
	 */
	public static PdBary projectOntoElement(PgElementSet geom, int elem, PdVector pos, PdBary output) {
		return projectOntoElement(geom, elem, pos, geom.getElementNormal(elem), output);
	}

	/**
	 * Projects a ambiend space vector for its orthogonal projection on triangle at barycentric coordinates.
	 * (Orthogonal projection onto the normal which is computed from the normal computations)
	 * @param geom
	 * @param elem the element index
	 * @param pos 3D-vector
	 * @param normal direction of projection
	 * @param output on return the barycentric description
	 */
	public static PdBary projectOntoElement(PgElementSet geom, int elem, PdVector pos, PdVector normal, PdBary output) {
		// compute normal vector
		final PiVector indices = geom.getElement(elem);
		if (indices.getSize() != 3) {
			PsDebug.warning("Dimension of element must be 3."); 
			return null;
		}
		
		// if output is null, create new bary description
		if (output == null)
			output = new PdBary(3);
		else
			output.setSize(3);

		int dim = geom.getDimOfVertices();

		PdVector v1, v2;
		for (int i = 0; i < 3; i++) {
			// project edge (v2-v1) onto plane normal and substract this result from point
			v1 = geom.getVertex(indices.m_data[(i + 1) % 3]);
			v2 = geom.getVertex(indices.m_data[(i + 2) % 3]);

			output.m_data[i] = 0; 
			for (int k = 0; k < dim; k++) {
				// Each coordinate is the triple product (pos - v1) · (normal × (v2 - v1)), with
				// k+1 and k+2 wrapping modulo 3. This is the signed area of the sub-triangle
				// opposite vertex i. The modulo arithmetic ties the formula to three components.
				output.m_data[i] += (pos.m_data[k] - v1.m_data[k]) * (normal.m_data[(k + 1) % 3] * (v2.m_data[(k + 2) % 3] - v1.m_data[(k + 2) % 3]) - normal.m_data[(k + 2) % 3] * (v2.m_data[(k + 1) % 3] - v1.m_data[(k + 1) % 3]));
			}
		}

		// The sum of the three sub-areas equals the full signed area seen along the normal. It is
		// near zero when the normal lies in the element plane or the element is degenerate, and
		// then null is returned. Dividing by the sum makes the coordinates add up to 1.
		final double norm = output.m_data[0] + output.m_data[1] + output.m_data[2];
		// A signed area close to zero on either side means the projection is undefined.
		if (norm <= m_eps && norm >= -m_eps)
			return null;

		for (int i = 0; i < 3; i++)
			output.m_data[i] /= norm;

		// copy element index to result
		output.setElementInd(elem);
	
		return output;
	}

	/**
	 * Rotates the specified direction by the specified angle within the element.
	 * 
	 * @param geom information about geometry
	 * @param elemInd index of element
	 * @param dirVec vector to rotate
	 * @param angle to rotate in radians
	 * @param resultDir direction vector to store results
	 * @param forceRecompute recompute cached element metric
	 */
	public static void rotateInElement(PgElementSet geom, int elemInd, PdBaryDir dirVec, double angle, PdBaryDir resultDir, boolean forceRecompute) {
		if (geom == null) {
			PsDebug.warning("Missing geometry.");
			return;
		}
		if (elemInd < 0 || elemInd >= geom.getNumElements()) {
			PsDebug.warning("Wrong element index=" + elemInd);
			return;
		}
		if (dirVec == null || dirVec.getSize() != 3) {
			PsDebug.warning("Wrong direction");
			return;
		}
		if (resultDir == null) {
			PsDebug.warning("Missing output parameter");
			return;
		}

		// find minimum entry in barycentric direction
		int minInd = -1;
		double minVal = 1;
		for (int i = 0; i < 3; i++)
			if (dirVec.m_data[i] < minVal) {
				minInd = i;
				minVal = dirVec.m_data[i];
			}

		// norm of this vector
		double norm = norm(geom, elemInd, dirVec, forceRecompute);
		if (norm < m_eps) {
			PsDebug.warning("Direction degenerated.");
			return;
		}

		m_tmpEdge3.copyArray(dirVec);
		resultDir.setSize(3);
		resultDir.copyArray(PdBaryDir.TRIANGLE_EDGE[minInd]);

		// normalize dir to compute projection
		m_tmpEdge3.multScalar(1.0 / norm);

		// subtract projection of edge onto dir to get orthogonal direction
		m_tmpEdge4.copyArray(m_tmpEdge3);
		m_tmpEdge4.multScalar(-scalar(geom, elemInd, m_tmpEdge3, resultDir, false));
		for (int i = 0; i < 3; i++)
			resultDir.m_data[i] += m_tmpEdge4.m_data[i];

		// compute norm of orthogonal direction
		final double normOrth = norm(geom, elemInd, resultDir, false);
		if (normOrth < m_eps) {
			PsDebug.warning("Edges degenerated.");
			return;
		}

		// normalize new vector
		resultDir.multScalar(1.0 / normOrth);

		// compute new direction as combination of dir and its orthogonal direction
		m_tmpEdge3.multScalar(Math.cos(angle));
		resultDir.multScalar(Math.sin(angle));
		// compute resulting vector
		for (int i = 0; i < 3; i++)
			resultDir.m_data[i] += m_tmpEdge3.m_data[i];

		resultDir.multScalar(norm);
	}

	/**
	 * Computes maximal value of lambda so that this barycentric coordinates is still positive.
	 * @param dirVec vector to follow
	 * @return maximal factor of vector norm as length to travel on tangent vector
	 */
	public static double computeLambda(PdBary bary, PdBaryDir dirVec) {
		int size = bary.getSize();
		// Float infinity widens to double infinity, so an unchanged result compares equal to
		// Double.POSITIVE_INFINITY.
		double minLambda = Float.POSITIVE_INFINITY;

		double lambda;
		for (int i = 0; i < size; i++) {
			// neg val in next pos?
			if (dirVec.m_data[i] < 0) {
				// if traversal is too long
				lambda = -bary.m_data[i] / dirVec.m_data[i];
				if (lambda >= -m_eps && lambda < minLambda)
					minLambda = lambda;
			}
		}
		
		return minLambda; 
	}

	/**
	 * Rotates the specified vector around its starting vertex in its dual PgPolygonalPatch edge.
	 * 
	 * @param geom
	 * @param srcElemInd index of source element
	 * @param vertLoc local vertex index (0..2) of rotation axis of the given barycentric point
	 * @param dirVec direction to rotatte
	 * @param rotVec result
	 * @param bary on return the vertex described in the resulting element
	 * @param angle angle to rotate in radiants
	 * @return return the index of the element where finally the barycentric point is located
	 */
	public static int rotateAtVertex(PgElementSet geom, int srcElemInd, int vertLoc, PdBaryDir dirVec, PdBaryDir rotVec, PdBary bary, double angle) {
		// check parameters
		if (geom == null) {
			PsDebug.warning("Missing geometry.");
			return 0;
		}
		if (srcElemInd < 0 || srcElemInd >= geom.getNumElements()) {
			PsDebug.warning("Wrong element index=" + srcElemInd);
			return 0;
		}
		if (dirVec == null || dirVec.getSize() != 3) {
			PsDebug.warning("Wrong direction");
			return 0;
		}
		if (rotVec == null) {
			PsDebug.warning("Missing output parameter");
			return 0;
		}

		// compute vertex star
		m_rotVertStar.makeVertexStar(geom, geom.getElement(srcElemInd).m_data[vertLoc], srcElemInd);

		// compute vertAngles and angle sum
		double angleSum = getVertexAngles(m_rotVertStar, geom, m_rotVertAngles);
		double angleSumClosed = angleSum;
		if (!m_rotVertStar.isClosed())
			angleSumClosed = 2.0 * Math.PI;
		
		// make angle non-negative
		while (angle < 0)
			angle += 2.0 * Math.PI;
		
		// The requested angle is scaled to the cone at the vertex. For a closed star with an angle
		// sum of 5.0, a request of PI becomes 2.5 in true surface angle. An open star is treated
		// as flat, with a total of 2*PI.
		double maxAngle = angleSumClosed / 2 / Math.PI * angle;
		
		// insert geodesic vector on first element of star
		int firstElemInd = m_rotVertStar.getFirstElemInd();

		// position of first element in star
		final int kOld0 = firstElemInd;

		// load local geometry index
		final int kOldLoc0 = m_rotVertStar.getVertexLocInd().m_data[kOld0];

		// compute part of recent angle before vertex vertInd
		final int currElemInd0 = m_rotVertStar.getElement().m_data[firstElemInd];
		
		m_rotVertEdge.m_data[kOldLoc0] = -1.0;
		m_rotVertEdge.m_data[(kOldLoc0+1)%3] = 0;
		m_rotVertEdge.m_data[(kOldLoc0+2)%3] = 1.0;

		double ww1 = norm(geom, currElemInd0, dirVec, false);
		
		double angleBefore = scalar(geom, currElemInd0, m_rotVertEdge, dirVec, false);
		double calc = norm(geom, currElemInd0, m_rotVertEdge, false);

		if (Math.abs(calc) < m_eps) {
			PsDebug.warning("Edges degenerated in geometry.");
			return -1;
		}

		if (Math.abs(ww1) < m_eps) {
			PsDebug.warning("Dir degenerated.");
			return -1;
		}
		
		
		angleBefore /=  calc;
		angleBefore /= ww1;

		// for safety reasons
		if (angleBefore < -1)
			angleBefore = -1;
		else if (angleBefore > 1)
			angleBefore = 1;
		
		angleBefore = Math.acos(angleBefore);

		double angleOld = 0.0;

		// find ingoing edge containing angle: angleOld + part of angleBefore is gradient angle
		while (angleBefore + angleOld < maxAngle - 1e-6) {
			firstElemInd++;

			// if not closed, add the angle gap of the open star
			if (!m_rotVertStar.isClosed() && ((firstElemInd) % m_rotVertAngles.m_data.length == 0) && (firstElemInd) > 0) {
				angleOld += angleBefore;
				double diff = 2.0 * Math.PI - angleSum;

				if (diff + angleOld >= maxAngle + 1e-6)
					// treat as flat vertex
					return -1;

				// add remaining rotation angle only if smaller than complete field angle
				angleBefore = Math.min(diff, maxAngle - angleOld);
			}

			// search for next old index and seek for next recent angle
			angleOld += angleBefore;
			angleBefore = m_rotVertAngles.m_data[firstElemInd % m_rotVertAngles.m_data.length];
		}
		
		// correction
		if (angleBefore + angleOld < maxAngle)
			maxAngle = angleBefore + angleOld;

		// position in star
		final int kOld = firstElemInd % m_rotVertStar.getSize();
		
		// load local geometry index
		final int kOldLoc = m_rotVertStar.getVertexLocInd().m_data[kOld];

		final int currElemInd = m_rotVertStar.getElement().m_data[firstElemInd % m_rotVertAngles.m_data.length];

		// If no element was crossed, the direction is rotated inside its own element. Otherwise
		// the rotation starts from the unit edge of the found element plus its orthonormal
		// partner, and the result is scaled back to the input length ww1.
		if (firstElemInd == m_rotVertStar.getFirstElemInd()) {
			rotVec.setSize(3);
			rotateInElement(geom, currElemInd, dirVec, maxAngle - angleOld, rotVec, false);
		} else {
			// get resp. edges
			m_rotVertEdge.m_data[kOldLoc] = -1.0;
			m_rotVertEdge.m_data[(kOldLoc+1)%3] = 1.0;
			m_rotVertEdge.m_data[(kOldLoc+2)%3] = 0;

			double nn1 = norm(geom, currElemInd, m_rotVertEdge, false);

			if (Math.abs(nn1) < m_eps) {
				PsDebug.warning("Edges degenerated in geometry.");
				return -1;
			}

			m_rotVertEdge.multScalar(1.0 / nn1);

			m_rotVertHalf.m_data[kOldLoc] = -1.0;
			m_rotVertHalf.m_data[(kOldLoc+1)%3] = 0;
			m_rotVertHalf.m_data[(kOldLoc+2)%3] = 1.0;
			
			m_rotVertNormal.copy(m_rotVertEdge);
			m_rotVertNormal.multScalar(-1.0 * scalar(geom, currElemInd, m_rotVertHalf, m_rotVertEdge, false));
			for (int i = 0; i < 3; i++)
				m_rotVertNormal.m_data[i] += m_rotVertHalf.m_data[i];

			double nn2 = norm(geom, currElemInd, m_rotVertNormal, false);

			if (Math.abs(nn2) < m_eps) {
				PsDebug.warning("Edges degenerated in geometry.");
				return -1;
			}

			m_rotVertNormal.multScalar(1.0 / nn2);
			rotVec.copy(m_rotVertEdge);
			rotVec.multScalar(Math.cos(maxAngle - angleOld));

			m_rotVertHalf.copy(m_rotVertNormal);
			m_rotVertHalf.multScalar(Math.sin(maxAngle - angleOld));

			for (int i = 0; i < 3; i++)
				rotVec.m_data[i] += m_rotVertHalf.m_data[i];

			rotVec.multScalar(ww1);
		}

		// change also bary description (since it muss be computed anyway and reused)
		bary.m_data[kOldLoc] = 1.0;
		bary.m_data[(kOldLoc+1)%3] = 0.0;
		bary.m_data[(kOldLoc+2)%3] = 0.0;

		return currElemInd;
	}

	/**
	 * Determines if a given barycentric position lies on a vertex of the element.
	 * @param bary barycentric position
	 * @return index of vertex [0..2] if point lies on a vertex, else -1
	 */
	public static int liesOnVertex(PdBary bary) {
		if (bary == null) {
			PsDebug.warning("missing bary position");
			return -1;
		}

		int size = bary.getSize();
		int numOfZero = 0;
		int zeroPos = -1;
		// The loop runs backwards so that zeroPos ends at the lowest nonzero index. Exactly size-1
		// entries within m_eps of zero mark a vertex.
		for (int i = size - 1; i >= 0; i--) {
			if (bary.m_data[i] > m_eps || bary.m_data[i] < -m_eps)
				zeroPos = i;
			else
				numOfZero++;
		}		
		
		// is necessary and sufficient: all entries but one must be zero
		if (numOfZero == size - 1)
			return zeroPos;
		
		return -1;	
	}

	/**
	 * Converts barycentric directions to vertex repesentations.
	 * 
	 * @param geom information about geometry
	 * @param elemInd index of element where bary lives
	 * @param bary bary coordinates
	 * @param vertInd vertex to convert bary vector to (globle vector), resulting vector is lifted by this angle to match its value of renormalized struktur
	 * @param elementIndices list of element indices in vertex star of vertex vertInd
	 * @param locEdgeInd local distinct edges [0..2] of vertex
	 * @return resulting array of gradient vectors on vertex star of vertex locInd
	 */
	public static PdBaryDir[] getTransRepresentation(PgElementSet geom, int elemInd, PdBaryDir bary, int vertInd, PiVector elementIndices, PiVector locEdgeInd) {
		// result status of vector field
		PdBaryDir[] res;

		if (geom == null) {
			PsDebug.warning("Missing geometry.");
			return null;
		}
		if (bary == null || bary.getSize()!= 3) {
			PsDebug.warning("Missing vector.");
			return null;
		}
		if (elemInd < 0 || elemInd >= geom.getNumElements()) {
			PsDebug.warning("Invalid element.");
			return null;
		}
		if (vertInd < 0 || vertInd >= 3) {
			PsDebug.warning("Invalid vertex.");
			return null;
		}

		final PdVector orig = new PdVector(1);
		double maxAngle = getTransRepresentationValues(geom, elemInd, bary, vertInd, elementIndices, locEdgeInd, orig);
		double norm = norm(geom, elemInd, bary, false);

		int numElements = elementIndices.getSize();
		res = new PdBaryDir[numElements];
		int activeElem;
		int localEdgeInd;
		double offset;
		double astar;

		// result status of transformed vectorfield on vertex
		final PdBaryDir rotEdge = new PdBaryDir(3);
		final PdBaryDir opposite = new PdBaryDir(3);

		for (int i = 0; i < numElements; i++) {
			// retrieve current element Index and local edge index
			activeElem = elementIndices.getEntry(i);
			localEdgeInd = locEdgeInd.getEntry(i);
			
			// corner to rotate
			offset = orig.getEntry(i);
			
			// angle between edge and vector
			rotEdge.m_data[localEdgeInd] = -1;
			rotEdge.m_data[(localEdgeInd + 1) % 3] = 1;
			rotEdge.m_data[(localEdgeInd + 2) % 3] = 0;
			// A degenerate edge is only reported here, and the loop continues with the edge
			// unscaled.
			double length = norm(geom, activeElem, rotEdge, false);
			if (length < m_eps)
				PsDebug.warning("Edges degenerated.");
			else
				rotEdge.multScalar(1.0 / length);

			// get desired angle distance between both edges
			opposite.m_data[localEdgeInd] = -1.0;
			opposite.m_data[(localEdgeInd+1)%3] = 0;
			opposite.m_data[(localEdgeInd+2)%3] = 1.0;
			length = getOrientedAngle(geom, activeElem, rotEdge, opposite, false);

			// angle to rotate around
			astar = length / 2;

			// compute initial angle for rotation of gradient in right hemisphere
			astar -= 2.0 * Math.PI / maxAngle * (offset + astar);

			// get rotations of vector to global ineger distance cone
			rotateInElement(geom, activeElem, rotEdge, astar, res[i] = new PdBaryDir(3), false);
			res[i].multScalar(norm);

		}

		return res;
	}
}
