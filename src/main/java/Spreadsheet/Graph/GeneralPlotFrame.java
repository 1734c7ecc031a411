package Spreadsheet.Graph;

import Stat.EstimatePane;
import Stat.HistogramBox;
import Stat.Stat_2;

import Utilities.ActionInterface;
import Utilities.GifEncoder;
import Utilities.MenuTool;
import Utilities.PrintUtilities;

import telraZo.CPMP;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;

/**
 * Frame holding a plot together with its menu bar and toolbar
 */
public class GeneralPlotFrame extends JFrame implements ActionInterface {

   private Component plot;
   private JPanel plotOptions;
   private JToolBar toolbar;
   protected MenuTool menuTool;
   private ActionInterface frame;
   private static final String GENERAL = "General";
   private static final String MENUBAR = "MenuBar";

   /**
    * @param title name on title bar
    * @param frame parent action handler
    * @param plot contained plot
    */
   public GeneralPlotFrame( String title, ActionInterface frame, Component plot ) {
      this( title, frame, plot, GENERAL );
   }

   /**
    * @param title name on title bar
    * @param frame parent action handler
    * @param plot contained plot
    * @param toolbarName name of toolbar and menu bar
    */
   public GeneralPlotFrame( String title, ActionInterface frame, Component plot, String toolbarName ) {
      super( title );
      addWindowListener( CPMP.windowWatcher );
      this.plot = plot;
      this.frame = frame;
      menuTool = new MenuTool(Stat_2.primitives);
      // The box plot reads menu states during paint, so it must receive this menuTool before the
      // frame is shown.
      if ( plot instanceof BoxPlotPanel ) {
	 ((BoxPlotPanel)plot).menuTool = menuTool;
      }

      // If no menu for frame, use default
      JMenuBar menuBar = menuTool.setUpMenu( this, toolbarName+MENUBAR );
      // Falls back to the general menu bar only when a named one is missing, avoiding a second
      // lookup of the same name.
      if ( menuBar == null && ! toolbarName.equals(GENERAL) ) {
         menuBar = menuTool.setUpMenu( this, GENERAL+MENUBAR );
      }   

      // Set menubar
      if ( menuBar != null ) {
         setJMenuBar( menuBar );
      }

      // Size of frame and associated plot
      setSize(500, 500 );
      setResizable(true);

      // Organize plot into middle of frame
      getContentPane().setLayout( new BorderLayout() );

      // Find toolbar for frame
      toolbar = Stat_2.toolBar.getToolBar( this, toolbarName, null );

      // If no toolbar for frame, use default
      if ( toolbar == null && ! toolbarName.equals(GENERAL) ) {
	 toolbar = Stat_2.toolBar.getToolBar( this, GENERAL, null );
      }      

      // Special tool
      if ( toolbar != null && plot instanceof TimeSeriesPlotPanel && 
           ((TimeSeriesPlotPanel)plot).control ) {
	 toolbar.add( ((TimeSeriesPlotPanel)plot).ms );
      }

      // Add toolbar
      if ( toolbar != null ) {
         getContentPane().add( toolbar, BorderLayout.NORTH );
      }

      // Add Plot
      getContentPane().add( plot, BorderLayout.CENTER );

      // Show frame
      validate();
      // Shown at the end so layout is complete before the first paint.
      setVisible(true); 
   }

   /**
    * Repaint plot
    */
   public void plotRepaint() {
      plot.repaint();
   }

   /**
    * Frame handlers
    */
   public void go( int act, String name ) {

      switch (act) {

        // Close frame
	case 0: {
            setVisible(false); 
	    break;
        }

        // Save file in gif format
	case 2: {

	    // Graph component to save
	    Component c = null;

            // Save statistical summary 
	    if ( plot instanceof JTabbedPane ) {
	       c = ((JTabbedPane) plot).getSelectedComponent();
	       if ( c instanceof EstimatePane ) {
	          String results = c.toString();
		  Stat_2.fileIO.saveToFile( "Analysis.txt", results, 1);
		  break;
	       }
	    }

            // Histogram used
	    else if ( plot instanceof HistogramBox ) {
	       c = ((HistogramBox)plot).printComponent();
	    }

            // Save image component
	    else {
	       c = plot;
	    }

	    // Get string as file contents in gif image format
            String contents = GifEncoder.encodeAsString(this, c);

	    // Save file of gif image
	    if ( contents != null ) {
	       Stat_2.fileIO.saveToFile( "Plot.gif", contents, 2);
	    }

	    break;
	 }

	 // Print plot
	 case 4: {
            PrintUtilities pUtil;

            // Histogram used
	    if ( plot instanceof HistogramBox ) {
	       pUtil = new PrintUtilities( ((HistogramBox)plot).printComponent());
	    }

            // Print image component
            else {
               pUtil = new PrintUtilities( plot );
            }
	    pUtil.doPrint();
            break;
         }

         // Pass the frame title to the parent
         case 11:
            frame.go( act, getTitle() );
            break;

        // Show statistical summary
        case 15:
        case 27:

	    // Boxplot used
	    if ( plot instanceof BoxPlotPanel ) {
	       ((BoxPlotPanel)plot).getInfo();
	    }
            // Histogram used
	    else if ( plot instanceof HistogramBox ) {
	       ((HistogramBox)plot).getInfo();
	    }

	    // Scatterplot used
	    else if ( plot instanceof ScatterPlotMatrix ) {
	       ((ScatterPlotMatrix)plot).getInfo();
	    }

            // Other plot
	    else if ( plot instanceof ActionInterface ) {
               ((ActionInterface)plot).go( act, name );
	    }

	    break;

         // Copy plot
         case 29:{
	    // Histogram supplies its own printable component
           Component c = plot;
           if (plot instanceof HistogramBox) 
          c = ((HistogramBox)plot).printComponent();
          PrintUtilities.copy(this,c);
	    break;
	 }

        // Histograms set modes, only one active at a time
	case 601:
	case 602:
	case 603:
	case 604:
	case 605:
	case 606:
	case 607:
	case 608:
	  // Clears all eight histogram modes so only the chosen one stays on.
	  for ( int i = 601; i < 609; i++ ) {
	     menuTool.setState( i, false );
	  }
	  // No break: falls into the plot commands so the plot also receives the mode.
	  menuTool.setState( act, true );

        // Plot commands, handled by the plot when it can
	case 40:
	case 43:
	case 44:
	case 52:
	case 55:
	case 65:
	case 66:
	case 69:
	case 620:
	// Plots that do not handle actions send these commands on to the parent through default.
	if ( plot instanceof ActionInterface ) {
           ((ActionInterface)plot).go( act, name );
           break;
        }

        // Other commands
	default:
	   frame.go( act, name);
	   break;
      }
   }
}
