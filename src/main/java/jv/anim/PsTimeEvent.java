package jv.anim;

/**
 * Event sent by an animation to its time listeners, holding the current time.
 */
public class PsTimeEvent {
	/** Time of the event. */
	protected double	m_time;

	/** Create an event of given time. */
	public PsTimeEvent(double time) {
		// Stored as given, so any double, including a negative time, is kept.
		m_time = time;
	}
	/** Get time of the event. */
	public double getTime() {
		return m_time;
	}
}
