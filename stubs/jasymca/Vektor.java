// Stands in for jasymca.Vektor of the Jasymca CAS (not served by Maven Central): a list with
// 1-based components, written as [a,b,...].
package jasymca;

import java.util.Vector;

public class Vektor {

  private Vector v = new Vector();

  public Vektor() {}

  public Vektor(Object[] a) { for (int i = 0; i < a.length; i++) v.addElement(a[i]); }

  public int dim() { return v.size(); }

  /** Returns the component i, counted from 1. */
  public Object komp(int i) { return v.elementAt(i - 1); }

  public void add(Object o) { v.addElement(o); }

  public String toString() {
    StringBuffer s = new StringBuffer("[");
    for (int i = 0; i < v.size(); i++) s.append(i > 0 ? "," : "").append(v.elementAt(i));
    return s.append(']').toString();
  }
}
