package jv.project;

import java.awt.CheckboxMenuItem;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;

import jv.object.PsDebug;
import jv.object.PsObject;
import jv.objectGui.PsMethodMenu;

/**
 * Base class of the method menus of geometries. The menu of a geometry class
 * <code>A</code> is the class <code>A_Menu</code>, see PgGeometry.fillMethodMenu.
 * Menus are identified by their label, items by the label of their menu and their own label.
 * Selecting an item calls <code>applyMethod</code> with the item's label, and then updates the geometry.
 */
public class PgGeometry_Menu extends PsMethodMenu implements ActionListener, ItemListener {
	/** Geometry whose methods are offered. */
	protected PgGeometry		m_geometry;
	/** Viewer which may show panels on behalf of methods, may be null. */
	protected PvViewerIf		m_viewer;

	public PgGeometry_Menu() {
		super();
	}

	/** Initialize the menu for the given geometry. */
	public void init(PsObject parent) {
		super.init(parent);
		// The parent must be a PgGeometry, otherwise the cast throws.
		m_geometry = (PgGeometry)parent;
	}

	/**
	 * Apply the method with given label to the geometry. Subclasses handle their methods and
	 * call this method first.
	 * @return true if the method was handled.
	 */
	public boolean applyMethod(String method) {
		return false;
	}

	public PvViewerIf getViewer() {
		return m_viewer;
	}
	public void setViewer(PvViewerIf viewer) {
		m_viewer = viewer;
	}

	/** Get the menu with given label among the items and their submenus, or null. */
	public Menu getMenu(String name) {
		// Items that are not menus are skipped. The search goes depth first in item order, so if a
		// label is used twice, the earliest menu wins.
		for (Enumeration e=elements(); e.hasMoreElements(); ) {
			Object item = e.nextElement();
			if (item instanceof Menu) {
				Menu menu = findMenu((Menu)item, name);
				if (menu != null)
					return menu;
			}
		}
		return null;
	}
	private static Menu findMenu(Menu menu, String name) {
		// A null name matches a menu whose label is null.
		if (name == null ? menu.getLabel() == null : name.equals(menu.getLabel()))
			return menu;
		for (int i=0; i<menu.getItemCount(); i++) {
			if (menu.getItem(i) instanceof Menu) {
				Menu sub = findMenu((Menu)menu.getItem(i), name);
				if (sub != null)
					return sub;
			}
		}
		return null;
	}
	public boolean hasMenu(String name) {
		return getMenu(name) != null;
	}

	/** Add a top level menu with given label, or return it if it exists. */
	public Menu addMenu(String name) {
		// Submenus are searched too, so a submenu with this name is returned instead of creating a
		// new top-level menu.
		Menu menu = getMenu(name);
		if (menu != null)
			return menu;
		menu = new Menu(name);
		addElement(menu);
		return menu;
	}
	/** Add a submenu with given label into the given menu, or return it if it exists. */
	public Menu addMenu(String parentName, String name) {
		Menu parent = addMenu(parentName);
		// findMenu also matches parent itself, so addMenu("File", "File") returns the "File" menu.
		Menu menu = findMenu(parent, name);
		if (menu != null)
			return menu;
		menu = new Menu(name);
		parent.add(menu);
		return menu;
	}

	/** Get the item with given label in the menu with given label, or null. */
	public MenuItem getMenuItem(String menuName, String label) {
		Menu menu = getMenu(menuName);
		if (menu == null || label == null)
			return null;
		for (int i=0; i<menu.getItemCount(); i++) {
			// Only direct items of the menu are searched, not those of its submenus.
			if (label.equals(menu.getItem(i).getLabel()))
				return menu.getItem(i);
		}
		return null;
	}
	/** Remove the item with given label from the menu with given label. */
	public boolean removeMenuItem(String menuName, String label) {
		MenuItem item = getMenuItem(menuName, label);
		if (item == null)
			return false;
		getMenu(menuName).remove(item);
		return true;
	}

	/** Append an item to the menu with given label, which is created if missing. */
	public MenuItem addMenuItem(String menuName, String label) {
		return insertMenuItem(-1, menuName, label, null);
	}
	/** Append a checkbox item with given state to the menu with given label. */
	public MenuItem addMenuItem(String menuName, String label, boolean state) {
		return insertMenuItem(-1, menuName, label, Boolean.valueOf(state));
	}
	/**
	 * Insert an item at given position into the menu with given label. A position out of range
	 * appends the item. If the state is a Boolean, a checkbox item with this state is made.
	 * If the menu already has an item of this label, that item is returned.
	 */
	public MenuItem insertMenuItem(int pos, String menuName, String label, Object state) {
		// An existing item is returned unchanged, even when state asks for a checkbox or a
		// different state.
		MenuItem item = getMenuItem(menuName, label);
		if (item != null)
			return item;
		Menu menu = addMenu(menuName);
		if (state instanceof Boolean) {
			CheckboxMenuItem cb = new CheckboxMenuItem(label, ((Boolean)state).booleanValue());
			// Checkbox items report through itemStateChanged and plain items through
			// actionPerformed; both lead to apply.
			cb.addItemListener(this);
			item = cb;
		} else {
			item = new MenuItem(label);
			item.addActionListener(this);
		}
		// With three items, pos 3 or -1 appends, and pos 0 inserts first.
		if (pos < 0 || pos >= menu.getItemCount())
			menu.add(item);
		else
			menu.insert(item, pos);
		return item;
	}

	/** Apply the method of a selected item. */
	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		if (source instanceof MenuItem)
			apply(((MenuItem)source).getLabel());
	}
	/** Apply the method of a toggled checkbox item. */
	public void itemStateChanged(ItemEvent event) {
		Object source = event.getSource();
		if (source instanceof MenuItem)
			apply(((MenuItem)source).getLabel());
	}
	private void apply(String label) {
		// What the picked method reports brings up the console, other notices are only held.
		boolean print = PsDebug.isMessage();
		PsDebug.setMessage(true);
		boolean applied = applyMethod(label);
		PsDebug.setMessage(print);
		if (!applied) {
			// An unhandled label only warns, and the geometry is not updated.
			PsDebug.warning("method not applied = "+label);
			return;
		}
		// The geometry is updated only after a handled method.
		if (m_geometry != null)
			m_geometry.update(m_geometry);
	}
}
