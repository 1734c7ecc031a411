/*
 * Shows, in its own window, a histogram of a statistic recomputed over many random trials drawn
 * from spreadsheet data. The one-column constructor sets up sampling mode, where each trial draws
 * groupSize1 values (with replacement at first) and records their mean, median or standard
 * deviation. The two-column constructor sets up randomization mode, where each trial deals the
 * pooled values without replacement into groups of the original sizes and records the group 1
 * minus group 2 difference. doTrial draws the groups and marks the picks in a per-trial bit
 * record, calcTrial computes r, and the result is appended to data and fed to the histogram.
 * conductRuns, the animator thread and go drive these trials, and the bit records let mouseMoved
 * and showTrial rebuild a past trial under the pointer.
 */
package Stat;

import Spreadsheet.DataFrame;
import Spreadsheet.DataSheetModel;

import Utilities.ActionInterface;
import Utilities.MenuTool;
import Utilities.PrintUtilities;
import Utilities.ToolBar;

import telraZo.CPMP;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

/**
 * The frame is both the Runnable that the animator thread executes and the ActionInterface whose
 * go handles its own menu and toolbar codes.
 */
public class RandomizationPanel extends JFrame implements Runnable, ActionInterface, MouseMotionListener {

   private HistogramBox hb;
   /**
    * A one-element array because HistogramBox takes an array of panels; hp[0] is the only
    * histogram.
    */
   private HistogramPanel hp[] = new HistogramPanel[1];
   private HistogramData  hd;
   /**
    * Statistic of each completed trial, indexed by trial number; it starts with 1024 slots, and
    * doTrial grows it and trials by 1024 more once ntrials reaches its length.
    */
   private double data[] = new double[1024];
   /**
    * Result pair from calcTrial: in randomization mode the statistic of group 1 and of group 2; in
    * sampling mode the statistic and a spread value used only to scale the histogram.
    */
   private double r[]  = new double[2];
         // Bit storage for which data picked or not picked in each trial
   private byte trials[];
   /**
    * ntrials counts completed trials and is also the index of the bit record being filled; nbytes
    * is bytes per record at one bit per raw value rounded up, e.g. 13 values give (13+7)/8 = 2
    * bytes.
    */
   private int ntrials, nbytes;
   /**
    * Reusable wrappers that calcTrial points at data1 and data2 with their current group sizes.
    */
   private DoubleArrayList dal1 = new DoubleArrayList();
   private DoubleArrayList dal2 = new DoubleArrayList();

   /**
    * groupSize1 is how many values are drawn into group 1 each trial, the sample size in sampling
    * mode; groupSize2 is the size of the remainder in randomization mode.
    */
   private int    groupSize1, groupSize2;
   /**
    * rawData keeps the pooled values in a fixed order, so bit i of any trial record refers to
    * rawData[i]; data1 and data2 receive the drawn groups; origVarValues holds the r pair for the
    * original data.
    */
   private double rawData[], data1[], data2[], origVarValues[] = new double[2];
   /**
    * Non-null only when the groups come from an indicator column; indicators[k] is true when row k
    * belongs to group 1.
    */
   private boolean indicators[] = null;
   private String name1, name2,
 		indicator1=null, indicator2=null;

   private JPanel options = new JPanel(new BorderLayout());
   /**
    * Animation speed 0 to 4, set through codes 530 to 534; below 2 every draw is paused and shown,
    * higher speeds skip most pauses, and 0 makes run stop after a single trial.
    */
   private int    speed = 0;
   /**
    * animate decides whether draws and results are written into the panes; sample selects sampling
    * mode and is fixed by the constructor.
    */
   private boolean animate = true, sample = false;

   /**
    * Thread executing run(); null while idle, and run keeps looping only while this field still
    * names the running thread.
    */
   private Thread animator;
   private JPanel animationPanel = new JPanel(new GridLayout(1,3,5,5));
   private JScrollPane tsp;

   private JTextPane dataSet = new JTextPane(), group1 = new JTextPane(), group2 = new JTextPane();
   private StyledDocument doc, doc1, doc2;
   private Style normal, style1, style2;
   private JLabel label1 = new JLabel(),
                  label2 = new JLabel(),
                  result1 = new JLabel(),
                  result2 = new JLabel(),
                  dataLabel = new JLabel("Orig. Data"),
                  message = new JLabel("Press START to begin the random sampling for the difference in means."),
                  testVar = new JLabel("Means");

   private static final String TITLE_START = "Distribution of Sample ";

   private boolean replacement;
   private JTextField runs;
   /**
    * Selects the statistic in calcTrial: 101 mean, 102 median, 103 standard deviation.
    */
   private int runCount, test = 101;
   private JSplitPane split, middleData;
   private MenuTool menuTool;
   private ToolBar toolBar;
   private JMenuBar menuBar;
   private ActionInterface frame;

   private Descriptive calc = new Descriptive();
   /**
    * Lowest and highest trial result seen so far, maintained by doTrial.
    */
   private double min = 0, max = 0;

/************* Construction **************************************/

	// Sampling distribution of a statistic for a single column.
   public RandomizationPanel(ActionInterface f, DataSheetModel dsm, int col1) {
   	
      super(TITLE_START);
      addWindowListener(CPMP.windowWatcher);
      // Sampling mode starts with replacement, so sample sizes above the column length, up to
      // 1000, are allowed.
      sample = true;
      replacement = true;
      frame = f;
      setSize(700, 600);
      Container cp = getContentPane();
      cp.setLayout(new BorderLayout());

         // Build up menus, if there are any
      menuTool = new MenuTool(Stat_2.primitives);
      menuBar = menuTool.setUpMenu(this, "SampleDist");
      if (menuBar != null) setJMenuBar(menuBar);
         // Build up toolbars
      toolBar = new ToolBar(Stat_2.primitives);
      JPanel tools = new JPanel(new FlowLayout(FlowLayout.LEFT)), temp;

         // Handle the sample size and run buttons.
      temp = new JPanel(new BorderLayout());
      // The slider uses a log scale: position v gives a size of round(10^(v/100)), so 0 to 300
      // spans 1 to 1000; snapping to the minor ticks of 10 means, e.g., 150 gives round(31.6) =
      // 32.
      final JSlider slider  = new JSlider(JSlider.HORIZONTAL,0,300,0);
      final JLabel ssLabel = new JLabel("Sample Size: ");
      final JTextField ssText = new JTextField(4);
      JPanel ss = new JPanel(new FlowLayout(FlowLayout.LEFT));
      ss.add(ssLabel);
      ss.add(ssText);
      temp.add(ss, BorderLayout.NORTH);
      ssText.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            try {
               int gs = groupSize1;
               // Clamp the typed size to at least 1 and at most 1000 with replacement or the data
               // length without it; non-numeric text makes parseInt throw, the catch swallows it
               // and groupSize1 keeps its value.
               groupSize1 = Math.max(Math.min(Integer.parseInt(ssText.getText()),
               		replacement ? 1000 : rawData.length), 1);
               // Move the slider to the matching log position, e.g. 100 gives floor(100*2) = 200;
               // setValue also fires the slider's change listener below.
               slider.setValue((int)Math.floor(100*Math.log10(groupSize1)));
               // Only a real change discards the collected trials through reset; if menu state 542
               // is set a fresh batch is then conducted at the new size.
               if (gs != groupSize1) {
               	ssText.setText(""+groupSize1);
                  reset();
                  if (menuTool.getState(542))
                     conductRuns();
            	}
            } catch (Exception e2) { }
         }
      });
      // Same handling as pressing Enter, so a size typed and then left by moving focus away also
      // takes effect.
      ssText.addFocusListener(new FocusAdapter() {
         public void focusLost(FocusEvent e) {
            try {
               int gs = groupSize1;
               groupSize1 = Math.max(Math.min(Integer.parseInt(ssText.getText()),
               		replacement ? 1000 : rawData.length), 1);
               slider.setValue((int)Math.floor(100*Math.log10(groupSize1)));
               if (gs != groupSize1)  {
               	ssText.setText(""+groupSize1);
                  reset();
                  if (menuTool.getState(542))
                     conductRuns();
            	}
            } catch (Exception e2) { }
         }
      });
      slider.setMajorTickSpacing(100);
      slider.setMinorTickSpacing(10);
      slider.setPaintTicks(true);
      slider.setSnapToTicks(true);
      slider.setPaintLabels(false);
      slider.addChangeListener(new ChangeListener() {
         public void stateChanged(ChangeEvent e) {

         	// Converts the slider position back to a size with the same clamping as the text
         	// field; an unchanged size neither resets nor reruns.
         	int gs = groupSize1;
         	groupSize1 = Math.max(Math.min((int) Math.round(Math.pow(10,slider.getValue()/100.)),
         			replacement ? 1000 : rawData.length), 1);
            if (gs != groupSize1)  {
            	ssText.setText(""+groupSize1);
               reset();
               if (menuTool.getState(542))
                  conductRuns();
         	}
         }
      });
      slider.setMinimumSize(new Dimension(40,64));
     	temp.add(slider, BorderLayout.SOUTH);
      tools.add(temp);

         // Handle the actual "run" button.
      JPanel doRuns = new JPanel(new FlowLayout(FlowLayout.RIGHT));
      JButton conduct = new JButton("Conduct");
      doRuns.add(conduct);
      // Default batch size for Conduct: 100 runs here, 10 in the two-group window.
      runs = new JTextField("100", 4);
      doRuns.add(runs);
      doRuns.add(new JLabel(" runs."));
      tools.add(doRuns);

         // Build up and install the tool bars
      String toolbars[] = Stat_2.primitives.getResourceStringArray("RndBarNames", null);
      if (toolbars != null && toolbars.length > 0) {
         JToolBar toolBars[] = new JToolBar[toolbars.length];
         for (int i=0; i < toolbars.length; i++) {
            toolBars[i] = toolBar.getToolBar(this, toolbars[i], null);
            if (toolBars[i] != null) tools.add(toolBars[i]);
         }
      }
      cp.add(tools, BorderLayout.NORTH);

         // Now, build up the data set regions
      temp = new JPanel(new BorderLayout());
      JPanel topData = new JPanel(new GridLayout(1,2));
      	   // Raw data on the left and the current sample on the right share one scroll pane.
      	   middleData = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
         	dataSet, group1);
         middleData.setDividerLocation(0.5);
         middleData.setDividerSize(2);
         middleData.setContinuousLayout(false);
         middleData.setResizeWeight(0.5);
      JPanel bottomData = new JPanel(new GridLayout(1,2));
      topData.add(dataLabel);  bottomData.add(testVar);
      topData.add(label1);    bottomData.add(result1);
      temp.add(topData, BorderLayout.NORTH);
      tsp = new JScrollPane(middleData);
      temp.add(tsp, BorderLayout.CENTER);
      temp.add(bottomData, BorderLayout.SOUTH);
      temp.setPreferredSize(new Dimension(60,300));
      temp.setMinimumSize(new Dimension(30,300));
      dataSet.setEditable(false);
      doc  = dataSet.getStyledDocument();
      doc1 = group1.getStyledDocument();
      Style defaultStyle = StyleContext.getDefaultStyleContext().
              getStyle(StyleContext.DEFAULT_STYLE);
      // Normal is created with the shared default style as parent and the font settings are then
      // applied to that parent; Normal and Set1 resolve missing attributes through it, so they
      // pick up Times 18 black.
      normal = doc.addStyle("Normal", defaultStyle);
      doc1.addStyle("Normal", defaultStyle);
      StyleConstants.setFontFamily(defaultStyle, "Times");
      StyleConstants.setFontSize(defaultStyle, 18);
      StyleConstants.setForeground(defaultStyle, Color.black);
      style1 = doc.addStyle("Set1", normal);
      StyleConstants.setForeground(style1, Color.blue);
      doc1.addStyle("Set1", style1);
      // Sampling mode uses a single colour, so style2 is simply the same style as style1.
      style2 = style1;
      label1.setForeground(Color.blue);
      result1.setForeground(Color.blue);
      group1.setEditable(false);

         // Get the data set into each text area
      name1 = dsm.getColumnName(col1);
      // data1 is the column array as returned; setOrigValues copies rawData into it, so its length
      // must be at least rawData.length.
      data1 = dsm.getDoubleData(col1);
      groupSize1 = 1;
      ssText.setText(""+groupSize1);
      data2 = null;
      // Sampling mode has no second group; groupSize2 is only the count not drawn.
      groupSize2 = data1.length - groupSize1;
      rawData = new double[data1.length];
      System.arraycopy(data1, 0, rawData, 0, data1.length);
      label1.setText(name1);
      for(int i=0; i < rawData.length; i++)
         insert(doc, rawData[i]+"\n", style1);

         // Bit storage for which data picked or not picked in each trial
      nbytes = (rawData.length + 7)/8;
      ntrials = 0;
      try {
         // One bit record for each slot of data, 1024 records of nbytes each; a failed allocation
         // closes the window.
         trials = new byte[nbytes*1024];
      } catch (Exception mem) {
         System.out.println("Error: could not do initial memory allocation");
         dispose();
      }
         // Now, set up the histograms
      hd = new HistogramData();
      hp[0] = new HistogramPanel(hd);
      hp[0].relative = menuTool.getState(40);
      hp[0].labelBars = menuTool.getState(52);
      hp[0].grid = menuTool.getState(69);
      // Must follow creating hp[0], because it places the population highlight on that panel.
      setOrigValues();
      hb = new HistogramBox(hp);
      hb.showControls(menuTool.getState(503));
      hb.setPreferredSize(new Dimension(400, 400));
      hb.setMinimumSize(new Dimension(300, 400));
      
      split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, hb, temp);
      split.setDividerSize(6);
      split.setContinuousLayout(true); split.setPreferredSize(cp.getSize());
      split.setResizeWeight(0.5);
      split.setDividerLocation(0.5);
      cp.add(split, BorderLayout.CENTER);
      cp.add(message, BorderLayout.SOUTH);
      validate();
      setVisible(true);
      setResizable(true);
      // Selecting the mean resets, computes the original value and scales the histogram before the
      // window is used.
      go(101, null);
      show();
      conduct.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            conductRuns(); }});
      // Hovering over the histogram shows the trial behind a bar segment, see mouseMoved.
      hp[0].addMouseMotionListener(this);
   }

	// Randomization test for two columns, or for one column split by an indicator column.
   public RandomizationPanel(ActionInterface f, DataSheetModel dsm, int col1, int col2, boolean indicator) {
   	
      super("Randomization Distribution");
      sample = false;
      // Randomization mode deals each trial without replacement so every value lands in exactly
      // one group.
      replacement = false;
      frame = f;
      setSize(650, 600);
      Container cp = getContentPane();
      cp.setLayout(new BorderLayout());
            // Build up menus, if there are any
      menuTool = new MenuTool(Stat_2.primitives);
      menuBar = menuTool.setUpMenu(this, "RndTest");
      if (menuBar != null) setJMenuBar(menuBar);
         // Build up tool bar
      toolBar = new ToolBar(Stat_2.primitives);

      JPanel tools = new JPanel(new FlowLayout(FlowLayout.LEFT)), temp;
      String toolbars[] = Stat_2.primitives.getResourceStringArray("RndBarNames", null);
      if (toolbars != null && toolbars.length > 0) {
         JToolBar toolBars[] = new JToolBar[toolbars.length];
         for (int i=0; i < toolbars.length; i++) {
            toolBars[i] = toolBar.getToolBar(this, toolbars[i], null);
            if (toolBars[i] != null) tools.add(toolBars[i]);
         }
      }

      JPanel doRuns = new JPanel(new FlowLayout(FlowLayout.RIGHT));
      JButton conduct = new JButton("Conduct");
      doRuns.add(conduct);
      runs = new JTextField("10", 4);
      doRuns.add(runs);
      doRuns.add(new JLabel(" runs."));
      tools.add(doRuns);
      cp.add(tools, BorderLayout.NORTH);

      temp = new JPanel(new BorderLayout());
      temp.add(dataLabel, BorderLayout.NORTH);
      temp.add(dataSet, BorderLayout.CENTER);
      temp.add(testVar, BorderLayout.SOUTH);
      temp.setPreferredSize(new Dimension(60, 300));
      temp.setMinimumSize(new Dimension(30, 300));
      animationPanel.add(temp);

      dataSet.setEditable(false);
      doc  = dataSet.getStyledDocument();
      doc1 = group1.getStyledDocument();
      doc2 = group2.getStyledDocument();
      Style defaultStyle = StyleContext.getDefaultStyleContext().
              getStyle(StyleContext.DEFAULT_STYLE);
      normal = doc.addStyle("Normal", defaultStyle);
      doc1.addStyle("Normal", defaultStyle);
      doc2.addStyle("Normal", defaultStyle);
      StyleConstants.setFontFamily(defaultStyle, "Times");
      StyleConstants.setFontSize(defaultStyle, 18);
      StyleConstants.setForeground(defaultStyle, Color.black);
      style1 = doc.addStyle("Set1", normal);
      StyleConstants.setForeground(style1, Color.red);
      style2 = doc.addStyle("Set2", normal);
      StyleConstants.setForeground(style2, Color.blue);
      doc1.addStyle("Set1", style1);
      doc1.addStyle("Set2", style2);
      doc2.addStyle("Set1", style1);
      doc2.addStyle("Set2", style2);

      temp = new JPanel(new BorderLayout());
      temp.add(label1, BorderLayout.NORTH);
      temp.add(group1, BorderLayout.CENTER);
      temp.add(result1, BorderLayout.SOUTH);
      temp.setPreferredSize(new Dimension(60, 300));
      temp.setMinimumSize(new Dimension(30, 300));
      animationPanel.add(temp);
      label1.setForeground(Color.red);
      result1.setForeground(Color.red);
      group1.setEditable(false);

      temp = new JPanel(new BorderLayout());
      temp.add(label2, BorderLayout.NORTH);
      temp.add(group2, BorderLayout.CENTER);
      temp.add(result2, BorderLayout.SOUTH);
      temp.setPreferredSize(new Dimension(60, 300));
      temp.setMinimumSize(new Dimension(30, 300));
      animationPanel.add(temp);
      label2.setForeground(Color.blue);
      result2.setForeground(Color.blue);
      group2.setEditable(false);

         // Get the data set into each text area
      name1 = dsm.getColumnName(col1);
      name2 = dsm.getColumnName(col2);
      if (indicator) {
         // One column holds the values and the other the group label for each row.
         rawData = dsm.getDoubleData(col1);
         String ind[] = dsm.getStringData(col2);
         indicators = new boolean[ind.length];
         // The first row's label names group 1; rows matching it ignoring case go to group 1, all
         // others to group 2 under the first non-matching label, e.g. labels A, b, a, B give rows
         // 0 and 2 to group 1.
         indicator1 = ind[0];
         groupSize1 = 0;  groupSize2 = 0;
         for(int i=0; i < indicators.length; i++) {
            indicators[i] = indicator1.equalsIgnoreCase(ind[i]);
            if (indicators[i]) {
               groupSize1++;
               insert(doc, rawData[i] + ", " + indicator1 + "\n", style1);
            } else {
               if (indicator2 == null)
                  indicator2 = ind[i];
               groupSize2++;
               insert(doc, rawData[i] + ", " + indicator2 + "\n", style2);
            }
         }
         label1.setText(name2+"="+indicator1);
         label2.setText(name2+"="+indicator2);
         // Only sized here; setOrigValues fills them from rawData in row order.
         data1 = new double[groupSize1];
         data2 = new double[groupSize2];
      } else {
         data1 = dsm.getDoubleData(col1);
         groupSize1 = data1.length;
         data2 = dsm.getDoubleData(col2);
         groupSize2 = data2.length;
         // Pool both columns with group 1 first, so an index below groupSize1 means the value came
         // from the first column; doTrial and showTrial colour values by that test.
         rawData = new double[groupSize1+groupSize2];
         System.arraycopy(data1, 0, rawData, 0, groupSize1);
         System.arraycopy(data2, 0, rawData, groupSize1, groupSize2);
         label1.setText(name1);
         label2.setText(name2);
         for (int i=0; i < rawData.length; i++) {
            if (i < groupSize1)
               insert(doc, "1: " + rawData[i]+"\n", style1);
            else
               insert(doc, "2: " + rawData[i]+"\n", style2);
         }
      }

         // Bit storage for which data picked or not picked in each trial
      nbytes = (rawData.length + 7)/8;
      ntrials = 0;
      try {
         trials = new byte[nbytes*1024];
      } catch (Exception mem) {
         System.out.println("Error: could not do initial memory allocation");
         dispose();
      }
         // Now, set up the histograms
      hd = new HistogramData();
      hp[0] = new HistogramPanel(hd);
      hp[0].relative = menuTool.getState(40);
      hp[0].labelBars = menuTool.getState(52);
      hp[0].grid = menuTool.getState(69);
      setOrigValues();
      hb = new HistogramBox(hp);
      hb.showControls(menuTool.getState(503));
      hb.setPreferredSize(new Dimension(400, 400));
      hb.setMinimumSize(new Dimension(300, 400));
      tsp = new JScrollPane();
      tsp.setViewportView(animationPanel);
      tsp.setVisible(true);
      tsp.setPreferredSize(new Dimension(120,300));
      tsp.setMinimumSize(new Dimension(0,300));
      
      split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, hb, tsp);
      split.setDividerSize(6);
      split.setContinuousLayout(true); split.setPreferredSize(cp.getSize());
      split.setResizeWeight(0.5);
      split.setDividerLocation(0.5);
      cp.add(split, BorderLayout.CENTER);
      cp.add(message, BorderLayout.SOUTH);
      validate();
      setVisible(true);
      setResizable(true);
      // Widen the histogram to cover the observed difference computed by setOrigValues above.
      checkRange();
      show();
      conduct.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            conductRuns(); }});

      hp[0].addMouseMotionListener(this);
  }

   /**
    * Rescales the histogram around the original statistic and refreshes the control fields if they
    * are shown.
    */
   private void checkRange() {
      if (sample) {
         // Range is the population value plus or minus 2.5 spread units, and bins grow with sample
         // size: groupSize1 = 35 gives i = 3 and 26 bins.
         int i = (int) Math.floor(groupSize1/10);
         hd.prettyScale(origVarValues[0]-origVarValues[1]*2.5,
         	origVarValues[0]+origVarValues[1]*2.5, false);
         hd.setNumberBins(20+i*2);
         hp[0].update(hd);
      } else {
         // d is the absolute observed difference, e.g. original statistics 5 and 8 give d = 3;
         // only if the range fails to reach -d or +d is it reset to -4.5..4.5 style bounds of
         // 1.5·d with 10 to 20 bins, otherwise the method returns early.
         double d = Math.abs(origVarValues[1]-origVarValues[0]);
         if (hd.getMin() > -1.*d)
            hd.setMin(-1.*d, 1);
         else if (hd.getMax() < d)
            hd.setMax(d, 1);
         else
            return;
         hd.prettyScale(-1.5*d, 1.5*d, false);
         hd.setNumberBins(Math.max(Math.min(20, hd.getNumberBins()), 10));
         hp[0].update(hp[0].getModel());
      }
      if (menuTool.getState(503))
			hb.updateTextFields();
   }

	/**
	 * Runs the number of trials typed into runs on the calling thread; a non-integer beeps and
	 * does nothing. Speed 4 with animation off skips the per-draw pauses and pane updates in
	 * doTrial, and the old settings are restored afterwards so the last trial is shown once if
	 * animation was on.
	 */
	public void conductRuns() {
   	try {
   		runCount = Integer.parseInt(runs.getText());
      } catch (Exception e) {
       	Toolkit.getDefaultToolkit().beep();
         return;
   	}
      int oldSpeed = speed;
      boolean oldAnimate = animate;
   	speed = 4; animate = false;
   	for (int i=0; i < runCount; i++)
      	doTrial();
		speed = oldSpeed; animate = oldAnimate;
      if (animate) showTrial(ntrials-1);
      repaint();
   }


/************* Data methods **************************************/

   public void setOrigValues() {
      if (sample) {
      	int g = groupSize1;
         groupSize1 = rawData.length;
      	System.arraycopy(rawData, 0, data1, 0, groupSize1);
      	calcTrial();
         origVarValues[0] = r[0];
         origVarValues[1] = r[1];
         hp[0].setHighlight("Population "+testVar.getText(), origVarValues[0]);
      	groupSize1 = g;
      } else {
	      group1.setText("");  group2.setText("");
         if (indicators != null) {
            int i=0, j=0;
            for(int k=0; k < rawData.length; k++)
               if (indicators[k]) {
                  data1[i++] = rawData[k];
                  insert(doc1, rawData[k]+"\n", style1);
               } else {
                  data2[j++] = rawData[k];
                  insert(doc2, rawData[k]+"\n", style2);
               }
         } else {
	         for(int i=0; i < groupSize1; i++) {
   	         data1[i] = rawData[i];
      	      insert(doc1, data1[i]+"\n", style1);
         	}
	         for(int j=0; j < groupSize2; j++) {
   	         data2[j] = rawData[groupSize1+j];
      	      insert(doc2, data2[j]+"\n", style2);
         	}
         }
         calcTrial();
         origVarValues[0] = r[0];
         origVarValues[1] = r[1];
         hp[0].setHighlight("  Population Difference", origVarValues[0]-origVarValues[1]);
         System.out.println("  Population Difference" + (origVarValues[0]-origVarValues[1]));
      }
   }

   /**
    * Appends s to the end of doc in the given style; insertion errors are ignored.
    */
   public void insert(StyledDocument doc, String s, Style style) {
      try {
         doc.insertString(doc.getLength(), s, style);
      } catch (Exception e) {};
   }

   /**
    * Performs one trial, stores its statistic in data[ntrials], advances ntrials and refreshes the
    * histogram when due.
    */
   public void doTrial() {
      if (speed < 2 && animate) {
         message.setText("Randomly selecting the data for " + label1.getText()+".");
         repaint();
         pause(200);
      }
      // With replacement the sample size can exceed the column length, so data1 is enlarged to
      // fit.
      if (sample && data1.length < groupSize1)
         data1 = new double[groupSize1];
   	int i=0, j=0;
   	// Marks every item available in this trial's bit record before drawing.
   	setTrial();
		group1.setText("");
      if (!sample) group2.setText("");
      else tsp.getVerticalScrollBar().setValue(0);
      for (int k=0; k < groupSize1; k++) {
      	i = (int)(rawData.length*Math.random());
            // At most 25 random probes per trial in total, then scan for the next free item
         for ( ; !testBit(ntrials,i) && j<25; j++)
            i = (int)(rawData.length*Math.random());
      	// Fallback: step forward cyclically from the last probe to the next set bit; with
      	// replacement testBit is always true, so no scan happens.
      	while (!testBit(ntrials,i))
         	i = (i+1)%rawData.length;
         data1[k] = rawData[i];
         // Records the pick in this trial's bits, which later lets showTrial and mouseMoved
         // rebuild the groups.
         clearBit(i);
         if (animate) {
            if (indicators == null) {
               // The colour shows each value's original group: index below groupSize1 for two
               // columns, its indicator otherwise.
               insert(doc1, rawData[i]+"\n", i < groupSize1 ? style1 : style2);
               repaint();
               if (speed < 2) pause(100);
            } else {
               insert(doc1, rawData[i]+"\n", indicators[i] ? style1 : style2);
               repaint();
               if (speed < 2) pause(100);
            }
         }
      }
      if (!sample) {
         if (speed < 2) {
            if (animate)
               message.setText("Remaining data will be used for " + label2.getText()+".");
            repaint();
            pause(500);
         }
         j = 0;
         // Group 2 is every item whose bit is still set after the draw, taken in data order.
         for (int k=0; k < rawData.length; k++) {
            if (testBit(ntrials, k)) {
               data2[j++] = rawData[k];
               if (animate) {
                  if (indicators == null) {
                     insert(doc2, rawData[k] + "\n", k < groupSize1 ? style1 : style2);
                     repaint();
                     if (speed < 2) pause(100);
                  } else {
                     insert(doc2, rawData[k] + "\n", indicators[k] ? style1 : style2);
                     repaint();
                     if (speed < 2) pause(100);
                  }
               }
            }
         }
      } else tsp.getVerticalScrollBar().setValue(0);
   	calcTrial();
      // Sampling records the statistic itself, randomization the difference group 1 minus group 2.
      if (sample)
   		data[ntrials] = r[0];
      else
      	data[ntrials] = r[0] - r[1];
      // The first trial seeds both bounds; later ones extend whichever bound they pass.
      if (ntrials == 0) {
         min = data[ntrials]; max = min;
      } else if (data[ntrials] < min)
      	min = data[ntrials];
      else if (ntrials == 0 || data[ntrials] > max)
         max = data[ntrials];
   	ntrials++;
      message.setText("Run #"+ntrials+": "+message.getText());
      // When data is full both arrays grow by another 1024 records, copying only the completed
      // trials; an exception stops the thread with an out-of-memory message.
      if (ntrials >= data.length) {
         try {
            double temp[] = new double[ntrials+1024];
            System.arraycopy(data, 0, temp, 0, ntrials);
            data = temp;
            byte temp2[] = new byte[(ntrials+1024)*nbytes];
            System.arraycopy(trials, 0, temp2, 0, ntrials*nbytes);
            trials = temp2;
            Runtime.getRuntime().gc();
      		System.gc();
            pause(500);
         } catch (Exception e) {
            System.out.println("Memory Allocation Error");
            stop();
            message.setText("Out of Memory: " + message.getText());
         }
      }
      // (ntrials & 511) == ntrials holds only for ntrials below 512, so the histogram refreshes
      // after each of the first 511 trials and then every 50th, e.g. at 550 but not 551.
      if ((ntrials&511) == ntrials ||
            ntrials/50*50 == ntrials) {
      	try {
         	hd.setData(data, ntrials);
         	checkRange();
         	hp[0].update(hd);
         } catch (Exception he) {
            System.out.println("Histogramm update failure");
            stop();
            message.setText("Out of Memory: " + message.getText());
         }
      }
   	repaint();
   	if (speed<3) pause(1000);
   }

   /**
    * Computes r from data1 and data2 at their group sizes for the statistic chosen by test. In
    * sampling mode r[1] is a spread used by checkRange: calc.meanDeviation about the mean for
    * means and medians, and 5% of r[0] for standard deviations.
    */
   public void calcTrial() {
      dal1.setData(data1, groupSize1);
      if (sample)
      	r[1] = 0;
      else
      	dal2.setData(data2, groupSize2);
      switch (test) {
         case 101:		// mean
         	r[0] = calc.mean(dal1);
            if (!sample)
            	r[1] = calc.mean(dal2);
            else
               r[1] = calc.meanDeviation(dal1, r[0]);
            break;
         case 102:		// median
         	// The median is taken from dal1 after sorting it.
         	dal1.sort();
         	r[0] = calc.median(dal1);
            if (!sample) {
         	   dal2.sort();
            	r[1] = calc.median(dal2);
            } else
            	r[1] = calc.meanDeviation(dal1,
               	calc.mean(dal1));
            break;
         case 103:		// std. deviation
         	r[0] = calc.meanDeviation(dal1,
            	calc.mean(dal1));
            if (!sample)
            	r[1] = calc.meanDeviation(dal2, calc.mean(dal2));
            else
            	r[1] = r[0]*0.05;
            break;
      }
      // With animation the pane results are updated and, below speed 2, held briefly so the draw
      // can be followed.
      if (animate) {
	      result1.setText(hd.nf.format(r[0]));
   		if (!sample)
	      	result2.setText(hd.nf.format(r[1]));
   		repaint();
   		if (speed<2) pause(100);
      }
      if (sample) message.setText("For the sample, the "+testVar.getText().toLowerCase()+
      			" is "+hd.nf.format(r[0])+
               ".");
      else message.setText("The difference in the "+testVar.getText().toLowerCase()+" is "+
      			hd.nf.format(r[0]-r[1]) +
               ".");
   }

	/**
	 * Reports whether item i is still unpicked in trial record ind, using byte i/8 and bit i%8,
	 * e.g. i = 11 is bit 3 of byte 1. With replacement every item is always available; an index
	 * past the array stops the thread and answers false.
	 */
	private boolean testBit(int ind, int i) {
   	if (replacement) return true;
      int m=i/8;
      int j = i - m*8;
      if (ind*nbytes+m >= trials.length) {
         System.out.println("Bit out of range: "+ind+" "+i+" trials length "+trials.length+" ntrials "+ntrials);
         stop();  pause(500);
         return false;
      }
      return (trials[ind*nbytes+m] & (byte)(1<<j)) != 0;
   }

	/**
	 * Flips bit i of the current record with XOR; since setTrial has set every bit, the first flip
	 * clears it.
	 */
	private void clearBit(int i) {
      int m=i/8;
      i -= m*8;
      trials[ntrials*nbytes+m] = (byte)(trials[ntrials*nbytes+m] ^ (byte)(1<<i));
   }
   /**
    * Fills all nbytes of the current record with 1 bits, marking every item available; spare bits
    * past rawData.length in the last byte are never tested.
    */
   private void setTrial() {
   	for (int i=0; i < nbytes; i++)
      	trials[ntrials*nbytes+i] = (byte)255;
   }

/************* Interface methods **************************************/

   public void mouseMoved(MouseEvent e) {
   	// Hover lookup runs only with no thread running, animation on, at least one trial, and
   	// sampling without replacement.
   	if (animator != null || !animate || ntrials == 0 || replacement) return;
		HistogramPanel hp =  this.hp[0];
		HistogramIF model = hp.getModel();
      int x = e.getX(), y = e.getY();
   	// The x position picks the bin, e.g. leftOffset 30, binWidth 10 and x = 55 give bin 2; height
   	// above the axis divided by binStep gives the count level c within that bin.
   	int index = (x - hp.leftOffset)/hp.binWidth;
   	if (index < 0) return;
   	int c = (int) ((hp.getSize().height - hp.bottomOffset - y) / hp.binStep);
   	int binCount[] = model.getBinCount();
   	if (index >= binCount.length) return;
   	if (c < 0 || c > binCount[index]) return;
   	double classMarks[] = model.getClassMarks();

   	// Finds the c-th trial, counting from 0, whose value lies in the bin's half-open interval; the
   	// loop's final increment is undone so i is that trial's index.
   	int count = -1, i, len = ntrials;
   	for (i = 0; i < len && count != c; i++)
      	if (data[i] >= classMarks[index] && data[i] < classMarks[index+1])
            count++;
      i -= 1;
   	// No trial at that level, so the panes and message are cleared instead.
   	if (count != c) {
      	group1.setText("");	result1.setText("");
         if (!sample) { group2.setText(""); result2.setText(""); }
         message.setText(" ");
         return;
      }
   	showTrial(i);
	   repaint();
   }

   /**
    * Rebuilds the groups of trial index from its bit record and recomputes its statistic: cleared
    * bits go to group 1 and set bits to group 2, in data order rather than draw order, with data1
    * and data2 lengths capping each group.
    */
   public void showTrial(int index) {
		group1.setText("");
      if (!sample) group2.setText("");
   	int i=0, j=0;
      if (sample) {
   		for (int k=0; k < rawData.length; k++) {
      		if (testBit(index,k)) continue;
         	if (i < data1.length) {
         		data1[i] = rawData[k];
               insert(doc1, rawData[k]+"\n",style1);
               i++;
        	   }
      	}
      } else {
   		for (int k=0; k < rawData.length; k++)
      		if (testBit(index,k) && j < data2.length) {
         			data2[j] = rawData[k];
                  if (indicators == null)
                  	insert(doc2, rawData[k] + "\n", k < groupSize1 ? style1 : style2);
                  else
                  	insert(doc2, rawData[k] + "\n", indicators[k] ? style1 : style2);
                  j++;
      		} else if (i < data1.length) {
         			data1[i] = rawData[k];
                  if (indicators == null)
                  	insert(doc1, rawData[k]+"\n", k < groupSize1 ? style1 : style2);
                  else
                  	insert(doc1, rawData[k]+"\n", indicators[k] ? style1 : style2);
                  i++;
      		}
      }
   	calcTrial();
	   message.setText("Run #"+(index+1)+": "+message.getText());
   }

   /**
    * Dragging does the same lookup as hovering.
    */
   public void mouseDragged(MouseEvent e) {
   	mouseMoved(e);
   }
/************* Thread and Button methods **************************************/

   public void reset() {
   	// Stops the thread first so no trial is added while the counts are cleared.
   	stop();
      message.setText("Press PLAY to begin " + (sample ? "sampling of the data and calculation the " :
      			"the random sampling for the difference in  ") + testVar.getText().toLowerCase()+".");
   	group1.setText("");  group2.setText("");
      result1.setText(""); result2.setText("");
   	// With ntrials at zero, later trials overwrite data and trials from the start; the arrays keep
   	// their current size.
   	ntrials = 0;
      hd.setData(data,ntrials);
      hp[0].update(hd);
   	repaint();
   }

   /**
    * Starts a single animator thread; a call while one is running only repaints.
    */
   public void start() {
   	if (animator == null) {
         animator = new Thread(this);
         animator.start();
      }
      repaint();
   }

   /**
    * suspend and stop both end the thread with Thread.stop and clear animator; they differ only in
    * the message shown.
    */
   public void suspend() {
      message.setText(ntrials+" runs. Press PLAY for more random sample distribution data.");
   	repaint();
      if (animator != null)
      	animator.stop();
      animator = null;
   }

   public void stop() {
      message.setText(ntrials+" runs. Press RESET to clear the data.");
   	repaint();
      if (animator != null)
      	animator.stop();
      animator = null;
   }

/**
 * Conducts trials until the animator thread is stopped.
 */
   public void run() {
      Thread me = Thread.currentThread();

      // Leaves the loop once animator no longer names this thread, which stop, suspend or the
      // single-step check below cause.
      while (animator == me) {
      	doTrial();
         if (speed<3) pause(100);
         else if (speed == 3 && ntrials%10 == 0) pause(200);
         else if (speed == 4 && ntrials%100 == 0) pause(200);
         // Every 1000 trials the loop shows a progress message and pauses four seconds.
         if (ntrials%1000 == 0) {
         	message.setText(ntrials+" runs conducted so far.");
            repaint();
            pause(4000);
         }

         me = Thread.currentThread();
         // Speed 0 is single-step: after one trial the thread clears animator, which ends its own
         // loop.
         if (speed == 0 && me == animator) {
         	animator = null;
            if (me != null) me.interrupt();
         }
      }
      repaint();
   }

   /**
    * Sleeps the calling thread; an interrupt simply ends the sleep early.
    */
   public void pause(int time) {
     try{ Thread.sleep(time);
      } catch(InterruptedException e){}
   }

   /**
    * The histogram panel is the component used for printing.
    */
   public Component printComponent() {
   	return hp[0];
   }

	/**
	 * Dispatches action codes from the menus and toolbars; codes not handled here go to the parent
	 * frame's go with this window's title.
	 */
	public void go(int action, String name) {

      switch (action) {

         case 4:
         	{
				PrintUtilities pUtil = new PrintUtilities(hp[0]);
      			pUtil.doPrint();
      		}
            break;
         case 3:
         	{
            	// Encodes the histogram box as GIF text and saves it as Plot.gif only when
            	// encoding succeeds.
            	Component gc = hb.printComponent();
            	String gcs = Stat_2.fileIO.encodeGIF(this, gc);
         		if (gcs != null)
         			Stat_2.fileIO.saveToFile("Plot.gif", gcs, 2);
            }
         	break;
         case 2:
         	// Builds a text table of all trial results, with # comment lines holding the title,
         	// run count and date, followed by a heading and one value per line, and hands it to
         	// the parent frame as a new data table.
         	if (sample) {
               String s = "Distribution of Observed Sample " + testVar.getText() + " in " + name1;
               s = "# "+s + "\n# with "+ntrials+" runs conducted.\n# Conducted on "+
               	DateFormat.getDateInstance().format(new Date());
               s += "\nObserved Sample "+testVar.getText()+"("+ntrials+"runs)\nd\n"+testVar.getText()+"\n";
            	// Allows two more fraction digits than the minimum; the change stays on hd.nf for
            	// later formatting too.
            	hd.nf.setMaximumFractionDigits(hd.nf.getMinimumFractionDigits()+2);
               for (int i=0; i<ntrials; i++)
               	s += hd.nf.format(data[i])+"\n";
               ((DataFrame) frame).CreateDataTable(getTitle(), s, false);
            } else {
               String s = "Randomization Distribution Data: Difference in " + testVar.getText() + " in " + name1;
               if (indicators == null)
               	s += " and " + name2;
               else
               	s += " by " + name2;
               s = "# "+s + "\n# with "+ntrials+" runs conducted.\n# Conducted on "+
               	DateFormat.getDateInstance().format(new Date());
               s += "\nDiff in "+testVar.getText()+"("+ntrials+"runs)\nd\nDifference\n";
            	hd.nf.setMaximumFractionDigits(hd.nf.getMinimumFractionDigits()+2);
               for (int i=0; i<ntrials; i++)
               	s += hd.nf.format(data[i])+"\n";
               ((DataFrame) frame).CreateDataTable("Randomization Distribution Data", s, false);
            }
            message.setText("Data saved in table within the main (other) window.");
            repaint();
            ((DataFrame) frame).toFront();
            break;
         case 15:
         	{
               // Analyses a copy of only the filled part of data.
               double dataCopy[] = new double[ntrials];
               System.arraycopy(data, 0, dataCopy, 0, ntrials);
               DescriptiveStatistics basic;
               if (sample)
               	basic = new DescriptiveStatistics(TITLE_START + testVar.getText() + "s",
               			new DoubleArrayList(dataCopy, ntrials));
               else
               	basic = new DescriptiveStatistics("Randomization Distribution Data: Difference in " +
               			testVar.getText(), new DoubleArrayList(dataCopy, ntrials));
               // Restores data1 and data2 to the original data so the analysis below describes it
               // rather than the last trial.
               setOrigValues();
               if (!sample)
               	basic.showInfo("Observed Diffence in " + testVar.getText() + " for original data: " +
               			hd.nf.format(origVarValues[0]-origVarValues[1]) + "\n");
               basic.showHead(label1.getText() + "\n");
               basic.showAnalysis(new DoubleArrayList(data1));
               if (!sample) {
               	basic.showHead(label1.getText() + "\n");
               	basic.showAnalysis(new DoubleArrayList(data1));
               	basic.showHead("\n" + label2.getText() + "\n");
               	basic.showAnalysis(new DoubleArrayList(data2));
               }
               basic.gotoTop();
            }
            break;
         case 29:
         	((DataFrame) frame).copy(new DoubleArrayList(data, ntrials));
            message.setText("Data copied to clipboard.");
         	break;
         case -29:
         	PrintUtilities.copy(this, hp[0]);
            message.setText("Graph copied to clipboard.");
         	break;
         // Action 542 conducts a batch only while there are no trials; its menu state also makes
         // size and replacement changes rerun a batch.
         case 542:
         	if (ntrials == 0) conductRuns();
            break;
         case 0:
         case 523:
            reset();
            break;
         case 521:
         	if (animator == null) start();
            break;
         case 535:
         	// Raises speed by one step, capped at 4, by going through the speed codes, e.g. speed
         	// 2 selects code 533; the thread is then started if idle.
         	go(530 + Math.min(4, speed+1), null);
            if (speed >= 1 && animator == null) start();
            break;
         case 522:
         	// Pauses the thread; at speeds 3 and 4 it also drops back to speed 1 through code 531.
         	suspend();
            if (speed > 2) go(531, null);
            break;
         case 530:
         case 531:
         case 532:
         case 533:
         case 534:
         	// Codes 530 to 534 map to speed 0 to 4, and the loop keeps exactly one of the five
         	// menu items checked.
         	speed = action-530;
            for (int i=530; i<=534; i++)
            	menuTool.setState(i, i == action);
				break;
         case 501:
 				animate = menuTool.getState(action);
            // Animation off moves the divider fully right so the histogram takes the whole width;
            // on, the divider sits at three quarters.
            if (!animate) split.setDividerLocation(1.0);
            else split.setDividerLocation(.75);
            break;
         case 503:
            hb.showControls(menuTool.getState(action));
				if (menuTool.getState(action)) hb.updateTextFields();
            break;
         case 40:
         case 52:
         case 66:
         case 69:
         	hp[0].setState(action, menuTool.getState(action));
            hp[0].repaint();
            break;
         case 101:
         	// Each statistic choice updates label and title, checks only its own menu item, then
         	// clears the trials, recomputes the original value and rescales, because earlier
         	// results used another statistic.
         	test = 101;
            testVar.setText("Mean"+(sample ? "" : "s"));
            if (sample) setTitle(TITLE_START +
            			testVar.getText()+"s");
         	menuTool.setState(action, true);
            menuTool.setState(102, false);
            menuTool.setState(103, false);
            reset(); setOrigValues();
            checkRange(); repaint();
            break;
         case 102:
         	test = 102;
            testVar.setText("Median"+(sample ? "" : "s"));
            if (sample) setTitle(TITLE_START +
            			testVar.getText()+"s");
         	menuTool.setState(action, true);
            menuTool.setState(101, false);
            menuTool.setState(103, false);
            reset(); setOrigValues();
            checkRange(); repaint();
            break;
         case 103:
         	test = 103;
            testVar.setText("Std. Dev.");
            if (sample) setTitle(TITLE_START +
            			testVar.getText()+"s");
         	menuTool.setState(action, true);
            menuTool.setState(101, false);
            menuTool.setState(102, false);
            reset(); setOrigValues();
            checkRange(); repaint();
            break;
         case 543:
         	// Toggles replacement and hides the group panes while it is on; in sampling mode
         	// turning it off clamps the sample size to the data length, because a draw without
         	// replacement cannot exceed it.
         	replacement = menuTool.getState(action);
            label1.setVisible(!replacement);
            group1.setVisible(!replacement);
            result1.setVisible(!replacement);
            if (!sample) {
            	label2.setVisible(!replacement);
            	group2.setVisible(!replacement);
            	result2.setVisible(!replacement);
          	} else if (!replacement)
            	groupSize1 = Math.min(groupSize1, rawData.length);
         	// Results are cleared either way, since trials drawn under the old setting no longer
         	// match.
         	reset();
            if (menuTool.getState(542)) conductRuns();
            break;
         default:
         	frame.go(action, getTitle());
      }
   }

}
