package jvx.numeric;

import jv.object.PsDebug;
import jv.vecmath.PdVector;

/**
 * Minimization of an energy by the nonlinear conjugate gradient method of Fletcher-Reeves in the
 * Polak-Ribiere form, with a line minimization that uses the derivative along the line
 * (bracketing by golden section steps, then Brent's method with derivatives).
 */
public class PnConjugateGradient {

	/** Maximal number of conjugate gradient iterations. */
	protected int m_maxIterations = 200;
	/** Iterations done by the last run. */
	protected int m_numIterations;
	/** Set from another thread to end a running minimization after the current step. */
	protected volatile boolean m_bStopped = false;

	/** Energy and point of the current line minimization. */
	private PnEnergy m_energy;
	/**
	 * These fields are shared by the line search, so an instance runs only one minimization at a
	 * time.
	 */
	private PdVector m_p, m_xi, m_xt, m_df;

	private static final double EPS = 1.e-10;
	private static final double GOLD = 1.618034;
	private static final double GLIMIT = 100.;
	private static final double TINY = 1.e-20;
	private static final int ITMAX_BRENT = 100;
	private static final double ZEPS = 1.e-10;
	private static final double TOL = 2.e-4;

	public PnConjugateGradient() {
	}

	/** Number of iterations of the last call of dfrprmn. */
	public int getNumIterations() {
		return m_numIterations;
	}

	/** Ask a running minimization to stop, or allow the next one to run. */
	public void setStopped(boolean flag) {
		m_bStopped = flag;
	}

	public boolean isStopped() {
		return m_bStopped;
	}

	/**
	 * Minimize the energy starting at p. On return p holds the minimum found.
	 * @param p start point and result.
	 * @param ftol relative tolerance of the function value that ends the iteration.
	 * @param energy function to minimize.
	 * @return energy at the minimum.
	 */
	public double dfrprmn(PdVector p, double ftol, PnEnergy energy) {
		// The flag is reset on entry, so a stop requested before the call has no effect.
		m_bStopped = false;
		m_numIterations = 0;
		int n = p.getSize();
		m_energy = energy;
		m_p = p;
		m_xi = new PdVector(n);
		m_xt = new PdVector(n);
		m_df = new PdVector(n);
		PdVector g = new PdVector(n);
		PdVector h = new PdVector(n);
		double fp = energy.eval(p);
		// Without a gradient, the start value is returned and p is left unchanged.
		if (energy.evalGradient(p, m_xi) == null)
			return fp;
		// The first direction is the steepest descent.
		for (int j = 0; j < n; j++) {
			g.m_data[j] = -m_xi.m_data[j];
			h.m_data[j] = g.m_data[j];
			m_xi.m_data[j] = g.m_data[j];
		}
		for (int its = 1; its <= m_maxIterations; its++) {
			m_numIterations = its;
			double fret = dlinmin();
			// This is a relative change test. EPS keeps it meaningful when both values are zero.
			if (2.*Math.abs(fret-fp) <= ftol*(Math.abs(fret)+Math.abs(fp)+EPS) || m_bStopped)
				return fret;
			fp = fret;
			energy.evalGradient(p, m_xi);
			double gg = 0., dgg = 0.;
			for (int j = 0; j < n; j++) {
				gg += g.m_data[j]*g.m_data[j];
				// Since g holds the old negative gradient, this sums (new-old)·new, the
				// Polak-Ribiere numerator.
				dgg += (m_xi.m_data[j]+g.m_data[j])*m_xi.m_data[j];
			}
			// A zero old gradient means p is already stationary.
			if (gg == 0.)
				return fp;
			double gam = dgg/gg;
			for (int j = 0; j < n; j++) {
				g.m_data[j] = -m_xi.m_data[j];
				h.m_data[j] = g.m_data[j]+gam*h.m_data[j];
				m_xi.m_data[j] = h.m_data[j];
			}
		}
		// The last energy is returned without any error signal.
		PsDebug.message("conjugate gradient: maximal number of iterations reached");
		return fp;
	}

	/** Energy at m_p + x*m_xi. */
	private double f1dim(double x) {
		for (int j = 0; j < m_p.m_data.length; j++)
			m_xt.m_data[j] = m_p.m_data[j]+x*m_xi.m_data[j];
		return m_energy.eval(m_xt);
	}

	/** Derivative of the energy along m_xi at m_p + x*m_xi. */
	private double df1dim(double x) {
		for (int j = 0; j < m_p.m_data.length; j++)
			m_xt.m_data[j] = m_p.m_data[j]+x*m_xi.m_data[j];
		m_energy.evalGradient(m_xt, m_df);
		double df = 0.;
		for (int j = 0; j < m_p.m_data.length; j++)
			df += m_df.m_data[j]*m_xi.m_data[j];
		return df;
	}

	/**
	 * Minimize along the line from m_p in direction m_xi; moves m_p to the minimum and sets m_xi
	 * to the step taken. Returns the energy at the minimum.
	 */
	private double dlinmin() {
		// The first bracket is 0 and 1, so the step length is measured in lengths of m_xi.
		double[] br = mnbrak(0., 1.);
		double[] min = dbrent(br[0], br[1], br[2]);
		double xmin = min[0];
		for (int j = 0; j < m_p.m_data.length; j++) {
			// m_xi becomes the actual step before it is added to p.
			m_xi.m_data[j] *= xmin;
			m_p.m_data[j] += m_xi.m_data[j];
		}
		return min[1];
	}

	/** Bracket a minimum of f1dim starting with the points ax, bx; returns {a, b, c}. */
	private double[] mnbrak(double ax, double bx) {
		double fa = f1dim(ax);
		double fb = f1dim(bx);
		// The points are swapped so that the search runs downhill from a to b.
		if (fb > fa) {
			double t = ax; ax = bx; bx = t;
			t = fa; fa = fb; fb = t;
		}
		double cx = bx+GOLD*(bx-ax);
		double fc = f1dim(cx);
		int count = 0;
		// The loop is capped at 200 iterations. The triple returned afterwards may not bracket a
		// minimum.
		while (fb > fc && count++ < 200) {
			double r = (bx-ax)*(fb-fc);
			double q = (bx-cx)*(fb-fa);
			double d = q-r;
			// This is a parabolic step through a, b, c. TINY keeps the sign of a vanishing
			// denominator.
			double u = bx-((bx-cx)*q-(bx-ax)*r)/(2.*(Math.abs(d) < TINY ? (d < 0 ? -TINY : TINY) : d));
			double ulim = bx+GLIMIT*(cx-bx);
			double fu;
			// u lies between b and c.
			if ((bx-u)*(u-cx) > 0.) {
				fu = f1dim(u);
				if (fu < fc) {
					return new double[] {bx, u, cx};
				} else if (fu > fb) {
					return new double[] {ax, bx, u};
				}
				u = cx+GOLD*(cx-bx);
				fu = f1dim(u);
			} else if ((cx-u)*(u-ulim) > 0.) {
				fu = f1dim(u);
				if (fu < fc) {
					bx = cx; cx = u; u = cx+GOLD*(cx-bx);
					fb = fc; fc = fu; fu = f1dim(u);
				}
			} else if ((u-ulim)*(ulim-cx) >= 0.) {
				u = ulim;
				fu = f1dim(u);
			} else {
				u = cx+GOLD*(cx-bx);
				fu = f1dim(u);
			}
			ax = bx; bx = cx; cx = u;
			fa = fb; fb = fc; fc = fu;
		}
		return new double[] {ax, bx, cx};
	}

	/**
	 * Brent's method with derivatives on the bracket ax, bx, cx. Returns {xmin, f(xmin)}.
	 */
	private double[] dbrent(double ax, double bx, double cx) {
		double a = Math.min(ax, cx), b = Math.max(ax, cx);
		double x, w, v, fx, fw, fv, dx, dw, dv, u, fu, du;
		double d = 0., e = 0.;
		x = w = v = bx;
		fw = fv = fx = f1dim(x);
		dw = dv = dx = df1dim(x);
		for (int iter = 0; iter < ITMAX_BRENT; iter++) {
			double xm = 0.5*(a+b);
			double tol1 = TOL*Math.abs(x)+ZEPS;
			double tol2 = 2.*tol1;
			// Converged: x is within tolerance of the middle of a shrinking bracket.
			if (Math.abs(x-xm) <= (tol2-0.5*(b-a)))
				return new double[] {x, fx};
			if (Math.abs(e) > tol1) {
				double d1 = 2.*(b-a);
				double d2 = d1;
				// Secant estimates of where the derivative vanishes, taken from w and v.
				if (dw != dx) d1 = (w-x)*dx/(dx-dw);
				if (dv != dx) d2 = (v-x)*dx/(dx-dv);
				double u1 = x+d1;
				double u2 = x+d2;
				// A trial is accepted only inside the bracket and downhill, opposite in sign to
				// the derivative.
				boolean ok1 = (a-u1)*(u1-b) > 0. && dx*d1 <= 0.;
				boolean ok2 = (a-u2)*(u2-b) > 0. && dx*d2 <= 0.;
				double olde = e;
				e = d;
				if (ok1 || ok2) {
					if (ok1 && ok2)
						d = (Math.abs(d1) < Math.abs(d2) ? d1 : d2);
					else if (ok1)
						d = d1;
					else
						d = d2;
					// The step must be less than half the step before last; otherwise it bisects.
					if (Math.abs(d) <= Math.abs(0.5*olde)) {
						u = x+d;
						if (u-a < tol2 || b-u < tol2)
							d = (xm-x >= 0.) ? tol1 : -tol1;
					} else {
						// This bisects into the half where the derivative points downhill.
						d = 0.5*(e = (dx >= 0. ? a-x : b-x));
					}
				} else {
					d = 0.5*(e = (dx >= 0. ? a-x : b-x));
				}
			} else {
				d = 0.5*(e = (dx >= 0. ? a-x : b-x));
			}
			if (Math.abs(d) >= tol1) {
				u = x+d;
				fu = f1dim(u);
			} else {
				// The step is at least tol1. If even that rises, x is taken as the minimum.
				u = x+(d >= 0. ? tol1 : -tol1);
				fu = f1dim(u);
				if (fu > fx)
					return new double[] {x, fx};
			}
			du = df1dim(u);
			if (fu <= fx) {
				// The bracket shrinks to the side that still holds the minimum.
				if (u >= x) a = x; else b = x;
				v = w; fv = fw; dv = dw;
				w = x; fw = fx; dw = dx;
				x = u; fx = fu; dx = du;
			} else {
				if (u < x) a = u; else b = u;
				if (fu <= fw || w == x) {
					v = w; fv = fw; dv = dw;
					w = u; fw = fu; dw = du;
				} else if (fu < fv || v == x || v == w) {
					v = u; fv = fu; dv = du;
				}
			}
		}
		return new double[] {x, fx};
	}
}
