/*
 * Hosts a polyhedron viewer in a panel: init creates the viewer, adds and selects one PjPoly
 * project, and places its display in the center with the project's PjPoly_IP control panel above
 * it. go receives numeric menu actions and turns them into camera moves, GIF export, copy and
 * print, checkbox toggles on the control panel, and switches between exclusive operation and model
 * modes, keeping the menu's ticks matched to the panel's checkboxes. setMenuTool must run before
 * init, since init hands the menu tool to the panel only once. init must run before go, which uses
 * disp, pip and m_p.
 */
package pdp;

import Utilities.ActionInterface;
import Utilities.MenuTool;
import Utilities.PrintUtilities;

import telraZo.CPMP;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import jv.object.PsConfig;
import jv.object.PsMainFrame;
import jv.project.PvCameraIf;
import jv.project.PvDisplayIf;
import jv.viewer.PvViewer;

/** Platonic solids applet. */

public class PaPoly extends JPanel implements ActionInterface {

	/** The frame. */

	public Frame m_frame = null;
	
	/** The viewer. */
	protected PvViewer m_viewer;

	/** The project displayed in the display. */
    PjPoly m_p;
    
	/** The control panel for the polyhedron. */
    PjPoly_IP pip;

    /** The 3d display. */
    PvDisplayIf disp;

    
	/** Parameter info used at applet initialization time. */
	protected String[][] m_parm = {
		// name      	// type    		// default 	// description
		{ "Console",	"String",		"Hide", 	"Show/Hide VGP-console for debugging" },
		{ "Control", 	"String", 		"Hide", 	"Show/Hide control panel" },
		{ "Frame", 		"String", 		"Hide", 	"Show/Hide frame around applet" },
		{ "Panel", 		"String", 		"Project", 	"Name of initial panel if control panel is showing" }
	};

	/** Return parameter info at applet initialization time. */
	public String[][] getParameterInfo() {
		// Returns the field itself, not a copy, so any edit a caller makes to the array shows up
		// in later calls.
		return m_parm;
	}

	/** Return info of this applet. */
	public String getAppletInfo() {
		// Builds the info text from the runtime class name plus fixed lines, each ended by a
		// carriage return and line feed.
		return "Nome: " + getClass().getName() + "\r\n"
			+ "Autor: " + "Jane Example" + "\r\n"
		 	+ "Vers\u201eo: " + "1.00" + "\r\n"
	  		+ "Geometria Espacial" + "\r\n";
	}

	/** Initialize panel. */
	public void init()	{

        // CPMP.tools is null when the panel is started from main, as the test below allows. The
        // viewer is built first because the project, display and panels all come from it.
        this.m_viewer = new PvViewer(CPMP.tools, null);
        
        int idiom = 1;
        String category="Platonic Solids";
        String solid = "Cube";
        double initial_transparency = 0.0;
        boolean enable_choice = true;
        // Starts on the cube in the "Platonic Solids" category, fully opaque, with choice enabled.
        // Run from its own main there is no suite applet, and so no code base.
        m_p = new PjPoly(CPMP.tools == null ? null : CPMP.tools.getCodeBase(), idiom, category, solid, initial_transparency, enable_choice);
        
        // Adding the project and then selecting it makes it the one shown in the viewer's display
        // and served by its panels.
        m_viewer.addProject(m_p);
        m_viewer.selectProject(m_p);
        
        setLayout(new BorderLayout());

        // set up display
        disp = this.m_viewer.getDisplay();
        disp.setEnabledZBuffer(true);
		disp.setBackgroundColor(Color.WHITE);
        // Fits the view to the geometry already added, so the whole solid is in sight when the
        // panel first appears.
        disp.fit();
		disp.setLightingModel(0);
        
		setLayout(new BorderLayout());
		// The display is cast to Component to be added, which holds only while the viewer's
		// display is an AWT component.
		add((Component) disp, BorderLayout.CENTER);

        // The cast assumes the viewer's panel for this index is the project's PjPoly_IP; any other
        // panel type throws ClassCastException.
        pip = (PjPoly_IP)m_viewer.getPanel(10);
        // Copies the current menu tool reference once, so a menu tool set after init never reaches
        // the panel, which keeps null.
        pip.menuTool = menuTool;
        add(pip, BorderLayout.NORTH);
        validate();
        
        m_viewer.showPanel(13);
	}
	
    
	
	/** Main method for application version. */
	public static void main(String[] args)		{
		PaPoly va = new PaPoly();
		// The main frame is built before init so m_frame is set while the panel initializes. pack
		// runs first, and the fixed bounds set afterwards override the packed size.
		Frame frame = new PsMainFrame(va, args);
		frame.pack();
		va.m_frame = frame;
		va.init();
		va.start();
		frame.setBounds(new Rectangle(220, 5, 800, 550));
		frame.setVisible(true);
	}
	
	/** Paint method used during loading phase. */
	public void paint(Graphics g_)	{
		g_.setColor(Color.blue);
		// Draws two fixed lines of blue text at pixel offsets 20,40 and 20,60, the first including
		// the viewer library's version string.
		g_.drawString("A Plethora of Polyhedra, Version " + PsConfig.getVersion(), 20, 40);
		g_.drawString("Loading Projects ...", 20, 60);
	}
	
	/** Destroy panel. */
	public void destroy() {
		// Tears down the viewer. After go handles action 5 or 6 the field is null, so this must
		// not follow that action.
		m_viewer.destroy();
	}

	/** Start panel. */
	public void start() {
		m_viewer.start();
	}
	
	/** Stop panel. */
	public void stop() {
		m_viewer.stop();
	}

	public String getPDFFileName() {
	    // Hands out the PDF name kept by the current project.
	    return m_p.pdfName;
	}
	
    
    /* interface for communicating with CPMP.tools menu */
    private MenuTool menuTool = null;
    public void setMenuTool(MenuTool mt) { menuTool = mt; }

    
    /* interface for communicating with CPMP.tools menu */
    public void go(int act, String name) {
        // One camera variable serves both the zoom cases and the reset-view case.
        PvCameraIf cam;

        switch (act) {
        
        // Actions 5 and 6 reset and repaint the display, destroy the viewer, ask for garbage
        // collection and drop the viewer reference. Afterwards any path that uses m_viewer, such
        // as start, stop or actions 202 and 205, finds null.
        case 5:
        case 6:
            disp.init();
		    disp.update(disp);

            this.m_viewer.destroy();
    		
    		System.gc();

            this.m_viewer = null;
            break;

            
        // zoom in / out
        case 110:
        case 111:
		    cam = disp.getCamera();    	 
		    // Zooming scales the camera distance: 10 becomes 8 on 110 and 12 on 111. An
		    // in-then-out pair gives 9.6, so the two steps do not cancel.
		    cam.setDist(cam.getDist() * (act == 110 ? 0.8 : 1.2));
		    cam.update(cam);        
		    disp.update(disp);        
            break;
            
        // Reset view always recenters and refits. The camera is turned first only when unfolding
        // is on and the net is fully flat, by slider or by the animation having reached its end.
        case 112: 
        		
        	// when the figure is flat (level = 100% or the flat dance at its end),
        	// look along the normal of the first element
        	if(pip.enableUnfoldCB.getState() && (m_p.flatten_level.getValue() == 100 ||
        			(m_p.m_pwAnimation != null && m_p.m_pwAnimation.getTime() == m_p.m_pwAnimation.getMaxTime()) )) {
        				
    		    cam = disp.getCamera();  
    		    
    		    // Looks along the normal of element 0 toward the center of the polyhedron, so a
    		    // flat figure is seen square on.
    		    cam.setViewDir(m_p.poly.getElementNormal(0));
    		    cam.setInterest(m_p.poly.getCenter());

    		    cam.update(cam);    
            }
		    disp.center();
		    disp.fit();
		    disp.update(disp);        
            break;
            
        // save as GIF
        case 202:
	    	// Selecting this display first makes the export use it. The typed name gets 3D.gif
	    	// appended, so box becomes box3D.gif; if the dialog is cancelled the name is null and
	    	// string concatenation yields null3D.gif.
	    	this.m_viewer.selectDisplay(this.disp);
	    	String fname = JOptionPane.showInputDialog(null, "Enter a name:", "Save as GIF", JOptionPane.PLAIN_MESSAGE);
            this.m_viewer.export(59, fname + "3D.gif");

	    	break;
	    	
        case 203: 
            // Passes the display as the only component to copy; the first argument is null.
            PrintUtilities.copy(null, this.disp);
            break;
    	
        case 204:
    		// Printing takes an array of components, here holding only the display.
    		Component[] cs = new Component[1];
    		cs[0] = (Component)this.disp;
    		PrintUtilities pUtil = new PrintUtilities(cs);
    		pUtil.doPrint();
    		break;
    		
    		
        case 205:
            // Unlike actions 5 and 6, this destroys the viewer but keeps the reference.
            this.m_viewer.destroy();
            break;

        // polyhedra of the options menu
        case 300:
        case 301:
        case 302:
        case 303:
        case 304:
        case 305:
        case 306:
        case 307:
        case 308:
        case 309:
        case 310:
        case 311:
        case 312:
        case 313:
        case 314:
        case 315:
            pip.loadModelExternally(cat[act-300], pn[act-300]);
            break;
            
        // View toggles flip the panel checkbox and then call updateItem, so the project reacts
        // just as it would to a click on that checkbox. These cases do not set the menu item's
        // tick.
        case 400:
            pip.viewVerticesCB.setState(!pip.viewVerticesCB.getState());
            pip.updateItem(pip.viewVerticesCB);
            break;

        case 401:
            pip.viewEdgesCB.setState(!pip.viewEdgesCB.getState());
            pip.updateItem(pip.viewEdgesCB);
            break;

        case 402:
            pip.viewElementsCB.setState(!pip.viewElementsCB.getState());
            pip.updateItem(pip.viewElementsCB);
            break;

        case 403:
            pip.viewPseudodualCB.setState(!pip.viewPseudodualCB.getState());
            pip.updateItem(pip.viewPseudodualCB);
            break;

        case 404:
            pip.viewDualCB.setState(!pip.viewDualCB.getState());
            pip.updateItem(pip.viewDualCB);
            break;

        case 406:
            pip.viewCutPlaneCB.setState(!pip.viewCutPlaneCB.getState());
            pip.updateItem(pip.viewCutPlaneCB);
            break;

        case 407:
            pip.viewNormalVectorCB.setState(!pip.viewNormalVectorCB.getState());
            pip.updateItem(pip.viewNormalVectorCB);
            break;

        case 408:
            pip.posPartCB.setState(!pip.posPartCB.getState());
            pip.updateItem(pip.posPartCB);
            break;

        case 409:
            pip.negPartCB.setState(!pip.negPartCB.getState());
            pip.updateItem(pip.negPartCB);
            break;

        // operation modes
        case 405:
        case 410:
        case 413:
            setOperationState(act);
            break;

        case 411:
            // Runs the unfold animation only while unfolding is the active operation; otherwise
            // the action does nothing.
            if(pip.enableUnfoldCB.getState())
                m_p.doAnimation();
            break;
            
        	
        case 412:
            // The tick state of item 412 is passed straight to the unfold's fitGeometry.
            m_p.m_pwUnfold.fitGeometry(menuTool.getState(act));
            break;
            
        // model modes
        case 414:
        case 415:
        case 416:
        case 417:
            setModelState(act);
            break;
        } // end case
    } // end go
    
    
     /**
      * Keeps at most one of the cut-plane, unfold and model operations on. The active mode is
      * found from the checkboxes. If that mode left the figure unchanged (flatten level 0 or
      * parameter 0.0), a recursive call switches it off silently; otherwise the user is asked
      * before switching. Then all three menu ticks are cleared, the chosen mode's checkbox is
      * flipped, and its menu tick is set to match.
      */
     private void setOperationState(int act) {
         // The mode on is read from the panel: a menu item is ticked before its action runs.
         int current = -1;
         if (pip.enableCutPlaneCB.getState())   
         	current = 405;
         else if (pip.enableUnfoldCB.getState())    
         	current = 410;
         else if (pip.enableModelCB.getState())     		
         	current = 413;
         
         // Example: unfold is on at level 0 and the user picks 405. The recursive call with 410
         // finds the same mode and skips its own nested call, since act equals current. It shows
         // no dialog and flips unfold off. Back here current becomes -1, so no dialog is shown and
         // 405 is switched on.
         if(current == 410 && m_p.flatten_level.getValue() == 0) {
         	if(current != act) {
         		setOperationState(current);
         	}
         	current = -1;
         }
         else if(current == 413) {
         	if(m_p.m_parameter.getValue() == 0.0) {
             	if(current != act) {
             		setOperationState(current);
             	}
             	current = -1;
         	}
         }

         // The dialog appears only when a different mode is active and has changed the figure.
         // Picking the active mode again just switches it off below.
         if (current != act && current != -1) {
             int n = JOptionPane.showConfirmDialog( null, 
            		 "Use new modified figure?\nNo - revert figure before switching.\nCancel - do not switch modes.", 
            		 "Switching Operations", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);

             // Yes keeps the modified figure, No reverts it by toggling the old mode off, and
             // Cancel leaves everything unchanged: it only unticks the clicked item, which the menu
             // ticked before this action, and returns before the other menu states are cleared.
             if (n == JOptionPane.YES_OPTION ); 
             else if (n == JOptionPane.NO_OPTION )    setOperationState(current);
             else if (n == JOptionPane.CANCEL_OPTION) { menuTool.setState(act, false); return; }
         } 
         
         // All three ticks are cleared before the switch, so only the mode turned on below ends up
         // ticked.
         menuTool.setState(405, false);
         menuTool.setState(410, false);
         menuTool.setState(413, false);
         switch (act) {
         case 405:
             pip.enableUnfoldCB.setState(false);		
             pip.enableModelCB.setState(false);
             // Flipping rather than setting means that choosing the mode that is already on turns
             // it off.
             pip.enableCutPlaneCB.setState(!pip.enableCutPlaneCB.getState());
             pip.updateItem(pip.enableCutPlaneCB);
             // The menu tick copies the checkbox state, so the two stay equal after each switch.
             menuTool.setState(act, pip.enableCutPlaneCB.getState());
             break;

         case 410:
             pip.enableCutPlaneCB.setState(false);		
             pip.enableModelCB.setState(false);
             pip.enableUnfoldCB.setState(!pip.enableUnfoldCB.getState());
             pip.updateItem(pip.enableUnfoldCB);
             menuTool.setState(act, pip.enableUnfoldCB.getState());
            break;

         case 413:
        	 pip.enableCutPlaneCB.setState(false);		
             pip.enableUnfoldCB.setState(false);
             pip.enableModelCB.setState(!pip.enableModelCB.getState());
             pip.updateItem(pip.enableModelCB);
             menuTool.setState(act, pip.enableModelCB.getState());
             break;
         }
         // Lays out the panel again after the checkbox changes.
         validate();
     }

    
    
    /**
     * Model modes act like a radio group: all four checkboxes and menu ticks 414 to 417 are
     * cleared, then the chosen one is set, so picking the current mode again leaves it on. Only
     * the chosen checkbox is passed to updateItem; the cleared ones are not reported.
     */
    private void setModelState(int act) {
        pip.trnModelCB.setState(false);
        pip.trfModelCB.setState(false);
        pip.pncModelCB.setState(false);
        pip.stlModelCB.setState(false);
        for (int i = 414; i < 418; i++) menuTool.setState(i, false);
        menuTool.setState(act, true);
        switch (act) {
        case 414:
            pip.trnModelCB.setState(true);
            pip.updateItem(pip.trnModelCB);
            break;
        case 415:
            pip.trfModelCB.setState(true);
            pip.updateItem(pip.trfModelCB);
            break;
        case 416:
            pip.pncModelCB.setState(true);
            pip.updateItem(pip.pncModelCB);
            break;
        case 417:
            pip.stlModelCB.setState(true);
            pip.updateItem(pip.stlModelCB);
            break;
        } // end case	
    }
    
    
    // holds categories for options menu
    private static final int cat[] = { 
    	4, 4, 
    	0, 6, 6, 
    	0, 0, 0, 0,
    	1, 2, 3, 4, 4, 5, 6 };

    // holds models for options menu
    private static final int pn[] = {
    	4, 5, 
    	1, 3, 5, 
    	0,2,3,4,
    	0, 1, 2, 1, 3, 0, 0 };
    
}
