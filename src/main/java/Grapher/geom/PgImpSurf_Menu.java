package Grapher.geom;

import jv.geom.PgElementSet_Menu;

/**
 * Styled menu for <CODE>PgImpSurf</CODE> containing menu operation
 * for the implicit surface function.
 *
 */
public class PgImpSurf_Menu extends PgElementSet_Menu {
}
