package Spreadsheet;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**	This class creates a ColumnDialog for 
Choosing either a column or several columns. 
The dialog has a customized title, items, and 
ListSelectionModel. 
<br>
	If boolean multSelection is true, there can be 
multiple selection in terms of columns.
Use method, isSelectionOK() and getSelectedIndex(), 
to get the information of selection. */

public class ColumnDialog {
	
	/** for methods getSelectedIndex() and getSelectedIndices() */
	private int selectedIndex=-1;	
	private JFrame frame;
	private JList list;
	private int ok=-1;				//result of the confirm dialog
	private String title;			//title for the dialog 
	private String[] item;
	private DefaultListSelectionModel model;
	private EtchedBorder eb;
	private TitledBorder tb;
	private Box box;
	private JScrollPane pane;
	private JButton okButton;
    private JList itemList;
	/**
	 * Defaults to {-1}, not an empty array, so callers can tell that nothing was confirmed.
	 */
	private int[] selectedIndices = {-1};
	/**	Constructor
	@param frame	
		the framework pausing the flow of execution 
		and appearing before the dialog 
	@param borderTitle	title for the Border
	@param item		String[] for items to be chosen
	@param multSelection
		whether choose mutiple items or not
	<b>Comments:</b>
		1. calling this.isSelectionOK(), this.getSelectedIndex() to 
		obtain the button is pressed and the
		selected index;
		<p>2. calling this.getSelectedIndices() to obtain an array of 
		selected indices for multiple choices.
	*/
	public ColumnDialog(JFrame frame, String borderTitle,
		String[]item, boolean multSelection){
		this(frame, borderTitle, item, multSelection, 
			"Choose Column");
	}//End Constructor
	
	public ColumnDialog(JFrame frame, String borderTitle,
		String[]item, boolean multSelection,
		String title){
		this(frame, borderTitle, item, multSelection,
			title, false);
	}//End Constructor
	
	/**	Constructor, more option: wrapCol
	@param wrapCol	
		true for columns being wrapped first
	*/
	public ColumnDialog(JFrame frame, String borderTitle,
		String[]item, boolean multSelection,
		String title, boolean wrapCol){
		this.title = title;
		this.frame = frame;
		this.item =item;
		// The selection mode decides whether the result is read later from selectedIndices or from
		// selectedIndex.
		model= new DefaultListSelectionModel();
		if (multSelection == true)
			model.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		else
			model.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			
		//border title
		eb=new EtchedBorder(EtchedBorder.RAISED);
		tb=new TitledBorder(eb,borderTitle);
		tb.setTitleColor(Color.blue);
		
		//initial selection
		list=new JList(item);
		list.setSelectionModel(model);
		// The first item starts selected, so pressing OK without a choice returns index 0.
		list.setSelectedIndex(0);
		list.setBorder(tb);
		
		// set wrap columns
		if( wrapCol){
			list.setLayoutOrientation(JList.VERTICAL_WRAP);
			// use the widest item as the cell template
			int widestIndex=0;
			int widestLength=0;
			for( int i=0; i<item.length; ++i){
				if( item[i].length() > widestLength ){
					widestLength = item[i].length();
					widestIndex = i;
				}
			}
			list.setPrototypeCellValue(item[widestIndex]);
			// A visible row count of -1 lets VERTICAL_WRAP fill the available height before
			// starting a new column.
			list.setVisibleRowCount(-1);
		}
		else{		// no wrap: one column
			//set the cell width to be 80
			list.setFixedCellWidth(80);
			list.setVisibleRowCount(8);
		}

		//JScrollPane
		pane=new JScrollPane( list);
		if( wrapCol){
			pane.setPreferredSize(new Dimension(600,400));
		}
		
		JPanel paneWithMessage = new JPanel(new BorderLayout());
		paneWithMessage.add(pane, BorderLayout.CENTER);
		if(multSelection){
			paneWithMessage.add(new JLabel("Use shift/cmd/opt to select mult. columns."),
				BorderLayout.SOUTH);
		}

		// showConfirmDialog is modal, so the constructor returns only after the user closes the
		// dialog. All results are ready once the object exists.
		ok = JOptionPane.showConfirmDialog(frame, //frame for parent
		paneWithMessage,		//object embedded: e.g., scrollPane, JPanel etc...
		this.title,		//title for the dialog
		JOptionPane.OK_CANCEL_OPTION,//option type
		JOptionPane.PLAIN_MESSAGE,
		null	// icon
		);
	
		// Only the getter for the chosen mode is filled in. After a cancel, selectedIndex stays -1
		// and selectedIndices stays {-1}.
		if(ok == JOptionPane.OK_OPTION){
			if (multSelection == true){
				selectedIndices = list.getSelectedIndices();	// remember the selection
			}
			else{
				selectedIndex = list.getSelectedIndex();	// remember the selection
			}
		}		
	}//End Constructor
	
	/**	return the selected index; to be used when boolean multSelection 
	is false. */
	public int getSelectedIndex(){
		return selectedIndex;
	}//End getSelectedIndex()

	/**	 used when multiple selection is true; */
	public int[] getSelectedIndices(){
		return selectedIndices;
	}//End getSelectedIndices()
	
	
	/**	get the selection type */
	public boolean isSelectionOK(){
		if( ok == JOptionPane.OK_OPTION)
			return true;
		else
			return false;
	}//End isSelectionOK()

}// End ColumnDialog
