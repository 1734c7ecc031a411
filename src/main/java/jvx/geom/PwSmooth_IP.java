/*
 * An AWT inspector dialog that shows and edits the settings of a PwSmooth workshop. init builds
 * the widgets and registers this object as their listener. setParent then binds m_pwSmooth, adds
 * the feature-detect slider inspector and fills every control through update. Checkbox and choice
 * changes write straight into PwSmooth fields and usually redraw the geometry; text fields are
 * parsed into its numeric fields; one button toggles between start and stop. update(Object) copies
 * PwSmooth state back into the controls and restores the start button once a run is no longer
 * active.
 */
package jvx.geom;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.rsrc.PsJavaView;

import jvx.project.PjWorkshop_IP;

/**
 *	PwSmooth_IP allows to interactively visualize SmoothFunction,
 *	to view the effect of smoothing graphically,
 *  and ro reduce graphic update in case of many insteractive smoothing steps.
 *
 * @see	PwSmooth
 */
public class PwSmooth_IP extends PjWorkshop_IP
							implements ActionListener,
									   TextListener,
									   ItemListener {
	/**
	 * Reference to SmoothFunction of PwSmooth which is generally to influence.
	 */
	protected PwSmooth	m_pwSmooth;
	protected TextField m_tStepwidth;
	protected TextField m_tCurrLoop;
	protected TextField m_tNumLoops;
	protected Choice	m_cMethod;
	protected Checkbox	m_cReduceRedraw;
	/**
	 * Step count between redraws, captured from PwSmooth in setParent. It is written back when
	 * reduce-redraw is checked; unchecking sets PwSmooth to redraw every step (1).
	 */
	protected int		m_numStepsBetweenUpdate;
	protected Checkbox	m_cKeepSelected;
	protected Checkbox	m_cKeepBoundary;
	protected Checkbox	m_cImplicit;
	protected Checkbox	m_cMassMatrix;
	protected Checkbox	m_cLumpedMass;
	protected boolean	m_bStoreImplicit;
	protected Checkbox	m_cStepFunc;
	protected Checkbox	m_cShowGradient;
	protected Button	m_bSmooth;
	protected Button	m_bReset;
	/**
	 * Background of the smooth button, read in init before it is ever turned red, so that stopping
	 * or finishing a run can restore it.
	 */
	protected Color		m_cDefaultColorOfButton;
	protected Checkbox	m_cOnlyRedGreen;
	protected Checkbox	m_cVertexColors;
	protected Checkbox	m_cShowVertices;
	protected Checkbox	m_cElementColors;
	protected Checkbox	m_cUpdateElementNormals;
	protected Checkbox	m_cUpdateVertexNormals;
	protected Checkbox	m_cFlip;
	protected Panel		m_sliderPanel;
	/**
	 * Slider value and maximum saved while method entries 2 or 3 hold the feature-detect slider
	 * disabled at Double.MAX_VALUE; they are restored when entry 0 or 1 is chosen again.
	 */
	protected double	m_storeFeatureDetect;
	protected double	m_storeFeatureDetectBound;
	protected Panel		m_pPrescribed;
	protected TextField	m_tPrescNumOfSteps;
	protected TextField	m_tPrescStepWidth;
	protected TextField	m_tPrescRecompute;
	/**
	 * Whether the geometry showed element colors when setParent bound it; unchecking the
	 * element-colors box returns the geometry to this state rather than simply switching colors
	 * off.
	 */
	protected boolean	m_bGeomShowsElementColors;
	protected TextField m_tTime;
	protected TextField m_tIter;
	protected TextField m_tErr;

	/**
	 * Constructor.
	 */
	public PwSmooth_IP() {
		// Runs init only for this exact class. For a subclass this constructor builds no widgets,
		// so every component field stays null until init is called.
		if (this.getClass() == PwSmooth_IP.class)
			init();
	}
	
	/**
	 * Monitor checkbox actions for parameter updates.
	 */
	public void itemStateChanged(ItemEvent event) {
		Object source = event.getSource();
		if (source == m_cMethod) {
			// determine method: entries 1 and 2 use method 1, all others method 0.
			int methodSelected = m_cMethod.getSelectedIndex();
			// Maps choice entries to PwSmooth methods: entry 0 gives method 0, entries 1 and 2
			// give method 1, entry 3 gives method 0.
			if (methodSelected != 1 && methodSelected != 2) {
				m_pwSmooth.m_method = 0;
			} else {
				m_pwSmooth.m_method = 1;
			}
			// Entries 2 and 3 switch feature detection off. The maximum is raised to
			// Double.MAX_VALUE first so the value can be set there. The isEnabled test saves the
			// values only once, so moving from entry 2 to 3 does not overwrite them with
			// MAX_VALUE.
			if (methodSelected>1 && m_pwSmooth.m_featureDetect.isEnabled()) {
				m_storeFeatureDetect = m_pwSmooth.m_featureDetect.getValue();
				m_storeFeatureDetectBound = m_pwSmooth.m_featureDetect.getMax();
				m_pwSmooth.m_featureDetect.setBounds(m_pwSmooth.m_featureDetect.getMin(), Double.MAX_VALUE);
				m_pwSmooth.m_featureDetect.setValue(Double.MAX_VALUE);
				m_pwSmooth.m_featureDetect.setEnabled(false);
			}
			// Entries 0 and 1 restore the saved slider only if it is currently disabled. Bounds
			// are reset before the value so the saved value lies inside them.
			if (methodSelected<2 && !m_pwSmooth.m_featureDetect.isEnabled()) {
				m_pwSmooth.m_featureDetect.setBounds(m_pwSmooth.m_featureDetect.getMin(), m_storeFeatureDetectBound);
				m_pwSmooth.m_featureDetect.setValue(m_storeFeatureDetect);
				m_pwSmooth.m_featureDetect.setEnabled(true);
			}
			// The method change can change the colors, so they are recomputed and redrawn, but
			// only while vertex colors are shown.
			if (m_cVertexColors.getState()) {
				m_pwSmooth.updateColors();
				m_pwSmooth.m_geom.update(m_pwSmooth.m_geom);
			}
		} else if (source == m_cReduceRedraw) {
			if (m_cReduceRedraw.getState()) {
				m_pwSmooth.m_numOfStepBetweenUpdates = m_numStepsBetweenUpdate;
			} else {
				m_pwSmooth.m_numOfStepBetweenUpdates = 1;
			}

		} else if (source == m_cKeepSelected) {
			m_pwSmooth.m_bkeepSelected = m_cKeepSelected.getState();
		} else if (source == m_cKeepBoundary) {
			// The boundary is marked on the geometry only when the box is checked, and this
			// happens before the keep-boundary flag is set.
			if (m_cKeepBoundary.getState())
				m_pwSmooth.m_geom.markBoundary();
			m_pwSmooth.m_bkeepBoundary = m_cKeepBoundary.getState();
		} else if (source == m_cStepFunc) {
			m_pwSmooth.m_bStepFunc = m_cStepFunc.getState();
		} else if (source == m_cImplicit) {
			m_pwSmooth.m_bImplicit = m_cImplicit.getState();
		} else if (source == m_cMassMatrix) {
			m_pwSmooth.m_bUseMassMatrix = m_cMassMatrix.getState();
			// Lumped mass is offered only while the mass matrix is in use; its stored state is
			// kept while the box is disabled.
			m_cLumpedMass.setEnabled(m_pwSmooth.m_bUseMassMatrix);
		} else if (source == m_cLumpedMass) {
			m_pwSmooth.m_bUseLumpedMass = m_cLumpedMass.getState();
		} else if (source == m_cVertexColors) {
			m_pwSmooth.m_bshowVertCol = m_cVertexColors.getState();
			m_pwSmooth.updateColors();
			m_pwSmooth.m_geom.update(m_pwSmooth.m_geom);
		} else if (source == m_cOnlyRedGreen) {
			m_pwSmooth.m_bUseRedGreen = m_cOnlyRedGreen.getState();
			m_pwSmooth.updateColors();
			m_pwSmooth.m_geom.update(m_pwSmooth.m_geom);
		} else if (source == m_cShowVertices) {
			// One checkbox drives both vertex display and vertex-color display, so they always
			// switch together.
			m_pwSmooth.m_geom.showVertexColors(m_cShowVertices.getState());
			m_pwSmooth.m_geom.showVertices(m_cShowVertices.getState());
			m_pwSmooth.m_geom.update(m_pwSmooth.m_geom);
		} else if (source == m_cElementColors) {
			if (m_cElementColors.getState()) {
				// Element colors are derived from vertex colors, so vertex colors are switched on
				// and computed first if they were off.
				if (!m_pwSmooth.m_bshowVertCol) {
					m_cVertexColors.setState(true);
					m_pwSmooth.m_bshowVertCol = true;
					m_pwSmooth.updateColors();
				}
				m_pwSmooth.m_geom.showElementColors(true);
				m_pwSmooth.m_geom.showElementFromVertexColors(true);
				m_pwSmooth.m_geom.showSmoothElementColors(true);
			} else {
				m_pwSmooth.m_geom.showElementColors(m_bGeomShowsElementColors);
				m_pwSmooth.m_geom.showElementFromVertexColors(false);
				m_pwSmooth.m_geom.showSmoothElementColors(false);
			}
			m_pwSmooth.m_geom.update(m_pwSmooth.m_geom);
		} else if (source == m_cUpdateElementNormals) {
			m_pwSmooth.m_bUpdateElementNormals = m_cUpdateElementNormals.getState();
			// Normals are recomputed once on every toggle, whether it turns the option on or off.
			m_pwSmooth.m_geom.makeElementNormals();
			m_pwSmooth.m_geom.update(m_pwSmooth.m_geom);
		} else if (source == m_cUpdateVertexNormals) {
			m_pwSmooth.m_bUpdateVertexNormals = m_cUpdateVertexNormals.getState();
			m_pwSmooth.m_geom.makeVertexNormals();
			m_pwSmooth.m_geom.update(m_pwSmooth.m_geom);
		} else if (source == m_cShowGradient) {
			m_pwSmooth.m_bShowGradient = m_cShowGradient.getState();
			m_pwSmooth.m_geom.update(m_pwSmooth.m_geom);
		} else if (source == m_cFlip) {
			m_pwSmooth.m_bFlip = m_cFlip.getState();
		}
		// Reached after every item event, including sources matched by no branch. PwSmooth is
		// notified with the feature-detect slider as the event.
		m_pwSmooth.update(m_pwSmooth.m_featureDetect);
	}

	/**
	 * Overwrite default version to store reference to SmoothFunction.
	 */
	public void setParent(PsUpdateIf pui) {
		super.setParent(pui);
		
		// A parent that is not a PwSmooth makes this cast throw ClassCastException.
		m_pwSmooth = (PwSmooth) pui;
		if (m_pwSmooth.m_geom != null)
			m_bGeomShowsElementColors = m_pwSmooth.m_geom.isShowingElementColors();
		// Captured before any checkbox action, so the reduce-redraw checkbox can later restore
		// this original step count.
		m_numStepsBetweenUpdate = m_pwSmooth.m_numOfStepBetweenUpdates;
		m_sliderPanel.add(m_pwSmooth.m_featureDetect.newInspector("_IP"));
		// update full dialog.
		update(m_pwSmooth);
		// Selects the choice entry whose index equals m_method, so method 0 shows entry 0 and
		// method 1 shows entry 1.
		PsPanel.select(m_cMethod, m_pwSmooth.m_method);
		// Reset relies on a stored copy of the vertices, so it is disabled when workshop backup is
		// off.
		if (!PsJavaView.isEnabledWorkshopBackup()) {
			// no backup => disable reset
			m_bReset.setEnabled(false);
		}
		validate();

	}

	/** 
	 * getDialogSize, should return the prefferred default size of the dialog inspector.
	 */
	public Dimension getDialogSize() {
		return new Dimension(370,650);
	}
	
	/** 
	 * Return notice if help menu button is pressed.
	 * Override this method to set non empty notice.
	 * @return 	notice string for dialog.
	 */
	public String getNotice() {
		return PsConfig.getMessage(54379);
	}
	
	/**
	 * Monitor value changes in SmoothFunction and update values if needed.
	 */
	public boolean update(Object event) {
		// Before setParent has bound a workshop there is nothing to show, so every event is
		// treated as handled.
		if (m_pwSmooth == null)
			return true;
		if (event == m_pwSmooth) {
			if (m_pwSmooth.m_geom != null)
				PsPanel.setState(m_cShowVertices, m_pwSmooth.m_geom.isShowingVertices());
			PsPanel.setText(m_tStepwidth, String.valueOf(m_pwSmooth.m_stepwidth));
			PsPanel.setText(m_tCurrLoop, String.valueOf(m_pwSmooth.m_currLoop));
			PsPanel.setText(m_tNumLoops, String.valueOf(m_pwSmooth.m_maxNumLoops));
			PsPanel.setText(m_tPrescNumOfSteps, String.valueOf(m_pwSmooth.m_prescSteps));
			PsPanel.setText(m_tPrescStepWidth, String.valueOf(m_pwSmooth.m_prescStepWidth));
			PsPanel.setText(m_tPrescRecompute, String.valueOf(m_pwSmooth.m_prescRecompute));
			PsPanel.setState(m_cKeepBoundary, m_pwSmooth.m_bkeepBoundary);
			PsPanel.setState(m_cKeepSelected, m_pwSmooth.m_bkeepSelected);
			PsPanel.setState(m_cImplicit, m_pwSmooth.m_bImplicit);
			PsPanel.setState(m_cMassMatrix, m_pwSmooth.m_bUseMassMatrix);
			PsPanel.setState(m_cLumpedMass, m_pwSmooth.m_bUseLumpedMass);
			PsPanel.setState(m_cStepFunc, m_pwSmooth.m_bStepFunc);
			// Reduce-redraw shows as checked whenever redraws are spaced more than one step apart,
			// for example 10 steps between updates.
			PsPanel.setState(m_cReduceRedraw, m_pwSmooth.m_numOfStepBetweenUpdates!=1);
			PsPanel.setState(m_cVertexColors, m_pwSmooth.m_bshowVertCol);
			PsPanel.setState(m_cOnlyRedGreen, m_pwSmooth.m_bUseRedGreen);
			PsPanel.setState(m_cUpdateElementNormals, m_pwSmooth.m_bUpdateElementNormals);
			PsPanel.setState(m_cUpdateVertexNormals, m_pwSmooth.m_bUpdateVertexNormals);
			PsPanel.setState(m_cShowGradient, m_pwSmooth.m_bShowGradient);
			PsPanel.setState(m_cFlip, m_pwSmooth.m_bFlip);

			m_tTime.setText(""+m_pwSmooth.m_time);
			m_tIter.setText(""+m_pwSmooth.m_solverIter);
			m_tErr.setText(""+m_pwSmooth.m_solverErr);

			// The button is reset only when its label still differs from the start text, so
			// repeated updates while idle leave it untouched.
			if (!m_pwSmooth.m_bRunning) {
				if (!m_bSmooth.getLabel().equals(PsConfig.getMessage(54377))) {
					// smoothing has ended, reset the start button.
					m_bSmooth.setLabel(PsConfig.getMessage(54377));
					m_bSmooth.setBackground(m_cDefaultColorOfButton);
				}
			}
			return true;
		} else
			return super.update(event);
	}
	
	/**
	 * Handle button actions to start, stop and reset smoothing.
	 */
	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		if (source == m_bSmooth) {
			// The button label is the run state: the start text means idle, so a click starts the
			// run; any other label means running, so a click stops it.
			if (m_bSmooth.getLabel().equals(PsConfig.getMessage(54377))) {
				// start smoothing.
				m_bSmooth.setLabel(PsConfig.getMessage(54018));
				m_bSmooth.setBackground(Color.red);
				
				m_pwSmooth.start();
			} else {
				// stop smoothing.
				m_bSmooth.setLabel(PsConfig.getMessage(54377));
				m_bSmooth.setBackground(m_cDefaultColorOfButton);
				m_pwSmooth.stop();
			}
		} else if (source == m_bReset) {
			// The vertices are reset first, then colors are recomputed from them if shown, and
			// only then is the geometry redrawn.
			m_pwSmooth.resetVertices();
			if (m_pwSmooth.m_bshowVertCol) {
				m_pwSmooth.updateColors();
			}
			m_pwSmooth.m_geom.update(m_pwSmooth.m_geom);
		} else
			super.actionPerformed(event);
	}

	public void init() {
		super.init();
		setTitle(PsConfig.getMessage(54355));

		// Entry order matters, because itemStateChanged maps entry indices 0 to 3 onto methods and
		// onto feature-detect handling.
		m_cMethod = new Choice();
		m_cMethod.addItemListener(this);
		m_cMethod.add(PsConfig.getMessage(54356));
		m_cMethod.add(PsConfig.getMessage(54357));
		m_cMethod.add(PsConfig.getMessage(54358));
		m_cMethod.add(PsConfig.getMessage(54359));
		addLabelComponent(PsConfig.getMessage(54360), m_cMethod);

		addSubTitle(PsConfig.getMessage(54361));

		// add slider panel:
		m_sliderPanel = new Panel(new GridLayout(1,1));
		add(m_sliderPanel);

		Container checkboxPanel = new Panel();
		checkboxPanel.setLayout(new GridLayout(3,2));

		m_cVertexColors = new Checkbox(PsConfig.getMessage(54362));
		m_cOnlyRedGreen = new Checkbox(PsConfig.getMessage(54363));
		m_cShowVertices = new Checkbox(PsConfig.getMessage(54364));
		m_cElementColors = new Checkbox(PsConfig.getMessage(54365));
		m_cUpdateElementNormals = new Checkbox(PsConfig.getMessage(54366));
		m_cUpdateVertexNormals = new Checkbox(PsConfig.getMessage(54367));

		m_cVertexColors.addItemListener(this);
		m_cOnlyRedGreen.addItemListener(this);
		m_cShowVertices.addItemListener(this);
		m_cElementColors.addItemListener(this);
		m_cUpdateElementNormals.addItemListener(this);
		m_cUpdateVertexNormals.addItemListener(this);

		checkboxPanel.add(m_cVertexColors);
		checkboxPanel.add(m_cOnlyRedGreen);
		checkboxPanel.add(m_cShowVertices);
		checkboxPanel.add(m_cElementColors);
		checkboxPanel.add(m_cUpdateElementNormals);
		checkboxPanel.add(m_cUpdateVertexNormals);
		m_cFlip = new Checkbox(PsConfig.getMessage(54466));
		m_cFlip.addItemListener(this);

		add(checkboxPanel);

		addSubTitle(PsConfig.getMessage(54368));

		// Width 8 columns; each edit is parsed straight into PwSmooth by textValueChanged.
		m_tStepwidth  = addTextField (PsConfig.getMessage(54369), 8);
		m_tStepwidth.addTextListener(this);

		Container loopPanel = new Panel(new GridLayout(1,2));
		// The current loop is read-only and only shows progress written by update. The editable
		// field beside it sets the loop limit.
		m_tCurrLoop = new TextField(8);
		m_tCurrLoop.setEditable(false);
		loopPanel.add(m_tCurrLoop);
		m_tNumLoops = new TextField(8);
		m_tNumLoops.addTextListener(this);
		loopPanel.add(m_tNumLoops);
		addLabelComponent(PsConfig.getMessage(54264), loopPanel);

		Container optionPanel = new Panel();
		optionPanel.setLayout(new GridLayout(4,2));
		m_cImplicit = new Checkbox(PsConfig.getMessage(54370));
		m_cImplicit.addItemListener(this);
		optionPanel.add(m_cImplicit);
		m_cStepFunc = new Checkbox(PsConfig.getMessage(54371));
		m_cStepFunc.addItemListener(this);
		optionPanel.add(m_cStepFunc);
		m_cMassMatrix = new Checkbox(PsConfig.getMessage(54467));
		m_cMassMatrix.addItemListener(this);
		optionPanel.add(m_cMassMatrix);
		m_cLumpedMass = new Checkbox(PsConfig.getMessage(54468));
		m_cLumpedMass.addItemListener(this);
		optionPanel.add(m_cLumpedMass);
		m_cKeepBoundary = new Checkbox(PsConfig.getMessage(54131));
		m_cKeepBoundary.addItemListener(this);
		optionPanel.add(m_cKeepBoundary);
		m_cKeepSelected = new Checkbox(PsConfig.getMessage(54372));
		m_cKeepSelected.addItemListener(this);
		optionPanel.add(m_cKeepSelected);
		m_cReduceRedraw = new Checkbox(PsConfig.getMessage(54268));
		m_cReduceRedraw.addItemListener(this);
		optionPanel.add(m_cReduceRedraw);
		m_cShowGradient = new Checkbox(PsConfig.getMessage(54469));
		m_cShowGradient.addItemListener(this);
		optionPanel.add(m_cShowGradient);

		add(optionPanel);

		addSubTitle(PsConfig.getMessage(54373));

		m_pPrescribed = new Panel(new GridLayout(3,2));
		m_pPrescribed.add(new Label(PsConfig.getMessage(54374)));
		// The three prescribed-run fields are each parsed into PwSmooth as integer, double and
		// integer values respectively.
		m_tPrescNumOfSteps = new TextField();
		m_tPrescNumOfSteps.addTextListener(this);
		m_pPrescribed.add(m_tPrescNumOfSteps);
		m_pPrescribed.add(new Label(PsConfig.getMessage(54375)));
		m_tPrescStepWidth = new TextField();
		m_tPrescStepWidth.addTextListener(this);
		m_pPrescribed.add(m_tPrescStepWidth);
		m_pPrescribed.add(new Label(PsConfig.getMessage(54376)));
		m_tPrescRecompute = new TextField();
		m_tPrescRecompute.addTextListener(this);
		m_pPrescribed.add(m_tPrescRecompute);
		add(m_pPrescribed);

		m_tTime = new TextField();
		m_tTime.setEditable(false);
		m_tIter = new TextField();
		m_tIter.setEditable(false);
		m_tErr = new TextField();
		m_tErr.setEditable(false);

		Container buttonPanel = new Panel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		m_bSmooth = new Button(PsConfig.getMessage(54377));
		m_bSmooth.addActionListener(this);
		buttonPanel.add(m_bSmooth);
		m_bReset = new Button(PsConfig.getMessage(54378));
		m_bReset.addActionListener(this);
		buttonPanel.add(m_bReset);
		// Read right after the button is created, before the red running color can be applied.
		m_cDefaultColorOfButton = m_bSmooth.getBackground();
		add(buttonPanel);
	}

	/**
	 * Parses the edited field on every text change. Text that is not a complete number, such as an
	 * empty field, throws NumberFormatException, and the PwSmooth value keeps its previous
	 * setting.
	 */
	public void textValueChanged(TextEvent event) {
		Object source = event.getSource();
		if (source == m_tStepwidth) {
			m_pwSmooth.m_stepwidth = Double.valueOf(m_tStepwidth.getText()).doubleValue();
		} else if (source == m_tNumLoops) {
			m_pwSmooth.m_maxNumLoops = Integer.parseInt(m_tNumLoops.getText());
		} else if (source == m_tPrescNumOfSteps) {
			m_pwSmooth.m_prescSteps = Integer.parseInt(m_tPrescNumOfSteps.getText());
		} else if (source == m_tPrescRecompute) {
			m_pwSmooth.m_prescRecompute = Integer.parseInt(m_tPrescRecompute.getText());
		} else if (source == m_tPrescStepWidth) {
			m_pwSmooth.m_prescStepWidth = Double.valueOf(m_tPrescStepWidth.getText()).doubleValue();
		}
	}
}
