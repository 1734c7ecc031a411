// Stand-in for the outside formula library jv.thirdParty.expr (a small expression parser
// and evaluator shipped with the original viewer library, not in this tree): named variables.
// There is one variable per name, shared by all expressions that use the name.
package jv.thirdParty.expr;

import java.util.Hashtable;

/** Named variable of expressions; Variable.make returns the same object for the same name. */
public class Variable extends Expr {
	private static final Hashtable	m_variables	= new Hashtable();
	static {
		make("pi").setValue(Math.PI);
		make("e").setValue(Math.E);
	}

	private final String	m_name;
	private double			m_value;

	protected Variable(String name) {
		m_name = name;
	}
	/** Get the variable of given name, created with value 0 on first request. */
	public static synchronized Variable make(String name) {
		Variable var = (Variable)m_variables.get(name);
		if (var == null) {
			var = new Variable(name);
			m_variables.put(name, var);
		}
		return var;
	}
	/** Name of the variable. */
	public String getName() {
		return m_name;
	}
	public double getValue() {
		return m_value;
	}
	public void setValue(double value) {
		m_value = value;
	}
	public boolean contains(Variable var) {
		return var == this;
	}
	public String toString() {
		return m_name;
	}
}
