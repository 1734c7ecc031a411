package jv.number;

import java.io.Serializable;

import jv.object.PsDebug;

/**
  * Complex double precision numbers.
  * In addition to standard complex operations this class provides various 
  * conversion and comparison methods. It implements {@link java.io.Serializable}
  * and {@link java.lang.Cloneable}.<br>
  * Most methods come in two versions: static methods which return a new 
  * object, and instance methods which overwrite this object.
  */

public class PuComplex implements Cloneable, Serializable 
{
	/** Complex zero. */
	public static final PuComplex ZERO    = new PuComplex(0, 0);

	/** Complex one. */
	public static final PuComplex ONE     = new PuComplex(1, 0);

	/** Complex i. */
	public static final PuComplex I       = new PuComplex(0, 1);

	/** Complex minus one. */
	public static final PuComplex NEG_ONE = new PuComplex(-1, 0);

	/** Complex minus i. */
	public static final PuComplex NEG_I   = new PuComplex(0,-1);
	
	/** Unit complex number with angle pi/4. */
	public static final PuComplex PI_OVER_4  = 
	  new PuComplex(Math.sqrt(0.5), Math.sqrt(0.5));

	/** Unit complex number with angle 3*pi/4. */
	public static final PuComplex PI3_OVER_4 = 
	  new PuComplex(-Math.sqrt(0.5), Math.sqrt(0.5));

	/** Unit complex number with angle 5*pi/4. */
	public static final PuComplex PI5_OVER_4 = 
	  new PuComplex(-Math.sqrt(0.5), -Math.sqrt(0.5));

	/** Unit complex number with angle 7*pi/4. */
	public static final PuComplex PI7_OVER_4 = 
	  new PuComplex(Math.sqrt(0.5), -Math.sqrt(0.5));

	/** Real component. */
	public  double re = 0;

	/** Imaginary component. */
	public  double im = 0;

	/**
	  * Constructor sets both components equal to zero.
	  */
	public PuComplex() 
	{
	}

	/**
	  * Constructor sets real component and sets imaginary component equal to zero.
	  * @param re   real component.
	  */
	public PuComplex(double re) 
	{
		this.re = re;
		this.im = 0;
	}

	/**
	  * Constructor copies complex number; both components.
	  * @param c copied complex number.
	  */
	public PuComplex(PuComplex c) 
	{
		re = c.re;
		im = c.im;
	}

	/**
	  * Constructor sets both components according to arguments.
	  * @param re   real component.
	  * @param im   imaginary component.
	  */
	public PuComplex(double re, double im) 
	{
		this.re = re;
		this.im = im;
	}
	
	/**
	  * Linear Blending (mixing) of two complex's.
	  * @param alpha  linear coefficient of <I>a</I>.
	  * @param a      left complex argument of linear combination.
	  * @param beta   linear coefficient of <I>b</I>.
	  * @param b      right complex argument of linear combination.
	  * @return       linear combination.
	  */
	public static PuComplex blend(double alpha, PuComplex a, double beta, PuComplex b)
	{
	  // Returns null after a warning, so callers must check the result.
	  if(a == null || b == null)
	  {
		PsDebug.warning("missing argument");
		return null;
	  }
	  PuComplex res = new PuComplex();
	  res.re = alpha * a.re + beta * b.re;
	  res.im = alpha * a.im + beta * b.im;
	  return res;
	}

	/**
	  * Returns the absolute value of complex <I>c</I> from [0..)
	  * @param c complex number.
	  * @return absolute value of c.
	  */
	public static double abs(PuComplex c) 
	{
		return (c.abs());
	}

	/**
	  * Returns the addition of Compex <I>a</I> and <I>b</I> i.e. 
	  * result = <I>a</I> + <I>b</I>.
	  * @param a complex number.
	  * @param b complex number.
	  * @return addition of a and b.
	  */
	public static PuComplex add(PuComplex a, PuComplex b) 
	{
		PuComplex res = new PuComplex();
		res.re = a.re + b.re;
		res.im = a.im + b.im;
		return (res);					// Attention, cloning
	}

	/**
	  * Returns the addition of Compex <I>a</I> and a float x, which is a 
	  * complex float with imaginary component zero i.e. result = <I>a</I> + x.
	  * The imaginary comtent is unchanged.
	  * @param a complex number.
	  * @param x real number.
	  * @return addition of a and x.
	  */
	public static PuComplex add(PuComplex a, double x) 
	{
		PuComplex res = new PuComplex();
		res.re = a.re + x;
		res.im = a.im;
		return (res);
	}

	/**
	  * complex argument of c.
	  * @param c complex number.
	  * @return complex argument of <I>c</I>.
	  */
	public static double arg(PuComplex c)	
	{
		double tan;
		// Result lies in [0, 2 pi). The atan argument is always the smaller component over the
		// larger one, so its magnitude is at most 1 and the division never uses a zero
		// denominator. Example: (-1, 1) takes the else branch, where tan = atan(-1) = -pi/4 and im
		// > 0 gives pi/2 + pi/4 = 3 pi/4.
		if (Math.abs(c.re) > Math.abs(c.im))
			{ tan = Math.atan(c.im/c.re);
		        
		          // With re > 0 and im < 0 the atan value is negative, so 2 pi is added to stay in
		          // [0, 2 pi). With re < 0, adding pi moves the value into the left half plane.
		          if (c.re>0) 
				if (c.im>=0) return(tan);
				else 	     return(tan+Math.PI*2D);
			  else return(tan+Math.PI);
			}
		else if(c.im==0) return(0);
		else { tan = Math.atan(c.re/c.im);
		       // Here the angle is measured from the imaginary axis. Example: (1, -1) gives tan =
		       // atan(-1) = -pi/4, and since im < 0 the result is 1.5 pi + pi/4 = 7 pi/4.
		       if (c.im>0) return(Math.PI*0.5D - tan);
		       else        return(Math.PI*1.5D - tan);
		     }
	}

	/**
	  * Complex argument of c.
	  * It takes the argument in [-pi, pi].
	  * @param c complex number.
	  * @return complex argument of c.
	  */
	public static double argPB(PuComplex c)	
	{
		// Maps the range (pi, 2 pi) of arg onto (-pi, 0); an angle of exactly pi stays pi.
		// Example: 7 pi/4 becomes -pi/4.
		double arg = arg(c);
		if (arg > Math.PI)
		  arg -= 2D * Math.PI;
		return arg;
	}

	/**
	  * Complex cotangent of c.
	  * @param c complex number.
	  * @return complex cotangent of c.
	  */
	public static PuComplex cot(PuComplex c) 
	{
		PuComplex s = sin(c);
		// The quotient is computed in place in the cosine object, so no extra object is created.
		return (cos(c).div(s));
	} 

	/**
	  * Complex hyperbolic cotangent of c.
	  * @param c complex number.
	  * @return complex hyperbolic cotangent of c.
	  */
	public static PuComplex coth(PuComplex c) 
	{
		PuComplex s = sinh(c);
		return (cosh(c).div(s));
	} 

	/**
	  * Complex cosine of c.
	  * @param c complex number.
	  * @return complex cosine of c.
	  */
	public static PuComplex cos(PuComplex c) 
	{
		// Works on a copy so that the argument is not overwritten by the destructive cos().
		PuComplex res = new PuComplex(c);
		return(res.cos());
	}

	/**
	  * Complex hyperbolic cosine of c.
	  * @param c complex number.
	  * @return complex hyperbolic cosine of c.
	  */
	public static PuComplex cosh(PuComplex c) 
	{
		// Works on a copy so that the argument is not overwritten.
		PuComplex res = new PuComplex(c);
		return(res.cosh());
	}

	/**
	  * Complex cube of c.
	  * @param c complex number.
	  * @return cube of c.
	  */
	public static PuComplex cube(PuComplex c) 
	{
		PuComplex res = new PuComplex();
		// Expanded form of (re + i im)^3. Example: (1,1) gives re = 1*(1-3) = -2 and im = 1*(3-1)
		// = 2, so the result is -2+2i.
		res.re = c.re*( (c.re*c.re) - 3D*(c.im*c.im));
		res.im = c.im*( 3D*(c.re*c.re) - (c.im*c.im));
		return(res);
	}

	/**
	  * Complex division of Compex a and Compex b i.e. result = <I>a</I> / <I>b</I>.
	  * @param a complex numerator of complex division.
	  * @param b complex denominator of complex division.
	  * @return result = <I>a</I>/<I>b</I>.
	  */
	public static PuComplex div(PuComplex a, PuComplex b) 
	{
		PuComplex res = new PuComplex();
		double norm;
		norm = b.re*b.re + b.im*b.im;

		// On a zero denominator, each component is set from the sign of the matching numerator
		// component and not computed. The warning is still issued.
		if (norm == 0D) 
			{ PsDebug.warning("divide by zero");
			  if (a.re>0D)		
			  res.re = Double.POSITIVE_INFINITY;
			  else if (a.re<0D) 	
			  res.re = Double.NEGATIVE_INFINITY;
			  else 			
			  res.re = Double.longBitsToDouble(0xFFF8000000000000L);
			  if(a.im>0D)  		
			  res.im = Double.POSITIVE_INFINITY;
			  else if (a.im<0D) 	
			  res.im = Double.NEGATIVE_INFINITY;
			  else 			
			  res.im = Double.longBitsToDouble(0xFFF8000000000000L);
			}
		else 
			{ res.re = (a.re*b.re + a.im*b.im)/norm;
			  res.im = (a.im*b.re - a.re*b.im)/norm;
			}
		
		return(res);
	}

	/**
	  * Complex division of a and C 
	  * i.e. result = <I>a/c</I>.
	  * @param  a  numerator of complex division.
	  * @param  c  complex denominator of complex division.
	  * @return    result = a / c.
	  */
	public static PuComplex div(double a, PuComplex c) 
	{
		PuComplex res = new PuComplex();
		double norm;
		norm = c.re*c.re + c.im*c.im;

		if (norm == 0D) 
			{ PsDebug.warning("divide by zero");
			  // The imaginary part always gets the bit pattern here, because a real numerator has
			  // no imaginary sign to use.
			  if (a>0D)		
			  res.re = Double.POSITIVE_INFINITY;
			  else if (a<0D) 	
			  res.re = Double.NEGATIVE_INFINITY;
			  else 			
			  res.re = Double.longBitsToDouble(0xFFF8000000000000L);
			  res.im = Double.longBitsToDouble(0xFFF8000000000000L);
			}
		else 
			{ res.re = a *  c.re / norm;
			  res.im = a * -c.im / norm;
			}
		
		return(res);
	}

	/**
	  * Complex division of complex c by real x i.e. result = <I>c/x</I>.
	  * @param  c  complex numerator of division.
	  * @param  x  real denominator of division.
	  * @return    result = c / x.
	  */
	public static PuComplex div(PuComplex c, double x) 
	{
		PuComplex res = new PuComplex();
		if (x == 0D) 
			{ PsDebug.warning("divide by zero");
			  if (c.re>0D)		
			  res.re = Double.POSITIVE_INFINITY;
			  else if (c.re<0D) 	
			  res.re = Double.NEGATIVE_INFINITY;
			  else 			
			  res.re = Double.longBitsToDouble(0xFFF8000000000000L);
			  if(c.im>0D)  		
			  res.im = Double.POSITIVE_INFINITY;
			  else if (c.im<0D) 	
			  res.im = Double.NEGATIVE_INFINITY;
			  else 			
			  res.im = Double.longBitsToDouble(0xFFF8000000000000L);
			}
		else 
			{ res.re = c.re / x;
			  res.im = c.im / x;
			}
		
		return(res);
	}

	/**
	  * Conjugate of Complex a.
	  * @param  a  complex argument of conjuagte.
	  * @return    conjugate of a.
	  */
	public static PuComplex conj(PuComplex a) 
	{
		PuComplex res = new PuComplex();
		res.re = a.re;
		res.im = -a.im;
		return(res);
	}

	/**
	  * Complex exponential of c.
	  * @param  c  complex argument of exponential.
	  * @return    exponential of c.
	  */
	public static PuComplex exp(PuComplex c) 
	{
		PuComplex res = new PuComplex();
		double exp_x = Math.exp(c.re);
		res.re = exp_x * Math.cos(c.im);
		res.im = exp_x * Math.sin(c.im);
		return(res);
	}

	/**
	  * Check whether two complex's are in epsilon equal to each other.
	  * @param  a   first complex object.
	  * @param  b   second complex object.
	  * @param  eps tolerance per component.
	  * @return 	 boolean value true if the two objects coincide.
	  */
	public boolean equals(PuComplex a, PuComplex b, double eps) 
	{
		// The comparison is strict, so eps = 0 never reports equality, even for identical values.
		if(Math.abs(a.re - b.re) < eps && Math.abs(a.im - b.im) < eps)
		  return true;
		else
		  return false;
	}

	/**
	  * Check whether this complex is in epsilon equal to another one.
	  * @param  c   other complex object.
	  * @param  eps tolerance per component.
	  * @return 	 boolean value true if the two objects coincide.
	  */
	public boolean equals(PuComplex c, double eps) 
	{
		// The comparison is strict, so eps = 0 never reports equality.
		if(Math.abs(re - c.re) < eps && Math.abs(im - c.im) < eps)
		  return true;
		else
		  return false;
	}

	/**
	  * Inverse of Complex c, returned as a new object.
	  * @param  c  complex argument of inversion.
	  * @return    inversion of complex c.
	  */
	public static PuComplex inv(PuComplex c) 
	{
		PuComplex res = new PuComplex();
		double n_sqr=c.re*c.re + c.im*c.im;	
		if ( n_sqr == 0 ) 
		  { PsDebug.warning("divide by zero");
		    // Both components become +infinity regardless of the sign of c.
		    res.re=Double.POSITIVE_INFINITY;
		    res.im=Double.POSITIVE_INFINITY;
		  }
		else
		 { res.re=  c.re/n_sqr;
		   res.im= -c.im/n_sqr;
		 }
		return(res);
	}

	/**
	  * Imaginary double of complex number c.
	  * @param  c  complex argument.
	  * @return    imaginary part of c.
	  */
	public static double im(PuComplex c) 
	{
		return(c.im);
	}

	/**
	  * Complex logarithm of c.
	  * @param  c  complex argument of logarithm.
	  * @return    logarithm of c.
	  */
	public static PuComplex log(PuComplex c) 
	{
		// Works on a copy, because log() overwrites its receiver.
		PuComplex res = new PuComplex(c);
		return(res.log());
	}

	/**
	  * Complex logarithm of c.
	  * It takes the argument in [-pi, pi].
	  * @param  c  complex argument of logarithm.
	  * @return    logarithm of c.
	  */
	public static PuComplex logPB(PuComplex c) 
	{
		// Works on a copy, because logPB() overwrites its receiver.
		PuComplex res = new PuComplex(c);
		return(res.logPB());
	}

	/**
	  * Complex multiplication of complex c and w.
	  * @param  c  first  complex argument of multiplication.
	  * @param  w  second complex argument of multiplication.
	  * @return    multiplication of c and w.
	  */
	public static PuComplex mult(PuComplex c, PuComplex w) 
	{
		PuComplex res = new PuComplex();
		res.re = c.re*w.re - c.im*w.im;
		res.im = c.re*w.im + c.im*w.re;
		return(res);
	}

	/**
	  * Complex multiplication of Complex c and float w.
	  * @param  c  complex argument of multiplication.
	  * @param  w  real    argument of multiplication.
	  * @return    multiplication of c and w.
	  */
	public static PuComplex mult(PuComplex c, double w) 
	{
		PuComplex res = new PuComplex();
		res.re = c.re*w;
		res.im = c.im*w;
		return(res);
	}

	/**
	  * Complex Moebius transformation of complex x: (ax+b)/(cx+d)
	  * @param  a  complex
	  * @param  b  complex
	  * @param  c  complex
	  * @param  d  complex
	  * @param  x  complex argument of Moebius transf.
	  * @return    Moebius transformation of x.
	  */
	public static PuComplex moebius(PuComplex a, PuComplex b,
				      PuComplex c, PuComplex d, PuComplex x)
	{
		// Compute nominator and denominator of quotient.
		double nom_re = a.re * x.re - a.im * x.im + b.re;
		double nom_im = a.im * x.re + a.re * x.im + b.im;
		double den_re = c.re * x.re - c.im * x.im + d.re;
		double den_im = c.im * x.re + c.re * x.im + d.im;

		// Divide nom_re and nom_im by den_re and den_im.
		//  i.e. multiply by den_conj and divide by length.
		double norm = den_re * den_re + den_im * den_im;
		// When cx+d is zero, the shared ZERO constant is returned, not infinity.
		if( norm == 0)
		{
		  PsDebug.warning("division by zero.");
		  return ZERO;
		}

		// Multiplies the numerator by the conjugate of the denominator and divides by the
		// denominator's squared length.
		return(new PuComplex(((nom_re * den_re) + (nom_im * den_im)) / norm,
		                     ((nom_im * den_re) - (nom_re * den_im)) / norm));			// Attention cloning
	}

	/**
	  * Complex Moebius transformation of complex x: (ax+b)/(cx+d)
	  * @param  a  real    argument
	  * @param  b  real    argument
	  * @param  c  real    argument
	  * @param  d  real    argument
	  * @param  x  complex argument of Moebius transf.
	  * @return    Moebius transformation of x.
	  */
	public static PuComplex moebius(double a, double b, double c, double d, PuComplex x)
	{
		// Compute nominator and denominator of quotient.
		double nom_re = a * x.re + b;
		double nom_im = a * x.im;
		double den_re = c * x.re + d;
		double den_im = c * x.im;

		// Divide nom_re and nom_im by den_re and den_im.
		//  i.e. multiply by den_conj and divide by length.
		double norm = den_re * den_re + den_im * den_im;
		if( norm == 0)
		{
		  PsDebug.warning("division by zero.");
		  return ZERO;
		}

		// Example: a=1, b=0, c=0, d=2 and x=(2,2) give a numerator of (2,2), a denominator of
		// (2,0) and norm 4, so the result is (1,1).
		return(new PuComplex(((nom_re * den_re) + (nom_im * den_im)) / norm,
		                     ((nom_im * den_re) - (nom_re * den_im)) / norm));			// Attention cloning
	}

	/**
	  * Negative of Complex, returned as a new object.
	  * @param  c  complex argument.
	  * @return    negative of Complex c.
	  */
	public static PuComplex neg(PuComplex c) 
	{
		return(new PuComplex(-c.re, -c.im));			// Attention cloning
	}

	/**
	  * Real double of Complex.
	  * @param  c  complex argument.
	  * @return    real part of c.
	  */
	public static double re( PuComplex c) 
	{
		return(c.re);
	}

	/**
	  * Rotation of Complex c with angle alpha.
	  * @param  c     complex argument of rot.
	  * @param  alpha angle of rotation.
	  * @return       rotation of c: c exp(i alpha).
	  */
	public static PuComplex rot(PuComplex c, double alpha) 
	{
		double cos_alpha=Math.cos(alpha),
		       sin_alpha=Math.sin(alpha);
		double re, im;
		// Rotates by the angle alpha. Example: alpha = pi/2 turns 1 into i, up to rounding.
		re=c.re*cos_alpha - c.im*sin_alpha;
		im=c.re*sin_alpha + c.im*cos_alpha;
		return(new PuComplex(re, im));
	}

	/**
	  * Complex power of two complexe's (c is base, w is exponent)
	  * @param  c  left  complex argument of power i.e. base.
	  * @param  w  right complex argument of power i.e. exponent.
	  * @return    power of c^w.
	  */
	public static PuComplex pow(PuComplex c, PuComplex w) 
	{
		// A zero base gives the shared ZERO constant. Otherwise the result is exp(w log c), using
		// the [0, 2 pi) branch of log.
		if (c.abs()==0.0){
			PsDebug.warning("PuComplex.pow(0,*) called."); 
			return ZERO;
		}
		else
			return(exp(mult(w, log(c))));
	}

	/**
	  * Complex power of a complex and a real number (c is base)
	  * @param  c  complex argument of power i.e. base.
	  * @param  a  real number argument of power i.e. exponent.
	  * @return    power c^a.
	  */
	public static PuComplex pow(PuComplex c, double a) 
	{
		PuComplex res = new PuComplex();
		double   s,r;
	 	if (c.abs()==0.0){
			PsDebug.warning("PuComplex.pow(0,*) called."); 
			return ZERO;
		}
		else
		{
			// Uses c^a = exp(a log|c|) * exp(i a arg c), with arg taken in [0, 2 pi). Example: c =
			// -1 and a = 0.5 give r = pi/2, so the result is about i.
			s = a * Math.log(c.abs());
			r = a * c.arg(); 
			res.re = Math.exp(s) * Math.cos(r);
			res.im = Math.exp(s) * Math.sin(r);
		};
		return res;
	}

	/**
	  * Complex power of a complex and an integer (c is base)
	  * @param  c  complex argument of power i.e. base.
	  * @param  a  integer argument of power i.e. exponent.
	  * @return    power c^a.
	  */
	public static PuComplex pow(PuComplex c, int a) 
	{
		// A zero base returns the shared ZERO constant for every exponent, including a = 0.
		if (c.abs()==0.0){
			PsDebug.warning("PuComplex.pow(0,*) called."); 
			return ZERO;
		}

		// Returns the shared ONE constant, not a new object. Callers must not modify the result in
		// place.
		if(a==0) return ONE;

		PuComplex res = new PuComplex(c);
		boolean neg = (a<0) ? true : false;

		if(neg) a=-a;
		// Runs a-1 times because res already starts as c.
		for(int i=1; i<a; i++)
		  { 
	            // The new real part is kept in tre because res.re is still needed to compute
	            // res.im. Example: for c = i and a = 3, one pass gives -1 and a second pass gives
	            // -i.
	            double tre = res.re*c.re - res.im*c.im;
		    res.im = res.im*c.re + res.re*c.im;
		    res.re =  tre;
		  }

		// Negative exponent: invert the result.
		if(neg) 
		{ double norm = res.re * res.re + res.im * res.im;
		  res.re = res.re / norm;
		  res.im = -res.im / norm;
		}
		return (res);
	}

	/**
	  * Copies the given complex; both components.
	  * @param c copied complex number.
	  */
	public PuComplex copy(PuComplex c) 
	{
		re = c.re;
		im = c.im;
		return (this);
	}

	/**
	  * Returns the real component.
	  * @return real component.
	  */
	public  double re() 
	{
		return(re);
	}

	/**
	  * Returns the imaginary component.
	  * @return imaginary component.
	  */
	public  double im() 
	{
		return(im);
	}

	/**
	  * Complex square root of c. The square root of a complex number
	  * always exists (in the complex plane), so no checking is done whether z 
	  * is negative or positive. The square root of a complex number is computed
	  * by computing the norm of c and half the angle. Then the square root of
	  * the norm is taken to get the new norm, and the result is
	  * s * cos(angle / 2.0) + s * sin(angle / 2.0) * i
	  * @param  c  complex argument of square root.
	  * @return    square root of c.
	  */
	public static PuComplex sqrt(PuComplex c) 
	{
		// Because arg is in [0, 2 pi), the half angle is in [0, pi). The root therefore never has
		// a negative imaginary part. Example: -4 has arg pi, giving 2i up to rounding.
		PuComplex res = polarToRect(Math.sqrt(c.abs()), c.arg() / 2.0);
		return(res);
	}

	/**
	  * Complex square of c i.e. c*c.
	  * @param  c  complex argument of square.
	  * @return    square of c.
	  */
	public static PuComplex sqr(PuComplex c) 
	{
		PuComplex res = new PuComplex();
		res.re = c.re*c.re-c.im*c.im;
		res.im = 2D*c.re*c.im;
		return(res);
	}

	/**
	  * Sets the double components.
	  * @param r real component.
	  * @param i imaginary component.
	  */
	public PuComplex set(double r, double i) 
	{
		re = r;
		im = i;
		return (this);
	}

	/**
	  * Complex sine of c.
	  * @param  c  complex argument of sine.
	  * @return    sine of c.
	  */
	public static PuComplex sin(PuComplex c) 
	{
		// Works on a copy so that the argument is not overwritten.
		PuComplex res = new PuComplex(c);
		return(res.sin());
	}

	/**
	  * Complex hyperbolic sine of c.
	  * @param  c  complex argument of sine.
	  * @return    sine of c.
	  */
	public static PuComplex sinh(PuComplex c) 
	{
		// Works on a copy so that the argument is not overwritten.
		PuComplex res = new PuComplex(c);
		return(res.sinh());
	}

	/**
	  * Complex subtraction of Compex a and Compex w.
	  * @param  c complex argument 1 of complex substraction.
	  * @param  w complex argument 2 of complex substraction.
	  * @return   substraction of c minus w.
	  */
	public static PuComplex sub(PuComplex c, PuComplex w) 
	{
		PuComplex res = new PuComplex();
		res.re = c.re-w.re;
		res.im = c.im-w.im;
		return(res);
	}

	/**
	  * Complex substraction of Compex a and a float x, which is a 
	  * complex double with imaginary component zero.
	  * @param  c complex argument of complex substraction.
	  * @param  x real    argument of complex substraction.
	  * @return   substraction of c minus x.
	  */
	public static PuComplex sub(PuComplex c, double x)
	{
		PuComplex res = new PuComplex();
		res.re = c.re-x;
		res.im = c.im;
		return (res);
	}

	/**
	  * Complex tangeant of c.
	  * @param  c  complex argument of tangeant.
	  * @return    tangeant of c.
	  */
	public static PuComplex tan(PuComplex c) 
	{
		// The quotient is computed in place in the fresh sine object, so c itself is not changed.
		PuComplex res = sin(c).div(cos(c));
		return(res);
	} 

	/**
	  * Complex hyperbolic tangeant of c.
	  * @param  c  complex argument of tangeant.
	  * @return    hyperbolic tangeant of c.
	  */
	public static PuComplex tanh(PuComplex c) 
	{
		PuComplex res = sinh(c).div(cosh(c));
		return(res);
	} 

	/**
	  * Conjugate of Complex (destructuve).
	  * @return    conjuagte of self.
	  */
	public PuComplex conj() 
	{
		im = -im;
		return(this);
	}

	/**
	  * Cosine of Complex (destructive).
	  * @return    cosine of self.
	  */
	public PuComplex cos() 
	{                                            
		// The old real part is saved because re is overwritten before the imaginary part is
		// computed from it.
		double ore = re;            // obsolete/old real part.
		// This is cos(x)cosh(y) - i sin(x)sinh(y), with cosh and sinh written out as exponentials.
		re =  Math.cos(ore)*(Math.exp(im)+Math.exp(-im))/2D;
		im = -Math.sin(ore)*(Math.exp(im)-Math.exp(-im))/2D;
		return(this);
	}

	/**
	  * Hyperbolic cosine of Complex.
	  * @return    hyperbolic cosine of self.
	  */
	public PuComplex cosh() 
	{
		// This is cosh(x)cos(y) + i sinh(x)sin(y).
		double nre =  Math.cos(im)*(Math.exp(re)+Math.exp(-re))/2D;
		double nim =  Math.sin(im)*(Math.exp(re)-Math.exp(-re))/2D;
		re = nre;
		im = nim;
		return(this);
	}

	/**
	  * Sine of Complex (destructive).
	  * @return    sine of self.
	  */
	public PuComplex sin() 
	{
		// This is sin(x)cosh(y) + i cos(x)sinh(y).
		double nre =  Math.sin(re)*(Math.exp(im)+Math.exp(-im))/2D;
		double nim =  Math.cos(re)*(Math.exp(im)-Math.exp(-im))/2D;
		re = nre;
		im = nim;
		return(this);
	}

	/**
	  * Hyperbolic sine of Complex (destructive).
	  * @return    hyperbolic sine of self.
	  */
	public PuComplex sinh() 
	{
		// This is sinh(x)cos(y) + i cosh(x)sin(y).
		double nre =  Math.cos(im)*(Math.exp(re)-Math.exp(-re))/2D;
		double nim =  Math.sin(im)*(Math.exp(re)+Math.exp(-re))/2D;
		re = nre;
		im = nim;
		return(this);
	}

	/**
	  * Tangeant of Complex (destructive).
	  * @return    tangeant of self.
	  */
	public PuComplex tan() 
	{                         
		// The cosine is taken from a copy before sin() overwrites this. Reversing the order would
		// take the cosine of the sine.
		PuComplex node = cos(this);
		sin();
		div(node);
		return (this);
	}

	/**
	  * Hyperbolic tangeant of Complex (destructive).
	  * @return    hyperbolic tangeant of self.
	  */
	public PuComplex tanh() 
	{                         
		// The hyperbolic cosine is taken from a copy before sinh() overwrites this.
		PuComplex node = cosh(this);
		sinh();
		div(node);
		return (this);
	}

	/**
	  * Cotangeant of Complex.
	  * @return    cotangeant of self.
	  */
	public PuComplex cot() 
	{                         
		// The sine is taken from a copy before cos() overwrites this.
		PuComplex node = sin(this);
		cos();
		div(node);
		return (this);
	}

	/**
	  * Hyperbolic cotangeant of Complex.
	  * @return    hyperbolic cotangeant of self.
	  */
	public PuComplex coth() 
	{                         
		// The hyperbolic sine is taken from a copy before cosh() overwrites this.
		PuComplex node = sinh(this);
		cosh();	
		div(node);		
		return(this);
	}

	/**
	  * Exponential of Complex (destructive).
	  * @return    exponential of self.
	  */
	public PuComplex exp() 
	{
		double exp_x = Math.exp(re);
		double oim = im;
		re = exp_x * Math.cos(oim);
		im = exp_x * Math.sin(oim);
		return(this);
	}

	/**
	  * Square of Complex (destructive).
	  * @return    square of self.
	  */
	public PuComplex sqr() 
	{
		double ore = re;
		double oim = im;
		re = ore*ore - oim*oim;
		im = 2D*ore*oim;
		return(this);
	}

	/**
	  * Cube of Complex (destructive).
	  * @return    cube of self.
	  */
	public PuComplex cube() 
	{
		double ore = re;
		double oim = im;
		// The old components are kept because im must be computed from the original re.
		re = ore*( (ore*ore) - 3D*(oim*oim));
		im = oim*( 3D*(ore*ore) - (oim*oim));
		return(this);
	}

	/**
	  * Square root of Complex (destructive).
	  * @return    square root of self.
	  */
	public PuComplex sqrt() 
	{
		// Same branch as the static sqrt: the half angle lies in [0, pi).
		double norm = Math.sqrt(abs());
		double half = arg() / 2.0;
		re = norm * Math.cos(half);
		im = norm * Math.sin(half);
		return(this);
	}

	/**
	  * Inverse of Complex (destructive).
	  * @return    inverse of self.
	  */
	public PuComplex inv() 
	{
		double n_sqr = re*re + im*im;
		if ( n_sqr == 0 ) 
		  { PsDebug.warning("divide by zero");
		    re=Double.POSITIVE_INFINITY;
		    im=Double.POSITIVE_INFINITY;
		    return(this);
		  }
		// Dividing im by -n_sqr gives conj/|z|^2. Example: (0, 2) has n_sqr = 4, so the result is
		// (0, -0.5), which is 1/(2i).
		re /=  n_sqr;
		im /= -n_sqr;
		return(this);
	}

	/**
	  * Rotation of Complex with angle alpha (destructive).
	  * @param  alpha angle of rotation.
	  * @return       rotation of self: self exp(i alpha).
	  */
	public PuComplex rot(double alpha) 
	{
		double cos_alpha=Math.cos(alpha),
		       sin_alpha=Math.sin(alpha);
		// The old real part is kept because re is overwritten before im is computed.
		double ore = re;
		re = re*cos_alpha - im*sin_alpha;
		im = ore*sin_alpha + im*cos_alpha;
		return(this);
	}

	/**
	  * Negates Complex.
	  */
	public PuComplex neg() 
	{
		re = -re;
		im = -im;
		return(this);
	}

	/**
	  * Complex logarithm of Complex.
	  */
	public PuComplex log() 
	{
		// For zero input, the result is (-infinity, 0) after a warning, and no exception is
		// thrown.
		if (abs()==0.0) 
		{ PsDebug.warning("log(0) error");
		  re = Double.NEGATIVE_INFINITY;
		  im = 0;
		  return(this);
		}

		// The imaginary part comes from arg, so it lies in [0, 2 pi). logPB gives (-pi, pi]
		// instead.
		double ni = Math.log(abs());
		double nj = arg();

		this.re = ni;
		this.im = nj;
		return(this);
	}

	/**
	  * Complex logarithm of Complex.
	  * It takes the argument in [-pi, pi].
	  */
	public PuComplex logPB() 
	{
		if (abs()==0.0) 
		{ PsDebug.warning("log(0) error");
		  re = Double.NEGATIVE_INFINITY;
		  im = 0;
		  return(this);
		}

		double ni = Math.log(abs());
		double nj = argPB();

		this.re = ni;
		this.im = nj;
		return(this);
	}

	/**
	  * Rotation of Complex by 90 degrees, i.e. multiplication by i.
	  */
	public static PuComplex rotJ(PuComplex c) 
	{
		// Multiplication by i maps (re, im) to (-im, re). Example: 1+2i becomes -2+i.
		return(new PuComplex(-c.im, c.re));
	}

	/**
	  * Rotation of Complex by 90 degrees, i.e. multiplication by i (destructive).
	  */
	public PuComplex rotJ() 
	{
		// The old real part is kept so that the new imaginary part can take it after re is
		// overwritten.
		double dummy = re;
		re = -im;
		im = dummy;
		return(this);
	}

	/**
	  * Complex power with real exponent (destructive).
	  * @param  power  real exponent.
	  * @return        self raised to the given power.
	  */
	public PuComplex pow(double power) 
	{
		// For a zero base, self is left unchanged and the shared ZERO constant is returned instead
		// of this.
		if (this.abs()==0.0){
			PsDebug.warning("PuComplex.pow(0,*) called."); 
			return ZERO;
		}

		double ini = power * Math.log(abs());
		double njr = power * arg(); 
		double norm = Math.exp(ini);
		re = norm * Math.cos(njr);
		im = norm * Math.sin(njr);
		return(this);
	}

	/**
	  * Converts polar coordinates to a complex number.
	  * @param  a    length.
	  * @param  lam  angle in radians.
	  * @return      complex number a * exp(i lam).
	  */
	public static PuComplex polarToRect(double a, double lam) 
	{
		PuComplex res = new PuComplex();
		res.re = a * Math.cos(lam);
		res.im = a * Math.sin(lam);
		return(res);
	}

	/**
	  * Converts Complex to String. Display: re+im*i
	  */
	public String toString() 
	{
	// Examples: im = 1 and re = 2 give "2.0+i". im = -1.5 gives "2.0-1.5*i". im = 0 gives "2.0"
	// only.
	String y = im+"*i";

		if(im == 1D) y="i";
		else
		if(im == -1D)  y="-i";
		else
		if (im == 0)  
		{ return (""+re); 
		}

		// A zero real part is omitted, so 3i prints as "3.0*i".
		if (re == 0) return(y);
		// A leading minus on the imaginary text replaces the plus sign.
		if (y.charAt(0)=='-')	return(re+y);
		else 			return(re+"+"+y);
	}

	/**
	  * Length of Complex: |(0,self)|i.e. computes sqrt(x^2+y^2).
	  * @return length.
	  */
	public double abs() 
	{
		return(Math.sqrt(re*re+im*im));
	}

	/**
	  * Squared length of Complex i.e. computes x^2+y^2.
	  * @return squared length.
	  */
	public double sqrAbs() 
	{
		return(re*re+im*im);
	}

	/**
	  * Angle of Complex in (-pi; pi].
	  * @return angle.
	  */
	public double argPB() 
	{
		return(argPB(this));
	}

	/**
	  * Angle of Complex in [0; 2 pi).
	  * @return angle.
	  */
	public double arg() 
	{
		return(arg(this));
	}

	/**
	  * Multiplies Complex with given float x destructive.
	  * @param  x factor.
	  * @return   product.
	  */
	public PuComplex mult(double x) 
	{
		re *= x;
		im *= x;
		return(this);
	}

	/**
	  * Adds float x to real component only i.e. sets re = re + x.
	  * @param  x term to be added.
	  * @return   destructive sum.
	  */
	public PuComplex add(double x) 
	{
		// Only the real part changes.
		re += x;
		return(this);
	}

	/**
	  * Complex addition with given Complex c. Destructive addition self + c.
	  * @param  c Complex term to be added.
	  * @return   destructive sum.
	  */
	public PuComplex add(PuComplex c) 
	{
		re += c.re;
		im += c.im;

		return(this);
	}

	/**
	  * Complex subtraction with given float c. Destructive subtraction. Result 
	  * (this-c).
	  * @param  x term to be subtracted.
	  * @return   destructive difference.
	  */
	public PuComplex sub(double x) 
	{
		// Only the real part changes.
		re -= x;
		return(this);
	}

	/**
	  * Complex subtraction with given Complex c. Destructive subtraction. Result 
	  * (this-c).
	  * @param  c Complex term to be subtracted.
	  * @return   destructive difference.
	  */
	public PuComplex sub(PuComplex c) 
	{
		re -= c.re;
		im -= c.im;

		return(this);
	}

	/**
	  * Division of complex number by real number (destructive).
	  * @param  x real number.
	  * @return   Divdes each component of z by x and returns the result.
	  */
	public PuComplex div(double x) 
	{
	        // On zero, each component becomes a signed infinity, or the fixed bit pattern when
	        // that component is zero.
	        if (x==0D) 
		{   
		   PsDebug.warning("divide by zero");
		   if( re>0 ) re = Double.POSITIVE_INFINITY;
		   else if( re<0 ) re = Double.NEGATIVE_INFINITY;
		   else re =  Double.longBitsToDouble(0xFFF8000000000000L);

		   if(im>0) im = Double.POSITIVE_INFINITY;
		   else if( im<0 ) im = Double.NEGATIVE_INFINITY;
		   else im =  Double.longBitsToDouble(0xFFF8000000000000L);

		}
		else
		{ re /= x;
		  im /= x;
		}
		return(this);
	}

	/**
	  * Complex multiplication with given Complex c. Destructive multiplication 
	  * self * c. The real component becomes re * c.re - im * c.im, the 
	  * imaginary component becomes re * c.im + im * c.re.
	  * @param  c complex number to multiply with.
	  * @return   destructive multiplication of self and c.
	  */
	public PuComplex mult(PuComplex c) 
	{
		// The old real part is saved because the imaginary part needs the value from before the
		// overwrite.
		double rere = re;
		re =  re * c.re - im * c.im;
		im =  rere * c.im + im * c.re;

		return(this);
	}

	/**
	  * Complex division of Complex by Complex c (destructive): self / c.
	  * If the norm of the denominator is zero, each component of self is
	  * set to +INF, -INF or NaN according to the sign of that component.
	  * Otherwise the division is performed as follows:
	  *<PRE>
	  *	       nom      1	   
	  *	res = ------ = ---- nom * conj (denom) 
	  *            denom    norm     
	  *</PRE>
        */
	public PuComplex div(PuComplex c) 
	{
		// Both old components are kept because each new component needs both of the original
		// values.
		double rere = re;
		double imim = im;

		// Compute norm_sqr..
		double norm_sqr = c.re*c.re + c.im*c.im;

		// Check divide by zero error.
		if (norm_sqr == 0D) 
		{ PsDebug.warning("divide by zero");
		  // On a zero denominator, each component becomes an infinity with its own sign, or the
		  // fixed bit pattern when that component is zero.
		  if (re>0){		
		    re = Double.POSITIVE_INFINITY;
		  } else if (re<0) {	
		    re = Double.NEGATIVE_INFINITY;
		  } else {			
		    re = Double.longBitsToDouble(0xFFF8000000000000L);
		  }

		  if(im>0) {  		
		      im = Double.POSITIVE_INFINITY;
		  } else if (im<0) {	
		    im = Double.NEGATIVE_INFINITY;
		  } else {			
		    im = Double.longBitsToDouble(0xFFF8000000000000L);
		  }
		} else { 
	        re = (rere*c.re + imim*c.im)/norm_sqr;
		im = (imim*c.re - rere*c.im)/norm_sqr;
		}

		return(this);
	}
	
	/**
	  * Checks whether this complex object has an infinite component.
	  * returns true if one component of this point is INF, else 
	  * false.
	  */
	public boolean isInfinite() {
		// This is true if either component is infinite, including the results of division by zero
		// above.
		return ((Double.isInfinite(re) ||Double.isInfinite(im)));
	}
	
		/**
	  * Checks whether this complex object has some bad settings (at least
	  * one is NaN).
	  * returns true if one component of this point is NaN, else 
	  * false.
	  */
	public boolean isNaN() {
		return ((Double.isNaN(re) ||Double.isNaN(im)));
	}
	
}
