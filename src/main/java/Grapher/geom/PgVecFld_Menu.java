/*
 * Declares an empty menu class that inherits everything from PgPointSet_Menu.
 */
package Grapher.geom;

import jv.geom.PgPointSet_Menu;

public class PgVecFld_Menu extends PgPointSet_Menu {
}
