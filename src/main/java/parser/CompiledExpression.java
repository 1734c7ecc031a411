package parser;

import java.util.Vector;

import Spreadsheet.CellRecreator;

import parser.node.BinaryOperatorNode;
import parser.node.ExpressionNode;
import parser.node.ExpressionParameterNode;
import parser.node.Node;

/** A compiled expression: its text, its tree and how it is displayed. */
public class CompiledExpression implements java.io.Serializable {

  private String definition;
  private ExpressionNode tree;
  private Object display;

  public CompiledExpression(String definition, ExpressionNode tree, Object display) {
    this.definition = definition;
    this.tree = tree;
    this.display = display;
  }

  public String getDefinition() { return definition; }

  public ExpressionNode getExpressionTree() { return tree; }

  /** Computes the tree with the interpreter; a CellRecreator gives the text of the expression. */
  public Object computeExpression(Interpreter it) {
    Object r = tree.computeExpression(it, null);
    // A CellRecreator gets the result as text, so callers receive a String in that case.
    if (it instanceof CellRecreator) return String.valueOf(r);
    return r;
  }

  /** The keys of the parameters used by the expression, each mapped to itself. */
  public java.util.Hashtable getParameters() {
    Vector keys = new Vector();
    FunctionParser.freeNames(tree, keys, true);
    java.util.Hashtable h = new java.util.Hashtable();
    // Each key is mapped to itself, so a key used several times appears once.
    for (int i = 0; i < keys.size(); i++) h.put(keys.elementAt(i), keys.elementAt(i));
    return h;
  }

  /** Whether the expression is a relation (=, <, >= ...). */
  public boolean isRelation() { return Node.isRelation(tree); }

  public void setDisplay(Object display) { this.display = display; }

  /** The display (an Icon) or, when none was set, the definition. */
  public Object getDisplay(boolean b) { return display != null ? display : definition; }

  /**
   * Turns a relation into a function: "y=body" and "f(x)=body" into an explicit function of the
   * relation type, any other relation into an implicit function of its free variables. Returns
   * null when the expression is not a relation.
   */
  public CompiledFunction convertToFunction(ExpressionParser ep) {
    if (!isRelation()) return null;
    Vector all = new Vector();
    FunctionParser.freeNames(tree, all);
    if (all.isEmpty()) return null; // 1+1=2 is a statement, not a graph
    // isRelation is taken to mean the root is a BinaryOperatorNode; any other root would make this
    // cast throw ClassCastException.
    BinaryOperatorNode b = (BinaryOperatorNode) tree;
    // EQUAL gives 1, and the following relation keys give 2 to 6, the CompiledFunction types.
    int type = ((Integer) b.getKey()).intValue() - Syntax.EQUAL.intValue() + 1;
    ExpressionNode body = b.getSecondOperand();
    Vector free = new Vector();
    FunctionParser.freeNames(body, free);
    String name = null;
    String[] params = null;
    if (b.getFirstOperand() instanceof ExpressionParameterNode
        && ((ExpressionParameterNode) b.getFirstOperand()).getParameterKey() instanceof String) {
      name = (String) ((ExpressionParameterNode) b.getFirstOperand()).getParameterKey();
      if (free.contains(name) || name.equals("x")) name = null; // y=y^2+x and x=3 are not explicit
      else params = independentVariables(free, name);
    } else {
      // f(x)=body: the text gives the name and the parameters
      java.util.regex.Matcher m = java.util.regex.Pattern.compile(
          "^\\s*([A-Za-z_]\\w*)\\s*\\(\\s*([A-Za-z_]\\w*(\\s*,\\s*[A-Za-z_]\\w*)*)\\s*\\)\\s*(=|<=|>=|!=|<|>)").matcher(definition);
      if (m.find()) {
        name = m.group(1);
        params = m.group(2).split("\\s*,\\s*");
        for (int i = 0; i < params.length; i++) params[i] = params[i].trim();
      }
    }
    CompiledFunction f;
    if (name != null) {
      f = new CompiledFunction(name, definition, params, FunctionParser.toFunctionTree(body, params));
    } else {
      // For an implicit function, names from both sides count, so free is refilled from the whole
      // tree.
      free.clear();
      FunctionParser.freeNames(tree, free);
      params = implicitVariables(free);
      f = new CompiledFunction(definition, definition, params, FunctionParser.toFunctionTree(tree, params));
      f.setImplicit(true);
    }
    f.setType(type);
    // Free names that are not variables become the undefined parameters. For "y=a*x^2", free is a
    // and x, params is x, and the undefined parameter is a. In the explicit case free holds only
    // the body's names, so the name on the left is never included.
    Vector rest = new Vector(free);
    for (int i = 0; i < params.length; i++) rest.removeElement(params[i]);
    String[] undefined = new String[rest.size()];
    rest.copyInto(undefined);
    f.setUndefinedParameters(undefined);
    return f;
  }

  /** The variables of an implicit relation: x, y (and z) when one of them appears, else all free names. */
  private static String[] implicitVariables(Vector free) {
    Vector v = new Vector();
    // With no free names the relation still gets x and y, so it always has at least two variables.
    if (free.contains("x") || free.contains("y") || free.contains("z") || free.size() == 0) {
      v.addElement("x");
      v.addElement("y");
      if (free.contains("z")) v.addElement("z");
    } else v.addAll(free);
    String[] r = new String[v.size()];
    v.copyInto(r);
    // Sorting fixes the order: x, y, z, or alphabetical for other names ("b+a=1" gives a, b).
    java.util.Arrays.sort(r);
    return r;
  }

  /**
   * The variables a graph runs over: x, y and z when they appear (without the name of the
   * function), else t, else the first free name, else x.
   */
  private static String[] independentVariables(Vector free, String name) {
    Vector v = new Vector();
    String[] usual = { "x", "y", "z" };
    for (int i = 0; i < usual.length; i++)
      if (free.contains(usual[i]) && !usual[i].equals(name)) v.addElement(usual[i]);
    // Fallbacks in order: t, then the first free name in order of appearance, then x.
    if (v.size() == 0) {
      if (free.contains("t")) v.addElement("t");
      else if (free.size() > 0) v.addElement(free.elementAt(0));
      else v.addElement("x");
    }
    String[] r = new String[v.size()];
    v.copyInto(r);
    return r;
  }
}
