package parser;

import parser.node.ExpressionNode;
import parser.node.Node;

/**
 * Compiles expressions (and, as a FunctionParser, function definitions). An expression text starts
 * with the assignment operator of the syntax unless that operator is null.
 */
public class ExpressionParser extends FunctionParser {

  public ExpressionParser(ExpressionParameter expressionParameter) {
    this(new DefaultSyntax(), expressionParameter, null);
  }

  public ExpressionParser(Syntax syntax, ExpressionParameter expressionParameter, Interpreter interpreter) {
    super(syntax, expressionParameter);
    // the node helpers (sorting, fractions) compute with the symbolic interpreter
    if (interpreter instanceof SymbolicInterpreter || (Node.it == null && interpreter != null))
      Node.it = interpreter;
  }

  /** Compiles the text, which must start with the assignment operator (when the syntax has one). */
  public CompiledExpression compileExpression(String text) throws CompilationException {
    String assign = syntax.getAssignmentOperator();
    int start = 0;
    if (assign != null) {
      // The error is reported at index 1, where the operator should start.
      if (!text.startsWith(assign)) throw new CompilationException("Missing " + assign, 1);
      start = assign.length();
    }
    ExpressionNode tree = compileTree(text, start);
    // The stored definition excludes the assignment operator.
    return new CompiledExpression(text.substring(start), tree, null);
  }

  /** Reads the text (the assignment operator is optional) into its tree, without computing it, so a factored form stays factored. */
  public Object interpret(String text) throws CompilationException {
    return compile(text).getExpressionTree();
  }

  /** Compiles the text (the assignment operator is optional) and computes it as a double, as for "2pi". */
  public double computeDouble(Interpreter it, String text) throws CompilationException {
    Object r = compile(text).computeExpression(it);
    // A result that is not a Number is reported as a compilation error at index 1.
    if (!(r instanceof Number)) throw new CompilationException("Not a number: " + text, 1);
    return ((Number) r).doubleValue();
  }

  private CompiledExpression compile(String text) throws CompilationException {
    String assign = syntax.getAssignmentOperator();
    // The operator is prepended so the check in compileExpression passes.
    if (assign != null && !text.startsWith(assign)) text = assign + text;
    return compileExpression(text);
  }
}
