package jv.loader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import jv.object.PsDebug;
import jv.object.PsUtil;
import jv.rsrc.PsXmlNode;
import jv.rsrc.PsXmlSrc;

/**
 * Reader of XML files into a tree of PsXmlNode's held by a PsXmlSrc. The parsing is done by
 * the XML parser of the JDK, without validation; a DTD named in the file is not loaded.
 * Text of an element without child elements becomes the trimmed content of its node; an
 * element with child elements and text gets mixed content, its children are also linked as
 * children of the node.
 */
public final class PsXmlLoader {
	private PsXmlLoader() {}

	/**
	 * Read an XML file, which may also be given by URL and may be compressed, see PsUtil.open.
	 * @return	the XML tree, or null if the file could not be read or parsed.
	 */
	public static PsXmlSrc read(String fileName) {
		if (fileName == null) {
			PsDebug.warning("missing file name");
			return null;
		}
		// open returns null if the file cannot be opened.
		BufferedReader in = PsUtil.open(fileName);
		if (in == null) {
			PsDebug.warning("could not open file = "+fileName);
			return null;
		}
		try {
			PsXmlSrc src = read(in);
			if (src != null)
				src.setRsrcFile(fileName);
			else
				PsDebug.warning("failed parsing file = "+fileName);
			return src;
		} finally {
			try {
				in.close();
			} catch (IOException e) {}
		}
	}
	/**
	 * Read XML text from a reader.
	 * @return	the XML tree, or null if the text could not be parsed.
	 */
	public static PsXmlSrc read(BufferedReader in) {
		Document doc;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setValidating(false);
			// Without namespace awareness, tag and attribute names keep their prefixes as written.
			factory.setNamespaceAware(false);
			factory.setExpandEntityReferences(true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setEntityResolver(new EntityResolver() {
				// Every external entity, including the DTD, is read as empty text, so no file or
				// network access happens while parsing.
				public InputSource resolveEntity(String publicId, String systemId) {
					// do not load DTDs or other external entities
					return new InputSource(new StringReader(""));
				}
			});
			builder.setErrorHandler(null);
			doc = builder.parse(new InputSource(in));
		} catch (ParserConfigurationException e) {
			PsDebug.warning("no XML parser: "+e.getMessage());
			return null;
		} catch (SAXException e) {
			PsDebug.warning("XML syntax error: "+e.getMessage());
			return null;
		} catch (IOException e) {
			PsDebug.warning("failed reading XML: "+e.getMessage());
			return null;
		}
		PsXmlSrc src = new PsXmlSrc();
		DocumentType docType = doc.getDoctype();
		if (docType != null) {
			src.setDocName(docType.getName());
			src.setDocType(docType.getSystemId());
		}
		Element root = doc.getDocumentElement();
		// A document without a root element gives a PsXmlSrc without root node; PgJvxLoader checks
		// for this.
		if (root != null)
			src.setRootNode(convert(root));
		return src;
	}
	/** Convert a DOM element and its subtree into a PsXmlNode. */
	private static PsXmlNode convert(Element elem) {
		PsXmlNode node = new PsXmlNode(elem.getTagName());
		NamedNodeMap attr = elem.getAttributes();
		for (int i=0; i<attr.getLength(); i++) {
			Node a = attr.item(i);
			node.addAttribute(a.getNodeName(), a.getNodeValue());
		}
		NodeList list = elem.getChildNodes();
		// The first pass decides whether text becomes content or mixed content.
		boolean bHasElement = false, bHasText = false;
		for (int i=0; i<list.getLength(); i++) {
			Node n = list.item(i);
			if (n.getNodeType() == Node.ELEMENT_NODE)
				bHasElement = true;
			else if (isText(n) && n.getNodeValue().trim().length() > 0)
				bHasText = true;
		}
		// A leaf gets all its text and CDATA joined and trimmed. Whitespace-only text leaves the
		// content unset.
		if (!bHasElement) {
			StringBuffer text = new StringBuffer();
			for (int i=0; i<list.getLength(); i++) {
				Node n = list.item(i);
				if (isText(n))
					text.append(n.getNodeValue());
			}
			String content = text.toString().trim();
			if (content.length() > 0)
				node.setContent(content);
			return node;
		}
		// Whitespace between child elements alone does not make mixed mode.
		if (bHasText)
			node.setMixedMode(true);
		for (int i=0; i<list.getLength(); i++) {
			Node n = list.item(i);
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				PsXmlNode child = convert((Element)n);
				node.addChild(child);
				// In mixed mode children and text are also kept in document order.
				if (bHasText)
					node.addMixedContent(child);
			} else if (bHasText && isText(n)) {
				String text = n.getNodeValue().trim();
				if (text.length() > 0)
					node.addMixedContent(text);
			}
		}
		return node;
	}
	private static boolean isText(Node n) {
		// Comments and processing instructions are neither text nor elements and are dropped.
		return n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE;
	}
}
