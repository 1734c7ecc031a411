package jvx.geom;

import java.util.Enumeration;

import jv.geom.PgPolygonSet;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.objectGui.PsMethodMenu;
import jv.project.PvDisplayIf;
import jv.project.PvViewerIf;

import jvx.curve.PgTube;
import jvx.project.PjWorkshop_Dialog;

/**
 * PgPolygonSet_menu: Aplication and display in web browser,
 * applications such as XViewer or XViewerApplet.
 */
public class PgPolygonSet_Menu extends PgPointSet_Menu {

	/**
	 * Constant representing the refine mesh method.
	 */
	public static final int MTHD_RESOLUTION			= 0;

	/**
	 * Constant representing the create tube method.
	 */
	public static final int MTHD_GET_TUBE			= MTHD_RESOLUTION +1;

	/**
	 * Constant representing the join egdes method.
	 */
	public static final int MTHD_JOIN_EDGES		= MTHD_GET_TUBE +1;

	/**
	 * String array defining the names of the available display methods for
	 * global PgPolygonSet.
	 */
	public String[] m_polygonSetMethod = {
		PsConfig.getMessage(51060),		//"Refine Mesh",
		PsConfig.getMessage(51061),		//"Create Tube along Polygon Line",
		PsConfig.getMessage(51062),		//"Join Equal Egdes"
	};

	/**
	 * Work PolygonSet.
	 */
	protected	PgPolygonSet	m_polygonSet;

	/**
	 * Constructor.
	 */
	public PgPolygonSet_Menu() {
		super();
	}

	/**
	 * Apply methods to associated geometry.
	 * Evaluate xmethod to determine method.
	 */
	public boolean applyMethod(String strMethod) {
		// These constants restart at 0 because they index m_polygonSetMethod, which is a separate
		// list from the inherited point set methods.
		if (super.applyMethod(strMethod)) {
			return true;
		}
		PgPolygonSet geom = m_polygonSet;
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

		switch (PsMethodMenu.getIndexOfMethod(m_polygonSetMethod, strMethod)) {
			case MTHD_RESOLUTION:
				PwRefinePolygon work = new PwRefinePolygon();
				work.setGeometry(m_polygonSet);
				work.setDisplay(display);
					// Construct a workshop dialog, no modal windows
					PjWorkshop_Dialog dialog = new PjWorkshop_Dialog(false);
					dialog.setParent(work);
					dialog.update(work);
					dialog.setVisible(true);
				break;
			case MTHD_GET_TUBE:
				tube = new PgTube(m_polygonSet.getDimOfVertices());
				tube.setName(PsConfig.getMessage(45000)+" "+m_polygonSet.getName());
				tube.setPolygonSet(m_polygonSet);
				PvDisplayIf group;
				// The tube is added to every display that already shows the polygon set, and each
				// of those displays is refreshed.
				while (e.hasMoreElements()) {
					group = (PvDisplayIf)e.nextElement();
					if (group.containsGeometry(m_polygonSet)) {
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
			case MTHD_JOIN_EDGES:
				PwCleanMesh.joinPolygons(m_polygonSet );
				m_polygonSet.update(m_polygonSet);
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
		m_polygonSet = (PgPolygonSet)object;

		// Add global menu items.
		String menuName;

		// add item to XViewer
		menuName = PsConfig.getMessage(21053);	//"Edit"
			// Edit was already filled by the point set menu; calling addMenu again is left to the
			// menu class to handle.
			addMenu(menuName);
			addMenuItem(menuName, m_polygonSetMethod[MTHD_JOIN_EDGES]);

		// add menu to XViewer
		menuName = PsConfig.getMessage(21110);	//"View"
			addMenu(menuName);
			addMenuItem(menuName, m_polygonSetMethod[MTHD_GET_TUBE]);
			addMenuItem(menuName, m_polygonSetMethod[MTHD_RESOLUTION]);

	}
}
