/*
 * Embeds a viewer with two displays side by side: a 3D view of the ValdanoProject geometry, and a
 * second display that the project aims at the slicing plane. The viewer's control panel sits above
 * them. go maps numeric action codes to clearing, exporting, copying, printing, toggling display
 * options, zooming, scaling, switching surface type and cycling the 3D camera. After a clear,
 * m_viewer is null, which the clear and export actions check before use.
 */
package valdano;

import Utilities.ActionInterface;
import Utilities.PrintUtilities;

import telraZo.CPMP;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Panel;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import jv.project.PvCameraIf;
import jv.project.PvDisplayIf;
import jv.vecmath.PdVector;
import jv.viewer.PvDisplay;
import jv.viewer.PvViewer;

/**
* ValdanoApplet shows a double cone cut by a slicing plane in a 3D view
* next to a standard view of the plane and the resulting conic section.
*/
public class ValdanoApplet extends JPanel
              implements ActionInterface
{
   protected PvViewer  m_viewer;
   protected ValdanoProject  valdano;
   protected PvDisplayIf disp;
   protected PvDisplay disp2;
   protected PvCameraIf cam;
   protected PvCameraIf cam2;
   protected Panel panel;
   protected int camViewToggle = 0; /* cycles through three camera views: 0 -> 1 -> 2 -> 0 ... */
  
public ValdanoApplet() {
  super();
  init();
}

/** Initializes the applet.
 */
public void init() {
setLayout(new BorderLayout());
panel = new Panel();
panel.setLayout(new GridLayout(1, 2));
  m_viewer = new PvViewer(CPMP.tools, null);
  m_viewer.setEmbedded(true);

  valdano= new ValdanoProject();
  m_viewer.addProject( valdano );
  m_viewer.selectProject( valdano.getName() ); 
  // Setup a default display.
  disp= m_viewer.getDisplay();  
  disp.setName("3D View");
 disp.showTitle(true);
  disp.showDepthcue(true);
  disp.setAutoCenter( true );
 disp.setEnabled3DLook(true);
 disp.setLightingModel(0);
  disp.setEnabledZBuffer(true);
 disp.setEnabledAntiAlias(true);
  disp.showFrame(true);
  disp.setMajorMode(17);
  
  // cam2 is still null at this point, so setCamView takes its default direction.
  cam= disp.getCamera(); setCamView();
 
panel.add((Component) disp);
 disp2= (PvDisplay)m_viewer.newDisplay("Standard View: Slicing Plane and Conic Section", false);
  // Hands the second display to the project, which adds only the plane and conic to it and aims
  // its camera.
  valdano.setDisplay2( disp2);
   disp2.setAutoCenter( false);
  disp2.setEnabledFillDisplay(false);
  disp2.showTitle( true);
  disp2.setEnabledAntiAlias( true);
  cam2= disp2.getCamera(); cam2.setRoll(0.0); cam2.setFieldOfView( 0);
  panel.add (disp2);	 
add(panel,BorderLayout.CENTER);
  add(m_viewer.getPanel(10),BorderLayout.NORTH); 
  validate();
  // Dispatch events such that the update methods are
  // called in the right order.
  valdano.update(valdano);
  
((PvDisplay) disp).update( disp );
  disp2.update( disp2 );
  m_viewer.update( m_viewer );
  
}


/**
 * Sets the 3D camera from camViewToggle: 0 gives a fixed oblique direction, 1 looks opposite the
 * standard view's direction, and 2 looks along it. Every branch ends aimed at the origin from
 * distance 40.
 */
private void setCamView() {
	cam.setRoll(0.0);
	cam.setFieldOfView( 0 );
	if( camViewToggle>0 && cam2!= null) {
		// Roll flips 180 degrees for a negative tilt, matching the roll set for the second
		// display's camera in ValdanoProject.update.
		cam.setRoll( valdano.m_dAngle.getValue()>= 0.0 ? 0 : 180.0);
		PdVector v= cam2.getViewDir();
		v.multScalar( (camViewToggle==1)?-1.0:+1.0 );
		cam.setViewDir( v );
        } else
        	cam.setViewDir ( new PdVector( -0.5,0, -0.2) );
        cam.setInterest( new PdVector( 0, 0, 0));
        cam.setDist( 40 );
}

/** Resets both displays and destroys the viewer.
 */
public void doClearAll() 
{
 // Each display is reinitialised and redrawn before the viewer is destroyed.
 disp.init(); disp.update( disp );  disp2.init(); disp2.update(disp2);
  m_viewer.destroy();
  System.gc();
}


/** Method necessary for ActionInterface.
 */
public void go(int act, String name) {
	
  switch (act) {
      case 5:
      case 6: 
      		// The viewer is dropped after destruction; later actions that use m_viewer are skipped.
      		if (m_viewer != null) { doClearAll(); m_viewer = null; }
                break;
      case 202: {
           
            if (m_viewer == null) break;
            m_viewer.selectDisplay(disp);
	    // Cancelling returns null and nothing is written. Otherwise two files are exported,
	    // name+"3D.gif" and name+"2D.gif", with the matching display selected just before each
	    // export.
	    String fname= JOptionPane.showInputDialog(null, "Enter a name:","Save as GIF",  JOptionPane.PLAIN_MESSAGE);
	    if (fname == null) break;
	    PvViewer viewer = m_viewer;
	m_viewer.export(59,fname+"3D.gif" );
            m_viewer.selectDisplay( disp2 );
	     viewer = m_viewer;
	m_viewer.export(59,fname+"2D.gif" );
            break;
      }
      case 203:{
            PrintUtilities.copy(null,disp);
            break;
      }
      case 204:{
            // The standard view comes first in the print array, the 3D view second.
            Component cs[]= new Component[2]; cs[0]= disp2; cs[1]= (Component) disp;
            PrintUtilities pUtil = new PrintUtilities(cs);
            pUtil.doPrint();
            break;
      }
      case 205:
            if (m_viewer != null) m_viewer.destroy();
            break;   
       case 101: {
      		 g_dCone: {
      		 		// Edges and elements are toggled together, each flipped from its own current
      		 		// state.
      		 		valdano.g_dCone.showElements( !valdano.g_dCone.isShowingElements() );
	      		 	valdano.g_dCone.showEdges( !valdano.g_dCone.isShowingEdges() );
		      		valdano.g_dCone.update(valdano.g_dCone);
			     	valdano.update( valdano );
			      	disp.update( disp ); 
			 }
		        break;
      }
       case 102: {
      		 m_conic: {
      		 	valdano.g_conic.showTitle(!valdano.g_conic.isShowingTitle());
      		 	valdano.g_conic.update(valdano.g_conic);
			     	// Passing m_dAngle runs the project's slider branch, which recomputes the
			     	// plane, the conic and the standard view's camera.
			     	valdano.update( valdano.m_dAngle );
			      	disp.update( disp ); disp2.update(disp2);
			 }
			 break;
      }
      case 103: 
      case 104: {
               // 103 moves the camera 20% closer and 104 moves it 20% away; from distance 40 that
               // gives 32 or 48.
               cam.setDist( cam.getDist() * ( act == 103 ?  0.8 : 1.2    ) );
			   cam.update( cam ); 
              	 disp.update(disp); 
	               break;
      }
      case 105: 
      case 106: {
                // 105 doubles the cone and 106 halves it; the loop runs once.
                double s= (act == 105 ? 2.0 : 0.5 );
                for( int i= 0; i < 1; i++ )
                	valdano.g_dCone.scale( s );
                break;
      }
      case 107:
      case 108: 
      case 109:
      case 110: {
      		// Codes 107 to 110 become surface types 1 to 4.
      		valdano.setSurfType(act- 106);
                valdano.update(valdano); disp.update( disp );
	        break;
      }
      case 113: {
      		  setCamView();
		  cam.update( cam );
           	  // The toggle advances after the view is applied, so the first press reapplies view 0
           	  // and the second shows view 1.
           	  camViewToggle= (camViewToggle + 1) % 3;
           	 disp.update(disp); 
           	 break;
      }
  }
  
}


}
