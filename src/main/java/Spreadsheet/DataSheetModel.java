/*
 * Backs a Swing JTable with a sparse spreadsheet: cell text lives in a Hashtable keyed by column
 * letters plus a zero-based row, such as "B3", and text starting with '=' is compiled by
 * ExpressionParser and cached with its last computed value. parseText reads a tab-separated layout
 * of '#' comment lines, a title, a format line, a column-name line and data rows with '.' for
 * empty cells, and getContents writes the same layout back. Edits go through setValueAt, which
 * grows the sheet, compiles formulas and calls recalc to re-evaluate every formula in repeated
 * passes. Insert, delete, fill and column-name editing read the selection of the attached JTable,
 * so setTable must be called before them, and moved cells go through paste so formula references
 * are rewritten by offsets. Per-column justification and decimal digits are stored in tables keyed
 * by the letter name of a column, not its display name.
 */
package Spreadsheet;

import java.awt.Component;
import java.io.InputStream;
import java.io.ByteArrayInputStream;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import parser.CompilationException;
import parser.CompiledExpression;
import parser.ExpressionParser;

public class DataSheetModel extends AbstractTableModel
{
  /**
   * Layout flags for parseText: the text is assumed to hold a title, a format line and a names
   * line, and only checkFormat ever clears them, when the file has no '#' comment lines.
   */
  private boolean hasTitle=true;
  private boolean hasFormat=true;
  private boolean hasColumnNames=true;

  /**
   * columnName holds display names and may be shorter than numberColumns; getColumnName falls back
   * to letters for missing entries. formatString holds one type letter per column, where 's' marks
   * a non-numeric column and 'i' makes getNumberValueAt return Integer.
   */
  protected String[] columnName=null;
  public int[] colWidth=null;
  protected char[] formatString=null;

  protected String title=null;
  protected int numberRows=0;
  protected int numberColumns=0;

  /**
   * A two-element start/end pair kept only by the setters below; it is not synchronized with the
   * JTable's own selection.
   */
  protected int[] columnSelectionInterval={0,0};
  /**
   * Set by setValueAt, recalc and fillDown to the row being written or evaluated.
   */
  protected int currentRow=0;
  boolean editable=true;
  protected String[] comments=null;

  private String fileName=null;
  private static final String eol="\n";
  private static final String tab="\t";
  private static final String SPREADSHEET_TAG="# Spreadsheet";
  private static final String DATA_TAG="# Data Analysis";

  /**
   * Used to parse cell text into numbers everywhere, and to format numbers for display in
   * non-excel mode once showDigits is set.
   */
  protected NumberFormat  nf = NumberFormat.getNumberInstance();
  /**
   * -1 means no sheet-wide digit count is set; setDigits in non-excel mode stores a count here.
   */
  private int showDigits = -1;
  /**
   * The three renderers are also compared by identity in getContents to write the 'L', 'C' and 'R'
   * format letters, so colJustify must only ever hold these instances.
   */
  private DefaultTableCellRenderer StringRenderer = new DefaultTableCellRenderer();
  private DefaultTableCellRenderer NumberRenderer = new DefaultTableCellRenderer();
  private DefaultTableCellRenderer CenterRenderer = new DefaultTableCellRenderer();

  /**
   * The editor is filled with getValueAt(row,col,isSelected), so a selected formula cell is edited
   * as its source text, such as "=A0+1", rather than its computed value.
   */
  public DefaultCellEditor myCellEditor = new DefaultCellEditor(new JTextField()) {
    public Component getTableCellEditorComponent(JTable table,
                                                 Object value,
                                                 boolean isSelected,
                                                 int row,
                                                 int col) {
      return super.getTableCellEditorComponent(table,
                     getValueAt(row,col,isSelected), isSelected, row, col);
    }
  };

  private JTable tableView = null;

  private static final int MaxColumns = 1000;
  /**
   * expressions maps a cell identifier to its compiled formula and cached value; cells maps the
   * same identifiers to the raw text the user entered.
   */
  private Hashtable  expressions = new Hashtable(500);
  private Hashtable  cells = new Hashtable(1024);
  /**
   * colJustify and colDigits are keyed by letter names from super.getColumnName, so a custom
   * column name does not lose its settings.
   */
  private Hashtable  colJustify = new Hashtable(16);
  private Hashtable colDigits = new Hashtable(16);
  /**
   * True while recalc or the bulk data readers run, so getValueAt does not treat the selected cell
   * as being edited and return its formula text.
   */
  private boolean recalculating = false;
  /**
   * In excel mode digits are set per selected column and a cell only shows its formula while the
   * JTable is actually editing; otherwise one digit setting applies to the whole sheet.
   */
  public boolean excel = false;

  /**
   * The parser, parameter resolver and interpreter are all built around this model; recreater is
   * evaluated in place of the interpreter to turn a compiled formula back into shifted formula
   * text.
   */
  public CellSyntax cellSyntax = new CellSyntax(this);
  private CellParameter cellParameter = new CellParameter(this);
  private CellInterpreter computer = new CellInterpreter(this);
  private ExpressionParser parser = new ExpressionParser(cellSyntax,
                                                         cellParameter,
                                                         computer);
  private CellRecreator recreater = new CellRecreator(this,cellSyntax);

  /**
   * Pairs a compiled formula with its last value; a null value is shown as "!Error" by getValueAt.
   */
  private class ExpressionPair {
    public CompiledExpression expr;
    public Object value;
    public ExpressionPair() {
      expr = null;
      value = null;
    }
    public ExpressionPair(CompiledExpression expr,Object value) {
      this.expr = expr;
      this.value = value;
    }
  }

  /**
   * Builds a read-only sheet from saved text, so row and column counts stay exact. excel must be
   * set before parseText because setDigits calls made during parsing branch on it. The alignments
   * are set afterwards, which still works since parsing only stores references to these renderers.
   */
  public DataSheetModel(String name, String contents, boolean excel) throws
                  InvalidDataFileException {
    super();
    this.excel=excel;
    editable=false;
    title=name;
    parseText(contents);
    StringRenderer.setHorizontalAlignment(SwingConstants.LEFT);
    NumberRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
    CenterRenderer.setHorizontalAlignment(SwingConstants.CENTER);
  }
  /**
   * Builds an empty editable sheet with every column typed 'd'. defaultColumnNames runs while
   * columnName is still empty, so each column is named by its letter: A, B, C and so on.
   */
  public DataSheetModel(int numberRows, int numberColumns,
    boolean excel) {
    super();
    this.excel=excel;
    editable=false;
    cells = new Hashtable(1024);
    formatString=new char[numberColumns];
    for (int i=0; i< numberColumns; i++)
    formatString[i]='d';
    title=new String("");
    this.numberRows=numberRows;
    this.numberColumns=numberColumns;
    defaultColumnNames();
    editable=true;
    StringRenderer.setHorizontalAlignment(SwingConstants.LEFT);
    NumberRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
    CenterRenderer.setHorizontalAlignment(SwingConstants.CENTER);
  }

  /**
   * getColumnName sees the freshly allocated, all-null array, so each entry becomes the plain
   * letter name.
   */
  public void defaultColumnNames() {
    columnName= new String[numberColumns];
    for (int col=0; col< numberColumns; col++) {
      columnName[col]=getColumnName(col);
    }
  }

  public void setTable(JTable table) {
    tableView=table;
  }

  /**
   * Only sheets with fewer than 6 columns are stretched to the table width, and the resulting
   * widths are then recorded; tableView must already be set.
   */
  public void autoResize() {
    if(numberColumns < 6) {
      tableView.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
      tableView.doLayout();
      updateColumnWidths();
    }
  }

  /**
   * Records the current preferred width of each column, looked up by its displayed name, so
   * resetColumnWidths can restore them after a structure change.
   */
  public void updateColumnWidths() {
    colWidth = new int[numberColumns];
    for(int i=0;i<numberColumns;i++) {
      colWidth[i] = tableView.getColumn(tableView.getColumnName(i)).
                                                       getPreferredWidth();
    }
  }

  /**
   * Does nothing until widths have been recorded once; otherwise reapplies them in column order.
   */
  public void resetColumnWidths() {
    if(colWidth == null) return;
    for(int i=0;i<colWidth.length;i++) {
      tableView.getColumn(tableView.getColumnName(i)).
                                             setPreferredWidth(colWidth[i]);
    }
  }

  /**
   * The header tag is removed together with the one character after it, the newline. Lines are
   * then split with StringTokenizer, which never returns empty tokens, so blank lines vanish and
   * do not count as rows.
   */
  private void parseText(String sc) throws InvalidDataFileException {
    String contents=sc;
    if(contents!=null) {
      if(contents.startsWith(DATA_TAG))
        contents=contents.substring(DATA_TAG.length()+1);
    }
    if(contents!=null) {
      if(contents.startsWith(SPREADSHEET_TAG))
        contents=contents.substring(SPREADSHEET_TAG.length()+1);
    }
    Vector vector  = new Vector();
    String data[];
    StringTokenizer st = new StringTokenizer(contents,eol,false);
    while(st.hasMoreTokens())
    {
      vector.addElement(st.nextToken());
    }
    // Empty text leaves the sheet at zero rows and columns.
    if(vector.size()==0) return;
    data=new String[vector.size()];
    vector.copyInto(data);
    boolean  checkFormats=true;
    int i=0,j=0,l=0;
    boolean showDialog=false;

    checkFormats=true;
    j=0;

    // Counts the leading lines that start with '#'; they become the comments, stored without the
    // '#'.
    while(checkFormats && j<data.length)
    {
      if ((data[j].length() > 0) && (data[j].charAt(0)=='#'))
          j++;
      else checkFormats=false;
    }

    if(j>0)
    {
      comments = new String[j];

      for(i=0;i<j;i++)
      {
        if(data[i].length()>1)
          comments[i]=new String(data[i].substring(1));
        else
          comments[i]="";
      }

    }
    else
    {
      // Without a comment header the layout is unknown, so the user is asked about title, format
      // and names lines.
      showDialog=true;
      comments=null;
    }

    numberRows=data.length-j;
    if(numberRows<0 && !showDialog)
    {
      throw new InvalidDataFileException("Invalid data file, found "+
                                         numberRows+" rows");
    }
    l=j;

    // The dialog needs three candidate lines, so it is shown only when more than three lines
    // remain; otherwise all three layout flags stay true.
    if(showDialog && numberRows>3)
      checkFormat(data[l], data[l+1], data[l+2]);

    // Each header line consumed reduces numberRows, so only data lines are left counted. A title
    // line reading "Untitled" keeps the name passed to the constructor.
    if (hasTitle)
    {
      if (!data[l].equals("Untitled"))
        title=new String(data[l++]);
      else l++;

      numberRows--;
    }

    if (hasFormat)
    {
      numberRows--;
      // Format tokens are separated by spaces, commas or tabs, and each token is read one
      // character at a time: "R2" sets right justification and then 2 digits, and an unknown
      // character ends the token. In non-excel mode a digit character sets the sheet-wide digits,
      // not the column's.
      StringTokenizer st2=new StringTokenizer(data[l++], " ,\t");
      numberColumns=st2.countTokens();
      formatString = new char[numberColumns];

      for (i=0;i<numberColumns;i++)
      {
        formatString[i]='d';
        String ts = st2.nextToken();
        while (ts.length() > 0)
        {
          switch(ts.charAt(0))
          {
            case 'd' :
            case 'i' :
            case 's' : formatString[i] = ts.charAt(0);
              ts = ts.substring(1);
              break;
            case 'C' :
            case 'L' :
            case 'R' : setJustify(i, ts.substring(0,1));
              ts = ts.substring(1);
              break;
            case '0' :
            case '1' :
            case '2' :
            case '3' :
            case '4' :
            case '5' :
            case '6' : setDigits(i, ts.substring(0,1));
              ts = ts.substring(1);
              break;
            default : ts = "";
          }
        }
      }
    }

    if (hasColumnNames)
    {
      numberRows--;
      // Names are separated by tabs only, so a name may contain spaces; without a format line the
      // names line decides the column count.
      StringTokenizer st2=new StringTokenizer(data[l++], tab);
      if (!hasFormat) numberColumns=st2.countTokens();

      columnName=new String[numberColumns];
      for (i=0;i<numberColumns;i++)
      {
        String s2 = st2.nextToken();
        columnName[i]=new String(s2);
      }
    }

    // With neither a format nor a names line, the first data row decides the column count.
    if (!hasColumnNames && !hasFormat)
    {
      StringTokenizer st2=new StringTokenizer(data[l], tab);
      numberColumns=st2.countTokens();
    }

    if (!hasColumnNames)
      defaultColumnNames();

    // Without a format line every column starts as 'i' and is narrowed by the data below.
    if (!hasFormat)
    {
      formatString=new char[numberColumns];
      for (i=0;i<numberColumns;i++) formatString[i]='i';
    }

    cells.clear();

    String s3;
    // Starting width is 8 pixels per character of the name, at least 8 characters, plus 5: a name
    // "Age" gives max(3,8)*8+5 = 69, and a 12-character cell later widens it to 101.
    colWidth = new int[numberColumns];
    for (i=0;i<numberColumns;i++) {
      colWidth[i] = Math.max(columnName[i].length(),8)*8+5;
    }

    for (i=0;i<numberRows;i++)
    {
      // Delimiters are returned as tokens so empty fields can be seen: "1\t\t3" gives "1", tab,
      // tab, "3"; the tab after a value is skipped, and a tab read in place of a value means an
      // empty cell.
      StringTokenizer st2=new StringTokenizer(data[i+l], tab, true);

      for (j=0;j<numberColumns && st2.hasMoreTokens();j++) {
        s3 = st2.nextToken();
        if (s3 != null && !s3.equals(tab) && st2.hasMoreTokens()) {
          st2.nextToken();
        }
        // Both "." and an empty field are left out of the cells table.
        if (s3.equals(".") || s3.equals(tab)) s3 = null;

        if (s3 != null) cells.put(cellIdentifier(i,j),s3);
        if (s3 != null && colWidth[j] < s3.length() * 8 + 5) colWidth[j] = s3.length() * 8 + 5;
        // Types only narrow from 'i' to 'd' to 's': an int value skips the double check, a failed
        // int check turns the column to 'd', and a failed double check turns it to 's'. For "3",
        // "2.5", "x" the column ends as 's'.
        if (!hasFormat) {
          if (s3 != null) {
            switch (formatString[j]) {
              case 'd' :
                break;
              case 'i' : try{
                  Integer.parseInt(s3);
                } catch(Exception e2) {
                  formatString[j]='d';
                  break;
                }
              default :
                continue;
            }
            try{
              Double.parseDouble(s3);
            }
            catch (Exception e2)
            {
              formatString[j]='s';
            }
          }
        }
      }
    }
  }

  /**
   * Asks whether s1 is the title, then checks the next candidate line: if any whitespace-separated
   * token begins with a character outside the format letters and digits 0 to 6, there is no format
   * line. The names candidate is the third line with both title and format, the first with
   * neither, and the second otherwise.
   */
  public void checkFormat(String s1, String s2, String s3)
  {
    int ok = JOptionPane.showConfirmDialog(null, "Is " + s1 + " the title of the worksheet?", "Check Title:", JOptionPane.YES_NO_OPTION);
    if (ok != JOptionPane.YES_OPTION) hasTitle=false;

    String s = (hasTitle ? s2 : s1);
    StringTokenizer st2=new StringTokenizer(s);
    numberColumns=st2.countTokens();
    for (int i=0;i<numberColumns;i++)
    {
      String ts = st2.nextToken();
      switch(ts.toLowerCase().charAt(0))
      {
         case 'd' :
         case 'i' :
         case 's' :
         case 'c' :
         case 'l' :
         case 'r' :
         case '0' :
         case '1' :
         case '2' :
         case '3' :
         case '4' :
         case '5' :
         case '6' : break;
         default  : hasFormat=false;
      }
    }

    s = (hasTitle && hasFormat ? s3 : (!hasTitle && !hasFormat ? s1 : s2));
    ok = JOptionPane.showConfirmDialog(null, "Are " + s + " the column names?", "Check Column Names:", JOptionPane.YES_NO_OPTION);
    if (ok != JOptionPane.YES_OPTION) hasColumnNames=false;
  }

  /**
   * An explicit justification for the column wins; otherwise numeric columns align right, a string
   * first column aligns left and other string columns are centered, and columns outside
   * formatString align left.
   */
  public javax.swing.table.TableCellRenderer getCellRenderer(int row, int col)
  {
    TableCellRenderer tcr = (TableCellRenderer) colJustify.get(super.getColumnName(col));
    if (tcr != null) return tcr;

    if (col < numberColumns && col < formatString.length)
      return (formatString[col] != 's' ? NumberRenderer: (col == 0 ? StringRenderer : CenterRenderer));
    return StringRenderer;
  }

  public boolean isCellEditable(int row, int col)
    {return editable;}

  /**
   * Turning editing on adds a column, which fires a structure change that rebuilds the JTable
   * columns, so widths are recorded first and restored afterwards.
   */
  public void setEditable(boolean ed)
    {
      if(!editable && ed) {
        editable=ed;
        updateColumnWidths();
        addColumn();
        resetColumnWidths();
      }
      editable=ed;
    }

  /**
   * Recalculates only when the angle mode actually changes, since trigonometric results depend on
   * it.
   */
  public void setDegrees(boolean b)
    {
      boolean f = (computer.degrees != b);
      computer.degrees = b;
      if(f) recalc();
    }

  public boolean isDegrees()
    {return computer.degrees;}

  public boolean getEditable()
    {   return editable;  }

  public String getTitle()
    {  return title;    }

  public void setTitle(String st)
    {  title=st;    }

  /**
   * In editable mode getRowCount is always larger than numberRows, so the event always fires; a
   * read-only sheet only updates its count.
   */
  public void addRow() {
    numberRows++;
    if(numberRows<getRowCount()){
      fireTableStructureChanged();
    }
  }

  /**
   * Skipped when columnName already has room beyond the next column. Otherwise formatString and
   * columnName each grow by one, the new column typed 'd' and named by its letter.
   */
  public void addColumn() {

    if(numberColumns+1<columnName.length) return;

    char[] fs = new char[numberColumns+1];
    System.arraycopy(formatString,0,fs,0,Math.min(numberColumns,formatString.length));
    fs[numberColumns] = 'd';
    formatString = fs;

    String[] cn = new String[numberColumns+1];
    System.arraycopy(columnName,0,cn,0,Math.min(numberColumns,columnName.length));
    cn[numberColumns] = getColumnName(numberColumns);
    columnName = cn;

    numberColumns++;
    fireTableStructureChanged();

  }

  /**
   * Shifts cells right by the number of selected columns, from selected column sc on. With all,
   * every row up to the last used one moves and headers, justification and digits move too;
   * otherwise only the selected rows move.
   */
  public void insertColumn(boolean all) {
    int sr,er,sc,nc;
    sr = (all ? 0 : tableView.getSelectedRow());
    er = (all ? getMaxRow() : sr + Math.max(tableView.getSelectedRowCount()-1,0));
    sc = tableView.getSelectedColumn();
    nc = Math.max(tableView.getSelectedColumnCount(),1);

    for(int i=0;i<nc;i++)
      addColumn();

    // Columns are walked right to left so each source is moved before anything is pasted over it;
    // paste with a column offset of nc rewrites formula references accordingly.
    for(int j=numberColumns - nc - 1;j>=sc;j--){

      if(all) {
        String cn,ncn;
        TableCellRenderer tcr;
        NumberFormat lnf;

        cn = super.getColumnName(j);
        ncn = super.getColumnName(j+nc);
        // A column carrying a custom name passes it to its new position; a column still using its
        // letter name gives the destination the destination's letter name.
        if(j<columnName.length && !cn.equals(columnName[j])) {
          tableView.getColumnModel().getColumn(j+nc).setHeaderValue(columnName[j]);
          columnName[j+nc] = columnName[j];
        } else {
          tableView.getColumnModel().getColumn(j+nc).setHeaderValue(ncn);
          columnName[j+nc] = ncn;
        }

        tcr = (TableCellRenderer) colJustify.get(cn);
        if(tcr !=null) colJustify.put(ncn,tcr);

        lnf = (NumberFormat) colDigits.get(cn);
        if(lnf != null) colDigits.put(ncn,lnf);
      }
      for(int i=er;i>=sr;i--){
        String s=(String) cells.get(cellIdentifier(i,j));
        paste(s,i,j+nc,0,nc);
      }
    }

    // Empties the inserted columns and, for whole columns, gives them back their letter names.
    for(int j=0;j<nc;j++) {
      for(int i=er;i>=sr;i--) {
        setValueAt(null,i,sc + j);
      }

      if(all) {
        columnName[sc+j] = super.getColumnName(sc+j);
        tableView.getColumnModel().getColumn(sc+j).setHeaderValue(columnName[sc+j]);
      }
    }

    tableView.setRowSelectionInterval(sr,sr);
    tableView.setColumnSelectionInterval(sc,sc);

    fireTableDataChanged();
  }

  /**
   * Shifts cells down by the number of selected rows, bottom row first so nothing is overwritten
   * before it moves. With all the range spans columns 0 through numberColumns; otherwise the
   * selected columns.
   */
  public void insertRow(boolean all) {
    int sr,ec,sc,nr;
    sr = tableView.getSelectedRow();
    nr = Math.max(tableView.getSelectedRowCount(),1);
    sc = (all ? 0 : tableView.getSelectedColumn());
    ec = (all ? numberColumns : sc + Math.max(tableView.getSelectedColumnCount() - 1,0));

    for(int i=getMaxRow();i>=sr;i--){
      for(int j=ec;j>=sc;j--){
        String s=(String) cells.get(cellIdentifier(i,j));
        paste(s,i+nr,j,nr,0);
      }
    }

    // Empties the newly opened rows across the same column range.
    for(int i=0;i<nr;i++) {
      for(int j=ec;j>=sc;j--) {
        setValueAt(null,sr+i,j);
      }
    }

    tableView.setRowSelectionInterval(sr,sr);
    tableView.setColumnSelectionInterval(sc,sc);

    fireTableDataChanged();
  }

  /**
   * Deletes selected columns over all used rows, or selected rows over all columns; counts are
   * clamped to the used area, and a selection past it does nothing. Example: deleting row 2 when
   * rows 0 to 5 are used blanks row 2, then moves rows 3 to 5 up by one.
   */
  public void delete(boolean doCol) {
    int sc,ec,er,sr,nc,nr;
    if(doCol){
      sc = tableView.getSelectedColumn();
      if(sc>=numberColumns) return;
      nc = Math.max(tableView.getSelectedColumnCount(),1);
      if(sc+nc>numberColumns) nc = numberColumns-sc;
      sr = 0;
      nr = getMaxRow() + 1;
    } else {
      er = getMaxRow();
      sr = tableView.getSelectedRow();
      if(sr>er) return;
      nr = Math.max(tableView.getSelectedRowCount(),1);
      if(sr + nr > er) nr = er-sr+1;
      sc = 0;
      nc = numberColumns;
    }

    for(int i=0;i<nr;i++) {
      for(int j=0;j<nc;j++) {
        setValueAt(null,sr + i,sc + j);
      }
    }

    // Afterwards the loop walks the cells behind the deleted block, and the offset along the other
    // axis is zeroed so cells move along one axis only.
    if(doCol) {
      sc = sc+nc;
      ec = numberColumns-1;
      er = nr-1;
      nr = 0;
    } else {
      sr = sr + nr;
      er = getMaxRow();
      ec = numberColumns-1;
      nc = 0;
    }

    for(int i=sr;i<= er && er-sr>=0 && ec-sc>=0;i++) {
      for(int j=sc;j<=ec;j++) {
        String s = (String) cells.get(cellIdentifier(i,j));
        // paste with tryOld reuses the formula compiled at the source cell when the text fails to
        // compile at its new position, then the source is cleared.
        paste(true,s,i-nr,j-nc,-nr,-nc);
        setValueAt(null,i,j);
      }
    }

    // Moves header names, justification and digit settings left by nc along with the cells; each
    // source position then gets back its letter name.
    if(doCol && ec>=sc) {
      String cn,ncn;
      TableCellRenderer tcr;
      NumberFormat lnf;

      for(int j=sc;j<=ec;j++) {
        cn = super.getColumnName(j);
        ncn = super.getColumnName(j-nc);

          if(j<columnName.length && !cn.equals(columnName[j])) {
            tableView.getColumnModel().getColumn(j-nc).setHeaderValue(columnName[j]);
            columnName[j-nc] = columnName[j];
          } else {
            tableView.getColumnModel().getColumn(j-nc).setHeaderValue(ncn);
            if(j-nc<columnName.length) columnName[j-nc] = ncn;
          }

          tcr = (TableCellRenderer) colJustify.get(cn);
          if(tcr !=null) colJustify.put(ncn,tcr);

          lnf = (NumberFormat) colDigits.get(cn);
          if(lnf != null) colDigits.put(ncn,lnf);

          if(j<columnName.length) columnName[j] = cn;
          tableView.getColumnModel().getColumn(j).setHeaderValue(cn);
      }
    }
    recalc();
    fireTableDataChanged();
  }

  public char[] getFormatString()
    {
      if(formatString==null) System.out.println("Format string null");
      return formatString;
    }

  public int getCurrentRow()
    {  return currentRow;    }

  public void setColumnSelectionInterval(int i, int j)
    {   columnSelectionInterval[0]=i; columnSelectionInterval[1]=j;   }

  public int getSelectedColumn()
    {
      return columnSelectionInterval[0];
    }

  public int[] getColumnSelectionInterval()
    {   return columnSelectionInterval;    }

  public void setSelectedColumn(int i)
    {   columnSelectionInterval[0]=i;  columnSelectionInterval[1]=i;  }

  /**
   * A read-only sheet reports exact rows. An editable one pads with blank rows to type into: twice
   * the data rows plus 20, or twice the selected row plus 20 if that is larger, so 10 rows with
   * row 30 selected show 80; before a table is attached the floor is 16384.
   */
  public int getRowCount()
  {
    return (editable ? Math.max(numberRows * 2 + 20,
              (tableView != null ? tableView.getSelectedRow() * 2 + 20 : 16384))
            : numberRows);
  }

  /**
   * Scans every stored key, so it costs one pass over all cells; an empty sheet also returns 0.
   */
  public int getMaxRow() {
    int maxRow=0;
    Enumeration eKeys = cells.keys();
    while(eKeys.hasMoreElements()) {
      maxRow = Math.max(maxRow,getCellRow((String) eKeys.nextElement()));
    }
    return maxRow;
  }

  /**
   * Same padding as getRowCount: twice the columns plus 8, or twice the selected column plus 8,
   * with a fixed 702 before a table is attached.
   */
  public int getColumnCount()
    {
      return (editable ? Math.max(numberColumns*2 + 8,
              (tableView != null ? tableView.getSelectedColumn() * 2 +8 : 702))
              : numberColumns);
    }

  public int getMaxColumn()
    {  return numberColumns; }

  /**
   * Returns the custom display name when one exists, else the letter name from AbstractTableModel.
   */
  public String getColumnName(int col)
    {
      if(col<numberColumns && col<columnName.length && columnName[col]!=null)
        return columnName[col];
      else
        return super.getColumnName(col);
    }

  /**
   * Always the letter form, as used in cell identifiers and formulas, regardless of any custom
   * name.
   */
  public String getColumnRef(int col) {
      return super.getColumnName(col);
  }

  public String[] getColumnNames()
    {
      return columnName;
    }

  /**
   * Collects indices of columns whose type is not 's': formats d, s, i give {0, 2}.
   */
  public int[] getNumericColumns()
    {
      int i=0;
      char[] ac;
      int[] ai1;
      ac = getFormatString();
      ai1 = new int[ac.length];

      for(int j=0;j<ac.length;j++)
      {
        if(ac[j]!='s') {ai1[i] = j; i++;}
      }

      int[] ai = new int[i];
      System.arraycopy(ai1,0,ai,0,i);
      return ai;
    }

  public String[] getNumericColumnNames()
    {
      int[] ai;
      String[] as;
      ai = getNumericColumns();
      as = new String[ai.length];
      for(int i=0;i<ai.length;i++) {
        as[i] = getColumnName(ai[i]);
      }
      return as;
    }

  /**
   * In name mode, a column beyond the names array is first created by writing an empty cell in row
   * 0, which grows the arrays. In formula mode the prompt is prefilled with row 0's text or "=",
   * and the answer is written unchanged into every row up to the last used one.
   */
  public void editColumnName(boolean formula)
    {
      int col = tableView.getSelectedColumn();
      if(col==-1) return;

      String s = null;
      if(formula) {
        try {
          s = (String) cells.get(cellIdentifier(0,col));
        } catch (Exception e) {}
        if(s==null) s = "=";
      }

      String chg = (String) JOptionPane.showInputDialog(null,
                              (formula ? "Enter column formula: " :
                               "Change column name from " + getColumnName(col) + " to"),
                              "Edit Column " + (formula ? "Formula" : "Name"),
                              JOptionPane.QUESTION_MESSAGE,
                              null,
                              null,
                              (formula ? s : getColumnName(col)));

      if(!formula & chg != null) {
        if(col>=columnName.length) setValueAt("",0,col);
        tableView.getColumnModel().getColumn(col).setHeaderValue(chg);
        tableView.getColumnModel().getColumn(col).sizeWidthToFit();
        columnName[col] = chg;
      } else if(formula && chg != null){
        int n = getMaxRow();
        for(int i=0;i<=n;i++) {
          setValueAt(chg,i,col);
        }
      }

      tableView.repaint();
    }

  public String[] getCommentLines()
    {  return comments;  }

  public void setCommentLines(String[] cl) {
    comments=cl;
  }

  /**
   * Encodes getContents with the platform default charset.
   */
  public InputStream getContentsStream() {
    return(new ByteArrayInputStream(getContents().getBytes()));
  }

  /**
   * The header tag is written unless the first comment already starts with one; substring(2) drops
   * the "# " that the stored comments lack.
   */
  public String getContents() {
    StringBuffer sb=new StringBuffer();

    if(comments == null ||
       (!comments[0].startsWith(SPREADSHEET_TAG.substring(2)) &&
        !comments[0].startsWith(DATA_TAG.substring(2)))) {
        if (excel) sb.append(SPREADSHEET_TAG + eol);
        else sb.append(DATA_TAG + eol);
    }

    // The first comment is written only when both it and the title exist and differ, so a comment
    // repeating the title is not doubled. With no comments, a file-name line and a creation-time
    // line are written.
    if(comments!=null) {
      for(int i=0;i<comments.length;i++)
        if(i!=0 || (comments[i]!=null && title!=null && !comments[i].equals(title)))
          sb.append("#" + comments[i] + eol);
    }
    else
    {
      if (fileName!=null) sb.append("# " + fileName + eol);
      sb.append("# Created: " + (new Date()).toString() + eol);
    }

    // Titles starting with "Data Sheet " are replaced by the file name when one is known.
    if(title !=null && title.startsWith("Data Sheet ") && fileName!=null) {
      sb.append(fileName + eol);
    } else {
      if (title!=null) sb.append(title + eol);
      else sb.append("Untitled" + eol);
    }

    // Finds the used extent: m is one past the last row with data and n one past the last column.
    // Columns at or below the current n are skipped, since they cannot raise it.
    int m = 0;
    int n = 0;
    for(int i=numberRows-1;i>=0;i--) {
      for(int j=numberColumns-1;j>=n;j--) {
        if(cells.get(cellIdentifier(i,j)) != null) {
          m = Math.max(m,i+1);
          n = Math.max(n,j+1);
        }
      }
    }

    // Writes L, C or R and then the digit count for each column, such as "R2", or "d" when neither
    // is set, which parseText reads back.
    for(int i=0;i<n;i++)
    {
      Object cn = super.getColumnName(i);
      TableCellRenderer tcr = (TableCellRenderer) colJustify.get(cn);
      if(tcr !=null) {
        if(tcr == StringRenderer)        sb.append("L");
        else if(tcr == CenterRenderer)   sb.append("C");
        else if(tcr == NumberRenderer)   sb.append("R");
      }

      NumberFormat lnf = (NumberFormat) colDigits.get(cn);
      if (lnf != null) {
        sb.append(Integer.toString(lnf.getMaximumFractionDigits()));
      }

      if (tcr == null && lnf == null) sb.append("d ");
      else sb.append(" ");
    }
    sb.append(eol);

    for(int i=0;i<n;i++)
      sb.append(columnName[i] + tab);

    sb.append(eol);

    String s3;

    // Missing cells are written as "." so that parseText keeps later cells in their columns.
    for(int i=0;i<m;i++)
    {
      for(int j=0;j<n;j++){
        s3 = (String) cells.get(cellIdentifier(i,j));
        if(s3==null) sb.append("." + tab);
        else sb.append(s3 + tab);
      }
      sb.append(eol);
    }
    return sb.toString();
  }

  public String getFileName()
    {  return fileName;    }

  public void setFileName(String filename)
    {  fileName=filename;    }

  /**
   * Reads one column over all rows, uppercasing strings; rows whose value is null or cannot be
   * parsed are skipped, and the result is trimmed to the rows kept.
   */
  public String[] getStringData (int columns) {
    recalculating = true;
    int ii = numberRows;
    int jj = 0;
    String[] curped = new String[ii];
    for (int i = 0; i < ii; i++) {
      try {
        Object d = getInternalValueAt(i, columns);
        if(d instanceof String) {
          curped[jj] = ((String) d).toUpperCase();
        } else {
          if(d instanceof Number) {
            curped[jj] = ((Number) d).toString();
          } else {
            curped[jj] = nf.parse(d.toString()).toString();
          }
        }
        jj++;
      } catch (NumberFormatException e) {} catch (NullPointerException e) {} catch (ParseException e) {}
    }
    String[] finped = new String[jj];
    System.arraycopy(curped, 0, finped, 0, finped.length);
    recalculating = false;
    return finped;
    }

  /**
   * Strings are parsed with nf, which reads a leading number, so "12abc" gives 12; null and
   * unparseable cells are dropped and the array is trimmed to the count kept.
   */
  public double[] getDoubleData (int columns) {
    recalculating = true;
    int ii = numberRows;
    int jj = 0;
    double[] curped = new double[ii];
    for (int i = 0; i < ii; i++) {
      try {
        Object d = getInternalValueAt(i, columns);
        if(d instanceof String) {
          curped[jj] = nf.parse((String) d).doubleValue();
        } else if(d instanceof Double) {
          curped[jj] = ((Double) d).doubleValue();
        } else if(d instanceof Integer) {
          curped[jj] = ((Integer) d).intValue();
        } else {
          curped[jj] = nf.parse(d.toString()).doubleValue();
        }
        jj++;
      } catch (NumberFormatException e) {} catch (NullPointerException e) {} catch (ParseException e) {}
    }
    double[] finped = new double[jj];
    System.arraycopy(curped, 0, finped, 0, finped.length);
    recalculating = false;
    return finped;
    }

  /**
   * In excel mode applies to each selected column and needs a table; otherwise it changes the
   * sheet-wide digits, and the column argument is ignored.
   */
  public void setDigits(String d) {
    if(excel && tableView == null) return;

    if(excel) {
      int[] sc = tableView.getSelectedColumns();
      if(sc!=null)
        for(int i=0;i<sc.length;i++)
          setDigits(sc[i],d);

    } else {
      setDigits(0,d);
    }
  }

  /**
   * "incdigit" and "decdigit" step the current minimum fraction digits, with floor 0: a column at
   * 2 becomes 3 or 1. With no column setting they give 2 or 1. "all" or a non-number gives -1,
   * which removes the column setting or resets the sheet-wide format.
   */
  public void setDigits(int c,String d) {
    int dig = -1;

    if(d.equalsIgnoreCase("incdigit")) {
      NumberFormat tnf;
      if(excel) tnf = (NumberFormat) colDigits.get(super.getColumnName(c));
      else      tnf = nf;

      if(tnf != null) dig = tnf.getMinimumFractionDigits() + 1;
      else dig = 2;

    } else if(d.equalsIgnoreCase("decdigit")) {
      NumberFormat tnf;
      if(excel) tnf = (NumberFormat) colDigits.get(super.getColumnName(c));
      else      tnf = nf;

      if(tnf != null) dig = Math.max(tnf.getMinimumFractionDigits() - 1,0);
      else dig = 1;
    } else if (!d.equals("all")) {
      try {
        dig = Integer.parseInt(d);
      } catch (Exception e) {}
    }

    if(excel) {
      if(dig == -1) {
        colDigits.remove(super.getColumnName(c));
        return;
      }

      NumberFormat cnf = NumberFormat.getNumberInstance();
      cnf.setMaximumFractionDigits(dig);
      cnf.setMinimumFractionDigits(dig);
      colDigits.put(super.getColumnName(c),cnf);

    } else {
      showDigits = dig;

      if(showDigits != -1) {
        nf.setMaximumFractionDigits(showDigits);
        nf.setMinimumFractionDigits(showDigits);
      } else {
        // A fresh default format replaces nf, so later parsing uses default digit limits again.
        nf = NumberFormat.getNumberInstance();
      }
    }
  }

  /**
   * Applies the justification letter to each selected column; nothing happens before a table is
   * attached.
   */
  public void setJustify(String d) {
    if(tableView != null) {
      int[] sc = tableView.getSelectedColumns();
      if(sc != null)
        for(int i=0;i<sc.length;i++)
          setJustify(sc[i],d);
    }
  }

  /**
   * 'C' centers and 'L' aligns left; any other non-empty letter aligns right.
   */
  public void setJustify(int c,String d) {
    if(d == null || d.length()==0) return;
    TableCellRenderer tcr;
    switch (d.charAt(0)) {
      case 'C' : case 'c' : tcr = CenterRenderer;
        break;
      case 'L' : case 'l' : tcr = StringRenderer;
        break;
      default  : tcr = NumberRenderer;
    }

    colJustify.put(super.getColumnName(c),tcr);
  }

  public void setColumnFormat(int c,char t) {
    if(formatString == null) return;
    if(c < formatString.length) formatString[c] = t;
  }

  /**
   * Parses string values into Integer for 'i' columns and Double otherwise; if parsing fails, the
   * original string is returned.
   */
  public Object getNumberValueAt(int i, int columns) {
    Object value = getInternalValueAt(i,columns);
    if(value instanceof String) {
      try {
        value = nf.parse((String) value);
        if(formatString[columns] == 'i') value = new Integer(((Number)value).intValue());
        else value = new Double(((Number)value).doubleValue());
      } catch (Exception e) {}
    }
    return value;
  }

  public Object getInternalValueAt(int i, int columns) {
    return getValueAt(i,columns,false);
  }

  /**
   * Shows formula source only for the selected cell, and in excel mode only while the JTable is
   * editing. Doubles get the column's digit format, or the sheet-wide one when showDigits is set:
   * 3.14159 with 2 digits shows "3.14". Integers are formatted only outside 'i' columns.
   */
  public Object getValueAt(int i, int columns) {
    boolean editing = (tableView !=null &&
                       i == tableView.getSelectedRow() &&
                       columns == tableView.getSelectedColumn() &&
                       !recalculating);
    if(excel) editing = editing && tableView.isEditing();
    Object v = getValueAt(i,columns,editing);
    NumberFormat lnf = null;
    lnf = (NumberFormat) colDigits.get(super.getColumnName(columns));
    if(lnf == null && showDigits >= 0)
      lnf = nf;

    if(lnf != null && v instanceof Number) {
      if(v instanceof Double)
        v = lnf.format(((Double) v).doubleValue());
      else if((v instanceof Long || v instanceof Integer) && formatString[columns] != 'i')
        v = lnf.format(((Number) v).longValue());
    }
    return v;
  }

  /**
   * Inside the sheet, an empty cell is null, a lone "=" is text, and a formula returns its source
   * while editing, else its cached value or "!Error". Outside numberRows or numberColumns an empty
   * string is returned even if text is stored there.
   */
  public Object getValueAt(int i, int columns, boolean editing) {
    if (i < numberRows && columns < numberColumns) {
      String s = (String) cells.get(cellIdentifier(i,columns));
      if (s == null) return s;
      int sLen = s.length();
      if (sLen == 0) return s;
      if (s.charAt(0) == '=' && (editing || sLen == 1)) return s; else
      if (s.charAt(0) == '=') {
        ExpressionPair ep = (ExpressionPair) expressions.get(cellIdentifier(i, columns));
        if (ep == null) return "!Error";
        if (ep.value != null) return ep.value;
        else return "!Error";
      } else
        return s;
    }
    return new String();
  }

  /**
   * Tries Double.parseDouble, then the locale-aware nf; a value that neither can read prints a
   * message and yields 0, as do non-numeric objects.
   */
  public double getDoubleValueAt(int i, int columns) {
    Object v = getInternalValueAt(i,columns);
    double d = 0;
    if(v instanceof String) {
      try {
        d = Double.parseDouble((String) v);
      } catch (Exception e) {
        try {
          d = nf.parse((String) v).doubleValue();
        } catch (Exception ee) {
          System.out.println("DataSheetModel Parsing " + v);
        }
      }
    } else if(v instanceof Number) {
      d = ((Number) v).doubleValue();
    }
    return d;
  }

  public void setValueAt(Object obj, int i, int j)
  {
    setValueAt(obj,i,j,false);
  }

  /**
   * The cell is stored first; direct stops there, with no compile or recalc. Rows and columns grow
   * one at a time until the target fits. obj must be a String or null, because the stored value is
   * cast to String.
   */
  public void setValueAt(Object obj, int i, int j, boolean direct)
    {
      while (j >= numberColumns || i >= numberRows) {
        if(numberRows<i+1) {
          addRow();
        }
        if(numberColumns<j+1) {
          addColumn();
        }
      }
      currentRow = i;

      String ci = cellIdentifier(i,j);
      String oldString = (String) cells.get(ci);
      cells.remove(ci);
      if(obj!=null) cells.put(ci,obj);

      if (direct) return;

      expressions.remove(ci);

      String s = (String) obj;
      int sLen = (s == null ? 0 : s.length());
      // An empty write recalculates only when the cell held something or differs from what it
      // held, so clearing an already empty cell costs no pass.
      if (s == null || sLen <= 0) {
        if ((oldString == null || oldString == "") ? !(s == null || s == "") : ((s == null || s == "") || !oldString.equals(s)))
          recalc();
        return;
      }

      // A formula that fails to compile or evaluate leaves no entry in expressions; recalc then
      // retries the compile and, if it fails again, getValueAt shows "!Error".
      if (s.charAt(0)=='=' && sLen > 1) {
        CompiledExpression expr = null;
        try {
          expr = parser.compileExpression(s);
        } catch (CompilationException e) {
          System.out.println(e.toString());
        }

        if (expr != null)
          try {
            Object value;
            if (expr != null)
              value = expr.computeExpression(computer);
            else
              value=null;
              expressions.put(cellIdentifier(i, j), new ExpressionPair(expr, value));
          } catch (Exception e) {
            System.out.println("setValueAt" + e.toString());
          }
      }
      recalc();
    }


  /**
   * Re-evaluates every formula row by row, repeating while any value changed or a formula was
   * newly compiled, with at most 5 passes so circular references still stop. A formula evaluating
   * to null counts as changed on each pass.
   */
  public void recalc()
    {
      recalculating=true;
      boolean again = true;
      int counter = 0;
      while (again && counter < 5) {
        counter++;
        again = false;
        for (int i = 0; i < numberRows; i++)
        {
          currentRow = i;
          for (int j = 0; j < numberColumns; j++)
          {
            String s = cellIdentifier(i, j);
            s = (String) cells.get(s);
            if (s != null && s.length() > 0 && s.charAt(0) == '=') {
              ExpressionPair ep = (ExpressionPair) expressions.get(cellIdentifier(i, j));
              if (ep != null) {
                try {
                  Object value = ep.expr.computeExpression(computer);
                  if(value == null || ep.value == null || !value.equals(ep.value)) {
                    ep.value = value;
                    again=true;
                  }
                } catch (Exception e) {
                  ep.value=null;
                }
              } else {
                try {
                  ep = new ExpressionPair();
                  ep.expr = parser.compileExpression(s);
                  ep.value = ep.expr.computeExpression(computer);
                  expressions.put(cellIdentifier(i, j), ep);
                  again=true;
                } catch (Exception e) {}
              }

            }
          }
        }
      }

      recalculating=false;
      fireTableDataChanged();
    }

  /**
   * Copies the first selected row of each selected column into the other selected rows. A compiled
   * formula is rewritten with a row offset equal to the row's position in the selection, which is
   * the true distance only for a contiguous selection.
   */
  public void fillDown() {
    int[] sr = tableView.getSelectedRows();
    int[] sc = tableView.getSelectedColumns();
    Hashtable parms,newParms;

    for(int j = 0;j<sc.length;j++) {
      ExpressionPair ep = (ExpressionPair) expressions.get(cellIdentifier(sr[0],sc[j]));
      if(ep != null) {
        parms = ep.expr.getParameters();
        newParms = new Hashtable();
        Enumeration keys = parms.keys();
        while(keys.hasMoreElements()) {
          Object key = keys.nextElement();
          newParms.put(key,key);
        }
      } else newParms = null;

      String s = (String) cells.get(cellIdentifier(sr[0],sc[j]));

      for(int i=1;i<sr.length;i++) {
        if(s!=null) cells.put(cellIdentifier(sr[i],sc[j]),s);

        currentRow=i;
        if(ep != null && ep.expr != null) {
          try {
            recreater.setOffsets(i,0);
            String s1 = "=" + ep.expr.computeExpression(recreater).toString();
            setValueAt(s1,sr[i],sc[j]);
          } catch (Exception e) {}
        }
      }
    }
    recalc();
  }

  public void paste(String value, int i, int j, int oi, int oj) {
    paste(false,value,i,j,oi,oj);
  }

  /**
   * Writes the text as given, then, for formulas, evaluates the compiled expression through
   * recreater with the offsets to get shifted formula text and writes that again. With tryOld, a
   * formula that failed to compile here is taken from the source cell at (i-oi, j-oj).
   */
  private void paste(boolean tryOld, String value, int i, int j, int oi, int oj) {
    setValueAt(value,i,j);
    Hashtable parms,newParms;
    if(value == null || !value.startsWith("=")) return;

    ExpressionPair ep = (ExpressionPair) expressions.get(cellIdentifier(i,j));
    if(ep == null && tryOld) {
      ep = (ExpressionPair) expressions.get(cellIdentifier(i-oi,j-oj));
    }

    if(ep != null) {
      parms = ep.expr.getParameters();
      newParms = new Hashtable();
      Enumeration keys = parms.keys();
      while(keys.hasMoreElements()) {
        Object key = keys.nextElement();
        newParms.put(key,key);
      }
    } else newParms = null;

    if(ep != null && ep.expr != null) {
      try {
        recreater.setOffsets(oi,oj);
        String s = "=" + ep.expr.computeExpression(recreater).toString();
        setValueAt(s,i,j);
      } catch (Exception e) {}
    }
  }

  /**
   * Joins the letter name and the zero-based row: column 1, row 3 gives "B3", and column 27 gives
   * "AB3".
   */
  public String cellIdentifier(int i, int j) {
    return super.getColumnName(j) + i;
  }

  /**
   * Skips the leading letters and parses the rest: "AB12" gives 12, and a non-numeric rest gives
   * -1.
   */
  public int getCellRow(String s) {
    int i=0;
    while(Character.isLetter(s.charAt(i))) i++;
    try {
      i = Integer.parseInt(s.substring(i));
    } catch (Exception e) {
      i = -1;
    }
    return i;
  }
}
