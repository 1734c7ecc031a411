package random;

import base.MathUtil;
import base.TriangleControlPanel;

import java.math.BigDecimal;

/**
 * Static Randomizer class for use in Side-Side-Side
 * Geometry problems: the sides AB, BC and AC.
 */

public class SSSRandomizer {

	public static TriangleData nextValues() {

		// Counter 0 and 1 give 1, then it alternates, as for the other randomizers.
		int numTriangles = TriangleControlPanel.counter<2 ? 1 : (1+TriangleControlPanel.counter)%2;

		// Both sides are at least 10, so the one-triangle range below has a width of at least 2*10
		// - 2 = 18.
		double first = MathUtil.round(RandomNumbers.getRandomDouble(10.0, 20.0));
		double second = MathUtil.round(RandomNumbers.getRandomDouble(10.0, 20.0));
		double third;

		// Counter 2 gives (1+2)%2 = 1 triangle and counter 3 gives 0, and so on in turn.
		if (numTriangles == 0) {
			// no triangle: the longest side is more than the sum of the other two
			third = first + second + MathUtil.round(RandomNumbers.getRandomDouble(1.0, 5.0));
		} else {
			// one triangle: the third side lies strictly between the difference and the sum
			double low = Math.abs(first - second) + 1, high = first + second - 1;
			// The margin of 1 on each end keeps the triangle strict after rounding. For sides 12
			// and 15, the third side is drawn from [4, 26).
			third = MathUtil.round(RandomNumbers.getRandomDouble(low, high));
		}

		// new BigDecimal(double) takes the exact binary value of the rounded double, not its
		// decimal text.
		BigDecimal[] values = {new BigDecimal(first), new BigDecimal(second), new BigDecimal(third)};
		return new TriangleData(numTriangles, values);
	}
}
