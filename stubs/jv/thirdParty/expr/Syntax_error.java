// Stand-in for the outside formula library jv.thirdParty.expr (a small expression parser
// and evaluator shipped with the original viewer library, not in this tree): the exception
// thrown by Parser.parse for a malformed formula.
package jv.thirdParty.expr;

/** Thrown by Parser.parse if the formula text is not a valid expression. */
public class Syntax_error extends Exception {
	public Syntax_error(String msg) {
		super(msg);
	}
}
