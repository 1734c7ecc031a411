package jv.object;

import java.util.Stack;

/**
 * Debug output of the library: warnings, errors, messages, status line,
 * timing and memory. All methods are static.
 */
public final class PsDebug {
	/** Whether messages are printed. */
	private static boolean		m_bMessage		= false;
	/** Stack of status strings, top is the current status. */
	private static final Stack	m_status			= new Stack();
	/** Time when timing was initialized. */
	private static long			m_timeInit		= System.currentTimeMillis();
	/** Time of last call to getTimeIncr(). */
	private static long			m_timeLast		= m_timeInit;

	private PsDebug() {}

	/** Name of the calling method, for the output. */
	private static String caller() {
		StackTraceElement[] st = new Throwable().getStackTrace();
		if (st.length < 3)
			return "";
		return st[2].getClassName()+"."+st[2].getMethodName()+"(): ";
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
	/** Print a message if messages are switched on. */
	public static void message(String msg) {
		message(msg, true);
	}
	/**
	 * Print a message if messages are switched on.
	 * @param	bShowCaller	prefix the message with the calling method
	 */
	public static void message(String msg, boolean bShowCaller) {
		if (!m_bMessage)
			return;
		System.out.println(bShowCaller ? caller()+msg : msg);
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
		synchronized (m_status) {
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
			if (!m_status.isEmpty())
				m_status.pop();
			m_status.push(msg==null ? "" : msg);
		}
	}
	/** Current status message, or null. */
	public static String getStatus() {
		synchronized (m_status) {
			return m_status.isEmpty() ? null : (String)m_status.peek();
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
