package jvx.numeric;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.object.PsDebug;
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
 * Vector fields recorded at vertices can be computed by the class
 * PvCurvature.
 */
public class PnVertexRK extends PnGeodesicRK {

	protected PdBaryDir m_vec[][];

	/** construct a new geodesic solver.
	 * @param geom is underlying geometry on which curve runs.
	 */
	public PnVertexRK(PgElementSet geom) {

		super(geom);
		// eval and the [elements][3] storage expect exactly three corners per element.
		if (geom.getDimOfElements() != 3)
			throw new IllegalArgumentException("geometry is no triangulation");
		m_vec = null;
	};

	/** set new vector field. 
	 * @param vec is matrix for computing next vector for each vertex of the geometry.
	 */
	public void setVectorField(PdBaryDir vec[][]) {
		// The array is stored directly, not copied, so later changes by the caller show up in
		// eval.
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
		PiVector elem[] = m_geom.getElements();

		// loop over all triangles
		for (int i = 0; i < count2; i++) {
			int s_noe = elem[i].getSize();
			for (int j = 0; j < s_noe; j++) {
				int dd = elem[i].getEntry(j);
				// Corners whose vertex index has no vector in the field stay null, and eval on
				// such an element then throws.
				if (dd < count) {
					m_vec[i][j] = new PdBaryDir(3);
					PwBary.projectOntoElement(m_geom, i, vec[dd], m_vec[i][j]);
				};
			};

		};
	};

	/** Evaluate vector in local coordinates for curve iteration.
	 * The barycentric coordinates of the resulting vector are
	 * computed from a convex combination of the barycentric
	 * parameters with the barycentric vectors recorded at vertices.
	 * indx index of element containing vector.
	 */
	public void eval(int indx, PdBary params, PdBaryDir rvec) {
		// get vector (index must be valid)
		if (params == null) {
			PsDebug.warning("missing bary parameter");
			return;
		};
		if (rvec == null) {
			PsDebug.warning("missing output parameter");
			return;
		};

		// indx is not checked; an index out of range or a vector field that was never set throws
		// here.
		PdBaryDir vvec[] = m_vec[indx];

		// compute convex combination of vector at vertices of triangle
		for (int i = 0; i < 3; i++) {
			rvec.m_data[i] = 0;
			for (int j = 0; j < 3; j++) {
				// Blends the corner vectors linearly with the barycentric weights; for weights
				// (1,0,0) the result is the vector at corner 0.
				rvec.m_data[i] += params.m_data[j] * vvec[j].m_data[i];
			};
		};
		// invert vector if direction is reversed
		if (m_bInvert) {
			for (int j = 0; j < 3; j++)
				rvec.m_data[j] = -rvec.m_data[j];
		};
	};

};
