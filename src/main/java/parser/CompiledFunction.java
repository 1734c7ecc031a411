package parser;

import Spreadsheet.CellRecreator;

import parser.node.BinaryOperatorNode;
import parser.node.ExpressionNode;

/**
 * A function compiled from "name(p1,...):=body" (type 0) or from a relation such as "y=x^2" or
 * "x^2+y^2=1" (types 1 to 6: EQUAL, GREATER_OR_EQUAL, GREATER, LESS, LESS_OR_EQUAL, DIFFERENT).
 */
public class CompiledFunction implements Function {

  private String name;
  private String definition;
  private String[] parameters;
  private ExpressionNode tree;
  private int type = 0;
  private boolean implicit = false;
  private String[] undefinedParameters = null;
  private boolean userCreated = false;
  private Object display = null;

  public CompiledFunction(String name, String definition, String[] paramNames, ExpressionNode tree) {
    this.name = name;
    this.definition = definition;
    // A null list becomes an empty array, so getParameterCount and isValidParameterCount never see
    // null.
    this.parameters = paramNames == null ? new String[0] : paramNames;
    this.tree = tree;
  }

  public String getName() { return name; }

  public String getDefinition() { return definition; }
  public void setDefinition(String definition) { this.definition = definition; }

  public ExpressionNode getExpressionTree() { return tree; }
  public void setExpressionTree(ExpressionNode tree) { this.tree = tree; }

  public String[] getParameters() { return parameters; }
  public int getParameterCount() { return parameters.length; }
  public boolean isValidParameterCount(int parameterCount) { return parameterCount == parameters.length; }

  /** Computes the body with the parameter values; a CellRecreator gives the text of the body. */
  public Object computeFunction(Interpreter it, Object[] parameterValues) {
    Object r = tree.computeExpression(it, parameterValues);
    if (it instanceof CellRecreator) return String.valueOf(r);
    return r;
  }

  /** 0 for a ":=" definition, else the relation (1 = EQUAL ... 6 = DIFFERENT). */
  public int getType() { return type; }
  public void setType(int type) { this.type = type; }

  /** Whether the function is an implicit relation between its parameters. */
  public boolean isImplicit() { return implicit; }
  public void setImplicit(boolean implicit) { this.implicit = implicit; }

  /**
   * Says whether the relation of an implicit function holds within tol of the point given by the
   * parameter values: an equation holds when its two sides cross (or meet) somewhere in the box of
   * half-width tol around the point, an inequality when it holds at the point.
   */
  public boolean testFunction(Interpreter it, Object[] parameterValues, double tol) {
    try {
      if (!(tree instanceof BinaryOperatorNode)) return it.isTrue(tree.computeExpression(it, parameterValues));
      BinaryOperatorNode b = (BinaryOperatorNode) tree;
      // The relation index is 0 (EQUAL) to 5 (DIFFERENT). Any other operator at the root is judged
      // by the truth of its value.
      int relation = ((Integer) b.getKey()).intValue() - Syntax.EQUAL.intValue();
      if (relation < 0 || relation > 5) return it.isTrue(tree.computeExpression(it, parameterValues));
      double d = difference(it, b, parameterValues);
      if (relation == 0 || relation == 5) {
        // the sign of lhs-rhs at the corners of the box
        boolean found = d == 0, positive = d > 0, negative = d < 0;
        Object[] corner = new Object[parameterValues.length];
        // There are 2^n corners for n parameters. Bit i of k picks -tol or +tol for parameter i,
        // so two parameters give the four corners (x±tol, y±tol). Parameters that are not Numbers
        // stay fixed. The loop stops at the first exact zero.
        for (int k = 0; k < (1 << corner.length) && !found; k++) {
          for (int i = 0; i < corner.length; i++)
            corner[i] = parameterValues[i] instanceof Number
                ? (Object) new Double(((Number) parameterValues[i]).doubleValue() + (((k >> i) & 1) == 0 ? -tol : tol))
                : parameterValues[i];
          double c = difference(it, b, corner);
          if (c == 0) found = true;
          else if (c > 0) positive = true;
          else if (c < 0) negative = true;
        }
        // Finding both signs among the point and the corners means the two sides cross inside the
        // box.
        found |= positive && negative;
        // DIFFERENT is the negation: it holds where the two sides do not meet within tol.
        return relation == 0 ? found : !found;
      }
      // NaN fails every inequality. A NaN at a corner counts as neither sign.
      if (Double.isNaN(d)) return false;
      switch (relation) {
        case 1: return d >= 0;
        case 2: return d > 0;
        case 3: return d < 0;
        // Covers relation 4 (LESS_OR_EQUAL).
        default: return d <= 0;
      }
    } catch (RuntimeException e) {
      return false;
    }
  }

  private static double difference(Interpreter it, BinaryOperatorNode b, Object[] values) {
    return ((Number) b.getFirstOperand().computeExpression(it, values)).doubleValue()
        - ((Number) b.getSecondOperand().computeExpression(it, values)).doubleValue();
  }

  /** Names of the free parameters (the sliders of the graph). */
  public String[] getUndefinedParameters() { return undefinedParameters; }
  public void setUndefinedParameters(String[] p) { undefinedParameters = p; }

  public void setUserCreated() { userCreated = true; }
  public boolean isUserCreated() { return userCreated; }

  public void setDisplay(Object display) { this.display = display; }

  /** The display (an Icon) or, when none was set, the definition. */
  public Object getDisplay(boolean b) { return display != null ? display : definition; }

  public String toString() { return definition; }
}
