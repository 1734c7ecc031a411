/*
 * Shows the simulator's results as a read-only JTable. TreeToTableModel stores no data and asks
 * the Simulator on every call: it gives one row per outcome, plus a leading outcome-number column
 * and one column per event. Callers refire structure or data through this class when events or
 * outcomes change. toDataSetInfo and setDataSet export the same cells.
 */
package Sim;

import Spreadsheet.DataSheetModel;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/*
 * Table view of the simulator's outcomes: the first column numbers the
 * outcomes, the remaining columns hold one event each. The column structure
 * follows the expansion state of the simulator's tree.
 */ 
public class SimTable extends JTable {

	Simulator sim;
	TreeToTableModel model;
	DefaultTableCellRenderer centerRenderer;

	public SimTable(Simulator s) {
		super();
		sim = s;
		model = new TreeToTableModel(sim);
		super.setModel(model);
		centerRenderer = new DefaultTableCellRenderer();
		centerRenderer.setHorizontalAlignment(JLabel.CENTER);
		setColumnWidths();
	}
	
	public void fireTableStructureChanged() {
		model.fireTableStructureChanged();
		setColumnWidths();
	}
	
	public void fireTableDataChanged() {
		model.fireTableDataChanged();
	}
	
	/**
	 * One centered renderer serves every cell, whatever the class of its value.
	 */
	public TableCellRenderer getCellRenderer(int r, int c) {
		return centerRenderer;
	}
	
	/**
	 * JTable rebuilds its columns on each structure change and drops these settings, so
	 * fireTableStructureChanged reapplies them. Column 0 always exists because the model counts
	 * events plus one.
	 */
	public void setColumnWidths() {
		getColumnModel().getColumn(0).setWidth(72);
		getColumnModel().getColumn(0).setMaxWidth(72);
		getColumnModel().getColumn(0).setResizable(false);
	}
	
	/*
	 * Builds the data set header: a line of column types (d, i or s, taken
	 * from the first row) followed by a line of column names.
	 */
	public String toDataSetInfo() {
		String eol = "\n", tab = "\t", data = "";
		Object outcome;
		int c = model.getColumnCount(), r = model.getRowCount();
		for (int i=0; i<c; i++) {
			// Types come from row 0 only. Column 0 holds a String, so the i == 0 test marks it
			// integer. A Double gives d, an Integer gives i and anything else gives s, for example
			// "i d s".
			outcome = model.getValueAt(0,i);
			if (outcome instanceof Double)
				data += "d";
			else if (outcome instanceof Integer || i == 0)
				data += "i";
			else
				data += "s";
			if (i+1 < c) data += " ";
		}
		data += eol;
		for (int i=0; i<c; i++)
			data += model.getColumnName(i) + (i+1<c? tab : eol);
		return data;
	}
	
	public void setDataSet(DataSheetModel dsm) {
		int c = model.getColumnCount(), r = model.getRowCount();
		
		Object v;
		for (int i=r-1; i>=0; i--) for (int j=0; j<c; j++) {
			v = model.getValueAt(i, j);
			// Null cells are skipped, and each value is stored by its toString at the same row and
			// column.
			if (v != null) dsm.setValueAt(v.toString(), i, j, true);
		}
	}

	public class TreeToTableModel extends AbstractTableModel {
		JTree tree;
		Simulator sim;

		public TreeToTableModel(Simulator sim) {

			tree = sim.getTree();
			this.sim = sim;
			tree.addTreeExpansionListener(new TreeExpansionListener() {

				public void treeExpanded(TreeExpansionEvent event) {
					// This resolves to the model's own inherited method, so tree events rebuild
					// columns without going through SimTable's width-setting wrapper.
					fireTableStructureChanged();
				}

				public void treeCollapsed(TreeExpansionEvent event) {
					fireTableStructureChanged();
				}
			});
		}

		public int getColumnCount() {
			return sim.getEventCount() + 1;
		}

		public String getColumnName(int col) {
			if (col == 0) return "Outcome #";
			return sim.getEventName(col - 1);		
		}

		public int getRowCount() {
			return sim.getOutcomeCount();
		}

		public Object getValueAt(int row, int column) {
			if (column == 0)
				return Integer.toString(row + 1);
			else
				return sim.getOutcome(row, column - 1);
		}

		public boolean isCellEditable(int row, int column) { return false; }
	}
	
}
