package jvx.math;

import jv.anim.PsAnimation;
import jv.anim.PsTimeEvent;
import jv.anim.PsTimeListenerIf;

/**
 * The job of this PsTimeListenerIf is to convert time events into
 * setTime calls for attached objects like a Mathematica application.
 * 
 * @see		PjMathematica
 * @see		MathListener
 */
public class MathTimerListener extends MathListener implements PsTimeListenerIf {
	protected PsAnimation m_anim = null;

	/**
	* Receive notification of time change.
	* @param ev time event carrying the new time.
	*/
	public boolean setTime(PsTimeEvent ev) {
		// The time is boxed as a Double so it can go through perform's generic argument; the
		// result of the handler is not consulted.
		perform(getHandler("setTime"), new Double(ev.getTime()));
		return true;
	}

	/**
	* Accessor methods
	*/
	public PsAnimation getAnimation() {
		return m_anim;
	}

	/**
	* Accessor methods
	*/
	public void setAnimation(PsAnimation ani) {
		m_anim = ani;
	}

	/**
	* Accessor methods
	*/
	public boolean hasAnimation() {
		// True once setAnimation was given a non-null animation.
		if (m_anim != null)
			return true;
		return false;
	}
}
