/*
 * Fits a least-squares model to paired data, either a polynomial in one variable or a linear
 * combination of several variables, by forming the normal equations and solving them with Gaussian
 * elimination. The mode constructor takes one interleaved array, which function_fit splits into x
 * rows and y values before calling fit_function. The x/y constructor fills those arrays itself and
 * calls fit_function directly. fit_function solves for the coefficients in z, then computes fitted
 * values in Y, the correlation when Degree is one, the regression statistics and the RMS error.
 * Problems are reported through the public flags GAUSS_SINGULAR, WRONG_Nb_DATA and
 * INSUFFICIENT_DATA, which callers should check before reading results.
 */
package Stat;

import java.util.Hashtable;

public class Fit
{
	private double[] Data;
	private int Degree;
	private int N;
	/**
	 * Number of observations, which is the number of rows of x and of entries of y; N counts the
	 * raw values in Data.
	 */
	private int Ncards;

	/**
	 * Number of x columns per observation: 1 for POLYNOMIAL and Degree for LINEAR.
	 */
	private int nx;
	private int Iorder;


	private int Imethod;
	private double[][] x;
	private double[] y;

	private boolean Constant;
	private boolean debug;
	private Hashtable AllowedMethods;
	private Hashtable AllowedOrders;

	private int Nparms;
	/**
	 * Fitted coefficients of length Degree + 1; with a constant, the polynomial intercept is z[0]
	 * while the linear intercept is z[Degree].
	 */
	private double[] z;
	private double[] Y;
	/**
	 * Right-hand side of the normal equations; AX_Bgauss leaves it intact so statistics can reuse
	 * it after the solve.
	 */
	private double[] b;

	private double rms;
	private double Rsquared;
	private double MeanSquare;
	private double StandardDeviation;
	private double correlation;
	public boolean GAUSS_SINGULAR ;
	public boolean WRONG_Nb_DATA ;
	public boolean INSUFFICIENT_DATA ;
	private static final double Log10e = .4342944819032518776;

	boolean  getout = false ;
	/**
	 * Scratch row for Matprod1; its length caps that product at 20 by 20.
	 */
	private double[] V1 = new double[ 20 ];
	/**
	 * Row swaps made by the last trianmat call; an odd count flips the determinant's sign.
	 */
	private int nswaps;
	public double GAUSS_DETERM ;

	public static final int POLYNOMIAL=0;
	public static final int LINEAR=1;
	private  int mode;







  Fit(int mode, double[] x, int n, int degree)
  {
	 // Defaults to a fit with a constant term and no debug output.
	 this( mode, x, n, degree, true ,false );
  }

  Fit( int mode, double[] x, int n, int degree, boolean constant , boolean dbg)
  {

        this.mode = mode;
        N = n;
        Data = x;
        Degree = degree;
        Constant = constant;
        debug = dbg;

        // Parsing and fitting both happen in the constructor, so the flags and results are ready
        // when it returns.
        function_fit();

  }




   Fit(double[] x, double[] y, int degree)
   {
       getout = false ;
	   V1 = new double[ 20 ];
       GAUSS_SINGULAR = false ;
       WRONG_Nb_DATA  = false;
       INSUFFICIENT_DATA        = false ;


       // Each x value becomes a one-column row, the shape the polynomial code reads through
       // x[i][0].
       this.x = new double[ x.length ][ 1 ];
       for( int i=0;i<x.length;i++){this.x[i][0] = x[ i ];}

       this.y = y;
       // N is set as if x and y were interleaved pairs, while fit_function counts with Ncards.
       this.N = 2*x.length ;
       this.Ncards = x.length;

       this.Degree = degree;
       this.Constant = true;
       this.debug = false;
       // Imethod is not assigned in this constructor, so it keeps the int default 0 and
       // fit_function takes the POLYNOMIAL path.
       fit_function();

   }



/**
 * Divides the population covariance of y with the product of the centred x columns by the product
 * of their standard deviations; for one column this is Pearson's r. For x = {1,2,3} and y =
 * {2,4,6}, the covariance is 4/3 and the standard deviations are sqrt(2/3) and sqrt(8/3), so r =
 * 1. Constant data gives a zero deviation and an infinite or NaN result.
 */
public void CorrelationCoef()
{

      double z = 0;
      double t =  1;
      double[] xmean = new double[ Degree ];
      double[] ydev = new double[ Degree ];
      double[] sdev = new double[ Degree ];
	  for ( int l =0 ; l < Degree ; l++)
	  {
	          xmean[ l ] = z;
	          for (int  k =0 ; k < Ncards ; k++)
	          {
	               xmean[ l ] = xmean[ l ] + x[ k ][ l ];
	          }
	          xmean[ l ] = xmean[ l ] / Ncards;
	  }

       double ymean = z;
	   for (int l = 0 ; l < Ncards ; l++)
       {
               ymean = ymean + y[ l ];
       }
       ymean = ymean / Ncards;
	   for ( int l = 0 ; l < Degree ; l++)
       {
               ydev[ l ] = z;
               for (int k = 0 ; k < Ncards ; k++)
               {
                 // Despite its name, ydev holds the variance of each x column.
                 ydev[ l ] = ydev[ l ] + ( x[ k ][ l ] - xmean[ l ])*( x[ k ][ l ] - xmean[ l ]);
               }
               ydev[ l ] = ydev[ l ] / Ncards;
               		}

       double tdev = z;
	   for (int k = 0 ; k < Ncards ; k++)
       {
               tdev = tdev + ( y[ k ] - ymean )*( y[ k ] - ymean );
       }
       tdev = tdev / Ncards;

       double cc = z;
	   for ( int k = 0 ; k < Ncards ; k++) {
              double uu = t;
	      	  for (int j = 0 ; j < Degree ; j++)
              	{ uu =  uu* ( x[ k ][ j ] - xmean[ j ]); }
   	uu = uu * ( y[ k ] - ymean );
   	cc  = cc + uu; }
    	cc = cc  / Ncards;
    	for ( int j = 0 ; j < Degree ; j++)
    	{
        	sdev[ j ] = Math.sqrt( ydev[ j ]);
    	}
   	double tt = Math.sqrt( tdev );
		double uu = 1;
	for (int j = 0 ; j < Degree ; j++) {uu = uu * sdev[ j ]; }
    uu = uu * tt ;
	correlation= cc / uu ;
return  ;
}



/**
 * Adds the intercept z[Degree] last, matching linear_fit, which puts the constant's equation after
 * the slope equations.
 */
public void Yestimates_linear()
{

double z = 0;

   for (int j = 0 ; j < Ncards ; j++) {
		Y[ j ] = z;
        for (int k = 0 ; k < Degree ; k++)
         {
            Y[ j ] = Y[ j ] + x[ j ][ k ] * this.z[ k ];
         }
         if( Constant )
          { Y[ j ] = Y[ j ] + this.z[ Degree  ]; }
     }

 return ;
  }




/**
 * With a constant, Y = z[0] + z[1]x + ... + z[Degree]x^Degree. Without one, the coefficients shift
 * down a slot, so for Degree 2, Y = z[0]x + z[1]x^2, matching polynomial_fit.
 */
public void Yestimates_polynomial()
{
double z = 0;

int degree;
if ( Constant )
{ degree = Degree + 1;
   for ( int j = 0 ; j < Ncards ; j++) {
		Y[ j ] = this.z[ 0 ];
       for ( int k = 1 ; k < degree ;  k++)
       {
           Y[ j ] = Y[ j ] + this.z[ k ] * Math.pow( x[ j ][ 0 ] , k  );
       }
   }
}
else
{ degree = Degree;
   for ( int j = 0 ; j < Ncards ; j++) {
        Y[ j ] = z;
        for ( int k = 1 ; k <= degree; k ++)
        {
            Y[ j ] = Y[ j ] + this.z[ k - 1 ]* Math.pow ( x[ j ][ 0 ] , k  );
        }
   }
}
return  ;

 }



public void function_fit()
{
Object obj = null;



	  Imethod = getMethod();
	  // getOrder returns 0, so only the x-first layout below is used.
	  Iorder = getOrder();


      switch(Imethod)
      {
          case POLYNOMIAL:  nx = 1;
          break;

          case LINEAR:   nx=Degree;
          break;

      }
      // Each record holds nx x values plus one y. For POLYNOMIAL (nx = 1), N = 6 gives three pairs
      // x0,y0,x1,y1,x2,y2. N = 7 leaves a remainder and sets WRONG_Nb_DATA, and N = 2 gives one
      // pair and sets INSUFFICIENT_DATA; both early returns skip the fit.
      int par = nx + 1;
      int nn =  N % par;
      if(nn != 0 ){WRONG_Nb_DATA=true;return; }
      Ncards = N / par;
      if( Ncards < 2 ){ INSUFFICIENT_DATA = true; return;}



     x = new double[ Ncards][nx];
     y = new double[ Ncards];

      int j;
	  for( int i= 0 ; i < Ncards ; i++)
	  {
           j = i * par;
          switch( Iorder )
          {

          case 0:
           		// Order 0: the x values come first and y is the last value of the record.
           		y[ i ] = Data[ j + par - 1 ] ;
			    for( int k = 0 ; k< nx ; k++)
			         { x[ i ][ k ] = Data[ j + k ]; }

          break;

          case 1:
           		   // Order 1: y comes first, followed by the x values.
           		   y[ i ] = Data[ j ] ;
			    for(int k = 0 ; k< nx ; k++)
			         { x[ i ][ k ] = Data[ j+ 1 + k]; }
          break;

       }




	  }





    fit_function();
    return ;

}

/**
 * Needs x, y, Ncards, Degree and Constant set beforehand. Nparms counts the coefficients actually
 * solved. A singular system returns before Y and the statistics are computed, which leaves z at
 * the zeros of its fresh allocation.
 */
public void fit_function()
{

	 Y = new double[ Ncards ] ;
     z = new double[ Degree + 1 ];

     Nparms = Degree + 1;

     if( !Constant ) { Nparms = Nparms - 1; }


	  switch (Imethod)
      {
          case POLYNOMIAL:   polynomial_fit();
                         if ( GAUSS_SINGULAR ) return  ;
    	 	Yestimates_polynomial();
          break;

          case LINEAR:      linear_fit();
                         if ( GAUSS_SINGULAR) return  ;
          Yestimates_linear();
          break;
      }

    if ( Degree == 1 )   { CorrelationCoef();}

    // statistics has to follow the solve because it reuses b and z.
    statistics();
    rms = root_mean_square_error();

return  ;

}



public double getCorrelation()
{
 return correlation;
}




public int getDegree()
{
	 return Degree;
}



public double getMeanSquare()
{
	 return MeanSquare;
}



public int getMethod()
{
	 return mode;
}

public int getN()
{
	 return Ncards;
}

public int getNparms()
{
	 return Nparms;
}

public int getNx()
{
	 return nx;
}

public int getOrder()
{
	 return 0;
}

public double[] getParameters()
{
	return z;
}


/**
 * Indexes past the coefficient array read as 0.0, so a caller can ask for any higher-degree term.
 */
public double getParameter( int i)
{

	if( i < z.length ){ return z[ i ]; }
	else              { return 0.0;     }
}



public double getRMS()
{
	 return rms;
}


public double getRsquared()
{
	 return Rsquared;
}

public double getStandardDeviation()
{
	 return StandardDeviation;
}



public double[][] getX()
{
 return x;
}


public double[] getY()
{
 return y;
}


public double[] getYY()
{
 return Y;
}


public boolean isConstant()
{
 return Constant;
}



/**
 * Builds X'X z = X'y. AA[j][k] is the sum of x_j*x_k, filled for k <= j and mirrored, and b[j] is
 * the sum of x_j*y. With a constant, an extra last row and column hold the column sums, with
 * AA[n][n] = Ncards and b[n] = sum of y, so the intercept lands in z[Degree].
 */
public void linear_fit()
{

    int n_parms = Degree ;
    int nMatrixSize = n_parms;
    double z = 0 ;

    b = new double[ n_parms + 1 ];
    double[][] AA = new double[ n_parms + 1 ][ n_parms + 1 ];

	for ( int j = 0 ; j < n_parms ; j++)
    {
     	for (int k =0 ; k<= j ;  k++) {
        	AA[ k ][ j ] = z;
			for ( int i = 0 ; i < Ncards ; i++) {
               AA[ k ][ j ] = AA[ k ][ j ] + x[ i ][ j ] * x[ i ][ k ];
			}
               AA[ j ][ k ] = AA[ k ][ j ];
        }
        b[ j ] = z;
	    for (int i = 0 ;i < Ncards ; i++) {
                  b[ j ] = b[ j ] + x[ i ][ j ] * y[ i ];
        }
    }
    nMatrixSize = n_parms;
    if( Constant )
    {
        for (int j = 0 ; j < n_parms ; j++)
        {
            AA[ n_parms ][ j ] = z;
			  for (int k = 0 ;k < Ncards ; k++)
                {
                 AA[ n_parms ][ j ] = AA[ n_parms ][ j ] + x[ k ][ j ];
				}

                 AA[ j ][ n_parms ] = AA[ n_parms ][ j ];
        }

      AA[ n_parms ][ n_parms ] = Ncards;
      b[ n_parms ] = z;
		for (int i = 0 ; i < Ncards ; i++)
        {
          b[ n_parms ] = b[ n_parms ] + y[ i ];
        }
      nMatrixSize = nMatrixSize + 1;
    }





     AX_Bgauss  ( nMatrixSize, AA, b , this.z);

    if ( GAUSS_SINGULAR)  { GAUSS_SINGULAR = true;}

return  ;


 }



/**
 * Uses the power sums sums[k] = sum of x^k, so AA[k][j] = sums[k+j], offset by two without a
 * constant. For Degree 1 with a constant, AA = [[n, sum x],[sum x, sum x^2]] and the right side is
 * [sum y, sum xy]. b first carries the shifted power sums that fill AA, then is overwritten with
 * the sums of y*x^k.
 */
public void polynomial_fit()
{

double z = 0 ;


    	int matsize = 2* Degree + 1;
        double[] sums = new double[ matsize ];
        	b = new double[ matsize ];

        // x^0 is 1 for every point, so sums[0] is the count.
        sums[ 0 ] = Ncards  ;
    	  for (int k = 1 ; k < matsize ; k++) {
                sums[ k ] = z;
    	        for(int i = 0 ; i < Ncards ; i++) {
                    sums[ k ] = sums[ k ] + Math.pow( x[ i ][ 0 ] , k  );
                }
        }
        int short_by, shift;
        int n_parms;
        if (Constant) {
             n_parms = Degree + 1;
             short_by = 0;
             shift = 0;
        }
        else
        {	short_by = 2 ;   n_parms = Degree ;   shift = 1;
        }
        // without a constant term the normal equations start at x^2 and x*y
        for ( int k = 0 ; k < matsize - short_by ; k++)
 	   	{ b[k] = sums[ short_by + k ];  }


    double[][] AA = new double[ n_parms ][ n_parms ];
    for ( int k = 0 ; k  < n_parms ; k++)
        {
    	   for (int j = 0 ; j <= k ; j++)
           { 	     AA[ k ][ j ] = b[ k + j ];
          	   	     AA[ j ][ k ] = AA[ k  ][ j ];
            }
        }

 		matsize = Degree + 1;
        double[] sxy = new double[ matsize ];
        sxy[ 0 ] = z;
    	for ( int i = 0 ; i < Ncards ; i++) {
          sxy[ 0 ] = sxy[ 0 ] + y[ i ] ;
        }
        for (int k = 1 ; k < matsize ; k++)
        {
            sxy[ k ] = z;
            for ( int i = 0 ; i < Ncards ; i++) {
                sxy[ k ] = sxy[ k ] + y[ i ]  * Math.pow ( x[ i ][ 0 ] , k  );
            }
        }

    		// shift skips sum y when there is no constant, so the right side starts at sum xy.
    		for ( int j = 0 ; j <  n_parms ; j++)  { b[ j ] = sxy[ shift + j ]; }





       AX_Bgauss ( n_parms , AA, b  , this.z);
       if ( GAUSS_SINGULAR)
    		   GAUSS_SINGULAR = true ;



return ;
}



public void putNparms( int i)
{ Nparms = i ; return  ; }

/**
 * Divides by Ncards, not by the Ncards - Nparms that statistics uses for MeanSquare.
 */
public double root_mean_square_error()
{

   double root = 0.0 ;
   double z = 0;

   for ( int i = 0 ; i <  Ncards ; i++)
   { root = root + ( Y[ i ] - y[ i ] ) * ( Y[ i ] - y[ i ] ); }
   root = root / Ncards  ;
   z   = Math.sqrt( root );
   return z;
}



/**
 * The normal equations make b·z the explained sum of squares, so SSR = sum y^2 - b·z is the
 * residual sum of squares. R squared compares SSR with the total sum of squares, which is centred
 * on the mean only when a constant was fitted. If Ncards equals Nparms, the MeanSquare divisor is
 * zero and the result is infinite or NaN.
 */
public void  statistics()
{
double z = 0 ;
double t = 1 ;
double ier_TOTAL = 1.0e-13;
double sumSSR = z;
for( int i=0 ; i < Nparms ; i++)
    {
     sumSSR = sumSSR + b[ i ] * this.z[ i ];
    }

double sumY2 = z;

for (int i =0 ;i <  Ncards ; i++)
   {
     sumY2 = sumY2  + y[ i ] * y[ i ];

}

double SSR = sumY2 - sumSSR;

double yBar    = z;
for ( int i =0 ;i < Ncards ; i++)
	{
	   yBar  =  yBar + y[ i ];
	}
double uu	= Ncards;
yBar = yBar / uu;

double sumYBar2 = sumY2;
if ( Constant)
        {
    	 sumYBar2  = sumYBar2 - uu * yBar * yBar;
       }


Rsquared = t - SSR/sumYBar2 ;


MeanSquare = SSR/(Ncards-Nparms);
  // Snapping rounding noise to zero keeps an exact fit from giving NaN through the square root of
  // a tiny negative value.
  if (Math.abs( MeanSquare ) < ier_TOTAL )  { MeanSquare = z; }


StandardDeviation  = Math.sqrt( MeanSquare);


}





/**
 * Copies b into a one-column matrix so that trianmat's swaps and elimination leave b untouched. AA
 * is left upper triangular, so the determinant is the product of its diagonal, negated when nswaps
 * is odd. A singular system writes neither z nor GAUSS_DETERM.
 */
public void AX_Bgauss(int  n_parms , double[][] AA, double[]  b ,double[] z)
      {


int ncols, irev2,j  ;
double[][] A1 = new double [ n_parms ][1];
double G_DETERM;
double t = 1;





            for( j = 0 ; j < n_parms ; j++)
            {
               A1[ j ][ 0 ] = b[ j ] ;
            }

	         ncols = 1;
            GAUSS_SINGULAR = trianmat(  n_parms , AA, A1 , ncols  );
            if ( GAUSS_SINGULAR )
            {return;}
            for( j = 0 ; j < n_parms ; j++)
            {
            z[ j ] = A1[ j ][ 0 ];
			}
            G_DETERM = t;    for( j = 0 ; j < n_parms ; j++)
          	{G_DETERM = G_DETERM * AA[ j ][ j ];        	}
            irev2 = nswaps % 2;
            if( irev2 != 0)  {G_DETERM = - G_DETERM ;}
			 GAUSS_DETERM =  G_DETERM ;
     return ;

}



 /**
  * The int cast truncates toward zero, so 250 gives 2 and 0.05 gives -1 (from -1.30); zero gives
  * negative infinity, which casts to Integer.MIN_VALUE.
  */
 public int  Ilog10( double x)
 {
     double  log10x = log10( Math.abs( x )  );
			return (int) log10x;
}





/**
 * Replaces A with A*B one row at a time. Row j of the product needs only row j of A, and V1
 * buffers it so that A[j] is not overwritten while it is still being read.
 */
public  void Matprod1(double[][]  A , double[][] B , int N)
{

int j, k, i, l;
double z = 0 ;

         for ( j = 0 ; j < N  ; j++)
         {
            for ( k = 0 ; k < N  ; k++)
            {
                  V1[ k ] = z;
                    for ( i = 0 ; i < N  ; i++)    	{
                    V1[ k ] = V1[ k ] + A[ j ][ i ]* B[ i ][ k ];
            }
         }
            for(l=0 ; l< N  ;l++){  A[ j ][ l ] = V1[ l ] ;}
	}


return ;
}





         public void invgauss( int  nparms , double[][] AA, double[][] invAA)
{
  int  irev2  ;
  double G_DETERM ;
  boolean wrong_hand = false;
double z = 0;
double t = 1;
int j, k;



    for (j = 0 ; j < nparms ; j++)
    { for ( k = 0 ; k<= j ; k++)
        {  invAA[ j ][ k ] = z;  	invAA[ k ][ j ] = invAA[ j ][ k ];
             if( k == j )  { invAA[ k ][ j ] = t; }
        }
    }
 wrong_hand = trianmat(  nparms , AA, invAA , nparms  );

  if ( wrong_hand )  {GAUSS_SINGULAR = true ; return; }
   GAUSS_SINGULAR = false;

   G_DETERM = t;
   for ( j = 0 ; j < nparms ; j++)
   { G_DETERM = G_DETERM * AA[ j ][ j ]; }
   irev2 = nswaps % 2;
   if( irev2 != 0)  {G_DETERM = - G_DETERM ;}
   GAUSS_DETERM =  G_DETERM ;

}



 public double log10( double x)
{
// Math.log is the natural log; multiplying by log10(e) converts it to base 10.
return Log10e * Math.log ( x );

}





public double mod( double x, double y)
{
 // IEEEremainder rounds the quotient to the nearest integer, so mod(5, 3) is -1, not the 2 that %
 // gives.
 return Math.IEEEremainder( x, y );
}



      public double sign( double x )
      {
          double zz = 0.0;
      	  double tt = 1.0;
          // Zero and negative zero both pass x >= 0 and return 1; NaN fails the test and returns
          // -1.
          if ( x >= zz ) { return tt; }
      	  else             { return ( -tt); }
      }



   /**
    * k and kp are 1-based. Each pass compares position k with positions 1 to N-1 and swaps when
    * the scanned one is larger, touching only X[0..N-1].
    */
   public  void sortAscending(int  N, double[] X)
      {
      int k, kp;
      double ZZ;


      for ( k = 2; k<=N; k++)
          {
         for ( kp = 1;kp<=N - 1;kp++)
            {if (X[ kp - 1 ] > X[ k - 1 ])
               {ZZ = X[ k - 1 ] ;
                X[ k - 1 ]  = X[ kp - 1 ];
                X[ kp - 1 ]  = ZZ;}
            }
          }

       }


   /**
    * The same scan as sortAscending with the comparison reversed.
    */
   public  void sortDescending(int  N, double[] X)
{
int k, kp;
double ZZ;


      for ( k = 2; k<=N; k++)
          {
         for ( kp = 1;kp<=N - 1;kp++)
            {if (X[ kp - 1 ] < X[ k - 1 ])
               {ZZ = X[ k - 1 ] ;
                X[ k - 1 ]  = X[ kp - 1 ];
                X[ kp - 1 ]  = ZZ;}
            }
          }


}


  /**
   * Swaps the first m entries of rows i and itarg through a copy of row i.
   */
  public void swaplines( double[][] x,  int i , int  itarg, int m)
  {
        double[] saverow = new double[ m ];
        int ictr;


   for ( ictr = 1; ictr<=m;ictr++)
  {saverow[ ictr - 1 ] = x[ i ][ ictr - 1 ];
   x[ i ][ ictr - 1 ] = x[ itarg ][ ictr - 1 ];
   x[ itarg ][ ictr - 1 ] = saverow[ ictr - 1 ];}
  }



   /**
    * Swaps each below-diagonal entry of the leading N by N block with its mirror exactly once; the
    * diagonal swaps with itself.
    */
   public  void transpose(double[][]   A, int N)


{
      for (int j = 0 ; j < N  ; j++)
      {
          for (int k = 0 ; k <= j  ; k++)
          {
          	     double tmp1 = A[ j ][ k ];
          	     A[ j ][ k ] = A[ k ][ j ];
          	     A[ k ][ j ] = tmp1;
          }
      }
return ;
      }

    // Gaussian elimination with partial pivoting followed by back substitution
    // for each column of V; returns true when the matrix is singular.
    public  boolean trianmat(int  n , double[][]   A, double[][] V , int t_n )
    {

double[] zavec = new double [ n ];
double   t,  t_ier;
int  irow,k,kslem,krev,jrow,icol;
double EQI = 1.0e-20 ;
 // Reset on each call so the determinant sign reflects only this elimination.
 nswaps = 0;

 			for( k=0 ; k < n ; k++)
 			{
 				t     = Math.abs( A[ k ][ k ]);
				kslem = k ;
				for( irow = k + 1; irow< n; irow++)
				{if( t  <  Math.abs( A[ irow ][ k ]))
					{t = Math.abs( A[ irow ][ k ]);
					 kslem = irow ; }
				}

				// A best pivot under 1e-20 counts as singular, and A and V are left partly
				// reduced.
				if( t < EQI )
				{
					return( true );
				}



				// Swapping the rows of both A and V keeps each equation with its right side.
				if ( kslem != k )
				{
						for(icol=0 ;icol< n  ;icol++)
						{
						   t_ier = A[    k ][ icol ];
                            A[    k ][ icol ] = A[ kslem ][ icol ];
							A[ kslem ][ icol ] = t_ier;
						}
						for(icol=0 ;icol< t_n  ;icol++)
						{  t_ier = V[    k ][ icol ];
                            V[    k ][ icol ] = V[ kslem ][ icol ];
							V[ kslem ][ icol ] = t_ier;
						}
						nswaps = nswaps + 1;
				}


for (irow = k + 1; irow<n;irow++)

 {
		          // factor is read before row irow changes. Columns left of k are already zero and
		          // are skipped.
		          double factor = A[ irow  ][ k   ]  / A[ k      ][ k  ] ;
				  for(icol=0 ;icol< t_n  ;icol++)   {          V[ irow  ][ icol ] =  V[ irow  ][ icol ] - factor * V[ k  ][ icol ];
				  }
		                 for(icol= k  ;icol< n  ;icol++)  {   A[ irow  ][ icol ] =  A[ irow  ][ icol ] - factor * A[ k  ][ icol ];  }

	 }
   }

  for ( icol=0 ; icol< t_n ;icol++) {

				// Back substitution from the last row up: each unknown subtracts the later,
				// already solved unknowns and then divides by its diagonal.
				for ( krev = n-1 ;krev>=0;krev--)
				{
				   zavec[ krev ] = V[ krev ][ icol ];
                   if( krev < n-1)
				     { 		for ( jrow = krev + 1; jrow<=n-1;jrow++)
							 {
							   zavec[ krev ] =  zavec[ krev ]  - A[ krev ][ jrow ]*zavec[ jrow ] ; }
					     }
			   	zavec[ krev ] =  zavec[ krev ]/A[ krev ][ krev ];
				}
          for( jrow=0 ; jrow< n   ;jrow++){  V[ jrow ][ icol ] = zavec[ jrow ];}


			}

return ( false );
}










public  void zero_mat(double[][]  A, int Irow,int  Icol)
{
double z = 0 ;
for( int irow = 0 ; irow < Irow ; irow++)
  { for( int icol = 0 ; icol < Icol ;icol++){A[irow][icol] = z;}
  }
}
}
