/*
 * Builds the inspector panel for a PuDomain. It has a bounds panel with editable function and
 * variable names plus the domain's own bound, discretization and vector-length inspectors, and an
 * options panel whose checkboxes depend on the domain's flags. setParent must run before any
 * listener fires, since it stores the domain and creates the widgets the listeners compare
 * against. itemStateChanged and updateName write edits into the domain and call its update, while
 * updateNames copies names back into the text fields.
 */
package Grapher.util;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;

public class PuDomain_IP extends PsPanel implements 
								ItemListener,
								ActionListener,
								FocusListener
{
	protected PuDomain	m_PuDomain;
	protected PsPanel	m_pBounds;
	protected PsPanel	m_pOptions;
	protected PsPanel	m_pSlice;
	protected PsPanel	m_pColorBy;

	protected Checkbox m_cSclVecs;

        protected Checkbox[] m_cShowSlice;
	protected Checkbox	m_cShowEdges;
	protected Checkbox	m_cShowContour;
	protected CheckboxGroup	m_ColorByGroup;
	protected Checkbox[]	m_cColorBys;
	protected Checkbox	m_cTransparent;

	// Actually need space for function name and number of
	// variables
	protected TextField[] m_NameFields;

	/**
	 * init runs only when the runtime class is exactly PuDomain_IP, not a subclass; the Class
	 * object is looked up once and cached in thisClass.
	 */
	public PuDomain_IP(){
		if (getClass() == (thisClass == null ? (thisClass = classForName("Grapher.util.PuDomain_IP")) : thisClass)) 
			init();
	}

	public void init() {
		super.init();
		m_pSlice = new PsPanel();
		add(m_pSlice);
		m_pBounds = new PsPanel();
		add(m_pBounds);
		m_pOptions = new PsPanel();
		add(m_pOptions);
	}

	/**
	 * A parent that is not a PuDomain makes the cast throw ClassCastException. Both panels are
	 * emptied before filling, so a repeated call rebuilds the widgets instead of appending
	 * duplicates.
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_PuDomain = (PuDomain)parent;
		m_pOptions.removeAll();

		if(m_PuDomain.m_bIsVF){
			m_cSclVecs = new Checkbox("Scale Vecs to one length");
			m_cSclVecs.addItemListener(this);
			m_pOptions.add(m_cSclVecs);
		}

                // The same test guards itemStateChanged, because the edge, transparency and
                // color-by fields are created only in this branch.
                if (m_PuDomain.m_bAllowSlices && !m_PuDomain.m_bIsVF){
                        PsPanel m_pSpecial = new PsPanel(new java.awt.GridLayout(1,1));

			m_cShowEdges = new Checkbox("Show Edges", true);
                	m_cShowEdges.addItemListener(this);

			m_cShowContour = new Checkbox("Show Contours", false);
                	m_cShowContour.addItemListener(this);

			m_pSpecial.add(m_cShowEdges);

			m_cTransparent = new Checkbox("Transparent", false);
         		m_cTransparent.addItemListener(this);
			m_pSpecial.add(m_cTransparent);
			m_pOptions.add(m_pSpecial);

			m_pColorBy = new PsPanel(new java.awt.GridLayout(1,3));
			m_pColorBy.add(new Label("Color By:"));

			m_ColorByGroup = new CheckboxGroup();
			m_cColorBys = new Checkbox[2];
			m_cColorBys[0] = new Checkbox("XYZ", m_ColorByGroup, true);
			m_cColorBys[1] = new Checkbox("Z", m_ColorByGroup, false);
			m_cColorBys[0].addItemListener(this);
			m_pColorBy.add(m_cColorBys[0]);
			m_cColorBys[1].addItemListener(this);
			m_pColorBy.add(m_cColorBys[1]);
			m_pOptions.add(m_pColorBy);
		}
		m_pBounds.removeAll();
		// Holds one slot per variable plus a final slot for the function name: with numvariables
		// 2, slots 0 and 1 hold variable names and slot 2 the function name.
		m_NameFields = new TextField[m_PuDomain.numvariables+1];
		m_NameFields[m_PuDomain.numvariables] = new TextField(m_PuDomain.getName(),10);
		m_NameFields[m_PuDomain.numvariables].addActionListener(this);
		m_NameFields[m_PuDomain.numvariables].addFocusListener(this);
		PsPanel fnp = new PsPanel(new java.awt.FlowLayout(FlowLayout.LEFT));
		fnp.add(new Label("Function Name "));
		fnp.add(m_NameFields[m_PuDomain.numvariables]);
		m_pBounds.add(fnp);
		for (int i=0; i<m_PuDomain.numvariables; i++) {
			PsPanel nft = new PsPanel(new java.awt.FlowLayout(FlowLayout.LEFT));
			m_NameFields[i] = new TextField(m_PuDomain.m_varNames[i], 10);
			m_NameFields[i].addActionListener(this);
			m_NameFields[i].addFocusListener(this);
			nft.add(m_NameFields[i]);
			m_pBounds.add(nft);
			m_pBounds.add(m_PuDomain.m_var[i][0].assureInspector("Info","_IP"));
			m_pBounds.add(m_PuDomain.m_var[i][1].assureInspector("Info","_IP"));
			// A value of -1 adds one discretization inspector per variable, 1 adds only m_discr[0]
			// after the loop, and any other value adds none.
			if (m_PuDomain.m_numDiscr == -1) {
				m_pBounds.add(m_PuDomain.m_discr[i].assureInspector("Info","_IP"));
			}
		}
		if (m_PuDomain.m_numDiscr == 1) {
			m_pBounds.add(m_PuDomain.m_discr[0].assureInspector("Info","_IP"));
		}
		if (m_PuDomain.m_bIsVF) {
			m_pBounds.add(m_PuDomain.m_veclength.assureInspector("Info","_IP"));
		}
	}


	public boolean update(Object event){
		return super.update(event);
	}

	public void itemStateChanged(ItemEvent event){
		Object source = event.getSource();
		if (source == m_cSclVecs){
			m_PuDomain.m_bSclVecs = m_cSclVecs.getState();
			m_PuDomain.update(m_PuDomain);
		}
		if(m_PuDomain.m_bAllowSlices && !m_PuDomain.m_bIsVF){
			// The radio button's index, 0 for "XYZ" or 1 for "Z", becomes m_ColorBy.
			for (int i=0;i<2;i++){
				if (source == m_cColorBys[i]){
					m_PuDomain.m_ColorBy = i;
					m_PuDomain.update(m_PuDomain);
				}
			}
			if (source == m_cShowEdges){
				m_PuDomain.m_bShowEdges = m_cShowEdges.getState();
				m_PuDomain.update(m_PuDomain);
	         	}
			if (source == m_cShowContour){
				m_PuDomain.m_bShowContour = m_cShowContour.getState();
				m_PuDomain.update(m_PuDomain);
			}
			if (source == m_cTransparent){
				m_PuDomain.m_bTransparent = m_cTransparent.getState();
				m_PuDomain.update(m_PuDomain);
			}
		}
	}

	public void actionPerformed(ActionEvent e) {
		updateName(e.getSource());
	}

	public void focusLost(FocusEvent e) {
		updateName(e.getSource());
	}
	public void focusGained(FocusEvent e) {}

	/**
	 * The loop bound numvariables+1 lets the function-name field trigger this too. Whichever field
	 * fired, all variable names and the function name are sent to the domain together, followed by
	 * one update; a source that is not a name field changes nothing.
	 */
	public void updateName(Object source) {
		boolean done = false;
		for (int i=0; i<m_PuDomain.numvariables+1 && !done; i++) {
			if (source == m_NameFields[i]) {
				done = true;
				String[] vars = new String[m_PuDomain.numvariables];
				for (int j=0; j<vars.length; j++) {
					vars[j] = m_NameFields[j].getText();
				}
				m_PuDomain.setVars(vars);
				m_PuDomain.setName(m_NameFields[m_PuDomain.numvariables].getText());
				m_PuDomain.update(m_PuDomain);
				return;
			}
		}
	}

	/**
	 * Fills fields up to the shorter of numvariables and vars.length, so one name with two
	 * variables sets only field 0. It returns early while the domain or fields are still null.
	 */
	public void updateNames(String[] vars) {
		System.out.println("PuDomain_IP updateNames "+m_PuDomain+" "+vars+" "+m_NameFields);
		if (m_PuDomain == null || vars == null || m_NameFields == null) {
			return;
		}
		for (int i=0; i<m_PuDomain.numvariables && i<vars.length; i++) {
			if (m_NameFields[i] != null) {
			m_NameFields[i].setText(vars[i]);
			}
		}
		if (m_NameFields[m_PuDomain.numvariables] != null) {
			m_NameFields[m_PuDomain.numvariables].setText(m_PuDomain.getName()); 
		}
	}

	static Class thisClass;

        /**
         * Wraps the static method Class.forName().
         */
        static Class classForName(String className){
                Class aClass;
                try {
                        aClass = Class.forName(className);
                } catch(ClassNotFoundException e){
                                throw(NoClassDefFoundError)
                                        new NoClassDefFoundError().initCause(e);
                }
                return aClass;
        }

}
