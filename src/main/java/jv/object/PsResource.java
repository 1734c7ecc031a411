package jv.object;

import java.util.Hashtable;

/*
 * Static list of resources to be used as messages in the Java View code.
 */

public class PsResource
{
// static list of resource messages as ordered pairs of key and string. 
private static final String m_messages[] = {

///////////////////////////////////////////////////////////////////////////////
// Project names, descriptions and information.
	"12001",	"Parametrized Surfaces (initial version)",
	"12002",	"Coordinate Axes",
	"12003",	"Ruler (initial version)",
	"12004",	"Rivara Refinement (initial version)",
	"12005",	"WRL/VRML Filter (initial version)",
	"12006",	"PSGr PostScript Graphics (initial version)",
	"12007",	"Formula Parsing",
	"12008",	"Image Export",
	"12009",	"Message Boxes",
	"12017",    "Authors",
	"12018",    "Contributors",
///////////////////////////////////////////////////////////////////////////////
// Menu items for PsMenu.
	"21103",	"Close",
	"21153",    "Exit",
	"21167",    "Console",
	"21183",	"About",
	"21184",	"Major Modes",
	"21185",	"Rotate, Orbit",
	"21186",	"Scale",
	"21187",	"Translate",
	"21188",	"Pick Vertex",
	"21189",	"New Display",
	"21190",	"Save EPS ...",
	"21191",	"Control Panel",
	"21192",	"Help",
	"21226",	"Rotate, XY-Plane",
	
	// Dialog window titles.
	"24133",	"Notify",
	"24134",	"Warning",
	"24135",	"Error",

    // Miscellaneous labels.
	"24136",	"Clear",
	"24137",	"OK",
	"24138",	"Cancel",
	"24139",	"Hide",
	"24140",    "Close",

	"24162",	"Perspective",
	"24163",	"X-Y",
	"24164",    "X-Z",
	"24165",    "Y-Z",
	"24166",	"X-Y Projection",
	"24167",	"X-Z Projection",
	"24168",	"Y-Z Projection",

	"24317",	"About Applet",
	"24318",	"About",
	
	"28006",    "Missing applet info",
	"28009",    "Initializing ...",
	"???",		""		// Fallback for undefined keys.
};

//////////////////////////////////////////////////////////////////////
// CLASS VARIABLES
//////////////////////////////////////////////////////////////////////

/** If a resource archive is registered, its PsResource class is no more
 * searched for or used. */
private static boolean m_bIsArchiveTested[];
private static boolean m_bHasArchive[];

/** Hashtable containing the pair of keys and resource messages. */
private static Hashtable m_hash = null;

/** Flag to mark that currently a message is dispatched as not found,
 * in order to avoid nested messages. */
private static boolean m_bActive = false;

//////////////////////////////////////////////////////////////////////
// CLASS METHODS
//////////////////////////////////////////////////////////////////////

/**
 * Find the resource message having the given key.
 * Notifies the corresponding PsResource class of a resource 
 * archive if no message found with the given key. 
 * @see PsConfig
 */
public synchronized static String  getString(String key)
{
	if(m_bIsArchiveTested == null)
		PsResource.init();
	Object tmp = null;
	if(m_hash == null) {
		// The capacity of 0.6 times the array length holds the pairs, which are half the entries,
		// below the default load factor of 0.75.
		m_hash = new Hashtable((int)(PsResource.m_messages.length*0.6));
		// Entries are read as key/value pairs, so the array length must stay even, or i+1 runs
		// past the end.
		for(int i = 0; i < PsResource.m_messages.length; i+=2)
			m_hash.put(m_messages[i], m_messages[i+1]);
	}
	tmp = m_hash.get(key);
	// Find supplementary message texts which are stored in resource archives.
	for(int i=0; i < 5 && tmp == null; i++)
		if(!m_bIsArchiveTested[i] && PsConfig.hasArchive(i))
		{
			// Archive messages are merged into the same table, so a key found here is served from
			// the table on every later call.
			PsResource.registerResource(i);
			tmp = m_hash.get(key);
		}

	// Handle missing message.
	if(tmp == null)
	{
		// A warning issued while another warning is in progress returns the fallback text
		// directly, so a missing key in the warning path cannot recurse without end.
		if(m_bActive)
			return "???";
		m_bActive = true;
		PsDebug.warning("Undefined Label "+key);
		m_bActive = false;
		// The "???" entry at the end of the table supplies the fallback text, so removing it makes
		// this return null.
		return (String)m_hash.get("???");
	}
	return (String)tmp;
}

/**
 * Returns the static list of resources.
 */
public String[] getMessages() {
	// The returned array is the internal table, so any change to it alters the messages that are
	// loaded later.
	return m_messages;
}

private static void init()
{
	// All five slots start as untested and without an archive, which is the range that getString
	// scans.
	m_bIsArchiveTested = new boolean[5];
	m_bHasArchive = new boolean[5];
	for(int dex=0; dex < 5; dex++) {
		m_bIsArchiveTested[dex] = false;
		m_bHasArchive[dex] = false;
	}
}

private static void registerResource(int language)
{
	// Each language archive is tried at most once, even when no archive or no resource class turns
	// out to be present.
	if(m_bIsArchiveTested[language])
		return;
	m_bIsArchiveTested[language] = true;
	if(!PsConfig.hasArchive(language))
		return;
	// The class name is built from the archive name of the given language, which is used as the
	// package prefix.
	PsResource rsrc = (PsResource)PsUtil.newInstance(
		PsConfig.ARCHIVE_NAME[language]+".rsrc.PsResource");
	if(rsrc == null)
		return;
	String message[] = rsrc.getMessages();
	for(int i = 0; i < message.length; i+=2)
		m_hash.put(message[i], message[i+1]);
}

}// PsResource
