/*
 * Runs typed commands through the command window shared with GeoTestBase and checks variables,
 * programs, turtle moves, built shapes, measures, styles and the interpreter's messages. The
 * window is opened once for the class, and every test first runs "clear" so that no variables or
 * shapes carry over from an earlier test. Results are read either from the value ex returns,
 * through Interpreter.getMatrix for point and matrix results, or by looking up names with num and
 * shape.
 */
package Geo;

import static org.junit.Assert.*;

import java.awt.Color;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The typed command language, one test per command family, as the command window runs it. */
public class CommandTest extends GeoTestBase {

    /**
     * The window is opened only while f is still null, so classes built on the same base reuse the
     * window that is already open.
     */
    @BeforeClass
    public static void window() { if (f == null) open(true, false); }

    @Before
    public void setUp() throws Exception { ex("clear"); }

    /**
     * Commands that yield points, lines or matrices are read back through Interpreter.getMatrix on
     * whatever ex returns.
     */
    private static Matrix m(String cmd) throws Exception {
        return Interpreter.getMatrix(ex(cmd));
    }

    @Test
    public void variablesLoopsAndPrograms() throws Exception {
        ex("let x = 3");
        // Trace: x starts at 3 and three repeats make it 6; the while loop then subtracts 2 twice,
        // 6 to 4 to 2, and stops because 2 is not greater than 2.
        ex("repeat 3 [let x = x+1]");
        assertEquals(6, num("x"), 0);
        ex("while x>2 [let x = x-2]");
        assertEquals(2, num("x"), 0);
        // x is 2 here, and the first block must run, so a nonzero value counts as true and y
        // becomes 1.
        ex("ifelse x [let y = 1] [let y = 2]");
        assertEquals(1, num("y"), 0);
        // Loads a program named twice with one parameter n; calling "twice 5" sets y to 10, and
        // dump must return the program text unchanged.
        f.it.load("program twice\nparams [n] let y = n*2\nend\n", false);
        ex("twice 5");
        assertEquals(10, num("y"), 0);
        assertTrue(f.it.dump().contains("program twice\nparams [n] let y = n*2\n"));
        // ans holds the last result, which is 10 from "twice 5", so z becomes 4+10 = 14.
        ex("let z = 4+ans");
        assertEquals(14, num("z"), 0);
    }

    @Test
    public void aFractionalVariableReadsBackWhole() throws Exception {
        ex("let x = 2.5");
        assertEquals(2.5, f.it.vc.getValue("x"), 0);
    }

    @Test
    public void turtleGraphics() throws Exception {
        ex("fd 5");
        ex("rt 90");
        // Trace: fd 5 moves to (0,5) and rt 90 turns to face +x, so fd 3 ends at (3,5), the first
        // point of the returned shape.
        Shape p = (Shape) ex("fd 3");
        assertEquals(3, p.x(0), 1e-6);
        assertEquals(5, p.y(0), 1e-6);
        ex("lt 90 bk 5 home");
        assertEquals(0, f.tg.position().x(0), 1e-6);
        // The pen is lifted before fd 1 and put down after it, and the turtle, starting from home,
        // still ends at y 1.
        ex("setpencolor 255 0 0 pu fd 1 pd st");
        assertEquals(1, f.tg.position().y(0), 1e-6);
        ex("let t = [polygon [[0 0] [3 0] [3 3]]]");
        assertEquals("fd " + 17.75 * 3 + " rt 90.0", ((String) ex("logo t")).split("\n")[0].trim());
    }

    @Test
    public void buildingObjects() throws Exception {
        // A and B lie 4 apart on the line y=2, so the length is 4, the midpoint has x 3 and the
        // point at 0.75 along the segment has x 1+0.75*4 = 4.
        ex("let A = [point [1 2]]\nlet B = [point [5 2]]\nlet s = [seg [A B]]\ndraw s");
        assertTrue(shape("s").visible);
        assertEquals(4, num("lengths s"), 1e-9);
        // The lines y=x and y=4-x meet at (2,2).
        Matrix i = m("intersect [line [[0 0] [1 1]]] [line [[0 4] [1 3]]]");
        assertEquals(2, i.x(0), 1e-9);
        assertEquals(2, i.y(0), 1e-9);
        assertEquals(3, m("midpt s").x(0), 1e-9);
        assertEquals(4, m("pton s 0.75").x(0), 1e-9);
        assertEquals(3, m("perpendicular [point [3 0]] s").x(1), 1e-9);
        assertEquals(2, m("parallel [point [0 2]] s").y(1), 1e-9);
        assertEquals(5, m("col 1 s").x(0), 1e-9);
        // A y of 2 matches the circumcenter of this right triangle, the middle of its hypotenuse;
        // the centroid would be at 4/3.
        Matrix c = m("center [figure [[0 0] [4 0] [0 4]]]");
        assertEquals(2, c.y(0), 1e-9);
        ex("let C = [circle [[0 0] [5 0]]]");
        Shape t = (Shape) ex("tangents C [point [5 5]] 1");
        assertEquals(85, t.type);
    }

    @Test
    public void transformations() throws Exception {
        ex("let A = [point [2 1]]");
        // Trace for A=(2,1): reflection in the y-axis gives x -2, translation by the segment's
        // vector (3,1) gives 5, rotation by 90 degrees gives (-1,2) and scaling by -3 gives -6.
        assertEquals(-2, m("reflect A [line [[0 0] [0 1]]]").x(0), 1e-9);
        assertEquals(5, m("translate A [seg [[0 0] [3 1]]]").x(0), 1e-9);
        assertEquals(-1, m("rotate A 90").x(0), 1e-9);
        assertEquals(-6, m("scale A -3").x(0), 1e-9);
        // The angle from (1,0) around (0,0) to (-1,0) is 180 degrees, which sends A to (-2,-1); y
        // times -2 is then 2.
        assertEquals(2, m("rotate A [angle [[1 0] [0 0] [-1 0]]]").y(0) * -2, 1e-9);
    }

    @Test
    public void measuresAndMath() throws Exception {
        // Right triangle with legs 4 and 3: area 6, perimeter 4+3+5 = 12, a 90-degree angle at the
        // first corner, and the hypotenuse from (4,0) to (0,3) has slope -3/4.
        ex("let t = [polygon [[0 0] [4 0] [0 3]]]");
        assertEquals(6, num("area t"), 1e-9);
        assertEquals(12, num("perim t"), 1e-9);
        assertEquals(10 * Math.PI, num("cf [circle [[0 0] [5 0]]]"), 1e-9);
        assertEquals(90, m("angles t").entry(0, 0), 1e-9);
        assertEquals(-0.75, m("slopes t").entry(0, 1), 1e-9);
        // 1*4 - 3*2 = -2.
        assertEquals(-2, num("det [[1 3] [2 4]]"), 1e-9);
        assertEquals(1.5, m("inverse [[1 3] [2 4]]").entry(1, 0), 1e-9);
        // The vectors are (1,2) and (3,4), so the dot product is 3+8 = 11.
        assertEquals(11, num("dot [vector [[0 0] [1 2]]] [vector [[1 1] [4 5]]]"), 1e-9);
        assertEquals(3, num("sqrt 9"), 1e-9);
        assertEquals(2, num("max 1 2"), 0);
        assertEquals(4, num("xcor [point [4 1]]"), 0);
    }

    @Test
    public void parenthesisedGroupsAndMinMaxInPrograms() throws Exception {
        // The groups are evaluated first, 3*7 = 21, and 1/100000 must keep its full value to give
        // 1.00001.
        assertEquals(21, num("(1+2)*(3+4)"), 1e-9);
        assertEquals(1.00001, num("1+(1/100000)"), 1e-12);
        // max must take only its two arguments, so the second line still runs and sets b.
        ex("let a = max 1 2\nlet b = 5");
        assertEquals(2, num("a"), 0);
        assertEquals(5, num("b"), 0);
    }

    @Test
    public void appearance() throws Exception {
        ex("let A = [point [1 1]]\ndraw A");
        ex("style A label off color 255 0 0 filled on");
        assertFalse(shape("A").label);
        assertEquals(Color.red, shape("A").color);
        assertTrue(shape("A").fill);
        ex("label A \"top\"");
        assertEquals("top", shape("A").showName);
        ex("hide A");
        assertFalse(shape("A").visible);
        // Coordinate display and digits are static defaults on Shape and outlast this test, so the
        // next line sets them to off and 2.
        ex("style coord on digits 3");
        assertTrue(Shape.defaultCoordStatus);
        assertEquals(3, Shape.defaultDigits);
        ex("style coord off digits 2");
    }

    @Test
    public void windowAndInterface() throws Exception {
        ex("grid 2");
        ex("axes off");
        ex("axes on");
        ex("gridstyle grid off color 0 0 255 line");
        ex("unit 20");
        // clear with a name removes only that shape, so looking it up returns null.
        ex("let A = [point [1 1]]\nclear A");
        assertNull(shape("A"));
        ex("snap off");
        ex("gridstyle grid on point\nsnap on");
    }

    @Test
    public void wrongCommandsShowTheInterpretersError() throws Exception {
        // An unknown word writes the interpreter's error into the command box instead of throwing.
        ex("frobnicate");
        assertTrue(f.commandBox.ta.getText().contains("I don't know how to 'frobnicate'"));
        f.it.queue("repeat 2 [fd]");
        idle();
        assertTrue(f.commandBox.ta.getText().contains("Not enough parameters"));
        // A 500-step loop waiting 20 ms per step is queued, and 300 ms later "break" is typed into
        // the command box on the event thread. A y below 100 shows the loop stopped long before
        // its full 500.
        f.it.queue("repeat 500 [fd 1 wait 20]");
        Thread.sleep(300);
        on(new Job() { public Object run() {
            f.commandBox.ta.append("break");
            f.commandBox.ta.setCaretPosition(f.commandBox.ta.getText().length());
            f.commandBox.processNextCommand();
            return null; } });
        idle();
        assertTrue(f.commandBox.ta.getText().contains("interrupted"));
        assertTrue(f.tg.position().y(0) < 100);
        // After the break, the queue must still run new commands.
        f.it.queue("home fd 1");
        idle();
        assertEquals(1, f.tg.position().y(0), 1e-6);
    }
}
