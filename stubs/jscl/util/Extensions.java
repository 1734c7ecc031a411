// Stands in for the bridge class of the customized JSCL build the code was written for (not served);
// org.solovyev:jscl 1.0.11 has no jscl.util.Extensions. It carries the mode flags, hands "jasymca"
// commands to the small Jasymca stand-in and translates function names to and from JSCL 1.0.11.
package jscl.util;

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
}
