package TelbeRix;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import Spreadsheet.DataFrame;

/** Test support: runs actions on the event thread and answers the column and data-set dialogs. */
public class Gui {

	/** Runs r later on the event thread (it may open a modal dialog). */
	public static void later(Runnable r) {
		// invokeLater returns at once, so the test thread stays free to answer the dialog.
		SwingUtilities.invokeLater(r);
	}

	public static void now(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** Waits for a dialog, selects the given items in its lists (by text; null keeps the default) and presses OK. */
	public static void answer(final String... items) throws Exception {
		// Takes the first showing JDialog in Window.getWindows() order.
		final JDialog d = (JDialog) waitFor(JDialog.class, null);
		now(new Runnable() {
			public void run() {
				List<JList> lists = all(d, JList.class);
				// Items pair with the dialog's lists in component order. Surplus items or lists
				// are ignored.
				for (int i = 0; i < items.length && i < lists.size(); i++) {
					if (items[i] == null) continue;
					JList l = lists.get(i);
					int k = -1;
					for (int j = 0; j < l.getModel().getSize(); j++)
						if (l.getModel().getElementAt(j).toString().trim().equals(items[i])) k = j;
					// Thrown on the event thread, so invokeAndWait reports it wrapped in an
					// InvocationTargetException.
					if (k < 0) throw new IllegalArgumentException(items[i]);
					l.setSelectedIndex(k);
				}
				// Only the first OK button is pressed. Without one, the dialog stays open.
				for (AbstractButton b : all(d, AbstractButton.class))
					if ("OK".equals(b.getText())) { b.doClick(); return; }
			}
		});
	}

	/** Answers dialogs with their defaults until a window of the type (title containing title) shows. */
	public static Window until(Class<?> type, String title) throws Exception {
		// Polls every 50 ms for about 10 s before failing.
		for (int t = 0; t < 200; t++) {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && type.isInstance(w) && (title == null || title(w).contains(title)))
					return w;
				// answer() with no items keeps each list's default selection.
				if (w.isShowing() && w instanceof JDialog) answer();
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no window " + type.getSimpleName() + " " + title);
	}

	/** Waits up to 10 s for a showing window of the type whose title contains title (or any). */
	public static Window waitFor(Class<?> type, String title) throws Exception {
		for (int t = 0; t < 200; t++) {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && type.isInstance(w) && (title == null || title(w).contains(title)))
					return w;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no window " + type.getSimpleName() + " " + title);
	}

	private static String title(Window w) {
		// Windows that are neither a Frame nor a Dialog count as having an empty title.
		return w instanceof java.awt.Frame ? ((java.awt.Frame) w).getTitle()
			: w instanceof java.awt.Dialog ? ((java.awt.Dialog) w).getTitle() : "";
	}

	public static DataFrame lastDataFrame() throws Exception {
		// The last showing DataFrame in Window.getWindows() order, or null if none shows.
		DataFrame f = null;
		for (Window w : Window.getWindows())
			if (w instanceof DataFrame && w.isShowing()) f = (DataFrame) w;
		return f;
	}

	public static <T> List<T> all(Container c, Class<T> type) {
		List<T> out = new ArrayList<T>();
		for (Component k : c.getComponents()) {
			if (type.isInstance(k)) out.add(type.cast(k));
			if (k instanceof Container) out.addAll(all((Container) k, type));
		}
		return out;
	}

	/** The menu item of the bar (in menus and submenus) whose text starts with text, or null. */
	public static JMenuItem item(JMenuBar bar, String text) {
		List<Component> items = new ArrayList<Component>();
		for (int i = 0; i < bar.getMenuCount(); i++) items.add(bar.getMenu(i));
		// The list grows while it is walked, giving a breadth-first search; an index loop avoids a
		// ConcurrentModificationException.
		for (int i = 0; i < items.size(); i++) {
			if (((JMenuItem) items.get(i)).getText().startsWith(text)) return (JMenuItem) items.get(i);
			if (items.get(i) instanceof JMenu)
				for (Component c : ((JMenu) items.get(i)).getMenuComponents())
					if (c instanceof JMenuItem) items.add(c);
		}
		return null;
	}

	/** Closes every window, so each test starts clean. */
	public static void closeAll() throws Exception {
		now(new Runnable() {
			public void run() {
				// Hidden windows are disposed as well.
				for (Window w : Window.getWindows()) w.dispose();
			}
		});
	}
}
