/*
 * Holds one tab per data sheet, each a DataTable around a DataSheetModel, and keeps a running
 * sheet count that titles new tabs and gives their index. A non-null status label sets the excel
 * flag passed to new default models and turns on selection listeners that write the selected cell
 * or range into it. Closing the last tab opens a fresh one straight away.
 */
package Spreadsheet;

import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;

public class DataSheetTabbedPane extends JTabbedPane {

  private JLabel status;
  private int dataSheetCount;

  public DataSheetTabbedPane(JLabel status) {
    super(JTabbedPane.TOP);
    this.status = status;
    dataSheetCount = 0;
    setPreferredSize(new Dimension(240, 200));
    addTable((status!=null)); // true means we are Excel Model;
  }

  public DataSheetModel getActiveDataSheetModel() {
    DataTable datatable = (DataTable)getSelectedComponent();
    return(datatable.getDataSheetModel());
  }

  public DataTable getDataTable() {
    return((DataTable)getSelectedComponent());
  }

  public void addTable(DataSheetModel datasheetmodel) {
    DataTable datatable = new DataTable(datasheetmodel);
    dataSheetCount++;
    add(datatable);
    // The new tab is appended, so its index is the count minus one while the count matches the
    // number of tabs.
    setTitleAt(dataSheetCount-1, datasheetmodel.getTitle());
    setSelectedComponent(datatable);
    if (status != null) {
      JTable jt = datatable.getTable();
      // add a listener for selection change;
      jt.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
          public void valueChanged(ListSelectionEvent e) {
            updateSelection();
          }
        });
      jt.getColumnModel().addColumnModelListener(new TableColumnModelListener() {
          public void columnAdded(TableColumnModelEvent e) {
            
          }
          public void columnMarginChanged(ChangeEvent e) {
          
          }
          public void columnMoved(TableColumnModelEvent e) {
            
          }
          public void columnRemoved(TableColumnModelEvent e) {
          
          }
          public void columnSelectionChanged(ListSelectionEvent e) {
            updateSelection();
          }
        });

    }

  }

  /**
   * Needs a non-null status label; the listeners that call it are attached only when there is one.
   */
  public void updateSelection() {
    // show the selected cells in the status label;
    DataTable datatable = (DataTable)getSelectedComponent();
    DataSheetModel dsm = datatable.getDataSheetModel();
    JTable jt = datatable.getTable();
    int nr = jt.getSelectedRowCount();
    int nc = jt.getSelectedColumnCount();
    int[] rows = jt.getSelectedRows();
    int[] cols = jt.getSelectedColumns();
    if (rows == null || cols == null) {
      // no selection
      return;
    }
    if (rows.length == 0 || cols.length == 0) {
      return;
    }
    // A block shows its first and last cells with zero-based rows passed plus one, so rows 2 to 4
    // and columns 1 to 2 give cellIdentifier(3,1):cellIdentifier(5,2) (3 Rows, 2 Cols).
    if (nr > 1 || nc > 1) {
      status.setText("     Selected: "
                     + dsm.cellIdentifier(rows[0]+1, cols[0])
                     + ":"
                     + dsm.cellIdentifier(rows[rows.length-1]+1, cols[cols.length-1])
                     +" ("
                     + jt.getSelectedRowCount()
                     +" Rows, "
                     +jt.getSelectedColumnCount()
                     +" Cols)"
                     );
    } else {
      Object v = dsm.getValueAt(rows[0],
                                cols[0], true);
        if (v == null) {
          v = " ";
        }
        status.setText("     Cell "
                       + dsm.cellIdentifier(rows[0]+1, cols[0])
                       + ": " + v);
    }
}

  public void addTable(boolean excel) {
    DataSheetModel datasheetmodel = new DataSheetModel(40, 8, excel);
    // Titles come from the current count, so closing one of three sheets and adding another gives
    // a second Data Sheet 3.
    datasheetmodel.setTitle("Data Sheet "+(dataSheetCount + 1));
    addTable(datasheetmodel);
  }

  public void closeCurrentDataTable() {
    DataTable tbl = getDataTable();
    remove(tbl);
    dataSheetCount--;
    if (dataSheetCount == 0) {
      addTable((status != null));
    }
  }
}
