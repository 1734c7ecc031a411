package jv.anim;

import java.util.Vector;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsDialog;
import jv.object.PsObject;

/**
 * Animation of objects over a time interval. A timer thread advances the time by a fixed
 * increment per step and sends the new time to all registered time listeners through
 * their setTime method. At the end of the interval the animation stops, starts again, or
 * runs backwards, depending on the repeat mode. The info panel PsAnimation_IP controls the
 * animation; getAnimationPanel shows it in a dialog.
 */
public class PsAnimation extends PsObject implements Runnable {
	/** Repeat mode: stop at the end of the interval. */
	public static final int	REPEAT_NONE		= 0;
	/** Repeat mode: start again at the beginning of the interval. */
	public static final int	REPEAT_LOOP		= 1;
	/** Repeat mode: run back and forth. */
	public static final int	REPEAT_SWING	= 2;
	/** Speed type: each step advances the time by the line increment. */
	public static final int	SPEED_LINE		= 0;
	/** Speed type: each step advances the time by the page increment. */
	public static final int	SPEED_PAGE		= 1;

	/** Registered time listeners. */
	protected Vector		m_listener		= new Vector();
	/** Current time. */
	protected double		m_time;
	/** Start of the time interval. */
	protected double		m_minTime		= 0.;
	/** End of the time interval. */
	protected double		m_maxTime		= 100.;
	/** Small time step. */
	protected double		m_lineIncr		= 1.;
	/** Large time step. */
	protected double		m_pageIncr		= 10.;
	/** Repeat mode, one of REPEAT_NONE, REPEAT_LOOP, REPEAT_SWING. */
	protected int			m_repeat			= REPEAT_NONE;
	/** Speed type, one of SPEED_LINE, SPEED_PAGE. */
	protected int			m_speedType		= SPEED_LINE;
	/** Delay between two steps in milliseconds. */
	protected long			m_delay			= 50;
	/** Direction of time, +1 or -1. */
	protected int			m_direction		= 1;
	/** If true then start() returns only after the animation has stopped. */
	protected boolean		m_bModal			= false;
	/** Whether keys may control the animation in its panel. */
	protected boolean		m_bEnableKeys		= false;
	/** Thread running the animation, null if stopped. */
	protected transient Thread	m_thread;
	/** Dialog showing the info panel. */
	protected transient PsDialog	m_dialog;

	/** Create an animation over the interval [0,100]. */
	public PsAnimation() {
		super();
		setName("Animation");
		m_time = m_minTime;
	}

	/** Register an object to be informed about time changes; it gets this as its animation. */
	public void addTimeListener(PsTimeListenerIf listener) {
		if (listener == null) {
			PsDebug.warning("missing listener");
			return;
		}
		if (!m_listener.contains(listener))
			m_listener.addElement(listener);
		listener.setAnimation(this);
	}
	/** Unregister a time listener. */
	public boolean removeTimeListener(PsTimeListenerIf listener) {
		return m_listener.removeElement(listener);
	}

	/** Get current time. */
	public double getTime() {
		return m_time;
	}
	/** Set current time, clamped to the interval, and inform all listeners. */
	public void setTime(double time) {
		m_time = Math.max(m_minTime, Math.min(m_maxTime, time));
		fireTime();
	}
	/** Send the current time to all listeners and update the panels. */
	protected void fireTime() {
		Object[] list = m_listener.toArray();
		PsTimeEvent event = new PsTimeEvent(m_time);
		for (int i=0; i<list.length; i++)
			((PsTimeListenerIf)list[i]).setTime(event);
		updatePanels(this);
	}
	/** Get start of the time interval. */
	public double getMinTime() {
		return m_minTime;
	}
	/** Get end of the time interval. */
	public double getMaxTime() {
		return m_maxTime;
	}
	/** Get small time step. */
	public double getLineIncr() {
		return m_lineIncr;
	}
	/** Get large time step. */
	public double getPageIncr() {
		return m_pageIncr;
	}
	/** Set the time interval; the current time is moved into it. */
	public void setTimeInterval(double min, double max) {
		if (max < min) {
			double t = min; min = max; max = t;
		}
		m_minTime = min;
		m_maxTime = max;
		if (m_time < min || m_time > max)
			m_time = Math.max(min, Math.min(max, m_time));
		updatePanels(this);
	}
	/** Set the time interval and the small and large time steps. */
	public void setTimeInterval(double min, double max, double lineIncr, double pageIncr) {
		if (lineIncr > 0. && !Double.isInfinite(lineIncr))
			m_lineIncr = lineIncr;
		if (pageIncr > 0. && !Double.isInfinite(pageIncr))
			m_pageIncr = pageIncr;
		setTimeInterval(min, max);
	}
	/** Get repeat mode. */
	public int getRepeat() {
		return m_repeat;
	}
	/** Set repeat mode, one of REPEAT_NONE, REPEAT_LOOP, REPEAT_SWING. */
	public void setRepeat(int repeat) {
		m_repeat = repeat;
		updatePanels(this);
	}
	/** Set speed type, one of SPEED_LINE, SPEED_PAGE. */
	public void setSpeedType(int type) {
		m_speedType = type;
		updatePanels(this);
	}
	/** If modal then start() runs the animation in the calling thread and returns at its end. */
	public void setModal(boolean flag) {
		m_bModal = flag;
	}
	/** Check whether keys may control the animation. */
	public boolean isEnabledKeys() {
		return m_bEnableKeys;
	}
	/** Allow keys to control the animation in its panel. */
	public void enableKeys(boolean flag) {
		m_bEnableKeys = flag;
		updatePanels(this);
	}

	/** Check whether the animation is running. */
	public boolean isRunning() {
		return m_thread != null;
	}
	/**
	 * Start the animation. Starting at the end of a non repeating interval restarts it at
	 * its beginning. A modal animation returns only after it has stopped.
	 */
	public void start() {
		synchronized (this) {
			if (m_thread != null)
				return;
			if (m_repeat == REPEAT_NONE && m_time >= m_maxTime) {
				m_time = m_minTime;
				m_direction = 1;
			}
			m_thread = m_bModal ? Thread.currentThread() : new Thread(this, getName());
		}
		updatePanels(this);
		if (m_bModal)
			run();
		else
			m_thread.start();
	}
	/** Stop the animation. */
	public void stop() {
		Thread thread;
		synchronized (this) {
			thread = m_thread;
			m_thread = null;
			notifyAll();
		}
		if (thread != null)
			updatePanels(this);
	}
	/** Advance the time by one step in the current direction, respecting the repeat mode. */
	public void step() {
		step(m_direction*(m_speedType == SPEED_PAGE ? m_pageIncr : m_lineIncr));
	}
	/**
	 * Advance the time by incr. At the interval ends a non repeating animation stops,
	 * a looping one starts again, a swinging one turns around.
	 * @return	false if the animation reached the end of a non repeating interval.
	 */
	protected boolean step(double incr) {
		double t = m_time+incr;
		boolean bGoOn = true;
		if (t > m_maxTime || t < m_minTime) {
			switch (m_repeat) {
			case REPEAT_LOOP:
				t = incr > 0. ? m_minTime : m_maxTime;
				break;
			case REPEAT_SWING:
				// reflect at the end of the interval and run back
				m_direction = -m_direction;
				t = incr > 0. ? 2.*m_maxTime-t : 2.*m_minTime-t;
				t = Math.max(m_minTime, Math.min(m_maxTime, t));
				break;
			default:
				t = incr > 0. ? m_maxTime : m_minTime;
				bGoOn = false;
				if (t == m_time)
					return false;
			}
		}
		m_time = t;
		fireTime();
		return bGoOn;
	}
	/** Run the animation until it is stopped or reaches the end of a non repeating interval. */
	public void run() {
		Thread me = Thread.currentThread();
		while (m_thread == me) {
			if (!step(m_direction*(m_speedType == SPEED_PAGE ? m_pageIncr : m_lineIncr)))
				break;
			synchronized (this) {
				if (m_thread != me)
					break;
				try {
					if (m_delay > 0)
						wait(m_delay);
				} catch (InterruptedException e) {
					break;
				}
			}
		}
		synchronized (this) {
			if (m_thread == me)
				m_thread = null;
		}
		updatePanels(this);
	}

	/** Check whether the dialog with the animation panel exists. */
	public boolean hasAnimationPanel() {
		return m_dialog != null;
	}
	/** Get the dialog showing the info panel of the animation; it is created on first request. */
	public PsDialog getAnimationPanel() {
		if (m_dialog == null) {
			m_dialog = new PsDialog(PsConfig.getFrame(), getName(), false);
			m_dialog.add(getInfoPanel());
			m_dialog.pack();
		}
		return m_dialog;
	}
}
