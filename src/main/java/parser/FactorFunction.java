/*
 * Implements the factor(expression) function. On a SymbolicInterpreter with the CAS flag set, it
 * first asks the attached CAS engines and otherwise falls back to its own factoring. factor
 * handles quotients and powers part by part. It turns other expressions into a polynomial when it
 * can, and otherwise rewrites sums, products and quotients of fractions as one fraction before
 * trying again. factorPolynomial takes out the monomial GCD and the rational content, then runs a
 * trial-division search over candidate divisors under a ten-second wall-clock limit. It multiplies
 * the prefix, any unfactored leftover and each found factor raised to its multiplicity into the
 * result, while remainder supplies the modular filter that search relies on.
 */
package parser;

import java.util.Vector;

import parser.node.BinaryOperatorNode;
import parser.node.ExpressionNode;
import parser.node.LiteralNode;
import parser.node.Node;
import parser.node.PolyTermNode;
import parser.node.PolynomialNode;

public class FactorFunction extends KnownFunction {
    
    private static boolean step=false;
    /**
     * Wall-clock budget in milliseconds (10 000, that is ten seconds) for the candidate search in
     * factorPolynomial; the outer loop and every inner candidate loop check it.
     */
    private static final long MAX_TIME=10*1000;
    /**
     * Set by the constructor to the most recently created instance so the static factor method can
     * hand a Function object to the CAS engines; while it is null, non-expression arguments come
     * back unchanged.
     */
    private static FactorFunction me=null;
    
    public FactorFunction() {
        super("factor", 1, CASSyntax.FACTOR_FUNCTION, false);
        me=this;
    }
    
    public Object computeFunction(Interpreter it, Object[] parameters, boolean doJSCL)
    {
        System.out.println("Factor "+doJSCL+" "+parameters[0]);
        // The CAS engines are consulted only for a single argument with the CAS flag set on a
        // SymbolicInterpreter; a null answer from them means falling back to the built-in
        // factoring.
        if( parameters.length==1 && doJSCL && it instanceof SymbolicInterpreter ) {
            Object r=((SymbolicInterpreter)it).casEngines.factor(parameters[0]);
            if( r!=null ) return r;
        }
        return computeFunction(it, parameters);
    }

    public Object computeFunction(Interpreter it, Object[] parameters)
    {
        
        // Only more than one argument is rejected here; the usual count check through
        // isValidParameterCount accepts exactly one for this function.
        if( parameters.length > 1 ) 
            throw new IllegalArgumentException("Usage: factor(<expression>).");
        
        return factor(it, parameters[0]);
        
    }
 
    /**
     * Factors one argument recursively. For a quotient it factors numerator and denominator
     * separately and recombines them through the interpreter; for a power it factors only the base
     * and keeps the exponent as given. Anything else goes through polynomial factoring, or failing
     * that through writeAsRational, recursing only when the rewrite produced a different
     * expression, so an expression that is already a single fraction ends the recursion.
     */
    public static final Object factor(Interpreter it, Object parm) {
        if( !(parm instanceof ExpressionNode) ) {
            if (it instanceof SymbolicInterpreter && me != null) {
                return ((SymbolicInterpreter) it).casEngines.evalKnownFunction(me, Node.castParameter(parm));
            }
            return parm;
        }
        if( parm instanceof BinaryOperatorNode ) { // '/' or '^'
            BinaryOperatorNode b=(BinaryOperatorNode)parm;
            Object key=b.getKey();
            if( Syntax.DIVIDE.equals(key) ) {
                return it.getBinaryValue(b.getKey(), 
                                         factor(it, b.getFirstOperand()),
                                         factor(it, b.getSecondOperand()));
            }
            if( Syntax.POWER.equals(key) ) {
                return it.getBinaryValue(key, factor(it, b.getFirstOperand()),b.getSecondOperand());
            }
        }
        PolynomialNode polynomial=PolynomialNode.getPolynomial(it,parm);
        if (polynomial== null) {
            System.out.println("Factor not set a polynomial "+parm.toString());
        }
        // Polynomials whose coefficients are not all rational are returned in polynomial form
        // without any factoring.
        if( polynomial!=null ) {
            if( !Polynomial.isRationalPolynomial(it, polynomial) ) {
                return polynomial;
            } else {
                return factorPolynomial(it, polynomial, false);
            }
        }
        // Example: 1/x+1/y becomes (1*y+1*x)/(x*y), before any simplification the interpreter
        // applies, which is a DIVIDE node and so is factored part by part on the recursive call.
        ExpressionNode rational=writeAsRational(it, (ExpressionNode)parm);
        if( !rational.equals(parm) ) {
            return factor(it, rational);
        } else {
            return parm;
        }
    }
    
    /**
     * Factor polynomial.
     *
     * @param it  Interpreter.
     * @param polynomial  Polynomial.
     * @param quad  If true, the remaining unfactored part is not factored again.
     *
     * @return Factored polynomial. 
     */
    public static final ExpressionNode factorPolynomial(Interpreter it, PolynomialNode polynomial, 
                                                        boolean quad) {
        // Constant polynomials, with degree below one, have nothing to factor and come back
        // unchanged.
        int degree=Polynomial.Degree(polynomial);
        if(degree<1) return polynomial;
        
        // Factor monomial(greatest common divisor between monomials).
        PolynomialNode m=Polynomial.monomialGCD(it, polynomial);
        // Factor polynomial without monomial.
        PolynomialNode poly=
            (PolynomialNode)Polynomial.divideAndRemainder(it, polynomial, m)[0];
        // pn[0] is the content as a fraction num/den and pn[1] the normalized polynomial b; num is
        // later folded back into the variables of found factors and of the leftover, and den
        // divides the prefix a.
        Object[] pn=Polynomial.GCDandNormalize(it, poly);
        Object num=Node.getFractionOperand(pn[0], true);
        Object den=Node.getFractionOperand(pn[0], false);
        PolynomialNode b=(PolynomialNode)pn[1];
        // Without integer coefficients the search below cannot run, so only the monomial GCD is
        // split off.
        if( !Polynomial.isIntegerPolynomial(b) ) return 
            new BinaryOperatorNode(Syntax.MULTIPLY, m, poly);
        // A normalized part equal to 1 means nothing remains to split, so the input is returned as
        // it was.
        if( Polynomial.isValue(b,1.0) ) return polynomial;

        // Variable names come from the last term of b; these are the names substituted when num is
        // folded back in.
        Object[] vars= Polynomial.Variables(b.polyVector[b.polyVector.length-1])[0].toArray();

        ExpressionNode a=m;
        if( !Polynomial.isValue(den,1.0))
            a=new BinaryOperatorNode(Syntax.DIVIDE, a, 
                                     new LiteralNode(Node.getFractionOperand(pn[0], false)));


        // The degree is read again from b, since dividing out m can lower it; a constant b is just
        // multiplied onto the prefix, leaving out any factor equal to 1.
        degree=Polynomial.Degree(b);
        if(degree<=0) {
            if( !Polynomial.isValue(b,1.0)) {
                if( !Polynomial.isValue(a, 1.0) ) return
                    new BinaryOperatorNode(Syntax.MULTIPLY, a, b);
                else return b;
            }
            return a;
        }

        // factors and multiplicity are parallel lists: entry i of multiplicity is how many times
        // factor i divided test.
        Vector factors=new Vector();
        Vector multiplicity=new Vector();

        // We try to factor out polynomial factors of the form
        // (z-cn) for integral cn
        // Use vectors tf and ntf to store factors during trial (Hansens step 3)
        Vector tf=new Vector();
        // tf holds candidates that passed the modular filter at the current constant, ntf collects
        // the candidates tried in a pass and becomes the next tf, and tried removes duplicates
        // while the next tf is filtered.
        Vector ntf=new Vector();
        Vector tried=new Vector();
        int total=0;
        // test starts as a copy of b and is divided down by every factor found, so it always holds
        // the still unfactored part; total sums the multiplicities found.
        PolynomialNode test=b.copy();

        // The generator starts with constant 2, so at first only candidates whose division
        // remainder has every coefficient even enter tf.
        CandidateGenerator cg=new CandidateGenerator(b,2, quad);
        while( cg.next(it) ) {
            if(remainder(it, test,cg.current, cg.constant)) // Hansens step 2
                tf.add(cg.current);
        }

        boolean cont=true;
        long maxCoeff= Math.abs( ((Number)Polynomial.maxCoeff(b)).longValue() );
        long time=System.currentTimeMillis();
        // Each pass tries the filtered candidates, then doubles the constant and filters again,
        // until time runs out, no candidate survives, total reaches the degree, or the constant
        // exceeds twice the largest coefficient of b. Example: with largest coefficient 5 the
        // constant runs 2, 4, 8, 16, and the pass with 16 is the last because 16 > 10.
        while( cont && (System.currentTimeMillis()-time)<MAX_TIME ) {
            // Hansen's step 3 (cg.constant starts at 2 and is doubled
            // before end of loop below)                
            for (int i=0; i<tf.size() & cont; i++) {	           	 
                PolynomialNode tp=(PolynomialNode)tf.elementAt(i);
                // Hansens step 4
                cg.setBase(tp, -cg.constant);
                while( cont && cg.next(it)) {
                    // Make sure that cg.current is original
                    boolean orig=true;
                    // Candidates already recorded in ntf during this pass are skipped so that no
                    // divisor is tried twice in one pass.
                    for (int j=0; orig && j<ntf.size() && cont; j++) {
                        if(cg.current.equals((PolynomialNode)ntf.elementAt(j))) orig=false;
                    }
                    if( orig ) {
                        Object[] r=Polynomial.divideAndRemainder(it, test, cg.current);
                        // Repeat trial division while the remainder is zero
                        int mult=0;
                        // Dividing repeatedly while the remainder is zero gives the multiplicity;
                        // if test reaches 1 everything is factored, all loops stop and the
                        // leftover step after the loop is skipped.
                        while( cont && Polynomial.isValue(r[1], 0.0)) {
                            mult++;
                            test=(PolynomialNode)r[0];
                            if( Polynomial.isValue(test,1) ) cont=false;
                            else r=Polynomial.divideAndRemainder(it, test, cg.current);
                        }		 
                        if( mult>0 ) {
                            PolynomialNode actual;
                            // When the content numerator is not 1, each variable v of the factor
                            // is replaced by num*v, from the last variable to the first, before
                            // the factor is recorded.
                            if( !Polynomial.isValue(num, 1) ) {	  
                                actual=cg.current.copy();
                                for (int k = vars.length - 1; k >= 0; k--) {
                                    Object sub=it.getBinaryValue(Syntax.MULTIPLY, num, (String) vars[k]);
                                    actual=(PolynomialNode)Polynomial.evaluate(it, actual, (String) vars[k], sub);
                                }
                            } else {
                                actual=cg.current;
                            }
                            factors.add(actual);
                            multiplicity.add(new Long(mult));
                            total+=mult;
                            // Example: for b of degree 3, a factor of multiplicity 2 followed by
                            // one of multiplicity 1 makes total 3 and ends the search.
                            if ( total == degree ) {
                                cont=false;
                            }
                        }
                        // Finally add to list of nontrivial factors and use
                        // for next level search for other factors
                        ntf.addElement(cg.current);
                    }
                    // Refreshing the time check after every candidate lets the inner loop also
                    // stop once MAX_TIME has passed.
                    cont=(System.currentTimeMillis()-time)<MAX_TIME;
                }
            }
            // Increase search space of possible contants ti
            if( cg.constant>2*maxCoeff ) cont=false;
            if( cont ) {
                // This pass's candidates become the base set; each is expanded with the previous
                // constant, and an expansion is kept only if remainder finds its remainder
                // coefficients divisible by the doubled constant.
                tf.clear();
                tf.addAll(ntf);
                ntf.clear();
                tried.clear();
                long previousConstant=cg.constant;
                cg.constant=2*cg.constant;
                for (int i=0; i<tf.size() && cont; i++, cont=(System.currentTimeMillis()-time)<MAX_TIME) {
                    PolynomialNode tp=(PolynomialNode)tf.elementAt(i);
                    // Generate candidates from tp and keep those whose
                    // remainder coefficients are divisible by the new constant
                    cg.setBase(tp, previousConstant);
                    while( cont && cg.next(it)) {
                        boolean orig=true;
                        for (int j=0; orig && j<tried.size() & cont; j++) {
                            if(cg.current.equals((PolynomialNode)tried.elementAt(j))) orig=false;
                        }
                        if(orig) {
                            tried.addElement(cg.current);
                            if(remainder(it, test, cg.current, cg.constant)) ntf.addElement(cg.current);
                        }
                    }
                }
                tf.clear();
                tf.addAll(ntf);
                ntf.clear();
            }
            // No surviving candidate, or total reaching the degree, ends the search even when time
            // remains.
            if( tf.size()==0 || total==degree) cont=false;
        }

        // A leftover other than 1 gets the substitution v -> v*num, is turned back into a
        // polynomial if evaluate returned another node type, and is factored once more with quad
        // set, which stops further recursion, before being multiplied onto a.
        if (!Polynomial.isValue(test,1.0)) {
            if( !Polynomial.isValue(num, 1.0) ) {
                for (int k = vars.length - 1; k >= 0; k--) {
                    Object sub=it.getBinaryValue(Syntax.MULTIPLY, vars[k], num);
                    Object tr=
                        Polynomial.evaluate(it,test, (String)vars[k], sub); 
                    if( !(tr instanceof PolynomialNode) ) {
                        test=PolynomialNode.getPolynomial(it, tr);
                    } else test=(PolynomialNode)tr;
                }
            }		     
            ExpressionNode res=(quad)? (ExpressionNode)test:factorPolynomial(it, test, true);
            if( !Polynomial.isValue(a, 1.0) ) a=
                new BinaryOperatorNode(Syntax.MULTIPLY, a, res);
            else a=res;
        }

        // Each factor is appended as factor^multiplicity, with the exponent left off when it is 1
        // and the product started from the factor itself while a is still 1.
        for(int i=0; i<factors.size(); i++) {	   
            ExpressionNode pow=new LiteralNode(multiplicity.elementAt(i));
            ExpressionNode term=(PolynomialNode)factors.elementAt(i);
            if( !Polynomial.isValue(pow, 1.0) )
                term=new BinaryOperatorNode(Syntax.POWER, term,pow);	   
            if( Polynomial.isValue(a,1.0) ) a=term;
            else a=new BinaryOperatorNode(Syntax.MULTIPLY, a, term);
        }	 
        time=System.currentTimeMillis()-time;
        return a;	
    }
    
    /**
     * Tells whether dividing p by d leaves a remainder whose coefficients, the first entry of each
     * term, are all Long multiples of mod. A zero quotient together with a zero remainder, or any
     * non-Long coefficient, gives false, while a residue the interpreter does not return as a Long
     * is not counted against the candidate. Example: remainder coefficients 4 and 6 pass for mod 2
     * but fail for mod 4, since 6 is not a multiple of 4.
     */
    public static final boolean remainder(Interpreter it, PolynomialNode p, PolynomialNode d, long mod) {
	Object[] r=Polynomial.divideAndRemainder(it, p, d);
	if( Polynomial.isValue(r[0], 0.0) && Polynomial.isValue(r[1], 0.0) ) return false;	

	PolyTermNode[] pv=((PolynomialNode)r[1]).polyVector;
        Long Mod=new Long(mod);
	for (int i=0; i<pv.length; i++) {
	    if( !(pv[i].term[0] instanceof Long) ) return false;
	    Object residue=it.getBinaryValue(Syntax.MODULO, pv[i].term[0], Mod);
	    if( residue instanceof Long && ((Long)residue).longValue()!=0 ) return false;
	}
	
	return true;
    }

    /* (a.b)/(c.d)+(e.f)/(g.h)=((a.b.g.h)+(c.d.e.f))/(c.d.g.h)
       (a.b)/(c.d)/[(e.f)/(g.h)]=((a.b.g.h)/(c.d.e.f)
    */
    public static final ExpressionNode writeAsRational(Interpreter it, ExpressionNode e) {
	// Only binary nodes whose key lies between ADD and DIVIDE in the keys' Comparable order are
	// rewritten. Children are rewritten first, and e itself is returned when neither child changed
	// and neither is a fraction.
	if( !(e instanceof BinaryOperatorNode) ) return e;
	BinaryOperatorNode b=(BinaryOperatorNode)e;
	Object key=b.getKey();
	if( ((Comparable)Syntax.ADD).compareTo(key)<=0 && ((Comparable)Syntax.DIVIDE).compareTo(key)>=0 ) {	    
	    ExpressionNode p1=b.getFirstOperand();
	    ExpressionNode p2=b.getSecondOperand();
	    ExpressionNode e1=writeAsRational(it,p1);
	    ExpressionNode e2=writeAsRational(it,p2);

	    if( e1==p1 && e2==p2 && !Node.isFraction(e1, false) && !Node.isFraction(e2, false) ) return e;
	    // A sum or difference is put over a common denominator as (n1*d2 ± n2*d1)/(d1*d2); if the
	    // interpreter returns something other than an ExpressionNode, control falls through and e
	    // is returned unchanged.
	    if( key.equals(Syntax.ADD) || key.equals(Syntax.SUBTRACT) ) {		
		Object r1=it.getBinaryValue(Syntax.MULTIPLY, 
					    Node.getFractionOperand(e1, true),
					    Node.getFractionOperand(e2, false));
		Object r2=it.getBinaryValue(Syntax.MULTIPLY, 
					    Node.getFractionOperand(e2, true),
					    Node.getFractionOperand(e1, false));
		r1=it.getBinaryValue(key, r1, r2);
		r2=it.getBinaryValue(Syntax.MULTIPLY, 
				     Node.getFractionOperand(e1, false),
				     Node.getFractionOperand(e2, false));
		r2=it.getBinaryValue(Syntax.DIVIDE, r1, r2);
		if( r2 instanceof ExpressionNode ) return (ExpressionNode)r2;
	    } else if( key.equals(Syntax.MULTIPLY) ) {
		// A product becomes (n1*n2)/(d2*d1).
		Object r1=it.getBinaryValue(Syntax.MULTIPLY, 
					    Node.getFractionOperand(e1, true),
					    Node.getFractionOperand(e2, true));
		Object r2=it.getBinaryValue(Syntax.MULTIPLY, 
					    Node.getFractionOperand(e2, false),
					    Node.getFractionOperand(e1, false));
		r2=it.getBinaryValue(Syntax.DIVIDE, r1, r2);
		if( r2 instanceof ExpressionNode ) return (ExpressionNode)r2;
	    } else if( key.equals(Syntax.DIVIDE) ) {
		// A quotient becomes (n1*d2)/(n2*d1); for example (a/b)/(c/d) gives (a*d)/(c*b).
		Object r1=it.getBinaryValue(Syntax.MULTIPLY, 
					    Node.getFractionOperand(e1, true),
					    Node.getFractionOperand(e2, false));
		Object r2=it.getBinaryValue(Syntax.MULTIPLY, 
					    Node.getFractionOperand(e2, true),
					    Node.getFractionOperand(e1, false));
		r2=it.getBinaryValue(Syntax.DIVIDE, r1, r2);
		if( r2 instanceof ExpressionNode ) return (ExpressionNode)r2;
	    }
	}
	return e;
    }    
}
