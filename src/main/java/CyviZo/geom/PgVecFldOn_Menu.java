package CyviZo.geom;

import jv.project.PgGeometry_Menu;

/**
 * On - Create a menu for a vector field geometry for jvx.
 */
public class PgVecFldOn_Menu extends PgGeometry_Menu {
}
