/*
 * Builds the panel for a PwTransform workshop: a scope choice of checkboxes on top and a tab panel
 * below. init creates the fixed widgets and empty Geometry and Function tabs. setParent, which
 * must follow, fills them from the workshop's geometry and function, and adds Texture and Vector
 * Field tabs when the geometry has those data. Checkbox changes write flags into the workshop,
 * update copies those flags back into the checkboxes, and Evaluate asks the workshop to update
 * with its function. The workshop's centre-point geometry is added to or removed from its display
 * as the rotation-centre choice changes.
 */
package jvx.geom;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;

import jv.function.PuFunction;
import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.object.PsConfig;
import jv.object.PsObject;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.objectGui.PsTabPanel;
import jv.project.PvDisplayIf;

import jvx.project.PjWorkshop_IP;

/**
 * This class is a Graphical User Interface for the PwTransform Workshop.
 * It displays a convenient interface for scaling, translation, rotation etc.
 * of a geometry.
 */

public class PwTransform_IP extends PjWorkshop_IP implements ItemListener {

	/**
	 * Set in setParent; update and actionPerformed return early while it is null.
	 */
	protected PwTransform m_ws;
	
	// Panels for the geometry modified by this Workshop.
	protected PsPanel  m_geomPanel;
	protected PsPanel  m_pSliderPanel;

	// Checkboxes. 
	protected Checkbox 		 m_cActualGeometry;
	protected Checkbox 		 m_cSelectedGeometriesOnly;
	protected Checkbox 		 m_cWholeScene;
	protected Checkbox 		 m_cSelectedVerticesOnly;	
	/**
	 * This rotation-centre pair is created only in setParent and only for 2D or 3D geometry;
	 * otherwise it stays null.
	 */
	protected Checkbox 		 m_cRotateBaryCenter;
	protected Checkbox 		 m_cRotatePoint;
	protected CheckboxGroup  m_cbg;

	// Panels for the Function modified by this Workshop.
	protected PsPanel  m_funPanel;
	/**
	 * Holds the Evaluate button; setParent places it under the function inspector whenever a
	 * function exists.
	 */
	protected PsPanel  m_pFunButtons; 
	protected Button   m_bEvaluate;
	
	// Panel for the textures modified by this Workshop.	
	protected PsPanel  m_texPanel;

	// Tab Panel.
	protected PsTabPanel  m_tabPanel;
	private PsPanel m_vecFieldPanel;

/**
 * Dialog buttons of the parent panel plus button flag 8.
 */
protected int getDialogButtons() {
	return super.getDialogButtons() | 8;
}
/**
 * Workshop Interactive Panel (IP) class constructor.
 */
public PwTransform_IP() {
	if (getClass() == ((pwTransformIPClass != null)?pwTransformIPClass:
				  (pwTransformIPClass = classForName("jvx.geom.PwTransform_IP"))))
		init();
}
/**
 * Checkboxes interaction.
 */
public void itemStateChanged(ItemEvent ev) {
	Object source = ev.getSource();
	if (    source == m_cActualGeometry 
		 || source == m_cSelectedGeometriesOnly 
		 || source == m_cWholeScene ) {
		// Both flags are read from the boxes rather than from the event source, because selecting
		// one box in the group deselects the others; the actual-geometry box corresponds to both
		// flags being false.
		m_ws.m_bSelectedGeometriesOnly = m_cSelectedGeometriesOnly.getState();
		m_ws.m_bWholeScene 	           = m_cWholeScene.getState();
	} else 
	if (source == m_cSelectedVerticesOnly ) {
		// This box is not in the group, so it toggles its own flag independently.
		m_ws.m_bSelectedVerticesOnly   = m_cSelectedVerticesOnly.getState();
	} else 
	if (source == m_cRotateBaryCenter ) {
		m_ws.m_bUseBaryCenterOfGeom = m_cRotateBaryCenter.getState();
		// The centre inspector is editable only when a fixed point, not the barycentre, is the
		// rotation centre.
		m_ws.m_center_IP.setEnabled(!m_ws.m_bUseBaryCenterOfGeom);
		PvDisplayIf display = m_ws.getDisplay();
		// The centre point is removed only when it is attached to this display.
		if (display != null && m_ws.m_pCenter.hasDisplay(display)) {
			display.removeGeometry(m_ws.m_pCenter);
			display.update(display);
		} // end if
	} else if (source == m_cRotatePoint ) {
		// Both rotation boxes drive the same flag; here it is the negation of this box's state.
		m_ws.m_bUseBaryCenterOfGeom = !m_cRotatePoint.getState();
		m_ws.m_center_IP.setEnabled(!m_ws.m_bUseBaryCenterOfGeom);
		PvDisplayIf display = m_ws.getDisplay();
		if (display != null) {
			// Adds the centre-point geometry to the workshop's display and redraws it.
			display.addGeometry(m_ws.m_pCenter);
			display.update(display);
		} // end if
	} // end else
}
/**
 * Set the parent Pickable for interactive access and updates.
 */
public void setParent(PsUpdateIf parent) {
	super.setParent(parent);
	m_ws = (PwTransform)parent;
	// Geometry modified by this Workshop.
	PgPointSet geom = m_ws.m_geom;
	// Clearing first means a repeated setParent rebuilds the geometry tab instead of appending to
	// it.
	m_geomPanel.removeAll();
	// Only 2 or 3 dimensional vertices get the rotation-centre choice and centre inspector.
	if (geom != null && (geom.getDimOfVertices() == 2 || geom.getDimOfVertices() == 3)) {
		Panel panel = new Panel(new GridLayout(1, 2));
		m_cbg = new CheckboxGroup();
		m_cRotateBaryCenter = new Checkbox(PsConfig.getMessage(54474), m_cbg, m_ws.m_bUseBaryCenterOfGeom);
		m_cRotatePoint = new Checkbox(PsConfig.getMessage(54475), m_cbg, !m_ws.m_bUseBaryCenterOfGeom);
		m_cRotateBaryCenter.addItemListener(this);
		m_cRotatePoint.addItemListener(this);
		panel.add(m_cRotatePoint);
		panel.add(m_cRotateBaryCenter);
		m_geomPanel.add(panel);
		m_geomPanel.add(m_ws.m_center_IP);
		m_ws.m_center_IP.setEnabled(!m_ws.m_bUseBaryCenterOfGeom); 
	}
	m_geomPanel.addSubTitle(PsConfig.getMessage(54388));
	// The overall scale comes first, then one scale per vertex coordinate; for 3D vertices that is
	// m_scale[0] to m_scale[2], so the array must be at least that long.
	m_geomPanel.add(m_ws.m_scaleAll.newInspector("_IP"));
	if (geom!=null) {
		for (int i=0; i<geom.getDimOfVertices(); i++) {
			m_geomPanel.add(m_ws.m_scale[i].newInspector("_IP"));
		}
	}
	m_geomPanel.addSubTitle(PsConfig.getMessage(54389));
	if (geom!=null) {
		for (int i=0; i<geom.getDimOfVertices(); i++) {
			m_geomPanel.add(m_ws.m_trans[i].newInspector("_IP"));
		}
	}
	// The rotation section and its subtitle appear only when the workshop supplies rotation
	// parameters.
	if (geom!=null && m_ws.m_rotate.length>0) {
		m_geomPanel.addSubTitle(PsConfig.getMessage(54390));
		for (int i=0; i<m_ws.m_rotate.length; i++) {
			m_geomPanel.add(m_ws.m_rotate[i].newInspector("_IP"));
		}		  
	}
	PuFunction function = m_ws.m_function;
	if (function != null) {
		// The function tab is cleared only when a function exists; otherwise it keeps whatever it
		// held before.
		m_funPanel.removeAll();	  
		PsPanel panel = function.newInspector("_IP");
		Enumeration enume = function.getParameters();
		// Each global parameter gets its own inspector under the function's inspector.
		if (enume != null) {
			panel.addSubTitle("Global Parameter");
			while (enume.hasMoreElements()) {
				PsObject obj = (PsObject)enume.nextElement();
				panel.add(obj.newInspector("_IP"));
			}
		}
		m_funPanel.add(panel);
		m_funPanel.add(m_pFunButtons);
		m_funPanel.validate();
	}
	// Texture controls appear for vertex textures, or for element textures when the geometry is an
	// element set.
	if (geom != null && (geom.hasVertexTextures() || (geom instanceof PgElementSet && ((PgElementSet)geom).hasElementTextures()))) { 
		m_texPanel = new PsPanel();
		m_texPanel.add(m_ws.m_centerTex_IP);
		m_texPanel.addSubTitle(PsConfig.getMessage(54388));
		m_texPanel.add(m_ws.m_scaleAllTex.newInspector("_IP"));
		// Texture transforms are fixed at two dimensions: two scales, two translations and one
		// rotation.
		for (int i=0; i<2; i++) {
			m_texPanel.add(m_ws.m_scaleTex[i].newInspector("_IP"));
		}
		m_texPanel.addSubTitle(PsConfig.getMessage(54389));
		for (int i=0; i<2; i++) {
			m_texPanel.add(m_ws.m_transTex[i].newInspector("_IP"));
		}
		m_texPanel.addSubTitle(PsConfig.getMessage(54390));
		for (int i=0; i<1; i++) {
			m_texPanel.add(m_ws.m_rotateTex[i].newInspector("_IP"));
		}		
		m_tabPanel.addPanel("Texture", m_texPanel);
	}	
  // Add Center Geometry to display.
  if (!m_ws.m_bUseBaryCenterOfGeom){
	  PvDisplayIf display = m_ws.getDisplay();
	  if (display != null) {
		  display.addGeometry(m_ws.m_pCenter);
	  } // end if
  } // end if
  // Vector Field Tab
  if (geom != null && geom.getNumVectorFields() > 0) {
	  // Holds the info panels of the workshop's vector-field scale and rotation objects.
	  m_vecFieldPanel = new PsPanel();
	  m_vecFieldPanel.add(new Label("Works only on selected vector field !"));
	  m_vecFieldPanel.add(m_ws.m_scaleVectorFields.getInfoPanel());
	  m_vecFieldPanel.add(m_ws.m_rotateVectorFields.getInfoPanel());
	  m_tabPanel.addPanel("Vector Field", m_vecFieldPanel);
  }
  // Lays out the components added above.
  validate();
}
/**
 * Get additional information about usage of this module.
 */
public String getNotice() {
  return PsConfig.getMessage(54391); 
}
/**
 * Size of measure dialog.
 * This can be tuned (optionally) to insure that all settings fit into the dialog at once.
 */
public Dimension getDialogSize() {
	return new Dimension(400, 650);  
}
/**
 * Update this InterActivePanel when the parent workshop sends an update.
 */
public boolean update(Object event) {  
	// Before setParent there is no workshop to read, so the event is reported as handled.
	if (m_ws==null) {
		return true;
	}
	// Only events from the workshop itself resynchronise the checkboxes; any other event goes to
	// the superclass.
	if (event == m_ws) {
		// Selected exactly when neither other scope flag is set; for example both false selects
		// the actual-geometry box.
		PsPanel.setState(m_cActualGeometry			 , !m_ws.m_bSelectedGeometriesOnly && !m_ws.m_bWholeScene);
		PsPanel.setState(m_cSelectedGeometriesOnly	 , m_ws.m_bSelectedGeometriesOnly);
		PsPanel.setState(m_cWholeScene				 , m_ws.m_bWholeScene);
		PsPanel.setState(m_cSelectedVerticesOnly	 , m_ws.m_bSelectedVerticesOnly);
		// The rotation boxes are checked for null because setParent creates them only for 2D or 3D
		// geometry.
		if (m_cRotateBaryCenter != null) {
			m_cRotateBaryCenter.setState(m_ws.m_bUseBaryCenterOfGeom);
		}
		if (m_cRotatePoint != null) {
			m_cRotatePoint.setState(!m_ws.m_bUseBaryCenterOfGeom);
		}
		m_ws.m_center_IP.setEnabled(!m_ws.m_bUseBaryCenterOfGeom);
		return true;
	}  else {
		return super.update(event);
	}
}
/**
 * Button interaction.
 */
public void actionPerformed(ActionEvent ev) {
	if (m_ws==null) {
		return;
	}
	if (ev.getSource() == m_bEvaluate) {
		// Sends the workshop an update whose event is its own function object.
		m_ws.update(m_ws.m_function);
	}   else {
		super.actionPerformed(ev);
	}
}
/**
 * Get and return the specified Java class.
 */
private static Class classForName(String s) {
	// Turns the checked ClassNotFoundException into an unchecked error, so the lookup inside the
	// constructor's condition needs no throws clause.
	try {
	    return Class.forName(s);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
}
/**
 * Initialize InteractivePanel by adding checkboxes and buttons.
 */
public void init() {
	super.init();
	setTitle(PsConfig.getMessage(54387));

	// 2 by 2 grid: three boxes in one group, which act as a single choice, plus the independent
	// selected-vertices box.
	Panel panel1 = new Panel(new GridLayout(2,2));
		CheckboxGroup cbg = new CheckboxGroup();
		// Starts selected, matching the state update sets when both scope flags are false.
		m_cActualGeometry = new Checkbox(PsConfig.getMessage(true, 54000, "Selected geometry"), cbg, true);
		m_cActualGeometry.addItemListener(this);
		panel1.add(m_cActualGeometry);
		m_cSelectedGeometriesOnly = new Checkbox(PsConfig.getMessage(true, 54000, "Visible geometries"), cbg, false);
		m_cSelectedGeometriesOnly.addItemListener(this);
		panel1.add(m_cSelectedGeometriesOnly);
		m_cWholeScene = new Checkbox(PsConfig.getMessage(54472), cbg, false);
		m_cWholeScene.addItemListener(this);
		panel1.add(m_cWholeScene);
		m_cSelectedVerticesOnly = new Checkbox(PsConfig.getMessage(54473));
		m_cSelectedVerticesOnly.addItemListener(this);
		panel1.add(m_cSelectedVerticesOnly);
 	add(panel1);
 	// The tab panel sits under the scope boxes; its Geometry tab stays empty until setParent fills
 	// it.
 	m_tabPanel = new PsTabPanel();
 	add(m_tabPanel);
 	m_geomPanel = new PsPanel();
 	m_tabPanel.addPanel("Geometry", m_geomPanel);
	m_funPanel = new PsPanel();	
		// The Evaluate button panel is created here but added to the Function tab only in
		// setParent, when a function exists.
		m_pFunButtons = new PsPanel(new FlowLayout());
    	m_bEvaluate = new Button(PsConfig.getMessage(true, 54000, "Evaluate"));
	   	m_bEvaluate.addActionListener(this);
    	m_pFunButtons.add(m_bEvaluate);
	m_tabPanel.addPanel("Function", m_funPanel);
}
	/**
	 * Filled on the first construction and used by the constructor's exact-type test.
	 */
	static private Class pwTransformIPClass;
}
