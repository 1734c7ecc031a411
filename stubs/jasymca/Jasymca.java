// Stands in for the Jasymca CAS (not served by Maven Central). It evaluates the commands the code
// sends: algsys([e1,...],[v1,...]) solves linear systems exactly (and one polynomial equation in one
// variable numerically), allroots(p) gives the numeric roots of a polynomial, and any other text is
// computed as a polynomial with rational coefficients (numeric functions give decimals).
package jasymca;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Jasymca {

  /** Evaluates a command; the answer is a Vektor, an Unexakt or a Poly (whose toString is the text). */
  public static Object eval(String cmd) throws Exception {
    Parser p = new Parser(cmd);
    Object r = p.expression();
    if (p.pos < p.s.length()) throw new Exception("Jasymca: unexpected " + p.s.substring(p.pos));
    return r;
  }

  // ---------------------------------------------------------------- rationals

  /** An exact fraction. */
  static final class Q {
    final BigInteger n, d;
    static final Q ZERO = new Q(BigInteger.ZERO, BigInteger.ONE), ONE = new Q(BigInteger.ONE, BigInteger.ONE);

    Q(BigInteger n, BigInteger d) {
      if (d.signum() == 0) throw new ArithmeticException("division by zero");
      if (d.signum() < 0) { n = n.negate(); d = d.negate(); }
      BigInteger g = n.gcd(d);
      if (!g.equals(BigInteger.ONE) && g.signum() != 0) { n = n.divide(g); d = d.divide(g); }
      this.n = n;
      this.d = d;
    }

    static Q of(long v) { return new Q(BigInteger.valueOf(v), BigInteger.ONE); }

    static Q of(String decimal) {
      java.math.BigDecimal b = new java.math.BigDecimal(decimal);
      if (b.scale() <= 0) return new Q(b.toBigIntegerExact(), BigInteger.ONE);
      return new Q(b.unscaledValue(), BigInteger.TEN.pow(b.scale()));
    }

    static Q of(double v) { return of(new java.math.BigDecimal(v).toPlainString()); }

    Q add(Q o) { return new Q(n.multiply(o.d).add(o.n.multiply(d)), d.multiply(o.d)); }
    Q mul(Q o) { return new Q(n.multiply(o.n), d.multiply(o.d)); }
    Q neg() { return new Q(n.negate(), d); }
    Q inv() { return new Q(d, n); }
    boolean isZero() { return n.signum() == 0; }
    double value() { return n.doubleValue() / d.doubleValue(); }

    public boolean equals(Object o) { return o instanceof Q && n.equals(((Q) o).n) && d.equals(((Q) o).d); }
    public int hashCode() { return n.hashCode() * 31 + d.hashCode(); }

    public String toString() { return d.equals(BigInteger.ONE) ? n.toString() : n + "/" + d; }
  }

  // ---------------------------------------------------------------- polynomials

  /**
   * A polynomial in named variables with rational coefficients. A monomial is written as its
   * sorted factors, e.g. "x^2*y"; "" is the constant term. Inexact polynomials print decimals.
   */
  public static final class Poly {
    final TreeMap terms = new TreeMap();   // monomial -> Q
    boolean inexact;

    static Poly constant(Q q) { Poly p = new Poly(); p.put("", q); return p; }
    static Poly variable(String v) { Poly p = new Poly(); p.put(v, Q.ONE); return p; }

    void put(String m, Q q) {
      Q old = (Q) terms.get(m);
      Q s = old == null ? q : old.add(q);
      if (s.isZero()) terms.remove(m); else terms.put(m, s);
    }

    boolean isConstant() { return terms.isEmpty() || (terms.size() == 1 && terms.containsKey("")); }
    Q constantValue() { Q q = (Q) terms.get(""); return q == null ? Q.ZERO : q; }

    Poly add(Poly o) {
      Poly r = copy();
      for (Iterator i = o.terms.entrySet().iterator(); i.hasNext();) { Map.Entry e = (Map.Entry) i.next(); r.put((String) e.getKey(), (Q) e.getValue()); }
      r.inexact |= o.inexact;
      return r;
    }

    Poly mul(Poly o) {
      Poly r = new Poly();
      for (Iterator i = terms.entrySet().iterator(); i.hasNext();) {
        Map.Entry a = (Map.Entry) i.next();
        for (Iterator j = o.terms.entrySet().iterator(); j.hasNext();) {
          Map.Entry b = (Map.Entry) j.next();
          r.put(monomialProduct((String) a.getKey(), (String) b.getKey()), ((Q) a.getValue()).mul((Q) b.getValue()));
        }
      }
      r.inexact = inexact || o.inexact;
      return r;
    }

    Poly scale(Q q) { return mul(constant(q)); }

    Poly copy() { Poly r = new Poly(); r.terms.putAll(terms); r.inexact = inexact; return r; }

    /** Exponents of the monomial, variable -> power. */
    static TreeMap powers(String m) {
      TreeMap r = new TreeMap();
      if (m.length() == 0) return r;
      String[] f = m.split("\\*");
      for (int i = 0; i < f.length; i++) {
        int k = f[i].indexOf('^');
        String v = k < 0 ? f[i] : f[i].substring(0, k);
        int e = k < 0 ? 1 : Integer.parseInt(f[i].substring(k + 1));
        Integer old = (Integer) r.get(v);
        r.put(v, new Integer(e + (old == null ? 0 : old.intValue())));
      }
      return r;
    }

    static String monomial(TreeMap pw) {
      StringBuffer s = new StringBuffer();
      for (Iterator i = pw.entrySet().iterator(); i.hasNext();) {
        Map.Entry e = (Map.Entry) i.next();
        int k = ((Integer) e.getValue()).intValue();
        if (k == 0) continue;
        s.append(s.length() > 0 ? "*" : "").append(e.getKey()).append(k == 1 ? "" : "^" + k);
      }
      return s.toString();
    }

    static String monomialProduct(String a, String b) {
      TreeMap pa = powers(a), pb = powers(b);
      for (Iterator i = pb.entrySet().iterator(); i.hasNext();) {
        Map.Entry e = (Map.Entry) i.next();
        Integer old = (Integer) pa.get(e.getKey());
        pa.put(e.getKey(), new Integer(((Integer) e.getValue()).intValue() + (old == null ? 0 : old.intValue())));
      }
      return monomial(pa);
    }

    /** Degree in the variable v. */
    int degree(String v) {
      int d = 0;
      for (Iterator i = terms.keySet().iterator(); i.hasNext();) {
        Integer e = (Integer) powers((String) i.next()).get(v);
        if (e != null) d = Math.max(d, e.intValue());
      }
      return d;
    }

    /** Names of the variables. */
    List variables() {
      List r = new ArrayList();
      for (Iterator i = terms.keySet().iterator(); i.hasNext();)
        for (Iterator j = powers((String) i.next()).keySet().iterator(); j.hasNext();) {
          Object v = j.next();
          if (!r.contains(v)) r.add(v);
        }
      return r;
    }

    /** Coefficient of v^k, as a polynomial in the other variables. */
    Poly coefficient(String v, int k) {
      Poly r = new Poly();
      r.inexact = inexact;
      for (Iterator i = terms.entrySet().iterator(); i.hasNext();) {
        Map.Entry e = (Map.Entry) i.next();
        TreeMap pw = powers((String) e.getKey());
        Integer p = (Integer) pw.get(v);
        if ((p == null ? 0 : p.intValue()) != k) continue;
        pw.remove(v);
        r.put(monomial(pw), (Q) e.getValue());
      }
      return r;
    }

    public String toString() {
      if (terms.isEmpty()) return inexact ? "0.0" : "0";
      StringBuffer s = new StringBuffer();
      // highest degree first
      List keys = new ArrayList(terms.keySet());
      java.util.Collections.sort(keys, new java.util.Comparator() {
        public int compare(Object a, Object b) {
          int da = total((String) a), db = total((String) b);
          return da != db ? db - da : ((String) a).compareTo((String) b);
        }
      });
      for (int i = 0; i < keys.size(); i++) {
        String m = (String) keys.get(i);
        Q q = (Q) terms.get(m);
        boolean negative = q.n.signum() < 0;
        if (negative) q = q.neg();
        String c = inexact ? Unexakt.num(q.value()) : q.toString();
        s.append(negative ? "-" : (i > 0 ? "+" : ""));
        if (m.length() == 0) s.append(c);
        else if (q.equals(Q.ONE) && !inexact) s.append(m);
        else s.append(c.indexOf('/') >= 0 ? "(" + c + ")" : c).append('*').append(m);
      }
      return s.toString();
    }

    static int total(String m) {
      int t = 0;
      for (Iterator i = powers(m).values().iterator(); i.hasNext();) t += ((Integer) i.next()).intValue();
      return t;
    }
  }

  // ---------------------------------------------------------------- parser

  private static final class Parser {
    final String s;
    int pos;

    Parser(String s) { this.s = s; }

    char peek() {
      while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) pos++;
      return pos < s.length() ? s.charAt(pos) : '\0';
    }

    boolean eat(char c) { if (peek() == c) { pos++; return true; } return false; }

    Object expression() throws Exception {
      Object a = term();
      while (true) {
        if (eat('+')) a = add(a, term(), false);
        else if (eat('-')) a = add(a, term(), true);
        else return a;
      }
    }

    Object term() throws Exception {
      Object a = unary();
      while (true) {
        if (eat('*')) a = multiply(a, unary());
        else if (eat('/')) a = divide(a, unary());
        else return a;
      }
    }

    Object unary() throws Exception {
      if (eat('-')) return multiply(Poly.constant(Q.of(-1)), unary());
      if (eat('+')) return unary();
      return power();
    }

    Object power() throws Exception {
      Object a = primary();
      if (eat('^')) return Jasymca.power(a, unary());
      return a;
    }

    Object primary() throws Exception {
      char c = peek();
      if (c == '(') {
        pos++;
        Object a = expression();
        if (!eat(')')) throw new Exception("Jasymca: missing )");
        return a;
      }
      if (c == '[') {
        pos++;
        Vektor v = new Vektor();
        if (eat(']')) return v;
        do v.add(expression()); while (eat(','));
        if (!eat(']')) throw new Exception("Jasymca: missing ]");
        return v;
      }
      if (Character.isDigit(c) || c == '.') {
        int start = pos;
        while (pos < s.length() && (Character.isDigit(s.charAt(pos)) || s.charAt(pos) == '.')) pos++;
        if (pos < s.length() && (s.charAt(pos) == 'e' || s.charAt(pos) == 'E')
            && pos + 1 < s.length() && (Character.isDigit(s.charAt(pos + 1)) || s.charAt(pos + 1) == '-' || s.charAt(pos + 1) == '+')) {
          pos += 2;
          while (pos < s.length() && Character.isDigit(s.charAt(pos))) pos++;
        }
        String t = s.substring(start, pos);
        Poly p = Poly.constant(Q.of(new java.math.BigDecimal(t).toPlainString()));
        p.inexact = t.indexOf('.') >= 0 || t.indexOf('e') >= 0 || t.indexOf('E') >= 0;
        return p;
      }
      if (Character.isLetter(c) || c == '_') {
        int start = pos;
        while (pos < s.length() && (Character.isLetterOrDigit(s.charAt(pos)) || s.charAt(pos) == '_')) pos++;
        String name = s.substring(start, pos);
        if (eat('(')) {
          List args = new ArrayList();
          if (!eat(')')) {
            do args.add(expression()); while (eat(','));
            if (!eat(')')) throw new Exception("Jasymca: missing )");
          }
          return call(name, args);
        }
        if (name.equalsIgnoreCase("pi")) return inexact(Math.PI);
        return Poly.variable(name);
      }
      throw new Exception("Jasymca: cannot read " + s.substring(pos));
    }
  }

  // ---------------------------------------------------------------- arithmetic

  static Poly poly(Object o) throws Exception {
    if (o instanceof Poly) return (Poly) o;
    if (o instanceof Unexakt && !((Unexakt) o).komplexq()) return inexact(((Unexakt) o).real);
    throw new Exception("Jasymca: not a polynomial: " + o);
  }

  static Poly inexact(double d) {
    Poly p = Poly.constant(Q.of(d));
    p.inexact = true;
    return p;
  }

  static Object add(Object a, Object b, boolean subtract) throws Exception {
    Poly pb = poly(b);
    return poly(a).add(subtract ? pb.scale(Q.of(-1)) : pb);
  }

  static Object multiply(Object a, Object b) throws Exception { return poly(a).mul(poly(b)); }

  static Object divide(Object a, Object b) throws Exception {
    Poly pb = poly(b);
    // Division by anything but a constant throws in this stub, unlike Jasymca, which keeps a
    // quotient of polynomials as a rational expression.
    if (!pb.isConstant()) throw new Exception("Jasymca: division by a polynomial");
    Poly r = poly(a).scale(pb.constantValue().inv());
    r.inexact |= pb.inexact;
    return r;
  }

  static Object power(Object a, Object b) throws Exception {
    Poly pb = poly(b), pa = poly(a);
    if (!pb.isConstant()) throw new Exception("Jasymca: symbolic exponent");
    Q e = pb.constantValue();
    if (e.d.equals(BigInteger.ONE) && e.n.abs().compareTo(BigInteger.valueOf(1000)) < 0) {
      int k = e.n.intValue();
      if (k < 0 && !pa.isConstant()) throw new Exception("Jasymca: negative power of a polynomial");
      Poly r = Poly.constant(Q.ONE);
      for (int i = 0; i < Math.abs(k); i++) r = r.mul(pa);
      r.inexact |= pa.inexact || pb.inexact;
      if (k < 0) { Poly q = Poly.constant(r.constantValue().inv()); q.inexact = r.inexact; return q; }
      return r;
    }
    if (!pa.isConstant()) throw new Exception("Jasymca: fractional power of a polynomial");
    return inexact(Math.pow(pa.constantValue().value(), e.value()));
  }

  static Object call(String name, List args) throws Exception {
    String f = name.toLowerCase();
    if (f.equals("allroots")) return allroots(poly(args.get(0)));
    if (f.equals("algsys")) return algsys((Vektor) args.get(0), (Vektor) args.get(1));
    if (f.equals("expand")) return poly(args.get(0));
    // Named functions are evaluated here only on a constant argument, and any other argument ends
    // in the unknown-function exception at the end. Jasymca itself keeps expressions such as
    // sin(x) symbolic.
    if (args.size() == 1 && poly(args.get(0)).isConstant()) {
      Poly a = poly(args.get(0));
      double x = a.constantValue().value();
      if (f.equals("sqrt")) {
        Q q = a.constantValue();
        BigInteger rn = sqrt(q.n), rd = sqrt(q.d);
        if (!a.inexact && rn != null && rd != null) return Poly.constant(new Q(rn, rd));
        return inexact(Math.sqrt(x));
      }
      if (f.equals("abs")) { Poly r = Poly.constant(a.constantValue().n.signum() < 0 ? a.constantValue().neg() : a.constantValue()); r.inexact = a.inexact; return r; }
      if (f.equals("sin")) return inexact(Math.sin(x));
      if (f.equals("cos")) return inexact(Math.cos(x));
      if (f.equals("tan")) return inexact(Math.tan(x));
      if (f.equals("exp")) return inexact(Math.exp(x));
      if (f.equals("ln") || f.equals("log")) return inexact(Math.log(x));
      if (f.equals("atan")) return inexact(Math.atan(x));
      if (f.equals("float")) return inexact(x);
    }
    throw new Exception("Jasymca: unknown function " + name);
  }

  static BigInteger sqrt(BigInteger n) {
    if (n.signum() < 0) return null;
    BigInteger r = BigInteger.valueOf((long) Math.sqrt(n.doubleValue()));
    for (int i = -2; i <= 2; i++) {
      BigInteger c = r.add(BigInteger.valueOf(i));
      if (c.signum() >= 0 && c.multiply(c).equals(n)) return c;
    }
    return null;
  }

  // ---------------------------------------------------------------- roots

  /** Numeric roots (Durand-Kerner, then Newton) of a polynomial in one variable, as Unexakt values. */
  static Vektor allroots(Poly p) throws Exception {
    List vars = p.variables();
    if (vars.size() > 1) throw new Exception("Jasymca: allroots needs one variable");
    Vektor r = new Vektor();
    if (vars.isEmpty()) return r;
    String v = (String) vars.get(0);
    int n = p.degree(v);
    double[] a = new double[n + 1];                  // a[k] is the coefficient of v^k
    for (int k = 0; k <= n; k++) a[k] = p.coefficient(v, k).constantValue().value();
    // roots at zero
    int zeros = 0;
    while (zeros < n && a[zeros] == 0) zeros++;
    for (int i = 0; i < zeros; i++) r.add(new Unexakt(0));
    int m = n - zeros;
    if (m == 0) return r;
    double[] c = new double[m + 1];
    for (int k = 0; k <= m; k++) c[k] = a[k + zeros] / a[n];
    double[] re = new double[m], im = new double[m];
    for (int i = 0; i < m; i++) {                    // start on a circle
      double ang = 2 * Math.PI * i / m + 0.4;
      double rad = 1 + maxAbs(c);
      re[i] = rad * Math.cos(ang);
      im[i] = rad * Math.sin(ang);
    }
    for (int it = 0; it < 2000; it++) {
      double change = 0;
      for (int i = 0; i < m; i++) {
        double[] num = eval(c, re[i], im[i]);
        double dr = 1, di = 0;
        for (int j = 0; j < m; j++) {
          if (j == i) continue;
          double xr = re[i] - re[j], xi = im[i] - im[j];
          double t = dr * xr - di * xi;
          di = dr * xi + di * xr;
          dr = t;
        }
        double den = dr * dr + di * di;
        if (den == 0) { re[i] += 1e-6; continue; }
        double qr = (num[0] * dr + num[1] * di) / den, qi = (num[1] * dr - num[0] * di) / den;
        re[i] -= qr;
        im[i] -= qi;
        change = Math.max(change, Math.abs(qr) + Math.abs(qi));
      }
      if (change < 1e-14) break;
    }
    for (int i = 0; i < m; i++) {
      double scale = Math.max(1, Math.hypot(re[i], im[i]));
      if (Math.abs(im[i]) < 1e-7 * scale) {          // real root: polish with Newton
        double x = re[i];
        for (int k = 0; k < 50; k++) {
          double[] f = eval(c, x, 0), d = derivative(c, x);
          if (d[0] == 0) break;
          double nx = x - f[0] / d[0];
          if (Math.abs(nx - x) < 1e-15 * Math.max(1, Math.abs(x))) { x = nx; break; }
          x = nx;
        }
        r.add(new Unexakt(x));
      } else r.add(new Unexakt(re[i], im[i]));
    }
    return r;
  }

  private static double maxAbs(double[] c) {
    double m = 0;
    for (int k = 0; k < c.length - 1; k++) m = Math.max(m, Math.abs(c[k]));
    return m;
  }

  /** Value of the polynomial with coefficients c (c[k] for x^k) at x = xr + i xi. */
  private static double[] eval(double[] c, double xr, double xi) {
    double r = 0, i = 0;
    for (int k = c.length - 1; k >= 0; k--) {
      double t = r * xr - i * xi + c[k];
      i = r * xi + i * xr;
      r = t;
    }
    return new double[] { r, i };
  }

  private static double[] derivative(double[] c, double x) {
    double r = 0;
    for (int k = c.length - 1; k >= 1; k--) r = r * x + k * c[k];
    return new double[] { r };
  }

  // ---------------------------------------------------------------- systems

  /**
   * Solves the equations e = 0 for the variables: a linear system exactly by Gauss-Jordan
   * elimination (free variables stay in the answer), or one polynomial equation in one variable
   * through its real roots. The answer lists the solutions, each a list of [variable, value] pairs.
   */
  static Vektor algsys(Vektor eqs, Vektor vars) throws Exception {
    int n = vars.dim(), m = eqs.dim();
    String[] v = new String[n];
    for (int j = 0; j < n; j++) {
      List names = poly(vars.komp(j + 1)).variables();
      if (names.size() != 1) throw new Exception("Jasymca: not a variable: " + vars.komp(j + 1));
      v[j] = (String) names.get(0);
    }
    Poly[] e = new Poly[m];
    boolean linear = true, inexact = false;
    for (int i = 0; i < m; i++) {
      e[i] = poly(eqs.komp(i + 1));
      inexact |= e[i].inexact;
      for (Iterator k = e[i].terms.keySet().iterator(); k.hasNext();) {
        TreeMap pw = Poly.powers((String) k.next());
        int deg = 0;
        for (int j = 0; j < n; j++) { Integer p = (Integer) pw.get(v[j]); deg += p == null ? 0 : p.intValue(); }
        if (deg > 1) linear = false;
      }
    }
    Vektor result = new Vektor();
    if (!linear) {
      if (n != 1 || m != 1) throw new Exception("Jasymca: nonlinear system");
      Vektor roots = allroots(e[0]);
      for (int i = 1; i <= roots.dim(); i++) {
        Unexakt u = (Unexakt) roots.komp(i);
        if (u.komplexq()) continue;
        result.add(new Vektor(new Object[] { new Vektor(new Object[] { v[0], u }) }));
      }
      return result;
    }
    // augmented matrix: coefficients of the variables, then minus the rest (a polynomial in other names)
    Q[][] a = new Q[m][n];
    Poly[] b = new Poly[m];
    for (int i = 0; i < m; i++) {
      Poly rest = e[i].copy();
      for (int j = 0; j < n; j++) {
        Poly cj = e[i].coefficient(v[j], 1);
        if (!cj.isConstant()) throw new Exception("Jasymca: symbolic coefficient");
        a[i][j] = cj.constantValue();
        rest = rest.add(Poly.variable(v[j]).scale(a[i][j].neg()));
      }
      b[i] = rest.scale(Q.of(-1));
    }
    int[] pivotCol = new int[m];
    int row = 0;
    for (int col = 0; col < n && row < m; col++) {
      int p = -1;
      for (int i = row; i < m; i++) if (!a[i][col].isZero()) { p = i; break; }
      if (p < 0) continue;
      Q[] t = a[p]; a[p] = a[row]; a[row] = t;
      Poly tb = b[p]; b[p] = b[row]; b[row] = tb;
      Q inv = a[row][col].inv();
      for (int j = 0; j < n; j++) a[row][j] = a[row][j].mul(inv);
      b[row] = b[row].scale(inv);
      for (int i = 0; i < m; i++) {
        if (i == row || a[i][col].isZero()) continue;
        Q f = a[i][col].neg();
        for (int j = 0; j < n; j++) a[i][j] = a[i][j].add(a[row][j].mul(f));
        b[i] = b[i].add(b[row].scale(f));
      }
      pivotCol[row++] = col;
    }
    for (int i = row; i < m; i++)                       // 0 = b: inconsistent unless b is 0
      if (!b[i].terms.isEmpty()) return result;
    Vektor solution = new Vektor();
    for (int r = 0; r < row; r++) {
      Poly value = b[r].copy();
      for (int j = 0; j < n; j++)
        if (j != pivotCol[r] && !a[r][j].isZero()) value = value.add(Poly.variable(v[j]).scale(a[r][j].neg()));
      value.inexact |= inexact;
      solution.add(new Vektor(new Object[] { v[pivotCol[r]], value }));
    }
    result.add(solution);
    return result;
  }
}
