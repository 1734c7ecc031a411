package jvx.math;

import jv.object.PsUpdateIf;

/**
 * The job of this PsUpdateIf is to convert JavaView update messages into Mathematica update callbacks.
 * Each new callback from JavaView will spawn a thread to perform the Mathematica method call.
 * If a Mathematica callback is already in progress, the new event will be queued
 * until the old event is complete. If this implementation is not appropriate, extend this class
 * and override the run() method.
 * 
 * @see		PjMathematica
 * @see		MathListener
 */
public class MathUpdateListener extends MathListener implements PsUpdateIf, Runnable {
	// 'father' of this updater, notified after each handled event (can be null)
	protected PsUpdateIf m_parent;

	// Thread spawned to handle JavaView messages
	private Thread m_thread = null;

	// m_event is the event being processed, m_nextEvent is the next in the queue
	private Object m_event, m_nextEvent;

	// Accessor for the 'father' of this updater(can be null)
	public void setParent(PsUpdateIf obj) {
		m_parent = obj;
	}

	public PsUpdateIf getFather() {
		return m_parent;
	}

	/*
	 * Allocate a thread to handle this new update() call, if a thread is not
	 * currently running.  If a thread is currently running, set a pointer to
	 * the passed event so it will be processed as soon as the original thread
	 * is finished.
	 */
	public boolean update(Object ev) {
		// A busy thread keeps only the latest event: each call overwrites m_nextEvent, so
		// intermediate events are discarded and at most one waits.
		if (m_thread != null) {
			m_nextEvent = ev;
			return true;
		}
		m_event = ev;
		m_thread = new Thread(this, "JavaView: Mathematica Calculation");
		m_thread.setPriority(Thread.MIN_PRIORITY);
		m_thread.start();
		return true;
	}

	/**
	* Perform the update on Mathematica for the current event and any event queued meanwhile.
	* This method will be run in its own thread.
	*/
	public void run() {
		// Loops until no event was queued during the last call, so one thread handles the current
		// event and the newest one that arrived meanwhile.
		while (m_event != null) {
			// perform the update
			perform(getHandler("update"), m_event);
			// The parent is notified with this listener as the source after every handled event,
			// not once per thread.
			if (m_parent != null) {
				// update the parent as well
				m_parent.update(this);
			}
			// check if an update arrived while we were busy
			m_event = m_nextEvent;
			m_nextEvent = null;
		}
		// Clearing m_thread last lets the next update start a new thread; an event stored in
		// m_nextEvent after the loop test but before this line is not processed.
		m_thread = null;
	}
}
