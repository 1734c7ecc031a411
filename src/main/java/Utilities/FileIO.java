/*
 * Handles saving, loading and help display for a program that may run under Java Web Start or as a
 * plain desktop application. Saving first shows a Swing save dialog and writes locally, and turns
 * to the JNLP FileSaveService only when that dialog neither approves nor cancels or the local
 * write fails. Loading does the reverse: JNLP FileOpenService first, then a local chooser. The
 * JNLP file last opened or saved is kept in contents, and the name from the local open path is
 * kept in localName. getName reads both, preferring contents. Help requests map a topic string
 * through Primitives resource keys to an HTML page or PDF and display it.
 */
package Utilities;

import telraZo.CPMP;

import java.awt.Component;
import java.awt.Desktop;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringBufferInputStream;
import java.net.URI;
import java.net.URL;

import javax.jnlp.BasicService;
import javax.jnlp.FileContents;
import javax.jnlp.FileOpenService;
import javax.jnlp.FileSaveService;
import javax.jnlp.ServiceManager;
import javax.jnlp.UnavailableServiceException;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

public class FileIO {
	/**
	 * Supplies the app suffix and prefix, the JNLP extension list and the resource-string lookups
	 * used for default names and help paths.
	 */
	private Primitives primitives;
	
	public FileIO(Primitives p) {
		primitives=p;
	}

	/**
	 * Replaced by every JNLP open or save, including with null when a JNLP open is cancelled;
	 * getName prefers it over localName.
	 */
	private FileContents contents = null;
	
	/**
	 * Any other type, such as the 0 passed by the two-argument overload, sets no filter and is
	 * saved as text with the app suffix.
	 */
	public final static int TEXT_FILE=1;
	public final static int GIF_FILE=2;
	
	/**
	 * saveToFile writes GIF content with ISO-8859-1, which maps each char from 0 to 255 to exactly
	 * one byte.
	 */
	public final String encodeGIF(JFrame f, Component p) {
		return GifEncoder.encodeAsString(f, p);
	}
	
	public final String saveToFile(String name, String content) {
		return saveToFile(name, content,0);
	}

	private final FileFilter filterGif = new MyFileFilter("gif");
	private final FileFilter filterTxt = new MyFileFilter("txt");
	
	private static final String UNTITLED="untitled.";
	
	public final String saveToFile(String name, String content, final int type) {
		String filename = name;
		System.out.println("fileio saveToFile " + name);
		// Overrides approveSelection so the extension is added and an overwrite is confirmed
		// before the dialog closes.
		JFileChooser fc = new JFileChooser() {
			@Override
			public void approveSelection() {
				System.out.println("saveToFile2");
				if (getDialogType() == SAVE_DIALOG) {
					File selectedFile = getSelectedFile();
					FileFilter ff = getFileFilter();
					// If the current filter rejects the typed name, a dot and the filter's
					// extension are appended, e.g. "chart" becomes "chart.gif"; the accept-all
					// filter accepts every file, so the cast is reached only for a MyFileFilter.
					if (!ff.accept(selectedFile)) {
						// add the file extension
						selectedFile = new File(selectedFile.getPath() + "."
								+ ((MyFileFilter)ff).fileExt);
					}
					// Stores the extended name so that getSelectedFile after the dialog returns
					// the same file the overwrite check examined.
					super.setSelectedFile(selectedFile);
					if (selectedFile != null && selectedFile.exists()) {
						int response = JOptionPane.showConfirmDialog(this,
								"The file " + selectedFile.getName()
										+ " already exists.\n"
										+ "Do you want to replace it?",
								"Ovewrite file", JOptionPane.YES_NO_OPTION,
								JOptionPane.WARNING_MESSAGE);
						// Only NO keeps the dialog open for another choice; closing the
						// confirmation window approves the overwrite.
						switch (response) {
						case JOptionPane.NO_OPTION:
							// Do nothing
							return;
						}
					}
				}
				super.approveSelection();
			}
		};
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		if (type==TEXT_FILE) fc.setFileFilter(new MyFileFilter(primitives.APP_Suffix));
		else if (type==GIF_FILE) fc.setFileFilter(filterGif); 
		// With no name, e.g. a GIF save proposes "untitled.gif".
		if (filename==null) filename=UNTITLED+(type==GIF_FILE?"gif":primitives.APP_Suffix);
		File file = new File(fc.getCurrentDirectory(),filename);
		fc.setSelectedFile(file);
		int returnVal = fc.showSaveDialog(CPMP.tools);
		// Only a successful write returns here, giving the bare file name without its path; a
		// failed write falls through to the JNLP path below.
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			boolean success=false;
			file = fc.getSelectedFile();
			System.out.println("file "+ file + " "+fc.getFileFilter().accept(file));
			BufferedWriter outfile = null;
			try {
				// GIF data is written as ISO-8859-1 bytes; text goes through FileWriter in the
				// platform default charset.
				outfile = new BufferedWriter(type == GIF_FILE ? new java.io.OutputStreamWriter(new java.io.FileOutputStream(file), "ISO-8859-1") : new FileWriter(file));
				outfile.write(content);
				success=true;
			} catch (IOException e) {
				System.out.println("IOE "+e.getMessage());
			} finally {
				try {
					if (outfile != null) {
						outfile.close();
					}
				} catch (IOException ex) {
					System.out.println("Finally "+ex.getMessage());
				}
			}
			if (success) {
				return	file.getName();
			}
		} else if (returnVal == JFileChooser.CANCEL_OPTION) {
			return null;
		}
		// Reached when the dialog reports an error or the local write failed.
		FileSaveService fss=null;
		try {
			fss = 
				(FileSaveService)ServiceManager.lookup("javax.jnlp.FileSaveService");
		}
		catch(UnavailableServiceException ex) {
			System.out.println("Failed javax.jnlp.FileSaveService lookup");
		}
		// Without Web Start this returns null, the same result as a cancelled dialog.
		if (fss == null) { 
			System.out.println("unavailableserviceexception "); 
			return null; 
		}
		if (fss != null) {
			try {
				if (filename == null && contents != null) filename = contents.getName();
				if (filename == null) filename = UNTITLED +(type==GIF_FILE?"gif":primitives.APP_Suffix);
				// StringBufferInputStream keeps only the low byte of each char; the full content
				// is then rewritten through getOutputStream(true), which replaces what the dialog
				// stored.
				contents = fss.saveFileDialog(
					null, primitives.exts, 
					new StringBufferInputStream(content), 
					filename);
				if (contents == null) return null;
				OutputStream os = contents.getOutputStream(true);
				// Uses the same encoding choice as the local write, so both paths produce the same
				// bytes.
				os.write(content.getBytes(type == GIF_FILE ? "ISO-8859-1" : java.nio.charset.Charset.defaultCharset().name()));
				os.close();
				return contents.getName();
			} catch (Exception exception) {
				exception.printStackTrace();
				return null;
			}
		}
		return null;
	}
	
	/**
	 * Every line, the last included, gets "\n", so "a\r\nb" becomes "a\nb\n" and an empty stream
	 * gives ""; the stream is closed when reading ends.
	 */
	public static final String convertStreamToString(java.io.InputStream is)
		throws Exception {
    	java.io.BufferedReader reader = new java.io.BufferedReader(
            new java.io.InputStreamReader(is));
    	StringBuilder sb = new StringBuilder();
       
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line + "\n");
        }
        is.close();
        return sb.toString();
	}
	
	/**
	 * Normalizes line endings like convertStreamToString but leaves the reader open, so the caller
	 * must close it.
	 */
	public final String readFromFile (BufferedReader reader) throws IOException {
		String input = new String("");
		String s;
		while ((s = reader.readLine ()) != null) {
			input = input.concat (s+"\n");
		}
		return input;
	}
    
	/**
	 * Local fallback for readFile; sets localName, which getName reports only while contents is
	 * null.
	 */
	private final String readFromFileChooser() {
		JFileChooser fc = new JFileChooser ();
		int returnVal = fc.showOpenDialog (null);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			boolean success=false;
			File file = fc.getSelectedFile();
			BufferedWriter outfile = null;
			try {
				localName = file.getName();
				return readFromFile(new BufferedReader(new FileReader(file)));
			} catch (IOException ioe) {
				ioe.printStackTrace();
			} 
		}
		return null;
	}
	
	public final String readFile() { return readFile(0); }
	
	/**
	 * Ordinary read errors show their message; only a missing FileOpenService leads to the local
	 * chooser, with an error shown only if that also yields nothing.
	 */
	public final String readFile(int dummy) {
		try {
			FileOpenService fos = 
				(FileOpenService)ServiceManager.lookup
				("javax.jnlp.FileOpenService");

			// A cancelled dialog leaves contents null, so getName then falls back to localName.
			contents = fos.openFileDialog (null, primitives.exts);
			if (contents == null)
				return null;
			InputStream inputStream;
			inputStream = contents.getInputStream();
			try {
				String s = readFromFile(new BufferedReader(new InputStreamReader(inputStream)));
				inputStream.close();
				return s;
			} catch (IOException ioexception) {
				JOptionPane.showMessageDialog(null,"Sorry, cannot access file (1)",
						"Cannot access file", JOptionPane.ERROR_MESSAGE);
				return null;
			}
		} catch (UnavailableServiceException ex) {
			String s = readFromFileChooser();
			if (s != null) return s;
			JOptionPane.showMessageDialog(null, ex.getMessage(),
					"File unavailable", JOptionPane.ERROR_MESSAGE);
		} catch (IOException ioexception) {
			String message = ioexception.getMessage();
			String title = "IO Error";

			JOptionPane.showMessageDialog(null, message,
					title, JOptionPane.ERROR_MESSAGE);
		}
		return null;
	}
	
	/**
	 * A missing resource makes getResourceAsStream return null, so InputStreamReader throws
	 * NullPointerException, and the catch retries name as a file path; names without a leading "/"
	 * resolve against the parent class's package.
	 */
	public final String readResourceFile(Component parent,String name) {
		InputStream fis = null;
		try {
			fis = parent.getClass().getResourceAsStream(name);
			return readFromFile(new BufferedReader(new InputStreamReader(fis)));
		} catch (Exception e) {
			// the resource doesn't exist, try for a real file?
			try {
				final File file = new File (name);
				return readFromFile(new BufferedReader(new FileReader(file)));
			} catch (IOException ioexception) {
				System.out.println(name+ " "+ioexception);
				JOptionPane.showMessageDialog(parent,"Sorry, cannot access file (2)",
							"Cannot access file", JOptionPane.ERROR_MESSAGE);
				
			} catch (Exception e2) {
				
			}

		}
		return null;
	}
	
	public final String getName() {
		if (contents!=null) {
			try { return contents.getName(); } catch (Exception e) { return null;}
		}
		return localName;
	}

	/** The name of the file last read through the local file chooser. */
	private String localName = null;
	
	/**
	 * Returns true only if JNLP BasicService or the desktop browser showed the page. A malformed
	 * URL skips the JNLP step but still tries the desktop browser, where URI.create throws on an
	 * invalid string.
	 */
	public static final boolean showURL(String s) {
		boolean done = false;
		URL url = null;
		try {
			url = new URL(s);
		} catch (Exception e){ 
			System.out.println(e);
		}
		if (url!=null) {
			try {
				BasicService bs = (BasicService) ServiceManager
					.lookup("javax.jnlp.BasicService");
				done=bs.showDocument(url);
			} catch (Exception e) {
				System.out.println(e);
			}
		}
		if (!done) {
	        try {
	        	Desktop.getDesktop().browse(URI.create(s));
	        	done=true;
	        } catch (Exception e) {
	        	System.out.println(e);
	        }
	    }
		return done;
    }

	/**
	 * Resolves filename against the Web Start codebase, so outside Web Start the lookup throws and
	 * false is returned.
	 */
	public static final boolean showDocument(String filename) {
		try {
			BasicService bs = (BasicService) ServiceManager
					.lookup("javax.jnlp.BasicService");
			return bs.showDocument
				(new URL (bs.getCodeBase(), filename));
		} catch (Exception e) {
			System.out.println(e);
		}
		return false;
	}

	/**
	 * Keeps only letters and digits, e.g. "Line Chart!" becomes "LineChart", which forms the
	 * prefix of the per-topic help keys.
	 */
	public String makeTopic(String s) {
		String topic="";
		for (int i=0;i<s.length();i++) {
			if (Character.isLetterOrDigit(s.charAt(i))) {
				topic+=s.charAt(i);
			}
		}
		return topic;
	}
	
	/**
	 * "Line Chart" looks up key "LineChartHelpPDF", then falls back to HelpPDF or "help.pdf";
	 * relative names get the HelpFolder prefix.
	 */
	public boolean openHelpPDF(String s) {
		String filename = null;
		String topic = makeTopic(s);
		if (s != null && !s.equalsIgnoreCase("help"))
			filename = primitives.getResourceString(topic+"HelpPDF", null);
		if (filename == null)
			filename = primitives.getResourceString("HelpPDF", "help.pdf");
		if (filename.charAt(0)!='/') {
			filename = primitives.getResourceString("HelpFolder", "/resources/help/") + filename;
		}
		InputStream fis = getClass().getResourceAsStream(filename);
		if (fis==null) fis=getClass().getResourceAsStream("/resources/Help.pdf");
		if (fis!=null) {
			try {
				// The chooser only supplies the user's default directory, where the PDF is copied
				// as APP_Prefix + "-Help.pdf", replacing any earlier copy.
				JFileChooser fc=new JFileChooser();
				File tempDir= fc.getCurrentDirectory();
				File temp = new File(tempDir,primitives.APP_Prefix+"-Help.pdf");
				if (!temp.exists()) {
					temp.createNewFile();
				}
				else if (!temp.canWrite()) {
					System.out.println("FileIO can't write"+temp.getPath());
				}
				OutputStream out = new FileOutputStream(temp);
	
				byte buf[] = new byte[1024];
	
				int len;				
				// Copies in 1 KB chunks until read returns -1 at end of stream.
				while ((len = fis.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
	
				fis.close();
				out.close();
				if (Desktop.isDesktopSupported()) {
					Desktop.getDesktop().open(temp);
				}
				else {
					System.out.println("FileIO no desktop "+temp.getPath());					
					showURL(temp.getPath());
				}
			} catch (Exception e) {
				System.out.println(e);
				e.printStackTrace();
				return false;
			} 
		}
		return true;
	}
	
	public boolean help(int course, String s) {
		String filename = null;
		String topic = makeTopic(s);
		if (s!=null && !s.equalsIgnoreCase("help")) 
			filename= primitives.getResourceString(topic+"HelpFile",null);
		if (filename==null) filename=primitives.getResourceString("HelpFile","help.html");
		// A leading '#' becomes a course-specific name, e.g. "#intro.html" with course 3 becomes
		// "course3intro.html", before the folder prefix is added.
		if (filename.charAt(0)=='#') filename="course"+course+filename.substring(1);
		if (filename.charAt(0)!='/') {
			filename = primitives.getResourceString("HelpFolder","/resources/help/") + filename;
		}
		boolean done=false;
		topic=null;
		// A '#' after position 0 splits off an anchor: "/resources/help/page.html#sec" gives file
		// "/resources/help/page.html" and topic "sec".
		int k = filename.indexOf('#');
		if (k>0) {
			topic = filename.substring(k+1);
			filename = filename.substring(0,k);
		}
		URL url = getClass().getResource(filename);
		if (url==null) url=getClass().getResource("/resources/help/help.html");
		if (url!=null) {
			done = showHelp(course, s, url, topic);
		}
		return done;
	}
	
	public boolean help(String s) {
    	String filename = null;
    	// Unlike help(int, String), topic defaults to the cleaned string, so the viewer scrolls to
    	// that anchor unless the resource value gives its own. Names get no folder prefix, and a
    	// missing file returns false without a fallback page.
    	String topic = makeTopic(s);
    	if (s!=null && !s.equalsIgnoreCase("help")) 
    		filename= primitives.getResourceString(topic+"HelpFile",null);
    	if (filename != null) {
    		int k = filename.indexOf('#');
    		if (k>0) {
    			topic = filename.substring(k+1);
    			filename = filename.substring(0,k);
    		}
    	}
    	if (filename==null) filename=primitives.getResourceString("HelpFile","/resources/help/help.html");
    	boolean done=false;
    	URL url = getClass().getResource(filename);
		if (!done && url!=null) {
			done = showHelp(2, s, url, topic);
		}
		return done;
    }
	
	/**
	 * done is set before scrolling, so an exception in scrollToReference is logged but still
	 * reported as success.
	 */
	private boolean showHelp(int course, String s, URL url,String topic) {
		boolean done=false;
		try {
			HTMLDocumentViewer hd = new HTMLDocumentViewer(course,s,true);
			hd.setPage(url);
			hd.setSize(800, 600);
			hd.setVisible(true);
			hd.requestFocus();
			hd.repaint();
			done=true;
			if (topic!=null) {
				hd.scrollToReference(topic);
			}
		} catch (Exception e) {
			System.out.println(e);
		}
		return done;
	}
	
	public interface FileURL {
		public URL getResourceURL(String filename);
	}
}
