package SelroLin;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test aid: answers the modal option panes the graph tool opens. Each pane's message is recorded
 * and it is given the next queued answer (typed input, a chosen item, or an option number);
 * with no answer queued the pane is closed as cancelled.
 */
class Dialogs extends Thread {
  /**
   * Synchronized because panes are recorded on the event thread while the test thread reads them.
   */
  final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
  /**
   * Guarded by locking the list itself, in both answer and reply.
   */
  final LinkedList<Object> answers = new LinkedList<Object>();
  /**
   * Volatile so the polling thread sees the stop set from the test thread.
   */
  private volatile boolean on = true;
  /**
   * Windows already open now are never closed by disposeNewWindows.
   */
  private final List<Window> before = java.util.Arrays.asList(Window.getWindows());

  static Dialogs open(Object... queued) {
    Dialogs d = new Dialogs();
    Collections.addAll(d.answers, queued);
    // Daemon, so a polling loop left running never keeps the JVM alive.
    d.setDaemon(true);
    d.start();
    return d;
  }

  void answer(Object... queued) {
    synchronized (answers) {
      Collections.addAll(answers, queued);
    }
  }

  /** Ends answering and closes the windows opened since this was made. */
  void disposeNewWindows() {
    on = false;
    for (Window w : Window.getWindows())
      if (!before.contains(w)) w.dispose();
  }

  String last() {
    return messages.isEmpty() ? null : messages.get(messages.size() - 1);
  }

  /** Runs r on the event thread, where the tool's own commands run. */
  static void edt(Runnable r) {
    try {
      SwingUtilities.invokeAndWait(r);
    } catch (java.lang.reflect.InvocationTargetException e) {
      // An Error, including a failed assertion, is rethrown as it is, so the test reports the real
      // failure.
      if (e.getCause() instanceof Error) throw (Error) e.getCause();
      throw new RuntimeException(e.getCause());
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    }
  }

  public void run() {
    while (on) {
      edt(() -> {
        for (Window w : Window.getWindows())
          if (w instanceof JDialog && w.isShowing()) {
            JOptionPane p = find(((JDialog) w).getContentPane());
            // Only a pane with no value yet is answered, so each pane gets one answer although it
            // is polled every 50 ms.
            if (p != null && p.getValue() == JOptionPane.UNINITIALIZED_VALUE) reply(p);
          }
      });
      try {
        // An interrupt is ignored; the loop ends only once on is false.
        Thread.sleep(50);
      } catch (InterruptedException e) {
      }
    }
  }

  private void reply(JOptionPane p) {
    messages.add(text(p.getMessage()));
    Object a;
    synchronized (answers) {
      a = answers.poll();
    }
    // An Integer is set as the chosen option; any other answer goes in as input.
    if (a instanceof Integer) {
      p.setValue(a);
    } else if (p.getWantsInput()) {
      // With nothing queued an input pane is cancelled, and a message pane just gets OK.
      p.setInputValue(a == null ? JOptionPane.UNINITIALIZED_VALUE : a);
      p.setValue(a == null ? JOptionPane.CANCEL_OPTION : JOptionPane.OK_OPTION);
    } else {
      p.setValue(JOptionPane.OK_OPTION);
    }
  }

  private static JOptionPane find(Component c) {
    if (c instanceof JOptionPane) return (JOptionPane) c;
    if (c instanceof Container)
      for (Component k : ((Container) c).getComponents()) {
        JOptionPane p = find(k);
        if (p != null) return p;
      }
    return null;
  }

  static String text(Object m) {
    if (m instanceof Component) {
      StringBuilder s = new StringBuilder();
      collect((Component) m, s);
      return s.toString();
    }
    return String.valueOf(m);
  }

  private static void collect(Component c, StringBuilder s) {
    if (c instanceof JLabel) s.append(((JLabel) c).getText());
    if (c instanceof AbstractButton) s.append(((AbstractButton) c).getText());
    if (c instanceof Container)
      for (Component k : ((Container) c).getComponents()) collect(k, s);
  }
}
