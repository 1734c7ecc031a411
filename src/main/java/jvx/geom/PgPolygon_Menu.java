package jvx.geom;

import java.util.Enumeration;

import jv.geom.PgPolygon;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.objectGui.PsMethodMenu;
import jv.project.PvDisplayIf;
import jv.project.PvViewerIf;

import jvx.curve.PgTube;
import jvx.project.PjWorkshop_Dialog;

/**
 * PgPolygon_Menu: Appliaction and display in web browser,
 * applications such as PvViewer or PvViewerApplet.
 *
 * @see		PgPolygonSet_Menu
 * @see		PgPolygon
 */
public class PgPolygon_Menu extends PgPointSet_Menu {

	/**
	 * Constant representing the refine mesh method.
	 */
	public static final int MTHD_RESOLUTION			= 0;

	/**
	 * Constant representing the create tube method.
	 */
	public static final int MTHD_GET_TUBE			= MTHD_RESOLUTION +1;

	/**
	 * String array defining the names of the available display methods for
	 * global PgPolygon.
	 */
	public String[] m_polygonMethod = {
		PsConfig.getMessage(51063),		//"Refine Line",
		PsConfig.getMessage(51061),		//"Create Tube along Polygon Line",
	};

	/**
	 * Work Polygon.
	 */
	protected	PgPolygon	m_polygon;

	/**
	 * Constructor.
	 */
	public PgPolygon_Menu() {
		super();
	}

	/**
	 * Apply methods to associated geometry.
	 * Evaluate xmethod to determine method.
	 */
	public boolean applyMethod(String strMethod) {
		// Point set methods are tried first, and only a string unknown to them reaches the polygon
		// list.
		if (super.applyMethod(strMethod)) {
			return true;
		}
		PgPolygon geom = m_polygon;
		// Enumerate the displays of this geometry.
		Enumeration e = geom.getDisplayList().elements();
		PgTube tube;
		PvDisplayIf display		= null;
		PvViewerIf mainViewer	= getViewer();
		if (mainViewer == null) {
			PsDebug.warning("missing viewer");
		} else {
			display = mainViewer.getDisplay();
		}

		switch (PsMethodMenu.getIndexOfMethod(m_polygonMethod, strMethod)) {
			case MTHD_RESOLUTION:
				PwRefinePolygon work = new PwRefinePolygon();
				work.setGeometry(m_polygon);
				work.setDisplay(display);
					// Construct a workshop dialog, no modal windows
					PjWorkshop_Dialog dialog = new PjWorkshop_Dialog(false);
					dialog.setParent(work);
					dialog.update(work);
					dialog.setVisible(true);
				break;
			case MTHD_GET_TUBE:
				tube = new PgTube(m_polygon.getDimOfVertices());
				tube.setName(PsConfig.getMessage(45000)+" "+m_polygon.getName());
				tube.setPolygon(m_polygon);
				PvDisplayIf group;
				// The tube joins each display that already contains the polygon; the viewer's
				// current display also selects it.
				while (e.hasMoreElements()) {
					group = (PvDisplayIf)e.nextElement();
					if (group.containsGeometry(m_polygon)) {
						group.addGeometry(tube);
						group.update(group);
					}
				}
				if (display == null) {
					PsDebug.warning("missing display");
				} else {
					display.selectGeometry(tube);
				}
				if (mainViewer != null) {
					// 17 is passed through unchanged to showPanel.
					mainViewer.showPanel(17);
				}
				break;

			case -1:
				return false;
		default:
				PsDebug.warning("xmethod string = "+strMethod+" does not match a constant");
				return false;
		}
	return true;
	}

	/**
	 * Initialize menu entries.
	 */
	public void init(PsObject object) {
		super.init(object);
		m_polygon = (PgPolygon)object;

		// Add global menu items.
		String menuName;

		// add menu to XViewer
		menuName = PsConfig.getMessage(21110);	//"View"
			addMenu(menuName);
			addMenuItem(menuName, m_polygonMethod[MTHD_GET_TUBE]);
			addMenuItem(menuName, m_polygonMethod[MTHD_RESOLUTION]);

	}
}
