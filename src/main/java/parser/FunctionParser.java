/*
 * Turns text into ExpressionNode trees with a hand-written precedence-climbing parser, whose
 * operators, priorities, brackets and known names all come from the Syntax. compileFunction splits
 * the head from the body at the assignment operator, checks the name and parameter list, then
 * parses the body. compileTree parses a plain expression with no function parameters. Each parse
 * runs in a Parse object whose current-token fields are shared by scan and the parse methods:
 * every parse method starts with its first token already scanned and returns with the next token
 * scanned. toFunctionTree and freeNames walk finished trees, one rewriting named parameters into
 * indexed ones, the other collecting names.
 */
package parser;

import java.util.Vector;

import parser.node.BinaryOperatorNode;
import parser.node.CommonFunctionNode;
import parser.node.ConditionNode;
import parser.node.ConstantNode;
import parser.node.ExpressionNode;
import parser.node.ExpressionParameterNode;
import parser.node.FunctionNode;
import parser.node.FunctionParameterNode;
import parser.node.LiteralNode;
import parser.node.UnaryOperatorNode;
import parser.node.VectorNode;

/**
 * Compiles function definitions "name(p1,p2,...):=body" into CompiledFunction trees. The grammar
 * (operators, priorities, brackets, known functions) comes from the Syntax. Parameters of the
 * function become FunctionParameterNodes, other names become ExpressionParameterNodes through the
 * ExpressionParameter.
 */
public class FunctionParser {

  protected Syntax syntax;
  protected ExpressionParameter expressionParameter;

  public FunctionParser() {
    this(new DefaultSyntax(), new GeneralParameter());
  }

  public FunctionParser(Syntax syntax, ExpressionParameter expressionParameter) {
    this.syntax = syntax;
    this.expressionParameter = expressionParameter;
  }

  public Syntax getSyntax() { return syntax; }

  /** Compiles "name(p1,...):=body" (or "name:=body" for a function without parameters). */
  public CompiledFunction compileFunction(String definition) throws CompilationException {
    String assign = syntax.getAssignmentOperator();
    // With no assignment operator a stays -1, so the next line throws; this also keeps
    // assign.length() further down from being reached with a null operator.
    int a = assign == null ? -1 : definition.indexOf(assign);
    // The index is one past the last character, in 1-based form.
    if (a < 0) throw new CompilationException("Missing " + (assign == null ? "assignment" : assign), definition.length() + 1);
    String head = definition.substring(0, a);
    // Only the first opening bracket before the operator splits the name from the list: in
    // "f(x):=x" open is 1 and the name is "f".
    int open = head.indexOf(syntax.getOpeningBracket());
    String name = (open < 0 ? head : head.substring(0, open)).trim();
    if (name.length() == 0 || !syntax.isValidIdentifier(name))
      throw new CompilationException("Invalid function name", 1);
    Vector params = new Vector();
    if (open >= 0) {
      int close = head.lastIndexOf(syntax.getClosingBracket());
      // Rejects a missing closing bracket (close of -1 or before open) and any text after it; for
      // "f(x)y:=1" close is 3 and the error index 5 is the 1-based position of "y".
      if (close < open || head.substring(close + 1).trim().length() > 0)
        throw new CompilationException("Missing " + syntax.getClosingBracket(), close < open ? a + 1 : close + 2);
      String list = head.substring(open + 1, close);
      if (list.trim().length() > 0) {
        // start follows the 0-based position of each part inside head, so errors point at the
        // part's first character: in "f(x,,y):=1" the empty part gives index 5, the second comma.
        int start = open + 1;
        String[] parts = split(list, syntax.getParameterSeparator());
        for (int i = 0; i < parts.length; i++) {
          String p = parts[i].trim();
          // Empty, invalid and repeated names are all rejected, so "f(x,x):=1" fails on the second
          // x.
          if (p.length() == 0 || !syntax.isValidIdentifier(p) || params.contains(p))
            throw new CompilationException("Invalid parameter " + p, start + 1);
          params.addElement(p);
          start += parts[i].length() + 1;
        }
      }
    }
    String[] paramNames = new String[params.size()];
    params.copyInto(paramNames);
    // The function exists before its body is parsed, with a null tree, so parseName can match its
    // name and build a recursive FunctionNode; the tree is set once parsing succeeds.
    CompiledFunction function = new CompiledFunction(name, definition, paramNames, null);
    int bodyStart = a + assign.length();
    // A base of 0 makes error indexes count from the start of the whole definition.
    Parse p = new Parse(definition, bodyStart, 0, paramNames, function);
    function.setExpressionTree(p.parseAll());
    return function;
  }

  /**
   * Keeps empty parts, including a trailing one: "a," gives "a" and "", so a dangling separator is
   * caught as an empty parameter.
   */
  private static String[] split(String s, char c) {
    Vector v = new Vector();
    int last = 0;
    for (int i = 0; i <= s.length(); i++)
      if (i == s.length() || s.charAt(i) == c) { v.addElement(s.substring(last, i)); last = i + 1; }
    String[] r = new String[v.size()];
    v.copyInto(r);
    return r;
  }

  /** Compiles the text from the given start to its end as an expression without function parameters. */
  protected ExpressionNode compileTree(String text, int start) throws CompilationException {
    // Using start as the base makes error indexes count from the start of the expression body
    // rather than from the start of the text.
    return new Parse(text, start, start, new String[0], null).parseAll();
  }

  /**
   * The lowest int, so at the top level every operator priority is high enough to be consumed.
   */
  private static final int LOWEST = Integer.MIN_VALUE;
  private static final int EOF = 0, LITERAL = 1, NAME = 2, OPEN = 3, CLOSE = 4, SEPARATOR = 5,
      MATRIX_OPEN = 6, MATRIX_CLOSE = 7, UNARY = 8, BINARY = 9, CONDITION = 10, UNKNOWN = 11;

  /** One parse of a text; errors are reported with 1-based indexes counted from the start offset. */
  private class Parse {
    String text;
    int pos, offset;
    String[] paramNames;
    CompiledFunction self;
    String delimiters;
    // current token
    int type, tokenStart, tokenEnd;
    Object value;
    String word;

    Parse(String text, int start, int base, String[] paramNames, CompiledFunction self) {
      this.text = text;
      this.pos = start;
      this.offset = base;
      this.paramNames = paramNames;
      this.self = self;
      this.delimiters = syntax.getDelimiters();
    }

    /**
     * at is a 0-based index into text; subtracting the base and adding 1 gives the 1-based index
     * within the parsed part.
     */
    CompilationException error(String message, int at) {
      return new CompilationException(message, at - offset + 1);
    }

    ExpressionNode parseAll() throws CompilationException {
      scan(true);
      if (type == EOF) throw error("Missing expression", tokenStart);
      ExpressionNode e = parseExpression(LOWEST);
      if (type != EOF) throw error("Unexpected " + text.substring(tokenStart, tokenEnd), tokenStart);
      return e;
    }

    boolean isWhite(char c) { return syntax.getWhiteSpaceCharacters().indexOf(c) >= 0; }

    /** Reads the next token; operand tells whether an operand (true) or an operator is expected. */
    void scan(boolean operand) {
      // Moves past the previous token; the check lets parseExpression rewind by setting pos and
      // tokenEnd back to tokenStart and scanning again.
      pos = tokenEnd > pos ? tokenEnd : pos;
      while (pos < text.length() && isWhite(text.charAt(pos))) pos++;
      tokenStart = pos;
      value = null;
      word = null;
      if (pos >= text.length()) { type = EOF; tokenEnd = pos; return; }
      char c = text.charAt(pos);
      tokenEnd = pos + 1;
      // Structural characters are tested before literals, so a bracket or separator is never
      // swallowed by a literal.
      if (c == syntax.getOpeningBracket()) { type = OPEN; return; }
      if (c == syntax.getClosingBracket()) { type = CLOSE; return; }
      if (c == syntax.getParameterSeparator()) { type = SEPARATOR; return; }
      if (c == syntax.getMatrixOpenBracket()) { type = MATRIX_OPEN; return; }
      if (c == syntax.getMatrixCloseBracket()) { type = MATRIX_CLOSE; return; }
      StringBuffer literal = new StringBuffer();
      Object lit = syntax.getLiteral(text.substring(pos), literal);
      // A literal counts only when getLiteral returns a value and fills the buffer with the
      // consumed text, whose length sets the token end.
      if (lit != null && literal.length() > 0) {
        type = LITERAL;
        value = lit;
        tokenEnd = pos + literal.length();
        return;
      }
      if (delimiters.indexOf(c) >= 0) {
        // operator symbols: the longest text that is a known operator
        for (int len = Math.min(3, text.length() - pos); len > 0; len--) {
          String s = text.substring(pos, pos + len);
          Object key = operand ? syntax.getUnaryOperatorKey(s) : syntax.getBinaryOperatorKey(s);
          if (key != null) {
            type = operand ? UNARY : BINARY;
            value = key;
            word = s;
            tokenEnd = pos + len;
            return;
          }
        }
        // An unmatched delimiter becomes UNKNOWN: parseExpression reports it as an unknown
        // operator, parsePrimary as unexpected.
        type = UNKNOWN;
        return;
      }
      // A word runs up to the next delimiter; condition words are recognised in either position,
      // word operators only in the position that allows them.
      int end = pos;
      while (end < text.length() && delimiters.indexOf(text.charAt(end)) < 0) end++;
      tokenEnd = end;
      word = text.substring(pos, end);
      Object key;
      if ((key = syntax.getConditionPartKey(word)) != null) { type = CONDITION; value = key; return; }
      if (!operand && (key = syntax.getBinaryOperatorKey(word)) != null) { type = BINARY; value = key; return; }
      if (operand && (key = syntax.getUnaryOperatorKey(word)) != null) { type = UNARY; value = key; return; }
      type = NAME;
    }

    /**
     * Looks past white space without consuming anything, so "f (x)" is still read as a call.
     */
    boolean nextIsOpeningBracket() {
      int i = tokenEnd;
      while (i < text.length() && isWhite(text.charAt(i))) i++;
      return i < text.length() && text.charAt(i) == syntax.getOpeningBracket();
    }

    int priority(Object key) { return syntax.getBinaryOperatorPriority(key); }

    /**
     * Each loop turn consumes operators of priority at least minPriority; the right side is parsed
     * at p+1, so equal priorities group to the left, a-b-c as (a-b)-c, while POWER reuses p and
     * groups to the right, 2^3^2 as 2^(3^2).
     */
    ExpressionNode parseExpression(int minPriority) throws CompilationException {
      ExpressionNode left = parseUnary();
      while (true) {
        if (type == BINARY) {
          Object key = value;
          int p = priority(key);
          if (p < minPriority) break;
          int at = tokenStart;
          scan(true);
          // With nothing after the operator the error points one character past where the operator
          // starts.
          if (type == EOF) throw error("Missing operand", at + 1);
          ExpressionNode right = parseExpression(Syntax.POWER.equals(key) ? p : p + 1);
          left = new BinaryOperatorNode(key, left, right);
        } else if (syntax.isShortSyntax() && (type == LITERAL || type == NAME || type == OPEN || type == MATRIX_OPEN)) {
          // implicit multiplication: 2x, 3(x+1), (x+1)(x-1), 2pi
          int p = priority(Syntax.MULTIPLY);
          if (p < minPriority) break;
          // A literal token carries the same value in either position and is kept; the other kinds
          // were scanned in operator position and are read again.
          if (type == NAME || type == OPEN || type == MATRIX_OPEN) {
            // the token was read in operator position: read it again as an operand
            tokenEnd = tokenStart;
            pos = tokenStart;
            scan(true);
          }
          // The implicit product takes MULTIPLY's priority and left grouping, just like a written
          // multiplication sign.
          ExpressionNode right = parseExpression(p + 1);
          left = new BinaryOperatorNode(Syntax.MULTIPLY, left, right);
        } else if (type == UNKNOWN) {
          throw error("Unknown operator " + text.charAt(tokenStart), tokenStart);
        } else break;
      }
      return left;
    }

    /**
     * Uses ALT_NEGATION's priority when the syntax gives one, else one above MULTIPLY, so by
     * default "-x*y" reads as (-x)*y.
     */
    int negationPriority() {
      int p = priority(Syntax.ALT_NEGATION);
      return p != 0 ? p : priority(Syntax.MULTIPLY) + 1;
    }

    ExpressionNode parseUnary() throws CompilationException {
      if (type == UNARY) {
        Object key = value;
        int at = tokenStart;
        scan(true);
        if (type == EOF) throw error("Missing operand", at + 1);
        ExpressionNode operand = parseExpression(negationPriority() + 1);
        // A unary plus adds no node and gives back the operand itself.
        if (Syntax.POSITIVE.equals(key)) return operand;
        return new UnaryOperatorNode(key, operand);
      }
      return parsePrimary();
    }

    /** Reads the next token as an operator and checks that it is the expected kind. */
    void expect(int expected, String what) throws CompilationException {
      if (type != expected) throw error("Missing " + what, tokenStart);
      scan(false);
    }

    ExpressionNode parsePrimary() throws CompilationException {
      int at = tokenStart;
      switch (type) {
        case LITERAL: {
          ExpressionNode e = new LiteralNode(value);
          scan(false);
          return e;
        }
        case OPEN: {
          scan(true);
          if (type == CLOSE) throw error("Missing expression", tokenStart);
          ExpressionNode e = parseExpression(LOWEST);
          expect(CLOSE, String.valueOf(syntax.getClosingBracket()));
          return e;
        }
        case MATRIX_OPEN: {
          VectorNode v = new VectorNode();
          scan(true);
          // "[]" gives an empty vector.
          if (type == MATRIX_CLOSE) { scan(false); return v; }
          while (true) {
            v.addParameter(parseExpression(LOWEST));
            if (type == SEPARATOR) { scan(true); continue; }
            expect(MATRIX_CLOSE, String.valueOf(syntax.getMatrixCloseBracket()));
            return v;
          }
        }
        case CONDITION: {
          // Only the "if" word may start an operand; "then" or "else" here is unexpected.
          if (!Syntax.CONDITION_IF.equals(value)) throw error("Unexpected " + word, at);
          scan(true);
          // then and else arrive as CONDITION tokens, which end the inner parseExpression loop and
          // so close each part.
          ExpressionNode condition = parseExpression(LOWEST);
          if (type != CONDITION || !Syntax.CONDITION_THEN.equals(value)) throw error("Missing then", tokenStart);
          scan(true);
          ExpressionNode thenNode = parseExpression(LOWEST);
          if (type != CONDITION || !Syntax.CONDITION_ELSE.equals(value)) throw error("Missing else", tokenStart);
          scan(true);
          // The else part is parsed at LOWEST and reaches as far as it can: "if a then b else c+1"
          // has c+1 as its else part.
          ExpressionNode elseNode = parseExpression(LOWEST);
          return new ConditionNode(condition, thenNode, elseNode);
        }
        case NAME:
          return parseName();
        case EOF:
          throw error("Missing operand", at);
        default:
          throw error("Unexpected " + text.substring(tokenStart, tokenEnd), at);
      }
    }

    /**
     * Names resolve in this order: parameter of the function being defined, common function called
     * with a bracket, user or syntax function, zero-argument function, constant, then expression
     * parameter, so a parameter hides a constant of the same name in the body.
     */
    ExpressionNode parseName() throws CompilationException {
      String name = word;
      int at = tokenStart;
      for (int i = 0; i < paramNames.length; i++)
        if (paramNames[i].equals(name)) { scan(false); return new FunctionParameterNode(i); }
      boolean call = nextIsOpeningBracket();
      Object key;
      if (call && (key = syntax.getCommonFunctionKey(name)) != null) {
        scan(false); // the opening bracket
        scan(true);
        ExpressionNode argument = parseExpression(LOWEST);
        expect(CLOSE, String.valueOf(syntax.getClosingBracket()));
        return new CommonFunctionNode(key, argument);
      }
      Function f = self != null && self.getName().equals(name) ? self : syntax.getFunction(name);
      // A CompiledFunction without parameters that is followed by a bracket is not called; it
      // falls through as a value and the bracket is read next, becoming a product under short
      // syntax.
      if (f != null && call && !(f instanceof CompiledFunction && ((CompiledFunction) f).getParameterCount() == 0)) {
        FunctionNode node = new FunctionNode(f, f == self);
        scan(false); // the opening bracket
        scan(true);
        // "f()" gives a call with no arguments.
        if (type != CLOSE)
          while (true) {
            node.addParameter(parseExpression(LOWEST));
            if (type == SEPARATOR) { scan(true); continue; }
            break;
          }
        expect(CLOSE, String.valueOf(syntax.getClosingBracket()));
        // The count is checked only once all arguments are read, and the error points at the
        // function name.
        if (!f.isValidParameterCount(node.getParameterCount()))
          throw error("Invalid parameter count for " + name, at);
        return node;
      }
      if (f != null && f.isValidParameterCount(0)) {
        scan(false);
        return new FunctionNode(f, f == self);
      }
      if ((key = syntax.getConstantKey(name)) != null) {
        scan(false);
        return new ConstantNode(key);
      }
      if (!syntax.isValidIdentifier(name)) throw error("Invalid identifier " + name, at);
      scan(false);
      // The node keeps the parser's ExpressionParameter together with the key it gives for the
      // name.
      return new ExpressionParameterNode(expressionParameter, expressionParameter.getParameterKey(name));
    }
  }

  /**
   * Returns a copy of the tree where the parameters named in names become FunctionParameterNodes
   * (the index in names).
   */
  static ExpressionNode toFunctionTree(ExpressionNode e, String[] names) {
    // Only keys equal to a String in names match, and the first match sets the index: with names
    // {"x","y"}, y becomes FunctionParameterNode(1).
    if (e instanceof ExpressionParameterNode) {
      Object k = ((ExpressionParameterNode) e).getParameterKey();
      for (int i = 0; i < names.length; i++) if (names[i].equals(k)) return new FunctionParameterNode(i);
      return e;
    }
    if (e instanceof BinaryOperatorNode) {
      BinaryOperatorNode b = (BinaryOperatorNode) e;
      return new BinaryOperatorNode(b.getKey(), toFunctionTree(b.getFirstOperand(), names), toFunctionTree(b.getSecondOperand(), names));
    }
    if (e instanceof UnaryOperatorNode)
      return new UnaryOperatorNode(((UnaryOperatorNode) e).getKey(), toFunctionTree(((UnaryOperatorNode) e).getOperand(), names));
    if (e instanceof CommonFunctionNode)
      return new CommonFunctionNode(((CommonFunctionNode) e).getKey(), toFunctionTree(((CommonFunctionNode) e).getParameter(), names));
    // The function and its recursive flag are carried over and only the arguments are rewritten.
    if (e instanceof FunctionNode) {
      FunctionNode f = (FunctionNode) e;
      FunctionNode r = new FunctionNode(f.getFunction(), f.isRecursiveCall());
      for (int i = 0; i < f.getParameterCount(); i++) r.addParameter(toFunctionTree(f.getParameter(i), names));
      return r;
    }
    if (e instanceof ConditionNode) {
      ConditionNode c = (ConditionNode) e;
      return new ConditionNode(toFunctionTree(c.getCondition(), names), toFunctionTree(c.getThenNode(), names), toFunctionTree(c.getElseNode(), names));
    }
    if (e instanceof VectorNode) {
      VectorNode v = new VectorNode();
      Vector o = ((VectorNode) e).getOperands();
      for (int i = 0; i < o.size(); i++)
        v.addParameter(o.elementAt(i) instanceof ExpressionNode ? (Object) toFunctionTree((ExpressionNode) o.elementAt(i), names) : o.elementAt(i));
      return v;
    }
    // Leaves such as literals, constants and existing FunctionParameterNodes are returned as they
    // are and shared with the input tree.
    return e;
  }

  /** Collects, in order of appearance, the names of the free parameters of the tree. */
  static void freeNames(Object e, Vector names) { freeNames(e, names, false); }

  /** Collects the keys of the parameters of the tree (all keys, or only the String names). */
  static void freeNames(Object e, Vector names, boolean all) {
    // Depth-first, first operand before second, and contains skips repeats, so "y=x+a*x" gives y,
    // x, a; FunctionParameterNodes are never collected.
    if (e instanceof ExpressionParameterNode) {
      Object k = ((ExpressionParameterNode) e).getParameterKey();
      if ((all || k instanceof String) && !names.contains(k)) names.addElement(k);
    } else if (e instanceof BinaryOperatorNode) {
      freeNames(((BinaryOperatorNode) e).getFirstOperand(), names, all);
      freeNames(((BinaryOperatorNode) e).getSecondOperand(), names, all);
    } else if (e instanceof UnaryOperatorNode) {
      freeNames(((UnaryOperatorNode) e).getOperand(), names, all);
    } else if (e instanceof CommonFunctionNode) {
      freeNames(((CommonFunctionNode) e).getParameter(), names, all);
    } else if (e instanceof FunctionNode) {
      for (int i = 0; i < ((FunctionNode) e).getParameterCount(); i++) freeNames(((FunctionNode) e).getParameter(i), names, all);
    } else if (e instanceof ConditionNode) {
      freeNames(((ConditionNode) e).getCondition(), names, all);
      freeNames(((ConditionNode) e).getThenNode(), names, all);
      freeNames(((ConditionNode) e).getElseNode(), names, all);
    } else if (e instanceof VectorNode) {
      Vector o = ((VectorNode) e).getOperands();
      for (int i = 0; i < o.size(); i++) freeNames(o.elementAt(i), names, all);
    }
  }
}
