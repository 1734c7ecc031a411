package CyviZo.geom;

import jv.geom.PgElementSet_Menu;

/**
 * A class to display the menu of a graphics window.
 */
public class PgImpSurf_Menu extends PgElementSet_Menu {

}
