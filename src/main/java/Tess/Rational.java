package Tess;

/** A polygon size p = n/d: n sides, joining every d-th vertex (d = 1 for a plain polygon). */
public class Rational {
	public int n, d;

	public Rational(int n, int d) {
		this.n = n;
		this.d = d;
	}

	/** Reads "n" or "n/d". */
	public static Rational parseRational(String s) throws NumberFormatException {
		s = s.trim();
		int slash = s.indexOf('/');
		if (slash < 0) {
			return new Rational(Integer.parseInt(s), 1);
		}
		int d = Integer.parseInt(s.substring(slash + 1).trim());
		if (d == 0) {
			throw new NumberFormatException("zero denominator in " + s);
		}
		return new Rational(Integer.parseInt(s.substring(0, slash).trim()), d);
	}

	public double doubleValue() {
		return (double) n / d;
	}

	public boolean equals(Object o) {
		return o instanceof Rational && ((Rational) o).n == n && ((Rational) o).d == d;
	}

	public int hashCode() {
		return 31 * n + d;
	}

	public String toString() {
		return d == 1 ? "" + n : n + "/" + d;
	}
}
