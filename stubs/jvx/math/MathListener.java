// Stand-in for the outside link to a computer algebra program (the MathLink based listener
// base class of the original library; the program and its link are not part of this tree).
// Handlers can be registered by name, but without a link no call reaches an outside program:
// perform only reports that nothing was sent.
package jvx.math;

import java.util.Hashtable;

import jv.object.PsDebug;

/** Base of listeners which forward events to handlers of an outside maths program. */
public class MathListener {
	/** Handlers of the outside program, by name of the event method. */
	protected Hashtable	m_handler	= new Hashtable();
	/** Name of the listener. */
	protected String		m_name		= "MathListener";

	/** Name of the listener. */
	public String getName() {
		return m_name;
	}
	/** Set name of the listener. */
	public void setName(String name) {
		m_name = name;
	}
	/** Register the handler of the outside program for given event method. */
	public void setHandler(String method, Object handler) {
		if (handler == null)
			m_handler.remove(method);
		else
			m_handler.put(method, handler);
	}
	/** Get the handler registered for given event method, or null. */
	public Object getHandler(String method) {
		return method == null ? null : m_handler.get(method);
	}
	/**
	 * Call a handler of the outside program with given argument. No program is linked here,
	 * so nothing is sent.
	 * @return	false, since no call was made.
	 */
	public boolean perform(Object handler, Object arg) {
		if (handler != null)
			PsDebug.message("no link to outside program, handler not called: "+handler);
		return false;
	}
}
