/*
 * Builds one geometry frame through GeoTools_2 and gives tests helpers that run all their work on
 * the Swing event thread. Each helper goes through on(), which blocks the test thread until the
 * job ends and hands back its result or exception. The static f must be set by open() before any
 * other helper is called, and every helper reads it. answer() must be started before the action
 * that opens a modal dialog, because go() blocks until that dialog closes. idle() waits for the
 * command queue reached through f.it to drain.
 */
package Geo;

import GeoTools.GeoTools_2;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Opens one geometry window and drives it on the event thread. */
public abstract class GeoTestBase {
    /**
     * Static, so one window lasts across test methods; open() and tests that swap windows reassign
     * it.
     */
    protected static GeoFrame f;

    protected static GeoFrame open(boolean coord, boolean vector) {
        // Only the tool's geoFrame is kept; the other constructor arguments are fixed.
        f = new GeoTools_2(1, null, coord, true, vector).geoFrame;
        return f;
    }

    /**
     * Unlike Runnable, a Job can return a value and throw checked exceptions.
     */
    interface Job { Object run() throws Exception; }

    /**
     * Exceptions are handed back unchanged; an Error such as a failed assertion reaches the caller
     * wrapped by invokeAndWait in an InvocationTargetException.
     */
    protected static Object on(final Job j) throws Exception {
        final AtomicReference<Object> r = new AtomicReference<Object>();
        final AtomicReference<Exception> x = new AtomicReference<Exception>();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try { r.set(j.run()); } catch (Exception e) { x.set(e); }
            }
        });
        // Rethrown only after the wait, so the caller sees the original exception type.
        if (x.get() != null) throw x.get();
        return r.get();
    }

    protected static Object ex(final String cmd) throws Exception {
        return on(new Job() { public Object run() throws Exception { return f.it.execute(cmd); } });
    }

    protected static void go(final int act, final String name) throws Exception {
        on(new Job() { public Object run() { f.go(act, name); return null; } });
    }

    protected static Shape shape(String name) { return f.it.sht.findShape(name); }

    protected static double num(String cmd) throws Exception {
        // Casts the command's result, so a command that returns anything but a Double fails with
        // ClassCastException.
        return ((Double) ex(cmd)).doubleValue();
    }

    /** A mouse event at world point (x, y). */
    private static MouseEvent at(int id, double x, double y) {
        // The world origin sits at the panel centre and y grows upwards; with width 400 and unit
        // 20, x = 1 gives pixel 200 + 20 = 220.
        int px = (int) Math.round(f.tg.getWidth() / 2 + x * f.unit);
        int py = (int) Math.round(f.tg.getHeight() / 2 - y * f.unit);
        return new MouseEvent(f.tg, id, System.currentTimeMillis(), 0, px, py, 1, false);
    }

    /** Press at (x0, y0), drag to and release at (x1, y1). */
    protected static void drag(final double x0, final double y0, final double x1, final double y1) throws Exception {
        // All five events go in one event-thread job, so no other event runs between them.
        on(new Job() { public Object run() {
            f.mouseMoved(at(MouseEvent.MOUSE_MOVED, x0, y0));
            f.mousePressed(at(MouseEvent.MOUSE_PRESSED, x0, y0));
            f.mouseDragged(at(MouseEvent.MOUSE_DRAGGED, (x0 + x1) / 2, (y0 + y1) / 2));
            f.mouseDragged(at(MouseEvent.MOUSE_DRAGGED, x1, y1));
            f.mouseReleased(at(MouseEvent.MOUSE_RELEASED, x1, y1));
            return null; } });
    }

    /**
     * Press, both drags and release all land on one point.
     */
    protected static void click(double x, double y) throws Exception { drag(x, y, x, y); }

    /** Answers the next input dialog with text, or a file chooser with the file. */
    protected static void answer(final String text, final File file) {
        new Thread() { public void run() {
            // Polls up to 100 times, 100 ms apart, then gives up without answering.
            for (int i = 0; i < 100; i++) {
                for (Window w : Window.getWindows())
                    if (w instanceof JDialog && w.isShowing()) {
                        // A null file means a typed answer is wanted, so an option pane is sought
                        // instead of a file chooser.
                        final Component c = find(w, file == null ? JOptionPane.class : JFileChooser.class);
                        if (c != null) {
                            // The dialog is changed on the event thread, inside the modal loop
                            // that go() is blocked in.
                            SwingUtilities.invokeLater(new Runnable() { public void run() {
                                if (c instanceof JFileChooser) {
                                    ((JFileChooser) c).setSelectedFile(file);
                                    ((JFileChooser) c).approveSelection();
                                } else {
                                    ((JOptionPane) c).setInputValue(text);
                                    ((JOptionPane) c).setValue(Integer.valueOf(JOptionPane.OK_OPTION));
                                }
                            } });
                            // Returns after the first match, so each call answers at most one
                            // dialog.
                            return;
                        }
                    }
                try { Thread.sleep(100); } catch (InterruptedException e) { return; }
            }
        } }.start();
    }

    /**
     * Depth-first search that returns c itself or the first descendant of class k, or null.
     */
    private static Component find(Component c, Class k) {
        if (k.isInstance(c)) return c;
        if (c instanceof Container)
            for (Component d : ((Container) c).getComponents()) {
                Component r = find(d, k);
                if (r != null) return r;
            }
        return null;
    }

    /** Waits until the interpreter thread has run every queued command. */
    protected static void idle() throws Exception {
        // Waits at most 100 × 50 ms for the queue to empty, then sleeps a further 150 ms
        // regardless.
        for (int i = 0; i < 100 && !f.it.queue.isEmpty(); i++) Thread.sleep(50);
        Thread.sleep(150);
        // An empty job queued after all pending events returns only once they have been handled.
        on(new Job() { public Object run() { return null; } });
    }
}
