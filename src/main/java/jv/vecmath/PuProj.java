package jv.vecmath;

/**
 * Projections from the ambient space models into Euclidean space. A point has its special
 * coordinate last: points of the sphere S^n lie in R^(n+1), hyperbolic points are given in the
 * Lorentz model x_n^2 - x_0^2 - ... - x_(n-1)^2 = 1 with x_n > 0. The projected point is stored
 * in the first n entries of the result, the last entry is set to one.
 */
public final class PuProj {
	private PuProj() {}

	/** Stereographic projection of the sphere from the pole (0,...,0,-1). */
	public static void stereographic(PdVector res, PdVector v) {
		int n = v.getSize()-1;
		// On the sphere d lies in [0,2] and is zero only at the pole; the clamp gives a large
		// finite point there instead of a division by zero.
		double d = 1.+v.m_data[n];
		if (Math.abs(d) < 1.e-12)
			d = 1.e-12;
		for (int i=0; i<n; i++)
			res.m_data[i] = v.m_data[i]/d;
		res.m_data[n] = 1.;
	}
	/** Lorentz model to Klein (projective) model. */
	public static void lorentz2Klein(PdVector res, PdVector v) {
		int n = v.getSize()-1;
		// x_n >= 1 on the hyperboloid, so the clamp only acts on points off the model.
		double d = v.m_data[n];
		if (Math.abs(d) < 1.e-12)
			d = 1.e-12;
		for (int i=0; i<n; i++)
			res.m_data[i] = v.m_data[i]/d;
		res.m_data[n] = 1.;
	}
	/** Lorentz model to Poincare ball model. */
	public static void lorentz2Poincare(PdVector res, PdVector v) {
		int n = v.getSize()-1;
		double d = 1.+v.m_data[n];
		if (Math.abs(d) < 1.e-12)
			d = 1.e-12;
		for (int i=0; i<n; i++)
			res.m_data[i] = v.m_data[i]/d;
		res.m_data[n] = 1.;
	}
	/**
	 * Lorentz model to upper half space model, obtained from the Poincare ball by the
	 * inversion in the sphere around -e with radius sqrt(2), e being the last projected axis.
	 */
	public static void lorentz2Uhm(PdVector res, PdVector v) {
		int n = v.getSize()-1;
		lorentz2Poincare(res, v);
		if (n < 1)
			return;
		// Shift by e, invert with factor 2/|x|^2, shift back. Example: the Lorentz origin
		// (0,...,0,1) goes to 0 in the ball, to e, to 2e, and ends at e.
		res.m_data[n-1] += 1.;
		double sqr = 0.;
		for (int i=0; i<n; i++)
			sqr += res.m_data[i]*res.m_data[i];
		// Zero only for the ball point -e, which the inversion sends to infinity.
		if (sqr < 1.e-24)
			sqr = 1.e-24;
		for (int i=0; i<n; i++)
			res.m_data[i] *= 2./sqr;
		res.m_data[n-1] -= 1.;
	}
}
