package jv.rsrc;

import jv.number.PuString;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.vecmath.PuData;

/**
 * This class provides access to general authoring information.
 * Authoring info is used by JavaView to store information about the (primary) 
 * author and optionally all other associated authors.
 * <p>
 * The XML tag names of the supported elements are 
 * <ul>
 * <li>author.firstname,</li>
 * <li>author.lastname,</li>
 * <li>author.affiliation.organization,</li>
 * <li>author.affiliation.address.line, or</li> 
 * <li>author.affiliation.address.l (deprecated),</li>
 * <li>author.email,</li>
 * <li>author.url</li>
 * </ul>
 * The name of the author element is the lower case profession.</p>
 */
public final class PsAuthorInfo extends PsObject {

	/**
	 * These codes index the first dimension of m_info and must stay contiguous from 0 to
	 * m_numCodes-1. The panel relies on this when it loops from ORGANIZATION to the end.
	 */
	public static final int FIRST_NAME		=  0;
	public static final int LAST_NAME			=  1;
	public static final int ORGANIZATION	=  2;
	
	public static final int ADDRESS				=  3;
	public static final int EMAIL					=  4;
	public static final int URL						=  5;
	
	/** Number of strings each of size m_maxNumAuthors. */
	private static final int m_numCodes			=  6;
	
	/** Max size of information arrays. */
	protected int m_maxNumAuthors;
	
	/** Number of elements in information arrays. */
	protected int m_numAuthors;
	
	/** Index of currently selected author - not absolutely required. */
	protected int m_currAuthor;

	/** Profession of authors, like Maintainer, Author, Contact. */
	protected String m_profession;
	
	/** Full information about author, organization, etc. */
	protected String[][] m_info;

	/** Variable indicating whether the loading button is shown. */
	protected boolean m_bEnableLoading = false;

//////////////////////////////////////////////////////////////////////////
// Constructors 

	/** Default constructor.
	 */	
	public PsAuthorInfo() {
		// m_info must exist before init(), because init() writes null into each of its m_numCodes
		// slots.
		m_info 				= new String[m_numCodes][];
		m_profession	= "Author";
		init();
	}

//////////////////////////////////////////////////////////////////////////
// Access Methods

	/** Obtains the number of possible authoring information strings. */
	protected static int getNumCodes() {
		return m_numCodes;
	}
	
	/** Change the info part for a given author index and component code.
	 * @param ind				index of the author
	 * @param code			code of string component
	 * @param data			string to be set.
	 */
	public void setInfo(int ind, int code, String data) {
		// Only ind is checked here. The caller must keep code within 0 to getNumCodes()-1.
		if (ind < 0 || m_numAuthors <= ind) {
			PsDebug.warning("index out of range][ind = "+ind);
			return;
		}
		m_info[code][ind] = data;
	}

	/** Obtain the info for a given author ind and component code.
	 * @param ind	index of the author
	 * @param code	code of string component
	 * @return info string, or null if an index is out of range.
	 */
	public String getInfo(int ind, int code) {
		if (ind < 0 || m_numAuthors <= ind) {
			PsDebug.warning("index out of range, ind = "+ind);
			return null;
		}
		if (code < 0 || m_numCodes <= code) {
			PsDebug.warning("index out of range, code = "+code);
			return null;
		}
		return m_info[code][ind];
	}

	/** Get selected Author. */
	public int getSelectedAuthor() {
		return m_currAuthor;
	}

	/** Set selected Author. */
	public void setSelectedAuthor(int ind) {
		m_currAuthor = ind;
	}

	/**
	 * Obtain the profession of the authors.
	 * @return profession String, like Author, Maintainer, Contact.
	 */
	public String getProfession() {
		return m_profession;
	}

	/**
	 * Set profession of the authors.
	 * @param profession String like Maintainer, Contact, Programmer, Contributors.
	 */
	public void setProfession(String profession) {
		m_profession = profession;
	}


	/** Obtain number of authoring information entries.
	 * @return Number of entries for information.	
	 */
	public int getNumAuthors() {
		return m_numAuthors;
	}

	/** Change the number of entries for authoring information.
	 * @param num	New number for entries of author info.
	 */
	public void setNumAuthors(int num) {
		// A maximum of 0 or less means no cap. For example, with max 3, a request for 5 becomes 3.
		if (m_maxNumAuthors > 0 && num > m_maxNumAuthors)
			num = m_maxNumAuthors;
		
		// An unchanged count returns early and leaves the per-code arrays untouched.
		if (m_numAuthors == num)
			return;
			
		m_numAuthors = num;
		int i = 0;
		do {
			// All six per-code arrays are resized to the same length, so any code can be read at
			// any index below m_numAuthors.
			m_info[i] = PuData.realloc(m_info[i], m_numAuthors);
		} while (++i < m_numCodes);		
	}

	/**
	 * Obtain the maximal number of authoring information entries.
	 * @return Maximal number of entries for information.
	 */
	public int getMaxNumAuthors() {
		return m_maxNumAuthors;
	}

	/**
	 * Change the maximal number of entries for authoring information.
	 * @param max	New maximal number for entries of author info.
	 */
	public void setMaxNumAuthors(int max) {
		// Lowering the cap below the current count shrinks the lists at once. A value of 0 or less
		// removes the cap.
		m_maxNumAuthors = max;
		if (m_maxNumAuthors > 0 && m_numAuthors > m_maxNumAuthors) 
			setNumAuthors(m_maxNumAuthors);
	}
	
	/** 
	 * Activate (or deactivate) the loading button.
	 */
	public void setEnabledLoading(boolean enable) {
		m_bEnableLoading = enable;
	}
	
	/** 
	 * Show the state of the loading button.
	 * @return boolean value indicating whether the loading button is enabled.
	 */
	public boolean isEnabledLoading() {
		return m_bEnableLoading;
	}

	/**
	 * Copy author information.
	 * @param obj PsObject to be copied.
	 */
	public void copy(PsObject obj) {
		super.copy(obj);
		if (obj == null)
			return;
		// Objects of another type keep only what super.copy set.
		if (!(obj instanceof PsAuthorInfo))
			return;
		PsAuthorInfo objTyped	= (PsAuthorInfo)obj;
		m_maxNumAuthors 	= objTyped.m_maxNumAuthors;
		m_numAuthors			= objTyped.m_numAuthors;
		m_currAuthor			= objTyped.m_currAuthor;
		m_profession			= objTyped.m_profession;
		// m_info is taken through PuString.clone instead of reusing the source's array reference.
		m_info						= PuString.clone(objTyped.m_info);
		m_bEnableLoading	= objTyped.m_bEnableLoading;
	}

//////////////////////////////////////////////////////////////////////////
// Methods

	/** 
	 * Initialize object.
	 */
	public void init() {
		// After this the list is empty with no cap and all per-code arrays are null. m_profession
		// is left as it was.
		super.init();
		m_maxNumAuthors 	= 0;
		m_numAuthors			= 0;
		m_currAuthor			= 0;
		int i = 0;
		do {
			m_info[i] = null;
		} while (++i < m_numCodes);
	}

	/** 
	 * Clone for all sub arrays.
	 */	 
	public Object clone() {
		PsAuthorInfo ai = (PsAuthorInfo) super.clone();
		if (ai == null)
			return null;
		// m_info is given its own PuString.clone so the clone does not keep this object's array
		// reference.
		if (m_info != null)
			ai.m_info = PuString.clone(m_info);
		return ai;
	}
	
	
	/** Create an XmlNode tree which contains the author info.
	 * <pre>
	 * 	&lt;authors&gt;
	 *			&lt;author&gt;
	 *				&lt;firstname&gt;&lt;/firstname&gt;
	 *				&lt;lastname&gt;&lt;/lastname&gt;
	 *				&lt;affiliation&gt;
	 * 					&lt;organization&gt;&lt;/organization&gt;
	 * 					&lt;address&gt;
	 * 						&lt;line&gt;&lt;/line&gt;
   *						&lt;line&gt;&lt;/line&gt;
   *					&lt;/address&gt;
	 *				&lt;/affiliation&gt;
	 *				&lt;email&gt;&lt;/email&gt;
	 *				&lt;url&gt;&lt;/url&gt;
	 *			&lt;/author&gt;
	 *	&lt;/authors&gt;
	 * </pre>
	 */ 	
	public PsXmlNode getXmlNode() {
		PsXmlNode resource = new PsXmlNode("authors");
		for (int i=0; i<m_numAuthors; i++) {
			// The element name is the lower-cased profession, for example "Maintainer" becomes
			// "maintainer". setXmlNode looks authors up under the same name.
			PsXmlNode author = resource.addChild(m_profession.toLowerCase());
			author.addChild("firstname", m_info[FIRST_NAME][i]);
			author.addChild("lastname", m_info[LAST_NAME][i]);
			PsXmlNode affiliation = author.addChild("affiliation");
			affiliation.addChild("organization", m_info[ORGANIZATION][i]);
			PsXmlNode address = affiliation.addChild("address");
			// An empty address still writes one empty <line>, so reading it back does not hit the
			// missing-line warning.
			if (PuString.isEmpty(m_info[ADDRESS][i])) {
				address.addChild("line", "");	
			} else {
				// Each '\n'-separated part becomes its own <line>. For example, "Main St 1\nTown"
				// gives two lines.
				String[] lines = PuString.splitString(m_info[ADDRESS][i],'\n');
				if (lines != null && lines.length > 0) {
					for (int j=0; j<lines.length; j++)
						address.addChild("line", lines[j]);
				}
			}
			author.addChild("email", m_info[EMAIL][i]);
			author.addChild("url", m_info[URL][i]);
		}
		return resource;
	}
			

	/** 
	 * Set the information about the author from given resource tree.
	 */
	public void setXmlNode(PsXmlNode resource) {
		if (resource == null) {
			PsDebug.warning("missing method argument.");
			return;
		}

		// Get node type.
		String nodeType = resource.getType();
		if (nodeType == null || !nodeType.equals("authors")) {
			PsDebug.error("source node has wrong type = "+nodeType);
			return;
		}
		// Only children named after the current profession are read, so the profession must be set
		// before loading.
		PsXmlNode[] authors = PsXmlSrc.getRsrcNodes(resource, m_profession.toLowerCase());
		if (authors == null) {
			setNumAuthors(0);
			PsDebug.warning("missing authors.");
			return;
		}
		// The cap is raised before the count. Otherwise an existing cap of 1 would clamp a file
		// with 3 authors down to 1.
		setMaxNumAuthors(authors.length);
		setNumAuthors(authors.length);
		for (int i=0; i<m_numAuthors; i++) {
			// Read out firstname
			m_info[FIRST_NAME][i] = PsXmlSrc.getRsrc(authors[i], "firstname");
			// Read out lastname
			m_info[LAST_NAME][i] = PsXmlSrc.getRsrc(authors[i], "lastname");
			// Read out affiliation
			m_info[ORGANIZATION][i] = PsXmlSrc.getRsrc(authors[i], "organization");
			// Read out address
			PsXmlNode address = PsXmlSrc.getRsrcNode(authors[i], "address");
			PsXmlNode[] lines = PsXmlSrc.getRsrcNodes(address, "line");
			// For backwards compatibility enable access to old <l> tags.
			if (lines == null) {
				lines = PsXmlSrc.getRsrcNodes(address, "l");
				if (lines != null)
					PsDebug.warning("usage of deprecated address <l> element tag found.\n"+
					"\tPlease, replace all occurrences of <l> with new tag <line>.");
				else
					PsDebug.warning("<address> element must contain at least one <line> element.");
			} 
			// The address starts as "" rather than null. Lines with null content are skipped, and
			// '\n' goes only between non-empty text. For example, "A", null, "B" gives "A\nB".
			m_info[ADDRESS][i] = "";
			if (lines != null && lines.length > 0) {
				for (int j=0; j<lines.length; j++) {
					if (lines[j].getContent() == null)
						continue;
					if (!PuString.isEmpty(m_info[ADDRESS][i]))
						m_info[ADDRESS][i] += "\n"; 
					m_info[ADDRESS][i] += lines[j].getContent(); 
				}
			}
			// Read out email
			m_info[EMAIL][i] = PsXmlSrc.getRsrc(authors[i], "email");
			// Read out url of author
			m_info[URL][i] = PsXmlSrc.getRsrc(authors[i], "url");
		}
	}
	
	
	/** 
	 * Represent the information about the authors as a String.
	 */
	public String toString() {
		String str = null;
		// One author gives the full block. Several give only "first last" per line. Zero authors
		// return null.
		if (m_numAuthors == 1) {
			for (int i=0; i<m_numAuthors; i++) {
				str = m_info[FIRST_NAME][i]+" "+m_info[LAST_NAME][i]+"\n";
				if (!PuString.isEmpty(m_info[ORGANIZATION][i]))
					str += m_info[ORGANIZATION][i]+"\n";
				if (!PuString.isEmpty(m_info[ADDRESS][i])) {
					String[]lines = PuString.splitString(m_info[ADDRESS][i], '\n');
					if (lines!=null && lines.length > 0) {
						for (int j=0; j<lines.length; j++) {
							str += lines[j]+"\n";
						}
					}
				}
				if (m_info[EMAIL][i] != null)
					str += m_info[EMAIL][i]+"\n";
				if (m_info[URL][i] != null)
					str += m_info[URL][i]+"\n";
			}
		} else if (m_numAuthors > 1) {
			str = "";
			for (int i=0; i<m_numAuthors; i++) {
				str += m_info[FIRST_NAME][i]+" "+m_info[LAST_NAME][i]+"\n";
			}
		}
		// Only the final newline is removed, so the result has no trailing line break.
		if (str != null && str.endsWith("\n"))
			str = str.substring(0, str.length()-1);
		return str;
	}

}
