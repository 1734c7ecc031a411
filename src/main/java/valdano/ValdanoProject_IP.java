package valdano;

import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsDebug;
import jv.object.PsUpdateIf;
import jv.project.PjProject_IP;

public class ValdanoProject_IP extends PjProject_IP implements ItemListener
{
   protected  ValdanoProject myProject = null;
   protected Panel sliderPanel;

    public ValdanoProject_IP()
// Creates the info panel with the sliders of the slicing plane.
{
            // Title of the Panel.
        addTitle("Parameters for Slicing Plane");
        
        sliderPanel = new Panel(new GridLayout(2, 1));
        add(sliderPanel);
            
        // Init all infos if this is not inherited.
        if(this.getClass() == ValdanoProject_IP.class) init(); 
}

    public void itemStateChanged(ItemEvent event)
    // Item events are not acted on.
    {
        // Without a parent there is nothing to update.
        if(myProject == null)  return;
        Object src = event.getSource();
      
    }

    public void init()
    {
        super.init();    
    }

    public void setParent(PsUpdateIf parent)
        //Sets the parent for this user interface and adds its sliders.
    { 
        super.setParent(parent);
        myProject = (ValdanoProject)parent;        
        // Sliders can be added only after the parent project is known, so they are attached here
        // rather than in the constructor.
        sliderPanel.add(myProject.m_dAngle.getInfoPanel());
 	sliderPanel.add(myProject.m_dTranslate.getInfoPanel());
        
    }

    public boolean update(Object event) {        
        if (myProject == null)  {
            PsDebug.warning("missing parent, setParent not called");
            return false;
        }
      
        // Updates coming from the project itself are accepted without further handling.
        if (event == myProject) return true;
       
        return super.update(event);
    }
}
