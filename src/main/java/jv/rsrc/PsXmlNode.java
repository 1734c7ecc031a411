package jv.rsrc;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jv.number.PuString;
import jv.object.PsDebug;

//-------------------------------------------------------------------------
/** The class PsXmlNode represents nodes of a tree structure of node objects
 * which can serialize data to a string buffer in Xml format.
 */
public class PsXmlNode implements Serializable {

    // -----------------------------------------------------------

	protected String    m_type;
	protected Hashtable m_attribute;
	protected String    m_content;
	protected String    m_contentEnd;
	protected StringBuffer m_contentBuffer;
	protected Vector    m_mixedContent;	// String's and PsXmlNode's occurring in mixed mode
	protected PsXmlNode  m_father;
	protected PsXmlNode  m_sibling;
	protected PsXmlNode  m_child;
	private PsXmlNode  m_lastChild;
	private boolean    m_bIsExpanded;	// flag showing if node should be expanded in print output
    protected boolean   m_bMixedMode;		// flag showing if node has mixed content.
    
    // -------------- METHODS OF PsXmlNode -----------------------------
    
	//---------------------------------------------------------------------
    /** Write node in Xml format. Default buffer is not checked for size
     * or synchronization, better to use stream of StringWriter for this.
     */
    public static StringBuffer writeNode(StringBuffer buffer, PsXmlNode node, String indent) {

        if (buffer == null) {
            buffer = new StringBuffer("");
        }
        if (node == null) {
            return buffer;
        }

    	// Use indents only if an indent is given
    	String indentNew = "\t";
    	// A null indent turns off indentation for this node and all nodes below it, because
    	// indentNew becomes empty and children inherit "".
    	if (indent == null) {
    	    indent = "";
    	    indentNew = "";
    	}

        // -- write start of node ------------------------------------------
        buffer.append(indent+"<"+node.m_type);

        // write attributes
        Hashtable attributes = node.getAttributes();
        if (attributes != null) {
            Enumeration k = attributes.keys();
            while (k.hasMoreElements()) {
                String key = (String)k.nextElement();
                String val = node.getAttribute(key);
                // Keys and values are written without escaping, so quotes, '<' or '&' in a value
                // produce invalid XML. Hashtable order makes the attribute order unspecified.
                buffer.append(" "+key+"=\""+val+"\"");
            }
        }

        // write content
        if (!node.isMixedMode()) {
            String content = node.getContent();
            PsXmlNode child = node.getChild();

            // check if no content and no child is there
            if (PuString.isEmpty(content) && child == null) {
                // close tag right now
                buffer.append("/>\n");
            }
			else {
                // close tag
                buffer.append(">");
                // check if no new line characters in content then put content directly
                // between start and end statements
                boolean bWrite = true;
                int nIndex = -1;
                if (content != null) {
                    nIndex = content.indexOf('\n');
                }
                // Content holding a newline, or any child, moves the body onto its own indented
                // lines. Single-line content with no children stays inline, e.g. <a>x</a>.
                if ((content != null && nIndex > -1) || child != null) {
                    bWrite = false;
                    // add new line so that content or child follows in new line
                    buffer.append("\n");
                }

				// write content
				if (content != null) {
					int nStart = 0;
					String contentIndent = indent+indentNew;
					if (nIndex != -1) {
						while (nIndex!=-1) {
							// Each line is written with its own newline and the child indent, e.g.
							// "p\nq" becomes "\tp\n\tq\n" under a tab indent.
							buffer.append(contentIndent+content.substring(nStart, nIndex+1));
							nStart = nIndex + 1;
							nIndex = content.indexOf('\n',nIndex+1);
						};
						// A last fragment with no trailing newline still gets one, so the end tag
						// starts on a fresh line.
						if (nStart < content.length()) {
							buffer.append(contentIndent+content.substring(nStart, content.length())+"\n");
						};
					}
					else {
						if (bWrite == false) buffer.append(contentIndent);
						buffer.append(content);
						if (bWrite == false) buffer.append("\n");
					}
				}

                // write all children
				if (child != null) {
					// Children are written through the first-child and sibling chain, in the order
					// addChild appended them.
					buffer = PsXmlNode.writeNode(buffer, child,indent+indentNew);
					child = child.getSibling();
					while (child != null){
						buffer = PsXmlNode.writeNode(buffer, child, indent+indentNew);
						child = child.getSibling();
					}
				}

                // write line end tag.
                if (bWrite == false) buffer.append(indent);
				buffer.append("</"+node.m_type+">\n");
			}
        }
        else {
            Enumeration mixedContent = node.getMixedContent();
            if (mixedContent != null && mixedContent.hasMoreElements()) {

                // close tag
                buffer.append(">");

                // check if no child is there
                boolean bWrite = true;

        		// write content
        		String separator = "";
        		// Mixed content is always written with an empty indent, so nested nodes start at
        		// column zero whatever the outer indent.
        		String indentCurrent = "";
        		while (mixedContent.hasMoreElements()){
        			Object obj = mixedContent.nextElement();
        			// Null entries in the mixed content list are skipped.
        			if (obj == null)
        				continue;
        			if (obj instanceof PsXmlNode) {
        				buffer = PsXmlNode.writeNode(buffer,(PsXmlNode)obj, indentCurrent+separator);
        			}
        			else {
            			String content = (String)obj;
			            String str = content;
			            int nStart = 0;
			            int nIndex = str.indexOf('\n');
			            // Checks the normal child list, not the mixed list, so a node holding
			            // children in both lists puts the end tag on a new line.
			            if (nIndex > -1 || node.getChild() != null) {
			            	bWrite = false;
			            }
			            String contentIndent = indentCurrent+separator;
			            if (nIndex != -1) {
			            	while (nIndex!=-1) {
			            		buffer.append(contentIndent+str.substring(nStart, nIndex+1));
			            		nStart = nIndex + 1;
			            		nIndex = str.indexOf('\n',nIndex+1);
			            	};
						    if (nStart < str.length()) {
						    	buffer.append(contentIndent+str.substring(nStart, str.length())+"\n");
						    };
			            }
			            else {
			            	// append new line to end of string
			            	if (str.length() == 1 && (
			            			str.equals(".") || 
			            			str.equals(",") || 
			            			str.equals("?") || 
			            			str.equals("!") || 
			            			str.equals(";") || 
			            			str.equals(":")
			            	  )) {
				            	// delete new line char.
				            	if (buffer.charAt(buffer.length() - 1) == '\n')
				            		buffer.setLength(buffer.length() - 1);
			            		buffer.append(str+"\n");
			            	}
			            	else {
			            		if (bWrite == false) buffer.append(contentIndent);
			            		buffer.append(str);
			            	}
			            }
        			}
				}

                // write line end tag
                if (bWrite == false) buffer.append(indentCurrent);
				buffer.append("</"+node.m_type+">\n");
				// An empty or missing mixed list gives a self-closing tag even if normal content
				// or children are present.
				return buffer;
            }
            else {
                // close tag right now
                buffer.append("/>\n");
            }
        }

		return buffer;
	}

	//---------------------------------------------------------------------
    /** Write node in Xml format to the given writer.
     */
    public static boolean writeNode(Writer writer, PsXmlNode node, String indent)
    	throws IOException {

    	if (writer == null) {
    		PsDebug.warning("Missing writer to save data to.");
    		return false;
    	}
        if (node == null) {
            return true;
        }

    	// Use indents only if an indent is given
    	String indentNew = "\t";
    	if (indent == null) {
    	    indent = "";
    	    indentNew = "";
    	}
    	
        // -- write start of node ------------------------------------------
        writer.write(indent+"<"+node.m_type);

        // write attributes
        Hashtable attributes = node.getAttributes();
        if (attributes != null) {
            Enumeration k = attributes.keys();
            while (k.hasMoreElements()) {
                String key = (String)k.nextElement();
                String val = node.getAttribute(key);
                writer.write(" "+key+"=\""+val+"\"");
            }
        }

        // write content
        if (!node.isMixedMode()) {
            String content = node.getContent();
            PsXmlNode child = node.getChild();

            // check if no content and no child is there
            if (PuString.isEmpty(content) && child == null) {
                // close tag right now
                writer.write("/>\n");
            }
			else {
                // close tag
                writer.write(">");
                // check if no new line characters in content then put content directly
                // between start and end statements
                boolean bWrite = true;
                int nIndex = -1;
                if (content != null) {
                    nIndex = content.indexOf('\n');
                }
                if ((content != null && nIndex > -1) || child != null) {
                    bWrite = false;
                    // add new line so that content or child follows in new line
                    writer.write("\n");
                }

				// write content
				if (content != null) {
					int nStart = 0;
					String contentIndent = indent+indentNew;
					if (nIndex != -1) {
						while (nIndex!=-1) {
							String sstr = content.substring(nStart, nIndex+1);
							writer.write(contentIndent+sstr);
							nStart = nIndex + 1;
							nIndex = content.indexOf('\n',nIndex+1);
						};
						if (nStart < content.length()) {
							writer.write(contentIndent+content.substring(nStart, content.length())+"\n");
						};
					}
					else {
						if (bWrite == false) writer.write(contentIndent);
						writer.write(content);
						if (bWrite == false) writer.write("\n");
					}
				}

                // write all children
				if (child != null) {
					writeNode(writer, child,indent+indentNew);
					child = child.getSibling();
					while (child != null){
						writeNode(writer, child, indent+indentNew);
						child = child.getSibling();
					}
				}

                // write line end tag.
                if (bWrite == false) writer.write(indent);
				writer.write("</"+node.m_type+">\n");
			}
        }
        else {
            Enumeration mixedContent = node.getMixedContent();
            if (mixedContent != null && mixedContent.hasMoreElements()) {

                // close tag
                writer.write(">");

                // check if no child is there
                boolean bWrite = true;

        		// write content
        		String separator = "";
        		String indentCurrent = "";
        		while (mixedContent.hasMoreElements()){
        			Object obj = mixedContent.nextElement();
        			if (obj == null)
        				continue;
        			if (obj instanceof PsXmlNode) {
        				writeNode(writer,(PsXmlNode)obj, indentCurrent+separator);
        			}
        			else {
            			String content = (String)obj;
			            String str = content;
			            int nStart = 0;
			            int nIndex = str.indexOf('\n');
			            // Same rule as the StringBuffer version: any newline in a string, or any
			            // normal child, puts the closing tag on its own line.
			            if (nIndex > -1 || node.getChild() != null) {
			            	bWrite = false;
			            }
			            String contentIndent = indentCurrent+separator;
			            if (nIndex != -1) {
			            	while (nIndex!=-1) {
			            		String sstr = str.substring(nStart, nIndex+1);
			            		writer.write(contentIndent+sstr);
			            		nStart = nIndex + 1;
			            		nIndex = str.indexOf('\n',nIndex+1);
			            	};
						    if (nStart < str.length()) {
						    	writer.write(contentIndent+str.substring(nStart, str.length())+"\n");
						    };
			            }
			            else {
		            		if (bWrite == false) writer.write(contentIndent);
			            	writer.write(str);
			            }
        			}
				}

                // write line end tag
                if (bWrite == false) writer.write(indentCurrent);
				writer.write("</"+node.m_type+">\n");
				return true;
            }
            else {
                // close tag right now
                writer.write("/>\n");
            }
        }

		return true;
	}

	//---------------------------------------------------------------------
	/** Constructor requires the type of this node.
	 */
	public PsXmlNode(String type) {
		m_type = type;
		m_bIsExpanded = true;
		m_bMixedMode = false;
	}

	//---------------------------------------------------------------------
	/** Add child with given content to this object. A new child with given type is
	 * created and then his setContent method is used to store the content String.
	 * for more info see setContent.
	 * @param childName the name of the child to be added.
	 * @param content content String can be null.
	 * @return object just added.
	 * @see #setContent(String)
	 */
	public PsXmlNode addChild(String childName, String content) {
		// An empty child name creates no child and returns null.
		PsXmlNode child = addChild(childName);
		if (child == null) {
			return null;
		}
		child.setContent(content);
		return child;
	}

	//---------------------------------------------------------------------
	public void addAttribute(String name, String value) {
		// Null names or values are ignored, so an attribute can never hold null. An existing name
		// is overwritten.
		if (name == null || value == null) {
			return;
		}
		if (m_attribute == null) {
			m_attribute = new Hashtable();
		}
		m_attribute.put(name,value);
	}

	//---------------------------------------------------------------------
	/** Add an empty child object to this object.
	 * @param childName the name of the child to be added.
	 * @return object just added.
	 */
	public PsXmlNode addChild(String childName) {
		if (PuString.isEmpty(childName)) return null;
		PsXmlNode elem = new PsXmlNode(childName);
		addChild(elem);
		return elem;
	}

	//---------------------------------------------------------------------
	/** Add any xml element to this object.
	 * @param elem child to add to the element tree.
	 * @return object just added.
	 */
	public PsXmlNode addChild(PsXmlNode elem) {
		if (elem == null) {
			PsDebug.warning("missing child argument");
			return null;
		}
		// The new child's existing m_sibling is kept, so any chain hanging off it is attached as
		// well.
		elem.setFather(this);
		if (m_child == null) {
			m_child = elem;
			m_lastChild = elem;
		} else {
			// m_lastChild gives constant-time appends. Code that changes m_child or m_sibling
			// directly must keep it in step, or later appends link to the wrong node.
			m_lastChild.m_sibling = elem;
			m_lastChild = elem;
		}
		return elem;
	}

	/**
	 * Add a given number or a boolean as a String to an new child object.
	 */
	public PsXmlNode addChild(String childName, int number) {
		return addChild(childName, String.valueOf(number));
	}
	public PsXmlNode addChild(String childName, float number) {
		return addChild(childName, String.valueOf(number));
	}
	public PsXmlNode addChild(String childName, double number) {
		return addChild(childName, String.valueOf(number));
	}
	public PsXmlNode addChild(String childName, boolean bool) {
		return addChild(childName, String.valueOf(bool));
	}

	//---------------------------------------------------------------------
	/** Gives the type of this XmlNode. The type might be considered as
	 * a class attribute and indicates the class which is serialized by
	 * this object.
	 */
	public String getType() {
		return m_type;
	}
	
	//---------------------------------------------------------------------
	/** Sets the type of this XmlNode. The type might be considered as
	 * a class attribute and indicates the class which is serialized by
	 * this object.
	 */
	public void setType(String type) {
		m_type = type;
	}

	//---------------------------------------------------------------------
	/** Get attribute associated with this XmlElement. Attributes may be
	 * used for special cases or to reduce the file size.
	 * try to store data through child objects or the class content for
	 * reusability and flexible file format.
	 */
	public String getAttribute(String name) {
		if (name == null || m_attribute == null)
			return null;
		else
			return (String)m_attribute.get(name);
	}

	//---------------------------------------------------------------------
    /** Set content of this object to given String. The content is the string in the
     * area between tags of a compound child element.
     * @param content. If set to null a earlier content is replaced.
     */
	public void setContent(String content)  {
		// Drops any buffered content so the new value fully replaces what was appended before.
		if (m_contentBuffer != null) {
			m_contentBuffer = null;
		}
		m_content = content;
		// m_contentEnd holds only the latest piece, so contentEndsWith checks that piece and not
		// the whole joined text.
		m_contentEnd = content;
	}

	//---------------------------------------------------------------------
    /** Append given String to the content of this object. The content is the string in the
     * area between tags of a compound child element.
     * @param content. Null strings are ignored.
     */
    public void appendContent(String content) {

        if (content == null) {
            return;
        }
        if (m_contentBuffer == null) {
            if (m_content == null) {
                m_content = content;
            }
            else if (m_content.length() < 100) {
                m_content = m_content.concat(content);
            }
			else {
                m_contentBuffer = new StringBuffer(m_content+content);
                // From here on the text is only in m_contentBuffer; getContent merges it back into
                // m_content.
                m_content = null;
            }
        }
		else {
            m_contentBuffer.append(content);
        }
        m_contentEnd = content;

	}

	//---------------------------------------------------------------------
	/** Tell whether the content ends with the given character.
	 */
	public boolean contentEndsWith(char ch) {
		if (m_contentEnd == null || m_contentEnd.length() == 0)
			return false;
		if (m_contentEnd.charAt(m_contentEnd.length()-1) != ch) {
			return false;
		}
		else
			return true;
	}

	//---------------------------------------------------------------------
	/**
	 * Get the content of this object. The content is the string in the area
	 * between tags of a compound child element.
	 */
    public String getContent() {
        // Turns buffered content back into a String and clears the buffer, so the next append
        // starts again from the String path.
        if (m_contentBuffer != null) {
            m_content = m_contentBuffer.toString();
            m_contentBuffer = null;
        }
		return m_content;
	}

	//---------------------------------------------------------------------
	public boolean hasContent() {
		if (m_content == null && m_contentBuffer == null)
			return false;
		else
			return true;
	}

	//---------------------------------------------------------------------
	/** Remove the attribute with given name and its attached value.
	 */
	public void removeAttribute(String name)  {
		if (name != null && m_attribute != null) {
			m_attribute.remove(name);
		}
	}

	//---------------------------------------------------------------------
	/** Test if an xmlElem of the given name is found in the direct children
	 * of this element. It tests the type name of all the direct children of
	 * this node.
	 */
	public boolean hasChild(String name) {
		PsXmlNode child = m_child;

		while (child != null) {
			if (child.m_type != null && child.m_type.equals(name)) {
				return true;
			}
			child = child.m_sibling;
		}
		return false;
	}

	//---------------------------------------------------------------------
	/** Gets child of given name. The first child with the given type in the
	 * tree hierarchy is found. Be aware that this gives only a unique result
	 * if the tree structure does not have elements of same type at different
	 * levels of the tree hierarchy. Good practice is node names in combination
	 * consisting of class name and file name.
	 */
	public PsXmlNode getChild(String name) {
		PsXmlNode child = m_child;

		// First checks direct children in order, then searches each child's subtree depth first,
		// so a match at a shallower level under an earlier child is not preferred over a deeper
		// one.
		while (child != null) {
			if (child.m_type != null && child.m_type.equals(name)) {
				return child;
			}
			child = child.m_sibling;
		}
		child = m_child;
		PsXmlNode other = null;
		while (child != null) {
			other = child.getChild(name);
			if (other != null) {
				return other;
			}
			child = child.m_sibling;
		}
		return null;
	}

	//---------------------------------------------------------------------
	/**
	 * Get the first child of this object.
	 */
	public PsXmlNode getChild() {
		return m_child;
	}

	//---------------------------------------------------------------------
	/**
	 * Set the first child of this object, replacing all earlier children.
	 */
	public void setChild(PsXmlNode child) {
		if (child != null) {
			child.setFather(this);
		}
		// Only the given node becomes first and last child; any siblings it already has are
		// reachable through m_child but not tracked by m_lastChild.
		m_child = child;
		m_lastChild = child;
	}

	//---------------------------------------------------------------------
	/**
	 * Remove a child from the attached list of children to this node. It tests
	 * the type name of all the direct children of this node.
	 */
	public boolean removeChild(String name) {
		PsXmlNode child = m_child;
		PsXmlNode last  = null;

		while (child != null) {
			if (child.m_type != null && child.m_type.equals(name)) {
				if (last == null) {
					m_child = child.m_sibling;
				}
				else {
					last.m_sibling = child.m_sibling;
				}
				// Keeps m_lastChild correct when the tail is removed; with last null the list is
				// empty and appends start again from m_child.
				if (m_lastChild == child) {
					m_lastChild = last;
				}
				// Detaches the removed node fully so it can be added elsewhere. Only the first
				// matching child is removed.
				child.m_father = null;
				child.m_sibling = null;
				return true;
			}
			last = child;
			child = child.m_sibling;
		}
		return false;
	}

	//---------------------------------------------------------------------
	/**
	 * Removes all children from this object except for attributes.
	 * Garbage collection removes them later.
	 */
	public void removeChildren() {
		// Child nodes keep their father and sibling links; only this node forgets them.
		m_child = null;
		m_lastChild = null;
	}

	//---------------------------------------------------------------------
    /**
     * Gives all children of this object which are stored in an array.
     */
    public PsXmlNode[] getChildren() {
    	int numChildren = getNumChildren();
		if (numChildren == 0) {
			// Returns null instead of an empty array when there are no children; callers must
			// check for it.
			return null;
		}
		PsXmlNode[] na = new PsXmlNode[numChildren];
		PsXmlNode currentChild = m_child;
		for (int i=0; i<numChildren; i++) {
			na[i] = currentChild;
			currentChild = currentChild.m_sibling;
		}
		return na;
    }

	//---------------------------------------------------------------------
    /**
     * Gives all children of given type of this object in an array of references.
     */
    public PsXmlNode[] getChildren(String childType) {
		PsXmlNode child = m_child;
		Vector vChild = null;
		while (child != null) {
			// A child with a null type throws NullPointerException here, unlike hasChild and
			// getChild, which skip such children.
			if (child.m_type.equals(childType)) {
				if (vChild == null)
					vChild = new Vector();
				vChild.addElement(child);
			}
			child = child.m_sibling;
		}
		if (vChild != null) {
			PsXmlNode[] na = new PsXmlNode[vChild.size()];
			vChild.copyInto(na);
			return na;
		}
		return null;
    }

	//---------------------------------------------------------------------
    /**
     * Gives the number of children which are stored in this object.
     */
    public int getNumChildren() {
		int number = 0;
		PsXmlNode child = m_child;
		while (child != null) {
			number++;
			child = child.m_sibling;
		}
		return number;
    }

	//---------------------------------------------------------------------
    /**
     * Get sibling of this object. This is the next part of the same father.
     */
    public PsXmlNode getSibling() {
		return m_sibling;
	}

	//---------------------------------------------------------------------
    /**
     * Set sibling of this object.
     */
    public void setSibling(PsXmlNode sibling) {
    	if (sibling == null) {
    		m_sibling = null;
    		return;
    	}
    	m_sibling = sibling;
    	// The sibling gets this node's father, but the father's m_lastChild is not updated, so
    	// later addChild calls may skip this sibling.
    	m_sibling.setFather(m_father);
	}

    //---------------------------------------------------------------------
    /**
     * Get father of this object.
     */
    public PsXmlNode getFather() {
        return m_father;
    }

	//---------------------------------------------------------------------
	public Hashtable getAttributes() {
		return m_attribute;
	}

	//---------------------------------------------------------------------
    /**
     * Set father of this object.
     */
    public void setFather(PsXmlNode father) {
    	m_father = father;
	}

	//---------------------------------------------------------------------
	/**
	 * Tells whether the object defined via this node is expanded (not hidden)
	 * in the debug Xml presentation
	 */
	public boolean isExpanded() {
		return m_bIsExpanded;
	}

	//---------------------------------------------------------------------
	/**
	 * Set the expand flag of this node.
	 */
	public void setExpanded(boolean expanded) {
		m_bIsExpanded = expanded;
	}

	//---------------------------------------------------------------------
	/**
	 * Activates mixed mode attribute of this node so that the content can be freely mixed
	 * with children nodes.
	 * If true is given each child is wrapped with own tags so
	 * m_content of this node is not used.
	 */
	public void setMixedMode(boolean active) {
		m_bMixedMode = active;
	}

	//---------------------------------------------------------------------
	/**
	 * Returns mixed mode attribute of this node, i.e. whether content can be freely mixed
	 * with children nodes. If true is given each child is wrapped with own tags so
	 * m_content of this node should not be used.
	 */
	public boolean isMixedMode() {
		return m_bMixedMode;
	}

	//---------------------------------------------------------------------
	/** Return enumeration of mixed content.
	 * @return enumeration of either String's or PsXmlNodes
	 */
	public Enumeration getMixedContent() {
		if (m_mixedContent == null)
			return null;
		else
			return m_mixedContent.elements();
	}
	//---------------------------------------------------------------------
	/** Add a mixed content to this Xml node.
	 * @param content either a String or a PsXmlNode
	 */
	public void addMixedContent(Object content) {
		if (m_mixedContent == null) {
			m_mixedContent = new Vector();
		}
		// Null or other object types are accepted here; the writers skip nulls and cast every
		// other non-node entry to String.
		m_mixedContent.addElement(content);
	}

	//---------------------------------------------------------------------
    /**
     * Set the expand flag of this node. This flag is used
     * in the debug Xml output file to decide if children are hidden or not.
     */
    public void expand(boolean expand) {
		m_bIsExpanded = expand;
    }
}
