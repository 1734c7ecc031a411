package jvx.numeric;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;

/**
 * Eigenvalues and eigenvectors of a real symmetric matrix by the cyclic Jacobi method.
 * A running computation can be interrupted from another thread with setInterrupted(true).
 */
public class PnJacobi extends PsObject {

	/** Maximal number of sweeps over all off-diagonal entries. */
	public static final int MAX_SWEEPS = 50;

	/** Set by another thread to stop a running computation. */
	private static volatile boolean m_bInterrupted = false;

	/** Whether callers should use double (true) or float precision. */
	protected boolean m_bDoublePrecision = true;

	public PnJacobi() {
		super();
		setName("Jacobi");
		// init runs here only for this exact class, so a subclass can call init from its own
		// constructor once its own fields are set.
		if (getClass() == PnJacobi.class)
			init();
	}

	public void init() {
		super.init();
		m_bDoublePrecision = true;
	}

	/** Is a running computation asked to stop. */
	public static boolean isInterrupted() {
		return m_bInterrupted;
	}

	/** Ask a running computation to stop, or clear the request. */
	public static void setInterrupted(boolean flag) {
		// The flag is static and shared by all instances and both precisions. It stays set until
		// it is cleared, so every computation started in the meantime returns -1 at its first
		// sweep.
		m_bInterrupted = flag;
	}

	public boolean isDoublePrecision() {
		return m_bDoublePrecision;
	}

	public void setDoublePrecision(boolean flag) {
		m_bDoublePrecision = flag;
	}

	/**
	 * Compute eigenvalues and eigenvectors of the top-left size x size block of the symmetric
	 * matrix mat. The matrix is not changed. On return eValue.m_data[i] is the i-th eigenvalue and
	 * eVector[i] the corresponding eigenvector of unit length. Values are not sorted.
	 * @return number of sweeps, or -1 if the computation was interrupted or did not converge.
	 */
	public static int computeEigenvectors(PdMatrix mat, int size, PdVector eValue, PdVector[] eVector) {
		if (!check(mat, size, eValue, eVector))
			return -1;
		// The computation works on copies, so mat is not changed. Only the diagonal and the
		// entries above it are read, so symmetry of mat is assumed, not checked.
		double[][] a = new double[size][size];
		double[][] v = new double[size][size];
		for (int i = 0; i < size; i++) {
			System.arraycopy(mat.m_data[i], 0, a[i], 0, size);
			// v starts as the identity and accumulates all rotations, so its columns end up as the
			// eigenvectors.
			v[i][i] = 1.;
		}
		double[] d = new double[size];
		// Results are copied even if sweeps is -1. They then hold the approximation reached so
		// far.
		int sweeps = jacobi(a, size, d, v);
		// Column i of v is the i-th eigenvector; it is written into eVector[i].
		for (int i = 0; i < size; i++) {
			eValue.m_data[i] = d[i];
			for (int k = 0; k < size; k++)
				eVector[i].m_data[k] = v[k][i];
		}
		return sweeps;
	}

	/**
	 * Same as computeEigenvectors but computing in float precision, which halves the memory of
	 * the work arrays. Results are returned as doubles.
	 */
	public static int fcomputeEigenvectors(PdMatrix mat, int size, PdVector eValue, PdVector[] eVector) {
		if (!check(mat, size, eValue, eVector))
			return -1;
		float[][] a = new float[size][size];
		float[][] v = new float[size][size];
		for (int i = 0; i < size; i++) {
			for (int j = 0; j < size; j++)
				a[i][j] = (float)mat.m_data[i][j];
			v[i][i] = 1.f;
		}
		float[] d = new float[size];
		int sweeps = fjacobi(a, size, d, v);
		for (int i = 0; i < size; i++) {
			eValue.m_data[i] = d[i];
			for (int k = 0; k < size; k++)
				eVector[i].m_data[k] = v[k][i];
		}
		return sweeps;
	}

	private static boolean check(PdMatrix mat, int size, PdVector eValue, PdVector[] eVector) {
		if (mat == null || eValue == null || eVector == null) {
			PsDebug.warning("missing argument");
			return false;
		}
		// Only the number of rows is checked; each of the first size rows must hold at least size
		// entries. With size 0 the check passes and the computation returns 1 without writing
		// anything.
		if (size > mat.m_data.length || eVector.length < size) {
			PsDebug.warning("wrong size = "+size);
			return false;
		}
		// Outputs that are too short are enlarged and never shrunk. Null eigenvectors are
		// allocated.
		if (eValue.getSize() < size)
			eValue.setSize(size);
		for (int i = 0; i < size; i++) {
			if (eVector[i] == null)
				eVector[i] = new PdVector(size);
			else if (eVector[i].getSize() < size)
				eVector[i].setSize(size);
		}
		return true;
	}

	/** Cyclic Jacobi rotations on a, accumulating them in v; diagonal ends in d. */
	private static int jacobi(double[][] a, int n, double[] d, double[][] v) {
		// d is updated by each rotation for use by later rotations of the same sweep. The same
		// changes are summed in z and added to b once per sweep, and d is then reset from b, which
		// keeps rounding from piling up in d.
		double[] b = new double[n];
		double[] z = new double[n];
		for (int ip = 0; ip < n; ip++)
			b[ip] = d[ip] = a[ip][ip];
		for (int sweep = 1; sweep <= MAX_SWEEPS; sweep++) {
			if (m_bInterrupted)
				return -1;
			double sm = 0.;
			for (int ip = 0; ip < n-1; ip++)
				for (int iq = ip+1; iq < n; iq++)
					sm += Math.abs(a[ip][iq]);
			// Convergence requires every off-diagonal entry to be exactly zero, which the test
			// below produces for tiny entries after sweep 4. A diagonal matrix returns 1.
			if (sm == 0.)
				return sweep;
			// In the first three sweeps only large entries are rotated; for example n=4 and sm=8
			// give a threshold of 0.1. Later sweeps rotate every nonzero entry.
			double tresh = (sweep < 4) ? 0.2*sm/(n*n) : 0.;
			for (int ip = 0; ip < n-1; ip++) {
				for (int iq = ip+1; iq < n; iq++) {
					double g = 100.*Math.abs(a[ip][iq]);
					// After sweep 4, an entry whose 100-fold size does not change either diagonal
					// value in floating point is set to zero without a rotation.
					if (sweep > 4 && Math.abs(d[ip])+g == Math.abs(d[ip])
						 && Math.abs(d[iq])+g == Math.abs(d[iq])) {
						a[ip][iq] = 0.;
					} else if (Math.abs(a[ip][iq]) > tresh) {
						double h = d[iq]-d[ip];
						double t;
						// When h is huge compared to the entry, t = a/h approximates the tangent
						// and avoids overflow in theta*theta.
						if (Math.abs(h)+g == Math.abs(h)) {
							t = a[ip][iq]/h;
						} else {
							// theta is the cotangent of twice the angle. t is the smaller root of
							// t^2+2*theta*t-1 = 0, so |t| <= 1 and the rotation angle is at most
							// pi/4.
							double theta = 0.5*h/a[ip][iq];
							t = 1./(Math.abs(theta)+Math.sqrt(1.+theta*theta));
							if (theta < 0.) t = -t;
						}
						double c = 1./Math.sqrt(1+t*t);
						double s = t*c;
						// tau is the tangent of half the angle. g-s*(h+g*tau) equals c*g-s*h,
						// because s*tau = 1-c, but it suffers less cancellation.
						double tau = s/(1.+c);
						h = t*a[ip][iq];
						z[ip] -= h;
						z[iq] += h;
						d[ip] -= h;
						d[iq] += h;
						a[ip][iq] = 0.;
						// The three ranges of j keep every access to an entry with row < column,
						// so only the upper triangle is used.
						for (int j = 0; j < ip; j++) {
							g = a[j][ip]; h = a[j][iq];
							a[j][ip] = g-s*(h+g*tau); a[j][iq] = h+s*(g-h*tau);
						}
						for (int j = ip+1; j < iq; j++) {
							g = a[ip][j]; h = a[j][iq];
							a[ip][j] = g-s*(h+g*tau); a[j][iq] = h+s*(g-h*tau);
						}
						for (int j = iq+1; j < n; j++) {
							g = a[ip][j]; h = a[iq][j];
							a[ip][j] = g-s*(h+g*tau); a[iq][j] = h+s*(g-h*tau);
						}
						for (int j = 0; j < n; j++) {
							g = v[j][ip]; h = v[j][iq];
							v[j][ip] = g-s*(h+g*tau); v[j][iq] = h+s*(g-h*tau);
						}
					}
				}
			}
			for (int ip = 0; ip < n; ip++) {
				b[ip] += z[ip];
				d[ip] = b[ip];
				z[ip] = 0.;
			}
		}
		// After MAX_SWEEPS (50) sweeps the computation gives up.
		PsDebug.warning("no convergence after "+MAX_SWEEPS+" sweeps");
		return -1;
	}

	/** Float version of jacobi. */
	private static int fjacobi(float[][] a, int n, float[] d, float[][] v) {
		float[] b = new float[n];
		float[] z = new float[n];
		for (int ip = 0; ip < n; ip++)
			b[ip] = d[ip] = a[ip][ip];
		for (int sweep = 1; sweep <= MAX_SWEEPS; sweep++) {
			if (m_bInterrupted)
				return -1;
			float sm = 0.f;
			for (int ip = 0; ip < n-1; ip++)
				for (int iq = ip+1; iq < n; iq++)
					sm += Math.abs(a[ip][iq]);
			if (sm == 0.f)
				return sweep;
			float tresh = (sweep < 4) ? 0.2f*sm/(n*n) : 0.f;
			for (int ip = 0; ip < n-1; ip++) {
				for (int iq = ip+1; iq < n; iq++) {
					float g = 100.f*Math.abs(a[ip][iq]);
					if (sweep > 4 && Math.abs(d[ip])+g == Math.abs(d[ip])
						 && Math.abs(d[iq])+g == Math.abs(d[iq])) {
						a[ip][iq] = 0.f;
					} else if (Math.abs(a[ip][iq]) > tresh) {
						float h = d[iq]-d[ip];
						float t;
						if (Math.abs(h)+g == Math.abs(h)) {
							t = a[ip][iq]/h;
						} else {
							float theta = 0.5f*h/a[ip][iq];
							// The square root is taken in double precision and then cast back to
							// float.
							t = (float)(1./(Math.abs(theta)+Math.sqrt(1.+theta*theta)));
							if (theta < 0.f) t = -t;
						}
						float c = (float)(1./Math.sqrt(1+t*t));
						float s = t*c;
						float tau = s/(1.f+c);
						h = t*a[ip][iq];
						z[ip] -= h;
						z[iq] += h;
						d[ip] -= h;
						d[iq] += h;
						a[ip][iq] = 0.f;
						for (int j = 0; j < ip; j++) {
							g = a[j][ip]; h = a[j][iq];
							a[j][ip] = g-s*(h+g*tau); a[j][iq] = h+s*(g-h*tau);
						}
						for (int j = ip+1; j < iq; j++) {
							g = a[ip][j]; h = a[j][iq];
							a[ip][j] = g-s*(h+g*tau); a[j][iq] = h+s*(g-h*tau);
						}
						for (int j = iq+1; j < n; j++) {
							g = a[ip][j]; h = a[iq][j];
							a[ip][j] = g-s*(h+g*tau); a[iq][j] = h+s*(g-h*tau);
						}
						for (int j = 0; j < n; j++) {
							g = v[j][ip]; h = v[j][iq];
							v[j][ip] = g-s*(h+g*tau); v[j][iq] = h+s*(g-h*tau);
						}
					}
				}
			}
			for (int ip = 0; ip < n; ip++) {
				b[ip] += z[ip];
				d[ip] = b[ip];
				z[ip] = 0.f;
			}
		}
		PsDebug.warning("no convergence after "+MAX_SWEEPS+" sweeps");
		return -1;
	}

	/** Print the first size eigenvalues to the console. */
	public static void printEigenvalues(int size, PdVector eValue) {
		StringBuffer s = new StringBuffer(PsConfig.getMessage(true, 54000, "Eigenvalues")+":\n");
		// eValue must hold at least size entries; this is not checked.
		for (int i = 0; i < size; i++)
			s.append("\t["+i+"] = "+eValue.m_data[i]+"\n");
		PsDebug.message(s.toString());
	}

	/** Print the first size eigenvalues with their eigenvectors to the console. */
	public static void printEigenvectors(int size, PdVector eValue, PdVector[] eVector) {
		StringBuffer s = new StringBuffer(PsConfig.getMessage(true, 54000, "Eigenvectors")+":\n");
		for (int i = 0; i < size; i++)
			s.append("\t["+i+"] = "+eValue.m_data[i]+"\t"+eVector[i].toShortString()+"\n");
		PsDebug.message(s.toString());
	}
}
