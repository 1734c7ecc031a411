/*
 * Graph menu; adds nothing to the inherited element-set menu.
 */
package Grapher.geom;

import jv.geom.PgElementSet_Menu;

public class PgGraph_Menu extends PgElementSet_Menu {
}
