/*
 * Panel that edits the settings of a band eigensolver: shift, count and stepsize in text fields,
 * ascending or descending order, and a result-quality check. Typed values go into the solver
 * through actionPerformed and itemStateChanged, each then notifying the parent. update copies the
 * solver's values back into the widgets. init must build the widgets before setParent runs, since
 * setParent reads the quality checkbox; until a parent is set, both listeners return at once.
 */
package jvx.numeric;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * Small panel to steer the behavior of the band eigensolver.
 *
 */
public class PnBandEigenSolver_IP extends PsPanel
											implements ActionListener,
														ItemListener {
	/**
	 * Band eigensolver to be controlled.
	 */
	protected PnBandEigenSolver m_solver;
	
	/**
	 * Value of shift.
	 */
	protected TextField m_tShift;
	/**
	 * Check buttons for mode of eigenvalues.
	 */
	protected CheckboxGroup m_gShift;
	/**
	 * Both boxes share m_gShift, so selecting one clears the other, and the state of m_cAscending
	 * alone gives the order.
	 */
	protected Checkbox m_cAscending;
	protected Checkbox m_cDescending;
	/**
	 * Number of eigenvalues to compute.
	 */
	protected TextField m_tNumEV;
	/**
	 * Stepsize.
	 */
	protected TextField m_tStepSize;
	/**
	 * Check quality of results.
	 */
	protected Checkbox m_checkquali;

public PnBandEigenSolver_IP () {
	// The check holds only for this exact class, so a subclass must call init itself.
	if (getClass() == jvx.numeric.PnBandEigenSolver_IP.class)
		init();
	}
/**
 * Handle state changes of the checkboxes.
 */
public void itemStateChanged(ItemEvent e) {
	if (m_solver == null) return;
	Object source = e.getSource();
	if (source == null) return;
	if (source == m_cAscending || source == m_cDescending) {
		// Selecting m_cDescending clears m_cAscending through the group, so its getState of false
		// correctly sets descending order.
		m_solver.setAscending(m_cAscending.getState());
		m_parent.update(m_parent);
		}
	else if (source == m_checkquali) {
		m_solver.setCheckResults(m_checkquali.getState());
		}
	
}
/**
 * Set parent of panel.
 */
public void setParent(PsUpdateIf parent) {
	super.setParent(parent);
	// The parent must be a PnBandEigenSolver, or this cast throws a ClassCastException.
	m_solver = (PnBandEigenSolver) parent;
	m_checkquali.setState(m_solver.isCheckResults());
	validate();
	}
/**
 * Update when notifed as parent.
 */
public boolean update(Object event) {
	// Only events from the solver refresh the widgets; every event is still passed on to super.
	if (event != null && event == m_solver) {
		setText(m_tShift, String.valueOf(m_solver.getShift()));
		setText(m_tNumEV, String.valueOf(m_solver.getCount()));
		setText(m_tStepSize, String.valueOf(m_solver.getStepsize()));
		setState(m_cAscending, m_solver.isAscending());
		setState(m_cDescending, !m_solver.isAscending());
		}
	return super.update(event);
	}
/**
 * Read out entered data when text is entered into textfields.
 */
public void actionPerformed(ActionEvent e) {
	if (m_solver == null) return;
	Object source = e.getSource();
	if (source == m_tShift) {
		try {
			// If the text does not parse, the shift stays unchanged and only a warning is shown.
			double value = new Double(m_tShift.getText()).doubleValue();
			m_solver.setShift(value);
			}
		catch (NumberFormatException exc) {
			PsDebug.warning("wrong format = "+m_tShift.getText(), this);
			}
		}
	else if (source == m_tNumEV) {
		try	{m_solver.setCount(Integer.parseInt(m_tNumEV.getText()));}
		catch (NumberFormatException exc) {
				PsDebug.warning("wrong format = "+m_tNumEV.getText(), this);
			}
		}	
	else if (source == m_tStepSize) {
		// Stepsize is parsed as an integer, so text such as "0.5" is rejected with a warning.
		try	{m_solver.setStepsize(Integer.parseInt(m_tStepSize.getText()));}
		catch (NumberFormatException exc) {
				PsDebug.warning("wrong format = "+m_tStepSize.getText(), this);
			}
		}
	// The parent is notified even after a parse failure or an event from an unknown source.
	m_parent.update(m_parent);	
}
public void init() {
	super.init();
	Container subPanel;
	
	PsPanel panel = new PsPanel();
	m_tShift = new TextField(8);
	m_tShift.addActionListener(this);
	panel.addLabelComponent(PsConfig.getMessage(true, 54000, "Shift"), m_tShift);
	// One row of two columns places the ascending and descending boxes side by side.
	subPanel = new Panel(new GridLayout(1,2));
	panel.add(subPanel);
		m_gShift = new CheckboxGroup();
		m_cAscending = new Checkbox(PsConfig.getMessage(true, 54000,"Ascending"),
									m_gShift, true);
		m_cAscending.addItemListener(this);
		subPanel.add(m_cAscending);
		m_cDescending = new Checkbox(PsConfig.getMessage(true, 54000,"Descending"),
									m_gShift, false);
		m_cDescending.addItemListener(this);
		subPanel.add(m_cDescending);
	m_tNumEV = new TextField(8);
	m_tNumEV.addActionListener(this);
	panel.addLabelComponent(PsConfig.getMessage(true, 54000,"Count"), m_tNumEV);
	m_tStepSize = new TextField(8);
	m_tStepSize.addActionListener(this);
	panel.addLabelComponent(PsConfig.getMessage(true, 54000,"Stepsize"), m_tStepSize);
	m_checkquali = new Checkbox(PsConfig.getMessage(true, 54000,"Check Quality of Results"));
	m_checkquali.addItemListener(this);
	panel.add(m_checkquali);
	add(panel);
	}
}
