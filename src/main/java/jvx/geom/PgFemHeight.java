package jvx.geom;

import jv.geom.PgElementSet;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * FEM evaluator returning the height of a point in direction m_dir.
 */
public class PgFemHeight extends PgFem {

	protected PdVector m_dir;
	
	/**
	 * The direction is normalized in place, so the caller's vector is changed as well.
	 */
	public PgFemHeight(PdVector dir) {
		m_dir = dir;
		m_dir.normalize();
		// init() runs only for this exact class, so a subclass can finish setting its own fields
		// first.
		if ( getClass() == PgFemHeight.class){
			init();
		}
	}
	
	
	public void init() {
		super.init();
	}

	/** Evaluate the FEM solution at a point within an element given by barycentric coordinates.
	 * @param surf element set of the mesh defining some mesh and a FEM solution
	 * @param elemIndex index of the element on which solution needs evaluation
	 * @param coord barycentric coordinates within the given element
	 * @return value of FEM solution at the location.
	 */
 	public double eval(PgElementSet surf, int elemIndex, PdVector coord) {
 		// Interpolate the position from the defining vertices.
 		PiVector elem = surf.getElement(elemIndex);
 		PdVector[] vertex = surf.getVertices();
 		int dim = surf.getDimOfVertices();
 		// If the direction's size differs from the vertex dimension, it is resized to match, and
 		// that changes m_dir for later calls.
 		if( dim != m_dir.getSize())
 			m_dir.setSize(dim);
 		PdVector f = new PdVector(dim);
 		for( int d=0; d< dim; d++) {
 			f.m_data[d] = 0;
 			// The position is the sum of vertex[i] times coord[i] over the element's corners. With
 			// coords (0.5, 0.5, 0), it is the midpoint of the first edge.
 			for( int i=elem.getSize()-1; i>=0; i--) {
 				f.m_data[d] += vertex[elem.m_data[i]].m_data[d]*coord.m_data[i];
 			}
 		}
 		// The height is the projection onto the unit direction. Direction (0,0,1) and point
 		// (1,2,3) give 3.
 		return m_dir.dot(f);
 	}

}
