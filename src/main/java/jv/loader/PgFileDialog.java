package jv.loader;

import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;

import jv.object.PsConfig;
import jv.object.PsDebug;

/**
 * Open a new file, store the file, or browse the directories.
 * @see  FileDialog
 */
public class PgFileDialog extends FileDialog  {

  /** User selected file extension. */
  protected String m_ext = null;

/**
 * Create file dialog.
 * Opens a file dialog window to lookup a file to load or to save.
 * Create a dialog window on the specified frame named by 
 * the specified name which is used to for browsing a file on the file system.
 * <p>
 */
public PgFileDialog(Frame frameLinked, String name, int type) {

  super(frameLinked, name, type);
  // Each dialog starts in the code base directory; callers may override it afterwards.
  setDirectory(PsConfig.getCodeBase());

}

public void setVisible(boolean show) {
  if( show == false) {
    hide();
  } else {
    show();
  }
}

public boolean isFileSelected() {
 if (getDirectory() == null || getFile() == null) {
    return false;
 } else {
   return true;
 }
}

  /**
   * Show the dialog, presetting a wildcard file name from the extension
   * if no file name is set.
   */
public void show() {

  // A wildcard from the extension is preset only when no file name is set, so an explicit name
  // from setFile is kept.
  if(getFile() == null) {
    if (m_ext != null) {
      super.setFile("*." + m_ext);
    } else {
      super.setFile("*.*");
    }
  }
  super.show();
}

/**
 * Get the full file name.
 * @return File name with directory; null in case of none selected.
 */
public String getFullFileName ()  {
  String name= getFile();
  if(name == null)
    return null;
  String dir= getDirectory();
  if(dir == null)
    return null;
  // Null when either part is missing; directory and name are joined directly, so the directory
  // must end with a separator.
  return (dir + name).trim();
}

/**
 * Set the filename extension. The extension needs to be already
 * set when the dialog is shown for the first time.
 */
public void setExtension(String ext) {
  m_ext= ext;
}

/**
 * Open file which has been chosen for loading.
 * @return file descriptor.
 */
public File openFile() {
  File file;
  // Returns null instead of a File when the user cancelled the dialog.
  if((getDirectory()== null) || (getFile()== null)) {
    PsDebug.warning("missing dir or file name");
    return null;
  }
  // As an application the directory is prefixed; otherwise the bare file name is used.
  if (PsConfig.isApplication()) {
    try {
      file= new File(getDirectory()+getFile());
    } catch (Exception e) {
      PsDebug.warning("could not open file = " + getFile()+
                     " in directory = " + getDirectory());
      return null;
    }
  } else {
    try {
      file= new File(getFile());
    } catch (Exception e) {
      PsDebug.warning("could not open file = " + getFile()+
                     " in directory = " + getDirectory());
      return null;
    }
  }
  return file;
}

}
