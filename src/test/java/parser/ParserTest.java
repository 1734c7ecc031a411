/*
 * Tests run one symbolic interpreter, which uses the CAS syntax and a LaTeX formatter, against an
 * expression parser bound to it, and print trees back to text through a CellRecreator. Each test
 * compiles a string that starts with ":=". It evaluates the result exactly with the interpreter or
 * numerically with Node.dit, which returns doubles. GeneralParameter keeps static state, so the
 * tests that define parameters reset it.
 */
package parser;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

import Spreadsheet.CellRecreator;

import parser.node.ExpressionNode;
import parser.node.Node;

/** The parser with the CAS syntax and the symbolic interpreter, joined as the CAS window joins them. */
public class ParserTest {

  /**
   * Exact evaluator: integer arithmetic stays Long and fractions stay symbolic.
   */
  private SymbolicInterpreter it;
  private ExpressionParser ep;
  private CellRecreator text;

  @Before
  public void setUp() {
    it = new SymbolicInterpreter();
    it.syntax = new CASSyntax();
    it.formatter = new LaTexInterpreter();
    // The formatter must share the interpreter's syntax object.
    it.formatter.syntax = it.syntax;
    // Radians. The sine expansion test compares against Math.sin, which uses radians.
    it.setDegrees(false);
    ep = new ExpressionParser(it.syntax, new GeneralParameter(), it);
    it.ep = ep;
    text = new CellRecreator(null, it.syntax);
  }

  /**
   * The ":=" prefix marks the text as an expression. Error indexes count it too.
   */
  private Object eval(String s) throws CompilationException {
    return ep.compileExpression(":=" + s).computeExpression(it);
  }

  /** The result written back as the text the program re-enters. */
  private String show(String s) throws CompilationException {
    Object r = eval(s);
    // A CompiledExpression or ExpressionNode is printed as re-enterable text. Any other result
    // goes through String.valueOf.
    if (r instanceof CompiledExpression) return (String) ((CompiledExpression) r).computeExpression(text);
    return r instanceof ExpressionNode ? ((ExpressionNode) r).computeExpression(text, null).toString() : String.valueOf(r);
  }

  @Test
  public void parsesEvaluatesAndPrints() throws Exception {
    assertEquals(new Long(7), eval("1+2*3"));
    CompiledExpression e = ep.compileExpression(":=2(x+1)^2-x/3");
    assertEquals("2*(x+1)^2-x/3", e.computeExpression(text));
    assertEquals(e.getExpressionTree(), ep.compileExpression(":=2*(x+1)^2-x/3").getExpressionTree());
    assertEquals(6.283185307179586, ep.computeDouble(Node.dit, "2pi"), 1e-12);
  }

  @Test
  public void precedence() throws Exception {
    // Right-associative: 2^(3^2)=2^9=512, not 8^2=64.
    assertEquals(new Long(512), eval("2^3^2"));
    // The power binds before unary minus: -(2^2)=-4.
    assertEquals(new Long(-4), eval("-2^2"));
    // AT substitutes x=3: 2*3^2=18.
    assertEquals(new Long(18), eval("2x^2 AT x=3"));
    // Left-associative: (10-6)-3=1, not 7.
    assertEquals(new Long(1), eval("10-6-3"));
    assertEquals(Boolean.TRUE, eval("1+1=2 AND 3>2"));
    assertEquals("(x-1)^2", ep.compileExpression(":=(x-1)^2").computeExpression(text));
  }

  @Test
  public void moduloBindsLikeMultiplication() throws Exception {
    // 1+(5%3)=3, where (1+5)%3 would give 0.
    assertEquals(new Long(3), eval("1+5%3"));
  }

  @Test
  public void moduloTakesTheSignOfTheDivisor() throws Exception {
    // -7=(-3)*3+2 gives 2. -7=2*(-3)-1 gives -1.
    assertEquals(new Long(2), it.getBinaryValue(Syntax.MODULO, new Long(-7), new Long(3)));
    assertEquals(new Long(-1), it.getBinaryValue(Syntax.MODULO, new Long(-7), new Long(-3)));
    // Double.equals separates 0.0 from -0.0, so the result must be positive zero.
    assertEquals(new Double(0), Node.dit.getBinaryValue(Syntax.MODULO, new Double(-6), new Double(3)));
  }

  @Test
  public void numericFactorialAndSumOverARangeWithAnEmptyCell() throws Exception {
    // 13! is beyond int range and must still come back exact.
    assertEquals(6227020800., ep.computeDouble(Node.dit, "fact(13)"), 0);
    // The range is nested arrays. The empty string cell is skipped, so the sum is 2+4=6.
    Object[] range = { new Object[] { new Double(2), "" }, new Object[] { new Double(4) } };
    assertEquals(new Double(6), Node.dit.getFunctionValue(it.syntax.getFunction("sum"), new Object[] { range }, false));
  }

  @Test
  public void numericRootWithOneArgumentFallsThroughToTheFunction() {
    try {
      Node.dit.getFunctionValue(it.syntax.getFunction("root"), new Object[] { new Double(8) }, false);
      fail();
    } catch (IllegalArgumentException e) {
      assertEquals("Known Function root could not be computed.", e.getMessage());
    }
  }

  @Test
  public void expandsAnEvenMultipleAngle() throws Exception {
    // The expansion is checked by value: at x=0.3 it must equal sin(1.2).
    String s = show("expand(sin(4x))");
    assertEquals(Math.sin(1.2), ep.computeDouble(Node.dit, s.replace("x", "0.3")), 1e-12);
  }

  @Test
  public void literalsAreLongUnlessReal() throws Exception {
    assertEquals(Long.class, eval("12").getClass());
    assertEquals(Double.class, eval("1.5").getClass());
    assertEquals(new Double(2000), eval("2e3"));
    // The fraction is reduced, and the divisor's sign moves to the numerator.
    assertEquals("1/2", show("7/14"));
    assertEquals("-1/2", show("3/-6"));
  }

  @Test
  public void errorsGiveTheirIndex() {
    // Each pair holds an input and the index its message must end with. In ":=1+*2" the "*" sits
    // at index 3.
    String[][] cases = { { "1+*2", "3" }, { "(1+2", "5" }, { "sin(", "5" }, { "comb(1,2,3)", "1" } };
    for (int i = 0; i < cases.length; i++)
      try {
        eval(cases[i][0]);
        fail(cases[i][0]);
      } catch (CompilationException e) {
        assertTrue(e.getMessage(), e.getMessage().endsWith("at index " + cases[i][1]));
      }
  }

  @Test
  public void functionsParametersAndRecursion() throws Exception {
    // Clears earlier parameters so that only a and b are counted.
    GeneralParameter.reset();
    CompiledFunction f = ep.compileFunction("f(x):=a*x^2+b");
    assertEquals(1, f.getParameterCount());
    assertEquals(2, GeneralParameter.getElements().length);   // a and b, not x
    it.syntax.addFunction(ep.compileFunction("u(n):=if n<=0 then 1 else 2u(n-1)"));
    // u(5)=2^5*u(0)=32.
    assertEquals(new Long(32), eval("u(5)"));
    it.syntax.addFunction(ep.compileFunction("h(t):=piecewise(t^2,t<0,1/t)"));
    assertEquals(new Long(4), eval("h(-2)"));
    assertEquals(new Double(0.5), it.syntax.getFunction("h").computeFunction(Node.dit, new Object[] { new Double(2) }));
  }

  @Test
  public void relationsBecomeFunctions() throws Exception {
    CompiledFunction y = ep.compileExpression(":=y<2x+1").convertToFunction(ep);
    // The relation's type is its offset from EQUAL plus one.
    assertEquals(Syntax.LESS.intValue() - Syntax.EQUAL.intValue() + 1, y.getType());
    assertFalse(y.isImplicit());
    // Explicit in y: 2*3+1=7.
    assertEquals(new Double(7), y.computeFunction(Node.dit, new Object[] { new Double(3) }));
    CompiledFunction c = ep.compileExpression(":=x^2+y^2=r^2").convertToFunction(ep);
    assertTrue(c.isImplicit());
    assertArrayEquals(new String[] { "r" }, c.getUndefinedParameters());
    GeneralParameter.setParameterValue("r", new Double(2));
    assertTrue(c.testFunction(Node.dit, new Object[] { new Double(1.98), new Double(0) }, 0.05));
    // 1^2+1^2=2 is far from r^2=4.
    assertFalse(c.testFunction(Node.dit, new Object[] { new Double(1), new Double(1) }, 0.05));
    // Resets again so that r does not leak into later tests.
    GeneralParameter.reset();
  }

  @Test
  public void fixedPointsOfAFunction() throws Exception {
    // x=2.8x(1-x) gives x=0 or 1-x=1/2.8, so x=9/14.
    Double[] fp = it.casEngines.fixedPoints(ep.compileFunction("f(x):=2.8x(1-x)"), "x");
    assertEquals(0, fp[0].doubleValue(), 1e-9);
    assertEquals(9 / 14.0, fp[1].doubleValue(), 1e-9);
  }

  @Test
  public void aPowerTimesItsInverseIsOne() throws Exception {
    assertEquals("1", show("x^-1*x"));
  }

  @Test
  public void solvesInequalitiesWithTheRightDirection() throws Exception {
    // (x-1)^2 is never negative.
    assertEquals("FALSE", show("solve(x^2-2x+1<0,x)"));
    // Dividing by -2 flips the direction.
    assertEquals("x>0", show("solve(-2x<0,x)"));
  }

  @Test
  public void multipliesTwoVectors() throws Exception {
    // Dot product: 4+10+18=32.
    assertEquals(new Long(32), eval("[1,2,3]*[4,5,6]"));
  }
}
