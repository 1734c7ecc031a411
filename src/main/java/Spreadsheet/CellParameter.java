package Spreadsheet;

import parser.GeneralParameter;

/**
 * Expression parameter that also recognizes cell and range references.
 */
public class CellParameter extends GeneralParameter {

  private DataSheetModel table;

  public CellParameter(DataSheetModel tableModel) {
    super();
    this.table = tableModel;
  }

  /**
   * Checked in order: single cell, then range, then the ordinary parameter rules. The returned
   * int[] is what CellInterpreter later expects as a key.
   */
  public Object getParameterValue(Object parameterKey) {
    // first determine if the parameter is a cell key;
    int[] ref = CellSyntax.isCellIdentifier(table, (String)parameterKey);
    if (ref != null) {
      // this is a cell reference...
      return(ref);
    }
    // check for range identifier
    ref = CellSyntax.isRangeIdentifier(table,
                                       (String)parameterKey);
    if (ref != null) {
      return(ref);
    }

    return(super.getParameterValue(parameterKey));
  }
}
