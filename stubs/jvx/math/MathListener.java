// Stand-in for the outside link to a computer algebra program (the MathLink based listener
// base class of the original library; the program and its link are not part of this tree).
// Nothing registers a handler here: getHandler answers null and perform sends nothing.
package jvx.math;

/** Base of listeners which forward events to handlers of an outside maths program. */
public class MathListener {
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
	/** Get the handler of the outside program for given event method; none is registered. */
	public Object getHandler(String method) {
		return null;
	}
	/**
	 * Call a handler of the outside program with given argument. No program is linked here,
	 * so nothing is sent.
	 * @return	false, since no call was made.
	 */
	public boolean perform(Object handler, Object arg) {
		return false;
	}
}
