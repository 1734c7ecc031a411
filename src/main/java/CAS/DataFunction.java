/*
 * Plots points taken from two columns of a spreadsheet model instead of from a formula. The
 * constructor wraps a Data compiled function around a vector tree that names the two columns,
 * drops the inherited options menu and loads the rows with updateData. It then selects itself,
 * which attaches it to a graph. updateData packs every row whose two cells are both numeric into
 * dataArray and sets count; plotSize returns that count, and each Data.computeFunction call hands
 * back the next stored (x, y) pair. setSelected fits the graph window to the data when this is the
 * graph's only function.
 */
package CAS;

import Spreadsheet.DataSheetModel;

import parser.CompiledFunction;
import parser.Interpreter;
import parser.node.ExpressionNode;
import parser.node.VectorNode;

public class DataFunction extends DefinedFunction {
   public DataSheetModel dsm;
   public int xCol;
   public int yCol;
   private static final String[] parms = {"x"};

   public DataFunction (CASFrame parent, DataSheetModel dsm, int xCol, int yCol) {
      // For a sheet titled Sales with columns A and B, the name is "Sales(A, B)"; it is wrapped in
      // \mbox for the rendered label.
      String name = dsm.getTitle () + "(" + dsm.getColumnName(xCol) + ", " + dsm.getColumnName(yCol) + ")";
	   init(parent, "\\mbox{" + name + "}", new Data (name, new VectorNode ()));
	   cf.setDefinition(name);
      // init may have added an options menu bar; removing it leaves data plots without
      // per-function options, and doLayout re-lays the panel.
      if (properties != null) {
         remove (properties);
         doLayout ();
      }
      this.dsm = dsm;
      this.xCol = xCol;
      this.yCol = yCol;
      // init marks any vector-valued tree as parametric, so the flag is reset here; compute2D
      // still accepts vector results from a DataFunction.
      parametric = false;
      
      VectorNode vn = (VectorNode)cf.getExpressionTree ();
      vn.addParameter(dsm.getColumnName(xCol));
      vn.addParameter(dsm.getColumnName(yCol));
      cf.setExpressionTree(vn);
      
      // updateData must run before setSelected, because the window fitting there reads count and
      // dataArray.
      updateData();
      setSelected(true);
      parent.go (39, null);
   }

   /**
    * Matches on the same model instance and the same column indexes, not on the name.
    */
   public boolean equals (DataFunction df) {
      return dsm == df.dsm && xCol == df.xCol && yCol == df.yCol;
   }
   
   /**
    * Empty, so double-click and Enter do not open an editor for data plots.
    */
   public void edit () {
   }
   
   /**
    * Rows [0, count) hold (x, y) Number pairs; slots past count stay null.
    */
   private Object[][] dataArray;
   
   public void updateData () {
      count = 0;
      // getMaxRow is the last row index, so adding 1 gives the row count; the array is sized for
      // the case where every row is usable.
      int max = dsm.getMaxRow() + 1;
      dataArray = new Object[max][2];
      for (int i = 0; i < max; i++) {
         Object d1 = dsm.getNumberValueAt(i, xCol);
         Object d2 = dsm.getNumberValueAt(i, yCol);
         // A row is skipped when either cell is not a number, and the rows that are kept are
         // packed together. If rows 0 and 2 are valid and row 1 is blank, count is 2.
         if (d1 != null && d2 != null) {
            dataArray[count][0] = d1;
            dataArray[count][1] = d2;
            count++;
         }
      }
   }

   public int plotSize (int w, int s) {
      return count;
   }

   public int plotStyle (int s) {
      return 0;
   }
   
   public void setSelected (boolean b) {
      super.setSelected(b);
      if (graph != null) {
         // Resets the window only when this is the sole function on the graph and it has at least
         // one point. tfv[0..1] is the x
         // range and tfv[2..3] the y range; each starts inverted at MAX_VALUE and -MAX_VALUE so
         // the first point sets both ends.
         if (count > 0 && (graph.funs == null || (graph.funs != null && graph.funs.size() == 1))) {
            for (int i = 0; i < 2; i++)
               for (int j = 0; j < 3; j += 2)
                  graph.tfv[i+j] = i == 0 ? Double.MAX_VALUE : - Double.MAX_VALUE;
            for (int i = 0; i < count; i++) {
               for (int j = 0; j < 2; j++) {
                  // Column j = 0 (x) updates tfv[0..1] and j = 1 (y) updates tfv[2..3]. For the
                  // points (1,5) and (3,2), x spans 1..3 and y spans 2..5.
                  double d = ((Number)dataArray[i][j]).doubleValue();
                  if (d < graph.tfv[2*j]) {
                     graph.tfv[2*j] = d;
                  }
                  if (d > graph.tfv[2*j+1]) {
                     graph.tfv[2*j+1] = d;
                  }
               }
            }
            // The new bounds are pushed into the window text fields first, and the graph is then
            // recomputed with them.
            graph.updateTextFields();
            graph.recompute();
         }
      }
   }
   
   public class Data extends CompiledFunction {
      
      public Data(String name, ExpressionNode et) {
         super(name, name, parms, et);
         // lastX starts at MAX_VALUE so that the first call with any finite x counts as a decrease
         // and starts at row 0.
         lastX = Double.MAX_VALUE;
      }
   
      private double lastX;
      private int index = 0;
   
      // Each call yields the next data point; starts over when x decreases or the data runs out
      public Object computeFunction (Interpreter it, Object[] parms) {
         // A non-numeric argument leaves d at MAX_VALUE, which never resets the index by itself.
         double d = Double.MAX_VALUE;
         if (parms[0] instanceof Number)
            d = ((Number)parms[0]).doubleValue();
         // With count 3, calls at x = 0, 1, 2 return rows 0, 1, 2, and a fourth call wraps back to
         // row 0; a new pass that starts at a smaller x also restarts at row 0.
         if (d < lastX || index >= count)
            index = 0;
         lastX = d;
         VectorNode vn = new VectorNode();
         vn.addParameter(dataArray[index][0]);
         vn.addParameter(dataArray[index][1]);
         index++;
         return vn;
      }
   }
}
