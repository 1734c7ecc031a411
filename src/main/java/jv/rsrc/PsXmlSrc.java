package jv.rsrc;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.util.StringTokenizer;

import jv.number.PuString;
import jv.object.PsDebug;

/** 
 *  The class PsXmlSrc is a resource retrieved by some XMLReader.
 *  It holds the root node of the resource tree and the document
 *  information needed to write the resources as Xml.
 *  The actual representation of the info is left to XMLReader 	
 *  implementations.  
 */
@SuppressWarnings("serial")
public class PsXmlSrc implements Serializable {

	protected String		m_docName;		// Doc type used to start file.
	protected String		m_docType;		// Name of DTD file used.

	protected PsXmlNode		m_root;			// Root node of resource tree
	protected String		m_rsrcFile;		// Name of resource file.

	/** Default constructor of class */
	public PsXmlSrc() {
		m_docName = null;
		m_docType = null;
		m_root    = null;
		m_rsrcFile= null;
	}

	/** Return root node of resource tree, e.g. name <projectSrc> */
	public PsXmlNode getRootNode() {
		return m_root;
	}

	/** Set root node of resource tree, e.g. name <projectSrc> */
	public void setRootNode(PsXmlNode root) {
		m_root = root;
	}

	/** Read main resource file name */
	public String getRsrcFile() {
		return m_rsrcFile;
	}

	/** Set specified main resource file name */
	public void setRsrcFile(String rsrcFile) {
		m_rsrcFile = rsrcFile;
	}

	/** Return name of doc in tag <!DOCTYPE name place>. */
	public String getDocName() {
		return m_docName;
	}

	/** Set name of doc in tag <!DOCTYPE name place>. */
	public void setDocName(String docName) {
		m_docName = docName;
	}

	/** Return place of doc in tag <!DOCTYPE name place="src"> .*/
	public String getDocType() {
		return m_docType;
	}

	/** Set place of doc in tag <!DOCTYPE name place="src">.*/
	public void setDocType(String docType) {
		m_docType = docType;
	}

	/**	Interface to read resources of type string.
	 *	Return the value of the resource for specified node and resource tag,
	 *  or null if not found.
	 *	@param rsrcList node to retrieve the resource from.
	 *	@param name name of resource to retrieve, e.g. for <author>...</author>
	 *  "author" is the needed identifier and the content of the node is the
	 *  detected resource.
	 */
	public static String getRsrc(PsXmlNode rsrcList, String name) {

		if(rsrcList == null) {
			PsDebug.warning("missing node argument.");
			return null;
		}

		PsXmlNode node;
		String type = rsrcList.getType();

		// The resource itself is specified without any explicit tag.
		if(type != null && type.equals(name)) 
			node = rsrcList;

		// Find needed resource as child node of specified resource list.
		else
			node = rsrcList.getChild(name);

		if(node == null)
			return null;

		return node.getContent();
	}

	/** 
	 *  Return boolean resource of specified node and name.
	 *  Return false if not found or not equal to "true".
	 */
	public static boolean getRsrcAsBoolean(PsXmlNode rsrcList, String name) {

		String rsrc = getRsrc(rsrcList, name);

		// Null and empty both give false; any other text than "true" in any case, e.g. "yes" or
		// "1", also gives false.
		if(PuString.isEmpty(rsrc)) 
			return false;
		else 
			return rsrc.equalsIgnoreCase("true");
	}

	/**	Return the resource for specified parameter tags.
	 *	@param rsrcPath  path to get properties from the resource file. 
	 *			 The parameter list may be specified as sequence of parameter tags in case of nested parameter lists.
	 *           Example: "CadData/name" scans first for node "CadData" in the root node and then for node "name" 
	 *			 in the "CadData" node and returns the content of resource "name" if not empty.
	 *			 Case no. characters must match.
	 */
	public String getParameter(String rsrcPath) {

		if(m_root == null) {
			PsDebug.warning("missing resource tree.");
			return null;
		}
		if(PuString.isEmpty(rsrcPath)) {
			PsDebug.warning("missing argument = "+rsrcPath);
			return null;
		}

		// Walk through tree to find needed resource file.
		PsXmlNode childNode= getRootNode();
		int index	= -1;
		StringTokenizer tokenizer = new StringTokenizer(rsrcPath, "/");
		// Starts at the root; m_root was checked non-null above, so the first lookup never gets a
		// null folder.
		PsXmlNode node = childNode;
		String  resName= null;

		// Split on "/", one token per tree level; the loop ends when no further slash follows, so
		// "CadData/name" takes exactly two steps and "name" one.
		do {
			// Get name of parameter list for next lower level.
			resName = tokenizer.nextToken();
			// Each step first tests whether the current node is itself of the wanted type, so a
			// leading token equal to the root's own type matches the root instead of a child.
			node = getRsrcNode(node, resName);
			if(node == null) {
				PsDebug.warning("failed to find node = "+resName+" while parsing = "+rsrcPath);
				return null;
			}
		} while((index = rsrcPath.indexOf('/', index+1)) != -1);

		// Return resource of parameter. Hopefully the parameters points now to the resource file.
		return node.getContent();
	}

	/** 
	 *  Return double resource of specified name.
	 *  Return 0.0 if not found or not parsable as double.
	 */
	public static double getRsrcAsDouble(PsXmlNode rsrcList, String name) {

		String rsrc = getRsrc(rsrcList, name);
		if(PuString.isEmpty(rsrc))
			return 0.;
		double value=0.;
		try {
			// Accepts any text Double parses, including "NaN" and exponent forms like "1e3"; on
			// failure the warning is logged and value keeps 0.
			value = new Double(rsrc).doubleValue();
		}
		catch (NumberFormatException e) {
			PsDebug.warning("wrong format, rsrc = "+rsrc);
		} 

		return value;
	}

	/** 
	 *  Return integer resource of specified node and name.
	 *  Return 0 if not found or not parsable as integer.
	 */
	public static int getRsrcAsInteger(PsXmlNode rsrcList, String name) {

		String rsrc = getRsrc(rsrcList, name);
		if(PuString.isEmpty(rsrc))
			return 0;
		int value = 0;
		try {
			// Leading "+" and "-" are accepted; values outside the int range, e.g. "3000000000",
			// throw and fall back to 0 like any other malformed text.
			value = Integer.parseInt(rsrc); 
		}
		catch (NumberFormatException e) {
			PsDebug.warning("wrong format, rsrc = "+rsrc);
			return 0;
		}

		return value;
	}

	/**	Interface to read resources of type node.
	 *	Return the value of the resource.
	 *	@param folder name of node to retrieve.
	 */
	public static PsXmlNode getRsrcNode(PsXmlNode folder, String name) {

		if(folder == null) {
			PsDebug.warning("missing node argument.");
			return null;
		}

		PsXmlNode child;
		String type = folder.getType();
		if(type != null && type.equals(name)) 
			child = folder;
		else
			child = folder.getChild(name);

		if(child == null)
			return null;

		return child;
	}

	/** 
	 *  Assures that a child node of given name exists. 
	 *  If not exists, first a new node is created.
	 *  @return given or new node with given tagName, return never null;
	 */
	public static PsXmlNode assureChild(PsXmlNode node, String tagName) {

		// Reuses the node itself when its type equals tagName, so the result may be the given node
		// rather than a child.
		PsXmlNode child = getRsrcNode(node, tagName);
		// A null node makes getRsrcNode return null and then addChild fails, so callers must pass
		// a non-null node.
		if(child == null)
			child = node.addChild(tagName);

		return child;
	}

	/** Interface to read resources of type node.
	 *	Return the array of children nodes of specified node, e.g. for <all> .. </all>
	 *  return the list of items <item> xxx </item>, 
	 *	To retrieve child node items of given name, use method getRsrcNodes(PsXmlNode folder, String rsrcIdent).
	 *	@param folder node to retrieve children from. 
	 */
	public static PsXmlNode[] getRsrcNodes(PsXmlNode folder) {
		if(folder == null) {
			PsDebug.warning("missing node argument.");
			return null;
		}

		PsXmlNode[] children = folder.getChildren();
		if(children == null)
			return null;

		return children;
	}

	/** Interface to read resources of type node.
	 *	Return the array of children nodes of specified type of the current node.
	 *	For example for <author>... <date>...</date></author> 
	 *  and <date> is given as rsrcIdent, the child nodes of type <date> are returned.
	 *	@param folder node to retrieve children from. 
	 *	@param rsrcIdent identifier of resource, e.g. <name>... </name> 
	 *  then "name" is the needed identifier.
	 */
	public static PsXmlNode[] getRsrcNodes(PsXmlNode folder, String rsrcIdent) {

		if(folder == null) {
			PsDebug.warning("missing node argument.");
			return null;
		}

		PsXmlNode[] child = folder.getChildren(rsrcIdent);
		if(child == null)
			return null;

		return child;
	}

	/** Write to string buffer. */
	public static String write(PsXmlSrc xmlSrc) {

		// Check argument validity.
		if(xmlSrc == null) {
			PsDebug.warning("missing XML source.");
			return null;
		}
		PsXmlNode root = xmlSrc.getRootNode();
		if(root == null) {
			PsDebug.warning("missing root node in XML source.");
			return null;
		}

		String docName	= xmlSrc.getDocName();
		String docType	= xmlSrc.getDocType();

		StringBuffer buf = new StringBuffer("");

		// Create header of new file.
		if(docName != null && docType != null) {
			// The declared encoding is only text; the caller must turn the string into bytes with
			// ISO-8859-1 for it to hold.
			buf.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" standalone=\"no\"?>\n");
			buf.append("<!DOCTYPE "+docName+" SYSTEM \""+docType+"\">"+"\n");
		}
		else 
			buf.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" standalone=\"yes\"?>\n");

		// Write other resources compatible to Xml file format into buffer.
		buf = PsXmlNode.writeNode(buf, root, "");

		return buf.toString();
	}

	/** Write Xml source to stream.
	 *  Return true if successful.
	 */
	public static boolean write(Writer writer, PsXmlSrc xmlSrc) throws IOException {

		// Check argument validity.
		if(xmlSrc == null) {
			PsDebug.warning("missing XML source.");
			return false;
		}
		PsXmlNode root = xmlSrc.getRootNode();
		if(root == null) {
			PsDebug.warning("missing root node in XML source.");
			return false;
		}

		String docName	= xmlSrc.getDocName();
		String docType	= xmlSrc.getDocType();

		// Create header of new file.
		if(docName != null && docType != null) {
			// The encoding named here must match the charset the writer was created with, since
			// the writer itself decides the bytes.
			writer.write("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" standalone=\"no\"?>\n");
			writer.write("<!DOCTYPE "+docName+" SYSTEM \""+docType+"\">"+"\n");
		}
		else 
			writer.write("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" standalone=\"yes\"?>\n");

		// Write other resources compatible to Xml file format into buffer.
		return PsXmlNode.writeNode(writer, root, "");
	}
}
