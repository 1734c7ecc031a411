package jv.function;

import static org.junit.Assert.*;

import org.junit.Test;

public class PuFunctionTest {

	@Test
	public void evaluatesTypedFormulaWithParameter() {
		PuFunction f = new PuFunction(2, 1);
		f.setVariables(new String[] {"x", "y"});
		f.addParameter("a", 2.);
		assertTrue(f.setExpression(0, "a*x^2 - sin(pi*y)/-2 + sqrt(abs(y-5))"));
		// 2*9 + sin(pi/2)/2 + sqrt(4.5)
		assertEquals(18.5+Math.sqrt(4.5), f.eval(0, new double[] {3., .5}), 1.e-12);
		f.setParameter("a", -1.);
		assertEquals(-8.5+Math.sqrt(4.5), f.eval(0, new double[] {3., .5}), 1.e-12);
	}

	@Test
	public void keepsOldExpressionOnSyntaxError() {
		PuFunction f = new PuFunction(1, 1);
		assertTrue(f.setExpression("-u^2+2^3^2"));		// unary minus below power, right assoc.
		assertEquals(503., f.eval(3.), 0.);
		assertFalse(f.setExpression("2*(u+"));
		assertEquals("-u^2+2^3^2", f.getExpression());
		assertEquals(508., f.eval(2.), 0.);
	}
}
