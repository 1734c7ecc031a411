package jvx.geom;

import jv.geom.PgElementSet;
import jv.object.PsObject;
import jv.vecmath.PdVector;

/**
 * Finite element method evaluators.
 *<p>
 * This class is intended to be overwritten. Derived classes evaluate a value
 * on an element of an element set, given the index of the element and
 * local barycentric coordinates within that element.
 */
public abstract class PgFem extends PsObject {
	
	/**
	 * The exact-class check keeps init() from running twice in a chain of constructors: each
	 * subclass calls init() itself once its own fields exist.
	 */
	public PgFem()	{
		// derived classes call init() themselves
		if ( getClass() == PgFem.class){
			init();
		}
	}
	

	/**
	 * Holds no state of its own yet, and passes the reset on to the superclass.
	 */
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
		// The base evaluator yields zero everywhere, so subclasses must override this to give a
		// real value.
		return 0;
	}
	
	/** Evaluate the FEM solution at a point within an element given by barycentric coordinates.
	 * @param surf element set of the mesh defining some mesh and a FEM solution
	 * @param elemIndex index of the element on which solution needs evaluation
	 * @param coord barycentric coordinates within the given element
	 * @param grad gradient at the given coordinates.
	 */
	public void eval(PgElementSet surf, int elemIndex, PdVector coord, PdVector grad) {

	}



}
