/*
 * Shows HTML pages in a read-only JEditorPane inside a window, optionally with a menu bar, a
 * toolbar and a back/forward history. Link clicks arrive in hyperlinkUpdate, which resolves frame
 * targets, records a LinkChange in the history, then loads the page through setPage or lets the
 * HTMLDocument replace a frame. The go method handles action codes for closing, printing, the help
 * page, moving back and forward, and opening external links. The stack vector and index are shared
 * by recordURL, go and LinkChange, with index marking the entry for the page now shown.
 */
package Utilities;

import telraZo.CPMP;

import java.awt.BorderLayout;
import java.awt.Component;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

/**
 * Displayer utitilty.
 */
public class HTMLDocumentViewer extends JFrame implements HyperlinkListener, ActionInterface {

JEditorPane viewer = new JEditorPane();
JTextField urlTextField = new JTextField();
	
/**
 * Browsing history of LinkChange entries; stays null when the viewer is built without the toolbar,
 * so recordURL does nothing in that case.
 */
private Vector stack = null;
/**
 * Position of the current entry in stack; -1 means nothing has been recorded yet.
 */
private int index = -1;
/**
 * The last URL string given to setPage(URL); it becomes oldLoc for top-level history entries and
 * the base for scrollToReference.
 */
private String pagename;
private Primitives primitives = null;
private MenuTool menuTool = null;
private ToolBar toolBar = null;
private FileIO fileIO = null;
private JToolBar toolbar = null;
/**
 * Set by the three-argument constructor and -1 otherwise; the only use is the print in go's help
 * case.
 */
private int course;
/**
 * Constructor.
 */
public HTMLDocumentViewer() {
	this(true);
}
/**
 * Constructor.
 */
public HTMLDocumentViewer(int c,String title,boolean textField) {
	// Always delegates with true, so this window always gets the menu bar, toolbar and history.
	this(true);
	setTitle(title);
	course = c;
	}
/**
 * Constructor.
 * @param textField
 */
public HTMLDocumentViewer(boolean textField) {
	addWindowListener(CPMP.windowWatcher);
	course = -1;
	// Without this branch, stack and toolbar stay null and recordURL returns at once, so no
	// history is kept.
	if (textField) {
		if (primitives == null) primitives = new Primitives("Help");
		if (menuTool == null) menuTool = new MenuTool(primitives);
		JMenuBar menuBar = menuTool.setUpMenu(this,"MenuBar");
		menuBar.setBorderPainted(true);
		setJMenuBar(menuBar);
		if (toolBar == null) toolBar = new ToolBar(primitives);
		toolbar = toolBar.getToolBar(this,"ToolBar",null);
		getContentPane().add(toolbar, BorderLayout.NORTH);
		stack = new Vector();
		index = -1;
		ToolBar.setEnabled(toolbar,PREVIOUS,false);
		ToolBar.setEnabled(toolbar,NEXT,false);
	}
	JScrollPane scrollPane = new JScrollPane(viewer);
	getContentPane().add(scrollPane, BorderLayout.CENTER);
	viewer.setEditable(false);
	// JEditorPane only fires hyperlink events while it is not editable, so the setEditable(false)
	// call above is needed for this listener to receive clicks.
	viewer.addHyperlinkListener(this);
	setSize(800,600);
	setResizable(true);
}
/**
 * Get Component
 * @return Component
 */
public Component getComponent() {
	return getContentPane();
}
/**
 * Set size
 * @param w
 * @param h
 */
public void setSize(int w,int h) {
	super.setSize(w,h);
}
	
// Hypertext Listener method. Fetches the URL, displays
// it in the viewer pane, saves the undo history, and
// updates the URL text field
public void hyperlinkUpdate(HyperlinkEvent event) {
	// Only clicks act; ENTERED and EXITED events are ignored.
	if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
		URL newLoc = event.getURL();
		if (urlTextField != null)
			urlTextField.setText( newLoc.toString() );
		if (event instanceof HTMLFrameHyperlinkEvent) {
			Document doc = viewer.getDocument();
			String target = ((HTMLFrameHyperlinkEvent) event).getTarget();
			Element frame = null;
			// Names without a leading underscore are looked up as frames. "_self" uses the link's
			// own element and "_parent" uses its parent. Any other underscore target, such as
			// "_top", leaves frame null, so it is recorded as a whole-page change.
			if ((target != null) && (target.length() > 0) && (target.charAt(0) != '_'))
				frame = findTarget(target);
			else if ((target != null) && target.equals("_self"))
				frame = event.getSourceElement();
			else if ((target != null) && target.equals("_parent")) {
				frame = event.getSourceElement();
				if (frame != null)
					frame = frame.getParentElement();
			}
			else if ((target != null) && target.equals("_blank")) {
				// An http link opened as "_blank" goes to FileIO.showDocument without touching
				// history; other URLs load into this viewer.
				if (newLoc.toString().startsWith("http"))
					FileIO.showDocument(newLoc.toString());
				else {
					recordURL(null,newLoc);
					setPage(newLoc);
				}
				return;
			}
			// Recorded before the document changes, so the LinkChange constructor still reads the
			// frame's old SRC as the place to go back to.
			recordURL(frame,newLoc);
			if (doc instanceof HTMLDocument) {
				((HTMLDocument) doc).processHTMLFrameHyperlinkEvent(
				(HTMLFrameHyperlinkEvent) event);
			}
			if ((target != null) && (target.length() > 0) && (target.charAt(0) != '_')) 
				updateTitle();
		}
		else {
			try {
				// The URL is rebuilt from the text field, which was just set to newLoc. A
				// malformed URL is swallowed and the page stays as it was.
				newLoc = new URL( urlTextField.getText() );
				recordURL(null,newLoc);
				setPage(newLoc);
			}
			catch (Exception me) {}
		}
	}
}

// Locates a named frame in the current viewer
// by recursively walking the document structure
private Element findTarget(String target) {
	// Searches each root element in turn and stops at the first match; returns null when no
	// element has that name.
	Element[] es = ((HTMLDocument) viewer.getDocument()).getRootElements();
	Element et = null;
	if (es != null) {
		int i = 0;
		while ((i < es.length) && (et == null)) {
			et = findTarget(es[i],target);
			i++;
		}
	}
	return et;
}

// Recursive, discover whether the element is name <target>
private Element findTarget(Element node,String target) {
	AttributeSet at = node.getAttributes();
	if (at != null) {
		Object name = at.getAttribute(HTML.Attribute.NAME);
		// Checks the node before its children. Children are searched from last to first, so among
		// siblings sharing a name the last one is returned.
		if ((name != null) && target.equals(name))
		return node;
	}
	Element et = null;
	if (node.getElementCount() > 0) {
		int i = node.getElementCount() - 1;
		while ((i >= 0) && (et == null)) {
			et = findTarget(node.getElement(i),target);
			i--;
		}
	}
	return et;
}

// Save a <LinkChange> (frame,newLoc) state.
private void recordURL(Element frame,URL newLoc) {
	if (stack == null) return;
	if (newLoc != null) {
		// Moving to a new place from the middle of the history drops the forward entries. For
		// example, with [A,B,C], index 0, and a visit to D: B differs from D, so the size is cut
		// to 1, D is appended and index becomes 1, giving [A,D]. If newLoc equals the next entry,
		// nothing is cut or added.
		if ((index >= 0) && (index+1 < stack.size())) {
			if (!newLoc.equals( ((LinkChange)stack.elementAt(index+1)).newLoc ))
				stack.setSize(index+1);
		}
		if ((index < 0) || (index+1 >= stack.size())) {
			stack.add(new LinkChange(frame,newLoc));
			index++;
		}
	}
	// HOME is enabled once anything has been recorded.
	ToolBar.setEnabled(toolbar,HOME,index >= 0);
	ToolBar.setEnabled(toolbar,PREVIOUS,index > 0);
	ToolBar.setEnabled(toolbar,NEXT,index+1 < stack.size());
}
/**
 * Set page
 * @param urlString
 */
public void setPage(String urlString) {
	try {
		URL newLoc = new URL(urlString);
		setPage(newLoc);
	}
	catch (MalformedURLException ex) {
		// A malformed string is only reported on stderr; nothing is loaded.
		System.err.println("HTMLDocumentView.setPage.String Cannot Access "+urlString);
	}
}
// Extract the title from the current HTML document, if the document
// claims one.
private void updateTitle() {
	String title = (String)((HTMLDocument) viewer.getDocument()).getProperty("title");
	// The parser stores the page's TITLE as the "title" property; when there is none, the window
	// keeps its previous title.
	if (title != null) setTitle(title);
}
/**
 * Set page
 * @param url
 */
public void setPage(URL url) {
	try {
		// Records the first page loaded into an empty history. Later loads rely on callers having
		// recorded themselves.
		if ((index == -1) && (stack != null)) recordURL(null,url);
		pagename = url.toString();
		// pagename is updated before loading, so it holds this URL even if the load fails.
		viewer.setPage(url);
		viewer.repaint();
		repaint();
		updateTitle();
	}
	catch (Exception ex) {
		System.err.println("HTMLDocumentView.setPage.URL Cannot Access "+url);
	}
}
/**
 * Scroll to reference
 * @param topic
 */
public void scrollToReference(String topic) {
	try {
		// Replaces any existing fragment: "file:/a/help.html#intro" with topic "faq" loads
		// "file:/a/help.html#faq".
		int i = pagename.lastIndexOf('#');
		if (i >= 0) pagename = pagename.substring(0,i);
		setPage(new URL(pagename+"#"+topic));
	}
	catch (Exception ex) {
		System.err.println("scrollToReferenceCannot Access "+pagename+"#"+topic);
	}
}

// Inner class for saving a link change, allowing undo and redo
// of hypertext link traversal.
private class LinkChange {
	/**
	 * target is the frame name or "_top", oldLoc is where backward returns, and newLoc is where
	 * forward goes.
	 */
	public String target,oldLoc;
	public URL newLoc;
	
	public LinkChange(String target,String oldLoc,URL newLoc) {
		this.target = target;
		this.oldLoc = oldLoc;
		this.newLoc = newLoc;
	}
	
	public LinkChange(Element frame,URL newLoc) {
		this.newLoc = newLoc;
		if (frame == null) {
			target = "_top";
			oldLoc = pagename;
		}
		else {
			AttributeSet at = frame.getAttributes();
			target = (String)at.getAttribute(HTML.Attribute.NAME);
			oldLoc = (String)at.getAttribute(HTML.Attribute.SRC);
			// A bare SRC is resolved against the document base's directory: base
			// "file:/docs/index.html" with SRC "toc.html" gives "file:/docs/toc.html".
			if (oldLoc.indexOf('/') < 0) {
				String s = ((HTMLDocument)viewer.getDocument()).getBase().toString();
				if (s.lastIndexOf('/') > 0) {
					s = s.substring(0,s.lastIndexOf('/')+1) + oldLoc;
					oldLoc = s;
				}
			}
		}
	}
	
	public void backward() {
		// Underscore targets reload oldLoc into the whole viewer. Named frames get a synthetic
		// frame event, so only that frame changes.
		if ((target.charAt(0) == '_') && (oldLoc != null)) setPage(oldLoc);
		else {
			HTMLDocument doc = (HTMLDocument) viewer.getDocument();
			try {
				HTMLFrameHyperlinkEvent e = new HTMLFrameHyperlinkEvent(doc,HyperlinkEvent.EventType.ACTIVATED,new URL(oldLoc),target);
				doc.processHTMLFrameHyperlinkEvent(e);
			}
			catch (Exception be) {
				System.err.println("LinkChange Can't go back to "+oldLoc);
			}
		}
	}
	
	public void forward() {
		// Same split as backward, but replays newLoc.
		if (target.charAt(0) == '_') setPage(newLoc);
		else {
			HTMLDocument doc = (HTMLDocument) viewer.getDocument();
			HTMLFrameHyperlinkEvent e = new HTMLFrameHyperlinkEvent(doc,HyperlinkEvent.EventType.ACTIVATED,newLoc,target);
			doc.processHTMLFrameHyperlinkEvent(e);
		}
	}
	
	public String toString() {
		return target + "\n" + oldLoc + "\n" + newLoc.toString();
		}

	}
/**
 * Action codes switched on in go and passed to ToolBar.setEnabled.
 */
private static final int CLOSE = 0;
private static final int PRINT = 1;
private static final int HELP = 2;
private static final int ABOUT = 3;
private static final int PREVIOUS = 4;
private static final int NEXT = 5;
private static final int HOME = 6;
private static final int LINK = 7;

/**
 * Command to execute
 * @param act integer of command to execute
 * @param cmd String to execute
 */
public void go(int act, String cmd) {
  switch (act) {
	  case CLOSE: dispose(); break;
	  case PRINT: 
		   	Component[] cs = new Component[1];
		   	cs[0] = viewer;
		   	PrintUtilities pUtil = new PrintUtilities(cs);
		   	pUtil.doPrint();
		   	break;
	  case HELP: case HOME:
		 	// Loads the page named by the "help" resource, or the default path, resolved against
		 	// this class; it is recorded before loading.
		 	String filename = primitives.getResourceString("help","/resources/help/help.html");
		 	URL url = getClass().getResource(filename);
		 	System.out.println(course);
		 	recordURL(null,url);
		 	setPage(url);
		 	break;
	  case PREVIOUS: case NEXT:
		 	// Back undoes the current entry and then decrements index: at index 2, entry 2's
		 	// oldLoc is shown and index becomes 1. Forward increments index first and then replays
		 	// that entry.
		 	if ((act == PREVIOUS) && (index > 0)) ((LinkChange)stack.elementAt(index--)).backward();
		 	else if ((stack.size() > 0) && (act == HOME)) {
			 	index = 0;
			 			setPage(((LinkChange)stack.elementAt(index)).newLoc);
		 	}
		 	else if ((act == NEXT) && (index+1 < stack.size())) ((LinkChange)stack.elementAt(++index)).forward();
		 	ToolBar.setEnabled(toolbar,PREVIOUS,index > 0);
		 	ToolBar.setEnabled(toolbar,NEXT,index+1 < stack.size());
		 	break;
	  case LINK:
		   	if (fileIO == null) fileIO = new FileIO(primitives);
		   	// cmd is looked up as a resource key, falling back to cmd itself, and the result goes
		   	// to FileIO.showURL.
		   	FileIO.showURL(primitives.getResourceString(cmd,cmd));
	   }
  }
	
}
