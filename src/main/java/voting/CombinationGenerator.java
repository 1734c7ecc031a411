package voting;

/** Runs through the r-element subsets of 0..n-1 in lexicographic order. */
public class CombinationGenerator {
	private final int n, r;

	private int[] current;

	private boolean more;

	public CombinationGenerator(int n, int r) {
		this.n = n;
		this.r = r;
		more = true;
	}

	public boolean hasMore() {
		return more;
	}

	/** The next subset; the array is the generator's own and changes on the next call. */
	public int[] getNext() {
		// The first call returns {0, 1, ..., r-1}. Callers need 0 <= r <= n and must call only
		// while hasMore is true.
		if (current == null) {
			current = new int[r];
			for (int i = 0; i < r; i++) {
				current[i] = i;
			}
		} else {
			int i = r - 1;
			// This finds the rightmost position not yet at its maximum n-r+i. For n=5 and r=3,
			// {0,3,4} becomes {1,2,3}.
			while (current[i] == n - r + i) {
				i--;
			}
			current[i]++;
			for (int j = i + 1; j < r; j++) {
				current[j] = current[i] + j - i;
			}
		}
		// hasMore turns false once the subset {n-r, ..., n-1} has been returned. For r=0 that
		// happens on the first call.
		more = false;
		for (int i = 0; i < r; i++) {
			if (current[i] != n - r + i) {
				more = true;
			}
		}
		return current;
	}
}
