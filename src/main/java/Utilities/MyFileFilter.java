package Utilities;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Filter for valid files in JFileChoosers
 */

public class MyFileFilter extends FileFilter {

    /**
     * The extension is compared against the lower-cased file name, so it must itself be lower case
     * to match.
     */
    public String fileExt = "";

    private final static String txtExt = ".txt";

    // Accept only files with the given extension.
    public MyFileFilter(String extension) {
        fileExt = extension;
    }

    // Accept only text (TXT).
    public MyFileFilter() {
        this(txtExt);
    }

    // Accept non-directory files whose lower-cased name ends with the extension.
    public boolean accept(File file) {
        // Directories are rejected, so a chooser using this filter shows no folders to navigate
        // into.
        if (file == null) return false;

        if (file.isDirectory()) {
            return false;
        }

        String fileName = file.getName();
        if (fileName.toLowerCase().endsWith(fileExt)) {
            return true;
        }
        return false;
    }

    /**
     * The description of this filter
     */
    public String getDescription() {
        if (fileExt.equals(txtExt)) return "Text Files (" + fileExt + ")";
        else return "Tools File (" + fileExt + ")";
    }
}
