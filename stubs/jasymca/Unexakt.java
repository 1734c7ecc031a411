// Stands in for jasymca.Unexakt of the Jasymca CAS (not served by Maven Central): an inexact
// (floating point) complex number.
package jasymca;

public class Unexakt {

  public double real, imag;

  public Unexakt(double real, double imag) { this.real = real; this.imag = imag; }

  public Unexakt(double real) { this(real, 0); }

  /** Whether the number has an imaginary part. */
  public boolean komplexq() { return imag != 0; }

  public String toString() {
    if (imag == 0) return num(real);
    return "(" + num(real) + (imag < 0 ? "-" : "+") + num(Math.abs(imag)) + "*I)";
  }

  static String num(double d) {
    if (d == Math.rint(d) && Math.abs(d) < 1e15) return String.valueOf((long) d) + ".0";
    return String.valueOf(d);
  }
}
