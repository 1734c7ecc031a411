package Spreadsheet;

import java.awt.Color;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.util.StringTokenizer;

import javax.jnlp.ClipboardService;
import javax.jnlp.ServiceManager;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class DataTable extends JScrollPane implements ClipboardOwner {
	JTable tableView;
	JTable rowHeaderTable;
	DataSheetModel dsm;
	private String copyData=null;
	private int copyrow, copycol;

	public class MyTable extends JTable {
		public MyTable(TableModel tm) {
			super(tm);
		}

		/**
		 * In excel mode every cell shares the model's single editor instead of the per-class
		 * default.
		 */
		public TableCellEditor getCellEditor(int row, int col) {
			if (dsm.excel)
				return dsm.myCellEditor;
			else
				return super.getCellEditor(row, col);
		}

		public TableCellRenderer getCellRenderer(int row, int column) {
			return dsm.getCellRenderer(row, column);
		}

		/**
		 * Editability is one flag for the whole sheet; row and column are ignored.
		 */
		public boolean isCellEditable(int i, int j) {
			return dsm.getEditable();
		}
	}

	public DataTable(DataSheetModel datasheetmodel) {
		dsm = datasheetmodel;

		tableView = new MyTable(dsm);
		tableView.setColumnSelectionAllowed(true);
		tableView.setCellSelectionEnabled(true);
		tableView.setRowSelectionAllowed(true);
		tableView.setGridColor(Color.lightGray);
		tableView.setShowGrid(true);
		tableView.getTableHeader().setReorderingAllowed(false);
		tableView.getTableHeader().setDefaultRenderer(new MyColumnHeaderRenderer());
		tableView.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		addRowHeader();
		setDefaultColumnWidths();
		setViewportView(tableView);

		// tell the DataSheetModel about this table
		dsm.setTable(tableView);
		dsm.recalc();
	}

	public DataTable() {
		// Default sheet is 40 rows by 8 columns, made editable after construction.
		this(new DataSheetModel(40, 8, false));
		dsm.setEditable(true);
	}

	public JTable getTable() {
		return tableView;
	}

	public void setDefaultColumnWidths() {
		// Widths apply only to columns that have an entry in colWidth; extra columns keep the
		// default width.
		if (dsm.colWidth == null) return;
		for (int i = dsm.getColumnCount() - 1; i >= 0; i--)
			if (i < dsm.colWidth.length)
				tableView.getColumn(dsm.getColumnName(i)).setPreferredWidth(dsm.colWidth[i]);
	}

	public int getSelectedColumn() {
		return tableView.getSelectedColumn();
	}

	public int[] getSelectedColumns() {
		return tableView.getSelectedColumns();
	}

	public int[] getSelectedRows() {
		return tableView.getSelectedRows();
	}

	public void setSelectedColumn(int i) {
		tableView.setColumnSelectionInterval(i, i);
	}

	public DataSheetModel getDataSheetModel() {
		return dsm;
	}

	public void addRowHeader() {
		TableModel rowHeaderModel = new AbstractTableModel() {
			public int getRowCount() {
				return dsm.getRowCount();
			}

			public int getColumnCount() {
				return 1;
			}

			public Object getValueAt(int row, int column) {
				return String.valueOf(row + 1);
			}
		};

		rowHeaderTable = new JTable(rowHeaderModel);
		DefaultTableCellRenderer renderer = new DefaultTableCellRenderer() {

			public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus,
				int row, int column) {
				setForeground(DataTable.this.tableView.getTableHeader().getForeground());
				setBackground(DataTable.this.tableView.getTableHeader().getBackground());
				setFont(DataTable.this.tableView.getTableHeader().getFont());
				setHorizontalAlignment(SwingConstants.CENTER);
				setText((value == null) ? "" : value.toString());
				setBorder(UIManager.getBorder("TableHeader.cellBorder"));
				return this;
			}
		};
		rowHeaderTable.getColumn(rowHeaderTable.getColumnName(0)).setCellRenderer(renderer);
		rowHeaderTable.getColumn(rowHeaderTable.getColumnName(0)).setPreferredWidth(40);
		renderer.setText("1");
		rowHeaderTable.setPreferredScrollableViewportSize(
			rowHeaderTable.getPreferredSize());
		// The renderer is given sample text "1" so its preferred height can set the row height;
		// both tables get the same height so header rows stay aligned with data rows.
		rowHeaderTable.setRowHeight(renderer.getPreferredSize().height);
		tableView.setRowHeight(renderer.getPreferredSize().height);
		setRowHeaderView(rowHeaderTable);
	}

	public class MyColumnHeaderRenderer extends DefaultTableCellRenderer {
		/**
		 * Returns the table header cell component.
		 * <P>Uses the <code>TableHeader.cellBorder</code>
		 * defined in the defaults table.
		 * The renderer uses the table header's font and color,
		 * prefixes the column reference when the table is editable,
		 * and centers the text.
		 * @param table     the <code>JTable</code>
		 * @param value     the value to assign to the header cell
		 * @param isSelected is header cell selected
		 * @param hasFocus  does header cell have focus
		 * @param row       row of the header cell
		 * @param column    column of the header cell
		 * @return the table header cell
		 */
		public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus,
			int row, int column) {
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			// Cell (0,0) stands in for the sheet's editable flag. The column reference is prefixed
			// only when it differs from the header text, so a default name is not shown twice.
			if (table.getModel().isCellEditable(0, 0)) {
				String colRef = dsm.getColumnRef(column);
				if (!colRef.equals(getText()))
					setText(colRef + ": " + getText());
			}
			setForeground(tableView.getTableHeader().getForeground());
			setBackground(tableView.getTableHeader().getBackground());
			setFont(tableView.getTableHeader().getFont());
			setHorizontalAlignment(SwingConstants.CENTER);
			setBorder(UIManager.getBorder("TableHeader.cellBorder"));
			return this;
		}
	}

	/**
	 * The selection is copied before it is cleared, since clear() writes "" into every selected
	 * cell.
	 */
	public void cut() {
		copy();
		clear();
	}

	public void clear() {
		int[] ic = tableView.getSelectedColumns();
		int[] ir = tableView.getSelectedRows();
		for (int i = 0; i < ir.length; i++) {
			for (int j = 0; j < ic.length; j++)
				dsm.setValueAt("", ir[i], ic[j]);
		}
	}

	public void copy() {
		int[] ic = tableView.getSelectedColumns();
		int[] ir = tableView.getSelectedRows();
		String s = "";

		for (int i = 0; i < ir.length; i++) {
			for (int j = 0; j < ic.length; j++) {

				// Null cells are written as "." so paste() can tell them apart from real text;
				// every cell ends in a tab except the last in a row, which ends in a newline.
				Object v = dsm.getValueAt(ir[i], ic[j], true);
				if (v == null) v = ".";
				s = s.concat(v.toString() + (j < ic.length - 1 ? "\t" : "\n"));
			}
		}
		StringSelection copyText = new StringSelection(s);
		ClipboardService cs = null;
		try {
			cs = (ClipboardService) ServiceManager.lookup("javax.jnlp.ClipboardService");
			cs.setContents(copyText);
			// The copied text and its top-left cell are recorded for paste() to offset references.
			copyData = s;
			// With an empty selection ir[0] throws after setContents, landing in the catch with cs
			// set, so no fallback runs.
			copyrow = ir[0];
			copycol = ic[0];
		} catch (Exception e) {
			// The fallback runs only when the service lookup itself failed; a failure after lookup
			// is silently dropped.
			if (cs == null) {
				// no JNLP clipboard service, use the system clipboard
				Clipboard clipboard = null;
				try {
					clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
				} catch (Exception e1) {
					JOptionPane.showMessageDialog(null, "Error: clipboard data is not accessable.", "alert", JOptionPane.ERROR_MESSAGE);
				}
				if (clipboard != null) {
					try {
						clipboard.setContents(copyText, this);
						copyData = s;
						copyrow = ir[0];
						copycol = ic[0];
					} catch (Exception e2) {
						JOptionPane.showMessageDialog(null, "Error: clipboard data is not accessable", "alert", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		}
	}

	public void paste() {
		Transferable clipData = null;
		String pasteText = null;
		try {
			ClipboardService cs = (ClipboardService) ServiceManager.lookup("javax.jnlp.ClipboardService");
			clipData = cs.getContents();
			if (clipData != null && clipData.isDataFlavorSupported(DataFlavor.stringFlavor))
				pasteText = (String) clipData.getTransferData(DataFlavor.stringFlavor);
		} catch (Exception e) {
			// fall back to the system clipboard below
		}
		// The system clipboard is tried only when the JNLP service gave no Transferable at all; if
		// it returned one without string data, pasteText stays null and nothing is pasted.
		if (clipData == null) {
			Clipboard clipboard = null;
			try {
				clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			} catch (Exception e) {
				JOptionPane.showMessageDialog(null, "Error: clipboard data is not accessable.", "alert", JOptionPane.ERROR_MESSAGE);
			}
			if (clipboard != null) {
				try {
					clipData = clipboard.getContents(clipboard);
					if (clipData != null && clipData.isDataFlavorSupported(DataFlavor.stringFlavor))
						pasteText = (String) clipData.getTransferData(DataFlavor.stringFlavor);
				} catch (Exception e) {
					JOptionPane.showMessageDialog(null, "Error: clipboard data is not valid", "alert", JOptionPane.ERROR_MESSAGE);
				}
			}
		}

		if (pasteText != null) {
			if (copyData != null) {
				if (pasteText.equals(copyData)) {

				}
			}

			// The anchor is the lead selected cell; with no selection both are -1 and writes would
			// target row or column -1.
			int ic = tableView.getSelectedColumn();
			int ir = tableView.getSelectedRow();

			// Delimiters are returned as tokens so that empty cells still advance the position;
			// without them two adjacent tabs would collapse and later values would land one column
			// too far left. A "\r\n" line end counts as one line break, like "\n".
			StringTokenizer st = new StringTokenizer(pasteText.replace("\r\n", "\n"), "\t\n\r\f", true);
			int n = st.countTokens();
			int r = ir;
			int c = ic;
			for (int i = 0; i < n; i++) {
				String s = st.nextToken();
				// Each token is either a single delimiter character or a non-empty run of text, so
				// charAt(0) never fails; a tab moves one column right and any line break returns
				// to the anchor column on the next row.
				switch (s.charAt(0)) {
				case '\t':
					c++;
					break;
				case '\n':
				case '\f':
				case '\r':
					c = ic;
					r++;
					break;
				// A cell that is just "." is skipped, leaving the target unchanged. copy() writes
				// "." for null cells, so a copied empty cell does not overwrite on paste; a value
				// such as ".5" goes on to be pasted.
				case '.': // special paste value, just ignore
					if (s.length() == 1) break;
				default:
					// Pasting past the last row or column grows the model by one row or column per
					// cell, so a paste may enlarge the sheet.
					if (r >= dsm.getRowCount())
						dsm.addRow();
					if (c >= dsm.getColumnCount())
						dsm.addColumn();
					// The last two arguments are the row and column offset from the top-left cell
					// of the last copy() to the paste anchor, which dsm.paste may use to shift
					// cell references. Example: copied from (2,1) and pasted at (5,3) passes 3 and
					// 2.
					dsm.paste(s, r, c, ir - copyrow, ic - copycol);
				}
			}
		}
	}

	public void lostOwnership(Clipboard clip, Transferable t) {
	}
}
