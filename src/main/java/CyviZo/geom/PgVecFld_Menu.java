package CyviZo.geom;

import jv.geom.PgPointSet_Menu;

/**
 * Create a menu for a Vector Field geometry for jvx.
 */
public class PgVecFld_Menu extends PgPointSet_Menu {
}
