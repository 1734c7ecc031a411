/*
 * Inspector panel for the sphere-marking workshop. init builds the controls, and setParent binds
 * them to a PwMarkWithSphere, copying its flags into the checkboxes and filling the slider panel,
 * so setParent must run after init. Checkbox events write flags back to the workshop, re-mark or
 * recompute the circle, and refresh the geometry. The clip and split buttons turn the sphere's
 * center and radius into an implicit function string and hand it to a clipping or intersection
 * workshop.
 */
package jvx.geom;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;

import jv.geom.PgElementSet;
import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.project.PvDisplayIf;
import jv.vecmath.PdVector;

import jvx.project.PjWorkshop_IP;

public class PwMarkWithSphere_IP extends PjWorkshop_IP 
											implements ActionListener, ItemListener {
	protected PwMarkWithSphere m_pwWorkshop;
	protected PsPanel m_pSliderPanel;
	protected Checkbox m_cInvert;
	protected Checkbox m_cMarkElements;
	protected Checkbox m_cAddToSelection;
	protected Checkbox m_cVisCircle;
	protected Checkbox m_cVisSphere;
	protected Button m_bClip;
	protected Button m_bSplit;
	/**
	 * Caches the Class object so the by-name lookup in the constructor happens at most once.
	 */
	private static Class ownClass;
	
	
	@Override
	protected int getDialogButtons() {
		return 4;
	}
   
    public PwMarkWithSphere_IP() {
    	// init runs here only when the runtime class is exactly this one, so subclass instances
    	// skip it in this constructor.
    	if (getClass() == (ownClass != null ? ownClass : (ownClass = loadClass("jvx.geom.PwMarkWithSphere_IP"))))
			init();
    }

	
	public  void itemStateChanged (ItemEvent ie) {
		Object obj = ie.getSource();
		if (obj == m_cInvert) {
			// The flag is stored before invertMarks runs; element marks are then re-derived from
			// the new vertex marks when element marking is on, and update refreshes the displays.
			m_pwWorkshop.m_bInvertMarks = m_cInvert.getState();
			m_pwWorkshop.invertMarks();
			if (m_pwWorkshop.m_bMarkElem)
				m_pwWorkshop.markElementsFromVertices();
			m_pwWorkshop.m_geom.update(m_pwWorkshop.m_geom);
		} else if (obj == m_cMarkElements) {
			m_pwWorkshop.m_bMarkElem = m_cMarkElements.getState();
			if (m_cMarkElements.getState()) {
				m_pwWorkshop.markElementsFromVertices();
			} else {
				// Marks are removed only when the geometry is a PgElementSet; other geometry types
				// are left as they are.
				if (m_pwWorkshop.m_geom instanceof PgElementSet)
					PwMarkWithSphere.removeMarks((PgElementSet)m_pwWorkshop.m_geom);
			}
			m_pwWorkshop.m_geom.update(m_pwWorkshop.m_geom);
		} else if (obj == m_cAddToSelection) {
			m_pwWorkshop.m_bAddToSelection = m_cAddToSelection.getState();
		} else if (obj == m_cVisCircle || obj == m_cVisSphere) {
			// Both checkboxes share one CheckboxGroup, so the circle box alone encodes the choice:
			// selecting the sphere box makes m_bVisCircle false.
			m_pwWorkshop.m_bVisCircle = m_cVisCircle.getState();
			m_pwWorkshop.computeCircle(m_pwWorkshop.m_normal, m_pwWorkshop.m_numVertOfCircle);
			m_pwWorkshop.m_circle.update(m_pwWorkshop.m_circle);
		}
	}
	
    public void setParent( PsUpdateIf parent) {
    	super.setParent(parent);
    	// The cast throws ClassCastException unless the parent is a PwMarkWithSphere; removeAll
    	// keeps repeated setParent calls from stacking inspectors.
    	m_pwWorkshop= (PwMarkWithSphere)parent;
		m_pSliderPanel.removeAll();
    	m_pSliderPanel.add(m_pwWorkshop.m_Radius.newInspector("_IP"));
    	m_pSliderPanel.add(m_pwWorkshop.m_center_IP);
    	
    	m_cInvert.setState(m_pwWorkshop.m_bInvertMarks);
    	m_cMarkElements.setState(m_pwWorkshop.m_bMarkElem);
    	m_cAddToSelection.setState(m_pwWorkshop.m_bAddToSelection);
    	m_cVisCircle.setState(m_pwWorkshop.m_bVisCircle);
    	m_cVisSphere.setState(!m_pwWorkshop.m_bVisCircle);
    	validate();
    }
    public String getNotice( ) {
		return PsConfig.getMessage(54310);								
	}
    
    
	@Override
	public boolean update(Object event) {
		// The clip and split functions use three coordinates u, v and w, so both buttons are
		// enabled only for three-dimensional vertices.
		boolean enable = (m_pwWorkshop.m_geom.getDimOfVertices() == 3);
		m_bClip.setEnabled(enable);
		m_bSplit.setEnabled(enable);
		return super.update(event);
	}


	/**
	 * Handles the clip and split buttons, other events are passed to the superclass.
	 * @param ae event to be processed.
	 */
	public void actionPerformed ( ActionEvent ae ) { 
		Object obj = ae.getSource();
		if (obj == m_bClip) {
			// Clip surface
			// Create a clipping workshop
			PwClip clip = new PwClip();
			clip.setGeometry(m_pwWorkshop.m_geom);
			// Create a function 
			PdVector center = m_pwWorkshop.m_centerOfSphere;
			// Builds squared distance to the center minus radius squared, which is zero on the
			// sphere and negative inside. For center (1,2,3) and radius 2 it reads
			// (1.0-u)*(1.0-u)+(2.0-v)*(2.0-v)+(3.0-w)*(3.0-w)-4.0, and level 0 selects the sphere
			// surface.
			String func="(" + center.m_data[0] + "-u)*(" + center.m_data[0] + "-u)" + 
		    "+(" + center.m_data[1] + "-v)*(" + center.m_data[1] + "-v)" + 
		    "+(" + center.m_data[2] + "-w)*(" + center.m_data[2] + "-w)"+
		    "-" + m_pwWorkshop.m_Radius.getValue()*m_pwWorkshop.m_Radius.getValue();
			clip.setFunction(func);
			clip.setLevel(0.);
			// The invert option is passed to setEnabledPositive, so the sign of the region that is
			// kept follows that checkbox.
			clip.setEnabledPositive(m_cInvert.getState());
			clip.clipAtFunction();
			m_pwWorkshop.m_geom.update(m_pwWorkshop.m_geom);
		} else if (obj == m_bSplit) {
			// Split surface
			// Create an intersection workshop
			PwIntersectWithFunction inter = new PwIntersectWithFunction();
			inter.setGeometry(m_pwWorkshop.m_geom);
			// Create a function 
			PdVector center = m_pwWorkshop.m_centerOfSphere;
			String func="(" + center.m_data[0] + "-u)*(" + center.m_data[0] + "-u)" + 
		    "+(" + center.m_data[1] + "-v)*(" + center.m_data[1] + "-v)" + 
		    "+(" + center.m_data[2] + "-w)*(" + center.m_data[2] + "-w)"+
		    "-" + m_pwWorkshop.m_Radius.getValue()*m_pwWorkshop.m_Radius.getValue();
			inter.setFunction(func);
			inter.setLevel(0.);
			// splitAtFunction returns a new element set, which is added to every display that
			// currently shows the original geometry.
			PgElementSet splineSurface =  inter.splitAtFunction();
			Enumeration eum= m_pwWorkshop.m_geom.getDisplays();
			while (eum.hasMoreElements()) {
				((PvDisplayIf)eum.nextElement()).addGeometry(splineSurface);
			}
			m_pwWorkshop.m_geom.update(m_pwWorkshop.m_geom);
		} else
			super.actionPerformed ( ae ); 
	}


    // --------------- CLASS METHODES ---------------

    /**
     * Load class of specified name.
     */
     static private Class loadClass(String class_name) {
     	try {
			return Class.forName(class_name);
		} catch( ClassNotFoundException e) {
			// Turns the checked exception into an error, so callers need no throws clause.
			throw new NoClassDefFoundError(e.getMessage());
		}
    }
    
   
    /**
     * Initialize instance.
     */
 	public void init() {
 		// Controls are added in this order: the slider panel, the circle/sphere radio pair with
 		// circle selected, the option checkboxes in a two-by-two grid, and the button panel.
 		super.init();
		this.setTitle(PsConfig.getMessage(54309));	

		m_pSliderPanel = new PsPanel();
		// The slider panel stays empty here; setParent fills it with the radius and center
		// inspectors.
		this.add( m_pSliderPanel);
		
		// VIS RADIOBUTTONS
		Panel visPanel = new Panel(new GridLayout(1,2));
		CheckboxGroup visCG = new CheckboxGroup();

		m_cVisCircle = new Checkbox(PsConfig.getMessage(48025), visCG, true);
		m_cVisCircle.addItemListener(this);
	    visPanel.add(m_cVisCircle);
		m_cVisSphere = new Checkbox(PsConfig.getMessage(48026), visCG, false);
		m_cVisSphere.addItemListener(this);
	    visPanel.add(m_cVisSphere);
	    this.add(visPanel);
	    
		
		// OPTIONS
		Panel panelOptions= new Panel(new GridLayout(2,2));

		// INVERT 
		m_cInvert = new Checkbox(PsConfig.getMessage(48019));
		m_cInvert.addItemListener(this);
	    panelOptions.add(m_cInvert);
	    
	    // MARK
		m_cMarkElements = new Checkbox(PsConfig.getMessage(48020));
		m_cMarkElements.addItemListener(this);
	    panelOptions.add(m_cMarkElements);
	    
		// ADD TO SELECTION 
		m_cAddToSelection = new Checkbox(PsConfig.getMessage(48021));
		m_cAddToSelection.addItemListener(this);
	    panelOptions.add(m_cAddToSelection);
	    this.add(panelOptions);

		Container con = new Panel();
		// CLIP
		m_bClip = new Button(PsConfig.getMessage(48027));
		m_bClip.addActionListener(this);
	    con.add(m_bClip);

		// SPLIT, not added to the panel
		m_bSplit = new Button(PsConfig.getMessage(48028));
		m_bSplit.addActionListener(this);
	    // Only the clip button sits in this container.
	    this.add(con);
	}
}
