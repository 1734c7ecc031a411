package jv.anim;

/**
 * Interface of objects which are driven by an animation. The animation calls setTime
 * whenever its time changes.
 */
public interface PsTimeListenerIf {
	/**
	 * Update the state of the object to the time of the event.
	 * @return true if the update succeeded.
	 */
	public boolean setTime(PsTimeEvent timeEvent);
	/** Get the animation driving this object, may be null. */
	public PsAnimation getAnimation();
	/** Set the animation driving this object. */
	public void setAnimation(PsAnimation anim);
	/** Check whether an animation drives this object. */
	public boolean hasAnimation();
}
