package parser;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Table based Syntax: the text of each constant, operator, common function and condition part is
 * mapped to its key. Lookups of these words ignore case (typed text is "sqrt(" or "pi" while the
 * keys are registered as SQRT and PI); function names are matched exactly.
 */
public abstract class AbstractSyntax implements Syntax {

  /** Text to key tables, read by CellRecreator to write expressions back as text. */
  public Hashtable constantKeys = new Hashtable();
  public Hashtable unaryOperatorKeys = new Hashtable();
  public Hashtable binaryOperatorKeys = new Hashtable();
  public Hashtable commonFunctionKeys = new Hashtable();
  public Hashtable conditionPartKeys = new Hashtable();
  /** Function name to Function. */
  public Hashtable functions = new Hashtable();

  /**
   * Priorities are keyed by operator key, not by its text.
   */
  private Hashtable binaryOperatorPriorities = new Hashtable();
  /**
   * Null means this syntax has no assignment text.
   */
  private String assignmentOperator = null;
  private String whiteSpaceCharacters = " \t\n\r";
  private char openingBracket = '(';
  private char closingBracket = ')';
  private char parameterSeparator = ',';
  private char matrixOpenBracket = '[';
  private char matrixCloseBracket = ']';

  public void setConstantKey(String text, Object key) { constantKeys.put(text, key); }
  public void setUnaryOperatorKey(String text, Object key) { unaryOperatorKeys.put(text, key); }
  public void setBinaryOperatorKey(String text, Object key) { binaryOperatorKeys.put(text, key); }
  public void setCommonFunctionKey(String text, Object key) { commonFunctionKeys.put(text, key); }
  public void setConditionPartKey(String text, Object key) { conditionPartKeys.put(text, key); }
  public void setBinaryOperatorPriority(Object key, int priority) { binaryOperatorPriorities.put(key, new Integer(priority)); }
  public void setAssignmentOperator(String text) { assignmentOperator = text; }
  public void setWhiteSpaceCharacters(String s) { whiteSpaceCharacters = s; }
  public void setOpeningBracket(char c) { openingBracket = c; }
  public void setClosingBracket(char c) { closingBracket = c; }
  public void setParameterSeparator(char c) { parameterSeparator = c; }
  public void setMatrixOpenBracket(char c) { matrixOpenBracket = c; }
  public void setMatrixCloseBracket(char c) { matrixCloseBracket = c; }

  /**
   * A function with a name already in use replaces the earlier one.
   */
  public void addFunction(Function f) { functions.put(f.getName(), f); }

  public void removeFunction(Function f) {
    // The entry is removed only if it is this very object. Removing a function that was replaced
    // leaves its successor in place.
    if (functions.get(f.getName()) == f) functions.remove(f.getName());
  }

  public Function getFunction(String functionName) { return (Function) functions.get(functionName); }

  /** Drops every function that was created by the user. */
  public void clearUserFunctions() {
    // Names are collected first so the table is not changed while its keys are enumerated.
    Vector names = new Vector();
    for (Enumeration e = functions.keys(); e.hasMoreElements();) {
      Object name = e.nextElement();
      if (((Function) functions.get(name)).isUserCreated()) names.addElement(name);
    }
    for (int i = 0; i < names.size(); i++) functions.remove(names.elementAt(i));
  }

  private static Object lookup(Hashtable table, String text) {
    Object key = table.get(text);
    // The exact text is tried first; the case-insensitive scan runs only on a miss. If two keys
    // differ only in case, the table's enumeration order decides which one matches.
    if (key != null || text == null) return key;
    for (Enumeration e = table.keys(); e.hasMoreElements();) {
      String s = (String) e.nextElement();
      if (s.equalsIgnoreCase(text)) return table.get(s);
    }
    return null;
  }

  public Object getConstantKey(String text) { return lookup(constantKeys, text); }
  public Object getUnaryOperatorKey(String text) { return lookup(unaryOperatorKeys, text); }
  public Object getBinaryOperatorKey(String text) { return lookup(binaryOperatorKeys, text); }
  public Object getCommonFunctionKey(String text) { return lookup(commonFunctionKeys, text); }
  public Object getConditionPartKey(String text) { return lookup(conditionPartKeys, text); }
  public int getConditionPartCount() { return 3; }

  /** Operators without a priority entry (for instance EVAL_AT in a syntax that has no text for it) rank 0. */
  public int getBinaryOperatorPriority(Object key) {
    Integer p = (Integer) binaryOperatorPriorities.get(key);
    return p == null ? 0 : p.intValue();
  }

  public String getWhiteSpaceCharacters() { return whiteSpaceCharacters; }
  public char getOpeningBracket() { return openingBracket; }
  public char getClosingBracket() { return closingBracket; }
  public char getMatrixOpenBracket() { return matrixOpenBracket; }
  public char getMatrixCloseBracket() { return matrixCloseBracket; }
  public char getParameterSeparator() { return parameterSeparator; }
  public String getAssignmentOperator() { return assignmentOperator; }
  public boolean isCaseSensitive() { return false; }
  public boolean isShortSyntax() { return false; }

  /** Characters that end an identifier: white space, brackets, the separator and the operator symbols. */
  public String getDelimiters() {
    StringBuffer s = new StringBuffer(whiteSpaceCharacters);
    s.append(openingBracket).append(closingBracket).append(parameterSeparator)
     .append(matrixOpenBracket).append(matrixCloseBracket);
    Hashtable[] tables = { unaryOperatorKeys, binaryOperatorKeys };
    for (int t = 0; t < tables.length; t++)
      for (Enumeration e = tables[t].keys(); e.hasMoreElements();) {
        String op = (String) e.nextElement();
        for (int i = 0; i < op.length(); i++) {
          char c = op.charAt(i);
          // Letters and digits of word operators are left out, since they also occur inside names.
          // "<=" adds '<' and '='; a character already present is not added again.
          if (!Character.isLetterOrDigit(c) && s.toString().indexOf(c) < 0) s.append(c);
        }
      }
    return s.toString();
  }

  public abstract int getKnownFunctionCount();

  /**
   * Reads the number at the start of the text into extractedLiteral. Integers give a Long (the
   * symbolic interpreter computes exactly with Longs), numbers with a point or an exponent a
   * Double. Returns null when the text does not start with a number.
   */
  public Object getLiteralNumber(String expression, StringBuffer extractedLiteral) {
    // The expression must not be null. The literal is appended to extractedLiteral, which is not
    // cleared first.
    int n = expression.length(), i = 0;
    while (i < n && Character.isDigit(expression.charAt(i))) i++;
    int intEnd = i;
    boolean real = false;
    if (i < n && expression.charAt(i) == '.') {
      int j = i + 1;
      while (j < n && Character.isDigit(expression.charAt(j))) j++;
      // A point with no digit on either side is not a number. ".5" and "5." both are.
      if (j == i + 1 && intEnd == 0) return null;
      i = j;
      real = true;
    }
    // i is 0 only when the text starts with neither a digit nor a usable point.
    if (i == 0) return null;
    if (i < n && (expression.charAt(i) == 'e' || expression.charAt(i) == 'E')) {
      int j = i + 1;
      if (j < n && (expression.charAt(j) == '+' || expression.charAt(j) == '-')) j++;
      int k = j;
      while (k < n && Character.isDigit(expression.charAt(k))) k++;
      // The exponent is taken only when digits follow it. "2e" reads as "2", while "1.5e-3x" reads
      // as "1.5e-3".
      if (k > j) { i = k; real = true; }
    }
    String text = expression.substring(0, i);
    extractedLiteral.append(text);
    if (!real) {
      try {
        // An integer too large for a Long, such as twenty nines, falls through and is read as a
        // Double.
        return new Long(text);
      } catch (NumberFormatException e) {
        // too long for a Long
      }
    }
    return new Double(text);
  }
}
