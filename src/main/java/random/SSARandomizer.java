package random;

import base.MathUtil;
import base.TriangleControlPanel;

import java.math.BigDecimal;

/**
 * Static Randomizer class for use in Side-Side-Angle 
 * Geometry problems. Generates problems with no, one or two
 * possible triangles.
 */

public class SSARandomizer {
	
	/**
	 * These count the calls per triangle count, so each count cycles through its own variants.
	 */
	static int ssacounter2 = 0;
	static int ssacounter1 = 0;
	static int ssacounter0 = 0;

	/**
	 * Number of triangles =  0, 1, or 2.
	 * 
	 * @return the number of triangles together with the
	 * side/side/angle values of the problem
	 */
	public static TriangleData nextValues() {
		
		int numTriangles = 0;
		
		int choice = 0;
				
		// Counters 0-3 give 2, 1, 2, 1. After that it cycles by 3: counter 4 gives 1, 5 gives 0, 6
		// gives 2.
		numTriangles = (TriangleControlPanel.counter<4) ? 
							2 - (TriangleControlPanel.counter % 2) : 
								2 - (TriangleControlPanel.counter % 3);
		
		BigDecimal firstSide = new BigDecimal(1.0);
		BigDecimal secondSide = new BigDecimal(1.0);
		BigDecimal angle = new BigDecimal(1.0);

		  int r = 0;
		  
		  switch(numTriangles) {
		  
		  	case 0:

		  		choice = ssacounter0 % 2;
		  		switch(choice) {
		  			case 0:
		  				// second side shorter than the height over the first side
		  				firstSide = new BigDecimal(RandomNumbers.getRandomDouble(16.0, 20.0));
				  		angle = new BigDecimal(RandomNumbers.getRandomDouble(30.0, 70.0));
				  		BigDecimal angleRad = MathUtil.toRadians(angle);
				  		BigDecimal perpLength = firstSide.multiply(MathUtil.sin(angleRad));
				  		// The second side is drawn below the height first*sin(angle), minus 1. For
				  		// example 16*sin 30 = 8 caps it at 7, so it cannot reach the opposite
				  		// line.
				  		secondSide = new BigDecimal(RandomNumbers.getRandomDouble(5.0, perpLength.doubleValue()-1));
		  				break;
		  			case 1:
		  				// obtuse angle with a second side shorter than the first
				  		firstSide = new BigDecimal(RandomNumbers.getRandomDouble(12.0, 20.0));
		  				angle = new BigDecimal(RandomNumbers.getRandomDouble(91.0, 150.0));
		  				// With an obtuse angle, a second side at least 2 shorter than the first
		  				// gives no triangle.
		  				secondSide = new BigDecimal(RandomNumbers.getRandomDouble(7, firstSide.doubleValue()-2));
		  				break;
		  		}
		  		ssacounter0++;
		  		break;
		  		
		  	case 1:

		  		choice = ssacounter1 % 2;
		  		switch(choice) {
		  			case 0:
				  		// second side equal to the height: one right triangle
				  		firstSide = new BigDecimal((double) RandomNumbers.getRandomInt(7, 20));
				  		angle = new BigDecimal((double) RandomNumbers.getRandomInt(30, 70));
				  		BigDecimal angleRad = MathUtil.toRadians(angle);
				  		// The second side equals the height exactly, which gives a single right
				  		// triangle.
				  		secondSide = firstSide.multiply(MathUtil.sin(angleRad));
		  				break;
		  			case 1:
		  				// second side longer than the first
				  		firstSide = new BigDecimal(RandomNumbers.getRandomDouble(7, 12));
				  		int randIncrement = RandomNumbers.getRandomInt(1, 10);
				  		// The second side exceeds the first by 1-10, so only one triangle fits at
				  		// either an acute or an obtuse angle.
				  		secondSide = firstSide.add(new BigDecimal((double) randIncrement));
				  		BigDecimal angle1 = new BigDecimal(RandomNumbers.getRandomDouble(30.0, 70.0));
				  		BigDecimal angle2 = new BigDecimal(RandomNumbers.getRandomDouble(95.0, 140.0));
				  		r = RandomNumbers.getRandomInt(1, 2);
				  		angle = (r == 1) ? angle1 : angle2;
		  				break;
		  		}
		  		ssacounter1++;
		  		break;
		  		
		  	case 2:

		  		// fixed ambiguous cases
		  		choice = ssacounter2 % 4;
		  		switch(choice) {
		  			case 0:
		  				firstSide = new BigDecimal(12.0);
		  				secondSide = new BigDecimal(10.0); 
		  				angle = new BigDecimal(50.0);
		  				break;
		  			case 1:
		  				firstSide = new BigDecimal(17.0);
		  				secondSide = new BigDecimal(13.0); 
		  				angle = new BigDecimal(34.0);
		  				break;
		  			case 2:
		  				firstSide = new BigDecimal(19.0);
		  				secondSide = new BigDecimal(16.0); 
		  				angle = new BigDecimal(50.0);
		  				break;
		  			case 3:
		  				firstSide = new BigDecimal(7.0);
		  				secondSide = new BigDecimal(5.0); 
		  				angle = new BigDecimal(35.0);
		  				break;
		  		}
		  		ssacounter2++;
		  		break;
		  		
		  }
		  
	
		  BigDecimal[] values = {firstSide, secondSide, angle};
	
		  return new TriangleData(numTriangles, values);
		    
	}

}
