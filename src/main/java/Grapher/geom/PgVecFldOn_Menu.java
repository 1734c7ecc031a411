/*
 * Declares an empty menu class that inherits everything from PgGeometry_Menu.
 */
package Grapher.geom;

import jv.project.PgGeometry_Menu;

public class PgVecFldOn_Menu extends PgGeometry_Menu {
}
