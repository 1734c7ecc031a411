package drarovik;

import jv.function.PuFunction;

/**
 * PuFunction of the problem.
 * This class customizes the general PuFunction class to account for texts of
 * the form g <= f, g >= f, g < f, g > f, g = f.
 *
 * @see PuFunk_IP
 * @see PuFunction
 */
public class PuFunk extends PuFunction {

/**
 * Constructs a function.
 *
 * @param dim dimension of function
 * @param num number of variables
 */
public PuFunk(int dim, int num) {
	super(dim,num);
}

/** Delimiters acceptable to the function
 */
private String[] delims = {"<=", ">=", "<", ">", "="};

/**
 * Sets the expression of given function
 *  to the new expression.
 * Converts the expression to the form expression=0.
 *
 * @param n the function's index
 * @param s the desired function text
 */
public void setExpressionName(int n, String s) {

	super.setExpressionName(n, s);
	// An empty text becomes the constant expression 0 while the shown name stays empty.
	if (s.equals("")) {
		setExpression(n, "0");
		return;
	}

	boolean set = false;

	// Two-character delimiters are tried before "<" and ">", so "<=" is not split at "<". Only the
	// first delimiter found is used.
	for (int d = 0; (d < delims.length) && (!set); d++) {
		int i = s.indexOf(delims[d]);

		if (i >= 0) {
			String[] f = new String[2];

			f[0] = s.substring(0, i);
			f[1] = s.substring(i + delims[d].length());
			if (f.length == 2) {
				// Even indices are "<=" and "<", so the result is left-(right); for ">=", ">" and
				// "=" it is right-(left). Example: "x<=3" becomes "x-(3)", and "x>=3" becomes
				// "3-(x)".
				boolean lt = (d & 1) == 0;

				set = true;
				setExpression(n, f[(lt) ? 0 : 1] + "-(" + f[(lt) ? 1 : 0] + ")");
			}
		}
	}
	if (!set) {
		setExpression(n, s);

	}
}

/**
 * Sets the expression of given function to the new expression.
 * Inserts a '*' between a digit and a following letter.
 *
 * @param n     the function's index
 * @param s     the new function's expression
 * @return true if parsing was ok
 */
public boolean setExpression(int n, String s) {
	String ss = new String(s);
	// Inserting '*' moves the following letter to i+1, so the loop then checks the '*' against the
	// letter and does not insert twice. Example: "2x+3y" becomes "2*x+3*y".
	for (int i = 1; i < ss.length(); i++) {
		if (Character.isDigit(ss.charAt(i - 1)) && Character.isLetter(ss.charAt(i))) {
			ss = ss.substring(0, i) + "*" + ss.substring(i, ss.length());
		}

	}

	return super.setExpression(n, ss);
}

}
