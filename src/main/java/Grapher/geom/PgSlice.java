/*
 * Builds a polygon set that holds the intersection of a mesh with a second element set. init
 * chooses the intersector: a PgPlane cutter is treated as a level set of one coordinate through
 * PwIntersectWithFunction, and any other cutter goes through PwIntersectElementSet. updateSlice
 * reruns whichever intersector was created and copies its result into this set. update calls it
 * for events from this object, the mesh or the cutter. The cutter's type must not change after
 * init, because updateSlice repeats the same instanceof test to find the intersector that is not
 * null.
 */
package Grapher.geom;

import Grapher.Viewer.PjViewer;

import jv.geom.PgElementSet;
import jv.geom.PgPolygonSet;
import jv.object.PsUpdateIf;

import jvx.geom.PwIntersectElementSet;
import jvx.geom.PwIntersectWithFunction;

/** A polygon set that intersects a mesh with a PgElementSet
 * specified as second argument.
 */
public class PgSlice extends PgPolygonSet { 
	protected PjViewer     	 m_PjViewer;					// the parent viewer
	protected PwIntersectElementSet		m_pwIntersectElementSet;
	protected PwIntersectWithFunction	m_pwIntersectWithFunction;
	protected PgElementSet 		m_geom; 					// The mesh to be sliced
	protected PgElementSet         	m_plane;                    // The element to slice with (typically a plane)
	/**
	 * Maps plane.getVar() to the function text, so getVar() must return 0, 1 or 2; for example 2
	 * slices on "w".
	 */
	private static final String[] vars = new String[] {"u","v","w"};
	
	
	public PgSlice( PgElementSet geom, PgElementSet plane) {
		// init runs only for exactly PgSlice, so a subclass must call init itself.
		if (this.getClass() == PgSlice.class) init( geom, plane);
	} 
	
	public void init( PgElementSet geom, PgElementSet plane) {
		super.init(); 
		m_geom = geom;
		m_plane = plane;
		setName("Slice of "+m_geom.getName());
		// Cutter changes then reach update, which recomputes the slice.
		m_plane.addUpdateListener(this);
		// if plane is a PgPlane use PwIntersectWithFunction
		if (m_plane instanceof PgPlane) {
			m_pwIntersectWithFunction = new PwIntersectWithFunction();
			m_pwIntersectWithFunction.setGeometry(m_geom);
		} else {
			// else use PwIntersectElementSet
			m_pwIntersectElementSet = new PwIntersectElementSet();
			m_pwIntersectElementSet.setGeometries( m_geom, m_plane);
		}
		updateSlice(false);
	}
	
	public void setParent ( PsUpdateIf parent) {
		m_PjViewer =  (PjViewer)parent;
		updateSlice(false);
	}
	
	public boolean update(Object event) { 
		if (event == this || event == m_plane || event == m_geom) {
			// Only a self event makes the function path re-read the mesh; the element-set path
			// always resets both geometries.
			updateSlice(event == this);
			return super.update(this);
		}
		return true;
	}
	
	public void updateSlice(boolean doGeom) {
		if (m_plane instanceof PgPlane) {
			PgPlane plane = (PgPlane) m_plane;
			if (doGeom) m_pwIntersectWithFunction.setGeometry(m_geom);
			m_pwIntersectWithFunction.setFunction(vars[plane.getVar()]);
			m_pwIntersectWithFunction.setLevel(plane.getLevel());
			m_pwIntersectWithFunction.intersectWithFunction();
			copy( m_pwIntersectWithFunction.getIntersection());
		}
		else {
			// Reset before setting geometries so the previous intersection is not reused.
			m_pwIntersectElementSet.init();
			m_pwIntersectElementSet.setGeometries( m_geom, m_plane);		
			m_pwIntersectElementSet.intersect();
			copy( m_pwIntersectElementSet.getIntersection());
		}
	}	
}
