package jvx.project;

import java.util.Vector;

import jv.object.PsDebug;
import jv.object.PsObject;
import jv.project.PgGeometry;
import jv.project.PjWorkshopIf;
import jv.project.PvDisplayIf;
import jv.project.PvViewerIf;
import jv.rsrc.PsJavaView;

/**
 * Base class of a workshop that edits one attached geometry; a subclass supplies the work and the
 * interaction panel found through the "_IP" inspector suffix.
 */
abstract public class PjWorkshop extends PsObject
	implements PjWorkshopIf {

// Variables:
	/** workshop mode */
	protected int m_mode;
	/** is dialog modal or not */
	protected boolean m_bModal;

	/** avoid circular update when workshop sends changes to geometry */
	protected boolean m_bUpdateSender;
	/** is true if workshop is standalone */
	protected boolean m_bStandalone;

	/** Geometry which is modified in workshop. */
	protected PgGeometry m_geom;
	/** Backup of the geometry, used to restore it on cancel. */
	protected PgGeometry m_geomSave;

	/** Homogeneous display. */
	protected PvDisplayIf m_display;
	/** List of displays which will all give same output for given input. */
	protected Vector m_displayList;

	/** Display of information and state. */
	protected PvViewerIf m_viewer;



/**************************************************************************
** Functionality
**************************************************************************/

//////////////////////////////////////////////////////////////////////////
	/**
     * Close the workshop.
     */
	public void close() {
		// Closing only detaches the geometry and drops its backup; the geometry keeps whatever
		// edits were made, so undoing them is the job of cancel().
		removeGeometry();
	}

/**************************************************************************
** display handling
**************************************************************************/

//////////////////////////////////////////////////////////////////////////
	/**
     * Get the display which is used for output of the rendering component.
     * Can be null.
     * @return  PvDisplay   rendering component.
     */
	public PvDisplayIf getDisplay() {
		return m_display;
	}

//////////////////////////////////////////////////////////////////////////
	/**
     * Set the display which is used for output of the rendering component.
     */
	public void setDisplay(PvDisplayIf display) {
		m_display = display;
	}

//////////////////////////////////////////////////////////////////////////
	/**
     * Get the list of displays which are used for output of the rendering 
     * component. Giving same information. Can be null.
     * @return  Vector  rendering components list.
     */
	public Vector getDisplays() {
		return m_displayList;
	}

//////////////////////////////////////////////////////////////////////////
	/**
     * Set the list of displays which are used for output of the rendering 
     * component. Giving same information.
     */
	public void setDisplays(Vector displayList) {
		m_displayList = displayList;
	}

/**************************************************************************
** Getting Tool's properties
**************************************************************************/

//////////////////////////////////////////////////////////////////////////
	/**
     * @return boolean true if dialog is not attached to a geometry panel
     * but to a project entry.
     */
	public boolean isStandalone() {
		return m_bStandalone;
	}

//////////////////////////////////////////////////////////////////////////
	/**
     * Reset parameters by re-initializing the workshop.
     */
	public void reset() {
		// Only calls init(), so a reset brings back whatever state the subclass sets up in init();
		// the geometry is not restored from the backup here.
		init();
	}

//////////////////////////////////////////////////////////////////////////
	/**
     * @return boolean true if dialog is modal.
     */
	public boolean isModal() {
		return m_bModal;
	}

/**************************************************************************
**
** Implementation
**
**************************************************************************/

/**************************************************************************
** Constructors
**************************************************************************/

//////////////////////////////////////////////////////////////////////////
	/**
     * Constructor of workshop needs a name.
     */
	public PjWorkshop(String name) {
		// The tag is set before the name and the flags, so it is in place before any other setup
		// of this object runs.
		super.setTag(4);
		setName(name);
		m_bUpdateSender = false;
		// Each workshop starts standalone, which is the only state in which update() pushes
		// changes on to the geometry.
		m_bStandalone	= true;
		m_mode			= 0;
		// Each workshop starts modal and in mode 0.
		m_bModal		= true;
	}

//////////////////////////////////////////////////////////////////////////
	/**
     * Assign a workshop mode.
     */
	public void setMode(int mode) {
		m_mode = mode;
	}

//////////////////////////////////////////////////////////////////////////
	/**
     * @return workshop mode.
     */
	public int getMode() {
		return m_mode;
	}

/**************************************************************************
** Viewer handling
**************************************************************************/

//////////////////////////////////////////////////////////////////////////
	/**
	 * @return the viewer for rendering 3D informations.
	 */
	public PvViewerIf getViewer() {
		return m_viewer;
	}

//////////////////////////////////////////////////////////////////////////
	/**
	 * Set the viewer for rendering 3D informations.
	 */
	public void setViewer(PvViewerIf viewer) {
		m_viewer = viewer;
	}

/**************************************************************************
** Update Handling
**************************************************************************/

//////////////////////////////////////////////////////////////////////////
	/**
     * Update the workshop and propagate the update to the attached geometry.
     */
	public boolean update(Object event) {
		// Geometry is only notified for the workshop's own events, or a null event, while a
		// geometry is attached and the workshop is standalone; any other event only goes to the
		// superclass.
		if ((event == this || event == null)
			&& m_geom != null
			&& this.isStandalone()
		) {
			// Re-entry guard: if the geometry's update calls back into this workshop while it is
			// sending, stop here with true so the two never call each other without end.
			if (isUpdateSender()) {
				return true;
				}
			this.setUpdateSender(true);
			// The flag must be set before this call and cleared after it. If the call throws, the
			// flag stays true and every later update of this kind returns early.
			m_geom.update(m_geom);
			this.setUpdateSender(false);
			}
		// Also reached after the geometry has been notified, so the superclass sees the event in
		// both cases.
		return super.update(event);
	}

/**************************************************************************
** Geometry handling
**************************************************************************/

//////////////////////////////////////////////////////////////////////////
	/**
     * Get the geometry attached to the workshop.
     */
	public PgGeometry getGeometry() {
		return m_geom;
	}

//////////////////////////////////////////////////////////////////////////
	/**
     * Attach geometry to a workshop.
     */
	public void setGeometry(PgGeometry geom) {
		if (geom == null) {
			// A null geometry is ignored with a warning; any geometry and backup already attached
			// are kept.
			PsDebug.warning("missing geometry");
			return;
			}
		m_geom = geom;
		// A backup clone is made only while workshop backup is enabled; without it m_geomSave
		// stays null (or keeps an earlier clone) and cancel() cannot restore.
		if (PsJavaView.isEnabledWorkshopBackup()) {
			// The clone is taken when the geometry is attached, so cancel() goes back to the state
			// at attach time, not to the state at the last OK.
			m_geomSave = (PgGeometry)(m_geom.clone());
		}
	}

//////////////////////////////////////////////////////////////////////////
	/**
     * Set is update sender or not.
     * This feature is used to avoid a circular update cycle.
     * This method to be used by subclasses only.
     */
	protected void setUpdateSender(boolean bSender) {
		m_bUpdateSender = bSender;
	}

//////////////////////////////////////////////////////////////////////////
	/**
     * @return boolean true if this workshop is currently sending an
     * update of its attached geometry to other listeners.
     */
	protected boolean isUpdateSender() {
		return m_bUpdateSender;
	}

/**************************************************************************
** standatone handling
**************************************************************************/
	
//////////////////////////////////////////////////////////////////////////
	/**
     * Close the workshop.
     */
	public void ok() {
		close();
	}

//////////////////////////////////////////////////////////////////////////
	/**
     * Initialize the workshop.
     */
	public void init() {
		super.init();
	}

//////////////////////////////////////////////////////////////////////////
	/**
     * Detach the geometry from the workshop.
     */
	public void removeGeometry() {
		// Nothing to do if no geometry is attached; in that case a leftover backup is not cleared.
		if(m_geom == null) return;
		m_geomSave = null;
		m_geom = null;
	}

//////////////////////////////////////////////////////////////////////////
	/**
     * Set the workshop to be a standalone workshop or not.
     * By default, each workshop is standalone.
     */
	public void setStandalone(boolean bStandalone) {
		m_bStandalone = bStandalone;
	}

//////////////////////////////////////////////////////////////////////////
	/**
     * Get the saved backup of the geometry, can be null.
     */
	public PgGeometry getSavedGeometry() {
		return m_geomSave;
	}

//////////////////////////////////////////////////////////////////////////
	/**
     * Set the dialog to be modal or not
     * @param   bModal true if dialog is modal, false if non-modal.
     */
	public void setModal(boolean bModal) {
		m_bModal = bModal;
	}

//////////////////////////////////////////////////////////////////////////
	/**
     * Cancel the workshop and reset geometry to the status before
     * the workshop was opened.
     */
	public void cancel() {
		// restores the saved geometry in case of cancel
		if (m_geom != null && m_geomSave != null) {
			// Copies the saved state back into the same geometry object, so others holding a
			// reference to it see the restore, and then tells its listeners.
			m_geom.copy(m_geomSave);
			m_geom.update(m_geom);
			}
		// Close comes last: it clears m_geom and m_geomSave, so restoring after it would find
		// nothing.
		close();
	}

}
