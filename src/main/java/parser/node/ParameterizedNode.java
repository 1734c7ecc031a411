package parser.node;

/** Represents a node that supports a given number of parameters.*/
public interface ParameterizedNode 
	extends ExpressionNode
	{
	/** Adds a parameter to the node.*/
	public void addParameter(ExpressionNode p);
	/** Returns the number of parameters the node has.*/
	public int getParameterCount();
	}
