// Stands in for the bridge class of the customized JSCL build the code was written for (not served);
// org.solovyev:jscl 1.0.11 has no jscl.util.Extensions. It carries the mode flags, hands "jasymca"
// commands to the small Jasymca stand-in and translates function names to and from JSCL 1.0.11,
// which spells them with symbols (√, π, ∫, ∂) and in lower case.
package jscl.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jscl.AngleUnit;
import jscl.JsclMathEngine;
import jscl.math.Expression;
import jscl.math.Generic;
import jscl.text.ParseException;

public class Extensions {

  public static boolean complex = false;
  public static boolean approx = false;
  public static boolean autoSimplify = false;
  public static boolean degrees = false;

  /**
   * Evaluates a Jasymca command. With raw the Jasymca object is returned, otherwise its text.
   */
  public static Object evaluateJasymca(String cmd, boolean raw) throws Exception {
    Object r = jasymca.Jasymca.eval(cmd);
    return raw ? r : r.toString();
  }

  // names of the code (any case) and the JSCL 1.0.11 names of the same functions
  private static final String[][] FUNCTIONS = {
    { "sqrt", "√" }, { "ln", "ln" }, { "log", "lg" }, { "exp", "exp" }, { "sin", "sin" }, { "cos", "cos" },
    { "tan", "tan" }, { "invsin", "asin" }, { "invcos", "acos" }, { "invtan", "atan" }, { "sinh", "sinh" },
    { "cosh", "cosh" }, { "tanh", "tanh" }, { "abs", "abs" }, { "conj", "conjugate" }, { "real", "re" },
    { "imag", "im" }, { "der", "∂" }, { "diff", "∂" }, { "lim", "lim" } };
  private static final String[][] CONSTANTS = { { "pi", "π" }, { "i", "i" }, { "infinity", "∞" } };

  /** Rewrites the text of the code in the names JSCL 1.0.11 reads. */
  public static String toJSCL(String s) {
    StringBuffer r = new StringBuffer();
    Matcher m = Pattern.compile("[A-Za-z_][A-Za-z_0-9]*").matcher(s);
    int last = 0;
    while (m.find()) {
      r.append(s, last, m.start());
      last = m.end();
      String w = m.group();
      boolean call = last < s.length() && s.charAt(last) == '(';
      String t = w;
      if (call && w.equalsIgnoreCase("int")) t = argumentCount(s, last) == 4 ? "∫ab" : "∫";
      else if (call) { for (int i = 0; i < FUNCTIONS.length; i++) if (FUNCTIONS[i][0].equalsIgnoreCase(w)) t = FUNCTIONS[i][1]; }
      else for (int i = 0; i < CONSTANTS.length; i++) if (CONSTANTS[i][0].equalsIgnoreCase(w)) t = CONSTANTS[i][1];
      r.append(t);
    }
    return r.append(s.substring(last)).toString();
  }

  /** Rewrites a JSCL 1.0.11 answer in the names the parser of the code reads. */
  public static String fromJSCL(String s) {
    s = s.replace("∫ab", "int").replace("∫", "int").replace("∂", "der").replace("√", "sqrt")
         .replace("π", "pi").replace("∞", "INFINITY");
    s = s.replaceAll("\\blg\\(", "LOG(").replaceAll("\\basin\\(", "INVSIN(").replaceAll("\\bacos\\(", "INVCOS(")
         .replaceAll("\\batan\\(", "INVTAN(").replaceAll("\\bconjugate\\(", "conj(").replaceAll("\\bre\\(", "real(")
         .replaceAll("\\bim\\(", "imag(").replaceAll("\\be\\b", "EXP(1)");
    return s;
  }

  private static int argumentCount(String s, int open) {
    int depth = 0, n = 1;
    for (int i = open; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '(' || c == '[') depth++;
      else if (c == ')' || c == ']') { if (--depth == 0) return n; }
      else if (c == ',' && depth == 1) n++;
    }
    return n;
  }

  /**
   * Evaluates the text of the code with JSCL 1.0.11: factor(..) and simplify(..) are factorized or
   * simplified, anything else is expanded. An answer that still holds an operator JSCL could not
   * compute throws, so that the caller does not hand the same call back again.
   */
  public static Generic jscl(String s) throws ParseException {
    JsclMathEngine.getInstance().setAngleUnits(degrees ? AngleUnit.deg : AngleUnit.rad);
    String t = toJSCL(s.trim());
    Matcher m = Pattern.compile("^(factor|simplify)\\((.*)\\)$").matcher(t);
    Generic g;
    if (m.matches() && argumentCount(t, m.start(2) - 1) == 1) {
      g = Expression.valueOf(m.group(2)).expand();
      g = m.group(1).equals("factor") ? g.factorize() : g.simplify();
    } else g = Expression.valueOf(t).expand();
    String r = g.toString();
    if (r.indexOf('∫') >= 0 || r.indexOf('∂') >= 0 || r.matches(".*\\b(lim|conjugate|re|im)\\(.*"))
      throw new ArithmeticException("JSCL could not compute " + s);
    return g;
  }
}
