package parser;

import parser.node.FunctionNode;

/**
 * This class computes the piecewise (<i>if</i>) function: parameters alternate
 * between values and their conditions, with an optional trailing default value.
 *
 */
public class PiecewiseFunction extends KnownFunction {

	public PiecewiseFunction(String n, int c, int k, boolean b) {
		super(n, c, k, b);
	}
  
	/**
	 * Computes a piecewise function fn with the given interpreter and parameter values.
	 * If the interpreter does not support the recursive call of functions, the execution will fail
	 * @param interpreter The interpreter (as an instance of the class extended from Interpreter)
	 * @param fn The corresponding FunctionNode
	 * @param parametersValue The already evaluated parameters
	 * @return The value of the first term whose condition holds, or the default term
	 */
	public Object computeExpression(Interpreter interpreter, FunctionNode fn, Object[] parametersValue) {
		int numOfTerms = fn.getParameterCount();
		// Conditions are evaluated only by interpreters that can decide truth through isTrue.
		if (interpreter.supportsRecursiveCall()) {
			boolean fc = true; // false condition yet
			Object r=null;
			// Conditions are at odd indices, and the value they guard sits just before each one.
			// The loop stops at the first condition that holds.
			for (int i = 1; i < numOfTerms && fc; i+=2) {
				if (interpreter.isTrue( // is the condition true ?
				  fn.getParameter(i).computeExpression(interpreter, parametersValue))) {
					fc = false;
					r=fn.getParameter(i - 1).computeExpression(interpreter, parametersValue);
				}
			}
			// An odd parameter count means a trailing default value exists. If no condition held
			// and there is no default, the result is null.
			if (fc && ((numOfTerms & 1) == 1)) // no condition held: use the trailing default term
				r=fn.getParameter(numOfTerms - 1).computeExpression(interpreter, parametersValue);
			return r;
		} else {
			throw (new IllegalArgumentException("Unable to compute piecewise conditions")); 
		}
	}

	public Object computeFunction(Interpreter interpreter, Object[] parameters) {
		// This prints the first parameter, so an empty array throws here before the inherited
		// computation runs.
		System.out.println(""+parameters.length+" "+parameters[0]);
		return super.computeFunction(interpreter, parameters);
	}
	
}
