/*
 * Prints one or more components, one per page, each scaled to fit the page, and copies strings,
 * number lists and images to the clipboard. Printing goes through the Web Start print service when
 * it is available and otherwise through a standard PrinterJob. Either way, the job calls back into
 * print(Graphics, PageFormat, int) once per page. Copying tries the Web Start clipboard first and
 * then the system clipboard.
 */
package Utilities;

import Stat.DoubleArrayList;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.jnlp.ClipboardService;
import javax.jnlp.PrintService;
import javax.jnlp.ServiceManager;
import javax.jnlp.UnavailableServiceException;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.RepaintManager;

public class PrintUtilities implements Printable
{
  private Component componentToBePrinted;
  private Component[] components;
  private PrintService printService;
  private int curComp = 0;
  private int prevPageCount = 0;

  public static void printComponent(Component component)
  {
    new PrintUtilities(component).print();
  }

  /**
   * Turns item into a Transferable: a String as is, a DoubleArrayList as one value per line, and
   * an Image or Component through ImageSelection. Any other type gives false.
   */
  public static boolean copy(JFrame frame, Object item)
  {
    Transferable copyItem = null;
    if(item instanceof String)
      copyItem = new StringSelection((String)item);
    else if(item instanceof DoubleArrayList)
    {
      DoubleArrayList dal = (DoubleArrayList)item;
      String text = "";
      for(int i = 0; i < dal.size(); ++i)
        text += dal.get(i) + "\n";
      copyItem = new StringSelection(text);
    }
    else if(item instanceof Image)
    {
      copyItem = new ImageSelection();
      copyItem = ((ImageSelection)copyItem).createTransferable(frame, item);
    }
    else if(item instanceof Component)
    {
      copyItem = new ImageSelection();
      ((ImageSelection)copyItem).createTransferable(frame, item);
    }
    else
      return false;

    if(copyItem == null)
      return false;

    // try the Web Start clipboard first, then the system clipboard
    boolean done = false;
    ClipboardService cs = null;
    // Any failure, including not running under Web Start, is swallowed here so that the system
    // clipboard is tried instead.
    try
    {
      cs = (ClipboardService)ServiceManager.lookup("javax.jnlp.ClipboardService");
      cs.setContents(copyItem);
      done = true;
    } catch(Exception ex) 
    {
    }
    if((cs == null) || !done)
    {
      Clipboard clipboard = null;
      try
      {
	clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
      } catch(Exception ex) 
      {
	JOptionPane.showMessageDialog(null, "Error: clipboard data is not accessable." , "alert", JOptionPane.ERROR_MESSAGE);
      }
      if(clipboard != null)
      {
        try
        {
	  clipboard.setContents(copyItem, null);
          done = true;
        } catch(Exception ex) 
        {
	  JOptionPane.showMessageDialog(null, "Error: clipboard data is not accessable" , "alert", JOptionPane.ERROR_MESSAGE);
        }
      }
    }
    // True only if one of the two clipboards accepted the contents.
    return done;
  }

  public PrintUtilities(Component component)
  {
    components = new Component[1];
    components[0] = component;
    componentToBePrinted = component;
  }

  public PrintUtilities(Component[] comps)
  {
    components = comps;
    // The array needs at least one element.
    componentToBePrinted = components[0];
  }

  public void print()
  {
    PrinterJob printerJob = PrinterJob.getPrinterJob();
    printerJob.setPrintable(this);
    if (printerJob.printDialog())
    {
      try
      {
	// The counters are reset before each job, so printing again starts from the first component.
	curComp = 0;
	prevPageCount = 0;
        printerJob.print();
      }
      catch(PrinterException ex)
      {
        System.out.println("Error printing: " + ex);
      }
    }
  }
  public void doPrint()
  {
    boolean printed = true;
    try
    {
      // If the Web Start service is unavailable, this falls back to the PrinterJob dialog in
      // print(), and that path always counts as printed.
      PrintService service = (PrintService)ServiceManager.lookup("javax.jnlp.PrintService");
       printed = service.print(this);
    } 
    catch (UnavailableServiceException ex) 
    {
      try
      {
	print();
	printed = true;
      } catch(Exception ex2) 
      {
      }
    }
    if(!printed)
      System.err.println("Unable to print!");
  }

  // one component per page, scaled to fit the imageable area
  public int print(Graphics g, PageFormat pageFormat, int pageIndex)
  {
    // Returning 1 (Printable.NO_SUCH_PAGE) ends the job after the last component, and 0
    // (PAGE_EXISTS) prints the page.
    if (pageIndex >= components.length)
    {
      return 1;
    }

    Graphics2D g2 = (Graphics2D) g;
    componentToBePrinted = components[pageIndex];
    // Double buffering is switched off during paint, so the component draws straight into the
    // printer graphics.
    disableDoubleBuffering(componentToBePrinted);
    double compWidth = componentToBePrinted.getSize().width;
    double compHeight = componentToBePrinted.getSize().height;
    double imageableHeight = pageFormat.getImageableHeight();
    double imageableWidth = pageFormat.getImageableWidth();
    // 90% of the fit ratio leaves a margin, for example an 800 by 600 component on a 468 by 648
    // area gives 0.9 × min(0.585, 1.08) ≈ 0.527.
    double scale = 0.9 * Math.min(imageableWidth / compWidth, imageableHeight / compHeight);
    g2.scale(scale, scale);
    // The translate comes after the scale, so the imageable offset plus 6 is itself scaled.
    g2.translate(pageFormat.getImageableX() + 6, pageFormat.getImageableY() + 6);
    componentToBePrinted.paint(g2);
    enableDoubleBuffering(componentToBePrinted);
    return 0;
  }

  public static void disableDoubleBuffering(Component component)
  {
    RepaintManager manager = RepaintManager.currentManager(component);
    manager.setDoubleBufferingEnabled(false);
  }

  public static void enableDoubleBuffering(Component component)
  {
    RepaintManager manager = RepaintManager.currentManager(component);
    // This turns buffering on unconditionally, whatever the manager's earlier setting was.
    manager.setDoubleBufferingEnabled(true);
  }
}
