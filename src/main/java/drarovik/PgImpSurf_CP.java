/*
 * A control panel for a PgImpSurf: a titled panel holding a text field for the surface's equation,
 * plus empty function, parameter and domain sub-panels. setParent binds the panel to its surface
 * and pushes the field's current text as the equation. After that, pressing Enter in the field or
 * leaving it does the same, so setParent must run before any edit reaches these handlers.
 */
package drarovik;

import java.awt.GridLayout;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;

public class PgImpSurf_CP extends PsPanel implements ActionListener, FocusListener {
	
	protected PgImpSurf	m_PgImpSurf;
	protected PsPanel			m_pFunc;
	protected PsPanel			m_pDomain;
	protected PsPanel 			m_pParams;
	protected TextField 		m_tText;
	
	
	 /**
	  * init runs only for this exact class, so a subclass must call it from its own constructor.
	  */
	 public PgImpSurf_CP() {
		 if (getClass() == PgImpSurf_CP.class) init();
	 }
	 public void init() {
		 super.init();
		 addTitle("Graph");
		 m_pFunc = new PsPanel();
		 m_pFunc.setLayout(new GridLayout(1, 1));
		 m_tText = new TextField();
		 m_tText.addActionListener(this);
		 m_tText.addFocusListener(this);
		 m_pFunc.add(m_tText);
		 this.add(m_pFunc);
		 m_pParams = new PsPanel();
		 this.add(m_pParams);
		 m_pDomain = new PsPanel();
		 this.add(m_pDomain);
		 addLine(1);
	 }
	 /**
	  * m_tText is created in init, and its text is passed to the surface here.
	  */
	 public void setParent(PsUpdateIf parent) {
		 super.setParent(parent);
		 m_PgImpSurf = (PgImpSurf)parent;
		 setTitle("Implicit Surface "+m_PgImpSurf.getName());
		 m_PgImpSurf.setEqn(m_tText.getText());
	 
	 }
	 public boolean update(Object event) {
		 return super.update(event);
	 }
	 public void actionPerformed(ActionEvent event) {
		 Object source = event.getSource();
		 if(source == m_tText) {
			 
				 m_PgImpSurf.setEqn(m_tText.getText());
		 }		
	 }
	 public void focusGained(FocusEvent e) { }
	 public void focusLost(FocusEvent event) {
		 Object source = event.getSource();
		 if(source == m_tText) {
				 m_PgImpSurf.setEqn(m_tText.getText());
		 }
	 }
	}
