package jv.project;

import java.util.Vector;

import jv.anim.PsAnimation;
import jv.anim.PsTimeEvent;
import jv.anim.PsTimeListenerIf;
import jv.object.PsObject;
import jv.vecmath.PdVector;

/**
 * Base class of projects. A project holds a list of geometries and shows them in the
 * display it is given by the viewer, see setDisplay. The viewer calls start when the
 * project becomes the current project, and stop when it is left. The info panel of a
 * project <code>A</code> is the class <code>A_IP</code>.
 * The project listens to pick events of its display, and may be driven by an animation;
 * subclasses override the pick methods and setTime.
 */
public class PjProject extends PsObject implements PvPickListenerIf, PsTimeListenerIf {
	/** Display which shows the geometries of the project, may be null. */
	protected PvDisplayIf			m_display;
	/** Geometries of the project in the order they were added. */
	protected Vector				m_rootGeometry;
	/** Selected geometry, may be null. */
	protected PgGeometryIf			m_geometry;
	/** Animation driving the project, may be null. */
	protected PsAnimation			m_anim;
	/** Flag whether the display is fitted when a geometry is newly added to it. */
	protected boolean				m_bAutoFit = true;

	/** Create a project with given name. */
	public PjProject(String name) {
		super();
		setName(name);
		m_rootGeometry = new Vector();
	}

	/** Initialize the project. */
	public void init() {
		super.init();
	}

	/**
	 * Start the project: all its geometries are shown in the display, and the selected
	 * geometry is selected in the display. The camera is kept, e.g. a distance the tool set.
	 */
	public void start() {
		// Without a display, start does nothing, and the selection is kept for later.
		if (m_display == null)
			return;
		for (int i=0; i<m_rootGeometry.size(); i++) {
			PgGeometryIf geom = (PgGeometryIf)m_rootGeometry.elementAt(i);
			// The check keeps geometries from being added twice when start runs again.
			if (!m_display.containsGeometry(geom))
				m_display.addGeometry(geom);
		}
		// Selected after all geometries are added, so the selected one is already in the display.
		if (m_geometry != null)
			m_display.selectGeometry(m_geometry);
		m_display.update(m_display);
	}

	/** Reset the project to its initial state. */
	public void reset(boolean complete) {
		// complete is not used here; reset only runs init again.
		init();
	}

	/** Stop the project, e.g. when another project is selected. The geometries stay in the display. */
	public void stop() {
	}

	/** Get the display of the project, may be null. */
	public PvDisplayIf getDisplay() {
		return m_display;
	}
	/**
	 * Set the display in which the geometries of the project are shown, add them to it,
	 * and register the project as pick listener of the display.
	 */
	public void setDisplay(PvDisplayIf display) {
		// The previous display stops sending picks to this project once it is replaced.
		if (m_display != null && m_display != display)
			m_display.removePickListener(this);
		m_display = display;
		// A null display only detaches the project.
		if (m_display == null)
			return;
		m_display.addPickListener(this);
		// Setting a display adds the geometries without fitting.
		for (int i=0; i<m_rootGeometry.size(); i++) {
			PgGeometryIf geom = (PgGeometryIf)m_rootGeometry.elementAt(i);
			if (!m_display.containsGeometry(geom))
				m_display.addGeometry(geom);
		}
	}

	/** Add a geometry to the project and its display; the display is fitted if the geometry is new to it and auto fit is enabled. */
	public void addGeometry(PgGeometryIf geom) {
		addGeometry(geom, m_bAutoFit);
	}
	/**
	 * Add a geometry to the project and its display.
	 * @param bFit fit the display to the geometries afterwards, if the geometry is new to it.
	 */
	public void addGeometry(PgGeometryIf geom, boolean bFit) {
		if (geom == null)
			return;
		// A geometry is held once, however often it is added, and keeps the position of its first
		// addition.
		if (!m_rootGeometry.contains(geom))
			m_rootGeometry.addElement(geom);
		// Fitting happens only when the display newly receives the geometry, so adding one that is
		// already shown leaves the camera alone.
		if (m_display != null && !m_display.containsGeometry(geom)) {
			m_display.addGeometry(geom);
			if (bFit)
				fitDisplays();
		}
	}
	/** Remove a geometry from the project and its display. */
	public void removeGeometry(PgGeometryIf geom) {
		if (geom == null)
			return;
		m_rootGeometry.removeElement(geom);
		// Clearing the selection lets getGeometry fall back to the first remaining geometry.
		if (m_geometry == geom)
			m_geometry = null;
		if (m_display != null)
			m_display.removeGeometry(geom);
	}
	/** Make a geometry of the project the selected geometry, also in the display. */
	public void selectGeometry(PgGeometryIf geom) {
		// Any geometry may be selected, even one outside the project. Null clears the project's
		// selection but leaves the display's unchanged.
		m_geometry = geom;
		if (m_display != null && geom != null)
			m_display.selectGeometry(geom);
	}
	/** Get the selected geometry, or the first geometry if none is selected. */
	public PgGeometryIf getGeometry() {
		// Falls back to the first geometry without storing it as selected. An empty project gives
		// null.
		if (m_geometry == null && m_rootGeometry.size() > 0)
			return (PgGeometryIf)m_rootGeometry.elementAt(0);
		return m_geometry;
	}
	/** Get the geometry with given index. */
	public PgGeometryIf getGeometry(int ind) {
		// An index out of range gives null.
		if (ind < 0 || ind >= m_rootGeometry.size())
			return null;
		return (PgGeometryIf)m_rootGeometry.elementAt(ind);
	}
	public int getNumGeometries() {
		return m_rootGeometry.size();
	}

	/** Fit the display to its geometries. */
	public void fitDisplays() {
		if (m_display == null)
			return;
		m_display.fit();
		// Update after fitting so that the new view is drawn.
		m_display.update(m_display);
	}
	public boolean isEnabledAutoFit() {
		return m_bAutoFit;
	}
	public void setEnabledAutoFit(boolean flag) {
		m_bAutoFit = flag;
	}

	// Pick events of the display, ignored by default.
	public void pickInitial(PvPickEvent pos) {}
	public void pickDisplay(PvPickEvent pos) {}
	public void dragInitial(PvPickEvent pos) {}
	public void dragDisplay(PvPickEvent pos) {}
	public void markVertices(PvPickEvent markBox) {}
	public void unmarkVertices(PvPickEvent markBox) {}
	public void pickVertex(PgGeometryIf geom, int index, PdVector vertex) {}
	public void dragVertex(PgGeometryIf geom, int index, PdVector vertex) {}

	/** Called by the animation when its time changes; a project shows no animation by default. */
	public boolean setTime(PsTimeEvent timeEvent) {
		// Returns true and changes nothing.
		return true;
	}
	public PsAnimation getAnimation() {
		return m_anim;
	}
	public void setAnimation(PsAnimation anim) {
		m_anim = anim;
	}
	public boolean hasAnimation() {
		return m_anim != null;
	}
}
