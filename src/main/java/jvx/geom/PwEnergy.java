package jvx.geom;

import jv.geom.PgElementSet;
import jv.object.PsConfig;

import jvx.numeric.PnEnergy;
import jvx.numeric.PnEnergyMinimizer;
import jvx.project.PjWorkshop;

/**
* Tool for vertex minimization of surfaces by energy functionals.
* It manages an energy minimizer acting on an element set.
* <p>
* Update and minimization:<br>
* The reset() method restores the original vertex coordinates of the geometry. <br>
* Update signals of the minimizer are forwarded to the geometry,
* such that its vertices are shown with the new values.
*/
public class PwEnergy extends PjWorkshop {
	/**
	* The minimizer for energy functionals.
	*/
	protected PnEnergyMinimizer m_minimizer = new PnEnergyMinimizer();

	/**
	* The geometry.
	*/
	protected PgElementSet m_geom;

	/**
	* Get the energy minimizer used.
	* @return PnEnergyMinimizer minimizer.
	*/
	public PnEnergyMinimizer getMinimizer() {
		return m_minimizer;
	}
/**
* Restores the saved geometry and installs it again.
*/
public void reset() {
	super.reset();
	// Restore saved geometry.
  if (m_geom != null) {
  	if (m_geomSave != null) {
			// Copies the saved coordinates into the same object, so listeners of m_geom stay
			// attached.
			m_geom.copy(m_geomSave);
		}
	}
	// Set geometry again such that update listener is renewed.
	setGeometry(m_geom);
}
/**
* Constructor for PwEnergy
*/
public PwEnergy() {
	super(PsConfig.getMessage(54006));
	m_minimizer.setParent(this);
	// Only the exact class calls init() here; a subclass calls it from its own constructor, so
	// init() runs once and after the subclass fields exist.
	if (this.getClass() == PwEnergy.class) {
		init();
	}
}
/**
* Update of any geometry concerned in this workshop.
* <p>
* @param event object sending the update
*/
public boolean update(Object event) {
	// The geometry reports its own changes; installing it again keeps the minimizer on its current
	// vertices.
	if (event == m_geom) {
		// Avoid backward updates.
		if (isUpdateSender()) {
			return true;
		}
		if (isModal()) {
			return true;
		}
		// Reinstall geometry in minimizer.
		setGeometry(m_geom);
		return true;

	} else if (event == m_minimizer) {
		// The flag must stay set across m_geom.update so that the echo returns early at the check
		// above.
		setUpdateSender(true);
		// Tell geometry to repaint itself.
		m_geom.update(m_geom);
		setUpdateSender(false);
		return true;
	} else if (event == this) {
		return super.update(this);
	} else {
		// Forward all other events to SuperClass.
		return super.update(event);
	}
}
/**
* Set the geometry and listen to it.
*/
public void setGeometry(PgElementSet geom) {
	super.setGeometry(geom);
	// Throw off old geometry.
		if (m_geom != null && m_geom != geom) {	
			m_geom.removeUpdateListener(this);
		}
		// Listen to new geometry.
		m_geom = geom;
		// Checked so repeated calls from reset() or update() never register this workshop twice.
		if (!m_geom.hasUpdateListener(this)) {
			m_geom.addUpdateListener(this);
		}
		if (m_minimizer != null) {
			// The same element set is given as both arguments.
			m_minimizer.setSurface(m_geom, m_geom);
		}
}
/**
* Get the currently used energy.
*/
public PnEnergy getEnergy() {
	return m_minimizer.getEnergy();
}
/**
* Set the used energy.
* @param energy energy to be minimized.
*/
public void setEnergy(PnEnergy energy) {
	// A null energy is ignored and the current energy stays in use.
	if (energy == null) {
		return;
	}
	m_minimizer.setEnergy(energy);
	// Reinstall geometry as input surface.
	if (m_geom != null) {
		// The surface is installed again after the energy changes.
		m_minimizer.setSurface(m_geom, m_geom);
	}
}
/**
* Initialization of new created workshop.
*/
public void init() {
	setModal(false);
	super.init();	// <---- don't delete
}
}
