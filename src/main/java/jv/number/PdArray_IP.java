package jv.number;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.objectGui.PsSlotLayout;
import jv.objectGui.PsToolbarItem;
import jv.vecmath.P_Vector;
import jv.vecmath.PdVector;

/**
* Class PdArray_IP manages a panel display for an array of PdVector (double coordinates).
*/
public class PdArray_IP extends PsPanel	implements	ActionListener,
													AdjustmentListener,
													ItemListener {

// Instance variables
	/**
	* Reference to the vertex maintaining array.
	*/
	protected PdVector		m_vector[];

	/**
	* Scrollbar to select the index of the first shown vector.
	*/
	protected Scrollbar	m_scroll;	

 	/**
	* Sub panel to display the coordinates.
	*/
	protected Panel		m_coordPanel;

// Internal UI components
 	/**
	* Sub panel to display various configuration functions.
	*/
	protected Panel		m_configPanel;

	/**
	* Text fields for defining coordinates of vectors and their number.
	*/
	protected TextField	m_text[][];

	/**
	* Config Buttons to call further routines and setups.
	*/
	protected PsToolbarItem	m_toolItem[];

	/**
	* Labels for header.
	*/
	protected Label		m_headerLabel[];

	/**
	* Labels for numbering the vectors.
	*/
	protected Checkbox		m_indexLabel[];

//______________________________________________________________________________
// Internal state parameters
	/**
	* Index of first shown vector.
	*/
	protected int 			m_index= 0;

	/**
	* Current dimension of shown vectors.
	*/
	protected int 			m_shownDim= -1;

	/**
	* Current number of shown vectors.
	*/
	protected int 			m_shownVectors= -1;

	/**
	* Maximal number of visible dimensions.
	*/
	protected int 			m_maxVisibleDim= 5;

	/**
	* Maximal number of visible vectors.
	*/
	protected int 			m_maxVisibleVectors= 5;

//______________________________________________________________________________
	/**
	* Change the header text of the coordinate panel.
	* @param str String[] Array of labels to be assigned to each row.
	*/
	public void setHeader(String str[]) {
		if(str == null) {
			PsDebug.warning("missing header labels");
			return;
		}
		// Only the visible columns are labelled, so str must hold at least m_shownDim entries.
		for(int j= 0; j<m_shownDim; j++)
			m_headerLabel[j].setText(str[j]);
	}

	/**
	* Listen to AdjusmentEvent and react, if scrollbar index is changed.
	* @param event AdjustmentEvent The event causing this method call.
	*/
	public void adjustmentValueChanged(AdjustmentEvent event) {
		if(event.getSource() == m_scroll) {
			// An unchanged value returns early, so the text fields are not refilled for nothing.
			if(m_index == m_scroll.getValue()) 
				return;
			// Change index assigned to top vector and update coords.
			m_index= m_scroll.getValue();
			// The scrollbar value is the index of the first row, so the visible rows show vectors
			// m_index to m_index+m_shownVectors-1.
			updateContent();
		}
	}

//______________________________________________________________________________
	/**
	* Create an info panel to be assigned to a vector.
	* @param maxVectors Int Number of rows to display.
	* @param maxDim Int Number of columns to display.
	*/
	public PdArray_IP(int maxVectors, int maxDim) {
		super();
		// These limits fix the number of checkboxes, toolbar items and text rows created in init
		// and setNumOfEntries.
		m_maxVisibleVectors= maxVectors;
		m_maxVisibleDim= maxDim;

		// Call init only for highest method.
		// Used to avoid repeating init calls when calling init of base
		// classes from derived classes.
		if(getClass() == PdArray_IP.class)
			init();
	}

//______________________________________________________________________________
	/**
	* Listen to item event from checkbox to set the tag of the vector.
	* @param event ItemEvent Event causing this method call.
	*/
	public void itemStateChanged(ItemEvent event) {
		Object source= event.getSource();
		// Check which index has changed.
		P_Vector v;
		// Only the shown rows are searched; checkboxes of blank rows change no vector.
		for(int i= 0; i < m_shownVectors; i++) {
			if(source == m_indexLabel[i]) {
				// Row i shows vector i+m_index, so the checkbox toggles tag 1 of that vector.
				v= m_vector[i+m_index];
				if(m_indexLabel[i].getState())
					v.setTag(1);
				else
					v.clearTag(1);
				// The parent is notified after the tag change so other views can refresh.
				if(m_parent != null)
					m_parent.update(this);
				else
					PsDebug.warning("missing parent");
				return;
			}	
		}
	}

	/**
	* Assign the array of vectors to be displayed.
	* @param vector PdVector[] The vectors to be displayed.
	*/
	public void setVector(PdVector vector[], String str[],
									int numEntries,
									int numDim) {
		// A dimension below 1 falls back to the maximal visible dimension.
		if(numDim < 1)
			numDim= m_maxVisibleDim;

		if(str == null || vector == null) {
			PsDebug.warning("missing or empty argument");
			return;
		}

		// The array is kept as given, so text edits and tag changes go into the caller's vectors.
		m_vector= vector;

		// Assign length of vector and layout of vector panel.
		boolean ok= setNumOfEntries(numEntries, numDim);
		if(!ok) {
			PsDebug.error("invalid length", this);
			return;
		}

		// Check index value
		if(m_index >= numEntries-m_shownVectors)
			m_index= Math.max(0, numEntries-m_shownVectors);
			
		// Initialize scrollbar.
		m_scroll.setValues(m_index, 1, 0, Math.max(0, numEntries-m_shownVectors+1));
		// Add coordinate labels.
		for(int j= 0; j<m_shownDim; j++)
			PsPanel.setText(m_headerLabel[j], str[j]);
		updateContent();
	}

//______________________________________________________________________________
	/**
	* Set the parent of the info panel.
	* @param parent PsObject The parent of the info panel. 
	*/
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
	}

//______________________________________________________________________________
	/**
	* Fill array of text fields according to the entries of the vectors.
	* @param labels TextField[][] The array of text fields to be filled.
	* @param maxEntries int The number of rows of text fields.
	* @param maxDim int The number of columns of text fields.
	* @param vec PdVector[] The vectors.
	* @param startEntry int Starting index.
	* @param startDim int Starting component of each vector.
	* @param numEntries int The number of entries.
	*/
	protected static void fillTable(TextField[][] labels, int maxEntries, int maxDim,
								PdVector[] vec, int startEntry, int startDim, int numEntries) {
		// Fills rows from vector startEntry on. Rows up to maxEntries that have no vector are
		// blanked, so the whole table shows the current page.
		int i;
		int j, j0;
		int num;
		num= 0;
		j0= 0;
		if(vec != null) {
			// A null array shows no rows at all; otherwise at most maxEntries rows are shown.
			num= Math.min(maxEntries, numEntries);
		}

		for(i= 0; i<num; i++) {
			// If this vector is null, j0 keeps the width of the previous row; if the first row is
			// null it stays 0 and the row is cleared.
			if(vec[i+startEntry] != null)
				j0= Math.min(maxDim, vec[i+startEntry].getSize());

			for(j= 0; j<j0; j++) {
					// Reads m_data directly, so startDim plus the visible width must lie within
					// the vector's data.
					PsPanel.setText(labels[i][j], String.valueOf(vec[i+startEntry].m_data[j+startDim]));
			}
			// Delete entry if there is none.
			for(;j<maxDim; j++) {
				PsPanel.setText(labels[i][j], "");
			}
		}
		// Clear empty labels.
		for(i=num; i<maxEntries; i++) {
			// Trailing rows are cleared only from column j0 on, so columns below the last row's
			// width keep their old text.
			for(j= j0; j<maxDim; j++)
				PsPanel.setText(labels[i][j], "");
		}
	}

	/**
	* Update vector labels.
	*/
	private void updateContent() {
		// Checkboxes for rows beyond the shown vectors are blanked and unchecked.
		for(int i= Math.max(0, m_shownVectors); i<m_maxVisibleVectors; i++) {
			PsPanel.setLabel(m_indexLabel[i], "");
			PsPanel.setState(m_indexLabel[i], false);
		}

		// Fill rows with values if the vector data is available.
		if(m_vector == null || m_vector.length < m_shownVectors + m_index)
			return;

		for(int i= 0; i<m_shownVectors; i++) {
			PsPanel.setLabel(m_indexLabel[i], String.valueOf(i+m_index));
			// The checkbox state mirrors tag 1 of each shown vector.
			PsPanel.setState(m_indexLabel[i], m_vector[i+m_index].hasTag(1));
		}
		// Passing m_maxVisibleVectors as the row count makes fillTable clear the rows below the
		// shown vectors.
		fillTable(m_text, m_maxVisibleVectors, m_shownDim, m_vector, m_index, 0, m_shownVectors);
	}

//______________________________________________________________________________
	/**
	* Update vector when coordinates in text field have been modified.
	* @param event ActionEvent Event causing this method call.
	*/
	public void actionPerformed(ActionEvent event) {
		PdVector v;
		Object source= event.getSource();

		for(int i= 0; i < m_shownVectors; i++) {
			// Row i shows vector i+m_index, the same mapping used by updateContent.
			v= m_vector[i+m_index];
			// Match source with updated fields.
			for(int j= 0; j<m_shownDim; j++) {
				if(source == m_text[i][j]) {
					// Editing a field beyond the vector's size grows the vector to j+1 entries
					// before writing.
					if(j >= v.getSize()) {
						v.setSize(j+1);
						PsDebug.warning("empty field edited, j=" + j);
					}
					try{
						// A parse error restores the field from the vector and returns without
						// notifying the parent.
						double value= Double.parseDouble(m_text[i][j].getText());
						// Writes m_data directly, without any change notification from the
						// vector, so the parent update below is the only signal.
						v.m_data[j]= value;
					}
					catch(NumberFormatException e){
						PsDebug.warning("wrong format = " + m_text[i][j].getText());
						PsPanel.setText(m_text[i][j], String.valueOf(v.getEntry(j)));
						return;
					}
					// Notify parent of change, if any.
					if(m_parent != null)
						m_parent.update(this);
					return;
				}	
			}
			// Listen to options event and react with expanding panel .
			if(source == m_toolItem[i]) {
				P_Vector_CP cp= new P_Vector_CP(v);
				cp.setVisible(true);
				// The parent is notified only when the configuration panel ends with user action
				// 4, and m_parent must not be null then.
				if(cp.getUserAction() == 4) {
					m_parent.update(this);
				}
				return;
			}
		}
	}

//______________________________________________________________________________
	/**
	* Update various aspects of the vector maintaining related panel.
	* @param event Object Geometry or observed source of the update event.
	*/
	public boolean update(Object event) {
		// Check if panel is assigned to a vector
		if(m_parent == null) {
			PsDebug.warning("missing parent");
			// Returns true even without a parent, so callers see no failure.
			return true;
		}
		// Check the source of event triggering this update.
		if(event == m_parent) {
			// Only an update coming from the parent refreshes the table; other events go to the
			// base class.
			updateContent();
			return true;
		} else
			return super.update(event);
	}

	/**
	* Assign the length of the vector and the layout of the vector panel.
	* @param numEntries int Length of the vector.
	*/
	public boolean setNumOfEntries(int numEntries, int numDim) {
		// A negative count falls back to the maximal number of visible vectors.
		if(numEntries < 0)
			numEntries= m_maxVisibleVectors;
		if(numDim < 1)
			numDim= m_maxVisibleDim;

		// Layout is rebuilt only when the clamped row count or column count changes.
		if(m_shownDim == Math.min(m_maxVisibleDim, numDim) && m_shownVectors == Math.min(m_maxVisibleVectors, numEntries))
			return true;

		if(numDim > m_maxVisibleDim) {
		}

		// Assign new parameters.
		m_coordPanel.removeAll();
		m_shownVectors= Math.min(m_maxVisibleVectors, numEntries);
		m_shownDim= Math.min(m_maxVisibleDim, numDim);

		// Assign the vector panel.
		m_coordPanel.setLayout(new GridLayout(m_maxVisibleVectors+1, m_shownDim));

		// Add coordinate labels.
		m_headerLabel= new Label[m_shownDim];
		for(int j= 0; j<m_shownDim; j++) {
			m_headerLabel[j]= new Label("", Label.CENTER);
			m_coordPanel.add(m_headerLabel[j]);
		}

		//  Create editable text fields.
		m_text= new TextField[m_maxVisibleVectors][];
		for(int i= 0; i<m_maxVisibleVectors; i++) {
			m_text[i]= new TextField[m_shownDim];
			for(int j= 0; j<m_shownDim; j++) {
				m_text[i][j]= new TextField(10);
				m_text[i][j].addActionListener(this);
				m_coordPanel.add(m_text[i][j]);
			}
		}
		m_coordPanel.validate();

		// The toolbar column is rebuilt with the table so it keeps the same row count.
		m_configPanel.removeAll();
		m_configPanel.setLayout(new GridLayout(m_maxVisibleVectors+1,1));
		// A blank label fills the header row so toolbar items line up with the table rows.
		m_configPanel.add(new Label(""));
		// create toolbar
		m_toolItem= new PsToolbarItem[m_maxVisibleVectors];
		for(int i= 0; i<m_maxVisibleVectors; i++) {
			m_toolItem[i]= new PsToolbarItem(43);
			m_toolItem[i].addActionListener(this);
			m_toolItem[i].setChoice("Open configuration panel");
			m_configPanel.add(m_toolItem[i]);
		}
		m_configPanel.validate();

		return true;
	}

//______________________________________________________________________________

	/**
	* Initialize the info panel to display vectors.
	*/
	public void init() {
		super.init();

		setLayout(new PsSlotLayout(5));

		// Add scrollbar panel to select index of first vector shown.
		Panel northPanel= new Panel(new BorderLayout());
		add("1", northPanel);
		northPanel.add(new Label(PsConfig.getMessage(24120), Label.CENTER), 
						BorderLayout.NORTH);
		m_scroll= new Scrollbar(Scrollbar.VERTICAL);
		m_scroll.addAdjustmentListener(this);
		northPanel.add(m_scroll, BorderLayout.WEST);
		// Add panel to select index of each vector shown.
		PsPanel indexPanel= new PsPanel(new GridLayout(m_maxVisibleVectors, 1));
		indexPanel.setInsetSize(4);
		// One checkbox per possible row; later changes to m_maxVisibleVectors are not reflected
		// here.
		m_indexLabel= new Checkbox[m_maxVisibleVectors];
		for(int i= 0; i<m_maxVisibleVectors; i++) {
			m_indexLabel[i]= new Checkbox(String.valueOf(i));
			m_indexLabel[i].addItemListener(this);
			indexPanel.add(m_indexLabel[i]);
		}
		northPanel.add(indexPanel, BorderLayout.CENTER);

		// Add panel to display a coordinate table of values.
		Panel centerPanel= new PsPanel(new BorderLayout());
		add("4", centerPanel);
		m_coordPanel= new Panel();
		centerPanel.add(m_coordPanel, BorderLayout.CENTER);
		m_configPanel= new Panel();
		centerPanel.add(m_configPanel, BorderLayout.EAST);
	}
}
