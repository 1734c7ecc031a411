package parser.node;

import parser.Interpreter;

/** A node holding a literal value: a Long, Double, Boolean or String (or, for the solver, a relation key).*/
public class LiteralNode
	implements ExpressionNode
	{
	/** The value of the literal.*/
	private Object value;

	/** Creates a literal node holding the value.*/
	public LiteralNode(Object value) {this.value = value;}

	/** Returns the value of the literal.*/
	public Object getValue() {return value;}

	/** The interpreter turns the literal into its own kind of value; the parameters are ignored.*/
	public Object computeExpression(Interpreter it,Object [] parameters) {return it.getLiteralValue(value);}

	public boolean equals(Object o) {
		if(!(o instanceof LiteralNode)) return false;
		Object v = ((LiteralNode) o).value;
		// Null aware; hashCode gives 0 for a null value to match.
		return value == null ? v == null : value.equals(v);
		}

	public int hashCode() {return value == null ? 0 : value.hashCode();}

	/**
	 * A null value is shown as "null".
	 */
	public String toString() {return String.valueOf(value);}

	/** A literal is a real value.*/
	public boolean isComplex() {return false;}

	public Object toJSCL() {
		return null;
		// place holder
	}
	}
