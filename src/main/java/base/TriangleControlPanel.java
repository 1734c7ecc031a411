package base;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

import dalnerio.AAObserver;
import dalnerio.ASAObserver;
import dalnerio.AaSObserver;
import dalnerio.AoSObserver;
import dalnerio.SASObserver;
import dalnerio.SSAObserver;
import dalnerio.SSObserver;
import dalnerio.SSSObserver;
import dalnerio.TriangleConditionObserver;

/**
 * This panel contains the triangle conditions choice menu;
 * A brief summary of feedback as to whether a condition is feasible is placed on statusPanel;
 * Another panel provides controls and data entry on laterals and angles depending on which condition is chosen;
 * A fourth panel displays the congruent triangle's computed sides and angles
 */
public class TriangleControlPanel extends JPanel {

	
	/**
	 * Shared by every instance; CounterListener sets it to 0 on every change of combo state.
	 */
	public static int counter = 0;
	/** Index of the last valid selection made by the user in the combobox of choices */
	private int last_valid_selection = 0;
	
	/**
	 * Receives the item state changes (selection) for the dropdown menu. Resets the
	 * counter and clears the figure's startup flag.
	 */
	class CounterListener implements ItemListener {
		
		/**
		 * This listener is added after the main combo listener, so the observer has already
		 * handled the selection before counter is cleared and startup becomes false.
		 */
		public void itemStateChanged(ItemEvent evt) {
		 	 counter = 0;
		 	 applet.figure.startup = false;
		}
	}
	
	

	/**
	 * Whether new measures should be regenerated until the selected condition is feasible
	 */
	public boolean onlyFeasible = false;
	
	
	/**
	 * Whether the program should automatically generate new triangle measures 
	 */
	public boolean autoGen = false;
	
	
	/**	
	 * Reference to main applet 
	 */
	TriangleApplet applet;
	

	/**
	 * Data field for the grow/shrink amount between similar triangles
	 */
	public double scale = 1.5; // initial scale

	
	/**
	 * Returns the TriangleApplet instance
	 * @return the TriangleApplet instance
	 */
	public TriangleApplet getApplet() {
		return applet;
	}
	
	/**
	 * Returns the status label for the STATUS panel
	 * @return the status label
	 */
	public JLabel getStatusLabel() {
		return statusLabel;
	}
	
	
	public Value[] getInitialChoices() {
		return initialChoices;
	}
	
	/**
	 * Modifies the label above the COMBO
	 * @param val
	 */
	public void setSelectAConditionLabelValue(String val) {
		selectAConditionLabel.setText(val);
	}
	
	/**
	 * Makes inoperable the textfields for entering laterals and angles
	 */
	public void freezeInitialTextFields() { 
		// Each of the three entry fields is made read-only and given the non-editable background.
		for (int i = 0; i < initialChoices.length; i++) { 
			  initialChoices[i].setEditable(false);
			  initialChoices[i].setBackground(TriangleApplet.NON_EDITABLE_BGRND);
		}
	}
	
	/**
	 * Makes operable the textfields for entering laterals and angles
	 */
	public void unfreezeInitialTextFields() { 
		// Makes the fields editable again with the white entry background.
		for (int i = 0; i < initialChoices.length; i++) { 
			  initialChoices[i].setEditable(true);
			  initialChoices[i].setBackground(Color.WHITE);
		}
	}
	
	/**
	 * Deselects the triangle condition menu, in order to get it in
	 * position for the next selection made by the user.
	 */
	public void deselectCombo() {
		if (combo != null)
			combo.setBackground(TriangleApplet.COMBO_BGRND);
	}
	
	
	/** Default labels for the initial choices */
	String[] initLabs = new String[] {"Side", "Included Angle", "Side"};
	/** Default labels for the computed values */
	String[] initLabs2 = new String[]{"Angle", "Side", "Angle"};
	/**
	 * Index 0 of the combo always holds NEUTRAL_SELECTION, so index 0 means no condition has been
	 * chosen.
	 */
	final int FIRST_SELECTION_POSITION = 0;
    final String SIDE_ANGLE = "Side/Angle";
    final String SELECT_A_CONDITION = "Select A Condition";   
    final String NEUTRAL_SELECTION = "    ";

    JComboBox combo = null;
    private JButton resetButn = new JButton("New Measures");
    private JButton recordButn = new JButton("Test and Record");
    private JButton measurementsButn = new JButton("Measurements");
    
    
    final String SELECTED_COND = "Select a Possible Triangle Congruence Condition";
    final String SIM_SELECTED_COND = "Select a Possible Triangle Similarity Condition";
   

    // displays the selected condition on left of selCondsPanel
    JLabel selectedConditionLabel = new JLabel("");
    // When first entering the  applet, this panel is empty, but when a choice is made
    //  indicates feasibility of a given condition and possible solution
    public static JLabel statusLabel = new JLabel(" ");

    public JPanel upper;
    JPanel middle;
    public JPanel upperLeft, upperRight, lowerLeft, lowerRight, selCondsPanel;
    JLabel selectAConditionLabel;
    
    JPanel initialChoicesPanel;
    JPanel computedValsPanel, computedValsPanel2;
    JLabel[] initialChoicesLabels = new JLabel[3];
    
    JLabel[] computedLabels = new JLabel[4];
    JLabel[] computedLabels2 = new JLabel[6];
    
    Value[] initialChoices = new Value[3];
    Value[] computedValue = new Value[4];
    Value[] computedValue2 = new Value[6];
    Value scaleValue;
    
    JLabel selCondLabel;
    
	private static final long serialVersionUID = 3257008773909525303L;

		
	
	/**
	 * Creates the labels and value fields, or resets them to their defaults if they already exist
	 */
	private void initializeTextFields() { 

		// Labels past the end of initLabs get empty text; with 3 labels and 3 defaults every label
		// gets a default.
		for (int i = 0; i < initialChoicesLabels.length; i++) {
			if (initialChoicesLabels[i] == null) 
			    initialChoicesLabels[i] = new JLabel(i < initLabs.length?initLabs[i]:"");
			else 
				initialChoicesLabels[i].setText(i < initLabs.length?initLabs[i]:"");
		}

		
		
		// computedLabels has 4 slots and initLabs2 has 3, so slot 3 starts with empty text.
		for (int i = 0; i < computedLabels.length; i++) { 

			if (computedLabels[i] == null) 
			    computedLabels[i] = new JLabel(i < initLabs2.length?initLabs2[i]:"");
			else 
				computedLabels[i].setText(i < initLabs2.length?initLabs2[i]:"");			
		}	
		
		// computedLabels2 has 6 slots, so slots 3 to 5 start with empty text.
		for (int i = 0; i < computedLabels2.length; i++) { 

			if (computedLabels2[i] == null) 
			    computedLabels2[i] = new JLabel(i < initLabs2.length?initLabs2[i]:"");
			else 
				computedLabels2[i].setText(i < initLabs2.length?initLabs2[i]:"");			
		}	
		// A Value is built on the first call only; later calls clear its text and keep the same
		// object, so panels that already hold its text field stay valid.
		for (int i = 0; i < initialChoices.length;i++) 
			if (initialChoices[i] == null) initialChoices[i] = new Value(TriangleApplet.similar);
			else this.initialChoices[i].clearText();

		for (int i = 0; i < computedValue.length;i++) 
			if (computedValue[i] == null) computedValue[i] = new Value(TriangleApplet.similar);
			else this.computedValue[i].clearText();

		for (int i = 0; i < computedValue2.length;i++) 
			if (computedValue2[i] == null) computedValue2[i] = new Value(TriangleApplet.similar);
			else this.computedValue2[i].clearText();

		// scaleValue exists only in similarity mode; defineUpperLeft and generateScale dereference
		// it, so they depend on this branch having run.
		if (TriangleApplet.similar) {
			 if (scaleValue == null) {
				 scaleValue = new Value(TriangleApplet.similar);
			 }
			 scale = 1.0;
			 
		}
	}

	/**
	 * Resets variables and components for the panel
	 */
	public void resetAll() {
		// Returns the screen to state 0 and clears the current type and the completed-triangle
		// count, so the next record counts again from the first triangle.
		TriangleApplet.screenState = TriangleApplet.CLEAR;
		updateSelCondLabel("");
		resetSidesAndAngles();
		applet.currentType = null;
		statusLabel.setText(" ");
	    applet.figure.reset(3);
	    TriangleApplet.numCompletedTriangles = 0;
		repaint();
		
	}
	
	/**
	 * Resets the panel and generates new measures for the currently selected condition.
	 */
	public void reset() { 
		// Index 0 is the neutral entry, so nothing is reset when no condition is chosen.
		int selected =  combo.getSelectedIndex();
		if (selected == 0) return;
		TriangleConditionObserver tco = (TriangleConditionObserver)combo.getSelectedItem();
		// resetAll rebuilds the panels, so the chosen index is stored first and selected again
		// afterwards.
		resetAll();
		combo.setSelectedIndex(selected);
		
		TriangleApplet.screenState = TriangleApplet.NOT_CLEAR;
		applet.setCurrentType(tco.getType());
		// Passes a null event; the observer produces new measures for its condition.
		tco.itemStateChanged(null);
		// With onlyFeasible set, measures that allow zero triangles are discarded and the method
		// recurses until a feasible set appears; there is no depth limit.
		if (onlyFeasible && tco.getMaxNumTriangles() == 0) {
			reset();
			return;
		}
		if (TriangleApplet.similar) generateScale();
		applet.figure.makeFigureVisible();

		repaint();

		if (autoGen) {
		}
		
	}
	
	
	private void generateScale() {
			
		// Gives one of 0.5, 0.6, ... 1.5; for example a random value of 0.73 gives floor(8.03)/10
		// = 0.8, and 0.5 + 0.8 = 1.3.
		scale = 0.5 + Math.floor(Math.random()*11)/10.0;
		scaleValue.setVal(scale);
		
	}
	
	
	/**
	 * Displays the triangle condition selected by the user on the SELECTED CONDITION panel
	 * @param newVal
	 */
	public void updateSelCondLabel(String newVal) {
		
		// selCondsPanel is null until defineUpperLeft has run, so calls made before that do
		// nothing.
		if (selCondsPanel != null) {
			selCondsPanel.invalidate();		
			// The old label is removed and a new one added in its place, not retexted; the
			// invalidate/validate pair around this relays out the panel.
			selCondsPanel.remove(selectedConditionLabel);
			selectedConditionLabel = new JLabel(newVal);
			selectedConditionLabel.setFont(GuiUtil.makeBoldAndItalicFont(applet.getFont()));
			GuiUtil.setFontColor(selectedConditionLabel, TriangleApplet.CONDITIONS_TEXT_COLOR);			
			selCondsPanel.add(selectedConditionLabel);
			selCondsPanel.validate();
		}
		
	}
		/**
		 * labels.length must not exceed 3, the size of initialChoicesLabels; when textvals is
		 * given it needs at least as many entries as labels.
		 */
		public void updateInitialSidesAndAngles(String[] labels, BigDecimal[] textvals) {

			for (int i = 0; i < labels.length; i++) { 
			  initialChoicesLabels[i].setText(labels[i]);
			  if (textvals != null) {
			     initialChoices[i].setVal(textvals[i]);
			  }
			}
			updateSidesAndAngles(initialChoicesPanel, labels.length, 
					initialChoicesLabels, initialChoices, true);
	    }
	
	
	/**
	 * Updates the laterals and angels for the triangle ABC (the first computed triangle)
	 * @param labels the array of labels of the laterals and angles to be placed on the panel
	 * @param textvals the array of calculated values for the laterals and angles, used for reading and displaying on the panel
	 */
	public void updateComputedSidesAndAngles(String[] labels, int[] textvals) { 

		// labels.length must not exceed 4, the size of computedLabels and computedValue.
		for (int i = 0; i < labels.length; i++) { 
		  computedLabels[i].setText(labels[i]);
		  if (textvals != null) 
		     computedValue[i].setVal(textvals[i]);
		        
		}
		updateSidesAndAngles(computedValsPanel, labels.length, 
				computedLabels, computedValue, false);
	    
	}
	
	/**
	 * Updates the laterals and angels for the triangle DEF (the second computed triangle)
	 * @param labels the array of labels of the laterals and angles to be placed on the pane
	 * @param textvals the array of calculated values for the laterals and angles, used for reading and displaying on the panel
	 */
	public void updateComputedSidesAndAngles2(String[] labels, int[] textvals) { 

		// labels.length must not exceed 6, the size of computedLabels2 and computedValue2.
		for (int i = 0; i < labels.length; i++) { 
		  computedLabels2[i].setText(labels[i]);
		  if (textvals != null) {
		     computedValue2[i].setVal(textvals[i]);
		  }
		}
		updateSidesAndAngles(computedValsPanel2, labels.length, 
				computedLabels2, computedValue2, false); 
	}

	/**
	 * Initializes the Value array comprising the calculated laterals and angles of the triangle ABC
	 * @param labels the array of labels of the laterals and angles to be placed on the panel
	 * @param textvals the array of calculated values for the laterals and angles, used for placement on the panel
	 */
	public void updateComputedSidesAndAngles(String[] labels, BigDecimal[] textvals) { 

		for (int i = 0; i < labels.length; i++) { 
		  computedLabels[i].setText(labels[i]);
		  if (textvals != null) {
		     computedValue[i].setVal(textvals[i]);
		     
		  }
		}
		updateSidesAndAngles(computedValsPanel, labels.length, 
				computedLabels, computedValue, false); 
	    
	}
	
	
	/**
	 * Initializes the Value array comprising the calculated laterals and angles of the triangle DEF
	 * @param labels the array of labels of the laterals and angles to be placed on the panel
	 * @param textvals the array of calculated values for the laterals and angles, used for placement on the panel
	 */
	public void updateComputedSidesAndAngles2(String[] labels, BigDecimal[] textvals) { 

		for (int i = 0; i < labels.length; i++) { 
		  computedLabels2[i].setText(labels[i]);
		  if (textvals != null) {
		     computedValue2[i].setVal(textvals[i]);
		  }
		}
		updateSidesAndAngles(computedValsPanel2, labels.length, 
				computedLabels2, computedValue2, false); 
	    
	}
	
	/**
	 * Sets label text and label fields in angle and laterals for computed triangle ABC.
	 * @param labels an array of labels for the laterals and angles
	 * @param textvals an array of string values for displaying the computed lateral or only the nearest intersection point such as (79, 71)
	 */
	public void updateComputedSidesAndAngles(String[] labels, String[] textvals) { 

		for (int i = 0; i < labels.length; i++) { 
		  computedLabels[i].setText(labels[i]);
		  
		  if (textvals != null) {
		     computedValue[i].setVal(textvals[i]);
		  }

		}
		// Labels past the supplied ones are blanked so no stale names stay visible.
		for (int i = labels.length; i < computedLabels.length; i++) 
			if (computedLabels[i] != null ) 
				computedLabels[i].setText(""); 
		updateSidesAndAngles(computedValsPanel, labels.length, 
				computedLabels, computedValue, false); 
	    
	}
	
	/**
	 * Sets label text and label fields in angle and laterals for computed triangle DEF.
	 * @param labels an array of labels for the laterals and angles
	 * @param textvals an array of string values for displaying the computed lateral or only the nearest intersection point such as (79, 71)
	 */
	public void updateComputedSidesAndAngles2(String[] labels, String[] textvals) { 

		for (int i = 0; i < labels.length; i++) { 
		  computedLabels2[i].setText(labels[i]);
		  
		  if (textvals != null) {
		     computedValue2[i].setVal(textvals[i]);
		  }

		}
		for (int i = labels.length; i < computedLabels2.length; i++) 
			if (computedLabels2[i] != null ) 
				computedLabels2[i].setText(""); 
		updateSidesAndAngles(computedValsPanel2, labels.length, 
				computedLabels2, computedValue2, false); 
	    
	}
	
	/**
	 * Resets the panels with the values for the laterals and angles (for either the user selections or the computed values)
	 */
	private void resetSidesAndAngles() { 

		// Every component is removed from the panels before initializeTextFields resets the shared
		// label and value objects and they are added back.
		initialChoicesPanel.invalidate();
		initialChoicesPanel.removeAll();
		computedValsPanel.invalidate();
		computedValsPanel.removeAll();
		
		computedValsPanel2.invalidate();
		computedValsPanel2.removeAll();
		
		initializeTextFields();
		initializeChoicesPanel(initialChoicesPanel, initialChoicesLabels, 
				      initialChoices, true);
		initializeChoicesPanel(computedValsPanel, computedLabels, 
			      computedValue, false);
		
		// The DEF panel is hidden again until a second triangle is recorded.
		lowerRight.setVisible(false);
		initialChoicesPanel.validate();
		computedValsPanel.validate();
		computedValsPanel2.validate();
	}
	
	/**
	 * Assigns and adds labels and textfield values to the specified panel 
	 * @param p the panel to be updated with col number of laterals and angles
	 * @param n the number of laterals and angles
	 * @param labs the array of labels of the laterals and angles to be placed on the panel
	 * @param fields the array of value fields of the laterals and angles to be placed on the panel
	 * @param editable whether the text fields are editable (initial choices text fields are editable)
	 */
	public void updateSidesAndAngles(JPanel p, int n, JLabel[] labs, Value[] fields, 
			                         boolean editable) { 
	
		// Empties p and adds only the first n label/field pairs, so n must not exceed the length
		// of labs or fields.
		p.invalidate();
       
		p.removeAll();
		
		

       
		for (int i = 0; i < n; i++) { 

			  p.add(labs[i]);
			  
			  p.add(fields[i].getTextField(this));
			  fields[i].setEditable(editable);
			  if (!editable)
			     fields[i].setBackground(TriangleApplet.NON_EDITABLE_BGRND);
		}
		// Fewer than 4 pairs sit in one row; 4 pairs (8 components) fill a 2x4 grid; more use a
		// 2x6 grid.
		if (n < 4) p.setLayout(new FlowLayout(FlowLayout.LEFT));
		else if (n == 4) 
	         p.setLayout(new GridLayout(2,4,5,5));		
		else {
			// 5 pairs make 10 components, so two blank labels pad the 2x6 grid to 12 cells.
			if (n == 5) 
				for (int i = 0; i < 2; i++) 
					p.add(new JLabel(" "));
			p.setLayout(new GridLayout(2,6,5,5));
		    
		}

       
		p.validate();
		p.repaint();
	}
	

	
	/**
	 * Builds the upper panel, which holds the status label
	 *
	 */
	private void defineUpper() { 

		upper = new JPanel();
		
		upper.setLayout(new FlowLayout(FlowLayout.LEFT));

		upper.setBackground(TriangleApplet.DATA_AREA_BGRND.brighter());


		JPanel statusPanel = new JPanel();

		statusPanel.setBackground(TriangleApplet.DATA_AREA_BGRND.brighter());

		statusPanel.setLayout(new GridLayout(1,1));

		statusLabel.setFont(TriangleApplet.MAIN_STATUS_LABEL_FONT);
		statusLabel.setForeground(TriangleApplet.STATUS_FONT_COLOR); 

		statusPanel.add(statusLabel);

		upper.add(statusPanel);

	}

	
	/**
	 * Defines the panel where the user selects the triangle condition to reflect
	 */
	private void defineUpperLeft() {

		upperLeft = new JPanel();

		upperLeft.setBackground(TriangleApplet.DATA_AREA_BGRND.brighter());
		
		Border border = GuiUtil.createBlueTitledBorder(TriangleApplet.similar?SIM_SELECTED_COND:SELECTED_COND, getFont());
		
		upperLeft.setBorder(border);
		

		upperLeft.setLayout(new BorderLayout());
		
		JPanel comboArea = new JPanel();

		comboArea.setLayout(new BorderLayout());
		
		comboArea.setBackground(TriangleApplet.DATA_INPUT_BGRND);
		

		JPanel comboLabelPanel = new JPanel();

		comboLabelPanel.setBackground(TriangleApplet.DATA_INPUT_BGRND);

		comboLabelPanel.setLayout(new FlowLayout(FlowLayout.CENTER));

		selectAConditionLabel = new JLabel(SELECT_A_CONDITION);
		
		selectAConditionLabel.setForeground(Color.BLUE.darker().darker());
		
		comboLabelPanel.add(selectAConditionLabel);

		JPanel comboPanel = new JPanel();

		comboPanel.setBackground(TriangleApplet.DATA_INPUT_BGRND);

		comboPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		
		combo = new JComboBox<Object>();

		combo.setBackground(TriangleApplet.DATA_INPUT_BGRND);

		combo.setEditable(false);

		// Holds the panel itself so the anonymous listener can pass it on to the observers.
		final TriangleControlPanel thePanel = this;

		combo.addItem(NEUTRAL_SELECTION);

		combo.addItemListener(new ItemListener() {

			public void itemStateChanged(ItemEvent evt) {

				// Changing the selection fires a DESELECTED event for the old item first, and that
				// event is ignored.
				if (evt.getStateChange() == ItemEvent.DESELECTED) return;
				
				Object ob = combo.getSelectedItem();
				
				// the neutral entry restores the previous valid selection
				if (!(ob instanceof TriangleConditionObserver)) {
					// Going back to the neutral entry selects the last valid condition again; if
					// none has been chosen yet the combo stays neutral.
					if (last_valid_selection != 0)
				       combo.setSelectedIndex(last_valid_selection);
					return;
				}
				
				// A selection made during startup is not stored as the fallback.
				if (!applet.figure.startup)
					last_valid_selection = combo.getSelectedIndex();
				
			    TriangleConditionObserver listener = (TriangleConditionObserver) combo.getSelectedItem();
			    
				// The observer is given this panel before initialize, which may update the panel's
				// fields.
				listener.setControl(thePanel);
				
				listener.initialize();
				
				listener.itemStateChanged(evt);
				
				if (TriangleApplet.similar)
					generateScale();
				
				
				if (listener instanceof SSSObserver) { 
					applet.figure.makeFigureVisible();
				}
				
				
				
				
				adjustFocus();
				
				setVisibility(listener);
				return;
		   }
	    } );
	
		combo.addItem(new SASObserver());
		// SSA is offered only for congruence; AA, AaS, AoS and SS are added only for similarity.
		if (!TriangleApplet.similar) combo.addItem(new SSAObserver());
		combo.addItem(new ASAObserver());

		combo.addItem(new SSSObserver());
		if (TriangleApplet.similar) {
			combo.addItem(new AAObserver());
			combo.addItem(new AaSObserver());
			combo.addItem(new AoSObserver());
			combo.addItem(new SSObserver());
			
		}
		
		// Added after the main listener so it runs after it on every change.
		combo.addItemListener(new CounterListener());
		
		upperLeft.add(combo, BorderLayout.WEST);
		
		Color inputColor = TriangleApplet.DATA_AREA_BGRND.brighter();
		
		
		selCondsPanel = new JPanel();
		
		selCondsPanel.setBackground(inputColor);
		selCondsPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		
		selCondLabel = new JLabel("Select a Possible Triangle Congruence Condition");
		

		
		initialChoicesPanel = new JPanel();
		initialChoicesPanel.setBackground(inputColor);
		initialChoicesPanel.setLayout(new FlowLayout(FlowLayout.LEFT)); 
		
		initializeChoicesPanel(initialChoicesPanel, initialChoicesLabels, initialChoices, true);
		
		JPanel inputPanel = initialChoicesPanel;
		
		// In similarity mode the scale field sits beside the entry fields and can only be read.
		if (TriangleApplet.similar) {
			inputPanel = new JPanel();
			inputPanel.setBackground(inputColor);
			inputPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
			inputPanel.add(initialChoicesPanel);
			inputPanel.add(new JLabel("Scale"));
			inputPanel.add(scaleValue.getTextField(this));
			scaleValue.setEditable(false);
		}
		
		upperLeft.add(inputPanel, BorderLayout.EAST);

	}
	
	
	private void setVisibility(TriangleConditionObserver listener) {
		initialChoicesPanel.invalidate();
		computedValsPanel.invalidate();
		computedValsPanel2.invalidate();
		// AA, AoS and SS take two entered values and show four computed ones, so the third entry
		// field is hidden and the fourth computed field is shown.
		boolean onOff =  listener instanceof AAObserver || 
	    listener instanceof AoSObserver || listener instanceof SSObserver;
		initialChoicesLabels[2].setVisible(!onOff);
		computedLabels[3].setVisible(onOff);

        initialChoices[2].getTextField(this).setVisible(!onOff);
        computedValue[3].getTextField(this).setVisible(onOff);
        if (onOff) computedValsPanel.setLayout(new GridLayout(2,2,5,5));
        else computedValsPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
         
		// The applet is repacked before validating, because the visible field count may have
		// changed.
		applet.repack();
		initialChoicesPanel.validate();
		computedValsPanel.validate();
		
	}

	public void doRecord() {
		
				
		TriangleConditionObserver condition = (TriangleConditionObserver)combo.getSelectedItem();
	
		// The argument is the number of the triangle being recorded: 1 for ABC and 2 for DEF.
		condition.setCorrectLabels(TriangleApplet.numCompletedTriangles+1);
		
		HashMap screenResults = applet.figure.record(applet.currentType, this);
		HashMap results = null;
		
		// This if has no braces, so the whole similarity branch runs only when screenResults is
		// not null.
		if (screenResults != null)
		
		if ((TriangleApplet.similar)) {
			
			// For AaS, AoS and SS the measured values are used as they are, and the figure is not
			// adjusted.
			if ((condition instanceof AaSObserver) ||
				(condition instanceof AoSObserver) ||
				(condition instanceof SSObserver)) 
				       results = screenResults; 
			else {
				
				if (condition instanceof AAObserver) {
					
					// AA keeps side AB from the first triangle; the second triangle's DE divided
					// by it gives the scale, for example DE 6 over AB 4 gives 1.5.
					BigDecimal val = (BigDecimal) screenResults.get(TriangleApplet.numCompletedTriangles == 1?"AB":"DE");
			
					if (TriangleApplet.numCompletedTriangles == 1)
					    ((AAObserver)condition).setSideAB(val);
					else {
						BigDecimal oldVal = ((AAObserver)condition).getSideAB();
						if (oldVal != null && val != null) {
						      
							scale = val.doubleValue()/oldVal.doubleValue();
							
							scaleValue.setVal(scale);
							
						}
						
					}
				}
				results = obtainSolvedTriangle(screenResults);

				// On the second triangle every side, meaning every two-letter key, is multiplied
				// by the scale; angle keys are left as they are.
				if (TriangleApplet.numCompletedTriangles == 2) {


					Object[] keys = results.keySet().toArray();
					
					// scale the sides (two-letter keys) of the second triangle
					for (int i = 0;i < keys.length; i++) {
						if (((String)keys[i]).length() == 2) {
							BigDecimal val = ((BigDecimal)results.get(keys[i])).
							multiply(scaleValue.getVal());
							results.put(keys[i], val);
						}							
					}
					
				}
				
			}
			// The figure is adjusted only when a new solved map was produced, not when the screen
			// values were reused.
			if (results != null && results != screenResults) {
				applet.figure.adjustToSolved(results);

			}
								
		} else {
		
			results = obtainSolvedTriangle(screenResults);	
			
			if (results != null)															       		
				applet.figure.adjustToSolved(results); 	
			
		}

		 if (type().equals("Side-Side-Angle (SSA)"))  {
			 
		 }
		 
		String[] allLabs = TriangleApplet.ALL_LABELS;
		 
		if (results != null) {

		   boolean isFirst = TriangleApplet.numCompletedTriangles == 1;
		   boolean isSecond = TriangleApplet.numCompletedTriangles == 2;
		   
		   JLabel[] labelArray = isSecond?computedLabels2:
	          computedLabels;
	      
		 // Each computed label is matched against either the ABC name or the DEF name at the same
		 // index, so ALL_LABELS and DEF_ALL_LABELS must line up by position.
		 for (int i = 0; i < allLabs.length; i++) {
       
	      for (int j = 0; j < labelArray.length; j++) {
		     
	    	 String keyLabel = null;
	    	 
	    	 if (labelArray[j].getText().equals(allLabs[i])) {
	    			   
	    		keyLabel = allLabs[i];
	    			   			 	
	    		
	    	 } 
	    	 else if (labelArray[j].getText().equals(TriangleApplet.DEF_ALL_LABELS[i]))  {
	    				
	    		keyLabel = TriangleApplet.DEF_ALL_LABELS[i];    	
	    		
			 }
		    if (keyLabel != null) {
		      String key = extractKey(keyLabel);
      		 
		      BigDecimal val = (BigDecimal) results.get(key);
		          

			  // If the key for the matched name is absent, the key for the name from the other
			  // triangle is tried; if that is absent too, -2 is displayed.
			  if (val == null) {
				   key = extractKey(keyLabel == allLabs[i]?TriangleApplet.DEF_ALL_LABELS[i]:allLabs[i]);
				   val = (BigDecimal) results.get(key);
				   if (val == null) {
					   System.out.println("Missing Key "+key+" "+results);
				       val = new BigDecimal(-2);
				   }
			  }
			           
			  if (isFirst) {

					computedValue[j].setVal(val);
	  			           
			  } else if (isSecond) {
				       
					computedValue2[j].setVal(val);
	  			           
			  }
			           

		   } // end if keyLabel != null
	       					             	 
	     } // end for j
							
	   } // end for i

	 } // end if results != null
		// Runs whether or not any results were found.
		applet.figure.slideTriangle();
		
	}
	
	/**
	 * Solves the triangle for the selected condition. For SSA with more than one possible
	 * triangle, returns the solution whose side AC is closest to the measure on the screen.
	 * @param screenResults the values measured on the screen
	 * @return the solved triangle
	 */
    private HashMap obtainSolvedTriangle(HashMap screenResults) {
    	
    	TriangleConditionObserver condition = (TriangleConditionObserver)combo.getSelectedItem();
    	String type = condition.getType();
    	int numTriangles = condition.getMaxNumTriangles();
    	 // Any condition other than SSA, and SSA with exactly one triangle, takes the first
    	 // solution.
    	 if (!type.equals("Side-Side-Angle (SSA)") ||
    			 (type.equals("Side-Side-Angle (SSA)") && 
    			     numTriangles == 1)) {
		     condition.solveTriangles();
		     return condition.getSolvedTriangles()[0];
		    }

		    String key = extractKey("Side AC");
			BigDecimal ac  = (BigDecimal)screenResults.get(key);
			// Side AC is read from the screen, or side DF when AC is not there; the ambiguous SSA
			// case needs two solved triangles.
			if (ac == null) ac = (BigDecimal)screenResults.get(extractKey("Side DF"));
			BigDecimal[] acArr = new BigDecimal[2];
			acArr[0] = (BigDecimal)condition.getSolvedTriangles()[0].get(key);
			acArr[1] = (BigDecimal)condition.getSolvedTriangles()[1].get(key); 
			int index = 0;
			// The second solution is picked only when its AC is closer to the measured value.
			if (acArr[1] != null) index = closerValIndex(acArr,ac);

			return condition.getSolvedTriangles()[index];
		    		
	}
	
	private String type() {
		return ((TriangleConditionObserver)combo.getSelectedItem()).getType();
	}
	
	/**
	 * Returns the index of the entry closest to val; on a tie the lower index is kept.
	 */
	private int closerValIndex(BigDecimal[] arr, BigDecimal val) {
		int index = 0;
		for (int i = 1; i < arr.length; i++) 
			if (MathUtil.absDiff(arr[i], val).
					compareTo(MathUtil.absDiff(arr[index], val)) < 0)
				index = i;
		return index;
	}
	
	
	

	
	/**
	 * restores focus to main panel after SSS or other condition is selected
	 */
	private void adjustFocus() {

		 upper.grabFocus();
	}

	
	/**
	 * Defines the panel which displays the remaining laterals and angles of triangle ABC
	 */
	private void defineLowerLeft() {

		lowerLeft = new JPanel();

		lowerLeft.setLayout(new FlowLayout(FlowLayout.LEFT));

		lowerLeft.setBackground(TriangleApplet.DATA_AREA_BGRND);
		
		Border border = GuiUtil.createBlueTitledBorder("Triangle ABC's Remaining Sides And Angles", getFont());
		
		lowerLeft.setBorder(border);

		computedValsPanel = new JPanel();

		computedValsPanel.setBackground(TriangleApplet.DATA_AREA_BGRND);
		
		computedValsPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		

		initializeChoicesPanel(computedValsPanel, computedLabels, 
				               computedValue, false);
		
		for (int i = 0; i < computedValue.length; i++) {
		   computedValue[i].getTextField(this).setForeground(TriangleApplet.STATUS_FONT_COLOR); 
		   computedValue[i].getTextField(this).setFont(GuiUtil.makeBoldFont(applet.getFont()));
		}
		
		lowerLeft.add(computedValsPanel);

	}
	

	/**
	 * Defines the panel which displays the remaining laterals and angles of triangle DEF
	 */
	private void defineLowerRight() {

		lowerRight = new JPanel();

		lowerRight.setLayout(new FlowLayout(FlowLayout.LEFT));

		lowerRight.setBackground(TriangleApplet.DATA_AREA_BGRND);
		
		Border border = GuiUtil.createBlueTitledBorder("Triangle DEF's Remaining Sides And Angles", getFont());
		
		lowerRight.setBorder(border);

		computedValsPanel2 = new JPanel();

		computedValsPanel2.setBackground(TriangleApplet.DATA_AREA_BGRND);
		
		computedValsPanel2.setLayout(new FlowLayout(FlowLayout.LEFT));
		

		initializeChoicesPanel(computedValsPanel2, computedLabels2, 
				               computedValue2, false);
		
		for (int i = 0; i < computedValue2.length; i++) {
		   computedValue2[i].getTextField(this).setForeground(TriangleApplet.STATUS_FONT_COLOR); 
		   computedValue2[i].getTextField(this).setFont(GuiUtil.makeBoldFont(applet.getFont()));
		}
		
		lowerRight.setVisible(false);
		
		lowerRight.add(computedValsPanel2, BorderLayout.CENTER);

	}
	
	/**
	 * Returns the last whitespace-separated token of the label, which serves as the key
	 * of a lateral or angle value
	 * @param label
	 * @return the last token, or null if the label has none
	 */
	public static String extractKey(String label) {
		
		// Splits on whitespace, so "Side AC" gives "AC"; a blank label gives null.
		StringTokenizer st = new StringTokenizer(label);
		String next = null;
		
		while(st.hasMoreTokens())
		     next = st.nextToken(); 
		return next;       

	}
	
   /**
    * Initializes the label and text field for use in collecting laterals and angles 
    * from the user and displaying the results to the user
    * @param p the panel
    * @param labels the label for the current field
    * @param fields the current field
    * @param editable whether the field is being set for display (not editable) or entry
    * 
    */
	  void initializeChoicesPanel(JPanel p, JLabel[] labels, 
                  Value[] fields, boolean editable) { 

		// Adds every label/field pair in the arrays.
		for (int i = 0; i < labels.length; i++) { 
			  p.add(labels[i]);
			  
			  p.add(fields[i].getTextField(this));
			  fields[i].setEditable(editable);
			  if (!editable)
			      fields[i].setBackground(TriangleApplet.NON_EDITABLE_BGRND);
			  else fields[i].setBackground(Color.WHITE);		
		}

	}
	
	TriangleControlPanel(TriangleApplet applet) {

		this.applet = applet;
		
		setBackground(TriangleApplet.DATA_AREA_BGRND);

		// set initial prompts and white backgrounds
		initializeTextFields();
		
	
		defineUpper();
		defineMiddle(); // split selection of triangle condition and its modification of data 
		
		setLayout(new BorderLayout(15, 10));
		add(middle, BorderLayout.CENTER);

		// set to blank
		for (int i = 0; i < initialChoicesLabels.length; i++) { 
			  // Only the three entry fields are blanked.
			  initialChoices[i].setVal(" "); 
		}
		
		// Index 0 is the neutral entry, so no condition is active at start.
		combo.setSelectedIndex(FIRST_SELECTION_POSITION);
 		statusLabel.setText(" "); 
			  
	}
	
	/**
	 * Sets up an area in the middle of the applet where the conditions choice menu, and
	 * the laterals and angles are displayed
	 */
	private void defineMiddle() {

		middle = new JPanel();
		
		middle.setLayout(new GridLayout(1,1,4,4));
		
		middle.setBackground(TriangleApplet.DATA_INPUT_BGRND);
		// The lower panels must be built before resetAll is used, since it touches
		// computedValsPanel, computedValsPanel2 and lowerRight.
		defineUpperLeft();
		defineLowerLeft();
		defineLowerRight();
		
		middle.add(upperLeft);
		JPanel temp = new JPanel(new GridLayout(1,2,4,4));
		temp.setBackground(TriangleApplet.DATA_AREA_BGRND);
		temp.add(lowerLeft);
		temp.add(lowerRight);
		middle.add(temp);

	}

	/**
	 * This method does nothing; the class does not implement ItemListener, so nothing calls it as
	 * a listener here.
	 */
	public void itemStateChanged(ItemEvent evt) { 
		
	}

}
