package jv.rsrc;

import jv.object.PsObject;

/**
 * Description of a geometry: a short abstract, a detailed description, keywords,
 * a mathematical subject classification, and the software which produced the geometry.
 * Read from and written to an XML node of type "description".
 */
public class PsGeometryInfo extends PsObject {
	/** Short description. */
	protected String		m_abstract;
	/** Detailed description, may contain HTML markup unless it is text only. */
	protected String		m_detail;
	/** Keywords separated by commas. */
	protected String		m_keywords;
	/** Primary subject classification, e.g. MSC 2000. */
	protected String		m_msc2000;
	/** Software which produced the geometry. */
	protected String		m_software;
	/** Flag whether the detail is plain text. */
	protected boolean		m_bDetailTextOnly;

	public PsGeometryInfo() {
		super();
		// Only the exact class initializes here. A subclass calls init() itself, after its own
		// fields exist, because init() is overridable.
		if (getClass() == PsGeometryInfo.class)
			init();
	}

	public void init() {
		super.init();
		m_abstract = null;
		m_detail = null;
		m_keywords = null;
		m_msc2000 = null;
		m_software = null;
		m_bDetailTextOnly = false;
	}

	public String getAbstract() {
		return m_abstract;
	}
	public void setAbstract(String text) {
		m_abstract = text;
	}
	public String getDetail() {
		return m_detail;
	}
	public void setDetail(String text) {
		m_detail = text;
	}
	public String getKeywords() {
		return m_keywords;
	}
	public void setKeywords(String keywords) {
		m_keywords = keywords;
	}
	public String getMsc2000() {
		return m_msc2000;
	}
	public void setMsc2000(String msc) {
		m_msc2000 = msc;
	}
	public String getSoftware() {
		return m_software;
	}
	public void setSoftware(String software) {
		m_software = software;
	}
	public boolean isDetailTextOnly() {
		return m_bDetailTextOnly;
	}
	/** Set whether the detail is plain text, or may contain markup. */
	public void setDetailTextOnly(boolean flag) {
		m_bDetailTextOnly = flag;
	}

	public void copy(PsObject object) {
		super.copy(object);
		// super.copy runs for any object. The fields are taken only from another PsGeometryInfo,
		// and the strings are shared.
		if (!(object instanceof PsGeometryInfo) || object == this)
			return;
		PsGeometryInfo info = (PsGeometryInfo)object;
		m_abstract = info.m_abstract;
		m_detail = info.m_detail;
		m_keywords = info.m_keywords;
		m_msc2000 = info.m_msc2000;
		m_software = info.m_software;
		m_bDetailTextOnly = info.m_bDetailTextOnly;
	}

	/** Create a node of type "description" holding the info; empty entries are left out. */
	public PsXmlNode getXmlNode() {
		PsXmlNode node = new PsXmlNode("description");
		if (m_abstract != null && m_abstract.length() > 0)
			node.addChild("abstract", m_abstract);
		if (m_detail != null && m_detail.length() > 0)
			node.addChild("detail", m_detail);
		if (m_keywords != null && m_keywords.length() > 0) {
			PsXmlNode keys = node.addChild("keywords");
			// Keywords are split at commas and trimmed, and blank ones are dropped: "a, ,b" gives
			// the keywords a and b.
			String [] key = m_keywords.split(",");
			for (int i=0; i<key.length; i++) {
				if (key[i].trim().length() > 0)
					keys.addChild("keyword", key[i].trim());
			}
		}
		if (m_msc2000 != null && m_msc2000.length() > 0)
			node.addChild("msc2000").addChild("primary", m_msc2000);
		if (m_software != null && m_software.length() > 0)
			node.addChild("software", m_software);
		return node;
	}
	/** Read the info from a node of type "description". */
	public void setXmlNode(PsXmlNode node) {
		setXmlNode(node, null);
	}
	/**
	 * Read the info from a node of type "description". In the older layout the
	 * classification is a separate node, which is given as second argument.
	 */
	public void setXmlNode(PsXmlNode node, PsXmlNode classification) {
		// Calling init() first makes entries missing from the node end as null rather than keep
		// old values. A null node therefore clears the info.
		init();
		if (node == null)
			return;
		m_abstract = node.hasChild("abstract") ? PsXmlSrc.getRsrc(node, "abstract") : null;
		m_detail = node.hasChild("detail") ? PsXmlSrc.getRsrc(node, "detail") : null;
		if (node.hasChild("software"))
			m_software = PsXmlSrc.getRsrc(node, "software");
		// Keywords and classification come from the separate classification node when one is
		// given, otherwise from the description node itself.
		PsXmlNode cls = classification != null ? classification : node;
		if (cls.hasChild("keywords")) {
			PsXmlNode [] keys = cls.getChild("keywords").getChildren("keyword");
			StringBuffer buf = new StringBuffer();
			for (int i=0; keys!=null && i<keys.length; i++) {
				if (keys[i].getContent() == null)
					continue;
				if (buf.length() > 0)
					buf.append(", ");
				buf.append(keys[i].getContent().trim());
			}
			// Keywords are joined with ", ", matching the comma list that getXmlNode splits.
			// Keywords without content are skipped.
			m_keywords = buf.toString();
		}
		if (cls.hasChild("msc2000")) {
			PsXmlNode msc = cls.getChild("msc2000");
			// The classification is accepted both as a primary child and as plain content of the
			// msc2000 node.
			m_msc2000 = msc.hasChild("primary") ? PsXmlSrc.getRsrc(msc, "primary") : msc.getContent();
		}
	}
}
