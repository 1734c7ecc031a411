/*
 * Builds an AWT control panel for an energy minimizer and keeps it in step with that minimizer.
 * init lays out an energy tab and a spectrum tab, setParent binds the minimizer and fills the
 * solver choice, and update copies the minimizer's fields back into the widgets whenever the
 * minimizer itself is the event. itemStateChanged and actionPerformed turn user input into field
 * writes and calls on the minimizer, mostly followed by a surface update to redraw. Eigenvector
 * printing and showing can run on a new thread through run, which shows a busy box whose button
 * sets the Jacobi interrupt flag. setParent uses widgets created in init, so init must have run
 * before it.
 */
package jvx.numeric;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.number.PuString;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.objectGui.PsTabPanel;
import jv.vecmath.PdVector;

import jvx.thirdParty.acmeGui.BusyBox;
import jvx.thirdParty.acmeGui.NoticeBox;

/**
 * The interactive panel to control the energy minimizer.
 *
 */
public class PnEnergyMinimizer_IP extends PsPanel
                         implements       Runnable     ,
										  ActionListener,
										  ItemListener {

  /**
   * Minimizer driven by this panel; assigned in setParent, and both event handlers and update
   * return early while it is still null.
   */
  protected PnEnergyMinimizer m_energyMinimizer;

  protected PsPanel  m_energyPanel;
  protected PsPanel  m_spectrumPanel;

  protected Choice    m_cEnergy;
  protected Panel     m_pDiri;
  protected TextField m_tNumLoops;
  protected TextField m_tCurrLoop;
  protected TextField m_tCGEps;
  protected TextField m_tInitialEnergy;
  protected TextField m_tFinalEnergy;
  protected TextField m_tGradientLength;
  protected TextField m_tNumIterations;
  protected Checkbox  m_cLogEnergy;
  protected Checkbox  m_cReduceRedraw;
  protected Checkbox  m_cTangential;
  protected Checkbox  m_cNormal;
  protected Checkbox  m_cUpdateNormals;
  protected Checkbox  m_cUpdateDomain;

  protected CheckboxGroup m_gHessian;
  protected Checkbox      m_cHessian;
  protected Checkbox      m_cIndex;

  protected CheckboxGroup m_gBoundary;
  protected Checkbox      m_cFixedBnd;
  protected Checkbox      m_cNeumannBnd;
  protected Checkbox      m_cFixMarked;

  protected Choice m_cSolver;

  protected Panel m_pSolverIP;

  protected Choice m_cShowEV;
  protected Choice m_cPrint;
  /**
   * Entries of the print choice; the selected index picks a case in itemStateChanged, so this
   * order must match cases 0 to 6, where 0 does nothing.
   */
  protected String[] m_printChoice  = { PsConfig.getMessage(54246),
                                        PsConfig.getMessage(54247),
                                        PsConfig.getMessage(54248),
                                        PsConfig.getMessage(54249),
                                        PsConfig.getMessage(54250),
                                        PsConfig.getMessage(54251),
                                        PsConfig.getMessage(54252),
                                      };
  public static final String SOLVER_SETTINGS = "solver_settings";

  protected Button m_bStep;
  protected Button m_bMinimize;
  /**
   * Background the step or minimize button had before it was painted red, so it can be restored
   * when the run ends.
   */
  private   Color  m_minimizeColor;
  protected Button m_bSuspend;

  protected PsPanel m_pSlider;
  protected PsTabPanel m_tabPanel;
  /**
   * Counter appended to worker thread names so each thread started from this panel gets a distinct
   * name.
   */
  int m_numInst = 0;
  /**
   * Non-null while run is computing; run refuses a second request in that state, and an action
   * from it reaches actionPerformed as an interrupt request.
   */
  BusyBox b = null;     
     /**
      * Parameters handed from itemStateChanged to run: a positive print type selects printing,
      * otherwise the show type picks the eigenvector.
      */
     int   m_printType;
     int   m_showType;

  /**
   * Constructs the panel.
   */
  public PnEnergyMinimizer_IP() {
	super();
	// init runs here only when the runtime class is exactly this one, so a subclass can finish its
	// own setup and call init itself; the Class object is looked up once and cached in a static
	// field.
	if (getClass() == (classPnEnergyMinimizer_IP!=null?classPnEnergyMinimizer_IP:(classPnEnergyMinimizer_IP=classForName("jvx.numeric.PnEnergyMinimizer_IP")))) {
	  init();
	}
  }

/**
 * Handle item state changed actions.
 */
public void itemStateChanged(ItemEvent e) {
  if (m_energyMinimizer==null) return;
  Object o = e.getSource();
  if (o==null) return;

  // ***** Process pull down menu *****
  if (o==m_cEnergy) {
	// Indices follow the order in which init added the energy names; any index outside 0 to 7
	// returns before the slider area is touched.
	int ie = m_cEnergy.getSelectedIndex();
	if (ie==0) {
	  m_energyMinimizer.setEnergy(new PnDiriEnergy());
	} else if (ie==1) {
	  m_energyMinimizer.setEnergy(new PnAreaEnergy());
	} else if (ie==2) {
	  m_energyMinimizer.setEnergy(new PnConfEnergy());
	} else if (ie==3) {
	  m_energyMinimizer.setEnergy(new PnSpringEnergy());
	} else if (ie==4) {
	  m_energyMinimizer.setEnergy(new PnAlignmentEnergy());
	} else if (ie==5) {
	  m_energyMinimizer.setEnergy(new PnVolumeEnergy());
	} else if (ie==6) {
	  m_energyMinimizer.setEnergy(new PnAreaVolEnergy());
	} else if (ie==7) {
	  m_energyMinimizer.setEnergy(new PnGaussEnergy());
	} else {
	  return;
	}
	// The slider area is cleared on every switch and only the area-volume energy (index 6) puts
	// its mean-curvature info panel there; validate lays out the changed panel.
	m_pSlider.removeAll();
	if (ie==6) {
			m_pSlider.add( ((PnAreaVolEnergy)m_energyMinimizer.m_energy).m_meanCurvature.getInfoPanel() );
		}
	validate();
	// Passing the minimizer as the event makes update refresh the widgets from it instead of
	// delegating to the superclass.
	m_energyMinimizer.update(m_energyMinimizer);
  } else


  if (o==m_cUpdateNormals) {
	m_energyMinimizer.m_bUpdateNormals = m_cUpdateNormals.getState();
	// Switching normal updates on recomputes vertex normals at once; switching off keeps the
	// current normals.
	if (m_energyMinimizer.m_bUpdateNormals) {
	  m_energyMinimizer.m_surface.makeVertexNormals();
	  m_energyMinimizer.m_surface.update(null);
	}
  } else

  if (o==m_cUpdateDomain) {
	m_energyMinimizer.setUpdateDomain(m_cUpdateDomain.getState());
	m_energyMinimizer.m_domain.update(null);
  } else

  if (o==m_cTangential) {
	// The tangential and normal flags belong to the current energy, so without an energy the click
	// has no effect; showNone clears the shown vector field before the redraw.
	if (m_energyMinimizer.m_energy!=null) {
	  m_energyMinimizer.m_energy.m_bTangential = m_cTangential.getState();
	  m_energyMinimizer.showNone();
	  m_energyMinimizer.m_surface.update(m_energyMinimizer.m_surface);
	}
  } else

  if (o==m_cNormal) {
	if (m_energyMinimizer.m_energy!=null) {
	  m_energyMinimizer.m_energy.m_bNormal = m_cNormal.getState();
	  m_energyMinimizer.showNone();
	  m_energyMinimizer.m_surface.update(m_energyMinimizer.m_surface);
	}
  } else
	  

  if (o==m_cLogEnergy) {
	m_energyMinimizer.m_bLogEnergy = m_cLogEnergy.getState();
	if (m_energyMinimizer.m_bLogEnergy) {
		PsDebug.message("\n"+PsConfig.getMessage(63022)+" ...");
	} else {
		PsDebug.message("\n"+"\t"+"... "+PsConfig.getMessage(63023)+"\n");
	}
  } else
  if (o==m_cReduceRedraw) {
	m_energyMinimizer.m_bReduceRedraw = m_cReduceRedraw.getState();
  } else

  if (o==m_cFixMarked) {
    m_energyMinimizer.setEnabledFixVertices(m_cFixMarked.getState());
	m_energyMinimizer.m_surface.update(m_energyMinimizer.m_surface);
  } else

  if (o==m_cShowEV) {
	// Index 0 shows nothing, 1 the gradient, and 2 or more eigenvector ie-2. Without computed
	// eigenvectors the work goes to a thread running run, with print type -1 so run takes the show
	// branch; e.g. index 4 with eigenvectors present shows eigenvector 2 at once.
	int ie = m_cShowEV.getSelectedIndex();
	if (ie>1) {
	  if( m_energyMinimizer.m_eVector == null){
	  	m_showType = ie;
	  	m_printType = -1;
	  	new Thread(this, "Show_"+ie + "_" + m_numInst++).start();
	  }
	   else {
	  	m_energyMinimizer.showEigenvector(ie-2);
		m_energyMinimizer.m_surface.update(null);
	  }	
	} else if (ie==1) {
	  m_energyMinimizer.showGradient();
	  m_energyMinimizer.m_surface.update(m_energyMinimizer.m_surface);
	} else { // ie == 0
	  m_energyMinimizer.showNone();
	  m_energyMinimizer.m_surface.update(m_energyMinimizer.m_surface);
	}

  } else
  if (o==m_cPrint) {
	// Cases 1 and 2 go through run on a new thread with the busy box; cases 3 to 6 run directly on
	// the event thread.
	int ie = m_cPrint.getSelectedIndex();
	m_printType = ie;
	switch (ie) {
	  case 0:
		// do nothing.
		break;

	  case 1:
	  	new Thread(this, "Print_"+ie + "_" + m_numInst++).start();
		break;

	  case 2:
	  	new Thread(this, "Print_"+ie + "_" + m_numInst++).start();
		break;

	  case 3:
		m_energyMinimizer.printGradient();
		break;

	  case 4:
		m_energyMinimizer.printHessian();
		break;

	  case 5:
		m_energyMinimizer.getEnergy().testEigenvalues();
		break;

	  case 6:
		m_energyMinimizer.saveEigenvectors();
		break;
	}

  } else

  if (o==m_cHessian) {
	// Hessian mode uses the unnormalized matrix and is the only mode in which the Neumann boundary
	// option is offered.
	m_energyMinimizer.m_bHessianIsL2Normalized = false;
	m_cNeumannBnd.setEnabled(true);
	m_energyMinimizer.showNone();
	m_energyMinimizer.m_surface.update(m_energyMinimizer.m_surface);
  } else
  if (o==m_cIndex) {
	// Index mode switches to the L2-normalized matrix, disables the Neumann option and forces the
	// fixed boundary; setSelectedCheckbox fires no item event in AWT, so the constraint matrix is
	// switched off here explicitly instead of through the fixed-boundary branch.
	m_energyMinimizer.m_bHessianIsL2Normalized = true;
	m_cNeumannBnd.setEnabled(false);
	m_energyMinimizer.setEnabledConstrainMatrix(false);
	m_gBoundary.setSelectedCheckbox(m_cFixedBnd);
	m_energyMinimizer.showNone();
	m_energyMinimizer.m_surface.update(m_energyMinimizer.m_surface);
  } else

  if (o==m_cFixedBnd) {
	m_energyMinimizer.setEnabledConstrainMatrix(false);
	m_energyMinimizer.showNone();
	m_energyMinimizer.m_surface.update(m_energyMinimizer.m_surface);
  } else
  if (o==m_cNeumannBnd) {
	// Neumann boundary needs Hessian mode: when index mode is selected, a message is printed and
	// the Hessian button is reselected, and the normalization flag is cleared to match.
	if (m_energyMinimizer.m_energy!=null && !m_cHessian.getState()) {
	  PsDebug.message(PsConfig.getMessage(63024));
	  m_gHessian.setSelectedCheckbox(m_cHessian);
	}
	m_energyMinimizer.m_bHessianIsL2Normalized = false;
	m_energyMinimizer.setEnabledConstrainMatrix(true);
	m_energyMinimizer.showNone();
	m_energyMinimizer.m_surface.update(m_energyMinimizer.m_surface);
  } else

  if (o==m_cSolver) {
	// The choice index is the solver index; the settings panel below is replaced only when the
	// minimizer returns one for that solver.
	m_energyMinimizer.setEigenSolver(m_cSolver.getSelectedIndex());
	PsPanel sp = m_energyMinimizer.getEigenSolverPanel(m_cSolver.getSelectedIndex());
	if (sp!=null) {
	  m_pSolverIP.removeAll();
	  m_pSolverIP.add(sp);
	  m_energyMinimizer.showNone();
	  m_energyMinimizer.m_surface.update(m_energyMinimizer.m_surface);
	  validate();
	}
  }
}

/**
 * Set parent of this interactive panel. An energy minimizer should be the parent
 * of this panel.
 */
public void setParent(PsUpdateIf pui) {
  super.setParent(pui);
  // The parent must be a PnEnergyMinimizer, otherwise this cast throws ClassCastException.
  m_energyMinimizer = (PnEnergyMinimizer)pui;

  // initialize gui with current data and settings.
  m_pSlider.removeAll();
  // Solver names are appended in the minimizer's order, so an index in m_cSolver is the same index
  // that setEigenSolver and getEigenSolverPanel take.
  String solvers[] = m_energyMinimizer.getEigenSolver();
  for (int i=0;  i<solvers.length; i++){
  	m_cSolver.add( solvers[i]);
  }
  m_cSolver.select(0);
  PsPanel sp = m_energyMinimizer.getEigenSolverPanel(0);
  m_pSolverIP.add(sp);
  validate();

}

/**
 * Method to update the buttons of this panel.
 */
public boolean update(Object event) {
  // Before a parent is set there is nothing to show, and true is returned.
  if (m_energyMinimizer==null) return true;

  // Only events whose source is the minimizer refresh the widgets; all others are handled by
  // PsPanel.update.
  if (m_energyMinimizer != event){
  	return super.update(event);
  	}

  // ***** Update basic panel items *****
  PsPanel.setState(m_cUpdateNormals, m_energyMinimizer.m_bUpdateNormals);
  PsPanel.setState(m_cUpdateDomain, m_energyMinimizer.m_bUpdateDomain);
  PsPanel.setState(m_cLogEnergy, m_energyMinimizer.m_bLogEnergy);
  PsPanel.setState(m_cReduceRedraw, m_energyMinimizer.m_bReduceRedraw);
  PsPanel.setState(m_cFixMarked, m_energyMinimizer.m_bFixMarkedVertices);
  PsPanel.setText(m_tCurrLoop, String.valueOf(m_energyMinimizer.m_currLoop));
  PsPanel.setText(m_tNumLoops, String.valueOf(m_energyMinimizer.m_numLoops));
  if (m_tCGEps!=null) {
	PsPanel.setText(m_tCGEps, String.valueOf(m_energyMinimizer.m_cgEps));
  }
  // do not overwrite initial energy during minimization.
  if (!m_energyMinimizer.isRunning()) {
	// The initial energy field stays frozen during a run so it keeps the value from the start of
	// minimization.
	PsPanel.setText(m_tInitialEnergy, PuString.toString(m_energyMinimizer.m_initialEnergy));
  }
  PsPanel.setText(m_tFinalEnergy, PuString.toString(m_energyMinimizer.m_finalEnergy));
  PsPanel.setText(m_tNumIterations, String.valueOf(m_energyMinimizer.m_numIterations));
  if (m_energyMinimizer.m_energy!=null) {
	PsPanel.setState(m_cTangential, m_energyMinimizer.m_energy.m_bTangential);
	PsPanel.setState(m_cNormal, m_energyMinimizer.m_energy.m_bNormal);
	String label = "";
	boolean bTabState = false;
	// Energies are matched by exact class, not instanceof, so a subclass of one of these energies
	// matches no branch; only the area energy enables the spectrum tab.
	Class cl = m_energyMinimizer.m_energy.getClass();
	if (cl==(classPnDiriEnergy!=null?classPnDiriEnergy:(classPnDiriEnergy=classForName("jvx.numeric.PnDiriEnergy")))) {
	  label = PsConfig.getMessage(54254);
	} else if (cl==(classPnAreaEnergy!=null?classPnAreaEnergy:(classPnAreaEnergy=classForName("jvx.numeric.PnAreaEnergy")))) {
	  label = PsConfig.getMessage(54255);
	  bTabState = true;
	} else if (cl==(classPnConfEnergy!=null?classPnConfEnergy:(classPnConfEnergy=classForName("jvx.numeric.PnConfEnergy")))) {
	  label = PsConfig.getMessage(54256);
	} else if (cl==(classPnSpringEnergy!=null?classPnSpringEnergy:(classPnSpringEnergy=classForName("jvx.numeric.PnSpringEnergy")))) {
	  label = PsConfig.getMessage(54257);
	} else if (cl==(classPnAlignmentEnergy!=null?classPnAlignmentEnergy:(classPnAlignmentEnergy=classForName("jvx.numeric.PnAlignmentEnergy")))) {
	  label = PsConfig.getMessage(54258);
	} else if (cl==(classPnVolumeEnergy!=null?classPnVolumeEnergy:(classPnVolumeEnergy=classForName("jvx.numeric.PnVolumeEnergy")))) {
	  label = PsConfig.getMessage(54259);
	} else if (cl==(classPnAreaVolEnergy!=null?classPnAreaVolEnergy:(classPnAreaVolEnergy=classForName("jvx.numeric.PnAreaVolEnergy")))) {
	  label = PsConfig.getMessage(54260);
	} else if (cl==(classPnGaussEnergy!=null?classPnGaussEnergy:(classPnGaussEnergy=classForName("jvx.numeric.PnGaussEnergy")))) {
	  label = PsConfig.getMessage(true,54000,"Gauss Curvature");
	} 
	// The choice and slider area are rebuilt only when the label changes, which avoids a relayout
	// on every update.
	if (!label.equals(m_cEnergy.getSelectedItem())) {
	  m_cEnergy.select(label);
	  m_pSlider.removeAll();
	  if (cl==(classPnAreaVolEnergy!=null?classPnAreaVolEnergy:(classPnAreaVolEnergy=classForName("jvx.numeric.PnAreaVolEnergy")))) {
		m_pSlider.add( ((PnAreaVolEnergy)m_energyMinimizer.m_energy).m_meanCurvature.getInfoPanel() );
	  }
	  validate();
	}
	m_tabPanel.setEnableTab(PsConfig.getMessage(true,54000,"Spectrum"),bTabState);
	// update list of eigenvectors to show
	int numEV = 0;
	// The show choice holds two fixed entries plus one per eigenvalue, so it is rebuilt whenever
	// the counts disagree; e.g. 5 eigenvalues give 7 entries. It is hidden and disabled while
	// being refilled.
	if( m_energyMinimizer.m_eValue != null){
		numEV = m_energyMinimizer.m_eValue.getSize();
	}

	if( numEV != m_cShowEV.getItemCount()-2){
	  	m_cShowEV.setEnabled(false);
		m_cShowEV.setVisible(false); 
	    if( m_cShowEV.getItemCount()>0){
	    	m_cShowEV.removeAll();
		}
	  	m_cShowEV.add( PsConfig.getMessage(54246) );
	  	m_cShowEV.add( PsConfig.getMessage(54249) );
	  	for( int i=0; i < numEV; i++){
	  		m_cShowEV.add( PsConfig.getMessage(54279)+" "+i);
	  	}
	    m_cShowEV.setVisible(true);
		m_cShowEV.setEnabled(true);
	}
	// When the minimizer's m_vf is null the choice falls back to its first entry.
	if( m_energyMinimizer.m_vf == null){
		m_cShowEV.select(0);
	}
  }

  if (m_energyMinimizer.m_energy!=null) {
	// The gradient is evaluated at the current coordinates on each update to fill the length
	// field, and the shown gradient is refreshed if the gradient entry is selected.
	PdVector v = m_energyMinimizer.m_energy.evalGradient(m_energyMinimizer.m_coord, null);
	if (v!=null) {
	  PsPanel.setText(m_tGradientLength, PuString.toString(v.length()));
	  if (PsConfig.getMessage(54249).equals(m_cShowEV.getSelectedItem())) {
		m_energyMinimizer.showGradient();
	  }
	} else {
	  PsPanel.setText(m_tGradientLength, PsConfig.getMessage(54280));
	}
  }
  // Brings the radio buttons in line with the minimizer in one direction only: a normalized matrix
  // forces index mode, the reverse is not checked.
  if (m_gHessian.getSelectedCheckbox()==m_cHessian &&
	  m_energyMinimizer.m_bHessianIsL2Normalized) {
	m_gHessian.setSelectedCheckbox(m_cIndex);
  }

//the energy could have changed, with fixed boundary and constraint matrix
// the boundary condition cannot be handled correctly --> set to neumann bnd
  if (m_gBoundary.getSelectedCheckbox()==m_cFixedBnd &&
  	m_energyMinimizer.m_energy!=null && m_energyMinimizer.m_energy.m_bUseConstrainMatrix ) {
  // Selecting the button programmatically fires no item event, so the minimizer's constraint
  // setting is not changed here.
  m_gBoundary.setSelectedCheckbox(m_cNeumannBnd);
  }
  // reset buttons once the minimizer has stopped, unless it is suspended
  if (!m_energyMinimizer.isRunning() && !m_bSuspend.getLabel().equals(PsConfig.getMessage(54036))) {
	if (m_minimizeColor!=null) {
	  m_bStep.setBackground(m_minimizeColor);
	  m_bMinimize.setBackground(m_minimizeColor);
	}
	PsPanel.setLabel(m_bStep, PsConfig.getMessage(54033));
	PsPanel.setLabel(m_bMinimize, PsConfig.getMessage(54278));
	PsPanel.setLabel(m_bSuspend, PsConfig.getMessage(54035));
	PsPanel.setEnabled(m_bSuspend, false);
  }
  return true;
}

/**
 * Called by a button or text field of the panel.
 */
public void actionPerformed(ActionEvent ae) {
  if (m_energyMinimizer==null) return;
  Object obj = ae.getSource();
  if (obj==m_tNumLoops) {
	try {
	  // On a parse failure the previous loop count is kept and a warning is logged.
	  m_energyMinimizer.m_numLoops = Integer.parseInt(m_tNumLoops.getText());
	} catch(NumberFormatException e) {
	  PsDebug.warning("wrong format = "+m_tNumLoops.getText(), this);
	}
  } else
  if (m_tCGEps!=null && obj==m_tCGEps) {
	try {
	  // Same rule as for the loop count: invalid text leaves the tolerance unchanged.
	  m_energyMinimizer.m_cgEps = new Double(m_tCGEps.getText());
	} catch(NumberFormatException e) {
	  PsDebug.warning("wrong format = "+m_tCGEps.getText(), this);
	}
  } else

  if (obj==m_bStep) {
	// The button label holds the state: the idle label starts stepping for m_numLoops loops and
	// paints the button red, any other label stops the minimizer and restores the button.
	if (m_bStep.getLabel().equals(PsConfig.getMessage(54033))) {
	  m_minimizeColor = m_bStep.getBackground();
	  m_bStep.setBackground(Color.red);
	  m_bStep.setLabel(PsConfig.getMessage(54018));
	  m_energyMinimizer.step(m_energyMinimizer.m_numLoops);
	} else {
	  if (m_minimizeColor!=null) {
		m_bStep.setBackground(m_minimizeColor);
	  }
	  m_bStep.setLabel(PsConfig.getMessage(54033));
	  m_energyMinimizer.stop();
	}
  } else

  if (obj==m_bMinimize) {
	// Works like the step button, and in addition enables suspend only while minimization is
	// running and resets its label on stop.
	if (m_bMinimize.getLabel().equals(PsConfig.getMessage(54278))) {
	  m_minimizeColor = m_bMinimize.getBackground();
	  m_bMinimize.setBackground(Color.red);
	  m_bMinimize.setLabel(PsConfig.getMessage(54018));
	  m_bSuspend.setEnabled(true);
	  m_energyMinimizer.minimize();
	} else {
	  if (m_minimizeColor!=null) {
		m_bMinimize.setBackground(m_minimizeColor);
	  }
	  m_bMinimize.setLabel(PsConfig.getMessage(54278));
	  m_bSuspend.setEnabled(false);
	  m_bSuspend.setLabel(PsConfig.getMessage(54035));
	  m_energyMinimizer.stop();
	}
  } else

  if (obj==m_bSuspend) {
	// Suspend toggles between stop and start without resetting the other buttons, so a suspended
	// run can resume where it stopped.
	if (m_bSuspend.getLabel().equals(PsConfig.getMessage(54035))) {
	  m_bSuspend.setLabel(PsConfig.getMessage(54036));
	  m_energyMinimizer.stop();
	} else {
	  m_bSuspend.setLabel(PsConfig.getMessage(54035));
	  m_energyMinimizer.start();
	}
  } else if ( obj == b){
  	PnJacobi.setInterrupted( true);
  }
}

/**
 * Get tab panel.
 */
public PsTabPanel getTabPanel() {
  return m_tabPanel;
}

/**
 * Class objects filled lazily by classForName and used for exact-class comparisons in the
 * constructor and update.
 */
private static Class classPnEnergyMinimizer_IP;
private static Class classPnDiriEnergy;
private static Class classPnAreaEnergy;
private static Class classPnConfEnergy;
private static Class classPnSpringEnergy;
private static Class classPnAlignmentEnergy;
private static Class classPnVolumeEnergy;
private static Class classPnAreaVolEnergy;
private static Class classPnGaussEnergy;
/**
 * Turns the checked ClassNotFoundException into the unchecked NoClassDefFoundError, so the caching
 * expressions need no try block.
 */
private static Class classForName(String name) {
  try {
    return Class.forName(name);
  } catch(ClassNotFoundException e) {
    throw new NoClassDefFoundError(e.getMessage());
  }
}


	/*****************************************************************
	 * Run the eigenvalue problem on a separate thread to allow user
	 * interaction during convergence iterations.
	 * Only a single computation runs at a time; further requests
	 * are ignored while one is busy.
	 */
public void run(){

	// Returns at once when a computation is already in progress.
	if ( b != null ) return;

	// Spectrum output is supported only for the area energy; for any other energy a notice is
	// shown and nothing is computed.
	if ( ! (m_energyMinimizer.m_energy instanceof PnAreaEnergy)){
		PsDebug.warning("Eigenvectors available only for energy = area.");
		NoticeBox p = new NoticeBox(PsConfig.getFrame(), PsConfig.getMessage(58052));
		p.setLocation(150, 500);
		p.setSize(250, 150);
		p.setVisible(true);
		return;
	}
	b = new BusyBox(PsConfig.getFrame(), PsConfig.getMessage(58053));
	// Registering this panel as listener routes the busy box's action to actionPerformed, which
	// sets the interrupt flag.
	b.addActionListener(this);
	b.setLocation(150, 500);
	b.setSize(250, 150);
	b.start();
	// set interrupt flag for this computation to false
	PnJacobi.setInterrupted( false );
	// itemStateChanged sets the print type to 1 or 2 for printing and to -1 for showing, which
	// selects the branch here.
	if( m_printType > 0){ // do the real work
		switch( m_printType){
		  case 1:
			m_energyMinimizer.printEigenvectors();
			break;

		  case 2:
			m_energyMinimizer.printEigenvalues();
			break;
		}
		b.done();

	} else { // start showing eigenvectors
		if( m_showType > 1)
			m_energyMinimizer.showEigenvector(m_showType-2);

		b.done();
		// The surface is redrawn after the busy box closes so the shown eigenvector becomes
		// visible.
		m_energyMinimizer.m_surface.update(m_energyMinimizer.m_surface);
	}
	// Clearing the reference lets the next request start a computation.
	b = null;
} 

/**
 * Initialize Panel.
 */
public void init() {
  super.init();

  // Builds the widget tree: a title, then a tab panel whose energy and spectrum tabs are filled
  // below.
  addTitle(PsConfig.getMessage(54253));
  m_tabPanel = new PsTabPanel();
  add(m_tabPanel);

// Tab 0: Energy
	m_energyPanel = new PsPanel();
	m_tabPanel.addPanel(PsConfig.getMessage(true,54000,"Energy"),m_energyPanel);

// Tab 1: Spectrum
	m_spectrumPanel = new PsPanel();
	m_tabPanel.addPanel(PsConfig.getMessage(true,54000,"Spectrum"),m_spectrumPanel);

  // pull down menu to select energy
  m_cEnergy = new Choice();
  m_cEnergy.addItemListener(this);
  m_cEnergy.add(PsConfig.getMessage(54254));
  m_cEnergy.add(PsConfig.getMessage(54255));
  m_cEnergy.add(PsConfig.getMessage(54256));
  m_cEnergy.add(PsConfig.getMessage(54257));
  m_cEnergy.add(PsConfig.getMessage(54258));
  m_cEnergy.add(PsConfig.getMessage(54259));
  m_cEnergy.add(PsConfig.getMessage(54260));
  m_cEnergy.add(PsConfig.getMessage(true,54000,"Gauss Curvature"));
  // Programmatic selection fires no item event, so the area entry starts selected without setting
  // an energy on the minimizer.
  m_cEnergy.select(1);
  m_energyPanel.addLabelComponent(PsConfig.getMessage(54261), m_cEnergy);

  // energy
  Panel p;
  p = new Panel();
  p.setLayout(new GridLayout(1,2));
  m_tInitialEnergy = new TextField(8);
  m_tInitialEnergy.setEditable(false);
  p.add(m_tInitialEnergy);
  m_tFinalEnergy = new TextField(8);
  m_tFinalEnergy.setEditable(false);
  p.add(m_tFinalEnergy);
  // Initial and final energy sit side by side in one read-only row and are written by update.
  m_energyPanel.addLabelComponent(PsConfig.getMessage(54262), p);

  m_tGradientLength = m_energyPanel.addTextField(PsConfig.getMessage(54263), 8);
  m_tGradientLength.setEditable(false);

  // number of loops
  p = new Panel();
  p.setLayout(new GridLayout(1,2));
  m_tCurrLoop = new TextField(8);
  m_tCurrLoop.setEditable(false);
  // Only the loop count is editable; pressing enter in it reaches actionPerformed, while the
  // current loop field is written by update.
  m_tNumLoops = new TextField(8);
  m_tNumLoops.addActionListener(this);
  p.add(m_tCurrLoop);
  p.add(m_tNumLoops);
  m_energyPanel.addLabelComponent(PsConfig.getMessage(54264), p);

  m_tNumIterations = m_energyPanel.addTextField(PsConfig.getMessage(54265), 8);
  m_tNumIterations.setEditable(false);

  m_tCGEps = m_energyPanel.addTextField(PsConfig.getMessage(54266), 8);
  m_tCGEps.addActionListener(this);

  p = new Panel();
  p.setLayout(new GridLayout(1,2));
  m_cLogEnergy = new Checkbox(PsConfig.getMessage(54267));
  m_cLogEnergy.addItemListener(this);
  p.add(m_cLogEnergy);
  m_cReduceRedraw = new Checkbox(PsConfig.getMessage(54268));
  m_cReduceRedraw.addItemListener(this);
  p.add(m_cReduceRedraw);
  m_energyPanel.add(p);

  // projection and normal checkboxes
  m_energyPanel.addSubTitle(PsConfig.getMessage(54269));
  p = new Panel();
  p.setLayout(new GridLayout(2,2));
  m_cTangential = new Checkbox(PsConfig.getMessage(54130));
  m_cTangential.addItemListener(this);
  p.add(m_cTangential);
  m_cNormal = new Checkbox(PsConfig.getMessage(54129));
  m_cNormal.addItemListener(this);
  p.add(m_cNormal);
  m_cUpdateNormals = new Checkbox(PsConfig.getMessage(54270));
  m_cUpdateNormals.addItemListener(this);
  p.add(m_cUpdateNormals);
  m_cUpdateDomain = new Checkbox(PsConfig.getMessage(54271));
  m_cUpdateDomain.addItemListener(this);
  p.add(m_cUpdateDomain);
  m_energyPanel.add(p);

  // buttons
  p = new Panel(new FlowLayout(FlowLayout.CENTER));
  m_bStep =  new Button(PsConfig.getMessage(54033));
  m_bStep.addActionListener(this);
  p.add(m_bStep);
  m_bMinimize =  new Button(PsConfig.getMessage(54278));
  m_bMinimize.addActionListener(this);
  p.add(m_bMinimize);
  m_bSuspend =  new Button(PsConfig.getMessage(54035));
  m_bSuspend.addActionListener(this);
  // Suspend starts disabled and is enabled only when the minimize button starts a run.
  m_bSuspend.setEnabled(false);
  p.add(m_bSuspend);
  m_energyPanel.add(p);

  // Holds energy-specific controls; itemStateChanged and update replace its content when the
  // energy changes.
  m_pSlider = new PsPanel();
  m_energyPanel.add(m_pSlider);

  // panel collecting the spectrum settings
  PsPanel specPanel = new PsPanel();

  // select linearization of dirichlet or hessian energy
  PsPanel hp = new PsPanel();
  hp.addTitle(PsConfig.getMessage(54250));
  p = new Panel(new GridLayout(2,2));
  hp.add(p);
  m_gHessian = new CheckboxGroup();
  m_cHessian = new Checkbox(PsConfig.getMessage(54250), m_gHessian, true);
  m_cHessian.addItemListener(this);
  p.add(m_cHessian);
  m_cIndex = new Checkbox(PsConfig.getMessage(54273), m_gHessian, false);
  m_cIndex.addItemListener(this);
  p.add(m_cIndex);

  // fixed or neumann boundary
  m_gBoundary = new CheckboxGroup();
  m_cFixedBnd = new Checkbox(PsConfig.getMessage(54274), m_gBoundary, true);
  m_cFixedBnd.addItemListener(this);
  p.add(m_cFixedBnd);
  m_cNeumannBnd = new Checkbox(PsConfig.getMessage(54275), m_gBoundary, false);
  // The Neumann option starts disabled because the initial mode is not entered through the Hessian
  // handler, which is what enables it.
  m_cNeumannBnd.setEnabled(false);
  m_cNeumannBnd.addItemListener(this);
  p.add(m_cNeumannBnd);

  // fix marked vertices
  m_cFixMarked = new Checkbox(PsConfig.getMessage(54340));
  m_cFixMarked.addItemListener(this);
  hp.add(m_cFixMarked);

  specPanel.add(hp);

  // select eigensolver
  PsPanel sp = new PsPanel();
  sp.addTitle(PsConfig.getMessage(true,54000,"Solver"));
  m_cSolver = new Choice();
  m_cSolver.addItemListener(this);
  sp.addLabelComponent(PsConfig.getMessage(true,54000,"Solver"), m_cSolver);
  m_pSolverIP = new Panel(new BorderLayout());
  sp.add(m_pSolverIP);
  specPanel.add(sp);

  sp = new PsPanel();
  sp.addTitle( PsConfig.getMessage(true,54000,"Output"));
  // Left empty here; update fills it with the two fixed entries and one entry per eigenvalue.
  m_cShowEV = new Choice();
  m_cShowEV.addItemListener(this);
  sp.addLabelComponent(PsConfig.getMessage(54276), m_cShowEV);
  m_cPrint = new Choice();
  m_cPrint.addItemListener(this);
  // The print choice is filled from m_printChoice in order, so its indices match the cases in
  // itemStateChanged.
  for (int i=0; i<m_printChoice.length; i++) {
	m_cPrint.add(m_printChoice[i]);
  }
  m_cPrint.select(0);
  sp.addLabelComponent(PsConfig.getMessage(54277), m_cPrint);
  specPanel.add(sp);

  m_spectrumPanel.add(specPanel);
}
}
