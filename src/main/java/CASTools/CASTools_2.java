package CASTools;

import CAS.CASFrame;
import CAS.CAS_2;
import CAS.CobWebFrame;

import Stat.Stat_2;

import Utilities.FileIO;
import Utilities.MenuTool;
import Utilities.Primitives;
import Utilities.ToolBar;

import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

/**
 * Opens the computer algebra window (or, with the third flag, the function iteration window
 * alone) and keeps the shared CAS_2 tools pointing at this instance's bundle.
 */
public class CASTools_2 implements WindowListener {

    /**
     * Static, so the bundle is loaded once and then shared by every instance.
     */
    private static Primitives casPrim = null;
    private Primitives primitives;
    private MenuTool menuTool;
    private ToolBar toolBar;
    private FileIO fileIO;
    private int course;

    public CASFrame casFrame;

    public CASTools_2(int course, String name) {
        this(course, name, false);
    }

    public CASTools_2(int course, String name, boolean iterationOnly) {
        this.course = course;
        // The bundle is read once and shared by every later window.
        if (casPrim == null)
            casPrim = new Primitives("CASTools");
        primitives = casPrim;
        menuTool = new MenuTool(course, primitives);
        toolBar = new ToolBar(primitives);
        fileIO = new FileIO(primitives);
        // Done before any window is created, so the CAS_2 statics already hold this instance's
        // tools.
        setPrimitives();
        // The plot windows of the data tabs read the Stat_2 statics, which only the statistics
        // tool (TelbeRix_2) sets; they are set the same way when that tool has not been opened.
        if (Stat_2.primitives == null) {
            Stat_2.primitives = new Primitives("TelbeRix");
            Stat_2.toolBar = new ToolBar(Stat_2.primitives);
            Stat_2.fileIO = new FileIO(Stat_2.primitives);
        }
        // The iteration window is not kept in casFrame, so a later execute() builds a CAS window.
        if (iterationOnly) {
            CobWebFrame w = new CobWebFrame(this, course);
            w.init();
            w.addWindowListener(this);
            w.setVisible(true);
            w.repaint();
        } else {
            casFrame = new CASFrame(this, course);
            casFrame.init();
            casFrame.addWindowListener(this);
        }
    }

    public void setPrimitives() {
        CAS_2.primitives = primitives;
        CAS_2.menuTool = menuTool;
        CAS_2.toolBar = toolBar;
        CAS_2.fileIO = fileIO;
    }

    /** Closes the window. */
    public void destroy(CASFrame frame) {
        frame.setVisible(false);
        frame.dispose();
        // The reference is cleared so the next execute() builds a new window instead of reusing a
        // disposed one.
        if (frame == casFrame) casFrame = null;
    }

    /** Runs the command in the CAS window, as if it had been typed there. */
    public void execute(String command) {
        if (casFrame == null) {
            casFrame = new CASFrame(this, course);
            casFrame.init();
            casFrame.addWindowListener(this);
        }
        // The command is run as if typed; the window is then shown and raised.
        casFrame.commandBox.setText(command);
        casFrame.executeCommand();
        casFrame.setVisible(true);
        casFrame.toFront();
    }

    /**
     * Several instances share the CAS_2 statics, so each activation points them back at this
     * instance.
     */
    public void windowActivated(WindowEvent e) { setPrimitives(); }
    public void windowOpened(WindowEvent e) {}
    public void windowClosing(WindowEvent e) {}
    public void windowClosed(WindowEvent e) {}
    public void windowIconified(WindowEvent e) {}
    public void windowDeiconified(WindowEvent e) {}
    public void windowDeactivated(WindowEvent e) {}
}
