/*
 * Checks that CombinationGenerator(n, r) hands out each r-element subset of 0..n-1 once, in
 * lexicographic order, until hasMore turns false.
 */
package voting;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class CombinationGeneratorTest {
	@Test
	public void listsSubsetsInLexicographicOrder() {
		List<String> got = new ArrayList<String>();
		CombinationGenerator g = new CombinationGenerator(4, 2);
		while (g.hasMore()) {
			got.add(Arrays.toString(g.getNext()));
		}
		assertEquals(Arrays.asList("[0, 1]", "[0, 2]", "[0, 3]", "[1, 2]", "[1, 3]", "[2, 3]"), got);
		// With n = r = 3 there is C(3,3) = 1 subset, so a single getNext exhausts it.
		CombinationGenerator all = new CombinationGenerator(3, 3);
		assertArrayEquals(new int[] { 0, 1, 2 }, all.getNext());
		assertFalse(all.hasMore());
	}
}
