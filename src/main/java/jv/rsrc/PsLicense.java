package jv.rsrc;

import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.Date;

import jv.loader.PgFileDialog;
import jv.loader.PsXmlLoader;
import jv.number.PuString;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.object.PsUtil;

/**
 * JavaView license properties.
 * Class wraps and combines license properties into a single container object.
 */

public final class PsLicense extends PsObject 
							 implements ActionListener {
	/** 
	 * Default file name for license file. 
	 */ 
	protected static String m_fileName = "jv-lic";

	/** 
	 * Default extension used with this object type. 
	 */
	protected static String m_ext = "lic";

	/** 
	 * Directory of loaded file.
	 */
	protected static String m_dir  = null;

	/** 
	 * JavaView version used.
	 */
	protected static String m_version = "1.00.000";

	/** 
	 * Version type (beta, alpha, ...).
	 */
	protected static String m_versionType = "release";

	/** 
	 * Title of current JavaView License.
	 */
	protected String m_title = "JavaView License File";

	/**
	 * Type of license used.
	 */
	protected static String m_licenseType;

	/**
	 * Kind of license usage.
	 */
	protected static String m_licenseUsage;

	/** 
	 * License id used to identify the license.
	 */
	protected static String m_licenseId;

	/**
	 * Date of license expiration in the format yyyy-mm-dd,
	 * or 'permanent' for permanent license.
	 */
	protected static String m_licenseExpire;

	/** 
	 * Information about the licensee.
	 */
	protected static PsAuthorInfo m_licenseeInfo;

	/** 
	 * Ptr to inspector panel displaying the properties of this object.
	 */
	protected PsLicense_IP m_lic_IP;

	
	/**
	 * Constructor.
	 */
	public PsLicense() {
		// Use codeBase as default directory to search for files.
		if (m_dir == null)
			m_dir = PsConfig.getCodeBase();
		// These static defaults are reset by every constructor call, so a new instance discards
		// values read before.
		m_licenseType = "evaluation";
		m_licenseUsage = "single";
		m_licenseId = "1000.1000.1000.1000";
		m_licenseExpire = "permanent";

		// Initiate Licensee as separate property 
		// in order to be able to use PsAuthorInfo_IP.
		m_licenseeInfo = new PsAuthorInfo();
		m_licenseeInfo.setProfession("Licensee");
		// The licensee is limited to one person, and getLicensee reads only entry 0.
		m_licenseeInfo.setMaxNumAuthors(1);

		if (getClass() == classForName("jv.rsrc.PsLicense"))
			init();
	}

	/**
	 * Get the expiration date if specified or null otherwise.
	 */
	public final Calendar getLicenseDate() {
		// The value "permanent" gives no three parts, so this returns null after a warning, just
		// as a missing or malformed date does.
		String[] elems = PuString.splitString(m_licenseExpire, '-');
		if (elems==null || elems.length!=3) {
			PsDebug.warning("void expiration date = "+m_licenseExpire);
			return null;
		} 
		// A part that is not a number throws NumberFormatException, which is not caught here.
		int year = Integer.parseInt(elems[0]);
		// Calendar months count from zero, so "2024-03-15" sets month 2.
		int month = Integer.parseInt(elems[1])-1;
		int date = Integer.parseInt(elems[2]);
		Calendar cal = Calendar.getInstance();
		// Only the date is set, and the time of day stays at the current time.
		cal.set(year, month, date);
		return cal;
	}

////////////////////////////////////////////////////////////
/// Edit status
////////////////////////////////////////////////////////////

	/** 
	 * Editing and register as listener to events from dialog.
	 */
	public void showInfoPanel() {
		// Edit appearance.
		m_lic_IP = new PsLicense_IP();
		// The parent must be set before update so the panel knows which license it shows.
		m_lic_IP.setParent(this);
		m_lic_IP.update(this);
		m_lic_IP.setLocation(20, 5);
		m_lic_IP.setSize(m_lic_IP.getDialogSize());
		// The panel reports its buttons back through actionPerformed.
		m_lic_IP.addActionListener(this);
		m_lic_IP.setVisible(true);
	}

////////////////////////////////////////////////////////////
/// File I/O
////////////////////////////////////////////////////////////

	// Additional methods implemented to support XML/DTD.

	/**
	 * Read license data from XML file.
	 * @param fileName Name of license file.
	 * @return true if successful.
	 */
	public boolean read(String  fileName) {
		if (fileName == null) {
			PsDebug.warning("missing argument file name.");
			return false;
		}

		// Read XML file.
		PsXmlSrc xml = PsXmlLoader.read(fileName);
		if (xml == null) {
			PsDebug.warning("could not read lic file = "+fileName);
			return false;
		}

		// Set xml data.
		setXml(xml);
		return true;
	}

	/**
	 * Returns current licence type.
	 */
	public String getLicenseType() {
		return m_licenseType;
	}

	/**
	 * Returns the license id.
	 */
	public String getLicenseId() {
		return m_licenseId;
	}

	/**
	 * Get the information about the actual user.
	 */
	public static PsAuthorInfo getLicenseeInfo() {
		return m_licenseeInfo;
	}

	/**
	 * Provide XML data.
	 */
	public PsXmlSrc getXml() {
		// Define XML source data.
		PsXmlSrc xml = new PsXmlSrc();
		xml.setDocName("jv-lic");
		xml.setDocType("http://www.viewer-rsrc.example/rsrc/jv-lic.dtd");
		// Add root node to XML document.
		PsXmlNode root = new PsXmlNode("jv-lic"); 
		xml.setRootNode(root);

		// Build root node with sub nodes.
		PsXmlNode nodes[] = new PsXmlNode[2];
		int n = 0;
		// Specify how this file was created.
		nodes[n] = root.addChild("meta");
		nodes[n].addAttribute("generator", PsConfig.getProgramAndVersion());
		n++;
		// Specify when this file was created.
		nodes[n] = root.addChild("meta");
		// Add current time/data to attribute date.
		nodes[n].addAttribute("date", new Date().toString());
		n++;
		// Specify JavaView version number.
		root.addChild("version", m_version).addAttribute("type", m_versionType);
		// Specify title of information page.
		root.addChild("title", m_title);
		/// Add license
		PsXmlNode license = PsXmlSrc.assureChild(root, "license");
		license.addAttribute("type",m_licenseType);
		license.addAttribute("usage",m_licenseUsage);
			license.addChild("license-id", m_licenseId);
			license.addChild("license-expire", m_licenseExpire);
			// Add license information as xml data. 
			license.addChild(
				m_licenseeInfo.getXmlNode().getChild("licensee"));
		return xml;
	}

	/**
	 * Set properties from XML data.
	 */
	public void setXml(PsXmlSrc xml) {
		// Check xml data and root node.
		if (xml == null) {
			PsDebug.warning("missing license.");
			return;
		}
		PsXmlNode root = xml.getRootNode();
		if (root == null) {
			PsDebug.warning("missing root node.");
			return;
		}
		// Check if XML file description is valid.
		String type = root.getType();
		// The root element name is compared ignoring case.
		if (type == null || !type.equalsIgnoreCase("jv-lic")) {
			PsDebug.warning("missing <jv-lic> element,\n"
				+"this is not a valid JavaView license file.");
			return;
		}

		// Read JavaView version parameters.
		PsXmlNode jvVersion = PsXmlSrc.getRsrcNode(root, "version");
		if (jvVersion != null) {
			// Read version string.
			m_version = jvVersion.getContent();
			// Read version type (release, beta).
			m_versionType = jvVersion.getAttribute("type");
		}
		// Read title of information page.
		m_title = PsXmlSrc.getRsrc(root,"title");

		// Read license info
		PsXmlNode licInfo = PsXmlSrc.getRsrcNode(root,"license");
		// Read JavaView license parameters.
		if (licInfo!=null) {
			m_licenseType = licInfo.getAttribute("type");
			m_licenseUsage = licInfo.getAttribute("usage");
			m_licenseId = PsXmlSrc.getRsrc(licInfo,"license-id");
			m_licenseExpire = PsXmlSrc.getRsrc(licInfo,"license-expire");
			// Read licensee information.
			PsXmlNode lic = new PsXmlNode("authors");
			lic.addChild(licInfo.getChild("licensee"));
			m_licenseeInfo.setXmlNode(lic);
		}
	}

	/**
	 * Write XML data into file specified by filename.
	 * @param fileName Name of file to be saved.
	 * @return true if successful.
	 */
	public boolean write(String  fileName) {
		if (fileName == null) {
			PsDebug.warning("missing argument file name.");
			return false;
		}
		// Write XML source into file.
		PsXmlSrc xml = getXml();
		// A null document counts as success and no file is created.
		if (xml == null)
			return true;

		// Get file object.
		PrintWriter file = PsUtil.writeFile(fileName);
		if (file == null) {
			PsDebug.warning("could not write to file = "+fileName);
			return false;
		}
		// Now write XML data into file.
		boolean success = false;
		try { 
			success = PsXmlSrc.write(file, xml);
		} catch (IOException e) {
			PsDebug.warning("could not write lic file = "+fileName);
		}
		// Close file.
		file.close();
		if (!success)
			PsDebug.warning("error during export.");

		// Return result of export.
		return success;
	}

	/**
	 * React on user action from inspector GUI.
	 */
	public void actionPerformed(ActionEvent e) {
		int action = e.getID();

			// Read license data from XML file.
		if (action == 128) {
			// Read xml data from specified file.
			PgFileDialog fd = new PgFileDialog(PsConfig.getFrame(), 
				PsConfig.getMessage(24391), FileDialog.LOAD);
			fd.setFile(m_fileName+"."+m_ext);
			// If no directory is known, the code base is used.
			if (m_dir != null)
				fd.setDirectory(m_dir);
			else
				fd.setDirectory(PsConfig.getCodeBase());
			fd.setVisible(true);
			// Was file loading aborted?
			if (fd.getDirectory() == null || fd.getFile() == null)
				return;
			m_dir = fd.getDirectory();
			// A trailing separator is made sure of, so joining the directory and file name gives a
			// valid path.
			m_dir = PsUtil.assureFileSeparator(m_dir, true);
			m_fileName = fd.getFile();
			String fullName = m_dir+m_fileName;
			// The panel is updated even when the read failed, which then shows the old values.
			this.read(fullName);
				(m_lic_IP).update(this);
		// Write license data into XML file.
		} else if (action == 32) {
			// Write xml data into specified file.
			PgFileDialog fd = new PgFileDialog(PsConfig.getFrame(), 
				PsConfig.getMessage(24108), FileDialog.SAVE);
			fd.setFile(m_fileName+"."+m_ext);
			if (m_dir != null)
				fd.setDirectory(m_dir);
			else
				fd.setDirectory(PsConfig.getCodeBase());
			fd.setVisible(true);
			// Was file saving aborted?
			if (fd.getDirectory() == null || fd.getFile() == null)
				return;
			m_dir = fd.getDirectory();
			m_dir = PsUtil.assureFileSeparator(m_dir, true);
			m_fileName = fd.getFile();
			String fullName = m_dir+m_fileName;
			write(fullName);
		}
	}

	/**
	 * Update inspector panel.
	 */
	public boolean update(Object source) {
		// The panel calls this when it closes, and the listed actions end the editing.
		if (m_lic_IP == source) {
			// Only button 4 accepts the licensee edits, while the other known buttons close
			// without accepting.
			if (m_lic_IP.getUserAction() == 4) {	
				if (m_lic_IP.m_authorIP != null) 
					m_lic_IP.m_authorIP.accept();
			} else if (m_lic_IP.getUserAction() == 1
				|| m_lic_IP.getUserAction() == 128
				|| m_lic_IP.getUserAction() == 32) {
				// Known actions need no handling here.
			} else
				PsDebug.warning("unknown user action");
			// release resources.
			m_lic_IP = null;
			return true;
		} 

		// Let super class handle other objects.
		return super.update(source);
	}

	/**
	 * Get licensee as single string.
	 */
	public String getLicensee() {
		// With no licensee the fixed text "void" is returned.
		if (m_licenseeInfo.getNumAuthors() == 0)
			return "void";
		// Entries 0 and 1 of the single licensee are joined with a space.
		return m_licenseeInfo.getInfo(0, 0)+" "
			+m_licenseeInfo.getInfo(0, 1);
	}

	/**
	 * Empty initialization, called by the constructor.
	 */
	public void init() {}

	/**
	 * Looks up a class by name, throwing NoClassDefFoundError if it is missing. 
	 * @param name Specify full name of class including preceeding packages.
	 * @return Class Specified class.
	 */
	private static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch(ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
