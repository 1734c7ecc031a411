package jv.object;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.BitSet;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Base class of most objects of the library. It has a name and a symbol, a set of
 * tag bits, a parent which is informed on updates, a list of update listeners and
 * a list of inspector panels. Inspector panels are found by name: the panel of an
 * object of class <code>A</code> with suffix <code>_IP</code> is an instance of
 * <code>A_IP</code>, or of the panel of the nearest superclass.
 */
public class PsObject implements PsUpdateIf, Cloneable, Serializable {
	/** Number of objects created so far, used to build unique names. */
	private static int		m_numObjects;

	/** Name of the object. */
	protected String			m_name;
	/** Short symbol of the object, e.g. shown besides the name in panels. */
	protected String			m_symbol;
	/** Tag bits. */
	protected BitSet			m_tag;
	/** Parent which receives the update events of this object. */
	protected transient PsUpdateIf	m_parent;
	/** Further objects which receive the update events of this object. */
	protected transient Vector	m_updateListener;
	/** All inspector panels of this object which are kept up to date. */
	protected transient Vector	m_panels;
	/** Named inspector panels. */
	protected transient Hashtable	m_inspector;

	/** Create a new object with a unique default name. */
	public PsObject() {
		// The counter is static, never decreases and is not synchronized. Clones do not run this
		// constructor, so they neither count nor get a new name.
		m_numObjects++;
		m_name = getClass().getName();
		// This gives the simple name plus count, e.g. the fifth object made, if a PsObject, is
		// "PsObject_5". Without a package, lastIndexOf gives -1 and the whole name is kept.
		m_name = m_name.substring(m_name.lastIndexOf('.')+1)+"_"+m_numObjects;
	}

	/** Get the number of objects created so far. */
	public static int getNumObjects() {
		return m_numObjects;
	}

	/** Reset the object. Subclasses reset their data and call super.init(). */
	public void init() {
	}

	public String getName() {
		return m_name;
	}
	public void setName(String name) {
		m_name = name;
	}
	public String getSymbol() {
		return m_symbol;
	}
	public void setSymbol(String symbol) {
		m_symbol = symbol;
	}

	/** Set the tag bit with given index. */
	public void setTag(int tag) {
		if (m_tag == null)
			m_tag = new BitSet();
		// The BitSet is created lazily; a negative index throws IndexOutOfBoundsException.
		m_tag.set(tag);
	}
	/** Clear the tag bit with given index. */
	public void clearTag(int tag) {
		if (m_tag != null)
			m_tag.clear(tag);
	}
	/** Check whether the tag bit with given index is set. */
	public boolean hasTag(int tag) {
		return m_tag != null && m_tag.get(tag);
	}

	public void setParent(PsUpdateIf parent) {
		m_parent = parent;
	}
	public PsUpdateIf getFather() {
		return m_parent;
	}

	/**
	 * Update the object: all inspector panels and update listeners are informed,
	 * then the event is passed on to the parent with this object as source.
	 * An event sent by the parent only refreshes the panels.
	 * @return true if the update was handled.
	 */
	public boolean update(Object event) {
		// Panels are refreshed first, even for events coming from the parent.
		updatePanels(this);
		// Stopping here keeps the event from going back to the parent or to listeners, which would
		// loop.
		if (event != null && event == m_parent)
			return true;
		if (m_updateListener != null) {
			// A snapshot allows listeners to change the list during dispatch. The listener that
			// sent the event is not called back.
			Object [] list = m_updateListener.toArray();
			for (int i=0; i<list.length; i++) {
				if (list[i] != event)
					((PsUpdateIf)list[i]).update(this);
			}
		}
		if (m_parent != null)
			return m_parent.update(this);
		return true;
	}

	/**
	 * Update all inspector panels except the given source, which has caused the change.
	 */
	public void updatePanels(Object source) {
		if (m_panels == null)
			return;
		Object [] list = m_panels.toArray();
		for (int i=0; i<list.length; i++) {
			if (list[i] != source)
				((PsUpdateIf)list[i]).update(this);
		}
	}

	/** Register an object which receives the update events of this object. */
	public void addUpdateListener(PsUpdateIf listener) {
		if (listener == null)
			return;
		if (m_updateListener == null)
			m_updateListener = new Vector();
		if (!m_updateListener.contains(listener))
			m_updateListener.addElement(listener);
	}
	public boolean removeUpdateListener(PsUpdateIf listener) {
		if (m_updateListener == null)
			return false;
		return m_updateListener.removeElement(listener);
	}
	public boolean hasUpdateListener(PsUpdateIf listener) {
		return m_updateListener != null && m_updateListener.contains(listener);
	}

	/**
	 * Create a new inspector panel of class <code>getClass().getName()+suffix</code>,
	 * or of the nearest superclass having such a panel. The panel is registered
	 * for updates, but not stored under a name.
	 * @return the panel, or null if no panel class exists.
	 */
	public PsPanel newInspector(String suffix) {
		Object comp = PsUtil.newInstance(getClass(), suffix);
		// Anything that is not a PsPanel, null included, counts as no inspector.
		if (!(comp instanceof PsPanel)) {
			PsDebug.warning("no inspector "+suffix+" for class "+getClass().getName());
			return null;
		}
		PsPanel panel = (PsPanel)comp;
		// The parent is set before registration and the first update, so the panel can read this
		// object right away.
		panel.setParent(this);
		registerPanel(panel);
		panel.update(this);
		return panel;
	}

	/**
	 * Get the inspector of given name, and create it with given suffix if it does not exist yet.
	 */
	public PsPanel assureInspector(String name, String suffix) {
		PsPanel panel = getInspector(name);
		if (panel != null)
			return panel;
		panel = newInspector(suffix);
		// A failed creation is not stored, so a later call tries again.
		if (panel == null)
			return null;
		if (m_inspector == null)
			m_inspector = new Hashtable();
		m_inspector.put(name, panel);
		return panel;
	}

	/** Store a panel as inspector of given name and make this object its parent. */
	public void addInspector(String name, PsPanel panel) {
		if (name == null || panel == null)
			return;
		if (m_inspector == null)
			m_inspector = new Hashtable();
		// An earlier panel of the same name is replaced in the table but stays in m_panels.
		m_inspector.put(name, panel);
		panel.setParent(this);
		registerPanel(panel);
		panel.update(this);
	}
	public PsPanel getInspector(String name) {
		if (m_inspector == null || name == null)
			return null;
		return (PsPanel)m_inspector.get(name);
	}
	public boolean hasInspector(String name) {
		return getInspector(name) != null;
	}
	/** Remove the inspector of given name, it is no longer updated. */
	public PsPanel removeInspector(String name) {
		if (m_inspector == null || name == null)
			return null;
		PsPanel panel = (PsPanel)m_inspector.remove(name);
		if (panel != null && m_panels != null)
			m_panels.removeElement(panel);
		return panel;
	}
	/** Remove the given inspector panel, it is no longer updated. */
	public boolean removeInspector(PsPanel panel) {
		if (panel == null)
			return false;
		if (m_inspector != null)
			m_inspector.values().remove(panel);
		return m_panels != null && m_panels.removeElement(panel);
	}
	private void registerPanel(PsPanel panel) {
		if (m_panels == null)
			m_panels = new Vector();
		if (!m_panels.contains(panel))
			m_panels.addElement(panel);
	}

	/** Get the info panel of this object, which is created on first request. */
	public PsPanel getInfoPanel() {
		return assureInspector("Info", "_IP");
	}

	/**
	 * Copy name, symbol and tags of given object.
	 */
	public void copy(PsObject object) {
		if (object == null || object == this)
			return;
		m_name = object.m_name;
		m_symbol = object.m_symbol;
		// Tags are copied so the two objects do not share one BitSet. Parent, listeners and panels
		// stay as they are.
		m_tag = object.m_tag == null ? null : (BitSet)object.m_tag.clone();
	}

	/**
	 * Duplicate the object. Tags are copied; parent, listeners and panels are not
	 * taken over.
	 * @return the clone, or null if cloning failed.
	 */
	public Object clone() {
		PsObject obj;
		try {
			// super.clone() is shallow. The tags are copied and the transient links are cleared,
			// so the clone is not wired into the update chain of the original. It keeps the
			// original's name.
			obj = (PsObject)super.clone();
		} catch (CloneNotSupportedException e) {
			PsDebug.warning("clone failed: "+e.toString());
			return null;
		}
		if (m_tag != null)
			obj.m_tag = (BitSet)m_tag.clone();
		obj.m_parent = null;
		obj.m_updateListener = null;
		obj.m_panels = null;
		obj.m_inspector = null;
		return obj;
	}

	/**
	 * Clone an array of objects, element by element. The result has the same component type.
	 */
	public static PsObject[] clone(PsObject[] objects) {
		if (objects == null)
			return null;
		// Array.newInstance keeps the runtime component type, so the result can be cast back to a
		// subclass array; new PsObject[n] could not.
		PsObject [] res = (PsObject[])Array.newInstance(objects.getClass().getComponentType(), objects.length);
		for (int i=0; i<objects.length; i++)
			res[i] = objects[i] == null ? null : (PsObject)objects[i].clone();
		return res;
	}
}
