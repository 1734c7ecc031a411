package CyviZo.geom;

import jvx.geom.PgPolygon_Menu;

/**
* A class to display the menu of a graphics window.
*/
public class PgGraph_Menu extends PgPolygon_Menu {

}
