package jv.objectGui;

import java.util.Enumeration;
import java.util.Vector;

import jv.object.PsConfig;
import jv.object.PsObject;

/**
 * Base class of method menus of objects. A method menu holds a list of menu items,
 * usually menus with submenus, which are taken into a menu bar or popup menu by the
 * owner of the menu. The menu is built in the language which is current when
 * <code>init</code> is called.
 */
public class PsMethodMenu extends PsObject {
	/** Menu items of this method menu. */
	protected Vector		m_element = new Vector();
	/** Language in which the items were created. */
	protected String		m_language;

	public PsMethodMenu() {
		super();
	}

	/**
	 * Initialize the menu for the given object, whose methods are offered.
	 */
	public void init(PsObject parent) {
		super.init();
		setParent(parent);
		// The language is captured once here; a later change of the configured language leaves it
		// unchanged until init runs again.
		m_language = PsConfig.getLanguage();
	}

	/**
	 * Update the menu items to the state of the object. Default returns true.
	 */
	public boolean update(Object event) {
		return true;
	}

	/** Get the language in which the menu items were created. */
	public String getLanguage() {
		// Before init the field is null, and callers get an empty string instead.
		return m_language == null ? "" : m_language;
	}

	/** Append an item, usually a Menu or MenuItem. */
	public void addElement(Object item) {
		// Null items and items already present are skipped, so each item is listed at most once,
		// in the order of its first addition.
		if (item != null && !m_element.contains(item))
			m_element.addElement(item);
	}
	/** Remove all items. */
	public void removeAllElements() {
		m_element.removeAllElements();
	}
	/** Get all items in their order. */
	public Enumeration elements() {
		return m_element.elements();
	}

	/**
	 * Get the index of a method string within the list of method strings.
	 * @return index, or -1 if not found.
	 */
	public static int getIndexOfMethod(String [] methods, String method) {
		// A null array or null method gives -1 instead of an exception. Null entries never match,
		// because equals is called on method.
		if (methods == null || method == null)
			return -1;
		for (int i=0; i<methods.length; i++) {
			if (method.equals(methods[i]))
				return i;
		}
		return -1;
	}
}
