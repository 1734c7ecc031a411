package Stat;

public class Polynomial {
    protected Polynomial() {
    }

/**
* Evaluates a polynomial whose leading coefficient is 1 (not stored in <code>coef</code>).
* @param x the value at which to evaluate the polynomial
* @param coef the remaining coefficients, ordered by descending power, e.g. x^2 + x*coef[0] + coef[1]
* @param n the number of coefficients
*/
	public static double p1evl (double x, double[] coef, int n) throws ArithmeticException {
		double ans;
		
		ans = x + coef[0];
		
		for (int i=1; i<n; i++) {
			ans = ans*x+coef[i];
		}
		return ans;
	}
	
	 // Evaluates a polynomial of degree n, coefficients ordered by descending power
	 public static double polevl (double x, double[] coef, int n) throws ArithmeticException {
	 	double ans;
	 	ans = coef[0];
	 	
	 	for (int i=1; i<=n; i++) {
	 		ans = ans*x+coef[i];
	 	}
	 	return ans;
	 }
}
