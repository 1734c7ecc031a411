/*
 * Evaluates parsed spreadsheet expressions to values. Cell and range references arrive as int
 * arrays with four ints per cell, row at index 1 and column at index 3, and are read from the
 * table model. Functions with keys above 28 are looked up as column names. Everything else falls
 * through to the double interpreter.
 */
package Spreadsheet;

import parser.DoubleInterpreter;
import parser.Function;
import parser.KnownFunction;

/**
 * Interpreter that resolves cell references, range references and
 * column functions against the table model.
 * Anything else is handled by the double interpreter.
 */
public class CellInterpreter extends DoubleInterpreter {

  private DataSheetModel tableModel;

  public CellInterpreter(DataSheetModel tableModel) {
    super();
    this.tableModel = tableModel;
  }

  public Object getParameterValue(Object parameterKey) {
    if (parameterKey instanceof int[]) {
      int[] ref = (int[])parameterKey;
      if (tableModel != null) {
        if (ref.length == 4) {
          // Single Cell reference;
          Object value;
          // A row of -1 marks a reference that named only a column, so the model's current row is
          // used instead.
          if (ref[1] != -1) {
            value = tableModel.getNumberValueAt(ref[1], ref[3]);
          } else {
            // in which case Row is from the current row in the table;
            value = 
              tableModel.getNumberValueAt(tableModel.getCurrentRow(), ref[3]);
          }
          return(value);
        } else if (ref.length == 8) {
          // Range Specificaton
          // normalize first
          int firstRow = Math.min(ref[1], ref[5]);
          int lastRow = Math.max(ref[1], ref[5]);
          int firstColumn = Math.min(ref[3], ref[7]);
          int lastColumn = Math.max(ref[3], ref[7]);
          // The second cell's row and column sit at indexes 5 and 7; taking min and max accepts
          // either corner order, so B3:A1 (rows 2 and 0, columns 1 and 0) yields a 3 by 2 array.
          Object[][] values = 
            new Object[(lastRow - firstRow) + 1][];
          int r1 = 0;
          for (int r=firstRow; r<=lastRow; r++) {
            int c1 = 0;
            values[r1] = new Object[(lastColumn - firstColumn) + 1];
            for (int c=firstColumn; c<=lastColumn; c++) {
              values[r1][c1] = tableModel.getNumberValueAt(r, c);
              c1++;
            }
            r1++;
          }
          return(values);
        }
      }
    }
    // Other keys, arrays of other lengths and any array when the model is null go to the double
    // interpreter.
    return(super.getParameterValue(parameterKey));
  }

  public Object getFunctionValue(Function function,
                                 Object parametersValue[],
                                 boolean recursiveCall) {
    // Such a call reads one cell of the column whose name matches the function name ignoring case,
    // so NAME(3) reads row 3 of column NAME.
    if (function instanceof KnownFunction
        && ((KnownFunction)function).key > 28
        && tableModel != null) {
      // this is a column function...
      int n = tableModel.getColumnCount();
      String name = function.getName();
      // find column...
      for (int i=0; i<n; i++) {
        if (name.equalsIgnoreCase(tableModel.getColumnName(i))) {
          // we found the column...
          Object value = null;
          // The argument is a one-based row, hence the minus one; an argument that is neither a
          // Number nor a String leaves the value null.
          if (parametersValue[0] instanceof Number) {
            value = 
              tableModel.getNumberValueAt(((Number)parametersValue[0]).intValue() - 1,
                                          i);
          } else if (parametersValue[0] instanceof String) {
            // Any exception here, from parsing or from the model lookup, becomes the same
            // IllegalArgumentException.
            try {
              value = tableModel.getNumberValueAt(Integer.parseInt((String)parametersValue[0]) - 1,
                                          i);
            } catch (Exception e) {
              throw new IllegalArgumentException("(cellInterpreter) Parameter " +
                                                 parametersValue[0] +
                                                 " not an instance of a Number");
            }
          }
          // a numeric string becomes a Double, otherwise the string is returned
          if (value instanceof String) {
            try {
              return (new Double((String)value));
            } catch (Exception e) { }
          }
          return(value);
        }
      }
      throw new IllegalArgumentException("Unknown column name: " + 
                                         name);
    }
    return(super.getFunctionValue(function, parametersValue,
                                  recursiveCall));
  }
}
