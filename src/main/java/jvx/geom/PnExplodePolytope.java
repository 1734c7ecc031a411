/*
 * Animates an explosion of several 3D point sets. Each set moves away from a common centre along
 * the vector from that centre to its own centre of gravity, scaled by the animation time. The
 * constructor keeps a copy of each geometry and its centre of gravity, then registers itself as
 * the time listener of a new animation. setTime restores each copy before translating it, and
 * update stops the animation and resets the sets when a dialog reports it has finished.
 */
package jvx.geom;

import java.util.Enumeration;

import jv.anim.PsAnimation;
import jv.anim.PsAnimation_IP;
import jv.anim.PsTimeEvent;
import jv.anim.PsTimeListenerIf;
import jv.geom.PgPointSet;
import jv.object.PsConfig;
import jv.object.PsDialog;
import jv.object.PsObject;
import jv.project.PgGeometryIf;
import jv.vecmath.PdVector;
import jv.viewer.PvDisplay;

/**
 * Class to perform the explode of a polytope.
 */
public class PnExplodePolytope extends PsObject
implements PsTimeListenerIf {
	PsAnimation m_anim;
	PgPointSet[] m_geomList;
	/**
	 * Untouched copies that every frame starts from, so translations never build up across frames.
	 */
	PgPointSet[] m_geomListOriginal;
	PdVector[] m_center;
	PdVector m_center0;
	int m_numGeom;

	//	cached class object of PsDialog
	private static Class dialogClass;

	public static PsDialog getDialog(PgPointSet[] geomList, PdVector center) {
		PnExplodePolytope ep = new PnExplodePolytope(geomList, center);
		PsAnimation anim = ep.getAnimation();
		PsDialog events = anim.getAnimationPanel();
		events.setParent(ep);
        	events.setVisible(true);
        	return events;
	}

	/**
	 * Opens an explode dialog for all 3D point sets in the first display of ref.
	 */
	public static void getDialog(PgPointSet ref) {
		// Only the first display of ref is searched. A first pass counts the 3D point sets so the
		// array can be sized, and a second pass fills it.
		PvDisplay disp = (PvDisplay)ref.getDisplays().nextElement();
		PgGeometryIf[] geomtmp = disp.getGeometries();
		int numGeom = geomtmp.length;
		int geomCont = 0;
		for(int i=0; i<numGeom; i++)
			if( (geomtmp[i] instanceof PgPointSet) && (((PgPointSet)geomtmp[i]).getDimOfVertices()==3))
				geomCont++;

		PgPointSet[] geom = new PgPointSet[geomCont];
		geomCont = 0;
		for(int i=0; i<numGeom; i++)
			if( (geomtmp[i] instanceof PgPointSet) && (((PgPointSet)geomtmp[i]).getDimOfVertices()==3)) {
				geom[geomCont] = (PgPointSet)geomtmp[i];
				geomCont++;
			}

		PdVector center=ref.getCenter();

		PnExplodePolytope epolys = new PnExplodePolytope(geom, center);
		PnExplode_Dialog expoly = new PnExplode_Dialog(epolys.getName());
		// The centre handed to the constructor is replaced by ref's centre of gravity before the
		// dialog receives it.
		center=ref.getCenterOfGravity();
		epolys.setCenter(center);
		expoly.setCenter(epolys.getCenter());
		expoly.setAnimPanel((PsAnimation_IP)epolys.getAnimation().getInfoPanel());
		expoly.explodePolytope(true);
		expoly.init();
		expoly.setExpPolytope(epolys);
		expoly.setVisible(true);
	}

public PnExplodePolytope(PgPointSet[] geomList, PdVector center) {
	// With an empty list the constructor returns before the animation is created, so m_anim stays
	// null and hasAnimation returns false.
	if(geomList.length <1) return;
	m_numGeom=geomList.length;
	m_geomList = geomList;
	m_center0 = center;
	m_geomListOriginal = new PgPointSet[m_numGeom];
	m_center = new PdVector[m_numGeom];
	for(int i=0; i<m_numGeom; i++) {
		m_geomListOriginal[i]=new PgPointSet(m_geomList[i].getDimOfVertices());
		m_geomListOriginal[i].copy(m_geomList[i]);
		m_center[i]=new PdVector();
		m_center[i]=PdVector.copyNew(m_geomList[i].getCenterOfGravity());
	}


	m_anim = new PsAnimation();
	m_anim.setName(getName());
	m_anim.addTimeListener(this);
}

	public boolean setTime(PsTimeEvent ev) {
		double time = ev.getTime();
		// Time 50 gives scale 1, which moves each set by exactly the offset from m_center0 to its
		// own centre; time 0 leaves every set at its original place.
		double scale = time/50.0;
		// Paint tag 1 is switched off on the displays of the first geometry while all sets are
		// moved, and switched back on afterwards.
		Enumeration disps = m_geomList[0].getDisplays();
		while(disps.hasMoreElements()) ((PvDisplay)disps.nextElement()).setPaintTag(1, false);

		for(int i=0; i<m_numGeom; i++) {
			// m_center0 is set by the constructor or by setCenter.
			PdVector mtr = PdVector.subNew(m_center[i],m_center0);
			mtr.multScalar(scale);
			// The original is restored first, so the translation is absolute for this time and not
			// added to the previous frame.
			m_geomList[i].copy(m_geomListOriginal[i]);
			m_geomList[i].translate(mtr);
			m_geomList[i].update(null);
		}
		disps = m_geomList[0].getDisplays();
		while(disps.hasMoreElements()) ((PvDisplay)disps.nextElement()).setPaintTag(1, true);
		return true;
	}

	public void setCenter(PdVector center) { m_center0 = center; }
	public PdVector getCenter() { return m_center0; }

    public PsAnimation getAnimation() { return m_anim; }
    public void setAnimation(PsAnimation anim) { m_anim = anim; }

    /**
     * Called by dialogs when they have finished.
     */
    public boolean update(Object event) {
    	//	Started from Dialog
    	if( event.getClass() == ( dialogClass!=null ? dialogClass : (dialogClass=loadClass("jv.object.PsDialog")))) {
			m_anim.stop();
			// Time 0 gives scale 0, which puts the geometries back in their original positions
			// before the listener is removed.
			setTime(new PsTimeEvent(0.0));
			m_anim.removeTimeListener(this);
		}
		return true;
	}

	/**
	 * Load class by name.
	 */
	private static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch(ClassNotFoundException e) {
			// A missing class is rethrown as an error instead of returning null.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

    /**
     * Get the name of the explode polytope.
     */
	public String getName() { return PsConfig.getMessage(48005); }

    /**
     *	Test whether explode polytope has an animation class.
     * @return true if it has an animation
     */
    public boolean hasAnimation() {

		if (m_anim != null)
		    return true;
		else
	    	return false;
    }
}
