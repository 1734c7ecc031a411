package Grapher.geom;

import jvx.geom.PgPolygon_Menu;

/**
 * Styled menu for <CODE>PgPCurve</CODE> containing menu operation
 * for the polygon.
 *
 */
public class PgPCurve_Menu extends PgPolygon_Menu {
}
