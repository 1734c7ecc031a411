/*
 * Shows a table of x values and the fitted y of each model drawn in a ScatterPlotPanel, over a
 * user-set range and step. MyModel computes the x column and one column per model on demand from
 * min, max and step, and MyTable picks a colored renderer per model column. The three text fields
 * are validated in updateValues when one loses focus, with Enter moving focus on; check rebuilds
 * the columns when the set of drawn models changes. Selecting a model cell marks that point on the
 * plot, and checkPoint maps a pixel position to a point on a listed model.
 */
package Spreadsheet.Graph;

import Stat.RegressionCalculator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.geom.Point2D;
import java.text.NumberFormat;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

// Table of model values for the models shown in a ScatterPlotPanel.
public class SPTable extends JPanel {
  ScatterPlotPanel spp;
  double min,max,step;
  JTextField xMin,xMax,delta;
  public MyModel myModel;
  MyTable myTable;
  JScrollPane scrollPane;
  NumberFormat nf;
  JFrame frame;
  private Vector labels;
  private Vector models;
  DefaultTableCellRenderer greenRenderer,redRenderer,blueRenderer,leftRenderer;
  public SPTable(ScatterPlotPanel _spp) {
    spp = _spp;
    models = new Vector();
    labels = new Vector();
    nf = NumberFormat.getNumberInstance();
    nf.setMaximumFractionDigits(3);
    nf.setGroupingUsed(false);

    // Starts from the plot's horizontal range and grid spacing, halving the step until there are
    // at least 20 steps; e.g. range 0 to 10 with grid step 2 goes from 5 to 10 to 20 steps, ending
    // at step 0.5.
    min = spp.range[0][0];
    max = spp.range[0][1];
    step = spp.hGrid[1] - spp.hGrid[0];
    while(Math.ceil((max - min)/step) < 20)
      step = step/2;
    xMin = new JTextField(4);
    xMin.setText(nf.format(min));
    xMax = new JTextField(4);
    xMax.setText(nf.format(max));
    delta = new JTextField(4);
    delta.setText(spp.nf.format(step));
    leftRenderer = new DefaultTableCellRenderer();
    // Model cells use MyRenderer, which grays the focused cell; the line column takes the plot's
    // line color.
    greenRenderer = new MyRenderer();
    greenRenderer.setForeground(spp.lineColor);
    redRenderer = new MyRenderer();
    redRenderer.setForeground(Color.red);
    blueRenderer = new MyRenderer();
    blueRenderer.setForeground(Color.blue);
    setLayout(new BorderLayout());
    JPanel top = new JPanel();

    JPanel temp = new JPanel(new FlowLayout(FlowLayout.LEFT));
    temp.add(new JLabel("Min x:"));
    temp.add(xMin);
    temp.add(new JLabel("Max x:"));
    temp.add(xMax);
    temp.add(new JLabel("x Step:"));
    temp.add(delta);
    top.add(temp);

    myModel = new MyModel();
    myTable = new MyTable(myModel);
    myTable.setShowGrid(true);
    myTable.setGridColor(Color.lightGray);
    myTable.setRowSelectionAllowed(false);
    scrollPane = new JScrollPane(myTable);
    add(top,BorderLayout.NORTH);
    add(scrollPane, BorderLayout.CENTER);
    ListSelectionListener selectionListener = new ListSelectionListener(){
        public void valueChanged(ListSelectionEvent e){
          SPTable.this.selectionChanged();
        }
      };
    myTable.getSelectionModel().addListSelectionListener(selectionListener);
    myTable.getColumnModel().getSelectionModel().addListSelectionListener(selectionListener);
    FocusListener focusListener = new FocusListener(){
        public void focusGained(FocusEvent e){}
        public void focusLost(FocusEvent evt){SPTable.this.updateValues();}
      };
    KeyListener keyListener = new KeyListener(){
        public void keyTyped(KeyEvent e){}
        public void keyPressed(KeyEvent e){}
        public void keyReleased(KeyEvent e){
          if(e.getKeyCode() == KeyEvent.VK_ENTER)
            e.getComponent().transferFocus();
        }
      };
    xMin.addFocusListener(focusListener);
    xMin.addKeyListener(keyListener);
    xMax.addFocusListener(focusListener);
    xMax.addKeyListener(keyListener);
    delta.addKeyListener(keyListener);
    delta.addFocusListener(focusListener);
  }


  /**
   * frame must be set before show or hide is called.
   */
  public void setFrame(JFrame _frame){frame = _frame;}
  public void show(){ frame.setVisible(true); frame.requestFocus();}
  public void hide(){ frame.setVisible(false); frame.dispose();}

  /**
   * Accepts new bounds only when min is below max and the step gives more than 1 and fewer than
   * 200 steps; e.g. 0 to 10 takes steps strictly between 0.05 and 10. Unparsable or rejected input
   * keeps the old settings and leaves the fields as typed.
   */
  public void updateValues() {
    try{
      double newMin = Double.parseDouble(xMin.getText());
      double newMax = Double.parseDouble(xMax.getText());
      double newStep = Double.parseDouble(delta.getText());
      if (newMin < newMax && newStep > (newMax- newMin)/200. && newStep < newMax - newMin){
        min = newMin;
        max = newMax;
        step = newStep;
        // The row count depends on min, max and step, so the whole structure is refreshed.
        myModel.fireTableStructureChanged();
      }
    }catch(Exception e){}
  }

  /**
   * Marks the selected model cell on the plot at the same x that getTableValue uses for that row;
   * a selection in the x column only repaints.
   */
  public void selectionChanged() {
    if (myTable.getSelectedColumnCount()==1 && myTable.getSelectedRowCount()==1){
      if(myTable.getSelectedColumn()!=0)
        spp.paintCoord =
            new Point2D.Double(min + myTable.getSelectedRow()*step,
                               myModel.getTableValue(myTable.getSelectedRow(), myTable.getSelectedColumn()) );
      spp.repaint();
    }
  }
 //============================================================================
 // Checks to see if models vector or labels vector need to be changed
 // modifies labels vector and calls fireStructureChanged when neccessary

  public void check(){
    boolean fire = false;
    int ncm = myModel.getColumnCount();
    if(models.size() != 0){
      if(models.size() != ncm-1)
        fire = true;

      for(int i=0;i < models.size() && !fire;i++)
        if(myModel.getRC(i+1) != models.elementAt(i))
          fire = true;
        else if(!myModel.getColumnName(i+1).equals(labels.elementAt(i)))
          fire = true;
    }
    else
      if(ncm > 1)
        fire = true;
    if(fire){
      models.clear();
      labels.clear();
      for(int i=1;i < ncm;i++){
        models.add(myModel.getRC(i));
        labels.add(myModel.getColumnName(i));
      }
      myModel.fireTableStructureChanged();
    }
    repaint();
  }
// check point on regression model specified by point
// If close to regression Model return point

  public Point2D checkPoint(int x,int y){
    int ncols = myTable.getColumnCount();
    double rx = spp.plotX(x);
    double ry;
    int py;
    for(int i=1;i < ncols;i++){
      ry = myModel.getRC(i).yHat(rx);
      py = spp.scaleY(ry);
      if(Math.abs(py-y) < 4)
        return new Point2D.Double(rx,ry);
    }
    return null;
  }
  // Renderer that highlights the focused cell
  public class MyRenderer extends DefaultTableCellRenderer{
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column){
      Component component = super.getTableCellRendererComponent(table,
                                                                            value, isSelected, hasFocus, row, column);

      if(hasFocus)
        component.setBackground(Color.lightGray);
      else
        component.setBackground(Color.white);
      return component;
    }
  }
  public class MyTable extends JTable{
    public MyTable(AbstractTableModel model){super(model);}

    /**
     * Column 0 is x; with the movable line drawn, column 1 is the line and later columns shift by
     * one, so the next column is the regression when drawn, and all other models are red.
     */
    public TableCellRenderer getCellRenderer(int row, int column){
      int c = column;
      if(c == 0)
        return leftRenderer;
      else  if(c == 1 && spp.drawLine)
        return greenRenderer;
      if(spp.drawLine)
        c--;
      if(c == 1 && spp.drawRegModels)
        return blueRenderer;
      return redRenderer;
    }
  }//end MyTable
  private class MyModel extends AbstractTableModel  {
    /**
     * One x column plus the line and the regression when drawn; the other models count only when
     * one of those is drawn.
     */
    public int getColumnCount() {
      int ncols = 1;
      if(spp.drawLine) ncols++;
      if(spp.drawRegModels) ncols++;
      if(spp.otherReg.size() != 0 && (spp.drawRegModels || spp.drawLine))
        ncols += spp.otherReg.size();
      return ncols;
    }
    /**
     * Follows the column layout: line, then regression, then spp.otherReg in order. E.g. with both
     * drawn and two other models, column 3 becomes index 0 and returns otherReg's first element;
     * columns past the list fall back to regCalc.
     */
    private RegressionCalculator getRC(int col2){//return the rc
      /* Check for movable line */
      int col = col2;
      if(col == 1 && spp.drawLine)
        return spp.movableModel;
      else if(spp.drawLine)
        col--;
      if(col == 1 && spp.drawRegModels)
        return spp.regCalc;
      if(spp.drawRegModels)
        col--;
      col--;
      if(col < spp.otherReg.size())
        return (RegressionCalculator) spp.otherReg.elementAt(col);
      return spp.regCalc;
    }

    public String getColumnName(int col){
      if(col > 0){
        RegressionCalculator rc = getRC(col);
        // Drops the first two characters of the equation text for the header.
        return rc.getModelEq(nf,false).substring(2);
      }
      else
        return "x";
    }
    public int getRowCount() {
      // Rows run from min by step, with a last row for the first x at or past max; e.g. 0 to 10 by
      // 0.5 gives 20 steps plus one, so 21 rows.
      return (int) (Math.ceil( (SPTable.this.max - SPTable.this.min)/SPTable.this.step) + 1);
    }
    public double getTableValue(int row, int col){
      double x = SPTable.this.min + row*step;
      if(col > 0){
        RegressionCalculator rc = getRC(col);
        return rc.yHat(x);
      }
      else
        return x;
    }
    public Object getValueAt(int row, int col){
      // Cells use the plot's number format rather than the table's own nf.
      return SPTable.this.spp.nf.format(getTableValue(row,col));
    }
  }
}
