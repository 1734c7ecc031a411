package CyviZo.geom;

import jvx.geom.PgPolygonSet_Menu;

/**
 * Create a menu for a piecewise function for jvx.
 */
public class PgPiecewise_Menu extends PgPolygonSet_Menu{
}
