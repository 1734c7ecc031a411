package jvx.numeric;

import jv.vecmath.PdVector;

/**
 * Base for functions whose level set the points can be projected onto.
 */
public abstract class PnLevelSet extends PnFunction {
	protected int m_dim;

	/**
	 * Constructor for PnLevelSet.
	 */
	public PnLevelSet() {
		super();
		if (getClass() == PnLevelSet.class) {
			init();
		}
	}

	/**
	 * Method init.
	 */
	public void init() {
		super.init();
	}
	//project to level set
	public boolean projectToLevel(PdVector v) {
		return true;
	}
}
