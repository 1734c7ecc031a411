package jvx.math;

import jv.project.PvCameraEvent;
import jv.project.PvCameraListenerIf;

/**
 * The job of this PvCameraListenerIf is to convert camera callbacks into Mathematica method
 * calls. Each camera event will spawn a thread to perform the Mathematica method call.
 * Unimplemented callbacks in the Mathematica code will be ignored.
 * 
 * @see	PjMathematica
 * @see	MathListener
 */
public class MathCameraListener extends MathListener implements PvCameraListenerIf, Runnable
{
	protected Thread m_thread;
	protected String m_currentMethod;
	protected PvCameraEvent m_currentEvent;

	/**
	* Perform camera drag operation.
	*/
	public void dragCamera(PvCameraEvent ev)
	{
		// While a handler thread is still running, further drag or pick events are dropped, not
		// queued; only the first event of a burst reaches Mathematica.
		if (m_thread != null) {
			return;
		}
		m_currentMethod = "dragCamera";
		m_currentEvent = ev;
		m_thread = new Thread(this, "JavaView: camera event handling");
		m_thread.setPriority(Thread.NORM_PRIORITY);
		m_thread.start();
	}

	/**
	* Perform camera pick operation.
	*/
	public void pickCamera(PvCameraEvent ev)
	{
		if (m_thread != null) {
			return;
		}
		m_currentMethod = "pickCamera";
		m_currentEvent = ev;
		m_thread = new Thread(this, "JavaView: camera event handling");
		m_thread.setPriority(Thread.NORM_PRIORITY);
		m_thread.start();
	}

	/**
	* Run call.
	*/
	public void run()
	{
		// Clearing m_thread only after perform returns is what lets the next drag or pick start a
		// new thread; if perform throws, m_thread stays set and later events are ignored.
		perform(getHandler(m_currentMethod), m_currentEvent);
		m_thread = null;
	}
}
