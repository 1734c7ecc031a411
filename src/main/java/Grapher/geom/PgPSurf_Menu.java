package Grapher.geom;

import jv.geom.PgElementSet_Menu;

/**
 * Styled menu for <CODE>PgPSurf</CODE> containing menu operation
 * for the parametric surface function.
 *
 */
public class PgPSurf_Menu extends PgElementSet_Menu {
}
