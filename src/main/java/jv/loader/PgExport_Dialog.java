/*
 * Shows editable text in a dialog and, when OK is pressed, asks for a target through a save file
 * dialog and writes the text area's contents to that file. The chosen directory and base name are
 * kept in fields, so the next save starts from them with the current extension appended. init
 * builds the layout and must run before getText returns anything or setText can work; the
 * constructor calls it.
 */
package jv.loader;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsDialog;
import jv.object.PsPanel;
import jv.object.PsUtil;

/**
 * Text Export Dialog for JavaView. <p>
 * Ascii IO of geometries and other modules. <p>
 */
public final class PgExport_Dialog extends PsDialog {

 /** Output area for text. */
  protected TextArea m_output;
 /** Current directory. */
  protected String   m_dir;
 /** Filename extension. */
  protected String   m_ext = "txt";
 /** Name of file. */
  protected String   m_fileName = "javaview";
 /** Dialog bounds specified by x,y,width,height. */
  protected int[] m_exportBounds = {10,10,400,400};


/**
 * Detaches the configured viewer as a key listener of this dialog, then builds the widgets.
 */
public PgExport_Dialog(Frame parentFrame, String title, boolean modal) {
  super(parentFrame, title, modal);
  if(PsConfig.getViewer()!=null)
    removeKeyListener(PsConfig.getViewer());
  init();
}

public String getDirectory() { return m_dir; }
public void setDirectory(String dir) { m_dir= dir; }
public String getFilename() { return m_fileName; }
public void setFilename(String filename) { m_fileName= filename; }


  /**
    * Button selection action.
    */
  public void actionPerformed (ActionEvent ae) {
    // Only OK starts a save; every other button goes straight to the base class handling at the
    // end.
    if (ae.getSource() == m_bOk) {
        PgFileDialog dlg;
        dlg= new PgFileDialog(PsConfig.getFrame(), getTitle(), FileDialog.SAVE);
        // The file name is preset from the remembered base name plus the extension, falling back
        // to "txt".
        if (m_ext != null)
          dlg.setFile(m_fileName + "." + m_ext);
        else
          dlg.setFile(m_fileName+".txt");
        if (m_dir != null)
          dlg.setDirectory(m_dir);
        else
          dlg.setDirectory(PsConfig.getCodeBase());
        dlg.setVisible(true);
        // A null directory or file means the save dialog closed without a choice; returning here
        // also skips the base class handling.
        if (dlg.getDirectory() == null || dlg.getFile() == null) {
          PsDebug.warning("missing dir or file name");
          return;
        }
        m_dir= dlg.getDirectory();
        m_dir= PsUtil.assureFileSeparator(m_dir, true);
        m_fileName= dlg.getFile();
        // Strip the extension, if any
        int dot= m_fileName.lastIndexOf('.');
        // Only the last extension is removed: "shape.byu" is stored as "shape" and "a.tar.gz" as
        // "a.tar".
        if (dot >= 0)
          m_fileName= m_fileName.substring(0, dot);

        // Open output file
        FileWriter fw= null;
        File out= null;
        // An application writes to the directory plus the file name; otherwise only the bare file
        // name is used.
        if (PsConfig.isApplication()) {
          try {
            out= new File(dlg.getDirectory()+dlg.getFile());
          } catch (NullPointerException e) {
            PsDebug.warning("could not open file = " + dlg.getFile()+
                           " in directory = " + dlg.getDirectory());
            return;
          }
        } else {
          try {
            out= new File(dlg.getFile());
          } catch (NullPointerException e) {
            PsDebug.warning("could not open file = " + dlg.getFile());
            return;
          }
        }
        BufferedWriter bw;
        PrintWriter    pw;
        try {
            fw = new FileWriter(out);
            bw = new BufferedWriter(fw);
            pw = new PrintWriter(bw, true);  // with autoflush
            pw.println(getText());
            // Closing the PrintWriter flushes and closes the buffered and file writers beneath it.
            pw.close();
        }
        catch (IOException e) {
           PsDebug.warning("could not open file\n\t File Name = " + dlg.getFile() +
                           "\n\t Exception = " + e.toString());
           return;
        }
     }      
    // Reached after a successful save or for any other button; cancelled or failed saves returned
    // earlier.
    super.actionPerformed(ae);
  }


  public void setFilenameExtension(String ext) {
    m_ext = ext;
	}

  public void init() {
    super.init();
    setFont(PsConfig.getFont(PsConfig.FONT_FIXED));
    setLayout(new BorderLayout(5,5));

    // add title
    if(!PsConfig.isApplication()) {
      PsPanel titlePanel= new PsPanel();
      titlePanel.setBorderType(PsPanel.BORDER_LINE);
      titlePanel.addTitle(PsConfig.getMessage(24107) + ":");
      TextArea explain= new TextArea(PsConfig.getMessage(28002),6, 65, TextArea.SCROLLBARS_VERTICAL_ONLY);
      explain.setEditable(false);
      titlePanel.add(explain);
      add(titlePanel, BorderLayout.NORTH);
    }

    // Create output text area.
    m_output= new TextArea(40,80);
    m_output.setEditable(true);
    add(m_output, BorderLayout.CENTER);

    // Create buttons
    Component buttons= getBottomButtons(5);
    buttons.setFont(PsConfig.getFont(PsConfig.FONT_TEXT));
    add(buttons, BorderLayout.SOUTH);

    // set the size of the dialog
    setLocation(m_exportBounds[0], m_exportBounds[1]);
    setSize(m_exportBounds[2], m_exportBounds[3]);
    validate();
  }

  /**
   * Set the displayed text.
   * @param text String to display
   */
  public void setText( String text) {
    m_output.setText(text);
  }

  /**
   * Retrieve text of output area.
   * @return Contents of field.
   */
  public String getText()   {
    // Null until init has created the text area.
    if(m_output == null)
      return null;
    return m_output.getText();
  }

}
