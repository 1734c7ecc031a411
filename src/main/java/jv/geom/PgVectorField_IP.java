/*
 * Builds an AWT inspector panel for a PgVectorField and keeps it in step with the field. init
 * creates a name field, a vertex/element radio group, an array table of the vectors, an
 * individual-material checkbox and an empty sizes panel. setParent binds the field and fills the
 * sizes panel with three global inspectors. Control events set a field property and notify the
 * field, and update(event) with the field as event pushes the field's state back into the
 * controls.
 */
package jv.geom;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.number.PdArray_IP;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * Panel to edit properties of a vector field of a pointSet.
 */
public class PgVectorField_IP extends PsPanel implements ActionListener, ItemListener {

	protected PgVectorField		    m_vectorField;
	protected TextField				m_tName;
	protected CheckboxGroup 		m_gTypeMode;
	protected Checkbox				m_cElementBased;
	protected Checkbox				m_cVertexBased;

	protected PdArray_IP			m_vertexPanel;
	protected int					m_visibleVectors=5;
	protected int					m_visibleDim=3;
	
	protected Checkbox				m_cIndiv;
	
	protected PsPanel				m_pSizes;

	/**
	 * Constructor of vector field panel.
	 */
	public PgVectorField_IP() {
		super();
		// A subclass constructor returns here without calling init, so the subclass must build the
		// controls itself.
		if (getClass() != PgVectorField_IP.class) {
			return;
		}
		init();
	}


	/**
	 * Handle all item events
	 */
	public void itemStateChanged(ItemEvent e) {
		Object source = e.getSource();
		if(source == m_cVertexBased) {
				// 0 = based on vertices.
				m_vectorField.setBasedOn(PgVectorField.VERTEX_BASED);
		} else
		if(source == m_cElementBased) {
				// 1 = based on elements.
				m_vectorField.setBasedOn(PgVectorField.ELEMENT_BASED);
		} else
		if(source == m_cIndiv) {
			boolean flag = m_cIndiv.getState();
			m_vectorField.showIndividualMaterial(flag);
		} else
			return;
		// Reached only after one of the three handled sources changed a property; other sources
		// return above without notifying the field.
		m_vectorField.update(m_vectorField);
	}

	//---------------------------------------------------------------------------//	


	/**
	 * Set parent of panel. Update interface.
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_vectorField = (PgVectorField)parent;
		// Clearing first means a repeated setParent replaces the three global inspectors instead
		// of adding more.
		m_pSizes.removeAll();
		m_pSizes.add(m_vectorField.m_globalVectorColor.newInspector("_IP"));
		m_pSizes.add(m_vectorField.m_globalVectorLength.newInspector("_IP"));
		m_pSizes.add(m_vectorField.m_globalVectorSize.newInspector("_IP"));
		m_pSizes.validate();

	}


	/**
	 * Update notification method. Update status panel.
	 */
	public boolean update(Object event) {
		// Unlike the texture panel, a missing field still reports the event as handled.
		if (m_vectorField == null) {
			PsDebug.warning("missing pointSet");
			return true;
		}
		if (event == m_vectorField) {
			// Update name TextField.
			setText(m_tName, m_vectorField.getName());

			// Update type mode check boxes.
            Checkbox trueCb = m_cVertexBased;
            Checkbox tempCb = m_cElementBased;
            // trueCb is the box matching the field's mode and tempCb the other one.
            if (m_vectorField.getBasedOn()==PgVectorField.ELEMENT_BASED) {
                trueCb = m_cElementBased;
                tempCb = m_cVertexBased;
            }
            // Only when the group disagrees with the field is the matching box selected and
            // enabled and the other disabled; e.g. an element-based field while the vertex box is
            // selected switches to the element box and greys out the vertex box. When they already
            // agree, enabled states are left alone.
            Checkbox checkCb = m_gTypeMode.getSelectedCheckbox();
            if (checkCb != trueCb) {
                m_gTypeMode.setSelectedCheckbox(trueCb);
                trueCb.setEnabled(true);
                tempCb.setEnabled(false);
            }

			// The table is refreshed only when vectors exist, with the point-set column header,
			// the field's vector count and the vertex dimension.
			if (m_vectorField.getVectors()!=null)
				m_vertexPanel.setVector(m_vectorField.getVectors(), PgPointSet_IP.m_header, m_vectorField.getNumVectors(), m_vectorField.getDimOfVertices());
				
			boolean indiv = m_vectorField.isShowingIndividualMaterial();
			setState(m_cIndiv, indiv);

		} else

		if (event == m_vertexPanel) {
				// Edits in the table notify the field, passing this panel as the event.
				m_vectorField.update(this);

		} else {
			return super.update(event);
		}
		return true;
	}


	/**
	 * Handle all action events
	 */
	public void actionPerformed(ActionEvent ae) {
		if (ae.getSource() == m_tName) {
			m_vectorField.setName(m_tName.getText());
			// The field is notified with this panel as the event after the rename.
			m_vectorField.update(this);
		}
	}


	/**
	 * Initialize panel.
	 */
	public void init() {
		super.init();
		addTitle(PsConfig.getMessage(24035));

		// Name label and textfield.
		Panel p = new Panel(new GridLayout(1, 2));
			p.add(new Label(PsConfig.getMessage(24052)));
			m_tName = new TextField("",7);
			m_tName.addActionListener(this);
			p.add(m_tName);
		add(p);

		// Checkboxes for the base of the vectors.
		p = new Panel(new GridLayout(1, 2));
			add(p); 
			p.add(new Label(PsConfig.getMessage(24106)));
			Panel c = new Panel(new GridLayout(1, 2));
				m_gTypeMode = new CheckboxGroup();

				// Type mode option 1:
				//       vectors based on vertices.
				m_cVertexBased = new Checkbox(PsConfig.getMessage(24036), m_gTypeMode, true);
				m_cVertexBased.addItemListener(this);
				c.add(m_cVertexBased);

				// Type mode option 2:
				//       vectors based on elements.
				m_cElementBased = new Checkbox(PsConfig.getMessage(24032), m_gTypeMode, false);
				m_cElementBased.addItemListener(this);
				c.add(m_cElementBased);

				// Vertex-based is the starting selection, matching the box created with state
				// true.
				m_gTypeMode.setSelectedCheckbox(m_cVertexBased);
			p.add(c);
			
		// Array panel to display vector data.
		m_vertexPanel=new PdArray_IP(m_visibleVectors, m_visibleDim);
		// With this panel as parent, table edits return to update as event == m_vertexPanel.
		m_vertexPanel.setParent(this);
		m_vertexPanel.update(this);
		add(m_vertexPanel);

		addLine(1);
        PsPanel pa = new PsPanel();
        PsPanel pMat = new PsPanel(new GridLayout(1, 2));
        pMat.addSubTitle(PsConfig.getMessage(24102));
        Panel c1 = new Panel(new GridLayout(1, 2));
        m_cIndiv = new Checkbox(PsConfig.getMessage(24324));	// individual
        m_cIndiv.addItemListener(this);
        c1.add(m_cIndiv);
        pMat.add(c1);
        pa.add(pMat);

        // Starts empty; setParent fills it with the field's global color, length and size
        // inspectors.
        m_pSizes = new PsPanel();

        pa.add(m_pSizes);
        add(pa);
	}

}
