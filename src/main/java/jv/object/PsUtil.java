package jv.object;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * This class contains utility functions helpful for file handling
 *
 */
public final class PsUtil {
/**
 * Extract file base name name from given filename.
 * @param filename full filename containing base name
 */
public static String getFileBaseName(String filename) {
	// Like the other helpers, a null argument is logged and yields null rather than throwing.
	if (filename == null) {
		PsDebug.warning("missing filename");
		return null;
	}

	String basename = null;
	basename		= getFileName(filename);

	if (basename==null) return null;

	// A name without any dot is returned unchanged, e.g. "readme" stays "readme".
	int index		= basename.lastIndexOf('.');
	if (index<0) return basename;

	/* Handle compressed files */
	if (index>=0 && (	basename.endsWith(".zip") || 
						basename.endsWith(".gz")	)) {
		// A trailing .zip or .gz is dropped first, so "model.jvx.gz" is treated as "model.jvx" and
		// ends as "model".
		basename	= basename.substring(0, index);
		index		= basename.lastIndexOf('.');
	}
	
	if (index>=0) {
		/* Check wether id to skip. */
		String id	= basename.substring(index+1, basename.length());
		// indexOf(...) > 0 only matches digits after the first character of the suffix. For
		// "file.12" the suffix "12" contains a '2' at index 1, so it qualifies, while "file.1"
		// does not.
		if (	id.indexOf("0")>0 ||
				id.indexOf("1")>0 ||
				id.indexOf("2")>0 ||
				id.indexOf("3")>0 ||
				id.indexOf("4")>0 ||
				id.indexOf("5")>0 ||
				id.indexOf("6")>0 ||
				id.indexOf("7")>0 ||
				id.indexOf("8")>0 ||
				id.indexOf("9")>0	) {
			
			/* Avoid skipping version, id. */
			try {
				// A purely numeric suffix is kept as part of the base name, so "file.12" returns
				// "file.12" and "file.v12" returns "file".
				Integer.parseInt(id);
				return basename;
			} catch (NumberFormatException e) {
			}
		}
	}

	if (index>=0) {
		basename	= basename.substring(0, index);
	}

	return basename;
}
/**
 * Extract filename extension name from given filename.
 * @param filename full filename containing base name and extension
 */
public static String getFileExtension(String filename) {
	if (filename == null) {
		PsDebug.warning("missing filename");
		return null;
	}

	String basename = null;
	// filename is non-null here, so getFileName cannot return null.
	basename		= getFileName(filename);
	int index		= basename.lastIndexOf('.');
	if (index<0) return "";

	/* Handle compressed files */
	String addExt	= "";
	if (index>=0) {
		// The compression suffix is remembered and appended again at the end, e.g. "a.obj.gz"
		// gives "obj.gz" and "a.gz" gives ".gz".
		if (basename.endsWith(".zip")) {
			addExt	= ".zip";
			basename= basename.substring(0, index);
			index	= basename.lastIndexOf('.');
		}
		else if (basename.endsWith(".gz")) {
			addExt	= ".gz";
			basename= basename.substring(0, index);
			index	= basename.lastIndexOf('.');
		}
	}

	/* Get extension. */
	String extname	= "";
	if (index>=0) {
		extname		= basename.substring(index+1, basename.length());
		if (	extname.indexOf("0")>0 ||
				extname.indexOf("1")>0 ||
				extname.indexOf("2")>0 ||
				extname.indexOf("3")>0 ||
				extname.indexOf("4")>0 ||
				extname.indexOf("5")>0 ||
				extname.indexOf("6")>0 ||
				extname.indexOf("7")>0 ||
				extname.indexOf("8")>0 ||
				extname.indexOf("9")>0	) {
			
			/* Avoid skipping version, id. */
			try {
				// A numeric suffix counts as no extension, so "a.12" gives "", and "a.12.zip"
				// gives ".zip".
				Integer.parseInt(extname);
				return addExt;
			} catch (NumberFormatException e) {
			}
		}
	}

	return extname+addExt;
}
/**
 * Extract path name and base name from given filename.
 * @param filename full filename containing path and base name
 */
public static String getFilePathAndBaseName(String filename) {
	if (filename == null) {
		PsDebug.warning("missing filename");
		return null;
	}

	// A name without a dot is returned as is, including its path.
	if (filename.lastIndexOf('.')<0) return filename;

	String path = getFilePath(filename);
	String basename = getFileBaseName(filename);
	if (path==null || path.length()==0)
		return basename;
	if (basename==null || basename.length()==0)
		return filename;
	// The path from getFilePath already ends in a separator, so this adds a second separator
	// before the base name.
	path = path + String.valueOf(PsConfig.getFileSeparator()) + basename;
	return path;
}
/**
 * Open a file for reading independent of it being compressed (zipped)
 * or not (textual read)
 * @param filename full filename
 */
public static BufferedReader open(String filename) {
	if (filename == null) {
		PsDebug.warning("missing filename");
		return null;
	}

	BufferedReader reader = null;
	if (PsConfig.isApplication()) {
		// Distinguish between file reading and URL reading.
		// The following type of connections can be presumed here 
		// without any test.
		if (	filename.startsWith("http:")	||
				filename.startsWith("https:")	||
				filename.startsWith("ftp:")		||
				filename.startsWith("file:")		) {
			reader = openURL(filename);
		}
		else {
			// Try file open.
			reader = openFile(filename);
		}
	}
	else {
		// Distinguish between file reading and URL reading.
		// The following type of connections can be presumed here 
		// without any test.
		if (	filename.startsWith("http:")	||
				filename.startsWith("https:")	||
				filename.startsWith("ftp:")		||
				filename.startsWith("file:")		) {
			reader = openURL(filename);
		}
		else {
			// Try file open.
			reader = openFile(filename);
			if (reader==null) {
				// Might be a relative URL, try code base.
				PsDebug.warning("relative url encountered, try with codebase.");
				// Outside an application, a file that cannot be opened locally is retried relative
				// to the code base.
				reader = openURL(PsConfig.getCodeBase()+filename);
			}
		}
	}
	
	if (reader==null) {
		PsDebug.warning("failed to open file = "+filename);
		return null;
	}

	try {
		// Polls for up to 100 * 100 ms, about 10 seconds. A stream that never reports ready, which
		// may include an empty one, yields null after the wait.
		int maxtries = 100;
		for (int i=0; i<maxtries; i++) {
			if (reader.ready())
				break;
			Thread.sleep(100);
		}

		if (!reader.ready()) {
			PsDebug.warning("input reader not ready after "+maxtries+" tries");
			return null;
		}

		return reader;
		
	} catch (Exception e) {
		PsDebug.warning("exception = "+e.toString());
		PsDebug.message("failed reading from reader.", false);
		return null;
	}		
}
/**
 * Open a file for writing, compressed if the name ends with .gz or .zip,
 * otherwise as plain text.
 * @param filename full filename
 */
public static PrintWriter writeFile(String filename) {
	if (filename == null) {
		PsDebug.warning("missing filename");
		return null;
	}

	try {
		OutputStreamWriter	outWriter	= null;
		// The returned writer must be closed by the caller, since the gzip trailer and the zip
		// entry are only completed on close.
		if (filename.endsWith(".gz")) {
			FileOutputStream fileStream = new FileOutputStream(filename);
			GZIPOutputStream gzipStream = new GZIPOutputStream(fileStream);
			outWriter = new OutputStreamWriter(gzipStream);
		}
		else if (filename.endsWith(".zip")) {
			FileOutputStream fileStream = new FileOutputStream(filename);
			ZipOutputStream zipStream = new ZipOutputStream(fileStream);
			zipStream.setMethod(ZipOutputStream.DEFLATED);

			String entryName = getFileName(filename);
			// The zip entry is named after the file without its ".zip", e.g. "data.txt.zip" holds
			// the entry "data.txt".
			entryName = entryName.substring(0, entryName.lastIndexOf("."));
			ZipEntry entry = new ZipEntry(entryName);
			zipStream.putNextEntry(entry);

			outWriter = new OutputStreamWriter(zipStream);
		}
		else {
			outWriter = new FileWriter(filename);
		}
		BufferedWriter writer	= new BufferedWriter(outWriter);
		PrintWriter aWriter		= new PrintWriter(writer);
		return aWriter;

	} catch (IOException exception) {
		PsDebug.warning("file "+filename+" not found, IOException" +
		"\n\texception.getMessage() = "+exception.getMessage()+
		"\n\texception.toString()   = "+exception.toString());
		PsDebug.error("... failed, file = ", filename);
		return null;

	} catch (SecurityException exception) {
		PsDebug.warning("exception.getMessage() = "+exception.getMessage()+
						"\n\texception.toString()   = "+exception.toString());
		PsDebug.error("... failed, file = ", filename);
		return null;
	}
}
/**
 * Tells whether any of the bits specified by mask is set in given value.
 * @param value integer value to check the bits of
 * @param mask integer containing the bits to be tested for presence
 */
public static boolean hasSomeBits(int value, int mask) {
	// The test is > 0, so a common part whose sign bit (bit 31) is set is reported as no match.
	if ((value&(mask)) > 0)
		return true;
	return false;
}
/**
 * Create an instance of the class whose name is the name of the given class
 * followed by the suffix. If no such class can be instantiated, the superclasses
 * are tried in turn, up to but excluding java.lang.Object.
 * @param compClass class object of component to be instantiated
 * @param suffix some post name fragment
 */
public static Object newInstance(Class compClass, String suffix) {
	if (compClass==null || suffix==null) {
		PsDebug.warning("missing argument");
		return null;
	}

	// Try with the class type first.
	Object	comp = null;
	Class	classType = compClass;
	String	className = null;
	try {
		// Tries Name+suffix, then each superclass name plus suffix in turn. The loop ends at
		// Object, or at null for interfaces and primitives, and returns null if nothing matched.
		do {
			className = classType.getName() + suffix;
			comp = newInstance(className);
			if (comp!=null)
				break;
			classType = classType.getSuperclass();
			if (classType==null || classType==Object.class)
				break;
		} while (true);

	} catch (SecurityException exception) {
		PsDebug.warning("failed with security exception"+
				  ", className = "+className+
				  "\n\t SecurityExceptionEx = "+exception.toString()+
				  ", Message = "+exception.getMessage());
		return null;
	}
	return comp;		
}
/**
 * Create an instance of the specified class given the fully qualified class name. 
 * @param className name of class whose instance is to be created
 */
public static Object newInstance(String className) {
	if (className == null) {
		PsDebug.warning("missing argument");
		return null;
	}

	// Try to get an instance of class className.
	Class classObject = null;
	try {
		classObject = Class.forName(className);

	} catch (ClassNotFoundException exception) {
		// A missing class is expected during the superclass search in newInstance(Class, String),
		// so it returns null without logging.
		return null;

	} catch (SecurityException exception) {
		PsDebug.warning("failed with security exception"+
						", className = "+className+
						"\n\tSecurityException = "+exception.toString()+
						", Message = "+exception.getMessage());
		return null;

	} catch (Exception exception) {
		PsDebug.warning("failed with exception"+
						", className = "+className+
						"\n\tException = "+exception.toString()+
						", Message = "+exception.getMessage());
		return null;
	}
	try {
		// Requires a public no-argument constructor. Any failure is logged and gives null.
		return classObject.newInstance();

	} catch (NoSuchMethodError exception) {
		PsDebug.error("failed to create instance"+
					", className = "+className+
					"\n\tNoSuchMethodError = "+exception.toString()+
					", Message = "+exception.getMessage());
		return null;

	} catch (InstantiationException exception) {
		PsDebug.warning("failed to create instance"+
						", className = "+className+
						"\n\tInstantiationException = "+exception.toString()+
						", Message = "+exception.getMessage());
		return null;

	} catch (IllegalAccessException exception) {
		PsDebug.warning("failed with access exception"+
						", className = "+className+
						"\n\tIllegalAccessException = "+exception.toString()+
						", Message = "+exception.getMessage());
		return null;

	} catch (SecurityException exception) {
		PsDebug.warning("failed with security exception"+
						", className = "+className+
						"\n\tSecurityException = "+exception.toString()+
						", Message = "+exception.getMessage());
		return null;

	} catch (Exception exception) {
		PsDebug.warning("failed with exception"+
		  ", className = "+className+
		  "\n\tException = "+exception.toString()+
		  ", Message = "+exception.getMessage());
		return null;
	}
}
/**
 * Clears the bits specified by mask in given value.
 * @param value integer value to clear the bits of
 * @param mask integer containing the bits to be cleared
 */
public static int clearBits(int value, int mask) {
	value &= ~mask;
	return value;
}
/**
 * Tells whether given file name is an absolute path or not.
 * @param filename string of file name
 */
public static boolean isAbsolutePath(String filename) {
	if (filename==null || filename.length()==0) return false;

	if (!PsConfig.isApplication()) {
		String lowerCase = filename.toLowerCase();
		if (lowerCase.startsWith("http:")	||
			lowerCase.startsWith("https:")	||
			lowerCase.startsWith("ftp:")	||
			lowerCase.startsWith("file:")		) {
			return true;
		}
				
	} else {
		// For applications, a leading separator or any colon, such as a drive letter or a URL
		// scheme, counts as absolute.
		if (filename.charAt(0)==PsConfig.getFileSeparator() ||
			filename.indexOf(':')>-1) {
			return true;
		}
	}
	return false;

}
/**
 * Open a file for reading independent of it being compressed (zipped)
 * or not (textual read)
 * @param filename full filename
 */
public static BufferedReader openFile(String filename) {
	if (filename == null) {
		PsDebug.warning("missing filename");
		return null;
	}

	File file = null;
	try {
		file = new File(filename);
		InputStream in = new FileInputStream(file);
		if (filename.endsWith(".gz")) {
			in			= new GZIPInputStream(in);
		}
		else if (filename.endsWith(".zip")) {
			ZipInputStream zipin = new ZipInputStream(in);
			// Only the first entry of a zip archive is read, and an archive without entries gives
			// a reader positioned at nothing.
			zipin.getNextEntry();
			in			= zipin;
		}
		InputStreamReader inStream	= new InputStreamReader(in);
		BufferedReader	aReader		= new BufferedReader(inStream);
		return aReader;

	} catch (FileNotFoundException exception) {
		PsDebug.warning("file "+file+" not found, FileNotFoundException" +
		"\n\texception.getMessage() = "+exception.getMessage()+
		"\n\texception.toString()   = "+exception.toString());
		PsDebug.error("... failed, file = ", filename);
		return null;

	} catch (IOException exception) {
		PsDebug.warning("file "+file+" not found, FileNotFoundException" +
		"\n\texception.getMessage() = "+exception.getMessage()+
		"\n\texception.toString()   = "+exception.toString());
		PsDebug.error("... failed, file = ", filename);
		return null;

	} catch (SecurityException exception) {
		PsDebug.warning("exception.getMessage() = "+exception.getMessage()+
						"\n\texception.toString()   = "+exception.toString());
		PsDebug.error("... failed, file = ", filename);
		return null;
	}
}
/**
 * Open a web page URL for reading independent of it being compressed (zipped)
 * or not (textual read)
 * @param url full filename of web page URL
 */
public static BufferedReader openURL(String url) {
	if (url == null) {
		PsDebug.warning("missing url");
		return null;
	}

	try {
		URL uriPage			= new URL(url);
		InputStream in		= uriPage.openStream();
		if (url.endsWith(".gz")) {
			in				= new GZIPInputStream(in);
		}
		else if (url.endsWith(".zip")) {
			ZipInputStream zipin = new ZipInputStream(in);
			zipin.getNextEntry();
			in				= zipin;
		}
		InputStreamReader inStream	= new InputStreamReader(in);
		BufferedReader aReader		= new BufferedReader(inStream);
		return aReader;

	} catch (MalformedURLException exception) {
		PsDebug.warning("file "+url+" not found, MalformedURLFoundException"+
		"\n\texception.getMessage() = "+exception.getMessage()+
		"\n\texception.toString()   = "+exception.toString());
		PsDebug.error("... failed, URL = ", url);
		return null;

	} catch (IOException exception) {
		PsDebug.warning("file "+url+" not found, IOException"+
		"\n\texception.getMessage() = "+exception.getMessage()+
		"\n\texception.toString()   = "+exception.toString());
		PsDebug.error("... failed, URL = ", url);
		return null;

	} catch (SecurityException exception) {
		PsDebug.warning("file "+url+" not found, SecurityException"+
		"\n\texception.getMessage() = "+exception.getMessage()+
		"\n\texception.toString()   = "+exception.toString());
		PsDebug.error("... failed, URL = ", url);
		return null;
	}
}
/**
 * Tells whether the bits specified by mask are all set in given value.
 * @param value integer value to check the bits of
 * @param mask integer containing the bits to be tested for presence
 */
public static boolean hasAllBits(int value, int mask) {
	if ((value & mask) != mask)
		return false;
	return true;
}
/**
 * Sets the bits specified by mask in given value.
 * @param value integer value to set the bits of
 * @param mask integer containing the bits to be set
 */
public static int setBits(int value, int mask) {
	value |= mask;
	return value;
}
/**
 * Tells whether the bits specified by mask are all set in given value.
 *  @param value integer of value to check the bits of
 *  @param mask integer containing the bits to be tested for presence
 */
public static boolean hasBits(int value, int mask) {
	if ((value&mask) != mask)
		return false;
	return true;
}
/**
 * Extract the path including the trailing separator from given full filename.
 * @param filename full filename containing path
 */
public static String getFilePath(String filename) {
 
	if (filename == null) {
		PsDebug.warning("missing filename");
		return null;
	}

	String path = "";
	int index = filename.lastIndexOf('\\');
	int index1 = filename.lastIndexOf('/');
	// Both '\\' and '/' are accepted, whichever comes last, e.g. "a/b\\c.txt" gives "a/b\\".
	// Without a separator the result is "".
	index = Math.max(index, index1);//location of last separator
	if (index>-1)
		path = filename.substring(0, index+1);
	return path;
}

/**
 * Assure that path contains only the currrently required file separator.
 * @param filename full filename containing path
 * @param endSlash state whether file separator shall be appended at end or not.
 */
public static String assureFileSeparator(String filename, boolean endSlash) {
	if (filename==null)
		return null;

	char fileSeparator = PsConfig.getFileSeparator();
	if (fileSeparator=='/' && filename.indexOf('\\')>-1)
		filename = filename.replace('\\', fileSeparator);
	else if (fileSeparator=='\\' && filename.indexOf('/')>-1)
		filename = filename.replace('/', fileSeparator);

	// An empty string never gets a separator appended.
	if (endSlash && filename.length()>0 && fileSeparator!=filename.charAt(filename.length()-1))
		filename = filename+String.valueOf(fileSeparator);
 
	return filename;
}
/**
 * Extract file name from given full filename.
 * @param filename full filename containing path
 */
public static String getFileName(String filename) {
	if (filename == null) {
		PsDebug.warning("missing filename");
		return null;
	}

	// Strips everything up to the last '\\', then up to the last '/', so mixed separators such as
	// "a\\b/c.txt" give "c.txt".
	if (filename.indexOf('\\')>-1)
		filename = filename.substring(filename.lastIndexOf('\\')+1, filename.length());
	if (filename.indexOf('/')>-1)
		filename = filename.substring(filename.lastIndexOf('/')+1, filename.length());
	return filename;
}
}
