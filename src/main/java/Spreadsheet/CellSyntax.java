package Spreadsheet;

import parser.DefaultSyntax;
import parser.Function;

/**
 * This class is an extension of DefaultSyntax, because it
 * works with cell references and range references.
 */
public class CellSyntax extends DefaultSyntax {

  private DataSheetModel table;

  public CellSyntax(DataSheetModel tableModel) {
    super();
    setAssignmentOperator("=");
    table = tableModel;
  }

  public boolean isValidIdentifier(String identifier) {
    // A cell identifier (or a range of cells) is a valid identifier... 
    // as well... In the context of a cell spreadsheet...
    if (super.isValidIdentifier(identifier)) {
      return(true);
    }
    if (isCellIdentifier(table, identifier) != null) {
      return(true);
    }
    if (isRangeIdentifier(table, identifier) != null) {
      return(true);
    }
    return(false);
  }

  public Function getFunction(String functionName) {
    Function f = super.getFunction(functionName);
    if (f != null) {
      return(f);
    }
    return(f);
  }

  /**
   *@return  null if identifier is not a cell reference,
   *otherwise it returns the row and column reference
   */
  public static final int[] isCellIdentifier(DataSheetModel table, 
                                             String parameter) {
    if (parameter.length() < 1) {
      return(null);
    }
    String s = parameter.toUpperCase();
    int[] ref = new int[4]; // beginRowRef, beginRow, beginColRef, beginCol
    if (s.charAt(0) == '$') {
      ref[2] = -1;
      s = s.substring(1);
    } else {
      ref[2] = 1;
    }
    // analyse s
    if (s.length() > 0 && (!Character.isLetter(s.charAt(0)))) {
      return(null);
    }
    int v = 0;
    int i=0;
    String[] colNames = table.getColumnNames();
    int best=-1;
    for (i=0; i<colNames.length;i++){
      int k=0;
      String cn = colNames[i].toUpperCase();
      while (k<s.length() && k<cn.length() && (s.charAt(k)==cn.charAt(k))) k++;
      if (k==cn.length() && k>best){
	if (s.length()==k){
	  // We have processed the s completely;
	  ref[0] = 1;
	  ref[1] = -1;
	  ref[3] = i;
	  return(ref);
	}
	v=i+1;
	// The longest name followed by more text sets i to where the row part begins. v is kept 1-based, so that
	// 0 can mean "no column found".
	best=k;
      }
    } 
    if (v!=0) i=best;
    if (v==0){
      for (i=0; i < s.length() && Character.isLetter(s.charAt(i)); i++) {
	// Letters are read as base-26 digits with A=1: "AB" gives 1*26+2 = 28, which is stored as
	// column 27.
	v *= 26;
	v = v + ((int)s.charAt(i) - (int)'A') + 1;
      } 
    }
    if (v == 0) {
      return(null);
    }
    ref[3] = v - 1;
    
    if (i == s.length()) {
      ref[0] = 1;
      ref[1] = -1;
    } else {
      // go on processing...
      if (s.charAt(i) == '$') {
        ref[0] = -1;
        s = s.substring(i+1);
      } else {
        ref[0] = 1;
        s = s.substring(i);
      }
      // process s for number
      try {
        v = Integer.parseInt(s);
      } catch (Exception e) {
        return(null);
      }
      // Row text "0" gives row -1, the same value as "no row given".
      if (v<0) {
        return(null);
      }
      ref[1] = v-1;
    }
    return(ref);
  }

  /**
   *@return   null if parameter is not a range, otherwise 8 values:
   *row ref, row (-1 means no row given), col ref, col of the first cell,
   *then the same info for the last cell
   */
  public static final int[] isRangeIdentifier(DataSheetModel table, 
                                              String parameter) {
    // a range needs a colon...
    int i = parameter.indexOf(':');
    if (i == -1) {
      return(null);
    }
    int[] v;
    int[] range = new int[8];
    if ((v = isCellIdentifier(table, parameter.substring(0, i))) != null) {
      // copy it over
      for (int j=0; j<4; j++) {
        range[j] = v[j];
      }
      if ((v = isCellIdentifier(table, parameter.substring(i+1))) != null) {
        // copy it over
        for (int j=0; j<4; j++) {
          range[j+4] = v[j];
        }
        return(range);
      }
    }
    return(null);
  }
}
