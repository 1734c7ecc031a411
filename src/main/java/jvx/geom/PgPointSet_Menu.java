package jvx.geom;

import jv.geom.PgPointSet;
import jv.geom.PgVectorField;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.objectGui.PsMethodMenu;
import jv.project.PgGeometry_Menu;
import jv.project.PvDisplayIf;
import jv.project.PvViewerIf;

import jvx.project.PjWorkshop_Dialog;
import jvx.vector.PwVectorField;

/**
 * PgPointSet_Menu: Appliaction and display in web browser,
 * applications such as PvViewer or PvViewerApplet.
 *
 * @see		jv.geom.PgPointSet
 */
public class PgPointSet_Menu extends PgGeometry_Menu {

	/**
	 * Constant representing the method to reevaluate the embedding.
	 */
	public static final int MTHD_EVOLVE				= 0;

	/**
	 * Constant representing the method to identify vertices with a function
	 */
	public static final int MTHD_IDENTIFY_VERTICES	= MTHD_EVOLVE +1;

	/**
	 * Constant representing the noise method.
	 */
	public static final int MTHD_NOISE				= MTHD_IDENTIFY_VERTICES +1;

	/**
	 * Constant representing the model vector field method.
	 */
	public static final int MTHD_MODEL_VECTOR_FIELD	= MTHD_NOISE +1;

	/**
	 * Constant representing the mark with sphere method.
	 */
	public static final int MTHD_MARK_WITH_SPHERE	= MTHD_MODEL_VECTOR_FIELD +1;

	/**
	 * Constant representing the transform method.
	 */
	public static final int MTHD_TRANSFORM			= MTHD_MARK_WITH_SPHERE +1;

	/**
	 * Constant representing the rotate vector field method.
	 */
	public static final int MTHD_ROTATE_VECTOR_FIELD	= MTHD_TRANSFORM +1;

	/**
	 * Constant representing the normalize vector field method.
	 */
	public static final int MTHD_NORMALIZE_VECTOR_FIELD	= MTHD_ROTATE_VECTOR_FIELD +1;

	/**
	 * String array defining the names of the available display methods for
	 * global PgPointSet.
	 */
	public String[] m_pointSetMethod = {
		PsConfig.getMessage(51056),		//"Evolve Embedding",
		PsConfig.getMessage(51057),		//"Identify Vertices with Function",
		PsConfig.getMessage(51058),
		PsConfig.getMessage(51089),		//"Model Vector Field",
		PsConfig.getMessage(51078),		//"Mark with Sphere",
		PsConfig.getMessage(51076),		//"Transform Geometry",
		PsConfig.getMessage(true, 51000, "Rotate Vector Field by 90 Degress"),
		PsConfig.getMessage(true, 51000, "Normalize Vector Field"),
	};

	/**
	 * Work PointSet.
	 */
	protected	PgPointSet	m_pointSet;

	/**
	 * Constructor.
	 */
	public PgPointSet_Menu() {
		super();
	}

	/**
	 * Apply methods to associated geometry.
	 * Evaluate xmethod to determine method.
	 */
	public boolean applyMethod(String strMethod) {

		// The base menu gets the first chance at the method string, and only unhandled strings
		// fall through to the point set methods below.
		if (super.applyMethod(strMethod)) {
			return true;
		}

		PvDisplayIf display		= null;
		PvViewerIf mainViewer	= getViewer();
		// A missing viewer only leaves display null; workshops such as the vector field, sphere
		// and transform receive that null display.
		if (mainViewer == null) {
			PsDebug.warning("missing viewer");
		} else {
			display = mainViewer.getDisplay();
		}

		// The MTHD_ constants index m_pointSetMethod, so the order of the array entries must match
		// the constant values 0 to 7.
		switch (PsMethodMenu.getIndexOfMethod(m_pointSetMethod, strMethod)) {
			case MTHD_EVOLVE:
				PwEvolve work = new PwEvolve();
				work.setGeometry(m_pointSet);
					// Construct a workshop dialog, no modal windows
					PjWorkshop_Dialog dialog = new PjWorkshop_Dialog(false);
					dialog.setParent(work);
					dialog.update(work);
					dialog.setVisible(true);
				break;
			case MTHD_IDENTIFY_VERTICES:
				PwIdentify workIdentify = new PwIdentify();
				workIdentify.setGeometry(m_pointSet);
					// Construct a IdentifyVertices inspector panel and register it
					PwIdentifyVertices_IP panel = new PwIdentifyVertices_IP();
						workIdentify.addInspector("Vertex Identifier", panel);
					// Construct a workshop dialog, no modal windows
					dialog = new PjWorkshop_Dialog(false);
					// First set panel then other info.
					dialog.setPanel(panel);
					dialog.setParent(workIdentify);
					dialog.update(workIdentify);
					dialog.setVisible(true);
					break;
			case MTHD_NOISE:
				PwNoise workNoise = new PwNoise();
				workNoise.setGeometry(m_pointSet);
					// Construct a workshop dialog, no modal windows
					dialog = new PjWorkshop_Dialog(false);
					dialog.setParent(workNoise);
					dialog.update(workNoise);
					dialog.setVisible(true);
					break;
			case MTHD_MODEL_VECTOR_FIELD:
				PwVectorField workField = new PwVectorField(display);
				workField.setGeometry(m_pointSet);
				// Construct a workshop dialog, no modal windows
				dialog = new PjWorkshop_Dialog(false);
				dialog.setParent(workField);
				dialog.update(workField);
				dialog.setVisible(true);
				break;
			case MTHD_MARK_WITH_SPHERE:
				PwMarkWithSphere workSphere = new PwMarkWithSphere();
				workSphere.setGeometry(m_pointSet);
				workSphere.setDisplay(display);
					// Construct a workshop dialog, no modal windows
					dialog = new PjWorkshop_Dialog(false);
					dialog.setParent(workSphere);
					dialog.update(workSphere);
					dialog.setVisible(true);
					break;
			case MTHD_TRANSFORM:
				PwTransform work1 = new PwTransform();
				work1.setDisplay(display);
				work1.setGeometry(m_pointSet);
					// Construct a workshop dialog, no modal windows
					dialog = new PjWorkshop_Dialog(false);
					dialog.setParent(work1);
					dialog.update(work1);
					dialog.setVisible(true);
					break;

			// Operations on vector fields
			case MTHD_ROTATE_VECTOR_FIELD:
				// The rotate and normalize cases act directly on the selected vector field,
				// without a dialog.
				PgVectorField vectorField = m_pointSet.getSelectedVectorField();
				if (vectorField == null) {
					PsDebug.warning("missing selected vector field");
					// Returning true marks the string as handled even though nothing was done, so
					// subclasses never see it.
					return true;
				}
				PwVectorField.rotateVectorField(vectorField);
				// The field must be updated after the in-place change so that displays see the new
				// vectors.
				vectorField.update(vectorField);
				break;
			case MTHD_NORMALIZE_VECTOR_FIELD:
				vectorField = m_pointSet.getSelectedVectorField();
				if (vectorField == null) {
					PsDebug.warning("missing selected vector field");
					return true;
				}
				PwVectorField.normalizeVectorField(vectorField);
				vectorField.update(vectorField);
				break;

			// An index of -1 means the string is not in this menu's list, so false lets a subclass
			// try its own methods.
			case -1:
				return false;
			default:
				PsDebug.warning("method string = " + strMethod + " does not match a constant");
				return false;
		}
		return true;
	}

	/**
	 * Initialize menu entries.
	 */
	public void init(PsObject object) {
		super.init(object);
		// The cast throws unless the object is a PgPointSet; subclasses call this first and then
		// cast to their own type.
		m_pointSet = (PgPointSet)object;

		// Add global menu items.
		String menuName;

		// add item to XViewer
		menuName = PsConfig.getMessage(21050);	//"Display"
			addMenuItem(menuName, m_pointSetMethod[MTHD_MARK_WITH_SPHERE]);

		// add item to XViewer
		menuName = PsConfig.getMessage(21053);	//"Edit"
			addMenuItem(menuName, m_pointSetMethod[MTHD_TRANSFORM]);
			addMenuItem(menuName, m_pointSetMethod[MTHD_IDENTIFY_VERTICES]);

		// add menu to XViewer
		menuName = PsConfig.getMessage(21110);	//"View"
			// Display and Edit are only given items here, while View and Methods are created by
			// addMenu before items are added.
			addMenu(menuName);
			addMenuItem(menuName, m_pointSetMethod[MTHD_NOISE]);

		// add menu to XViewer
		menuName = PsConfig.getMessage(51052);	//"Methods"
			addMenu(menuName);
			addMenuItem(menuName, m_pointSetMethod[MTHD_MODEL_VECTOR_FIELD]);
			addMenuItem(menuName, m_pointSetMethod[MTHD_EVOLVE]);
			addMenuItem(menuName, m_pointSetMethod[MTHD_ROTATE_VECTOR_FIELD]);
			addMenuItem(menuName, m_pointSetMethod[MTHD_NORMALIZE_VECTOR_FIELD]);

	}
}
