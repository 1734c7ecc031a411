package jv.object;

/**
 * Interface of objects which take part in the update mechanism: a child
 * informs its parent about changes by calling <code>update(Object)</code>
 * on the father it was given through <code>setParent</code>.
 */
public interface PsUpdateIf {
	/** Handle an update sent by the given object, or by a child. Return true if handled. */
	public boolean update(Object event);
	/** Set the parent which will receive update events of this object. */
	public void setParent(PsUpdateIf parent);
	/** Get the parent which receives update events of this object. */
	public PsUpdateIf getFather();
}
