/*
 * Builds the inspector panel for a PwScalarField. It chooses which scalar field to show and
 * toggles how that field is displayed, coloured, chopped and turned into vectors. init creates
 * every widget. setParent binds the panel to its PwScalarField, lists only the available fields
 * and attaches the colour and chop slider inspectors, and update copies the parent's flags back
 * into the checkboxes. Each checkbox event writes one flag on the parent, asks it to recompute the
 * affected data, often rebuilding the field from its backup so absolute value and chopping are
 * reapplied together, and then updates the geometry.
 */
package jvx.vector;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.vecmath.PiVector;

import jvx.project.PjWorkshop_IP;

public class PwScalarField_IP extends PjWorkshop_IP
	implements ItemListener, ActionListener {

//----------------------------------------------------------------
//Instance Variables
//----------------------------------------------------------------

	/**
	 * Reference to parent pane for convenience
	 */
	protected PwScalarField  m_pjScalar;

	/**
	 * InspectorPanels.
	 */
	protected Choice	m_cScalar;
	/**
	 * Maps a position in m_cScalar to a scalar type number. Only as many leading entries are
	 * filled as the list has items.
	 */
	protected PiVector	m_scalar_listIndex2type;

	protected PsPanel	m_pSlider;
	protected Checkbox 	m_cShowGraph;
	protected Checkbox 	m_cShowColor;
	protected Checkbox 	m_cUseToalCurv;
	protected Checkbox 	m_cShowGradient;
	protected PsPanel   m_pChop;
	protected Checkbox 	m_cChopField;
	protected PsPanel   	m_pColor;
	protected Checkbox 	m_cAdjustColors;
	protected Checkbox 	m_cNonLinColoring;
	protected Checkbox 	m_cUseGray;	
	protected Checkbox 	m_cUseAbsValue;
	protected Checkbox 	m_cSymmetricIntervals;
	protected Checkbox 	m_cIgnoreOutliers;
	protected Checkbox 	m_cShowVectorField;
	protected Checkbox 	m_cInvertColor;

	/**
	 * Records whether the geometry showed element colours when setParent ran. It is restored when
	 * colour display is switched off, because updateColor forces element colours on.
	 */
	protected boolean m_bIsShowingElemColors;
	/**
	 * Clicks on this button are handled in actionPerformed.
	 */
	protected Button m_bGet3dVf;

	//----------------------------------------------
	// Constructor
	//----------------------------------------------
	public PwScalarField_IP() {
		// init runs here only when the object is exactly this class, so a subclass must call init
		// itself. Without init the widget fields stay null and setParent fails.
		if(getClass() == PwScalarField_IP.classForName("jvx.vector.PwScalarField_IP"))
			init();
	}
	

	protected int getDialogButtons() {
		// Adds bit 8 to the buttons chosen by the superclass and keeps all of theirs.
		return (super.getDialogButtons() | 8);
	}

	//----------------------------------------------------------------
	//Public Methods
	//----------------------------------------------------------------
	public void itemStateChanged(ItemEvent itemevent) {
		if (m_pjScalar == null)
			return;
		// Every branch below ends with return, so each event is handled by one branch only.
		Object source = itemevent.getSource();
		if (source == m_cScalar) {
			setTitle(PsConfig.getMessage(true, 45000, "Scalar Field") + " " + m_cScalar.getSelectedItem());
			// Translates the list position back to a type. For example, with only types 0, 2 and 5
			// available, choosing the second entry yields type 2.
			int scalarType = m_scalar_listIndex2type.m_data[m_cScalar.getSelectedIndex()];
			m_pjScalar.setScalarType(scalarType);
			// Types 4 to 10 and 13 switch outlier-ignoring on, type 12 keeps the current setting,
			// and every other type switches it off.
			switch (scalarType) {
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 13:
					m_pjScalar.m_bIgnoreOutliersWhenColoring = true;
					break;
				case 12:
					break;
				default:
					m_pjScalar.m_bIgnoreOutliersWhenColoring = false;
			}

			m_pjScalar.update(m_pjScalar); 
			return;
		}
		if (source == m_cUseToalCurv) {
			m_pjScalar.m_bUseTotalCurv =  m_cUseToalCurv.getState();
			m_pjScalar.update(m_pjScalar);
			return;
		}
		if (source == m_cShowGraph) {
			// With no graph object the box is forced back off, so it never shows a graph that does
			// not exist.
			if (m_pjScalar.m_scalar != null)
				m_pjScalar.m_scalar.setVisible(m_cShowGraph.getState());
			else
				PsPanel.setState(m_cShowGraph, false);
			m_pjScalar.m_geom.update(m_pjScalar.m_geom);
			return;
		}
		if (source == m_cShowGradient) {
			m_pjScalar.m_bShowGradient = m_cShowGradient.getState();
			m_pjScalar.updateGradient();
			m_pjScalar.m_geom.update(m_pjScalar.m_geom);
			return;
		}
		if (source == m_cShowVectorField) {
			m_pjScalar.m_bShowVectorField = m_cShowVectorField.getState();
			m_pjScalar.update3dVectorField();
			m_pjScalar.m_geom.update(m_pjScalar.m_geom);
			return;
		}
		if (source == m_cShowColor) {
			m_pjScalar.m_bShowColor = m_cShowColor.getState();
			// Turning colour off resets the parent's colours and restores the element-colour
			// display saved in setParent.
			if (m_pjScalar.m_bShowColor) {
				updateColor();
			} else {
				m_pjScalar.resetColors();
				m_pjScalar.m_geom.showElementColors(m_bIsShowingElemColors);
			}
			m_pjScalar.m_geom.update(m_pjScalar.m_geom);
			return;
		}
		if (source == m_cChopField) {
			m_pjScalar.m_bChopField = m_cChopField.getState();
			if (m_pjScalar.m_bChopField)  {
				// show chopping sliders
				m_pjScalar.m_chopMax.setEnabled(true);
				m_pjScalar.m_chopMin.setEnabled(true);
				m_pjScalar.m_chopMax.update(m_pjScalar.m_chopMax);
				m_pjScalar.m_chopMin.update(m_pjScalar.m_chopMin);
				m_pjScalar.chopField();
			}
			else {
				// Switching chop off rebuilds the field from m_backupField, then reapplies the
				// absolute value if it is on, recolours if colour is shown, and recomputes the
				// gradient.
				m_pjScalar.restoreField(m_pjScalar.m_backupField);
				if ( m_pjScalar.m_bUseAbsValue)
					m_pjScalar.computeAbsField();
				if (m_pjScalar.m_bShowColor)
					m_pjScalar.updateColor();
				m_pjScalar.updateGradient();
				// The chop sliders are disabled only after the field has been restored.
				m_pjScalar.m_chopMax.setEnabled(false);
				m_pjScalar.m_chopMin.setEnabled(false);
				m_pjScalar.m_chopMax.update(m_pjScalar.m_chopMax);
				m_pjScalar.m_chopMin.update(m_pjScalar.m_chopMin);
			}
			m_pjScalar.m_geom.update(m_pjScalar.m_geom);
			return;
		}
		if (source == m_cAdjustColors) {
			m_pjScalar.m_bAdjustColoring = m_cAdjustColors.getState();
			// Switching auto-adjust on refits and refreshes the colour sliders without
			// recolouring. Switching it off changes nothing else.
			if (m_pjScalar.m_bAdjustColoring) {
				m_pjScalar.adjustColorSliders();
				m_pjScalar.m_colorMax.update(m_pjScalar.m_colorMax);
				m_pjScalar.m_colorMin.update(m_pjScalar.m_colorMin);
			} else
				return; // no need to update color since slider are not changed

			return;
		}
		if (source == m_cNonLinColoring) {
			m_pjScalar.m_bNonLinColoring = m_cNonLinColoring.getState();
			m_pjScalar.updateColor();
			m_pjScalar.m_geom.update(m_pjScalar.m_geom);
			return;
		}
		if (source == m_cIgnoreOutliers) {
			// The slider range is refitted before recolouring, so the new outlier setting takes
			// effect in the colours at once.
			m_pjScalar.m_bIgnoreOutliersWhenColoring = m_cIgnoreOutliers.getState();
			m_pjScalar.adjustColorSliders();
			m_pjScalar.updateColor();
			m_pjScalar.m_geom.update(m_pjScalar.m_geom);
			return;
		}
		if (source == m_cUseGray) {
			m_pjScalar.m_bUseGrayLevel = m_cUseGray.getState();
			m_pjScalar.updateColor();
			m_pjScalar.m_geom.update(m_pjScalar.m_geom);
			return;
		}
		if (source == m_cUseAbsValue) {
			m_pjScalar.m_bUseAbsValue = m_cUseAbsValue.getState();
			// Turning absolute value off restores the backup and then chops again if chopping is
			// on, mirroring the chop branch above.
			if (m_pjScalar.m_bUseAbsValue) {
				m_pjScalar.computeAbsField();
			}
			else {
				m_pjScalar.restoreField(m_pjScalar.m_backupField);
				if ( m_pjScalar.m_bChopField)
					m_pjScalar.chopField();
			}

			m_pjScalar.update(m_pjScalar);
			return;
		}
		if (source == m_cSymmetricIntervals) {
			m_pjScalar.m_bUseSymmetricInterval = m_cSymmetricIntervals.getState();
			// When on, the sliders are made symmetric and the geometry is recoloured. When off,
			// the sliders are refitted only if auto-adjust is on, and colours stay unchanged.
			if (m_pjScalar.m_bUseSymmetricInterval) {
				m_pjScalar.symmetrizeColorSliders();						
				m_pjScalar.m_colorMax.update(m_pjScalar.m_colorMax);
				m_pjScalar.m_colorMin.update(m_pjScalar.m_colorMin);						
				m_pjScalar.updateColor();
				m_pjScalar.m_geom.update(m_pjScalar.m_geom);
				return;
			}
			else if (m_pjScalar.m_bAdjustColoring) {
				m_pjScalar.adjustColorSliders();
				m_pjScalar.m_colorMax.update(m_pjScalar.m_colorMax);
				m_pjScalar.m_colorMin.update(m_pjScalar.m_colorMin);
			}	
			// no need to update color since slider are not changed
			
			return;
		}
		if (source == m_cInvertColor) {
			m_pjScalar.m_bInvertColor = m_cInvertColor.getState();
			m_pjScalar.updateColor();
			m_pjScalar.m_geom.update(m_pjScalar.m_geom);
			return;
		}

	}


	public void setParent(PsUpdateIf updateif) {
		super.setParent(updateif);
		m_pjScalar = (PwScalarField)updateif;

		// Clearing first keeps a repeated setParent from listing fields twice.
		m_cScalar.removeAll();
		m_scalar_listIndex2type = new PiVector(13);
		// fill combo box only if corresponding scalar field is available
		for (int s = 0, k = 0; s < 13; s++) {
			if (m_pjScalar.m_bFieldAvailable[s]) {
				m_cScalar.add(m_pjScalar.m_scalarFieldName[s]); 
				m_scalar_listIndex2type.m_data[k] = s;
				k++;
			}
		}

		// The parent's slider inspectors go under the colour and chop checkboxes built in init.
		m_pColor.add(m_pjScalar.m_colorMin.newInspector("_IP"));
		m_pColor.add(m_pjScalar.m_colorMax.newInspector("_IP"));
		m_pChop.add( m_pjScalar.m_chopMin.newInspector("_IP"));
		m_pChop.add( m_pjScalar.m_chopMax.newInspector("_IP"));

		m_pSlider.removeAll();
		// does geometry show color information from a vector field ?
		m_bIsShowingElemColors = m_pjScalar.m_geom.isShowingElementColors();
		// Syncs the checkboxes with the parent before any colour is applied.
		update(m_pjScalar);		
		if (m_pjScalar.m_bShowColor) {
			updateColor();
			m_pjScalar.m_geom.update(m_pjScalar.m_geom);
		}
		// Lays the panel out again after the slider inspectors were added.
		validate();
	}


	/**
	 * Get dialog notice of this options dialog.
	 * @return String notice.
	 */
	public String getNotice() {
		return PsConfig.getMessage(true, 54000, "Visualize and generate scalar fields as vector fields with dimension one. " +
			"There are two visualization of a scalar field possible: "+
			"1. At every vertex of the geometry a vector is shown, that equals the vertex normal vector scaled by the value of the scalar field at that vertex. "+
			"2. Each vertex gets a color, ranging from white to red, according to the value of the scalar field at the vertex. "+
			"Then the surface is colored by linear interpolation from the vertices to the triangles.");
	}

	/**
	 * Get preferred dialog size of this options dialog.
	 * @return  Dimension dialog size.
	 */
	public Dimension getDialogSize() {
		return new Dimension(400, 600);
	}

	public boolean update(Object obj) {
		if (obj == m_pjScalar) {
			// Selects by item text, so this works only when getScalarName returns the same name
			// that setParent listed for the current type.
			m_cScalar.select(m_pjScalar.getScalarName(m_pjScalar.m_scalarType));
			if (m_pjScalar.m_scalar != null) 
				PsPanel.setState(m_cShowGraph, m_pjScalar.m_scalar.isVisible());
			else
				PsPanel.setState(m_cShowGraph, false);
			PsPanel.setState(m_cShowColor,  m_pjScalar.m_bShowColor);			
			PsPanel.setState(m_cShowGradient,  m_pjScalar.m_bShowGradient);
			PsPanel.setState(m_cShowVectorField,  m_pjScalar.m_bShowVectorField);
			PsPanel.setState(m_cChopField,  m_pjScalar.m_bChopField);
			PsPanel.setState(m_cUseToalCurv, m_pjScalar.m_bUseTotalCurv);
			PsPanel.setState(m_cAdjustColors, m_pjScalar.m_bAdjustColoring);
			PsPanel.setState(m_cNonLinColoring, m_pjScalar.m_bNonLinColoring);
			PsPanel.setState(m_cIgnoreOutliers, m_pjScalar.m_bIgnoreOutliersWhenColoring);
			PsPanel.setState(m_cUseGray, m_pjScalar.m_bUseGrayLevel);	
			PsPanel.setState(m_cUseAbsValue, m_pjScalar.m_bUseAbsValue);
			PsPanel.setState(m_cInvertColor, m_pjScalar.m_bInvertColor);
			return true;
		}
		else
			return super.update(obj);
	}

	public void actionPerformed(ActionEvent actionevent) {		
		if (actionevent.getSource() == m_bGet3dVf) {
			// Computes a vector field using the parent's m_offsetVectorField. addVectorField
			// returns its index, which is used to select the new field at once.
			int i = m_pjScalar.m_geom.addVectorField(m_pjScalar.computer3dVectorField(m_pjScalar.m_offsetVectorField));
		    m_pjScalar.m_geom.selectVectorField(m_pjScalar.m_geom.getVectorField(i));		    
			m_pjScalar.m_geom.update(m_pjScalar.m_geom);
			return;
		}
		super.actionPerformed(actionevent);
	}

	
	/**
	 * Has the parent recompute its colours, then sets the geometry to draw element colours taken
	 * from vertex colours, with the back colour off.
	 */
	private void updateColor() {
		m_pjScalar.updateColor();
		// paint directly on geometry
		m_pjScalar.m_geom.showElementColors(false);
		m_pjScalar.m_geom.showElementBackColor(false);
		m_pjScalar.m_geom.showElementFromVertexColors(true);
		m_pjScalar.m_geom.showElementColors(true);
	}


	/**
	 * Resolves a class by name and rethrows a missing class as NoClassDefFoundError, so the
	 * constructor's type check needs no try block.
	 */
	private static Class classForName(String s) {
		try {
			return Class.forName(s);
		} catch(ClassNotFoundException classnotfoundexception) {
			throw new NoClassDefFoundError(classnotfoundexception.getMessage());
		}
	}

	
	/**
	 * Creates every widget. It must run before setParent, which fills m_cScalar and the colour and
	 * chop panels made here.
	 */
	public void init() {
		super.init();
		setTitle(PsConfig.getMessage(54519)); 	// Scalar Field Selection and Editing
		Container c = new Panel();
		c.setLayout(new GridLayout(1, 2));
		Label label = new Label(PsConfig.getMessage(54524)); 	// Select scalar field
		c.add(label);
		m_cScalar = new Choice();
		m_cScalar.addItemListener(this);
		c.add(m_cScalar);
		add(c);

		// Emptied again in setParent.
		m_pSlider = new PsPanel();
		add(m_pSlider);

		c = new Panel();
		c.setLayout(new GridLayout(3, 2));
		m_cShowGraph = new Checkbox(PsConfig.getMessage(54525));  // Add field in Array View as vector field
		m_cShowGraph.addItemListener(this);
		c.add( m_cShowGraph);	
		m_cUseAbsValue = new Checkbox(PsConfig.getMessage(54527));
		m_cUseAbsValue.addItemListener(this);
		c.add( m_cUseAbsValue);			
		m_cShowGradient = new Checkbox(PsConfig.getMessage(54526));  // Add gradient field as vector field
		m_cShowGradient.addItemListener(this);
		c.add(m_cShowGradient);	
		m_cShowVectorField = new Checkbox(PsConfig.getMessage(true, 54000, "Compute Vector Field"));  
		m_cShowVectorField.addItemListener(this);
		c.add(m_cShowVectorField );		
		m_cUseToalCurv = new Checkbox(PsConfig.getMessage(54528)); // Use total curvature instead of principle directions
		m_cUseToalCurv.addItemListener(this);
		c.add(m_cUseToalCurv);		
		add(c);

		// The colour section groups seven checkboxes in a 4 by 2 grid, and setParent later adds
		// the colour sliders to m_pColor.
		addLine(1);
		addSubTitle(PsConfig.getMessage(54529));  // Change color coding of field values
		m_pColor = new PsPanel();
		c = new Panel();
		c.setLayout( new GridLayout(4, 2));
		m_cShowColor = new Checkbox(PsConfig.getMessage(54530));  // Color geometry according to field values
		m_cShowColor.addItemListener(this);
		c.add( m_cShowColor);
		m_cUseGray = new Checkbox(PsConfig.getMessage(54531));  // Use gray levels for coloring
		m_cUseGray.addItemListener(this);
		c.add( m_cUseGray);		
		m_cNonLinColoring= new Checkbox(PsConfig.getMessage(54533));  // Use non-linear color coding
		m_cNonLinColoring.addItemListener(this);
		c.add(m_cNonLinColoring);			
		m_cSymmetricIntervals= new Checkbox(PsConfig.getMessage(true, 54000, "Symmetric Color Interval"));  
		m_cSymmetricIntervals.addItemListener(this);
		c.add(m_cSymmetricIntervals);
		m_cAdjustColors = new Checkbox(PsConfig.getMessage(true, 54000,"Auto Adjust Color Slider"));
		m_cAdjustColors.addItemListener(this);
		c.add(m_cAdjustColors);
		m_cIgnoreOutliers = new Checkbox(PsConfig.getMessage(true, 54000,"Ignore Outliers"));
		m_cIgnoreOutliers.addItemListener(this);
		c.add(m_cIgnoreOutliers);
		m_cInvertColor = new Checkbox(PsConfig.getMessage(true, 54000,"Invert Color"));
		m_cInvertColor.addItemListener(this);
		c.add(m_cInvertColor);
		m_pColor.add( c );
		add(m_pColor);	
		addLine(1);
		// The chop section holds only the checkbox here; setParent appends the chop sliders to
		// m_pChop.
		addSubTitle(PsConfig.getMessage(54534)); // Chop field values to lie between thresholds 
		m_pChop = new PsPanel();
		c = new Panel();
		c.setLayout( new GridLayout(1, 2));
		m_cChopField= new Checkbox(PsConfig.getMessage(54534));  //Chop field values to lie between thresholds 
		m_cChopField.addItemListener( this);
		c.add( m_cChopField);
		m_pChop.add( c );
		add( m_pChop );
		// The listener is registered here, and clicks go to actionPerformed.
		m_bGet3dVf = new Button("Get 3d Vector Field");
		m_bGet3dVf.addActionListener(this);
		add ( new Panel());		
	}

}
