package jvx.geom;

import jv.anim.PsAnimation;
import jv.anim.PsTimeEvent;
import jv.anim.PsTimeListenerIf;
import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDebug;

import jvx.project.PjWorkshop;

/**
* Workshop evolving the vertices of a point set by an offset factor,
* optionally animated.
*/
public class PwEvolve extends PjWorkshop implements PsTimeListenerIf{
	/**
	* Types of vertex sets accepted.
	*/
	protected int m_types = 0;

	/**
	* Animation used.
	*/
	protected PsAnimation m_anim;

	/**
	* Vertex set to be acted at.
	*/
	protected PgPointSet m_pointSet;

	/**
	* Direction of propagation.
	*/
	protected int m_direction;

	/**
	* Flip the direction of propagation.
	*/
	protected boolean m_bFlipDirection;

	/**
	* Update normals at the moving surface points.
	*/
	protected boolean m_bUpdateNormals;

	/**
	* The offset factor.
	*/
	protected PuDouble m_offsetFactor = new PuDouble(PsConfig.getMessage(54009), this);
	
	/**
	* Saved value of offset for correct update.
	*/
	protected double m_offsetSave;

	/**
	* Surface converted to element set.
	*/
	protected PgElementSet m_elemSet;
/**
* Set direction number of surface evolution.
*/
public int setDirection(int direction){
	// A negative direction is rejected with -1 and the previous direction is kept.
	if (direction < 0) {
		PsDebug.warning("void direction = "+direction);
		return -1;
	}
	m_direction = direction;
	return direction;
}
/**
* Stop the animation.
*/
public void stop() {
	if (m_anim == null) {
		return;
	}	
	if (m_anim.hasAnimationPanel()) {
		m_anim.getAnimationPanel().setVisible(false);
	}
	m_anim.stop();
}
/**
* Close the workshop, stopping and releasing a running animation.
*/
public void close() {
	// Only a running animation is stopped and released; a stopped one is kept for reuse.
	if (m_anim != null && m_anim.isRunning()) {
		stop();
		m_anim.removeTimeListener(this);
		m_anim = null;
	}
	super.close();
}
/**
* Restores the saved geometry.
*/
public void reset() {
	super.reset();
	if (m_pointSet != null && m_geomSave != null) {
		m_pointSet.copy(m_geomSave);
	}
}
/**
* Enable recomputation of normals during evolution.
*/
public void setEnabledUpdateNormals(boolean onOff) {
	m_bUpdateNormals = onOff;
}
/**
* Constructor for PwEvolve.
*/
public PwEvolve() {
	super(PsConfig.getMessage(54291));
	if (this.getClass() == PwEvolve.class) {
		init();
	}
}
/**
* Get offset factor between original surface and extruded one.
*/
public double getOffsetFactor() {
	return m_offsetFactor.getValue();
}
/**
* Set offset factor between original surface and extruded one.
*/
public void setOffsetFactor(double offset) {
	m_offsetFactor.setValue(offset);
	// A saved offset of 0 makes the next compute apply the whole factor value as one step.
	m_offsetSave = 0;
}
/**
* Time listener method called from animation upto readjust geometry.
* <p>
*
* @param	event	animation time event.
*/
public boolean setTime(PsTimeEvent event) {
  // The animation time is used as the factor value; compute() turns it into a step relative to the
  // last value.
  m_offsetFactor.setValue(event.getTime());
  compute();
  return true;
}
/**
* Get the Animation.
*/
public PsAnimation getAnimation() {
	return m_anim;
}
/**
* Set the Animation.
*/
public void setAnimation(PsAnimation anim) {
	m_anim = anim;
}
/**
* Update of any dialogs concerned in this workshop.
* <p>
* @param event PvEvent
*/
public boolean update(Object event){
	if (event == m_pointSet) {
		// Avoid backward update.
		if (isUpdateSender()) {
			return true;
		}
		// Avoid update if within modal request.
		if (isModal()) {
			return true;
		}
		// m_offsetSave is unchanged here, so compute() normally applies a zero step and only sends
		// the update.
		setGeometry(m_pointSet);
		compute();
		return true;
	}
	else if (event == this) {
		return super.update(this);
	}
	else if (event == m_offsetFactor) {
		if (m_anim != null) {
			// Keeps the animation range and steps equal to the factor's bounds, so the animation
			// never leaves them.
			m_anim.setTimeInterval(m_offsetFactor.getMin(), m_offsetFactor.getMax(), m_offsetFactor.getLineIncr(), m_offsetFactor.getPageIncr());
			m_anim.setTime(m_offsetFactor.getValue());
		}
		compute();
		return super.update(null);
	} else {		
		return super.update(event);
	}
}
/**
* Enable flipping of the direction of propagation.
*/
public void setEnabledFlip(boolean onOff) {
	m_bFlipDirection = onOff;
}
/**
* Check if normals are updated during evolution.
*/
public boolean isEnabledUpdateNormals() {
	return m_bUpdateNormals;
}
/**
* Set the geometry and determine the available types of evolution.
*/
public void setGeometry(PgPointSet geom) {
	super.setGeometry(geom);
	m_pointSet = geom;
	// Determine available types only once.
	if (m_types == 0) {
		if (m_pointSet.hasVertexNormals()) {
			// vertex normals available
			m_types = m_types + 2;
		}
		if (m_pointSet.getVectorField(0) != null) {
			// vector field available
			m_types = m_types + 4;
		}
	}
	// Element normals can only be refreshed when the geometry is an element set.
	if (geom instanceof PgElementSet) {
		m_elemSet =(PgElementSet)geom;
	} else {
		m_elemSet = null;
	}
}
/**
* Start the animation of dynamic surface.
*/
public void start() {
	// The animation is created on the first start and reused afterwards.
	if (m_anim == null) {
		m_anim = new PsAnimation();	
		m_anim.setName(PsConfig.getMessage(45001));
		m_anim.setTimeInterval(m_offsetFactor.getMin(), m_offsetFactor.getMax(), m_offsetFactor.getLineIncr(), m_offsetFactor.getPageIncr());
		m_anim.setTime(m_offsetFactor.getValue());
		m_anim.addTimeListener(this);
	}
	m_anim.start();
}
/**
* Check if the Animation is already there.
*/
public boolean hasAnimation() {
	if (m_anim != null){
		return true;
	} else {
		return false;
	}
}
/**
* Check if the mode of propagation the direction is flipped.
*/
public boolean isEnabledFlip() {
	return m_bFlipDirection;
}
/**
* Initialization of new created workshop.
*/
public void init() {
	super.init();	// <---- don't delete
	m_bFlipDirection = false;
	m_bUpdateNormals = false;
	// parallel evolution along normals
	m_direction = 2;

	// Prepare offset factor.
	m_offsetFactor.setDefBounds(-5.,5.,0.01,0.1);
	m_offsetFactor.setDefValue(0.);
	m_offsetFactor.init();
	
	// Synced so the first compute applies only changes from the default 0.
	m_offsetSave = m_offsetFactor.getValue();
}
/**
* Compute the evolution of surface.
*/
public void compute() {	
	if (m_pointSet == null) {
		PsDebug.warning("missing geometry.");
		return;
	}
	// Only the change since the last compute is applied. Example: the factor moves 0 to 0.3 to
	// 0.5, giving steps 0.3 then 0.2, so the total shift is 0.5.
	double offset = m_offsetFactor.getValue() - m_offsetSave;
	m_offsetSave = m_offsetFactor.getValue();
	if (m_bFlipDirection) {
		// Flip negates every step, so toggling it midway reverses the motion from then on.
		offset = -offset;
	}

	// Direction 2 matches the normal checkbox in the inspector, 4 the vector field, 8 mean and 16
	// Gauss. 8 and 16 move along normals just like 2. Any other value moves nothing, but
	// m_offsetSave has already moved on.
	switch (m_direction) {
		case 2:
			PnEvolve.evolveParallel(m_pointSet, offset);
		break;
		case 4:
			PnEvolve.evolveVectorField(m_pointSet, offset);
		break;
		case 8:
			PnEvolve.evolveParallel(m_pointSet, offset);
		break;	
		case 16:
			PnEvolve.evolveParallel(m_pointSet, offset);
		break;
		default:
	}

	// Update normals if requested.
	if (m_bUpdateNormals) {
		if ( m_pointSet.hasVertexNormals()) {
			m_pointSet.makeVertexNormals();
		}
		if (m_elemSet != null) {
			if ( m_elemSet.hasElementNormals()) {
				m_elemSet.makeElementNormals();
			}
		}
	}

	// Tell all observers that the geometry was modified.
	setUpdateSender(true);
	m_pointSet.update(m_pointSet);
	setUpdateSender(false);
}
/**
* Direction number of surface evolution.
*/
public int getDirection() {
	return m_direction;
}
}
