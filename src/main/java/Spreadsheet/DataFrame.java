/*
 * Builds the main spreadsheet window and sends every menu, toolbar and preset action to
 * spreadsheet edits, file I/O, sorting, statistics and plots. The constructor lays out a tabbed
 * sheet pane above a comment text area, and the layout differs with the excel flag. Most work goes
 * through go, which maps an integer action code to a helper. Each helper first reads the active
 * DataSheetModel from the tabbed pane and picks columns from the table selection or a dialog. It
 * then builds arrays and passes them to a plot or analysis window. Comment text is copied both
 * ways between the active sheet and the text area.
 */
package Spreadsheet;

import CAS.Grapher3D;

import Sim.SimFrame;

import Spreadsheet.Graph.BoxPlotPanel;
import Spreadsheet.Graph.GeneralPlotFrame;
import Spreadsheet.Graph.NormalPlotPanel;
import Spreadsheet.Graph.SPPFrame;
import Spreadsheet.Graph.ScatterPlotMatrix;
import Spreadsheet.Graph.TimeSeriesPlotPanel;

import Stat.AnalysisPane;
import Stat.BalanceHistogram;
import Stat.CatHistogram;
import Stat.ChiSqAnalysis;
import Stat.DescriptiveStatistics;
import Stat.DoubleArrayList;
import Stat.HistogramBox;
import Stat.HistogramData;
import Stat.HistogramPanel;
import Stat.RandomizationPanel;
import Stat.RegressionCalculator;
import Stat.Stat_2;

import Utilities.ActionInterface;
import Utilities.FileIO;
import Utilities.ImageSelection;
import Utilities.MenuTool;
import Utilities.PrintUtilities;

import telraZo.CPMP;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.jnlp.ClipboardService;
import javax.jnlp.ServiceManager;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * Main top-level window that acts as the ActionInterface target, so menu and toolbar items call go
 * on it with their action code and optional argument.
 */
public class DataFrame extends JFrame
                       implements ActionInterface, DocumentListener,
                                  ClipboardOwner, WindowListener
{
   /**
    * Status line, shown under the toolbars and given to the tabbed pane only in excel mode.
    */
   private JLabel status;
   /**
    * Holds the active sheet's comment lines; its document listener writes edits back to the sheet
    * model.
    */
   private JTextArea commentArea;
   private JMenuBar menuBar;
   private JToolBar toolBar;
   private JSplitPane split;

   private Container contentPane;

   /**
    * Holds one DataTable per open sheet; every helper asks it for the active model or table, so an
    * action always applies to the selected tab.
    */
   private DataSheetTabbedPane jtp;

   private String title, aboutString;
   /**
    * Chooses the layout (grouped toolbars, hidden comment pane) and whether preset data sets open
    * editable.
    */
   private boolean excel;
   /**
    * Builds the menu bar and keeps the check-box states that go reads and sets by action code,
    * such as 20 for editable and 70/71 for degrees.
    */
   private MenuTool menuTool;
   /**
    * Selects the per-course toolbar, help pages, data list and plot frame keys; the contour
    * window's action override also reads it.
    */
   public int course;

   /**
    * Indent unit that addSelections repeats once per menu depth when it lists data set names.
    */
   private static final String tabSpace = "   ";

   /**
    * Layout order matters: toolbars go NORTH and the sheet/comment split goes CENTER. The window
    * is packed and shown before the divider is placed, because a proportional divider location has
    * no effect until the split pane has a size.
    */
   public DataFrame (int course, boolean excel)
   {
      addWindowListener(CPMP.windowWatcher);
      this.course = course;
      this.excel = excel;

      title = "Statistics Tools";
      aboutString = "Statistics Tools";

      title = Stat_2.primitives.getResourceString("Title", title);
      setTitle (title);

      menuTool = new MenuTool(course, Stat_2.primitives);
      menuBar = menuTool.setUpMenu(this, "MenuBar");
      setJMenuBar(menuBar);

      contentPane = getContentPane();
      contentPane.setLayout(new BorderLayout());

      status = new JLabel(" ");
      status.setForeground(Color.blue);

      // set up toolbars
      if (excel)
      {
         // In excel mode each name in the ToolBarNames resource list gives a toolbar keyed name +
         // "Bar". Missing toolbars are skipped, and nothing is added when the list is absent or
         // empty.
         String[] toolbars = Stat_2.primitives.getResourceStringArray(
               "ToolBarNames", null);
         if (toolbars != null && toolbars.length > 0)
         {
            JPanel tools = new JPanel(new FlowLayout(FlowLayout.LEFT));
            for (int i = 0; i < toolbars.length; i++)
            {
               // Returns null when the key has no toolbar defined, which the null check below
               // handles.
               JToolBar toolbar = Stat_2.toolBar.getToolBar(this, 
                  toolbars[i] + "Bar", null);
               if (toolbar != null)
                  tools.add(toolbar);
            }
            JPanel top = new JPanel(new BorderLayout());
            top.add(tools, BorderLayout.CENTER);
            top.add(status, BorderLayout.SOUTH);
            contentPane.add(top, BorderLayout.NORTH);
         }
      }
      else
      {
         // Non-excel mode uses one toolbar per course, for example "ToolBar2" for course 2.
         toolBar = Stat_2.toolBar.getToolBar(this, "ToolBar" + course, null);
         if (toolBar != null)
         {
            contentPane.add(toolBar, BorderLayout.NORTH);
         }
      }

      // Switching tabs refreshes the comment area and menu states from the newly active sheet.
      jtp = new DataSheetTabbedPane(excel ? status : null);
      jtp.addChangeListener(new ChangeListener()
        {
           public void stateChanged(ChangeEvent e)
           {
              updateDisplayComponent();
           }
        });

      commentArea = new JTextArea ("");
      commentArea.setLineWrap(true);
      commentArea.setWrapStyleWord(true);
      // Each insert, remove or attribute change in the comment text calls updateComments, so the
      // model always mirrors the text area.
      commentArea.getDocument().addDocumentListener(this);

      JScrollPane tsp = new JScrollPane ();
      tsp.setViewportView(commentArea);
      tsp.setVisible(true);
      // A zero height in excel mode, together with the divider at 1.0 and resize weight 1.0, gives
      // all the space to the sheet.
      tsp.setPreferredSize(new Dimension (400, excel ? 0 : 200));
      tsp.setMinimumSize(new Dimension (400, excel ? 0 : 100));

      split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, jtp, tsp);

      jtp.setPreferredSize(new Dimension (600, 500));
      jtp.setMinimumSize(new Dimension (600, 100));
      if (!excel)
         commentArea.setPreferredSize(new Dimension (600, 50));

      split.setDividerSize(6);
      split.setContinuousLayout(true);
      split.setPreferredSize(new Dimension (600, 500));
      // Resize weight sets how extra height is shared: 0.8 sends 80% of any growth to the sheet
      // pane and 20% to the comments.
      split.setResizeWeight(excel ? 1.0 : 0.8);
      contentPane.add(split, BorderLayout.CENTER);

      // pack computes preferred sizes, then setSize overrides them with a fixed 600x600 window.
      pack();
      validate();

      setLocation (20,20);
      setSize (600, 600);
      setVisible(true);

      // Placed after setVisible so the proportion is applied to a realized pane: 0.8 of the height
      // in normal mode, the full height in excel mode.
      split.setDividerLocation(excel ? 1.0 : 0.8);
   }

   public DataSheetTabbedPane getDataSheetTabbedPane()
   {
      return jtp;
   }

   public JComponent getRightComponent()
   {
      return commentArea;
   }

   /**
    * Re-syncs the comment area, the editable check state and the degree/radian menu pair with the
    * active sheet; it does nothing when no table is open.
    */
   public void updateDisplayComponent()
   {
      if (jtp.getDataTable() == null)
         return;
      DataSheetModel dsm = jtp.getActiveDataSheetModel();

      // comment area
      commentArea.setText("");
      String[] commentLines = dsm.getCommentLines();
      if (commentLines != null)
         for (int i = 0; i < commentLines.length; i ++)
            commentArea.append(commentLines[i] + "\n");
      commentArea.setCaretPosition(0);

      // State 20 is the editable check item; go case 20 reads it back into the model when the user
      // toggles it.
      menuTool.setState(20, dsm.getEditable());
      // Reuses the 70/71 handler so exactly one of the two menu items is checked and the model's
      // degree flag is set from it.
      go(dsm.isDegrees() ? 70 : 71, null);

      repaint();
   }

   /**
    * All three DocumentListener callbacks do the same thing and rebuild the whole comment array
    * from the current text.
    */
   public void insertUpdate(DocumentEvent e)
   {
      updateComments();
   }

   public void changedUpdate(DocumentEvent e)
   {
      updateComments();
   }

   public void removeUpdate (DocumentEvent e)
   {
      updateComments();
   }

   /**
    * Copies the comment text back into the active sheet, one entry per line. StringTokenizer drops
    * empty lines, so blank lines are not kept.
    */
   public void updateComments ()
   {
      DataSheetModel dsm = jtp.getActiveDataSheetModel();
      // getRightComponent always returns commentArea here, so the instanceof test passes.
      JComponent b = getRightComponent();
      if (b instanceof JTextArea)
      {
         String s = ((JTextArea)b).getText();
         if (!s.equals(""))
         {
            StringTokenizer st = new StringTokenizer(s, "\n");
            int n = st.countTokens();
            String[] commentLines = new String[n];
            for (int i = 0; i < n; i ++)
               commentLines[i] = st.nextToken();
            dsm.setCommentLines(commentLines);
         }
         else dsm.setCommentLines(null);
      }
   }
   
   public void showErrorDialog(String title, String message)
   {
      JOptionPane.showMessageDialog(this, message, title,
         JOptionPane.ERROR_MESSAGE);
   }

   /**
    * Closing the window ends the whole JVM, so any other open plot windows close too.
    */
   public void windowClosing(WindowEvent e)
   {
      System.exit(0);
   }

   public void windowOpened(WindowEvent e)
   { }

   public void windowClosed(WindowEvent e)
   {
      System.exit(0);
   }

   public void windowIconified(WindowEvent e)
   { }

   public void windowDeiconified(WindowEvent e)
   { }

   public void windowActivated(WindowEvent e)
   { }

   public void windowDeactivated(WindowEvent e)
   { }


   /**
    * The clipboard owner callback needs no action when other content replaces what copy placed.
    */
   public void lostOwnership(Clipboard clip, Transferable t)
   { }

   /**
    * Writes the active sheet's contents under its own file name through the shared FileIO, and
    * passes 1 as the file-kind argument that openDataFile also uses.
    */
   private void saveFileDialog (boolean saveAs)
   {
      DataSheetModel dsm = jtp.getActiveDataSheetModel();
      Stat_2.fileIO.saveToFile(dsm.getFileName(),
         dsm.getContents(), 1);
   }

   /**
    * A null result (nothing read) leaves the tabs unchanged; otherwise the new sheet opens
    * editable.
    */
   public void openDataFile()
   {
      String contents = Stat_2.fileIO.readFile(1);
      if (contents != null)
         CreateDataTable(Stat_2.fileIO.getName(), contents, true);
   }

   /**
    * Builds the resource path from the DataDirectory prefix plus the name's resource value,
    * falling back to the name itself. The loaded sheet is editable only in excel mode.
    */
   private void getData (String name)
   {
      String filename = Stat_2.primitives.getResourceString("DataDirectory", "") +
             Stat_2.primitives.getResourceString(name, name);
      String contents = Stat_2.fileIO.readResourceFile(this, filename);
      if (contents != null)
         CreateDataTable(name, contents, excel);
   }

   public DataSheetModel getDSM ( )
   {
      return jtp.getActiveDataSheetModel();
   }

   /**
    * Parses the text into a model and adds it as a new tab, then shows its title and comments and
    * applies the edit flag and degree mode. When parsing throws InvalidDataFileException it prints
    * the error and returns null with no tab added.
    */
   public DataSheetModel CreateDataTable(String name,
                                         String contents, boolean edit)
   {
      DataSheetModel dsm = null;
      try
      {
         dsm = new DataSheetModel(name, contents, excel);
      }
      catch (InvalidDataFileException e)
      {
         System.out.println(e);
         return dsm;
      }

      jtp.addTable(dsm);

      // comment area
      String[] commentLines = dsm.getCommentLines();
      if (commentLines != null)
      {
         commentArea.setText("");
         if (!excel)
            commentArea.setPreferredSize(new Dimension (100, 200));
         // The sheet title goes in as the first line, ahead of the stored comment lines.
         commentArea.append(dsm.getTitle() + "\n");
         for (int i = 0; i < commentLines.length; i ++)
            commentArea.append(commentLines[i] + "\n");
         commentArea.setCaretPosition(0);
      }
      // The model flag and menu state 20 are set together so the check item matches the sheet.
      dsm.setEditable(edit);
      menuTool.setState(20, edit);
      go(dsm.isDegrees() ? 70 : 71, null);
      return dsm;
   }

   /**
    * Sort key for one row (row sort) or one column (column sort). The field that equals the loop
    * index (r for rows, c for columns) records the original position. The other field holds the
    * first key line and compareTo does not use it.
    */
   class SortKey implements Comparable
   {
      public int r, c;
      public Object[] k;

      public SortKey(Object[] k, int r, int c)
      {
         this.k = k;
         this.r = r;
         this.c = c;
      }

      /**
       * Compares key by key and stops at the first difference, so later keys only break ties. A
       * non-SortKey argument always compares as greater.
       */
      public int compareTo(Object v)
      {
         if (!(v instanceof SortKey))
            return 1;
         int cv = 0;
         for (int i = 0; i < k.length && cv == 0; i ++)
         {
            // If either side is a String both are compared as text, for example 2.0 against "abc"
            // compares "2.0" with "abc". Otherwise both must be Numbers.
            if (k[i] instanceof String || ((SortKey)v).k[i] instanceof String)
               cv = k[i].toString().compareTo(((SortKey)v).k[i].toString());
            else
            {
               // Numeric keys compare by value; equal values leave cv at 0 and the loop moves on
               // to the next key.
               double d1 = ((Number)k[i]).doubleValue();
               double d2 = ((Number)((SortKey)v).k[i]).doubleValue();
               if (d1 < d2)
                  cv = -1;
               else if (d1 > d2)
                  cv = 1;
            }
         }
         return cv;
      }
   }

   /**
    * Reorders cells in place: with rows true it sorts rows within chosen columns, otherwise it
    * sorts columns within chosen rows. A cancelled dialog returns without changes.
    */
   public void sort(boolean rows) // false means cols
   {
      DataTable dt = jtp.getDataTable();
      DataSheetModel dsm = jtp.getActiveDataSheetModel();
      int[][] sel = new int[2][]; // selected columns , rows
      sel[0] = dt.getSelectedColumns();
      sel[1] = dt.getSelectedRows();
      if (rows)
      {
         String[] cn = dsm.getColumnNames();
         int sr = 0, er = dsm.getMaxRow();
         int[][] sCol; // sorting columns
         // With at most one selected cell the user picks both the columns to move and the key
         // columns from all names. Otherwise the selected columns are moved and keys are chosen
         // among them.
         if (sel[0].length <= 1 && sel[1].length <= 1)
         {
            DualColumnDialog dDia = new DualColumnDialog(this, "In Column(s)",
                  "By Column(s)", cn, true, "Sort Rows", true);
            if (!dDia.isSelectionOK())
               return;
            // Index 0 holds the columns to reorder and index 1 holds the key columns, the same
            // layout built by hand in the other branch.
            sCol = dDia.getMultipleSelectedIndices();
         }
         else
         {
            String[] cn2 = new String[sel[0].length]; // choices
            for (int i = 0; i < cn2.length; i ++)
               cn2[i] = cn[sel[0][i]];
            ColumnDialog cDia = new ColumnDialog(this, "Sort by Column(s)",
                  cn2, true);
            if (!cDia.isSelectionOK())
               return;
            // Dialog indices point into the selected subset, so they are mapped back to sheet
            // columns; picking entry 1 of selected columns {3,5} gives key column 5.
            sCol = new int[2][]; // columns to reorder , key columns
            sCol[0] = sel[0];
            sCol[1] = cDia.getSelectedIndices();
            for (int i = 0; i < sCol[1].length; i ++)
               sCol[1][i] = sel[0][sCol[1][i]];
            // The row range narrows only when several rows are selected; otherwise the sort runs
            // from row 0 to getMaxRow.
            if (sel[1].length > 1 && sel[1][0] != sel[1][sel[1].length - 1])
            {
               sr = sel[1][0];
               er = sel[1][sel[1].length - 1];
            }
         }
         // Row sort example: one column holding 3, 1, 2 gives keys in order r=1, r=2, r=0. Row 0
         // then takes values[1]=1, row 1 takes values[2]=2 and row 2 takes values[0]=3.
         int nr = er - sr + 1;
         SortKey[] keys = new SortKey[nr];
         for (int i = 0; i < nr; i ++)
         {
            Object[] sKey = new Object[sCol[1].length];
            for (int j = 0; j < sCol[1].length; j ++)
            {
               sKey[j] = dsm.getValueAt(sr + i, sCol[1][j], false);
               // Numeric-looking text is turned into a Double so "10" sorts after "9". Text that
               // fails to parse stays a String and is compared as text.
               if (sKey[j] instanceof String)
               {
                  try
                  {
                     sKey[j] = new Double((String)sKey[j]);
                  }
                  catch (Exception e)
                  { }
               }
               // Empty cells become a single space, so they compare as text and no null reaches
               // compareTo.
               if (sKey[j] == null)
                  sKey[j] = " ";
            }
            keys[i] = new SortKey(sKey, i, sCol[1][0]);
         }
         // Arrays.sort on objects is stable, so rows with equal keys keep their original relative
         // order.
         Arrays.sort(keys);
         // A whole column is copied into values before any paste, so a write never reads a cell
         // that was already moved.
         String[] values = new String[nr];
         for (int j = 0; j < sCol[0].length; j ++)
         {
            for (int i = 0; i < nr; i ++)
            {
               Object cv = dsm.getValueAt(sr + i, sCol[0][j], true);
               if (cv != null)
                  values[i] = cv.toString();
               else
                  values[i] = null;
            }
            for (int i = 0; i < nr; i ++)
            {
               // Only cells whose source row differs are written; the row shift i - keys[i].r is
               // passed to paste as well.
               if (keys[i].r != i)
                  dsm.paste(values[keys[i].r], sr + i, sCol[0][j], i - keys[i].r, 0);
            }
         }
      }
      else // sort columns
      {
         int sr = 0, er = dsm.getMaxRow();
         // ec is set to the last column index unless a selection narrows the range.
         int sc = 0, ec = dsm.getColumnNames().length - 1;
         // Row labels are the 1-based numbers shown to the user, for example "1" to "5" for rows 0
         // to 4.
         String[] rn = new String[er - sr + 1];
         for (int i = 0; i <= er; i ++)
            rn[i] = "" + (i + 1);
         int[][] sRow; // sorting rows
         // Mirrors the row sort with rows and columns swapped: sRow[0] holds the rows to reorder
         // and sRow[1] holds the key rows.
         if (sel[0].length <= 1 && sel[1].length <= 1)
         {
            DualColumnDialog dDia = new DualColumnDialog(this, "In Row(s)",
                  "By Row(s)", rn, true, "Sort Columns", true);
            if (!dDia.isSelectionOK())
               return;
            sRow = dDia.getMultipleSelectedIndices();
         }
         else
         {
            String[] cn2 = new String[sel[1].length]; // choices
            for (int i = 0; i < cn2.length; i ++)
               cn2[i] = rn[sel[1][i]];
            ColumnDialog cDia = new ColumnDialog(this, "Sort by Row(s)",
                  cn2, true);
            if (!cDia.isSelectionOK())
               return;
            sRow = new int[2][]; // rows to reorder , key rows
            sRow[0] = sel[1];
            sRow[1] = cDia.getSelectedIndices();
            for (int i = 0; i < sRow[1].length; i ++)
               sRow[1][i] = sel[1][sRow[1][i]];
            // The column range narrows only when several columns are selected and the first
            // differs from the last.
            if (sel[0].length > 1 && sel[0][0] != sel[0][sel[0].length - 1])
            {
               sc = sel[0][0];
               ec = sel[0][sel[0].length - 1];
            }
         }
         int nc = ec - sc + 1;
         SortKey[] keys = new SortKey[nc];
         for (int i = 0; i < nc; i ++)
         {
            Object[] sKey = new Object[sRow[1].length];
            for (int j = 0; j < sRow[1].length; j ++)
            {
               sKey[j] = dsm.getValueAt(sRow[1][j], sc + i, false);
               if (sKey[j] instanceof String)
               {
                  try
                  {
                     sKey[j] = new Double((String)sKey[j]);
                  }
                  catch (Exception e)
                  { }
               }
               if (sKey[j] == null)
                  sKey[j] = " ";
            }
            // Here c records the original column offset, and the write loop below uses it as the
            // source index.
            keys[i] = new SortKey(sKey, sRow[1][0], i);
         }
         Arrays.sort(keys);
         String[] values = new String[nc];
         for (int j = 0; j < sRow[0].length; j ++)
         {
            for (int i = 0; i < nc; i ++)
            {
               Object cv = dsm.getValueAt(sRow[0][j], sc + i, true);
               if (cv != null)
                  values[i] = cv.toString();
               else
                  values[i] = null;
            }
            for (int i = 0; i < nc; i ++)
            {
               // Same move rule as the row sort, with the shift passed in the column argument.
               if (keys[i].c != i)
                  dsm.paste(values[keys[i].c], sRow[0][j], sc + i, 0, i - keys[i].c);
            }
         }
      }
   }

   /**
    * With several numeric columns the user picks any number, and with exactly one it is used
    * directly. No numeric column means no plot.
    */
   public void showHistogram()
   {
      DataSheetModel dsm = jtp.getActiveDataSheetModel();
      int[] numericCols = dsm.getNumericColumns();
      String[] numericNames = dsm.getNumericColumnNames();
      int[] selected;
      int i = numericCols.length;
      if (i > 1)
      {
         ColumnDialog colDialog = new ColumnDialog(this,
            "Choose Column(s) for Histogram Plot(s)", numericNames, true);
         if (colDialog.isSelectionOK())
             selected = colDialog.getSelectedIndices();
         else
             return;
      }
      else
      {
         if (i != 1)
            return;
         selected = new int[1];
         selected[0] = 0;
      }
      double[][] data = new double[selected.length][];
      String[] labels = new String[selected.length];
      HistogramData[] hd = new HistogramData[selected.length];
      HistogramPanel[] hp = new HistogramPanel[selected.length];
      for (i = 0; i < selected.length; i ++)
      {
         data[i] = dsm.getDoubleData(numericCols[selected[i]]);
         labels[i] = new String(numericNames[selected[i]]);
         hd[i] = new HistogramData(data[i]);
         hp[i] = new HistogramPanel(hd[i]);
         // Only the first panel shows the sheet title; every panel shows its column name.
         hp[i].setTitle(i > 0 ? null : dsm.getTitle(), labels[i]);
      }
      HistogramBox histogrambox = new HistogramBox(hp);
      // The frame key carries the course number, for example "Histogram2" for course 2.
      new GeneralPlotFrame("Histogram Plot(s)", this, histogrambox, "Histogram" + course);
   }

   /**
    * Opens one BalanceHistogram for a single numeric column. The both flag (action 39) asks for
    * center and spread, otherwise center only.
    */
   public void doBalancing(boolean both)
   {
      DataSheetModel dsm = jtp.getActiveDataSheetModel();
      int[] numericCols = dsm.getNumericColumns();
      String[] numericNames = dsm.getNumericColumnNames();
      int i = numericCols.length;
      if (i > 1)
      {
         ColumnDialog colDialog = new ColumnDialog(this,
            "Choose Column", numericNames, false);
         if (colDialog.isSelectionOK())
            i = colDialog.getSelectedIndex();
         else
            return;
      }
      else
      {
          if (i == 0)
             return;
          i = 0;
      }
      HistogramPanel hp[] = new HistogramPanel[1];
      hp[0] = new BalanceHistogram(this, both,
         new HistogramData(dsm.getDoubleData(numericCols[i])));
      hp[0].setTitle(dsm.getTitle(), numericNames[i]);
      HistogramBox histogrambox = new HistogramBox(hp);
      new GeneralPlotFrame(both ? "Estimate Center and Spread" :
         "Estimate Center", this, histogrambox);
   }

   /**
    * Counts distinct values from the end of the array and stops once max is reached. For
    * {"a","b","a","c"} with max 3 it returns 3, so a result of 2 with max 3 means exactly two
    * categories.
    */
   public int categories(String[] col, int max)
   {
   Vector v = new Vector();
   int count = 0;
   for (int i = col.length - 1; i >= 0 && count != max; i --)
   {
   if (!v.contains(col[i]))
   {
           count ++;
           v.addElement(col[i]);
   }
   }
   return count;
   }

   /**
    * Pairs a column that has exactly two categories with the other column when only one of them
    * has two. The two-category column goes second.
    */
   public void doRandomization(boolean autoSelect)
   {
      DataSheetModel dsm = jtp.getActiveDataSheetModel();
      String[] columnName = dsm.getColumnNames();
      int[] numericColumns = dsm.getNumericColumns();
      dsm.getNumericColumnNames();
      int[] si; // selected indexes
      // Auto-select uses the first two sheet columns whenever the sheet has exactly two numeric
      // columns.
      if (autoSelect && numericColumns.length == 2)
      {
     si = new int[2];
     si[0] = 0;
     si[1] = 1;
      }
      else
      {
         DualColumnDialog spd = new DualColumnDialog(this,
            "Column 1", "Column 2", columnName, false);
         if (spd.isSelectionOK())
            si = spd.getSelectedIndices();
         else
            return;
      }
      String[] col = dsm.getStringData(si[0]);
      int indicator = -1;
      // indicator is 0 when only the first column has two categories and 1 when only the second
      // does. It is -1 when both or neither do.
      if (categories(col,3) == 2)
      {
         indicator = 0;
         if (categories(dsm.getStringData(si[1]),3) == 2)
            indicator = -1;
      }
      else
      {
         col = dsm.getStringData(si[1]);
         if (categories(col,3) == 2)
         {
            indicator = 1;
            if (categories(dsm.getStringData(si[0]),3) == 2)
              indicator = -1;
         }
      }
      col = null;
      System.gc();
      // Example: si={2,5} where only column 5 has two categories gives indicator 1, and the panel
      // gets (2, 5, true). The last flag is false when no single column could be chosen as the
      // grouping column.
      new RandomizationPanel(this, dsm, indicator != 0 ? si[0] : si[1],
         indicator != 0 ? si[1] : si[0], indicator != -1);
   }

   /**
    * Opens a RandomizationPanel in single-column mode for resampling one column.
    */
   public void doSampling(boolean autoSelect)
   {
      DataSheetModel dsm = jtp.getActiveDataSheetModel();
      String[] columnName = dsm.getColumnNames();
      int[] numericColumns = dsm.getNumericColumns();
      dsm.getNumericColumnNames();
      int si = -1; // selected index
      // Auto-select takes sheet column 0 when the sheet has exactly one numeric column; otherwise
      // the user picks from all columns.
      if (autoSelect && numericColumns.length == 1)
     si = 0;
      else
      {
         ColumnDialog spd = new ColumnDialog(this,
            "Choose Column for Sampling", columnName, false);
         if (spd.isSelectionOK())
            si = spd.getSelectedIndex();
         else
            return;
      }
      System.gc();
      new RandomizationPanel(this, dsm, si);
   }

   /**
    * Dialog indices refer to the numeric-only list, so they are mapped through numericCols to
    * sheet columns.
    */
   private void doNormalPlot()
   {
      DataSheetModel dsm = jtp.getActiveDataSheetModel();
      int[] numericCols = dsm.getNumericColumns();
      String[] numericNames = dsm.getNumericColumnNames();
      ColumnDialog colDialog = new ColumnDialog(this,
         "Choose Column for Normal Plot", numericNames, false);
      if (colDialog.isSelectionOK())
      {
         double[] data = dsm.getDoubleData(numericCols[
            colDialog.getSelectedIndex()]);
         String label = new String(numericNames[colDialog.getSelectedIndex()]);
         NormalPlotPanel normalplotpanel = new NormalPlotPanel(data, label);
         new GeneralPlotFrame("Normal Plot", this, normalplotpanel);
      }
   }

   /**
    * Draws the selected numeric columns against their row position; control is set by action 68
    * and gives a control chart.
    */
   private void doTimeSeriesPlot(boolean control)
   {
      DataSheetModel dsm = jtp.getActiveDataSheetModel();
      int[] numericCols = dsm.getNumericColumns();
      String[] numericNames = dsm.getNumericColumnNames();
      String title = control ? "Control Chart" : "Time Series Plot";
      ColumnDialog colDialog = new ColumnDialog(this,
         "Choose Columns for " + title, numericNames, true);
      if (colDialog.isSelectionOK())
      {
         int[] selected = colDialog.getSelectedIndices();
         double[][] data = new double[selected.length][];
         String[] labels = new String[selected.length];
         for (int i = 0; i < selected.length; i ++)
         {
            data[i] = dsm.getDoubleData(numericCols[selected[i]]);
            labels[i] = new String(numericNames[selected[i]]);
         }
         // The shared x axis 0, 1, 2, ... takes its length from the first selected column only.
         double[] index = new double[data[0].length];
         for (int j = 0; j < index.length; j ++)
            index[j] = j;
         TimeSeriesPlotPanel timeseriesplotpanel = new TimeSeriesPlotPanel(
            data, index, labels, true, control);
         // The ternary gives either "Control" or "TimeSeries" followed by the course number.
         new GeneralPlotFrame(title, this, timeseriesplotpanel,
            control ? "Control" : "TimeSeries" + course);
      }
   }

   /**
    * Draws side-by-side box plots of the chosen numeric columns.
    */
   private void doBoxPlot()
   {
      DataSheetModel dsm = jtp.getActiveDataSheetModel();
      int[] numericCols = dsm.getNumericColumns();
      String[] numericNames = dsm.getNumericColumnNames();
      ColumnDialog colDialog = new ColumnDialog(this,
         "Choose Columns for Box Plot", numericNames, true);
      if (colDialog.isSelectionOK())
      {
         int[] selected = colDialog.getSelectedIndices();
         double[][] data = new double[selected.length][];
         String[] labels = new String[selected.length];
         for (int i = 0; i < selected.length; i ++)
         {
            data[i] = dsm.getDoubleData(numericCols[selected[i]]);
            labels[i] = new String(numericNames[selected[i]]);
         }
         BoxPlotPanel boxplotpanel = new BoxPlotPanel(dsm.getTitle(),
             data, labels);
         new GeneralPlotFrame("Box Plot(s)", this, boxplotpanel, "BoxPlot");
         // calc runs after the frame is built, so the panel computes its statistics once it is in
         // a window.
         boxplotpanel.calc();
      }
   }

   /**
    * Builds a category-by-series frequency table and draws a bar graph (plotType 7) or box plots
    * (any other value). freq is indexed [series][category].
    */
   private void doFrequency (int plotType)
   {
      DataSheetModel dsm = jtp.getActiveDataSheetModel();
      DataTable dt = jtp.getDataTable();
      String[] columnName = dsm.getColumnNames();
      int[][] si; // selected indexes: label column, frequency columns
      String tableName = null;
      int[] selCols = dt.getSelectedColumns();
      int[] selRows = dt.getSelectedRows();
      String[] indeps, cats;
      double[][] freq;
      // A small selection (two or fewer columns or rows) uses whole columns. A larger block is
      // read as a table with its labels in the top row and left column.
      if (selCols.length <= 2 || selRows.length <= 2)
      {
         // A two-column sheet is read as labels in column 0 and frequencies in column 1 without
         // asking.
         if (columnName.length == 2)
         {
            si = new int[2][1];
            si[0][0] = 0;
            si[1][0] = 1;
         }
         else
         {
            DualColumnDialog spd = new DualColumnDialog(this,
               "Row Labels", "Freq. Columns", columnName, true);
            if (spd.isSelectionOK())
            {
               si = spd.getMultipleSelectedIndices();
               // Exactly one label column and at least one frequency column are needed, otherwise
               // nothing is drawn.
               if (si[0].length > 1 || si[1].length < 1)
                  return;
            }
            else
               return;
         }
         tableName = columnName[si[0][0]];
         indeps = new String[si[1].length];
         for (int i = 0; i < si[1].length; i ++)
            indeps[i] = columnName[si[1][i]];
         cats = dsm.getStringData(si[0][0]);
         freq = new double[si[1].length][];
         for (int i = 0; i < si[1].length; i ++)
            freq[i] = dsm.getDoubleData(si[1][i]);
         // use the top cell as label when the column has a one-letter name
         for (int i = 0; i < freq.length; i ++)
            if (dsm.getDoubleValueAt(0, si[1][i]) != freq[i][0] &&
                indeps[i].length() == 1)
               indeps[i] = dsm.getValueAt(0, si[1][i], true).toString();
      }
      else // selCols.length > 2 && selRows.length > 2
      {
         // In a block, the top-left cell becomes the table name, the top row gives the series
         // names and the left column gives the categories. For example, 3x3 cells (-, A, B / Yes,
         // 10, 12 / No, 5, 8) give freq[0]={10,5} and freq[1]={12,8}.
         indeps = new String[selCols.length - 1];
         cats = new String[selRows.length - 1];
         freq = new double[indeps.length][cats.length];
         for (int i = 0; i < selRows.length; i ++)
         {
            for (int j = 0; j < selCols.length; j ++)
            {
               // Label cells are read as text, and an empty label cell becomes "".
               if (i == 0 || j == 0)
               {
                  Object v = dsm.getValueAt(selRows[i], selCols[j], true);
                  String val = v != null ? v.toString() : "";
                  if (i == 0 && j != 0)
                     indeps[j - 1] = val;
                  else
                     if (i != 0 && j == 0)
                        cats[i - 1] = val;
                     else
                        tableName = val;
               }
               else
                  freq[j - 1][i - 1] = dsm.getDoubleValueAt(selRows[i],
                      selCols[j]);
            }
         }
      }
      // take care of possible sum row/col
      double t = 0;
      // Looks for a trailing total category in the first series: freq[0]={10,5,15} gives 10+5 ==
      // 15, so the last category is dropped.
      for (int i = 0; i < freq[0].length - 1; i ++)
         t += Math.abs(freq[0][i]);
      boolean rmRow = t == freq[0][freq[0].length - 1];
      t = 0;
      for (int i = 0; i < freq.length - 1; i ++)
         t += Math.abs(freq[i][0]);
      // The same test on the first category across series: if the last series equals the sum of
      // the others, that series is dropped as a total column.
      boolean rmCol = t == freq[freq.length - 1][0];
      if (rmRow || rmCol)
      {
         // Copying into a smaller array keeps the leading entries and drops the last category
         // and/or series, and the label arrays are trimmed to match.
         double[][] nFreq = new double[freq.length - (rmCol ? 1 : 0)]
                                      [cats.length - (rmRow ? 1 : 0)];
         for (int i = 0; i < nFreq.length; i ++)
            for (int j = 0; j < nFreq[0].length; j ++)
               nFreq[i][j] = freq[i][j];
         freq = nFreq;
         if (rmRow)
         {
            String[] tmpStr = new String[cats.length - 1];
            System.arraycopy(cats, 0, tmpStr, 0, cats.length - 1);
            cats = tmpStr;
         }
         if (rmCol)
         {
            String[] tmpStr = new String[indeps.length - 1];
            System.arraycopy(indeps, 0, tmpStr, 0, indeps.length - 1);
            indeps = tmpStr;
         }
      }
      // Action 78 and 207 reach this bar-graph branch; 209 reaches the box-plot branch.
      if (plotType == 7) // bar graph
      {
         CatHistogram[] hp = new CatHistogram[1];
         hp[0] = new CatHistogram(indeps, cats, freq);
         hp[0].setTitle(dsm.getTitle(), tableName);
         HistogramBox histogrambox = new HistogramBox(hp);
         histogrambox.showControls(false);
         new GeneralPlotFrame("Bar Graph", this, histogrambox, "BarGraph");
      }
      else
      {
         String[] labels = indeps; // one label a series
         BoxPlotPanel boxplotpanel = new BoxPlotPanel(dsm.getTitle(), freq,
            labels);
         new GeneralPlotFrame("Box Plot", this, boxplotpanel, "BoxPlot");
         boxplotpanel.calc();
      }
   }

   /**
    * Runs a regression of the chosen dependent column on the independent one with the given model
    * code and opens the result pane. Data sets of different length show an error instead.
    */
   public void doAnalysis(int model)
   {
      DataSheetModel dsm = jtp.getActiveDataSheetModel();
      int[] numericCols = dsm.getNumericColumns();
      String[] numericNames = dsm.getNumericColumnNames();
      DualColumnDialog dualcolumndialog = new DualColumnDialog(this,
         "independent variable", "dependent variable", numericNames, false);
      if (dualcolumndialog.isSelectionOK())
      {
         int[] selected = dualcolumndialog.getSelectedIndices();
         double[] x = dsm.getDoubleData(numericCols[selected[0]]);
         double[] y = dsm.getDoubleData(numericCols[selected[1]]);
         if (x.length == y.length)
         {
            RegressionCalculator regressioncalculator =
               new RegressionCalculator(model, x, y);
            // The calculator is kept in a shared static so other parts of the program can reach
            // the most recent fit.
            Stat_2.lastRegCalc = regressioncalculator;
            AnalysisPane analysispane = new AnalysisPane(regressioncalculator,
               dsm.getColumnName(numericCols[selected[0]]),
               dsm.getColumnName(numericCols[selected[1]]));
            new GeneralPlotFrame("Regression Analysis Frame", this, analysispane);
         }
         else
         {
            String message = "Data sets must be of the same length";
            String title = "Invalid data";
            JOptionPane.showMessageDialog(this, message, title,
                    JOptionPane.ERROR_MESSAGE);
         }
      }
   }

   /**
    * Builds scatter points from the current selection when that is one or two columns with more
    * than two selected cells; otherwise it asks for two numeric columns. model (action 19) is
    * passed on to SPPFrame.
    */
   private void doScatterPlot(boolean model)
   {
      DataTable dt = jtp.getDataTable();
      DataSheetModel dsm = jtp.getActiveDataSheetModel();
      int[] sc = dt.getSelectedColumns();
      int[] sr = dt.getSelectedRows();
      String title, horizLabel, vertLabel;
      Point2D.Double[] points = null;
      // Example: one column with rows {4,5,6} selected gives points (0,v4), (1,v5), (2,v6), with
      // "Time" on the horizontal axis.
      if (sc != null && sr != null && sc.length > 0 && sc.length <= 2 &&
          sc.length * sr.length > 2)
      {
         title = dsm.getTitle();
         horizLabel = dsm.getColumnName(sc[0]);
         if (sc.length == 2)
            vertLabel = dsm.getColumnName(sc[1]);
         else
         {
            vertLabel = horizLabel;
            horizLabel = "Time";
         }
         points = new Point2D.Double[sr.length];
         for (int i = 0; i < sr.length; i++)
         {
            if (sc.length == 2)
               points[i] = new Point2D.Double(dsm.getDoubleValueAt(sr[i], sc[0]),
                  dsm.getDoubleValueAt(sr[i], sc[1]));
            else
               points[i] = new Point2D.Double(i, dsm.getDoubleValueAt(sr[i], sc[0]));
         }
      }
      else
      {
         String[] columnName = dsm.getColumnNames();
         int[] numericColumns = dsm.getNumericColumns();
         String[] numericColumnName = dsm.getNumericColumnNames();
         DualColumnDialog spd = new DualColumnDialog(this, "Horizontal",
            "Vertical", numericColumnName, false);
         int[] selColumns;
         if (spd.isSelectionOK())
            selColumns = spd.getSelectedIndices();
         else
            return;
         int selHoriz = numericColumns[selColumns[0]];
         int selVert = numericColumns[selColumns[1]];

         if (selHoriz == -1 || selVert == -1)
            return;

         title = dsm.getTitle();
         double horiz[] = dsm.getDoubleData(selHoriz);
         horizLabel = columnName[selHoriz];
         double vert[] = dsm.getDoubleData(selVert);
         vertLabel = columnName[selVert];

         // Unequal column lengths are cut to the shorter one, so points pair values row by row.
         int k = horiz.length >= vert.length ? vert.length : horiz.length;
         points = new Point2D.Double[k];
         for (int l=0; l < k; l++)
            points[l] = new Point2D.Double(horiz[l], vert[l]);
      }

      new SPPFrame(this, points, horizLabel, vertLabel, title, model);
   }

   /**
    * Builds every ordered pair of the chosen numeric columns, the diagonal included, for a
    * scatterplot matrix.
    */
   private void doScatterPlotMatrix()
   {
      DataSheetModel dsm = jtp.getActiveDataSheetModel();
      String[] columnName = dsm.getColumnNames();
      int[] numericColumns = dsm.getNumericColumns();
      String[] numericColumnName = dsm.getNumericColumnNames();
      ColumnDialog spdm = new ColumnDialog(this, "Choose Columns for Scatterplots",
         numericColumnName, true);
      // Nothing is plotted when the dialog is cancelled.
      if (!spdm.isSelectionOK())
         return;
      int[] msc = spdm.getSelectedIndices(); // index into numeric columns
      int[] matrixSelectedColumns = new int[msc.length]; // to original DSM index
      for (int i = 0; i < msc.length; i ++)
         matrixSelectedColumns[i] = numericColumns[msc[i]];
      Point2D.Double[][][] matrixPoints = new Point2D.Double[msc.length][msc.length][];
      double[][] columnData = new double[msc.length][];
      String[] labels = new String[msc.length];
      for (int k = 0; k < msc.length; k ++)
      {
         columnData[k] = dsm.getDoubleData(numericColumns[msc[k]]);
         labels[k] = columnName[numericColumns[msc[k]]];
      }
      for (int l=0; l < msc.length; l++)
      {
         for (int i=0; i < msc.length; i++)
         {
            // Each cell plots column l horizontally against column i, cut to the shorter of the
            // two, for example lengths 10 and 8 give 8 points.
            int j = columnData[l].length >= columnData[i].length ?
                    columnData[i].length : columnData[l].length;
            matrixPoints[l][i] = new Point2D.Double[j];
            for (int j1=0; j1 < j; j1++)
               matrixPoints[l][i][j1] = new Point2D.Double(columnData[l][j1],
                                                columnData[i][j1]);
         }
      }
      ScatterPlotMatrix scatterPlotMatrix = new ScatterPlotMatrix(
            matrixPoints, labels);
      new GeneralPlotFrame("Matrix Plot", this, scatterPlotMatrix);
   }

   /**
    * Treats each numeric column as one grid line of z values for a contour graph.
    */
   public void doContour(int form)
   {
      DataSheetModel dsm = jtp.getActiveDataSheetModel();
      int[] cols = dsm.getNumericColumns();
      double[][] z = new double[cols.length][];
      int nx = 0, ny = 0;
      for(int k=0; k<cols.length; k++)
      {
         z[k]  = dsm.getDoubleData(cols[k]);
         // Stops at the first empty column, so nx counts the leading non-empty columns and ny is
         // the length of the last one used. Lengths 10, 10, 0 give nx=2 and ny=10.
         if(z[k].length <= 0)
            break;
         nx = k + 1;
         ny = z[k].length;
      }

      // The override sends help actions to the "Contour" help page and 42 to a URL. Everything
      // else goes to Grapher3D and then forces a repaint.
      Grapher3D graph = new Grapher3D(z,nx,ny)
      {
         public void go(int act, String name)
         {
            switch (act)
            {
            case 11:
            case 15:
               Stat_2.fileIO.help(DataFrame.this.course, "Contour");
               break;
            case 42:
               FileIO.showURL(Stat_2.primitives.getResourceString(
                  name, name));
               break;
            default:
               super.go(act, name);
               forceRepaint();
               break;
            }
         }
      };
      new GeneralPlotFrame("Contour", graph, graph, "Graph3D");
   }

   /**
    * Passes the active sheet and the raw selected column and row indices to the chi-square
    * analysis.
    */
   public void doChiSq(String name)
   {
      DataTable dt = jtp.getDataTable();
      DataSheetModel dsm = jtp.getActiveDataSheetModel();
      int[] ic = dt.getSelectedColumns();
      int[] ir = dt.getSelectedRows();
      new ChiSqAnalysis(this, dsm, name, ic, ir);
   }

   /**
    * Turns the item into a Transferable: text as-is, a DoubleArrayList as one value per line, and
    * an image or component as an image. Other types are ignored.
    */
   public void copy (Object item)
   {
      Transferable copyItem = null;
      if (item instanceof String)
         copyItem = new StringSelection((String)item);
      else if (item instanceof DoubleArrayList)
      {
         String s = "";
         DoubleArrayList dal = (DoubleArrayList)item;
         // Example: a list holding 1.5 and 2.0 becomes "1.5\n2.0\n".
         for (int i = 0; i < dal.size(); i ++)
            s += dal.get(i) + "\n";
         copyItem = new StringSelection(s);
      }
      else if (item instanceof Image)
      {
         copyItem = new ImageSelection();
         copyItem = ((ImageSelection)copyItem).createTransferable(this, item);
      }
      else if (item instanceof Component)
      {
         copyItem = new ImageSelection();
         copyItem = ((ImageSelection)copyItem).createTransferable(this, item);
      }
      else
         return;

      if (copyItem == null)
         return;

      // try the JNLP clipboard service first, then the system clipboard
      ClipboardService cs = null;
      try
      {
         // Tries the JNLP clipboard service first, which is available when running under Java Web
         // Start. If the lookup throws, the exception is ignored and cs stays null.
         cs = (ClipboardService)
            ServiceManager.lookup("javax.jnlp.ClipboardService");

         //Call the clipboard service
         cs.setContents(copyItem);
         return;
      }
      catch (Exception e)
      {
      }
      // The system clipboard is used only when the JNLP lookup gave no service, and each failure
      // step shows an alert.
      if (cs == null)
      {
         Clipboard clipboard = null;
         try
         {
            clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
         }
         catch (Exception ise)
         {
            JOptionPane.showMessageDialog(null,
            "Error: clipboard data is not accessable.", "alert",
            JOptionPane.ERROR_MESSAGE);
         }
         if (clipboard != null)
         {
            try
            {
               clipboard.setContents(copyItem, this);
            }
            catch (Exception ie)
            {
               JOptionPane.showMessageDialog(null,
               "Error: clipboard data is not accessable", "alert",
               JOptionPane.ERROR_MESSAGE);
            }
         }
      }
      return;
   }

   /**
    * Walks the resource menu tree named name and adds the selectable entries to items, with nested
    * menus handled by recursion.
    */
   private void addSelections (int depth, boolean addSep,
                               boolean useSpaces, String name, Vector items)
   {
      // addSep is true if the menu's name should be added as a separator
      String sep, spTab = "";
      // At depth -1 or below the indent is empty; each level above 0 adds one tabSpace.
      if (useSpaces)
         for (int i = 0; i < depth; i ++)
            spTab += tabSpace;

      if (addSep)
      {
         sep = Stat_2.primitives.getResourceString(name + "MenuName", null);
         if (sep != null)
         {
            // A leading double quote in the resource value is stripped, so the separator text
            // starts at the next character.
            if (sep.length() > 0 && sep.charAt(0) == '\"')
               sep = sep.substring(1);
            if (useSpaces)
            {
               items.add(spTab + sep);
               // Items under an indented header get one more indent level than the header.
               spTab += tabSpace;
            }
            else
               items.add("---" + sep + "---");
         }
      }
      String[] names = Stat_2.primitives.getResourceStringArray(name +
         "MenuItems", null);
      int[] acts = Stat_2.primitives.getResourceIntArray(name +
         "MenuActions", null);
      if (names == null)
         return;
      // Entries starting with '*' are submenus. They get a header only when the current depth is
      // at least -1, so a start depth of -999 never adds one.
      for (int i = 0; i < names.length; i ++)
         if (names[i].charAt(0) == '*')
            addSelections(depth + 1, depth >= -1, useSpaces, names[i].substring(1), items);
         else
            if (names[i].charAt(0) != '-')
               if (acts == null || acts[i] == 14)
                  if (useSpaces)
                     items.add(spTab + names[i]);
                  else
                     items.add(names[i]);
   }

   /**
    * Lets the user choose a preset data set from the resource menu, loads it through go(14), and
    * then runs act on it.
    */
   public void custom(int act)
   // act == -2 forces sorting
   {
      Vector items = new Vector();
      String dataName = Stat_2.primitives.getResourceString("DataListName",
         "data#");
      // A trailing '#' is replaced by the course number, for example "data#" with course 3 gives
      // "data3".
      if (dataName != null && dataName.length() > 0 &&
          dataName.charAt(dataName.length() - 1) == '#')
         dataName = dataName.substring(0, dataName.length() - 1) + course;
      boolean doSort = act == -2;
      // Sorting is forced by act -2, or applies to positive acts when the SortData resource is
      // defined.
      if (Stat_2.primitives.getResourceString("SortData", null) != null && act > 0)
         doSort = true;
      // A sorted list uses depth -999 with no indent so names sort cleanly without headers; an
      // unsorted one keeps the indented tree.
      addSelections(doSort ? -999 : -1, false, !doSort, dataName, items);
      int nd = items.size();
      if (nd <= 0)
      {
         System.out.println("No items in data list: " + dataName);
         return;
      }
      String[] names = new String[nd];
      items.copyInto(names);
      if (doSort)
         java.util.Arrays.sort(names);
      ColumnDialog columndialog = new ColumnDialog(this,
         "Choose a data set or press cancel to enter your own data.",
         names, false, "Choose Data Set", true);
      if (!columndialog.isSelectionOK())
         return;
      int i = columndialog.getSelectedIndex();
      // The chosen label is lower-cased and passed through MenuTool.deleteChar with ' ' before it
      // is used as the data resource name.
      String name = MenuTool.deleteChar(names[i].toLowerCase(), ' ');
      // Picking a separator entry does nothing.
      if (name.startsWith("---"))
         return;
      go(14, name);
      // Then the preset's display (19, 37, 38, 39, 64, 68, 72) runs on the chosen set; -1 and -2
      // fall through to the default branch and do nothing.
      go(act, null);
   }

   /**
    * Central dispatcher: each action code runs one operation on the active sheet or opens a tool,
    * and unknown codes are ignored. name is the argument some actions need, and it must be
    * non-null for 31, 32 and 60.
    */
   public void go (int action, String name) // name is the action's argument, if any
   {
      DataSheetModel dsm;
      DataTable dt;
      SimFrame sim;

      switch (action)
      {
      case 11:
         Stat_2.fileIO.help(course, name);
         break;
      // Creates a blank sheet and makes it editable in both the model and the menu.
      case 0:
         jtp.addTable(excel);
         jtp.getActiveDataSheetModel().setEditable(true);
         menuTool.setState(20, true); // editable=true
         break;
      // The file-open path also forces the active sheet editable, whether or not a file was read.
      case 1:
         openDataFile();
         jtp.getActiveDataSheetModel().setEditable(true);
         menuTool.setState(20, true); // editable=true
         break;
      case 2:
         saveFileDialog(false);
         break;
      case 4:
         try
         {
            // JTable.print is missing on older JVMs
            ((DataTable) jtp.getSelectedComponent()).getTable().print();
         }
         catch (NoSuchMethodError nsm)
         {
            // fall back to printing the table components directly
            Component[] cs = new Component[3];
            cs[0] = ((DataTable) jtp.getSelectedComponent()).getColumnHeader().getView();
            cs[1] = ((DataTable) jtp.getSelectedComponent()).getViewport().getView();
            cs[2] = getRightComponent();
            PrintUtilities pUtil = new PrintUtilities(cs);
            pUtil.doPrint();
         }
         catch (Exception e)
         {
            // This will catch irrelevant but possible errors like hitting the
            // cancel button on the print dialog box.
         }
         break;
      // After closing a tab, an empty pane gets a fresh blank sheet.
      case 5:
         if (jtp.getActiveDataSheetModel() != null)
            jtp.closeCurrentDataTable();
         if (jtp.getActiveDataSheetModel() == null)
            // keep at least one tab open
            go(0, null);
         break;
      case 6:
         System.exit(0);
         break;
      // Cut and paste change cells, so they are skipped on a read-only sheet; copy (29) is always
      // allowed.
      case 30:
         dt = jtp.getDataTable();
         if (!dt.getDataSheetModel().getEditable())
            break;
         dt.cut();
         break;
      case 29:
         dt = jtp.getDataTable();
         dt.copy();
         break;
      case 28:
         dt = jtp.getDataTable();
         if (!dt.getDataSheetModel().getEditable())
            break;
         dt.paste();
         break;
      // Inserts the name text into the selected cell's editor. It first starts editing when
      // exactly one cell is selected, and an empty cell becomes "=" followed by the text.
      case 58:
         {
            JTable jt = jtp.getDataTable().getTable();
            if (!jt.isEditing() && jt.getSelectedRowCount() == 1 &&
                jt.getSelectedColumnCount() == 1)
               jt.editCellAt(jt.getSelectedRow(), jt.getSelectedColumn());
            if (!jt.isEditing() )
               break;
            Component cell = jt.getEditorComponent();
            if (!(cell instanceof JTextComponent))
               break;
            JTextComponent tCell = (JTextComponent)cell;
            Document doc = tCell.getDocument();
            try
            {
               if (tCell.getText().length() == 0)
                  tCell.setText("=" + name);
               else
                  doc.insertString(tCell.getCaretPosition(), name, null);
            }
            catch (Exception ie)
            {
            }
            // Steps the caret back one character from where the insertion left it.
            tCell.setCaretPosition(tCell.getCaretPosition() - 1);
         }
         break;
      // Copies the toggled menu state 20 into the sheet's editable flag.
      case 20:
         dsm = jtp.getActiveDataSheetModel();
         boolean b = menuTool.getState(action);
         dsm.setEditable(b);
         break;
      // An argument starting with "shift" passes false to insertColumn, any other passes true; the
      // same holds for rows.
      case 31:
         dsm = jtp.getActiveDataSheetModel();
         dsm.insertColumn(!name.startsWith("shift"));
         repaint();
         break;
      case 32:
         dsm = jtp.getActiveDataSheetModel();
         dsm.insertRow(!name.startsWith("shift"));
         repaint();
         break;
      case 61:
      case 62:
         dsm = jtp.getActiveDataSheetModel();
         dsm.delete(action == 61);
         repaint();
         break;
      case 34:
      case 35:
         jtp.getActiveDataSheetModel().editColumnName(action != 34);
         break;
      case 36:
         jtp.getActiveDataSheetModel().fillDown();
         break;
      case 59:
         jtp.getActiveDataSheetModel().setJustify(name);
         repaint();
         break;
      case 54:
         jtp.getActiveDataSheetModel().setDigits(name);
         repaint();
         break;
      // The simulation windows get this frame through stats so they can reach the spreadsheet.
      case 56:
         sim = new SimFrame(course, -1);
         sim.stats = this;
         break;
      case 67:
         sim = new SimFrame(course, 41);
         sim.stats = this;
         break;
      case 15:
         dsm = jtp.getActiveDataSheetModel();
         new DescriptiveStatistics(dsm);
         break;
      case 64:
         doSampling(false);
         break;
      case 37:
         doRandomization(false);
         break;
      case 7:
         showHistogram();
         break;
      case 8:
      case 19:
         doScatterPlot(action == 19);
         break;
      case 42:
         System.out.println(name);
         System.out.println(Stat_2.primitives.getResourceString(name, name));
         FileIO.showURL(Stat_2.primitives.getResourceString(
            name, name));
         break;
      case 16:
         doAnalysis(45);
         break;
      case 10:
         doScatterPlotMatrix();
         break;
      case 13:
         doNormalPlot();
         break;
      case 45:
      case 46:
      case 47:
      case 48:
      case 49:
      case 50:
      case 51:
      case 57:
      case 73:
         doAnalysis(action);
         break;
      case 12:
      case 68:
         doTimeSeriesPlot(action == 68);
         break;
      case 9:
         doBoxPlot();
         break;
      case 38:
      case 39:
         doBalancing(action == 39);
         break;
      case 75:
         doChiSq(name);
         break;
      case 74:
         new LPSolverGUI(jtp.getActiveDataSheetModel());
         break;
      // Keeps 70 and 71 mutually exclusive, then sets the sheet's degree mode from whether 70 is
      // now checked.
      case 70:
      case 71:
         menuTool.setState(action == 70 ? 71 : 70, false);
         menuTool.setState(action, true);
         dsm = jtp.getActiveDataSheetModel();
         dsm.setDegrees(menuTool.getState(70));
         break;
      case 72:
         doContour(0);
         break;
      // Sorts rows when the argument contains "rows" in any case, otherwise sorts columns.
      case 60:
         sort(name.toLowerCase().indexOf("rows") >= 0);
         break;
      case 76:
         custom(-1);
         break;
      case 77:
         custom(-2);
         break;
      // Loads a named preset, then sets editable to the excel flag in both model and menu,
      // overriding the flag CreateDataTable set.
      case 14:
         getData(name);
         dsm = jtp.getActiveDataSheetModel();
         menuTool.setState(20, excel); // editable only for excel
         dsm.setEditable(excel);
         break;
      case 78:
         doFrequency(7);
         break;
      // Subtracting 200 maps 207 to the bar graph and 209 to box plots.
      case 207:
      case 209:
         doFrequency(action - 200);
         break;
      default:
         break;
      }
   }
}
