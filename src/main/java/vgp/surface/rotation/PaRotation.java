/*
 * A Swing panel that embeds a JavaView viewer hosting a PjRotation project. It shows a 2D display
 * of the meridian curve next to a 3D display of the surface of rotation. Numeric action codes
 * arriving through go are routed to the project, its shared surface and the two displays. The
 * constructor calls init, then start, then stop, and every other method relies on the viewer,
 * displays and project that init creates. One action destroys the viewer and leaves m_viewer null.
 */
package vgp.surface.rotation;

import Utilities.ActionInterface;
import Utilities.PrintUtilities;

import telraZo.CPMP;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import jv.project.PvCameraIf;
import jv.thirdParty.ruler.PgAxes;
import jv.vecmath.PdVector;
import jv.viewer.PvDisplay;
import jv.viewer.PvViewer;

public class PaRotation extends JPanel implements ActionInterface {
  
  protected PvViewer m_viewer;
  protected PvDisplay mainDisplay;
  protected PvDisplay disp2D;
  protected PjRotation pjrotation;
  public  JPanel views;
  /**
   * Only compared with 1 in init. When it equals 1, the project's surface gets its limit flag,
   * which seeds a two-vertex meridian.
   */
  protected int course;
 
public  	PaRotation(int c)	{
  	course = c;
	init(); start(); stop();
  }
  
  public  void	destroy(){
    m_viewer.destroy();
  }
  
  public  void	init()	{
    m_viewer = new PvViewer(CPMP.tools, null);
    m_viewer.setEmbedded(true);
    // add project
    pjrotation  = new PjRotation( course==1 );
   	m_viewer.addProject(pjrotation);
    m_viewer.selectProject(pjrotation.getName());

    //////////////////////
    // prepare 3d display
    //
    mainDisplay = (PvDisplay) m_viewer.getDisplay();
    mainDisplay.setMajorMode(17);
    mainDisplay.setEnabledZBuffer(true);
	PvCameraIf cam = mainDisplay.getCamera();
	cam.setViewDir(new PdVector(-0.25, 1., -0.5));
	cam.setFieldOfView(0.0);
    mainDisplay.showAxes(true);
    PgAxes axes = mainDisplay.getAxes();
	axes.setNames(new String[]{"y", "x", "z"});
	axes.showMajorHashings(false);
	axes.showMinorHashings(false);
	// With auto bounds disabled, the axes box stays fixed from (-6,-6,0) to (6,6,9) however the
	// surface changes.
	axes.setBounds(new PdVector[]{new PdVector(-6, -6, 0), new PdVector(6,6,9)});
	axes.setEnabledAutoBounds(false);

    //////////////////////////////////////////////////////////////////
    // add and prepare a 2D display of the meridian
    //
    disp2D = (PvDisplay) m_viewer.newDisplay("Curve",false);
	disp2D.showAxes(true);
    axes = disp2D.getAxes();
    axes.setAxesColor(Color.black);
    axes.showZXGrid(true);
    axes.showNames(true);
	axes.setNames(new String[]{"y", "z"});
	axes.setMode(5);
	// The camera below looks along y, so these bounds frame the x-z plane from -2 to 10 on each
	// axis.
	axes.setBounds(new PdVector[]{new PdVector(-2, 0, -2), new PdVector(10,0,10)});
	axes.setEnabledAutoBounds(false);

	disp2D.setEnabledFillDisplay(false);
	disp2D.setEnabledBoxRatio(true);
    cam = disp2D.getCamera();
	cam.setProjectionMode(2);
	cam.setRoll(0.);
	cam.setViewDir(new PdVector(0, 1., 0));
	cam.setFieldOfView(0.0);
   	disp2D.setMajorMode(5);
	// This is the same meridian object that PjRotation.start adds to the project, so both displays
	// show one shared curve.
	disp2D.addGeometry(pjrotation.m_surface.getMeridian());
	disp2D.selectGeometry(pjrotation.m_surface.getMeridian());

    // create and register display panels
    setLayout(new BorderLayout());
    // A 1x2 grid places the 2D meridian view on the left and the 3D view on the right.
    views = new JPanel(new GridLayout(1,2));
    views.add(disp2D);
    views.add(mainDisplay);
    add(views,BorderLayout.CENTER);
    add(m_viewer.getPanel(10),BorderLayout.NORTH);
    validate();
    // Here cam still refers to the 2D display's camera, reassigned above. Distances are set after
    // validate, once the panels are laid out.
    cam.setDist(14);
    mainDisplay.getCamera().setDist(14);
    mainDisplay.setEnabledFillDisplay(true);
    mainDisplay.setAutoCenter(true);
  }
  
  public  void	start()	{
	  m_viewer.start();
  }
  
  public  void	stop() {
    m_viewer.stop();
  }

  /**
   * Restores the 3D view direction set in init, clears roll and pushes the camera to the display.
   */
  private  void resetCamera() {
	 PvCameraIf cam = mainDisplay.getCamera();
	 cam.setViewDir(new PdVector(-0.25, 1., -0.5));
	 cam.setRoll(0.);
	 cam.setFieldOfView(0.0);
	 mainDisplay.update(cam);
  }
   
  // ActionInterface implementation
  @Override
  public  void go(int act, String name)	{		  
      switch (act)	{
      // all Buttons
      case  0:
		// Full reset: reset(true) re-initialises the surface, and the 2D display returns to the
		// mode used in init.
		resetCamera();
        pjrotation.reset(true);
		pjrotation.update(pjrotation);
		this.start(); this.stop();
		disp2D.setMajorMode(5);
		break;
      case 200:
		resetCamera();
        // With reset(false) on a non-limit surface, the meridian shrinks to one placeholder vertex
        // and the surface is hidden until more vertices exist. The 2D display switches to a
        // different mode.
        pjrotation.reset(false);
		pjrotation.update(pjrotation);
		this.start(); this.stop();
		disp2D.setMajorMode(13);
		break;
	
      case 102:
        // Index 0 or 2 selects which coordinate axis the meridian rotates around.
        pjrotation.setAxisOfRotation(0);
	  	break;
      case 103:
        pjrotation.setAxisOfRotation(2);
	  	break;

      case 109:pjrotation.setType(true);break;
      case 108:pjrotation.setType(false);break;

      case 104:
        pjrotation.m_surface.showEdges(!pjrotation.m_surface.isShowingEdges());
		// Each toggle is followed by an update so the surface redraws with the new flag.
		pjrotation.m_surface.update(pjrotation.m_surface);
	  	break;
      case 105:
       pjrotation.m_surface.showElements(!pjrotation.m_surface.isShowingElements());
		pjrotation.m_surface.update(pjrotation.m_surface);
	  	break;
      case 106:
		// The meridian flag is toggled first, then the curve is added to or removed from the
		// project to match it.
		pjrotation.m_surface.setShowingMeridian(!pjrotation.m_surface.isShowingMeridian());
		if(pjrotation.m_surface.isShowingMeridian())
			pjrotation.addGeometry(pjrotation.m_surface.getMeridian());
		else
			pjrotation.removeGeometry(pjrotation.m_surface.getMeridian());
		pjrotation.update(pjrotation);
	  	break;
      case 107:
       mainDisplay.showAxes(!mainDisplay.isShowingAxes());
	   break;

	   case 101: disp2D.setMajorMode(5); break;
       case 23: disp2D.setMajorMode(13); break;

	   // save gif
      case 202:
		{
		  String fname = JOptionPane.showInputDialog(null, "Enter a name:", "Save as GIF", JOptionPane.PLAIN_MESSAGE);
		  // A null name means the dialog was cancelled, so nothing is exported.
		  if (fname == null) break;
		  // Export writes the selected display, so each display is selected before its own export.
		  // For example, the name "s" yields s3D.gif and s2D.gif.
		  this.m_viewer.selectDisplay(mainDisplay);
		  this.m_viewer.export(59, fname+"3D.gif");
		  this.m_viewer.selectDisplay(disp2D);
		  this.m_viewer.export(59, fname+"2D.gif");
		} break;
      case 203: PrintUtilities.copy(null,mainDisplay); break;
      case 204:	
		{Component[] cs = new Component[2];
     cs[0] = disp2D; cs[1] = mainDisplay;
		PrintUtilities pUtil = new PrintUtilities(cs);
			pUtil.doPrint();} break;

	  case 5:
	  case 6:
		{
		mainDisplay.init();
		mainDisplay.update(mainDisplay);
		disp2D.init();
		disp2D.update(disp2D);
		// This leaves m_viewer null, and only a later init creates a new one.
		this.m_viewer.destroy(); this.m_viewer = null;
		System.gc();
		} break;
	  // Restarts the viewer created by init.
	  case 34:	this.m_viewer.start(); break;
      default:break;
      }
  }
}
