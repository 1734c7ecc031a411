package jvx.numeric;

import jv.object.PsObject;

/**
 * Settings of an eigen solver that computes a band of the spectrum: the number of eigenvalues,
 * the shift around which they are sought, the step size, the order of the results and whether
 * the results are checked. Edited through PnBandEigenSolver_IP.
 */
public class PnBandEigenSolver extends PsObject {

	/** Number of eigenvalues to compute. */
	protected int m_count;
	/** Shift of the spectrum; eigenvalues nearest to it are sought. */
	protected double m_shift;
	/** Number of eigenvalues computed in one step. */
	protected int m_stepsize;
	/** Order of the results. */
	protected boolean m_bAscending;
	/** Check the residuals of the results. */
	protected boolean m_bCheckResults;

	public PnBandEigenSolver() {
		super();
		// Only the exact class calls init() here; a subclass calls it from its own constructor.
		if (getClass() == PnBandEigenSolver.class)
			init();
	}

	public void init() {
		super.init();
		m_count = 10;
		m_shift = 0.;
		m_stepsize = 10;
		m_bAscending = true;
		m_bCheckResults = false;
	}

	/**
	 * The setters store values as given, without range checks.
	 */
	public int getCount() { return m_count; }
	public void setCount(int count) { m_count = count; }
	public double getShift() { return m_shift; }
	public void setShift(double shift) { m_shift = shift; }
	public int getStepsize() { return m_stepsize; }
	public void setStepsize(int stepsize) { m_stepsize = stepsize; }
	public boolean isAscending() { return m_bAscending; }
	public void setAscending(boolean flag) { m_bAscending = flag; }
	public boolean isCheckResults() { return m_bCheckResults; }
	public void setCheckResults(boolean flag) { m_bCheckResults = flag; }
}
