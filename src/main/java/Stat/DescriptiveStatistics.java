/*
 * Shows summary statistics as text in a read-only, scrollable Swing window. The no-argument
 * constructor builds the text pane, and the other two constructors call it first, then fill the
 * pane. They then pack the window and show it. Every line of output goes through showHead (bold)
 * or showInfo (plain) into showMsg, which appends to the end of the pane's document. showAnalysis
 * sorts a list, sets the number format's precision from its range and prints one statistic per
 * line.
 */
package Stat;

import Spreadsheet.DataSheetModel;

import telraZo.CPMP;

import java.awt.Color;
import java.awt.Font;
import java.text.NumberFormat;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

///////////////////////////////////////////////////////////////////
// DescriptiveStatistics class
///////////////////////////////////////////////////////////////////

public class DescriptiveStatistics extends JFrame {

  private double[][] data;		    // input data arrays
  private DoubleArrayList[] dal; //data as DoubleArrayList
  private int numberDataSets;	
  private Font fontRegular;
  private Font fontBold;
  private JTextPane jtp;
  private JScrollPane jsp;
  protected double minData;
  protected double maxData;
  /**
   * Natural log of 10, used to turn Math.log into a base-10 logarithm.
   */
  final static double log10 = Math.log(10);
  /**
   * Starts at 4, but each showAnalysis call replaces it with a value derived from that list's
   * range.
   */
  private int maxFractionDigits;
  NumberFormat numberformat;


  ///////////////////////////////////////////////////////////////////
  // constructor
  ///////////////////////////////////////////////////////////////////

public DescriptiveStatistics() {
    this.addWindowListener(CPMP.windowWatcher);
    maxFractionDigits = 4;
    fontRegular = new Font("Serif", Font.PLAIN, 18);  
    fontBold = new Font("SansSerif", Font.BOLD, 24);
    numberformat = NumberFormat.getNumberInstance();
    
    jtp = new JTextPane();
    jtp.setEditable(false);
    jtp.setBackground(Color.white);
  
    jsp = new JScrollPane(jtp,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    // The horizontal scrollbar is disabled, so only vertical scrolling is offered once the text
    // outgrows the window.
    getContentPane().add(jsp);
  }//constructor
  

  ///////////////////////////////////////////////////////////////////
  // ONE sample statistics constructor
  ///////////////////////////////////////////////////////////////////

  public DescriptiveStatistics(DataSheetModel sheet) {
    this();

    DataSheetModel model = sheet;
  
    // Entry i of the column indexes and entry i of the names describe the same column; the loop
    // relies on both arrays lining up this way.
    int[] numericColumns = model.getNumericColumns();
    String[] numericColumnNames = model.getNumericColumnNames();

    numberDataSets = numericColumns.length;  

    data = new double[numberDataSets][];
    dal = new DoubleArrayList[numberDataSets];

    // show table name
    showHead(model.getTitle()+"\n");
  

    // do all columns
    for ( int i=0; i < numberDataSets; i++) {
      showHead(numericColumnNames[i] + "\n");

      // get data
      data[i] = model.getDoubleData(numericColumns[i]);
      // For a column with no numeric values, dal[i] is left null and no statistics are shown for
      // it.
      if (data[i].length == 0) showInfo("no numeric data");
	

      else {
		dal[i] = new DoubleArrayList(data[i]); 

		// show the statistics
		showAnalysis(dal[i]); 
      }
    
      // showMsg appends its own newline, so this adds a blank line between columns.
      showInfo("\n");
    }

    pack();
    this.validate();
    this.show();
  } //constructor

  ///////////////////////////////////////////////////////////////////
  // subconstructor for descriptive stuff
  ///////////////////////////////////////////////////////////////////

   public DescriptiveStatistics(String title, DoubleArrayList dal) {
    this();
    showHead(title+"\n");
    showAnalysis(dal);
    pack();
    this.validate();
    this.show();
  } //constructor

  ///////////////////////////////////////////////////////////////////
  // statistics for a single variable
  ///////////////////////////////////////////////////////////////////

  public void showAnalysis(DoubleArrayList dal) {
    double sum, sum2;
    double var,sd;

    // Sorts in place, so the caller's list is reordered. All later figures read the sorted list.
    dal.sort(); 
    minData = Descriptive.min(dal);
    maxData = Descriptive.max(dal);
    // Example: values from 1.00 to 1.03 give 2 digits from the range, plus 2, so at most 4
    // fraction digits are shown.
    maxFractionDigits = getMaxFractionDigits(minData, maxData) + 2;
	numberformat.setMaximumFractionDigits(maxFractionDigits); 

    showInfo("n = " + dal.size());
    showInfo("mean = " + numberformat.format(Descriptive.mean(dal)));
	showInfo("minimum = " + numberformat.format(Descriptive.min(dal)));
	showInfo("q1 = " + numberformat.format(Descriptive.quantile(dal,0.25)));
    showInfo("median = " + numberformat.format(Descriptive.median(dal)));
	showInfo("q3 = " + numberformat.format(Descriptive.quantile(dal,0.75)));
	showInfo("maximum =" + numberformat.format(Descriptive.max(dal)));
    sum = Descriptive.sum(dal);
    sum2 = Descriptive.sumOfSquares(dal);
    // Sample variance and standard deviation are printed only for at least two values; a single
    // value skips them.
    if (dal.size() > 1) {
      var = Descriptive.sampleVariance(dal.size(),sum,sum2);
      sd = Descriptive.sampleStandardDeviation(dal.size(),var);
      showInfo("sample standard deviation = " + numberformat.format(sd));
      showInfo("sample variance =" + numberformat.format(var));
    }

    showInfo("\n");
  }


  ///////////////////////////////////////////////////////////////////
  // show information message
  ///////////////////////////////////////////////////////////////////

  public void showInfo(String s) {
    SimpleAttributeSet attrSet = new SimpleAttributeSet();
    StyleConstants.setBold(attrSet,false);
    showMsg(s,attrSet);
  }


  ///////////////////////////////////////////////////////////////////
  // show variable info in bold
  ///////////////////////////////////////////////////////////////////

  public void showHead(String s) {
    SimpleAttributeSet attrSet = new SimpleAttributeSet();
    StyleConstants.setBold(attrSet,true);
    showMsg(s,attrSet);
  }

  ///////////////////////////////////////////////////////////////////
  // get optimal number of digits for range
  ///////////////////////////////////////////////////////////////////

  private int getMaxFractionDigits(double minValue, double maxValue){
    // Example: a range of 0.03 doubles to 0.06, log10 is about -1.22, the floor is -2 and the
    // result is 2. A doubled range of 1 or more gives 0. When all values are equal, the range is 0
    // and the log is negative infinity. Math.round then yields Long.MIN_VALUE, whose negation
    // overflows to itself, so the result is 0.
    double range = 2*(maxValue - minValue);
    double logRange = Math.log(range)/log10;
    long dig = Math.round(Math.floor(logRange));
    int digits = (int) Math.max(0, 0-dig*1);
    return digits;
  }


  ///////////////////////////////////////////////////////////////////
  // show message pane
  ///////////////////////////////////////////////////////////////////

  protected void showMsg(String s, AttributeSet attrSet) {
    Document doc = jtp.getDocument();
    // Each message ends with a line break, so callers pass text without one.
    s = s+"\n";
    try {
      // Inserting at the document's current length always appends after earlier output.
      doc.insertString(doc.getLength(),s,attrSet);
    }
    catch ( BadLocationException ble ) {
      // A failed insert is only printed; the message is dropped and no exception reaches the
      // caller.
      ble.printStackTrace();
    }
  }



  ///////////////////////////////////////////////////////////////////
  // go to top of text
  ///////////////////////////////////////////////////////////////////

  public void gotoTop() {
    // Moving the caret to 0 scrolls the pane back to the first line.
    jtp.setCaretPosition(0);
  }
} //DescriptiveStatistics;
