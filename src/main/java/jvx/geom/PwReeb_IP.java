package jvx.geom;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.geom.PgVectorField;
import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.objectGui.PsMultiLineLabel;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.project.PjWorkshop_IP;

/**
 * Reeb Graph info panel allows to change its parameters.
 */
public class PwReeb_IP extends PjWorkshop_IP implements ActionListener,ItemListener {

/*
 * Variables
 */
    /**
     * Workshop parent.
     */
    protected PwReeb 		m_pwReeb;
    /**
     * Panel to show and set the real function.
     */
    protected PsPanel 		m_pFunc;
    /**
     * This panel is used to set/select the function to be computed the
     * Reeb graph on. 
     */
    protected Panel 		m_pSetFunc;
    /**
     * Compute the distance Dijkstra-significance between vertices.
     */
    protected Button 		m_bDijk;
    /**
     * Significance panel. 
     */
    protected Panel 		m_pDijk;
    /**
     * Isolines panel. 
     */
    protected Panel 		m_pIso;
    /**
     * Panel for values sliders.
     */
    protected PsPanel 			m_pIsoSliders;
    /**
     * Check boxes to represent and determine which kind of 
     * values to be shown.
     */
    protected Panel 		m_pCheckb;
    protected CheckboxGroup m_cbg;
    protected Checkbox 		m_cSmaller, m_cEqual, m_cBigger, m_cAll;
    /**
     * Panel for buttons to show/hide the Reeb graph, irregular
     * vertices, the function values as vertices' labels.
     */
    protected Panel 		m_pBut;
    protected Button 		m_bReebPolygon,
    						m_bIrrCurves,
    						m_bIrrVert,
    						m_bShowFct;

    /**
     * Default constructor.
    **/
    public PwReeb_IP() {
	// The constructor builds every widget before setParent fills the function and slider panels,
	// so those panels must exist here.
	addSubTitle(PsConfig.getMessage(54138));
	add(new PsMultiLineLabel(PsConfig.getMessage(54351)));

	// select the function
		m_pFunc = new PsPanel();
		m_pSetFunc = new Panel();
		m_pSetFunc.setLayout(new BorderLayout());
		m_pFunc.add("Center",m_pSetFunc);
		// significance
		m_pDijk = new Panel();
		m_bDijk = new Button(PsConfig.getMessage(54139));
		m_bDijk.addActionListener(this);
		m_pDijk.add(m_bDijk);
		m_pFunc.addSubTitle(PsConfig.getMessage(54140));
		m_pFunc.add(m_pDijk);
		add(m_pFunc);

		addLine(1);

	// panel for adjusting isolines	
		addSubTitle(PsConfig.getMessage(54141));
		add(new PsMultiLineLabel(PsConfig.getMessage(54352)));
		m_pIso = new Panel(new BorderLayout());
		// Panel to place isovalue selection sliders here.
		m_pIsoSliders = new PsPanel();
		m_pIso.add("Center",m_pIsoSliders);
		// Panel to show/hide values.
		m_pCheckb = new Panel();
		m_cbg = new CheckboxGroup();
		m_cSmaller = new Checkbox("<=", m_cbg, false);
		m_cSmaller.addItemListener(this);
		m_pCheckb.add(m_cSmaller);
		m_cEqual = new Checkbox("=", m_cbg, true);
		m_cEqual.addItemListener(this);
		m_pCheckb.add(m_cEqual);
		m_cBigger = new Checkbox(">=", m_cbg, false);
		m_cBigger.addItemListener(this);
		m_pCheckb.add(m_cBigger);
		m_cAll = new Checkbox(PsConfig.getMessage(54142), m_cbg, false);
		m_cAll.addItemListener(this);
		m_pCheckb.add(m_cAll);
		m_pIso.add("South",m_pCheckb);
		add(m_pIso);

		addLine(1);

	// buttons
		addSubTitle(PsConfig.getMessage(54143));
		m_pBut = new Panel(new GridLayout(2,2,8,3));
		m_bReebPolygon = new Button(PsConfig.getMessage(54144));
		m_bReebPolygon.addActionListener(this);
		m_pBut.add(m_bReebPolygon);
		m_bIrrCurves = new Button(PsConfig.getMessage(54145));
		m_bIrrCurves.addActionListener(this);
		m_pBut.add(m_bIrrCurves);
		m_bIrrVert = new Button(PsConfig.getMessage(54146));
		m_bIrrVert.addActionListener(this);
		m_pBut.add(m_bIrrVert);
		m_bShowFct = new Button(PsConfig.getMessage(54147));
		m_bShowFct.addActionListener(this);
		m_pBut.add(m_bShowFct);
		add(m_pBut);

		// Only the exact class runs init(), so a subclass runs it once from its own constructor.
		if (getClass() == PwReeb_IP.class)
			init();
    }

	public void itemStateChanged(ItemEvent e) {
		Object source = e.getSource();
		// Each mode is set only on the box that became checked, because the group also sends
		// events for boxes that were unchecked. The modes are 0 for equal, 1 for smaller, 2 for
		// bigger and 3 for all.
		if (source == m_cEqual) { // show isovalues
			if (m_cEqual.getState()){
				m_pwReeb.m_showCurves = 0;
				m_pwReeb.update(m_pwReeb.m_val);
			}
		} else if (source == m_cSmaller) { // show <= isovalues
			if (m_cSmaller.getState()){
				m_pwReeb.m_showCurves = 1;
				m_pwReeb.update(m_pwReeb.m_val);
			}
		} else if (source == m_cBigger) { // show >= isovalues
			if (m_cBigger.getState()){
				m_pwReeb.m_showCurves = 2;
				m_pwReeb.update(m_pwReeb.m_val);
			}
		} else if (source == m_cAll) { // show all isovalues
			if (m_cAll.getState()){
				m_pwReeb.m_showCurves = 3;
				m_pwReeb.update(m_pwReeb.m_val);
			}
		}
	}

    /**
     * Set parent workshop and add its function inspector and value sliders.
     */
    public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_pwReeb = (PwReeb) parent;

		// add slider
		PsPanel slidePanel =
			m_pwReeb.m_function.newInspector("_IP");
		// The function inspector can be added only here, because it belongs to the workshop passed
		// in as parent.
		m_pSetFunc.add(slidePanel);

		// add value slider
		m_pIsoSliders.add(m_pwReeb.m_val.getInfoPanel());
		m_pIsoSliders.add(m_pwReeb.m_discr.getInfoPanel());

		// Panels were added after the layout was built, so the layout is validated again.
		validate();
	
		PgVectorField vectorField = m_pwReeb.m_geom.getSelectedVectorField();
		// A selected vector field with one entry per vector is flattened into one height per
		// vertex. Any other field, or no field at all, falls back to a distance function.
		if(vectorField!=null &&
		   vectorField.getDimOfVectors()==1){
			PdVector heights = PdVector.flatten(vectorField.getVectors());
			m_pwReeb.setFunction(heights);
		}
		else{
		// set the distance to vertex 1 as a real function
			PiVector starts = new PiVector(1);
			// The distance is measured from vertex index 1, the second vertex, which assumes the
			// geometry has at least two vertices.
			starts.setEntry(0,1);
			m_pwReeb.setDijkstraDistanceFunction(starts);
		}
    }

    /**
     * Provide some notice about this info panel.
     */
    public String getNotice() {
	return PsConfig.getMessage(54353);
    }

	public Dimension getDialogSize() {
		return new Dimension(450,600);
	}

    public void actionPerformed(ActionEvent e) {

		Object source = e.getSource();

		if (source == m_bDijk) {
			PiVector starts = new PiVector(0);
			int nv = m_pwReeb.m_geom.getNumVertices();
			PdVector v[] = m_pwReeb.m_geom.getVertices();
			// collect the vertices carrying tag 1
			for(int i=0; i<nv; i++)
				if(v[i].hasTag(1))
					starts.addEntry(i);
			if (starts.getSize()>0)
				m_pwReeb.setDijkstraDistanceFunction(starts);
			else{
				// compute the distance from the first vertex, if none were selected
				starts.addEntry(0);
				m_pwReeb.setDijkstraDistanceFunction(starts);
			}
			m_pwReeb.update(this);
		} else if (source == m_bReebPolygon){
			m_pwReeb.showReebGraph();
			// The graph is shown and updated only when it exists and is hidden, so pressing again
			// does not trigger a second redraw.
			if (m_pwReeb.m_graph != null && !m_pwReeb.m_graph.isVisible()){
				m_pwReeb.m_graph.setVisible(true);
				m_pwReeb.m_graph.update(m_pwReeb.m_graph);
			}
		} else if (source == m_bIrrCurves){
			// Isocurves are computed at the interval partition values, which are wrapped into a
			// PdVector and drawn into m_irrIsocurves.
			m_pwReeb.makeIsocurves(new PdVector(m_pwReeb.intervalPartition),
								   m_pwReeb.m_irrIsocurves);
			if (!m_pwReeb.m_irrIsocurves.isVisible()){
				m_pwReeb.m_irrIsocurves.setVisible(true);
				m_pwReeb.m_irrIsocurves.update(m_pwReeb.m_irrIsocurves);
			}
		} else if (source == m_bIrrVert){
			m_pwReeb.showIrrVertices();
			m_pwReeb.m_geom.update(m_pwReeb.m_geom);
		} else if (source == m_bShowFct){
			String name = m_bShowFct.getLabel();
			// This compares references, not text. It holds only if the label set earlier is the
			// same object that PsConfig.getMessage(54149) returns.
			if(name==PsConfig.getMessage(54149)){
				m_bShowFct.setLabel(PsConfig.getMessage(54147));
				m_pwReeb.showFunctionAsVertexLabels(false);
			}
			else{
				m_bShowFct.setLabel(PsConfig.getMessage(54149));
				m_pwReeb.showFunctionAsVertexLabels(true);
			}
			// The geometry is updated so that changed vertex labels appear.
			m_pwReeb.m_geom.update(m_pwReeb.m_geom);
		} else
			super.actionPerformed(e);
    }

    public void init() {
		super.init();
    }

}
