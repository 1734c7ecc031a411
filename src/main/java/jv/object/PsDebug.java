package jv.object;

import java.awt.Frame;
import java.awt.TextArea;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Stack;

/**
 * Debug output of the library: warnings, errors, messages, status line,
 * timing and memory. All methods are static. Messages are held for the console
 * window; when messages are switched on they are printed and bring the console up.
 */
public final class PsDebug {
	/** Whether messages are printed and bring up the console, on while a picked method runs. */
	private static boolean		m_bMessage		= false;
	/** Messages so far, shown in the console window. */
	private static final StringBuffer	m_messages	= new StringBuffer();
	/** Console window and its text, made by showConsole(). */
	private static Frame			m_console;
	private static TextArea		m_consoleText;
	/** Stack of status strings, top is the current status. */
	private static final Stack	m_status			= new Stack();
	/** Time when timing was initialized. */
	private static long			m_timeInit		= System.currentTimeMillis();
	/** Time of last call to getTimeIncr(). */
	private static long			m_timeLast		= m_timeInit;

	private PsDebug() {}

	/** Name of the calling method outside this class, for the output. */
	private static String caller() {
		// Index 0 is caller() itself.
		StackTraceElement[] st = new Throwable().getStackTrace();
		int i = 1;
		// All frames of PsDebug are skipped, so message(msg) -> message(msg, true) -> caller()
		// still names the outside method. Without such a frame the prefix is empty.
		while (i < st.length && st[i].getClassName().equals(PsDebug.class.getName()))
			i++;
		if (i >= st.length)
			return "";
		return st[i].getClassName()+"."+st[i].getMethodName()+"(): ";
	}
	/** Print a warning. */
	public static void warning(String msg) {
		System.err.println("Warning: "+caller()+msg);
	}
	/** Print a warning about an object. */
	public static void warning(Object msg, Object obj) {
		System.err.println("Warning: "+caller()+msg+(obj==null ? "" : "\n\tobject = "+objName(obj)));
	}
	/** Print an error. */
	public static void error(String msg) {
		System.err.println("Error: "+caller()+msg);
	}
	/** Print an error about an object. */
	public static void error(String msg, Object obj) {
		System.err.println("Error: "+caller()+msg+(obj==null ? "" : "\n\tobject = "+objName(obj)));
	}
	private static String objName(Object obj) {
		return obj.getClass().getName();
	}
	/** Hold a message for the console, and print and show it if messages are switched on. */
	public static void message(String msg) {
		message(msg, true);
	}
	/**
	 * Hold a message for the console, and print and show it if messages are switched on.
	 * @param	bShowCaller	prefix the message with the calling method
	 */
	public static void message(String msg, boolean bShowCaller) {
		String line = (bShowCaller ? caller()+msg : msg)+"\n";
		// Messages are kept even while printing is off, and are never cleared here, so a later
		// showConsole() shows all of them.
		m_messages.append(line);
		// Once the console exists its text is kept up to date as well.
		if (m_consoleText != null)
			m_consoleText.append(line);
		if (!m_bMessage)
			return;
		System.out.print(line);
		showConsole();
	}
	/** Show the console window with the messages so far; it does not take the focus. */
	public static void showConsole() {
		// The window is made once. Closing only hides it, so m_console stays set and is reused.
		if (m_console == null) {
			m_consoleText = new TextArea(m_messages.toString(), 20, 70);
			m_consoleText.setEditable(false);
			m_console = new Frame(PsConfig.getMessage(21167));
			m_console.add(m_consoleText);
			m_console.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) { m_console.setVisible(false); }
			});
			m_console.setAutoRequestFocus(false);
			m_console.pack();
		}
		// It shows the last messages, e.g. what a picked method just reported.
		m_consoleText.setCaretPosition(m_messages.length());
		m_console.setVisible(true);
		m_console.toFront();
	}
	public static boolean isMessage() { return m_bMessage; }
	public static void setMessage(boolean flag) { m_bMessage = flag; }

	/** Push a status message; it stays until popStatus(). */
	public static void pushStatus(String msg) {
		pushStatus(msg, 0);
	}
	/**
	 * Push a status message.
	 * @param	level	importance of the message, levels above zero are also shown as message
	 */
	public static void pushStatus(String msg, int level) {
		// Only the status stack is synchronized; the message buffer and timing fields are not.
		synchronized (m_status) {
			// Null is stored as "", so popStatus() returns null only on an empty stack.
			m_status.push(msg==null ? "" : msg);
		}
		if (level > 0)
			message(msg, false);
	}
	/** Remove the current status message and return it. */
	public static String popStatus() {
		synchronized (m_status) {
			if (m_status.isEmpty())
				return null;
			return (String)m_status.pop();
		}
	}
	/** Replace the current status message. */
	public static void showStatus(String msg) {
		synchronized (m_status) {
			// On an empty stack this just pushes, so showStatus() also works as the first status.
			if (!m_status.isEmpty())
				m_status.pop();
			m_status.push(msg==null ? "" : msg);
		}
	}

	/** Start timing. */
	public static void initTime() {
		m_timeInit = System.currentTimeMillis();
		m_timeLast = m_timeInit;
	}
	/** Milliseconds since last call of getTimeIncr() or initTime(). */
	public static long getTimeIncr() {
		long t = System.currentTimeMillis();
		// The first call measures from initTime() or, without it, from class loading.
		long incr = t-m_timeLast;
		m_timeLast = t;
		return incr;
	}
	/** Milliseconds since initTime(). */
	public static long getTimeUsed() {
		return System.currentTimeMillis()-m_timeInit;
	}
	/** Free memory in bytes. */
	public static long getMemoryTotal() {
		return Runtime.getRuntime().freeMemory();
	}
	/** Report running out of memory. */
	public static void outOfMemory(OutOfMemoryError e) {
		Runtime rt = Runtime.getRuntime();
		System.err.println("Error: "+caller()+"out of memory, free = "+rt.freeMemory()
								 +", total = "+rt.totalMemory()+", max = "+rt.maxMemory()
								 +(e==null||e.getMessage()==null ? "" : ", "+e.getMessage()));
	}
}
