package jv.vecmath;

/**
 * Static mathematical utilities: powers, hyperbolic functions, rounding and index sorting.
 */
public final class PuMath {
	private PuMath() {}

	/** Square of a number. */
	public static double sqr(double x) {
		return x*x;
	}
	/** Hyperbolic sine. */
	public static double sinh(double x) {
		return 0.5*(Math.exp(x)-Math.exp(-x));
	}
	/** Hyperbolic cosine. */
	public static double cosh(double x) {
		return 0.5*(Math.exp(x)+Math.exp(-x));
	}
	/** Integer power base^n, also for negative n. */
	public static double exp(double base, long n) {
		double res = 1.;
		// Binary exponentiation squares the base and multiplies in the set bits of n: 3^5 = 3*81
		// from bits 101. A negative n inverts the result.
		long m = Math.abs(n);
		double b = base;
		while (m > 0) {
			if ((m & 1L) != 0)
				res *= b;
			b *= b;
			m >>= 1;
		}
		return n < 0 ? 1./res : res;
	}
	/** Round value to the nearest multiple of precision, e.g. precision(3.14159, 0.01) = 3.14. */
	public static double precision(double value, double precision) {
		// A non-positive precision leaves the value unrounded.
		if (precision <= 0.)
			return value;
		return Math.round(value/precision)*precision;
	}
	/**
	 * Sort the first n entries of data in ascending order with heapsort, without changing data.
	 * On return index[k] is the position in data of the k-th smallest entry.
	 */
	public static void heapsort(int n, double[] data, int[] index) {
		for (int i=0; i<n; i++)
			index[i] = i;
		// The loop builds a max-heap of indices over data. The largest entry is then moved to the
		// end repeatedly, which gives ascending order.
		for (int i=n/2-1; i>=0; i--)
			siftDown(data, index, i, n);
		for (int end=n-1; end>0; end--) {
			int tmp = index[0]; index[0] = index[end]; index[end] = tmp;
			siftDown(data, index, 0, end);
		}
	}
	private static void siftDown(double[] data, int[] index, int root, int n) {
		int ind = index[root];
		double val = data[ind];
		int child;
		while ((child = 2*root+1) < n) {
			if (child+1 < n && data[index[child+1]] > data[index[child]])
				child++;
			// Equal values stop the sifting, so ties keep no particular order.
			if (data[index[child]] <= val)
				break;
			index[root] = index[child];
			root = child;
		}
		index[root] = ind;
	}
	/**
	 * Sort the first n entries of data in ascending order with heapsort, without changing data.
	 * On return index[k] is the position in data of the k-th smallest entry.
	 */
	public static void heapsort(int n, int[] data, int[] index) {
		// int values convert to double exactly, so the order is the same.
		double[] d = new double[n];
		for (int i=0; i<n; i++)
			d[i] = data[i];
		heapsort(n, d, index);
	}
}
