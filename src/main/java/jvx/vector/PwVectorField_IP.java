/*
 * Builds the AWT control panel of a vector-field workshop and keeps it in step with that workshop
 * in both directions. The constructor creates the widgets. setParent binds the panel to the
 * workshop and fills the singularity area with the workshop's parameter inspectors, grouped into
 * CardLayout pages named after the type strings. update copies the workshop's state back into the
 * widgets. The item and action handlers pass user edits to the workshop and then call its update.
 * Events are ignored until setParent has set m_pwVF, so setParent must come first.
 */
package jvx.vector;

import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.project.PgGeometry;
import jv.vecmath.PdVector;

/**
 * The PwVectorField_IP is a panel to setup and parameterize a vector field.
 */
public class PwVectorField_IP extends jvx.project.PjWorkshop_IP implements 
	ActionListener, ItemListener {

 /**
 	 *  The corresponding workshop.
 	 */
 	protected PwVectorField	m_pwVF;
 	
 	/**
	 * The panel laying out all singularities
	 */
	protected PsPanel		m_pSing;
	
	/**
	 * Cards with the widgets for the different types of singularities. 
	 */
	protected CardLayout	m_cards;
	/**
	 * Panel driven by m_cards that holds one page per singularity type. Each page is keyed by that
	 * type's entry in PwVectorField.TYPE_STRINGS, and the pages are added in setParent.
	 */
	protected Panel			m_pProperties;
	
	/**
	 * Choice of different singularity types when a singularity is added.
	 */
	protected Choice		m_lTypes;
	
	/**
	 * For element based illustration only.
	 */
	protected Checkbox	m_cMakeTangential;
	
	/**
	 * Radio button vertex based or element based.
	 */
	protected CheckboxGroup	m_gBased;
	/**
	 * Both checkboxes share m_gBased, so selecting one deselects the other. Vertex based starts
	 * selected.
	 */
	protected Checkbox		m_cVertexBased;
	protected Checkbox		m_cElementBased;
	
	/**
	 * List of vector fields.
	 */
	protected List			m_lVectorFields;
	
	/**
	 * Buttons for interaction with singularities and vectors.
	 */
	protected Button		m_bClearVf; 
	/**
	 * Adds a singularity, removes the selected one, and clears all singularities. m_bClearVf above
	 * zeroes the saved vectors.
	 */
	protected Button		m_bAddSing; 
	protected Button		m_bRemoveSing;
	protected Button		m_bClearSing;
	
	/**
	 * Builds only the widgets that do not depend on a workshop. The type choice, the buttons and
	 * m_pProperties are created here but are placed into m_pSing by setParent, because the type
	 * names and parameter inspectors come from the workshop.
	 */
	public PwVectorField_IP() {
		setTitle(PsConfig.getMessage(54215));
		//--- upper panel ---
		Panel p = new PsPanel();
		Panel p2;
		p2 = new Panel(new GridLayout(1,2));
		p2.add(new Label(PsConfig.getMessage(54497)));
		m_cMakeTangential = new Checkbox(PsConfig.getMessage(54231),true);
		m_cMakeTangential.addItemListener(this);
		p2.add(m_cMakeTangential);
		p.add(p2);
		m_lVectorFields = new List(4,false);
		m_lVectorFields.addItemListener(this);
		p.add(m_lVectorFields);
		p2 = new Panel(new GridLayout(1,2));
		p2.add(new Label(PsConfig.getMessage(24106)));
		Panel p3 = new Panel(new GridLayout(1,2));
		m_gBased = new CheckboxGroup();
		
		m_cVertexBased = new Checkbox(PsConfig.getMessage(24036), m_gBased, true);
		m_cVertexBased.addItemListener(this);
		p3.add(m_cVertexBased);
		m_cElementBased = new Checkbox(PsConfig.getMessage(24032), m_gBased, false);
		m_cElementBased.addItemListener(this);
		p3.add(m_cElementBased);
		m_gBased.setSelectedCheckbox(m_cVertexBased);
		p2.add(p3);
		p.add(p2);
		add(p);
		addLine(1);
		//--- Vector Field Panel ---
		m_pSing = new PsPanel();
		m_pSing.addTitle(PsConfig.getMessage(54230));
		add(m_pSing);
		
		m_lTypes = new Choice();
		m_lTypes.addItemListener(this);
		m_bAddSing = new Button(PsConfig.getMessage(54237)); 
		m_bAddSing.addActionListener(this);
		m_bRemoveSing = new Button(PsConfig.getMessage(54234)); 
		m_bRemoveSing.addActionListener(this);
		m_bClearSing = new Button(PsConfig.getMessage(54238));
		m_bClearSing.addActionListener(this);
		// This is the only label here given as a literal string; the others are fetched from
		// PsConfig by message number.
		m_bClearVf = new Button("Clear Vecs");
		m_bClearVf.addActionListener(this);
		m_cards = new CardLayout();
		m_pProperties = new Panel(m_cards);
		validate();
		// init runs here only for this exact class. For a subclass the constructor skips it,
		// leaving init to the subclass once its own setup is done.
		if(getClass() == PwVectorField_IP.class)
			init();
	}
	
	public void init() {
		super.init();
	}
	
	//------------------------------------------------------------------
	/**
	 * Handle item event.
	 */
	public void itemStateChanged(ItemEvent e) {
		Object source = e.getSource();
		// No workshop is bound before setParent, so item events that arrive earlier are dropped.
		if(m_pwVF == null)
			return;
		//--- singularity type which got selected in popup ---
		if(source == m_lTypes) {
			//--- update selected singularity ---
			if(	m_pwVF.m_centerIndex.getValue() > 0 &&
				m_lTypes.getSelectedIndex() != m_pwVF.m_centerType.getEntry(m_pwVF.m_centerIndex.getValue()-1)) {
				// m_centerIndex is one-based and 0 means no singularity is selected, so value 3
				// addresses singularity 2. The type is changed only when it differs from the
				// stored type. Otherwise, for example when nothing is selected and index 4 is
				// picked, only the card TYPE_STRINGS[4] is shown so its parameters can be set
				// before adding.
				m_pwVF.setCenterType(	m_pwVF.m_centerIndex.getValue()-1 , 
										m_lTypes.getSelectedIndex());
				m_pwVF.update(m_pwVF);
			} else
				//...show the right param type, but don't change type of the selected singularity.
				m_cards.show(m_pProperties, PwVectorField.TYPE_STRINGS[m_lTypes.getSelectedIndex()]);
		//--- toggle state of make tangential property --- (possible on element based representations only)	
		} else if(source == m_cMakeTangential) {
			m_pwVF.setMakeTangential(m_cMakeTangential.getState());
			m_pwVF.update(m_pwVF);
		//--- selection of a vector field ---
		} else if(source == m_lVectorFields) {
			// List reports -1 when the selection is cleared; that case leaves the workshop's
			// selected field unchanged.
			if(m_lVectorFields.getSelectedIndex() >= 0) {
				m_pwVF.setSelectedVF(m_lVectorFields.getSelectedIndex());
				m_pwVF.update(m_pwVF);
			}
		//--- based on vertex or element values (conversion) ---
		} else if(source == m_cVertexBased) {
			//---- convert to vertex based vin ----
			m_pwVF.convertToOtherBase(m_pwVF.m_vf);
			m_pwVF.convertToOtherBase(m_pwVF.m_saveVF);
			m_pwVF.m_vf.update(m_pwVF.m_vf);	
		} else if(source == m_cElementBased) {
			m_pwVF.convertToOtherBase(m_pwVF.m_vf);
			m_pwVF.convertToOtherBase(m_pwVF.m_saveVF);
			//---- convert to element based vin ----
			m_pwVF.m_vf.update(m_pwVF.m_vf);	
		}
	}
	
	//------------------------------------------------------------------
	/**
	* Set the current workshop to which this interactive panel belongs and
	* setup the singularity panel according to current state of workshop.
	* @param pui PsUpdateIf
	*/
	public void setParent(jv.object.PsUpdateIf pui)	{
			super.setParent(pui);
			// The cast throws ClassCastException if the parent is not a PwVectorField.
			m_pwVF = (PwVectorField)pui;
			if(m_pwVF.m_centerIndex != null)
				m_pSing.add(m_pwVF.m_centerIndex.assureInspector("Info", "_IP"));
			
			//--- define popup menu ---
			Panel p = new Panel(new GridLayout(1,2));
			p.add(new Label(PsConfig.getMessage(54240)));
			// The choice is refilled with entries 0 to TYPE_MAX, so a selected index equals the
			// type number passed to addCenter and setCenterType.
			m_lTypes.removeAll();
			for(int i = 0; i <= m_pwVF.TYPE_MAX; i++)
				m_lTypes.addItem(PwVectorField.TYPE_STRINGS[i]);
			p.add(m_lTypes);
			m_pSing.add(p);
			//--- buttons below menu ---
			p = new Panel();  
			p.add(m_bAddSing);
			p.add(m_bRemoveSing);
			p.add(m_bClearSing);
			p.add(m_bClearVf);
			m_pSing.add(p);

			//--- drop out area ---
			m_pSing.addSubTitle(PsConfig.getMessage(54241));
			
			if(m_pwVF.m_scale != null)
				m_pSing.add(m_pwVF.m_scale.assureInspector("Info", "_IP"));
			// The card panel sits below the drop-out subtitle and the scale inspector. Only the
			// card chosen by m_cards.show is visible.
			m_pSing.add(m_pProperties);
			
			//--- create property page for different types ---
			PsPanel pp = new PsPanel();
			if(m_pwVF.m_centerInfluence != null)
				pp.add(m_pwVF.m_centerInfluence.assureInspector("Info", "_IP"));
			if(m_pwVF.m_angleStraight != null)
				pp.add(m_pwVF.m_angleStraight.assureInspector("Info", "_IP"));
			m_pProperties.add(PwVectorField.TYPE_STRINGS[2], pp);
			
			pp = new PsPanel();
			if(m_pwVF.m_slope != null)
				pp.add(m_pwVF.m_slope.assureInspector("Info", "_IP"));
			if(m_pwVF.m_principleA != null)
				pp.add(m_pwVF.m_principleA.assureInspector("Info", "_IP"));
			if(m_pwVF.m_principleB != null)
				pp.add(m_pwVF.m_principleB.assureInspector("Info", "_IP"));
			if(m_pwVF.m_angleExp != null)
				pp.add(m_pwVF.m_angleExp.assureInspector("Info", "_IP"));
			m_pProperties.add(PwVectorField.TYPE_STRINGS[0], pp);
			
			pp = new PsPanel();
			if(m_pwVF.m_slope2 != null)
				pp.add(m_pwVF.m_slope2.assureInspector("Info", "_IP"));
			m_pProperties.add(PwVectorField.TYPE_STRINGS[1], pp);
				
			pp = new PsPanel();
			if(m_pwVF.m_xStretch != null)
				pp.add(m_pwVF.m_xStretch.assureInspector("Info", "_IP"));
			if(m_pwVF.m_yStretch != null)
				pp.add(m_pwVF.m_yStretch.assureInspector("Info", "_IP"));
			if(m_pwVF.m_rotation != null)
				pp.add(m_pwVF.m_rotation.assureInspector("Info", "_IP"));
			if(m_pwVF.m_sheer != null)
				pp.add(m_pwVF.m_sheer.assureInspector("Info", "_IP"));
			if(m_pwVF.m_decay != null)
				pp.add(m_pwVF.m_decay.assureInspector("Info", "_IP"));
			if(m_pwVF.m_decInner != null)
				pp.add(m_pwVF.m_decInner.assureInspector("Info", "_IP"));
			m_pProperties.add(PwVectorField.TYPE_STRINGS[3], pp);
			
			pp = new PsPanel();
			if(m_pwVF.m_zkFact != null)
				pp.add(m_pwVF.m_zkFact.assureInspector("Info", "_IP"));
			if(m_pwVF.m_power != null)
				pp.add(m_pwVF.m_power.assureInspector("Info", "_IP"));
			m_pProperties.add(PwVectorField.TYPE_STRINGS[4], pp);
			
			pp = new PsPanel();
			if(m_pwVF.m_1_zkFact != null)
				pp.add(m_pwVF.m_1_zkFact.assureInspector("Info", "_IP"));
			if(m_pwVF.m_1_zkPower != null)
				pp.add(m_pwVF.m_1_zkPower.assureInspector("Info", "_IP"));
			m_pProperties.add(PwVectorField.TYPE_STRINGS[5], pp);

			//--- select default panel ---
			m_cards.show(m_pProperties, PwVectorField.TYPE_STRINGS[0]);
		}

	//----------------------------------------------------------------------
	/**
	* Return a notice about this workshop and its purpose.
	* @return String
	*/
	public String getNotice()	{
		return PsConfig.getMessage(54495);
	}

	/**
	* Define the dialog size.
	* @return Dimension
	*/
	public Dimension getDialogSize() {
		// Fixed dialog size in pixels, width 400 and height 680.
		return new Dimension(400,680);
	}
	
	/**
	 * Reflect the state of the vector field workshop into this panel.
	 * @param u Object
	 * @return boolean
	 */
	public boolean update(Object u) {
		// With no workshop the method only logs a warning and still reports success.
		if(m_pwVF == null)	{
			PsDebug.warning("missing vector field workshop");
			return true;
		}
		// Updates that come from any other object are left to the superclass.
		if(u != m_pwVF)
			return super.update(u);

		//--- check whether amount of entries is identical ---
		if(m_pwVF.TYPE_MAX != m_lTypes.getItemCount()-1) {
			m_lTypes.removeAll();
			for(int i = 0; i <= m_pwVF.TYPE_MAX; i++)
				m_lTypes.addItem(PwVectorField.TYPE_STRINGS[i]);
		}
		
		//--- singularities ---
		if(m_pwVF.m_centerIndex.getValue() > 0 &&
			m_pwVF.m_centers.getNumVertices() > 0)	{
			// Converts the one-based selection to a zero-based index into each parameter vector.
			int c = m_pwVF.m_centerIndex.getValue()-1;
			//--- set all parameter possibilities ---
			PdVector[] params = m_pwVF.m_parameters;
			// m_parameters holds one vector per parameter kind, indexed by the P_ constants, with
			// one entry per singularity. Entry c of each non-null vector is pushed into its
			// inspector when that inspector exists.
			if(m_pwVF.m_centerInfluence != null && params[PwVectorField.P_INFL] != null)
				m_pwVF.m_centerInfluence.setValue(params[PwVectorField.P_INFL].getEntry(c));
			if(m_pwVF.m_angleStraight != null && params[PwVectorField.P_ANGSTR] != null)
				m_pwVF.m_angleStraight.setValue(params[PwVectorField.P_ANGSTR].getEntry(c));
			if(m_pwVF.m_slope != null && params[PwVectorField.P_SLOP] != null)
				m_pwVF.m_slope.setValue(params[PwVectorField.P_SLOP].getEntry(c));
			if(m_pwVF.m_principleA != null && params[PwVectorField.P_PRINCA] != null)
				m_pwVF.m_principleA.setValue(params[PwVectorField.P_PRINCA].getEntry(c));
			if(m_pwVF.m_principleB != null && params[PwVectorField.P_PRINCB] != null)
				m_pwVF.m_principleB.setValue(params[PwVectorField.P_PRINCB].getEntry(c));
			if(m_pwVF.m_angleExp != null && params[PwVectorField.P_ANGEXP] != null)
				m_pwVF.m_angleExp.setValue(params[PwVectorField.P_ANGEXP].getEntry(c));
			if(m_pwVF.m_slope2 != null && params[PwVectorField.P_SLOP2] != null)
				m_pwVF.m_slope2.setValue(params[PwVectorField.P_SLOP2].getEntry(c));
			if(m_pwVF.m_xStretch != null && params[PwVectorField.P_XSTRETCH] != null)
				m_pwVF.m_xStretch.setValue(params[PwVectorField.P_XSTRETCH].getEntry(c));
			if(m_pwVF.m_yStretch != null && params[PwVectorField.P_YSTRETCH] != null)
				m_pwVF.m_yStretch.setValue(params[PwVectorField.P_YSTRETCH].getEntry(c));
			if(m_pwVF.m_rotation != null && params[PwVectorField.P_ROTATION] != null)
				m_pwVF.m_rotation.setValue(params[PwVectorField.P_ROTATION].getEntry(c));
			if(m_pwVF.m_sheer != null && params[PwVectorField.P_SHEER] != null)
				m_pwVF.m_sheer.setValue(params[PwVectorField.P_SHEER].getEntry(c));
			if(m_pwVF.m_decay != null && params[PwVectorField.P_DECAY] != null)
				m_pwVF.m_decay.setValue(params[PwVectorField.P_DECAY].getEntry(c));
			if(m_pwVF.m_decInner != null && params[PwVectorField.P_DECINNER] != null)
				m_pwVF.m_decInner.setValue(params[PwVectorField.P_DECINNER].getEntry(c));
			if(m_pwVF.m_zkFact != null && params[PwVectorField.P_ZKFACT] != null)
				m_pwVF.m_zkFact.setValue(params[PwVectorField.P_ZKFACT].getEntry(c));
			if(m_pwVF.m_power != null && params[PwVectorField.P_POWER] != null)
				m_pwVF.m_power.setValue((int)params[PwVectorField.P_POWER].getEntry(c));
			if(m_pwVF.m_1_zkFact != null && params[PwVectorField.P_1_ZKFACT] != null)
				m_pwVF.m_1_zkFact.setValue((int)params[PwVectorField.P_1_ZKFACT].getEntry(c));
			if(m_pwVF.m_1_zkPower != null && params[PwVectorField.P_1_ZKPOWER] != null)
				m_pwVF.m_1_zkPower.setValue((int)params[PwVectorField.P_1_ZKPOWER].getEntry(c));
		
			//--- adjust panel ---
			int type = m_pwVF.getCenterType(c);
			// Choice and card are both set to the selected singularity's stored type, keeping the
			// popup consistent with the selection.
			PsPanel.select(m_lTypes, type);
			m_cards.show(m_pProperties, m_pwVF.TYPE_STRINGS[type]);			
		}
		/*--- List of vector fields ---*/
		PgGeometry geom = m_pwVF.getGeometry();
		if(geom != null && geom instanceof PgPointSet) {
			PgPointSet ps = (PgPointSet)geom;
			int size = ps.getNumVectorFields();
			boolean isDif = false;
			// The list is rebuilt only if the count or any name differs, position by position. For
			// example, a list A,C,B against fields A,B,C is rebuilt, while an identical list is
			// left as is.
			if(size == m_lVectorFields.getItemCount()) {
				/*--- compare with current list ---*/
				for(int i = 0; i < size; i++) {
					if(!m_lVectorFields.getItem(i).equals(ps.getVectorField(i).getName())) {
						isDif = true;
						break;
					}
				}
			} else
				isDif = true;
			/*---- put in new list ----*/
			if(isDif) {
				m_lVectorFields.removeAll();
				for(int i = 0; i < size; i++) {
				 	m_lVectorFields.add(ps.getVectorField(i).getName());
				}
			}
			//--- adjust list ---
			if(ps.getSelectedVectorField() != null) {
				// A field that is not found gives -1 and is skipped. select is called only when
				// the index actually changes.
				int selIndex = ps.getIndexOfVectorField(ps.getSelectedVectorField());
				if(selIndex >= 0 && selIndex != m_lVectorFields.getSelectedIndex())
					m_lVectorFields.select(selIndex);
			}
		}
		//--- smoothness conditions of consideration of element representations ---
		if(m_pwVF.m_pointSet instanceof PgElementSet) {
			// On element sets the tangential box is enabled and both base buttons follow
			// m_bAllowConvert. On any other geometry the tangential and element-based boxes are
			// disabled, and the vertex-based box keeps its current enabled state.
			PsPanel.setEnabled(m_cMakeTangential, true);
			PsPanel.setEnabled(m_cVertexBased, m_pwVF.m_bAllowConvert);
			PsPanel.setEnabled(m_cElementBased, m_pwVF.m_bAllowConvert);
		} else {
			PsPanel.setEnabled(m_cMakeTangential, false);
			PsPanel.setEnabled(m_cElementBased, false);
		}
		//--- smoothness condition for elements --- 
		PsPanel.setState(m_cMakeTangential, m_pwVF.m_bMakeTangential);
		// The base buttons follow getBasedOn. Values other than 0 or 1 leave both buttons as they
		// were.
		if(m_pwVF.m_vf != null) {
			// 1 = element based, 0 = vertex based
			if(m_pwVF.m_vf.getBasedOn() == 1)
				PsPanel.setState(m_cElementBased, true);
			else if(m_pwVF.m_vf.getBasedOn() == 0)
				PsPanel.setState(m_cVertexBased, true);
		}
		return true;
	}
	
	//-----------------------------------------------------------------
	/**
	 * The action performed method takes notice about when a button has
	 * been clicked.
	 * @param e ActionEvent
	 */
	public void actionPerformed(ActionEvent e) {
		// As with item events, button clicks before setParent do nothing.
		if(m_pwVF == null)
			return;
		Object source = e.getSource();
		if(source == m_bClearVf) {
			//--- First test if the vector field is already empty then return.
			if(m_pwVF.getSelectedVF() == null)
				return;
			//--- clear all ---
			if(m_pwVF.m_saveVF != null)
				PdVector.setConstant(m_pwVF.m_saveVF.getVectors(), 0.0);
			m_pwVF.update(m_pwVF);
		
		} else if(source == m_bAddSing) {
			// The new singularity takes the type shown in the choice and then becomes the selected
			// one. It is the last one, so its index is getNumCenters()-1.
			int type = m_lTypes.getSelectedIndex();
			m_pwVF.addCenter(type);
			m_pwVF.selectCenter(m_pwVF.getNumCenters()-1);
			m_pwVF.update(m_pwVF);
		} else if(source == m_bRemoveSing) {
			// Removes whichever singularity the workshop currently reports as selected.
			m_pwVF.removeCenter(m_pwVF.getSelectedCenter());
			m_pwVF.update(m_pwVF);
		} else if(source == m_bClearSing) {
			// Removes all singularities through the workshop. Button events from any other source
			// go to the superclass.
			m_pwVF.clearCenter();
			m_pwVF.update(m_pwVF);
		} else
			super.actionPerformed(e);	
	}
}
