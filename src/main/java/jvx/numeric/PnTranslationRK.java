package jvx.numeric;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.vecmath.PdBary;
import jv.vecmath.PdBaryDir;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PwBary;

/**
 * Geodesic Runge-Kutta method using translation representation.
 * In this method the vector field and the normal field are assumed
 * to be prerecorded on geometry. This method allows only forward
 * evaluation.
 */
public class PnTranslationRK extends PnGeodesicRK {

	/**
	 * Per element and corner: [0] angle offset from the field, [1] beta, [2] vector norm.
	 */
	protected double m_ABT[][][];
	protected PdBaryDir m_base[][];

	/** construct instance.
	 * @param geom is underlying geometry on which curve runs.
	 */
	public PnTranslationRK(PgElementSet geom) {
		super(geom);
		// Three corners per triangle with three stored values each; non-triangular elements are
		// not covered.
		m_ABT = new double[geom.getNumElements()][3]           [3];
		// reserve vector base
		m_base = new PdBaryDir[geom.getNumElements()][3];
	}
	/** set prerecorded vector field and permutaton and record
	 * the vector field on geometry. 
	 * @param indx is index of element containing vector
	 * @param bdir is barycentric directon vector at vector in element.
	 * @param inum is number of element where vector hits next time.
	 */
	public void setVectorField(int indx[], PdBaryDir bdir[], int inum[]) {
		// initialize 
		int count = m_geom.getNumVertices();
		// loop over all vectors
		for (int i = 0; i < count; i++) {
			PiVector n_data = new PiVector();
			PiVector v_data = new PiVector();
			PdVector a_data = new PdVector();
			// The out-vectors are filled by the call and list the element and corner pairs whose
			// entries are written below.
			double beta =
				PwBary.getTransRepresentationValues(m_geom, indx[i], bdir[i], inum[i], n_data, v_data, a_data);
			double nrm = PwBary.norm(m_geom, indx[i], bdir[i], false);

			int length = n_data.getSize();
			// write result into m_ABT
			for (int j = 0; j < length; j++) {
				int el_indx = n_data.getEntry(j);
				int ve_indx = v_data.getEntry(j);
				m_ABT[el_indx][ve_indx][0] = a_data.getEntry(j);
				m_ABT[el_indx][ve_indx][1] = beta;
				m_ABT[el_indx][ve_indx][2] = nrm;
				// The base at corner v points along the edge from v to the next corner, as (-1 at
				// v, +1 at v+1, 0 at v+2).
				m_base[el_indx][ve_indx] = new PdBaryDir(3);
				m_base[el_indx][ve_indx].m_data[ve_indx] = -1;
				m_base[el_indx][ve_indx].m_data[(ve_indx + 1) % 3] = 1;
				m_base[el_indx][ve_indx].m_data[(ve_indx + 2) % 3] = 0;
				// normalize base
				double dnorm = PwBary.norm(m_geom, el_indx, m_base[el_indx][ve_indx], false);
				// Near-zero edges keep their unnormalized base and only log a warning, which
				// avoids dividing by almost zero.
				if (dnorm < 1e-10)
					PsDebug.warning("Edges degenerated");
				else
					m_base[el_indx][ve_indx].multScalar(1. / dnorm);
			};
		};
	};

	/**
	 * Evaluate stepping direction for Runge-Kutta.
	 * @param oindx index of current element.
	 * @param bpar barycentric parameters witin element.
	 * @param bdir is skretch for barycentric vector.
	 */
	public void eval(int oindx, PdBary bpar, PdBaryDir bdir) {

		try {
			bdir.setSize(3);
			int j, k;
			PdBaryDir outdir[] = new PdBaryDir[3];

			for (j = 0; j < 3; j++) {
				bdir.m_data[j] = 0;

				outdir[j] = new PdBaryDir(3);
				outdir[j].m_data[j] = -1;
				outdir[j].m_data[(j + 1) % 3] = 0;
				outdir[j].m_data[(j + 1) % 3] = 0;

				// add barycentric parameters to the vector
				for (k = 0; k < 3; k++) outdir[j].m_data[k] += bpar.m_data[k];

				// Here we do the translation on the tangent sphere

				double gamma;
				// When the point sits at corner j, the direction to it vanishes, so the opposite
				// edge is used and the angle is halved.
				if (PwBary.norm(m_geom, oindx, outdir[j], false) < 1e-10) {

					outdir[j].m_data[j] = -1;

					outdir[j].m_data[j] = -1;
					outdir[j].m_data[(j + 1) % 3] = 0;

					outdir[j].m_data[(j + 2) % 3] = 1;         //point in direction of the opposite edge

					gamma = PwBary.getOrientedAngle(m_geom, oindx, m_base[oindx][j], outdir[j], false) / 2.;

				} else
					gamma = PwBary.getOrientedAngle(m_geom, oindx, m_base[oindx][j], outdir[j], false);

				// beta scales the full turn of 2π; the sum of the stored offset and gamma gives
				// the rotation step.
				double step = -2. * Math.PI / m_ABT[oindx][j][1] * (m_ABT[oindx][j][0] + gamma);
				double delta = gamma + step;

				PwBary.rotateInElement(m_geom, oindx, m_base[oindx][j], delta, outdir[j], false);

				outdir[j].multScalar(m_ABT[oindx][j][2]);

			};

			// Blends the three rotated corner directions with the barycentric weights of the
			// current point.
			for (j = 0; j < 3; j++) {
				for (k = 0; k < 3; k++) {
					bdir.m_data[j] += bpar.m_data[k] * outdir[k].m_data[j];
				};
			};

		} catch (ArrayIndexOutOfBoundsException e) {
			PsDebug.warning("Invalid vector field.");
		} catch (NullPointerException e) {
			PsDebug.warning("Invalid vector field or missing outdir.");
		};

	};
};
