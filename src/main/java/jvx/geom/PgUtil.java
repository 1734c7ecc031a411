package jvx.geom;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 *	Class for some math operations on element set geometries, like computing gradients.
 */
public class PgUtil {
	

	/** 
	 * Method calcLinearGradient:<br>
	 * Calculates the gradient over the element with index elementInd, and individual vertex values as given in
	 * a vector of values per vertex.
	 * This vector is of the form [value of vertex 0, value of vertex 1, ..., value of vertex n].
	 * In other words, if h is the scalar function that is defined at values[i] at the location of vertex i,
	 * i = 0 .. n, and f is the piecewise linear function that is linear over every element, linearly 
	 * interpolating the given values, then the method will output the gradient of f, if h is continuous.
	 * The results are output in gradient.
	 */	
	public static PdVector calcLinearGradient(PgElementSet geom, int elementInd, PdVector values, PdVector gradient) {
		PiVector elem;		// The element
		PdVector vert0, vert1, vert2;	// the vertices of the element

		// Only the first three values are read by the triangle overload, so values is indexed by
		// local vertex of the triangle, not by global vertex index.
		elem = geom.getElement(elementInd); // m_data[k] = vertex index
		// make sure that the current element is a triangle.
		if (elem.getSize() != 3) {
			PsDebug.warning("Element is not a triangle.");
			return null;
		}
		// store pointers to the three vertices of the current triangle
		vert0 = geom.getVertex(elem.m_data[0]);
		vert1 = geom.getVertex(elem.m_data[1]);
		vert2 = geom.getVertex(elem.m_data[2]);

		// now compute the real gradient
		return calcLinearGradient(vert0, vert1, vert2, values, gradient);
	}

	
	/** 
	 * Method calcLinearGradient:<br>
	 * Calculates the gradient over the triangle with the given vertices, and individual vertex values as given in
	 * a vector of values per vertex.
	 * This vector is of the form [value of vertex 0, value of vertex 1, value of vertex 2].
	 * In other words, if h is the scalar function that is defined at values[i] at the location of vertex i,
	 * and f is the linear function over the triangle, linearly 
	 * interpolating the given values, then the method will output the gradient of f.
	 * The results are output in gradient.
	 */	
	public static PdVector calcLinearGradient(PdVector vert0, PdVector vert1, PdVector vert2, PdVector values, PdVector gradient) {
		// storage space for sides
		double a,b,c,ab,w;
		double fx,fy,dx,dy;
		// The gradient is a 3-vector because blend combines the vertex positions, so vertices are
		// expected to have three coordinates.
		if (gradient == null)
			gradient = new PdVector(3);
		
		/*
		 * Notation:
		 * a = |vertex1-vertex0|^2, b = |vertex2-vertex0|^2, c = |vertex2-vertex1|^2,
		 * ab = <vertex1-vertex0,vertex2-vertex0>,
		 * fx = h(x1)-h(x0), fy = h(x2)-h(x0).
		 * The gradient is a combination of the vertices whose weights are
		 * obtained by solving the 2x2 system with Gram determinant w.
		 */
		a = vert0.sqrDist(vert1);
		b = vert0.sqrDist(vert2);
		c = vert1.sqrDist(vert2);
		// Law of cosines: c = a + b - 2<v1-v0,v2-v0>, so ab is the dot product from squared
		// lengths only. For a right triangle with legs 3 and 4, a=9, b=16, c=25 give ab=0.
		ab = (a + b - c) / 2.;
		// w is the squared double area of the triangle
		w = a*b - ab*ab;
		fx = values.m_data[1]-values.m_data[0];
		fy = values.m_data[2]-values.m_data[0];
		// Solving the Gram system for gradient = alpha*(v1-v0) + beta*(v2-v0) gives alpha = -dx/w
		// and beta = -dy/w; the weight of vert0 is their negated sum so that all three weights add
		// to zero.
		dx = ab * fy - b * fx;
		dy = ab * fx - a * fy;
		gradient.blend((dx + dy)/w, vert0, -dx/w, vert1, -dy/w, vert2);
		
		return gradient;
	}
	
	/**
	 * gives vector field of derivatives of texture coordinates t1, t2
	 */
	public static PgVectorField[] deriveTexture(PgElementSet geom){
		boolean bVert = geom.hasVertexTextures();
		if (bVert==false && geom.hasElementTextures()==false){
			PsDebug.warning("No texture found");
			return null;
		}
		// Index 0 holds the gradient of the first texture coordinate and index 1 that of the
		// second.
		PgVectorField vf [] = new PgVectorField[2];
		for (int i=0; i<2; i++){
			vf[i] = new PgVectorField(3,1);
			vf[i].setGeometry(geom);
			vf[i].setName("VF["+i+"]");
		}
		// Number of elements of geometry.
		int numElem = geom.getNumElements();
		for (int i=0; i<numElem; i++){
			PiVector elem = geom.getElement(i);
			int dim = elem.getSize();
			PdVector t1 = new PdVector(dim);
			PdVector t2 = new PdVector(dim);
			for (int j=0; j<dim; j++){
				// Vertex textures take precedence when both kinds exist; element textures are read
				// only without vertex textures.
				if (bVert){
					int indj = elem.m_data[j];
					t1.m_data[j] = geom.getVertexTexture(indj).m_data[0];
					t2.m_data[j] = geom.getVertexTexture(indj).m_data[1];
				} else {
					t1.m_data[j] = geom.getElementTexture(i)[j].m_data[0];
					t2.m_data[j] = geom.getElementTexture(i)[j].m_data[1];
				}
			}
			// The result is written into the vector field's own storage; for a non-triangle
			// element the call warns, returns null and leaves that entry as it was.
			PgUtil.calcLinearGradient(geom,i,t1,vf[0].getVector(i));
			PgUtil.calcLinearGradient(geom,i,t2,vf[1].getVector(i));
		}
		return vf;
	}
	

	/** 
	 * Method getEdgeLengths:<br>
	 * Returns the lengths of the edges.
	 * @param      elementSet  the geometry whose edges to consider 
	 * @param      lengths     Vector to store the result computed
	 * @param      bAll        used only if the neighbours are missing: if true, the lengths of all
	 * 						   element sides are computed, otherwise none.
	 * 						   With neighbours, the length of each edge is computed once.
	 * @return     PdVector    edge lengths
	 */
	static public PdVector getEdgeLengths(PgElementSet elementSet, PdVector lengths, boolean bAll) {
		int numElem = elementSet.getNumElements();
		int numEdges = elementSet.getNumEdges();	
		int count = 0;
		// allocate storage space
		if (lengths == null)
			lengths = new PdVector();
		// The vector is first sized to the edge count, an upper bound with neighbours; without
		// neighbours and bAll true every element side is written, so shared edges count twice and
		// the count can exceed numEdges, relying on setEntry to grow the vector.
		lengths.setSize(numEdges);
		// get reference to geometry arrays
		PiVector elems[] = elementSet.getElements();
		PiVector neighbour[] = elementSet.getNeighbours();
		for (int i = 0; i < numElem; i++) {
			int dim = elems[i].getSize();
			// compute all the lengths of the edges of element elem[i]
			for (int j = 0; j < dim; j++){
				// should one length per edge be computed ?
				if (neighbour == null && bAll || // check if neighbour is there in case not
					neighbour != null && neighbour[i].m_data[j] < i ){
					// store the distance between two vertices
					lengths.setEntry(count++, elementSet.getEdgeLength(i, j));
				}
			}
		}
		// Truncate vector to the number of computed lengths.
		lengths.setSize(count);
		return lengths;
	}
	
	/**
	 * Store vertex angles of geometry in vector and return it. 
	 * @param geom the geometry.
	 * @param angles the space where the angles are stored. If null an array is newly allocated.
	 * The array size is adjusted automatically to the number of angles computed.
	 * @param bAll if true all vertex angles are recorded otherwise only the angles of
	 * interior vertices are recorded.
	 * @return angles the PdVector angles, containing the vertex angles of geom.
	 */
	public static PdVector getVertexAngles(PgElementSet geom, PdVector angles, boolean bAll) {
		int numIndices = geom.getNumElementIndices();
		
		if (angles == null)
			angles = new PdVector();
		// One angle per element corner is the upper bound; the vector is truncated to count at the
		// end.
		angles.setSize(numIndices);
		int dim;
		PiVector elem;
		
		// Number of elements of geometry.
		int numElem = geom.getNumElements();
		// Access array of elements.
		PiVector elems[] = geom.getElements();
		// Vertices of element.
		PdVector[] verts = geom.getVertices();
		// Tag the boundary vertices.
		geom.markBoundary();
		
		int count = 0;
		for (int i = 0; i < numElem; i++) {
			elem = elems[i];
			// Dimension of element. 
			dim = elem.getSize();
			// For all vertices of current element.
			for (int j = 0; j < dim; j++) {
				// compute angle between edges with common vertex j of element.
				int k0 = elem.getEntry(j % dim);			// vertex
				// tag 14 marks boundary vertices
				if (bAll || !verts[k0].hasTag(14)) {
					// Adding dim before the modulus keeps the index non-negative for j = 0; for a
					// triangle, j=0 gives previous corner 2 and next corner 1.
					int k1 = elem.getEntry((j-1+dim) % dim);	// previous vertex
					int k2 = elem.getEntry((j+1) % dim);		// next vertex
					angles.setEntry(count++, PdVector.angle(verts[k0], verts[k1], verts[k2]));
				}
			}
		}
		angles.setSize(count);
		return angles;
	}
	
	/** 
	 * Method calcLinearGradientNonConforming, works only for triangles:<br>
	 * Calculates the non-conforming gradient over the element with index elementInd,
	 * and individual vertex values as given in a vector of values per vertex.
	 * This vector is of the form [value of vertex 0, value of vertex 1, ..., value of vertex n].
	 * In other words, if h is the scalar function that is defined at values[i] at the location of vertex i,
	 * i = 0 .. n, and f is the piecewise linear function that is linear over every element, linearly 
	 * interpolating the given values, then the method will output the non-conforming gradient of f.
	 * The results are output in gradient.
	 */	
	public static PdVector calcLinearGradientNonConforming(PgElementSet geom, int elementInd, PdVector values, PdVector gradient) {
		// Check if it is a triangle.
	 	int dim = geom.getDimOfElement(elementInd);
		if (dim != 3) {
			PsDebug.warning("Element is not a triangle.");
			return null;
		}
		gradient = calcLinearGradient(geom, elementInd, values, gradient);
		if (gradient == null) 
			return null;
		else {
			// The factor -2 scales the conforming triangle gradient; the element check above
			// duplicates the one in calcLinearGradient so null is returned early.
			gradient.multScalar(-2.);
			return gradient;
		}
	}
	
	
	public static double averageEdgeLength(PgElementSet geom) {
		// All sides are counted, so shared edges are weighted twice when no neighbours exist.
		return PgUtil.getEdgeLengths(geom, null, true).average();
	}
	
	/**
	 * Compute doubled signed areas of elements in texture space.
	 * @return PdVector
	 */
	public static PdVector computeTextureAreas(PgElementSet g) {
 		if (g == null) {
 			PsDebug.warning("Missing geometry.");	
 			return null;
 		}
		if (!g.hasElementTextures() && !g.hasVertexTextures()) {
			PsDebug.warning("Geometry has no textures");
			return null;
		}		
 		boolean hasVertexTextures = g.hasVertexTextures();
 		PdVector[] vTexture = hasVertexTextures ? g.getVertexTextures() : null;
 		PdVector[][] eTexture = g.hasElementTextures() ? g.getElementTextures() : null;
 		// Element textures are used whenever present, even if vertex textures also exist.
 		boolean hasElementTextures = (eTexture == null ? false : true);
		// texture coordinates of a single element
		PdVector[] vecList = null;
		// check dimension of elements
		int dim;
		// The scratch list starts sized for triangles and is reallocated only when a larger
		// element appears, so it is reused across elements.
		int maxDim = 3;
		if (!hasElementTextures) 
			vecList = PdVector.realloc(null, maxDim ,2);
		// Number of elements of geometry.
		int numElem = g.getNumElements();
 		// Vertices of elements.
 		PiVector elem;
 		// Vector of areas of elements.
 		PdVector areas = new PdVector(numElem);
		for (int i=0; i<numElem; i++) {
 			// Dim of elements
 			dim = g.getDimOfElement(i);
 			if (!hasElementTextures) {
				elem = g.getElement(i);
				// Turn array to larger one.
				if (dim > maxDim) {
					maxDim = dim;
					vecList = PdVector.realloc(null, maxDim, 2);
				}
				// Get vertex texture coordinates of the element vertices.
 				for (int k=0; k<dim; k++) 
					vecList[k].copy(vTexture[elem.m_data[k]]);
			} else 
				vecList = eTexture[i];
 			// Doubled signed area of planar dim-gon based on a fan of triangles.
 			double area = 0;
 			// Sums cross products of fan triangles (0, k+1, k+2) with fixed base vertex 0, which
 			// equals the shoelace sum; for a triangle it is the plain doubled signed area, positive
 			// for counter-clockwise texture order. Elements with fewer than three vertices give 0.
 			for (int k=0; k<dim-2; k++)
				area += (vecList[k+1].m_data[0] - vecList[0].m_data[0]) * (vecList[k+2].m_data[1] - vecList[0].m_data[1]) 
											- (vecList[k+1].m_data[1] - vecList[0].m_data[1]) * (vecList[k+2].m_data[0] - vecList[0].m_data[0]);
			// Store area in vector.
 			areas.m_data[i] = area;
 		}
 		return areas;
 	}
	
	
	/**
	 * Move texture coordinates of each element close to the origin by an integer offset.
	 * This method modifies the texture coordinates of the provided multi-index texture.
	 */
	public static void compactTexture(PdVector t[][]) {
		if (t == null) {
			PsDebug.warning("no texture");
			return;
		}
		PdVector delta = new PdVector(2);
		PdVector bMin = new PdVector(2);
		PdVector[] tImage;
		for (int i=0; i<t.length; i++) {
			tImage = t[i];
			// Compute bounding box of texture.
			bMin.setConstant(Double.NEGATIVE_INFINITY);
			delta.setConstant(Double.POSITIVE_INFINITY);
			for (int j=0; j<tImage.length; j++) {
				bMin.m_data[0] = Math.max(bMin.m_data[0], tImage[j].m_data[0]);
				bMin.m_data[1] = Math.max(bMin.m_data[1], tImage[j].m_data[1]);
				delta.m_data[0] = Math.min(delta.m_data[0], tImage[j].m_data[0]);
				delta.m_data[1] = Math.min(delta.m_data[1], tImage[j].m_data[1]);
			}
			// Centre of the box is (max+min)/2, floored so that only an integer shift is applied
			// and periodic textures stay aligned. A box from 3.2 to 4.6 has centre 3.9 and shifts
			// by 3, giving 0.2 to 1.6.
			bMin.add(delta);
			bMin.multScalar(.5);
			bMin.m_data[0] = Math.floor(bMin.m_data[0]);
			bMin.m_data[1] = Math.floor(bMin.m_data[1]);
			for (int j=0; j<tImage.length; j++) 
				tImage[j].sub(bMin);
		}
	}
}
