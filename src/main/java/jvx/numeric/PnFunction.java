package jvx.numeric;

import jv.object.PsObject;
import jv.vecmath.PdVector;

/**
 * Base class of real valued functions of several variables, such as energies and level sets,
 * which numerical methods evaluate together with their gradient.
 */
public abstract class PnFunction extends PsObject {

	/** Constructor. */
	public PnFunction() {
		super();
		if (getClass() == PnFunction.class)
			init();
	}

	/** Initialize the function. */
	public void init() {
		super.init();
	}

	/** Update the function and forward the event to the listeners. */
	public boolean update(Object event) {
		// Subclasses that override update should return this call, so that the event still reaches
		// the listeners.
		return super.update(event);
	}

	/** Evaluate the function at the given variables. */
	public abstract double eval(PdVector values);

	/**
	 * Evaluate the gradient at the given variables into vec; returns the gradient.
	 */
	public abstract PdVector evalGradient(PdVector values, PdVector vec);

	/** Number of variables the function depends on. */
	public abstract int getNumOfVariables();
}
