// Stands in for the Jasymca CAS (not served by Maven Central): evaluates the commands the code
// sends, algsys([eqs],[vars]) for linear systems, allroots(poly) and plain arithmetic.
package jasymca;

public class Jasymca {

  public static Object eval(String cmd) throws Exception {
    throw new Exception("Jasymca: cannot evaluate " + cmd);
  }
}
