/*
 * An inspector panel for PjRotation. setParent fills the sub-panel created by init with the
 * inspector of the project's angle parameter, so init must have run before setParent.
 */
package vgp.surface.rotation;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.project.PjProject_IP;

public class PjRotation_IP extends PjProject_IP {
  protected PjRotation m_pjRotation;
  protected PsPanel    m_pSurface;
  
  public PjRotation_IP() {
    if (getClass() == PjRotation_IP.class)
        init();
  }
  
  public void setParent(PsUpdateIf parent)  {
    super.setParent(parent);
    m_pjRotation = (PjRotation) parent;
    m_pSurface.removeAll();
    m_pSurface.add(m_pjRotation.m_dAngle.assureInspector("Info","_IP"));
  }
  
  public boolean	update(Object event)	{
	// Updates coming from the project itself are accepted without further handling.
	if(event == m_pjRotation)
      return true;
	else return super.update(event);
  }
  
  public void init()	{
    super.init();
    m_pSurface = new PsPanel();
    add(m_pSurface);
  }
  
}
