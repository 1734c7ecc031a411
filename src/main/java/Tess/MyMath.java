/*
 * Each function rewrites its formula around expm1, log1p or sin so that small arguments do not
 * lose precision to cancellation.
 */
package Tess;

/**
 * The <code>MyMath</code> class contains methods for performing basic
 * hyperbolic, trigonometric and related numeric functions.
 */

public class MyMath {

    public static double expm1(double x) {
	double u = Math.exp(x);
	// If exp(x) rounds to exactly 1, x itself is the best answer. If exp(x) underflows to 0, the
	// result is -1. Otherwise dividing by log(u) offsets the rounding in u.
	if(u == 1.0) return x;
	if(u - 1.0 == -1.0) return (-1.0);
	else return (u - 1.0) * x /Math.log(u); 
    }

    public static double log1p(double x) {
	double u = 1.0 + x;
	// The correction term recovers the part of x that is lost when 1.0 + x is rounded.
	return Math.log(u) - (u - 1.0 - x)/u;   
    }

    public static double sinh(double x) {
	if(x < 0.0) return -sinh(-x);
	double u = expm1(x);
	// With u = e^x - 1, this equals u(u+2)/(2(u+1)), which is algebraically (e^x - e^-x)/2.
	return 0.5 * u/(u + 1.0) * (u + 2.0); 
    }

    public static double cosh(double x) {
	double e_x = Math.exp(x);
	return (e_x + 1.0/e_x)*0.5;
    }

    public static double coshm1(double x) {
	double u = expm1(Math.abs(x));
	// cosh x - 1 reduces to u²/(2(u+1)). This avoids subtracting two nearly equal numbers.
	return 0.5 * u/(u + 1.0) * u;
    }

    public static double tanh(double x) {
	double u = expm1(x);
	return u/(u * (u + 2.0) + 2.0) * (u + 2.0);
    }

    public static double asinh(double x) {
	if(x < 0.0) return -asinh(-x);
	// The argument equals x + sqrt(x²+1) - 1, rewritten so that no subtraction occurs.
	return log1p(x * (1.0 + x/(Math.sqrt(x * x + 1.0) + 1.0)));
    }

    public static double acosh(double x) {
	return 2.0 * Math.log(  Math.sqrt((x + 1.0)*0.5)
			      + Math.sqrt((x - 1.0)*0.5));
    }

    public static double atanh(double x) {
	return 0.5 * log1p(2.0 * x /(1.0 - x));
    }

    public static double cosf1(double x) {
	double sinHalfX = Math.sin(0.5*x);
	// This uses 1 - cos x = 2 sin²(x/2).
	return 2.0*sinHalfX*sinHalfX;
    }

    public static double acos1m(double x) {
	return 2.0*Math.asin(Math.sqrt(0.5*x));
    }

    public static double sin_over_x(double x) {
	// The test returns the limit 1 whenever x²/6 is negligible next to 1. This includes x = 0, so
	// no division by zero occurs.
	if(1.0 - (x*x)*(1.0/6) == 1.0) return 1.0;
	else return Math.sin(x)/x;
    }

    public static double asin_over_x(double x) {
	if(1.0 + (x*x*x)*(1.0/3) == 1.0) return 1.0;
	else return Math.asin(x)/x;
    }

    public static double cosf1_over_x(double x) {
	if(1.0 - (x*x)*(1.0/6) == 1.0) return .5*x;
	else return cosf1(x)/x;
    }

    public static double hypot(double x, double y) {
	x = Math.abs(x);
	y = Math.abs(y);
	{
	    double min,max;
	    if (x < y) {
		min = x;
		max = y;
	    } else {
		min = y;
		max = x;
	    }

	    if(min == 0.0) return max;
	    else {
		// Scaling by the larger magnitude keeps squaring from overflowing. For example, with 3 and
		// 4 the ratio is 0.75, the square root is 1.25, and the result is 5.
		double min_max = min/max; //now I am sure max!=0.
		return max * Math.sqrt( 1.0 + (min_max*min_max) );
	    }
	}
    }
}
