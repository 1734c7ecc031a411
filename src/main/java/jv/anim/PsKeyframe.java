package jv.anim;

import java.util.Vector;

import jv.object.PsDebug;
import jv.object.PsObject;
import jv.project.PgGeometry;

/**
 * Key frame animation of a geometry. Keys are geometries of the same type given at
 * increasing times. The dynamic geometry, a copy of the first key, shows at each time
 * the linear blend of the two keys around that time.
 */
public class PsKeyframe extends PsObject implements PsTimeListenerIf {
	/** Key geometries, sorted by time. */
	protected Vector			m_key			= new Vector();
	/** Times of the keys, in the order of m_key. */
	protected Vector			m_keyTime	= new Vector();
	/** Geometry showing the current state. */
	protected PgGeometry		m_dynamic;
	/** Current time. */
	protected double			m_time;
	/** Animation driving this key frame animation. */
	protected PsAnimation	m_anim;

	public PsKeyframe() {
		super();
	}

	/**
	 * Add a key geometry at given time; a key at the same time is replaced.
	 * @return	index of the key, or -1 if the geometry has another type than the keys before.
	 */
	public int addKey(PgGeometry geom, double time) {
		if (geom == null) {
			PsDebug.warning("missing geometry");
			return -1;
		}
		if (m_key.size() > 0 && ((PgGeometry)m_key.elementAt(0)).getType() != geom.getType())
			return -1;
		int ind = 0;
		while (ind < m_keyTime.size() && ((Double)m_keyTime.elementAt(ind)).doubleValue() < time)
			ind++;
		if (ind < m_keyTime.size() && ((Double)m_keyTime.elementAt(ind)).doubleValue() == time) {
			m_key.setElementAt(geom, ind);
		} else {
			m_key.insertElementAt(geom, ind);
			m_keyTime.insertElementAt(Double.valueOf(time), ind);
		}
		return ind;
	}
	/** Get the key geometry of given index. */
	public PgGeometry getKey(int ind) {
		return (PgGeometry)m_key.elementAt(ind);
	}
	/** Get time of the key of given index. */
	public double getKeyTime(int ind) {
		return ((Double)m_keyTime.elementAt(ind)).doubleValue();
	}
	/**
	 * Get the geometry showing the animation, created from the first key on first request.
	 * Its parent is this key frame animation.
	 * @return	null if there are no keys.
	 */
	public PgGeometry getDynamic() {
		if (m_dynamic == null) {
			if (m_key.size() == 0) {
				PsDebug.warning("no keys");
				return null;
			}
			m_dynamic = (PgGeometry)((PgGeometry)m_key.elementAt(0)).clone();
			if (m_dynamic == null)
				return null;
			m_dynamic.setParent(this);
			setTime(m_time);
		}
		return m_dynamic;
	}
	/** Get current time. */
	public double getTime() {
		return m_time;
	}
	/** Set the dynamic geometry to the blend of the keys around the given time. */
	public boolean setTime(double time) {
		m_time = time;
		int num = m_key.size();
		if (m_dynamic == null || num == 0)
			return false;
		int i = 0;
		while (i < num-2 && getKeyTime(i+1) <= time)
			i++;
		boolean bOk;
		if (num == 1) {
			bOk = m_dynamic.blend(1., getKey(0), 0., getKey(0));
		} else {
			double t0 = getKeyTime(i), t1 = getKeyTime(i+1);
			double s = t1 > t0 ? (time-t0)/(t1-t0) : 0.;
			s = Math.max(0., Math.min(1., s));
			bOk = m_dynamic.blend(1.-s, getKey(i), s, getKey(i+1));
		}
		m_dynamic.update(m_dynamic);
		return bOk;
	}
	/** Time listener method, sets the time of the event. */
	public boolean setTime(PsTimeEvent timeEvent) {
		return setTime(timeEvent.getTime());
	}
	public PsAnimation getAnimation() {
		return m_anim;
	}
	public void setAnimation(PsAnimation anim) {
		m_anim = anim;
	}
	public boolean hasAnimation() {
		return m_anim != null;
	}
}
