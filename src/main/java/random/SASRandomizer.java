package random;

import java.math.BigDecimal;

/**
 * Static Randomizer class for use in Side-Angle-Side Geometry
 * problems.
 */

public class SASRandomizer {

	/**
	 * Two sides of 10-20 and an included angle of 30-150, all integers.
	 */
	public static TriangleData nextValues() {
		
		// side-angle-side always gives exactly one triangle
		int numTriangles = 1;
		
		BigDecimal[] values = { new BigDecimal(RandomNumbers.getRandomInt(10, 20)),
							    new BigDecimal(RandomNumbers.getRandomInt(30, 150)),
							    new BigDecimal (RandomNumbers.getRandomInt(10, 20))};
		
		return new TriangleData(numTriangles, values);
		
	}
	
}
