package parser.node;

import parser.Interpreter;

/** The node of "if condition then value else other value".*/
public class ConditionNode
	implements ExpressionNode
	{
	private ExpressionNode condition,thenNode,elseNode;

	/** Creates the node of the condition and its two branches.*/
	public ConditionNode(ExpressionNode condition,ExpressionNode thenNode,ExpressionNode elseNode)
		{
		this.condition = condition;
		this.thenNode = thenNode;
		this.elseNode = elseNode;
		}

	public ExpressionNode getCondition() {return condition;}
	public ExpressionNode getThenNode() {return thenNode;}
	public ExpressionNode getElseNode() {return elseNode;}

	/**
	 * An interpreter that decides conditions gets only the branch that holds computed, which
	 * recursive definitions such as u(n) need. Others (text writers) get the three values.
	 */
	public Object computeExpression(Interpreter it,Object [] parameters)
		{
		// Only the chosen branch is computed, so the base case of a recursion such as u(n) stops
		// it instead of recursing forever.
		if(it.supportsRecursiveCall())
			return it.isTrue(condition.computeExpression(it,parameters))
				? thenNode.computeExpression(it,parameters) : elseNode.computeExpression(it,parameters);
		// All three are computed, in the order condition, then, else, even the branch that does
		// not hold.
		return it.getConditionValue(condition.computeExpression(it,parameters),
			thenNode.computeExpression(it,parameters),elseNode.computeExpression(it,parameters));
		}

	public boolean equals(Object o)
		{
		if(!(o instanceof ConditionNode)) return false;
		ConditionNode c = (ConditionNode) o;
		return condition.equals(c.condition) && thenNode.equals(c.thenNode) && elseNode.equals(c.elseNode);
		}

	/**
	 * Built from the same three fields as equals, so equal conditions hash alike.
	 */
	public int hashCode() {return 31 * (31 * condition.hashCode() + thenNode.hashCode()) + elseNode.hashCode();}

	public String toString() {return "(if " + condition + " then " + thenNode + " else " + elseNode + ")";}

	public boolean isComplex() {return condition.isComplex() || thenNode.isComplex() || elseNode.isComplex();}

	public Object toJSCL() {
		return null;
		// place holder
	}
	}
