/*
 * Wraps double math in BigDecimal: most functions take doubleValue, call StrictMath or Math, and
 * wrap the double result in a new BigDecimal, so results have double precision. Equality is tested
 * through absDiff against EPSILON, and the rounding helpers turn values into ints for display.
 */
package base;

import java.math.BigDecimal;

public class MathUtil {

	public static final BigDecimal TOLERANCE = new BigDecimal(.5);
	public static final BigDecimal ZERO = new BigDecimal(0);
	public static final BigDecimal TWO = new BigDecimal(2);
	public static final BigDecimal TEN = new BigDecimal(10);
	public static final BigDecimal MINUS_ONE = new BigDecimal(-1);
	public static final BigDecimal HALF = new BigDecimal(.5);
	public static final BigDecimal ONE_EIGHTY = new BigDecimal(180);

	public static BigDecimal PI = new BigDecimal(Math.PI);
	/**
	 * divide keeps the scale of its first operand, so quotients of PI keep PI's long scale and
	 * round half up in its last digit.
	 */
	public static BigDecimal PI_OVER_2 = divide(PI,TWO);

	public static BigDecimal PI_OVER_ONE_EIGHTY = divide(PI,ONE_EIGHTY);
	
	public static BigDecimal EPSILON = new BigDecimal(.0001);
	
	public static BigDecimal toRadians(BigDecimal bd) {
		return new BigDecimal(StrictMath.toRadians(bd.doubleValue()));
	}

	public static BigDecimal toDegrees(BigDecimal bd) {
		return new BigDecimal(StrictMath.toDegrees(bd.doubleValue()));
	}

	public static BigDecimal divide(BigDecimal b1,BigDecimal b2) {
		return b1.divide(b2,BigDecimal.ROUND_HALF_UP);
	}

	/**
	 * Unlike divide, this goes through doubles, so the result's scale comes from the double
	 * quotient rather than from b1.
	 */
	public static BigDecimal realDivide(BigDecimal b1,BigDecimal b2) {
		return new BigDecimal(b1.doubleValue() / b2.doubleValue());
	}

	public static BigDecimal sqrt(BigDecimal bd) {
		return new BigDecimal(StrictMath.sqrt(bd.doubleValue()));
	}
	
	public static boolean equalsBD(BigDecimal a,BigDecimal b) {
		// Values differing by less than 0.0001 count as equal; e.g. 1.00005 and 1.0 match.
		return absDiff(a,b).compareTo(EPSILON) < 0;	
	}
	
	/**
	 * For non-negative values intValue gives the lower integer and the fraction decides: 2.4 gives
	 * 2, while 2.5 gives 3 because .5 is not below HALF.
	 */
	public static int round(BigDecimal bd) {
		int lower = bd.intValue();
		int upper = lower + 1;
		BigDecimal lowerBd = new BigDecimal(lower);
		BigDecimal upperBd = new BigDecimal(upper);
		if(bd.subtract(lowerBd).compareTo(HALF) < 0)
			return lower;
		else
			return upper;
	}
	
	public static BigDecimal sin(BigDecimal x){
		return new BigDecimal(StrictMath.sin(x.doubleValue()));
	}

	public static BigDecimal cos(BigDecimal x){
		return new BigDecimal(StrictMath.cos(x.doubleValue()));
	}
	
	public static BigDecimal tan(BigDecimal x){
		return new BigDecimal(StrictMath.tan(x.doubleValue()));
	}

	public static BigDecimal asin(BigDecimal x) {
		return new BigDecimal(StrictMath.asin(x.doubleValue()));
	}
	
	public static BigDecimal acos(BigDecimal x) {
		return new BigDecimal(StrictMath.acos(x.doubleValue()));
	}
	
	public static BigDecimal abs(BigDecimal a) {
		if(a.compareTo(ZERO) < 0)
			return a.multiply(MINUS_ONE);
		else
			return a;
	}
	
	public static BigDecimal absDiff(BigDecimal a,BigDecimal b) {
		return abs(a.subtract(b));
	}
	
	public static BigDecimal atan(BigDecimal x) {
		return new BigDecimal(StrictMath.atan(x.doubleValue()));
	}
	
	/**
	 * Rounds to one decimal: 2.36 becomes 23.6, rounds to 24, then 2.4.
	 */
	public static double round1(double x) {
		return Math.round(x*10.0)/10.0;
	}

	public static int round(double x) {
		return (int)Math.round(x);
	}

	// angle opposite side c, in radians
	public static BigDecimal lawCosines(BigDecimal a,BigDecimal b,BigDecimal c) {
		BigDecimal p = c.multiply(c).subtract(a.multiply(a)).subtract(b.multiply(b));
		BigDecimal q = a.multiply(b).multiply(TWO).multiply(MINUS_ONE);
		double r = Math.acos(p.doubleValue() / q.doubleValue()); 
		return new BigDecimal(r);
	}
	
	public static void main(String[] args) {
		BigDecimal bd1 = new BigDecimal(23.2);
		BigDecimal bd2 = new BigDecimal(23.5);
		BigDecimal bd3 = new BigDecimal(23.8);
	}
}
