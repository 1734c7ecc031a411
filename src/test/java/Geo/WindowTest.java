/*
 * Drives the geometry window end to end: each test builds shapes with typed commands or synthetic
 * mouse gestures, invokes window actions with go(), then checks shapes, measure values, command
 * box text or saved files. setUp opens the shared window only once, then clears it and sets unit
 * 20 before each test, so world coordinates map to pixels the same way every time. Tests that need
 * a second window swap it into f and restore the shared one in a finally block, because every
 * GeoTestBase helper reads f.
 */
package Geo;

import static org.junit.Assert.*;

import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JScrollPane;

import org.junit.Before;
import org.junit.Test;

/** The jobs of the geometry window, run as the menus, tool bars and mouse run them. */
public class WindowTest extends GeoTestBase {

    @Before
    public void setUp() throws Exception {
        // Later tests reuse the window, and "clear" resets its contents.
        if (f == null) open(true, false);
        ex("clear");
        ex("unit 20");
    }

    /**
     * Checks vertex 0 only, to within 1e-6.
     */
    private static void assertPoint(String name, double x, double y) {
        Shape s = shape(name);
        assertNotNull(name, s);
        assertEquals(name + ".x", x, s.x(0), 1e-6);
        assertEquals(name + ".y", y, s.y(0), 1e-6);
    }

    /**
     * Returns the first type-32 shape in enumeration order whose Calculation label starts with
     * label, or null.
     */
    private static Shape calc(String label) {
        for (java.util.Enumeration e = f.it.sht.getNames(); e.hasMoreElements();) {
            Shape s = (Shape) e.nextElement();
            if (s.type == 32 && ((Calculation) s.special1).label.startsWith(label)) return s;
        }
        return null;
    }

    private static double calcValue(String label) {
        Calculation c = (Calculation) calc(label).special1;
        String r = c.getResult();
        // Takes the number after the last '=', so a result ending "= 6.0" gives 6.0; a label that
        // no shape matches fails with NullPointerException.
        return Double.parseDouble(r.substring(r.lastIndexOf('=') + 1).trim());
    }

    @Test
    public void drawsPointSegmentCircleAndPolygonWithTheMouse() throws Exception {
        go(86, "point");
        click(1, 1);
        go(87, "segment");
        drag(2, 2, 5, 2);
        go(89, "circle");
        drag(-4, 0, -4, 3);
        go(84, "figure");
        // The triangle (0,-1), (4,-1), (0,-4) has base 4 and height 3, hence area 6; the repeated
        // first click closes it.
        click(0, -1); click(4, -1); click(0, -4); click(0, -1); click(0, -1);
        go(97, "");
        // Points are lettered in creation order: A, then B and C for the segment, D and E for the
        // circle, and F, G, H for the polygon.
        assertPoint("A", 1, 1);
        assertEquals(3, shape("segBC").matrix.distances(false).entry(0, 0), 1e-9);
        // The circle's radius is the drag length 3, so its area is 9π.
        assertEquals(9 * Math.PI, shape("circleDE").area(), 1e-9);
        assertEquals(91, shape("polygonFGH").type);
        assertEquals(6, shape("polygonFGH").area(), 1e-9);
    }

    @Test
    public void constructsIntersectionMidpointParallelAndPerpendicular() throws Exception {
        // Line y = x through A and B crosses y = 4 − x through C and D at (2, 2); the midpoint of
        // AD is (2, 0).
        ex("let A=[point [0 0]]\nlet B=[point [4 4]]\nlet C=[point [0 4]]\nlet D=[point [4 0]]");
        ex("let lineAB=[line [A B]]\nlet lineCD=[line [C D]]\nlet segAD=[seg [A D]]");
        ex("select lineAB\nselect lineCD");
        go(51, "intersect");
        assertEquals(1, f.it.sht.findPoint(2, 2) == null ? 0 : 1);
        // Clears the selection so the earlier lines don't feed the next action.
        f.it.sht.resetSelected();
        ex("select segAD");
        go(52, "midpoint");
        assertNotNull(f.it.sht.findPoint(2, 0));
        f.it.sht.resetSelected();
        // Through C(0,4), the parallel to the horizontal AD has y = 4 and the perpendicular has x
        // = 0.
        ex("select C\nselect segAD");
        go(53, "parallel");
        go(54, "perpendicular");
        int parallel = 0, perpendicular = 0;
        for (java.util.Enumeration e = f.it.sht.getNames(); e.hasMoreElements();) {
            Shape s = (Shape) e.nextElement();
            if (s.type == 85 && s.command != null && s.command.startsWith("parallel")) {
                assertEquals(4, s.y(1), 1e-9);
                parallel++;
            }
            if (s.type == 85 && s.command != null && s.command.startsWith("perpendicular")) {
                assertEquals(0, s.x(1), 1e-9);
                perpendicular++;
            }
        }
        assertEquals(1, parallel);
        assertEquals(1, perpendicular);
    }

    /** A fresh segment AB from (3, 3) to (5, 3), selected. */
    private static void segment() throws Exception {
        // Clears first, so the previous transform's primed points are gone and A' is rebuilt.
        ex("clear");
        ex("unit 20");
        ex("let A=[point [3 3]]\nlet B=[point [5 3]]\nlet segAB=[seg [A B]]\ndraw segAB\nselect segAB");
    }

    @Test
    public void reflectsTranslatesRotatesAndScalesByDragging() throws Exception {
        segment();
        ex("showmatrices");
        go(39, "lengths");
        Shape length = calc("AB =");
        length.selected = true;     // a measure selected with the figure is left as it is
        go(36, "reflect");
        drag(4, 3, 0, 5);
        ex("showmatrices");
        assertPoint("A'", -3, 3);
        assertNull(shape(length.name + "'"));
        assertTrue(f.commandBox.ta.getText().contains("draw [reflect segAB"));
        // Each point is a column of the middle matrix: diag(-1, 1) takes A(3,3) to (-3,3) and
        // B(5,3) to (-5,3).
        assertTrue(f.commandBox.ta.getText().contains("> | -1 0 || 3 5 |   | -3 -5 |\n> |  0 1 || 3 3 | = |  3  3 |"));
        segment();
        go(37, "translate");
        // The drag vector (2, -3) moves A(3,3) to (5,0).
        drag(4, 3, 6, 0);
        assertPoint("A'", 5, 0);
        segment();
        go(38, "rotate");
        // A quarter turn about the origin takes (x, y) to (-y, x), so A(3,3) goes to (-3,3).
        drag(4, 3, -3, 4);
        assertPoint("A'", -3, 3);
        assertTrue(f.commandBox.ta.getText().contains("draw [rotate segAB 90.0]"));
        segment();
        go(44, "scale");
        // The drag from (4,3) to (8,6) doubles distances from the origin: A(3,3) goes to (6,6) and
        // B(5,3) to (10,6).
        drag(4, 3, 8, 6);
        assertPoint("A'", 6, 6);
        assertPoint("B'", 10, 6);
    }

    @Test
    public void transformsByTypedValues() throws Exception {
        // Inputs and expected images of A(3,3) are paired by index; for example "2, 3" gives (5,
        // 6) and "-2" gives (-6, -6).
        String[] input = { "1, 0", "2, 3", "90", "-2" };
        double[][] a = { { 3, -3 }, { 5, 6 }, { -3, 3 }, { -6, -6 } };
        for (int i = 0; i < 4; i++) {
            segment();
            go(39, "lengths");
            Shape length = calc("AB =");
            length.selected = true;     // a measure selected with the figure is left as it is
            // Started before go(), which blocks until the input dialog is answered.
            answer(input[i], null);
            go(128 + i, "by");
            assertPoint("A'", a[i][0], a[i][1]);
            assertNull(shape(length.name + "'"));
        }
    }

    @Test
    public void measuresShowAreaPerimeterLengthsSlopesAndAngles() throws Exception {
        // The right triangle with legs 4 and 3 has area 6, perimeter 12 and hypotenuse BC = 5;
        // BC's slope is 3 / -4 = -0.75, and angle ABC is atan(3/4), checked as 36.87.
        ex("let A=[point [0 0]]\nlet B=[point [4 0]]\nlet C=[point [0 3]]\nlet polygonABC=[polygon [A B C]]\ndraw polygonABC");
        for (int act : new int[] { 33, 34, 39, 40, 48 }) {
            ex("select polygonABC");
            // The nested condition picks the name that matches each action in the array above.
            go(act, new String[] { "area", "perimeter", "lengths", "slopes", "angles" }[(act == 33 ? 0 : act == 34 ? 1 : act == 39 ? 2 : act == 40 ? 3 : 4)]);
        }
        assertEquals(6, calcValue("\\mbox{area"), 1e-9);
        assertEquals(12, calcValue("\\mbox{perim"), 1e-9);
        assertEquals(5, calcValue("BC ="), 1e-9);
        assertEquals(-0.75, calcValue("\\mbox{slope} \\bar{BC}"), 1e-9);
        assertEquals(90, calcValue("m\\angle CAB"), 1e-9);
        assertEquals(36.87, calcValue("m\\angle ABC"), 1e-9);
    }

    @Test
    public void savesACoordinateScriptThatReopensTheFigure() throws Exception {
        ex("let A=[point [1 2]]\nlet B=[point [4 6]]\nlet segAB=[seg [A B]]\ndraw segAB");
        File file = File.createTempFile("geo", ".cpmp");
        // Deleted so that only the save creates the file.
        file.delete();
        answer(null, file);
        go(69, "save");
        String text = new String(Files.readAllBytes(file.toPath()));
        file.delete();
        assertTrue(text.startsWith("# Coordinate\n"));
        // the picture of the canvas is saved as a GIF that reads back at the canvas's size
        File gif = File.createTempFile("geo", ".gif");
        gif.delete();
        answer(null, gif);
        go(153, null);
        java.awt.image.BufferedImage img = javax.imageio.ImageIO.read(gif);
        gif.delete();
        assertEquals(f.tg.getWidth(), img.getWidth());
        // and shows the dots of the grid, which the clear screen queued by "clear" does not wipe
        assertTrue(java.util.Arrays.stream(img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth())).filter(p -> (p & 0xFFFFFF) == (f.gridColor.getRGB() & 0xFFFFFF)).count() > 100);
        GeoFrame saved = f;
        GeoTools.GeoTools_2 t = new GeoTools.GeoTools_2(1, null, true, true, false);
        // f is swapped because shape() and idle() read it; the finally block disposes the new
        // window and restores the old one.
        f = t.geoFrame;
        try {
            t.openFile(text);
            // Lets queued commands finish before the shape is read.
            idle();
            // AB runs from (1,2) to (4,6), a 3-4-5 triangle, so its length is 5.
            assertEquals(5, shape("segAB").matrix.distances(false).entry(0, 0), 1e-9);
            assertTrue(shape("segAB").visible);
        } finally {
            f.dispose();
            f = saved;
        }
    }

    @Test
    public void loadsAnExampleAndShowsItsInstructions() throws Exception {
        go(98, "Triangle Demo");
        idle();
        assertEquals("Geometry Tools: Triangle Demo", f.getTitle());
        assertEquals(31.5, calcValue("\\mbox{area"), 1e-9);
        go(132, null);
        JFrame instr = null;
        for (Frame w : Frame.getFrames())
            if ("Instructions".equals(w.getTitle()) && w.isShowing()) instr = (JFrame) w;
        assertNotNull(instr);
        JEditorPane page = (JEditorPane) ((JScrollPane) instr.getContentPane().getComponent(1)).getViewport().getView();
        for (int i = 0; i < 30 && !page.getText().contains("Triangle Demo"); i++) Thread.sleep(100);  // pages load in the background
        assertTrue(page.getText().contains("Triangle Demo"));
        instr.dispose();
        // Resets the title on the event thread.
        on(new Job() { public Object run() { f.setTitle("Geometry Tools"); return null; } });
    }

    @Test
    public void doMenuItemsScriptButtonsAndHomeRunTheirCommands() throws Exception {
        // "up" moves 2 forward; the button then adds 3 more, giving y = 5, and home returns to 0.
        f.it.load("program up\nfd 2\nend\n", false);
        ex("domenu up");
        JMenu doMenu = f.getJMenuBar().getMenu(f.getJMenuBar().getMenuCount() - 1);
        assertEquals("DO", doMenu.getText());
        doMenu.getItem(0).doClick();
        idle();
        assertEquals(2, f.tg.position().y(0), 1e-6);
        ex("button \"Go Up\" \"fd 3\"");
        ((GeoButton) ((javax.swing.JPanel) f.getGlassPane()).getComponent(0)).doClick();
        idle();
        assertEquals(5, f.tg.position().y(0), 1e-6);
        go(20, "home");
        idle();
        assertEquals(0, f.tg.position().y(0), 1e-6);
        assertEquals("home", f.commandBox.lastLine());
    }

    @Test
    public void sumsTwoVectorsInTheVectorTool() throws Exception {
        GeoFrame saved = f;
        // Replaces f with a vector-tool window, which the finally block disposes.
        open(true, true);
        try {
            ex("let u=[vector [[0 0] [1 2]]]\nlet v=[vector [[0 0] [3 1]]]\nselect u\nselect v");
            go(138, "vectorsum");
            Shape sum = shape(Geo_2.result + "0");
            assertNotNull(sum);
            assertEquals(133, sum.type);
            // The sum of (1, 2) and (3, 1) ends at (4, 3).
            assertEquals(4, sum.x(1), 1e-9);
            assertEquals(3, sum.y(1), 1e-9);
        } finally {
            f.dispose();
            f = saved;
        }
    }
}
