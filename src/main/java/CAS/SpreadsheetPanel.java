package CAS;

import Spreadsheet.ColumnDialog;
import Spreadsheet.DataSheetModel;
import Spreadsheet.DataTable;
import Spreadsheet.DualColumnDialog;
import Spreadsheet.Graph.BoxPlotPanel;
import Spreadsheet.Graph.GeneralPlotFrame;
import Spreadsheet.Graph.NormalPlotPanel;
import Spreadsheet.Graph.ScatterPlotMatrix;
import Spreadsheet.Graph.TimeSeriesPlotPanel;
import Spreadsheet.InvalidDataFileException;

import Stat.AnalysisPane;
import Stat.DescriptiveStatistics;
import Stat.HistogramBox;
import Stat.HistogramData;
import Stat.HistogramPanel;
import Stat.RegressionCalculator;
import Stat.Stat_2;

import Utilities.ActionInterface;
import Utilities.PrintUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.geom.Point2D;
import java.util.StringTokenizer;

import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * This class manages the GUI components of the data spreadsheet.
 * It contains and arranges other data-related GUI components,
 * interfaces with these components, and passes commands to the
 * data model in response to user actions.
 *
 * @see CASFrame
 * @see Spreadsheet.DataTable
 * @see Spreadsheet.DataSheetModel
 */
public class SpreadsheetPanel extends JPanel implements ToolInterface, ActionInterface, DocumentListener {

    private static final String aboutString = "Spreadsheet";

    /** Used to ensure data panes get tab titles 'data', 'data 2', etc. */
    static private int dataSheetCount = 0;

    private JMenuBar menuBar = null;
    private JToolBar toolBar = null;
    private CASFrame parent;
    private DataSheetModel dsm;
    private DataTable dt;
    private JSplitPane split;

    private JTextArea commentArea;

    /**
     * Create a [blank] new SpreadsheetPanel -- used in New Data File
     */
    public SpreadsheetPanel(CASFrame frame) {
        parent = frame;
        dsm = new DataSheetModel(40, 8, true);
        // The counter is shared by every panel and grows on each blank sheet. The first sheet is
        // titled "Data", the second "Data 2", the third "Data 3".
        if (dataSheetCount++ > 0)
            dsm.setTitle("Data " + String.valueOf(dataSheetCount));
        else
            dsm.setTitle("Data");
        dsm.setEditable(true);
        dt = new DataTable(dsm);
        init();
    }

    // constructor when data model is passed in
    // used when reading in a data file
    public SpreadsheetPanel(CASFrame frame, DataSheetModel data) {
        parent = frame;
        dsm = data;
        dt = new DataTable(dsm);

        init();
    }

    // create the menu and toolbar
    public void init() {
        menuBar = CAS_2.menuTool.setUpMenu(this, "SpreadsheetMenuBar");
        toolBar = CAS_2.toolBar.getToolBar(this, "SpreadsheetToolBar", null);

        setLayout(new BorderLayout());

        //  Create and Register change listener for comment area
        commentArea = new JTextArea();
        // The listener is registered before existing comment lines are appended, so each append
        // fires updateComments and writes the partial text back to the model.
        commentArea.getDocument().addDocumentListener(this);
        //  Place the comment lines into the comment area
        String[] commentLines = dsm.getCommentLines();
        if (commentLines != null) {
            for (int i = 0; i < commentLines.length; i++)
                commentArea.append(commentLines[i] + "\n");
        }
        //  split the spreadsheet and comment area vertically
        split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, dt, commentArea);
        setPreferredSize(new Dimension(300, 300));
        setMinimumSize(new Dimension(300, 300));
        commentArea.setPreferredSize(new Dimension(300, 50));
        split.setDividerSize(6);
        split.setContinuousLayout(true);
        split.setPreferredSize(new Dimension(300, 300));
        // A resize weight of 0.8 gives 80 percent of any extra height to the table and 20 percent
        // to the comment area.
        split.setResizeWeight(0.8);  //  give most extra space to the table
        add(split, BorderLayout.CENTER);
        setSize(600, 600);
        // A proportional location of 1.0 pushes the divider to the bottom. Swing applies it only
        // once the split pane has a size, so before layout it may have no visible effect.
        split.setDividerLocation(1.0);

        // Menu state 20 mirrors the editable flag. tabActivated repeats this so the check state
        // follows whichever sheet has focus.
        CAS_2.menuTool.setState(CAS_2.EDITABLE, dsm.getEditable());
    }

    /** 
     * Return DataPanel's menubar
     *
     * @return menubar
     */
    public JMenuBar getMenuBar() {
        return menuBar;
    }

    /** 
     * Return DataPanel's toolbar
     *
     * @return toolbar
     */
    public JToolBar getToolBar() {
        return toolBar;
    }

    /** 
     * Return SpreadsheetPanel's title 
     *
     * @return String
     */
    public String getName() {
        return dsm.getTitle();
    }

    /** 
     * Return SpreadsheetPanel's help string
     *
     * @return String
     */
    public String getAbout() {
        return "Data, Matrix or Spreadsheet";
    }

    /**
     * Required method for ToolInterface -- called when a Function window is activated
     *
     * @param graph
     */
    public void updateTab(Graph graph) {
    }

    /**
     * Required method for ToolInterface -- called when a panel is given focus
     */
    public void tabActivated() {
        CAS_2.menuTool.setState(CAS_2.EDITABLE, dsm.getEditable());
    }

    /**
     * Save the data contents under the model's file name
     * -- used in both "Save" and "Save as..."
     *
     * @param saveAs
     */
    private void saveFileDialog(boolean saveAs) {
        CAS_2.fileIO.saveToFile(dsm.getFileName(), dsm.getContents(), 1);
    }


    /**
     * Open a File Dialog to get and read data contents
     * -- used by "File, Open Table"
     */
    public void openDataFile() {
        // readFile's result is wrapped in a new String, which is never null. The null test below
        // therefore cannot stop CreateDataTable from running.
        String contents = new String(CAS_2.fileIO.readFile(1));
        if (contents != null)
            CreateDataTable(CAS_2.fileIO.getName(), contents, true);
    }

    //  Read data from the resource (examples) folder
    private void getData(String name) {
        String filename = CAS_2.primitives.getResourceString("DataDirectory", "") +
                CAS_2.primitives.getResourceString(name, name);
        String contents = CAS_2.fileIO.readResourceFile(this, filename);
        if (contents == null)
            return;
        CreateDataTable(name, contents, false);
    }

    private DataSheetModel CreateDataTable(String name, String contents, boolean edit) {
        // This local hides the field dsm, so the new model belongs to the new panel and this
        // panel's model is left unchanged.
        DataSheetModel dsm = null;
        try {
            dsm = new DataSheetModel(name, contents, true);
            SpreadsheetPanel sp = new SpreadsheetPanel(parent, dsm);
            // The editable flag is set after the panel is built, so the menu state that init
            // copied still holds the model's earlier value until the tab is activated again.
            dsm.setEditable(edit);
            parent.addTab(sp);
            return dsm;
        } catch (InvalidDataFileException e) {
            System.out.println(e);
            return null;
        }
    }

    //  Create and display a histogram plot
    public void showHistogram() {
        int[] validIndices;
        int[] numericColumns = dsm.getNumericColumns();
        String[] columnNames = dsm.getNumericColumnNames();

        // First allow the user to select the column to build
        // the histogram from.
        // Displayed are all the columns within the spreadsheet containing
        // numeric values
        int i = numericColumns.length;
        // With one numeric column no dialog is shown and column 0 is used. With none, no
        // histogram is shown.
        if (i == 0)
            return;
        if (i > 1) {
            // Allow user to choose column
            ColumnDialog columnDialog = new ColumnDialog(null, "Choose Columns for Box Plot", columnNames, true);
            if (!columnDialog.isSelectionOK())
                return;
            validIndices = columnDialog.getSelectedIndices();
        } else {
            validIndices = new int[1];
            validIndices[0] = 0;
        }

        //  Create the histogram components
        double[][] data = new double[validIndices.length][];
        String[] names = new String[validIndices.length];

        HistogramData[] histogramData = new HistogramData[validIndices.length];
        HistogramPanel[] histogramPanels = new HistogramPanel[validIndices.length];

        for (i = 0; i < validIndices.length; i++) {
            data[i] = dsm.getDoubleData(numericColumns[validIndices[i]]);
            names[i] = new String(columnNames[validIndices[i]]);
            histogramData[i] = new HistogramData(data[i]);
            histogramData[i].setNumberBins(5);
            histogramPanels[i] = new HistogramPanel(histogramData[i]);
            histogramPanels[i].setTitle(dsm.getTitle(), names[i]);
            histogramPanels[i].getModel().setNumberBins(5);
            histogramPanels[i].update(histogramPanels[i].getModel());
        }

        //  Build HistogramBox to hold all desired histograms
        HistogramBox histogrambox = new HistogramBox(histogramPanels);

        //  Create a new frame containing the histogram
        new GeneralPlotFrame("Histogram Plot(s)", this, histogrambox);
    }

    /* Create and display a normal probability plot */
    private void doNormalPlot() {
        double[] regressionData;
        String regressionName;

        // First allow the user to select the column to build the normal plot from
        // Displayed are all the columns within the spreadsheet containing numeric
        // values
        int[] numericColumns = dsm.getNumericColumns();
        String[] columnNames = dsm.getNumericColumnNames();
        ColumnDialog analysisDialog = new ColumnDialog(null, "Choose Column for Normal Plot", columnNames, false);
        //  Proceed only of a column has been selected
        if (analysisDialog.isSelectionOK()) {
            regressionData = dsm.getDoubleData(numericColumns[analysisDialog.getSelectedIndex()]);
            regressionName = new String(columnNames[analysisDialog.getSelectedIndex()]);
            NormalPlotPanel normalPlotPanel = new NormalPlotPanel(regressionData, regressionName);

            //  Create a new frame containing the normal plot
            new GeneralPlotFrame("Normal Plot", this, normalPlotPanel);
        }
    }

    /* Create and display a time series plot */
    private void doTimeSeriesPlot() {
        double[][] values;
        double[] time;
        String[] names;
        int[] validIndices;

        // First allow the user to select the column to build the time series plot from
        // Displayed are all the columns within the spreadsheet containing numeric
        // values
        int[] numericColumns = dsm.getNumericColumns();
        String[] columnNames = dsm.getNumericColumnNames();
        ColumnDialog columnDialog = new ColumnDialog(null, "Choose Columns for Time Series Plot", columnNames, true);
        //  Proceed only if the user has made a valid selection
        if (columnDialog.isSelectionOK()) {
            validIndices = columnDialog.getSelectedIndices();
            values = new double[validIndices.length][];
            names = new String[validIndices.length];
            //  get the selected data
            for (int i = 0; i < validIndices.length; i++) {
                values[i] = dsm.getDoubleData(numericColumns[validIndices[i]]);
                names[i] = new String(columnNames[validIndices[i]]);
            }
            //  use the index as our time values
            time = new double[values[0].length];
            for (int i = 0; i < time.length; i++)
                time[i] = (double) i;

            //  Create a new frame containing the time series plot
            TimeSeriesPlotPanel timeSeriesPlotPanel = new TimeSeriesPlotPanel(values, time, names);
            new GeneralPlotFrame("Time Series Plot", this, timeSeriesPlotPanel);
        }
    }

    /* Create and display a box plot */
    private void doBoxPlot() {
        double[][] data;
        String[] names;
        int[] validIndices;

        // First allow the user to select the columns to build the box plot from
        // Displayed are all the columns within the spreadsheet containing numeric
        // values
        int[] numericColumns = dsm.getNumericColumns();
        String[] columnNames = dsm.getNumericColumnNames();
        ColumnDialog columnDialog = new ColumnDialog(null, "Choose Columns for Box Plot", columnNames, true);
        //  Proceed only if the user has made a valid selection
        if (columnDialog.isSelectionOK()) {
            validIndices = columnDialog.getSelectedIndices();

            //  Get the selected data
            data = new double[validIndices.length][];
            names = new String[validIndices.length];
            for (int i = 0; i < validIndices.length; i++) {
                data[i] = dsm.getDoubleData(numericColumns[validIndices[i]]);
                names[i] = new String(columnNames[validIndices[i]]);
            }
            BoxPlotPanel boxPlotPanel = new BoxPlotPanel(dsm.getTitle(), data, names);

            //  Create a new frame containing the BoxPlotPanel
            new GeneralPlotFrame("Box Plot(s)", this, boxPlotPanel);
        }
    }

    /** 
     * Create an analysis pane to analyze related data 
     */
    public void doAnalysis() {
        double[] independentVariable, dependentVariable;

        // Allow user to select dependent and independent variables
        int[] numericColumns = dsm.getNumericColumns();
        String[] columnNames = dsm.getNumericColumnNames();
        DualColumnDialog analysisDialog = new DualColumnDialog(null, "independent variable",
                "dependent variable", columnNames, false);

        // if "OK" was pressed, ...
        if (analysisDialog.isSelectionOK()) {
            // get indicies of data selected for analysis
            int[] validIndices = analysisDialog.getSelectedIndices();
            independentVariable = dsm.getDoubleData(numericColumns[validIndices[0]]);
            dependentVariable = dsm.getDoubleData(numericColumns[validIndices[1]]);

            // Display error message if both sets of data are not the same size
            if (independentVariable.length != dependentVariable.length) {
                final String message = "Data sets must be of the same length";
                final String title = "Invalid data";
                JOptionPane.showMessageDialog(this, message, title, JOptionPane.ERROR_MESSAGE);
            } else {
                RegressionCalculator regressionCalculator = new RegressionCalculator(independentVariable,
                        dependentVariable);
                AnalysisPane analysisPane =
                        new AnalysisPane(regressionCalculator, dsm.getColumnName(numericColumns[validIndices[0]]),
                                dsm.getColumnName(numericColumns[validIndices[1]]));

                //  Create a new frame containing the AnalysisPanel
                new GeneralPlotFrame("Regression Analysis Frame", this, analysisPane);
            }
        }
    }

    /** 
     * Display a Dialog for the user to choose data
     * Then add a data function built from the chosen columns
     *
     * @param autoSelect If exactly 2 columns of numeric data, don't prompt, use data
     * @param modeling   set when invoked as the modeling action
     */
    public void doScatterPlot(boolean autoSelect, boolean modeling) {
        int[] validIndices;

        int[] numericColumns = dsm.getNumericColumns();
        String[] numericColumnName = dsm.getNumericColumnNames();
        int columnCount = numericColumns.length;

        //  Check for special case of exactly two columns
        if (columnCount == 2 && autoSelect) {
            validIndices = new int[2];
            validIndices[0] = 0;
            validIndices[1] = 1;
        } else {
            // Get data for scatterplot.  Create a dialog for the user
            // to make two selections from the data columns
            DualColumnDialog spd = new DualColumnDialog(null, "Horizontal", "Vertical", numericColumnName, false);
            if (!spd.isSelectionOK())
                return;
            validIndices = spd.getSelectedIndices();
        }
        int dataColumn1 = numericColumns[validIndices[0]];
        int dataColumn2 = numericColumns[validIndices[1]];
        // A -1 column index from the numeric column list means no usable column, and nothing is
        // added.
        if (dataColumn1 == -1 || dataColumn2 == -1)
            return;

        //  Create ordered pairs (Point2D) for the scatterplot
        String title = dsm.getTitle();
        double[] data1 = dsm.getDoubleData(dataColumn1);
        String dataName1 = numericColumnName[validIndices[0]];
        double[] data2 = dsm.getDoubleData(dataColumn2);
        String dataName2 = numericColumnName[validIndices[1]];
        //  find shortest data column
        int commonPoints = (data1.length >= data2.length ? data2.length : data1.length);
        Point2D.Double[] d = new Point2D.Double[commonPoints];
        for (int i = 0; i < commonPoints; i++)
            d[i] = new Point2D.Double(data1[i], data2[i]);
        parent.functionPanel.addDefinition(title, new DataFunction(parent, dsm, dataColumn1, dataColumn2));
    }

    /**
     * Create a ScatterPlotMatrix from the data in the SpreadSheet 
     */
    private void doScatterPlotMatrix() {
        int[] validIndices;

        // Get the array of column names for display
        String[] columnName = dsm.getColumnNames();

        //  create an array to display only the numeric columns
        int[] numericColumns = dsm.getNumericColumns();
        String[] numericColumnName = dsm.getNumericColumnNames();

        ColumnDialog matrixDialog = new ColumnDialog(null, "Choose Columns for Scatterplots", numericColumnName, true);
        //  Proceed only if the user has made a valid selection
        if (!matrixDialog.isSelectionOK())
            return;
        validIndices = matrixDialog.getSelectedIndices();
        int[] matrixSelectedColumns = new int[validIndices.length];
        //  fix indices: dialog's index is of numeric columns (which are scattered) 
        //  -- here fix to represent correct column
        for (int i = 0; i < validIndices.length; i++) {
            // Dialog indices count numeric columns only. If numeric columns are 0, 2 and 5, dialog
            // index 1 maps to sheet column 2.
            matrixSelectedColumns[i] = numericColumns[validIndices[i]];
        }
        //  Create a 3D array of point pairs for the matrix panel
        //  -- a 2D array of point pairs will be created for each plot
        Point2D.Double[][][] points = new Point2D.Double[validIndices.length][validIndices.length][];

        //  Create string names for the columns in the matrix
        double[][] data = new double[validIndices.length][];
        String[] names = new String[validIndices.length];
        for (int i = 0; i < validIndices.length; i++) {
            data[i] = dsm.getDoubleData(numericColumns[validIndices[i]]);
            names[i] = columnName[numericColumns[validIndices[i]]];
        }

        //  Fill each point array with data points from the selected columns
        for (int i = 0; i < validIndices.length; i++) {
            for (int j = 0; j < validIndices.length; j++) {
                // Each cell (i, j) pairs column i with column j up to the shorter length, so cell
                // (i, j) is cell (j, i) with x and y swapped.
                int commonPoints = (data[i].length >= data[j].length ? data[j].length : data[i].length);
                points[i][j] = new Point2D.Double[commonPoints];
                for (int k = 0; k < commonPoints; k++) {
                    points[i][j][k] = new Point2D.Double(data[i][k], data[j][k]);
                }
            }
        }

        //  Create the ScatterPlotMatrix panel 
        ScatterPlotMatrix scatterPlotMatrix = new ScatterPlotMatrix(points, names);

        //  Create a new frame containing the ScatterPlotMatrix Panel
        new GeneralPlotFrame("Matrix Plot", this, scatterPlotMatrix);
    }

    /**
     * Capture changed events from the DocumentListener -- just call updateComments
     */

    public void insertUpdate(DocumentEvent e) {
        updateComments();
    }

    public void changedUpdate(DocumentEvent e) {
        updateComments();
    }

    public void removeUpdate(DocumentEvent e) {
        updateComments();
    }

    /** Write the contents of the comment area to the DataSheetModel */
    public void updateComments() {
        String text = commentArea.getText();
        if (!text.equals("")) {
            //  convert the text in the comment area to an array of string lines
            StringTokenizer tokenizer = new StringTokenizer(text, "\n");
            int n = tokenizer.countTokens();
            String[] commentLines = new String[n];
            for (int i = 0; i < n; i++)
                commentLines[i] = tokenizer.nextToken();
            dsm.setCommentLines(commentLines);
        } else {
            dsm.setCommentLines(null);
        }
    }

    public void showErrorDialog(String title, String message) {
        JOptionPane.showMessageDialog(this, message, title, JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Required for the ActionInterface
     *    -- dispatches on commands generated by the menubar and toolbar
     * Either call a local routine or pass to parent
     *
     * @param act
     * @param name
     */
    public void go(int act, String name) {
        switch (act) {
            case CAS_2.SAVE:
                saveFileDialog(false);
                break;

            case CAS_2.VOID_SAVE_AS:
                saveFileDialog(true);
                break;

            case CAS_2.PRINT:
                try {
                    // Table printing is tried first. If that method is missing at run time, the
                    // header, the table body and the comments are printed as components instead.
                    // Other failures are ignored.
                    dt.getTable().print();
                } catch (NoSuchMethodError e) {
                    Component cs[] = new Component[3];
                    cs[0] = dt.getColumnHeader().getView();
                    cs[1] = dt.getViewport().getView();
                    cs[2] = commentArea;

                    PrintUtilities pUtil = new PrintUtilities(cs);
                    pUtil.doPrint();
                } catch (Exception ex) {
                }
                break;

            case CAS_2.CLOSE:
                parent.removeTab(this);
                // After closing, if the last remaining tab is not a spreadsheet, the parent
                // handles action 0.
                if (!(parent.getLastTab() instanceof SpreadsheetPanel)) go(CAS_2.NEW, null);
                break;

            case CAS_2.EXIT:
                parent.go(act, name);
                break;

            case CAS_2.HISTOGRAM:
                showHistogram();
                break;

            case CAS_2.SCATTERPLOT:
            case CAS_2.MODELING:
                doScatterPlot(true, act == CAS_2.MODELING);
                break;

            case CAS_2.BOXPLOT:
                doBoxPlot();
                break;

            case CAS_2.MATRIXPLOT:
                doScatterPlotMatrix();
                break;

            case CAS_2.TIMESERIESPLOT:
                doTimeSeriesPlot();
                break;

            case CAS_2.NORMALPLOT:
                doNormalPlot();
                break;

            case CAS_2.BASIC:
                new DescriptiveStatistics(dsm);
                break;

            case CAS_2.REGRESSION:
                doAnalysis();
                break;

            case CAS_2.EDITABLE:
                boolean b = CAS_2.menuTool.getState(act);
                dsm.setEditable(b);
                break;

            case CAS_2.PASTE:
                if (dsm.getEditable()) {
                    dt.paste();
                }
                break;

            case CAS_2.COPY:
                dt.copy();
                break;

            case CAS_2.CUT:
                if (dsm.getEditable()) {
                    dt.cut();
                }
                break;

            case CAS_2.ADDCOLUMN:
                if (dsm.getEditable()) {
                    // Column widths are saved before the model changes and restored after, so
                    // adding a column or row does not reset widths the user has set.
                    dsm.updateColumnWidths();
                    dsm.addColumn();
                    //  changes to column model flushed out
                    dsm.resetColumnWidths();
                    repaint();
                }
                break;

            case CAS_2.ADDROW:
                if (dsm.getEditable()) {
                    dsm.updateColumnWidths();
                    dsm.addRow();
                    // A new row needs its own row header. The table is repainted straight away so
                    // the header matches.
                    dt.addRowHeader();   //  add row header
                    dsm.resetColumnWidths();
                    dt.repaint();   //  repaint immediately (problem with row header)
                    repaint();
                }
                break;

            case CAS_2.COLUMNHEADER:
            case CAS_2.COLUMNFORMULA:
                dsm.editColumnName(act == CAS_2.COLUMNFORMULA);
                break;

            case CAS_2.FILLDOWN:
                dsm.fillDown();
                break;

            case 42:
                String link =
                        Stat_2.primitives.getResourceString("customFolder", "custom/") +
                                Stat_2.primitives.getResourceString(name, name);
                Stat_2.fileIO.showDocument(link);
                break;

            case CAS_2.DIGITS:
                dsm.setDigits(name);
                repaint();
                break;

            case CAS_2.DATA_FILE:
                getData(name);
                break;

            case CAS_2.NEW_DATA:
                parent.addTab(new SpreadsheetPanel(parent));
                break;

            case CAS_2.OPEN_DATA:
                openDataFile();
                break;

            default:
                parent.go(act, name);
                break;
        }
    }
}
