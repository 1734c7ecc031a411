/*
 * Builds a window that shows a ScatterPlotPanel on the left of a split pane, a swappable display
 * on the right and a text message along the bottom, and routes command numbers through go. The
 * right slot, component2, holds one display at a time: an empty placeholder, a guess-correlation
 * panel, the options panel or an SSE canvas, each swapped in through addDisplayComponent. Toggle
 * commands change flags on the plot panel and copy the returned flag into the menu state, and go
 * then refreshes the options panel if one exists. A separate residual window, rgpf, is built when
 * first needed and refilled by residuPlotCheck from the plot panel's residual rows.
 */
package Spreadsheet.Graph;

import Spreadsheet.DataFrame;

import Stat.EstimatePane;
import Stat.RegressionCalculator;
import Stat.Stat_2;

import Utilities.ActionInterface;
import Utilities.GifEncoder;
import Utilities.MenuTool;
import Utilities.Primitives;
import Utilities.PrintUtilities;

import telraZo.CPMP;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Point2D;
import java.text.NumberFormat;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;

public class SPPFrame extends JFrame implements ActionInterface {
  private ScatterPlotPanel scatterPlotPanel;
  private  ScatterPlotOptions scatterplotOptions;
  private JSplitPane split;
  private JComponent component2;
  private JTextArea message;
  private DataFrame dataFrame;
  private JToolBar toolBar;
  private Container contentPane;
  private String title;
  protected MenuTool menuTool;
  /**
   * Residual window; null until the residual command first opens it, and set back to null when
   * go(16) disposes it.
   */
  protected GeneralPlotFrame rgpf = null;
  /**
   * Slots for the residual window's views, indexed by the same kk as menu states 640 and up;
   * allocated once and then overwritten on each rebuild.
   */
  private JComponent[] items = null;
  private ScatterPlotPanel rsp1;
  private ScatterPlotPanel rsp2 = null;
  private JPanel residuPlotPanel = null;
  private NumberFormat nf = NumberFormat.getNumberInstance();


  /**
   * Resource keys join the plot kind and the data frame's course, so a scatter plot for course 4
   * looks up keys starting with ScatterPlot4 for its title, menu bar and toolbar, with
   * "Scatterplot" passed as the second argument for the title.
   */
  public SPPFrame(DataFrame frame,Point2D [] pts,String xName,String yName,String dName,boolean modelsOnly){
    addWindowListener(CPMP.windowWatcher);
    dataFrame = frame;
    setSize(600,600);
    setResizable(true);
    String ps = modelsOnly?"ModelPlot":"ScatterPlot";
    title = "Scatterplot";
    setTitle(Stat_2.primitives.getResourceString(ps + dataFrame.course + "Title",title));

   //  Set up menu
    menuTool = new MenuTool(Stat_2.primitives);
    JMenuBar menuBar = menuTool.setUpMenu(this,ps + dataFrame.course + "MenuBar");
    if(menuBar != null)
      setJMenuBar(menuBar);

    //Set up toolbar
    toolBar  = Stat_2.toolBar.getToolBar(this,ps + dataFrame.course + "Bar",null);
    contentPane = getContentPane();
    contentPane.setLayout(new BorderLayout());
    if(toolBar != null)
      contentPane.add(toolBar,BorderLayout.NORTH);

    scatterPlotPanel = new ScatterPlotPanel(pts,xName,yName,dName);
    // A model-only plot forces model mode; otherwise the current menu state 55 decides.
    scatterPlotPanel.model = modelsOnly || menuTool.getState(55);
    // Gives the plot panel a reference back to this frame.
    scatterPlotPanel.sppf = this;
    message = new JTextArea(dName + ": " + yName + " versus " + xName);
    message.setMinimumSize(new Dimension(0,20));
     getContentPane().add(message,BorderLayout.SOUTH);

      component2 = new JPanel();
      // The right side starts as an empty placeholder; with resize weight 1 and the divider at the
      // far right, all extra width goes to the plot and the placeholder stays collapsed until a
      // display is added.
      split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,scatterPlotPanel,component2);
      scatterPlotPanel.setPreferredSize(new Dimension(600,600));
      scatterPlotPanel.setMinimumSize(new Dimension(300,300));
      component2.setPreferredSize(new Dimension(150,300));
      component2.setMinimumSize(new Dimension(0,300));
      split.setDividerSize(6);
      split.setContinuousLayout(true);
      split.setPreferredSize(new Dimension(600,600));
      split.setResizeWeight(1.0);
      split.setDividerLocation(1.0);
      contentPane.add(split,BorderLayout.CENTER);
      this.pack();
      this.validate();
      this.setVisible(true);
      // The options panel is only created when command 27 first arrives.
      scatterplotOptions = null;
  }

  public SPPFrame(DataFrame frame,Point2D [] pts,String xName,String yName,String dName){
    this(frame,pts,xName,yName,dName,false);
  }
  //============================================================
  // Add component for Analysis of the ScatterPlot
 public void addDisplayComponent(JComponent component){
    component2.setMinimumSize(new Dimension(0,300));
    split.remove(component2);
    component2 = component;
    split.add(component2);
    split.setResizeWeight(.6);
  }

 //===========================================================
  // Set the text for the message area
 public void setMessage(String _message){
  message.setText(_message);
 }
  //===============================================================
 // Show or hide the SSE display
 private void checkSSE(){
  scatterPlotPanel.repaint();
  if(component2 instanceof SSECanvas && (!scatterPlotPanel.drawLine || !menuTool.getState(53))){
    JPanel temp = new JPanel();
    temp.setMinimumSize(new Dimension(0,300));
    addDisplayComponent(new JPanel());
    // Restores full weight to the plot after addDisplayComponent set it to 0.6.
    split.setResizeWeight(1.);
    split.setDividerLocation(1.0);
   }
   else if(scatterPlotPanel.drawLine && menuTool.getState(53)){
    SSECanvas gc = new SSECanvas(scatterPlotPanel);
    addDisplayComponent(gc);
   }
 }

  //=========================================================
  // Make a scatterPlotPanel indicating residual information
  private ScatterPlotPanel makePlot(int  type,double [][] rInfo, String hName, String vName, String dName){
    int nGroups = rInfo.length/3;
    int nCases = 0;
    for(int k = 0; k < nGroups; k++)
      nCases += rInfo[3*k +2].length;
    Point2D [] pts = new Point2D[nCases];
    int [] indicator = new int[nCases];
    String [] names = new String[nGroups];
    int index = 0;
    RegressionCalculator rc;
    // Equation names are formatted with at most three decimals.
    nf.setMaximumFractionDigits(3);
    for(int k = 0; k < nGroups; k++){
      rc = scatterPlotPanel.getRegCalc(k);
      names[k] = rc.getModelEq(nf,false);
      int yIndex = 3*k + 2;
      int xIndex = 3*k + type;
      int nn = rInfo[3*k + 2].length;
      for(int j = 0; j < nn; j++){
        pts[index] = new Point2D.Double((type < 2)? rInfo[xIndex][j] : j, rInfo[yIndex][j]);
        indicator[index++] = k;
      }
    }
    ScatterPlotPanel rsp = new ScatterPlotPanel(pts,hName,vName,dName);
    rsp.indicator = indicator;
    rsp.names = names;
    rsp.titleFont = rsp.eqFont;
    return rsp;
  }
  //===============================================================
  // Show the residual plot
  // Create GraphFrame for the residuals
  protected   void residuPlotCheck(){
   if(residuPlotPanel != null) // Clear the residuPlotPanel
      residuPlotPanel.removeAll();
    else
      residuPlotPanel =  new JPanel(new GridLayout(1,2));
  if(rgpf == null){
      rgpf = new GeneralPlotFrame(Stat_2.primitives.getResourceString("ResidPlotTitle","Analysis"),this,
                                  residuPlotPanel,"ResidPlot"){
       // Commands 15 and 16 inside the residual window flip its menu state 644 and are then
       // handled by the base frame as command 644.
       public void go(int cmd, String valueDesired){
       switch(cmd){
       case 15:
       case 16:
         menuTool.setState(644, !menuTool.getState(644));
         super.go(644,valueDesired);
         break;
         default:
           super.go(cmd,valueDesired);
       }
      }
     };
     rgpf.setAlwaysOnTop(true);
      // Closing the residual window runs this frame's go(16), which, while the window is still
      // showing, hides and disposes it and clears rgpf.
      rgpf.addWindowListener(new WindowAdapter(){
         public void windowClosing(WindowEvent e){go(16,null);}
       });
  }
    // Null when the plot has no residual data, in which case the window is shown with an empty
    // grid.
    double [][] rInfo = scatterPlotPanel.getResiduInfo();
    if(items == null)
      items = new JComponent[6];
    if(rInfo != null){
      for(int kk = 0; kk < 5; kk++){
        // The vertical label's text from its last opening parenthesis is carried into the residual
        // axis label; e.g. "Weight (kg)" gives "(kg)".
        String vString = scatterPlotPanel.vAxisLabel;
        if(vString.endsWith(")") )
          vString = vString.substring(vString.lastIndexOf("("));
        else // no parenthesized part: leave empty
          vString = "";
        if(rgpf.menuTool.getState(640 + kk)){
          switch(kk){
           case 0:case 1: case 2:
             // Residuals against the horizontal variable, the vertical variable or case order,
             // matching makePlot's type.
             items[kk]= makePlot(kk,rInfo,(kk==0)?scatterPlotPanel.hAxisLabel:
                                 (kk==1)?scatterPlotPanel.vAxisLabel:"Order","Residual " + vString,"");
             break;
           case 3: // Normal plots of the residuals
             items[kk] = new JPanel(new GridLayout(1,rInfo.length/3));
             // Rows come in groups of x, y, residuals; row 2 of each group gives one normal plot.
             for(int j = 2; j < rInfo.length; j += 3)
              items[kk].add(new NormalPlotPanel(rInfo[j],"Residuals"));
             break;
           case 4: // Estimate panes for the models
             items[kk] = new JPanel(new GridLayout(1,rInfo.length/3));
             for( int j = 2; j < rInfo.length; j += 3){
               // One pane per model, in the same order as the groups of rows.
               items[kk].add(new EstimatePane(scatterPlotPanel.getRegCalc((j-2)/3),
                                              scatterPlotPanel.hAxisLabel,scatterPlotPanel.vAxisLabel));
             }
             break;
           default:
             break;
          }
          residuPlotPanel.add(items[kk]);
        }
      }
    }
    // The window is shown on first use; later calls only repaint the rebuilt contents.
    rgpf.validate();
    if(rgpf.isShowing())
      rgpf.repaint();
    else
      rgpf.show();
  }

 /**
  * Dispatches command numbers; toggles store the flag returned by the plot panel back into the
  * menu so menu states match the plot, and commands not listed here are passed on to the data
  * frame.
  */
 public void go(int cmd, String valueDesired){
   boolean state;
   switch (cmd){
   case 0: // Close, as in the other plot windows
     setVisible(false);
     break;
   case 2:
     {  String contents = GifEncoder.encodeAsString(this,scatterPlotPanel);
       if (contents != null){
         Stat_2.fileIO.saveToFile("Plot.gif",contents,2);
       }
       break;
     }
   case 29:
     PrintUtilities.copy(this,scatterPlotPanel);
     break;
   case 11:
     // Help requests are passed on with this window's title in place of the word help.
     if(valueDesired.equalsIgnoreCase("help")){
       dataFrame.go(cmd,getTitle());
     }
     else
       dataFrame.go(cmd,valueDesired);
     break;
  case 26:
    GuessCorrelationPanel gc;
    // The guess-correlation display toggles: if it is already shown it is replaced by a collapsed
    // empty panel.
    if(component2 instanceof GuessCorrelationPanel){
      addDisplayComponent(new JPanel());
      split.setDividerLocation(1.0);
    }
    else{
     gc = new GuessCorrelationPanel(scatterPlotPanel);
     addDisplayComponent(gc);
    }
    break;
  case 27:
    // The single options panel is created once and kept; the command shows it, or, if it is
    // already the display, hides it and detaches it from the plot.
    if(scatterplotOptions == null){
      scatterplotOptions = new ScatterPlotOptions(this);
      scatterPlotPanel.setOptions(scatterplotOptions);
      addDisplayComponent(scatterplotOptions);
    }
    else if(scatterplotOptions != component2){
      addDisplayComponent(scatterplotOptions);
      scatterPlotPanel.setOptions(scatterplotOptions);
    }
    else{
      addDisplayComponent(new JPanel());
      split.setDividerLocation(1.0);
      scatterPlotPanel.setOptions(null);
    }
    break;
  case 4:
    PrintUtilities pUtil = new PrintUtilities(scatterPlotPanel);
    pUtil.doPrint();
    break;
   case 21:
    state = scatterPlotPanel.toggleDrawLine();
    menuTool.setState(cmd,state);
    checkSSE();
    break;
   case 24:
    state = scatterPlotPanel.toggleDrawResiduals();
    menuTool.setState(cmd,state);
    break;
   case 23:
    state = scatterPlotPanel.toggleDrawSquares();
    menuTool.setState(cmd,state);
    checkSSE();
    break;
   case 22:
    state = scatterPlotPanel.toggleDrawMeans();
    menuTool.setState(cmd,state);
    break;
   case 25:
    state = scatterPlotPanel.toggleDrawRegression();
    menuTool.setState(cmd,state);
    // For course 4 or when Primitives.APP is set, turning the regression on also sets the menu
    // state of the plot's current model.
    if((dataFrame.course == 4 || Primitives.APP) && state &&
       !menuTool.getState(scatterPlotPanel.currentModel))
       menuTool.setState(scatterPlotPanel.currentModel,state);
    checkSSE();
    break;
   case 16:
     // rgpf is set always-on-top when created, so an existing residual window makes state false;
     // the command then builds the window when none is showing and disposes it when it is showing.
     state = menuTool.getState(cmd);
     if(state && rgpf != null && rgpf.isAlwaysOnTop())
        state = false;
     if(state || (!state && rgpf == null) || (!state && rgpf != null && !rgpf.isShowing())){
       // Add the residual plot window
       if(!scatterPlotPanel.drawLine && !scatterPlotPanel.drawRegModels)
         go(25,null);
       residuPlotCheck();
       menuTool.setState(cmd,true);
     }
     else if(!state && rgpf != null){ // Get rid of residuals
       rgpf.hide();
       rgpf.dispose();
       rgpf = null;
       menuTool.setState(cmd,false);
     }
     break;
   // Any residual view toggle rebuilds the residual window.
   case 640:
   case 641:
   case 642:
   case 643:
   case 644:
   case 645:
     residuPlotCheck();
     break;

   case 53:
     checkSSE();
     break;
   case 55:
    state = scatterPlotPanel.toggleShowEqns();
    menuTool.setState(cmd,state);
    scatterPlotPanel.repaint();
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
     // Model toggles pass the current menu state and store the plot's answer; for course 4 or APP
     // mode, a newly added model turns on regression drawing when nothing is drawn yet.
     state = scatterPlotPanel.toggleRegModel(cmd,menuTool.getState(cmd));
     menuTool.setState(cmd,state);
     if((dataFrame.course == 4 || Primitives.APP ) && state &&
        !scatterPlotPanel.drawLine && !scatterPlotPanel.drawRegModels)
       go(25,null); // to show the newly added regression model
     break;
   case 63:
     scatterPlotPanel.showTable(this,menuTool);
     break;
  case 33:
     scatterPlotPanel.toggleExclude();
     break;
   case 58:
       scatterPlotPanel.doFunctionModel();
     break;
  default:
    dataFrame.go(cmd,valueDesired);
    break;
   }
   // Runs after every command so an existing options panel reflects the new plot state.
   if(scatterplotOptions != null)
      scatterplotOptions.updateOutput();
 }

 public ScatterPlotPanel getScatterPlot(){return scatterPlotPanel;}

 public DataFrame getDataFrame(){return dataFrame;}

}
