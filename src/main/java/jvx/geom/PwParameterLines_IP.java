/*
 * Builds the panel for the parameter lines workshop. init lays out a boundary button, an empty
 * slider area and a row holding the refine and polygon-set buttons, with this panel listening to
 * all three buttons. setParent must come after init: it keeps the workshop and fills the slider
 * area with the inspector of its grade. actionPerformed then sends each button press to the
 * workshop or its element set, and passes any other source to the superclass.
 */
package jvx.geom;

import java.awt.Button;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/**
 *	Info panel of the parameter lines workshop.
 */
public class PwParameterLines_IP extends PjWorkshop_IP implements ActionListener {
	PwParameterLines			m_pwParameterLines;
	PsPanel 				m_pSlider;
	Button				m_bGenerateBoundary;
	Button				m_bRefine;
	Button				m_bGetPolygonSet;

	/**
	 * Add one more dialog button to the inherited ones.
	 */
	protected int getDialogButtons() {
		int buttons = super.getDialogButtons();
		// Sets bit 8 on top of whatever dialog-button flags the superclass returns.
		return (buttons | 8);
	}

    /**
     * Default constructor.
     */
    public PwParameterLines_IP() {
		// init runs here only for this exact class, so a subclass constructor does not get it run
		// from here.
		if (getClass()==PwParameterLines_IP.class)
		    init();
    }

    /**
     * Set parent workshop and add the inspector of its grade.
     */
    public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_pwParameterLines = (PwParameterLines) parent;
	// new slider panel
		m_pSlider.add(m_pwParameterLines.m_grade.newInspector("_IP"));
		validate();
    }

    /**
     * Provide some notice about this info panel.
     */
    public String getNotice() {
		return PsConfig.getMessage(58089);
    }

    public Dimension getDialogSize() {
	return new Dimension(400, 400);
    }


    public void actionPerformed(ActionEvent e) {

		Object source = e.getSource();

		if(source == m_bGenerateBoundary)
			PwBoundary.makeBoundary(m_pwParameterLines.m_elementSet);
		else if(source == m_bRefine){
			m_pwParameterLines.refineParameterLines();
			// After refining, the element set is updated with itself as the event.
			m_pwParameterLines.m_elementSet.update(m_pwParameterLines.m_elementSet);
		}
		else if(source == m_bGetPolygonSet)
			m_pwParameterLines.getParameterLines();
		else
			super.actionPerformed(e);
    }

    public void init() {
		super.init();
		setTitle(PsConfig.getMessage(54451));
		

		PsPanel p1 = new PsPanel();
		p1.setLayout(new  FlowLayout());
		m_bGenerateBoundary = new Button(PsConfig.getMessage(54453));
		m_bGenerateBoundary.addActionListener(this);
		p1.add(m_bGenerateBoundary);
		add(p1);

		m_pSlider = new PsPanel();
		m_pSlider.setLayout(new GridLayout(1, 1));
		add(m_pSlider);

		PsPanel p2 = new PsPanel();
		p2.setLayout(new  FlowLayout());
		m_bRefine = new Button(PsConfig.getMessage(54454));
		m_bRefine.addActionListener(this);
		p2.add(m_bRefine);
			
		m_bGetPolygonSet = new Button(PsConfig.getMessage(54455));
		m_bGetPolygonSet.addActionListener(this);
		p2.add(m_bGetPolygonSet);

		add(p2);
    }


}
