/*
 * Interface pairing a value function of arrays a and x with an indexed grad, initial parameters
 * and test data.
 */
package Stat.sine;

public interface LMfunc {

	public double val(double a[], double x[]);


	public double grad (double a[], double x[], int i);

	public double [] initial();

	public Object[] testdata();

}
