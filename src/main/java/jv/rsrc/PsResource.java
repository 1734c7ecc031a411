package jv.rsrc;

import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Resource class of the jv archive. jv.object.PsConfig.hasArchive(0) counts the archive as present
 * when this class loads, and jv.object.PsResource merges its messages as fallback for keys that no
 * localized bundle holds, which is always the case for English, where PsConfig loads no bundle.
 * The messages are the English labels of the bundle rsrc/Messages_jv.
 */
public class PsResource extends jv.object.PsResource {

	/** Messages as ordered pairs of key and string, read on first request. */
	private static String m_messages[];

	public String[] getMessages() {
		// The messages are read once and cached in a static field shared by all instances.
		if (m_messages != null)
			return m_messages;
		Vector pairs = new Vector();
		try {
			ResourceBundle bundle = ResourceBundle.getBundle("rsrc/Messages_jv", Locale.ROOT);
			for (Enumeration e = bundle.getKeys(); e.hasMoreElements(); ) {
				String key = (String)e.nextElement();
				// Keys starting with an underscore are left out of the messages.
				if (key.startsWith("_"))
					continue;
				pairs.addElement(key);
				pairs.addElement(bundle.getString(key));
			}
		} catch (MissingResourceException e) {
			// Without the bundle no messages are added.
		}
		// The array alternates key and string, so its length is even. Without the bundle it is
		// empty and cached that way.
		m_messages = new String[pairs.size()];
		pairs.copyInto(m_messages);
		return m_messages;
	}
}
