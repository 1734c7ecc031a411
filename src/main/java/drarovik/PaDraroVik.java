/*
 * A Swing panel that embeds a JavaView viewer with a single PjDraroVik project. It lays out a
 * tabbed pane holding the graph display, the domain settings inspector and, optionally, the
 * parameter inspector. init builds the viewer, display, axes, tabs, camera and light in that
 * order. resetCamera re-derives the display, axes and camera settings from the project's mode3D
 * flag. go dispatches menu commands and reads check states from the Custom tool given to
 * setMenuTool. Several commands call go again to keep dependent menu states consistent:
 * SHOW_OBJ_FN turns on SHOW_TRACE, which in turn turns on ONLY_BOUNDARY.
 */
package drarovik;

import Grapher.util.PuDomain_IP;

import TelbeRix.TelbeRix_2;

import Utilities.ActionInterface;
import Utilities.Custom;
import Utilities.PrintUtilities;

import telraZo.CPMP;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import jv.object.PsPanel;
import jv.project.PvCameraIf;
import jv.project.PvLightIf;
import jv.thirdParty.ruler.PgAxes;
import jv.vecmath.PdVector;
import jv.viewer.PvCamera;
import jv.viewer.PvDisplay;
import jv.viewer.PvViewer;

public class PaDraroVik extends JPanel implements ActionInterface{
												 
	/** The embedded viewer. */
	protected PvViewer m_viewer;
	/**
	 * Display obtained from the viewer; it sits in the centre of views, and every command acts on
	 * it.
	 */
	public PvDisplay mainDisplay;
	/** Embedded axes within PvDisplay */
	protected PgAxes axes;
	/**
	 * Project holding the geometries (m_fis, m_trace, m_is), the function, the domain and the
	 * parameters; it also receives mouse events from both the display and this panel.
	 */
	protected PjDraroVik	pjlinprog;
	/**
	 * BorderLayout panel forming the Graph tab: display in the centre, info inspector to the
	 * north, parameters to the south while PARAMETERS has popped them out.
	 */
	public JPanel views;
	protected JTabbedPane tabs;
	protected PsPanel parms;
	/**
	 * Stays null until setMenuTool; resetCamera checks for null, but most branches of go
	 * dereference it, so it must be set before they run.
	 */
	protected Custom tool = null;
	protected PuDomain_IP settings;
	/**
	 * Default axis and variable names, restored by go(0).
	 */
	static final String[] defVars = {"x", "y", "z"}; 
	private boolean showControl = true; 
	/**
	 * Oblique view direction used for 3D mode and by SHOW_OBJ_PLANE; it is handed to the camera
	 * only as copies made with copyNew.
	 */
	private static final PdVector default_View3D = new PdVector(-.813798, -0.469846, -0.342020);
	protected static final PdVector default_View2D = new PdVector(0,0,-1);
	/**
	 * Default axes bounds from (0,0,0) to (10,10,10); copyBnds hands out fresh copies so whatever
	 * setBounds or setViewScale does with the array cannot reach these shared defaults.
	 */
	private static final PdVector[] defBnds = {new PdVector(0,0,0), new PdVector(10,10,10)}; 
	
	// menu commands
	protected static final int SHOW_FEASIBLE=101, TOGGLE_FEASIBLE=301, COLORIZE=102, ONLY_POSITIVE=103;
	/**
	 * These ids are both the act codes dispatched by go and the keys under which tool.menuTool
	 * stores check states; go also handles 0 (reset) and 5 or 6 (teardown), which have no named
	 * constant.
	 */
	protected static final int SHOW_TRACE=104, PARAMETERS=105, MODE_3D=106, SEL_FEASIBLE=107, SHOW_VERTICES=108;
	protected static final int ONLY_BOUNDARY=109, ZOOM_IN=110, ZOOM_OUT=111, ZOOM_FIT=112, RESET_VIEW=113;
	protected static final int SHOW_OBJ_FN=114, SHOW_OBJ_PLANE=115, SHOW_AXES=120, SHOW_BNDBOX=121, AUTO_ROTATE=122;
	protected static final int REDO_LAYOUT=130, EXAMPLE=131, SPREADSHEET=132;
	protected static final int SPECIAL_NEW=200, SPECIAL_OPEN=201, SPECIAL_SAVE=202;
	protected static final int SPECIAL_COPY=203, SPECIAL_PRINT=204, SPECIAL_GIF=212; 
	
	public PaDraroVik(){ init();}
	/**
	 * sc decides whether the info inspector and the Parameters tab are built, so it is assigned
	 * before init runs.
	 */
	public PaDraroVik(boolean sc) {
		showControl=sc;
		init();
	}
 
	public void setMenuTool(Custom tool){ this.tool = tool; } 
	public void destroy() { m_viewer.destroy();}
	/**
	 * The project must be added and selected before getDisplay is called, and the axes and project
	 * must exist before resetCamera, which reads pjlinprog.mode3D and reconfigures axes.
	 */
	public void init() { 
		// Establish viewer within javaview
		m_viewer = new PvViewer(CPMP.tools, null);
		m_viewer.setEmbedded(true);
		pjlinprog = new PjDraroVik(this);
		m_viewer.addProject(pjlinprog);
		m_viewer.selectProject(pjlinprog.getName()); // Becomes active project
		mainDisplay = (PvDisplay)m_viewer.getDisplay();
	
		mainDisplay.setMajorMode(17);
		mainDisplay.addMouseListener(this.pjlinprog);
		this.addMouseListener(this.pjlinprog);		
		mainDisplay.setLightingModel(0);
		mainDisplay.setAutoCenter(true);
		mainDisplay.setEnabledZBuffer(true);
		mainDisplay.setEnabledFillDisplay(true);
		mainDisplay.setEnabledAntiAlias(true);
		mainDisplay.showAxes(true);
		mainDisplay.showMagnet(true);
		mainDisplay.showBndBox(false);
		mainDisplay.setPaintTag(4L, false); // removes the boundary around scene

		mainDisplay.setBndBoxColor(Color.lightGray);
		
		axes = mainDisplay.getAxes();
		axes.setNames(defVars);
		axes.showMajorHashings(true);
		axes.showMinorHashings(false);
		axes.setEnabledAutoBounds(true);
		axes.setEnabledAutoHashing(true);
		axes.setType(6);
		axes.setAxesColor(Color.lightGray);
		axes.setBounds(defBnds);
		axes.setAxesSize(.25);
		// A 1x1 grid makes the tabbed pane fill the whole panel.
		this.setLayout(new GridLayout(1,1));
		views = new JPanel(new BorderLayout());
		views.add(mainDisplay, "Center");
		if (showControl) views.add(pjlinprog.assureInspector("Info", "_IP"), "North"); 
		tabs = new JTabbedPane();
		tabs.add("Graph", views);
		// Kept so go(0) can push the default variable names into the settings inspector.
		settings = (PuDomain_IP) pjlinprog.m_domain.assureInspector("Info", "_IP");
		tabs.add("Settings", settings); // add the pvinfo items for the different objects to tabbed pane
		if (showControl) {
			// parms stays null when showControl is false, so the PARAMETERS command needs
			// showControl to be true.
			parms = pjlinprog.m_params.assureInspector("Info", "_IP");
			tabs.add("Parameters", parms);
		}
		this.add(tabs);		
		this.validate();
		// tool is still null here, so the XY grid is shown exactly when the project starts in 2D
		// mode.
		resetCamera(false);
		pjlinprog.setViewScale(copyBnds());
		axes.update(axes);
		// reset the light to its default state
		mainDisplay.setLightingModel(1);
		PvLightIf light = mainDisplay.getLight();
		light.setLightType(0);
		light.setIntensity(1.);
		light.setSwitchedOn(true);
		mainDisplay.center();
		mainDisplay.fit();
		mainDisplay.update(mainDisplay);
	}
	
	private PdVector[] copyBnds() { 
		PdVector[] bnds = new PdVector[2]; 
		bnds[0]=PdVector.copyNew(defBnds[0]);
		bnds[1]=PdVector.copyNew(defBnds[1]);
		return bnds; 
	}
	
	/**
	 * Every setting is chosen from mode3D. 2D enables box ratio, clip bounds, minor hashings and
	 * the XY grid; 3D enables auto-centre. The camera is aimed at the origin with roll 0 and field
	 * of view 0.
	 */
	private void resetCamera(boolean update) {
		boolean mode3D = pjlinprog.mode3D;
		mainDisplay.setEnabledBoxRatio(!mode3D);
		mainDisplay.setAutoCenter(mode3D);
		mainDisplay.setEnabledFillDisplay(true); // zooms display to fill the screen 
		mainDisplay.setEnabledClipBounds(!mode3D);
		mainDisplay.setEnabledClip(false);
		mainDisplay.selectCamera(mode3D? 0 : 1);
		axes = mainDisplay.getAxes();
		axes.setMode(mode3D? 0 : 6);
		axes.showMinorHashings(!mode3D);
		axes.setEnabledAutoBounds(true); 
		axes.setBounds(copyBnds());
		if (tool!=null) {
			// With a menu tool, the grid needs both 2D mode and a checked SHOW_AXES, and axes
			// visibility follows that menu state.
			axes.showXYGrid(!mode3D && tool.menuTool.getState(SHOW_AXES));
			mainDisplay.showAxes(tool.menuTool.getState(SHOW_AXES));
		} else axes.showXYGrid(!mode3D);
		axes.update(axes);
		mainDisplay.update(axes);
		PvCameraIf cam = mainDisplay.getCamera();
		cam.setViewDir(PdVector.copyNew(mode3D? default_View3D : default_View2D));
		cam.setInterest(new PdVector(0.,0.,0.)); // determines rotation center
		cam.setEnabledBoxRatio(!mode3D);
		cam.setEnabledSceneRatio(!mode3D);
		cam.setEnabledClip(!mode3D); 
		cam.setRoll(0.0);
		cam.setFieldOfView(0.0); // parallel view
		cam.update(cam);
		mainDisplay.update(cam);
		mainDisplay.update(mainDisplay);
	}
	
	/**
	 * Resets everything through go(0), then opens the problem text only when it is non-empty.
	 */
	public void setProblem(String problem, String[] names) {
		go(0, null);
		if (problem!=null && problem.length()>0) 
			pjlinprog.open(problem); 
	}
	
	public void go(int act, String name) { // name selects the 3D mode or the example to open
		boolean on;
		PvCameraIf cam; 
		
		switch (act) { 
			// The project flags are read after menuTool.reset, so mode3D and m_allPositive take
			// the reset menu states.
			case 0: // reset everything for a new problem
				tool.menuTool.reset();
				axes.setNames(defVars);
				axes.setBounds(copyBnds());
				axes.setEnabledAutoHashing(true);
				axes.update(axes);
				pjlinprog.m_func.setName("f");
				pjlinprog.m_domain.setName("f");
				settings.updateNames(defVars);
				pjlinprog.m_func.setVariables(defVars);
				pjlinprog.m_domain.setVars(defVars);
				pjlinprog.mode3D = tool.menuTool.getState(MODE_3D);
				pjlinprog.m_allPositive = tool.menuTool.getState(ONLY_POSITIVE);
				pjlinprog.reset(true);
				pjlinprog.update(pjlinprog);
				mainDisplay.setMajorMode(17);
				mainDisplay.showTitle(false);
				break;
			// Tears the viewer down and leaves m_viewer null, so later calls that use it, such as
			// destroy or SPECIAL_GIF, need a fresh init.
			case 5:
			case 6: 
				mainDisplay.init(); 
				mainDisplay.update(mainDisplay);
				m_viewer.destroy();
				m_viewer=null;
				System.gc();
				break;
			case SHOW_FEASIBLE:
				// Acts only when the menu state and the display disagree; on adding, bndsSet is
				// cleared before updateFeasible runs.
				if (!tool.menuTool.getState(act) && mainDisplay.containsGeometry(pjlinprog.m_fis)) {
					 pjlinprog.removeGeometry(pjlinprog.m_fis);
				} else if (tool.menuTool.getState(act) && !mainDisplay.containsGeometry(pjlinprog.m_fis)) {
					pjlinprog.addGeometry(pjlinprog.m_fis);
					pjlinprog.bndsSet=false;
					pjlinprog.updateFeasible();
				}
				mainDisplay.update(mainDisplay);
				break; 
			case COLORIZE:
				// The feasible region and objective equation m_is[0] always share one colorize
				// flag.
				pjlinprog.m_fis.m_colorize=!pjlinprog.m_fis.m_colorize; // colorize the faces and vertices
				pjlinprog.m_is[0].m_colorize = pjlinprog.m_fis.m_colorize;
				pjlinprog.computeExpressions();
				break;
			case ONLY_POSITIVE:
				pjlinprog.m_allPositive = tool.menuTool.getState(ONLY_POSITIVE); 
				pjlinprog.bndsSet=false;
				pjlinprog.computeExpressions(); // to recompute the region
				break;
			case SHOW_TRACE:  // toggles the trace
				// Turning the trace on forces ONLY_BOUNDARY on and shows equation 0 if SHOW_OBJ_FN
				// is checked; turning it off removes both the objective equation and the trace.
				if (tool.menuTool.getState(SHOW_TRACE)) {
					if (!tool.menuTool.getState(ONLY_BOUNDARY)){ 
						tool.menuTool.setState(ONLY_BOUNDARY, true); // set only boundary to on
						go(ONLY_BOUNDARY, null);
					} 
					if (tool.menuTool.getState(SHOW_OBJ_FN)){
						pjlinprog.setVisibleEq(0, true); // make sure eq0 visible
					}	
					pjlinprog.addGeometry(pjlinprog.m_trace);
					pjlinprog.selectGeometry(pjlinprog.m_trace);
					mainDisplay.showTitle(true);
				}
				else {
					if (mainDisplay.containsGeometry(pjlinprog.m_is[0])) { // equation of objective function
						pjlinprog.removeGeometry(pjlinprog.m_is[0]);
					}
					pjlinprog.removeGeometry(pjlinprog.m_trace);
					mainDisplay.showTitle(false);
					mainDisplay.setMajorMode(17); 
				}
				mainDisplay.update(mainDisplay);
				break;
			case SHOW_OBJ_FN: // display the objective function
				on = tool.menuTool.getState(SHOW_OBJ_FN);
				pjlinprog.setVisibleEq(0, on); 
				// Showing the objective function with the trace off checks SHOW_TRACE and runs it
				// recursively.
				if ((!tool.menuTool.getState(SHOW_TRACE)) && on) {
					tool.menuTool.setState(SHOW_TRACE, on);
					go (SHOW_TRACE, name); 
				} else {
					mainDisplay.selectGeometry(pjlinprog.m_trace); // select the trace for 3D mode; no 3D mode for objective function
				}
				break;
			case SHOW_OBJ_PLANE: // display the objective function   
				on = tool.menuTool.getState(act);
				// Camera, axes type and minor hashings all follow trace3D.
				pjlinprog.m_trace.trace3D = on;
				if (pjlinprog.m_trace.trace3D && !tool.menuTool.getState(SHOW_TRACE)){ // i.e., 3D mode "on"
					tool.menuTool.setState(SHOW_TRACE, true);
					go(SHOW_TRACE, null);
				}
				pjlinprog.m_trace.computePoint();
				mainDisplay.selectCamera(pjlinprog.m_trace.trace3D ? 0 : 1);
				axes = mainDisplay.getAxes();
				axes.setType(pjlinprog.m_trace.trace3D? 1 : 6);
				axes.setEnabledAutoBounds(true);
				axes.showMinorHashings(!pjlinprog.m_trace.trace3D);
				axes.update(axes);
				mainDisplay.update(axes);
				cam = mainDisplay.getCamera();
				cam.setViewDir(PdVector.copyNew(default_View3D));
				cam.setFieldOfView(0.0); // parallel view
				pjlinprog.setViewScale(pjlinprog.m_fis.getBounds());
				// Clip range on coordinate 2 spans vMin..vMax widened to include 0; for example,
				// vMin 3 and vMax 8 give [0, 8], and vMin -2 and vMax 5 stay [-2, 5].
				mainDisplay.setClipBounds(2, new double[] {Math.min(pjlinprog.m_trace.vMin,0),Math.max(pjlinprog.m_trace.vMax,0)});
				mainDisplay.selectGeometry(pjlinprog.m_trace);
				if (!pjlinprog.m_trace.trace3D) go(RESET_VIEW, null);
				else {mainDisplay.center();mainDisplay.fit();}
				break;
			case TOGGLE_FEASIBLE:
				// Flips the menu state, then lets SHOW_FEASIBLE sync the display with it.
				tool.menuTool.setState(SHOW_FEASIBLE, !tool.menuTool.getState(SHOW_FEASIBLE));
				go(SHOW_FEASIBLE, null);
				break;
			case SEL_FEASIBLE:
				pjlinprog.m_trace.m_restrict = tool.menuTool.getState(act);
				pjlinprog.m_trace.computePoint();
				pjlinprog.m_trace.update(pjlinprog.m_trace);
				break;
			case SHOW_VERTICES:
				pjlinprog.m_fis.m_showVertices=!pjlinprog.m_fis.m_showVertices;
				pjlinprog.m_fis.computeImpSurf();
				pjlinprog.m_fis.update(pjlinprog.m_fis);
				break;
			case ONLY_BOUNDARY: // show only the boundary
				pjlinprog.showOnlyBoundary(tool.menuTool.getState(ONLY_BOUNDARY));
				break;
			case PARAMETERS: // pops parameter sliders in and out
				// Moves the same parms panel between the Parameters tab and the south edge of the
				// graph view; validate re-lays out the panel afterwards.
				if (parms.getParent()==views) { // takes away the params or makes visible
					views.remove(parms);
					tabs.add("Parameters", parms);
				} else {
					tabs.remove(parms);
					views.add(parms, "South");
				}
				this.validate();
				break;
			case MODE_3D: // toggles 3D
				// A one-character name sets the state: "3" turns 3D on and any other single
				// character, such as "2", turns it off.
				if (name!=null && name.length()==1) tool.menuTool.setState(act, name.equals("3")); // otherwise, keep the current menu state
				pjlinprog.mode3D = tool.menuTool.getState(act);
				pjlinprog.m_func_IP.setObjLabel();
				resetCamera(true);
				// AUTO_ROTATE is usable only in 3D and SHOW_OBJ_PLANE only in 2D.
				if (pjlinprog.mode3D) {
					tool.menuTool.setEnabled(AUTO_ROTATE);
					tool.menuTool.setDisabled(SHOW_OBJ_PLANE); 
				} else {
					tool.menuTool.setDisabled(AUTO_ROTATE);
					tool.menuTool.setEnabled(SHOW_OBJ_PLANE);
				} 
				break;
			case ZOOM_IN:
			case ZOOM_OUT:
				cam = mainDisplay.getCamera();
				// Halves or doubles the camera distance; for example, 8 becomes 4 on ZOOM_IN or 16
				// on ZOOM_OUT.
				cam.setDist(cam.getDist()*(act==ZOOM_IN ? 0.5 : 2.0));
				cam.update(cam);
				break;
			case RESET_VIEW:
				((PvCamera) mainDisplay.getCamera()).reset();
				resetCamera(true);
				// falls through to fit the view
			case ZOOM_FIT: 
				// Scales to the axes' current bounds, which resetCamera has just reset to the
				// defaults when arriving from RESET_VIEW.
				pjlinprog.setViewScale(axes.getBounds()); 
				mainDisplay.center();
				mainDisplay.fit();
				mainDisplay.update(mainDisplay);
				break;
			case SHOW_AXES: // show the axes or not
				boolean showAxes = tool.menuTool.getState(act); 
				mainDisplay.showAxes(showAxes);
				mainDisplay.update(mainDisplay);
				break;
			case SHOW_BNDBOX: // show the bounding box
				showAxes = tool.menuTool.getState(act);
				mainDisplay.showBndBox(showAxes);
				mainDisplay.update(mainDisplay);
				break;
			case AUTO_ROTATE: 
				// Does nothing in 2D mode.
				if(!pjlinprog.mode3D) return; 
				// look along the normal of the objective plane
				mainDisplay.getCamera().setViewDir(PdVector.normalToVectorNew(pjlinprog.m_is[0].planeNormal));
				mainDisplay.center();
				mainDisplay.fit();
				mainDisplay.update(mainDisplay);
				break;
			case REDO_LAYOUT:
				this.validate(); // resets the panel
				break;
			case EXAMPLE: // open the examples
				go(0, null);
				// The second argument is the fallback path built from the name with spaces turned
				// into underscores, so "Diet Problem" gives "/resources/custom/Diet_Problem.txt";
				// name must not be null here.
				String filename = tool.primitives.getResourceString(name, "/resources/custom/"+name.replace(' ', '_')+".txt");
				String input = tool.fileIO.readResourceFile(this, filename);
				if (input!=null && input.length()>0) pjlinprog.open(input);
				// Runs even when the resource is empty, leaving the reset problem in view.
				go(RESET_VIEW, null); 
				break;
			case SPREADSHEET:
				TelbeRix_2 sp = new TelbeRix_2(TelbeRix_2.SPREADSHEET,4,null);
				pjlinprog.saveInSpreadsheet(sp.getDSM()); 
				break;
			case SPECIAL_NEW:
				// Saved before go(0), which overwrites pjlinprog.mode3D from the reset menu; the
				// old mode is then restored through MODE_3D when the two differ.
				boolean mode3D = pjlinprog.mode3D;
				mainDisplay.reset();
				go(0, null);
				if (mode3D != tool.menuTool.getState(MODE_3D)) {
					tool.menuTool.setState(MODE_3D, mode3D);
					go(MODE_3D, null); 
				}
				go(RESET_VIEW, null);
				break;
			case SPECIAL_OPEN: //open file
				go(0, null);
				// Whatever was read is opened only when non-empty; go(0) has already cleared the
				// previous problem.
				String contents = tool.fileIO.readFile(1);
				if (contents!=null && contents.length()>0) pjlinprog.open(contents); 
				break;
			case SPECIAL_SAVE: //save file
				// The project's string form is what SPECIAL_OPEN and setProblem later read back
				// through open.
				tool.fileIO.saveToFile("untitled.txt", pjlinprog.toString(), 1);
				break;
			case SPECIAL_COPY:
				PrintUtilities.copy(null,mainDisplay);
				break;
			case SPECIAL_PRINT: 
				Component[] cs = new Component[1];
				cs[0]= mainDisplay;
				PrintUtilities pUtil = new PrintUtilities(cs);
				pUtil.doPrint();
				break;
			case SPECIAL_GIF: // save the display in gif format; filename is *.gif
				String fname = JOptionPane.showInputDialog(null, "Enter a name:", "Save as GIF", JOptionPane.PLAIN_MESSAGE);
				if (fname == null) break; // dialog cancelled
				m_viewer.selectDisplay(mainDisplay);
				m_viewer.export(59, fname+".gif");
				break;
		}
		
	}
  
}
