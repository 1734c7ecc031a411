/*
 * Builds and drives the AWT control panel of a simplification workshop. init lays out a read-only
 * element count, a panel for the target-number slider with an absolute/percent choice, six option
 * checkboxes and a simplify button. setParent then binds the panel to its workshop and adds the
 * workshop's target-number inspector into the slider panel, so init must have run first. Checkbox
 * changes are pushed straight into the workshop, while update pulls the workshop's flags back into
 * the checkboxes and refreshes the element count. Both directions keep two rules: flip edges needs
 * triangles with angle checks on, and force simplify needs angle or normal checks on.
 */
package jvx.geom;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/**
 * Info panel of the surface simplification workshop.
 * See PwSimplify.java also!
 */
public class PwSimplify_IP extends PjWorkshop_IP implements ActionListener, ItemListener {
// Members:
	protected PwSimplify	m_pwSimplify;
	protected Checkbox		m_cCheckNormals;		
	protected Checkbox		m_cForceSimplify;	
	protected Checkbox		m_cKeepBoundary;
	protected Checkbox		m_cKeepMarkedVertices;
	protected Checkbox		m_cCheckAngles;	
	protected Checkbox		m_cFlipEdges;	
	protected Checkbox		m_cShowNumTriangles;	
	protected Button		m_bSimplify;
	protected TextField     m_tNumEl;         //Number of elements.
// Information Panel
	private		 PsPanel	m_sliderPanel;			
	protected Checkbox		m_cAbsolute;		
	protected Checkbox		m_cPercent;		

/** Constructs the panel; subclasses call init themselves. */
	public PwSimplify_IP() {
		// Limiting the call to the exact class keeps init from running twice when a subclass also
		// calls it from its own constructor.
		if (getClass() == PwSimplify_IP.class) {
			init();
		}
	}

/** Gives Information about module. */
	public String getNotice() {
		return PsConfig.getMessage(58045)+PsConfig.getMessage(58046)+".";
	}

/** Gives Dialog size.*/ 
	public Dimension getDialogSize() {
		return new Dimension(400, 400);
	}

/** Dialog buttons. */
	protected int getDialogButtons() {
		return super.getDialogButtons() | 8;
	}

/** Update method for responding to changes of child data.*/
	public boolean	update( Object event) {
		// Only an update coming from the bound workshop resyncs the controls; any other event goes
		// to the superclass.
		if (event == m_pwSimplify) {
			m_cCheckAngles.setEnabled(true);	
			m_cCheckNormals.setEnabled(true);	
			m_cKeepBoundary.setEnabled(true);	
			m_cKeepMarkedVertices.setEnabled(true);	
			PsPanel.setState(m_cCheckAngles, m_pwSimplify.isEnabledCheckAngles());
			PsPanel.setState(m_cCheckNormals, m_pwSimplify.isEnabledCheckNormals());	
			PsPanel.setState(m_cForceSimplify, m_pwSimplify.isEnabledForceSimplify());	
			PsPanel.setState(m_cKeepBoundary, m_pwSimplify.isEnabledKeepBoundary()); 
			PsPanel.setState(m_cKeepMarkedVertices, m_pwSimplify.isEnabledKeepMarkedVertices()); 
			// Flip edges is offered only when elements are triangles and angle checking is on;
			// otherwise it is unchecked, disabled and also switched off in the workshop, so no
			// stale flag stays active.
			if (m_pwSimplify.m_elementSet.getDimOfElements() == 3 
					&& m_cCheckAngles.getState()) {
				m_cFlipEdges.setEnabled(true);
			}
			else	{
				m_cFlipEdges.setState(false);
				m_cFlipEdges.setEnabled(false);
				m_pwSimplify.setEnabledFlipEdges(false);
			}
			// Force simplify only makes sense while at least one check is on; with both off it is
			// cleared in the panel and in the workshop alike.
			if (m_cCheckAngles.getState() || m_cCheckNormals.getState()) {
					m_cForceSimplify.setEnabled(true);
			}
			else {
				m_cForceSimplify.setState(false);
				m_cForceSimplify.setEnabled(false);
				m_pwSimplify.setEnabledForceSimplify(false);
			}	
			// The count shown is read from the workshop's element set, so after a run it reflects
			// the simplified geometry.
			int numElements = m_pwSimplify.m_elementSet.getNumElements();
			m_tNumEl.setText(String.valueOf(numElements));
			return true;
		}
		return super.update(event);
	}

/** Set belonging workshop.
*/
	public void	setParent( PsUpdateIf parent)		{
		super.setParent(parent);
		// The cast throws if the parent is not a PwSimplify. m_sliderPanel is created in init, so
		// this method fails if init has not run.
		m_pwSimplify = (PwSimplify)parent;
		m_pwSimplify.m_infoPanel = this;
		m_sliderPanel.add( m_pwSimplify.m_targetNumber.assureInspector("Info", "_IP"));			
	}

/** Handles state events for check boxes. 
*/
	public void itemStateChanged(ItemEvent e) {
		Object source = e.getSource();

		if (source == m_cKeepBoundary) {
			m_pwSimplify.setEnabledKeepBoundary(m_cKeepBoundary.getState());
			return;
		}
		if (source == m_cKeepMarkedVertices) {
			m_pwSimplify.setEnabledKeepMarkedVertices(m_cKeepMarkedVertices.getState());
			return;
		}
		if (source == m_cCheckNormals) {
			m_pwSimplify.setEnabledCheckNormals(m_cCheckNormals.getState());
			// Reapplies the force-simplify rule from update, because switching normal checks off
			// may leave neither check on.
			if (m_cCheckAngles.getState() || m_cCheckNormals.getState()) 
				m_cForceSimplify.setEnabled(true);
			else {
				m_cForceSimplify.setState(false);
				m_cForceSimplify.setEnabled(false);
				m_pwSimplify.setEnabledForceSimplify(false);
			}
			return;
		}
		if (source == m_cForceSimplify) {
			m_pwSimplify.setEnabledForceSimplify(m_cForceSimplify.getState());
			return;	
		}
		if (source == m_cCheckAngles ) {
			m_pwSimplify.setEnabledCheckAngles(m_cCheckAngles.getState());
			// Turning angle checks off clears flip edges in both places; turning them on only
			// re-enables the box for triangle sets and leaves it unchecked.
			if (!m_cCheckAngles.getState()) {
				m_cFlipEdges.setState(false);
				m_cFlipEdges.setEnabled(false);
				m_pwSimplify.setEnabledFlipEdges(false);			
			}
			else {
				if (m_pwSimplify.m_elementSet.getDimOfElements() == 3)	{
					m_cFlipEdges.setEnabled(true);
				}
			}
			if (m_cCheckAngles.getState() || m_cCheckNormals.getState()) 
				m_cForceSimplify.setEnabled(true);
			else {
				m_cForceSimplify.setState(false);
				m_cForceSimplify.setEnabled(false);
				m_pwSimplify.setEnabledForceSimplify(false);
			}
			return;	
		}
		if (source == m_cFlipEdges) {
			m_pwSimplify.setEnabledFlipEdges(m_cFlipEdges.getState());
			return;	
		}
		if (source == m_cAbsolute ) {
			// The two radio boxes share one group, so only the newly selected one fires here and
			// sets the matching slider type.
			m_pwSimplify.setSliderType(PwSimplify.ABSOLUTE_SLIDER);	// absolute target number
			return;	
		}
		if (source == m_cPercent) {
			m_pwSimplify.setSliderType(PwSimplify.PERCENT_SLIDER);	// percent target number
			return;	
		}		
	}

/** Handles state events for buttons. 
*/
	public void actionPerformed(ActionEvent e)	{
		if (e.getSource() == m_bSimplify) {
			// Options are locked while the run executes. They are not unlocked here; this panel's
			// update re-enables four of them and reapplies the rules for the other two when it
			// receives the workshop as event.
			m_cCheckAngles.setEnabled(false);	
			m_cCheckNormals.setEnabled(false);	
			m_cKeepBoundary.setEnabled(false);	
			m_cFlipEdges.setEnabled(false);	
			m_cForceSimplify.setEnabled(false);	
			m_cKeepMarkedVertices.setEnabled(false);				
			// The button's original background is saved so it can be restored after the red busy
			// colour.
			Color col = m_bSimplify.getBackground();
			m_bSimplify.setLabel(PsConfig.getMessage(54329));
			m_bSimplify.setBackground(Color.red);
			m_bSimplify.setEnabled(false);
			// Edge flipping, if selected, is done on the element set before simplify is called.
			if (m_cFlipEdges.getState()) {
			    m_pwSimplify.m_elementSet.flipEdges();
			}
			m_bSimplify.setLabel(PsConfig.getMessage(54350));
			m_pwSimplify.simplify();
			// Notifies the workshop so the panel's count and checkbox states can be refreshed from
			// the simplified result.
			m_pwSimplify.update(m_pwSimplify);
			m_bSimplify.setLabel(PsConfig.getMessage(54197));
			m_bSimplify.setBackground(col);
			m_bSimplify.setEnabled(true);
			return;
		}
		super.actionPerformed(e);
		return;
	}
	
/** Initialisation method.  */
	public void init() {
		super.init();
		setTitle(PsConfig.getMessage(54187));

		m_tNumEl = addTextField(PsConfig.getMessage(54188),10);
		m_tNumEl.setEditable(false);

		// Simplification Control

		// target number of triangles panel
		m_sliderPanel = new PsPanel( new GridLayout(2,1));
		add( m_sliderPanel);
		Container panel = new PsPanel( new GridLayout(1, 2));
		CheckboxGroup group = new CheckboxGroup();
		m_cPercent = new Checkbox(PsConfig.getMessage(true, 54000, "Percent Target Number"), group, false);
		m_cPercent.addItemListener( this);
		// Absolute is the initial selection of the group, matching no explicit slider type being
		// set at start.
		m_cAbsolute = new Checkbox(PsConfig.getMessage(true, 54000, "Absolute Target Number"), group, true);
		m_cAbsolute.addItemListener( this);
		panel.add(m_cAbsolute);
		panel.add(m_cPercent);
		m_sliderPanel.add(panel);
		// options panel
		panel = new PsPanel();
		panel.setLayout( new GridLayout(3,2));
		m_cKeepBoundary= new Checkbox(PsConfig.getMessage(54190), false);
		m_cKeepBoundary.addItemListener(this);
		panel.add(m_cKeepBoundary);
		// These initial states are only defaults until update copies the workshop's actual flags
		// into the boxes.
		m_cKeepMarkedVertices = new Checkbox(PsConfig.getMessage(54191), true);
		m_cKeepMarkedVertices.addItemListener(this);
		panel.add(m_cKeepMarkedVertices);		
		m_cCheckNormals = new Checkbox(PsConfig.getMessage(54192), true);
		m_cCheckNormals.addItemListener(this);
		panel.add(m_cCheckNormals);				
		m_cForceSimplify = new Checkbox(PsConfig.getMessage(54193),true);
		m_cForceSimplify.addItemListener(this);
		panel.add(m_cForceSimplify);
		m_cCheckAngles = new Checkbox(PsConfig.getMessage(54194), false);
		m_cCheckAngles.addItemListener(this);
		panel.add(m_cCheckAngles);
		m_cFlipEdges = new Checkbox(PsConfig.getMessage(54195),false);
		m_cFlipEdges.addItemListener(this);
		panel.add(m_cFlipEdges);			
		add (panel);
		panel = new PsPanel();
		panel.setLayout(new FlowLayout());
		m_bSimplify = new Button(PsConfig.getMessage(54197));
		m_bSimplify.addActionListener(this);
		panel.add(m_bSimplify);
		add(panel);
	}

}
