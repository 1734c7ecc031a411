/*
 * Holds the descriptive data of a submitted model (identifier, title, name, author and geometry
 * subobjects, up to ten references and up to twenty file entries) and converts it to and from an
 * eg-model xml tree. read() loads a resource file and hands the tree to setXml(), which first
 * calls init() and then fills the fields. getXml() builds a new tree from the current fields.
 * References and files are kept in parallel arrays indexed by slot, and m_numRefs and m_numFiles
 * give how many leading slots are in use. setXml() accepts two layouts and tells them apart by
 * whether a classification element sits under the root, while getXml() always places references
 * inside the description node.
 */
package jvx.rsrc;

import java.util.Date;

import jv.loader.PsXmlLoader;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.rsrc.PsAuthorInfo;
import jv.rsrc.PsGeometryInfo;
import jv.rsrc.PsXmlNode;
import jv.rsrc.PsXmlSrc;

import jvx.project.PjWorkshop;

/**
*	Container Class for model properties of a submission, read from and
*	written to an xml resource tree.
*	Class is self-synchronized with update( , ), update method does call only
*	nested subobject update methods. <br>
*
*	Subobjects are: <br>
*	authors: 			PsAuthorInfo;	//	authors of the model.<br>
*	geometry: 			PsGeometryInfo;	//	description and classification of the model.<br>
*/

public final class PsModelInfo extends			PjWorkshop
{
	//-------------------------------------------------------------------------
	//	data
	//-------------------------------------------------------------------------
   
	protected static boolean 		m_bInsideJavaView = true;
	/**
	 * Marked transient, so Java serialization leaves it out.
	 */
	protected transient PsModelInfo_IP  m_dialog;
	protected int					m_iDialog = 8;
	
	/** Location of resources file this info was parsed from. */
	protected String				m_rsrcFile;

	/**
	 * Usage names of a file entry. getXml() maps each to a file_ element with the lower-case name
	 * (Master to file_master, and so on), and setXml() maps the element back to the constant, so
	 * these strings are what m_usage holds after reading.
	 */
	static public final String USAGE_MASTER		="Master";
	static public final String USAGE_PREVIEW		="Preview";
	static public final String USAGE_APPLET		="Applet";
	static public final String USAGE_IMAGE			="Image";
	static public final String USAGE_ORIGINAL		="Original";
	static public final String USAGE_OTHER			="Other";
	static public final String USAGE_PRINT			="Print";
	static public final String USAGE_README		="Readme";
	
	/**
	 * File format names in upper case. setXml() upper-cases the format attribute it reads and
	 * getXml() lower-cases it on output, so an attribute gif is stored as GIF and matches
	 * FILE_FORMAT_GIF.
	 */
	static public final String FILE_FORMAT_BYU	="BYU";
	static public final String FILE_FORMAT_JVX	="JVX";
	static public final String FILE_FORMAT_OBJ	="OBJ";
	static public final String FILE_FORMAT_POLY	="POLY";
	static public final String FILE_FORMAT_SEPARATOR	="---";
	static public final String FILE_FORMAT_EPS	="EPS";
	static public final String FILE_FORMAT_PS		="PS";
	static public final String FILE_FORMAT_GIF	="GIF";
	static public final String FILE_FORMAT_JPG	="JPG";
	static public final String FILE_FORMAT_PNG	="PNG";
	static public final String FILE_FORMAT_FE		="FE";
	static public final String FILE_FORMAT_MGS	="MGS";
	static public final String FILE_FORMAT_OFF	="OFF";
	static public final String FILE_FORMAT_TXT	="TXT";
	static public final String FILE_FORMAT_HTML	="HTML";
	static public final String FILE_FORMAT_WRL	="WRL";
	
	/**
	 * Reference kinds. Each selects one element name in getXml() and setXml() (Article to
	 * refarticle, Book to refbook, InCollection to refincollection, Misc to refmisc, URL to
	 * refurl), and with it which fields of the slot are written.
	 */
	static public final String REFERENCE_ARTICLE		="Article";
	static public final String REFERENCE_BOOK		="Book";
	static public final String REFERENCE_INCOLLECTION	="InCollection";
	static public final String REFERENCE_MISC		="Misc";
	static public final String REFERENCE_URL		="URL";
	
	static final public String EMPTY_ITEM			="---";
	
	/**
	 * Top-level text values written as the eg-id, title and modelname elements; init() sets the
	 * first two to null and the model name to the empty string.
	 */
	protected String 				m_egId;
	protected String				m_title;
	protected String				m_modelName;
	// subobjects
	// General per model descriptors
	protected	PsAuthorInfo		m_authorInfo		= new PsAuthorInfo();
  	/**
  	 * Both subobjects exist from construction on and are reset, not replaced, by init().
  	 */
  	protected	PsGeometryInfo		m_geometryInfo	= new PsGeometryInfo();

//Reference
	protected final static int 	m_maxNumRefs = 10;
	/**
	 * Number of leading reference slots in use, from 0 up to m_maxNumRefs; getXml() ignores slots
	 * beyond it.
	 */
	protected int 					m_numRefs;

	/**
	 * Parallel per-reference arrays of length m_maxNumRefs, allocated by createReferences(). Index
	 * i in each array belongs to the same reference, and which arrays are filled at i depends on
	 * that reference's type.
	 */
	protected String[]				m_refType;
	protected String[]				m_refAuthor;
	protected String[]				m_refTitle;
	protected String[]				m_refBooktitle;		// Book, InCollection
	protected String[]				m_refEditor;
	protected String[]				m_refJournal;			// Article
	protected String[]				m_refPages;
	protected String[]				m_refLink;
	protected String[]				m_refVolume;
	protected String[]				m_refNumber;
	protected String[]				m_refPublisher;		// Book, InCollection
	protected String[]				m_refYear;
	/** for misc and url references */
	protected String[]				m_refNote;			// Misc, URL
	
// Files
	protected final static int 	m_maxNumFiles = 20;
	/**
	 * Number of leading file slots in use, capped at m_maxNumFiles; init() sets it to 3 for the
	 * default entries.
	 */
	protected int 					m_numFiles;
	
	/** Info whether file will be auto generated. */
	protected boolean[]			m_autoGen;
	/**
	 * Parallel per-file arrays of length m_maxNumFiles from createFiles(). m_usage[i] decides the
	 * element written for slot i, and image width and height are only written or read when the
	 * usage is Preview or Image.
	 */
	protected String[]				m_usage;
	protected String[]				m_fileName;
	protected String[]				m_fileFormat;
	protected String[]				m_fileSize;
	protected String[]				m_imageWidth;
	protected String[]				m_imageHeight;
	/**
	 * Single comment for the whole file list, written as the last child of the files element.
	 */
	protected String 				m_fileComment;
	
	/**
	* Default Constructor.
	*/
	public PsModelInfo() {
		// init() allocates the reference and file arrays and fills the three default file entries,
		// so a new object already describes a master, an applet and a preview file.
		super("Submission Dialog");
		init();
	}
	
	/**
	 * Loads the xml file with PsXmlLoader and passes the tree to setXml(). Returns false only for
	 * a null name or a file that cannot be read. A tree that setXml() stops reading part way still
	 * returns true, leaving the fields it reached set and the rest at their init() values.
	 */
	public boolean read(String fileName) {
		if(fileName == null) {
			PsDebug.warning("missing argument file name.");
			return false;
		}
		PsXmlSrc rsrc = PsXmlLoader.read(fileName);
		if(rsrc == null) {
			PsDebug.warning("could not read rsrc file = " + fileName);
			return false;
		}
		setXml(rsrc);
		return true;
	}
	
	public PsGeometryInfo getGeometryInfo() {
		return m_geometryInfo;
	}
	
	/**
	 * Replaces the geometry subobject outright; getXml(), setXml(), init() and update() then work
	 * on the new object.
	 */
	public void setGeometryInfo(PsGeometryInfo info) {
		m_geometryInfo = info;
	}
	
	
	/**
	 * Allocates fresh arrays, so values held in the previous arrays are dropped and every entry
	 * starts as null.
	 */
	private void createReferences(int size) {
		m_refType = new String[size];
		m_refAuthor = new String[size];
		m_refTitle = new String[size];
		m_refJournal = new String[size];
		m_refBooktitle = new String[size];
		m_refEditor = new String[size];
		m_refPages = new String[size];
		m_refLink = new String[size];
		m_refVolume = new String[size];
		m_refNumber = new String[size];
		m_refPublisher = new String[size];
		m_refYear = new String[size];
		m_refNote = new String[size];
	}

	/**
	 * Compile the information into an xml source tree.
	 * @return XmlRsrc source containing information.
	 */
	public PsXmlSrc getXml() {
		// A new tree is built on each call, so changes made to a returned tree do not reach this
		// object.
		PsXmlSrc rsrc = new PsXmlSrc();
		rsrc.setDocName("eg-model");	// document type
		rsrc.setDocType("http://www.eg-models.de/rsrc/eg-model.dtd"); 	// DTD
		
		PsXmlNode rootNode;	
		// define tree
		// set root node
		rootNode = new PsXmlNode("eg-model");
		rsrc.setRootNode(rootNode);
		// create the header data
		PsXmlNode[] nodes = new PsXmlNode[2];
		// Two separate meta elements are written: one carries the generator attribute from
		// PsConfig, the other the current time as Date.toString() gives it, so the date differs
		// from call to call.
		nodes[0] = rootNode.addChild("meta");
		nodes[0].addAttribute("generator", PsConfig.getProgramAndVersion());
		nodes[1] = rootNode.addChild("meta");
		nodes[1].addAttribute("date", new Date().toString());
		// create child node: eg-model ID
		rootNode.addChild("eg-id", m_egId);
		// create child node: model title
		rootNode.addChild("title", m_title);
		// create child node: model name
		rootNode.addChild("modelname", m_modelName);
		// create child node: model authors info (compiles its own local tree of nodes)
		rootNode.addChild(m_authorInfo.getXmlNode());
		// create child node: model geometry info (descriptions and classifications)
		PsXmlNode descNode = m_geometryInfo.getXmlNode();
		// The geometry node is attached first, and the references element is added to it
		// afterwards rather than to the root.
		rootNode.addChild(descNode);
		
		// create child node: references
		//
		// references are nested inside the description node
		PsXmlNode refNode = descNode.addChild("references");
		// Each slot up to m_numRefs yields at most one element, and its num is the slot index plus
		// one rather than a running count. If slot 0 has a null type and slot 1 is a Book, the
		// single refbook element gets num 2.
		for(int i = 0; i < m_numRefs; i++) {
			PsXmlNode refTypeNode = null;
			// A null type is what setXml() leaves in a slot whose element type it did not
			// recognize, because init() nulls every slot first.
			if (m_refType[i] == null) {
				PsDebug.warning("void reference type = null");
				continue;
			}
			// for every reference
			if (m_refType[i].equals(REFERENCE_ARTICLE)) {	// identify data and use proper DTD node 'refarticle'
				// Each branch writes only the fields its reference kind uses. An article, for
				// example, gets author, title, journal, pages, year, volume, number and link,
				// while the booktitle, editor, publisher and note arrays are ignored for it.
				refTypeNode = refNode.addChild("refarticle");
				refTypeNode.addChild("refauthor", m_refAuthor[i]);
				refTypeNode.addChild("reftitle", m_refTitle[i]);
				refTypeNode.addChild("refjournal", m_refJournal[i]);
				refTypeNode.addChild("refpages", m_refPages[i]);
				refTypeNode.addChild("refyear", m_refYear[i]);
				refTypeNode.addChild("refvolume", m_refVolume[i]);
				refTypeNode.addChild("refnumber", m_refNumber[i]);
				refTypeNode.addChild("reflink", m_refLink[i]);
			}
			else if (m_refType[i].equals(REFERENCE_BOOK)) {	// use DTD node for Book refs
				refTypeNode = refNode.addChild("refbook");
				refTypeNode.addChild("refauthor", m_refAuthor[i]);
				refTypeNode.addChild("refbooktitle", m_refBooktitle[i]);
				refTypeNode.addChild("refpublisher", m_refPublisher[i]);
				refTypeNode.addChild("refyear", m_refYear[i]);
				refTypeNode.addChild("reflink", m_refLink[i]);
			}
			else if (m_refType[i].equals(REFERENCE_INCOLLECTION)) {	// use DTD node for InCollection refs
				refTypeNode = refNode.addChild("refincollection");
				refTypeNode.addChild("refauthor", m_refAuthor[i]);
				refTypeNode.addChild("reftitle", m_refTitle[i]);
				refTypeNode.addChild("refbooktitle", m_refBooktitle[i]);
				refTypeNode.addChild("refeditor", m_refEditor[i]);
				refTypeNode.addChild("refpublisher", m_refPublisher[i]);
				refTypeNode.addChild("refpages", m_refPages[i]);
				refTypeNode.addChild("refyear", m_refYear[i]);
				refTypeNode.addChild("reflink", m_refLink[i]);
			}
			else if (m_refType[i].equals(REFERENCE_MISC)) {	// use DTD node for Misc refs
				refTypeNode = refNode.addChild("refmisc");
				refTypeNode.addChild("refauthor", m_refAuthor[i]);
				refTypeNode.addChild("reftitle", m_refTitle[i]);
				refTypeNode.addChild("refyear", m_refYear[i]);
				refTypeNode.addChild("refnote", m_refNote[i]);
				refTypeNode.addChild("reflink", m_refLink[i]);
			}
			else if (m_refType[i].equals(REFERENCE_URL)) {	// use DTD node for URL refs
				refTypeNode = refNode.addChild("refurl");
				refTypeNode.addChild("refauthor", m_refAuthor[i]);
				refTypeNode.addChild("reftitle", m_refTitle[i]);
				refTypeNode.addChild("refnote", m_refNote[i]);
				refTypeNode.addChild("reflink", m_refLink[i]);
			}else{
				// Types outside the five constants are skipped with a warning, so no element for
				// this slot reaches the tree.
				PsDebug.warning("void reference type = "+m_refType[i]);
				continue;
			}
			// Unknown types are skipped above, so refTypeNode is set here.
			refTypeNode.addAttribute("num", String.valueOf(i+1));
		}
		// create child node: file descriptions
		PsXmlNode filesNode = rootNode.addChild("files");
		PsXmlNode fileNode = null;
		// Each slot with a known usage becomes one file_ element; a slot with any other usage is
		// skipped with a warning.
		for(int i = 0; i < m_numFiles; i++) {
			fileNode = null;
			// Usage is compared ignoring case here, so a value such as master also yields
			// file_master.
			if(m_usage[i].equalsIgnoreCase(USAGE_MASTER)) {
				fileNode = filesNode.addChild("file_master");
			}else if(m_usage[i].equalsIgnoreCase(USAGE_PREVIEW)) {
				fileNode = filesNode.addChild("file_preview");
			}else if(m_usage[i].equals(USAGE_APPLET)) {
				fileNode = filesNode.addChild("file_applet");
			}else if(m_usage[i].equalsIgnoreCase(USAGE_IMAGE)) {
				fileNode = filesNode.addChild("file_image");
			}else if(m_usage[i].equalsIgnoreCase(USAGE_OTHER)) {
				fileNode = filesNode.addChild("file_other");
			}else if(m_usage[i].equalsIgnoreCase(USAGE_ORIGINAL)) {
				fileNode = filesNode.addChild("file_original");
			}else if(m_usage[i].equalsIgnoreCase(USAGE_PRINT)) {
				fileNode = filesNode.addChild("file_print");
			}else if(m_usage[i].equalsIgnoreCase(USAGE_README)) {
				fileNode = filesNode.addChild("file_readme");
			}else{
				PsDebug.warning("unknown usage type = "+m_usage[i]);
				continue;
			}
			// setXml() may store null when the attribute is missing; the attribute is then omitted.
			if(m_fileFormat[i] != null)
				fileNode.addAttribute("format",m_fileFormat[i].toLowerCase());
			// File name and size are written for every entry, image dimensions only for Preview
			// and Image entries.
			fileNode.addChild("filename", m_fileName[i]);
			fileNode.addChild("filesize", m_fileSize[i]);
			if(m_usage[i].equalsIgnoreCase(USAGE_PREVIEW) || m_usage[i].equalsIgnoreCase(USAGE_IMAGE) ) {
				fileNode.addChild("imagewidth", m_imageWidth[i]);
				fileNode.addChild("imageheight", m_imageHeight[i]);
			}
		}
		// Added after the loop, so it follows all file elements inside files.
		filesNode.addChild("filecomment",m_fileComment);
		return rsrc;
	}
	/**	
	* Set the resources according to the xml source tree.
	* If some information should be kept it must be updated before.
	* @param rsrc contains the info in form of xml data.
	*/
	public void setXml(PsXmlSrc rsrc) {
		// Resetting first means that after any early return below, every field not yet read holds
		// its init() value, including the three default file entries with m_numFiles of 3.
		init();
		if(rsrc == null) {
			PsDebug.warning("missing parameter.");
			return;
		}
		// Taken before the root check, so the source path is kept even when the tree has no root
		// element. With a null rsrc the earlier path stays, since init() does not clear it.
		m_rsrcFile = rsrc.getRsrcFile();
		PsXmlNode rootNode = rsrc.getRootNode();
		if(rootNode == null) {
			PsDebug.warning("missing element: eg-model.");
			return;
		}
		PsXmlNode node;

		m_egId = PsXmlSrc.getRsrc(rootNode, "eg-id");
		m_title = PsXmlSrc.getRsrc(rootNode, "title");	
		m_modelName = PsXmlSrc.getRsrc(rootNode, "modelname");
		
		// set model authors info
		m_authorInfo.setXmlNode(rootNode.getChild("authors"));
		
		// get model geometry info identified by primary node of description
		node = rootNode.getChild("description");
		// A description child of any other type ends reading before the references and files,
		// which then keep their init() values.
		String description_type = node.getType();
		if(description_type == null || !description_type.equals("description")) {
			PsDebug.error("source node has wrong type = " + description_type);
			return;
		}
		PsXmlNode classifypathNode;
		classifypathNode = rootNode.getChild("classification");
		m_geometryInfo.setXmlNode( node, classifypathNode);
		// The layout is told apart only by a classification element under the root. When one is
		// present the tree is treated as the old layout, and the node has also been passed to the
		// geometry info above.
		boolean isOldVersion;
		isOldVersion = (classifypathNode == null ? false : true);
		
		if(! isOldVersion) { 	// not old version of eg-xml-data
			// In both layouts the references element is looked for inside the description node.
			node = PsXmlSrc.getRsrcNode(node, "references");
			PsXmlNode[] refNodes = null ;
			if(node != null){
				refNodes = PsXmlSrc.getRsrcNodes(node);
				// In the newer layout an empty references element gives zero references and
				// reading continues with the files section.
				if (refNodes == null || refNodes.length == 0) {
					PsDebug.warning("missing element: reference.");
					refNodes = new PsXmlNode[0];
				}
				// The count is capped at m_maxNumRefs; with 12 reference elements only the first
				// 10 are read and the rest are dropped.
				m_numRefs = refNodes.length;
				if (m_numRefs > m_maxNumRefs) {
					PsDebug.warning("too many references, some are ignored.");
					m_numRefs = m_maxNumRefs;
				}
				for(int i = 0; i < m_numRefs; i++) {
					// An element of an unknown type still takes slot i and counts toward
					// m_numRefs, but its type stays null, so getXml() later skips it.
					String refType = refNodes[i].getType();
					// Newer layout: every kind, url included, reads its reflink, and misc and url
					// also read a refnote.
					if(refType.equals("refarticle")) {
						m_refType[i] = REFERENCE_ARTICLE;
						m_refAuthor[i] = PsXmlSrc.getRsrc(refNodes[i], "refauthor");
						m_refTitle[i] = PsXmlSrc.getRsrc(refNodes[i], "reftitle");
						m_refJournal[i] = PsXmlSrc.getRsrc(refNodes[i], "refjournal");
						m_refPages[i] = PsXmlSrc.getRsrc(refNodes[i], "refpages");
						m_refYear[i] = PsXmlSrc.getRsrc(refNodes[i], "refyear");
						m_refVolume[i] = PsXmlSrc.getRsrc(refNodes[i], "refvolume");
						m_refNumber[i] = PsXmlSrc.getRsrc(refNodes[i], "refnumber");
						m_refLink[i] = PsXmlSrc.getRsrc(refNodes[i], "reflink");
					}else if(refType.equals("refbook")) {
						m_refType[i] = REFERENCE_BOOK;
						m_refAuthor[i] = PsXmlSrc.getRsrc(refNodes[i], "refauthor");
						m_refBooktitle[i] = PsXmlSrc.getRsrc(refNodes[i], "refbooktitle");
						m_refPublisher[i] = PsXmlSrc.getRsrc(refNodes[i], "refpublisher");
						m_refYear[i] = PsXmlSrc.getRsrc(refNodes[i], "refyear");
						m_refLink[i] = PsXmlSrc.getRsrc(refNodes[i], "reflink");
					}else if(refType.equals("refincollection")) {
						m_refType[i] = REFERENCE_INCOLLECTION;
						m_refAuthor[i] = PsXmlSrc.getRsrc(refNodes[i], "refauthor");
						m_refTitle[i] = PsXmlSrc.getRsrc(refNodes[i], "reftitle");
						m_refBooktitle[i] = PsXmlSrc.getRsrc(refNodes[i], "refbooktitle");
						m_refEditor[i] = PsXmlSrc.getRsrc(refNodes[i], "refeditor");
						m_refPublisher[i] = PsXmlSrc.getRsrc(refNodes[i], "refpublisher");
						m_refPages[i] = PsXmlSrc.getRsrc(refNodes[i], "refpages");
						m_refYear[i] = PsXmlSrc.getRsrc(refNodes[i], "refyear");
						m_refLink[i] = PsXmlSrc.getRsrc(refNodes[i], "reflink");
					}else if(refType.equals("refmisc")) {
						m_refType[i] = REFERENCE_MISC;
						m_refAuthor[i] = PsXmlSrc.getRsrc(refNodes[i], "refauthor");
						m_refTitle[i] = PsXmlSrc.getRsrc(refNodes[i], "reftitle");
						m_refYear[i] = PsXmlSrc.getRsrc(refNodes[i], "refyear");
						m_refNote[i] = PsXmlSrc.getRsrc(refNodes[i], "refnote");
						m_refLink[i] = PsXmlSrc.getRsrc(refNodes[i], "reflink");
					}else if(refType.equals("refurl")) {
						m_refType[i] = REFERENCE_URL;
						m_refAuthor[i] = PsXmlSrc.getRsrc(refNodes[i], "refauthor");
						m_refTitle[i] = PsXmlSrc.getRsrc(refNodes[i], "reftitle");
						m_refNote[i] = PsXmlSrc.getRsrc(refNodes[i], "refnote");
						m_refLink[i] = PsXmlSrc.getRsrc(refNodes[i], "reflink");
					}else{
						PsDebug.warning("void reference type = "+refType);
					}
				}
			}else{
				// Without a references element this layout simply has no references, and no
				// warning is given.
				m_numRefs = 0;
			}
		}else{
			// Old layout: the same search, but a missing element is reported with a warning, and
			// an empty one leaves m_numRefs at 0 from init().
			node = PsXmlSrc.getRsrcNode(node, "references");
			PsXmlNode[] refNodes = null ;
			if(node == null){
				m_numRefs = 0;
				PsDebug.warning("missing references node.");
			}else{
				refNodes = PsXmlSrc.getRsrcNodes(node);
				if (refNodes != null && refNodes.length > 0) {
					m_numRefs = refNodes.length;
					if (m_numRefs > m_maxNumRefs) {
						PsDebug.warning("too many references, some are ignored.");
						m_numRefs = m_maxNumRefs;
					}
					for(int i = 0; i < m_numRefs; i++) {
						String refType = refNodes[i].getType();
						// In this layout only url references read a reflink, and url references
						// read no refnote; the other fields match the newer layout.
						if(refType.equals("refarticle")) {
							m_refType[i] = REFERENCE_ARTICLE;
							m_refAuthor[i] = PsXmlSrc.getRsrc(refNodes[i], "refauthor");
							m_refTitle[i] = PsXmlSrc.getRsrc(refNodes[i], "reftitle");
							m_refJournal[i] = PsXmlSrc.getRsrc(refNodes[i], "refjournal");
							m_refPages[i] = PsXmlSrc.getRsrc(refNodes[i], "refpages");
							m_refYear[i] = PsXmlSrc.getRsrc(refNodes[i], "refyear");
							m_refVolume[i] = PsXmlSrc.getRsrc(refNodes[i], "refvolume");
							m_refNumber[i] = PsXmlSrc.getRsrc(refNodes[i], "refnumber");
						}else if(refType.equals("refbook")) {
							m_refType[i] = REFERENCE_BOOK;
							m_refAuthor[i] = PsXmlSrc.getRsrc(refNodes[i], "refauthor");
							m_refBooktitle[i] = PsXmlSrc.getRsrc(refNodes[i], "refbooktitle");
							m_refPublisher[i] = PsXmlSrc.getRsrc(refNodes[i], "refpublisher");
							m_refYear[i] = PsXmlSrc.getRsrc(refNodes[i], "refyear");
						}else if(refType.equals("refincollection")) {
							m_refType[i] = REFERENCE_INCOLLECTION;
							m_refAuthor[i] = PsXmlSrc.getRsrc(refNodes[i], "refauthor");
							m_refTitle[i] = PsXmlSrc.getRsrc(refNodes[i], "reftitle");
							m_refBooktitle[i] = PsXmlSrc.getRsrc(refNodes[i], "refbooktitle");
							m_refEditor[i] = PsXmlSrc.getRsrc(refNodes[i], "refeditor");
							m_refPublisher[i] = PsXmlSrc.getRsrc(refNodes[i], "refpublisher");
							m_refPages[i] = PsXmlSrc.getRsrc(refNodes[i], "refpages");
							m_refYear[i] = PsXmlSrc.getRsrc(refNodes[i], "refyear");
						}else if(refType.equals("refmisc")) {
							m_refType[i] = REFERENCE_MISC;
							m_refAuthor[i] = PsXmlSrc.getRsrc(refNodes[i], "refauthor");
							m_refTitle[i] = PsXmlSrc.getRsrc(refNodes[i], "reftitle");
							m_refYear[i] = PsXmlSrc.getRsrc(refNodes[i], "refyear");
							m_refNote[i] = PsXmlSrc.getRsrc(refNodes[i], "refnote");
						}else if(refType.equals("refurl")) {
							m_refType[i] = REFERENCE_URL;
							m_refAuthor[i] = PsXmlSrc.getRsrc(refNodes[i], "refauthor");
							m_refTitle[i] = PsXmlSrc.getRsrc(refNodes[i], "reftitle");
							m_refLink[i] = PsXmlSrc.getRsrc(refNodes[i], "reflink");
						}else{
							PsDebug.warning("void reference type = "+refType);
						}
					}
				}
			}
		}//end reference
		
		// Files are read from a files child of the root. Without one the list is empty rather than
		// the three defaults, and the file comment stays null.
		node = rootNode.getChild("files");
		if(node == null) {
			m_numFiles = 0;
			PsDebug.warning("missing element: files.");
			return;
		}
		PsXmlNode[] fileNodes = PsXmlSrc.getRsrcNodes(node);
		if(isOldVersion)	{
			// The old layout stores the producing software inside files. It is moved into the
			// geometry info here, and getXml() does not write it back under files.
			m_geometryInfo.setSoftware(PsXmlSrc.getRsrc(node,"softwareproduced"));
			PsDebug.warning("old version of eg-model.dtd encountered.\n\tAutomatic conversion into new format when saving.");
		}
		// Read before the file loop, so the comment is kept even if that loop stops early.
		m_fileComment = PsXmlSrc.getRsrc(node,"filecomment");
		if(fileNodes != null) {
			m_numFiles = fileNodes.length;
			m_numFiles = Math.max(m_numFiles, 0);
			// With 25 file elements only the first 20 are read.
			if(m_numFiles > m_maxNumFiles) {
				PsDebug.warning("too many files, some are ignored.");
				m_numFiles = m_maxNumFiles;
			}
		}else{
			m_numFiles = 0;
		}
		
		
		// Entries are read in document order into slots 0 onward; an element of any other type
		// ends setXml() at that slot.
		for(int i = 0; i < m_numFiles; i++) {
			String fileType = fileNodes[i].getType();
			if(fileType.equals("file_master")) {
				m_usage[i] = USAGE_MASTER;
			}else if(fileType.equals("file_preview")) {
				m_usage[i] = USAGE_PREVIEW;
			}else if(fileType.equals("file_applet")) {
				m_usage[i] = USAGE_APPLET;
			}else if(fileType.equals("file_image")) {
				m_usage[i] = USAGE_IMAGE;
			}else if(fileType.equals("file_other")) {
				m_usage[i] = USAGE_OTHER;
			}else if(fileType.equals("file_original")) {
				m_usage[i] = USAGE_ORIGINAL;
			}else if(fileType.equals("file_print")) {
				m_usage[i] = USAGE_PRINT;
			}else if(fileType.equals("file_readme")) {
				m_usage[i] = USAGE_README;
			}else{
				return;
			}
			// The attribute is upper-cased so it compares equal to the FILE_FORMAT constants; a
			// missing one is stored as null.
			String format = fileNodes[i].getAttribute("format");
			if(format != null) {
				m_fileFormat[i] = format.toUpperCase();
			}else{
				m_fileFormat[i] = null;
			}
			m_fileName[i] = PsXmlSrc.getRsrc(fileNodes[i], "filename");
			m_fileSize[i] = PsXmlSrc.getRsrc(fileNodes[i], "filesize");
			// Width and height are read only for Preview and Image entries, matching what getXml()
			// writes; for other entries these slots keep the null from init().
			if(m_usage[i].equalsIgnoreCase(USAGE_PREVIEW) || m_usage[i].equalsIgnoreCase(USAGE_IMAGE) ) {
				m_imageWidth[i] = PsXmlSrc.getRsrc(fileNodes[i], "imagewidth");
				m_imageHeight[i] = PsXmlSrc.getRsrc(fileNodes[i], "imageheight");
			}
		}
	}
	
	/**
	* Called whenever one of the observed objects has changed.<br>
	* On a self-update the author and geometry subobjects are updated first.
	*/
	public boolean update(Object event){
		// The check is by identity: only the object itself triggers the subobject updates, and any
		// other event goes straight to the superclass.
		if(event == this) {
			m_authorInfo.update( m_authorInfo);
			m_geometryInfo.update( m_geometryInfo);
			super.update(this);
		}
		return super.update(event);
	}
	
	/**
	 * Sets the static flag, so the value applies to all instances of the class.
	 */
	final public static void runningInsideJavaView(boolean state) {
		m_bInsideJavaView = state;
	}
	
	public PsAuthorInfo getAuthorInfo() {
		return m_authorInfo;
	}

	/**
	 * Replaces the author subobject; later init(), getXml() and setXml() calls use the new object.
	 */
	public void setAuthorInfo(PsAuthorInfo	authorInfo) {
		m_authorInfo = authorInfo;
	}
	
	/**
	 * Fresh arrays start with false and null entries. m_autoGen is set only by init() and is
	 * neither written nor read by the xml methods.
	 */
	private void createFiles(int size) {
		m_autoGen = new boolean[size];
		m_usage = new String[size];
		m_fileName = new String[size];
		m_fileFormat = new String[size];
		m_fileSize = new String[size];
		m_imageWidth = new String[size];
		m_imageHeight = new String[size];
	}
	
   	/**
   	 * Resets every field, reallocates all arrays and sets up three default file entries, all
   	 * marked for automatic generation: Master and Applet in JVX format and Preview in GIF.
   	 */
   	public void init() {
   		super.init();
		m_egId = null;
		m_title = null;	
		m_modelName = "";
		m_authorInfo.init();
		m_geometryInfo.init();
		int i;
//-----------------------
// References
		createReferences(m_maxNumRefs);
		m_numRefs = 0;
		for(i=m_numRefs; i<m_maxNumRefs; i++) {		// init remaining refs
			m_refType[i] = null;
			m_refAuthor[i] = null;
			m_refTitle[i] = null;
			m_refJournal[i] = null;
			m_refBooktitle[i] = null;
			m_refEditor[i] = null;
			m_refPages[i] = null;
			m_refLink[i] = null;
			m_refVolume[i] = null;
			m_refNumber[i] = null;
			m_refPublisher[i] = null;
			m_refYear[i] = null;
			m_refNote[i] = null;
		}
//-----------
// Files
		createFiles(m_maxNumFiles);
		m_numFiles = 3;
		int iFile = 0;
		m_usage[iFile] = USAGE_MASTER;
		m_autoGen[iFile] = true;
		m_fileFormat[iFile] = FILE_FORMAT_JVX;
		// The model name was just set to the empty string, so the default names come out as
		// _Master, _Applet and _Preview.
		m_fileName[iFile] = m_modelName + "_" + m_usage[iFile];
		iFile = 1;
		m_usage[iFile] = USAGE_APPLET;
		m_autoGen[iFile] = true;
		m_fileFormat[iFile] = FILE_FORMAT_JVX;
		m_fileName[iFile] = m_modelName + "_" + m_usage[iFile];
		iFile = 2;
		m_usage[iFile] = USAGE_PREVIEW;
		m_autoGen[iFile] = true;
		m_fileFormat[iFile] = FILE_FORMAT_GIF;
		m_fileName[iFile] = m_modelName + "_" + m_usage[iFile];
		
		// Slots from m_numFiles up are cleared; with the three defaults that covers slots 3 to 19.
		for(i=m_numFiles; i<m_maxNumFiles; i++) {	// init remaining fields
			m_autoGen[i] = false;
			m_usage[i] = null;
			m_fileName[i] = null;
			m_fileFormat[i] = null;
			m_fileSize[i] = null;
			m_imageWidth[i] = null;
			m_imageHeight[i] = null;
		}
		m_fileComment = null;
   	}

	/** Hard copy of current object. */
	public Object clone() {
		// The superclass clone copies fields shallowly, so each reference and file array is copied
		// here to keep the copies apart; the String entries are shared.
		PsModelInfo info = (PsModelInfo)super.clone();
		// A null result from the superclass clone is passed on as null.
		if(info == null)
			return null;
		if(m_autoGen != null)	info.m_autoGen 	= (boolean[])m_autoGen.clone();
		if(m_usage != null)	info.m_usage 	= (String[])m_usage.clone();
		if(m_fileName != null)	info.m_fileName 	= (String[])m_fileName.clone();
		if(m_fileFormat != null)	info.m_fileFormat 	= (String[])m_fileFormat.clone();
		if(m_fileSize != null)	info.m_fileSize 	= (String[])m_fileSize.clone();
		if(m_imageWidth != null)	info.m_imageWidth 	= (String[])m_imageWidth.clone();
		if(m_imageHeight != null)	info.m_imageHeight 	= (String[])m_imageHeight.clone();
		// scalar data is already cloned
		// reference array data must be cloned
   		if(m_refType != null)	info.m_refType 	= (String[])m_refType.clone();
   		if(m_refAuthor != null)	info.m_refAuthor 	= (String[])m_refAuthor.clone();
   		if(m_refTitle != null)	info.m_refTitle 	= (String[])m_refTitle.clone();
   		if(m_refJournal != null)	info.m_refJournal 	= (String[])m_refJournal.clone();
  		if(m_refBooktitle != null)	info.m_refBooktitle	= (String[])m_refBooktitle.clone();
   		if(m_refEditor != null)	info.m_refEditor 	= (String[])m_refEditor.clone();        
   		if(m_refPages != null)	info.m_refPages 	= (String[])m_refPages.clone();
         if(m_refLink != null)	info.m_refLink 	= (String[])m_refLink.clone();
   		if(m_refVolume != null)	info.m_refVolume 	= (String[])m_refVolume.clone(); 
   		if(m_refNumber != null)	info.m_refNumber 	= (String[])m_refNumber.clone(); 
   		if(m_refPublisher != null)	info.m_refPublisher= (String[])m_refPublisher.clone(); 
   		if(m_refYear != null)	info.m_refYear 	= (String[])m_refYear.clone(); 
   		if(m_refNote != null)	info.m_refNote 	= (String[])m_refNote.clone();    
		return info;
	}

	/**
	 * Path of the resource file given by the tree that setXml() last received; null until setXml()
	 * has received a tree.
	 */
	public String getRsrcFile() {
		return m_rsrcFile;
	}

}
