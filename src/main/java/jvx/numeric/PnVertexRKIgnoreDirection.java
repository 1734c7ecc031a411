package jvx.numeric;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.vecmath.PdBary;
import jv.vecmath.PdBaryDir;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PwBary;

/**
 * Geodesic Runge-Kutta method on surface using vector field
 * recorded at surface vertices. It is assumed that the PdBaryDir
 * vectors of the vector field are computed correctly over element.
 * Element vectors are used for updating the next vector. 
 * This class supports dynamic changes of the vector field.
 * The direction of the vector field is ignored. It is then
 * computed on basis of the previous order. The class
 * PnVertexRK takes the vector field direction into account. 
 * Vector fields recorded at vertices can be computed by the class
 * PvCurvature.
 */
public class PnVertexRKIgnoreDirection extends PnGeodesicRK {

	protected PdBaryDir m_vec[][];

	/** construct a new geodesic solver.
	 * @param geom is underlying geometry on which curve runs.
	 */
	public PnVertexRKIgnoreDirection(PgElementSet geom) {

		super(geom);
		if (geom.getDimOfElements() != 3)
			throw new IllegalArgumentException("geometry is no triangulation");
		m_vec = null;
	};

	/** set new vector field. 
	 * @param vec is matrix for computing next vector for each vertex of the geometry.
	 */
	public void setVectorField(PdBaryDir vec[][]) {
		// The array is stored directly, not copied.
		m_vec = vec;
	};
	/** set vector field recorded at vertices of geometry. 
	 * @param field is vector field recorded at vertices of surface.
	 */
	public void setVectorField(PgVectorField field) {
		int count = field.getNumVectors();
		int count2 = m_geom.getNumElements();
		m_vec = new PdBaryDir[count2][3];

		PdVector vec[] = field.getVectors();
		int indx;
		PiVector elem[] = m_geom.getElements();
		PdVector v2 = new PdVector(m_geom.getDimOfVertices());

		// loop over all triangles
		for (int i = 0; i < count2; i++) {
			int s_noe = elem[i].getSize();
			for (int j = 0; j < s_noe; j++) {
				indx = elem[i].m_data[j];
				// Every slot gets an object, so corners without a field vector give the zero
				// vector instead of null.
				m_vec[i][j] = new PdBaryDir(3);
				if (indx < count) {
					// Flip the vector if it points against the vector
					// at the first vertex of the element.
					v2.copy(vec[indx]);
					// Corner vectors are flipped to agree with the vector at corner 0, since a
					// direction field has no fixed sign and opposite signs would cancel in the
					// blend.
					if (j > 0 && PdVector.dot(vec[elem[i].m_data[0]], v2) < 0.) {
						v2.multScalar(-1.);
					};
					PwBary.projectOntoElement(m_geom, i, v2, m_vec[i][j]);
				};
			};

		};
	};

	/** Evaluate vector in local coordinates for curve iteration.
	 * The barycentric coordinates of the resulting vector are
	 * computed from a convex combination of the barycentric
	 * parameters with the barycentric vectors recorded at vertices.
	 * indx index of element containing vector.
	 * If the detected vector is reverse oriented to the previous
	 * direction then it will be reversed.
	 */
	public void eval(int indx, PdBary params, PdBaryDir rvec) {
		// get vector (index must be valid)
		rvec.setSize(3);
		// The incoming rvec holds the previous direction; it is copied before rvec is overwritten.
		PdBaryDir params2 = PdBaryDir.copyNew(rvec);
		// compute convex combination of vector at vertices of triangle
		for (int i = 0; i < 3; i++) {
			rvec.m_data[i] = 0;
			for (int j = 0; j < 3; j++) {
				rvec.m_data[i] += params.m_data[j] * m_vec[indx][j].m_data[i];
			};
		};
		// invert vector if direction is reversed
		if (m_bInvert) {
			for (int j = 0; j < 3; j++)
				rvec.m_data[j] = -rvec.m_data[j];
		};
		// ignore direction: check whether current direction has to be inverted
		boolean bInvert = PwBary.scalar(m_geom, indx, params2, rvec, false) < 0;
		if (bInvert) {
			for (int j = 0; j < 3; j++)
				rvec.m_data[j] = -rvec.m_data[j];
		};

	};

};
