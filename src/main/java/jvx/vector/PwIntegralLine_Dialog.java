package jvx.vector;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import jv.object.PsConfig;
import jv.object.PsDialog;
import jv.object.PsPanel;
import jv.objectGui.PsTabPanel;

import jvx.project.PjWorkshop_Dialog;
import jvx.project.PjWorkshop_IP;

/**
 * Dialog with integral line dialogs both for IntegralLineSet and IntegralLine computation.
 */
public class PwIntegralLine_Dialog extends PsDialog {

	protected PwIntegralLine    m_pwILSingle;
	protected PwIntegralLineSet m_pwIL;
	protected PsTabPanel        m_tabPanel;
	
public PwIntegralLine_Dialog(PwIntegralLine pwILSingle, PwIntegralLineSet pwIL){
	super(PsConfig.getFrame(), PsConfig.getMessage(51046),false);

	String sSingle = PsConfig.getMessage(54396); //    Integral Line
	String sSet    = PsConfig.getMessage(54397); //    Integral Line Set

    m_pwILSingle  = pwILSingle;
    m_pwIL   = pwIL;

	setLayout(new BorderLayout());

	// init tabPanel with data.
	m_tabPanel = new PsTabPanel();
	m_tabPanel.init();
	PjWorkshop_IP pwILSingleInspector = 
		  (PjWorkshop_IP)m_pwILSingle.newInspector("_IP");
	pwILSingleInspector.removeTitle();
	Component notice1 = PjWorkshop_Dialog.createNotice(pwILSingleInspector.getNotice());
	PsPanel panel1    = new PsPanel();
	panel1.add(notice1);
	panel1.add(pwILSingleInspector);
	m_tabPanel.addPanel(sSingle, panel1);
	PjWorkshop_IP pwILInspector = 
		(PjWorkshop_IP)m_pwIL.newInspector("_IP");
	pwILInspector.removeTitle();
	Component notice2 = PjWorkshop_Dialog.createNotice(pwILInspector.getNotice());
	PsPanel panel2  = new PsPanel();
	panel2.add(notice2);
	panel2.add(pwILInspector);
	m_tabPanel.addPanel(sSet, panel2);
	add(m_tabPanel, BorderLayout.CENTER);
	
	Component labels;
	labels = getBottomButtons(16);
	add(labels, BorderLayout.SOUTH);

	if(getClass() == PwIntegralLine_Dialog.class) init();
	pack();
	setSize(400,400);
	
	// pack tab panel by hand using the heights of both tabs.
	validate();
    m_tabPanel.setVisible(sSet);
    int height2 = panel2.getSize().height + notice2.getSize().height;
    // The single line tab is shown last, so it is the one visible when the dialog opens.
    m_tabPanel.setVisible(sSingle);
	int height1 = panel1.getSize().height + notice1.getSize().height;
    setSize(getSize().width,
    		Math.max(height1,height2)+labels.getSize().height+getInsets().top-getInsets().bottom);
}

/**
  * Close both workshops and the window.
  */
public void windowClosing(WindowEvent e) {
	WindowClosing(e);
}

/**
  * Close both workshops and the window.
  */
public void WindowClosing(WindowEvent e) {
	// Pass down to big child object
	m_pwILSingle.close();
	m_pwIL.close();
	super.windowClosing(e);
}

/**
  * Interface of the ActionListener. Close button hit.
  */
public void actionPerformed(ActionEvent e){
	// Both workshops are closed before the dialog itself; the base handler is then called once
	// more after the branch.
	if(e.getSource() == m_bClose) {
		m_pwILSingle.close();
		m_pwIL.close();
		super.actionPerformed(e); // closes the frame
	}
	super.actionPerformed(e);
}					

} // End of class PwIntegralLine_Dialog
