/*
 * A JavaView project owning one Surface, a surface of rotation generated from its meridian curve,
 * plus an integer degree parameter bounded to 0–360. update converts that parameter to radians,
 * writes it into the surface angle and recomputes. reset, setAxisOfRotation and setType
 * reconfigure the surface and then trigger updates. Surface.update hides the surface and meridian
 * while an empty-mode meridian has a single vertex.
 */
package vgp.surface.rotation;

import java.awt.Color;

import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.project.PjProject;
import jv.vecmath.PdVector;

import jvx.surface.PgSurfaceOfRotation;

public class PjRotation extends PjProject	{
  protected Surface m_surface;
  protected PuInteger m_dAngle = new PuInteger("Angle of Rotation", this);
   
  public class Surface extends PgSurfaceOfRotation {
	/**
	 * Set by reset(false). The first update with a vertex count other than one drops the seeded
	 * vertex 0 and clears the flag.
	 */
	public boolean empty = false;
	public boolean limit = false;
	/**
	 * Applies only with limit. True starts the segment at (10,0,0), parallel to the z axis, which
	 * yields a cylinder. False starts it at (0,0,0), which yields a cone.
	 */
	public boolean cylinder = true;

	public Surface(boolean limit){
		super();
		this.limit = limit;
	}
    public void init()  {
	  super.init();
	  // The angle is in radians: PI matches the project's 180-degree default.
	  m_angle.setValue(Math.PI);
	  m_angle.setDefValue(Math.PI);
	  m_angle.setName("Angle of Rotation");
      m_discr.setValue(20);
	  m_discr.setDefValue(20);
      m_angleOffset.setValue(0);
      m_angleOffset.setDefValue(0);
	  if(limit) {
		getMeridian().setNumVertices(2);
		getMeridian().setVertex(0, (cylinder)?10.0:0, 0.0, 0.0 );
		getMeridian().setVertex(1, 10.0, 0.0, 10.0 );
		getMeridian().getVertex(0).setName("A");
        getMeridian().getVertex(1).setName("B");
	  }
	}

	public PuDouble getAngle () { return m_angle; }
	public PuInteger getDiscr() {return m_discr; }
	public PdVector getBaseOfRotation() { return m_base; }
	public PdVector getAxisOfRotation() { return m_axis; }

    // hide surface and meridian while the meridian consists of a single vertex only
	public boolean update(Object event){
	  if(empty && getMeridian().getNumVertices()==1) {
		this.setVisible(false);
		setShowingMeridian(false);
		getMeridian().setVisible(false);
	  } else {
		if(empty) getMeridian().removeVertex(0);
		  empty=false;
		  setVisible(true);
		  setShowingMeridian(true);
		  getMeridian().setVisible(true);
	  }
	  return super.update(event);
	}
  }

  public void reset(boolean complete){
	init();
	m_dAngle.setValue(180);
	// Limit surfaces are always fully re-initialised and rotated about z.
	if(complete || m_surface.limit ) {
		m_surface.init();
		if(m_surface.limit) setAxisOfRotation(2);
	} else {
		m_surface.empty = true;
		m_surface.getMeridian().setNumVertices(1);
		// A single placeholder vertex at (2,0,0) leaves Surface.update hiding everything.
		m_surface.getMeridian().setVertex(0, 2,0,0);
	}
	m_surface.update(m_surface.getAngle());
    m_surface.update(m_surface);
    update(this);
 }

 public void setAxisOfRotation(int i) {
 	PdVector m_axis = m_surface.getAxisOfRotation();
	// This turns the axis into a unit vector along i. For example, i=2 gives (0,0,1).
	m_axis.setConstant(1);
	for(int j=0; j<3; j++){
		if(i==j) continue;
		m_axis.setEntry(j, 0.0);
	}
	// Passing m_dAngle routes through update, which recomputes the surface.
	update(m_dAngle);
 }
 
  public PjRotation(boolean limit)	{
	super("Surface of Rotation");
    m_dAngle.setBounds(0, 360);
    m_dAngle.setDefValue(180);
    m_dAngle.setValue(180);
    m_surface    = new Surface(limit);
    m_surface.setName("Surface of Rotation");
    // init runs here only for an exact PjRotation, not during subclass construction.
    if (getClass() == PjRotation.class)
        init();
  }
  
  /**
  * Adds meridian and surface to the project and selects the meridian.
  */
  public void start()	{
  	m_surface.update(m_surface);
	addGeometry(m_surface.getMeridian());
	addGeometry(m_surface);
    selectGeometry(m_surface.getMeridian());
	super.start();
	super.stop();
	m_surface.setShowingMeridian(true);
  }
  
  
  /**
  * Init all variables when project is first created.
  */
  public void init()	{
    super.init();
    m_surface.init();
	m_surface.setGlobalElementColor(Color.white);
	m_surface.compute();
  }
  
  /**
  * Listen to changes in the parameters angle.
  */
  public boolean	update(Object event)	{
	if (event == m_dAngle) {
		// Converts degrees to radians. For example, 90 becomes PI/2.
		m_surface.getAngle().setValue(m_dAngle.getValue() * Math.PI / 180);
		m_surface.compute();
		m_surface.update(m_surface);
		return true;
	}
   return super.update(event);   
  }

  public void setType(boolean bcyl) { 
		m_surface.cylinder = bcyl;
		// The new cylinder value affects only limit surfaces, whose init seeds the two meridian
		// vertices.
		reset(true);
  }
}
