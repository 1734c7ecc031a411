/*
 * Draws a random angle-side-angle problem. The shared TriangleControlPanel.counter decides whether
 * it has no triangle or one. Two angles are then drawn from ranges whose bounds add up to at least
 * 180 for none and to less than 180 for one, with a side of 16 to 22 between them, and everything
 * is returned in a TriangleData.
 */
package random;

import base.MathUtil;
import base.TriangleControlPanel;

import java.math.BigDecimal;

/**
 * Static Randomizer class for use in Angle-Side-Angle
 * Geometry problems.
 */

public class ASARandomizer {

	public static TriangleData nextValues() {
		
		// Counter values 0, 1 and 2 give one triangle. From there (1+counter)%2 alternates, so 3
		// gives 0, 4 gives 1 and 5 gives 0.
		int numTriangles = TriangleControlPanel.counter<2 ? 1 : (1+TriangleControlPanel.counter)%2;

		double side = MathUtil.round(RandomNumbers.getRandomDouble(16.0, 22.0));
		double firstAngle = 30.0;
		double secondAngle = 30.0;
		
		switch(numTriangles) {
		
			// no triangle: the two angles add up to 180 degrees or more
			case 0:
				
				// Each pair puts the lower bounds at 180 or more, such as 50 plus 130. Any other
				// choice keeps the initial 30 and 30.
				int choice = RandomNumbers.getRandomInt(1, 4);
				switch(choice) {

					case 1:
						firstAngle = MathUtil.round(
											RandomNumbers.getRandomDouble(50.0, 70.0));
						secondAngle = MathUtil.round(
											RandomNumbers.getRandomDouble(130, 150));
						break;
					case 2:
						firstAngle = MathUtil.round(
											RandomNumbers.getRandomDouble(130, 150));
						secondAngle = MathUtil.round(
											RandomNumbers.getRandomDouble(50.0, 70.0));
						break;
					case 3:
						firstAngle = MathUtil.round(
											RandomNumbers.getRandomDouble(80, 105));
						secondAngle = MathUtil.round(
											RandomNumbers.getRandomDouble(100, 125));
						break;
					case 4:
						firstAngle = MathUtil.round(
											RandomNumbers.getRandomDouble(100, 125));
						secondAngle = MathUtil.round(
											RandomNumbers.getRandomDouble(80, 105));
						break;
					default:
						break;
				}
				break;
				
			// one triangle: the two angles add up to less than 180 degrees
			case 1:
			
				// Every pair stays below 180 even at its upper bounds, the largest being 50 plus
				// 105 = 155. Three of the choices share the 30 to 60 pair.
				choice = RandomNumbers.getRandomInt(1, 7);
				switch(choice) {
				
					case 1:
					case 2:
					case 3: 	
						firstAngle = MathUtil.round(
											RandomNumbers.getRandomDouble(30.0, 60.0));
						secondAngle = MathUtil.round(
											RandomNumbers.getRandomDouble(30.0, 60.0));
						break;
					case 4:
						firstAngle = MathUtil.round(
											RandomNumbers.getRandomDouble(30, 60));
						secondAngle = MathUtil.round(
											RandomNumbers.getRandomDouble(60, 75));
						break;
					
					case 5:
						firstAngle = MathUtil.round(
											RandomNumbers.getRandomDouble(60, 75));
						secondAngle = MathUtil.round(
											RandomNumbers.getRandomDouble(30, 60));
						break;
					case 6:
						firstAngle = MathUtil.round(
											RandomNumbers.getRandomDouble(20, 50));
						secondAngle = MathUtil.round(
											RandomNumbers.getRandomDouble(90, 105));
						break;
					case 7:
						firstAngle = MathUtil.round(
											RandomNumbers.getRandomDouble(90, 105));
						secondAngle = MathUtil.round(
											RandomNumbers.getRandomDouble(20, 50));
						break;
					default:
						break;
				}
				break;
			
		}
		
		// The order is angle, side, angle. new BigDecimal(double) keeps the exact binary value of
		// each double.
		BigDecimal[] values = {new BigDecimal(firstAngle), new BigDecimal(side), new BigDecimal(secondAngle)};
		return new TriangleData(numTriangles, values);
		
	}
	
	/**
	 * Prints ten samples. nextValues does not change the counter, so all ten have the same
	 * triangle count.
	 */
	public static void main( String[] args ) {

		for(int i=0; i<10; i++) {
			
			System.out.println(nextValues());
			System.out.println("----------------------");
			
		}
		
	}
	
}
