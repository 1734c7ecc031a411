import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import Utilities.SplashWindow;
import telraZo.CPMP;

/** Test aid for the suite tests: starts the suite past its expiry message and answers dialogs. */
class SuiteGui {
  /** The item to choose in the next dialog that offers a list (null keeps its default). */
  static volatile String pick;
  static JFrame splash;
  private static java.awt.event.WindowAdapter oldWatcher;

  /** Runs CPMPTools.main with args, answering the expiry message, and returns its splash window. */
  static JFrame start(final String... args) throws Exception {
    // Saved so that stop() can put it back.
    oldWatcher = CPMP.windowWatcher;
    // main runs on its own thread because it waits on the modal expiry message. The loop keeps
    // answering until main returns.
    Thread t = new Thread(() -> CPMPTools.main(args));
    t.start();
    while (t.isAlive()) { answer(); Thread.sleep(50); }
    // If more than one SplashWindow shows, the last one in Window.getWindows() order is kept.
    for (Window w : Window.getWindows()) if (w instanceof SplashWindow && w.isShowing()) splash = (JFrame) w;
    return splash;
  }

  /** Closes every window; the splash goes last and without the watcher, which would exit. */
  static void stop() throws Exception {
    // The splash counts as already present, so every other window is disposed.
    closeNew(Arrays.asList(splash));
    now(() -> {
      // The listeners go before dispose, so the watcher never sees the splash close.
      for (WindowListener l : splash.getWindowListeners()) splash.removeWindowListener(l);
      splash.dispose();
    });
    CPMP.windowWatcher = oldWatcher;
  }

  static void now(Runnable r) throws Exception { SwingUtilities.invokeAndWait(r); }

  /** Answers the showing dialogs: picks the wanted list item, then OK (or the default button). */
  static void answer() throws Exception {
    now(() -> {
      for (Window w : Window.getWindows()) {
        if (!(w instanceof JDialog) || !w.isShowing()) continue;
        JDialog d = (JDialog) w;
        for (JList l : all(d, JList.class))
          for (int j = 0; j < l.getModel().getSize(); j++)
            if (pick != null && l.getModel().getElementAt(j).toString().trim().equals(pick)) l.setSelectedIndex(j);
        List<JOptionPane> panes = all(d, JOptionPane.class);
        // Setting the value closes an option pane. No buttons are searched for it.
        if (!panes.isEmpty()) { panes.get(0).setValue(JOptionPane.OK_OPTION); continue; }
        AbstractButton ok = d.getRootPane().getDefaultButton();
        // A button labelled OK takes precedence over the default button. A dialog with neither is
        // simply disposed.
        for (AbstractButton b : all(d, AbstractButton.class)) if ("OK".equals(b.getText())) ok = b;
        if (ok != null) ok.doClick(); else d.dispose();
      }
    });
  }

  /** Answers dialogs until a window not in before shows that holds a component of the class. */
  static Window waitFor(List<Window> before, String className) throws Exception {
    // Polls every 50 ms for about 10 s, then returns null.
    for (int t = 0; t < 200; t++) {
      answer();
      for (Window w : Window.getWindows())
        if (w.isShowing() && !before.contains(w) && find(w, className) != null) return w;
      Thread.sleep(50);
    }
    return null;
  }

  static void closeNew(List<Window> before) throws Exception {
    now(() -> { for (Window w : Window.getWindows()) if (!before.contains(w)) w.dispose(); });
    // The empty task returns only after the dispose calls above have run on the event thread.
    now(() -> { });
  }

  /** The window itself or a showing component within it whose class has the simple name. */
  static Component find(Component c, String className) {
    // Classes are matched by simple name only. Zero-width components are skipped as not yet laid
    // out.
    if (c.getClass().getSimpleName().equals(className) && c.isShowing() && c.getWidth() > 0) return c;
    if (c instanceof Container)
      for (Component k : ((Container) c).getComponents()) {
        Component f = find(k, className);
        if (f != null) return f;
      }
    return null;
  }

  /** The window's title and the titles of its inner frames. */
  static String titles(Window w) {
    // The window must be a Frame or a Dialog.
    String s = w instanceof Frame ? ((Frame) w).getTitle() : ((Dialog) w).getTitle();
    for (JInternalFrame f : all(w, JInternalFrame.class)) s += "|" + f.getTitle();
    return s;
  }

  static <T> List<T> all(Container c, Class<T> type) {
    List<T> out = new ArrayList<T>();
    for (Component k : c.getComponents()) {
      if (type.isInstance(k)) out.add(type.cast(k));
      // Depth-first, so a container that matches comes before its own matches.
      if (k instanceof Container) out.addAll(all((Container) k, type));
    }
    return out;
  }

  /** A field of o, however declared (the tools keep their parts in non-public fields). */
  static Object field(Object o, String name) throws Exception {
    // getDeclaredField sees only the class's own fields, so superclasses are walked. The field in
    // the most derived class wins.
    for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
      try {
        java.lang.reflect.Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
      } catch (NoSuchFieldException e) { }
    throw new NoSuchFieldException(name);
  }
}
