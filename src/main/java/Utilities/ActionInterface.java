/*
 * Callback through which menus, toolbars and frames send an integer command code and a name to a
 * component.
 */
package Utilities;

public interface ActionInterface {

	public abstract void go(int i, String s);
}
